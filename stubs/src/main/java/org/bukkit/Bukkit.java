// Stand-in for the Bukkit API: the static door to the stand-in server's players, log and plug-ins.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static StandInServer server;

	/** The online player with that name, ignoring case, else null. */
	public static Player getPlayerExact(String name) {
		for (Player player : server.players) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		return null;
	}

	public static Player[] getOnlinePlayers() {
		return server.players.toArray(new Player[0]);
	}

	public static Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}

	public static PluginManager getPluginManager() {
		return server.pluginManager;
	}
}
