/*
 * Lays out the route names of a route part as words in rows, giving each one a row and an x
 * offset, and records the block's width, height and row count. Rows wrap greedily at 1.3 times the
 * side of a square whose area equals that of the one-line text. For a one-line width of 400 and
 * line height 16, that is sqrt(6400)*1.3, truncated to 104. Without FontMetrics, widths are 4 per
 * character and lines are 5 high.
 */
package tellazo.core;

import java.awt.FontMetrics;
import java.util.List;

/**
 * Datatype to contain the texts that go into a label.
 */
public class LabelText {
	public final double height;
	public final double width;
	public final int rows;
	public final TextPart[] parts;

	public LabelText(RoutePart rp, FontMetrics fm) {
		List<Route> routes = rp.getRoutes();
		parts = new TextPart[routes.size()];

		{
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
			int lineWidthLimit = (int) (Math.sqrt(widthEstimate * lineHeight) * 1.3);
			// then place all the route texts treating them as words, making rows as necessary.
			int curRow = 1, curX = 0, longestRow = 0;
			for (int i = 0; i < routes.size(); ++i) {
				int curWidth = (fm != null ? fm.stringWidth(routes.get(i).name) : routes.get(i).name.length() * 4);
				// A word that starts a row is placed there even when it is wider than the limit.
				if (curX > 0) {
					if (curX + spaceWidth + curWidth > lineWidthLimit) {
						// word doesnt fit on this row.
						curRow++;
						if (curX > longestRow)
							longestRow = curX;
						curX = 0;
					} else {
						curX += spaceWidth;
					}
				}
				parts[i] = new TextPart(routes.get(i), curRow, curX);
				curX += curWidth;
			}
			if (curX > longestRow) longestRow = curX;
			// Leading is subtracted once, since no gap is needed below the last row.
			height = curRow * lineHeight - leadingSize;
			width = longestRow;
			rows = curRow;
		}
	}

	public class TextPart {
		public final Route route;
		public final double x; // horizontal offset of this part within its row
		public final int row; // row number, starting at 1

		public TextPart(Route r, int row, double x) {
			route = r;
			this.row = row;
			this.x = x;
		}
	}

	@Override public String toString() {
		String ret = parts[0] != null ? parts[0].route.name : null;
		for (int i = 1; i < parts.length; ++i)
			if (parts[i] != null)
				ret = ret == null ? parts[i].route.name : ret + " " + parts[i].route.name;
		return ret == null ? "" : ret;
	}

	/**
	 * Removed parts become null; width, height and rows keep the old layout.
	 */
	public void removeRoute(Route r) {
		for (int i = 0; i < parts.length; ++i)
			if (parts[i] != null && parts[i].route == r)
				parts[i] = null;
	}
}
