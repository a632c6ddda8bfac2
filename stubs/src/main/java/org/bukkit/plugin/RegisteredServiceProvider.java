// Stand-in for the server API.
package org.bukkit.plugin;

public record RegisteredServiceProvider<T>(T getProvider) {
}
