package tellazo.gui.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.dto.Label;
import tellazo.dto.Obstacle;
import tellazo.gui.MapView;
import tellazo.interfaces.Movable;

/**
 * MoveItemTool implements and defines all the procedures to move map elements around.
 * 
 *
 * @Internal properties
 * 		static final MOVE_ITEM_COLOR; The color of the movable map element
 * 		mouse;								The current Coordinate of the mouse
 * 		hilight;							The Movable that is highlighted when a map element could be moved
 * 		prevMouse;							The Coordinate of the previous mouse position (to calculate the moved distance)
 * 		item;								The Movable being dragged.
 * 		view;								The MapView in which a map element is to be moved
 * 
 */
public class MoveItemTool extends MapTool
{
    static final Color MOVE_ITEM_COLOR = new Color (1f, 0f, 0f, 1.0f);
    private Coordinate mouse, prevMouse; 
    private Movable hilight = null; 
    private Movable item; 
    private MapView view;  

    
    /**
     * MoveItemTool instantiates a new MoveItemTool.
     * @param view The MapView on which to move the elements.
     */
    public MoveItemTool(MapView view){
        this.view = view;
    }

    /**
     * Returns the map element that is movable at the current mouse position.
     * @param coordinate Coordinate of the location checked for a Movable map element.
     * 
     *
     * @return The Movable map element at this position (null if no label or obstacle is detected)
     */
    private Movable getMovableAt(Coordinate coordinate){
        Movable m = Workspace.INSTANCE.getLabelAt(coordinate);
        if (m == null) m = Workspace.INSTANCE.getObstacleAt(coordinate);
        return m; 
    }

    /**
     * A callback when dragging the mouse that updates the coordinates of the movable map element.
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     */
    public void mouseDragged(MouseEvent e){
        if ((e.getModifiers()&MouseEvent.BUTTON1_MASK)!=0){ 
            mouse = view.userSpace(e.getX(), e.getY());
            if (item == null){ 
                item = getMovableAt(mouse);          
            }else{ 
                item.moveBy(mouse.x - prevMouse.x,
                        mouse.y - prevMouse.y); 
            }
            prevMouse = mouse; 
            view.repaint();
        }
    }

    /**
     * Moving the mouse over a map element highlights this element.
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     * 
     */
    public void mouseMoved(MouseEvent e){
        mouse = view.userSpace(e.getX(), e.getY());
        Movable m = getMovableAt(mouse);
        if (m!=hilight){
            hilight = m;
            view.repaint();
        }
    }
    
    /**
     * Releasing the mouse unselects the map element.
     * @param e Mouse event which contains the parameters sent by the cursor's move.
     * 
     */
    public void mouseReleased(MouseEvent e){
        if (e.getButton()==MouseEvent.BUTTON1){ //left click
            if (item!=null){ 
                item = null;
                prevMouse = null; 
                view.repaint(); 
            }
        }
    }
    

    /**
     * A method which highlights the map element under the mouse.
     * @param g The Graphics component used to paint the hint object
     * 
     */
    public void paint(Graphics2D g){
        g.setColor(MOVE_ITEM_COLOR);
        if (hilight!=null){
            if (hilight instanceof Label){
                ((Label)hilight).paint(g);
            }else if (hilight instanceof Obstacle){
                ((Obstacle)hilight).paint(g);
            }
        }
    }
    
    /**
     * Cancels the current move; the event itself is ignored.
     * @param e The mouse event that triggered the cancel
     */
    public void cancel(MouseEvent e){
        cancel();   
    }
    
    /**
     * A cancel method to unselect the selected map element
     * 
     */
    public void cancel(){  
        item = null; 
        prevMouse = null; 
    }
}
