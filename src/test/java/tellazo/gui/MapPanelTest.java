/*
 * Tests the panel through its widgets: the menu and tools built by both MapFrame and MapApplet,
 * label generation on another thread, the complexity overlay, the status bar text and the settings
 * window. Most tests build a GuiTestSupport, which reloads small.tellazo into the shared
 * Workspace, then press buttons and send mouse events as a user would. Waits are polls with a
 * fixed upper bound.
 */
package tellazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import tellazo.core.ComplexityMap;
import tellazo.core.Settings;
import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Route;

public class MapPanelTest {
	private final Workspace w = Workspace.INSTANCE;

	@Test
	public void theMainWindowAndTheAppletShowTheWholePanel() {
		// The frame is checked, then disposed before the applet is built.
		MapFrame frame = new MapFrame();
		JMenu file = frame.getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < file.getItemCount(); i++)
			items.add(file.getItem(i).getText());
		assertEquals(List.of("Import routes", "Save routes", "Import Google Transit", "Save all as KML",
				"Save labels as KML", "Save routes as KML", "Save as KML images", "Save as SVG KML"), items);
		for (String tool : new String[] { "Pan", "Route", "Obstacle", "Remove", "Move", "Subset",
				"Generate", "Complexity", "Settings" })
			assertNotNull(tool, GuiTestSupport.find(frame, AbstractButton.class, b -> tool.equals(b.getText())));
		assertNotNull(GuiTestSupport.find(frame, MapView.class, v -> true));
		assertNotNull(GuiTestSupport.find(frame, JTable.class, t -> true));
		assertNotNull(GuiTestSupport.find(frame, MapStatusBar.class, s -> true));
		frame.dispose();

		MapApplet applet = new MapApplet();
		// init before start, the order AppletHost also uses outside a browser.
		applet.init();
		applet.start();
		assertEquals("File", applet.getJMenuBar().getMenu(0).getText());
		assertNotNull(GuiTestSupport.find(applet, MapView.class, v -> true));
	}

	@Test
	public void generateButtonPlacesLabelsOnAThreadAndReportsInTheStatusBar() throws Exception {
		GuiTestSupport gui = new GuiTestSupport();
		gui.pressToolButton("Generate");

		// Generation runs on another thread, so the status bar is polled for up to 250 × 20 ms = 5
		// s.
		for (int i = 0; i < 250 && !gui.panel.statusbar.getText().contains("Generation took"); i++)
			Thread.sleep(20);
		assertTrue(gui.panel.statusbar.getText(), gui.panel.statusbar.getText().contains("Generation took"));
		assertTrue(w.getLabels().size() >= 3);
		assertNotNull(GuiTestSupport.find(gui.panel, AbstractButton.class, b -> b.getText().equals("Generate")));
	}

	private void addParallelRoutes(int n) {
		for (int i = 0; i < n; i++) {
			Route r = new Route("p" + i);
			// Six routes 10 m apart and 6 km long make each cell they cross crowded, as in the
			// ComplexityMap tests.
			r.addVertex(new Coordinate(383000, 6672400 + 10 * i));
			r.addVertex(new Coordinate(389000, 6672400 + 10 * i));
			w.addRoute(r);
		}
	}

	@Test
	public void complexityTogglesTheCrowdednessOverlay() throws Exception {
		GuiTestSupport gui = new GuiTestSupport();
		addParallelRoutes(6);
		Coordinate crowded = new Coordinate(385000, 6672200);
		// With the overlay off the view paints nothing at this point, leaving the pixel's alpha at
		// zero.
		assertEquals(0, gui.pixel(gui.paint(), crowded.x, crowded.y) >>> 24);

		gui.pressToolButton("Complexity");
		int overlay = gui.pixel(gui.paint(), crowded.x, crowded.y);
		// The overlay paints the point with some opacity and a full red channel.
		assertTrue(Integer.toHexString(overlay), (overlay >>> 24) > 0 && (overlay & 0xFF0000) == 0xFF0000);

		gui.pressToolButton("Complexity");
		// A second press turns the overlay off again.
		assertEquals(0, gui.pixel(gui.paint(), crowded.x, crowded.y) >>> 24);
	}

	@Test
	public void statusBarNamesTheRoutesUnderTheMouseAndCrowdedPlaces() throws Exception {
		GuiTestSupport gui = new GuiTestSupport();
		gui.mouse(MouseEvent.MOUSE_MOVED, new Coordinate(386500, 6671000), MouseEvent.NOBUTTON);
		// One route gives "Route:"; on the shared stretch two give "Routes:".
		assertEquals("Coordinate: 386500, 6671000 Route: 30", gui.panel.statusbar.getText());
		gui.mouse(MouseEvent.MOUSE_MOVED, new Coordinate(386200, 6672000), MouseEvent.NOBUTTON);
		assertEquals("Coordinate: 386200, 6672000 Routes: 10 20", gui.panel.statusbar.getText());

		addParallelRoutes(6);
		gui.mouse(MouseEvent.MOUSE_MOVED, new Coordinate(385000, 6672200), MouseEvent.NOBUTTON);
		// Crowded places are reported instead of route names.
		assertEquals("Coordinate: 385000, 6672200 (Crowded)", gui.panel.statusbar.getText());
	}

	@Test
	public void settingsWindowChangesAValueAndRebuildsTheComplexityMap() throws Exception {
		GuiTestSupport gui = new GuiTestSupport();
		gui.pressToolButton("Settings");
		SettingsWindow settings = null;
		// The window is found among all open windows, since the panel holds no handle to it in
		// this test.
		for (Window win : Window.getWindows())
			if (win instanceof SettingsWindow && win.isShowing())
				settings = (SettingsWindow) win;
		assertNotNull(settings);
		// 26 components are 13 label and field pairs, one per int field of Settings.
		assertEquals(26, settings.getContentPane().getComponentCount());
		JLabel name = GuiTestSupport.find(settings, JLabel.class, l -> l.getText().equals("COMPLEXITY_GRID_SIZE"));
		// The field is the component right after its label, the order the window adds them in.
		JTextField field = (JTextField) settings.getContentPane().getComponent(
				settings.getContentPane().getComponentZOrder(name) + 1);
		// Double.toString of the value 1000 gives "1000.0".
		assertEquals("1000.0", field.getText());
		ComplexityMap before = w.getComplexityMap();
		try {
			field.setText("not a number");
			field.postActionEvent();
			assertEquals(1000.0, Settings.getValue(Settings.COMPLEXITY_GRID_SIZE), 0);
			// Unparseable text changes nothing, so the same complexity map instance remains.
			assertSame(before, w.getComplexityMap());

			field.setText("500");
			field.postActionEvent();
			assertEquals(500.0, Settings.getValue(Settings.COMPLEXITY_GRID_SIZE), 0);
			// An accepted value rebuilds the map as a new instance.
			assertNotSame(before, w.getComplexityMap());
		} finally {
			// Settings is shared, so the default is put back for later tests, and the second press
			// closes the window.
			Settings.INSTANCE.setValue(Settings.COMPLEXITY_GRID_SIZE, 1000);
			gui.pressToolButton("Settings");
		}
		assertFalse(settings.isShowing());
	}
}
