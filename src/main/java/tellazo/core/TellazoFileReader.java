/*
 * Reads and writes a line-based text format: "zone:" sets the UTM zone, "route:" starts a route,
 * "color:" colours the current route, and pairs of numbers add vertices to it. After an
 * "Obstacles:" line, groups of four numbers give obstacle corners. readFile gathers everything
 * first and only then clears and refills the workspace; writeRoutesToFile emits the same layout.
 */
package tellazo.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class TellazoFileReader {
	public static void readFile(File f, Workspace workspace) throws FileNotFoundException {

		ArrayList<Route> routes = new ArrayList<Route>();
		ArrayList<Obstacle> obstacles = new ArrayList<Obstacle> ();
		
		Scanner routeReader = new Scanner(f);
		// Locale.US makes nextDouble expect a decimal point.
		routeReader.useLocale(Locale.US);
		String route_name;
		double x, y;

		//dummy Initialization to make compiler shut up about the state of currentRoute not being setup
		Route currentRoute = new Route("");

		// Value equality on x and y lets equal points share one Coordinate object, so RoutePart's
		// reference-based filter drops consecutive repeats of a point.
		class Point {
			double x, y;
			Point(double a, double b) { x = a; y = b; }
			public boolean equals(Object o) {
				if (o instanceof Point) {
					Point p = (Point)o;
					return x == p.x && y == p.y;
				} else return false;
			}
			public int hashCode() { return Double.hashCode(x) ^ Double.hashCode(y); }
		}
		HashMap<Point, Coordinate> coordUsage = new HashMap<Point, Coordinate>();

		
		boolean hasobstacles = false;
		while(true){
		    if(routeReader.hasNext()){
		        if(routeReader.findInLine("Obstacles:") != null) {
		        	routeReader.nextLine();
		        	hasobstacles = true;
		        	break;
		        }
				if (routeReader.findInLine("route:") != null) {
					route_name = routeReader.nextLine();
					route_name = route_name.trim();
					
					currentRoute = new Route(route_name);
					routes.add(currentRoute);
				} else if (routeReader.findInLine("color:") != null) {
					String color = routeReader.nextLine();
					color = color.trim();
					currentRoute.setColor(color);
				} else if (routeReader.hasNextDouble()) {
		            x = routeReader.nextDouble();
		            // An unpaired number is consumed and ignored.
		            if(routeReader.hasNextDouble()){
                        y = routeReader.nextDouble();
                        Point p = new Point(x, y);
                        Coordinate c = null;
                        if (coordUsage.containsKey(p)) {
                            c = coordUsage.get(p);
                        } else {
                            c = new Coordinate(p.x, p.y);
                            coordUsage.put(p, c);
                        }
                        currentRoute.addVertex(c);
		            }
				} else if (routeReader.findInLine("zone:") != null) {
					workspace.utmZone = routeReader.nextInt();
				} else {
					routeReader.nextLine();
				}
		    } else break;
		}

		double[] coords = new double[4];
		// Reading stops at the first non-number, and an incomplete last group is discarded.
		while (hasobstacles) {
			for (int i = 0; i < 4; i++) {
				if (routeReader.hasNextDouble()) coords[i] = routeReader.nextDouble();
				else {
					hasobstacles = false;
					break;
				}
			}
			if (hasobstacles)
				obstacles.add(new Obstacle(new Coordinate(coords[0], coords[1]), new Coordinate(coords[2], coords[3])));
		}
		routeReader.close();
	    // Clearing comes after parsing, so a missing file leaves the workspace untouched.
	    workspace.clear();
	    for(Route r : routes) workspace.addRoute(r);
	    for(Obstacle o : obstacles) workspace.addObstacle(o);
	}

	public static void writeRoutesToFile(File f, Workspace w) throws FileNotFoundException{
		PrintStream out = new PrintStream(f);
		out.println("zone: " + w.utmZone);
		for(Route r : w.getRoutes()) {
			out.println("route: " + r.name);
			out.println("color: " + r.getColorAsText());
			for(Coordinate c : r.getVertices()) out.printf(Locale.US, "%f %f\n", c.x, c.y);
		}
		// When there are no obstacles the header is omitted, which readFile treats as none.
		if (w.getObstacles().size() == 0) {
			out.close();
			return;
		}
		out.println("Obstacles:");
		for(Obstacle o : w.getObstacles()) {
			Coordinate tl = o.getTopLeft(), lr = o.getLowerRight();
			out.printf(Locale.US, "%f %f %f %f\n", tl.x, tl.y, lr.x, lr.y);
		}
		out.close();
	}
}
