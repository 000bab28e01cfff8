/*
 * Records what the pointer is over in a shape-editing view and turns that into the AWT cursor to
 * show. Callers store a target object, an optional secondary object, a handle code and the mouse
 * point through create, setState, clear or the setters. getCursor then reads that state together
 * with the controller's modes and walks a fixed priority chain. The chain runs from clip and
 * link-insert modes through ink marking, hover and handle codes down to a hyperlink-or-outside
 * fallback. Cursor images come from loadCursor and are cached in static fields on first use, so
 * every instance shares them, as it shares the static mouse point.
 */
package app.clipboard;

import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import emo.system.ImageLoader;

import app.doc.border.BorderUtil;
import app.editor.input.TextContent;
import app.editor.input.StyleDefaults;
import app.doc.util.EditorHelper;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.shape.edit.HandleRotator;
import app.shape.JalsaLioShape;
import app.sheet.view.EmbeddedObjectEditor;
import app.pen.style.InputStyle;
import app.pen.style.ItemLocator;
import app.view.binder.impl.BinderImpl;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ShapeCursor
{
    /**
     * Codes 0 to 7 name the eight resize handles. getFlippedHandle, getRotatedHandleIndex and
     * rotateHandle remap them by adding or subtracting small offsets, so their numeric values must
     * not change. Codes 8 and 9 have no constant here, but getCursor and getRotatedHandleIndex
     * still treat them as handle indices.
     */
    public static final int HANDLE_NW = 0;

    public static final int HANDLE_N = 1;

    public static final int HANDLE_NE = 2;

    public static final int HANDLE_E = 3;

    public static final int HANDLE_SE = 4;

    public static final int HANDLE_S = 5;

    public static final int HANDLE_SW = 6;

    public static final int HANDLE_W = 7;

    public static final int HANDLE_ROTATE = 12;

    public static final int HANDLE_TEXT = 13;

    public static final int HANDLE_LINK = 14;

    public static final int HANDLE_HYPERLINK = 15;

    public static final int HANDLE_PICTURE = 16;

    /**
     * Evaluates to 17.
     */
    public static final int HANDLE_TABLE = HANDLE_HYPERLINK + 2;

    public static final int HANDLE_JALSALIO = 18;

    public static final int HANDLE_CHART = 19;

    public static final int HANDLE_ADJ_1 = 21;

    public static final int HANDLE_ADJ_2 = 22;

    public static final int HANDLE_ADJ_3 = 23;

    public static final int HANDLE_ADJ_4 = 24;

    public static final int HANDLE_ADJ_5 = 25;

    /**
     * Evaluates to 26; getCursor gives it the same hand-or-cross choice as HANDLE_LINK.
     */
    public static final int HANDLE_MARK = HANDLE_ADJ_5 + 1;

    /**
     * Codes 31 to 34 (A to D) are tested by getCursor with one bounds check, so they must stay
     * consecutive.
     */
    public static final int HANDLE_MOVE_A = 31;

    public static final int HANDLE_MOVE_B = HANDLE_MOVE_A + 1;

    public static final int HANDLE_MOVE_C = HANDLE_MOVE_B + 1;

    public static final int HANDLE_MOVE_D = HANDLE_MOVE_C + 1;

    /**
     * getCursor maps this code straight to the plain AWT hand cursor.
     */
    public static final int HANDLE_ROTATE_ALT = 35;

    /**
     * getCursor also treats 20, 30 and 40, the multiples of this value, as rotate handles.
     */
    public static final int HANDLE_CENTER = 10;

    public static final int HANDLE_SMALL_A = 50;

    /**
     * Evaluates to 60.
     */
    public static final int HANDLE_SMALL_B = HANDLE_SMALL_A + 10;

    /**
     * Evaluates to 100. getCursor treats 100, 200, 300 and 400 as smart adjustment handles, and
     * resets them to -1 when the selected shape hides those handles.
     */
    public static final int HANDLE_SMART_ADJ = HANDLE_SMALL_A * 2;

    /**
     * Added to a base code to form a second code range. getCursor treats 1000 to 1007 as resize
     * handles, subtracting this offset before rotating, and treats 1014 as a link handle.
     */
    public static final int HANDLE_OFFSET_GROUP = 1000;

    /**
     * Object found under the pointer. When it is a group, link insertion and the JalsaLio checks
     * in getCursor look at secondObject instead.
     */
    private ISolidObject targetObject;

    private ISolidObject secondObject;

    /**
     * -1 means no handle. clear restores it, and getCursor itself may set it to -1 for hidden
     * smart adjustment handles; that change persists on the instance.
     */
    private int handleType = -1;

    /**
     * Static, so setState, clear and setMousePoint on any instance replace the point that every
     * instance reads.
     */
    private static Point mousePoint;

    /**
     * Only changed through setDragging; neither clear nor setState resets it.
     */
    private boolean dragging;

    /**
     * This and the cursor fields below start null. A getter fills each one through loadCursor the
     * first time it is needed, and every instance reuses it afterwards. Only clipCursor is ever
     * replaced after its first load.
     */
    private static Cursor textCursor;

    private static Cursor lockedCursor;

    private static Cursor crossCursor;

    private static Cursor crossCursorAlt;

    private static Cursor moveCursor;

    private static Cursor rotateCursor;

    private static Cursor rotateAltCursor;

    private static Cursor cornerNwCursor;

    private static Cursor cornerNCursor;

    private static Cursor cornerECursor;

    private static Cursor cornerSCursor;

    private static Cursor arrowCursor;

    private static Cursor clipCursor;

    private static Cursor inkPenCursor;

    private static Cursor inkEraserCursor;

    private static Cursor markCursor;

    private static Cursor markPenCursorA;

    private static Cursor markPenCursorB;

    private static Cursor markRubberCursor;

    private static Cursor markPenSmallCursor0;

    private static Cursor markPenSmallCursor1;

    private static Cursor markPenSmallCursor2;

    private static Cursor linkCursor;

    /**
     * loadCursorWithOffset sets this point anew before every load, so the initial value is always
     * replaced before it is read.
     */
    private static Point hotSpot = new Point(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16));

    /**
     * Set by setState only when the object's parent has object type 21; clear resets it.
     */
    private boolean inContainer;

    private boolean marking;

    private JalsaLioShape extraState;

    private static Cursor insertLinkCursor;

    private static Cursor insertLinkNoDropCursor;

    /**
     * Leaves handleType at -1 and every object reference null.
     */
    ShapeCursor()
    {

    }

    /**
     * Goes through the setters, so unlike setState it never computes inContainer. setMousePoint
     * also replaces the static point shared by all instances.
     */
    ShapeCursor(ISolidObject shapeObject, int handleType1, Point mousePtLoc2)
    {
        setObject(shapeObject);
        setHandleType(handleType1);
        setMousePoint(mousePtLoc2);
    }

    public static ShapeCursor create(ISolidObject shapeObject, int handleType1, Point mousePtLoc2)
    {
        return new ShapeCursor(shapeObject, handleType1, mousePtLoc2);
    }

    public void setObject(ISolidObject shapeObject)
    {
        targetObject = shapeObject;
    }

    public final ISolidObject getObject()
    {
        return targetObject;
    }

    public void setHandleType(int handleType1)
    {
        handleType = handleType1;
    }

    public final int getHandleType()
    {
        return handleType;
    }

    /**
     * Static setter: the new point is seen by every instance, not just one.
     */
    public static final void setMousePoint(Point mousePtLoc2)
    {
        mousePoint = mousePtLoc2;
    }

    /**
     * Returns the shared static point, which may have been set through another instance.
     */
    public final Point getMousePoint()
    {
        return mousePoint;
    }

    /**
     * Sets target, handle and point in one step and recomputes inContainer. inContainer becomes
     * true only when the object exists, its own type is not 20, and its parent, cast to
     * ISolidObject, exists with type 21. secondObject, extraState, marking and dragging are left
     * as they were.
     */
    public final void setState(ISolidObject shapeObject, int handleType1, Point mousePtLoc2)
    {
        targetObject = shapeObject;
        handleType = handleType1;
        mousePoint = mousePtLoc2;
        inContainer = false;

        if (shapeObject != null && shapeObject.getObjectType() != 20)
        {

            ISolidObject parentObj = (ISolidObject) shapeObject.getParentObject();

            if (parentObj != null && parentObj.getObjectType() == 21)
            {
                inContainer = true;
            }
        }
    }

    /**
     * Drops the object and the handle but still records the new mouse point. dragging is not
     * reset.
     */
    public final void clear(Point mousePtLoc2)
    {
        mousePoint = mousePtLoc2;
        targetObject = null;
        handleType = -1;
        secondObject = null;
        extraState = null;
        inContainer = false;
        marking = false;
    }

    public boolean isInContainer()
    {
        return inContainer;
    }

    public final void setDragging(boolean flag)
    {
        dragging = flag;
    }

    public final boolean isDragging()
    {
        return dragging;
    }

    /**
     * Checks conditions in a fixed order and returns at the first one that applies: clip mode,
     * link insertion, ink marking, crosshair modes, the hovered object, the layout-6 arrow in a
     * BinderImpl view, then the handle code. When no branch sets a cursor, a hyperlink-or-outside
     * fallback decides. flag picks the alternate variant of several cursors, and inkFlag affects
     * the hyperlink handle and the fallback.
     */
    public final Cursor getCursor(IShapeMediator currController, boolean flag, boolean inkFlag)
    {

        // Only the first selected object's content is read; it stops clip mode from taking over
        // while that object holds TextContent.
        ISolidObject[] selectedObjects = currController.getSelectedObjects();
        SolidContentInterface content = null;

        if (selectedObjects != null)
        {
            content = selectedObjects[0].getDataByPointer();
        }

        // Clip mode wins over everything else when option 288 is on, no pending count remains,
        // formula mode is 0 and the selection is not text content.
        if (currController.getMainControl().getOptionState().isEnabled(288) && app.shape.draw.ShapeUtil.pendingCount <= 0
                && SheetFormulaUtil.getMode() == 0 && !(content instanceof TextContent))
        {
            return getClipCursor(currController.getMainControl());
        }

        // In link-insert mode the object tested is the secondary object when the target is a
        // group. The link-insert cursor is shown when the first selected shape, or the first child
        // of a selected group, is link-compatible with it.
        if (currController.getView().isNeedInsertLink())
        {
            ISolidObject[] selectedObjects1 = currController.getSelectedObjects();

            ISolidObject markedObject = targetObject;

            if (markedObject != null && markedObject.isGroup())
            {
                markedObject = secondObject;
            }

            if (selectedObjects1 != null && selectedObjects1.length > 0)
            {
                ISolidObject shapeObject1 = selectedObjects1[0];

                if (selectedObjects1[0].isGroup())
                {
                    ISolidObject[] shapesInGroup1 = ShapeUtils.getGroupChildren(selectedObjects1[0]);

                    if (shapesInGroup1 != null && shapesInGroup1.length > 0)
                    {
                        shapeObject1 = shapesInGroup1[0];
                    }
                }

                boolean insertCompatible = BorderUtil.isLinkCompatible(shapeObject1, markedObject);

                if (insertCompatible)
                {

                    if (insertLinkCursor == null)
                    {
                        insertLinkCursor = loadCursor(2156);
                    }

                    return insertLinkCursor;
                }
            }

            // Otherwise, a hyperlink or table handle over an object whose type is neither 28 nor
            // 18 and whose link state is 0 gets the no-drop cursor. Every other case in this mode
            // falls back to the link-insert cursor.
            if (((handleType == HANDLE_HYPERLINK || handleType == HANDLE_TABLE) && markedObject != null) && (markedObject.getObjectType() != 28
                    && markedObject.getObjectType() != 18 && BorderUtil.getLinkState(markedObject) == 0))
            {

                if (insertLinkNoDropCursor == null)
                {
                    insertLinkNoDropCursor = loadCursor(2157);
                }

                return insertLinkNoDropCursor;
            }

            if (insertLinkCursor == null)
            {
                insertLinkCursor = loadCursor(2156);
            }

            return insertLinkCursor;
        }

        // Ink marking, or mode 2 or 6, counts only when hasFlag1 holds, while rubber mode alone is
        // enough. The current input style, if one is found, picks among the small eraser cursors.
        if ((((currController.getView().isInkMark() || currController.getYutongMode() == 2 || currController.getYutongMode() == 6)
                && ObjectRenderUtil.hasFlag1(currController.getMainControl())) || currController.getMarkRubberMode()))
        {
            InputStyle inputStyle = ItemLocator.find(currController.getMainControl());

            if (inputStyle != null)
            {
                int markStyle = inputStyle.getStyleIndex();
                return getMarkPenCursorForType(currController.getMarkPenType(), currController.getMarkRubberMode(), markStyle);
            }
            else
            {
                return getMarkPenCursor(currController.getMarkPenType(), currController.getMarkRubberMode());
            }
        }

        // Code 25 equals HANDLE_ADJ_5, so that handle always gets the crosshair here and never
        // reaches the adjustment branches below.
        if (ObjectRenderUtil.hasFlag1(currController.getMainControl()) || ObjectRenderUtil.isEditableView(currController.getView()) || handleType == 25)
        {
            return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        }

        // Because && binds tighter than ||, this branch applies to a hovered object that has no
        // data, is not selected, or is both unsupported and not an editable chart.
        ISolidObject currHoverObj = ((ShapeController) currController).getEditor().getHoverObject();
        boolean requireMove = (currHoverObj != null && (currHoverObj.getDataByPointer() == null || !currHoverObj.isSelected()
                || !ShapeObjectUtils.isSupportedObject(currHoverObj) && !ObjectRenderUtil.isEditableChart(currHoverObj)));

        if (requireMove)
        {
            // 12 is HANDLE_ROTATE's value. Over such a hovered object it gives the link cursor
            // when the target's text mode is link text, and the text cursor otherwise.
            if (handleType == 12)
            {
                if (targetObject != null && app.shape.ShapeUtil.isLinkTextMode(CellAttributes.getMode(targetObject.getShareAttLib(), targetObject.getTextAttRow(), targetObject.getTextAttLib())))
                {
                    return getLinkCursor();
                }

                return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
            }

            return EBeanUtilities.getHandCursor();
        }

        // With flag set, the layout-6 arrow is skipped for codes 0 to 9 and for objects active in
        // the view. A failed test here does not fall into the else branch; processing simply
        // continues.
        if (flag)
        {
            if ((handleType < HANDLE_NW || handleType > 9)
                    && ShapeUtils.isSelectedInView(currController.getView(), targetObject)
                    && targetObject.getObjectType() != 21
                    && targetObject.getLayoutType() == 6
                    && !ShapeUtils.isActiveInView(currController.getView(), targetObject) && currController.getView() instanceof BinderImpl)
            {
                return loadCursor(598);
            }
        }
        else if (ShapeUtils.isSelectedInView(currController.getView(), targetObject)
                && !currController.getView().isPictureClip()
                && targetObject.getObjectType() != 21
                && targetObject.getLayoutType() == 6 && currController.getView() instanceof BinderImpl)
        {
            // Without flag, the same arrow applies whatever the handle, unless the view is in
            // picture-clip mode.
            return loadCursor(598);
        }

        Cursor cursor = null;

        // If the first selected shape, or the first child of a selected group, hides its smart
        // adjustment handles, the handle field becomes -1. With -1 no branch below matches, so the
        // fallback decides.
        if (handleType == HANDLE_SMART_ADJ || handleType == (HANDLE_SMART_ADJ * 2)
                || handleType == (HANDLE_SMART_ADJ * 3) || handleType == (HANDLE_SMART_ADJ * 4))
        {
            ISolidObject[] selectedObjects1 = currController.getSelectedObjects();

            if (selectedObjects1 != null && selectedObjects1.length > 0)
            {
                ISolidObject shapeObject1 = selectedObjects1[0];

                if (selectedObjects1[0].isGroup())
                {
                    ISolidObject[] shapesInGroup = ShapeUtils.getGroupChildren(selectedObjects1[0]);

                    if (shapesInGroup != null && shapesInGroup.length > 0)
                    {
                        shapeObject1 = shapesInGroup[0];
                    }
                }

                if (shapeObject1 != null && shapeObject1.isSmartHideAdj())
                {
                    handleType = -1;
                }
            }
        }

        // Resize range: codes 0 to 9 plus the offset codes 1000 to 1007. Only a plain code on a
        // selected target uses getResizeCursor. Offset codes and unselected targets get the
        // crosshair with flag, and otherwise a rotated AWT resize cursor.
        if ((handleType >= HANDLE_NW && handleType <= 9)
                || (handleType >= HANDLE_OFFSET_GROUP && handleType <= (HANDLE_OFFSET_GROUP + 7)))
        {
            if (ShapeUtils.isSelectedInView(currController.getView(), targetObject)
                    && (handleType < HANDLE_OFFSET_GROUP || handleType > (HANDLE_OFFSET_GROUP + 7)))
            {
                // Codes 8 and 9 also reach getResizeCursor, which gives them the cross cursor
                // without flag and the default cursor with it.
                cursor = getResizeCursor(flag);
            }
            else if (flag)
            {
                cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            }
            else
            {
                // Returns null directly here, bypassing the fallback, because there is no target
                // to read flips and angle from.
                if (targetObject == null)
                {
                    return null;
                }

                // Strips the offset so that 1000 to 1007 reuse the same mapping as 0 to 7.
                int adjustedHandleType1 = (handleType >= HANDLE_OFFSET_GROUP && handleType <= (HANDLE_OFFSET_GROUP
                        + 7)) ? handleType - HANDLE_OFFSET_GROUP : handleType;
                int adjustedHandleType = getRotatedHandleIndex(targetObject, adjustedHandleType1);
                // The index is added to 4 to pick a predefined AWT cursor type, so 0 gives
                // SW_RESIZE_CURSOR (4) and 7 gives E_RESIZE_CURSOR (11). The sum must stay within
                // AWT's predefined range, 0 to 13.
                cursor = Cursor.getPredefinedCursor(adjustedHandleType + 4);
            }
        }
        else if (handleType == HANDLE_CENTER || handleType == (HANDLE_CENTER * 2)
                || handleType == (HANDLE_CENTER * 3) || handleType == (HANDLE_CENTER * 4))
        {
            // Rotate cursor for codes 10, 20, 30 and 40.
            cursor = getRotateCursor(flag);
        }
        else if (handleType == HANDLE_SMART_ADJ || handleType == (HANDLE_SMART_ADJ * 2)
                || handleType == (HANDLE_SMART_ADJ * 3) || handleType == (HANDLE_SMART_ADJ * 4))
        {
            cursor = getMoveCursor();
        }
        else if (handleType == HANDLE_TEXT || handleType == HANDLE_CHART || handleType == HANDLE_JALSALIO)
        {
            // Text, chart and JalsaLio handles are checked in this order: a followable hyperlink
            // gives the hand. Object types 3 and 21 get the default cursor, as does a group whose
            // secondary object isJalsaLioCan. Everything else gets the cross cursor, apart from
            // the node case below.
            if (isHyperlinkCursor(currController))
            {
                cursor = EBeanUtilities.getHandCursor();
            }
            else if (targetObject != null && (targetObject.getObjectType() == 3 || targetObject.getObjectType() == 21))
            {
                cursor = Cursor.getDefaultCursor();
            }
            else if (targetObject != null && targetObject.isGroup() && secondObject != null && secondObject.isJalsaLioCan())
            {
                cursor = Cursor.getDefaultCursor();
            }
            else
            {
                // For a group, a secondary JalsaLio object of node type 5 is tested instead of the
                // group itself.
                ISolidObject nodeObject = targetObject;

                if (targetObject != null && targetObject.isGroup() && secondObject != null && secondObject.isJalsaLio()
                        && secondObject.getJalsaLio_NodeType() == 5)
                {
                    nodeObject = secondObject;
                }

                // a node that shows its default picture and has no fill of its own keeps the default cursor near its centre
                if (nodeObject != null && nodeObject.getJalsaLio_NodeType() == 5 && nodeObject.isSmartShowDefPic()
                        && CellAttributes3.getFillData(nodeObject.getShareAttLib(), nodeObject.getFillAttRow(),
                        nodeObject.getPaintFillLib()) == null)
                {
                    // The mouse point is converted to model coordinates using the view's single
                    // scale and its location, then compared with the centre of the node's bounds.
                    // For a centre at (100, 50) and a model point (105, 58), both differences are
                    // under 10, so the default cursor is used. At (115, 50) the x difference is
                    // 15, so the cross cursor is used.
                    ShapeView view = currController.getView();
                    double viewScale = view.getViewScale();
                    Point2D modelPoint = ShapeUtils.toModelPoint(mousePoint, viewScale, viewScale, view.getViewLocation());
                    Rectangle2D.Float rectBounds = nodeObject.getRectBounds(false);

                    if (Math.abs(rectBounds.getCenterX() - modelPoint.getX()) < 10.0
                            && Math.abs(rectBounds.getCenterY() - modelPoint.getY()) < 10.0)
                    {
                        cursor = Cursor.getDefaultCursor();
                    }
                    else
                    {
                        cursor = getCrossCursor(flag);
                    }
                }
                else
                {
                    cursor = getCrossCursor(flag);
                }
            }
        }
        else if (handleType == HANDLE_LINK || handleType == (HANDLE_LINK + 1000) || handleType == HANDLE_MARK)
        {
            // Codes 14, 1014 and 26 share this hand-or-cross choice.
            if (isHyperlinkCursor(currController))
            {
                cursor = EBeanUtilities.getHandCursor();
            }
            else
            {
                cursor = getCrossCursor(flag);
            }
        }
        else if (handleType == HANDLE_ROTATE_ALT)
        {
            // The plain AWT hand, not the EBeanUtilities hand that is used for hyperlinks.
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
        else if (handleType == HANDLE_HYPERLINK)
        {
            // A followable hyperlink wins first. With inkFlag, the cached crossCursor field is
            // returned as it is. That field stays null until getCrossCursor or getResizeCursor has
            // loaded it, and while it is null the fallback below chooses the cursor.
            if (isHyperlinkCursor(currController))
            {
                cursor = EBeanUtilities.getHandCursor();
            }
            else if (inkFlag)
            {
                cursor = crossCursor;
            }
            else
            {
                if (targetObject != null && app.shape.ShapeUtil.isLinkTextMode(CellAttributes.getMode(targetObject.getShareAttLib(), targetObject.getTextAttRow(), targetObject.getTextAttLib())))
                {
                    cursor = getLinkCursor();
                }
                else
                {
                    // Resource cursor 3022 is used only when the view's app type is 2, option 321
                    // is on and StyleDefaults is active; otherwise the standard text cursor is
                    // used.
                    if (currController.getView().getAppType() == 2 && currController.getMainControl().getOptionState().isEnabled(321)
                            && StyleDefaults.isActive())
                    {
                        cursor = loadCursor(3022);
                    }
                    else
                    {
                        cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
                    }
                }
            }
        }
        else if (handleType == HANDLE_TABLE)
        {
            // Sets a cursor only for a followable hyperlink; otherwise cursor stays null and the
            // fallback decides.
            if (isHyperlinkCursor(currController))
            {
                cursor = EBeanUtilities.getHandCursor();
            }
        }
        else if (handleType == HANDLE_PICTURE)
        {
            cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        }
        else if (handleType == HANDLE_ADJ_1)
        {
            // Adjustment handles 1 to 4 map to corner cursors 0 to 3. HANDLE_ADJ_5 never gets here
            // because code 25 is caught earlier.
            cursor = getCornerCursor(0);
        }
        else if (handleType == HANDLE_ADJ_2)
        {
            cursor = getCornerCursor(1);
        }
        else if (handleType == HANDLE_ADJ_3)
        {
            cursor = getCornerCursor(2);
        }
        else if (handleType == HANDLE_ADJ_4)
        {
            cursor = getCornerCursor(3);
        }
        else if (handleType >= HANDLE_MOVE_A && handleType <= HANDLE_MOVE_D)
        {
            if (isHyperlinkCursor(currController))
            {
                cursor = EBeanUtilities.getHandCursor();
            }
            else
            {
                cursor = Cursor.getDefaultCursor();
            }
        }

        // Handles any code no branch matched, and any branch that left cursor null. A followable
        // hyperlink gives the link or text cursor for code 12 and the hand for any other code.
        // Without such a link, the outside cursor is taken from the controller.
        if (cursor == null)
        {
            if (isHyperlinkCursor(currController))
            {
                if (handleType == HANDLE_ROTATE)
                {
                    if (targetObject != null && app.shape.ShapeUtil.isLinkTextMode(CellAttributes.getMode(targetObject.getShareAttLib(), targetObject.getTextAttRow(), targetObject.getTextAttLib())))
                    {
                        cursor = getLinkCursor();
                    }
                    else
                    {
                        cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
                    }
                }
                else
                {
                    cursor = EBeanUtilities.getHandCursor();
                }
            }
            else
            {
                cursor = getOutsideCursor(inkFlag, currController);
            }
        }

        return cursor;
    }

    /**
     * Maps a handle code to a resize-cursor index matching its on-screen direction; 8 and 9 are
     * first treated as 2 and 1. With exactly one flip, only original codes 0 to 3 change. A
     * vertical flip adds 2 to 0 and 1 and subtracts 2 from 2 and 3. A horizontal flip adds 1 to 0
     * and 2 and subtracts 1 from 1 and 3. With both flips or none the code is kept.
     */
    private int getRotatedHandleIndex(ISolidObject targetObject, int handleType)
    {
        boolean hFlip = targetObject.isHorizontalFlip();

        boolean vFlip = targetObject.isVerticalFlip();

        double rotAngle = targetObject.getViewRotateAngle();

        // Shifts negative angles into the positive range so the bands below can use positive
        // limits; for example, -90 becomes 270.
        if (rotAngle < 0)
        {
            rotAngle += 360;
        }

        int originalHandle = handleType;
        int adjustedHandle;

        if (handleType == 8)
        {
            handleType = HANDLE_NE;
        }
        else if (handleType == 9)
        {
            handleType = HANDLE_N;
        }

        adjustedHandle = handleType;

        if (!hFlip)
        {
            if (vFlip)
            {
                if (originalHandle != HANDLE_NW && originalHandle != HANDLE_N && handleType != 9)
                {
                    if (originalHandle == HANDLE_NE || originalHandle == HANDLE_E || handleType == 8)
                    {
                        adjustedHandle = handleType - 2;
                    }
                }
                else
                {
                    adjustedHandle = handleType + 2;
                }
            }
        }
        else if (!vFlip)
        {
            if (originalHandle != HANDLE_NW && originalHandle != HANDLE_NE && handleType != 8)
            {
                if (originalHandle == HANDLE_N || originalHandle == HANDLE_E || handleType == 9)
                {
                    adjustedHandle = handleType - 1;
                }
            }
            else
            {
                adjustedHandle = handleType + 1;
            }
        }

        SolidContentInterface textContent = targetObject.getDataByPointer();

        // text being edited in place keeps the unrotated handle index
        if (textContent == null || textContent.getContentType() != 7 || !textContent.isEditing()
                || !CellAttributes.hasTextAttr(targetObject.getShareAttLib(), targetObject.getTextAttRow(), targetObject.getTextAttLib())
                || targetObject.isJalsaLio())
        {

            // While an EmbeddedObjectEditor is editing, the already flipped index is lowered by 4
            // for handle 0 and by 3 for handle 1.
            if (textContent != null && (textContent instanceof EmbeddedObjectEditor))
            {
                if (textContent.isEditing())
                {
                    if (originalHandle == HANDLE_NW)
                    {
                        adjustedHandle -= 4;
                    }
                    else if (originalHandle == HANDLE_N)
                    {
                        adjustedHandle -= 3;
                    }
                }
            }

            // One rotation step covers 25 to 68 and 200 to 245 degrees, two steps cover 68 to 112
            // and 245 to 290, and three steps cover 112 to 155 and 290 to 320. Other angles keep
            // the index. Example: handle 1 with no flip at -90 degrees becomes 270, falls in a
            // two-step band, and rotateHandle(1, 2) returns 0.
            if (rotAngle >= 25.0 && rotAngle <= 68.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 1);
            }
            else if (rotAngle > 68.0 && rotAngle <= 112.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 2);
            }
            else if (rotAngle > 112.0 && rotAngle <= 155.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 3);
            }
            else if (rotAngle > 200.0 && rotAngle <= 245.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 1);
            }
            else if (rotAngle > 245.0 && rotAngle <= 290.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 2);
            }
            else if (rotAngle > 290.0 && rotAngle <= 320.0)
            {
                adjustedHandle = rotateHandle(adjustedHandle, 3);
            }
        }

        return adjustedHandle;
    }

    /**
     * Handles 0 to 7 are remapped for flips and rotation and turned into a resource cursor, and
     * the centre handle gets the rotate cursor. Without flag, any other code gets the cached arrow
     * if it is negative and the shared cross cursor otherwise. With flag it gets the default
     * cursor.
     */
    public final Cursor getResizeCursor(boolean flag)
    {
        Object cursor = null;

        if (handleType >= HANDLE_NW && handleType <= HANDLE_W)
        {
            int adjustedHandle = getFlippedHandle(targetObject, handleType);

            cursor = getResizeCursorByIndex(adjustedHandle);
        }
        else if (handleType == HANDLE_CENTER)
        {
            cursor = getRotateCursor(flag);
        }
        else if (!flag)
        {
            if (handleType < 0)
            {

                if (arrowCursor == null)
                {
                    arrowCursor = loadCursor(598);
                }

                cursor = arrowCursor;
            }
            else
            {

                // Shares the crossCursor cache with getCrossCursor, so whichever runs first loads
                // resource 1410.
                if (crossCursor == null)
                {
                    crossCursor = loadCursor(1410);
                }

                cursor = crossCursor;
            }
        }
        else
        {
            cursor = Cursor.getDefaultCursor();
        }

        return (Cursor) cursor;
    }

    /**
     * Remaps a resize handle for flips and then for rotation, skipping the flip step for shapes
     * that isFixedShape reports as fixed. Vertical flip only: 0 and 1 add 2, 2 and 3 subtract 2, 4
     * adds 1, 5 subtracts 1. Horizontal flip only: 0, 2 and 6 add 1; 1, 3 and 7 subtract 1. Both
     * flips: 0 adds 3, 3 subtracts 3, 2, 5 and 7 subtract 1, and 1, 4 and 6 add 1.
     */
    final int getFlippedHandle(ISolidObject targetObject, int handleType)
    {
        boolean hFlip = targetObject.isHorizontalFlip();

        boolean vFlip = targetObject.isVerticalFlip();

        int originalHandle = handleType;

        float rotAngle = targetObject.getViewRotateAngle();

        if (!app.shape.ShapeUtil.isFixedShape(targetObject.getShapeType(), false))
        {
            if (!hFlip)
            {

                if (vFlip)
                {
                    if (originalHandle != HANDLE_NW && originalHandle != HANDLE_N && handleType != 9)
                    {
                        if (originalHandle != HANDLE_NE && originalHandle != HANDLE_E && handleType != 8)
                        {
                            if (originalHandle == HANDLE_SE)
                            {
                                handleType++;
                            }
                            else if (originalHandle == HANDLE_S)
                            {
                                handleType--;
                            }
                        }
                        else
                        {
                            handleType -= 2;
                        }
                    }
                    else
                    {
                        handleType += 2;
                    }
                }
            }
            else if (!vFlip)
            {
                if (originalHandle != HANDLE_NW && originalHandle != HANDLE_NE
                        && originalHandle != HANDLE_SW && handleType != 8)
                {
                    if (originalHandle == HANDLE_N || originalHandle == HANDLE_E
                            || originalHandle == HANDLE_W || handleType == 9)
                    {
                        handleType--;
                    }
                }
                else
                {
                    handleType++;
                }
            }
            else if (originalHandle == HANDLE_NW)
            {
                handleType += 3;
            }
            else if (originalHandle != HANDLE_N && originalHandle != HANDLE_SE && originalHandle != HANDLE_SW
                    && handleType != 9)
            {
                if (originalHandle != HANDLE_NE && originalHandle != HANDLE_S && originalHandle != HANDLE_W
                        && handleType != 8)
                {
                    if (originalHandle == HANDLE_E)
                    {
                        handleType -= 3;
                    }
                }
                else
                {
                    handleType--;
                }
            }
            else
            {
                handleType++;
            }
        }

        // The step count comes from HandleRotator applied to the angle truncated to int, not the
        // unshifted float.
        int adjustedIndex = rotateHandle(handleType, HandleRotator.getRotationStep((int) rotAngle));

        return adjustedIndex;
    }

    /**
     * Calls loadCursor on every call rather than caching, and yields null for any index outside 0
     * to 7.
     */
    final Cursor getResizeCursorByIndex(int type)
    {
        Object result = null;

        switch (type)
        {
            case 0:
                result = loadCursor(605);
                break;
            case 1:
                result = loadCursor(603);
                break;
            case 2:
                result = loadCursor(599);
                break;
            case 3:
                result = loadCursor(601);
                break;
            case 4:
                result = loadCursor(600);
                break;
            case 5:
                result = loadCursor(604);
                break;
            case 6:
                result = loadCursor(606);
                break;
            case 7:
                result = loadCursor(602);
                break;
        }

        return (Cursor) result;
    }

    public static Cursor getMoveCursor()
    {
        if (moveCursor == null)
        {
            moveCursor = loadCursor(1409);
        }

        return moveCursor;
    }

    /**
     * flag selects the alternate rotate image; each variant is loaded once and then reused.
     */
    public static Cursor getRotateCursor(boolean flag)
    {
        Cursor cursor = Cursor.getDefaultCursor();
        if (!flag)
        {
            if (rotateCursor == null)
            {
                rotateCursor = loadCursor(1412);
            }

            cursor = rotateCursor;
        }
        else
        {
            if (rotateAltCursor == null)
            {
                rotateAltCursor = loadCursor(1414);
            }

            cursor = rotateAltCursor;
        }

        return cursor;
    }

    /**
     * flag selects the alternate cross image; the non-flag variant shares its cache with
     * getResizeCursor.
     */
    public static Cursor getCrossCursor(boolean flag)
    {
        Cursor cursor = Cursor.getDefaultCursor();

        if (!flag)
        {

            if (crossCursor == null)
            {
                crossCursor = loadCursor(1410);
            }

            cursor = crossCursor;
        }
        else
        {

            if (crossCursorAlt == null)
            {
                crossCursorAlt = loadCursor(1411);
            }

            cursor = crossCursorAlt;
        }

        return cursor;
    }

    /**
     * Used when nothing else chose a cursor. inkFlag gives the cached locked cursor. Otherwise the
     * controller supplies the cursor for the shared mouse point, and when bit 4 of its main
     * control's state flags is set, the controller is also told moveOut(true) after that.
     */
    private static Cursor getOutsideCursor(boolean inkFlag, IShapeMediator currController)
    {
        Object cursor = null;

        if (inkFlag)
        {

            if (lockedCursor == null)
            {
                lockedCursor = loadCursor(1413);
            }

            cursor = lockedCursor;
        }
        else
        {

            int ctrlFlags = currController.getMainControl().getStateFlags();

            if ((ctrlFlags & 4) != 0)
            {
                cursor = currController.getOutSizeCursor(mousePoint);
                currController.moveOut(true);
            }
            else
            {
                cursor = currController.getOutSizeCursor(mousePoint);
            }
        }

        return (Cursor) cursor;
    }

    public static final Cursor loadCursor(int index)
    {
        return loadCursorWithOffset(index, false);
    }

    /**
     * Picks a DPI-adjusted hot spot before loading: flag forces (3, 9), index 598 uses (12, 9),
     * and indices 1410, 1411, 2512 and 573 get (16, 16), the same as every other index. Any
     * exception during loading is logged and the default cursor is returned instead.
     */
    public static final Cursor loadCursorWithOffset(int index, boolean flag)
    {
        Cursor ret = Cursor.getDefaultCursor();

        try
        {


            if (flag)
            {

                hotSpot.setLocation(UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(9));
            }
            else if (index == 598)
            {

                hotSpot.setLocation(UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(9));
            }
            else if (index == 1410 || index == 1411
                    || index == 2512 || index == 573)
            {

                int size1 = UIConstants.DPIAdjust(16);

                hotSpot.setLocation(size1, size1);
            }
            else
            {

                hotSpot.setLocation(UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(16));
            }

            ret = ImageLoader.getCursor(index, hotSpot, "", Cursor.DEFAULT_CURSOR);
        }
        catch (Exception e)
        {

            ErrorLog.log(e);
        }

        return ret;
    }

    public static final Cursor getTextCursor()
    {
        if (textCursor == null)
        {
            textCursor = loadCursor(2508);
        }

        return textCursor;
    }

    /**
     * When formula mode is above 0 and the clipboard's clip-type check passes, the active editor's
     * crop cursor is stored and returned. Otherwise the resource clip image, chosen by
     * UIConstants.OS, is reloaded when none is cached or when the cache still holds that crop
     * cursor. Leaving that mode therefore restores the normal image.
     */
    public static final Cursor getClipCursor(AppContext2 ev)
    {
        if (SheetFormulaUtil.getMode() > 0 && ev.getClipBoard().checkClipType(ev, 0))
        {
            clipCursor = ev.getActiveEditor().getCropCursor();
        }
        else if (clipCursor == null || (ev.getActiveEditor() != null
                && clipCursor == ev.getActiveEditor().getCropCursor()))
        {
            if (UIConstants.OS == 0)
            {
                clipCursor = loadCursorWithOffset(1407, true);
            }
            else
            {
                clipCursor = loadCursorWithOffset(1408, true);
            }
        }

        return clipCursor;
    }

    /**
     * true gives the pen cursor and false the eraser; each is cached after its first load.
     */
    public static final Cursor getInkCursor(boolean inkFlag)
    {

        if (inkFlag)
        {
            if (inkPenCursor == null)
            {
                inkPenCursor = loadCursor(1415);
            }

            return inkPenCursor;
        }
        else
        {
            if (inkEraserCursor == null)
            {
                inkEraserCursor = loadCursor(1416);
            }

            return inkEraserCursor;
        }
    }

    public static final Cursor getLinkCursor()
    {
        if (linkCursor == null)
        {
            linkCursor = loadCursor(583);
        }

        return linkCursor;
    }

    /**
     * Looks the code up in a table whose positions 0 to 7 hold 2, 4, 3, 7, 1, 5, 0 and 6; slot 6
     * is never assigned, so it keeps Java's default of 0. Codes 8 and 9 sit at positions 8 and 9,
     * so they can be found but are never returned. The result is the code rotDirection positions
     * further on, wrapping modulo 8. Example: code 3 is at position 2, so rotateHandle(3, 1)
     * returns 7.
     */
    public static final int rotateHandle(int type, int rotDirection)
    {

        int[] orderedHandles = new int[10];

        orderedHandles[0] = HANDLE_NE;
        orderedHandles[1] = HANDLE_SE;
        orderedHandles[2] = HANDLE_E;
        orderedHandles[3] = HANDLE_W;
        orderedHandles[4] = HANDLE_N;

        orderedHandles[5] = HANDLE_S;
        orderedHandles[7] = HANDLE_SW;

        orderedHandles[8] = 8;
        orderedHandles[9] = 9;

        // A code missing from the table leaves this at -1, so a step of 1 then returns the code at
        // position 0.
        int currentPos = -1;

        for (int h = 0; h < orderedHandles.length; h++)
        {

            if (type == orderedHandles[h])
            {

                currentPos = h;
                // Pushing h past the end stops the loop at the first match.
                h = orderedHandles.length;
            }
        }

        if (rotDirection < 0)
        {
            // Adds 8 before the modulo so that position 0 with step -1 wraps to position 7 (code
            // 6) instead of indexing -1.
            return orderedHandles[(currentPos + rotDirection + 8) % 8];
        }

        return orderedHandles[(currentPos + rotDirection) % 8];
    }

    /**
     * Indices 0, 1 and 2 pick their own cursors; any other value, negatives included, gets the
     * fourth.
     */
    public static Cursor getCornerCursor(int cornerIndex)
    {
        if (cornerIndex == 0)
        {
            if (cornerNwCursor == null)
            {
                cornerNwCursor = loadCursor(554);
            }
            return cornerNwCursor;
        }
        else if (cornerIndex == 1)
        {
            if (cornerNCursor == null)
            {
                cornerNCursor = loadCursor(552);
            }
            return cornerNCursor;
        }
        else if (cornerIndex == 2)
        {
            if (cornerECursor == null)
            {
                cornerECursor = loadCursor(553);
            }
            return cornerECursor;
        }
        else
        {
            if (cornerSCursor == null)
            {
                cornerSCursor = loadCursor(555);
            }
            return cornerSCursor;
        }
    }

    /**
     * Passing style -1 means the eraser case always gets the rubber cursor, never a small style
     * cursor.
     */
    public static final Cursor getMarkPenCursor(int brushType, boolean eraser)
    {

        return getMarkPenCursorForType(brushType, eraser, -1);
    }

    /**
     * For the eraser, style indices 0, 1 and 2 choose a small cursor each, and any other index
     * gets the rubber cursor. For the pen, types 2 and 3 have their own cursors, and every other
     * type, 1 and 4 included, shares markCursor.
     */
    private static final Cursor getMarkPenCursorForType(int penType, boolean isEraser, int styleIndex)
    {
        if (isEraser)
        {
            boolean usePenCursor = styleIndex >= 0 && styleIndex <= 2;
            Cursor result = null;
            if (usePenCursor)
            {
                if (styleIndex == 0)
                {
                    if (markPenSmallCursor0 == null)
                    {
                        markPenSmallCursor0 = loadCursor(85824);
                    }
                    result = markPenSmallCursor0;
                }
                else if (styleIndex == 1)
                {
                    if (markPenSmallCursor1 == null)
                    {
                        markPenSmallCursor1 = loadCursor(85825);
                    }
                    result = markPenSmallCursor1;
                }
                else if (styleIndex == 2)
                {
                    if (markPenSmallCursor2 == null)
                    {
                        markPenSmallCursor2 = loadCursor(85826);
                    }
                    result = markPenSmallCursor2;
                }
            }
            else
            {
                if (markRubberCursor == null)
                {
                    markRubberCursor = loadCursor(573);
                }
                result = markRubberCursor;
            }
            return result;
        }

        if (penType == 1 || penType == 4)
        {
            if (markCursor == null)
            {
                markCursor = loadCursor(2512);
            }
            return markCursor;
        }
        else if (penType == 2)
        {
            if (markPenCursorA == null)
            {
                markPenCursorA = loadCursor(3108);
            }
            return markPenCursorA;
        }
        else if (penType == 3)
        {
            if (markPenCursorB == null)
            {
                markPenCursorB = loadCursor(3109);
            }
            return markPenCursorB;
        }
        else
        {
            if (markCursor == null)
            {
                markCursor = loadCursor(2512);
            }
            return markCursor;
        }
    }

    public boolean isMarking()
    {
        return marking;
    }

    public void setMarking(boolean marking)
    {
        this.marking = marking;
    }

    public void setSecondaryObject(ISolidObject secondaryObj)
    {
        secondObject = secondaryObj;
    }

    public ISolidObject getSecondaryObject()
    {
        return secondObject;
    }

    /**
     * Within this class the value is only stored, returned and reset by clear.
     */
    public void setExtraState(JalsaLioShape extraState)
    {
        this.extraState = extraState;
    }

    public JalsaLioShape getExtraState()
    {
        return extraState;
    }

    /**
     * Bit 4 of the main control's state flags makes this false at once. The target qualifies when
     * it is unselected, linked and openable. The secondary object qualifies when it is linked and
     * openable and either it is unselected with no target or the target is unselected. App type 2
     * always gives false; otherwise a link index other than -1, or canFollowLinks, is required,
     * and the editor must not be busy.
     */
    private boolean isHyperlinkCursor(IShapeMediator currentController)
    {
        int ctrlFlags = currentController.getMainControl().getStateFlags();

        if ((ctrlFlags & 4) != 0)
        {
            return false;
        }
        else
        {
            if ((targetObject != null && !targetObject.isSelected() && targetObject.getHyperLinkByPointer() != null
                    && ShapeUtils.canOpenLink(currentController.getMainControl(), targetObject)) || (secondObject != null
                    && ((!secondObject.isSelected() && targetObject == null) || (targetObject != null && !targetObject.isSelected()))
                    && secondObject.getHyperLinkByPointer() != null && ShapeUtils.canOpenLink(currentController.getMainControl(), secondObject)))
            {
                if (currentController.getAppType() == 2)
                {
                    return false;
                }

                if (currentController.getMainControl().getLinkInfo().index != -1 || EditorHelper.canFollowLinks(currentController.getMainControl()))
                {
                    if (!((ShapeController) currentController).getEditor().isBusy())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when either the target or the secondary object is an ink mark.
     */
    public boolean isInkMark2()
    {
        if ((targetObject != null && targetObject.isInkMark()) || (secondObject != null && secondObject.isInkMark()))
        {
            return true;
        }

        return false;
    }

    /**
     * True when either the target or the secondary object has object type 20000.
     */
    public boolean isSpecialObjectType()
    {
        if ((targetObject != null && targetObject.getObjectType() == 20000) || (secondObject != null && secondObject.getObjectType() == 20000))
        {
            return true;
        }

        return false;
    }
}
