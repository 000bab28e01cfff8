package app.slide.layout;

import app.chart.style.ColorPalette;
import app.imagecache.DocumentModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * A slide master: the layout at the top, whose layouts (its children) the slides are built on.
 */
public class GridKey extends SlideLayout {

    public GridKey() {
    }

    /**
     * Kind 0, a master: it keeps its own colour schemes (SheetModel.removeStyle drops the scheme
     * here, and slides and layouts hand theirs on to it).
     */
    @Override
    public int getKind() {
        return 0;
    }

    /** Puts the master back to its defaults, with no layouts. */
    public void initDefault() {
        initDefaults();
        clear();
    }

    private boolean appended;
    private boolean blank;
    private int[] bodyDefaults;
    private boolean custom;
    private boolean customSlot;
    private int defaultLayoutType;
    private boolean defaultValue;
    private boolean fixed;
    private int fontIndex;
    private int headerFlag;
    private float heightScale;
    private int layoutOffset;
    private boolean linked;
    private String path;
    private boolean placeholdersFilled;
    private boolean preserve;
    private boolean printable;
    private int rowIndex;
    private boolean singleFlag;
    private int span;
    private int[] titleDefaults;
    private boolean userModified;
    private float widthScale;

    public int indexOfChildId(int id) {
        int[] ids = getChildLayoutIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the layout as one of this master's and makes this its master. */
    public void attachLayout(SlideLayout layout) {
        if (layout != null) {
            addChild(layout);
            layout.setGridKey(this);
        }
    }

    /** The first layout of this master, or the master itself when it has none. */
    public SlideLayout getLayout() {
        SlideLayout[] layouts = getChildrenCopy(false);
        return layouts.length > 0 ? layouts[0] : this;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setBlank(boolean value) {
        this.blank = value;
    }

    public int[] getChildLayoutIds() {
        SlideLayout[] layouts = getChildrenCopy(false);
        int[] ids = new int[layouts.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = layouts[i].getId();
        }
        return ids;
    }

    /** Keeps, of the layouts of this master, those with the ids, in that order. */
    public void setChildLayoutIds(int[] ids) {
        SlideLayout[] old = getChildrenCopy(false);
        clear();
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            for (SlideLayout l : old) {
                if (l.getId() == id) {
                    addChild(l);
                }
            }
        }
    }

    public int getDefaultLayoutType() {
        return defaultLayoutType;
    }

    public boolean isCustomSlot() {
        return customSlot;
    }

    public void setHeaderFlag(int value) {
        this.headerFlag = value;
    }

    public void setDefault(boolean value) {
        this.defaultValue = value;
    }

    /** Whether the master has its title and body placeholders. */
    public boolean hasStandardPlaceholders() {
        return getPlaceholder(1) != null && getPlaceholder(2) != null;
    }

    public boolean isPlaceholdersFilled() {
        return placeholdersFilled;
    }

    public void setPlaceholdersFilled(boolean value) {
        this.placeholdersFilled = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Lets go of all the layouts of this master. */
    public void clear() {
        for (SlideLayout l : getChildrenCopy(false)) {
            removeLayout(l);
        }
    }

    public boolean isLinked() {
        return linked;
    }

    public void setSpan(int value) {
        this.span = value;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    public int indexOfLayout(SlideLayout layout) {
        return java.util.Arrays.asList(getChildrenCopy(false)).indexOf(layout);
    }

    public void setCustom(boolean value) {
        this.custom = value;
    }

    public void setUserModified(boolean value) {
        this.userModified = value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setPrintable(boolean value) {
        this.printable = value;
    }

    public boolean isSingleFlag() {
        return singleFlag;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public SlideLayout[] getChildrenCopy(boolean all) {
        return getLayoutChildren();
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public void setAppended(boolean value) {
        this.appended = value;
    }

    public void setPreserve(boolean value) {
        this.preserve = value;
    }

    public void setTitleDefaults(int[] value) {
        this.titleDefaults = value;
    }

    /** The master attribute ids that title placeholders of this master start from. */
    public int[] getTitleAtt() {
        return titleDefaults;
    }

    public void setBodyDefaults(int[] value) {
        this.bodyDefaults = value;
    }

    /** The master attribute ids that body placeholders of this master start from. */
    public int[] getBodyAtt() {
        return bodyDefaults;
    }

    public void setLayoutOffset(int value) {
        this.layoutOffset = value;
    }

    /** The object id of the master's title placeholder (type 1), or -1 when it has none. */
    public int getTitleHolderId() {
        ISolidObject title = getPlaceholder(1);
        return title != null ? title.getObjectID() : -1;
    }

    /** Inserts the id among the child ids at the position. */
    public void insertChildId(int position, int id) {
        int[] ids = getChildIds();
        if (ids == null) {
            ids = new int[0];
        }
        position = Math.max(0, Math.min(position, ids.length));
        int[] out = new int[ids.length + 1];
        System.arraycopy(ids, 0, out, 0, position);
        out[position] = id;
        System.arraycopy(ids, position, out, position + 1, ids.length - position);
        setChildIds(out);
    }
}
