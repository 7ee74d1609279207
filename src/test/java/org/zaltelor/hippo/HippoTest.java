/*
 * Each test opens the program in a new window, finds its MapPanel, and drives it as a user would:
 * it types console lines, clicks menu items and buttons, and dispatches key and mouse presses.
 * Results are read from the read-only output area, from frame and component state, or from map
 * pixels painted into an image. The frame and panel fields hold the window under test, and a test
 * that opens a second environment points panel at that window. newFrame finds a window by
 * comparing frame lists before and after an action, and find walks the component tree.
 */
package org.zaltelor.hippo;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.zaltelor.MapPanel.MapPanel;
import org.zaltelor.OldCartographer.CellComponent;
import org.zaltelor.OldCartographer.Map;

// Starts the program as HippoMain.main does and types into its console.
class HippoTest {
	private JFrame frame;
	private MapPanel panel;

	@BeforeEach
	void start() throws Exception {
		// The HippoMain constructor has to open its window itself, because newFrame only looks for
		// a frame that appeared while the action ran.
		frame = newFrame(() -> new HippoMain());
		panel = find(frame, MapPanel.class, p -> true);
	}

	@AfterEach
	void close() {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Test
	void startOpensWindowWithPlaceholderConsoleAndMenu() throws Exception {
		assertEquals("Hippo!", frame.getTitle());
		// ImageComponent is package-private in MapPanel, so it is matched by its simple class name
		// instead of by type.
		Component placeholder = find(panel, Component.class, c -> c.getClass().getSimpleName().equals("ImageComponent"));
		assertTrue(placeholder.isShowing() && placeholder.getWidth() > 0);
		assertTrue(panel.getTextEntry().isShowing());
		assertNotNull(find(panel, JButton.class, b -> b.getText().equals("...")));
		JMenu file = frame.getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		assertEquals("Load JS File...", file.getItem(0).getText());
		assertFalse(file.getItem(1).isEnabled());
		// The console echoes the line after ">> " and then prints the result on its own line.
		assertEquals(">> typeof include\nfunction\n", enter("typeof include"));
	}

	@Test
	void consoleEchoesValuesAndErrors() throws Exception {
		assertEquals(">> 1 + 2\n3\n", enter("1 + 2"));
		assertEquals(">> null\nundefined\n", enter("null"));
		assertEquals(">> var v\nundefined\n", enter("var v"));
		// An unfinished expression is reported between "!! " and " !!" instead of a value.
		String error = enter("foo(");
		assertTrue(error.startsWith(">> foo(\n!! ") && error.endsWith(" !!\n"), error);
	}

	@Test
	void historyRecallsLinesKeepsEditsAndTheWorkingLine() throws Exception {
		enter("1");
		enter("2");
		JTextField field = panel.getTextEntry();
		// Trace: Up shows 2, which is then edited to "2 + 1". Up shows 1 and stays there at the
		// oldest line. Down brings back the edited "2 + 1", not 2, and Down again restores the
		// unsent "working".
		field.setText("working");
		assertEquals("2", key(field, KeyEvent.VK_UP));
		field.setText("2 + 1");
		assertEquals("1", key(field, KeyEvent.VK_UP));
		assertEquals("1", key(field, KeyEvent.VK_UP));
		assertEquals("2 + 1", key(field, KeyEvent.VK_DOWN));
		assertEquals("working", key(field, KeyEvent.VK_DOWN));
	}

	@Test
	void bigWindowRunsItsTextThroughEnter() throws Exception {
		panel.getTextEntry().setText("var a = 2;");
		// The click on "..." runs inside newFrame, so the big entry window is found as the frame
		// that appeared.
		JFrame big = newFrame(() -> click(find(panel, JButton.class, b -> b.getText().equals("..."))));
		JTextArea entry = find(big, JTextArea.class, t -> true);
		assertEquals("var a = 2;", entry.getText());
		// Both lines run as one console entry: the echo shows them together, and only the last
		// value, 42, is printed.
		entry.setText("var a = 2\nString(a * 21)");
		click(find(big, JButton.class, b -> b.getText().equals("Enter")));
		assertTrue(output().getText().endsWith(">> var a = 2\nString(a * 21)\n42\n"));
		assertFalse(big.isVisible());
	}

	@Test
	void includeResolvesAgainstTheIncludingFile(@TempDir Path dir) throws Exception {
		Files.createDirectory(dir.resolve("sub"));
		// include resolves paths against the including file: a.js reaches sub/b.js, b.js reaches
		// c.js in sub, and so fromC 40 gives fromB 41 and fromA 42.
		Files.writeString(dir.resolve("a.js"), "include('sub/b.js'); var fromA = fromB + 1;");
		Files.writeString(dir.resolve("sub/b.js"), "include('c.js'); var fromB = fromC + 1;");
		Files.writeString(dir.resolve("sub/c.js"), "var fromC = 40;");
		Files.writeString(dir.resolve("sub/bad.js"), "throw 'bad';");
		enter("include('" + dir.resolve("a.js") + "')");
		assertEquals(">> String(fromA)\n42\n", enter("String(fromA)"));
		assertTrue(enter("include('" + dir.resolve("sub/bad.js") + "')").contains("!! bad"));
		// The failed include no longer counts: a relative path is back to the working directory.
		assertTrue(enter("include('missing.js')").contains("!! File missing.js not found."));
	}

	@Test
	void loadJsFileIncludesTheChosenFileAndShowsItsError(@TempDir Path dir) throws Exception {
		load(Files.writeString(dir.resolve("good.js"), "var loaded = 'yes';"));
		assertEquals(">> loaded\nyes\n", enter("loaded"));
		load(Files.writeString(dir.resolve("bad.js"), "throw 'broken';"));
		assertTrue(output().getText().contains("\n!! broken"));
	}

	@Test
	void newEnvironmentOpensASecondWindowWithAFreshScope() throws Exception {
		enter("var here = 1");
		// Item 2 of the File menu opens a second window with its own console, and the first window
		// stays showing.
		JFrame second = newFrame(() -> click(frame.getJMenuBar().getMenu(0).getItem(2)));
		assertTrue(frame.isShowing());
		panel = find(second, MapPanel.class, p -> true);
		// "undefinedfunction": the first window's variable is absent, but include is defined again
		// in the new scope.
		assertEquals(">> typeof here + typeof include\nundefinedfunction\n", enter("typeof here + typeof include"));
	}

	@Test
	void windowObjectPrintsResizesAndShowsOrHidesItsParts() throws Exception {
		assertEquals(">> Window.print('hi')\nhi\nundefined\n", enter("Window.print('hi')"));
		enter("Window.setSize(500, 400)");
		assertEquals(new Dimension(500, 400), frame.getSize());
		enter("Window.menuVisible = false");
		assertNull(frame.getJMenuBar());
		assertEquals(0, frame.getContentPane().getY());
		enter("Window.menuVisible = true");
		assertNotNull(frame.getJMenuBar());
		// Each round's last value, true, is echoed, which shows that the text can be hidden and
		// shown more than once.
		for (int i = 0; i < 2; i++) {
			assertTrue(enter("Window.textVisible = false; Window.textVisible = true").endsWith("\ntrue\n"));
		}
		assertEquals(">> 1 + 1\n2\n", enter("1 + 1"));
		assertTrue(panel.getTextEntry().getWidth() > 0);
		enter("Window.map = new Map(2, 2, 10)");
		assertNotNull(panel.getMap());
		enter("Window.map = 0");
		assertNull(panel.getMap());
		assertNotNull(find(panel, Component.class, c -> c.getClass().getSimpleName().equals("ImageComponent")));
	}

	@Test
	void mapsTakeDefaultsDrawACheckerboardAndGuardTheirSize() throws Exception {
		enter("var m = new Map(0, 0, 0)");
		assertEquals(">> [m.width, m.height, m.cellsize].join()\n1,1,48\n", enter("[m.width, m.height, m.cellsize].join()"));
		enter("m = new Map(3, 2, 10); Window.map = m");
		// The checkerboard is white at (0, 0) and alternates, so (1, 0) and (0, 1) are gray, and
		// later (2, 1), with x + y = 3, is gray too.
		assertEquals(Color.WHITE, center(0, 0));
		assertEquals(Color.GRAY, center(1, 0));
		assertEquals(Color.GRAY, center(0, 1));
		assertTrue(enter("m.width = 5").contains("!! Cannot change the dimensions"));
		assertTrue(enter("m.cellsize = 0").contains("!! Cellsize must be at least 1."));
		enter("m.cellsize = 20");
		// The 10 extra pixels in each direction are the map's insets, which getPreferredSize adds
		// to the cell area.
		assertEquals(new Dimension(3 * 20 + 10, 2 * 20 + 10), panel.getMap().getPreferredSize());
		assertEquals(Color.GRAY, center(2, 1));
	}

	@Test
	void spacesTakeColourNamesFromTheArrayOrAFunction() throws Exception {
		// spaces is indexed by column and then by row, so spaces[2][1] is the space at x = 2, y =
		// 1.
		enter("var m = new Map(3, 3, 10); Window.map = m; m.spaces[2][1] = 'red'");
		assertEquals(Color.RED, center(2, 1));
		// Unknown names and other values draw black; a missing column keeps its look.
		enter("m.spaces = [['blue', 'green', 7], ['nosuchcolour']]");
		assertEquals(Color.BLUE, center(0, 0));
		assertEquals(Color.GREEN, center(0, 1));
		assertEquals(Color.BLACK, center(0, 2));
		assertEquals(Color.BLACK, center(1, 0));
		assertEquals(Color.RED, center(2, 1));
		// The function is called with each space's x and y and returns a colour name, so the
		// diagonal turns blue.
		enter("m.spaces = function (x, y) { return x == y ? 'blue' : 'white'; }");
		assertEquals(Color.BLUE, center(1, 1));
		assertEquals(Color.WHITE, center(2, 1));
	}

	@Test
	void piecesArePlacedListedRemovedMovedAndRebuilt() throws Exception {
		enter("var m = new Map(6, 4, 20); Window.map = m; var a = new Piece('red'), b = new Piece('blue');"
				+ " m.place(a, 1, 1); m.place(b, 1, 1)");
		assertEquals(Color.BLUE, center(1, 1));
		// pieces lists the newest piece first, and placing a piece sets its x, y and map.
		assertTrue(enter("var ps = m.pieces(1, 1); [ps.length, ps[0] == b, ps[1] == a, a.x, a.y, a.map == m].join()")
				.endsWith("\n2,true,true,1,1,true\n"));
		assertTrue(enter("m.place(a, 99, 99)").contains("!! (99, 99) is off the edge of the map."));
		enter("m.remove(b)");
		assertEquals(Color.RED, center(1, 1));
		assertTrue(enter("m.remove(b)").contains(" is not on this map."));
		// move(a, 5, 2, 100, 5) slides a over 100 ms in 5 steps; pieces(5, 2) reports it at once,
		// before the drawing catches up.
		enter("m.move(a, 5, 2, 100, 5)");
		assertTrue(enter("m.pieces(5, 2)[0] == a").endsWith("\ntrue\n"));
		for (int i = 0; i < 100 && !center(5, 2).equals(Color.RED); i++) {
			Thread.sleep(50);
		}
		assertEquals(Color.RED, center(5, 2));
		assertEquals(Color.WHITE, center(1, 1));
		// Writing a piece into a pieces array places it on that space, as the next line's length
		// and coordinates show.
		enter("m.pieces(5, 2)[1] = b");
		assertTrue(enter("[m.pieces(5, 2).length, b.x, b.y].join()").endsWith("\n2,5,2\n"));
	}

	@Test
	void clicksReachTheTopPieceFirstThenTheMap() throws Exception {
		// The map handler joins x, y and button into one string, so a press of button 3 at (0, 2)
		// logs "map 023".
		enter("var m = new Map(3, 3, 20); Window.map = m; var log = [];"
				+ " m.onclick = function (x, y, button) { log.push('map ' + x + y + button); };"
				+ " var low = new Piece('red'), top = new Piece('blue');"
				+ " low.onclick = function () { log.push('low'); return true; };"
				+ " top.onclick = function (x, y, button) { log.push('top ' + (this == top)); };"
				+ " m.place(low, 1, 1); m.place(top, 1, 1)");
		// At (1, 1) top answers first, with this bound to itself. low then returns true, and the
		// map handler is not called for that press. The press at (0, 2) goes to the map handler.
		press(1, 1, MouseEvent.BUTTON1);
		press(0, 2, MouseEvent.BUTTON3);
		assertEquals(">> log.join()\ntop true,low,map 023\n", enter("log.join()"));
		// A handler that takes its own piece off still lets the pieces under it answer.
		enter("log = []; top.onclick = function () { m.remove(top); }");
		press(1, 1, MouseEvent.BUTTON1);
		assertEquals(">> log.join()\nlow\n", enter("log.join()"));
		enter("m.onclick = function () { throw 'bad click'; }");
		press(0, 0, MouseEvent.BUTTON1);
		assertTrue(output().getText().contains("\n!! bad click"));
	}

	// Enters a console line as Enter does, and returns what it printed.
	private String enter(String line) throws Exception {
		JTextArea output = output();
		int before = output.getText().length();
		// invokeAndWait returns only after the action event has been handled on the event thread,
		// so the output is complete when it is read.
		SwingUtilities.invokeAndWait(() -> {
			panel.getTextEntry().setText(line);
			panel.getTextEntry().postActionEvent();
		});
		return output.getText().substring(before);
	}

	private JTextArea output() {
		return find(panel, JTextArea.class, t -> !t.isEditable());
	}

	private static String key(JTextField field, int code) {
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		return field.getText();
	}

	private static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private void load(Path file) throws Exception {
		// invokeLater, not invokeAndWait: the chooser dialog blocks inside doClick until it
		// closes, so waiting for the click would hang the test.
		SwingUtilities.invokeLater(frame.getJMenuBar().getMenu(0).getItem(0)::doClick);
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && chooser == null) {
					chooser = find(window, JFileChooser.class, c -> true);
				}
			}
		}
		JFileChooser chosen = chooser;
		SwingUtilities.invokeAndWait(() -> {
			chosen.setSelectedFile(file.toFile());
			chosen.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	private void press(int x, int y, int button) throws Exception {
		CellComponent cell = find(panel.getMap(), CellComponent.class, c -> c.getMapX() == x && c.getMapY() == y);
		// The press lands at (2, 2) inside the cell, and Map forwards it to its own mouse
		// listeners with the cell as the source.
		SwingUtilities.invokeAndWait(() -> cell.dispatchEvent(
				new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, button)));
	}

	// The colour drawn at the middle of a space of the shown map.
	private Color center(int x, int y) throws Exception {
		Map map = panel.getMap();
		// A map that was just set from the console may not be laid out yet, so this waits up to
		// 100 times 20 ms for it to become valid.
		for (int i = 0; i < 100 && !map.isValid(); i++) {
			Thread.sleep(20);
		}
		BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> map.paint(image.getGraphics()));
		Insets insets = map.getInsets();
		int size = map.getCellsize().width;
		// Samples the space's middle pixel: with 10-pixel cells, space (2, 1) is read at left
		// inset + 25 and top inset + 15.
		return new Color(image.getRGB(insets.left + x * size + size / 2, insets.top + y * size + size / 2));
	}

	private interface Action {
		void run() throws Exception;
	}

	private static JFrame newFrame(Action opening) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		opening.run();
		for (Frame frame : Frame.getFrames()) {
			if (!before.contains(frame) && frame.isDisplayable()) {
				return (JFrame) frame;
			}
		}
		throw new AssertionError("no new window");
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Component component, Class<T> type, Predicate<T> test) {
		if (type.isInstance(component) && test.test((T) component)) {
			return (T) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
