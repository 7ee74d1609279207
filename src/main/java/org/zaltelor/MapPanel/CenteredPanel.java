package org.zaltelor.MapPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

//Centers a JComponent in the panel, if the panel is larger than it.
class CenteredPanel extends Container implements LayoutManager {
	public JComponent comp;

	public CenteredPanel(JComponent comp) {
		super();
		this.comp = comp;
		add(comp);
		setLayout(this);
	}
	
	@Override
	public Dimension getPreferredSize() {
		// The size layoutContainer gives the component, so the scroll pane scrolls over all of it.
		return comp.getPreferredSize();
	}

	public void layoutContainer(Container parent) {
	    int basex = 0;
	    int basey = 0;

	    Dimension d = comp.getPreferredSize();
	    int reqx = d.width;
	    int reqy = d.height;

	    if (getWidth() > reqx) {
	      // Centers only when there is room. For example, a 500-wide panel and a 300-wide map give
	      // basex 250 - 150 = 100.
	      basex = getWidth() / 2 - reqx / 2;
	    }
	    if (getHeight() > reqy) {
	      basey = getHeight() / 2 - reqy / 2;
	    }

	    // The map always gets its full preferred size. When it is larger than the panel, the
	    // origin stays 0 and the scroll pane scrolls.
	    comp.setBounds(basex, basey, d.width, d.height);
	}
	
	public Dimension minimumLayoutSize(Container parent) {
	    return getPreferredSize();
	}

	public Dimension preferredLayoutSize(Container parent) {
	    return getPreferredSize();
	}

	public void addLayoutComponent(String name, Component comp) { }
	public void removeLayoutComponent(Component comp) { }
}
