import java.util.Random;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the phone does: MicroEmulator, without a window, loads GameMIDlet from the
 * test class path, so the tests read the game's own statics. Each test class runs in a JVM of its
 * own (surefire's reuseForks=false), so each starts a fresh game.
 */
public abstract class GameRun {
	@BeforeClass
	public static void startGame() {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
				"--appclassloader", "system", "GameMIDlet" });
		waitFor("the first intro slide", new Check() {
			public boolean met() {
				return GameScreen.frameTick > 0;
			}
		});
	}

	public interface Check {
		boolean met();
	}

	/**
	 * Waits up to 30 s for a condition, failing with its description.
	 */
	public static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 30000;
		while (!check.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(5);
		}
	}

	public static void waitForState(final int state) {
		waitFor("state " + state, new Check() {
			public boolean met() {
				return GameScreen.currentState == state;
			}
		});
	}

	/**
	 * Waits until n more frames have been painted.
	 */
	public static void frames(int n) {
		final int target = GameScreen.frameTick + n;
		waitFor(n + " frames", new Check() {
			public boolean met() {
				return GameScreen.frameTick >= target;
			}
		});
	}

	/**
	 * A key pressed and released as a player taps it. The device queues key events with the
	 * paints, so two frames later the game has taken it.
	 */
	public static void press(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		release(code);
	}

	/**
	 * A key tapped without waiting for the game to take it.
	 */
	public static void tap(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	public static void hold(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		frames(2);
	}

	public static void release(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
		frames(2);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Skips the intro slides, answers the music prompt (left soft key on, right off) and waits
	 * for the title menu to unroll.
	 */
	public static void startToTitle(boolean music) {
		waitForState(-5);
		press(1);
		press(1);
		press(1);
		waitForState(-2);
		press(music ? -6 : -7);
		waitForState(0);
		frames(10);
	}

	/**
	 * From the title: new game, past the story text, to stage select.
	 */
	public static void newGame() {
		GameScreen.selectedIndex = 0;
		press(-5);
		waitForState(7);
		press(-5);
		waitForState(8);
	}

	/**
	 * From stage select: opens and starts the stage, then waits for play.
	 */
	public static void playStage(int stage) {
		GameScreen.instance.stageUnlocked[stage] = 1;
		GameScreen.selectedStage = stage;
		press(-5);
		waitForState(11);
	}

	/**
	 * A new game on stage 0 with its tutorials done and its enemies out of play.
	 */
	public static Character stageZeroAlone(boolean music) {
		startToTitle(music);
		newGame();
		GameScreen2.instance.stageDone = new byte[] { 1, 1, 0, 0, 0 };
		playStage(0);
		clearEnemies();
		return GameScreen2.player;
	}

	/**
	 * Presses 5 through a dialogue until play resumes.
	 */
	public static void readDialogue() {
		for (int i = 0; i < 60 && GameScreen.currentState == 10; i++) {
			press(53);
			frames(5);
		}
		waitForState(11);
	}

	/**
	 * Every chance roll of the game comes out as asked: dodges, criticals and damage spread.
	 */
	public static void rolls(final boolean succeed) {
		GameScreen2.random = new Random() {
			public int nextInt() {
				return succeed ? 0 : 198;
			}
		};
	}

	/**
	 * Takes the enemies of the stage out of play, so a test meets only the ones it places.
	 */
	public static void clearEnemies() {
		Character[] enemies = GameScreen2.instance.enemies;
		for (int i = 0; i < enemies.length; i++) {
			enemies[i].state = 15;
			enemies[i].hp = 0;
		}
	}
}
