/*
 * Does the part of the browser's applet plug-in, which no longer exists, for tellazo.gui.MapApplet:
 * creates the applet, calls init() and start(), and shows it in a frame.
 * Run against the built classes: java -cp target/classes examples/AppletHost.java
 */
import javax.swing.JFrame;

import tellazo.gui.MapApplet;

public class AppletHost {

	public static void main(String[] args) {
		MapApplet applet = new MapApplet();
		applet.init();
		applet.start();

		JFrame frame = new JFrame("MapApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(850, 650);
		frame.setVisible(true);
	}
}
