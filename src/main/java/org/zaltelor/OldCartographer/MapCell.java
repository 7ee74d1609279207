package org.zaltelor.OldCartographer;

import java.awt.Graphics;

//What a space or a piece looks like: it draws itself into a cell of the given size.
public interface MapCell {
	public void draw(Graphics g, int width, int height);
}
