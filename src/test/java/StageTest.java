/*
 * Plays stage 0 as a new game with its tutorials pending, so the stage starts from its spawn table
 * and runs its dialogues. JUnit runs the tests in name order, so a runs before b even though it is
 * written later. Test a clears both tutorial dialogues, and b and c fight enemy 8. Test d walks
 * off the right edge to save and unlock stage 1, and e restores that save from the title. Tests f
 * and g call the damage code directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage 0 from its start to its end as a new game plays it: the enemies, the tutorial
 * dialogues, the exit and the save, then continue from the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageTest extends GameRun {
	static Character player;
	static Character[] enemies;

	@BeforeClass
	public static void toStageZero() {
		// Unlike stageZeroAlone, this leaves stage 0's flags as a new game has them. The spawn
		// positions are read in state 9, before play (11) begins.
		startToTitle(false);
		newGame();
		GameScreen.selectedStage = 0;
		press(-5);
		waitForState(9);
		player = GameScreen2.player;
		enemies = GameScreen2.instance.enemies;
		// rows {100, 215, 2, ...} and {520, 383, 2, ...} of stage 0, before anyone moves
		assertEquals(100, enemies[0].posX);
		assertEquals(215, enemies[0].posY);
		assertEquals(2, enemies[0].kind);
		assertEquals(520, enemies[8].posX);
		assertEquals(383, enemies[8].posY);
		waitForState(11);
	}

	@Test
	public void bEnemiesStandWhereTheSpawnTablePutsThemPatrolAndTurnToAttack() {
		frames(20);
		// Enemy 13 starts at x 1340 and should have moved away from it while staying within 100
		// px.
		Character far = enemies[13];
		assertTrue("patrols", far.posX != 1340 && Math.abs(far.posX - 1340) <= 100);
		assertEquals("on its ground", 383, far.posY);
		rolls(false);
		Character near = enemies[8];
		// The player stands 30 px past enemy 8's right edge. Setting facingLeft again after one
		// frame makes the wait start with the enemy facing away, and a hit can only come once it
		// has turned.
		player.posX = near.posX + near.width + 30;
		near.facingLeft = true;
		frames(1);
		near.facingLeft = true;
		waitFor("the enemy to turn and attack", new Check() {
			public boolean met() {
				return player.hp < player.maxHp;
			}
		});
		assertFalse(near.facingLeft);
	}

	@Test
	public void cThePlayersAttacksKillAndALevelUpGivesPoints() {
		Character enemy = enemies[8];
		player.hp = player.maxHp = 9999;
		player.cooldown = 1000000;
		// One exp short of the next level, the kill levels the player up. It gives 3 stat points
		// and the first skill point, and the exp beyond the old expMax carries over as 5.
		player.exp = player.expMax - 1;
		int level = player.level;
		int points = player.statPoints;
		player.posX = enemy.posX - player.width - 8;
		player.facingLeft = false;
		enemy.facingLeft = true;
		for (int i = 0; i < 40 && enemy.state != 15; i++) {
			press(53);
		}
		assertEquals(15, enemy.state);
		assertEquals(0, enemy.hp);
		assertEquals(level + 1, player.level);
		assertEquals(points + 3, player.statPoints);
		assertEquals(1, player.skillPoints);
		assertEquals("exp past the old figure carries over", 5, player.exp);
	}

	@Test
	public void aTheTutorialDialoguesOpenScrollAndClose() {
		// At x 80 no dialogue opens. Crossing to 110 opens chapter 0, and x 1580 opens chapter 1.
		// Reading chapter 1 sets stageDone[1].
		player.cooldown = 1000000;
		player.posX = 80;
		frames(3);
		assertEquals(11, GameScreen.currentState);
		player.posX = 110;
		waitForState(10);
		assertEquals(0, GameScreen.chapter);
		press(53);
		frames(5);
		assertEquals("5 scrolls the text", 1, GameScreen.textLine);
		readDialogue();
		player.posX = 1580;
		waitForState(10);
		assertEquals(1, GameScreen.chapter);
		readDialogue();
		assertEquals(1, GameScreen2.instance.stageDone[1]);
		// The cooldown is cleared so the enemy in b can hurt the player.
		player.cooldown = 0;
	}

	@Test
	public void dTheRightEdgeSavesAndOpensTheNextStage() throws Exception {
		// Starts 40 px before the map's right edge in pixels. Walking off passes through state 12
		// to stage select and writes one record to the store.
		player.posX = Camera.mapSize[0] * Camera.tileSize - 40;
		hold(-4);
		waitForState(12);
		release(-4);
		waitForState(8);
		assertEquals(1, GameScreen.instance.stageUnlocked[1]);
		assertEquals(1, GameScreen.selectedStage);
		RecordStore store = RecordStore.openRecordStore("kbz", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void eContinueFromTheTitleRestoresTheSavedGame() {
		int level = player.level;
		int strength = player.strength;
		// The live figures are altered and stage 1 is locked again, so passing asserts show the
		// values came back from the save.
		player.level = 7;
		player.strength = 1;
		GameScreen.instance.stageUnlocked[1] = 0;
		GameScreen.setState((byte) 0);
		frames(10);
		GameScreen.selectedIndex = 1;
		press(-5);
		assertEquals(8, GameScreen.currentState);
		assertEquals(level, player.level);
		assertEquals(strength, player.strength);
		assertEquals(1, GameScreen.instance.stageUnlocked[1]);
		assertEquals(1, GameScreen2.stage);
	}

	@Test
	public void fDamageCriticalsDeathAndTheLevelCap() {
		// Worked figures for attack 20 against defense 3. Failing rolls give the largest spread,
		// 20 + 4 − 3 = 21. A heavy critical with succeeding rolls gives (20 + 10) × 2 − 3 = 57.
		Character enemy = enemies[9];
		enemy.state = 0;
		enemy.hp = 1000;
		enemy.defense = 3;
		player.attack = 20;
		rolls(false);
		enemy.setAttack(0, false);
		int plain = 1000 - enemy.hp;
		assertEquals("attack, a fifth more by chance at most, less defense", 20 + 4 - 3, plain);
		assertEquals("hurt", 12, enemy.state);
		rolls(true);
		enemy.hp = 1000;
		enemy.setAttack(0, true);
		assertEquals("heavy and critical", (20 + 10 + 0) * 2 - 3, 1000 - enemy.hp);
		rolls(false);
		// At MAX_LEVEL, killing the enemy still adds its level as exp, but no level up follows.
		player.level = GameScreen.MAX_LEVEL;
		player.applyStats();
		player.exp = 0;
		enemy.hp = 1;
		enemy.setAttack(0, false);
		assertEquals(13, enemy.state);
		assertEquals("no level past the cap", GameScreen.MAX_LEVEL, player.level);
		assertEquals(enemy.level + 0, player.exp);
	}

	@Test
	public void gTheHitPassesSkipHurtDyingAndGoneEnemies() {
		GameScreen2 game = GameScreen2.instance;
		GameScreen.setState((byte) 0);
		frames(2);
		Character enemy = enemies[10];
		// Only an enemy in state 0 loses HP from checkPlayerHits; states 12, 13 and 15 are passed
		// over. Each pass puts one type 3 hit at the enemy's position and checks it once.
		int[] states = { 12, 13, 15, 0 };
		for (int i = 0; i < states.length; i++) {
			enemy.state = states[i];
			enemy.hp = 500;
			GameScreen2.playerHits.removeAllElements();
			GameScreen2.addProjectile(enemy.posX, enemy.posY, 3, false, 0, 0, 20, 20, 0, GameScreen2.playerHits);
			game.checkPlayerHits();
			assertEquals("state " + states[i], states[i] == 0, enemy.hp < 500);
		}
	}
}
