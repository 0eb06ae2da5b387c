/*
 * Handles /ipreload with no arguments: writes both in-memory caches to their files, then reads
 * them back, so the caches end up as parsed from what was just written.
 */
package me.trevor1134.bungeeiphandler.commands;

import me.trevor1134.bungeeiphandler.BungeeIPHandler;
import me.trevor1134.bungeeiphandler.Messages;
import me.trevor1134.bungeeiphandler.Permissions;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class IPReloadCommand extends Command {
  BungeeIPHandler plugin;
  
  public IPReloadCommand(String name, BungeeIPHandler plugin) {
    super(name);
    this.plugin = plugin;
  }
  
  public void execute(CommandSender s, String[] args) {
    if (!s.hasPermission(Permissions.IPRELOAD_COMMAND)) {
      s.sendMessage(Messages.getNoPermission(Permissions.IPRELOAD_COMMAND));
      return;
    } 
    if (args.length == 0) {
      // Because the caches are written first, edits made to the files by hand while the proxy runs
      // are overwritten rather than loaded.
      this.plugin.writeBanCache();
      this.plugin.writeIPCache();
      this.plugin.reloadFiles();
      s.sendMessage(new TextComponent("All BungeeIPHandler files have been reloaded!"));
    } else {
      TextComponent usage = new TextComponent("Usage: /ipreload");
      usage.setColor(ChatColor.RED);
      s.sendMessage(usage);
    } 
  }
}
