/*
 * Writes small GTFS text files into a temporary folder, imports them with
 * GoogleTransitReader.readGoogleTransit into the Workspace singleton, then checks the routes'
 * names, colours and UTM vertices. The setup clears the workspace and writes a routes.txt with
 * routes 1A and 2, where route 2's colour is not hex. Each test then adds trips plus either shapes
 * or stops and stop times, or rewrites routes.txt. Expected vertices are Coordinate.fromWGS
 * conversions of the input latitudes and longitudes.
 */
package tellazo.io.googletransit;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Route;
import tellazo.gui.GuiTestSupport;

public class GoogleTransitReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Workspace w = Workspace.INSTANCE;
	private File dir;

	@Before
	public void routesAndTrips() throws Exception {
		w.clear();
		dir = tmp.getRoot();
		write("routes.txt", "route_id,route_short_name,route_color\n"
				+ "1A,1A,FF8800\n"
				+ "2,2,not-a-colour\n");
	}

	private void write(String name, String text) throws Exception {
		// Files.writeString writes UTF-8 and replaces any existing file of that name, which lets a
		// test swap in its own routes.txt.
		Files.writeString(new File(dir, name).toPath(), text);
	}

	@Test
	public void importWithShapesKeepsTheShapesCornersInUtm() throws Exception {
		write("trips.txt", "route_id,service_id,trip_id,shape_id\n"
				+ "1A,wk,t1,s1\n1A,wk,t2,s1\n2,wk,t3,s2\n");
		// s1 has a point in line with its neighbours that the simplification drops
		write("shapes.txt", "shape_id,shape_pt_lat,shape_pt_lon,shape_pt_sequence\n"
				+ "s1,60.160,24.930,1\ns1,60.165,24.930,2\ns1,60.170,24.930,3\ns1,60.170,24.950,4\n"
				+ "s2,60.160,24.940,1\ns2,60.170,24.960,2\n");
		// Set before reading so that the expected zone 35 must come from the coordinates.
		Workspace.UTM_ZONE = 1;

		GoogleTransitReader.readGoogleTransit(dir, w);

		assertEquals(2, w.getRoutes().size());
		assertEquals(35, w.getZone());
		Route r = GuiTestSupport.route("1A");
		assertEquals(new Color(0xFF8800), r.getColor());
		// The second of s1's four points lies on the line along longitude 24.930 between its
		// neighbours and is dropped, leaving 3.
		assertEquals(3, r.vertexCount());
		assertEquals(Coordinate.fromWGS(60.160, 24.930), r.getVertex(0));
		assertEquals(Coordinate.fromWGS(60.170, 24.950), r.getVertex(2));
		// The middle vertex is converted back to latitude and longitude and compared within 1e-5
		// degrees, because it went through UTM.
		double[] back = Coordinate.toWGS(r.getVertex(1), 35, true);
		assertEquals(60.170, back[0], 1e-5);
		assertEquals(24.930, back[1], 1e-5);
		// Route 2 keeps both points of s2, and its unreadable colour does not stop the import.
		assertEquals(2, GuiTestSupport.route("2").vertexCount());
	}

	@Test
	public void importWithoutShapesFollowsTheStopsOfOneTrip() throws Exception {
		// There is no shape_id column and no shapes.txt, so the route has to come from stop times.
		write("trips.txt", "route_id,service_id,trip_id\n2,wk,t3\n2,wk,t4\n");
		write("stops.txt", "stop_id,stop_name,stop_lat,stop_lon\n"
				+ "a,A,60.160,24.940\nb,B,60.165,24.945\nc,C,60.170,24.960\n");
		write("stop_times.txt", "trip_id,arrival_time,departure_time,stop_id,stop_sequence\n"
				+ "t3,08:00:00,08:00:00,a,1\nt3,08:05:00,08:05:00,b,2\nt3,08:09:00,08:09:00,c,3\n"
				+ "t4,09:00:00,09:00:00,c,1\nt4,09:09:00,09:09:00,a,2\n");

		GoogleTransitReader.readGoogleTransit(dir, w);

		Route r = GuiTestSupport.route("2");
		// Only trip t3 passes stop b, so three vertices with b in the middle show the route
		// follows t3's stops a, b, c rather than t4's two.
		assertEquals(3, r.vertexCount());
		assertEquals(Coordinate.fromWGS(60.165, 24.945), r.getVertex(1));
	}

	@Test
	public void importReadsQuotedFields() throws Exception {
		// The long name holds a quoted comma and doubled quotes; if either split the field, the
		// colour would be read from the wrong column.
		write("routes.txt", "\"route_id\",\"route_long_name\",\"route_color\"\n"
				+ "\"1A\",\"Centre, \"\"express\"\"\",\"FF8800\"\n");
		write("trips.txt", "\"route_id\",\"service_id\",\"trip_id\",\"shape_id\"\n\"1A\",\"wk\",\"t1\",\"s1\"\n");
		// With no sequence column, the points are expected in file order.
		write("shapes.txt", "\"shape_id\",\"shape_pt_lat\",\"shape_pt_lon\"\n"
				+ "\"s1\",\"60.160\",\"24.930\"\n\"s1\",\"60.170\",\"24.950\"\n");

		GoogleTransitReader.readGoogleTransit(dir, w);

		Route r = GuiTestSupport.route("1A");
		assertEquals(new Color(0xFF8800), r.getColor());
		assertEquals(Coordinate.fromWGS(60.170, 24.950), r.getVertex(1));
	}

	@Test
	public void aRouteWithoutTripsIsLeftOutOfAnImportWithShapes() throws Exception {
		write("trips.txt", "route_id,service_id,trip_id,shape_id\n2,wk,t3,s2\n");
		write("shapes.txt", "shape_id,shape_pt_lat,shape_pt_lon\ns2,60.160,24.940\ns2,60.170,24.960\n");

		GoogleTransitReader.readGoogleTransit(dir, w);

		// Route 1A has no trips, so only route 2 is imported, with a single route part.
		assertEquals(1, w.getRoutes().size());
		assertEquals(1, w.getRouteParts().size());
	}
}
