/*
 * Tests Workspace on small.tellazo, which GuiTestSupport reloads into the shared singleton before
 * each test: route-part splitting, bounding boxes, label generation and cropping, removal,
 * re-import, vertex snapping, segment splitting and hit tests. The map's facts used below: routes
 * 10 and 20 share a stretch along y=6672000 from x=386000 to 387000, and route 30 crosses it at
 * x=386500.
 */
package tellazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.LabelText;
import tellazo.dto.Route;
import tellazo.dto.RoutePart;
import tellazo.gui.GuiTestSupport;
import tellazo.io.TellazoFileReader;

public class WorkspaceTest {
	private final Workspace w = Workspace.INSTANCE;

	@Before
	public void loadSmallMap() throws Exception {
		// The constructor clears the workspace, builds a panel and imports the map; the object
		// itself is not needed.
		new GuiTestSupport();
	}

	/**
	 * True if a text part of any label refers to this very route object; empty parts are skipped.
	 */
	private boolean labelled(Route r) {
		for (Label l : w.getLabels())
			for (LabelText.TextPart part : l.text.parts)
				if (part != null && part.route == r)
					return true;
		return false;
	}

	@Test
	public void routePartsSplitSharedStretchesAndCrossings() {
		List<RoutePart> parts = w.getRouteParts();

		// Splitting the routes of the small map yields 8 parts.
		assertEquals(8, parts.size());
		int shared = 0;
		for (RoutePart p : parts) {
			if (p.getRoutes().size() == 2) {
				shared++;
				// The two halves of the shared stretch each carry both routes, 1000 m cut into 500
				// m.
				assertEquals("10 20", p.routeTexts());
				// the shared stretch 386000..387000 is cut where route 30 crosses it
				assertEquals(500, p.getLength(), 1e-9);
			}
			for (Coordinate c : p.getVertices())
				assertFalse("crossing inside " + p, c.x == 386500 && c.y == 6672000
						&& p.get(0) != c && p.get(p.vertexCount() - 1) != c);
		}
		assertEquals(2, shared);
	}

	@Test
	public void routesAreCutWhereTheyCrossAfterAShortRouteBetweenThemEnds() {
		w.clear();
		// b lies between a and c where c starts, and ends before a and c cross near (714, 714)
		double[][] routes = { { 0, 0, 2000, 2000 }, { 100, 500, 300, 500 }, { 200, 1000, 2000, 0 } };
		for (double[] v : routes) {
			Route r = new Route("r");
			r.addVertex(new Coordinate(v[0], v[1]));
			r.addVertex(new Coordinate(v[2], v[3]));
			w.addRoute(r);
		}

		// a and c are each cut into two at their crossing and b stays whole: 2 + 2 + 1 parts.
		assertEquals(5, w.getRouteParts().size());
	}

	@Test
	public void boundingBoxesSpanTheRoutesAlone() {
		// Both boxes span 3000 m by 3000 m from (385000, 6670500).
		Rectangle2D map = new Rectangle2D.Double(385000, 6670500, 3000, 3000);
		assertEquals(map, w.getRouteBoundingBox());
		assertEquals(map, w.getRoutePartBoundingBox());
	}

	@Test
	public void generatedLabelsDoNotOverlapAndStayInsideTheCrop() {
		Rectangle2D crop = new Rectangle2D.Double(385500, 6671500, 2000, 1000);
		// The crop is set before generation so labels are placed only inside it.
		w.setCroppingRectangle(crop);
		w.generateLabels();

		List<Label> labels = w.getLabels();
		assertFalse(labels.isEmpty());
		for (Label a : labels) {
			assertTrue(a + " outside the crop", crop.contains(a.getPosition()));
			for (Label b : labels)
				assertTrue(a + " overlaps " + b, a == b || !a.getBoundingBox().intersects(b.getBoundingBox()));
		}
	}

	@Test
	public void aRemovedRouteGetsNoLabels() {
		w.generateLabels();
		Route removed = GuiTestSupport.route("30");
		// Route 30 is labelled before removal, so its later absence comes from the removal.
		assertTrue(labelled(removed));

		w.removeRoute(removed);
		w.generateLabels();

		assertFalse(labelled(removed));
		assertTrue(labelled(GuiTestSupport.route("10")));
		Coordinate near = removed.getVertex(0).offset(1, 1);
		// Nothing lies within 10 m any more, so the query point itself comes back unsnapped.
		assertSame(near, w.getVertexAt(near, 10));
	}

	@Test
	public void importingAnotherMapLeavesNothingOfTheOldOne() throws Exception {
		w.generateLabels();
		Coordinate old = GuiTestSupport.route("10").getVertex(0);
		File empty = File.createTempFile("empty", ".tellazo");
		empty.deleteOnExit();
		// A file holding only a zone line imports no routes.
		Files.writeString(empty.toPath(), "zone: 35\n");

		TellazoFileReader.readFile(empty, w);
		w.generateLabels();

		assertTrue(w.getLabels().isEmpty());
		Coordinate near = old.offset(1, 1);
		assertSame(near, w.getVertexAt(near, 10));
	}

	@Test
	public void vertexSnappingFindsTheNearestVertexWithinReach() {
		Coordinate v = GuiTestSupport.route("30").getVertex(0);
		// The offset (3,-4) is exactly 5 m away, the reach itself, and still snaps.
		assertSame(v, w.getVertexAt(v.offset(3, -4), 5));
		Coordinate far = v.offset(6, 0);
		// 6 m away is out of reach, so the query point is returned.
		assertSame(far, w.getVertexAt(far, 5));
	}

	@Test
	public void splittingASharedEdgeInsertsTheVertexInEveryRouteUsingIt() {
		Route r10 = GuiTestSupport.route("10"), r20 = GuiTestSupport.route("20");
		// a and b are the ends of the edge route 10 shares with route 20.
		Coordinate a = r10.getVertex(1), b = r10.getVertex(2);
		Coordinate mid = new Coordinate(386250, 6672000);
		assertSame(a, w.getSegmentAt(new Coordinate(386400, 6672001), 5).getStart());

		// The edge is passed reversed, b to a, and is still found and split.
		w.splitSegment(new tellazo.dto.Segment(b, a), mid);

		assertSame(mid, r10.getVertex(2));
		assertSame(mid, r20.getVertex(2));
		// Route 10 gains one vertex, at index 2, in both routes.
		assertEquals(5, r10.vertexCount());
		assertSame(mid, w.getVertexAt(mid.offset(1, 1), 5));
		// The segment under x=386400 now starts at the new vertex instead of a.
		assertSame(mid, w.getSegmentAt(new Coordinate(386400, 6672001), 5).getStart());
	}

	@Test
	public void cropKeepsInsideLabelsAndCutsRoutesAtTheRectangle() {
		w.generateLabels();
		Rectangle2D rect = new Rectangle2D.Double(385500, 6671500, 2000, 800);

		w.crop(rect);

		for (Label l : w.getLabels())
			assertTrue(rect.contains(l.getPosition()));
		// route 10 enters at x=385500 and leaves through the top edge y=6672300
		List<List<Point2D>> edges = GuiTestSupport.route("10").getEdges();
		assertEquals(1, edges.size());
		List<Point2D> piece = edges.get(0);
		assertEquals(new Point2D.Double(385500, 6672000), piece.get(0));
		// Route 10 keeps one piece, from the left edge to where it leaves through the top edge at
		// x=387300.
		assertEquals(new Point2D.Double(387300, 6672300), piece.get(piece.size() - 1));
		// route 30 passes straight through: one piece from the bottom edge to the top edge
		List<Point2D> through = GuiTestSupport.route("30").getEdges().get(0);
		// Min and max are taken because the order of the piece's two ends is not checked.
		assertEquals(6671500, Math.min(through.get(0).getY(), through.get(1).getY()), 1e-9);
		assertEquals(6672300, Math.max(through.get(0).getY(), through.get(1).getY()), 1e-9);
		assertEquals(rect, w.getCroppingRectangle());
	}

	@Test
	public void hitTestsFindTheRouteObstacleAndLabelUnderAPoint() {
		w.generateLabels();
		assertEquals("30", w.getRouteAt(new Coordinate(386502, 6671000), 5).name);
		// 20 m from route 30 is beyond the 5 m reach, so no route is found.
		assertNull(w.getRouteAt(new Coordinate(386520, 6671000), 5));
		assertSame(w.getObstacles().get(0), w.getObstacleAt(new Coordinate(385500, 6672500)));
		Label l = w.getLabels().get(0);
		// A point just under half the text width to the right of the label's position still hits
		// it.
		assertSame(l, w.getLabelAt(l.getPosition().offset(l.text.width / 2 - 1, 0)));
	}
}
