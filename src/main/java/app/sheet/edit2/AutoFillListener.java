/*
 * Restyles one selected cell when a particular sheet event arrives, borrowing a style from nearby
 * cells above or to the left. The constructor registers the listener with the view, and applyStyle
 * sends event type 26 to fillSelection. fillSelection accepts only a single one-cell range and
 * needs two document settings switched on. It then calls fillCell for every model, passing the
 * value from the event data at the same index. fillCell restyles only cells that hold a value but
 * no format above zero, using the style index returned by findSourceStyle.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import app.attrs.RowSpanElement;
import app.sheet.edit.CellTextBuilder;
import app.layout.BorderMatcher;
import app.settings.DocumentSettings;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;

public class AutoFillListener extends SheetEventAdapter
{
    /**
     * View that supplies the document settings, the style store, checked cell values and
     * data-range queries.
     */
    private SpreadsheetView sheet;

    public AutoFillListener(SpreadsheetView sheet)
    {
        this.sheet = sheet;
        sheet.addSheetListener(this);
    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit unit) 
    {
        // Events already handled by another listener are left alone.
        if( event.isHandled() ) return;

        switch( event.getType() )
        {
            // Type 26 is the only event type acted on; all others fall through untouched.
            case 26:
                fillSelection( event.getModels(), event.getRanges(), event.getData() );
                break;
        }
    }

    public void fillSelection( SheetModel2[] models, CellRange[] ranges, Object values )
    {
        // Only one range is accepted, and ranges[0] is read unguarded, so the array must hold at
        // least one range.
        if( ranges.length > 1 ) return;
        if( ranges[0].getRowCount() != 1 || ranges[0].getColumnCount() != 1 ) return;

        int r = ranges[0].getAnchorRow();
        int c = ranges[0].getAnchorColumn();
        DocumentSettings settings = sheet.getDocument().getSettings();
        // Both settings must be on, or nothing is filled.
        if( !settings.isShowComments() || !settings.isShowZeros() ) return;

        CellData[] cellData = null;

        // Data of any other type leaves cellData null, so every model gets null, which fillCell
        // reads as "no new value".
        if( values instanceof CellData[] )
        {
            cellData = (CellData[])values;
        }
        // Model k pairs with cellData[k]; models past the end of cellData, or with a null entry,
        // receive null.
        for( int k = models.length - 1; k >= 0; k-- )
        {
            Object data = null;
            if( cellData != null && k < cellData.length )
                data = ( cellData[k] == null ) ? null : cellData[k].getValue();

            fillCell( models[k], r, c, data );
        }
    }

    public void fillCell( SheetModel2 model, int r, int c, Object thisData )
    {
        Object current = model.getCellValue( r, c );
        // Acts only when no new value is given, the cell already holds a value, and its format
        // index is below 1.
        if( thisData == null && current != null && model.getCellFormat( r, c ) < 1 )
        {
            // A non-null checked value for the cell means it is not auto-styled.
            if( sheet.getCellValueChecked( model, new CellRange( r, c, r, c ), 100, false ) != null ) return;

            int s = findSourceStyle( model, r, c, current );
            if( s == -1 ) return;

            // The format is set before the style is read, so the value changes below follow the
            // chosen style.
            model.setCellFormat( r, c, s );
            CellStyle2 style = sheet.getStyleStore().getStyle( s );
            if( current instanceof Number )
            {
                // With a formatted style of formatType 6, a number is divided by 100; for example
                // 25 becomes 0.25.
                if( style.formatted && style.formatType == 6 )
                    model.setCellValue( r, c, new Double( ( (Number)current ).doubleValue() / 100.0 ) );
            }
            else if( current instanceof RowSpanElement )
            {
                RowSpanElement element = (RowSpanElement)current;
                DoorData door = model.getDoorData();
                // The element is cloned within the same door data, and the style goes onto the
                // copy, which replaces the stored value.
                RowSpanElement copy = (RowSpanElement)element.clone( door, -1, door, -1, 0 );
                CellTextBuilder.applyStyle( model, copy, style );

                model.setCellValue( r, c, copy );
            }
        }
    }

    // Looks at up to five cells above, then to the left, for a style to reuse.
    private int findSourceStyle( SheetModel2 model, int row, int col, Object thisData )
    {
        CellRange[] rs;
        int topStyle = -1;
        int leftStyle = -1;
        if( row >= 3 )
        {
            // The window ends just above the cell; at row 8 it spans rows 3 to 7, and at row 4 it
            // spans rows 0 to 3. Rows below 3 are never searched.
            int r1 = row <= 5 ? 0 : row - 5;
            CellRange r = new CellRange( r1, col, row - 1, col );
            rs = sheet.getDataRanges( model, new CellRange[] { r }, null, 100 );
            if( rs != null )
            {
                // When data ranges are found, the first must span at least three rows, and
                // matching starts at its anchor row. With none found, the whole window is matched.
                if( rs[0].getRowCount() >= 3 )
                    topStyle = BorderMatcher.matchStyle( model, rs[0].getAnchorRow(), row - 1, col, col, thisData );
            }
            else
            {
                topStyle = BorderMatcher.matchStyle( model, r1, row - 1, col, col, thisData );
            }
        }
        // The left search runs only when the search above found no style.
        if( topStyle == -1 && col >= 3 )
        {
            int c1 = col <= 5 ? 0 : col - 5;
            CellRange r = new CellRange( row, c1, row, col - 1 );
            rs = sheet.getDataRanges( model, new CellRange[] { r }, null, 100 );
            if( rs != null )
            {
                if( rs[0].getColumnCount() >= 3 )
                    leftStyle = BorderMatcher.matchStyle( model, row, row, rs[0].getAnchorColumn(), col - 1, thisData );
            }
            else
            {
                leftStyle = BorderMatcher.matchStyle( model, row, row, c1, col - 1, thisData );
            }
        }
        AttributeStore atrs = (AttributeStore)model.getSheet().getStyleStore();
        // A style from above wins over one from the left; when both are -1, copyAlignment receives
        // -1.
        return atrs.copyAlignment( topStyle != -1 ? topStyle : leftStyle );
    }

    @Override
    public Object fetchValue( CalcEvent event, boolean flag )
    {
        // Supplies no value for fetched events.
        return null;
    }

    @Override
    public void markFlags( int[] sheetIndexes, boolean[][] flags )
    {
    }

    @Override
    public int getLayoutMode()
    {
        // Reports the fixed layout mode 100.
        return 100;
    }

    @Override
    public void dispose()
    {
    }
}
