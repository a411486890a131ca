package tellazo.gui;

import javax.swing.JApplet;

import tellazo.util.Log;

/**
 * Main applet for the program
 *
 */
public class MapApplet extends JApplet {

	private MapPanel panel;

	@Override
	public void init() {
	}
	
	@Override
	public void start() {
		Log.disableLogging();
		// A browser calls start again after each stop; the panel is built once.
		if (panel != null)
			return;
		panel = new MapPanel();
		add(panel);
		setJMenuBar(panel.menuBar);
	}
	
}
