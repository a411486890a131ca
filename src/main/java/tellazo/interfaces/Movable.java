/*
 * Declares one moveBy operation, taking double offsets dx and dy, for implementers.
 */
package tellazo.interfaces;

public interface Movable {
    public void moveBy(double dx, double dy);
}
