package emo.interfaces.ss.ma;

import app.model.format.QuantityValue;
import app.ui.api.BorderStyleModel;
import app.view.control.ControlEditor;
import emo.interfaces.spreadsheet.SheetClipboard;
import engine.format.attribute.NumberFormatModel;
import tools.model.attr.Formatting;
import tools.sheet.condition.RangeIteratorBase;
import tools.text.attr.FontAttributes;
import java.util.Vector;

/**
 * A range of cells on one worksheet as the macro object model sees it: its areas (emo.doors.CellRange
 * rectangles), values, formats and the edits that act on it. app.sheet.selection2.CellSelection
 * implements it (through {@link MRange}).
 */
public interface CellRange {
    MWorksheet getWorksheet();
    MWorksheet getSheet();
    int getStartRow();
    int getStartColumn();
    int getEndRow();
    int getEndColumn();
    int getStartCol();
    int getEndCol();
    int getRow();
    int getColumn();
    int getRowCount();
    int getColumnCount();
    int getCellCount();
    /** The areas of the range, as emo.doors.CellRange rectangles. */
    Vector getRanges();
    Vector getAreas();
    Vector getCellAreas();
    Vector getSelectionAreas();
    CellRange[] getAreaRanges();
    void setSelectionAreas(Vector areas);
    boolean containsAreas(Vector areas);
    String getArea();
    String getAddress();
    String getAddress(boolean rowAbsolute, boolean columnAbsolute, int referenceStyle, Object external, Object relativeTo);
    String getFormattedAddress(boolean rowAbsolute, boolean columnAbsolute, int referenceStyle, boolean external, Object relativeTo);
    CellRange getActiveCell();
    CellRange getCellAt(int row, int col);
    CellRange getEntireRow();
    CellRange getEntireColumn();
    CellRange end(int direction);
    CellRange offset(int rows, int columns);
    int getLeft();
    int getTop();
    int getWidth();
    int getHeight();
    int getPixelX();
    int getPixelY();
    boolean isProtected();

    Object getContent();
    String getText();
    Object getValueAt(int row, int col);
    String getFormulaAt(int row, int col);
    int getNumberTypeAt(int row, int col);
    String getNumberFormatAt(int row, int col);
    void setValue(Object value);
    void setFormulaArray(Object value);

    QuantityValue getFormat();
    QuantityValue newFormat();
    Formatting openFormat();
    BorderStyleModel getBorderAttributes();
    void applyBorderAttributes(BorderStyleModel borderAttributes);
    NumberFormatModel getNumberFormat();
    FontAttributes getFontAttribute();
    CharactersModel getCharacters(int start, int length);
    RangeIteratorBase getFormatConditions();
    AutoFilterModel getAutoFilter();
    FindOptions createFindOptions();
    SheetClipboard getClipboard();
    PasteOptions getPasteOptions();
    ControlEditor insertComponent(int type);

    void alignLeft();
    void alignCenter();
    void alignRight();
    void alignJustify();
    void alignDistributed();
    void alignTop();
    void alignMiddle();
    void alignBottom();
    void alignVerticalJustify();
    void justify();
    void setWrapText(boolean wrap);
    void setRowHeight(double height);
    void setShowDetail(boolean show);
    boolean applyStyleName(String name);
    /** Applies a cell style of the workbook (the macro model's Style) to the range. */
    void applyStyle(FormatStyle subset);
    boolean applyNames(String[] names);
    void listNames();
    void autoFitRows();
    void autoFitColumns();

    void select();
    void activateCell(int row, int col);
    void clear(int kind);
    boolean fill(int side);
    /** Fills the target from this range, the header row left out where the target has one. */
    void fillTo(RangeTarget to);
    boolean insert(int shift);
    boolean delete(int shift);
    boolean copy(CellRange destination);
    void merge(boolean across);
    void mergeAcross();
    void unMerge();
    void ungroup(boolean rows);
    void clearOutline();
    void consolidate(String[] sources, int function, boolean topRow, boolean leftColumn, boolean createLinks);
    void dataSeries(boolean byColumn, int type, int dateUnit, double step, double stop, boolean trend);
    void removeDuplicates(int[] columns, boolean header, boolean matchCase, boolean byRow);
    void subtotal(int groupBy, int function, int[] columns, boolean replace, boolean pageBreaks, boolean summaryBelow, String names);
    void removeSubtotal();
    boolean table(String rowInput, String columnInput);
    void autoFill(Vector destination, int type);
    void goalSeek(Vector areas, double goal, String changingCell, int maxIterations, double maxChange);
}
