/*
 * Checks start-up, from splash (frameState 0) to loading (1) to title (2), and that restarting the
 * MIDlet runs one game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsSplashThenLoadingThenTitle() {
		Game game = new Game();
		game.frame();
		assertEquals(0, game.fw.frameState);
		game.until(() -> game.fw.frameState == 1, 80);
		game.until(() -> game.fw.frameState == 2, 3);
		// Loading reaches the title within 3 frames, with imgAll[13] loaded.
		assertTrue(FrameWork.imgAll[13] != null);
	}

	@Test
	public void anyKeyOnTheSplashSkipsToLoading() {
		Game game = new Game();
		game.frame();
		game.press('5');
		game.until(() -> game.fw.frameState == 1, 2);
	}

	@Test
	public void loadingBarReachesTheFullWidthAtTheLastStep() {
		Game game = new Game().title();
		// iLoading is 100 once the title shows.
		assertEquals(100, game.fw.iLoading);
	}

	@Test
	public void startAppAfterPauseAppLeavesOneGameLoop() throws Exception {
		Game game = new Game();
		try {
			game.main.startApp();
			game.main.pauseApp();
			game.main.startApp();
			Thread.sleep(300);
			int loops = 0;
			// Counts live threads with FrameWork.run on their stack.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					if (e.getClassName().equals("FrameWork") && e.getMethodName().equals("run")) {
						loops++;
					}
				}
			}
			assertEquals(1, loops);
		} finally {
			// Clearing bRunning lets the loop end before the test returns.
			game.fw.bRunning = false;
			Thread.sleep(300);
		}
		assertFalse(game.fw.bRunning);
	}
}
