/*
 * Exercises the Route, Obstacle, Remove, Move and Subset tools by pressing their buttons and
 * sending clicks and drags at map coordinates, then checks the Workspace singleton and the route
 * table. Name and confirmation dialogs are answered in advance with
 * GuiTestSupport.answerNextDialog, before the clicks that open them. Each test starts from a fresh
 * GuiTestSupport. The tests expect three routes at the start, at indices 0 to 2 as 10, 20 and 30,
 * and one obstacle.
 */
package tellazo.gui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;
import tellazo.gui.GuiTestSupport;

public class ToolsTest {
	private static final int LEFT = MouseEvent.BUTTON1, RIGHT = MouseEvent.BUTTON3;

	private GuiTestSupport gui;
	private final Workspace w = Workspace.INSTANCE;
	/**
	 * The list is read once, so the assertions rely on getRoutes giving the live list that the
	 * tools change.
	 */
	private final List<Route> routes = w.getRoutes();

	@Before
	public void loadSmallMap() throws Exception {
		gui = new GuiTestSupport();
	}

	/**
	 * Sends a move and a press, then a drag at the start point before the drag to the end, so the
	 * tool sees the grab point first; the release finishes the drag.
	 */
	private void drag(Coordinate from, Coordinate to) {
		gui.mouse(MouseEvent.MOUSE_MOVED, from, MouseEvent.NOBUTTON);
		gui.mouse(MouseEvent.MOUSE_PRESSED, from, LEFT);
		gui.mouse(MouseEvent.MOUSE_DRAGGED, from, LEFT);
		gui.mouse(MouseEvent.MOUSE_DRAGGED, to, LEFT);
		gui.mouse(MouseEvent.MOUSE_RELEASED, to, LEFT);
	}

	@Test
	public void routeToolAddsANamedRouteSnappingToVerticesAndSegments() {
		gui.pressToolButton("Route");
		Route r20 = routes.get(1);
		Coordinate vertex = r20.getVertex(0);

		// Queued ahead of the clicks, so the tool gets "40" whenever it asks for a name during
		// them.
		GuiTestSupport.answerNextDialog("40", "OK");
		gui.click(new Coordinate(384000, 6670000), LEFT);
		// A click 30 by 20 away from route 20's first vertex snaps onto that very Coordinate
		// object, which assertSame checks below.
		gui.click(vertex.offset(30, 20), LEFT);
		// A click 40 east of a point on route 30's segment snaps onto the segment at (386500,
		// 6671200). The right click then ends the route without adding a fourth vertex.
		gui.click(new Coordinate(386500, 6671200).offset(40, 0), LEFT);
		gui.click(new Coordinate(386500, 6671200), RIGHT);

		assertEquals(4, routes.size());
		Route added = routes.get(3);
		assertEquals("40", added.name);
		assertEquals(3, added.vertexCount());
		assertSame(vertex, added.getVertex(1));
		// the segment of route 30 under the third click got the new vertex too
		Coordinate onSegment = added.getVertex(2);
		assertEquals(new Coordinate(386500, 6671200), onSegment);
		assertSame(onSegment, routes.get(2).getVertex(1));
		// The route table gains a row, going from 3 to 4.
		assertEquals(4, GuiTestSupport.find(gui.panel, javax.swing.JTable.class, t -> true).getRowCount());
	}

	@Test
	public void routeToolAddsNothingWithoutANameOrWithOneVertex() {
		gui.pressToolButton("Route");
		// An empty name leaves the route out even though one vertex was placed.
		GuiTestSupport.answerNextDialog("", "OK");
		gui.click(new Coordinate(384000, 6670000), LEFT);
		gui.click(new Coordinate(384000, 6670000), RIGHT);
		assertEquals(3, routes.size());

		// A named route with a single vertex is also left out.
		GuiTestSupport.answerNextDialog("41", "OK");
		gui.click(new Coordinate(384000, 6670000), LEFT);
		gui.click(new Coordinate(384000, 6670000), RIGHT);
		assertEquals(3, routes.size());
	}

	@Test
	public void obstacleToolTakesTwoCornersAndRightClickCancels() {
		gui.pressToolButton("Obstacle");
		gui.click(new Coordinate(384000, 6670000), LEFT);
		// The right click after one corner cancels, so the next two clicks start a new rectangle.
		gui.click(new Coordinate(384000, 6670000), RIGHT);
		gui.click(new Coordinate(384500, 6670500), LEFT);
		gui.click(new Coordinate(384100, 6670200), LEFT);

		assertEquals(2, w.getObstacles().size());
		Obstacle o = w.getObstacles().get(1);
		// The corners come in either order and give x 384100 to 384500 and y 6670200 to 6670500,
		// so the rectangle is 400 by 300.
		assertEquals(new Rectangle2D.Double(384100, 6670200, 400, 300), o.getBounds2D());
	}

	@Test
	public void removeToolRemovesTheRouteOrObstacleClickedAfterConfirming() {
		gui.pressToolButton("Remove");
		Route r30 = routes.get(2);
		// "No" keeps route 30. "Yes" on the same click then removes it along with its table row.
		GuiTestSupport.answerNextDialog(null, "No");
		gui.click(new Coordinate(386500, 6671000), LEFT);
		assertEquals(3, routes.size());

		GuiTestSupport.answerNextDialog(null, "Yes");
		gui.click(new Coordinate(386500, 6671000), LEFT);
		assertFalse(routes.contains(r30));
		assertEquals(2, GuiTestSupport.find(gui.panel, javax.swing.JTable.class, t -> true).getRowCount());

		GuiTestSupport.answerNextDialog(null, "Yes");
		// This point lies in the workspace's one obstacle, so confirming empties the obstacle
		// list.
		gui.click(new Coordinate(385500, 6672500), LEFT);
		assertTrue(w.getObstacles().isEmpty());
	}

	@Test
	public void removeToolPaintsTheLabelsBeforeTheMouseMoves() {
		gui.pressToolButton("Remove");
		// The view is painted before and after labels exist, with no mouse movement in between, so
		// a difference shows the tool draws labels without waiting for a move.
		BufferedImage bare = gui.paint();
		w.generateLabels();
		BufferedImage labelled = gui.paint();
		int width = bare.getWidth(), height = bare.getHeight();
		assertFalse(Arrays.equals(bare.getRGB(0, 0, width, height, null, 0, width),
				labelled.getRGB(0, 0, width, height, null, 0, width)));
	}

	@Test
	public void moveToolDragsALabelAndAnObstacle() {
		w.generateLabels();
		gui.pressToolButton("Move");
		Label label = w.getLabels().get(0);
		Coordinate at = label.getPosition();
		// Rounds the label position to the nearest 10 m (385503.7 becomes 385500), so the grab
		// lands within 5 m of the label; the label still moves by exactly the drag, 300 and -200.
		Coordinate grab = new Coordinate(Math.round(at.x / 10) * 10, Math.round(at.y / 10) * 10);

		drag(grab, grab.offset(300, -200));
		assertEquals(at.x + 300, label.getPosition().x, 1e-6);
		assertEquals(at.y - 200, label.getPosition().y, 1e-6);

		Obstacle o = w.getObstacles().get(0);
		// A drag of -100, +100 inside the obstacle shifts its minimum corner from (385200,
		// 6672300) to (385100, 6672400).
		drag(new Coordinate(385500, 6672500), new Coordinate(385400, 6672600));
		assertEquals(385100, o.getMinX(), 1e-6);
		assertEquals(6672400, o.getMinY(), 1e-6);
	}

	@Test
	public void subsetToolCropsToTheDraggedRectangleAfterConfirming() {
		w.generateLabels();
		gui.pressToolButton("Subset");
		Coordinate from = new Coordinate(385500, 6671500), to = new Coordinate(387500, 6672300);

		GuiTestSupport.answerNextDialog(null, "Yes");
		// The drag between the two corners gives a 2000 by 800 rectangle, and "Yes" answers the
		// crop confirmation.
		drag(from, to);

		Rectangle2D rect = new Rectangle2D.Double(385500, 6671500, 2000, 800);
		assertEquals(rect, w.getCroppingRectangle());
		assertFalse(w.getLabels().isEmpty());
		// After the crop, every label left lies inside the rectangle and every route still has
		// edges.
		for (Label l : w.getLabels())
			assertTrue(rect.contains(l.getPosition()));
		for (Route r : routes)
			assertNotNull(r.getEdges());
	}
}
