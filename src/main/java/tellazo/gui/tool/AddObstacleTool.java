package tellazo.gui.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Obstacle;
import tellazo.gui.MapView;

/**
 * AddObstacleTool implements and defines all the procedures to add obstacles into the map.
 * 
 *
 * @Internal properties
 * 		static final PENDING_OBSTACLE_COLOR; The color of the obsatcle being drawn
 * 		mouse;								The Coordinate of the mouse when it's being dragged to draw the obstacle
 * 		first;								The Coordinate of the starting position of the drawn obstacle (set upon first Click).
 * 		view;								The MapView in which to draw the Obstacle
 * 
 */
public class AddObstacleTool extends MapTool
{
	/** The default RGB color of the obstacle being drawn. */
    static final Color PENDING_OBSTACLE_COLOR = new Color (0.5f, 0.5f, 0.5f);
    /** The X and Y coordinates of the mouse position in real coordinate space. */
    private Coordinate mouse;	
    /** The X and Y coordinates of the first corner clicked for the obstacle. */
    private Coordinate first;	
    /** The MapView the mouse moves over */
    private MapView view;		

    /**
     * AddObstacleTool instantiates a new AddObstacleTool with a default view graphic.
     * @param view The MapView on which to draw the obstacle.
     */
    public AddObstacleTool(MapView view)
    {
        this.view = view;
    }

    /**
     * Returns the Coordinate with the smallest x and y coordinates.
     * @param a First coordinate of the points
     * @param b Second Coordinate of the points
     *
     * @return the upper-left corner of the box spanned by both points
     */
    private Coordinate ul(Coordinate a, Coordinate b)
    {
        return new Coordinate (Math.min(a.x,b.x), Math.min(a.y,b.y));
    }

    /**
     * Returns the Coordinate with the largest x and y coordinates.
     * @param a First coordinate of the points
     * @param b Second Coordinate of the points
     *
     * @return the lower-right corner of the box spanned by both points
     */
    private Coordinate lr(Coordinate a, Coordinate b)
    {
        return new Coordinate (Math.max(a.x,b.x), Math.max(a.y,b.y));
    }

    /**
     * A callback when the mouse is pressed.
     * In this method, a left click of the mouse will create an obstacle or 
     * complete the creation of that obstacle (first click sets the first corner, second sets the opposite corner).
     * A Right click will cancel the creation of the obstacle.
     * @param e A MouseEvent which contains the parameters sent by the mouse action.
     * 
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.getButton()==MouseEvent.BUTTON1){
        	System.out.println("About to add an obstacle..");
            Coordinate current = view.userSpace (e.getX(), e.getY());
            if (first==null){
            	System.out.println("Added obstacle starting point.");
                first = current;
            }else{
            	System.out.println("Added obstacle ending point.");
                Workspace.INSTANCE.addObstacle(new Obstacle(ul(first,current), lr(first, current)));
                first = null;
            }
        }else if (e.getButton()==MouseEvent.BUTTON3){
            if (first!=null) first = null;
        }
        view.repaint();
    }
    
    /**
     * A callback when moving the mouse
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     * 
     */
    public void mouseMoved(MouseEvent e)
    { 
        mouse = view.userSpace (e.getX(), e.getY());
        if (first!=null) view.repaint();
    }
    

    /**
     * A method which creates the obstacle in the MapView panel
     * @param g The Graphics component used to paint the MapView
     * 
     */
    public void paint(Graphics2D g)
    {
        if (first!=null){
            g.setColor(PENDING_OBSTACLE_COLOR);
            new Obstacle (ul(first,mouse), lr(first, mouse)).paint(g);
        }
    }
    
    /**
     * Cancel procedure ends the process of creating the obstacle
     */
    public void cancel()
    {
        first = null;
    }
}
