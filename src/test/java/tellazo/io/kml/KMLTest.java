/*
 * Writes the labelled map to KML with three writers, plain KMLWriter, KMLImageWriter with PNG
 * overlays and KMLSVGWriter with SVG overlays. Each result is parsed as XML and checked for
 * folders, coordinates, colours, image files and overlay boxes. The setup builds the GUI support,
 * generates labels and chooses map.kml in a temporary folder. Overlay files go to a sibling
 * directory named after the file with "-data" added. Map coordinates are turned into latitude and
 * longitude with Coordinate.toWGS in zone 35 for comparison with the KML values.
 */
package tellazo.io.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.gui.GuiTestSupport;
import tellazo.gui.MapView;

public class KMLTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Workspace w = Workspace.INSTANCE;
	private File file;

	@Before
	public void loadAndLabel() throws Exception {
		new GuiTestSupport();
		w.generateLabels();
		file = new File(tmp.getRoot(), "map.kml");
	}

	/**
	 * Passes the routes and labels flags straight to writeKML, so one helper covers full,
	 * routes-only and labels-only saves, then parses the file with a default DOM builder.
	 */
	private Document write(KMLBase writer, boolean routes, boolean labels) throws Exception {
		writer.writeKML(file, w.getRoutes(), w.getLabels(), w.getZone(), null, routes, labels);
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	/**
	 * Gathers the trimmed text of every element with the tag, in document order, and gives an
	 * empty list when there are none.
	 */
	private static List<String> texts(Document doc, String tag) {
		List<String> res = new ArrayList<String>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			res.add(nodes.item(i).getTextContent().trim());
		return res;
	}

	@Test
	public void saveAllAsKmlWritesAFolderPerRouteWithItsLineAndLabels() throws Exception {
		Document doc = write(new KMLWriter(MapView.FONTS), true, true);

		NodeList folders = doc.getElementsByTagName("Folder");
		assertEquals(3, folders.getLength());
		Element first = (Element) folders.item(0);
		assertEquals("10", first.getAttribute("id"));
		String line = first.getElementsByTagName("coordinates").item(0).getTextContent().trim();
		// KML writes each point as longitude,latitude, so the first field is compared with
		// latlon[1].
		String[] lonLat = line.split("\\s+")[0].split(",");
		double[] latlon = Coordinate.toWGS(GuiTestSupport.route("10").getVertex(0), 35, true);
		assertEquals(latlon[1], Double.parseDouble(lonLat[0]), 1e-9);
		assertEquals(latlon[0], Double.parseDouble(lonLat[1]), 1e-9);
		// KML colours are aabbggrr hex, so opaque red reads ff0000ff.
		assertEquals("ff0000ff", first.getElementsByTagName("color").item(0).getTextContent());
		// one point placemark per label part, besides the three route lines
		assertTrue(texts(doc, "name").containsAll(List.of("10", "20", "30")));
		assertTrue(doc.getElementsByTagName("Point").getLength() >= 3);
	}

	@Test
	public void labelsAndRoutesCanBeSavedApart() throws Exception {
		Document labels = write(new KMLWriter(MapView.FONTS), false, true);
		assertEquals(0, labels.getElementsByTagName("LineString").getLength());
		assertTrue(labels.getElementsByTagName("Point").getLength() >= 3);

		Document routes = write(new KMLWriter(MapView.FONTS), true, false);
		// A routes-only save has one LineString per route and no Point; the labels-only save above
		// is the reverse.
		assertEquals(3, routes.getElementsByTagName("LineString").getLength());
		assertEquals(0, routes.getElementsByTagName("Point").getLength());
	}

	@Test
	public void kmlImagesWriteAPngPerRouteNameBesideTheFile() throws Exception {
		Document doc = write(new KMLImageWriter(MapView.FONTS), true, true);

		File dir = new File(file.getPath() + "-data");
		for (String name : List.of("10", "20", "30"))
			assertNotNull(ImageIO.read(new File(dir, name + ".png")));
		List<String> hrefs = texts(doc, "href");
		// The href is relative to the KML file and uses the platform's separator.
		assertTrue(hrefs.contains("map.kml-data" + File.separator + "10.png"));
		Element box = (Element) doc.getElementsByTagName("LatLonBox").item(0);
		// The overlay box's north edge must lie above its south edge.
		assertTrue(Double.parseDouble(box.getElementsByTagName("north").item(0).getTextContent())
				> Double.parseDouble(box.getElementsByTagName("south").item(0).getTextContent()));
	}

	@Test
	public void svgKmlWritesAnSvgPerRouteNameReferencedByTheUrlPrefix() throws Exception {
		Document doc = write(new KMLSVGWriter(MapView.FONTS), true, true);

		String svg = Files.readString(new File(file.getPath() + "-data", "20.svg").toPath());
		// Route 20's SVG is filled with #00aa00 and contains the text 20.
		assertTrue(svg.contains("fill=\"#00aa00\""));
		assertTrue(svg.contains("20"));
		// For this writer the href is the data path under a fixed host prefix, not a relative
		// path.
		assertTrue(texts(doc, "href").contains("http://kml-host.example/map.kml-data/20.svg"));
	}

	@Test
	public void svgOverlayBoxesKeepTheFractionOfAFontHeightNotDividedByTen() throws Exception {
		Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
		int height = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
				.getFontMetrics(font.deriveFont(Font.BOLD)).getHeight();
		// Skipped when the bold height is a multiple of 10, because dividing by ten then loses no
		// fraction and the test could not tell the difference.
		assumeTrue(height % 10 != 0);
		Document doc = write(new KMLSVGWriter(new Font[] { font, font, font, font }), false, true);

		Element box = (Element) doc.getElementsByTagName("LatLonBox").item(0);
		// With a bold height of 15 the box must span 4 * 15 / 10 = 6.0 metres, while dividing in
		// integers would give 15 / 10 = 1 and so 4 metres.
		double span = Double.parseDouble(box.getElementsByTagName("north").item(0).getTextContent())
				- Double.parseDouble(box.getElementsByTagName("south").item(0).getTextContent());
		Coordinate c = w.getLabels().get(0).getPosition();
		// This is the change in latitude for one metre north, used to turn the span in degrees
		// into metres.
		double degreesPerMetre = Coordinate.toWGS(c.offset(0, 1), 35, true)[0] - Coordinate.toWGS(c, 35, true)[0];
		// 2 * imageScale times the SVG height of a tenth of the font's
		assertEquals(4 * height / 10.0, span / degreesPerMetre, 0.01);
	}

	@Test(expected = IOException.class)
	public void aKmlFileThatCannotBeWrittenFailsTheSave() throws Exception {
		// The folder "missing" is never created, so opening the file fails with an IOException.
		new KMLWriter(MapView.FONTS).writeKML(new File(tmp.getRoot(), "missing/map.kml"), w.getRoutes(),
				w.getLabels(), w.getZone(), null, true, true);
	}

	@Test
	public void labelsOfARemovedRouteAreLeftOutOfEveryKmlKind() throws Exception {
		// Once route 10 is removed, both writers in the loop must leave its name out of every
		// placemark while keeping route 20.
		w.removeRoute(GuiTestSupport.route("10"));

		for (KMLBase writer : new KMLBase[] { new KMLWriter(MapView.FONTS),
				new KMLImageWriter(MapView.FONTS) }) {
			Document doc = write(writer, true, true);
			assertFalse(texts(doc, "name").contains("10"));
			assertTrue(texts(doc, "name").contains("20"));
		}
	}

	@Test
	public void croppedRouteLinesSeparateTheirPoints() throws Exception {
		// Crops to a 2000 by 1000 rectangle, after which each of the three routes is written as a
		// MultiGeometry.
		w.crop(new Rectangle2D.Double(385500, 6671500, 2000, 1000));

		Document doc = write(new KMLWriter(MapView.FONTS), true, false);

		NodeList multi = doc.getElementsByTagName("MultiGeometry");
		assertEquals(3, multi.getLength());
		// Every whitespace-separated point has exactly two fields, so no two points run together
		// across a gap.
		for (String coords : texts(doc, "coordinates"))
			for (String point : coords.split("\\s+"))
				assertEquals(point, 2, point.split(",").length);
	}
}
