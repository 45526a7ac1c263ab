/*
 * Checks the player's attacks against one enemy, slot 1, which placeThem revives and sets in front
 * of the player before each test. The player's cooldown is set so large that no enemy hit lands,
 * and every chance roll fails. The melee chain is read from the animations key 5 passes through.
 * The seven specials are read from playerHits entries, the MP they take and state changes, and key
 * 0's move from where the player lands. Tests run in name order on shared statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The player's attacks on stage 0: the melee chain, the seven specials of key 9 and the move of
 * key 0, each against an enemy placed in front of the player, which itself does not strike back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpecialsTest extends GameRun {
	static Character player;
	static Character enemy;

	@BeforeClass
	public static void toStageZero() {
		player = stageZeroAlone(false);
		enemy = GameScreen2.instance.enemies[1];
		rolls(false);
	}

	/**
	 * The player at x 400 facing right, guarded against hits; the enemy (kind 1) 10 px ahead.
	 */
	@Before
	public void placeThem() {
		// Waits out any attack still running, so the next test starts from a free player.
		waitFor("the player free", new Check() {
			public boolean met() {
				return player.state == 0;
			}
		});
		player.hp = player.maxHp = 9999;
		player.posX = 400;
		player.facingLeft = false;
		player.cooldown = 1000000;
		enemy.posX = 430;
		enemy.posY = player.posY;
		enemy.state = 0;
		enemy.hp = enemy.maxHp = 5000;
		enemy.recoverTimer = 0;
		frames(3);
	}

	@Test
	public void aFiveAttacksAndChainsItsFourFrames() {
		// Marks which anim indices appear over 12 frames while key 5 is tapped every other frame
		// to keep the chain going. The array size of 34 covers indices up to 33.
		final boolean[] seen = new boolean[34];
		press(53);
		for (int i = 0; i < 12; i++) {
			seen[player.anim] = true;
			if (i % 2 == 0) {
				tap(53);
			}
			frames(1);
		}
		assertTrue(seen[24] && seen[19] && seen[22] && seen[7]);
		assertTrue("the enemy in reach is hurt", enemy.hp < 5000);
	}

	@Test
	public void bSevenSwitchesAndNineReleasesEachSpecial() {
		assertEquals(0, player.phase);
		int[] mp = new int[7];
		for (int phase = 0; phase < 7; phase++) {
			placeThem();
			player.mp = player.maxMp = 100;
			GameScreen2.playerHits.removeAllElements();
			// Key 9 (57) releases the special of the current phase, and the MP it took is
			// recorded. Key 7 (55) at the end of each pass moves to the next phase, so seven
			// switches bring phase back to 0.
			press(57);
			mp[phase] = 100 - player.mp;
			switch (phase) {
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
				// Phases 0, 3, 4, 5 and 6 each add a hit whose third field is its type: 3, 4, 0, 1
				// and 2 respectively. Phase 3 also puts the player in state 27. Phase 1 charms
				// only the enemy in reach and leaves enemy 0 free, and phase 2 puts the player in
				// state 21.
				int type = phase == 0 ? 3 : phase == 3 ? 4 : phase - 4;
				assertEquals(type, ((int[]) GameScreen2.playerHits.elementAt(0))[2]);
				if (phase == 3) {
					assertEquals(27, player.state);
					frames(1);
					assertFalse("state 27: enemies on screen cannot hit", enemy.canHit);
				}
				break;
			case 1:
				assertFalse("charmed", enemy.canAct);
				assertTrue(GameScreen2.instance.enemies[0].canAct);
				break;
			case 2:
				assertEquals(21, player.state);
				break;
			}
			frames(12);
			assertTrue("phase " + phase + " harms or charms", enemy.hp < 5000 || !enemy.canAct);
			waitFor("the player free again", new Check() {
				public boolean met() {
					return player.state == 0;
				}
			});
			press(55);
		}
		assertEquals(0, player.phase);
		for (int phase = 0; phase < 7; phase++) {
			assertEquals(Character.MP_COST[phase], mp[phase]);
		}
		// One MP short of phase 0's cost, key 9 adds no hit and takes no MP.
		player.mp = Character.MP_COST[0] - 1;
		GameScreen2.playerHits.removeAllElements();
		press(57);
		assertEquals("too little MP: nothing", 0, GameScreen2.playerHits.size());
		assertEquals(Character.MP_COST[0] - 1, player.mp);
	}

	@Test
	public void cZeroTakesThePlayerBesideAnEnemyOnScreenAndStrikes() {
		// The enemy is 100 px ahead, facing left and held still. Key 0 moves the player to the
		// side behind it, at the enemy's x plus its width plus 20, facing it, and strikes with
		// anim 33.
		enemy.posX = 500;
		enemy.facingLeft = true;
		enemy.canAct = false;
		enemy.recoverTimer = 100000;
		frames(2);
		press(48);
		waitFor("the strike", new Check() {
			public boolean met() {
				return player.anim == 33;
			}
		});
		assertEquals("behind the enemy, which faces left", 500 + enemy.width + 20, player.posX);
		assertTrue(player.facingLeft);
		frames(6);
		assertTrue(enemy.hp < 5000);
		waitFor("the player free again", new Check() {
			public boolean met() {
				return player.state == 0;
			}
		});
		// At x 1500 the enemy is off screen, so key 0 leaves the player in place and free.
		enemy.posX = 1500;
		frames(3);
		int x = player.posX;
		press(48);
		frames(4);
		assertEquals("no enemy on screen: nothing moves", x, player.posX);
		assertEquals(0, player.state);
	}

	@Test
	public void dSkillLevelsRaiseDamageAndTheCharmsTime() {
		// Phase 1's charm sets recoverTime to 20 with skillLevels[16] at 0 and to 30 at level 2.
		player.phase = 1;
		GameScreen.skillLevels[16] = 0;
		player.mp = 100;
		press(57);
		assertEquals(20, player.recoverTime);
		waitFor("the charm's end", new Check() {
			public boolean met() {
				return player.state == 0;
			}
		});
		GameScreen.skillLevels[16] = 2;
		press(57);
		assertEquals("0.5 s more a level", 30, player.recoverTime);
		// Back at phase 0, with enemy defense 0, setAttack is called directly for skill 1 at
		// levels 0 and 5. The enemy is revived at 5000 HP before each call, so each loss holds one
		// hit's damage.
		player.phase = 0;
		enemy.defense = 0;
		int[] loss = new int[2];
		for (int i = 0; i < 2; i++) {
			GameScreen.skillLevels[1] = (byte) (i * 5);
			enemy.state = 0;
			enemy.hp = 5000;
			enemy.setAttack(1, false);
			loss[i] = 5000 - enemy.hp;
		}
		// attack 15, and up to a fifth more by chance
		assertTrue(loss[0] >= 15 && loss[0] <= 18);
		assertTrue("level 5: 100% more", loss[1] >= 30 && loss[1] <= 36);
	}

	@Test
	public void eTheTargetIsTheSideBehindTheEnemyUnlessAWallIsThere() {
		GameScreen2 game = GameScreen2.instance;
		// In both cases targetX is the enemy's x minus 40: 1560 − 40 = 1520 and 1600 − 40 = 1560.
		// With the wall, targetFacing is false. State 33 is set only for the duration of each
		// call.
		enemy.posX = 1560;
		enemy.facingLeft = false;
		enemy.canAct = false;
		enemy.recoverTimer = 100000;
		player.posX = 1500;
		frames(30);
		player.state = 33;
		game.updateTarget();
		player.state = 0;
		assertEquals("behind: its left side", 1520, game.targetX);
		// facing left toward the high wall at x 1632, the side behind is taken by the wall
		enemy.posX = 1600;
		enemy.facingLeft = true;
		player.state = 33;
		game.updateTarget();
		player.state = 0;
		assertEquals(1560, game.targetX);
		assertFalse(game.targetFacing);
	}
}
