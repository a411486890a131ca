package tellazo.geom.qt;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import tellazo.core.Settings;
import tellazo.interfaces.Paintable;

/** 
 * A quadtree node.
 *
 */
public class QuadTreeNode implements Paintable {

	/** The area for this node */
	private Rectangle2D boundingBox;
	
	/** Child nodes. */
	private QuadTreeNode neChild, seChild, swChild, nwChild;
	
	/** Node depth */
	private int depth;
	
	/** Stored rectangles */
	private List<Rectangle2D> rectangles = new LinkedList<Rectangle2D>();
	
	/** Constructs a root node */
	public static QuadTreeNode getRootNode(Rectangle2D boundingBox) {
		if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
			System.out.println("ROOT: " + boundingBox + ", centerpoints ("+boundingBox.getCenterX()+", "+boundingBox.getCenterY()+")");
		}
		return new QuadTreeNode(boundingBox);
	}
	
	/** Creates a quad tree node with a bounding box. */
	private QuadTreeNode(Rectangle2D boundingBox) {
		this.boundingBox = boundingBox;
	}
	
	/** Creates a quad tree node with a bounding box and a parent. */
	public QuadTreeNode(QuadTreeNode parent, Rectangle2D boundingBox) {
		this(boundingBox);
		this.depth = parent == null ? 0 : parent.getDepth() + 1;
		if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
			System.out.println("Level: " + depth + ": " + boundingBox + ", centerpoints ("+boundingBox.getCenterX()+", "+boundingBox.getCenterY()+")");
		}
	}
	
	/** Obtains the bounding box for this qt node. */
	public Rectangle2D getBoundingBox() {
		return this.boundingBox;
	}
	
	/** Returns the depth of quadtree node */
	public int getDepth() {
		return this.depth;
	}
	
	/** Checks if this quadtree contains rectangle */
	public boolean contains(Rectangle2D rect) {
		// Check if the node already contains rectangle
		for (Rectangle2D rectangle : rectangles) {
			if (rectangle.intersects(rect))
				return true;
		}
		// A rectangle on the splitting axis may overlap rectangles in any child node.
		if (onSplitAxis(rect)) {
			for (QuadTreeNode child : new QuadTreeNode[] { neChild, seChild, swChild, nwChild })
				if (child != null && child.contains(rect))
					return true;
			return false;
		}
		// Check if the rectangle could be added on a child node,
		// if so delegate contains check to the child node.
		QuadTreeNode node = getNodeForRectangle(rect, false);
		if (node != null) {
			return node.contains(rect);
		}
		return false;
	}
	
	/** Inserts a new rectangle to the quadtree */
	public void insert(Rectangle2D rect) {
		// Check if the rectangle matches the splitting axis -> keep it on the node.
		if (onSplitAxis(rect)) {
			rectangles.add(rect);
		} else {
			// Delegate the rectangle to child node, or keep it in this node if the correct child node can't be obtained.
			QuadTreeNode node = getNodeForRectangle(rect, depth < Settings.INSTANCE.getValue(Settings.QUADTREE_MAX_DEPTH));
			if (node != null) node.insert(rect);
			else rectangles.add(rect);
		}
	}
	
	/**
	 * Checks if rectangle overlaps with the splitting axis. The axis lines run on past the bounding
	 * box, since a label beside the outermost route lies partly outside it.
	 */
	public boolean onSplitAxis(Rectangle2D rect) {
		// Check x-axis
		if (rect.getMinY() <= boundingBox.getCenterY() && rect.getMaxY() >= boundingBox.getCenterY()) {
			return true;
		}
		
		// Check y-axis
		if (rect.getMinX() <= boundingBox.getCenterX() && rect.getMaxX() >= boundingBox.getCenterX()) {
			return true;
		}
		
		return false;
	}

	@Override
	public void paint(Graphics2D g) {
		g.draw(boundingBox);
		g.drawOval((int) boundingBox.getCenterX() - 50, (int) boundingBox.getCenterY() - 50, 100, 100);
		if (neChild != null) neChild.paint(g);
		if (seChild != null) seChild.paint(g);
		if (swChild != null) swChild.paint(g);
		if (nwChild != null) nwChild.paint(g);
	}
	
	/** Logic for finding child node for the rectangle */
	private QuadTreeNode getNodeForRectangle(Rectangle2D rect, boolean create) {
		if (rect.getCenterX() > boundingBox.getCenterX() && rect.getCenterY() > boundingBox.getCenterY()) {
			// North-east
			if (neChild == null && create) {
				if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
					System.out.println("Generating a new NE child");
				}
				neChild = new QuadTreeNode(this, new Rectangle2D.Double(boundingBox.getCenterX(), boundingBox.getCenterY(),
						boundingBox.getWidth() / 2.0, boundingBox.getHeight() / 2.0));
			}
			return neChild;
			
		} else 	if (rect.getCenterX() > boundingBox.getCenterX() && rect.getCenterY() < boundingBox.getCenterY()) {
			// South-east
			if (seChild == null && create) {
				if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
					System.out.println("Generating a new SE child");
				}
				seChild = new QuadTreeNode(this, new Rectangle2D.Double(boundingBox.getCenterX(), boundingBox.getMinY(),
						boundingBox.getWidth() / 2.0, boundingBox.getHeight() / 2.0));
			}
			return seChild;
		} else if (rect.getCenterX() < boundingBox.getCenterX() && rect.getCenterY() < boundingBox.getCenterY()) {
			// South-west
			if (swChild == null && create) {
				if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
					System.out.println("Generating a new SW child");
				}
				swChild = new QuadTreeNode(this, new Rectangle2D.Double(boundingBox.getMinX(), boundingBox.getMinY(),
						boundingBox.getWidth() / 2.0, boundingBox.getHeight() / 2.0));
			}
			return swChild;
		} else if (rect.getCenterX() < boundingBox.getCenterX() && rect.getCenterY() > boundingBox.getCenterY()) {
			// North-west
			if (nwChild == null && create) {
				if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
					System.out.println("Generating a new NW child");
				}
				nwChild = new QuadTreeNode(this, new Rectangle2D.Double(boundingBox.getMinX(), boundingBox.getCenterY(),
						boundingBox.getWidth() / 2.0, boundingBox.getHeight() / 2.0));
			}
			return nwChild;
			
		}
		return null;
	}
	
	/** Prints this node info and delegates the call to children */
	public void printDebug() {
		if (Settings.INSTANCE.getValue(Settings.SHOW_DEBUG) == 1.0) {
			System.out.println("BoundingBox: (x: " + boundingBox.getX() + ", y: " + boundingBox.getY() + ", w: "
					+ boundingBox.getWidth() + ", h: " + boundingBox.getHeight() + "), Depth: " + depth + ", Rectangles: "
					+ rectangles.size());
		}
		if (neChild != null) neChild.printDebug();
		if (seChild != null) seChild.printDebug();
		if (swChild != null) swChild.printDebug();
		if (nwChild != null) nwChild.printDebug();
	}
}
