// Stand-in for the Bukkit API: what a command hands its sender and arguments to.
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
