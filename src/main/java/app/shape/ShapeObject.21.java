package app.shape;

import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.Anchored;
import emo.doors.DoorObject;
import emo.doors.ConfigStore;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.format2.Binder;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.view.layout.DrawObject;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeObject extends DoorObject
        implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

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

    protected transient boolean pathDirty = true;

    protected transient BufferedImage cachedImage;

    transient int attrCacheF = -1;
    private transient BasicStroke stroke;
    transient boolean selected;
    private transient int attrRefV;


    protected transient boolean contentDirty;
    public transient boolean contentChanged;
    private transient boolean dirty2;

    private transient Binder fillInfo;
    private transient Binder lineInfo;
    protected transient Color fillColor;

    protected transient Color backColor;

    private transient boolean commentPointChange = true;
    private transient int cachedState2;
    private transient int commentPointY;
    private transient boolean checked = true;

    private transient int cellOffsetY;

    @Override
    public int removeAnimationPath(int removePath) {
        this.pathDirty = true;
        final int[] path = this.getAnimationPathByPointer();
        if (path != null) {
            // The removed path object is detached from its parent before the index list changes.
            final ISolidObject shape = (ISolidObject) this.document.getEntry(49, removePath);
            if (shape != null) {
                shape.setParentObject(null);
            }
            int length = path.length;
            if (length == 1) {
                this.setAnimationPathByPointer(null);
                return 0;
            }
            // The new array is one shorter on the assumption that removePath occurs exactly once.
            // A duplicate would leave a trailing 0, and an absent value would overflow the array.
            final int[] newPath = new int[--length];
            int m = 0;
            int res = -1;
            for (int i = 0; i < path.length; ++i) {
                if (removePath != path[i]) {
                    newPath[m++] = path[i];
                } else {
                    res = i;
                }
            }
            this.setAnimationPathByPointer(newPath);
            return res;
        }
        return -1;
    }

    @Override
    public ISolidObject getAnimationPath(final int index) {
        return (ISolidObject) this.document.getEntry(49, index);
    }

    @Override
    public boolean isToObjCenter() {
        return this.checked;
    }

    @Override
    public void setToObjCenter(final boolean checked) {
        this.checked = checked;
    }

    @Override
    public void changeAnimationPath(final ISolidObject shape) {
        // Acts only when both objects are type 20. The old index in the parent's path list is
        // replaced by the new shape's index, and then the old entry is removed from the document.
        if (this.getObjectType() == 20 && shape.getObjectType() == 20) {
            final int columnNumber = this.document.indexOfValue(49, shape);
            shape.setColumnNumber(columnNumber);
            shape.setParentObject(this);
            final int[] paths = ((ISolidObject) this.getParentObject())
                    .getAnimationPathByPointer();
            if (paths != null) {
                final int index = this.getColumnNumber();
                // Searches from the end and stops at the first match, so only one occurrence is
                // replaced.
                int i = paths.length - 1;
                while (i >= 0) {
                    if (paths[i] == index) {
                        paths[i] = columnNumber;
                        DoorsUtil.removeEntry(this.document, 49, index, this.document.size());
                        break;
                    } else {
                        --i;
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutPosition() {
        int flag = DoorsUtil.getIntAttr(this.attributes, 16021);
        if (!DoorsUtil.isSet(flag)) {
            flag = -1;
        }
        return flag;
    }

    @Override
    public void setTempFillColor(final Color color) {
        this.fillColor = color;
    }

    @Override
    public Color getTempFillColor() {
        return this.fillColor;
    }


    /**
     * An opaque fill gets alpha from the stored transparency percentage. For example, 25 gives
     * (100 − 25)/100·255 = 191. A colour that already carries alpha is kept as is, and a
     * percentage of 0 leaves the fill opaque.
     */
    protected void applyFillAlpha(Color fill) {
        if (fill != null && fill.getAlpha() == 255) {
            int alpha = CellAttributes3.getAlignment(this.attrTable, this.getFillAttRow(),
                    this.getFillAttLib());
            if (alpha != 0) {
                alpha = (int) ((100 - alpha) / 100.0f * 255.0f);
                fill = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), alpha);
            }
        }
        this.fillColor = fill;
    }

    @Override
    public void setTempLineColor(final Color color) {
        this.backColor = color;
    }

    @Override
    public void setLayoutPosition(final int position) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16021, position, false);
    }

    @Override
    public boolean isTemplateObj() {
        final int value = DoorsUtil.getIntAttr(this.attributes, 16025);
        if (DoorsUtil.isSet(value)) {
            return value != 0;
        }
        return false;
    }

    @Override
    public void setTemplateObj(final boolean isTemplete) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16025, isTemplete ? 1 : 0, false);
    }

    @Override
    public int getBodyIndex() {
        int flag = DoorsUtil.getIntAttr(this.attributes, 16022);
        // Only values 0 to 2 are valid body indexes. Anything larger, or an unset value, gives −1.
        if (!DoorsUtil.isSet(flag) || flag > 2) {
            flag = -1;
        }
        return flag;
    }

    @Override
    public void setBodyIndex(final int index) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16022, index, false);
    }

    @Override
    public void setCurrentPlayLayer(final int layer) {
        this.attrCacheF = layer;
    }

    @Override
    public int getCurrentPlaylayer() {
        return this.attrCacheF;
    }

    @Override
    public boolean isTransparency() {
        if (this.isGroup()) {
            return true;
        }
        if (CellAttributes3.isFlag(this.attrTable, this.getFillAttRow(),
                this.getPaintFillLib())) {
            if (CellAttributes3.getLevel(this.attrTable, this.getFillAttRow(),
                    this.getPaintFillLib()) != -1) {
                return false;
            }
            if (CellAttributes3.getAlignment(this.attrTable, this.getFillAttRow(),
                    this.getFillAttLib()) == 0) {
                return false;
            }
        }
        final SolidContentInterface data = this.getDataByPointer();
        switch (this.getObjectType()) {
            case 0: {
                final PictureObject po = (PictureObject) data;
                if (po != null) {
                    // Pictures count as transparent when they have no data or when they have a
                    // shadow colour.
                    return po.getShadowColor() != null;
                }
                return true;
            }
            case 1:
            case 2:
            case 5:
            case 7:
            case 10: {
                return true;
            }
            case 3:
            case 6:
            case 12: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public Rectangle2D.Float getObjectShapeBounds() {
        if (this.isJalsaLioCan()) {
            return this.getShowBounds(5);
        }
        return this.getBoundsByType(5);
    }

    private void drawArrow(final Graphics g, final double dx, final double dy,
                           final Point2D beingCommentedCenter, final int printSign) {
        final Graphics2D g2d = (Graphics2D) g;
        final int fillAttRow = this.getFillAttRow();
        final int otherColorIndex = this.getLineOtherLib();
        final DrawObject db = this.getParent();
        final AppContext2 context = AppContext2.getInstance(null);
        ColorPalette style;
        if (db == null) {
            style = context.getColorPalette(this.document);
        } else {
            style = db.getStyle();
        }
        if (style == null) {
            style = context.getDefaultColorPalette();
        }
        // The colour scheme table comes from the parent when one exists, otherwise from the
        // application context. The palette follows the same rule and falls back to the default
        // palette.
        final int[] scTable = (db == null) ? ShapeUtil.getSchemeTable(context) : db.getFlagArray();
        final Color color = this
                .getLineInfo().getColor(this.attrTable, fillAttRow,
                        otherColorIndex, style, 0, 2, scTable);
        if (color != null) {
            // When printing, the arrow is drawn in black
            g2d.setPaint(printSign != 0 ? Color.black : color);
        }
        // The 0.5 stroke is created once and reused for every arrow.
        if (this.stroke == null) {
            this.stroke = new BasicStroke(0.5f);
        }
        g2d.setStroke(this.stroke);
        final Shape arrow = this.getArrowShape(dx, dy, beingCommentedCenter);
        // Drawing and then filling paints both the outline, including the connecting line, and the
        // solid head.
        g2d.draw(arrow);
        g2d.fill(arrow);
    }

    @Override
    public void setCommentPointChange(final boolean commentPointChange) {
        this.commentPointChange = commentPointChange;
    }

    @Override
    public Shape getArrowShape(final double dx, final double dy, final Point2D commentPoint) {
        final ConfigStore optionTable = this.document.getData().getOptions().getConfigStore();
        SpreadsheetView view;
        if (this.document.duplicate() instanceof SheetModel2) {
            view = ((SheetModel2) this.document.duplicate()).getView();
        } else {
            view = optionTable.getWorkspace().getActiveView();
        }
        Object setting = null;
        if (view == null) {
            setting = null;
        } else {
            setting = optionTable.lookup(String.valueOf(view.getKeyPrefix()) + view.getKeySuffix());
        }
        // An empty path is returned whenever the view, the option setting or the sheet cannot be
        // found. Callers therefore always get a drawable, possibly empty, Shape.
        if (setting == null) {
            return new GeneralPath(new Polygon());
        }
        final SheetModel2 cs = view.getSheet(this.getShapeByPointer().getSheetID());
        if (cs == null) {
            return new GeneralPath(new Polygon());
        }
        final Vector r = cs.getMergedRanges();
        int mc = 0;
        CellRange merge = null;
        if (r != null) {
            mc = r.size();
        }
        final int commentRow = this.getCommentRow();
        int commentColumn = this.getCommentColumn();
        // Finds the merged range that holds the commented cell, if any. merge is reset to null
        // after each miss, so it ends non-null only on a hit.
        for (int i = 0; i < mc; ++i) {
            merge = (CellRange) r.get(i);
            if (merge != null && merge.contains(commentRow, commentColumn)) {
                break;
            }
            merge = null;
        }
        // When the cell is merged, the arrow points to the start column of the merged range.
        if (merge != null) {
            commentColumn = merge.getStartColumn();
        }
        // The anchor position is recomputed only after setCommentPointChange(true). Otherwise the
        // cached cachedState2 and commentPointY are reused.
        if (this.commentPointChange) {
            this.cachedState2 = SheetUtils.getColumnPosition(cs, 0, commentColumn);
            // The y position uses commentRow − 1, so the anchor lies at the row above the
            // commented row.
            this.commentPointY = SheetUtils.getRowPosition(cs, 0, commentRow - 1);
            this.commentPointChange = false;
        }
        // Right-to-left sheets mirror the x position
        if (cs.isRightToLeft()) {
            this.cachedState2 = cs.getTotalWidth() - this.cachedState2;
        }
        Point2D point = new Point2D.Double(this.cachedState2, this.commentPointY);
        final Point2D beingCommentedCenter = this.clipArrowPoint(this.cachedState2, this.commentPointY, this.getX(),
                this.getY(), this.getX2(), this.getY2());
        if (cs.isRightToLeft()) {
            this.cachedState2 = cs.getTotalWidth() - this.cachedState2;
        }
        // An x of −1 is the sentinel from clipArrowPoint meaning the anchor is inside the shape,
        // in which case no arrow is drawn.
        if (beingCommentedCenter.getX() == -1.0) {
            return new GeneralPath(new Polygon());
        }
        // Maps sheet coordinates into drawing coordinates as origin + value·scale, with
        // commentPoint as the origin and dx, dy as the scale.
        point.setLocation(commentPoint.getX() + point.getX() * dx,
                commentPoint.getY() + point.getY() * dy);
        beingCommentedCenter.setLocation(commentPoint.getX() + beingCommentedCenter.getX() * dx,
                commentPoint.getY() + beingCommentedCenter.getY() * dy);
        final Line2D.Double line = new Line2D.Double(point, beingCommentedCenter);
        // The arrow head is 8 units long and 3 units half-wide, scaled by dx and dy, so it keeps
        // its proportion when the view is zoomed.
        final double side = 8.0 * dx;
        final double high = 3.0 * dy;
        final double px = point.getX();
        final double py = point.getY();
        final double x1 = beingCommentedCenter.getX();
        final double y1 = beingCommentedCenter.getY();
        double x2 = 0.0;
        double y2 = 0.0;
        double x3 = 0.0;
        double y3 = 0.0;
        // Base corners of the arrow head at the comment point
        if (px != x1) {
            // Solves for the two base corners of the arrow head: points whose distance from the
            // tip (px, py) is sqrt(side² + high²) and whose distance from the far end is (line
            // length − side) combined with high. Subtracting the two circle equations leaves a
            // straight line x = k + k2·y, which is then put back into the first circle.
            final double k = (side * side + high * high - px * px - py * py
                    - ((Math.sqrt((px - x1) * (px - x1) + (py - y1) * (py - y1)) - side)
                    * (Math.sqrt((px - x1) * (px - x1) + (py - y1) * (py - y1)) - side)
                    + high * high - x1 * x1 - y1 * y1))
                    / 2.0 / (x1 - px);
            final double k2 = (py - y1) / (x1 - px);
            // Quadratic a·y² + b·y + c = 0 in y. Its two roots are the two base corners, one on
            // each side of the line. If the discriminant is negative, Math.sqrt yields NaN and the
            // corners become NaN.
            final double a = k2 * k2 + 1.0;
            final double b = 2.0 * k * k2 - 2.0 * k2 * px - 2.0 * py;
            final double c = k * k - 2.0 * k * px - (side * side + high * high - px * px - py * py);
            y2 = (Math.sqrt(b * b - 4.0 * a * c) - b) / 2.0 / a;
            x2 = k + k2 * y2;
            y3 = (-Math.sqrt(b * b - 4.0 * a * c) - b) / 2.0 / a;
            x3 = k + k2 * y3;
        } else {
            // With a vertical line, both base corners sit `side` units from the tip toward the far
            // end, and `high` units to the left and right. For example, with dx = dy = 1, a tip at
            // (50, 10) and the far end below it, the corners are (53, 18) and (47, 18).
            y3 = (y2 = ((py < y1) ? (py + side) : (py - side)));
            x2 = px + high;
            x3 = px - high;
        }
        final GeneralPath path = new GeneralPath();
        path.moveTo((float) x2, (float) y2);
        path.lineTo((float) x3, (float) y3);
        path.lineTo((float) point.getX(), (float) point.getY());
        path.closePath();
        path.append(line, false);
        return path;
    }

    // Returns (-1, -1) when the point lies inside the shape's rectangle
    private Point2D clipArrowPoint(final float x1, final float y1, final float cx0,
                                   final float cy0, final float cx1, final float cy1) {
        // For shape type 1 the arrow ends at a corner of the rectangle, chosen from where the
        // anchor lies: the top-left corner if the anchor is left of it, the top-right corner if
        // the anchor is above its bottom edge, otherwise the bottom-right corner. Other shape
        // types use the shape's centre point.
        if (this.getShapeType() == 1) {
            if (x1 >= cx0 && y1 >= cy0 && x1 < cx1 && y1 < cy1) {
                return new Point2D.Float(-1.0f, -1.0f);
            }
            if (cx0 > x1) {
                return new Point2D.Float(cx0, cy0);
            }
            if (cy1 > y1) {
                return new Point2D.Float(cx1, cy0);
            }
            return new Point2D.Float(cx1, cy1);
        } else {
            return this.getShapeByPointer().getCenterPoint();
        }
    }

    @Override
    public boolean isVisible() {
        // Comments, type 10, also show while they are being edited or are selected, even when they
        // are hidden or not set visible.
        if (this.getObjectType() == 10) {
            return (this.getCommentVisible() == 1 && this.getHide() == 0)
                    || this.isEditing() || this.isSelected();
        }
        return this.getHide() == 0;
    }

    @Override
    public void setFCReadFlag(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isFCReadFlag() {
        return this.selected;
    }

    @Override
    public void setFCGetImage(final boolean getImage) {
        this.dirty2 = getImage;
    }

    @Override
    public void setSizeChangeCount(final int count) {
        this.attrRefV = count;
    }

    @Override
    public int getSizeChangeCount() {
        return this.attrRefV;
    }

    @Override
    public void clearCustomAttr() {
        this.setShareAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getAttrType(), this.getShareAttIndex()), this.getAttrType()));
        this.setFillAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getFillAttRow(), this.fillAttIndex),
                this.getFillAttRow()));
        this.setLineAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getLineAttRow(), this.lineAttLib), this.getLineAttRow()));
        this.setLineOtherLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getFillAttRow(), this.lineOtherIndex),
                this.getFillAttRow()));
        this.setThreeDAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getThreeDAttRow(), this.threeDAttIndex),
                this.getThreeDAttRow()));
        this.setShadowAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getShadowAttRow(), this.shadowAttIndex),
                this.getShadowAttRow()));
        this.setTextAttLib(this.attrTable.addAttrRecord(
                this.attrTable.getAttrRecord(this.getTextAttRow(), this.textAttIndex), this.getTextAttRow()));
        this.setShapeType(1);
        this
                .setReflectAttLib(this.attrTable.addAttrRecord(
                        this.attrTable.getAttrRecord(this.getReflectAttRow(), this.reflectAttIndex),
                        this.getReflectAttRow()));
        this
                .setShineAttLib(this.attrTable.addAttrRecord(
                        this.attrTable.getAttrRecord(this.getShineAttRow(), this.shineAttIndex),
                        this.getShineAttRow()));
    }

    @Override
    public void clearAllAttr() {
        // Gives every attribute slot a new empty record in its row, in the same order as
        // clearCustomAttr.
        this.setShareAttLib(this.attrTable.addAttrRecord(null, this.getAttrType()));
        this.setFillAttLib(this.attrTable.addAttrRecord(null, this.getFillAttRow()));
        this.setLineAttLib(this.attrTable.addAttrRecord(null, this.getLineAttRow()));
        this.setLineOtherLib(this.attrTable.addAttrRecord(null, this.getFillAttRow()));
        this.setThreeDAttLib(this.attrTable.addAttrRecord(null, this.getThreeDAttRow()));
        this.setShadowAttLib(this.attrTable.addAttrRecord(null, this.getShadowAttRow()));
        this.setTextAttLib(this.attrTable.addAttrRecord(null, this.getTextAttRow()));
        this.setShapeType(1);
        this.setReflectAttLib(this.attrTable.addAttrRecord(null, this.getReflectAttRow()));
        this.setShineAttLib(this.attrTable.addAttrRecord(null, this.getShineAttRow()));
    }

    @Override
    public void setFirstPaint(final boolean firstPaint) {
        this.contentDirty = firstPaint;
    }

    @Override
    public boolean isFirstPaint() {
        return this.contentDirty;
    }

    @Override
    public void setFcNeedBool(final boolean fcNeedBool) {
        this.contentChanged = fcNeedBool;
    }

    @Override
    public boolean getFcNeedBool() {
        return this.contentChanged;
    }

    @Override
    public Binder getFillInfo() {
        if (this.fillInfo == null) {
            this.fillInfo = new Binder();
        }
        return this.fillInfo;
    }

    @Override
    public Binder getLineInfo() {
        if (this.lineInfo == null) {
            this.lineInfo = new Binder();
        }
        return this.lineInfo;
    }

    @Override
    public void setTextureChanged(final int flag) {
        // Flag 0 clears the fill cache and flag 1 clears the line cache. Both also drop the effect
        // image. Other values do nothing.
        if (flag == 0) {
            if (this.fillInfo != null) {
                this.fillInfo.clearCache();
            }
            this.clearEffectImage();
        } else if (flag == 1) {
            if (this.lineInfo != null) {
                this.lineInfo.clearCache();
            }
            this.clearEffectImage();
        }
    }

    @Override
    public void setHorAlignType(final byte type) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16297, type, false);
    }

    @Override
    public byte getHorAlignType() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16297);
        if (!DoorsUtil.isSet(result)) {
            final byte align = this.document.getData().getOptions().getLayoutDefaults().getHorAlignType();
            this.setHorAlignType(align);
            return align;
        }
        return (byte) result;
    }

    @Override
    public void setHorAlignTo(final byte alignTo) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16298, alignTo, false);
    }

    @Override
    public byte getHorAlignTo() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16298);
        if (!DoorsUtil.isSet(result)) {
            final byte alignTo = this.document.getData().getOptions().getLayoutDefaults().getHorAlignTo();
            this.setHorAlignTo(alignTo);
            return alignTo;
        }
        return (byte) result;
    }

    @Override
    public void setHorPercentValue(final float value) {
        this.attributes = DoorsUtil.setFloatAttr(this.attributes, 16699, value, false);
    }

    @Override
    public float getHorPercentValue() {
        final float result = DoorsUtil.getFloatAttr(this.attributes, 16699);
        if (!DoorsUtil.isFloatSet(result)) {
            final float value = this.document.getData().getOptions().getLayoutDefaults().getHorPercentValue();
            this.setHorPercentValue(value);
            return value;
        }
        return result;
    }

    @Override
    public void setVerPercentValue(final float value) {
        this.attributes = DoorsUtil.setFloatAttr(this.attributes, 16700, value, false);
    }

    @Override
    public float getVerPercentValue() {
        final float result = DoorsUtil.getFloatAttr(this.attributes, 16700);
        if (!DoorsUtil.isFloatSet(result)) {
            final float value = this.document.getData().getOptions().getLayoutDefaults().getVerPercentValue();
            this.setVerPercentValue(value);
            return value;
        }
        return result;
    }

    @Override
    public void setHorAlignNewType(final byte alignNew) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16701, alignNew, false);
    }

    @Override
    public byte getHorAlignNewType() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16701);
        if (!DoorsUtil.isSet(result)) {
            final byte value = this.document.getData().getOptions().getLayoutDefaults().getHorAlignNewType();
            this.setHorAlignNewType(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignNewType(final byte alignNew) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16703, alignNew, false);
    }

    @Override
    public byte getVerAlignNewType() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16703);
        if (!DoorsUtil.isSet(result)) {
            final byte value = this.document.getData().getOptions().getLayoutDefaults().getVerAlignNewType();
            this.setVerAlignNewType(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setNewHorAlignTo(final byte alignToNew) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16702, alignToNew, false);
    }

    @Override
    public byte getNewHorAlignTo() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16702);
        if (!DoorsUtil.isSet(result)) {
            final byte value = this.document.getData().getOptions().getLayoutDefaults().getNewHorAlignTo();
            this.setNewHorAlignTo(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setNewVerAlignTo(final byte aligntToNew) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16704, aligntToNew, false);
    }

    @Override
    public byte getNewVerAlignTo() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16704);
        if (!DoorsUtil.isSet(result)) {
            final byte value = this.document.getData().getOptions().getLayoutDefaults().getNewVerAlignTo();
            this.setNewVerAlignTo(value);
            return value;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignType(final byte alignType) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16299, alignType, false);
    }

    @Override
    public byte getVerAlignType() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16299);
        if (!DoorsUtil.isSet(result)) {
            final byte alignType = this.document.getData().getOptions().getLayoutDefaults().getVerAlignType();
            this.setVerAlignType(alignType);
            return alignType;
        }
        return (byte) result;
    }

    @Override
    public void setVerAlignTo(final byte alignTo) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16300, alignTo, false);
    }

    @Override
    public byte getVerAlignTo() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16300);
        if (!DoorsUtil.isSet(result)) {
            final byte alignTo = this.document.getData().getOptions().getLayoutDefaults().getVerAlignTo();
            this.setVerAlignTo(alignTo);
            return alignTo;
        }
        return (byte) result;
    }

    @Override
    public void setMovedByText(final boolean auto) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16301, auto ? 1 : 0, false);
    }

    @Override
    public boolean isMovedByText() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16301);
        if (!DoorsUtil.isSet(result)) {
            final boolean auto = this.document.getData().getOptions().getLayoutDefaults().isMovedByText();
            this.setMovedByText(auto);
            return auto;
        }
        return result == 1;
    }

    @Override
    public void setAnchorLock(final boolean allow) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16302, allow ? 1 : 0, false);
    }

    @Override
    public boolean isAnchorLock() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16302);
        if (!DoorsUtil.isSet(result)) {
            final boolean allow = this.document.getData().getOptions().getLayoutDefaults().isAnchorLock();
            this.setAnchorLock(allow);
            // After storing the default, this re-reads the attribute through a recursive call.
            // That call ends only if the value is now set.
            return this.isAnchorLock();
        }
        return result == 1;
    }

    @Override
    public void setAllowOverlap(final boolean allow) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16303, allow ? 1 : 0, false);
    }

    @Override
    public boolean isAllowOverlap() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16303);
        if (!DoorsUtil.isSet(result)) {
            final boolean allow = this.document.getData().getOptions().getLayoutDefaults().isAllowOverlap();
            this.setAllowOverlap(allow);
            return this.isAllowOverlap();
        }
        return result == 1;
    }

    @Override
    public void setTableLayout(final boolean allow) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16304, allow ? 1 : 0, false);
    }

    @Override
    public boolean isTableLayout() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16304);
        if (!DoorsUtil.isSet(result)) {
            final boolean allow = this.document.getData().getOptions().getLayoutDefaults().isTableLayout();
            this.setTableLayout(allow);
            return this.isTableLayout();
        }
        return result == 1;
    }

    @Override
    public void setLayoutType(final byte layoutType) {
        final int oldType = DoorsUtil.getIntAttr(this.attributes, 16305);
        // Switching away from layout type 1 or 2 to any other set type marks the path for
        // recalculation.
        if (DoorsUtil.isSet(layoutType) && (oldType == 1 || oldType == 2) && layoutType != 1
                && layoutType != 2) {
            this.setRecalPath(true);
        }

        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16305, layoutType, false);
    }

    @Override
    public byte getLayoutType() {
        final int result = DoorsUtil.getIntAttr(this.attributes, 16305);
        if (!DoorsUtil.isSet(result)) {
            final byte layoutType = this.document.getData().getOptions().getLayoutDefaults().getLayoutType();
            this.setLayoutType(layoutType);
            return layoutType;
        }
        return (byte) result;
    }

    @Override
    public void setWrapTextType(final byte wrapType) {
        this.attributes = DoorsUtil.setIntAttr(this.attributes, 16306, wrapType, false);
    }

}
