package app.shape;

import static game.commonkit.DlgUtility.POINT_TO_PIXEL;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.ShortPairBuffer;
import emo.ebeans.data.IPluginObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.attrs.StyleUtil;
import app.media.MediaObject2;
import app.shape.ole.OleObjectApi;
import app.io.binary.BinaryCodec;
import app.io.binary.ByteWriter;
import app.view.layout.DrawObject;
import app.render.smart.art.JalsaLioData;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.slide.PlaceholderUtil;
import app.sheet.edit5.AttrApplier;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

    protected int objectType = -1;
    protected int shapeKind = -1;
    protected byte applicationType = -1;
    protected int animationTarget = -1;
    protected String name;
    protected byte state;
    protected float width;
    protected float height;
    protected float boundsX;
    protected float boundsY;
    private int cachedState = -1;
    protected boolean enabled = true;
    public transient int fillAttIndex;
    public transient int lineAttLib;
    public transient int threeDAttIndex;
    public transient int shadowAttIndex;
    public transient int lineOtherIndex;
    public transient int textAttIndex;
    public transient int reflectAttIndex;
    public transient int shineAttIndex;
    protected transient DoorData document;
    protected transient AttrTable attrTable;
    protected transient boolean cachedFlag;
    transient double scale = 1;
    transient int counter;
    private transient boolean dirty;
    protected transient boolean inited;
    protected transient Rectangle2D textBounds;
    public transient Point2D anchorPoint;
    private transient boolean altAttRow;
    private transient int[] attrIndexBackup;
    transient DrawObject attrCache;
    transient boolean dirtyFlag;
    private transient int cachedIndex;
    protected transient float[] dashPattern2;
    private transient int attrCacheA = -1;
    private transient int attrCacheB = -1;
    private transient int attrCacheC = -1;
    private transient int attrCacheD = -1;
    private transient int attrCacheE = -1;
    protected transient boolean contentDirty;
    public transient boolean contentChanged;
    public transient float offsetY2;
    private transient int groupId = -1;
    private transient boolean clipEnabled = true;
    transient double[] coordinates;
    transient boolean adjusting;
    transient protected ISolidObject[] childObjects;

    private transient int lineOverride = -1;

    @Override
    public void apply(DoorData doc, int flag, int index) {
        int[] p1 = getAnimationPathByPointer();

        if (p1 != null) {
            for (int i = 0; i < p1.length; i ++) {
                // Animation paths live in table 49. Each one is applied and then its entry is
                // cleared so it is not left behind.
                ISolidObject so = (ISolidObject)doc.getEntry(49, p1[i]);

                if (so != null) {
                    ((DoorsObject)so).apply(doc, 49, index);
                    doc.replaceItem(49, so.getColumnNumber(), null);
                }
            }
        }

        // The base apply runs after the animation paths and before the shape (table 26) and data
        // entries are applied and cleared.
        super.apply(doc, flag, index);

        DoorsObject t1 = (DoorsObject)getShapeByPointer();

        if (t1 != null) {
            t1.apply(doc, flag, index);
            doc.replaceItem(26, getShapePointer(), null);
        }

        SolidContentInterface t2 = getDataByPointer();

        if (t2 != null) {
            if (t2 instanceof DoorsObject) {
                ((DoorsObject)t2).apply(doc, flag, index);
            }

            // OLE data is kept in table 121 and other data in table 48, so each is cleared from
            // its own table.
            if (t2 instanceof OleObjectApi) {
                doc.replaceItem(121, getDataPointer(), null);
            }
            else {
                doc.replaceItem(48, getDataPointer(), null);
            }
        }

        // Attribute indexes are reset to 0 after apply. Reflect and shine indexes are left as they
        // are.
        if (getFillAttLib() > 0) {
            setFillAttLib(0);
        }

        if (getLineAttLib() > 0) {
            setLineAttLib(0);
        }

        if (getLineOtherLib() > 0) {
            setLineOtherLib(0);
        }

        if (getThreeDAttLib() > 0) {
            setThreeDAttLib(0);
        }

        if (getShadowAttLib() > 0) {
            setShadowAttLib(0);
        }

        if (getTextAttLib() > 0) {
            setTextAttLib(0);
        }

        int v = getHoldDefaultStypeCol();

        if (isMasterHolder() && v != -1 && getObjectType() == 7) {
            if (!PlaceholderUtil.isFooterOrDate(getPlaceHolderType())) {
                // A master placeholder owns either 1 or 8 consecutive style entries, depending on
                // its layout position, and all of them are cleared.
                int count = getLayoutPosition() <= 0 ? 1 : 8;

                for (int n = 0; n < count; n ++) {
                    doc.replaceItem(50, v + n, null);
                }
            }
            else if (attrCache != null && (attrCache.isLocked2() || attrCache.isRotated() || attrCache.isGrouped())) {
                doc.replaceItem(50, v, null);
            }
        }

        setJalsaLio_NodeType(-1);
        setJalsaLio_Type(-1);
        return;
    }

    @Override
    public void blend(DoorData dest, int row, DoorData source, int col, int rows, int cols) {
        int n1;
        AttrTable attrTable1 = dest.getData().getAttrTable();
        AttrTable attrTable2 = source.getData().getAttrTable();
        int n3 = getAttrType();

        if (n3 > 0) {
            n1 = AttrTable.attributeRange(attrTable1, attrTable2, n3, getLevel());
            updateLevel(attrTable1, attrTable2, n1, rows, cols);
        }

        // Every attribute index is mapped from the source table to the destination table, and the
        // shape and data references are remapped to match.
        attributes = DoorsUtil.remapAttributes(attributes, getDataOf(dest), source, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getFillAttRow(), fillAttIndex);
        setFillAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getLineAttRow(), lineAttLib);
        setLineAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        // Line-other uses the fill row for its range, as adjustAfterOpen does when resolving
        // colors.
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getFillAttRow(), lineOtherIndex);
        setLineOtherAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getShadowAttRow(), shadowAttIndex);
        setShadowAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getThreeDAttRow(), threeDAttIndex);
        setThreeDAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getTextAttRow(), textAttIndex);
        setTextAttrIndex(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getReflectAttRow(), reflectAttIndex);
        remapReflectAtt(attrTable1, attrTable2, n1, rows, cols);
        n1 = AttrTable.attributeRange(attrTable1, attrTable2, getShineAttRow(), shineAttIndex);
        remapShineAtt(attrTable1, attrTable2, n1, rows, cols);

        if (getShapePointer() != -1) {
            setShapePointer(DoorsUtil.remapRef(dest, 26, getShapePointer(), source, 26, -1, rows, cols));
        }

        if (getDataPointer() != -1) {
            setDataPointer(DoorsUtil.remapRef(dest, 48, getDataPointer(), source, 48, -1, rows, cols));
        }

        setCellObjectSheet(source);
    }

    @Override
    public int getDoorsObjectType() {
        // Both type ids must remain the same value.
        return 1769472;
    }

    @Override
    public int getInternalType() {
        return 1769472;
    }

    public int getDefaultAttrIndex() {return -1;}


    @Override
    public void adjustBeforeSave(DoorData doc, int flags, int count) {
        // Set first; adjustAfterSave clears it, so it is true only while fields hold point units
        // for writing.
        adjusting = true;
        boolean avlid = isTextBoundsAvlid();
        Document2 d2 = doc.getData();
        // In read-only or direct mode the old content holder is kept.
        boolean flag = d2 != null && (d2.isReadOnly() || d2.getDocProps() != null && d2.getDocProps().isDirectMode());

        if (groupId >= 0 && groupId != cachedState && !flag) {
            clearOldContentHolder();  // 清除之前的holder
        }

        if (contentDirty && contentChanged && doc != null && d2 != null) {
            int n = d2.getFormatVersion();
            doc.getData().getCacheManager().flush();

            // Only formats below 0x1000_0000 reset the content size and clear contentDirty; newer
            // ones keep it dirty after the cache flush.
            if (n < 0x1000_0000) {
                resetContentSize();
                contentDirty = false;
            }
        }

        if (isGroup() && objectType != 22) {
            objectType = 22;
        }

        // Bounds are kept in pixels in memory and written in points; adjustAfterSave multiplies
        // them back, so these two must stay paired. With POINT_TO_PIXEL 2, a width of 200 is saved
        // as 100 and restored to 200.
        boundsX /= POINT_TO_PIXEL;
        boundsY /= POINT_TO_PIXEL;
        width /= POINT_TO_PIXEL;
        height /= POINT_TO_PIXEL;

        if (applicationType == 2) {
            // Saved text bounds are only meaningful when no recalculation is pending; otherwise -1
            // is written so the text box is measured again on open.
            if (!wantRecalTextSize() && !wantResetContentSize() && avlid) {
                setTextX((float)(textBounds.getX() / POINT_TO_PIXEL));
                setTextY((float)(textBounds.getY() / POINT_TO_PIXEL));
                setTextWidth((float)(textBounds.getWidth() / POINT_TO_PIXEL));
                setTextHeight((float)(textBounds.getHeight() / POINT_TO_PIXEL));
            }
            else if (wantRecalTextSize() || wantResetContentSize()) {
                setTextX(-1);
                setTextY(-1);
                setTextWidth(-1);
                setTextHeight(-1);
            }
        }

        // Cell anchor scales follow the same pixel to point conversion as the bounds, but only for
        // application type 0, and only values that pass isValidValue.
        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValidValue(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() / POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() / POINT_TO_PIXEL);
            }
        }

        boolean flag2 = getParent() != null && getParent().isLocked2();

        // An unlocked type 2 shape syncs its shared attributes through AttrApplier; every other
        // shape rebuilds them from the eight attribute indexes below.
        if (applicationType == 2 && !flag2) {
            AttrApplier.syncShareAttrs(this);
        }
        else {
            // Each pair stores a slot key and a library index. Indexes below 1 or failing
            // isValidIndex are left out, so an empty slot is never written.
            ShortPairBuffer buffer = getShareAttLib().openBuffer();

            if (isAttrValid(getFillAttLib())) {
                buffer.putPair(19, getFillAttLib());
            }

            if (isAttrValid(getLineAttLib())) {
                buffer.putPair(23, getLineAttLib());
            }

            if (isAttrValid(getThreeDAttLib())) {
                buffer.putPair(20, getThreeDAttLib());
            }

            if (isAttrValid(getShadowAttLib())) {
                buffer.putPair(21, getShadowAttLib());
            }

            if (isAttrValid(getLineOtherLib())) {
                buffer.putPair(60, getLineOtherLib());
            }

            if (isAttrValid(getTextAttLib())) {
                buffer.putPair(14, getTextAttLib());
            }

            if (isAttrValid(getReflectAttLib())) {
                buffer.putPair(183, getReflectAttLib());
            }

            if (isAttrValid(getShineAttLib())) {
                buffer.putPair(184, getShineAttLib());
            }

            setShareAttLib(buffer.flushAndRelease(getAttrType(), getLevel(), false));
        }

        // d2 is dereferenced here without the null check used above, so a document without data
        // fails at this point.
        if (d2.getDocProps().simpleRouting && altAttRow) {
            setTemplateObj(true);
        }

        if (ShapeUtil.isContentTypeCode(shapeKind, true) && getGroup() == null) {
            setHorizontalFlip(getShapeByPointer().isHorizonFlip());
            setVerticalFlip(getShapeByPointer().isVerticalFlip());
        }
    }

    /**
     * True only for indexes of at least 1 that DoorsUtil also accepts; 0 and -1 mean no attribute.
     */
    private boolean isAttrValid(int v) {
        if (v < 1 || !DoorsUtil.isValidIndex(v)) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void setOpen(boolean flag) {
        this.dirtyFlag = flag;
    }

    @Override
    public boolean isOpen() {
        return this.dirtyFlag;
    }

    @Override
    public int getValue(int attrType) {
        // An invalid index from the shared table reads as 0, the same value isAttrValid treats as
        // absent.
        int index = getShareAttLib().getAttrValue(getAttrType(), getLevel(), attrType);
        return DoorsUtil.isValidIndex(index) ? index : 0;
    }

    @Override
    public void adjustAfterOpen(DoorData doc, int flags, int count) {
        // Without document data nothing is set up, and attrTable stays null.
        document = doc;

        if (document == null || document.getData() == null) {
            return;
        }

        attrTable = document.getData().getAttrTable();

        // Called only for its side effect before the master placeholder check; the return value is
        // unused.
        getPlaceHolderType();

        if (PlaceholderUtil.isPlaceholderOfMaster(this)) {
            altAttRow = true;
        }

        // The slot keys must match the ones written in adjustBeforeSave (19, 23, 20, 21, 60, 14,
        // 183, 184).
        fillAttIndex = getValue(19);
        lineAttLib = getValue(23);
        threeDAttIndex = getValue(20);
        shadowAttIndex = getValue(21);
        lineOtherIndex = getValue(60);
        textAttIndex = getValue(14);
        reflectAttIndex = getValue(183);
        shineAttIndex = getValue(184);

        // Text attributes fall back to slot 10 when slot 14 gives no index.
        if (textAttIndex < 1) {
            textAttIndex = getValue(10);
        }

        if (animationTarget != -1) {
            cachedFlag = true;
        }

        if (StyleUtil.hasAttr(attributes, 16764)) {
            lineOverride = DoorsUtil.getAttrIndex(attributes, 16764);
        }
        else {
            lineOverride = -1;
        }

        // older data may lack text insets, so insert default text attributes
        if (CellAttributes.getRight(attrTable, getTextAttRow(), textAttIndex) < 0) {
            // The key used depends on whether this is a master placeholder. A non-master shape
            // wraps the new attribute in a second one under key 268435474 before it is assigned.
            int newAttr = attrTable.allocAttr(altAttRow ? 201326602 : 67108873, -1, -32767, 8);

            if (altAttRow) {
                setTextAttLib(newAttr);
                attrTable.incRef(altAttRow ? 201326602 : 67108873, newAttr, 1);
            }
            else {
                newAttr = attrTable.allocAttr(268435474, -1, altAttRow ? -32765 : -32766, newAttr);
                setTextAttLib(newAttr);
                attrTable.incRef(268435474, newAttr, 1);
            }
        }

        if (this.getObjectType() == 21) {
            int index = DoorsUtil.getAttrIndex(attributes, 32695);

            if (DoorsUtil.isValidIndex(index) && index != -1) {
                // Type 21 coordinates are converted to pixels in place, which also changes the
                // array held by the document entry.
                coordinates = (double[])document.getEntry(46, index);

                if (coordinates != null) {
                    coordinates[0] *= POINT_TO_PIXEL;
                    coordinates[1] *= POINT_TO_PIXEL;
                    anchorPoint = new java.awt.geom.Point2D.Double(coordinates[0], coordinates[1]);
                }
            }
            else {
                coordinates = null;
            }
        }

        if (this.getObjectType() == 16) {
            setEsealColor((Color)getLineInfo().resolveColor(this.attrTable, getFillAttRow(), getLineOtherLib(), null, false, null, 0, false, 3, false, getParentObject() != null, null));
        }

        boundsX *= POINT_TO_PIXEL;
        boundsY *= POINT_TO_PIXEL;
        width *= POINT_TO_PIXEL;
        height *= POINT_TO_PIXEL;

        // A size over 15000 pixels is treated as corrupt and collapsed to a near-zero box rather
        // than drawn huge.
        if (width > 15000 || height > 15000) {
            width = (float) 0.0001;
            height = (float) 0.0001;
        }

        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValidValue(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * POINT_TO_PIXEL);
            }
        }

        // dirtyFlag stays true while the shape is created, positioned and initialised, and is
        // cleared once adjustments are refreshed.
        dirtyFlag = true;

        // A shape with no geometry gets a default one so later calls through getShapeByPointer do
        // not hit null.
        if (getShapeByPointer() == null) {
            setShapeByPointer(ShapeFactory.createShape(document.getData().getCacheManager(), 1));
        }

        contentDirty = true;

        if (getSurroundPointsXByPointer() != null) {
            clipEnabled = false;
        }

        synchronizePos();

        getShapeByPointer().initData(this, shapeKind);

        refreshAdjustments(document);
        dirtyFlag = false;

        // Saved text bounds are restored only when they were written; adjustBeforeSave stores -1
        // when recalculation is pending. JalsaLio text may be disabled and then gets no bounds.
        if (DoorsUtil.isValidValue(getTextX()) && applicationType == 2) {
            boolean enabled = true;

            if (getDataByPointer() instanceof JalsaLioData) {
                enabled = CellAttributes.isEnabled(getShareAttLib(), getTextAttRow(), getTextAttLib());
            }

            if (enabled) {
                if (textBounds == null) {
                    textBounds = new Rectangle2D.Float();
                }

                float x = getTextX() * POINT_TO_PIXEL;

                float y = getTextY() * POINT_TO_PIXEL;

                float w = getTextWidth() * POINT_TO_PIXEL;

                float h = getTextHeight() * POINT_TO_PIXEL;

                textBounds.setFrame(x, y, w, h);
            }
        }

        int v2 = -1;
        v2 = attrTable.getAttrValue(getSolidAttRow(), getLevel(), -294);

        // Only an attribute value of 1 hides the shape.
        if (v2 == 1) {
            this.setHide(v2);
        }

        SolidContentInterface dataByPointer = this.getDataByPointer();

        if (dataByPointer instanceof JalsaLioData) {
            ((JalsaLioData)dataByPointer).setSolidObject(this);
        }

        // While media is still loading, its fill, line-other and shadow attributes are replaced
        // with loading-state values.
        if (dataByPointer instanceof MediaObject2 && ((MediaObject2)dataByPointer).isLoading()) {
            AttrTable sAttrTable = getShareAttLib();
            int attr = -1;
            attr = CellAttributes3.setFlag(sAttrTable, getFillAttRow(), this.getLineOtherLib(), false);
            this.setLineOtherLib(attr);
            attr = CellAttributes3.setWrapText(sAttrTable, getFillAttRow(), this.getFillAttLib(), true);
            this.setFillAttLib(attr);
            attr = ListFormatUtil.setBulletMetrics(sAttrTable, getShadowAttRow(), this.getShadowAttLib(), 13, -2, -2);
            this.setShadowAttLib(attr);
        }

        // Link rows 79 and 80 keep their link column; every other row gets Integer.MAX_VALUE.
        if (this.getLinkRow() == 79 || this.getLinkRow() == 80) {

        }
        else {
            setLinkCol(Integer.MAX_VALUE);
        }

        long version = document.getData().getDocProps().getVersion();

        // Type 0 shapes from documents below version 19 that are hidden with state 1 are moved to
        // state 2.
        if (version < 19 && applicationType == 0 && getHide() == 1) {
            this.setHide(2);
        }

        IBaseShape s1 = getShapeByPointer();

        if (s1 instanceof CurveLine) {
            float tmp2 = ShapeBorderAttributes.getArrowScale(getShareAttLib(), getLineAttRow(), getLineAttLib());
            ((CurveLine)s1).setMarkWidth(tmp2);
            ((CurveLine)s1).loadPressuresFromStore();
            ((CurveLine)s1).setBendMode(objectType == 26 ? 1 : 0);
            ShapeUtils.syncCurveLine((CurveLine)s1);
        }

        // Records the indexes as loaded. The order is fill, line, shadow, 3D, level, text,
        // line-other, unlike the order they are read in above.
        attrIndexBackup = new int[7];

        attrIndexBackup[0] = fillAttIndex;
        attrIndexBackup[1] = lineAttLib;
        attrIndexBackup[2] = shadowAttIndex;
        attrIndexBackup[3] = threeDAttIndex;
        attrIndexBackup[4] = getLevel();
        attrIndexBackup[5] = textAttIndex;
        attrIndexBackup[6] = lineOtherIndex;
        return;
    }

    @Override
    public void adjustRelation() {
        int[] ids = getAnimationPathByPointer();

        if (ids != null) {
            // Runs backwards so that removeAnimationPath can drop entries without skipping the
            // next id.
            for (int i = ids.length - 1; i >= 0; i--) {
                ISolidObject so = getAnimationPath(ids[i]);

                if (so != null) {
                    so.setParentObject(this);
                }
                else {
                    removeAnimationPath(ids[i]);
                }
            }
        }

        IBaseShape s1 = getShapeByPointer();

        if (s1 != null && s1 instanceof CurveLine) {
            ((CurveLine)s1).bendMode = 0;
            ShapeUtils.syncCurveLine((CurveLine)s1);
        }
    }

    @Override
    public void adjustAfterSave(DoorData doc, int flags, int count) {
        // Reverses the point conversion from adjustBeforeSave so the in-memory fields are back in
        // pixels.
        boundsX *= POINT_TO_PIXEL;
        boundsY *= POINT_TO_PIXEL;
        width *= POINT_TO_PIXEL;
        height *= POINT_TO_PIXEL;

        if (getApplicationType() == 0) {   // 修改cell的大小单位
            if (DoorsUtil.isValidValue(getStartCellHorScale())) {
                setStartCellHorScale(getStartCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getStartCellVerScale())) {
                setStartCellVerScale(getStartCellVerScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellHorScale())) {
                setEndCellHorScale(getEndCellHorScale() * POINT_TO_PIXEL);
            }

            if (DoorsUtil.isValidValue(getEndCellVerScale())) {
                setEndCellVerScale(getEndCellVerScale() * POINT_TO_PIXEL);
            }
        }

        adjusting = false;
    }

    @Override
    public byte[] getBytes(DoorData arg0, int arg1) {
        // Fields are converted to points for writing and restored by adjustAfterSave before
        // returning. An exception in between leaves them in points.
        adjustBeforeSave(arg0, -1, -1);
        ByteWriter bw = new ByteWriter();
        byte[] bytes = super.getBytes(arg0, arg1);

        if (bytes != null) {
            bw.append(bytes);
        }

        // The field order is part of the binary format: target, optional name, state, size,
        // position, types, application type, shape, data, enabled flag. Reordering breaks reading.
        bw.reserve(4);
        // The int is written over the 4 bytes just reserved at the end of the buffer.
        BinaryCodec.writeInt(bw.buf, bw.count - 4, animationTarget);

        // A null name writes nothing, so whatever reads this must handle a missing name.
        if (name != null) {
            bw.append(BinaryCodec.encodeString(name));
        }

        bw.reserve(1);
        bw.buf[bw.count - 1] = state;
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(width));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(height));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(boundsX));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, Float.floatToIntBits(boundsY));
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, objectType);
        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, shapeKind);
        bw.reserve(1);
        bw.buf[bw.count - 1] = applicationType;

        DoorsObject p = (DoorsObject)getShapeByPointer();

        if (p != null) {
            bw.append(p.getBytes(arg0, arg1));
        }

        SolidContentInterface ss = getDataByPointer();

        if (ss != null && ss instanceof DoorsObject) {
            bw.append(((DoorsObject)ss).getBytes(arg0, arg1));
        }
        else if (ss != null && ss instanceof IPluginObject) {
            // seal plugin data is skipped when flag 2 is set
            if ((arg1 & 2) != 2 || !isSeal()) {
                bw.append(((IPluginObject)ss).getData());
            }
        }

        bw.reserve(4);
        BinaryCodec.writeInt(bw.buf, bw.count - 4, enabled ? 1 : 0);
        adjustAfterSave(arg0, -1, -1);
        return bw.toBytes();
    }

    @Override
    public void setTempShadow(int p) {
        this.attrCacheB = p;
    }

    @Override
    public int getTempShadow() {
        return this.attrCacheB;
    }

    @Override
    public void setTempThreeD(int p) {
        this.attrCacheC = p;
    }

    @Override
    public int getTempThreeD() {
        return attrCacheC;
    }

    @Override
    public void setTempLineOther(int p) {
        this.attrCacheA = p;
    }

    @Override
    public int getTempLineOther() {
        return attrCacheA;
    }

    @Override
    public void setTempShare(int p) {
        this.attrCacheD = p;
    }

    @Override
    public int getTempShare() {
        return attrCacheD;
    }

    @Override
    public void setTempText(int index) {
        this.attrCacheE = index;
    }

    @Override
    public int getTempText() {
        return attrCacheE;
    }

    @Override
    public int getPaintFillLib() {
        return getFillAttLib();
    }

    @Override
    public int getPaintLineLib() {
        return getLineAttLib();
    }

    @Override
    public int getPaintLineOtherLib() {

        // A temporary override, which is -1 when unset, takes priority over the stored index while
        // painting.
        if (getTempLineOther() != -1) {
            return getTempLineOther();
        } else {
            return getLineOtherLib();
        }
    }


    @Override
    public int getPaintShadowLib() {
        if (getTempShadow() != -1) {
            return getTempShadow();
        } else {
            return getShadowAttLib();
        }
    }

    @Override
    public int getPaintThreeDLib() {
        if (getTempThreeD() != -1) {
            return getTempThreeD();
        } else {
            return getThreeDAttLib();
        }
    }

}
