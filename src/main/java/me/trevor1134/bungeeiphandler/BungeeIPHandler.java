/*
 * Keeps two in-memory caches backed by text files under plugins/BungeeIPHandler: a map from player
 * name to last IP, stored as one "name|ip" token per line, and a list of banned IP host strings,
 * one per line. On enable, reloadFiles fills both caches from disk, then the command objects and
 * this listener are registered, all sharing this instance. Each server connect kicks a player
 * whose host string is in the ban list, then records or updates that player's IP and rewrites
 * ips.txt on change. Ban and unban change the list first and then rewrite ipbans.txt in full, so
 * the file mirrors the list after each call.
 */
package me.trevor1134.bungeeiphandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import me.trevor1134.bungeeiphandler.commands.AltCommand;
import me.trevor1134.bungeeiphandler.commands.AltRemoveCommand;
import me.trevor1134.bungeeiphandler.commands.IPBanCommand;
import me.trevor1134.bungeeiphandler.commands.IPReloadCommand;
import me.trevor1134.bungeeiphandler.commands.UnbanIPCommand;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class BungeeIPHandler extends Plugin implements Listener {
  /**
   * reloadFiles uses these two fields only to create missing files; the reads and writes open the
   * same paths from literal strings, relative to the proxy's working directory.
   */
  File bansFile = new File("plugins/BungeeIPHandler/ipbans.txt");
  File ipFile = new File("plugins/BungeeIPHandler/ips.txt");
  /**
   * Player name to the host string last seen for it. Keys are case-sensitive, so names differing
   * only in case get separate entries. Commands read and change this map directly.
   */
  public Map< String, String > ipCache = new HashMap< String, String >();
  /**
   * Host strings of banned IPs. The same IP can appear more than once, since banIP adds without
   * checking; unbanIP removes every occurrence.
   */
  public List< String > banCache = new ArrayList< String >();

  /**
   * Files are loaded before commands and the listener are registered, so the first command or
   * connect event sees the stored caches.
   */
  public void onEnable() {
    reloadFiles();
    BungeeCord.getInstance().pluginManager.registerCommand(this, new IPBanCommand("banip", this));
    BungeeCord.getInstance().pluginManager.registerCommand(this, new AltCommand("alt", this));
    BungeeCord.getInstance().pluginManager.registerCommand(this, new IPReloadCommand("ipreload", this));
    BungeeCord.getInstance().pluginManager.registerCommand(this, new AltRemoveCommand("altremove", this));
    BungeeCord.getInstance().pluginManager.registerCommand(this, new UnbanIPCommand("unbanip", this));
    BungeeCord.getInstance().pluginManager.registerListener(this, this);
  }

  @EventHandler
  public synchronized void onJoin(ServerConnectEvent e) {
    // List.contains uses equals, so a ban matches only the exact, case-sensitive host string.
    if (this.banCache.contains(e.getPlayer().getAddress().getHostString())) {
      e.getPlayer().disconnect(new TextComponent("You're IP has been banned!"));
      System.out.println("Player " + e.getPlayer().getName() + " with IP " + e.getPlayer().getAddress() + " was disconnected. Reason: Banned IP");
    }
    // Recording continues after a ban kick above, so a banned player's current IP is still stored.
    if (e.getPlayer() != null) {
      if (this.ipCache.containsKey(e.getPlayer().getName())) {
        // Only a changed IP triggers a rewrite; reconnecting from the same host string leaves the
        // file untouched.
        if (!this.ipCache.get(e.getPlayer().getName()).equalsIgnoreCase(e.getPlayer().getAddress().getHostString())) {
          this.ipCache.remove(e.getPlayer().getName());
          this.ipCache.put(e.getPlayer().getName(), e.getPlayer().getAddress().getHostString());
          writeIPCache();
        }
      } else {
        // First sighting of this name: add it and rewrite the whole file.
        this.ipCache.put(e.getPlayer().getName(), e.getPlayer().getAddress().getHostString());
        writeIPCache();
      }
    }
  }

  public void reloadFiles() {
    // Creates the plugin folder so both createNewFile calls below have a parent directory.
    if (!this.bansFile.getParentFile().exists())
      this.bansFile.getParentFile().mkdirs();
    if (!this.bansFile.exists()) {
      try {
        this.bansFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!this.ipFile.exists()) {
      try {
        this.ipFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    Scanner s = null;
    try {
      s = new Scanner(new File("plugins/BungeeIPHandler/ips.txt"));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    }
    // The map is cleared only after the file has opened, so a failed open keeps the old entries.
    this.ipCache.clear();
    // Each entry is stored as "name|ip"
    while (s.hasNext()) {
      String line = s.next();
      this.ipCache.put(line.split("\\|")[0], line.split("\\|")[1]);
    }
    s.close();
    s = null;
    try {
      s = new Scanner(new File("plugins/BungeeIPHandler/ipbans.txt"));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    }
    // A new list is built and swapped in at the end, replacing banCache as a whole instead of
    // editing it in place.
    ArrayList< String > list = new ArrayList< String >();
    while (s.hasNext())
      list.add(s.next());
    s.close();
    this.banCache = list;
  }

  /**
   * Truncates ips.txt and writes each map entry as name|ip plus a newline, in HashMap iteration
   * order; a failed write of one entry is printed and the loop continues with the next.
   */
  public void writeIPCache() {
    FileWriter writer = null;
    try {
      writer = new FileWriter("plugins/BungeeIPHandler/ips.txt");
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }
    for (Map.Entry< String, String > entry : this.ipCache.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      try {
        writer.write(key + "|" + value + "\n");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Rewrites ipbans.txt from banCache, one IP per line, skipping null elements; duplicates in the
   * list are written out as duplicates.
   */
  public void writeBanCache() {
    FileWriter writer = null;
    try {
      writer = new FileWriter("plugins/BungeeIPHandler/ipbans.txt");
    } catch (IOException e) {
      e.printStackTrace();
    }
    for (String str : this.banCache) {
      try {
        if (str != null)
          writer.write(str + "\n");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void banPlayerIP(String player, CommandSender sender) {
    // When the name has no recorded IP the sender is told, and banIP then receives null and does
    // nothing.
    String ip = getIP(player);
    if (ip == null)
      sender.sendMessage(new TextComponent("No IP was found for " + player + "!"));
    banIP(ip, sender);
  }

  /**
   * Returns null for an unknown name, which callers treat as the not-found signal.
   */
  public String getIP(String player) {
    String ip = null;
    if (this.ipCache.containsKey(player))
      ip = this.ipCache.get(player);
    return ip;
  }

  public void banIP(String ip, CommandSender sender) {
    // A null IP makes this call a no-op with no message.
    if (ip != null) {
      this.banCache.add(ip);
      // The list is saved before any kicks, so the ban is on disk even if a disconnect fails.
      writeBanCache();
      for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
        // Online players are matched ignoring case, unlike the case-sensitive check in onJoin.
        if (p.getAddress().getHostString().equalsIgnoreCase(ip)) {
          p.disconnect(new TextComponent("Your IP has been banned!"));
          System.out.println("Player " + p.getName() + " with IP " + p.getAddress() + " was disconnected. Reason: Banned IP");
        }
      }
      sender.sendMessage(new TextComponent("IP: " + ip + " has been banned!"));
      return;
    }
  }

  /**
   * Drops every occurrence, so an IP that was banned more than once is no longer listed.
   */
  public void unbanIP(String ip, CommandSender sender) {
    if (ip != null) {
      this.banCache.removeAll(Collections.singleton(ip));
      writeBanCache();
    }
    // Sent even when ip is null or was never in the list.
    sender.sendMessage(new TextComponent("IP: " + ip + " has been unbanned!"));
  }

  public void unbanPlayer(String player, CommandSender sender) {
    String ip = getIP(player);
    // Unlike banPlayerIP, this returns right after reporting a missing IP.
    if (ip == null) {
      sender.sendMessage(new TextComponent("No IP was found for " + player + "!"));
      return;
    }
    unbanIP(ip, sender);
  }
}
