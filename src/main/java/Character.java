/**
 * The player and every enemy. The player is made by GameScreen2's constructor and keeps kind 0;
 * an enemy gets its kind, place and figures from a spawn row through init. posX is the body's
 * left edge and posY its feet.
 */
public final class Character extends Entity {
	/**
	 * Walk and run speeds, and the start speeds of a standing and a running jump, in px a
	 * frame. Gravity adds 2 a frame, so a jump rises 42 px and a running one 72.
	 */
	static final int WALK = 4;
	static final int RUN = 8;
	static final int JUMP = 12;
	static final int RUN_JUMP = 16;
	/**
	 * The melee chain: anims 24, 19, 22 and 7, three frames each.
	 */
	static final byte[] CHAIN = { 24, 19, 22, 7 };
	/**
	 * MP each special costs, by phase: shuriken, charm, chidori, great fireball, fire, water, earth.
	 */
	static final int[] MP_COST = { 5, 10, 10, 15, 10, 10, 10 };
	/**
	 * Hit width and height of the thrown specials, by projectile type 0 to 3: their drawIcon cells.
	 */
	static final int[][] THROW_SIZE = { { 18, 13 }, { 29, 7 }, { 32, 16 }, { 10, 9 } };
	/**
	 * Body size and attack frames by kind (0 is the player); the frames are isInRange's.
	 */
	static final byte[] WIDTHS = { 20, 24, 24, 24, 24, 28, 28, 30, 30, 30 };
	static final byte[] HEIGHTS = { 40, 40, 40, 38, 26, 20, 16, 46, 46, 46 };
	static final byte[][] ATTACKS = { {}, { 11, 12 }, { 6, 5 }, { 8 }, { 4 }, {}, {}, { 15 }, { 9, 10 }, {} };

	GameScreen2 game;
	int exp, expMax, statPoints, skillPoints;
	int strength, constitution, agility, perception, luck;
	int hp, maxHp, mp, maxMp, dodge, magic, critical;
	int drawX, drawY;
	boolean facingLeft;
	int frontReach = 12, backReach = 4;
	int offsetY, extraHeight;
	int zLayer = 40;
	int anim;
	boolean shaking, hidden, hudHidden, ready, bossActive;
	/**
	 * The special that key 9 releases, 0 to 6 (MP_COST's order); mode is 0 standing, 1 moving on
	 * the ground, 2 in the air; recoverTime is how many frames the charm holds an enemy.
	 */
	int phase, mode, recoverTime;
	boolean canAct = true, canHit = true, hitThisFrame, paused;
	int recoverTimer, hitCooldown, effectSeed;
	private int homeX, reward, lastDirection, lastPress;
	private boolean chainNext;

	public Character(GameScreen2 game) {
		this.game = game;
		width = WIDTHS[0];
		height = HEIGHTS[0];
	}

	/**
	 * The figures that follow from the five stats and the level; hp and mp fill up. Each level of
	 * skill 16 keeps the 5 MP that the skill screen gives it.
	 */
	public void applyStats() {
		maxHp = constitution * 10;
		maxMp = perception * 5 + GameScreen.skillLevels[16] * 5;
		attack = strength * 2 + agility;
		defense = strength / 2;
		dodge = agility * 2;
		magic = perception * 2;
		critical = luck * 2;
		expMax = level * 40;
		hp = maxHp;
		mp = maxMp;
	}

	/**
	 * Loading step 6: the stage starts at its left edge, facing right, standing still.
	 */
	public void setStage(int stage) {
		posX = 40;
		dirX = 0;
		dirY = 0;
		facingLeft = false;
		shaking = false;
		state = 0;
		cooldown = 0;
	}

	/**
	 * Loading step 9, after the map: on the lowest ground of the start column, full hp and mp,
	 * ready for the keys.
	 */
	public void reset() {
		posY = Camera.mapSize[1] * Camera.tileSize - 1;
		while (!GameScreen2.camera.isGap(posX + width / 2, posY) && posY > 0) {
			posY -= Camera.tileSize;
		}
		hp = maxHp;
		mp = maxMp;
		ready = true;
		mode = 0;
		updateFrame();
	}

	/**
	 * An enemy from its spawn row {x, y, kind, reward, range, level}.
	 */
	public void init(short[] row) {
		posX = homeX = row[0];
		posY = row[1];
		kind = (byte) row[2];
		reward = row[3];
		range = row[4];
		level = row[5];
		width = WIDTHS[kind];
		height = HEIGHTS[kind];
		frontReach = 8;
		backReach = 8;
		maxHp = (20 + 4 * level) * (kind >= 7 ? 3 : 1);
		hp = maxHp;
		defense = level / 5;
		effectSeed = level + 5;
		speed = kind >= 7 ? 3 : 2;
		facingLeft = true;
		zLayer = 30;
		game.loadCharacterAssets(kind);
		drawX = posX;
		drawY = posY;
	}

	/**
	 * Gameplay keys: left and right walk, a second press within 5 frames runs, raising dust; up
	 * jumps; down looks ahead; 5 attacks and chains; 7 switches the special, 9 releases it; 0
	 * moves beside an enemy on screen and strikes.
	 */
	public void handleKey(int code) {
		if (!ready || state == 6) {
			return;
		}
		switch (code) {
		case GameScreen.KEY_LEFT:
		case GameScreen.KEY_RIGHT:
			int direction = code == GameScreen.KEY_LEFT ? -1 : 1;
			speed = direction == lastDirection && GameScreen2.frameCount - lastPress <= 5 ? RUN : WALK;
			if (speed == RUN) {
				GameScreen2.queueEffect(posX, posY, (byte) 11, direction < 0 ? 0 : 1, 0, 0);
			}
			lastDirection = direction;
			lastPress = GameScreen2.frameCount;
			dirX = direction;
			break;
		case GameScreen.KEY_UP:
			if (state == 0 && mode != 2) {
				dirY = dirX != 0 && speed == RUN ? -RUN_JUMP : -JUMP;
			}
			break;
		case GameScreen.KEY_DOWN:
			shaking = true;
			break;
		case GameScreen.KEY_5:
			if (state == 4) {
				chainNext = true;
			} else if (state == 0) {
				state = 4;
				frame = 0;
				timer = 3;
				chainNext = false;
			}
			break;
		case GameScreen.KEY_7:
			phase = (phase + 1) % MP_COST.length;
			break;
		case GameScreen.KEY_9:
			if (state == 0 && mp >= MP_COST[phase]) {
				release();
			}
			break;
		case GameScreen.KEY_0:
			if (state == 0) {
				state = 33;
				timer = 7;
				game.targetIndex = -1;
			}
			break;
		}
	}

	public void handleKeyReleased(int code) {
		if (code == GameScreen.KEY_LEFT && dirX < 0 || code == GameScreen.KEY_RIGHT && dirX > 0) {
			dirX = 0;
		}
		if (code == GameScreen.KEY_DOWN) {
			shaking = false;
		}
	}

	/**
	 * Key 9: the chosen special, its MP paid. Skill levels 1, 2 and 4 raise their damage in
	 * setAttack; shuriken level 2 adds a throw upward and level 4 one downward.
	 */
	private void release() {
		mp -= MP_COST[phase];
		int front = facingLeft ? posX - 20 : posX + width;
		int flip = facingLeft ? 0 : 1;
		state = 7;
		timer = 4;
		switch (phase) {
		case 0:
			throwStar(3, front);
			if (GameScreen.skillLevels[1] >= 2) {
				throwStar(8, front);
			}
			if (GameScreen.skillLevels[1] >= 4) {
				throwStar(9, front);
			}
			break;
		case 1:
			state = 20;
			timer = 15;
			recoverTime = 20 + 5 * GameScreen.skillLevels[16];
			GameScreen2.queueEffect(posX, posY, (byte) 10, flip, 0, 0);
			break;
		case 2:
			state = 21;
			timer = 9;
			GameScreen2.queueEffect(posX, posY, (byte) 6, flip, 0, 0);
			break;
		case 3:
			state = 27;
			timer = 12;
			GameScreen2.addProjectile(facingLeft ? posX : posX + width, posY, 4, facingLeft, 0, 0, 0, 0, 0, GameScreen2.playerHits);
			break;
		default:
			int type = phase - 4;
			GameScreen2.addProjectile(front, posY - 12, type, facingLeft, 0, 0, THROW_SIZE[type][0], THROW_SIZE[type][1], 0, GameScreen2.playerHits);
			break;
		}
	}

	private void throwStar(int type, int x) {
		GameScreen2.addProjectile(x, posY - 16, type, facingLeft, 0, 0, THROW_SIZE[3][0], THROW_SIZE[3][1], 0, GameScreen2.playerHits);
	}

	/**
	 * One gameplay frame, before the camera follows: moves, falls, meets the map, counts the
	 * timers and picks the frame. Enemies go through updateEnemy.
	 */
	public void update() {
		if (kind != 0) {
			updateEnemy();
			return;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		switch (state) {
		case 0:
			if (dirX != 0) {
				facingLeft = dirX < 0;
				move(dirX * speed);
			}
			break;
		case 4:
			if (--timer <= 0) {
				if (chainNext && frame < CHAIN.length - 1) {
					frame++;
					timer = 3;
					chainNext = false;
				} else {
					state = 0;
				}
			}
			break;
		case 5:
			move(facingLeft ? 4 : -4);
			endState();
			break;
		case 21:
			move(facingLeft ? -12 : 12);
			if (timer == 1) {
				GameScreen2.queueEffect(posX, posY, (byte) 7, facingLeft ? 0 : 1, 0, 0);
			}
			endState();
			break;
		case 33:
			// One paint after the key, updateTarget has looked for an enemy on screen.
			if (--timer == 5) {
				if (game.targetIndex < 0) {
					state = 0;
					break;
				}
				GameScreen2.queueEffect(posX, posY, (byte) 13, facingLeft ? 0 : 1, 0, 0);
				posX = game.targetX;
				posY = game.targetY;
				facingLeft = game.targetFacing;
				dirY = 0;
				GameScreen2.queueEffect(posX, posY, (byte) 9, facingLeft ? 0 : 1, 0, 0);
			}
			if (timer <= 0) {
				state = 0;
			}
			break;
		case 7:
		case 20:
		case 27:
			endState();
			break;
		}
		fall();
		if (GameScreen2.camera.locked && posX < GameScreen2.camera.scrollLimit) {
			posX = GameScreen2.camera.scrollLimit;
		}
		updateFrame();
	}

	private void endState() {
		if (--timer <= 0) {
			state = 0;
		}
	}

	/**
	 * Where the sprite draws this frame, and which frame: the opening transition calls this
	 * alone.
	 */
	public void updateFrame() {
		drawX = posX;
		drawY = posY;
		switch (state) {
		case 4:
			anim = CHAIN[frame];
			break;
		case 5:
		case 6:
			anim = state;
			break;
		case 7:
		case 20:
		case 27:
			anim = 8;
			break;
		case 21:
			anim = 2;
			break;
		case 33:
			anim = timer <= 5 ? 33 : 0;
			break;
		default:
			anim = mode == 2 ? (dirY < 0 ? 3 : 4) : mode == 1 ? (speed == RUN ? 2 : 1) : shaking ? 10 : 0;
		}
	}

	/**
	 * The dialogue screen's only player call: the frame and the sprite.
	 */
	public void updateAnim() {
		updateFrame();
		render();
	}

	/**
	 * 0 stands still (a dialogue opens); 1 lies beaten.
	 */
	public void setAction(byte action) {
		dirX = 0;
		shaking = false;
		state = action == 1 ? 6 : 0;
	}

	/**
	 * The player is hit: 0 an enemy's melee, 1 a wave, 2 a strike, 3 a touch. Waves and strikes
	 * count double. A dodge roll shows "miss"; either way the next 10 frames take no hit. At hp 0
	 * the player falls and the game turns to the beaten screen (14).
	 */
	public void playEffect(int type, int seed, int layer) {
		if (cooldown > 0 || state == 6 || state == 21 || state == 33) {
			return;
		}
		cooldown = 10;
		int flip = facingLeft ? 0 : 1;
		if (GameScreen2.rollChance(dodge)) {
			GameScreen2.queueEffect(posX, posY, (byte) 16, flip, 0, 0);
			return;
		}
		int damage = Math.max(1, seed * (type == 1 || type == 2 ? 2 : 1) - defense);
		hp -= damage;
		GameScreen2.queueEffect(posX, posY - height, (byte) 5, flip, 0, damage);
		GameScreen2.queueEffect(posX - 4, posY - 10, (byte) 15, flip, 0, 0);
		state = 5;
		timer = 4;
		if (hp <= 0) {
			hp = 0;
			setAction((byte) 1);
			GameScreen.setState((byte) 14);
		}
	}

	/**
	 * An enemy is hit: 0 melee, 1 shuriken, 2 chidori's touch, 3 great fireball, 4 to 6 fire,
	 * water and earth. Skills 1, 2 and 4 add 20% a level; a heavy hit adds half; a critical roll
	 * doubles. Beaten, the enemy dies and the player gains its exp; a beaten boss finishes its
	 * script entry and opens the stage's exit.
	 */
	public void setAttack(int code, boolean heavy) {
		Character player = GameScreen2.player;
		int power;
		switch (code) {
		case 0:
			power = player.attack;
			break;
		case 1:
			power = player.attack * (5 + GameScreen.skillLevels[1]) / 5;
			break;
		case 2:
			power = (player.attack + player.magic) * (5 + GameScreen.skillLevels[4]) / 5;
			break;
		case 3:
			power = player.magic * 2 * (5 + GameScreen.skillLevels[2]) / 5;
			break;
		default:
			power = player.magic;
		}
		if (heavy) {
			power += power / 2;
		}
		power += game.randomInt(power / 5 + 1);
		if (GameScreen2.rollChance(player.critical)) {
			power *= 2;
		}
		int damage = Math.max(1, power - defense);
		hp -= damage;
		facingLeft = player.posX < posX;
		GameScreen2.queueEffect(posX, posY - height, (byte) 5, 1, 0, damage);
		GameScreen2.queueEffect(posX, posY - 10, (byte) 15, facingLeft ? 1 : 0, 0, 0);
		if (hp > 0) {
			state = 12;
			timer = heavy ? 6 : 4;
			return;
		}
		hp = 0;
		state = 13;
		timer = 6;
		player.gainExp(level + reward);
		if (kind >= 7) {
			game.stageDone[game.scriptIndex] = 1;
			GameScreen2.camera.cutscene = false;
		}
	}

	/**
	 * Each level-up, up to GameScreen.MAX_LEVEL, adds 3 stat points and a skill point.
	 */
	private void gainExp(int gain) {
		exp += gain;
		while (exp >= expMax && level < GameScreen.MAX_LEVEL) {
			exp -= expMax;
			level++;
			statPoints += 3;
			skillPoints++;
			applyStats();
			GameScreen2.queueEffect(posX + width / 2, posY, (byte) 12, 1, 0, 0);
		}
		exp = Math.min(exp, expMax);
	}

	/**
	 * An enemy's frame: patrol around its spawn point, or face and close on the player in its
	 * range and attack when near. A charmed enemy stands still, one that cannot hit does not
	 * attack, and a boss waits for its dialogue. Bosses also fire: hong its waves, dingci its
	 * strike; ya and the contact kinds hurt by touch.
	 */
	private void updateEnemy() {
		if (state == 15) {
			return;
		}
		if (recoverTimer > 0) {
			recoverTimer--;
		}
		if (hitCooldown > 0) {
			hitCooldown--;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		mode = 0;
		// a dialogue has ended: a living enemy starts afresh and waits a moment
		if (paused && hp > 0) {
			state = 0;
			cooldown = 10;
		}
		paused = false;
		Character player = GameScreen2.player;
		int gap = player.posX > posX ? player.posX - posX - width : posX - player.posX - player.width;
		switch (state) {
		case 13:
			if (--timer <= 0) {
				state = 15;
			}
			break;
		case 12:
			move(facingLeft ? 3 : -3);
			endState();
			break;
		case 4:
			if (--timer <= 0) {
				if (++frame < ATTACKS[kind].length) {
					timer = 3;
				} else {
					state = 0;
					cooldown = 15;
				}
			}
			break;
		case 32:
			walk(facingLeft ? -6 : 6);
			// the charge counts down like the touch of state 8
		case 8:
			if (--timer <= 0) {
				state = 0;
				cooldown = 20;
			}
			break;
		default:
			if (!canAct || player.bossActive) {
				break;
			}
			if (Math.abs(player.posX - posX) < range && Math.abs(player.posY - posY) < 100) {
				facingLeft = player.posX < posX;
				boolean sameLevel = Math.abs(player.posY - posY) < 30;
				if (canHit && cooldown == 0 && sameLevel && gap < (kind == 9 ? 80 : kind == 5 || kind == 6 ? 4 : 12)) {
					attackPlayer();
				} else if (canHit && delay <= 0 && (kind == 7 || kind == 8) && gap >= 12) {
					fire(gap);
				} else if (gap > 6) {
					walk(facingLeft ? -speed : speed);
				}
			} else {
				if (posX <= homeX - range / 2) {
					facingLeft = false;
				} else if (posX >= homeX + range / 2) {
					facingLeft = true;
				}
				walk(facingLeft ? -1 : 1);
			}
		}
		if (delay > 0) {
			delay--;
		}
		fall();
		drawX = posX;
		drawY = posY;
		anim = state == 12 ? 2 : state == 13 ? 3 : state == 4 ? ATTACKS[kind][frame] : mode == 1 ? 1 : 0;
	}

	/**
	 * Kinds 5 and 6 touch (state 8), ya charges (state 32), the rest swing their attack frames.
	 */
	private void attackPlayer() {
		if (kind == 5 || kind == 6) {
			state = 8;
			timer = 6;
		} else if (kind == 9) {
			state = 32;
			timer = 10;
		} else {
			state = 4;
			frame = 0;
			timer = 3;
		}
	}

	/**
	 * hong sends a wave, the standing one (5) up close and the running one (6) from afar;
	 * dingci sends its strike (7).
	 */
	private void fire(int gap) {
		int type = kind == 8 ? 7 : gap < 60 ? 5 : 6;
		GameScreen2.addProjectile(facingLeft ? posX - 20 : posX + width, posY, type, facingLeft, 0, 0, 0, 0, 0, GameScreen2.projectiles);
		delay = game.randomRange(30, 50);
	}

	/**
	 * An enemy keeps to its ground: a ledge or a wall ahead turns it round.
	 */
	private void walk(int dx) {
		int foot = dx < 0 ? posX + dx : posX + width + dx;
		if (GameScreen2.camera.isGap(foot, posY + 1) || !move(dx)) {
			facingLeft = !facingLeft;
		}
		mode = 1;
	}

	/**
	 * Moves sideways up to dx px; a wall at the feet, the middle or the head stops the body.
	 */
	private boolean move(int dx) {
		Camera camera = GameScreen2.camera;
		int step = dx < 0 ? -1 : 1;
		for (int moved = 0; moved != dx; moved += step) {
			int edge = step < 0 ? posX - 1 : posX + width;
			if (camera.isWall(edge, posY) || camera.isWall(edge, posY - height / 2) || camera.isWall(edge, posY - height + 1)) {
				return false;
			}
			posX += step;
		}
		return true;
	}

	/**
	 * Rises or falls one frame: the head stops at a ceiling, the feet land on the top of a tile,
	 * the player's with a puff of dust. Sets mode for the frame; an enemy's walk sets its own.
	 */
	private void fall() {
		Camera camera = GameScreen2.camera;
		boolean falling = dirY > 0;
		for (int step = dirY; step < 0; step++) {
			if (camera.isCeiling(posX + width / 2, posY - height - 1)) {
				dirY = 0;
				break;
			}
			posY--;
		}
		for (int step = 0; step < dirY && !onGround(); step++) {
			posY++;
		}
		dirY = onGround() && dirY >= 0 ? 0 : Math.min(dirY + 2, 12);
		if (falling && dirY == 0 && kind == 0) {
			GameScreen2.queueEffect(posX, posY, (byte) 1, 1, 0, 0);
		}
		if (dirY != 0 || !onGround()) {
			mode = 2;
		} else if (kind == 0) {
			mode = dirX != 0 && state == 0 ? 1 : 0;
		}
	}

	private boolean onGround() {
		return (posY + 1) % Camera.tileSize == 0 && !GameScreen2.camera.isGap(posX + width / 2, posY + 1);
	}

	/**
	 * Queues the sprite: the player from roleClips and roleFrames on image 46, enemies from their
	 * kind's tables, or, for kinds 3 and 4, from spriteRects and enemySpriteRects.
	 */
	public void render() {
		if (hidden) {
			return;
		}
		byte flip = facingLeft ? SpriteQueue.FLIP_H : SpriteQueue.FLIP_NONE;
		byte image;
		byte[][] clips;
		byte[][] frames;
		switch (kind) {
		case 3:
			SpriteQueue.addImageFromBytes(18, drawX, drawY, GameScreen2.spriteRects[anim], SpriteQueue.ANCHOR_BOTTOM, flip, zLayer);
			return;
		case 4:
			SpriteQueue.addImageFromShorts(60, drawX, drawY, GameScreen2.enemySpriteRects[anim], SpriteQueue.ANCHOR_BOTTOM, flip, zLayer);
			return;
		case 1:
			image = 38;
			clips = GameScreen2.nanxiaorenClips;
			frames = GameScreen2.nanxiaorenFrames;
			break;
		case 2:
			image = 43;
			clips = GameScreen2.nvxiaorenClips;
			frames = GameScreen2.nvxiaorenFrames;
			break;
		case 5:
			image = 59;
			clips = GameScreen2.wuyaClips;
			frames = GameScreen2.wuyaFrames;
			break;
		case 6:
			image = 29;
			clips = GameScreen2.maochongClips;
			frames = GameScreen2.maochongFrames;
			break;
		case 7:
			image = 23;
			clips = GameScreen2.hongClips;
			frames = GameScreen2.hongFrames;
			break;
		case 8:
			image = 14;
			clips = GameScreen2.dingciClips;
			frames = GameScreen2.dingciFrames;
			break;
		case 9:
			image = 62;
			clips = GameScreen2.yaClips;
			frames = GameScreen2.yaFrames;
			break;
		default:
			image = 46;
			clips = GameScreen2.roleClips;
			frames = GameScreen2.roleFrames;
		}
		SpriteQueue.addTileDraws(image, drawX, drawY, facingLeft, clips, frames[anim], zLayer);
	}
}
