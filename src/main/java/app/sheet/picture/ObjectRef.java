/*
 * Keeps a handle to one entry in a reference table held by the sheet extension, found by an index
 * that the five-argument constructor gets from addEntry. Each accessor casts the context to
 * SheetExtensionImpl and reads or writes one slot of that entry: slot 0 is the row, 1 the column,
 * 2 the state and 4 the mode, while slot 3 holds the component name. getControl uses the stored
 * row and column to look up the object in the cell table.
 */
package app.sheet.picture;

import game.commonkit.ColorUtil;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.spreadsheet.SheetExtension;
import app.view.control.ControlEditor;

class ObjectRef implements Anchored, Disposable {

    SheetExtension context;
    /**
     * Position of this reference's entry under refKey; it stays 0 when the one-argument
     * constructor is used.
     */
    private int index;

    public ObjectRef(SheetExtension context) {
        this.context = context;
    }

    public ObjectRef(SheetExtension context, int index) {
        this.index = index;
        this.context = context;
    }

    /**
     * 生成引用
     */
    public ObjectRef(int row, int col,
                     ControlEditor editor, SheetExtension context) {
        this.context = context;
        // The slot order must match the indexes the getters read, or getRow, getColumn, getState
        // and getMode would return the wrong values.
        Object[] values = new Object[5];
        values[0] = ColorUtil.valueOf(row);
        values[1] = ColorUtil.valueOf(col);
        values[2] = ColorUtil.valueOf(editor.getState());
        values[3] = editor.getComponent2().getName();
        values[4] = editor.getMode();
        // The value addEntry returns becomes the index that every later read, write and removal
        // uses.
        index = ((SheetExtensionImpl) context).refTable.addEntry(
                ((SheetExtensionImpl) context).refKey,
                values
        );
    }

    /**
     * 返回所在单元格中的控件，不是控件时返回 null。
     */
    protected MacroComponentContainer getControl() {
        Object value = ((SheetExtensionImpl) context).cellTable.getObject(
                getRow(),
                getColumn()
        );
        if (value instanceof ControlEditor) {
            return (MacroComponentContainer) value;
        }
        return null;
    }

    /**
     * 返回该控件所在行
     */
    public int getRow() {
        Object r = ((SheetExtensionImpl) context).refTable.getEntryValue(((SheetExtensionImpl) context).refKey, index, 0);
        // A slot that does not hold an Integer, null included, gives -1 instead of an exception.
        return (r instanceof Integer) ? (Integer) r : -1;
    }

    /**
     * 返回控件的列
     */
    public int getColumn() {
        return (int) ((SheetExtensionImpl) context).refTable.getEntryValue(((SheetExtensionImpl) context).refKey, index, 1);
    }

    /**
     * 返回控件的状态
     */
    public int getState() {
        return (int) ((SheetExtensionImpl) context).refTable.getEntryValue(((SheetExtensionImpl) context).refKey, index, 2);
    }

    /**
     * 返回该控件的模式。
     */
    public int getMode() {
        return (int) ((SheetExtensionImpl) context).refTable.getEntryValue(((SheetExtensionImpl) context).refKey, index, 4);
    }

    /**
     * 设置控件行
     */
    public void setRow(int row) {
        ((SheetExtensionImpl) context).refTable.setEntryValue(((SheetExtensionImpl) context).refKey, index, 0, ColorUtil.valueOf(row));
    }

    public void setColumn(int col) {
        ((SheetExtensionImpl) context).refTable.setEntryValue(((SheetExtensionImpl) context).refKey, index, 1, ColorUtil.valueOf(col));
    }

    public int getIndex() {
        return index;
    }

    void setContext(SheetExtension context) {
        this.context = context;
    }

    @Override
    public Object clone() {
        try {
            // When cloning succeeds, the copy shares the context and index, so both objects point
            // at the same entry and disposing either one removes it for both.
            ObjectRef ref = (ObjectRef) super.clone();
            return ref;
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    @Override
    public void dispose() {
        ((SheetExtensionImpl) context).refTable.removeEntry(((SheetExtensionImpl) context).refKey, index);
        // After this, every accessor, including a second dispose, throws NullPointerException.
        context = null;
    }

    public void clearContext() {
        context = null;
    }
}
