import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The view onto the world and the stage's tile map. camX and camY are the view's top-left in
 * world pixels; every screen that translates by them, and SpriteQueue's culling, reads them.
 */
public final class Camera {
	static int camX, camY;
	/**
	 * The view's size in pixels.
	 */
	static int viewWidth, viewHeight;
	/**
	 * The view's bottom-right corner, kept with the view; the logo screen places the logo from it.
	 */
	static int anchorX, anchorY;
	/**
	 * The map in tiles (columns, rows) and a tile's size in pixels.
	 */
	static int[] mapSize = new int[2];
	static int tileSize = 24;
	/**
	 * Tile codes by row and column: 0 open, 1 solid ground, 2 a platform that is stood on from
	 * above and passed from below and from the sides.
	 */
	private static byte[][] tiles = new byte[0][0];
	/**
	 * Tile code n draws /images/map/TILE_NAMES[n - 1].png.
	 */
	private static final String[] TILE_NAMES = { "ground", "platform" };
	private static int mapId;
	/**
	 * Set by the stage script when a boss appears: locked holds the view's x at scrollLimit, and
	 * cutscene keeps the stage from ending until the boss is beaten.
	 */
	boolean locked;
	boolean cutscene;
	int scrollLimit;

	public Camera(int width, int height, GameScreen2 game) {
		viewWidth = width;
		viewHeight = height;
		setPosition(0, 0);
	}

	public static void setPosition(int x, int y) {
		camX = x;
		camY = y;
		anchorX = x + viewWidth;
		anchorY = y + viewHeight;
	}

	/**
	 * Centres the view on a point of the stage-select map at once, never left of or above 0.
	 */
	public void follow(int x, int y) {
		setPosition(Math.max(0, x - viewWidth / 2), Math.max(0, y - viewHeight / 2));
	}

	/**
	 * Moves the view a quarter of the way toward its aim, which puts the player 200 px from the
	 * top and 40 px behind the middle, so more shows ahead. The view stays inside the map, and
	 * while locked its x stays at scrollLimit.
	 */
	public void follow(int x, int y, boolean facingLeft) {
		int aimX = x - viewWidth / 2 + (facingLeft ? -40 : 40);
		int nextX = locked ? scrollLimit : camX + (aimX - camX) / 4;
		int nextY = camY + (y - 200 - camY) / 4;
		setPosition(Math.max(0, Math.min(nextX, mapSize[0] * tileSize - viewWidth)),
				Math.max(0, Math.min(nextY, mapSize[1] * tileSize - viewHeight)));
	}

	/**
	 * Reads /dat/map<stage>.dat: a short column count, a short row count, then one tile code
	 * byte per tile, row by row. Loads the tile pictures as map images stage + 1, since map image
	 * indices below 100 would read as ordinary images. The view goes to the map's left edge.
	 */
	public void loadMap(int stage) {
		locked = false;
		cutscene = false;
		scrollLimit = 0;
		setPosition(0, camY);
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/dat/map" + stage + ".dat"));
		try {
			mapSize[0] = in.readShort();
			mapSize[1] = in.readShort();
			tiles = new byte[mapSize[1]][mapSize[0]];
			for (int row = 0; row < mapSize[1]; row++) {
				in.readFully(tiles[row]);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mapId = stage + 1;
		SpriteQueue.loadMapImages(TILE_NAMES, mapId);
	}

	/**
	 * Queues the tiles inside the view, under every sprite.
	 */
	public void drawScene(Graphics g) {
		int lastRow = Math.min((camY + viewHeight) / tileSize, mapSize[1] - 1);
		int lastColumn = Math.min((camX + viewWidth) / tileSize, mapSize[0] - 1);
		for (int row = Math.max(camY / tileSize, 0); row <= lastRow; row++) {
			for (int column = Math.max(camX / tileSize, 0); column <= lastColumn; column++) {
				if (tiles[row][column] != 0) {
					SpriteQueue.addImageRegion(SpriteQueue.MAP_IMAGE_BASE * mapId + tiles[row][column] - 1,
							column * tileSize, row * tileSize, 0, 0, tileSize, tileSize,
							SpriteQueue.ANCHOR_TOP, SpriteQueue.FLIP_NONE, 1);
				}
			}
		}
	}

	/**
	 * The stage as gameplay shows it, behind the dialogue and pause-menu screens: g is already
	 * translated to the view.
	 */
	public void drawView(Graphics g) {
		g.setColor(0);
		g.fillRect(camX, camY, viewWidth, viewHeight);
		drawScene(g);
	}

	/**
	 * The tile code at a world pixel. Left, right and below the map is solid; above it is open.
	 */
	private static int tileAt(int x, int y) {
		if (x < 0 || x >= mapSize[0] * tileSize || y >= mapSize[1] * tileSize) {
			return 1;
		}
		return y < 0 ? 0 : tiles[y / tileSize][x / tileSize];
	}

	/**
	 * True when something to stand on lies at or below the pixel, inside the map.
	 */
	public boolean isFloor(int x, int y) {
		for (int row = Math.max(y, 0) / tileSize; row < mapSize[1]; row++) {
			if (tileAt(x, row * tileSize) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True inside solid ground, which stops sideways movement.
	 */
	public boolean isWall(int x, int y) {
		return tileAt(x, y) == 1;
	}

	/**
	 * True inside solid ground, which stops a jump; platforms are passed from below.
	 */
	public boolean isCeiling(int x, int y) {
		return tileAt(x, y) == 1;
	}

	/**
	 * True in open air: nothing there to stand on or to stop a body.
	 */
	public boolean isGap(int x, int y) {
		return tileAt(x, y) == 0;
	}
}
