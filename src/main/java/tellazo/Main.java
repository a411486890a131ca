/*
 * Sends log output to a file named log, or to standard output when that file cannot be opened,
 * then shows the main map window.
 */
package tellazo;

import java.io.File;
import java.io.IOException;

import tellazo.gui.MapFrame;
import tellazo.util.Log;

public class Main {

	public static void main(String[] args) {

		try {
			Log.setOutputFile(new File("log"));
		} catch (IOException e) {
			System.out.println("Warning: unable to open log file.");
			Log.setOutputStream(System.out);
		}

		MapFrame frame = new MapFrame();

		frame.setVisible(true);
	}

}
