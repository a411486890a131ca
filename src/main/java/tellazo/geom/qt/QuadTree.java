package tellazo.geom.qt;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import tellazo.interfaces.Paintable;

/**
 * A quadtree for containing rectangles on a two-dimensional space.
 * Quadtree allows finding rectangles on a specific location effectively.
 */
public class QuadTree implements Paintable {

	private QuadTreeNode root;
	
	/** Generate quadtree with the given bounding box. */
	public QuadTree(Rectangle2D boundingBox) {
		this.root = QuadTreeNode.getRootNode(boundingBox);
	}
	
	/** Checks if the quadtree contains any rectangle intersecting with the given area. */
	public boolean contains(Rectangle2D rectangle) {
		return root.contains(rectangle);
	}
	
	/** Inserts a rectangle into the quadtree. */
	public void insert(Rectangle2D rectangle) {
		root.insert(rectangle);
	}

	@Override
	public void paint(Graphics2D g) {
		root.paint(g);
		
	}
	
	/** Outputs the state of quadtree as text. */
	public void printDebug() {
		root.printDebug();
	}

}
