/*
 * Undoable command that applies an edit to a group of slide layouts through the document and rolls
 * it back. Construction records each layout's id and its order, taken from the document for shared
 * layouts and from the parent layout otherwise. Redo snapshots the document's width, height, type
 * and flag arrays and wrap flags, then writes the values held by this command. Undo restores the
 * orders and the snapshot. Both sides dispatch a refresh when the viewport is idle and post a
 * slide event carrying the shape ids, orders and layouts.
 */
package app.command2;

import app.view.layout.event.SlideEvent;
import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;

public final class ShapeArrayAction extends Command {

    private DocumentModel owner;
    private SlideLayout[] shapes;
    private int[] shapeIds;
    private int[] shapeOrders;
    private boolean isArray;
    private int[] oldLeft;
    private int[] oldRight;
    private int[] savedTypes;
    private int[] savedFlags;
    private boolean applied;
    private SlideLayout firstShape;
    private SlideLayout secondShape;
    private int savedLeft;
    private int savedRight;
	private boolean keepState;
	
    private int savedWidth;
    private int savedHeight;
    private boolean savedFlag1; // 保存数组单元格水平方向的排列标识
    private boolean savedFlag2; // 保存数组单元格垂直方向的排列标识
    private boolean wrapFlag; // 重做数组单元格水平方向的排列标识
    private boolean wrapFlag2; // 重做数组单元格垂直方向的排列标识

    /**
     * Single-layout form, in which sharing is read from the layout itself.
     */
    public ShapeArrayAction(DocumentModel owner, SlideLayout shape,
			int[] oldLeft, int[] oldRight, int savedLeft, int savedRight) {
		this(owner, new SlideLayout[] { shape }, shape.isSharedLayout(), oldLeft, oldRight, savedLeft, savedRight);
	}
	
    public ShapeArrayAction(
    	DocumentModel owner,
    	SlideLayout shape,
		int[] oldLeft, int[] oldRight, int savedLeft, int savedRight, boolean keepState) {
    	// keepState is set after delegating because the delegate resets it to false. When true, it
    	// stops release from detaching the layouts.
    	this(owner, new SlideLayout[] { shape }, shape.isSharedLayout(), oldLeft, oldRight, savedLeft, savedRight);
    	this.keepState = keepState;
    }

    public ShapeArrayAction(DocumentModel owner,
			SlideLayout[] shapes, boolean shared, int[] left, int[] right, int savedLeft, int savedRight) {
        this.owner = owner;
        this.shapes = shapes;
        this.shapeIds = new int[shapes.length];
        if (shared) {
            this.shapeOrders = owner.getShapeOrders(shapes);
        } else {
            this.shapeOrders = new int[shapes.length];
        }
        for (int i = 0; i < shapes.length; i++) {
            shapeIds[i] = shapes[i].getId();
            if (!shared) {
                shapeOrders[i] = shapes[i].getParentLayout().getOrderOf(
                    shapes[i].getId());
            }
        }
        this.isArray = shared;
        this.oldLeft = left;
        this.oldRight = right;
        this.savedLeft = savedLeft;
        this.savedRight = savedRight;
        // The wrap flags in force at construction are the ones redo writes back.
        this.wrapFlag = owner.isWrapFlag();
        this.wrapFlag2 = owner.isWrapFlag2();
		this.keepState = false;
    }

    /**
     * This form keeps no value arrays. oldLeft and oldRight start null, savedLeft and savedRight
     * start at 0 and both wrap flags are false. Redo therefore writes zero width and height, false
     * wrap flags and arrays built from the two layouts' ids.
     */
    public ShapeArrayAction(DocumentModel owner, SlideLayout[] shapes,
			boolean shared, SlideLayout first, SlideLayout second) {
        this.owner = owner;
        this.shapes = shapes;
        this.shapeIds = new int[shapes.length];
        if (shared) {
            this.shapeOrders = owner.getShapeOrders(shapes);
        } else {
            this.shapeOrders = new int[shapes.length];
        }
        for (int i = 0; i < shapes.length; i++) {
            shapeIds[i] = shapes[i].getId();
            if (!shared) {
                shapeOrders[i] = shapes[i].getParentLayout().getOrderOf(
                    shapes[i].getId());
            }
        }
        this.isArray = shared;
        firstShape = first;
        secondShape = second;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = true;
        // The snapshot is retaken on every redo, so undo returns to the state just before the
        // latest redo.
        savedWidth = owner.getWidth();
        savedHeight = owner.getHeight();
        savedTypes = owner.getShapeTypes();
        savedFlags = owner.getShapeFlags();
        savedFlag1 = owner.isWrapFlag();
        savedFlag2 = owner.isWrapFlag2();
        SlideUtils.prepareLayouts(shapes, 3);
        owner.beginShapeEdit(shapes);
        // The arrays are built only when both are null, and once built they persist for later
        // redos. A null first or second layout leaves its side null.
        if (oldLeft == null && oldRight == null) {
            if (firstShape != null) {
                oldLeft = new int[]{firstShape.getId()};
            }
            if (secondShape != null) {
                oldRight = new int[]{secondShape.getId()};
            }
        }
        // savedLeft and savedRight are written as the document's width and height.
        owner.setWidth(savedLeft);
        owner.setHeight(savedRight);
        owner.setLeftValues(oldLeft);
        owner.setRightValues(oldRight);
        owner.setWrapFlag(this.wrapFlag);
        owner.setWrapFlag2(this.wrapFlag2);
        SlideEditorPanel panel = owner.getViewport();
        if (panel != null && !panel.isRunning()) {
        	owner.getProxy().getDispatcher().dispatch(
        	296, -3, -1, null);
        }
        SlideEvent event = new SlideEvent(owner,
            (isArray ? 109 : 127));
        event.setShapeIds(shapeIds);
        event.setIndexes(shapeOrders);
        event.setShapes(shapes);
        owner.setActionSink(event);
        if (owner.getViewMode() != 5) {
            owner.refreshStatus();
        }
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applied = false;
        for (int i = 0; i < shapes.length; i++) {
            // Shared layouts get their order back through the document. Others get it back in
            // their parent layout, when there is one, and are then removed from the document by
            // id.
            if (isArray) {
                owner.setShapeOrder(shapeIds[i], shapeOrders[i], true);
            } else {
                SlideLayout layout = shapes[i].getParentLayout();
                if (layout != null) {
                    layout.restoreOrder(shapeIds[i], shapeOrders[i]);
                }
                owner.removeShapeById(shapeIds[i]);
            }
        }
        owner.setWidth(savedWidth);
        owner.setHeight(savedHeight);
        // The type and flag snapshots are written back through the left and right value setters.
        owner.setLeftValues(savedTypes);
        owner.setRightValues(savedFlags);
        owner.setWrapFlag(savedFlag1);
        owner.setWrapFlag2(savedFlag2);
        SlideEditorPanel panel = owner.getViewport();
        if (panel != null && !panel.isRunning()) {
        	owner.getProxy().getDispatcher().dispatch(
        	296, -3, -1, null);
        }
        SlideEvent event = new SlideEvent(owner, 108);
        event.setShapeIds(shapeIds);
        event.setIndexes(shapeOrders);
        event.setShapes(shapes);
        owner.setActionSink(event);
        if (owner.getViewMode() != 5) {
            owner.refreshStatus();
        }
        return true;
    }

    public void release() {
		super.release();
		// Only if redo ran last and keepState is off, shared layouts are detached with code 101
		// and others with 106. Layouts already detached are skipped.
		if (applied && !keepState) {
			for (int i = 0; i < shapes.length; i++) {
				if (!shapes[i].isDetached()) {
					if (isArray) {
						shapes[i].detachFromDocument(shapes[i].getDocumentData(), 101,
								shapes[i].getDocumentData().size());
					} else {
						shapes[i].detachFromDocument(shapes[i].getDocumentData(), 106,
								shapes[i].getDocumentData().size());
					}
				}
			}
		}
        owner = null;
        shapes = null;
        shapeIds = null;
        oldLeft = null;
        oldRight = null;
        shapeOrders = null;
        savedTypes = null;
        savedFlags = null;
        firstShape = null;
        secondShape = null;
    }
}
