/*
 * Stand-in for the Minecraft server, not the real thing: it does only the host's part. It loads
 * the plug-in that plugin.yml on the classpath names, enables it, then takes one line at a time:
 *   join NAME [PERMISSION ...]   a player joins holding those permissions
 *   hide VIEWER TARGET           VIEWER can no longer see TARGET
 *   NAME /COMMAND [ARG ...]      a player, or console, runs a command
 * Every message that a player or the console receives is printed as "[NAME] text".
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	final List<Player> players = new ArrayList<>();
	final PluginManager pluginManager = new PluginManager();
	private final PrintStream out;
	private final CommandSender console;
	private final JavaPlugin plugin;

	@SuppressWarnings("unchecked")
	public StandInServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException, IOException {
		this.out = out;
		console = new Console(out);
		Bukkit.server = this;
		pluginsFolder.mkdirs();
		ClassLoader loader = StandInServer.class.getClassLoader();
		Map<String, Object> description;
		try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(yml);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(pluginsFolder, name), ((Map<String, Object>) description.get("commands")).keySet());
		pluginManager.enablePlugin(plugin);
	}

	public void handle(String line) throws ReflectiveOperationException {
		if (line.isBlank()) return;
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length > 1) {
			Player player = new OnlinePlayer(words[1], Arrays.copyOfRange(words, 2, words.length), out);
			players.removeIf(online -> online.getName().equalsIgnoreCase(player.getName()));
			players.add(player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("hide") && words.length == 3) {
			Player viewer = Bukkit.getPlayerExact(words[1]), target = Bukkit.getPlayerExact(words[2]);
			if (viewer == null || target == null) out.println("Unknown player: " + line);
			else viewer.hidePlayer(target);
		} else {
			CommandSender sender = words[0].equalsIgnoreCase("console") ? console : Bukkit.getPlayerExact(words[0]);
			String label = words.length > 1 && words[1].startsWith("/") ? words[1].substring(1) : "";
			// A disabled plug-in's commands come out as unknown here. In Bukkit they stay
			// registered, and PluginCommand.execute throws a CommandException instead.
			PluginCommand command = pluginManager.isPluginEnabled(plugin) ? plugin.getCommand(label) : null;
			if (sender == null) out.println("Unknown player: " + words[0]);
			else if (command == null) out.println("Unknown command: " + line);
			else command.execute(sender, label, Arrays.copyOfRange(words, 2, words.length));
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("plugins"), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) server.handle(line);
	}

	static class Sender implements CommandSender {
		private final String name;
		private final Set<String> permissions = new HashSet<>();
		private final PrintStream out;

		Sender(String name, String[] permissions, PrintStream out) {
			this.name = name;
			for (String permission : permissions) this.permissions.add(permission.toLowerCase());
			this.out = out;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			return permissions.contains(permission.toLowerCase());
		}
	}

	/** The console, named CONSOLE, holds every permission. */
	static class Console extends Sender implements ConsoleCommandSender {
		Console(PrintStream out) {
			super("CONSOLE", new String[0], out);
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	}

	static class OnlinePlayer extends Sender implements Player {
		private final Set<Player> hidden = new HashSet<>();

		OnlinePlayer(String name, String[] permissions, PrintStream out) {
			super(name, permissions, out);
		}

		@Override
		public boolean canSee(Player player) {
			return !hidden.contains(player);
		}

		@Override
		public void hidePlayer(Player player) {
			hidden.add(player);
		}
	}
}
