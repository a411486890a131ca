package tellazo.gui.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

import javax.swing.JOptionPane;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Route;
import tellazo.dto.Segment;
import tellazo.gui.MapView;

/**
 * AddRouteTool implements and defines all the procedures to add routes into the map.
 * 
 *
 * @Internal properties
 * 		static final PENDING_ROUTE_COLOR; The  default color of the route being drawn
 * 		static final SNAP_HIGHLIGHT_COLOR; The  default color of the route snap points
 * 		mouse;								The Coordinate of the mouse when it's being dragged to draw the route
 * 		view;								The MapView in which to draw the route
 * 		route; 								The Route being drawn
 * 		snapSegment; 						The segment of another map element on which the route snaps
 * 		snapVertex;							The vertex of another map element on which the route snaps
 * 
 */
public class AddRouteTool extends MapTool
{
	/** The default RGB color of the route being drawn. */
    static final Color PENDING_ROUTE_COLOR = new Color (0f, 0f, 1f);
    /** The default RGBA color of the route snap-point. */
    static final Color SNAP_HIGHLIGHT_COLOR = new Color(1.0f, .75f, 0f, 0.5f);
    /** The X and Y coordinates of the mouse position in real coordinate space. */
    private Coordinate mouse;
    /** The MapView the mouse moves over */
    private MapView view;
    /** The current route on which the mouse is active */
    private Route route;
    /** The segment on which to snap the vertices of the current route being drawn */
    private Segment snapSegment;
    /** The vertex on which to snap the vertices of the current route being drawn */
    private Coordinate snapVertex;

    /**
     * AddRouteTool instantiates a new AddRouteTool with a default view graphic.
     * @param view The MapView on which to draw the route.
     */
    public AddRouteTool(MapView view)
    {
        this.view = view;
    }

    /**
     * An override for a mousePressed Event
     * @param e A MouseEvent which contains the parameters sent by the mouse action.
     * 
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.getButton()==MouseEvent.BUTTON1)
        {
            if (route==null){
                String routeName = (String)JOptionPane.showInputDialog(
                        view,
                        "Enter route name:",
                        "Add Route",
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        "");
                
                if (routeName==null || routeName.length()==0) return;
                route = new Route (routeName);
            }
            mouse = view.userSpace(e.getX(), e.getY());
            Coordinate c = getSnap();
            if (snapSegment!=null) Workspace.INSTANCE.splitSegment(snapSegment,c);
            route.addVertex(c);
        }else if (e.getButton()==MouseEvent.BUTTON3)
        {
            if (route!=null)
            {
                if (route.vertexCount() < 2) cancel();
                else
                {
                    Workspace.INSTANCE.addRoute(route);
                    route = null;
                }
            }
        }
        view.parent.workspaceDidUpdate();
    }

    /**
     * A callback when moving the mouse
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     * 
     */
    public void mouseMoved(MouseEvent e)
    {
        mouse = view.userSpace(e.getX(), e.getY());
        if (route!=null) view.repaint();
    }

    /**
     * getSnap determines which point on the map the current mouse position snaps to:
     * a nearby vertex, else the nearest point of a nearby segment, else the mouse position itself.
     * @return The coordinate of the snap point
     */
    private Coordinate getSnap()
    {
        snapSegment = null;
        snapVertex = null;
        Coordinate vertexSnap = Workspace.INSTANCE.getVertexAt(mouse, MapView.SNAP_DIST/view.getScale());
        if (vertexSnap!=mouse) snapVertex = vertexSnap;
        else
        {
            Segment segmentSnap = Workspace.INSTANCE.getSegmentAt(mouse, MapView.SNAP_DIST/view.getScale());
            if (segmentSnap!=null){
                Coordinate n = mouse.nearestSegmentNormalPoint(segmentSnap);
                if (n!=null)
                {
                    snapSegment = segmentSnap;
                    return n;
                }
            }
        }
        return vertexSnap;
    }
    
    /**
     * A method which creates the line in the MapView panel
     * @param g The Graphics component used to paint the MapView
     * 
     */
    public void paint(Graphics2D g)
    {
        if (route!=null)
        {
            g.setColor(PENDING_ROUTE_COLOR);
            route.paint(g);

            Coordinate last = route.getVertex(route.vertexCount()-1);
            Coordinate mouse = getSnap();
            g.draw(new Line2D.Double(last.x,last.y,mouse.x,mouse.y));

            g.setColor(SNAP_HIGHLIGHT_COLOR);
            double limit = MapView.SNAP_DIST / view.getScale();
            
            if (snapVertex!=null){
                Ellipse2D c = new Ellipse2D.Double(
                		snapVertex.x - limit,
                		snapVertex.y - limit,
                		limit*2,
                		limit*2);
                g.fill(c);
            }

            if (snapSegment!=null){
                g.setStroke(new BasicStroke ((float)limit*2));
                Coordinate s = snapSegment.getStart();
                Coordinate e = snapSegment.getEnd();
                g.draw(new Line2D.Double(s.x,s.y,e.x,e.y));
            }
        }
    }

    /**
     * Cancel procedure ends the process of creating the route
     */
    public void cancel()
    {
        route = null;
    }
}
