/*
 * Immutable event that MapView sends to its listeners after the origin or scale changes, carrying
 * the new origin and the log scale in the 0 to 1 range.
 */
package tellazo.gui;

import java.util.EventObject;

import tellazo.dto.Coordinate;

public class MapViewEvent extends EventObject {
    
    private Coordinate origin;
    private double scale;
    
    public MapViewEvent(Object source, Coordinate origin, double scale) {
        super(source);
        this.origin = origin;
        this.scale = scale;
    }
    
    public Coordinate getOrigin() {
        return origin;
    }
    
    public double getScale() {
        return scale;
    }
}
