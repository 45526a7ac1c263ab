/**
 * Holds the mutable state of a game object as public fields with no methods, so any code holding
 * an instance reads and writes them directly; being abstract, it is used only through subclasses.
 * A few fields start at nonzero defaults: maxFrames 5, frameRate 6, anchorMode 4, scale 1,
 * priority 3, hitRadius 5 and layer 2. All other fields start at zero or false. The byte constants
 * name object kinds and action modes.
 */
public abstract class Entity {
	
	public int state = 0;
	public int delay;
	public int maxFrames = 5;
	public int frameRate = 6;

	public boolean active;
	public byte kind;

	public int posX, posY;
	public int dirX, dirY;
	public int speed;
	public int width, height;
	public int zOrder;

	public int anchorMode = 4;
	public int scale = 1;
	public int alpha;
	public int rotation;

	public int hitPoints;
	public byte team;
	public int mana;
	public int priority = 3;
	public int hitRadius = 5;

	public int attack;
	public int defense;
	public int level;
	public int score;

	public int timer;
	public int cooldown;

	public int layer = 2;
	public int flags = 0;

	public int duration;

	public int range;
	public byte group;
	public short extra;
	public short value;
	public int tag;
	public int index;
	public int param;

	public static final byte TYPE_NONE = 0;
	public static final byte TYPE_PLAYER = 1;
	public static final byte TYPE_ENEMY = 2;
	public static final byte TYPE_ITEM = 3;

	/**
	 * Mode codes cover 0 to 33 with each value used once, but 15 to 18 are declared after 28, so
	 * check the whole list before choosing a new code.
	 */
	public static final byte MODE_IDLE    = 0;
	public static final byte MODE_WALK    = 1;
	public static final byte MODE_RUN     = 2;
	public static final byte MODE_JUMP    = 3;
	public static final byte MODE_ATTACK  = 4;
	public static final byte MODE_HIT     = 5;
	public static final byte MODE_DIE     = 6;
	public static final byte MODE_SKILL   = 7;
	public static final byte MODE_STUN    = 8;
	public static final byte MODE_GUARD   = 9;
	public static final byte MODE_CHARGE  = 10;
	public static final byte MODE_CLEAVE  = 11;
	public static final byte MODE_CAST    = 12;
	public static final byte MODE_SPAWN   = 13;
	public static final byte MODE_FLEE    = 14;

	public static final byte MODE_BLOCK = 19;
	public static final byte MODE_DODGE = 20;
	public static final byte MODE_PARRY = 21;
	public static final byte MODE_TAUNT = 22;
	public static final byte MODE_ROAR  = 23;
	public static final byte MODE_SLEEP = 24;
	public static final byte MODE_WAKE  = 25;
	public static final byte MODE_SPIN  = 26;
	public static final byte MODE_LEAP  = 27;
	public static final byte MODE_SHIELD= 28;

	public static final byte MODE_HEAL = 15;
	public static final byte MODE_BUFF = 16;
	public static final byte MODE_DEBUFF = 17;
	public static final byte MODE_SUMMON = 18;

	public static final byte MODE_BURST = 29;
	public static final byte MODE_CHANNEL = 30;
	public static final byte MODE_RETREAT = 31;
	public static final byte MODE_REVIVE = 32;
	public static final byte MODE_EXIT = 33;

	/**
	 * The animation counters start at zero, like the other fields without an initializer.
	 */
	public int frame, frameCount, animTime;
}
