/*
 * Checks reading and writing of route files through TellazoFileReader and the Workspace singleton.
 * An import must fill the routes, their colours, the shared vertices, the obstacle, the route
 * table and the view origin, and a written file must read back to the same routes.
 * Workspace.UTM_ZONE is set to 1 before each read, so the expected zone 35 has to come from the
 * file. Written files go to a JUnit temporary folder.
 */
package tellazo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;
import tellazo.gui.GuiTestSupport;

public class TellazoFileReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Workspace w = Workspace.INSTANCE;

	@Test
	public void importRoutesFillsTheWorkspaceTableAndCentresTheView() throws Exception {
		Workspace.UTM_ZONE = 1;
		// The assertions below read the workspace as this constructor leaves it.
		GuiTestSupport gui = new GuiTestSupport();

		List<Route> routes = w.getRoutes();
		assertEquals(3, routes.size());
		assertEquals(35, w.getZone());
		Route r10 = routes.get(0);
		assertEquals("10", r10.name);
		assertEquals(Color.RED, r10.getColor());
		assertEquals(4, r10.vertexCount());
		// equal coordinates in the file become one shared vertex
		assertSame(r10.getVertex(1), routes.get(1).getVertex(1));
		Obstacle o = w.getObstacles().get(0);
		assertEquals(new Coordinate(385200, 6672600), o.getTopLeft());
		assertEquals(new Coordinate(385800, 6672300), o.getLowerRight());
		// The view is centred on route 10's first vertex.
		assertEquals(r10.getVertex(0), gui.view.getOrigin());
		assertEquals(3, GuiTestSupport.find(gui.panel, javax.swing.JTable.class, t -> true).getRowCount());
	}

	@Test
	public void savedRoutesReadBackTheSame() throws Exception {
		new GuiTestSupport();
		File saved = tmp.newFile("saved.tellazo");

		TellazoFileReader.writeRoutesToFile(saved, w);
		// The copy is taken before readFile, so the comparison uses the routes as they were
		// written.
		List<Route> before = List.copyOf(w.getRoutes());
		Workspace.UTM_ZONE = 1;
		TellazoFileReader.readFile(saved, w);

		assertEquals(35, w.getZone());
		assertEquals(before.size(), w.getRoutes().size());
		for (int i = 0; i < before.size(); i++) {
			Route a = before.get(i), b = w.getRoutes().get(i);
			assertEquals(a.name, b.name);
			assertEquals(a.getColor(), b.getColor());
			assertEquals(a.getVertices(), b.getVertices());
		}
		// Vertices that were shared before the write are shared again after the read.
		assertSame(w.getRoutes().get(0).getVertex(1), w.getRoutes().get(1).getVertex(1));
		assertEquals(1, w.getObstacles().size());
		assertEquals(new Coordinate(385200, 6672600), w.getObstacles().get(0).getTopLeft());
	}

	@Test
	public void routesSavedUnderADecimalCommaLocaleReadBackTheSame() throws Exception {
		new GuiTestSupport();
		File saved = tmp.newFile("comma.tellazo");
		List<Coordinate> vertices = List.copyOf(GuiTestSupport.route("10").getVertices());
		Locale locale = Locale.getDefault();
		try {
			// The German locale formats decimals with a comma; the finally restores the old
			// default so no other test runs under it.
			Locale.setDefault(Locale.GERMANY);
			TellazoFileReader.writeRoutesToFile(saved, w);
		} finally {
			Locale.setDefault(locale);
		}

		TellazoFileReader.readFile(saved, w);

		// The same vertices and the same obstacle corner show the file reads back despite the
		// comma locale.
		assertEquals(vertices, GuiTestSupport.route("10").getVertices());
		assertEquals(new Coordinate(385800, 6672300), w.getObstacles().get(0).getLowerRight());
	}
}
