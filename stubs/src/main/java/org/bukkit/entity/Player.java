// Stand-in for the server API: a player whose messages print as [NAME] text.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {
	private final String name;
	private final List<String> permissions;
	public boolean op;

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() { return name; }

	public boolean isOp() { return op; }

	public boolean hasPermission(String node) { return permissions.contains(node); }

	public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
}
