package me.trevor1134.bungeeiphandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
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
  @TempDir
  Path dir;

  private void store(String file, String... lines) throws IOException {
    Files.write(Files.createDirectories(dir.resolve("plugins/BungeeIPHandler")).resolve(file), Arrays.asList(lines));
  }

  private List< String > stored(String file) throws IOException {
    return Files.readAllLines(dir.resolve("plugins/BungeeIPHandler").resolve(file));
  }

  private List< String > run(String... lines) throws Exception {
    Path plugins = Files.createDirectories(dir.resolve("plugins"));
    Files.copy(Paths.get("target/BungeeIPHandler.jar"), plugins.resolve("BungeeIPHandler.jar"), StandardCopyOption.REPLACE_EXISTING);
    Path output = dir.resolve("output.txt");
    Process proxy = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar",
        Paths.get("stubs/target/BungeeCord.jar").toAbsolutePath().toString()).directory(dir.toFile())
        .redirectInput(Files.write(dir.resolve("input.txt"), Arrays.asList(lines)).toFile())
        .redirectOutput(output.toFile()).redirectError(dir.resolve("error.txt").toFile()).start();
    assertTrue(proxy.waitFor(60, TimeUnit.SECONDS), "the proxy did not stop at the end of its input");
    return Files.readAllLines(output);
  }

  @Test
  void joinCreatesTheFilesAndRecordsTheLastIP() throws Exception {
    assertEquals(Arrays.asList(), run("join Alice 10.0.0.1"));
    assertEquals(Arrays.asList("Alice|10.0.0.1"), stored("ips.txt"));
    assertEquals(Arrays.asList(), stored("ipbans.txt"));
    run("join Alice 10.0.0.2");
    assertEquals(Arrays.asList("Alice|10.0.0.2"), stored("ips.txt"));
  }
}
