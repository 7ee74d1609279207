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
			assertEquals("", panel.getTextEntry().getText());

			panel.showString("one");
			panel.showString("two\n");
			panel.setText(false);
			panel.showString("dropped");
			panel.setText(true);
			assertEquals("one\ntwo\n", panel.textoutput.getText());

			Map map = new Map(30, 30, new Dimension(20, 20));
			SwingUtilities.invokeAndWait(() -> panel.setMap(map));
			assertSame(map, panel.getMap());
			// The scroll pane takes the map's size at its next layout.
			for (int i = 0; i < 100 && panel.mapscroll.getViewport().getViewSize().height < 600; i++) {
				Thread.sleep(20);
			}
			SwingUtilities.invokeAndWait(() -> panel.scrollToCell(29, 29));
			SwingUtilities.invokeAndWait(() -> assertTrue(panel.mapscroll.getViewport().getViewPosition().y > 0));
		} finally {
			frame.dispose();
		}
	}
}
