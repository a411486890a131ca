/*
 * Tuning values kept in one static array of doubles indexed by the int constants, with defaults
 * set in the static block; flags are doubles defaulting to 0.0.
 */
package tellazo.core;

public enum Settings {

    INSTANCE;

    /**
     * The length must exceed the largest index constant, 12.
     */
    private static double[] values = new double[13];

    // These tokens are the indexes of the different values in an array.

    public static final int COMPLEXITY_GRID_SIZE = 0,
            COMPLEX_GRIDS_AMOUNT_TRESHOLD = 1,
            COMPLEXITY_LENGTH_MULTIPLIER = 2,
            COMPLEXITY_ROUTECOUNT_MULTIPLIER = 3,
            INTERSECTION_DISTANCE_FACTOR = 4,
            MAX_DIST_FACTOR = 5,
            DISK_COST_FACTOR = 6,
            LABEL_INTERVAL_FACTOR = 7,
            LABEL_ROAD_DISTANCE_FACTOR = 8,
            SHOW_DEBUG = 9,
            SHOW_QUADTREE = 10,
            QUADTREE_MAX_DEPTH = 11,
            SHOW_VERTICES = 12;

    // The initialization for these values is done here.

    static {
        values[COMPLEXITY_GRID_SIZE] = 1000.0;
        values[COMPLEX_GRIDS_AMOUNT_TRESHOLD] = 3.0;
        values[COMPLEXITY_LENGTH_MULTIPLIER] = 1.35;
        values[COMPLEXITY_ROUTECOUNT_MULTIPLIER] = 0.45;
        values[INTERSECTION_DISTANCE_FACTOR] = 2.0;
        values[MAX_DIST_FACTOR] = 5.0;
        values[DISK_COST_FACTOR] = 2.0;
        values[LABEL_INTERVAL_FACTOR] = 10;
        values[LABEL_ROAD_DISTANCE_FACTOR] = 0.1;
        values[SHOW_DEBUG] = 0.0;
        values[SHOW_QUADTREE] = 0.0;
        values[QUADTREE_MAX_DEPTH] = 3.0;
        values[SHOW_VERTICES] = 0.0;
    }

    public static double getValue(int index) {
        return values[index];
    }

    /**
     * Though called through INSTANCE, this writes the static array, so every getValue call sees
     * the change.
     */
    public void setValue(int index, double value) {
        values[index] = value;
    }

}
