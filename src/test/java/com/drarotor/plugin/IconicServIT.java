/*
 * Runs the packaged plugin inside the stub server, launched as a separate Java process in a
 * temporary folder, and checks what it prints. start copies the jar and launches the process, type
 * writes console lines to its stdin, and finish closes stdin so the server's loop ends, then reads
 * all output until the process exits. A permissions.yml is what makes the server register Vault,
 * so null permissions runs the plugin without it.
 */
package com.drarotor.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IconicServIT {
	/**
	 * A permissions.yml entry giving alice only the node ic.server, which the stub player's
	 * hasPermission finds by list membership.
	 */
	static final String ALICE = "alice: [ic.server]";

	@TempDir
	Path folder;
	/**
	 * Stays null unless join sets it, in which case the process gets -Diconic.api=null.
	 */
	String api;
	Process server;
	BufferedReader output;

	void write(String file, String text) throws IOException {
		Files.writeString(folder.resolve(file), text);
	}

	void start(String permissions) throws IOException {
		if (permissions != null) {
			write("permissions.yml", permissions);
		}
		// The plugin must already be packaged under target; every .jar in plugins is loaded.
		Files.copy(Path.of("target/IconicServ-1.0.jar"), Files.createDirectories(folder.resolve("plugins")).resolve("IconicServ.jar"), StandardCopyOption.REPLACE_EXISTING);
		// Merging stderr brings the java.util.logging lines into the same stream as player
		// messages, and UTF-8 matches the reader below so § codes survive.
		server = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-Diconic.api=" + api, "-jar", new File("stubs/target/server.jar").getAbsolutePath()).directory(folder.toFile()).redirectErrorStream(true).start();
		output = server.inputReader(java.nio.charset.StandardCharsets.UTF_8);
	}

	void type(String... lines) throws IOException {
		server.getOutputStream().write((String.join("\n", lines) + "\n").getBytes());
		server.getOutputStream().flush();
	}

	String finish(String... lines) throws IOException {
		type(lines);
		// Closing stdin makes the server's readLine return null, so it disables the plugins and
		// exits; lines() then reads until the process closes its output.
		server.getOutputStream().close();
		return output.lines().collect(Collectors.joining("\n"));
	}

	String run(String permissions, String... lines) throws IOException {
		start(permissions);
		return finish(lines);
	}

	@Test
	void enablesWithVaultAndWritesTheDefaults() throws Exception {
		assertTrue(run("bob: []").startsWith("[IconicServ] STARTED\n[IconicServ] By Jarnwell\n"));
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(folder.resolve("plugins/IconicServ/config.yml")));
	}

	@Test
	void disablesItselfWithoutVault() throws Exception {
		// Without permissions.yml there is no Vault, and with the plugin then disabled the command
		// falls through to Unknown command; op prints nothing.
		assertEquals("[IconicServ] Disabled!\n§cVAULT NOT FOUND\n[bob] Unknown command.", run(null, "op bob", "bob /sinfo"));
	}

	@Test
	void logsDisabledOnStop() throws Exception {
		assertTrue(run("bob: []", "stop").endsWith("[IconicServ] Disabled!"));
	}

	@Test
	void showsServerInfoInTheConfigColours() throws Exception {
		assertTrue(run(ALICE, "alice /sinfo").contains("§8§m------------------------------\n[alice] §6Server Hardware/Software Information\n[alice] §6Server Name§7: §f" + System.getProperty("os.name")));
	}

	@Test
	void showsMinecraftInfoWithTheIpInItsThreeForms() throws Exception {
		assertTrue(run(ALICE, "alice /sinfo -mc").contains("Server IP has not been set in your §f.../server.properties"));
		write("server.properties", "server-ip=10.1.2.3\nserver-port=25570\nmotd=Hi\nmax-players=7\nplayer-idle-timeout=5");
		// carl's owner group makes him the one owner, and both joins count as players; the stub
		// always has one world.
		String out = run(ALICE + "\ncarl: [owner]\nbob: []", "join carl", "join bob", "alice /sinfo -mc");
		assertTrue(out.contains("MC: 1.20.4\n[alice] §6Server IP§7: §f10.1.2.3:25570\n[alice] §6Server MOTD§7: §fHi\n[alice] §6Max Slots§7: §f7\n[alice] §6Worlds§7: §f1\n[alice] §6Total Players§7: §f2\n[alice] §6Owners§7: §fcarl\n[alice] §6Idle Timeout§7: §f5 min"));
		// Without server-port the port falls back to its default and only the bare IP should show.
		write("server.properties", "server-ip=10.1.2.3");
		assertTrue(run(ALICE, "alice /sinfo -mc").contains("IP§7: §f10.1.2.3\n"));
	}

	@Test
	void listsThePlugins() throws Exception {
		assertTrue(run(ALICE, "alice /sinfo -pl").contains("§fVault v1.7\n[alice] §fIconicServ v1.0\n"));
	}

	@Test
	void reloadsAnEditedConfig() throws Exception {
		start(ALICE);
		type("alice /sinfo -help");
		// Read up to the last help line so the server is known to be running and to have handled a
		// command before config.yml is replaced.
		for (String line = ""; !line.contains("Reload the plugin."); line = output.readLine());
		write("plugins/IconicServ/config.yml", "main: '&a'");
		assertTrue(finish("alice /sinfo -reload", "alice /sinfo").contains("§cReloading §cconfig.yml\n[alice] §aReloaded!\n[alice] §8§m------------------------------\n[alice] §aServer Hardware"));
	}

	@Test
	void showsTheHelp() throws Exception {
		assertTrue(run(ALICE, "alice /sinfo -help").contains("[alice] §bIconicServer Plugin Help\n[alice] §7§o/sinfo -help §6Show help message.\n"));
	}

	@Test
	void refusesPlayersWithoutPermission() throws Exception {
		// owner is a group name, not the ic.server node, so bob is refused.
		assertEquals("[IconicServ] STARTED\n[IconicServ] By Jarnwell\n[bob] §4§oNo permission\n[IconicServ] Disabled!", run("bob: [owner]", "bob /sinfo"));
	}

	@Test
	void greetsOnJoinOnlyWhenSet() throws Exception {
		assertTrue(run("bob: []", "join bob").contains("[bob] §cICONICSRV §7- §3Enabled on version §61.0§3."));
		write("plugins/IconicServ/config.yml", "show-login-messages: false");
		assertFalse(run("bob: []", "join bob").contains("Enabled"));
	}

	String join(String newest) throws Exception {
		Map<String, String> answers = Map.of("/versions", "[{\"name\":\"0.9\"},{\"name\":\"" + newest + "\"}]", "/updates", "[{\"title\":\"Old\"},{\"title\":\"Faster\"}]", "/download", "jar");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Each answer waits 200 ms, which keeps the update messages after bob's join lines, as
			// checked below.
			java.util.concurrent.locks.LockSupport.parkNanos(200000000);
			byte[] body = answers.get(exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		api = "http://127.0.0.1:" + http.getAddress().getPort();
		String out = run("bob: []", "op alice", "join alice", "join bob");
		http.stop(0);
		return out;
	}

	@Test
	void tellsOpsOfANewerVersionAndDownloadsIt() throws Exception {
		String out = join("1.1");
		assertTrue(out.contains("NEW VERSION AVAILABLE\n[alice] §cICONICSRV §7- §3Current: §6§o1.0\n[alice] §cICONICSRV §7- §3New: §6§o1.1\n[alice] §cICONICSRV §7- §3Name: §6§oFaster\n"));
		assertEquals("jar", Files.readString(folder.resolve("plugins/update/IconicInfo.jar")));
		assertFalse(out.contains("[bob] §cICONICSRV §7- §3N"));
		assertTrue(out.indexOf("[bob]") < out.indexOf("NEW VERSION"));
	}

	@Test
	void tellsNothingWithoutANewerVersion() throws Exception {
		assertFalse(join("1.0").contains("NEW VERSION"));
		assertFalse(Files.exists(folder.resolve("plugins/update")));
	}
}
