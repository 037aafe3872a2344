/*
 * Handles the tell, msg and m commands as a private message to one online player, and also sends a
 * copy to other online holders of the msgview.view permission. The command checks its arguments,
 * looks up the recipient, joins the text, sends the copies, and then delivers to sender and
 * recipient only if both hold the send and receive permissions; with fewer than two arguments it
 * prints usage instead.
 */
package me.alvator.msgview;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class msgview extends JavaPlugin {
	
	public void onEnable() {
	
		// Each of these commands must be declared in the plugin's description, or getCommand
		// returns null here.
		getCommand("tell").setExecutor(this);
		getCommand("msg").setExecutor(this);
		getCommand("m").setExecutor(this);
	
	}
	
	public boolean onCommand (CommandSender sender, Command cmd, String CommandLabel, String[] args) {
		
		
		if (cmd.getName().equalsIgnoreCase("tell") || cmd.getName().equalsIgnoreCase("msg") || cmd.getName().equalsIgnoreCase("m")) {
			
			if (args.length > 1) {
				final Player player = Bukkit.getPlayerExact(args[0]);
				
				// A player sender who cannot see the target gets the same reply as for an offline
				// one; console senders skip the visibility test.
				if(player == null || (sender instanceof Player && !((Player)sender).canSee(player))) {
					sender.sendMessage("Player isn't online");
					
					
				} else {
					
					final Player[] online = Bukkit.getOnlinePlayers();
					
					String wiadomosc = "";
					
					// Words from index 1 are joined, each with a leading space, so args Clock, Hi,
					// there give " Hi there".
					for(int i= 1; i < args.length; i++) {
						wiadomosc = wiadomosc + " " + args[i];
					}
					
					// These copies go out before the permission check below, so they are sent
					// whether or not that delivery happens.
					for(int i=0; i< online.length; i++) {
						
						if(online[i].hasPermission("msgview.view") && (online[i].getName() != sender.getName()) && (online[i].getName() != player.getName())  ) {
							online[i].sendMessage("[" + sender.getName() + " -> " + args[0] + "] " + wiadomosc);
						}
						
						
						
					}
					
					if (sender.hasPermission("MsgView.send") && player.hasPermission("MsgView.receive")) {

						sender.sendMessage("[" + sender.getName() + " -> " + args[0] + "] " + wiadomosc);
						player.sendMessage("[" + sender.getName() + " -> " + args[0] + "] " + wiadomosc);
						
					} else {
						sender.sendMessage("You or player don't have permission");
						
						
					}
					

				}
				
			
			} else {
				
				if (args.length == 1) {
					sender.sendMessage("You did not enter the text");
					sender.sendMessage("Valid use:");
					sender.sendMessage("/[alias] [player] [text]");
					sender.sendMessage("Example:");
					sender.sendMessage("/tell Clock Hi clock! What are you doing?");
					sender.sendMessage("Aliases: m, msg, tell");
					
				} else {
				
					sender.sendMessage("You did not enter the text and player");
					sender.sendMessage("Valid use:");
					sender.sendMessage("/[alias] [player] [text]");
					sender.sendMessage("Example:");
					sender.sendMessage("/tell Clock Hi clock! What are you doing?");
					sender.sendMessage("Aliases: m, msg, tell");
				}
				
			}
		
		}
		
		// Returning true on every path keeps Bukkit from printing the command's declared usage
		// text.
		return true;
		
	}
	
}
