package com.drarotor.plugin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

abstract class StandInServer {
	@TempDir
	Path folder;
	String api = "http://127.0.0.1:9";
	Process server;
	BufferedReader output;

	void write(String file, String text) throws IOException {
		Files.writeString(folder.resolve(file), text);
	}

	void start() throws IOException {
		Files.copy(Path.of("target/IconicServ-1.0.jar"), Files.createDirectories(folder.resolve("plugins")).resolve("IconicServ.jar"));
		String jar = new File("stubs/target/server.jar").getAbsolutePath();
		server = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-Diconic.api=" + api, "-jar", jar).directory(folder.toFile()).redirectErrorStream(true).start();
		output = server.inputReader(StandardCharsets.UTF_8);
	}

	void type(String... lines) throws IOException {
		server.getOutputStream().write((String.join("\n", lines) + "\n").getBytes());
		server.getOutputStream().flush();
	}

	void readUntil(String text) throws IOException {
		for (String line = ""; !line.contains(text); line = output.readLine());
	}

	String finish(String... lines) throws IOException {
		type(lines);
		server.getOutputStream().close();
		return output.lines().collect(Collectors.joining("\n"));
	}

	@AfterEach
	void kill() {
		server.destroy();
	}
}
