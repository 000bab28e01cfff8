/*
 * Stores one shape's flags, naming strings, layering values, style objects and geometry arrays,
 * read and written through plain getters and setters. clone makes a copy whose style objects,
 * layout and point array are separate from the original's, so edits through those fields do not
 * reach the other object. The no-argument constructor creates the four objects that clone expects
 * to exist; the String constructor does not.
 */
package app.chart.style2;

public class ShapeProperties
implements Cloneable {
    private boolean visible;
    private boolean locked;
    private boolean printable;
    private boolean selectable;
    private boolean deleted;
    private boolean dirty;
    /**
     * description starts as an empty string, while title, sourceName and label start null.
     */
    private String description = "";
    private String title;
    private int zOrder;
    /**
     * Starts at -1 until setLayerIndex is called.
     */
    private int layerIndex = -1;
    private String sourceName;
    private String label;
    private byte kind;
    private byte status;
    private CharacterStyle attrData;
    private ChartStyle primaryStyle;
    private ShapeStyle borderAttr;
    private ChartStyle secondaryStyle;
    /**
     * The secondary styles start null and are cloned only when they have been set.
     */
    private ShapeStyle secondaryBorderAttr;
    private DrawSource layout;
    private BorderData frame;
    private short[] points;
    private float[] weights;
    private boolean flipped;
    private boolean grouped;
    private boolean embedded;

    /**
     * Creates attrData, layout, primaryStyle and borderAttr; the secondary styles, frame, points
     * and weights stay null.
     */
    public ShapeProperties() {
        this.attrData = new CharacterStyle();
        this.layout = new DrawSource();
        this.primaryStyle = new ChartStyle();
        this.borderAttr = new ShapeStyle();
    }

    /**
     * The argument is stored in title, not label. attrData, layout, primaryStyle and borderAttr
     * stay null, so clone needs them set first.
     */
    public ShapeProperties(String label) {
        this.title = label;
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    public void setTitle(String cname) {
        this.title = cname;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    public void setZOrder(int index) {
        this.zOrder = index;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String picKey) {
        this.sourceName = picKey;
    }

    public boolean isPrintable() {
        return this.printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public byte getKind() {
        return this.kind;
    }

    public void setKind(byte shapeType) {
        this.kind = shapeType;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getStatus() {
        return this.status;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setAttrData(CharacterStyle bwd) {
        this.attrData = bwd;
    }

    public CharacterStyle getAttrData() {
        return this.attrData;
    }

    public ChartStyle getPrimaryStyle() {
        return this.primaryStyle;
    }

    public void setPrimaryStyle(ChartStyle primaryStyle) {
        this.primaryStyle = primaryStyle;
    }

    public ShapeStyle getBorderAttr() {
        return this.borderAttr;
    }

    public void setBorderAttr(ShapeStyle borderAttr) {
        this.borderAttr = borderAttr;
    }

    public ChartStyle getSecondaryStyle() {
        return this.secondaryStyle;
    }

    public void setSecondaryStyle(ChartStyle secondaryStyle) {
        this.secondaryStyle = secondaryStyle;
    }

    public ShapeStyle getSecondaryBorderAttr() {
        return this.secondaryBorderAttr;
    }

    public void setSecondaryBorderAttr(ShapeStyle secondaryBorderAttr) {
        this.secondaryBorderAttr = secondaryBorderAttr;
    }

    public DrawSource getLayout() {
        return this.layout;
    }

    public void setLayout(DrawSource layout) {
        this.layout = layout;
    }

    public short[] getPoints() {
        return this.points;
    }

    /**
     * Keeps the caller's array, so later changes to it show through getPoints.
     */
    public void setPoints(short[] points) {
        this.points = points;
    }

    public float[] getWeights() {
        return this.weights;
    }

    /**
     * Keeps the caller's array as well; clone also leaves this array shared between the copy and
     * the original.
     */
    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    public boolean isGrouped() {
        return this.grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setFrame(BorderData frame) {
        this.frame = frame;
    }

    public BorderData getFrame() {
        return this.frame;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public boolean isEmbedded() {
        return this.embedded;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * super.clone copies every field shallowly, and the lines below replace the mutable parts.
     * attrData, primaryStyle, borderAttr and layout are cloned without a null check, so they must
     * be non-null. Secondary styles and points are cloned only when present, and weights and frame
     * still refer to the original's objects.
     */
    public Object clone() {
        try {
            ShapeProperties sd = (ShapeProperties)super.clone();
            sd.attrData = (CharacterStyle)this.attrData.clone();
            sd.primaryStyle = (ChartStyle)this.primaryStyle.clone();
            sd.borderAttr = (ShapeStyle)this.borderAttr.clone();
            if (this.secondaryStyle != null) {
                sd.secondaryStyle = (ChartStyle)this.secondaryStyle.clone();
            }
            if (this.secondaryBorderAttr != null) {
                sd.secondaryBorderAttr = (ShapeStyle)this.secondaryBorderAttr.clone();
            }
            sd.layout = (DrawSource)this.layout.clone();
            if (this.points != null) {
                sd.points = (short[])this.points.clone();
            }
            return sd;
        }
        catch (CloneNotSupportedException e) {
            // Turns the checked exception into an unchecked error.
            throw new InternalError(e.toString());
        }
    }
}
