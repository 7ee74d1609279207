/*
 * Wraps a Swing frame holding a text-mode MapPanel as a script object, so JavaScript can create
 * windows, attach maps and print text. Scripts reach the getters and setters through named
 * properties and call setSize and print as functions. The frame's File menu loads script files,
 * starts a fresh environment or exits. A static count of open windows ends the process when the
 * last one is closed.
 */
package org.zaltelor.hippo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.zaltelor.MapPanel.MapPanel;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

//This is the wrapper we give the javascript layer that represents a GameWindow.
public class HostGameWindow extends ScriptableObject implements ActionListener, WindowListener {
	private JFrame window;
	private MapPanel mapPanel;
	/**
	 * Script-side map wrapper, whose Java map is what mapPanel shows; it holds a back reference to
	 * this window while attached.
	 */
	private HostMap hostMap;
	private JMenuBar menu;
	private boolean menuVisible = true;
	
	//We bail when all windows are closed.
	private static Integer numWindows = 0;
	
	//This is how we can make a javascript-spawnable object:
	public synchronized void jsConstructor() {
		// Runs when script code creates a new GameWindow; the panel starts with no map, so it
		// shows the placeholder image.
		window = new JFrame("Hippo!");
		mapPanel = new MapPanel(null, null, true);
		window.setSize(830, 640);
		window.getContentPane().add(mapPanel);
		mapPanel.getTextEntry().requestFocus();
		mapPanel.addActionListener(new TextListener(this));
		// The count is static and shared by every window, so it is guarded by the class lock
		// rather than this instance.
		synchronized(HostGameWindow.class) {
			++numWindows;
		}
		window.addWindowListener(this);
		//For enabling javascript to read/write the state of mapPanel.
		defineProperty("map", this.getClass(), ScriptableObject.PERMANENT);
		// Each of these properties, like map above, is backed by the getX and setX methods of this
		// class.
		defineProperty("sidebar", this.getClass(), ScriptableObject.PERMANENT);
		defineProperty("textVisible", this.getClass(), ScriptableObject.PERMANENT);
		defineProperty("menuVisible", this.getClass(), ScriptableObject.PERMANENT);
		// The listed names become script functions bound to the methods of the same names below.
		defineFunctionProperties(
				new String[] {
						"setSize",
						"print"
						},
				this.getClass(), ScriptableObject.PERMANENT);
		
		menu = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem openJs = new JMenuItem("Load JS File...");
		openJs.setMnemonic('L');
		openJs.setActionCommand("loadJs");
		openJs.addActionListener(this);
		fileMenu.add(openJs);
		JMenuItem openBundle = new JMenuItem("Open Game Bundle...");
		openBundle.setMnemonic('O');
		openBundle.setActionCommand("openBundle");
		openBundle.addActionListener(this);
		//Opening bundles isn't supported from the menu yet.
		openBundle.setEnabled(false);
		fileMenu.add(openBundle);
		JMenuItem reset = new JMenuItem("New Environment");
		reset.setMnemonic('N');
		reset.setActionCommand("newEnv");
		reset.addActionListener(this);
		fileMenu.add(reset);
		JMenuItem exit = new JMenuItem("Exit");
		exit.setMnemonic('Q');
		exit.setActionCommand("exit");
		exit.addActionListener(this);
		fileMenu.add(exit);
		menu.add(fileMenu);
		window.setJMenuBar(menu);
		
		window.setVisible(true);
	}

	@Override
	public String getClassName() {
		// The name scripts use to construct this type and that HippoMain passes to newObject.
		return "GameWindow";
	}
	
	//Getters.
	public HostMap getMap() {
		return hostMap;
	}
	
	public void setMap(Object map) {
		// Any value that is not a HostMap, including null, detaches the current map and clears the
		// panel.
		if (map != null && map instanceof HostMap) {
			// The old wrapper is detached first, so it no longer points at this window.
			if (getMap() != null) {
				getMap().setWindow(null);
			}
			hostMap = (HostMap)map;
			mapPanel.setMap(hostMap.getMap());
			hostMap.setWindow(this);
		}
		else {
			if (getMap() != null) {
				getMap().setWindow(null);
			}
			hostMap = null;
			mapPanel.setMap(null);
		}
	}
	
	//TODO implement host sidebar
	public HostSidebar getSidebar() {
		return null;
	}
	
	public void setSidebar(Object sidebar) {
		
	}

	public boolean getTextVisible() {
		// The text mode lives in the MapPanel; setting it rebuilds the panel layout.
		return mapPanel.isText();
	}
	
	public void setTextVisible(boolean text) {
		mapPanel.setText(text);
	}
	
	//Host functions for javascript to invoke.
	public void setSize(int width, int height) {
		window.setSize(width, height);
	}
	public void print(Object obj) {
		// Nothing is shown while text mode is off; a missing trailing newline is added.
		mapPanel.showString(obj.toString());
	}
	
	//Getter for java methods so they can adjust the UI.
	public MapPanel getMapPanel() {
		return mapPanel;
	}

	/**
	 * @return the menuVisible
	 */
	public boolean getMenuVisible() {
		return menuVisible;
	}

	/**
	 * @param menuVisible the menuVisible to set
	 */
	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
		if (this.menuVisible) {
			window.setJMenuBar(menu);
		}
		else {
			window.setJMenuBar(null);
		}
		// The frame is revalidated and repainted so its content moves into or out of the menu
		// bar's space.
		window.validate();
		window.repaint();
	}
	
	
	//MENU FUNCTIONS:
	@Override
	public void actionPerformed(ActionEvent event) {
		if ("loadJs".equals(event.getActionCommand())) {
			JFileChooser chooser = new JFileChooser();
			int result = chooser.showOpenDialog(window);
			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					File file = chooser.getSelectedFile();
					//Escape the path so it stays a valid javascript string literal.
					String path = file.getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\"");
					// The script is run through an include call evaluated with this window as the
					// scope.
					Context ctx = Context.enter();
					ctx.evaluateString(this, 
							"include(\"" + path + "\");", 
							"", 
							0, null);
				} catch (Exception e) {
					// Errors are printed in the window's text area, prefixed with "!!".
					mapPanel.showString("!! " + e.getMessage());
				} finally {
					Context.exit();
				}
			}
		}
		else if ("newEnv".equals(event.getActionCommand())) {
			try {
				// Passing null makes reset create a new GameWindow; this frame stays open.
				HippoMain.reset(Context.enter(), null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Context.exit();
			}
		}
		else if ("exit".equals(event.getActionCommand())) {
			System.exit(0);
		}
		//TODO else if = openBundle
	}
	
	//WINDOW LISTENER FUNCTIONS:
	@Override
	public void windowActivated(WindowEvent arg0) {}

	@Override
	public void windowClosed(WindowEvent arg0) {}

	@Override
	public void windowClosing(WindowEvent arg0) {
		synchronized(HostGameWindow.class) {
			--numWindows;
			// Closing the last counted window ends the process.
			if (numWindows < 1) {
				System.exit(0);
			}
		}
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {}

	@Override
	public void windowDeiconified(WindowEvent arg0) {}

	@Override
	public void windowIconified(WindowEvent arg0) {}

	@Override
	public void windowOpened(WindowEvent arg0) {}
//END OF WINDOW LISTENER FUNCTIONS
}
