/*
 * LabelPlace holds one candidate position for a label with its cost and the size it was scored
 * for.
 */
package tellazo.dto;

public class LabelPlace {
	public Coordinate c;
	public Label.LabelSize labelSize;
	public double cost;

	public LabelPlace(Coordinate c, double cost, Label.LabelSize labelSize) {
		this.c = c;
		this.cost = cost;
		this.labelSize = labelSize;
	}

	public String toString() {
		return "(LabelPlace: " + c.toString() + " ; " + cost + ")";
	}
}
