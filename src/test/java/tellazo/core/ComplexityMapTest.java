/*
 * Tests ComplexityMap: the threshold at which a cell counts as crowded, and how RectangleGrid
 * splits segments at cell borders and counts routes. The helper rebuilds the shared Workspace
 * singleton with n parallel routes, so each test replaces whatever map was loaded before it.
 */
package tellazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tellazo.dto.Coordinate;
import tellazo.dto.GridIndex;
import tellazo.dto.Label.LabelSize;
import tellazo.dto.Route;
import tellazo.dto.RoutePart;
import tellazo.dto.RoutePartSegment;

public class ComplexityMapTest {

	/** n parallel routes 10 m apart, each 6 km long, so every cell they cross holds 1 km of each. */
	private static ComplexityMap parallelRoutes(int n) {
		Workspace w = Workspace.INSTANCE;
		// Clears first so routes left by earlier tests add nothing to the lengths and counts.
		w.clear();
		for (int i = 0; i < n; i++) {
			Route r = new Route("r" + i);
			// The routes run from x=-3000 to 3000 at y=600, 610, ..., so with 1 km cells they all
			// share one row of cells.
			r.addVertex(new Coordinate(-3000, 600 + 10 * i));
			r.addVertex(new Coordinate(3000, 600 + 10 * i));
			w.addRoute(r);
		}
		return w.getComplexityMap();
	}

	@Test
	public void aCellIsCrowdedOnceLengthAndRouteCountPassTheThreshold() {
		// per cell: 5 km * 1.35 / 1000 + 5 * 0.45 = 9, not above 10
		ComplexityMap five = parallelRoutes(5);
		assertFalse(five.isCrowdedAt(new Coordinate(0, 620)));
		// A cell that is not crowded gets the LARGE label size; a crowded one gets TINY.
		assertEquals(LabelSize.LARGE, five.getLabelSize(new Coordinate(0, 620)));

		// 6 km * 1.35 / 1000 + 6 * 0.45 = 10.8
		ComplexityMap six = parallelRoutes(6);
		assertTrue(six.isCrowdedAt(new Coordinate(0, 620)));
		assertEquals(LabelSize.TINY, six.getLabelSize(new Coordinate(0, 620)));
		// Nothing crosses the cell around (0, 2600), so its measure is exactly zero.
		assertFalse(six.isCrowdedAt(new Coordinate(0, 2600)));
		assertEquals(0f, six.getComplexityMeasure(new Coordinate(0, 2600)), 0f);
	}

	@Test
	public void aSegmentIsSplitAtCellBordersAndARouteCountsOncePerCell() {
		// A 1000 m grid with its origin at (0,0) over an empty map, so only the segments added
		// below count.
		ComplexityMap.RectangleGrid grid = new ComplexityMap.RectangleGrid(new Coordinate(0, 0), 1000,
				parallelRoutes(0));
		Route r = new Route("z");
		// a diagonal through cells (0,0), (1,0), (1,1) and (2,1), then back along itself
		r.addVertex(new Coordinate(500, 500));
		r.addVertex(new Coordinate(2500, 1500));
		// From (2500,1500) back to (1500,1000.5) the line stays above y=1000, so it only re-enters
		// cells (2,1) and (1,1).
		r.addVertex(new Coordinate(1500, 1000.5));
		for (RoutePartSegment s : new RoutePart(r).getSegmentList())
			grid.addSegment(s);

		double total = 0;
		for (GridIndex i : new GridIndex[] { new GridIndex(0, 0), new GridIndex(1, 0),
				new GridIndex(1, 1), new GridIndex(2, 1) }) {
			assertTrue(i.toString(), grid.getRoadLengthSum(i) > 0);
			// One route per cell even where it passes twice.
			assertEquals(1.0, grid.getRouteCount(i), 0);
			total += grid.getRoadLengthSum(i);
		}
		// The sum over the four cells is the whole length of both segments, so no piece is lost or
		// counted twice at a border.
		assertEquals(Math.hypot(2000, 1000) + Math.hypot(1000, 499.5), total, 1e-6);
		// With slope 0.5 the diagonal meets y=1000 at x=1500, so it never enters cell (0,1).
		assertEquals(0.0, grid.getRouteCount(new GridIndex(0, 1)), 0);
		// The index is floored: x=-0.5 gives column -1, and y=2000 on a border falls in the higher
		// row, 2.
		assertEquals(new GridIndex(-1, 2), grid.toIndex(new Coordinate(-0.5, 2000)));
	}

	/**
	 * The timeout fails the test if splitting at exact cell corners does not finish.
	 */
	@Test(timeout = 10000)
	public void aSegmentHeadingDownLeftThroughGridCornersIsSplitAtEachCorner() {
		ComplexityMap.RectangleGrid grid = new ComplexityMap.RectangleGrid(new Coordinate(0, 0), 1000,
				parallelRoutes(0));
		Route r = new Route("z");
		r.addVertex(new Coordinate(2500, 2500));
		r.addVertex(new Coordinate(500, 500));
		for (RoutePartSegment s : new RoutePart(r).getSegmentList())
			grid.addSegment(s);

		// Each end cell holds a 500 by 500 diagonal; the middle cell holds a full 1000 by 1000
		// one, twice as long.
		double half = Math.hypot(500, 500);
		assertEquals(half, grid.getRoadLengthSum(new GridIndex(2, 2)), 1e-6);
		assertEquals(2 * half, grid.getRoadLengthSum(new GridIndex(1, 1)), 1e-6);
		assertEquals(half, grid.getRoadLengthSum(new GridIndex(0, 0)), 1e-6);
		// The line passes exactly through the corner (2000,2000), so the cells beside it get
		// nothing.
		assertEquals(0.0, grid.getRoadLengthSum(new GridIndex(1, 2)), 0);

		// here rounding puts the crossing just past both edges of a corner
		ComplexityMap.RectangleGrid shifted = new ComplexityMap.RectangleGrid(new Coordinate(500, 0), 1000, null);
		Route far = new Route("far");
		far.addVertex(new Coordinate(598000, 998500));
		far.addVertex(new Coordinate(599000, 995500));
		shifted.addSegment(new RoutePart(far).getSegmentList().get(0));
		// All pieces summed over the grid's usage map must give the whole length, with nothing
		// lost at the corner.
		assertEquals(Math.hypot(1000, 3000), shifted.usage.values().stream().mapToDouble(d -> d).sum(), 1e-6);
	}
}
