/*
 * Represents a point on a plane, built on Point2D.Double so it can be used wherever that type is
 * accepted, and adds the geometry the map code needs: offsets, moves along a direction, and
 * squared or plain distances to points, to the infinite line through a segment and to the segment
 * itself. Squared variants avoid square roots where only comparisons matter, and the plain ones
 * take the root of them. Static methods convert between WGS84 latitude and longitude and UTM
 * easting and northing, with the zone chosen from the longitude in six-degree bands.
 */
package tellazo.core;

import java.awt.geom.Point2D;

/**
 * Represents a coordinate in a cartesian coordinate plane.
 * 
 */
public class Coordinate extends Point2D.Double
{
    private static final long serialVersionUID = 588118240697060176L;

    /**
     * Constructs a new coordinate.
     * 
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    public Coordinate(double x, double y)
    {
        super();
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a coordinate offset from this one.
     * 
     * @param dx the offset amount on the x-axis
     * @param dy the offset amount on the y-axis
     */
    public Coordinate offset(double dx, double dy)
    {
        return new Coordinate(x + dx, y + dy);
    }

    /**
     * Returns this coordinate translated by a vector.
     * 
     * @param v the vector to add
     * @return a coordinate at this position moved by v
     */
    public Coordinate add(Vector v)
    {
        return new Coordinate(x + v.x, y + v.y);
    }

    /**
     * Returns a coordinate that is a specified distance along the line between this coordinate and the target coordinate. If
     * the distance is greater than the distance between the source and the target, then the returned coordinate will be past
     * the target coordinate. If the source and target coordinates are identical, then this coordinate is returned.
     * 
     * @param c the target coordinate
     * @param dist the distance to use
     * @return a coordinate along the line to the target
     */
    public Coordinate towards(Coordinate c, double dist)
    {
        // Identical points return this, since the direction between them has no length to
        // normalize; otherwise (0,0) towards (3,4) with dist 10 gives (6,8).
        if (c.x == x && c.y == y)
        {
            return this;
        }
        Vector v = vectorTo(c).normalize().mult(dist);
        return offset(v.x, v.y);
    }

    /**
     * Returns the square of the distance from this coordinate to another.
     * 
     * @param c the coordinate to determine the distance from
     */
    public double distanceSqr(Coordinate c)
    {
        double dx = x - c.x;
        double dy = y - c.y;
        return dx * dx + dy * dy;
    }

    /**
     * Returns the distance from this coordinate to another.
     * 
     * @param c the coordinate to determine distance from
     */
    public double distance(Coordinate c)
    {
        return Math.sqrt(distanceSqr(c));
    }

    /**
     * Returns the vector <tt>v</tt> as follows: <tt>this + v = c</tt>.
     * 
     * @param c the coordinate to determine the vector to
     */
    public Vector vectorTo(Coordinate c)
    {
        return new Vector(c.x - x, c.y - y);
    }

    /**
     * returns the square of the distance between the specified segment and this point, with the assumption that the segment
     * is actually of infine length.
     */
    public double lineDistanceSqr(Segment s)
    {
        // The cross product of the direction with the vector from the start equals the segment
        // length times the distance to the line, so its square over length2 is the squared
        // distance: for (0,0)-(2,0) with direction (2,0) and point (5,3), cross is 6, length2 is
        // 4, and 36 / 4 = 9 means distance 3.
        Vector fromstart = s.start.vectorTo(this);
        double c = s.direction().cross(fromstart);
        return (c * c) / s.length2();
    }

    /**
     * returns the distance between the specified segment and this point, with the assumption that the segment is actually
     * of infine length.
     */
    public double lineDistance(Segment s)
    {
        return Math.sqrt(lineDistanceSqr(s));
    }
    
    /**
     * returns the square of the distance between the specified segment and this point
     */
    public double distanceSqr(Segment s)
    {
        // Unlike lineDistanceSqr, this measures to the nearest point of the finite segment.
        return segmentDistanceSqr(s.start, s.end);
    }

    /**
     * returns the distance between the specified segment and this point
     */
    public double distance(Segment s)
    {
        return Math.sqrt(distanceSqr(s));
    }
    
    /**
     * Returns the point on the specified line that is normal to this point. In other words, the returned point is the point
     * that is closest to this point <em>on the specified line</em>.
     * 
     * @param s the segment used to calculate the normal point.
     * @return the point that is closest to this point and part of the specified line segment, or <tt>null</tt> if this
     *         coordinate does not lie between the start and end points of the segment.
     */
    public Coordinate nearestSegmentNormalPoint(Segment s)
    {
        Coordinate start = s.getStart();
        Coordinate end = s.getEnd();
        
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        
        // Calculate the t that minimizes the distance.
        double u = ((x - start.x)*dx + (y - start.y)*dy) / (dx*dx + dy*dy);
        
        // If t isn't in the range of [0,1], then this is outside the segment, so there is no normal.
        if (u < 0 || u > 1)
        {
            return null;
        }

        return new Coordinate(start.x + u*dx, start.y + u*dy);
    }
    
    /**
     * returns the square of the distance between the specified segment (represented by its endpoints) and this point
     */
    public double segmentDistanceSqr(Coordinate start, Coordinate end)
    {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        
        // Calculate the t that minimizes the distance.
        double u = ((x - start.x)*dx + (y - start.y)*dy) / (dx*dx + dy*dy);
        
        // If t is in the interval [0,1], use the normal point; otherwise use the endpoint with the shortest distance.
        if (u >= 0 && u <= 1)
        {
            return distanceSqr(new Coordinate(start.x + u*dx, start.y + u*dy));
        }
        
        // Outside the segment the nearer endpoint is used: for (0,0)-(10,0) and point (12,3) that
        // is (10,0), squared distance 13. A zero-length segment makes u NaN, which fails the range
        // test, so it also ends here.
        return Math.min(distanceSqr(start), distanceSqr(end));
    }
    
    /**
     * returns the distance between the specified segment (represented by its endpoints) and this point
     */
    public double segmentDistance(Coordinate start, Coordinate end)
    {
        return Math.sqrt(segmentDistanceSqr(start,end));
    }

    /**
     * Returns a textual representation of this coordinate.
     */
    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ")";
    }

    /**
     * Returns the UTM zone that would be used for any give lat/lon
     * 
     * @param lon longitude in WGS84 format
     */
    public static int utmZone(double lon)
    {
        // The cast truncates toward zero, so longitude 4.9 gives 31.8 and zone 31.
        return (int) (lon / 6.0 + 31);
    }

    /**
     * Returns a coordinate from WGS Lat/Lon format
     * 
     * @param lat latitude in WGS84 format
     * @param lon longitude in WGS84 format
     */
    public static Coordinate fromWGS(double lat, double lon)
    {
        /*-
         * Conversion to UTM coordinates.
         * 
         * lat: lattitude (north) lon: longitude (east)
         */
        
        final int zone = (int) ((lon / 6.0) + 31); // WGS84 UTM zone
        
        // WGS84 constants of the Earth
        final double SA = 6378137, SB = 6356752.314; // Semi-axis
        final double K0 = 0.9996;
        
        //Compute intermediate values
        lat = Math.toRadians(lat);
        // The trigonometry below works in radians, while the central meridian s stays in degrees
        // and is converted where used.
        lon = Math.toRadians(lon);

        // Second eccentricity squared, derived from the two semi-axes.
        double e = Math.pow((Math.pow((Math.pow(SA, 2) - Math.pow(SB, 2)),0.5) / SB), 2);
        // Zone 31 gives 31 * 6 - 183 = 3 degrees.
        double s = zone * 6 - 183; // central meridian of the zone
        double ds = lon - Math.toRadians(s);

        double a = Math.cos(lat) * Math.sin(ds);

        // epsilon is the inverse hyperbolic tangent of a.
        double epsilon = 0.5 * Math.log((1.0 + a) / (1.0 - a));
        double ta = e / 2 * Math.pow(epsilon, 2) * Math.pow(Math.cos(lat), 2);
        double c = Math.pow(SA, 2) / SB;
        double v = c / Math.pow((1 + e * Math.pow(Math.cos(lat), 2)), 0.5) * K0;
        double a1 = Math.sin(2 * lat);
        double a2 = a1 * Math.pow(Math.cos(lat), 2);
        double j2 = lat + (a1 / 2.0);
        double j4 = ((3 * j2) + a2) / 4;
        double j6 = ((5 * j4) + a2 * Math.pow(Math.cos(lat), 2)) / 3;

        double alpha = (3.0 / 4) * e;
        double beta = (5.0 / 3) * Math.pow(alpha, 2);
        double gamma = (35.0 / 27) * Math.pow(alpha, 3);
        // bm depends on latitude alone; the nu term below adds the part due to the offset from the
        // central meridian and is zero when ds is zero.
        double bm = K0 * c * (lat - alpha * j2 + beta * j4 - gamma * j6);

        // x = easting, y = northing
        double nu = Math.atan(Math.tan(lat) / Math.cos(ds)) - lat;
        // On the central meridian ds and a are zero, so epsilon is 0 and the easting comes out as
        // exactly 500000.
        final double x = (epsilon * v) * (1 + ta / 3) + 500000.0; // +500000.0
        // for eastings
        double y = (nu * v) * (1 + ta) + bm;

        // correct for negative northings
        if (y < 0.0){
            // Points south of the equator yield a negative northing, which this constant lifts
            // into positive values.
            y += 10000000.0;
        }
        
        return new Coordinate(x, y);
    }

    /**
     * Returns a double[] containing lat/lon in WGS84 format
     * 
     * @param crd coordinate (in UTM format)
     * @param zone UTM zone
     * @param north true if coordinate is north of the equator
     */
    public static double[] toWGS(Coordinate crd, int zone, boolean north)
    {
        return toWGS(crd.x, crd.y, zone, north);
    }

    /**
     * Returns a double[] containing lat/lon in WGS84 format
     * 
     * @param coordX x coordinate (in UTM format)
     * @param coordY y coordinate (in UTM format)
     * @param zone UTM zone
     * @param north true if coordinate is north of the equator
     */
    public static double[] toWGS(double coordX, double coordY, int zone, boolean north)
    {
        // Index 0 receives latitude and index 1 longitude, both in degrees.
        double[] latlon = new double[2];
        
        /*-
         * Conversion from UTM coordinates.
         * 
         * lat: lattitude (north) lon: longitude (east)
         */
        
        // WGS84 constants of the Earth
        final double SA = 6378137, SB = 6356752.314; // Semi-axis
        final double K0 = 0.9996;

       
        //Compute intermediate values
        double e = Math.pow(((Math.pow((Math.pow(SA, 2) - Math.pow(SB, 2)),0.5)) / SB), 2); // e'^2
        double c = (Math.pow(SA, 2) / SB);

        // remove the false easting and, south of the equator, the false northing
        Coordinate crd = new Coordinate(coordX - 500000, north ? coordY : coordY - 10000000);

        // A first latitude estimate in radians from the northing alone; the later steps correct it
        // using the easting.
        double phi = crd.y / (6366197.724 * K0); // Footprint lattitude
        double v = (c / Math.pow(1 + (e * Math.pow(Math.cos(phi), 2)), 0.5)) * K0;

        // The easting as a fraction of the scaled radius v.
        double a = (crd.x / v);
        double a1 = Math.sin(2 * phi);
        double a2 = a1 * Math.pow(Math.cos(phi), 2);

        double j2 = phi + (a1 / 2.0);
        double j4 = ((3.0 * j2) + a2) / 4.0;
        double j6 = ((5.0 * j4) + a2 * Math.pow(Math.cos(phi), 2)) / 3.0;

        double alpha = (3.0 / 4) * e;
        double beta = (5.0 / 3) * Math.pow(alpha, 2);
        double gamma = (35.0 / 27) * Math.pow(alpha, 3);

        double epsi = e * Math.pow(a, 2) / 2 * Math.pow(Math.cos(phi), 2);
        double bm = K0 * c * (phi - alpha * j2 + beta * j4 - gamma * j6);
        double nab = (((crd.y - bm) / v) * (1 - epsi)) + phi;
        double eeps = Math.exp(a * (1.0 - (epsi / 3)));
        double delta = Math.atan((eeps - 1.0 / eeps) / 2 / Math.cos(nab));
        // delta is the longitude offset from the central meridian in radians; zone * 6 - 183 turns
        // the zone back into that meridian in degrees, the same rule fromWGS uses.
        double tao = Math.atan(Math.cos(delta) * Math.tan(nab)) - phi;

        // Latitude is phi corrected by tao, the difference between phi and the latitude implied by
        // nab and delta.
        double lat_radians = phi + (1 + e * Math.pow(Math.cos(phi), 2) - (3.0 / 2) * e * Math.sin(phi) * Math.cos(phi) * tao)
                * tao;

        //Put the values in a double array for easy access
        latlon[1] = Math.toDegrees(delta) + (zone * 6 - 183);
        latlon[0] = Math.toDegrees(lat_radians);
        
        return latlon;
    }

}
