package app.sheet.pivot.filter;

import app.format2.IntList;
import app.pivot.FormulaEvaluator;
import sheet.cell.AttrValue;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.pivot.filter.field.ActionTarget;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.FormulaToken;
import app.sheet.filter2.Ref;
import app.sheet.filter2.Series;
import app.filter.ui.FilterRule;
import app.pivot.style2.BorderPainter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public class BinderImpl {

   private boolean autoRecalc;
   private boolean changed;
   private boolean pending;
   private boolean locked;
   private boolean dirty2 = true;
   private boolean visible = true;
   private boolean enabled = true;
   private String name;
   private boolean allowCycles;
   private Object tag;
   private int mode;
   private Vector rows = new Vector<>();
   private Vector refs = new Vector<>();
   private Vector columnItems = new Vector<>();
   private Vector rowItems = new Vector<>();
   private Vector arrows = new Vector<>();
   private boolean valid = true;
   private boolean refreshing;
   private PivotData pivotData;
   private Vector cache2;
   private HashMap indexCache = new HashMap<>();
   private HashMap arrayCache = new HashMap<>();
   private ActionTarget[] heights;
   private double[] weights;
   boolean cyclic;
   private FormulaToken[][] cellGrid;
   private FormulaToken[][] cellGridCopy;
   private FormulaToken[][] cellGridLast;
   private int count;
   private boolean colAllowed;
   private boolean rowAllowed;
   private FormulaEvaluator context4;
   private IntList painter;


   /**
    * True only if the item's id appears among the source targets at a position whose link is
    * primary. A column without links, or one linked by value, never matches.
    */
   private boolean matchesReference(FilterColumn col, Expression expr, int[] positions, ActionTarget item) {
      if (!col.isLinkEnabled() || col.isValueLinked()) return false;
      int[] targets = expr.getSource().getTargets();
      int srcIdx = expr.getSource().getFieldIndex();
      FilterColumn src = (FilterColumn) this.rows.get(srcIdx);
      Expression srcLink = src.getLink();
      if (srcLink.getLinks() == null || targets == null) return false;
      int i = 0;
      while (true) {
         if (i >= targets.length) return false;
         if (targets[i] == item.getId() && srcLink.getLinkAt(i).isPrimary()) break;
         ++i;
      }
      return true;
   }

   /**
    * Add total entries for an item, one per position, or one per position and series when a data
    * field follows this column. An item that is not expanded only advances count, reserving its
    * slot.
    */
   private void addTotalEntries(int fieldIdx, int[] positions, int colIdx, ActionTarget item, boolean expanded, int[] aux) {
      FilterColumn column = this.getColumn(fieldIdx);
      Vector items = column.getType() == 2 ? this.columnItems : this.rowItems;
      int dataPos = 0;
      boolean hasData = false;
      int size = items.size();
      // Find the last column that is the data pseudo-field (findIndex -2). Its position decides
      // whether totals are split per series.
      while (size-- > 0) {
         if (((FilterColumn) items.get(size)).findIndex() == -2) {
            hasData = true;
            dataPos = size;
            break;
         }
      }
      if (expanded && positions != null && positions.length > 0 && (dataPos != items.size() - 1 || colIdx != items.size() - 2)) {
         int displayIdx = -1;
         Vector all = column.getItems();
         int k = all.size();
         // The scan runs downward and does not stop, so the lowest index holding item wins.
         while (k-- > 0) {
            if (all.get(k) == item) {
               displayIdx = k;
            }
         }
         if (hasData && dataPos > colIdx) {
            int i = 0;
            while (i < positions.length) {
               int seriesCount = this.arrows.size();
               int s = 0;
               while (s < seriesCount) {
                  // position + 1 in the low six bits, series index + 1 above them
                  this.addEntry(fieldIdx, colIdx, displayIdx, (byte) 2, positions[i] + 1 | s + 1 << 6, aux);
                  ++this.count;
                  ++s;
               }
               ++i;
            }
         } else {
            int i = 0;
            while (i < positions.length) {
               this.addEntry(fieldIdx, colIdx, displayIdx, (byte) 2, positions[i] + 1, aux);
               ++this.count;
               ++i;
            }
         }
      }
      if (!expanded) {
         ++this.count;
      }
   }

   /**
    * Walk the grid from the bottom row up, collecting a chain of tokens for col. When a gap
    * follows a found token, step left toward the first populated column. The chain is appended to
    * result top-down.
    */
   public void collectCells(Vector result, int col, boolean prev) {
      Vector<FormulaToken> tokens = new Vector<FormulaToken>();
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         if (col >= grid[0].length) {
            return;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
         // firstFound is the nearest column at or left of col with a token in row 0. It bounds how
         // far left the walk may step.
         while (startCol >= 0) {
            if (grid[0][startCol] != null) {
               firstFound = startCol;
               break;
            }
            --startCol;
         }
         int row = grid.length - 1;
         while (row >= 0 && col >= 0) {
            if (grid[row][col] != null) {
               found = true;
               tokens.add(grid[row][col]);
               --row;
               continue;
            }
            if (found) {
               while (grid[row][col] == null) {
                  if (col <= firstFound) {
                     break;
                  }
                  --col;
               }
               if (grid[row][col] == null) {
                  found = row == 0;
                  continue;
               }
               tokens.add(grid[row][col]);
               --row;
               // A locked column keeps the walk in the same column after each match.
               if (col > firstFound && !this.isColumnLocked()) {
                  --col;
               }
               found = row == 0;
               continue;
            }
            --row;
         }
      }
      if (!tokens.isEmpty()) {
         int size = tokens.size();
         // Tokens were gathered bottom-up, so adding them in reverse gives top-to-bottom order.
         while (size-- > 0) {
            result.add((FormulaToken) tokens.get(size));
         }
      }
   }

   /**
    * Return the row index a column's chain resolves to. A data token (owner -2) yields its
    * argument, and a string token with a sheet index yields that index. Columns past the grid
    * return their offset beyond its width, and an empty grid gives 0.
    */
   public int findCellRow(int col, boolean prev) {
      FormulaToken[][] grid = prev ? this.cellGridCopy : this.cellGridLast;
      if (grid != null) {
         if (col >= grid[0].length) {
            return col - grid[0].length;
         }
         boolean found = false;
         int firstFound = 0;
         int startCol = col;
         while (startCol >= 0) {
            // Unlike collectCells, error tokens in row 0 do not count as the left boundary.
            if (grid[0][startCol] != null && !grid[0][startCol].isError()) {
               firstFound = startCol;
               break;
            }
            --startCol;
         }
         int row = grid.length - 1;
         while (row >= 0) {
            FormulaToken token = grid[row][col];
            if (token != null) {
               found = true;
               if (token.getOwner() == -2) {
                  return token.getArg();
               }
               if (token.isStringKind() && token.getSheetIndex() != -1) {
                  return token.getSheetIndex();
               }
               --row;
               continue;
            }
            if (found) {
               if (token != null) {
                  if (token.getOwner() != -2) {
                     if (token.isStringKind() && token.getSheetIndex() != -1) {
                        return token.getSheetIndex();
                     }
                     --row;
                     continue;
                  }
                  return token.getArg();
               }
               // After a gap, move one column left and restart from the bottom row, unless the
               // left boundary is already reached.
               if (col > firstFound) {
                  --col;
                  row = grid.length - 1;
               }
               found = row == 0;
               continue;
            }
            --row;
         }
         return 0;
      }
      return 0;
   }

   /**
    * Keep the rows whose style equals the item's id. Rows past the styles array are dropped.
    * Returns null if nothing matches, the same-length buffer if everything matches, and otherwise
    * a trimmed copy. For example, rows {0,2,5} with two matches give a new int[2].
    */
   private int[] filterByType(int[] rows, int type, ActionTarget what, int[] styles) {
      int[] filtered;
      if (type >= this.rows.size()) {
         return null;
      }
      if (styles == null || rows == null) return null;
      int count = 0;
      int matchType = what.getId();
      int[] result = new int[rows.length];
      int i = 0;
      while (i < rows.length) {
         if (rows[i] < styles.length && styles[rows[i]] == matchType) {
            result[count++] = rows[i];
         }
         ++i;
      }
      if (count == 0) {
         return null;
      }
      if (count == result.length) {
         return result;
      }
      filtered = new int[count];
      System.arraycopy(result, 0, filtered, 0, count);
      return filtered;
   }

   /**
    * Reorder the items by an aggregated value of the sort field. The result is written back into
    * arr, and the same array is returned. Sort order 0, or no series at all, leaves arr untouched.
    */
   private ActionTarget[] sortByValue(ActionTarget[] arr, int[] data, FilterColumn col) {
      int i;
      int sortOrder = col.getSortOrder();
      if (sortOrder == 0) return arr;
      if (this.arrows.size() == 0) {
         return arr;
      }
      int length = arr.length;
      int fieldIndex = col.getSortInfo().getFieldIndexes()[0];
      // heights and weights are reused buffers and are only reallocated when too short. Every
      // later loop is bounded by length, so stale tail entries are never read.
      if (this.heights == null) {
         this.heights = new ActionTarget[length];
         this.weights = new double[length];
      } else if (this.weights.length < length) {
         this.weights = new double[length];
         this.heights = new ActionTarget[length];
      }
      Series series = null;
      int i2 = 0;
      // If several series share the sort field's kind, the last match wins. Its state selects the
      // aggregate function, and 0 is used when none matches.
      while (i2 < this.arrows.size()) {
         if (((Series) this.arrows.get(i2)).getKind() == fieldIndex) {
            series = (Series) this.arrows.get(i2);
         }
         ++i2;
      }
      int type = series == null ? 0 : series.getState();
      int fieldIdx = col.findIndex();
      boolean ascending = sortOrder == 1;
      i = 0;
      while (i < length) {
         int target = arr[i].getId();
         Object val = this.collectValues(data, target, fieldIdx, fieldIndex, type);
         if (val instanceof Number) {
            this.weights[i] = ((Number) val).doubleValue();
            this.heights[i] = arr[i];
         } else {
            // Values that are not numbers get the extreme that sorts last in either direction:
            // MAX_VALUE when ascending and the most negative double when descending.
            this.weights[i] = ascending ? Double.MAX_VALUE : -1.7976931348623157E308;
            this.heights[i] = arr[i];
         }
         ++i;
      }
      // Sorting weights with the swap flag false carries heights along, so copying heights back
      // gives the items in value order.
      this.sortDoubles2(this.weights, 0, length - 1, ascending, false);
      i = 0;
      while (i < length) {
         arr[i] = this.heights[i];
         ++i;
      }
      return arr;
   }

   /**
    * Thin wrapper with no index array. The last argument is passed through as the swap flag, so
    * false makes every swap also move the matching ActionTarget in heights.
    */
   private void sortDoubles2(double[] values, int low, int high, boolean longFlag, boolean signFlag) {
      this.quickSort2(values, null, low, high, longFlag, signFlag);
   }

   /**
    * In-place recursive sort on values[low..high]. longFlag true moves larger values after the
    * pivot, giving ascending order; false gives descending. Each swap moves the pivot position,
    * and recursion then covers the two sides of its final slot.
    */
   private void quickSort2(double[] values, int[] indices, int low, int high, boolean longFlag, boolean signFlag) {
      if (low >= high) return;
      int i = low;
      int j = high;
      int pivot = j + i >>> 1;
      while (i < j) {
         while (i < pivot) {
            if (longFlag) {
               if (values[i] > values[pivot]) {
                  this.swapElements(values, i, pivot, signFlag, indices);
                  pivot = i;
                  break;
               }
            } else if (values[i] < values[pivot]) {
               this.swapElements(values, i, pivot, signFlag, indices);
               pivot = i;
               break;
            }
            ++i;
         }
         while (pivot < j) {
            if (longFlag) {
               if (values[pivot] > values[j]) {
                  this.swapElements(values, j, pivot, signFlag, indices);
                  pivot = j;
                  break;
               }
            } else if (values[pivot] < values[j]) {
               this.swapElements(values, j, pivot, signFlag, indices);
               pivot = j;
               break;
            }
            --j;
         }
      }
      this.quickSort2(values, indices, low, pivot - 1, longFlag, signFlag);
      this.quickSort2(values, indices, pivot + 1, high, longFlag, signFlag);
   }

   /**
    * Swap two weights and, when given, the matching indices. Unless flag is set, also swap the
    * ActionTargets in heights so each item stays paired with its weight.
    */
   private void swapElements(double[] values, int i, int j, boolean flag, int[] indices) {
      double tempVal = values[i];
      values[i] = values[j];
      values[j] = tempVal;
      if (indices != null) {
         int tempIdx = indices[i];
         indices[i] = indices[j];
         indices[j] = tempIdx;
      }
      if (flag) return;
      ActionTarget tempTarget = this.heights[i];
      this.heights[i] = this.heights[j];
      this.heights[j] = tempTarget;
   }

   /**
    * Aggregate the sort field's values over the rows in positions whose group style equals
    * targetType. Null positions give null, and a targetType of -1 collects nothing.
    */
   private Object collectValues(int[] positions, int targetType, int groupIdx, int valueIdx, int func) {
      int i = 0;
      Vector values = new Vector();
      int[] styles = this.getStyleIndexes(groupIdx);
      FilterColumn sortColumn = this.getColumn(valueIdx);
      if (positions == null) {
         return null;
      }
      Expression expr = this.pivotData.getField(valueIdx);
      CellMatrix srcCells = this.pivotData.getResultCache();
      boolean isFormula = expr.isFormula();
      i = 0;
      while (i < positions.length && targetType != -1) {
         if (styles[positions[i]] == targetType) {
            // Special linked columns take one cached value per item type instead of reading the
            // result cache.
            if (sortColumn.isLinkSpecial()) {
               values.add(sortColumn.getCachedValue(targetType));
            } else if (isFormula) {
               // Formula fields store a key in the cache cell, which is resolved through pivotData
               // to the actual value.
               int key = srcCells.getCells()[positions[i]][valueIdx].toInt();
               values.add(this.pivotData.getValue(valueIdx, key));
            } else {
               values.add(srcCells.getCells()[positions[i]][valueIdx].getValue());
            }
         }
         ++i;
      }
      return BorderPainter.aggregate(func, values, 0, values.size());
   }

   public FormulaEvaluator getContext() {
      return this.context4;
   }

   public void setContext(FormulaEvaluator context) {
      this.context4 = context;
   }

   /**
    * Emit grid entries for one row or column field at level idx and return the positions for the
    * next level. Null means the field produced no items or recursion is off. Loaded fields only
    * add one type-3 entry per series.
    */
   private int[] processRange(Vector items, int[] positions, int idx, boolean fromPrev, boolean recursive, int parentType) {
      int i;
      FilterColumn current = (FilterColumn) items.get(idx);
      int[] styles = null;
      int fieldIdx = current.findIndex();
      ActionTarget[] allItems = null;
      if (current.isLoaded()) {
         i = 0;
         while (i < this.arrows.size()) {
            this.addEntry(-2, idx, i, (byte)3, ((Series)this.arrows.get(i)).getState(), null);
            ++this.count;
            ++i;
         }
         return positions;
      } else {
         boolean checking = true;
         int i2 = 0;
         while (i2 < items.size()) {
            // Under cyclic mode, if another unloaded field links from this one, the allowed-axis
            // shortcut is turned off for this pass.
            if (!((FilterColumn)items.get(i2)).isLoaded() && this.cyclic && ((FilterColumn)items.get(i2)).getLink().isLinked() && ((FilterColumn)items.get(i2)).getLink().getSource().getFieldIndex() == fieldIdx) {
               checking = false;
               break;
            }
            ++i2;
         }
         boolean hasCriteria = current.hasAnyRule();
         FilterRule[] rules = current.getRules();
         int ruleType = 0;
         if (rules != null) {
            ruleType = rules[0].getType();
         }

         // Criteria filter the items only at the first level or when the first rule's type equals
         // parentType. Otherwise the unfiltered item array is taken from arrayCache, filling it on
         // a miss.
         if (positions != null && hasCriteria && (ruleType == parentType || idx == 0)) {
            allItems = current.filterItems(positions);
            if (allItems == null && idx != 0 && !((FilterColumn)items.get(0)).hasAnyRule()) {
               this.context4.setEditable(false);
            } else if (allItems == null && ((FilterColumn)items.get(0)).hasAnyRule() && this.context4.getEditable()) {
               this.context4.setEditable(true);
            }
         } else if (this.arrayCache.isEmpty()) {
            allItems = current.getItemArray();
            this.arrayCache.put(fieldIdx, allItems);
         } else if (this.arrayCache.containsKey(fieldIdx)) {
            Object obj = this.arrayCache.get(fieldIdx);
            if (obj instanceof ActionTarget[]) {
               allItems = (ActionTarget[])obj;
            }
         } else {
            allItems = current.getItemArray();
            this.arrayCache.put(fieldIdx, allItems);
         }

         if (allItems == null && this.allowCycles && !((Series)this.arrows.get(0)).getAttr().isActive() && ((FilterColumn)this.getFieldList().get(0)).isLoaded()) {
            --this.count;
         }
         if (allItems == null || !recursive) {
            return null;
         }
         if (current.getSortInfo() != null) {
            allItems = this.sortByValue(allItems, positions, current);
         }
         // Style indexes are cached per field index in the same way as the item arrays.
         if (this.indexCache.isEmpty()) {
            styles = this.getStyleIndexes(fieldIdx);
            this.indexCache.put(fieldIdx, styles);
         } else if (this.indexCache.containsKey(fieldIdx)) {
            Object obj = this.indexCache.get(fieldIdx);
            if (this.indexCache.get(fieldIdx) instanceof int[]) {
               styles = (int[])obj;
            }
         } else {
            styles = this.getStyleIndexes(fieldIdx);
            this.indexCache.put(fieldIdx, styles);
         }

         Expression srcExpr = current.getLink();
         boolean filterOn = current.isFilterOn();
         // data field index of the last data item found; kept across items
         int linkIdx = 0;
         int displayType = current.getType();
         int arrayLen = allItems.length;

         boolean hasSelection = current.hasActiveCriteria();
         for (i2 = 0; i2 < arrayLen; ++i2) {
            ActionTarget item = allItems[i2];
            if (item == null) continue;
            if (item.isHidden()) continue;

            int displayIdx = 0;
            FilterColumn prevColumn = null;
            if (!hasCriteria && !context4.getEnabled()) {
               displayIdx = i2;
            } else {
               displayIdx = current.getItems().indexOf(item);
            }
            if (idx > 0) {
               prevColumn = (FilterColumn)items.get(idx - 1);
            }
            int[] testIndices = null;
            if (positions != null) {
               // Copy taken before positions may be cleared below, so later checks still see this
               // item's rows.
               testIndices = ((int[])positions.clone());
            }
            // Positions are cleared and fromPrev set only when the previous field is painted, has
            // this field as its column and is neither linked nor link-enabled.
            if (fromPrev && positions == null || prevColumn == null || srcExpr.isLinked() || !this.painter.contains(prevColumn.findIndex()) || prevColumn.getColumnIndex() != fieldIdx || prevColumn.isLinkEnabled()) ; else {
               positions = null;
               fromPrev = true;
            }
            int targetType = 0;
            boolean isSelfLink = this.cyclic && srcExpr.isLinked() ? matchesReference(current, srcExpr, styles, item) : false;
            boolean jump = false;
            boolean handled = item.isDataItem();
            targetType = item.getId();
            if (!handled && !isSelfLink && this.cyclic && srcExpr.isLinked() && !srcExpr.isGrouped()) {
               int j = 0;
               while (j < idx) {
                  FilterColumn pv = (FilterColumn)items.get(j);
                  if (!this.painter.contains(pv.findIndex())) ; else if (current.getColumnIndex() == pv.getColumnIndex()) {
                     jump = true;
                     break;
                  } else if (current.getColumnIndex() == pv.findIndex()) {
                     jump = true;
                     break;
                  }
                  ++j;
               }
               if (jump) {
                  if (testIndices != null) {
                     int s = 0;
                     while (s < testIndices.length) {
                        // At most one entry per item: the first allowed axis or the first matching
                        // row adds it, and then the loop stops.
                        if ((displayType == 2 ? this.rowAllowed : this.colAllowed) && checking) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                        }
                        if (styles != null && testIndices[s] < styles.length && targetType == styles[testIndices[s]]) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                        }
                        ++s;
                     }
                  }
                  continue;
               }
            }

            if (!handled && !isSelfLink) {
               if (fromPrev && positions == null || filterOn && !hasSelection && (idx <= 0 || !((FilterColumn)items.get(idx - 1)).isLinkEnabled())) {
                  this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                  ++this.count;
               } else if (positions != null){
                  int j = 0;
                  while (j < positions.length) {
                     if (displayType == 2 ? this.rowAllowed : this.colAllowed) {
                        this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                        ++this.count;
                        break;
                     }
                     if (styles != null && positions[j] < styles.length && !(item.getId() != styles[positions[j]])) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                     }
                     ++j;
                  }
               }
               continue;
            }

            // Look up the data field whose position pair matches this field and item. When none
            // matches, linkIdx keeps the value from an earlier item.
            Vector dataFields = this.getOwner2().getDataFields();
            int i3 = 0;
            while (i3 < dataFields.size()) {
               int[] data = ((CellLink)dataFields.get(i3)).getPosition();
               if (data[1] == targetType && data[0] == fieldIdx) {
                  linkIdx = i3;
                  break;
               }
               ++i3;
            }

            boolean addIt = false;
            int t = 0;
            while (t < idx) {
               FilterColumn pv = (FilterColumn)items.get(t);
               if (this.painter.contains(pv.findIndex())) ; else if (item.isDataItem()) {
                  if (pv.isLinkEnabled()) {
                     if (pv.getColumnIndex() != current.findIndex()) {

                     } else {
                        addIt = true;
                        break;
                     }
                  }
               } else if (current.getColumnIndex() == pv.getColumnIndex()) {
                  addIt = true;
                  break;
               } else if (current.getColumnIndex() == pv.findIndex()) {
                  addIt = true;
                  break;
               }
               ++t;
            }

            if (addIt) {
               if (testIndices != null) {
                  int s = 0;
                  while (s < testIndices.length) {
                     if ((displayType == 2 ? this.rowAllowed : this.colAllowed) && checking) {
                        this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                        ++this.count;
                        break;
                     }
                     if (styles != null && testIndices[s] < styles.length && item.getId() == styles[testIndices[s]]) {
                           this.addEntry(fieldIdx, idx, displayIdx, (byte)1, -2, null);
                           ++this.count;
                           break;
                     }
                     ++s;
                  }
               }
            }
            if (!addIt) {
               // Items not claimed by an earlier unpainted field get a type-4 entry that points at
               // their data field.
               this.addEntry(fieldIdx, idx, displayIdx, (byte)4, linkIdx, null);
               ++this.count;
            }
         }
         return positions;
      }
   }

   private void addEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] aux) {
      this.putEntry(fieldIdx, colIdx, displayIdx, entryType, value, aux, false);
   }

   private void putEntry(int fieldIdx, int colIdx, int displayIdx, byte entryType, int value, int[] filteredSet, boolean overwrite) {
      // Grow this column's row to twice the current count before writing, so the slot at index
      // count exists. A row of 8 with count 8 becomes 16 and keeps its first 8 tokens.
      if (this.cellGrid[colIdx].length <= this.count) {
         FormulaToken[] newRow2 = new FormulaToken[this.count * 2];
         System.arraycopy(this.cellGrid[colIdx], 0, newRow2, 0, this.cellGrid[colIdx].length);
         this.cellGrid[colIdx] = newRow2;
      }
      // When overwrite is set, skip the write if the next column has no token at this count
      // position, either because the slot is empty or because that row is too short to reach it.
      if (overwrite && (this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length > this.count && this.cellGrid[colIdx + 1][this.count] == null || this.cellGrid.length > colIdx && this.cellGrid[colIdx + 1].length <= this.count)) {
         return;
      }
      FormulaToken newToken = new FormulaToken(fieldIdx, entryType, displayIdx, value, filteredSet);
      this.cellGrid[colIdx][this.count] = newToken;
   }

   /**
    * Drop cached rows that the current refs filter out. A ref with an index keeps only rows whose
    * level value equals that item's key. Otherwise, rows matching any hidden non-fixed member are
    * removed.
    */
   private void removeStaleEntries() {
      int[] colKey;
      if (this.refs == null || this.refs.size() == 0) return;
      int j = this.refs.size();
      while (j-- > 0) {
         Ref ref = (Ref)this.refs.get(j);
         int typeKey = ref.getIndex();
         int typeIdx = ref.getLevel();
         if (typeKey != -1) {
            int extraKey = ref.getAttr().getItemKey(typeKey);
            int i = this.cache2.size();
            // Iterate downward so removing row i does not shift rows not yet visited.
            while (i-- > 0) {
               if (this.cache2.get(i) == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx] == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx].toInt() == extraKey) continue;
               this.cache2.remove(i);
            }
            continue;
         }
         ArrayList<Integer> keys = new ArrayList<Integer>();
         Vector members = ref.getAttr().getVisibleItems();
         int k = members.size();
         while (k-- > 0) {
            ActionTarget member = (ActionTarget)members.get(k);
            if (member.isFixed() || !member.isHidden()) continue;
            int i = this.cache2.size();
            while (i-- > 0) {
               if (this.cache2.get(i) == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx] == null) continue;
               if (((AttrValue[])this.cache2.get(i))[typeIdx].toInt() != member.getId()) continue;
               keys.add(i);
            }
         }
         int m = keys.size();
         if (m == 0) {
            // Nothing to remove for this ref; go on to the remaining refs. Return once the last
            // one is reached.
            if (j > 0) continue;
            return;
         }
         colKey = new int[m];
         int i = m;
         while (i-- > 0) {
            colKey[i] = (Integer)keys.get(i);
         }
         // Indices are sorted and removed from the highest down. This keeps earlier removals from
         // shifting the positions of later ones.
         Arrays.sort(colKey);
         i = m;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }

   /**
    * Remove cached rows whose value in a filter's field is a hidden item. Data-pseudo fields
    * (index -2) and filters without visible items are skipped.
    */
   private void removeEntriesFor(Vector filters) {
      int i;
      if (filters == null || filters.size() == 0) return;
      int idx = filters.size();
      while (idx-- > 0) {
         FilterColumn filter = (FilterColumn)filters.get(idx);
         int fieldIdx = filter.findIndex();
         if (fieldIdx == -2) continue;
         Vector items = filter.getVisibleItems();
         if (items == null) continue;
         ArrayList<Integer> rowsToRemove = new ArrayList<Integer>();
         int i2 = items.size();
         while (i2-- > 0) {
            ActionTarget item = (ActionTarget)items.get(i2);
            if (!item.isHidden()) continue;
            i = this.cache2.size();
            while (i-- > 0) {
               if (item.getId() != ((AttrValue[])this.cache2.get(i))[fieldIdx].toInt()) continue;
               rowsToRemove.add(i);
            }
         }
         int n = rowsToRemove.size();
         if (n == 0) continue;
         int[] colKey = new int[n];
         i = n;
         while (i-- > 0) {
            colKey[i] = (Integer)rowsToRemove.get(i);
         }
         // Same ordering rule as above: remove from the highest sorted index down so the lower
         // indices stay valid.
         Arrays.sort(colKey);
         i = n;
         while (i-- > 0) {
            this.cache2.remove(colKey[i]);
         }
      }
      return;
   }

}
