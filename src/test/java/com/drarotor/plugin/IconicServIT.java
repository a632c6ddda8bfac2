package com.drarotor.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class IconicServIT extends StandInServer {
	@Test
	void enablesWithVaultAndWritesTheDefaults() throws Exception {
		write("permissions.yml", "alice: [owner]");
		start();
		assertTrue(finish().startsWith("[IconicServ] STARTED\n[IconicServ] By Jarnwell\n"));
		String config = "line: '&8&m------------------------------'\ncolon: '&7'\nmain: '&6'\nsecondary: '&f'\nowner-group: owner\nshow-login-messages: true\n";
		assertEquals(config, Files.readString(folder.resolve("plugins/IconicServ/config.yml")));
	}

	@Test
	void disablesItselfWithoutVault() throws Exception {
		start();
		String out = finish("op bob", "bob /sinfo");
		assertEquals("[IconicServ] Disabled!\n§cVAULT NOT FOUND\n[bob] Unknown command.", out);
	}

	@Test
	void logsDisabledOnStop() throws Exception {
		write("permissions.yml", "alice: [owner]");
		start();
		assertTrue(finish("stop").endsWith("[IconicServ] Disabled!"));
	}
}
