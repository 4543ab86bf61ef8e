/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no registry serves:
 * getDirectGraphics gives a DirectGraphics whose fills blend their ARGB colour over what is
 * already drawn, inside the Graphics' clip. The covered pixels of the clip are filled into an
 * int[] and drawn with Graphics.drawRGB, processing alpha.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				if (cw <= 0 || ch <= 0) {
					return;
				}
				int[] pixels = new int[cw * ch];
				for (int y = 0; y < ch; y++) {
					for (int x = 0; x < cw; x++) {
						// Even-odd rule at the pixel's centre, in doubled coordinates.
						int px = (cx + x) * 2 + 1;
						int py = (cy + y) * 2 + 1;
						boolean inside = false;
						for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
							int xi = (xPoints[xOffset + i]) * 2, yi = (yPoints[yOffset + i]) * 2;
							int xj = (xPoints[xOffset + j]) * 2, yj = (yPoints[yOffset + j]) * 2;
							if ((yi > py) != (yj > py)
									&& (long) (px - xi) * (yj - yi) < (long) (xj - xi) * (py - yi) == (yj > yi)) {
								inside = !inside;
							}
						}
						if (inside) {
							pixels[y * cw + x] = argbColor;
						}
					}
				}
				g.drawRGB(pixels, 0, cw, cx, cy, cw, ch, true);
			}

			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
				fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
			}
		};
	}
}
