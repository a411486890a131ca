/*
 * LabelText wraps the names of a route part's routes into rows with a greedy fill. It records each
 * name's row and x offset plus the block's width, height and row count. Without FontMetrics it
 * estimates 4 units per character and a line height of 5.
 */
package tellazo.dto;

import java.awt.FontMetrics;
import java.util.List;

public class LabelText {
	public final double height;
	public final double width;
	public final int rows;
	public final TextPart parts[];

	public LabelText(RoutePart rp, FontMetrics fm) {
		List<Route> routes = rp.getRoutes();
		parts = new TextPart[routes.size()];
		int widthEstimate, lineHeight, spaceWidth, leadingSize;
		if (fm != null) {
			widthEstimate = fm.stringWidth(rp.routeTexts());
			lineHeight = fm.getHeight();
			spaceWidth = fm.charWidth(' ');
			leadingSize = fm.getLeading();
		} else {
			widthEstimate = rp.routeTexts().length() * 4;
			lineHeight = 5;
			spaceWidth = 1;
			leadingSize = 1;
		}
		// Aims at a roughly square block. Example: widthEstimate 400 and lineHeight 16 give
		// sqrt(6400)*1.3 = 104.
		int lineWidthLimit = (int) (Math.sqrt(widthEstimate * lineHeight) * 1.3);
		int curRow = 1, curX = 0, longestRow = 0;
		for (int i = 0; i < routes.size(); i++) {
			int curWidth = ((fm != null) ? fm.stringWidth(routes.get(i).name)
					: (routes.get(i).name.length() * 4));
			// Only a name after the first in a row can wrap, so a name wider than the limit still
			// gets a row to itself.
			if (curX > 0) {
				if (curX + spaceWidth + curWidth > lineWidthLimit) {
					curRow++;
					if (curX > longestRow)
						longestRow = curX;
					curX = 0;
				} else
					curX += spaceWidth;
			}
			parts[i] = new TextPart(routes.get(i), curRow, curX);
			curX += curWidth;

		}
		if (curX > longestRow)
			longestRow = curX;

		// The leading below the last row is not counted.
		height = curRow * lineHeight - leadingSize;
		width = longestRow;
		rows = curRow;
	}

	public class TextPart {
		public final Route route;
		public final double x;
		public final int row;

		public TextPart(Route r, int row, double x) {
			this.route = r;
			this.row = row;
			this.x = x;
		}
	}

	public String toString() {
		String ret = null;
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != null)
				ret = (ret == null) ? parts[i].route.name : ret + " " + parts[i].route.name;
		return (ret == null) ? "" : ret;
	}

	/**
	 * Matches by identity and only nulls the part; width, height and rows keep their old values.
	 */
	public void removeRoute(Route r) {
		for (int i = 0; i < parts.length; i++)
			if (parts[i] != null && parts[i].route != null
					&& parts[i].route == r)
				parts[i] = null;
	}
}
