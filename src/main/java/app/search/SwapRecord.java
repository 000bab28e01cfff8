/*
 * Holds a cell's row and column and the value to swap in.
 */
package app.search;

class SwapRecord
{
    int row;
    int col;
    Object value;

    SwapRecord(int x, int y, Object cell)
    {
        this.row = x;
        this.col = y;
        this.value = cell;
    }
}
