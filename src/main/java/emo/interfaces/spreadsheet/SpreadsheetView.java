/*
 * Contract of a workbook view: a single interface through which callers reach the book's sheets
 * (SheetModel2), their cells and ranges, styles (CellStyle2), DoorData, names, listeners, view
 * state and flags. Many editing methods take a CompoundEdit, the undo/redo object into which the
 * change is recorded, and many range methods take a SheetModel2 array paired with a CellRange
 * array. The view extends Updatable, so it can itself receive update(Object), and it also keeps
 * Updatable callbacks of its own. Only the default methods hold code: they read the active sheet
 * through getActiveSheet, three of them fall back to null or -1 when there is none, and
 * getActiveSheetIndex leaves that case to indexOfSheet.
 */
package emo.interfaces.spreadsheet;

import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.spreadsheet.CellOperations;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.sheet.drawing2.LayoutSettings;
import sheet.formula.text.token.FormulaToken;
import app.export.html.MailCallback;
import app.bitset.RangeIterator;
import app.props.CellAddress;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.dalsavia.AppState;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.style.StyleRange;
import doc.api.CountProvider;
import doc.edit.EditController;
import app.chart.data.ChartObject;
import app.dispatch.Handler2;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellFormat;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.util.Vector;
import app.sheet.view.SheetView;
import app.sheet.edit2.SheetEditHandler;

/**
 * Extending Updatable makes every view an update(Object) target; the no-argument update declared
 * further down is a separate overload, not the inherited method.
 */
public abstract interface SpreadsheetView
  extends CountProvider, Updatable
{
  /**
   * Builds a SheetModel for the given print controller; getEditHelper further down takes the same
   * controller type and returns the same model type.
   */
  public abstract SheetModel createModel(emo.file.print.PrintController paramPrintController);
  
  public abstract void clearCache();
  
  /**
   * Takes the target sheet models with an int, a payload object and the CompoundEdit that records
   * the change; notifyAction further down has the same parameter types.
   */
  public abstract void setCells(SheetModel2[] paramArrayOfSheetModel2, int paramInt, Object paramObject, CompoundEdit paramCompoundEdit);
  
  public abstract void layout();
  
  public abstract void repaint();
  
  public abstract void applyCell(SheetModel2 paramSheetModel2, int paramInt);
  
  public abstract String getTitleAt(int paramInt);
  
  /**
   * Sheet listeners are handled three ways: added here, removed through removeSheetListener, or
   * set as a single listener through setSheetListener.
   */
  public abstract void addSheetListener(SheetListener paramSheetListener);
  
  /**
   * Pairs with removeEventListener for SheetEventListener callbacks, which are kept apart from the
   * SheetListener methods.
   */
  public abstract void addEventListener(SheetEventListener paramSheetEventListener);
  
  public abstract void removeEventListener(SheetEventListener paramSheetEventListener);
  
  public abstract void setEditing(boolean paramBoolean);
  
  public abstract void setCursor(int paramInt1, int paramInt2);
  
  public abstract void removeSheetListener(SheetListener paramSheetListener);
  
  public abstract void setSheetListener(SheetListener paramSheetListener);
  
  /**
   * Flags are a long bit mask here and in setRowFlags, setFlags, setFlagsAt and setFlagsAtIndex;
   * only this variant names the sheet model that the mask applies to.
   */
  public abstract void setCellFlags(SheetModel2 paramSheetModel2, int paramInt, long paramLong);
  
  public abstract void setRowFlags(int paramInt, long paramLong);
  
  public abstract boolean isDirty();
  
  public abstract void setFlags(long paramLong);
  
  public abstract boolean isLocked();
  
  public abstract void setTabIndex(int paramInt);
  
  public abstract void setVisibleRows(int[] paramArrayOfInt);
  
  public abstract SheetModel2 getCursorCell();
  
  public abstract SheetModel2 getCellAt(int paramInt);
  
  public abstract SheetModel2 findCell(SheetModel2 paramSheetModel2, int paramInt);
  
  public abstract SheetModel2 getSelectedCell();
  
  public abstract SheetModel2 getCell(int paramInt1, int paramInt2);
  
  public abstract SheetModel2 getCellByIndex(int paramInt);
  
  public abstract SheetModel2 getCellAtLevel(int paramInt1, int paramInt2, int paramInt3);
  
  /**
   * copyCell also has a two-argument form further down that adds a table id.
   */
  public abstract SheetModel2 copyCell(SheetModel2 paramSheetModel2);
  
  public abstract Document2 getDocument();
  
  public abstract int getCellCount();
  
  public abstract AttrTable getAttributes();
  
  public abstract CellFormat getFormat();
  
  public abstract void updateView();
  
  public abstract boolean canEdit(boolean paramBoolean);
  
  public abstract void flush();
  
  /**
   * This setter and loadWithListener both take a MailCallback.
   */
  public abstract void setMailCallback(MailCallback paramMailCallback);
  
  /**
   * Loads the workbook's sheets, reporting progress to the listener.
   */
  public abstract void loadWithListener(MailCallback listener);
  
  public abstract void commit();
  
  public abstract void close();
  
  public abstract void setTitle(String paramString);
  
  public abstract String getTitle();
  
  /**
   * setText further down has the same parameter types (two ints and a String).
   */
  public abstract void setTextAt(int paramInt1, int paramInt2, String paramString);
  
  /**
   * Takes an int and a DoorData and returns a SheetModel2; addCellWithRange further down has the
   * same parameter types.
   */
  public abstract SheetModel2 attachData(int paramInt, DoorData paramDoorData);
  
  public abstract void rename(String paramString1, String paramString2);
  
  public abstract void setSpans(int[] paramArrayOfInt1, int[] paramArrayOfInt2);
  
  public abstract SheetModel2 getActiveCell();
  
  public abstract void resetSelection();
  
  public abstract boolean hasSelection();
  
  public abstract boolean isEmpty();
  
  public abstract boolean isFrozenAt(int paramInt);
  
  public abstract CellStyle2 getStyle(int paramInt1, int paramInt2, int paramInt3);
  
  public abstract String getFormulaText();
  
  public abstract boolean setCellText(SheetModel2 paramSheetModel2, String paramString);
  
  public abstract boolean isCellEditable(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  public abstract String getColumnName(int paramInt);
  
  public abstract void setPayload(Object paramObject);
  
  public abstract SheetModel2 getCurrentCell();
  
  public abstract void setCursorCell(SheetModel2 paramSheetModel2);
  
  /**
   * An int array path locates the model; getTextAt and getTextPath also take an int array in the
   * same place.
   */
  public abstract SheetModel2 findCellByPath(int paramInt, int[] paramArrayOfInt);
  
  public abstract SheetModel2[] getCellRange(int paramInt1, int paramInt2);
  
  public abstract SheetModel2 getFirstSelected();
  
  public abstract SheetModel2 getLastSelected();
  
  public abstract SheetModel2 getNeighbor(int paramInt);
  
  /**
   * The kind lookups take a byte kind, alone or with one or two ints; getItem, getSheetIdByType
   * and createStyledShape also take a byte.
   */
  public abstract SheetModel2 getCellWithKind(byte paramByte);
  
  public abstract SheetModel2 getCellKind(int paramInt, byte paramByte);
  
  public abstract SheetModel2 getParentCell(SheetModel2 paramSheetModel2);
  
  public abstract SheetModel2 getCellAtKind(int paramInt1, int paramInt2, byte paramByte);
  
  public abstract void setActiveIndex(int paramInt);
  
  public abstract String getTextAt(int paramInt1, int paramInt2, int[] paramArrayOfInt);
  
  public abstract String getTextPath(int paramInt, int[] paramArrayOfInt);
  
  public abstract Object getPayload();
  
  public abstract Object convertCells(SheetModel2[] paramArrayOfSheetModel2);
  
  public abstract void setIndex(int paramInt);
  
  public abstract void setFlagAt(int paramInt, boolean paramBoolean);
  
  public abstract void removeCells(SheetModel2[] paramArrayOfSheetModel2);
  
  public abstract boolean isAllVisible(int[] paramArrayOfInt);
  
  public abstract void setPosition(int paramInt);
  
  public abstract void setLayout(int paramInt);
  
  /**
   * Returns an Object array and takes a second SpreadsheetView; copySheetsTo further down has the
   * same parameter types: index, models, start, flag and source view.
   */
  public abstract Object[] applyCellsTo(int paramInt1, SheetModel2[] paramArrayOfSheetModel2, int paramInt2, boolean paramBoolean, SpreadsheetView paramSpreadsheetView);
  
  public abstract void setItems(Vector paramVector);
  
  public abstract void addItems(Vector paramVector, boolean paramBoolean);
  
  public abstract Vector getItems();
  
  public abstract CellRange[] getRanges();
  
  public abstract int[] getIndexes();
  
  public abstract int getIndexOf(String paramString);
  
  public abstract SheetModel2 getCellByOrder(int paramInt);
  
  public abstract SheetModel2 getRootCell();
  
  public abstract SheetModel2 getCellByName(String paramString);
  
  public abstract SheetModel2 getCellByLabel(String paramString);
  
  public abstract SheetModel2[] getSelectedCells();
  
  public abstract Vector getAllCells();
  
  public abstract Vector getVisibleCells();
  
  public abstract SheetModel2 getNextCell(SheetModel2 paramSheetModel2);
  
  public abstract int findIndex(String paramString);
  
  public abstract SheetModel2 getCellAtIndex(int paramInt);
  
  public abstract int getIndexOfLevel(int paramInt);
  
  public abstract int getLevelOf(SheetModel2 paramSheetModel2);
  
  public abstract int getOffset(int paramInt);
  
  public abstract int getKindIndex(byte paramByte, int paramInt);
  
  public abstract SheetModel2 getCellOrNull(int paramInt);
  
  public abstract SheetModel2 getCellOfKind(byte paramByte, int paramInt);
  
  public abstract int[] getIndexesOf(SheetModel2[] paramArrayOfSheetModel2);
  
  public abstract int[] getIndexRange(int paramInt1, int paramInt2);
  
  public abstract int getSize();
  
  public abstract StyleRange[] getStyleRanges();
  
  public abstract String getName();
  
  public abstract boolean isEnabled();
  
  /**
   * This method and the range operations after it take CellRange arrays, often with SheetModel2
   * arrays, flags and a CompoundEdit for undo; insertCellsAt, applyRangesChecked and
   * applyRangeMode share this parameter list.
   */
  public abstract void applyRanges(CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * applyCellRanges3, applyToCells and applyToItems have the same parameter types: models, ranges,
   * an int, a boolean and the edit.
   */
  public abstract void applyCells(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * resizeSelected and setItemScale near the end have the same parameter types (two ints and a
   * boolean).
   */
  public abstract void setSpan(int paramInt1, int paramInt2, boolean paramBoolean);
  
  /**
   * setRangeFlag, setRowHidden and setColumnHidden also take a CellRange array and a boolean.
   */
  public abstract void setRanges(CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract void applyCellRanges(SheetModel2 paramSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * collectCells, toggleItems, hideItems, computeFlagged and tryEachCell have this parameter list
   * too and also return an Object.
   */
  public abstract Object evalCells(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * applyIfAllowed near the end has the same parameter types: ranges, two booleans and the edit.
   */
  public abstract void applyRangeFlags(CellRange[] paramArrayOfCellRange, boolean paramBoolean1, boolean paramBoolean2, CompoundEdit paramCompoundEdit);
  
  public abstract void setRangeFlag(CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract Object collectCells(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * applyToSelected near the end has the same parameter types.
   */
  public abstract void applyRangeFlag(CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyRangeMode(CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void setCellFlag(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public abstract void applyRangeIndexes(CellRange[] paramArrayOfCellRange, int[] paramArrayOfInt, CompoundEdit paramCompoundEdit);
  
  public abstract void clearRanges(CellRange[] paramArrayOfCellRange);
  
  public abstract void removeRanges(CellRange[] paramArrayOfCellRange);
  
  public abstract void restoreRanges(CellRange[] paramArrayOfCellRange, int[] paramArrayOfInt, CompoundEdit paramCompoundEdit);
  
  public abstract int getFrozenRows();
  
  public abstract int getFrozenColumns();
  
  public abstract String[] getNames();
  
  public abstract String[] getSheetNames();
  
  public abstract String[] getTabNames();
  
  public abstract String resolveName(String paramString);
  
  public abstract boolean matchesName(int paramInt, String paramString);
  
  public abstract int getRowIndexOf(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  public abstract int getColumnIndexOf(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  public abstract int getMaxRows();
  
  public abstract int getMaxColumns();
  
  public abstract void setBackground(Color paramColor);
  
  public abstract Color getBackground();
  
  public abstract void setGridVisible(boolean paramBoolean);
  
  public abstract int getZoom();
  
  public abstract String getFontName();
  
  public abstract String getLocale();
  
  public abstract Image getImage();
  
  public abstract void setToolbarVisible(boolean paramBoolean);
  
  public abstract void setOverlay(boolean paramBoolean, int paramInt);
  
  public abstract void setStatusVisible(boolean paramBoolean);
  
  public abstract void setRulerVisible(boolean paramBoolean, int paramInt);
  
  public abstract boolean isWrapped();
  
  public abstract boolean isHidden(int paramInt);
  
  public abstract boolean isAutoFit();
  
  public abstract boolean isSelectedAt(int paramInt);
  
  public abstract void setAutoFit(boolean paramBoolean);
  
  public abstract void setSelectedAt(boolean paramBoolean, int paramInt);
  
  public abstract boolean isReadOnlyView();
  
  /** Whether refresh requests are dropped while a batch of edits runs. */
  public abstract boolean isSuspended();
  
  /**
   * Writes the flag that isSuspended reads; adjustSuspend further down also takes a suspend
   * boolean.
   */
  public abstract void setSuspended(boolean suspended);
  
  /** The file name of the book's document. */
  public abstract String getDisplayName();
  
  /** The folder of the book's document file. */
  public abstract String getAltName();

  /** The full path of the book's file. */
  public abstract String getPath();
  
  /** The number of sheets of the book. */
  public abstract int getItemCount();
  
  /** The sheet at the index: type 0 among the book's sheets, 10 among its history sheets. */
  public abstract SheetModel2 getItem(byte type, int index);
  
  /** The index of the active sheet, -1 when there is none. */
  public abstract int getActiveId();
  
  /** The sheet indexes of the given sheets. */
  public abstract int[] getIndices(SheetModel2[] sheets);
  
  /**
   * Acts on a single sheet model; toggleItems and hideItems below take arrays of models and return
   * an Object.
   */
  public abstract void applyToItem(SheetModel2 item, CellRange[] cellRange, boolean data, CompoundEdit edit);
  
  public abstract Object toggleItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit);
  
  public abstract Object hideItems(SheetModel2[] sheet, CellRange[] cellRange, boolean data, CompoundEdit edit);
  
  public abstract void setRowHeight(CellRange[] cellRange);
  
  public abstract void setColumnWidth(CellRange[] cellRange);
  
  /**
   * applyRowHeight(CellRange[], int[], CompoundEdit) further down has the same parameter types.
   */
  public abstract void applyColumnWidth(CellRange[] cellRange, int[] vIndex, CompoundEdit edit);
  
  /**
   * applyValue(CellRange[], int, boolean, CompoundEdit) near the end has the same parameter types.
   */
  public abstract void applyScale(CellRange[] cellRange, int i, boolean data, CompoundEdit edit);
  
  /** The layout settings of the book's windows. */
  public abstract LayoutSettings[] getLayouts();
  
  /** Selects the sheet at the index in the current window. */
  public abstract void selectIndex(int index);
  
  /** The data of the given id: 0 the book's own attributes, else the sheet with that id, else the document's. */
  public abstract DoorData getDataAt(int id);

  /** The edit controller of the sheet with that id (its chart sheet's graphic); null when no sheet has the id. */
  public abstract EditController getGraphicAt(int id);

  /** Gives the sheet with that id the chart it shows. */
  public abstract void setGraphicAt(int id, ChartObject g);
  
  /**
   * A test per index; setLockedAt near the end takes a boolean and an int type.
   */
  public abstract boolean isLockedAt(int paramInt);
  
  public abstract void setPrintable(boolean paramBoolean);
  
  public abstract int getSelectionMode();
  
  public abstract void setSelectionMode(int paramInt);
  
  public abstract void setPageIndex(int paramInt);
  
  public abstract void setPageRange(int paramInt1, int paramInt2);
  
  public abstract Vector getPageList();
  
  /**
   * loadBytes and loadBytesWithFlag further down have the same parameter types as this method and
   * getBytesFor.
   */
  public abstract byte[] getBytes(SheetModel2 paramSheetModel2, String paramString);
  
  public abstract byte[] getBytesFor(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, String paramString, byte paramByte);
  
  public abstract void setPageList(Vector paramVector);
  
  public abstract boolean toggleFlag(boolean paramBoolean);
  
  public abstract boolean isSupportedFormat(String paramString);
  
  public abstract boolean isFiltered();
  
  public abstract boolean isSaving();
  
  public abstract void beginBatch();
  
  public abstract void endBatch();

  /** Marks whether a run of edits is being replayed as one step; errors are not shown meanwhile. */
  public abstract void setBatchMode(boolean batchMode);

  /**
   * Reads the flag that setBatchMode writes.
   */
  public abstract boolean isBatchMode();

  /**
   * Whether a formula is being entered while a menu command runs: the commands that paste links or
   * fill ranges into the formula set it around their run, and the delete command then drops the clip
   * marquee once more.
   */
  public abstract boolean isFormulaPending();

  /**
   * Writes the flag that isFormulaPending reads.
   */
  public abstract void setFormulaPending(boolean pending);
  
  public abstract void setHeight(int paramInt);
  
  public abstract void setWidth(int paramInt);
  
  /**
   * Takes a single model, an int and the edit; applyIndex and applyRowHeight(SheetModel2, int,
   * CompoundEdit) further down have the same parameter types.
   */
  public abstract void applyChange(SheetModel2 paramSheetModel2, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void setMode(int paramInt);
  
  /**
   * applyModeIndexes, applyFormatToCells and applyColumnFormat take the same int, int array,
   * CellRange array and edit.
   */
  public abstract void applyModeRanges(int paramInt1, int[] paramArrayOfInt, CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit);
  
  public abstract void setIndent(int paramInt);
  
  public abstract void applyModeIndexes(int paramInt1, int[] paramArrayOfInt, CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit);
  
  public abstract void setTabs(int[] paramArrayOfInt);
  
  public abstract void setFlagsAt(int[] paramArrayOfInt, long paramLong);
  
  public abstract void setFlagsAtIndex(int[] paramArrayOfInt, int paramInt, long paramLong);
  
  public abstract int[] getTabs();
  
  public abstract int[] getIndexesAt(int paramInt);
  
  public abstract SheetModel2[] getCells();
  
  public abstract void setFixed(boolean paramBoolean);
  
  public abstract int getActiveIndex();
  
  public abstract void setAutoSave(boolean paramBoolean);
  
  public abstract int getSaveCount();
  
  public abstract void setLocked(boolean paramBoolean);
  
  public abstract int getLockCount();
  
  public abstract void setHidden(boolean adjust);
  
  /**
   * applyValue(SheetModel2[], int, int, Object) further down has the same parameter types.
   */
  public abstract void fillCells(SheetModel2[] paramArrayOfSheetModel2, int paramInt1, int paramInt2, Object paramObject);
  
  public abstract int[] getRowIndexes();
  
  public abstract Vector getValueList();
  
  /**
   * moveCell(SheetModel2, int, boolean) further down has the same parameter types and also returns
   * a boolean.
   */
  public abstract boolean canMove(SheetModel2 paramSheetModel2, int paramInt, boolean paramBoolean);
  
  public abstract void clearAll();
  
  public abstract void setNote(String paramString);
  
  /**
   * canEditCell has two more forms further down: one with four ints and a CompoundEdit, and
   * canEditCellChecked, which adds a boolean; canApply and canApplyFlag match those two.
   */
  public abstract boolean canEditCell(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  /**
   * applyInput further down has this parameter list: a value, three ints, a style and a boolean;
   * formatCells and applyCellInput add model and range arrays, and formatCellsWithIndex and
   * commitInput add a trailing int as well.
   */
  public abstract Object formatValue(Object paramObject, int paramInt1, int paramInt2, int paramInt3, CellStyle2 paramCellStyle2, boolean paramBoolean);
  
  public abstract Object formatCells(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt1, int paramInt2, int paramInt3, CellStyle2 paramCellStyle2, boolean paramBoolean);
  
  public abstract Object formatCellsWithIndex(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt1, int paramInt2, int paramInt3, CellStyle2 paramCellStyle2, boolean paramBoolean, int paramInt4);
  
  public abstract void setLevel(int paramInt);
  
  public abstract Object collectRangeValues(CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellRanges2(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellRangesFlag(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit, boolean paramBoolean);
  
  public abstract void deselectAll();
  
  public abstract void setFontSize(int paramInt);
  
  public abstract void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract void setViewport(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract void resetLayout();
  
  public abstract void setDepth(int paramInt);
  
  public abstract boolean applyRangesChecked(CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * The four leading ints bound the area; applyBoundedCells and applyBoundedCellsMode add model
   * arrays, and applyToRange and applyRectBorders match those two.
   */
  public abstract void applyBoundedRanges(int paramInt1, int paramInt2, int paramInt3, int paramInt4, CellRange[] paramArrayOfCellRange, int paramInt5, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * applyToCell further down has the same parameter types: a model, a range, an int tag, a boolean
   * and the edit.
   */
  public abstract void applyCellRange(SheetModel2 paramSheetModel2, CellRange paramCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellRanges3(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyBoundedCells(int paramInt1, int paramInt2, int paramInt3, int paramInt4, SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt5, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * applyCellsWithMode further down has the same parameter types.
   */
  public abstract void applyCellRangesMode(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt1, boolean paramBoolean, int paramInt2, CompoundEdit paramCompoundEdit);
  
  public abstract void applyBoundedCellsMode(int paramInt1, int paramInt2, int paramInt3, int paramInt4, SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt5, boolean paramBoolean, int paramInt6, CompoundEdit paramCompoundEdit);
  
  /**
   * applyCellStyle, applyStyleDirect, applyStyleToSelection and applyBaseStyle also take a style
   * and an edit.
   */
  public abstract void setDefaultStyle(CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract void setStyleAt(CellStyle2 paramCellStyle2, int paramInt, boolean paramBoolean);
  
  /**
   * applyOperationToCells has the same parameter types, with the int as its operation type.
   */
  public abstract void applyStyle(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CellStyle2 paramCellStyle2, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applySelectionFormat(SheetModel2[] paramArrayOfSheetModel2, Vector paramVector, CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  /**
   * applyFormatCells has the same parameter types.
   */
  public abstract void applyStyleRanges(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CellStyle2 paramCellStyle2, boolean paramBoolean1, boolean paramBoolean2, CompoundEdit paramCompoundEdit);
  
  /**
   * applyStyleCells, applyToRect and formatRange also take models, four ints, a style and the
   * edit; applyStyleRect and formatSelectedRange drop the models.
   */
  public abstract void applyStyleBounds(SheetModel2[] paramArrayOfSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract void applyStyleRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4, CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract void applyStyleCells(SheetModel2[] paramArrayOfSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract void setStyle(CellStyle2 paramCellStyle2);
  
  /**
   * applyFormatWithLabel further down has the same parameter types: a style, an int, a boolean and
   * a String.
   */
  public abstract void setStyleNamed(CellStyle2 paramCellStyle2, int paramInt, boolean paramBoolean, String paramString);
  
  public abstract void applyFontFormat(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CellStyle2 paramCellStyle2, int paramInt, boolean paramBoolean1, boolean paramBoolean2, CompoundEdit paramCompoundEdit);
  
  public abstract void setCellVector(SheetModel2[] paramArrayOfSheetModel2, Vector paramVector);
  
  /**
   * clearCellRange(SheetModel2, int, int, int, int, CompoundEdit) has the same parameter types and
   * also returns an Object.
   */
  public abstract Object computeCell(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CompoundEdit paramCompoundEdit);
  
  /**
   * computeValues, computeAll, clearCellData, tryClearCellsQuiet and clearCellAttributes take the
   * same models, ranges and edit and return an Object.
   */
  public abstract Object computeCells(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit);
  
  public abstract void clearStyles();
  
  public abstract Object computeValues(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit);
  
  public abstract void clearValues();
  
  public abstract Object computeAll(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit);
  
  public abstract Object computeFlagged(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void markRange(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract boolean canApply(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CompoundEdit paramCompoundEdit);
  
  public abstract boolean canApplyFlag(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void reflow();
  
  /**
   * mergeSelection further down has the same parameter types and also returns an Object.
   */
  public abstract Object computeRangeFlag(CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  /**
   * mergeCells(SheetModel2[], CellRange[], boolean, boolean) further down has the same parameter
   * types and also returns an Object.
   */
  public abstract Object computeRanges(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean1, boolean paramBoolean2);
  
  /**
   * applyCellsCheck, applyCellsCheck2, mergeCellRanges, removeMergeRegions and addMergeRegions
   * take the same models, ranges, boolean and edit.
   */
  public abstract void applyCellsFlag(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract boolean isInRange(SheetModel2 paramSheetModel2, CellRange paramCellRange);
  
  public abstract void addToRange(SheetModel2 paramSheetModel2, CellRange paramCellRange);
  
  public abstract void addAllToRange(SheetModel2 paramSheetModel2, Vector paramVector);
  
  public abstract Object getSelectionValue();
  
  public abstract Object getSelectionValues(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  /**
   * hasAll takes the same ranges and boolean; hasAnyCellIn and hasAllIn add the models.
   */
  public abstract boolean hasAnyCell(CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract boolean hasAnyCellIn(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract void applyCellsCheck(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract boolean hasAll(CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract boolean hasAllIn(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean);
  
  public abstract void applyCellsCheck2(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract int getScrollX();
  
  public abstract int getScrollY();
  
  public abstract void setScrollRow(int paramInt);
  
  public abstract void setScroll(int paramInt1, int paramInt2);
  
  public abstract ObjectMediatorHub[] getMediators();
  
  public abstract LayoutSettings getLayoutSettings(int paramInt);
  
  public abstract void setZoomFactor(double paramDouble);
  
  public abstract AppState getAppState();
  
  public abstract SheetRegion getRange();
  
  /**
   * getAttr takes the same three ints, and getCellValueAt adds a fourth.
   */
  public abstract Object getCellValue(int paramInt1, int paramInt2, int paramInt3);
  
  public abstract Object getCellValueAt(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract SheetFormulaHelper getFormulaHelper();
  
  public abstract SheetFormulaHelper getFormulaEditor();
  
  /**
   * resolveNameOf near the end also takes four Strings and returns an int.
   */
  public abstract int addName(String paramString1, String paramString2, String paramString3, String paramString4);
  
  public abstract String[] getNamesAt(int paramInt);
  
  /**
   * containsItem near the end has the same parameter types.
   */
  public abstract boolean isSameView(SpreadsheetView paramSpreadsheetView, SheetModel2 paramSheetModel2);
  
  /**
   * setItemVisible near the end has the same parameter types.
   */
  public abstract void setViewActive(SpreadsheetView paramSpreadsheetView, boolean paramBoolean);
  
  public abstract void syncViews();
  
  public abstract Object[][] getValues(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract RangeIterator iterateRange(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract RangeIterator iterateRangeFull(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7);
  
  public abstract int getIndexFor(int paramInt1, int paramInt2);
  
  public abstract void setRangeStyle(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract void setRangeValue(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  /**
   * bindEditor further down has the same parameter types: another view and an int.
   */
  public abstract int getViewIndex(SpreadsheetView paramSpreadsheetView, int paramInt);
  
  public abstract Object[] getRowData(int paramInt);
  
  public abstract boolean isBusy();
  
  public abstract int indexOfName(String paramString);
  
  /**
   * resolveNameIn further down has the same parameter types and also returns an int.
   */
  public abstract int indexOfView(SpreadsheetView paramSpreadsheetView, SheetModel2 paramSheetModel2, String paramString);
  
  public abstract String getNameAt(int paramInt);
  
  public abstract CellStyle2 getDefaultStyle();
  
  public abstract boolean isFocused();
  
  public abstract boolean isHighlighted();
  
  public abstract void setHighlighted(boolean paramBoolean);
  
  public abstract boolean isOpen();
  
  public abstract void setOpen(boolean paramBoolean);
  
  public abstract boolean isMaximized();
  
  public abstract void setMaximized(boolean paramBoolean);
  
  public abstract boolean isMinimized();
  
  public abstract void setMinimized(boolean paramBoolean);
  
  public abstract boolean isActive();
  
  public abstract void activate();
  
  public abstract void setAnimated(boolean paramBoolean);
  
  public abstract void setAnimating(boolean paramBoolean);
  
  public abstract void setSpeed(int paramInt);
  
  public abstract boolean isReverse();
  
  public abstract void setReverse(boolean paramBoolean);
  
  public abstract boolean isVerbose();
  
  public abstract void setVerbose(boolean paramBoolean);
  
  public abstract boolean isCompact();
  
  public abstract void setCompact(boolean paramBoolean);
  
  public abstract boolean isDebug();
  
  public abstract void setDebug(boolean paramBoolean);
  
  public abstract void setTimeout(int paramInt);
  
  public abstract int getTimeout();
  
  public abstract boolean isEmptyView();
  
  public abstract void setPrintSettings(PrintSettings paramPrintSettings);
  
  public abstract PrintSettings getPrintSettings();
  
  public abstract void setForeground(Color paramColor);
  
  public abstract void setHighlightColor(Color paramColor);
  
  public abstract void setCellStyle(CellStyle2 paramCellStyle2);
  
  public abstract void applyCellStyle(CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract void applyStyleDirect(CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract int getOpacity();
  
  public abstract CellStyle2 getCellStyle();
  
  public abstract void setUnderlined(boolean paramBoolean);
  
  public abstract boolean isUnderlined();
  
  public abstract void setStrikethrough(boolean paramBoolean);
  
  public abstract boolean isStrikethrough();
  
  public abstract void setContext(boolean paramBoolean, AppContext2 paramAppContext2);
  
  public abstract boolean isLoaded();
  
  public abstract boolean isSaved();
  
  public abstract boolean isPrinted();
  
  public abstract void setWrapped(boolean paramBoolean);
  
  public abstract void setCentered(boolean paramBoolean);
  
  public abstract void setColumnIndex(int paramInt);
  
  public abstract int getColumnIndex();
  
  public abstract void setRowIndex(int paramInt);
  
  public abstract int getRowIndex();
  
  public abstract boolean isFixed();
  
  public abstract int getRowSpan();
  
  public abstract int getColumnSpan();
  
  public abstract int getPageNum();
  
  public abstract void setPageEnabled(boolean paramBoolean);
  
  public abstract DoorData getDoorData(int paramInt);
  
  public abstract DoorData getDoorDataOf(SheetModel2 paramSheetModel2);
  
  public abstract void setDoorFlag(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean);
  
  public abstract void setDoorBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  /**
   * Pairs with getDoorValue, which reads by the same three ints.
   */
  public abstract void setDoorValue(int paramInt1, int paramInt2, int paramInt3, Object paramObject);
  
  public abstract Object getDoorValue(int paramInt1, int paramInt2, int paramInt3);
  
  public abstract int indexOfDoorValue(int paramInt, Object[] paramArrayOfObject);
  
  /**
   * setDoorValues, replaceDoorValues, getDoorValues and countDoorValues all address values by the
   * same two ints.
   */
  public abstract void setDoorValues(int paramInt1, int paramInt2, Object[] paramArrayOfObject);
  
  public abstract void replaceDoorValues(int paramInt1, int paramInt2, Object[] paramArrayOfObject);
  
  public abstract Object[] getDoorValues(int paramInt1, int paramInt2);
  
  public abstract int countDoorValues(int paramInt1, int paramInt2);
  
  /** Drops the record under handle from the book's record table; the handle is free again. */
  public abstract void removeRecord(int table, int handle);
  
  public abstract void resetDoor(int paramInt1, int paramInt2);
  
  public abstract IntList getIndexList();
  
  public abstract void reloadView();
  
  public abstract void clearIndex();
  
  public abstract void recalc();
  
  public abstract void dispose();
  
  /**
   * getSelectedIndexes2 near the end has the same parameter types.
   */
  public abstract int[] findIndexes(Vector paramVector, SpreadsheetView paramSpreadsheetView, int paramInt);
  
  public abstract boolean isRecording();
  
  public abstract void applyCellRect(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, CellStyle2 paramCellStyle2, CompoundEdit paramCompoundEdit);
  
  public abstract boolean isTrackingChanges();
  
  /**
   * Pairs with setController by int id; setGraphic further down takes the same id and controller
   * types.
   */
  public abstract EditController getController(int paramInt);
  
  public abstract void setController(int paramInt, EditController paramEditController);
  
  /**
   * searchItems near the end has the same parameter types.
   */
  public abstract int[] findIndexesByName(Vector paramVector, SpreadsheetView paramSpreadsheetView, String paramString, int paramInt, boolean paramBoolean);
  
  /**
   * moveItem near the end has the same parameter types.
   */
  public abstract void moveCell(SheetModel2 paramSheetModel2, SpreadsheetView paramSpreadsheetView, SheetModel2 paramSheetModel21, boolean paramBoolean);
  
  public abstract void flushEdits();
  
  public abstract void setEditorEnabled(int paramInt, boolean paramBoolean);
  
  /**
   * getNamedObject near the end has the same parameter types and also returns a SheetClipboard.
   */
  public abstract SheetClipboard createClipboard(int paramInt, String paramString);
  
  /**
   * From getAddress to getAddressNamed, each method has the same parameter types as its
   * counterpart, in order, among getFormatRule, getFormatText, getDisplayText, getValidationRule,
   * getValidationText, getConditionRule, setCellText(SheetModel2, String, boolean),
   * setCellOptions, getOptionNames and getNamedRule.
   */
  public abstract CellAddress getAddress(SheetModel2 paramSheetModel2);
  
  public abstract String getCellName(SheetModel2 paramSheetModel2);
  
  public abstract String getCellText(SheetModel2 paramSheetModel2);
  
  public abstract CellAddress getAddressOf(SheetModel2 paramSheetModel2);
  
  public abstract String getCellTextOf(SheetModel2 paramSheetModel2);
  
  public abstract CellAddress getAddress2(SheetModel2 paramSheetModel2);
  
  public abstract void setCellNamed(SheetModel2 paramSheetModel2, String paramString, boolean paramBoolean);
  
  public abstract void setCellNames(SheetModel2 paramSheetModel2, String[] paramArrayOfString);
  
  public abstract String[] getCellNames();
  
  public abstract CellAddress getAddressNamed(String paramString);
  
  public abstract void setCellValue(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, Object paramObject);
  
  /**
   * applyDocumentState near the end has the same parameter types.
   */
  public abstract void setAppContext(AppContext2 paramAppContext2, boolean paramBoolean);
  
  public abstract SheetStorage createStorage(AppContext2 paramAppContext2, Object paramObject, FormulaToken[] paramArrayOfFormulaToken);
  
  /**
   * countItems near the end has the same parameter types and also returns an int.
   */
  public abstract int insertText(AppContext2 paramAppContext2, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract void removeContext(AppContext2 paramAppContext2);
  
  public abstract ClipItem createClipItem(AppContext2 paramAppContext2, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract SheetDocument createDocument(AppContext2 paramAppContext2, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public abstract void closeContext(AppContext2 paramAppContext2);
  
  public abstract boolean isCellAt(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  /**
   * setCellStyle(ObjectMediatorHub, String, SheetModel2, int, int, boolean, boolean, CompoundEdit)
   * near the end has the same parameter types.
   */
  public abstract void insertObject(ObjectMediatorHub paramObjectMediatorHub, String paramString, SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, CompoundEdit paramCompoundEdit);
  
  /**
   * setReadOnlyState(ObjectMediatorHub, boolean) near the end has the same parameter types.
   */
  public abstract void setHub(ObjectMediatorHub paramObjectMediatorHub, boolean paramBoolean);
  
  public abstract boolean isHubAttached();
  
  /**
   * attachData(ObjectMediatorHub, Document2) near the end has the same parameter types.
   */
  public abstract void attachDocument(ObjectMediatorHub paramObjectMediatorHub, Document2 paramDocument2);
  
  /**
   * createSelection near the end has the same parameter types and also returns an ActionList.
   */
  public abstract ActionList createActionList(SheetModel2 paramSheetModel2, SheetModel2 paramSheetModel21, int paramInt1, int paramInt2, ISolidObject[] paramArrayOfISolidObject);
  
  public abstract void setStatusText(String paramString);
  
  public abstract SheetComponent createComponent(Document2 paramDocument2, ClipItem paramClipItem, float paramFloat);
  
  public abstract void applyRuns(TextRun[] paramArrayOfTextRun, DocumentModel paramDocumentModel, Handler2 paramHandler2);
  
  /**
   * createLayoutPart near the end has the same parameter types and also returns an ActionList.
   */
  public abstract ActionList createActionList2(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3);
  
  public abstract Vector getListItems(String paramString, boolean paramBoolean);
  
  public abstract String trimText(String paramString);
  
  /**
   * applyAction near the end has the same parameter types.
   */
  public abstract void applyText(AppContext2 paramAppContext2, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  /**
   * showDialog near the end has the same parameter types.
   */
  public abstract boolean confirmDialog(String paramString, Frame paramFrame);
  
  public abstract SheetView getTemplateHelper();
  
  /**
   * notifyCellChange near the end has the same parameter types.
   */
  public abstract void moveToView(SpreadsheetView paramSpreadsheetView, SheetModel2 paramSheetModel21, int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  /**
   * Pairs with detachView; addListener and removeListener near the end take a view the same way.
   */
  public abstract void attachView(SpreadsheetView paramSpreadsheetView);
  
  public abstract void detachView(SpreadsheetView paramSpreadsheetView);
  
  public abstract void refreshContext(AppContext2 paramAppContext2);
  
  public abstract Vector getViewItems(SpreadsheetView paramSpreadsheetView, boolean paramBoolean);
  
  public abstract void setViewItems(Vector paramVector);
  
  /**
   * setItemValue near the end has the same parameter types.
   */
  public abstract void updateContext(AppContext2 paramAppContext2, Object paramObject1, String paramString, int paramInt1, int paramInt2, int paramInt3, Object paramObject2);
  
  public abstract void closeView(SpreadsheetView paramSpreadsheetView);
  
  public abstract void setViewIndex(SpreadsheetView paramSpreadsheetView, int paramInt);
  
  public abstract void resetAll();
  
  public abstract void refreshAll();
  
  public abstract boolean isReady();
  
  public abstract boolean isClosed();
  
  /**
   * findEntry and addEntry further down also deal in CellOperations.
   */
  public abstract boolean isOperationAllowed(CellOperations paramCellOperations);
  
  public abstract void setOperation(int paramInt);
  
  /**
   * loadSource further down has the same parameter types and also returns a SheetStorage.
   */
  public abstract SheetStorage createStorageFor(SheetModel2 paramSheetModel2, String paramString);
  
  /**
   * From getDoorValueFor to mergeDoorValues, each method has the same parameter types, in order,
   * as getCellValue(SheetModel2, CellRange, int), getCellValueChecked, getCellValueWithData,
   * getCellValueFor, getCellValues(SheetModel2[], CellRange[], int), getCellValuesChecked,
   * getValuesWithData, getValues(SheetModel2[], CellRange[], Object, int, boolean) and
   * checkAction.
   */
  public abstract Object getDoorValueFor(SheetModel2 paramSheetModel2, CellRange paramCellRange, int paramInt);
  
  public abstract Object getDoorValueFlagged(SheetModel2 paramSheetModel2, CellRange paramCellRange, int paramInt, boolean paramBoolean);
  
  public abstract Object setDoorValueFor(SheetModel2 paramSheetModel2, CellRange paramCellRange, Object paramObject, int paramInt);
  
  public abstract Object setDoorValueFlagged(SheetModel2 paramSheetModel2, CellRange paramCellRange, Object paramObject, int paramInt, boolean paramBoolean);
  
  public abstract Object getDoorValues2(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt);
  
  public abstract Object getDoorValuesFlagged(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean);
  
  public abstract Object setDoorValues2(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt);
  
  public abstract Object setDoorValuesFlagged(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt, boolean paramBoolean);
  
  public abstract Object mergeDoorValues(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange1, SheetModel2[] paramArrayOfSheetModel21, CellRange[] paramArrayOfCellRange2, Object paramObject, int paramInt, boolean paramBoolean);
  
  /**
   * From applyIndex to applyDoorPairsValue, each method has the same parameter types, in order, as
   * fireAction, fireActionInRange, fireActionInRanges, fireActionOnCells, fireActionOnCellsPrompt,
   * fireValueAction, fireValueActionOnCells, fireOperateAction and fireFullAction.
   */
  public abstract void applyIndex(SheetModel2 paramSheetModel2, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyDoor(SheetModel2 paramSheetModel2, CellRange paramCellRange, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyDoors(SheetModel2 paramSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellDoors(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellDoorsFlag(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyDoorValues(SheetModel2 paramSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyCellDoorValues(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyDoorPairs(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange1, SheetModel2[] paramArrayOfSheetModel21, CellRange[] paramArrayOfCellRange2, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  public abstract void applyDoorPairsValue(SheetModel2[] paramArrayOfSheetModel2, CellRange[] paramArrayOfCellRange1, SheetModel2[] paramArrayOfSheetModel21, CellRange[] paramArrayOfCellRange2, Object paramObject, int paramInt, boolean paramBoolean, CompoundEdit paramCompoundEdit);
  
  /**
   * From setDoorCell to countDoorsAt, each method has the same parameter types, in order, as
   * fillRanges, getCellStyle(SheetModel2, int, int, CellStyle2, int), getDataRange, getDataRanges,
   * getMaxRow and getMaxColumn.
   */
  public abstract void setDoorCell(SheetModel2 paramSheetModel2, CellRange[] paramArrayOfCellRange, int paramInt1, int paramInt2, int paramInt3, Object paramObject);
  
  public abstract CellStyle2 getDoorStyle(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2, CellStyle2 paramCellStyle2, int paramInt3);
  
  public abstract CellRange[] getDoors(SheetModel2 paramSheetModel2, CellRange paramCellRange, int paramInt);
  
  public abstract CellRange[] getDoorsValue(SheetModel2 paramSheetModel2, CellRange[] paramArrayOfCellRange, Object paramObject, int paramInt);
  
  public abstract int countDoors(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  public abstract int countDoorsAt(SheetModel2 paramSheetModel2, int paramInt1, int paramInt2);
  
  public abstract void clearDoors();
  
  public abstract SheetEditHandler getEditHandler();
  
  /**
   * getChangeListener further down also returns a ChangeListener2.
   */
  public abstract ChangeListener2 getChartPanel();
  
  public abstract boolean hasChart();
  
  public abstract boolean isEditing();
  
  public abstract boolean isSameObject(Object paramObject);
  
  /**
   * Unlike ObjectView.stopEditing, this form returns no result.
   */
  public abstract void stopEditing();
  
  public abstract boolean isStyleApplied(CellStyle2 paramCellStyle2);
  
  /**
   * setUpdater further down has the same parameter types: an Updatable and its data.
   */
  public abstract void addUpdatable(Updatable paramUpdatable, Object paramObject);
  
  public abstract void commitUpdates();
  
  public abstract boolean hasUpdates();
  
  /**
   * Pairs with removePending; setPendingCount and getPendingCount handle the count.
   */
  public abstract void addPending(Object paramObject);
  
  public abstract void removePending(Object paramObject);
  
  public abstract void setPendingCount(int paramInt);
  
  public abstract int getPendingCount();
  
  public abstract Object mergeObjects(Object paramObject1, Object paramObject2);
  
  public abstract Object copyObject(Object paramObject);
  
  public abstract void setAutoUpdate(boolean paramBoolean);
  
  public abstract boolean isAutoUpdate();
  
  public abstract boolean isRefreshing();
  
  public abstract void setNames(int[] paramArrayOfInt, String paramString);
  
  public abstract boolean isNameValid(String paramString);
  
  public abstract boolean isNameUsed(String paramString);
  
  public abstract void setLimit(int paramInt);
  
  public abstract boolean isLimited();
  
  public abstract void setLimited(boolean paramBoolean);
  
  public abstract void setMaxCount(int paramInt);
  
  public abstract int getMaxCount();
  
  public abstract void setShowMessages(boolean paramBoolean);
  
  public abstract boolean isShowMessages();
  
  /**
   * The application context of the book: a sub chart editor's own context while the book is
   * embedded and attached to one, else that of the view's document.
   */
  public abstract AppContext2 getAppContext();

  /** Whether formulas show references in R1C1 style (the application's option). */
  public abstract boolean isR1C1Style();

  /** Sets the application's option of showing references in R1C1 (true) or A1 style. */
  public abstract void setR1C1(boolean r1c1);

  /** Whether the book counts dates from 1904. */
  public abstract boolean isDate1904();
  
  /**
   * Sets the context that getAppContext returns; setAppContext and setCellsContext also take an
   * AppContext2.
   */
  public abstract void setAppContext2(AppContext2 paramAppContext2);
  
  /**
   * Pairs with setContextId further down.
   */
  public abstract int getContextId();
  
  /** Whether an update of the view was asked for and has not run yet; styles read then are not cached. */
  public abstract boolean isPaintPending();
  
  /*
   * Members that CellEditor2 already holds under these names and that callers use through this
   * interface.
   */
  public abstract SheetModel2 getActiveSheet();
  
  public abstract Vector getSheets();
  
  public abstract SheetModel2 getSheetById(int id);
  
  public abstract SheetModel2 getSheetByName(String tableName);
  
  public abstract boolean isProtected();
  
  /**
   * getActiveSheetIndex passes getActiveSheet() here unchecked, so for its documented -1 an
   * implementation must answer -1 for null, which getActiveSheet can return when no sheet is
   * active.
   */
  public abstract int indexOfSheet(SheetModel2 sheet);
  
  /** The index of the sheet of that name (compared as sheet names are), -1 when there is none. */
  public abstract int indexOfSheetName(String name);
  
  public abstract SheetModel2 getSheetByIndex(int index);
  
  public abstract Object getProperty(Object key);
  
  public abstract boolean renameSheet(SheetModel2 shape, String name);
  
  public abstract int[] getSelectedIndices();
  
  /**
   * getSheetById takes the same id type and returns the sheet instead of its position.
   */
  public abstract int indexOfSheetById(int id);
  
  public abstract boolean isReadOnly();
  
  public abstract CellStyle2 getBaseStyle();
  
  public abstract int getActiveSheetIdFor(int index);
  
  /** Keeps the last command and its arguments, so that runUpdater repeats it. */
  public abstract void setUpdater(Updatable callback, Object data);

  /** Repeats the kept command: hands its arguments to its update(Object). */
  public abstract void runUpdater();

  public abstract boolean isUpdating();
  
  public abstract void applyFormat(CellStyle2 g);
  
  public abstract void insertCells(int insertOption);
  
  public abstract boolean isEmbedded();
  
  public abstract int[] getSheetIds();
  
  /**
   * isRepaintPending further down reads this flag; isPaintPending is a separate member.
   */
  public abstract void setRepaintPending(boolean repaintPending);
  
  public abstract IntList getSelectionList();
  
  public abstract int getSheetIdByType(byte scopeType, int activeIndex);
  
  public abstract SheetStorage loadSource(SheetModel2 sheet, String name);
  
  public abstract void activateSheet(int mode);
  
  public abstract void applyToRect(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit flag);
  
  public abstract void paintItem(SheetModel2 cell, int CellNumber, int row, int div, int column, CellStyle2 imageFormat, CompoundEdit e);
  
  /**
   * clearCells(SheetModel2[], CellRange[], int, CompoundEdit) drops the trailing boolean, and
   * clearCellsIn also drops the models.
   */
  public abstract void clearCellRange(SheetModel2[] allcell, CellRange[] allrange, int desRowLen, CompoundEdit comEdit, boolean i);
  
  public abstract boolean isAttached();
  
  /**
   * cloneCell further down also takes a single source model and returns one.
   */
  public abstract SheetModel2 copySheet(SheetModel2 source);
  
  public abstract void notifyAction(SheetModel2[] cells, int actionID, Object data, CompoundEdit edit);
  
  public abstract Object getValuesWithData(SheetModel2[] key, CellRange[] source, Object value, int type);
  
  public abstract Vector getActiveSheetRows();
  
  public abstract void recalculate();
  
  public abstract SheetModel2 createStyledShape(byte flags);
  
  public abstract int getRowCount();
  
  public abstract void loadAll();
  
  public abstract SheetModel2 createShape();
  
  public abstract void applyFormatWithLabel(CellStyle2 fmt, int flag, boolean flag2, String desc);
  
  public abstract void flushPending();
  
  public abstract void flushChanges();
  
  public abstract boolean isCalcValue(Object value);
  
  public abstract boolean canEditCellChecked(SheetModel2 cell, int r0, int c0, int r1, int c1, boolean flag, CompoundEdit edit);
  
  public abstract Object clearCellAttributes(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit);
  
  public abstract void applyToCells(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, CompoundEdit edit);
  
  public abstract void clearCells(SheetModel2[] allcell, CellRange[] allrange, int desRowLen, CompoundEdit comEdit);
  
  public abstract SheetModel2 insertSheet(int index, int name, byte sheetType);
  
  public abstract String buildSheetKey(int id, int mode, int[] selected);
  
  public abstract boolean removeSheetsByIds(int[] ids);
  
  public abstract void setPendingData(Vector names);
  
  public abstract void insertColumn();
  
  public abstract ChangeListener2 getChangeListener();
  
  public abstract void setReadOnlyState(boolean readOnly);
  
  /**
   * refreshCellsWithFlags takes the same indices and adds a long mask.
   */
  public abstract void refreshCells(int[] indices);
  
  public abstract void reapplyMove();
  
  public abstract void moveToSheetByName(String name);
  
  public abstract SheetModel2 getCurrentShape();
  
  public abstract void addShape(SheetModel2 shape);
  
  public abstract Object deleteSheets();
  
  public abstract Object removeSheets(SheetModel2[] removeCells);
  
  public abstract boolean supportsUndo();
  
  public abstract PrintSettings getPrinter();
  
  public abstract AttrTable getDocContext();
  
  public abstract String moveSheets(int index, int[] selected);
  
  public abstract void refreshCellsWithFlags(int[] indices, long flags);
  
  /**
   * The book's style table (the styles that cells refer to by index).
   */
  public abstract SheetFlags getSheetFlags();
  
  /*
   * Values of the active sheet.
   */
  
  /** The position of the active sheet in the book, -1 when there is none. */
  public default int getActiveSheetIndex() { return indexOfSheet(getActiveSheet()); }
  
  /** The selected ranges of the active sheet, null when there is none. */
  public default CellRange[] getSelectedRanges()
  {
    // getActiveSheet can return null when there is no active sheet; the check keeps the call below
    // from failing and answers null in that case.
    SheetModel2 sheet = getActiveSheet();
    return sheet != null ? sheet.getSelectedRanges() : null;
  }
  
  /** The active cell's row in the active sheet, -1 when there is no sheet. */
  public default int getActiveRow()
  {
    // Uses the same null check as getSelectedRanges, with -1 as the answer when there is no sheet.
    SheetModel2 sheet = getActiveSheet();
    return sheet != null ? sheet.getActiveRow() : -1;
  }
  
  /**
   * The active cell's column in the active sheet, -1 when there is no sheet, found the same way as
   * getActiveRow.
   */
  public default int getActiveColumn()
  {
    SheetModel2 sheet = getActiveSheet();
    return sheet != null ? sheet.getActiveColumn() : -1;
  }

  /**
   * A value of the book's attribute table: table 0 holds the book's own settings, any other id
   * the sheet with that id.
   */
  public abstract Object getAttr(int sheetId, int row, int col);
  
  /**
   * Pairs with getAttr over the same sheet id, row and column; setIntAttr and getAttrIndexAt
   * further down also address attributes by id.
   */
  public abstract void setAttr(int sheetId, int row, int col, Object value);
  
  /** The registered part (style managers, edit handlers, sync and the rest) of the layout mode. */
  public abstract CellOperations findEntry(int layoutMode);
  
  /** Whether a preview of a menu or gallery item is applied to the book. */
  public abstract void setToggleMode(boolean on);
  
  /**
   * Reads the flag that setToggleMode writes.
   */
  public abstract boolean isToggleMode();
  
  /** Whether changes lay out and repaint at once; turning it on runs what was held back. */
  public abstract void setEnabled(boolean enabled);
  
  /**
   * Checks the action on the ranges of the sheets against protection and the registered parts:
   * null when it may go ahead, else what stops it.
   */
  public abstract Object getCellValues(SheetModel2[] cells, CellRange[] ranges, int action);
  
  /**
   * Declared beside getCellValues with an extra notify flag.
   */
  public abstract Object getCellValuesChecked(SheetModel2[] cells, CellRange[] ranges, int action, boolean notify);
  
  public abstract Object getCellValue(SheetModel2 cell, CellRange range, int action);
  
  /**
   * The style of the cell as the registered parts of the given priority give it, or null.
   */
  public abstract CellStyle2 getCellStyle(SheetModel2 cell, int col, int row, CellStyle2 style, int priority);
  
  /**
   * The style that the table part (10), else the pivot part (14), gives the cell.
   */
  public abstract CellStyle2 resolveCellStyle(SheetModel2 owner, int col, int row, CellStyle2 dest, boolean applyExcStyle);
  
  /** Keeps a running task that shutdown waits for, until endTask. */
  public void beginTask(Object task);
  
  /** Removes a task that has finished from the pending list. */
  public void endTask(Object task);
  
  /** Registers a handler of the book's cell operations, kept in order of its layout mode. */
  public boolean addEntry(CellOperations entry);
  
  /**
   * The target of an entry of the book's sheet-reference table (the refIndex of a 3D or
   * external reference): {the book view it points into, int[]{first sheet id, last sheet id}};
   * a sheet id is -1 where that sheet no longer stands; null for an unknown entry.
   */
  public abstract Object[] getRefTarget(int refIndex);
  
  /** The index of the book among the open books, by which caches and navigation find it again. */
  public abstract int getBookIndex();
  
  /**
   * Sets the value of one line of the active sheet (a fill's undo and redo write each line
   * back through it).
   * @param undo whether the value restores what stood before
   */
  public abstract void applyLineValue(int line, int value, boolean undo);
  
  /** The layout of the sheet at the index in the view (row heights, column widths, zoom, panes). */
  public abstract WorksheetModel getWorksheet(int sheetIndex);
  
  // The members below are those CellEditor2, the implementer, declares with @Override in the first commit.
  public abstract void addRows(int amount);

  public abstract void insertRowIndexes(int[] past_indices);

  public abstract SheetModel2 addNewRow();

  public abstract SheetModel2 createRow(int tableID);

  /**
   * An overload of copyCell(SheetModel2) that adds a table id.
   */
  public abstract SheetModel2 copyCell(SheetModel2 so, int tableID);

  public abstract SheetModel2 addCell();

  public abstract SheetModel2 addCellAt(int row, int col);

  public abstract SheetModel2 getOrCreateCell(int tableID);

  public abstract SheetModel2 createCellAt(int tableID, int row, int col);

  /**
   * Same parameter and return types as copySheet and copyCell(SheetModel2).
   */
  public abstract SheetModel2 cloneCell(SheetModel2 source);

  public abstract boolean confirmClose(boolean a);

  public abstract void initialize();

  public abstract void finishLoad();

  public abstract void notifyChanged();

  public abstract void setText(int row, int col, String value);

  public abstract SheetModel2 addCellWithRange(int tableID, DoorData data);

  public abstract void onRenamed(String oldPath, String newPath);

  public abstract void applyValues(int[] ids, int[] flags);

  public abstract SheetModel2 addLogSheet();

  public abstract void deleteLogSheet();

  public abstract boolean hasInvalidSelection();

  public abstract boolean checkInsertCapacity();

  public abstract boolean isSelectedIndex(int idx);

  public abstract CellStyle2 getPasteInfo(int shapeId, int x, int y);

  public abstract String getDefaultName();

  public abstract boolean tryDrop(SheetModel2 model, int x, int y);

  public abstract void setNamesFromText(Object obj);

  public abstract SheetModel2 createShapes(int anchor, int[] sh);

  public abstract SheetModel2[] createShapeRange(int total, int count);

  public abstract SheetModel2 createDefaultShape();

  public abstract SheetModel2 createShapeAt(int pos);

  public abstract SheetModel2 createStyledShapeAt(int pos, byte flags);

  public abstract void removeSheetAt(int index);

  /**
   * removeSheetAt takes the same index without the flag.
   */
  public abstract void removeSheetAndUpdate(int index, boolean flag);

  public abstract void removeSheetObjects(SheetModel2[] arg);

  public abstract void notifySheetSelected(int i);

  public abstract Object[] copySheetsTo(int index, SheetModel2[] sheets, int start, boolean includeStyle, SpreadsheetView fromView);

  public abstract void updateSheetsFrom(Vector vector);

  public abstract void updateSheets(Vector vector, boolean loop);

  public abstract CellRange[] getActiveSheetRanges();

  public abstract SheetModel2 getSheetByRegion(int index);

  public abstract SheetModel2 getTempSheetByName(String tableName);

  public abstract Vector getShapeList();

  public abstract Vector getWorkSheets();

  public abstract SheetModel2 uniqueSheetName(SheetModel2 sheet);

  public abstract int getSheetIdByName(String name);

  public abstract Vector getSwapped();

  public abstract byte[] loadBytes(SheetModel2 sheet, String name);

  public abstract byte[] loadBytesWithFlag(SheetModel2 sheet, int cellX, int cellY, String name, byte type);

  public abstract boolean commitEdits(boolean flag);

  public abstract boolean validateName(String name);

  public abstract boolean isLocked3();

  public abstract boolean hasSelectedCells();

  public abstract void setRowHeight();

  public abstract void setColumnWidth();

  public abstract void setColumnWidthTo(int width);

  public abstract void setRowHeightTo(int height);

  /**
   * Same parameter types as applyChange and applyIndex.
   */
  public abstract void applyRowHeight(SheetModel2 sheet, int height, CompoundEdit edit);

  public abstract void setRowHeightByIndex(int height);

  public abstract void applyFormatToCells(int height, int[] indices, CellRange[] ranges, CompoundEdit edit);

  public abstract void setColumnWidthAt(int width);

  public abstract void applyColumnFormat(int width, int[] indices, CellRange[] ranges, CompoundEdit edit);

  public abstract void refreshRange(int[] indices, int flag, long flags);

  public abstract int[] getIndicesForLayer(int flag);

  public abstract void setSelectedLocked(boolean lock);

  /**
   * checkAllSelectedFlag, checkAllSelectedActive, checkAllSelectedEnabled and
   * checkAllSelectedFormat return an int, while their setters take a boolean.
   */
  public abstract int checkAllSelectedFlag();

  public abstract int checkAllSelectedActive();

  public abstract void setSelectedVisible(boolean visible);

  public abstract int checkAllSelectedEnabled();

  public abstract void setSelectedFlag(boolean flag);

  public abstract int checkAllSelectedFormat();

  public abstract void applyValue(SheetModel2[] cs, int col, int row, Object value);

  public abstract int[] getCellIndicesByLayer();

  public abstract Vector getSortedNames();

  public abstract boolean moveCell(SheetModel2 sheet, int sheetIndex, boolean unmove);

  public abstract boolean isFormattedNumber(CellStyle2 cellStyle2);

  public abstract boolean isFormulaOrText(SheetModel2 sheet, int row, int col);

  public abstract Object applyInput(Object input, int x, int y, int updateMode, CellStyle2 style, boolean showUI);

  public abstract Object applyCellInput(SheetModel2[] sheets, CellRange[] targetRanges, Object input, int mergeMode, int updateMode, int mergeFlag, CellStyle2 cellStyle, boolean showUI);

  public abstract Object commitInput(SheetModel2[] allcell, CellRange[] allrange, Object setValue, int desRowLen, int desColLen, int excludeType, CellStyle2 newStyle, boolean useOwnRec, int invokeState);

  public abstract void deleteContent(int desRowLen);

  public abstract Object clearCellsIn(CellRange[] allrange, int desRowLen, CompoundEdit comEdit);

  public abstract void insertRow();

  public abstract void runInsertCommand(int desRowLen);

  /**
   * insertGroupedRows has the same parameters, and insertWithPattern adds ranges, a length, a flag
   * and the edit.
   */
  public abstract void insertEvenRows(int beginRow, int endRow, int step, int nRowsIn);

  public abstract void insertGroupedRows(int beginRow, int endRow, int step, int nRowsIn);

  /**
   * Same parameter types as applyRangesChecked, which also returns a boolean.
   */
  public abstract boolean insertCellsAt(CellRange[] allrange, final int desRowLen, boolean useOwnRec, CompoundEdit comEdit);

  public abstract void insertWithPattern(int beginRow, int endRow, int step, int nRowsIn, CellRange[] allrange, int desRowLen, boolean useOwnRec, CompoundEdit comEdit);

  /**
   * 对单个单元格对象的单个区域执行操作
   *
   * @param cell    目标单元格对象
   * @param range   目标区域
   * @param tag     操作类型
   * @param reverse 是否按倒序处理区域
   * @param rc      撤销/重做对象
   */
  public abstract void applyToCell(SheetModel2 cell, CellRange range, int tag, boolean reverse, CompoundEdit rc);

  /**
   * Same parameter types as applyBoundedCells.
   */
  public abstract void applyToRange(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, CompoundEdit edit);

  /**
   * 对多个单元格对象的多个区域执行操作
   * 区域或按倒序排列，或经 mergeOverlappingDoors 排序并合并重叠部分，之后依次交给每个单元格对象处理。
   *
   * @param cells   目标单元格对象
   * @param ranges  目标区域
   * @param tag     操作类型
   * @param reverse 是否按倒序处理区域
   * @param mode    传给单元格对象的模式
   * @param edit    撤销/重做对象
   */
  public abstract void applyCellsWithMode(SheetModel2[] cells, CellRange[] ranges, int tag, boolean reverse, int mode, CompoundEdit edit);

  /**
   * Same parameter types as applyBoundedCellsMode.
   */
  public abstract void applyRectBorders(int r0, int c0, int r1, int c1, SheetModel2[] cells, CellRange[] sources, int action, boolean reverse, int mode, CompoundEdit edit);

  /**
   * 将指定的样式设置到当前选定的范围内
   * @param fmt  要设置的格式对象
   * @param edit 撤销/重做对象
   */
  public abstract void applyStyleToSelection(CellStyle2 fmt, CompoundEdit edit);

  /**
   * 对当前选定的单元格区域合并或拆分并设置格式，作为一次可撤销的操作提交
   *
   * @param fmt      格式对象
   * @param elemType 操作类型（2 合并，0 拆分）
   * @param merge    传给合并/拆分操作的标志
   */
  public abstract void setSelectionFormat(CellStyle2 fmt, int elemType, boolean merge);

  /**
   * 对给定的单元格区域合并或拆分并设置格式
   *
   * @param cells    目标单元格对象（单个或多个）
   * @param ranges   对应的区域对象数组
   * @param fmt      格式对象
   * @param elemType 操作类型（2 合并，0 拆分）
   * @param merge    传给合并/拆分操作的标志
   * @param edit     撤销/重做对象
   */
  public abstract void applyOperationToCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, int elemType, boolean merge, CompoundEdit edit);

  /**
   * 对各单元格对象的各区域设置格式
   * 区域涉及需特殊处理的部分时，先对原区域按模式 1 设置，再对处理后的区域按模式 2 设置。
   * @param cells  目标单元格对象（单个或多个）
   * @param ranges 要设置的单元格区域数组
   * @param fmt    格式对象
   * @param tag    传给单元格对象的第一个标志
   * @param flag   传给单元格对象的第二个标志
   * @param rc     撤销/重做对象
   */
  public abstract void applyFormatCells(SheetModel2[] cells, CellRange[] ranges, CellStyle2 fmt, boolean tag, boolean flag, CompoundEdit rc);

  /**
   * 对当前选定单元格对象的矩形区域设置格式
   * @param r0   开始行
   * @param c0   开始列
   * @param r1   结束行
   * @param c1   结束列
   * @param fmt  格式对象
   * @param edit 撤销/重做对象
   */
  public abstract void formatSelectedRange(int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit);

  /**
   * 对给定单元格对象的矩形区域设置格式并刷新
   * @param cells 目标单元格对象
   * @param r0    开始行
   * @param c0    开始列
   * @param r1    结束行
   * @param c1    结束列
   * @param fmt   格式对象，为 null 时不做任何事
   * @param edit  撤销/重做对象
   */
  public abstract void formatRange(SheetModel2[] cells, int r0, int c0, int r1, int c1, CellStyle2 fmt, CompoundEdit edit);

  /**
   * 清除指定区域的单元格（作为一次可撤销的操作提交并同步）
   * 若 clearCellData 返回非 null 结果，则不提交。
   *
   * @param cells 目标单元格数组
   * @param data  存放要清除的 CellRange 对象的 Vector
   */
  public abstract void clearCells(SheetModel2[] cells, Vector data);

  /**
   * 清除单个单元格对象的一个矩形区域
   * @param cell 目标单元格对象
   * @param r0   开始行
   * @param c0   开始列
   * @param r1   结束行
   * @param c1   结束列
   * @param edit 撤销/重做对象
   * @return 成功时为 null，否则为出错时返回的对象
   */
  public abstract Object clearCellRange(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit);

  /**
   * Clears the data of the given cell ranges, notifying value changes before and after clearing.
   *
   * @param cells  target cell array
   * @param ranges cell range array to clear.
   * @param edit   the undo/redo edit object.
   * @return null if success, otherwise the object returned by the failing check.
   */
  public abstract Object clearCellData(SheetModel2[] cells, CellRange[] ranges, CompoundEdit edit);

  /**
   * Same parameter types as canApply; canEditCellChecked and canApplyFlag add a boolean.
   */
  public abstract boolean canEditCell(SheetModel2 cell, int r0, int c0, int r1, int c1, CompoundEdit edit);

  public abstract Object tryClearCellsQuiet(SheetModel2[] cells, CellRange[] arrays, CompoundEdit edit);

  /**
   * 从后向前依次清除各单元格对象的给定区域，遇到非 null 结果即返回
   * @param cells  单元格数组
   * @param arrays 要清除的 CellRange 数组
   * @param flag   传给单元格对象的标志
   * @param edit   undo/redo object
   * @return 全部成功时为 null，否则为第一个非 null 结果
   */
  public abstract Object tryEachCell(SheetModel2[] cells, CellRange[] arrays, boolean flag, CompoundEdit edit);

  /**
   * 清除以 (r0, c0) 为左上角、rows 行 cols 列的区域的内容
   *
   * @param r0   开始行
   * @param c0   开始列
   * @param rows 行数
   * @param cols 列数
   */
  public abstract void clearContents(int r0, int c0, int rows, int cols);

  /**
   * 移除当前活动表格选定区域中的超链接
   */
  public abstract void removeHyperlinks();

  /**
   * 合并当前选定单元格对象中的给定区域
   *
   * @param ranges  要合并的区域
   * @param options 传给合并操作的标志
   * @return 成功时为 null，否则为检查失败时返回的对象
   */
  public abstract Object mergeSelection(CellRange[] ranges, boolean options);

  /**
   * 执行合并单元格区域操作
   *
   * @param cells  目标单元格数组
   * @param arrays 要合并的 CellRange 数组
   * @param merged 传给合并操作的标志
   * @param mode   传给区域检查的标志
   * @return Object null 或检查失败时返回的对象
   */
  public abstract Object mergeCells(SheetModel2[] cells, CellRange[] arrays, boolean merged, boolean mode);

  /**
   * 通过各单元格对象的合并区域管理器合并给定区域，没有管理器时新建一个
   *
   * @param sheets  目标单元格数组
   * @param regions 要合并的区域
   * @param flag    传给合并区域管理器的标志
   * @param edit    撤销/重做对象
   */
  public abstract void mergeCellRanges(SheetModel2[] sheets, CellRange[] regions, boolean flag, CompoundEdit edit);

  /**
   * notifyRangeEnd takes the same first row, first column, last row, last column and flags.
   */
  public abstract void notifyRangeChanged(int firstRow, int firstCol, int lastRow, int lastCol, int flags);

  public abstract void notifyRangeEnd(int firstRow, int firstCol, int lastRow, int lastCol, int flags);

  public abstract int bindEditor(SpreadsheetView other, int mode);

  public abstract boolean isEditorIdle();

  public abstract int resolveNameIn(SpreadsheetView owner, SheetModel2 scope, String name);

  public abstract Object putProperty(Object key, Object value);

  public abstract CellStyle2 getCachedBounds();

  public abstract boolean isDocumentReady();

  public abstract boolean isDocumentBusy();

  /**
   * Each of these flags has a setter and an is-getter; the setter for isRepaintPending is
   * setRepaintPending.
   */
  public abstract void setNeedsRefresh(boolean needsRefresh);

  public abstract boolean isNeedsRefresh();

  public abstract void setCalcPending(boolean calcPending);

  public abstract boolean isCalcPending();

  public abstract boolean isRepaintPending();

  public abstract void setLayoutPending(boolean layoutPending);

  public abstract boolean isLayoutPending();

  public abstract void scheduleRefresh();

  public abstract void setPendingUpdate(boolean pending);

  public abstract void adjustSuspend(boolean suspend);

  public abstract void resetState(int mask);

  /**
   * The three flag bits each pair a setter with an is-getter of the same suffix.
   */
  public abstract void setFlagBit40(boolean flag);

  public abstract boolean isFlagBit40();

  public abstract void setFlagBit100(boolean flag);

  public abstract boolean isFlagBit100();

  public abstract void setFlagBit80(boolean flag);

  public abstract boolean isFlagBit80();

  /**
   * Takes the same id and controller types as setController.
   */
  public abstract void setGraphic(int id, EditController editController);

  public abstract void setContextId(int contextId);

  public abstract boolean hasContext();

  public abstract void setModeValue(int mode);

  public abstract int getModeValue();

  public abstract void setTabBackground(Color tabBGColor);

  public abstract void setTabFontColor(Color color);

  /**
   * getBaseStyle reads the base style; applyBaseStyle and refreshRows take it with an edit.
   */
  public abstract void setBaseStyle(CellStyle2 baseStyle);

  /**
   * 添加撤销操作
   */
  public abstract void applyBaseStyle(CellStyle2 baseStyle, CompoundEdit edit);

  public abstract void refreshRows(CellStyle2 baseStyle, CompoundEdit edit);

  public abstract void setLockedFlag(boolean locked);

  public abstract boolean isLockedFlag();

  public abstract void setHiddenFlag(boolean hidden);

  public abstract boolean isHiddenFlag();

  /**
   * isRtlView further down reports the direction as a boolean.
   */
  public abstract void showDirection(boolean rtl, AppContext2 context);

  public abstract boolean isOwnedByDocument();

  public abstract boolean isRtlView();

  public abstract boolean isDefaultEnabled();

  public abstract void setFlagDirty(boolean flag);

  public abstract void setProtectedFlag(boolean flag);

  /**
   * Pairs with getCursorMode.
   */
  public abstract void setCursorMode(int mode);

  public abstract int getCursorMode();

  /**
   * 设置当前活跃表索引
   */
  public abstract void setCurrentIndex(int currentIndex);

  /**
   * 获取当前活跃表索引
   */
  public abstract int getCurrentIndex();

  /**
   * 取已经用过的最大工作表索引
   */
  public abstract int getNextId();

  public abstract int getNextAnchorId();

  /**
   * 取最大浮动锚点索引
   */
  public abstract int getNextShapeId();

  /**
   * queueFlagAt takes the same long flag with an id.
   */
  public abstract void queueFlag(long flag);

  public abstract void queueFlagAt(int id, long flag);

  public abstract void runIfEnabled();

  public abstract void setIntAttr(int id, int section, int index, int value);

  public abstract int getAttrIndexAt(int id, int index);

  /**
   * An overload with no argument, separate from update(Object), which comes from Updatable.
   */
  public abstract void update();

  /** 释放文档中已不再引用的缓存表 */
  public abstract void removeStaleItems();

  /**
   * 文档关闭时的处理。
   */
  public abstract void shutdown();

  /**
   * 获得模型助手。
   */
  public abstract SheetModel getEditHelper(emo.file.print.PrintController controller);

  /**
   * Same parameter types as findIndexes.
   */
  public abstract int[] getSelectedIndexes2(Vector objs, SpreadsheetView potencial, int id);

  public abstract boolean isLocked2();

  public abstract boolean canAddItems();

  /**
   * Same parameter types as findIndexesByName.
   */
  public abstract int[] searchItems(Vector list, SpreadsheetView src, String namestr, int shift, boolean dispatchAction);

  public abstract void setViewState(int mode, boolean state);

  /**
   * Same parameter types as moveCell(SheetModel2, SpreadsheetView, SheetModel2, boolean).
   */
  public abstract void moveItem(SheetModel2 dest, SpreadsheetView src, SheetModel2 obj, boolean move);

  public abstract SheetClipboard getNamedObject(int type, String name);

  public abstract CellAddress getFormatRule(SheetModel2 key);

  public abstract String getFormatText(SheetModel2 key);

  public abstract String getDisplayText(SheetModel2 key);

  public abstract CellAddress getValidationRule(SheetModel2 key);

  public abstract String getValidationText(SheetModel2 key);

  public abstract CellAddress getConditionRule(SheetModel2 key);

  public abstract void setCellText(SheetModel2 key, String namestr, boolean type);

  public abstract void setCellOptions(SheetModel2 key, String[] namestr);

  public abstract String[] getOptionNames();

  public abstract CellAddress getNamedRule(String namestr);

  public abstract void applyDocumentState(AppContext2 context, boolean b);

  public abstract int countItems(AppContext2 context, String source, int flag, int x, int y, int w, int h);

  public abstract void refreshDocument(AppContext2 context);

  public abstract void releaseDocument(AppContext2 context);

  public abstract boolean checkCellFlag(SheetModel2 cell, int type, int flag);

  public abstract void setCellStyle(ObjectMediatorHub sender, String source, SheetModel2 cell, int cx0, int cy0, boolean fromSource, boolean incomplete, CompoundEdit edit);

  public abstract void setReadOnlyState(ObjectMediatorHub sender, boolean state);

  public abstract void attachData(ObjectMediatorHub sender, Document2 data);

  public abstract ActionList createSelection(SheetModel2 sender, SheetModel2 cell, int type, int mode, ISolidObject[] ref);

  public abstract ActionList createLayoutPart(SheetModel2 sender, int id1, int id2, int mx, int my, boolean inline, boolean base, boolean sizing);

  public abstract Vector getRangeList(String namestr, boolean flag);

  public abstract String resolveText(String namestr);

  public abstract void applyAction(AppContext2 context, String action, int cx, int cy, int mx, int my, int z);

  public abstract boolean showDialog(String namestr, Frame frame);

  public abstract SheetView getSheetView();

  public abstract void notifyCellChange(SpreadsheetView dataSource, SheetModel2 cell, int cx0, int cy0, int cx1, int cy1);

  public abstract void addListener(SpreadsheetView dataSource);

  public abstract void removeListener(SpreadsheetView dataSource);

  public abstract void clearDocumentCache(AppContext2 context);

  public abstract Vector getListeners(SpreadsheetView list, boolean flag);

  public abstract void releaseItems(Vector list);

  public abstract void setItemValue(AppContext2 context, Object key, String source, int cx, int cy, int sx, Object value);

  public abstract void unregisterListener(SpreadsheetView list);

  public abstract void pushUndoStep(SpreadsheetView list, int v);

  /**
   * The counterpart of getDoorValueFlagged in parameter types.
   */
  public abstract Object getCellValueChecked(SheetModel2 key, CellRange source, int type, boolean flag);

  public abstract Object getCellValueWithData(SheetModel2 key, CellRange source, Object value, int type);

  public abstract Object getCellValueFor(SheetModel2 key, CellRange source, Object value, int type, boolean autoPreserve);

  public abstract Object getValues(SheetModel2[] key, CellRange[] source, Object value, int type, boolean autoPreserve);

  /**
   * 检查事件能否执行. 不能执行时返回错误信息, 否则返回 null.
   *
   * @param activeCells
   *            选中的表格模型.
   * @param activeRanges
   *            选中的单元格区域.
   * @param operateCells
   *            操作的表格模型.
   * @param ranges
   *            操作的单元格区域.
   * @param value
   *            数据.
   * @param action
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   */
  public abstract Object checkAction(SheetModel2[] activeCells, CellRange[] activeRanges, SheetModel2[] operateCells, CellRange[] ranges, Object value, int action, boolean doNotit);

  /**
   * 执行事件.
   *
   * @param activeCell
   *            活动单元格.
   * @param actionID
   *            事件ID.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireAction(SheetModel2 activeCell, int actionID, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCell
   *            活动单元格.
   * @param activeRanges
   *            选中的单元格区域.
   * @param actionID
   *            事件ID.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireActionInRange(SheetModel2 activeCell, CellRange activeRanges, int actionID, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCell
   *            活动单元格, 表示选中单元格.
   * @param activeRanges
   *            CellRange 对象.
   * @param actionID
   *            事件ID.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireActionInRanges(SheetModel2 activeCell, CellRange[] activeRanges, int actionID, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCells
   *            SheetModel数组, 表示选中单元格.
   * @param ranges
   *            选中的单元格区域.
   * @param actionID
   *            事件ID.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireActionOnCells(SheetModel2[] activeCells, CellRange[] ranges, int actionID, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCells
   *            SheetModel数组, 表示选中单元格.
   * @param ranges
   *            选中的单元格区域.
   * @param actionID
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireActionOnCellsPrompt(SheetModel2[] activeCells, CellRange[] ranges, int actionID, boolean doNotit, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCell
   *            活动单元格.
   * @param activeRanges
   *            选中的单元格区域.
   * @param value
   *            数据.
   * @param actionID
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireValueAction(SheetModel2 activeCell, CellRange[] activeRanges, Object value, int actionID, boolean doNotit, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCells
   *            SheetModel 对象组.
   * @param ranges
   *            选中的单元格区域.
   * @param value
   *            数据.
   * @param actionID
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireValueActionOnCells(SheetModel2[] activeCells, CellRange[] ranges, Object value, int actionID, boolean doNotit, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCells
   *            SheetModel 对象组.
   * @param ranges
   *            选中的单元格区域.
   * @param op_cells
   *            操作的SheetModel 对象组, 即操作单元格.
   * @param op_ranges
   *            操作的单元格区域, 即操作单元格区域.
   * @param actionID
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireOperateAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells, CellRange[] op_ranges, int actionID, boolean doNotit, CompoundEdit edit);

  /**
   * 执行事件.
   *
   * @param activeCells
   *            SheetModel 对象组.
   * @param ranges
   *            选中的单元格区域.
   * @param op_cells
   *            操作的SheetModel 对象组, 即操作单元格.
   * @param op_ranges
   *            操作的单元格区域, 即操作单元格区域.
   * @param value
   *            数据.
   * @param actionID
   *            事件ID.
   * @param doNotit
   *            是否弹出提示信息框.
   * @param edit
   *            可撤消事件对象.
   */
  public abstract void fireFullAction(SheetModel2[] activeCells, CellRange[] ranges, SheetModel2[] op_cells, CellRange[] op_ranges, Object value, int actionID, boolean doNotit, CompoundEdit edit);

  /**
   * 填充单元格.
   *
   * @param cell
   *            SheetModel 对象.
   * @param activeRanges
   *            选中的单元格区域.
   * @param type
   *            类型.
   * @param finalCellId
   *            数据.
   */
  public abstract void fillRanges(SheetModel2 cell, CellRange[] activeRanges, int type, int minorOrder, int fillMode, Object finalCellId);

  /**
   * 返回数据区域.
   *
   * @param cell
   *            SheetModel 对象.
   * @param activeRanges
   *            选中的单元格区域.
   * @param index
   * @return activeRanges
   */
  public abstract CellRange[] getDataRange(SheetModel2 cell, CellRange activeRanges, int index);

  /**
   * 返回数据区域.
   *
   * @param cell
   *            SheetModel 对象.
   * @param activeRanges
   *            选中的单元格区域.
   * @param position
   *            位置数据.
   * @param index
   * @return activeRanges
   */
  public abstract CellRange[] getDataRanges(SheetModel2 cell, CellRange[] activeRanges, Object position, int index);

  /**
   * 返回行数.
   *
   * @param cell
   *            SheetModel 对象.
   * @param start
   *            起始行.
   * @param end
   *            结束行.
   * @return count
   */
  public abstract int getMaxRow(SheetModel2 cell, int start, int end);

  /**
   * 返回指定范围的列数.
   *
   * @param cell
   *            SheetModel 对象.
   * @param start
   *            起始位置.
   * @param end
   *            结束位置.
   * @return count
   */
  public abstract int getMaxColumn(SheetModel2 cell, int start, int end);

  /**
   * 执行命令.
   *
   * @param host
   *            Object[0]:命令 Object[1]:参数
   */
  public abstract void runCommand(Object host);

  /**
   * 返回是否有表格模型处于标记状态.
   */
  public abstract boolean hasMarkedSheet();

  /**
   * 返回内容标识位.
   *
   * @return res
   */
  public abstract int getContentFlags();

  /**
   * 为表格的更新状态添加监听.
   *
   * @param listener
   *            指定的视图更新监听器
   */
  public abstract void addViewListener(Object listener);

  /**
   * 为表格的更新状态移除监听.
   *
   * @param listener
   *            指定的视图更新监听器
   */
  public abstract void removeViewListener(Object listener);

  /**
   * type 为 0 时移除同步处理对象, 否则在没有时创建.
   */
  public abstract void setSyncEnabled(int type);

  /**
   * 判断选中区域的单元格数量是否都不超过 1125.
   *
   * @return true 可以复制 false 不可以复制
   */
  public abstract boolean fitsCopyLimit();

  /**
   * 保存由 pathName 计算出的键值. 键值存入 idx[1].
   */
  public abstract void storeKey(int[] idx, String pathName);

  /**
   * 校验 pathName 是否与保存的键值相符.
   *
   * @param pathName
   *            待校验的字符串.
   * @return true 相符 false 不相符
   */
  public abstract boolean matchesKey(String pathName);

  /**
   * 校验 pathName 是否与另一组保存的键值相符.
   *
   * @param pathName
   *            待校验的字符串.
   * @return true 相符 false 不相符
   */
  public abstract boolean matchesAltKey(String pathName);

  /**
   * isEmbedded reads this flag.
   */
  public abstract void setEmbedded(boolean isStuff);

  /**
   * Pairs with getVersion.
   */
  public abstract void setVersion(int version);

  /**
   * 返回版本号.
   *
   * @return version
   */
  public abstract int getVersion();

  /**
   * 改变所有表格模型注册过的 AppContext.
   * @param app
   */
  public abstract void setCellsContext(AppContext2 app);

  public abstract void applyValue(CellRange[] cellRange, int i, boolean j, CompoundEdit edit);

  public abstract void applyToItems(SheetModel2[] sheet, CellRange[] cellRange, int offset, boolean j, CompoundEdit edit);

  public abstract void resizeSelected(int index, int offset, boolean value);

  public abstract void setRowHidden(CellRange[] cellRange, boolean turnOn);

  public abstract void applyIfAllowed(CellRange[] cellRange, boolean adjust, boolean force, CompoundEdit edit);

  public abstract void setColumnHidden(CellRange[] cellRange, boolean turnOn);

  public abstract void applyToSelected(CellRange[] cellRange, boolean data, CompoundEdit edit);

  public abstract void setItemScale(int index, int offset, boolean value);

  public abstract void applyRowHeight(CellRange[] cellRange, int[] vIndex, CompoundEdit edit);

  public abstract String[] getVisibleNames();

  public abstract String[] getAllNames();

  public abstract String[] getHiddenNames();

  /**
   * Takes a proposed name and returns a String; uniqueSheetName works on a sheet model instead.
   */
  public abstract String uniqueName(String newName);

  public abstract boolean hasName(int id, String tab);

  public abstract Object getItemValue(int id, int index, int state);

  /**
   * getValueB, getRowIndexOf, getColumnIndexOf, countDoors and getMaxRow take the same model and
   * two ints and return an int.
   */
  public abstract int getValueA(SheetModel2 obj, int index, int state);

  public abstract int getValueB(SheetModel2 param, int index, int mode);

  public abstract int getLastIndex();

  public abstract int getFirstIndex();

  /**
   * Pairs with getColor; unlike SheetPropertySet, the color here is a java.awt.Color.
   */
  public abstract void setColor(Color key);

  public abstract Color getColor();

  /**
   * The matching getter, getBoldState, returns an int rather than a boolean; setWrap and
   * getWrapState follow the same shape.
   */
  public abstract void setBold(boolean flag);

  public abstract int getBoldState();

  /**
   * setFilteredAt and isFilteredAt address the same flag by type; setHidden, isHidden, setHiddenAt
   * and isHiddenAt work the same way.
   */
  public abstract void setFiltered(boolean adjust);

  public abstract void setFilteredAt(boolean adjust, int type);

  public abstract void setLockedAt(boolean locked, int type);

  public abstract boolean isFilteredAt(int state);

  public abstract boolean isHidden();

  public abstract boolean isHiddenAt(int state);

  public abstract void setHiddenAt(boolean adjust, int type);

  public abstract boolean isDefault();

  public abstract boolean isDefaultAt(int state);

  public abstract void setWrap(boolean value);

  public abstract int getWrapState();

  public abstract void selectItem(int varColor);

  public abstract void selectItemAt(int itemType, int index);

  /**
   * mergeCellRange takes the same model and range but returns nothing.
   */
  public abstract boolean mergeCells(SheetModel2 sheet, CellRange range);

  public abstract void mergeCellRange(SheetModel2 sheet, CellRange range);

  public abstract void applyMergeStyle(SheetModel2 sheet, Vector ranges);

  /**
   * 撤销合并单元格。
   */
  public abstract Object applyToSelection();

  /**
   * unmergeCells, restoreMergeCells and hasAnyCellIn take the same models, ranges and boolean.
   */
  public abstract Object applyToCells(SheetModel2[] sheets, CellRange[] conflicts, boolean noStyle);

  /**
   * restoreMergeRanges has the same parameter types.
   */
  public abstract boolean unmergeRanges(CellRange[] ranges, boolean removeStyle);

  public abstract boolean unmergeCells(SheetModel2[] sheets, CellRange[] array, boolean noStyle);

  /**
   * addMergeRegions has the same parameter types.
   */
  public abstract void removeMergeRegions(SheetModel2[] sheets, CellRange[] array, boolean noStyle, CompoundEdit edit);

  public abstract boolean restoreMergeRanges(CellRange[] array, boolean noStyle);

  public abstract boolean restoreMergeCells(SheetModel2[] sheets, CellRange[] array, boolean noStyle);

  public abstract void addMergeRegions(SheetModel2[] sheets, CellRange[] array, boolean noStyle, CompoundEdit edit);

  /**
   * Layouts are addressed by an int code here, in changeLayoutCode and in findLayout, which
   * returns the LayoutSettings also reachable through getLayoutSettings and getLayouts.
   */
  public abstract void removeLayout(int code);

  public abstract void changeLayoutCode(int code, int item);

  public abstract LayoutSettings findLayout(int code);

  public abstract void setLayoutRatio(double ratio);

  /**
   * Returns the same type as getSheetFlags.
   */
  public abstract SheetFlags getFormatter();

  /**
   * getOrCreateSheetHelper returns the same type; getFormulaHelper and getFormulaEditor do too.
   */
  public abstract SheetFormulaHelper getSheetHelper();

  public abstract SheetFormulaHelper getOrCreateSheetHelper();

  public abstract int resolveNameOf(String actualName, String givenName, String name, String index);

  public abstract String[] getNamesFor(int index);

  public abstract boolean containsItem(SpreadsheetView item, SheetModel2 m);

  public abstract void setItemVisible(SpreadsheetView item, boolean visible);

  public abstract void closeHelper();

  /**
   * Same parameter types as getValues(int, int, int, int, int), which also returns Object[][].
   */
  public abstract Object[][] getCellValues(int formulaId, int startRow, int endRow, int startCol, int endCol);

  /**
   * Same parameter types as iterateRange.
   */
  public abstract RangeIterator getRangeIterator(int formulaId, int startRow, int endRow, int startCol, int endCol);

  /**
   * Same parameter types as iterateRangeFull.
   */
  public abstract RangeIterator getRangeIteratorAt(int formulaId, int index, int oriRow, int startRow, int endRow, int startCol, int endCol);

  /**
   * Same parameter types as getIndexFor.
   */
  public abstract int getRangeIndex(int row, int col);

}
