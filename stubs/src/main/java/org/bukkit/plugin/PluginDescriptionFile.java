// Stand-in for the server API: the values of a plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public record PluginDescriptionFile(Map<String, Object> values) {
	public String getName() { return (String) values.get("name"); }

	public String getVersion() { return String.valueOf(values.get("version")); }

	public Map<?, ?> getCommands() { return (Map<?, ?>) values.getOrDefault("commands", Map.of()); }
}
