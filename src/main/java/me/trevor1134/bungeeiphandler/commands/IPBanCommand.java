/*
 * Handles /banip with exactly one argument: a value ValidateIP accepts is banned as an IP,
 * anything else is treated as a player name whose recorded IP is banned. Zero or several arguments
 * only produce an error message.
 */
package me.trevor1134.bungeeiphandler.commands;

import me.trevor1134.bungeeiphandler.BungeeIPHandler;
import me.trevor1134.bungeeiphandler.Messages;
import me.trevor1134.bungeeiphandler.Permissions;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class IPBanCommand extends Command {
  public BungeeIPHandler plugin;
  
  public IPBanCommand(String name, BungeeIPHandler plugin) {
    super(name);
    this.plugin = plugin;
  }
  
  public void execute(CommandSender s, String[] args) {
    if (!s.hasPermission(Permissions.IPBAN_COMMAND)) {
      s.sendMessage(Messages.getNoPermission(Permissions.IPBAN_COMMAND));
      return;
    } 
    if (args.length == 1) {
      if (ValidateIP(args[0])) {
        this.plugin.banIP(args[0], s);
      } else {
        this.plugin.banPlayerIP(args[0], s);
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
    // split drops trailing empty parts, so "10." gives one part and passes, while "10..1" gives an
    // empty part that fails parsing. The part count is never checked, so "1.2.3.4.5" also passes.
    String[] parts = sip.split("\\.");
    for (String s : parts) {
      int i;
      try {
        i = Integer.parseInt(s);
      } catch (NumberFormatException e) {
        return false;
      }
      if (i < 0 || i > 255)
        return false; 
    } 
    return true;
  }
}
