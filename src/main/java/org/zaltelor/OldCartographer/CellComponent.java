package org.zaltelor.OldCartographer;

import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

//The component of one space: draws the space, then its pieces, the newest on top.
public class CellComponent extends JComponent {
	private int mapX, mapY;
	MapCell space;
	//Pieces in the order they were put here; animation threads change it too.
	final List<MapCell> pieces = new CopyOnWriteArrayList<MapCell>();

	CellComponent(int mapX, int mapY) {
		this.mapX = mapX;
		this.mapY = mapY;
	}

	public int getMapX() {
		return mapX;
	}

	public int getMapY() {
		return mapY;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (space != null) {
			space.draw(g, getWidth(), getHeight());
		}
		//Each piece is drawn a little smaller than the one below it, so a stack stays visible.
		int k = 0;
		for (MapCell piece : pieces) {
			int dx = getWidth() * Math.min(k, 3) / 8;
			int dy = getHeight() * Math.min(k, 3) / 8;
			int w = getWidth() - 2 * dx;
			int h = getHeight() - 2 * dy;
			piece.draw(g.create(dx, dy, w, h), w, h);
			k++;
		}
	}
}
