/*
 * Declares the view side of a sheet. It shows a SheetModel2, holds selection, editing, printing,
 * calculation and dirty states, and takes edit commands such as undo, redo, cut, copy and
 * selectAll. A model reaches the view through setModel, setSheetModel or setSheetAt, and bindModel
 * ties one to a DocumentModel as well. getActiveSheet reads the model back. Mediator hubs are
 * attached, replaced and tested by index, while flags are stored per AppContext2. Printing runs
 * through the createEditor variants and the printSheet pair.
 */
package emo.interfaces.spreadsheet;

import emo.doors.CellRange;
import emo.ebeans.EDialog;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.props.CellAddress;
import app.view.layout.RangeChecker;
import app.doc.model.DocumentModel;
import engine.table.select.SelectionSource;
import app.doc.util.TextEditor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

public interface SheetView {

    /**
     * 设置常规标题
     */
    void setTitle(String title);

    /**
     * 设置Toolbar的显示状态
     *
     * @param visible true：显示
     */
    void setToolbarVisible(boolean visible);

    /**
     * 刷新视图
     */
    void refresh();

    /**
     * Pairs with isEditable; isReadOnly and isEditMode are separate queries that this interface
     * does not tie to this flag.
     */
    void setEditable(boolean editable);

    boolean isEditable();

    int getMode();

    /**
     * @param ranges     矩形数组
     * @param sheetModel 表格数据
     */
    void loadSheet(Vector ranges, SheetModel2 sheetModel);

    void applyDoors(SheetModel2 sheetModel, CellRange[] ranges);

    void attachMediator(ObjectMediatorHub mediator, int index);

    /**
     * 获取文档索引下表
     */
    int getPaneIndex(AppContext2 document);

    /**
     * The two booleans are passed together with the document the update applies to.
     */
    void updateContext(boolean enable, boolean paintSelection, AppContext2 document);

    boolean isSelecting();

    boolean isDirty();

    /**
     * Pairs with isDirty; isSaved is a separate query.
     */
    void setDirty(boolean dirty);

    boolean isReadOnly();

    void setSheetModel(SheetModel2 sheetModel, boolean enable);

    /**
     * Selects by a single row and column pair, unlike selectFrom, which also takes a source and a
     * row count.
     */
    void setSelection(int row, int col);

    void setModel(SheetModel2 sheetModel);

    void setScrollable(boolean enable, boolean enable2);

    void setFrozen(boolean frozen);

    void setSheetAt(SheetModel2 sheetModel, int index);

    int getSheetIndex();

    /**
     * Pairs with getSheetIndex; setSheetAt takes a model and an index together.
     */
    void setSheetIndex(int index);

    void repaint();

    public boolean canUndo();

    void resetView();

    void setEditing(boolean editing);

    boolean hasSelection();

    boolean isMediatorAt(ObjectMediatorHub mediatorHub, int index);

    /**
     * Lets a caller check for a listener before addListener; this interface declares no way to
     * remove a listener.
     */
    boolean hasListener(IndexedListener listener);

    void addListener(IndexedListener listener);

    /**
     * getFlagFor, setFlagFor and hasFlagFor all use the AppContext2 as the key, so each document
     * keeps its own flag.
     */
    int getFlagFor(AppContext2 document);

    void setFlagFor(AppContext2 document, int flag);

    boolean hasFlagFor(AppContext2 document);

    /**
     * Separate from setRecalcEnabled below; the interface does not say how the two relate.
     */
    void setAutoCalc(boolean b);

    boolean isPrinting();

    /**
     * Pairs with isPrinting, just as setCalculating pairs with isCalculating.
     */
    void setPrinting(boolean printing);

    boolean isCalculating();

    void setCalculating(boolean b);

    boolean isSaved();

    boolean handleKeyEvent(KeyEvent e);

    Component getComponent();

    ObjectView getObjectView();

    void setObjectView(ObjectView view);

    int getRowCount();

    /**
     * Row and column counts can be set on the view itself, apart from the model's own totals.
     */
    void setRowCount(int count);

    int getColumnCount();

    void setColumnCount(int count);

    void clearSelection();

    public void selectAll();

    void updateLayout();

    void scrollToCell();

    void clearHighlight();

    void undo();

    /**
     * Returns an int, while SheetModel2 keeps its zoom and scale factors as floats.
     */
    int getZoom();

    void setStatusText(String text);

    void setSheetName(SheetModel2 sheetModel, String name);

    void redo();

    void cut();

    void copy();

    void setFormulaText(String text);

    /**
     * 输入文本
     * @param text  输入的文本
     */
    void insertText(String text);

    void setShowHeaders(boolean showHeaders);

    boolean isFrozen();

    void setCellAddress(String name);

    void setProtected(boolean isProtected);

    String getSelectionText();

    void close();

    void setHeadersVisible(boolean headersVisible);

    TextEditor createEditor(PrintController printController, PrintSettings printSettings);

    /**
     * Does the same as createEditor but also takes the SpreadsheetView to work on.
     */
    TextEditor createEditorFor(PrintController printController, PrintSettings printSettings, SpreadsheetView spreadsheetView);

    void printSheet(SpreadsheetView spreadsheetView, SheetModel2 sheetModel, PrintSettings printSettings, boolean checked);

    /**
     * Takes the same arguments as printSheet but returns a boolean.
     */
    boolean printSheetChecked(SpreadsheetView spreadsheetView, SheetModel2 sheetModel, PrintSettings printSettings, boolean checked);

    /**
     * Takes float geometry, while drawLabel positions its text at double coordinates.
     */
    void drawText(AppContext2 document, String text, int style, float p, float q, float width, float height, float margin, float bottomInset);

    void bindModel(DocumentModel model, SheetModel2 sheetModel);

    void drawLabel(AppContext2 document, String text, int style, double x, double y);

    void setTable(SpreadsheetView layoutPanel);

    Object getAttribute(AppContext2 document, int key, Object defaultValue);

    Cursor getCursor();

    Rectangle2D.Float getShapeBounds(ShapeView shapeView);

    EDialog openDialog(Frame parent, ObjectMediatorHub objectMediatorHub, int id, RangeChecker rangeChecker);

    /**
     * evaluateText below also takes a model and an offset; this one takes the text alone.
     */
    double parseNumber(String text);

    double evaluateText(String text, SheetModel2 sheetModel, int offset);

    SpreadsheetView getSpreadsheetView();

    SheetModel2 getActiveSheet();

    /**
     * Together with getFirstColumn, getLastRow and getLastColumn, gives the bounds of the cells
     * the view covers.
     */
    int getFirstRow();

    int getFirstColumn();

    int getLastRow();

    boolean isEditMode();

    int getLastColumn();

    /**
     * Replaces the hub at an index; attachMediator adds one, and isMediatorAt tests a hub against
     * an index.
     */
    void replaceMediator(ObjectMediatorHub mediator, int index);

    String formatAddress(AppContext2 document, CellAddress cellAddress, int idx, int offset);

    /**
     * Turns a range into text against a model, starting from a row and column.
     */
    String formatRange(CellRange range, SheetModel2 sheetModel, int startRow, int startColumn);

    void selectFrom(SelectionSource source, int row, int col, int numrows);

    void setRecalcEnabled(boolean enabled);
}
