/*
 * Handles /altremove: removes one name from the plugin's IP map, rewrites ips.txt, then reloads
 * both files from disk so the caches match what was just written.
 */
package me.trevor1134.bungeeiphandler.commands;

import me.trevor1134.bungeeiphandler.BungeeIPHandler;
import me.trevor1134.bungeeiphandler.Messages;
import me.trevor1134.bungeeiphandler.Permissions;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class AltRemoveCommand extends Command {
  BungeeIPHandler plugin;
  
  public AltRemoveCommand(String name, BungeeIPHandler plugin) {
    super(name);
    this.plugin = plugin;
  }
  
  public void execute(CommandSender s, String[] args) {
    if (!s.hasPermission(Permissions.ALTREMOVE_COMMAND)) {
      s.sendMessage(Messages.getNoPermission(Permissions.ALTREMOVE_COMMAND));
      return;
    } 
    if (args.length == 1) {
      String player = args[0];
      String ip = this.plugin.getIP(player);
      if (ip == null) {
        s.sendMessage(Messages.getNoIP(player));
        return;
      } 
      if (!this.plugin.ipCache.containsKey(player)) {
        TextComponent c = new TextComponent("Alt account " + player + " not found!");
        c.setColor(ChatColor.RED);
        s.sendMessage(c);
        return;
      } 
      this.plugin.ipCache.remove(player);
      this.plugin.writeIPCache();
      // The reload also rereads ipbans.txt and replaces banCache with its contents.
      this.plugin.reloadFiles();
      // The IP in the message was read before the removal, so it still shows the address the alt
      // was tied to.
      s.sendMessage(new TextComponent("Alt " + args[0] + " removed for IP: " + ip + "."));
    } else {
      s.sendMessage(Messages.get("Usage: /altremove <alt>", ChatColor.RED));
    } 
  }
}
