package tellazo.core;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import tellazo.dto.Label;
import tellazo.dto.LabelText;
import tellazo.dto.Route;
import tellazo.geom.qt.QuadTree;
import tellazo.gui.MapPanel;
import tellazo.io.TellazoFileReader;

public class LabelGenerationTest {

	@Test
	public void everyRouteOfALoadedMapGetsALabel() throws Exception {
		new MapPanel(); // hands the label fonts to the workspace
		Workspace w = Workspace.INSTANCE;
		w.clear();
		TellazoFileReader.readFile(new File("src/test/resources/small.tellazo"), w);

		w.generateLabels();

		Set<String> named = new HashSet<String>();
		for (Label l : w.getLabels())
			for (LabelText.TextPart part : l.text.parts)
				named.add(part.route.name);
		for (Route r : w.getRoutes())
			assertTrue(r.name + " has no label in " + w.getLabels(), named.contains(r.name));
	}

	@Test
	public void aLabelBoxAcrossASplitAxisMeetsOneKeptInAnotherQuarter() {
		QuadTree placed = new QuadTree(new Rectangle2D.Double(0, 0, 100, 100));
		placed.insert(new Rectangle2D.Double(60, 60, 10, 10));

		// centred left of x=50, so its centre alone would lead to the empty north-west quarter
		assertTrue(placed.contains(new Rectangle2D.Double(30, 60, 32, 10)));

		// boxes beside the outermost route lie partly outside the tree's box, across an axis line
		placed.insert(new Rectangle2D.Double(45, 110, 20, 10));
		assertTrue(placed.contains(new Rectangle2D.Double(30, 112, 17, 6)));
	}
}
