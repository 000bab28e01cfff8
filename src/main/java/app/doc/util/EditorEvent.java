/*
 * Keeps per-editor event state alongside static, mode-keyed stores that every instance shares. The
 * owner's main-control mode (0, 2, 3, or any other value for the default) selects one display flag
 * and one slot table. buildLayoutCache reads a fixed list of attributes across a cell range and
 * stores the resulting style in slot [0][0] of the current mode's table, which it gets through
 * ensureSlots. The saved-buffer getters read those tables back through getSlots, which never
 * creates them. The sticky flag is also static, and it is mirrored into the main control's
 * options.
 */
package app.doc.util;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import game.commonkit.CellAttributes3;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;

public class EditorEvent {
    public int savedIndex = -1;
    /**
     * Passed to the font-size and italic queries in measureWidth and isBufferValid; nothing in
     * this class adds attributes to it.
     */
    protected AttributeSet2 scratch = new AttributeSet2();
    protected TextEditor owner;
    protected DocumentModel model;
    protected AttributeSet2 tmpStore;
    protected CellFormat metrics;
    protected int rowIndex;
    protected int[] spanIndices;
    /**
     * One display flag per mode, shared by all instances; setDisplayFlag writes only the one for
     * the current mode.
     */
    protected static int flagDefault;
    protected static int flagMode2;
    protected static int flagMode0;
    protected static int flagMode3;
    protected static DocumentModel sharedModel;
    protected static long lastStamp;
    /**
     * Per-mode slot tables, created lazily by ensureSlots as Object[1][3]: [0][0] holds the layout
     * style, [0][1] the alternate buffer and [0][2] a Boolean flag.
     */
    protected static Object[][] slotsDefault;
    protected static Object[][] slotsMode2;
    protected static Object[][] slotsMode0;
    protected static Object[][] slotsMode3;
    protected static boolean sticky;
    protected Color color;
    protected long startTime;
    protected long endTime;
    /**
     * Attribute codes that buildLayoutCache queries over a range, in this order; some are routed
     * to dedicated setters instead of the generic put.
     */
    protected static final short[] commandCodes = new short[] {-287, 62, 151, -304, -302, 106, 107, -306, -305, -303, -301, -299, -298, -297, -296, -295, -294, -290, -293, -288, -292, -279, 16428, -487, -488, -489, -511, -526, -593, -597};
    protected long offset;
    protected boolean enabled = true;
    protected boolean dirty;
    protected boolean locked;
    protected boolean selectable;
    protected boolean highlighted;
    protected boolean autoScroll = true;
    protected static int activeCode;
    protected static int cachedState;
    protected static boolean initialized;
    protected static float zoomLevel;
    protected static float scaleFactor;

    public EditorEvent() {
    }

    /**
     * Resolves the model and metrics at once, so the owner must already have a document.
     */
    public EditorEvent(TextEditor owner) {
        this.owner = owner;
        this.initModel();
    }

    /**
     * model, tmpStore and metrics are set only here; setOwner does not call this, so an instance
     * built with the no-arg constructor keeps a null model, which measureOffset dereferences.
     */
    private void initModel() {
        this.model = this.owner.getDocument();
        this.tmpStore = new AttributeSet2();
        this.metrics = this.model.getEditor();
    }

    public void setOwner(TextEditor owner) {
        this.owner = owner;
    }

    public TextEditor getOwner() {
        return this.owner;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isMultiSelect() {
        return false;
    }

    public boolean acceptsKey(int key) {
        return true;
    }

    public void onModeChanged(int mode) {
    }

    public void onSelectionChanged(int[] indices) {
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public int[] getSpanIndices() {
        return this.spanIndices;
    }

    public boolean isRefreshable() {
        return true;
    }

    /**
     * Without a main control nothing is stored. Example: in mode 2 with flag 5, flagMode2 becomes
     * 5 and option 288 is set true; with flag 0 the owner is refreshed and the option is set
     * false.
     */
    public void setDisplayFlag(int flag) {
        AppContext2 ctx = this.owner.getMainControl();
        if (ctx == null) return;
        int mode = ctx.getMode();
        if (mode == 0) {
            flagMode0 = flag;
        } else if (mode == 2) {
            flagMode2 = flag;
        } else if (mode == 3) {
            flagMode3 = flag;
        } else {
            flagDefault = flag;
        }
        if (flag == 0) {
            this.owner.refresh();
        }
        ctx.getOptions().setState(288, flag != 0);
    }

    /**
     * Returns 0 when option 288 is off, for group-E editors or editor type 7; otherwise it returns
     * the flag stored for the current mode. Because setDisplayFlag(0) clears the option, a stored
     * 0 and a disabled option read the same.
     */
    public int getDisplayFlag() {
        AppContext2 ctx = this.owner.getMainControl();
        if (ctx == null) return 0;
        if (!ctx.getOptions().isEnabled(288)) return 0;
        if (EditorHelper.isGroupE(this.owner.getEditorType()) || this.owner.getEditorType() == 7) return 0;
        int mode = ctx.getMode();
        if (mode == 0) return flagMode0;
        if (mode == 2) return flagMode2;
        if (mode == 3) return flagMode3;
        return flagDefault;
    }

    /**
     * Returns the static table as it is, which may be null if ensureSlots has not yet run for that
     * mode.
     */
    public Object[][] getSlots(int mode) {
        if (mode == 0) return slotsMode0;
        if (mode == 2) return slotsMode2;
        if (mode == 3) return slotsMode3;
        return slotsDefault;
    }

    /**
     * Seeds a new style from start, then asks CellFormat for each code's value between start and
     * end. Codes with a dedicated setter use continue to skip the generic put, and 16428 is
     * dropped entirely.
     */
    public void buildLayoutCache(CellRef start, CellRef end) {
        DocumentModel documentModel = this.owner.getDocument();
        CellFormat cellFormat = documentModel.getEditor();
        AttributeSet2 style = new AttributeSet2(start, documentModel);
        for (int index = 0; index < commandCodes.length; index++) {
            int value = cellFormat.getAttrValueBetween(start, end, commandCodes[index]);
            // Codes handled here skip the generic attribute put below
            switch (commandCodes[index]) {
                case -597:
                    ShapeAttributes.setBackgroundAlpha(style, value);
                    continue;
                case -593:
                    ShapeAttributes.setEdgeMode(style, value);
                    continue;
                case -526:
                    CellAttributes3.setIntValue526(style, value);
                    continue;
                case -511:
                    ListFormatUtil.setCellBulletType(style, value);
                    continue;
                case -296:
                    cellFormat.setNibble296(style, value);
                    continue;
                case 62:
                    // A negative value clears the related array(s) and then still falls through to
                    // the generic put.
                    if (value < 0) cellFormat.setQuaternaryArray(style, null);
                    break;
                case 151:
                    if (value < 0) {
                        cellFormat.setSecondaryArray(style, null);
                        cellFormat.setTertiaryArray(style, null);
                    }
                    break;
                case 16428:
                    continue;
                default:
                    break;
            }
            StyleUtil.putAttrOnto(style, commandCodes[index], value);
        }
        // Strips a fixed set of attributes after the loop, so the cached style never carries them,
        // including -294, which the loop has just put.
        style.removeAttribute(16040);
        style.removeAttribute(16369);
        style.removeAttribute(16370);
        style.removeAttribute(-282);
        style.removeAttribute(-277);
        style.removeAttribute(-274);
        style.removeAttribute(111);
        style.removeAttribute(110);
        style.removeAttribute(-276);
        style.removeAttribute(-275);
        style.removeAttribute(32733);
        style.removeAttribute(16043);
        style.removeAttribute(32728);
        style.removeAttribute(-9);
        style.removeAttribute(32732);
        style.removeAttribute(109);
        style.removeAttribute(-294);
        style.removeAttribute(16659);
        // Overwrites whatever style the current mode's table already held.
        this.ensureSlots()[0][0] = style;
    }

    /**
     * Without a main control this returns slotsDefault unchanged, which may be null. Otherwise the
     * mode picks a table; a missing table or empty row 0 is replaced by a fresh 1x3 table that is
     * published to that mode's static field, and unknown modes go to slotsDefault.
     */
    public Object[][] ensureSlots() {
        Object[][] slots = slotsDefault;
        if (this.owner.getMainControl() != null) {
            int mode = this.owner.getMainControl().getMode();
            if (mode == 0) {
                slots = slotsMode0;
            } else if (mode == 2) {
                slots = slotsMode2;
            } else if (mode == 3) {
                slots = slotsMode3;
            }
            if (slots == null || slots[0] == null) {
                slots = new Object[1][3];
                if (mode == 0) {
                    slotsMode0 = slots;
                } else if (mode == 2) {
                    slotsMode2 = slots;
                } else if (mode == 3) {
                    slotsMode3 = slots;
                } else {
                    slotsDefault = slots;
                }
            }
        }
        return slots;
    }

    /**
     * Requires a main control. Mode 2 reads row 1, while every other mode reads row 0; it returns
     * null when no table exists yet.
     */
    public AttributeSet2 getSavedBuffer() {
        int mode = this.owner.getMainControl().getMode();
        Object[][] slots = this.getSlots(mode);
        if (slots == null || slots.length == 0) return null;
        if (mode == 2) {
            return (AttributeSet2)slots[1][0];
        }
        return (AttributeSet2)slots[0][0];
    }

    /**
     * Removes two attributes from the caller's set itself before storing it in [0][1].
     */
    public void setSavedAltBuffer(AttributeSet2 buf) {
        if (buf != null) {
            buf.removeAttribute(-311);
            buf.removeAttribute(-48);
        }
        this.ensureSlots()[0][1] = buf;
    }

    public AttributeSet2 getSavedAltBuffer() {
        int mode = this.owner.getMainControl().getMode();
        Object[][] slots = this.getSlots(mode);
        if (slots == null || slots.length == 0) return null;
        if (mode == 2) {
            return (AttributeSet2)slots[1][1];
        }
        return (AttributeSet2)slots[0][1];
    }

    public void setSavedFlag(boolean flag) {
        this.ensureSlots()[0][2] = flag;
    }

    /**
     * Returns false when no table exists, in mode 2, or when the slot was never set; otherwise it
     * unboxes the stored Boolean.
     */
    public boolean isSavedFlag() {
        int mode = this.owner.getMainControl().getMode();
        Object[][] slots = this.getSlots(mode);
        if (slots == null || slots.length == 0) return false;
        if (mode == 2) return false;
        if (slots[0][2] == null) return false;
        return (Boolean)slots[0][2];
    }

    public static void setSharedModel(DocumentModel model) {
        sharedModel = model;
    }

    public static DocumentModel getSharedModel() {
        return sharedModel;
    }

    /**
     * The flag is static, so it changes for every instance; option 321 is updated only when a main
     * control exists.
     */
    public void setSticky(boolean sticky) {
        EditorEvent.sticky = sticky;
        if (this.owner.getMainControl() == null) return;
        this.owner.getMainControl().getOptions().setState(321, EditorEvent.sticky);
    }

    /**
     * Static form for callers with no instance; a null context just skips the options update.
     */
    public static void applySticky(AppContext2 ctx, boolean sticky) {
        EditorEvent.sticky = sticky;
        if (ctx != null) ctx.getOptions().setState(321, EditorEvent.sticky);
    }

    public static boolean isSticky() {
        return sticky;
    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * The result is the font size that the current document's CellFormat resolves for scratch.
     */
    public float measureWidth(long position) {
        if (position == 0L) position = 1L;
        return this.owner.getDocument().getEditor().getFontSize(this.scratch);
    }

    /**
     * At a line start or at the cell's resolved offset, position is advanced by one, so the leaf
     * read is the one at position rather than the one before it. Example: position 10 at a line
     * start becomes 11, and the leaf at 10 is read.
     */
    public float measureOffset(long position) {
        long lineStart = this.model.getLineStart(position);
        long cellEnd = this.model.cellAt(position).resolveOffset(this.model);
        if (position == lineStart || position == cellEnd) position += 1L;
        DocumentModel documentModel = this.owner.getDocument();
        CellFormat cellFormat = documentModel.getEditor();
        return cellFormat.getAttr304(documentModel.getLeafElement(position - 1L).getIndex());
    }

    /**
     * Reports the italic state that CellFormat resolves for scratch.
     */
    public boolean isBufferValid() {
        return this.owner.getDocument().getEditor().isItalic(this.scratch);
    }

    public Font createFont(long position, boolean flag, float[] sizes) {
        return null;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Drops only the instance references; the static mode tables, flags and shared model stay in
     * place.
     */
    public void release() {
        this.owner = null;
        this.model = null;
        this.metrics = null;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isAutoScroll() {
        return this.autoScroll;
    }
}
