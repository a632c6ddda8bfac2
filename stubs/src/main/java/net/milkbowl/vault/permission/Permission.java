// Stand-in for Vault's API: answers from the players' lists in permissions.yml.
package net.milkbowl.vault.permission;

import java.util.List;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public record Permission(Map<String, List<String>> lists) {
	public boolean playerInGroup(String world, OfflinePlayer player, String group) {
		return lists.getOrDefault(player.getName(), List.of()).contains(group);
	}
}
