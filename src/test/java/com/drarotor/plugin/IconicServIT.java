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
	@TempDir
	Path folder;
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
		Files.copy(Path.of("target/IconicServ-1.0.jar"), Files.createDirectories(folder.resolve("plugins")).resolve("IconicServ.jar"), StandardCopyOption.REPLACE_EXISTING);
		server = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-Diconic.api=" + api, "-jar", new File("stubs/target/server.jar").getAbsolutePath()).directory(folder.toFile()).redirectErrorStream(true).start();
		output = server.inputReader(java.nio.charset.StandardCharsets.UTF_8);
	}

	void type(String... lines) throws IOException {
		server.getOutputStream().write((String.join("\n", lines) + "\n").getBytes());
		server.getOutputStream().flush();
	}

	String finish(String... lines) throws IOException {
		type(lines);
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
		assertEquals("[IconicServ] Disabled!\n§cVAULT NOT FOUND\n[bob] Unknown command.", run(null, "op bob", "bob /sinfo"));
	}

	@Test
	void logsDisabledOnStop() throws Exception {
		assertTrue(run("bob: []", "stop").endsWith("[IconicServ] Disabled!"));
	}

	// An op and a player with neither op nor ic.server join.
	String join(String newest) throws Exception {
		Map<String, String> answers = Map.of("/versions", "[{\"name\":\"0.9\"},{\"name\":\"" + newest + "\"}]", "/updates", "[{\"title\":\"Old\"},{\"title\":\"Faster\"}]", "/download", "jar");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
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
	}

	@Test
	void tellsNothingWithoutANewerVersion() throws Exception {
		assertFalse(join("1.0").contains("NEW VERSION"));
		assertFalse(Files.exists(folder.resolve("plugins/update")));
	}
}
