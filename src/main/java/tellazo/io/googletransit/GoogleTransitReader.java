package tellazo.io.googletransit;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Route;
import tellazo.util.Log;

public class GoogleTransitReader {

   private final static String split_regex = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)"; // a comma outside quotes
   private static HashMap<String, Route> routes; // route_id -> Route
   private static HashMap<String, Route> trips; // trip_id -> route
   private static HashMap<String, String> shapeIds; // route_id -> shape_id

   private final static double DOUGLAS_PEUCKER_EPSILON = 2; // maximal perpendicular distance from a point to a line using
   // douglas peucker algorithm.

   public static void readGoogleTransit(File googleTransit, Workspace workspace) throws FileNotFoundException {
      Log.println("Reading Google Transit");
      shapeIds = null;
      routes = readRoutes(googleTransit);
      trips = readTrips(googleTransit);

      if (shapeIds == null) {
         // We didn't read shape_ids from trips
         Log.println("Reading from stops");
         readFromStops(googleTransit);
      } else {
         // We found shape id's
         Log.println("Reading from shapes");
         readFromShapes(googleTransit);
      }

      workspace.clear();
      for (Route r : routes.values()) {
         // a route without a trip or shape has no vertices to draw
         if (r.vertexCount() > 0)
            workspace.addRoute(r);
      }

      Workspace.UTM_ZONE = lastZone;
   }

   private static void readFromStops(File googleTransit) throws FileNotFoundException {
      HashMap<String, Coordinate> stops = readStops(googleTransit);

      Scanner reader = new Scanner(new File(googleTransit, "stop_times.txt"));
      int tripIdInd = -1, stopIdInd = -1;
      String[] fieldNames = split(reader.nextLine());
      for (int i = 0; i < fieldNames.length; i++) {
         if (fieldNames[i].equals("trip_id")) {
            tripIdInd = i;
         } else if (fieldNames[i].equals("stop_id")) {
            stopIdInd = i;
         }
      }

      while (reader.hasNextLine()) {
         String[] line = split(reader.nextLine());
         String tripId = line[tripIdInd];
         String stopId = line[stopIdInd];
         Route r = trips.get(tripId);
         Coordinate c = stops.get(stopId);
         if (r != null && c != null) {
            r.addVertex(c);
         }
      }

      reader.close();

   }

   private static void readFromShapes(File googleTransit) throws FileNotFoundException {
      HashMap<String, ArrayList<Coordinate>> shapes = readShapes(googleTransit);

      for (String id : routes.keySet()) {
         ArrayList<Coordinate> shape = shapes.get(shapeIds.get(id));
         if (shape == null)
            continue; // the route has no trip, or its trip's shape is not listed
         boolean[] is_taken = new boolean[shape.size()];
         is_taken[is_taken.length - 1] = true;
         is_taken[0] = true;

	// douglas peucker algorithm
         douglasPeucker(shape, is_taken);

	// Add the nodes taken by douglas peucker.
         Route r = routes.get(id);
         for (int i = 0; i < is_taken.length; i++) {
            if (is_taken[i]) {
               r.addVertex(shape.get(i));
            }
         }

      } // foreach route ID
   }

   /**
    * Selects the points of a set of coordinates to keep using the DouglasPeucker algorithm.
    *
    * @param shape
    *           A shape from which to select points
    * @param is_taken
    *           Marks which points of the shape are kept
    * @throws ArrayIndexOutOfBoundsException
    *            If is_taken is shorter than the shape
    */
   private static void douglasPeucker(List<Coordinate> shape, boolean[] is_taken) {
      douglasPeucker(shape, is_taken, 0, shape.size() - 1);
   }

   private static void douglasPeucker(List<Coordinate> shape, boolean[] is_taken, int start, int end) {

      int furthest = 0;
      double maxd = 0;
      Coordinate start_c = shape.get(start);
      Coordinate end_c = shape.get(end);
      for (int i = start + 1; i < end; i++) {
         double d = shape.get(i).segmentDistanceSqr(start_c, end_c);
         if (d > maxd) {
            maxd = d;
            furthest = i;
         }
      }

      maxd = Math.sqrt(maxd);

      if (maxd > DOUGLAS_PEUCKER_EPSILON) {
         is_taken[furthest] = true;
         if (start + 1 < furthest) {
            douglasPeucker(shape, is_taken, start, furthest);
         }
         if (end - 1 > furthest) {
            douglasPeucker(shape, is_taken, furthest, end);
         }
      }
   }

   /**
    *
    * @param googleTransit
    *           Directory from which to read into a hashmap the route id and route mapping
    * @return tellazo routes with route_id = route.name and color if it was available in routes
    * @throws FileNotFoundException
    *            If the routes file is not present
    */
   private static HashMap<String, Route> readRoutes(File googleTransit) throws FileNotFoundException {
      Scanner reader = new Scanner(new File(googleTransit, "routes.txt"));

      HashMap<String, Route> routes = new HashMap<String, Route>();
      String[] fields = split(reader.nextLine());
      int routeIdInd = 0, routeColorInd = -1;

      for (int i = 0; i < fields.length; i++) {
         if (fields[i].equalsIgnoreCase("route_id"))
            routeIdInd = i;
         else if (fields[i].equals("route_color")) {
            routeColorInd = i;
         }
      }

      while (reader.hasNextLine()) {
         String[] line = split(reader.nextLine());

         Route r = new Route(line[routeIdInd]);
         if (routeColorInd != -1) {
            if (routeColorInd < line.length && !line[routeColorInd].equals("")) {
               try {
                  r.setColor(line[routeColorInd]);
               } catch (NumberFormatException e) {
               }
            }
         }
         routes.put(line[routeIdInd], r);
      }

      reader.close();

      return routes;
   }

   /**
    * Removes any duplicate routes
    *
    * @param googleTransit
    *           Directory from which to read routes and route_ids
    * @return trips_id to route mapping
    * @throws FileNotFoundException
    *            If trips file is not present
    */
   private static HashMap<String, Route> readTrips(File googleTransit) throws FileNotFoundException {
      Scanner reader = new Scanner(new File(googleTransit, "trips.txt"));

      HashMap<String, Route> trips = new HashMap<String, Route>();

      String[] fields = split(reader.nextLine());

      int routeIdInd = 0, tripIdInd = 0, shapeIdInd = -1;
      for (int i = 0; i < fields.length; i++) {
         if (fields[i].equalsIgnoreCase("route_id"))
            routeIdInd = i;
         else if (fields[i].equalsIgnoreCase("trip_id"))
            tripIdInd = i;
         else if (fields[i].equalsIgnoreCase("shape_id"))
            shapeIdInd = i;
      }

      if (shapeIdInd != -1)
         shapeIds = new HashMap<String, String>();

      while (reader.hasNextLine()) {
         String[] line = split(reader.nextLine());
         String routeId = line[routeIdInd];
         String tripId = line[tripIdInd];
         Route r = routes.get(routeId);
         if (r != null) {
            if (!trips.containsValue(r)) {
               trips.put(tripId, r);
               if (shapeIdInd != -1) {
                  if (line.length > shapeIdInd)
                     shapeIds.put(routeId, line[shapeIdInd]);
                  else {
                     shapeIdInd = -1;
                     shapeIds = null;
                  }
               }
            } // discard duplicate routes
         }
      }

      reader.close();

      return trips;

   }

   private static HashMap<String, Coordinate> readStops(File googleTransit) throws FileNotFoundException {
      Scanner reader = new Scanner(new File(googleTransit, "stops.txt"));

      HashMap<String, Coordinate> stops = new HashMap<String, Coordinate>();
      String[] fields = split(reader.nextLine());
      int stop_lat = 0, stop_lon = 0, stopIdInd = 0;

      for (int i = 0; i < fields.length; i++) {
         if (fields[i].equals("stop_lat"))
            stop_lat = i;
         else if (fields[i].equals("stop_lon"))
            stop_lon = i;
         else if (fields[i].equals("stop_id"))
            stopIdInd = i;
      }

      while (reader.hasNextLine()) {
         String[] line = split(reader.nextLine());
         String stop_id = line[stopIdInd];

         stops.put(stop_id, getCoordinate(line, stop_lat, stop_lon));
      }

      reader.close();
      return stops;

   }

   private static HashMap<String, ArrayList<Coordinate>> readShapes(File googleTransit) throws FileNotFoundException {

      HashMap<String, ArrayList<Coordinate>> shapes = new HashMap<String, ArrayList<Coordinate>>();
      Scanner reader = new Scanner(new File(googleTransit, "shapes.txt"));

      String[] fields = split(reader.nextLine());
      int lat_ind = 0, lon_ind = 0, shapeIdInd = 0;

      for (int i = 0; i < fields.length; i++) {
         if (fields[i].equals("shape_id"))
            shapeIdInd = i;
         else if (fields[i].equals("shape_pt_lon"))
            lon_ind = i;
         else if (fields[i].equals("shape_pt_lat"))
            lat_ind = i;
      }

      while (reader.hasNextLine()) {
         String[] line = split(reader.nextLine());

         String shape_id = line[shapeIdInd];
         ArrayList<Coordinate> points = shapes.get(shape_id);
         if (points == null) {
            points = new ArrayList<Coordinate>();
            shapes.put(shape_id, points);
         }
         Coordinate c = getCoordinate(line, lat_ind, lon_ind);

         points.add(c);
      }

      reader.close();

      return shapes;
   }
   
   private static int lastZone = 0;

   /** Splits a line at the commas outside quotes and takes the quotes off each field. */
   private static String[] split(String line) {
      String[] fields = line.split(split_regex);
      for (int i = 0; i < fields.length; i++)
         if (fields[i].indexOf('"') >= 0) // most fields have no quotes to take off
            fields[i] = fields[i].replaceAll("^\"(.*)\"$", "$1").replace("\"\"", "\"");
      return fields;
   }

   private static Coordinate getCoordinate(String[] line, int lat_ind, int lon_ind) {
      double lat = Double.parseDouble(line[lat_ind]), lon = Double.parseDouble(line[lon_ind]);
      lastZone = Coordinate.utmZone(lon);
      return Coordinate.fromWGS(lat, lon);
   }
}
