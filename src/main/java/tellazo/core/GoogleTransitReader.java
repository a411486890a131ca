/*
 * Loads a transit feed directory into Route objects and replaces a Workspace's routes with them.
 * readGoogleTransit drives the steps through static fields. readRoutes fills routes, and readTrips
 * keeps one trip per route and may fill shapeIds; they must run in this order because readTrips
 * looks routes up. A non-null shapeIds then selects the path: either shape points thinned by a
 * Douglas–Peucker pass, or stop coordinates taken in stop_times.txt row order. Every parsed
 * coordinate updates lastZone, which becomes the workspace's UTM zone.
 */
package tellazo.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/** Reads data from Google Transit files. */
public class GoogleTransitReader {
    /**
     * The lookahead requires an even number of quote characters from the comma to the end of the
     * line. In a,"b,c",d the first comma sees two quotes after it and splits, while the comma
     * inside the quotes sees one and does not.
     */
    private static final String split_regex = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"; // a comma outside quotes
    /**
     * One Route per route_id, filled by readRoutes and read by every later step.
     */
    private static HashMap<String, Route> routes;
    /**
     * Maps trip_id to Route and holds only the first trip row seen for each route.
     */
    private static HashMap<String, Route> trips;
    /**
     * Keyed by route_id, not trip_id; null means the feed gives no usable shape_id, so stops are
     * used instead.
     */
    private static HashMap<String, String> shapeIds;
    /**
     * Largest distance, in Coordinate units, that a dropped shape point may lie from the kept
     * segment around it.
     */
    private static final double DOUGLAS_PEUCKER_EPSILON = 2.0;

    public static void readGoogleTransit(File googleTransit, Workspace workspace) throws FileNotFoundException {
        // Places results in the workspace.
        Log.println("Reading Google Transit");
        // Reset first because readTrips creates this map only when trips.txt has a shape_id
        // column; a map left from an earlier feed would otherwise send this one down the shape
        // path.
        shapeIds = null;
        routes = readRoutes(googleTransit);
        trips = readTrips(googleTransit);
        if (shapeIds == null) {
            Log.println("Reading from stops");
            readFromStops(googleTransit);
        } else {
            Log.println("Reading from shapes");
            readFromShapes(googleTransit);
        }
        // Cleared only after all reading is done, so a missing file throws before the workspace is
        // touched.
        workspace.clear();
        // Routes that received no vertex, such as those whose trip or shape was not found, are
        // left out.
        for (Route r : routes.values()) if (r.vertexCount() > 0) workspace.addRoute(r);
        // lastZone holds the zone of the last coordinate parsed; it is not reset in this method,
        // so a feed without coordinates keeps the previous value.
        workspace.utmZone = lastZone;
    }

    /**
     * Each stop_times row appends its stop's coordinate to the Route of its trip, so a route's
     * vertices follow the row order of its one kept trip. Rows of other trips, or rows with
     * unknown stops, are skipped.
     */
    private static void readFromStops(File googleTransit) throws FileNotFoundException {
        HashMap<String, Coordinate> stops = readStops(googleTransit);

        Scanner reader = new Scanner(new File(googleTransit, "stop_times.txt"));
        // Both columns must appear in the header; an index left at -1 makes the first data row
        // throw ArrayIndexOutOfBoundsException.
        int tripIdInd = -1;
        int stopIdInd = -1;
        String[] fieldNames = split(reader.nextLine());
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i].equals("trip_id")) tripIdInd = i;
            else if (fieldNames[i].equals("stop_id")) stopIdInd = i;
        }
        while (reader.hasNextLine()) {
            String[] line = split(reader.nextLine());
            String tripId = line[tripIdInd];
            String stopId = line[stopIdInd];
            Route r = trips.get(tripId);
            Coordinate c = stops.get(stopId);
            if (r != null && c != null) r.addVertex(c);
        }
        reader.close();
    }

    /**
     * Kept points are added in their original order, so each route becomes the thinned polyline of
     * its kept trip's shape.
     */
    private static void readFromShapes(File googleTransit) throws FileNotFoundException {
        HashMap<String, ArrayList<Coordinate>> shapes = readShapes(googleTransit);
        for (String id : routes.keySet()) {
            ArrayList<Coordinate> shape = shapes.get(shapeIds.get(id));
            if (shape == null) continue; // no trip, or its shape is not listed
            // Endpoints are marked before the recursion because douglasPeucker only ever marks
            // interior points; a one-point shape sets index 0 twice and keeps that point.
            boolean[] is_taken = new boolean[shape.size()];
            is_taken[is_taken.length -1] = true;
            is_taken[0] = true;
            douglasPeucker(shape, is_taken);
            Route r = routes.get(id);
            for (int i = 0; i < is_taken.length; ++i) if (is_taken[i]) r.addVertex(shape.get(i));
        }
    }

    private static void douglasPeucker(List<Coordinate> shape, boolean[] is_taken) {
        douglasPeucker(shape, is_taken, 0, shape.size() - 1);
    }
    /**
     * Finds the interior point between start and end that lies farthest from the straight segment
     * joining them. If it is farther than DOUGLAS_PEUCKER_EPSILON it is kept, and both halves,
     * which share it as an endpoint, are processed the same way. With epsilon 2, a farthest point
     * 3 away is kept, while a farthest point only 1 away means every point between start and end
     * is dropped.
     */
    private static void douglasPeucker(List<Coordinate> shape, boolean[] is_taken, int start, int end) {
        // Only read when maxd ends above epsilon, which means the loop has assigned it.
        int furthest = 0;
        double maxd = 0.0;
        Coordinate start_c = shape.get(start);
        Coordinate end_c = shape.get(end);
        for (int i = start + 1; i < end; ++i) {
            //find the point with the maximum distance
            double d = shape.get(i).segmentDistanceSqr(start_c, end_c);
            if ( d > maxd ) {
                maxd = d;
                furthest = i;
            }
        }
        // Squared distances are compared inside the loop and the root is taken once, for
        // comparison with an epsilon in plain distance units.
        maxd = Math.sqrt(maxd);
        if ( maxd > DOUGLAS_PEUCKER_EPSILON ) {
            is_taken[furthest] = true;
            // A half is recursed into only while it still has an interior point.
            if (start + 1 < furthest) {
                douglasPeucker(shape, is_taken, start, furthest);
            }
            if ( end - 1 > furthest) {
                douglasPeucker(shape, is_taken, furthest, end);
            }
        }
    }

    /**
     * Builds one Route per routes.txt row, keyed by route_id; a repeated route_id keeps the later
     * row's Route. route_id is matched ignoring case and defaults to column 0 when absent, while
     * route_color must match exactly.
     */
    private static HashMap<String, Route> readRoutes(File googleTransit) throws FileNotFoundException {
        Scanner reader = new Scanner(new File(googleTransit, "routes.txt"));
        HashMap<String, Route> routes = new HashMap<>();

        String[] fields = split(reader.nextLine());
        int routeIdInd = 0, routeColorInd = -1;
        for (int i = 0; i < fields.length; ++i)
            if (fields[i].equalsIgnoreCase("route_id")) routeIdInd = i;
            else if (fields[i].equals("route_color")) routeColorInd = i;

        while (reader.hasNextLine()) {
            String[] line = split(reader.nextLine());
            Route r = new Route(line[routeIdInd]);
            // String.split drops trailing empty fields, so a row with an empty color at its end
            // can be shorter than the header; the length check covers this. A color that setColor
            // rejects with NumberFormatException leaves the route with its default color.
            if (routeColorInd != -1 && routeColorInd < line.length && !line[routeColorInd].equals("")) {
                try {
                    r.setColor(line[routeColorInd]);
                } catch (NumberFormatException e) {}
            }
            routes.put(line[routeIdInd],r);
        }
        reader.close();
        return routes;
    }

    /**
     * Keeps only the first trip row for each known route; trips of routes absent from routes.txt
     * are dropped. containsValue scans the whole map, so each row costs time proportional to the
     * number of routes already kept.
     */
    private static HashMap<String, Route> readTrips(File googleTransit) throws FileNotFoundException {

        Scanner reader = new Scanner(new File(googleTransit, "trips.txt"));
        HashMap<String, Route> trips = new HashMap<>();

        String[] fields = split(reader.nextLine());
        int routeIdInd = 0, tripIdInd = 0;
        int shapeIdInd = -1;
        for (int i = 0; i < fields.length; ++i)
            if (fields[i].equalsIgnoreCase("route_id")) routeIdInd = i;
            else if (fields[i].equalsIgnoreCase("trip_id")) tripIdInd = i;
            else if (fields[i].equalsIgnoreCase("shape_id")) shapeIdInd = i;
        // The map's existence is the signal readGoogleTransit checks to choose the shape path.
        if (shapeIdInd != -1) shapeIds = new HashMap<>();

        String l;
        while (reader.hasNextLine()) {
            l = reader.nextLine();
            String[] line = split(l);
            String routeId = line[routeIdInd];
            String tripId = line[tripIdInd];
            Route r = routes.get(routeId);
            if (r != null && !trips.containsValue(r)) {
                trips.put(tripId, r);
                if (shapeIdInd != -1) {
                    // A kept row too short to hold shape_id abandons shapes for the whole feed;
                    // this includes an empty shape_id at the row's end, which split drops. The -1
                    // index stops further lookups, and the null map sends reading to the stops
                    // path.
                    if (line.length <= shapeIdInd) {
                        shapeIdInd = -1;
                        shapeIds = null;
                    } else shapeIds.put(routeId, line[shapeIdInd]);
                }
            }
        }

        reader.close();
        return trips;
    }

    /**
     * Maps stop_id to its projected Coordinate; a repeated stop_id keeps the later row. A missing
     * header leaves that index at 0.
     */
    private static HashMap<String, Coordinate> readStops(File googleTransit) throws FileNotFoundException {
        Scanner reader = new Scanner(new File(googleTransit, "stops.txt"));
        HashMap<String, Coordinate> stops = new HashMap<>();

        String[] fields = split(reader.nextLine());
        int stop_lat = 0, stop_lon = 0, stopIdInd = 0;
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].equals("stop_lat")) stop_lat = i;
            else if (fields[i].equals("stop_lon")) stop_lon = i;
            else if (fields[i].equals("stop_id")) stopIdInd = i;
        }

        while (reader.hasNextLine()) {
            String[] line = split(reader.nextLine());
            String stop_id = line[stopIdInd];
            stops.put(stop_id, getCoordinate(line, stop_lat, stop_lon));
        }

        reader.close();
        return stops;
    }

    /**
     * Groups shape points by shape_id in the row order of shapes.txt; a list is created only when
     * a point is added, so no shape is ever empty.
     */
    private static HashMap<String, ArrayList<Coordinate>> readShapes(File googleTransit) throws FileNotFoundException {
        HashMap<String, ArrayList<Coordinate>> shapes = new HashMap<>();
        Scanner reader = new Scanner(new File(googleTransit, "shapes.txt"));

        String[] fields = split(reader.nextLine());
        int lat_ind = 0, lon_ind = 0, shapeIdInd = 0;
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].equals("shape_id")) shapeIdInd = i;
            else if (fields[i].equals("shape_pt_lon")) lon_ind = i;
            else if (fields[i].equals("shape_pt_lat")) lat_ind = i;
        }

        while (reader.hasNextLine()) {
            String[] line = split(reader.nextLine());
            String shape_id = line[shapeIdInd];
            ArrayList<Coordinate> points = shapes.get(shape_id);
            if (points == null) {
                points = new ArrayList<>();
                shapes.put(shape_id, points);
            }
            Coordinate c = getCoordinate(line, lat_ind, lon_ind);
            points.add(c);
        }
        reader.close();
        return shapes;
    }

    /**
     * Stays 0 until a coordinate is parsed, after which each getCoordinate call overwrites it.
     */
    private static int lastZone = 0;
    /** Splits a line at the commas outside quotes and takes the quotes off each field. */
    private static String[] split(String line) {
        String[] fields = line.split(split_regex);
        // Only fields containing a quote are rewritten: the enclosing quotes are stripped, then
        // each doubled quote becomes one, so the field "a ""b""" becomes a "b".
        for (int i = 0; i < fields.length; i++) if (fields[i].indexOf('"') >= 0) fields[i] = fields[i].replaceAll("^\"(.*)\"$", "$1").replace("\"\"", "\"");
        return fields;
    }
    /**
     * Parses latitude and longitude as doubles, so a non-numeric field throws
     * NumberFormatException. It then records the UTM zone of the longitude and returns the point
     * converted from WGS84.
     */
    private static Coordinate getCoordinate(String[] line, int lat_ind, int lon_ind) {
        double lat = Double.parseDouble(line[lat_ind]);
        double lon = Double.parseDouble(line[lon_ind]);

        lastZone = Coordinate.utmZone(lon);
        return Coordinate.fromWGS(lat, lon);
    }
}
