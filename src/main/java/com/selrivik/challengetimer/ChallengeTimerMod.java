/*
 * Keeps a per-world play timer and an optional hardcore-style challenge for a Fabric server, shows
 * it to every online player each tick, and can wipe the world for a new seed. All handlers share
 * the static state, which is loaded on SERVER_STARTED, advanced and shown in onServerTick, saved
 * every 600 ticks and on stopping, and changed by the /ct commands. A player death in challenge
 * mode runs triggerChallengeFailed, after which enforceFailedState takes over each tick instead of
 * advancing the timer. /ct reset only records a root path and seed and stops the server, and the
 * SERVER_STOPPED handler then does the deletion and the level.dat rewrite.
 */
package com.selrivik.challengetimer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Challenge Timer – serverseitiger Mod.
 * Zählt nur, solange min. 1 Spieler online ist, und speichert je Welt.
 * Optionaler Challenge-Modus: ein Tod beendet die Challenge, der Timer
 * wird gestoppt und alle Spieler werden in den Zuschauermodus gezwungen.
 * Der Ingame-Tag wird beim Scheitern eingefroren. Textausgaben reagieren
 * auf die Spielersprache.
 */
public class ChallengeTimerMod implements ModInitializer {

	public static final String MOD_ID = "challengetimer";

	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private static final String SAVE_FILE = "challengetimer.json";
	/**
	 * 20 * 30 = 600, so onServerTick saves whenever method_3780() is a multiple of 600.
	 */
	private static final int AUTOSAVE_INTERVAL_TICKS = 20 * 30; // alle 30 Sekunden
	private static final int TITLE_REFRESH_TICKS = 40;          // Fail-Title alle 2 Sekunden
	/**
	 * Dividing the value of method_8532() by this gives the whole day number shown, e.g. 50000 /
	 * 24000 = 2.
	 */
	private static final long TICKS_PER_INGAME_DAY = 24000L;

	/**
	 * Shared by the tick loop, the lifecycle and death events and every command. It stays null
	 * until the first SERVER_STARTED, which is why each reader copies it to a local and checks for
	 * null first.
	 */
	private static TimerState state;
	private static MinecraftServer runningServer;

	/**
	 * Written by cmdReset and read by the SERVER_STOPPED handler, which runs after the server has
	 * shut down. Only when this flag is set and a root is recorded does the reset run.
	 */
	private static volatile boolean pendingWorldReset = false;
	private static volatile Path worldRootForReset = null;
	private static volatile long newSeedForReset = 0L;

	@Override
	public void onInitialize() {
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			runningServer = server;
			// Reloads from the world folder on each start. The immediate-respawn rule is only
			// switched on here when the saved state is in challenge mode, and is left untouched
			// otherwise.
			state = load(server);
			if (state.isChallengeMode()) {
				setImmediateRespawn(server, true);
			}
			LOGGER.info("[ChallengeTimer] geladen: {} Ticks, Modus {}, Challenge {}, gescheitert {}",
					state.getElapsedTicks(), state.getMode(), state.isChallengeMode() ? "an" : "aus",
					state.isFailed());
		});

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			// Clearing runningServer afterwards makes the death handler ignore deaths during
			// shutdown, because it needs a non-null server.
			if (state != null) save(server, state);
			runningServer = null;
		});

		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			if (pendingWorldReset && worldRootForReset != null) {
				// Runs only after the server is fully stopped, so the world files it deletes are
				// no longer being written. The flag and root are cleared afterwards so a later
				// stop does not repeat the wipe.
				performWorldReset(worldRootForReset, newSeedForReset);
				pendingWorldReset = false;
				worldRootForReset = null;
			}
		});

		ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);

		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			TimerState current = state;
			// The isFailed check makes only the first death count; triggerChallengeFailed sets
			// failed before anything else, so further deaths in the same tick return here.
			if (current == null || !current.isChallengeMode() || current.isFailed()) return;
			if (entity instanceof class_3222 && runningServer != null) {
				triggerChallengeFailed(runningServer, current);
			}
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				dispatcher.register(buildCommand()));

		LOGGER.info("[ChallengeTimer] initialisiert (serverseitig).");
	}

	/**
	 * Per tick: either advances the timer or enforces the failed state, then refreshes every
	 * player's display, then saves on the autosave interval. When no one is online the timer still
	 * gets tick(false) and the display loop is skipped.
	 */
	private void onServerTick(MinecraftServer server) {
		TimerState s = state;
		if (s == null) return;

		List<class_3222> players = server.method_3760().method_14571();
		// Der Timer bekommt mit, ob mind. 1 Spieler online ist.
		boolean online = !players.isEmpty();

		if (!s.isFailed()) {
			s.tick(online);
		} else {
			// Once failed, tick is no longer called, so the elapsed time stays where it was at the
			// death.
			enforceFailedState(server, players, s);
		}

		if (online) {
			for (class_3222 player : players) {
				player.method_7353(buildDisplay(server, s, player), true);
			}
		}

		// Saving happens even while failed or with nobody online.
		if (server.method_3780() % AUTOSAVE_INTERVAL_TICKS == 0) {
			save(server, s);
		}
	}

	/** Scheiterte Challenge erzwingen Zuschauer und Fail-Title. */
	private void enforceFailedState(MinecraftServer server, List<class_3222> players, TimerState s) {
		boolean refreshTitle = server.method_3780() % TITLE_REFRESH_TICKS == 0;
		for (class_3222 player : players) {
			if (player.field_13974.method_14257() != class_1934.field_9219) {
				player.method_7336(class_1934.field_9219);
			}
			if (refreshTitle) sendFailTitle(player, s);
		}
	}

	/** Wird beim Challenge-Tod zentral ausgelöst. */
	private void triggerChallengeFailed(MinecraftServer server, TimerState s) {
		// Failed is set and the day frozen before players are switched and the state saved. That
		// way the saved file and the display both show the day of the death, e.g. 50000 / 24000 =
		// day 2.
		s.setFailed(true);
		s.setFrozenDay(server.method_30002().method_8532() / TICKS_PER_INGAME_DAY);

		for (class_3222 player : server.method_3760().method_14571()) {
			sendFailTitle(player, s);
			player.method_7336(class_1934.field_9219);
		}

		// Saved immediately rather than waiting for the next autosave, so a stop shortly after the
		// death still keeps the failure.
		save(server, s);
		LOGGER.info("[ChallengeTimer] Challenge gescheitert – Timer gestoppt, alle Spieler im Spectator.");
	}

	// --- Titles (sprachabhängig) ----------------------------------------

	private void sendFailTitle(class_3222 player, TimerState s) {
		boolean de = isGerman(player);
		class_2561 title = class_2561.method_43470(de ? "Challenge gescheitert" : "Challenge failed")
				.method_27695(class_124.field_1061, class_124.field_1067);
		// Lange anzeigen – wird alle 2s ohnehin aktualisiert (bleibt sichtbar).
		player.field_13987.method_14364(new class_5905(0, 80, 20));
		player.field_13987.method_14364(new class_5904(title));
	}

	private void sendStartTitle(class_3222 player) {
		boolean de = isGerman(player);
		class_2561 title = class_2561.method_43470(de ? "Challenge gestartet" : "Challenge started")
				.method_27695(class_124.field_1060, class_124.field_1067);
		player.field_13987.method_14364(new class_5905(10, 60, 20));
		player.field_13987.method_14364(new class_5904(title));
	}

	/** Schaltet den sofortigen Respawn (ohne Todesbildschirm) um. */
	private static void setImmediateRespawn(MinecraftServer server, boolean on) {
		// Sets the class_1928.field_20638 game rule on the server's rule set; cmdSetChallenge
		// passes its enabled flag, so turning challenge mode off also turns this rule off.
		server.method_3767().method_20746(class_1928.field_20638).method_20758(on, server);
	}

	// --- Anzeige --------------------------------------------------------

	private class_2561 buildDisplay(MinecraftServer server, TimerState s, class_3222 player) {
		boolean de = isGerman(player);
		// Nach einem Challenge-Tod ist der Tag eingefroren.
		long days = s.isFailed() ? s.getFrozenDay() : server.method_30002().method_8532() / TICKS_PER_INGAME_DAY;

		class_2561 dayText = class_2561.method_43470((de ? "Tag " : "Day ") + days).method_27692(class_124.field_1060);
		class_2561 timerText = class_2561.method_43470(formatTimer(s.getElapsedTicks())).method_27692(class_124.field_1075);

		// As a switch expression over the enum with no default, adding a DisplayMode constant
		// fails to compile until a case is added here; modeLabel behaves the same way.
		return switch (s.getMode()) {
			case TIMER -> timerText;
			case DAYS -> dayText;
			case BOTH -> class_2561.method_43473()
					.method_10852(dayText)
					.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1063))
					.method_10852(timerText);
		};
	}

	private static boolean isGerman(class_3222 player) {
		String lang = player.method_53823().comp_1951();
		// Matches any language code starting with "de" in any case, e.g. "de_de" or "de_at"; a
		// null code falls back to English.
		return lang != null && lang.toLowerCase().startsWith("de");
	}

	private static boolean isGerman(class_2168 src) {
		// Sources without a player, such as the console, get English messages.
		class_3222 player = src.method_44023();
		return player != null && isGerman(player);
	}

	/** Formatiert Ticks als Zeit, z. B. "2h 14m 33s" bzw. "5d 3h 12m 9s". */
	public static String formatTimer(long ticks) {
		long totalSeconds = ticks / 20L;
		long seconds = totalSeconds % 60L;
		long minutes = (totalSeconds / 60L) % 60L;
		long hours = (totalSeconds / 3600L) % 24L;
		long days = totalSeconds / 86400L;

		StringBuilder sb = new StringBuilder();
		if (days > 0) sb.append(days).append("d ");
		if (days > 0 || hours > 0) sb.append(hours).append("h ");
		if (days > 0 || hours > 0 || minutes > 0) sb.append(minutes).append("m ");
		sb.append(seconds).append("s");
		return sb.toString();
	}

	// --- Commands (Meldungen sprachabhängig) ----------------------------

	private LiteralArgumentBuilder<class_2168> buildCommand() {
		// Bare "/ct" and "help" both show the help text. Status is open to every source, while
		// reset, mode and challenge are guarded by method_9259(2). "start" and "on" lead to the
		// same handler.
		return class_2170.method_9247("ct")
				.executes(this::cmdHelp)
				.then(class_2170.method_9247("help").executes(this::cmdHelp))
				.then(class_2170.method_9247("status").executes(this::cmdStatus))
				.then(class_2170.method_9247("reset")
						.requires(src -> src.method_9259(2))
						.executes(this::cmdReset))
				.then(class_2170.method_9247("mode")
						.requires(src -> src.method_9259(2))
						.then(class_2170.method_9247("timer").executes(ctx -> cmdSetMode(ctx, TimerState.DisplayMode.TIMER)))
						.then(class_2170.method_9247("days").executes(ctx -> cmdSetMode(ctx, TimerState.DisplayMode.DAYS)))
						.then(class_2170.method_9247("both").executes(ctx -> cmdSetMode(ctx, TimerState.DisplayMode.BOTH))))
				.then(class_2170.method_9247("challenge")
						.requires(src -> src.method_9259(2))
						.then(class_2170.method_9247("start").executes(ctx -> cmdSetChallenge(ctx, true)))
						.then(class_2170.method_9247("on").executes(ctx -> cmdSetChallenge(ctx, true)))
						.then(class_2170.method_9247("off").executes(ctx -> cmdSetChallenge(ctx, false))));
	}

	/** Standard-Präfix der Meldungen: "[Challenge Timer] ". */
	private static class_2561 prefix() {
		return class_2561.method_43470("[Challenge Timer] ").method_27692(class_124.field_1065);
	}

	/** Eine Info-Zeile mit Präfix (für einzelne Rückmeldungen). */
	private static class_2561 info(String text) {
		return class_2561.method_43473().method_10852(prefix()).method_10852(class_2561.method_43470(text).method_27692(class_124.field_1068));
	}

	/** Formatierte Status-Zeile: neuer Absatz + farbiger Punkt + Label + Wert. */
	private static class_2561 statusLine(String label, class_2561 value) {
		return class_2561.method_43473()
				.method_10852(class_2561.method_43470("\n  ").method_27692(class_124.field_1063))
				.method_10852(class_2561.method_43470("• ").method_27692(class_124.field_1065))
				.method_10852(class_2561.method_43470(label + ": ").method_27692(class_124.field_1080))
				.method_10852(value);
	}

	/** Eine Hilfe-Zeile: gelber Befehl + graue Beschreibung. */
	private static class_2561 helpLine(String command, String description) {
		return class_2561.method_43473()
				.method_10852(class_2561.method_43470("\n  ").method_27692(class_124.field_1063))
				.method_10852(class_2561.method_43470(command).method_27692(class_124.field_1054))
				.method_10852(class_2561.method_43470("  " + description).method_27692(class_124.field_1080));
	}

	/** Grüner "An"- bzw. roter "Aus"-Wert. */
	private static class_2561 flag(boolean on, String onText, String offText) {
		return class_2561.method_43470(on ? onText : offText)
				.method_27692(on ? class_124.field_1060 : class_124.field_1061);
	}

	private static String modeLabel(TimerState.DisplayMode mode, boolean de) {
		return switch (mode) {
			case TIMER -> de ? "Nur Zeit" : "Time only";
			case DAYS -> de ? "Nur Tag" : "Day only";
			case BOTH -> de ? "Tag + Zeit" : "Day + Time";
		};
	}

	private int cmdHelp(CommandContext<class_2168> ctx) {
		boolean de = isGerman(ctx.getSource());
		class_2561 msg = de
				? class_2561.method_43473()
					.method_10852(prefix())
					.method_10852(class_2561.method_43470("Befehle").method_27695(class_124.field_1065, class_124.field_1067))
					.method_10852(helpLine("/ct status", "Zeigt Zeit, Tag und alle Einstellungen"))
					.method_10852(helpLine("/ct mode both", "Anzeige: Tag und Zeit"))
					.method_10852(helpLine("/ct mode timer", "Anzeige: nur die Zeit"))
					.method_10852(helpLine("/ct mode days", "Anzeige: nur den Tag"))
					.method_10852(helpLine("/ct challenge start", "Startet die Challenge für alle Spieler"))
					.method_10852(helpLine("/ct challenge off", "Schaltet den Challenge-Modus aus"))
					.method_10852(helpLine("/ct reset", "Welt neu starten mit neuem Seed (nur wenn alle im Zuschauermodus)"))
				: class_2561.method_43473()
					.method_10852(prefix())
					.method_10852(class_2561.method_43470("Commands").method_27695(class_124.field_1065, class_124.field_1067))
					.method_10852(helpLine("/ct status", "Show time, day and all settings"))
					.method_10852(helpLine("/ct mode both", "Display: day and time"))
					.method_10852(helpLine("/ct mode timer", "Display: time only"))
					.method_10852(helpLine("/ct mode days", "Display: day only"))
					.method_10852(helpLine("/ct challenge start", "Start the challenge for all players"))
					.method_10852(helpLine("/ct challenge off", "Turn off challenge mode"))
					.method_10852(helpLine("/ct reset", "Restart the world with a new seed (only if everyone is in spectator)"));
		// Returning 1 marks success to Brigadier; the other handlers return 0 when they refuse.
		ctx.getSource().method_9226(() -> msg, false);
		return 1;
	}

	private int cmdStatus(CommandContext<class_2168> ctx) {
		class_2168 src = ctx.getSource();
		boolean de = isGerman(src);
		TimerState s = state;
		// Commands can arrive before SERVER_STARTED has loaded the state; status answers with a
		// note, while the setters simply return 0.
		if (s == null) {
			src.method_9213(info(de
					? "Noch nicht bereit – der Server startet gerade."
					: "Not ready yet – the server is still starting."));
			return 0;
		}
		// Uses the same rule as buildDisplay, so the status line and the live display agree on the
		// day.
		long days = s.isFailed() ? s.getFrozenDay()
				: src.method_9211().method_30002().method_8532() / TICKS_PER_INGAME_DAY;

		class_2561 msg = class_2561.method_43473().method_10852(prefix())
				.method_10852(class_2561.method_43470(de ? "Übersicht" : "Overview")
						.method_27695(class_124.field_1065, class_124.field_1067))
				.method_10852(statusLine(de ? "Vergangene Zeit" : "Elapsed time",
						class_2561.method_43470(formatTimer(s.getElapsedTicks())).method_27692(class_124.field_1075)))
				.method_10852(statusLine(de ? "Ingame-Tag" : "Ingame day",
						class_2561.method_43470(String.valueOf(days)).method_27692(class_124.field_1060)))
				.method_10852(statusLine(de ? "Angezeigt wird" : "Showing",
						class_2561.method_43470(modeLabel(s.getMode(), de)).method_27692(class_124.field_1068)))
				.method_10852(statusLine(de ? "Challenge-Modus" : "Challenge mode",
						flag(s.isChallengeMode(), de ? "An" : "On", de ? "Aus" : "Off")))
				.method_10852(statusLine(de ? "Zustand" : "State",
						s.isFailed()
								? class_2561.method_43470(de ? "Gescheitert" : "Failed").method_27692(class_124.field_1061)
								: class_2561.method_43470(de ? "Läuft" : "Running").method_27692(class_124.field_1060)));
		src.method_9226(() -> msg, false);
		return 1;
	}

	private int cmdSetChallenge(CommandContext<class_2168> ctx, boolean enabled) {
		TimerState s = state;
		if (s == null) return 0;
		boolean de = isGerman(ctx.getSource());

		// A failed challenge cannot be restarted on the same world; only a reset clears the saved
		// failure, by deleting the timer file. Turning challenge mode off is not blocked here.
		if (enabled && s.isFailed()) {
			ctx.getSource().method_9213(info(de
					? "Die Challenge ist gescheitert. Starte eine neue Welt, bevor du sie erneut startest."
					: "The challenge has failed. Start a new world before starting it again."));
			return 0;
		}
		// Starting twice is reported as success without resending the start titles or touching the
		// game rule.
		if (enabled && s.isChallengeMode()) {
			ctx.getSource().method_9226(() -> info(de
					? "Der Challenge-Modus läuft bereits."
					: "Challenge mode is already running."), false);
			return 1;
		}

		s.setChallengeMode(enabled);
		// Immediate Respawn nur im Challenge-Modus.
		setImmediateRespawn(ctx.getSource().method_9211(), enabled);
		// Saved right away so the mode survives a stop before the next autosave.
		save(ctx.getSource().method_9211(), s);

		if (enabled) {
			for (class_3222 player : ctx.getSource().method_9211().method_3760().method_14571()) {
				sendStartTitle(player);
			}
		}

		// The true flag on method_9226 is passed here and in the mode and reset handlers, unlike
		// the help and status replies.
		ctx.getSource().method_9226(() -> info(enabled
				? (de ? "Challenge-Modus an – beim Tod eines Spielers gilt die Challenge als gescheitert."
				: "Challenge mode on – when a player dies the challenge counts as failed.")
				: (de ? "Challenge-Modus aus – Sterben hat keine Folgen mehr für den Timer."
				: "Challenge mode off – dying no longer affects the timer.")), true);
		return 1;
	}

	/**
	 * Refuses if any listed player is not in spectator. With nobody online the loop is empty and
	 * the reset goes ahead. The wipe itself is deferred to SERVER_STOPPED; this only records the
	 * world root and a random seed, tells everyone, and stops the server.
	 */
	private int cmdReset(CommandContext<class_2168> ctx) {
		MinecraftServer server = ctx.getSource().method_9211();
		boolean de = isGerman(ctx.getSource());

		for (class_3222 player : server.method_3760().method_14571()) {
			if (player.field_13974.method_14257() != class_1934.field_9219) {
				ctx.getSource().method_9213(info(de
						? "Reset nicht möglich – es müssen ALLE Spieler im Zuschauermodus sein."
						: "Reset not possible – ALL players must be in spectator mode."));
				return 0;
			}
		}

		// Captured now because the server object cannot be used once it has stopped.
		worldRootForReset = server.method_27050(class_5218.field_24188);
		newSeedForReset = new Random().nextLong();
		// The flag is set after the root and seed are written, so the stop handler never sees it
		// without them.
		pendingWorldReset = true;

		class_2561 note = info(de
				? "Welt wird zurückgesetzt – eine neue Welt mit neuem Seed wird erzeugt. Bitte die Welt anschließend neu betreten."
				: "World is being reset – a new world with a new seed will be generated. Please rejoin the world afterwards.");
		for (class_3222 player : server.method_3760().method_14571()) {
			player.method_43496(note);
		}
		ctx.getSource().method_9226(() -> note, true);

		LOGGER.info("[ChallengeTimer] Welt-Reset angefordert – Server wird gestoppt, neuer Seed {}.", newSeedForReset);
		// The log line above states that this stops the server, which leads to the SERVER_STOPPED
		// handler that performs the reset.
		server.method_3747(false);
		return 1;
	}

	/** Löscht Chunk-/Spielerdaten und schreibt einen neuen Seed in level.dat. */
	private static void performWorldReset(Path world, long newSeed) {
		// Any failure, including a missing level.dat, is caught and logged, so a failed reset
		// never stops the shutdown. A missing level.dat aborts before anything is deleted.
		try {
			Path levelDat = world.resolve("level.dat");
			if (!Files.exists(levelDat)) {
				throw new IOException("level.dat fehlt: " + levelDat);
			}

			// Chunk-/Spielerdaten löschen (level.dat bleibt bis zum Schluss).
			for (String folder : List.of("region", "entities", "poi", "DIM-1", "DIM1",
					"dimensions", "playerdata", "advancements", "stats", "data")) {
				deleteRecursively(world.resolve(folder));
			}
			// Timer-Datei löschen, beim nächsten Start gelten Standardwerte.
			deleteFileWithRetry(world.resolve(SAVE_FILE));
			deleteFileWithRetry(world.resolve("icon.png"));

			// Neuen Seed setzen und als "noch nicht initialisiert" markieren.
			resetLevelData(levelDat, newSeed);

			deleteFileWithRetry(world.resolve("level.dat_old"));

			LOGGER.info("[ChallengeTimer] Welt zurückgesetzt – neuer Seed {}. Beim nächsten Laden wird neu generiert.", newSeed);
		} catch (Exception e) {
			LOGGER.error("[ChallengeTimer] Welt-Reset fehlgeschlagen.", e);
		}
	}

	private static void resetLevelData(Path levelDat, long newSeed) throws IOException {
		// Reads the root compound, edits the "Data" compound and writes it back to the same path,
		// so the rest of level.dat stays as it was.
		class_2487 root = class_2507.method_30613(levelDat, class_2505.method_53898());
		class_2487 data = root.method_10562("Data");

		class_2487 worldGenSettings = data.method_10562("WorldGenSettings");
		worldGenSettings.method_10544("seed", newSeed);
		// The edited compound is put back explicitly so the written tree holds the change whether
		// or not the getter returned a live reference; the same holds for "Data" further down.
		data.method_10566("WorldGenSettings", worldGenSettings);

		// With initialized set to false, the next load is treated as a freshly created world using
		// the new seed.
		data.method_10556("initialized", false);
		// Zeit zurücksetzen (gehört zum Frisch-Start).
		data.method_10544("Time", 0L);
		data.method_10544("DayTime", 0L);
		// Single-player worlds keep the host's player data here and not in playerdata.
		data.method_10551("Player");

		root.method_10566("Data", data);
		class_2507.method_30614(root, levelDat);
	}

	/** Löscht eine Datei oder einen gesamten Unterordner (mit Retry). */
	private static void deleteRecursively(Path root) throws IOException {
		if (!Files.exists(root)) return;
		// Reverse path order puts every child before its parent, so each folder is already empty
		// when its own delete is attempted. A single file given as root is deleted on its own.
		try (Stream<Path> stream = Files.walk(root)) {
			stream.sorted(Comparator.reverseOrder())
				  .forEach(ChallengeTimerMod::deleteFileWithRetry);
		}
	}

	/** Versucht mehrfach eine einzelne Datei zu löschen, bei Sperre mit Warnung. */
	private static void deleteFileWithRetry(Path path) {
		// Up to five attempts with a 100 ms pause after each failure, about half a second in
		// total. A path that does not exist counts as success.
		for (int i = 0; i < 5; i++) {
			try {
				Files.deleteIfExists(path);
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					// On interrupt the flag is restored and the method gives up at once without
					// the warning below.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		LOGGER.warn("[ChallengeTimer] Konnte {} nicht löschen (Datei gesperrt?).", path);
	}

	/**
	 * Changes only what is displayed; the timer and challenge state are untouched. The change is
	 * saved immediately.
	 */
	private int cmdSetMode(CommandContext<class_2168> ctx, TimerState.DisplayMode mode) {
		TimerState s = state;
		if (s == null) return 0;
		s.setMode(mode);
		save(ctx.getSource().method_9211(), s);
		boolean de = isGerman(ctx.getSource());
		ctx.getSource().method_9226(() -> info(
				(de ? "Anzeige umgestellt auf: " : "Display switched to: ")
						+ modeLabel(mode, de) + "."), true);
		return 1;
	}

	// --- Persistenz ------------------------------------------------------

	private static Path saveFile(MinecraftServer server) {
		// The file lives in the root returned by method_27050(class_5218.field_24188), which is
		// the same folder performWorldReset clears, so a reset also resets the timer.
		return server.method_27050(class_5218.field_24188).resolve(SAVE_FILE);
	}

	/**
	 * Starts from TimerState defaults and overrides only the keys present, so older files missing
	 * a key still load. A read or parse error logs a warning and returns the state as filled so
	 * far, which may include values set before the error.
	 */
	private static TimerState load(MinecraftServer server) {
		TimerState s = new TimerState();
		Path file = saveFile(server);
		if (Files.exists(file)) {
			try {
				JsonObject json = GSON.fromJson(Files.readString(file), JsonObject.class);
				if (json != null) {
					if (json.has("elapsedTicks")) s.setElapsedTicks(json.get("elapsedTicks").getAsLong());
					if (json.has("mode")) s.setMode(TimerState.DisplayMode.fromString(json.get("mode").getAsString()));
					if (json.has("challengeMode")) s.setChallengeMode(json.get("challengeMode").getAsBoolean());
					if (json.has("failed")) s.setFailed(json.get("failed").getAsBoolean());
					if (json.has("frozenDay")) s.setFrozenDay(json.get("frozenDay").getAsLong());
				}
			} catch (Exception e) {
				LOGGER.warn("[ChallengeTimer] Konnte {} nicht lesen, nutze Standardwerte.", file, e);
			}
		}
		return s;
	}

	private static void save(MinecraftServer server, TimerState s) {
		JsonObject json = new JsonObject();
		json.addProperty("elapsedTicks", s.getElapsedTicks());
		// The mode is stored as its lowercase enum name, and load hands that string to
		// DisplayMode.fromString.
		json.addProperty("mode", s.getMode().name().toLowerCase());
		json.addProperty("challengeMode", s.isChallengeMode());
		json.addProperty("failed", s.isFailed());
		json.addProperty("frozenDay", s.getFrozenDay());
		try {
			// Writes the whole file each time; a failed write only logs, so the in-memory state
			// stays current and the next save tries again.
			Files.writeString(saveFile(server), GSON.toJson(json));
		} catch (Exception e) {
			LOGGER.warn("[ChallengeTimer] Konnte Zustand nicht speichern.", e);
		}
	}
}
