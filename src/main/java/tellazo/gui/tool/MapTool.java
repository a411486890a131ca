package tellazo.gui.tool;

import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;

import tellazo.interfaces.Cancellable;
import tellazo.interfaces.Paintable;

/**
 * MapTool
 * 
 * The MapTool abstract class is the base of the mouse-driven tools used to edit the map.
 *
 * @Internal properties
 * 		The properties used here are the the different MouseEvent functions. These are empty.
 * 
 */
public abstract class MapTool extends MouseAdapter
    implements Paintable, Cancellable
{
	/**
	 * {@inheritDoc}
	 */
    public void paint (Graphics2D g)
    {}

    /**
     * {@inheritDoc}
     */
    public void cancel()
    {}
}
