package tellazo.gui;

import javax.swing.JApplet;

import tellazo.util.Log;

/**
 * Main applet for the program
 *
 */
public class MapApplet extends JApplet {

	@Override
	public void init() {
	}
	
	@Override
	public void start() {
		Log.disableLogging();
		MapPanel panel = new MapPanel();
		add(panel);
		setJMenuBar(panel.menuBar);
	}
	
}
