/*
 * Tests level 3's skills: row k of MOVES is the key sequence for skill k, scored by
 * Constant.SKILL_SCORE[k], with index 8 the combo, and a finish bonus when time runs out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level3Test {
	static final int[][] MOVES = {
		{ Game.UP, Game.UP }, { Game.DOWN, Game.DOWN }, { Game.RIGHT, Game.UP, Game.LEFT },
		{ Game.LEFT, Game.DOWN, Game.RIGHT }, { Game.RIGHT, Game.LEFT, Game.RIGHT },
		{ Game.RIGHT, Game.UP, Game.DOWN, Game.LEFT }, { Game.LEFT, Game.DOWN, Game.UP, Game.RIGHT },
		{ Game.UP, Game.RIGHT, Game.DOWN, Game.LEFT } };

	/**
	 * Keys go in back to back, with no frame between them.
	 */
	static void moves(Game game, int skill) {
		for (int key : MOVES[skill]) {
			game.press(key);
		}
	}

	@Test
	public void eachMoveSequenceStartsItsSkillAddsItsScoreAndEndsOnTheHorse() {
		Game game = new Game().level(3);
		for (int skill = 0; skill < 8; skill++) {
			int score = FrameWork.iScore;
			moves(game, skill);
			// Points are added on the last key, before any frame; the next frame sets iSkill, and
			// when it is -1 again the rider is back in state 13.
			assertEquals(score + Constant.SKILL_SCORE[skill], FrameWork.iScore);
			game.frame();
			assertEquals(skill, game.mmInt("iSkill"));
			game.until(() -> game.mmInt("iSkill") == -1, 20);
			assertEquals(13, game.mmInt("byMainactorState"));
			assertEquals(95, ((int[]) game.mm("iLayerPosY"))[1]);
			// The offsets are indexed by byHorseState * 35 + 13, so horse state 2 reads entry 83.
			int horse = game.mmInt("byHorseState") * 35 + 13;
			assertEquals(game.mmInt("iHorsePosX") + Constant.MAINACTOR_ON_HORSE_EXC_X[horse], game.mmInt("iMainactorPosX"));
			assertEquals(game.mmInt("iHorsePosY") - Constant.MAINACTOR_ON_HORSE_EXC_Y[horse], game.mmInt("iMainactorPosY"));
		}
	}

	@Test
	public void singleLegBalanceThenFrontFlipInTimeMakesTheCombo() {
		Game game = new Game().level(3);
		moves(game, 0);
		// Skill 0 in its last steps, with iSkillStep below 3, is when the second sequence scores
		// the combo; one frame after the start is too early.
		game.until(() -> game.mmInt("iSkill") == 0 && game.mmInt("iSkillStep") < 3, 20);
		int score = FrameWork.iScore;
		moves(game, 2);
		assertEquals(score + Constant.SKILL_SCORE[8], FrameWork.iScore);
		game.until(() -> game.mmInt("iSkill") == 8, 5);
	}

	@Test
	public void aSecondSkillTooEarlyIsNoCombo() {
		Game game = new Game().level(3);
		moves(game, 0);
		game.frame();
		int score = FrameWork.iScore;
		moves(game, 2);
		assertEquals(score, FrameWork.iScore);
		game.until(() -> game.mmInt("iSkill") == -1, 20);
	}

	@Test
	public void rightSoftKeyShowsTheMoveListAndResumes() {
		Game game = new Game().level(3);
		// The first right soft key pauses on the move list: stage time holds, and moves pressed
		// meanwhile leave iSkillNew at -1.
		game.key(Game.SOFT_RIGHT);
		int time = game.mmInt("iStageTime");
		game.frames(5);
		assertEquals(time, game.mmInt("iStageTime"));
		moves(game, 0);
		assertEquals(-1, game.mmInt("iSkillNew"));
		game.key(Game.SOFT_RIGHT);
		assertEquals(time + 1, game.mmInt("iStageTime"));
	}

	@Test
	public void whenTimeRunsOutTheFinishAddsTheLivesBonusAndShowsTheMedal() {
		Game game = new Game().level(3);
		int score = 0;
		// Chains skill 0 and, near its end, sequence 5, saving the score before each frame so that
		// the lives bonus of 300 can be told apart.
		while (game.fw.mmh.gameState == 40) {
			if (game.mmInt("iSkill") == -1 && game.mmInt("iSkillNew") == -1) {
				moves(game, 0);
			} else if (game.mmInt("iSkill") == 0 && game.mmInt("iSkillStep") < 3 && game.mmInt("iSkillNew") == -1) {
				moves(game, 5);
			}
			score = FrameWork.iScore;
			game.frame();
			assertTrue(game.mmInt("iStageTime") < 1300);
		}
		assertEquals(44, game.fw.mmh.gameState);
		assertEquals(score + 300, FrameWork.iScore);
		assertTrue(FrameWork.iScore >= 2000);
		int[] medal = new int[40 * 14];
		// Reads the 40 by 14 area from 78,90, where the medal text is painted.
		game.screen.getRGB(medal, 0, 40, 78, 90, 40, 14);
		boolean gold = false;
		for (int pixel : medal) {
			// 金牌 is drawn in 0xFFF600, anti-aliased over the white panel.
			gold |= (pixel >> 16 & 0xFF) > 0xF0 && (pixel >> 8 & 0xFF) > 0xE0 && (pixel & 0xFF) < 0x40;
		}
		assertTrue(gold);
		game.until(() -> game.fw.frameState == 2, 130);
	}
}
