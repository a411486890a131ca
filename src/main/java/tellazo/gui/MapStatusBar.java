/*
 * Shows the map coordinate under the mouse, the route or routes near it and whether that point is
 * crowded, followed by the latest label-generator message after a dash. Both mouse moves and
 * status messages rebuild the whole text.
 */
package tellazo.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import tellazo.core.LabelGeneratorListener;
import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.RoutePart;

/**
 * A status bar component for tellazo.
 * 
 */
public class MapStatusBar extends JLabel implements MouseMotionListener, LabelGeneratorListener {

	/** Source of the events */
	private MapView view;

	Coordinate mouse = null;
	String extrainfo = null;
	
	public MapStatusBar(MapView view) {
		this.view = view;
		// Listen for mouse move events
		view.addMouseMotionListener(this);
		
		// Add extra spacing to border
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		// Converts the pixel position to map coordinates through the view.
		mouse = view.userSpace(e.getX(), e.getY());
		updateText();
	}

	@Override
	public void mouseDragged(MouseEvent e) { }

	@Override
	public void statusChanged(String status) {
		extrainfo = status;
		updateText();
	}
	
	private void updateText() {
		String text;
		if (mouse != null) {
			
			text = "Coordinate: "+Math.round(mouse.x)+", "+Math.round(mouse.y);
			
			// The search radius is 10 divided by the view scale, so at scale 2.0 the radius is
			// 5.0.
			RoutePart r = Workspace.INSTANCE.getRoutePartAt(mouse, 10.0/this.view.getScale());
			if (r != null) {
				text += r.getRoutes().size() > 1 ? " Routes: " : " Route: ";
				text += r.routeTexts();
			}
			if (Workspace.INSTANCE.getComplexityMap().isCrowdedAt(mouse))
				text += " (Crowded)";
			
		} else {
			// Until the first mouse move, only the welcome text and any status message are shown.
			text = "Welcome to tellazo";
		}
		if (extrainfo != null)
			text += " - " +extrainfo;
		setText(text);
	}
	
}
