/*
 * Resolves pointer positions into long hit values through the owner's hit tester, and keeps the
 * result alongside other interaction state. The resolve methods choose between an object-relative
 * test and a plain point test. The choice depends on editor mode, the attributes at the caret,
 * text frames, and objects under the point. Each method then records the resolved flag from
 * flags[0]. The hitTest wrappers feed hitTest with the start, previous, anchor or current point
 * read from the owner's PointerState, so those points need to be set before the wrappers are
 * called.
 */
package app.doc.util;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.border2.TableHelper;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.textframe.TextFrameUtil;
import app.attrs.BitMaskUtil;
import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;

import java.awt.Point;
import java.awt.Rectangle;

public class HitState {
    private Point pointerPoint;
    private boolean selectable;
    private boolean ready;
    private float offsetX;
    private float offsetY;
    private float scale;
    private long hitResult;
    private long lastHit;
    Rectangle bounds;
    private long pointerHit;
    private long selectedId;
    private int hitType;
    /**
     * Index 0 is the resolved flag and index 1 the extended flag; the array itself is handed to
     * each hit tester call, so the tester receives and can act on the same array.
     */
    private boolean[] flags;
    private ActionContext owner;
    /**
     * Stays -1 until setObjectId is called.
     */
    private long objectId = -1;
    private boolean pending;
    private boolean drawing;
    private boolean visible;
    private boolean movable;
    private int cursorKind;

    public HitState(ActionContext ctx) {
        this.flags = new boolean[2];
        this.owner = ctx;
    }

    /**
     * Runs a plain point test at the given point and keeps the result in hitResult without
     * returning it; flags[0] is set true first so each test starts out resolved.
     */
    public void resolveAt(Point point, boolean z) {
        this.flags[0] = true;
        this.hitResult = this.owner.getHitTester().hitTestPoint(((float) point.getX()) , ((float) point.getY()) , this.flags, z);
    }

    /**
     * Hit-tests the pointer start point. Outside object mode this is always a plain point test. In
     * object mode, when the caret's attributes carry one particular type-bit value and a content
     * holder exists whose object bounds contain the start point, the test is object-relative. When
     * the start point lies in a text frame, the test is relative to the caret offset. Every other
     * path falls back to a point test.
     */
    public long resolveCurrentHit(boolean z) {
        this.flags[0] = true;
        Point startPoint = this.owner.getInputState().getPointerState().getStartPoint();
        if (EditorHelper.isObjectMode(this.owner.getEditorType())) {
            DocumentModel document = this.owner.getDocument();
            long attrAt = document.getAttributesAt(this.owner.getCaretInfo().getCaretOffset());
            if (BitMaskUtil.getTypeBits(attrAt) == 5764607523034234880L) {
                JalsaLioData docJalsaLio = this.owner.getContentHolder();
                if (docJalsaLio != null) {
                    ISolidObject solidObject = this.owner.getContentHolder().getSolidObject();
                    Point mousePoint = new Point(this.owner.getCaretInfo().getMouseX(), this.owner.getCaretInfo().getMouseY());
                    // The bounds are computed at the caret's mouse position. The object-relative
                    // test then uses the caret attribute itself when the holder is direct,
                    // otherwise the id the holder resolves from the document.
                    if (this.owner.getObjectBounds(solidObject, mousePoint).contains(startPoint)) {
                        this.hitResult = this.owner.getHitTester().hitTestObject(docJalsaLio.isDirectAttr() ? attrAt : docJalsaLio.resolveObjectId(document), ((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
                    } else {
                        this.hitResult = this.owner.getHitTester().hitTestPoint(((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
                    }
                } else {
                    this.hitResult = this.owner.getHitTester().hitTestPoint(((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
                }
            } else if (TextFrameUtil.isPointInTextFrame(this.owner, resolvePointerHit(false), startPoint)) {
                this.hitResult = this.owner.getHitTester().hitTestObject(this.owner.getCaretInfo().getCaretOffset(), ((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
            } else {
                this.hitResult = this.owner.getHitTester().hitTestPoint(((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
            }
        } else {
            this.hitResult = this.owner.getHitTester().hitTestPoint(((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
        }
        // flags[0] holds whatever the hit tester left in it, so isResolved reports that value.
        setResolved(this.flags[0]);
        return this.hitResult;
    }

    /**
     * Returns the hit value without storing it in hitResult. The order of preference is: an object
     * id at the point; then a text frame at the point, tested relative to the caret offset; then a
     * TextContent object with layout type 4 over which a point test yields one of two particular
     * type-bit values, retested relative to 0; otherwise a plain point test.
     */
    public long hitTest(Point point, boolean z) {
        long j;
        this.flags[0] = true;
        long objectIdAt = this.owner.getObjectIdAt(point);
        ISolidObject findObjectAt = SelectionUtil.findObjectAt(this.owner, point);
        if (objectIdAt >= 0) {
            j = this.owner.getHitTester().hitTestObject(objectIdAt, ((float) point.getX()), ((float) point.getY()), this.flags, z);
        } else if (TextFrameUtil.isPointInTextFrame(this.owner, resolvePointerHit(false), point)) {
            j = this.owner.getHitTester().hitTestObject(this.owner.getCaretInfo().getCaretOffset(), ((float) point.getX()), ((float) point.getY()), this.flags, z);
        } else if (findObjectAt != null) {
            SolidContentInterface dataByPointer = findObjectAt.getDataByPointer();
            // This preliminary point test can already affect flags[0] before either branch runs
            // its own test.
            long hitTestPoint = this.owner.getHitTester().hitTestPoint(((float) point.getX()), ((float) point.getY()), this.flags, z);
            if ((dataByPointer instanceof TextContent) && findObjectAt.getLayoutType() == 4 && (BitMaskUtil.getTypeBits(hitTestPoint) == 1152921504606846976L || BitMaskUtil.getTypeBits(hitTestPoint) == 2305843009213693952L)) {
                j = this.owner.getHitTester().hitTestObject(0, ((float) point.getX()), ((float) point.getY()), this.flags, z);
            } else {
                j = this.owner.getHitTester().hitTestPoint(((float) point.getX()), ((float) point.getY()), this.flags, z);
            }
        } else {
            j = this.owner.getHitTester().hitTestPoint(((float) point.getX()), ((float) point.getY()), this.flags, z);
        }
        // Only editor type 14, in a document with list items and with the hit inside a table, gets
        // the adjustment below; for example, a hit of 120 in a split row returns 119.
        if (this.owner.getEditorType() == 14) {
            DocumentModel document = this.owner.getDocument();
            if (DocumentViewUtils.hasListItems(document)) {
                ShapeNode findTableContaining = TableHelper.findTableContaining(document, j);
                if (findTableContaining != null) {
                    PageLayout findLayoutAt = findTableContaining.getRowAtOffset(j, this.owner.getDocument());
                    // Step back one position when the layout at the hit is split.
                    if (findLayoutAt != null && findLayoutAt.isSplit()) {
                        j--;
                    }
                }
            }
        }
        setResolved(this.flags[0]);
        return j;
    }

    /**
     * Works like resolveCurrentHit, but in object mode it never falls back to a point test. Hit
     * type 50 tests relative to a fixed type value using the start X and the caret's mouse Y. The
     * special type-bit case goes through the content holder. Any other attribute value is used
     * directly as the object for the test.
     */
    public long resolvePointerHit(boolean z) {
        this.flags[0] = true;
        Point startPoint = this.owner.getInputState().getPointerState().getStartPoint();
        if (EditorHelper.isObjectMode(this.owner.getEditorType())) {
            DocumentModel document = this.owner.getDocument();
            long attrAt = document.getAttributesAt(this.owner.getCaretInfo().getCaretOffset());
            if (this.hitType == 50) {
                this.hitResult = this.owner.getHitTester().hitTestObject(1152921504606846976L, ((float) startPoint.getX()) , this.owner.getCaretInfo().getMouseY() , this.flags, z);
            } else if (BitMaskUtil.getTypeBits(attrAt) == 5764607523034234880L) {
                JalsaLioData docJalsaLio = this.owner.getContentHolder();
                // With no JalsaLio data, hitResult keeps its previous value, which is then
                // returned.
                if (docJalsaLio != null) {
                    this.hitResult = this.owner.getHitTester().hitTestObject(docJalsaLio.isDirectAttr() ? attrAt : docJalsaLio.resolveObjectId(document), ((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
                }
            } else {
                this.hitResult = this.owner.getHitTester().hitTestObject(attrAt, ((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
            }
        } else {
            this.hitResult = this.owner.getHitTester().hitTestPoint(((float) startPoint.getX()) , ((float) startPoint.getY()) , this.flags, z);
        }
        setResolved(this.flags[0]);
        return this.hitResult;
    }

    /**
     * Each of these wrappers runs hitTest on one PointerState point, so the result reflects where
     * that point is at call time.
     */
    public long hitTestStart(boolean z) {
        return hitTest(this.owner.getInputState().getPointerState().getStartPoint(), z);
    }

    public void setHitType(int i) {
        this.hitType = i;
    }

    public int getHitType() {
        return this.hitType;
    }

    public void setResolved(boolean z) {
        this.flags[0] = z;
    }

    public boolean isResolved() {
        return this.flags[0];
    }

    public void setExtended(boolean z) {
        this.flags[1] = z;
    }

    public boolean isExtended() {
        return this.flags[1];
    }

    /**
     * Only lastHit is stored here; getLastHit returns it until the next update.
     */
    public void updateLastHit(Point point, boolean z) {
        this.lastHit = hitTest(point, z);
    }

    public void setPending(boolean z) {
        this.pending = z;
    }

    public boolean isPending() {
        return this.pending;
    }

    public long hitTestEnd(boolean z) {
        return hitTest(this.owner.getInputState().getPointerState().getPreviousPoint(), z);
    }

    public long getLastHit() {
        return this.lastHit;
    }

    /**
     * Returns null when the previous point hits nothing (a negative result). Otherwise hitTestEnd
     * runs again, and its value, together with the resolved flag from that run, selects the
     * rectangle.
     */
    public Rectangle getHitBounds(boolean z) {
        if (hitTestEnd(z) < 0) {
            return null;
        }
        return this.owner.getHitTester().getObjectRect(hitTestEnd(z), this.flags[0]);
    }

    /**
     * Keeps a plain point test in pointerHit, separate from hitResult and lastHit.
     */
    public void updatePointerHit(Point point, boolean z) {
        this.flags[0] = true;
        this.pointerHit = this.owner.getHitTester().hitTestPoint(((float) point.getX()) , ((float) point.getY()) , this.flags, z);
    }

    public long hitTestAnchor(boolean z) {
        return hitTest(this.owner.getInputState().getPointerState().getAnchorPoint(), z);
    }

    public long hitTestCurrent(boolean z) {
        return hitTest(this.owner.getInputState().getPointerState().getCurrentPoint(), z);
    }

    public long hitTestAt(Point point, boolean z) {
        return hitTest(point, z);
    }

    /**
     * Follows the same pattern as getHitBounds, but for the anchor point.
     */
    public Rectangle getAnchorBounds(boolean z) {
        if (hitTestAnchor(z) < 0) {
            return null;
        }
        return this.owner.getHitTester().getObjectRect(hitTestAnchor(z), this.flags[0]);
    }

    public void setSelectedId(long j) {
        this.selectedId = j;
    }

    public long getSelectedId() {
        return this.selectedId;
    }

    /**
     * Clears only the hit type and offsets; scale, ids, hit values and flags keep their values.
     */
    public void reset() {
        setHitType(0);
        this.offsetY = 0.0f;
        this.offsetX = 0.0f;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetY(float f) {
        this.offsetY = f;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetX(float f) {
        this.offsetX = f;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean z) {
        this.ready = z;
    }

    /**
     * Hover is allowed when the owner enables it, the active view is not editing with a special
     * cursor, and the hit type is none of 11, 2, 4 or 92. For example, hit type 0 after reset,
     * with hover enabled and no active view, gives true.
     */
    public boolean isHoverable() {
        int hitType = getHitType();
        boolean editing = this.owner.activeView != null && this.owner.activeView.isEditing() && isSpecialCursor();
        return this.owner.isHoverEnabled() && !editing && hitType != 11 && hitType != 2 && hitType != 4 && hitType != 92;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectable(boolean z) {
        this.selectable = z;
    }

    public Point getPointerPoint() {
        return this.pointerPoint;
    }

    public void setPointerPoint(Point point) {
        this.pointerPoint = point;
    }

    public void setObjectId(long j) {
        this.objectId = j;
    }

    public long getObjectId() {
        return this.objectId;
    }

    public void setDrawing(boolean z) {
        this.drawing = z;
    }

    public boolean isDrawing() {
        return this.drawing;
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setMovable(boolean z) {
        this.movable = z;
    }

    public boolean isMovable() {
        return this.movable;
    }

    public void setCursorKind(int i) {
        this.cursorKind = i;
    }

    public int getCursorKind() {
        return this.cursorKind;
    }

    /**
     * True only for cursor kinds 95 and 96; isHoverable depends on it.
     */
    public boolean isSpecialCursor() {
        return this.cursorKind == 95 || this.cursorKind == 96;
    }

    /**
     * After release, any method touching flags or owner throws NullPointerException, so release
     * has to be the last call on the instance.
     */
    public void release() {
        this.owner = null;
        this.flags = null;
        this.bounds = null;
    }
}
