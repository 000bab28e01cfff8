/*
 * Tracks one rectangular selection on a sheet: an active row and column, four edges, a
 * SheetStorage format, a vector of related drawing items and a cached CellRange of the area.
 * Coordinate and format setters raise a sticky dirty flag. While it is set, refresh and getBounds
 * rebuild the cached bounds, and only setDirty clears it. copy serves both clones: the shallow one
 * keeps items and bounds but resets the merge and counter group, and the deep one starts with
 * empty items and rebuilt bounds. dispose releases the format and drops the bounds.
 */
package app.names;

import game.commonkit.ReflectUtil;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import formula.eval.CellDrawing;
import emo.doors.CellRange;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 用来记录选择区
 */

@SuppressWarnings({"rawtypes"})
public class RangeSelection implements Anchored, Disposable,
        CellArea {

    // Source of the sheet index and document for every CellRange built here, so it must be
    // non-null before the constructors, reset, refresh or getBounds run.
    public SheetModel2 sheet;
    public int row, column, left, top, right, bottom; // 选择区
    public SheetStorage format;
    // Starts true so the first refresh or getBounds builds bounds; the setters can only turn it
    // on, and setDirty is the one place that turns it off.
    public boolean dirty = true; // 标志是否要刷新绘图区域
    // Deep clones start with a fresh empty vector, while shallow clones get a cloned vector
    // holding the same elements.
    public Vector items = new Vector();

    private int level;
    // Stays -1 until setZOrder is called.
    private int zOrder = -1;
    // Cached area, built by the constructors, reset, refresh or getBounds; dispose sets it back to
    // null.
    private CellRange bounds;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_ROWS = 1;
    public static final int MODE_COLUMNS = 2;

    // merged, pending, history, stepCount and changeCount form one group that setFormat and the
    // shallow clone always reset together.
    public boolean merged;
    public int pending;
    public ArrayList history = new ArrayList();

    public int stepCount;
    public int changeCount;

    public RangeSelection() {
    }

    public RangeSelection(SheetModel2 sheet) {
        this.sheet = sheet;
    }

    public RangeSelection(SheetModel2 sheet, int row, int column, int left,
                          int top, int right, int bottom, SheetStorage format) {
        this.sheet = sheet;

        this.row = row;
        this.column = column;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.format = format;

        // Edges pass through min/max, so reversed edges give the same CellRange: left 5 and right
        // 2 are passed as 2 and then 5.
        bounds = new CellRange(sheet.getSheet().getDocument(), sheet.getIndex(), -1,
                Math.min(left, right), Math.max(left, right),
                Math.min(top, bottom), Math.max(top, bottom));
        CellDrawing.clampBounds(this);
    }

    @Override
    public void reset(SheetModel2 sheet, int row, int column, int left,
                      int top, int right, int bottom, SheetStorage format) {
        this.sheet = sheet;

        this.row = row;
        this.column = column;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        this.format = format;
        // The passed format must be non-null, and its payload is cleared on the way in.
        this.format.setPayload(null);

        bounds = new CellRange(sheet.getSheet().getDocument(), sheet.getIndex(), -1, Math.min(
                left, right), Math.min(top, bottom), Math.max(left, right),
                Math.max(top, bottom));
        CellDrawing.clampBounds(this);
    }

    @Override
    public SheetStorage createStyle() {
        // Builds the style reflectively from a fixed class name with argument 1, then copies level
        // into its count and the encrypted flag from format, which must be non-null.
        SheetStorage drawContext = (SheetStorage) ReflectUtil
                .newInstanceWithArgs("g.a5.b.c", 1);
        drawContext.setCount(level);
        drawContext.setEncrypted(format.isEncrypted());
        return drawContext;
    }

    @Override
    public boolean equalsRange(CellArea area) {
        if (area == null) {
            return false;
        }
        // All six coordinates must match and the formats must be equal under equals; level,
        // z-order, dirty and bounds are not compared.
        if (area.getRow() == row && area.getColumn() == column
                && area.getLeft() == left && area.getTop() == top && area.getRight() == right
                && area.getBottom() == bottom
                && area.getFormat().equals(format)) {
            return true;
        }
        return false;
    }

    // deepClone and clone share this: both clone the format; the flag chooses rebuilt state (true)
    // or copied state with the counter group reset (false); CloneNotSupportedException yields
    // null.
    private Object copy(boolean deepClone) {
        try {
            RangeSelection result = (RangeSelection) super.clone();
            // Clones the format through DoorsObject so the copy and this selection hold separate
            // format objects.
            result.format = (SheetStorage) ((DoorsObject) this.format).clone();

            if (deepClone) {
                // Marking the copy dirty makes the following refresh rebuild and clamp its bounds
                // from the copied coordinates.
                result.dirty = true;
                result.items = new Vector();
                result.refresh();
            } else {
                //拷贝其他旧内容
                result.items = (Vector) items.clone();
                // The vector is copied but its elements are shared; bounds is cloned only if it
                // has been built.
                if (bounds != null) {
                    result.bounds = (CellRange) bounds.clone();
                }
                result.history = (ArrayList) history.clone();
                result.merged = false;
                result.pending = 0;
                result.stepCount = 0;
                result.changeCount = 0;
                // The history is cloned and then emptied, so the copy always starts with no
                // history.
                result.history.clear();
            }

            return result;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public Object deepClone() {
        return copy(true);
    }

    @Override
    public Object clone() {
        return copy(false);
    }

    @Override
    public void setFormat(SheetStorage format) {
        // Sticky rule: if already dirty, the format is replaced even when equal; otherwise only a
        // format that differs triggers it. With dirty false and an equal format, the old format is
        // kept and nothing resets.
        this.dirty = this.dirty ? this.dirty : !format.equals(this.format);
        if (this.dirty) {
            this.format = format;
            // The newly set format loses its payload, and the merge and counter group restarts.
            this.format.setPayload(null);
            merged = false;
            pending = 0;
            stepCount = 0;
            changeCount = 0;
            history.clear();
        }
    }

    @Override
    public SheetStorage getFormat() {
        return this.format;
    }

    @Override
    public void setLeft(int left) {
        // Same sticky rule as the other setters: with dirty false and left 3, setLeft(3) leaves it
        // false and setLeft(4) turns it true.
        this.dirty = this.dirty ? this.dirty : this.left != left;
        this.left = left;
    }

    @Override
    public int getLeft() {
        return this.left;
    }

    @Override
    public void setTop(int top) {
        this.dirty = this.dirty ? this.dirty : this.top != top;
        this.top = top;
    }

    @Override
    public int getTop() {
        return this.top;
    }

    @Override
    public void setRight(int right) {
        this.dirty = this.dirty ? this.dirty : this.right != right;
        this.right = right;
    }

    @Override
    public int getRight() {
        return this.right;
    }

    @Override
    public void setBottom(int bottom) {
        this.dirty = this.dirty ? this.dirty : this.bottom != bottom;
        this.bottom = bottom;
    }

    @Override
    public int getBottom() {
        return this.bottom;
    }

    @Override
    public void setRow(int row) {
        this.dirty = this.dirty ? this.dirty : this.row != row;
        this.row = row;
    }

    @Override
    public int getRow() {
        return this.row;
    }

    @Override
    public void setColumn(int colunm) {
        this.dirty = this.dirty ? this.dirty : this.column != colunm;
        this.column = colunm;
    }

    @Override
    public int getColumn() {
        return this.column;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * 获取该选择区相关的绘图对象列表
     */
    @Override
    public Vector getItems() {
        return this.items;
    }

    @Override
    public CellRange getBounds() {
        // Rebuilds on each call while dirty, since dirty is not cleared here. Unlike refresh, it
        // passes the sheet index twice instead of -1 and does not call clampBounds.
        if (this.dirty) {
            int textIndex = this.sheet.getIndex();
            this.bounds = new CellRange(this.sheet.getSheet().getDocument(), textIndex,
                    textIndex, this.left, this.right, this.top, this.bottom);
        }
        return this.bounds;
    }

    @Override
    public void setSheet(SheetModel2 sheet) {
        this.sheet = sheet;
    }

    @Override
    public SheetModel2 getSheet() {
        return this.sheet;
    }

    /**
     * 设置对象所在的Z轴顺序
     */
    @Override
    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    @Override
    public int getZOrder() {
        return zOrder;
    }

    /**
     * 刷新对象属性
     */
    @Override
    public void refresh() {
        // Rebuilds with -1 and clamps through CellDrawing, but leaves dirty set, so callers must
        // call setDirty(false) themselves.
        if (this.dirty) {
            this.bounds = new CellRange(this.sheet.getSheet().getDocument(), this.sheet
                    .getIndex(), -1, this.left, this.right, this.top, this.bottom);
            CellDrawing.clampBounds(this);
        }
    }

    @Override
    public void dispose() {
        // The format is disposed through Disposable and nulled, so a second dispose skips it;
        // coordinates, items and sheet stay as they are.
        if (format != null) {
            ((Disposable) format).dispose();
            format = null;
        }
        bounds = null;
    }
}
