/*
 * Represents one scenario whose properties live in a node of a SpreadsheetView, addressed by sheet
 * index and handle. The getters and setters read and write attribute slots 0 to 7 of that node:
 * index, name, formula text, description, A1 flag, hidden, protected, and the array of cell
 * handles. Only the CellRef list and its handle array are kept in fields. Every constructor except
 * the empty one ends with the object registered on its sheet through addOperations, which is how
 * applyStyle receives calculation events. On a successful event of type 32, adjustRanges reloads
 * every scenario saved for the sheet and rewrites each formula, shifting, dropping or splitting
 * references that overlap the source range.
 */
package app.names;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.Scenario;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;

import emo.doors.CellRange;
import app.numfmt.ArgSeparator;
import app.search.RangeHelper;
import g.a4.h.protect.ProtectDialog;
import app.protect.ProtectHelper;
import sheet.edit.CompoundEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

// 单个方案定义数据类
@SuppressWarnings({"all"})
public class ScenarioModel
        extends SheetEventAdapter
        implements Anchored, Scenario {

    // 结点ID
    private int handle;
    // Node store that owns every attribute of this scenario. dispose sets it to null after
    // removing the node, so a second dispose skips the removal.
    private SpreadsheetView store;
    private int sheetIndex;
    private int[] ids;//方案对应的单元格，每个ID对应列表元素

    // CellRef objects for the scenario's cells, kept parallel to ids. It stays null when the
    // loaded node has no handle array.
    private Vector items;
    // Size of items as last set. copyTo copies it before replacing the list.
    private int count;
    // Extra CellRef list that is set only through setChildren. copyTo copies it and dispose
    // releases it.
    private Vector children;


    public ScenarioModel() {
    }

    public ScenarioModel(SpreadsheetView loader, int sheetIndex) {
        // Delegates with index -1 and the A1 flag false, so a new node is created with an empty
        // name and description and no cells.
        this(loader, sheetIndex, -1, false);
    }

    /**
     * 全新创建
     */
    public ScenarioModel(SpreadsheetView loader, int sheetIndex, int index, boolean A1) {
        // Passes null items, so count is 0 and slot 7 receives an empty handle array.
        this(loader, sheetIndex, index, "", "", null, false, false, A1);
    }

    /**
     * 加载创建
     */
    public ScenarioModel(SpreadsheetView loader, int sheetIndex, int handle) {
        // Load path: no node is created, and every attribute is read from the existing node named
        // by handle.
        this.store = loader;
        this.sheetIndex = sheetIndex;
        this.handle = handle;
        ids = (int[]) loader.getAttr(sheetIndex, handle, 7);

        if (ids != null) {//如果当前方案数据不为空则加载引用的单元格列表
            // Rebuilds the CellRef list from slot 7, one CellRef per stored handle, in the same
            // order.
            count = ids.length;
            items = new Vector();
            for (int i = 0; i < count; i++) {
                items.add(new CellRef(loader, sheetIndex, ids[i]));
            }
        }
        // Registering makes this object receive sheet events through applyStyle.
        SheetModel2 sheet = loader.getSheetByIndex(sheetIndex);
        sheet.addOperations(this);

    }

    /**
     * 新建的情况
     */
    public ScenarioModel(SpreadsheetView loader, int sheetIndex, int index,
                         String name, String desc, Vector items,
                         boolean hidden, boolean protectd, boolean isA1) {
        this.store = loader;
        this.sheetIndex = sheetIndex;
        this.items = items;
        this.count = items == null ? 0 : items.size();
        // Only slots 0 to 7 are filled. Slot 2, the formula text, stays null until setFormula is
        // called.
        Object values[] = new Object[8 + count];
        values[0] = index;
        values[1] = name;
        values[3] = desc;
        values[5] = hidden;
        values[6] = protectd;
        values[4] = isA1;

        // Slot 7 stores the handle of each CellRef in list order, so the load constructor can
        // rebuild the same list.
        ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ((CellRef) items.get(i)).getHandle();
        }
        values[7] = ids;

        // The returned handle addresses the new node for every later getAttr and setAttr call.
        handle = loader.createNode(sheetIndex, values);
        SheetModel2 sheet = loader.getSheetByIndex(sheetIndex);
        sheet.addOperations(this);
    }

    @Override
    public String getName() {
        return (String) store.getAttr(sheetIndex, handle, 1);
    }

    public String getFormulaText(boolean a1) {
        // When the requested style matches the flag in slot 4, the stored text is returned
        // unchanged. Otherwise it goes to convertReference with the inverse of the stored flag.
        String value = (String) store.getAttr(sheetIndex, handle, 2);
        // 引用形式必须符合当前系统设置
        if (a1 == isA1Style()) {
            return value;
        }
        return RangeHelper.convertReference(store, value, !isA1Style());
    }

    @Override
    public String getDescription() {
        Object obj = store.getAttr(sheetIndex, handle, 3);
        // Any non-string value, including null, reads as an empty description.
        return obj instanceof String ? (String) obj : "";
    }

    public Vector getItems() {
        return items;
    }

    public int getIndex() {
        Integer st = (Integer) store.getAttr(sheetIndex, handle, 0);
        // A missing slot 0 reads as -1, the same value the shorter constructors store.
        return st == null ? -1 : st.intValue();
    }

    public boolean isA1Style() {
        Boolean st = (Boolean) store.getAttr(sheetIndex, handle, 4);
        // When slot 4 is unset, the global setting from SheetFormulaUtil decides the style.
        return st == null ? SheetFormulaUtil.isEnabled() : st.booleanValue();
    }

    @Override
    public boolean isHidden() {
        Boolean st = (Boolean) store.getAttr(sheetIndex, handle, 5);
        return st == null ? false : st.booleanValue();
    }

    @Override
    public boolean isProtected() {
        Boolean st = (Boolean) store.getAttr(sheetIndex, handle, 6);
        return st == null ? false : st.booleanValue();
    }

    public void setA1Style(boolean isA1) {
        store.setAttr(sheetIndex, handle, 4, isA1);
    }

    @Override
    public void setFormula(String formula) {
        // Stored as given. getFormulaText later treats it as written in the style from slot 4.
        store.setAttr(sheetIndex, handle, 2, formula);
    }

    public void setIndex(int value) {
        store.setAttr(sheetIndex, handle, 0, value);
    }

    @Override
    public void setName(String value) {
        store.setAttr(sheetIndex, handle, 1, value);
    }

    @Override
    public void setHidden(boolean hidden) {
        store.setAttr(sheetIndex, handle, 5, hidden);
    }

    @Override
    public void setProtected(boolean protectd) {
        store.setAttr(sheetIndex, handle, 6, protectd);
    }

    @Override
    public void setDescription(String desc) {
        store.setAttr(sheetIndex, handle, 3, desc);
    }

    public void setItems(Vector items) {
        // Handles from the previous list. Each one still in use is overwritten with -1 below, so
        // only the dropped handles stay positive.
        int[] oldIds = (int[]) store.getAttr(sheetIndex, handle, 7);

        this.items = items;
        count = items.size();
        ids = new int[count];

        for (int i = 0; i < count; i++) {
            ids[i] = ((CellRef) this.items.get(i)).getHandle();
            for (int j = 0; j < oldIds.length; j++) {
                if (ids[i] == oldIds[j]) {
                    oldIds[j] = -1;//清理无用的
                }
            }
        }
        // The new handles are written before the old nodes are removed.
        store.setAttr(sheetIndex, handle, 7, ids);

        //将不再需要的结点清理
        for (int i = 0; i < oldIds.length; i++) {
            // Only positive handles are removed, so the -1 markers are skipped. Example: old {4,7}
            // and new handles {7,9} mark 7 as -1, write {7,9}, and remove node 4.
            if (oldIds[i] > 0) {
                store.removeNode(sheetIndex, oldIds[i]);
            }
        }

    }

    @Override
    public Object clone() {
        // Cloning creates a new node in the same view and sheet rather than sharing this one.
        return copyTo(store, sheetIndex);
    }

    public Object copyTo(SpreadsheetView loader, int sheetIndex) {

        // The copy is first built with the original CellRef list. Its list and handle array are
        // then replaced with copies below.
        ScenarioModel copy = new ScenarioModel(loader, sheetIndex, getIndex(), getName(),
                getDescription(),
                items,
                isHidden(),
                isProtected(),
                isA1Style());
        copy.count = count;
        // The copy's style equals this scenario's style, so the formula text passes through
        // unchanged.
        copy.setFormula(getFormulaText(copy.isA1Style()));

        // 复制对应的单元格
        if (items != null) {
            copy.items = copyList(items, loader, sheetIndex);
            copy.count = copy.items.size();
            // Null entries keep handle 0 in the new array.
            copy.ids = new int[count];
            for (int i = 0; i < copy.count; i++) {
                if (copy.items.get(i) != null) {
                    copy.ids[i] = ((CellRef) copy.items.get(i)).getHandle();
                }
            }
            // Overwrites slot 7 of the copy so it points at the copied cells rather than the
            // originals.
            loader.setAttr(sheetIndex, copy.handle, 7, copy.ids);
        }

        if (children != null) {
            copy.children = copyList(children, loader, sheetIndex);
        }

        return copy;
    }

    private Vector copyList(Vector srcVec, SpreadsheetView loader, int sheetIndex) {
        // Each non-null CellRef is copied for the target view and sheet. Null entries are kept so
        // that positions still match.
        Object[] arr = srcVec.toArray();
        int size = arr.length;
        Vector vector = new Vector(size);
        for (int i = 0; i < size; i++) {
            if (arr[i] != null) {
                vector.add(((CellRef) arr[i]).copyFor(loader, sheetIndex));
            } else {
                vector.add(null);
            }
        }
        return vector;
    }

    public void setChildren(Vector vector) {
        // A shallow clone, so later adds or removes on the caller's vector do not change this
        // list.
        this.children = (Vector) vector.clone();
    }

    public Vector getChildren() {
        return children;
    }


    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ScenarioModel: \n");
        buf.append("index").append(getIndex()).append("\n");
        buf.append("name:").append(getName()).append("\n");
        return buf.toString();
    }

    @Override
    public void dispose() {
        // Releases the children first, then the items, then the node itself.
        if (children != null) {
            for (int i = 0, n = children.size(); i < n; i++) {
                Object obj = children.get(i);
                if (obj != null) {
                    ((CellRef) obj).release();
                }
            }
            children.removeAllElements();
            children = null;
        }

        if (items != null) {
            for (int i = 0, n = items.size(); i < n; i++) {
                Object obj = items.get(i);
                if (obj != null) {
                    ((CellRef) obj).release();
                }
            }
            items.removeAllElements();
            items = null;
        }

        if (store != null) {
            store.removeNode(sheetIndex, handle);
            store = null;
        }
        ids = null;
    }

    public int getHandle() {
        return handle;
    }

    @Override
    public String getFormula() {
        // Uses the static ssEnabled flag as the requested style, so the text follows the current
        // setting.
        return getFormulaText(SheetFormulaUtil.ssEnabled);
    }

    @Override
    public void setNames(String[] values) {
        Vector items = this.getItems();
        // When the current list does not match the number of values, the cells are parsed again
        // from the formula text. The new list then replaces the old one in setItems.
        if (items == null || items.size() != values.length) {
            items = ProtectDialog.parseRanges(store, getFormula(), false);
        }
        // Values are matched to cells by position.
        for (int i = 0; i < values.length; i++) {
            CellRef ref = (CellRef) items.get(i);
            ref.setValue(values[i]);
        }
        // setItems rewrites slot 7 and removes the nodes of cells no longer in the list.
        setItems(items);
    }

    @Override
    public String[] getNames() {
        Vector items = this.getItems();
        // One entry per CellRef, in order. A cell without a value yields null rather than an empty
        // string.
        String text[] = new String[items.size()];
        for (int i = 0; i < text.length; i++) {
            CellRef tr1 = (CellRef) items.get(i);
            Object d = tr1.getValue();
            if (d == null) {
                text[i] = null;
            } else {
                text[i] = d.toString();
            }
        }
        return text;
    }

    @Override
    public void remove() {
        SheetModel2 sh = store.getSheetByIndex(sheetIndex);
        // Unlinking is delegated to ProtectHelper together with this scenario's sheet.
        ProtectHelper.unlink(store, sh, this);
    }

    @Override
    public void applyStyle(CalcEvent e, CompoundEdit undo) {
        int eType = e.getType();
        if (!e.isSuccess()) {//事件处理是否成功
            return;
        }

        SheetModel2[] sourceSheets = e.getSourceSheets();
        CellRange[] sourceRanges = e.getSourceRanges();

        CellRange[] targetRanges = e.getTargetRanges();
        SheetModel2[] targetSheets = e.getTargetSheets();

        // Only event type 32 is handled, using the first source and target sheet and range.
        switch (eType) {
            case 32:
                adjustRanges(sourceSheets[0], sourceRanges[0], targetSheets[0], targetRanges[0]);
                break;
        }
    }

    @Override
    public Object fetchValue(CalcEvent e, boolean firstChange) {
        // No value is supplied for any event.
        return null;
    }

    @Override
    public void markFlags(int[] widths, boolean[][] states) {

    }

    @Override
    public int getLayoutMode() {
        // Fixed mode value reported to the sheet.
        return 16;
    }

    private void adjustRanges(SheetModel2 oldModel, CellRange oldRange, SheetModel2 targetModel, CellRange targetRange) {
        // Every scenario saved on the old sheet is reloaded as a new object, not only this one,
        // and each formula is rewritten.
        Vector sceneVector = loadItems(oldModel.getSheet(), oldModel.getIndex());
        for (Iterator sceneIt = sceneVector.iterator(); sceneIt.hasNext(); ) {
            ScenarioModel dialog = (ScenarioModel) sceneIt.next();

            // The text is read in the sheet's current reference style, the style the parser below
            // is given.
            String formula = dialog.getFormulaText(oldModel.getSheet().isA1Reference());
            StringBuffer sb = new StringBuffer();

            int idxe = formula.indexOf(ArgSeparator.getSeparator());
            int idxn = formula.indexOf(':');
            // A formula with neither a separator nor a colon returns from the whole method here,
            // so the remaining scenarios are not visited.
            if (idxe == -1 && idxn == -1) {
                return;
            }
            // Each separated part is handled on its own. Results are appended to sb, each followed
            // by a comma that is trimmed before saving.
            String[] targets = formula.split(String.valueOf(ArgSeparator.getSeparator()));
            for (String target : targets) {
                // The loop runs once. Each break cont skips the final append, so a reference is
                // dropped unless it reaches that append or its pieces were already added.
                cont:
                while (true) {
                    CellRange rg = CellReferenceParser.parseReferenceDefault(target, oldModel);
                    if (rg != null) {
                        // An end column of -1 marks a single cell, the form that normalizeRange
                        // also produces.
                        if (rg.endColumn == -1 && rg.endColumn == -1) {
                            if (oldRange.contains(rg.startRow, rg.startColumn)) {
                                if (targetModel == oldModel) {
                                    // Same sheet: the cell shifts by the offset between the target
                                    // and source starts. Example: a source starting at row 2 and a
                                    // target at row 5 move a cell at row 3 to row 6.
                                    rg.startRow += targetRange.getStartRow() - oldRange.getStartRow();
                                    rg.startColumn += targetRange.getStartColumn() - oldRange.getStartColumn();
                                } else {
                                    // When the data moved to another sheet, the reference is
                                    // dropped from this scenario.
                                    break cont;//清除
                                }
                            }
                        } else {
                            //有一部分区域在COPY区域之内
                            if (oldRange.intersects(rg.startRow, rg.startColumn, rg.endRow, rg.endColumn)) {
                                // Fully inside the source: the start shifts by the start offset
                                // and the end by the end offset, which is the same move when both
                                // ranges have equal size.
                                if (oldRange.getStartRow() <= rg.startRow && oldRange.getStartColumn() <= rg.startColumn && oldRange.getEndColumn() >= rg.endColumn && oldRange.getEndRow() >= rg.endRow) {
                                    if (targetModel == oldModel) {
                                        rg.startRow += targetRange.getStartRow() - oldRange.getStartRow();
                                        rg.startColumn += targetRange.getStartColumn() - oldRange.getStartColumn();
                                        rg.endRow += targetRange.getEndRow() - oldRange.getEndRow();
                                        rg.endColumn += targetRange.getEndColumn() - oldRange.getEndColumn();
                                    } else {
                                        break cont;//清除
                                    }
                                } else {
                                    //有一部分区域在COPY区域之外
                                    CellRange movRange = intersect(oldRange, rg);
                                    CellRange newRange = (CellRange) rg.clone();
                                    newRange.startRow = movRange.getStartRow();
                                    newRange.endRow = movRange.getEndRow();
                                    newRange.startColumn = movRange.getStartColumn();
                                    newRange.endColumn = movRange.getEndColumn();
                                    newRange.startRow += targetRange.getStartRow() - oldRange.getStartRow();
                                    newRange.startColumn += targetRange.getStartColumn() - oldRange.getStartColumn();
                                    newRange.endRow += targetRange.getEndRow() - oldRange.getEndRow();
                                    newRange.endColumn += targetRange.getEndColumn() - oldRange.getEndColumn();
                                    normalizeRange(newRange);
                                    ArrayList list = subtractRanges(movRange, rg);
                                    list.add(newRange);
                                    // The list always holds newRange at this point, so this branch
                                    // is always taken.
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            sb.append(((CellRange) list.get(i)).toString() + ",");
                                        }
                                        break cont;//清除
                                    }
                                }
                            }
                        }
                    }
                    // References the move does not touch are kept as they were.
                    sb.append(rg.toString() + ",");
                    break cont;
                }
            }
            String formulaText = sb.toString();
            dialog.setFormula(formulaText.substring(0, formulaText.length() - 1));
        }
    }

    // 读取工作表中保存的方案结点并逐个加载
    private Vector loadItems(SpreadsheetView loader, int sheetIndex) {
        // Slot 11 of node 210 holds the handles of the sheet's saved scenarios. When it is null,
        // null is returned.
        int[] ids = (int[]) loader.getAttr(sheetIndex, 210, 11);
        Vector vector = null;
        if (ids != null) {
            vector = new Vector();
            int sz = ids.length;
            for (int i = 0; i < sz; i++) {
                ScenarioModel model = new ScenarioModel(loader, sheetIndex, ids[i]);
                vector.add(model);
            }
        }
        return vector;
    }

    private CellRange intersect(CellRange srcRange, CellRange range) {
        // Each bound is the inner one of the pair. The result is a real overlap only because the
        // caller has already checked intersects.
        CellRange cr = new CellRange();
        cr.setStartColumn(Math.max(range.startColumn, srcRange.getStartColumn()));
        cr.setStartRow(Math.max(range.startRow, srcRange.getStartRow()));
        cr.setEndColumn(Math.min(range.endColumn, srcRange.getEndColumn()));
        cr.setEndRow(Math.min(range.endRow, srcRange.getEndRow()));
        return cr;
    }

    /**
     * 利用srcRange的边界区域去剪rbounds，生成至多4个区域（上、下、左、右）
     */
    private ArrayList subtractRanges(CellRange srcRange, CellRange rbounds) {
        ArrayList list = new ArrayList();
        CellRange newRect = null;
        // Top and bottom pieces span the full width of rbounds, while left and right pieces cover
        // only the rows of srcRange, so no two pieces overlap. Example: rows 3-4 and columns 3-4
        // cut from rows 1-6 and columns 1-6 leave rows 1-2, rows 3-4 columns 1-2, rows 3-4 columns
        // 5-6, and rows 5-6.
        if (srcRange.getStartRow() > rbounds.startRow) { //上
            newRect = (CellRange) rbounds.clone();
            newRect.endRow = srcRange.getStartRow() - 1;
            list.add(newRect);
            normalizeRange(newRect);
        }
        if (srcRange.getStartColumn() > rbounds.startColumn) { //左
            newRect = (CellRange) rbounds.clone();
            newRect.startRow = srcRange.getStartRow();
            newRect.endRow = srcRange.getEndRow();
            newRect.endColumn = srcRange.getStartColumn() - 1;
            normalizeRange(newRect);
            list.add(newRect);
        }
        if (srcRange.getEndColumn() < rbounds.endColumn) { //右
            newRect = (CellRange) rbounds.clone();
            newRect.startRow = srcRange.getStartRow();
            newRect.endRow = srcRange.getEndRow();
            newRect.startColumn = srcRange.getEndColumn() + 1;
            normalizeRange(newRect);
            list.add(newRect);
        }
        if (srcRange.getEndRow() < rbounds.endRow) { //下
            newRect = (CellRange) rbounds.clone();
            newRect.startRow = srcRange.getEndRow() + 1;
            normalizeRange(newRect);
            list.add(newRect);
        }

        return list;
    }

    private void normalizeRange(CellRange newRect) {

        // A range covering one cell is turned into single-cell form, with end row and end column
        // -1 and type 3. This is the form adjustRanges tests with endColumn == -1.
        if (newRect.startRow == newRect.endRow && newRect.startColumn == newRect.endColumn) {
            newRect.endColumn = -1;
            newRect.endRow = -1;
            newRect.setType((short) 3);
        }

    }
}
