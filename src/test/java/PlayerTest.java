/*
 * Plays stage 0 with music on and the enemies cleared. It checks movement against the stage's high
 * wall, the HUD bar widths, enemy hits, and the death and continue screens. It also covers stat
 * and skill spending, the pause menu, and the stat and damage figures. Tests share one static
 * player and run in name order, and several rely on the one before. Test d starts a new game from
 * the title that c leaves, e opens the skill screen from the play state d ends in, and g
 * overwrites the stats e set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player on stage 0 (tutorials done, enemies out of play unless a test places one): moving,
 * the HUD, taking hits, falling, and the character, skill and pause screens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest extends GameRun {
	static Character player;

	@BeforeClass
	public static void toStageZero() {
		player = stageZeroAlone(true);
	}

	@Test
	public void aWalkRunJumpOntoTheWallFallAndLookDown() {
		// The walk is checked as a multiple of WALK and as at least five steps, not as an exact
		// count. Key events land with paints, so the frames between press and release can vary.
		int x = player.posX;
		hold(-4);
		frames(5);
		release(-4);
		frames(1);
		assertEquals("walking: 4 px a frame", 0, (player.posX - x) % Character.WALK);
		assertTrue(player.posX - x >= 5 * Character.WALK);
		x = player.posX;
		// A tap followed by a hold on the same direction starts a run, which shows as speed
		// becoming Character.RUN.
		press(-4);
		hold(-4);
		frames(5);
		release(-4);
		assertEquals(Character.RUN, player.speed);
		assertTrue(player.posX - x >= 5 * Character.RUN);
		// the high wall of stage 0 stops a walk and a standing jump
		frames(8);
		// This places the player just left of the wall. A walk stops at x 1612, and a standing
		// jump there comes back down to the ground line, y 383.
		player.posX = 1560;
		hold(-4);
		frames(15);
		assertEquals(1612, player.posX);
		press(-1);
		frames(15);
		assertEquals(1612, player.posX);
		assertEquals(383, player.posY);
		release(-4);
		// a running jump from its foot lands on it
		release(-4);
		// After letting go, a tap and hold starts a run. A jump during the run is waited on until
		// the player is on the wall top, y 335, with mode no longer 2.
		frames(8);
		press(-4);
		hold(-4);
		frames(2);
		assertEquals(Character.RUN, player.speed);
		press(-1);
		waitFor("landing on the wall", new Check() {
			public boolean met() {
				return player.posY == 335 && player.mode != 2;
			}
		});
		// and off its far side the player falls to the ground
		waitFor("the fall", new Check() {
			public boolean met() {
				return player.posX > 1728 && player.posY == 383 && player.mode != 2;
			}
		});
		release(-4);
		frames(2);
		// Holding down (-2) for 15 frames shakes the player and moves the camera down (camY
		// grows). Releasing the key ends the shake.
		int view = Camera.camY;
		hold(-2);
		frames(15);
		assertTrue(player.shaking);
		assertTrue(Camera.camY > view);
		release(-2);
		assertFalse(player.shaking);
	}

	@Test
	public void bTheHudBarsAndLevelShowThePlayersFigures() {
		// Two frames let the game recompute the bar widths from the new figures: half HP gives 20,
		// no MP gives 0, and a quarter of expMax gives 6. HP and MP are then refilled so later
		// tests start full.
		player.hp = player.maxHp / 2;
		player.mp = 0;
		player.exp = player.expMax / 4;
		frames(2);
		assertEquals(20, GameScreen2.instance.hpBarWidth);
		assertEquals(0, GameScreen2.instance.mpBarWidth);
		assertEquals(6, GameScreen2.instance.expBarWidth);
		player.hp = player.maxHp;
		player.mp = player.maxMp;
	}

	@Test
	public void cEnemyHitsCostHpByTheRulesSometimesMissAndTheBeatenPlayerMayContinue() {
		// Enemy 1 is brought back (state 0, hp 100) six pixels past the player's right edge. With
		// rolls(true) every chance roll succeeds, so its first attack is dodged. The test sees
		// this as the player's cooldown starting while HP stays the same.
		Character enemy = GameScreen2.instance.enemies[1];
		enemy.state = 0;
		enemy.hp = 100;
		enemy.posX = player.posX + player.width + 6;
		enemy.posY = player.posY;
		player.facingLeft = false;
		rolls(true);
		int hp = player.hp;
		waitFor("the enemy's attack", new Check() {
			public boolean met() {
				return player.cooldown > 0;
			}
		});
		assertEquals("a dodge costs nothing", hp, player.hp);
		rolls(false);
		waitFor("a hit", new Check() {
			public boolean met() {
				return player.hp < player.maxHp;
			}
		});
		// With failing rolls, a landed hit costs exactly the enemy's effectSeed less the player's
		// defense.
		assertEquals(enemy.effectSeed - player.defense, hp - player.hp);
		// At 1 HP the next hit ends the player, who passes through states 14, 12 and 13. In 13 the
		// continue prompt opens.
		player.hp = 1;
		waitForState(14);
		assertEquals(0, player.hp);
		assertEquals(6, player.state);
		waitForState(12);
		waitForState(13);
		assertEquals("the cursor starts on no", 1, GameScreen.counter);
		// Up moves the cursor to yes. Choosing it leads to stage select, and replaying stage 0
		// refills HP to maxHp.
		press(-1);
		press(-5);
		assertEquals("yes: stage select", 8, GameScreen.currentState);
		playStage(0);
		assertEquals(player.maxHp, player.hp);
		// This time the death state 12 is forced directly. Choosing no leads through the logo (18)
		// to the title.
		player.hp = 0;
		GameScreen.setState((byte) 12);
		waitForState(13);
		press(-5);
		assertEquals("no: the logo, then the title", 18, GameScreen.currentState);
		waitForState(0);
		GameScreen.selectedIndex = 1;
		frames(2);
	}

	@Test
	public void dTheCharacterScreenSpendsPoints() {
		// A fresh game is started, since c ended on the title. The right soft key in play opens
		// the character screen (15), whose cursor wraps from 0 up to 4 and back with key 56.
		newGame();
		playStage(0);
		clearEnemies();
		press(-7);
		assertEquals(15, GameScreen.currentState);
		press(-1);
		assertEquals(4, GameScreen.selectedIndex);
		press(56);
		assertEquals(0, GameScreen.selectedIndex);
		int hp = player.maxHp;
		// Fire on entry 0, constitution, raises it by one and maxHp by 10. It spends one point,
		// leaving 4.
		press(-5);
		assertEquals(5, player.constitution);
		assertEquals(hp + 10, player.maxHp);
		assertEquals(4, player.statPoints);
		press(-2);
		int attack = player.attack;
		int defense = player.defense;
		// Key 5 works like fire here. A strength point adds 2 attack, and 1 defense when the new
		// strength is even.
		press(53);
		assertEquals(attack + 2, player.attack);
		assertEquals(defense + (player.strength % 2 == 0 ? 1 : 0), player.defense);
		press(-2);
		press(-2);
		int dodge = player.dodge;
		press(-5);
		assertEquals(dodge + 2, player.dodge);
		press(-2);
		// Strength, agility and constitution each took one point, so two presses on the last
		// entry, luck, use up the remaining two. After that, fire changes nothing.
		press(-5);
		press(-5);
		assertEquals(0, player.statPoints);
		int luck = player.luck;
		press(-5);
		assertEquals("no point left: nothing changes", luck, player.luck);
		press(-7);
		assertEquals(11, GameScreen.currentState);
	}

	@Test
	public void eTheSkillScreenRaisesSkillsUpToFive() {
		// Seven skill points are given. Right from the character screen opens the skill screen
		// (17), where fire does nothing until down moves the cursor into the grid.
		player.skillPoints = 7;
		press(-7);
		press(-4);
		assertEquals(17, GameScreen.currentState);
		press(-5);
		assertEquals("no cell chosen: no point spent", 7, player.skillPoints);
		// down enters the grid at its first cell
		press(-2);
		assertEquals(0, GameScreen.selectedIndex);
		// Right from cell 0 skips the empty cell 1 and lands on cell 2, which raises
		// skillLevels[16]. Six presses stop at level 5, spending 5 points (7 to 2), and each level
		// adds 5 max MP.
		press(-4);
		assertEquals("the empty cell is skipped", 2, GameScreen.selectedIndex);
		int mp = player.maxMp;
		for (int i = 0; i < 6; i++) {
			press(-5);
		}
		assertEquals(5, GameScreen.skillLevels[16]);
		assertEquals(mp + 25, player.maxMp);
		assertEquals(2, player.skillPoints);
		// Two steps down from cell 2 reach cell 8, so each step moves three cells. That skill adds
		// 2 strength at once.
		press(-2);
		press(-2);
		assertEquals(8, GameScreen.selectedIndex);
		int strength = player.strength;
		press(-5);
		assertEquals(strength + 2, player.strength);
		// Three ups take the cursor off the top row. Right then goes back to the character screen
		// (15).
		press(-1);
		press(-1);
		press(-1);
		press(-4);
		assertEquals("up from the top row leaves the grid", 15, GameScreen.currentState);
		press(-7);
		assertEquals(11, GameScreen.currentState);
		// applyStats recomputes maxMp as 5 per perception point plus 25 for skill 16 at level 5.
		player.constitution = 4;
		player.applyStats();
		assertEquals("skill 16 keeps its MP through applyStats", player.perception * 5 + 25, player.maxMp);
	}

	@Test
	public void fThePauseMenuResumesOpensScreensAndReturnsWithTheStageMusic() {
		// The left soft key in play opens the pause menu (19). Its entries are 0 resume, 1 title,
		// 2 help, 3 about, 4 settings and 5 exit. After each screen returns, the cursor is back at
		// 0, so up from 0 wraps to exit. Coming back from help restarts the stage's track, 1.
		press(-6);
		assertEquals(19, GameScreen.currentState);
		press(-5);
		assertEquals(11, GameScreen.currentState);
		press(-6);
		press(-2);
		press(-2);
		press(-5);
		assertEquals("help", 2, GameScreen.currentState);
		assertEquals(-1, GameScreen.sound.track);
		press(-7);
		assertEquals(19, GameScreen.currentState);
		assertEquals("the stage's music", 1, GameScreen.sound.track);
		press(-2);
		press(-2);
		press(-2);
		press(-5);
		assertEquals("about", 3, GameScreen.currentState);
		press(-7);
		assertEquals(19, GameScreen.currentState);
		press(-2);
		press(-2);
		press(-2);
		press(-2);
		press(-5);
		assertEquals("settings", 4, GameScreen.currentState);
		press(-7);
		assertEquals(19, GameScreen.currentState);
		press(-1);
		press(-5);
		assertEquals("exit", 5, GameScreen.currentState);
		// Exit is left by setting state 19 again. Entry 1 then goes through the logo (18) to the
		// title, with title track 0.
		GameScreen.setState((byte) 19);
		GameScreen.selectedIndex = 1;
		press(-5);
		assertEquals("back to the title", 18, GameScreen.currentState);
		assertEquals(0, GameScreen.sound.track);
		waitForState(0);
	}

	@Test
	public void gTheStatsFollowTheirRules() {
		// These are worked figures for level 3 with these five stats and skill 16 at 0. The MP
		// part follows the rule e showed: perception 6 × 5 = 30 with no skill bonus.
		player.level = 3;
		player.constitution = 7;
		player.strength = 9;
		player.agility = 4;
		player.perception = 6;
		player.luck = 5;
		GameScreen.skillLevels[16] = 0;
		player.applyStats();
		assertEquals(70, player.maxHp);
		assertEquals(70, player.hp);
		assertEquals(30, player.maxMp);
		assertEquals(30, player.mp);
		assertEquals(22, player.attack);
		assertEquals(4, player.defense);
		assertEquals(8, player.dodge);
		assertEquals(12, player.magic);
		assertEquals(10, player.critical);
		assertEquals(120, player.expMax);
	}

	@Test
	public void hWavesAndStrikesCountDoubleAndAHitGuardsForTenFrames() {
		// Rolls fail and the cooldown is 0, so nothing guards. Type 1 with 20 counts double, 40,
		// less defense 4, which is 36. That hit sets a guard that stops the next call. With the
		// guard cleared, type 3 with 2 falls below zero after defense but still costs 1.
		rolls(false);
		player.state = 0;
		player.cooldown = 0;
		player.hp = 70;
		player.playEffect(1, 20, 0);
		assertEquals(70 - (40 - 4), player.hp);
		player.playEffect(0, 20, 0);
		assertEquals("no second hit while guarded", 34, player.hp);
		player.cooldown = 0;
		player.state = 0;
		player.playEffect(3, 2, 0);
		assertEquals("at least 1", 33, player.hp);
	}
}
