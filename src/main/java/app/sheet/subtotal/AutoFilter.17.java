package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetSelection;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellOperations;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.numfmt.ArgSeparator;
import app.format2.CellRange3;
import app.format2.CellStyle2;
import app.sheet.edit.AddressFormat;
import app.sheet.calc.RecalcController;
import sheet.formula.text.FormulaUtil;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.RangeEditHandler;
import app.names.DefinedName;
import app.tablestyle.StyleManager;
import app.filter.view.RangeLayout;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import java.util.Collection;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {
   SheetModel2 sheet;
   private CellRange selection;
   boolean anchorLeft = true;
   boolean anchorTop;
   boolean sortEnabled;
   boolean autoFit = true;
   boolean anchorRight;
   boolean anchorBottom;
   private boolean dirty;
   public int mode = -1;
   TableStyleManager tableStyles;
   private String[] filterTexts;
   boolean enabled = true;
   TableStyle editor = null;
   private int[] colSubtotalInfo;
   private int[] cachedIndexes;
   private CellData[] filterItems;
   private int[] borderIds;
   private int[] borderRefs;
   private String[] labels;
   private String[] notes;
   int cacheKey = -1;
   private RangeLayout styleCache;
   public SheetGrid attributeHolder;
   private StyleManager filterStyle;
   boolean autoFit2 = true;
   private boolean busy = false;

   // Updates the command states for the given cell and selected ranges.
   @Override
   public void fillRange(SheetModel2 targetSheet, CellRange[] ranges, int row, int column, int kind, Object data) {
      AppContext2 app = targetSheet.getView().getApplication();
      ActionManager actions = app.getActionManager();
      if (targetSheet.getView().getSelectedSheets() == null) {
         return;
      }

      int sheetCount = targetSheet.getView().getSelectedSheets().length;
      if (this.intersectsRange(row, column, row, column)) {
         ObjectStateController controller = (ObjectStateController)app.getObjects().lookup(null, 0);
         app.getSettings().updatePending = true;
         controller.inTransition = true;
         // The update flags are set before this return, so they stay set even on a locked view.
         if (targetSheet.getView().isLocked()) {
            return;
         }

         boolean singleSheet = true;
         boolean insideTable = true;
         boolean partialOverlap = false;
         boolean rangeInside = false;
         boolean reachesLastColumn = false;
         boolean dataRowsOnly = true;
         boolean atTotalRow = false;
         boolean allMatch = true;
         boolean anyMatch = false;
         Collection filters = this.tableStyles.getCellsOf(targetSheet);
         if (filters != null) {
            for (AutoFilter other : (Collection<AutoFilter>)filters) {
               CellRange otherRange = other.getRange();
               // Ranges are checked from last to first. The first time more than one selected
               // sheet is seen, the grouped commands are disabled and the loop stops.
               int index = ranges.length - 1;

               while (index >= 0) {
                  CellRange range = ranges[index];
                  int relation = other.classifyRange(targetSheet, range);
                  // allMatch is cleared only when several ranges are selected and a range cuts
                  // across this other table or lies outside it.
                  if (ranges.length > 1 && (relation == 1 && !range.equalsRange(otherRange) || relation == 0 || relation == 3)) {
                     allMatch = false;
                  }

                  if (insideTable) {
                     int ownRelation = this.classifyRange(targetSheet, range);
                     // A partial overlap means a relation of 0, or a relation of 1 with a range
                     // that is not exactly this table's selection.
                     if (ownRelation == 0 || ownRelation == 1 && !range.equalsRange(this.selection)) {
                        partialOverlap = true;
                     }

                     if (ownRelation > 2) {
                        insideTable = false;
                        dataRowsOnly = false;
                     } else if (dataRowsOnly && (ownRelation != 2 || this.anchorLeft && range.getStartRow() == this.selection.getStartRow())) {
                        dataRowsOnly = false;
                     }
                  }

                  if (sheetCount > 1) {
                     actions.setCheckStatus(712, 4);
                     actions.setCheckStatus(86, 4);
                     actions.setCheckStatus(710, 4);
                     actions.setCheckStatus(709, 4);
                     actions.setCheckStatus(708, 4);
                     actions.setCheckStatus(700, 4);
                     actions.setCheckStatus(697, 4);
                     actions.setCheckStatus(699, 4);
                     actions.setCheckStatus(701, 4);
                     actions.setCheckStatus(702, 4);
                     actions.setCheckStatus(698, 4);
                     actions.setCheckStatus(703, 4);
                     actions.setCheckStatus(704, 4);
                     actions.setCheckStatus(989, 4);
                     actions.setCheckStatus(990, 4);
                     actions.setCheckStatus(988, 4);
                     actions.setCheckStatus(991, 4);
                     actions.setCheckStatus(987, 4);
                     singleSheet = false;
                     break;
                  }

                  --index;
               }

               // anyMatch latches once any one table had all ranges matching. allMatch is reset
               // before the next table.
               if (!anyMatch) {
                  if (allMatch) {
                     anyMatch = true;
                  }

                  allMatch = true;
               }
            }
         }

         if (singleSheet) {
            actions.setCheckStatus(709, -5);
            actions.setCheckStatus(705, -5);
            actions.setCheckStatus(708, -5);
            actions.setCheckStatus(712, -5);
            actions.setCheckStatus(710, -5);
            actions.setCheckStatus(711, -5);
            actions.setCheckStatus(713, -5);
            actions.setCheckStatus(696, -5);
            actions.setCheckStatus(699, -5);
            actions.setCheckStatus(697, -5);
            actions.setCheckStatus(698, -5);
            actions.setCheckStatus(703, -5);
            actions.setCheckStatus(989, -5);
            actions.setCheckStatus(990, -5);
            actions.setCheckStatus(988, -5);
            actions.setCheckStatus(991, -5);
            actions.setCheckStatus(987, -5);
         }

         // 1048576 is the full row count and 1048575 the last row index. Without anchorTop, a
         // table that fills or touches the bottom of the sheet gets command 698 disabled.
         if (!this.anchorTop && (this.selection.getRowCount() == 1048576 || this.selection.getEndRow() == 1048575)) {
            actions.setCheckStatus(698, 4);
         }

         if (partialOverlap || !anyMatch) {
            controller.enableItem(579);
            actions.setCheckStatus(703, 4);
            actions.setCheckStatus(699, 4);
         }

         if (insideTable) {
            if (ranges.length == 1) {
               rangeInside = true;
               CellRange range = ranges[0];
               if (column == this.selection.getEndColumn()) {
                  reachesLastColumn = true;
               }

               // With anchorTop the total row is the one above the last row of the selection.
               // Otherwise it is the last row.
               if (dataRowsOnly && row == (this.anchorTop ? this.selection.getEndRow() - 1 : this.selection.getEndRow())) {
                  atTotalRow = true;
               }

               // A range that sticks out above, left of or below the table clears both the
               // last-column and the range-inside results.
               if (range.getStartRow() < this.selection.getStartRow() || range.getStartColumn() < this.selection.getStartColumn() || range.getEndRow() > this.selection.getEndRow()) {
                  reachesLastColumn = false;
                  rangeInside = false;
               }

               if (atTotalRow && range.getStartRow() < this.selection.getStartRow() || range.getStartColumn() < this.selection.getStartColumn() || range.getEndColumn() > this.selection.getEndColumn()) {
                  atTotalRow = false;
               }
            }
         }

         if (!reachesLastColumn) {
            actions.setCheckStatus(711, 4);
         }

         if (!dataRowsOnly) {
            actions.setCheckStatus(712, 4);
         }

         if (!atTotalRow) {
            actions.setCheckStatus(713, 4);
         }

         if (!rangeInside) {
            actions.setCheckStatus(710, 4);
         }

         if (this.editor == this.tableStyles.getNoneStyle()) {
            actions.setCheckStatus(987, 4);
         }

         if (this.attributeHolder != null) {
            if (!((AutoFilterRange)this.attributeHolder).isPending()) {
               actions.setSelectedFlag(224, true);
            } else {
               actions.setSelectedState(1139, 0, true);
            }

            actions.setProperty(1139, 8, 0, true);
            // Command 33 is enabled only when the holder is unprotected and the row and column
            // fall between the bounds given by its four getters.
            if (!this.attributeHolder.isProtected() && this.attributeHolder.getFrozenRow() <= row && this.attributeHolder.getFrozenColumn() >= row && this.attributeHolder.getHiddenRows() <= column && this.attributeHolder.getHiddenColumns() >= column) {
               actions.setCheckStatus(33, 4);
            }
         }

         if (this.attributeHolder == null) {
            actions.setSelectedFlag(224, false);
            actions.setSelectedFlag(1139, false);
            actions.setProperty(1139, 8, 0, false);
         }

         actions.setProperty(700, 7, -1, this.getName());
      }

      AutoFilter current = this.tableStyles.findCellAt(targetSheet, row, column, row, column);
      boolean columnFiltered = false;
      boolean anyFiltered = false;
      // The filter indicators are computed only when this table is the one at the cell.
      if (this == current && this.attributeHolder != null) {
         int[] flags = this.attributeHolder.getRowHeights();
         int index;
         if (flags != null) {
            index = flags.length;

            while (--index >= 0) {
               if (flags[index] != 0) {
                  anyFiltered = true;
               }
            }

            // The flags array is indexed from the holder's first column. For example, with first
            // column 4, column 6 reads flags[2].
            if (column >= this.attributeHolder.getHiddenRows() && column <= this.attributeHolder.getHiddenColumns() && flags[column - this.attributeHolder.getHiddenRows()] != 0) {
               columnFiltered = true;
            }
         }

         int[] widths = this.attributeHolder.getColumnWidths();
         if (widths != null) {
            index = widths.length;

            while (--index >= 0) {
               // A width of -1 or less means no entry for that column. Any larger value counts as
               // filtered.
               if (widths[index] > -1) {
                  anyFiltered = true;
               }
            }
         }

         actions.setEnabled3(225, anyFiltered);
         actions.setEnabled3(1110, columnFiltered);
      }

      AutoFilter[] touched = this.tableStyles.findCellsIntersecting(targetSheet, ranges);
      // When the selection touches more than one table, the commands that act on a single table
      // are disabled.
      if (touched != null && touched.length > 1) {
         actions.setCheckStatus(87, 4);
         actions.setCheckStatus(88, 4);
         actions.setCheckStatus(710, 4);
         actions.setCheckStatus(709, 4);
         actions.setCheckStatus(708, 4);
         actions.setCheckStatus(706, 4);
         actions.setCheckStatus(707, 4);
      }

      if (ranges != null && ranges.length > 0) {
         int top = ranges[0].getTopRow();
         int bottom = ranges[0].getBottomRow();
         int left = ranges[0].getLeftColumn();
         int right = ranges[0].getRightColumn();
         int tableTop = this.selection.getTopRow();
         int tableLeft = this.selection.getLeftColumn();
         int tableBottom = this.selection.getBottomRow();
         int tableRight = this.selection.getRightColumn();
         int relation = this.classifyRange(targetSheet, ranges[0]);
         // Relation 0 with the first range short of the table on both axes disables command 86.
         if (relation == 0 && (left > tableLeft || right < tableRight) && (top > tableTop || bottom < tableBottom)) {
            actions.setCheckStatus(86, 4);
         }

         if (relation < 3 && top <= tableTop && bottom < tableBottom) {
            actions.setCheckStatus(707, 4);
            actions.setCheckStatus(706, 4);
            actions.setCheckStatus(41, 4);
         }

         if (ranges.length > 0) {
            for (int index = 0; index < ranges.length; ++index) {
               int rangeRelation = this.classifyRange(targetSheet, ranges[index]);
               // Relation 0 disables 709 and 708. A relation-2 range that starts on the table's
               // top row disables only 708.
               if (rangeRelation == 0) {
                  actions.setCheckStatus(709, 4);
                  actions.setCheckStatus(708, 4);
               } else if (rangeRelation == 2 && ranges[index].getTopRow() == this.selection.getTopRow()) {
                  actions.setCheckStatus(708, 4);
               }
            }
         }
      }

      RangeEditHandler handler = (RangeEditHandler)targetSheet.getHandler(5);
      if (handler == null) {
         return;
      }

      SheetSelection filterSelection = handler.getFilter();
      // This runs only when no column carries a filter flag. The sheet's filter selection then
      // decides whether 225 is enabled.
      if (this == current && filterSelection != null && !anyFiltered) {
         CellRange3 area = filterSelection.getSelectedRange();
         if (this.classifyRect(targetSheet, area.startRow, area.startColumn, area.endRow, area.endColumn) < 3) {
            if (targetSheet.getProperty(216, 2) != null) {
               actions.setCheckStatus(225, -5);
            }
         } else {
            actions.setCheckStatus(225, 4);
         }
      }

   }

   @Override
   public CellRange[] mapCells(SheetModel2 targetSheet, CellRange[] ranges, Object data, int kind) {
      return null;
   }

   @Override
   public int countRows(SheetModel2 targetSheet, int row, int column) {
      return -1;
   }

   @Override
   public int countColumns(SheetModel2 targetSheet, int row, int column) {
      return -1;
   }

   @Override
   public int getLayoutMode() {
      return 10;
   }

   // Stores the settings as a sheet record and lists its key under property 210/16.
   @Override
   public void markFlags(int[] ids, boolean[][] states) {
      int flags = 0;
      if (this.anchorLeft) {
         flags |= 1;
      }

      if (this.anchorTop) {
         flags |= 2;
      }

      if (this.enabled) {
         flags |= 4;
      }

      if (this.anchorRight) {
         flags |= 8;
      }

      if (this.anchorBottom) {
         flags |= 16;
      }

      if (this.autoFit) {
         flags |= 32;
      }

      if (this.sortEnabled) {
         flags |= 64;
      }

      // When there is no filter range, 0 is saved as the filter state. Otherwise the range saves
      // itself against this sheet's index.
      int filterState = this.attributeHolder != null ? ((AutoFilterRange)this.attributeHolder).save(this.sheet.getSheetIndex()) : 0;
      // A null editor stores the manager's current style name, and the none style stores null. Any
      // other editor stores its own name.
      Object styleName = this.editor == null ? this.tableStyles.getCurrentStyle().getName() : (this.editor == this.tableStyles.getNoneStyle() ? null : this.editor.getName());
      // The order of the record fields is the stored layout, so readers of the record depend on
      // it.
      Object[] record = new Object[]{this.getName(), this.selection, flags, this.filterTexts, this.getComment(), filterState, styleName, this.borderIds, this.borderRefs, this.colSubtotalInfo, this.cachedIndexes, this.labels, this.notes};
      // A key below 250, including the -1 set on copies, means no record is stored yet. So a new
      // record is stored and its key is appended to the int[] list under property 210/16; later
      // calls update that record in place. For example, keys [3, 7] become [3, 7, k].
      if (this.cacheKey < 250) {
         this.cacheKey = this.sheet.storeRecord(record);
         Object keys = this.sheet.getProperty(210, 16);
         if (keys == null) {
            this.sheet.setProperty(210, 16, new int[]{this.cacheKey});
         } else if (keys instanceof int[]) {
            int[] oldKeys = (int[])keys;
            int[] newKeys = new int[oldKeys.length + 1];
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            newKeys[oldKeys.length] = this.cacheKey;
            this.sheet.setProperty(210, 16, newKeys);
         }
      } else {
         this.sheet.updateRecord(this.cacheKey, record);
      }

   }

   public Object copyFor(SheetModel2 targetSheet) {
      return this.copyFor(targetSheet, null);
   }

   public Object copyFor(SheetModel2 targetSheet, CellRange range) {
      return this.copyWith(targetSheet, range, true, true);
   }

   public Object copyWith(SheetModel2 targetSheet, CellRange range, boolean keepStyles, boolean keepFilters) {
      // Clearing cacheKey makes the next markFlags store a new record instead of overwriting the
      // source's record.
      AutoFilter copy = (AutoFilter)super.clone();
      copy.setView(targetSheet);
      copy.cacheKey = -1;
      copy.selection = range != null ? range : (CellRange)this.selection.clone();
      copy.anchorLeft = this.anchorLeft;
      copy.anchorTop = this.anchorTop;
      copy.autoFit2 = true;
      copy.filterStyle = (StyleManager)targetSheet.getView().getService(1);
      SpreadsheetView targetView = targetSheet.getView();
      // Across documents, the copy is moved to the target's style manager, which is created if it
      // is missing. The style is matched by name, or a custom style is copied over.
      if (this.sheet.getView() != targetView) {
         TableStyleManager manager = (TableStyleManager)targetView.getService(10);
         if (manager == null) {
            manager = new TableStyleManager(targetView);
         }

         copy.tableStyles = manager;
         if (copy.editor != null && copy.editor.getKind() == 1) {
            TableStyle style = manager.getStyleByName(copy.editor.getName());
            if (style == null) {
               copy.editor = copy.editor.copyTo(this.sheet.getView(), targetSheet.getView());
            } else {
               copy.editor = style;
            }
         } else if (copy.editor != null) {
            if (copy.editor == this.tableStyles.getNoneStyle()) {
               copy.editor = manager.getNoneStyle();
            } else {
               copy.editor = manager.getStyleByName(copy.editor.getName());
            }
         } else {
            copy.editor = manager.getStyleByName(this.tableStyles.getCurrentStyle().getName());
         }

         SheetView view = (SheetView)targetSheet.getView().getApplication().getActiveView();
         if (view != null && view.getSheet() == targetView && view.getHitHandler() == null) {
            view.setHitHandler(new DocumentObserver(view));
         }
      }

      // Within the same manager, or when the name is already taken in the target, the copy gets a
      // fresh table name.
      if (this.tableStyles == copy.tableStyles || copy.tableStyles.isNameUsed(targetView, this.getName())) {
         copy.setName(copy.tableStyles.nextTableName(targetView));
      }

      copy.tableStyles.addCell(copy);
      if (this.attributeHolder != null) {
         AutoFilterRange filterRange = (AutoFilterRange)((Anchored)this.attributeHolder).clone();
         // Without keepFilters, the cloned filter flags are all zeroed, so the copy starts
         // unfiltered.
         if (!keepFilters) {
            int[] flags = filterRange.getRowHeights();
            if (flags != null) {
               for (int index = 0; index < flags.length; ++index) {
                  flags[index] = 0;
               }
            }
         }

         copy.setFilterState(filterRange);
         // When an explicit range is given, the filter range is moved to the copy's inner range
         // and every condition is turned on again.
         if (range != null) {
            CellRange inner = copy.getInnerRange();
            filterRange.setTopRow(inner.getTopRow());
            filterRange.setBottomRow(inner.getBottomRow());
            filterRange.setLeftColumn(inner.getLeftColumn());
            filterRange.setRightColumn(inner.getRightColumn());
            filterRange.setFilterOn(true);
            FilterCondition[] conditions = filterRange.getConditions();
            if (conditions != null && conditions.length > 0) {
               for (int index = 0; index < conditions.length; ++index) {
                  conditions[index].setActive(true);
               }
            }
         }
      }

      if (this.borderIds != null) {
         int count = this.borderIds.length;
         if (!keepStyles) {
            copy.borderIds = (int[])this.borderIds.clone();

            // Only the odd slots are reset to -1, and only where the source holds a positive id.
            // The even slots keep their values.
            for (int index = 1; index < count; index += 2) {
               if (this.borderIds[index] > 0) {
                  copy.borderIds[index] = -1;
               }
            }
         } else if (this.sheet.getView() != targetSheet.getView()) {
            // Style ids are copied into the target document's attribute table.
            int[] mapped = new int[6];

            for (int index = 0; index < count; ++index) {
               if (this.borderIds[index] > 0) {
                  mapped[index] = AttrTable.copyAttribute(this.sheet.getView().getDocumentId(), targetSheet.getView().getDocumentId(), 268435484, this.borderIds[index], 0);
               }
            }

            copy.borderIds = mapped;
         } else {
            copy.borderIds = (int[])this.borderIds.clone();
         }
      }

      // The copy never shares the source's popup.
      copy.setPopup(null);
      return copy;
   }

   private void unregisterRange(CellRange range) {
      Vector ranges = this.sheet.getRangeList();
      // An empty or missing list is left untouched.
      if (ranges != null && ranges.size() != 0) {
         ranges.remove(range);
         this.sheet.setRangeList(ranges);
      }
   }

   private void registerRange(CellRange range) {
      Vector ranges = this.sheet.getRangeList();
      if (ranges == null) {
         ranges = new Vector();
      }

      // The range is added only once, so registering twice keeps a single entry.
      if (!ranges.contains(range)) {
         ranges.add(range);
         this.sheet.setRangeList(ranges);
      }

   }

   @Override
   public void dispose() {
      // sheet is nulled after detaching, so a second dispose does nothing.
      if (this.sheet != null) {
         this.sheet.detach(this);
         super.dispose();
         this.sheet = null;
         if (this.styleCache != null) {
            this.styleCache.setVisible(false);
            this.styleCache = null;
         }

         if (this.attributeHolder != null) {
            ((Disposable)this.attributeHolder).dispose();
            this.attributeHolder = null;
         }

      }
   }

   public String[] getHeaderTexts() {
      int count = this.selection.getColumnCount();
      String[] texts = new String[count];

      // Title indexes are 1-based. For example, three columns yield titles 1, 2 and 3 in slots 0
      // to 2.
      for (int index = 1; index <= count; ++index) {
         texts[index - 1] = this.getTitleText(index);
      }

      return texts;
   }

   public String[] getFilterTexts() {
      return this.filterTexts;
   }

   public void setFilterTexts(String[] texts) {
      this.filterTexts = texts;
   }

   public int[] getColumnSorts() {
      return this.colSubtotalInfo;
   }

   public void setColumnSorts(int[] sorts) {
      this.colSubtotalInfo = sorts;
   }

   public int[] getRowIndexes() {
      return this.borderRefs;
   }

   public void setRowIndexes(int[] indexes) {
      this.borderRefs = indexes;
   }

   public int[] getFilterIds() {
      return this.borderIds;
   }

   public void setFilterIds(int[] ids) {
      this.borderIds = ids;
   }

   public String[] getCriteria1() {
      return this.labels;
   }

   public void setCriteria1(String[] criteria) {
      this.labels = criteria;
   }

   public String[] getCriteria2() {
      return this.notes;
   }

   public void setCriteria2(String[] criteria) {
      this.notes = criteria;
   }

   public boolean isTextColumn(int startRow, int column, int endRow, int endColumn) {
      // A lone header cell is never treated as text.
      if (this.anchorLeft && startRow == endRow && startRow == this.selection.getTopRow()) {
         return false;
      } else {
         for (int row = startRow; row <= endRow; ++row) {
            // Any number or empty cell in the column makes the answer false.
            if (this.sheet.getCellValue(row, column) instanceof Number || this.sheet.getCellValue(row, column) == null) {
               return false;
            }
         }

         return true;
      }
   }

   public void fillSubtotals(boolean belowTable, String functionName, CellRange columns) {
      int code = this.functionCode(functionName);
      String label = this.localizedFunctionName(functionName);
      CellRange tableRange = this.getRange();
      int startRow = tableRange.getStartRow();
      int startColumn = tableRange.getStartColumn();
      int endRow = tableRange.getEndRow();
      Object formula = null;
      String prefix = "";

      // Below the table, plain AVERAGE, COUNTA or SUM formulas go in row endRow+1 and refer to the
      // cell in endRow. Otherwise a SUBTOTAL goes in endRow itself.
      for (int column = columns.getStartColumn(); column <= columns.getEndColumn(); ++column) {
         if (belowTable) {
            switch (code) {
               // Codes 101, 103 and 109 pick AVERAGE, COUNTA and SUM. prefix starts empty and
               // carries over between columns.
               case 101:
                  prefix = "=AVERAGE(";
                  break;
               case 103:
                  prefix = "=COUNTA(";
                  break;
               case 109:
                  prefix = "=SUM(";
                  break;
               default:
                  break;
            }

            String reference = SheetUtils.toRelativeReference(endRow, column, endRow, column, endRow + 1, column, this.sheet, true);
            formula = FormulaUtil.parseFormula(prefix + reference + ")", this.sheet, endRow + 1, column);
            // In the first column, a text cell in the last row gets the function label instead of
            // a formula.
            if (column == startColumn && this.sheet.getCellValue(endRow, column) instanceof String) {
               this.sheet.setCellValue(endRow + 1, column, label);
            } else {
               this.sheet.setCellValue(endRow + 1, column, formula);
            }
         } else {
            prefix = "=SUBTOTAL(" + code + ArgSeparator.getSeparator();
            // The SUBTOTAL skips the header row when anchorLeft is set, and always skips the total
            // row. For example, rows 0 to 10 give rows 1 to 9, written into row 10.
            String reference = !SheetFormulaUtil.isEnabled() ? SheetUtils.toRangeReference(this.anchorLeft ? startRow + 1 : startRow, column, endRow - 1, column) : AddressFormat.toRangeReference(this.anchorLeft ? startRow + 1 : startRow, column, endRow - 1, column);
            formula = FormulaUtil.parseFormula(prefix + reference + ")", this.sheet, endRow, column);
            this.sheet.setCellValue(endRow, column, formula);
         }

         // Every pass recalculates the whole column span of the target row.
         if (belowTable) {
            RecalcController.recalculate(this.sheet.getView(), this.sheet, endRow + 1, columns.getStartColumn(), endRow + 1, columns.getEndColumn(), true);
         } else {
            RecalcController.recalculate(this.sheet.getView(), this.sheet, endRow, columns.getStartColumn(), endRow, columns.getEndColumn(), true);
         }
      }

   }

   public boolean setFilterEnabled(boolean filterOn, boolean skipUndo) {
      if (this.attributeHolder == null) {
         return false;
      } else {
         boolean[] checked = this.getCheckedStates();
         AutoFilterRange filterRange = (AutoFilterRange)this.attributeHolder;
         // The cached flag is first synced with the filter range, so an outside toggle is
         // respected.
         if (this.autoFit2 != filterRange.isFilterOn()) {
            this.autoFit2 = filterRange.isFilterOn();
         }

         // Asking for the current state changes nothing and returns that state.
         if (this.autoFit2 == filterOn) {
            return this.autoFit2;
         } else {
            if (!skipUndo) {
               CompoundEdit edit = new CompoundEdit();
               // The check states are taken before the conditions change. The swap action (code
               // 19) can then restore them along with the old flag.
               boolean[] previousChecked = this.getCheckedStates();
               if (this.styleCache != null) {
                  filterRange.setFilterOn(filterOn);
                  FilterCondition[] conditions = filterRange.getConditions();
                  if (conditions != null && conditions.length > 0) {
                     for (int index = 0; index < conditions.length; ++index) {
                        conditions[index].setActive(filterOn);
                     }

                     this.styleCache.updateChecks(this.getCheckedStates());
                     this.styleCache.refresh((SheetView)this.sheet.getView().getApplication().getActiveView());
                     this.sheet.fireChange(17592186044416L);
                  }
               }

               Object[] previousState = new Object[]{previousChecked, this.autoFit2};
               edit.addEdit(new SettingSwapAction(this, previousState, 19));
               this.autoFit2 = filterOn;
               if (!edit.isEmpty()) {
                  edit.end();
                  SheetFormulaUtil.applyToSheet(edit, this.sheet.getView(), "切换筛选器");
                  this.tableStyles.refreshStyleState();
                  return true;
               }
            } else {
               if (this.styleCache != null) {
                  FilterCondition[] conditions = filterRange.getConditions();
                  if (conditions != null && conditions.length > 0) {
                     for (int index = 0; index < conditions.length; ++index) {
                        // With no stored check states, every condition is turned on.
                        conditions[index].setActive(checked == null ? true : checked[index]);
                     }

                     this.styleCache.updateChecks(checked);
                     this.autoFit2 = filterOn;
                     filterRange.setFilterOn(filterOn);
                  }

                  this.sheet.fireChange(17592186044416L);
               }

               return true;
            }

            return false;
         }
      }
   }

   public boolean isFilterEnabled() {
      return this.autoFit2;
   }

   public Object checkBlocked(CellStyle2 style) {
      if (style == null) {
         return null;
      } else {
         // Boolean false is returned only when the first selected range covers the whole table.
         // Otherwise null is returned.
         if (this.sheet.getSelectedRanges()[0].containsRange(this.selection)) {
            return false;
         }

         return null;
      }
   }

   public void copyBorders(int row, int column, CellStyle2 target) {
      if (target != null) {
         SheetFlags styles = this.sheet.getView().getStyleTable();
         // All four edges take their border from the style id in borderIds[1]. An edge is copied
         // only when the source defines a style for it.
         if (row == this.selection.getTopRow() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.topBorderStyle >= 0) {
               target.topBorderColor = source.topBorderColor;
               target.topBorderWidth = source.topBorderWidth;
               target.topBorderStyle = source.topBorderStyle;
               target.topBorderSpacing = source.topBorderSpacing;
            }
         }

         if (row == this.selection.getBottomRow() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.bottomBorderStyle >= 0) {
               target.bottomBorderColor = source.bottomBorderColor;
               target.bottomBorderWidth = source.bottomBorderWidth;
               target.bottomBorderStyle = source.bottomBorderStyle;
               target.bottomBorderSpacing = source.bottomBorderSpacing;
            }
         }

         if (column == this.selection.getLeftColumn() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.leftBorderStyle >= 0) {
               target.leftBorderColor = source.leftBorderColor;
               target.leftBorderWidth = source.leftBorderWidth;
               target.leftBorderStyle = source.leftBorderStyle;
               target.leftBorderSpacing = source.leftBorderSpacing;
            }
         }

         if (column == this.selection.getRightColumn() && this.borderIds != null && this.borderIds.length > 2 && this.borderIds[1] > 0) {
            CellStyle2 source = styles.getCellStyleFlag(this.borderIds[1], true);
            if (source != null && source.rightBorderStyle >= 0) {
               target.rightBorderColor = source.rightBorderColor;
               target.rightBorderWidth = source.rightBorderWidth;
               target.rightBorderStyle = source.rightBorderStyle;
               target.rightBorderSpacing = source.rightBorderSpacing;
            }
         }

      }
   }
}
