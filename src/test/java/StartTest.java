import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start as GameMIDlet runs it, with music chosen.
 */
public class StartTest extends GameRun {
	@Test
	public void slidesPromptLoadingLogoThenTitleWithItsMusic() {
		waitForState(-5);
		// the first slide moves on by itself after 20 frames, the others at a key
		waitForState(-3);
		press(1);
		assertEquals(-4, GameScreen.currentState);
		press(1);
		assertEquals(-2, GameScreen.currentState);
		press(-6);
		assertTrue(GameScreen.instance.musicOn);
		assertEquals(-1, GameScreen.currentState);
		assertEquals(-1, GameScreen.sound.track);
		waitForState(18);
		assertEquals("the title track plays after loading", 0, GameScreen.sound.track);
		waitForState(0);
		frames(10);
		assertTrue("the menu unrolls", GameScreen.counter >= 8);
		assertEquals("chapter 2 of dialog.dat", 4, GameScreen.instance.dialogueText[2].length);
	}
}
