/*
 * Bukkit plugin entry point that, when Vault is present, hooks Vault's permission, chat and
 * economy services, writes default config values and registers an Updater join listener. Its
 * command handler serves players only. For holders of "ic.server" or operators, the bare command
 * prints host OS, Java and JVM memory figures, while single flags print Minecraft server details
 * or the plugin list, show help or reload the config. Colours come from the "line", "colon",
 * "main" and "secondary" config keys, which are read again on every call, so a reload changes the
 * output at once.
 */
package com.drarotor.plugin;

import com.google.common.base.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class IconicServ extends JavaPlugin implements Listener {
	/**
	 * Bytes per megabyte, 1048576; memory figures are divided by it with integer division, so
	 * 536870912 bytes shows as 512.
	 */
	long megabyte = (1024L * 1024);
	/**
	 * Vault service handles stay null when no provider is registered; the owners listing checks
	 * permission for null before using it.
	 */
	public static Permission permission = null;
	public static Economy economy = null;
	public static Chat chat = null;
	public static IconicServ plugin;

	/**
	 * Hooks the three Vault services before loadConfig; each setup result is ignored, so a missing
	 * provider only leaves its field null.
	 */
	private void setupAll() {
		setupChat();
		setupEconomy();
		setupPermissions();
		loadConfig();
	}
	
	public void Updater(IconicServ instance) {
		plugin = instance;
	}
	
	/**
	 * Returns true whenever the field is non-null afterwards, which also holds if an earlier call
	 * had already set it.
	 */
	private boolean setupPermissions() {
	    RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
	    if (permissionProvider != null) {
	        permission = permissionProvider.getProvider();
	    }
	    return permission!=null;
	}
	
	private boolean setupChat() {
        RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.chat.Chat.class);
        if (chatProvider != null) {
            chat = chatProvider.getProvider();
        }
 
        return chat != null;
    }
	
	private boolean setupEconomy() {
	    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	    if (economyProvider != null) {
	        economy = economyProvider.getProvider();
	    }
	    return (economy!=null);
	}
	
	/**
	 * Vault is checked by plugin name first; without it the plugin disables itself and skips
	 * listener registration and service setup entirely.
	 */
	public void onEnable() {
		if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null)
        {
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            Bukkit.getConsoleSender().sendMessage(color("&cVAULT NOT FOUND"));
        }else {
		// The Updater constructor stores this instance in Updater's static field, which its join
		// handler needs for scheduling and version lookups.
		getServer().getPluginManager().registerEvents(new Updater(this), this);
		getLogger().info("STARTED");
		getLogger().info("By Jarnwell");
        setupAll();
		}
	}
	public void loadConfig() {
		// copyDefaults merges the bundled defaults into the loaded values, and saveConfig writes
		// the merged result to config.yml, so missing keys appear on disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	public void onDisable() {
		getLogger().info("Disabled!");
	}
	
	/**
	 * Only Player senders are handled. The bare command and recognised single flags return true;
	 * console senders, players lacking both the permission and operator status, unknown flags and
	 * two or more arguments fall through to false, which Bukkit answers with the command's usage
	 * text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label,
			String[] args) {
		String cmd = command.getName();
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (cmd.equalsIgnoreCase("sinfo")) {
				if (!p.hasPermission("ic.server") && !p.isOp()) {
						p.sendMessage(color("&4&oNo permission"));
				} else {
					Runtime rt = Runtime.getRuntime();
					String line = getConfig().getString("line");
					// Colour prefixes are trimmed so that stray spaces in the config do not appear
					// between a prefix and its text.
					String c1 = getConfig().getString("colon").trim();
					String c2 = getConfig().getString("main").trim();
					String c3 = getConfig().getString("secondary").trim();
					String ownerGroup = getConfig().getString("owner-group");
					List<String> owners = new ArrayList<>();
					
					if (args.length == 0) {
						sender.sendMessage(color(line));
						sender.sendMessage(color(c2 + "Server Hardware/Software Information"));
						sender.sendMessage(color(c2 + "Server Name" + c1 + ": " + c3 + System.getProperty("os.name")));
						sender.sendMessage(color(c2 + "Server Version" + c1 + ": " + c3 + System.getProperty("os.version")));
						sender.sendMessage(color(c2 + "Server Architecture" + c1 + ": " + c3 + System.getProperty("os.arch")));
						sender.sendMessage(color(c2 + "Java Version" + c1 + ": " + c3 + System.getProperty("java.version")));
						sender.sendMessage(color(c2 + "Avaialble Processors*" + c1 + ": " + c3 + rt.availableProcessors()));
						sender.sendMessage(color(c2 + "Total Memory" + c1 + ": " + c3 + rt.totalMemory() / megabyte + "MB"));
						sender.sendMessage(color(c2 + "Used Memory" + c1 + ": " + c3 + usedMem() + "MB"));
						sender.sendMessage(color(c2 + "Free Memory" + c1 + ": " + c3 + rt.freeMemory() / megabyte+"MB"));
						// Floors total memory in megabytes as a double, then strips ".0" from the
						// whole coloured message: 536870912 bytes gives 512.0, printed as 512MB.
						sender.sendMessage(color(c2 + "Java VM Allocated Memory" + c1+ ": " + c3 + Math.floor(rt.totalMemory() / 1024.0 / 1024.0)+"MB").replace(".0", ""));
						sender.sendMessage(color(c2 + "Runtime Name" + c1 + ": " + c3 + System.getProperty("java.runtime.name")));
						sender.sendMessage(color(c2 + "* &oDedicated server only. Shared hosting does not apply."));
						sender.sendMessage(color(c2+"&o/"+cmd+" -minecraft&r&8|&r"+c2+"-mc "+"&r"+c1+"|"+c2+" Minecraft Information"));
						sender.sendMessage(color(line));
						return true;
					}
					
					
					if (args.length == 1) {
						if (args[0].equalsIgnoreCase("-minecraft") || args[0].equalsIgnoreCase("-mc")) {
							sender.sendMessage(color(line));
							sender.sendMessage(color(c2 + "Minecraft Information"));
							// Keeps only the text from the last opening parenthesis and drops both
							// parentheses, so a version ending in "(MC: 1.12.2)" prints as "MC:
							// 1.12.2"; the string must contain "(" for substring to succeed.
							sender.sendMessage(color(c2 + "Server Version" + c1 + ": " + c3 + getServer().getVersion().substring(getServer().getVersion().lastIndexOf('(')).replace(")", "").replace("(", "")));
							// An empty configured IP prints a hint pointing at server.properties
							// instead of an address.
							if (!(Bukkit.getServer().getIp().equals(""))) {
								// The port is appended only when it differs from 25565.
								if (!(Bukkit.getServer().getPort() == 25565)) {
									sender.sendMessage(color(c2 + "Server IP" + c1 + ": " + c3 + Bukkit.getServer().getIp() + ":" + Bukkit.getServer().getPort()));
								} else {
									sender.sendMessage(color(c2 + "Server IP" + c1 + ": " + c3 + Bukkit.getServer().getIp()));
								}
							} else {
									sender.sendMessage(color(c2 + "* &oServer IP has not been set in your "+c3+getBaseDirectory()+".../server.properties"+c2+".") );
	
							}
	
							sender.sendMessage(color(c2 + "Server MOTD" + c1 + ": " + c3 + Bukkit.getServer().getMotd().trim()));
							sender.sendMessage(color(c2 + "Max Slots" + c1 + ": " + c3 + Bukkit.getMaxPlayers()));
							sender.sendMessage(color(c2 + "Worlds" + c1 + ": " + c3 + Bukkit.getWorlds().size()));
							// Owners are offline players that Vault reports in the configured
							// owner-group, queried with a null world; without a permission
							// provider the list stays empty and the Owners line shows nothing
							// after the colon.
							owners = Arrays.stream(this.getServer().getOfflinePlayers()).filter(p1 -> permission != null && permission.playerInGroup(null, p1, ownerGroup)).map(p1 -> p1.getName()).collect(Collectors.toList());
							sender.sendMessage(color(c2 + "Total Players" + c1 + ": " + c3 + Bukkit.getOfflinePlayers().length));
							sender.sendMessage(color(c2 + "Owners" + c1 + ": " + c3 + Joiner.on(", ").join(owners)));
							sender.sendMessage(color(c2 + "Idle Timeout" + c1 + ": " + c3 + Bukkit.getServer().getIdleTimeout() + " min"));
							sender.sendMessage(color(c2+"&o/"+cmd+" -plugins&r&8|&r"+c2+"-pl "+"&r"+c1+"|"+c2+" List of plugins and versions"));
							sender.sendMessage(color(line));
							return true;
						}
	
						// reloadConfig rereads config.yml from disk and saveConfig writes those
						// values back; later commands see them because each call reads the config
						// afresh.
						if (args[0].equalsIgnoreCase("-reload")) {
							this.reloadConfig();
							this.saveConfig();
							sender.sendMessage(color("&cReloading "+"&cconfig.yml"));
							sender.sendMessage(color("&aReloaded!"));
							return true;
						}
	
						if (args[0].equalsIgnoreCase("-plugins") || args[0].equalsIgnoreCase("-pl")) {
							sender.sendMessage(color(line));
							sender.sendMessage(color(c2 + "Plugins" + c1  + ": " + "\n" + c3));
							for (Plugin pl : Bukkit.getServer().getPluginManager().getPlugins()) {
						        // Each line is the Plugin object's own string form, prefixed with
						        // the secondary colour.
						        sender.sendMessage(color(c3+pl));
						    }
							sender.sendMessage(color(line));
							return true;
						}
						if (args[0].equalsIgnoreCase("-help")) {
							sender.sendMessage(color("&bIconicServer Plugin Help"));
							sender.sendMessage(color("&7&o/"+cmd.toLowerCase()+" -help "+"&6Show help message."));
							sender.sendMessage(color("&7&o/"+cmd.toLowerCase()+" "+"&6Show server information."));
							sender.sendMessage(color("&7&o/"+cmd.toLowerCase()+" -mc&8|&7&o-minecraft "+"&6Show Minecraft related information."));
							sender.sendMessage(color("&7&o/"+cmd.toLowerCase()+" -reload "+"&6Reload the plugin."));
							return true;
						}
					}
				}
			}
		}
		return false;

	}

	/**
	 * A File built from an empty path, resolved against the process working directory; it is used
	 * only as text in the missing-IP hint.
	 */
	public File getBaseDirectory() {
		return new File("");
	}
	
	/**
	 * Total minus free, converted with integer division: 512MB total and 200MB free gives 312.
	 */
	public long usedMem() {
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / megabyte;
	}
	
	/**
	 * Turns '&' codes into the section-sign codes that chat renders, using BungeeCord's ChatColor;
	 * Updater has its own copy that uses Bukkit's ChatColor.
	 */
	public static String color(final String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
