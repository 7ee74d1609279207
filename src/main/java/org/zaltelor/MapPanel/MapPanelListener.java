package org.zaltelor.MapPanel;

//Told by MapPanel of each line entered in its console.
public interface MapPanelListener {
	public void textEntered(String text);
}
