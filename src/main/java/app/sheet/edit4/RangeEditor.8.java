package app.sheet.edit4;
import emo.doors.Range;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import sheet.edit.ActionList;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.layout.page.ObjectStyle;
import app.layout.doc.model.DocumentModel;
import app.layout.doc.model.TextEvent;
import app.border2.TableHelper;

/**
 * Static helpers that shrink, grow and resize the line blocks of a table,
 * splitting rows where a new line height falls inside a row and recording
 * the matching undo edits.
 */
public class RangeEditor
{
    /**
     * Shrinks the line block lp by dy (dy is negative growth, so -dy is the new visible height). A
     * fixed-height line is first stretched to the table's last row. A height that hits a row
     * boundary only moves ranges. Otherwise the row at that height is split in two. Every range
     * change is recorded as an undo edit before it is applied.
     */
    private static void shrinkLine( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart,
	    TextEvent collectEnd, float oldHeight )
    {
	boolean bFixHeight = lp.isFixedHeight();

	Range r0 = lp.getRange();
	int row = r0.getEndRow();
	int firstRow = r0.getStartRow();

	CellStyle cellStyle0 = lp.getTextStyle().getCellStyle();

	int sheetCount = obj.getSheetIndex();
	SheetModel2 sheet = TableHelper.getSheet( doc, sheetCount );

	Object selectionObj = lp.getContent();

	int rules = TableHelper.getSheet( doc, sheetCount ).getAttributeMask( r0.getStart(), r0.getEnd(), 32708 );

	if( bFixHeight )
	{
	    float top = 0;
	    for( int i = 0; i < firstRow; i++ )
		top += obj.getRowHeight( i );

	    // Rows above the line, less dy, exceed the shape height: the last row absorbs the excess
	    // so the table height stays equal to the shape height.
	    if( top - dy > obj.getHeight() )
	    {
		int rr = obj.getLastRow();

		// With a single-row table the line's own row is shrunk directly and the range stays as it
		// is.
		if( firstRow == rr )
		    obj.setRowHeight( row, obj.getRowHeight( row ) - dy );
		else
		{
		    // Example: top 120, dy -30, height 140 and last row 20 give 120+30-140+20 = 30 for the
		    // last row.
		    obj.setRowHeight( rr, top - dy - obj.getHeight() + obj.getRowHeight( rr ) );

		    Range newRBox = new Range( r0.getStartColumn(), r0.getStartRow(), r0.getEndColumn(), obj.getLastRow() );
		    // The old range is cloned before setRange so undo restores the pre-change bounds.
		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lp.getOwner().getIndex(),
				lp.getIndex(), r0.clone(), 1 ) );

		    lp.setRange( newRBox );
		    r0 = newRBox;
		}
	    }
	    else
	    {
		Range newRBox = new Range( r0.getStartColumn(), r0.getStartRow(), r0.getEndColumn(), obj.getLastRow() );
		if ( doc.isUndoRecording() )
		    doc.addUndoEdit( new CellMoveAction( obj, lp.getOwner().getIndex(),
			    lp.getIndex(), r0.clone(), 1 ) );
		lp.setRange( newRBox );

		r0 = newRBox;
	    }
	}

	float realHeight = lp.getHeight();
	float viewHeight = -dy;

	// A requested height at or above the current one (within 0.5) cannot be met by splitting. The
	// line is reduced to its minimum instead, and the method stops.
	if( !bFixHeight && ( viewHeight > realHeight || Math.abs( viewHeight - realHeight ) < 0.5f ) )
	{
	    TextStyle lts = lp.getTextStyle();
	    // The minimum is the vertical insets, but never below 2; e.g. insets 1+0.5 give 2.
	    float minHeight = (float)Math.max( 2, lts.getTopInset() + lts.getBottomInset() );
	    if( realHeight > minHeight )
		shiftSegment( doc, obj, lp, -(realHeight-minHeight), collectStart, collectEnd, oldHeight );
	    return;
	}

 	// The range may have been replaced above, so the column count and first row are read again
 	// from r0.
 	int cols = r0.getColumnCount();

	// the editing line
	firstRow = r0.getStartRow();
	int firstColumn = r0.getStartColumn();
	int lastColumn = r0.getEndColumn();

	// get row style and attr
	CellStyle2 rowStyle2 = TableHelper.getRowStyle( doc, sheetCount, firstColumn, firstRow );

	TextStyle lts = lp.getTextStyle();
	boolean newLine = lts.isNewLine();
	int lineSpace = lts.getLineSpace();
	boolean bSmallCaps = lts.isSmallCaps();

	// The link target is captured before the split so it can be written back onto the moved range.
	SheetStorage cl = getCellLinkTarget( sheet, firstColumn, firstRow );

	// The styles are saved now because moving these cells and their previous lines below resets
	// them; index k belongs to column firstColumn+1+k.
	PageLayout[] cp = null;		  // cells of the other columns of the line
	CellStyle[] tc = null;
	CellStyle[] tc2 = null;

	if( cols > 1 )
	{
	    cp = new PageLayout[ cols - 1 ];		// don't count editor line
	    tc = new CellStyle[ cols - 1 ];
	    tc2 = new CellStyle[ cols - 1 ];

	    for( int i = 0; i < cols - 1; i++ )
	    {
		cp[i] = obj.getCell( r0.getStartColumn()+1+i, row );
		tc[i] = cp[i].getTextStyle().getCellStyle();
		PageLayout prev = cp[i].getPrevious();
		if( prev != null )
		    tc2[i] = prev.getTextStyle().getCellStyle();
	    }
	}

	// newRow is the row in which the new height ends. It is -1 when the height runs past the
	// range, and then the delta loop adds nothing.
	int newRow = -1;
	newRow = findRowIndex( obj, r0, viewHeight );

	float delta = 0;
	for( int i = firstRow; i < newRow; i++ )
	    delta += obj.getRowHeight( i );

	// The height ends inside a row, not on a boundary, so that row is split. Example: rows 20 and
	// 30 with viewHeight 35 give newRow = firstRow+1, delta 20, and that row split into 15 and
	// oldRH-15.
	if ( differsSignificantly( delta, viewHeight ) )
	{
	    int cnt = obj.getColumnCount();

	    float oldRH = getRowHeightInContext( doc, sheetCount, newRow );
	    float h1 = viewHeight - delta;
	    float h2 = oldRH - h1;

	    // split row
	    shiftCellsDown( doc, obj, newRow, 1, collectStart, collectEnd );
	    ActionList ppa = insertColumn( doc, sheetCount, newRow+1);
	    if ( doc.isUndoRecording() )
		doc.addUndoEdit(ppa);

	    obj.setRowHeight( newRow, h1 );
	    obj.setRowHeight( newRow+1, h2 );

	    // set new row style
	    for( int i = 0; i < cnt; i++ )
	    {
		// Cells outside the edited columns that cross the split row grow by one row to cover both
		// halves; fixed-height cells are left alone.
		if( i < firstColumn || i > lastColumn )
		{
		    PageLayout lr0 = obj.getCell( i, newRow );
		    if( lr0 == null || lr0.isFixedHeight() )
			continue;
		    Range RBox = lr0.getRange();

		    Range newRBox = new Range(
			    RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), RBox.getEndRow()+1 );
		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lr0.getOwner().getIndex(),
				lr0.getIndex(), RBox.clone(), 1 ) );
		    lr0.setRange( newRBox );
		    applyRangeChange( doc, sheetCount, newRBox );
		}
		else if( i == firstColumn )
		{
		    Range RBox = lp.getRange();
		    // The edited line now starts below the split and keeps its old span plus the inserted
		    // row.
		    Range newRBox = new Range( RBox.getStartColumn(), newRow+1, RBox.getEndColumn(), RBox.getEndRow()+1 );
		    if ( doc.isUndoRecording() ) {
			doc.addUndoEdit( new CellMoveAction( obj, lp.getOwner().getIndex(),
				lp.getIndex(), RBox.clone(), 1 ) );
		    }
		    // The cached layout is dropped because the range it was computed for no longer holds.
		    lp.setLayoutCache( null );
		    lp.setRange( newRBox );

		    collectStart.markDirty( newTableSelection( obj, lp, collectEnd ) );	// mark dirty
		    applyRangeChange( doc, sheetCount, newRBox );

		    applyCellStyle( doc, sheetCount, newRBox.getStartColumn(), newRBox.getStartRow(), rowStyle2 );
		    // applyCellStyle may replace the text style, so the saved line attributes are put back
		    // afterwards.
		    lts = lp.getTextStyle();
		    lts.setNewLine( newLine );
		    lts.setLineSpace( lineSpace );
		    lts.setSmallCaps( bSmallCaps );
		    lts.setCellStyle( cellStyle0 );
		    lts.setAlignment( lp.getAlignment() );
		    RangeEditor.setObjectAtSelection( doc, sheetCount, lp, rules, selectionObj );

		    RangeEditor.replaceCellObjectWithUndo( doc, sheet, newRBox.getStart(), newRBox.getEnd(), cl );
		}
		else
		{
		    PageLayout lp0 = cp[i-firstColumn-1];
		    PageLayout lp1 = lp0.getPrevious();
		    Range RBox = lp0.getRange();
		    Range newRBox = new Range(
			    i, newRow+1, i, RBox.getEndRow()+1 );
		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lp0.getOwner().getIndex(),
				lp0.getIndex(), RBox.clone(), 1 ) );

		    lp0.setRange( newRBox );

		    lp0.getTextStyle().setCellStyle( tc[i-firstColumn-1] );

		    collectStart.markDirty( newTableSelection( obj, lp0, collectEnd ) );	// mark dirty

		    // The previous line of each other column ends at the upper half, newRow, so the two
		    // lines meet at the split.
		    if( lp1 != null )
		    {
			RBox = lp1.getRange();
			newRBox = new Range(
				RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), newRow );
			if ( doc.isUndoRecording() )
			    doc.addUndoEdit( new CellMoveAction( obj, lp1.getOwner().getIndex(),
				    lp1.getIndex(), RBox.clone(), 1 ) );

			lp1.setRange( newRBox );

			collectStart.markDirty( newTableSelection( obj, lp1, collectEnd ) );	// mark dirty
			applyRangeChange( doc, sheetCount, newRBox );

			lp1.getTextStyle().setCellStyle( tc2[i-firstColumn-1] );
		    }
		}
	    }

	    // One row was added to the table; the undo entry records the last-row change before it is
	    // applied.
	    if ( doc.isUndoRecording() )
		doc.addUndoEdit( new ChartStyle( obj, obj.getLastRow(), obj.getLastRow()+1, 2 ) );

	    obj.setLastRow( obj.getLastRow()+1 );

	    // A fixed-height table records its new size, as a percentage of oldHeight when the height
	    // is relative. The edited line is then cut back to its first row.
	    if( bFixHeight )
	    {
		ObjectStyle aus = obj.getSizeStyle();
		if(aus.isRelativeHeight())
		    aus.setHeight( 100f*obj.getHeight()/oldHeight );
		else
		    aus.setHeight( obj.getHeight() );

		Range RBox = lp.getRange();
		lp.setRange( new Range( RBox.getStartColumn(), RBox.getStartRow(), RBox.getEndColumn(), RBox.getStartRow() ) );
	    }
	}
	else
	{
	    Range RBox = lp.getRange();
	    int boxLine = RBox.getRowCount();
	    int row1 = RBox.getStartRow();

	    int row2 = RBox.getEndRow();
	    // No split is needed. A fixed-height line still spans down to the last row, and the cells
	    // above newRow are separated off.
	    if( bFixHeight )
	    {
		Range newRBox = new Range(
			RBox.getStartColumn(), row1, RBox.getEndColumn(), obj.getLastRow() );
		if ( doc.isUndoRecording() )
		    doc.addUndoEdit( new CellMoveAction( obj, lp.getOwner().getIndex(),
			    lp.getIndex(), RBox.clone(), 1 ) );

		lp.setRange( newRBox );

		if( newRow > row1 )
		    insertCellsAbove( doc, obj, lp, newRow, collectStart, collectEnd );

	    }
	    else if( boxLine > 1 && newRow > row1 && newRow <= row2 )
	    {
		row = newRow;
		insertCellsAbove( doc, obj, lp, row, collectStart, collectEnd );
	    }
	}
    }

    // Returns the row of the range at which the given height ends, or -1 when
    // the height runs past the last row of the range.
    private static int findRowIndex( ShapeNode obj, Range RBox, float vHeight )
    {
	int cnt = RBox.getRowCount();
	int First = RBox.getStartRow();
	int last = RBox.getEndRow();

	// A one-row range always answers its own row, whatever the height.
	if( cnt == 1 )
	    return First;

	for( int i = First; i <= last; i++ )
	{
	    float h = obj.getRowHeight( i );
	    if( Math.abs( vHeight - h ) < 0.5f )
		return i + 1;
	    if( vHeight > h )
		vHeight = vHeight - h;
	    else
		return i;
	}
	return -1;
    }

    // True when the two heights differ by half a unit or more.
    private static boolean differsSignificantly(float a, float b)
    {
	if( (float)Math.abs(b - a) < 0.5f)
	    return false;
	return true;
    }

    /**
     * Always compacts empty lines afterwards.
     */
    private static void growLine( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart, TextEvent collectEnd )
    {
	resizeLineBlock(doc, obj, lp, dy, collectStart, collectEnd, true);
    }

    /**
     * Moves the top edge of line lp by dy by resizing its previous line l1 to h1-dy, splitting a
     * row when that height ends inside one. The first line of a column (index 0) has no previous
     * line and is handled by spanCellAcrossRow.
     */
    private static void resizeLineBlock( DocumentModel doc, ShapeNode obj,
	    PageLayout lp, float dy, TextEvent collectStart, TextEvent collectEnd, boolean compactAfter )
    {
	if( lp.getIndex() == 0 )
	{
	    spanCellAcrossRow(doc, obj, lp, dy, collectStart, collectEnd);
	    return;
	}
	TextStyle lts = lp.getTextStyle();
	CellStyle ots = lts.getCellStyle();

	boolean newLine = lts.isNewLine();
	int lineSpace = lts.getLineSpace();
	boolean bSmallCaps = lts.isSmallCaps();

	Range nodes = lp.getRange();
	int cnt = nodes.getColumnCount();
	int row = nodes.getEndRow();

	int firstColumn = nodes.getStartColumn();
	int lastColumn = nodes.getEndColumn();
	int sheetCount = obj.getSheetIndex();

	CellStyle2 rowStyle2 = TableHelper.getRowStyle( doc, sheetCount, firstColumn, nodes.getStartRow() );

	PageLayout[] cp = null;
	CellStyle[] ts = null;
	CellStyle[] tc2 = null;
	// get the other cells of the merged line
	if( cnt > 1 )
	{
	    cp = new PageLayout[ cnt - 1 ];		// don't count editor line
	    ts = new CellStyle[ cnt - 1 ];
	    tc2 = new CellStyle[ cnt - 1 ];
	    for( int i = 0; i < cnt - 1; i++ )
	    {
		cp[i] = obj.getCell( firstColumn+1+i, row );
		ts[i] = cp[i].getTextStyle().getCellStyle();
		PageLayout prev = cp[i].getPrevious();
		if( prev != null )
		    tc2[i] = prev.getTextStyle().getCellStyle();
	    }
	}

	// l1 - prev line
	PageLayout l1 = lp.getPrevious();

	// l1 must not be null here; index 0 was sent elsewhere above.
	CellStyle ots1 = l1.getTextStyle().getCellStyle();

	float h1 = l1.getHeight();
	float nh = h1 - dy;	// new height of prev line

	float mheight = minSpanHeight(obj, lp);
	// The previous lines cannot give up dy (within 0.5). The line is instead grown by what they
	// can spare above their minimum height, and the method returns.
	if ((float)Math.abs( mheight - dy ) < 0.5f || mheight - dy < 0.0f)
	{
	    TextStyle prevTextStyle = l1.getTextStyle();
	    float min = Math.max(2, prevTextStyle.getTopInset() + prevTextStyle.getBottomInset());
	    if (mheight > min)
		growLine(doc, obj, lp, mheight - min, collectStart, collectEnd);
	    return;
	}

	Range prevNodes = l1.getRange();
	int newRow = -1;
	int row0 = prevNodes.getStartRow();

	newRow = findRowIndex(obj, prevNodes, nh);

	float delta = 0;
	for (int i = row0; i < newRow; i++)
	    delta = delta + obj.getRowHeight(i);

	if( differsSignificantly(delta, nh) )
	{
	    // alloc new row
	    int cnt1 = obj.getColumnCount();

	    float oldRH = getRowHeightInContext( doc, sheetCount, newRow );
	    h1 = nh - delta;
	    float h2 = oldRH - h1;

	    // keep old row style
	    CellStyle cStyle[] = new CellStyle[cnt1];
	    for( int i = 0; i < cnt1; i++ )
	    {
		PageLayout lr0 = obj.getCell( i, newRow );
		if( lr0 == null )
		    cStyle[i] = null;
		else
		    cStyle[i] = lr0.getTextStyle().getCellStyle();
	    }

	    // split row
	    shiftCellsDown( doc, obj, newRow, 1, collectStart, collectEnd );
	    ActionList ppa = insertColumn( doc, sheetCount, newRow+1 );
	    if ( doc.isUndoRecording() )
		doc.addUndoEdit(ppa);

	    obj.setRowHeight( newRow, h1 );
	    obj.setRowHeight( newRow+1, h2 );

	    // set style for new row
	    for( int i = 0; i < cnt1; i++ )
	    {
		if( i < firstColumn || i > lastColumn ) 	// grow line
		{
		    PageLayout lr0 = obj.getCell( i, newRow );
		    if( lr0 == null || lr0.isFixedHeight() )
			continue;
		    Range oldNodes = lr0.getRange();

		    Range newNodes = new Range(
			    oldNodes.getStartColumn(), oldNodes.getStartRow(), oldNodes.getEndColumn(), oldNodes.getEndRow()+1 );
		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lr0.getOwner().getIndex(),
				lr0.getIndex(), oldNodes.clone(), 1 ) );

		    lr0.setRange( newNodes );
		    applyRangeChange( doc, sheetCount, newNodes );

		    if( cStyle[i] != null )
			lr0.getTextStyle().setCellStyle( cStyle[i] );
		}
		else if( i == firstColumn )			// line in editing
		{
		    Range prevBox = l1.getRange();
		    // The edited line now runs from the lower half of the split row to its old end row
		    // plus one.
		    Range newNodes = new Range(
			    firstColumn, newRow+1, lastColumn, row+1 );

		    Range RBox = lp.getRange();

		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lp.getOwner().getIndex(),
				lp.getIndex(), RBox.clone(), 1 ) );

		    lp.setRange( newNodes );

		    collectStart.markDirty( newTableSelection( obj, lp, collectEnd ) );

		    applyRangeChange( doc, sheetCount, newNodes );
		    applyCellStyle( doc, sheetCount, newNodes.getStartColumn(), newNodes.getStartRow(), rowStyle2 );

		    lts = lp.getTextStyle();
		    lts.setCellStyle( ots );
		    lts.setNewLine( newLine );
		    lts.setLineSpace( lineSpace );
		    lts.setSmallCaps( bSmallCaps );
		    lts.setAlignment( lp.getAlignment() );

		    // The previous line ends at the upper half, newRow.
		    Range prevRBox = new Range(
			    prevBox.getStartColumn(), prevBox.getStartRow(), prevBox.getEndColumn(), newRow );

		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, l1.getOwner().getIndex(),
				l1.getIndex(), prevBox.clone(), 1 ) );

		    l1.setRange( prevRBox );

		    collectStart.markDirty( newTableSelection( obj, l1, collectEnd ) );	// mark dirty
		    applyRangeChange( doc, sheetCount, prevRBox );

		    l1.getTextStyle().setAlignment( l1.getAlignment() );
		    l1.getTextStyle().setCellStyle( ots1 );
		}
		else								// grow line
		{
		    PageLayout lp0 = cp[i-firstColumn-1];
		    Range oldNodes = lp0.getRange();
		    Range newNodes = new Range(
			    i, newRow+1, i, row+1 );
		    if ( doc.isUndoRecording() )
			doc.addUndoEdit( new CellMoveAction( obj, lp0.getOwner().getIndex(),
				lp0.getIndex(), oldNodes.clone(), 1 ) );

		    lp0.setRange( newNodes );
		    collectStart.markDirty(newTableSelection(obj, lp0, collectEnd));
		    lp0.getTextStyle().setCellStyle( ts[i-firstColumn-1] );

		    lp0 = lp0.getPrevious();		// prev line
		    if( lp0 != null )
		    {
			oldNodes = lp0.getRange();
			newNodes = new Range(
				oldNodes.getStartColumn(), oldNodes.getStartRow(), oldNodes.getEndColumn(), newRow );
			if ( doc.isUndoRecording() )
			    doc.addUndoEdit( new CellMoveAction( obj, lp0.getOwner().getIndex(),
				    lp0.getIndex(), oldNodes.clone(), 1 ) );

			lp0.setRange( newNodes );

			collectStart.markDirty( newTableSelection( obj, lp0, collectEnd ) );	// mark dirty
			applyRangeChange( doc, sheetCount, newNodes );

			if( lp0.hasAlignment() )
			    lp0.getTextStyle().setAlignment( lp0.getAlignment() );
			lp0.getTextStyle().setCellStyle( tc2[i-firstColumn-1] );
		    }
		}
	    }

	    // add row
	    if ( doc.isUndoRecording() )
		doc.addUndoEdit( new ChartStyle(obj, obj.getLastRow(), obj.getLastRow() + 1, 2) );

	    obj.setLastRow( obj.getLastRow() + 1 );

	    // Only growLine asks for compaction, which removes rows left empty by earlier shrinking.
	    if( compactAfter )
	    {
		compactEmptyLines( doc, obj, collectStart, collectEnd, true );
		TableHelper.refreshLayout( obj );
	    }
	}
	else
	{
	    int col = nodes.getStartColumn();
	    int col0 = nodes.getEndColumn();
	    // The row just above the line; a missing cell there is treated as a single-column range
	    // from row 0.
	    int row1 = nodes.getStartRow() - 1;

	    for( int i = col; i <= col0; i++ )
	    {
		PageLayout lp0 = obj.getCell( i, row1 );		// previous row
		if( lp0 != null )
		    nodes = lp0.getRange();
		else
		    nodes = new Range( i, 0, i, row1 );
		int cnt1 = nodes.getRowCount();
		row = nodes.getStartRow();
		int row2 = nodes.getEndRow();
		// Only multi-row cells spanning newRow are divided, so the boundary lines up with the new
		// top edge.
		if( cnt1 > 1 )
		{
		    if( newRow > row && newRow <= row2 )
		    {
			if( lp0 != null )
			    mergeCellsUp( doc, obj, lp0, newRow, collectStart, collectEnd );
			else
			{
			    lp0 = obj.getCell( i, row1+1 );				// next row
			    mergeCellsDown( doc, obj, lp0, nodes, newRow, collectStart, collectEnd );
			}
		    }
		}
	    }
	}
    }

    // Smallest height of the previous lines above the columns of the given line.
    private static float minSpanHeight(ShapeNode obj, PageLayout l1)
    {
	PageLayout lp0;
	Range nodes = l1.getRange();
	int col0 = nodes.getStartColumn();
	int col = nodes.getEndColumn();
	float mheight = l1.getPrevious().getHeight();
	if (col > col0)
	{
	    int row0 = nodes.getStartRow();
	    for (int i = col0 + 1; i <= col; i++)
	    {
		lp0 = obj.getCell(i, row0);
		if (lp0 != null)
		{
		    float h = lp0.getPrevious().getHeight();
		    mheight = (float)(Math.min(h, mheight));
		}
	    }
	}
	return mheight;
    }
}
