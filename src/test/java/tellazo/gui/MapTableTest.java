/*
 * Tests the route table of the panel on small.tellazo: cell values, double-click centring, colour
 * changes, the visibility check box, removing a route and the "All visible" box. Each test reloads
 * the map and finds the one JTable in the panel.
 */
package tellazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Test;

import tellazo.core.Workspace;
import tellazo.dto.Route;

public class MapTableTest {
	private GuiTestSupport gui;
	private JTable table;
	/**
	 * Taken once; the assertions rely on it showing later changes made through the table.
	 */
	private final List<Route> routes = Workspace.INSTANCE.getRoutes();

	@Before
	public void loadSmallMap() throws Exception {
		gui = new GuiTestSupport();
		table = GuiTestSupport.find(gui.panel, JTable.class, t -> true);
	}

	@Test
	public void rowsShowNameColourLengthAndVisibility() {
		assertEquals(3, table.getRowCount());
		assertEquals("30", table.getValueAt(2, 0));
		assertEquals(Color.BLUE, table.getValueAt(2, 1));
		// The Length column holds Long metres, so route 30 shows 3000L.
		assertEquals(3000L, table.getValueAt(2, 2));
		assertEquals(true, table.getValueAt(2, 3));
		assertEquals(3414L, table.getValueAt(0, 2));
	}

	@Test
	public void doubleClickCentresTheViewOnTheRoute() {
		table.setRowSelectionInterval(2, 2);
		// A click count of 2 makes this a double click on the selected row.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false,
				MouseEvent.BUTTON1));
		// The view's origin becomes the very first vertex of the selected route.
		assertSame(routes.get(2).getVertex(0), gui.view.getOrigin());
	}

	@Test
	public void aChosenColourGoesToTheSelectedRoute() {
		table.setRowSelectionInterval(1, 1);
		// The call ColorEditor makes after its dialog; it colours the selected row's route.
		gui.panel.table.changeColor(Color.ORANGE);
		assertEquals(Color.ORANGE, routes.get(1).getColor());
	}

	@Test
	public void theVisibleCheckBoxHidesTheSelectedRoute() {
		table.setRowSelectionInterval(0, 0);
		// Starts editing the Visible cell so its check box can be clicked.
		table.editCellAt(0, 3);
		((AbstractButton) table.getEditorComponent()).doClick();

		assertFalse(routes.get(0).visible);
		assertEquals(false, table.getValueAt(0, 3));
		// Only the selected route is hidden.
		assertTrue(routes.get(1).visible);
	}

	@Test
	public void removeSelectedRouteTakesItOutOfWorkspaceAndTable() {
		table.setRowSelectionInterval(0, 0);
		GuiTestSupport.find(gui.panel, AbstractButton.class, b -> b.getText().equals("Remove selected route")).doClick();

		// Removal reaches both the workspace's route list and the table model.
		assertEquals(2, routes.size());
		assertEquals("20", routes.get(0).name);
		assertEquals(2, table.getRowCount());
		assertEquals("20", table.getValueAt(0, 0));
	}

	@Test
	public void allVisibleHidesAndShowsEveryRoute() {
		JCheckBox all = GuiTestSupport.find(gui.panel, JCheckBox.class, b -> b.getText().equals("All visible"));
		// The first click hides every route and clears every Visible cell; the second shows them
		// all again.
		all.doClick();
		for (int i = 0; i < 3; i++) {
			assertFalse(routes.get(i).visible);
			assertEquals(false, table.getValueAt(i, 3));
		}
		all.doClick();
		for (Route r : routes)
			assertTrue(r.visible);
	}
}
