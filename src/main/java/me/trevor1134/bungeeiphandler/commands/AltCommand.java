/*
 * Handles /alt: given one player name, it finds that player's recorded IP and lists every name in
 * the plugin's IP map tied to the same IP, including the queried player.
 */
package me.trevor1134.bungeeiphandler.commands;

import java.util.Map;

import me.trevor1134.bungeeiphandler.BungeeIPHandler;
import me.trevor1134.bungeeiphandler.Messages;
import me.trevor1134.bungeeiphandler.Permissions;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class AltCommand extends Command {
  BungeeIPHandler plugin;
  
  public AltCommand(String name, BungeeIPHandler plugin) {
    super(name);
    this.plugin = plugin;
  }
  
  public void execute(CommandSender s, String[] args) {
    if (!s.hasPermission(Permissions.ALT_COMMAND)) {
      s.sendMessage(Messages.getNoPermission(Permissions.ALT_COMMAND));
      return;
    } 
    // Any other argument count, zero or more than one, gets the same prompt.
    if (args.length == 1) {
      String player = args[0];
      String ip = this.plugin.getIP(player);
      if (ip == null) {
        s.sendMessage(Messages.getNoIP(player));
        return;
      } 
      s.sendMessage(new TextComponent("Accounts with IP " + ip + ":"));
      // Scans the whole map, so the cost grows with the number of recorded players; IPs are
      // compared ignoring case.
      for (Map.Entry<String, String> entry : this.plugin.ipCache.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        if (value.equalsIgnoreCase(ip))
          s.sendMessage(new TextComponent(key)); 
      } 
    } else {
      s.sendMessage(Messages.get("You need to specify a player!", ChatColor.RED));
    } 
  }
}
