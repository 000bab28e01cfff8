/*
 * Holds one character with its row and column, all public and mutable.
 */
package app.render3;

class Cell {

	public char symbol;
	public int row;
	public int column;
	
	public Cell(char symbol, int row, int column) {
		this.symbol = symbol;
		this.row = row;
		this.column = column;
	}
}
