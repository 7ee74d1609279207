/*
 * Puts a MapPanel in a shown frame and drives it through its public calls: a console line entered,
 * text shown with output off and on, and a map swapped in and scrolled.
 */
package org.zaltelor.MapPanel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.zaltelor.OldCartographer.Map;

class MapPanelTest {
	@Test
	void publicCallsDriveThePanel() throws Exception {
		MapPanel panel = new MapPanel(null, null, true);
		JFrame frame = new JFrame();
		frame.add(panel);
		frame.setSize(300, 400);
		frame.setVisible(true);
		try {
			List<String> lines = new ArrayList<String>();
			panel.addActionListener(lines::add);
			SwingUtilities.invokeAndWait(() -> {
				panel.getTextEntry().setText("hello");
				panel.getTextEntry().postActionEvent();
			});
			assertEquals(List.of("hello"), lines);
			// Once the line has gone to the listener, the entry field is empty again.
			assertEquals("", panel.getTextEntry().getText());

			panel.showString("one");
			panel.showString("two\n");
			panel.setText(false);
			// Text shown while output is off never appears, even after output comes back.
			panel.showString("dropped");
			panel.setText(true);
			assertEquals("one\ntwo\n", panel.textoutput.getText());

			Map map = new Map(30, 30, new Dimension(20, 20));
			SwingUtilities.invokeAndWait(() -> panel.setMap(map));
			assertSame(map, panel.getMap());
			// The new layout replaces the old one: split, entry line and "..." button alone.
			assertEquals(3, panel.getComponentCount());
			// The scroll pane takes the new map's size at once.
			assertTrue(panel.mapscroll.getVerticalScrollBar().isVisible());
			// On a 30 by 30 map of 20-pixel cells, scrolling to (29, 29) must move the viewport
			// down from the top.
			SwingUtilities.invokeAndWait(() -> panel.scrollToCell(29, 29));
			SwingUtilities.invokeAndWait(() -> assertTrue(panel.mapscroll.getViewport().getViewPosition().y > 0));
		} finally {
			frame.dispose();
		}
	}
}
