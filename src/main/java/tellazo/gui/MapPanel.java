/*
 * Main window content: lays out a toolbar, the map view, a route table and a status bar, and owns
 * the File menu, whose items all send action commands back to actionPerformed. Each import or save
 * command opens a file chooser starting in ./maps and, once a choice is approved, reads into or
 * writes from the shared Workspace singleton. After an import the table is refreshed and the view
 * recentred. Read and write failures appear in a message dialog instead of propagating.
 */
package tellazo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import tellazo.core.Workspace;
import tellazo.io.TellazoFileReader;
import tellazo.io.googletransit.GoogleTransitReader;
import tellazo.io.kml.KMLBase;
import tellazo.io.kml.KMLImageWriter;
import tellazo.io.kml.KMLSVGWriter;
import tellazo.io.kml.KMLWriter;

/** 
 * A main panel for tellazo
 * 
 */
public class MapPanel extends JPanel implements ActionListener {

	// Top component is a JMenuBar
	JMenuBar menuBar;
	// On the right side is a JTable
	MapTable table;
	// In the center is a view
	MapView view;
	// Bottom position is a status bar
	MapStatusBar statusbar;
	
	public MapPanel() {
		// Create the MapPanel
		createAndShowGUI();
	}
	
	/**
	 * Change the label size for the panel
	 * @param size to set
	 */
	public void setLabelSize(float size) {
		// Derived from the panel's own font so that only the size changes, and the result is set
		// on the view rather than on the panel.
		Font font = this.getFont().deriveFont(size);
		view.setFont(font);
	}
	
	/**
	 * Implement action listening for the buttons
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Commands are the strings set on the menu items in createAndShowGUI; an unrecognised
		// command matches no branch and does nothing.
		String command = event.getActionCommand();
		
		// Handle the button press
		if (command.equals("import")) {
			// The cropping rectangle is reset to null before new data is loaded.
			Workspace.INSTANCE.setCroppingRectangle(null);
			importRoutes();
		} else if (command.equals("transit")) {
			Workspace.INSTANCE.setCroppingRectangle(null);
			importTransit();
		} else if (command.equals("save")) {
			saveRoutes();
		} else if (command.equals("kml")) {
			// The two flags are routes and then labels, so kml writes both, labels-kml writes only
			// labels and routes-kml writes only routes.
			saveKml(new KMLWriter(MapView.FONTS), true, true);
		} else if (command.equals("labels-kml")) {
			saveKml(new KMLWriter(MapView.FONTS), false, true);
		} else if (command.equals("routes-kml")) {
			saveKml(new KMLWriter(MapView.FONTS), true, false);
		} else if (command.equals("kml-img")) {
			saveKml(new KMLImageWriter(MapView.FONTS), true, true);
		} else if (command.equals("kml-svg")) {
			saveKml(new KMLSVGWriter(MapView.FONTS), true, true);
		}
	}
	
	/**
	 * Imports routes from file
	 */
	private void importRoutes() {
		JFileChooser fc = new JFileChooser("./maps");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Map labeling test file (tellazo)", "tellazo");
		fc.setFileFilter(filter);
		int returnVal = fc.showOpenDialog(this);
		// Cancelling the dialog, or a dialog error, returns without touching the workspace.
		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		try {
			File file = fc.getSelectedFile();
			TellazoFileReader.readFile(file, Workspace.INSTANCE);
			// The table and view are refreshed only after the read returns; an IOException skips
			// both steps.
			this.workspaceDidUpdate();
			view.centerMapOrigin();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Loading file failed: " + e.getMessage());
		}
	}
	
	/**
	 * Saves routes to a file
	 */
	private void saveRoutes() {
		JFileChooser fc = new JFileChooser("./maps");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Map labeling test file (tellazo)", "tellazo");
		fc.setFileFilter(filter);
		int returnVal = fc.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		try {
			File file = fc.getSelectedFile();
			// Appends the extension when it is missing, so choosing foo saves to foo.tellazo,
			// while foo.tellazo is kept as is.
			if (!file.getName().endsWith(".tellazo")) {
				file = new File(file.getPath() + ".tellazo");
			}
			TellazoFileReader.writeRoutesToFile(file, Workspace.INSTANCE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Writing to file failed: " + e.getMessage());
		}
	}
	
	/**
	 * Imports the Google Transit file
	 */
	private void importTransit() {
		JFileChooser fc = new JFileChooser("./maps");
		// Google Transit data is chosen as a directory, not as a single file.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    int returnVal = fc.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		try {
			File file = fc.getSelectedFile();
			GoogleTransitReader.readGoogleTransit(file, Workspace.INSTANCE);
			this.workspaceDidUpdate();
			view.centerMapOrigin();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Loading file failed: " + e.getMessage());
		}
	}
	
	/**
	 * Saves the data to KML file
	 */
	private void saveKml(KMLBase writer, boolean routes, boolean labels) {
		JFileChooser fc = new JFileChooser("./maps");
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Keyhole Markup Language (KML)", "kml");
		fc.setFileFilter(filter);
		int returnVal = fc.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		try {
			File file = fc.getSelectedFile();
			if (!file.getName().endsWith(".kml")) {
				file = new File(file.getPath() + ".kml");
			}
			// Passes null when the view shows route colors; otherwise every route is exported in
			// the default route color.
			Color color = view.getShowColors() ? null : MapView.DEFAULT_ROUTE_COLOR;
			// When exactly one flag is true, only that part is written. When both are true, or
			// both are false, the else branch writes routes and labels together.
			if (routes != labels) {
				if (routes) {
					writer.writeKML(file, Workspace.INSTANCE.getRoutes(), Workspace.INSTANCE.getLabels(), 
							Workspace.INSTANCE.getZone(), color, true, false);
				}
				if (labels) {
					writer.writeKML(file, Workspace.INSTANCE.getRoutes(), Workspace.INSTANCE.getLabels(), 
							Workspace.INSTANCE.getZone(), color, false, true);
				}
			} else {
				writer.writeKML(file, Workspace.INSTANCE.getRoutes(), Workspace.INSTANCE.getLabels(), 
						Workspace.INSTANCE.getZone(), color, true, true);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Writing to file failed: " + e.getMessage());
		}
	}
	
	/**
	 * Creates a JMenu and adds it to menuBar
	 * @param name of the menu
	 * @param desc of the menu
	 * @param mnemonic of the menu
	 * @param items for the menu
	 */
	private void createMenu(String name, String desc, String mnemonic, Object[][] items) {
		JMenu menu = new JMenu(name);
		// Only the first character of the mnemonic string is used.
		menu.setMnemonic(mnemonic.charAt(0));
		menu.getAccessibleContext().setAccessibleDescription(desc);

		// Add items
		for (Object[] i : items) {
			// Each row holds a name, an action command, a description and an optional mnemonic, in
			// that order, and each is cast to String.
			String iName = (String) i[0];
			String iCommand = (String) i[1];
			String iDesc = (String) i[2];
			
			JMenuItem item = new JMenuItem(iName);
			item.getAccessibleContext().setAccessibleDescription(iDesc);
			item.setActionCommand(iCommand);
			
			// A null fourth entry leaves the item without a mnemonic.
			if (i[3] != null) {
				item.setMnemonic(((String)i[3]).charAt(0));
			}
			// Every item reports to this panel, which dispatches on the item's action command.
			item.addActionListener(this);
			
			menu.add(item);
		}
		
		// Add menu to top level
		menuBar.add(menu);
	}
	
	/** 
	 * Creates the main panel for this application.
	 */
	private void createAndShowGUI() {
		// The menu bar must exist before createMenu adds to it; MapFrame and MapApplet read this
		// field to install it.
		this.menuBar = new JMenuBar();

		// Create File menu
		Object[][] fileItems = {
			{"Import routes", "import", "Import saved routes", "i"},
			{"Save routes", "save", "Save new routes", "s"},
			{"Import Google Transit", "transit", "Import Google Transit Routes", null},
			{"Save all as KML", "kml", "Save all as KML", null},
			{"Save labels as KML", "labels-kml", "Save labels as KML", null},
			{"Save routes as KML", "routes-kml", "Save routes as KML", null},
			{"Save as KML images", "kml-img", "Save routes as KML using images", null},
			{"Save as SVG KML", "kml-svg", "Save routes as KML using SVG images", null}
		};
		createMenu("File", "Menu", "f", fileItems);
		
		JPanel viewPanel = new JPanel();
		viewPanel.setLayout(new BorderLayout());
		viewPanel.setBorder(new LineBorder(Color.black));
		
		// The status bar is built after the view because its constructor registers itself as the
		// view's mouse-motion listener.
		view = new MapView(this);
		viewPanel.add(view, BorderLayout.CENTER);
		
		table = new MapTable(this);
		
		statusbar = new MapStatusBar(view);
		
		super.setLayout(new BorderLayout());
		super.add(new ToolBar(this), BorderLayout.NORTH);
		super.add(viewPanel, BorderLayout.CENTER);
		super.add(table, BorderLayout.EAST);
		super.add(statusbar, BorderLayout.SOUTH);
		
		// Called only after the view exists, since setLabelSize sets the font on view.
		this.setLabelSize(MapView.DEFAULT_LABEL_SIZE);
	}
	
	/**
	 * Alert the panel that workspace has been updated.
	 */
	public void workspaceDidUpdate() {
		// Update table model contents and repaint the application
		table.updateTable();
		repaint();
	}
	
	/**
	 * Unlike workspaceDidUpdate, leaves the table contents as they are.
	 */
	public void onlyRepaint() {
		repaint();
	}
	
}
