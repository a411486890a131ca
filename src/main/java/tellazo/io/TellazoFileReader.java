/*
 * Loads and saves a line-based text format holding a UTM zone, named coloured routes given as x y
 * vertex pairs, and an optional Obstacles section of four-number rows. readFile parses into local
 * lists, then clears and refills the workspace; writeRoutesToFile emits the same layout so it can
 * be read back. Both use the static Workspace.UTM_ZONE and Locale.US number formatting.
 */
package tellazo.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;

public class TellazoFileReader {

   public static void readFile(File f, Workspace workspace) throws FileNotFoundException {
      ArrayList<Route> routes = new ArrayList<Route>();
      ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();
      Scanner routeReader = new Scanner(f);
      routeReader.useLocale(Locale.US);

      // Placeholder: color or vertex lines before any route: line land here and are dropped, since
      // this route is never added to the list.
      Route currentRoute = new Route("");

	// used to determine all the coordinates which have the same value.
      class Point {
         double x;
         double y;

         Point(double x, double y) {
            this.x = x;
            this.y = y;
         }

         @Override
         public boolean equals(Object o) {
            if (o instanceof Point) {
               Point p = (Point) o;
               // Exact comparison: 1.0 and 1.00 match, while 1.0 and 1.0000001 do not.
               return this.x == p.x && this.y == p.y;
            }

            return false;
         }

         @Override
         public int hashCode() {
            return Double.hashCode(x) ^ Double.hashCode(y);
         }
      }

      // Gives every repeated x y pair one shared Coordinate object across all routes.
      HashMap<Point, Coordinate> coordUsage = new HashMap<Point, Coordinate>();

      boolean hasobstacles = false;

      while (true) {
         if (routeReader.hasNext()) {
            // Once Obstacles: is found, route parsing ends and the rest of that line is skipped.
            if (routeReader.findInLine("Obstacles:") != null) {
               routeReader.nextLine();
               hasobstacles = true;
               break;
            } else if (routeReader.findInLine("route:") != null) {
               // info extraneous to the nodes
               String route_name = routeReader.nextLine();
               // findInLine already consumed the keyword, so for example "route:  Bus 5" yields
               // "Bus 5" after trimming.
               route_name = route_name.trim();
               currentRoute = new Route(route_name);
               routes.add(currentRoute);
            } else if (routeReader.findInLine("color:") != null) {
               String color = routeReader.nextLine();
               color = color.trim();
               currentRoute.setColor(color);
            } else if (routeReader.hasNextDouble()) {
               double x = routeReader.nextDouble();
               // If no number follows x, then x is consumed and dropped.
               if (routeReader.hasNextDouble()) {
                  double y = routeReader.nextDouble();
			 // create a new point and check if the point is already used before.
                  Point p = new Point(x, y);
                  Coordinate c = null;
                  if (coordUsage.containsKey(p))
                     c = coordUsage.get(p);
                  else {
                     c = new Coordinate(p.x, p.y);
                     coordUsage.put(p, c);
                  }
                  currentRoute.addVertex(c);
               }
            } else if (routeReader.findInLine("zone:") != null) {
               Workspace.UTM_ZONE = routeReader.nextInt();
            } else {
               routeReader.nextLine();
            }
         } else {
            break;
         }
      }

      double[] coords = new double[4];
      // Reads groups of four numbers; a trailing partial group is dropped, so for example six
      // numbers give one obstacle.
      while (hasobstacles) {
         for (int i = 0; i < 4; i++) {
            if (routeReader.hasNextDouble())
               coords[i] = routeReader.nextDouble();
            else {
               hasobstacles = false;
               break;
            }
         }
         if (!hasobstacles)
            break;
         // Order is top-left x, y, then lower-right x, y, matching what the writer prints.
         obstacles.add(new Obstacle(new Coordinate(coords[0], coords[1]), new Coordinate(coords[2], coords[3])));
      }
      routeReader.close();

	// Put the routes and obstacles into Workspace
      workspace.clear();
      // Clearing happens only after parsing, so a read that throws leaves the old routes and
      // obstacles in place.
      for (Route r : routes) {
         workspace.addRoute(r);
      }
      for (Obstacle o : obstacles) {
         workspace.addObstacle(o);
      }
   }

   /**
    * %f keeps six decimals, so 1.23456789 is saved as 1.234568.
    */
   public static void writeRoutesToFile(File f, Workspace w) throws FileNotFoundException {
      PrintStream out = new PrintStream(f);
	// Write the zone
      out.println("zone: " + Workspace.UTM_ZONE);

      for (Route r : w.getRoutes()) {
         out.println("route: " + r.name);
         out.println("color: " + r.getColorAsText());

         for (Coordinate c : r.getVertices()) {
            out.printf(Locale.US, "%f %f\n", c.x, c.y);
         }
      }

      // No obstacles means no header, so readFile's obstacle loop never starts.
      if (w.getObstacles().size() == 0) {
         out.close();
         return;
      }
      out.println("Obstacles:");
      for (Obstacle o : w.getObstacles()) {
         Coordinate tl = o.getTopLeft();
         Coordinate lr = o.getLowerRight();
         out.printf(Locale.US, "%f %f %f %f\n", tl.x, tl.y, lr.x, lr.y);
      }
      out.close();
   }
}
