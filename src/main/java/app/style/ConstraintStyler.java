/*
 * Applies the parts of a table style to a table node: the table as a whole, alternating row and
 * column bands, the first and last rows and columns, the four corner cells, and a reset back to
 * default values. Every apply method works the same way. It asks ConstraintValues for a
 * replacement CellStyle, a style index, and a Vector of two booleans and a Color. It writes the
 * style and index into the table's ObjectStyle or each affected cell's TextStyle. Where flags are
 * read, it writes them into the caller's AttributeSet2 through the CellFormat and applies that set
 * to the document text spanned by the table, row or cell. Each method has a "Within" twin that
 * takes a DocumentModel, a ColorPalette and sometimes an index array instead of a TextEditor, and
 * passes them to the matching ConstraintValues lookups. The same AttributeSet2 is overwritten and
 * reapplied at each step, so the values written last are what the caller's set holds afterwards.
 */
package app.style;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.format2.CellStyle;
import app.chart.style.ColorPalette;
import app.doc.model.DocumentModel;
import app.layout.page.node.ConstraintContainer;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Applies the parts of a table style (whole table, row and column bands, first/last rows and
 * columns, corners) to the cells of a table. An index of 0x80000000 means "leave unchanged".
 */
public class ConstraintStyler
{
  /**
   * Styles the table object itself rather than its cells. It looks up a replacement table-level
   * CellStyle and index for styleIndex, stores whichever of the two are present, then applies the
   * looked-up flags and color to the whole text range from the node's start to its end.
   */
  public static void applyTableStyle(ShapeNode shapenode, TextEditor editor, int styleIndex, AttributeSet2 attrset, CellFormat fmt)
  {
    DocumentModel docmodel = editor.getDocument();
    ObjectStyle objectstyleinfo = shapenode.getObjectStyle();
    // The lookup receives a clone of the table's current CellStyle, so ConstraintValues works on a
    // copy and the live ObjectStyle changes only through the setCellStyle call below.
    CellStyle cellstyllcopy = (CellStyle)objectstyleinfo.getFillColor().clone();
    int lstyl_index = ConstraintValues.leftIndex(docmodel,styleIndex);
    CellStyle lstyl = ConstraintValues.leftStyle(styleIndex,cellstyllcopy);
    // A null style and an index equal to 0x80000000 each mean "leave this part unchanged", so the
    // style and the index are stored independently of each other.
    boolean noStyle = lstyl == null;
    boolean noIndex = lstyl_index == 0x80000000;
    if( !noStyle )
      objectstyleinfo.setCellStyle(lstyl);
    if( !noIndex )
      objectstyleinfo.setStyleIndex(lstyl_index);

    // The flag Vector is read positionally: element 0 goes to setBold, element 1 to setItalic,
    // element 2 is the Color for setColor; a Vector with fewer than three entries fails with an
    // index exception here.
    Vector vector = ConstraintValues.leftFlags(styleIndex);
    boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
    boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
    java.awt.Color color =  (Color) vector.get(2);
    fmt.setBold(attrset,attr306);
    fmt.setItalic(attrset,attr305);
    fmt.setColor(attrset,color);
    // The length argument is end minus start, so the attributes cover the node's whole text span;
    // a node whose start equals its end gives a zero-length range.
    docmodel.applyAttributes(shapenode.getStart(),shapenode.getEnd() - shapenode.getStart(),attrset);
  }

  /**
   * Same steps as applyTableStyle, but the document comes in directly and the palette and index
   * array are passed to all three ConstraintValues lookups, so the chosen style, index and flags
   * can depend on them.
   */
  public static void applyTableStyleWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, AttributeSet2 attrset, CellFormat fmt, ColorPalette pal, int indexes[])
  {
    ObjectStyle objectstyleinfo = shapenode.getObjectStyle();
    CellStyle cellstyllcopy = (CellStyle)objectstyleinfo.getFillColor().clone();
    int lstyl_index = ConstraintValues.leftIndexWithin(docmodel,styleIndex,pal,indexes);
    CellStyle lstyl = ConstraintValues.leftStyleWithin(styleIndex,cellstyllcopy,pal,indexes);
    boolean noStyle = lstyl == null;
    boolean noIndex = lstyl_index == 0x80000000;
    if(  !noStyle )
      objectstyleinfo.setCellStyle(lstyl);
    if(  !noIndex )
      objectstyleinfo.setStyleIndex(lstyl_index);

    Vector vector = ConstraintValues.leftFlagsWithin(styleIndex,pal,indexes);
    boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
    boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
    java.awt.Color color =  (Color) vector.get(2);
    fmt.setBold(attrset,attr306);
    fmt.setItalic(attrset,attr305);
    fmt.setColor(attrset,color);
    docmodel.applyAttributes(shapenode.getStart(),shapenode.getEnd() - shapenode.getStart(),attrset);
  }

  /**
   * Gives the body rows two alternating band styles. The first pass uses the horizontal lookups
   * and the second pass the vertical lookups, and the two passes interleave so that no row is
   * written twice. Only cell-level style and index change here; no text attributes are applied.
   */
  public static void applyRowBands(ShapeNode shapenode, TextEditor editor, int styleIndex, boolean hasFirst, boolean hasLast)
  {
    int rowCount = shapenode.getRowsSize();
    // When hasFirst is set, row 0 is left out so the first-row styling is not overwritten by a
    // band.
    int start = hasFirst ? 1 : 0;
    // The index depends only on the document and styleIndex, so it is looked up once per pass; the
    // style is looked up per cell because it is derived from that cell's current selection.
    int index = ConstraintValues.horizontalIndex(editor.getDocument(),styleIndex);
    boolean noIndex = index == 0x80000000;
    // Example with hasFirst true and rowCount 5: this pass writes rows 1 and 3, and the second
    // pass below, starting at 2, writes rows 2 and 4.
    for (int row = start; row < rowCount; row += 2)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      // The loop stops before the last item of every row, so that item never receives cell
      // styling; the same bound appears in every per-cell loop in this class.
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.horizontalStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle )
          cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex )
          cellstyle.setCellIndex(index);
      }
    }

    // Starts one row after the first pass and steps by two, so the vertical band fills exactly the
    // rows the horizontal band skipped.
    start = hasFirst ? 2 : 1;
    index = ConstraintValues.verticalIndex(editor.getDocument(),styleIndex);
    noIndex = index == 0x80000000;
    for (int row = start; row < rowCount; row += 2)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.verticalStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }
  }

  /**
   * Same band layout as applyRowBands. The horizontal index lookup gets the palette and the index
   * array, and the vertical index lookup gets only the palette; the per-cell style lookups are the
   * same as in the editor variant.
   */
  public static void applyRowBandsWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, boolean hasFirst, boolean hasLast, ColorPalette pal, int indexes[])
  {
    int rowCount = shapenode.getRowsSize();
    int start = hasFirst ? 1 : 0;
    int index = ConstraintValues.horizontalIndexWithin(docmodel,styleIndex,pal,indexes);
    boolean noIndex = index == 0x80000000;
    for (int row = start; row < rowCount; row += 2)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.horizontalStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }

    start = hasFirst ? 2 : 1;
    index = ConstraintValues.verticalIndexWithin(docmodel,styleIndex,pal);
    noIndex = index == 0x80000000;
    for (int row = start; row < rowCount; row += 2)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      for (int col = 0; col < last; col++)
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.verticalStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }
  }

  /**
   * Gives columns two alternating band styles across every row, using the top lookups for the
   * first set of columns and the bottom lookups for the second. Like the row bands, it changes
   * only cell style and index and applies no text attributes.
   */
  public static void applyColumnBands(ShapeNode shapenode, TextEditor editor, int styleIndex, boolean hasFirst, boolean hasLast)
  {
    int rowCount = shapenode.getRowsSize();
    int start = hasFirst ? 1 : 0;
    int index = ConstraintValues.topIndex(editor.getDocument(),styleIndex);
    boolean noIndex = index == 0x80000000;
    // Unlike the row bands, every row is visited and the stepping is over columns, so each row
    // gets the same column pattern.
    for (int row = 0; row < rowCount; row++)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      // With hasFirst the first column is skipped. The bound is last, so this pass can reach the
      // final cell column: with six items (five cells) and hasFirst, columns 1 and 3 are written.
      for( int col = start; col < last; col += 2 )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.topStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }

    index = ConstraintValues.bottomIndex(editor.getDocument(),styleIndex);
    noIndex = index == 0x80000000;
    // The second pass starts one column later so it covers the columns the top pass skipped.
    start = hasFirst ? 2 : 1;
    for (int row = 0; row < rowCount; row++)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      // With hasLast the bound drops by one so the final cell column is left for the last-column
      // style. Continuing the six-item example, hasLast gives columns 2 only; without it, columns
      // 2 and 4.
      int end = hasLast ? last - 1 : last;
      for( int col = start; col < end; col += 2 )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.bottomStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }
  }

  /**
   * Column bands with the palette passed to both index lookups. Here both passes shorten their
   * range when hasLast is set, so neither band writes the final cell column.
   */
  public static void applyColumnBandsWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, boolean hasFirst, boolean hasLast, ColorPalette pal)
  {
    int rowCount = shapenode.getRowsSize();
    int start = hasFirst ? 1 : 0;
    int index = ConstraintValues.topIndexWithin(docmodel,styleIndex,pal);
    boolean noIndex = index == 0x80000000;
    for (int row = 0; row < rowCount; row++)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      // Example with six items, hasFirst and hasLast: last is 5 and end is 4, so the top pass
      // writes columns 1 and 3 and the bottom pass writes column 2.
      int end = hasLast ? last - 1 : last;
      for (int col = start; col < end; col += 2)
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.topStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }

    index = ConstraintValues.bottomIndexWithin(docmodel,styleIndex,pal);
    noIndex = index == 0x80000000;
    start = hasFirst ? 2 : 1;
    for (int row = 0; row < rowCount; row++)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      int end = hasLast ? last - 1 : last;
      for( int col = start; col < end; col += 2 )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.bottomStyle(styleIndex,cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
    }
  }

  /**
   * Styles the last row and then the first row. Each gets per-cell style and index from its own
   * lookups, and then its flags and color are applied to the text of the whole row.
   */
  public static void applyFirstLastRows(ShapeNode shapenode, TextEditor editor, int styleIndex, boolean hasFirst, boolean hasLast, AttributeSet2 attrset, CellFormat fmt)
  {
    DocumentModel docmodel = editor.getDocument();
    int rowCount = shapenode.getRowsSize();
    // The last row is handled before the first. In a one-row table both branches target row 0, so
    // the first-row style, index and attributes are the ones left in place.
    if (hasLast)
    {
      // rowCount - 1 is the last row; with zero rows this index is -1, so callers are expected to
      // pass a table with at least one row.
      ArrayList items = shapenode.getRowAt(rowCount - 1).getItems();
      int last = items.size() - 1;
      int index = ConstraintValues.lastRowIndex(editor.getDocument(),styleIndex);
      boolean noIndex = index == 0x80000000;
      ConstraintContainer container = shapenode.getRowAt(rowCount - 1);
      Vector vector = ConstraintValues.lastRowFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.lastRowStyle(styleIndex, cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle )
          cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }
      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      // The attribute range is the row container's span, so the text attributes reach every item
      // in the row, including the final item that the cell loop above skips.
      docmodel.applyAttributes(container.getStart(),container.getEnd() - container.getStart(),attrset);
    }
    if( hasFirst )
    {
      ArrayList items = shapenode.getRowAt(0).getItems();
      int last = items.size() - 1;
      int index = ConstraintValues.firstRowIndex(editor.getDocument(),styleIndex);
      boolean noIndex = index == 0x80000000;
      Vector vector = ConstraintValues.firstRowFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      ConstraintContainer container = shapenode.getRowAt(0);
      for (int col = 0; col < last; col++)
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.firstRowStyle(styleIndex, cellstyle.getSelection());
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle )
          cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex )
          cellstyle.setCellIndex(index);
      }
      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      docmodel.applyAttributes(container.getStart(),container.getEnd() - container.getStart(),attrset);
    }
  }

  /**
   * First and last rows with the palette. The last-row index, flags and style lookups take only
   * the palette, while the first-row lookups also take the index array. The order, last row then
   * first row, matches the editor variant.
   */
  public static void applyFirstLastRowsWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, boolean hasFirst, boolean hasLast, AttributeSet2 attrset, CellFormat fmt, ColorPalette pal, int indexes[])
  {
    int rowCount = shapenode.getRowsSize();
    if( hasLast )
    {
      ArrayList items = shapenode.getRowAt(rowCount - 1).getItems();
      int last = items.size() - 1;
      int index = ConstraintValues.lastRowIndexWithin(docmodel,styleIndex,pal);
      boolean noIndex = index == 0x80000000;
      ConstraintContainer container = shapenode.getRowAt(rowCount - 1);
      Vector vector = ConstraintValues.lastRowFlagsWithin(styleIndex,pal);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.lastRowStyleWithin(styleIndex,cellstyle.getSelection(),pal);
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }

      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      docmodel.applyAttributes(container.getStart(),container.getEnd() - container.getStart(),attrset);
    }
    if( hasFirst )
    {
      ArrayList items = shapenode.getRowAt(0).getItems();
      int last = items.size() - 1;
      int index = ConstraintValues.firstRowIndexWithin(docmodel,styleIndex,pal,indexes);
      boolean noIndex = index == 0x80000000;
      Vector vector = ConstraintValues.firstRowFlagsWithin(styleIndex,pal,indexes);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      ConstraintContainer container = shapenode.getRowAt(0);
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.firstRowStyleWithin(styleIndex,cellstyle.getSelection(),pal,indexes);
        boolean noStyle = cellstyllcopy == null;
        if( !noStyle ) cellstyle.setCellStyle(cellstyllcopy);
        if( !noIndex ) cellstyle.setCellIndex(index);
      }

      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      docmodel.applyAttributes(container.getStart(),container.getEnd() - container.getStart(),attrset);
    }
  }

  /**
   * Styles the first cell and the last cell of every row. Each gets a cell style, an index and its
   * own text attributes, and the attributes are applied to each cell's span rather than to the
   * whole row.
   */
  public static void applyFirstLastColumns(ShapeNode shapenode, TextEditor editor, int styleIndex, boolean hasFirst, boolean hasLast, AttributeSet2 attrset, CellFormat fmt)
  {
    DocumentModel docmodel = editor.getDocument();
    int rowCount = shapenode.getRowsSize();
    if( hasFirst )
    {
      Vector vector = ConstraintValues.cellFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      // The flags and index do not vary by row, so they are read once before the loop; only the
      // style, which depends on each cell's selection, is looked up per row.
      int index = ConstraintValues.cellIndex(editor.getDocument(),styleIndex);
      for (int row = 0; row < rowCount; row++)
      {
        ConstraintContainer container = shapenode.getRowAt(row);
        // getItemAt(0) is the first entry of the row, which is the first cell.
        PageLayout cellholder = container.getItemAt(0);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.cellStyle(styleIndex,cellstyle.getSelection());
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle )
          cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex )
          cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        // The attribute range is this single cell's span, so neighbouring cells in the row keep
        // their text attributes.
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }

    }
    if( hasLast )
    {
      Vector vector = ConstraintValues.lastCellFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int index = ConstraintValues.lastCellIndex(editor.getDocument(),styleIndex);
      for( int row = 0; row < rowCount; row++ )
      {
        // The last cell sits at entryCount - 2, one before the final entry that the cell loops
        // elsewhere also skip. A row of four entries has last = 3 and its last cell at child 2.
        int size = shapenode.getRowAt(row).getEntryCount();
        int last = size - 1;
        PageLayout cellholder = shapenode.getRowAt(row).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.lastCellStyle(styleIndex,cellstyle.getSelection());
        // a row with a single cell keeps its first-column style
        boolean severalCells = last != 1;
        if( severalCells )
        {
          boolean hasStyle = cellstyllcopy != null;
          if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
          boolean hasIndex = index != 0x80000000;
          if( hasIndex ) cellstyle.setCellIndex(index);
          fmt.setBold(attrset,attr306);
          fmt.setItalic(attrset,attr305);
          fmt.setColor(attrset,color);
          docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
        }
      }

    }
  }

  /**
   * First and last columns with the palette. Only the first-column index lookup
   * (horizontalIndexWithinCell) and the last-column index lookup take the palette; the flag and
   * style lookups are the same as in the editor variant.
   */
  public static void applyFirstLastColumnsWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, boolean hasFirst, boolean hasLast, AttributeSet2 attrset, CellFormat fmt, ColorPalette pal)
  {
    int rowCount = shapenode.getRowsSize();
    if( hasFirst )
    {
      Vector vector = ConstraintValues.cellFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int index = ConstraintValues.horizontalIndexWithinCell(docmodel,styleIndex,pal);
      for (int row = 0; row < rowCount; row++)
      {
        // getChild(0) is the first cell of the row, the same cell that getItemAt(0) returns in the
        // editor variant.
        PageLayout cellholder = shapenode.getRowAt(row).getChild(0);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.cellStyle(styleIndex,cellstyle.getSelection());
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }

    }
    if( hasLast )
    {
      Vector vector = ConstraintValues.lastCellFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int index = ConstraintValues.lastCellIndexWithin(docmodel,styleIndex,pal);
      for( int row = 0; row < rowCount; row++ )
      {
        int size = shapenode.getRowAt(row).getEntryCount();
        int last = size - 1;
        // Same position rule as the editor variant: the last cell is child entryCount - 2, and
        // single-cell rows are left alone.
        PageLayout cellholder = shapenode.getRowAt(row).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.lastCellStyle(styleIndex,cellstyle.getSelection());
        // a row with a single cell keeps its first-column style
        boolean severalCells = last != 1;
        if( severalCells )
        {
          boolean hasStyle = cellstyllcopy != null;
          if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
          boolean hasIndex = index != 0x80000000;
          if( hasIndex ) cellstyle.setCellIndex(index);
          fmt.setBold(attrset,attr306);
          fmt.setItalic(attrset,attr305);
          fmt.setColor(attrset,color);
          docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
        }
      }

    }
  }

  /**
   * Styles up to four corner cells, each only when both of its edges are requested. The top-left
   * corner is always written when asked for, and the other three are skipped when their cell
   * coincides with one already covered, so no cell gets two corner styles in one call.
   */
  public static void applyCorners(ShapeNode shapenode, TextEditor editor, int styleIndex, boolean firstRow, boolean lastRow, boolean firstColumn, boolean lastColumn, AttributeSet2 attrset, CellFormat fmt)
  {
    DocumentModel docmodel = editor.getDocument();
    int rowCount = shapenode.getRowsSize();
    if( firstRow && firstColumn )
    {
      Vector vector = ConstraintValues.cornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      // Row 0, child 0 is the top-left cell.
      PageLayout cellholder = shapenode.getRowAt(0).getChild(0);
      TextStyle cellstyle = cellholder.getTextStyle();
      // The corner style lookup also receives whether the table's object style has depth 1, so the
      // top-left result can differ with that depth.
      CellStyle cellstyllcopy = ConstraintValues.cornerStyle(styleIndex,cellstyle.getSelection(),shapenode.getObjectStyle().getDepth() == 1);
      int index = ConstraintValues.cornerIndex(editor.getDocument(),styleIndex);
      boolean hasStyle = cellstyllcopy != null;
      if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
      boolean hasIndex = index != 0x80000000;
      if( hasIndex )
        cellstyle.setCellIndex(index);
      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
    }
    if( firstRow && lastColumn )
    {
      Vector vector = ConstraintValues.endCornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      // Uses the entry count of row 0 to find its last cell at child size - 2.
      int size = shapenode.getRowAt(0).getEntryCount();
      int last = size - 1;
      // A first row with one cell (two entries) has its only cell at the top-left position, so the
      // top-right style is not applied on top of it.
      boolean singleCell = last == 1;
      if( !singleCell )
      {
        PageLayout cellholder = shapenode.getRowAt(0).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.endCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.endCornerIndex(editor.getDocument(),styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
    if( firstColumn && lastRow )
    {
      Vector vector = ConstraintValues.bottomCornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      // With a single row the bottom-left cell is the top-left cell, so this corner is skipped.
      boolean singleRow = rowCount == 1;
      if( !singleRow )
      {
        PageLayout cellholder = shapenode.getRowAt(rowCount - 1).getChild(0);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.bottomCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.bottomCornerIndex(editor.getDocument(),styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
    if( lastColumn && lastRow )
    {
      Vector vector = ConstraintValues.innerCornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int size = shapenode.getRowAt(rowCount - 1).getEntryCount();
      int last = size - 1;
      boolean singleRow = rowCount == 1;
      // The bottom-right corner needs both a second row and a second cell in the last row.
      // Example: a 1×3 table writes top-left and top-right only, and a 3×1 table writes top-left
      // and bottom-left only.
      if( !singleRow && last != 1 )
      {
        PageLayout cellholder = shapenode.getRowAt(rowCount - 1).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.innerCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.innerCornerIndex(editor.getDocument(),styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
  }

  /**
   * Corner styling with the palette and index array. The top-left and top-right flag lookups take
   * them, while the bottom corners, the style lookups and the index lookups are the same as in the
   * editor variant. The skip rules for single rows and single cells are the same.
   */
  public static void applyCornersWithin(ShapeNode shapenode, DocumentModel docmodel, int styleIndex, boolean firstRow, boolean lastRow, boolean firstColumn, boolean lastColumn, AttributeSet2 attrset, CellFormat fmt, ColorPalette pal, int indexes[])
  {
    int rowCount = shapenode.getRowsSize();
    if( firstRow && firstColumn )
    {
      Vector vector = ConstraintValues.cornerFlagsWithin(styleIndex,pal,indexes);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      PageLayout cellholder = shapenode.getRowAt(0).getChild(0);
      TextStyle cellstyle = cellholder.getTextStyle();
      CellStyle cellstyllcopy = ConstraintValues.cornerStyle(styleIndex,cellstyle.getSelection(),shapenode.getObjectStyle().getDepth() == 1);
      int index = ConstraintValues.cornerIndex(docmodel,styleIndex);
      boolean hasStyle = cellstyllcopy != null;
      if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
      boolean hasIndex = index != 0x80000000;
      if( hasIndex )
        cellstyle.setCellIndex(index);
      fmt.setBold(attrset,attr306);
      fmt.setItalic(attrset,attr305);
      fmt.setColor(attrset,color);
      docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
    }
    if( firstRow && lastColumn )
    {
      Vector vector = ConstraintValues.endCornerFlagsWithin(styleIndex,pal,indexes);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int size = shapenode.getRowAt(0).getEntryCount();
      int last = size - 1;
      boolean singleCell = last == 1;
      if( !singleCell )
      {
        PageLayout cellholder = shapenode.getRowAt(0).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.endCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.endCornerIndex(docmodel,styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
    if( firstColumn && lastRow )
    {
      // The bottom-left corner reads its flags with the plain lookup; no palette is involved for
      // this corner.
      Vector vector = ConstraintValues.bottomCornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      boolean singleRow = rowCount == 1;
      if( !singleRow )
      {
        PageLayout cellholder = shapenode.getRowAt(rowCount - 1).getChild(0);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.bottomCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.bottomCornerIndex(docmodel,styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
    if( lastColumn && lastRow )
    {
      Vector vector = ConstraintValues.innerCornerFlags(styleIndex);
      boolean attr306 = ((Boolean) vector.get(0)).booleanValue();
      boolean attr305 = ((Boolean) vector.get(1)).booleanValue();
      java.awt.Color color =  (Color) vector.get(2);
      int size = shapenode.getRowAt(rowCount - 1).getEntryCount();
      int last = size - 1;
      boolean singleRow = rowCount == 1;
      if( !singleRow && last != 1 )
      {
        PageLayout cellholder = shapenode.getRowAt(rowCount - 1).getChild(last - 1);
        TextStyle cellstyle = cellholder.getTextStyle();
        CellStyle cellstyllcopy = ConstraintValues.innerCornerStyle(styleIndex,cellstyle.getSelection());
        int index = ConstraintValues.innerCornerIndex(docmodel,styleIndex);
        boolean hasStyle = cellstyllcopy != null;
        if( hasStyle ) cellstyle.setCellStyle(cellstyllcopy);
        boolean hasIndex = index != 0x80000000;
        if( hasIndex ) cellstyle.setCellIndex(index);
        fmt.setBold(attrset,attr306);
        fmt.setItalic(attrset,attr305);
        fmt.setColor(attrset,color);
        docmodel.applyAttributes(cellholder.getStart(),cellholder.getEnd() - cellholder.getStart(),attrset);
      }
    }
  }

  /**
   * Returns a table to default formatting in three steps: it resets text attributes over the whole
   * table, resets each cell whose cell style differs from the cell defaults, and resets the
   * table-level style when it differs from the table defaults. Cells and the table use different
   * "unset" values: -1 for cell border styles, rotation and indent, but 0 for table borders and -2
   * for table rotation and indent.
   */
  public static void clearStyles(ShapeNode shapenode, AttributeSet2 attrset, CellFormat fmt, DocumentModel docmodel)
  {
    // Both flags are set false and the color to new Color(0), RGB 0,0,0, and all three are applied
    // across the table's full text span before the cell loop runs.
    fmt.setBold(attrset,false);
    fmt.setItalic(attrset,false);
    fmt.setColor(attrset,new Color(0));
    docmodel.applyAttributes(shapenode.getStart(),
                   shapenode.getEnd() - shapenode.getStart(),
                   attrset);
    int rowCount = shapenode.getRowsSize();
    for (int row = 0; row < rowCount; row++)
    {
      ArrayList items = shapenode.getRowAt(row).getItems();
      int last = items.size() - 1;
      // As in the other per-cell loops, the final item of each row is excluded.
      for( int col = 0; col < last; col++ )
      {
        TextStyle cellstyle = ((PageLayout) items.get(col)).getTextStyle();
        // The selection is cloned so that the reset values are built on a copy and only reach the
        // cell through setCellStyle.
        CellStyle cellstyllcopy = (CellStyle)cellstyle.getSelection().clone();
        // isDirty returns an int; any nonzero value counts as dirty and forces a rewrite even when
        // every field already holds -1.
        int dirty = cellstyle.isDirty();
        int left = cellstyllcopy.leftStyle;
        int top = cellstyllcopy.topStyle;
        int right = cellstyllcopy.rightStyle;
        int bottom = cellstyllcopy.bottomStyle;
        int rotation = cellstyllcopy.rotation;
        int indent = cellstyllcopy.indent;
        // A cell is rewritten only if one of these six values is not -1 or it is dirty. Example:
        // leftStyle 3 with the rest at -1 and dirty 0 triggers a rewrite, while an all -1,
        // non-dirty cell is left untouched.
        if( left != -1 || top != -1 || right != -1 || bottom != -1 || rotation != -1 || indent != -1 || dirty != 0 )
        {
          // Each of the six fields ends up -1 whichever branch the conditional takes, and each
          // paired width goes to 0.5 and color to null, so a rewritten cell always matches the
          // unset state tested above.
          cellstyllcopy.leftStyle = left != -1 ? -1 : left;
          cellstyllcopy.leftWidth = 0.5F;
          cellstyllcopy.leftColor = null;
          cellstyllcopy.rightStyle = right != -1 ? -1 : right;
          cellstyllcopy.rightWidth = 0.5F;
          cellstyllcopy.rightColor = null;
          cellstyllcopy.bottomStyle = bottom != -1 ? -1 : bottom;
          cellstyllcopy.bottomWidth = 0.5F;
          cellstyllcopy.bottomColor = null;
          cellstyllcopy.topStyle = top != -1 ? -1 : top;
          cellstyllcopy.topWidth = 0.5F;
          cellstyllcopy.topColor = null;
          cellstyllcopy.rotation = rotation != -1 ? -1 : rotation;
          cellstyllcopy.rotationWidth = 0.5F;
          cellstyllcopy.rotationColor = null;
          cellstyllcopy.indent = indent != -1 ? -1 : indent;
          cellstyllcopy.indentWidth = 0.5F;
          cellstyllcopy.indentColor = null;
          cellstyle.setCellStyle(cellstyllcopy);
          // clearStyle is called only for dirty cells, after the reset style has been stored.
          if( dirty != 0 )
            cellstyle.clearStyle();
        }
      }

    }

    // The table-level reset works on a clone of the CellStyle returned by getFillColor, the same
    // source applyTableStyle reads.
    ObjectStyle objectstyleinfo = shapenode.getObjectStyle();
    CellStyle cellstyllcopy = (CellStyle)objectstyleinfo.getFillColor().clone();
    // The level count is not a CellStyle field, but it is included in the check below, so a table
    // with nonzero levels is reset even if all its border values are already default.
    int levelCount = objectstyleinfo.getLevelCount();
    int left = cellstyllcopy.leftStyle;
    float ftmp = cellstyllcopy.leftWidth;
    Color colortmp = cellstyllcopy.leftColor;
    int top = cellstyllcopy.topStyle;
    float ftmp2 = cellstyllcopy.topWidth;
    Color colortmp2 = cellstyllcopy.topColor;
    int right = cellstyllcopy.rightStyle;
    float ftmp3 = cellstyllcopy.rightWidth;
    Color colortmp3 = cellstyllcopy.rightColor;
    int bottom = cellstyllcopy.bottomStyle;
    float ftmp4 = cellstyllcopy.bottomWidth;
    Color colortmp4 = cellstyllcopy.bottomColor;
    int hLine = cellstyllcopy.hStyle;
    float ftmp5 = cellstyllcopy.hWidth;
    Color colortmp5 = cellstyllcopy.hColor;
    int vLine = cellstyllcopy.vStyle;
    float ftmp6 = cellstyllcopy.vWidth;
    Color colortmp6 = cellstyllcopy.vColor;
    int rotation = cellstyllcopy.rotation;
    int indent = cellstyllcopy.indent;
    // nothing to reset when the table style already has all default values
    boolean stylesSet = left != 0 || top != 0 || bottom != 0 || right != 0 || hLine != 0 || vLine != 0 || rotation != -2 || indent != -2 || levelCount != 0;
    // The second half of the test covers widths other than 0.5 and colors other than null on the
    // four edges and the horizontal and vertical inner lines. Either half being true triggers the
    // reset.
    boolean extrasSet = ftmp != 0.5F || ftmp2 != 0.5F || ftmp3 != 0.5F || ftmp4 != 0.5F || ftmp6 != 0.5F || ftmp5 != 0.5F || colortmp != null || colortmp2 != null || colortmp3 != null || colortmp4 != null || colortmp5 != null || colortmp6 != null;
    if( stylesSet | extrasSet )
    {
      // Every assignment resolves to the table default: 0 for the line styles, -2 for rotation and
      // indent, 0.5 for the widths and null for the colors. The old value is kept only when it
      // already equals that default.
      cellstyllcopy.leftStyle = left != 0 ? 0 : left;
      cellstyllcopy.topStyle = top != 0 ? 0 : top;
      cellstyllcopy.rightStyle = right != 0 ? 0 : right;
      cellstyllcopy.bottomStyle = bottom != 0 ? 0 : bottom;
      cellstyllcopy.hStyle = hLine != 0 ? 0 : hLine;
      cellstyllcopy.vStyle = vLine != 0 ? 0 : vLine;
      cellstyllcopy.rotation = rotation != -2 ? -2 : rotation;
      cellstyllcopy.indent = indent != -2 ? -2 : indent;
      cellstyllcopy.leftWidth = ftmp != 0.5F ? 0.5F : ftmp;
      cellstyllcopy.topWidth = ftmp2 != 0.5F ? 0.5F : ftmp2;
      cellstyllcopy.rightWidth = ftmp3 != 0.5F ? 0.5F : ftmp3;
      cellstyllcopy.bottomWidth = ftmp4 != 0.5F ? 0.5F : ftmp4;
      cellstyllcopy.vWidth = ftmp6 != 0.5F ? 0.5F : ftmp6;
      cellstyllcopy.hWidth = ftmp5 != 0.5F ? 0.5F : ftmp5;
      cellstyllcopy.leftColor = (java.awt.Color)(colortmp != null ? null : colortmp);
      cellstyllcopy.topColor = (java.awt.Color)(colortmp2 != null ? null : colortmp2);
      cellstyllcopy.rightColor = (java.awt.Color)(colortmp3 != null ? null : colortmp3);
      cellstyllcopy.bottomColor = (java.awt.Color)(colortmp4 != null ? null : colortmp4);
      cellstyllcopy.hColor = (java.awt.Color)(colortmp5 != null ? null : colortmp5);
      cellstyllcopy.vColor = (java.awt.Color)(colortmp6 != null ? null : colortmp6);
      // The reset style is stored first, then the overrides are cleared, and only then is the
      // index array applied.
      objectstyleinfo.setCellStyle(cellstyllcopy);
      objectstyleinfo.clearOverrides();
      // The array has five entries; entry 0 keeps its default of 0 and entries 1 to 4 are set to 2
      // before being passed to applyIndexes.
      int levels[] = new int[5];
      levels[1] = 2;
      levels[2] = 2;
      levels[3] = 2;
      levels[4] = 2;
      objectstyleinfo.applyIndexes(levels);
    }
  }
}
