/*
 * Declares one paint operation that implementers perform on a supplied Graphics2D context.
 */
package tellazo.interfaces;

import java.awt.Graphics2D;

public interface Paintable {
    public void paint(Graphics2D g);
}
