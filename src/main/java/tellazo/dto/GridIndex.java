package tellazo.dto;

/**
 * The integer column and row of a cell in a grid; equal indexes name the same cell.
 */
public class GridIndex {
	public int x;
	public int y;

	public GridIndex(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public GridIndex offset(int dx, int dy) {
		return new GridIndex(x + dx, y + dy);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GridIndex) {
			GridIndex i = (GridIndex) o;
			return x == i.x && y == i.y;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
