package org.zaltelor.OldCartographer;

import java.awt.Color;
import java.awt.Graphics;

//A cell of one colour, with an optional outline colour. A round cell is a piece: an oval inside
//the space instead of the whole space.
public class ColorCell implements MapCell {
	private Color fill;
	private Color outline;
	private boolean round;

	public ColorCell(Color fill, Color outline, boolean round) {
		this.fill = fill;
		this.outline = outline;
		this.round = round;
	}

	public void draw(Graphics g, int width, int height) {
		int inset = round ? width / 8 : 0;
		g.setColor(fill);
		if (round) {
			g.fillOval(inset, inset, width - 2 * inset - 1, height - 2 * inset - 1);
		} else {
			g.fillRect(0, 0, width, height);
		}
		if (outline != null) {
			g.setColor(outline);
			if (round) {
				g.drawOval(inset, inset, width - 2 * inset - 1, height - 2 * inset - 1);
			} else {
				g.drawRect(0, 0, width - 1, height - 1);
			}
		}
	}
}
