package tellazo.gui.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JOptionPane;

import tellazo.core.Workspace;
import tellazo.dto.Coordinate;
import tellazo.gui.MapView;
import tellazo.util.GeomUtil;

/**
 * The subset tool allows the user to remove data outside a rectangle on the workspace.
 *
 * 
 * @Internal properties
 * 				mouse_down		coordinate where the tool was activated.
 * 				current_mouse	current coordinate of the mouse when the tool is used.
 * 				view			current map view.
 */
public class CreateSubsetTool extends MapTool{
	public static final Color RECTANGLE_COLOR = new Color(0,0,0);
	
	private Coordinate mouse_down;	
    private Coordinate current_mouse;	
    private MapView view;

    /**
     * CreateSubsetTool instantiates a new CreateSubsetTool with a default view graphic.
     * 
     * @param view The MapView on which to draw the rectangle.
     */
    public CreateSubsetTool(MapView view){
        this.view = view;
    }
    
    /**
     * Description:	A routine from when the mouse is pressed. If it is a left mouse click then
     * 				a rectangle will be drawn. Right click will cancel the creation. 
     * 
     * @param e	The MouseEvent generated from the user's input.
     */ 
	public void mousePressed (MouseEvent e){
		System.out.println("Pressed button " + e.getButton());
        switch(e.getButton()){
        // Left Click: Start
	        case MouseEvent.BUTTON1:
	        	mouse_down = view.userSpace(e.getX(), e.getY());
	        	break;
	        	
	        //Right click: Cancel
	        case MouseEvent.BUTTON3:
            cancel();
	        	break;
        }
        view.parent.workspaceDidUpdate();
	}
	
	/**
	 * Description:	Updates the current mouse location when the mouse is dragged.
	 * 
	 * @param e	MouseEvent generated from the user's input.
	 */
	public void mouseDragged(MouseEvent e){
		current_mouse = view.userSpace(e.getX(), e.getY());
        view.repaint();
	}
	
	/**
	 * Description:	Routine from when the mouse is released. Asks the user whether to crop the map
	 * 				to the drawn rectangle.
	 * 
	 * @param e	The MouseEvent generated from the user's input.
	 */
	public void mouseReleased(MouseEvent e){
		if(mouse_down == null){
			cancel();
			return;
		}
		
		this.current_mouse = view.userSpace(e.getX(), e.getY());
		
		//Ask the user to crop the map or not.
   		int return_code = JOptionPane.showOptionDialog(this.view, "Do you want to remove data outside selection?", "Subset tool", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		if(return_code == JOptionPane.YES_OPTION){
			System.out.println("Removing extra data..");
			Workspace.INSTANCE.crop( GeomUtil.getDrawnRectangle(mouse_down, current_mouse));
		}
		
		cancel();
		view.repaint();
	}

	/**
	 * Description:		Draws the current rectangle onto the Graphics2D object during paint().
	 * 
	 * @param g	The Graphics object used to draw the various objects.
	 */
	public void paint(Graphics2D g){
		Rectangle2D rect = GeomUtil.getDrawnRectangle(mouse_down, current_mouse);
		if(rect != null){
			g.setColor(RECTANGLE_COLOR);
	    	g.draw(rect);
		}
	}
	
	/**
	 * cancel clears the rectangle being drawn.
	 */
	public void cancel(){
		mouse_down = null;
		current_mouse = null;
	}
}
