/*
 * Shows the document's level 1 to 9 paragraphs as an indented list of rows in a scrollable side
 * panel, and keeps that list in step with edits, caret moves and search results. Rows are layout
 * nodes built from qualifying paragraphs by buildRows or collectLines, positioned by layoutRange
 * and restacked by relayout. They are kept in lineList in top-to-bottom order, so findNodeAt can
 * binary-search them by y. Mouse handlers map a point to a row, move the editor there, toggle
 * through the fold box and show a row's full text in a tooltip. Drag and drop moves or copies a
 * row's paragraph text, using layout-cache marks so positions stay valid across the removal and
 * the paste. Until a document is attached, and after willBeRemoved, paint shows only a placeholder
 * image.
 */
package app.comment;

import app.editor.input.clip.ClipHelper;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.TextLayoutState;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.ToolTip;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.TransferData;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.DragSession;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;

import app.layout.pagestate.TextFlowEditor;
import app.view.text.caret.CaretState;
import app.api.edit.listener.CellEditorInterface;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.api.text.view.NodeBounds;
import app.api.text.view.NodeList;
import app.api.text.view.ViewContainer;
import app.clipboard.ShapeMouseHandler;
import app.attrs.CellFormat;
import app.attrs.CellHelper;
import app.attrs.DecodedText;
import app.attrs.FormatOptions;
import app.doc.attrs.RunAttributes;
import app.doc.attrs.RunBlock;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.shape.BorderUtil;
import app.doc.util.EditEvent;
import app.doc.util.EditorHelper;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import app.doors.model.AppOptions;
import app.barcode.ShapeLayoutUtil;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.input.CaretPainter;
import app.editor.input.ClipSession;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.editor.input.SolidLinkUtils;
import app.contextmenu.ContextMenuController;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowPainter;
import app.text.layout3.GlyphLayout;
import app.text.layout3.LayoutElement;
import app.editor.layout.LayoutEngine;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.text.layout3.SpanList;
import app.editor.layout.TextLine;
import app.text.layout3.TextObject;
import app.search.result.SearchPanel;
import app.style2.AttrStyleManager;
import app.style2.RangeOps;
import app.style2.TextEditUtil;
import app.ui.constants.SpacingConstants;
import app.format2.IntList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * The panel is its own mouse, caret, state and drag-and-drop listener. getComponent gives the task
 * pane the wrapping scroll pane rather than this panel, so growth of the panel shows up as
 * scrolling.
 */
public class PageView extends JPanel implements MouseListener, ITaskPanel, CellEditorInterface, StateListener,
        MouseWheelListener, DragDropHandler, MouseMotionListener {
    /**
     * Indent per level. layoutRange applies it as the literal 12, so a level-2 row starts at 12 +
     * 12 × 2 = 36.
     */
    private static final float LEVEL_INDENT = 12.0F;
    /**
     * Top margin, matched by the literal 5 that layoutRange uses as the first row's y and that
     * paint and caretUpdate add to row tops.
     */
    private static final float MARGIN = 5.0F;
    /**
     * Scroll step in pixels, matched by the literal 32 the constructor passes as unit and block
     * increments and caretUpdate uses as its scroll margin.
     */
    private static final int SCROLL_STEP = 32;
    private AppContext2 host;
    /**
     * Registers this panel as both drag source and drop target; it is disposed in releaseAll.
     */
    private DndManager  dndSupport;
    /**
     * True while the pointer is over the rows. paint draws the hover box for caretPos only while
     * this is set or the shape menu with action 64 is current.
     */
    private boolean  hovering;
    /**
     * Drag state bits made from the FLAG_ fields. handleDrop refuses the drop while reject bit 16
     * is set, and canDropAt needs bit 1 or 4.
     */
    private int dropFlags;
    /**
     * Start offset of the row under the pointer, or of the row last right-clicked or clicked, or
     * -1 when there is none. It drives the hover box, previews, the drag source and action
     * enabling. cursorPos is separate and follows the editor caret.
     */
    private long caretPos;
    /**
     * Pointer y of the latest drag hover. It is compared with each row's mid-height to draw the
     * drop line above or below that row.
     */
    private float dragY;
    /**
     * When set, the next right click uses savedX and savedY instead of the event point, because a
     * click relayed from the tooltip window carries that window's coordinates.
     */
    private boolean useSavedPoint;
    private int savedX;
    private int savedY;
    /**
     * Gates caretUpdate and canPaint. Both document attach paths turn it back on.
     */
    private boolean  layoutEnabled;
    /**
     * Holder of the row chain. Each row's parent is set to it, and its root is the first row.
     */
    private LayoutTree rowTree;
    private TextEditor document;
    private DocumentModel model;
    private AttrStyleManager styleProvider;
    /**
     * Rows in top-to-bottom order. findNodeAt binary-searches this list by y, and findNodeByPos
     * looks it up by offset.
     */
    private NodeList lineList;
    private LayoutEngine layoutEngine;
    private CharStyle renderContext;
    private ParaStyle renderState;
    private ShapeStyle paintState;
    /**
     * Bottom of the lowest counted row. Pointer handlers ignore points below it, and updateSize
     * sizes the panel from it.
     */
    private float contentHeight;
    private JScrollPane scrollPane;
    /**
     * Start offset of the row holding the editor caret, or -1 when there is none. fireOpen,
     * fireClose, applyFormat and applyStyle act on this row.
     */
    private long cursorPos;
    /**
     * Bit set passed to every row layout call. initDocument sets bits 11, 13, 14 and 22 and
     * nothing changes them afterwards.
     */
    private int layoutFlags;
    /**
     * Skips one tooltip refresh in mouseMoved after the tooltip was closed by a click or wheel
     * event on it.
     */
    private boolean suppressTip;
    /**
     * Row anchor stored when a tooltip is shown. mouseMoved hit-tests this point once instead of
     * the pointer.
     */
    private float tipX;
    private float tipY;
    /**
     * True right after a tooltip was shown or a press began. The next mouseMoved or click consumes
     * it.
     */
    private boolean tipShown;
    /**
     * Paragraph indexes of the current rows. onStateReset uses them to tell whether the changed
     * paragraphs include a row.
     */
    private IntList selectionBits = null;
    /**
     * Cached end of text area 0, refreshed after each edit. findRun stops skipping level-less runs
     * at this offset.
     */
    private long lastTextEnd;
    /**
     * Shared result buffer: slot 0 stays at 1 and slots 2 and 3 hold a start and an end. The range
     * getters return this same array, so a caller must read it before the next getter or mouse
     * handler overwrites it.
     */
    private long[] rangeBuf = (new long[4]);
    /**
     * Reused by updateSize, and the next field by the scroll calls, so those frequent paths create
     * no new objects.
     */
    private Dimension sizeBuf = new Dimension(0, 0);
    private Rectangle scrollRect = new Rectangle();
    /**
     * Set by the owner through setUpdating. While it is true, onStateReset ignores every change.
     */
    private boolean updating;
    /**
     * Right-to-left layout, true when the options' layout mode is 1 or 15. It mirrors rows, fold
     * boxes, tooltip anchors and scroll targets.
     */
    private boolean rtl;
    private boolean inPreview;
    /**
     * Layout elements boxed as search matches in the last paint. updateTooltip adds a header line
     * to the tooltip of these rows.
     */
    private Map markedNodes;
    private SearchPanel searchPanel;
    private ClipItem dragItem;
    /**
     * Layout-cache mark ids for the dragged range, set in createTransferable. 0 means no marks are
     * held.
     */
    private int dragStartPos;
    private int dragEndPos;
    /**
     * An x and two y values. mouseReleased draws a vertical segment from them and then replaces
     * the array.
     */
    private int[] dragLine;
    DragDropHandler dropTarget;
    /**
     * When false, mouseReleased removes the source text before pasting, which turns the drop into
     * a move.
     */
    private boolean keepSource;
    private Object transferData;
    protected boolean[] flagBuf;
    protected Point2D.Float dropPoint;
    /**
     * Drop-hover point. paint draws the drop line at the row under it, and setHoverPoint repaints
     * the strips at the old and the new point.
     */
    private Point hoverPoint;
    /**
     * Single-bit flags combined in dropFlags. The constructor sets copy 1, move 2, link 4, accept
     * 8, reject 16, shift 32 and ctrl 64.
     */
    int FLAG_COPY;
    int FLAG_MOVE;
    int FLAG_LINK;
    int FLAG_ACCEPT;
    int FLAG_REJECT;
    int FLAG_SHIFT;
    int FLAG_CTRL;

    /**
     * Reads the direction from the layout mode, then builds rows only if an editor is already
     * active. Otherwise only the scroll pane is made, and the placeholder shows until
     * attachDocument. Both branches set the horizontal bar to never (31), the vertical bar to
     * as-needed (20) and 32-pixel steps.
     */
    public PageView(AppContext2 appContext) {
        // Slot 0 of the shared range is fixed at 1, the same leading value applyFormat and
        // applyStyle put in their own range arrays.
        this.rangeBuf[0] = 1L;
        this.layoutEnabled = true;
        this.inPreview = false;
        this.markedNodes = new HashMap();
        this.dragLine = new int[3];
        this.flagBuf = new boolean[1];
        this.FLAG_COPY = 1;
        this.FLAG_MOVE = 2;
        this.FLAG_LINK = 4;
        this.FLAG_ACCEPT = 8;
        this.FLAG_REJECT = 16;
        this.FLAG_SHIFT = 32;
        this.FLAG_CTRL = 64;
        this.host = appContext;
        this.rtl = appContext.getOptions().getLayoutMode() == 1 || appContext.getOptions().getLayoutMode() == 15;
        TextEditor editor = EditorHelper.getActiveEditor(appContext);
        this.dndSupport = new DndManager(this, this, 3);
        if (editor == null) {
            this.scrollPane = EBeanUtilities.getPane(this, 48);
            this.scrollPane.setHorizontalScrollBarPolicy(31);
            this.scrollPane.setVerticalScrollBarPolicy(20);
            this.scrollPane.getHorizontalScrollBar().setUnitIncrement(32);
            this.scrollPane.getHorizontalScrollBar().setBlockIncrement(32);
            this.scrollPane.getVerticalScrollBar().setUnitIncrement(32);
            this.scrollPane.getVerticalScrollBar().setBlockIncrement(32);
        } else {
            this.document = editor;
            // initDocument must run before buildRows, which reads the model, style provider,
            // render styles and line list that initDocument creates.
            this.initDocument();
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
            editor.addCaretListener(this);
            editor.addPreviewListener(this);
            this.buildRows();
            // Non-opaque, so the scroll pane's background shows between and behind the rows.
            this.setOpaque(false);
            this.scrollPane = EBeanUtilities.getPane(this, 48);
            this.scrollPane.setHorizontalScrollBarPolicy(31);
            this.scrollPane.setVerticalScrollBarPolicy(20);
            this.scrollPane.getHorizontalScrollBar().setUnitIncrement(32);
            this.scrollPane.getHorizontalScrollBar().setBlockIncrement(32);
            this.scrollPane.getVerticalScrollBar().setUnitIncrement(32);
            this.scrollPane.getVerticalScrollBar().setBlockIncrement(32);
        }

    }

    /**
     * On the first attach it builds everything as the constructor does. On a later attach it
     * disposes the old row tree, listeners, line list and engine, then builds new ones for the new
     * editor. The render styles from the first initDocument are kept and reused.
     */
    public void attachDocument(TextEditor editor) {
        if (this.document == null) {
            this.document = editor;
            this.setLayoutEnabled(true);
            this.initDocument();
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
            this.document.addCaretListener(this);
            this.document.addPreviewListener(this);
            this.buildRows();
            this.setOpaque(false);
            this.repaint();
        } else {
            // The old tree and the old editor's listeners are dropped first, so caret and preview
            // events from the previous editor stop reaching this panel before the new one is
            // stored.
            if (this.rowTree != null) {
                this.rowTree.dispose();
            }

            if (this.document != null) {
                this.document.removeCaretListener(this);
                this.document.removePreviewListener(this);
            }

            if (this.lineList != null) {
                this.lineList.release();
            }

            if (this.layoutEngine != null) {
                this.layoutEngine.release();
            }

            this.setLayoutEnabled(true);
            this.document = editor;
            this.model = this.document.getDocument();
            // The area-0 end bounds later layout and run scanning. It is set before buildRows lays
            // the rows out.
            this.lastTextEnd = this.model.getAreaEnd(0L);
            this.styleProvider = (AttrStyleManager) this.model.getEditor();
            this.document.addCaretListener(this);
            this.document.addPreviewListener(this);
            this.rowTree = new LayoutTree(this.document, this);
            this.lineList = new SpanList();
            this.layoutEngine = new LayoutEngine(this.lineList, null, null, this.model);
            this.buildRows();
            this.repaint();
        }

    }

    /**
     * Swaps the editor without rebuilding rows. The row tree is re-pointed with attach, and
     * caretPos jumps to the new selection start. A row tree must already exist from the
     * constructor or attachDocument.
     */
    public void replaceDocument(TextEditor editor) {
        if (this.document != null) {
            this.document.removeCaretListener(this);
            this.document.removePreviewListener(this);
        }

        this.document = editor;
        this.document.addCaretListener(this);
        this.document.addPreviewListener(this);
        this.rowTree.attach(editor);
        this.caretPos = this.document.getSelectionStart();
        this.repaint();
    }

    /**
     * Creates the per-document layout objects: model, style provider, row tree, line list, layout
     * engine and the three shared render styles. The engine reads from the same line list the rows
     * are added to.
     */
    private void initDocument() {
        this.model = this.document.getDocument();
        this.styleProvider = (AttrStyleManager) this.model.getEditor();
        this.rowTree = new LayoutTree(this.document, this);
        this.lastTextEnd = this.model.getAreaEnd(0L);
        // Layout option bits that every row layout in this panel shares.
        this.layoutFlags = FlagUtil.set(this.layoutFlags, 11, true);
        this.layoutFlags = FlagUtil.set(this.layoutFlags, 13, true);
        this.layoutFlags = FlagUtil.set(this.layoutFlags, 14, true);
        this.layoutFlags = FlagUtil.set(this.layoutFlags, 22, true);
        this.lineList = new SpanList();
        this.layoutEngine = new LayoutEngine(this.lineList, null, null, this.model);
        // One set of render styles is shared by every row layout and by wrapText's character
        // measuring. Tint and highlight are turned off for the list.
        this.renderContext = new CharStyle();
        this.renderContext.tinted = false;
        this.renderContext.highlight = false;
        this.renderState = new ParaStyle();
        this.paintState = new ShapeStyle();
        // Clears nearly every format option so rows draw as plain text; resetFlags lists the
        // options left on.
        this.resetFlags(this.renderContext.effects);
    }

    /**
     * Scans every paragraph of area 0, turns each qualifying one into a disabled row linked in
     * paragraph order, then lays all rows out. A paragraph qualifies when its level is 1 to 9, its
     * order is Integer.MIN_VALUE, canAdvanceOverRange is false and it is not a lone form feed.
     * Example: levels 0, 2, 0, 1 on paragraphs 0 to 3 give rows for paragraphs 1 and 3 and
     * selectionBits {1, 3}.
     */
    private void buildRows() {
        int paragraphCount = this.model.getParagraphCount(0L);
        // Fresh index list. collectLines and markVisibleRows later clear and refill this same
        // object.
        this.selectionBits = new IntList(20);
        LayoutNode predecessor = null;

        for (int i = 0; i < paragraphCount; ++i) {
            TextRun run = this.model.getParagraph(0L, i);
            CellRef ref = run.getCellRef();
            int rowLevel = this.styleProvider.getBorderStyleRef(ref);
            // The last clause rejects a paragraph only when its final character is a form feed and
            // its length is 1. A longer paragraph ending in a form feed still qualifies.
            if (rowLevel > 0 && rowLevel < 10 && this.styleProvider.getOrder(ref) == Integer.MIN_VALUE
                    && !LayoutUtils.canAdvanceOverRange(this.model, this.styleProvider, this.renderContext, this.renderState, run)
                    && (this.model.getCharAt(run.getEnd(this.model) - 1L) != '\f' || run.getLength(this.model) != 1L)) {
                LayoutNode created = DrawObjectFactory.createFromType(run, (short) 4, this.model);
                created.setDirectionValue((short) 2);
                // The first row becomes the tree root. Later rows are chained both ways so layout
                // and paint can walk forward and findRun can step back.
                if (predecessor == null) {
                    this.rowTree.setRoot(created);
                    created.setParent(this.rowTree);
                } else {
                    predecessor.setNext(created);
                    created.setPrevious(predecessor);
                    created.setParent(this.rowTree);
                }

                this.lineList.add(created);
                created.setDisabled(true);
                predecessor = created;
                this.selectionBits.add(i);
            }
        }

        // Full pass: starts at the root and covers the whole area.
        this.layoutRange(0L, this.model.getAreaEnd(0L), true);
    }

    @Override
    public void onStateEnter(TextEvent event) {
    }

    @Override
    public void onStateExit(TextEvent event) {
    }

    /**
     * Lays rows out again after a text change inside area 0. Events of type 2048 and offsets at or
     * beyond the area length are ignored. While the engine is pending from an earlier
     * onStateReset, the range is widened to the area end so every following row is laid out again.
     */
    @Override
    public void onStateChange(TextEvent event) {
        if (event.getType() != 2048) {
            long position = event.getOffset();
            if (position < this.model.getAreaLength(0L)) {
                boolean wasRtl = this.rtl;
                // The direction is re-read on each change so a layout-mode switch is picked up;
                // wasRtl keeps the old value for the scroll below.
                this.rtl = this.host.getOptions().getLayoutMode() == 1 || this.host.getOptions().getLayoutMode() == 15;
                this.lastTextEnd = this.model.getAreaEnd(0L);
                long rangeEnd = this.layoutEngine.isPending() ? this.model.getAreaEnd(position) : position + event.getLength();
                // Type 32 only restacks the existing rows by height through relayout. Any other
                // type closes the tooltip and lays the range out again.
                if (event.getType() == 32) {
                    if (this.document.getEditorType() == 1) {
                        this.document.repaint();
                    }

                    this.relayout(position, rangeEnd);
                    this.repaint();
                } else {
                    this.resetInteraction();
                    this.layoutRange(position, rangeEnd, false);
                    // After a direction flip, the view scrolls to the right page edge for RTL or
                    // to the left edge otherwise, keeping its current vertical position.
                    if (wasRtl != this.rtl) {
                        Rectangle visible = this.getVisibleRect();
                        this.scrollRect.setBounds(this.rtl ? SpacingConstants.PAGE_WIDTH : 0, visible == null ? 0 : (int) visible.getY(), 0, 0);
                        this.scrollRectToVisible(this.scrollRect);
                    }

                    this.repaint();
                }
            }
        }
    }

    /**
     * Tracks structural changes without laying rows out. It decides whether the change touches a
     * listed row, rebuilds the row list when needed and marks the engine pending, so the next
     * onStateChange lays out to the area end. Types 32, 64 and 2048 are ignored, and so is every
     * event while updating is set.
     */
    @Override
    public void onStateReset(TextEvent event) {
        if (event.getType() != 32 && event.getType() != 64 && !this.updating && event.getType() != 2048) {
            // A change at or past the area end rebuilds all rows and, when the panel is visible,
            // lays them out in full.
            if (event.getOffset() >= this.model.getAreaLength(0L)) {
                this.collectLines();
                this.lastTextEnd = this.model.getAreaEnd(0L);
                if (this.isVisible()) {
                    this.layoutRange(0L, this.lastTextEnd, false);
                }

            } else {
                RunBlock block = event.getRunBlock();
                boolean affectsCommentRegion = false;
                long start = event.getOffset();
                long end = event.getOffset() + event.getLength();
                // With a run block, the change counts if any paragraph index the block spans is a
                // current row, or if any of its runs has a level from 1 to 9.
                if (block != null) {
                    int firstRun = block.getStart();
                    int count = block.getItems().length;

                    for (int i = firstRun; i < firstRun + count; ++i) {
                        if (this.selectionBits.contains(i)) {
                            affectsCommentRegion = true;
                            break;
                        }
                    }

                    TextRun[] runs = block.getRuns();
                    for (int i = 0; i < runs.length; ++i) {
                        int marker = this.styleProvider.getBorderStyleRef(runs[i].getCellRef());
                        if (marker > 0 && marker < 10) {
                            affectsCommentRegion = true;
                            break;
                        }
                    }

                    // Any block change leaves layout pending.
                    this.layoutEngine.setPending(true);
                }

                int changeFlags = event.getFlags();
                long scan;
                if (block == null) {
                    // Bit 131072 forces a full rebuild when there is no block.
                    if ((changeFlags & 131072) != 0) {
                        this.collectLines();
                    } else if (start >= 0L) {
                        TextRun marked = this.model.getLeafElement(start);
                        // When the leaf at start ends inside the changed span, the following
                        // leaves are walked up to one past the end, capped at the area end,
                        // looking for one with an outline level; otherwise only the leaf at start
                        // is tested. Example: start 10, end 40 and area end 35 give a limit of 35.
                        if (marked != null && (scan = marked.getEnd(this.model)) <= end) {
                            long limit = Math.min(this.model.getAreaEnd(0L), end + 1L);

                            while (marked != null && scan < limit) {
                                if (this.styleProvider.getOutlineLevel(marked) > 0) {
                                    affectsCommentRegion = true;
                                    break;
                                }

                                scan = marked.getEnd(this.model);
                                marked = this.model.getLeafElement(scan);
                            }
                        } else if (marked != null && this.styleProvider.getOutlineLevel(marked) > 0) {
                            affectsCommentRegion = true;
                            if (this.lineList.compare(start, this.model) < 0) {
                                this.collectLines();
                            }
                        }
                    }
                }

                // Pending is only raised here, never cleared; layoutRange clears it when it
                // finishes.
                if (!this.layoutEngine.isPending()) {
                    this.layoutEngine.setPending(event.getNewText() != null || event.getOldText() != null || (changeFlags & 131072) != 0 || block != null);
                }

                this.lastTextEnd = this.model.getAreaEnd(0L);
                // A visible panel with a relevant change rebuilds rows only when a block is
                // present. An invisible panel, or an unrelated change, only refreshes the
                // paragraph index list.
                if (this.isVisible() && affectsCommentRegion) {
                    if (block != null) {
                        this.collectLines();
                    }
                } else {
                    this.markVisibleRows();
                }

            }
        }
    }

    /**
     * Rebuilds the row list from scratch with the same level, order and canAdvanceOverRange test
     * as buildRows, but without excluding lone form-feed paragraphs. With no qualifying paragraph,
     * the list is emptied and the root cleared. Otherwise the engine is loaded with the list and
     * linkLines chains the nodes. Positions are not computed here.
     */
    private void collectLines() {
        int cnt = this.model.getParagraphCount(0L);
        Vector<TextRun> marked = new Vector();
        this.selectionBits.clear();
        this.lineList.clear();

        TextRun run;
        CellRef ref;
        int rowLevel;
        for (int i = 0; i < cnt; ++i) {
            run = this.model.getParagraph(0L, i);
            ref = run.getCellRef();
            rowLevel = this.styleProvider.getBorderStyleRef(ref);
            if (rowLevel > 0 && rowLevel < 10 && this.styleProvider.getOrder(ref) == Integer.MIN_VALUE
                    && !LayoutUtils.canAdvanceOverRange(this.model, this.styleProvider, this.renderContext, this.renderState, run)) {
                marked.add(run);
                this.selectionBits.add(i);
                this.lineList.add(DrawObjectFactory.createFromType(run, (short) 4, this.model));
            }
        }

        // linkLines needs at least one row, so the empty case clears the root instead of linking.
        if (marked.size() == 0) {
            this.lineList.removeRange(0, this.lineList.size());
            this.rowTree.setRoot(null);
        } else {
            this.layoutEngine.load(this.lineList);
            this.linkLines();
        }

    }

    /**
     * Recomputes only the paragraph index list, reading level and order from the run rather than
     * from its cell ref. The rows themselves are untouched.
     */
    private void markVisibleRows() {
        int cnt = this.model.getParagraphCount(0L);
        this.selectionBits.clear();

        TextRun run;
        int rowLevel;
        for (int i = 0; i < cnt; ++i) {
            run = this.model.getParagraph(0L, i);
            rowLevel = this.styleProvider.getOutlineLevel(run);
            if (rowLevel > 0 && rowLevel < 10 && this.styleProvider.getRunOrder(run) == Integer.MIN_VALUE
                    && !LayoutUtils.canAdvanceOverRange(this.model, this.styleProvider, this.renderContext, this.renderState, run)) {
                this.selectionBits.add(i);
            }
        }

    }

    /**
     * Walks the engine from index 0 and chains its nodes under the tree; the first node becomes
     * the root. The engine must yield at least one node, which collectLines ensures before
     * calling.
     */
    private void linkLines() {
        this.layoutEngine.reset(0);
        LayoutNode last = this.layoutEngine.next();
        last.setParent(this.rowTree);
        this.rowTree.setRoot(last);

        for (LayoutNode next = this.layoutEngine.next(); next != null; next = this.layoutEngine.next()) {
            next.setPrevious(last);
            last.setNext(next);
            next.setParent(this.rowTree);
            last = next;
        }

    }

    /**
     * Lays out rows starting at the root when full is true, or at the row findRun picks for start.
     * Rows stack downward from the previous row's bottom, or from the 5-pixel margin for the first
     * row. Layout continues past end while a row's height changed, since the rows below must move,
     * and relayout then restacks the rest. When no row is found, cursorPos becomes -1.
     */
    private void layoutRange(long start, long end, boolean full) {
        LayoutNode node = full ? this.rowTree.getRoot() : this.findRun(start, end);
        if (node == null) {
            this.cursorPos = -1L;
        } else {
            float indentLeft = 0.0F;
            // Room for the '...' marker that paint adds is reserved: three dot widths are taken
            // off the row width.
            int charWidth = this.getFontMetrics(UIConstants.FONT).charWidth('.');
            int labelWidth = 3 * charWidth;
            LayoutNode previous = node.getPrevious();
            float cursorY = node != this.lineList.get(0) && previous != null ? previous.getY() + previous.getHeight() : 5.0F;
            // Float.MAX_VALUE leaves the row height unlimited.
            float lineWidth = 3.4028235E38F;
            TextRun run = this.model.getParagraphAt(node.getStartOffset(this.model));
            long runEnd = run.getEnd(this.model);
            // Tab alignment follows the paragraph's direction. It is refreshed whenever a row
            // starts past the current paragraph's end.
            this.renderState.tabAlign = (byte) this.styleProvider.getDirection(run);
            int baselineChanged = 1;
            long lastEnd = 0L;

            while (node != null && (lastEnd <= end || baselineChanged != 0)) {
                lastEnd = node.getRangeEnd(this.model);
                float oldHeight = node.getHeight();
                if (node.getStartOffset(this.model) >= runEnd) {
                    run = this.model.getParagraphAt(node.getStartOffset(this.model));
                    runEnd = run.getEnd(this.model);
                    this.renderState.tabAlign = (byte) this.styleProvider.getDirection(run);
                }

                CellRef ref = node.getModel().getCellRef();
                int rowIndent = this.styleProvider.getBorderStyleRef(ref);
                this.styleProvider.readCellStyle(this.renderContext.effects, ref, this.paintState);
                this.paintState.hasReflection = false;
                this.paintState.printable = false;
                this.paintState.editable = false;
                this.paintState.grouped = false;
                this.paintState.hiddenShape = true;
                this.paintState.lineStyle = (byte) (this.rtl ? 2 : 0);
                // The indent grows by 12 per level from a base of 12, so a level-3 row starts at
                // 48.
                float leftEdge = 12.0F + 12.0F * (float) rowIndent;
                // Rows that canAdvanceOverRange accepts are marked collapsed and skipped without
                // layout; paint and relayout pass over them too.
                if (LayoutUtils.canAdvanceOverRange(this.model, this.styleProvider, this.renderContext, this.renderState, node.getModel())) {
                    node.setCollapsed(true);
                    node = node.getNext();
                } else {
                    node.setCollapsed(false);
                    // Available width is DPIAdjust(220) minus the indent and the dot reserve. At
                    // unit scale, level 1 and a 3-pixel dot, that is 220 - 24 - 9 = 187.
                    FlowPainter.layoutLine(this.model, this.renderContext, this.renderState, this.paintState, (LayoutElement) node, null, null, leftEdge, cursorY, (float) UIConstants.DPIAdjust(220) - leftEdge - (float) labelWidth, lineWidth, node.getRangeEnd(this.model), true, this.layoutFlags);
                    // Rows whose cell ref tests isSuperscript take no vertical space, so the next
                    // row is placed at the same y.
                    cursorY += this.styleProvider.isSuperscript(ref) ? 0.0F : node.getHeight();
                    // A height change forces the loop on to the next row, even past end.
                    baselineChanged = oldHeight != node.getHeight() ? 1 : 0;
                    // In RTL the row is pushed against the right page edge, with the same 12-pixel
                    // gap mirrored.
                    if (this.rtl) {
                        node.setX(SpacingConstants.PAGE_WIDTH - leftEdge - 12.0F - node.getWidth());
                    }

                    node = node.getNext();
                }
            }

            // Restacks the rows after the last one laid out, so they follow any height change
            // above them.
            this.relayout(lastEnd - 1L, this.model.getAreaEnd(lastEnd));
            // The panel size is refreshed only while the caret is inside area 0. cursorPos becomes
            // the start of the run before the selection.
            if (this.document.getCaret().getDot() < this.model.getAreaLength(0L)) {
                TextRun previousRun = this.model.getRunBefore(this.document.getSelectionStart());
                this.cursorPos = previousRun == null ? 0L : previousRun.getStart(this.model);
                this.updateSize();
            }

            // Clears the pending flag set by onStateReset, so the next change is laid out only
            // over its own range.
            this.layoutEngine.setPending(false);
        }
    }

    /**
     * Picks the row where an update starting at start should begin. If a row contains start, that
     * row is returned, or its predecessor unless the row begins at offset 0 or has none. A row
     * beginning past end gives null. Between rows, start jumps to each row end and over runs with
     * no level, up to lastTextEnd. If the walk finds nothing, the root is returned, which is null
     * only for an empty tree.
     */
    private LayoutNode findRun(long start, long end) {
        LayoutNode node;
        for (node = this.rowTree.getRoot(); node != null; node = node.getNext()) {
            long nodeStart = node.getRangeStart(this.model);
            long nodeEnd = node.getRangeEnd(this.model);
            if (start >= nodeStart && start < nodeEnd) {
                // Stepping back one row means the row above is laid out again too; a row at offset
                // 0 or without a predecessor is returned as it is.
                if (nodeStart != 0L && node.getPrevious() != null) {
                    node = node.getPrevious();
                }

                return node;
            }

            if (nodeStart > end) {
                return null;
            }

            start = nodeEnd;

            for (TextRun run = this.model.getLeafElement(start); run != null && start < this.lastTextEnd && this.styleProvider.getBorderStyleRef(run.getCellRef()) <= 0; run = this.model.getRunBefore(start)) {
                start = run.getEnd(this.model);
            }
        }

        return node == null ? this.rowTree.getRoot() : node;
    }

    /**
     * Lays currentNode out in the given box with the shared styles and layout flags. The limit is
     * the node's own range end, whatever start and end say.
     */
    protected LayoutNode createLine(float x, float y, float width, float height, long start, long end, LayoutNode currentNode) {
        return FlowPainter.layoutLine(this.model, this.renderContext, this.renderState, this.paintState, (LayoutElement) currentNode, null, null, x, y, width, height, currentNode.getRangeEnd(this.model), true, this.layoutFlags);
    }

    /**
     * Sizes the panel to the page width by the bottom of the lowest counted row, walking back over
     * isSuperscript rows that take no space. contentHeight only grows here; relayout sets it to 0
     * first so the panel can shrink.
     */
    private void updateSize() {
        LayoutNode last = this.lineList.get(this.lineList.size() - 1);
        if (last != null) {

            while (last != null && this.styleProvider.isSuperscript(last.getModel())) {
                last = last.getPrevious();
            }

            if (last != null) {
                this.contentHeight = Math.max(this.contentHeight, last.getY() + last.getHeight());
            }
        }

        this.sizeBuf.setSize(SpacingConstants.PAGE_WIDTH, this.contentHeight);
        this.setSize(this.sizeBuf);
        this.setPreferredSize(this.sizeBuf);
    }

    /**
     * Draws, in order, the hover box, the caret-row box and the search-match boxes, then each
     * visible row with its '...' marker and fold box, so the boxes sit under the text. Without a
     * paintable document, or with no rows, the placeholder image is drawn instead.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!this.canPaint()) {
            this.paintPlaceholder(g);
        } else {
            FontConfig canvas = FontConfig.wrap((Graphics2D) g);
            canvas.setHints(false, false, false);
            LayoutNode line = this.rowTree.getRoot();
            Rectangle bounds = this.getVisibleRect();
            if (line != null) {
                ShapeContextMenu ctx = ShapeContextMenu.getCurrent();
                boolean isShapeMenu = ctx != null && ctx.getActionCode() == 64;
                long caretPosition = this.document.getSelectionStart();
                LayoutNode caretLine = this.findNodeByPos(this.caretPos);
                // The hover box is drawn for caretPos while hovering, or whenever the shape
                // context menu with action code 64 is current; drawHighlight ignores a null row.
                if (caretLine != null && this.hovering || isShapeMenu) {
                    this.drawHighlight(canvas, caretLine);
                }

                // The caret box and the search boxes are skipped when the selection start carries
                // the high bits 1152921504606846976.
                if (TextEditUtil.highBits(caretPosition) != 1152921504606846976L && TextEditUtil.highBits(caretPosition) != 1152921504606846976L) {
                    LayoutNode target = this.findNodeByPos(caretPosition);
                    this.drawCurrent(canvas, target);
                    this.drawMarked(canvas);
                }

                while (line != null) {
                    if (line.isCollapsed()) {
                        line = line.getNext();
                    } else {
                        // lineTop adds 5 to the row's y and is used only for culling and for
                        // placing the '...' text. Rows outside the visible rectangle and
                        // isSuperscript rows are not painted.
                        float lineTop = line.getY() + 5.0F;
                        if (lineTop + line.getHeight() >= bounds.y && lineTop <= bounds.y + bounds.height && !this.styleProvider.isSuperscript(line.getModel().getCellRef())) {
                            if (this.hoverPoint != null) {
                                LayoutNode hoverLine = this.findNodeAt((float) this.hoverPoint.x, (float) this.hoverPoint.y);
                                if (hoverLine != null && hoverLine == line) {
                                    LayoutNode hoverRow = this.findNodeByPos(hoverLine.getRangeStart(this.model));
                                    this.drawDropLine(canvas, hoverRow);
                                }
                            }

                            if (line.getFirstChild() != null) {
                                LayoutNode child = line.getFirstChild();
                                line.paint(canvas, this.rowTree.getPaintStyle(), 0.0F, 0.0F, 1.0F);
                                long childEnd = child.getRangeEnd(this.model);
                                long lineEnd = line.getRangeEnd(this.model);
                                // When the row's range runs past its first child, the text was cut
                                // short, so a '...' is drawn right after the child at about
                                // mid-height.
                                if (lineEnd > childEnd) {
                                    g.setColor(UIConstants.C2019_FONT);
                                    g.setFont(UIConstants.FONT);
                                    g.drawString("...", (int) (line.getX() + child.getX() + child.getWidth()), (int) (lineTop + line.getFirstChild().getY() + child.getHeight() - child.getHeight() / 2.0F));
                                }

                                this.drawFoldMarker(canvas, line, 1.0F);
                            }
                        }

                        line = line.getNext();
                    }
                }
            } else {
                this.paintPlaceholder(g);
            }

            canvas.dispose();
        }
    }

    /**
     * Draws a 2-pixel black insertion line across the panel from 15 scaled pixels. It sits at the
     * row top when dragY is in the upper half of the first child, otherwise 2 pixels below its
     * bottom. Example: top 100, child height 20: dragY 105 draws at 100 and dragY 115 draws at
     * 122. isSuperscript rows and children 2 pixels or less tall get no line.
     */
    private void drawDropLine(FontConfig canvas, LayoutNode line) {
        if (line != null && !this.styleProvider.isSuperscript(line.getModel().getCellRef())) {
            LayoutNode child = line.getFirstChild();
            if (child != null && child.getHeight() > 2.0F) {
                int lineTop = (int) line.getY();
                // The previous stroke is restored afterwards because the same canvas goes on to
                // paint the rows.
                Stroke prevStroke = canvas.getStroke();
                canvas.setStroke(new BasicStroke(2.0F));
                canvas.setColor(Color.black);
                float lineHeight = child.getHeight();
                if (this.dragY < (float) lineTop + lineHeight / 2.0F) {
                    canvas.drawLine(UIConstants.DPIAdjust(15), lineTop, this.getWidth(), lineTop);
                } else {
                    canvas.drawLine(UIConstants.DPIAdjust(15), (int) ((float) lineTop + lineHeight + 2.0F), this.getWidth(), (int) ((float) lineTop + lineHeight + 2.0F));
                }

                canvas.setStroke(prevStroke);
            }
        }
    }

    /**
     * Centers the placeholder image in the visible area. With a 300 × 200 view and a 64 × 64
     * image, it lands at (118, 68).
     */
    public void paintPlaceholder(Graphics g) {
        Image image = ImageLoader.getImage3(8167);
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        Rectangle bounds = this.getVisibleRect();
        int x = (bounds.width - imageWidth) / 2;
        int y = (bounds.height - imageHeight) / 2;
        FontConfig h = FontConfig.wrap((Graphics2D) g);
        h.drawImage(image, x, y, imageWidth, imageHeight, null);
        this.setOpaque(false);
        h.dispose();
        Object unusedRef = null;
    }

    /**
     * Draws an 8-pixel box beside the row when the next leveled paragraph after it has a deeper
     * level. The box holds a minus, or a plus when that next paragraph tests isSuperscript. The
     * scan stops at the first run with a non-zero level or at the area end. If it runs out of
     * runs, the level stays -1 and no box is drawn.
     */
    private void drawFoldMarker(FontConfig canvas, LayoutNode line, float fontScale) {
        TextLine child = (TextLine) line.getFirstChild();
        if (child != null) {
            Color oldColor = canvas.getColor();
            canvas.setColor(Color.black);
            TextRun pendingRun = line.getModel();
            if (pendingRun == null) {
                return;
            }

            int pendingLevel = this.styleProvider.getOutlineLevel(pendingRun);
            boolean futureSuperscript = false;
            int futureLevel = -1;
            long rangeEnd = this.model.getAreaEnd(0L);
            long rangePos = pendingRun.getEnd(this.model);
            LayoutNode futureLine = line.getNext();
            if (futureLine != null) {
                pendingRun = futureLine.getModel();
            }

            // skip following runs that carry no outline level
            while (pendingRun != null) {
                futureLevel = this.styleProvider.getOutlineLevel(pendingRun);
                if (futureLevel != 0 || rangePos >= rangeEnd) {
                    break;
                }

                rangePos = pendingRun.getEnd(this.model);
                pendingRun = this.model.getLeafElement(rangePos);
            }

            if (pendingRun == null) {
                futureLevel = -1;
            } else {
                futureSuperscript = this.styleProvider.isSuperscript(pendingRun);
            }

            NodeBounds bounds = child.getBounds();
            float markerX;
            // The box sits 12 scaled pixels outside the row: to the left in LTR, past the right
            // edge in RTL. mouseMoved and handleClick hit-test this same square.
            if (this.rtl) {
                markerX = line.getX() + line.getWidth() + (float) UIConstants.DPIAdjust(12);
            } else {
                markerX = line.getX() - (float) UIConstants.DPIAdjust(12);
            }

            // The box is vertically centered on the first child at half its height minus 6; for a
            // 20-pixel child its top is 4 pixels below the row top.
            float markerY = bounds.getHeight() / 2.0F - (float) UIConstants.DPIAdjust(6) + line.getY();
            if (pendingLevel < futureLevel) {
                canvas.drawRect((int) markerX, (int) markerY, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(8));
                if (futureSuperscript) {
                    canvas.drawLine((int) (markerX + (float) UIConstants.DPIAdjust(2)), (int) (markerY + (float) UIConstants.DPIAdjust(4)), (int) (markerX + (float) UIConstants.DPIAdjust(6)), (int) (markerY + (float) UIConstants.DPIAdjust(4)));
                    canvas.drawLine((int) (markerX + (float) UIConstants.DPIAdjust(4)), (int) (markerY + (float) UIConstants.DPIAdjust(2)), (int) (markerX + (float) UIConstants.DPIAdjust(4)), (int) (markerY + (float) UIConstants.DPIAdjust(6)));
                } else {
                    canvas.drawLine((int) (markerX + (float) UIConstants.DPIAdjust(2)), (int) (markerY + (float) UIConstants.DPIAdjust(4)), (int) (markerX + (float) UIConstants.DPIAdjust(6)), (int) (markerY + (float) UIConstants.DPIAdjust(4)));
                }
            }

            canvas.setColor(oldColor);
        }

    }

    /**
     * Returns the scroll pane built in the constructor, so the task pane hosts the scrolling
     * wrapper rather than the bare panel.
     */
    @Override
    public JComponent getComponent() {
        return this.scrollPane;
    }

    /**
     * Reports 0 for every width.
     */
    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    /**
     * Detaches from the editor and the tooltip and releases the layout state; with document null
     * afterwards, canPaint fails and only the placeholder is drawn. Unlike releaseAll, it does not
     * dispose the editor or close the model.
     */
    @Override
    public void willBeRemoved() {
        if (this.rowTree != null) {
            this.rowTree.dispose();
            this.rowTree = null;
        }

        if (this.lineList != null) {
            this.lineList.release();
            this.lineList = null;
        }

        if (this.layoutEngine != null) {
            this.layoutEngine.release();
            this.layoutEngine = null;
        }

        if (this.document != null) {
            this.document.clearTransientState();
            this.document.removeCaretListener(this);
            this.document.removePreviewListener(this);
            this.document = null;
        }

        this.model = null;
        this.removeMouseMotionListener(this);
        this.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseMotionListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        this.renderContext = null;
        this.renderState = null;
        this.paintState = null;
        this.styleProvider = null;
        this.rangeBuf = null;
        this.sizeBuf = null;
        this.scrollRect = null;
        // Clears action flag 64, which hasBeenAdded sets.
        this.host.getActionManager().setSelectedFlag(64, false);
    }

    @Override
    public void hasBeenAdded() {
        this.host.getActionManager().setSelectedFlag(64, true);
    }

    /**
     * Ignores its arguments and returns null. It only repaints when no document is attached, so
     * the placeholder is refreshed.
     */
    @Override
    public Object checkInfo(int infoType, Object context) {
        if (this.document == null || this.document.getDocument() == null) {
            this.repaint();
        }

        return null;
    }

    /**
     * Follows the editor caret: finds the caret's row, scrolls it into view with a 32-pixel margin
     * when the caret moved to another row, records that row's start in cursorPos and repaints.
     * Positions outside area 0, editor type 23 and a disabled layout are ignored.
     */
    @Override
    public void caretUpdate(EditEvent event) {
        if (this.document != null && this.document.getDocument() != null && this.layoutEnabled) {
            long pos = this.document.getSelectionStart();
            if (this.document.getEditorType() != 23 && pos < this.model.getAreaLength(0L)) {
                // When the caret reports isAtEnd and is not at the start of its run, it is moved
                // back one so the lookup lands in the run it ends.
                if (this.document.getCaret().isAtEnd() && pos > 0L && this.model.getRunBefore(pos).getStart(this.model) != pos) {
                    --pos;
                }

                LayoutNode line = this.findNodeByPos(pos);
                if (line == null) {
                    this.cursorPos = -1L;
                } else {
                    long lineStart = line.getStartOffset(this.model);
                    if (this.cursorPos != lineStart) {
                        Rectangle visible = this.getVisibleRect();
                        float lineTop = line.getY() + 5.0F;
                        LayoutNode child = line.getFirstChild();
                        float scrollX = 0.0F;
                        float scrollY = 0.0F;
                        boolean needScroll = false;
                        // RTL rows sit at the right page edge, so the scroll target's x is set to
                        // the page width.
                        if (child != null && this.rtl) {
                            scrollX = SpacingConstants.PAGE_WIDTH;
                            needScroll = true;
                        }

                        // A row above the view scrolls to 32 pixels above its top, and a row below
                        // scrolls to 32 pixels past its top. Example: visible y 200 and a row top
                        // (y + 5) of 150 target y 118.
                        if (lineTop < (float) visible.y) {
                            scrollY = lineTop - 32.0F;
                            needScroll = true;
                        } else if (lineTop + line.getHeight() > visible.getHeight() + (double) visible.y) {
                            scrollY = lineTop + 32.0F;
                            needScroll = true;
                        }

                        if (needScroll) {
                            this.scrollRect.setBounds((int) scrollX, (int) scrollY, 0, 0);
                            this.scrollRectToVisible(this.scrollRect);
                        }

                        this.cursorPos = lineStart;
                    }
                }

                this.repaint();
            }
        }
    }

    /**
     * Acts only when canPaint passes. The middle button closes the tooltip and suppresses its next
     * refresh. Left and right clicks first close a tooltip they came through. A right click sets
     * caretPos to the row under the point, enables action -80 unless the level is 1 and -81 unless
     * it is 9 (both off with no row), and opens the editor's context menu when the current handler
     * is a DocumentPanel. A left click navigates through handleClick.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (this.canPaint()) {
            int btn = event.getButton();
            if (btn != 1 && btn != 3) {
                if (btn == 2) {
                    ToolTip.TOOL_TIP.removeMouseListener(this);
                    ToolTip.TOOL_TIP.removeMouseMotionListener(this);
                    ToolTip.TOOL_TIP.removeMouseWheelListener(this);
                    ToolTip.startTip(this, null, 0, 0, 0);
                    this.suppressTip = true;
                }
            } else {
                // A click delivered by the tooltip window has tooltip coordinates, so the panel
                // coordinates saved in mouseMoved are used for the right click instead.
                if (event.getSource() instanceof ToolTip) {
                    ToolTip.TOOL_TIP.removeMouseListener(this);
                    ToolTip.TOOL_TIP.removeMouseMotionListener(this);
                    ToolTip.TOOL_TIP.removeMouseWheelListener(this);
                    ToolTip.startTip(this, null, 0, 0, 0);
                    this.tipShown = true;
                    this.suppressTip = true;
                    this.useSavedPoint = true;
                }

                if (btn == 3) {
                    Point pt = event.getPoint();
                    float cx = this.useSavedPoint ? (float) this.savedX : (float) pt.getX();
                    float cy = this.useSavedPoint ? (float) this.savedY : (float) pt.getY();
                    this.useSavedPoint = false;
                    LayoutNode line = this.findNodeAt(cx, cy);
                    if (line != null) {
                        LayoutNode child = line.getFirstChild();
                        // The row's first grandchild, when present, gives the start offset;
                        // otherwise the row's own start is used.
                        if (child.getFirstChild() != null) {
                            this.caretPos = child.getFirstChild().getRangeStart(this.model);
                        } else {
                            this.caretPos = line.getRangeStart(this.model);
                        }
                    }

                    int level = this.getCaretLevel();
                    ActionManager am = this.host.getActionManager();
                    am.setEnabled3(-80, level != 1 && level != -1);
                    am.setEnabled3(-81, level != 9 && level != -1);
                    this.processMouseMotionEvent(event);
                    if (line != null) {
                        CallbackHandler handler = this.host.getCurrentHandler();
                        if (handler instanceof DocumentPanel) {
                            ((ContextMenuController) this.document.getLayout().getMenuController()).showContextMenu(this, (int) cx, (int) cy);
                        }
                    }
                }

                if (btn == 1) {
                    // The second argument is always true here, since btn is 1.
                    this.handleClick(event, btn == 1 || btn == 3);
                }

                this.tipShown = false;
            }

            this.repaint();
        }
    }

    /**
     * Closes any tooltip and clears the in-panel drag item, so a release with no new item does
     * nothing but repaint.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        this.dragItem = null;
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseMotionListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        ToolTip.startTip(this, null, 0, 0, 0);
        this.tipShown = true;
    }

    /**
     * Completes an in-panel drag of dragItem with the left button. A drop inside the dragged range
     * only moves the caret. Elsewhere the target is marked, the source is removed unless
     * keepSource is set, and dragItem is pasted where the mark ends up. A release below the rows
     * or off every row puts the caret back at cursorPos.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        if (this.dragItem != null && event.getButton() == 1) {
            if (this.dragLine != null && this.dragLine.length > 2) {
                Graphics2D g2d = (Graphics2D) this.getGraphics();
                if (g2d != null) {
                    g2d.drawLine(this.dragLine[0], this.dragLine[1], this.dragLine[0], this.dragLine[2]);
                }
            }

            this.dragLine = new int[3];
            long targetPos = -1L;
            float dropX = (float) event.getPoint().getX();
            float dropY = (float) event.getPoint().getY();
            // Only a release above contentHeight can find a target row; any other release falls
            // through with targetPos -1.
            if (dropY < this.contentHeight) {
                LayoutNode dropLine = this.findNodeAt(dropX, dropY);
                if (dropLine != null) {
                    targetPos = dropLine.getStartOffset(this.model);
                }
            }

            if (targetPos > -1L) {
                this.document.beginUpdate();
                // The drag bounds are read back from their marks, because edits since the drag
                // began may have moved them.
                long dragStart = this.model.getLayoutCache().getPosition(this.dragStartPos);
                long dragEnd = this.model.getLayoutCache().getPosition(this.dragEndPos);
                if (dragStart <= targetPos && targetPos < dragEnd) {
                    this.document.getCaret().setPosition(targetPos);
                    return;
                }

                // The target is held as a mark across removeText and read back afterwards, so the
                // paste position follows the removal of text before it.
                int dropMark = this.model.getLayoutCache().insert(targetPos, false);
                this.document.flush();
                if (!this.keepSource) {
                    this.model.removeText(dragStart, dragEnd - dragStart);
                }

                long insertPos = this.model.getLayoutCache().getPosition(dropMark);
                this.model.getLayoutCache().removeMark(dropMark);
                ClipSession.INSTANCE.paste(this.document, this.dragItem, new long[]{insertPos, insertPos});
                this.document.getCaret().setPosition(insertPos);
                this.document.setEditName("移动");
                this.document.getActionHandler().updateView(this.document, 15);
            } else {
                this.document.getCaret().setPosition(this.cursorPos);
            }
        }

        this.dragItem = null;
        this.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Clears hovering and closes a tooltip that is showing. Leaving through the tooltip window
     * also resets the tip, suppression and hover flags.
     */
    @Override
    public void mouseExited(MouseEvent event) {
        if (this.canPaint()) {
            if (event.getSource() instanceof ToolTip) {
                this.resetInteraction();
            }

            this.hovering = false;
            if (ToolTip.TOOL_TIP.isDisplayable()) {
                ToolTip.startTip(this, null, 0, 0, 0);
                ToolTip.TOOL_TIP.removeMouseListener(this);
                ToolTip.TOOL_TIP.removeMouseMotionListener(this);
                ToolTip.TOOL_TIP.removeMouseWheelListener(this);
            }

            this.repaint();
        }
    }

    /**
     * This panel registers for wheel events only on the tooltip window, in updateTooltip. Such an
     * event closes the tooltip and skips its next refresh.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (this.canPaint()) {
            if (e.getSource() instanceof ToolTip) {
                ToolTip.TOOL_TIP.removeMouseListener(this);
                ToolTip.TOOL_TIP.removeMouseMotionListener(this);
                ToolTip.TOOL_TIP.removeMouseWheelListener(this);
                ToolTip.startTip(this, null, 0, 0, 0);
                this.suppressTip = true;
            }

        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Saves the point for right clicks relayed by the tooltip, refreshes the tooltip, then tracks
     * the row under the pointer: caretPos follows it, the editor caret is made inactive, and
     * adjustPos runs for the row. A pointer below the rows clears caretPos, and the shape context
     * menu with action 64 stops hover tracking. Any exception in the lookup is ignored, and
     * suppressTip is still cleared.
     */
    @Override
    public void mouseMoved(MouseEvent event) {
        if (this.canPaint()) {
            this.savedX = event.getX();
            this.savedY = event.getY();
            if (!this.suppressTip) {
                this.updateTooltip(event);
            }

            try {
                // Right after a tooltip appears, the hit test uses the row anchor stored by
                // updateTooltip instead of the pointer, just once.
                float mouseX = this.tipShown ? this.tipX : (float) event.getPoint().getX();
                float mouseY = this.tipShown ? this.tipY : (float) event.getPoint().getY();
                this.tipShown = false;
                int button = event.getButton();
                int value = button == 1 || button == 3 ? 1 : 0;
                ShapeContextMenu ctx = ShapeContextMenu.getCurrent();
                this.hovering = false;
                if (ctx != null && ctx.getActionCode() == 64) {
                    return;
                }

                if (mouseY < this.contentHeight) {
                    this.hovering = true;
                    LayoutNode line = this.findNodeAt(mouseX, mouseY);
                    if (line != null) {
                        LayoutNode child = line.getFirstChild();
                        if (child != null) {
                            float collapseX;
                            if (this.rtl) {
                                collapseX = line.getX() + line.getWidth() + (float) UIConstants.DPIAdjust(12);
                            } else {
                                collapseX = line.getX() - (float) UIConstants.DPIAdjust(12);
                            }

                            float collapseY = child.getHeight() / 2.0F - (float) UIConstants.DPIAdjust(6) + line.getY();
                            if (child.getFirstChild() != null) {
                                this.rangeBuf[2] = child.getFirstChild().getRangeStart(this.model);
                            } else {
                                this.rangeBuf[2] = line.getRangeStart(this.model);
                            }

                            // A left-button event inside the fold box, or a left double click,
                            // passes the row's range up to its last character to applySelection,
                            // together with the next row's paragraph.
                            if (mouseX >= collapseX && mouseX <= collapseX + (float) UIConstants.DPIAdjust(8) && mouseY >= collapseY && mouseY <= collapseY + (float) UIConstants.DPIAdjust(8) && event.getButton() == 1) {
                                this.rangeBuf[3] = line.getRangeEnd(this.model) - 1L;
                                line = line.getNext();
                                if (line != null) {
                                    this.applySelection(this.model, line.getModel(), this.rangeBuf);
                                }
                            } else if (event.getClickCount() >= 2 && event.getButton() == 1) {
                                this.rangeBuf[3] = line.getRangeEnd(this.model) - 1L;
                                line = line.getNext();
                                if (line != null) {
                                    this.applySelection(this.model, line.getModel(), this.rangeBuf);
                                }
                            }

                            // caretPos moves to the row start when the two differ, or when
                            // caretPos sits exactly at the end of the run before it. Example: both
                            // at 40 keep 40 unless 40 also ends the run holding 39.
                            if (this.rangeBuf[2] != this.caretPos || this.caretPos == this.model.getRunBefore(this.caretPos == 0L ? 0L : this.caretPos - 1L).getEnd(this.model)) {
                                this.caretPos = this.rangeBuf[2];
                            }

                            this.document.getCaret().setActive(false);
                            if (ctx == null || ctx.getActionCode() != 64) {
                                this.adjustPos(this.model, this.caretPos, line);
                            }
                        }
                    }
                } else {
                    this.caretPos = -1L;
                }

                this.repaint();
            } catch (Exception ignored) {
            }

            this.suppressTip = false;
        }
    }

    /**
     * Draws the hover box around the row's first child, widened by three dot widths when the text
     * is cut short. An empty child stretches the box to the visible width less the decoration
     * width, the padding and the level indent. Example: visible width 200, decoration 10, pad 2 at
     * unit scale and level 1 give 200 - (10 + 2 + 12 + 12) = 164.
     */
    private void drawHighlight(FontConfig canvas, LayoutNode line) {
        if (line != null && !this.styleProvider.isSuperscript(line.getModel().getCellRef())) {
            LayoutNode child = line.getFirstChild();
            if (child != null && child.getHeight() > 2.0F) {
                TextObject flowText = ((LayoutElement) line).getDecoration();
                float flowWidth = flowText != null ? flowText.getWidth() : 0.0F;
                long childEnd = child.getRangeEnd(this.model);
                long lineEnd = line.getRangeEnd(this.model);
                FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
                float trailingWidth = childEnd < lineEnd ? (float) (fm.charWidth('.') * 3) : 0.0F;
                Color oldColor = canvas.getColor();
                canvas.setColor(UIConstants.C2019_SELECTED);
                Rectangle visible = this.getVisibleRect();
                int pad = UIConstants.DPIAdjust(2);
                int inset = UIConstants.DPIAdjust(4);
                (UI2019.get(canvas, true)).rect(line.getX() + child.getX() - pad, line.getY(), child.getWidth() == 0.0D ? (float) visible.width - (flowWidth + (float) pad + 12.0F + 12.0F * (float) this.styleProvider.getBorderStyleRef(line.getModel().getCellRef())) : child.getWidth() + trailingWidth + (float) inset, child.getHeight(), UIConstants.DPIAdjust(4), 0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1.0F));
                canvas.setColor(oldColor);
            }
        }

    }

    /**
     * Left-click navigation. Like mouseMoved, it toggles through the fold box or a double click;
     * it then clears any shape selection, moves cursorPos and caretPos to the row start and moves
     * the editor's selection there. Unless the page layout view is busy, it first waits for the
     * view to reach the adjusted position under a wait cursor. The caret's earlier active state is
     * restored afterwards.
     */
    private void handleClick(MouseEvent event, boolean mouseMoved) {
        float clickX = (float) event.getPoint().getX();
        float clickY = (float) event.getPoint().getY();
        this.tipShown = false;
        if (clickY < this.contentHeight) {
            LayoutNode line = this.findNodeAt(clickX, clickY);
            if (line != null) {
                LayoutNode child = line.getFirstChild();
                if (child != null) {
                    float collapseX;
                    if (this.rtl) {
                        collapseX = line.getX() + line.getWidth() + (float) UIConstants.DPIAdjust(12);
                    } else {
                        collapseX = line.getX() - (float) UIConstants.DPIAdjust(12);
                    }

                    float collapseY = child.getHeight() / 2.0F - (float) UIConstants.DPIAdjust(6) + line.getY();
                    if (child.getFirstChild() != null) {
                        this.rangeBuf[2] = child.getFirstChild().getRangeStart(this.model);
                    } else {
                        this.rangeBuf[2] = line.getRangeStart(this.model);
                    }

                    if (clickX >= collapseX && clickX <= collapseX + (float) UIConstants.DPIAdjust(8) && clickY >= collapseY && clickY <= collapseY + (float) UIConstants.DPIAdjust(8) && event.getButton() == 1) {
                        this.rangeBuf[3] = line.getRangeEnd(this.model) - 1L;
                        line = line.getNext();
                        if (line != null) {
                            this.applySelection(this.model, line.getModel(), this.rangeBuf);
                        }
                    } else if (event.getClickCount() >= 2 && event.getButton() == 1) {
                        this.rangeBuf[3] = line.getRangeEnd(this.model) - 1L;
                        line = line.getNext();
                        if (line != null) {
                            this.applySelection(this.model, line.getModel(), this.rangeBuf);
                        }
                    }

                    // Deselecting shapes also forces the navigation step below, even when
                    // mouseMoved was false.
                    if (this.document.getShapeMediator().getSelectedObjects() != null) {
                        this.document.getShapeMediator().deSelectAll();
                        mouseMoved = true;
                    }

                    // Same rule as in mouseMoved, applied to cursorPos; caretPos is synced to it
                    // so the hover box follows the click.
                    if (this.rangeBuf[2] != this.cursorPos || this.cursorPos == this.model.getRunBefore(this.cursorPos == 0L ? 0L : this.cursorPos - 1L).getEnd(this.model)) {
                        this.cursorPos = this.rangeBuf[2];
                        this.caretPos = this.cursorPos;
                    }

                    if (mouseMoved) {
                        boolean activeBefore = this.document.getCaret().isActive();
                        this.document.getCaret().setActive(false);
                        long position = this.adjustPos(this.model, this.cursorPos, line);
                        CaretState caretState = this.document.getCaret();
                        // The caret is handled as a CaretPainter, and scroll locking is turned on
                        // before the selection moves.
                        if (caretState != null) {
                            ((CaretPainter) caretState).setScrollLocked(true);
                        }

                        ViewContainer tnav = EditorHelper.getNavigationService().getContainer(this.model, 10);
                        PageLayoutView sheetLayout = (PageLayoutView) tnav;
                        Cursor cur = this.getCursor();
                        if (!sheetLayout.isBusy()) {
                            // Cursor 3 is the standard wait cursor. The cursor saved before it is
                            // restored whether or not the wait ran.
                            this.setCursor(Cursor.getPredefinedCursor(3));
                            sheetLayout.setPendingCount(0);
                            sheetLayout.waitForPosition(position, true);
                        }

                        this.setCursor(cur);
                        SelectionUtil.selectRange(this.document, position, position, false);
                        this.document.getCaret().setActive(activeBefore);
                        this.document.getActionHandler().updateView(this.document, 15);
                    }

                    this.repaint();
                }
            }
        }
    }

    /**
     * Runs a single grouped update on range. Paragraphs are reformatted when run tests
     * isSuperscript; otherwise the format is applied from range[2]. Only slots 2 and 3 of range
     * are set by the callers.
     */
    private void applySelection(DocumentModel model, TextRun run, long[] range) {
        this.document.beginUpdate();
        if (this.styleProvider.isSuperscript(run)) {
            RangeOps.reformatParagraphs(this.document, range, false, false);
        } else {
            RangeOps.applyFormatFromPosition(this.document, range[2], true);
        }

        this.document.endUpdate();
    }

    /**
     * Boxes the caret row in the selected color through drawBox.
     */
    private void drawCurrent(FontConfig canvas, LayoutNode line) {
        this.drawBox(canvas, line, UIConstants.C2019_SELECTED);
    }

    /**
     * Boxes in yellow each search match that falls in a listed row (level 1 to 9, order
     * Integer.MIN_VALUE) and whose type bits are not one of the two excluded values. Each boxed
     * row is recorded so updateTooltip can label it. The map is rebuilt on every paint.
     */
    private void drawMarked(FontConfig canvas) {
        Vector matches = this.getSearchMatches();
        this.markedNodes.clear();
        if (matches != null) {
            for (int i = 0; i < matches.size(); ++i) {
                long loc = (Long) matches.get(i);
                LayoutNode node = this.findNodeByPos(loc);
                if (node != null) {
                    CellRef ref = node.getModel().getCellRef();
                    int rowLevel = this.styleProvider.getBorderStyleRef(ref);
                    if (rowLevel > 0 && rowLevel < 10 && this.styleProvider.getOrder(ref) == Integer.MIN_VALUE && TextEditUtil.getTypeBits(loc) != 1152921504606846976L && TextEditUtil.getTypeBits(loc) != 2305843009213693952L) {
                        this.drawBox(canvas, node, Color.YELLOW);
                        this.markedNodes.put((LayoutElement) node, true);
                    }
                }
            }

        }
    }

    /**
     * Same geometry as drawHighlight, but inset by 1 pixel with 3 pixels of padding, and drawn
     * with the toggle-rollover color and a 0 stroke value. isSuperscript rows and children 2
     * pixels or less tall get no box.
     */
    private void drawBox(FontConfig canvas, LayoutNode line, Color color) {
        if (line != null && !this.styleProvider.isSuperscript(line.getModel().getCellRef())) {
            LayoutNode child = line.getFirstChild();
            if (child != null && child.getHeight() > 2.0F) {
                TextObject flowText = ((LayoutElement) line).getDecoration();
                float flowWidth = flowText != null ? flowText.getWidth() : 0.0F;
                long childEnd = child.getRangeEnd(this.model);
                long lineEnd = line.getRangeEnd(this.model);
                FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
                float trailingWidth = childEnd < lineEnd ? (float) (fm.charWidth('.') * 3) : 0.0F;
                Color oldColor = canvas.getColor();
                canvas.setColor(color);
                Rectangle visible = this.getVisibleRect();
                int pad = UIConstants.DPIAdjust(1);
                int insetHalf = UIConstants.DPIAdjust(3);
                (UI2019.get(canvas, true)).rect(line.getX() + child.getX() - pad, line.getY() + pad, child.getWidth() == 0.0D ? (float) visible.width - (12.0F + (flowWidth + (float) insetHalf + 12.0F * (float) this.styleProvider.getBorderStyleRef(line.getModel().getCellRef()))) : child.getWidth() + trailingWidth + (float) insetHalf, child.getHeight() - (float) UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), 0, UIConstants.C2022_TOGGLE_ROLLOVER, 0.0F);
                canvas.setColor(oldColor);
            }
        }

    }

    /**
     * Binary search over lineList by row top. It probes the middle row and stops when the point
     * lies inside it: x from 0 to the row's right edge, y within its height, where isSuperscript
     * rows count as 0 high. Otherwise high moves below the probe or low above it. Example: rows at
     * y 5, 25, 45, 65 of height 20 and y 50 probe index 2 first and match. The loop also ends when
     * the bounds cross or the list returns null, giving the row at the final mid index.
     */
    private LayoutNode findNodeAt(float x, float y) {
        int lowIndex = 0;
        int highIndex = this.lineList.size();
        int mid = (lowIndex + highIndex) / 2;
        LayoutNode line;

        // binary search over the lines by their top edge until one contains the point
        for (line = this.lineList.get(mid); line != null && highIndex >= lowIndex
                && !(x >= 0.0F && x <= line.getX() + line.getWidth() && y >= line.getY()
                && y <= line.getY() + (this.styleProvider.isSuperscript(line.getModel().getCellRef()) ? 0.0F : line.getHeight()));
                line = this.lineList.get(mid)) {
            if (line.getY() > y) {
                highIndex = mid - 1;
            } else if (line.getY() <= y) {
                lowIndex = mid + 1;
            }

            mid = (lowIndex + highIndex) / 2;
        }

        return line;
    }

    /**
     * Maps an offset to its row. The line list's own lookup is accepted when loc is inside that
     * node and the node is not isSuperscript. Otherwise the code walks back run by run to the
     * nearest run with a level above 0 that is not isSuperscript, and looks up that run's start.
     * Negative offsets are treated as 0.
     */
    public LayoutNode findNodeByPos(long loc) {
        if (loc < 0L) {
            loc = 0L;
        }

        LayoutNode node = this.lineList.findNode(loc, this.model);
        if (node != null && loc >= node.getRangeStart(this.model) && loc < node.getEndOffset(this.model) && !this.styleProvider.isSuperscript(node.getModel().getCellRef())) {
            return node;
        } else {
            long target = loc;

            for (TextRun run = this.model.getLeafElement(loc); run != null && target > 0L; run = this.model.getRunBefore(target <= 0L ? 0L : target - 1L)) {
                target = run.getStart(this.model);
                if (this.styleProvider.getBorderStyleRef(run.getCellRef()) > 0 && !this.styleProvider.isSuperscript(run.getCellRef())) {
                    break;
                }

                // At a position classified as 5, the walk jumps to the anchor of the object there.
                // With no object found, it maps objects from value list 65 whose content starts at
                // target through the sorter. For a child of an organization it uses the parent's
                // position, otherwise the shape's own position.
                if (SelectionUtil.classifyAt(target) == 5) {
                    ISolidObject shape = BorderUtil.getObjectAt(this.document, target);
                    if (shape == null) {
                        CommentSorter sorter = (CommentSorter)this.model.getHandler(3);
                        int lineCount = CellHelper.getValueCount(this.model.getDocument(), 65);

                        for (int i = 0; i < lineCount; ++i) {
                            ISolidObject obj = (ISolidObject) CellHelper.getValueAt(this.model.getDocument(), 65, i);
                            if (target == ((JalsaLioData) obj.getDataByPointer()).getContent().getStart(this.model)) {
                                target = sorter.mapPosition(obj.getWpCommentEnd(), target);
                            }
                        }
                    } else {
                        Object p = shape.getParentObject();
                        if (p != null && p instanceof ISolidObject && ((ISolidObject)p).isOrganization()) {
                            target = this.model.getIndex().positionOf(((ISolidObject)p).getPositionID());
                        } else {
                            target = ShapeLayoutUtil.getPositionOf(this.document.getDocument(), shape);
                        }
                    }
                }
            }

            node = this.lineList.findNode(target, this.model);
            return node;
        }
    }

    /**
     * Acts only on mouse-moved events (id 503). For the row under the pointer it trims the text
     * end and shows the full text when the row is a search match, with a header line, or when its
     * text is cut short. Any event that produces no text closes an open tooltip.
     */
    private void updateTooltip(MouseEvent event) {
        this.tipShown = false;
        int kind = event.getID();
        String desc = null;
        String fmt = null;
        if (kind == 503) {
            float mouseX = (float) event.getPoint().getX();
            float mouseY = (float) event.getPoint().getY();
            if (mouseY < this.contentHeight) {
                LayoutNode line = this.findNodeAt(mouseX, mouseY);
                if (line != null) {
                    LayoutNode child = line.getFirstChild();
                    Rectangle visible = this.getVisibleRect();
                    long lineStart = child.getRangeStart(this.model);
                    LayoutNode target = this.findNodeByPos(lineStart);
                    long logicalEnd = target.getRangeEnd(this.model);
                    // Trailing characters 11, 14 and 15, spaces, newlines, returns and form feeds
                    // are trimmed, so a row ending in such a mark does not count as cut short.
                    // Example: a range ending at 104 with '\r' at 103 and 'c' at 102 trims
                    // logicalEnd to 103.
                    char trail = this.model.getCharAt(logicalEnd - 1L);

                    while (logicalEnd - 1L >= 0L && (trail == ' ' || trail == 11 || trail == '\n' || trail == '\r' || trail == '\f' || trail == 14 || trail == 15)) {
                        --logicalEnd;
                        trail = this.model.getCharAt(logicalEnd - 1L);
                    }

                    // The tooltip appears only for a row whose bottom lies inside the visible
                    // area.
                    if (child != null && mouseX >= line.getX() && mouseY >= line.getY() && line.getY() + line.getHeight() < (float) visible.y + visible.height) {
                        Rectangle boundsRect = this.getParent().getParent().getBounds();
                        // LTR rows count as cut short when the trimmed text runs past the first
                        // child. RTL rows count when the child is wider than the panel's
                        // grandparent container.
                        boolean showExpanded = logicalEnd > child.getRangeEnd(this.model) && !this.rtl || this.rtl && child.getWidth() > boundsRect.getWidth();
                        TextObject linePrefix = ((LayoutElement) line).getDecoration();
                        Object prefixContent;
                        // A decoration whose content is a char array is put in front of the
                        // tooltip text.
                        if (linePrefix != null) {
                            prefixContent = linePrefix.getContent();
                            if (prefixContent instanceof char[]) {
                                fmt = String.valueOf((char[]) prefixContent);
                            }
                        }

                        ArrayList lines = new ArrayList();
                        String txt;
                        if (this.markedNodes != null && this.markedNodes.get(target) != null) {
                            txt = EditorHelper.getTextSnippetFiltered(this.model, lineStart, logicalEnd - lineStart, (int) (logicalEnd - lineStart));
                            desc = fmt != null ? fmt.concat(txt) : txt;
                            lines = this.wrapText("以下是匹配项：", desc);
                            this.tipShown = true;
                        } else if (showExpanded) {
                            txt = EditorHelper.getTextSnippetFiltered(this.model, lineStart, logicalEnd - lineStart, (int) (logicalEnd - lineStart));
                            desc = fmt != null ? fmt.concat(txt) : txt;
                            lines = this.wrapText(null, desc);
                            this.tipShown = true;
                        }

                        // Tooltip listeners are added only while the tooltip has no mouse
                        // listener, so clicks and wheel events on the tooltip reach this panel
                        // once.
                        if (ToolTip.TOOL_TIP.getMouseListeners().length == 0) {
                            ToolTip.TOOL_TIP.addMouseListener(this);
                            ToolTip.TOOL_TIP.addMouseWheelListener(this);
                        }

                        // The stored anchor is the row's leading corner (its right edge in RTL),
                        // moved 5 scaled pixels down after the tip starts; mouseMoved uses it
                        // right after the tip appears.
                        this.tipX = line.getX() + (this.rtl ? line.getWidth() : 0.0F);
                        this.tipY = line.getY();
                        ToolTip.startTip(this, (String[]) lines.toArray(new String[lines.size()]), -1, (int) mouseX, (int) (mouseY + (float) UIConstants.DPIAdjust(2)));
                        this.tipY += (float) UIConstants.DPIAdjust(5);
                    }
                }
            }
        }

        // desc stays null for non-move events and for rows that need no tip, which closes any
        // tooltip still shown.
        if (desc == null && ToolTip.TOOL_TIP.isDisplayable()) {
            ToolTip.startTip(this, null, 0, 0, 0);
            ToolTip.TOOL_TIP.removeMouseListener(this);
            ToolTip.TOOL_TIP.removeMouseMotionListener(this);
            ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        }

    }

    /**
     * Splits text into tooltip lines no wider than 1/24 of the screen width, DPI-scaled, after an
     * optional title line. Widths come from glyph runs when the layout state has flags, otherwise
     * from per-character measuring, and a line breaks before the character that crosses the limit.
     * Once the total line height reaches 1/5 of the screen width, the last character of each
     * further line becomes '...', and leftover text is kept only while under that cap. Backspace
     * characters are skipped.
     */
    public ArrayList wrapText(String title, String text) {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        int width = size.width;
        int height = size.height;
        Font font = UIConstants.FONT;
        FontRenderContext context = new FontRenderContext(new AffineTransform(), true, true);
        StringBuffer linebuff = new StringBuffer();
        ArrayList lines = new ArrayList();
        char[] content = text.toCharArray();
        int length = content.length;
        String mark = "...";
        // Line height comes from the bounds of the whole text, except its last character, in the
        // tooltip font.
        Rectangle bounds = font.getStringBounds(content, 0, length - 1, context).getBounds();
        if (title != null) {
            lines.add(title);
        }

        int i = 0;
        float leading = 0.0F;
        TextLayoutState cur_data = FontLayoutUtil.obtainLayoutState();
        char[] charBuf = new char[1];

        chunkLoop:
        while (i < length) {
            if (content[i] == '\b') {
                ++i;
            } else {
                cur_data = FontLayoutUtil.layoutChars(content, i, length, cur_data);
                // The whole array is reused when a single layout call covers all the text;
                // otherwise the covered slice is copied.
                char[] substr = i == 0 && (long) cur_data.position == (long) length ? content : Arrays.copyOfRange(content, i, (int) cur_data.position);
                GlyphLayout cur_layout = FontLayoutUtil.createSimpleRun(FontCache.getFontMetrics(font), substr, substr.length, cur_data.advances, cur_data.flags, 0, true);
                float pointsize = font instanceof FamilyFont ? ((FamilyFont) font).getPointSize() : (float) font.getSize();
                float fsize = (float) FontInfoCache.getFontInfo(font.getFamily(), font.getStyle()).getSpacing();
                // The scale converts font-unit advances to the point size; for example, 12 point
                // over a spacing of 1000 gives 0.012.
                float scale = pointsize / fsize;
                int j = 0;

                while (true) {
                    if (j >= substr.length) {
                        continue chunkLoop;
                    }

                    if (cur_data.flags != 0) {
                        leading += cur_layout.scaledAdvance(j, scale);
                    } else {
                        charBuf[0] = substr[j];
                        leading += LayoutUtils.measureChar(null, charBuf, charBuf.length, FontCache.getFontMetrics(font), FillStyle.DEFAULT, this.model, this.renderContext, this.renderState, this.paintState, 0.0F, null, 0, false, (byte) 0, (short) 0, 0, 0.0F, false, 0, 0);
                    }

                    linebuff.append(content[i++]);
                    // The limit is the screen width divided by 24 before scaling, so a 1920-pixel
                    // screen gives 80.
                    if (leading > (float) UIConstants.DPIAdjust(width / 24)) {
                        // The overflowing character is pushed back so it starts the next line, and
                        // the outer loop lays the text out again from there.
                        linebuff.deleteCharAt(linebuff.length() - 1);
                        --i;
                        lines.add(linebuff.toString());
                        leading = 0.0F;
                        linebuff = new StringBuffer();
                        // With 16-pixel lines on a 1920-pixel screen, the cap of 384 is reached at
                        // 24 lines.
                        if (lines.size() * bounds.getHeight() >= UIConstants.DPIAdjust(width / 5)) {
                            char[] last_line = ((String) lines.get(lines.size() - 1)).toCharArray();
                            StringBuffer buff = new StringBuffer();
                            char[] lastval = last_line;
                            int last_line_len = last_line.length;

                            for (int k = 0; k < last_line_len; ++k) {
                                char ch = lastval[k];
                                buff.append(ch);
                            }

                            buff.replace(buff.length() - 1, buff.length(), mark);
                            lines.remove(lines.size() - 1);
                            lines.add(buff.toString());
                        }
                        break;
                    }

                    ++j;
                }
            }
        }

        // Leftover text becomes the last line only while the lines still fit under the height cap.
        if (!linebuff.toString().equals("") && lines.size() * bounds.getHeight() <= UIConstants.DPIAdjust(width / 5)) {
            lines.add(linebuff.toString());
        }

        return lines;
    }

    /**
     * Restacks y positions from the row findRun picks down to the last row. That row keeps its y,
     * and each counted row adds its height; collapsed rows keep their old y, and isSuperscript
     * rows add nothing. Example: rows of height 20, 30 and 10 starting at 45 land at 45, 65 and
     * 95. contentHeight is set to 0 first so updateSize can shrink the panel.
     */
    private void relayout(long startOffset, long endOffset) {
        LayoutNode line = this.findRun(startOffset, endOffset);
        if (line != null) {
            float lineY = line.getY();

            while (line != null) {
                if (line.isCollapsed()) {
                    line = line.getNext();
                    continue;
                }

                line.setY(lineY);
                lineY += this.styleProvider.isSuperscript(line.getModel().getCellRef()) ? 0.0F : line.getHeight();
                line = line.getNext();
            }

            this.contentHeight = 0.0F;
            this.updateSize();
        }
    }

    /**
     * Closes the tooltip, detaches from it and clears the tip, suppression and hover flags.
     */
    private void resetInteraction() {
        ToolTip.TOOL_TIP.removeMouseListener(this);
        ToolTip.TOOL_TIP.removeMouseWheelListener(this);
        ToolTip.TOOL_TIP.removeMouseMotionListener(this);
        ToolTip.startTip(this, null, 0, 0, 0);
        this.tipShown = false;
        this.suppressTip = false;
        this.hovering = false;
    }

    /**
     * Turns off every format option in config except outline, fontName, paragraphMarks and
     * lineBreaks, and sets mode 27. The result is the effects set that layoutRange passes to
     * readCellStyle for every row.
     */
    private void resetFlags(FormatOptions config) {
        config.bold = false;
        config.italic = false;
        config.underline = false;
        config.strike = false;
        config.doubleStrike = false;
        config.raised = false;
        config.lowered = false;
        config.shadow = false;
        config.outline = true;
        config.emboss = false;
        config.engrave = false;
        config.smallCaps = false;
        config.allCaps = false;
        config.hidden = false;
        config.highlightOn = false;
        config.charSpacing = false;
        config.charScale = false;
        config.charPosition = false;
        config.kerning = false;
        config.fontColor = false;
        config.fontSize = false;
        config.fontName = true;
        config.asianFont = false;
        config.complexFont = false;
        config.language = false;
        config.underlineColor = false;
        config.underlineStyle = false;
        config.emphasisMark = false;
        config.charBorder = false;
        config.charShading = false;
        config.textEffect = false;
        config.fitText = false;
        config.rtlText = false;
        config.snapToGrid = false;
        config.lineSpacing = false;
        config.spaceBefore = false;
        config.spaceAfter = false;
        config.firstIndent = false;
        config.leftIndent = false;
        config.rightIndent = false;
        config.alignment = false;
        config.tabStops = false;
        config.keepWithNext = false;
        config.keepTogether = false;
        config.pageBreakBefore = false;
        config.widowControl = false;
        config.lineNumbers = false;
        config.hyphenation = false;
        config.outlineLevel = false;
        config.widowControl = false;
        config.lineNumbers = false;
        config.hyphenation = false;
        config.numbering = false;
        config.bullets = false;
        config.paraBorder = false;
        config.paraShading = false;
        config.elriNor = false;
        config.frame = false;
        config.textDirection = false;
        config.verticalAlign = false;
        config.autoSpaceAsian = false;
        config.autoSpaceDigits = false;
        config.compressPunctuation = false;
        config.wordWrap = false;
        config.hangingPunctuation = false;
        config.lineStartRules = false;
        config.fontAlign = false;
        config.gridAlign = false;
        config.contextualSpacing = false;
        config.mirrorIndents = false;
        config.columnBreak = false;
        config.sectionBreak = false;
        config.pageNumber = false;
        config.footnote = false;
        config.endnote = false;
        config.comment = false;
        config.revision = false;
        config.field = false;
        config.bookmark = false;
        config.hyperlink = false;
        config.picture = false;
        config.shape = false;
        config.table = false;
        config.tableCell = false;
        config.tableRow = false;
        config.header = false;
        config.footer = false;
        config.textBox = false;
        config.equation = false;
        config.chart = false;
        config.embeddedObject = false;
        config.paragraphMarks = true;
        config.lineBreaks = true;
        config.pageBackground = false;
        config.watermark = false;
        config.mode = 27;
    }

    /**
     * Fills slots 2 and 3 of the shared buffer with the run before cursorPos, falling back to
     * cursorPos itself when there is no model or run. It returns rangeBuf itself, which
     * getCaretRange and the mouse handlers also overwrite.
     */
    public long[] getSelectedRange() {
        this.rangeBuf[2] = this.cursorPos;
        this.rangeBuf[3] = this.cursorPos;
        if (this.model != null) {
            TextRun run = this.model.getRunBefore(this.cursorPos);
            if (run != null) {
                this.rangeBuf[2] = run.getStart(this.model);
                this.rangeBuf[3] = run.getEnd(this.model);
            }
        }

        return this.rangeBuf;
    }

    /**
     * Same as getSelectedRange, but for caretPos. createTransferable, the previews and
     * getCaretLevel read it.
     */
    public long[] getCaretRange() {
        this.rangeBuf[2] = this.caretPos;
        this.rangeBuf[3] = this.caretPos;
        if (this.model != null) {
            TextRun run = this.model.getRunBefore(this.caretPos);
            if (run != null) {
                this.rangeBuf[2] = run.getStart(this.model);
                this.rangeBuf[3] = run.getEnd(this.model);
            }
        }

        return this.rangeBuf;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public LayoutTree getRowTree() {
        return this.rowTree;
    }

    public void setLayoutEnabled(boolean enabled) {
        this.layoutEnabled = enabled;
    }

    /**
     * Rows are drawn and respond only with a document, an editor type other than 23 and layout
     * enabled.
     */
    protected boolean canPaint() {
        return this.document != null && this.document.getDocument() != null && this.document.getEditorType() != 23 && this.layoutEnabled;
    }

    /**
     * Returns where navigation to position should land. If line is missing or does not start at
     * position, the row is looked up in the page layout view of the model, and position moves to
     * the start of its child there. Without that view or row, position is returned unchanged. The
     * result is at least the row start and is then advanced by the loop below.
     */
    private long adjustPos(DocumentModel tm, long position, LayoutNode line) {
        if (line == null || line.getRangeStart(tm) != position) {
            int viewFlag = LayoutUtils.getDocumentFlag(EditorHelper.getNavigationService().getViewId(tm), 0);
            ViewContainer tnav = EditorHelper.getNavigationService().getContainer(tm, viewFlag);
            PageLayoutView container = null;
            if (tnav != null && tnav.getKind() == viewFlag) {
                container = (PageLayoutView) tnav;
            }

            if (container == null) {
                return position;
            }

            line = LayoutUtils.findNodeBefore(container.getPrimaryStore(), tm, position);
            if (line == null) {
                return position;
            }

            LayoutNode child = line.getChildAt(position);
            if (child != null) {
                position = child.getRangeStart(tm);
            }
        }

        long rs = line.getRangeStart(tm);
        // Example: a row start of 100 and a position of 95 give 100.
        long offset = Math.max(rs, position);
        Object unusedRef = null;
        SdtController controller = ContentControls.getFormStore(tm);
        DecodedText text = tm.getText(rs, line.getRangeEnd(tm) - rs);
        if (text != null && text.length() > 0) {
            char ch = text.first();

            // step over leading field markers that belong to content controls of type 10
            while (ch != '\uffff' && ch == 20) {
                if (ch == 20) {
                    ShapeElement ctrl = controller == null ? null : controller.getControlAt(offset, true);
                    if (ctrl == null || ctrl.getType() != 10) {
                        return offset;
                    }

                    ch = text.next();
                    ++offset;
                } else {
                    ch = text.next();
                    ++offset;
                }
            }

            return offset;
        } else {
            return offset;
        }
    }

    /**
     * Selects the run before cursorPos in the editor; both getter calls fill the same slots from
     * the same state.
     */
    public void syncSelection() {
        this.document.select(this.getSelectedRange()[2], this.getSelectedRange()[3]);
    }

    /**
     * Previews the run before caretPos, with inPreview raised for the duration of the call.
     * Nothing happens when there is no hovered row.
     */
    public void beginPreview() {
        if (this.caretPos != -1L) {
            this.inPreview = true;
            long[] range = this.getCaretRange();
            this.document.getActionHandler().preview(this.document, range, true);
            this.inPreview = false;
        }
    }

    /**
     * Ends the preview on the run now before caretPos, again with inPreview raised for the call.
     */
    public void endPreview() {
        if (this.caretPos != -1L) {
            this.inPreview = true;
            long[] range = this.getCaretRange();
            this.document.getActionHandler().preview(this.document, range, false);
            this.inPreview = false;
        }
    }

    /**
     * Level of the leaf at the start of the caret range, or -1 when caretPos is -1. mouseClicked
     * uses it to enable actions -80 and -81.
     */
    private int getCaretLevel() {
        if (this.caretPos == -1L) {
            return -1;
        } else {
            long[] range = this.getCaretRange();
            return this.model.getEditor().getBorderStyleRef(this.model.getLeafElement(range[2]).getCellRef());
        }
    }

    /**
     * Returns the first node after line whose run has a level above 0, following the row chain
     * and, in editor type 0 at a chain end, the next flow or anchor. It returns line itself when
     * it has no successor at all or the walk reaches the area end, and null when the walk runs out
     * of nodes.
     */
    public LayoutNode nextVisibleNode(LayoutNode line) {
        if (line == null) {
            return null;
        } else {
            DocumentModel tm = this.document.getDocument();
            long pos = line.getRangeEnd(tm);
            LayoutNode child = line.getFirstChild();
            long scope;
            if (child != null && child.getFirstChild() != null) {
                scope = child.getFirstChild().getRangeStart(tm);
            } else {
                scope = line.getRangeStart(tm);
            }

            // The walk stops at the length of the area that holds the row's start.
            long scopeEnd = tm.getAreaLength(scope);
            LayoutNode nextLine = line.getNext();
            int type = this.document.getEditorType();
            if (nextLine == null && type == 0) {
                nextLine = this.findNextNode(this.document, line, pos);
            }

            if (nextLine == null) {
                return line;
            }

            while (true) {
                while (line != null) {
                    nextLine = line.getNext();
                    type = this.document.getEditorType();
                    if (nextLine == null && type == 0 && scopeEnd != pos) {
                        TextRun run = tm.getLeafElement(pos);
                        // A run flagged by shouldSkipRun is stepped over before the next node is
                        // looked up.
                        if (this.styleProvider.shouldSkipRun(run)) {
                            pos += run.getLength(tm);
                        }

                        if (line.getNodeType() == 4) {
                            line = ((TextFlowEditor) line).getNextFlow();
                        } else {
                            line = this.findNextNode(this.document, line, pos);
                        }
                    } else {
                        if (nextLine == null && pos == scopeEnd) {
                            return line;
                        }

                        line = nextLine;
                    }

                    if (line != null) {
                        TextRun previewRun = line.getModel();
                        if (this.styleProvider.getBorderStyleRef(previewRun.getCellRef()) > 0) {
                            return line;
                        }

                        pos = line.getRangeEnd(tm);
                    }
                }

                return line;
            }
        }
    }

    /**
     * Calls the action handler's insertComment for the row tree at cursorPos; nothing happens when
     * there is no caret row.
     */
    public void fireOpen() {
        if (this.cursorPos != -1L) {
            this.document.getActionHandler().insertComment(this.document, this.rowTree, this.cursorPos);
        }
    }

    /**
     * Calls the action handler's deleteComment for the row tree at cursorPos; nothing happens when
     * there is no caret row.
     */
    public void fireClose() {
        if (this.cursorPos != -1L) {
            this.document.getActionHandler().deleteComment(this.document, this.rowTree, this.cursorPos);
        }
    }

    /**
     * Sends the span from the caret row's run start to its paragraph end to the handler's copy.
     * The array uses the rangeBuf slot layout: 1, 0, start, end.
     */
    public void applyFormat() {
        if (this.cursorPos != -1L) {
            long start = this.getSelectedRange()[2];
            long end = RangeOps.getParagraphStart(this.document.getDocument(), start).getEnd(this.document.getDocument());
            this.document.getActionHandler().copy(this.document, new long[]{1L, 0L, start, end});
        }
    }

    /**
     * Like applyFormat, but sets clip mode -1 and calls the handler's cut instead of copy.
     */
    public void applyStyle() {
        if (this.cursorPos != -1L) {
            long start = this.getSelectedRange()[2];
            long end = RangeOps.getParagraphStart(this.document.getDocument(), start).getEnd(this.document.getDocument());
            ClipHelper.setMode(-1);
            this.document.getActionHandler().cut(this.document, new long[]{1L, 0L, start, end});
        }
    }

    /**
     * Sets the handler's operation to 0 for this editor.
     */
    public void resetOperation() {
        this.document.getActionHandler().setOperation(this.document, 0);
    }

    /**
     * Continues past the end of a row chain. It returns null when the node has no anchor or its
     * anchor has no next; otherwise it returns the leaf at pos.
     */
    private LayoutNode findNextNode(TextEditor editor, LayoutNode pnode, long pos) {
        Anchor anchor = LayoutUtils.getAnchor(pnode);
        if (anchor == null) {
            return null;
        } else {
            return (Anchor) anchor.getNext() == null ? null : LayoutUtils.findLeafAt2(editor, pos, false);
        }
    }

    /**
     * Completes a drop onto a row. Drops strictly inside the dragged range, or onto its own start
     * when moving, are refused. A move removes the source text first, and the paste goes to a mark
     * placed before the removal. The pointer's half of the row picks before or after the row, and
     * after the last row a new paragraph is inserted. The method always returns false and leaves
     * the editor's drop and drag modes.
     */
    @Override
    public boolean acceptDrop(DropTargetDropEvent evt) {
        this.setHoverPoint(null);
        // Action 1 is the standard copy action; any other action removes the source text below.
        boolean add = evt.getDropAction() == 1;
        Transferable transferable = evt.getTransferable();

        try {
            if (transferable.isDataFlavorSupported(DndManager.FLAVOR)) {
                this.transferData = transferable.getTransferData(DndManager.FLAVOR);
            }
        } catch (Exception ignored) {
        }

        ClipItem item = ((TransferData) this.transferData).getClipItem();
        LayoutNode node = null;
        LayoutNode la = null;
        long dropPos = -1L;
        float mouseX = (float) evt.getLocation().getX();
        float mouseY = (float) evt.getLocation().getY();
        long pos = 0L;
        if (mouseY < this.contentHeight) {
            node = this.findNodeAt(mouseX, mouseY);
            if (node != null) {
                la = node.getFirstChild();
                dropPos = node.getRangeStart(this.model);
            }

            if (dropPos > -1L) {
                this.document.beginUpdate();
                long dragStartPosition = this.model.getLayoutCache().getPosition(this.dragStartPos);
                long dragEndPosition = this.model.getLayoutCache().getPosition(this.dragEndPos);
                // Only the inside of the range is refused here; its start is still allowed for
                // copies.
                if (dragStartPosition < dropPos && dropPos < dragEndPosition) {
                    this.document.getCaret().setPosition(dropPos);
                    return false;
                }

                if (dragStartPosition == dropPos && !add) {
                    return false;
                }

                this.document.flush();
                int dropMark = this.model.getLayoutCache().insert(dropPos, false);
                // The lower half of the row's first child puts the drop after the row. Example: a
                // row at y 100 with a 20-pixel child counts a drop at y 111 as lower.
                boolean isLower = mouseY > node.getY() + la.getHeight() / 2.0F;

                LayoutNode nextNode = node.getNext() == null && this.document.getEditorType() == 0 ? this.findNextNode(this.document, node, dragEndPosition) : node.getNext();

                boolean isSuper;
                // In the lower half, the target moves forward over following isSuperscript rows so
                // the drop lands after them. nextVisibleNode returning its own argument ends the
                // walk.
                for (isSuper = nextNode != null && this.styleProvider.isSuperscript(nextNode.getModel().getCellRef()); isSuper && node != null && isLower; isSuper = nextNode != null && this.styleProvider.isSuperscript(nextNode.getModel().getCellRef())) {
                    node = nextNode;
                    nextNode = this.nextVisibleNode(nextNode);
                    if (nextNode == node) {
                        break;
                    }
                }

                nextNode = this.nextVisibleNode(node);
                Object unusedRef = null;
                if (nextNode != null && isLower) {
                    LayoutNode nextNodeFlow = nextNode.getFirstChild();
                    long nextNodeStart = 0L;
                    if (nextNodeFlow != null && nextNodeFlow.getFirstChild() != null) {
                        nextNodeStart = nextNodeFlow.getFirstChild().getRangeStart(this.model);
                    } else {
                        nextNodeStart = nextNode.getRangeStart(this.model);
                    }

                    // Dropping after the row just before the dragged one would leave the text
                    // where it is, so the mark is dropped and nothing changes.
                    if (nextNodeStart == dragStartPosition && !add) {
                        this.model.getLayoutCache().removeMark(dropMark);
                        return false;
                    }
                }

                if (!add) {
                    IShapeMediator controller = this.document.getShapeMediator();
                    ISolidObject[] objects;
                    ISolidObject so;
                    SolidContentInterface solidContent;
                    // A single selected object whose content is JalsaLioData and is being edited
                    // stops editing before the text is removed.
                    if (controller != null && ((objects = controller.getSelectedObjects()) != null && objects.length == 1) && (so = objects[0]).isEditing() && (solidContent = so.getDataByPointer()) != null && solidContent instanceof JalsaLioData) {
                        solidContent.stopEdit(null);
                    }

                    long startOfLine = SelectionUtil.getLineStart(this.document, dragStartPosition);
                    long endOfLine = SelectionUtil.getLineEnd(this.document, dragStartPosition);
                    Object selectedShape = null;
                    RunAttributes attributes = null;
                    long rstart = this.model.getRunBefore(dragStartPosition).getStart(this.model);
                    CellFormat stylebuf = this.model.getEditor();
                    boolean index = false;
                    // When the drag ends at its line end, the end steps back one so the line's
                    // last character stays. On a writable model, with the start inside its
                    // paragraph, the attributes of the run before the start are copied so they can
                    // be reapplied to one character after the removal.
                    if (dragEndPosition == endOfLine) {
                        --dragEndPosition;
                        if (!this.model.isReadOnly() && dragStartPosition <= this.model.getRunBefore(dragEndPosition).getStart(this.model)) {
                            if (dragStartPosition != this.model.getParagraphAt(dragStartPosition).getStart(this.model)) {
                                if (dragStartPosition - 1L >= startOfLine) {
                                    index = true;
                                    long prevPos = dragStartPosition - 1L;
                                    TextRun run = this.model.getRunBefore(prevPos);
                                    int attrIndex = stylebuf.indexOfAttributes(new RunAttributes(run.getCellRef().getLabel(this.model)));
                                    attributes = new RunAttributes();
                                    stylebuf.copyAttributes(attributes, attrIndex);
                                    // A start at its run's start moves back one, so the removal
                                    // also takes the character before it.
                                    if (dragStartPosition == rstart) {
                                        dragStartPosition = prevPos;
                                    }
                                }
                            }
                        }
                    }

                    this.document.removeContent(dragStartPosition, dragEndPosition - dragStartPosition, true, false, false);
                    if (index) {
                        this.model.applyAttributes(dragStartPosition, 1L, attributes);
                    }

                    SolidLinkUtils.setEnabled(false);
                    AppOptions.setFlag(false);
                }

                long dropLevel = 0L;
                LayoutNode parent = node != null ? node.getNext() : null;
                LayoutNode currentNodeFlow = node != null ? node.getFirstChild() : null;
                // After the last row, a newline is inserted at the end of the next visible node
                // after the mark, and pos becomes where the insert mark then sits.
                if (parent == null && isLower) {
                    long prevStart;
                    if (currentNodeFlow != null && currentNodeFlow.getFirstChild() != null) {
                        prevStart = currentNodeFlow.getFirstChild().getRangeStart(this.model);
                    } else {
                        prevStart = node.getRangeStart(this.model);
                    }

                    if (prevStart > -1L) {
                        this.model.getLayoutCache().removeMark(dropMark);
                        dropMark = this.model.getLayoutCache().insert(prevStart, false);
                    }

                    long markPos = this.model.getLayoutCache().getPosition(dropMark);
                    long insertAt = this.nextVisibleNode(LayoutUtils.findLeafAt2(this.document, markPos, false)).getRangeEnd(this.model);
                    dropLevel = insertAt;
                    int insertMark = this.model.getLayoutCache().insert(insertAt, true);
                    // Adjacency is tested before the newline goes in, and the empty run is removed
                    // afterwards only when the test held.
                    boolean adjacent = DocumentViewUtils.isAdjacentSpan(this.document, insertAt - 1L, insertAt - 1L);
                    this.model.insertString(insertAt, "\n", null);
                    pos = this.model.getLayoutCache().getPosition(insertMark);
                    this.document.getCaret().setPosition(pos);
                    if (adjacent) {
                        DocumentViewUtils.removeEmptyRun(this.document);
                    }

                    this.model.getLayoutCache().removeMark(insertMark);
                } else if (parent != null && currentNodeFlow != null && isLower) {
                    long parentStart = parent.getRangeStart(this.model);
                    int insertMark = this.model.getLayoutCache().insert(parentStart, true);
                    pos = this.model.getLayoutCache().getPosition(insertMark);
                    dropLevel = pos;
                    this.model.getLayoutCache().removeMark(insertMark);
                }

                // pos stays 0 for upper-half drops, which paste at the drop mark. For the
                // new-paragraph case, the caret goes to dropLevel, the insert point taken before
                // the newline.
                if (pos != 0L) {
                    ClipSession.INSTANCE.paste(this.document, item, new long[]{pos, pos});
                    this.document.getCaret().setPosition(dropLevel);
                } else {
                    long markPos = this.model.getLayoutCache().getPosition(dropMark);
                    ClipSession.INSTANCE.paste(this.document, item, new long[]{markPos, markPos});
                    this.document.getCaret().setPosition(markPos);
                }

                this.model.getLayoutCache().removeMark(dropMark);
                this.document.getActionHandler().updateView(this.document, 15);
            } else {
                this.document.getCaret().setPosition(this.cursorPos);
            }
        }

        this.document.finishDrop();
        this.document.setDropHighlight(false);
        this.document.setDragMode(false);
        // Names the edit by Java drop action: 2 for move, 1 for copy, 1073741824 for link. A copy
        // drop always reports 1.
        int action = add ? 1 : evt.getDropAction();
        if (action == 2) {
            this.document.setEditName("移动");
        } else if (action == 1) {
            this.document.setEditName("复制");
        } else if (action == 1073741824) {
            this.document.setEditName("链接");
        }

        return false;
    }


    @Override
    public boolean canImport(Transferable t) {
        return false;
    }

    @Override
    public void dragEnter(DropTargetDragEvent e) {
    }

    /**
     * Leaving the panel rejects the drop and erases the drop line.
     */
    @Override
    public void dragExit(DropTargetEvent e) {
        this.dropFlags |= this.FLAG_REJECT;
        this.setHoverPoint(null);
    }

    /**
     * Repaints the strips at both the old and the new hover point so the drop line moves. The
     * comparison is by identity, so a new Point with the same coordinates still repaints.
     */
    protected void setHoverPoint(Point pt) {
        if (pt != this.hoverPoint) {
            Point old = this.hoverPoint;
            this.hoverPoint = pt;
            if (old != null) {
                this.repaintDropLine(old, -1, 0);
            }

            if (pt != null) {
                this.repaintDropLine(pt, -1, 0);
            }
        }

    }

    /**
     * Stores dragY for drawDropLine and repaints a 2-pixel strip from 10 scaled pixels wide, just
     * above the row top or just below its first child, depending on which half dragY is in.
     */
    protected void repaintDropLine(Point pt, int line, int y) {
        float mouseX = (float) pt.getX();
        this.dragY = (float) pt.getY();
        if (this.dragY < this.contentHeight) {
            LayoutNode node = this.findNodeAt(mouseX, this.dragY);
            if (node != null) {
                int lineTop = (int) node.getY();
                float lineHeight = node.getFirstChild().getHeight();
                if (this.dragY < (float) lineTop + lineHeight / 2.0F) {
                    this.repaint(UIConstants.DPIAdjust(10), lineTop - 1, this.getWidth() - UIConstants.DPIAdjust(80), 2);
                } else {
                    this.repaint(UIConstants.DPIAdjust(10), (int) ((float) lineTop + lineHeight + 1.0F), this.getWidth() - UIConstants.DPIAdjust(80), 2);
                }
            }
        }

    }

    /**
     * Accepts every hovered drag as copy or move (3); canDropAt decides where it may land.
     */
    @Override
    public void dragOver(DropTargetDragEvent event) {
        event.acceptDrag(3);
    }

    @Override
    public DataFlavor[] getFlavors() {
        return new DataFlavor[]{DndManager.FLAVOR};
    }

    /**
     * Returns null for any failure reading the flavor.
     */
    @Override
    public Object getTransferData2(Transferable transferable, DataFlavor flavor) {
        try {
            return transferable.getTransferData(flavor);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts a drag of the hovered row's text, from the start of the run at caretPos to the end of
     * its paragraph. Earlier marks are released and new ones placed, so acceptDrop and canDropAt
     * can find the source after edits. The text also goes into the transferable as plain text. No
     * drag starts while DndManager's state has bit 0x1000 or 0x800 set.
     */
    @Override
    public Transferable createTransferable(DragGestureEvent event) {
        boolean isEmbeddedDrag = (DndManager.state & 0x1000) != 0;
        boolean isOleDrag = (DndManager.state & 0x800) != 0;
        if (isEmbeddedDrag || isOleDrag) {
            return null;
        }

        DocumentModel doc = document.getDocument();
        DndManager.reset(false);
        long selStart = this.getCaretRange()[2];
        long selEnd = RangeOps.getParagraphStart(this.document.getDocument(), selStart).getEnd(this.document.getDocument());
        long startPos = selStart;
        long endPos = selEnd;

        // Mark id 0 means no marks have been placed yet.
        if (this.dragStartPos != 0) {
            doc.getLayoutCache().removeMark(this.dragStartPos);
            doc.getLayoutCache().removeMark(this.dragEndPos);
        }

        this.dragStartPos = doc.getLayoutCache().insert(startPos, false);
        this.dragEndPos = doc.getLayoutCache().insert(endPos, false);
        ClipItem clipTransfer = ClipHelper.copy(this.document, new long[]{startPos, endPos});
        String text = this.document.getText(startPos, endPos - startPos);
        TransferData transferable = new TransferData(clipTransfer);
        return DndManager.createNamedTransferable(transferable, DndManager.flavors, text);
    }

    /**
     * A drag needs a hovered row. Starting one sets dropFlags to copy plus reject (17), so drops
     * are refused until canDropAt accepts a point.
     */
    @Override
    public boolean isDragEnabled() {
        if (this.caretPos == -1L) {
            this.setHoverPoint(null);
            return false;
        } else {
            this.dropFlags = this.FLAG_COPY | this.FLAG_REJECT;
            return true;
        }
    }

    @Override
    public int getDragAction() {
        return 5;
    }

    /**
     * Returns 0 and sets the hover point when pt is on a row, -1 otherwise.
     */
    protected int checkDropPoint(Point pt) {
        if (this.findNodeAt(pt.x, pt.y) != null) {
            this.setHoverPoint(pt);
            return 0;
        }
        return -1;
    }

    /**
     * Decides whether a drag may drop at pt and updates the hover line and the drop flags. It
     * needs a row under pt and the page layout view, and continues only when the last row starts
     * after that row, has a successor, or the view is busy. For cell alignment 3 or 6, a false
     * checkLocked result refuses the drop. Bits 1 or 4 must be present, and a row starting inside
     * the dragged range is refused. On success, reject is cleared and accept set.
     */
    @Override
    public boolean canDropAt(Point pt, Transferable transfer) {
        LayoutNode current = this.findNodeAt((float) pt.getX(), (float) pt.getY());
        PageLayoutView views = (PageLayoutView) EditorHelper.getNavigationService().getContainer(this.model, 10);
        int val = this.lineList.size();
        LayoutNode last = this.lineList.get(val - 1);
        if (last != null && views != null) {
            if (current == null) {
                this.setHoverPoint(null);
                return false;
            } else if (last.getRangeStart(this.model) > current.getRangeStart(this.model) || last.getNext() != null || views.isBusy()) {
                LayoutNode currenFlow = current.getFirstChild();
                long dragStartPosition = this.model.getLayoutCache().getPosition(this.dragStartPos);
                long dragEndPosition = this.model.getLayoutCache().getPosition(this.dragEndPos);
                long currentNodeStart = currenFlow.getFirstChild() != null ? currenFlow.getFirstChild().getRangeStart(this.model) : current.getRangeStart(this.model);
                int cellAlignment = EditorHelper.getCellAlignment(this.document.getDocument());
                if (cellAlignment == 3 || cellAlignment == 6) {
                    TextRun currentRun = this.document.getDocument().getRunBefore(currentNodeStart);
                    long start = currentRun.getStart(this.model);
                    long end = currentRun.getEnd(this.model);
                    if (!LockedTextHelper.checkLocked(this.document, start, end)) {
                        return false;
                    }
                }

                // Tests bits 1 and 4; isDragEnabled sets bit 1 when the drag starts.
                if ((this.dropFlags & 5) == 0) {
                    this.setHoverPoint(null);
                    this.dropFlags |= this.FLAG_REJECT;
                    return false;
                } else {
                    if (DndManager.dispatchMessage(6, null, null) != null) {
                        int unused = 0;
                    }

                    int isRightToLeft = this.checkDropPoint(pt);
                    if (dragStartPosition <= currentNodeStart && currentNodeStart < dragEndPosition) {
                        this.setHoverPoint(null);
                        this.dropFlags |= this.FLAG_REJECT;
                        return false;
                    } else if (isRightToLeft == -1) {
                        this.setHoverPoint(null);
                        this.dropFlags |= this.FLAG_REJECT;
                        return false;
                    } else {
                        // Clears reject and accept together, then sets accept, because
                        // checkDropPoint returned 0 here.
                        this.dropFlags = this.dropFlags & ~(this.FLAG_REJECT | this.FLAG_ACCEPT) | (isRightToLeft == 0 ? this.FLAG_ACCEPT : 0);
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A drop is handled unless the reject bit (16) is set.
     */
    @Override
    public boolean handleDrop(DropTargetDropEvent evt) {
        return (this.dropFlags & 0x10) == 0;
    }

    @Override
    public boolean isDragging() {
        return true;
    }

    /**
     * Each inset is the hidden extent on that side plus 10, which marks a 10-pixel band inside the
     * visible edges. Example: visible y 200 gives a top inset of 210.
     */
    @Override
    public Insets getDragInsets() {
        Rectangle r = this.getVisibleRect();
        int delta = 10;
        return new Insets(r.y + delta, r.x + delta, this.getHeight() - (r.height + r.y) + delta, this.getWidth() - (r.width + r.x) + delta);
    }

    @Override
    public void setDragPoint(Point pt) {
        scrollToPoint(this, pt);
    }

    /**
     * Auto-scrolls the viewport when pt lies in a 10-pixel band inside the visible edges. Near the
     * top or bottom it moves by 2 × depth − 30 pixels; near the left or right it moves by 10.
     * Example: 5 pixels inside the top edge scrolls up 20, and 5 inside the bottom scrolls down
     * 20. Outside every band, or on or past an edge, nothing happens.
     */
    public static void scrollToPoint(JComponent view, Point pt) {
        Rectangle r = view.getVisibleRect();
        int offx = 0;
        int offy = pt.y - r.y;
        int delta = 10;
        if (offy < 10) {
            if (offy <= 0) {
                return;
            }

            offy = 2 * offy - 30;
        } else {
            if ((offy -= r.height) > -10) {
                if (offy >= 0) {
                    return;
                }

                offy = 30 + 2 * offy;
            } else {
                offy = 0;
                offx = pt.x - r.x;
                if (offx < 10) {
                    offx = -10;
                } else {
                    if (offx <= r.width - 10) {
                        return;
                    }

                    offx = 10;
                }
            }
        }

        JViewport vp = (JViewport) view.getParent();
        Point  pt1 = vp.getViewPosition();
        int y = pt1.y;
        y += offy;
        int x = pt1.x;
        x += offx;
        // The new position is clamped between 0 and the view size minus the viewport size on each
        // axis.
        if (y <= 0) {
            y = 0;
        } else {
            int maxy = view.getHeight() - vp.getHeight();
            if (y > maxy) {
                y = maxy;
            }
        }

        if (x <= 0) {
            x = 0;
        } else {
            int maxx = view.getWidth() - vp.getWidth();
            if (x > maxx) {
                x = maxx;
            }
        }

        // The viewport is set only when the position actually changed.
        if (pt1.y != y || pt1.x != x) {
            pt1.y = y;
            pt1.x = x;
            vp.setViewPosition(pt1);
        }

    }

    @Override
    public Rectangle getDragBounds() {
        return new Rectangle(0, 0, this.getWidth(), this.getHeight());
    }

    @Override
    public void clearDrag() {
    }

    @Override
    public void resetDrag() {
    }

    @Override
    public void setDragAction(int action) {
    }

    @Override
    public boolean canDrop(DragDropHandler src, DragDropHandler oe) {
        return false;
    }

    /**
     * Runs after any drag ends. It clears the drag flags and returns the editor and its layout
     * panel to normal interaction. The read-only hint is cleared only for DndManager state 1152.
     */
    @Override
    public void onDragEnd(DragSourceDropEvent dsde) {
        this.dropFlags = 0;
        this.document.setInteractive(true);
        this.document.getLayout().getPanel().setEnabled(false);
        this.document.getLayout().getPanel().setVisible(false);
        if (DndManager.state == 1152) {
            this.document.setReadOnlyHint(false);
        }

        this.document.setDragMode(false);
        this.document.getLayout().getPanel().getCanvas().setLocked(false);
        this.document.getCaret().clearEdit();
        this.document.clearTransientState();
        ((ShapeMouseHandler) this.document.getLayout().getMouseHandler()).setDragging(false);
        this.document.getLayout().clearState();
        this.document.getLayout().getHandler().flush();
        DragSession.reset(null, null);
    }

    /**
     * Sets the move bit for any user action other than 2 and clears it for 2.
     */
    @Override
    public void onDragMotion(DragSourceDragEvent dsde) {
        if (dsde.getUserAction() != 2) {
            this.dropFlags |= this.FLAG_MOVE;
        } else {
            this.dropFlags &= ~this.FLAG_MOVE;
        }

    }


    /**
     * Answers drag-manager queries by the low byte of actionId: 8 and 19 return this panel. For 3,
     * it returns the panel when the drop is rejected and param1 is another object, or when param1
     * is null and message 768 returns null. Any other id returns null.
     */
    @Override
    public Object dispatch(int actionId, Object param1, Object param2) {
        switch ((byte) actionId) {
            case 3:
                if ((this.dropFlags & 0x10) != 0 && param1 != this || param1 == null && DndManager.dispatchMessage(768, null, null) == null) {
                    return this;
                }
                return null;
            case 8:
                return this;
            case 19:
                return this;
            default:
                return null;
        }
    }

    // 查找输入框中的匹配项
    private Vector getSearchMatches() {
        // Reads the current search panel's matches, stored as start and end pairs, and returns
        // only the starts: [10, 14, 30, 35] gives [10, 30]. It returns null, and resets the
        // cleared flag, when there are no matches, the paused label shows, the panel was cleared
        // or the search text is empty. The last DocumentPanel's search panel is kept in
        // searchPanel.
        CallbackHandler panel = this.host.getCurrentHandler();
        if (panel instanceof DocumentPanel) {
            this.searchPanel = ((DocumentPanel) panel).getSearchPanel();
        }

        Vector vector = this.searchPanel.getMatches();
        ELabel pauseText = this.searchPanel.getPausedLabel();
        Object unusedRef = null;
        String contents = this.searchPanel.searchField.getText();
        if (vector == null || pauseText.isVisible() || this.searchPanel.cleared || contents.equals("")) {
            this.searchPanel.setCleared(false);
            return null;
        } else {
            Vector ofsets = new Vector(vector.size());

            for (int i = 0; i < vector.size(); i += 2) {
                ofsets.add(i / 2, (Long) vector.get(i));
            }

            return ofsets;
        }
    }

    /**
     * Releases everything this panel holds, including disposing the editor and closing the model,
     * whereas willBeRemoved only detaches. The scroll pane, drag support and paragraph index list
     * are dropped too, and Swing state is cleared last through clearComponent.
     */
    public void releaseAll() {
        if (this.document != null) {
            this.document.dispose();
            this.document = null;
        }

        if (this.model != null) {
            this.model.close();
            this.model = null;
        }

        if (this.rowTree != null) {
            this.rowTree.dispose();
            this.rowTree = null;
        }

        if (this.styleProvider != null) {
            this.styleProvider.clearState();
            this.styleProvider = null;
        }

        if (this.lineList != null) {
            this.lineList.release();
            this.lineList = null;
        }

        if (this.layoutEngine != null) {
            this.layoutEngine.release();
            this.layoutEngine = null;
        }

        if (this.renderContext != null) {
            this.renderContext.clearEffects();
            this.renderContext = null;
        }

        if (this.renderState != null) {
            this.renderState.clearRefs();
            this.renderState = null;
        }

        if (this.paintState != null) {
            this.paintState.clearAll();
            this.paintState = null;
        }

        if (this.scrollPane != null) {
            this.scrollPane = null;
        }

        if (this.selectionBits != null) {
            this.selectionBits.release();
            this.selectionBits = null;
        }

        if (this.dndSupport != null) {
            this.dndSupport.dispose();
            this.dndSupport = null;
        }

        if (this.transferData != null) {
            this.transferData = null;
        }

        if (this.markedNodes != null) {
            this.markedNodes.clear();
            this.markedNodes = null;
        }

        if (this.scrollPane != null) {
            this.scrollPane = null;
        }

        EBeanUtilities.clearComponent(this);
    }
}
