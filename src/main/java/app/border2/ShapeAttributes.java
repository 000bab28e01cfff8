/*
 * Holds one shape's display, layout and text settings as plain mutable fields, each read and
 * written through its own getter and setter. Every setter stores its argument unchanged, with no
 * range, null or consistency check, and every getter returns the field directly, so the style,
 * border node and painter objects are shared with callers rather than copied. Fields start at Java
 * defaults except the label, which starts empty, and the rotation, which starts at 45. No accessor
 * depends on another or on call order, so settings can be applied in any sequence.
 */
package app.border2;

import app.layout.page.ObjectStyle;
import app.layout.page.ShapeNode;
import app.doc.util.TextEditor;

/**
 * Implementing Cloneable lets Object.clone copy this object instead of throwing
 * CloneNotSupportedException; such a copy is shallow, so the layout, border and painter references
 * would be shared between the original and the copy.
 */
public class ShapeAttributes implements Cloneable {
    /**
     * Kept by reference; an ObjectStyle changed through getLayout is changed for every holder of
     * this instance.
     */
    private ObjectStyle layout;
    private float lineSpacing;
    private float paraSpacing;
    private boolean autoWrap;
    private int fontIndex;
    /**
     * Null until setBorder is called, so getBorder can return null on a fresh instance.
     */
    private ShapeNode border;
    /**
     * Visible, locked and hidden are separate flags that nothing here keeps consistent, so visible
     * and hidden can both be true at once.
     */
    private boolean visible;
    private boolean locked;
    private boolean hidden;
    private boolean selected;
    private boolean filled;
    private int lineCount;
    private boolean underlined;
    private boolean outlined;
    private boolean shadowed;
    /**
     * Starts at 0 and is never clamped; whatever float setOpacity receives, including negative or
     * very large values, is returned unchanged.
     */
    private float opacity;
    private int mode;
    private int zOrder;
    private int count;
    private boolean rotated;
    private boolean mirrored;
    private boolean sticky;
    private boolean grouped;
    private boolean printable;
    /**
     * Starts at 0; a caller that divides by getScale or getZoom before setting them gets a float
     * Infinity or NaN, not an exception.
     */
    private float scale;
    private boolean clipped;
    private float offsetX;
    private int indent;
    private int margin;
    private int padding;
    /**
     * Width, height and position are stored as given, so negative sizes and off-page coordinates
     * are kept.
     */
    private float width;
    private float height;
    private float posX;
    private float posY;
    private int colorIndex;
    private int weight;
    private float zoom;
    /**
     * Editable and readOnly are independent flags; setting one never updates the other.
     */
    private boolean editable;
    private boolean readOnly;
    private boolean gridVisible;
    private boolean snapEnabled;
    /**
     * No setter here marks the instance dirty, so callers that change attributes must call
     * setDirty themselves.
     */
    private boolean dirty;
    private boolean selectable;
    private boolean movable;
    private boolean resizable;
    private boolean inverted;
    private boolean printing;
    private int levelIndex;
    private int lineHeight;
    /**
     * Start and end indexes are not checked against each other, so an end below the start is
     * accepted.
     */
    private int startIndex;
    private int endIndex;
    private int gap;
    /**
     * Tilt is an int kept apart from the float rotation; changing one never changes the other.
     */
    private int tilt;
    /**
     * Starts as an empty string so getLabel returns non-null until setLabel is given null.
     */
    private String label = "";
    private float fontSize;
    private int alignment;
    /**
     * The only numeric field with a non-zero default: a new instance reports a rotation of 45
     * until setRotation replaces it.
     */
    private float rotation = 45.0F;
    private int pageIndex;
    private int pageNumber;
    private int gridLevel;
    private int tabWidth;
    private int spaceWidth;
    private boolean flagged;
    private boolean autoHyphen;
    /**
     * Null until setPainter is called; the same TextEditor object is handed back by getPainter.
     */
    private TextEditor painter;

    public void setLayout(ObjectStyle layout) {
        this.layout = layout;
    }

    public ObjectStyle getLayout() {
        return layout;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setAutoWrap(boolean start) {
        this.autoWrap = start;
    }

    public boolean isAutoWrap() {
        return autoWrap;
    }

    public void setSelected(boolean select) {
        this.selected = select;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return zoom;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int index) {
        this.fontIndex = index;
    }

    public boolean isFilled() {
      return filled;
    }

    public void setFilled(boolean fill) {
      this.filled = fill;
    }

    public float getParaSpacing() {
        return paraSpacing;
    }

    public void setParaSpacing(float paraSpacing) {
        this.paraSpacing = paraSpacing;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hide) {
        this.hidden = hide;
    }

    public void setLineCount(int count) {
        lineCount = count;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setUnderlined(boolean flag) {
        underlined = flag;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    /**
     * Accepts null, which clears any border set earlier.
     */
    public void setBorder(ShapeNode border) {
        this.border = border;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    public ShapeNode getBorder() {
        return border;
    }

    public boolean isOutlined() {
      return outlined;
    }

    public void setOutlined(boolean b) {
        outlined = b;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * No check: setOpacity(1.5F) leaves getOpacity returning 1.5.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public int getGridLevel() {
        return gridLevel;
    }

    public void setGridLevel(int gridLevel) {
        this.gridLevel = gridLevel;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public int getCount() {
        return count;
    }

    /**
     * Any int is kept, including negatives.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int order) {
        zOrder = order;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public boolean isClipped()
    {
        return clipped;
    }

    public void setClipped(boolean clipped)
    {
        this.clipped = clipped;
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public void setTabWidth(int width) {
        this.tabWidth = width;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public int getIndent()
    {
        return indent;
    }

    public void setIndent(int indent)
    {
        this.indent = indent;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public int getSpaceWidth()
    {
        return spaceWidth;
    }

    public void setSpaceWidth(int spaceWidth)
    {
        this.spaceWidth = spaceWidth;
    }

    public boolean isAutoHyphen()
    {
        return autoHyphen;
    }

    public void setAutoHyphen(boolean autoHyphen)
    {
        this.autoHyphen = autoHyphen;
    }

    public int getMargin()
    {
        return margin;
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
    }

    public boolean isGridVisible()
    {
        return gridVisible;
    }

    public void setGridVisible(boolean gridVisible)
    {
        this.gridVisible = gridVisible;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public float getPosX()
    {
        return posX;
    }

    public void setPosX(float posX)
    {
        this.posX = posX;
    }

    public boolean isMovable()
    {
        return movable;
    }

    public void setMovable(boolean moable)
    {
        movable = moable;
    }

    public float getPosY()
    {
        return posY;
    }

    public void setPosY(float posY)
    {
        this.posY = posY;
    }

    public boolean isResizable()
    {
        return resizable;
    }

    public void setResizable(boolean resizable)
    {
        this.resizable = resizable;
    }

    public int getPadding()
    {
        return padding;
    }

    public void setPadding(int padding)
    {
        this.padding = padding;
    }

    public boolean isSnapEnabled()
    {
        return snapEnabled;
    }

    public void setSnapEnabled(boolean snapEnabled)
    {
        this.snapEnabled = snapEnabled;
    }

    public int getColorIndex()
    {
        return colorIndex;
    }

    public void setColorIndex(int colorindex)
    {
        colorIndex = colorindex;
    }

    public void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    public boolean isInverted()
    {
        return inverted;
    }

    public int getWeight()
    {
        return weight;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public void setPrinting(boolean printing)
    {
        this.printing = printing;
    }

    public boolean isPrinting()
    {
        return printing;
    }

    public TextEditor getPainter()
    {
        return painter;
    }

    public void setPainter(TextEditor painter)
    {
        this.painter = painter;
    }

    public int getLevelIndex()
    {
        return levelIndex;
    }

    public void setLevelIndex(int index)
    {
        this.levelIndex = index;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(int startIndex)
    {
        this.startIndex = startIndex;
    }

    public int getLineHeight()
    {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight)
    {
        this.lineHeight = lineHeight;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    /**
     * Not compared with startIndex; setStartIndex(10) then setEndIndex(4) keeps both values.
     */
    public void setEndIndex(int endIndex)
    {
        this.endIndex = endIndex;
    }

    public int getTilt()
    {
        return tilt;
    }

    public void setTilt(int tilt)
    {
        this.tilt = tilt;
    }

    public int getGap()
    {
        return gap;
    }

    public void setGap(int gap)
    {
        this.gap = gap;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Stores null as well, after which getLabel returns null instead of the initial empty string.
     */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public float getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }

    public float getRotation()
    {
        return rotation;
    }

    /**
     * Replaces the default of 45; passing 0 gives an unrotated value, not a reset to the default.
     */
    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public int getAlignment()
    {
        return alignment;
    }
}
