package app.sheet.input;

/**
 * One split line stored with a row's object data: the cell it starts at (row and column) and its
 * position value. Moving the cell keeps the value.
 */
class SplitLine {
	private int row;
	private int column;
	private final double value;

	SplitLine(int row, int column, double value) {
		this.row = row;
		this.column = column;
		this.value = value;
	}

	int getRow() {
		return row;
	}

	int getColumn() {
		return column;
	}

	double getValue() {
		return value;
	}

	/**
	 * Moves the line to the cell at row and column.
	 */
	void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
