package emo.interfaces.ss.ma;

import app.format2.CellRange3;
import app.range.model.FilterCondition;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * The grid of a filtered range as the macro object model hands it out: the frozen and hidden
 * rows and columns of the sheet grid it stands for, its selected rows, column widths, format and
 * merges, its filter columns, the range and label it covers, and its cells in the door data.
 */
public interface MGrid extends SheetGrid {

    void setColumnWidths(int[] values);

    void setFormat(CellArea area);

    String getLabel(boolean absolute);

    void setFrozenRow(int startRow);

    void setHiddenRows(int startCol);

    void setHiddenColumns(int endCol);

    void setHiddenRowList(int[] hiddenRows);

    int[] getHiddenRowList();

    void setSelectedRowList(int[] rows);

    int[] getSelectedRowList();

    void setMerges(ConditionInfo[] conditions);

    FilterCondition[] getColumns();

    FilterCondition getSheetAt(int index);

    CellRange3 toRange();

    boolean isProtected();

    int indexOfCell(DoorData data);

    void setCell(SheetModel2 model);

    int lastIndexOfCell(DoorData data);

    boolean isRowVisible(int row);

    boolean isDirty();
}
