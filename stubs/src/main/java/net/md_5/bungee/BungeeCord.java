// Stand-in for the BungeeCord proxy, which no reachable registry serves. It is not the real proxy:
// it opens no port and holds no servers. It loads the plug-ins in plugins/ with the API's own
// PluginManager and reads console lines in place of players (see README.md).
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
  private final Logger logger = Logger.getLogger("BungeeCord");
  public final PluginManager pluginManager = new PluginManager(this);
  private final Map< String, ProxiedPlayer > players = new LinkedHashMap< String, ProxiedPlayer >();
  private final CommandSender console = sender(CommandSender.class, "CONSOLE", null);
  /**
   * Only isLogCommands is answered here, always with false, and every other getter throws, whereas
   * the real proxy reads these settings from its config.yml.
   */
  private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(),
      new Class< ? >[] { ProxyConfig.class }, (self, method, args) -> {
        if (method.getName().equals("isLogCommands"))
          return false;
        throw new UnsupportedOperationException(method.getName());
      });

  public static BungeeCord getInstance() {
    return (BungeeCord) ProxyServer.getInstance();
  }

  /**
   * Starts as the proxy does, then reads lines until the input ends: "join NAME IP", "as NAME
   * COMMAND ARGS..." for an online player, and any other line as a console command.
   */
  public static void main(String[] args) throws IOException {
    BungeeCord proxy = new BungeeCord();
    ProxyServer.setInstance(proxy);
    proxy.pluginManager.detectPlugins(new File("plugins"));
    proxy.pluginManager.loadPlugins();
    proxy.pluginManager.enablePlugins();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null;) {
      line = line.trim();
      String[] words = line.split(" +", 3);
      if (words[0].equals("join") && words.length == 3) {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(words[2]), 0);
        ProxiedPlayer player = proxy.sender(ProxiedPlayer.class, words[1], address);
        proxy.players.put(words[1], player);
        proxy.pluginManager.callEvent(new ServerConnectEvent(player, null, ServerConnectEvent.Reason.JOIN_PROXY));
      } else if (words[0].equals("as") && words.length == 3 && proxy.players.containsKey(words[1])) {
        proxy.dispatch(proxy.players.get(words[1]), words[2]);
      } else if (!line.isEmpty()) {
        proxy.dispatch(proxy.console, line);
      }
    }
  }

  private void dispatch(CommandSender sender, String commandLine) {
    if (!pluginManager.dispatchCommand(sender, commandLine))
      System.out.println("Command not found");
  }

  /**
   * The console (no address) holds every permission and a player none. Messages are printed as
   * "[NAME] text"; a disconnect prints the reason and takes the player offline.
   */
  private < T extends CommandSender > T sender(Class< T > type, final String name, final InetSocketAddress address) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class< ? >[] { type }, (self, method, args) -> {
      switch (method.getName()) {
        case "getName":
          return name;
        case "getAddress":
          return address;
        case "hasPermission":
          // A player here holds no permission at all, while the real proxy grants the permissions
          // its configuration assigns; the console holds every node in both.
          return address == null;
        case "sendMessage":
          System.out.println("[" + name + "] " + plainText(args[0]));
          return null;
        case "disconnect":
          players.remove(name);
          System.out.println(name + " disconnected: " + plainText(args[0]));
          return null;
        default:
          throw new UnsupportedOperationException(method.getName());
      }
    }));
  }

  private static String plainText(Object message) {
    if (message instanceof BaseComponent[])
      return BaseComponent.toPlainText((BaseComponent[]) message);
    if (message instanceof BaseComponent)
      return ((BaseComponent) message).toPlainText();
    return ChatColor.stripColor((String) message);
  }

  public Logger getLogger() {
    return logger;
  }

  public Collection< ProxiedPlayer > getPlayers() {
    return new ArrayList< ProxiedPlayer >(players.values());
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public File getPluginsFolder() {
    return new File("plugins");
  }

  public ProxyConfig getConfig() {
    return config;
  }

  /**
   * Always empty in this stub, whereas the real proxy returns the disabled commands listed in its
   * configuration.
   */
  public Collection< String > getDisabledCommands() {
    return Collections.emptyList();
  }

  // Nothing that runs here calls the members below.
  public String getName() { throw new UnsupportedOperationException(); }
  public String getVersion() { throw new UnsupportedOperationException(); }
  public String getTranslation(String name, Object... args) { throw new UnsupportedOperationException(); }
  /**
   * Throws here, while the real proxy returns the online player of that name or null.
   */
  public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
  public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
  public Map< String, ServerInfo > getServers() { throw new UnsupportedOperationException(); }
  public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
  public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
  public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
  public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
  public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
  public void stop() { throw new UnsupportedOperationException(); }
  public void stop(String reason) { throw new UnsupportedOperationException(); }
  public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
  public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
  public Collection< String > getChannels() { throw new UnsupportedOperationException(); }
  public String getGameVersion() { throw new UnsupportedOperationException(); }
  public int getProtocolVersion() { throw new UnsupportedOperationException(); }
  public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
  public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
  /**
   * Throws here, while the real proxy returns its console sender; this stub keeps its console in a
   * private field.
   */
  public CommandSender getConsole() { throw new UnsupportedOperationException(); }
  public TaskScheduler getScheduler() { throw new UnsupportedOperationException(); }
  public int getOnlineCount() { throw new UnsupportedOperationException(); }
  public void broadcast(String message) { throw new UnsupportedOperationException(); }
  public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
  public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
  public Collection< ProxiedPlayer > matchPlayer(String match) { throw new UnsupportedOperationException(); }
  public Title createTitle() { throw new UnsupportedOperationException(); }
  public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
