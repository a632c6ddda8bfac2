// Stand-in for the server API: a plug-in's description, logger, config and life cycle.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.*;

public class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private FileConfiguration config;
	private boolean enabled;

	public final void init(PluginDescriptionFile description) { this.description = description; }

	public Server getServer() { return Bukkit.getServer(); }

	public Logger getLogger() { return Logger.getLogger(description.getName()); }

	public PluginDescriptionFile getDescription() { return description; }

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"), new File("plugins/" + description.getName(), "config.yml"));
	}

	/**
	 * Write errors propagate as UncheckedIOException here, while Bukkit logs them and carries on.
	 */
	public void saveConfig() { getConfig().save(); }

	public boolean isEnabled() { return enabled; }

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	public String toString() { return description.getName() + " v" + description.getVersion(); }
}
