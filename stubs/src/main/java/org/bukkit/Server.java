// Stand-in for the Minecraft server: loads the plug-ins in plugins/, then takes console lines.
package org.bukkit;

import java.io.*;
import java.util.*;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Properties properties = new Properties();
	private final Set<OfflinePlayer> joined = new LinkedHashSet<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
		Server server = Bukkit.server = new Server();
		Map<String, List<String>> permissions = new HashMap<>();
		Set<String> ops = new HashSet<>();
		if (new File("server.properties").exists()) {
			server.properties.load(new FileReader("server.properties"));
		}
		if (new File("permissions.yml").exists()) {
			permissions.putAll(new Yaml().load(new FileReader("permissions.yml")));
			server.servicesManager.register(Permission.class, new Permission());
			server.pluginManager.add(new JavaPlugin(), Map.of("name", "Vault", "version", "1.7"));
		}
		server.pluginManager.load(new File("plugins"));
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null && !line.equals("stop");) {
			String[] words = line.split(" ");
			String name = words[words[0].matches("join|op") ? 1 : 0];
			Player player = new Player(name, permissions.getOrDefault(name, List.of()), ops);
			if (words[0].equals("op")) {
				ops.add(name);
			} else if (words[0].equals("join")) {
				server.joined.add(player);
				server.pluginManager.callEvent(new PlayerJoinEvent(player));
			} else {
				server.pluginManager.dispatch(player, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
			}
		}
		Arrays.stream(server.pluginManager.getPlugins()).forEach(server.pluginManager::disablePlugin);
	}

	int number(String key, String fallback) { return Integer.parseInt(properties.getProperty(key, fallback)); }

	public PluginManager getPluginManager() { return pluginManager; }

	public ServicesManager getServicesManager() { return servicesManager; }

	/**
	 * A fixed string, while Bukkit reports the running build with the game version in brackets.
	 */
	public String getVersion() { return "stand-in (MC: 1.20.4)"; }

	public String getIp() { return properties.getProperty("server-ip", ""); }

	public int getPort() { return number("server-port", "25565"); }

	public String getMotd() { return properties.getProperty("motd", "A Minecraft Server"); }

	/**
	 * Only players who joined in this run, in join order; Bukkit instead returns every player with
	 * saved data on the server.
	 */
	public OfflinePlayer[] getOfflinePlayers() { return joined.toArray(new OfflinePlayer[0]); }

	public int getIdleTimeout() { return number("player-idle-timeout", "0"); }

	/**
	 * Fixed relative path; Bukkit reads the update folder name from its settings.
	 */
	public File getUpdateFolder() { return new File("plugins/update"); }
}
