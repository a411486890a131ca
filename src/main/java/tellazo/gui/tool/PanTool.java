package tellazo.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import tellazo.dto.Coordinate;
import tellazo.gui.MapView;

/**
 * PanTool implements and defines all the procedures to move the workspace around with the mouse.
 * 
 *
 * @Internal properties
 * 		prevMouse;							The Coordinate of the previous mouse position (to calculate whether the map has to change)
 * 		view;								The MapView in which the workspace is to be moved
 * 
 */
public class PanTool extends MapTool
{
	/** The previous coordinates of the mouse in screen space*/
    private Coordinate prevMouse;
    /** The MapView the mouse moves over */
    private MapView view;

    /**
     * Constructs the tool 
     * @param view View in which the elements are drawn
     */
    public PanTool (MapView view)
    {
        this.view = view;
    }
    
    /**
     * Method resets the previous mouse position when the left button is released
     * @param e The mouse click event. See MouseEvent.getButton()
     */
    public void mouseReleased (MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON1) prevMouse = null;
    }
    
    /**
     * Drag the mouse over the map view panel yields the movement of the workspace
     * @param e The mouse drag event.
     */
    public void mouseDragged(MouseEvent e){
    	// Ignore other buttons.
        if ((e.getModifiers()&MouseEvent.BUTTON1_MASK)==0) return;
        double scale = view.getScale();
        Coordinate mouse = new Coordinate(e.getX(), e.getY());
        if (prevMouse!=null)
        {
            view.setOrigin(view.getOrigin().offset(
            (prevMouse.x-mouse.x)/scale,
            (prevMouse.y-mouse.y)/-scale));
        }
        prevMouse = mouse;
    }
    
    /**
     * Cancels the current pan; the event itself is ignored.
     * @param e The mouse event that triggered the cancel
     */
    public void cancel (MouseEvent e)
    {
        cancel();
    }
    
    /**
     * Paints nothing.
     * @param g The Graphics component used to paint the hint object (empty here).
     */
    public void paint (Graphics2D g)
    {
    	//no graphics
    }
    
    /**
     * Resets the previous mouse position.
     */
    public void cancel ()
    {
        prevMouse = null;
    }
}
