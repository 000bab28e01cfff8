package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.CellOperations;

import app.data.store.StorageEntry;
import app.format2.CellRange3;
import app.format2.IntList;
import app.filter.dialog.ConditionState;
import app.sheet.control.popup.FilterPopup;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.sheet.formula.parse.token.ReferenceToken;
import app.sheet.formula.parse.token.Token;
import app.names.DefinedName;
import app.sheet.fill.CellRange;
import app.sheet.view.SheetView;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;

public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;

    boolean wrapText;

    boolean autoFit = true;

    boolean autoFit2 = true;

    boolean anchorRight;

    boolean anchorBottom;

    ActionTarget editor = null;

    boolean enabled = true;

    private boolean deferUpdates;

    private FilterPopup styleCache;

    public SheetGrid filterRange;

    /**
     * 删除列时调整自动筛选范围及筛选条件
     *
     * @param np 表
     * @param state 筛选状态
     * @param type 被删除的第一列
     * @param group 删除的列数
     * @return 可撤销的编辑，未受影响时为 null
     */
    private ActionList shiftCells(SheetModel2 np, ConditionState state, int type, int group) {

        // 自动筛选范围
        int l = filterRange.getStartColumn();
        int t = filterRange.getEndColumn();

        // offH is the last deleted column, inclusive. Deleting 2 columns from column 3 gives offH
        // = 4.
        int offH = type + group - 1;
        // When the deletion covers every filter column, all filter counts are cleared and the
        // filter's rows are unhidden. The range bounds themselves are left unchanged.
        if (type <= l && offH >= t) {

            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

            // 自动筛选原列数
            int columnCount = t - l + 1;

            // 清空所有列筛选条件
            int[] clearedCounts = new int[columnCount];
            filterRange.setFilterCounts(clearedCounts);
            CellRange3 rowRange = filterRange.getRowRange();
            // The row count is end - start + 1 because both ends are inclusive.
            this.refreshRangeStyles(np, rowRange.getStart(), rowRange.getEnd() - rowRange.getStart() + 1);

            return edit_l;
        }

        // When the deletion lies wholly left of the range, both ends move left by the full deleted
        // count and the conditions keep their order.
        if (offH < l) {

            // 删除发生在范围之前，整体前移
            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

            filterRange.setStartColumn(filterRange.getStartColumn() - group);
            filterRange.setEndColumn(filterRange.getEndColumn() - group);

            if (this.styleCache != null) {
                styleCache.setFilterRange(filterRange);
                styleCache.refresh(styleCache.getView());
            }

            return edit_l;
        } else if (type >= l && type <= t || l >= type && l <= offH) {

            // 修改筛选条件
            boolean inRange = true;
            // When the deletion runs past the range end, group is clipped to the columns inside
            // it. inRange = false then skips the tail copy, because no columns remain after the
            // deleted block.
            if (type + group > t) {
                group = t - type + 1;
                inRange = false;
            }

            AutoFilterRange filter = (AutoFilterRange) this.filterRange;
            FilterCondition[] list = filter.getConditions();
            int[] tempNum1 = this.filterRange.getFilterCounts();
            int[] tempNum2 = this.filterRange.getShowStates();

            int newLength = list.length - group;
            // off is relative to the range start. It is negative when the deletion begins left of
            // the range.
            int off = type - l;
            int offGroup = off + group;
            int tailLength = list.length - offGroup;

            // 删除起点在范围之前
            if (off < 0) {
                // Subtracting a negative off adds back the deleted columns that lay left of the
                // range. With range 5..9 (5 conditions) and deletion 3..6, newLength goes from 1
                // to 3, leaving columns 7..9. offGroup keeps the unclipped value 2, so the tail
                // copy starts at list[2].
                newLength -= off;
                off = 0;
            }

            LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) this.filterRange).clone(), this);

            boolean isDrp = false;
            // The loop is bounded by list.length as well, so a clipped or shifted block never
            // indexes past the condition array.
            for (int i = off; i < offGroup && i < list.length; i++) {
                // 将被删除的筛选条件统统去掉
                list[i] = new FilterCondition();

                // isDrp records whether any removed column had an active filter. Only then is a
                // refilter needed.
                if (!isDrp && tempNum1[i] > 0) {
                    isDrp = true;
                }

                tempNum1[i] = 0;
                // -1 marks a column with no show state. The same value fills new slots below.
                tempNum2[i] = -1;
            }

            // When the deletion starts left of the range, the columns deleted outside it shift
            // both ends. Only the remaining group is taken off the end afterwards. Range 5..9 with
            // deletion 3..6 becomes 3..7 here and 3..5 after the end adjustment.
            if (type < l) {
                // 区域起始位置小于自动筛选范围
                int group0 = l - type;
                filterRange.setStartColumn(filterRange.getStartColumn() - group0);
                filterRange.setEndColumn(filterRange.getEndColumn() - group0);
                type = l;
                group -= group0;
            }

            FilterCondition[] _List = new FilterCondition[newLength];

            if (inRange) {

                // 保留删除部分之后的条件
                System.arraycopy(list, offGroup, _List, off, tailLength);
            }

            System.arraycopy(list, 0, _List, 0, off);

            for (int j = 0; j < _List.length; j++) {
                if (_List[j] == null) {
                    continue;
                }

                int[][] hiddenItems = _List[j].getHiddenItems();
                if (hiddenItems == null)
                    continue;
                for (int k = 0; k < hiddenItems.length; k++) {
                    if (hiddenItems[k] == null)
                        continue;
                    // hiddenItems[k][0] is a column offset within the range. Entries past the
                    // deletion start move left by group, and any that would go negative are
                    // dropped.
                    if (hiddenItems[k][0] > type - l) {
                        hiddenItems[k][0] -= group;
                        if (hiddenItems[k][0] < 0) {
                            hiddenItems[k] = null;
                        }
                    }
                }
            }

            int[] newSum = new int[newLength];
            int[] newShowSum = new int[newLength];

            // Show states are pre-filled with -1 so slots not covered by the copies stay in the
            // no-state value.
            Arrays.fill(newShowSum, -1);

            System.arraycopy(tempNum1, 0, newSum, 0, off);
            System.arraycopy(tempNum2, 0, newShowSum, 0, off);

            if (inRange) {
                System.arraycopy(tempNum1, offGroup, newSum, off, tailLength);
                System.arraycopy(tempNum2, offGroup, newShowSum, off, tailLength);
            }

            tempNum1 = newSum;
            tempNum2 = newShowSum;

            // The end shrinks only by the columns deleted inside the range. The start was already
            // moved when the deletion began left of it.
            this.filterRange.setEndColumn(this.filterRange.getEndColumn() - group);

            this.filterRange.setConditions(_List);

            this.filterRange.setFilterCounts(tempNum1);
            this.filterRange.setShowStates(tempNum2);

            // Rows are re-evaluated only when a removed column carried a filter. Otherwise the
            // visible rows cannot change.
            if (isDrp) {
                // 被删除的列带有筛选，重新筛选
                state.refilter(np, this, this.filterRange);
            }

            if (this.styleCache != null) {
                styleCache.setFilterRange(filterRange);
                styleCache.refresh(styleCache.getView());
            }

            return edit_l;
        }
        return null;

    }

    /**
     * Unhides rows newType through newType + newGroup and resets their header colour, but only
     * while some column has an active filter count. It does nothing without a sheet or a book.
     */
    private void refreshRangeStyles(SheetModel2 np, int newType, int newGroup) {

        if (np == null) {
            return;
        }

        if (np.getBook() == null) {
            return;
        }

        // end is used inclusively by the loop, so newGroup + 1 rows are touched.
        int end = newType + newGroup;

        if (this.filterRange != null) {
            int[] tls = this.filterRange.getFilterCounts();
            int s = tls.length;
            boolean isT = false;
            while (s-- > 0) {
                if (tls[s] > 0) {
                    isT = true;
                    break;
                }
            }

            if (isT) {
                for (int j = newType; j <= end; j++) {
                    np.setRowHidden(j, false, null);
                    np.setRowHeaderColor(j, Color.black);
                }
            }
        }
    }

    /**
     * 插入列时调整自动筛选范围
     */
    private ActionList deleteCells(int offset, int size) {

        if (filterRange == null) {
            return null;
        }

        LinkSwapAction edit_b = null;

        int start = filterRange.getStartColumn();
        int end = filterRange.getEndColumn();

        // 在范围之前插入，整体后移
        if (offset <= start) {
            edit_b = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);
            filterRange.setStartColumn(start + size);
            filterRange.setEndColumn(end + size);
            if (this.styleCache != null) {
                styleCache.refresh(styleCache.getView());
            }

            return edit_b;
        }

        if (offset >= start && offset <= end) {

            // 在范围内插入，扩大范围
            edit_b = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);
            AutoFilterRange filter = (AutoFilterRange) this.filterRange;
            FilterCondition[] list = filter.getConditions();

            int newLength = list.length + size;

            int tailLength = list.length;

            // With range 2..6 (5 conditions), inserting 2 columns at 4 gives off 2, tail 3,
            // offGroup 4 and a new length of 7. Slots 2..3 get empty conditions.
            int off = offset - start;
            tailLength -= off;

            int offGroup = off + size;

            FilterCondition[] _List = new FilterCondition[newLength];

            System.arraycopy(list, off, _List, offGroup, tailLength);

            System.arraycopy(list, 0, _List, 0, off);

            for (int i = off; i < offGroup; i++) {
                _List[i] = new FilterCondition();
            }

            int[] tempNum1 = this.filterRange.getFilterCounts();
            int[] tempNum2 = this.filterRange.getShowStates();

            int[] newSum = new int[newLength];
            System.arraycopy(tempNum1, 0, newSum, 0, off);
            System.arraycopy(tempNum1, off, newSum, offGroup, tailLength);

            int[] newShowSum = new int[newLength];
            Arrays.fill(newShowSum, -1);

            // When there are no show states, every column, old and new, starts at -1.
            if (tempNum2 != null) {
                System.arraycopy(tempNum2, 0, newShowSum, 0, off);
                System.arraycopy(tempNum2, off, newShowSum, offGroup, tailLength);
            }

            tempNum1 = newSum;
            tempNum2 = newShowSum;

            this.filterRange.setEndColumn(end + size);

            this.filterRange.setConditions(_List);

            this.filterRange.setFilterCounts(tempNum1);
            this.filterRange.setShowStates(tempNum2);

            if (this.styleCache != null) {
                styleCache.refresh(styleCache.getView());
            }

        }

        return edit_b;

    }

    private ActionList insertCells(ConditionState state, int type, int group, int newType, int newGroup) {

        return insertOrDeleteRange(state, type, group, newType, newGroup, true);
    }

    private ActionList insertOrDeleteRange(ConditionState state, int type, int group, int newType, int newGroup, boolean isModType) {
        if (filterRange == null) {
            return null;
        }

        if (this.styleCache != null) {
            styleCache.setFilterRange(filterRange);
        }

        int l = filterRange.getStartRow();
        int t = filterRange.getStartColumn();
        int b = filterRange.getEndRow();
        int r = filterRange.getEndColumn();
        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, isModType);

        // type and group are the new start row and start column, and newType and newGroup are the
        // new end row and end column. Moving either start rebuilds the range. Otherwise only the
        // ends are adjusted below.
        if (group != t || type != l) {

            // 起始位置改变，重建自动筛选范围
            if (hasData()) {

                // restoring stays set only for the duration of showAll, so the state can tell this
                // unhide apart from a user action.
                state.restoring = true;
                state.showAll(sheet, filterRange, this);
                state.restoring = false;
            }

            // 新范围的列数
            int columnCount = newGroup - group + 1;

            FilterCondition[] conditions = new FilterCondition[columnCount];
            int[] counts = new int[columnCount];

            for (int i = 0; i < columnCount; i++) {
                conditions[i] = new FilterCondition();

                // Button visibility and hidden items are carried over only when the old and new
                // ranges have the same column count. Otherwise they are aligned by index.
                if (filterRange != null && ((AutoFilterRange) filterRange).getConditions() != null
                        && ((AutoFilterRange) filterRange).getConditions().length == columnCount) {
                    conditions[i].setButtonVisible(((AutoFilterRange) filterRange).getCondition(i).isButtonVisible());
                    conditions[i].setHiddenItems(((AutoFilterRange) filterRange).getCondition(i).getHiddenItems());
                } else if (!autoFit2) {
                    conditions[i].setButtonVisible(false);
                }
            }

            AutoFilterRange sT = new AutoFilterRange(sheet, type, newType, group, newGroup, counts,
                    conditions);
            sT.setOptions(((AutoFilterRange) filterRange).getOptions());
            sT.setShowStates((int[]) ((AutoFilterRange) filterRange).getShowStates().clone());

            CellRange p = null;

            // When the sheet attribute is an int array, its first element is the index used to
            // find the related CellRange.
            Object o = sheet.getBook().getAttribute(sheet.getSheetIndex(), 210, 8);
            if (o != null && o instanceof int[]) {
                int index = ((int[]) o)[0];
                p = CellRange.find(sheet.getDocument(), index);
            }

            if (p != null) {

                int range = classifyRect(sheet, p.row, p.column, p.rowCount, p.columnCount);

                int[][] ignoreRows = p.getColumnFormats();

                if (ignoreRows != null && ignoreRows.length > 0 && range < 2) {
                    int newH = -1;
                    for (int i = 0; i < ignoreRows.length; i++) {

                        if (classifyRect(sheet, p.row, p.column, p.rowCount, p.column + ignoreRows[i][0]) < 3) {

                            int column = filterRange.getStartColumn() + ignoreRows[ignoreRows.length - 1][0];

                            int[] modifiedFlag = (int[]) ignoreRows[i].clone();

                            // The shape of each column-format entry picks what is rewritten and
                            // the column type. Length 5 with [1] == 3 rewrites [2] and uses type
                            // 5. Any other length 5 rewrites [3] and uses [1] + 1. Length 3 uses
                            // [2], and length 4 uses 7.
                            if (modifiedFlag.length == 5) {
                                if (modifiedFlag[1] == 3) {
                                    modifiedFlag[2] = ((AutoFilterRange) filterRange).resolveIndex(modifiedFlag, column);
                                    newH = 5;
                                } else {
                                    modifiedFlag[3] = ((AutoFilterRange) filterRange).resolveIndex(modifiedFlag, column);
                                    newH = modifiedFlag[1] + 1;
                                }
                            }

                            if (modifiedFlag.length == 3) {
                                newH = modifiedFlag[2];
                            }

                            if (modifiedFlag.length == 4) {
                                newH = 7;
                            }

                            filterRange.setColumnType(modifiedFlag[0], newH);

                            ignoreRows[i] = modifiedFlag;
                            conditions[modifiedFlag[0]].setStyleType((byte) p.getStyleType());
                            conditions[modifiedFlag[0]].setStyleData(p.getStyleData());
                            conditions[modifiedFlag[0]].setHiddenItems(ignoreRows);
                        }
                    }
                }
            }

            // The new range is installed only after its conditions and column formats are fully
            // built.
            this.setFilterState(sT);

            // 关闭下拉并重绘其所占区域
            if (this.styleCache != null) {

                // The popup bounds are read before it is hidden and detached, so the area it
                // covered can still be repainted.
                SheetView view = styleCache.getView();
                Rectangle overRange = styleCache.getBounds(true);
                styleCache.setShowing(false);

                setPopup(null);
                view.repaint(view.getViewComponent(), overRange.x, overRange.y,
                        overRange.width, overRange.height, (byte) 1);
            }

            return edit_l;
        }

        // 起始位置不变，只调整结束行列
        if (newType < b) {
            insertRows(sheet, newType + 1, b - newType);
        }
        if (newType > b) {
            insertColumns(sheet, b + 1, newType - b);
        }
        if (newGroup < r) {
            shiftCells(sheet, state, newGroup + 1, r - newGroup);
        }
        if (newGroup > r) {
            insertRangeCells(newGroup, newGroup - r);
        }
        return edit_l;
    }

    /**
     * 从范围末尾移除行
     *
     * @param numb 行数
     */
    private ActionList insertRows(SheetModel2 np, int type, int numb) {

        if (filterRange == null) {
            return null;
        }

        int l = filterRange.getStartRow();
        int b = filterRange.getEndRow();

        // Only rows strictly below the start row and within the range are removed. The start row
        // cannot be removed this way.
        if (numb == 0 || type > b || type <= l) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

        filterRange.setEndRow(b - numb);

        int[] hiddenRows = filterRange.getFilterCounts();

        int[] list = filterRange.getShownRows();

        if (list != null && list.length > 0) {
            int count = list.length;
            for (int i = 0; i < count; i++) {

                // Shown rows inside the removed band are unhidden, since they leave the filter's
                // control.
                if (list[i] >= type && list[i] < type + numb) {
                    np.setRowHidden(list[i], false, null);
                }

            }

            collectCellIndices(list, np);
        }

        // The removed rows' header colour is reset once if any column has an active filter count.
        for (int h : hiddenRows) {
            if (h > 0) {
                for (int j = type; j < type + numb; j++) {
                    np.setRowHeaderColor(j, Color.black);
                }
                return edit_l;
            }
        }

        return edit_l;

    }

    /**
     * 把公式中引用的行号整体平移
     */
    private SheetStorage offsetRowPositions(SheetStorage candidate, int pendingIndex) {

        StorageEntry entry = (StorageEntry) candidate;
        Token[] tokens = candidate.getTokens();
        // 共享公式本身不带记号，从共享表中取
        if (tokens == null && entry.getShareType() == 1) {
            tokens = sheet.getSharedFormulas()[entry.getShareIndex()].getStorage().getTokens();
        }
        int length = tokens.length;
        for (int i = 0; i < length; i++) {
            Token token = tokens[i];
            // Only type-4 reference tokens have their row shifted, by pendingIndex.
            if (token.getType() == 4) {
                ((ReferenceToken) token).y += pendingIndex;
            }
        }
        candidate.setTokens(tokens);
        candidate.setModified(true);
        return candidate;
    }

    /**
     * 滤掉不可见的行
     *
     * @param list 显示的行
     * @return 可见的
     */
    private int[] collectCellIndices(int[] list, SheetModel2 np) {

        int l = list.length;

        IntList iL = new IntList();

        for (int i = 0; i < l; i++) {
            if (np.isRowVisible(list[i])) {
                iL.add(list[i]);
            }

        }

        return iL.toArray();
    }

    /**
     * 在范围末尾追加行
     *
     * @param numb 行数
     */
    private ActionList insertColumns(SheetModel2 np, int type, int numb) {
        // Nothing is done while updates are deferred.
        if (filterRange == null || deferUpdates) {
            return null;
        }

        int t = filterRange.getEndRow();

        // Rows are only appended past the current end row. A start at or above the end returns
        // null.
        if (numb == 0 || type <= t) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, false);
        filterRange.setEndRow(t + numb);

        int[] list = filterRange.getFilterCounts();

        int l = list.length;

        if (list == null || l == 0) {
            return edit_l;
        }

        // Appended rows get the blue header colour when a column before the last one has an active
        // filter count.
        for (int i = 0; i < l - 1; i++) {
            if (list[i] > 0) {
                for (int j = type; j < type + numb; j++) {
                    np.setRowHeaderColor(j, Color.blue);
                }
                break;
            }
        }

        return edit_l;
    }

    /**
     * 在范围内或范围末尾插入列，修改范围大小
     *
     * @param type 插入的第一列
     * @param group 插入的数量
     */
    private ActionList insertRangeCells(int type, int group) {

        int start = filterRange.getStartColumn();
        // An insertion left of the range start is not handled here and returns null.
        if (type < start) {
            return null;
        }

        int end = filterRange.getEndColumn();
        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this);

        FilterCondition[] list = ((AutoFilterRange) filterRange).getConditions();

        // 创建新的筛选条件数组
        int newLength = 0;
        FilterCondition[] _list = new FilterCondition[newLength = (list.length + group)];
        int i = list.length;
        int fillEnd = newLength;

        int[] tls = filterRange.getFilterCounts();
        int[] tSg = filterRange.getShowStates();
        int[] _tls = new int[newLength];
        int[] _tSg = new int[newLength];

        Arrays.fill(_tSg, -1);

        // An insertion inside the range splits the arrays at the insertion point. One past the end
        // keeps everything and appends empty slots. For range 2..6 with 2 columns inserted at 4,
        // slots 2..3 are new and old slots 2..4 move to 4..6.
        if (type <= end) {
            i = type - start;
            System.arraycopy(list, 0, _list, 0, i);
            System.arraycopy(tls, 0, _tls, 0, i);
            System.arraycopy(tSg, 0, _tSg, 0, i);
            fillEnd = i + group;
            System.arraycopy(list, i, _list, fillEnd, end - type + 1);
            System.arraycopy(tls, i, _tls, fillEnd, end - type + 1);
            System.arraycopy(tSg, i, _tSg, fillEnd, end - type + 1);
        } else {
            System.arraycopy(list, 0, _list, 0, list.length);
            System.arraycopy(tls, 0, _tls, 0, tls.length);
            System.arraycopy(tSg, 0, _tSg, 0, tls.length);
        }
        for (int j = i; j < fillEnd; j++) {
            _list[j] = new FilterCondition();
        }

        tls = _tls;
        tSg = _tSg;

        filterRange.setEndColumn(end + group);

        filterRange.setConditions(_list);

        filterRange.setFilterCounts(tls);
        filterRange.setShowStates(tSg);

        CellRange p = null;

        Object o = sheet.getBook().getAttribute(sheet.getSheetIndex(), 210, 8);
        if (o != null && o instanceof int[]) {
            int index = ((int[]) o)[0];
            p = CellRange.find(sheet.getDocument(), index);
        }

        if (p != null) {

            int range = classifyRect(sheet, p.row, p.column,
                    p.row + p.rowCount - 1, p.column + p.columnCount - 1);

            int[][] ignoreRows = p.getColumnFormats();

            if (ignoreRows != null && ignoreRows.length > 0 && range <= 2) {
                int newH = -1;
                for (i = 0; i < ignoreRows.length; i++) {

                    if (classifyRect(sheet, p.row, p.column, p.row + p.rowCount - 1,
                            p.column + ignoreRows[i][0]) >= 3) {
                        continue;
                    }

                    int column = filterRange.getStartColumn() + ignoreRows[ignoreRows.length - 1][0];

                    // 只处理落在新插入列中的设置
                    if (column < type || column > type + group - 1) {
                        continue;
                    }

                    int[] tS = (int[]) ignoreRows[i].clone();

                    if (tS.length == 5) {
                        if (tS[1] == 3) {
                            tS[2] = ((AutoFilterRange) filterRange).resolveIndex(tS, column);
                            newH = 5;
                        } else {
                            tS[3] = ((AutoFilterRange) filterRange).resolveIndex(tS, column);
                            newH = tS[1] + 1;

                        }
                    }

                    if (tS.length == 3) {
                        newH = tS[2];
                    }

                    if (tS.length == 4) {
                        newH = 7;
                    }

                    filterRange.setColumnType(tS[0], newH);

                    ignoreRows[i] = tS;
                    _list[tS[0]].setStyleType((byte) p.getStyleType());
                    _list[tS[0]].setStyleData(p.getStyleData());
                    _list[tS[0]].setHiddenItems(ignoreRows);

                }
            }

        }

        if (this.styleCache != null) {
            styleCache.refresh(styleCache.getView());
        }

        return edit_l;
    }

    /**
     * 删行
     *
     * @param numb 行数
     */
    private ActionList deleteRows(int type, int numb) {

        if (filterRange == null) {
            return null;
        }

        int l = filterRange.getStartRow();
        int b = filterRange.getEndRow();

        // 在范围下方
        if (type > b) {
            return null;
        }

        LinkSwapAction edit_l = new LinkSwapAction((AutoFilterRange) ((Anchored) filterRange).clone(), this, false);

        int groupType = type + numb - 1;

        // When the deletion starts above the range and stays above it, the whole range moves up.
        // If it reaches into the range, the filter is dropped and only the undo snapshot is
        // returned.
        if (type < l) {
            // 范围上方

            if (groupType < l) {
                filterRange.setStartRow(l - numb);
                filterRange.setEndRow(b - numb);
            } else {
                // 置空
                filterRange = null;
            }

            if (this.styleCache != null && filterRange != null) {
                styleCache.refresh(styleCache.getView());
            }

            if (filterRange == null) {
                return edit_l;
            }

        } else {
            // Deleting the start row removes the filter entirely and returns no edit.
            if (type == l) {
                filterRange = null;
                return null;
            }
            if (groupType < b) {
                filterRange.setEndRow(b - numb);
            } else {
                // When the deletion reaches the range end, the end is clipped to the row just
                // above the deletion.
                filterRange.setEndRow(type - 1);
            }

        }

        // The arrays are cloned because shiftIndices rewrites them in place, and the snapshot in
        // edit_l must keep the old values.
        int[] hiddenRows = filterRange.getHiddenRows() != null ? filterRange.getHiddenRows().clone() : null;

        hiddenRows = shiftIndices(hiddenRows, type, numb);

        filterRange.setHiddenRows(hiddenRows);

        int[] promptRow = filterRange.getShownRows() != null ? filterRange.getShownRows().clone() : null;

        promptRow = shiftIndices(promptRow, type, numb);

        filterRange.setShownRows(promptRow);

        return edit_l;
    }

    /**
     * 调整行号，被删除的行标为 -1 后去掉
     *
     * @param type 开始行
     * @param numb 行数
     */
    private int[] shiftIndices(Object node, int type, int numb) {

        if (node instanceof int[]) {
            int[] tVis = (int[]) node;

            if (tVis.length > 0) {

                int groupType = type + numb - 1;

                for (int i = tVis.length; i-- > 0; ) {
                    // Indices inside the deleted band become -1 and later ones shift up by numb.
                    // With type 10 and numb 3, row 11 becomes -1 and row 15 becomes 12. Earlier
                    // rows stay the same.
                    if (tVis[i] >= type) {
                        if (tVis[i] < type || tVis[i] > groupType) {
                            tVis[i] = tVis[i] - numb;
                        } else {
                            tVis[i] = -1;
                        }

                    }

                }

            }

            return removeDeletedIndices(tVis);
        }

        return null;
    }

    // 去掉被标为 -1 的行，全部删除时返回 null
    private int[] removeDeletedIndices(int[] tVis) {
        int no = 0;

        for (int i = tVis.length; i-- > 0; ) {
            if (tVis[i] == -1) {
                no++;
            }
        }

        // Returns null when every entry was removed, including for an empty array. Returns the
        // same array when nothing was removed.
        if (no == tVis.length) {
            return null;
        } else if (no == 0) {
            return tVis;
        } else {
            int[] tempArr = new int[tVis.length - no];
            int count = 0;

            for (int i = 0; i < tVis.length; i++) {
                if (tVis[i] != -1) {
                    tempArr[count] = tVis[i];
                    count++;
                }
            }
            return tempArr;
        }
    }

    /**
     * 修改enable设置，并作为一次可撤销的编辑提交
     *
     * @param edit 是否启用
     */
    public void showStyleDialog(boolean edit) {
        // The change is wrapped in its own compound edit so it can be undone as one step under the
        // given label.
        CompoundEdit compoundEdit = new CompoundEdit();
        applyVisible(edit, compoundEdit);
        compoundEdit.end();
        SheetFormulaUtil.applyToSheet(compoundEdit, sheet.getBook(), "修改表样式布局");
    }

    /**
     * 修改enable设置
     *
     * @param bld 是否启用
     * @param model 记录撤销的编辑，可为 null
     */
    public void setVisible(boolean bld, CompoundEdit model) {
        applyVisible(bld, model);
    }

    void applyVisible(boolean bld, CompoundEdit model) {
        if (model != null) {
            // The previous value is recorded with code 4 before it is overwritten, so undo can
            // restore it.
            model.addEdit(new SettingSwapAction(this, enabled, 4));
        }
        enabled = bld;
        sheet.fireChange(4194304L);
    }

    /**
     * 设置listener
     *
     * @param light listener
     */
    public void setListener(ActionTarget light) {
        setListener(light, null);
    }

    /**
     * 设置listener
     *
     * @param light listener
     * @param model 记录撤销的编辑，可为 null
     */
    public void setListener(ActionTarget light, CompoundEdit model) {
        if (model != null) {
            // Code 7 pairs the undo record with the editor field.
            model.addEdit(new SettingSwapAction(this, editor, 7));
        }
        editor = light;
        sheet.fireChange(4194304L);
    }

    public void setLocked(boolean bmp, CompoundEdit model) {
        if (model != null) {
            // Code 9 pairs with anchorRight.
            model.addEdit(new SettingSwapAction(this, anchorRight, 9));
        }
        anchorRight = bmp;
        sheet.fireChange(4194304L);
    }

    public void setHidden(boolean bld, CompoundEdit model) {
        if (model != null) {
            // Code 10 pairs with anchorBottom.
            model.addEdit(new SettingSwapAction(this, anchorBottom, 10));
        }
        anchorBottom = bld;
        sheet.fireChange(4194304L);
    }

    public void setAutoFit(boolean bld, CompoundEdit model) {
        if (model != null) {
            // This method stores into wrapText, recorded under code 11.
            model.addEdit(new SettingSwapAction(this, wrapText, 11));
        }
        wrapText = bld;
        sheet.fireChange(4194304L);
    }

    public void setWrapText(boolean bld, CompoundEdit model) {
        if (model != null) {
            // This method stores into autoFit, recorded under code 12.
            model.addEdit(new SettingSwapAction(this, autoFit, 12));
        }

        autoFit = bld;
        sheet.fireChange(4194304L);
    }

}
