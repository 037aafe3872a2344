package me.alvator.msgview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class msgviewTest {
	@TempDir
	File plugins;

	/** What the players received when the server loads the plug-in and is fed these lines. */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInServer server = new StandInServer(plugins, new PrintStream(out, true, StandardCharsets.UTF_8));
		for (String line : lines) server.handle(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	static String lines(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	@Test
	void messageReachesSenderTargetAndViewers() throws Exception {
		// Each alias must give the same output on a fresh server: the viewer's copy first, then
		// the sender's, then the target's. BOB finds bob yet is printed as typed, and dave,
		// holding no permission, gets nothing.
		for (String alias : new String[] {"tell", "msg", "m"}) {
			assertEquals(lines("[carol] [alice -> BOB]  hi there", "[alice] [alice -> BOB]  hi there", "[bob] [alice -> BOB]  hi there"),
					run("join alice MsgView.send", "join bob msgview.receive", "join carol msgview.view", "join dave", "alice /" + alias + " BOB hi there"));
		}
	}

	@Test
	void refusals() throws Exception {
		String usage = lines("[alice] Valid use:", "[alice] /[alias] [player] [text]", "[alice] Example:", "[alice] /tell Clock Hi clock! What are you doing?", "[alice] Aliases: m, msg, tell");
		// carol, hidden from alice, counts as offline like dave. alice lacks msgview.receive and
		// bob lacks msgview.send, so both get the permission refusal. A missing text, or a missing
		// player and text, is followed by the usage lines.
		assertEquals(lines("[alice] Player isn't online", "[alice] Player isn't online", "[alice] You or player don't have permission", "[bob] You or player don't have permission",
				"[alice] You did not enter the text") + usage + lines("[alice] You did not enter the text and player") + usage,
				run("join alice msgview.send", "join bob msgview.receive", "join carol msgview.receive", "hide alice carol",
						"alice /msg dave hi", "alice /msg carol hi", "alice /msg alice hi", "bob /msg carol hi", "alice /msg bob", "alice /msg"));
	}
}
