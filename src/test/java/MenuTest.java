/*
 * Checks the title's cheat codes, the main menu's four rows, exit, help, the sound setting kept in
 * the record store MoMoHorse, and level select, each from a fresh Game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
	@Test
	public void cheatLevelOpensLevelSelectAndAWrongDigitStartsTheCodeAgain() {
		Game game = new Game().title();
		game.press('0' + Constant.CHEAT_LEVEL[0]);
		game.press('0' + Constant.CHEAT_LEVEL[1]);
		// A changed third digit, plus one mod 10 so that 9 gives 0, breaks the code; the digits
		// that follow do not complete it, so matching starts again.
		game.press('0' + (Constant.CHEAT_LEVEL[2] + 1) % 10);
		for (int i = 2; Constant.CHEAT_LEVEL[i] != -1; i++) {
			game.press('0' + Constant.CHEAT_LEVEL[i]);
		}
		assertFalse(game.fw.bCheat[0]);
		game.type(Constant.CHEAT_LEVEL);
		assertTrue(game.fw.bCheat[0]);
		game.frame();
		// The frame after this code leaves iShowTime between 1 and 9; the life code gives 11 to
		// 19.
		assertTrue(game.fw.iShowTime > 0 && game.fw.iShowTime < 10);
	}

	@Test
	public void cheatLifeGivesANewGameAHundredLives() {
		Game game = new Game().title();
		game.type(Constant.CHEAT_LIFE);
		assertTrue(game.fw.bCheat[1]);
		game.frame();
		assertTrue(game.fw.iShowTime > 10 && game.fw.iShowTime < 20);
		game.key(Game.SOFT_LEFT);
		game.play();
		assertEquals(100, game.fw.mmh.byLives);
	}

	@Test
	public void upAndDownWrapOverTheFourRows() {
		Game game = new Game().menu();
		assertEquals(3, game.fw.frameState);
		assertEquals(1, game.fw.bySelectMenu);
		game.key(Game.UP);
		// UP from row 1 wraps to row 4, and DOWN from row 4 wraps back to row 1.
		assertEquals(4, game.fw.bySelectMenu);
		game.key(Game.DOWN);
		assertEquals(1, game.fw.bySelectMenu);
		game.key(Game.DOWN);
		assertEquals(2, game.fw.bySelectMenu);
	}

	@Test
	public void rightSoftKeyWithNoGameExits() {
		exits(new Game().menu(), Game.SOFT_RIGHT);
	}

	@Test
	public void exitRowExits() {
		Game game = new Game().menu();
		game.key(Game.UP);
		exits(game, Game.SOFT_LEFT);
	}

	private static void exits(Game game, int key) {
		game.key(key);
		// frameState 8 follows on the key's frame; the loop then clears bRunning within 20 frames,
		// and the static imgAll is null.
		assertEquals(8, game.fw.frameState);
		game.until(() -> !game.fw.bRunning, 20);
		assertNull(FrameWork.imgAll);
	}

	@Test
	public void helpScrollsStopsAndGoesBack() {
		Game game = new Game().menu();
		game.key(Game.DOWN);
		game.key(Game.SOFT_LEFT);
		assertEquals(6, game.fw.frameState);
		int top = game.fw.iTextTop;
		game.frames(5);
		// iTextTop drops by 2 a frame, so 10 over five frames; a right soft key stops the scroll
		// and a second one resumes it.
		assertEquals(top - 10, game.fw.iTextTop);
		game.key(Game.SOFT_RIGHT);
		top = game.fw.iTextTop;
		game.frames(5);
		assertEquals(top, game.fw.iTextTop);
		game.press(Game.SOFT_RIGHT);
		game.frames(5);
		assertEquals(top - 10, game.fw.iTextTop);
		game.key(Game.SOFT_LEFT);
		assertEquals(3, game.fw.frameState);
	}

	@Test
	public void helpGoesBackByItselfWhenTheTextHasRunOut() {
		Game game = new Game().menu();
		game.key(Game.DOWN);
		game.key(Game.SOFT_LEFT);
		// Left alone, help returns to the menu within 300 frames.
		game.until(() -> game.fw.frameState == 3, 300);
	}

	@Test
	public void soundSettingIsKeptForTheNextStart() throws Exception {
		try {
			// Deleting the store first makes the constructor create it, with record 1 holding 1
			// and sound on.
			RecordStore.deleteRecordStore("MoMoHorse");
		} catch (Exception e) {
			// no store yet
		}
		Game game = new Game();
		assertTrue(game.fw.bSound);
		RecordStore store = RecordStore.openRecordStore("MoMoHorse", false);
		assertArrayEquals(new byte[] { 1 }, store.getRecord(1));
		store.closeRecordStore();
		game.menu().key(Game.DOWN);
		game.key(Game.DOWN);
		// Row 3 toggles sound with the left soft key; each new Game reads the stored setting, off
		// and then on again.
		game.key(Game.SOFT_LEFT);
		assertFalse(game.fw.bSound);
		assertFalse(new Game().fw.bSound);
		game.key(Game.SOFT_LEFT);
		assertTrue(new Game().fw.bSound);
	}

	@Test
	public void soundPlaysDuringPlayAndStopsOnTheMenu() {
		Game game = new Game();
		assertTrue(game.fw.bSound);
		game.menu().play();
		assertEquals(0, game.fw.sound_background.getState());
		game.key(Game.SOFT_LEFT);
		game.frame();
		assertEquals(3, game.fw.frameState);
		// Sound's state is 0 while playing; on the menu it is not.
		assertTrue(game.fw.sound_background.getState() != 0);
	}

	@Test
	public void levelSelectRowsStartEachEventAndRowFourGoesBack() {
		for (int row = 1; row <= 3; row++) {
			assertEquals(row, new Game().level(row).fw.mmh.byLevel);
		}
		Game game = new Game().select();
		// Level select is frameState 9; UP from row 1 reaches row 4, which returns to the menu.
		assertEquals(9, game.fw.frameState);
		game.key(Game.UP);
		game.key(Game.SOFT_LEFT);
		assertEquals(3, game.fw.frameState);
	}
}
