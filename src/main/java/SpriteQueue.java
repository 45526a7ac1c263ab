/*
 * Collects the draw requests for a frame in a ring of 300 slots held as parallel arrays, and
 * renders one slot at a time with drawQueued. All add methods except addTextItem cull against the
 * camera view with isVisible. Each add method then fills the slot at writeIndex, and pushSlot
 * records that slot in pendingSlots and advances writeIndex. Images load from /images on first use
 * and are cached by the IMAGE_ constants, while indexes from 100 up address per-map images loaded
 * from /images/map. Every method first compares guardA or guardB with an IntegrityCheck entry and,
 * on mismatch, does nothing or returns null, false or 0.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteQueue {
	/**
	 * Sets the number of slots in every parallel array, so the queue holds at most this many items
	 * before writeIndex wraps and overwrites the oldest slot.
	 */
	public static final int QUEUE_SIZE = 300;
	/**
	 * Slot that the next add method fills; only pushSlot advances it.
	 */
	static int writeIndex = 0;
	/**
	 * Slot numbers in the order they were queued; the first pendingCount entries are valid.
	 */
	public static int[] pendingSlots = new int[QUEUE_SIZE];
	/**
	 * Incremented by pushSlot and not reset by any method shown here.
	 */
	public static short pendingCount = 0;
    /**
     * Source region inside the image, used only by image items (type 5).
     */
    static short[] srcX = new short[QUEUE_SIZE];
    static short[] srcY = new short[QUEUE_SIZE];
    static short[] srcWidth = new short[QUEUE_SIZE];
    static short[] srcHeight = new short[QUEUE_SIZE];
    static short[] posX = new short[QUEUE_SIZE];
    static short[] posY = new short[QUEUE_SIZE];
    static short[] drawWidth = new short[QUEUE_SIZE];
    static short[] drawHeight = new short[QUEUE_SIZE];
    /**
     * For round rectangles these hold the corner arc sizes, and for arcs the start and sweep
     * angles passed to fillArc or drawArc.
     */
    static short[] arcWidth = new short[QUEUE_SIZE];
    static short[] arcHeight = new short[QUEUE_SIZE];
    static short[] layer = new short[QUEUE_SIZE];
    static short[] imageIndex = new short[QUEUE_SIZE];
    static int[] anchor = new int[QUEUE_SIZE];
    static int[] color = new int[QUEUE_SIZE];
    static byte[] transform = new byte[QUEUE_SIZE];
    static byte[] shapeType = new byte[QUEUE_SIZE];
    static boolean[] filled= new boolean[QUEUE_SIZE];
    /**
     * Text items keep their string here until drawQueued draws the slot and clears it.
     */
    static String[] texts = new String[QUEUE_SIZE];
    public static final int ANCHOR_BOTTOM = Graphics.BOTTOM | Graphics.LEFT; // 36
	public static final byte SHAPE_ROUND_RECT = 0;
	public static final byte SHAPE_RECT = 1;
	public static final byte SHAPE_ARC = 2;
	public static final byte SHAPE_LINE = 3;

	/**
	 * One image array per map id, so loadMapImages accepts map ids 0 to 9.
	 */
	private static Image[][] mapImages = new Image[10][];
	public static final byte FLIP_NONE = 0;
	public static final byte FLIP_H = 1;
	public static final byte FLIP_V = 2;
	public static final byte ROTATE_180 = 3;
	public static final byte ROTATE_90 = 4;
	public static final byte ROTATE_270 = 5;
	public static final int ANCHOR_TOP = Graphics.TOP | Graphics.LEFT; // 20
	public static final int DEFAULT_LAYER = 5;
	/**
	 * Image indexes at or above this value select a map image: index / 100 is the map id and index
	 * % 100 the entry, so 203 means map 2, image 3.
	 */
	public static final int MAP_IMAGE_BASE = 100;

	/**
	 * Position in this list is the image index, matching the IMAGE_ constants below; each name
	 * becomes the path /images/<name>.png.
	 */
	public static final String[] imageNames = new String[] {
			"add", // 0
			"aim", // 1
			"arraw", // 2
			"bg", // 3
			"bg2", // 4
			"bg3", // 5
			"box", // 6
			"button", // 7
			"charact", // 8
			"charact2", // 9
			"charact3", // 10
			"charact4", // 11
			"cloud", // 12
			"cp", // 13
			"dingci", // 14
			"dingcibisha", // 15
			"dust", // 16
			"dust2", // 17
			"eren", // 18
			"feibiao", // 19
			"hand", // 20
			"haohuoqiu", // 21
			"hit", // 22
			"hong", // 23
			"hongbisha", // 24
			"huodun", // 25
			"inforbg", // 26
			"logo", // 27
			"logobg", // 28
			"maochong", // 29
			"map", // 30
			"menu", // 31
			"menubg", // 32
			"menuhf", // 33
			"menuzhishi", // 34
			"menuzi", // 35
			"miss", // 36
			"monternet", // 37
			"nanxiaoren", // 38
			"npctouxiang", // 39
			"number", // 40
			"number2", // 41
			"number3", // 42
			"nvxiaoren", // 43
			"qianniao", // 44
			"rim", // 45
			"role", // 46
			"roletexiao", // 47
			"roletouxiang", // 48
			"roletouxiang2", // 49
			"seyou", // 50
			"shanguang", // 51
			"shuidun", // 52
			"siwang", // 53
			"skillicon", // 54
			"sp", // 55
			"tudun", // 56
			"up", // 57
			"up2", // 58
			"wuya", // 59
			"xieren", // 60
			"xietiao", // 61
			"ya", // 62
			"yan" // 63
	};
	
	public static final byte IMAGE_ADD = 0;
	public static final byte IMAGE_AIM = 1;
	public static final byte IMAGE_ARAW = 2;
	public static final byte IMAGE_BG = 3;
	public static final byte IMAGE_BG2 = 4;
	public static final byte IMAGE_BG3 = 5;
	public static final byte IMAGE_BOX = 6;
	public static final byte IMAGE_BUTTON = 7;
	public static final byte IMAGE_CHARACT = 8;
	public static final byte IMAGE_CHARACT2 = 9;
	public static final byte IMAGE_CHARACT3 = 10;
	public static final byte IMAGE_CHARACT4 = 11;
	public static final byte IMAGE_CLOUD = 12;
	public static final byte IMAGE_CP = 13;
	public static final byte IMAGE_DINGCI = 14;
	public static final byte IMAGE_DINGCIBISHA = 15;
	public static final byte IMAGE_DUST = 16;
	public static final byte IMAGE_DUST2 = 17;
	public static final byte IMAGE_EREN = 18;
	public static final byte IMAGE_FEIBIAO = 19;
	public static final byte IMAGE_HAND = 20;
	public static final byte IMAGE_HAOHUOQIU = 21;
	public static final byte IMAGE_HIT = 22;
	public static final byte IMAGE_HONG = 23;
	public static final byte IMAGE_HONGBISHA = 24;
	public static final byte IMAGE_HUODUN = 25;
	public static final byte IMAGE_INFORBG = 26;
	public static final byte IMAGE_LOGO = 27;
	public static final byte IMAGE_LOGOBG = 28;
	public static final byte IMAGE_MAOCHONG = 29;
	public static final byte IMAGE_MAP = 30;
	public static final byte IMAGE_MENU = 31;
	public static final byte IMAGE_MENUBG = 32;
	public static final byte IMAGE_MENUHF = 33;
	public static final byte IMAGE_MENUZHISHI = 34;
	public static final byte IMAGE_MENUZI = 35;
	
	public static final byte IMAGE_MISS = 36;
	public static final byte IMAGE_MONTERNET = 37;
	public static final byte IMAGE_NANXIAOREN = 38;
	public static final byte IMAGE_NPCTOUXIANG = 39;
	public static final byte IMAGE_NUMBER = 40;
	public static final byte IMAGE_NUMBER2 = 41;
	public static final byte IMAGE_NUMBER3 = 42;
	public static final byte IMAGE_NVXIAOREN = 43;
	public static final byte IMAGE_QIANNIAO = 44;
	public static final byte IMAGE_RIM = 45;
	public static final byte IMAGE_ROLE = 46;
	public static final byte IMAGE_ROLETEXIAO = 47;
	public static final byte IMAGE_ROLETOUXIANG = 48;
	public static final byte IMAGE_ROLETOUXIANG2 = 49;
	public static final byte IMAGE_SEYOU = 50;
	public static final byte IMAGE_SHANGUANG = 51;
	public static final byte IMAGE_SHUIDUN = 52;
	public static final byte IMAGE_SIWANG = 53;
	public static final byte IMAGE_SKILLICON = 54;
	public static final byte IMAGE_SP = 55;
	public static final byte IMAGE_TUDUN = 56;
	public static final byte IMAGE_UP = 57;
	public static final byte IMAGE_UP2 = 58;
	public static final byte IMAGE_WUYA = 59;
	public static final byte IMAGE_XIEREN = 60;
	public static final byte IMAGE_XIETIAO = 61;
	public static final byte IMAGE_YA = 62;
	public static final byte IMAGE_YAN = 63;

	/**
	 * Lazy cache parallel to imageNames; a null entry means not loaded yet or failed to load.
	 */
	private static Image[] images = new Image[imageNames.length];

	public static final byte FRAME_15 = 15;
	public static final byte FRAME_14 = 14;
	public static final byte FRAME_13 = 13;
	public static final byte FRAME_12 = 12;
	public static final byte FRAME_11 = 11;
	public static final byte FRAME_10 = 10;
	public static int guardA=53149;
	public static int guardB = 32866;

	/**
	 * Culls against a 240 by 320 view offset by the camera. Example with top-left anchor: x 100,
	 * camX 120 and w 30 give screen x -20, which is above -30, so the item is still visible.
	 */
	public static final boolean isVisible(int x, int y, int w, int h, int anchor) {
		// Without the expected guard value everything counts as invisible, so no add method queues
		// anything.
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return false;
		}
		switch (anchor) {
			case ANCHOR_TOP:
				if (x - Camera.camX > -w && x - Camera.camX < 240
					&& y - Camera.camY > -h && y - Camera.camY < 320) {
					return true;
				}
				break;
			// With a bottom anchor, y is the bottom edge: a y - camY of 330 with h 20 passes,
			// because 330 < 340 keeps the top edge at 310, inside the view.
			case ANCHOR_BOTTOM:
				if (x - Camera.camX > -w && x - Camera.camX < 240
					&& y - Camera.camY > 0 && y - Camera.camY < 320 + h) {
					return true;
				}
				break;
			// Other anchors are not culled at all.
			default:
				return true;
	   }

		return false;
	}

	/**
	 * Records the just-filled slot and moves writeIndex on, so each add method must write its
	 * fields before calling this.
	 */
	private static void pushSlot() {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		pendingSlots[pendingCount++] = writeIndex;
		writeIndex++;
		// Wraps at QUEUE_SIZE: recording slot 299 moves writeIndex back to 0.
		writeIndex = (writeIndex == QUEUE_SIZE) ? 0 : writeIndex;
	}

	/**
	 * Returns null when the image cannot be created; the exception is printed, not passed to the
	 * caller.
	 */
	public static Image loadImage(String name) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	public static Image[] loadMapImages(String[] imgName, int mapId) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		mapImages[mapId] = null;
		// Replaces any array already loaded for this map id, so images of the previous load for
		// that id are dropped.
		mapImages[mapId] = new Image[imgName.length];
		for (int i = 0; i < imgName.length; i++) {
			try {
				// A file that fails to load leaves its entry null and loading continues with the
				// next name; the images are read back through getMapImage.
				mapImages[mapId][i] = Image.createImage("/images/map/" + imgName[i] + ".png");
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Index must be within imageNames, or the array access throws.
	 */
	public static Image getImage(int index) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		Image image = images[index];
		// A failed load stays null and is retried on every later call.
		if (image == null) {
			images[index] = loadImage(imageNames[index]);
			image = images[index];
		}
		return image;
	}

	/**
	 * Loads the image on first use and applies the filter to it once; later calls return the kept
	 * image. A failed load stays null.
	 */
	public static Image getImageWithFilter(int index, int filter) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		// Checked before getImage, because getImage fills the cache and would hide whether this
		// call did the first load.
		boolean loaded = images[index] != null;
		Image image = getImage(index);
		if (!loaded && image != null) {
			// ROTATE_90 and ROTATE_270 have no case here, so for them the image stays unfiltered.
			switch (filter) {
			case FLIP_NONE:
				return image;
			case FLIP_H:
				images[index] = flipImageX(image);
				break;
			case FLIP_V:
				images[index] = flipImageY(image);
				break;
			case ROTATE_180:
				images[index] = rotateImage180(image);
				
				break;
			}
		}
		return images[index];
	}

	/**
	 * The map id comes from index alone; index must be at least MAP_IMAGE_BASE times the map id
	 * and that map must have been loaded.
	 */
	public static Image getMapImage(int index, int map) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return null;
		}
		int mapID = index / 100;
		int mapIndex = index % 100;
		return mapImages[mapID][mapIndex];
	}

	/**
	 * Builds a new image mirrored left to right; the source stays unchanged.
	 */
	public static Image flipImageX(Image source) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return null;
		}
		return Image.createImage(source, 0, 0,
			source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR);
	}

	/**
	 * TRANS_MIRROR_ROT180 mirrors and turns half a circle, which together flips the image top to
	 * bottom.
	 */
	public static Image flipImageY(Image source) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		return Image.createImage(source, 0, 0,
			source.getWidth(), source.getHeight(), Sprite.TRANS_MIRROR_ROT180);
	}

	/**
	 * Builds a new image turned by 180 degrees.
	 */
	public static Image rotateImage180(Image source) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return null;
		}
		return Image.createImage(source, 0, 0,
			source.getWidth(), source.getHeight(), Sprite.TRANS_ROT180);
	}

	/**
	 * Queues text without culling. drawQueued draws the slot as text only when type is 4.
	 */
	public static void addTextItem(byte type, String text, int x, int y,
			int anchor, int color, int layer) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		texts[writeIndex] = text;
		shapeType[writeIndex] = type;
		posX[writeIndex] = (short) x;
		posY[writeIndex] = (short) y;
		SpriteQueue.anchor[writeIndex] = anchor;
		SpriteQueue.color[writeIndex] = color;
		SpriteQueue.layer[writeIndex] = (short) layer;
		pushSlot();
	}

	/**
	 * Queues a rectangle, round rectangle or arc with its arc values and fill choice; width and
	 * height are cast to short, so values beyond the short range wrap.
	 */
	public static void addFilledShape(byte type, int x, int y, int w, int h,
			int arcW, int arcH, boolean filled, int anchor, int color, int layer) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		if (isVisible(x, y, w, h, anchor)) {
			shapeType[writeIndex] = type;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			drawWidth[writeIndex] = (short) w;
			drawHeight[writeIndex] = (short) h;
			arcWidth[writeIndex] = (short) arcW;
			arcHeight[writeIndex] = (short) arcH;
			SpriteQueue.filled[writeIndex] = filled;
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.color[writeIndex] = color;
			SpriteQueue.layer[writeIndex] = (short) layer;
			pushSlot();
		}
	}

	/**
	 * Sets neither filled nor the arc values, so drawQueued reads whatever the last item in this
	 * slot left in them.
	 */
	public static void addShape(byte type, int x, int y, int w, int h,
			int anchor, int color, int layer) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		if (isVisible(x, y, w, h, anchor)) {
			shapeType[writeIndex] = type;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			drawWidth[writeIndex] = (short) w;
			drawHeight[writeIndex] = (short) h;
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.color[writeIndex] = color;
			SpriteQueue.layer[writeIndex] = (short) layer;
			pushSlot();
		}
	}

	/**
	 * Like addShape but also sets filled; the arc values keep whatever the last item in this slot
	 * left in them.
	 */
	public static void addFlaggedShape(byte type, int x, int y, int w, int h,
			boolean filled, int anchor, int color, int layer) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		if (isVisible(x, y, w, h, anchor)) {
			shapeType[writeIndex] = type;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			drawWidth[writeIndex] = (short) w;
			drawHeight[writeIndex] = (short) h;
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.color[writeIndex] = color;
			SpriteQueue.filled[writeIndex] = filled;
			SpriteQueue.layer[writeIndex] = (short) layer;
			pushSlot();
		}
	}

	/**
	 * Each 5-byte record in table is tile index, x offset, y offset, mirrored x offset and
	 * transform. The tile index selects a row of source holding srcX, srcY, width and height as
	 * unsigned bytes. Offsets are signed bytes added to dx and dy. Example: record {3, -10, 0, 4,
	 * 0} with dx 100 and flipped gives x 104 and transform 1.
	 */
	public static void addTileDraws(byte imgIndex, int dx, int dy,
			boolean flipped, byte[][] source, byte[] table, int layer) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		for (int i = 0; i < table.length; i += 5) {
			int tileIndex = toUnsigned(table[i]);
			int offsetX = dx + table[i + (flipped ? 3 : 1)];
			int offsetY = dy + table[i + 2];
			int srcX = toUnsigned(source[tileIndex][0]);
			int srcY = toUnsigned(source[tileIndex][1]);
			int width = toUnsigned(source[tileIndex][2]);
			int height = toUnsigned(source[tileIndex][3]);
			// When flipped, XOR 1 toggles FLIP_NONE with FLIP_H and FLIP_V with ROTATE_180, so
			// each tile also mirrors.
			addImageRegion(imgIndex, offsetX, offsetY, srcX, srcY, width,
				height, ANCHOR_BOTTOM, flipped ? (byte) (table[i + 4] ^ 1)
					: table[i + 4], layer);
		}
	}

	/**
	 * Tests one bit: value 6 with index 1 gives (6 >> 1) & 1 = 1, so true.
	 */
	public static boolean testBit(short value, byte index) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return false;
		}
		return ((value >> index) & 0x01) == 1;
	}

	public static int toUnsigned(byte signed) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return 0;
		}
		// Maps a signed byte to 0 to 255: -1 becomes 255, while 100 stays 100.
		return signed >= 0 ? signed : signed + 256;
	}

	/**
	 * Treats y as the bottom edge of each rectangle and counts touching edges as overlap: x 0
	 * width 10 and x 10 width 10 overlap because 10 <= 10.
	 */
	public static boolean rectsOverlap(int x1, int y1, int width1,
			int height1, int x2, int y2, int width2, int height2) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return false;
		}
		int top1 = y1 - height1;
		int top2 = y2 - height2;
		return x1 <= x2 + width2 && x2 <= x1 + width1 && top1 <= top2 + height2
			&& top2 <= top1 + height1;
	}

	public static void addImageRegion(int imgIndex, int x, int y, int srcX, int srcY,
			int w, int h, int anchor, byte transform, int layer) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		if (isVisible(x, y, w, h, anchor)) {
			SpriteQueue.imageIndex[writeIndex] = (short) imgIndex;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			SpriteQueue.srcX[writeIndex] = (short) srcX;
			SpriteQueue.srcY[writeIndex] = (short) srcY;
			srcWidth[writeIndex] = (short) w;
			srcHeight[writeIndex] = (short) h;
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.transform[writeIndex] = transform;
			SpriteQueue.layer[writeIndex] = (short) layer;
			// Type 5 makes drawQueued hand the slot to drawImageRegion.
			shapeType[writeIndex] = 5; // image
			pushSlot();
		}
	}

	/**
	 * Queues the whole image. getImage must succeed, since a null image throws on getWidth;
	 * repeated getImage calls hit the cache.
	 */
	public static void addImageSprite(int imgIndex, int x, int y, int anchor,
			byte transform, int layer) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		if (isVisible(x, y, getImage(imgIndex).getWidth(),
			getImage(imgIndex).getHeight(), anchor)) {
			SpriteQueue.imageIndex[writeIndex] = (short) imgIndex;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			srcX[writeIndex] = 0;
			srcY[writeIndex] = 0;
			srcWidth[writeIndex] = (short) getImage(imgIndex).getWidth();
			srcHeight[writeIndex] = (short) getImage(imgIndex).getHeight();
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.transform[writeIndex] = transform;
			SpriteQueue.layer[writeIndex] = (short) layer;
			shapeType[writeIndex] = 5; // image
			pushSlot();
		}
	}

	public static void addImageFromBytes(int imgIndex, int x, int y, byte[] src,
			int anchor, byte transform, int layer) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		if (isVisible(x, y, src[2], src[3], anchor)) {
			SpriteQueue.imageIndex[writeIndex] = (short) imgIndex;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			// The four bytes are srcX, srcY, width and height, stored without toUnsigned, so only
			// values 0 to 127 come through as positive.
			srcX[writeIndex] = src[0];
			srcY[writeIndex] = src[1];
			srcWidth[writeIndex] = src[2];
			srcHeight[writeIndex] = src[3];
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.transform[writeIndex] = transform;
			SpriteQueue.layer[writeIndex] = (short) layer;
			shapeType[writeIndex] = 5; // image
			pushSlot();
		}
	}

	/**
	 * Same as addImageFromBytes, with src holding srcX, srcY, width and height as shorts.
	 */
	public static void addImageFromShorts(int imgIndex, int x, int y, short[] src,
			int anchor, byte transform, int layer) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		if (isVisible(x, y, src[2], src[3], anchor)) {
			SpriteQueue.imageIndex[writeIndex] = (short) imgIndex;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			srcX[writeIndex] = src[0];
			srcY[writeIndex] = src[1];
			srcWidth[writeIndex] = src[2];
			srcHeight[writeIndex] = src[3];
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.transform[writeIndex] = transform;
			SpriteQueue.layer[writeIndex] = (short) layer;
			shapeType[writeIndex] = 5; // image
			pushSlot();
		}
	}
	
	/**
	 * Same as addImageFromBytes, but the ints are cast to short, so values beyond the short range
	 * wrap.
	 */
	public static void addImageFromInts(int imgIndex, int x, int y, int[] src,
			int anchor, byte transform, int layer) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		if (isVisible(x, y, src[2], src[3], anchor)) {
			SpriteQueue.imageIndex[writeIndex] = (short) imgIndex;
			posX[writeIndex] = (short) x;
			posY[writeIndex] = (short) y;
			srcX[writeIndex] = (short) src[0];
			srcY[writeIndex] = (short) src[1];
			srcWidth[writeIndex] = (short) src[2];
			srcHeight[writeIndex] = (short) src[3];
			SpriteQueue.anchor[writeIndex] = anchor;
			SpriteQueue.transform[writeIndex] = transform;
			SpriteQueue.layer[writeIndex] = (short) layer;
			shapeType[writeIndex] = 5; // image
			pushSlot();
		}
	}

	/**
	 * Renders one slot by its shape type; index should be a slot recorded in pendingSlots, as
	 * other slots may hold stale data.
	 */
	public static void drawQueued(Graphics g, int index) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		switch (shapeType[index]) {
		case SHAPE_ROUND_RECT:
			int roundRectY = posY[index];
			// Any anchor other than ANCHOR_TOP is treated as bottom-anchored: posY 200 with height
			// 30 draws from y 170.
			if (anchor[index] != ANCHOR_TOP) {
				roundRectY = posY[index] - drawHeight[index];
			}
			g.setColor(color[index]);
			if (filled[index]) {
				g.fillRoundRect(posX[index], roundRectY, drawWidth[index],
					drawHeight[index], arcWidth[index], arcHeight[index]);
			} else {
				g.drawRoundRect(posX[index], roundRectY, drawWidth[index],
					drawHeight[index], arcWidth[index], arcHeight[index]);
			}
			break;
		case SHAPE_RECT:
			int rectY = posY[index];
			if (anchor[index] != ANCHOR_TOP) {
				rectY = posY[index] - drawHeight[index];
			}
			g.setColor(color[index]);
			if (filled[index]) {
				g.fillRect(posX[index], rectY, drawWidth[index], drawHeight[index]);
			} else {
				g.drawRect(posX[index], rectY, drawWidth[index], drawHeight[index]);
			}
			break;
		case SHAPE_ARC:
			int arcY = posY[index];
			if (anchor[index] != ANCHOR_TOP) {
				arcY = posY[index] - drawHeight[index];
			}
			g.setColor(color[index]);
			if (filled[index]) {
				g.fillArc(posX[index], arcY, drawWidth[index], drawHeight[index],
					arcWidth[index], arcHeight[index]);
			} else {
				g.drawArc(posX[index], arcY, drawWidth[index], drawHeight[index],
					arcWidth[index], arcHeight[index]);
			}
			break;
		case SHAPE_LINE:
			g.setColor(color[index]);
			// For lines, drawWidth and drawHeight are the end point's x and y, not sizes.
			g.drawLine(posX[index], posY[index], drawWidth[index],
				drawHeight[index]);
			break;
		case 4: // text
			drawText(g, texts[index], posX[index], posY[index], anchor[index],
				color[index]);
			// Clears the slot's string once drawn so the array does not keep it referenced.
			texts[index] = null;
			break;
		case 5: // image
			drawImageRegion(g, imageIndex[index], posX[index], posY[index],
				srcX[index], srcY[index], srcWidth[index], srcHeight[index],
				anchor[index], transform[index]);
			break;
		}
	}

	/**
	 * Sets the color on g before drawing, so later drawing on g uses this color.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static void drawImageRegion(Graphics g, int imgIndex, int x, int y,
			int srcX, int srcY, int width, int height, int anchor, int transform) {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		// Map images are found by index alone; the 0 passed as map is not read.
		Image img = imgIndex >= MAP_IMAGE_BASE 
			? getMapImage(imgIndex, 0) : getImage(imgIndex);
		if (isVisible(x, y, width, height, anchor)) {
			int render = 0;
			// FLIP_NONE, ROTATE_90 and ROTATE_270 fall through to 0, which draws untransformed.
			switch (transform) {
			case FLIP_H:
				render = Sprite.TRANS_MIRROR;
				break;
			case FLIP_V:
				render = Sprite.TRANS_MIRROR_ROT180;
				break;
			case ROTATE_180:
				render = Sprite.TRANS_ROT180;
				break;
			}
			// Trims a region that reaches the image edge: image width 64, srcX 50 and width 20
			// give 70 >= 64, so width becomes 14.
			if (srcX + width >= img.getWidth()) {
				width = img.getWidth() - srcX;
			}
			if (srcY + height >= img.getHeight()) {
				height = img.getHeight() - srcY;
			}
			// Skips regions left empty by trimming or with a negative source position.
			if (width > 0 && height > 0 && srcX >= 0 && srcY >= 0) {
				g.drawRegion(img, srcX, srcY, width, height, render, x,
					y, anchor);
			}
		}
	}

	/**
	 * Drops a cached image; the next getImage reloads it, and getImageWithFilter applies its
	 * filter again.
	 */
	public static void clearImage(int index) {
		if (SpriteQueue.guardA != IntegrityCheck.checks[18]) {
			return;
		}
		images[index] = null;
	}

	/**
	 * Clears the cache for every entry in imageNames; map images in mapImages are kept.
	 */
	public static void clearAllImages() {
		if (SpriteQueue.guardB != IntegrityCheck.checks[19]) {
			return;
		}
		for (int i = 0; i < images.length; i++) {
			clearImage(i);
		}
	}

}
