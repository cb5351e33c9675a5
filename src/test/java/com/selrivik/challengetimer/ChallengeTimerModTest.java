/*
 * Each run() starts the stub server on this test's temporary world, feeds it console lines, stops
 * it and returns everything it printed, so several runs in one test act as restarts of the same
 * world. The assertions check the printed chat, action bar, title and status lines, and for saving
 * and reset also the files left in the world folder. The last two tests call the mod's static
 * helpers with no server at all.
 */
package com.selrivik.challengetimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrivik.challengetimer.TimerState.DisplayMode;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the stand-in server of stubs/, as console lines, on a new world each test. */
class ChallengeTimerModTest {
	@TempDir
	Path world;

	/** Starts the server, runs the lines, stops it and returns what it printed. */
	private String run(String... lines) throws Exception {
		return run(new BufferedReader(new StringReader(String.join("\n", lines))));
	}

	private String run(BufferedReader console) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush with UTF-8 keeps every line in the buffer before it is decoded; the finally
		// restores System.out even when a run throws, so later tests print normally.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Main.run(world, console);
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private CompoundBinaryTag levelData() throws IOException {
		return BinaryTagIO.unlimitedReader().read(world.resolve("level.dat"), BinaryTagIO.Compression.GZIP).getCompound("Data");
	}

	@Test
	void loadsFromFabricModJsonAndRegistersCt() throws Exception {
		String out = run("ct", "ct status");
		assertTrue(out.contains("[Challenge Timer] Commands"));
		assertFalse(out.contains("Not ready yet"));
	}

	@Test
	void timerCountsOnlyWithPlayersOnlineInTheirLanguage() throws Exception {
		// Only the 40 ticks with players online should count (40 / 20 = 2s), while the 100 ticks
		// before joining and the 100 after both left add nothing; Bob joined with de_de and so
		// reads Tag.
		String out = run("tick 100", "join Alice", "join Bob de_de", "tick 40", "leave Alice", "leave Bob", "tick 100", "ct status");
		assertTrue(out.contains("[Alice action bar] Day 0 | 2s\n"));
		assertTrue(out.contains("[Bob action bar] Tag 0 | 2s\n"));
		assertTrue(out.contains("Elapsed time: 2s\n"));
	}

	@Test
	void stateSurvivesRestartAndUnreadableFileGivesDefaults() throws Exception {
		// 60 ticks give 3s, which the second run reads back; overwriting the state file with
		// broken JSON then makes the third run fall back to 0s and Day + Time.
		run("join Alice", "tick 60", "ct mode days");
		String out = run("ct status");
		assertTrue(out.contains("Elapsed time: 3s") && out.contains("Showing: Day only"));
		Files.writeString(world.resolve("challengetimer.json"), "{not json");
		out = run("ct status");
		assertTrue(out.contains("Elapsed time: 0s") && out.contains("Showing: Day + Time"));
	}

	@Test
	void autosavesOnlyOnMultiplesOf600Ticks() throws Exception {
		List<Boolean> saved = new ArrayList<>();
		// readLine is called before each of the two lines and once more at end of input, so the
		// list records the file before any tick, after 599 ticks and after 600, all before the
		// server stops.
		run(new BufferedReader(new StringReader("tick 599\ntick 1")) {
			@Override
			public String readLine() throws IOException {
				saved.add(Files.exists(world.resolve("challengetimer.json")));
				return super.readLine();
			}
		});
		assertEquals(List.of(false, false, true), saved);
	}

	@Test
	void helpInEnglishAndGerman() throws Exception {
		String out = run("ct help", "join Bob de_de", "as Bob ct help");
		assertTrue(out.contains("/ct status  Show time, day and all settings"));
		assertTrue(out.contains("[Bob] [Challenge Timer] Befehle\n  /ct status  Zeigt Zeit, Tag und alle Einstellungen"));
	}

	@Test
	void statusShowsTimeDayModeChallengeAndState() throws Exception {
		// 25000 ticks / 20 = 1250s = 20m 50s, and 25000 ticks of day time pass one 24000-tick day,
		// hence day 1.
		String out = run("join Alice", "tick 25000", "ct status");
		assertTrue(out.contains("Elapsed time: 20m 50s\n  • Ingame day: 1\n  • Showing: Day + Time\n"
				+ "  • Challenge mode: Off\n  • State: Running"));
	}

	@Test
	void modeChangesTheActionBarForOpsOnly() throws Exception {
		// The stub dispatcher skips nodes whose requirement fails, so a non-op gets the same
		// unknown-command reply as a line naming no command.
		String out = run("join Alice", "join Bob", "op Alice", "as Bob ct mode days", "as Alice ct mode days", "tick 20");
		assertTrue(out.contains("[Bob] Unknown or incomplete command"));
		assertTrue(out.contains("[Alice] [Challenge Timer] Display switched to: Day only."));
		assertTrue(out.contains("[Alice action bar] Day 0\n"));
	}

	@Test
	void challengeStartTitleAndImmediateRespawn() throws Exception {
		String out = run("join Alice", "ct challenge start", "ct challenge start", "ct challenge off");
		assertTrue(out.contains("Game rule doImmediateRespawn is now set to: true\n[Alice title] Challenge started"));
		assertTrue(out.contains("Challenge mode is already running."));
		assertTrue(out.contains("Game rule doImmediateRespawn is now set to: false"));
	}

	@Test
	void playerDeathFailsTheChallengeAndOtherDeathsDoNot() throws Exception {
		// The first kill happens before the challenge starts and the zombie is no player, so the
		// status still says Running; only the second kill of Alice fails the challenge.
		String out = run("join Alice", "kill Alice", "ct challenge start", "kill Zombie", "ct status", "tick 24000",
				"kill Alice", "join Bob", "gamemode survival Alice", "tick 24000", "ct status", "ct challenge start");
		assertTrue(out.contains("State: Running"));
		assertTrue(out.contains("[Alice title] Challenge failed"));
		// Splitting counts the occurrences; the stub prints a mode line only when the mode
		// changes, so two lines mean two separate switches to spectator, around the manual switch
		// back to survival.
		assertEquals(2, out.split("\\[Alice] game mode: spectator").length - 1);
		assertTrue(out.contains("[Bob] game mode: spectator"));
		assertTrue(out.contains("Ingame day: 1\n  • Showing: Day + Time\n  • Challenge mode: On\n  • State: Failed"));
		assertTrue(out.contains("The challenge has failed. Start a new world before starting it again."));
	}

	@Test
	void resetNeedsSpectatorsThenGivesANewWorld() throws Exception {
		run("tick 30");
		CompoundBinaryTag before = levelData();
		long seed = before.getCompound("WorldGenSettings").getLong("seed");
		// A Player compound and a region folder are planted so the test can see the reset remove
		// them.
		CompoundBinaryTag host = CompoundBinaryTag.builder().putInt("playerGameType", 3).build();
		CompoundBinaryTag root = CompoundBinaryTag.builder().put("Data", before.put("Player", host)).build();
		BinaryTagIO.writer().write(root, world.resolve("level.dat"), BinaryTagIO.Compression.GZIP);
		Files.createDirectories(world.resolve("region"));
		// The first reset is refused while Alice is in survival; after she becomes a spectator the
		// second goes through.
		String out = run("join Alice", "ct reset", "gamemode spectator Alice", "ct reset", "ct status");
		assertTrue(out.contains("Reset not possible – ALL players must be in spectator mode."));
		assertFalse(out.contains("Overview"));
		assertFalse(Files.exists(world.resolve("region")) || Files.exists(world.resolve("challengetimer.json")));
		CompoundBinaryTag data = levelData();
		assertNotEquals(seed, data.getCompound("WorldGenSettings").getLong("seed"));
		// A zero sum of Time and DayTime is taken as both clocks restarting from zero in the new
		// world.
		assertEquals(0, data.getLong("Time") + data.getLong("DayTime"));
		assertFalse(data.getBoolean("initialized"));
		assertFalse(data.keySet().contains("Player"));
	}

	@Test
	void formatTimerShowsOnlyTheUnitsReached() {
		// 1180 ticks / 20 = 59s; larger units appear only once reached, so 60s gives 1m 0s and
		// 3605s gives 1h 0m 5s with the empty minute kept.
		assertEquals("59s", ChallengeTimerMod.formatTimer(59 * 20));
		assertEquals("1m 0s", ChallengeTimerMod.formatTimer(60 * 20));
		assertEquals("1h 0m 5s", ChallengeTimerMod.formatTimer(3605 * 20));
		assertEquals("1d 0h 0m 0s", ChallengeTimerMod.formatTimer(86400 * 20));
	}

	@Test
	void displayModeFromStringIgnoresCaseAndFallsBackToBoth() {
		assertEquals(DisplayMode.TIMER, DisplayMode.fromString("TIMER"));
		assertEquals(DisplayMode.DAYS, DisplayMode.fromString("Days"));
		assertEquals(DisplayMode.BOTH, DisplayMode.fromString("weeks"));
		assertEquals(DisplayMode.BOTH, DisplayMode.fromString(null));
	}
}
