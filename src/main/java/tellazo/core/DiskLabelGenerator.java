package tellazo.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tellazo.dto.Coordinate;
import tellazo.dto.GridIndex;
import tellazo.dto.Label;
import tellazo.dto.LabelText;
import tellazo.dto.Obstacle;
import tellazo.dto.RoutePart;
import tellazo.dto.RoutePartSegment;
import tellazo.dto.Segment;
import tellazo.dto.Vector;
import tellazo.geom.BSPTree;
import tellazo.util.Log;

class DiskLabelGenerator implements LabelGenerator {
    private double DISK_COST_FACTOR;
    private double MAX_DIST_FROM_OPTIM; // How far away the label may be from optimal place (i.e crossing)
    private double LABEL_ROAD_REAL_DISTANCE; // How far away from road white part should be

    private HashMap<GridIndex, Object> gridusage = new HashMap<GridIndex, Object>(); /* vad som är placerat på gridet */
    private HashMap<GridIndex, Segment[]> diskEdgeCache = new HashMap<GridIndex, Segment[]>();
    // out:
    private List<Label> labels;
    // additional:
    private BSPTree segments;
    private ComplexityMap cm;
    private Grid g;
    private LabelGeneratorListener listener;

    @Override
    public List<Label> generateLabels(Workspace workspace) {
        status("Starting label generation...");
        long startTime = System.currentTimeMillis();

        List<RoutePart> routeParts = workspace.getRouteParts();
        g = workspace.getGrid().clone();
        diskEdgeCache.clear(); /* clear cached disk edges */
        cm = workspace.getComplexityMap();
        labels = new ArrayList<>();
        gridusage.clear();

        final double LABEL_INTERVAL = g.getRadius() * Settings.getValue(Settings.LABEL_INTERVAL_FACTOR);
        final double INTERSECTION_DISTANCE  = g.getRadius() * Settings.getValue(Settings.INTERSECTION_DISTANCE_FACTOR);
        DISK_COST_FACTOR = Settings.getValue(Settings.DISK_COST_FACTOR);
        MAX_DIST_FROM_OPTIM = g.getRadius() * Settings.getValue(Settings.MAX_DIST_FACTOR);
        LABEL_ROAD_REAL_DISTANCE = g.getRadius() * Settings.getValue(Settings.LABEL_ROAD_DISTANCE_FACTOR);

        // Block off obstacles in the grid (so overlapping labels won't be generated on terrain)
        status("Filling map with obstacles...");
        for (Obstacle o : workspace.getObstacles())
            for (GridIndex di : g.getDisksCoveredBy(o))
                gridusage.put(di, o);

        // Construct a BSP-tree from all lines
        status("Generating segment tree...");
        List<Segment> segmentlist = new ArrayList<Segment>();
        for (RoutePart r : routeParts) {
            final int vertexCount = r.vertexCount();
            for (int i=0; i<vertexCount-1; i++) {
                Coordinate c1 = r.get(i);
                Coordinate c2 = r.get(i+1);
                if (c1.distanceSqr(c2) != 0)
                    segmentlist.add(new RoutePartSegment(c1, c2, r, i));
            }
        }
        segments = new BSPTree(segmentlist);

        // Genereate labels for route parts
        int curpart = 1;
        final int partstotal = routeParts.size();
        for (RoutePart r : routeParts) {
            double routeLen = 0;
            final int vertexCount = r.vertexCount();
            status("Generating labels for " + r.routeTexts() + " (Routepart " + curpart + "/" + partstotal + ")...");
            curpart++;

            for (int i=0; i<vertexCount-1; i++)
                routeLen += r.get(i).distance(r.get(i+1));

            // On every long enough route part, place one label INTERSECTION_DISTANCE from each end,
            // then divide the remaining length in equal parts of approximately LABEL_INTERVAL
            // and place a label at each division. Short route parts get a single label in the middle.
            if (routeLen > 3 * INTERSECTION_DISTANCE) {
                // forward
                genToGrid(r, 0, INTERSECTION_DISTANCE, FORWARD_DIRECTION);
                // backward
                final double startLabelDist = INTERSECTION_DISTANCE;
                final Coordinate c1 = r.get(vertexCount-1);
                final Coordinate c2 = r.get(vertexCount-2);
                genToGrid(r, vertexCount-2,
                            c1.distance(c2) - INTERSECTION_DISTANCE, BACK_DIRECTION);
                final double endLabelDist = INTERSECTION_DISTANCE;

                final double spaceOnRoute = routeLen-startLabelDist-endLabelDist;
                final int labelCount = (int)(spaceOnRoute / LABEL_INTERVAL + 0.5) - 1;
                if (labelCount <= 0) continue;
                final double interval = spaceOnRoute / (labelCount + 1);
                double nextLabelDist = startLabelDist + interval;
                int labelsDone = 0;
                for (int i=0; i<vertexCount-1 && labelsDone < labelCount; i++) {
                    Coordinate c1i = r.get(i);
                    Coordinate c2i = r.get(i+1);
                    double arcLen = c1i.distance(c2i);
                    while (nextLabelDist < arcLen && labelsDone < labelCount) {
                        genToGrid(r, i,  nextLabelDist);
                        nextLabelDist += interval;
                        labelsDone++;
                    }
                    nextLabelDist -= arcLen;
                }
            } else {
                double dist = routeLen * 0.5;
                genToGrid(r, 0, dist);
            }
        }

        status("Generation took " + (System.currentTimeMillis() - startTime) + "ms");

        return labels;
    }

    class DiskPlace {
        Coordinate c;
        Label.LabelSize labelSize;
        double cost;

        DiskPlace(Coordinate c, double cost, Label.LabelSize labelSize) {
            this.c = c;
            this.cost = cost;
            this.labelSize = labelSize;
        }

        @Override
        public String toString() {
            return "(DiskPlace: " + c.toString() + " ; " + cost + ")";
        }
    }

    private Coordinate getRoadLabelPlace(Coordinate c, Vector n, double w, double h) {
        // Push the label center out along n so that its box clears the road
        double[] xs = {w, w,  -w, -w};
        double[] ys = {h, -h, -h, h};
        double dist = 0;
        for (int i=0; i<4; i++)
            dist = Math.max(dist, n.dot(new Vector(xs[i], ys[i])));
        dist += LABEL_ROAD_REAL_DISTANCE;
        return c.add(n.mult(dist));
    }

    private static DiskPlace min(DiskPlace a, DiskPlace b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.cost < b.cost ? a : b;
    }

    /*
     * Generates a label on edge idx, starting to look dist length away
     * from the start of the edge. Searches in both directions of the point.
     */
    boolean genToGrid (RoutePart rp, int idx, double dist) {
        return genToGrid(rp, idx, dist, FORWARD_DIRECTION | BACK_DIRECTION);
    }

    private final int FORWARD_DIRECTION = 0x1;
    private final int BACK_DIRECTION = 0x2;

    /* Tries to place a label for the route with a starting point on a certian edge of the route with a
     * distance from the start of the edge. */
    boolean genToGrid (RoutePart rp, int idx, double sdist, int dir) {
        Log.printf("Generating to grid: %s %d %f %d\n", rp.toString(), idx, sdist, dir);

        // * We have perhaps a point outside of this segment, let's check for that
        while (sdist < 0) {
            sdist += rp.get(idx).distance(rp.get(idx-1));
            idx--;
        }
        while (sdist*sdist > rp.get(idx).distanceSqr(rp.get(idx+1))) {
            sdist -= rp.get(idx).distance(rp.get(idx+1));
            idx++;
        }

        // * Optimal place
        Coordinate optim = rp.get(idx).towards(rp.get(idx + 1), sdist);
        DiskPlace best = null;

        // * If necessary, search forwards
        if ((dir & FORWARD_DIRECTION) != 0) {
            best = placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx+1), rp, idx), rp, 0);
            // create the segments for the rest of the edge
            double dist = optim.distance(rp.get(idx+1)); // the current distance from the optimal place
            for (int i=idx+1; i < rp.vertexCount()-1 && dist < MAX_DIST_FROM_OPTIM; i++) {
                Segment s=new RoutePartSegment(rp.get(i), rp.get(i+1), rp, i);
                DiskPlace p=placeLabelToSegment(s, rp, dist);
                best = min(best,p);
                dist += s.length();
            }
        }

        // * If necessary, search backwards from its initial place
        if ((dir & BACK_DIRECTION) != 0) {
            best = min(best,
                       placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx), rp, idx), rp, 0));
            // create the segments for the rest of the edge
            double dist = optim.distance(rp.get(idx));
            for (int i=idx; i > 0 && dist < MAX_DIST_FROM_OPTIM; i--) {
                Segment s=new RoutePartSegment(rp.get(i), rp.get(i-1), rp, i-1);
                DiskPlace p=placeLabelToSegment(s, rp, dist);
                best = min(best,p);
                dist += s.length();
            }
        }

        // * Give up if no place was found
        if (best == null)
            return false;

        // * Save the placement...
        labels.add(new Label(rp, best.c, best.labelSize));
        for (GridIndex d : g.getDisksCoveredBy(best.c, rp, best.labelSize)) {
            gridusage.put(d, rp);
        }
        return true;
    }



    /**
     * Tries to place a label somewhere along the segment of a routepart, on either side,
     * and returns the cheapest place found.
     */
    private DiskPlace placeLabelToSegment(Segment s, RoutePart rp, double curDist) {
        LabelText lt = rp.getLabelText(Label.LabelSize.LARGE);
        double w = lt.width;
        double h = lt.height;


        final List<Segment> segs = segments.getEdgesNear(s, LABEL_ROAD_REAL_DISTANCE + Math.hypot(w,h));
        return min(placeLabelToSegmentSide(s, +1, rp, curDist, segs),
                   placeLabelToSegmentSide(s, -1, rp, curDist, segs));
    }

    private DiskPlace placeLabelToSegmentSide(Segment s, int side, RoutePart rp, double curDist, List<Segment> segs) {
        Label.LabelSize labelSize = cm.getLabelSize(s.start);

        final LabelText lt = rp.getLabelText(labelSize);
        double w = lt.width;
        double h = lt.height;

        w *= 0.5;
        h *= 0.5;

        final double w2 = w + LABEL_ROAD_REAL_DISTANCE;
        final double h2 = h + LABEL_ROAD_REAL_DISTANCE;
        final Vector dir = s.direction().normalize();
        final Vector advance = dir.mult(g.getRadius()/2);
        final Vector n = new Vector(dir.y, -dir.x).mult(side);

        final Coordinate start = getRoadLabelPlace(s.start, n, w, h);
        Coordinate cur = start;

        DiskPlace best = null;
        final double maxDist = Math.min(s.length(), MAX_DIST_FROM_OPTIM - curDist);

        // march from start to end place of the segment at intervals of half the radius
        while (cur.distanceSqr(start) < maxDist * maxDist) {
            Coordinate unfixed = cur; // clean coordinate
            boolean hitSegment = false;
            for (Segment seg : segs) {
                // skip segments whom originate from the source edge
                if (!fromSameEdge(s, seg) && segmentHitsRect(seg, cur, w2, h2)) {
                    cur = moveRectangleFromSegment(seg, cur, dir, w2, h2);
                    hitSegment = true;
                }
            }
            if (hitSegment) {
                if (unfixed == cur) {
                    cur = cur.add(advance);
                }
                continue;
            }
            unfixed = cur;
            final List<GridIndex> disks = g.getDisksCoveredBy(cur, rp, labelSize);
            boolean used = false;
            for (GridIndex i : disks) {
                if (gridusage.containsKey(i)) {
                    Log.println("used; " + cur.toString());
                    // * Generate the edges of the disk
                    Segment[] edges = generateDiskEdges(i);

                    // * Move the label off the disk edges
                    for (int y = 0; y < 6; y++)
                        cur = moveRectangleFromSegment(edges[y], cur, dir, w, h);
                    Log.println("avoided: " + cur.toString());
                    used = true;
                }
            }
            if (used) {
                if (unfixed == cur) {
                    cur = cur.add(advance);
                }
                continue;
            }
            double dist = cur.distance(start);
            best = min(best,
                       new DiskPlace(cur,
                                     curDist + dist // cost for distance from optimal placement
                                        + disks.size() * DISK_COST_FACTOR * g.getRadius(), // cost for disk usage (hidden label)
                                     labelSize));
            cur = cur.add(advance);
        }

        return best;
    }

    // Moves the rectangle around loc along dir until it clears the segment
    // returns: moved location
    static Coordinate moveRectangleFromSegment(Segment s, Coordinate loc,
                                             Vector dir, double w, double h) {
        double[] xs = {w, w,  -w, -w};
        double[] ys = {h, -h, -h, h};
        // * Find the corner with the largest cross product against dir
        int front = 0;
        double best = 0;
        for (int i=0; i<4; i++) {
            double c = dir.cross(xs[i], ys[i]);
            if (c > best) {
                best = c;
                front = i;
            }
        }
        // * Move the other corners past the segment
        for (int i=0; i<4; i++) {
            if (i == front)
                continue;
            Coordinate c = loc.offset(xs[i], ys[i]);
            double move = moveToSegment(s, c, dir);
            if (move > 0) {
                loc = loc.add(dir.mult(move + 0.0000001));
            }
        }
        // * Move the rectangle edges past the segment end points
        for (int i=0; i<4; i++) {
            if (i == front || ((i+1)&3) == front)
                continue;
            Coordinate c = loc.offset(xs[i], ys[i]);
            Coordinate c2 = loc.offset(xs[(i+1)&3], ys[(i+1)&3]);
            Segment seg = new Segment(c, c2);
            double move = moveToSegment(seg, s.start, dir.neg());
            move = Math.max(move, moveToSegment(seg, s.end, dir.neg()));
            if (move > 0.00001) {
                loc = loc.add(dir.mult(move + 0.0000001));
            }
        }
        return loc;
    }

    // Returns the distance to move c along v until it reaches the segment,
    // or 0 if moving along v never hits the segment
    static double moveToSegment(Segment s, Coordinate c, Vector v) {
        assert (s.start.x != s.end.x || s.start.y != s.end.y);
        Vector d = s.direction();
        double cv = d.cross(v);
        double cc = d.cross(s.start.vectorTo(c));
        // v points away from the line
        if (cv * cc > 0) return 0;
        double dist = c.lineDistance(s) * d.length() / Math.abs(cv);
        Coordinate lineC = c.add(v.mult(dist));
        // Test if lineC is within the line segment.
        double sd2 = s.lengthSqr();
        double distToStart = lineC.distanceSqr(s.start);
        double distToEnd = lineC.distanceSqr(s.end);
        if (distToStart > sd2 || distToEnd > sd2) {
            return 0;
        }
        return dist;
    }

    // This code is a modified Cohen-Sutherland algorithm for line segment clipping
    static boolean segmentHitsRect(Segment s, Coordinate loc, double w, double h) {
        double x1 = loc.x - w;
        double y1 = loc.y - h;
        double x2 = loc.x + w;
        double y2 = loc.y + h;
        // Outcodes: 1 = x below x1, 2 = x above x2, 4 = y below y1, 8 = y above y2
        int o1 = outcode(s.start, x1, y1, x2, y2);
        if (o1 == 0)
            return true;
        int o2 = outcode(s.end, x1, y1, x2, y2);
        if (o2 == 0)
            return true;
        if ((o1 & o2) != 0)
            return false;
        // Here one of the coordinates is either left or right of the rect
        // and one of the coordinates is above or below
        int ou = o1 | o2;
        if ((ou & 0x03) == 0 || (ou & 0x0C) == 0)
            return true; // The segment crosses the rect straight through
        // Calculate slope:
        double d = (s.end.y - s.start.y) / (s.end.x - s.start.x);
        // Test the left and right bounds, classify where the line crosses them
        int ac = 0; // outcode flags for next intersection
        int bc = 0;
        if ((ou & 0x01) != 0) { // if left side
            double ay = s.start.y + d * (x1 - s.start.x);
            ac = ay < y1 ? 0x4 : ay > y2 ? 0x8 : 0;
            if (ac == 0)
                return true; // the line crosses the left edge of the rect
        } else
            ac |= ((o1 & 0x03) == 0 ? o1 : o2) & 0x0C;
        if ((ou & 0x02) != 0) { // if right side
            double by = s.start.y + d * (x2 - s.start.x);
            bc = by < y1 ? 0x4 : by > y2 ? 0x8 : 0;
            if (bc == 0)
                return true; // the line crosses the right edge of the rect
        } else
            bc |= ((o1 & 0x03) == 0 ? o1 : o2) & 0x0C;

        return (ac | bc) == 0x0C; // finally test if the line passes from below to above the rect
    }

    private static int outcode(Coordinate c, double x1, double y1, double x2, double y2) {
        return (c.x < x1 ? 0x1 : c.x > x2 ? 0x2 : 0) |
            (c.y < y1 ? 0x4 : c.y > y2 ? 0x8 : 0);
    }

    private Segment[] generateDiskEdges(GridIndex idx) {
        // * Check if computed
        if (diskEdgeCache.containsKey(idx))
            return diskEdgeCache.get(idx);
        // * Calculate the segements of the disk
        Segment[] ret = new Segment[6];
        Coordinate c = g.get(idx);
        double r = g.getRadius();
        double rx = 2 * r / Grid.sqrt3; // half height of the disk hexagon
        // Calculate disk coordinates
        double[] xs = {  r, r,    0, -r, -r, 0};
        double[] ys = {-.5*rx, .5*rx, rx, .5*rx, -.5*rx, -rx};
        Coordinate prev = c.offset(xs[5], ys[5]);
        for (int i=0; i<6; i++) {
            Coordinate cx = c.offset(xs[i], ys[i]);
            ret[i] = new Segment(prev, cx);
            prev = cx;
        }
        // * Store cache
        diskEdgeCache.put(idx, ret);
        return ret;
    }

    private static boolean fromSameEdge(Segment a, Segment b) {
        RoutePartSegment x = (RoutePartSegment)a;
        RoutePartSegment y = (RoutePartSegment)b;
        return x.fromSamePart(y.routepart, y.index);
    }


    @Override
    public void setGeneratorListener(LabelGeneratorListener listener) {
        this.listener = listener;
    }

    private void status(String s) {
        if (listener != null) {
            listener.statusChanged(s);
        }
    }
}
