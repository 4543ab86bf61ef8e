/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics, which no registry serves: the
 * two fills that the game calls, with an ARGB colour (alpha in the top byte).
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);
}
