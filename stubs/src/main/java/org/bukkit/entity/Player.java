// Stand-in for the server API: a player whose messages print as [NAME] text.
package org.bukkit.entity;

import java.util.*;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public record Player(String getName, List<String> nodes, Set<String> ops) implements OfflinePlayer, CommandSender {
	public boolean isOp() { return ops.contains(getName); }

	public boolean hasPermission(String node) { return nodes.contains(node); }

	public void sendMessage(String message) { System.out.println("[" + getName + "] " + message); }
}
