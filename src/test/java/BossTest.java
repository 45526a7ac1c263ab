/*
 * Drives the three scripted boss fights and the ending through GameRun's helpers on one shared
 * game, one test after another in name order. toStageSelect marks the first two stageDone entries.
 * Each test first reaches its boss with meetBoss, which walks the player to the stage's last
 * screen and through the boss dialogue. fightAndWin then waits for a single hit and forces the win
 * through setAttack. Damage is checked against Character's formulas: a wave or a strike counts the
 * boss's effectSeed twice, and a touch or melee counts it once, each less the player's defense.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The three scripted boss fights of stages 2, 5 and 8, and the game's end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest extends GameRun {
	static Character player;

	@BeforeClass
	public static void toStageSelect() {
		startToTitle(false);
		newGame();
		GameScreen2.instance.stageDone = new byte[] { 1, 1, 0, 0, 0 };
		player = GameScreen2.player;
	}

	/**
	 * Plays the stage to its last screen, where the boss appears and the view locks, then on to
	 * its dialogue and through it. Returns the boss.
	 */
	static Character meetBoss(int stage, int kind, int chapter) {
		playStage(stage);
		int mapWidth = Camera.mapSize[0] * Camera.tileSize;
		player.posX = mapWidth - 300;
		// playEffect returns at once while cooldown is above 0, and it falls by only one a frame,
		// so this value keeps the player unhurt on the walk up.
		player.cooldown = 1000000;
		frames(2);
		assertFalse(GameScreen2.camera.locked);
		player.posX = mapWidth - 230;
		frames(2);
		Character boss = GameScreen2.instance.enemies[0];
		assertEquals(1, GameScreen2.instance.enemies.length);
		assertEquals(kind, boss.kind);
		assertTrue(GameScreen2.camera.locked && GameScreen2.camera.cutscene);
		assertTrue("the boss waits for its dialogue", player.bossActive);
		frames(20);
		// The 240 px view width comes off the map width, so the locked view ends flush with the
		// map's right edge.
		assertEquals(mapWidth - 240, Camera.camX);
		hold(-4);
		waitForState(10);
		release(-4);
		assertFalse(player.bossActive);
		assertEquals(chapter, GameScreen.chapter);
		readDialogue();
		return boss;
	}

	/**
	 * Lets the boss fight until it has hit the player for one of the given damages, then beats
	 * it and leaves by the right edge.
	 */
	static void fightAndWin(Character boss, int damage, int orDamage) {
		rolls(false);
		player.maxHp = 5000;
		player.hp = 5000;
		player.cooldown = 0;
		// The baseline is taken after the player's hp is raised to 5000, so any later drop is one
		// boss hit.
		final int hp = player.hp;
		waitFor("the boss's attack", new Check() {
			public boolean met() {
				return player.hp < hp;
			}
		});
		// Either amount may come first: a wave or a strike doubles effectSeed, and the other hits
		// count it once.
		assertTrue(hp - player.hp == damage || hp - player.hp == orDamage);
		player.cooldown = 1000000;
		// Half the boss's hp; the boss bar is read two frames later.
		boss.hp = boss.maxHp / 2;
		frames(2);
		assertEquals("the boss bar", 25, GameScreen2.instance.hpBarWidth);
		// With hp 1 any hit ends the fight, since setAttack deals at least 1. A beaten enemy of
		// kind 7 or above marks its script entry done and clears cutscene.
		boss.hp = 1;
		boss.state = 0;
		boss.setAttack(0, false);
		assertEquals(1, GameScreen2.instance.stageDone[GameScreen2.instance.scriptIndex]);
		assertFalse("the exit opens", GameScreen2.camera.cutscene);
		hold(-4);
		waitForState(12);
		release(-4);
	}

	@Test
	public void aHongFightsWithItsWaves() {
		Character boss = meetBoss(2, 7, 2);
		final int[] type = new int[1];
		waitFor("a wave", new Check() {
			public boolean met() {
				for (int i = 0; i < GameScreen2.projectiles.size(); i++) {
					type[0] = ((int[]) GameScreen2.projectiles.elementAt(i))[2];
				}
				// type[0] ends holding the type of the last projectile, and it keeps its old value
				// while the list is empty.
				return type[0] == 5 || type[0] == 6;
			}
		});
		// two waves alive at once reach the player through the boss, enemies[0]
		rolls(false);
		// With canAct false, updateEnemy's default branch breaks, so the boss stops acting while
		// the waves are counted.
		boss.canAct = false;
		boss.recoverTimer = 100000;
		GameScreen2.projectiles.removeAllElements();
		player.cooldown = 0;
		int hp = player.hp;
		for (int i = 0; i < 2; i++) {
			GameScreen2.addProjectile(player.posX, player.posY, 6, true, 0, 0, 0, 0, 0, GameScreen2.projectiles);
		}
		frames(3);
		int wave = 2 * boss.effectSeed - player.defense;
		// Only one wave counts: the first hit sets the player's cooldown to 10, and playEffect
		// ignores the second.
		assertEquals(wave, hp - player.hp);
		boss.recoverTimer = 0;
		fightAndWin(boss, wave, boss.effectSeed - player.defense);
		waitForState(8);
		// Beating the stage 2 boss unlocks the next stage, index 3.
		assertEquals(1, GameScreen.instance.stageUnlocked[3]);
	}

	@Test
	public void bDingciFightsWithItsStrike() {
		Character boss = meetBoss(5, 8, 3);
		waitFor("a strike", new Check() {
			public boolean met() {
				return GameScreen2.projectiles.size() > 0 && ((int[]) GameScreen2.projectiles.elementAt(0))[2] == 7;
			}
		});
		fightAndWin(boss, 2 * boss.effectSeed - player.defense, boss.effectSeed - player.defense);
		waitForState(8);
		assertEquals(1, GameScreen.instance.stageUnlocked[6]);
	}

	@Test
	public void cLosingToYaLeadsToTheContinuePrompt() {
		Character boss = meetBoss(8, 9, 4);
		rolls(false);
		player.cooldown = 0;
		player.hp = 1;
		// 60 px to the left leaves a gap of 60 less the player's 20 px width, which is 40. That is
		// under ya's reach of 80, so ya starts its charge at once.
		player.posX = boss.posX - 60;
		waitForState(14);
		waitForState(13);
		press(-1);
		press(-5);
		assertEquals(8, GameScreen.currentState);
	}

	@Test
	public void dBeatingYaEndsTheGame() {
		GameScreen2.instance.stageDone[4] = 0;
		Character boss = meetBoss(8, 9, 4);
		player.posX = boss.posX - 60;
		// ya hurts only by touch, so both allowed damages are the same single effectSeed less
		// defense.
		int touch = boss.effectSeed - player.defense;
		fightAndWin(boss, touch, touch);
		waitForState(7);
		assertTrue(GameScreen.instance.completed);
		press(-5);
		assertEquals("the closing scroll", 20, GameScreen.currentState);
		waitForState(18);
		waitForState(0);
	}
}
