/*
 * Writes KML placemarks for labels. Each visible route part of a label's text gets its own point,
 * colour and scale. The constructor measures the bold height of each font against the first font,
 * and labelToKML indexes these ratios by the label size value. The folders, the document and the
 * UTM zone used here come from KMLBase.
 */
package tellazo.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLWriter extends KMLBase {

    /**
     * The scale of the shared label style that createStyle writes.
     */
    private static double LABEL_SCALE = 1;
    private double[] fontScales;

    /**
     *
     * @param fonts
     */
    public KMLWriter(Font[] fonts) {
        // Calculate proportional scales for each label size (based on the font
        // height relative to the first font)
        Font font = fonts[0].deriveFont(Font.BOLD);
        // The 1x1 image exists only to obtain a Graphics2D for measuring fonts.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        FontMetrics metrics = g.getFontMetrics(font);
        fontScales = new double[fonts.length];
        double h0 = metrics.getHeight();
        for (int i = 0; i < fonts.length; i++) {
            // fontScales[0] is always 1. A second font 15 high against a first font 20 high gives
            // 0.75.
            fontScales[i] = g.getFontMetrics(fonts[i].deriveFont(Font.BOLD)).getHeight() / h0;
        }
    }

    @Override
    protected void createStyle(Node root) {
        // Label style
        Element scale = doc.createElement("scale");
        scale.appendChild(doc.createTextNode("" + LABEL_SCALE));

        Element labelStyle = doc.createElement("LabelStyle");
        labelStyle.appendChild(scale);

        Element style = doc.createElement("Style");
        style.setAttribute("id", "labelStyle");
        style.appendChild(labelStyle);
        root.appendChild(style);
    }

    @Override
    protected void labelToKML(Node root, Label label, Color defaultColor) {
        for (int i = 0; i < label.text.parts.length; i++) {
            LabelText.TextPart part = label.text.parts[i];
            // Route parts that are not visible produce no placemark.
            if (part.route.visible) {
                Element folder = folders.get(part.route);
                // A folder must already exist for every visible route.
                assert folder != null;

                Element placemark = doc.createElement("Placemark");
                folder.appendChild(placemark);

                Element name = doc.createElement("name");
                name.appendChild(doc.createTextNode(part.route.name));
                placemark.appendChild(name);

                Element style = doc.createElement("Style");
                placemark.appendChild(style);
                Element labelStyle = doc.createElement("LabelStyle");
                style.appendChild(labelStyle);
                Element color = doc.createElement("color");
                labelStyle.appendChild(color);
                // aabbggrr
                color.appendChild(doc.createTextNode(colorAsBGR(defaultColor == null ? part.route.getColor() : defaultColor)));

                Element scale = doc.createElement("scale");
                // The label size value (0 to 3) indexes fontScales, so the fonts array needs an
                // entry for each size used. A ratio of 0.75 gives a scale of 1.05.
                scale.appendChild(doc.createTextNode("" + 1.4 * fontScales[label.labelSize.getValue()]));
                labelStyle.appendChild(scale);

                Element iconStyle = doc.createElement("IconStyle");
                iconStyle.appendChild(doc.createElement("Icon"));
                style.appendChild(iconStyle);

                Element point = doc.createElement("Point");
                placemark.appendChild(point);
                Element coordinates = doc.createElement("coordinates");
                point.appendChild(coordinates);
                Coordinate c = getPosition(label.getPosition(), label.text, i);
                // KML coordinates go (Longitude, Latitude, Altitude)
                double[] latlon = Coordinate.toWGS(c, utmZone, north);
                // latlon[0] is latitude, so the pair is swapped to write longitude first.
                coordinates.appendChild(doc.createTextNode(latlon[1] + "," + latlon[0] + ",0"));
            }
        }
    }

    private static Coordinate getPosition(Coordinate loc, LabelText t, int idx) {
        // Compute coordinates of the current subtext in the full label
        double rowH = t.height / t.rows;
        LabelText.TextPart tp = t.parts[idx];
        double endX = t.width;
        if (idx < t.parts.length - 1 && t.parts[idx + 1].row == tp.row) {
            endX = t.parts[idx + 1].x;
        }
        return loc.offset(-0.5 * t.width + 0.5 * (tp.x + endX), -0.5 * t.height + rowH * (t.rows - tp.row + 0.5));
    }
}
