package org.zaltelor.MapPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.zaltelor.OldCartographer.Map;

/**
 * Map in a scroll pane, with an optional sidebar and, when text is true, a console: output above a
 * single-line entry with history.
 */
public class MapPanel extends JPanel implements ActionListener {
	//Map on left side of this component.
	protected Map map;
	//The scrollpane for the map.
	protected JScrollPane mapscroll;
	//The optional sidebar component on the right side of the screen.
	protected JPanel sidebar;
	//Text entry line (only used if text is true)
	protected FireableTextField textentry;
	//Scrollable window output area (only used if text is true)
	protected JTextArea textoutput;
	//The scrollpane for the text output.
	protected JScrollPane textscroll;
	//The separate "big window" for entering text.
	protected JFrame textWindow;
	//The "big window" text entry.
	protected JTextArea windowTextEntry;
	//The splitpane between the map and the text window (only used if text is true)
	protected JSplitPane split;
	//List of listeners registered with this window.
	protected List<MapPanelListener> listeners;
	//True -- DOS style text below the map.  That's the original Hippo style.
	private boolean text;
	
	public static final int BORDER = 10;
	
	private static final String IMAGEPATH ="/org/zaltelor/hippo/blueHippo.png"; 
	
	public MapPanel(Map map, JPanel sidebar, boolean text) {
		super();
		listeners = new LinkedList<MapPanelListener>();
		init(map, sidebar, text);
	}
	
	//Constructor for use by subclasses who need to do their own init() calls.
	protected MapPanel() {
		listeners = new LinkedList<MapPanelListener>();
	}
	
	//Initializes -- for use when map is the last screen component specified -- but shouldn't be.
	protected void init(Map map) {
		init(map, null, false);
	}

	protected void init(Map map, JPanel sidebar, boolean text) {
		this.map = map;
		this.sidebar = sidebar;
		this.text = text;
		
		//Set up text widgets
		textentry = new FireableTextField();
		textoutput = new JTextArea();
		textoutput.setEditable(false);
		textscroll = new JScrollPane(textoutput);
		textscroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		layoutWindow();
	}
	
	private void layoutWindow() {
		// Rebuilt on every call. setMap and setText both come back here.
		removeAll();
		JComponent mapComponent = map;
		if (mapComponent == null) {
			//Make a place holder map.
			try {
				Image img = ImageIO.read(getClass().getResource(IMAGEPATH));
				mapComponent = new ImageComponent(img);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		mapscroll = new JScrollPane(new CenteredPanel(mapComponent));
		if (map != null) {
			//Set default scroll increment to half a cell.
			mapscroll.getVerticalScrollBar().setUnitIncrement(map.getCellsize().height / 2);
			mapscroll.getHorizontalScrollBar().setUnitIncrement(map.getCellsize().width / 2);
		}
		
		if (text) {
			//Set up split pane
			split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.add(mapscroll);
			split.add(textscroll);
			//Start with text pane as large as possible, assume map might fit.
			split.setDividerLocation(400);
			
			//When user resizes the window, too, the map viewport gets that space first.
			split.setResizeWeight(1);
			
			// Columns are a 10px border, the FILL map/entry column, the "..." button, the sidebar,
			// and a border. Rows are a border, the split, the entry line, and a border.
			double[][] size = { // Columns 
				    {BORDER, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED, BORDER }, 
				    // Rows
				    {BORDER, TableLayout.FILL, TableLayout.PREFERRED, BORDER }, 
			};			
			setLayout(new TableLayout(size));
			// Spans columns 1-2 so the split sits above both the entry field and the button.
			add(split, "1, 1, 2, 1"); 
			add(textentry, "1, 2, 1, 2");
			JButton showTextWindow = new JButton("...");
			showTextWindow.addActionListener(this);	
			add(showTextWindow, "2, 2, 2, 2");
			if (sidebar != null) {
				// Spans rows 1-2, so the sidebar runs alongside both the split and the entry line.
				add(sidebar, "3, 1, 3, 2");
			}
		}
		else {
			
			double[][] size = { // Columns 
				    {BORDER, TableLayout.FILL, TableLayout.PREFERRED, BORDER }, 
				    // Rows
				    {BORDER, TableLayout.FILL, BORDER }, 
			};			
			setLayout(new TableLayout(size));
			add(mapscroll, "1, 1"); 
			if (sidebar != null) {
				add(sidebar, "2, 1");
			}
		}
		validate();
	}
	
	public void scrollToCell(int x, int y) {
		if (map == null) {
			return;
		}
		Dimension c = map.getCellsize();
		// Cell coordinates to pixels. For example, cell (3,2) with 16x16 cells is the rectangle
		// (48,32,16,16).
		Rectangle r = new Rectangle(x * c.width, y * c.height, c.width, c.height);
		map.scrollRectToVisible(r);
	}
	
	public void addActionListener(MapPanelListener a) {
		listeners.add(a);
	}
	
	public void showString(String message) {
		// Output is dropped, not buffered, while the console is hidden.
		if (!text) return;
		textoutput.append(message);
		if (!message.endsWith("\n")) {
			textoutput.append("\n");
		}
		//Force the autoscroll.
		textoutput.scrollRectToVisible(new Rectangle(0, textoutput.getHeight(), 1, 1));
	}
	
	//Accessors
	public Map getMap() {
		return map;
	}

	public JPanel getSidebar() {
		return sidebar;
	}

	public boolean isText() {
		return text;
	}

	public void setMap(Map map) {
		this.map = map;
		layoutWindow();
	}

	public void setSidebar(JPanel sidebar) {
		this.sidebar = sidebar;
	}

	public void setText(boolean text) {
		this.text = text;
		layoutWindow();
	}


	//Opens the separate "big window" for entering text.
	@Override
	public void actionPerformed(ActionEvent event) {
		// The big window is built once and reused. Each opening copies the current single-line
		// entry into it.
		if (textWindow == null) {
			textWindow = new JFrame();
			textWindow.setSize(300, 400);
			windowTextEntry = new JTextArea();
			JScrollPane textscroll = new JScrollPane(windowTextEntry);
			textscroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			textWindow.setLayout(new BorderLayout());
			textWindow.getContentPane().add(textscroll, BorderLayout.CENTER);
			JButton enter = new JButton("Enter");
			enter.addActionListener(new WindowButtonListener());
			textWindow.getContentPane().add(enter, BorderLayout.SOUTH);
		}
		windowTextEntry.setText(textentry.getText());
		textWindow.setVisible(true);
		
	}	

	private class WindowButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent event) {
			String entry = windowTextEntry.getText();
			textWindow.setVisible(false);
			// Goes through the same path as pressing Enter, so listeners and history see the
			// window's text. That text may contain newlines.
			textentry.setText(entry);
			textentry.fireAction();
		}
		
	}
	
	/**
	 * History index 0 is the newest entry. hist == -1 means the user is on the working line, not
	 * in history. For example, with ["c","b","a"]: UP shows "c", UP shows "b", DOWN shows "c",
	 * DOWN restores the working line.
	 */
	private class FireableTextField extends JTextField implements KeyListener, ActionListener {
		//History
		private LinkedList<String> values;
		private int hist;
		private String working;
		
		public FireableTextField() {
			values = new LinkedList<String>();
			hist = -1;
			working = "";
			//Keeps the newlines of text from the big window, which JTextField would turn into spaces.
			getDocument().putProperty("filterNewlines", Boolean.FALSE);
			addKeyListener(this);
			addActionListener(this);
		}
		
		public void fireAction() {
			// fireActionPerformed is protected in JTextField. This lets the enclosing panel
			// trigger the Enter path.
			fireActionPerformed();
		}
		
		@Override
		public void keyReleased(KeyEvent event) {
			// Ignore keyReleased.
		}

		@Override
		public void keyTyped(KeyEvent event) {
			//Ignore keyTyped.
		}

		@Override
		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_UP) {
				if (hist == -1) {
					working = getText();
				}
				else {
					//Save the history corrections so they can be re-reverted or saved.
					values.set(hist, getText());
				}
				// At the oldest entry UP does nothing more, though the edit above is still saved.
				if (hist < values.size() - 1) {
					++hist;
					setText(values.get(hist));
				}
			}
			else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
				if (hist == -1) {
					working = getText();
				}
				else {
					values.set(hist, getText());
				}
				if (hist > 0) {
					--hist;
					setText(values.get(hist));
				}
				else if (hist > -1) {
					--hist;
					setText(working);
				}
			}			
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			String entry = getText();
			// Empty and repeated entries are recorded too.
			values.addFirst(entry);
			hist = -1;
			working = "";
			// The field is cleared before listeners run, so a listener that sets text is not
			// overwritten.
			setText(working);
			//Notify listeners
			for (MapPanelListener m : listeners) {
				m.textEntered(entry);
			}
		}
	}

	public JTextField getTextEntry() {
		return textentry;
	}
	
	
}
