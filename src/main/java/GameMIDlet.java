import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the game screen once, shows it and runs the frame loop, one repaint every 90
 * ms. Each screen of GameScreen counts its time in these frames.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	static GameMIDlet instance;
	private GameScreen screen;
	private Thread loop;

	protected void startApp() {
		instance = this;
		if (screen == null) {
			screen = new GameScreen();
			screen.loadDialogueData();
		}
		Display.getDisplay(this).setCurrent(screen);
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		loop = null;
	}

	protected void destroyApp(boolean unconditional) {
		loop = null;
		GameScreen.sound.stopAll();
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long start = System.currentTimeMillis();
			screen.repaint();
			screen.serviceRepaints();
			long rest = 90 - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Called by the exit screen: the MIDlet ends.
	 */
	public static void exitGame() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
