package app.clipboard;

import app.api.shape.CommentItem;
import app.api.shape.ShapeRef;
import app.jalsalio.JalsaLioData;
import app.tools.graphics.IShapeRange;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.model.attr.AttributeSink;
import app.shape.edit.AttLibUtil;
import app.shape.line.CurveLine;
import emo.file.ole.OleObject;
import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import tools.graphics.shape.ShapeBase;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The shape range the macro objects work on: the solid objects it was built with, the mediator
 * (shape controller) that edits them, the kind of range and, for a sheet's shapes, the sheet.
 * Each operation is handed to the mediator or to the objects themselves; single-value getters
 * read the first object.
 */
public class ShapeObject implements CommentItem, ShapeBase, ShapeRef, IShapeRange {
    private Object owner;
    private IShapeMediator mediator;
    private ISolidObject[] objects;
    private int kind;
    private Object sheet;

    public ShapeObject(Object owner, IShapeMediator mediator, ISolidObject[] objects, int kind) {
        this(owner, mediator, objects, kind, null);
    }

    public ShapeObject(Object owner, IShapeMediator mediator, ISolidObject[] objects, int kind, Object sheet) {
        this.owner = owner;
        this.mediator = mediator;
        this.objects = objects;
        this.kind = kind;
        this.sheet = sheet;
    }

    /** Whether the range holds a sheet's shapes (it was built with the sheet they stand on). */
    public boolean isInSheet() {
        return sheet != null;
    }

    public ISolidObject[] getSolidObjects() {
        return objects;
    }

    public ISolidObject[] getObjects() {
        return objects;
    }

    public void setObjects(ISolidObject[] objects) {
        this.objects = objects;
    }

    /**
     * The line and arrow format of the range, through the attribute controller over its objects.
     */
    public ShapeAttrController getLineFormat() {
        return new ShapeAttrController(mediator, objects, kind);
    }

    public String getName() {
        return objects[0].getName();
    }

    public void setName(String name) {
        objects[0].setName(name);
    }

    public float getWidth() {
        return objects[0].getWidth();
    }

    public float getHeight() {
        return objects[0].getHeight();
    }

    public void setWidth(float width) {
        for (ISolidObject object : objects) {
            object.setWidth(width);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public void setHeight(float height) {
        for (ISolidObject object : objects) {
            object.setHeight(height);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public int getObjectType() {
        return objects[0].getObjectType();
    }

    /**
     * The object id of the first object when it holds an embedded OLE object, -1 when it holds
     * none.
     */
    public long getObjectId() {
        if (objects[0].getDataByPointer() instanceof OleObject) {
            return objects[0].getObjectID();
        }
        return -1;
    }

    /** Whether the first object holds an embedded OLE object. */
    public boolean isOleObject() {
        return objects[0].getDataByPointer() instanceof OleObject;
    }

    /**
     * Whether the first object holds a chart: -1 (true) when its data is a chart object, else 0
     * (false), as the macro objects report a tri-state.
     */
    public int getHasChart() {
        return objects[0].getDataByPointer() instanceof app.chart.data.ChartObject ? -1 : 0;
    }

    /** Whether the first object is a JalsaLio (smart-art) object: -1 (true) or 0 (false). */
    public int getHasJalsaLio() {
        return objects[0].isJalsaLio() ? -1 : 0;
    }

    /** Whether the first object is a straight line (shape type 20, as the text flow reads it). */
    public boolean isLine() {
        return objects[0].getShapeType() == 20;
    }

    /** The pen pressures of the first object's ink stroke, in point order; null when it is no stroke. */
    public double[] getPressValues() {
        return objects[0] instanceof CurveLine ? ((CurveLine) objects[0]).loadPressures() : null;
    }

    /** Stores the pen pressures of the first object's ink stroke; nothing for other objects. */
    public void setPressValues(double[] values) {
        if (objects[0] instanceof CurveLine) {
            ((CurveLine) objects[0]).setPressures(values);
        }
    }

    /** Whether the first object is a picture. */
    public boolean isPicture() {
        return AttLibUtil.isPicture(objects[0]);
    }

    /**
     * The program id of the first object's embedded OLE object: the one it was stored with, else
     * the one its server registers; null when the object holds no OLE object.
     */
    public String getClassType() {
        if (!(objects[0].getDataByPointer() instanceof OleObject)) {
            return null;
        }
        OleObject ole = (OleObject) objects[0].getDataByPointer();
        String progId = ole.getProgId();
        return progId != null ? progId : ole.getOleProgID();
    }

    /** The top left corner of the first object. */
    public Point2D getLocation() {
        Rectangle2D.Float r = objects[0].getRectBounds();
        return new Point2D.Float(r.x, r.y);
    }

    /** Moves every object by dx and dy, keeping its size. */
    public void move(float dx, float dy) {
        for (ISolidObject object : objects) {
            Rectangle2D.Float r = object.getRectBounds();
            object.setBounds(r.x + dx, r.y + dy, r.width, r.height, mediator);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public boolean isFlippedHorizontally() {
        return objects[0].isHorizontalFlip();
    }

    public boolean isFlippedVertically() {
        return objects[0].isVerticalFlip();
    }

    /**
     * The range of the group that holds the first object, or null when it stands in no group.
     */
    public ShapeObject getParentGroup() {
        Object parent = objects[0].getParentObject();
        if (!(parent instanceof ISolidObject)) {
            return null;
        }
        return new ShapeObject(owner, mediator, new ISolidObject[] {(ISolidObject) parent}, kind, sheet);
    }

    public float getLeft() {
        return objects[0].getRectBounds().x;
    }

    public float getTop() {
        return objects[0].getRectBounds().y;
    }

    /** Moves every object so that its left edge is at left, keeping its size. */
    public void setLeft(float left) {
        for (ISolidObject object : objects) {
            Rectangle2D.Float r = object.getRectBounds();
            object.setBounds(left, r.y, r.width, r.height, mediator);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** Moves every object so that its top edge is at top, keeping its size. */
    public void setTop(float top) {
        for (ISolidObject object : objects) {
            Rectangle2D.Float r = object.getRectBounds();
            object.setBounds(r.x, top, r.width, r.height, mediator);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /**
     * Places every object between the corners (x1, y1) and (x2, y2); the macro objects pass the
     * corners (left, top, left + width, top + height).
     */
    public void setBounds(float x1, float y1, float x2, float y2) {
        for (ISolidObject object : objects) {
            object.setBounds(x1, y1, x2 - x1, y2 - y1, mediator);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public boolean contains(Point p) {
        for (ISolidObject object : objects) {
            if (object.getRectBounds().contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    public double getRotation() {
        return objects[0].getRotateAngle();
    }

    public void setRotation(double angle) {
        for (ISolidObject object : objects) {
            object.setRotateAngle((float) angle);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public void flipHorizontal() {
        for (ISolidObject object : objects) {
            object.setHorizontalFlip(!object.isHorizontalFlip());
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public void flipVertical() {
        for (ISolidObject object : objects) {
            object.setVerticalFlip(!object.isVerticalFlip());
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public String getAlternativeText() {
        return objects[0].getAlternativeText();
    }

    public void setAlternativeText(String text) {
        for (ISolidObject object : objects) {
            object.setAlternativeText(text);
        }
    }

    public String getTitle() {
        return objects[0].getAlternativeTextTitle();
    }

    public void setTitle(String title) {
        for (ISolidObject object : objects) {
            object.setAlternativeTextTitle(title);
        }
    }

    /** The objects' lock ratio flag is 1 when the aspect ratio is locked. */
    public boolean isLockRatio() {
        return objects[0].getLockRatio() != 0;
    }

    public void setLockRatio(boolean lock) {
        for (ISolidObject object : objects) {
            object.setLockRatio(lock ? 1 : 0);
        }
    }

    public boolean isEditing() {
        return objects[0].isEditing();
    }

    public boolean isVisible() {
        return objects[0].isVisible();
    }

    /** Shows (1) or hides (0) the objects as comments. */
    public void setVisibility(int visible) {
        for (ISolidObject object : objects) {
            object.setCommentVisible(visible);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** The text the first object holds; empty when it holds no text. */
    @Override
    public String getText() {
        SolidContentInterface content = objects[0].getDataByPointer();
        if (content instanceof JalsaLioData) {
            String text = ((JalsaLioData) content).getContentText();
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    /** Inserts the text at the end of the first object's text, before its closing mark. */
    @Override
    public void setText(String text) {
        SolidContentInterface content = objects[0].getDataByPointer();
        if (content instanceof JalsaLioData) {
            ((JalsaLioData) content).applyInsertText(text);
        }
    }

    /** Removes the first object's text, leaving its closing mark. */
    public void clearText() {
        SolidContentInterface content = objects[0].getDataByPointer();
        if (content instanceof JalsaLioData) {
            ((JalsaLioData) content).replaceSelection("");
        }
    }

    /** The text the first object holds, or null when it holds none. */
    public JalsaLioData getTextBody() {
        SolidContentInterface content = objects[0].getDataByPointer();
        return content instanceof JalsaLioData ? (JalsaLioData) content : null;
    }

    /** Whether the first object holds any text. */
    public boolean hasText() {
        return getText().length() > 0;
    }

    /**
     * The first object's left text margin in points, as its text attribute lib keeps it (the
     * shape format dialog reads it there too, ShapeAttrState.fetchMarginLeft); -1 when unset.
     */
    public float getMarginLeft() {
        return CellAttributes.getLeft(objects[0].getShareAttLib(), objects[0].getTextAttRow(),
                objects[0].getTextAttLib());
    }

    /** Sets every object's left text margin, in points. */
    public void setMarginLeft(float margin) {
        for (ISolidObject object : objects) {
            object.setTextAttLib(CellAttributes.setLeft(object.getShareAttLib(), object.getTextAttRow(),
                    object.getTextAttLib(), margin));
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** The first object's top text margin in points; -1 when unset. */
    public float getMarginTop() {
        return CellAttributes.getTop(objects[0].getShareAttLib(), objects[0].getTextAttRow(),
                objects[0].getTextAttLib());
    }

    /** Sets every object's top text margin, in points. */
    public void setMarginTop(float margin) {
        for (ISolidObject object : objects) {
            object.setTextAttLib(CellAttributes.setTop(object.getShareAttLib(), object.getTextAttRow(),
                    object.getTextAttLib(), margin));
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** The first object's right text margin in points; -1 when unset. */
    public float getMarginRight() {
        return CellAttributes.getRight(objects[0].getShareAttLib(), objects[0].getTextAttRow(),
                objects[0].getTextAttLib());
    }

    /** Sets every object's right text margin, in points. */
    public void setMarginRight(float margin) {
        for (ISolidObject object : objects) {
            object.setTextAttLib(CellAttributes.setRight(object.getShareAttLib(), object.getTextAttRow(),
                    object.getTextAttLib(), margin));
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** The first object's bottom text margin in points; -1 when unset. */
    public float getMarginBottom() {
        return CellAttributes.getBottom(objects[0].getShareAttLib(), objects[0].getTextAttRow(),
                objects[0].getTextAttLib());
    }

    /** Sets every object's bottom text margin, in points. */
    public void setMarginBottom(float margin) {
        for (ISolidObject object : objects) {
            object.setTextAttLib(CellAttributes.setBottom(object.getShareAttLib(), object.getTextAttRow(),
                    object.getTextAttLib(), margin));
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /**
     * The text direction of the first object: the mode its text attribute lib keeps (0 horizontal,
     * 1 to 4 the other directions), which the text frames write when their direction changes
     * (TextFrameObject.setTextDirection); -1 when unset.
     */
    public int getTextDirection() {
        return CellAttributes.getMode(objects[0].getShareAttLib(), objects[0].getTextAttRow(),
                objects[0].getTextAttLib());
    }

    /** Turns the text of every object that holds text to the direction. */
    public void setTextDirection(int direction) {
        for (ISolidObject object : objects) {
            SolidContentInterface content = object.getDataByPointer();
            if (content instanceof JalsaLioData) {
                ((JalsaLioData) content).setTextDirection(direction);
            }
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public boolean isSelected() {
        for (ISolidObject object : objects) {
            if (!object.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /** Selecting replaces the mediator's selection with the range; deselecting drops each object. */
    public void setSelected(boolean selected) {
        for (int i = 0; i < objects.length; i++) {
            if (selected) {
                mediator.select(objects[i], i == 0);
            } else {
                mediator.deSelect(objects[i]);
            }
        }
    }

    /** Selects the objects, adding them to the selection when addToSelection is set. */
    public void select(boolean addToSelection) {
        for (int i = 0; i < objects.length; i++) {
            mediator.select(objects[i], !addToSelection && i == 0);
        }
    }

    /**
     * Picks up the format of the first object, as the format painter does (groups count by their
     * members), for applyFormat to paste.
     */
    public void pickUpFormat() {
        mediator.copyFormatInfo(ShapeObjectUtils.flattenGroupArray(objects));
    }

    /**
     * Pastes the format picked up last (pickUpFormat) onto the objects, as the format painter's
     * paste does.
     */
    public void applyFormat() {
        mediator.pasteFormatInfo(objects);
    }

    /** Deletes the objects through the mediator, which deletes what is selected. */
    public void delete() {
        setSelected(true);
        mediator.deleteSelectObjects();
    }

    /**
     * Groups the objects through the mediator's group command, which works on the selection, and
     * returns the range of the group it leaves selected.
     */
    public ShapeObject group() {
        setSelected(true);
        mediator.setGroup();
        return new ShapeObject(owner, mediator, mediator.getSelectedObjects(), kind, sheet);
    }

    /** Ungroups the objects and returns the range of the members left selected. */
    public ShapeObject ungroup() {
        setSelected(true);
        mediator.setUnGroup();
        return new ShapeObject(owner, mediator, mediator.getSelectedObjects(), kind, sheet);
    }

    /** Aligns the objects' left edges with one another (alignment type 0 of the mediator). */
    public void alignLefts() {
        mediator.setAlign(objects, 0, 0, false);
    }

    /** Aligns the objects' horizontal centres with one another (alignment type 1). */
    public void alignCenters() {
        mediator.setAlign(objects, 1, 0, false);
    }

    /** Aligns the objects' right edges with one another (alignment type 2). */
    public void alignRights() {
        mediator.setAlign(objects, 2, 0, false);
    }

    /** Aligns the objects' top edges with one another (alignment type 3). */
    public void alignTops() {
        mediator.setAlign(objects, 3, 0, false);
    }

    /** Aligns the objects' vertical centres with one another (alignment type 4). */
    public void alignMiddles() {
        mediator.setAlign(objects, 4, 0, false);
    }

    /** Aligns the objects' bottom edges with one another (alignment type 5). */
    public void alignBottoms() {
        mediator.setAlign(objects, 5, 0, false);
    }

    /**
     * What the objects' horizontal position is measured from (the objects' horizontal align-to
     * value: 0 the margin, 1 the page, 2 the column).
     */
    public void setRelativeHorizontalPosition(int relative) {
        for (ISolidObject object : objects) {
            object.setHorAlignTo((byte) relative);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public int getRelativeHorizontalPosition() {
        return objects[0].getHorAlignTo();
    }

    /**
     * What the objects' vertical position is measured from (the objects' vertical align-to value:
     * 0 the margin, 1 the page, 2 the text).
     */
    public void setRelativeVerticalPosition(int relative) {
        for (ISolidObject object : objects) {
            object.setVerAlignTo((byte) relative);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    public int getRelativeVerticalPosition() {
        return objects[0].getVerAlignTo();
    }

    /** Whether the first object's anchor is locked to its paragraph. */
    public boolean isAnchorLocked() {
        return objects[0].isAnchorLock();
    }

    public void setAnchorLocked(boolean locked) {
        for (ISolidObject object : objects) {
            object.setAnchorLock(locked);
        }
    }

    /** The object id of the first object. */
    public int getShapeId() {
        return objects[0].getObjectID();
    }

    /**
     * The layout (wrap) type of the first object: 6 is an inline object, which keeps its place in
     * the text and has no position of its own.
     */
    public int getLayer() {
        return objects[0].getLayoutType();
    }

    /**
     * The range of the text box that the named object's text flows on to (the next box of its
     * link chain), or null when the object is not found or is the last box of its chain.
     */
    public ShapeObject getNextLinkedShape(String name) {
        ISolidObject object = findByName(objects, name);
        ISolidObject next = object != null ? object.getNextSolidInLink() : null;
        return next != null ? new ShapeObject(owner, mediator, new ISolidObject[] {next}, kind, sheet) : null;
    }

    /**
     * The range of the text box whose text flows on to the named object (the previous box of its
     * link chain), or null when the object is not found or is the first box of its chain.
     */
    public ShapeObject getPreviousLinkedShape(String name) {
        ISolidObject object = findByName(objects, name);
        ISolidObject previous = object != null ? object.getPreSolidInLink() : null;
        return previous != null ? new ShapeObject(owner, mediator, new ISolidObject[] {previous}, kind, sheet) : null;
    }

    /**
     * The object of objects that name names: either its plain name or its name and object id as
     * ShapeAttrController.getStartTargetName gives them ("Rect 12"); null when none does.
     */
    public static ISolidObject findByName(ISolidObject[] objects, String name) {
        if (objects == null || name == null) {
            return null;
        }
        for (ISolidObject object : objects) {
            String own = object.getName();
            if (own != null && (name.equals(own) || name.equals(own.concat(" " + object.getObjectID())))) {
                return object;
            }
        }
        return null;
    }

    /**
     * Moves each object's start point by dx1 and dy1 and its end point by dx2 and dy2 (the
     * object's own plain move, type 0); equal deltas move the object without changing its size.
     */
    public void moveByValue(float dx1, float dy1, float dx2, float dy2) {
        for (ISolidObject object : objects) {
            object.moveByValue(dx1, dy1, dx2, dy2, 0);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /**
     * Whether the objects still stand in the mediator's model: each object, or the top group
     * that holds it, is among the model's current objects. A deleted object is not.
     */
    public boolean exists() {
        ISolidObject[] current = mediator.getModel().getCurrentObjects();
        if (current == null) {
            return false;
        }
        for (ISolidObject object : objects) {
            Object top = object;
            while (top instanceof ISolidObject && ((ISolidObject) top).getParentObject() != null) {
                top = ((ISolidObject) top).getParentObject();
            }
            boolean found = false;
            for (ISolidObject c : current) {
                if (c == top) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first object's layer index: its place in its model's drawing order, 0 the bottom
     * (ShapeModel.getLayer).
     */
    public int getLayerIndex() {
        return mediator.getModel().getLayer(objects[0]);
    }

    /** Shows the objects (visible) or hides them. */
    public void setVisible(boolean visible) {
        for (ISolidObject object : objects) {
            object.setHide(visible ? 0 : 1);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /**
     * The shape type of the first object (the drawing record's shape type: 1 rectangle, 2 rounded
     * rectangle, 3 ellipse, 75 picture frame ...).
     */
    public int getShapeType() {
        return objects[0].getShapeType();
    }

    /** Whether the first object is printed (its print mode, 1 when unset, is 1). */
    public boolean isPrintObject() {
        return objects[0].getPrintMode() == 1;
    }

    /** Prints the objects (print mode 1) or leaves them out of print (0). */
    public void setPrintObject(boolean print) {
        for (ISolidObject object : objects) {
            object.setPrintMode(print ? 1 : 0);
        }
    }

    /** The bottom right corner of the first object (getLocation gives the top left one). */
    public Point2D getEndPoint() {
        Rectangle2D.Float r = objects[0].getRectBounds();
        return new Point2D.Float(r.x + r.width, r.y + r.height);
    }

    /** Whether the objects may be deleted (their delete mode, 1 when unset, is not 0). */
    public boolean getCanDelete() {
        return objects[0].getDeleteMode() != 0;
    }

    public void setCanDelete(boolean canDelete) {
        for (ISolidObject object : objects) {
            object.setDeleteMode(canDelete ? 1 : 0);
        }
    }

    /** Locks the objects' position (position lock 1, which stops their moves) or frees it (0). */
    public void setLockPosition(boolean lock) {
        for (ISolidObject object : objects) {
            object.setPositionLock(lock ? 1 : 0);
        }
    }

    /** Whether the first object draws its selection points (its draw-select flag). */
    public boolean isSelectedPointVisible() {
        return objects[0].getDrawSelectFlag();
    }

    public void setSelectedPointVisible(boolean visible) {
        for (ISolidObject object : objects) {
            object.setDrawSelectFlag(visible);
        }
    }

    /**
     * Scales each object's height to percent of its present height, or of its picture's original
     * height when relativeToOriginal is set and the object is a picture (the size a picture is
     * reset to).
     */
    public void scaleHeight(int percent, boolean relativeToOriginal) {
        for (ISolidObject object : objects) {
            float base = relativeToOriginal && AttLibUtil.isPicture(object) ? object.getOriheight() : object.getHeight();
            object.setHeight(base * percent / 100f);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** Scales each object's width as scaleHeight scales the height. */
    public void scaleWidth(int percent, boolean relativeToOriginal) {
        for (ISolidObject object : objects) {
            float base = relativeToOriginal && AttLibUtil.isPicture(object) ? object.getOriwidth() : object.getWidth();
            object.setWidth(base * percent / 100f);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** Changes every object to the shape type. */
    public void changeType(int type) {
        for (ISolidObject object : objects) {
            object.changeType(type);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    /** Whether the first object is a group. */
    public boolean isGroup() {
        return objects[0].isGroup();
    }

    /** Whether the first object is an ink mark. */
    public boolean isInkMark() {
        return objects[0].isInkMark();
    }

    /** Whether the objects may be grouped. */
    public boolean isCanGroup() {
        return objects[0].isCanGroup();
    }

    public void setCanGroup(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanGroup(value);
        }
    }

    /** Whether the objects' size is locked. */
    public boolean isLockSize() {
        return objects[0].isLockSize();
    }

    public void setLockSize(boolean value) {
        for (ISolidObject object : objects) {
            object.setLockSize(value);
        }
    }

    /** Whether the objects' position is locked. */
    public boolean isLockLocation() {
        return objects[0].isLockLocation();
    }

    public void setLockLocation(boolean value) {
        for (ISolidObject object : objects) {
            object.setLockLocation(value);
        }
    }

    /** Whether the objects may be flipped. */
    public boolean isCanFlip() {
        return objects[0].isCanFlip();
    }

    public void setCanFlip(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanFlip(value);
        }
    }

    /** Whether the objects may be rotated. */
    public boolean isCanRotate() {
        return objects[0].isCanRotate();
    }

    public void setCanRotate(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanRotate(value);
        }
    }

    /** Whether the objects may be copied. */
    public boolean isCanCopy() {
        return objects[0].isCanCopy();
    }

    public void setCanCopy(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanCopy(value);
        }
    }

    /** Whether the objects may be selected while their sheet is protected. */
    public boolean isCanSelectInProtect() {
        return objects[0].isCanSelectInProtect();
    }

    public void setCanSelectInProtect(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanSelectInProtect(value);
        }
    }

    /** Whether the objects may be selected. */
    public boolean getCanSelect() {
        return objects[0].getCanSelect();
    }

    public void setCanSelect(boolean value) {
        for (ISolidObject object : objects) {
            object.setCanSelect(value);
        }
    }

    /** Whether the objects are seals. */
    public boolean isSeal() {
        return objects[0].isSeal();
    }

    public void setSeal(boolean value) {
        for (ISolidObject object : objects) {
            object.setSeal(value);
        }
    }

    /** Whether the objects show their popup menu. */
    public boolean isPopupMenuEnabled() {
        return objects[0].isPopupMenuEnabled();
    }

    public void setPopupMenuEnabled(boolean value) {
        for (ISolidObject object : objects) {
            object.setPopupMenuEnabled(value);
        }
    }

    /** Whether the objects show their layout button. */
    public boolean isLayoutButtonVisible() {
        return objects[0].isLayoutButtonVisible();
    }

    public void setLayoutButtonVisible(boolean value) {
        for (ISolidObject object : objects) {
            object.setLayoutButtonVisible(value);
        }
    }

    /** The plug-in id of the objects. */
    public int getPlugID() {
        return objects[0].getPlugID();
    }

    public void setPlugID(int value) {
        for (ISolidObject object : objects) {
            object.setPlugID(value);
        }
    }

    /** The plug-in sub id of the objects. */
    public int getPlugSubID() {
        return objects[0].getPlugSubID();
    }

    public void setPlugSubID(int value) {
        for (ISolidObject object : objects) {
            object.setPlugSubID(value);
        }
    }

    /** The print count of the objects. */
    public int getPrintCount() {
        return objects[0].getPrintCount();
    }

    public void setPrintCount(int value) {
        for (ISolidObject object : objects) {
            object.setPrintCount(value);
        }
    }

    /** The hash of the objects' picture. */
    public byte[] getPictureHashValue() {
        return objects[0].getPictureHashValue();
    }

    public void setPictureHashValue(byte[] value) {
        for (ISolidObject object : objects) {
            object.setPictureHashValue(value);
        }
    }

    /** Whether the objects drag by half steps (their half drag value, 1 when unset, is not 0). */
    public boolean getHalfDrag() {
        return objects[0].getHalfDrag() != 0;
    }

    public void setHalfDrag(boolean value) {
        for (ISolidObject object : objects) {
            object.setHalfDrag(value ? 1 : 0);
        }
    }

    /** The native handle of the first object (set with setNativeHandle on every object). */
    public int getNativeHandle() {
        return objects[0].getNativeHandle();
    }

    public void setNativeHandle(int handle) {
        for (ISolidObject object : objects) {
            object.setNativeHandle(handle);
        }
    }

    /** Locks the objects' content (content lock value 1) or frees it (0). */
    public void setContentLock(boolean value) {
        for (ISolidObject object : objects) {
            object.setContentLock(value ? 1 : 0);
        }
    }

    /** The attribute set of the objects that holds their fill (set 0 of get/setAttributes). */
    public static final int FILL_ATTRIBUTES = 0;

    /**
     * The first object's attribute set as a format the macros edit and hand back to
     * setAttributes. Set 0 is the fill: its fill type (spacingRule: -2 none, -1 solid, 0
     * gradient, 2 pattern, as the macros' FillFormat reads it), colours, transparency and gradient, as
     * StyleUtils reads a fill row.
     */
    public AttributeSink getAttributes(int set) {
        checkAttributeSet(set);
        ISolidObject object = objects[0];
        return StyleUtils.readStyleInto(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), null, null, 1);
    }

    /**
     * Writes the format (as getAttributes gives it) into every object's attribute set: each
     * object's attribute table gets the fill as a new fill lib, which the object then takes.
     */
    public void setAttributes(AttributeSink attributes, int set) {
        checkAttributeSet(set);
        for (ISolidObject object : objects) {
            int lib = StyleUtils.applyStyleFlags((FormatAttributes) attributes, object.getShareAttLib(), object.getFillAttRow());
            object.setFillAttLib(lib);
        }
        mediator.fireChangeEvent(objects, 0);
    }

    private static void checkAttributeSet(int set) {
        // Only the fill (set 0) is read and written as a format here.
        if (set != FILL_ATTRIBUTES) {
            throw new IllegalArgumentException("attribute set " + set);
        }
    }
}
