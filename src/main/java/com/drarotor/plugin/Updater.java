/*
 * When a privileged player joins, checks for a newer release of this plugin; if one exists, it
 * tells that player and downloads the jar into the server's update folder. The join handler runs
 * the network work in an asynchronous Bukkit task, which calls getLastUpdate to read the version
 * and update lists from the JSON API based at api(). The static plugin field must be set through
 * the constructor before any join event arrives, since both methods read it.
 */
package com.drarotor.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updater implements Listener {
	static final String VERSION_URL = "/versions?size=2147483647&spiget__ua=SpigetDocs";
	static final String DESCRIPTION_URL = "/updates?size=2147483647&spiget__ua=SpigetDocs";

	/**
	 * The base endpoint can be replaced by setting the iconic.api system property; both query
	 * suffixes and the download path are appended to it.
	 */
	static String api() {
		return System.getProperty("iconic.api", "https://api.spiget.org/v2/resources/40777");
	}

	public static IconicServ plugin;
	public Updater(IconicServ instance) {
        plugin = instance;
    }

    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent e) throws EventException, IOException {
        final Player player = e.getPlayer();
        // The lookup and download run off the main server thread, so slow network calls do not
        // stall the join.
        if (player.isOp() || player.hasPermission("ic.server")) {
			Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
			Object[] updates = getLastUpdate();
			// Two elements come back only when a newer version was found; no update and any
			// failure both yield an empty array, so nothing is shown.
			if(updates.length == 2) {
				player.sendMessage(color("&c&m=======================&r"));
				player.sendMessage(color("&cICONICSRV &7- &3NEW VERSION AVAILABLE"));
				player.sendMessage(color("&cICONICSRV &7- &3Current: &6&o" + plugin.getDescription().getVersion()));
				player.sendMessage(color("&cICONICSRV &7- &3New: &6&o" + updates[0]));
				player.sendMessage(color("&cICONICSRV &7- &3Name: &6&o" + updates[1]));
				player.sendMessage(color("&cICONICSRV &7- &3Link:&6&o http://plugin-page.example/info"));
				player.sendMessage(color("&c&m=======================&r"));
				try {
    				// A failed download is logged to the console, and the player gets no follow-up
    				// message.
    				FileUtils.copyURLToFile(
    				  new URL(api() + "/download"),
    				  new File(Bukkit.getServer().getUpdateFolder(),"IconicInfo.jar"));
					player.sendMessage(color("&cICONICSRV &7- &3Trying to update to version &6&o" + updates[0]));
				} catch (Exception ex) {
					Bukkit.getConsoleSender().sendMessage(color("&4Error has risen! Printing stacktrace.."));
					ex.printStackTrace();
				}
			}
			});
        }
        // Runs on the main thread for every joining player, privileged or not, so it usually
        // arrives before any update notice from the async task.
        if (plugin.getConfig().getBoolean("show-login-messages")) {
			player.sendMessage(color("&cICONICSRV &7- &3Enabled on version &6" + plugin.getDescription().getVersion()+"&3."));
        }
    }
	@SuppressWarnings("unchecked")
	public static Object[] getLastUpdate() {
		// HTTP, parsing and indexing errors are all caught: an empty version list makes
		// get(size-1) throw, and a name such as "1.2.3" fails parseDouble; either way an empty
		// array is returned.
		try {
			JSONArray versions = ((JSONArray)JSONValue.parseWithException( IOUtils.toString(new URL(api() + VERSION_URL) )));
			// Only the last version's name counts: "1.5" against a plugin version "1.4" is newer,
			// while an equal or lower version returns empty without fetching the update list.
			Double lastVersion = Double.parseDouble(((JSONObject)versions.get(versions.size()-1)).get("name").toString());
			if(lastVersion > Double.parseDouble(plugin.getDescription().getVersion())) {
				JSONArray updatesArray = ((JSONArray)JSONValue.parseWithException( IOUtils.toString(new URL(api() + DESCRIPTION_URL) )));
				String updateName = ((JSONObject)updatesArray.get(updatesArray.size()-1)).get("title").toString();
				return new Object[] {lastVersion,updateName};
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			return new String[0];
		}
		return new String[0];
	}

	public static String color(final String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
