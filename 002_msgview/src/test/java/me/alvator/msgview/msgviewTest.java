package me.alvator.msgview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.UnixOperatingSystemMXBean;

class msgviewTest {
	/**
	 * This is the reply expected when a sender lacks a command's permission, and it must match
	 * character for character, backslash included.
	 */
	static final String UNKNOWN = "Unknow command. Type \\\"help\" for help.";

	@TempDir
	File plugins;

	/**
	 * JUnit makes a new instance per test method, so this list starts empty in each test but keeps
	 * records across all of that test's runs.
	 */
	final List<String> log = new ArrayList<>();

	/** What the players received when the server loads the plug-in and is fed these lines. */
	String run(File folder, String... lines) throws Exception {
		// The handler is attached before the server is built so that warnings logged while the
		// plug-in enables are caught. It is removed afterwards, since Bukkit.getLogger returns one
		// JVM-wide logger where handlers would otherwise pile up.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getLevel() + " " + record.getMessage());
			}
			public void flush() {}
			public void close() {}
		};
		Bukkit.getLogger().addHandler(handler);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInServer server = new StandInServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
		for (String line : lines) server.handle(line);
		Bukkit.getLogger().removeHandler(handler);
		return out.toString(StandardCharsets.UTF_8);
	}

	static String lines(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	/** The file's lines in plugins/msgview, blank ones left out. */
	List<String> read(String name) throws Exception {
		List<String> lines = Files.readAllLines(new File(plugins, "msgview/" + name).toPath());
		lines.removeIf(String::isBlank);
		return lines;
	}

	@Test
	void enablingMakesFilesOrDisablesThePlugin() throws Exception {
		run(plugins);
		assertTrue(new File(plugins, "msgview/history.txt").isFile() && new File(plugins, "msgview/database.db").isFile());
		File notAFolder = new File(plugins, "file");
		notAFolder.createNewFile();
		assertEquals(lines("Unknown command: console /tell alice hi"), run(notAFolder, "join alice msgview.receive", "console /tell alice hi"));
		assertTrue(log.contains("WARNING I don't have permission to create file history.txt! Plugin is disabling..."), log.toString());
	}

	@Test
	void joiningGivesViewersOneEntry() throws Exception {
		// A repeat join sends no second notice and adds no second entry, and bob, lacking
		// msgview.view, gets no entry.
		assertEquals(lines("[alice] You have got turn on viewing private message!"), run(plugins, "join alice msgview.view", "join alice msgview.view", "join bob"));
		assertEquals(List.of("alice: true"), read("database.db"));
		// Twenty more lookups must leave the open descriptor count unchanged, and the cast needs a
		// JVM on a Unix-like system.
		UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = system.getOpenFileDescriptorCount();
		run(plugins, Collections.nCopies(20, "join alice msgview.view").toArray(new String[0]));
		assertEquals(open, system.getOpenFileDescriptorCount(), "looking up an entry leaves database.db open");
	}

	@Test
	void msgviewSwitchesOwnEntry() throws Exception {
		// changeView.false allows switching off and changeView.true allows switching on. bob,
		// already on and holding only the latter, and carol, switched off and holding only the
		// former, both get UNKNOWN.
		assertEquals(lines("[alice] You have got turn on viewing private message!", "[alice] You have got turn off viewing private message!", "[alice] You have got turn on viewing private message!",
				"[bob] You have got turn on viewing private message!", "[bob] " + UNKNOWN, "[carol] You have got turn on viewing private message!",
				"[carol] You have got turn off viewing private message!", "[carol] " + UNKNOWN),
				run(plugins, "join alice msgview.view msgview.changeView.false msgview.changeView.true", "alice /msgview", "alice /msgview",
						"join bob msgview.view msgview.changeView.true", "bob /msgview", "join carol msgview.view msgview.changeView.false", "carol /msgview", "carol /msgview"));
		assertEquals(List.of("alice: true", "bob: true", "carol: false"), read("database.db"));
	}

	@Test
	void ismsgReportsFromDatabase() throws Exception {
		// /ismsg needs msgview.check and reports the stored entry, so alice shows as off even
		// though she holds msgview.view. With no argument it answers with the red usage line.
		assertEquals(lines("[alice] You have got turn on viewing private message!", "[alice] You have got turn off viewing private message!", "[bob] You have got turn on viewing private message!",
				"[alice] Player bob has got turn on viewing private message!", "[alice] Player alice has got turn off viewing private message!",
				"[alice] \u00a7cUsage: /ismsg <player>", "[bob] " + UNKNOWN),
				run(plugins, "join alice msgview.view msgview.changeView.false msgview.check", "alice /msgview", "join bob msgview.view",
						"alice /ismsg bob", "alice /ismsg alice", "alice /ismsg", "bob /ismsg alice"));
	}

	@Test
	void messageReachesTargetAndViewers() throws Exception {
		// Each alias gives the same pair: the viewer left on gets the bracketed copy and the
		// target gets a gray whisper. dan, switched off, and the sender get nothing.
		String message = lines("[carol] [alice -> BOB] hi there", "[bob] \u00a77alice whispers hi there");
		assertEquals(lines("[carol] You have got turn on viewing private message!", "[dan] You have got turn on viewing private message!", "[dan] You have got turn off viewing private message!")
				+ message + message + message,
				run(plugins, "join carol msgview.view", "join dan msgview.view msgview.changeView.false", "dan /msgview", "join alice MsgView.send", "join bob msgview.receive",
						"alice /tell BOB hi there", "alice /msg BOB hi there", "alice /m BOB hi there"));
	}

	@Test
	void messageRefusalsAndConsole() throws Exception {
		// alice lacks msgview.receive, so messaging herself is refused for permission, and carol,
		// hidden from alice, counts as offline. The console holds every permission here, and its
		// own copy of the whisper goes to the log rather than to out.
		assertEquals(lines("[alice] \u00a7cUsage: /tell <player> <message>", "[alice] There's no player by that name online.", "[alice] There's no player by that name online.",
				"[alice] You or player haven't got permission to send or receive message", "[bob] You or player haven't got permission to send or receive message",
				"[carol] \u00a77CONSOLE whispers hi there"),
				run(plugins, "join alice msgview.send", "join bob msgview.receive", "join carol msgview.receive", "hide alice carol",
						"alice /tell bob", "alice /tell dave hi", "alice /tell carol hi", "alice /tell alice hi", "bob /tell carol hi", "console /tell carol hi there"));
		assertEquals(List.of("INFO [CONSOLE->carol] hi there", "INFO \u00a77CONSOLE whispers hi there"), log);
	}

	@Test
	void historyKeepsEveryMessage() throws Exception {
		// Two servers on one folder, with no permissions and an offline target, still leave two
		// history lines, appended in order across restarts.
		run(plugins, "join alice", "alice /tell bob hi");
		run(plugins, "join bob", "bob /tell alice hi there");
		List<String> history = read("history.txt");
		assertEquals(2, history.size());
		assertTrue(history.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[alice -> bob\\] hi"), history.get(0));
		assertTrue(history.get(1).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[bob -> alice\\] hi there"), history.get(1));
	}
}
