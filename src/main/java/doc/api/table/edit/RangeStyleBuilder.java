/*
 * Declares the table operations as one interface with no state of its own. Most methods take the
 * TextEditor they act on as their first argument rather than holding one. Ranges and selections
 * travel as long arrays or single long positions. Results come back as ShapeNode tables,
 * PageLayout cells, ClipItem copies, Bounds, styles or plain flags.
 */
package doc.api.table.edit;

import app.attrs.CellFormat;
import app.chart.style.ColorPalette;
import app.chart.style2.ShapeStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.editor.view.EditorView;
import app.format2.TableSpec;
import app.format2.border.BorderSettings;
import app.geom.render.Bounds;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;
import doc.api.text.base.AlignParams;
import doc.api.text.base.CaretModel;
import doc.api.text.view.RootView;
import doc.api.text.view.ViewList;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The table commands of a text editor: editing and selecting cells, inserting, deleting,
 * merging and splitting rows, columns and cells, sizing, borders and styles, sorting, clipboard
 * work inside tables, and the refreshes that follow.
 */
public interface RangeStyleBuilder {

	/**
	 * startEdit answers a boolean for an editor and a rangeType; endEdit takes the same two
	 * arguments and returns nothing.
	 */
	boolean startEdit(TextEditor editor, int rangeType);

	void endEdit(TextEditor editor, int rangeType);

	void setEditing(TextEditor editor, boolean newLine);

	/**
	 * Both row counts take a char code; countRows starts at a given row, while countRowsAtCursor
	 * takes no row argument.
	 */
	int countRows(TextEditor editor, int startRow, char code);

	int countRowsAtCursor(TextEditor editor, char code);

	/**
	 * insertTable and createTable both return the new table as a ShapeNode; createTable also takes
	 * a CellRef, Bounds and a wrap width, while the cursor variants that follow return nothing and
	 * take no offset.
	 */
	ShapeNode insertTable(TextEditor editor, long offset, TableSpec spec, boolean beforeInline, boolean cellSelect);

	ShapeNode createTable(TextEditor texteditor, long offset, CellRef ref, TableSpec tableSpec, Bounds bounds, float wrapWidth, boolean beforeInline);

	void insertTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean beforeInline);

	void insertTextTableAtCursor(TextEditor editor, TableSpec tableSpec, boolean keepState, boolean skipTables);

	void insertLineRelative(TextEditor textEditor, int lineCount, boolean before);

	void insertLinesForSelection(TextEditor textEditor, boolean before);

	void insertColumnDirected(TextEditor editor, boolean flag);

	void insertColumnsInSelection(TextEditor te, int count, boolean oriented);

	void insertCell(TextEditor te, boolean inLine);

	void deleteTable(TextEditor te);

	void deleteTableSilently(TextEditor te);

	void deleteRow(TextEditor te);

	/**
	 * deleteRowAt takes a long position and the ShapeNode table to start from, which deleteRow
	 * does not.
	 */
	void deleteRowAt(TextEditor te, long difStart, ShapeNode startTable);

	void deleteColumn(TextEditor te);

	void deleteCell(TextEditor te, boolean insert);

	void selectAutoSum(TextEditor te, int command);

	void mergeCells(TextEditor te);

	void splitCells(TextEditor editor, int cols, int rows, boolean down);

	/**
	 * splitTableSimple is the only split that returns a value, a long; splitCells returns nothing
	 * and takes its column and row counts as arguments.
	 */
	long splitTableSimple(TextEditor editor, boolean fixed);

	void applyAutoFormat(TextEditor editor, int[] format);

	void applyLayoutMode(TextEditor editor, int flag);

	void toggleHeaderRow(TextEditor editor);

	void drawDiagonalHeader(TextEditor editor, Vector vec);

	void convertToText(TextEditor editor, Object cp);

	void convertToTableLayout(TextEditor editor, Object cp);

	void sortRows(TextEditor editor, Object option);

	void sortWithList(TextEditor editor, ArrayList optnList);

	void setRangeBounds(TextEditor editor, Object obj);

	void sortByOrder(TextEditor editor, boolean bAscent);

	void openFormulaBar(TextEditor editor, Object rtc);

	void repaintView(TextEditor editor);

	void applyTableProperties(TextEditor editor, Object fmt);

	void applyCellWrap(TextEditor editor, Object fmt);

	void applyTableOptions(TextEditor editor, Object fmt);

	void applyBordersAndShading(TextEditor editor, Object o);

	void setRowHeight(TextEditor editor, ContainerNode dragline, float size);

	/**
	 * setColumnWidth is overloaded: this form takes a PageLayout page with multi, quick and add
	 * flags, while the other takes a DocumentModel, a ShapeNode table, one PageLayout cell and a
	 * disableAutoFit flag.
	 */
	void setColumnWidth(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick, boolean add);

	/**
	 * resizeColumn takes the same arguments as the first setColumnWidth without the add flag.
	 */
	void resizeColumn(TextEditor editor, PageLayout page, float size, boolean multi, boolean quick);

	void setColumnWidth(TextEditor editor, DocumentModel doc, ShapeNode table, PageLayout cell, float width, boolean disableAutoFit);

	void setColumnWidths(TextEditor editor, ShapeNode table, PageLayout[] cells, float width, boolean disableAutoFit, boolean keepSelection);

	/**
	 * applyColumnWidths takes every argument of setColumnWidths plus a trailing fixed flag.
	 */
	void applyColumnWidths(TextEditor editor, ShapeNode table, PageLayout[] cells, float width, boolean disableAutoFit, boolean keepSelection, boolean fixed);

	void resizeTable(TextEditor editor, float width, float height, ShapeNode table);

	/**
	 * resizeTableWithGrid is resizeTable with two more arrays: a width for each column and a
	 * height for each row.
	 */
	void resizeTableWithGrid(TextEditor editor, float width, float height, float[] columnWidths, float[] rowHeights, ShapeNode table);

	void alignCells(TextEditor editor, ShapeNode table, byte horizontal, byte vertical, int position);

	void toggleDrawTable(TextEditor editor);

	void toggleEraser(TextEditor editor);

	void applyBorder(TextEditor editor, int border);

	void pasteTable(TextEditor editor);

	void setTableAlignment(int alignment, CellFormat format, DocumentModel doc, ShapeNode table);

	void updateRange(long start, long end, boolean flag, DocumentModel doc);

	void increaseIndent(TextEditor editor, DocumentModel doc, long[] range);

	void selectCurrentCell(TextEditor editor);

	void decreaseIndent(DocumentModel doc, long[] range);

	void applyStyle(TextEditor editor, ShapeNode table, long[] range, byte code);

	void enterChar(TextEditor editor, char s, ShapeNode[] tables, int type, boolean shiftPressed);

	void setRangeHidden(TextEditor editor, long __st, long __end, boolean t);

	void refreshCell(long st, DocumentModel documentModel);

	/**
	 * The paste entry points differ by their arguments: pasteClip and pasteClipSpecial take one
	 * long position, pasteClipAt a long[] selection, and pasteGuarded a leading boolean before the
	 * selection, model, editor and clip.
	 */
	void pasteClip(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref);

	void pasteClipSpecial(TextEditor editor, ClipItem defaultItem, DocumentModel documentModel, long __ck_ref);

	void applyToRange(TextEditor editor, CaretModel caretView, long st, boolean[] __th_flag, long[] selectionPosition, int th);

	void writeObjectData(TextEditor editor, AlignParams para);

	ShapeNode createObject(ISolidObject object, long st, DocumentModel documentModel, int charCount, int paragraphCount, float width, float height, int optionIndex, ColorPalette colorPalette, int[] __color_agl);

	void refreshInputBar(AppContext2 appContext, TextEditor editor);

	void refreshAfterEdit(TextEditor editor);

	void updateView(AppContext2 ac, TextEditor editor);

	void adjustLayout(TextEditor editor);

	boolean isEditAllowed(boolean value, TextEditor editor, long position);

	void resetState();

	void clearCellMerge(DocumentModel __model, long ck_ref);

	void refreshCellRange(TextEditor editor, DocumentModel model, long[] range);

	void clearRange(DocumentModel model, long[] range);

	void removeCells(TextEditor editor, long[] selection);

	void refreshPosition(ShapeNode table, TextEditor editor);

	Rectangle drawCellRect(TextEditor editor, Graphics gc, long start, long end, RootView pos, ViewList views, float visibleY, float ph_space, float viewWidth, Color color);

	/**
	 * EditInfo has no import, so it resolves in this package, doc.api.table.edit.
	 */
	EditInfo getCellEditor(TextEditor editor, long position);

	void setEditMode(TextEditor editor, boolean v);

	void pasteGuarded(boolean st, long[] __selectionPosition, DocumentModel model, TextEditor editor, ClipItem clipItem);

	ClipItem copyClip(long[] selectionPosition, DocumentModel documentModel, TextEditor editor, ClipItem cur_clip_data);

	void pasteClipAt(TextEditor editor, DocumentModel documentModel, ClipItem clipItem, long[] selectionPosition);

	long getActiveCell(TextEditor editor, boolean flag);

	boolean canEdit(TextEditor flipRightCmd);

	PageLayout findCellAt(TextEditor editor, float x, float wy, RootView schemaRef);

	void applyFormatAt(TextEditor editor, SheetStorage storage, int row, int column, ShapeNode table);

	void updateFormulaBar(EditorView view, long position);

	int getPasteState(EditorView view);

	/**
	 * getSelectionType, getPasteState, updateFormulaBar and extendSelection work from an
	 * EditorView instead of a TextEditor.
	 */
	int getSelectionType(EditorView view, long[] ranges, boolean ignoreState);

	boolean extendSelection(long anchor, long target, boolean exclusiveEnd, EditorView view, int command, int selectMode, int keyCode, boolean extend);

	int getInsertType(TextEditor controller, ClipItem clip);

	boolean isHit(TextEditor controller, float startX, float startY);

	TextFlowEditor findShapeAt(TextEditor controller, long caret, boolean understandInputState, Point2D.Float point);

	Bounds findItemAt(TextEditor controller, Point point);

	/**
	 * The ShapeStyle returned here is app.chart.style2.ShapeStyle, as the import gives it, not
	 * app.drawing.style.ShapeStyle of ActionTarget.
	 */
	ShapeStyle createSelection(TextEditor controller);

	ShapeStyle buildRangeSelection(TextEditor controller, ShapeNode table, long[] range);

	/**
	 * getBorderSettings needs only a table and a selection array, with no editor.
	 */
	BorderSettings getBorderSettings(ShapeNode table, long[] selection);
}
