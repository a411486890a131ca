/*
 * Rates how crowded the map is near a point by spreading route segments over four square grids of
 * equal cell size, one at the origin and three shifted by half a cell in x, y or both. Every cell
 * collects the length of the segment pieces inside it and the set of routes through them. A
 * point's measure adds a fixed share for each grid whose cell there scores above the threshold,
 * capped at 1, and both label size and crowdedness follow from it. All grid data is filled in the
 * constructor and only read afterwards.
 */
package tellazo.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tellazo.dto.Coordinate;
import tellazo.dto.GridIndex;
import tellazo.dto.Label;
import tellazo.dto.Label.LabelSize;
import tellazo.dto.Route;
import tellazo.dto.RoutePartSegment;
import tellazo.dto.Segment;
import tellazo.dto.Vector;
import tellazo.util.Log;

/**
 * The ComplexityMap is a map from map coordinates to values in the range 0.0 - 1.0 indicating how crowded an area is on
 * average. Crowdedness is computed by superimposing four offset regular grids over the map. A cell in a grid is defined
 * crowded, if its weighted road length plus its weighted route count is more than CROWDED_THRESHOLD.
 * 
 */
public class ComplexityMap
{
    public static final double CROWDED_THRESHOLD = 10.0;
    /**
     * Reciprocal of COMPLEX_GRIDS_AMOUNT_TRESHOLD; each grid that finds the point complex adds this
     * share to the measure.
     */
    private final float GRID_AMOUNT_FACTOR = (float) (1.0 / Settings.INSTANCE.getValue(Settings.COMPLEX_GRIDS_AMOUNT_TRESHOLD));

    private final double GRID_SIZE = Settings.INSTANCE.getValue(Settings.COMPLEXITY_GRID_SIZE);
    /**
     * Divided by the cell size so road length is weighed relative to a cell's width.
     */
    private final double LENGTH_MULTIPLIER = Settings.INSTANCE.getValue(Settings.COMPLEXITY_LENGTH_MULTIPLIER) / GRID_SIZE;
    private final double ROUTECOUNT_MULTIPLIER = Settings.INSTANCE.getValue(Settings.COMPLEXITY_ROUTECOUNT_MULTIPLIER);

    private RectangleGrid[] grids;

    /**
     * Each segment must be a RoutePartSegment or the cast throws ClassCastException; every segment
     * goes into all four grids.
     */
    public ComplexityMap(List<Segment> segments)
    {
        grids = new RectangleGrid[4];
        grids[0] = new RectangleGrid(new Coordinate(0, 0), GRID_SIZE, this);
        grids[1] = new RectangleGrid(new Coordinate(GRID_SIZE / 2, GRID_SIZE / 2), GRID_SIZE, this);
        grids[2] = new RectangleGrid(new Coordinate(GRID_SIZE / 2, 0), GRID_SIZE, this);
        grids[3] = new RectangleGrid(new Coordinate(0, GRID_SIZE / 2), GRID_SIZE, this);

        Log.println("Generating complexity");

        for (Segment s : segments)
        {
            for (RectangleGrid g : grids)
            {
                g.addSegment((RoutePartSegment) s);
            }
        }
    }

    static class RectangleGrid
    {
        ComplexityMap parent;
        Coordinate origin;
        double size;
        HashMap<GridIndex, Double> usage;
        /**
         * Sets, so a route passing through a cell several times counts once there.
         */
        HashMap<GridIndex, HashSet<Route>> routes;

        public RectangleGrid(Coordinate origin, double size, ComplexityMap parent)
        {
            this.usage = new HashMap<GridIndex, Double>();
            this.routes = new HashMap<GridIndex, HashSet<Route>>();
            this.origin = origin;
            this.size = size;
            this.parent = parent;
        }

        public void addSegment(RoutePartSegment s)
        {
            /*
             * We copy s, because s is not a stub, it owns the pointers. If we make modifications to s rather than working on a copy,
             * it will screw things up.
             */
            s = new RoutePartSegment(s.start, s.end, s.routepart, s.index);

            // The loop below walks from the start cell to the end cell, one border crossing at a
            // time.
            GridIndex cur = toIndex(s.start);
            GridIndex end = toIndex(s.end);

            /*
             * Because the grid is divided in squares, a segment may consist of several parts contained in different squares in the
             * grid. That's why we keep on splitting non-contained part off of s into next until we're left with something that lies
             * entirely within a grid square.
             */
            while (!cur.equals(end))
            {
                // nextIntersection moves the index it is given into the entered cell, so cur still
                // names the cell being left.
                GridIndex next = cur.offset(0, 0); // clone for next iteration.
                Coordinate split = nextIntersection(s, next);

                // s keeps the piece from its start to the crossing, which lies in cur, and nextseg
                // carries the rest on.
                RoutePartSegment nextseg = (RoutePartSegment) s.splitAt(split);

                addSegment(s, cur);

                cur = next;
                s = nextseg;
            }

            addSegment(s, cur);
        }

        /**
         * Adds the specified segment to the grid square given by the index and record the route in the set of all routes at that
         * same index.
         */
        private void addSegment(RoutePartSegment s, GridIndex i)
        {
            double l = s.length();
            // Zero-length pieces add neither length nor routes.
            if (l == 0)
                return;
            Double d = usage.containsKey(i) ? usage.get(i) : 0.0;
            d += l;
            usage.put(i, d);

            HashSet<Route> curRoutes = routes.get(i);
            if (curRoutes == null)
            {
                curRoutes = new HashSet<Route>();
                routes.put(i, curRoutes);
            }

            for (Route r : s.routepart.getRoutes())
            {
                curRoutes.add(r);
            }
        }

        /**
         * Returns the next point of intersection of the segment with the border of the grid square given by offset, in the
         * direction of travel, and moves offset to the grid square that is entered there.
         */
        private Coordinate nextIntersection(Segment s, GridIndex offset)
        {
            Vector dir = s.direction();

            int dy = 0;
            int dx = 0;
            double ylimit = 0, xlimit = 0;
            if (dir.x > 0)
            {
                // The exit edges lie in the direction of travel: right and top for positive steps,
                // left and bottom for negative ones; an axis with no movement has none.
                xlimit = origin.x + offset.x * size + size;
                dx = 1;
            }
            else if (dir.x < 0)
            {
                xlimit = origin.x + offset.x * size;
                dx = -1;
            }

            if (dir.y > 0)
            {
                ylimit = origin.y + offset.y * size + size;
                dy = 1;
            }
            else if (dir.y < 0)
            {
                ylimit = origin.y + offset.y * size;
                dy = -1;
            }

            // Try intersecting first with the vertical lines of the grid
            // (x = xlimit)
            if (dx != 0)
            {
                double xdist = (xlimit - s.start.x) * dx;
                // Amounts to t = (xlimit - start.x) / dir.x: with origin (0,0), size 100, cell
                // (0,0), start (10,10) and dir (2,1), y is 10 + 90 / 2 = 55, below the top edge
                // 100, so the crossing is (100,55) and offset.x becomes 1.
                double y = s.start.y + xdist / dir.x * dx * dir.y;

                // A crossing within a micrometre of the corner is the corner, so that rounding
                // cannot put it past both edges.
                if (Math.abs(y - ylimit) < 1e-6)
                {
                    // If this is a corner, we want to consider it contained
                    // within the next gridsquare so we do offset the grid after
                    // finding out.
                    if (dy > 0)
                    {
                        // toIndex floors a point exactly on a right or top edge into the next
                        // cell, so a positive step moves the offset here; a step down waits for
                        // the next pass, which starts on the bottom edge.
                        offset.y += dy;
                    }

                    if (dx > 0 || dy <= 0)
                    {
                        // Without a step up, x must move, or the next pass finds the same corner.
                        offset.x += dx;
                    }

                    return new Coordinate(xlimit, ylimit);
                }
                else if (dy == 0 || (dy == 1 && y < ylimit) || (dy == -1 && y >= ylimit))
                {
                    // The vertical crossing is taken only while y is still within the cell's
                    // vertical span, or when there is no vertical movement.
                    offset.x += dx;
                    return new Coordinate(xlimit, y);
                }
            }

            // Second, try intersecting with the horizontal lines of the grid
            if (dy != 0)
            {
                // Reached when there is no vertical border or the line meets it beyond the top or
                // bottom edge, so the segment leaves through a horizontal edge.
                double ydist = (ylimit - s.start.y) * dy;
                double x = s.start.x + ydist / dir.y * dy * dir.x;

                if (dx == 0 || (dx == 1 && x < xlimit) || (dx == -1 && x >= xlimit))
                {
                    offset.y += dy;
                    return new Coordinate(x, ylimit);
                }
            }

            // Let's hope we never get here.
            throw new RuntimeException("This shouldn't happen");
        }

        public GridIndex toIndex(Coordinate c)
        {
            // floor rather than a cast, so points below or left of the origin get negative
            // indices: with origin (0,0) and size 100, (250,-30) maps to (2,-1).
            int x = (int) Math.floor((c.x - origin.x) / size);
            int y = (int) Math.floor((c.y - origin.y) / size);
            return new GridIndex(x, y);
        }

        public double getRoadLengthSum(GridIndex i)
        {
            Double d = usage.get(i);
            if (d == null)
            {
                return 0.0;
            }
            return d;
        }

        public double getRouteCount(GridIndex i)
        {
            HashSet<Route> h = routes.get(i);
            if (h == null)
            {
                return 0.0;
            }
            return h.size();
        }

        public boolean isComplexAt(Coordinate c)
        {
            GridIndex i = toIndex(c);
            // Example: road length 300 times a multiplier of 0.02 gives 6, and 3 routes at 1.5
            // give 4.5; 10.5 exceeds 10, so the cell is complex.
            return (getRoadLengthSum(i) * parent.LENGTH_MULTIPLIER 
                    + getRouteCount(i) * parent.ROUTECOUNT_MULTIPLIER) > CROWDED_THRESHOLD;
        }
    }

    public LabelSize getLabelSize(Coordinate c)
    {
        // Scales the measure to 0..4 and floors it to a size index, so 0.5 gives 2 and the full
        // 1.0 would give 4 without the clamp to 3.9.
        double complex = getComplexityMeasure(c) * 4.0f;
        if (complex == 4.0)
        {
        	// keep the value just below the maximum so the floor stays
        	// within the range of label sizes.
            complex = 3.9;
        }
        return Label.getLabelSize((int) Math.floor(complex));
    }

    public boolean isCrowdedAt(Coordinate c)
    {
        // True only once the capped measure reaches exactly 1.
        return getComplexityMeasure(c) == 1.0f;
    }

    public float getComplexityMeasure(Coordinate c)
    {
        float complexity = 0;
        for (RectangleGrid g : grids)
        {
            if (g.isComplexAt(c))
            {
                complexity += GRID_AMOUNT_FACTOR;
            }
        }
        // The cap keeps the sum at 1 even when the share times the number of complex grids would
        // exceed it.
        return Math.min(complexity, 1f);
    }
}
