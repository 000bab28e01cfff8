/*
 * Turns mouse presses, hovers, drags, releases and clicks over document tables into table
 * operations: selecting cells, rows, columns or a whole table, dragging column and row borders,
 * moving and resizing a table, and previewing a sheet-style cell range. mousePressed and
 * handlePress store the press point in docPoint, the press position, and the cells and rectangles
 * under the pointer in fields. mouseDragged and dragAction read that state and clamp each drag
 * position through applyDragPosition. mouseReleased and handleRelease commit the change and then
 * call reset, which clears the per-gesture fields. The action code held by the editor's selection
 * object picks the branch at every stage, so the press must set it before a drag or release can
 * act.
 */
package app.table.edit;

import game.commonkit.ObjectRenderUtil;
import app.jalsalio.JalsaLioData;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.InstantBar;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.ChangeEvent2;
import app.attrs.RowSpanElement;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.bookmark.ShapeEditorHook;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.comment.StylePanel2;
import app.comment.nav.CommentSorter;
import app.doc.util.MouseInputHandler;
import app.doc.objects.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.FormatController;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.fill2.DynamicTaskPanel;
import app.fill2.ObjectTaskPane;
import app.layout.align.BorderApplier;
import app.layout.align.TableAttributeDialog;
import app.layout.flow.ContainerBox;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.layout.flow.TableLayout;
import app.layout.flow.TextFrame;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ParentNode;
import app.layout.page.ShapeNode;
import app.layout.pagestate.FlowNode;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.layout.select.MenuSource;
import app.layout.select.SelectionInfo;
import app.layout.select.SelectionTarget;
import app.link.LinkRemover;
import app.shape.draw.ShapeUtil;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit3.FunctionCommands;
import app.sheet.edit3.SelectionHandles;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.SegmentChange;
import app.slide.view.SlideEditorPanel;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.view.doc.DocumentChange;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.view.text.caret.CaretState;
import app.view.input.ClickHandler;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * editor, toolState and appContext are used throughout but not declared here, so they come from
 * MouseInputHandler. Most per-gesture fields below are filled on press, read while dragging and
 * cleared by reset at the end of a release.
 */
public class SelectionTool extends MouseInputHandler implements SelectionTarget {

    /**
     * Set to true by mouseDragged just before dragAction runs. dragAction sets it back to false
     * when a move or resize has not yet passed its distance threshold, so a small jitter is still
     * treated as a click. The release branches read it to tell a drag from a click, and reset
     * clears it.
     */
    private transient boolean dragging;
    /**
     * Row whose lower border is being dragged (action 23). It is found on press by GeometryUtil.e,
     * and a null result abandons the press before any row state is kept.
     */
    private LayoutRow rowResizeTarget;
    /**
     * Row object taken from rowResizeTarget.bc() on an editable press. On release, editor.M().fm
     * receives it together with the new height.
     */
    private ContainerNode rowDragRef;
    /**
     * Value of rowResizeTarget.bA() at press time. The row release adds it to the drag distance to
     * get the new height.
     */
    private float rowStartY;
    /**
     * Layout rectangle of the row being resized. The previous Bounds gets v() before it is
     * replaced. It is null when the press found no row, and the row drag and release branches then
     * do nothing or abandon.
     */
    private Bounds rowRect;
    /**
     * Neighbour cell on the far side of the dragged column border. It comes from hoverCell.W() or,
     * in page view, from the cell pair GeometryUtil.h returns. snapColumnBorder also overwrites it
     * once per row it checks during a double-click.
     */
    private PageStateExtended prevCell;
    /**
     * Cell under the pointer when a column border drag starts. Its kind (getType() 36) and its
     * padding feed the clamp limits that computeDragBounds works out.
     */
    private ContainerBox hoverCell;
    /**
     * Layout of hoverCell, stored only when the table is editable at press. The column release
     * passes it to AutoSumHelper and editor.M().fk as the cell whose border moved.
     */
    protected PageLayout cellRef;
    /**
     * Layout rectangle of prevCell, kept in step with it. The old Bounds gets v() before it is
     * replaced, and reset clears it.
     */
    private Bounds prevRect;
    /**
     * Layout rectangle of hoverCell, handled the same way. A null value at release means the
     * column press never set up a drag, so the release abandons.
     */
    private Bounds hoverRect;
    /**
     * Smallest allowed gap, in document units, between the value rowRect.d() and the dragged row
     * border.
     */
    private static float minRowGap = 8.0F;
    /**
     * Largest vertical release offset, in document units, that still counts as a sideways shift of
     * a table rather than a move to a new position.
     */
    private static float dragThreshold = 16.0F;
    /**
     * Distance within which a column drag snaps to an existing column boundary in getCellBoundsX.
     */
    private static float snapTolerance = 2.0F;

    /**
     * Press point in document coordinates: screen pixels mapped through GeometryUtil.W with the
     * current zoom. These points are static, so every SelectionTool instance shares them. drag,
     * release and double-click code reads the value left by the last press.
     */
    protected static Point2D.Float docPoint = new Point2D.Float();
    /**
     * Release point in document coordinates. The table move release replaces it with the drop
     * rectangle origin before the drop helpers read it.
     */
    protected static Point2D.Float releasePoint = new Point2D.Float();
    /**
     * Latest drag point in document coordinates. dragAction and applyDragPosition clamp and snap
     * it in place.
     */
    protected static Point2D.Float dragPoint = new Point2D.Float();
    /**
     * Latest hover point in document coordinates. It is set on every mouse move and read by cell
     * selection and the column release.
     */
    protected static Point2D.Float hoverPoint = new Point2D.Float();
    /**
     * Origin passed to grid snapping: the layout view position when editor.V() is 0, otherwise (0,
     * 0).
     */
    static Point2D.Float gridOffset = new Point2D.Float();

    /**
     * Document position recorded on press. Drag selections are built between this position and the
     * current drag position.
     */
    long pressPosition;
    /**
     * Border coordinate recorded on press by applyDragPosition. It is an x value for a column drag
     * (22) and a y value for a row drag (23). Each release compares the new border coordinate from
     * the selection with it.
     */
    private float columnEdgeX;
    /**
     * Horizontal clamp limits for a column border drag. computeDragBounds sets them on the first
     * drag event, and applyDragPosition case 22 keeps the point between them.
     */
    private float lowerBoundX;
    private float upperBoundX;
    /**
     * Minimum width per cell in computeResizeBounds. A table whose widest row has n cells cannot
     * shrink below 16 * (n - 1) across.
     */
    private final float colStep = 16.0F;
    /**
     * Minimum height per row in computeResizeBounds. A table with r rows cannot shrink below 18 *
     * r down.
     */
    private final float rowStep = 18.0F;
    /**
     * Resize limits from computeResizeBounds. minBoundY is also reused as the lower limit of a row
     * border drag.
     */
    private float minBoundX;
    private float minBoundY;
    /**
     * Page rectangle under the pointer. It is created lazily by Anchor.f(), refilled by
     * LayoutUtils.p during moves, and read by the release code for page-relative offsets. reset
     * releases it with v().
     */
    private Bounds pageBounds;
    /**
     * Becomes true once a drag selection leaves the region of the starting flow node, as reported
     * by isFreeArea. After that it stays true until reset, so the selection no longer keeps to
     * that region.
     */
    private boolean crossesRegion = false;
    /**
     * True when the press happened in a different section (type bits) from the caret. mouseClicked
     * ignores the click while it is set, and toggleSelection and the Shift logic change how they
     * select.
     */
    private boolean selectionChanged = false;
    /**
     * Modifier flags captured on press. Ctrl wins: with both keys held, ctrlDown is true and
     * shiftDown is false.
     */
    private boolean shiftDown = false;
    private boolean ctrlDown = false;
    /**
     * Snap groups built by recordSnapOffset during a double-click. snapOffsets[i] holds one
     * offset, snapTargets.get(i) holds the cells that need that offset, and snapIndex is the last
     * used slot (-1 when there is none).
     */
    private float[] snapOffsets;
    private ArrayList snapTargets;
    private int snapIndex = -1;
    private static final boolean DEBUG = false;

    public SelectionTool(TextEditor textEditor) {
        super(textEditor);
    }

    /**
     * Handles a press in two phases. The first runs when the selection reports Q() or the press
     * lands on a shape node at a position EditorHelper.bl accepts. It finds the shape node the
     * press belongs to, based on the current action code, and reports that node's first U() index
     * to the action manager as the selected state of property 1130. The second phase maps the
     * point to docPoint, passes it to sel.F and hands off to handlePress. An exception there
     * resets ObjectRenderUtil.alternateFlag, calls sel.O() and clears flag 2 before returning.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        // A document without list items ignores the press. mouseReleased and mouseClicked use the
        // same guard.
        if (!DocumentViewUtils.hasListItems(editor.getDocument())) {
            return;
        }
        Point pt = me.getPoint();
        toolState.d(pt);
        final float zoom = EditorHelper.aS().h(editor);
        SelectionInfo sel = editor.d2();
        long position = editor.aG((int) pt.getX(), (int) pt.getY());
        ShapeNode pressedShape = CursorFinder.T(editor.getDocument(), position);
        boolean onSpecialPosition = false;
        // Both conditions are needed: a shape node at the press position, and EditorHelper.bl
        // accepting that position. Either one alone leaves the flag false.
        if (pressedShape != null && EditorHelper.bl(editor.getDocument(), position)) {
            onSpecialPosition = true;
        }
        if (sel.Q() || onSpecialPosition) {
            int actionType0 = sel.z();
            long position1 = editor.aG((int) pt.getX(), (int) pt.getY());
            ShapeNode pageState0 = CursorFinder.T(editor.getDocument(), position1);
            GeometryUtil.W(pt.x, pt.y, docPoint, zoom);
            // For action codes 22 and 23 the node is taken at the caret position editor.cV(), not
            // at the press. All other codes go through the chain below, where the first matching
            // branch wins.
            if (actionType0 != 23 && actionType0 != 22) {
                // Code 25 climbs one level to the node's parent C() when there is one.
                if (actionType0 == 25) {
                    pageState0 = CursorFinder.T(editor.getDocument(), position1);
                    if (pageState0 != null && pageState0.C() != null) {
                        pageState0 = (ShapeNode) pageState0.C();
                    }
                } else if (actionType0 == 27) {
                    Point offsetPt = me.getPoint();
                    offsetPt.x = (int) (pt.getX() + 8.0);
                    offsetPt.y = (int) (pt.getY() + 8.0);
                    pageState0 = BorderResolver.aY(editor, offsetPt);
                    if (pageState0 == null) {
                        pageState0 = CursorFinder.T(editor.getDocument(), position1 + 1L);
                    }
                } else if (pageState0 == null && sel.D(docPoint.x, docPoint.y) && !dragging) {
                    pageState0 = CursorFinder.T(editor.getDocument(), position1 - 1L);
                } else if (pageState0 == null && actionType0 == 1) {
                    pageState0 = CursorFinder.T(editor.getDocument(), position1 + 1L);
                } else if (pageState0 == null && EditorHelper.bl(editor.getDocument(), position1)) {
                    LayoutNode view = LayoutUtils.bo(editor, (float) pt.getX(), (float) pt.getY());
                    if (view != null && view.getFirst() != null) {
                        LayoutNode node = view.getFirst().getFirst();
                        if (node != null && node.getType() == 4) {
                            pageState0 = ((TextFrame) node).bK();
                        }
                    }
                } else if (pageState0 != null && SelectionUtil.bk(pageState0.A())
                        && SelectionUtil.bk(position1)) {
                    TextFrame frame = GeometryUtil.w(editor, docPoint.x, docPoint.y);
                    if (frame != null) {
                        pageState0 = frame.bK();
                    }
                }
            } else {
                pageState0 = CursorFinder.T(editor.getDocument(), editor.cV());
            }

            // For code 27, a node whose parent is the active table and which shares the table's
            // start at position 0 is replaced by the table itself. The index reported below then
            // belongs to the table.
            if (actionType0 == 27 && pageState0 != null) {
                ShapeNode activeTable = sel.aj();
                if (activeTable != null && activeTable != pageState0 && pageState0.C() == activeTable
                        && pageState0.A() == activeTable.A() && pageState0.A() == 0L) {
                    pageState0 = activeTable;
                }
            }
            if (pageState0 != null) {
                // Only the first U() entry is used, and -1 becomes 0. For example, idx {-1, 3}
                // reports index 0. A missing action manager or a null array skips the report.
                int[] idx = pageState0.af().U();
                ActionManager actions = appContext.getActionManager();
                if (actions != null && idx != null) {
                    int index = idx[0];
                    if (index == -1) {
                        index = 0;
                    }
                    // The sequence is: reset property -3, clear every selected state of 1130 with
                    // index -1, set the single chosen index, then call StylePanel2.e.
                    actions.resetProperty(-3);
                    actions.setSelectedState(1130, -1, false);
                    actions.setSelectedState(1130, index, true);
                    StylePanel2.e(appContext);
                }
            }
        }

        // Recomputed unconditionally because the branch above fills docPoint only when it runs.
        // handlePress and every later drag and release read this value.
        GeometryUtil.W(pt.x, pt.y, docPoint, zoom);
        sel.F(docPoint.x, docPoint.y);

        try {
            if (!handlePress(me, pt)) {
                return;
            }
        } catch (Exception e) {
            ObjectRenderUtil.alternateFlag = false;
            sel.O();
            if (isFlagSet((byte) 2)) {
                clearFlag((byte) 2);
            }
            return;
        }
    }

    /**
     * Classifies the press and starts the matching gesture. It returns true after paths that give
     * up on the press, most of which call sel.H(false), and false when a gesture was started or
     * fully handled. The left-button branch in flow 1 covers selection, border drags, moves and
     * resizes. The right-button branch covers Shift extensions and toggles in flow 3. A separate
     * early branch handles the sheet-cell mode reported by DocumentViewUtils.bU.
     */
    protected boolean handlePress(MouseEvent me, Point pt) {
        SelectionInfo sel = editor.d2();
        final float zoom = EditorHelper.aS().h(editor);
        // sel.H(true) runs first for the two toolState.E() values that the button branches below
        // test, 1 and 3. The early exits undo it with sel.H(false).
        if (toolState.E() == 1 || toolState.E() == 3) {
            sel.H(true);
        }
        TextFrame pageState = GeometryUtil.w(editor, docPoint.x, docPoint.y);
        // Pressing a frame whose node start fails SelectionUtil.bk stops every running shape
        // mediator activity first.
        if (pageState != null && !SelectionUtil.bk(pageState.bK().A())) {
            editor.getShapeMediator().stopAll();
        }
        ctrlDown = (me.getModifiers() & MouseEvent.CTRL_MASK) != 0;
        shiftDown = ctrlDown ? false : (me.getModifiers() & MouseEvent.SHIFT_MASK) != 0;

        // In bU mode the press selects one sheet cell instead. The right button abandons. A frame
        // other than the one whose node matches CalcContext.n().j() abandons. A press outside any
        // cell box abandons.
        if (DocumentViewUtils.bU(editor)) {
            if (me.getButton() == 3) {
                sel.H(false);
                return true;
            }
            if (pageState != null) {
                if (CalcContext.n().j() != pageState.bK()) {
                    sel.H(false);
                    return true;
                }
                TextFrame frame = pageState;
                Bounds bounds = LayoutUtils.p(frame, Anchor.f());
                // The cell lookup uses coordinates relative to the frame: docPoint minus the frame
                // bounds origin. With docPoint (150, 90) and the frame at (100, 60), it looks up
                // (50, 30).
                ContainerBox targetBox = GeometryUtil.T(frame, docPoint.x - bounds.x, docPoint.y - bounds.y);
                if (targetBox == null) {
                    bounds.v();
                    sel.H(false);
                    return true;
                }
                // The cell rectangle is the box offset plus its parent's offset, shifted back by
                // the frame origin for CalcContext.q. The sheet action then receives that column
                // and row with a size of 1 x 1.
                float nodeX = targetBox.getX() + targetBox.getParent().getX();
                float nodeY = targetBox.getY() + targetBox.getParent().getY();
                CellRange cellRange = targetBox.bw().z();
                int row = cellRange.p();
                int col = cellRange.q();
                editor.fh(true);
                CalcContext.q(nodeX + bounds.x, nodeY + bounds.y, targetBox.getWidth(), targetBox.getHeight(), 0, 1, zoom);
                bounds.v();
                DocumentViewUtils.bV(editor)
                        .actionPerformed(new ActionEvent(editor, 0, SheetUtils.C(0, 0, col, row, 1, 1, false, false)));
                sel.b();
            }
            return true;
        }

        // While sel.N() is false, the action code is worked out again from the press point by
        // BorderResolver.ae, so a press can change the code set by earlier hovering.
        if (!sel.N()) {
            int selectionHit = BorderResolver.ae(editor, docPoint, sel);
            // A Shift press on a frame in flow 3 goes straight to action 24 and performAction. It
            // returns false without reaching the button handling below.
            if (shiftDown && pageState != null && toolState.E() == 3) {
                sel.H(true);
                toolState.c().f(24);
                editor.a2().I().a();
                performAction(24, sel);
                return false;
            }
            if (selectionHit == -1) {
                sel.y(-1);
                sel.H(false);
                return true;
            } else if (selectionHit != sel.z()) {
                if (selectionHit == 22 || selectionHit == 23) {
                    sel.t(false);
                }
                if (!BorderResolver.bf(selectionHit)) {
                    selectCellAt(GeometryUtil.w(editor, docPoint.x, docPoint.y), sel);
                }
                sel.y(selectionHit);
                toolState.c().f(selectionHit);
                editor.a2().I().a();
            }
        }

        int actionType = sel.z();
        long[] extraSelRange = null;
        // Section type bits of the caret. selectionChanged becomes true when the selected shape
        // starts in a different section, and the Shift and click logic below depends on that.
        final long section = TextEditUtil.getTypeBits(editor.getCaret().E());
        selectionChanged = TextEditUtil.getTypeBits(sel.aj().A()) != section;
        if (me.getButton() == 3) {
            // A right-button Shift press on a frame whose aZ() is false records the press
            // position. It chooses action 27 when BorderResolver.ah accepts the point and action
            // 24 otherwise. Only code 27 applies the action at once.
            if (shiftDown && pageState != null && !pageState.aZ()) {
                if (BorderResolver.ah(editor, pt.x, pt.y)) {
                    pressPosition = editor.aH(docPoint.x, docPoint.y);
                    sel.y(27);
                    toolState.c().f(27);
                    extraSelRange = applyAction(actionType, docPoint, sel);
                } else {
                    pressPosition = editor.aH(docPoint.x, docPoint.y);
                    sel.y(24);
                    toolState.c().f(24);
                }
            } else if (toolState.E() == 3) {
                if (actionType != 23 && actionType != 22) {
                    if (actionType == 26) {
                        beginEditSelected();
                        extraSelRange = applyAction(actionType, docPoint, sel);
                    }
                } else {
                    toggleSelection();
                }
            }
        } else if (me.getButton() == 1 && toolState.E() == 1) {
            // The static SelectionHandles.N is cleared on every left press. A table move release
            // that finds it still null abandons through reset, and the move drag reads it for its
            // offset.
            SelectionHandles.N = null;

            // The press position comes from GeometryUtil.ao(), not from docPoint. It anchors every
            // drag selection built by dragAction.
            pressPosition = GeometryUtil.ao();
            // When SelectionUtil.g accepts editor.O() and editor.x() exists, the press goes to
            // editor.x() with event id 501 (MouseEvent.MOUSE_PRESSED). With Alt, code 22 forwards
            // x to b() and code 23 forwards y to c(). mouseReleased later sends the matching 502
            // events.
            if (SelectionUtil.g(editor.O()) && editor.x() != null) {
                if ((me.getModifiers() & MouseEvent.ALT_MASK) != 0 && pageState != null && !pageState.aZ()) {
                    if (actionType == 22 && editor.x().b() != null) {
                        editor.x().F(pressPosition);
                        editor.x().b().e(false, 501, pt.x, true);
                    } else if (actionType == 23 && editor.x().c() != null) {
                        editor.x().F(pressPosition);
                        editor.x().c().e(false, 501, pt.y, false);
                    } else if (editor.x().b() != null) {
                        editor.x().b().e(true, 501, pt.x, false);
                    }
                } else if (editor.x().b() != null) {
                    editor.x().b().e(true, 501, pt.x, false);
                }
            }

            // A Shift extension is refused when the section changed, unless bf accepts the code.
            // In the section given by the long constant, when the document has handler 3, the
            // press and caret must also agree under CommentSorter.A. A mismatch sets
            // selectionChanged, so the following click is ignored.
            if (shiftDown) {
                if (selectionChanged) {
                    if (!BorderResolver.bf(actionType)) {
                        sel.H(false);
                        return true;
                    }
                } else if (section == 5764607523034234880L
                        && !BorderResolver.bf(actionType)
                        && editor.getDocument().hasHandler(3)) {
                    CommentSorter sorter = (CommentSorter) editor.getDocument().getHandler(3);
                    if (sorter.A(pressPosition) ^ sorter.A(editor.getCaret().E())) {
                        selectionChanged = true;
                        sel.H(false);
                        return true;
                    }
                }
                // The Shift anchor is set only once per extension: when sel.a2() is false, the
                // caret position is stored with a3 and a1(true) is set. A press without Shift
                // clears it with a1(false).
                if (!sel.a2()) {
                    sel.a3(editor.getCaret().E());
                    sel.a1(true);
                }
            } else {
                sel.a1(false);
                // A repeated press with code 24 that lands outside any cell box calls
                // a5().e().f(5) and abandons the press.
                if (me.getClickCount() > 1 && actionType == 24) {
                    TextFrame frame = pageState;
                    Bounds bounds = LayoutUtils.p(frame, Anchor.f());
                    ContainerBox targetBox = GeometryUtil.T(frame, docPoint.x - bounds.x, docPoint.y - bounds.y);
                    bounds.v();
                    if (targetBox == null) {
                        editor.a5().e().f(5);
                        sel.H(false);
                        return true;
                    }
                }
            }
            editor.b7(false);
            // Outside border drags (22 and 23): alternateFlag is set unless the section changed.
            // When the first selected shape object is not of type 7, ctrlDown is forced false, so
            // Ctrl only affects the release when no object is selected or that object has type 7.
            if (actionType != 23 && actionType != 22) {
                if (!selectionChanged) {
                    ObjectRenderUtil.alternateFlag = true;
                }
                ISolidObject[] objs = ShapeObjectUtils.o(editor.getShapeMediator().getSelectedObjects(2));
                if (objs != null && objs.length > 0 && objs[0].getObjectType() != 7) {
                    ctrlDown = false;
                }
                BorderResolver.bg(editor);
            }

            // Alt picks a7 and no Alt picks a8. mouseDragged repeats this on every event, so
            // releasing Alt mid-drag changes the mode.
            if ((me.getModifiers() & MouseEvent.ALT_MASK) != 0) {
                sel.a7();
            } else {
                sel.a8();
            }

            switch (actionType) {
                case 1:
                case 102:
                case 103: {
                    // Codes 1, 102 and 103 become 102 when sel.D accepts the point, or 103 when
                    // sel.C accepts it. Either change also requires LockedTextHelper to allow
                    // editing.
                    if (sel.D(docPoint.x, docPoint.y)) {
                        if (LockedTextHelper.canEditSelection(editor, true)) {
                            toolState.c().f(102);
                            editor.a2().I().a();
                            sel.y(102);
                        }
                    } else if (sel.C(docPoint.x, docPoint.y) && LockedTextHelper.canEditSelection(editor, true)) {
                        toolState.c().f(103);
                        editor.a2().I().a();
                        sel.y(103);
                    }
                    // For code 1 with a function reference position of at least 0, sel.aA() values
                    // 2, 3, 5 and 6 each run a FunctionCommands operation plus an iR().e call,
                    // then return true. Other values fall through to the break.
                    long funcRefPos = ((SelectionHandles) sel).aB();
                    if (actionType == 1 && funcRefPos >= 0L) {
                        switch (((SelectionHandles) sel).aA()) {
                            case 2:
                                ((FunctionCommands) editor.gF().b()).aV(editor, funcRefPos);
                                ((DocumentPane) editor).iR().e(46, 0, 4);
                                return true;
                            case 3:
                                ((FunctionCommands) editor.gF().b()).b8(editor, funcRefPos);
                                ((DocumentPane) editor).iR().e(47, 2);
                                return true;
                            case 5:
                                ((FunctionCommands) editor.gF().b()).aZ(editor, funcRefPos);
                                ((DocumentPane) editor).iR().e(46, 0, 2);
                                return true;
                            case 6:
                                ((FunctionCommands) editor.gF().b()).ba(editor, funcRefPos);
                                ((DocumentPane) editor).iR().e(47, 3);
                                return true;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 22: {
                    // In page view (appContext.P() == 2), GeometryUtil.h returns both cells: index
                    // 1 is the hovered cell and index 0 the previous one. Otherwise the hovered
                    // cell comes from g and the previous cell from hoverCell.W().
                    boolean isPageView = appContext.P() == 2;
                    ContainerBox[] pageCells = null;
                    if (isPageView) {
                        pageCells = GeometryUtil.h(editor, docPoint);
                        hoverCell = isPageView ? pageCells[1] : GeometryUtil.g(editor, docPoint);
                    } else {
                        hoverCell = GeometryUtil.g(editor, docPoint);
                    }
                    if (hoverCell == null) {
                        sel.O();
                        sel.H(false);
                        return true;
                    }
                    prevCell = hoverCell == null ? null : (ContainerBox) hoverCell.W();
                    prevCell = isPageView ? pageCells[0] : prevCell;
                    // These rectangles outlive the press until reset, so each old Bounds gets v()
                    // before a new one is assigned.
                    if (prevCell != null) {
                        if (prevRect != null) {
                            prevRect.v();
                        }
                        prevRect = GeometryUtil.am(editor, docPoint.x, docPoint.y, prevCell, null);
                    }
                    if (hoverCell != null) {
                        if (hoverRect != null) {
                            hoverRect.v();
                        }
                        hoverRect = GeometryUtil.am(editor, docPoint.x, docPoint.y, hoverCell, null);
                        // Only an editable table records cellRef and columnEdgeX through a 501
                        // call. A locked table keeps the rectangles but records no edge.
                        if (LockedTextHelper.canEditSelection(editor, false)) {
                            cellRef = hoverCell.bw();
                            applyDragPosition(actionType, docPoint, 501, zoom, true);
                        }
                    }
                    break;
                }
                case 23:
                    // A row border press finds its row with GeometryUtil.e. A missing row or a
                    // missing rectangle calls sel.O(), abandons, and leaves the drag and release
                    // branches inert.
                    rowResizeTarget = GeometryUtil.e(editor, docPoint);
                    if (rowResizeTarget == null) {
                        sel.O();
                        sel.H(false);
                        return true;
                    }
                    if (rowRect != null) {
                        rowRect.v();
                    }
                    rowRect = GeometryUtil.am(editor, docPoint.x, docPoint.y, rowResizeTarget, null);
                    if (rowRect == null) {
                        sel.O();
                        sel.H(false);
                        return true;
                    }
                    if (LockedTextHelper.canEditSelection(editor, false)) {
                        rowDragRef = rowResizeTarget.bc();
                        rowStartY = rowResizeTarget.bA();
                        applyDragPosition(actionType, docPoint, 501, zoom, true);
                    }
                    break;
                case 24:
                    beginEditSelected();
                    extraSelRange = applyAction(actionType, docPoint, sel);
                    break;
                case 25:
                    beginEditSelected();
                    extraSelRange = applyAction(actionType, docPoint, sel);
                    break;
                case 26:
                    beginEditSelected();
                    extraSelRange = applyAction(actionType, docPoint, sel);
                    break;
                // Besides starting the edit and applying the action, an editable table shows a
                // fixed status message through editor.x().y.
                case 27:
                    beginEditSelected();
                    extraSelRange = applyAction(actionType, docPoint, sel);
                    if (LockedTextHelper.canEditSelection(editor, true)) {
                        editor.x().y("用鼠标将表格移至新的位置");
                    }
                    break;
                // Resize codes 28 and 65 also switch the toolState code to 29 when the table is
                // editable.
                case 28:
                case 65:
                    beginEditSelected();
                    extraSelRange = applyAction(actionType, docPoint, sel);
                    if (LockedTextHelper.canEditSelection(editor, true)) {
                        toolState.c().f(29);
                        editor.a2().I().a();
                    }
                    break;
                default:
                    break;
            }
            sel.b();
        }
        // When the action produced a range, the caret moves to its start between ap(true) and
        // ap(false). Then applyAction runs again, and its second result, not the first, sets the
        // anchor (a3) and the caret range, along with the BorderResolver.a2 mode.
        if (extraSelRange != null) {
            editor.getCaret().ap(true);
            ((CaretPainter) editor.getCaret()).ah(extraSelRange[0], false, false,
                    ctrlDown && editor.f7(), false);
            extraSelRange = applyAction(actionType, docPoint, sel);
            sel.a6(true);
            sel.a3(extraSelRange[0]);
            editor.getCaret().ap(false);
            editor.getCaret().M(extraSelRange, BorderResolver.a2);
            sel.p(BorderResolver.bh(sel.z()));
        }
        return false;
    }

    /**
     * Hover handling: maps the point into hoverPoint and classifies it into an action code through
     * handleHover. When sel.d() or sel.J() is true, it clears the selection state with O() and c()
     * and stops. isEditBlocked skips hovering entirely, and any exception calls sel.O().
     */
    @Override
    public void mouseMoved(final MouseEvent me) {
        if (isEditBlocked()) {
            return;
        }
        Point pt = me.getPoint();
        final float zoom = EditorHelper.aS().h(editor);
        GeometryUtil.W(pt.x, pt.y, hoverPoint, zoom);

        SelectionInfo sel = editor.d2();
        if (sel.d() || sel.J()) {
            sel.O();
            sel.c();
            return;
        }

        try {
            if (!handleHover(GeometryUtil.w(editor, hoverPoint.x, hoverPoint.y),
                    editor, hoverPoint, (SelectionHandles) sel, pt)) {
                return;
            }
        } catch (Exception ex) {
            sel.O();
        }
    }

    /**
     * Returns true whenever hovering must not change anything. The cases are: bU mode, which also
     * clears the toolState code to -1; a document without list items; shape view edit mode 2; an
     * editor for which cZ() fails; and a disabled editor.
     */
    protected boolean isEditBlocked() {
        if (DocumentViewUtils.bU(editor)) {
            if (toolState.c().g() != -1) {
                toolState.c().f(-1);
            }
            return true;
        }
        if (!DocumentViewUtils.hasListItems(editor.getDocument())) {
            return true;
        }
        if (editor.getShapeMediator().getView().getEditMode() == 2) {
            return true;
        }
        if (!editor.cZ()
                || !editor.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Classifies the hover point and updates the selection preview. It returns false when the
     * point was handled and true after clearing the preview with O().
     */
    protected boolean handleHover(TextFrame pageState, TextEditor editor1, Point2D.Float point,
            SelectionHandles handles, Point screenPoint) {
        // Outside every frame, unless sel.Q() is true, the preview is cleared with ay(null) and
        // O().
        if (pageState == null && !handles.Q()) {
            handles.ay(null);
            handles.O();
            return true;
        }
        if (toolState.m()) {
            editor1.fm(SelectionUtil.dX(editor1));
        }

        // resolveAction gives the code, which is then restricted. A locked table turns border
        // codes 22 and 23 into 0, and LayoutUtils.dw returning 47 turns move and resize codes 27
        // and 28 into -1. A -1 code is not sent to toolState.
        int actionType = resolveAction(pageState, editor1, point, handles);
        if (!LockedTextHelper.canEditSelection(editor1, false)
                && (actionType == 22 || actionType == 23)) {
            actionType = 0;
        }
        if (LayoutUtils.dw(editor1, 0) == 47
                && (actionType == 27 || actionType == 28)) {
            actionType = -1;
        }
        if (actionType != -1) {
            toolState.c().f(actionType);
            editor1.a2().I().a();
        }

        // By precedence this reads (code != -1 and (code != 2 or not Q())) or E(point) or a frame
        // is present. For example, code 2 with Q() true, E false and no frame falls through to
        // O().
        if (actionType != -1 && (actionType != 2 || !handles.Q())
                || handles.E(point.x, point.y) || pageState != null) {
            if (actionType != handles.z()) {
                handles.y(actionType);
            }
            updateHover(screenPoint);
            // With a frame and E false, the cell under the pointer is selected again. This happens
            // unless the selection's z is a group member (bQ) that is neither this frame nor
            // paired with aA() <= 0.
            if (pageState != null) {
                if (!handles.E(point.x, point.y)) {
                    if (handles.z == null || !handles.z.bQ()
                            || handles.z == pageState || handles.aA() <= 0) {
                        handles.t(true);
                        selectCellAt(pageState, handles);
                    }
                } else if (handles.y != pageState.bK() && handles.ak().g(point.x, point.y)) {
                    boolean isGroupContained = handles.z.bQ();
                    boolean nested = false;
                    if (isGroupContained) {
                        for (ShapeNode shape = handles.y; shape != null; shape = (ShapeNode) shape.C()) {
                            if (shape == pageState.bK()) {
                                nested = true;
                                break;
                            }
                        }
                    }

                    if (isGroupContained && nested) {
                        if (!handles.E(point.x, point.y) && handles.aA() == 0) {
                            handles.t(true);
                            selectCellAt(pageState, handles);
                        }
                    } else {
                        handles.t(true);
                        selectCellAt(pageState, handles);
                    }
                }
            }
            return false;
        }
        handles.O();
        return true;
    }

    /**
     * Maps a point to an action code through BorderResolver.ae. It is kept protected so the
     * classification can be replaced without touching handleHover.
     */
    protected int resolveAction(PageState frame, TextEditor textEditor, Point2D.Float point,
            SelectionHandles handles) {
        return BorderResolver.ae(textEditor, point, handles);
    }

    /**
     * Drag handling runs only while sel.J() is true and the flow is not 3, or the code is not
     * accepted by BorderResolver.aM and the main control's s_2 is false. Each event maps the
     * pointer into dragPoint and then dispatches by code. Exceptions call sel.O() and clear flag
     * 2.
     */
    @Override
    public void mouseDragged(MouseEvent me) {
        Point pt = me.getPoint();
        SelectionInfo sel = editor.d2();
        int actionType = sel.z();

        if (sel.J() && (toolState.E() != 3 || !BorderResolver.aM(actionType) && !editor.getMainControl().s_2)) {
            ShapeNode activeShape = sel.aj();
            int docType = EditorHelper.x(editor.getDocument());
            // In documents of type 7, a drag over an active shape whose range SelectionUtil.dJ
            // accepts is ignored.
            if (activeShape != null && docType == 7
                    && SelectionUtil.dJ(editor, activeShape.A(), activeShape.B())) {
                return;
            }

            try {
                if (BorderResolver.bm(editor, pt)) {
                    sel.X();
                }
                final float zoom = EditorHelper.aS().h(editor);
                GeometryUtil.W(pt.x, pt.y, dragPoint, zoom);
                // In bU mode a drag only previews a sheet range from the frame at the press to the
                // frame under the pointer. The dragging flag is never set, and nothing is drawn
                // when either frame is missing or resolveSwapType gives -1.
                if (DocumentViewUtils.bU(editor)) {
                    CalcContext calcContext = CalcContext.n();
                    TextFrame pageState = GeometryUtil.w(editor, docPoint.x, docPoint.y);
                    TextFrame targetState = GeometryUtil.w(editor, dragPoint.x, dragPoint.y);
                    if (pageState == null || targetState == null) {
                        return;
                    }
                    int swapType = resolveSwapType(pageState.bK(), targetState.bK(), calcContext.j());
                    if (swapType != -1) {
                        drawSwapPreview(pageState, targetState, zoom, swapType);
                    }
                    return;
                }
                // dragging is set before dispatch so dragAction can turn it off for moves below
                // the threshold. The shared flag array from BorderResolver.ai() carries the
                // caret's i() value into both Z().n, which maps pixels to a position, and
                // dragAction.
                this.dragging = true;
                boolean[] flags = BorderResolver.ai();
                flags[0] = editor.getCaret().i();
                long dragPosition = editor.Z().n(this.pressPosition, me.getX(), me.getY(), flags, true);
                if ((me.getModifiers() & MouseEvent.ALT_MASK) != 0) {
                    sel.a7();
                } else {
                    sel.a8();
                }

                dragAction(actionType, me, (SelectionHandles) sel, zoom, flags, dragPosition);
                // sel.M(true) is called only when dragAction left dragging on, so a jitter below a
                // threshold does not mark the selection as dragged.
                if (this.dragging) {
                    sel.M(true);
                }
            } catch (Exception ex) {
                sel.O();
                if (isFlagSet((byte) 2)) {
                    clearFlag((byte) 2);
                }
            }
        }
    }

    /**
     * Applies one drag event for the stored action code. It covers border drags (22, 23), column,
     * row and free-text selection (24, 25, 26), table moving (27), resizing (28, 65) and 102/103.
     * The first event of a border or resize drag (sel.N() false) works out the clamp limits, and
     * later events only clamp.
     */
    protected void dragAction(int actionType, MouseEvent me, SelectionHandles sel,
            final float zoom, boolean[] flags, long position) {
        switch (actionType) {
            case -1:
                break;
            case 22:
                if (hoverRect != null) {
                    if (!sel.N()) {
                        // The limits are worked out once, on the first drag event, and reused
                        // until reset.
                        computeDragBounds(sel, zoom);
                    }
                    if (LockedTextHelper.canEditSelection(editor, false)) {
                        // Column drags snap to an existing column boundary. With boundaries at 100
                        // and 150, a drag to x 151.5 becomes 150. Grid snapping is then turned off
                        // for that event, because snap becomes false. Snapping to boundaries is
                        // skipped while sel.a9() is true.
                        float refX = getCellBoundsX(sel.z, dragPoint.x);
                        boolean snap = true;
                        if (refX != dragPoint.x && !sel.a9()) {
                            snap = false;
                            dragPoint.x = refX;
                        }
                        applyDragPosition(actionType, dragPoint, 506, zoom, snap);
                    }
                    // With a9 active and an editor.x() ruler present, the raw pixel x is forwarded
                    // to b() and the method returns.
                    if (sel.a9() && SelectionUtil.g(editor.O())
                            && editor.x() != null && editor.x().b() != null) {
                        editor.x().b().f(me.getX());
                        return;
                    }
                }
                return;
            case 23:
                if (rowRect != null) {
                    // On the first row drag, minBoundY becomes the bottom (y + height) of the
                    // layout view under docPoint. For editor types 14 and 12 it becomes
                    // Integer.MAX_VALUE, which leaves it unbounded.
                    if (!sel.N()) {
                        int docType = editor.O();
                        if (docType != 14 && docType != 12) {
                            LayoutNode view = LayoutUtils.bo(editor, docPoint.x, docPoint.y);
                            if (pageBounds == null) {
                                pageBounds = Anchor.f();
                            }
                            LayoutUtils.p(view, pageBounds);
                            this.minBoundY = pageBounds.y + pageBounds.height;
                        } else {
                            this.minBoundY = Integer.MAX_VALUE;
                        }
                    }

                    // The border stays at least minRowGap below rowRect.d(). With d() at 120, a
                    // drag to y 110 is moved to 128.
                    if (dragPoint.y - (rowRect.d() + minRowGap) <= 0.0F) {
                        dragPoint.y = rowRect.d() + minRowGap;
                    }

                    if (LockedTextHelper.canEditSelection(editor, false)) {
                        applyDragPosition(actionType, dragPoint, 506, zoom, true);
                    }

                    if (sel.a9() && SelectionUtil.g(editor.O()) && editor.x() != null) {
                        editor.x().c().f(me.getY());
                        return;
                    }
                }
                return;
            case 24: {
                // Column selection. A table whose af().ae() is false ignores the drag, and
                // flags[0] moves the drag position back by one.
                PageState state = sel.s();
                ShapeNode shape = state.bK();
                if (!shape.af().ae()) {
                    return;
                }
                if (flags[0]) {
                    position -= 1L;
                }
                // While the position stays in the starting region, the columns between the press
                // cell and the drag cell are selected. When the drag cell lies left of the press
                // cell, the column bounds are swapped. A press in columns 3 to 3 dragged to column
                // 1 uses q() of the end cell and s() of the start cell. The direction argument is
                // 1 when the press came after the drag position.
                boolean free = isFreeArea(sel, position, true);
                if (state != null && !free) {
                    PageLayout startCell = shape.ak(pressPosition, shape.x());
                    if (startCell == null) {
                        sel.O();
                        return;
                    }
                    PageLayout endCell = shape.ak(position, shape.x());
                    int firstCol = startCell.z().q();
                    int lastCol = endCell.z().s();
                    if (firstCol > lastCol) {
                        firstCol = endCell.z().q();
                        lastCol = startCell.z().s();
                    }
                    long[] range = BorderResolver.bp(firstCol, lastCol, shape);
                    ((CaretPainter) editor.getCaret()).N(range, pressPosition > position ? 1 : 0, false, true);
                    return;
                }
                // Leaving the region turns the gesture into a plain selection (code 26), which
                // BorderResolver.al extends from the press position.
                sel.y(26);
                BorderResolver.al(pressPosition, position, flags[0], editor, -1, -1, -1, false);
                return;
            }
            case 25: {
                ShapeNode shape = sel.s().bK();
                if (!shape.af().ae()) {
                    return;
                }
                // Row selection. crossesRegion records whether the position left the starting
                // region. Inside it, the range runs from the start of the earlier row container to
                // the end of the later one, with direction 0 forward and 2 backward.
                boolean forward = position > pressPosition;
                boolean free = isFreeArea(sel, position, forward);
                crossesRegion = free;
                if (!free) {
                    if (CursorFinder.J(shape, position, editor.getDocument()) && flags[0]) {
                        position -= 1L;
                    }
                    long[] range = new long[2];
                    range[0] = shape.ai(forward ? pressPosition : position, editor.getDocument()).A();
                    range[1] = shape.ai(forward ? position : pressPosition, editor.getDocument()).B();
                    editor.getCaret().M(new long[]{range[0], range[1]}, position > pressPosition ? 0 : 2);
                    return;
                }
                sel.y(26);
                BorderResolver.al(pressPosition, position, flags[0], editor, -1, -1, -1, false);
                return;
            }
            // A free selection. crossesRegion is sticky, and once set, al gets -1 instead of 26 as
            // its mode for the rest of the gesture.
            case 26:
                if (!sel.y.af().ae()) {
                    return;
                }
                if (!crossesRegion) {
                    crossesRegion = isFreeArea(sel, position, position > pressPosition);
                }
                BorderResolver.al(pressPosition, position, flags[0], editor,
                        crossesRegion ? -1 : 26, -1, -1, false);
                return;
            // A table move. Whether it may move comes from af().aF(). A movable table also makes
            // the object task pane 67 recompute its dynamic text panel.
            case 27: {
                boolean movable = true;
                ShapeNode selectedShape = sel.aj();
                if (selectedShape != null) {
                    movable = selectedShape.af().aF();
                    if (movable) {
                        ITaskPanel panel = appContext.taskPanels.g(67);
                        if (panel != null && panel instanceof ObjectTaskPane) {
                            DynamicTaskPanel dyntp = ((ObjectTaskPane) panel).getTextPanel().getDynamicPanel();
                            if (dyntp != null) {
                                dyntp.d();
                                dyntp.doLayout();
                            }
                        }
                    }
                }
                // By precedence, a move is ignored when (sel.N() is false and the squared distance
                // is below 64, meaning less than 8 units) or when the table is not movable. A drag
                // of dx 5, dy 6 gives 61 and is ignored. The break leads past the switch with
                // dragging off.
                if (!sel.N() && (dragPoint.x - docPoint.x) * (dragPoint.x - docPoint.x)
                        + (dragPoint.y - docPoint.y) * (dragPoint.y - docPoint.y) < 64.0F || !movable) {
                    dragging = false;
                    break;
                }
                if (sel.ak() == null) {
                    sel.O();
                    return;
                }
                LayoutNode view = LayoutUtils.bo(editor, dragPoint.x, dragPoint.y);
                if (pageBounds == null) {
                    pageBounds = Anchor.f();
                }
                LayoutUtils.p(view, pageBounds);
                // The first real move calls sel.Y at the press point and jumps dragPoint to
                // sel.ak().h and .i, turning on editor.x().E. Later moves shift dragPoint by its
                // distance from SelectionHandles.N plus that same origin.
                if (!sel.N()) {
                    sel.Y(docPoint.x, docPoint.y);
                    dragPoint.x = sel.ak().h;
                    dragPoint.y = sel.ak().i;
                    editor.x().E(true);
                } else {
                    dragPoint.x = dragPoint.x - SelectionHandles.N.x + sel.ak().h;
                    dragPoint.y = dragPoint.y - SelectionHandles.N.y + sel.ak().i;
                }
                if (LockedTextHelper.canEditSelection(editor, false)) {
                    applyDragPosition(actionType, dragPoint, 506, zoom, true);
                }
                return;
            }
            case 28:
            case 65:
                // A resize needs more than 6 units of movement (6 squared is 36) before it starts.
                // Anything less clears dragging.
                if ((dragPoint.x - docPoint.x) * (dragPoint.x - docPoint.x)
                        + (dragPoint.y - docPoint.y) * (dragPoint.y - docPoint.y) < 36.0F) {
                    dragging = false;
                    return;
                }
                if (sel.ak() == null) {
                    sel.O();
                    return;
                }
                // The first resize event sets the limits. Later events clamp: code 28 keeps x at
                // least minBoundX, code 65 keeps x at most minBoundX, and both keep y at least
                // minBoundY. For code 28, minBoundX 148 turns x 130 into 148.
                if (!sel.N()) {
                    computeResizeBounds(sel, actionType);
                } else {
                    if (actionType == 28) {
                        if (dragPoint.x < minBoundX) {
                            dragPoint.x = minBoundX;
                        }
                    } else if (dragPoint.x > minBoundX) {
                        dragPoint.x = minBoundX;
                    }
                    if (dragPoint.y < minBoundY) {
                        dragPoint.y = minBoundY;
                    }
                }
                if (LockedTextHelper.canEditSelection(editor, false)) {
                    applyDragPosition(actionType, dragPoint, 506, zoom, true);
                }
                return;
            case 102:
            case 103: {
                if (sel.ak() == null) {
                    sel.O();
                    return;
                }
                // Codes 102 and 103 only refresh pageBounds and pass the point on when the table
                // is editable. A missing sel.ak() clears the selection first.
                LayoutNode view = LayoutUtils.bo(editor, dragPoint.x, dragPoint.y);
                if (pageBounds == null) {
                    pageBounds = Anchor.f();
                }
                LayoutUtils.p(view, pageBounds);
                if (LockedTextHelper.canEditSelection(editor, false)) {
                    applyDragPosition(actionType, dragPoint, 506, zoom, true);
                }
                return;
            }
            default:
                return;
        }
        me.getModifiers();
    }

    /**
     * Release handling. bU mode and a disabled or non-cZ editor only call sel.c(). A drag in a
     * table that became locked calls reset, O() and aj(). Otherwise the ruler receives the
     * matching 502 (MouseEvent.MOUSE_RELEASED) event, the point is mapped into releasePoint, and
     * handleRelease commits. Exceptions call sel.O() and clear flag 2.
     */
    @Override
    public void mouseReleased(MouseEvent me) {
        if (!DocumentViewUtils.hasListItems(editor.getDocument())) {
            return;
        }
        SelectionInfo sel = editor.d2();
        if (!DocumentViewUtils.bU(editor)) {
            if (!editor.cZ() || !editor.isEnabled()) {
                sel.c();
                return;
            }
        } else {
            sel.c();
            return;
        }
        if (dragging && !LockedTextHelper.canEditSelection(editor, false)) {
            reset();
            sel.O();
            editor.aj();
            return;
        }
        if (SelectionUtil.g(editor.O()) && editor.x() != null) {
            if (sel.z() == 22 && editor.x().b() != null) {
                editor.x().b().e(true, 502, me.getX(), true);
                editor.x().F(-1L);
            } else if (sel.z() == 23 && editor.x().c() != null) {
                editor.x().c().e(true, 502, me.getY(), false);
                editor.x().F(-1L);
            } else if (editor.x().b() != null) {
                editor.x().b().e(false, 502, me.getX(), false);
            }
        }

        Point pt = me.getPoint();
        toolState.h(pt);
        final float zoom = EditorHelper.aS().h(editor);
        GeometryUtil.W(pt.x, pt.y, releasePoint, zoom);
        if (sel.d()) {
            sel.c();
        }
        try {
            if (!handleRelease((SelectionHandles) sel, me, pt)) {
                return;
            }
        } catch (Exception e) {
            sel.O();
            if (isFlagSet((byte) 2)) {
                clearFlag((byte) 2);
            }
            return;
        }
    }

    /**
     * Commits the gesture for the stored action code. The left button runs the big switch, the
     * optional popups and the toolState update. The right button in flow 3 goes to finishRelease.
     * Both then run a shared cleanup ending in reset. Branches that return true skip that cleanup.
     */
    protected boolean handleRelease(SelectionHandles sel, MouseEvent me, Point pt) {
        int actionType = sel.z();
        boolean cleanup = false;
        if (me.getButton() == 1) {
            // K, au and L are copied before sel.I() runs, and only these copies are used in the
            // code below.
            int hstrength = sel.K;
            int vstrength = sel.au;
            boolean isHorizontal = sel.L;
            sel.I();
            // "break" shows the slide popup below, "break skipPopup" leaves it out
            skipPopup: {
                switch (actionType) {
                    // For the function-area codes, a drag with a positive count on its axis runs
                    // aW or b0 and returns. Other drags reach the popup. A click that sel.D or
                    // sel.C accepts at the press point runs aX or aY. Any other click skips the
                    // popup.
                    case 1:
                    case 102:
                    case 103:
                        if (dragging) {
                            if (isHorizontal && vstrength > 0) {
                                ((FunctionCommands) editor.gF().b()).aW(editor, sel.y, vstrength, false);
                                ((DocumentPane) editor).iR().e(46, 0, 6);
                                dragging = false;
                                return true;
                            }
                            if (!isHorizontal && hstrength > 0) {
                                ((FunctionCommands) editor.gF().b()).b0(editor, sel.y, hstrength, false);
                                ((DocumentPane) editor).iR().e(46, 0, 6);
                                return true;
                            }
                            break;
                        }
                        if (sel.D(docPoint.x, docPoint.y) && !dragging) {
                            ((FunctionCommands) editor.gF().b()).aX(editor);
                            return true;
                        }
                        if (sel.C(docPoint.x, docPoint.y) && !dragging) {
                            ((FunctionCommands) editor.gF().b()).aY(editor);
                            return true;
                        }
                        break skipPopup;
                    // Column border release. A missing hoverRect or a missing frame under the
                    // hover point abandons with O() and reset.
                    case 22: {
                        boolean ctrlPressed = (me.getModifiers() & MouseEvent.CTRL_MASK) != 0;
                        if (hoverRect == null) {
                            sel.O();
                            reset();
                            return true;
                        }
                        toggleSelection();
                        TextFrame pageState80 = GeometryUtil.w(editor, hoverPoint.x, hoverPoint.y);
                        if (pageState80 == null) {
                            sel.O();
                            reset();
                            return true;
                        }
                        // The sign of dx depends on the frame's c1(). With columnEdgeX 200 and a
                        // new x of 215, dx is -15 when c1() is 0 and 15 otherwise. Moves of 0.01
                        // or less, or releases without a hovered cell, change nothing.
                        float dx = pageState80.c1() == 0 ? columnEdgeX - sel.W().x
                                : sel.W().x - columnEdgeX;
                        if (sel.W().x != columnEdgeX && Math.abs(dx) > 0.01 && hoverCell != null) {
                            boolean trueCol = false;
                            boolean isPageView = appContext.P() == 2;
                            // Merged-range handling is tried only when sel.q() is not 3 and page
                            // view is off. It also needs isMergeHit, a reference style of 2, 8, 9
                            // or 10, and non-null cells from AutoSumHelper. Frames that
                            // TableHelper.s accepts use aJ and hO, and others use aI and fl. The
                            // one-element array is passed to the helper, and its first entry goes
                            // on beside shiftDown.
                            if (sel.q() != 3 && !isPageView) {
                                trueCol = isMergeHit(pageState80, ((CaretPainter) editor.getCaret()).aw());
                            }
                            if (trueCol) {
                                int refStyle = BorderResolver.a0(editor);
                                if (refStyle != 2 && refStyle != 8 && refStyle != 9 && refStyle != 10) {
                                    trueCol = false;
                                } else {
                                    boolean[] result = {shiftDown};
                                    boolean isRunsGroup = TableHelper.s(pageState80);
                                    PageLayout[] cells = isRunsGroup
                                            ? AutoSumHelper.aJ(editor, pageState80, cellRef, dx, result)
                                            : AutoSumHelper.aI(editor, pageState80, cellRef, dx, result);
                                    if (cells != null) {
                                        if (isRunsGroup) {
                                            ((FormatController) editor.M()).hO(editor, pageState80.bK(),
                                                    cells, dx, result[0], shiftDown, true);
                                        } else {
                                            editor.M().fl(editor, pageState80.bK(), cells, dx,
                                                    result[0], shiftDown);
                                        }
                                    } else {
                                        trueCol = false;
                                    }
                                }
                            }
                            // Without a merged-range result, frames that TableHelper.s accepts
                            // still try aJ and hO, and a success skips the popup. Otherwise the
                            // plain width change fk runs.
                            if (!trueCol) {
                                if (TableHelper.s(pageState80)) {
                                    boolean[] result = {shiftDown};
                                    PageLayout[] cells = AutoSumHelper.aJ(editor, pageState80, cellRef, dx, result);
                                    if (cells != null) {
                                        ((FormatController) editor.M()).hO(editor, pageState80.bK(),
                                                cells, dx, result[0], shiftDown, true);
                                        break skipPopup;
                                    }
                                }
                                // Before fk, the rows are scanned from last to first, but only for
                                // a frame that is not a group member (bQ), when Shift is off or dx
                                // is positive, and when af().p() is true. A cell starting in the
                                // dragged column, or its next cell t() when dx is positive, that
                                // fails j() and is rejected by AutoSumHelper.aK marks the change
                                // as blocked.
                                boolean blocked = false;
                                if (!pageState80.bQ() && (!shiftDown || dx > 0.0F)) {
                                    int col0 = cellRef.z().q();
                                    if (pageState80.bK().af().p()) {
                                        for (int row = pageState80.bK().au() - 1; row >= 0; row--) {
                                            PageLayout cell = pageState80.bK().a6(row, col0);
                                            if (cell != null && cell.z().q() == col0) {
                                                if (dx > 0.0F) {
                                                    cell = cell.t();
                                                    if (cell == null) {
                                                        continue;
                                                    }
                                                }
                                                if (!cell.j() && !AutoSumHelper.aK(pageState80, cell, dx)) {
                                                    blocked = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                editor.M().fk(editor, cellRef, dx, blocked, shiftDown, ctrlPressed);
                            }
                        }
                        break skipPopup;
                    }
                    case 23:
                        if (rowRect == null) {
                            sel.O();
                            reset();
                            return true;
                        }
                        toggleSelection();
                        // The new row height is the new border y minus the press edge plus
                        // rowStartY. An edge at 200 dragged to 230 with rowStartY 40 gives 70. The
                        // floor is 22 when rowDragRef.c().q() is 1 and 2 otherwise. An unchanged
                        // border changes nothing.
                        if (sel.W().y != columnEdgeX) {
                            float height = sel.W().y - columnEdgeX + rowStartY;
                            float refY;
                            if (rowDragRef.c().q() == 1) {
                                refY = height < 22.0F ? 22.0F : height;
                            } else {
                                refY = height < 2.0F ? 2.0F : height;
                            }
                            editor.M().fm(editor, rowDragRef, refY);
                        }
                        break skipPopup;
                    case 24:
                        // Selection codes 24 and 25 show the slide instant bar when appContext.ay
                        // is set and Y is 2. The offset is minus three quarters of the caret
                        // height in integer arithmetic: height 18 gives 54 / 4 = 13, so -13.
                        // Without a caret the offset is 10. The common popup is then skipped.
                        if (appContext.ay && appContext.Y == 2) {
                            CaretState caret = editor.getCaret();
                            int offsetY = caret != null ? caret.getCaretHeight() * 3 / 4 * -1 : 10;
                            ((SlideEditorPanel) ShapeUtil.at(editor.getDocument()).ag()).getInstantBar(209, null).show(me, 5, offsetY);
                        }
                        break skipPopup;
                    case 25:
                        if (appContext.ay && appContext.Y == 2) {
                            CaretState caret = editor.getCaret();
                            int offsetY = caret != null ? caret.getCaretHeight() * 3 / 4 * -1 : 10;
                            ((SlideEditorPanel) ShapeUtil.at(editor.getDocument()).ag()).getInstantBar(209, null).show(me, 5, offsetY);
                        }
                        break skipPopup;
                    // Code 26 is the only code besides the dragged function-area case that reaches
                    // the common popup after the switch.
                    case 26:
                        break;
                    case 27:
                        // A table move is committed only after a real drag with a selection shape
                        // and ak(). A null SelectionHandles.N resets, and a refusal from
                        // editor.M().a(editor, 1023) returns with no further cleanup.
                        if (dragging) {
                            editor.x().E(false);
                            ShapeNode activeShape = sel.y;
                            if (activeShape != null && sel.ak() != null) {
                                int[] idx = activeShape.af().U();
                                if (SelectionHandles.N == null) {
                                    reset();
                                    return true;
                                }
                                if (!editor.M().a(editor, 1023)) {
                                    return true;
                                }
                                DocumentModel text = editor.getDocument();
                                // The drop point is the origin of SelectionHandles.av, 2 units
                                // lower. It overwrites releasePoint, so every helper below that
                                // reads releasePoint works with the drop point, not the pointer.
                                releasePoint.x = SelectionHandles.av.x;
                                releasePoint.y = SelectionHandles.av.y + 2.0F;
                                int sourceType = SelectionUtil.a(activeShape.A());
                                long position = GeometryUtil.a2(editor, releasePoint.x, releasePoint.y);
                                int targetType = SelectionUtil.a(position);
                                // A negative drop coordinate, an unknown position (-1) or a
                                // refusal from canDropAt cancels the move: ag(), O(), reset,
                                // d7(false) and U().
                                if (releasePoint.x < 0.0F || releasePoint.y < 0.0F || position == -1L
                                        || !canDropAt(position, activeShape.A(), editor, text, activeShape)) {
                                    sel.ag();
                                    sel.O();
                                    reset();
                                    editor.d7(false);
                                    editor.U();
                                    return true;
                                }
                                // From here on, most early exits call editor.aC() before
                                // returning, as the commit at the end does.
                                editor.aB();
                                editor.n();
                                // A shape of source type 5. When the target is also 5, both must
                                // map to the same drop type through resolveDropType, and a
                                // mismatch cancels.
                                if (sourceType == 5) {
                                    int dropType = resolveDropType(sourceType, activeShape.A(), editor);
                                    if (targetType == 5) {
                                        if (dropType != resolveDropType(targetType, position, editor)) {
                                            editor.aC();
                                            sel.O();
                                            reset();
                                            return true;
                                        }
                                        // For a top-level shape dropped inside its own range, Ctrl
                                        // moves or copies it through moveItemTo, snapping a
                                        // table-end position to that table's end. Without Ctrl, it
                                        // shifts sideways by the drop x minus the solid object's x
                                        // and the page x, and a missing f() is filled from
                                        // sel.z.e().
                                        if (activeShape.C() == null) {
                                            if (activeShape.B() > position && activeShape.A() <= position) {
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position = target.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    ISolidObject solidObject = editor.fd().getSolidObject();
                                                    float offsetX = releasePoint.x - (solidObject.getX() + pageBounds.x);
                                                    fitColumnWidth(solidObject, activeShape, offsetX);
                                                    activeShape.af().A(offsetX);
                                                    if (activeShape.af().f() == 0.0F) {
                                                        activeShape.af().g(sel.z.e());
                                                    }
                                                }
                                            } else if (TableHelper.getTableAt(position, text) != null) {
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position = target.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        return true;
                                                    }
                                                    activeShape = moveItemToCell(editor, position, false, text,
                                                            activeShape, releasePoint.x, releasePoint.y, false);
                                                }
                                            } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (activeShape.af().f() == 0.0F) {
                                                    activeShape.af().g(TableHelper.l(activeShape, editor).e());
                                                }
                                                float indent = activeShape.af().y();
                                                float anchorX = sel.ak().h;
                                                if (SelectionUtil.cT(position) != SelectionUtil.cT(activeShape.A())) {
                                                    ISolidObject object = BorderUtil.t(editor, position);
                                                    if (object != null && object.getObjectType() != 23) {
                                                        if (LayoutUtils.bz((int) releasePoint.x, (int) releasePoint.y, editor)
                                                                == LayoutUtils.bz((int) docPoint.x, (int) docPoint.y, editor)) {
                                                            anchorX = (float) ShapeLayoutUtil.a7(editor, object,
                                                                    new Point2D.Float(releasePoint.x, releasePoint.y)).getX();
                                                        } else {
                                                            anchorX = releasePoint.x;
                                                        }
                                                    }
                                                }
                                                activeShape.af().A(releasePoint.x - anchorX + indent);
                                            }
                                        } else {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = RangeEditor.aL(editor, activeShape, position, true, true, true);
                                            }
                                            if (activeShape != null) {
                                                if (activeShape.B() > position && activeShape.A() <= position) {
                                                    if ((me.getModifiers() & MouseEvent.CTRL_MASK) == 0) {
                                                        float indent = activeShape.af().y();
                                                        activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                                    }
                                                } else {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position -= 1L;
                                                    }
                                                    if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                        activeShape = moveItemTo(activeShape, text, position, false);
                                                    }
                                                    if (activeShape != null) {
                                                        activeShape = RangeEditor.aN(editor, activeShape, position);
                                                        RangeEditor.eJ(text, activeShape, 0.0F);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // When the target type differs from the drop type, only
                                        // drop types 0, 1 and 2 continue. The position is
                                        // recomputed for that type by GeometryUtil.a3, and the
                                        // target type takes its value.
                                        if (targetType != dropType) {
                                            if (dropType != 0 && dropType != 1 && dropType != 2) {
                                                editor.aC();
                                                sel.O();
                                                reset();
                                                return true;
                                            }
                                            position = GeometryUtil.a3(editor, releasePoint.x, releasePoint.y, dropType);
                                            targetType = dropType;
                                        }
                                        // Outside target types 1 and 2: Ctrl moves with
                                        // reinsertion. Otherwise, when BorderResolver.Z applies,
                                        // the prompt w50949 is shown and answer 1 cancels, and
                                        // insertItemAt places the shape at the drop point.
                                        if (targetType != 1 && targetType != 2) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (BorderResolver.Z(editor, position) && MessageBox.prompt("w50949") == 1) {
                                                    sel.O();
                                                    reset();
                                                    return true;
                                                }
                                                activeShape = insertItemAt(editor, releasePoint.x, releasePoint.y,
                                                        position, activeShape);
                                            }
                                        } else if (TableHelper.getTableAt(position, text) != null) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                activeShape = moveItemToCell(editor, position, false, text, activeShape,
                                                        releasePoint.x, releasePoint.y, false);
                                            }
                                        } else {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                activeShape = RangeEditor.aN(editor, activeShape, position);
                                                LayoutNode view = LayoutUtils.bo(editor, releasePoint.x, releasePoint.y);
                                                RangeEditor.eJ(text, activeShape,
                                                        releasePoint.x - pageBounds.x - view.L().c());
                                            }
                                        }
                                    }
                                } else if (sourceType == 0) {
                                    // A shape of source type 0 dropped on type 5 needs drop type
                                    // 0. Inside a table it goes to that table's cell, stepping
                                    // back one at a table end. Otherwise it is placed relative to
                                    // the target object, and a JalsaLio object ends the release
                                    // with false before the commit block.
                                    if (targetType == 5) {
                                        if (resolveDropType(targetType, position, editor) != sourceType) {
                                            editor.aC();
                                            sel.O();
                                            reset();
                                            return true;
                                        }
                                        ShapeNode target = TableHelper.getTableAt(position, text);
                                        if (target != null) {
                                            if (TableHelper.isTableEndAt(target, position, text)) {
                                                position -= 1L;
                                            }
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                activeShape = moveItemToCell(editor, position, false, text,
                                                        activeShape, releasePoint.x, releasePoint.y, false);
                                            }
                                        } else {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                ISolidObject object = BorderUtil.t(editor, position);
                                                float offsetX = releasePoint.x - (object.getX() + pageBounds.x);
                                                if (object.isJalsaLio()) {
                                                    return false;
                                                }
                                                fitColumnWidth(object, activeShape, offsetX);
                                                activeShape = RangeEditor.aN(editor, activeShape, position);
                                                RangeEditor.eJ(text, activeShape, offsetX);
                                            }
                                        }
                                    } else if (targetType != 3 && targetType != 4) {
                                        // For target types 1 and 2, the position is recomputed by
                                        // av. A type-4 frame whose shape passes ah(), sits in
                                        // either of the two section bases and has node type 1 or 2
                                        // resets the position to 0. A drop outside the node's
                                        // bounds uses the end B() of the node's shape.
                                        if (targetType == 1 || targetType == 2) {
                                            position = GeometryUtil.av(editor, releasePoint.x, releasePoint.y);
                                            LayoutNode node = TableHelper.h(editor, position);
                                            if (node != null && node.getType() == 4) {
                                                ShapeNode nodeShape = ((TextFrame) node).bK();
                                                long sectionBase = TextEditUtil.aw(position);
                                                if (nodeShape != null && nodeShape.ah()
                                                        && (sectionBase == 1152921504606846976L
                                                        || sectionBase == 2305843009213693952L)) {
                                                    int nodeType = SelectionUtil.a(nodeShape.A());
                                                    if (nodeType == 1 || nodeType == 2) {
                                                        position = 0L;
                                                    }
                                                }
                                            }
                                            if (node != null) {
                                                Bounds nodeBounds = GeometryUtil.am(editor, releasePoint.x,
                                                        releasePoint.y, node, null);
                                                if (!nodeBounds.g(releasePoint.x, releasePoint.y)) {
                                                    position = ((PageState) node).bK().B();
                                                }
                                                nodeBounds.v();
                                            }
                                        }
                                        // Inside its own range, a shape that fails ah() and moved
                                        // at most dragThreshold vertically only shifts sideways. A
                                        // drop at y 215 with sel.ak().i at 205 moves 10 and
                                        // shifts. A negative offset for a nested shape is raised
                                        // to 0. Larger moves use Ctrl reinsertion or eI placement
                                        // relative to the page.
                                        if (activeShape.B() > position && activeShape.A() <= position) {
                                            if (!activeShape.ah()
                                                    && !(Math.abs(releasePoint.y - sel.ak().i) > dragThreshold)) {
                                                float indent = activeShape.af().y();
                                                float offsetX = releasePoint.x - sel.ak().h + indent;
                                                if (offsetX < 0.0F && activeShape.C() != null) {
                                                    offsetX = 0.0F;
                                                }
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position = target.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    activeShape.af().A(offsetX);
                                                    if (activeShape.af().f() == 0.0F) {
                                                        activeShape.af().g(sel.z.e());
                                                    }
                                                }
                                            } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else if (releasePoint.x <= pageBounds.x) {
                                                RangeEditor.eI(editor, activeShape, 0.0F, releasePoint.y - pageBounds.y);
                                            } else {
                                                PageState state = TableHelper.l(activeShape, editor);
                                                float move = state == null ? 0.0F : TableHelper.x((TextFrame) state);
                                                RangeEditor.eI(editor, activeShape, releasePoint.x - pageBounds.x + move,
                                                        releasePoint.y - pageBounds.y);
                                            }
                                        } else if (activeShape.ah()) {
                                            ShapeNode target = TableHelper.getTableAt(position, text);
                                            if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                position = target.B();
                                            }
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (BorderResolver.Z(editor, position) && MessageBox.prompt("w50949") == 1) {
                                                    sel.O();
                                                    reset();
                                                    return true;
                                                }
                                                activeShape = insertItemAt(editor, releasePoint.x, releasePoint.y,
                                                        position, activeShape);
                                            }
                                        } else {
                                            ShapeNode target = TableHelper.getTableAt(position, text);
                                            if (target == null) {
                                                if (activeShape.C() == null
                                                        && Math.abs(releasePoint.y - sel.ak().i) < 5.0F) {
                                                    if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                        if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                            position = target.B();
                                                        }
                                                        activeShape = moveItemTo(activeShape, text, position, true);
                                                    } else {
                                                        float indent = activeShape.af().y();
                                                        activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                                    }
                                                } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                    if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                        position = target1.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    Bounds frameBounds = LayoutUtils.o(TableHelper.l(activeShape, editor),
                                                            Anchor.f());
                                                    if (releasePoint.y >= frameBounds.y - 2.0F
                                                            && releasePoint.y <= frameBounds.y + 2.0F) {
                                                        float indent = activeShape.af().y();
                                                        activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                                    } else {
                                                        if (BorderResolver.Z(editor, position)
                                                                && MessageBox.prompt("w50949") == 1) {
                                                            sel.O();
                                                            reset();
                                                            return true;
                                                        }
                                                        activeShape = insertItemAt(editor, releasePoint.x,
                                                                releasePoint.y, position, activeShape);
                                                        if (activeShape != null && editor.getMainControl().Y == 1) {
                                                            activeShape.af().T(idx);
                                                        }
                                                    }
                                                    frameBounds.v();
                                                }
                                            } else {
                                                if (TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    LayoutNode frameNode = TableHelper.l(activeShape, editor);
                                                    Bounds frameBounds = LayoutUtils.o(frameNode, Anchor.f());
                                                    if (releasePoint.y >= frameBounds.y - 2.0F
                                                            && releasePoint.y <= frameBounds.y + 2.0F) {
                                                        ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                        if (target1 != null) {
                                                            PageStateExtended cellState = TableHelper.g(
                                                                    TableHelper.l(target1, editor), position, false);
                                                            LayoutNode parentNode = frameNode.getParent();
                                                            if (cellState != null && parentNode != null
                                                                    && cellState != parentNode) {
                                                                if (BorderResolver.Z(editor, position)
                                                                        && MessageBox.prompt("w50949") == 1) {
                                                                    sel.O();
                                                                    reset();
                                                                    return true;
                                                                }
                                                                activeShape = insertItemAt(editor, releasePoint.x,
                                                                        releasePoint.y, position, activeShape);
                                                            } else {
                                                                float indent = activeShape.af().y();
                                                                activeShape.af().A(releasePoint.x - sel.v.h + indent);
                                                            }
                                                        } else {
                                                            float indent = activeShape.af().y();
                                                            activeShape.af().A(releasePoint.x - sel.v.h + indent);
                                                        }
                                                    } else {
                                                        if (BorderResolver.Z(editor, position)
                                                                && MessageBox.prompt("w50949") == 1) {
                                                            sel.O();
                                                            reset();
                                                            return true;
                                                        }
                                                        activeShape = insertItemAt(editor, releasePoint.x,
                                                                releasePoint.y, position, activeShape);
                                                    }
                                                    frameBounds.v();
                                                }
                                            }
                                        }
                                    } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                        ShapeNode target = TableHelper.getTableAt(position, text);
                                        if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                            position = target.B();
                                        }
                                        activeShape = moveItemTo(activeShape, text, position, true);
                                    } else {
                                        activeShape = RangeEditor.aN(editor, activeShape, position);
                                        RangeEditor.eJ(text, activeShape, 0.0F);
                                    }
                                } else if (sourceType != 1 && sourceType != 2) {
                                    // Sources 3 and 4. Targets 1 and 2 are first mapped to a
                                    // type-0 position by GeometryUtil.a4, and a negative result
                                    // cancels. Target 5 refuses drop types 1 and 2.
                                    if (sourceType == 3 || sourceType == 4) {
                                        if (targetType == 1 || targetType == 2) {
                                            position = GeometryUtil.a4(editor, releasePoint.x, releasePoint.y, 0L);
                                            if (position < 0L) {
                                                editor.aC();
                                                sel.O();
                                                reset();
                                                return true;
                                            }
                                            targetType = 0;
                                        }
                                        if (targetType == 5) {
                                            int dropType = resolveDropType(targetType, position, editor);
                                            if (dropType == 1 || dropType == 2) {
                                                editor.aC();
                                                sel.O();
                                                reset();
                                                return true;
                                            }
                                            if (TableHelper.getTableAt(position, text) != null) {
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position = target.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    activeShape = moveItemToCell(editor, position, false, text,
                                                            activeShape, releasePoint.x, releasePoint.y, false);
                                                }
                                            } else {
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    activeShape = moveItemTo(activeShape, text, position, false);
                                                }
                                                if (activeShape != null) {
                                                    ISolidObject object = BorderUtil.t(editor, position);
                                                    float offsetX = releasePoint.x - (object.getX() + pageBounds.x);
                                                    fitColumnWidth(object, activeShape, offsetX);
                                                    activeShape = RangeEditor.aN(editor, activeShape, position);
                                                    RangeEditor.eJ(text, activeShape, offsetX);
                                                }
                                            }
                                        } else if (targetType == 0) {
                                            if (TableHelper.getTableAt(position, text) != null) {
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                                    if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                        position = target.B();
                                                    }
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    activeShape = moveItemToCell(editor, position, false, text,
                                                            activeShape, releasePoint.x, releasePoint.y, true);
                                                }
                                            } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (BorderResolver.Z(editor, position) && MessageBox.prompt("w50949") == 1) {
                                                    sel.O();
                                                    reset();
                                                    return true;
                                                }
                                                activeShape = insertItemAt(editor, releasePoint.x, releasePoint.y,
                                                        position, activeShape);
                                            }
                                        } else if (activeShape.ah()) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (BorderResolver.Z(editor, position) && MessageBox.prompt("w50949") == 1) {
                                                    sel.O();
                                                    reset();
                                                    return true;
                                                }
                                                activeShape = insertItemAt(editor, releasePoint.x, releasePoint.y,
                                                        position, activeShape);
                                            }
                                        } else if (activeShape.A() <= position && activeShape.B() > position) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target = TableHelper.getTableAt(position, text);
                                                if (target != null && TableHelper.isTableEndAt(target, position, text)) {
                                                    position = target.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (activeShape.af().f() == 0.0F) {
                                                    activeShape.af().g(TableHelper.l(activeShape, editor).e());
                                                }
                                                float indent = activeShape.af().y();
                                                activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                            }
                                        } else {
                                            ShapeNode target = TableHelper.getTableAt(position, text);
                                            if (target != null) {
                                                if (TableHelper.isTableEndAt(target, position, text)) {
                                                    position -= 1L;
                                                }
                                                if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                    activeShape = moveItemTo(activeShape, text, position, true);
                                                } else {
                                                    activeShape = moveItemToCell(editor, position, false, text,
                                                            activeShape, releasePoint.x, releasePoint.y, false);
                                                }
                                            } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else if (sourceType == targetType) {
                                                if (activeShape.af().f() == 0.0F) {
                                                    activeShape.af().g(TableHelper.l(activeShape, editor).e());
                                                }
                                                float indent = activeShape.af().y();
                                                activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                            } else {
                                                activeShape = RangeEditor.aN(editor, activeShape, position);
                                                activeShape.af().A(0.0F);
                                            }
                                        }
                                    }
                                } else if (targetType == 5) {
                                    if (resolveDropType(targetType, position, editor) != sourceType) {
                                        editor.aC();
                                        sel.O();
                                        reset();
                                        return true;
                                    }
                                    ShapeNode target = TableHelper.getTableAt(position, text);
                                    if (target != null) {
                                        if (TableHelper.isTableEndAt(target, position, text)) {
                                            position -= 1L;
                                        }
                                        if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                            activeShape = moveItemTo(activeShape, text, position, true);
                                        } else {
                                            activeShape = moveItemToCell(editor, position, false, text,
                                                    activeShape, releasePoint.x, releasePoint.y, false);
                                        }
                                    } else {
                                        ISolidObject object = BorderUtil.t(editor, position);
                                        float offsetX = releasePoint.x - (object.getX() + pageBounds.x);
                                        fitColumnWidth(object, activeShape, offsetX);
                                        if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                            ShapeNode target1 = TableHelper.getTableAt(position, text);
                                            if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                position = target1.B();
                                            }
                                            activeShape = moveItemTo(activeShape, text, position, false);
                                        }
                                        if (activeShape != null) {
                                            activeShape = RangeEditor.aN(editor, activeShape, position);
                                            RangeEditor.eJ(text, activeShape, offsetX);
                                        }
                                    }
                                } else {
                                    // Other targets for sources 1 and 2: types 0, 3 and 4 are
                                    // first recomputed by av. An ah() shape at a table end goes to
                                    // the position one back when the target passes ah(), and to
                                    // the target's end otherwise.
                                    if (targetType == 0 || targetType == 3 || targetType == 4) {
                                        position = GeometryUtil.av(editor, releasePoint.x, releasePoint.y);
                                    }
                                    if (activeShape.ah()) {
                                        ShapeNode target = TableHelper.getTableAt(position, text);
                                        if (TableHelper.isTableEndAt(target, position, text)) {
                                            long insertAt = target.ah() ? position - 1L : target.B();
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, insertAt, false);
                                            }
                                            if (activeShape != null) {
                                                activeShape = RangeEditor.aN(editor, activeShape, insertAt);
                                                RangeEditor.eJ(text, activeShape, 0.0F);
                                            }
                                        } else if (activeShape.A() <= position && activeShape.B() > position) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                RangeEditor.eI(editor, activeShape, releasePoint.x - pageBounds.x,
                                                        releasePoint.y - pageBounds.y);
                                            }
                                        } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                            ShapeNode target1 = TableHelper.getTableAt(position, text);
                                            if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                position = target1.B();
                                            }
                                            activeShape = moveItemTo(activeShape, text, position, true);
                                        } else {
                                            if (BorderResolver.Z(editor, position) && MessageBox.prompt("w50949") == 1) {
                                                sel.O();
                                                reset();
                                                return true;
                                            }
                                            activeShape = insertItemAt(editor, releasePoint.x, releasePoint.y,
                                                    position, activeShape);
                                        }
                                    } else {
                                        ParentNode parent = activeShape.C();
                                        ShapeNode target = TableHelper.getTableAt(position, text);
                                        if (parent == null && (activeShape.A() <= position && activeShape.B() > position
                                                || target == null)) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, true);
                                            } else {
                                                if (activeShape.af().f() == 0.0F) {
                                                    activeShape.af().g(TableHelper.l(activeShape, editor).e());
                                                }
                                                float indent = activeShape.af().y();
                                                Bounds selBounds = sel.ak();
                                                LayoutNode node = LayoutUtils.bo(editor, selBounds.x, selBounds.y);
                                                Bounds nodeBounds = new Bounds();
                                                LayoutUtils.o(node, nodeBounds);
                                                if (nodeBounds.x > releasePoint.x) {
                                                    releasePoint.x = nodeBounds.x;
                                                } else if (nodeBounds.x + node.getWidth() < releasePoint.x) {
                                                    releasePoint.x = nodeBounds.x + node.getWidth() - selBounds.width;
                                                }
                                                activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                            }
                                        } else if (parent != null && activeShape.A() <= position
                                                && activeShape.B() > position) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = activeShape.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                float indent = activeShape.af().y();
                                                activeShape.af().A(releasePoint.x - sel.ak().h + indent);
                                            }
                                        } else if (target == null && parent != null) {
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                ShapeNode target1 = TableHelper.getTableAt(position, text);
                                                if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                    position = target1.B();
                                                }
                                                activeShape = moveItemTo(activeShape, text, position, false);
                                            }
                                            if (activeShape != null) {
                                                if (activeShape.af().f() == 0.0F) {
                                                    activeShape.af().g(TableHelper.l(activeShape, editor).e());
                                                }
                                                activeShape = RangeEditor.aN(editor, activeShape, position);
                                                RangeEditor.eJ(text, activeShape, 0.0F);
                                            }
                                        } else if (TableHelper.isTableEndAt(target, position, text)) {
                                            long insertAt = target.ah() ? position - 1L : target.B();
                                            if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                                activeShape = moveItemTo(activeShape, text, insertAt, false);
                                            }
                                            if (activeShape != null) {
                                                activeShape = RangeEditor.aN(editor, activeShape, insertAt);
                                                RangeEditor.eJ(text, activeShape, 0.0F);
                                            }
                                        } else if ((me.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                                            ShapeNode target1 = TableHelper.getTableAt(position, text);
                                            if (target1 != null && TableHelper.isTableEndAt(target1, position, text)) {
                                                position = target1.B();
                                            }
                                            activeShape = moveItemTo(activeShape, text, position, true);
                                        } else {
                                            activeShape = moveItemToCell(editor, position, false, text, activeShape,
                                                    releasePoint.x, releasePoint.y, true);
                                        }
                                    }
                                }
                                // Commit: a non-null shape is finalised with b6, a change event of
                                // length 1 with a SegmentChange flagged 65536 is fired, the caret
                                // goes to the shape start, and the edit is closed. Declined
                                // prompts and failed moves leave the shape null and skip this.
                                if (activeShape != null) {
                                    RangeEditor.b6(activeShape);
                                    DocumentChange change = new ChangeEvent2(text, activeShape.A(), 1L, 1, 0);
                                    change.p(new SegmentChange(activeShape, activeShape, -1, null, null, 65536));
                                    ((WpDocument) text).fireChangedUpdate(change);
                                    editor.aC();
                                    long start = activeShape.A();
                                    SelectionUtil.cL(editor, start, false);
                                    editor.endEdit("移动自由表格");
                                    editor.M().b(editor, 15);
                                }
                            }
                        }
                        break skipPopup;
                    case 28:
                    case 65: {
                        // A resize is committed only for an editable table whose release lies more
                        // than 6 units from SelectionHandles.N (more than 36 squared). A new width
                        // over 16 and a height over 18 are required. A start position inside
                        // either of the two long ranges also accepts a height of exactly 18.
                        if (!LockedTextHelper.canEditSelection(editor, false)) {
                            return true;
                        }
                        ShapeNode activeShape = sel.y;
                        if (SelectionHandles.N != null
                                && (SelectionHandles.N.x - releasePoint.x) * (SelectionHandles.N.x - releasePoint.x)
                                + (SelectionHandles.N.y - releasePoint.y) * (SelectionHandles.N.y - releasePoint.y)
                                > 36.0F) {
                            float width = SelectionHandles.av.width;
                            float height = SelectionHandles.av.height;
                            boolean inSubDocument = false;
                            long start = activeShape.A();
                            if (start >= 1152921504606846976L && start < 2305843009213693952L
                                    || start >= 4611686018427387904L && start < 5764607523034234880L) {
                                inSubDocument = true;
                            }
                            if (width > 16.0F && (height > 18.0F || inSubDocument && height >= 18.0F)) {
                                // When BorderResolver.aj refuses, ag() is called and the method
                                // stops. Otherwise the current column and row sizes are read from
                                // the frame at the table's last position. The scale factors are
                                // the new sizes divided by sel.ak().j and .g: width 300 over 200
                                // gives 1.5.
                                if (BorderResolver.aj(editor)) {
                                    sel.ag();
                                    return true;
                                }
                                editor.getDocument().ch();
                                TextFrame frame = (TextFrame) TableHelper.f(editor, activeShape.B() - 1L);
                                if (frame == null) {
                                    return true;
                                }
                                float[] columnSizes = TableHelper.c(null, frame);
                                float[] rowSizes = GeometryUtil.aj(frame, 0, frame.bK().D() - 1);
                                float scaleX = width / sel.ak().j;
                                float scaleY = height / sel.ak().g;
                                editor.M().fn(editor, scaleX, scaleY, columnSizes, rowSizes, activeShape);
                            }
                        }
                        break skipPopup;
                    }
                    default:
                        break skipPopup;
                }
                // Reached only through plain breaks: the dragged function-area case and code 26.
                if (appContext.ay && appContext.Y == 2) {
                    CaretState caret = editor.getCaret();
                    int offsetY = caret != null ? caret.getCaretHeight() * 3 / 4 * -1 : 10;
                    ((SlideEditorPanel) ShapeUtil.at(editor.getDocument()).ag()).getInstantBar(209, null).show(me, 5, offsetY);
                }
            }
            // Without Shift, the toolState mode becomes 1 after code 25 and 4 after code 24. After
            // 27 or 28 it becomes 5 when the caret has a range (q() differs from E()), and 0
            // otherwise.
            if (!shiftDown) {
                if (actionType == 25) {
                    toolState.j((byte) 1);
                } else if (actionType == 24) {
                    toolState.j((byte) 4);
                } else if (actionType != 27 && actionType != 28 || editor.getCaret().q() == editor.getCaret().E()) {
                    toolState.j((byte) 0);
                } else {
                    toolState.j((byte) 5);
                }
                ((DocumentPane) editor).j3();
                ((DocumentPane) editor).j4();
                // The instant bar 4 appears only for codes other than 22, 23, 28 and 29, and only
                // when SelectionUtil.g accepts the editor type, hT().c is false and H() exists.
                if (SelectionUtil.g(editor.O()) && !editor.hT().c && editor.H() != null) {
                    InstantBar bar = ((DocumentPane) editor).jg(4, null);
                    if (bar != null && actionType != 22 && actionType != 23 && actionType != 28 && actionType != 29) {
                        bar.show(me, 3, -10);
                    }
                }
            }
            editor.a5().f(pt);
            editor.a2().I().a();
            cleanup = true;
        } else if (me.getButton() == 3 && toolState.E() == 3) {
            finishRelease(me, actionType, sel);
            cleanup = true;
        }
        // Shared cleanup after a handled release. d8(false) always runs in type-0 documents, but
        // in other types only after selection codes 24, 25 and 26. reset runs last because the
        // branches above still read the gesture fields.
        if (cleanup) {
            editor.getCaret().ae();
            editor.g().l();
            editor.U();
            editor.Q();
            if (EditorHelper.x(editor.getDocument()) != 0) {
                if (actionType == 26
                        || actionType == 24
                        || actionType == 25) {
                    editor.d8(false);
                }
            } else {
                editor.d8(false);
            }
            reset();
        }
        return false;
    }

    /**
     * Right-button finish. For selection, move and resize codes with an H() present, the action is
     * disabled when AutoSumHelper.bd refuses the position (selection codes) or the reference style
     * is 2, 3, 4, 8, 9 or 10 (move and resize). A disabled action still runs with Shift held.
     */
    protected void finishRelease(MouseEvent me, int actionType, SelectionHandles sel) {
        BorderResolver.bg(editor);
        boolean disable = false;
        long position = editor.aG(me.getX(), me.getY());
        if (editor.H() != null
                && (actionType == 25 || actionType == 24 || actionType == 26
                || actionType == 27 || actionType == 28 || actionType == 65)) {
            if (actionType != 27 && actionType != 28 && actionType != 65) {
                if (!AutoSumHelper.bd(editor, position)) {
                    disable = true;
                }
            } else {
                int refStyle = BorderResolver.a0(editor);
                if (refStyle == 3 || refStyle == 2 || refStyle == 8 || refStyle == 9
                        || refStyle == 10
                        || refStyle == 4) {
                    disable = true;
                }
            }
        }
        if (!disable || shiftDown) {
            performAction(actionType, sel);
        }

        ((DocumentPane) editor).j3();
        ((DocumentPane) editor).j4();
        // Without Shift, the a2().L() click handler receives the event. sel.af() and sel.I() run
        // last on every path.
        if (!shiftDown) {
            ClickHandler handler = editor.a2().L();
            if (handler != null) {
                handler.b(me);
            }
        }
        sel.af();
        sel.I();
    }

    /**
     * Clicks are ignored when the press marked selectionChanged. A double left click goes to
     * handleDoubleClick. A triple left click with code 25 or 26 and a selected shape passes the
     * shape start to FormatController.eS. Exceptions call sel.O() and clear flag 2.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        if (selectionChanged) {
            return;
        }
        if (!DocumentViewUtils.hasListItems(editor.getDocument())) {
            return;
        }
        SelectionInfo sel = editor.d2();
        try {
            if (me.getClickCount() == 2 && me.getButton() == 1) {
                handleDoubleClick(editor, sel);
            } else if (me.getClickCount() == 3 && me.getButton() == 1
                    && (sel.z() == 26 || sel.z() == 25)
                    && sel.aj() != null) {
                ((FormatController) editor.M()).eS(editor, sel.aj().A());
            }
        } catch (Exception e) {
            sel.O();
            if (isFlagSet((byte) 2)) {
                clearFlag((byte) 2);
            }
            return;
        }
    }

    /**
     * Double click by code: 22 fits a column border, 26 selects the row container at the press
     * position (caret from its start to its end with mode 2), and 27, 28 and 65 open the table
     * attribute dialog. The dialog also needs action 222 enabled, LockedTextHelper.s to accept the
     * table start, and sel.A or sel.B to accept the hover point.
     */
    protected void handleDoubleClick(TextEditor textEditor, SelectionInfo sel) {
        int actionType = sel.z();
        if (actionType == 22) {
            adjustColumnWidth(sel);
        } else if (actionType != 27 && actionType != 28 && actionType != 65) {
            if (actionType == 26) {
                textEditor.getCaret().S();
                ContainerNode row = textEditor.d2().aj().ai(pressPosition, textEditor.getDocument());
                textEditor.getCaret().n(row.A(), false);
                textEditor.getCaret().v(row.B());
                textEditor.d2().p(2);
            }
        } else {
            AppContext2 context = textEditor.getMainControl();
            if (context != null && context.getActionManager().isEnabled3(222) && sel.aj() != null
                    && LockedTextHelper.s(textEditor, sel.aj().A(), 1L)
                    && (sel.A(hoverPoint.x, hoverPoint.y) || sel.B(hoverPoint.x, hoverPoint.y))) {
                Vector tables = BorderApplier.j(textEditor);
                new TableAttributeDialog(context.getFrame(), true, tables,
                        (MenuSource) context.D().getMethods(6), 0).show();
            }
        }
    }

    /**
     * Double-click on a column border. It collects other rows whose border lies within 3 units of
     * the hovered border (snapColumnBorder) and moves each group by its offset with
     * RangeEditor.bW. It returns early for a table with D() of 1, af().u() true, no hovered cell,
     * no W() neighbour, a refusal from M().a or no frame.
     */
    private void adjustColumnWidth(SelectionInfo sel) {
        if (sel.aj().D() == 1 || sel.aj().af().u()) {
            return;
        }
        hoverCell = GeometryUtil.g(editor, docPoint);
        if (hoverCell == null) {
            return;
        }
        if (hoverCell.W() == null) {
            return;
        }
        if (!editor.M().a(editor, 1023)) {
            return;
        }
        TextFrame frame = GeometryUtil.w(editor, hoverPoint.x, hoverPoint.y);
        if (frame == null) {
            return;
        }
        ShapeNode activeShape = frame.bK();
        if (hoverRect == null) {
            hoverRect = Anchor.f();
        }
        int column = hoverCell.bw().z().q();
        int columnIndex = hoverCell.bw().C().E();
        // lastCol is true when af().a1() is 0. It picks which rectangle is measured (hoverCell
        // itself or its W() neighbour) and which side snapColumnBorder compares.
        boolean lastCol = sel.aj().af().a1() == 0;
        LayoutUtils.p(lastCol ? hoverCell : hoverCell.W(), hoverRect);
        if (prevRect == null) {
            prevRect = Anchor.f();
        }
        editor.n();
        editor.aB();
        DocumentModel text = editor.getDocument();
        float refWidth = TableHelper.l(activeShape, editor).bW();
        boolean adjusted = false;
        // For index 0, every index from D() - 1 down to 1 is checked. For the last index, D() - 2
        // down to 0. For a middle index, every index except columnIndex. A found border applies
        // every snap group.
        if (columnIndex == 0) {
            for (int i = activeShape.D() - 1; i > 0; i--) {
                if (snapColumnBorder(text, frame, activeShape, i, column, refWidth, lastCol)) {
                    adjusted = true;
                }
            }
            if (adjusted) {
                for (int i = 0; i <= snapIndex; i++) {
                    RangeEditor.bW(editor, text, activeShape, (PageLayout[]) snapTargets.get(i),
                            snapOffsets[i], refWidth);
                }
            } else {
                // When index 0 finds no border, the layout widths b3() decide: if the array holds
                // more than entityColumn + 1 entries, every row's cell at entityColumn gets width
                // widths[entityColumn], followed by ba and its own edit.
                TableLayout block = hoverCell.aM();
                if (block != null) {
                    int entityColumn = ((ContainerBox) hoverCell.W()).bw().z().q();
                    float[] widths = block.b3();
                    if (widths != null && widths.length > 0
                            && widths.length - 1 > entityColumn) {
                        if (!editor.M().a(editor, 1023)) {
                            return;
                        }
                        editor.aB();
                        editor.n();
                        float width = widths[entityColumn];
                        ArrayList rows = activeShape.M();
                        int len = rows.size();
                        for (int index = 0; index < len; index++) {
                            PageLayout cell = ((ContainerNode) rows.get(index)).p(entityColumn);
                            if (cell != null) {
                                cell.b().K(width);
                            }
                        }
                        RangeEditor.ba(activeShape);
                        editor.endEdit("表格属性");
                        editor.aC();
                        editor.M().b(editor, 15);
                        return;
                    }
                }
            }
        } else if (columnIndex == activeShape.D() - 1) {
            for (int i = activeShape.D() - 2; i >= 0; i--) {
                if (snapColumnBorder(text, frame, activeShape, i, column, refWidth, lastCol)) {
                    adjusted = true;
                }
            }
            if (adjusted) {
                for (int i = 0; i <= snapIndex; i++) {
                    RangeEditor.bW(editor, text, activeShape, (PageLayout[]) snapTargets.get(i),
                            snapOffsets[i], refWidth);
                }
            }
        } else {
            for (int i = activeShape.D() - 1; i > columnIndex; i--) {
                if (snapColumnBorder(text, frame, activeShape, i, column, refWidth, lastCol)) {
                    adjusted = true;
                }
            }
            for (int i = columnIndex - 1; i >= 0; i--) {
                if (snapColumnBorder(text, frame, activeShape, i, column, refWidth, lastCol)) {
                    adjusted = true;
                }
            }
            if (adjusted) {
                for (int i = 0; i <= snapIndex; i++) {
                    RangeEditor.bW(editor, text, activeShape, (PageLayout[]) snapTargets.get(i),
                            snapOffsets[i], refWidth);
                }
            }
        }
        editor.aC();
        editor.M().b(editor, 15);
        if (adjusted) {
            editor.endEdit("\u8868\u683c\u5217\u5bbd");
        }
    }

    /**
     * Compares one row's border with the hovered one and records a snap when they lie within 3
     * units. The left edges of prevRect and hoverRect are tried first, and an exact match of 0
     * means no change. Otherwise the right edge of prevRect is tried. With hoverRect.x 200,
     * prevRect.x 150 and width 48, the second test gives 2, so prevCell is recorded with offset 2.
     */
    private boolean snapColumnBorder(DocumentModel text, TextFrame frame,
            ShapeNode table, int row, int column, float refWidth, boolean lastCol) {
        PageLayout cell = table.getCellAt(row, column);
        if (cell == null) {
            // When the row has no cell in this column, the position two before the row's end
            // locates the layout cell instead.
            prevCell = TableHelper.g(frame, table.aj(row).B() - 2L, false);
        } else {
            prevCell = TableHelper.g(frame, cell.A(), false);
        }
        LayoutUtils.p(prevCell, prevRect);
        float dist;
        if (lastCol) {
            dist = prevRect.x - hoverRect.x;
        } else {
            dist = hoverRect.x - prevRect.x;
        }
        if (dist == 0.0F) {
            return false;
        }
        boolean adjusted = false;
        if (Math.abs(dist) < 3.0F) {
            recordSnapOffset(lastCol, dist, lastCol ? prevCell.bw() : ((ContainerBox) prevCell.getNext()).bw());
            adjusted = true;
        } else {
            if (lastCol) {
                dist = prevRect.x + prevRect.width - hoverRect.x;
            } else {
                dist = hoverRect.x - (prevRect.x + prevRect.width);
            }
            if (Math.abs(dist) < 3.0F) {
                recordSnapOffset(lastCol, dist, lastCol ? ((ContainerBox) prevCell.getNext()).bw() : prevCell.bw());
                adjusted = true;
            }
        }
        return adjusted;
    }

    /**
     * Groups cells by identical offset. An existing offset gets the cell appended to its array. A
     * new offset takes the next slot, and the float array grows by one slot when full. Offsets 2,
     * 1.5 and 2 give two groups: offset 2 with two cells and offset 1.5 with one. The first call
     * creates the arrays and moves snapIndex from -1 to 0.
     */
    private void recordSnapOffset(boolean lastCol, float dist, PageLayout cell) {
        if (snapOffsets != null) {
            boolean findit = false;
            int i = snapIndex;
            do {
                if (snapOffsets[i] == dist) {
                    findit = true;
                    break;
                }
            } while (--i >= 0);

            if (!findit) {
                if (snapOffsets.length == snapIndex + 1) {
                    float[] tmpOffsets = new float[snapIndex + 2];
                    System.arraycopy(snapOffsets, 0, tmpOffsets, 0, snapIndex + 1);
                    snapOffsets = tmpOffsets;
                }
                snapOffsets[++snapIndex] = dist;
                PageLayout[] newRow = new PageLayout[1];
                newRow[0] = cell;
                snapTargets.add(snapIndex, newRow);
                return;
            }
            PageLayout[] tmpRow = (PageLayout[]) snapTargets.get(i);
            int count = tmpRow.length;
            PageLayout[] newRow = new PageLayout[count + 1];
            System.arraycopy(tmpRow, 0, newRow, 0, count);
            newRow[count] = cell;
            snapTargets.set(i, newRow);
            return;
        }
        snapOffsets = new float[5];
        snapTargets = new ArrayList(5);
        PageLayout[] newRow = new PageLayout[1];
        snapOffsets[0] = dist;
        newRow[0] = cell;
        snapTargets.add(0, newRow);
        ++snapIndex;
    }

    /**
     * Bounds of a layout node scaled by editor.aN(). Node positions of type 1 or 2 are measured
     * through LayoutUtils.m against the view under the point divided by zoom, using the node's own
     * width and height. Callers divide by zoom again when comparing with document points. A null
     * node gives null.
     */
    protected Bounds getCellBounds(LayoutNode needle, float x, float y) {
        Bounds refBounds = null;
        if (needle != null) {
            long position = needle.y(needle.a5());
            float zoom = editor.aN();
            if (refBounds == null) {
                refBounds = new Bounds();
            }
            int type = SelectionUtil.a(position);
            if (type != 1 && type != 2) {
                refBounds = LayoutUtils.p(needle, refBounds);
            } else {
                refBounds = LayoutUtils.m(needle, refBounds, true,
                        LayoutUtils.bo(editor, x / zoom, y / zoom));
                refBounds.width = needle.getWidth();
                refBounds.height = needle.getHeight();
            }
            if (refBounds != null) {
                refBounds.x *= zoom;
                refBounds.y *= zoom;
                refBounds.width *= zoom;
                refBounds.height *= zoom;
            }
        }
        return refBounds;
    }

    /**
     * Feeds one press (501) or drag (506) point into the selection preview for the action code.
     * Drag points are snapped to the grid first, unless a9 is set or snap is false. The press
     * branches record columnEdgeX, and the drag branches clamp the point and pass it on.
     */
    void applyDragPosition(int actionType, Point2D.Float point, int eventId,
            float zoom, boolean snap) {
        SelectionHandles sel = (SelectionHandles) editor.d2();
        ShapeModel sm = editor.getShapeMediator().getModel();

        if (eventId == 506 && !sel.a9() && snap && sm.isConstrainGrid()) {
            if (editor.V() == 0) {
                LayoutNode view = LayoutUtils.bo(editor, point.x, point.y);
                gridOffset.setLocation(view.getX(), view.getY());
            } else {
                gridOffset.setLocation(0.0F, 0.0F);
            }
            ObjectRenderUtil.snapToGrid(sm, false, point, 1.0, gridOffset);
        }

        switch (actionType) {
            case 22:
                // On press, columnEdgeX is the border side of the relevant rectangle plus half the
                // padding (refX), which is 0 when hoverCell.aM().d() holds. For a group member
                // pressed outside prevRect, the rectangle is found again at the press point
                // outside page view.
                if (eventId == 501) {
                    float refX = 0.0F;
                    boolean leftAligned = hoverCell.N().c1() == 0;
                    if (leftAligned) {
                        if (hoverCell.W() == null) {
                            refX = hoverCell.aM().d() ? 0.0F : hoverCell.aA((byte) 0) / 2.0F;
                        } else if (hoverCell.bQ()) {
                            refX = hoverCell.aM().d() ? 0.0F : -prevCell.getPadding((byte) 1) / 2.0F;
                        }
                    } else if (hoverCell.W() == null) {
                        refX = hoverCell.aM().d() ? 0.0F : -hoverCell.aA((byte) 1) / 2.0F;
                    }
                    if (hoverCell.bQ() && leftAligned && !prevRect.g(docPoint.x, docPoint.y)) {
                        if (appContext.P() != 2) {
                            ContainerBox box = GeometryUtil.f(editor, (TextFrame) sel.ai(), docPoint.x, docPoint.y);
                            prevRect = GeometryUtil.am(editor, docPoint.x, docPoint.y, box, null);
                        }
                        columnEdgeX = prevRect.x + prevRect.width + refX;
                    } else {
                        columnEdgeX = leftAligned ? hoverRect.x - hoverCell.H() + refX
                                : hoverRect.x + hoverCell.getWidth() + hoverCell.F() + refX;
                    }
                    sel.S(columnEdgeX);
                    break;
                }
                if (eventId == 506) {
                    // A column drag is clamped into [lowerBoundX, upperBoundX]. With limits 100
                    // and 300, x 350 becomes 300 and x 80 becomes 100.
                    point.x = point.x >= lowerBoundX ? point.x <= upperBoundX ? point.x : upperBoundX : lowerBoundX;
                    sel.V(point.x);
                }
                break;
            case 23:
                if (eventId == 501) {
                    // A row press records the row bottom (y + height) plus rowResizeTarget.bv(),
                    // and the extra is skipped when the table's af().u() holds. The drag is kept
                    // at or above minBoundY.
                    columnEdgeX = rowRect.y + rowRect.height + (sel.aj().af().u() ? 0.0F : rowResizeTarget.bv());
                    sel.R(columnEdgeX);
                    break;
                }
                if (eventId == 506) {
                    if (point.y > minBoundY) {
                        point.y = minBoundY;
                    }
                    sel.U(point.y);
                }
                break;
            case 27:
                // A table move is kept on the page. A table wider than the page sits at the page
                // x. Otherwise, with the page at x 50 and width 500 and a table width of 100, x
                // 480 becomes 450. Types 1 and 2 check the left and right limits against the
                // layout node instead. The y value is clamped the same way against the page
                // height.
                if (eventId == 506 && sel.ak() != null) {
                    if (sel.ak().j > pageBounds.width) {
                        point.x = pageBounds.x;
                    } else {
                        int type = SelectionUtil.a(sel.aj().A());
                        boolean clampToNode = type == 1 || type == 2;
                        Bounds selBounds = sel.ak();
                        LayoutNode node = LayoutUtils.bo(editor, selBounds.x, selBounds.y);
                        Bounds nodeBounds = new Bounds();
                        LayoutUtils.o(node, nodeBounds);
                        if (point.x < (clampToNode ? nodeBounds.x : pageBounds.x)) {
                            point.x = pageBounds.x;
                        } else if (point.x + sel.ak().j > (clampToNode ? nodeBounds.x + node.getWidth()
                                : pageBounds.x + pageBounds.width)) {
                            point.x = pageBounds.x + pageBounds.width - sel.ak().j;
                        }
                    }
                    if (point.y < pageBounds.y) {
                        point.y = pageBounds.y;
                    } else if (point.y + sel.ak().g > pageBounds.y + pageBounds.height) {
                        point.y = pageBounds.y + pageBounds.height - sel.ak().g;
                    }
                    sel.T(point.x, point.y, sel.ak().j, sel.ak().g);
                }
                break;
            case 28:
            case 65:
                if (eventId == 506 && sel.ak() != null) {
                    // Code 28 keeps the origin and sets the size to the point minus the origin.
                    // Code 65 moves x to the point and keeps x + width equal to sel.ak().h +
                    // sel.ak().j. With h 100, j 200 and a point x of 80, x is 80 and the width
                    // 220.
                    if (actionType == 28) {
                        sel.T(sel.ak().h, sel.ak().i, point.x - sel.ak().h, point.y - sel.ak().i);
                        break;
                    }
                    sel.T(point.x, sel.ak().i, sel.ak().h + sel.ak().j - point.x, point.y - sel.ak().i);
                }
                break;
            case 102:
            case 103:
                if (sel.ak() != null) {
                    sel.aE(point.x, point.y, actionType == 102);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without Shift, or for codes that BorderResolver.bf accepts, it resets BorderResolver.a2 to 0
     * and returns the range from AutoSumHelper.aD. With Shift it extends the selection from the
     * anchor a4() to the press position through BorderResolver.al and returns null.
     */
    private long[] applyAction(int actionType, Point2D.Float point, SelectionInfo sel) {
        if (!shiftDown || BorderResolver.bf(actionType)) {
            BorderResolver.a2 = 0;
            return AutoSumHelper.aD(editor, actionType, point, sel);
        } else {
            BorderResolver.al(sel.a4(), pressPosition,
                    toolState.c().i(), editor,
                    actionType, toolState.k(), -1, false);
        }
        return null;
    }

    /**
     * True when both positions have the same section type bits from TextEditUtil.getTypeBits.
     */
    public static boolean sameSection(long first, long second) {
        if (TextEditUtil.getTypeBits(first) == TextEditUtil.getTypeBits(second)) {
            return true;
        }
        return false;
    }

    /**
     * For editor types 0 and 25, in the section given by the long constant, it puts the shape
     * object under the selection into edit mode. This is skipped when the position lies in [F(),
     * G()) of editor.fd(). An unselected object is selected and synchronized first.
     * EditorHelper.bu(true/false) brackets each beginEdit. alternateFlag ends false for every
     * editor type.
     */
    private void beginEditSelected() {
        if (editor.O() == 0 || editor.O() == 25) {
            SelectionInfo sel = editor.d2();
            long position0 = sel.ai().y(editor.getDocument());
            if (TextEditUtil.getTypeBits(position0) == 5764607523034234880L) {
                boolean inSA = false;
                JalsaLioData artData = editor.fd();
                if (artData != null) {
                    long begin = artData.F();
                    long end = artData.G();
                    if (position0 >= begin && position0 < end) {
                        inSA = true;
                    }
                }
                if (!inSA) {
                    ISolidObject obj = BorderUtil.u(editor.getDocument(), position0);
                    if (obj.isSelected()) {
                        if (!editor.getShapeMediator().getView().isEditing()) {
                            EditorHelper.bu(true);
                            editor.getShapeMediator().getView().beginEdit(obj);
                            EditorHelper.bu(false);
                        }
                    } else {
                        obj.setSelected(editor.getShapeMediator().getView(), true);
                        editor.getShapeMediator().synchronizeState(obj);
                        EditorHelper.bu(true);
                        editor.getShapeMediator().getView().beginEdit(obj);
                        EditorHelper.bu(false);
                    }
                }
            }
            if (LinkRemover.K(editor)) {
                LinkRemover.D(editor);
            }
        }

        ObjectRenderUtil.alternateFlag = false;
    }

    /**
     * Only in type-0 editors. Inside the long-constant section after a section change, it clears
     * the previous shape selection (several objects, or one object and its active child), then
     * selects and edits the object at the selection start, unless that object carries TextContent.
     * Elsewhere it stops shape editing, or drops a lone TextContent object, and moves the caret to
     * GeometryUtil.ao().
     */
    private void toggleSelection() {
        if (editor.O() == 0) {
            SelectionInfo sel = editor.d2();
            long position0 = sel.aj().A();
            if (TextEditUtil.getTypeBits(position0) == 5764607523034234880L) {
                if (selectionChanged) {
                    boolean skip = false;
                    ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
                    if (objs != null) {
                        if (objs.length > 1) {
                            editor.getShapeMediator().deSelectAll();
                        } else if (objs[0].getDataByPointer() instanceof TextContent) {
                            skip = true;
                        } else {
                            editor.getShapeMediator().deSelect(objs[0]);
                            ISolidObject activeChild = ShapeObjectUtils.v(objs[0]);
                            if (activeChild != null) {
                                editor.getShapeMediator().deSelect(activeChild);
                            }
                        }
                    }

                    if (!skip) {
                        ISolidObject obj = BorderUtil.u(editor.getDocument(), position0);
                        boolean selected = obj.isSelected();
                        // Objects of type 23 count as selected only while editing, so a selected
                        // object of that type is entered into edit mode again.
                        if (obj.getObjectType() == 23) {
                            selected = obj.isEditing();
                        }
                        if (!selected) {
                            obj.setSelected(editor.getShapeMediator().getView(), true);
                            editor.getShapeMediator().synchronizeState(obj);
                            EditorHelper.bu(true);
                            editor.getShapeMediator().getView().beginEdit(obj);
                            EditorHelper.bu(false);
                            editor.getCaret().k(GeometryUtil.ao());
                        }
                    }
                }
            } else {
                boolean skip = false;
                if (editor.getShapeMediator().getView().isEditing()) {
                    editor.getShapeMediator().getView().stopEdit();
                    editor.getShapeMediator().deSelectAll();
                } else {
                    ISolidObject[] objs = editor.getShapeMediator().getSelectedObjects();
                    if (objs != null && objs.length == 1
                            && objs[0].getDataByPointer() instanceof TextContent) {
                        skip = true;
                        editor.getShapeMediator().deSelectAll();
                    }
                }
                if (selectionChanged || skip) {
                    editor.getCaret().m(GeometryUtil.ao());
                }
            }
            if (LinkRemover.K(editor)) {
                LinkRemover.D(editor);
            }
        }
    }

    /**
     * Checks a drop position in order. It must be writable per LockedTextHelper.t. Another table
     * at a BorderResolver.X position refuses. So does a handler-1 document with a ShapeEditorHook
     * result other than -1, unless LinkRemover.I accepts the position. Anchors whose iP state is
     * not 0 or 4 refuse, and so do type-5 targets that refuse the shape or are anchored inside it,
     * and type-3/4 elements that the shape contains.
     */
    private boolean canDropAt(long position, long start, TextEditor textEditor,
            DocumentModel text, ShapeNode activeShape) {
        if (!LockedTextHelper.t(textEditor, position, 0L, true)) {
            return false;
        }
        int type = SelectionUtil.a(position);
        if (BorderResolver.X(textEditor, position) && TableHelper.getTableAt(position, textEditor.getDocument()) != activeShape) {
            return false;
        }
        if (text.aM(1) && !LinkRemover.I(text, position)
                && ((ShapeEditorHook) text.aJ(1)).w(position) != -1L) {
            return false;
        }

        long shapeStart = activeShape.A();
        // The detailed checks run when the type is outside 3, 4 and 5 or SelectionUtil.dF refuses
        // the shape range. Otherwise the prompt w11130 is shown and the drop is refused.
        if (type != 3 && type != 4 && type != 5 || !SelectionUtil.dF(textEditor, shapeStart, activeShape.B())) {
            LayoutNode node = LayoutUtils.an(textEditor, position, false);
            if (node != null && node.getType() == 66) {
                int state = text.at().iP(node.getAnchorInfo());
                if (state != 0 && state != 4) {
                    return false;
                }
            }
            long len = activeShape.B() - shapeStart;
            if (type == 5) {
                if (!((ShapeEditor) textEditor.getShapeMediator()).bh(textEditor.getDocument(), shapeStart, len)) {
                    return false;
                }
                ISolidObject object = BorderUtil.t(textEditor, position);
                if (object.getObjectType() == 23) {
                    return false;
                }
                TextContent content = (TextContent) object.getDataByPointer();
                int state = text.at().iP(content.z());
                if (state != 0 && state != 4) {
                    return false;
                }
                long anchor = textEditor.getDocument().ar(object.getPositionID());
                if (anchor >= activeShape.A() && anchor < activeShape.B()) {
                    return false;
                }
            } else if (type == 3 || type == 4) {
                RowSpanElement element;
                if (type == 3) {
                    element = (RowSpanElement) text.T(position);
                } else {
                    element = (RowSpanElement) text.U(position);
                }
                if (activeShape.I(element.ai(text))) {
                    return false;
                }
            }
            return true;
        }
        MessageBox.prompt("w11130");
        return false;
    }

    /**
     * Type 5 maps to the type of the anchor position of the object at the offset, or of its parent
     * object when the anchor is -1. Type-23 objects give -1. Any other type is returned unchanged.
     */
    private int resolveDropType(int nodeType, long startOffset, TextEditor textEditor) {
        if (nodeType == 5) {
            ISolidObject object = BorderUtil.t(textEditor, startOffset);
            if (object.getObjectType() == 23) {
                return -1;
            }
            long anchor = textEditor.getDocument().ar(object.getPositionID());
            if (anchor == -1L) {
                ISolidObject parent = ShapeObjectUtils.v(object);
                if (parent != null) {
                    anchor = textEditor.getDocument().ar(parent.getPositionID());
                }
            }
            return SelectionUtil.a(anchor);
        }
        return nodeType;
    }

    /**
     * Returns 0 when the active node is first and either equals second or strictly contains it
     * (first starts at or before second and ends after it). Returns 1 when the active node is
     * second and contains first. Returns -1 otherwise, and then mouseDragged draws no preview.
     */
    private int resolveSwapType(ShapeNode first, ShapeNode second, ShapeNode active) {
        if (first == second && active == first) {
            return 0;
        }
        if (active == first) {
            if (first.A() <= second.A() && first.B() > second.B()) {
                return 0;
            }
        } else if (active == second && second.A() <= first.A() && second.B() > first.B()) {
            return 1;
        }
        return -1;
    }

    /**
     * Walks the column boundaries from the frame's left edge, adding bh(i) for each of bg()
     * columns, and returns the first boundary within snapTolerance of x. With the left edge at 100
     * and widths 50 and 60, x 151 returns 150. The loop tests the left edge and each boundary
     * before the last column, not the edge after it. With no match it returns x unchanged.
     */
    private float getCellBoundsX(TextFrame tableState, float x) {
        Bounds refBounds = LayoutUtils.p(tableState, Anchor.f());
        float startX = refBounds.x;
        refBounds.v();
        int num = tableState.bg();
        for (int i = 0; i < num; i++) {
            if (Math.abs(startX - x) <= snapTolerance) {
                return startX;
            }
            startX += tableState.bh(i);
        }
        return x;
    }

    /**
     * Applies the action at the release point. With Shift it calls AutoSumHelper.aD directly,
     * keeping BorderResolver.a2. Without it, applyAction resets a2 first. A non-null range starts
     * editing and moves the caret to the range between ap(true) and ap(false).
     */
    private void performAction(int actionType, SelectionInfo sel) {
        long[] range = shiftDown ? AutoSumHelper.aD(editor, actionType, releasePoint, sel)
                : applyAction(actionType, releasePoint, sel);
        if (range != null) {
            beginEditSelected();
            editor.getCaret().ap(true);
            editor.getCaret().ah(range[0], false, false, false, false);
            editor.getCaret().ap(false);
            editor.getCaret().M(range, BorderResolver.a2);
        }
    }

    /**
     * Moves the shape to startOffset and sets its horizontal offset. Without placeFree, targets of
     * type 3, 4 and 5 get 0 and others get x relative to the layout cell found at the offset, or
     * absolute x when none is found. With placeFree, it is placed at page-relative x and y through
     * placeItem.
     */
    private ShapeNode moveItemToCell(TextEditor doc, long startOffset, boolean reverse,
            DocumentModel text, ShapeNode activeShape, float x, float y,
            boolean placeFree) {
        LayoutNode cellNode = TableHelper.g((TextFrame) GeometryUtil.u(doc, startOffset, reverse),
                startOffset, reverse);
        Bounds cellBounds = cellNode == null ? null
                : LayoutUtils.p(cellNode, new Bounds(0.0F, 0.0F, cellNode.getWidth(), cellNode.getHeight()));
        ShapeNode moved = RangeEditor.aN(doc, activeShape, startOffset);
        if (!placeFree) {
            int type = SelectionUtil.a(startOffset);
            if (type != 5 && type != 3 && type != 4) {
                RangeEditor.eJ(text, moved, x - (cellBounds == null ? 0.0F : cellBounds.x));
            } else {
                RangeEditor.eJ(text, moved, 0.0F);
            }
        } else {
            placeItem(doc, moved, x - pageBounds.x, y - pageBounds.y);
        }
        return moved;
    }

    /**
     * Inserts the shape at the position and places it at the drop point. Returns null when the
     * document is locked and the prompt q21048 is answered with 2. The lock aN() is lifted during
     * the change and put back in finally, so an exception also restores it.
     */
    private ShapeNode insertItemAt(TextEditor doc, float x, float y, long position,
            ShapeNode activeShape) {
        LayoutNode dropView = LayoutUtils.bo(doc, x, y);
        boolean sameView = false;
        if (dropView == LayoutUtils.br(doc, activeShape.A(), false)) {
            sameView = true;
        }

        DocumentModel text = doc.getDocument();
        boolean locked = text.aN();
        if (locked && MessageBox.prompt("q21048") == 2) {
            return null;
        }

        TextRun run = text.ak(position);
        try {
            if (locked) {
                text.aO(false);
            }
            // a shape dropped into another view gets a paragraph of its own
            if (LayoutUtils.aW(doc, run.N(text)) != dropView
                    && activeShape.A() >= 5764607523034234880L) {
                long start = dropView.getFirst().getFirst().y(text);
                text.insertString(start, "\n", null);
                position = start + 1L;
            }
            boolean merge = false;
            LayoutElement dropTo = LayoutUtils.an(doc, position, false);
            // For shapes failing ah(), a drop near the target line's bounds joins the inserted
            // shape to the one before. The window is 12 units below the top and 24 units either
            // side of the left edge, after undoing the zoom scaling of getCellBounds.
            if (dropTo != null && !activeShape.ah()) {
                float zoom = doc.aN();
                Bounds bounds = getCellBounds(dropTo, releasePoint.x, releasePoint.y);
                merge = bounds != null && releasePoint.y >= bounds.y / zoom
                        && releasePoint.y <= bounds.y / zoom + 12.0F
                        && releasePoint.x >= bounds.x / zoom - 24.0F
                        && releasePoint.x <= bounds.x / zoom + 24.0F;
            }

            ShapeNode inserted = RangeEditor.aK(doc, activeShape, position, true, sameView);
            if (merge) {
                ShapeNode previous = CursorFinder.T(text, inserted.A() - 1L);
                // The join needs a top-level previous shape whose last row aq() has as many cells
                // as the inserted shape's first row, and CursorFinder.aC must accept the pair. The
                // merged result from d5 is returned without placement.
                if (previous != null && previous.C() == null
                        && previous.aj(previous.aq()).D() == inserted.aj(0).D()
                        && CursorFinder.aC(previous, inserted)) {
                    return RangeEditor.d5(doc, text, previous, inserted);
                }
            }

            // A drop at or left of the page x places the shape at x 0. Otherwise its x is
            // page-relative plus TableHelper.x for its frame, and y is always page-relative.
            if (x <= pageBounds.x) {
                placeItem(doc, inserted, 0.0F, y - pageBounds.y);
            } else {
                PageState state = TableHelper.l(inserted, doc);
                float move = state == null ? 0.0F : TableHelper.x((TextFrame) state);
                placeItem(doc, inserted, x - pageBounds.x + move, y - pageBounds.y);
            }
            return inserted;
        } finally {
            text.aO(locked);
        }
    }

    /**
     * Positions an item at document-relative coordinates through RangeEditor.eI. It is kept
     * protected so placement can be replaced.
     */
    protected void placeItem(TextEditor doc, ShapeNode item, float x, float y) {
        RangeEditor.eI(doc, item, x, y);
    }

    /**
     * Selects the cell frame under hoverPoint. When the point falls outside a group member's
     * rectangle, the enclosing frame from aM().s is used instead, when there is one. The pooled
     * rectangle gets v() after the selection has stored it.
     */
    protected void selectCellAt(TextFrame column, SelectionInfo sel) {
        Bounds needle = Anchor.f();
        Bounds cellBound = GeometryUtil.am(editor, hoverPoint.x, hoverPoint.y, column, needle);
        if (!cellBound.g(hoverPoint.x, hoverPoint.y) && column.bQ()) {
            TextFrame parent = (TextFrame) column.aM().s(column);
            if (parent != null) {
                column = parent;
                cellBound = GeometryUtil.am(editor, hoverPoint.x, hoverPoint.y, column, cellBound);
            }
        }
        ((SelectionHandles) sel).au(editor, column.bK(), cellBound,
                column, hoverPoint.x, hoverPoint.y);
        cellBound.v();
    }

    /**
     * True when the caret range lies inside the table, does not fit in the single container at its
     * start, and either holds the press position or holds the cell on the far side of the border.
     * The side depends on the frame's c1(): with 0, prevCell must contain the press and
     * hoverCell's start must be in the range, and otherwise the roles are swapped. Type-32 boxes
     * use their l() cell.
     */
    protected boolean isMergeHit(PageState frame, long[] range) {
        ShapeNode table = frame.bK();
        if (range != null && table.I(range[0]) && table.I(range[range.length - 1] - 1L)
                && !table.ak(range[0], editor.getDocument()).I(range[range.length - 1])) {
            if (AutoSumHelper.b2(pressPosition, range)) {
                return true;
            }
            if (frame.c1() == 0) {
                if (prevCell != null
                        && (prevCell.aE() == 32 ? prevCell.bw().l() : prevCell.bw()).I(pressPosition)
                        && AutoSumHelper.b2(hoverCell.getType() == 32 ? hoverCell.bw().l().A()
                                : hoverCell.y(editor.getDocument()), range)) {
                    return true;
                }
            } else if (prevCell != null && hoverCell.bw().I(pressPosition)
                    && AutoSumHelper.b2(prevCell.y(editor.getDocument()), range)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the shape's width from its frame only when af().f() is still 0 and the target object is
     * narrower than width + refX. With frame width 400, offset 50 and an object width of 420, 420
     * < 450, so g(400) is applied.
     */
    private void fitColumnWidth(ISolidObject obj, ShapeNode activeShape, float refX) {
        if (activeShape.af().f() == 0.0F
                && TableHelper.l(activeShape, this.editor) != null) {
            float width = TableHelper.l(activeShape, this.editor).e();
            if (obj.getWidth() < width + refX) {
                activeShape.af().g(width);
            }
        }
    }

    /**
     * Returns false when the starting flow node z, or any node reached by following aO() forward
     * or aN() backward, reports ab(position, false). It returns true only after the whole chain
     * fails, which dragAction treats as leaving the region.
     */
    private boolean isFreeArea(SelectionHandles content, long position, boolean forward) {
        FlowNode mainCursor = content.z;
        if (mainCursor.ab(position, false)) {
            return false;
        }
        FlowNode neighbor = forward ? mainCursor.aO() : mainCursor.aN();
        while (neighbor != null) {
            if (neighbor.ab(position, false)) {
                return false;
            } else {
                neighbor = forward ? neighbor.aO() : neighbor.aN();
            }
        }
        return true;
    }

    /**
     * Joins the shape with the table ending just before it and then with the table starting at its
     * end, each only when CursorFinder.aC accepts the pair. The returned node is the merged
     * result.
     */
    private ShapeNode mergeWithNeighbors(ShapeNode activeShape, DocumentModel text) {
        ShapeNode leftNeighbor = TableHelper.getTableAt(activeShape.A() - 1L, text);
        if (leftNeighbor != null
                && CursorFinder.aC(leftNeighbor, activeShape)) {
            activeShape = RangeEditor.d5(editor, text, leftNeighbor, activeShape);
        }
        ShapeNode rightNeighbor = TableHelper.getTableAt(activeShape.B(), text);
        if (rightNeighbor != null
                && CursorFinder.aC(activeShape, rightNeighbor)) {
            activeShape = RangeEditor.d5(editor, text, activeShape, rightNeighbor);
        }
        return activeShape;
    }

    /**
     * Moves the item to the position with RangeEditor.aL. When the release point lies within the
     * drop line's bounds (1 unit of slack above and below), the moved shape is joined with its
     * neighbours. Otherwise, with reinsert, it is placed again through insertItemAt. The Z
     * confirmation answered 1, or a failed move, gives null.
     */
    private ShapeNode moveItemTo(ShapeNode activeItem, DocumentModel text, long position,
            boolean reinsert) {
        boolean merge = false;
        LayoutNode dropTo = LayoutUtils.an(editor, position, false);
        if (dropTo != null && !activeItem.ah()) {
            Bounds bounds = this.getCellBounds(dropTo.getFirst(), releasePoint.x, releasePoint.y);
            merge = bounds != null && releasePoint.y >= bounds.y - 1.0F
                    && releasePoint.y <= bounds.y + bounds.height + 1.0F;
        }

        if (BorderResolver.Z(editor, position)
                && MessageBox.prompt("w50949") == 1) {
            return null;
        }

        ShapeNode moved = RangeEditor.aL(editor, activeItem, position, true, true, true);
        if (merge && moved != null) {
            moved = this.mergeWithNeighbors(moved, text);
        } else if (moved != null && reinsert) {
            moved = this.insertItemAt(editor, releasePoint.x, releasePoint.y, position, moved);
        }
        return moved;
    }

    /**
     * Sets the column drag limits on the first drag event. With c1() equal to 0, the lower limit
     * comes from prevRect plus an() minus H() and half the padding, and the upper limit from
     * hoverRect, unless Ctrl, Shift or a type-36 cell removes it. Otherwise prevRect gives the
     * upper limit and hoverRect the lower one. Editor type 14 makes unset limits unbounded.
     */
    private void computeDragBounds(SelectionHandles sel, float zoom) {
        boolean unboundedWidth = editor.O() == 14;
        this.lowerBoundX = 0.0F;
        this.upperBoundX = unboundedWidth ? Integer.MAX_VALUE : editor.getWidth() / zoom;
        if (sel.z.c1() == 0) {
            if (prevRect != null) {
                if (prevCell.W() == null) {
                    this.lowerBoundX += prevCell.getPadding((byte) 0) / 2.0F;
                }
                this.lowerBoundX += prevRect.c() + GeometryUtil.an((ContainerBox) prevCell) - prevCell.H();
            }

            if (unboundedWidth && this.lowerBoundX == 0.0F) {
                this.lowerBoundX = Integer.MIN_VALUE;
            }

            if (!ctrlDown && !shiftDown && hoverCell.getType() != 36) {
                float halfSpacing = 0.0F;
                if (prevRect == null && sel.y.af().u()) {
                    halfSpacing = sel.y.af().s() / 2.0F;
                }
                this.upperBoundX = hoverRect.c() - hoverCell.H() + hoverCell.a6((byte) 0)
                        - GeometryUtil.an(hoverCell) - halfSpacing;
            }
        } else {
            if (prevRect != null) {
                this.upperBoundX = prevRect.c() + prevCell.a6((byte) 0)
                        - GeometryUtil.an((ContainerBox) prevCell) - prevCell.H();
            }
            if (!shiftDown && hoverCell.getType() != 36) {
                this.lowerBoundX = hoverRect.c() + GeometryUtil.an(hoverCell) - hoverCell.F();
            }
        }
    }

    /**
     * Previews a sheet range from the cell under docPoint to the cell under dragPoint, then posts
     * it as a sheet selection with size lastCol - firstCol + 1 by lastRow - firstRow + 1. Columns
     * 2 to 4 give width 3. Swap type 1 measures both cells in targetState. Nothing happens when
     * either cell is missing.
     */
    private void drawSwapPreview(TextFrame pageState, TextFrame targetState,
            final float zoom, int swapType) {
        if (swapType != 0) {
            pageState = targetState;
        }

        Bounds firstBounds = LayoutUtils.p(pageState, Anchor.f());
        ContainerBox targetBox = GeometryUtil.T(pageState,
                docPoint.x - firstBounds.x, docPoint.y - firstBounds.y);
        Bounds scratch = Anchor.f();
        boolean spansFrames = swapType == 0 && pageState != targetState;
        Bounds secondBounds;
        // Across two frames, one highlight rectangle is drawn per frame, walking ag() links from
        // the frame holding the upper cell. The first frame is filled from its cell down, middle
        // frames completely, and the last frame from its top to the cell bottom. Within one frame,
        // a single rectangle is drawn.
        if (spansFrames) {
            secondBounds = LayoutUtils.p(targetState, scratch);
        } else {
            secondBounds = firstBounds;
        }
        ContainerBox endBox = GeometryUtil.T(targetState,
                dragPoint.x - secondBounds.x, dragPoint.y - secondBounds.y);
        if (targetBox != null && endBox != null) {
            float startX = targetBox.getX();
            float startY = targetBox.getY();
            float startLeft = startX + targetBox.getParent().getX();
            float startTop = startY + targetBox.getParent().getY();
            CellRange startRange = targetBox.bw().z();
            int firstRow = startRange.p();
            int firstCol = startRange.q();
            float endX = endBox.getX();
            float endY = endBox.getY();
            float endLeft = endX + endBox.getParent().getX();
            float endTop = endY + endBox.getParent().getY();
            CellRange endRange = endBox.bw().z();
            int lastRow = endRange.p();
            endRange.q();
            float left = startLeft;
            float top = startTop;
            int lastCol;
            if (spansFrames) {
                if (startRange.q() > endRange.q()) {
                    left = endLeft;
                    firstCol = endRange.q();
                }
                float right;
                if (startRange.s() > endRange.s()) {
                    right = startLeft + targetBox.getWidth();
                    lastCol = startRange.s();
                } else {
                    right = endLeft + endBox.getWidth();
                    lastCol = endRange.s();
                }
                boolean reversed = startRange.p() > endRange.p();
                LayoutNode firstNode;
                TextFrame lastFrame;
                if (reversed) {
                    firstNode = targetState;
                    lastFrame = pageState;
                } else {
                    firstNode = pageState;
                    lastFrame = targetState;
                }
                editor.fh(true);
                int index = 0;
                // one highlight rectangle per frame between the two cells
                for (LayoutNode node = firstNode; node != null; node = node.ag()) {
                    if (node == firstNode) {
                        if (reversed) {
                            firstRow = endRange.J();
                            CalcContext.q(left + secondBounds.x, endTop + secondBounds.y, right - left,
                                    targetState.getHeight() - endTop, index, index + 1, zoom);
                        } else {
                            CalcContext.q(left + firstBounds.x, startTop + firstBounds.y, right - left,
                                    pageState.getHeight() - startTop, index, index + 1, zoom);
                        }
                    } else {
                        if (node == lastFrame) {
                            if (reversed) {
                                lastRow = startRange.r();
                                CalcContext.q(left + secondBounds.x, firstBounds.y, right - left,
                                        startTop + targetBox.getHeight(), index, index + 1, zoom);
                                break;
                            }
                            lastRow = endRange.r();
                            CalcContext.q(left + firstBounds.x, secondBounds.y, right - left,
                                    endTop + endBox.getHeight(), index, index + 1, zoom);
                            break;
                        }
                        Bounds nodeBounds = LayoutUtils.p(node, Anchor.f());
                        CalcContext.q(left + firstBounds.x, nodeBounds.y, right - left, nodeBounds.height,
                                index, index + 1, zoom);
                    }
                    index++;
                }
            } else {
                if (startRange.p() > endRange.p()) {
                    top = endTop;
                    firstRow = endRange.p();
                }
                float bottom;
                if (startRange.r() > endRange.r()) {
                    bottom = startTop + targetBox.getHeight();
                    lastRow = startRange.r();
                } else {
                    bottom = endTop + endBox.getHeight();
                    lastRow = endRange.r();
                }
                if (startRange.q() > endRange.q()) {
                    left = endLeft;
                    firstCol = endRange.q();
                }
                float right;
                if (startRange.s() > endRange.s()) {
                    right = startLeft + targetBox.getWidth();
                    lastCol = startRange.s();
                } else {
                    right = endLeft + endBox.getWidth();
                    lastCol = endRange.s();
                }
                editor.fh(true);
                CalcContext.q(left + firstBounds.x, top + firstBounds.y, right - left, bottom - top, 0, 1, zoom);
            }
            DocumentViewUtils.bV(editor).actionPerformed(new ActionEvent(editor, 0,
                    SheetUtils.C(0, 0, firstCol, firstRow, lastCol - firstCol + 1,
                            lastRow - firstRow + 1, false, false)));
            firstBounds.v();
            secondBounds.v();
            return;
        }
        secondBounds.v();
        firstBounds.v();
    }

    /**
     * Sets the resize limits from the press rectangle after sel.Y at the drag point. Plain tables
     * (z fails ah()) keep 16 units per cell of the widest row and 18 units per row: 4 cells and 5
     * rows give 48 and 90 beyond the origin, and code 65 measures leftward from al().x. Others
     * allow 36 across and 24 down.
     */
    private void computeResizeBounds(SelectionHandles sel, int actionType) {
        sel.Y(dragPoint.x, dragPoint.y);
        if (!sel.z.ah()) {
            int maxCells = 0;
            for (int row = sel.y.D() - 1; row >= 0; row--) {
                int cells = sel.y.aj(row).D();
                if (cells > maxCells) {
                    maxCells = cells;
                }
            }
            if (actionType == 28) {
                this.minBoundX = colStep * (maxCells - 1) + sel.ak().h;
            } else {
                this.minBoundX = sel.al().x - colStep * (maxCells - 1);
            }
            this.minBoundY = rowStep * sel.y.D() + sel.ak().i;
            return;
        }
        this.minBoundX = actionType == 28 ? sel.ak().h + 36.0F : sel.ak().h + sel.ak().j - 36.0F;
        this.minBoundY = sel.ak().i + 24.0F;
    }

    /**
     * Clears every per-gesture field so the next press starts fresh. Pooled rectangles get v()
     * before being dropped, and snapIndex returns to -1 so recordSnapOffset starts new groups.
     */
    @Override
    public void reset() {
        this.dragging = false;
        this.rowRect = null;
        this.rowResizeTarget = null;
        if (prevRect != null) {
            prevRect.v();
            prevRect = null;
        }
        if (hoverRect != null) {
            hoverRect.v();
            hoverRect = null;
        }
        prevCell = null;
        hoverCell = null;
        rowDragRef = null;
        cellRef = null;
        if (pageBounds != null) {
            pageBounds.v();
            pageBounds = null;
        }
        crossesRegion = false;
        snapOffsets = null;
        snapTargets = null;
        snapIndex = -1;
    }

    /**
     * Intentionally empty: nothing is drawn here.
     */
    @Override
    public void paint(Graphics graphics) {
    }
}
