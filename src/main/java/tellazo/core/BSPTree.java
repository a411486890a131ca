/*
 * Builds a binary space partition over segments so that those within a given distance of a point
 * or of another segment are found without testing each one. Each node splits on the segment
 * nearest the average of its segments' endpoints and sorts the rest into the half-planes left and
 * right of that segment's line, cutting any that cross it. Queries search both children only when
 * the query is within range of a node's line, and otherwise only the child on the query's side.
 */
package tellazo.core;

import java.util.ArrayList;
import java.util.List;

/**
 * BSP (Binary Space Partition) tree, is a tree data structure used for quickly finding the set of segments near a given
 * point or segment.
 * 
 */
public class BSPTree
{
    /**
     * Null when the tree was built from an empty list; both queries then return an empty list.
     */
    private BSPNode root;

    BSPTree(List<Segment> segments)
    {
        root = makeNode(segments);
    }

    /**
     * r is squared once so every node compares squared distances without square roots; a segment
     * is reported when its distance to c is strictly below r.
     */
    public List<Segment> getEdgesNear(Coordinate c, double r)
    {
        ArrayList<Segment> lst = new ArrayList<Segment>();
        if (root != null)
        {
            root.getEdgesNear(c, r * r, lst);
        }
        return lst;
    }

    public List<Segment> getEdgesNear(Segment s, double d)
    {
        ArrayList<Segment> lst = new ArrayList<Segment>();
        if (root != null)
        {
            root.getEdgesNear(s, d * d, lst);
        }
        return lst;
    }

    /**
     * Empty input gives null and a single segment gives a leaf, which ends the recursion.
     */
    private BSPNode makeNode(List<Segment> segs)
    {
        if (segs.size() == 1)
        {
            return new BSPNode(segs.get(0), null, null);
        }
        else if (segs.isEmpty())
        {

            return null;
        }

        /*
         * Approximate center of mass: compute the average of all segment endpoints.
         */
        double midX = 0;
        double midY = 0;
        for (Segment s : segs)
        {
            midX += s.start.x + s.end.x;
            midY += s.start.y + s.end.y;
        }
        int n = segs.size();
        // Each segment adds two endpoints, hence the 2n: for (0,0)-(2,0) and (0,2)-(2,2) both sums
        // are 4, n is 2, and mid is (1,1).
        Coordinate mid = new Coordinate(midX / (2 * n), midY / (2 * n));

        /*
         * Choose the segment with the smallest distance to the mid point.
         */
        Segment closest = null;
        double bestDist2 = Double.POSITIVE_INFINITY;
        for (Segment s : segs)
        {
            // Measured to the infinite line through s, so a segment whose extension passes near
            // mid can be chosen.
            double dist2 = mid.lineDistanceSqr(s);
            if (dist2 < bestDist2)
            {
                bestDist2 = dist2;
                closest = s;
            }
        }

        ArrayList<Segment> left = new ArrayList<Segment>();
        ArrayList<Segment> right = new ArrayList<Segment>();

        /*
         * Segments are divided in segments on the left- and the right half of the partition element (segment). Segments which intersect
         * the partition element are split if necessary.
         */
        Vector dir = closest.direction();

        for (Segment s : segs)
        {
            if (s == closest)
            {
                continue;
            }
            Vector v1 = closest.start.vectorTo(s.start);
            Vector v2 = closest.start.vectorTo(s.end);

            // Squared distance below which an endpoint counts as lying on the splitting line; the
            // other endpoint then picks the side, so a touching segment is not cut.
            final double DISTANCE_EPS_2 = 1e-5;

            if (s.start.lineDistanceSqr(closest) < DISTANCE_EPS_2)
            {
                (dir.cross(v2) > 0.0 ? left : right).add(s);
            }
            else if (s.end.lineDistanceSqr(closest) < DISTANCE_EPS_2)
            {
                (dir.cross(v1) > 0.0 ? left : right).add(s);
            }
            else if (dir.cross(v1) > 0.0)
            {
                if (dir.cross(v2) > 0.0)
                {
                    left.add(s);
                }
                else
                {
                    // splitAt leaves s as the piece from its start to the crossing and returns the
                    // rest, so each piece goes to the side of its own endpoint.
                    Segment s2 = s.splitAt(closest.lineIntersection(s));
                    left.add(s);
                    right.add(s2);
                }
            }
            else
            {
                if (dir.cross(v2) > 0.0)
                {
                    Segment s2 = s.splitAt(closest.lineIntersection(s));

                    right.add(s);
                    left.add(s2);
                }
                else
                {
                    right.add(s);
                }
            }
        }

        // The splitting segment stays at this node and is in neither child.
        return new BSPNode(closest, makeNode(left), makeNode(right));
    }

    private class BSPNode
    {

        BSPNode left;
        BSPNode right;
        Segment line;

        BSPNode(Segment line, BSPNode left, BSPNode right)
        {
            this.line = line;
            this.left = left;
            this.right = right;
        }

        void getEdgesNear(Coordinate c, double r2, List<Segment> lst)
        {
            // Within range of the line, matches may lie on both sides; the segment itself is
            // reported only if its distance, endpoints included, is in range.
            if (c.lineDistanceSqr(line) < r2)
            {
                if (c.distanceSqr(line) < r2)
                {
                    lst.add(line);
                }
                if (left != null)
                {
                    left.getEdgesNear(c, r2, lst);
                }
                if (right != null)
                {
                    right.getEdgesNear(c, r2, lst);
                }
            }
            else if (line.direction().cross(line.start.vectorTo(c)) > 0.0)
            {
                if (left != null)
                {
                    left.getEdgesNear(c, r2, lst);
                }
            }
            else
            {
                if (right != null)
                {
                    right.getEdgesNear(c, r2, lst);
                }
            }

        }

        void getEdgesNear(Segment s, double d2, List<Segment> lst)
        {
            if (s.lineDistanceSqr(line) < d2)
            {
                if (s.distanceSqr(line) < d2)
                {
                    lst.add(line);
                }
                if (left != null)
                {
                    left.getEdgesNear(s, d2, lst);
                }
                if (right != null)
                {
                    right.getEdgesNear(s, d2, lst);
                }
            }
            else if (line.direction().cross(line.start.vectorTo(s.start)) > 0.0)
            {
                if (left != null)
                {
                    left.getEdgesNear(s, d2, lst);
                }
            }
            else
            {
                if (right != null)
                {
                    right.getEdgesNear(s, d2, lst);
                }
            }
        }
    }
}
