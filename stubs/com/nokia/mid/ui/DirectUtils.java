/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no registry serves:
 * getDirectGraphics gives a DirectGraphics whose fills blend their ARGB colour over what is
 * already drawn, inside the Graphics' clip. The covered pixels are filled into an int[], made
 * into an image with alpha and drawn: MicroEmulator's drawRGB copies pixels without blending.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
				// The polygon's bounds, cut to the clip.
				int left = xPoints[xOffset];
				int right = left;
				int top = yPoints[yOffset];
				int bottom = top;
				for (int i = 1; i < nPoints; i++) {
					left = Math.min(left, xPoints[xOffset + i]);
					right = Math.max(right, xPoints[xOffset + i]);
					top = Math.min(top, yPoints[yOffset + i]);
					bottom = Math.max(bottom, yPoints[yOffset + i]);
				}
				left = Math.max(left, g.getClipX());
				top = Math.max(top, g.getClipY());
				right = Math.min(right, g.getClipX() + g.getClipWidth());
				bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
				int w = right - left;
				int h = bottom - top;
				if (w <= 0 || h <= 0) {
					return;
				}
				int[] pixels = new int[w * h];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						// Even-odd rule at the pixel's centre, in doubled coordinates.
						int px = (left + x) * 2 + 1;
						int py = (top + y) * 2 + 1;
						boolean inside = false;
						for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
							int xi = xPoints[xOffset + i] * 2, yi = yPoints[yOffset + i] * 2;
							int xj = xPoints[xOffset + j] * 2, yj = yPoints[yOffset + j] * 2;
							if ((yi > py) != (yj > py)
									&& (long) (px - xi) * (yj - yi) < (long) (xj - xi) * (py - yi) == (yj > yi)) {
								inside = !inside;
							}
						}
						if (inside) {
							pixels[y * w + x] = argbColor;
						}
					}
				}
				g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
			}

			public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
				fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
			}
		};
	}
}
