package app.shape;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.Anchored;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.imagecache.ChartSheet;
import app.dalsavia.AppState;
import app.doc.util.TextEditor;
import app.doc.layout.BorderUtil;
import app.listformat.ShapeBorderAttributes;
import app.listformat.ListFormatUtil;
import app.shape.connector.PresetShape;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFilters;
import app.word.model.text.JalsaLioData;
import app.word.model.core.CellRef;
import app.word.model.core.DocumentModel;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

    protected transient DoorData document;
    protected transient AttrTable attrTable;
    transient double scale = 1d;
    transient int counter;
    private transient boolean boundsValid;
    protected transient Rectangle2D textBounds;
    private transient boolean altAttRow;
    private transient float lastX = Float.NaN;
    private transient float lastY = Float.NaN;
    private transient long oldOffset = -1;
    private transient byte alignment = 1;
    public transient boolean autoContentSize;
    private transient boolean alternatePaint;
    private transient int groupDepth;
    private static transient boolean firstRun;
    transient boolean tiled;
    protected transient boolean locked2;
    private transient boolean clipEnabled = true;
    private transient boolean moved = false;
    private transient Point2D.Float[] controlPoints;
    private transient ISolidObject parentObject;
    private transient ISolidObject childObject;
    private transient short cacheFlags;

    @Override
    public byte getWrapTextType() {
        // When no wrap type is stored, the host default is written back, so later reads get the
        // same value even if the default changes.
        int intValue = DoorsUtil.getIntAttr(attributes, 16306);
        if (!DoorsUtil.isIntSet(intValue)) {
            byte db = document.getHost().getShapeControl().getDefaults().getDefaultWrapType();
            setWrapTextType(db);
            return db;
        }
        return (byte) intValue;
    }
    @Override
    public void setLevelUp(float offsetFT) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16307, offsetFT, false);
    }

    @Override
    public float getLevelUp() {
        return getLevelUp(true);
    }
    /**
     * When the flag is true, a missing value is filled from the host default and written into the
     * attributes. When it is false, the default is returned without changing the object.
     */
    @Override
    public float getLevelUp(boolean UpDefValue) {
        float f = DoorsUtil.getFloatAttr(attributes, 16307);
        if (!DoorsUtil.isFloatSet(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelUp();
            if (UpDefValue) {
                setLevelUp(f);
            }
        }
        return f;
    }
    @Override
    public void setLevelDown(float value) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16308, value, false);
    }
    @Override
    public float getLevelDown() {
        return getLevelDown(true);
    }

    @Override
    public float getLevelDown(boolean downDefValue) {
        float f = DoorsUtil.getFloatAttr(attributes, 16308);
        if (!DoorsUtil.isFloatSet(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelDown();
            if (downDefValue) {
                setLevelDown(f);
            }
        }
        return f;
    }
    @Override
    public void setLevelLeft(float value) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16309, value, false);
    }
    @Override
    public float getLevelLeft() {
        return getLevelLeft(true);
    }

    @Override
    public float getLevelLeft(boolean isLift) {
        float f = DoorsUtil.getFloatAttr(attributes, 16309);
        if (!DoorsUtil.isFloatSet(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelLeft();
            if (isLift) {
                setLevelLeft(f);
            }
        }
        return f;
    }
    @Override
    public void setLevelRight(float value) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16310, value, false);
    }

    @Override
    public float getLevelRight() {
        return getLevelRight(true);
    }
    @Override
    public float getLevelRight(boolean isRight) {
        float f = DoorsUtil.getFloatAttr(attributes, 16310);
        if (!DoorsUtil.isFloatSet(f)) {
            f = document.getHost().getShapeControl().getDefaults().getDefaultLevelRight();
            if (isRight) {
                setLevelRight(f);
            }
        }
        return f;
    }

    @Override
    public void setPositionID(int value) {

        attributes = DoorsUtil.setIntAttr(attributes, 16311, value, false);
    }

    @Override
    public int getPositionID() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16311);
        // Integer.MAX_VALUE is the stored value meaning unset, and it reads as 0.
        if (intValue == Integer.MAX_VALUE) {
            return 0;
        }

        return intValue;
    }
    @Override
    public void setCanSelectInProtect(boolean allowSelect) {
        // Attribute 16430 is a bit set shared with setSeal. An unset value counts as 0 before a
        // bit is changed.
        int value = DoorsUtil.getIntAttr(attributes, 16430);
        if (!DoorsUtil.isIntSet(value)) {
            value = 0;
        }
        int isFlag = 0x01;
        if (allowSelect) {
            value |= isFlag;
        } else {
            // Only bit 0x01 is cleared. The mask also drops any bits above 0xFFFF.
            value &= (0xFFFF ^ isFlag);
        }
        attributes = DoorsUtil.setIntAttr(attributes, 16430, value, false);
    }
    @Override
    public boolean isCanSelectInProtect() {
        int value = DoorsUtil.getIntAttr(attributes, 16430);
        if (!DoorsUtil.isIntSet(value)) {
            return false;
        }
        if ((value & 0x01) == 0x01) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void setSeal(boolean seal) {
        int value = DoorsUtil.getIntAttr(attributes, 16430);
        if (!DoorsUtil.isIntSet(value)) {
            value = 0;
        }
        if (seal) {
            value = value | 2;
        } else {
            // Only bit 0x02 is cleared. 0xffd also drops any bits above 0xFFF, so other flags in
            // higher bits do not survive this call.
            value = value & 0xffd;
        }
        attributes = DoorsUtil.setIntAttr(attributes, 16430, value, false);
    }

    @Override
    public boolean isSeal() {
        int value = DoorsUtil.getIntAttr(attributes, 16430);
        if (!DoorsUtil.isIntSet(value)) {
            return false;
        }
        if ((value & 0x02) != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setNextSolidAddressInLink(int id) {
        attributes = DoorsUtil.setIntAttr(attributes, 16429, id, false);
    }

    @Override
    public int getNextSolidAddressInLink() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16429);
        // The unset value Integer.MAX_VALUE reads as -1, which getNextSolidInLink treats as no
        // next object.
        if (intValue == Integer.MAX_VALUE) {
            return -1;
        }

        return intValue;
    }

    @Override
    public void setNextSolidInLink(ISolidObject next) {
        int id;
        if (next == null) {
            // A null next object is stored as Integer.MAX_VALUE, so it reads back as -1.
            id = Integer.MAX_VALUE;
        } else {
            id = next.getColumnNumber();
        }
        setNextSolidAddressInLink(id);
    }

    @Override
    public ISolidObject getNextSolidInLink() {
        int id = getNextSolidAddressInLink();
        if (id == -1) {
            return null;
        }
        // The link holds the next object's column number, which is looked up in table 49.
        ISolidObject shape = (ISolidObject) document.getObject(49, id);
        return shape;
    }

    @Override
    public void setPreSolidInLink(ISolidObject sobj) {
        parentObject = sobj;
    }

    @Override
    public ISolidObject getNextSolidInLinkForRefer() {
        return childObject;
    }

    @Override
    public void setNextSolidInLinkForRefer(ISolidObject sobj) {
        childObject = sobj;
    }

    @Override
    public ISolidObject getPreSolidInLink() {
        return parentObject;
    }

    @Override
    public float getPageX() {
        return lastX;
    }

    @Override
    public void setPageX(float lastX) {
        this.lastX = lastX;
    }

    @Override
    public float getPageY() {
        return lastY;
    }

    @Override
    public void setPageY(float lastY) {
        this.lastY = lastY;
    }

    @Override
    public byte getCoordinateState() {
        return alignment;
    }

    @Override
    public void setCoordinateState(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public void setOldOffset(long oldOffset) {
        this.oldOffset = oldOffset;
    }

    @Override
    public long getOldOffset() {
        return oldOffset;
    }

    @Override
    public void setElrinorType(byte dtype) {

        attributes = DoorsUtil.setIntAttr(attributes, 16351, dtype, false);
    }


    @Override
    public byte getElrinorType() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16351);
        if (!DoorsUtil.isIntSet(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }



    @Override
    public void setElrinorLineNum(byte num) {

        attributes = DoorsUtil.setIntAttr(attributes, 16352, num, false);
    }


    @Override
    public byte getElrinorLineNum() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16352);
        if (!DoorsUtil.isIntSet(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }
    @Override
    public void setElrinorAutofitType(byte type) {
        // Types 1 and 2 combine. Requesting one while the other or 3 is already set gives 3, and
        // unknown values fall back to 0.
        byte elrinorType = getElrinorAutofitType();
        switch (type) {
            case 0:
                setElrinorAutofitType2Model((byte) 0);
                break;
            case 1:
                if (elrinorType != 2 && elrinorType != 3) {
                    setElrinorAutofitType2Model((byte) 1);
                } else {
                    setElrinorAutofitType2Model((byte) 3);
                }
                break;
            case 2:
                if (elrinorType != 1 && elrinorType != 3) {
                    setElrinorAutofitType2Model((byte) 2);
                } else {
                    setElrinorAutofitType2Model((byte) 3);
                }
                break;
            case 3:
                setElrinorAutofitType2Model((byte) 3);
                break;
            default:
                setElrinorAutofitType2Model((byte) 0);
                break;
        }
    }
    @Override
    public void setElrinorAutofitType2Model(byte type) {

        attributes = DoorsUtil.setIntAttr(attributes, 16364, type, false);

    }
    @Override
    public byte getElrinorAutofitType() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16364);
        if (!DoorsUtil.isIntSet(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }

    @Override
    public void setFTHeadStyle(byte type) {

        attributes = DoorsUtil.setIntAttr(attributes, 16365, type, false);

    }
    @Override
    public byte getFTHeadStyle() {

        int intValue = DoorsUtil.getIntAttr(attributes, 16365);
        if (!DoorsUtil.isIntSet(intValue)) {
            return 0;
        }

        return (byte) intValue;
    }
    @Override
    public boolean hasParentAttrs() {
        if (attrTable.getParentAttrs(getSolidAttRow(), getLevel()) != null) {
            return true;
        }
        return false;
    }
    @Override
    public void setTextX(float x) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16312, x, false);
    }

    @Override
    public float getTextX() {
        return DoorsUtil.getFloatAttr(attributes, 16312);
    }

    @Override
    public void setTextY(float y) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16313, y, false);
    }

    @Override
    public float getTextY() {
        return DoorsUtil.getFloatAttr(attributes, 16313);
    }

    @Override
    public void setTextWidth(float w) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16314, w, false);
    }

    @Override
    public float getTextWidth() {
        return DoorsUtil.getFloatAttr(attributes, 16314);
    }

    @Override
    public void setTextHeight(float h) {
        attributes = DoorsUtil.setFloatAttr(attributes, 16315, h, false);
    }

    @Override
    public float getTextHeight() {
        return DoorsUtil.getFloatAttr(attributes, 16315);
    }

    @Override
    public boolean isTextBoundsAvlid() {
        // Bounds count as valid when either dimension is positive, so a zero-width but tall
        // rectangle passes.
        if (textBounds != null && (textBounds.getWidth() > 0.0 || textBounds.getHeight() > 0.0)) {
            return true;
        }
        return false;
    }

    public boolean checkTextBounds(boolean check) {
        boolean bound = false;
        if (textBounds == null) {
            return bound;
        }
        if (textBounds.getWidth() > 0.0 || textBounds.getHeight() > 0.0) {
            bound = true;
        }
        if (!check) {
            return bound;
        }
        // bounds lying far off the page are treated as invalid
        if (Math.abs(textBounds.getY()) > 2500.0d || Math.abs(textBounds.getX()) > 2500.0d) {
            bound = false;
        }
        return bound;
    }

    @Override
    public void setIsMasterHolder(boolean b) {
        altAttRow = b;
        // Chart sheet data keeps its own copy of the flag, so it is updated along with the field.
        SolidContentInterface data = getDataByPointer();
        if (data instanceof ChartSheet) {
            ((ChartSheet) data).setMasterHolder(b);
        }
    }

    @Override
    public boolean isMasterHolder() {
        return altAttRow;
    }
    @Override
    public void setPGFreeTable(boolean ite) {
        attributes = DoorsUtil.setIntAttr(attributes, 16356, (ite ? 1 : 0), false);
    }
    @Override
    public boolean isPGFreeTable() {
        int intValue = DoorsUtil.getIntAttr(attributes, 16356);
        // Only a stored value of 1 counts as true, so an unset attribute reads as false.
        if (intValue == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setisOutline(boolean b) {
        this.boundsValid = b;
    }

    @Override
    public void setMasterHolder(boolean p) {
        altAttRow = p;
    }

    @Override
    public void justSave(AppState control, DoorData oldData, int oldOff, int id, boolean isReadyWrite,
                         int beginAddr) {
        // Nothing is written unless the control is currently saving.
        if (!(control.isSaving())) {
            return;
        }
        // Connected objects are saved first, each under its own column number, before this
        // object's data and shape pointers.
        Enumeration e = getConnector();
        if (e != null) {
            while (e.hasMoreElements()) {
                ISolidObject solid = (ISolidObject) e.nextElement();
                solid.justSave(control, oldData, oldOff, solid.getColumnNumber(), isReadyWrite, beginAddr);
            }
        }
        control.saveObject(document, 48, getDataPointer(), isReadyWrite, beginAddr);
        control.saveObject(document, 26, getShapePointer(), isReadyWrite, beginAddr);
        // When a write is ready, null is passed instead of this object.
        control.saveAttrOffset(oldData.size(), oldOff, id, isReadyWrite ? null : this);

        DoorsUtil.justSaveAttrs(attributes, control, document, isReadyWrite, beginAddr);
    }


    @Override
    public void setRecalcText(boolean b) {
        autoContentSize = b;
    }

    @Override
    public boolean getRecalcText() {
        return this.autoContentSize;
    }

    @Override
    public void setReverseColor(boolean p) {
        alternatePaint = p;
        // For objects with text content, the flag is also passed on to every object found in the
        // text range, so the nested objects paint the same way.
        if (ObjectRenderUtil.hasTextContent(this)) {
            JalsaLioData jalsaLio = (JalsaLioData) getDataByPointer();
            long start = jalsaLio.getStartOffset();
            long end = jalsaLio.getEndOffset();
            ISolidObject[] objs = BorderUtil.getSolidObjects(jalsaLio.getEditor().getDocument(), start, end);
            int len = objs == null ? 0 : objs.length;
            for (int i = 0; i < len; i++) {
                objs[i].setReverseColor(p);
            }
        }

    }

    @Override
    public boolean isReverseColor() {
        return alternatePaint;
    }


    @Override
    public void setWantDoLayout() {
        // The layout request bit is set only when no text-size recalculation is pending. Bits are
        // 0x01 layout, 0x02 text size and 0x04 content-size reset, and resetRecaltSate clears all
        // of them.
        if (!wantRecalTextSize()) {
            groupDepth = groupDepth | 0x01;
        }
    }

    @Override
    public void setWantRecalTextSize() {
        groupDepth = groupDepth | 0x02;
    }

    @Override
    public void setWantResetContentSize() {
        groupDepth = groupDepth | 0x04;
    }

    @Override
    public boolean wantResetContentSize() {
        if ((groupDepth & 0x04) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean wantDoLayout() {
        if ((groupDepth & 0x01) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean wantRecalTextSize() {
        if ((groupDepth & 0x02) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void resetRecaltSate() {
        groupDepth = 0;
    }
    @Override
    public final void setRecalc(boolean recalc) {
        // The value is stored in a static field, so it is shared by every ShapeObject instance.
        firstRun = recalc;
    }
    @Override
    public final boolean isWPRead() {
        return tiled;
    }
    @Override
    public final void setWPRead(boolean tiled) {
        this.tiled = tiled;
    }

    @Override
    public final boolean isMouseMove() {
        return locked2;
    }
    @Override
    public void setMouseMove(boolean b) {
        locked2 = b;
    }
    @Override
    public void setRecalPath(boolean recal) {
        clipEnabled = recal;

        // Asking for a path recalculation also drops the cached points, unless clearing has been
        // disabled.
        if (recal) {
            clearPoint();
        }
    }

    @Override
    public boolean getIsRecalPath() {
        return clipEnabled;
    }

    @Override
    public void setRecalPoint(boolean moved) {
        this.moved = moved;
    }

    @Override
    public boolean getRecalPoint() {
        return moved;
    }

    @Override
    public void clearPoint() {
        // Bit 0x02 of cacheFlags blocks clearing, so enableClearPoint(false) keeps the cached and
        // stored points across setRecalPath(true).
        boolean isCanClearPoint = (cacheFlags & 0x02) == 0;
        if (isCanClearPoint) {
            controlPoints = null;
            setSurroundPointsXByPointer(null);
        }
    }

    @Override
    public void enableClearPoint(boolean flag) {
        if (flag) {
            // Masking with 0xfffd clears only bit 0x02 and leaves the other flag bits as they are.
            cacheFlags = (short) (cacheFlags & 0xfffd);
        } else {
            cacheFlags = (short) (cacheFlags | 0x02);
        }
    }

    @Override
    public Point2D.Float[] getAllPoint(boolean needStore) {

        // The cached points are reused only when storing is requested, the path is not marked for
        // recalculation, a cache exists and no point recalculation is pending.
        if (!getIsRecalPath() && needStore && controlPoints != null && !getRecalPoint()) {
            return controlPoints;
        }

        float[] temp = (float[]) getSurroundPointsXByPointer();
        boolean isNewTableMode = false;
        // Layout type 2 triggers a check of the editor's layout mode. Mode 11 forces the stored
        // percent points to be used even when storing is requested.
        if (getLayoutType() == 2 && document != null && document.getHost() != null && document.getHost().getShapeControl() != null) {
            IShapeMediator medioator = document.getHost().getShapeControl().getMediator();
            if (medioator != null) {
                TextEditor editor = medioator.getWord();
                if (editor != null && editor.getDocument() != null) {
                    DocumentModel how = editor.getDocument();
                    isNewTableMode = how.getAttributes().getLayoutMode((CellRef) how) == 11;
                }
            }
        }
        // Stored surround points are transformed directly when the caller does not store, when the
        // object type is 0, or in the mode above. Otherwise the outline is rebuilt below.
        if (temp != null && (!needStore || getObjectType() == 0 || isNewTableMode)) {
            return transformPoints(temp);
        }

        boolean toCalc = true;
        ArrayList list = new ArrayList();
        AttrTable attr = getShareAttLib();
        int row = getFillAttRow();
        int idx = getFillAttLib();
        int gVal = getLineOtherLib();
        // Groups, and type 21 objects with neither attribute flag set, take their outline from
        // their direct children's points. Computing the outline from the shape itself is then
        // skipped, unless the group has no children.
        if ((getObjectType() == 21 && !CellAttributes3.isFlag(attr, row, gVal) && !CellAttributes3
                .isFlag(attr, row, idx)) || isGroup()) {
            ISolidObject[] children = getDirectChild();

            if (children != null) {
                for (ISolidObject obj : children) {
                    Point2D.Float[] pass = obj.getAllPoint(false);
                    list.add(pass);
                    toCalc = false;
                }
            }
        }

        if (toCalc) {

            AttrTable attrLibs = getShareAttLib();
            int aRow = getShadowAttRow();
            int aLib = getShadowAttLib();
            int fRow = getFillAttRow();
            int val = getLineOtherLib();

            float lineSize = ShapeBorderAttributes.getArrowScale(attrLibs, getLineAttRow(),
                    getLineAttLib());
            // Without this flag the stroke width is ignored and the outline is taken at zero line
            // size.
            if (!CellAttributes3.isFlag(attrLibs, fRow, val)) {
                lineSize = 0;
            }
            int level = ListFormatUtil.getListLevel(attrLibs, aRow, aLib);
            if (ObjectFilters.hasShadowOutline(this, level)) {
                Shape tempShape = ((PresetShape) getShapeByPointer()).getOutlinePath(this);
                Point2D.Float[] outline = AttLibUtil.getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, false);
                int markType = ListFormatUtil.getListMarkStyle(attrLibs, aRow, aLib);
                int nulType = ListFormatUtil.getListNumberStyle(attrLibs, aRow, aLib);
                Rectangle2D.Float rectBounds = getRectBounds(false);

                // The list level is passed incremented by one.
                Point2D.Float[][] table = AttLibUtil.computeArrowPoints(outline, level + 1, markType, nulType, rectBounds);
                int count = table == null ? 0 : table.length;
                for (int i = 0; i < count; i++) {
                    if (table[i] != null)
                        list.add(table[i]);
                }

            } else {
                int oRow = getThreeDAttRow();
                int oCol = getThreeDAttLib();
                // When the attribute at this row and column is not enabled, a single stroked
                // outline is returned at once and contour tracing is skipped. Only the storing
                // variant updates the saved surround points.
                if (!CellAttributes2.isEnabledAt(attrLibs, oRow, oCol)) {
                    Point2D.Float[] points = null;
                    if (needStore) {
                        Shape tempShape = ((PresetShape) getShapeByPointer())
                                .getOutlinePath(this);
                        points = AttLibUtil.getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, true);
                        updateSurroundPoints(points);
                    } else {
                        Shape tempShape = ((PresetShape) getShapeByPointer())
                                .getOutlinePath(this);
                        points = AttLibUtil
                                .getStrokedOutlinePoints(getFinalShape(tempShape), lineSize, false);
                    }
                    return points;
                }

                Point2D.Float[][] points = AttLibUtil.buildPointPairs(getThreeDShape());
                for (Point2D.Float[] poall : points) {
                    list.add(poall);
                }
            }
        }

        int len = list.size();
        Point2D.Float[][] polys = new Point2D.Float[len][];
        for (int i = 0; i < len; i++) {
            polys[i] = (Point2D.Float[]) list.get(i);
        }
        Point2D.Float[] result = null;
        if (needStore) {
            // The collected polygons are merged into one contour, with 10 passed as a parameter.
            // When storing, the result is also saved as the surround points.
            result = AttLibUtil.traceContourPoints(polys, 10, true);
            updateSurroundPoints(result);
        } else {
            result = AttLibUtil.traceContourPoints(polys, 10, false);
        }
        return result;
    }

    /**
     * Maps surround points given in percent of the shape size onto the page, applying flips and rotation.
     * Slots 0 and 1 of the result hold the minimum and maximum corners of the bounds.
     */
    private Point2D.Float[] transformPoints(float[] temp) {
        float startX = getX();
        float startY = getY();
        float scaleX = (getX2() - getX()) / 100f;
        float scaleY = (getY2() - getY()) / 100f;
        int len = temp.length;

        controlPoints = new Point2D.Float[len / 2 + 2];
        Point2D center = getFinalCenterPoint(1d, 1d, null);

        boolean toSwapHorizontal = isHorizontalFlip();
        boolean toSwapVertical = isVerticalFlip();
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        double radian = (getTotalAngle()) * Math.PI / 180;
        // The center is made relative to the shape origin so each point can be rotated about it,
        // then shifted back by the absolute center.
        float centerX = (float) center.getX() - startX;
        float centerY = (float) center.getY() - startY;

        int idx = 2;
        for (int i = 0; i < len; i = i + 2) {
            // Stored coordinates are percentages of the shape size, so each pair is scaled by
            // width/100 and height/100. For a 200-wide shape a stored x of 50 becomes 100 before
            // the center is subtracted.
            float offTTX = temp[i] * scaleX - centerX;
            float offTTY = temp[i + 1] * scaleY - centerY;
            // Flips mirror the offset about the center before rotation, so a flipped and rotated
            // shape rotates its mirrored outline.
            if (toSwapHorizontal) {
                offTTX = -offTTX;
            }
            if (toSwapVertical) {
                offTTY = -offTTY;
            }

            // Standard 2D rotation by the total angle in radians. At 90 degrees an offset of (10,
            // 0) becomes (0, 10).
            float tempSinX = (float) (Math.cos(radian) * offTTX - Math.sin(radian) * offTTY);
            float tempSinY = (float) (Math.cos(radian) * offTTY + Math.sin(radian) * offTTX);

            float tempX = (float) (tempSinX + center.getX());
            float tempY = (float) (tempSinY + center.getY());
            // Bounds are accumulated on truncated int values, so the min and max corners can
            // differ from the float points by less than one unit.
            minX = minX < (int) (tempX) ? minX : (int) (tempX);
            minY = minY < (int) (tempY) ? minY : (int) (tempY);
            maxX = maxX > (int) (tempX) ? maxX : (int) (tempX);
            maxY = maxY > (int) (tempY) ? maxY : (int) (tempY);

            // Points fill slots from index 2 on, because slots 0 and 1 are set to the bounds once
            // the loop ends. An odd-length input leaves its last value unread.
            controlPoints[idx] = new Point2D.Float(tempX, tempY);
            idx += 1;
        }
        controlPoints[0] = new Point2D.Float(minX, minY);
        controlPoints[1] = new Point2D.Float(maxX, maxY);
        // Clearing the flag lets the next getAllPoint call with needStore return this cached
        // array, provided path recalculation is also off.
        moved = false;
        return controlPoints;
    }

}
