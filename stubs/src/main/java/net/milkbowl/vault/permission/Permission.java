// Stand-in for Vault's API: answers from the player's list in permissions.yml.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Permission {
	public boolean playerInGroup(String world, OfflinePlayer player, String group) { return ((Player) player).hasPermission(group); }
}
