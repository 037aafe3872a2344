/*
 * Bukkit plugin that handles /tell, /msg and /m by delivering a private message, sending a copy to
 * every other online player whose viewing flag is on, and appending a timestamped line to
 * history.txt. The viewing flags live in database.db as "name: true" or "name: false" lines;
 * czyWidzi reads them, setView rewrites them and utworz appends new ones. Joining players with
 * msgview.view and no entry get one set to true, /msgview flips the sender's flag and /ismsg
 * reports another player's flag. Every file change reads the whole file into a string and then
 * rewrites the file completely.
 */
package me.alvator.msgview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class msgview extends JavaPlugin implements Listener {		
	
	/**
	 * createNewFile leaves an existing file untouched, so calling this on every startup or error
	 * is harmless; only an IOException disables the plugin, looked up by the name "msgview".
	 */
	public void createFile(String name) {
		File file = new File(getDataFolder() + File.separator + name);
		try {
			file.createNewFile();
		} catch (IOException e) {
			Bukkit.getLogger().log(Level.WARNING, "I don't have permission to create file "+name+"! Plugin is disabling...");
			Bukkit.getPluginManager().disablePlugin(Bukkit.getPluginManager().getPlugin("msgview"));
		}
	}
	
	public void onEnable() {
		getCommand("tell").setExecutor(this);
		getCommand("msg").setExecutor(this);
		getCommand("msgview").setExecutor(this);
		getCommand("m").setExecutor(this);
		getCommand("ismsg").setExecutor(this);
		Bukkit.getPluginManager().registerEvents(this, this);
		// The data folder is created before the two files, because createNewFile needs its parent
		// directory to exist.
		File katalog = this.getDataFolder();
		if (katalog.exists() == false) {
			katalog.mkdir();
		}
		createFile("history.txt");
		createFile("database.db");
	}
	
	/**
	 * Matches the part before ": " case-insensitively and replaces the whole line with "name:
	 * stan"; all other lines are copied unchanged, and no line is added when nothing matches.
	 */
	public void setView(String player, String stan) {
		FileReader plikWczytywany;
		String poprzednie = "";
		try {
			plikWczytywany = new FileReader(this.getDataFolder() + File.separator + "database.db");
			BufferedReader br = new BufferedReader(plikWczytywany);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Blank lines are dropped so that the empty first element written back from the
				// split below does not pile up across rewrites.
				if(line.equalsIgnoreCase("")) continue;
				poprzednie = poprzednie + '\n'+line;
			}
			br.close();
		} catch (FileNotFoundException e) {
			createFile("history.txt");
			createFile("database.db");
		} catch (IOException e) {}		
		try {
			PrintWriter plik = new PrintWriter(this.getDataFolder() + File.separator + "database.db");
			// Because each line was appended after a '\n', calosc[0] is always the empty string.
			String[] calosc = poprzednie.split("\n");
			for(int i = 0; i < calosc.length; i++) {
				if(calosc[i].split(": ")[0].equalsIgnoreCase(player)) plik.println(calosc[i].split(": ")[0]+": "+stan);
				else plik.println(calosc[i]);
			}
			plik.close();
		} catch (FileNotFoundException e) {
			createFile("history.txt");
			createFile("database.db");
		}
	}
	
	// "0" = viewing enabled, "1" = viewing disabled, "2" = no entry for the player
	public String czyWidzi(String player) {
		// Name matching here is case-sensitive, unlike setView; a value of exactly "true" gives
		// "0" and any other value gives "1", so "Steve: true" yields "0" and "Steve: off" yields
		// "1".
		FileReader plikWczytywany;
		try {
			plikWczytywany = new FileReader(this.getDataFolder() + File.separator + "database.db");
			BufferedReader br = new BufferedReader(plikWczytywany);
			String line = "";
			while ((line = br.readLine()) != null) {
				// Lines that do not split into exactly two parts are skipped, e.g. "a: b: c" gives
				// three parts.
				if(line.split(": ").length != 2) continue;
				String[] parametry = line.split(": ");
				if(parametry[0].equals(player))	{
					br.close();
					if(parametry[1].equals("true")) return "0";
					else return "1";
				}
			}
			br.close();
			return "2";
		} catch (FileNotFoundException e) {
			createFile("history.txt");
			createFile("database.db");
		} catch (IOException e) {}
		return "2";
	}
	
	/**
	 * Adds "player: true" at the end of database.db and keeps every existing line, blank ones
	 * included.
	 */
	public void utworz(String player) {
		String dodaj = player+": true";
		FileReader plikWczytywany;
		String poprzednie = "";
		try {
		plikWczytywany = new FileReader(this.getDataFolder() + File.separator + "database.db");
		BufferedReader br = new BufferedReader(plikWczytywany);
		String line = "";
		while ((line = br.readLine()) != null) 
			poprzednie = poprzednie + '\n'+line;
		br.close();
		} catch (FileNotFoundException e) {
			createFile("history.txt");
			createFile("database.db");
		} catch (IOException e) {}
		
		try {
			PrintWriter plik = new PrintWriter(this.getDataFolder() + File.separator + "database.db");
			poprzednie = poprzednie + '\n'+dodaj;
			String[] calosc = poprzednie.split("\n");
			// calosc[0] is the empty part before poprzednie's leading '\n', so it is not written.
			for(int i = 1; i < calosc.length; i++)
				plik.println(calosc[i]);
			plik.close();
		} catch (FileNotFoundException e) {
			createFile("history.txt");
			createFile("database.db");
		}
	}
	
	@EventHandler
	public void poDolaczeniu(PlayerJoinEvent e) {
		// The "2" check means an entry is only created for a player who has none, so rejoining
		// does not add duplicates.
		if(e.getPlayer().hasPermission("msgview.view") && czyWidzi(e.getPlayer().getName()).equalsIgnoreCase("2")) {
			utworz(e.getPlayer().getName());
			e.getPlayer().sendMessage("You have got turn on viewing private message!");
		}
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){	
		if (command.getName().equalsIgnoreCase("msgview")) {
			// Both "1" (off) and "2" (no entry) take the enabling branch.
			if(czyWidzi(sender.getName()).equalsIgnoreCase("0")) {
				if(sender.hasPermission("msgview.changeView.false")) {
					setView(sender.getName(), "false");
					sender.sendMessage("You have got turn off viewing private message!");
				} else sender.sendMessage("Unknow command. Type \\\"help\" for help.");
			}
			else {
				if(sender.hasPermission("msgview.changeView.true")) {
					setView(sender.getName(), "true");
					sender.sendMessage("You have got turn on viewing private message!");
				} else sender.sendMessage("Unknow command. Type \\\"help\" for help.");
			}
		}
		if (command.getName().equalsIgnoreCase("ismsg")) {
			if(sender.hasPermission("msgview.check")) {
				if(args.length == 1) {
					// Any result other than "0", including "2" for an unknown player, is reported
					// as off.
					if(czyWidzi(args[0]).equals("0")) sender.sendMessage("Player "+args[0]+" has got turn on viewing private message!");
					else sender.sendMessage("Player "+args[0]+" has got turn off viewing private message!");
				}
				else sender.sendMessage(ChatColor.RED + "Usage: /ismsg <player>");	
			} else sender.sendMessage("Unknow command. Type \\\"help\" for help.");
		}
		if (command.getName().equalsIgnoreCase("tell")||command.getName().equalsIgnoreCase("msg")||command.getName().equalsIgnoreCase("m")) {
			// With fewer than two arguments, the method returns here, so nothing is sent or
			// logged.
			if (args.length < 2) {
				sender.sendMessage(ChatColor.RED + "Usage: " + "/tell <player> <message>");
				return true;
			}
			
			// Joins the words after the target name with single spaces, e.g. ["Bob", "hi",
			// "there"] gives "hi there".
			StringBuilder message = new StringBuilder();
			for (int i = 1; i < args.length; i++) {
				if (i > 1) {
					message.append(" ");
				}
				message.append(args[i]);
			}
		
			Player player = Bukkit.getPlayerExact(args[0]);
			Player online[] = Bukkit.getOnlinePlayers();
			for(int i = 0; i < online.length; i++) {
				// Each czyWidzi call rereads database.db, so this loop reads the file once per
				// online player; the recipient is only left out when args[0] matched an online
				// player.
				if(czyWidzi(online[i].getName()).equalsIgnoreCase("0") && online[i].getName() != sender.getName() && (player == null || online[i].getName() != player.getName())) {
					online[i].sendMessage("[" + sender.getName() + " -> " + args[0] + "] " +  message);
				}
			}
			
			// A target the sending player cannot see is treated as offline; the console skips the
			// canSee check.
			if (player == null || ((sender instanceof Player)&&(!((Player)sender).canSee(player)))) 
				sender.sendMessage("There's no player by that name online.");
			else {
				// Delivery needs both the sender's send permission and the recipient's receive
				// permission; failing either only informs the sender.
				if (sender.hasPermission("MsgView.send") && player.hasPermission("MsgView.receive")) {
					String result = ChatColor.GRAY + sender.getName() + " whispers " + message;
					if (sender instanceof ConsoleCommandSender) {
						Bukkit.getLogger().info("[" + sender.getName() + "->" + player.getName() + "] " +  message);
						Bukkit.getLogger().info(result);
					}
					player.sendMessage(result);
				} else sender.sendMessage("You or player haven't got permission to send or receive message");
			}
			
			// The fields are zero-padded to fixed widths: day 5 and month 3 become "05.03", and
			// millisecond 7 becomes "007" while 45 becomes "045".
			GregorianCalendar dzis = new GregorianCalendar();
			String dzien = dzis.get(GregorianCalendar.DAY_OF_MONTH)+"";
			String mies = (dzis.get(GregorianCalendar.MONTH)+1)+"";
			String godz = dzis.get(GregorianCalendar.HOUR_OF_DAY)+"";
			String min = dzis.get(GregorianCalendar.MINUTE)+"";
			String sec = dzis.get(GregorianCalendar.SECOND)+"";
			String set = dzis.get(GregorianCalendar.MILLISECOND)+"";
			if(dzis.get(GregorianCalendar.DAY_OF_MONTH) < 10) dzien = "0" + dzien;
			if(dzis.get(GregorianCalendar.MONTH) + 1 < 10) mies = "0" + mies;
			if(dzis.get(GregorianCalendar.HOUR_OF_DAY) < 10) godz = "0" + godz;
			if(dzis.get(GregorianCalendar.MINUTE) < 10) min = "0" + min;
			if(dzis.get(GregorianCalendar.SECOND) < 10) sec = "0" + sec;
			if(dzis.get(GregorianCalendar.MILLISECOND) < 10) set = "00" + set;
			else if(dzis.get(GregorianCalendar.MILLISECOND) < 100) set = "0" + set;
			// The history line is written whether or not delivery succeeded, with the target
			// exactly as typed.
			String dodaj = dzien+"."+mies+"."+dzis.get(GregorianCalendar.YEAR)+" "+godz+":"+min+":"+sec+"."+set+" ["+sender.getName()+" -> "+args[0]+"] "+message;
			FileReader plikWczytywany;
			String poprzednie = "";
			try {
				plikWczytywany = new FileReader(this.getDataFolder() + File.separator + "history.txt");
				BufferedReader br = new BufferedReader(plikWczytywany);
				String line = "";
				while ((line = br.readLine()) != null) 
					poprzednie = poprzednie + '\n'+line;
				br.close();
				} catch (FileNotFoundException e) {
					createFile("history.txt");
					createFile("database.db");
				} catch (IOException e) {}
				
			try {
				PrintWriter plik = new PrintWriter(this.getDataFolder() + File.separator + "history.txt");
				// The new line goes after all existing lines, so history.txt stays in the order
				// the messages were sent.
				poprzednie = poprzednie + '\n'+dodaj;
				String[] calosc = poprzednie.split("\n");
				// As in utworz, the empty calosc[0] is not written.
				for(int i = 1; i < calosc.length; i++)
					plik.println(calosc[i]);
				plik.close();
				} catch (FileNotFoundException e) {
					createFile("history.txt");
					createFile("database.db");
				}
		return true;
		}
	return true;
	}
}
