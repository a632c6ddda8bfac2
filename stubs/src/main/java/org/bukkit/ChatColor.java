// Stand-in for the server API: hands colour codes on to bungeecord-chat.
package org.bukkit;

public final class ChatColor {
	public static String translateAlternateColorCodes(char code, String text) {
		return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(code, text);
	}
}
