import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * The tests' one helper: the real Main and its FrameWork in MicroEmulator's headless device,
 * stepped a frame at a time as FrameWork.run does (without its sleep) and painted on an Image.
 */
class Game {
	/**
	 * Arrows and soft keys arrive as negative codes. JUMP and SHOOT are the character codes of the
	 * digit keys 1 and 3.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int JUMP = '1', SHOOT = '3';

	static {
		// Runs once per JVM, before the first Main below is built.
		Headless.main(new String[] { "--usesystemclassloader" });
	}

	final Main main = new Main();
	/**
	 * The field is looked up by name, so renaming it in Main breaks every test.
	 */
	final FrameWork fw = (FrameWork) get(main, "frameWork");
	/**
	 * The tests read pixels back from this 128x128 image.
	 */
	final Image screen = Image.createImage(128, 128);
	final Graphics g = screen.getGraphics();

	void frame() {
		fw.Init();
		fw.Running();
		fw.paint(g);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	interface Check {
		boolean done();
	}

	/** Steps frames until the check holds; fails after max frames. */
	void until(Check check, int max) {
		// The check runs before each frame, so a check that already holds costs no frame; at most
		// max frames are stepped.
		for (int i = 0; !check.done(); i++) {
			if (i == max) {
				throw new AssertionError("not reached in " + max + " frames");
			}
			frame();
		}
	}

	void press(int keyCode) {
		// Pressed and released with no frame between them, so only what keyPressed does takes
		// effect, and no key is held.
		fw.keyPressed(keyCode);
		fw.keyReleased(keyCode);
	}

	/** Presses the key, then steps one frame so that a requested screen change takes effect. */
	void key(int keyCode) {
		press(keyCode);
		frame();
	}

	void type(byte[] code) {
		// The code ends at -1; digit d is sent as key '0' + d.
		for (int i = 0; code[i] != -1; i++) {
			press('0' + code[i]);
		}
	}

	Game title() {
		until(() -> fw.frameState == 2, 200);
		return this;
	}

	Game menu() {
		title().key(SOFT_LEFT);
		return this;
	}

	/** From the menu or level select: the chosen row starts the game; waits at the level's instructions, then plays. */
	Game play() {
		key(SOFT_LEFT);
		until(() -> fw.frameState == 4 && fw.mmh.gameState == 41 && fw.mmh.iShowTime == 0, 100);
		key(SOFT_LEFT);
		// The extra frame means play has begun (gameState 40) when this returns.
		frame();
		return this;
	}

	/** Level select, opened by CHEAT_LEVEL on the title and 新游戏 in the menu. */
	Game select() {
		title().type(Constant.CHEAT_LEVEL);
		key(SOFT_LEFT);
		key(SOFT_LEFT);
		return this;
	}

	/** The level in that row of level select. */
	Game level(int row) {
		select();
		for (int i = 1; i < row; i++) {
			key(DOWN);
		}
		return play();
	}

	/**
	 * Plays levels 1 and 2 as a player who times each jump and shot: jumps when a fence (16 to
	 * 18), the water (19) or a fire ring (20) comes within reach, unless its type is in skip, and
	 * shoots when a target (33) does; until the check holds.
	 */
	void drive(Check until, int max, int... skip) {
		// One flag per sprite slot. It is cleared when the slot empties (type below 0), so the
		// next sprite in that slot gets its own press.
		boolean[] acted = new boolean[6];
		for (int n = 0; !until.done(); n++) {
			if (n == max) {
				throw new AssertionError("not reached in " + max + " frames");
			}
			int[] pos = (int[]) mm("iSpritePos");
			byte[] type = (byte[]) mm("bySpriteType");
			for (int i = 0; i < 6; i++) {
				// Distances at or below which to act, e.g. a target at 82 is shot and one at 83 is
				// not; -1000 never acts.
				int reach = type[i] == 33 ? 82 : type[i] == 20 ? 85 : type[i] == 19 ? 75 : type[i] >= 16 && type[i] <= 18 ? 95 : -1000;
				for (int t : skip) {
					if (t == type[i]) {
						reach = -1000;
					}
				}
				if (type[i] < 0) {
					acted[i] = false;
				} else if (!acted[i] && pos[i] <= reach) {
					acted[i] = true;
					press(type[i] == 33 ? SHOOT : JUMP);
				}
			}
			frame();
		}
	}

	Object mm(String name) {
		return get(fw.mmh, name);
	}

	int mmInt(String name) {
		return ((Number) mm(name)).intValue();
	}

	static Object get(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
