package app.barcode;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.doors.WorkbookDocument;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.attrs.RowSpanElement;
import app.border2.TableHelper;
import app.chart.data.ChartObject;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.ElementData;
import app.contentcontrol.SelectionGuard;
import app.contextmenu.CursorManager;
import app.doc.editor.BorderUtil;
import media.open.MediaOpener;
import app.doc.layout.DocumentHelper2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DelayTimer;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.StyleDefaults;
import app.editor.input.TextContent;
import app.fields.FieldManager;
import app.hittest.HitResult;
import app.hittest.HitTestUtil;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout4.JalsaLioUtil;
import app.links.LinkRemover;
import app.range.RangeRefresher;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.shape.connector.ConnectorBase;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShapeHandle;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.FlowUtil;
import app.text.layout3.LayoutUtils;
import app.textframe.TextFrameUtil;
import doc.edit.EditController;
import app.view.text.caret.CaretState;
import app.geom.render.LayoutNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import doc.text.model.SelectionRecorder;
import sheet.edit.CompoundEdit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ShapeMouseHandler extends app.clipboard.ShapeMouseHandler implements DelayTimer {
    private long anchorPosition = -1;
    private boolean anchorDragging;
    private boolean anchorMoved;

    private Point2D dragPoint;
    private long dragPosition;

    private Rectangle iconBounds = new Rectangle();

    private boolean dragging;
    private BasicStroke markStroke;
    private Point2D lastPressPoint = view.getViewLocation();
    private boolean inkMarkSameSpot;

    private static Cursor anchorCursor;

    public ShapeMouseHandler(ShapeView view) {
        super(view);
    }

    public ShapeMouseHandler(ShapeView view, TextEditor component) {
        super(view, component);
    }

    public int hitTestMouse(MouseEvent e) {
        return resolveMouseAction(e, true);
    }

    public int resolveMouseAction(MouseEvent event, boolean isSetCurosr) {
        ShapeEditor model = (ShapeEditor) view.getMediator();
        TextEditor editor = model.getWord();
        ISolidObject hitObj = (hitResult == null) ? null : hitResult.getObject();
        if (anchorMoved || isOverIcon(event.getPoint(), editor)) {
            return 0;
        }
        if ((hitObj != null) && (hitObj.getObjectType() == 16)) {
            return 0;
        }
        final int eventID = event.getID();
        if ((eventID == MouseEvent.MOUSE_MOVED) || (eventID == MouseEvent.MOUSE_PRESSED) || (eventID == MouseEvent.MOUSE_CLICKED)) {
            hitResult = hitTest(event.getPoint());
        }
        if (hitResult != null) {
            ISolidObject targetShape = hitResult.getObject();
            CommentSorter commentSorter = (CommentSorter) editor.getDocument().getHandler(3);
            if ((commentSorter.findCommentAt(editor, event.getX(), event.getY()) != null) && (targetShape != null) && (targetShape.getObjectType() != 23)) {
                ISolidObject commentTarget = targetShape;
                if (commentTarget.isJalsaLio()) {
                    commentTarget = JalsaLioUtil.jalsaLioOf(commentTarget);
                    if (commentTarget == null) {
                        return -1;
                    }
                }
                if (!commentSorter.isEditable(editor.getDocument().getPosition(commentTarget.getPositionID()))) {
                    return -1;
                }
            }
            int cellType = EditorHelper.getCellAlignment(editor.getDocument());
            if (isSetCurosr && (cellType == 7)) {
                if (eventID == MouseEvent.MOUSE_PRESSED) {
                    if ((targetShape != null)
                            && (targetShape.getPlugID() == -1)
                            && (targetShape.getLayoutType() != 6)
                            && (hitResult.getHandleType() != 15)
                            && LockedTextHelper.isLocked(editor, editor.getDocument().getPosition(targetShape.getPositionID()))) {
                        return -1;
                    }
                } else if (eventID == MouseEvent.MOUSE_DRAGGED) {
                    return -1;
                }
            } else if (isSetCurosr && (cellType == 4) && (targetShape != null)) {
                if (targetShape.getParentObject() instanceof JalsaLioShape
                        && !(targetShape.getDataByPointer() instanceof TextContent)) {
                    targetShape = ((ISolidObject) targetShape.getParentObject());
                }
                if (!LockedTextHelper.canEditAt(editor, ShapeLayoutUtil.getPositionOf(editor.getDocument(), targetShape), true)) {
                    if ((targetShape.getObjectType() != 7)
                            && (targetShape.getObjectType() != 18)) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                    return -2;
                }
                int handle = hitResult.getHandleType();
                if ((handle >= 0) && (handle <= 7) || (handle == 10)) {
                    if (!(targetShape instanceof JalsaLioShape)) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                    hitResult.setHandleType(13);
                }
                boolean inJalsaLioText = targetShape.getParentObject() instanceof JalsaLioShape
                        && targetShape.getDataByPointer() instanceof TextContent;
                if ((targetShape.getLayoutType() != 6) && !inJalsaLioText) {
                    hitResult.setHandleType(-1);
                    return -1;
                }
                if (inJalsaLioText && ((handle == 14) || (handle == 35))) {
                    hitResult.setHandleType(-1);
                    return -1;
                }
            }

            if (targetShape != null) {
                if (cellType == 3) {
                    if (hitResult.isInkMark2() || hitResult.isSpecialObjectType()) {
                        return 0;
                    }
                    if (!targetShape.isCanSelectInProtect()) {
                        return -1;
                    }
                }
                if (SelectionUtil.isProtectedView(editor) && (targetShape.getLayoutType() == 4)) {
                    return -1;
                }
                if (editor.getDocument().hasHandler(5)) {
                    FieldManager fieldNode = (FieldManager) editor.getDocument().getHandler(5);
                    long pos = editor.getDocument().getPosition(targetShape.getPositionID());
                    boolean isChart = targetShape.getLayoutType() == 2;
                    if ((fieldNode.findField(pos, true) != null) && fieldNode.isFieldLocked(pos) && !targetShape.isSelected() && isChart) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                }

                int hitRetCode = targetShape.getObjectType();
                if (children == 100) {
                    return 0;
                }
                if ((view.isEditing()) && (((ShapeEditView) view).getEditObject().equals(targetShape)) && (hitResult.getHandleType() == 15)) {
                    return -1;
                }
                final AppContext2 mainCtrl = model.getMainControl();
                long pos = ShapeLayoutUtil.getPositionOf(editor.getDocument(), targetShape);
                ElementData dataNode = ContentControls.getControlAtPosition(editor.getDocument(), pos);
                if (targetShape.getLayoutType() == 4) {
                    if ((hitResult.getHandleType() >= 0) && (hitResult.getHandleType() < 8) || (hitResult.getHandleType() == 10)) {
                        return 0;
                    }
                    try {
                        float zoomScale = editor.getZoom();
                        float px = (float) event.getPoint().getX() / zoomScale;
                        float py = (float) event.getPoint().getY() / zoomScale;
                        if (LayoutUtils.findTableAt(editor, px, py, true, true, true, false) == null) {
                            HitResult hit = HitTestUtil.find(editor, px, py);
                            if ((hit != null) && (hit.getKind() == 4)) {
                                hitResult.setHandleType(-1);
                                return -1;
                            }
                            return 0;
                        }
                        hitResult.setHandleType(-1);
                        return -1;
                    } catch (Exception ex) {
                        return -1;
                    }
                }
                if ((targetShape.getLayoutType() == 6) && (editor.getSelectionRanges() != null)
                        && ((editor.getSelectionRanges()[0] != 1L) || (editor.getSelectionEnd() - editor.getSelectionStart() != 1L))
                        && ShapeLayoutUtil.isInTextFlow(editor, targetShape)
                        && ((null == dataNode) || (dataNode.getType() != 3))
                        && ((hitRetCode == 0) || (hitRetCode == 2) || (hitRetCode == 3) || (hitRetCode == 5)
                        || (hitRetCode == 6) || (hitRetCode == 14) || (hitRetCode == 8))
                        && (event.getButton() != MouseEvent.BUTTON3)) {
                    return -1;
                }
                if ((targetShape.getLayoutType() == 6)
                        && ShapeLayoutUtil.isTextMorph(targetShape)
                        && ((hitResult.getHandleType() < 0) || (hitResult.getHandleType() > 7))
                        && (hitResult.getHandleType() != 10)) {
                    float zoomScale = editor.getZoom();
                    return resolveMorphHit((float) event.getPoint().getX() / zoomScale,
                            (float) event.getPoint().getY() / zoomScale, targetShape, editor);
                }
                if (SelectionUtil.isProtectedView(editor)
                        && ((eventID == MouseEvent.MOUSE_DRAGGED && mainCtrl.getMode() != 2)
                        || (eventID == MouseEvent.MOUSE_CLICKED)
                        || (eventID == MouseEvent.MOUSE_MOVED && mainCtrl.getMode() != 4 && mainCtrl.getMode() != 2)
                        || (eventID == MouseEvent.MOUSE_PRESSED
                        && targetShape.getLayoutType() != 6
                        && !isMouseOverChildIcon(targetShape, event)
                        && mainCtrl.getMode() != 1 && mainCtrl.getMode() != 4 && mainCtrl.getMode() != 2
                        && (targetShape.getObjectType() != 7 || getHitResult().getHandleType() != 15)))) {
                    if (eventID == MouseEvent.MOUSE_MOVED) {
                        hitResult.setHandleType(-1);
                    }
                    if ((eventID == MouseEvent.MOUSE_MOVED) && ((event.getModifiers() & 0x1f8) == 0)) {
                        hitResult = hitTest(event.getPoint());
                        if (((event.getModifiers() & 2) == 0) && (hitResult.getHandleType() == 15) && !StyleDefaults.isEnabled()) {
                            view.setCursor(hitResult.createCursor(view.getMediator(), false, ObjectRenderUtil.isMarkMode(mainCtrl)));
                            return 0;
                        }
                    }
                    return -1;
                }
                if ((hitRetCode == 23) && (((event.getModifiers() & 0x1f8) == 0) || (hitResult.getHandleType() != 15))) {
                    return -1;
                }
                return 0;
            }
        }
        return -1;
    }

    public int resolveMouseHit(MouseEvent event, boolean isSetRet) {
        ShapeEditor model = (ShapeEditor) view.getMediator();
        TextEditor word = model.getWord();
        if (anchorMoved || isOverIcon(event.getPoint(), word)) {
            return 0;
        }
        final int eventID = event.getID();
        if ((eventID == MouseEvent.MOUSE_MOVED) || (eventID == MouseEvent.MOUSE_PRESSED) || (eventID == MouseEvent.MOUSE_CLICKED)) {
            hitResult = hitTest(event.getPoint());
        }
        if (hitResult != null) {
            ISolidObject targetShape = hitResult.getObject();
            CommentSorter commentSorter = (CommentSorter) word.getDocument().getHandler(3);
            if ((commentSorter.findCommentAt(word, event.getX(), event.getY()) != null) && (targetShape != null)
                    && !commentSorter.isEditable(word.getDocument().getPosition(targetShape.getPositionID()))) {
                return -1;
            }
            int cellType = EditorHelper.getCellAlignment(word.getDocument());
            if (isSetRet && (cellType == 2)) {
                if (eventID == MouseEvent.MOUSE_PRESSED) {
                    if ((targetShape != null)
                            && (targetShape.getPlugID() == -1)
                            && (targetShape.getLayoutType() != 6)
                            && (hitResult.getHandleType() != 15)
                            && LockedTextHelper.isLocked(word, word.getDocument().getPosition(targetShape.getPositionID()))) {
                        return -1;
                    }
                } else if (eventID == MouseEvent.MOUSE_DRAGGED) {
                    return -1;
                }
            } else if (isSetRet && (cellType == 4) && (targetShape != null)) {
                if (targetShape.getParentObject() instanceof JalsaLioShape
                        && !(targetShape.getDataByPointer() instanceof TextContent)) {
                    targetShape = ((ISolidObject) targetShape.getParentObject());
                }
                if (!LockedTextHelper.canEditAt(word, ShapeLayoutUtil.getPositionOf(word.getDocument(), targetShape), true)) {
                    if ((targetShape.getObjectType() != 7)
                            && (targetShape.getObjectType() != 18)) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                    return -2;
                }
                int handle = hitResult.getHandleType();
                if ((handle >= 0) && (handle <= 7) || (handle == 10)) {
                    if (!(targetShape instanceof JalsaLioShape)) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                    hitResult.setHandleType(13);
                }
                boolean inJalsaLioText = targetShape.getParentObject() instanceof JalsaLioShape
                        && targetShape.getDataByPointer() instanceof TextContent;
                if ((targetShape.getLayoutType() != 6) && !inJalsaLioText) {
                    hitResult.setHandleType(-1);
                    return -1;
                }
                if (inJalsaLioText && ((handle == 14) || (handle == 35))) {
                    hitResult.setHandleType(-1);
                    return -1;
                }
            }
            if (targetShape != null) {
                return 0;
            }
        }
        return -1;
    }

    private boolean isMouseOverChildIcon(final ISolidObject obj, MouseEvent e) {
        if (obj == null) {
            return false;
        }
        if (!(obj.getObjectType() == 22)) {
            return false;
        }
        ISolidObject[] childArray = obj.getDirectChild();
        ShapeEditor model = (ShapeEditor) view.getMediator();
        TextEditor word = model.getWord();
        float zoomScale = word.getZoom();
        for (int i = 0, len = childArray.length; i < len; i++) {
            if (childArray[i].getObjectType() == 7) {
                Point2D p = ShapeLayoutUtil.toViewPoint(word, e.getPoint());
                if (ObjectRenderUtil.scaleBounds(childArray[i].getShowBounds(1), zoomScale, zoomScale, p)
                        .getBounds().contains(e.getX(), e.getY())) {
                    return true;
                }
            }
        }
        return false;
    }

    public int resolveMorphHit(float px, float py, ISolidObject s, TextEditor word) {
        float zoomScale = word.getZoom();
        float viewX = (float) (px - view.getViewLocation().getX() / zoomScale);
        float viewY = (float) (py - view.getViewLocation().getY() / zoomScale);
        final DocumentModel doc = word.getDocument();
        long start = ShapeLayoutUtil.getPositionOf(doc, s);
        AttrStyleManager attrLib = (AttrStyleManager) doc.getEditor();
        int hAnchorTo = attrLib.getHorizontalAlignment(doc.getParagraphAttr(start));
        if (doc.getParagraphAt(start) != null) {
            CellRef node = doc.getParagraphAt(start).getCellRef();
            int vAnchorTo = attrLib.getVerticalAlignment(node);
            LayoutNode morphNode = LayoutUtils.findLayoutNode(word, start, px, py, true, zoomScale);
            boolean vert = attrLib.getTextFlow(node) == 4;
            if (vert) {
                if (morphNode != null) {
                    Rectangle2D.Float rect1 = new Rectangle2D.Float();
                    Rectangle2D.Float showBounds = s.getShowBounds();

                    if (morphNode.getTextDirection() == 0
                            || morphNode.getTextDirection() == 1) {
                        float totalHei = morphNode.getExtent((byte) 1);
                        if (!(showBounds.getHeight() > totalHei)) {
                            return 0;
                        }
                        float x = (float) showBounds.getX();

                        float y;
                        if (vAnchorTo == 0) {
                            y = (float) showBounds.getY();
                        } else if (vAnchorTo == 1) {
                            y = (float) showBounds.getY()
                                    + ((float) showBounds.getHeight() - totalHei) / 2.0F;
                        } else if (vAnchorTo == 2 || vAnchorTo == 3) {
                            y = (float) showBounds.getY()
                                    + (float) showBounds.getHeight() - totalHei;
                        } else {
                            y = (float) showBounds.getY()
                                    + (float) showBounds.getHeight() - totalHei;
                        }

                        rect1.setRect(x, y, (float) showBounds.getWidth(), totalHei);
                    } else {
                        float totalWei = morphNode.getExtent((byte) 0);
                        if (!((float) showBounds.getWidth() > totalWei)) {
                            return 0;
                        }
                        float x;
                        if (vAnchorTo == 0) {
                            if (hAnchorTo == 2) {
                                x = (float) showBounds.getX();
                            } else {
                                x = (float) showBounds.getX()
                                        + (float) showBounds.getWidth() - totalWei;
                            }
                        } else if (vAnchorTo == 1) {
                            x = (float) showBounds.getX()
                                    + ((float) showBounds.getWidth() - totalWei) / 2.0F;
                        } else if (vAnchorTo == 2 || vAnchorTo == 3) {
                            if (hAnchorTo == 2) {
                                x = (float) showBounds.getX()
                                        + (float) showBounds.getWidth() - totalWei;
                            } else {
                                x = (float) showBounds.getX();
                            }
                        } else if (hAnchorTo == 1) {
                            x = (float) showBounds.getX()
                                    + ((float) showBounds.getWidth() - totalWei) / 2.0F;
                        } else if (hAnchorTo == 2) {
                            x = (float) showBounds.getX()
                                    + (float) showBounds.getWidth() - totalWei;
                        } else {
                            x = (float) showBounds.getX();
                        }
                        float y = (float) showBounds.getY();
                        rect1.setRect(x, y, totalWei, (float) showBounds.getHeight());
                    }

                    if (!rect1.contains(viewX, viewY)) {
                        hitResult.setHandleType(-1);
                        return -1;
                    }
                    return 0;
                }
                return 0;
            }
            return 0;
        }
        return 0;
    }

    public void applyChartSelection() {
        ShapeEditor model = (ShapeEditor) view.getMediator();
        AppContext2 mainCtrl = model.getMainControl();
        DocumentPane word = (DocumentPane) model.getWord();

        int headType = EditorHelper.getStyleIndex(word.getSelectionStart());
        if (((headType >= 0) && (headType <= 2)) && mainCtrl.layoutButtonsEnabled
                && (word.getViewMode() == 0)) {
            ISolidObject[] shapes = model.getSelectedObjects(4);
            if ((shapes != null) && (shapes.length == 1) && (shapes[0] != null)
                    && model.isOtherType(shapes[0])) {
                word.showLayoutButton(mainCtrl, shapes[0], false);
                if (shapes[0].isChartType()) {
                    word.showPopupButtons(mainCtrl, shapes[0], false);
                }
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent arg0) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
        if (isOverIcon(event.getPoint(), (TextEditor) view.getComponent()) && !view.isNeedInsertLink()) {
            if (appContext.getMode() != 1) {
                acceptsDrop(event.getX(), event.getY(), 0);
                return;
            }
        }

        TextEditor word = (TextEditor) view.getComponent();
        DocumentModel doc = word.getDocument();
        word.getCaret().getPressPoint().setLocation(event.getX(), event.getY());

        if (DocumentHelper2.isCommentActive(doc, 0L)) {
            CommentSorter sorter = ((CommentSorter) doc.getHandler(3));
            if (sorter.findCommentAt((TextEditor) view.getComponent(), event.getX(), event.getY()) == null) {
                DocumentHelper2.setActiveComment((TextEditor) view.getComponent(), -1);
            }
        }

        ISolidObject[] objects = view.getMediator().getSelectedObjects(4);
        if ((event.getClickCount() != 1)
                && (EditorHelper.getCellAlignment(doc) == 7)
                && (objects != null) && ((objects[0].getObjectType() != 5) && (objects[0].getObjectType() != 6))) {
            return;
        }

        if ((event.getClickCount() != 1) && (appContext.getViewType() == 0)
                && (doc != null) && (doc.getDocType() == 12)
                && (objects != null) && (objects[0].getObjectType() == 8)
                && !appContext.getActionManager().isEnabled3(343)
        ) {
            return;
        }
        if (view.isInkMark()) {
            if (LayoutUtils.findNodeAtPoint(word, (float) event.getPoint().getX(), (float) event.getPoint().getY()) != LayoutUtils.findNodeAtPoint(word, (float) lastPressPoint.getX(), (float) lastPressPoint.getY())) {
                inkMarkSameSpot = false;
            } else {
                inkMarkSameSpot = true;
            }
            lastPressPoint = event.getPoint();
        }
        if (SelectionUtil.isProtectedView(word) && (appContext.getMode() == 4) && (hitTestMouse(event) >= 0)) {
            if ((appContext.getMode() == 4) && (hitTestMouse(event) >= 0)) {
                view.getMediator().deSelectAll();
            }
            return;
        }
        super.mousePressed(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        Object obj = event.getSource();
        if ((obj instanceof TextEditor)) {
            view = (ShapeView) obj;
            view.getMediator().registerView(view);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (acceptsDrop(e.getX(), e.getY(), 2)) {
            return;
        }

        setDragging(false);
        boolean inkMarkOrModc = (appContext.getMode() == 1 && appContext.getFlags().getValue(361) == 0x6005)
                || view.isInkMark()
                || view.getMediator().getYutongMode() > -1;

        ShapeCursor cur = !inkMarkOrModc ? hitTest(e.getPoint()) : null;
        ISolidObject obj = (cur == null) ? null : cur.getObject();

        ShapeEditor model = (ShapeEditor) view.getMediator();
        AppContext2 mainControl = model.getMainControl();
        TextEditor word = (TextEditor) view.getComponent();
        final int modeCode = mainControl.getMode();
        if (SelectionUtil.isProtectedView(word) && !isHyperLinkObject(obj)
                && !ObjectRenderUtil.isMarkMode(mainControl)
                && (modeCode != 0)
                && (modeCode != 1)
                && (modeCode != 4)
                && (modeCode != 5)
                && (e.getButton() != MouseEvent.BUTTON3)
        ) {
            return;
        }
        if (dragStarted) {
            if ((dragStartX != -1) && (word instanceof DocumentPane) && ((DocumentPane) word).isInsertingShape()) {
                float zoomScale = word.getZoom();
                if (cur == null) {
                    double x = dragStartX, y = dragStartY;
                    int flags = 0;
                    ShapeModel meditor = model.getModel();
                    ShapeHandle cp = getActiveHandle();

                    IBaseShape pIn = (cp == null) ? null : cp.getShape();
                    double baseX = (offset != null) ? offset.getX() : 0.0;
                    double baseY = (offset != null) ? offset.getY() : 0.0;
                    if (pIn != null) {
                        x = pIn.getStartX() * zoomScale + baseX;
                        y = pIn.getStartY() * zoomScale + baseY;
                    }
                    // snap the start point to the grid
                    if (meditor.isConstrainGrid() && (flags == 0)
                        || (!meditor.isConstrainGrid() && (flags != 0))) {
                        double scale = 1;
                        Point2D grid = meditor.getOrigin();
                        grid.setLocation(grid.getX() * scale + baseX, grid.getY() * scale + baseY);

                        double stepX = meditor.getGridWidth() * scale;
                        double stepY = meditor.getGridHeight() * scale;
                        x = Math.floor((x - grid.getX() + stepX / 2.0) / stepX) * stepX + grid.getX();
                        y = Math.floor((y - grid.getY() + stepY / 2.0) / stepY) * stepY + grid.getY();
                    }

                    final long cell = LayoutUtils.getOffsetAt(word, (float) (x / zoomScale), (float) (y / zoomScale));
                    if (!LockedTextHelper.canEditTextRange((DocumentPane) word, cell, 0, true)) {
                        ((DocumentPane) word).getShapeInserter().setCancelled(true);
                        mainControl.getFlags().set(361, false);
                        mainControl.setModeFlags(~1);
                        dragStartX = dragStartY = -1;
                        super.mouseReleased(e);
                        return;
                    }
                }
            }
        }
        dragStartX = dragStartY = -1;
        super.mouseReleased(e);

        final ISolidObject obj2 = getHitResult().getObject();
        ISolidObject obj1 = null;
        if (cur != null) {
            obj1 = getHitResult().getObject();
        }
        if (SelectionUtil.isProtectedView(word) && (obj1 != null)
                && ((obj1.getLayoutType() == 6)
                    || ((obj1.getObjectType() == 7)
                    && (obj2 != null) && (obj2.getLayoutType() == 6)))) {
            Cursor c = null;
            if ((obj1.getObjectType() == 1)
                    || (obj1.getObjectType() == 21)
                    || (obj1.getObjectType() == 22)) {
                c = ((CursorManager) word.getUIHelper().getCursorManager()).getCursor((byte) 1);
                view.setCursor(c);
            } else {
                view.setCursor(Cursor.getDefaultCursor());
            }
        }

        int headType = EditorHelper.getStyleIndex(word.getSelectionStart());
        if (((headType >= 0) && (headType <= 2))
                && (word.getViewMode() == 0)) {
            if (e.getClickCount() == 1) {
                ISolidObject[] sos = model.getSelectedObjects(4);
                if ((sos != null) && (sos.length == 1) && (sos[0] != null)
                        && model.isOtherType(sos[0])) {
                    SelectionUtil.applyStyle(SelectionUtil.getObjectStyle(word, sos[0]));
                    ((DocumentPane) word).showLayoutButton(mainControl, sos[0], false);

                    if (sos[0].isChartType()) {
                        if (sos[0].getDataByPointer() instanceof EditController) {
                            EditController cs = (EditController) sos[0].getDataByPointer();
                            int ctrlType = cs.getChart().getChartType();
                            if (((ctrlType == 0) ||
                                    (ctrlType == 1) ||
                                    (ctrlType == 2) ||
                                    (ctrlType == 3) ||
                                    (ctrlType == 4) ||
                                    (ctrlType == 6)
                                    || (ctrlType == 5)
                                    || (ctrlType == 33) || (ctrlType == 7) ||
                                    (ctrlType == 9) || (ctrlType == 8) ||
                                    (ctrlType == 34) || (ctrlType == 10)
                                    || (ctrlType == 13))) {
                                ((DocumentPane) word).showPopupButtons(mainControl, sos[0], false);
                            }
                        }
                    }
                }
            }
        } else if (headType == 5) {
            ISolidObject[] shapes = model.getSelectedObjects(4);
            if ((shapes != null)
                    && (shapes.length == 1)
                    && (shapes[0] != null)
                    && !shapes[0].isEditing()
            ) {
                ((DocumentPane) word).hideLayoutButton();
            }
        }

        dropMode = false;
        dragStarted = false;

        if ((model.getSelectedObjects() == null) && !e.isShiftDown()) {
            view.isInkMark();
        }
        model.getWord().setDragFeedback(false);
    }

    private boolean isHyperLinkObject(ISolidObject obj) {
        if (obj == null) {
            return false;
        }
        if ((obj.getLayoutType() == 6) && (obj.getHyperLinkByPointer() != null)) {
            return true;
        }
        return false;
    }

    private int dragStartX = -1;
    private int dragStartY = -1;

    @Override
    public void mouseDragged(MouseEvent e) {
        ShapeEditor se2 = ((ShapeEditor) view.getMediator());
        AppContext2 ce2 = se2.getMainControl();
        TextEditor word = se2.getWord();
        if (ce2.getFlags().isSet(288)) {
            return;
        }
        if (acceptsDrop(e.getX(), e.getY(), 1)) {
            return;
        }
        final int mode2 = EditorHelper.getCellAlignment(word.getDocument());
        if ((mode2 == 3) && (ce2.getMode() != 1)
                && (!hitResult.isSpecialObjectType() || (hitResult.getHandleType() != 13) && (hitResult.getHandleType() != 14))) {
            return;
        }
        if (mode2 == 4) {
            skipDrag = false;
        }
        ((DocumentPane) word).hideLayoutButton();
        ((DocumentPane) word).hidePopups();

        if (!dragStarted) {
            dragStartX = e.getX();
            dragStartY = e.getY();
        }
        dragStarted = true;
        if (ce2.getMode() == 1) {
            setDragging(true);
        }
        final boolean inkMarkOrModc = (ce2.getMode() == 1 && ce2.getFlags().getValue(361) == 0x6005)
                || view.isInkMark() || view.getMediator().getYutongMode() > -1;
        if (!inkMarkOrModc) {
            ce2.getMode();
        }
        if (!inkMarkOrModc) {
            hitResult = hitTest(e.getPoint());
            final int resizeMode = hitResult.getHandleType();
            ISolidObject[] selectList = view.getMediator().getSelectedObjects(4);
            if (resizeMode >= 0 && resizeMode <= 7) {
                if (selectList != null && selectList.length == 1 && selectList[0] != null) {
                    float angle = selectList[0].getRotateAngle();
                    if (selectList[0].isChartType()) {
                        SolidContentInterface ctrl = selectList[0].getDataByPointer();
                        if (ctrl instanceof ChartObject) {
                            ChartControl cc = ((ChartObject) ctrl).getChartEditor();
                            if (cc.isEditing()) {
                                cc.stopEditing();
                            }
                        }
                    }
                    if ((angle != 0.0F) && selectList[0].getObjectType() == 7) {
                        dragSelectionTo(e);
                    }
                }
            }
        }
        EditorHelper.getDialogFactory().dismiss();
        EditorHelper.getDialogFactoryAlt().dismiss();
        EditorHelper.releaseDrawingService();
        if (SelectionUtil.isProtectedView(word)
                && !ObjectRenderUtil.isMarkMode(ce2)
                && !view.getMediator().getMarkRubberMode()
                && (ce2.getMode() != 1)
                && (ce2.getMode() != 4)
                && (ce2.getMode() != 5)
        ) {
            return;
        }
        super.mouseDragged(e);
        if (e != null) {
            if (inkMarkOrModc || SelectionUtil.isProtectedView(word) && ((ce2.getMode() == 4) || (ce2.getMode() == 1))) {
                return;
            }
            autoScrollView(e.getPoint(), word);
        }
    }

    @Override
    public void mouseMoved(final MouseEvent arg0) {
        final ShapeEditor mediator = ((ShapeEditor) view.getMediator());
        final AppContext2 ce2 = mediator.getMainControl();
        if (isOverIcon(arg0.getPoint(), (TextEditor) view.getComponent())) {
            if (!view.isNeedInsertLink() && ce2.getMode() != 1) {
                view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                return;
            }
            return;
        }
        boolean inkMarkOrModc = (ce2.getMode() == 1 && ce2.getFlags().getValue(361) == 0x6005)
                || view.isInkMark() || view.getMediator().getYutongMode() > -1;
        ShapeCursor hit = inkMarkOrModc ? null : hitTest(arg0.getPoint());
        ISolidObject s = null;
        if (hit != null) {
            s = hit.getObject();
        }

        TextEditor word = (TextEditor) view.getComponent();
        if (SelectionUtil.isProtectedView(word) && !isHyperLinkObject(s) && !PictureFormat.isCropping()
                && !view.isPictureClip()
                && !ObjectRenderUtil.isMarkMode(ce2)
                && !view.getMediator().getMarkRubberMode()
                && (ce2.getMode() != 1)
                && (ce2.getMode() != 4)
        ) {
            return;
        }
        super.mouseMoved(arg0);
        if (word != null) {
            final long start = word.getCaret().getActive().getOffset(false);

            ISolidObject hitShape = (hit != null) ? hit.getChildObject() : null;
            ElementData detail = ContentControls.getControlAtPosition(word.getDocument(), start);
            if ((s != null)
                    && (ce2.getViewType() == 1)
                    && (ce2.getDragState().source == null)
                    && ((detail == null) || (detail.getType() != 3))
                    && (s.getHyperLinkByPointer() == null)
                    && ((hitShape == null) || (hitShape != null) && (hitShape.getHyperLinkByPointer() == null))
            ) {
                EditorHelper.releaseDrawingService();
                EditorHelper.getDrawingService().showShapeHint(view, word, s, arg0.getPoint(), mediator.findCharPosition(s), 1000);
            }
        }
    }

    public boolean isOverIcon(Point point, TextEditor connector) {
        ShapeEditor editor = (ShapeEditor) view.getMediator();
        final ISolidObject[] objects = editor.getSelectedObjects();
        ISolidObject conn;
        if ((objects == null) || (objects.length != 1) || ShapeLayoutUtil.getObjectBounds(connector, objects[0], point).contains(point)) {
            return false;
        }
        conn = objects[0];
        if (conn.getLayoutType() == 6) {
            return false;
        }
        if (ShapeLayoutUtil.isAnchorHidden(connector)) {
            return false;
        }
        long flt = connector.getDocument().getPosition(conn.getPositionID());

        int w = ShapeLayoutUtil.iconAlternate.getIconWidth();
        int h = ShapeLayoutUtil.iconAlternate.getIconHeight();
        float zoomScale = connector.getZoom();
        Point2D anchor = FlowUtil.getAnchorPoint(connector, LayoutUtils.findNodeAtPoint(connector, point.x / zoomScale, point.y / zoomScale), conn, flt);

        int x = (int) (anchor.getX() * zoomScale);
        int y = (int) (anchor.getY() * zoomScale);
        x = x - w;
        final Point2D viewLocation = view.getViewLocation();
        point.translate(-(int) viewLocation.getX(), -(int) viewLocation.getY());
        iconBounds.setBounds(x, y, (int) (w), (int) (h));
        if (iconBounds.contains(point)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInsertAllowed(int mode, ISolidObject par) {
        boolean ret = true;
        TextEditor word = (TextEditor) view.getComponent();

        switch (mode) {
            case 0:
                break;
            case 3:
                CaretState caret = word.getCaret();
                long num = caret.getDot();
                long len = caret.getMark();
                if (Math.abs(num - len) > 0) {
                    if (currentObject != null
                            && (!view.isEditing())
                            && !currentObject.isSelected()) {
                        if ((BarcodeUtils.findJalsaLioParent(par) == null)
                                && (hitResult.getHandleType() != 10)) {
                            ret = false;
                        }
                    }
                }
                break;
        }
        return ret;
    }

    @Override
    public boolean isInlineSelected() {
        ISolidObject[] objs = view.getMediator().getSelectedObjects();
        if ((objs != null) && (objs.length == 1)) {
            if ((objs[0] != null) && (objs[0].getLayoutType() == 6))
                return true;
        }
        return false;
    }

    @Override
    public void handleMouseEvent(MouseEvent e) {
        super.handleMouseEvent(e);
    }

    @Override
    public void dropObjects(ISolidObject[] ss, Point location, boolean syn) {
        if (ss != null) {
            super.dropObjects(ss, location, syn);
        }
    }

    // type 0: press, 1: drag, 2: release
    @Override
    public boolean acceptsDrop(int x, int y, int type) {
        ShapeEditor model = (ShapeEditor) view.getMediator();
        ISolidObject[] objs = model.getSelectedObjects();
        if ((objs == null) || (objs.length == 0)) {
            anchorMoved = false;
            anchorDragging = false;
            return false;
        }
        TextEditor word = (TextEditor) view.getComponent();
        DocumentModel doc = word.getDocument();
        float zoomScale = word.getZoom();
        switch (type) {
            case 0:
                try {
                    if (!objs[0].isAnchorLock()) {
                        anchorCursor = createAnchorCursor();
                        view.setCursor(anchorCursor);
                    }

                    long anchor = doc.getPosition(objs[0].getPositionID());
                    if ((!objs[0].isAnchorLock() && ((anchorPosition == -1) && (anchor != -1)))) {
                        anchorPosition = anchor;
                        dragPosition = anchorPosition;
                        Point2D exactPoint = FlowUtil.getAnchorPoint(word,
                                LayoutUtils.findNodeAtPoint(word, x / zoomScale, y / zoomScale),
                                objs[0],
                                anchorPosition);
                        Point2D offset = view.getViewLocation();
                        dragPoint = exactPoint;
                        dragPoint.setLocation(exactPoint.getX() + offset.getX() / zoomScale,
                                exactPoint.getY() + offset.getY() / zoomScale);
                    }

                    anchorDragging = true;
                } catch (Exception ignored) {
                }
                return true;
            case 1:
                long itemPosition = LayoutUtils.getOffsetAt(word, x / zoomScale, y / zoomScale);
                if (((anchorDragging && (itemPosition != -1)))) {
                    long anchor;
                    if (objs[0].getHorAlignTo() == 3) {
                        anchor = itemPosition;
                    } else {
                        anchor = doc.getParagraphAt(itemPosition).getStartOffset(doc);
                    }
                    if (objs[0].isAnchorLock()) {
                        view.setCursor(Cursor.getDefaultCursor());
                        anchorMoved = false;
                        return false;
                    }
                    Graphics2D g2d = (Graphics2D) word.getGraphics();
                    if (anchor != dragPosition) {
                        if (dragPoint != null) {

                            int w = ShapeLayoutUtil.iconNormal.getIconWidth();
                            int h = ShapeLayoutUtil.iconNormal.getIconHeight();
                            word.safeRepaint((int) (dragPoint.getX() * zoomScale - w),
                                    (int) (dragPoint.getY() * zoomScale), w, h);
                        }
                        Point2D exactPoint = new Point2D.Float(0, 0);
                        if (objs[0].getHorAlignTo() == 3) {
                            exactPoint.setLocation(word.getPointAt(anchor, true).getX(),
                                    word.getPointAt(anchor, true).getY());
                        } else {
                            exactPoint = FlowUtil.getAnchorPoint(word,
                                    LayoutUtils.findNodeAtPoint(word, x / zoomScale, y / zoomScale),
                                    objs[0],
                                    anchor);
                            Point2D offset = view.getViewLocation();
                            exactPoint.setLocation(exactPoint.getX() + offset.getX() / zoomScale,
                                    exactPoint.getY() + offset.getY() / zoomScale);
                        }
                        ShapeLayoutUtil.drawAnchor(word, g2d,
                                exactPoint, objs[0].isAnchorLock());
                        dragPoint = exactPoint;
                        dragPosition = anchor;
                    } else {
                        if (anchor == (anchorPosition + 1)) {
                            Point2D exactPoint = FlowUtil.getAnchorPoint(word,
                                    LayoutUtils.findNodeAtPoint(word, x / zoomScale, y / zoomScale),
                                    objs[0],
                                    anchor);
                            Point2D offset = view.getViewLocation();
                            exactPoint.setLocation(exactPoint.getX() + offset.getX() / zoomScale,
                                    exactPoint.getY() + offset.getY() / zoomScale);
                            ShapeLayoutUtil.drawAnchor(word, g2d,
                                    exactPoint, objs[0].isAnchorLock());
                        }
                    }
                    anchorMoved = true;
                    return true;
                }
                break;
            case 2:
                if (anchorMoved) {
                    try {
                        itemPosition = LayoutUtils.getOffsetAt(word, x / zoomScale, y / zoomScale);
                        if (!objs[0].isAnchorLock() && (itemPosition != -1)) {
                            int amtv;
                            long anchor;
                            if (objs[0].getHorAlignTo() == 3) {
                                anchor = itemPosition;
                            } else {
                                anchor = doc.getParagraphAt(itemPosition).getStartOffset(doc);
                                if (anchor != itemPosition) {
                                    amtv = 0;
                                    for (long pos = anchor; pos < itemPosition; pos++) {
                                        char c = doc.getCharAt(pos);
                                        if (c == '\u000f' || c == '\u000e' || c == '\f') {
                                            amtv = 1;
                                            break;
                                        }
                                    }
                                    if (amtv == 1) {
                                        anchor = itemPosition;
                                    }
                                }
                            }
                            if (anchorPosition != anchor) {
                                int selectStart = doc.getLayoutCache().insert(anchorPosition, true);
                                int selectEnd = doc.getLayoutCache().insert(anchorPosition, false);
                                word.beginUpdate();
                                BarcodeEditCommand edit = new BarcodeEditCommand(word.getShapeMediator(), objs, objs);
                                ShapeSnapshot snapshot = new ShapeSnapshot(word.getShapeMediator(), objs,
                                        10, false, true);
                                edit.addEdit(snapshot);

                                objs[0].setPageX(objs[0].getX(false));
                                objs[0].setPageY(objs[0].getY(false));
                                if (objs[0].getPageX() == 0f && objs[0].getPageY() == 0f)
                                    ShapeLayoutUtil.placeAt(objs[0], ((ShapeEditor) word.getShapeMediator()), new Point(x, y));

                                objs[0].setCoordinateState((byte) 0);
                                edit.addEdit(new ObjectStateEdit(objs[0]));
                                SelectionRecorder now = word.getSelectionRecorder();
                                now.begin(2);

                                long newPos = anchor;
                                ShapeNode smo = TableHelper.getTableAt(newPos, doc);
                                if (smo != null) {
                                    PageLayout dl = smo.getCellAtOffset(newPos, doc);
                                    if (dl != null) {
                                        if (objs[0].getLayoutType() == 6) {
                                            newPos = newPos + (dl.hasLeadingMark() ? 1 : 0);
                                        } else {
                                            newPos = newPos - (dl.hasLeadingMark() ? 1 : 0);
                                        }
                                    }
                                }
                                boolean cross = LinkRemover.isBlocked(doc, newPos);
                                while (cross) {
                                    newPos++;
                                    cross = LinkRemover.isBlocked(doc, newPos);
                                }

                                doc.moveAnchor(anchorPosition, newPos);
                                int selectStart1 = doc.getLayoutCache().insert(newPos, true);
                                int selectEnd1 = doc.getLayoutCache().insert(newPos, false);
                                edit.addEdit(now.end(2));
                                edit.end();
                                doc.fireCommand(edit);
                                RangeRefresher.refreshView(word, selectEnd, selectStart);
                                doc.getLayoutCache().refresh(selectEnd);
                                doc.getLayoutCache().refresh(selectStart);
                                if (!view.isEditing()) {
                                    word.getCaret().setPosition(newPos);
                                }
                                RangeRefresher.refreshDocument(doc, selectEnd1, selectStart1);
                                doc.getLayoutCache().refresh(selectEnd1);
                                doc.getLayoutCache().refresh(selectStart1);

                                final String str = "\u79fb\u52a8\u5bf9\u8c61";
                                word.setEditName(str);
                                word.repaint();
                            }
                            ((ShapeEditor) word.getShapeMediator()).fireSelectionEvent(SelectionEvent.obtainSingleFlagged(view, objs[0], true));
                        }
                        anchorPosition = -1;
                    } catch (Exception ignored) {
                        return true;
                    } finally {
                        anchorMoved = false;
                        anchorDragging = false;
                    }
                    return true;
                } else {
                    anchorDragging = false;
                }
                break;
        }
        return false;
    }

    private Cursor createAnchorCursor() {
        if (anchorCursor == null) {
            anchorCursor = ImageLoader.getCursor(3043, new Point(8, 3), "anchor", 0);
        }
        return anchorCursor;
    }

    @Override
    public boolean acceptsObject(ISolidObject s) {
        boolean ret = super.acceptsObject(s);

        ShapeEditor mediator = (ShapeEditor) view.getMediator();
        ISolidObject[] objs = mediator.getSelectedObjects(0);

        if ((objs == null) && (mediator.getWord().getSelectionRanges() != null)) {
            return false;
        }
        if ((s != null) && ((objs == null) || (s.getLayoutType() != 6))) {
            JalsaLioShape p = BarcodeUtils.findJalsaLioParent(s);
            if ((p != null) && p.getLayoutType() == 6) {
                if ((objs != null) && (objs[0] != p)) {
                    return false;
                }
            }

            if ((objs != null) && (objs[0].getLayoutType() == 6)) {
                if (objs[0] != s.getParentObject()) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return ret;
    }

    @Override
    public void selectObject(ISolidObject obj, boolean toSel, boolean strict) {
        TextEditor word = (TextEditor) view.getComponent();
        if (obj.getObjectType() == 8
                && (!appContext.getFlags().isSet(341))) {
            return;
        }

        DocumentModel modelData = word.getDocument();
        IShapeMediator model = (ShapeEditor) view.getMediator();
        if (appContext.getFlags().isSet(288) && (model.getFormatPainterMode() != 0) && !ObjectRenderUtil.alternateFlag) {
            model.select(obj, true, strict);
            if (obj.isCanvasObject()) {
                return;
            }
            boolean canPre = SelectionGuard.canFormat(word, word.getSelectionStart(), word.getSelectionEnd())
                    || DocumentViewUtils.isFeatureEnabled(appContext);
            if (!canPre) {
                appContext.getFlags().set(288, false);
                model.setFormatPainterMode(0);
                return;
            }
            model.applyFormat(obj);
            if (model.getFormatPainterMode() == 1 || ObjectRenderUtil.isSingleApply(new ISolidObject[]{currentObject})) {
                appContext.getFlags().set(288, false);
                model.setFormatPainterMode(0);
            }
        } else {
            if (!ObjectRenderUtil.alternateFlag) {
                model.setFormatPainterMode(0);
            }
            if (!isNotToolMode() && toSel && (obj.getContentLock() != 1) && !suppressSelect) {
                model.deSelectAll(obj);
                word.getCaret().resetSelection();
                if (canShowHandles()) {
                    obj.setSelected(view, true);
                }
            } else {
                suppressSelect = false;
                model.select(obj, toSel, strict);
            }
        }
        long node = ShapeLayoutUtil.getPositionOf(modelData, obj);
        long start = word.getCaret().getDot();
        if (node != -1) {
            if (EditorHelper.getStyleIndex(node) != EditorHelper.getStyleIndex(start)) {
                if (!word.isReadOnly()) {
                    SelectionUtil.switchSection(word, node, false);
                    word.getStatusUpdater().update();
                }
            }
        }
    }

    @Override
    protected void onObjectHit(final ISolidObject obj, Point p, CompoundEdit edit) {
        if (dropMode) {
            ShapeLayoutUtil.placeAt(obj, ((ShapeEditor) view.getMediator()), p);
        }

        if (dropMode) {
            if (obj.getHorAlignType() >= 0) {
                obj.setHorAlignType((byte) -1);
            }
            if (obj.getHorAlignNewType() > 0) {
                obj.setHorAlignNewType((byte) 0);
                obj.setHorAlignType((byte) -1);
            }
            if (obj.getVerAlignType() >= 0) {
                obj.setVerAlignType((byte) -1);
            }
            if (obj.getVerAlignNewType() > 0) {
                obj.setVerAlignNewType((byte) 0);
                obj.setVerAlignType((byte) -1);
            }
            if (obj.getLayoutType() == 6) {
                if (!ShapeUtils.isInCanvas(view, obj)) {
                    obj.setXY(0, 0);
                    obj.setCoordinateState((byte) 1);
                }
            } else {
                obj.setCoordinateState((byte) 0);
            }
        } else {
            if (obj.getObjectType() == 28) {
                Component component = BorderUtil.findEditor(appContext, (ShapeEditor) view.getMediator());
                if ((component != null) && (edit != null)) {
                    ((TextEditor) component).addEdit(edit, null);
                }
                DocumentViewUtils.updateElrinor(appContext, obj);
                if (obj.getElrinorAutofitType() == 1) {
                    obj.setTextAttLib(CellAttributes.clearAutofit(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), false));
                    obj.setTextAttLib(CellAttributes.applyAutofit(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(),
                            true));
                }
                TextContent sce = (TextContent) obj.getDataByPointer();
                sce.refresh();
                ShapeUtils.refreshObject(obj, view);
            }
        }
    }

    public void drawMarkShape(Shape shape) {
        if ((shape == null) || (shape.getBounds2D() == null)
                || ((shape.getBounds2D().getWidth() == 0.0d) && (shape.getBounds2D().getHeight() == 0.0d))) {
            return;
        }
        TextEditor word = (TextEditor) component;
        DocumentModel word_doc_data = word.getDocument();
        int locale_id = word_doc_data.getEditor().getThemeIndex((CellRef) word_doc_data);
        Paint backP = CellAttributes3.getPaint(CellLookup.getTheme(word_doc_data), 268435479, locale_id, null, false);
        Graphics2D g2d = (Graphics2D) (component.getGraphics());
        g2d.setPaint(backP != null ? backP : Color.white);
        float lineWidth = (float) ((ShapeEditor) word.getShapeMediator()).getMarkLineWidth();
        if ((markStroke == null) || (markStroke.getLineWidth() != lineWidth)) {
            markStroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }
        g2d.setStroke(markStroke);
        g2d.draw(shape);
        Color c = null;
        Object markColor = ((ShapeEditor) word.getShapeMediator()).getMarkTexture();
        if (markColor == Boolean.TRUE) {
            c = UIConstants.WINDOW_FONTCOLOR;
        } else if (markColor instanceof Color) {
            c = (Color) markColor;
        }
        if ((c != null) && ((((ShapeEditor) word.getShapeMediator()).getMarkPenType() == 3) || (((ShapeEditor) word.getShapeMediator()).getMarkPenType() == 12))) {
            if (c.getAlpha() != 128) {
                c = ColorUtil.getColor(c.getRed(), c.getGreen(), c.getBlue(), 128);
            }
        }
        g2d.setColor(c);
        g2d.draw(shape);
        g2d.fill(shape);
        g2d.dispose();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    protected void initDocField(ISolidObject shape) {
        shape.setSelected(view, true);
        shape.setLineOtherLib(CellAttributes3.resetLineAttr(shape.getShareAttLib(),
                shape.getFillAttRow(),
                shape.getLineOtherLib(),
                false));
        ShortPairBuffer buffer = shape.getShareAttLib()
                .getPairBuffer();
        int RTFAreaLib = shape.getTextAttLib();
        buffer.putPair(-430, 1);
        buffer.putPair(-429, 2);
        buffer.putPair(-424, 1);
        shape.setTextAttLib(buffer.flushTo(shape.getTextAttRow(),
                RTFAreaLib));
        shape.setPrintMode(0);

        shape.setPreviewMode(false);

        shape.setIsDefaultName(false);

        ShapeEditor model = (ShapeEditor) view.getMediator();
        shape.setName(
                "\u516c\u6587\u57df".concat(String.valueOf(model.getDocFieldCount() + 1)));
        model.setDocFieldCount(model.getDocFieldCount() + 1);
        for (int i = 0; i < AttLibUtil.getDocFields(appContext).length; i++) {
            if (AttLibUtil.hasDuplicateName(appContext, shape)) {
                shape.setName(
                        "\u516c\u6587\u57df".concat(String.valueOf(model.getDocFieldCount()
                                + 1)));
                model.setDocFieldCount(model.getDocFieldCount() + 1);
            } else {
                i = AttLibUtil.getDocFields(appContext).length;
            }
        }

        view.beginEdit();
        new PromptDialog(appContext.getFrame(), true, shape);

        view.stopEdit();
        shape.resetContentSize();
    }

    @Override
    public MouseEvent convertMouseEvent(MouseEvent me, int type) {
        if (type == 0) {
            Point p = me.getPoint();
            Point2D pNow = ShapeUtils.toModelPoint(p, scaleX, scaleY, offset);
            scaleX = view.getViewScale();
            scaleY = scaleX / view.getWHScale();
            offset = view.getViewLocation();
            Point2D pNow2 = ShapeUtils.toModelPoint(p, scaleX, scaleY, offset);
            Point pCur = new Point((int) ((pNow2.getX() - pNow.getX()) * scaleX + me.getX()),
                    (int) ((-pNow2.getY() + pNow.getY()) * scaleY + me.getY()));
            if (ChartAccess.getChartViewWith(appContext, true, false) != null) {
                pCur = SwingUtilities.convertPoint(component, pCur, view.getEditor());
            }
            if (!pCur.equals(p)) {
                return new MouseEvent(view.getEditor(), me.getID(), me.getWhen(), me.getModifiers(),
                        pCur.x, pCur.y, me.getClickCount(), me.isPopupTrigger());
            } else {
                JComponent v2 = view.getComponent();
                if (v2 != null) {
                    ((TextEditor) v2).getUIHelper().setPaintState((byte) 3);
                }
                return me;
            }
        } else {
            return me;
        }
    }

    @Override
    public MouseEvent convertPressEvent(MouseEvent e, int type) {
        return e;
    }

    public boolean isMoveDragging() {
        return anchorMoved;
    }

    @Override
    public void openObject(ISolidObject obj) {
        MediaOpener.open(obj);
    }

    @Override
    protected void startTextEdit(MouseEvent e, ISolidObject obj) {
        TextEditor word = (TextEditor) view.getComponent();
        if (EditorHelper.getCellAlignment(word.getDocument()) == 2) {
            if (DocumentHelper2.hasComponentAt(3, word.getDocument())
                    && !((CommentSorter) word.getDocument().getHandler(3)).canEdit(word)) {
                return;
            }
        }
        if (EditorHelper.getCellAlignment(word.getDocument()) == 6) {
            return;
        }
        long pos = BorderUtil.getCaretPosition(word);
        ElementData sce = ContentControls.getControlAtPosition(word.getDocument(), pos);
        if ((sce != null) && (sce.isContentLocked()) && (!DocumentViewUtils.isFeatureEnabled(appContext))) {
            return;
        }
        super.startTextEdit(e, obj);
    }

    @Override
    protected ISolidObject[] cloneForDrag(ISolidObject[] oldObjs, boolean newIds) {
        boolean commnet = (moveMode == 1) || (moveMode == 4);
        if (!commnet) {
            return super.cloneForDrag(oldObjs, newIds);
        }
        ISolidObject[] newObjs = null;
        int n = oldObjs.length;
        newObjs = new ISolidObject[n];
        if (workbook == null) {
            workbook = new WorkbookDocument(appContext);
        }
        if ((oldObjs == null) || (n == 0)) {
            return null;
        }
        ShapeEditor model = (ShapeEditor) view.getMediator();
        DoorData sh = oldObjs[0].getCellObjectSheet();
        Document2 doc = sh.getBinder();
        DocumentModel editDoc = null;
        if (commnet) {
            TextEditor word = model.getWord();
            editDoc = word.getDocument();
        }
        for (int i = 0; i < n; i++) {
            ISolidObject shNew;
            ISolidObject shOld = oldObjs[i];
            int type = shOld.getObjectType();
            if (type == 20 || shOld.getLayoutType() == 6) {
                continue;
            }
            if (ShapeUtils.isInCanvas(view, shOld)
                    && !view.isDndDragging()
            ) {
                continue;
            }
            if (shOld.getLayoutType() == 6) {
                continue;
            }

            shNew = (ISolidObject) sh.createObject(49, DoorsUtil.copyEntry(sh, 49, shOld.getColumnNumber(), sh, 49, -1, 536870912));
            newObjs[i] = shNew;
            shNew.setTempStatus(true);
            shOld.setTempObject(shNew);
            if (shOld.isComposite()) {
                ISolidObject[] cSub = shOld.getObjects();
                ISolidObject[] cSubNew;
                cSubNew = newObjs[i].getObjects();
                int size = cSub.length;
                for (int m = 0; m < size; m++) {
                    cSub[m].setTempObject(cSubNew[m]);
                    SolidContentInterface sce = cSub[m].getDataByPointer();
                    if ((sce != null) && (sce instanceof TextContent)) {
                        ObjectNode bs = (ObjectNode) editDoc.copyContent(doc, ((TextContent) sce).getContent());
                        TextContent shce = (TextContent) cSubNew[m].getDataByPointer();
                        RowSpanElement ss = shce.ensureModel(cSubNew[m]);
                        shce.setState(13);
                        ((WpDocument) editDoc).bindContent(bs, ss);
                    }
                }
            } else {
                SolidContentInterface sce = shOld.getDataByPointer();
                if ((sce != null) && (sce instanceof TextContent)) {
                    ObjectNode bs = (ObjectNode) editDoc.copyContent(doc, ((TextContent) sce).getContent());
                    TextContent shce = (TextContent) shNew.getDataByPointer();
                    RowSpanElement oifts = shce.ensureModel(shNew);
                    shce.setState(13);
                    ((WpDocument) editDoc).bindContent(bs, oifts);
                }
            }
            ObjectRenderUtil.saveViewState(shOld, offset, scaleX, scaleY, 0);

            Enumeration cons = shOld.getConnector();
            if ((cons != null) && cons.hasMoreElements()) {
                ISolidObject[] cArray;
                ISolidObject conObj;
                ArrayList<ISolidObject> consotjot = new ArrayList<ISolidObject>();
                while (cons.hasMoreElements()) {
                    conObj = (ISolidObject) cons.nextElement();
                    if (!consotjot.contains(conObj) && !conObj.isTempObject()) {
                        consotjot.add(conObj);
                    }
                }
                cArray = consotjot.toArray(new ISolidObject[consotjot.size()]);
                for (int c = 0; c < cArray.length; c++) {
                    conObj = (ISolidObject) cArray[c].clone(sh, sh, sh.nextRow(), false);
                    conObj.setTempStatus(true);
                    cArray[c].setTempObject(conObj);
                    Object conS = cArray[c].getShapeByPointer();
                    ConnectorBase conD = (ConnectorBase) conObj.getShapeByPointer();
                    ISolidObject startAim = ((ConnectorBase) conS).getStartAim();
                    ISolidObject endAim = ((ConnectorBase) conS).getEndAim();
                    if ((startAim != null) && (startAim.getTempObject() != null)) {
                        conD.attachStartAim(conObj, startAim.getTempObject(), false);
                    } else if ((startAim != null) && (startAim.getTempObject() == null)) {
                        conD.attachStartAim(conObj, startAim, false);
                    } else {
                        conD.attachStartAim(conObj, startAim, false);
                    }
                    if ((endAim != null) && (endAim.getTempObject() != null)) {
                        conD.attachEndAim(conObj, endAim.getTempObject(), false);
                    } else if ((endAim != null) && (endAim.getTempObject() == null)) {
                        conD.attachEndAim(conObj, endAim, false);
                    } else {
                        conD.attachEndAim(conObj, endAim, false);
                    }
                }
            }
            if (ShapeUtil.isConnector(shOld.getShapeType()) && (children != 100) && (children != 14)) {
                Object conS = shOld.getShapeByPointer();
                ISolidObject startAim = ((ConnectorBase) conS).getStartAim();
                ISolidObject endAim = ((ConnectorBase) conS).getEndAim();
                ConnectorBase conD = (ConnectorBase) newObjs[i].getShapeByPointer();
                if (children == 2) {
                    if (startAim != null) {
                        conD.attachStartAim(newObjs[i], null, false);
                    }
                    if (endAim != null) {
                        conD.attachEndAim(newObjs[i], endAim, false);
                    }
                }
                if (children == 1) {
                    if (endAim != null) {
                        conD.attachEndAim(newObjs[i], null, false);
                    }
                    if (startAim != null) {
                        conD.attachStartAim(newObjs[i], startAim, false);
                    }
                }
            }
            if (ShapeUtil.isMorphable(newObjs[i].getShapeType()) && !hitResult.isDragging()) {
                newObjs[i].getShapeByPointer().startChangeMorph();
            }
        }
        SelectionEvent.updatePendingBounds(oldObjs, view);
        updateAbsorb(false);
        return newObjs;
    }

    @Override
    public void processKey(KeyEvent e) {
        super.processKey(e);
        ShapeEditor model;
        ISolidObject[] objs;
        TextEditor word;

        if (e == null) {
            return;
        }

        boolean fromDragged = dragStarted;
        if (view == null) {
            return;
        }
        if (e.isConsumed()) {
            return;
        }
        model = (ShapeEditor) view.getMediator();
        objs = model.getSelectedObjects();
        word = model.getWord();
        if (word != null) {
            if (appContext.getFlags().isSet(360)) {
                appContext.getFlags().clear(360);
                appContext.refreshActions();
                if (objs == null) {
                    word.setDragFeedback(false);
                    e.consume();
                }

            }
        }
        if ((e != null) && (fromDragged)) {
            word = model.getWord();
            word.setDragFeedback(false);
            e.consume();

        }
    }

    private void autoScrollView(Point point, TextEditor word) {
        final int OFFSET = 20;
        int dx = 0;
        int dy = 0;

        Rectangle r = word.getVisibleRect();
        if (point.x < (r.x + OFFSET)) {
            if (r.x <= 0) return;
            dx = -OFFSET;
        } else if (point.x > (r.x + r.width - OFFSET)) {
            if ((r.x + r.width) >= word.getWidth()) return;
            dx = OFFSET;
        }
        if (point.y < (r.y + OFFSET)) {
            if (r.y <= 0) return;
            dy = -OFFSET;
        } else if (point.y > (r.y + r.height - OFFSET)) {
            if ((r.y + r.height) >= word.getHeight()) return;
            dy = OFFSET;
        }
        if (dx != 0 || dy != 0) {
            scroller.restart();
            word.scrollBy(dx, dy);
        }
    }

    public void setScrollOffset(int x, int y) {
        if (scrollOffset == null) {
            scrollOffset = new int[2];
        }
        scrollOffset[0] = x;
        scrollOffset[1] = y;
        if (x != 0 || y != 0) {
            if ((scrollOffset != null) && ((scrollOffset[0] != 0) || (scrollOffset[1] != 0))) {
                scroller.restart();
            } else {
                ShapeUtils.stopScroll(appContext, scroller, null, null);
            }
        }
    }

    public boolean isSelectionPending() {
        return dropMode;
    }

    @Override
    public void setDropMode(boolean dropMode) {
        this.dropMode = dropMode;
    }

    public boolean isLocked() {
        return active;
    }

    public void setView(ShapeView v) {
        view = v;
    }

    public void setDragging(boolean b) {
        dragging = b;
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isDropAllowed(JalsaLioShape p, Point point) {
        TextEditor word = (TextEditor) view.getComponent();
        long pos = word.getDocument().getPosition(p.getPositionID());
        float zoomScale = word.getZoom();
        int ix = (int) (point.x / zoomScale);
        int iy = (int) (point.y / zoomScale);
        if (LayoutUtils.getTextIndex(ix, iy, word) != LayoutUtils.getLevelIndex(pos, false, word)) {
            return true;
        }
        return false;
    }

    public void setComponent(TextEditor v) {
        component = v;
    }

    public void dragSelectionTo(MouseEvent e) {
        if ((appContext.appType == 1) || (appContext.appType == 3)) {
            if (currentObject == null || (currentObject.getLayoutType() != 6)) {
                if (appContext.getMode() == 1 && (e.getID() == MouseEvent.MOUSE_DRAGGED)) {
                    return;
                }
                Point point = e.getPoint();
                EditorShapeView v = (EditorShapeView) view;
                TextEditor editor = v.getComponent();
                if (checkLinks) {
                    Point2D offset = v.getViewLocation();
                    float zoomScale = editor.getZoom();
                    int x = (int) (offset.getX() / zoomScale);
                    int y = (int) (offset.getY() / zoomScale);
                    Anchor ta = LayoutUtils.getTopAnchorAt(editor, x, y);
                    x = (int) (point.x / zoomScale);
                    y = (int) (point.y / zoomScale);
                    Anchor ma = LayoutUtils.findNodeAtPoint(editor, x, y);
                    if ((ta != null) && (ma != null) && (!ta.equals(ma))) {
                        return;
                    }
                }
                v.scrollTo(ShapeLayoutUtil.toViewPoint(editor, point));
                updateViewLocation(v.getViewLocation());
            }
        }
    }

    public void refreshViewScale() {
        scaleX = view.getViewScale();
        scaleY = scaleX / view.getWHScale();
        offset = view.getViewLocation();
    }

    public Rectangle getIconBounds() {
        return iconBounds;
    }

    @Override
    public boolean pickTarget(IBaseShape s, Point2D p, boolean flag1, boolean flag2, JalsaLioShape p2) {
        if ((ObjectRenderUtil.isDrawMode(appContext)) && (margin[0] == 7) && (margin[1] == -1)
                && (margin[2] > 1)) {
            ShapeEditor shapeEditor = (ShapeEditor) view.getMediator();
            TextEditor word = shapeEditor.getWord();
            TextFrameUtil.drawFrame(word, p, s.getStartX(), s.getStartY(), s.getEndX(), s.getEndY(), margin[2] - 2);
            return true;
        }
        return super.pickTarget(s, p, flag1, flag2, p2);
    }

    public void setControl(AppContext2 appContext) {
        this.appContext = appContext;
    }
}
