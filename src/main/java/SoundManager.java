import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music: one MIDI track at a time, looped, from /music/<n>.mid. Track 0 is the title's; 1 to
 * 4 are the stages' (see GameScreen.playStateMusic).
 */
public final class SoundManager {
	/**
	 * The track asked for last, or -1 after stopAll.
	 */
	int track = -1;
	private Player player;

	/**
	 * Stops what plays, then loops track n. A machine with no sound device makes the media calls
	 * throw; the game then goes on in silence.
	 */
	public void playTrack(int n) {
		stopAll();
		track = n;
		try {
			InputStream in = getClass().getResourceAsStream("/music/" + n + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	public void stopAll() {
		track = -1;
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}
}
