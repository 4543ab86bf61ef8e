import static org.junit.Assert.assertEquals;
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
		assertTrue(FrameWork.imgAll[13] != null);
	}
}
