/*
 * Plays level 2 from level select with drive's timed jumps and shots, then checks a missed shot
 * and an unjumped ring.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level2Test {
	@Test
	public void timedShotsHitTargetsTimedJumpsPassRingsAndEachSpriteScoresOnce() {
		Game game = new Game().level(2);
		int[] hits = new int[1];
		game.drive(() -> {
			// Counts type-34 sprites over all slots and frames; a total of 4 matches the four
			// targets that score 20 each alongside eight rings.
			for (byte type : (byte[]) game.mm("bySpriteType")) {
				hits[0] += type == 34 ? 1 : 0;
			}
			return game.fw.mmh.gameState != 40;
		}, 800);
		assertEquals(41, game.fw.mmh.gameState);
		assertEquals(2, game.fw.mmh.byLives);
		assertEquals(4, hits[0]);
		assertEquals(4 * 20 + 8 * 20, FrameWork.iScore);
	}

	@Test
	public void aShotOutOfReachMisses() {
		Game game = new Game().level(2);
		// A shot at position 100, beyond drive's reach of 82, leaves the target at type 33 and the
		// score at 0.
		game.until(() -> ((byte[]) game.mm("bySpriteType"))[1] == 33 && ((int[]) game.mm("iSpritePos"))[1] <= 100, 100);
		game.press(Game.SHOOT);
		game.frames(8);
		assertEquals(33, ((byte[]) game.mm("bySpriteType"))[1]);
		assertEquals(0, FrameWork.iScore);
	}

	@Test
	public void anUnjumpedRingCatchesTheRiderWhoLosesALifeAndHasAShadow() {
		Game game = new Game().level(2);
		game.drive(() -> game.mmInt("byCollision") != 0, 200, 20);
		assertEquals(3, game.mmInt("byCollision"));
		game.until(() -> game.mmInt("byMainactorState") == 11, 30);
		int x = game.mmInt("iMainactorPosX") + (game.mmInt("byMainactorWidth") >> 1);
		int[] ground = new int[1];
		// The pixel just below the ground under the rider's centre has green below 0x80, which is
		// the shadow.
		game.screen.getRGB(ground, 0, 1, x, ((int[]) game.mm("iLayerPosY"))[1] + 1, 1, 1);
		assertTrue(Integer.toHexString(ground[0]), (ground[0] >> 8 & 0xFF) < 0x80);
		game.until(() -> game.fw.mmh.gameState == 42, 50);
		game.until(() -> game.fw.mmh.gameState == 40, 30);
		assertEquals(1, game.fw.mmh.byLives);
	}
}
