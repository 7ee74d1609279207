/*
 * Shows one image in a Swing component: its preferred size is the image's pixel size, and painting
 * draws it from the top-left corner.
 */
package org.zaltelor.MapPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

//Paints an image at its own size.
class ImageComponent extends JComponent {
	private Image img;

	public ImageComponent(Image img) {
		this.img = img;
		setPreferredSize(new Dimension(img.getWidth(null), img.getHeight(null)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.drawImage(img, 0, 0, this);
	}
}
