package app.shape;

import app.barcode.ShapeEditor;
import app.comment2.JalsaLioTextDialog;
import app.doors.model.ClipUtils;
import app.editor.input.DocumentPane;
import app.editor.input.TextContent;
import app.layout4.CommandRunner;
import app.shape.connector.ConnectorShape;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import app.shape.edit.ArrowHelper;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDShape;
import app.view2.ContentView;
import doc.api.smartart.model.SmartArtData;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/*
 * Shape model that keeps selection state, connectors, text bounds and geometry.
 */
public class ShapeObject
    extends DoorObject
    implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable
{
    private transient float minDistance = Float.MAX_VALUE;
    protected int animationTarget = -1;
    protected float width;
    protected float height;
    protected float boundsX;
    protected float boundsY;
    protected int shapeKind = -1;
    public transient int fillAttIndex;
    public transient int threeDAttIndex;
    protected transient DoorData document;
    protected transient AttrTable attrTable;
    protected transient boolean visible = true;
    protected transient boolean pathDirty = true;
    transient int counter;
    public transient GeneralPath path;
    protected transient Rectangle2D textBounds;
    protected transient ThreeDShape boundsHelper;
    transient Object userData;
    transient boolean dirtyFlag;
    protected transient boolean resizing;
    private transient Point2D[] handles;
    private static transient boolean sharedFlag;
    protected transient boolean locked2;
    private transient boolean moved = false;
    protected transient ISolidObject[] childObjects;
    protected transient ArrayList absorbPoints;
    private transient byte[] rawData;
    private transient  float cachedRotateAngle = Float.NaN;
    private transient float cachedScale = -1.0F;


    @Override
    public void setSelected(ShapeView view, boolean selected) {
        ISolidObject parent = (ISolidObject)getParentObject();
        // A child with user data inside a selected group is not selected on its own when its
        // JalsaLio type is -2; the call returns before any state or mediator change.
        if (selected && this.userData != null && parent.isGroup() && getJalsaLio_Type() == -2) {
            return;
        }

        boolean canSelect = getCanSelect();
        // An object whose can-select attribute is off is always treated as a deselect, so a select
        // request on it runs the whole deselect path below.
        if (!canSelect){
        	selected = false;
        }
        setState((byte)(selected ? 1 : 0));
        if (view != null && view.getMediator() != null) {
            if (selected) {
                view.getMediator().addSelObj(this);
            } else {
                view.getMediator().removeSelObj(this);
            }
        }

        // Only in application type 1 is a pending anchor read from the document pane; while one is
        // pending, the stored previous positions of the selection are left untouched.
        String pendingBookmarkName = null;
        if (view != null && view.getAppType() == 1) {
        	pendingBookmarkName = ((DocumentPane) view.getMediator().getWord()).getPendingAnchor();
        }

        if (view != null && pendingBookmarkName == null
            && (view.getMediator() instanceof ShapeEditor)) {
            ISolidObject[] selObjs = view.getMediator().getSelectedObjects();
            // Previous positions are cleared for every selected object unless this call is
            // selecting a child of the one selected group; in that case the group keeps its stored
            // position.
            if (selObjs != null && (selObjs.length != 1 ||
                                    !selObjs[0].isGroup() ||
                                    !selected ||
                                    this.getParentObject() == null ||
                                    this.getParentObject() != selObjs[0]))
            {
                for (int i = 0; i < selObjs.length; i++) {
                    selObjs[i].setPreXandY(0.0f, 0.0f);
                }
            }
        }

        if (selected && this.getObjectType() != 20) {
            ISolidObject groupParent = BarcodeUtils.findGroup(this);
            if (groupParent != null) {
                // Selecting the group resets its previous position, so it is read first and
                // written back after the group is selected.
                float[] preXY = ((ShapeObject)groupParent).getPreXY();
                groupParent.setSelected(view, true);
                ((ShapeObject)groupParent).setPreXandY(preXY[0], preXY[1]);

                if (this.isJalsaLio() && !this.isJalsaLioCan() && groupParent instanceof GroupShape2) {
                	AppContext2 appContext = this.document.getData().getAppContext();
                	// With no text dialog open and option 902 enabled, the JalsaLio panel of the
                	// container is refreshed; otherwise command 16 runs instead.
                	if(JalsaLioTextDialog.current == null && appContext.getConfig().isEnabled(902)){
                		ISolidObject rootParent = (ISolidObject)getParentObject();
                		if(rootParent != null && rootParent.isJalsaLioCan()){
                			((JalsaLioShape)rootParent).updateJalsaLioPanel(appContext, true, false);
                		}
                	} else {
                		CommandRunner.execute(appContext, 16, null);
                	}
                }
            }
            else {
                // Without a group the root parent is selected instead, so selecting any nested
                // child also selects its outermost owner.
                groupParent = ShapeObjectUtils.getRootParent(this);
                if (groupParent != null) {
                    groupParent.setSelected(view, true);
                }
            }
        }
        else if (!selected && !AppContext2.suspended) {
            BarcodeUtils.onDeselected(view, this);
            this.setPaintBorder(true);
        }

        // JalsaLio data is released on deselect only when it is not being edited, so an open edit
        // keeps its data.
        if (!selected && this.getDataByPointer() instanceof SmartArtData) {
            SmartArtData sd = (SmartArtData)this.getDataByPointer();
            if (!sd.isEditing()) {
            	ClipUtils.release(this);
            }
        }
    }

    @Override
    public boolean isSelected() {
        return getState() != 0;
    }

    @Override
    public void setCanSelect(boolean canSelect) {
        // The attribute stores the inverse: 1 means off, 0 means on. An unset attribute reads as
        // true in the getter, so the default is on.
        int flag = canSelect ? 0 : 1;
        // putValue may return a different attribute row; it is stored through setShareAttLib so
        // later reads use the new row.
        int attRow = attrTable.putValue(getSolidAttRow(), getLevel(), -508, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean getCanSelect() {
        // An unset attribute means selectable; only an explicit value of 1 disables selection.
        int attValue = attrTable.getValue(getSolidAttRow(), getLevel(), -508);
        if (DoorsUtil.isSet(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setLayoutButtonVisible(boolean visible) {
        // Same encoding as the can-select flag, under attribute key -618: 1 hides the layout
        // button, and unset means visible.
        int flag = visible ? 0 : 1;
        int attRow = attrTable.putValue(getSolidAttRow(), getLevel(), -618, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean isLayoutButtonVisible() {
        int attValue = attrTable.getValue(getSolidAttRow(), getLevel(), -618);
        if (DoorsUtil.isSet(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setDrawSelectFlag(boolean drawSelectFlag) {
        // Attribute key -509 uses the same inverse encoding: 1 turns off drawing of the selection,
        // and unset means draw it.
        int flag = drawSelectFlag ? 0 : 1;
        int attRow = attrTable.putValue(getSolidAttRow(), getLevel(), -509, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean getDrawSelectFlag() {
        int attValue = attrTable.getValue(getSolidAttRow(), getLevel(), -509);
        if (DoorsUtil.isSet(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void setPopupMenuEnabled(boolean enabled) {
        // Attribute key -617 uses the same inverse encoding: 1 disables the popup menu, and unset
        // means enabled.
        int flag = enabled ? 0 : 1;
        int attRow = attrTable.putValue(getSolidAttRow(), getLevel(), -617, flag);
        setShareAttLib(attRow);
    }

    @Override
    public boolean isPopupMenuEnabled() {
        int attValue = attrTable.getValue(getSolidAttRow(), getLevel(), -617);
        if (DoorsUtil.isSet(attValue)) {
            return attValue != 1;
        }
        else {
            return true;
        }
    }

    @Override
    public void addConnector(ISolidObject connector) {
        // Connectors whose shape type fails the texture-type test are ignored and never recorded.
        if (!ShapeUtil.isTextureShapeType(connector.getShapeType())) {
            return;
        }

        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors;
        // The stored vector is cloned and written back whole, never changed in place, so any
        // holder of the old vector keeps seeing its old contents.
        connectors = getConnectorsByPointer();
        if (connectors != null && connectors instanceof Vector){
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
        }
        else {
            connectorsByPointer = new Vector<ISolidObject>();
        }
        // Duplicates are checked by identity; adding the same connector twice leaves the list
        // unchanged and skips the group refresh.
        for (int i = 0; i < connectorsByPointer.size(); i++) {
            if (connectorsByPointer.get(i) == connector) {
                return;
            }
        }
        connectorsByPointer.add(connector);
        setConnectorsByPointer(connectorsByPointer);
        // The enclosing group caches connector state, so it is refreshed after every change to the
        // list.
        GroupShape2 parent = BarcodeUtils.findGroup(this);
        if (parent != null) {
            parent.refreshConnectors();
        }
    }

    @Override
    public boolean removeConnector(ISolidObject connector) {
        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors = getConnectorsByPointer();
        // With no stored vector nothing is removed, false is returned and the group is not
        // refreshed.
        if (connectors != null && connectors instanceof Vector) {
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
            boolean b = connectorsByPointer.remove(connector);
            setConnectorsByPointer(connectorsByPointer);
            GroupShape2 parent = BarcodeUtils.findGroup(this);
            if (parent != null) {
                parent.refreshConnectors();
            }
            return b;
        }
        return false;
    }

    @Override
    public void removeAllConnector() {
        Vector<ISolidObject> connectorsByPointer = null;
        Vector<ISolidObject> connectors = getConnectorsByPointer();
        if (connectors != null && connectors instanceof Vector) {
            connectorsByPointer = (Vector<ISolidObject>)((Vector)connectors).clone();
        }
        else {
            return;
        }
        if (connectorsByPointer != null) {
            // Each connector that starts or ends on this shape is detached from it before the list
            // is emptied, so no connector keeps pointing here.
            for (int i = connectorsByPointer.size() - 1; i >= 0; i--) {
                ISolidObject connector = (ISolidObject)connectorsByPointer.get(i);
                // Every entry is assumed to hold a ConnectorShape2; any other shape type throws
                // ClassCastException here.
                ConnectorShape2 connectorShape = (ConnectorShape2)connector.getShapeByPointer();
                if (connectorShape.getStartAim() == this) {
                    connectorShape.setStartAim(connector, null);
                }
                if (connectorShape.getEndAim() == this) {
                    connectorShape.setEndAim(connector, null);
                }
            }
            connectorsByPointer.removeAllElements();
            setConnectorsByPointer(connectorsByPointer);
            GroupShape2 parent = BarcodeUtils.findGroup(this);
            if (parent != null) {
                parent.refreshConnectors();
            }
        }
    }

    @Override
    public Rectangle2D getConnectorBounds() {
        return this.getFinalShape().getBounds();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("sheet:" + getCellObjectSheet().hashCode() + ";id=");
        buf.append(getObjectID());
        buf.append(";appType=" + getApplicationType());
        buf.append(";column=" + getColumnNumber());
        buf.append(";hide=" + getHide());
        buf.append(";" + getLocationPoint());
        buf.append(";att " + getLevel() + "," + getFillAttLib() + "," + getLineAttLib() + "," +
                   getLineOtherLib() + "," + getShadowAttLib() + "," +
                   getThreeDAttLib() + ", " + getTextAttLib());
        buf.append(";" + getX() + "," + getY() + "," + getWidth() + "," + getHeight() + ",[" +
                   getStartColumn() + "," + getStartRow() + "," + getEndColumn() + "," + getEndRow() + "]");
        buf.append(";" + getStartCellHorScale() + "," + getStartCellVerScale() + "," + getEndCellHorScale() + "," + getEndCellVerScale());
        buf.append(";" + this.getShapeByPointer().getBookName() + "," + this.getShapeByPointer().getSheetID());
        buf.append(";" + super.toString());
        buf.append(";" + getName() + "," + this.getShapeByPointer());
        buf.append(";" + this.getDataByPointer());
        return buf.toString();
    }

    @Override
    public Rectangle2D.Float getRectBounds() {
        return getRectBounds(true);
    }

    @Override
    public Rectangle2D.Float getRectBounds(boolean needBounds) {
    	// Shape bounds are synchronised first so the pointer shape, or the local fields used when
    	// there is none, reflect the latest geometry.
    	syncShapeBounds();
        IBaseShape shapePointer = this.getShapeByPointer();
        if (shapePointer == null) {
            return new Rectangle2D.Float(this.boundsX, boundsY, width, height);
        }
        Rectangle2D.Float bounds = shapePointer.getRectBounds();
        // Flipped shapes keep negative width or height. They are normalised only when needBounds
        // is false; for example x=10, width=-4 becomes x=6, width=4.
        if (!needBounds && (bounds.width < 0 || bounds.height < 0)) {
            if (bounds.width < 0) {
                bounds.x = bounds.x + bounds.width;
                bounds.width = -bounds.width;
            }
            if (bounds.height < 0) {
                bounds.y = bounds.y + bounds.height;
                bounds.height = -bounds.height;
            }
        }
        return bounds;
    }

    @Override
    public Rectangle2D.Float getFinalRectBounds(Rectangle2D.Float rect, Point2D pos) {
        // This recentres rect on pos while keeping its size. For example a 4x2 rect at (0,0) with
        // pos (10,10) becomes the frame at (8,9).
        rect.setFrame(rect.getX() + pos.getX() - rect.getCenterX(),
                                  rect.getY() + pos.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
        return rect;
    }

    @Override
    public boolean moveByValue(float x, float y, float w, float h, int type) {
        // JalsaLio nodes cannot use move types 1 and 3; they are mapped to 0 and 2.
        if (getJalsaLio_NodeType() > 0) {
            if (type == 1) {
                type = 0;
            }
            if (type == 3){
                type = 2;
            }
        }
        // A locked position blocks the move unless the dirty flag forces it. Deltas all under
        // 0.001 count as no movement and return false.
        if ((getPositionLock() == 1 && !this.dirtyFlag) || (Math.abs(x) < 0.001 && Math.abs(y) < 0.001 && Math.abs(w) < 0.001 && Math.abs(h) < 0.001)) {
            return false;
        }
        boolean isResizing = this.resizing;
        boolean turnOff = false;

        // When the start delta equals the end delta on both axes, the shape is only translated,
        // not resized, so a size lock does not block it.
        if (Math.abs(x - w) < 0.001 && Math.abs(y - h) < 0.001) {
            turnOff = true;
        }

        if (this.isLockSize() && (turnOff == false) && !this.dirtyFlag) {
            return false;
        }


        if (turnOff) {
            this.locked2 = true;
        }

        // A resize starts here only if none is already open; isResizing records the earlier state
        // so that only the call which began the resize ends it.
        if (turnOff == false && !this.resizing) {
            this.beginResize();
        }

        IBaseShape shape = this.getShapeByPointer();
        shape.moveByValue(x, y, w, h, type);

        // The local bounds follow the pointer shape only outside a resize. The width gains w - x,
        // for example x=2, w=5 grows it by 3.
        if (!this.resizing) {
            this.boundsX += x;
            this.boundsY += y;
            this.width += w - x;
            this.height += h - y;
        }

        if (turnOff == false && !isResizing) {
            endResize();
            if (!this.dirtyFlag) {
                setShapeChanged(0);
            }
        }
        else {
            // Nested or translate calls mark the shape changed, except for a dirty connector type.
            if (!this.dirtyFlag || !ObjectRenderUtil.isConnectorType(this.getShapeType(), true)) {
                setShapeChanged(0);
            }
        }
        if (turnOff)
            if (this.boundsHelper != null && type == 0) {
                this.boundsHelper.setPivot(x, y);
            }
        // locked2 marks translation only for the length of this call and is always cleared before
        // returning.
        locked2 = false;
        this.moved = true;

        JalsaLioShape parent = BarcodeUtils.findJalsaLioShape(this);
        if (parent != null) {
            // A shape inside JalsaLio forces a path recalculation and clears the cached points of
            // the container.
            setRecalPath(true);
            parent.clearPoint();
        }
        return true;
    }

    @Override
    public Point2D[] getRotatePoint() {
        Rectangle2D bounds = ObjectRenderUtil.computeBounds(this, 1.0, 1.0, null, false,  true);

        double minX = bounds.getX();
        double minY = bounds.getY();
        double maxX = minX + bounds.getWidth();
        double maxY = minY + bounds.getHeight();

        Point2D[] points = ShapeUtils.getCornerPoints(minX,minY,maxX,maxY, this, null);

        // Content-type shapes use two handles and all others use four. The handle array is reused
        // across calls and rebuilt only when its length is wrong.
        if (ShapeUtil.isContentTypeCode(this.shapeKind, true)) {
            if (this.handles != null && this.handles.length != 2) {
                this.handles = null;
            }

            if (this.handles == null) {
                this.handles = new Point2D[2];
            }

            for (int i = 0; i < 2; i++) {
                if (this.handles[i] == null) {
                    this.handles[i] = new Point2D.Double();
                }
            }

            handles[0].setLocation(points[0]);
            handles[1].setLocation(points[1]);
        }
        else {
            if (this.handles != null && this.handles.length != 4) {
                this.handles = null;
            }
            if (handles == null) {
                handles = new Point2D[4];
            }

            for (int i = 0; i < 4; i++) {
                if (this.handles[i] == null){
                    this.handles[i] = new Point2D.Double();
                }
            }

            handles[0].setLocation(points[0]);
            handles[1].setLocation(points[1]);
            handles[2].setLocation(points[2]);
            handles[3].setLocation(points[3]);
        }

        // The corner points come from a pool and are returned to it once copied, so the returned
        // handles must not alias them.
        for (int i = points.length - 1; i >= 0; i--) {
            if (points[i] != null) {
                ShapeUtils.recyclePoint(points[i]);
            }
        }

        // The same array is returned on every call, so callers must copy it if they keep it past
        // the next call.
        return this.handles;
    }

    @Override
    public Point2D[] getFinalConnectPoint() {
        Point2D[] connectPoint = null;

        if (ShapeUtil.isGroupShapeType(this.shapeKind)) {
            connectPoint = ((ConnectorShape)this.getShapeByPointer()).getConnectPoint();

            // Connect points are rotated in place only when a view rotation is set.
            if (connectPoint != null && this.getViewRotateAngle() != 0.0f) {

                for (int i = 0; i < connectPoint.length; i++) {
                    connectPoint[i] = ObjectFilters.rotatePoint(connectPoint[i], this, false);
                }
            }
        }
        return connectPoint;
    }

    @Override
    public Shape getFinalShape() {
        // Type 20 objects take their outline from their parent as an arrow path and skip all
        // rotation handling.
        if (this.getObjectType() == 20) {
            ISolidObject tmp = (ISolidObject)getParentObject();
            return ArrowHelper.getArrowPath(tmp, this);
        }

        IBaseShape shape = this.getShapeByPointer();

        // The path is rebuilt when this shape changed, when none is cached, or when the preset
        // shape reports a dirty path. The preset cast assumes the shape is a PresetShape.
        if (this.isChanged() || this.path == null
            || ((PresetShape)shape).isPathDirty())
        {
            // Types 64 and 188 use the preset curve shape instead of the generic outline.
            if (shape.getType() == 64 || shape.getType() == 188) {
                this.path = ((PresetShape)shape).getCurveShape();
            }
            else {
                this.path = shape.getShape(this);
            }

            this.pathDirty = true;
            shape.setChanged(false);
            this.visible = false;
        }

        GeneralPath finalShape = this.path;

        // When the fill flag is set, the fill shape replaces the cached outline for the result.
        if (CellAttributes3.isFlag(this.attrTable, this.getFillAttRow(), this.fillAttIndex)) {
            finalShape = shape.getFillShape(this);
        }

        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        // While content is being edited, a type 7 content without the text flag still takes the
        // normal rotation path below.
        if (data != null && data.isEditing() && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            // Without && grouping, a JalsaLio shape takes this branch even with no parent or angle
            // difference.
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle() || this.isJalsaLio())
            {
                subShape = rotateShape(this, finalShape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0 && !this.isJalsaLio()) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    // The transform is shared, so it is set fully before use and the transformed
                    // shape is a new object.
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    // While editing, the total rotation is undone around the final centre, so the
                    // text stays upright inside rotated groups.
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return finalShape;
            }
        }

        subShape = rotateShape(this, finalShape);

        // Rotation is applied from this shape outward through each enclosing group, innermost
        // first.
        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    public Shape getTransformedShape(Shape shape){
    	if(shape == null){
    		return shape;
    	}
        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        // Unlike getFinalShape(Shape), this excludes content whose owner is JalsaLio from the
        // editing branch, so such shapes always get full group rotation.
        if (data != null && (data.isEditing() || (data instanceof TextContent && ((TextContent)data).isActive())) && !((ShapeObject)data.getSolidObject()).isJalsaLio() && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle())
            {
                subShape = rotateShape(this, shape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return shape;
            }
        }

        subShape = rotateShape(this, shape);

        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    @Override
    public Shape getFinalShape(Shape shape) {
    	if(shape == null){
    		return shape;
    	}
        Shape subShape = null;

        GroupShape2 parent = (GroupShape2)this.getGroup();

        SolidContentInterface data = this.getDataByPointer();

        if (data != null && (data.isEditing() || (data instanceof TextContent && ((TextContent)data).isActive())) && ((data.getContentType() == 7 &&
            CellAttributes.hasTextFlag(this.attrTable, this.getTextAttRow(), this.getTextAttLib())) || data.getContentType() != 7))
        {
            if (parent != null && this.getTotalAngle() != this.getViewRotateAngle())
            {
                subShape = rotateShape(this, shape);

                while (parent != null) {
                    subShape = rotateShape(parent, subShape);
                    parent = (GroupShape2)parent.getGroup();
                }

                double viewRotateAngle = this.getTotalAngle();

                if (viewRotateAngle != 0.0) {
                    Point2D centerPoint = this.getFinalCenterPoint(1.0, 1.0, null);
                    AffineTransform rotateTransform = ShapeObjectUtils.getSharedTransform();
                    rotateTransform.setToRotation(-viewRotateAngle * Math.PI / 180.0, centerPoint.getX(), centerPoint.getY());
                    subShape = rotateTransform.createTransformedShape(subShape);
                }

                return subShape;
            }
            else {
                return shape;
            }
        }

        subShape = rotateShape(this, shape);

        while (parent != null) {
            subShape = rotateShape(parent, subShape);
            parent = (GroupShape2)parent.getGroup();
        }

        return subShape;
    }

    @Override
    public GeneralPath getFinalShirrShape() {
        IBaseShape shape;

        // Type 20 objects get the arrow path from their parent, except during a resize.
        if (this.resizing || this.getObjectType() != 20) {
            GeneralPath shirrShape = null;

            if (ObjectRenderUtil.hasContentFlag(this)) {
                shape = this.getShapeByPointer();
                shirrShape = shape.getShape(((ContentView)this.getDataByPointer()).getContentModel().getHostObject());
            }
            else {
                shape = this.getShapeByPointer();
                shirrShape = shape.getShirrShape(this);
            }

            Shape tmpShape = null;

            tmpShape = rotateShape(this, shirrShape);

            for (GroupShape2 parent = (GroupShape2)this.getGroup(); parent != null;
                    parent = (GroupShape2)parent.getGroup()) {
                tmpShape = rotateShape(parent, tmpShape);
            }

            // A new path is returned each time, so callers may change it freely.
            return new GeneralPath(tmpShape);
        }
        else {
            ISolidObject tmp = (ISolidObject)getParentObject();
            return ArrowHelper.getArrowPath(tmp, this);
        }
    }

    @Override
    public void setTextSize(Rectangle2D textShape) {
        // The text bounds are stored relative to the shape origin after adjustment for text
        // direction. Equal input is ignored.
        if (textShape != null && !textShape.equals(this.textBounds)) {
            if (this.textBounds == null) {
                this.textBounds = new Rectangle2D.Float();
                this.textBounds.setRect(textShape.getX(), textShape.getY(),
                                        textShape.getWidth(), textShape.getHeight());
                this.setShowBoundsChanged(true);
                if (this.textBounds != null) {
                    this.changeTextSize(this.textBounds, true,
                                        this.getTextDirection());
                    this.textBounds.setFrame(this.textBounds.getX() -
                                             this.getX(),
                                             this.textBounds.getY() -
                                             this.getY(),
                                             this.textBounds.getWidth(),
                                             this.textBounds.getHeight());
                }
            }
            else {
                Rectangle2D tmp = (Rectangle2D)textShape.clone();
                this.changeTextSize(tmp, true, this.getTextDirection());
                tmp.setFrame(tmp.getX() - this.getX(), tmp.getY() - this.getY(),
                             tmp.getWidth(), tmp.getHeight());

                // Show-bounds-changed is raised only when the adjusted relative bounds actually
                // differ.
                if (!tmp.equals(this.textBounds)) {
                    this.textBounds.setRect(tmp.getX(), tmp.getY(),
                                            tmp.getWidth(), tmp.getHeight());
                    this.setShowBoundsChanged(true);
                }
                else {
                    this.setShowBoundsChanged(false);
                }
            }
        }
        else if (textShape == null) {
            // A null input clears the text bounds and always marks them changed; the block below
            // never runs because textBounds is null.
            this.textBounds = textShape;
            this.setShowBoundsChanged(true);
            if (this.textBounds != null) {
                this.changeTextSize(this.textBounds, true,
                                    this.getTextDirection());
                this.textBounds.setFrame(this.textBounds.getX() - this.getX(),
                                         this.textBounds.getY() - this.getY(),
                                         this.textBounds.getWidth(),
                                         this.textBounds.getHeight());
            }
        }
    }

}
