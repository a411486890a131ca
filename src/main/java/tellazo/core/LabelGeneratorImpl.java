package tellazo.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Label.LabelSize;
import tellazo.dto.LabelPlace;
import tellazo.dto.LabelText;
import tellazo.dto.RoutePart;
import tellazo.dto.RoutePartSegment;
import tellazo.dto.Segment;
import tellazo.dto.Vector;
import tellazo.geom.BSPTree;
import tellazo.geom.qt.QuadTree;
import tellazo.util.Log;

/**
 * Package-private implementation; only the LabelGenerator interface is
 * visible outside this package.
 * @see LabelGenerator
 */
class LabelGeneratorImpl implements LabelGenerator {

    private double MAX_DIST_FROM_OPTIM; // Changed on each run
    // Distance kept between a label and the road
    private double LABEL_ROAD_REAL_DISTANCE;
    /**
     * Generated labels.
     */
    private List<Label> labels;
    /**
     * BSP tree of all segments.
     */
    private BSPTree segments;
    /**
     * Complexity map of the selected area.
     */
    private ComplexityMap cm;
    private LabelGeneratorListener listener;
    private final int FORWARD_DIRECTION = 1;
    private final int BACK_DIRECTION = 2;

    @Override
    public List<Label> generateLabels(Workspace workspace) {
        status("Starting label generation...");
        long startTime = System.currentTimeMillis();
        List<RoutePart> routeParts = workspace.getRouteParts();

        Workspace.INSTANCE.setQuadTree(new QuadTree(workspace.getRoutePartBoundingBox()));
        Workspace.INSTANCE.setDebugRectangles(new LinkedList<>());
        
        // Complexity map for the selected area
        cm = workspace.getComplexityMap();

        labels = new ArrayList<Label>(); // Labels are stored here after the whole process

        {
            final double LABEL_INTERVAL = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.LABEL_INTERVAL_FACTOR);
            final double INTERSECTION_DISTANCE = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.INTERSECTION_DISTANCE_FACTOR);
            MAX_DIST_FROM_OPTIM = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.MAX_DIST_FACTOR);
            LABEL_ROAD_REAL_DISTANCE = Workspace.RADIUS * Settings.INSTANCE.getValue(Settings.LABEL_ROAD_DISTANCE_FACTOR);

            status("Generating segment tree...");
            // Generate BSP tree of all segments

            List<Segment> segmentlist = new ArrayList<Segment>();
            for (RoutePart r : routeParts) {
                segmentlist.addAll(r.getSegmentList());
            }
            segments = new BSPTree(segmentlist);


            // Check if path is long enough and place the labels accordingly
            int curpart = 1;

            for (RoutePart r : routeParts) {

                double pathLength = r.getLength();
                final double labelLength = r.getLabelBoxLength();
                final double offset = 1;
                final double gap = 1;
                int capacity = (1 + (int) Math.floor((pathLength - labelLength - 2 * offset) / (labelLength + gap)));
                status("Generating labels for " + r.routeTexts() + " (Routepart " + curpart + "/" + routeParts.size() + ")...");
                curpart++;

                int vertexCount = r.vertexCount();
                switch (capacity) {
                    default:
                        double endLabelDist = 0;
                        double startLabelDist = 0;

                        if (pathLength > INTERSECTION_DISTANCE * 3) {
                            genToGrid(r, 0, INTERSECTION_DISTANCE, FORWARD_DIRECTION); // Start label
                            startLabelDist = INTERSECTION_DISTANCE;
                            Coordinate c1 = r.get(vertexCount - 1); // End label
                            Coordinate c2 = r.get(vertexCount - 2);
                            genToGrid(r, vertexCount - 2, c1.distance(c2) - INTERSECTION_DISTANCE, BACK_DIRECTION);
                            endLabelDist = INTERSECTION_DISTANCE;
                        } else {
                            // Short path: single label in the middle
                            genToGrid(r, 0, 0.5 * pathLength);
                            continue;
                        }

                        double spaceOnRoute = pathLength - startLabelDist - endLabelDist;
                        // Number of labels that fit between the start and end labels
                        int labelCount = (int) (spaceOnRoute / LABEL_INTERVAL + 0.5) - 1;
                        if (labelCount <= 0) {
                            continue;
                        }
                        // Even spacing between the labels
                        double interval = spaceOnRoute / (labelCount + 1);
                        double nextLabelDist = startLabelDist + interval;

                        int labelsDone = 0;
                        for (int i = 0; i < vertexCount - 1; i++) {
                            if (labelsDone >= labelCount) {
                                break;
                            }
                            Coordinate c1 = r.get(i);
                            Coordinate c2 = r.get(i + 1);
                            double arcLen = c1.distance(c2);

                            // Place the labels that fall on the current segment
                            while (nextLabelDist < arcLen) {
                                if (labelsDone >= labelCount) {
                                    break;
                                }

                                genToGrid(r, i, nextLabelDist);
                                labelsDone++;
                                nextLabelDist += interval;
                            }
                            nextLabelDist -= arcLen;
                        }
                }
            }
        }
        status("Generation took " + (System.currentTimeMillis() - startTime) + "ms");
        return labels;
    }

    private Coordinate getRoadLabelPlace(Coordinate c, Vector n, double w, double h) {
        double[] xs = {w, w, -w, -w};
        double[] ys = {h, -h, -h, h};
        double dist = 0;
        for (int i = 0; i < 4; i++) {
            dist = Math.max(dist, n.dot(new Vector(xs[i], ys[i])));
        }
        dist += LABEL_ROAD_REAL_DISTANCE;
        return c.add(n.mult(dist));
    }

    private static LabelPlace min(LabelPlace a, LabelPlace b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.cost < b.cost ? a : b;
    }

    boolean genToGrid(RoutePart rp, int idx, double sdist) {
        return genToGrid(rp, idx, sdist, FORWARD_DIRECTION + BACK_DIRECTION);
    }

    boolean genToGrid(RoutePart rp, int idx, double sdist, int dir) {
        Log.printf("Generating to grid: %s %d %f %d\n",
                rp.toString(), idx, sdist, dir);
        while (sdist < 0) {
            sdist += rp.get(idx).distance(rp.get(idx - 1));
            --idx;
        }
        while (sdist * sdist > rp.get(idx).distanceSqr(rp.get(idx + 1))) {
            sdist -= rp.get(idx).distance(rp.get(idx + 1));
            ++idx;
        }
        Coordinate optim = rp.get(idx).towards(rp.get(idx + 1), sdist); // Optimal label position on the route
        LabelPlace best = null;
        // Forward direction
        if ((dir & FORWARD_DIRECTION) != 0) {
            // Start with the rest of the segment containing the optimal point
            best = placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx + 1), rp, idx), rp, 0);
            double dist = optim.distance(rp.get(idx + 1)); // distance of next point from the optimal point
            for (int i = idx + 1; i < rp.vertexCount() - 1 && dist < MAX_DIST_FROM_OPTIM; i++) {
                Segment s = new RoutePartSegment(rp.get(i), rp.get(i + 1), rp, i);
                LabelPlace p = placeLabelToSegment(s, rp, dist);
                best = min(best, p); // Keep the cheaper place
                dist += s.length();
            }
        }

        // Back direction
        if ((dir & BACK_DIRECTION) != 0) {
            best = min(best, placeLabelToSegment(new RoutePartSegment(optim, rp.get(idx), rp, idx), rp, 0));
            double dist = optim.distance(rp.get(idx));
            for (int i = idx; i > 0 && dist < MAX_DIST_FROM_OPTIM; --i) {
                Segment s = new RoutePartSegment(rp.get(i), rp.get(i - 1), rp, i - 1);
                LabelPlace p = placeLabelToSegment(s, rp, dist);
                best = min(best, p);
                dist += s.length();
            }
        }

        if (best == null) {
            return false;
        }

        // Reject labels outside the cropping rectangle
        if ((Workspace.INSTANCE.getCroppingRectangle() != null) && !(Workspace.INSTANCE.getCroppingRectangle().contains(best.c))) {
            return false;
        }

        // Generate the label
        Label l = new Label(rp, best.c, best.labelSize);
        
        if (Workspace.INSTANCE.getQuadTree().contains(l.getBoundingBox())) {
            return false;
        } else {
            Workspace.INSTANCE.getQuadTree().insert(l.getBoundingBox());

            // Add to debug rectangles
            Workspace.INSTANCE.getDebugRectangles().add(l.getBoundingBox());

            labels.add(l);
            return true;
        }
    }

    private LabelPlace placeLabelToSegment(Segment s, RoutePart rp, double curDist) {
        LabelText lt = rp.getLabelText(LabelSize.LARGE);
        double w = lt.width;
        double h = lt.height;

        // Query segments near s
        List<Segment> segs = segments.getEdgesNear(s, LABEL_ROAD_REAL_DISTANCE + Math.hypot(w, h));

        return min(
                placeLabelToSegmentSide(s, +1, rp, curDist, segs),
                placeLabelToSegmentSide(s, -1, rp, curDist, segs));
    }

    private LabelPlace placeLabelToSegmentSide(Segment s, int side, RoutePart rp, double curDist, List<Segment> segs) {
        LabelSize labelSize = cm.getLabelSize(s.start);
        LabelText lt = rp.getLabelText(labelSize);
        double w = lt.width;
        double h = lt.height;

        // Half extents of the label, and the same grown by the road distance
        w *= 0.5;
        h *= 0.5;
        double w2 = w + LABEL_ROAD_REAL_DISTANCE;
        double h2 = h + LABEL_ROAD_REAL_DISTANCE;

        Vector dir = s.direction().normalize();
        Vector advance = dir.mult(15);
        Vector n = new Vector(dir.y, -dir.x).mult(side);

        Coordinate start = this.getRoadLabelPlace(s.start, n, w, h);
        Coordinate cur = start;

        LabelPlace best = null;
        double maxDist = Math.min(s.length(), MAX_DIST_FROM_OPTIM - curDist);
        while (cur.distanceSqr(start) < maxDist * maxDist) {
            Coordinate unfixed = cur;
            // In first iteration cur = start
            boolean hitSegment = false;

            // Check for collisions
            for (Segment seg : segs) {
                if (!fromSameEdge(s, seg)) {
                    if (segmentHitsRect(seg, cur, w2, h2)) {
                        // Translate current point away if colliding
                        cur = moveRectangleFromSegment(seg, cur, dir, w2, h2);
                        hitSegment = true;
                    }
                }
            }

            if (hitSegment) {
                // In first iteration, we begin on the starting line
                // so this hits if moveRectangleFromSegment was not able
                // to move p due to numeric precision
                // We have to add some slack to avoid infinite loop
                if (unfixed == cur) {
                    cur = cur.add(advance);
                }
                continue;
            }

            double dist = cur.distance(start);
            double cost = curDist + dist;
            // Perform state update
            best = min(best, new LabelPlace(cur, cost, labelSize));
            cur = cur.add(advance);
        }

        return best;
    }

    static Coordinate moveRectangleFromSegment(Segment s, Coordinate loc, Vector dir, double w, double h) {
        double[] xs = {w, w, -w, -w};
        double[] ys = {h, -h, -h, h};

        // First, find the front corner of the rectangle with respect to dir.
        int front = 0;
        double best = 0;
        
        for (int i = 0; i < 4; i++) {
            double c = dir.cross(xs[i], ys[i]);
            if (c > best) {
                best = c;
                front = i;
            }
        }

        // Then, move the rectangle so that its other corners clear the segment
        // Assumes there is no rotation
        for (int i = 0; i < 4; i++) {
            if (i != front) {
                Coordinate c = loc.offset(xs[i], ys[i]);

                double move = moveToSegment(s, c, dir);

                if (move > 0) {
                    loc = loc.add(dir.mult(move + 1E-7));
                }
            }
        }

        // If there is collision, move rectangle along the side closest to the segment
        for (int i = 0; i < 4; i++) {
            if (i != front && ((i + 1) & 3) != front) {
                Coordinate c = loc.offset(xs[i], ys[i]);
                Coordinate c2 = loc.offset(xs[(i + 1) & 3], ys[(i + 1) & 3]);
                Segment seg = new Segment(c, c2);

                double move = moveToSegment(seg, s.start, dir.neg());
                move = Math.max(move, moveToSegment(seg, s.end, dir.neg()));

                if (move > 1E-5) {
                    loc = loc.add(dir.mult(move + 1E-7));
                }
            }
        }

        return loc;
    }

    static double moveToSegment(Segment s, Coordinate c, Vector v) {
        assert(s.start.x != s.end.x || s.start.y != s.end.y);
        Vector d = s.direction();
        double cv = d.cross(v);
        double cc = d.cross(s.start.vectorTo(c));
        if (cv * cc > 0) {
            return 0;
        }

        double dist = c.lineDistance(s) * d.length() / Math.abs(cv);

        Coordinate lineC = c.add(v.mult(dist));
        final double sd2 = s.lengthSqr();
        double distToStart = lineC.distanceSqr(s.start);
        double distToEnd = lineC.distanceSqr(s.end);

        if (distToStart > sd2 || distToEnd > sd2) {
            // Projection of C does not lie in the given line segment
            return 0;
        }

        return dist;
    }

    static boolean segmentHitsRect(Segment s, Coordinate loc, double w, double h) {
        double x1 = loc.x - w;
        double y1 = loc.y - h;
        double x2 = loc.x + w;
        double y2 = loc.y + h;

        // Cohen-Sutherland algorithm
        // Check whether both points lie in the left/right/top/bottom
        // halfplanes, which would mean no collision
        int o1 = outcode(s.start, x1, y1, x2, y2);
        if (o1 == 0) {
            return true;
        }
        int o2 = outcode(s.end, x1, y1, x2, y2);
        if (o2 == 0) {
            return true;
        }
        if ((o1 & o2) != 0) {
            return false;
        }

        // Handle segment-line intersections
        int ou = o1 | o2;
        if ((ou & 3) == 0 || (ou & 12) == 0) {
            return true; // Segment crosses the rectangle along one axis only
        }

        double d = (s.end.y - s.start.y) / (s.end.x - s.start.x);

        int ac = 0;
        int bc = 0;
        if ((ou & 1) != 0) {
            double ay = s.start.y + d * (x1 - s.start.x);
            ac = ay < y1 ? 4 : ay > y2 ? 8 : 0;
            if (ac == 0) {
                return true;
            }
        } else {
            ac |= ((o1 & 3) == 0 ? o1 : o2) & 12;
        }

        if ((ou & 2) != 0) {
            double by = s.start.y + d * (x2 - s.start.x);
            bc = by < y1 ? 4 : by > y2 ? 8 : 0;
            if (bc == 0) {
                return true;
            }
        } else {
            bc |= ((o1 & 3) == 0 ? o1 : o2) & 12;
        }

        // Both points are on top/bottom respectively on one side and collision
        // would occur
        return (ac | bc) == 12;
    }

    private static int outcode(Coordinate c, double x1, double y1, double x2, double y2) {
        return (c.x < x1 ? 1 : c.x > x2 ? 2 : 0)
                | (c.y < y1 ? 4 : c.y > y2 ? 8 : 0);
    }

    private static boolean fromSameEdge(Segment a, Segment b) {
        RoutePartSegment x = (RoutePartSegment) a;
        RoutePartSegment y = (RoutePartSegment) b;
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
