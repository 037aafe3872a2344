// Stand-in for the Bukkit API: whoever runs a command and receives messages.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	/** Permission names are compared ignoring case. */
	boolean hasPermission(String permission);
}
