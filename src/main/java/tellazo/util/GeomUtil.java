package tellazo.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import tellazo.dto.Coordinate;

public class GeomUtil {
    /**
     * Return map canvas rectangle (2D) defined by points c1 and c2
     *
     * @param c1 top-left (or bottom-right) coordinate
     * @param c2 top-left (or bottom-right) coordinate
     * @return 2D rectangle matching the defining coordinates, or null if a coordinate is missing
     */
    public static Rectangle2D getDrawnRectangle(final Coordinate c1, final Coordinate c2) {
        if (c1 == null || c2 == null) {
            return null;
        }
        double startx;
        double starty;

        if (c1.x < c2.x) {
            startx = c1.x;
        } else {
            startx = c2.x;
        }
        if (c1.y < c2.y) {
            starty = c1.y;
        } else {
            starty = c2.y;
        }

        double width = Math.abs(c1.x - c2.x);
        double height = Math.abs(c1.y - c2.y);

        return new Rectangle2D.Double(startx, starty, width, height);
    }

    /**
     * Cut segment line at the rectangle borders
     *
     * @param edge      edge that should be cut (modified in place)
     * @param rectangle rectangle that does cut the edge
     * @return the cut edge, or null if the edge does not intersect the rectangle
     */
    public static Line2D getNonIntersectingEdge(Line2D edge, Rectangle2D rectangle) {
        //no cutting needed
        if (!rectangle.intersectsLine(edge)) {
            return null;
        }
        List<Point2D> intersectionPoints = getIntersectionPoints(edge, rectangle);
        //if one of the edge points is contained in the rectangle then there's only one intersection
        if (intersectionPoints.size() == 0) {
            return null;
        } else if (intersectionPoints.size() == 1) {
            if (rectangle.contains(edge.getP1())) {
                edge.setLine(edge.getP1(), intersectionPoints.get(0));
            } else {
                edge.setLine(edge.getP2(), intersectionPoints.get(0));
            }
        } else {//if two points => keep the stretch between them
            edge.setLine(intersectionPoints.get(0), intersectionPoints.get(1));
        }
        return edge;
    }

    /**
     * Get intersection points for edge and rectangle
     *
     * @param line intersecting edge
     * @param rect polygon rectangle
     * @return all intersection points with the rectangle borders
     */
    public static List<Point2D> getIntersectionPoints(Line2D line, Rectangle2D rect) {
        Line2D top = new Line2D.Double(rect.getMinX(), rect.getMaxY(),
                rect.getMaxX(), rect.getMaxY()); //North border
        Line2D bottom = new Line2D.Double(rect.getMinX(), rect.getMinY(),
                rect.getMaxX(), rect.getMinY()); //South border
        Line2D right = new Line2D.Double(rect.getMaxX(), rect.getMaxY(),
                rect.getMaxX(), rect.getMinY()); //East border
        Line2D left = new Line2D.Double(rect.getMinX(), rect.getMaxY(),
                rect.getMinX(), rect.getMinY()); //West border
        List<Point2D> list = new ArrayList<Point2D>(2);
        if (line.intersectsLine(top)) {
            Point2D intersectionPoint = getIntersectionPoint(line, top);
            if (intersectionPoint != null) {
                list.add(intersectionPoint);
            }
        }
        if (line.intersectsLine(bottom)) {
            Point2D intersectionPoint = getIntersectionPoint(line, bottom);
            if (intersectionPoint != null) {
                list.add(intersectionPoint);
            }
        }
        if (line.intersectsLine(right)) {
            Point2D intersectionPoint = getIntersectionPoint(line, right);
            if (intersectionPoint != null) {
                list.add(intersectionPoint);
            }

        }
        if (line.intersectsLine(left)) {
            Point2D intersectionPoint = getIntersectionPoint(line, left);
            if (intersectionPoint != null) {
                list.add(intersectionPoint);
            }
        }
        return list;
    }

    /**
     * Calculates the intersection of two lines. Let A, B be two points on the
     * first line and C, D be two points on the second line. Let P1 be the
     * intersection point on the line AB given by P1 = A + ua (B - A) and P2 be
     * the intersection point on the line CD given by P2 = C + ub (D - C).
     * Setting P1 = P2 eliminating x and y and solving for ua and ub yields and
     * expression for the intersection point on the line defined by A and B.
     *
     * @param line1 first line segment
     * @param line2 second line segment
     * @return the intersection point, or null if the lines are parallel or the
     * point does not lie on both segments
     */
    public static Point2D getIntersectionPoint(Line2D line1, Line2D line2) {
        double xD1, xD2, yD1, yD2, xD3, yD3;
        double ua, ub, denom;
        double length1 = 0;
        double length2 = 0;
        //Line1 is defined by points A=(x1,y1) and B=(x2,y2); line2 is defined by points C(x3,y3) and D(x4,y4)
        //  if line1 = AB line2 = CD then
        //xD1= x2-x1; xD2= x4-x3; yD1= y2-y1; yD2= y4-y3;xD3= x1-x3; yD3= y1-y3
        xD1 = line1.getX2() - line1.getX1();
        xD2 = line2.getX2() - line2.getX1();
        yD1 = line1.getY2() - line1.getY1();
        yD2 = line2.getY2() - line2.getY1();
        xD3 = line1.getX1() - line2.getX1();
        yD3 = line1.getY1() - line2.getY1();

        // check if the lines are parallel first
        length1 = Math.sqrt((xD1 * xD1) + (yD1 * yD1));
        length2 = Math.sqrt((xD2 * xD2) + (yD2 * yD2));
        double dotProd = (xD1 * xD2) + (yD1 * yD2);
        double deg = dotProd / (length1 * length2);
        if (Math.abs(deg) == 1) {
            return null;
        }
        
        //find intersection Pt between two lines
        Point2D pt = new Point2D.Double(0, 0);
        double numerAPos, numerBPos;
        denom = (yD2 * xD1) - (xD2 * yD1);
        numerAPos = (xD2 * yD3) - (yD2 * xD3);
        numerBPos = (xD1 * yD3) - (yD1 * xD3);

        ua = numerAPos / denom;
        ub = numerBPos / denom;
        double xi = (line1.getX1() + (ua * xD1));
        double yi = (line1.getY1() + (ua * yD1));
        pt.setLocation(xi, yi);


        // Check if intersection lies on both line-segments (in range?)
        xD1 = xi - line1.getX1();
        xD2 = xi - line1.getX2();
        yD1 = yi - line1.getY1();
        yD2 = yi - line1.getY2();
        double segmentLength1 = Math.sqrt((xD1 * xD1) + (yD1 * yD1)) + Math.sqrt((xD2 * xD2) + (yD2 * yD2));
        xD1 = xi - line2.getX1();
        xD2 = xi - line2.getX2();
        yD1 = yi - line2.getY1();
        yD2 = yi - line2.getY2();
        double segmentLength2 = Math.sqrt((xD1 * xD1) + (yD1 * yD1)) + Math.sqrt((xD2 * xD2) + (yD2 * yD2));
        if (Math.abs(length1 - segmentLength1) > 0.01
        || Math.abs(length2 - segmentLength2) > 0.01){
        	pt = null;
        }
        
        return pt;
    }
}
