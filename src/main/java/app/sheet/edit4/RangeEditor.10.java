package app.sheet.edit4;

import app.doc.action.ActionContext;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.ChangeEvent2;
import app.doc.attrs.ObjectAnchor;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.border2.BorderResolver;
import app.format2.TableSpec;
import app.model.doc.core.CellRef;
import app.model.doc.core.DocumentModel;
import app.model.doc.core.TextRun;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit4.undo.TableChangeAction;
import app.sheet.edit4.undo.TableStateAction;
import text.lookup.ShortPairTable;
import app.attrs.CellHelper;
import app.border2.TableHelper;
import app.hyperlink.LinkController;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.ArrayList;

/**
 * Manages range editing operations for spreadsheet tables,
 * including resizing, scaling, range insertion, content checks,
 * alternating table formatting, and cell style management.
 */
public class RangeEditor {

    public static boolean editingLocked;

    /**
     * Resizes all columns and rows of a table to match the given width
     * and row scale factor.
     *
     * @param dimWidth     new table width
     * @param dimHeight    scale factor for the row heights
     * @param colWidths    column widths array
     * @param rowHeights   row heights array
     * @param tableNode    the target table object
     * @param scaleColumns true to also adjust the table to its width afterwards
     */
    private static void resizeRows( float dimWidth, float dimHeight,
                                    float[] colWidths, float[] rowHeights,
                                    ShapeNode tableNode, boolean scaleColumns ) {

        ObjectStyle objStyle = tableNode.getStyle();
        float borderLineW = objStyle.getLineWidth();

        // switch to layout mode 3
        objStyle.setLayoutMode( (byte) 3 );

        // compute current table width from columns
        float currW = 0;
        int colCount = colWidths.length;
        for ( int c = 0; c < colCount; c++ ) {
            currW += colWidths[c];
        }

        // Exact float comparison: a width that differs from the column sum only by rounding still
        // takes the resize path.
        if ( dimWidth == currW && dimHeight == 1 ) {
            return;   // no change needed
        }

        // scale columns proportionally
        float colScale = dimWidth / tableNode.getWidth();

        for ( int c = 0; c < colCount; c++ ) {
            tableNode.setWidthAt( c, (float) ( tableNode.getWidthAt( c ) * colScale ) );
        }

        int rowCount = rowHeights.length;

        // Row heights are always rebuilt from the rowHeights array, not from the node's current
        // heights, so rowHeights must hold one entry per table row.
        if ( borderLineW > 0 ) {
            // adjust rows for border line widths
            for ( int r = 0; r < rowCount; r++ ) {
                LineStyle tmp;
                tmp =
                    tableNode.getRowAt( r ).getLineStyle();
                tmp.setStyleIndex( 0 );
                // The first and last rows lose 1.5 border widths, inner rows lose one. With a
                // height of 20, a border of 2 and a scale of 1, edge rows become 17 and inner rows
                // 18.
                if ( r == 0 || r == rowCount - 1 ) {
                    tableNode.setHeightAt( r, (float) ( ( rowHeights[r] - ( 1.5f * borderLineW ) ) * dimHeight ) );
                }
                else {
                    tableNode.setHeightAt( r, (float) ( ( rowHeights[r] - borderLineW ) * dimHeight ) );
                }
            }
        }
        else {
            for ( int r = 0; r < rowCount; r++ ) {
                tableNode.getRowAt( r ).getLineStyle().setStyleIndex( 0 );
                tableNode.setHeightAt( r, (float) ( rowHeights[r] * dimHeight ) );
            }
        }

        // recalculate layout and adjust to the table width
        TableHelper.layoutTableRows( tableNode );
        if ( scaleColumns ) {
            TableHelper.adjustHeight( tableNode, tableNode.getWidth() );
        }

        markFormatChanged( tableNode );
    }

    /**
     * Scales rows and columns of a table by independent scale factors.
     *
     * @param colScaleFactor multiplier for column widths
     * @param rowScaleFactor multiplier for row heights
     * @param colWidths      original column widths
     * @param rowHeights     original row heights
     * @param tableNode      the target table object
     * @param totalHeight    size passed on to the layout refresh
     */
    public static void scaleRowsAndColumns( float colScaleFactor, float rowScaleFactor,
                                            float[] colWidths, float[] rowHeights,
                                            ShapeNode tableNode, float totalHeight) {

        ObjectStyle objStyle = tableNode.getStyle();

        // switch to layout mode 3
        objStyle.setLayoutMode( (byte) 3 );

        // compute current table width
        float currW = 0;
        int colCount = colWidths.length;

        for ( int c = 0; c < colCount; c++ ) {
            currW += colWidths[c];
        }

        // This check runs after the layout mode is already set, so even a call that changes
        // nothing leaves the table in mode 3; currW is computed but unused.
        if ( colScaleFactor == 1 && rowScaleFactor == 1 ) {
            return;
        }

        // scale columns
        for ( int c = 0; c < colCount; c++ ) {
            // Columns scale from the node's current widths, while rows below scale from the passed
            // rowHeights; calling this twice compounds the column scaling but not the row scaling.
            tableNode.setWidthAt( c, tableNode.getWidthAt( c ) * colScaleFactor );
        }

        // scale rows
        int rowCount = rowHeights.length;

        for ( int r = 0; r < rowCount; r++ ) {
            tableNode.setHeightAt( r, rowHeights[r] * rowScaleFactor );
        }

        refreshLayout( tableNode, totalHeight );

        TableHelper.adjustHeight( tableNode, totalHeight );

        markFormatChanged( tableNode );
    }

    /**
     * Resizes the table by scaling its columns and rows
     * to match the given target dimensions.
     *
     * @param dimWidth  new table width
     * @param dimHeight new table height
     * @param tableNode the target table object
     */
    public static void resizeTable( float dimWidth, float dimHeight, ShapeNode tableNode ) {
        // switch to layout mode 3
        tableNode.getStyle().setLayoutMode( (byte) 3 );

        float currW = tableNode.getWidth();
        float currH = tableNode.getHeight();

        if ( dimWidth == currW && dimHeight == currH ) {
            return;
        }

        // compute scale factors
        float hScale = dimWidth / currW;
        // currW or currH of zero yields an infinite or NaN factor that is written into every
        // column and row.
        float vScale = dimHeight / currH;

        int rowCount = tableNode.getRowCount();
        int colCount = tableNode.getColumnCount();

        // scale all columns but the last one
        for ( int c = 0; c < colCount - 1; c++ ) {
            tableNode.setWidthAt( c, tableNode.getWidthAt( c ) * hScale );
        }

        // scale rows
        for ( int r = 0; r < rowCount; r++ ) {
            tableNode.setHeightAt( r, tableNode.getHeightAt( r ) * vScale );
        }

        TableHelper.layoutTableRows( tableNode );

        markFormatChanged( tableNode );
    }

    /**
     * Converts a range of paragraphs into a new table, one paragraph per cell.
     *
     * @param startCP        start character position
     * @param endCP          end character position
     * @param insertPos      position for insertion
     * @param mainDoc        the main document model
     * @param insertParams   table specification with rows/cols and distribution
     * @param totalWidth     width distributed over the columns, ignored if not positive
     * @param adjustSeries   true to copy the rows with series handling
     * @return               the newly created table object
     */
    public static ShapeNode insertTableRange( long startCP, long endCP,
                                              CellRef insertPos, DocumentModel mainDoc,
                                              TableSpec insertParams, float totalWidth,
                                              boolean adjustSeries ) {
        LinkController linkCtrl;

        linkCtrl = new LinkController( mainDoc );

        long linkStart = linkCtrl.findLinkStart( startCP, startCP );
        // Searches from endCP - 1, the last character inside the range, so a range of length zero
        // looks one character before startCP.
        long linkEnd = linkCtrl.findLinkEnd( endCP - 1, endCP - 1, endCP - 1 );

        // && binds tighter than ||, so this reads (linkStart != -1 && linkStart < startCP) ||
        // linkEnd > endCP: a link end past endCP sets the flag even when no link start was found.
        if ( linkStart != -1 && linkStart < startCP || linkEnd > endCP ) {
            // The flag is static and shared by every caller; each call to this method overwrites
            // it before the table is built.
            editingLocked = true;
        }
        else {
            editingLocked = false;
        }

        ShapeNode tableObj;
        try {
            mainDoc.beginUpdate();

            // resolve cell range
            int paraStart;
            int paraEnd;
            TextRun cp;
            cp = Searcher.findRun( mainDoc, startCP,
                                                    ( endCP - startCP ) );
            paraStart = (int) cp.getParagraphIndex( mainDoc, startCP );
            paraEnd = (int) cp.getParagraphIndex( mainDoc, endCP );

            // get cell format manager
            CellFormat cellFmt;
            cellFmt = mainDoc.getCellFormat();

            DoorData srcCell;
            srcCell = cp.getDoorData( mainDoc );

            // obtain sheet model
            int tableIdx;
            // The index returned here is used as the index of the new sheet, so it must be read
            // before any table is added to the document.
            tableIdx= TableHelper.getRowCount( mainDoc );

            SheetModel2 sheet;
            sheet= TableHelper.getSheetAt( mainDoc, tableIdx);

            DoorData srcDoors;
            srcDoors = sheet.getDoorData();

            Integer rowIdx;
            rowIdx = paraStart;

            int rows, cols;
            rows = insertParams.getRowCount();
            // getLastColumn is zero-based, hence the + 1; with a last column of 2 the table has 3
            // columns.
            cols = insertParams.getLastColumn() + 1;

            // determine default cell style
            int defaultStyleIdx;
            defaultStyleIdx = createDefaultCellFormat( mainDoc, tableIdx,
                false );

            // copy content rows to insertion range
            if ( adjustSeries ) {

                for (int r= 0; r < rows; ++r) {
                    for (int c= 0; c < cols; ++c) {
                        // temp[0] is filled by copyRowsWithSeries with the last paragraph it
                        // consumed, so the next cell starts right after it and one cell may take
                        // several paragraphs.
                        int[] temp = {rowIdx, paraEnd};
                        RowSpanElement copied = copyRowsWithSeries(mainDoc, srcCell,
                            srcDoors, rowIdx, temp);
                        Integer lastRow = temp[0];

                        // apply default style and copied content
                        sheet.setCellStyleAt( r, c, defaultStyleIdx );
                        TableHelper.setCellValueStyle( sheet, r, c, copied );
                        rowIdx = lastRow.intValue() + 1;
                    }
                }
            }
            else {
                for ( int r = 0; r < rows; ++r ) {
                    for ( int c = 0; c < cols; ++c ) {
                        RowSpanElement copied = copyRows( mainDoc, srcCell, srcDoors,
                                           rowIdx );

                        // apply default style and copied content
                        sheet.setCellStyleAt( r, c, defaultStyleIdx );
                        TableHelper.setCellValueStyle( sheet, r, c, copied );
                        // Without series handling each cell takes exactly one paragraph, so rows *
                        // cols paragraphs are read starting at paraStart.
                        rowIdx = rowIdx.intValue() + 1;
                    }
                }
            }

            // reset row styles and heights
            for ( int r = 0; r < rows; ++r ) {
                resetCellStyleWithUndo( mainDoc, tableIdx, r, true );
                setRowHeight( mainDoc, tableIdx, r, 0 );
            }

            // distribute column widths
            if ( totalWidth > 0 ) {
                for ( int c = 0; c < cols - 1; ++c ) {
                    setColumnWidth( mainDoc, tableIdx, c,
                                      totalWidth / ( cols - 1 ) );
                }

                setColumnWidth( mainDoc,tableIdx, cols - 1, 12 );
            }

            // register new table object
            String blanktext;
            blanktext = "\n";

            tableObj = new TableObject( startCP, tableIdx, 0, 0,
                                        rows - 1, cols - 1 );

            TableHelper.resetTableStyle( tableIdx, mainDoc );

            int objectID;
            // The returned ID is stored as the value of sprm 16048 on the right run below, which
            // is how removeTable later finds this object again.
            objectID = mainDoc.getObjectStore().registerObject( 89, tableObj );

            // attach object and build paragraph content
            tableObj.attachTo( mainDoc );
            tableObj.setAlignParams( new AlignParams( tableObj ) );
            tableObj.getSelectedShapes();

            ChangeEvent2 changeEvent;
            changeEvent = new ChangeEvent2( mainDoc,startCP, 1, 1, 0);

            TextRun[] insertRuns = { cp };
            changeEvent.setRuns( insertRuns );

            TextRun[] tmpRun;
            tmpRun = TextEditUtil.insertText(changeEvent, blanktext, insertPos);

            TextRun tmpRunLeft = tmpRun[0];
            TextRun tmpRunRight = tmpRun[1];

            // Sprm -311 with value 0 is added to the left run's paragraph sprms, while the right
            // run keeps the object reference.
            short[] sprms = SprmUtil.buildSprm( tmpRunLeft.getParagraphSprms(mainDoc), -311, 0 );

            short[] spes = SprmUtil.buildSprm(tmpRunRight.getSprms(), 16048, objectID );
            tmpRunRight.setSprms(spes);

            tableObj.setTextRun(tmpRunLeft);
            AttributeSet2 sprmset = new AttributeSet2(sprms);
            if (tableObj.getStyle().getMode() == 0) {
                cellFmt.mergeAttributes(sprmset, 0);
            }
            else {
                cellFmt.mergeAttributes(sprmset, 2);
            }
            cellFmt.applyAttributes(sprmset, 0);
            tmpRunLeft.setAttributes(cellFmt.createAttributes(tmpRunLeft, null, sprmset), mainDoc);
            // The left run gets the same sprms as the right run, replacing the paragraph sprms
            // used to build its attributes just above.
            tmpRunLeft.setSprms(spes);

            // update cell content references
            TextRun[][] cellContent = new TextRun[1][2];

            cellContent[0][0] = tmpRunLeft;
            cellContent[0][1] = tmpRunRight;

            // record undo action for table creation
            if (mainDoc.isUndoEnabled()) {
                mainDoc.addUndoEdit(new TableChangeAction( mainDoc, tableObj, startCP,
                        endCP, cellContent, true, 1, adjustSeries ) );
            }

            // Passes paraEnd - paraStart as the paragraph count, one less than
            // insertSingleRowTable passes for the same range.
            updateCellData(startCP, cp, paraStart, changeEvent, cellContent, paraEnd - paraStart);

            // apply layout mode and column widths
            if ( insertParams != null ) {
                if ( insertParams.getWidthMode() == 0 ) {
                    if ( insertParams.getColumnWidth() > 0 ) {
                        // Every column gets the same percentage value from the spec; mode 3 is set
                        // before applyPercentages so the percentages take effect.
                        tableObj.getStyle().setLayoutMode( (byte) 3 );

                        int colCnt;
                        colCnt = tableObj.getColumnCount();

                        float[] percentages = new float[ colCnt ];
                        for ( int ltmp = 0; ltmp < colCnt; ++ltmp ) {
                            percentages[ltmp] =
                                insertParams.getColumnWidth();
                        }

                        applyPercentages( tableObj, percentages );
                    }
                    else {
                        tableObj.getStyle().setLayoutMode( (byte) 4 );
                    }
                }
                else if ( insertParams.getWidthMode() == 1 ) {
                    tableObj.getStyle().setLayoutMode( (byte) 0 );
                }
                else if ( insertParams.getWidthMode() == 2 ) {
                    tableObj.getStyle().setLayoutMode( (byte) 1 );
                }
            }

            int indent = CellHelper.getCellIndent(mainDoc, endCP);

            // Only an indent value of 4 is copied into the border mode of every cell; other values
            // leave cell borders unchanged.
            if ( indent == 4 ) {
                for ( int r = 0; r < rows; ++r ) {
                    for ( int c = 0; c < cols; ++c ) {
                        tableObj.getCellAt( r,c).getCellStyle().setBorderMode( (byte) indent );
                    }
                }
            }

            tableObj.getStyle().setCommitted(true);

            ( (WpDocument) mainDoc).fireInsertUpdate(changeEvent);

            cellFmt.endEdit();
        }
        finally {
            // endUpdate runs even if building the table fails, so a beginUpdate is never left
            // open; addTable below runs only on success.
            mainDoc.endUpdate();
        }

        // notify observers
        TableHelper.addTable( mainDoc, tableObj );

        return tableObj;
    }

    /**
     * Moves the cell content into the document, limiting the count
     * when the range reaches the row limit of the text run.
     *
     * @param startCP     start character position
     * @param cp          text run at the cell location
     * @param paraStart   paragraph start index
     * @param changeEvent the change event to record
     * @param cellContent the cell content array
     * @param offset      number of paragraphs in the range
     */
    private static void updateCellData( long startCP, TextRun cp,
                                        int paraStart, ChangeEvent2 changeEvent,
                                        TextRun[][] cellContent, int offset ) {
        int ltmp = paraStart + offset - 1;
        int endlimit;
        endlimit = ( (RowSpanElement) cp ).getRowLimit();

        // The count is capped so the replaced paragraphs never run past the text run's row limit;
        // a range reaching the limit uses endlimit - 1 instead of offset.
        if ( ltmp >= endlimit ) {
            BorderResolver.replaceContent( startCP, cp, paraStart, cellContent,
                              endlimit - 1, changeEvent );
        }
        else {
            BorderResolver.replaceContent( startCP, cp, paraStart, cellContent,
                              offset, changeEvent );
        }
    }

    /**
     * Returns the paragraph index at the given character position.
     *
     * @param mainDoc the main document model
     * @param shape   the character position
     * @param cp      the length of the range to search
     * @return        the paragraph index
     */
    public static int getRowIndex(DocumentModel mainDoc, long shape, long cp) {

        TextRun cp2;

        cp2 = Searcher.findRun( mainDoc, shape,cp);

        return (int) cp2.getParagraphIndex(mainDoc, shape);
    }

    /**
     * Converts a range of paragraphs into a single-row table with two cells,
     * registering it as a shape object and updating the document model.
     *
     * @param startCP        start character position
     * @param endCP          end character position
     * @param insertPos      position for insertion
     * @param mainDoc        the main document model
     * @param insertParams   table specification with rows/cols and distribution
     * @return               the newly created single-row table
     */
    public static ShapeNode insertSingleRowTable( long startCP, long endCP,
            CellRef insertPos,
            DocumentModel mainDoc,
            TableSpec insertParams) {
        ShapeNode tableObj;

        try {

            mainDoc.beginUpdate();

            // get cell format manager
            CellFormat cellFmt;

            cellFmt = mainDoc.getCellFormat();

            // resolve cell range
            TextRun cp;
            cp = Searcher.findRun( mainDoc, startCP,
                                                    ( endCP - startCP ) );

            int paraStart;
            int paraEnd;
            paraStart = (int) cp.getParagraphIndex( mainDoc, startCP );
            paraEnd = (int) cp.getParagraphIndex( mainDoc, endCP );

            DoorData srcCell;
            srcCell = cp.getDoorData( mainDoc );

            // obtain sheet model
            int tableIdx;

            tableIdx= TableHelper.getRowCount( mainDoc );

            DoorData srcDoors;
            srcDoors = TableHelper.getDoorsAt( tableIdx, mainDoc );

            SheetModel2 sheet;
            sheet= TableHelper.getSheetAt( mainDoc, tableIdx);

            initTableStyle( mainDoc, tableIdx, toCellStyle( mainDoc.getObjectStore() ), true );

            // Sets paired integer and float attributes in group 203 before any cell is filled, so
            // the default cell format computed next sees them.
            srcDoors.setIntAttribute( 203, 18, 0 );
            srcDoors.setFloatAttribute( 203, 20, 0.5f );
            srcDoors.setIntAttribute( 203, 21, 0 );
            srcDoors.setFloatAttribute( 203, 23, 0.5f );

            // compute default cell style
            int defaultStyleIdx;
            defaultStyleIdx = createDefaultCellFormat( mainDoc, tableIdx,
                false );

            int[] temp = new int[1];
            temp[0] = 0;

            // first cell takes all paragraphs but the last, second cell the last one
            TableHelper.setCellValueStyle( sheet, 0, 0, copyRowRange( mainDoc, srcCell, srcDoors,
                  paraStart, paraEnd - 1, temp ) );
            sheet.setCellStyleAt( 0, 0, defaultStyleIdx );
            // The second cell always holds just the paragraph at paraEnd and gets no explicit cell
            // style.
            TableHelper.setCellValueStyle( sheet, 0, 1, copyRows( mainDoc, srcCell, srcDoors, paraEnd ) );

            setRowHeight( mainDoc, tableIdx, 0, 0 );

            resetCellStyleWithUndo( mainDoc,tableIdx, 0, true);

            // create table object
            String blanktext;
            blanktext = "\n";

            tableObj = new TableObject( startCP, tableIdx, 0, 0, 0, 1 );

            TableHelper.resetTableStyle( tableIdx, mainDoc );

            int objectID;
            objectID = mainDoc.getObjectStore().registerObject( 89, tableObj );

            tableObj.attachTo( mainDoc );
            tableObj.setAlignParams( new AlignParams( tableObj ) );
            tableObj.getSelectedShapes();

            ChangeEvent2 changeEvent;

            changeEvent = new ChangeEvent2( mainDoc,startCP, 1, 1, 0);

            TextRun[] insertRuns = { cp };
            changeEvent.setRuns( insertRuns );

            TextRun[] tmpRun;
            tmpRun = TextEditUtil.insertText(changeEvent, blanktext, insertPos);

            TextRun tmpRunLeft = tmpRun[0];
            TextRun tmpRunRight = tmpRun[1];

            short[] sprms = SprmUtil.buildSprm( tmpRunLeft.getParagraphSprms(mainDoc), -311, 0 );

            short[] spes = SprmUtil.buildSprm(tmpRunRight.getSprms(), 16048, objectID );
            tmpRunRight.setSprms(spes);

            tableObj.setTextRun(tmpRunLeft);
            AttributeSet2 sprmset = new AttributeSet2(sprms);
            if (tableObj.getStyle().getMode() == 0) {
                cellFmt.mergeAttributes(sprmset, 0);
            }
            else {
                cellFmt.mergeAttributes(sprmset, 2);
            }
            cellFmt.applyAttributes(sprmset, 0);
            tmpRunLeft.setAttributes(cellFmt.createAttributes(tmpRunLeft, null, sprmset), mainDoc);
            tmpRunLeft.setSprms(spes);

            // update cell content references
            TextRun[][] cellContent = new TextRun[1][2];

            cellContent[0][0] = tmpRunLeft;
            cellContent[0][1] = tmpRunRight;

            // record undo action for table creation
            if (mainDoc.isUndoEnabled()) {
                mainDoc.addUndoEdit(new TableChangeAction( mainDoc, tableObj, startCP,
                        endCP, cellContent, temp[0] == 1, 1, false ) );
            }

            updateCellData(startCP, cp, paraStart, changeEvent, cellContent, paraEnd - paraStart + 1);

            // apply layout mode and column widths
            if ( insertParams != null ) {
                if ( insertParams.getWidthMode() == 0 ) {
                    if ( insertParams.getColumnWidth() > 0 ) {
                        tableObj.getStyle().setLayoutMode( (byte) 3 );

                        int colCnt;
                        colCnt = tableObj.getColumnCount();

                        float[] percentages = new float[ colCnt ];
                        for ( int ltmp = 0; ltmp < colCnt; ++ltmp ) {
                            percentages[ltmp] =
                                insertParams.getColumnWidth();
                        }

                        applyPercentages( tableObj, percentages );
                    }
                    else {
                        tableObj.getStyle().setLayoutMode( (byte) 4 );
                    }
                }
                else if ( insertParams.getWidthMode() == 1 ) {
                    tableObj.getStyle().setLayoutMode( (byte) 0 );
                }
                else if ( insertParams.getWidthMode() == 2 ) {
                    tableObj.getStyle().setLayoutMode( (byte) 1 );
                }
            }

            tableObj.getStyle().setCommitted(true);

            ( (WpDocument) mainDoc).fireInsertUpdate(changeEvent);

            cellFmt.endEdit();
        }
        finally {
            mainDoc.endUpdate();
        }

        // refresh view and register table
        long start;
        start = tableObj.getStartTime();
        ViewRefresher.refreshRange( mainDoc, start,
                                             tableObj.getEndTime() - start );

        ShapeNode parent;
        parent = (ShapeNode) tableObj.getParentNode();

        // A table nested in another table is refreshed through its enclosing cell; a top-level
        // table invalidates its anchor character and everything after its end.
        if ( parent != null ) {
            // refresh the cell of the enclosing table
            PageLayout nd;
            nd = parent.getCellAtPosition( startCP, mainDoc );

            ArrayList<PageLayout> view;
            view = new ArrayList<PageLayout>( 1 );
            view.add( nd );

            ViewRefresher.refreshCells( mainDoc, parent.getAnchor().getPosition(),
                                             view );
        }
        else {
            ViewRefresher.invalidateRange( (WpDocument) mainDoc, startCP, 1 );
            ViewRefresher.invalidateFrom( (WpDocument) mainDoc, tableObj.getEndTime() );
        }

        TableHelper.addTable( mainDoc, tableObj );

        return tableObj;
    }

    /**
     * Removes a table object from the document, putting its cell content
     * back as plain paragraphs, and optionally removes nested tables as well.
     *
     * @param obj             the table object to remove
     * @param levelByLevel   true to remove nested tables recursively
     */
    public static void removeTable( ShapeNode obj,
                                            boolean levelByLevel) {
        long start;
        start = obj.getStartTime();

        long end;
        end = obj.getEndTime();

        DocumentModel doc;
        doc = obj.getDoor();

        int keepnode;
        // Reads the object ID that insertion stored under sprm 16048 on the owning run; it is used
        // to clear the object store entry after removal.
        keepnode = ShortPairTable.lookup( obj.getOwner().getSprms(), 16048 );

        try {
            // begin edit
            doc.beginUpdate();

            ShapeNode table;
            table= (ShapeNode) obj.getParentNode();

            TextRun cp;

            // A top-level table finds its run from the document, a nested one from the enclosing
            // cell's content; either way the run must be a RowSpanElement for the casts below.
            if ( table == null ) {
                cp = TextEditUtil.getRunAt( doc, start );
            }
            else {
                cp = (RowSpanElement)
                     table.getCellAtPosition( start, doc ).getContent();
            }

            int selection;
            selection = Searcher.findParagraph( doc,
                                                       ( (RowSpanElement) cp ).getParagraphs(),
                                                       ( (RowSpanElement) cp ).getStartParagraph( doc ),
                                                       ( (RowSpanElement) cp ).getEndParagraph( doc ),
                                                       start );

            DoorData sheet;
            sheet= TableHelper.getDoorsAt( obj.getIndex(), doc );

            int rcnt;
            rcnt = obj.getCount();

            int length;
            length = 0;

            ArrayList savecp;
            savecp = new ArrayList();

            // start and end paragraph of each cell, -1 for cells without content
            int[][][] spcs = new int[rcnt][obj.getSpan() + 1][2];
            for ( int rindx = 0; rindx < rcnt; rindx++ ) {
                for ( int cindx = 0; cindx < obj.getSpan() + 1; cindx++ ) {
                    spcs[rindx][cindx][0] = -1;
                    spcs[rindx][cindx][1] = -1;
                }
            }

            ArrayList alltables = new ArrayList();

            // collect the paragraphs of every cell
            for ( int rindx = 0; rindx < rcnt; rindx++ ) {
                ContainerNode row;
                row = obj.getRowAt( rindx );

                int cellCount;
                cellCount = row.getCount();

                for ( int cindx = 0; cindx < cellCount; cindx++ ) {
                    Object content = row.getItemAt( cindx ).getContent();

                    if ( content != null ) {
                        RowSpanElement ocp = (RowSpanElement) content;
                        int rspan = ocp.getStartParagraph( doc );
                        int cspan = ocp.getEndParagraph( doc );
                        spcs[rindx][cindx][0] = rspan;
                        spcs[rindx][cindx][1] = cspan;

                        // The end paragraph is exclusive: a cell spanning paragraphs 4 to 7 saves
                        // paragraphs 4, 5 and 6.
                        for ( ; rspan < cspan; rspan++ ) {
                            ShapeNode cinftab;
                            // Tables anchored inside cell paragraphs are collected so they can be
                            // removed after this one when levelByLevel is true.
                            cinftab = TableHelper.createTableFromCell( (ObjectAnchor) CellLookup.getItem(
                                sheet, rspan, 0 ),doc );

                            if ( cinftab != null ) {
                                alltables.add( cinftab );
                            }

                            int addNoEnter;
                            addNoEnter = CellLookup.getItemCount( sheet,
                                    rspan );

                            TextRun[] temp = new TextRun
                                                           [addNoEnter];
                            for ( int i1 = 0; i1 < addNoEnter; i1++ ) {
                                temp[i1] = (TextRun) CellLookup.getItem(
                                    sheet,
                                    rspan,
                                    i1);
                            }

                            savecp.add( temp );
                        }
                    }
                }
            }

            int length2;

            length2 = savecp.size();

            TextRun[][] cellContent = new TextRun[ length2 ][];
            for ( int kk = 0; kk < length2; kk++ ) {
                cellContent[kk] = (TextRun[]) savecp.get(kk);
            }

            // build change event for the view
            ChangeEvent2 changeEvent;

            changeEvent = new ChangeEvent2( doc,start, end -
                start,
                1, 0 );

            TextRun[] tmpruns = { cp };

            changeEvent.setRuns( tmpruns );

            Object edit = null;

            // record undo action for table removal
            if ( doc.isUndoEnabled() ) {
                // The undo action is recorded before the content is replaced, so it captures the
                // state the table still holds.
                doc.addUndoEdit(new TableChangeAction(
                    doc, cp,
                    obj, start, end, selection,
                    1, cellContent.length, spcs, keepnode,
                    2 ) );
            }

            BorderResolver.replaceContent( start, cp,
                                          selection,
                                          cellContent, 1, changeEvent );

            // update document and fire change event
            ( (WpDocument) doc).fireInsertUpdate( changeEvent );

            TableHelper.getTables( doc
                ).remove( obj );

            // The object store entry is cleared only if present, so removing a table twice does
            // not fail here.
            if ( CellLookup.getItem( doc.getObjectStore(),
                                   89, keepnode ) != null ) {
                CellLookup.setItem( doc, doc.getObjectStore(), 89,
                                            keepnode, null );
            }

            // Nested tables are removed after this table's content is restored, each inside its
            // own update; alltables is never null here.
            if ( levelByLevel && alltables != null ) {
                for (int i2 = 0, length3 = alltables.size(); i2 < length3; i2++) {
                    if ( alltables.get( i2 ) != null ) {
                        removeTable(
                            (ShapeNode) alltables.get( i2 ), true );
                    }
                }

                alltables.clear();
            }
        }
        finally {
            doc.endUpdate();
        }
    }

    /**
     * Checks if a table has any content outside of the specified row range.
     *
     * @param tabledir the table shape to check
     * @param topsheetindex the top row index (inclusive)
     * @param bottomsheetindex the bottom row index (inclusive)
     * @param selection the cell selection index
     * @return true if content exists outside the specified row range
     */
    protected static boolean hasContentOutside( ShapeNode tabledir,
                                       int topsheetindex,
                                       int bottomsheetindex,
                                       int selection ) {
        int top;
        top = tabledir.getStartRow();

        int bottom;
        bottom = tabledir.getEndRow();

        DocumentModel doc;
        doc = tabledir.getDoor();

        int col;
        col = tabledir.getIndex();

        // Only rows between the table's start and end rows are checked, so content outside that
        // span is never seen.
        for ( int ii = top; ii <= bottom; ii++ ) {
            if ( ( ii < topsheetindex || ii > bottomsheetindex )
                 && getCellObject( doc,col,ii,selection ) != null ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies alternating row and column sizes to create a striped table pattern.
     *
     * @param tableNode      the table object to modify
     * @param oddColWidth    width for the first and every second column after it
     * @param evenColWidth   width for the other columns, 0 to use oddColWidth
     * @param oddRowHeight   height for the first and every second row after it
     * @param evenRowHeight  height for the other rows, 0 to use oddRowHeight
     */
    public static void applyAlternatingSizes(ShapeNode tableNode, float oddColWidth, float evenColWidth,
         float oddRowHeight, float evenRowHeight) {

        tableNode.getStyle().setLayoutMode( (byte) 3 );

        // Refresh is turned off before the sizes change; layoutTableRows below recomputes the
        // layout once at the end.
        tableNode.getStyle().setNeedsRefresh( false );

        int rows, cols;
        rows = tableNode.getRowCount();
        cols = tableNode.getColumnCount();

        for (int i = 0; i < rows; i++) {
            ContainerNode aRow = tableNode.getRowAt(i);

            LineStyle dl = aRow.getLineStyle();
            dl.setStyleIndex( 1 );
            dl.setVisible(false);

            float rowHeight;
            // Index 0 counts as odd: rows 0, 2, 4 take oddRowHeight, and rows 1, 3 take
            // evenRowHeight unless it is 0.
            if ( i % 2 == 0 ) {
                rowHeight = oddRowHeight;
                tableNode.setHeightAt( i, rowHeight );
            }
            else {
                if ( evenRowHeight != 0 ) {
                    rowHeight = evenRowHeight;
                    tableNode.setHeightAt( i, rowHeight );
                }
                else {
                    rowHeight = oddRowHeight;
                    tableNode.setHeightAt( i, rowHeight );
                }
            }

            int cellCount;
            cellCount = aRow.getCount();

            for ( int j = 0; j < cellCount; j++ ) {
                aRow.getItemAt( j ).getCellStyle().setFillPattern( 1 );
            }
        }

        // set sizes for columns
        for ( int i = 0; i < cols; i++ ) {
            if ( i % 2 == 0 ) {
                tableNode.setWidthAt( i, oddColWidth );
            }
            else {
                if ( evenColWidth != 0 ) {
                    tableNode.setWidthAt( i,
                                              evenColWidth );
                }
                else {
                    tableNode.setWidthAt( i,
                                              oddColWidth );
                }
            }
        }

        TableHelper.layoutTableRows( tableNode );

        markFormatChanged( tableNode );
    }

    /**
     * Always returns null.
     *
     * @param obj           the reference object
     * @param nd            the current cell
     * @param paraIterator  another cell
     * @return              null
     */
    public static PageLayout[][] getBorderStyles( ShapeNode obj,
                                               PageLayout nd,
                                               PageLayout paraIterator) {
        return null;
    }

    /**
     * Clears the style flag of a cell and removes the cell object
     * at its position in the table's sheet.
     *
     * @param doc      the document model
     * @param obj      the sheet table object
     * @param nd       the cell to reset
     */
    public static void resetCellStyle(DocumentModel doc, ShapeNode obj, PageLayout nd) {

        nd.getCellStyle().setHasStyle( false );

        SheetModel2 sheet = TableHelper.getSheetAt( doc, obj.getIndex() );
        CellRange range = nd.getRange();

        // Passing null clears the cell object at the cell's row and column in the sheet.
        replaceCellObjectWithUndo( doc, sheet, range.getRow(),
                                range.getColumn(), null );
    }

    /**
     * Clears the highlight of a cell, recording an undo action if enabled.
     *
     * @param doc      the document model
     * @param tablenode the sheet table object
     * @param cell     the cell to clear
     */
    public static void clearCellFormat(DocumentModel doc, ShapeNode tablenode,
                                        PageLayout cell ) {
        // add undo action if active
        if ( doc.isUndoEnabled() ) {
            // The old highlight state and colour are recorded before being cleared so undo can
            // restore them.
            doc.addUndoEdit(new TableStateAction( cell,
                                                                    cell.getCellStyle().isHighlighted(),
                                                                    false,
                                                                    cell.getCellStyle().getHighlightColor(),
                                                                    0 ) );
        }

        // reset highlight flag and color
        cell.getCellStyle().setHighlighted(false);
        cell.getCellStyle().setHighlightColor(0);
    }

    /**
     * Clears the given range of tables, optionally only when the
     * application options allow it.
     *
     * @param startRow       the start position
     * @param endRow         the end position
     * @param doc            the document model
     * @param level          true to check the options first
     */
    public static void refreshIfEnabled(long startRow, long endRow, DocumentModel doc, boolean level) {

        boolean ret = true;

        if (level) {
            ret = doc.getMainControl().getView().getSettings().getTableOptions().isAutoClearEnabled();
        }

        if (ret) {
            TableHelper.clearRangeInTable( startRow, endRow, doc );
        }
    }

    /**
     * Applies the given row heights to the table holding the ranges,
     * then splits the cell range.
     *
     * @param actionEvent  the triggering action context
     * @param sheetModel   the document model
     * @param range        array of range positions
     * @param actionEvent2 true to apply the row heights
     * @param level        the number of rows involved
     * @param selection    the cell selection index
     * @param rheight      array of row heights to apply
     */
    public static long[] adjustSpans(ActionContext actionEvent, DocumentModel sheetModel,
                long[] range, boolean actionEvent2,
                int level,
                int selection,
                float[] rheight ) {

        // Heights are applied only when requested, more than one row is involved and the row count
        // covers at least half the range entries; otherwise the range goes straight to splitting.
        if ( actionEvent2 && level > 1 && level >=
            range.length / 2 ) {

            int l = rheight.length;

            // find the table
            ShapeNode tableshape =
                            TableHelper.getTableForRanges( sheetModel, range );

            if ( tableshape == null ) {
                // Without a table holding the ranges, the range comes back unchanged and is not
                // split.
                return range;
            }

            ContainerNode targetrow =
                tableshape.getRowAtPosition( range[0], sheetModel );
            int startRow = targetrow.getStart();

            // change the height of the rows
            if ( range.length != 2 ||
                targetrow.getLineStyle().getWidth() != 0 ) {
                for (int i = 0; i < l; i++) {
                    // Merged rows, and rows whose height at index i is zero, keep their height.
                    // The zero check reads index i while the write uses startRow + i, so both line
                    // up only when startRow is 0.
                    if ( tableshape.getRowAt(
                        startRow + i).getLineStyle().getMergeType() != 1 &&
                        tableshape.getHeightAt(
                            i) != 0) {
                        tableshape.setHeightAt(
                            startRow + i, rheight[i] );
                    }
                }
            }
        }

        return splitCellRange( actionEvent, sheetModel,
                             range, actionEvent2, level, selection );
    }

}
