import org.microemu.MIDletBridge;

/**
 * A key tapped without waiting for the game to take it.
 */
public final class MidletKeys {
	public static void tap(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}
}
