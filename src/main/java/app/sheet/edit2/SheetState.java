/*
 * Holds a label, an index, a count and a CellRange, and serves as a ViewState. Equality depends
 * only on the range. The getters and expand methods read or write the held CellRange directly.
 * Left and right map to its rows, and top and bottom map to its columns.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import app.sheet.calc.ViewState;

public class SheetState implements ViewState, Cloneable
{
    private String label;

    private int index;

    private int count;

    private CellRange range;

    @Override
    public Object clone()
    {
        // Object.clone gives a shallow copy, so the clone shares the same CellRange instance.
        try
        {
            return super.clone();
        }
        catch( CloneNotSupportedException e )
        {}
        // Reached only if cloning is refused, which implementing Cloneable prevents.
        return null;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) return true;
        if( o instanceof SheetState )
        {
            SheetState state = (SheetState)o;
            // The same range reference, including both null, counts as equal; otherwise
            // isSameRange decides.
            if( range == state.range )
            {
                return true;
            }
            return range.isSameRange( state.range );
        }
        return false;
    }

    public int getCount()
    {
        return count;
    }

    public String getLabel()
    {
        return label;
    }

    public int getIndex()
    {
        return index;
    }

    public int getLeft()
    {
        // Left is the start row, and getTop below is the start column.
        return range.getStartRow();
    }

    public int getTop()
    {
        return range.getStartColumn();
    }

    public int getRight()
    {
        return range.getEndRow();
    }

    public int getBottom()
    {
        return range.getEndColumn();
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public void setLabel( String label )
    {
        this.label = label;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public void expandLeft( int value )
    {
        // Writes into the held CellRange, so the object given to setRange and any clones sharing
        // it change too.
        range.setStartRow( value );
    }

    public void expandTop( int value )
    {
        range.setStartColumn( value );
    }

    public void expandRight( int value )
    {
        range.setEndRow( value );
    }

    public void expandBottom( int value )
    {
        range.setEndColumn( value );
    }

    public void setRange( CellRange tmprange )
    {
        // Keeps the reference, not a copy.
        range = tmprange;
    }
}
