/*
 * Plain start and end row and column holder; reset does nothing.
 */
package app.print.sheet;

class IndexRange{
    protected int startRow;
    protected int startCol;
    protected int endRow;
    protected int endCol;
    
    public void reset(){}
}
