package me.trevor1134.bungeeiphandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the packaged plug-in in the stand-in proxy from stubs/, as the README starts it: a fresh
 * folder with plugins/BungeeIPHandler.jar, console lines on standard input, then standard output
 * and the two files under plugins/BungeeIPHandler read back.
 */
class BungeeIPHandlerIT {
  /**
   * JUnit gives each test method its own new empty folder, so no files carry over between tests.
   */
  @TempDir
  Path dir;

  /**
   * Creates plugins/BungeeIPHandler if needed and writes one line per argument, replacing any file
   * of that name; called before run, it stands for data left by an earlier start.
   */
  private void store(String file, String... lines) throws IOException {
    Files.write(Files.createDirectories(dir.resolve("plugins/BungeeIPHandler")).resolve(file), Arrays.asList(lines));
  }

  /**
   * Reads a data file after the proxy has exited; Files.readAllLines throws NoSuchFileException if
   * the plug-in never created the file, which fails the test.
   */
  private List< String > stored(String file) throws IOException {
    return Files.readAllLines(dir.resolve("plugins/BungeeIPHandler").resolve(file));
  }

  private List< String > run(String... lines) throws Exception {
    Path plugins = Files.createDirectories(dir.resolve("plugins"));
    // The source path is relative to the test's working directory, so the plug-in must be packaged
    // first; REPLACE_EXISTING lets a second run in the same test overwrite the earlier copy.
    Files.copy(Paths.get("target/BungeeIPHandler.jar"), plugins.resolve("BungeeIPHandler.jar"), StandardCopyOption.REPLACE_EXISTING);
    Path output = dir.resolve("output.txt");
    // Starts the same Java installation the tests run on and makes the stub jar path absolute,
    // because the process works in the temporary folder, where relative build paths would not
    // resolve; all lines are written to input.txt first, so the proxy reaches end of input after
    // the last one.
    Process proxy = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
        Paths.get("stubs/target/BungeeCord.jar").toAbsolutePath().toString()).directory(dir.toFile())
        .redirectInput(Files.write(dir.resolve("input.txt"), Arrays.asList(lines)).toFile())
        .redirectOutput(output.toFile()).redirectError(dir.resolve("error.txt").toFile()).start();
    // The proxy exits only when its input runs out, and the 60-second limit turns a hang into a
    // failure; output is read only after exit, so every line is complete.
    assertTrue(proxy.waitFor(60, TimeUnit.SECONDS), "the proxy did not stop at the end of its input");
    return Files.readAllLines(output);
  }

  @Test
  void joinCreatesTheFilesAndRecordsTheLastIP() throws Exception {
    // A join prints nothing, yet afterwards both files exist and ipbans.txt is empty.
    assertEquals(Arrays.asList(), run("join Alice 10.0.0.1"));
    assertEquals(Arrays.asList("Alice|10.0.0.1"), stored("ips.txt"));
    assertEquals(Arrays.asList(), stored("ipbans.txt"));
    run("join Alice 10.0.0.2");
    assertEquals(Arrays.asList("Alice|10.0.0.2"), stored("ips.txt"));
  }

  /** The start loads both files, and alt lists every name on the player's IP, and no other. */
  @Test
  void startLoadsStoredEntriesThatAltListsAndBansKick() throws Exception {
    store("ips.txt", "Alice|10.0.0.1", "Bob|10.0.0.1", "Carol|10.0.0.2");
    store("ipbans.txt", "10.0.0.9");
    // The lines are compared as sets, so their order is not checked; Carol is on another IP and
    // must not be listed, and Dave's address shows port 0 because the stub gives every player port
    // 0.
    assertEquals(new HashSet< String >(Arrays.asList("[CONSOLE] Accounts with IP 10.0.0.1:", "[CONSOLE] Alice", "[CONSOLE] Bob",
        "Dave disconnected: You're IP has been banned!", "Player Dave with IP /10.0.0.9:0 was disconnected. Reason: Banned IP")),
        new HashSet< String >(run("alt Alice", "join Dave 10.0.0.9")));
  }

  @Test
  void banipBansAnIPOrAPlayersIPAndKicksEveryoneOnIt() throws Exception {
    store("ips.txt", "Bob|10.0.0.2");
    assertEquals(Arrays.asList("Alice disconnected: Your IP has been banned!",
        "Player Alice with IP /10.0.0.1:0 was disconnected. Reason: Banned IP",
        "Carol disconnected: Your IP has been banned!",
        "Player Carol with IP /10.0.0.1:0 was disconnected. Reason: Banned IP",
        "[CONSOLE] IP: 10.0.0.1 has been banned!",
        "[CONSOLE] IP: 10.0.0.2 has been banned!"),
        run("join Alice 10.0.0.1", "join Carol 10.0.0.1", "join Dave 10.0.0.3", "banip 10.0.0.1", "banip Bob"));
    // The IP banned first is on the first line.
    assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), stored("ipbans.txt"));
  }

  /** An IP banned twice is unbanned at once. */
  @Test
  void unbanipLiftsTheBanOnAnIPOrAPlayersIP() throws Exception {
    store("ips.txt", "Bob|10.0.0.2");
    store("ipbans.txt", "10.0.0.2");
    // Banning an IP that is already banned still prints the confirmation, and the last two joins
    // print nothing, which shows that neither IP is banned any more.
    assertEquals(Arrays.asList("[CONSOLE] IP: 10.0.0.1 has been banned!", "[CONSOLE] IP: 10.0.0.1 has been banned!",
        "[CONSOLE] IP: 10.0.0.1 has been unbanned!", "[CONSOLE] IP: 10.0.0.2 has been unbanned!"),
        run("banip 10.0.0.1", "banip 10.0.0.1", "unbanip 10.0.0.1", "unbanip Bob", "join Alice 10.0.0.1", "join Bob 10.0.0.2"));
    assertEquals(Arrays.asList(), stored("ipbans.txt"));
  }

  @Test
  void altremoveForgetsTheName() throws Exception {
    store("ips.txt", "Alice|10.0.0.1", "Bob|10.0.0.1");
    // The removal message names the IP the alt was stored under, and the alt run that follows in
    // the same proxy no longer lists Bob.
    assertEquals(Arrays.asList("[CONSOLE] Alt Bob removed for IP: 10.0.0.1.", "[CONSOLE] Accounts with IP 10.0.0.1:",
        "[CONSOLE] Alice"), run("altremove Bob", "alt Alice"));
    assertEquals(Arrays.asList("Alice|10.0.0.1"), stored("ips.txt"));
  }

  @Test
  void ipreloadKeepsBothFiles() throws Exception {
    store("ips.txt", "Alice|10.0.0.1");
    store("ipbans.txt", "10.0.0.9");
    // Bob joins before the reload and alt still finds him afterwards; ips.txt is compared as a set
    // because its line order is not fixed.
    assertEquals(Arrays.asList("[CONSOLE] All BungeeIPHandler files have been reloaded!", "[CONSOLE] Accounts with IP 10.0.0.2:",
        "[CONSOLE] Bob"), run("join Bob 10.0.0.2", "ipreload", "alt Bob"));
    assertEquals(new HashSet< String >(Arrays.asList("Alice|10.0.0.1", "Bob|10.0.0.2")), new HashSet< String >(stored("ips.txt")));
    assertEquals(Arrays.asList("10.0.0.9"), stored("ipbans.txt"));
  }

  /** Wrong argument counts, unknown names, arguments that only look like IPs and missing nodes. */
  @Test
  void commandsRefuseBadArgumentsAndSendersWithoutTheNode() throws Exception {
    store("ips.txt", "Alice|10.0.0.1");
    store("ipbans.txt", "10.0.0.9");
    // Shared start of the refusal a player gets; each expected line appends the last part of the
    // required node.
    String noPermission = "[Alice] You do not have permission to use that command!F (bungeeiphandler.";
    // Expected lines follow the commands in order: no argument and one too many for each command,
    // ipreload with an argument, unknown names for alt and altremove, two arguments that only look
    // like IPs, then Alice, who holds no node in the stub, running each command; her join prints
    // nothing, and unbanip asks for the banip node.
    assertEquals(Arrays.asList("[CONSOLE] You haven't specified an IP or player to ban!",
        "[CONSOLE] You need to ONLY specify an IP or player to ban!",
        "[CONSOLE] You haven't specified an IP or player to ban!",
        "[CONSOLE] You need to ONLY specify an IP or player to ban!",
        "[CONSOLE] You need to specify a player!", "[CONSOLE] You need to specify a player!",
        "[CONSOLE] Usage: /altremove <alt>", "[CONSOLE] Usage: /altremove <alt>", "[CONSOLE] Usage: /ipreload",
        "[CONSOLE] No IP found for user: Bob.", "[CONSOLE] No IP found for user: Bob.",
        "[CONSOLE] No IP was found for 1.2.3.x!", "[CONSOLE] No IP was found for abc.def!",
        noPermission + "banip) is required!", noPermission + "banip) is required!", noPermission + "alt) is required!",
        noPermission + "altremove) is required!", noPermission + "reload) is required!"),
        run("banip", "banip 10.0.0.1 Bob", "unbanip", "unbanip 10.0.0.9 Bob", "alt", "alt Alice Bob", "altremove",
            "altremove Alice Bob", "ipreload now", "alt Bob", "altremove Bob", "banip 1.2.3.x", "unbanip abc.def",
            "join Alice 10.0.0.1", "as Alice banip 10.0.0.1", "as Alice unbanip 10.0.0.9", "as Alice alt Alice",
            "as Alice altremove Alice", "as Alice ipreload"));
    // No refused command changed either file.
    assertEquals(Arrays.asList("Alice|10.0.0.1"), stored("ips.txt"));
    assertEquals(Arrays.asList("10.0.0.9"), stored("ipbans.txt"));
  }
}
