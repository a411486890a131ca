package tellazo.gui.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Obstacle;
import tellazo.dto.Route;
import tellazo.gui.MapView;

/**
 * RemoveItemTool implements and defines all the procedures to remove map elements.
 * 
 *
 * @Internal properties
 * 		static final SNAP_ITEM_COLOR; 		The color of the nearest map element when it is selected to be deleted
 * 		mouse;								The Coordinate of the mouse cursor when selecting the map element
 * 		view;								The MapView in which the map element is to be removed
 * 
 */
public class RemoveItemTool extends MapTool
{
	/** The transluscent blue */
    static final Color SNAP_ITEM_COLOR = new Color (0f, 0f, 1.0f, 0.25f); 
    /** The coordinates of the mouse in real space*/
    private Coordinate mouse;
    /** The MapView the mouse moves over */
    private MapView view;

    
    /**
     * Constructs the tool on the MapView panel. 
     * @param view View in which the elements are drawn
     */
    public RemoveItemTool(MapView view){
        this.view = view;
    }
    
    /**
     * Quick generation of the prompt asking the user if the deletion of the element is intended
     * @param message The message posed to the user.
     * @param title The title of the prompt.
     *
     * @return Boolean The user's choice (true: 'yes' pressed, false: no pressed or window closed).
     */
    private boolean yesNo(String message, String title){ 
        return JOptionPane.showConfirmDialog(
                null,
                message,
                title,
                JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION; 
    }
    
    /**
     * Determines whether a map element was selected when the mouse click event occured.
     * @param e Mouse event which contains the parameters sent by the cursor.
     * 
     */
    public void mousePressed (MouseEvent e)
    {
        if (e.getButton() != MouseEvent.BUTTON1) return;        //If we don't click with left mouse button
        Route r = Workspace.INSTANCE.getRouteAt(mouse, 10/view.getScale()); 
        Obstacle obs = Workspace.INSTANCE.getObstacleAt(mouse); 
        
        if (r!=null && yesNo("Do you want to remove route "+r.name+"?", "Remove Route"))
        {
            Workspace.INSTANCE.removeRoute(r);
        }else if (obs!=null && yesNo("Do you want to remove the selected obstacle?", "Remove Obstacle")){     
        	Workspace.INSTANCE.removeObstacle(obs);
        }
        
        view.parent.workspaceDidUpdate(); 
    }

    /**
     * Method updates the mouse position and repaints the view
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     * 
     */
    public void mouseMoved (MouseEvent e)
    {
        mouse = view.userSpace(e.getX(), e.getY());
        view.repaint(); 
    }
    
    /**
     * A method which highlights the route or obstacle under the mouse in the MapView panel
     * @param g The Graphics component used to paint the MapView
     * 
     */
    public void paint (Graphics2D g)
    {
        if (mouse==null) return;
        g.setColor(SNAP_ITEM_COLOR); 
        Route r = Workspace.INSTANCE.getRouteAt(mouse, 10/view.getScale()); 
        Obstacle obs = Workspace.INSTANCE.getObstacleAt(mouse); 
        if (r!=null) r.paint(g);
        else if (obs!=null) obs.paint(g);         
    }
}
