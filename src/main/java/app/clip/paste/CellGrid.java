/*
 * Holds a copied block of spreadsheet cells as a grid (cellArray) with its width, height, border,
 * attribute shorts, a row list and an anchor row and column, and serves them through dispatched
 * events. fireEvent ids 0 and 1 apply every cell to a document, id 10 stores each cell tree into
 * DoorData and keeps only its id in cellIndexes, and id 11 rebuilds cellArray from those ids.
 * writeSegmentHeader streams the scalar fields, border, attributes and cellIndexes in a fixed
 * order, and writeSegment reads them back in that same order. After a read, cellArray is filled
 * only once restoreCells runs, so event 11 must follow the read. callEvent returns the cached
 * merge list, the anchor values or the block as tab- and line-separated text.
 */
package app.clip.paste;

import emo.doors.CellRange;
import emo.doors.DoorObject;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.link.ClipItem;

import app.api.clip.data.CellGridData;
import app.dispatch.Handler2;
import app.api.grid.cell.Border;
import app.api.grid.cell.GridCell;
import app.clip.ClipRow;
import app.format.CellFormat;
import app.grid.cell.CellTrees;
import app.grid.cell.SheetCell;
import app.io.doc.stream.DocStream;
import app.query.cell.CellFinder;
import app.sheet.model.CellBorder;
import app.sheet.model.CellValue;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class CellGrid extends DoorObject implements Serializable, CellGridData, Handler2
{
    /**
     * Row list; on restore it is rebuilt only when restoreFlag is 1.
     */
    private ArrayList rows;
    private int cols;
    /**
     * Holds the grid height: the constructor's r argument, returned by getHeight.
     */
    private int cells;
    private SheetCell[][] cellArray;
    /**
     * Filled on the first getMergeList call and never cleared by this class.
     */
    private ArrayList mergeCache;
    private Border info;
    // cell ids used while the grid is stored, -1 for empty cells
    private int[][] cellIndexes;
    // 1 if a single-entry row list has to be rebuilt on restore
    private int restoreFlag;
    /**
     * Both anchors start at -1 in the full constructor and are returned by callEvent ids 22 and
     * 54.
     */
    private int anchorRow;
    private int anchorCol;

    public CellGrid()
    {
    }

    /**
     * c is stored as the width and r as the height; grid is kept by reference.
     */
    public CellGrid(SheetCell[][] grid, int c, int r, Border info, short[] attrs)
    {
        this.cellArray = grid;
        this.cols = c;
        this.cells = r;
        this.info = info;
        this.attributes = attrs;
        anchorRow = anchorCol = -1;
    }

    @Override
    public int getWidth()
    {
        return cols;
    }

    @Override
    public int getHeight()
    {
        return cells;
    }

    @Override
    public GridCell[][] getTables()
    {
        return cellArray;
    }

    /**
     * Computed from the first item only; later calls return that cached list even when given a
     * different item.
     */
    public ArrayList getMergeList(ClipItem item)
    {
        if (mergeCache == null)
        {
            mergeCache = CellGridText.buildMergeList(item);
        }
        return mergeCache;
    }

    @Override
    public Border getBorder()
    {
        return info;
    }

    @Override
    public boolean isVisibleFlag()
    {
        // True as soon as any non-null cell reports visible; an absent grid or one with only null
        // cells gives false.
        if (cellArray != null)
        {
            for (int i = 0; i < cellArray.length; i++)
            {
                for (int j = 0; j < cellArray[i].length; j++)
                {
                    if (cellArray[i][j] != null && cellArray[i][j].isVisibleFlag())
                        return true;
                }
            }
            return false;
        }
        else
            return false;
    }

    @Override
    public boolean isActive()
    {
        if (cellArray != null)
        {
            for (int i = 0; i < cellArray.length; i++)
            {
                for (int j = 0; j < cellArray[i].length; j++)
                {
                    if (cellArray[i][j] != null && cellArray[i][j].isActive())
                        return true;
                }
            }
            return false;
        }
        else
            return false;
    }

    /**
     * Null entries are skipped, but cellArray itself must already be set, by the constructor or by
     * restoreCells.
     */
    @Override
    public void applyToCells(Document2 binder)
    {
        for (int i = 0; i < cellArray.length; i++)
        {
            for (int j = 0, len = cellArray[i].length; j < len; j++)
            {
                if (cellArray[i][j] == null)
                    continue;
                cellArray[i][j].apply(binder);
            }
        }
    }

    @Override
    public void fireEvent(int id, Object... datas)
    {
        switch (id)
        {
            case 0:
            case 1:
                applyToCells((Document2) datas[0]);
                break;
            case 10:
                saveCellIds((DoorData) datas[0], (Integer) datas[1]);
                break;
            case 11:
                // The third argument is optional; with only two, cells are restored with a null
                // item.
                ClipItem toolBook = datas.length > 2 ? (ClipItem) datas[2] : null;
                restoreCells((DoorData) datas[0], (Integer) datas[1], toolBook);
                break;
        }
    }

    @Override
    public boolean isEventEnabled(int id)
    {
        return false;
    }

    @Override
    public Object callEvent(int id, Object... datas)
    {
        switch (id)
        {
            case 4:
                return getMergeList((ClipItem) datas[0]);
            case 22:
                return getAnchorRow();
            case 28:
                return buildText((ClipItem) datas[0]);
            case 54:
                return getAnchorCol();
        }
        return null;
    }

    /**
     * pos holds the sheet index at 2 and an inclusive block from row pos[3], column pos[4] to row
     * pos[5], column pos[6]. Cells are found in the view's sheet, while their text comes from the
     * source sheet held by the item's data binder.
     */
    private String buildText(ClipItem item)
    {
        StringBuffer sb = new StringBuffer();
        SpreadsheetView view = item.getDataBinder().getView();
        int pos[] = item.getRoots()[0][0];
        SheetModel2 sm = view.getSheetByIndex(pos[2]);
        SheetModel2 sourceSm = (SheetModel2) item.getDataBinder().getObject(pos[2]);
        Vector merges = sm.getMergedRanges();
        for (int i = pos[3]; i <= pos[5]; i++)
        {
            columns:
            for (int j = pos[4]; j <= pos[6]; j++)
            {
                // Cells missing from the view's sheet add nothing, not even a separator.
                if (sm.getCellObject(i, j) == null)
                    continue;
                CellValue cell = (CellValue) CellFinder.getCell(sourceSm, i, j);
                CellFormat format = view.getFormatTable().getFormat(sm.resolveIndex(i, j));
                if (format != null)
                {
                    if (format.merged)
                    {

                        int mSize = merges.size();
                        for (int k = 0; k < mSize; k++)
                        {
                            CellRange cr = (CellRange) merges.get(k);
                            if (cr.contains(i, j))
                            {
                                // a merged range is written once from its first row, skipping its other columns
                                if (cr.getStartRow() == i)
                                {
                                    CellGridText.appendCellText(item, sourceSm, i, j, sb);
                                    // Skips the rest of the merged width: for a range over columns
                                    // 2 to 4 met at j = 2, j becomes 4 and the loop's j++ moves on
                                    // to column 5.
                                    j = j + (cr.getEndColumn() - cr.getStartColumn());
                                    continue columns;
                                }

                                // A cell in a lower row of a merged range stands in as a blank
                                // followed by a tab.
                                sb.append(" ");
                                sb.append("\t");
                                continue columns;
                            }
                        }
                    }
                }
                // Also reached when a cell is flagged merged but no range in the sheet contains
                // it.
                CellGridText.appendCellText(item, sourceSm, i, j, sb);
            }
            // the last separator of a row becomes a line break
            if (sb.length() > 0)
                sb.replace(sb.length() - 1, sb.length(), "\n");
        }
        return sb.toString();
    }

    @Override
    public int getEventCount()
    {
        return 3;
    }

    public ArrayList getList()
    {
        return rows;
    }

    public void setList(ArrayList rows)
    {
        this.rows = rows;
    }

    /**
     * Registers this object in data first, then copies each non-null cell tree into data and
     * records its getX() value as the id. When cellArray is null, cellIndexes is left as it was.
     */
    private void saveCellIds(DoorData data, int cvoIdx)
    {
        data.putObject(cvoIdx, data.getIndexAt(cvoIdx), this);
        if (cellArray != null)
        {
            cellIndexes = new int[cellArray.length][];
            for (int i = 0; i < cellArray.length; i++)
            {
                cellIndexes[i] = new int[cellArray[i].length];
                for (int j = 0; j < cellArray[i].length; j++)
                {
                    if (cellArray[i][j] != null)
                    {
                        CellTrees.copyTree(cellArray[i][j], data, cvoIdx);
                        cellIndexes[i][j] = cellArray[i][j].getX();
                    }
                    else
                        cellIndexes[i][j] = -1;
                }
            }
        }
        // Only a list with exactly one entry is flagged; an absent, empty or longer list gives 0.
        restoreFlag = rows != null && rows.size() == 1 ? 1 : 0;
    }

    /**
     * Each id is looked up in data and its tree restored with item, which may be null; -1 leaves
     * that slot null.
     */
    private void restoreCells(DoorData data, int cvoIdx, ClipItem item)
    {
        if (cellIndexes != null)
        {
            cellArray = new SheetCell[cellIndexes.length][];
            for (int i = 0; i < cellIndexes.length; i++)
            {
                cellArray[i] = new SheetCell[cellIndexes[i].length];
                for (int j = 0; j < cellIndexes[i].length; j++)
                {
                    if (cellIndexes[i][j] != -1)
                    {
                        cellArray[i][j] = (SheetCell) data.getValue(cvoIdx, cellIndexes[i][j]);
                        CellTrees.restoreTree(cellArray[i][j], data, cvoIdx, item);
                    }
                }
            }
            // Cleared so a second call does not rebuild the grid from stale ids.
            cellIndexes = null;
        }
        if (restoreFlag == 1)
        {
            // Only the count survives: the list is replaced by one fresh ClipRow, not the row that
            // was saved.
            rows = new ArrayList();
            rows.add(new ClipRow());
        }
    }

    @Override
    public long writeSegment(DocStream inputStream, long offset, DoorData data,
            int cvoIdx, int boxIdx) throws IOException
    {
        // The read order must match writeSegmentHeader exactly, or every later field is read from
        // the wrong position.
        cols = inputStream.readInt();
        cells = inputStream.readInt();
        info = readInfo(inputStream);
        attributes = readShortArray(inputStream);
        cellIndexes = readIntGrid(inputStream);
        restoreFlag = inputStream.readInt();
        anchorRow = inputStream.readInt();
        anchorCol = inputStream.readInt();
        return 0;
    }

    @Override
    public long writeSegmentHeader(DocStream outputStream, DoorData data,
            int cvoIdx, int boxIdx) throws IOException
    {
        outputStream.writeInt(cols);
        outputStream.writeInt(cells);
        writeInfo(outputStream, info);
        writeShortArray(outputStream, attributes);
        writeIntGrid(outputStream, cellIndexes);
        outputStream.writeInt(restoreFlag);
        outputStream.writeInt(anchorRow);
        outputStream.writeInt(anchorCol);
        return 0;
    }

    /**
     * Writes -1 for a null grid, else its row count, then for each row -1 if null or its length
     * and values. For example {{5, -1}, null} becomes 2, 2, 5, -1, -1; a -1 value inside a row is
     * read as data because its length came first.
     */
    private void writeIntGrid(DocStream outputStream, int[][] array) throws IOException
    {
        if (array == null)
        {
            outputStream.writeInt(-1);
            return;
        }
        int len = array.length;
        outputStream.writeInt(len);
        for (int i = 0; i < len; i++)
        {
            if (array[i] != null)
            {
                int len1 = array[i].length;
                outputStream.writeInt(len1);
                for (int j = 0; j < len1; j++)
                    outputStream.writeInt(array[i][j]);
            }
            else
                outputStream.writeInt(-1);
        }
    }

    /**
     * Any negative length other than -1 is rejected with an IOException.
     */
    private int[][] readIntGrid(DocStream inputStream) throws IOException
    {
        int len = inputStream.readInt();
        if (len == -1)
            return null;
        if (len < 0)
            throw new IOException("Invalid array length: " + len);
        // Capacity starts at no more than 1024 and doubles only as values are actually read, so a
        // large length read from the stream does not allocate in advance. For len 3000 the array
        // grows from 1024 to 2048 at i = 1024, then to 3000 at i = 2048; 2L keeps the doubling
        // from overflowing int.
        int[][] intArray = new int[Math.min(len, 1024)][];
        for (int i = 0; i < len; i++)
        {
            if (i == intArray.length)
                intArray = Arrays.copyOf(intArray, (int) Math.min(len, 2L * i));
            int len1 = inputStream.readInt();
            if (len1 != -1)
            {
                if (len1 < 0)
                    throw new IOException("Invalid array length: " + len1);
                int[] sArray = new int[Math.min(len1, 1024)];
                for (int j = 0; j < len1; j++)
                {
                    if (j == sArray.length)
                        sArray = Arrays.copyOf(sArray, (int) Math.min(len1, 2L * j));
                    sArray[j] = inputStream.readInt();
                }
                intArray[i] = sArray;
            }
        }
        return intArray;
    }

    /**
     * Flag 1 is written only for a CellBorder; any other Border type is written as -1 and reads
     * back as null.
     */
    private void writeInfo(DocStream outputStream, Border info) throws IOException
    {
        int i = -1;
        if (info != null && info instanceof CellBorder)
            i = 1;
        outputStream.writeInt(i);
        if (i == -1)
            return;
        writeShortArray(outputStream, ((CellBorder) info).getData(null));
    }

    private Border readInfo(DocStream inputStream) throws IOException
    {
        int i = inputStream.readInt();
        if (i == -1)
            return null;
        // Any flag other than -1 yields a CellBorder; its data is set only when a non-null array
        // follows.
        CellBorder info = new CellBorder();
        short[] data = readShortArray(inputStream);
        if (data != null)
            info.setData(data);
        return info;
    }

    private void writeShortArray(DocStream outputStream, short[] array) throws IOException
    {
        if (array == null)
        {
            outputStream.writeInt(-1);
            return;
        }
        int len = array.length;
        outputStream.writeInt(len);
        for (int i = 0; i < len; i++)
            outputStream.writeEnd(array[i]);
    }

    private short[] readShortArray(DocStream inputStream) throws IOException
    {
        int len = inputStream.readInt();
        if (len == -1)
            return null;
        if (len < 0)
            throw new IOException("Invalid array length: " + len);
        // Uses the same bounded, doubling growth as readIntGrid.
        short[] shortArray = new short[Math.min(len, 1024)];
        for (int i = 0; i < len; i++)
        {
            if (i == shortArray.length)
                shortArray = Arrays.copyOf(shortArray, (int) Math.min(len, 2L * i));
            shortArray[i] = inputStream.readShort();
        }
        return shortArray;
    }

    @Override
    public int getDoorsObjectType()
    {
        return 27;
    }

    @Override
    public int getInternalType()
    {
        return 27;
    }

    public int getAnchorRow()
    {
        return anchorRow;
    }

    public void setAnchorRow(int anchorRow)
    {
        this.anchorRow = anchorRow;
    }

    public int getAnchorCol()
    {
        return anchorCol;
    }

    public void setAnchorCol(int anchorCol)
    {
        this.anchorCol = anchorCol;
    }
}
