/*
 * Plays level 1 through Game, each test on a fresh Main, reading MoMoHorse fields by reflection:
 * instructions, speed keys, timed jumps, crashes and lives, pause and the in-play menu.
 * FrameWork.iScore is static, so its checks rely on a new game setting it to 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level1Test {
	@Test
	public void newGameShowsTheInstructionsAndWaitsForTheLeftSoftKey() {
		Game game = new Game().menu();
		game.key(Game.SOFT_LEFT);
		game.until(() -> game.fw.mmh.gameState == 41 && game.fw.mmh.iShowTime == 0, 40);
		assertEquals(1, game.fw.mmh.byLevel);
		// Twenty idle frames and a right soft key leave the state at 41; only the left soft key,
		// plus one more frame, starts play in state 40.
		game.frames(20);
		game.press(Game.SOFT_RIGHT);
		game.frames(2);
		assertEquals(41, game.fw.mmh.gameState);
		game.key(Game.SOFT_LEFT);
		game.frame();
		assertEquals(40, game.fw.mmh.gameState);
	}

	@Test
	public void rightHeldSpeedsTheSceneUpAndLeftSlowsItDown() {
		Game game = new Game().menu().play();
		byte[] speed = (byte[]) game.mm("byLayerSpeed");
		// keyPressed alone, with no frame, sets byLayerSpeed[1] to 15, and speed is the game's own
		// array, so each assert sees the live value.
		game.fw.keyPressed(Game.RIGHT);
		assertEquals(15, speed[1]);
		int x = ((int[]) game.mm("iLayerPosX"))[1];
		game.frames(2);
		assertEquals(x + 15, ((int[]) game.mm("iLayerPosX"))[1]);
		game.fw.keyReleased(Game.RIGHT);
		assertEquals(10, speed[1]);
		game.fw.keyPressed(Game.LEFT);
		assertEquals(5, speed[1]);
		game.fw.keyReleased(Game.LEFT);
		assertEquals(10, speed[1]);
	}

	@Test
	public void timedJumpsClearEveryObstacleEachScoresTwentyAndTheEndPostLeadsToLevelTwo() {
		Game game = new Game().menu().play();
		boolean[] faster = new boolean[1];
		game.drive(() -> {
			// Drive presses only jump and shoot, so a speed of 15 or more during byTopicType 1
			// comes from the game itself.
			faster[0] |= game.mmInt("byTopicType") == 1 && ((byte[]) game.mm("byLayerSpeed"))[1] >= 15;
			return game.fw.mmh.gameState != 40;
		}, 600);
		assertTrue(faster[0]);
		assertEquals(41, game.fw.mmh.gameState);
		assertEquals(2, game.fw.mmh.byLives);
		// Twelve obstacles at 20 each make 240, with both lives kept.
		assertEquals(12 * 20, FrameWork.iScore);
		game.until(() -> game.fw.mmh.byLevel == 2, 30);
		game.until(() -> game.fw.mmh.iShowTime == 0, 30);
		game.key(Game.SOFT_LEFT);
		game.frame();
		assertEquals(40, game.fw.mmh.gameState);
		assertEquals(1, game.mmInt("byMainactorState"));
	}

	@Test
	public void aJumpUnderWayWhenTheEndPostComesLandsInTheRunOut() {
		Game game = new Game().menu().play();
		// A jump pressed at stage time 417 is still in the air when bStageEnd is set, and it lands
		// on ground 95 while the state is still 40.
		game.drive(() -> game.mmInt("iStageTime") == 417, 600);
		game.press(Game.JUMP);
		game.until(() -> (Boolean) game.mm("bStageEnd"), 5);
		assertTrue((Boolean) game.mm("bJump"));
		game.until(() -> !(Boolean) game.mm("bJump"), 12);
		assertEquals(40, game.fw.mmh.gameState);
		assertEquals(95, ((int[]) game.mm("iLayerPosY"))[1]);
		game.until(() -> game.fw.mmh.gameState == 41, 60);
	}

	@Test
	public void eachObstacleNotJumpedBringsTheHorseDown() {
		for (int type = 16; type <= 19; type++) {
			Game game = new Game().menu().play();
			// Skipping one type per fresh game makes the first collision that type's: byCollision
			// is 1 for fences and 2 for water.
			game.drive(() -> game.mmInt("byCollision") != 0, 200, type);
			byte[] types = (byte[]) game.mm("bySpriteType");
			assertEquals(type, types[game.mmInt("iCollisionPos")]);
			assertEquals(type == 19 ? 2 : 1, game.mmInt("byCollision"));
		}
	}

	@Test
	public void aCrashCostsALifeAndStartsTheLevelAgain() {
		Game game = new Game().menu().play();
		// Fifty frames with no keys reach the first obstacle; state 42 then returns to 40 with one
		// life fewer and stage time restarted.
		game.frames(50);
		assertTrue(game.mmInt("byCollision") != 0);
		game.until(() -> game.fw.mmh.gameState == 42, 50);
		game.until(() -> game.fw.mmh.gameState == 40, 30);
		assertEquals(1, game.fw.mmh.byLives);
		assertEquals(0, game.mmInt("byCollision"));
		assertTrue(game.mmInt("iStageTime") < 3);
	}

	@Test
	public void withNoLivesLeftTheGameIsOverAndTheTitleComesBack() {
		Game game = new Game().menu().play();
		game.until(() -> game.fw.mmh.gameState == 43, 500);
		assertEquals(0, game.fw.mmh.byLives);
		game.until(() -> game.fw.frameState == 2, 30);
		assertFalse(FrameWork.bGameRunning);
	}

	@Test
	public void unlimitedLivesAreNeverTaken() {
		Game game = new Game().title();
		game.type(Constant.CHEAT_LIFE);
		game.menu().play();
		game.until(() -> game.fw.mmh.gameState == 42, 100);
		game.until(() -> game.fw.mmh.gameState == 40, 30);
		assertEquals(100, game.fw.mmh.byLives);
	}

	@Test
	public void pauseKeepsTheSpeedsThoughASpeedKeyIsPressedDuringIt() {
		Game game = new Game().menu().play();
		game.frames(3);
		byte[] speed = (byte[]) game.mm("byLayerSpeed");
		// Speed keys pressed while paused leave this copy equal to the live array, and stage time
		// stays frozen until the resuming frame adds one.
		byte[] before = speed.clone();
		int time = game.mmInt("iStageTime");
		game.key(Game.SOFT_RIGHT);
		game.key(Game.RIGHT);
		game.key(Game.LEFT);
		game.key(Game.RIGHT);
		game.frames(3);
		assertEquals(time, game.mmInt("iStageTime"));
		game.key(Game.SOFT_RIGHT);
		assertEquals(time + 1, game.mmInt("iStageTime"));
		assertArrayEquals(before, speed);
	}

	@Test
	public void theMenuInPlayReturnsToTheSameGameOrStartsANewOne() {
		Game game = new Game().menu().play();
		// Scoring first makes the later reset to 0 visible.
		game.drive(() -> FrameWork.iScore > 0, 100);
		MoMoHorse mmh = game.fw.mmh;
		int time = game.mmInt("iStageTime");
		// The left soft key opens the menu at frameState 3; the right soft key returns to the same
		// MoMoHorse, with stage time 1 to 3 frames on.
		game.key(Game.SOFT_LEFT);
		game.frame();
		assertEquals(3, game.fw.frameState);
		game.key(Game.SOFT_RIGHT);
		game.frame();
		assertEquals(4, game.fw.frameState);
		assertSame(mmh, game.fw.mmh);
		assertTrue(game.mmInt("iStageTime") > time && game.mmInt("iStageTime") < time + 4);
		game.key(Game.SOFT_LEFT);
		game.frame();
		game.play();
		assertEquals(1, game.fw.mmh.byLevel);
		assertEquals(0, FrameWork.iScore);
		assertTrue(game.mmInt("iStageTime") < 3);
	}
}
