/**
 * The integrity table. Every method of GameScreen, GameScreen2 and SpriteQueue compares a guard
 * field with one entry and returns early on a mismatch: entries 8 to 13 match
 * GameScreen2.gateKey8 to gateKey13, 14 to 17 GameScreen.guardValue14 to guardValue17, 18
 * SpriteQueue.guardA and 19 SpriteQueue.guardB. Entries 0 to 7 are named by no guard.
 */
public final class IntegrityCheck {
	public static final int[] checks = { 0, 0, 0, 0, 0, 0, 0, 0, 17822, 24388, 51951, 11561,
			7354, 11429, 6277, 52651, 50122, 61670, 53149, 32866 };
	/**
	 * The same table, under the name GameScreen2 reads.
	 */
	public static final int[] checksums = checks;
}
