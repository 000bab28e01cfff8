/*
 * Lays out the rows of a text frame inside an available box, moves the frame around floating
 * elements, and when the rows exceed the height picks a break and moves the overflow into a
 * continuation frame. Most entry points copy their arguments into per-call fields, derive geometry
 * with initState and initBounds, lay out, then clear the fields with dispose. In placeLine,
 * layoutRows fills rows until one overflows, applyWrap and findFreeSpace shift the frame, fitRows
 * recounts the rows, breakLines, tryBreak and splitAtAnchor choose placementMode and detach rows,
 * and finishFrame writes height and position. Fields such as availableBox, resultBox, usedHeight,
 * anchorItem and placementMode hold only between initBounds and dispose, so helpers must run in
 * that order within one pass.
 */
package app.layout.flow;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.attrs.CellFormat;
import app.barcode.ShapeLayoutUtil;
import app.border2.CellMetrics;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.field.FieldService;
import app.layout.page.LineSegment;
import app.layout.page.LineStyle;
import app.layout.page.ObjectStyle;
import app.layout.page.RunAttr;
import app.layout.page.ShapeNode;
import app.layout.pagestate.FlowCell;
import app.layout.pagestate.FlowItem;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateFactory;
import app.layout.pagestate.TextFlow;
import app.doc.model.DocumentModel;
import app.model.doc.DocumentRef;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.layout.page.ContainerNode;
import app.geom.render.LayoutNode;
import app.shape.draw.ShapeUtil;
import app.sheet.edit4.ParaLayout;
import app.sheet.edit4.RangeEditor;
import app.style2.AttrStyleManager;
import app.style2.RangeCheck;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowUtil;
import app.text.layout3.FreeSpan;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.RegionNode;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A single instance is reused across layout passes: each pass overwrites the per-call fields below
 * and dispose returns most of them to neutral values, so nothing read from them after a pass ends
 * can be relied on.
 */
public class TextWrapLayouter extends LineLayouter implements PageStateFactory
{
    private static final int MAX_SIZE = Integer.MAX_VALUE >> 1;
    private static final byte STATE_UNSET = -1;
    private static final byte STATE_INITIAL = 0x0;
    private static final byte STATE_FIRST = 0x1;
    private static final byte STATE_SECOND = 0x2;
    private static final byte STATE_THIRD = 0x3;
    private static final byte STATE_FOURTH = 0x4;
    private static final byte STATE_FIFTH = 0x5;
    private static final byte STATE_SIXTH = 0x6;
    private static final byte STATE_SEVENTH = 0x7;
    private static final byte STATE_EIGHTH = 0x8;
    
    /**
     * Extra height added in initBounds to a frozen (flag bit 20) frame outside editor mode when
     * the frame is not anchored and its aO() is null.
     */
    private static final float EXTRA_GAP_PT = 500.0F;
    /**
     * Width caps applied in initBounds to a text-box container (kind 18) whose requested width
     * exceeds 2.14748365E9 while env.ba(styleInfo) holds; SMALL_MAX_WIDTH is used when cursor.C is
     * 2, LARGE_MAX_WIDTH otherwise.
     */
    private static final float LARGE_MAX_WIDTH = 18432.0F;
    private static final float SMALL_MAX_WIDTH = 1000.0F;
    
    /**
     * When true, relayoutFrame returns false at once unless the calling thread already holds
     * layoutLock.
     */
    private boolean paused = false;
    /**
     * Monitor taken by createPageState, breakFrame, layoutPrimary, layoutFloating and
     * relayoutFrame, which all write the same per-pass fields.
     */
    private Object layoutLock = new Object();
    
    /**
     * Set false by layoutRowSimple and true by layoutRowFull, so it records which row routine ran
     * last; fitRows reads it as its chainedRows flag and splitRow passes it on to the box-moving
     * helpers.
     */
    boolean reverse = false;
    /**
     * Values from LayoutCalc.G for codes 2 and 3 of the line style, handed to each row that
     * reports bC() before it is laid out.
     */
    private float spaceBefore;
    private float spaceAfter;
    /**
     * Row kept at the bottom of the frame after splitAtAnchor; tryBreak settles its height with
     * adjustBreakRow unless it is type 31.
     */
    private LayoutRow lastPlaced;
    /**
     * Guards the aL branch of prepareFrame so env.T runs there only once per pass; createNode
     * clears it when wrap-around is off.
     */
    boolean redrawNeeded = false;
    /**
     * True only while a lead box built by updateLeadBox exists; breakMain then places lead boxes
     * and objects from their cached layout.
     */
    private boolean chained = false;
    /**
     * Box at which breakRowItems found a break position; breakContinuation handles that box on its
     * own path. Reset at the start of layoutRows and in dispose.
     */
    private ContainerBox stopItem;
    private boolean wrapAround;
    /**
     * 0 places boxes from the row's left edge rightward, 1 from the row width leftward; set in
     * initState from the layout's af().a1().
     */
    private short direction;
    private boolean allowSplit;
    private boolean keepTogether;
    private boolean frozen;
    private boolean floatingOnly;
    private PageState owner5;
    /**
     * Computed in initBounds from aL(), wrapAround and flag 7; enables chain relayout in
     * createNode and changes how type-33 boxes and forced breaks are handled.
     */
    private boolean suppressed;
    /**
     * Start indent from startIndent, passed to positionRow for every row.
     */
    float offsetBase;
    /**
     * Mode 6 or 7 chosen by moveBoxToNext that replaces placementMode in adjustBreakRow; -1 means
     * no override.
     */
    private byte forcedMode;
    /**
     * Taken from the row's cG() in moveRowBoxes; while set, moveBoxToNext switches to mode 6 or 7.
     */
    private boolean skipPending;
    private boolean isSpecialFlow;
    private boolean needsRedo = false;
    /**
     * Outcome of a pass: a new continuation frame, the frame itself when it must move as a whole,
     * or null when everything fit.
     */
    private TextFrame resultLine = null;
    /**
     * When false, fitRows and layoutRows measure against a very large height and tryBreak skips
     * the placement search.
     */
    private boolean bounded = false;
    /**
     * The frame's bK() line, read in initBounds; its af() style becomes styleInfo.
     */
    private ShapeNode lineInfo;
    /**
     * Style of the anchor row's bc(), refreshed by tryBreak for every break decision.
     */
    private LineStyle snapInfo;
    boolean pendingSkip = false;
    private ObjectStyle styleInfo;
    /**
     * Room offered to the frame, set in initBounds; findFreeSpace searches inside it.
     */
    private Bounds availableBox = new Bounds();
    /**
     * Room actually chosen after wrapping; starts equal to availableBox and is stored on the frame
     * by finishFrame.
     */
    private Bounds resultBox = new Bounds();
    /**
     * Row at which the frame overflows, set by layoutRows, fitRows or breakFrame; tryBreak splits
     * the frame there.
     */
    private LayoutRow anchorItem;
    /**
     * When true, leading type-31 rows above the filler are reserved and counted by
     * leadingRowsHeight.
     */
    private boolean checkOverflow;
    /**
     * Height still free below the rows laid so far; reduced as rows are added.
     */
    private float remainingSpace;
    /**
     * Set by updateBlocked; a blocked row is not allowed to split.
     */
    private boolean blocked;
    /**
     * Break decision used by splitAtAnchor, adjustBreakRow and moveBoxToNext; 3 defers the whole
     * frame and -1 means none chosen yet.
     */
    private byte placementMode;
    private CellMetrics itemList;
    /**
     * Gap between rows, clamped in initBounds; rowGap adds half of it when spacing is on.
     */
    private float gapSize;
    /**
     * Height used from the top of the frame, starting at the top padding and growing with each
     * laid row.
     */
    private float usedHeight;
    /**
     * Set by breakRowBoxes when no box of a row can break; tryBreak then switches to mode 4.
     */
    private boolean stalled;
    private boolean hasSpacing;
    /**
     * True when the anchor row is the first item or has no row above it; the placement helpers
     * return false for such a row when it can neither split nor continue.
     */
    private boolean isLast;
    /**
     * Gap reserved below the row last checked, kept from rowGap between comparisons.
     */
    private float reserved;
    
    
    public TextWrapLayouter(final TableLayout env) {
        super(env);
    }
    
    /**
     * Only affects relayoutFrame, which checks the flag before taking layoutLock.
     */
    protected void setPaused(final boolean paused) {
        this.paused = paused;
    }
    
    /**
     * Handles only frame nodes of type 4 and returns null for any other node. Unless flag bit 20
     * is set or form.bQ() holds, the incoming bounds are first narrowed through FlowUtil.U when
     * controlType is 2 and ss.K holds. A frame needing no special placement and no elements is
     * returned as frame.aO() without layout; otherwise the layouter is configured and createNode
     * does the work. The node itself comes back unchanged when its bounds collapse to zero height
     * and cannot be given half the height instead.
     */
    @Override
    public LayoutNode createPageState(final DocumentModel doc, final CharStyle cs, final ParaStyle pf, final ShapeStyle ss, final LayoutNode node, final Vector objs, final Vector forms, float x, float y, float width, float height, final boolean updateNow, final int flags, final short controlType) {
        // Every per-call field is written below and reset by createNode's dispose, so the whole
        // call runs under layoutLock to keep concurrent passes from mixing state.
        synchronized (this.layoutLock) {
            boolean halveHeight = false;
            LayoutNode newItem = null;
            // Bit 27 is forced on for everything passed on from here, while bit 20 (preLayoutFlow)
            // disables both the bounds narrowing and the shortcut that skips layout.
            final int pbFlag = FlagUtil.set(flags, 27, true);
            final boolean preLayoutFlow = FlagUtil.isSet(pbFlag, 20);
            if (node.getType() == 4) {
                final TextFrame form = (TextFrame)node;
                if (!preLayoutFlow && !form.bQ()) {
                    if (controlType == 2) {
                        if (ss.K) {
                            final int control = doc.at().le((DocumentRef)doc);
                            final boolean isListPara = pf != null && pf.A <= 1 && !cs.l;
                            final boolean isInit = FlagUtil.isSet(pbFlag, 4);
                            final boolean applyVPatch = FlagUtil.isSet(pbFlag, 8);
                            final Rectangle2D.Float bounds = FlowUtil.U(form, node.y(doc), node.z(doc), x, y, width, height, isInit || !isListPara, applyVPatch);
                            // A zero-height result outside init (bit 4) and patch (bit 8) mode is
                            // rescued only when control is below 15, ypos (pf.l less the anchor's
                            // b7() and b8()) lies within y + height, and LayoutUtils.e6 accepts
                            // the node; otherwise the node is returned untouched. A rescued frame
                            // gets half the incoming height, e.g. 40 becomes 20, and halveHeight
                            // later resets cR on the previous frame.
                            if (!isInit && !applyVPatch && bounds.height <= 0.0F) {
                                float ypos = pf.l;
                                final Anchor anchor2 = LayoutUtils.aU(node);
                                if (anchor2 != null) {
                                    ypos -= anchor2.b7() + anchor2.b8();
                                }
                                if (control >= 15 || !(ypos <= y + height) || !LayoutUtils.e6(node)) {
                                    return node;
                                }
                                halveHeight = true;
                                bounds.height = height / 2.0F;
                            }
                            x = bounds.x;
                            y = bounds.y;
                            width = bounds.width;
                            height = bounds.height;
                            // fitLimit is pf.l less pf.a and pf.b; with control 14, a negative y,
                            // no df, a type-4 bJ and a bottom edge reaching fitLimit, the height
                            // is halved from bounds.height, so a frame already halved above ends
                            // at a quarter of the incoming height.
                            final float fitLimit = pf.l - pf.a - pf.b;
                            if (control == 14 && y < 0.0F && !form.df && fitLimit <= y + height && form.bJ != null && form.bJ.ak() == 4) {
                                height = bounds.height / 2.0F;
                            }
                        }
                    }
                    else if (controlType == 0 || controlType == 1) {
                        final ContainerNode container = node.ap();
                        if ((container == null || container.ak() != 47) && pf.K != 2) {
                            width = Math.min(height, height);
                        }
                    }
                }
                this.frame = (TextFrame)node;
                // Fast path: with no placement work and no floating elements the frame only gets
                // e1() and ad(false) and its existing aO() result is returned without any row
                // layout.
                if (!preLayoutFlow && !this.needsSpecialPlacement(this.frame, x, y, width, height) && (objs == null || objs.size() < 1)) {
                    this.frame.e1();
                    this.frame.ad(false);
                    return this.frame.aO();
                }
                // When doc is null the current document is kept, and only if none exists is it
                // taken from form.aM().l().
                node.aj((short)2);
                if (doc != null) {
                    this.setDocument(doc);
                }
                else if (this.document == null) {
                    this.setDocument(form.aM().l());
                }
                this.setCursor(cs);
                this.setFrame(pf);
                this.setShapeStyle(ss);
                this.setUpdateNow(updateNow);
                // Bit 9 is cleared only in the flags stored for this pass; the local pbFlag keeps
                // it as given.
                this.setFlags(FlagUtil.set(pbFlag, 9, false));
                this.setElements(objs);
                // createNode receives the narrowed bounds and the original node as prev; it does
                // not read the two positions, so 0 is passed for both.
                newItem = this.createNode(x, y, width, height, 0L, 0L, node);
                final LayoutNode previous = node.ag();
                // When the frame had to be halved and layout produced a result, the previous
                // frame's cR is reset to 0.
                if (newItem != null && halveHeight && previous != null) {
                    ((TextFrame)previous).cR(0);
                }
            }
            return newItem;
        }
    }
    
    /**
     * Lays out prev as a frame and returns what broke off: a new continuation frame when rows
     * overflowed and were split, prev itself when the whole frame must move on, or null when
     * everything fit. Non-frame nodes, and heights of 0 or less while bit 20 is set, return null
     * without work. The steps run in a fixed order: initState, the suspended check, the bQ
     * shortcut to layoutLeaf, initBounds, an optional chain relayout, placeLine, then clearing the
     * frame's transient flags and dispose.
     */
    @Override
    public LayoutNode createNode(final float x, final float y, final float width, final float height, final long startPos, final long endPos, final LayoutNode prev) {
        if (prev != null && prev.getType() == 4 && (!(height <= 0.0f) || !FlagUtil.isSet(this.layoutFlags, 20))) {
            this.frame = (TextFrame)prev;
            this.setFrame(this.frame);
            this.initState();
            // A suspended frame is handed back to env by isSuspendedLine and no rows are laid out.
            if (this.isSuspendedLine()) {
                return null;
            }
            // bQ frames with env flag 11 are laid out in full by layoutLeaf without break
            // handling, and that result is returned directly.
            if (this.frame.bQ() && this.env.P(11)) {
                return this.layoutLeaf(x, y, width, height);
            }
            // topOffset nudges the frame down for documents whose ck().Y is 1 when EditorHelper.bk
            // rejects the start offset: a type-3 shape two positions before the start adds 3,
            // otherwise a bQ frame at owner.aN() of exactly 1 adds 0.4, so y 100 becomes 103 or
            // 100.4.
            float topOffset = y;
            if (this.owner.getDocument().ck() != null && this.owner.getDocument().ck().Y == 1 && !EditorHelper.bk(prev.y(this.owner.getDocument()))) {
                // The offset is checked against zero because a frame starting at position 0 or 1
                // has no object two positions earlier.
                final long spos = prev.y(this.owner.getDocument()) - 2L;
                final ISolidObject shape = spos >= 0L ? ShapeLayoutUtil.I(this.owner.getDocument(), spos) : null;
                if (shape != null && shape.getObjectType() == 3) {
                    topOffset += 3.0f;
                }
                else if (this.owner.aN() == 1.0f && this.frame.bQ()) {
                    topOffset += 0.4f;
                }
            }
            // topOffset only affects this first initBounds; a successful chain relayout below
            // rebuilds the bounds from the original y.
            this.initBounds(x, topOffset, width, height);
            boolean canRun = true;
            boolean canWrap = true;
            // A suppressed frame inside a chain whose head is elsewhere first re-lays the earlier
            // frames of the chain; canWrap becomes false so prepareFrame is not asked to call
            // env.T for this frame.
            if (this.suppressed && this.needsChainLayout(this.frame)) {
                canRun = this.relayoutChain();
                canWrap = false;
                if (canRun) {
                    // relayoutChain ran initBounds for other frames and left the boxes and style
                    // fields describing them, so they are rebuilt for this frame before placeLine.
                    this.initBounds(x, y, width, height);
                }
                else {
                    // If the chain never reached this frame, placeLine is skipped and the pass
                    // reports that nothing broke off.
                    this.resultLine = null;
                }
            }
            if (canRun) {
                this.placeLine(canWrap, false, width, this.pageState);
            }
            // Nothing broke off, so frame.O() is called on the whole frame.
            if (this.resultLine == null) {
                this.frame.O();
            }
            // env learns the wrap-around flag only when nothing broke off or the style is
            // anchored, and never for suppressed frames; redrawNeeded is dropped when wrap-around
            // is off.
            if ((this.resultLine == null || this.anchoredStyle) && !this.suppressed) {
                this.env.b7(this.wrapAround);
                if (!this.wrapAround) {
                    this.redrawNeeded = false;
                }
            }
            // The result is captured before dispose, which sets resultLine back to null.
            final TextFrame result = this.resultLine;
            this.frame.aT(false);
            this.frame.dC(false);
            this.frame.dD(false);
            this.frame.aV(false);
            this.dispose();
            return result;
        }
        return null;
    }
    
    /**
     * True when the layout's aa() carries flag 28, when the frame is bQ, or when the frame's type
     * bits equal one of the two values initBounds treats as anchoredStyle; otherwise target.e2
     * decides from the requested bounds. createPageState skips row layout when this is false and
     * there are no elements.
     */
    private boolean needsSpecialPlacement(final TextFrame target, final float x, final float y, final float width, final float height) {
        if (target.aM().aa() != null && (target.aM().aa().b5(28) || target.bQ())) {
            return true;
        }
        final long style = TextEditUtil.getTypeBits(target.A(null));
        if (style == 1152921504606846976L || style == 2305843009213693952L) {
            return true;
        }
        return target.e2(x, y, width, height);
    }
    
    /**
     * Requires both bQ and env.aH flag 19; only then is env.bd given the frame with env.aH.az, and
     * createNode aborts the pass on true.
     */
    private boolean isSuspendedLine() {
        final boolean isSuspended = this.frame.bQ() && this.env.aH.b5(19);
        if (isSuspended) {
            this.env.bd(this.frame, false, this.env.aH.az);
        }
        return isSuspended;
    }
    
    /**
     * Binds the layouter to the layout of a PageState before a pass driven elsewhere: when rt.ah()
     * holds the root becomes rt.aM().c(), env becomes that root's TableLayout and receives
     * bd(root, false, 0), and dispose then clears the per-call fields.
     */
    protected synchronized void beginLayout(final DocumentModel doc, final CharStyle cs, final ParaStyle pf, final boolean updateNow, final int flags, final PageState rt) {
        this.setUpdateNow(updateNow);
        this.setFlags(flags);
        this.setDocument(doc);
        this.setCursor(cs);
        this.setFrame(pf);
        PageState root = rt;
        if (root.ah()) {
            root = root.aM().c();
        }
        this.env = (TableLayout)root.aM();
        this.env.bd(root, false, 0.0f);
        this.dispose();
    }
    
    /**
     * Decides whether the floating elements overlap the frame's text and, if so, searches downward
     * for free room, writing the chosen area to resultBox and the vertical skip to frame.I().
     * Returns true when the search set resultBox. Nothing happens under env.g() or for frozen
     * non-bQ frames; without flag 3 or without elements the skip is set to 0 and false is returned
     * with resultBox untouched.
     */
    private boolean findFreeSpace(final boolean useFullHeight) {
        boolean allowShapeOverlap = false;
        if (!this.env.g() && (!this.frozen || this.frame.bQ())) {
            if (!(FlagUtil.isSet(this.layoutFlags, 3) && this.elements.size() > 0)) {
                this.frame.I(0.0f);
                return false;
            }
            // With env.d() both sides of each row's text rectangle are narrowed by env.e() plus
            // half the frame's padding on that side, e.g. e() 2 and padding 6 give 5.
            float fL = 0.0f;
            float fR = 0.0f;
            final float fE = this.env.e();
            if (this.env.d()) {
                fL = fE + this.frame.getPadding((byte)0) / 2.0f;
                fR = fE + this.frame.getPadding((byte)1) / 2.0f;
            }
            final float savex = this.frame.bP();
            // Only in direction 0 is each element tested on its own against the rows; direction 1
            // goes straight to the search below.
            if (this.direction == 0) {
                final int count = this.elements.size();
                final Vector frList = new Vector<>();
                for (int i = 0; i < count; ++i) {
                    frList.clear();
                    frList.add(this.elements.get(i));
                    // LayoutCalc.M gets a one-element list so each element's bounds are measured
                    // separately; a null result skips that element.
                    final Bounds bb = LayoutCalc.M(frList, true);
                    if (bb != null) {
                        final float savec = this.frame.c();
                        // The frame is moved to its aligned x just for this test, and the saved
                        // c() is written back after the rows were compared.
                        this.frame.ar(this.alignedX(this.horizontalAlign(), this.availableBox));
                        if (!this.frame.bQ()) {
                            final Bounds temp = DrawObjectFactory.defaultInstance();
                            final Bounds rb = LayoutUtils.q(this.frame, temp);
                            // For non-bQ frames the element box is shifted by how far
                            // LayoutUtils.q's rectangle sits from the frame origin, then both are
                            // made frame-relative.
                            bb.a(bb.x - (rb.c() - this.frame.c()), bb.y - (rb.d() - this.frame.d()), bb.e(), bb.f());
                            rb.v();
                        }
                        bb.a(bb.x - this.frame.c(), bb.y - this.frame.d(), bb.width, bb.height);
                        final Bounds bbText = DrawObjectFactory.defaultInstance();
                        for (LayoutNode finder = this.frame.getFirst(); finder != null; finder = finder.getNext()) {
                            // Each row's rectangle starts fL to the right of the row, less savex,
                            // and loses 12 plus fL and fR from its width, plus savex back. The
                            // anchor row is stretched to the full available height, and the scan
                            // stops after it since later rows cannot affect the break.
                            bbText.a(finder.a7((byte)0) + fL - savex, finder.a7((byte)1), finder.a6((byte)0) - 12.0f - fL - fR + savex, finder.a6((byte)1));
                            if (finder == this.anchorItem) {
                                bbText.height = this.availableBox.height;
                            }
                            if (bbText.b(bb)) {
                                allowShapeOverlap = true;
                                break;
                            }
                            if (finder == this.anchorItem) {
                                break;
                            }
                        }
                        this.frame.ar(savec);
                        bbText.v();
                        bb.v();
                        if (allowShapeOverlap) {
                            break;
                        }
                    }
                }
                // No element touched the text up to the anchor row, so the frame keeps its place:
                // no skip, resultBox equals availableBox, and false is returned.
                frList.clear();
                if (!allowShapeOverlap) {
                    this.frame.I(0.0f);
                    this.resultBox.a(this.availableBox.x, this.availableBox.y, this.availableBox.width, this.availableBox.height);
                    return allowShapeOverlap;
                }
            }
            float vspace = 0.0f;
            FreeSpan bestBounds = null;
            float targetX = this.availableBox.x;
            float bestY = this.availableBox.y;
            float bestH = this.availableBox.height;
            float bestW = this.availableBox.width;
            // The search height is the frame's own height less 0.001 unless useFullHeight asks for
            // the full available height, which placeLine requests when the rows already overflow.
            final float maxSpace = this.frame.getHeight() - 0.001f;
            final float finalY = useFullHeight ? this.availableBox.height : maxSpace;
            final float savex2 = targetX;
            final float savey = bestY;
            final float savew = bestW;
            // The original top, x and width are kept so the fallback below can return to them.
            final float saveWW = this.frame.d();
            final float savep = this.frame.e() + savex;
            boolean sc = true;
            float vOffsetLocked = 0.0f;
            // Each round asks FlowUtil.a for a chain of free spans at bestY. A last span with j 0
            // ends the round with its g as the step; in direction 0 a span whose j reaches savep
            // less hiddenHeight, fL and fR is accepted and targetX moves by its h. Otherwise the
            // search moves down by the smaller of the frame height and the smallest g: height 30
            // and smallest g 12 move bestY by 12, shrink bestH by 12 and move the frame along.
            while (bestBounds == null) {
                bestBounds = FlowUtil.a(this.document, this.frame, 0, targetX, bestY, bestW, finalY, this.elements);
                if (bestBounds != null) {
                    sc = false;
                    float mimSpace = 1.07374182E9f;
                    for (; bestBounds != null; bestBounds = bestBounds.v) {
                        if (bestBounds.v == null && bestBounds.j == 0.0f) {
                            mimSpace = bestBounds.g;
                            bestBounds = null;
                            break;
                        }
                        if (this.direction == 0) {
                            float hiddenHeight = 0.0f;
                            if (bestBounds.c() == this.availableBox.x) {
                                // hiddenHeight relaxes the width test for a span starting at the
                                // left of the available box: env.o() plus env.p() when env.bO()
                                // holds, less savex.
                                if (this.env.bO()) {
                                    hiddenHeight = this.env.o() + this.env.p();
                                }
                                hiddenHeight -= savex;
                            }
                            if (bestBounds.j >= savep - hiddenHeight - fL - fR) {
                                targetX += bestBounds.h;
                                break;
                            }
                        }
                        mimSpace = Math.min(bestBounds.g, mimSpace);
                    }
                    if (bestBounds != null) {
                        break;
                    }
                    // The step is capped at the frame height so the search never jumps past more
                    // than one frame height at a time.
                    final float cp = Math.min(this.frame.getHeight(), mimSpace);
                    bestY += cp;
                    bestH -= cp;
                    vspace += cp;
                    this.frame.as(this.frame.d() + cp);
                    continue;
                }
                // FlowUtil found no more spans. sc is still true only when the very first query
                // returned null, in which case nothing is written and false is returned.
                if (!sc) {
                    // If at least half the available height remains below the skipped area it is
                    // used; otherwise the larger of the area below all wrapped elements and the
                    // clipped embedded area from LayoutCalc.N wins, resetting x and width.
                    // Example: saveWW 10, wrap bottom 80, bestH 40 of 100: downSpace 70 beats 40,
                    // so bestY returns to the start and vspace becomes 0.
                    if (bestH >= this.availableBox.height / 2.0f) {
                        allowShapeOverlap = true;
                        this.resultBox.a(targetX, bestY, bestW, bestH);
                    }
                    else {
                        this.frame.as(saveWW);
                        final Bounds wrapBox = LayoutCalc.M(this.elements, true);
                        float downMax;
                        // For non-bQ frames the top comes from LayoutUtils.q's rectangle, and
                        // vOffsetLocked keeps the difference so the embedded element's top is
                        // compared on the same basis.
                        if (this.frame.bQ()) {
                            downMax = saveWW;
                        }
                        else {
                            final Bounds fb = DrawObjectFactory.defaultInstance();
                            final Bounds rb2 = LayoutUtils.q(this.frame, fb);
                            downMax = rb2.d();
                            rb2.v();
                            vOffsetLocked = downMax - saveWW;
                        }
                        float downSpace = wrapBox.d() - downMax;
                        if (downSpace > bestH) {
                            bestH = downSpace;
                            bestY = savey;
                            bestW = savew;
                            targetX = savex2;
                            vspace = 0.0f;
                        }
                        else {
                            downSpace = bestH;
                        }
                        final Bounds emb = LayoutCalc.N(this.elements);
                        if (emb != null) {
                            float embTop = emb.y - vOffsetLocked;
                            float embH = emb.height;
                            // An embedded element starting above the frame top is clipped to it,
                            // e.g. top 5 and height 30 with saveWW 10 become top 10 and height 25,
                            // and it wins only when taller than downSpace.
                            if (embTop < saveWW) {
                                embH -= saveWW - embTop;
                                embTop = saveWW;
                            }
                            if (downSpace < embH) {
                                bestY = embTop;
                                bestW = savew;
                                targetX = savex2;
                                bestH = embH;
                                vspace = bestY - saveWW;
                            }
                        }
                        allowShapeOverlap = true;
                        this.resultBox.a(targetX, bestY, bestW, bestH);
                    }
                }
                break;
            }
            // An accepted span keeps the searched y and height but narrows the width to the span's
            // j.
            if (bestBounds != null) {
                allowShapeOverlap = true;
                this.resultBox.a(targetX, bestY, bestBounds.j, bestH);
            }
            // The total distance moved down is stored on the frame even when it is 0.
            this.frame.I(vspace);
            return allowShapeOverlap;
        }
        return allowShapeOverlap;
    }
    
    /**
     * Lays out the frame's rows in availableBox, wraps around floats and decides on a break,
     * leaving the outcome in resultLine. Early returns set resultLine to the frame when the whole
     * frame has to move, or leave it null when nothing was laid out; the normal path ends in
     * finishFrame. fromChain is true only from relayoutStub, where the stored wrap result is
     * reused instead of searching again.
     */
    private void placeLine(final boolean lineSpecial, final boolean fromChain, final float fullWidth, final ParaStyle pf) {
        // duringInit reads env flag 8 once and is passed to prepareFrame and updateLeadBox so both
        // see the same value.
        final boolean duringInit = this.env.b5(8);
        this.prepareFrame(lineSpecial, fullWidth, duringInit);
        this.env.V(this.frame);
        // placementMode and resultLine start cleared so values from an earlier pass cannot reach
        // the break decision.
        this.placementMode = -1;
        this.resultLine = null;
        this.updateLeadBox(duringInit, this.document);
        this.updateFrameWidth();
        // adjW keeps the room before the adjustment below, so the whole-frame test further down
        // compares against the original room.
        final float adjW = this.remainingSpace;
        // endpos is the frame's bI start less 2, where an object of the previous frame is looked
        // up.
        final long endpos = this.frame.bI.A() - 2L;
        final ShapeNode objectinfo = CursorFinder.T(this.docContext(), endpos);
        final WpDocument wpDoc = (WpDocument)this.docContext();
        // When this frame's bI and the object at endpos both satisfy ah(), the document's ft()
        // holds and neither allows overlap, remainingSpace shrinks by the previous frame's height
        // less 4, e.g. 24 removes 20.
        if (this.frame.bI.ah() && objectinfo != null && objectinfo.ah() && wpDoc != null && wpDoc.ft() && !this.frame.bI.isAllowOverlap() && !objectinfo.isAllowOverlap()) {
            final TextFrame uobj = (TextFrame)TableHelper.h(this.owner, endpos);
            if (uobj != null) {
                this.remainingSpace -= uobj.getHeight() - 4.0f;
            }
        }
        // fills is true when layoutRows stopped because a row did not fit.
        boolean fills = this.layoutRows(this.remainingSpace, pf);
        // Rows that fit still count as overflowing when the last row is type 28 with an h() style
        // and cA(), the cursor is type 11 with l set, lineInfo.H() is 0, and the row's y plus the
        // frame's d() lies past fitLimit, which is pf.l less pf.a, pf.f and pf.g.
        if (!fills && this.frame.a4() != null && this.frame.a4().ak() == 28 && this.lineInfo.H() == 0.0f && this.cursor.G == 11 && this.cursor.l && this.frame.bI.af().C()) {
            final LayoutRow rowBefore = (LayoutRow)this.frame.a4();
            final float fitLimit = pf.l - pf.a - pf.f - pf.g;
            final float rowBottom = rowBefore.getY() + this.frame.d();
            if (rowBefore.t_2.c().h() && rowBefore.cA() && rowBottom > fitLimit) {
                fills = true;
            }
        }
        // Nothing was laid out and dZ holds: the pass ends with resultLine still null.
        if (!fills && this.frame.getFirst() == null && this.frame.dZ()) {
            return;
        }
        final LayoutNode firstItem = this.frame.getFirst();
        final LayoutRow longRow = firstItem != null && firstItem.getType() == 28 ? (LayoutRow)firstItem : null;
        final LineStyle longStyle = longRow != null && longRow.bc() != null ? longRow.bc().c() : null;
        final CellFormat cellFormat = this.document.at();
        final int control = cellFormat.le((DocumentRef)this.document);
        // wrapable holds when the frame has no W() and both env.g() and b6 are off; with a W() it
        // is true for control 11 and !c7() otherwise.
        boolean wrapable = this.frame != null && this.frame.W() == null ? !this.env.g() && this.frame.b6 == null : true;
        if (control != 11) {
            wrapable = this.frame != null && this.frame.W() == null ? !this.env.g() && this.frame.b6 == null : !this.frame.c7();
        }
        // The first row's style needs more height than the original room while that room is
        // positive, smaller than the parent's height and the parent is not type 29: the frame
        // moves as a whole. Example: adjW 15 and a style f() of 20 give resultLine = frame.
        if (fills && longStyle != null && longStyle.f() > adjW && adjW > 0.0f && wrapable && adjW < this.frame.getParent().getHeight() && this.frame.getParent().getType() != 29) {
            this.resultLine = this.frame;
            return;
        }
        // The provisional height is the full available height when rows overflow, else the used
        // height plus bottom padding and bottomSpacing.
        this.setFrameHeight(fills);
        // applyWrap runs after the rows exist because findFreeSpace compares the elements with the
        // laid rows; when it moved the frame, fitRows recounts which rows fit in resultBox and may
        // change fills either way.
        final boolean floats = this.applyWrap(fromChain, fills);
        if (floats) {
            fills = this.fitRows(this.reverse, this.anchorItem, this.remainingSpace, pf);
        }
        // breakLines is reached only when something overflows; it sets placementMode and builds
        // resultLine.
        if (fills) {
            this.breakLines(this.remainingSpace, floats, (byte)(-1), pf);
        }
        // When lineInfo's first two segments both have h() styles, the first is also j(), and
        // LayoutUtils.aW differs for the first segment's end and the second's start, the frame
        // moves as a whole instead.
        if (this.lineInfo != null && fills && longStyle != null && longStyle.j() && this.frame.W() != null && control != 11) {
            RangeEditor.aD(this.lineInfo);
            final LineSegment fractionInfo = this.lineInfo.aj(0);
            final LineSegment decimalInfo = this.lineInfo.aj(1);
            if (fractionInfo != null && decimalInfo != null && fractionInfo.c().j() && fractionInfo.c().h() && decimalInfo.c().h() && LayoutUtils.aW(this.owner, fractionInfo.A()) != LayoutUtils.aW(this.owner, decimalInfo.B())) {
                this.resultLine = this.frame;
                return;
            }
        }
        // docmFile is set when the document title ends in ".docm"; it only adds a condition to the
        // backward walk below.
        boolean docmFile = false;
        final String title = this.owner.getDocument().av().q().ap().c2();
        if (title != null && title.length() - 5 >= 0) {
            final String suffix = title.substring(title.length() - 5);
            if (suffix != null && suffix.equals(".docm")) {
                docmFile = true;
            }
        }
        // When the first row cannot split yet a separate continuation exists, the walk goes back
        // over earlier siblings that satisfy c6() (frames) or the format's h4 (others); for a
        // .docm document it also needs gY false for this frame, h1 true, or a sibling with a W().
        // If a sibling remains and every row from the last back satisfies cL, the frame moves as a
        // whole.
        if (longRow != null && !this.rowAllowsSplit(longRow) && this.resultLine != null && this.resultLine != this.frame && this.lineInfo != null && fills && this.frame.W() != null && !this.env.j() && !this.env.g() && !this.frame.ah()) {
            LayoutNode sub;
            for (sub = this.frame.W(); sub != null && (sub.getType() == 4 ? ((PageState)sub).c6() : cellFormat.h4(sub.j())) && (!docmFile || !cellFormat.gY(this.frame.j()) || cellFormat.h1(this.frame.j()) || sub.W() != null); sub = sub.W()) {}
            if (sub != null) {
                final LayoutRow lastRow = (LayoutRow)this.frame.a4();
                LayoutRow prev;
                for (prev = lastRow; prev != null && prev.cL(cellFormat); prev = (LayoutRow)prev.W()) {}
                if (prev == null && lastRow != null) {
                    this.resultLine = this.frame;
                    return;
                }
            }
        }
        // Each box loses its cF, and type-32 boxes their cG after calling its a(), before the
        // frame is finished.
        this.releaseBoxes(this.frame);
        // Precedence matters: finishFrame runs when the frame has rows and the mode is not 3, or
        // whenever dZ is false.
        if (this.frame.getFirst() != null && this.placementMode != 3 || !this.frame.dZ()) {
            this.finishFrame(this.frame.bQ() ? (byte)this.styleInfo.w() : this.shapeStyle.c, true);
            // needsRedo was set during row layout by rows or boxes that asked for a later
            // alignment; they are aligned only after finishFrame fixed the frame geometry.
            if (this.needsRedo) {
                this.realignBoxes(false);
            }
            // When the whole frame was deferred (reachable here when dZ is false) e1() is skipped.
            if (this.resultLine == this.frame) {
                return;
            }
            if (!PageLayout3.a().E(this.frame)) {
                this.frame.e1();
            }
        }
    }
    
    /**
     * before is placeLine's lineSpecial. env.T runs for container kind 47 with a width differing
     * from fullWidth, for suppressed frames, or through the aL branch only while redrawNeeded is
     * still false; init, bQ and anchored frames always start with redrawNeeded cleared.
     */
    private void prepareFrame(final boolean before, final float fullWidth, final boolean isInit) {
        if (isInit || this.frame.bQ() || this.anchoredStyle) {
            this.redrawNeeded = false;
        }
        if (before && ((this.containerKind == 47 && this.frame.a6((byte)0) != fullWidth) || this.suppressed || (!this.floatingOnly && this.frame.aL() && !this.redrawNeeded))) {
            this.env.T(this.frame, this.anchoredStyle, false, fullWidth);
            this.redrawNeeded = true;
        }
    }
    
    /**
     * With useStored the wrap outcome saved by an earlier pass (dQ) is returned as is. Otherwise
     * the frame is moved to availableBox for the search, its position is restored afterwards so
     * layoutRows places it from resultBox, and the result is stored with dP while dW is cleared.
     */
    private boolean applyWrap(final boolean useStored, final boolean longSpecial) {
        if (useStored) {
            return this.frame.dQ();
        }
        final float cp = this.frame.c();
        final float dp = this.frame.d();
        this.moveToAvailable();
        final boolean boundedNow = this.findFreeSpace(longSpecial);
        this.frame.ar(cp);
        this.frame.as(dp);
        this.frame.dP(boundedNow);
        this.frame.dW(false);
        return boundedNow;
    }
    
    /**
     * leadBox is built only when env.aD is set outside init and none exists yet: the first box of
     * env's first row qualifies when its metrics hold exactly one type-3 element spanning one
     * position and LayoutUtils.I rejects it. When env.aD is off or during init, leadBox and env.aD
     * are cleared. chained ends up true exactly when a leadBox exists.
     */
    private void updateLeadBox(final boolean isInit, final DocumentModel doc) {
        // objectBox and markedBox are per-pass caches for breakMain and start empty each time.
        this.objectBox = null;
        this.markedBox = null;
        this.chained = this.env.aD;
        if (this.chained && !isInit) {
            if (this.leadBox == null) {
                final LayoutRow firstLine = (LayoutRow)this.env.H(0);
                final ContainerBox firstChanged = (ContainerBox)firstLine.bw(0);
                final CellMetrics metrics = firstChanged.getMetrics();
                if (metrics != null && metrics.j() == 1) {
                    final LayoutElement firstNode = (LayoutElement)metrics.a(0);
                    if (firstNode != null && firstNode.getType() == 3 && firstNode.B(doc) - firstNode.A(doc) == 1L && !LayoutUtils.I(this.owner, this.document, this.cursor, firstNode.j())) {
                        firstLine.i(this.frame);
                        this.leadBox = this.layoutLeadBox(firstChanged, firstLine);
                    }
                }
            }
        }
        else {
            this.leadBox = null;
            this.env.aD = false;
        }
        this.chained = this.leadBox != null;
    }
    
    /**
     * With overflowing rows the frame takes the full available height; otherwise usedHeight plus
     * the bottom padding (with spacing only) plus bottomSpacing, e.g. 80 + 4 + 2 = 86.
     */
    private void setFrameHeight(final boolean fits) {
        final float skipOverlap = this.hasSpacing ? this.frame.getPadding((byte)3) : 0.0f;
        float top;
        if (fits) {
            top = this.availableBox.f();
        }
        else {
            top = this.usedHeight + skipOverlap + this.bottomSpacing();
        }
        this.frame.at(top);
    }
    
    /**
     * Moves the frame to the top of availableBox; in direction 1 it is aligned to the far edge,
     * e.g. x 10, width 200 and frame e() 150 give 60. Frozen frames and env.g() leave it
     * untouched.
     */
    private void moveToAvailable() {
        if (!this.canMove()) {
            return;
        }
        float dx = this.availableBox.x;
        final float dy = this.availableBox.y;
        if (this.direction == 1) {
            dx = dx + this.availableBox.width - this.frame.e();
        }
        this.frame.o(dx, dy);
    }
    
    /**
     * Places the frame at the aligned x inside resultBox and at resultBox.d(), unless canMove
     * forbids it.
     */
    private void moveToResult() {
        if (this.canMove()) {
            this.frame.o(this.alignedX(this.horizontalAlign(), this.resultBox), this.resultBox.d());
        }
    }
    
    /**
     * The code comes from styleInfo.w() for bQ frames and from shapeStyle.c otherwise; alignedX
     * handles 1 and 2 and treats every other value as the default.
     */
    private byte horizontalAlign() {
        byte controlType;
        if (this.frame.bQ()) {
            controlType = (byte)this.styleInfo.w();
        }
        else {
            controlType = this.shapeStyle.c;
        }
        return controlType;
    }
    
    boolean canMove() {
        return !this.frozen && !this.env.g();
    }
    
    /**
     * Prepares the single-element first box of a chain so breakMain can place it later: it is
     * synced to c8() (marking f5 when that changed), its offset and align codes are set, p() gets
     * bI(L()) (12 for type 36) and a very large second value, and its run is laid out. The
     * metrics' total height becomes its top space, and the offset from its first child to db()
     * goes to objectOffset for type 36, leadOffset otherwise.
     */
    ContainerBox layoutLeadBox(final ContainerBox firstNode, final LayoutRow firstLine) {
        final float spanTo = firstNode.c8();
        if (spanTo != firstNode.bz()) {
            firstNode.f5(true);
            firstNode.by(spanTo);
        }
        firstNode.d9(this.resolveOffsetCode(firstNode));
        final byte fontAlign = firstNode.dC(firstLine.ai());
        firstNode.K(fontAlign);
        firstNode.de(firstLine);
        firstNode.dH(firstLine, fontAlign);
        final float adjY = 1.07374182E9f;
        float childY;
        if (firstNode.getType() == 36) {
            childY = 12.0f;
        }
        else {
            childY = firstNode.bI(firstNode.L());
        }
        firstNode.p(childY, adjY);
        final CellMetrics opt = firstNode.getMetrics();
        this.boundsCache = firstNode.computeInnerBox(this.boundsCache, firstLine);
        // layoutFlags is saved around layoutRun so the lead-box layout cannot change the flags of
        // the outer pass.
        final int otherFlags = this.layoutFlags;
        this.layoutRun(firstNode, this.boundsCache.x, this.boundsCache.y, this.boundsCache.width, 1.07374182E9f, true, true, false, true, false);
        this.layoutFlags = FlagUtil.set(this.layoutFlags, 19, false);
        this.layoutFlags = otherFlags;
        final float offset = opt.getTotalHeight();
        firstNode.setTopSpace(offset);
        firstNode.cj(offset);
        firstNode.aI(offset);
        if (firstNode.getType() == 36) {
            this.objectOffset = firstNode.getFirst().getY() - firstNode.db();
        }
        else {
            this.leadOffset = firstNode.getFirst().getY() - firstNode.db();
        }
        firstNode.ad(true);
        return firstNode;
    }
    
    /**
     * Width source: the frame's aN() when ah() holds and the frame is not suppressed, env.t in
     * env.aw mode, otherwise env.ak(env.aj()).
     */
    private float updateFrameWidth() {
        float suggestedW;
        if (this.frame.ah() && !this.suppressed) {
            suggestedW = this.frame.aN().e();
        }
        else if (this.env.aw) {
            suggestedW = this.env.t;
        }
        else {
            suggestedW = this.env.ak(this.env.aj());
        }
        this.frame.au(suggestedW);
        return suggestedW;
    }
    
    /**
     * Removes leading type-31 rows when, together with the gap of the last non-ay env row up to
     * the frame's line index, they leave no room. Example: maxSpace 50, leading rows 40, gap 12:
     * 50 - 52 is not positive, so the rows are detached with D() and the frame restarts at the
     * first other row. Returns true only when rows were dropped, which makes fitRows lay the rows
     * out again.
     */
    private boolean dropLeadingRows(final float maxSpace) {
        final LayoutNode firstItem = this.frame.getFirst();
        if (firstItem != null && ((LayoutRow)firstItem).getType() == 31) {
            final float cp = this.leadingRowsHeight();
            if (cp <= 0.0f) {
                return false;
            }
            final int rowIndex = RangeEditor.aD(this.frame.bK());
            TextFlow lastRow = null;
            for (int i = rowIndex; i >= 0; --i) {
                lastRow = this.env.H(i);
                if (!lastRow.ay()) {
                    break;
                }
            }
            if (lastRow == null) {
                return false;
            }
            if (maxSpace - (cp + this.rowGap(lastRow, false)) > 0.0f) {
                return false;
            }
            LayoutRow target;
            LayoutRow next;
            for (target = (LayoutRow)this.frame.getFirst(); target != null && target.getType() == 31; target = next) {
                next = (LayoutRow)target.getNext();
                target.D();
            }
            if (target != null) {
                this.frame.P();
                this.frame.X(target);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Runs after applyWrap moved the frame: counts from resultBox's height, skips leading type-31
     * rows, then adds row heights until one leaves no room for its gap (and bottomSpacing after a
     * cY() row). Returns true when a row overflows and records it as anchorItem; when leading rows
     * were dropped instead, the rows are laid out again with layoutRows.
     */
    private boolean fitRows(final boolean chainedRows, final LayoutRow row0, final float totalHeight, final ParaStyle npf) {
        this.remainingSpace = this.resultBox.height;
        // Unbounded frames measure against a very large height so that allHeight, the real room,
        // decides overflow later.
        final float availableHeight = this.bounded ? this.remainingSpace : 1.07374182E9f;
        final float availableAll = this.remainingSpace;
        this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
        boolean wrapped = false;
        if (this.checkOverflow && !this.frame.aL()) {
            wrapped = this.dropLeadingRows(availableHeight - this.usedHeight);
        }
        boolean overflowHeight = false;
        LayoutRow targetRow;
        for (targetRow = (LayoutRow)this.frame.getFirst(); targetRow != null && targetRow.getType() == 31; targetRow = (LayoutRow)targetRow.getNext()) {
            this.usedHeight += targetRow.getHeight();
        }
        float aHeight = availableHeight - this.usedHeight;
        float allHeight = availableAll - this.usedHeight;
        // With chainedRows the count also stops at row0 once the room is at most totalHeight,
        // subtracts cl() for a row whose W() is null, and treats under 0.001 left as overflow.
        // Example: room 100, rows of 30 and gap 12: before the third row 40 - 30 - 12 = -2, so the
        // third row becomes anchorItem.
        if (chainedRows) {
            for (; targetRow != null; targetRow = (LayoutRow)targetRow.getNext()) {
                final float before = aHeight;
                if (before <= totalHeight && targetRow == row0) {
                    overflowHeight = true;
                    break;
                }
                final float rowHeight = targetRow.getHeight();
                final float afterRow = before - rowHeight;
                this.reserved = this.rowGap(targetRow, targetRow.bd((byte)2));
                float left = afterRow - this.reserved;
                if (targetRow.cY()) {
                    left -= this.bottomSpacing();
                }
                if (targetRow.W() == null) {
                    left -= targetRow.cl();
                }
                if (left < 0.0f || left < 0.001) {
                    overflowHeight = true;
                }
                if (overflowHeight) {
                    break;
                }
                this.usedHeight += rowHeight;
                aHeight -= rowHeight;
                allHeight -= rowHeight;
            }
        }
        else {
            for (; targetRow != null; targetRow = (LayoutRow)targetRow.getNext()) {
                final float before = aHeight;
                final float rowHeight = targetRow.getHeight();
                final float afterRow = before - rowHeight;
                this.reserved = this.rowGap(targetRow, targetRow.bd((byte)2));
                float left = afterRow - this.reserved;
                if (targetRow.cY()) {
                    left -= this.bottomSpacing();
                }
                if (left < 0.0f) {
                    overflowHeight = true;
                }
                if (overflowHeight) {
                    break;
                }
                this.usedHeight += rowHeight;
                aHeight -= rowHeight;
                allHeight -= rowHeight;
            }
        }
        this.remainingSpace = aHeight;
        // An unbounded frame overflows only when the real room went negative and it is not bQ;
        // env.bq then receives the row after anchorItem in itemList.
        if (overflowHeight) {
            this.anchorItem = targetRow;
            if (!this.bounded) {
                overflowHeight = (allHeight < 0.0f && !this.frame.bQ());
            }
            if (overflowHeight) {
                final int fa = this.itemList.p(this.anchorItem.A(this.document), this.document);
                this.env.bq((LayoutRow)this.itemList.a(fa + 1), false, this.document);
            }
        }
        else if (wrapped) {
            if (this.frame.getFirst() == null) {
                this.frame.X(this.frame.dK());
            }
            this.env.V(this.frame);
            overflowHeight = this.layoutRows(this.resultBox.height, npf);
        }
        return overflowHeight;
    }
    
    /**
     * Writes the final frame geometry. Height is usedHeight plus bottom padding; edge flags are
     * set unless env.d(); leading type-31 rows are restacked from the top padding; each row
     * records whether RangeCheck.i places it in range and the frame whether any did. With
     * duringLayout the position and margins follow the frozen, env.g() or aligned rule; otherwise
     * the stored dM() box is reused.
     */
    private void finishFrame(final byte controlType, final boolean duringLayout) {
        this.usedHeight += this.hasSpacing ? this.frame.getPadding((byte)3) : 0.0f;
        this.frame.at(this.usedHeight);
        if (!this.env.d()) {
            this.markEdgeRows();
        }
        // usedHeight restarts from the top padding to restack the leading rows, so it no longer
        // holds the frame total after this.
        this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
        for (LayoutNode ln = this.frame.getFirst(); ln != null && ((FlowItem)ln).aE() == 31; ln = ln.getNext()) {
            ln.o(((RowBase)ln).ds().c(), this.usedHeight);
            this.usedHeight += ln.getHeight();
        }
        LayoutNode ln = this.frame.getFirst();
        boolean contained = false;
        for (; ln != null; ln = ln.getNext()) {
            final boolean inRange = RangeCheck.i(ln.y(this.document), ln.B(this.document), this.document, true);
            final LayoutRow line = (LayoutRow)ln;
            line.cZ(inRange);
            if (inRange) {
                contained = true;
            }
            // Each row's bN is refreshed from its bQ() in the same walk.
            line.bN = line.bQ();
        }
        this.frame.c3(contained);
        this.frame.ad(false);
        final boolean appEditor = this.env.g();
        if (duringLayout) {
            // Frozen non-bQ frames get -1 for dF and dG; under env.g() the available x and width
            // are stored instead of moving the frame.
            if (this.frozen && !this.frame.bQ()) {
                this.frame.dF(-1.0f);
                this.frame.dG(-1.0f);
            }
            else if (appEditor) {
                this.frame.dF(this.availableBox.x);
                this.frame.dG(this.availableBox.width);
            }
            else {
                // Margins follow the aligned x: availableBox x 20 and aligned x 50 give dRight 30,
                // and width 300 with frame e() 200 gives dLeft 70.
                final float up = this.alignedX(controlType, this.resultBox);
                final float dRight = up - this.availableBox.x;
                final float dLeft = this.availableBox.width - dRight - this.frame.e();
                float offsetY = 0.0f;
                // Control-11 frames inside a type-29 parent may be lifted by the style's a().q,
                // multiplied by 5 less aN() when aN() is below 1.4 and doubled when ag() exists: q
                // 2 at aN() 1 gives 8, or 16. This applies only when this line's H() exceeds the
                // outline's and the parent row has an h() style with q() 0.
                if (this.document.at().le((DocumentRef)this.document) == 11 && this.frame.getParent() != null && this.frame.getParent().getType() == 29) {
                    final ContainerBox outline = (ContainerBox)this.frame.getParent();
                    float top = this.lineInfo.af().a().q;
                    if (this.owner.aN() < 1.4) {
                        top *= 5.0f - this.owner.aN();
                    }
                    if (this.lineInfo.H() > outline.ah.H() && outline.getParent().t_2.c().h() && outline.getParent().t_2.c().q() == 0) {
                        offsetY = this.frame.ag() != null ? top * 2.0f : top;
                    }
                }
                this.frame.o(up, this.resultBox.d() - offsetY);
                this.frame.G(dRight);
                this.frame.E(dLeft);
                // R receives bottomSpacing only when nothing broke off; a frame with a
                // continuation gets 0.
                final float offsetX = this.resultLine == null ? this.bottomSpacing() : 0.0f;
                this.frame.R(offsetX);
            }
            this.frame.dL(this.resultBox);
            // dI stores how much of resultBox the frame leaves unused; dO keeps the available
            // height.
            this.frame.dI(this.resultBox.height - this.frame.getHeight());
            this.frame.dO(this.availableBox.height);
        }
        else {
            // Outside layout the dM() box is reused with its height capped at the available
            // height.
            final Bounds actualBox = this.frame.dM();
            if (actualBox != null) {
                this.resultBox.a(actualBox.x, actualBox.y, actualBox.width, Math.min(actualBox.height, this.availableBox.height));
                this.frame.dL(this.resultBox);
                this.frame.dI(this.resultBox.height - this.frame.getHeight());
                this.frame.dO(this.availableBox.height);
            }
        }
    }
    
    /**
     * Re-breaks an already laid-out frame against a new limit without laying its rows out again.
     * Rows are counted from the top while each row plus the gap of type fits in limit less
     * root.J(); the first that does not becomes anchorItem and breakLines splits there. Returns
     * null when every row fits, root itself when the whole frame must move (mode 3), or the new
     * continuation frame.
     */
    @Override
    public PageState breakFrame(final TextFlow type, final PageState root, final DocumentModel doc, final CharStyle cs, final ParaStyle npf, final int flags, final float limit) {
        synchronized (this.layoutLock) {
            this.layoutFlags = flags;
            this.cursor = cs;
            this.document = doc;
            this.pageState = npf;
            this.setUpdateNow(true);
            this.setFrame((TextFrame)root);
            final PageState child = root;
            this.initState();
            // Example: limit 300 and root.J() 100 give 200; rows of 80, 80 and 50 with gap 10: the
            // third check is 200 - 160 - 50 - 10 < 0, so the third row becomes anchorItem.
            final float height = limit - root.J();
            this.initBounds(root.c(), root.d(), root.e(), height);
            this.direction = this.env.a3();
            this.remainingSpace = height;
            this.usedHeight = this.hasSpacing ? root.getPadding((byte)2) : 0.0f;
            LayoutNode first;
            for (first = root.getFirst(); first != null; first = first.getNext()) {
                final float rowHeight = first.getHeight();
                // The gap comes from type, the flow passed in, not from the row being counted.
                this.reserved = this.rowGap(type, type.bd((byte)2));
                if (this.remainingSpace - this.usedHeight - rowHeight - this.reserved < 0.0f) {
                    break;
                }
                this.usedHeight += rowHeight;
            }
            this.remainingSpace -= this.usedHeight;
            if (first == null) {
                this.dispose();
                return null;
            }
            this.anchorItem = (LayoutRow)first;
            // When doc was null the document is taken from root.a5() before itemList positions are
            // resolved with it.
            if (this.document == null) {
                this.document = root.a5();
            }
            this.itemList = this.env.aq();
            // env.bq receives the row after anchorItem in env's item list, as fitRows does after a
            // bounded overflow.
            final int fa = this.itemList.p(this.anchorItem.A(this.document), this.document);
            this.env.bq((LayoutRow)this.itemList.a(fa + 1), false, this.document);
            this.breakLines(this.remainingSpace, false, (byte)(-1), npf);
            this.releaseBoxes((TextFrame)root);
            // Mode 3 means the frame moves as a whole, so root is returned without finishing its
            // geometry.
            if (this.placementMode == 3) {
                this.dispose();
                return child;
            }
            // finishFrame runs outside layout mode here, reusing the stored dM() box, and the
            // boxes are realigned before e1().
            this.finishFrame((byte)this.styleInfo.w(), false);
            this.needsRedo = true;
            if (this.needsRedo) {
                this.realignBoxes(false);
            }
            ((TextFrame)root).e1();
            final TextFrame result = this.resultLine;
            this.dispose();
            return result;
        }
    }
    
    /**
     * Clears cF on every box of every row, and on type-32 boxes calls cG.a() before clearing cG.
     */
    private void releaseBoxes(final TextFrame line) {
        for (LayoutRow row = (LayoutRow)line.getFirst(); row != null; row = (LayoutRow)row.getNext()) {
            final int blen = row.aw();
            for (int k = 0; k < blen; ++k) {
                final ContainerBox box = (ContainerBox)row.bw(k);
                if (box != null) {
                    if (box.getType() == 32 && box.cG != null) {
                        box.cG.a();
                        box.cG = null;
                    }
                    if (box.cF != null) {
                        box.cF = null;
                    }
                }
            }
        }
    }
    
    /**
     * Half of the first cell's aA(0) in direction 0 or aA(1) otherwise, e.g. 8 gives 4; used as
     * offsetBase when placing rows.
     */
    private float startIndent(final short ndir) {
        final FlowCell firstinfo = this.env.G(0, 0);
        float ppd;
        if (ndir == 0) {
            ppd = firstinfo.aA((byte)0) / 2.0f;
        }
        else {
            ppd = firstinfo.aA((byte)1) / 2.0f;
        }
        return ppd;
    }
    
    private void positionRow(final LayoutRow row, final float offset, final float y, final float line) {
        this.positionRowIn(row, offset, y, line, this.frame);
    }
    
    /**
     * Row x comes from dg(line) when form's layout is in aw mode, else from dk(form, offset,
     * line), except that the AppContext2 aK flag keeps the row's current x; y is taken as given,
     * normally usedHeight so rows stack.
     */
    private void positionRowIn(final LayoutRow row, final float offset, final float y, final float line, final TextFrame form) {
        float xpos;
        if (form.aM().aw) {
            xpos = this.naturalRowOffset(row, line);
        }
        else {
            xpos = this.rowOffset(row, offset, line, form);
            if (AppContext2.q(this.docContext()).aK) {
                xpos = row.getX();
            }
        }
        row.o(xpos, y);
    }
    
    private float rowOffset(final LayoutRow row, final float offset, final float line, final TextFrame form) {
        return row.dk(form, offset, line);
    }
    
    private float naturalRowOffset(final LayoutRow row, final float line) {
        return row.dg(line);
    }
    
    /**
     * Re-measures one box before its row is relaid. When env.bR() holds and the box is dP() but
     * not aX(), its inner box is snapshot first, and a change in whole-number x, y or width, or
     * f4(), marks it with ad(true). It is also marked when f7() differs from the stored f8(),
     * which is then updated; v() is called on the snapshot and f5 cleared.
     */
    private void measureBox(final ContainerBox item, final LayoutRow row) {
        final boolean checkBounds = this.env.bR() && !item.aX() && item.dP();
        Bounds bData = null;
        if (checkBounds) {
            bData = DrawObjectFactory.defaultInstance();
            item.computeInnerBox(bData, row);
        }
        item.by(item.c8());
        item.d9(this.resolveOffsetCode(item));
        item.cO();
        final byte alignCode = item.dC(row.ai());
        item.K(alignCode);
        item.de(row);
        item.dH(row, alignCode);
        // p() receives bI(L()), or a fixed 12 for type 36, and a very large second value.
        final float boxW = 1.07374182E9f;
        float boxH;
        if (item.getType() == 36) {
            boxH = 12.0f;
        }
        else {
            boxH = item.bI(item.L());
        }
        item.p(boxH, boxW);
        if (checkBounds && (!this.sameBounds(bData, item.computeInnerBox(this.boundsCache, row)) || item.f4())) {
            item.ad(true);
        }
        final boolean cellOverflow = item.f7();
        if (cellOverflow != item.f8()) {
            item.ad(true);
        }
        item.f9(cellOverflow);
        if (bData != null) {
            bData.v();
        }
        item.f5(false);
    }
    
    /**
     * Recomputes a whole row in place: boxes flagged eJ, eM or e7(14) become dirty, aX() boxes
     * (every box under env.bR()) are re-measured, and the summed a6(0) becomes the row width
     * before the row is placed at usedHeight. Boxes then go along the row: widths 10, 20 and 30 in
     * direction 0 start at 0, 10 and 30 plus H(); direction 1 starts at 60 and steps back.
     * Transient box flags are cleared and es reset to a very large value.
     */
    private void relayoutRow(final LayoutRow filler, final float line) {
        filler.cB();
        ContainerBox box = (ContainerBox)filler.getFirst();
        float wx = 0.0f;
        final boolean fontBounding = this.env.bR();
        for (; box != null; box = (ContainerBox)box.getNext()) {
            if (box.eJ() || box.eM() || box.e7(14)) {
                box.ad(true);
            }
            if (box.aX() || fontBounding) {
                this.measureBox(box, filler);
            }
            wx += box.a6((byte)0);
        }
        filler.au(wx);
        this.positionRow(filler, this.offsetBase, this.usedHeight, line);
        float cursorX = this.direction == 0 ? 0.0f : wx;
        for (ContainerBox item = (ContainerBox)filler.getFirst(); item != null; item = (ContainerBox)item.getNext()) {
            if (!this.suppressed) {
                item.e9(25, false);
            }
            final float w2 = item.a6((byte)0);
            final float savey = item.J();
            float boxX;
            if (this.direction == 0) {
                boxX = cursorX + item.H();
                cursorX += w2;
            }
            else {
                boxX = cursorX - item.F() - item.getWidth();
                cursorX -= w2;
            }
            item.o(boxX, savey);
            // Type-34 boxes are emptied by clearEmptyBox, and aX() boxes refreshed through
            // layoutSplitBox, before their flags are cleared.
            if (item.getType() == 34) {
                this.clearEmptyBox(null, item);
            }
            if (item.aX()) {
                this.layoutSplitBox(item, filler);
            }
            item.e9(14, false);
            item.eN(false);
            item.eI(false);
            item.eK(false);
            item.ex(false);
            item.aV(false);
            item.eF(false);
            item.es(1.07374182E9f);
        }
        // updateRedo sets needsRedo when the row carries flag 0, 2 or 5; once true it stays true.
        filler.ca(filler.cY(), this.env.d());
        this.updateRedo(filler);
        filler.aV(false);
    }
    
    /**
     * Only type-34 boxes are touched: after bc() and P() their cj, aI and top space become 0 and
     * ad and aT are cleared; firstBox, when given, loses aT too.
     */
    private void clearEmptyBox(final ContainerBox firstBox, final ContainerBox nextBox) {
        if (nextBox.getType() == 34) {
            nextBox.bc();
            nextBox.P();
            nextBox.ad(false);
            nextBox.cj(0.0f);
            nextBox.aI(0.0f);
            nextBox.setTopSpace(0.0f);
            nextBox.aT(false);
            if (firstBox != null) {
                firstBox.aT(false);
            }
        }
    }
    
    /**
     * Refreshes a box by type: types 32 and 34 get cj(0); 33 uses refreshBoxWith env.l() when
     * suppressed and refreshBox otherwise; 36 and other boxes are refreshed. A kind-1 or type-37
     * box is left for realignBoxes: it sets needsRedo and is marked with ad(true). Returns true
     * for kind 1.
     */
    private boolean layoutSplitBox(final ContainerBox item, final LayoutRow row) {
        boolean underflow = false;
        final byte kind = item.bE();
        switch (item.getType()) {
            case 32: {
                item.cj(0.0f);
                break;
            }
            case 33: {
                if (this.suppressed) {
                    this.refreshBoxWith(item, row, this.env.l());
                    break;
                }
                this.refreshBox(item, row, false);
                break;
            }
            case 34: {
                item.cj(0.0f);
                break;
            }
            case 36: {
                this.refreshBox(item, row, false);
                break;
            }
            default: {
                if (kind != 1 && item.getType() != 37) {
                    this.refreshBox(item, row, false);
                    break;
                }
                this.needsRedo = true;
                underflow = true;
                break;
            }
        }
        item.ad(underflow);
        return kind == 1;
    }
    
    /**
     * Aligns boxes left for later: only rows flagged 0, 2 or 5 are visited, and within them boxes
     * of type 35 or 37. Kind-1 or type-37 boxes go through alignBox; those with a non-zero
     * cc().g() also get eg(ek()) for kind 1, or ec(ci(), duringLayout) otherwise. Each visited
     * row's aV is cleared.
     */
    private void realignBoxes(final boolean duringLayout) {
        for (LayoutNode row = this.frame.getFirst(); row != null; row = row.getNext()) {
            final LayoutRow aligner = (LayoutRow)row;
            if (aligner.testFlag(2) || aligner.testFlag(0) || aligner.testFlag(5)) {
                final int blen = aligner.aw();
                for (int k = 0; k < blen; ++k) {
                    final ContainerBox box = (ContainerBox)aligner.bw(k);
                    final int bkind = box.getType();
                    if (bkind == 37 || bkind == 35) {
                        final byte kind = box.bE();
                        if (kind == 1 || box.getType() == 37) {
                            this.alignBox(box, aligner);
                            box.aV(false);
                        }
                        if (box.cc().g() != 0) {
                            if (kind == 1) {
                                box.eg(box.ek());
                            }
                            else {
                                box.ec(box.ci(), duringLayout);
                            }
                        }
                    }
                }
                aligner.aV(false);
            }
        }
    }
    
    /**
     * The first row gets flag value 1 (plus 2 when bd(2)) and the last 2 (plus 1 when bd(1)); rows
     * between get 16 and are bU()'d if they had 1 or 2 before. With a single row the last
     * assignment wins, so it carries 2 or 3. A frame without a first row is left alone.
     */
    private void markEdgeRows() {
        final LayoutRow lastRow = (LayoutRow)this.frame.a4();
        if (lastRow != null) {
            lastRow.bU();
        }
        final LayoutRow firstRow = (LayoutRow)this.frame.getFirst();
        if (firstRow == null) {
            return;
        }
        if (firstRow != null) {
            firstRow.bU();
        }
        for (LayoutRow row = (LayoutRow)firstRow.getNext(); row != null && row != lastRow; row = (LayoutRow)row.getNext()) {
            final byte flags = row.L();
            if ((flags & 0x2) > 0 || (flags & 0x1) > 0) {
                row.bU();
            }
            row.K((byte)16);
        }
        byte firstFlags = 1;
        if (firstRow.bd((byte)2)) {
            firstFlags |= 0x2;
        }
        firstRow.K(firstFlags);
        byte lastFlags = 2;
        if (lastRow.bd((byte)1)) {
            lastFlags |= 0x1;
        }
        lastRow.K(lastFlags);
    }
    
    /**
     * Decides whether env rows up to this frame's line index can stay as leading rows above the
     * filler, summing the heights of rows without ay(). For a negative index, all rows ay(), or no
     * row found, env.i and checkOverflow are cleared and false returned; it also fails, leaving
     * them, when room less the sum and the last row's gap is not positive. Example: room 80, rows
     * 20 and 20, gap 10 leave 30, so env.i(true) and true.
     */
    private boolean reserveLeadingRows(final LayoutRow filler, final float available) {
        final int rowIndex = RangeEditor.aD(this.frame.bK());
        if (rowIndex < 0) {
            this.env.i(false);
            this.checkOverflow = false;
            return false;
        }
        float rowSpace = 0.0f;
        boolean isSkip = true;
        for (int i = 0; i <= rowIndex; ++i) {
            final TextFlow row = this.env.H(i);
            if (!row.ay()) {
                isSkip = false;
                rowSpace += row.getHeight();
            }
        }
        if (isSkip) {
            this.env.i(false);
            this.checkOverflow = false;
            return false;
        }
        TextFlow lastRow = null;
        for (int j = rowIndex; j >= 0; --j) {
            lastRow = this.env.H(j);
            if (!lastRow.ay()) {
                break;
            }
        }
        if (lastRow == null) {
            this.env.i(false);
            this.checkOverflow = false;
            return false;
        }
        if (available - (rowSpace + this.rowGap(lastRow, lastRow.bd((byte)2))) <= 0.0f) {
            return false;
        }
        // When the frame holds a row at that index, the filler is flagged 10, bU()'d and dirtied
        // so it is laid out again below the leading rows.
        if (this.frame.dw(rowIndex) != null) {
            filler.writeFlag(10, true);
            filler.bU();
            filler.ad(true);
        }
        this.env.i(true);
        return true;
    }
    
    /**
     * Derives the layout context from the frame: env, editorMode, owner, containerKind and
     * direction. A frame without ap() gets i() from env.q and uses env.y() (bQ) or c0() as the
     * primary; if that has no container either, the method returns before owner and direction are
     * set. env.aw and env.aC are recomputed; a change of aw calls frame.dp(), and a change of
     * direction sets env flag 24.
     */
    private void initState() {
        this.frozen = FlagUtil.isSet(this.layoutFlags, 20);
        this.env = this.frame.aM();
        this.editorMode = this.env.j();
        ContainerNode secondary0 = this.frame.ap();
        LayoutNode primary0;
        if (secondary0 == null) {
            this.frame.i(this.env.q(this.frame).h());
            primary0 = this.frame.bQ() ? this.env.y() : this.frame.c0();
        }
        else {
            primary0 = this.frame;
        }
        // env flag 9 triggers a9() once and is then cleared.
        if (this.env.b5(9)) {
            this.env.a9();
            this.env.b6(9);
        }
        if (secondary0 == null) {
            secondary0 = primary0.ap();
            if (secondary0 == null) {
                return;
            }
        }
        this.owner = (TextEditor)primary0.ac();
        this.containerKind = secondary0.ak();
        final int newDir = (this.env.f().af().a1() == 0) ? 0 : 1;
        if (newDir != this.env.a3()) {
            this.env.b4(24);
        }
        final boolean oldNatural = this.env.aw;
        final int control = this.document.at().le((DocumentRef)this.document);
        boolean skip = false;
        if (control == 12 && this.env.f().af().w() != 1) {
            skip = true;
        }
        final boolean compact = this.env.f().af().E();
        // env.aw is set only when cursor.h holds, the document is not control 11 with a compact
        // af(), the frame is neither bQ nor c7(), and it is not control 12 with an af().w() other
        // than 1.
        this.env.aw = (this.cursor.h && (control != 11 || !compact) && !this.frame.bQ() && !skip && !this.frame.c7());
        if (oldNatural != this.env.aw) {
            this.frame.dp();
        }
        // env.aC is true except for kind-14 containers whose owner's eY() is false.
        this.env.aC = (this.containerKind != 14 || this.owner.eY());
        this.env.bJ((short)newDir);
        this.direction = (short)newDir;
    }
    
    /**
     * Reads per-pass settings from layoutFlags (bits 18, 20, 4 and 19) and the frame's line style,
     * decides bounded, suppressed, checkOverflow and the limit mode sent to env, and sets
     * availableBox and resultBox to the same rectangle. It must follow initState, which provides
     * containerKind, and precede the layout helpers, which read the fields set here.
     */
    private void initBounds(final float x, final float y, float paraW, float lineH) {
        this.floatingOnly = this.frame.bQ() && FlagUtil.isSet(this.layoutFlags, 18);
        this.frozen = FlagUtil.isSet(this.layoutFlags, 20);
        this.allowSplit = FlagUtil.isSet(this.layoutFlags, 4);
        this.env = this.frame.aM();
        this.lineInfo = this.frame.bK();
        this.styleInfo = this.lineInfo.af();
        this.spaceBefore = LayoutCalc.G((byte)2, this.styleInfo);
        this.spaceAfter = LayoutCalc.G((byte)3, this.styleInfo);
        // gapSize is clamped: negatives become 0 and values between 0 and 1 become 1, e.g. 0.4
        // becomes 1 while 1.5 stays.
        this.gapSize = this.styleInfo.s();
        if (this.gapSize < 0.0f) {
            this.gapSize = 0.0f;
        }
        else if (this.gapSize > 0.0f && this.gapSize < 1.0f) {
            this.gapSize = 1.0f;
        }
        this.hasSpacing = this.styleInfo.u();
        final boolean appLayout = this.frame.aL();
        final boolean appEditor = this.env.j();
        this.wrapAround = FlagUtil.isSet(this.layoutFlags, 19);
        this.env.bL(this.wrapAround);
        if (appEditor) {
            this.anchoredStyle = false;
            this.isSpecialFlow = false;
        }
        else {
            final long style = TextEditUtil.getTypeBits(this.lineInfo.A());
            // Outside editor mode the line's type bits choose anchoredStyle (two values) and
            // isSpecialFlow (two other values); editor mode clears both.
            this.anchoredStyle = (style == 1152921504606846976L || style == 2305843009213693952L);
            this.isSpecialFlow = (style == 3458764513820540928L || style == 4611686018427387904L);
        }
        final boolean textBox = this.containerKind == 18;
        this.frame.getParent();
        // A special flow uses the wrap box only when its parent exists with ai() 0 or 1; env's
        // application mode is off in editor mode, for text boxes and for that case.
        boolean applyWrapBox = this.isSpecialFlow && !appEditor;
        if (applyWrapBox) {
            final LayoutNode container = this.frame.getParent();
            if (container != null) {
                applyWrapBox &= (container.ai() == 0 || container.ai() == 1);
            }
            else {
                applyWrapBox = false;
            }
        }
        final boolean application = !appEditor && !textBox && !applyWrapBox;
        this.env.bN(application);
        int limitMode = 0;
        // Text boxes (kind 18) use limit mode 1 unless cursor.C is 1 or 2, and their unbounded
        // widths are capped when env.ba accepts the style.
        if (textBox) {
            limitMode = (this.cursor.C != 2 && this.cursor.C != 1) ? 1 : 0;
            if (this.env.ba(this.styleInfo) && paraW > 2.14748365E9f) {
                if (this.cursor.C == 2) {
                    paraW = SMALL_MAX_WIDTH;
                }
                else {
                    paraW = LARGE_MAX_WIDTH;
                }
            }
        }
        else if (applyWrapBox) {
            limitMode = 0;
        }
        this.env.bQ((byte)limitMode);
        if (appLayout) {
            this.env.b6(7);
        }
        // suppressed needs (!aL() or wrapAround) and flag 7, read from env.aH in editor mode and
        // from env otherwise.
        this.suppressed = (!appLayout || this.wrapAround);
        this.suppressed &= (appEditor ? this.env.aH.b5(7) : this.env.b5(7));
        this.checkOverflow = (appLayout ? false : this.env.h());
        // bounded is the default except with the wrap box; under env.g() it holds only when
        // pageState.A is at most 1 and cursor.l is clear, and in editor mode only when the
        // parent's ai() is neither 0 nor 1.
        this.bounded = !applyWrapBox;
        if (this.env.g()) {
            this.bounded = (this.pageState != null && this.pageState.A <= 1 && !this.cursor.l);
            if (appEditor) {
                final LayoutNode bodyOverrule = this.frame.getParent();
                if (bodyOverrule != null) {
                    this.bounded &= (bodyOverrule.ai() != 0 && bodyOverrule.ai() != 1);
                }
            }
        }
        // Frozen frames outside editor mode get extra height: 0.3 when anchored, EXTRA_GAP_PT when
        // aO() is null, otherwise nothing.
        if (!appEditor && this.frozen) {
            lineH += (this.anchoredStyle ? 0.3f : ((this.frame.aO() == null) ? EXTRA_GAP_PT : 0.0f));
        }
        // Control-11 frames with df and no lineInfo.C() get the style's a().q plus a().n less 1
        // added.
        if (this.document.at().le((DocumentRef)this.document) == 11 && this.frame.df && this.lineInfo.C() == null) {
            lineH += this.styleInfo.a().q + this.styleInfo.a().n - 1.0f;
        }
        float boxH;
        // 0.3 is added for cursor G 14 and 0.1 otherwise, e.g. 100 becomes 100.1, which also
        // becomes remainingSpace.
        if (this.cursor.G == 14) {
            boxH = lineH + 0.3f;
        }
        else {
            boxH = lineH + 0.1f;
        }
        this.remainingSpace = boxH;
        this.availableBox.a(x, y, paraW, boxH);
        this.resultBox.a(x, y, paraW, boxH);
    }
    
    /**
     * Container kinds 10, 16 and 14 take the column path in targetWidth.
     */
    private boolean isColumnContainer() {
        return this.containerKind == 10 || this.containerKind == 16 || this.containerKind == 14;
    }
    
    /**
     * Width handed to env.ad in layoutLeaf: the parent box's dc() in editor mode; the narrowest
     * column from minColumnWidth for a kind 10, 16 or 14 container with pageState.A above 1 that
     * is neither anchored nor special, with ck().E().m(156) not 5 and a parent not of type 66;
     * otherwise the available width.
     */
    protected float targetWidth() {
        final boolean wrapper = this.frame != null && this.frame.getParent() != null && this.frame.getParent().getType() == 66;
        float targetW;
        if (this.env.j()) {
            targetW = ((ContainerBox)this.frame.getParent()).dc();
        }
        else if (this.isColumnContainer() && this.pageState.A > 1 && !this.anchoredStyle && !this.isSpecialFlow && this.owner.getDocument().ck().E().m(156) != 5 && !wrapper) {
            targetW = this.minColumnWidth();
        }
        else {
            targetW = this.availableBox.width;
        }
        return targetW;
    }
    
    /**
     * Returns the frame's x for alignment code horzAlign within targetBounds. Kind-14 containers
     * with non-bQ frames take targetBounds.x unchanged. shiftX carries any offset of targetBounds
     * from availableBox into every case, and kinds 10 and 16 measure against the smaller of the
     * column width and the target width.
     */
    private float alignedX(final byte horzAlign, final Bounds targetBounds) {
        if (this.containerKind == 14 && !this.frame.bQ()) {
            return targetBounds.x;
        }
        final float shiftX = targetBounds.x - this.availableBox.x;
        final boolean appEditor = this.env.j();
        final float boxOffsetX = this.availableBox.x;
        float ccx;
        switch (horzAlign) {
            case 1: {
                if (appEditor) {
                    // Code 1 splits the leftover width in half: outside editor mode, room 300,
                    // frame e() 200 and no shift give 50; in env.aw mode env.t, av and s take the
                    // frame width's place.
                    ccx = (targetBounds.width - this.frame.e()) / 2.0f + this.availableBox.x + shiftX;
                    break;
                }
                float touchMin;
                if (this.containerKind != 10 && this.containerKind != 16) {
                    touchMin = targetBounds.e();
                }
                else {
                    touchMin = Math.min(this.columnWidth(), targetBounds.width);
                }
                if (this.env.aw) {
                    ccx = (touchMin - this.env.t + this.env.av + this.env.s) / 2.0f - this.env.av + shiftX;
                    break;
                }
                ccx = (touchMin - this.frame.e()) / 2.0f + shiftX;
                break;
            }
            case 2: {
                if (appEditor) {
                    // Code 2 places the frame at the far edge plus the margin on that side: room
                    // 300, p() 5 and frame e() 200 give 105 in direction 0; direction 1 uses o()
                    // and also subtracts styleInfo.y().
                    ccx = targetBounds.width - this.frame.e() + this.availableBox.x + shiftX;
                    break;
                }
                final float wcx = this.frame.e();
                float touchMax;
                if (this.containerKind != 10 && this.containerKind != 16) {
                    touchMax = targetBounds.e();
                }
                else {
                    touchMax = Math.min(this.columnWidth(), targetBounds.width);
                }
                ccx = touchMax + ((this.direction == 0) ? this.env.p() : this.env.o()) - wcx + shiftX;
                if (this.direction == 1) {
                    ccx -= this.styleInfo.y();
                }
                break;
            }
            default: {
                if (appEditor) {
                    // Any other code starts at the available x; outside editor mode it is less the
                    // start-side margin for control below 15, or plus half of the style's a().t
                    // and a().w, and direction 0 adds styleInfo.y().
                    ccx = boxOffsetX + this.styleInfo.y() + shiftX;
                    break;
                }
                float addX;
                if (this.document.at().le((DocumentRef)this.document) < 15) {
                    addX = boxOffsetX - ((this.direction == 0) ? this.env.o() : this.env.p());
                }
                else {
                    addX = boxOffsetX + this.styleInfo.a().t / 2.0f + this.styleInfo.a().w / 2.0f;
                }
                if (this.direction == 0) {
                    addX += this.styleInfo.y();
                }
                ccx = addX + shiftX;
                break;
            }
        }
        return ccx;
    }
    
    /**
     * Position of this frame's parent among its type-5 siblings: counting restarts at 0 wherever a
     * sibling's anchor info changes, so with siblings A and B sharing one run and C and D another,
     * D is at 1. Returns 0 for pageState.A of 1 or less, other parent types, or when the parent is
     * not found.
     */
    private byte columnIndex() {
        if (this.pageState.A > 1) {
            final LayoutNode parent = this.frame.getParent();
            if (parent.getType() == 5) {
                if (parent.getParent() != null) {
                    LayoutNode ln = parent.getParent().getFirst();
                    TextRun tr = ln.getAnchorInfo();
                    byte pos = 0;
                    while (ln != null) {
                        if (ln == parent) {
                            return pos;
                        }
                        ++pos;
                        ln = ln.getNext();
                        if (ln != null && ln.getAnchorInfo() != tr) {
                            pos = 0;
                            tr = ln.getAnchorInfo();
                        }
                    }
                    return 0;
                }
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * Width of this frame's column: index 0 uses the available width, others pageState.D; an index
     * past the count is clamped, e.g. 5 with a count of 3 becomes 2.
     */
    private float columnWidth() {
        final byte count = this.pageState.A;
        byte pos = this.columnIndex();
        if (pos >= count) {
            pos = (byte)(count - 1);
        }
        float width;
        if (pos <= 0) {
            width = this.availableBox.width;
        }
        else {
            width = this.pageState.D[pos];
        }
        return width;
    }
    
    /**
     * Used by markRowSplit as the height a split row is capped to.
     */
    private float resultHeight() {
        return this.resultBox.f();
    }
    
    /**
     * Smallest entry of pageState.D when pageState.A is above 1 (0 when D is null), and the
     * available width otherwise.
     */
    private float minColumnWidth() {
        float minTabIndent = 0.0f;
        if (this.pageState.A > 1) {
            final float[] tabs = this.pageState.D;
            if (tabs != null) {
                minTabIndent = 1.07374182E9f;
                for (int i = 0; i < tabs.length; ++i) {
                    minTabIndent = Math.min(tabs[i], minTabIndent);
                }
                return minTabIndent;
            }
        }
        else {
            minTabIndent = this.availableBox.width;
        }
        return minTabIndent;
    }
    
    /**
     * Sets the height to space less 1 in both branches, e.g. 40 becomes 39.
     */
    private void limitRowHeight(final float space, final FlowItem filler) {
        float distance;
        if (this.frame.bQ()) {
            distance = space - 1.0f;
        }
        else {
            distance = space - 1.0f;
        }
        filler.at(distance);
    }
    
    /**
     * For aL frames, blocked becomes true only outside editor and env.g() modes, for a non-last
     * anchor without ah(), with an itemList and a non-negative line index below LayoutCalc.E's
     * result; checkOverflow is cleared. env.i receives the resulting value.
     */
    private void updateBlocked() {
        if (this.frame.aL()) {
            if (!this.env.j() && !this.env.g() && !this.isLast && !this.anchorItem.ah()) {
                if (this.itemList == null) {
                    this.blocked = false;
                }
                else {
                    final int index = RangeEditor.aD(this.frame.bK());
                    if (index < 0) {
                        this.blocked = false;
                    }
                    else {
                        this.blocked = (index < LayoutCalc.E(this.anchorItem, this.itemList, this.document));
                    }
                }
            }
            else {
                this.blocked = false;
            }
            this.checkOverflow = false;
        }
        this.env.i(this.blocked);
    }
    
    /**
     * Height of the leading type-31 rows at the top of the frame, counted only while checkOverflow
     * is set; 0 otherwise.
     */
    private float leadingRowsHeight() {
        if (!this.checkOverflow) {
            return 0.0f;
        }
        float cp = 0.0f;
        for (LayoutNode ln = this.frame.getFirst(); ln != null && ((FlowItem)ln).aE() == 31; ln = ln.getNext()) {
            cp += ln.getHeight();
        }
        return cp;
    }
    
    /**
     * Decides whether part of row frac can stay within space. Vertical styles with q() 1 fit only
     * when their f() is below the room left after the gap. Otherwise the room less bg(1) and bg(2)
     * must be positive and the row cA(); it is then compared with the vertical style's f() (0
     * otherwise), with allowances for a cell wrap anchor and control-11 documents. Example: space
     * 50, gap 10, bg values 5 and 5 leave 30, which exceeds 0, so true.
     */
    private boolean canSplitRow(final LayoutRow frac, final float space, final boolean hasNext) {
        final LineStyle targetStyle = frac.bc().c();
        final float adjSpace = space - this.rowGap(frac, frac.cY());
        final boolean vertical = targetStyle.l();
        final int hAlign = targetStyle.q();
        final float lh = targetStyle.f();
        if (vertical && hAlign == 1) {
            return lh < adjSpace;
        }
        final float contentSpace = adjSpace - frac.bg((byte)1, frac.cY()) - frac.bg((byte)2, frac.cY());
        if (contentSpace <= 0.0f) {
            return false;
        }
        if (!frac.cA()) {
            return false;
        }
        float constraintHeight = 0.0f;
        if (vertical) {
            constraintHeight = targetStyle.f();
        }
        if (hasNext) {
            constraintHeight = Math.max(constraintHeight, 0.0f);
        }
        // A cell wrap anchor whose inner height (height less b7() and b8()) is exceeded by both
        // the constraint and the content room allows the split.
        final Anchor cellWrap = (Anchor)LayoutCalc.K(frac);
        if (cellWrap != null) {
            final float wrapHeight = cellWrap.getHeight() - cellWrap.b7() - cellWrap.b8();
            if (constraintHeight > wrapHeight && contentSpace > wrapHeight) {
                return true;
            }
        }
        final int control = this.owner.getDocument().at().le((DocumentRef)this.owner.getDocument());
        final boolean longBrace = ShapeUtil.av(this.owner.getDocument().aw());
        boolean longNext = false;
        // For control 11 without ShapeUtil.av, the split is allowed when the available box is
        // lower than the constraint, space reaches its full height and no later row's f() reaches
        // the anchor's e(); the same test without the later-row check applies to cY() rows in any
        // document.
        if (control == 11 && !longBrace) {
            if (cellWrap != null) {
                for (LayoutRow sub = (LayoutRow)frac.getNext(); sub != null; sub = (LayoutRow)sub.getNext()) {
                    if (sub.bc().c().f() >= cellWrap.e()) {
                        longNext = true;
                        break;
                    }
                }
            }
            if (this.availableBox.height < constraintHeight && space >= this.availableBox.height && !longNext) {
                return true;
            }
        }
        if (this.availableBox.height < constraintHeight && space >= this.availableBox.height && frac.cY()) {
            return true;
        }
        return contentSpace > constraintHeight;
    }
    
    /**
     * Both this and rowAllowsSplit allow a split only when allowSplit is set, the row reports
     * cz(false) and blocked is clear.
     */
    private boolean anchorAllowsSplit() {
        return (this.anchorItem.cz(false) && !this.blocked) ? this.allowSplit : false;
    }
    
    private boolean rowAllowsSplit(final LayoutRow row) {
        return (row.cz(false) && !this.blocked) ? this.allowSplit : false;
    }
    
    private void placeAnchor(final byte mode, final boolean canFix) {
        this.placementMode = mode;
        this.anchorItem.ad(true);
        this.splitRow(this.anchorItem, 0.0f, canFix, false, false);
    }
    
    /**
     * Chooses placementMode for a snapping anchor (snapInfo.l()). q() 1 styles are never split:
     * mode 1 pushes the row on with split marking when it may continue, mode 0 keeps it whole
     * otherwise. h() styles may stay partly when canSplitRow accepts the original room (mode 2),
     * with control-11 and chart exceptions. Returns false, placing nothing, for a last row that
     * can neither stay nor continue; otherwise splitRow's result.
     */
    private boolean placeSnappedAnchor(final boolean floatOverearly, final boolean hasNext) {
        final float origin = this.remainingSpace;
        boolean canFix = false;
        // Before choosing, the style gets i(true) when the style lookup at lineInfo's position
        // returns Integer.MAX_VALUE, or when a q() 0 style on a D() 2 segment is lower than the
        // DlgUtility minimum.
        if (this.docContext() != null && this.lineInfo != null && hasNext) {
            final int pos = this.lineInfo.w();
            if (CursorFinder.ax(this.docContext(), pos).ff(this.snapInfo.c(), 16262) == Integer.MAX_VALUE) {
                this.snapInfo.i(true);
            }
            if (this.snapInfo.q() == 0 && this.lineInfo.aj(this.snapInfo.c()).D() == 2) {
                final float minH = DlgUtility.a8(DlgUtility.P(0.16f, 1));
                if (this.snapInfo.f() < minH) {
                    this.snapInfo.i(true);
                }
            }
        }
        boolean canPush;
        if (this.snapInfo.q() == 1) {
            if (this.isLast && !hasNext) {
                return false;
            }
            boolean keep = false;
            if (hasNext) {
                this.markRowSplit(true, this.anchorItem);
                canFix = true;
            }
            else {
                keep = true;
            }
            this.placementMode = keep ? (byte)0 : (byte)1;
            this.anchorItem.ad(keep);
            canPush = this.splitRow(this.anchorItem, 0.0f, hasNext, floatOverearly, canFix);
        }
        else if (this.snapInfo.h()) {
            boolean cannot = false;
            if (this.lineInfo.aj(0) != null) {
                cannot = this.lineInfo.aj(0).c().j();
            }
            boolean fits = this.canSplitRow(this.anchorItem, origin, hasNext);
            final DocumentModel doc = this.owner.getDocument();
            final CellFormat formats = doc.at();
            final int control = formats.le((DocumentRef)doc);
            // In control-11 documents a row that would fit is refused when the first segment is
            // j(), lineInfo's style is p(), and nk for the selection's format is 0.
            if (fits && control == 11 && cannot && this.lineInfo.af().p() && formats.nk(((AttrStyleManager)doc.at()).jE(SelectionUtil.dr(this.owner).P())) == 0) {
                fits = false;
            }
            // A last row on a single-segment line is also refused when any position in it holds a
            // chart object.
            if (this.isLast && fits && this.lineInfo.au() == 1) {
                for (long i = this.lineInfo.A(); i <= this.lineInfo.B(); ++i) {
                    final ISolidObject isolidobject = i >= 0L ? ShapeLayoutUtil.I(doc, i) : null;
                    if (isolidobject != null && isolidobject.isChartType()) {
                        fits = false;
                        break;
                    }
                }
            }
            if (this.isLast && !fits && !hasNext) {
                return false;
            }
            if (fits) {
                this.placementMode = 2;
            }
            else if (hasNext) {
                this.markRowSplit(true, this.anchorItem);
                this.placementMode = 1;
                canFix = true;
            }
            else {
                this.placementMode = 0;
            }
            canPush = this.splitRow(this.anchorItem, origin, hasNext, floatOverearly, canFix);
        }
        else {
            if (this.isLast && !hasNext) {
                return false;
            }
            boolean keep = false;
            if (hasNext) {
                this.markRowSplit(true, this.anchorItem);
                canFix = true;
            }
            else {
                keep = true;
            }
            this.placementMode = keep ? (byte)0 : (byte)1;
            this.anchorItem.ad(keep);
            canPush = this.splitRow(this.anchorItem, 0.0f, hasNext, floatOverearly, canFix);
        }
        return canPush;
    }
    
    /**
     * Chooses placementMode for a non-snapping anchor: mode 2 with all remaining room when
     * canSplitRow accepts, mode 1 with split marking when the row may continue, mode 0 otherwise.
     * A last row that fits neither way returns false without placing.
     */
    private boolean placeFreeAnchor(final boolean floatOverearly, final boolean hasNext) {
        final boolean canPush = this.canSplitRow(this.anchorItem, this.remainingSpace, hasNext);
        if (this.isLast && !canPush && !hasNext) {
            return false;
        }
        boolean canFix = false;
        float push = 0.0f;
        if (canPush) {
            this.placementMode = 2;
            push = this.remainingSpace;
        }
        else if (hasNext) {
            this.placementMode = 1;
            this.markRowSplit(true, this.anchorItem);
            canFix = true;
        }
        else {
            this.placementMode = 0;
        }
        return this.splitRow(this.anchorItem, push, hasNext, floatOverearly, canFix);
    }
    
    /**
     * Fallback when splitRow stalls without a continuation anchor: mode 3 for a last row when
     * splitting is off; otherwise mode 1 with split marking when allowSplit and cz(false) hold, or
     * mode 0 with aH(true, true). moveRowBoxes then moves the boxes and pendingSkip records
     * whether any moved.
     */
    private void deferAnchor(final boolean move) {
        this.stalled = false;
        this.placementMode = 3;
        if (this.isLast && !this.allowSplit) {
            return;
        }
        final boolean fillable = this.allowSplit && this.anchorItem.cz(false);
        if (fillable) {
            this.placementMode = 1;
        }
        else {
            this.placementMode = 0;
        }
        if (this.placementMode == 1) {
            this.markRowSplit(true, this.anchorItem);
        }
        else {
            this.anchorItem.aH(true, true);
        }
        this.pendingSkip = this.moveRowBoxes(this.anchorItem, fillable, move);
    }
    
    /**
     * Settles the height of the row kept at the bottom after the break and adds it to usedHeight;
     * forcedMode, when set, replaces placementMode. Modes 0 and 6 keep or restore the original
     * cg() height, 1, 2, 4 and 7 cap a row to the remaining room less any gap, 5 restores cg(),
     * and 8 recounts usedHeight over all rows. The final height also goes to cc with env.d().
     */
    private void adjustBreakRow(final LayoutRow nf, final boolean inline) {
        byte mode = this.placementMode;
        if (this.forcedMode != -1) {
            mode = this.forcedMode;
        }
        final boolean vertical = this.env.d();
        final float gap = this.halfGap(nf, inline);
        nf.writeFlag(13, true);
        float push = this.remainingSpace;
        switch (mode) {
            case 0: {
                float rh = nf.getHeight();
                final float origHeight = nf.cg();
                boolean fix = false;
                // The original height is restored when it exceeds the current one by 0.01 (plus
                // the gap when not cS()), or when the gap alone exceeds the room; otherwise a
                // positive gap is added to the row and usedHeight, and cT is set.
                if (nf.cS()) {
                    if (origHeight >= rh + 0.01f) {
                        fix = true;
                    }
                }
                else {
                    if (origHeight >= rh + gap + 0.01f) {
                        fix = true;
                    }
                    else if (gap > push) {
                        fix = true;
                    }
                    else if (gap > 0.0f) {
                        rh += gap;
                        this.usedHeight += gap;
                    }
                    nf.cT(true);
                }
                // A restored height is capped at room plus current height less bottom padding:
                // room 20, height 30, original 60 and padding 2 give a cap of 48, so
                // limitRowHeight leaves 47.
                if (!this.keepTogether && fix) {
                    this.usedHeight -= rh;
                    final float limit = push + rh - this.frame.getPadding((byte)3);
                    rh = origHeight;
                    if (rh >= limit) {
                        this.limitRowHeight(limit, nf);
                        rh = nf.getHeight();
                    }
                    this.usedHeight += rh;
                }
                nf.at(rh);
                nf.cc(rh, vertical);
                break;
            }
            case 1: {
                if (this.hasSpacing) {
                    push -= this.rowGapOf(nf, true);
                }
                this.limitRowHeight(push, this.anchorItem);
                final float rh = nf.getHeight();
                nf.cc(rh, vertical);
                this.usedHeight += rh;
                break;
            }
            case 2: {
                if (this.hasSpacing) {
                    push -= this.rowGapOf(nf, true);
                }
                nf.at(nf.cg());
                if (nf.getHeight() >= push) {
                    this.limitRowHeight(push, this.anchorItem);
                }
                final float rh = nf.getHeight();
                nf.cc(rh, vertical);
                this.usedHeight += rh;
                break;
            }
            case 4: {
                if (this.hasSpacing) {
                    push -= this.rowGapOf(nf, true);
                }
                this.limitRowHeight(push, nf);
                this.markRowSplit(false, nf);
                final float rh = nf.getHeight();
                nf.cc(rh, vertical);
                this.usedHeight += rh;
                break;
            }
            case 5: {
                final float rh = nf.getHeight();
                final float origHeight = nf.cg();
                nf.at(origHeight);
                if (rh != origHeight) {
                    nf.cc(origHeight, vertical);
                }
                this.usedHeight += origHeight;
                break;
            }
            case 6: {
                float rh = nf.getHeight();
                final float origHeight = nf.cg();
                boolean fix = false;
                if (nf.cS()) {
                    if (origHeight >= rh + 0.01f) {
                        fix = true;
                    }
                }
                else {
                    if (origHeight >= rh + gap + 0.01f) {
                        fix = true;
                    }
                    else if (gap > push) {
                        fix = true;
                    }
                    else if (gap > 0.0f) {
                        rh += gap;
                        this.usedHeight += gap;
                    }
                    nf.cT(true);
                }
                if (!this.keepTogether && fix) {
                    this.usedHeight -= rh;
                    final float limit = push + rh - this.frame.getPadding((byte)3);
                    rh = origHeight;
                    if (rh >= limit) {
                        this.limitRowHeight(limit, nf);
                        rh = nf.getHeight();
                    }
                    this.usedHeight += rh;
                }
                nf.at(rh);
                nf.cc(rh, vertical);
                break;
            }
            case 7: {
                if (this.hasSpacing) {
                    push -= this.rowGapOf(nf, true);
                }
                this.limitRowHeight(push, this.anchorItem);
                final float rh = nf.getHeight();
                nf.cc(rh, vertical);
                this.usedHeight += rh;
                break;
            }
            case 8: {
                this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
                // Mode 8 sets nf to the gap plus its height plus 1, less 1, when a gap applies,
                // then usedHeight is recounted from the top padding over every row.
                if (gap != 0.0f) {
                    this.limitRowHeight(gap + nf.getHeight() + 1.0f, nf);
                }
                for (LayoutNode ln = this.frame.getFirst(); ln != null; ln = ln.getNext()) {
                    this.usedHeight += ln.getHeight();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Detaches the rows below the break into a new frame from frame.aR(), stored in resultLine,
     * and returns whether the anchor was the last row. Mode 0 moves the anchor itself; modes 1 and
     * 5 keep it and move the next row unless the anchor is last; mode 2 keeps it and moves its
     * continuation aO() unless stalled; mode 3 defers the whole frame; mode 4 splits and moves the
     * next row. lastPlaced becomes the row kept at the bottom.
     */
    private boolean splitAtAnchor(final LayoutRow row) {
        FlowItem result = null;
        boolean lastLine = false;
        switch (this.placementMode) {
            case 0: {
                row.ad(true);
                this.resultLine = this.frame.aR();
                final FlowItem before = (FlowItem)row.W();
                // The row is unlinked from its predecessor and frame, registered with itemList.u
                // and added to the new frame, which receives the row's y() through cq.
                before.T(null);
                row.V(null);
                row.i(null);
                row.cR(true);
                this.itemList.u(row);
                this.resultLine.cq(row.y(this.document), this.document);
                this.resultLine.dJ(row);
                this.resultLine.a2(row);
                this.resultLine.ad(true);
                result = before;
                if (result != null) {
                    ((LayoutRow)result).O();
                }
                lastLine = false;
                break;
            }
            case 1:
            case 5: {
                row.ad(false);
                row.O();
                final LayoutRow source = (LayoutRow)row.getNext();
                row.T(null);
                lastLine = (this.itemList.x() || this.isLastVisible(row));
                result = row;
                if (lastLine) {
                    break;
                }
                this.resultLine = this.frame.aR();
                source.V(null);
                source.ad(true);
                this.resultLine.cq(source.y(this.document), this.document);
                this.resultLine.dJ(source);
                this.resultLine.a2(source);
                this.resultLine.ad(true);
                this.itemList.u(source);
                break;
            }
            case 2: {
                row.ad(false);
                result = row;
                if (this.stalled) {
                    break;
                }
                this.resultLine = this.frame.aR();
                final LayoutRow target = (LayoutRow)row.aO();
                final LayoutNode dudeOff = row.getNext();
                if (dudeOff != null) {
                    dudeOff.V(null);
                }
                row.T(null);
                target.ad(true);
                this.itemList.u(target);
                this.resultLine.cq(target.y(this.document), this.document);
                this.resultLine.dJ(target);
                this.resultLine.a2(target);
                this.resultLine.ad(true);
                lastLine = true;
                break;
            }
            case 3: {
                this.anchorItem.aH(true, true);
                this.resultLine = this.frame;
                this.resultLine.ad(true);
                break;
            }
            case 4: {
                lastLine = (this.itemList.x() || this.isLastVisible(row));
                if (lastLine) {
                    result = row;
                    if (result != null) {
                        ((LayoutRow)result).O();
                    }
                    break;
                }
                this.peekNextRow(row);
                row.cR(false);
                final LayoutRow dude = (LayoutRow)row.getNext();
                this.splitRow(dude, 0.0f, false, false, true);
                this.stalled = false;
                dude.ad(true);
                this.resultLine = this.frame.aR();
                final FlowItem before = (FlowItem)dude.W();
                before.T(null);
                dude.V(null);
                dude.i(null);
                this.itemList.u(dude);
                this.resultLine.cq(dude.y(this.document), this.document);
                this.resultLine.dJ(dude);
                this.resultLine.a2(dude);
                this.resultLine.ad(true);
                result = before;
                before.O();
                break;
            }
            default: {
                break;
            }
        }
        // Modes 3 and unknown leave result null, so lastPlaced is null and tryBreak skips
        // adjustBreakRow.
        this.lastPlaced = ((result != null) ? ((LayoutRow)result) : null);
        return lastLine;
    }
    
    /**
     * Space kept below a row: the bottom padding alone for a first row with spacing, padding plus
     * half the gap for other rows with spacing, the row's cj() without spacing (0 for a first
     * row). Example: padding 4 and gap 6 give 7 for a later row.
     */
    protected float rowGap(final TextFlow line, final boolean first) {
        float cs;
        if (first) {
            if (this.hasSpacing) {
                cs = this.frame.getPadding((byte)3);
            }
            else {
                cs = 0.0f;
            }
        }
        else if (this.hasSpacing) {
            cs = this.frame.getPadding((byte)3) + this.gapSize / 2.0f;
        }
        else {
            cs = ((LayoutRow)line).cj();
        }
        return cs;
    }
    
    /**
     * Same rule as rowGap, typed for the LayoutRow callers in adjustBreakRow.
     */
    protected float rowGapOf(final LayoutRow line, final boolean first) {
        float cs;
        if (first) {
            if (this.hasSpacing) {
                cs = this.frame.getPadding((byte)3);
            }
            else {
                cs = 0.0f;
            }
        }
        else if (this.hasSpacing) {
            cs = this.frame.getPadding((byte)3) + this.gapSize / 2.0f;
        }
        else {
            cs = line.cj();
        }
        return cs;
    }
    
    /**
     * Half the gap with spacing, the row's cj() otherwise, and 0 when isInit; adjustBreakRow adds
     * it to the kept row.
     */
    private float halfGap(final LayoutRow line, final boolean isInit) {
        if (isInit) {
            return 0.0f;
        }
        float cs;
        if (this.hasSpacing) {
            cs = this.gapSize / 2.0f;
        }
        else {
            cs = line.cj();
        }
        return cs;
    }
    
    /**
     * Tries to break in the current resultBox. When tryBreak refuses because a floated attempt
     * failed, the frame is relaid in the full availableBox with dW(true) set and, if it still
     * overflows and has rows, broken once more without the float option.
     */
    private void breakLines(final float limit, final boolean adjust, final byte limitExt, final ParaStyle npf) {
        if (this.tryBreak(limit, adjust, limitExt)) {
            return;
        }
        this.remainingSpace = this.availableBox.height;
        this.resultBox.a(this.availableBox.x, this.availableBox.y, this.availableBox.width, this.availableBox.height);
        this.env.V(this.frame);
        this.placementMode = -1;
        this.resultLine = null;
        this.frame.dW(true);
        if (this.layoutRows(this.remainingSpace, npf) && this.frame.getFirst() != null) {
            this.tryBreak(this.remainingSpace, false, (byte)(-1));
            return;
        }
    }
    
    private void rebreakFrom(final float velocity, final boolean fromDown, final boolean isFirst) {
        final LayoutRow limit = this.findBreakRow();
        if (limit == null) {
            return;
        }
        if (limit.W() == null) {
            this.resultLine = this.frame;
            return;
        }
        this.remainingSpace = this.resultBox.height;
        this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
        for (LayoutRow row = (LayoutRow)this.frame.getFirst(); row != null && row != limit; row = (LayoutRow)row.getNext()) {
            this.usedHeight += row.getHeight();
        }
        this.anchorItem = limit;
        this.remainingSpace -= this.usedHeight;
        final int index = this.itemList.p(this.anchorItem.A(this.document), this.document);
        this.env.bq((LayoutRow)this.itemList.a(index), false, this.document);
        this.placementMode = 0;
        this.tryBreak(this.remainingSpace, false, (byte)0);
        this.finishFrame(this.frame.bQ() ? (byte)this.styleInfo.w() : this.shapeStyle.c, true);
    }
    
    private LayoutRow findBreakRow() {
        LayoutRow target;
        for (target = (LayoutRow)this.frame.getFirst(); target != null && target.getType() == 31; target = (LayoutRow)target.getNext()) {}
        if (target == null) {
            return null;
        }
        if (target.ay()) {
            return null;
        }
        final LayoutRow twin = target;
        final AttrStyleManager formats = (AttrStyleManager)this.document.at();
        final LayoutRow lastRow = (LayoutRow)this.frame.a4();
        if (lastRow == null) {
            return null;
        }
        LayoutRow toRow;
        for (toRow = lastRow; toRow != null && !toRow.be() && toRow.cL(formats); toRow = (LayoutRow)toRow.W()) {}
        final boolean splittable = this.rowAllowsSplit(twin);
        if (lastRow == twin) {
            return splittable ? null : twin;
        }
        if (toRow == null || toRow.be()) {
            return splittable ? null : twin;
        }
        final LayoutRow next = (LayoutRow)toRow.getNext();
        if (next == null) {
            return null;
        }
        return next;
    }
    
    private boolean isBreakPending() {
        return false;
    }
    
    /**
     * Decides the break for anchorItem. For a bounded frame it resets the per-break flags, picks a
     * placement through placeSnappedAnchor or placeFreeAnchor, maps failure to mode 3 and a stall
     * to mode 4, detaches rows with splitAtAnchor and settles the kept row's height. Without a
     * bounded frame and anchor, pageState.A at most 1 and no allowSplit defer the whole frame.
     * Returns false only when a floated attempt failed while the row could continue.
     */
    private boolean tryBreak(final float availableHeight, final boolean floatOverearly, final byte pcode) {
        if (this.bounded && this.anchorItem != null) {
            // isLast holds when the anchor is the first item of itemList or has no W() row.
            this.isLast = (this.anchorItem == this.itemList.a(0) || this.anchorItem.W() == null);
            this.forcedMode = -1;
            this.blocked = false;
            this.stalled = false;
            this.pendingSkip = false;
            this.snapInfo = this.anchorItem.bc().c();
            if (this.frame.aL()) {
                this.updateBlocked();
            }
            final boolean hasNext = this.anchorAllowsSplit();
            boolean canPlace;
            if (this.snapInfo.l()) {
                canPlace = this.placeSnappedAnchor(floatOverearly, hasNext);
            }
            else {
                canPlace = this.placeFreeAnchor(floatOverearly, hasNext);
            }
            if (!canPlace && floatOverearly && hasNext) {
                return false;
            }
            if (!canPlace) {
                this.placementMode = 3;
            }
            if (this.stalled) {
                this.placementMode = 4;
            }
            final boolean wrapAnchor = this.splitAtAnchor(this.anchorItem);
            if (this.lastPlaced != null && this.lastPlaced.getType() != 31) {
                this.adjustBreakRow(this.lastPlaced, wrapAnchor);
                final Anchor wrapInfo = (Anchor)LayoutCalc.K(this.frame);
                final float fillerSpace = this.remainingSpace;
                // Type-11 cursors on a c7() frame with getVerAlignTo() 2 and negative aA() are
                // deferred whole when the anchor style is taller than a positive remaining room
                // that is below max(frame height, style height): room 10, style 25 and frame 40
                // qualify.
                if (this.cursor.G == 11 && this.frame.c7() && this.frame.bI.getVerAlignTo() == 2 && this.frame.bI.aA() < 0.0f && this.snapInfo.f() > fillerSpace && fillerSpace > 0.0f && fillerSpace < Math.max(this.frame.getHeight(), this.snapInfo.f())) {
                    this.placementMode = 3;
                    this.resultLine = this.frame;
                }
                else if (wrapInfo != null && this.frame.c7() && this.frame.bI.isMovedByText() && !this.frame.bI.isAllowOverlap() && this.frame.bI.getVerAlignTo() == 2 && this.frame.bI.aA() < 0.0f && this.snapInfo.f() > fillerSpace && fillerSpace > 0.0f && fillerSpace < Math.max(this.frame.getHeight(), this.snapInfo.f())) {
                    final float ascent = wrapInfo.getHeight() - wrapInfo.b7() - wrapInfo.b8();
                    TextFrame before = null;
                    if (this.frame.W() != null && this.frame.W().ak() == 4) {
                        before = (TextFrame)this.frame.W();
                    }
                    if (before != null && this.frame.bI.aA() != -ascent && before.bI.aA() == 0.0f && !before.c7() && this.frame.bI.aA() - wrapInfo.b8() < -before.bI.H()) {
                        this.frame.bI.aB(-ascent);
                    }
                }
            }
        }
        else if (!this.allowSplit && this.pageState.A <= 1) {
            this.placementMode = 3;
            this.resultLine = this.frame;
        }
        return true;
    }
    
    /**
     * Moves or splits the boxes of row nf for the current placementMode. Mode 2 breaks them at
     * availableHeight and retries with bottomSpacing subtracted when a cY() row stalled or a row
     * that may continue stopped. Returns false only when a continuation anchor stalls outside
     * env.g(), after nf.bY(true); stalls without an anchor fall back to deferAnchor.
     */
    private boolean splitRow(final LayoutRow nf, float availableHeight, final boolean hasNext, final boolean floatOverearly, final boolean local) {
        final boolean withAnchor = hasNext && nf.cz(true) && (floatOverearly || this.env.g());
        final boolean lineAlign = this.bottomSpacing() != 0.0f && nf.cY();
        boolean stalling;
        if (this.placementMode == 2) {
            stalling = this.breakRowBoxes(nf, availableHeight, hasNext && !withAnchor && !lineAlign);
            if ((lineAlign && this.stalled) || (stalling && hasNext)) {
                this.stalled = false;
                stalling = this.breakRowBoxes(nf, availableHeight - this.bottomSpacing(), hasNext && !withAnchor);
            }
        }
        else if (this.cursor.G == 11 && local && nf.W() == null && withAnchor && !this.env.g() && !this.frame.bQ()) {
            // When nf has no W(), the room is capped to the style's f() (if non-zero) after adding
            // the frame's J(), e.g. room 20, J() 5 and f() 18 give 18.
            final float lineIndent = this.frame.J();
            final LineStyle finalStyle = nf.bc().c();
            if (finalStyle.f() != 0.0f) {
                this.remainingSpace = Math.min(finalStyle.f(), this.remainingSpace + lineIndent);
                availableHeight = this.remainingSpace;
            }
            stalling = this.breakRowBoxes(nf, availableHeight, hasNext);
        }
        else if (!(stalling = (local && withAnchor))) {
            this.pendingSkip = this.moveRowBoxes(nf, hasNext, this.reverse);
        }
        if (!stalling) {
            return true;
        }
        boolean withStall = true;
        if (withAnchor) {
            if (this.env.g()) {
                this.moveRowAll(nf, hasNext, this.reverse);
            }
            else {
                nf.bY(true);
                withStall = false;
            }
        }
        else {
            this.deferAnchor(this.reverse);
        }
        return withStall;
    }
    
    /**
     * Returns true when a box stopped the break at a position. Otherwise stalled is set when no
     * box found a break (-1), and the boxes are split into a continuation row when some did (-2);
     * both return false.
     */
    private boolean breakRowBoxes(final LayoutRow nf, final float availableHeight, final boolean hasNext) {
        final long[] toks = new long[nf.aw()];
        final int cp = this.collectBreaks(nf, availableHeight, hasNext, toks, 0);
        if (cp >= 0) {
            return true;
        }
        if (cp == -1) {
            this.stalled = true;
        }
        else if (cp == -2) {
            this.splitRowBoxes(nf, availableHeight, hasNext, toks);
        }
        if (cp >= 0) {
            return true;
        }
        return false;
    }
    
    // index of the box that stopped the break, -1 when no box has a break position, otherwise -2
    private int collectBreaks(final LayoutRow nf, final float availableHeight, final boolean hasNext, final long[] toks, final int indexAfter) {
        final int currentTok = this.breakBoxes(nf, availableHeight, toks, hasNext, indexAfter);
        if (currentTok >= 0) {
            return currentTok;
        }
        boolean allNeg = true;
        for (int i = 0; i < toks.length; ++i) {
            if (toks[i] != -1L) {
                allNeg = false;
                break;
            }
        }
        if (currentTok < 0 && allNeg) {
            return -1;
        }
        return -2;
    }
    
    private int breakFromIndex(final int indexAfter, final LayoutRow nf, final long[] toks, final float availableHeight) {
        final int currentTok = this.collectBreaks(nf, availableHeight, true, toks, indexAfter);
        if (currentTok >= 0) {
            return currentTok;
        }
        if (currentTok == -1) {
            this.stalled = true;
            this.markRowSplit(false, nf);
        }
        else if (currentTok == -2) {
            this.splitRowBoxes(nf, availableHeight, true, toks);
        }
        return currentTok;
    }
    
    /**
     * Tries each box from indexAfter and stores its result in toks. Types 32 and 33 break through
     * their c5() owner (32 only when the owner is not kind 1), type 35 through itself unless kind
     * 1, type 36 is broken but recorded as -1, others record -1. A -2 result counts as -1; -3
     * returns that box's index at once. Returns -1 when no box stopped.
     */
    private int breakBoxes(final LayoutRow nf, final float availableHeight, final long[] toks, final boolean hasNext, final int indexAfter) {
        ContainerBox item = (ContainerBox)nf.getFirst();
        final int mode = 2;
        int i = 0;
        while (item != null) {
            if (i >= indexAfter) {
                final byte kind = item.bE();
                long currentTok;
                switch (item.getType()) {
                    case 32: {
                        final ContainerBox prevItem = (ContainerBox)item.c5();
                        if (prevItem.bE() == 1) {
                            currentTok = -1L;
                            break;
                        }
                        currentTok = this.breakContinuation(prevItem, nf, item, availableHeight, (byte)mode, hasNext);
                        break;
                    }
                    case 33: {
                        currentTok = this.breakContinuation((ContainerBox)item.c5(), nf, item, availableHeight, (byte)mode, hasNext);
                        break;
                    }
                    case 34: {
                        currentTok = -1L;
                        break;
                    }
                    case 35: {
                        if (kind == 1) {
                            currentTok = -1L;
                            break;
                        }
                        currentTok = this.breakContinuation(item, nf, item, availableHeight, (byte)mode, hasNext);
                        break;
                    }
                    case 36: {
                        this.breakContinuation((ContainerBox)item.c5(), nf, item, availableHeight, (byte)mode, hasNext);
                        currentTok = -1L;
                        break;
                    }
                    default: {
                        currentTok = -1L;
                        break;
                    }
                }
                if (currentTok == -2L) {
                    currentTok = -1L;
                }
                toks[i] = currentTok;
                if (currentTok == -3L) {
                    return i;
                }
            }
            item = (ContainerBox)item.getNext();
            ++i;
        }
        return -1;
    }
    
    /**
     * Sets eN on the owner (the box itself when aL(), else its c6()) of each box before the first
     * bQ() box, then row flag 9. With fromDown the row is also capped to the result height, less
     * the leading rows when checkOverflow is set.
     */
    private void markRowSplit(final boolean fromDown, final LayoutRow row) {
        for (ContainerBox item = (ContainerBox)row.getFirst(); item != null && !item.bQ(); item = (ContainerBox)item.getNext()) {
            if (item.aL()) {
                item.eN(true);
            }
            else {
                ((ContainerBox)item.c6()).eN(true);
            }
        }
        if (fromDown) {
            final float height = this.resultHeight();
            this.limitRowHeight(this.checkOverflow ? height - this.leadingRowsHeight() : height, row);
        }
        row.writeFlag(9, true);
    }
    
    /**
     * Lays out every row of a bQ frame without breaking and returns frame.aO(). Rows are placed in
     * direction order from the top padding plus leading rows, frame height and width are written,
     * and outside env.g() the frame is moved into room from findFreeSpace (unless dV()) and
     * aligned by styleInfo.w().
     */
    private LayoutNode layoutLeaf(final float x, final float y, final float availableW, final float availableH) {
        this.initBounds(x, y, availableW, availableH);
        this.direction = this.env.a3();
        this.env.V(this.frame);
        final float targetW = this.targetWidth();
        final float naturalW = this.env.ad(targetW);
        float textH;
        // With no natural width from env.ad the target width is used, less bP() outside env.g():
        // 300 and bP() 10 give 290.
        if (naturalW == 0.0f) {
            textH = targetW + (this.env.g() ? 0.0f : (-this.frame.bP()));
        }
        else {
            textH = naturalW;
        }
        this.env.aW(textH, naturalW);
        this.offsetBase = this.startIndent(this.direction);
        this.env.bG(this.offsetBase);
        this.itemList = this.env.aq();
        LayoutRow row = (LayoutRow)this.frame.getFirst();
        this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
        this.usedHeight += this.leadingRowsHeight();
        final float width = this.env.ak(this.env.aj());
        if (this.direction == 1) {
            for (; row != null; row = (LayoutRow)row.getNext()) {
                this.layoutRowRtl(row, width);
                final float h = row.getHeight();
                this.usedHeight += h;
            }
        }
        else {
            for (; row != null; row = (LayoutRow)row.getNext()) {
                this.layoutRowLtr(row, width);
                final float h = row.getHeight();
                this.usedHeight += h;
            }
        }
        this.usedHeight += this.hasSpacing ? this.frame.getPadding((byte)3) : 0.0f;
        this.frame.at(this.usedHeight);
        this.frame.au(width);
        if (!this.env.d()) {
            this.markEdgeRows();
        }
        if (this.env.g()) {
            this.frame.dF(this.availableBox.x);
            this.frame.dG(this.availableBox.width);
        }
        else {
            this.frame.o(x, y);
            if (!this.frame.dV()) {
                this.findFreeSpace(false);
            }
            final float up = this.alignedX((byte)this.styleInfo.w(), this.resultBox);
            final float dRight = up - this.availableBox.x;
            final float dLeft = this.availableBox.width - dRight - this.frame.e();
            this.frame.o(up, this.resultBox.d());
            this.frame.G(dRight);
            this.frame.E(dLeft);
        }
        this.frame.dL(this.resultBox);
        this.frame.dI(this.resultBox.height - this.frame.getHeight());
        this.frame.dO(this.availableBox.height);
        return this.frame.aO();
    }
    
    /**
     * Lays out a given frame line fully, like layoutLeaf but with explicit arguments and no break
     * decision. Leading type-31 rows are passed over with cJ() and their height taken from
     * remainingSpace when overflow is checked and the line is not aL(). After height, width and
     * placement, env.b6(11) and env.aH.b4(12) run and dR() is called on the line, and for bQ lines
     * on each enclosing line reached through env.z while they stay bQ.
     */
    protected void layoutPrimary(final DocumentModel doc, final CharStyle cs, final ParaStyle pf, final ShapeStyle ss, final Vector objs, final Vector forms, final short controlType, final int layoutFlags, final float x, final float y, final float width, final float height, final TextFrame line) {
        synchronized (this.layoutLock) {
            this.setDocument(doc);
            this.setCursor(cs);
            this.setFrame(pf);
            this.setUpdateNow(true);
            this.setFlags(layoutFlags);
            this.setElements(objs);
            this.setFrame(line);
            this.initState();
            this.initBounds(x, y, width, height);
            final short noSplit = this.env.a3();
            this.env.V(line);
            this.offsetBase = this.startIndent(noSplit);
            this.env.bG(this.offsetBase);
            this.itemList = this.env.aq();
            LayoutRow row = (LayoutRow)line.getFirst();
            if (this.checkOverflow && !line.aL()) {
                for (; row.getType() == 31; row = (LayoutRow)row.getNext()) {
                    row.cJ();
                    this.remainingSpace -= row.getHeight();
                }
            }
            this.usedHeight = this.hasSpacing ? line.getPadding((byte)2) : 0.0f;
            this.usedHeight += this.leadingRowsHeight();
            final float width2 = this.env.ak(this.env.aj());
            if (noSplit == 1) {
                for (; row != null; row = (LayoutRow)row.getNext()) {
                    this.layoutRowRtl(row, width2);
                    final float h = row.getHeight();
                    this.usedHeight += h;
                }
            }
            else {
                for (; row != null; row = (LayoutRow)row.getNext()) {
                    this.layoutRowLtr(row, width2);
                    final float h = row.getHeight();
                    this.usedHeight += h;
                }
            }
            this.usedHeight += this.hasSpacing ? line.getPadding((byte)3) : 0.0f;
            line.at(this.usedHeight);
            line.au(width2);
            if (!this.env.g()) {
                line.o(x, y);
                if (!line.dV()) {
                    this.findFreeSpace(false);
                }
                final float up = this.alignedX(line.bQ() ? (byte)this.styleInfo.w() : ss.c, this.resultBox);
                final float dRight = up - this.availableBox.x;
                final float dLeft = this.availableBox.width - dRight - line.e();
                line.o(up, this.resultBox.d());
                line.G(dRight);
                line.E(dLeft);
            }
            line.dL(this.resultBox);
            this.env.b6(11);
            this.env.aH.b4(12);
            if (line.bQ()) {
                for (PageState bline = line; bline != null; bline = bline.aM().z((FlowItem)bline.getParent())) {
                    ((TextFrame)bline).dR();
                    if (!bline.bQ()) {
                        break;
                    }
                }
            }
            else {
                line.dR();
            }
            this.dispose();
        }
    }
    
    /**
     * Restacks the rows of top without relayout: each row is cJ()'d and placed at the running y,
     * starting from the top padding when layout.d() holds and 0 otherwise. Outside layout.g(),
     * alignment 1 or 2 recomputes the left via df and sets both margins, e.g. old left 10, new
     * left 50, width 300 and e() 200 give margins 40 and 60.
     */
    protected void repositionRows(final TextFrame top, final TableLayout layout, final Bounds box) {
        if (box == null) {
            return;
        }
        final float x = layout.bF();
        LayoutRow row = (LayoutRow)top.getFirst();
        final int align = layout.f().af().w();
        final float frameWidth = top.a6((byte)0);
        float cursorY;
        if (layout.d()) {
            cursorY = top.getPadding((byte)2);
        }
        else {
            cursorY = 0.0f;
        }
        final float width = layout.ak(layout.aj());
        while (row != null) {
            row.cJ();
            this.positionRowIn(row, x, cursorY, width, top);
            cursorY += row.getHeight();
            row = (LayoutRow)row.getNext();
        }
        if (!layout.g() && (align == 1 || align == 2)) {
            final float aleft = top.a7((byte)0);
            final float newLeft = top.df(align, aleft, frameWidth, width, layout.e());
            final float leftIndent = newLeft - aleft;
            final float rightIndent = frameWidth - leftIndent - top.e();
            top.ar(newLeft);
            top.G(leftIndent);
            top.E(rightIndent);
            top.R(0.0f);
        }
    }
    
    /**
     * Repositions a floating frame without laying out its rows: the box starts at the frame's own
     * position with env.bE() width and a6(1) height plus 0.1, the width is refreshed,
     * findFreeSpace looks for room around the elements, and the frame is aligned into resultBox
     * with both margins set.
     */
    protected void layoutFloating(final DocumentModel doc, final CharStyle cs, final ParaStyle pf, final ShapeStyle ss, final Vector objs, final Vector forms, final TextFrame floatNode) {
        synchronized (this.layoutLock) {
            this.setDocument(doc);
            this.setCursor(cs);
            this.setFrame(pf);
            this.setUpdateNow(true);
            this.setFlags(this.layoutFlags);
            this.setElements(objs);
            this.setFrame(floatNode);
            this.initState();
            this.lineInfo = floatNode.bK();
            this.env = floatNode.aM();
            final float x = floatNode.a7((byte)0);
            final float y = floatNode.a7((byte)1);
            final float paraWidth = this.env.bE();
            final float paraHeight = (float)(floatNode.a6((byte)1) + 0.1);
            this.availableBox.a(x, y, paraWidth, paraHeight);
            this.resultBox.a(x, y, paraWidth, paraHeight);
            // gapSize and hasSpacing come from env.e() and env.d() here instead of the line style
            // that initBounds uses.
            this.gapSize = this.env.e();
            this.hasSpacing = this.env.d();
            this.styleInfo = this.lineInfo.af();
            this.offsetBase = this.startIndent(this.direction);
            this.env.bG(this.offsetBase);
            float lineW;
            if (floatNode.ah()) {
                lineW = floatNode.aN().e();
            }
            else {
                lineW = this.env.ak(this.env.aj());
            }
            floatNode.au(lineW);
            floatNode.de();
            floatNode.o(x, y);
            this.findFreeSpace(false);
            final float up = this.alignedX(floatNode.bQ() ? (byte)this.styleInfo.w() : ss.c, this.resultBox);
            final float dRight = up - this.availableBox.x;
            final float dLeft = this.availableBox.width - dRight - floatNode.e();
            floatNode.o(up, this.resultBox.d());
            floatNode.G(dRight);
            floatNode.E(dLeft);
            this.dispose();
        }
    }
    
    /**
     * Lays out one row for layoutLeaf and layoutPrimary, placing each box at the running x plus
     * its H(). Boxes are updated by updateBoxState, and boxes flagged e7(12) set flag 11 on their
     * c2() row. Rows flagged 8 or 11 then get c5(gapSize); needsRedo is taken from flag 5, and
     * with flag 11 split boxes are refreshed.
     */
    private void layoutRowLtr(final LayoutRow frow, final float width) {
        frow.au(this.measureRow(frow));
        this.positionRow(frow, this.offsetBase, this.usedHeight, width);
        ContainerBox frBox = (ContainerBox)frow.getFirst();
        float cursorX = 0.0f;
        for (; frBox != null; frBox = (ContainerBox)frBox.getNext()) {
            final boolean rescan = this.env.b5(11);
            final boolean eInherit = frBox.eC();
            if (eInherit) {
                frBox.eD(false);
            }
            // A box is restyled only when env flag 11 is on and the box had eC(), which is cleared
            // here.
            final boolean refresh = rescan & eInherit;
            if (frBox.e7(12)) {
                ((LayoutRow)frBox.c2()).writeFlag(11, true);
            }
            // The box height read before updateBoxState is written back afterwards, so the value
            // survives the update.
            final float savey = frBox.J();
            frBox.o(cursorX + frBox.H(), savey);
            final float basey = frBox.getHeight();
            this.updateBoxState(frBox, frow, refresh);
            frBox.at(basey);
            cursorX += frBox.a6((byte)0);
        }
        final boolean errors = frow.testFlag(11);
        if (frow.testFlag(8) || errors) {
            frow.c5(this.gapSize);
            frow.writeFlag(11, false);
        }
        this.needsRedo = frow.testFlag(5);
        if (errors && this.needsRedo) {
            this.refreshSplitBoxes(frow);
        }
    }
    
    /**
     * Mirror of layoutRowLtr for direction 1: the cursor starts at the row width and each box goes
     * to the cursor less its F() and width before the cursor steps back, e.g. row 60 and a first
     * box of width 20 with F() 0 land at 40.
     */
    private void layoutRowRtl(final LayoutRow frow, final float width) {
        final float blockW = this.measureRow(frow);
        frow.au(blockW);
        this.positionRow(frow, this.offsetBase, this.usedHeight, width);
        float cursorX = blockW;
        for (ContainerBox frBox = (ContainerBox)frow.getFirst(); frBox != null; frBox = (ContainerBox)frBox.getNext()) {
            final boolean rescan = this.env.b5(11);
            final boolean eInherit = frBox.eC();
            if (eInherit) {
                frBox.eD(false);
            }
            final boolean refresh = rescan & eInherit;
            if (frBox.e7(12)) {
                ((LayoutRow)frBox.c2()).writeFlag(11, true);
            }
            final float boxW = frBox.a6((byte)0);
            final float savey = frBox.J();
            final float boxX = cursorX - frBox.F() - frBox.getWidth();
            cursorX -= boxW;
            frBox.o(boxX, savey);
            final float basey = frBox.getHeight();
            this.updateBoxState(frBox, frow, refresh);
            frBox.at(basey);
        }
        final boolean errors = frow.testFlag(11);
        if (frow.testFlag(8) || errors) {
            frow.c5(this.gapSize);
            frow.writeFlag(11, false);
        }
        this.needsRedo = frow.testFlag(5);
        if (errors && this.needsRedo) {
            this.refreshSplitBoxes(frow);
        }
    }
    
    /**
     * Sums a6(0) over the boxes after syncing each to c8() (marking f5 when it differs from bz())
     * and setting au from bI(L()).
     */
    private float measureRow(final LayoutRow frow) {
        ContainerBox frBox = (ContainerBox)frow.getFirst();
        float blockW = 0.0f;
        for (; frBox != null; frBox = (ContainerBox)frBox.getNext()) {
            final float prior = frBox.bz();
            final float posw = frBox.c8();
            if (prior != posw) {
                frBox.f5(true);
            }
            frBox.by(posw);
            frBox.au(frBox.bI(frBox.L()));
            blockW += frBox.a6((byte)0);
        }
        return blockW;
    }
    
    /**
     * For each box flagged e7(12) (which is cleared) or not bP(), with a non-zero cc().g(), its
     * c5() parent is updated: ec(ci(), true) for kind 0, eg(ek()) otherwise.
     */
    private void refreshSplitBoxes(final LayoutRow frow) {
        final int xlen = frow.aw();
        for (int k = 0; k < xlen; ++k) {
            final ContainerBox box = (ContainerBox)frow.bw(k);
            if (box != null) {
                boolean flag = false;
                if (box.e7(12)) {
                    box.e9(12, false);
                    flag = true;
                }
                else if (!box.bP()) {
                    flag = true;
                }
                if (flag && box.cc().g() != 0) {
                    final ContainerBox parentBox = (ContainerBox)box.c5();
                    if (parentBox.bE() == 0) {
                        parentBox.ec(parentBox.ci(), true);
                    }
                    else {
                        parentBox.eg(parentBox.ek());
                    }
                }
            }
        }
    }
    
    /**
     * Per-type update while laying out a row: types 32 and 34 get cj(0), kind-1 type-35 boxes are
     * aligned with eg(ek()) and set needsRedo, and types 33, 35 and 36 re-apply env.l() only when
     * eScan is set.
     */
    private void updateBoxState(final ContainerBox box, final LayoutRow frow, final boolean eScan) {
        final byte flag = box.bE();
        switch (box.getType()) {
            case 32:
            case 34: {
                box.cj(0.0f);
                break;
            }
            case 33: {
                if (eScan) {
                    this.applyBoxStyle(box, this.env.l());
                }
                break;
            }
            case 35: {
                if (flag == 1) {
                    this.alignBox(box, frow);
                    box.eg(box.ek());
                    this.needsRedo = true;
                    break;
                }
                if (eScan) {
                    this.applyBoxStyle(box, this.env.l());
                }
                break;
            }
            case 36: {
                if (eScan) {
                    this.applyBoxStyle(box, this.env.l());
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    void setOwner5(final PageState owner5) {
        this.owner5 = owner5;
    }
    
    PageState getOwner5() {
        return this.owner5;
    }
    
    /**
     * Resets per-pass fields after each layout; availableBox, resultBox, direction, lineInfo and
     * snapInfo keep their values until the next initState and initBounds overwrite them.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.hasSpacing = false;
        this.isLast = false;
        this.reserved = 0.0f;
        this.anchorItem = null;
        this.frame = null;
        this.checkOverflow = false;
        this.remainingSpace = 0.0f;
        this.blocked = false;
        this.resultLine = null;
        this.placementMode = -1;
        this.needsRedo = false;
        this.itemList = null;
        this.bounded = false;
        this.gapSize = 0.0f;
        this.hasSpacing = false;
        this.usedHeight = 0.0f;
        this.stalled = false;
        this.layoutFlags = 0;
        this.styleInfo = null;
        this.skipPending = false;
        this.forcedMode = -1;
        this.keepTogether = false;
        this.stopItem = null;
        this.lastPlaced = null;
    }
    
    /**
     * needsRedo is sticky: once true it stays true; otherwise row flags 0, 5 or 2 set it.
     */
    private boolean updateRedo(final LayoutRow frow) {
        if (this.needsRedo) {
            return true;
        }
        this.needsRedo = (frow.testFlag(0) || frow.testFlag(5) || frow.testFlag(2));
        return this.needsRedo;
    }
    
    /**
     * Pre-check for breakRowItems: 0 when a vertical q() 1 style fits whole, 1 when the content
     * room exceeds the vertical constraint (or the room is the full box height for a short cY()
     * row), -1 otherwise. Example: room 50, gap 10, bottomSpacing 5 with hasNext, bh(1) 5 and
     * bg(2) 5 leave 25 > 0, so 1.
     */
    private int checkRowFit(final LayoutRow nf, final float availableHeight, final boolean hasNext) {
        final LineStyle targetStyle = nf.bc().c();
        float applicableHeight = availableHeight - this.rowGap(nf, hasNext);
        if (hasNext) {
            applicableHeight -= this.bottomSpacing();
        }
        final boolean vertical = targetStyle.l();
        final int hAlign = targetStyle.q();
        final float lh = targetStyle.f();
        if (vertical && hAlign == 1) {
            return lh < applicableHeight ? 0 : -1;
        }
        final float contentHeight = applicableHeight - nf.bh((byte)1) - nf.bg((byte)2, hasNext);
        if (contentHeight <= 0.0f) {
            return -1;
        }
        float constraintHeight = 0.0f;
        if (vertical) {
            constraintHeight = targetStyle.f();
        }
        if (availableHeight >= this.availableBox.height && contentHeight < constraintHeight && nf.cY()) {
            return 1;
        }
        return contentHeight > constraintHeight ? 1 : -1;
    }
    
    /**
     * Re-lays one chain frame from its stored geometry (a7 position, a6(0) width, dN() height)
     * with flag 4 set, sharing the elements vector after clearing it. Returns null for non-frame
     * nodes and for frozen frames with no height; otherwise resultBox is seeded from dM() and
     * placeLine runs with fromChain set, so the stored wrap result is reused. The returned
     * resultLine is the frame that follows it.
     */
    private TextFrame relayoutStub(final TextFrame stub, final boolean adjust, final int layoutFlags, final DocumentModel doc, final CharStyle cs, final ParaStyle pf, final ShapeStyle ss, final Vector objs) {
        final float x = stub.a7((byte)0);
        final float y = stub.a7((byte)1);
        final float width = stub.a6((byte)0);
        final float height = stub.dN();
        final int pbFlag = FlagUtil.set(layoutFlags, 4, true);
        this.elements.clear();
        this.setDocument(doc);
        this.setCursor(cs);
        this.setFrame(pf);
        this.setShapeStyle(ss);
        this.setUpdateNow(true);
        this.setFlags(pbFlag);
        this.setElements(this.elements);
        if (stub.getType() != 4) {
            return null;
        }
        this.frame = stub;
        this.setFrame(this.frame);
        this.initState();
        if (height <= 0.0f && this.frozen) {
            return null;
        }
        this.direction = ((this.frame.bK().af().a1() == 0) ? (short)0 : (short)1);
        this.frame.aM().bJ(this.direction);
        this.initBounds(x, y, width, height);
        final Bounds actualBox = this.frame.dM();
        if (actualBox != null) {
            this.resultBox.a(actualBox.x, actualBox.y, actualBox.width, actualBox.height);
        }
        this.placeLine(adjust, true, width, pf);
        return this.resultLine;
    }
    
    /**
     * Re-lays the chain up to the current frame: walks aN() back until a chain head or a frame
     * without aN(), then follows each relaid stub's resultLine until it reaches the current frame
     * or null. Returns true only when the current frame was reached; flags, a copy of the elements
     * and the frame are restored either way.
     */
    private boolean relayoutChain() {
        final int savedFlags = this.layoutFlags;
        final Vector layoutStack = new Vector<>(this.elements);
        boolean adjust = true;
        TextFrame ccNode = this.frame;
        final TextFrame lastStub = ccNode;
        while (ccNode.aN() != null && !this.isChainHead(ccNode)) {
            ccNode = (TextFrame)ccNode.aN();
        }
        while (ccNode != null && ccNode != lastStub) {
            ccNode = this.relayoutStub(ccNode, adjust, this.layoutFlags, this.document, this.cursor, this.pageState, this.shapeStyle, this.elements);
            adjust = false;
        }
        this.setFlags(savedFlags);
        this.setElements(layoutStack);
        this.setFrame(lastStub);
        return ccNode == lastStub;
    }
    
    /**
     * True when the frame has an aN() and is not a chain head.
     */
    private boolean needsChainLayout(final TextFrame target) {
        return target.aN() != null && !this.isChainHead(target);
    }
    
    /**
     * A frame is a head when aL(), not when dB(), and otherwise when its dK() row has a bc() or it
     * has no dK() row; null is never a head.
     */
    private boolean isChainHead(final TextFrame value) {
        if (value != null) {
            if (value.aL()) {
                return true;
            }
            if (value.dB()) {
                return false;
            }
            final LayoutRow deepline = (LayoutRow)value.dK();
            if (deepline != null) {
                return deepline.bc() != null;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Re-lays a chain head under layoutLock, bracketed by the document's aG() and aH(); aH() runs
     * even when layout throws, the exception is dropped and true is returned. Paused instances
     * return false unless the caller already holds the lock. The mask sets flags 2 and 8 and
     * clears 19, and nextItem itself is relaid by the relayoutStub call after the loop unless it
     * reports dE().
     */
    protected boolean relayoutFrame(final TextFrame nextItem) {
        if (this.paused && !Thread.holdsLock(this.layoutLock)) {
            return false;
        }
        synchronized (this.layoutLock) {
            if (this.document != null) {
                try {
                    this.document.aG();
                    if (this.isChainHead(nextItem) && !nextItem.dE()) {
                        final int savedFlags = this.layoutFlags;
                        Vector layoutStack;
                        if (this.elements != null) {
                            layoutStack = new Vector<>(this.elements);
                        }
                        else {
                            layoutStack = new Vector<>();
                            this.elements = new Vector<>();
                        }
                        final int mask = FlagUtil.set(FlagUtil.set(FlagUtil.set(0, 2, true), 8, true), 19, false);
                        final boolean adjust = false;
                        this.setFrame(nextItem);
                        TextFrame ccNode = nextItem;
                        final TextFrame lastStub = ccNode;
                        for (; ccNode != null && ccNode != lastStub; ccNode = this.relayoutStub(ccNode, adjust, mask, this.document, this.cursor, this.pageState, this.shapeStyle, this.elements)) {}
                        if (ccNode == lastStub) {
                            this.relayoutStub(ccNode, adjust, mask, this.document, this.cursor, this.pageState, this.shapeStyle, this.elements);
                        }
                        this.setFlags(savedFlags);
                        this.setElements(layoutStack);
                        this.setFrame(lastStub);
                    }
                }
                catch (Exception ex) {}
                finally {
                    this.document.aH();
                }
            }
        }
        return true;
    }
    
    /**
     * Lays out a row without box breaking: rows needing indent or with dirty boxes are recomputed
     * by relayoutRow, others refreshed per flag 6 or 13 and positioned. Returns true when the row
     * plus its gap exceeds availableHeight. Flags 13 and 9 are cleared and reverse set false.
     */
    private boolean layoutRowSimple(final LayoutRow drow, final float availableHeight) {
        final boolean operative = drow.cY();
        drow.aj(this.direction);
        this.reverse = false;
        final LayoutRow lastLine = (LayoutRow)drow.W();
        // Flag 10 on a row following a non-type-31 row triggers b8 with the direction once and is
        // then cleared.
        if (lastLine != null && lastLine.getType() != 31 && drow.testFlag(10)) {
            drow.b8(this.direction);
            drow.writeFlag(10, false);
        }
        final boolean needsIndent = drow.bC();
        if (needsIndent) {
            drow.bt(this.spaceBefore, this.spaceAfter);
        }
        final float x = this.frame.e();
        final boolean relayout = needsIndent | this.hasDirtyBoxes(drow);
        if (relayout) {
            this.relayoutRow(drow, x);
        }
        else if (drow.testFlag(6)) {
            drow.ca(operative, this.env.d());
        }
        else if (drow.testFlag(13)) {
            drow.cb(this.hasSpacing, operative, true);
        }
        drow.writeFlag(13, false);
        if (!relayout) {
            this.positionRow(drow, this.offsetBase, this.usedHeight, x);
        }
        drow.writeFlag(9, false);
        final float rest = availableHeight - drow.getHeight();
        this.reserved = this.rowGap(drow, drow.cY());
        if (rest - this.reserved < 0.0f) {
            return true;
        }
        return false;
    }
    
    private boolean hasDirtyBoxes(final LayoutRow row) {
        for (LayoutNode item = row.getFirst(); item != null; item = item.getNext()) {
            if (((ContainerBox)item).eJ()) {
                return true;
            }
            if (((ContainerBox)item).eM()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Lays out a row in a bounded height and returns true when the frame overflows at it. It fails
     * early when even the gap does not fit, rebreaks boxes when needsRebreak says so, and
     * otherwise refreshes through cb. A breakRowItems result below 3 means overflow, except 1
     * under a type-7 ancestor for an operative vertical q() 0 row, which sets pf.a4 and continues.
     * The row must then fit with its gap, and a pending row may still overflow through rebreakRow.
     */
    private boolean layoutRowFull(final LayoutRow drow, float availableHeight, final ParaStyle pf) {
        drow.aj(this.direction);
        this.reverse = true;
        final boolean operative = drow.cY();
        final LayoutRow lastLine = (LayoutRow)drow.W();
        if (lastLine != null && lastLine.getType() != 31 && drow.testFlag(10)) {
            drow.b8(this.direction);
            drow.writeFlag(10, false);
        }
        final boolean needsIndent = drow.bC();
        if (needsIndent) {
            drow.bt(this.spaceBefore, this.spaceAfter);
        }
        final float x = this.frame.e();
        this.reserved = this.rowGap(drow, operative);
        // Operative (cY()) rows also leave room for bottomSpacing.
        if (operative) {
            availableHeight -= this.bottomSpacing();
        }
        if (availableHeight - this.reserved < 0.0f) {
            this.positionRow(drow, this.offsetBase, this.usedHeight, x);
            return true;
        }
        // low stays 3 when no rebreak runs; breakRowItems returns -1, 0, 1 or 4.
        int low = 3;
        final boolean braceLike = this.hasForcedBreak(drow);
        final boolean pending = drow.testFlag(9);
        final boolean stacklike = this.needsRebreak(drow, pending, braceLike, needsIndent);
        drow.cn(drow.bn());
        final float fillerSpace = availableHeight;
        if (stacklike) {
            low = this.breakRowItems(drow, availableHeight, this.reserved, braceLike, x, operative);
        }
        else if (!drow.testFlag(6) && !pending) {
            if (this.hasSpacing) {
                drow.cb(this.hasSpacing, operative, false);
            }
            else if (drow.testFlag(13)) {
                drow.cb(this.hasSpacing, operative, true);
            }
        }
        else {
            drow.cb(this.hasSpacing, operative, true);
        }
        drow.writeFlag(13, false);
        if (!stacklike) {
            this.positionRow(drow, this.offsetBase, this.usedHeight, x);
        }
        drow.aV(false);
        this.updateRedo(drow);
        boolean specialParent = false;
        for (LayoutNode item = this.frame.getParent(); item != null; item = item.getParent()) {
            if (item.getType() == 7) {
                specialParent = true;
                break;
            }
        }
        if (low < 3) {
            final boolean vertical = drow.t_2.c().l();
            final int rule = drow.t_2.c().q();
            if (low != 1 || !specialParent || !operative || !vertical || rule != 0) {
                return true;
            }
            pf.a4 = true;
        }
        // clip example: room 100, row 80 and gap 12 leave 8, so the row stays; a cS() row uses the
        // first-row gap instead of reserved.
        final float clip = availableHeight - drow.getHeight() - (drow.cS() ? this.rowGap(drow, true) : this.reserved);
        if (clip < 0.0f) {
            return true;
        }
        if (!stacklike && pending && clip >= 0.0f && this.rebreakRow(drow, braceLike, x, operative, fillerSpace)) {
            return true;
        }
        return false;
    }
    
    float bottomSpacing() {
        return this.frame.dY();
    }
    
    /**
     * Forces every box of the row to break again: clears flag 9, dirties dx() boxes and the row,
     * and returns true when breakRowItems stops early or the row plus its gap no longer fits.
     */
    private boolean rebreakRow(final LayoutRow filler, final boolean stacklike, final float width, final boolean operative, final float available) {
        filler.writeFlag(9, false);
        final int len = filler.aw();
        for (int i = 0; i < len; ++i) {
            final ContainerBox box = (ContainerBox)filler.bw(i);
            if (box.dx()) {
                box.ad(true);
            }
        }
        filler.ad(true);
        if (this.breakRowItems(filler, available, this.reserved, stacklike, width, operative) < 3) {
            return true;
        }
        if (available - filler.getHeight() - (filler.cS() ? this.rowGap(filler, true) : this.reserved) < 0.0f) {
            return true;
        }
        return false;
    }
    
    /**
     * True when any box has ew(), or eE() while suppressed.
     */
    private boolean hasForcedBreak(final LayoutRow row) {
        for (LayoutNode item = row.getFirst(); item != null; item = item.getNext()) {
            final ContainerBox box = (ContainerBox)item;
            if (box.ew()) {
                return true;
            }
            if (box.eE() && this.suppressed) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Says whether a row must be rebroken; callers pass pending as stacklike and needsIndent as
     * operative. The default is operative or braceLike. With the main control's Y 1, a first box
     * whose run has no il() entry and whose text holds a newline forces it. Then, or on cm(), or
     * when the default applies to a pending row, flag 9 is cleared and the row and its dx() boxes
     * are dirtied before returning true.
     */
    private boolean needsRebreak(final LayoutRow drow, final boolean stacklike, final boolean braceLike, final boolean operative) {
        final boolean result = operative || braceLike;
        boolean selectedObjBounds = false;
        if (this.owner != null) {
            final DocumentModel doc = this.owner.getDocument();
            final ContainerBox dudeOff = (ContainerBox)drow.getFirst();
            if (dudeOff != null && this.owner.getMainControl().Y == 1) {
                final RunAttr anchor = dudeOff.ah;
                final TextRun tr = doc.ak(anchor.A());
                if (doc.at().il(tr) < 0) {
                    for (int offset = (int)anchor.A(); offset < (int)anchor.B(); ++offset) {
                        if (doc.bq(offset) == '\n') {
                            selectedObjBounds = true;
                            break;
                        }
                    }
                }
            }
        }
        if (selectedObjBounds || drow.cm() || (result && stacklike)) {
            drow.writeFlag(9, false);
            final int len = drow.aw();
            for (int i = 0; i < len; ++i) {
                final ContainerBox box = (ContainerBox)drow.bw(i);
                if (box.dx()) {
                    box.ad(true);
                }
            }
            drow.ad(true);
            return true;
        }
        return result;
    }
    
    /**
     * Breaks one box and returns its break position. -1 means no break (nothing to do, or the box
     * is not dx() yet, in which case its predecessor or the box is dirtied); -4 means the box is
     * skipped (type-34 or type-37 owner, kind-1 owner, or type-34 target). Otherwise breakMain
     * runs, with the height made very large when actualWidth is 0, for a type-32 box on a cG()
     * row, or for a non-snapping non-32 box.
     */
    private long breakItem(final ContainerBox mainBox, final LayoutRow drow, float available, final boolean stacklike, final boolean dProj, final int actualWidth) {
        if (!mainBox.aX() && !stacklike && !mainBox.eL()) {
            return -1L;
        }
        mainBox.eK(false);
        if (!mainBox.dx()) {
            final FlowItem oldBox = mainBox.aO();
            if (oldBox != null) {
                if (mainBox.aX()) {
                    oldBox.aV(true);
                }
                else {
                    ((ContainerBox)oldBox).eK(true);
                }
                final LayoutRow oldLine = (LayoutRow)oldBox.h();
                if (oldLine != null) {
                    oldLine.aV(true);
                }
                else {
                    mainBox.eK(true);
                }
            }
            else {
                mainBox.eK(true);
            }
            return -1L;
        }
        ContainerBox prevBox;
        if (mainBox.aL()) {
            prevBox = mainBox;
        }
        else {
            prevBox = (ContainerBox)mainBox.c5();
        }
        final boolean skipDown1 = this.rowAllowsSplit((LayoutRow) prevBox.getParent());
        final int srcType = prevBox.getType();
        if (srcType == 34) {
            this.clearEmptyBox(mainBox, prevBox);
            return -4L;
        }
        if (srcType == 37) {
            return -4L;
        }
        if (prevBox.bE() == 1) {
            return -4L;
        }
        final int destType = mainBox.getType();
        if (destType == 34) {
            return -4L;
        }
        final boolean linear = destType == 32;
        if (actualWidth == 0 || (linear && drow.cG()) || (!dProj && !linear)) {
            available = 1.07374182E9f;
        }
        boolean needsPatch = false;
        // needsPatch forces a full reset in breakMain: set by needsBoxPatch for suppressed type-33
        // owners, or when the owner is aX(), the box is eE() while suppressed, or the owner lacks
        // a first child or its anchor info.
        if (srcType == 33 && this.suppressed) {
            needsPatch = this.needsBoxPatch(prevBox, drow);
        }
        if (!needsPatch) {
            needsPatch = (prevBox.aX() || (this.suppressed && mainBox.eE()) || prevBox.getFirst() == null || prevBox.getFirst().getAnchorInfo() == null);
        }
        long ipos = this.breakMain(prevBox, drow, mainBox, available, (byte)2, skipDown1, needsPatch);
        if (ipos == -2L) {
            ipos = -1L;
        }
        if (!this.suppressed) {
            prevBox.e9(25, false);
        }
        // Without a break the owner's ex, eI, ad and aV are cleared.
        if (ipos == -1L) {
            prevBox.ex(false);
            prevBox.eI(false);
            prevBox.ad(false);
            prevBox.aV(false);
        }
        prevBox.eF(false);
        return ipos;
    }
    
    /**
     * Rebreaks the boxes of row nf. Rows with bC() are re-measured and laid along the row first,
     * then the row is positioned and checkRowFit decides. When it can fit, each aX() or ew() box
     * is broken with breakItem: -3 returns 0, a position returns 1 with stopItem set, and
     * otherwise the row gets ca() and 4 is returned. -1 means the row cannot fit.
     */
    private int breakRowItems(final LayoutRow nf, final float availableHeight, final float fillerSpace, final boolean hasNext, final float fillerHeight, final boolean operative) {
        nf.cB();
        ContainerBox item = (ContainerBox)nf.getFirst();
        float xoff = nf.a6((byte)0);
        final boolean fontBounding = this.env.bR();
        if (nf.bC()) {
            xoff = 0.0f;
            for (; item != null; item = (ContainerBox)item.getNext()) {
                if (item.aX() || fontBounding) {
                    this.measureBoxAt(item, nf, xoff);
                }
                xoff += item.a6((byte)0);
            }
            nf.au(xoff);
        }
        this.positionRow(nf, this.offsetBase, this.usedHeight, fillerHeight);
        if (nf.bC()) {
            float cursorX = (this.direction == 0) ? 0.0f : xoff;
            for (ContainerBox box = (ContainerBox)nf.getFirst(); box != null; box = (ContainerBox)box.getNext()) {
                final float basex = box.a6((byte)0);
                final float yoff = box.J();
                float boxX;
                if (this.direction == 0) {
                    boxX = cursorX + box.H();
                    cursorX += basex;
                }
                else {
                    boxX = cursorX - box.F() - box.getWidth();
                    cursorX -= basex;
                }
                box.o(boxX, yoff);
            }
        }
        final int shape = this.checkRowFit(nf, availableHeight, operative);
        if (shape >= 0) {
            final boolean snapping = nf.bc().c().h();
            ContainerBox box = (ContainerBox)nf.getFirst();
            final boolean finished = false;
            while (box != null) {
                final boolean accelerate = box.dP();
                final ContainerBox dudeOff = accelerate ? box : ((ContainerBox)box.c5());
                if (dudeOff.eE()) {
                    box.ad(true);
                }
                if (dudeOff.e7(14)) {
                    box.aV(true);
                    dudeOff.e9(14, false);
                }
                if (!box.aX() && !dudeOff.ew()) {
                    box.aV(false);
                    box.eF(false);
                }
                else {
                    final long ipos = this.breakItem(box, nf, availableHeight, dudeOff.ew(), snapping, shape);
                    if (ipos == -4L) {
                        dudeOff.ex(false);
                        dudeOff.eI(false);
                        dudeOff.eF(false);
                        box.aV(false);
                    }
                    else {
                        if (ipos == -3L) {
                            return 0;
                        }
                        if (ipos >= 0L) {
                            this.stopItem = box;
                            return 1;
                        }
                    }
                    if (!accelerate) {
                        box.ad(false);
                        box.aV(false);
                    }
                }
                box = (ContainerBox)box.getNext();
            }
            if (finished) {
                return 1;
            }
            nf.ca(operative, this.hasSpacing);
            return 4;
        }
        return -1;
    }
    
    /**
     * Compares x, y and width after truncation to int, so 10.2 and 10.9 match; height is not
     * compared.
     */
    boolean sameBounds(final Bounds b1, final Bounds b2) {
        return (int)b1.x == (int)b2.x && (int)b1.y == (int)b2.y && (int)b1.width == (int)b2.width;
    }
    
    /**
     * Like measureBox but also places the box at offX plus H(); type-34 boxes get cj(0) and
     * au(boxH) instead of p(). needsRedo is set for aL() boxes with offset code 1 and for type 37.
     */
    private void measureBoxAt(final ContainerBox item, final LayoutRow nf, final float offX) {
        final boolean checkBounds = this.env.bR() && !item.aX() && item.dP();
        Bounds bData = null;
        if (checkBounds) {
            bData = DrawObjectFactory.defaultInstance();
            item.computeInnerBox(bData, nf);
        }
        item.by(item.c8());
        final byte offsetCode = this.resolveOffsetCode(item);
        item.d9(offsetCode);
        item.cO();
        final byte alignCode = item.dC(nf.ai());
        item.K(alignCode);
        item.de(nf);
        item.dH(nf, alignCode);
        item.o(offX + item.H(), item.J());
        final float boxW = 1.07374182E9f;
        final int itemtype = item.getType();
        float boxH;
        if (itemtype == 36) {
            boxH = 12.0f;
        }
        else {
            boxH = item.bI(item.L());
        }
        if (itemtype == 34) {
            item.cj(0.0f);
            item.au(boxH);
        }
        else {
            item.p(boxH, boxW);
        }
        final boolean cellOverflow = offsetCode == 1;
        if ((item.aL() && cellOverflow) || itemtype == 37) {
            this.needsRedo = true;
        }
        if (checkBounds && (!this.sameBounds(bData, item.computeInnerBox(this.boundsCache, nf)) || item.f4())) {
            item.ad(true);
        }
        final boolean cellOverflow2 = item.f7();
        if (cellOverflow2 != item.f8()) {
            item.ad(true);
        }
        item.f9(cellOverflow2);
        if (bData != null) {
            bData.v();
        }
        item.f5(false);
    }
    
    /**
     * Breaks mainBox for the continuation row. The limit is aLimit less the previous row's bg(2)
     * and, unless primary is 0, its gap; less 0.01 for non-11 documents whose run has a Q().q;
     * less the bh(1) offset; plus env.u for type-32 boxes: 100 - 5 - 10 - 3 = 82. A changed
     * whole-number limit or state re-breaks, otherwise reuseBreak runs; eA() forces one more break
     * with the height set to the limit.
     */
    private long breakLinked(final ContainerBox mainBox, final LayoutRow drow, final ContainerBox execBox, final float aLimit, final byte primary, final boolean invoice) {
        final LayoutRow prevLine = (primary == 0) ? ((LayoutRow)drow.W()) : drow;
        final boolean operative = prevLine.cY();
        final float adjX = (primary == 0) ? 0.0f : this.rowGap(prevLine, operative);
        float availableWidth = aLimit - (prevLine.bg((byte)2, prevLine.cY()) + adjX);
        if (this.owner.getDocument().at().le((DocumentRef)this.owner.getDocument()) != 11 && execBox.ah.b().Q().q != 0.0f) {
            availableWidth -= 0.01f;
        }
        final boolean subtext = execBox.getType() != 32;
        float offsetX;
        if (subtext) {
            offsetX = prevLine.bh((byte)1);
        }
        else {
            offsetX = mainBox.getParent().bh((byte)1);
        }
        final float limit = availableWidth - offsetX + (subtext ? 0.0f : this.env.u(mainBox.getParent(), execBox.getParent().W()));
        final float initHeight = execBox.dF();
        final boolean stacklike = execBox.getType() == 32 || invoice;
        long nextItem;
        if (!((int)mainBox.et() == (int)limit && !mainBox.aX() && (!this.suppressed || !mainBox.eE()) && stacklike == mainBox.ey())) {
            mainBox.at(1.07374182E9f);
            nextItem = this.breakBoxAt(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, initHeight, stacklike, true);
            mainBox.ev(true);
        }
        else {
            nextItem = this.reuseBreak(mainBox, limit, stacklike);
            mainBox.eB(false);
        }
        if (mainBox.eA()) {
            mainBox.at(limit);
            nextItem = this.breakBoxAt(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, initHeight, stacklike, false);
            mainBox.ev(true);
        }
        mainBox.eN(false);
        execBox.eK(false);
        mainBox.eK(false);
        mainBox.aV(false);
        mainBox.es(limit);
        mainBox.ez(stacklike);
        mainBox.aT(false);
        return nextItem;
    }
    
    /**
     * Same limit as breakLinked but always less 0.01. For stopItem a changed limit re-breaks, then
     * eA() rebreaks at the offset or the cached break is reused; other boxes re-break when
     * anything changed, reuse otherwise, and rebreak when eA(). ad is cleared at the end.
     */
    private long breakContinuation(final ContainerBox mainBox, final LayoutRow drow, final ContainerBox execBox, final float aLimit, final byte primary, final boolean invoice) {
        final LayoutRow prevLine = (primary == 0) ? ((LayoutRow)drow.W()) : drow;
        final boolean operative = prevLine.cY();
        final float adjX = (primary == 0) ? 0.0f : this.rowGap(prevLine, operative);
        final float availableWidth = aLimit - (prevLine.bg((byte)2, operative) + adjX) - 0.01f;
        final boolean subtext = execBox.getType() != 32;
        float offsetX;
        if (subtext) {
            offsetX = prevLine.bh((byte)1);
        }
        else {
            offsetX = mainBox.getParent().bh((byte)1);
        }
        final float limit = availableWidth - offsetX + (subtext ? 0.0f : this.env.u(mainBox.getParent(), execBox.getParent().W()));
        final boolean stacklike = execBox.getType() == 32 || invoice;
        final boolean changed = !((int)mainBox.et() == (int)limit && !mainBox.aX() && (!this.suppressed || !mainBox.eE()) && stacklike == mainBox.ey());
        long nextItem;
        if (mainBox == this.stopItem) {
            if ((int)mainBox.et() != (int)limit) {
                this.breakBox(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, stacklike);
                mainBox.ev(true);
            }
            if (mainBox.eA()) {
                nextItem = this.rebreakBox(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, stacklike, offsetX);
                mainBox.ev(true);
            }
            else {
                nextItem = this.reuseBreak(mainBox, limit, stacklike);
                mainBox.eB(false);
            }
        }
        else {
            if (changed) {
                nextItem = this.breakBox(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, stacklike);
                mainBox.ev(true);
            }
            else {
                nextItem = this.reuseBreak(mainBox, limit, stacklike);
            }
            if (mainBox.eA()) {
                nextItem = this.rebreakBox(mainBox, mainBox.computeInnerBox(this.boundsCache, drow), limit, stacklike, offsetX);
                mainBox.ev(true);
            }
            mainBox.eB(false);
        }
        mainBox.eN(false);
        execBox.eK(false);
        mainBox.eK(false);
        mainBox.aV(false);
        mainBox.es(limit);
        mainBox.ez(stacklike);
        mainBox.ad(false);
        mainBox.aT(false);
        return nextItem;
    }
    
    /**
     * Breaks box m for item within initWidth. Under a type-7 ancestor, an operative vertical q() 0
     * row with primary 0 or 1 returns item's start position unbroken. With chained, lead boxes and
     * objects come from cache, otherwise cached object or marked boxes; a placed box gets es(-2).
     * Else the limit is computed as in breakContinuation and the box re-broken unless fullReset is
     * off and the limit matches; type 36 uses Float.MAX_VALUE. The first broken object or marked
     * box is cached with its offset.
     */
    private long breakMain(final ContainerBox m, final LayoutRow drow, final ContainerBox item, final float initWidth, final byte primary, final boolean lineOverflow, boolean fullReset) {
        drow.getHeight();
        drow.bz();
        final boolean stacklike = item.getType() == 32 || lineOverflow;
        if (!fullReset) {
            fullReset = (stacklike == m.ey());
        }
        m.ez(stacklike);
        final boolean vObjRow = m.getType() == 36;
        boolean placed = false;
        long ipos = -1L;
        boolean marked = false;
        final LayoutRow prevLine = (primary == 0) ? ((LayoutRow)drow.W()) : drow;
        final boolean operative = prevLine.cY();
        boolean specialParent = false;
        for (LayoutNode node = this.frame.getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 7) {
                specialParent = true;
                break;
            }
        }
        final boolean vertical = drow.t_2.c().l();
        final int rule = drow.t_2.c().q();
        if (vertical && rule == 0 && specialParent && operative && (primary == 0 || primary == 1)) {
            m.eN(false);
            m.aT(false);
            return item.y(item.a5());
        }
        if (this.chained) {
            if (vObjRow) {
                if (this.objectBox != null) {
                    placed = this.placeLeadObject(m, drow);
                }
            }
            else if (this.leadBox != null) {
                placed = this.placeLeadBox(m, drow);
            }
        }
        else if (vObjRow) {
            if (this.objectBox != null) {
                placed = this.placeObjectBox(m, drow);
            }
        }
        else {
            marked = m.e7(15);
            if (marked && this.markedBox != null) {
                placed = this.placeMarkedBox(m, drow);
            }
        }
        if (placed) {
            m.es(-2.0f);
        }
        else {
            final float adjX = (primary == 0) ? 0.0f : this.rowGap(prevLine, operative);
            final float availableWidth = initWidth - (prevLine.bg((byte)2, prevLine.cY()) + adjX) - 0.01f;
            final boolean subtext = item.getType() != 32;
            float offsetX;
            if (subtext) {
                offsetX = prevLine.bh((byte)1);
            }
            else {
                offsetX = m.getParent().bh((byte)1);
            }
            final float limit = availableWidth - offsetX + (subtext ? 0.0f : this.env.u(m.getParent(), item.getParent().W()));
            if (!fullReset && (int)m.et() == (int)limit) {
                ipos = this.reuseBreak(m, limit, stacklike);
                m.eB(false);
            }
            else if (vObjRow) {
                ipos = this.breakBox(m, m.computeInnerBox(this.boundsCache, drow), Float.MAX_VALUE, stacklike);
                m.ev(false);
            }
            else {
                ipos = this.breakBox(m, m.computeInnerBox(this.boundsCache, drow), limit, stacklike);
                m.ev(true);
            }
            if (m.getFirst() != null) {
                if (vObjRow) {
                    if (this.objectBox == null) {
                        this.objectBox = m;
                        this.objectOffset = m.getFirst().getY() - m.db();
                    }
                }
                else if (marked && this.markedBox == null) {
                    this.markedBox = m;
                    this.markedOffset = m.getFirst().getY() - m.db();
                }
            }
            m.es(limit);
        }
        m.eN(false);
        m.aT(false);
        return ipos;
    }
    
    SplitInfo splitInfoOf(final ContainerBox col) {
        return col.f6();
    }
    
    /**
     * Splits row nf into a continuation row from nf.aR(), linked both ways. Each box of type 32,
     * 33, 34 or 35 gets a continuation via aR(): type 33 when toks holds a position, 34 otherwise,
     * with SplitInfo.a set to the break less the continuation's start, e.g. 120 and 100 give 20.
     * minp tracks the earliest continuation with a break and is handed to the new row with ba;
     * source gets flag 8 and loses flag 9.
     */
    private void splitRowBoxes(final LayoutRow nf, final float availableHeight, final boolean canStack, final long[] toks) {
        final LayoutRow source = nf;
        final LayoutRow dum = nf.aR();
        nf.aQ(dum);
        dum.aP(nf);
        ContainerBox item = (ContainerBox)nf.getFirst();
        ContainerBox remfix = null;
        final DocumentModel wrap = nf.a5();
        long minh = -1L;
        long minp = Long.MAX_VALUE;
        int removal = 0;
        int ncheck = 0;
        ContainerBox anchor = null;
        int i = 0;
        while (item != null) {
            ++ncheck;
            switch (item.getType()) {
                case 32: {
                    final ContainerBox jitem = (ContainerBox)item.c5();
                    minh = toks[i];
                    if (minh == -2L || minh == -1L) {
                        ++removal;
                    }
                    remfix = item.aR();
                    final long ipos = (minh < 0L) ? item.B(null) : minh;
                    int aaf;
                    if (minh >= 0L) {
                        aaf = 33;
                        anchor = (jitem.aL() ? jitem : ((ContainerBox)jitem.c6()));
                    }
                    else {
                        aaf = 34;
                    }
                    final SplitInfo drawn = this.splitInfoOf(remfix);
                    remfix.aD(aaf);
                    remfix.Q(true);
                    item.Q(true);
                    jitem.Q(true);
                    remfix.aP(item);
                    item.aQ(remfix);
                    dum.a2(remfix);
                    if (jitem.aL()) {
                        jitem.er();
                    }
                    else {
                        ((ContainerBox)jitem.c6()).er();
                    }
                    drawn.a = (int)(ipos - remfix.A(this.document));
                    remfix.em(false, drawn);
                    if (jitem.eu()) {
                        remfix.ad(true);
                    }
                    jitem.ev(false);
                    final boolean finalState = aaf == 33;
                    jitem.ex(finalState);
                    remfix.ex(finalState);
                    break;
                }
                case 33: {
                    final ContainerBox jitem = (ContainerBox)item.c5();
                    minh = toks[i];
                    final long ipos = (minh < 0L) ? item.B(null) : minh;
                    if (minh == -2L || minh == -1L) {
                        ++removal;
                    }
                    remfix = item.aR();
                    int aaf;
                    if (minh >= 0L) {
                        aaf = 33;
                    }
                    else {
                        aaf = 34;
                    }
                    remfix.aD(aaf);
                    remfix.Q(true);
                    item.Q(true);
                    jitem.Q(true);
                    remfix.aP(item);
                    item.aQ(remfix);
                    dum.a2(remfix);
                    ((ContainerBox)jitem.c6()).er();
                    final SplitInfo drawn = this.splitInfoOf(remfix);
                    drawn.a = (int)(ipos - remfix.A(this.document));
                    remfix.em(false, drawn);
                    if (jitem.eu()) {
                        remfix.ad(true);
                    }
                    jitem.ev(false);
                    final boolean finalState = aaf == 33;
                    jitem.ex(finalState);
                    remfix.ex(finalState);
                    break;
                }
                case 34: {
                    ++removal;
                    final ContainerBox jitem = (ContainerBox)item.c5();
                    final long ipos = item.B(null);
                    minh = -1L;
                    remfix = item.aR();
                    remfix.aD(34);
                    remfix.aP(item);
                    item.aQ(remfix);
                    dum.a2(remfix);
                    remfix.Q(true);
                    item.Q(true);
                    jitem.Q(true);
                    ((ContainerBox)jitem.c6()).er();
                    final SplitInfo drawn = this.splitInfoOf(remfix);
                    drawn.a = (int)(ipos - remfix.A(this.document));
                    remfix.em(false, drawn);
                    jitem.ex(false);
                    remfix.ex(false);
                    break;
                }
                case 35: {
                    final ContainerBox jitem = item;
                    minh = toks[i];
                    if (minh == -2L || minh == -1L) {
                        ++removal;
                    }
                    final long ipos = (minh < 0L) ? item.B(null) : minh;
                    remfix = item.aR();
                    final SplitInfo drawn = this.splitInfoOf(remfix);
                    int aaf;
                    if (minh >= 0L) {
                        aaf = 33;
                        item.eI(true);
                    }
                    else {
                        aaf = 34;
                    }
                    remfix.aD(aaf);
                    remfix.Q(true);
                    item.Q(true);
                    remfix.aP(item);
                    item.aQ(remfix);
                    dum.a2(remfix);
                    if (jitem.aL()) {
                        jitem.er();
                    }
                    else {
                        ((ContainerBox)jitem.c6()).er();
                    }
                    drawn.a = (int)(ipos - remfix.A(this.document));
                    remfix.em(false, drawn);
                    if (jitem.eu()) {
                        remfix.ad(true);
                    }
                    jitem.ev(false);
                    final boolean finalState = aaf == 33;
                    jitem.ex(finalState);
                    remfix.ex(finalState);
                    break;
                }
                case 36: {
                    minh = -1L;
                    ++removal;
                    remfix = null;
                    break;
                }
                default: {
                    ++removal;
                    break;
                }
            }
            if (minh >= 0L && remfix != null) {
                minp = Math.min(minp, remfix.y(wrap));
            }
            // Anchor boxes found through type-32 breaks get eI(true) and flag 8 on their env row.
            if (anchor != null) {
                anchor.eI(true);
                ((LayoutRow)this.env.H(anchor.dy())).writeFlag(8, true);
            }
            item = (ContainerBox)item.getNext();
            ++i;
        }
        source.writeFlag(8, true);
        dum.ba(minp, wrap);
        source.writeFlag(9, false);
    }
    
    /**
     * Moves one box's content on according to placementMode, replaced by 6 or 7 (and recorded in
     * forcedMode) when skipPending is set or the row carries flag 0 or 2, the latter also setting
     * needsRedo. Modes 0, 1 and 5 break the owner at availableHeight via breakLinked and give the
     * box or its continuation type 33 when a position comes back, 34 otherwise; modes 4, 6 and 7
     * always use 34. Returns true when a position came back (in mode 0 only for aL() boxes or
     * owners).
     */
    private boolean moveBoxToNext(final LayoutRow nf, final ContainerBox box, final float availableHeight, final boolean canStack) {
        byte mode = this.placementMode;
        if (this.skipPending) {
            mode = ((this.placementMode != 0 && this.placementMode != 4) ? (byte)7 : (byte)6);
            this.forcedMode = mode;
        }
        if (nf.testFlag(0) || nf.testFlag(2)) {
            mode = ((this.placementMode != 0 && this.placementMode != 4) ? (byte)7 : (byte)6);
            this.needsRedo = true;
            this.forcedMode = mode;
        }
        boolean cellOverflow = false;
        ContainerBox srcBox = null;
        switch (mode) {
            case 0: {
                final boolean own = box.aL();
                if (own) {
                    srcBox = box;
                }
                else {
                    srcBox = (ContainerBox)box.c5();
                }
                final long pos = this.breakLinked(srcBox, nf, box, availableHeight, (byte)0, canStack);
                final long ipos = pos < 0L ? box.B(null) : pos;
                int action;
                if (pos >= 0L) {
                    action = 33;
                    if (own || srcBox.aL()) {
                        cellOverflow = true;
                    }
                }
                else {
                    action = 34;
                }
                if (srcBox.eu()) {
                    box.ad(true);
                }
                srcBox.ev(false);
                srcBox.ad(false);
                box.aD(action);
                srcBox.Q(true);
                box.Q(true);
                if (own) {
                    srcBox.er();
                }
                else {
                    ((ContainerBox)srcBox.c6()).er();
                }
                final SplitInfo drawn = this.splitInfoOf(box);
                drawn.a = (int)(ipos - box.A(this.document));
                box.em(false, drawn);
                final boolean finalState = action == 33;
                srcBox.ex(finalState);
                box.ex(finalState);
                break;
            }
            case 1:
            case 5: {
                final boolean own = box.aL();
                if (own) {
                    srcBox = box;
                }
                else {
                    srcBox = (ContainerBox)box.c5();
                }
                final int jitypeOrig = box.getType();
                final long pos = this.breakLinked(srcBox, nf, box, availableHeight, (byte)1, canStack);
                final long ipos = pos < 0L ? box.B(null) : pos;
                if (jitypeOrig == 35) {
                    srcBox.Q(true);
                }
                final ContainerBox jitem = (ContainerBox)box.aO();
                final int action = (pos >= 0L) ? 33 : 34;
                if (action == 33) {
                    cellOverflow = true;
                }
                jitem.aD(action);
                box.ad(false);
                if (srcBox.eu()) {
                    jitem.ad(true);
                }
                srcBox.ev(false);
                box.Q(true);
                jitem.Q(true);
                if (own) {
                    srcBox.er();
                }
                else {
                    ((ContainerBox)srcBox.c6()).er();
                }
                final SplitInfo drawn = this.splitInfoOf(box);
                drawn.a = (int)(ipos - box.A(this.document));
                box.em(false, drawn);
                final boolean finalState = action == 33;
                srcBox.ex(finalState);
                jitem.ex(finalState);
                break;
            }
            case 4:
            case 6: {
                srcBox = (ContainerBox)box.c5();
                final long ipos = box.B(null);
                final int action = 34;
                final boolean underFlow = srcBox.bE() == 1;
                if (srcBox.aX() && !underFlow) {
                    this.breakLinked(srcBox, nf, box, 1.07374182E9f, (byte)0, canStack);
                }
                if (srcBox.eu() || underFlow) {
                    box.ad(true);
                }
                srcBox.ev(false);
                srcBox.ad(false);
                box.aD(action);
                srcBox.Q(true);
                box.Q(true);
                ((ContainerBox)srcBox.c6()).er();
                final SplitInfo drawn = this.splitInfoOf(box);
                drawn.a = (int)(ipos - box.A(this.document));
                box.em(true, drawn);
                srcBox.ex(false);
                box.ex(false);
                break;
            }
            case 7: {
                final boolean own = box.aL();
                if (own) {
                    srcBox = box;
                }
                else {
                    srcBox = (ContainerBox)box.c5();
                }
                if (srcBox.aX()) {
                    this.breakLinked(srcBox, nf, box, 1.07374182E9f, (byte)1, canStack);
                }
                final ContainerBox jitem = (ContainerBox)box.aO();
                jitem.aD(34);
                srcBox.ad(false);
                if (srcBox.eu()) {
                    jitem.ad(true);
                }
                srcBox.ev(false);
                srcBox.Q(true);
                jitem.Q(true);
                if (own) {
                    srcBox.er();
                }
                else {
                    ((ContainerBox)srcBox.c6()).er();
                }
                final SplitInfo drawn = this.splitInfoOf(jitem);
                drawn.a = (int)(box.B(null) - jitem.A(this.document));
                jitem.em(true, drawn);
                srcBox.ex(false);
                jitem.ex(false);
                break;
            }
            default: {
                break;
            }
        }
        // The owner of an overflowing break gets eI and flag 8 on its env row.
        if (cellOverflow) {
            srcBox.eI(true);
            ((LayoutRow)this.env.H(srcBox.dy())).writeFlag(8, true);
        }
        return cellOverflow;
    }
    
    /**
     * Moves the boxes of a row that is pushed on: modes 0 and 4 send each type-32 box with no
     * height; mode 1 returns false for the last item of itemList (refreshing aX() boxes when
     * local), else peeks the next row and moves each box with a continuation aO(). The receiving
     * row gets bb(0) when nothing moved, otherwise ba with its bW(). Returns whether any box
     * moved.
     */
    private boolean moveRowBoxes(final LayoutRow nf, final boolean canStack, final boolean local) {
        ContainerBox box = (ContainerBox)nf.getFirst();
        LayoutRow loPage = null;
        this.skipPending = nf.cG();
        boolean early = true;
        switch (this.placementMode) {
            case 0:
            case 4: {
                loPage = nf;
                for (; box != null; box = (ContainerBox)box.getNext()) {
                    if (box.getType() == 32) {
                        this.moveBoxToNext(nf, box, 0.0f, true);
                        early = false;
                    }
                }
                break;
            }
            case 1: {
                if (this.itemList.x()) {
                    if (local) {
                        for (; box != null; box = (ContainerBox)box.getNext()) {
                            if (box.aX()) {
                                this.refreshBox(box, nf, false);
                            }
                        }
                        return false;
                    }
                    return false;
                }
                loPage = (LayoutRow)nf.getNext();
                this.peekNextRow(nf);
                for (; box != null; box = (ContainerBox)box.getNext()) {
                    if (box.aO() != null) {
                        this.moveBoxToNext(nf, box, nf.getHeight(), true);
                        early = false;
                    }
                    else if (local && box.aX()) {
                        this.refreshBox(box, nf, false);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        if (loPage != null) {
            if (early) {
                loPage.bb(0);
            }
            else {
                loPage.ba(loPage.bW(this.document), this.document);
            }
        }
        return !early;
    }
    
    /**
     * Used instead of moveRowBoxes under env.g(): sets mode 5, re-measures and places every box
     * along the row, refreshes them and calls ca() on the row; unless it is the last item it then
     * moves boxes with a continuation to the next row as mode 1 does. Returns whether any box
     * moved.
     */
    private boolean moveRowAll(final LayoutRow nf, final boolean canStack, final boolean local) {
        nf.bY(true);
        this.placementMode = 5;
        this.stalled = false;
        boolean early = true;
        nf.cB();
        nf.cR(false);
        ContainerBox box = (ContainerBox)nf.getFirst();
        float xpos = 0.0f;
        for (; box != null; box = (ContainerBox)box.getNext()) {
            this.measureBoxAt(box, nf, xpos);
            xpos += box.a6((byte)0);
        }
        nf.au(xpos);
        float cursorX = (this.direction == 0) ? 0.0f : xpos;
        for (ContainerBox item = (ContainerBox)nf.getFirst(); item != null; item = (ContainerBox)item.getNext()) {
            final float basex = item.a6((byte)0);
            final float savey = item.J();
            float boxX;
            if (this.direction == 0) {
                boxX = cursorX + item.H();
                cursorX += basex;
            }
            else {
                boxX = cursorX - item.F() - item.getWidth();
                cursorX -= basex;
            }
            item.o(boxX, savey);
        }
        for (ContainerBox item = (ContainerBox)nf.getFirst(); item != null; item = (ContainerBox)item.getNext()) {
            this.refreshBox(item, nf, false);
        }
        nf.ca(nf.cY(), this.hasSpacing);
        if (this.itemList.x()) {
            return false;
        }
        final LayoutRow loPage = (LayoutRow)nf.getNext();
        this.peekNextRow(nf);
        for (ContainerBox item = (ContainerBox)nf.getFirst(); item != null; item = (ContainerBox)item.getNext()) {
            if (item.aO() != null) {
                this.moveBoxToNext(nf, item, nf.getHeight(), true);
                early = false;
            }
        }
        if (loPage != null) {
            if (early) {
                loPage.bb(0);
            }
            else {
                loPage.ba(loPage.bW(this.document), this.document);
            }
        }
        return !early;
    }
    
    /**
     * Lays the frame's rows out from env's item list and returns true when the frame overflows.
     * Leading aL() bZ() rows are consumed first (some collapsed to height 0), the frame is moved
     * to resultBox and leading rows reserved, then each row is laid by layoutRowFull or
     * layoutRowSimple until one overflows, mode 4 is reached, or itemList.x() reports the last
     * row. The overflowing row becomes anchorItem; unbounded frames recompute overflow from the
     * real room.
     */
    private boolean layoutRows(final float availableHeight, final ParaStyle npf) {
        this.offsetBase = this.startIndent(this.direction);
        this.env.bG(this.offsetBase);
        this.itemList = this.env.aq();
        LayoutRow nf = (LayoutRow)this.itemList.v();
        // Inside a type-54 parent the shapeStyle range S..T is widened to the field range
        // FieldService returns for S.
        if (this.frame.getParent().getType() == 54 && this.shapeStyle.S >= 0L) {
            final long[] range = ((FieldService)this.document.aJ(22)).a().T(this.document, this.shapeStyle.S, (byte)2);
            if (range[0] < this.shapeStyle.S) {
                this.shapeStyle.S = range[0];
            }
            if (range[1] > this.shapeStyle.T) {
                this.shapeStyle.T = range[1];
            }
        }
        // Frames without ah() restart cR at 0 and their first row's bb at 0.
        if (!this.frame.ah()) {
            this.frame.cR(0);
            nf.bb(0);
        }
        this.frame.P();
        boolean nextFilter = false;
        for (; nf != null && nf.aL() && nf.bZ(); nf = (LayoutRow)this.itemList.v()) {
            nextFilter = true;
            // For doc b0() between 0 and 5, rows accepted by tb are hidden: marked aH(true, true),
            // linked, relaid and given height 0.
            if (this.document.b0() >= 0 && this.document.b0() <= 5 && ((AttrStyleManager)this.document.at()).tb((ParaLayout)nf.bc(), this.cursor)) {
                nf.aH(true, true);
                this.linkRows(null, nf, nextFilter);
                this.relayoutRow(nf, this.frame.e());
                nf.ax(true);
                nf.at(0.0f);
            }
        }
        // No visible row means no overflow; an editor frame of height 0 is given height 1.
        if (nf == null) {
            if (this.editorMode && this.frame.getHeight() == 0.0f) {
                this.frame.at(1.0f);
            }
            return false;
        }
        this.moveToResult();
        this.linkRows(null, nf, nextFilter);
        final boolean lastVisible = this.isLastVisible(nf);
        nf.cX(lastVisible);
        boolean wantLong = false;
        final float origHeight = this.bounded ? availableHeight : 1.07374182E9f;
        final float aHeight = availableHeight;
        this.usedHeight = this.hasSpacing ? this.frame.getPadding((byte)2) : 0.0f;
        if (this.checkOverflow && !this.frame.aL()) {
            // Leading rows are reserved only when checkOverflow is on and the frame is not aL();
            // reserved rows count as used height, otherwise a flag-10 row gets b8 with the
            // direction.
            wantLong = this.reserveLeadingRows(nf, origHeight - this.usedHeight);
        }
        if (!wantLong && nf.testFlag(10)) {
            nf.b8(this.direction);
        }
        if (wantLong) {
            this.usedHeight += this.leadingRowsHeight();
        }
        float availableHeight2 = origHeight - this.usedHeight;
        float aHeight2 = aHeight - this.usedHeight;
        final LayoutNode dudeOff = nf.getNext();
        // The first row and, unless it is last visible, the second are added with a2 here; later
        // rows join the frame through linkRows in nextRow.
        this.frame.a2(nf);
        if (dudeOff != null && !lastVisible) {
            this.frame.a2(dudeOff);
        }
        boolean reset = false;
        boolean strLines = false;
        boolean fillerCopy = true;
        // Heights within 2.14748365E9 use layoutRowFull, which breaks boxes to fit; larger ones
        // use layoutRowSimple.
        final boolean limited = availableHeight2 <= 2.14748365E9f;
        this.stopItem = null;
        for (; nf != null; nf = this.nextRow(nf)) {
            if (this.frame.getParent().getType() == 54 && nf != null && ((RegionNode)this.frame.getParent()).aE() == 2) {
                // Region type 2 skips rows ending at or before S and stops at the first row
                // starting at or after T.
                for (; nf.z(this.document) <= this.shapeStyle.S; nf = this.nextRow(nf)) {}
                if (nf.y(this.document) >= this.shapeStyle.T) {
                    break;
                }
            }
            reset = (limited ? this.layoutRowFull(nf, availableHeight2, npf) : this.layoutRowSimple(nf, availableHeight2));
            nf.cR(false);
            nf.aT(false);
            nf.ad(reset);
            // Every row after the first has its bb reset to 0.
            if (!fillerCopy) {
                nf.bb(0);
            }
            fillerCopy = false;
            if (reset) {
                break;
            }
            if (nf.ag() != null) {
                nf.O();
            }
            strLines = this.itemList.x();
            if (this.placementMode == 4) {
                break;
            }
            // With a selected object of layout type 3 and object type 0, the row's height is
            // capped to that run's ap() when it is non-zero and smaller, e.g. 40 becomes 18.
            final ISolidObject[] selectedObjects = this.owner.getShapeMediator().getSelectedObjects();
            if (selectedObjects != null && selectedObjects[0].getLayoutType() == 3 && selectedObjects[0].getObjectType() == 0) {
                final RunAttr aobj = nf.t_2.q(this.owner.getDocument(), selectedObjects[0].getOldOffset());
                if (aobj != null) {
                    final float lineH = aobj.b().ap();
                    if (lineH != 0.0f && lineH < nf.getHeight()) {
                        nf.at(lineH);
                    }
                }
            }
            final float basey = nf.getHeight();
            this.usedHeight += basey;
            availableHeight2 -= basey;
            aHeight2 -= basey;
            if (strLines) {
                break;
            }
        }
        this.remainingSpace = availableHeight2;
        // Mode 4: the row stopped on is settled by adjustBreakRow; unless it was the last, the
        // next item becomes anchorItem and the frame counts as overflowing.
        if (this.placementMode == 4) {
            this.adjustBreakRow(nf, strLines);
            if (!strLines) {
                reset = true;
                this.anchorItem = (LayoutRow)this.itemList.v();
                this.peekNextRow(this.anchorItem);
            }
        }
        else if (reset) {
            this.anchorItem = nf;
        }
        // Unbounded frames judge overflow by the real room aHeight2, and only non-bQ frames
        // overflow. Control-11 frames that do not follow a frame ending just before this line and
        // do not allow overlap get an allowance of npf.b, or the anchor's b8(), less 1: room -3
        // with allowance 5 leaves 1, so no overflow.
        if (!this.bounded) {
            final CellFormat formats = this.document.at();
            boolean followsFrame = false;
            if (this.frame.W() != null && this.frame.W().W() != null && this.frame.W().W().ak() == 4 && ((TextFrame)this.frame.W().W()).bI.B() == this.lineInfo.A() - 1L) {
                followsFrame = true;
            }
            boolean overlapAllowed = false;
            if (this.frame != null && this.frame.bI.ah() && this.frame.bI.isAllowOverlap()) {
                overlapAllowed = true;
            }
            if (formats.le((DocumentRef)this.document) == 11 && !followsFrame && !overlapAllowed) {
                float bottom = npf.b;
                if (this.frame != null) {
                    final Anchor anchor = LayoutUtils.aU(this.frame);
                    if (anchor != null) {
                        bottom = anchor.b8();
                    }
                }
                reset = (aHeight2 + bottom - 1.0f < 0.0f && !this.frame.bQ());
            }
            else {
                reset = (aHeight2 < 0.0f && !this.frame.bQ());
            }
        }
        return reset;
    }
    
    /**
     * Advances to the next visible row: ay() rows are consumed with flag 12 (some hidden and
     * relaid like the leading rows), then nf and the next row are linked. The next row records
     * whether it is last visible and drops its T link if so; nf clears flag 12. When hidden rows
     * were skipped or flag 12 was set, both rows get bU(). With no next row nf is marked last
     * visible.
     */
    private LayoutRow nextRow(LayoutRow nf) {
        LayoutRow mm = (LayoutRow)this.itemList.v();
        boolean wantLong = false;
        for (; mm != null && mm.ay(); mm = (LayoutRow)this.itemList.v()) {
            wantLong = true;
            if (this.document.b0() >= 0 && this.document.b0() <= 5 && ((AttrStyleManager)this.document.at()).tb((ParaLayout)mm.bc(), this.cursor)) {
                mm.aH(true, true);
                this.linkRows(nf, mm, nf.ay());
                this.relayoutRow(mm, this.frame.e());
                mm.ax(true);
                nf = mm;
            }
            mm.writeFlag(12, true);
        }
        this.linkRows(nf, mm, wantLong);
        boolean reset = false;
        if (mm != null) {
            final boolean toSkip = this.isLastVisible(mm);
            mm.cX(toSkip);
            if (toSkip) {
                mm.T(null);
            }
            if (mm.testFlag(12)) {
                reset = true;
            }
        }
        else if (nf != null) {
            nf.cX(true);
        }
        if (nf != null) {
            if (!reset) {
                reset = nf.testFlag(12);
            }
            nf.writeFlag(12, false);
        }
        if (!wantLong && !reset) {
            return mm;
        }
        if (mm != null) {
            mm.bU();
        }
        if (nf != null) {
            nf.bU();
        }
        return mm;
    }
    
    /**
     * Like nextRow but starts from itemList.w() instead of v(), does not hide rows, and relinks
     * with relinkRows, so nf must not be null.
     */
    private LayoutRow peekNextRow(final LayoutRow nf) {
        LayoutRow mm = (LayoutRow)this.itemList.w();
        boolean wantLong = false;
        for (; mm != null && mm.ay(); mm = (LayoutRow)this.itemList.v()) {
            wantLong = true;
            mm.writeFlag(12, true);
        }
        this.relinkRows(nf, mm, wantLong);
        boolean reset = false;
        if (mm != null) {
            mm.cX(this.isLastVisible(mm));
            if (mm.testFlag(12)) {
                reset = true;
            }
        }
        if (nf != null) {
            if (!reset) {
                reset = nf.testFlag(12);
            }
            nf.writeFlag(12, false);
        }
        if (!wantLong && !reset) {
            return mm;
        }
        if (mm != null) {
            mm.bU();
        }
        if (nf != null) {
            nf.bU();
        }
        return mm;
    }
    
    /**
     * Links fto after ffrom in the frame: fto joins the frame, fto's boxes up to the first type-36
     * box get Q(false) and aP(null), and ffrom's boxes get aQ(null). A first row only sets its
     * boxes' Q from whether it has an aN(). A null fto clears ffrom's T and aQ. cy runs when
     * either row has flag 6 or env.b9() holds.
     */
    private void linkRows(final LayoutRow ffrom, final LayoutRow fto, final boolean wantLong) {
        if (fto == null) {
            if (ffrom != null) {
                ffrom.T(null);
                ffrom.aQ(null);
            }
        }
        else {
            fto.i(this.frame);
            fto.V(ffrom);
            if (ffrom != null) {
                ffrom.T(fto);
                fto.aP(null);
                for (ContainerBox item = (ContainerBox)fto.getFirst(); item != null && item.getType() != 36; item = (ContainerBox)item.getNext()) {
                    item.Q(false);
                    item.aP(null);
                }
                for (ContainerBox item = (ContainerBox)ffrom.getFirst(); item != null && item.getType() != 36; item = (ContainerBox)item.getNext()) {
                    item.aQ(null);
                }
            }
            else {
                for (ContainerBox item = (ContainerBox)fto.getFirst(); item != null && item.getType() != 36; item = (ContainerBox)item.getNext()) {
                    item.Q(fto.aN() != null);
                }
            }
            if ((ffrom != null && ffrom.testFlag(6)) || fto.testFlag(6) || this.env.b9()) {
                fto.cy(ffrom, wantLong);
            }
        }
    }
    
    /**
     * Relinks ffrom to fto after ffrom.O(); fto's boxes get aP(null), and with no fto, ffrom and
     * its boxes get aQ(null) and T(null).
     */
    private void relinkRows(final LayoutRow ffrom, final LayoutRow fto, final boolean wantLong) {
        if (fto == null) {
            ffrom.O();
            ffrom.T(null);
            ffrom.aQ(null);
            for (ContainerBox item = (ContainerBox)ffrom.getFirst(); item != null && item.getType() != 36; item = (ContainerBox)item.getNext()) {
                item.aQ(null);
            }
        }
        else {
            ffrom.O();
            ffrom.T(fto);
            fto.V(ffrom);
            for (ContainerBox item = (ContainerBox)fto.getFirst(); item != null && item.getType() != 36; item = (ContainerBox)item.getNext()) {
                item.aP(null);
            }
            if ((ffrom != null && ffrom.testFlag(6)) || fto.testFlag(6) || this.env.b9()) {
                fto.cy(ffrom, wantLong);
            }
        }
    }
    
    /**
     * True when no row without ay() follows pat in itemList: pat, a hidden row, then the end give
     * true, while pat, a hidden row and a visible row give false.
     */
    private boolean isLastVisible(final LayoutRow pat) {
        int ppos = pat.b();
        ++ppos;
        LayoutRow ppat = (LayoutRow)this.itemList.a(ppos);
        if (ppat == null) {
            return true;
        }
        if (!ppat.ay()) {
            return false;
        }
        do {
            if (ppat == null) {
                return true;
            }
            ++ppos;
            ppat = (LayoutRow)this.itemList.a(ppos);
        } while (ppat == null || ppat.ay());
        return false;
    }
    
    /**
     * Runs dispose after the base class's clearRefs so per-pass fields are cleared too.
     */
    @Override
    public void clearRefs() {
        super.clearRefs();
        this.dispose();
    }
}
