package app.command2;

import app.slide.layout.SheetModel;
import emo.doors.DoorsUtil;
import sheet.edit.ActionList;

/**
 * An undoable change of one slide attribute (a transition or timing setting, named by its
 * negative key such as -651 or -650) on a set of slides, or of several attributes of one slide.
 * The values the slides hold are read when the edit is made, so it must be made before the
 * slides are changed; undo puts them back, redo sets the new ones.
 */
public class UndoableSlideEdit extends ActionList {

    private final SheetModel[] slides;
    private final int[] keys;
    /** oldValues[slide][key] and newValues[slide][key]; DoorsUtil's unset value removes the key. */
    private final int[][] oldValues;
    private final int[][] newValues;

    /** The key gets the value on every slide. */
    public UndoableSlideEdit(SheetModel[] slides, int key, int value) {
        this(slides, key, new int[] {value});
    }

    public UndoableSlideEdit(SheetModel[] slides, int key, boolean value) {
        this(slides, key, value ? 1 : 0);
    }

    /** The key gets the i-th value on the i-th slide. */
    public UndoableSlideEdit(SheetModel[] slides, int key, int[] values) {
        this.slides = slides == null ? new SheetModel[0] : slides;
        this.keys = new int[] {key};
        int n = this.slides.length;
        oldValues = new int[n][1];
        newValues = new int[n][1];
        for (int i = 0; i < n; i++) {
            oldValues[i][0] = this.slides[i].getSlideAttr(key);
            newValues[i][0] = values[Math.min(i, values.length - 1)];
        }
    }

    /** The attributes of the slide go from the old key-value triples to the new ones (null: none set). */
    public UndoableSlideEdit(SheetModel slide, short[] oldAttrs, short[] newAttrs) {
        this.slides = new SheetModel[] {slide};
        int[] union = new int[0];
        for (short[] attrs : new short[][] {oldAttrs, newAttrs}) {
            for (int i = 0; attrs != null && i + 2 < attrs.length; i += 3) {
                union = addKey(union, attrs[i]);
            }
        }
        this.keys = union;
        oldValues = new int[1][keys.length];
        newValues = new int[1][keys.length];
        for (int k = 0; k < keys.length; k++) {
            oldValues[0][k] = DoorsUtil.getValue(oldAttrs, keys[k]);
            newValues[0][k] = DoorsUtil.getValue(newAttrs, keys[k]);
        }
    }

    private static int[] addKey(int[] keys, int key) {
        for (int k : keys) {
            if (k == key) {
                return keys;
            }
        }
        int[] out = new int[keys.length + 1];
        System.arraycopy(keys, 0, out, 0, keys.length);
        out[keys.length] = key;
        return out;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldValues);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newValues);
        return true;
    }

    private void apply(int[][] values) {
        for (int i = 0; i < slides.length; i++) {
            for (int k = 0; k < keys.length; k++) {
                slides[i].setSlideAttr(keys[k], values[i][k]);
            }
        }
    }
}
