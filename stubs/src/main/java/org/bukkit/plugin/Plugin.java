// Stand-in for the Bukkit API: a plug-in that the server loads and enables.
package org.bukkit.plugin;

import org.bukkit.command.CommandExecutor;

public interface Plugin extends CommandExecutor {
	String getName();

	void onEnable();
}
