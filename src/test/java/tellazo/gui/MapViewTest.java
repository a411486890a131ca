/*
 * Drives the map view with synthetic mouse events, its zoom slider and the "Colored routes" check
 * box, then checks the view's origin, its scale and the pixels it paints. Each test builds a fresh
 * GuiTestSupport and goes through its view, panel, mouse, paint and pixel helpers.
 * Workspace.SHOW_COLORS is a static flag, so the colour test sets it back when it ends.
 */
package tellazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JSlider;

import org.junit.Before;
import org.junit.Test;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;

public class MapViewTest {
	private GuiTestSupport gui;

	@Before
	public void loadSmallMap() throws Exception {
		gui = new GuiTestSupport();
	}

	@Test
	public void dragPansTheMap() {
		Coordinate origin = gui.view.getOrigin();
		// The press and a first drag at the same spot fix where the drag starts, so only the
		// second drag's 500 by 200 step moves the view.
		gui.mouse(MouseEvent.MOUSE_PRESSED, origin, MouseEvent.BUTTON1);
		gui.mouse(MouseEvent.MOUSE_DRAGGED, origin, MouseEvent.BUTTON1);
		gui.mouse(MouseEvent.MOUSE_DRAGGED, origin.offset(500, 200), MouseEvent.BUTTON1);

		// the map moves with the mouse, so the point under it stays there
		assertEquals(origin.x - 500, gui.view.getOrigin().x, 1e-6);
		assertEquals(origin.y - 200, gui.view.getOrigin().y, 1e-6);
	}

	@Test
	public void theSliderAndTheMouseWheelZoomTogether() {
		JSlider slider = GuiTestSupport.find(gui.panel, JSlider.class, s -> true);
		// The slider sets the log scale to value / 100, and the scale is 0.01 * 100^logScale: a
		// value of 80 gives 0.8 and about 0.398.
		slider.setValue(80);
		assertEquals(0.8, gui.view.getLogScale(), 1e-9);
		assertEquals(0.01 * Math.pow(100, 0.8), gui.view.getScale(), 1e-12);

		// The event has a scroll amount of 1 and a wheel rotation of 5; each notch lowers the log
		// scale by 0.01, so 0.8 becomes 0.75 and the slider follows to 75.
		gui.view.dispatchEvent(new MouseWheelEvent(gui.view, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 5));
		assertEquals(0.75, gui.view.getLogScale(), 1e-9);
		assertEquals(75, slider.getValue());
	}

	/** Length in pixels of the scale bar drawn 20 pixels above the view's bottom. */
	private int scaleBarLength() {
		BufferedImage img = gui.paint();
		int y = gui.view.getHeight() - 20, x = 20;
		// Shifting right by 24 bits leaves the alpha byte. The walk goes on while either of two
		// adjacent rows is opaque, so a bar drawn on only one of them is still followed.
		while ((img.getRGB(x + 1, y) >>> 24) > 100 || (img.getRGB(x + 1, y - 1) >>> 24) > 100)
			x++;
		return x - 20;
	}

	@Test
	public void theScaleBarGrowsToARoundDistance() {
		// 0.1 pixels a metre: 1 km is 100 pixels
		assertEquals(100, scaleBarLength(), 1);
		// 0.316 pixels a metre: 400 m is 126 pixels
		gui.view.setLogScale(0.75);
		assertEquals(126, scaleBarLength(), 1);
	}

	@Test
	public void routesArePaintedInTheirColoursUntilColouredRoutesIsUnchecked() {
		Coordinate onlyRoute10 = new Coordinate(385500, 6672000);
		assertEquals(Color.RED.getRGB(), gui.pixel(gui.paint(), onlyRoute10.x, onlyRoute10.y));

		JCheckBox colored = GuiTestSupport.find(gui.panel, JCheckBox.class, b -> b.getText().equals("Colored routes"));
		colored.doClick();
		// With colours off, route 10's pixel takes the default route colour instead of red.
		assertEquals(MapView.DEFAULT_ROUTE_COLOR.getRGB(), gui.pixel(gui.paint(), onlyRoute10.x, onlyRoute10.y));

		Workspace.INSTANCE.generateLabels();
		BufferedImage img = gui.paint();
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				assertFalse("red label at " + x + "," + y, (img.getRGB(x, y) & 0xFFFFFF) == 0xFF0000);
		assertFalse(Workspace.SHOW_COLORS);
		// Clicking again sets the static flag back, so later tests start with colours on.
		colored.doClick();
		assertTrue(Workspace.SHOW_COLORS);
	}
}
