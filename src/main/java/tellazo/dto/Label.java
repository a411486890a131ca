/*
 * Label is a movable, paintable label anchored at its centre, carrying the LabelText of one route
 * part laid out for a chosen size. Painting and the bounding box both negate y, so map coordinates
 * grow upward while the screen grows downward.
 */
package tellazo.dto;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import tellazo.core.Settings;
import tellazo.core.Workspace;
import tellazo.gui.MapView;
import tellazo.interfaces.Movable;
import tellazo.interfaces.Paintable;

public class Label implements Movable, Paintable {
	private Coordinate position;
	public final LabelText text;
	public LabelSize labelSize;

	public enum LabelSize {
		LARGE(0), MEDIUM(1), SMALL(2), TINY(3);
		private int labelSize;

		private LabelSize(int size) {
			labelSize = size;
		}

		public int getValue() {
			return labelSize;
		}
	};

	/**
	 * Inverse of getValue; values outside 0 to 3 fall back to MEDIUM.
	 */
	public static LabelSize getLabelSize(int value) {
		switch (value) {
		case 0:
			return LabelSize.LARGE;
		case 1:
			return LabelSize.MEDIUM;
		case 2:
			return LabelSize.SMALL;
		case 3:
			return LabelSize.TINY;
		default:
			return LabelSize.MEDIUM;
		}
	}

	public Label(RoutePart rp, Coordinate startingposition, LabelSize labelSize) {
		text = rp.getLabelText(labelSize);
		position = startingposition;
		this.labelSize = labelSize;
	}

	public Coordinate getPosition() {
		return position;
	}

	public void move(Coordinate newposition) {
		position = newposition;
	}

	@Override
	public void moveBy(double dx, double dy) {
		position = position.offset(dx, dy);
	}

	@Override
	public String toString() {
		return "Label for " + text + " at " + position;
	}

	/**
	 * Centred on position, in the same y-negated space that paint draws in.
	 */
	public Rectangle2D getBoundingBox() {
		return new Rectangle2D.Double(position.x - text.width / 2, -position.y
				- text.height / 2, text.width, text.height);
	}

	public void paint(Graphics2D g) {
		g.setFont(MapView.FONTS[labelSize.getValue()]);

		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int descent = fm.getDescent();

		for (LabelText.TextPart part : text.parts) {
			if (part != null && part.route.visible) {
				if (Workspace.SHOW_COLORS)
					g.setColor(part.route.getColor());
				// Baseline of row r is the box's bottom edge raised by (rows - r) line heights and
				// the descent. With rows=2, row 2 sits on the bottom line and row 1 one line
				// above.
				g.drawString(
						part.route.name,
						(float) (position.x - text.width / 2 + part.x),
						(float) (-position.y + text.height / 2 - lineHeight
								* (text.rows - part.row) - descent));
			}
		}
		if(Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1d)
			g.draw(this.getBoundingBox());
	}
}
