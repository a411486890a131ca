/*
 * Desktop entry point. main sends logging to a file named log, or to standard output if that file
 * cannot be opened, then builds a resizable frame around a MapPanel and installs the panel's menu
 * bar.
 */
package tellazo.gui;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

import tellazo.util.Log;

/**
 * Main frame for the program
 *
 */
public class MapFrame extends JFrame {
	
	public MapFrame() {
		super("MapFrame");
		MapPanel panel = new MapPanel();
		add(panel);
		setJMenuBar(panel.menuBar);
		
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(true);
        super.setMinimumSize(new Dimension(850, 650));
        pack();
	}
	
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
