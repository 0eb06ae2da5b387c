/*
 * Handles /unbanip with one argument, in the same way IPBanCommand handles bans: an IP-shaped
 * argument is unbanned directly, any other is looked up as a player name and that player's
 * recorded IP is unbanned.
 */
package me.trevor1134.bungeeiphandler.commands;

import me.trevor1134.bungeeiphandler.BungeeIPHandler;
import me.trevor1134.bungeeiphandler.Messages;
import me.trevor1134.bungeeiphandler.Permissions;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class UnbanIPCommand extends Command {
  BungeeIPHandler plugin;
  
  public UnbanIPCommand(String name, BungeeIPHandler plugin) {
    super(name);
    this.plugin = plugin;
  }
  
  public void execute(CommandSender s, String[] args) {
    if (!s.hasPermission(Permissions.UNBANIP_COMMAND)) {
      s.sendMessage(Messages.getNoPermission(Permissions.UNBANIP_COMMAND));
      return;
    } 
    if (args.length == 1) {
      // This class's own ValidateIP is used; its body matches IPBanCommand's, so both commands
      // classify an argument the same way.
      if (ValidateIP(args[0])) {
        this.plugin.unbanIP(args[0], s);
      } else {
        this.plugin.unbanPlayer(args[0], s);
      } 
    } else if (args.length == 0) {
      TextComponent noIP = new TextComponent("You haven't specified an IP or player to ban!");
      noIP.setColor(ChatColor.RED);
      s.sendMessage(noIP);
    } else {
      TextComponent err = new TextComponent("You need to ONLY specify an IP or player to ban!");
      err.setColor(ChatColor.RED);
      s.sendMessage(err);
    } 
  }
  
  // Treats the argument as an IP if it has a dot and every dot-separated part is 0-255
  public static boolean ValidateIP(String sip) {
    if (!sip.contains(".")) {
      return false;
    }
    String[] parts = sip.split("\\.");
    for (String s : parts) {
      int i;
      try {
        i = Integer.parseInt(s);
      } catch (NumberFormatException e) {
        return false;
      }
      // Only the range of each part is checked, not how many parts there are.
      if (i < 0 || i > 255)
        return false; 
    } 
    return true;
  }
}
