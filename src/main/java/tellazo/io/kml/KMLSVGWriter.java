/*
 * Variant of the image writer that writes each route name as an SVG file instead of a PNG, with a
 * black copy offset by 10 units behind the colored text. The size it reports derives from the base
 * font height, using the same width-to-height ratio as the SVG viewBox.
 */
package tellazo.io.kml;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class KMLSVGWriter extends KMLImageWriter
{
	public KMLSVGWriter(Font[] fonts)
	{
		super(fonts);
	}

	@Override
	public ImageInfo createImage(String text, Color c) throws IOException
	{
		String filename = text.replace(' ',  '_').replace('/', '_').replace('\\', '_') + ".svg";
		File f = new File(dir.getPath() + File.separatorChar + filename);
		PrintStream out = new PrintStream(f);
		out.println("<?xml version=\"1.0\" standalone=\"no\"?>");
		out.println("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 20010904//EN\" \"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd\">");
		out.println("<svg width=\"10cm\" height=\"1.2cm\" viewBox=\"0 0 1200 120\" xmlns=\"http://www.w3.org/2000/svg\">");
		out.println(textNode(text, "000000", 10));
		// For an opaque color, getRGB gives eight hex digits such as ff3366cc, and dropping the
		// alpha pair leaves 3366cc for the fill.
		String argb = Integer.toHexString(c.getRGB());
		out.println(textNode(text, argb.substring(2, argb.length()), 0));
		out.println("</svg>");
		out.close();
		
		// The href is an absolute web address built from the data directory name and file name, so
		// the overlay shows only where the SVG is served.
		String path = "http://kml-host.example/" + dir.getName() + '/' + filename;
		// The height is a tenth of the base font height and the width ten times that, matching the
		// 1200 by 120 viewBox.
		double h = metrics.getHeight() / 10.0;
		return new ImageInfo(path, h * SVG_WIDTH_RATIO, h);
	}

	// width-to-height ratio of the SVG label image
	private static int SVG_WIDTH_RATIO = 10;
	
	/**
	 * x is 600, the middle of the 1200-wide viewBox with middle anchoring, and y is the baseline
	 * at 100; both are moved by offset for the shadow. &, < and > are escaped so route names keep
	 * the file valid XML.
	 */
	private String textNode(String text, String colorstr, int offset)
	{
		StringBuffer ret = new StringBuffer();
		ret.append("	<text x=\"");
		ret.append(60 * SVG_WIDTH_RATIO + offset);
		ret.append("\" y=\"");
		ret.append(100 + offset);
		ret.append("\" font-family=\"Verdana\" font-size=\"100\" font-weight=\"bold\" fill=\"#");
		ret.append(colorstr);
		ret.append("\" text-anchor=\"middle\" >");
		ret.append("		");
		ret.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		ret.append("	</text>");
		return ret.toString();
	}
}
