/*
 * Lays out disks of one radius in a hexagonal packing around an origin and converts between
 * integer disk indices and plane coordinates. get gives a disk's center, and getDiskIndexAt gives
 * the disk nearest a point. getDisksCoveredBy uses both to list the disks that overlap an
 * axis-aligned rectangle, such as a label's text box or an obstacle.
 */
package tellazo.core;

import java.util.ArrayList;

import tellazo.dto.Coordinate;
import tellazo.dto.GridIndex;
import tellazo.dto.Label;
import tellazo.dto.LabelText;
import tellazo.dto.Obstacle;
import tellazo.dto.RoutePart;

/**
 * Represents a grid of pixels on a plane.
 */
public class Grid {
    private Coordinate origin;
    private double radius;

    public static final double sqrt3 = Math.sqrt(3);

    public Grid(Coordinate origin, double radius) {
        this.origin = origin;
        this.radius = radius;
    }

    @Override
    public Grid clone() {
        return new Grid(origin, radius);
    }
    void setRadius(double r) {
        radius = r;
    }

    /**
     * Centers in one row are 2·radius apart and rows are sqrt3·radius apart, with each row shifted
     * by -radius, so neighbouring disks touch. With radius 1, (1,0) is at origin+(2,0) and (1,1)
     * at origin+(1,1.732).
     */
    public Coordinate get(int x, int y) {
        // The coordinate corresponding to the (x,y) pixel.
        return origin.offset((2 * x - y) * radius, y * sqrt3 * radius);
    }

    public Coordinate get(GridIndex i) {
        return get(i.x, i.y);
    }
    public Coordinate getAt(Coordinate c) {
        // The coordinate corresponding to the pixel at c.
        GridIndex ci = getDiskIndexAt(c.x, c.y);
        return get(ci.x, ci.y);
    }

    public ArrayList<GridIndex> getDisksCoveredBy(Coordinate c, RoutePart r, Label.LabelSize labelSize) {
        return getDisksCoveredBy(c,r.getLabelText(labelSize));
    }

    public ArrayList<GridIndex> getDisksCoveredBy(Coordinate c, LabelText lt) {
        double width = lt.width / 2, height = lt.height / 2;
        return getDisksCoveredBy(c.offset(-width, -height), c.offset(width, height));
    }

    public ArrayList<GridIndex> getDisksCoveredBy(Obstacle o) {
        return getDisksCoveredBy(o.getTopLeft(), o.getLowerRight());
    }

    public Coordinate getOrigin() {
        return origin;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Scans rows from one below the top-left corner's row to one above the lower-right corner's,
     * starting each row at the top-left's x index and stepping one index (2·radius) right. A row
     * ends at the first missed disk whose center is at or right of lr.x.
     */
    private ArrayList<GridIndex> getDisksCoveredBy(Coordinate tl, Coordinate lr) {
        // Return the list of pixel-indices covered by a rectangle.
        ArrayList<GridIndex> disks = new ArrayList<>();
        double r2 = radius * radius;
        double d = radius * 2;

        GridIndex cur = getDiskIndexAt(tl).offset(0, -1), limit = getDiskIndexAt(lr).offset(0, 1);
        int originalx = cur.x;
        Coordinate c = get(cur);
        while (true) {
            Coordinate near = new Coordinate(Math.max(Math.min(c.x, lr.x), tl.x), Math.max(Math.min(c.y, lr.y), tl.y));
            // Clamping the center into the rectangle gives the rectangle's nearest point; a disk
            // overlaps when that point lies within radius of its center.
            if (c.distanceSqr(near) <= r2) {
                disks.add(cur);
                cur = cur.offset(1, 0);
                c = c.offset(d, 0);
            } else {
                if (c.x < lr.x) {
                    cur = cur.offset(1, 0); c = c.offset(d, 0);
                } else {
                    cur = new GridIndex(originalx, cur.y + 1);
                    c = get(cur);
                    if (cur.y > limit.y) return disks;
                }
            }
        }
    }

    public GridIndex getDiskIndexAt(Coordinate c) {
        return getDiskIndexAt(c.x, c.y);
    }

    /**
     * Splits the plane into cells radius wide and sqrt3·radius tall. Each cell has disk centers at
     * two opposite corners: lower-left and upper-right when col+line is even, mirrored when odd,
     * so dx is flipped and the nearer corner wins. A center at column k in row y has x = (k+y)/2,
     * which the shifts compute. With radius 1 and an offset of (0.4,0.2), the lower corner is
     * nearer, giving index (0,0).
     */
    public GridIndex getDiskIndexAt(double x, double y) {
        x -= origin.x;
        y -= origin.y;
        int col = (int) Math.floor(x / radius);
        int line = (int) Math.floor(y / (sqrt3 * radius));
        double dx = x - col * radius;
        double dy = y - line * sqrt3 * radius;
        if (((col + line) & 1) != 0) dx = radius - dx;
        double distToLowerCorner = dx * dx + dy * dy;
        double ax = radius - dx;
        double ay = sqrt3 * radius - dy;
        double distToUpperCorner = ax * ax + ay * ay;
        if (distToLowerCorner < distToUpperCorner)
            return new GridIndex(((col + line + 1) >> 1), line);
        else {
            return new GridIndex(((col + line + 2) >> 1), line + 1);
        }
    }
}
