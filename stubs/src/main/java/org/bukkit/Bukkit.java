// Stand-in for the server API: static access to the running server.
package org.bukkit;

import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;

	public static Server getServer() { return server; }

	/**
	 * A new thread per task, plugin ignored; Bukkit uses a pooled scheduler.
	 */
	public static BukkitScheduler getScheduler() { return (plugin, task) -> new Thread(task).start(); }

	public static ConsoleCommandSender getConsoleSender() { return System.out::println; }

	public static int getMaxPlayers() { return server.number("max-players", "20"); }

	public static List<World> getWorlds() { return List.of(new World(server.properties.getProperty("level-name", "world"))); }

	public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }
}
