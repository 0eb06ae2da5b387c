/*
 * Static factories for chat components sent to command senders; each builds a new TextComponent
 * and sets its colour, red for the three fixed messages and the caller's choice in get.
 */
package me.trevor1134.bungeeiphandler;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

public class Messages {
  public static TextComponent getNoPermission(String permission) {
    // The required permission node is placed in the text so the sender sees which node is needed.
    TextComponent c = new TextComponent("You do not have permission to use that command!F (" + permission + ") is required!");
    c.setColor(ChatColor.RED);
    return c;
  }
  
  public static TextComponent getNoIP(String name) {
    TextComponent c = new TextComponent("No IP found for user: " + name + ".");
    c.setColor(ChatColor.RED);
    return c;
  }

  public static TextComponent getNotFound(String name) {
    TextComponent c = new TextComponent("No IP has been logged for the username: " + name + ".");
    c.setColor(ChatColor.RED);
    return c;
  }
  
  public static TextComponent get(String message, ChatColor c) {
    TextComponent r = new TextComponent(message);
    r.setColor(c);
    return r;
  }
}
