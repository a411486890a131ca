/*
 * Runs label generation on its own thread. It disables the toolbar's generate button, sends
 * workspace progress messages to the status bar, generates labels and repaints the map view, and
 * reports any exception on the status bar.
 */
package tellazo.gui;

import javax.swing.JButton;

import tellazo.core.Workspace;

/**
 * Label generator thread
 */
public class LabelGeneratorThread extends Thread {
	
	private MapPanel panel;
	private MapStatusBar status;
	private JButton generatorButton;
	
	public LabelGeneratorThread(ToolBar toolBar, MapPanel panel, MapStatusBar bar) {
		this.panel = panel;
		this.status = bar;
		this.generatorButton = toolBar.getGenerateButton();
	}

	@Override
	public void run() {
		generatorButton.setEnabled(false);
		generatorButton.setText("Generating...");
		try {
			status.statusChanged("Initializing label generator...");
			Workspace.INSTANCE.setLabelGeneratorListener(status);
			Workspace.INSTANCE.generateLabels();
			panel.view.repaint();
		} catch (Exception e) {
			e.printStackTrace();
			status.statusChanged("Error in label generator algorithm!");
		}
		// Reached after success or after a caught exception, so a failed run can be retried.
		generatorButton.setEnabled(true);
		generatorButton.setText("Generate");
	}
	
}
