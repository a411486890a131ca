/*
 * Writes each visible route name inside a label as a PNG image and places it as a GroundOverlay in
 * that route's folder. writeKML first makes a directory named after the KML file with -data
 * appended, then lets KMLBase build the document, which calls labelToKML for every label. Each
 * route name's image is rendered once in the base font and cached. It is then sized per label by
 * the ratio of that label's font height to the base font's.
 */
package tellazo.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class KMLImageWriter extends KMLBase {
    // A KMLWriter that writes images as ground overlays.

    private static final int imageScale = 2;
    private static int LETTER_BORDER_SIZE = 3;

    protected File dir;
    /**
     * Keyed by route name and holding unscaled sizes, so routes sharing a name share one image.
     */
    private HashMap<String, ImageInfo> images = new HashMap<>();
    /**
     * Bold line height of each font divided by that of fonts[0], indexed by label size value; a
     * 24-pixel font over a 16-pixel base gives 1.5.
     */
    private double[] fontScales;
    protected Font font;
    protected FontMetrics metrics;

    protected static class ImageInfo {
        final String path;
        final double w, h;
        ImageInfo(String p, double w, double h) {
            path = p;
            this.w = w;
            this.h = h;
        }
        ImageInfo scale(double s) {
            return new ImageInfo(path, s * w, s * h);
        }
    }

    /**
     * fonts must be non-empty; a 1×1 image supplies a Graphics2D used only for measuring.
     */
    public KMLImageWriter(Font[] fonts) {
        font = fonts[0].deriveFont(Font.BOLD);
        BufferedImage img = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        metrics = g.getFontMetrics(font);
        fontScales = new double[fonts.length];
        double h0 = metrics.getHeight();
        for (int i = 0; i < fonts.length; ++i)
            fontScales[i] = g.getFontMetrics(fonts[i].deriveFont(Font.BOLD)).getHeight() / h0;
    }

    /**
     * The data directory path is the KML path plus -data; mkdir's result is not checked, so an
     * existing directory is reused. Routes and labels are both written.
     */
    public void writeKML(File f, List<Route> rs, List<Label> ls, int z, Color c) throws IOException {
        dir = new File(f.getPath() + "-data");
        dir.mkdir();
        super.writeKML(f, rs, ls, z, c, true, true);
    }

    @Override
    protected void labelToKML(Node root, Label label, Color defaultColor) throws IOException {
        // The text box is centred on the label position, so this is its corner with the smallest x
        // and y.
        Coordinate corner = label.getPosition().offset(-0.5 * label.text.width, -0.5 * label.text.height);
        double scale = fontScales[label.labelSize.getValue()];
        double lineH = scale * metrics.getHeight();
        for (LabelText.TextPart part : label.text.parts) {
           if (part.route.visible) {
                Element folder = folders.get(part.route);
                assert folder != null;

                if (part.route.visible) {
                    ImageInfo img = images.get(part.route.name);
                    if (img == null) {
                        img = createImage(part.route.name, defaultColor == null? part.route.getColor() : defaultColor);
                        images.put(part.route.name, img);
                    }
                    // The cache keeps unscaled sizes, and each use scales a copy to this label's
                    // font.
                    img = img.scale(scale);
                    double w = scale * metrics.stringWidth(part.route.name);
                    // x reaches the centre of the part's text, and y counts rows up from the
                    // corner. With 2 rows, row 0 sits at 2.5 line heights and row 1 at 1.5.
                    Coordinate loc = corner.offset(part.x + 0.5 * w, lineH * (label.text.rows - part.row + 0.5));
                    Element elem = imageToKML(img, loc, part.route.name);
                    folder.appendChild(elem);
                }
            }
        }
    }

    private Element imageToKML(ImageInfo img, Coordinate c, String name) {
        Element res = doc.createElement("GroundOverlay");
        res.appendChild(textElem("name", name));
        res.appendChild(makeListElem("Icon", new String[][]{{"href", img.path}}));
        res.appendChild(makeLatLonElem(img, c));
        return res;
    }

    /**
     * The box reaches imageScale times the image's stored half-width and half-height on each side
     * of c. Latitude comes from index 0 and longitude from index 1 of each conversion.
     */
    private Element makeLatLonElem(ImageInfo img, Coordinate c) {
        String[][] args = {
                {"north", "" + Coordinate.toWGS(c.offset(0, img.h * imageScale), utmZone, north)[0]},
                {"south", "" + Coordinate.toWGS(c.offset(0, -img.h * imageScale), utmZone, north)[0]},
                {"east", "" + Coordinate.toWGS(c.offset(img.w * imageScale, 0), utmZone, north)[1]},
                {"west", "" + Coordinate.toWGS(c.offset(-img.w * imageScale, 0), utmZone, north)[1]}
        };
        return makeListElem("LatLonBox", args);
    }

    /**
     * The pixel size is the text's size in the base font plus a 10-pixel border on each side and
     * room for a 10-pixel shadow offset, halved by imageScale; text 60 wide and 20 high gives 45
     * by 25 pixels. Drawing is scaled by 0.5 to match. A black copy drawn one border further right
     * and down forms the shadow under the coloured text.
     */
    public ImageInfo createImage(String text, Color c) throws IOException {
        int imageBorder = 10, shadowDistance = 10;
        int height = metrics.getHeight() + imageBorder * 2 + shadowDistance;
        int width = metrics.stringWidth(text) + imageBorder * 2 + shadowDistance;
        height /= imageScale; width /= imageScale;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(font);
        g.setStroke(new BasicStroke(LETTER_BORDER_SIZE));
        double scale = 0.5;
        // Moves the origin near the bottom edge, above the scaled descent and border, so drawn
        // baselines sit low in the image.
        g.translate(0, img.getHeight() - g.getFontMetrics().getDescent() / imageScale - imageBorder);
        g.scale(scale, scale);
        g.setColor(Color.black);
        g.drawString(text, imageBorder * 2, imageBorder * 2);
        g.setColor(c);
        g.drawString(text, imageBorder, imageBorder);
        // Slashes, backslashes and spaces become underscores, so names that differ only in those
        // characters share one file and the later write replaces the earlier.
        String name = (File.separatorChar + text.replace('/', '_').replace('\\', '_') + ".png").replace(' ', '_');
        File file = new File(dir.getPath() + name);
        ImageIO.write(img, "png", file);
        // The href is relative to the directory holding the KML file, and the stored size is half
        // the pixel size.
        return new ImageInfo(dir.getName() + name, 0.5 * width, 0.5 * height);
    }
}
