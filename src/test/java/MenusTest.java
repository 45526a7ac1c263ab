/*
 * Drives the title menu and the screens it opens with real key presses, checking GameScreen's
 * statics after each one. JUnit runs the tests in name order. Each test leaves the game on the
 * title (state 0) so the next one can start there. Because the class-wide setup declines music,
 * the sound track starts at -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The screens around play, with music declined. Each test starts and ends on the title menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameRun {
	@BeforeClass
	public static void toTitle() {
		startToTitle(false);
	}

	@Test
	public void aTitleMenuWrapsAtBothEnds() {
		assertEquals("music declined: nothing plays", -1, GameScreen.sound.track);
		// The cursor is set directly so the result does not depend on earlier presses. From 0, one
		// step up (-1) wraps to the last entry, 5, and key 56 steps down, wrapping back to 0. Two
		// steps down with -2 reach 2, and key 50 steps back up to 1.
		GameScreen.selectedIndex = 0;
		press(-1);
		assertEquals(5, GameScreen.selectedIndex);
		press(56);
		assertEquals(0, GameScreen.selectedIndex);
		press(-2);
		press(-2);
		assertEquals(2, GameScreen.selectedIndex);
		press(50);
		assertEquals(1, GameScreen.selectedIndex);
	}

	@Test
	public void bHelpTurnsItsThreePagesAndGoesBack() {
		GameScreen.selectedIndex = 2;
		// Entry 2 opens help (state 2). The page is GameScreen.counter, kept within 0..2, and keys
		// 54 and 52 turn pages like the right and left keys.
		press(-5);
		assertEquals(2, GameScreen.currentState);
		press(-3);
		assertEquals("no page before the first", 0, GameScreen.counter);
		press(-4);
		press(54);
		assertEquals(2, GameScreen.counter);
		press(54);
		assertEquals("no page after the third", 2, GameScreen.counter);
		press(52);
		assertEquals(1, GameScreen.counter);
		press(-7);
		assertEquals(0, GameScreen.currentState);
	}

	@Test
	public void cSettingsSwitchSoundAndBackRestartsTheTitleTrack() {
		GameScreen.selectedIndex = 4;
		press(-5);
		assertEquals(4, GameScreen.currentState);
		// In settings, fire toggles musicOn. Leaving with the right soft key restarts the title
		// track (0) only when music is on, and entering settings again stops it (-1).
		press(-5);
		assertTrue(GameScreen.instance.musicOn);
		press(-7);
		assertEquals(0, GameScreen.currentState);
		assertEquals(0, GameScreen.sound.track);
		GameScreen.selectedIndex = 4;
		press(-5);
		assertEquals(-1, GameScreen.sound.track);
		press(-5);
		assertFalse(GameScreen.instance.musicOn);
		press(-7);
		assertEquals(-1, GameScreen.sound.track);
		GameScreen.selectedIndex = 3;
		press(-5);
		assertEquals("about", 3, GameScreen.currentState);
		press(-7);
		assertEquals(0, GameScreen.currentState);
	}

	@Test
	public void dContinueWithNoSavedGameStaysOnTheTitle() {
		// Entry 1 is continue. The record store is in memory and starts empty, so there is nothing
		// to load and the state stays 0.
		GameScreen.selectedIndex = 1;
		press(-5);
		assertEquals(0, GameScreen.currentState);
	}

	@Test
	public void eNewGameTextThenStageSelectWhereLockedStagesDoNotStart() {
		newGame();
		assertEquals(0, GameScreen.selectedStage);
		press(-4);
		assertEquals(1, GameScreen.selectedStage);
		press(-5);
		assertEquals("a locked stage does not start", 8, GameScreen.currentState);
		// Nine presses from stage 1 stop at 8, so the stage cursor clamps at the last stage
		// instead of wrapping.
		for (int i = 0; i < 9; i++) {
			press(54);
		}
		assertEquals(8, GameScreen.selectedStage);
		press(52);
		assertEquals(7, GameScreen.selectedStage);
		// Returns straight to the title so the next test starts there.
		GameScreen.setState((byte) 0);
		frames(2);
	}

	@Test
	public void fAnotherScreenPausesTheGameAndAnyKeyResumes() {
		// This starts from help (state 2). When another Displayable takes the screen the game goes
		// to 21, and it stays there after coming back until a key returns it to help.
		GameScreen.setState((byte) 2);
		frames(2);
		final Display display = Display.getDisplay(GameMIDlet.instance);
		display.setCurrent(new Form("call"));
		waitForState(21);
		display.setCurrent(GameScreen.instance);
		frames(3);
		assertEquals("the pause screen stays until a key", 21, GameScreen.currentState);
		press(53);
		assertEquals(2, GameScreen.currentState);
		press(-7);
		assertEquals(0, GameScreen.currentState);
	}

	@Test
	public void gExitShowsItsLinesThenEndsTheMidlet() {
		// Entry 5 exits. After 25 frames the MIDlet is still alive while its lines show, and it
		// then ends within the 30 s wait.
		GameScreen.selectedIndex = 5;
		press(-5);
		assertEquals(5, GameScreen.currentState);
		frames(25);
		assertTrue(GameMIDlet.instance != null && !destroyed());
		waitFor("the MIDlet to end", new Check() {
			public boolean met() {
				return destroyed();
			}
		});
	}

	/**
	 * A null MIDlet context from MicroEmulator is taken to mean the MIDlet has ended.
	 */
	static boolean destroyed() {
		return org.microemu.MIDletBridge.getMIDletContext(GameMIDlet.instance) == null;
	}
}
