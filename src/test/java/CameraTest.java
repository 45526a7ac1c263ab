/*
 * Checks the view and the tile map through a running game, with the tests in name order so that
 * each picks up where the last one stopped. It covers stage select, then a stage's loading,
 * following and the screens drawn over it, and then direct calls to follow, loadMap and the tile
 * queries. The view is 240 by 320 px, so the right and bottom limits read mapWidth - 240 and
 * mapHeight - 320. tilesQueued tells whether a painted frame drew any map tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The view and the stage maps: stage select, a stage's start, following the player, the screens
 * that show the stage behind them, and the tile queries.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraTest extends GameRun {
	@BeforeClass
	public static void toStageSelect() {
		startToTitle(false);
		newGame();
	}

	@Test
	public void aStageSelectShowsEachMarkerAsItIsChosen() {
		for (int stage = 0; stage < 9; stage++) {
			frames(2);
			int x = GameScreen.stagePositions[stage][0];
			// Each 12 px marker must lie wholly inside the 240 px view.
			assertTrue("stage " + stage, x >= Camera.camX && x + 12 <= Camera.camX + 240);
			press(-4);
		}
		assertTrue("the view moved with the choice", Camera.camX > 0);
		// selectedStage returns to 0 before the next test starts a stage.
		while (GameScreen.selectedStage > 0) {
			press(-3);
		}
	}

	@Test
	public void bAStageStartsAfterElevenStepsWithTheViewAboveThePlayer() {
		GameScreen2.instance.stageDone = new byte[] { 1, 1, 0, 0, 0 };
		press(-5);
		assertEquals(6, GameScreen.currentState);
		waitForState(9);
		Character player = GameScreen2.player;
		// reset starts the feet on the map's last pixel row and climbs one tile at a time out of
		// the ground. With ground from y 384 (row 16 of 24 px), the feet end at 383.
		assertEquals("on the ground at the left", 383, player.posY);
		// follow aims 200 px above the feet, so camY is 383 - 200 = 183.
		assertEquals(player.posY - 200, Camera.camY);
		assertEquals(0, Camera.camX);
		waitForState(11);
		assertTrue("the stage's tiles are queued", tilesQueued());
	}

	@Test
	public void cTheViewFollowsToTheRightEdgeAndShowsMoreBelowWhileDownIsHeld() {
		clearEnemies();
		Character player = GameScreen2.player;
		int mapWidth = Camera.mapSize[0] * Camera.tileSize;
		int mapHeight = Camera.mapSize[1] * Camera.tileSize;
		int start = Camera.camX;
		hold(-4);
		frames(25);
		release(-4);
		assertTrue(Camera.camX > start);
		player.posX = mapWidth - 60;
		// Each frame closes a quarter of the gap, so 40 frames settle on the right clamp, mapWidth
		// - 240.
		frames(40);
		assertEquals(mapWidth - 240, Camera.camX);
		int level = Camera.camY;
		hold(-2);
		frames(20);
		assertTrue("holding down shows more below", Camera.camY > level + 100);
		// 320 is the view height, so the bottom clamp is mapHeight - 320.
		assertTrue("never below the map", Camera.camY <= mapHeight - 320);
		release(-2);
		frames(20);
		assertTrue(Camera.camY < level + 10);
		player.posX = 40;
		frames(40);
		// Still facing right, the aim is 40 - 120 + 40 = -40, which is clamped to 0.
		assertEquals(0, Camera.camX);
	}

	@Test
	public void dThePauseMenuShowsTheStageAndTheLogoLandsInTheView() {
		press(-6);
		assertEquals(19, GameScreen.currentState);
		assertTrue(tilesQueued());
		GameScreen2.player.posX = 2000;
		GameScreen.setState((byte) 11);
		frames(40);
		press(-6);
		GameScreen.selectedIndex = 1;
		press(-5);
		assertEquals(18, GameScreen.currentState);
		// anchorX is camX + 240, so left is camX + 80, and image 27 must fit in the remaining 160
		// px. The bottom sits 20 px above anchorY.
		int left = Camera.anchorX - 160;
		int bottom = Camera.anchorY - 20;
		int width = SpriteQueue.getImage(27).getWidth();
		int height = SpriteQueue.getImage(27).getHeight();
		assertTrue(left >= Camera.camX && left + width <= Camera.camX + 240);
		assertTrue(bottom - height >= Camera.camY && bottom <= Camera.camY + 320);
		waitForState(0);
	}

	@Test
	public void eTheDialogueShowsTheStage() {
		newGame();
		GameScreen2.instance.stageDone = new byte[5];
		playStage(0);
		GameScreen2.player.posX = 120;
		waitForState(10);
		assertTrue(tilesQueued());
		readDialogue();
	}

	@Test
	public void fFollowStaysInsideTheMapAndHeldAtTheLock() {
		Camera camera = GameScreen2.camera;
		GameScreen.setState((byte) 0);
		frames(2);
		camera.loadMap(1);
		int mapWidth = Camera.mapSize[0] * Camera.tileSize;
		int mapHeight = Camera.mapSize[1] * Camera.tileSize;
		Camera.setPosition(0, 0);
		for (int i = 0; i < 40; i++) {
			// Aims left of and above the map are clamped to 0.
			camera.follow(-500, -500, true);
		}
		assertEquals(0, Camera.camX);
		assertEquals(0, Camera.camY);
		for (int i = 0; i < 40; i++) {
			camera.follow(mapWidth + 500, mapHeight + 500, false);
		}
		assertEquals(mapWidth - 240, Camera.camX);
		assertEquals(mapHeight - 320, Camera.camY);
		// The aim is 1000 - 120 + 40 = 920. A quarter step from the right edge toward it still
		// leaves camX above 1000.
		camera.follow(1000, 300, false);
		assertTrue("one step goes a part of the way", Camera.camX > 1000);
		camera.locked = true;
		camera.scrollLimit = 700;
		camera.follow(1500, 300, false);
		// While locked, follow takes scrollLimit as x and ignores the aim; the map clamp still
		// applies.
		assertEquals(700, Camera.camX);
		camera.loadMap(1);
		assertFalse("the next map clears the lock", camera.locked || camera.cutscene);
		camera.follow(200, 300);
		// 200 - 120 = 80, reached in one call with no easing.
		assertEquals("stage select centres at once", 80, Camera.camX);
	}

	@Test
	public void gTileQueriesAnswerAtTheTileEdges() {
		Camera camera = GameScreen2.camera;
		camera.loadMap(0);
		// stage 0: ground from y 384, and the high wall from x 1632 to 1727 over y 336
		assertTrue(camera.isGap(1631, 383));
		assertTrue(camera.isWall(1632, 383));
		// 336 is the top of row 14, so the wall fills rows 14 and 15 above the ground row 16, and
		// spans columns 68 to 71 (1632 / 24 to 1727 / 24).
		assertTrue(camera.isWall(1727, 336));
		assertFalse(camera.isWall(1727, 335));
		assertTrue(camera.isGap(1728, 383));
		// y 384 is the first pixel of ground row 16, which counts as both wall and ceiling.
		assertTrue(camera.isWall(100, 384));
		assertTrue(camera.isCeiling(100, 384));
		assertFalse(camera.isCeiling(100, 383));
		assertTrue("the map's sides are walls", camera.isWall(-1, 100));
		// a platform under the spawn at x 1778, y 311: stood on, passed from below and the sides
		assertFalse(camera.isGap(1778, 312));
		assertFalse(camera.isWall(1778, 312));
		assertFalse(camera.isCeiling(1778, 312));
		// isFloor scans down from row 0 and meets the ground.
		assertTrue(camera.isFloor(1000, 0));
		// The scan starts at row mapSize[1], so the loop never runs and the result is false, even
		// though tileAt calls everything below the map solid.
		assertFalse("nothing to stand on outside the map's height", camera.isFloor(1000, Camera.mapSize[1] * 24));
	}

	/**
	 * True when the frame painted after this call queued at least one map tile.
	 */
	static boolean tilesQueued() {
		// Zeroing first keeps entries from earlier frames from counting.
		java.util.Arrays.fill(SpriteQueue.imageIndex, (short) 0);
		frames(2);
		for (int i = 0; i < SpriteQueue.QUEUE_SIZE; i++) {
			// Map tiles are queued at MAP_IMAGE_BASE * mapId + code - 1, with mapId = stage + 1
			// and code at least 1, so they land at or above MAP_IMAGE_BASE.
			if (SpriteQueue.imageIndex[i] >= SpriteQueue.MAP_IMAGE_BASE) {
				return true;
			}
		}
		return false;
	}
}
