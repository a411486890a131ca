/*
 * Builds a KML document from routes and labels and writes it to a file. writeKML creates an empty
 * kml/Document tree and adds one Folder per visible route, in name order. It can put a colored
 * line Placemark for each route into that route's folder, then hands every label to the subclass's
 * labelToKML and finally serializes the DOM with indentation. The document, UTM zone and
 * route-to-folder map are kept in fields during the call, so labelToKML, makeListElem and textElem
 * only work once writeKML has set them. Positions are converted from UTM to WGS with the stored
 * zone and the north flag.
 */
package tellazo.io.kml;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Route;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class KMLBase
{
	/** Creates style nodes. */
	protected void createStyle(Node root) throws IOException
	{

	}

	/**
	 * Converts a label to KML
	 * 
	 * @param root
	 *            the node to which children are added
	 * @param label
	 *            the label
	 * @param defaultColor
	 *            a color for the label, if overriding the color of the route
	 */
	protected abstract void labelToKML(Node root, Label label,
			Color defaultColor) throws IOException;

	/**
	 * Sets utmZone and doc first because folderForRoute, routeToLine and labelToKML all read those
	 * fields. A non-null routeColor overrides each route's own color for both lines and labels.
	 */
	public void writeKML(File file, List<Route> routes, List<Label> labels,
			int zone, Color routeColor, boolean writeRoutes, boolean writeLabels)
			throws IOException
	{
		utmZone = zone;

		doc = createEmptyKML();

		// The Document element is the only child createEmptyKML puts under the kml root, so
		// item(0) returns it.
		Node root = doc.getElementsByTagName("Document").item(0);

		// The map is rebuilt on every call. labelToKML implementations look up a route's folder
		// here, and they skip parts of invisible routes because those routes get no entry.
		folders = new HashMap<Route, Element>();
		// Sorting a copy leaves the caller's list untouched and orders folders by String.compareTo
		// on route names, so uppercase names come before lowercase ones.
		ArrayList<Route> sortedRoutes = new ArrayList<Route>();
		sortedRoutes.addAll(routes);
		Collections.sort(sortedRoutes, new Comparator<Route>()
		{
			public int compare(Route a, Route b)
			{
				return a.name.compareTo(b.name);
			}
		});

		for (Route r : sortedRoutes)
		{
			if (!r.visible)
				continue;
			// The folder is mapped and appended even when writeRoutes is false, so labels still
			// have a place to go.
			Element folder = folderForRoute(r);
			folders.put(r, folder);
			if (writeRoutes)
				folder.appendChild(routeToLine(r, doc, routeColor));
			root.appendChild(folder);
		}

		// Labels are handled only after every folder exists, because labelToKML places its
		// elements in the folder of each part's route.
		if (writeLabels)
			for (Label l : labels)
				labelToKML(root, l, routeColor);

		// Any transformer or file error is printed and then rethrown as an IOException that wraps
		// the cause.
		try
		{
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
			String xmlString = sw.toString();

			// The whole XML string is built in memory and written in one print; PrintStream(File)
			// encodes it with the platform default charset.
			PrintStream outStream = new PrintStream(file);
			outStream.print(xmlString);
			outStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Uses the route name both as the displayed name and as the folder's id attribute, which is
	 * marked as an ID so the DOM can look it up by id.
	 */
	private Element folderForRoute(Route route)
	{
		Element folder = doc.createElement("Folder");
		folder.setAttribute("id", route.name);
		folder.setIdAttribute("id", true);
		Element name = doc.createElement("name");
		name.appendChild(doc.createTextNode(route.name));
		folder.appendChild(name);
		return folder;
	}

	/**
	 * Returns a kml root carrying the KML 2.2 namespace and the gx extension namespace, with an
	 * empty Document child. If the parser cannot be configured, it returns null.
	 */
	private static Document createEmptyKML()
	{
		try
		{
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			Element root = doc.createElement("kml");
			root.setAttribute("xmlns", "http://www.opengis.net/kml/2.2");
			root.setAttribute("xmlns:gx", "http://www.google.com/kml/ext/2.2");
			doc.appendChild(root);

			Element docElem = doc.createElement("Document");
			root.appendChild(docElem);

			return doc;
		} catch (Exception e)
		{
			return null;
		}
	}

	/** Encodes RGBA in a KML compatible color string */
	protected static String colorAsBGR(Color c)
	{
		// KML orders color channels as alpha, blue, green, red, two lowercase hex digits each; for
		// example, opaque red (r 255, g 0, b 0, a 255) becomes ff0000ff.
		return String.format("%02x%02x%02x%02x", c.getAlpha(), c.getBlue(),
				c.getGreen(), c.getRed());
	}

	/**
	 * Builds a Placemark with an inline LineStyle of width LINE_WIDTH, colored with defaultColor
	 * or, when that is null, the route's own color. Routes with edges become a MultiGeometry with
	 * one LineString per edge, and otherwise the vertex list becomes a single LineString.
	 */
	private Element routeToLine(Route route, Document doc, Color defaultColor)
	{
		Element placemark = doc.createElement("Placemark");

		Element style = doc.createElement("Style");
		placemark.appendChild(style);

		Element lineStyle = doc.createElement("LineStyle");
		style.appendChild(lineStyle);

		Element color = doc.createElement("color");
		lineStyle.appendChild(color);

		color.appendChild(doc.createTextNode(colorAsBGR(defaultColor == null ? route
				.getColor()
				: defaultColor)));

		// width
		Element width = doc.createElement("width");
		width.appendChild(doc.createTextNode(Integer.toString(LINE_WIDTH)));
		lineStyle.appendChild(width);

		if (route.getEdges() != null)
		{
			Element multiGeom = doc.createElement("MultiGeometry");
			placemark.appendChild(multiGeom);
			for (List<Point2D> edge : route.getEdges())
			{
				// An edge with fewer than two points cannot form a line, so it is left out of the
				// MultiGeometry.
				if (edge.size() < 2)
					continue;
				Element lineString = doc.createElement("LineString");
				// A tessellate value of 1 lets the line follow the terrain surface.
				Element tessellate = doc.createElement("tessellate");
				tessellate.appendChild(doc.createTextNode("1"));
				lineString.appendChild(tessellate);

				Element coordinatesEl = doc.createElement("coordinates");
				StringBuilder coordinates = new StringBuilder();
				for (Point2D point : edge)
				{
					double latlon[] = Coordinate.toWGS(point.getX(), point
							.getY(), utmZone, north);

					// toWGS returns latitude at index 0 and longitude at index 1, while KML wants
					// longitude,latitude, hence the swapped order; tuples are separated by spaces.
					coordinates.append(latlon[1]).append(",").append(latlon[0]).append(" ");
				}
				coordinatesEl.appendChild(doc.createTextNode(coordinates
						.toString()));
				lineString.appendChild(coordinatesEl);
				multiGeom.appendChild(lineString);
			}
		} else
		{
			Element lineString = doc.createElement("LineString");
			placemark.appendChild(lineString);

			Element tessellate = doc.createElement("tessellate");
			tessellate.appendChild(doc.createTextNode("1"));
			lineString.appendChild(tessellate);

			// Used only when the route has no edges; the vertices form one continuous line.
			List<Coordinate> vertices = route.getVertices();
			StringBuilder coordinates = new StringBuilder();
			for (Coordinate c : vertices)
			{
				double[] latlon = Coordinate.toWGS(c, utmZone, north);
				coordinates.append(latlon[1] + "," + latlon[0] + " ");
			}

			Element coordinatesEl = doc.createElement("coordinates");
			coordinatesEl.appendChild(doc.createTextNode(coordinates
					.toString()));
			lineString.appendChild(coordinatesEl);
		}
		return placemark;
	}

	/**
	 * Wraps each pair as a child element named by its first entry with its second as text. Each
	 * inner array needs at least two entries, and any further entries are ignored.
	 */
	protected Element makeListElem(String title, String[][] elems)
	{
		Element res = doc.createElement(title);
		for (String[] e : elems)
			res.appendChild(textElem(e[0], e[1]));
		return res;
	}

	/**
	 * Creates the element in the shared doc, so it is only usable while writeKML is running.
	 */
	protected Element textElem(String name, String content)
	{
		Element res = doc.createElement(name);
		res.appendChild(doc.createTextNode(content));
		return res;
	}

	/**
	 * Line width in pixels, written into every route's LineStyle.
	 */
	static int LINE_WIDTH = 2;

	protected Document doc;
	protected int utmZone;
	/**
	 * Hemisphere flag passed to every UTM-to-WGS conversion; it defaults to northern, and none of
	 * these classes change it.
	 */
	protected boolean north = true;
	/**
	 * Filled by writeKML for visible routes only and read by subclasses to find where a label part
	 * belongs.
	 */
	protected HashMap<Route, Element> folders;
}
