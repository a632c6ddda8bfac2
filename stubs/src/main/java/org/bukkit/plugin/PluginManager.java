// Stand-in for the server API: loads and enables the jars in plugins/, runs commands and event handlers.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<Listener, JavaPlugin> listeners = new HashMap<>();

	public void load(File folder) throws Exception {
		// Loads jars in directory listing order with no dependency sorting, unlike Bukkit, which
		// orders plugins by their declared dependencies.
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
			add((JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance(), description);
		}
		plugins.forEach(plugin -> plugin.setEnabled(true));
	}

	public void add(JavaPlugin plugin, Map<String, Object> description) {
		plugin.init(new PluginDescriptionFile(description));
		plugins.add(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.stream().filter(plugin -> plugin.getDescription().getName().equals(name)).findFirst().orElse(null);
	}

	public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

	public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

	public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, (JavaPlugin) plugin); }

	public void callEvent(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners.keySet()) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in reflection order with no priority, unlike Bukkit, which orders
				// them by EventPriority.
				if (listeners.get(listener).isEnabled() && method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	public void dispatch(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(label)) {
				plugin.onCommand(sender, new Command(label), label, args);
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}
}
