/*
 * Holds a route part's label text at a chosen size, together with a current position. move and
 * moveBy replace that position. LabelSize maps each size to an index from 0 to 3, and getLabelSize
 * turns an index back into a size.
 */
package tellazo.core;

public class Label implements Movable {

    public static enum LabelSize {

        LARGE(0),
        MEDIUM(1),
        SMALL(2),
        TINY(3);
        /**
         * Used as an index, for example into KMLWriter's font scales.
         */
        private int labelSize;

        private LabelSize(int labelSize) {
            this.labelSize = labelSize;
        }

        public int getValue() {
            return this.labelSize;
        }
    }

    public static LabelSize getLabelSize(int value) {
        switch (value) {
            case 0:
                return LabelSize.LARGE;
            case 1:
                return LabelSize.MEDIUM;
            case 2:
                return LabelSize.SMALL;
            case 3:
                return LabelSize.TINY;
        }
        // Any value outside 0 to 3 falls back to MEDIUM.
        return LabelSize.MEDIUM;
    }
    private Coordinate position;
    public final LabelText text;
    public LabelSize labelSize;
    
    public Label(RoutePart rp, Coordinate startingposition, LabelSize labelSize) {
        // The text is fixed here. Changing labelSize later does not refresh it.
        text = rp.getLabelText(labelSize);
        position = startingposition;
        this.labelSize = labelSize;
    }

    public Coordinate getPosition() {
        return position;
    }

    public void move(Coordinate newposition) {
        position = newposition;
    }
    
    @Override
    public void moveBy(double dx, double dy) {
        // The position is replaced by the result of offset.
        position = position.offset(dx, dy);
    }

    @Override
    public String toString() {
        return "Label for " + text + " at " + position;
    }
}
