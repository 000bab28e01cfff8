package app.text.layout3;

import app.attrs.BitMaskUtil;
import app.editor.layout.PrintLayoutView;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;
import app.attrs.CellFormat;
import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.border2.CursorFinder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.layout.comment.CommentLayout;
import app.layout.flow.ContainerBox;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.bravator.BravaTorHelper;
import app.preview.PreviewController;
import app.sheet.edit4.CellRun;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.fit.AutoFitInfo;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.BitUtil;
import app.geom.render.Bounds;
import app.draw.style.Border;
import app.constants2.SpacingConstants;
import app.geom.render.ItemNode;
import emo.doors.Document2;
import java.awt.geom.Point2D;
import app.pool.IntList;
import java.util.ArrayList;
import app.doc.layout.pagetext.PageTextFormatter;
import app.geom.render.ElementLayout;
import app.border2.TableHelper;
import app.writer.crossref.CaptionUtil;
import app.textframe.TextFrameUtil;
import app.doc.model.CellRef;
import emo.system.AppContext2;
import java.util.HashMap;
import java.util.Iterator;
import app.attrs.AttrContainer;
import app.attrs.AttrElement;
import app.attrs.TextDocument;
import app.format.para.Spacing;
import app.geom.render.LevelMargins;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.layout.pagestate.FlowCell;
import app.layout.pagestate.FlowRow;
import app.doc.view.node.BlockNode;
import app.doc.view.node.InlineNode;
import app.layout.pagestate.TextFlow;
import app.layout.format.FrameFormat;
import game.commonkit.DlgUtility;
import app.chart.style2.NumberingStyle;
import app.comment.nav.CommentSorter;
import app.editor.input.DocumentPane;
import java.awt.Paint;
import app.text.page.PageContext;

/**
 * Lays out page elements and lines for the document bound through attach. The style and float
 * fields are reused from call to call rather than created per call, so every public entry point
 * runs under lock.
 *
 * Base of the text layout pipeline: relayout of an edited range and lookup of
 * run boundaries under the current style.
 *
 * Lays out the contents of a cell as one or more columns and can merge several runs into the same
 * cell. The fields hold the shared cursor, float and pending-item state, which each relayout
 * rewinds to a snapshot.
 */
// Lays out one line of flow items, and the floats that are still pending from an earlier line.
/**
 * Lays out document elements within a layout box.
 *
 * Layout state carries over between calls in fields: currentIndex, pendingItems with pendingIndex,
 * lastEnd and overflowed.
 *
 * Lays text runs into layout boxes, keeping the runs that did not fit in pendingItems and
 * currentIndex so a later call can continue.
 *
 * Lays out the runs of a cell into an item band, reusing bands that nodeMap keeps per run where
 * the geometry still matches.
 *
 * Lays out floating content one text run at a time. Each run becomes a group node from
 * DrawObjectFactory. Its children are nodes pulled in order from cursor2 and sized by
 * FlowPainter.layoutItem2, and the group's width is the sum of theirs. A stop leaves enough state
 * in the fields below for the next call to resume.
 */
public class LayoutBase implements LayoutDispatcher {

  private BravaTorHelper bravaTor;
  protected Object lock = new Object(); // sync lock
  protected long anchorOffset;
  protected AttrStyleManager context2;
  protected CharStyle context3;
    /**
     * Copy of context3.effects taken on entry to each layout method and restored on every exit.
     */
    private FormatOptions cache;
	protected ParaStyle frame; // paragraph style
  protected ShapeStyle lineState;
  protected ParaStyle anchor;
  protected ShapeStyle altLineState;
	protected DocumentModel model; // the current model
  protected TextRun baseRun;
    /**
     * Floats placed so far; a relayout removes the ones it discards, and forward merging shifts
     * the ones anchored in moved children.
     */
    protected Vector floats;
    /**
     * Any entry here makes the column loops return at once, partway through a cell.
     */
    protected Vector deferredFloats;
    protected LayoutPeer peer;
    /**
     * No further run is merged into a cell while the cursor offset is still below this value.
     */
    protected long limit;
  protected long startOffset;
  protected long maxOffset;
  protected long breakLimit;
  protected RevisionContainer cursor;
  protected ElementMap leftBound;
  protected ElementMap blockRegion;
  protected ElementMap altCursor;
    protected ElementMap nodeMap; // node map
  LineQueue cursor2;
  protected boolean stopped;
  protected int baseSpacing = 1;
  private boolean dirty;
    /**
     * Runs still to be placed after fillLeftFloat or layoutFloatLine stopped; pendingIndex is the
     * run to resume at. Null and 0 mean nothing is pending. Both methods clear these on entry, so
     * the state lasts for one call only.
     */
    protected TextRun[] pendingItems;
  protected int pendingIndex;
	/**
	 * Offset at which the most recent split was made. It is passed to splitNode.
	 */
	protected long lastEnd;
  protected int lineCount;
    /**
     * fillFloatsInRange walks model runs from currentIndex while it is below lineCount. The index
     * is kept between calls, so a later call resumes at the run where the last one stopped.
     */
    protected int currentIndex;
  protected boolean allowSplit;
    /**
     * Set only by fillFloatsInRange, when it stops while the run at the cursor still begins before
     * limit. Cleared at the start of each call.
     */
    protected boolean overflowed;
    /**
     * When set, a matching cached band is laid out again instead of restored, and bit 19 is passed
     * to FlowPainter.
     */
    private boolean keepTogether;
  private boolean alignRight;
  protected LayoutParams layoutParams;
  private boolean balanced;

  public LayoutBase() {
    context3 = new CharStyle();
    cache = new FormatOptions();
    frame = new ParaStyle();
    lineState = new ShapeStyle();
    floats = new Vector();
    deferredFloats = new Vector();
    layoutParams = new DefaultSpanList();
  }

  public void attach(RevisionContainer cp, ElementMap xMap, ElementMap yMap, ElementMap sMap, ElementMap leftMap,
      LineQueue root) {
    this.cursor = cp;
    leftBound = xMap;
    blockRegion = yMap;
    altCursor = sMap;
    nodeMap = leftMap;
    cursor2 = root;
    model = root.getDocument();
    context2 = (AttrStyleManager)model.getEditor();
  }

  void setDisplayState(CharStyle displayState) {
    this.context3 = displayState;
  }

  @Override
  public LayoutNode createNode(float x, float y, float parentWidth, float parentHeight, long start, long end,
      LayoutNode node) {

    // Holding lock keeps createNode, fitPage and commitLine from interleaving on the shared
    // frame, lineState, context3 and float lists.
    synchronized (lock) {
      // The node index picks the work: 3, 4 and 66 are laid out as elements and then reset, 10 and
      // 47 are laid out as lines, and any other index does nothing. The result is always null.
      int eventType = node.getIndex();
      switch (eventType) {
        case 3:
        case 4:
        case 66:
          layoutElement(x, y, parentWidth, parentHeight, (LayoutElement)node);
          reset();
          break;

        case 10:
        case 47:
          layoutLine((PageLayoutView)node, start, end, x, y);
          break;
      }

    }

    return null;
  }

  public void fitPage() {
    synchronized (lock) {
    if (model instanceof WpDocument) {
    if (((WpDocument)model).getFrame().getOptions().layout != null && ((WpDocument)model).getFrame().getOptions().layout.enabled == true) {
      // With the frame layout option enabled, a zero baseline leaves the page as it is.
      if (context3.baseline == 0)
	return;
    }
    }
    Anchor lastLine = stepForward(true);
    if (lastLine == null)
      return;
    TextEditor editor = (TextEditor)lastLine.getComponent();
    LayoutNode parentNode = lastLine.getParent();
    if (editor == null || parentNode == null || parentNode.getIndex() != 10)
      return;
    AutoFitInfo ashape = EditorHelper.getNavigationService().getAutoFit(editor);
    // The auto-fit scale is a percentage, so 75 becomes 0.75. Editor bounds are divided by it to
    // reach layout units, for example a bottom edge of 600 at 0.75 gives 800.
    float scale = ashape.getScale() / 100.0F;
    // leave the page alone for fit modes above 2 or a scale below 40%
    if (ashape.getWidthFit() > 2 || ashape.getHeightFit() > 2 || ashape.getScale() < 40)
      return;

    Rectangle rect = editor.getBounds();
    PageLayoutView playout = (PageLayoutView)parentNode;
    playout.validate();
    // Page bottom is moved into the line's coordinate space by subtracting the Y of the parent and
    // of its parent.
    float pageBottom = (float)(rect.y + rect.height) / scale - (parentNode.getY() + parentNode.getParent().getY());
    // Vertical views measure a line by ascent plus descent instead of by its height.
    float yPosition = lastLine.getY() + (playout.isVertical() ? lastLine.getAscent() + lastLine.getDescent() : lastLine.getHeight());
    // Stepping only goes on when the last line's bottom lies between the page top and the page
    // bottom. A line outside that band leaves the page unchanged.
    if (yPosition >= rect.y / scale && yPosition <= pageBottom) {
      // keep stepping forward until the page bottom is passed
      while (yPosition < pageBottom) {
        lastLine = stepForward(true);
        if (lastLine == null)
          return;
        yPosition = lastLine.getY() + (playout.isVertical() ? lastLine.getAscent() + lastLine.getDescent() : lastLine.getHeight());
      }
    }
    }
  }


  /**
   * Advances one step with false, under the same lock as fitPage.
   */
  protected void commitLine() {
    synchronized (lock) {
      stepForward(false);
    }
  }

  /**
   * Sets the effect flags from marginA and the anchor type in textPointer. When marginA is outside
   * 1 to 3, or textPointer is one of the two special types, the flags go back to their all-set
   * defaults. Otherwise list mode applies, and bullet values from the run overwrite fields of the
   * given style.
   */
  protected void applyStyle(ParaStyle style, long textPointer, Anchor anchor2, TextRun textRun) {
    if (style.marginA != 1
        && style.marginA != 2 && style.marginA != 3) {
      context3.effects.flagBigN = context3.effects.flagQ = context3.effects.flagW = false;
      context3.effects.flagBigA = true;
      context3.effects.flagBigB = true;
      context3.effects.flagBigH = true;
      context3.effects.flagBigI = true;
      context3.effects.flagBigJ = true;
      context3.effects.flagBigK = true;

      context3.effects.flagBigH = true;
      context3.effects.flagBigI = true;
      context3.effects.flagBigJ = true;
      context3.effects.flagBigK = true;

      // Bullet type 3 clears flagBigA, but only for anchor types other than the two special ones.
      if (style.bulletType == 3 &&
          textPointer != 1152921504606846976L && textPointer != 2305843009213693952L) {
        context3.effects.flagBigA = false;
      } else {
        context3.effects.flagBigA = true;
      }
    }
    else if (textPointer != 1152921504606846976L && textPointer != 2305843009213693952L) {
      context3.effects.flagBigN = true;
      context3.effects.flagQ = true;
      context3.effects.flagW = true;
      // The end result is flagBigA true for marginA 2 and false for 1 and 3.
      context3.effects.flagBigA = (style.marginA == 2);
      context3.effects.flagBigB = context3.effects.flagBigH = context3.effects.flagBigI = context3.effects.flagBigJ = context3.effects.flagBigK = false;
      context3.effects.flagBigH = context3.effects.flagBigI = context3.effects.flagBigJ = context3.effects.flagBigK = false;
      // Here textRun must be a RowSpanElement. When attribute 2 is present it holds at least five
      // floats: bullet char, size, start number, indent and offset.
      float[] bulletAttrs = (float[])((RowSpanElement)textRun).getAttributeValue(2);
      if (bulletAttrs != null) {
        style.bulletType = (style.marginA == 1) ? (byte)3 : (byte)1;
        style.bulletChar = (short)bulletAttrs[0];
        style.bulletSize = bulletAttrs[1];
        style.numberStart = (short)bulletAttrs[2];
        style.bulletIndent = bulletAttrs[3];
        context3.effects.offset = bulletAttrs[4];
      }
      if (style.marginA == 1)
        context3.effects.flagBigA = false;
    }
    else {
      context3.effects.flagBigN = context3.effects.flagQ = context3.effects.flagW = false;
      context3.effects.flagBigA = true;
      context3.effects.flagBigB = true;
      context3.effects.flagBigH = true;
      context3.effects.flagBigI = true;
      context3.effects.flagBigJ = true;
      context3.effects.flagBigK = true;

      context3.effects.flagBigH = true;
      context3.effects.flagBigI = true;
      context3.effects.flagBigJ = true;
      context3.effects.flagBigK = true;
    }
  }


  /**
   * Lays out one element, or a whole linked chain when the index is 4. This replaces model with
   * the element's document and mutates the shared styles. The effects saved in displaySave are
   * restored on both exit paths.
   */
  protected void layoutElement(float x, float y, float width, float height,
      LayoutElement alignElement) {

    model = alignElement.getDocument();
    lineState.isLocked = true;

    // The children list is reused and emptied, not reallocated.
    if (frame.children == null)
      frame.children = new Vector();
    else
      frame.children.clear();

    anchorOffset = 0;
    startOffset = model.adjustOffset(0L);
    long startOffset2 = alignElement.getStartOffset(model);
    Anchor containerNode = LayoutUtils.getAnchor(alignElement);
    // Anchor type 0 starts from the run at the offset, walked back to the previous break. Other
    // types take the run from the container anchor.
    if (TextEditUtil.getAnchorType(startOffset2) == 0) {
      baseRun = model.getLeafElement(startOffset2);
      baseRun = findPrevBreak(baseRun);
    }
    else {
      baseRun = containerNode.getTextRun();
    }

    long boxOptions = TextEditUtil.getAnchorType(alignElement.getStartOffset(model));
    prepareContext(model, context3);
    layoutBox(baseRun, containerNode, boxOptions, frame);
    FlowPainter.applyAnchorStyle(containerNode, frame, context3);

    TextRun frameRun = alignElement.getTextRun();
    long beginLayout = frameRun.getStartOffset(model);
    // When the preceding paragraph needs a range mark, the range runs from the tracker's start up
    // to the end of that paragraph.
    if (LayoutUtils.needsRangeMark(model, context2, context3, frame, model.getParagraphElement(beginLayout-1))) {
	TextRun priorRun = model.getParagraphElement(beginLayout-1);
	lineState.rangeActive = true;
	lineState.startTime = ((CommentLayout)model.getHandler(22)).getTracker().findStart(model,priorRun.getStartOffset(model));
	lineState.endTime = priorRun.getEndOffset(model);
	// drop the range again if a marker of kind 2 already starts there
	List tabs = containerNode.getMarkers();
	if (tabs != null && tabs.size() > 0) {
	    // Markers are scanned from the last one. The first kind-2 marker at the range start
	    // cancels the range and sets startTime to -1.
	    for (int i = tabs.size()-1; i >= 0; i--) {
		RulerIndentMarker marker = (RulerIndentMarker) tabs.get(i);
		if (marker.getKind() == 2
		          && (marker.getStartOffset(model))
		           == lineState.startTime) {
		    lineState.rangeActive = false;
		    lineState.startTime = -1;
		    break;
		}
	    }
	}
    }

    long selEnd = Math.max(alignElement.getEndOffset(model), alignElement.getLastOffset(model));
    floats.clear();
    deferredFloats.clear();
    if (containerNode != null)
      containerNode.collectFloats(floats);

    int flags = 0;

    // For the two special anchor types, only the first element of a chain is laid out (see the
    // break below), and the frame writing mode may be reset to 0.
    boolean verticalNum =
        (boxOptions == 1152921504606846976L || boxOptions == 2305843009213693952L);

    if (boxOptions == 0)
      flags = BitUtil.setIntBit(flags, 3, true);

    TextRun cursor3 = frameRun;
    long startCur = frameRun.getEndOffset(model);
    TextRun prior = model.getLeafElement(startCur - 1);
    CellFormat comp = model.getEditor();
    // extend over the following paragraphs that continue this block
    while (((AttrStyleManager)comp).continuesInto(prior, cursor3, context3)) {
      cursor3 = model.getParagraphElement(startCur);
      long offset = cursor3.getEndOffset(model);
      if (offset == startCur)
	break;
      prior = model.getLeafElement(offset - 1);
      startCur = offset;
    }
    layoutCell((FtRangeAttr)cursor3, lineState);

    PreviewController.setPreviewTarget(alignElement, model);
    PreviewController.applyArrowhead(alignElement.drawContext, context3, lineState);

    // Flag bits: 2 and 8 are set for every element, with 8 cleared again for index 66. Bit 4 means
    // no linked box, 3 and 6 mean anchor type 0, 29 means three-column (which skips the marker
    // merge), and 20 is set during chain layout.
    flags = BitUtil.setIntBit(flags, 2, true);
    flags = BitUtil.setIntBit(flags, 8, true);
    flags = BitUtil.setIntBit(flags, 4, alignElement.getLinkedBox() == null);
    flags = BitUtil.setIntBit(flags, 6, boxOptions == 0);
    PageLayout3 parent = PageLayout3.getInstance();
    boolean threeColumn = parent.isThreeColumn(alignElement);
    flags = FlagUtil.set(flags, 29, threeColumn);
    short writingMode = alignElement.getWritingMode();
    if (frame.tabLeader == 0 && frame.writingMode != 0
        && frame.writingMode != 4 && verticalNum) {
      frame.writingMode = 0;
    }
    if ((boxOptions == 4611686018427387904L) || (boxOptions == 3458764513820540928L)) {
      lineState.rounded = false;
    }

    int grid = 0;
    LayoutNode parentNode;
    // parentNode is left on the first RulerIndentMarker ancestor, and the marker's index is read
    // from it below.
    for (parentNode = alignElement.getParent(); parentNode != null; parentNode = parentNode.getParent()) {
      if (parentNode instanceof RulerIndentMarker) {
  	  grid = 1;
  	  break;
      }
    }
    FormatOptions displaySave = context3.effects;
    // Inside a marker, layout uses fresh effects and the alternate anchor and altLineState, so the
    // main frame and lineState stay untouched.
    if (grid != 0) {
  	context3.effects = new FormatOptions();
  	int type = ((RulerIndentMarker) parentNode).getIndex();
  	PageLayout3.applyOptions((byte) type, context3.effects);
  	if (anchor == null)
  	    anchor = new ParaStyle();
  	else
  	    anchor.clear();
  	anchor.writingMode = 0;
  	if (altLineState == null)
  	    altLineState = new ShapeStyle();
  	else
  	    altLineState.clear();
  	model.getEditor().fillLineStyle(context3.effects, frameRun, altLineState);
	// Types 1 and 2 get spacing rule 5 with a value of 1.2.
	if (type == 1 || type == 2) {
	    altLineState.arrowType = 5;
	    altLineState.rotation = 1.2f;
	}
	altLineState.rounded = false;
	PooledFrameBorder fb = alignElement.border;
	if (fb != null) {
	    // Each inset is the border inset plus that side's spacing.
	    altLineState.leftInset = fb.leftInset + fb.getLeftSpacing();
	    altLineState.rightInset = fb.rightInset + fb.getRightSpacing();
	    altLineState.topInset = fb.topInset + fb.getTopSpacing();
	    altLineState.bottomInset = fb.bottomInset + fb.getBottomSpacing();
	}
	if (alignElement.getIndex() == 4) {
	    altLineState.startTime = lineState.startTime;
	    altLineState.endTime = lineState.endTime;
	}
    }
    ParaStyle activeFrame = grid != 0 ? anchor : frame;
    ShapeStyle activeLine = grid != 0 ? altLineState : lineState;

    if (alignElement.getParent() instanceof ContainerBox) {
        ContainerBox sus = (ContainerBox)alignElement.getParent();
        boolean overlap = sus.isOverlapped();
        FormatOptions opt = context3.effects;
        boolean autoJust = opt.flagBigA;
        // flagBigA is forced on only while the line style is filled, then restored.
        opt.flagBigA = true;
        if (overlap) {
            context2.fillLineStyle(CursorFinder.DEFAULT_FORMAT, frameRun, activeLine);
            activeLine.overlapStyle = sus.getParent().getOverlapStyle();
        } else
            context2.fillLineStyle(opt, frameRun, activeLine);
        opt.flagBigA = autoJust;
        Container2 preceding = sus.getPrevious();
        int typePreceding = (preceding != null) ? preceding.getIndex() : -1;
        boolean custom = (typePreceding == 18
            || typePreceding == 14 || typePreceding == 16);
        if (custom)
            activeLine.rounded = false;

        if (context3.italic) {
            // With italic, flipH drops the top inset for the first sibling, and flipV drops the
            // bottom inset for the run that ends at selEnd.
            if (activeLine.flipH && (sus.getPrevious() == null)) {
                activeLine.topInset = 0;
            }
            if (activeLine.flipV && frameRun.getEndOffset(model) == selEnd) {
                activeLine.bottomInset = 0;
            }
        }
        if (!context3.shadow)
            activeLine.shadow = false;
        activeLine.drawLeft = activeLine.drawRight = activeLine.drawTop = activeLine.drawBottom = false;
        activeLine.spacingFactor = 0.35f;
        if (sus.getParent().isAnchorOf(sus) && alignElement.getLinkedBox() != null && activeLine.verticalAlign == 4)
            activeLine.verticalAlign = 1;
        // This applies only to document types 0 through 5 inclusive.
        if (model.getDocType() >= 0 && model.getDocType() <= 5 && ((AttrStyleManager)model.getEditor()).matchesCell(
            (CellRun) sus.getParent().getSource(), context3)) {
            activeLine.rangeActive = true;
            activeLine.startTime = frameRun.getStartOffset(model);
            activeLine.endTime = frameRun.getEndOffset(model);
        }
    }
    // For a chain, layout walks back to the first element and lays out each one in order. Margins
    // come from each element's own geometry, not from the x, y, width and height arguments.
    if (alignElement.getIndex() == 4) {
        flags = BitUtil.setIntBit(flags, 20, true);

	// go back to the first element of the chain
	for (PageState al = ((TextFlowEditor)alignElement).getPreceding(); al != null;
	    al = ((TextFlowEditor)alignElement).getPreceding())
	    alignElement = (LayoutElement)al;

        floats.clear();
        Anchor ref = null;
        Anchor lastRef = null;
        while (alignElement != null) {
            // Bit 4 is decided per element and restored after each one.
            int oldFlags = flags;
            flags = BitUtil.setIntBit(flags, 4, alignElement.getLinkedBox() == null);
            lastRef = ref;
            ref = LayoutUtils.getAnchor(alignElement);
            if (ref != null)
                ref.attachElement(alignElement);
            // Floats are gathered per anchor. When the anchor changes, the previous anchor
            // receives its floats, gets a full range update and is marked as continued. The last
            // anchor is marked as not continued.
            if (ref != lastRef) {
                if (lastRef != null) {
                    lastRef.applyFloats(floats);
                    lastRef.updateRange(model, 0,
                       Long.MAX_VALUE, activeFrame.tabList);
                    lastRef.setContinued(true);
                    floats.clear();
                }
                if (ref != null)
                    ref.collectFloats(floats);
            }
            lastRef = ref;
            float leftMargin = alignElement.getX();
            float topMargin = alignElement.getY();
            float rightMargin = alignElement.getSpacing((byte)0);
            float bottomMargin = alignElement.getHeight();
            if (writingMode == 2)
                FlowPainter.layoutStandard(model, context3, activeFrame,
                    activeLine, alignElement, floats, deferredFloats,
                    leftMargin, topMargin, rightMargin, bottomMargin, selEnd, false,
                    flags);
            else if (writingMode == 1) {
                FlowPainter.layoutReversed(model, context3, activeFrame,
                    activeLine, alignElement, floats, deferredFloats,
                    leftMargin, topMargin, rightMargin,
                    bottomMargin, selEnd, false, flags);
            }
            else if (activeFrame.writingMode == 7) {
                FlowPainter.layoutRotated(model, context3, activeFrame,
                    activeLine, alignElement, floats, deferredFloats,
                    leftMargin, topMargin, rightMargin, bottomMargin, selEnd, false, flags);
            }
            else if (writingMode == 0)
                FlowPainter.layoutVertical(model, context3, activeFrame,
                    activeLine, alignElement, floats, deferredFloats,
                    leftMargin, topMargin, rightMargin, bottomMargin, selEnd, false, flags);
            else
                FlowPainter.layoutStandard(model, context3, activeFrame,
                    activeLine, alignElement, floats, deferredFloats,
                    leftMargin, topMargin, rightMargin, bottomMargin, selEnd,
                    false, flags);
            if (verticalNum)
                break;
            alignElement = (LayoutElement)alignElement.getNext();
            flags = oldFlags;
        }
        if (lastRef != null) {
            lastRef.applyFloats(floats);
            lastRef.updateRange(model, 0,
              Long.MAX_VALUE, activeFrame.tabList);
            lastRef.setContinued(false);
            floats.clear();
        }
        flags = BitUtil.setIntBit(flags, 20, false);

        if (containerNode != null && !FlagUtil.isSet(flags, 29)) {
            if (activeFrame.children != null
            && activeFrame.children.size() > 0) {
                PageLayout3 band = PageLayout3.getInstance();
                containerNode.setMarkers(band.mergeMarkers(containerNode, model, activeFrame.children,
                containerNode.getMarkers()), model);
                processElement(containerNode, 2);
            }
        }
        context3.effects = displaySave;
        return;
      }
    // For index 66, the floats become the element itself followed by its contents.
    if (alignElement.getIndex() == 66) {
      flags = BitUtil.setIntBit(flags, 8, false);
      floats.clear();
      floats.add(alignElement);
      BoxElement frameBounds = (BoxElement)alignElement;
      frameBounds.addContents(floats);
    }
    if (alignElement.getParent() instanceof PageStateExtended) {
        // Under a PageStateExtended parent, element styling is skipped in preview.
        if (!((PageStateExtended)alignElement.getParent()).isPreview()) {
        FlowPainter.applyElementStyle(alignElement.getLinkedBox(),
	    alignElement, activeFrame, activeLine, writingMode, false, true);
	}
    }
    else
      FlowPainter.applyElementStyle(alignElement.getLinkedBox(),
	alignElement, activeFrame, activeLine, writingMode, true, true);

    PooledFrameBorder ab = (PooledFrameBorder) alignElement.getFrameBorder();
    if (ab != null) {
	    // When another element follows, the border side facing it is emptied and its inset zeroed:
	    // bottom for mode 2, left for mode 1, right for mode 0.
	    if (alignElement.getNext() != null) {
		    if (writingMode == 2) {
			    ab.setBottomEmpty(true);
			    ab.bottomInset = 0;
		    }
		    else if (writingMode == 1) {
			    ab.setLeftEmpty(true);
			    ab.leftInset = 0;
			    width = alignElement.getBorderWidth((byte)0);
		    }
		    else if (writingMode == 0) {
			    ab.setRightEmpty(true);
			    ab.rightInset = 0;
		    }
	    }
	    // When there is a border, the element's own height (mode 2) or border width (other modes)
	    // replaces the argument.
	    if (writingMode == 2)
		    height = alignElement.getSpacing((byte)1);
	    else
		    width = alignElement.getBorderWidth((byte)0);
    }
    if (alignElement.getParent() instanceof PageStateExtended) {
        FlowPainter.layoutInPageState(model, context3,
  	        activeFrame, activeLine, floats, deferredFloats, alignElement,
  	        x, y, width, height, flags);

    } else if (writingMode == 2)
      FlowPainter.layoutStandard(model, context3, activeFrame, activeLine,
          alignElement, floats, deferredFloats, x,
          y, width, height, selEnd, false, flags);
    else if (writingMode == 1) {
      // Reversed layout starts at the right edge, x + width.
      FlowPainter.layoutReversed(model, context3, activeFrame, activeLine,
          alignElement, floats, deferredFloats, x + width,
          y, width, height, selEnd, false, flags);
    }
    else if (writingMode == 0) {
      if (activeFrame.writingMode == 7)
        FlowPainter.layoutRotated(model, context3, activeFrame, activeLine,
	  alignElement, floats, deferredFloats, x,
	  y, width, height, selEnd, false, flags);
      else
        FlowPainter.layoutVertical(model, context3, activeFrame, activeLine,
	  alignElement, floats, deferredFloats, x,
	  y, width, height, selEnd, false, flags);
    }
    else
      FlowPainter.layoutStandard(model, context3, activeFrame, activeLine,
          alignElement, floats, deferredFloats, x,
          y, width, height, selEnd, false, flags);

    // Unless bit 29 is set, the collected children are merged into the container's markers and the
    // container is processed with 2.
    if (containerNode != null && !FlagUtil.isSet(flags, 29)) {
      if (activeFrame.children != null
	  && activeFrame.children.size() > 0) {
	PageLayout3 band = PageLayout3.getInstance();
	containerNode.setMarkers(band.mergeMarkers(containerNode, model, activeFrame.children,
		containerNode.getMarkers()), model);
	processElement(containerNode, 2);
      }
    }
    if (activeFrame.children != null)
      activeFrame.children.clear();
    context3.effects = displaySave;
    activeLine.isLocked = false;
  }

    protected void layoutRow(PageLayoutView window, Anchor theRow,
                             float x, float y,
                             float width, int layoutFlags, int layoutVersion, float leftIndentAdjustmentForKeep) {
        FlowPainter.layoutRow(window, theRow, x, y, width, layoutFlags, layoutVersion,
                leftIndentAdjustmentForKeep);
    }

	private void layoutLine(PageLayoutView view, long startPos, long endPos, float x4, float y4) {
		if (view == null) {
			return;
		}
		model = view.getDocument();
		// snapshot of the cursor state; may be copied to the view below
		boolean wasReady = cursor2.ready;
		Anchor head = cursor2.getAnchor();
		int lineIdx = cursor2.getIndex();
		LayoutNode firstNode = cursor2.getNode();
		int counter = 0;
		LayoutNode previousNode = null;
		if (altCursor != null) {
			counter = cursor2.getLevel();
			previousNode = cursor2.getParentNode();
		}
		int cursorOffset = currentIndex;
		boolean lineFromCursor2 = dirty;
		int lineSpacing = this.baseSpacing;
		boolean pageExceeded = overflowed;
		TextRun[] marker = pendingItems;
		int cursorPosBackup = pendingIndex;
		int cursorPosition = cursor2.getOffset();
		LayoutNode node = cursor2.getSelected();
		boolean savedAllowSplit = allowSplit;
		long savedMax = maxOffset;
		long savedBreak = this.breakLimit;
		anchorOffset = model.getAreaEnd(0L);
		startOffset = 0L;
		context2 = (AttrStyleManager) model.getStyleManager();
		prepareContext(model, context3);

		int flags = BitUtil.setIntBit(0, 6, true);
		long pos = BitMaskUtil.getTypeBits(startPos);
		boolean atDocStart = (pos == 0 || pos == 4611686018427387904L);
		int layoutFlags = BitUtil.setIntBit(flags, 3, atDocStart);
		layoutFlags = BitUtil.setIntBit(layoutFlags, 4, atDocStart);
		layoutFlags = BitUtil.setIntBit(layoutFlags, 16, atDocStart);
		floats.clear();
		deferredFloats.clear();
		long docEnd = model.getAreaEnd(startPos);
		boolean inCaret = (pos == 1152921504606846976L || pos == 2305843009213693952L);
		// A backward range is mirrored past startPos; e.g. startPos 100 and endPos 40 give 160,
		// while endPos 100 gives 100.
		breakLimit = endPos > startPos ? endPos : startPos - endPos + startPos;
		long tmp = adjustOffset(view, cursor2, startPos, breakLimit);
		long dE = docEnd;
		boolean layoutChanged = cursor2.isFlowing();
		if (!layoutChanged && view.getType() == 47) {
			layoutChanged = ((ExtendedPageView) view).wrapForced;
		}
		// The chain, span and start node are read before the cursor is cleared below.
		Anchor anchor2 = cursor2.getChain();
		int arrayIndex = cursor2.getSpan();
		LayoutNode node2 = cursor2.getStartNode();
		// The cursor limit is lifted and its anchor and node are cleared before any relayout.
		cursor2.setLimit(Integer.MAX_VALUE);
		cursor2.setAnchor(null);
		cursor2.setNode(null);
		LayoutElement element = null;
		Anchor hitItem = null; // hit-test target
		boolean layoutNeeded = !layoutChanged;
		boolean markerMatch = layoutChanged && view.modified;
		// The flag is consumed here so that a later pass does not see it again.
		view.modified = false;
		boolean layoutChanged2 = false;
		if (inCaret && view.getType() == 10) {
			hitItem = LayoutUtils.hitTestNode(view, x4, y4);
			if (hitItem != null) {
				if (hitItem.getChildAt(tmp) == null) {
					hitItem = LayoutUtils.findAncestorByType(view.findElement(tmp, false));
				}
				if (layoutChanged && hitItem != null) {
					hitItem.applyRange(model, tmp, breakLimit);
				}
			}
			if (!layoutChanged) {
				LayoutNode parent2 = hitItem;
				if (parent2 != null) {
					parent2 = parent2.getChildAt(tmp);
				}
				if (parent2 != null) {
					element = (LayoutElement) parent2.getChildAt(tmp);
				}
				LayoutNode startNode;
				if (element != null && (startNode = element.getParent()) != null) {
					LayoutNode startNode2 = nodeMap.create(startNode.getAnchorInfo(), model);
					// A missing or skipped band needs a full relayout.
					layoutChanged = startNode2 == null || ((ItemBand) startNode2).skipped;
					TextRun box1;
					if (startNode2 != null && (box1 = startNode2.getAnchorInfo()) != null) {
						boolean marked = TextEditUtil.isRunMarked(model, box1);
						if (!layoutChanged) {
							// A band whose marked state equals the run's marked state is also
							// relaid in full; the highlight is then set to the opposite of the
							// run's mark.
							layoutChanged = ((ItemBand) startNode2).isVisibleFlag() == marked;
							if (layoutChanged) {
								markerMatch = true;
								layoutNeeded = false;
							}
						}
						((ItemBand) startNode2).setVisibleFlag(!marked);
						if (!layoutChanged) {
							boolean skip = LayoutUtils.hasDefaultMarker(model, box1);
							if (skip) {
								layoutChanged = true;
								markerMatch = true;
								layoutNeeded = false;
							}
						}
					}
				} else {
					layoutChanged = true;
					markerMatch = true;
					layoutNeeded = false;
				}
				// Bit 3 is cleared whenever the caret path found no change.
				layoutFlags = BitUtil.setIntBit(layoutFlags, 3, false);
			}
			TextRun run2;
			if (pos == 1152921504606846976L) { // prev run
				run2 = model.getRunBefore(tmp);
			} else { // or next run
				run2 = model.getLeafElement(tmp);
			}
			if (run2 != null) {
				dE = run2.getEndOffset(model);
				if (!layoutChanged && element != null) {
					if (element.getModel() != model.getLeafElement(tmp)) {
						layoutChanged = true;
						layoutNeeded = false;
					}
				}
				docEnd = dE;
			}
		} else {
			// No item sits at the document end offset, so a position at or past docEnd is looked
			// up one character earlier.
			element = (LayoutElement) view.getItemAtPos(tmp >= docEnd ? tmp - 1 : tmp);
			// An item that does not cover tmp is dropped, which forces the full relayout below.
			if (element != null && (tmp < element.getStartOffset(model) || tmp > element.getEndOffset(model))) {
				element = null;
			}
			if (element == null) {
				layoutChanged = true;
				markerMatch = true;
				layoutNeeded = false;
				alignRight = true;
			}
			// testCnt is 1 only for runs of kind 0; only then are the covered runs checked for
			// style conflicts.
			int testCnt = BitMaskUtil.getTypeBits(tmp) == 0L ? 1 : 0;
			if (!layoutChanged && testCnt != 0 && endPos > tmp) {
				TextRun[] run3 = TextEditUtil.getRunsInRange(model, tmp, endPos - tmp);
				if (run3 != null) {
					for (int i = 0; i < run3.length; i++) {
						long startOffset1 = ((RowSpanElement) run3[i]).getBlockOffset(model);
						if (context2.isConflicting(model.getAttributesAt(startOffset1),
								model.getAttributesAt(startOffset1), context3)) {
							layoutChanged = true;
							markerMatch = true;
							layoutNeeded = false;
							alignRight = true;
							break;
						}
					}
				}
			}
			// A second pass uses getRunsBetween; any conflicting block start in either pass forces
			// a full relayout.
			if (!layoutChanged && testCnt != 0 && endPos > tmp) {
				TextRun[] run2 = TextEditUtil.getRunsBetween(model, tmp, endPos - tmp);
				if (run2 != null) {
					for (int i = 0; i < run2.length; i++) {
						long startOffset1 = ((RowSpanElement) run2[i]).getBlockOffset(model);
						if (context2.isConflicting(model.getAttributesAt(startOffset1),
								model.getAttributesAt(startOffset1), context3)) {
							layoutChanged = true;
							markerMatch = true;
							layoutNeeded = false;
							alignRight = true;
							break;
						}
					}
				}
			}
		}
		Anchor box2 = LayoutUtils.findAncestorByType(element);
		Object delta = null;
		// Nothing changed and no enclosing anchor exists, so there is nothing to lay out.
		if (!layoutChanged && box2 == null) {
			return;
		}
		if (layoutChanged && box2 != null) {
			alignRight = box2.applyRange(model, tmp, breakLimit);
		}
		if (element == null || element.getParent() == null) {
			layoutChanged = true;
			alignRight = true;
		}
		int level = 0;
		// try to lay out only the element at the edit position
		if (layoutNeeded && element != null) {
			// The height is taken before layoutElement so that a change can refresh a parent band
			// of index 7.
			float oldEndX = element.getHeight();
			if (frame.children != null) {
				frame.children.clear();
			}
			level = layoutElement(view, hitItem, element, tmp, endPos, dE,
			layoutFlags, breakLimit, docEnd, inCaret);
			if (oldEndX != element.getHeight()) {
				LayoutNode node3 = element.getParent();
				if (node3 != null && node3.getIndex() == 7) {
					((ItemBand) node3).refresh();
				}
			}
			// On a view of type 47 a single-element layout that left no flags does not return
			// early; it falls through and restores the cursor snapshot instead.
			layoutChanged2 = level == 0 && !layoutChanged && view.getType() == 47;
			// Fast path: the edited element fitted without flags, so only the enclosing anchor's
			// collapsed state or width is refreshed, and the scroll position is reset if its
			// metric changed.
			if (level == 0 && !layoutChanged && view.getType() != 47) {
				if (hitItem == null) {
					hitItem = LayoutUtils.findAncestorByType(element);
				}
				if (!(view instanceof PrintLayoutView) && hitItem != null && context3.enabledFlag) {
					float h2 = hitItem.getMetric();
					if (view.isVerticalScroll()) {
						((CellBorder) hitItem).updateWidth(hitItem.getNext() == null);
					} else {
						hitItem.setCollapsed(hitItem.getNext() == null);
					}
					if (h2 != hitItem.getMetric()) {
						view.setScrollPos(0f, 0f);
					}
				}
				return;
			}
		}
		view.clearLastEvent();
		if (!alignRight) {
			alignRight = BitUtil.getIntBit(level, 2) || view.layoutChanged;
		}
		keepTogether = true;
		boolean disabledAtBothEnds = false;
		if (box2 == view.getFocusItem()) {
			LayoutBox b = (LayoutBox) box2.getBox();
			disabledAtBothEnds = b != null && b.getTrailingItems() != null;
		}
		// Bits 0 and 1 of the single-element result, or a marker change, demand a full relayout;
		// bit 2 was already used above to set alignRight.
		layoutChanged = markerMatch || BitUtil.getIntBit(level, 0) || BitUtil.getIntBit(level, 1);
		layoutNeeded = layoutChanged ? layoutChanged : LayoutUtils.isAtContainerEdge(view) && view.getVisibleMax() > 0 || disabledAtBothEnds;
		// Page format mode 1 never reformats from the edit position and always steps forward
		// afterwards.
		if (model.getSettings().getView().getPage().getFormat().mode == 1) {
			layoutNeeded = false;
			markerMatch = true;
		}
		if (layoutNeeded) {
			// reformat from the edit range
			context3.startTime = tmp;
			context3.endTime = breakLimit;
			markerMatch = layoutFromPosition(view, anchor2, arrayIndex, tmp, breakLimit, level);
		}
		context3.startTime = -1;
		context3.endTime = -1;
		keepTogether = false;
		alignRight = false;

		cursor2.setBusy(false);
		if (view.getType() == 47) {
			ExtendedPageView area2 = (ExtendedPageView) view;
			area2.setReadOnly(!layoutNeeded && area2.isReadOnly());
			if (!layoutChanged2) {
				Anchor object = (Anchor) area2.getCurrentItem();
				PageLayoutView owner = area2.getOwnerView();
				if (owner == null || owner.getCurrentItem() == null || object == null) {
					anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getLeafElement(0), (short) 7, null);
					anchor2.attachTo(view);
					view.replaceItem(null, anchor2);
					anchor2.setLevel(0);
				} else {
					long charIndex = LayoutUtils.firstSiblingValue(owner.getCurrentItem(), model);
					anchor2 = (Anchor) view.getCurrentItem();
					if (anchor2 == null && LayoutUtils.firstSiblingValue(object, model) != charIndex) {
						anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getLeafElement(0), (short) 7, null);
						anchor2.attachTo(view);
						view.replaceItem(null, anchor2);
						anchor2.setLevel(0);
						arrayIndex = 0;
					} else if (object.getStartPos(model) == charIndex) {
						anchor2 = object;
						anchor2.setRun(model.getLeafElement(0));
						arrayIndex = 0;
					}
				}
			} else {
				if (head == null || head.getParent() == null) {
					return;
				}
				TextRun offset = head.getAnchorInfo();
				if (offset == null) {
					LayoutNode node3 = leftBound.get(lineIdx);
					offset = model.getLeafElement(node3.getCaretOffset(model));
					head.setRun(offset);
				}
			}
		} else if (anchor2 == null || arrayIndex == 0 && anchor2 != view.getCurrentItem()) {
			anchor2 = (Anchor) view.getCurrentItem();
			if (anchor2 == null) {
				anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getLeafElement(0), view.getFlags(), null);
				anchor2.attachTo(view);
				view.setCurrentItem(anchor2);
			} else {
				anchor2.setRun(model.getLeafElement(0));
			}
			arrayIndex = 0;
		}

		cursor2.ready = true;
		// The && binds first: the snapshot is restored when the cursor was not ready and the span
		// moved past the saved line, or when the single element fitted in a view of type 47.
		if (!wasReady && arrayIndex > lineIdx || layoutChanged2) {
			view.lastIndex = lineIdx;
			view.firstItem = firstNode;
			view.itemCount = counter;
			view.lastItem = previousNode;
			view.counter = cursorOffset;
			view.tempFlag = lineFromCursor2;
			view.bufferedCount = lineSpacing;
			view.lockedFlag = pageExceeded;
			view.selectionHandles = marker;
			view.rangeStart = cursorPosBackup;
			view.rangeEnd = cursorPosition;
			view.selectedItem = node;
			view.pickable = savedAllowSplit;
			view.savedPos1 = savedMax;
			view.savedPos2 = savedBreak;
			view.pendingItem = head;
		} else if (!wasReady || arrayIndex <= view.lastIndex) {
			view.lastIndex = arrayIndex;
			view.firstItem = node2;
			view.tempFlag = false;
			// Depth is one more than the previous anchor's depth, or 1 for the first anchor.
			view.bufferedCount = anchor2.getPrevious() != null ? ((Anchor) anchor2.getPrevious())
					.getDepth() + 1 : 1;

			LayoutNode node3 = leftBound.get(arrayIndex);
			TextRun startRun = model.getLeafElement(node3.getCaretOffset(model));
			if (altCursor != null) {
				if (context3.lineCount == 0) {
					view.counter = findPrevBreakRank(startRun);
					view.itemCount = TextEditUtil.getRun105Value(model, view.counter);
					view.lastItem = null;
				} else {
					view.counter = 0;
					view.itemCount = 0;
					view.lastItem = null;
				}
			}
			// compute the selection range from the leading items of the previous block
			boolean rangeUnknown = true;
			LayoutBox b = arrayIndex > 0 ? (LayoutBox) anchor2.getFirstChild() :  null;
			if (b != null) {
				LayoutNode leading = b.getLeadingItems();
				if (leading != null) {
					long offset1 = ((RowSpanElement) leading.getAnchorInfo()).getBlockOffset(model);
					long offset2 = node2 == null ? node3.getStartOffset(model) : node2.getStartOffset(model);
					// A selection range is taken only when the leading block starts at a valid
					// offset before the current block.
					if (offset1 >= 0 && offset1 < offset2) {
						rangeUnknown = false;
						view.rangeStart = 0;
						view.selectionHandles = FlowPainter.getRunsInRange(model, offset1, offset2);
						LayoutNode lnFirst = leading.getFirst();
						long offset2a = lnFirst.getStartOffset(model);
						// The cursor offset is saved because seekTo moves it; it is put back once
						// rangeEnd is measured.
						int s = cursor2.getOffset();
						cursor2.seekTo(offset2a);
						view.rangeEnd = cursor2.getOffset();
						// When the first leading node does not start at its caret offset, one more
						// position and that node are recorded.
						if (offset2a != lnFirst.getCaretOffset(model)) {
							view.rangeEnd++;
							view.selectedItem = lnFirst;
						}
						cursor2.setPosition(s);
					}
				}
			}
			if (rangeUnknown) {
				view.selectionHandles = null;
				view.rangeStart = 0;
				view.rangeEnd =  blockRegion != null ? blockRegion.size() : 0;
				view.selectedItem = null;
			}
			view.pickable = model.getMarkerCount() > 0;
			view.lockedFlag = false;
			view.savedPos1 = tmp;
			view.savedPos2 = endPos;
			view.pendingItem = anchor2;
			anchor2.setRun(startRun);
			// One extra line is counted when a start node exists.
			view.lastIndex += view.firstItem != null ? 1 : 0;
		}
		if (view.pendingItem == null) {
			return;
		}
		Anchor box3 = view.pendingItem;
		TextRun run4 = box3.getAnchorInfo();
		if (run4 == null) {
			run4 = model.getLeafElement(0);
		}
		run4 = findLineStart(run4, view);
		box3.setRun(run4);
		if (markerMatch) {
			stepForward(true);
		} else {
			Anchor showBox = LayoutUtils.findAncestorByType(view.findElement(endPos > 0 ? endPos : tmp, false));
			
			if (showBox != null && !layoutNeeded && view.getType() != 47) {
				if (view.isVerticalScroll()) {
					((CellBorder) box3).updateWidth(showBox.getNext() == null);
				} else {
					showBox.setCollapsed(showBox.getNext() == null);
				}
				if (view.isDirectRender()) {
					view.clearOverlayFlags();
				}
			}
		}
	}

	/**
	 * Skips runs the style manager reports as continuing and then extends over
	 * conflicting neighbour runs; returns null when the document end is reached.
	 */
	TextRun findLineStart(TextRun run, PageLayoutView pool) {
		TextRun run2 = run;
		long startOffset = run2.getEndOffset(model);
		long startOffset1 = run2.getStartOffset(model);
		long lastMnumber = startOffset1;
		long docEnd = model.getAreaEnd(0);
		for (boolean b = context2.hasMoreRuns(run2); b; b = context2.hasMoreRuns(run2)) {
			startOffset = run2.getEndOffset(model);
			lastMnumber = startOffset;
			if (startOffset >= docEnd) {
				cursor2.reset();
				if (pool != null) {
					pool.lastIndex = cursor2.getIndex();
					pool.firstItem = null;
				}
				Object delta = null;
				long pos = startOffset;
				return null;
			}
			run2 = model.getLeafElement(startOffset);
		}
		if (lastMnumber > startOffset1) {
			cursor2.setOffset(lastMnumber);
			if (pool != null) {
				pool.lastIndex = cursor2.getIndex();
				pool.firstItem = null;
			}
		}
		startOffset = run2.getEndOffset(model);
		
		// Extension stops at a one-character run or at the first position without a conflict.
		while (startOffset < docEnd) {
			TextRun styleRun = model.getAttributesAt(startOffset - 1);
			TextRun refRun = model.getLeafElement(startOffset - 1);
			if (context2.isConflicting(styleRun, refRun, context3)) {
				// startOffset - 1 + 1 is startOffset: the run right after the last character of
				// the current one.
				TextRun run3 = model.getLeafElement(startOffset - 1 + 1);
				if (run3 != null && run3.getStartOffset(model) + 1 == run3.getEndOffset(model)) {
					break;
				}
				run2 = run3;
			} else {
				break;
			}
			startOffset = run2.getEndOffset(model);
		}
		return run2;
	}

	/**
	 * Extends the run over following runs that conflict under the current style.
	 */
	protected TextRun findPrevBreak(TextRun run) {
		TextRun run2 = run;
		// model and context2 are filled from the cursor when unset, so this works before
		// layoutLine has run.
		if (model == null) {
			model = cursor2.getModel();
		}
		long docEnd = model.getAreaEnd(0);
		long startPos = run2.getEndOffset(model);
		if (context2 == null) {
			context2 = (AttrStyleManager) model.getStyleManager();
		}
		while (startPos < docEnd) {
			TextRun styleRun = model.getAttributesAt(startPos - 1);
			TextRun refRun = model.getLeafElement(startPos - 1);
			if (context2.isConflicting(styleRun, refRun, context3)) {
				TextRun run3 = model.getLeafElement(startPos - 1 + 1);
				if (run3 != null && run3.getStartOffset(model) + 1 == run3.getEndOffset(model)) {
					break;
				}
				run2 = run3;
			} else {
				break;
			}
			startPos = run2.getEndOffset(model);
		}
		return run2;
	}

	private TextRun seekItem(TextRun run, long left) {
		if (run == null) {
			return null;
		}
		// The current run is kept when left is before its end; start is not checked.
		if (left < run.getEndOffset(model)) {
			return run; // no need to search if same run
		}
		return model.getLeafElement(left);
	}

	private void scrollToRect(PageLayoutView view) {
		Rectangle rect = view.getVisibleBounds();
		if (rect == null) {
			return;
		}
		Anchor anchor = LayoutUtils.hitTestNode(view, rect.x, rect.y);
		long startPos = anchor == null ? 0 : anchor.getEndPos(model);
		Anchor next = stepForward(true);
		((TextEditor) view.getComponent()).rangeCache(0,
				(int) (((int) (frame.hangIndent / rect.height) + 1) * anchor.getLineCount() * view.getZoom()));
		long maxVisible = next == null ? 0 : next.getStartPos(model);
		// Steps forward until the next anchor starts at or after the end of the anchor hit at the
		// top-left corner.
		while (next != null && maxVisible < startPos) {
			next = stepForward(true);
			maxVisible = next == null ? 0 : next.getStartPos(model);
		}
	}

	/**
	 * Lays out one element and returns the relayout flags it leaves behind.
	 */
	private int computeLayoutFlags(Anchor anchor4, LayoutElement element, LayoutNode node,
			Bounds dest, Bounds dest2, long startPos, long endPos, long maxPos, int layoutFlags, short sizeIndex,
			int flags, boolean inCaretArea) {
		// The old y2 and extent are kept so a size change can be flagged after buildLayout.
		int lastEndx = (int) element.getY2();
		int lastEndy = (int) element.getExtent((byte)1);
		float startx = sizeIndex == 2 ? element.getY2() : element.getX2();
		LayoutNode node2 = element.getParent();
		// Outside the caret area, offsets of ancestors are summed up to the first node of index 8.
		while (node2 != null && node2.getIndex() != 8 && !inCaretArea) {
			startx += sizeIndex == 2 ? node2.getHeightValue() : node2.getWidthValue();
			node2 = node2.getParent();
		}
		// pos is the room left for the element; in the caret area it is half the anchor's height
		// or width.
		float pos = sizeIndex == 2 ? (inCaretArea ? anchor4.getHeight() / 2.0F
				: anchor4.getHeight() - anchor4.getMarginTop() - startx) : sizeIndex == 1 ? (inCaretArea ? anchor4
				.getWidth() / 2.0F : startx + element.getExtent((byte) 0) - anchor4.getMarginLeft())
				: inCaretArea ? anchor4.getWidth() / 2.0F : anchor4.getWidth() - anchor4
						.getMarginBottom()
						- startx;
		double adjust = 0.05;
		// The added 0.05 keeps an overshoot of up to 0.05 from setting bit 0x1 in the final check.
		pos += adjust;
		if (node != null && node.getIndex() == 5) {
			pos -= ((LayoutBox) node).getLeadingSize();
		}
		dest.clear();
		int buildFlags = FlagUtil.set(layoutFlags, 4, true);
		// Items before the element are detached around buildLayout and attached again right after
		// it.
		Vector holder = new Vector();
		PageLayout3.getInstance().detachItemsBefore(model, element, holder);
		element.buildLayout(model, context3, frame, lineState, floats, deferredFloats, dest, startPos, endPos, maxPos,
				sizeIndex, buildFlags, pos);
		PageLayout3.getInstance().attachItems(element, frame, holder);
		// Bounds are moved from the element's own box into the coordinates of the given anchor.
		if (inCaretArea) { // shift the bounds from the element's box to the given anchor
			LayoutNode box = LayoutUtils.findAncestorByType(element);
			if (box != anchor4 && box != null && anchor4 != null) {
				dest.x += anchor4.getX() - box.getWidthValue();
				dest.y += anchor4.getY() - box.getHeightValue();
			}
		}
		// An empty accumulated box is seeded from this element; otherwise the two boxes are
		// joined.
		if (dest2.width <= 0 || dest2.height <= 0) {
			dest2.x = dest.x;
			dest2.y = dest.y;
			dest2.width = dest.width;
			dest2.height = dest.height;
		} else {
			dest2.unionWith(dest);
		}
		// Bit 0x4 is set when pending floats changed the size of a bordered element.
		if (floats.size() > 0) {
			if (element.hasBorderFlag()) {
				flags |= (lastEndx != (int) element.getY2() || lastEndy != (int) element
						.getExtent((byte)1)) ? 0x4 : 0;
			} else if (FlowUtil.moveItemsBefore(model, element, floats)) {
				flags |= 0x1;
				flags |= 0x4;
			}
		}
		if (deferredFloats.size() > 0) {
			flags |= 0x1;
			flags |= 0x4;
		}
		if (element.getNodeType() == 4 && ((TextFlowEditor)element).isFlowStart()) {
			flags |= 0x4;
		} else if (element.getNodeType() == 4
				&& ((TextFlowEditor)element).isFlowEnd()) {
			flags |= 0x1;
		} else if (element.getNodeType() == 66) {
			flags |= 0x1;
		}
		if (inCaretArea && deferredFloats.size() == 0 && floats.size() == 0) {
			flags |= 0x1;
		}
		// The && binds first: height is compared for sizeIndex 2, width for 0 and 1.
		if (sizeIndex == 2 && pos < dest.height || (sizeIndex == 1 || sizeIndex == 0) && pos < dest.width) { 
			flags |= 0x1;
		}
		return flags;
	}

	protected AttrStyleManager styleManager;

	protected CharStyle co;

	protected ShapeStyle brush;

	protected long rangeStart;

	protected long rangeEnd;

	protected long rangeLimit;

	protected LayoutSession session;

	private boolean suspended;

	/**
	 * Re-measures elements from pos onwards, walking only through elements whose offsets touch
	 * without a gap. Bit 0 (value 1) of the result is set on every early stop. Value 4 is added
	 * once an element has been re-measured or the anchor's range reset. A plain 0 means the pass
	 * finished without any re-measure.
	 */
	protected int layoutLine(PageLayoutView dimension, Anchor anchor, LayoutElement pos, long start, long from,
							 long to, int flags, long end, long stop, boolean singleAnchor) {
		Bounds overflow = DrawObjectFactory.defaultInstance();
		Bounds elementBounds = DrawObjectFactory.defaultInstance();
		Anchor previousAnchor = null;
		Anchor currentAnchor = null;
		LayoutNode nextNode = null;
		LayoutNode parent = pos.getParent();
		int overflowState = 0;
		long runEnd = -1L;
		int type = 2;
		int mode = 1;
		boolean moved = false;
		List fields = LayoutUtils.findAncestorByType(pos).getFields();
		// The field count before layout is kept. The selection rectangle is reused later only if
		// nothing moved, the frame has no children and this count is unchanged.
		int oldBlockSize = fields != null ? fields.size() : 0;
		while (pos != null) {
			float width = pos.getExtent((byte) 0);
			float height = pos.getExtent((byte) 1);
			// A zero or negative extent means the element has no size yet, so the pass gives up
			// with bit 0 before touching any anchor.
			if (width <= 0.0F || height <= 0.0F) {
				overflow.flush();
				elementBounds.flush();
				return 1;
			}
			currentAnchor = singleAnchor ? anchor : LayoutUtils.findAncestorByType(pos);
			if (currentAnchor != previousAnchor) {
				if (previousAnchor != null) {
					// the element belongs to another anchor: finish the previous one
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (previousAnchor != null && previousAnchor.getNodeType() == 8) {
						previousAnchor.setFields(PageLayout3.getInstance().arrangeFields(previousAnchor, model,
								frame.children, previousAnchor.getFields()), model);
					}
					int fieldCount = previousAnchor.getFields() != null ? previousAnchor.getFields().size() : 0;
					boolean changed = processElement(previousAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, end);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					overflow.flush();
					elementBounds.flush();
					processElement(currentAnchor, 0);
					return overflowState;
				}
				previousAnchor = currentAnchor;
				// A true result from resetRange aborts the pass with values 1 and 4.
				if (currentAnchor.resetRange(model, start, end)) {
					overflow.flush();
					elementBounds.flush();
					return overflowState | 1 | 4;
				}
				currentAnchor.collectFloats(floats);
			}
			long elementStart = pos.getStartOffset(model);
			// A new run is resolved when the element starts at or after the end of the current
			// run. In single-anchor mode this happens only once, while runEnd is still -1.
			if (!singleAnchor && runEnd <= elementStart || singleAnchor && runEnd == -1L) {
				TextRun run;
				if (!singleAnchor) {
					run = resolveRun(model.getLeafElement(elementStart));
				} else {
					run = anchor != null ? anchor.getTextRun() : null;
					if (run == null) {
						return overflowState | 1 | 4;
					}
				}
				runEnd = run.getEnd(model);
				layoutBox(run, currentAnchor, BitMaskUtil.getTypeBits(elementStart), frame);
				FlowPainter.applyFrameLayout(currentAnchor, frame, co);
				// In single-anchor mode without a tab leader, a non-horizontal writing mode falls
				// back to 0.
				if (singleAnchor && frame.tabLeader == 0 && frame.writingMode != 0 && frame.writingMode != 4) {
					frame.writingMode = 0;
				}
				// the writing mode decides the direction in which following elements are placed
				if (frame.writingMode != 0 && frame.writingMode != 4) {
					if (frame.writingMode != 1 && frame.writingMode != 3 && frame.writingMode != 5) {
						type = 0;
						mode = 0;
					} else {
						type = 1;
						mode = 0;
					}
				} else {
					type = 2;
					mode = 1;
				}
			}
			TextRun elementRun = pos.getTextRun();
			// Link, mark type and state are captured before measuring so that any change caused by
			// measuring can be detected.
			boolean linked = pos.getLinkedNode() != null;
			int markType = pos.getMarkType();
			layoutCell((FtRangeAttr) elementRun, brush);
			PreviewController.setPreviewTarget(pos, model);
			PreviewController.applyArrowhead(pos.drawContext, co, brush);
			if (!linked && !pos.hasIndex() && pos.getState() == 0) {
				overflowState = computeLayoutFlags(currentAnchor, pos, parent, elementBounds, overflow, start, from, to,
						flags, (short) type, overflowState, singleAnchor);
				if (BitUtil.getIntBit(overflowState, 0)) {
					overflow.flush();
					elementBounds.flush();
					return overflowState;
				}
				// Only the extent along the flow axis counts, truncated to int. A height going
				// from 12.3 to 12.9 is not a resize, since both truncate to 12.
				boolean resized = !(mode != 0 && (int) height == (int) pos.getExtent((byte) 1)
						|| mode == 0 && (int) width == (int) pos.getExtent((byte) 0));
				if (!moved && resized) {
					moved = true;
				}
				if (markType == pos.getMarkType() && pos.getState() == 0 && pos.getLinkedNode() == null && !resized) {
					long elementEnd = pos.getEndOffset(model);
					// Walk on only while this element ends before end and not at stop. The next
					// element must start exactly where this one ends. Otherwise the pass stops
					// with bit 0.
					if (elementEnd < end && elementEnd != stop) {
						LayoutNode following = pos.getNext();
						if (following != null) {
							if (following.getStartOffset(model) != elementEnd) {
								return overflowState | 1;
							}
							// Following elements are repositioned only after some earlier element
							// changed size.
							if (moved) {
								alignBox(following, pos, (Border) following.getColorModel(), (short) type);
							}
						}
						pos = (LayoutElement) following;
						if (pos == null) {
							return overflowState | 1;
						}
						nextNode = null;
						continue;
					}
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					dimension.refreshAnchor(model, currentAnchor, 2);
					// The anchor has been refreshed. With nothing flagged there are no followers
					// to shift.
					if (overflowState == 0) {
						overflow.flush();
						elementBounds.flush();
						return 0;
					}
					if (moved) {
						nextNode = (LayoutElement) pos.getNext();
					}
				} else {
					if (pos.getLinkedNode() != null) {
						int result = overflowState | 1;
						overflow.flush();
						elementBounds.flush();
						return result;
					}
					if (pos.getState() != 0) {
						int result = overflowState | 1;
						overflow.flush();
						elementBounds.flush();
						return result;
					}
					overflowState |= 4;
					long elementEnd = pos.getEndOffset(model);
					nextNode = (LayoutElement) pos.getNext();
					if (elementEnd == stop) {
						currentAnchor.releaseFloats(this.deferredFloats);
						currentAnchor.releaseFloats(floats);
						if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
							currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
									frame.children, currentAnchor.getFields()), model);
						}
						int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
						boolean changed = processElement(currentAnchor, 0) | moved;
						if (!changed) {
							changed = containsAlignedInRange(model, start, elementEnd);
						}
						if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
							dimension.applySelectionRect(overflow);
						} else {
							dimension.applySelectionRect(null);
						}
						nextNode = null;
					} else {
						if (elementEnd <= end) {
							if (nextNode != null) {
								if (nextNode.getStartOffset(model) != elementEnd) {
									return overflowState | 1;
								}
								if (moved) {
									alignBox(nextNode, pos, (Border) nextNode.getColorModel(), (short) type);
								}
								pos = (LayoutElement) nextNode;
								if (pos == null) {
									return overflowState | 1;
								}
								nextNode = null;
								continue;
							}
							return overflowState | 1;
						}
						// Past end, the pass continues into shifting followers only if something
						// moved. Otherwise it stops with bit 0.
						if (!moved) {
							nextNode = null;
						}
						if (nextNode == null) {
							return overflowState | 1;
						}
						currentAnchor.releaseFloats(this.deferredFloats);
						currentAnchor.releaseFloats(floats);
						if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
							currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
									frame.children, currentAnchor.getFields()), model);
						}
						int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
						boolean changed = processElement(currentAnchor, 0) | moved;
						if (!changed) {
							changed = containsAlignedInRange(model, start, elementEnd);
						}
						if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
							dimension.applySelectionRect(overflow);
						} else {
							dimension.applySelectionRect(null);
						}
					}
				}
			} else {
				int state = pos.getState();
				int measured = computeLayoutFlags(currentAnchor, pos, parent, elementBounds, overflow, start, from, to,
						flags, (short) type, overflowState, singleAnchor);
				// A state change caused by measuring ends the pass with bit 0.
				if (pos.getState() != state) {
					int result = measured | 1;
					overflow.flush();
					elementBounds.flush();
					return result;
				}
				boolean resized = !(mode != 0 && (int) height == (int) pos.getExtent((byte) 1)
						|| mode == 0 && (int) width == (int) pos.getExtent((byte) 0));
				if (!moved && resized) {
					moved = true;
				}
				long elementEnd = pos.getEndOffset(model);
				nextNode = pos.getNext();
				// A type 3 element is in range when it ends at or before end. Any other element is
				// in range when it does not contain end.
				boolean inRange = pos.getNodeType() == 3 && elementEnd <= end || !pos.containsOffset(end, true);
				if (pos.getLinkedNode() != null) {
					// continue with the element this one is linked to
					pos = (LayoutElement) pos.getLinkedNode();
					// The pass stops when the element was not linked before measuring. Outside
					// single-anchor mode it also stops when the link stays in the same anchor.
					if (!linked || !singleAnchor && LayoutUtils.findAncestorByType(pos) == currentAnchor) {
						int result = measured | 1;
						overflow.flush();
						elementBounds.flush();
						return result;
					}
					if (dimension.acceptsElement(pos)) {
						// A linked element that is not type 4 is laid out again from scratch.
						// Floats, deferred floats and frame children of the current anchor are
						// emptied first so the relayout does not inherit them. A type 4 element
						// only has its existing bounds read.
						if (pos.getNodeType() != 4) {
							elementBounds.clear();
							currentAnchor.releaseFloats(floats);
							currentAnchor.releaseFloats(this.deferredFloats);
							currentAnchor.resetRange(model, pos.getStartOffset(model), end);
							floats.clear();
							this.deferredFloats.clear();
							if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
								currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
										frame.children, currentAnchor.getFields()), model);
							}
							processElement(currentAnchor, 0);
							floats.clear();
							this.deferredFloats.clear();
							if (frame.children != null) {
								frame.children.clear();
							}
							currentAnchor = singleAnchor ? anchor : LayoutUtils.findAncestorByType(pos);
							float linkedWidth = pos.getExtent((byte) 0);
							float linkedHeight = pos.getExtent((byte) 1);
							currentAnchor.resetRange(model, start, end);
							styleManager.applyShapeStyle(co.attributes, pos.getTextRun(), brush);
							brush.needsUpdate = true;
							elementBounds = pos.relayout(model, co, frame, brush, floats, this.deferredFloats,
									elementBounds, start, from, to, (short) type, flags, frame.layoutFlags);
							elementEnd = pos.getEndOffset(model);
							inRange = elementEnd <= end;
							boolean linkedResized = !(mode != 0 && (int) linkedHeight == (int) pos.getExtent((byte) 1)
									|| mode == 0 && (int) linkedWidth == (int) pos.getExtent((byte) 0));
							if (!moved && linkedResized) {
								moved = true;
							}
						} else {
							elementBounds = pos.getBounds(elementBounds);
						}
						pos.setDirty(false);
						// Bounds of a linked element in another anchor are moved into this
						// anchor's space. With the current anchor at x 100 and the linked one at x
						// 40, x grows by 60.
						if (singleAnchor) {
							// translate the bounds into the coordinates of the current anchor
							LayoutNode linkedAnchor = LayoutUtils.findAncestorByType(pos);
							if (linkedAnchor != currentAnchor && linkedAnchor != null && currentAnchor != null) {
								elementBounds.x += currentAnchor.getX() - linkedAnchor.getX();
								elementBounds.y += currentAnchor.getY() - linkedAnchor.getY();
							}
						}
						// An empty overflow takes the element bounds as they are. Otherwise the
						// two are united.
						if (!(overflow.width <= 0.0F) && !(overflow.height <= 0.0F)) {
							overflow.union(elementBounds);
						} else {
							overflow.x = elementBounds.x;
							overflow.y = elementBounds.y;
							overflow.width = elementBounds.width;
							overflow.height = elementBounds.height;
						}
						nextNode = pos.getNext();
					} else {
						nextNode = null;
					}
				} else if (linked) {
					int result = measured | 1;
					overflow.flush();
					elementBounds.flush();
					return result;
				}
				overflowState = measured | 4;
				if (elementEnd == stop) {
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
					nextNode = null;
				} else {
					if (inRange) {
						if (nextNode != null) {
							if (nextNode.getStartOffset(model) != elementEnd) {
								return overflowState | 1;
							}
							if (moved) {
								alignBox(nextNode, pos, (Border) nextNode.getColorModel(), (short) type);
							}
							pos = (LayoutElement) nextNode;
							if (pos == null) {
								return overflowState | 1;
							}
							nextNode = null;
							continue;
						}
						return overflowState | 1;
					}
					if (!moved) {
						nextNode = null;
					}
					currentAnchor.releaseFloats(this.deferredFloats);
					currentAnchor.releaseFloats(floats);
					if (currentAnchor != null && currentAnchor.getNodeType() == 8) {
						currentAnchor.setFields(PageLayout3.getInstance().arrangeFields(currentAnchor, model,
								frame.children, currentAnchor.getFields()), model);
					}
					int fieldCount = currentAnchor.getFields() != null ? currentAnchor.getFields().size() : 0;
					boolean changed = processElement(currentAnchor, 0) | moved;
					if (!changed) {
						changed = containsAlignedInRange(model, start, elementEnd);
					}
					if (!changed && (frame.children == null || frame.children.size() <= 0) && oldBlockSize == fieldCount) {
						dimension.applySelectionRect(overflow);
					} else {
						dimension.applySelectionRect(null);
					}
				}
			}
			// Every path that reaches here has finished its anchor. The loop repeats only through
			// the continue statements.
			break;
		}
		// shift the elements that follow the moved ones
		if ((overflowState & 3) == 0 && nextNode != null) {
			overflowState = alignRun(nextNode, currentAnchor, overflowState, type);
			if (BitUtil.getIntBit(overflowState, 0)) {
				overflow.flush();
				elementBounds.flush();
				return overflowState;
			}
			Anchor nextAnchor = LayoutUtils.findAncestorByType(nextNode);
			if (nextAnchor != null && nextAnchor.getNodeType() == 8) {
				nextAnchor.setFields(PageLayout3.getInstance().arrangeFields(nextAnchor, model, frame.children,
						nextAnchor.getFields()), model);
			}
			processElement(LayoutUtils.findAncestorByType(nextNode), 0);
			dimension.applySelectionRect(null);
		}
		overflow.flush();
		elementBounds.flush();
		return overflowState;
	}

	/**
	 * Puts v directly after pos along the flow, with v's inset and border added. With type 2, pos
	 * at y 10 with height 20, inset 2, border top 1 and spacing 3, v lands at y 36. Pinned flow
	 * items (type 24) are never moved.
	 */
	private void alignBox(LayoutNode v, LayoutNode pos, Border b, short type) {
		if (v.getNodeType() == 24 && ((FlowItem) v).isPinned()) {
			return;
		}
		if (type == 2) {
			v.setY(pos.getOrigin((byte) 1) + pos.getExtent((byte) 1) + v.getTopInset()
					+ (b != null ? b.getTopSize() + b.topSpacing : 0.0F));
		} else if (type == 1) {
			v.setX(pos.getOrigin((byte) 0) - v.getExtent((byte) 0) + v.getLeftInset()
					+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
		} else {
			v.setX(pos.getOrigin((byte) 0) + pos.getExtent((byte) 0) + v.getLeftInset()
					+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
		}
	}

	/**
	 * Restacks the elements from pos onwards along the direction returned by pos.getType(), and
	 * only when the element before pos is filled. Pinned elements keep their place and never serve
	 * as the reference for the next one. Bit 0 is then added only when the last element crosses
	 * the anchor's margin at a point inside the editor's visible rectangle.
	 */
	private int alignRun(LayoutNode pos, Anchor anchor, int overflowState, int type) {
		if (pos != null) {
			LayoutNode v = pos.getPrevious();
			short mode = 0;
			if (v != null && v.isFilled()) {
				mode = pos.getType();
				for (; pos != null; pos = pos.getNext()) {
					if (!((LayoutElement) pos).isPinned()) {
						if (v != null) {
							Border b = (Border) pos.getColorModel();
							if (mode == 2) {
								pos.setY(v.getOrigin((byte) 1) + v.getExtent((byte) 1) + pos.getTopInset()
										+ (b != null ? b.getTopSize() + b.topSpacing : 0.0F));
							} else if (mode == 1) {
								pos.setX(v.getOrigin((byte) 0) - pos.getExtent((byte) 0) + pos.getLeftInset()
										+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
							} else if (mode == 0) {
								pos.setX(v.getOrigin((byte) 0) + v.getExtent((byte) 0) + pos.getLeftInset()
										+ (b != null ? b.getLeftSize() + b.leftSpacing : 0.0F));
							}
						}
						v = pos;
					}
				}
			}
			if (v != null && anchor != null) {
				// position of the last element relative to its anchor
				float width = v.getOrigin((byte) 1);
				for (LayoutNode reference = v.getParent(); reference != null && reference.getNodeType() != 8;
						reference = reference.getParent()) {
					width += mode == 2 ? reference.getY() : reference.getX();
				}
				int overflowFlag = 0;
				boolean s;
				if (type == 2) {
					s = width + v.getExtent((byte) 1) > anchor.getHeight() - anchor.getBottomMargin();
				} else if (type == 1) {
					s = width < anchor.getLeftMargin();
				} else {
					s = width + v.getExtent((byte) 1) > anchor.getWidth() - anchor.getRightMargin();
				}
				if (s) {
					TextEditor editor = (TextEditor) anchor.getComponent();
					if (editor != null) {
						Rectangle rect = editor.getVisibleRect();
						if (rect != null) {
							// The visible rectangle is in view pixels, so it is divided by the
							// scale. With bottom 600 and scale 2 the limit is 300 in layout units.
							float f = editor.getZoom();
							float absolute = width + anchor.getY();
							boolean visible;
							if (type == 2) {
								visible = absolute <= (rect.y + rect.height) / f;
							} else if (type == 1) {
								visible = absolute <= rect.x / f;
							} else {
								visible = absolute <= (rect.x + rect.width) / f;
							}
							if (visible) {
								overflowState |= 1;
							}
						}
					}
				}
			}
		}
		return overflowState;
	}

	/**
	 * Finds the first visible anchor holding text and places the run from there. Returns true
	 * without placing when nothing is visible, when an anchor without text cannot be searched
	 * backwards, or when the requested position lies before the first line index.
	 */
	protected boolean layoutFromPosition(PageLayoutView dimension, Anchor target, int type, long offset, long start,
										 int preType) {
		Rectangle dl = dimension.getVisibleBounds();
		if (dl == null) {
			return true;
		}
		int headerFooter = -1;
		// At the container edge the search starts from the page at the lowest visible index. It
		// returns at once when no page is visible.
		if (LayoutUtils.isAtContainerEdge(dimension)) {
			dimension.setFlagR(false);
			if (dimension.getVisibleMax() <= 0) {
				return true;
			}
			headerFooter = dimension.getVisibleMin();
		}
		boolean lastStatus = BitUtil.getIntBit(preType, 1);
		Anchor dlref = headerFooter >= 0 ? dimension.getItemAsPage(headerFooter)
				: LayoutUtils.hitTestNode(dimension, dl.x, dl.y);
		// With bit 1 of preType set, the search starts one anchor after the hit one, but only when
		// it did not start from a page.
		if (lastStatus && dlref != null && headerFooter < 0) {
			dlref = (Anchor) dlref.getNext();
		}
		LayoutNode comp4 = null;
		long begin = -1L;
		long segment = BitMaskUtil.getTypeBits(offset);
		long requestedOffset = offset;
		boolean p = true;
		boolean cell = segment == 1152921504606846976L || segment == 2305843009213693952L;
		int p1y = dl.y + dl.height;
		Anchor next = cell ? dlref : dimension.previousItem != null ? dimension.previousItem
				: LayoutUtils.findAncestorByType(dimension.getItemAtPos(offset));
		if (next != null) {
			// find the first visible anchor that holds text
			while (dlref != null) {
				begin = -1L;
				// While p is set, anchors lying before next are skipped.
				if (p && next != dlref && target != dlref && (target != null || dlref.getIndex() != 0)
						&& next.getIndex() > dlref.getIndex()) {
					dlref = (Anchor) dlref.getNext();
					continue;
				}
				// Reaching the anchor right after next switches to next and ends the skipping.
				if (next.getIndex() == dlref.getIndex() - 1) {
					p = false;
					dlref = next;
				}
				LayoutNode comp3 = dlref.getFirstChild();
				if (comp3 != null) {
					comp4 = comp3.getFirstChild();
					if (comp4 != null && comp4.getTextRun() != null) {
						// An indexed type 4 element that CursorFinder says to skip moves the
						// search to the following anchor.
						if (!comp4.hasIndex() || comp4.getNodeType() != 4 || !CursorFinder.shouldSkip(comp4)) {
							begin = comp4.getStartOffset(model);
							break;
						}
						dlref = (Anchor) dlref.getNext();
					} else {
						if (comp4 != null) {
							TextRun otx = model.getLeafElement(offset);
							begin = otx != null ? otx.getStart(model) : -1L;
							comp4 = null;
							break;
						}
						// For an anchor without a first grandchild, only two segment kinds search
						// backwards. Any other kind returns at once.
						if (segment != 3458764513820540928L && segment != 4611686018427387904L) {
							return true;
						}
						LayoutNode previous = dlref.getPrevious();
						if (previous == null) {
							comp4 = null;
							begin = 0L;
							break;
						}
						p = false;
						dlref = (Anchor) previous;
					}
				} else {
					dlref = (Anchor) dlref.getPrevious();
					p = false;
				}
				// The search ends once an anchor starts at or below the visible bottom.
				if (dlref != null && p1y <= dlref.getY()) {
					dlref = null;
				}
				comp4 = null;
			}
		}
		int ltRef = -1;
		if (dlref != null && TextEditUtil.containsRun(model, dlref.getTextRun())) {
			offset = begin;
			ltRef = leftBound.indexOf(offset, model);
			// An indexed element that starts at or after its line offset needs no placing.
			// Otherwise placing starts one index further on.
			if (comp4 != null && comp4.hasIndex()) {
				if (comp4.getStartOffset(model) >= comp4.getLineOffset(model)) {
					return true;
				}
				ltRef++;
			} else {
				comp4 = null;
			}
		}
		// Placing happens only when type does not exceed the index found, and flag R is set first.
		if (type <= ltRef) {
			dimension.setFlagR(true);
			return placeRun(dimension, dlref, comp4, type, ltRef, offset, requestedOffset, segment);
		}
		return true;
	}

  /**
   * Prepares cursor2 to lay out node from pos: start point, limit, pending runs and per-node
   * state. Returns true only when mode 0 finds every run up to the first section's end skippable.
   */
  protected boolean placeRun(PageLayoutView pageView, Anchor node, LayoutNode sibling,
                              int mode, int index, long pos, long bound, long flags) {
    int startResolved;
    if (mode == 0 && node.getNext() == null && pageView.getType() != 47) {
      // Skip the leading runs that the style manager marks as skippable.
      TextRun run = this.model.getLeafElement(0L);
      run.getEndOffset(this.model);
      startResolved = 0;
      long firstStart = run.getStartOffset(this.model);
      long skipEnd = firstStart;
      long sectionEnd = this.model.getSectionEnd(0L);

      for(boolean skip = this.context2.isSkippable(run); skip; skip = this.context2.isSkippable(run)) {
        skipEnd = run.getEndOffset(this.model);
        // Once the skipped runs reach the section end there is nothing left to place.
        if (skipEnd >= sectionEnd) {
          return true;
        }

        run = this.model.getLeafElement(skipEnd);
      }

      if (skipEnd > firstStart) {
        pos = skipEnd;
        startResolved = 1;
        this.cursor2.setStartOffset(pos);
        this.cursor2.setStartNode(null);
      } else {
        pos = 0L;
        startResolved = 1;
        this.cursor2.setStartIndex(0);
        this.cursor2.setStartNode(null);
      }
    } else {
      startResolved = 0;
      this.cursor2.setStartIndex(index);
      this.cursor2.setStartNode(sibling);
    }

    boolean noSpan = true;
    LayoutNode first;
    // A start already fixed by the skip step above also bypasses span handling.
    if ((first = node.getFirst()) != null && startResolved == 0) {
      LayoutNode leading;
      if ((leading = ((LayoutBox)first).getLeadingItems()) != null) {
        long blockOffset = ((RowSpanElement)leading.getAnchorInfo()).getBlockOffset(this.model);
        sibling = sibling == null ? this.cursor2.getStartNode() : sibling;
        // With neither a sibling nor a start node, endOffset equals blockOffset, so the range is
        // empty and no span is set up.
        long endOffset = sibling != null ? sibling.getStartOffset(this.model) : blockOffset;
        if (blockOffset >= 0L && blockOffset < endOffset) {
          noSpan = false;
          this.pendingIndex = 0;
          this.pendingItems = FlowPainter.getRunsInRange(this.model, blockOffset, endOffset);
          LayoutNode inner;
          if ((inner = leading.getFirst()) != null && inner.getAnchorInfo() != null) {
            long innerStart = inner.getStartOffset(this.model);
            // With this flag value the caller's bound is kept when it lies before the inner node.
            if (flags == 3458764513820540928L && bound < innerStart) {
              this.cursor2.setLimitOffset(bound);
            } else {
              this.cursor2.setLimitOffset(innerStart);
              int limitIndex = this.cursor2.getLimitIndex();
              // When inner's start and caret offsets differ, the limit also takes in inner itself.
              if (innerStart != inner.getCaretOffset(this.model)) {
                ++limitIndex;
                this.cursor2.setLimitIndex(limitIndex);
                this.cursor2.setLimitNode(inner);
              }
            }
          } else if (flags == 3458764513820540928L && bound >= leading.getCaretOffset(this.model)) {
            this.cursor2.setLimitOffset(bound);
          } else {
            this.cursor2.setLimitOffset(leading.getCaretOffset(this.model));
          }
        }
      }
    }

    if (noSpan) {
      this.pendingItems = null;
      this.pendingIndex = 0;
      // Without a span the limit falls back to the whole blockRegion, or to 0 when there is none.
      this.cursor2.setLimitIndex(this.blockRegion != null ? this.blockRegion.size() : 0);
      this.cursor2.setLimitNode(null);
    }

    this.cursor2.setCurrentAnchor(node);
    this.dirty = node.isDirty();
    this.baseSpacing = node.getSpacing();
    TextRun breakRun = this.findPrevBreak(this.model.getLeafElement(pos));
    node.setBaseRun(breakRun);
    if (this.altCursor != null) {
      // Only the first line takes its index from the previous break; later lines restart at 0.
      if (this.context3.lineCount == 0) {
        this.currentIndex = this.findPrevBreakRank(breakRun);
        this.cursor2.setRunValue(TextEditUtil.getRun105Value(this.model, this.currentIndex));
      } else {
        this.cursor2.setRunValue(0);
        this.currentIndex = 0;
      }
    }

    this.allowSplit = this.model.getSplitCount() > 0;
    pageView.scrollToPosition(this.breakLimit);
    return false;
  }

  protected Anchor stepForward(boolean forward) {
    // Forward steps restore the state saved in the view only once, because restorePending is
    // cleared at the end.
    if (forward && cursor != null && cursor2.restorePending) {
      PageLayoutView view = (PageLayoutView)cursor;
      cursor2.setStartIndex(view.lastIndex);
      cursor2.setStartNode(view.firstItem);
      cursor2.setRunValue(view.itemCount);
      cursor2.setLastItem(view.lastItem);
      currentIndex = view.counter;
      dirty = view.tempFlag;
      baseSpacing = view.bufferedCount;
      overflowed = view.lockedFlag;
      pendingItems = view.selectionHandles;
      pendingIndex = view.rangeStart;
      cursor2.setLimitIndex(view.rangeEnd);
      cursor2.setLimitNode(view.selectedItem);
      allowSplit = view.pickable;
      maxOffset = view.savedPos1;
      breakLimit = view.savedPos2;
      cursor2.setCurrentAnchor(view.pendingItem);
      cursor2.restorePending = false;
    }

    Anchor current;
    if ((current = cursor2.getCurrentAnchor()) != null) {
      this.layoutNode(current, maxOffset, breakLimit);
      if (canBreakAt(model, cursor2)) {
        ((PageLayoutView)this.cursor).fireItemChanged(model, current, 0, forward);
      } else {
        if ((forward && !cursor2.atEnd()) || (!forward && !cursor2.atStart())) {
          Anchor nextAnchor;
          // The neighbour from getPrevious is reused with baseRun unless isJoinable holds.
          // Otherwise a new anchor with index + 1 replaces current, placed nodeGap below it with
          // the same size.
          if ((nextAnchor = (Anchor) current.getPrevious()) != null && !this.isJoinable(current, nextAnchor)) {
            nextAnchor.setBaseRun(this.baseRun);
          } else {
            nextAnchor = (Anchor)DrawObjectFactory.createFromType(this.baseRun, this.cursor.getFlags(), null);
            nextAnchor.setIndex(current.getIndex() + 1);
            this.cursor.replace(current, nextAnchor);
            nextAnchor.setLocation(current.getX(), current.getY() + current.getHeight() + SpacingConstants.GlyphSpacing.nodeGap);
            nextAnchor.setSize(current.getWidth(), current.getHeight());
            if (this.cursor.getFlags() == 7 && !((PageLayoutView)this.cursor).needsLayout) {
              nextAnchor.setOverflow(true);
              Document2 document;
              if (!(document = this.model.getOwner().getDocument()).getController().getState().isLocked()) {
                // This action is skipped while the controller state is locked.
                document.getController().performAction(3857, document, null);
              }
            }
          }

          cursor2.setCurrentAnchor(nextAnchor);
          nextAnchor.setDirty(true);
          ((PageLayoutView) this.cursor).fireItemChanged(this.model, current, 0, forward);
        } else {
          // With nothing left the current anchor is cleared. An empty anchor other than the
          // container reference removes itself; otherwise the one from getPrevious is removed.
          cursor2.setCurrentAnchor(null);
          if (current.getFirst() == null && current != cursor.getContainerRef()) {
            Anchor previous = (Anchor) current.getNext();
            ((PageLayoutView)cursor).removeItem(current);
            ((PageLayoutView)cursor).fireItemChanged(model, previous, 1, forward);
          } else {
            ((PageLayoutView)cursor).removeItem(current.getPrevious());
            ((PageLayoutView)this.cursor).fireItemChanged(model, current, 1, forward);
          }
        }
      }
    }

    // Returns the anchor that was laid out, or null when cursor2 had none.
    return current;
  }

  /**
   * Returns the largest difference between the spacing at the first filled child and the spacing
   * at the last filled child, the last leading item and the last trailing item. It covers every
   * node that shares node's anchor run, or only node when flag is set.
   */
  private float maxSpacing(LayoutNode node, int mode, boolean flag) {
    float maxGap = 0.0F;
    LayoutNode current = node;
    for (TextRun run = node.getAnchorInfo(); current != null && current.getAnchorInfo() == run; current = current.getPrevious()) {
      float startEdge = 0.0F;
      float endEdge = 0.0F;
      LayoutNode child = current.getFirst();
      for (; child != null; child = child.getPrevious()) {
        if (child.isFilled()) {
          break;
        }
      }
      if (child != null) {
        // The mode picks the spacing form used for each edge. Example with mode 2: start after 3,
        // end after 3 plus before 2, so the gap is 2.
        if (mode == 0) {
          startEdge = child.getSpacingAfter((byte) 1);
        } else if (mode == 1) {
          startEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
        } else {
          startEdge = child.getSpacingAfter((byte) 0);
        }
      }

      // Go to the last child, then back to the last filled one.
      for (; child != null; child = child.getPrevious()) {
        if (child.getPrevious() == null) {
          for (; child != null; child = child.getNext()) {
            if (child.isFilled()) {
              break;
            }
          }
          break;
        }
      }
      if (child != null) {
        if (mode == 0) {
          endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
        } else if (mode == 1) {
          endEdge = child.getSpacingAfter((byte) 0);
        } else {
          endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      child = ((LayoutBox) current).getLeadingItems();
      // When a chain is absent endEdge keeps its previous value, and the comparison below changes
      // nothing.
      while (child != null) {
        if (child.getPrevious() != null) {
          child = child.getPrevious();
        } else {
          if (mode == 0) {
            endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
          } else if (mode == 1) {
            endEdge = child.getSpacingAfter((byte) 0);
          } else {
            endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
          }
          break;
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      child = ((LayoutBox) current).getTrailingItems();
      while (child != null) {
        if (child.getPrevious() != null) {
          child = child.getPrevious();
        } else {
          if (mode == 0) {
            endEdge = child.getSpacingAfter((byte) 1) + child.getSpacingBefore((byte) 1);
          } else if (mode == 1) {
            endEdge = child.getSpacingAfter((byte) 0);
          } else {
            endEdge = child.getSpacingAfter((byte) 0) + child.getSpacingBefore((byte) 0);
          }
          break;
        }
      }

      if (Math.abs(endEdge - startEdge) > maxGap) {
        maxGap = Math.abs(endEdge - startEdge);
      }

      if (flag) {
        break;
      }
    }

    return maxGap;
  }

  /**
   * Spreads extraSpace over the filled children of box and its leading and trailing chains, and
   * moves the items that fall inside each node. There is one slot per filled child plus getOrder()
   * of each leading and trailing node.
   */
  private int distributeNodes(ItemNode[] items, int startIdx, float extraSpace, LayoutBox box, int align, boolean betweenOnly) {
    float space = extraSpace;
    int count = 0;
    LayoutNode node = box.getFirstChild();
    for (; node != null; node = node.getPrevious()) {
      if (node.isFilled()) {
        count++;
      }
    }

    boolean trailingFirst = false;
    LayoutNode leading;
    if ((node = box.getTrailingItems()) != null) {
      trailingFirst = true;
    }
    for (; node != null; node = node.getPrevious()) {
      count += node.getOrder();
    }

    // Trailing items are shifted first unless the leading ones come first along the axis. For
    // align 0 that means smaller y, for align 1 larger x, and for align 2 smaller x.
    if (((leading = box.getLeadingItems()) != null) && (trailingFirst)) {
      if (align == 0 && leading.getY() < box.getTrailingItems().getY()) {
        trailingFirst = false;
      }

      if (align == 1 && leading.getX() > box.getTrailingItems().getX()) {
        trailingFirst = false;
      }

      if (align == 2 && leading.getX() < box.getTrailingItems().getX()) {
        trailingFirst = false;
      }
    }

    for (; leading != null; leading = leading.getPrevious()) {
      count += leading.getOrder();
    }

    // When there is no positive space (NaN included) or no slot, nothing moves and startIdx comes
    // back unchanged.
    if (!(space > 0.0F) || count <= 0) {return startIdx;}

    // Example: 12 units over 4 slots gives a step of 3 when betweenOnly is false and 12/(4-1) = 4
    // when it is true. With betweenOnly and a single slot the step is 0, so nothing moves.
    float step = betweenOnly ? (count > 1 ? space / (count - 1) : 0.0F) : space / count;
    // A step under one unit is dropped rather than spread as fractions.
    if (step < 1.0d) {return startIdx;}

    ItemNode nodeItem = null;
    long nextOffset = items == null ? -1L : (startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L);


    for (node = box.getFirstChild(); node != null; node = node.getPrevious()) {
      if (node.isFilled()) {
        break;
      }
    }

    // The first filled child never moves; shifting starts with the node after it at slot 1. With
    // betweenOnly, step 4 and four slots, the shifts are 0, 4, 8 and 12, so the last slot takes
    // all of the extra space.
    if (node != null) {
      node = node.getPrevious();
    }

    int slot = 1;
    // Align 0 shifts along y, align 1 shifts left along x, any other align shifts right along x.
    if (align == 0) {
      for (; node != null; node = node.getPrevious()) {
        long nodeStart;
        long nodeEnd;
        if (items != null) {
          nodeStart = node.getStartOffset(this.model);
          nodeEnd = node.getEndOffset(this.model);
          // Items must be in ascending start-offset order. Items that start before the current
          // node are passed over and never moved. Items inside [nodeStart, nodeEnd) get the node's
          // shift. The first item past the node ends the scan, so the next node can claim it.
          while (startIdx < items.length) {
            if (nextOffset < nodeStart) {
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            } else {
              if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
                break;
              }

              nodeItem = items[startIdx];
              Point2D oldPos;
              if ((oldPos = nodeItem.getPoint()) == null) {
                oldPos = new Point2D.Double();
              }

              Point2D newPos = new Point2D.Double();
              newPos.setLocation(oldPos.getX(), oldPos.getY() + step * slot);
              nodeItem.setAdjusting(true);
              nodeItem.setPoint(newPos);
              nodeItem.setAdjusting(false);
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            }
          }
        }

        // An unfilled node stays put but still uses up a slot, so later nodes keep its gap.
        if (node.isFilled()) {
          node.setRight(node.getY() + step * slot);
          slot++;
        } else {
          slot++;
        }
      }

      node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
      LayoutNode child;
      for (; node != null; node = node.getPrevious()) {
        node.setRight(node.getY() + step * slot);
        // The node grows by one step per order it occupies and the slot jumps by that order, so
        // the next node clears it. Children after the first move by step, 2*step, and so on.
        node.setTop(node.getHeight() + step * node.getOrder());
        slot += node.getOrder();
        child = node.getFirst();
        if (child != null) {
          child = child.getPrevious();
        }

        for (int childSlot = 1; child != null; child = child.getPrevious()) {
          child.setRight(child.getY() + step * childSlot++);
        }
      }

      node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
      for (; node != null; node = node.getPrevious()) {
        node.setRight(node.getY() + step * slot);
        node.setTop(node.getHeight() + step * node.getOrder());
        slot += node.getOrder();
        child = node.getFirst();
        if (child != null) {
          child = child.getPrevious();
        }

        for (int childSlot = 1; child != null; child = child.getPrevious()) {
          child.setRight(child.getY() + step * childSlot++);
        }
      }

      // Returns the index of the first item not yet handled, so it can be passed on for the next
      // box.
      return startIdx;
    }

    if (align == 1) {
      for (; node != null; node = node.getPrevious()) {
        long nodeStart;
        long nodeEnd;
        if (items != null) {
          nodeStart = node.getStartOffset(this.model);
          nodeEnd = node.getEndOffset(this.model);
          while (startIdx < items.length) {
            if (nextOffset < nodeStart) {
              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            } else {
              if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
                break;
              }

              nodeItem = items[startIdx];
              // Items of kind 49 with layout type 6 keep their position but still advance
              // startIdx.
              if (nodeItem.getKind() != 49 || nodeItem.getMargins().getLayoutType() != 6) {
                Point2D oldPos;
                if ((oldPos = nodeItem.getPoint()) == null) {
                  oldPos = new Point2D.Double();
                }

                Point2D newPos = new Point2D.Double();
                newPos.setLocation(oldPos.getX() - step * slot, oldPos.getY());
                nodeItem.setPoint(newPos);
              }

              startIdx++;
              nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
            }
          }
        }

        if (node.isFilled()) {
          node.setLeft(node.getX() - step * slot);
          slot++;
        } else {
          slot++;
        }
      }

      node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
      LayoutNode child;
      for (; node != null; node = node.getPrevious()) {
        // A node that covers several orders widens by one step per extra order. Example: order 3
        // and step 2 give a shift of 4. The node moves left by 2*slot+4, its width grows by 4, and
        // its children move by +4, +2 and 0.
        float extraRows = node.getOrder() - 1;
        float shift = extraRows > 0.0F ? step * extraRows : 0.0F;
        node.setLeft(node.getX() - step * slot - shift);
        node.setBottom(node.getWidth() + shift);
        slot += node.getOrder();
        child = node.getFirst();
        for (int childSlot = 0; child != null; child = child.getPrevious()) {
          child.setLeft(child.getX() + shift - step * childSlot++);
        }
      }

      node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
      for (; node != null; node = node.getPrevious()) {
        float extraRows = node.getOrder() - 1;
        float shift = extraRows > 0.0F ? step * extraRows : 0.0F;
        node.setLeft(node.getX() - step * slot - shift);
        node.setBottom(node.getWidth() + shift);
        slot += node.getOrder();
        child = node.getFirst();
        for (int childSlot = 0; child != null; child = child.getPrevious()) {
          child.setLeft(child.getX() + shift - step * childSlot++);
        }
      }

      return startIdx;
    }

    for (; node != null; node = node.getPrevious()) {
      long nodeStart;
      long nodeEnd;
      if (items != null) {
        nodeStart = node.getStartOffset(this.model);
        nodeEnd = node.getEndOffset(this.model);
        while (startIdx < items.length) {
          if (nextOffset < nodeStart) {
            startIdx++;
            nextOffset = startIdx < items.length ? this.model.getPosition(items[startIdx].getMargins().getPositionID()) : -1L;
          } else {
            if (nextOffset < nodeStart || nextOffset >= nodeEnd) {
              break;
            }

            nodeItem = items[startIdx];
            if (nodeItem.getKind() != 49 || nodeItem.getMargins().getLayoutType() != 6) {
              Point2D oldPos;
              if ((oldPos = nodeItem.getPoint()) == null) {
                oldPos = new Point2D.Double();
              }

              Point2D newPos = new Point2D.Double();
              nodeItem.setAdjusting(true);
              newPos.setLocation(oldPos.getX() + step * slot++, oldPos.getY());
              nodeItem.setPoint(newPos);
              nodeItem.setAdjusting(false);
            }

            startIdx++;
            nextOffset = startIdx < items.length ? items[startIdx].getStartOffset(this.model) : -1L;
          }
        }
      }

      if (node.isFilled()) {
        node.setLeft(node.getX() + step * slot);
        slot++;
      } else {
        slot++;
      }
    }

    node = trailingFirst ? box.getTrailingItems() : box.getLeadingItems();
    for (; node != null; node = node.getPrevious()) {
      node.setLeft(node.getX() + step * slot);
      node.setBottom(node.getWidth() + step * node.getOrder());
      slot += node.getOrder();
      LayoutNode child = node.getFirst();
      if (child != null) {
        child = child.getPrevious();
      }

      for (int childSlot = 1; child != null; child = child.getPrevious()) {
        child.setLeft(child.getX() + step * childSlot++);
      }
    }

    node = trailingFirst ? box.getLeadingItems() : box.getTrailingItems();
    for (; node != null; node = node.getPrevious()) {
      node.setLeft(node.getX() + step * slot);
      node.setBottom(node.getWidth() + step * node.getOrder());
      slot += node.getOrder();
      LayoutNode child = node.getFirst();
      if (child != null) {
        child = child.getPrevious();
      }

      for (int childSlot = 1; child != null; child = child.getPrevious()) {
        child.setLeft(child.getX() + step * childSlot++);
      }
    }

    return startIdx;
  }

	protected AttrStyleManager	tc;

	protected CharStyle 		cc;

	protected ParaStyle			pc;

	protected ParaStyle			pc2;

	protected LayoutState		state;

	protected ElementMap 		ctx;

	protected ElementMap 		ctx2;

	/**
	 *  moves the nodes of a block along the axis picked by the alignment, so that
	 *  they take up the free space
	 */
	protected void arrangeSpacing (BlockNode node, byte alignment)
	{
		int axis;

		// Alignments 0 and 4 shift along Y, 1, 3 and 5 towards smaller X, and 2 and 7 towards
		// larger X. Any other value falls back to Y.
		if (alignment == 0 || alignment == 4)
			axis = 0;
		else if (alignment == 1 || alignment == 3 || alignment == 5)
			axis = 1;
		else if (alignment == 2 || alignment == 7)
			axis = 2;
		else
			axis = 0;
		float 		w, space, gap;
		LayoutNode 	child, last, first;
		TextRun 	run;
		DocumentModel doc = node.getDocument();
		int			count, nx, ix, level, limit, firstIndex, lastIndex;

		first = node.getFirstChild();
		last = node.getLastChild();

		// An empty block is left untouched.
		if (last == null || first == null)
			return;
		firstIndex = doc.runIndexOf(first.getDocOffset(doc));
		lastIndex = doc.runIndexOf(last.getDocOffset(doc));
		if (firstIndex != lastIndex)
		{
			level = 0;	// alignment shared by all the runs, 0 if they differ
			for (ix = firstIndex; ix <= lastIndex; ix++)
			{
				run = doc.getLeafElement(ix);
				nx = tc.getFormatId(run.getCellRef());
				if (level != nx)
					level = ix == firstIndex ? nx : 0;
			}
			if (level == 1 || level == 2)	// 1 centres, 2 moves by the whole free space
			{
				child = node.getFirstChild();
				run = doc.getLeafElement(lastIndex);
				// There is no null check, so a child belonging to the last run must be present.
				for (; (child.getAnchorInfo() != run); child = child.getNext());
				w = (axis == 0 ? child.getHeight() : child.getWidth());
				// Free space comes from the first child of the last run only. An extent of 100 and
				// spacing of 60 give 20 when centring and 40 otherwise.
				space = maxSpacing(child, axis, false);
				if (level == 1)
					gap = (w - space) / 2.0f;
				else
					gap = w - space;
				// Shifts under one unit are skipped.
				if (gap < 1) return;
				for (child = node.getFirstChild(); child != null; child = child.getNext())
				{
					if (axis == 0)
						child.setY(child.getY() + gap);
					else if (axis == 1)
						child.setX(child.getX() - gap);
					else
						child.setX(child.getX() + gap);
				}
				return;
			}
			else if (level == 3) // divide the space between all the runs
			{
				TextRun 	runb, runc;
				LayoutNode 	upper;
				child = node.getFirstChild();
				runc = doc.getLeafElement(lastIndex);
				for (; (child.getAnchorInfo() != runc); child = child.getNext());
				IntList array = new IntList(6);
				w = (axis == 0 ? child.getHeight() : child.getWidth());
				space = maxSpacing(child, axis, false);
				w -= space;

				// Groups consecutive children by run and stores, for each run, the largest node
				// count of any of its children, including leading and trailing nodes. The
				// placement loop below must group the same way, because it reads array by group
				// index.
				for (child = node.getFirstChild(); child != null; )
				{
					runb = child.getAnchorInfo();
					limit = 0;
					for (; child != null && child.getAnchorInfo() == runb; child = child.getNext())
					{
						count = 0;
						for (upper = child.getFirstChild(); upper != null; upper = upper.getNext())
							count++;
						// Every child here must be a LayoutBox.
						for (upper = ((LayoutBox) child).getLeadingItems(); upper != null; upper = upper.getNext())
							count += upper.getChildCount();
						for (upper = ((LayoutBox) child).getTrailingItems(); upper != null; upper = upper.getNext())
							count += upper.getChildCount();
						if (count > limit)
							limit = count;
					}
					array.insert(limit, array.size());
				}
				limit = 0;
				nx = array.size();
				for (ix = 0; ix < nx; ix++)
					limit += array.get(ix);
				// Fewer than two nodes leave nothing to spread.
				if (limit <= 1) return;
				// Gaps fall between nodes, so there is one fewer than the nodes: w of 100 over 6
				// nodes gives 20. The check above also keeps this from dividing by zero.
				gap = w/(limit - 1);
				if (gap < 1)
					return;
				ItemNode[] items = null;
				List list = node.getItems();
				if (list != null && list.size() > 0)
				{
					items = new ItemNode [list.size()];
					list.toArray(items);
					// partition the items around the offset of the first one
					int i = 0, j = items.length - 1;
					long lvl = items[i].getStartOffset(doc);
					ItemNode item = items[i];
					for (; i < j; )
					{
						for (; i < j && items[j].getStartOffset(doc) >= lvl; j--);
						items[i] = items[j];
						for (; i < j && items[i].getStartOffset(doc) <= lvl; i++);
						items[j] = items[i];
					}
					// Drops the first item into the slot left between the two sides. Items within
					// each side stay unordered.
					items[i] = item;
				}
				// Index of the next item not yet placed. Each distributeNodes call returns where
				// the following one continues.
				int next = 0;
				int group = -1;
				float offset = 0.0f;
				child = node.getFirstChild();
				while (child != null)
				{
					runb = child.getAnchorInfo();
					group++;
					limit = array.get(group);
					for (; child != null && child.getAnchorInfo() == runb; child = child.getNext())
					{
						// Read before the resize below, so w stays the child's original extent
						// when the space handed to distributeNodes is worked out.
						w = (axis == 0 ? child.getHeight() : child.getWidth());
						if (axis == 0)
						{
							// Children of earlier runs grow by gap * limit. The last run is
							// shifted by offset and shrunk by the same amount, so its far edge
							// stays put. With counts 3, 2 and 1 and w of 100, gap is 20, the
							// second run starts 60 further on and the last 100.
							child.setY(child.getY() + offset);
							if (runb != runc)
								child.setHeight(child.getHeight() + gap * limit);
							else
								child.setHeight(child.getHeight() - offset);
						}
						else if (axis == 1)
						{
							child.setX(child.getX() - offset);
							if (runb != runc)
								child.setWidth(child.getWidth() + gap * limit);
							else
								child.setWidth(child.getWidth() - offset);
						}
						else
						{
							child.setX(child.getX() + offset);
							if (runb != runc)
								child.setWidth(child.getWidth() + gap * limit);
							else
								child.setWidth(child.getWidth() - offset);
						}
						space = maxSpacing(child, axis, true);
						next = distributeNodes(items, next, runb == runc ? w - offset - space : w + gap * limit - space, (LayoutBox) child, axis, runb == runc);
					}
					offset += limit * gap;
				}
				return;
			}
			// Reached when the runs differ or share an alignment other than 1, 2 or 3.
			run = doc.getLeafElement(lastIndex);
			if (tc.getFormatId(run.getCellRef()) == 3)	// spread only the last run
			{
				child = node.getFirstChild();
				for (; (child.getAnchorInfo() != run); child = child.getNext());
				ItemNode[] items = null;
				List list = node.getItems();
				if (list != null && list.size() > 0)
				{
					items = new ItemNode [list.size()];
					list.toArray(items);
					// partition the items around the offset of the first one
					int i = 0, j = items.length - 1;
					long lvl = items[i].getStartOffset(doc);
					ItemNode item = items[i];
					for (; i < j; )
					{
						for (; i < j && items[j].getStartOffset(doc) >= lvl; j--);
						items[i] = items[j];
						for (; i < j && items[i].getStartOffset(doc) <= lvl; i++);
						items[j] = items[i];
					}
					items[i] = item;
				}
				count = 0;
				if (items != null && items.length > 0)
				{
					long start = run.getStartOffset(doc);
					// skip the items that lie before the run
					for (int i = items.length - 1; i > 0; i--)
					{
						if (items[i].getStartOffset(doc) < start)
						{
							count = i + 1;
							break;
						}
					}
				}
				for (; child != null && child.getAnchorInfo() == run; child = child.getNext())
				{
					w = (axis == 0 ? child.getHeight() : child.getWidth());
					space = maxSpacing(child, axis, true);
					w = w - space;
					count = distributeNodes(items, count, w, (LayoutBox) child, axis, true);
				}
				return;
			}
			return;
		}
		// a single run: the paragraph alignment decides
		if (pc.alignment == 1 || pc.alignment == 2)
		{
			LayoutBox box = (LayoutBox) node.getFirstChild();
			w = (axis == 0 ? box.getHeight() : box.getWidth());
			space = maxSpacing(box, axis, false);
			gap = pc.alignment == 1 ? (w - space) / 2.0f : w - space;
			if (gap < 1) return;
			// Every box, with its leading and trailing nodes, moves by the gap measured on the
			// first box.
			for (box = (LayoutBox) node.getFirstChild(); box != null; box = (LayoutBox) box.getNext())
			{
				if (axis == 0)
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
					for (child = box.getTrailingItems(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
					for (child = box.getLeadingItems(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
				}
				else if (axis == 1)
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
					for (child = box.getTrailingItems(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
					for (child = box.getLeadingItems(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
				}
				else
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
					for (child = box.getTrailingItems(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
					for (child = box.getLeadingItems(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
				}
			}
			List list = node.getItems();
			nx = list != null ? list.size() : 0;
			if (nx > 0)
			{
				for (ix = 0; ix < nx; ix++)
				{
					ItemNode item = (ItemNode) list.get(ix);
					// Each item is flagged as updating while it is examined, and the flag is
					// cleared afterwards whether or not the item moves.
					item.setUpdating(true);
					// Only items of these kinds are moved. A missing position counts as the
					// origin.
					if (item.getType() == 49 || item.getType() == 66)
					{
						Point2D from = item.getPoint();
						if (from == null)
							from = new Point2D.Double();
						Point2D to = new Point2D.Double();
						if (axis == 0)
							to.setLocation(from.getX(), from.getY() + gap);
						else if (axis == 1)
							to.setLocation(from.getX() - gap, from.getY());
						else
							to.setLocation(from.getX() + gap, from.getY());
						item.setPoint(to);
					}
					item.setUpdating(false);
				}
				return;
			}
			return;
		}
		if (pc.alignment == 3)
		{
			ItemNode[] items = null;
			List list = node.getItems();
			if (list != null && list.size() > 0)
			{
				items = new ItemNode [list.size()];
				list.toArray(items);
				// partition the items around the offset of the first one
				int i = 0, j = items.length - 1;
				long lvl = items[i].getStartOffset(doc);
				ItemNode item = items[i];
				for (; i < j; )
				{
					for (; i < j && items[j].getStartOffset(doc) >= lvl; j--);
					items[i] = items[j];
					for (; i < j && items[i].getStartOffset(doc) <= lvl; i++);
					items[j] = items[i];
				}
				items[i] = item;
			}
			count = 0;
			// Each box uses its own extent less its spacing, and count carries the item index from
			// box to box.
			for (LayoutBox box = (LayoutBox) node.getFirstChild(); box != null; box = (LayoutBox) box.getNext())
				count = distributeNodes(items, count, (axis == 0 ? box.getHeight() : box.getWidth()) - maxSpacing(box, axis, true), box, axis, true);
			return;
		}
		return;
	}

    /**
     * 按段落的排版方向布局一个节点，需要时恢复状态后重排
     */
    void layoutNode(Anchor node, long offset, long breakAt) {
    	// The node is always treated as a CellBorder. alignRight is saved here and restored near
    	// the end, so a value taken from hasFlowLayout only lasts for this node.
    	CellBorder box = (CellBorder)node;
        boolean savedAlignRight = alignRight;
        // With keepTogether set, alignRight is switched on only if the box has a flow layout. It
        // is never switched off here.
        if (keepTogether && !alignRight) {
            alignRight = box.hasFlowLayout();
        }
        // The box keeps its old contents only when keepTogether is set and alignRight stayed
        // false.
        if (!keepTogether || alignRight) {
            box.clearAll();
        }
        baseRun = box.getAnchorInfo();

        // model and context2 are filled in on the first call only and reused on later calls.
        if (model == null) {
            model = cursor2.getModel();
        }
        if (context2 == null) {
            context2 = (AttrStyleManager)model.getStyleManager();
        }

        startOffset = model.getPosition(0L);
        anchorOffset = 0L;

        layoutBox(baseRun, box, 0L, frame);

        // The flags always hold bits 6, 4 and 3. Bit 19 is added for keepTogether and bit 25 for
        // alignRight. They are passed unchanged to every layout pass below.
        int flags = BitUtil.setIntBit(0, 6, true);
        flags = BitUtil.setIntBit(flags, 4, true);
        int shift = BitUtil.setIntBit(flags, 3, true);
        if (keepTogether) {
            shift = BitUtil.setIntBit(shift, 19, true);
        }
        if (alignRight) {
            shift = BitUtil.setIntBit(shift, 25, true);
        }
        floats.clear();
        deferredFloats.clear();

        // Kind 47 clears the box a second time, after layoutBox has run. baseSpacing carries on
        // only while the next node has the same anchor id; otherwise it restarts at 1.
        if (cursor.getKind() == 47) {
            box.clearAll();
        }
        frame.tabList = new ArrayList<>();
        stopped = false;
        boolean isAnchor = false;
        if (cursor.getKind() == 47) {
            ElementLayout next = box.getNext();
            baseSpacing = next != null && ((Anchor)next).getAnchorId() == box.getAnchorId() ? baseSpacing : 1;
        } else if (cursor2.getPosition() <= baseRun.getStartOffset(model) || (box.getNext() != null && box.getNext().getAnchorInfo() != baseRun && cursor2.getPosition() > baseRun.getStartOffset(model))) {
            isAnchor = true;
            int counter;
            // In print mode 0 the counter is the number of following nodes, and a selected node
            // counts twice. Otherwise the box's own index is used.
            if (context3.printMode == 0) {
                counter = 0;
                for (Anchor area = (Anchor)box.getNext(); area != null; area = (Anchor)area.getNext()) {
                    counter++;
                    if (area.isSelected() && context3.printMode == 0) {
                        counter++;
                    }
                }
            } else {
                counter = box.getIndex();
            }
            TextRun firstRun = null;
            TextRun lastRun;
            // With no next node, firstRun stays null and lastRun is baseRun. adjustParity then
            // runs whenever baseRun is non-null.
            if (box.getNext() != null) {
                firstRun = model.getLeafElement(box.getNext().getStartOffset(model));
                lastRun = model.getLeafElement(box.getNext().getEndOffset(model));
            } else {
                lastRun = baseRun;
            }
            if (lastRun != firstRun) {
                adjustParity(lastRun, counter);
            }
        }
        box.applyParaStyle(this.frame, isAnchor);

        box.setLevelNumber(baseSpacing);
        box.setSelected(dirty);
        Anchor splitNode = null;
        // A split node takes over the box's current index, and the box moves to index + 1. The
        // split node gets the level one below the box's level. Its size is set again at the end,
        // after the box reaches its final size.
        if (dirty && context3.printMode != 0) {
            splitNode = (Anchor)NodeFactory.create(box.getAnchorInfo(), cursor.getNodeKind(), null);
            int index = box.getIndex();
            splitNode.setIndex(box.getIndex());
            box.setIndex(index + 1);
            ((PageLayoutView)cursor).replaceNode(box.getNext(), splitNode);
            splitNode.setSize(box.getHeight(), box.getWidth());
            splitNode.setLevelNumber(baseSpacing - 1);
        }
        // baseSpacing grows by one for each node laid out. dirty is cleared before the snapshot
        // below, so retries restore false.
        baseSpacing++;
        dirty = false;
        anchorOffset = 0L;
        breakLimit = breakAt;
        // 保存布局状态，重排前恢复
        int preLevel = cursor2.getLevel();
        ElementLayout levelNode = cursor2.getCurrentNode();
        int ncc = 0;
        ElementLayout layoutModel = null;
        if (altCursor != null) {
            ncc = cursor2.getColumn();
            layoutModel = cursor2.getAltNode();
        }
        int savedIndex = currentIndex;
        boolean savedDirty = dirty;
        int bs = baseSpacing;
        boolean savedOverflow = overflowed;
        int pi = pendingIndex;
        TextRun[] pi2 = pendingItems;
        ElementLayout savedNode = cursor2.getSavedNode();
        int rows = cursor2.getLevelTop();
        boolean alloyInner = allowSplit;
        // Writing mode 7 sets type 2. Modes 0 and 4 set 0 or 1, modes 1, 3 and 5 set 2 or 3, and
        // mode 2 sets 3 or 2, chosen by tabAlign. Any other mode runs flowRow once with no retry.
        if (frame.writingMode == 7) {
            box.setType((short)2);
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                // children are cleared only on the first pass. Later passes keep whatever the
                // earlier passes left.
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                // Floats deferred by the previous pass are given back for this pass.
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutSegments(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                // Deferred floats force another pass. di records their smallest y value for the
                // next insert-position search.
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmptyPage())) {
                    box.appendItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.filterItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    // anchorOffset comes from the left bound one level above the current level, or
                    // from level 0 itself. After an insert-position hit, the boundary offset is
                    // used instead of the end offset.
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    // Without an insert-position hit, a known anchorOffset moves breakLimit back
                    // to the node's start offset.
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }
                // lineBreak 2 and hasBullet each force exactly one extra pass, with the global
                // formatting or caption mode on. Both modes are turned off when the loop ends.
                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                // anchorOffset and breakLimit must be set before layoutBox here, because layoutBox
                // copies them into the paragraph style as breakPos and timeC.
                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getAnchorInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    PageTextFormatter.setFormatting(false);
                    CaptionUtil.setCaptionMode(false);
                    break;
                }
            }
        } else if (frame.writingMode == 0 || frame.writingMode == 4) {
            box.setType((short)((frame.tabAlign == 0) ? 0 : 1));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                // Emptiness is taken before flowRow. This branch reacts to a change in emptiness,
                // while the other writing modes react to a non-empty box.
                boolean epty = box.isEmptyPage();
                flowRow(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || epty != box.isEmptyPage())) {
                    box.appendItems(floats);
                    floats.clear();
                    // The smaller of di and the cursor position is passed first. For example,
                    // position 100 and di 40 give (40, 100), and di 150 gives (100, 149).
                    if (di < cursor2.getPosition()) {
                        breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    } else {
                        breakLimit = box.resolveInsertPosition(model, cursor2.getPosition(), di - 1L, frame.tabList);
                    }
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.filterItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getAnchorInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else if (frame.writingMode == 1 || frame.writingMode == 3 || frame.writingMode == 5) {
            box.setType((short)((frame.tabAlign == 0) ? 2 : 3));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutForward(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmptyPage())) {
                    box.appendItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.filterItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getAnchorInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else if (frame.writingMode == 2) {
            box.setType((short)((frame.tabAlign == 0) ? 3 : 2));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutBackward(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmptyPage())) {
                    box.appendItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.filterItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getAnchorInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else {
            box.setType((short)((frame.tabAlign == 0) ? 0 : 1));
            flowRow(box, shift);
        }

        // Floats still deferred after the last pass are placed in the box together with the
        // others.
        if (deferredFloats.size() > 0) {
            floats.addAll(deferredFloats);
        }
        if (floats.size() > 0) {
            box.appendItems(floats);
        }

        box.setVisibleFlag(false);

        // Stage 1 runs before shapes are distributed and spacing is arranged, and stage 2 runs
        // after.
        processElement(box, 1);

        box.distributeShapes(DrawObjectFactory.getInstance().gatherItems(box , model , frame.children ,
                box.getAllShapes()) , model);

        if (floats.size() > 0) {
            final int I_S = floats.size();
            for(int i = 0 ; i < I_S; i ++ ){
                // Shapes inside text frames of shape groups are distributed too, except when the
                // group's target object has type 21.
                if(floats.get(i) instanceof ShapeGroupItem){
                    ShapeGroupItem sg = (ShapeGroupItem)floats.get(i);
                    final TextFrame tf = (TextFrame)sg.getFirst();
                    if(tf != null && sg.getTargetObject().getObjectType() != 21){
                        final List items = tf.getShapeList();
                        box.distributeShapes(DrawObjectFactory.getInstance().gatherItems(box , model , items , box.getAllShapes()) , model);
                    }
                }
            }
        }

        // Border style 0 never arranges spacing and style 2 always does. Other styles skip it when
        // marginA is 1 or 2.
        boolean flag = true;
        if (frame.borderStyle == 0) {
            flag = false;
        } else if (frame.borderStyle == 2) {
        } else if (frame.marginA == 1 || frame.marginA == 2) {
            flag = false;
        }

        if (flag) {
            arrangeSpacing(box, frame.writingMode);
        }

        processElement(box, 2);

        alignRight = savedAlignRight;

        // PrintLayoutView cursors get no size update. Any other cursor is cast to PageLayoutView, and
        // vertical scroll decides whether the width or the extent is updated.
        if (!(cursor instanceof PrintLayoutView)) {
            if (((PageLayoutView)cursor).isVerticalScroll()) {
                box.updateWidth(cursor2.isFlowing());
            } else {
                box.updateExtent(cursor2.isFlowing());
            }
        }

        // The split node copies the box's final height and width.
        if (splitNode != null) {
            splitNode.setSize(box.getHeight(), box.getWidth());
        }
    }

    /**
     * 准备文档样式和打印选项
     */
    protected void prepareContext(DocumentModel model, CharStyle r) {
        // Applies the cell format before reading print options, so the print-dependent fields
        // below overwrite what the format set.
        context2 = (AttrStyleManager)model.getStyleManager();
        context2.applyCellFormat((app.doc.model.CellRef)model, r);

        //设置打印选项
        if (r.printMode != 0) {
            emo.file.print.PrintSettings ps = model.getPrintSettings();
            // Missing print settings are created and stored on the model, so later calls reuse the
            // same object.
            if (ps == null) {
                ps = new emo.file.print.PrintSettings();
                model.setPrintSettings(ps);
            }

            if (r.printMode == 2) {
                r.orientationFlag = ps.getFontStyle() == 2;
            }

            // Scaling can only be switched off here, never on. It is switched off for PrintLayoutView
            // cursors.
            r.scaleEnabled &= !(cursor instanceof PrintLayoutView);
            r.effects.autoRotate = ps.isAutoRotate();
            // Device options are looked up by the page setup's current device name.
            r.deviceOptionW = ps.getDeviceOptionW(model.getPageSetup().getDeviceInfo().getDeviceName());
            r.deviceOptionY = ps.getDeviceOptionY(model.getPageSetup().getDeviceInfo().getDeviceName());
            r.deviceOptionExtra = ps.getDeviceOptionExtra(model.getPageSetup().getDeviceInfo().getDeviceName());
            if (r.printMode == 2) {
                r.shrinkFlag = false;
            }
        }

        // The effects mode is always 10, whatever the print mode.
        r.effects.mode = 10;
    }

    /**
     * 应用段落样式，并按对齐方式调整缩进和制表位
     */
    protected void layoutBox(TextRun run, Anchor path, long pos, ParaStyle para) {
        // limit is computed before the style is applied and stored as limitOffset. breakPos takes
        // breakLimit only while anchorOffset is positive, otherwise 0.
        limit = run.computeOffset(model);
        context2.applyParaStyle(run, para);

        para.limitOffset = limit;
        para.breakPos = anchorOffset > 0L ? breakLimit : 0L;
        para.timeC = anchorOffset;

        switch (para.align) {
            case 2:
                // The indent is halved even when the tab positions are left unchanged.
                if (para.wrapMode == 0) {
					para.firstIndent /=2;
                    // For horizontal modes 0 and 4 with layoutMode above 1, the tab positions are
                    // rescaled in proportion to fill the space left after the margins,
                    // spaceBeforePt (direction 0 or 8 only) and all tab widths. For example,
                    // leftTab 60 and positions [10, 20] give [20, 40]. A result below 1 is raised
                    // to 1.
                    if((para.writingMode==0||para.writingMode==4)
                            &&para.layoutMode>1){
                        float leftTab = para.firstIndent-para.bottom-para.right-((para.direction!=0&&para.direction!=8)?0:para.spaceBeforePt);
						int len_e = para.tabWidths.length;
						for(int i=0;i<len_e;i++){
                				leftTab-=para.tabWidths[i];
                		}
						float tongji = 0;
                        int len_d = para.tabPositions.length;
                        for(int i=0;i<len_d;i++){
                    				tongji += para.tabPositions[i];
                    		}
                        int len = para.tabPositions.length;
                        for(int i=0;i<len;i++){
                            float v = leftTab*para.tabPositions[i]/tongji;
                    			para.tabPositions[i] = v>1?v:1;
						}
                    }
                } else {
					para.hangIndent /=2;
                    // Vertical modes with layoutMode above 1 use the same proportional rescale,
                    // based on hangIndent, left and top, and on spaceBeforePt when direction is 2.
                    if(para.writingMode!=0&&para.writingMode!=4
                            &&para.layoutMode>1){
                        float leftTab = para.hangIndent-para.left-para.top-((para.direction!=2&&para.direction!=2)?0:para.spaceBeforePt);
                        int len_e = para.tabWidths.length;
                        for(int i=0;i<len_e;i++){
                				leftTab-=para.tabWidths[i];
                		}
                        float tongji = 0;
                        int len_d = para.tabPositions.length;
                        for(int i=0;i<len_d;i++){
                    				tongji += para.tabPositions[i];
                    		}
                        int len = para.tabPositions.length;
                        for(int i=0;i<len;i++){
                            float v = leftTab*para.tabPositions[i]/tongji;
                    			para.tabPositions[i] = v>1?v:1;
						}
                    }
                }
                break;
            case 3:
            case 4:
                // Alignments 3 and 4 follow the same path as alignment 2 with wrapMode 0.
                para.firstIndent /=2;
                if((para.writingMode==0||para.writingMode==4)
                        &&para.layoutMode>1){
                    float leftTab = para.firstIndent-para.bottom-para.right-((para.direction!=0&&para.direction!=8)?0:para.spaceBeforePt);
                    int len_e = para.tabWidths.length;
                    for(int i=0;i<len_e;i++){
                			leftTab-=para.tabWidths[i];
                	}
                    float tongji = 0;
                    int len_d = para.tabPositions.length;
                    for(int i=0;i<len_d;i++){
                			tongji += para.tabPositions[i];
                		}
                    int len = para.tabPositions.length;
                    for(int i=0;i<len;i++){
                        float v = leftTab*para.tabPositions[i]/tongji;
                			para.tabPositions[i] = v>1?v:1;
					}
                }
                break;
            default:
                break;
        }

        applyStyle(para, pos, path, run);
    }

    // 读取单元格或区域样式
    protected void layoutCell(FtRangeAttr position, ShapeStyle style) {
        long flags = TextEditUtil.getRunFlags(position.getMarkOffset(model));
        // Runs whose flags match neither of the two marker values read the cell style with the
        // current effects. The two marker values read the range style.
        if (flags != 1152921504606846976L &&
            flags != 2305843009213693952L) {
            context2.readCellStyle(context3.effects, position, style);
        } else {
            context2.readRangeStyle(position, style);
        }
        // rounded is only ever set to true here. That needs no table at the end offset or zero
        // cells, an int array for the range, and no trailing page break.
        boolean clear = !TableHelper.hasTableAt(model, position.getEndOffset(model)) || position.getCellCount(model) == 0;
        if (clear && context2.findIntArray(position) != null && !TextFrameUtil.endsWithPageBreak(model, position)) {
            style.rounded = true;
        }
    }

    protected void placeItem(Anchor borderNode, short tabAdvOverride) {
        CellBorder cb = (CellBorder) borderNode;
        float width = this.frame.width;
        float height = this.frame.height;
        float leftMargin = this.frame.leftMargin;
        float topMargin = this.frame.topMargin;
        float spaceBefore = this.frame.spaceBeforePt;
        float spaceAfter = this.frame.spaceAfter;
        float cellMargin = this.frame.cellMargin;
        // Despite its name, odd is true for even indexes (0, 2, 4...). Alternating items therefore
        // swap their axes under different align values.
        boolean odd = cb.getIndex() % 2 == 0;
        // For align 1 and 4, items with an even index use width and height swapped.
        if ((frame.align == 1 || frame.align == 4) && odd) {
            float v = width; width = height; height = v;
        }
        if (frame.align == 3 && !odd) {
            float v = width; width = height; height = v;
        }
        // For align 2, odd-numbered indexes swap width and height when wrapMode is 0, and
        // otherwise swap the two margins.
        if (frame.align == 2 && !odd) {
            if (frame.wrapMode == 0) {
                float v = width; width = height; height = v;
            } else {
                float v = leftMargin; leftMargin = topMargin; topMargin = v;
            }
        }
        // spaceBefore grows exactly one of the four extents, chosen by getWrapMode. Modes 0, 1 and
        // 2 pick width, height and leftMargin; any other mode picks topMargin.
        if (spaceBefore != 0) {
            int adjusted = FlowPainter.getWrapMode(this.frame, odd);
            if (adjusted == 0) width += spaceBefore;
            else if (adjusted == 1) height += spaceBefore;
            else if (adjusted == 2) leftMargin += spaceBefore;
            else topMargin += spaceBefore;
        }
        // This holds the frame's writingMode. It is forced to 0 around the float layout below and
        // put back afterwards, so the frame leaves this method with its original value.
        byte tabLeader = this.frame.writingMode;
        int dir = ((WpDocument) model).getViewSettings().getDirection();
        // tabLeader 1 measures against columns and the margins, and any other value measures
        // against firstIndent and the size. The result is added to the matching frame field, so
        // frame.columns or frame.firstIndent grows on every call.
        float tabAdvance = LayoutUtils.computeSpacing(this.model, this.context3,
                this.frame.tabLeader == 1 ? this.frame.columns : this.frame.firstIndent,
                this.frame.tabLeader == 1 ? this.frame.leftMargin : this.frame.width,
                this.frame.tabLeader == 1 ? this.frame.topMargin : this.frame.height,
                (TextEditor) cb.getHost());
        if (this.frame.tabLeader == 1) {
            if (dir == 0) leftMargin += tabAdvance;
            else topMargin += tabAdvance;
            this.frame.columns += tabAdvance;
        } else {
            if (dir == 0) width += tabAdvance;
            else height += tabAdvance;
            this.frame.firstIndent += tabAdvance;
        }
        cb.setSize(this.frame.firstIndent, this.frame.columns);
        // When the run does not start its paragraph and the leaf and run just before it are
        // joined, the position moves back to the start of the paragraph at pos - 1. This change
        // affects the paragraph-end test below.
        long pos = this.baseRun.getStartOffset(this.model);
        if (pos > this.model.getParagraphStart(pos)) {
            TextRun tr0 = this.model.getParagraphAt(pos - 1L);
            TextRun tr1 = this.model.getLeafElement(pos - 1L);
            TextRun tr2 = this.model.getLeafElement(pos - 1L);
            if (this.context2.isJoined(tr1, tr2, this.context3)) pos = tr0.getStartOffset(this.model);
        }
        boolean isParaEnd = pos == this.cursor2.getPosition();
        // shiftVal is 0 exactly when odd is true, and 1 otherwise.
        int shiftVal = odd ? 0 : 1;
        TextRun tr = null;
        TextRun tr2 = null;
        // The neighbour lookup level is chosen in this order: level 2 at a paragraph end with
        // autoHyphen, level 0 for shiftVal 0 with keepTogether, and level 1 in every other case.
        if (isParaEnd && this.frame.autoHyphen) {
            tr = TextEditUtil.getRunBeforeLevel2(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel2(this.model, this.baseRun);
        } else if (shiftVal == 0 && this.frame.keepTogether) {
            tr = TextEditUtil.getRunBeforeLevel0(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel0(this.model, this.baseRun);
        } else {
            tr = TextEditUtil.getRunBeforeLevel1(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel1(this.model, this.baseRun);
        }
        // The float layouts below run against these first insets. The insets are stored again once
        // wrap extents have widened them.
        cb.setInsets(width, height, leftMargin, topMargin);
        if (this.frame.tabLeader == 0) {
            cb.setFlowMode((short) 2);
            // Only writingMode values 0 and 4 are kept during float layout. Every other value is
            // laid out as 0.
            if (tabLeader != 0 && tabLeader != 4) this.frame.writingMode = 0;
            if (tr != null) this.layoutCellsForward(cb, shiftVal, tr, width, height);
            if (tr2 != null) this.layoutItemsDescending(cb, shiftVal, tr2, width, height);
            if (tabLeader == 0 || tabLeader == 4) {
                TextEditor editor = EditorHelper.getActiveEditor(AppContext2.getOwner(this.model));
                boolean reversed = editor == null ? false : editor.isReversed();
                // A reversed editor applies the wrap-extent maximum even when the border reports
                // no wrap.
                if (cb.hasStartWrap() || reversed) leftMargin = Math.max(leftMargin, cb.getStartWrapExtent() + spaceAfter);
                if (cb.hasEndWrap() || reversed) topMargin = Math.max(topMargin, cb.getEndWrapExtent() + cellMargin);
            }
            this.frame.writingMode = tabLeader;
        } else {
            if (this.frame.tabLeader == 1) {
                cb.setFlowMode(tabAdvOverride);
                // Flow mode 2 widens the margins from the wrap extents. Modes 1 and 0 widen height
                // or width instead, with the axes swapped between them.
                if (tabAdvOverride == 2) {
                    if (tr != null) this.layoutCellsForward(cb, shiftVal, tr, width, height);
                    if (tr2 != null) this.layoutItemsDescending(cb, shiftVal, tr2, width, height);
                    if (cb.hasStartWrap()) leftMargin = Math.max(leftMargin, cb.getStartWrapExtent() + spaceAfter);
                    if (cb.hasEndWrap()) topMargin = Math.max(topMargin, cb.getEndWrapExtent() + cellMargin);
                } else if (tabAdvOverride == 1) {
                    this.layoutCellsReversed(cb, shiftVal, tr, leftMargin, topMargin);
                    this.layoutItemsAscending(cb, shiftVal, tr2, leftMargin, topMargin);
                    if (cb.hasStartWrap()) height = Math.max(height, cb.getStartWrapWidth() + spaceAfter);
                    if (cb.hasEndWrap()) width = Math.max(width, cb.getEndWrapWidth() + cellMargin);
                } else if (tabAdvOverride == 0) {
                    this.layoutCellsForwardAlt(cb, shiftVal, tr, leftMargin, topMargin);
                    this.layoutItemsVertical(cb, shiftVal, tr2, leftMargin, topMargin);
                    if (cb.hasStartWrap()) width = Math.max(width, cb.getStartWrapWidth() + spaceAfter);
                    if (cb.hasEndWrap()) height = Math.max(height, cb.getEndWrapWidth() + cellMargin);
                }
            }
        }
        cb.setInsets(width, height, leftMargin, topMargin);
        FlowPainter.applyFrameLayout(cb, this.frame, this.context3);
        // With a positive anchorOffset the neighbouring floats are not reconciled.
        if (this.anchorOffset > 0L) return;
        TextRun item = tr;
        // The loop visits tr and then tr2. When tr is null it does not run, and when tr equals tr2
        // it runs only once.
        while (item != null) {
            long itemStart = item.getStartOffset(this.model);
            long itemEnd = item.getEndOffset(this.model);
            ItemBand band = (ItemBand) this.nodeMap.create(item, this.model);
            if (band != null) {
                // A band owned by another border uses that band's own float list. A band owned by
                // this border uses this.floats.
                List parentFloats = band.getParent() != cb ? band.getItems() : this.floats;
                if (parentFloats != null && parentFloats.size() > 0) {
                    FlowUtil.removeItemsUnder(band, parentFloats);
                    List nearby = FlowUtil.filterSiblings(parentFloats, cb);
                    if (nearby != null && nearby.size() > 0) {
                        if (band.getParent() != cb) {
                            // Floats from a foreign band are relaid and adopted only when the band
                            // is this border's first or last band. Each one is added to
                            // this.floats at most once.
                            if (band == cb.getFirstBand() || band == cb.getLastBand()) {
                                for (ItemNode safe : (List<ItemNode>) nearby) {
                                    FlowUtil.relayout(cb, safe, null, 1.0F, true);
                                    if (!this.floats.contains(safe)) {
                                        this.floats.add(safe);
                                    }
                                }
                            }
                        } else {
                            FlowUtil.layoutItems(this.model, cb, band, itemStart, itemEnd, nearby, false);
                        }
                    }
                }
            }
            if (item == tr2) item = null;
            else item = tr2;
        }
    }

    /**
     * Lays out one item's rows of boxes, either across several tab columns or as a single line
     * box. A row is laid out again with a new height limit when a merge attempt changes the column
     * extent.
     */
    private void flowRow(CellBorder cb, int shiftVal) {
        this.placeItem(cb, (short) 2);
        LayoutBox boxInRow = (LayoutBox) cb.getFirstChild();
        // The existing first child is reused and reset from the current run. A type 6 box is
        // created only when the border has none.
        if (boxInRow == null) {
            boxInRow = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            boxInRow.setParent(cb);
            cb.setFirstChild(boxInRow);
        } else {
            boxInRow.resetFrom(this.baseRun);
        }
        float yOffset = cb.spacingLeft;
        float firstIndentMode = this.frame.firstIndent - cb.left - cb.leftGap;
        int layoutLevel = this.context2.getCompatibilityMode((CellRef) this.model);
        float residualH = this.frame.columns - cb.spacingLeft - cb.bottomEdge;
        // The height limit gets a 0.015 slack over residualH. For example, columns 120,
        // spacingLeft 10 and bottomEdge 10 give residualH 100 and maxHeight 100.015. The last
        // column and later rows use residualH without the slack.
        float maxHeight = (float) ((double) residualH + 0.015);
        TextRun savedBaseRun = this.baseRun;
        boolean repeat = true;
        boolean redoMode = false;
        boolean firstPass = true;
        int rowAdvanceStep = 0;
        float cbLeft = 0, cbTop = 0;
        long savedCursorPos = 0;
        int savedRevCursor = 0; LayoutNode savedRevNode = null;
        int savedAltRev = 0; LayoutNode savedAltNode = null;
        int savedIndex = 0; boolean savedOverflowed = false;
        int savedPendingIdx = 0; TextRun[] savedPending = null;
        LayoutNode savedStartNode = null; int savedStartIdx = 0; boolean savedAllowSplit = false;
        int mergeRetryCount = 0;
        while (repeat) {
            // Only the first row takes its extents from the border. Later rows use the frame
            // values recomputed at the end of the loop.
            if (rowAdvanceStep == 0) {
                cbLeft = cb.left;
                cbTop = cb.leftGap;
            }
            float subLeft = cbLeft;
            repeat = false;
            LayoutBox prevInRow = null;
            if (this.frame.layoutMode > 1) {
                int tabAlignMode = this.frame.tabAlign;
                prevInRow = boxInRow;
                // The snapshot is taken only on a fresh pass. A redo therefore restores the state
                // from before the first attempt, not from a failed retry.
                if (!redoMode) {
                    // remember the state so that the row can be laid out again
                    savedCursorPos = this.cursor2.getPosition();
                    savedRevCursor = this.cursor2.getRevisionIndex();
                    savedRevNode = this.cursor2.getRevisionNode();
                    savedAltRev = 0;
                    savedAltNode = null;
                    if (this.altCursor != null) {
                        savedAltRev = this.cursor2.getAltRevisionIndex();
                        savedAltNode = this.cursor2.getAltRevisionNode();
                    }
                    savedIndex = this.currentIndex;
                    savedOverflowed = this.overflowed;
                    savedPendingIdx = this.pendingIndex;
                    savedPending = this.pendingItems;
                    savedStartNode = this.cursor2.getStartNode();
                    savedStartIdx = this.cursor2.getStartIndex();
                    savedAllowSplit = this.allowSplit;
                }
                if (tabAlignMode == 0) {
                    int tabAlignment = -1;
                    float firstIndentWidth = subLeft;
                    // With widow control the first column still uses alignment -1, and the later
                    // columns use 3.
                    if (this.frame.widowControl && this.frame.layoutMode > 1) {
                        tabAlignment = 3;
                    }
                    int tabIndex = 0;
                    while (tabIndex < this.frame.layoutMode) {
                        float indentWidth = this.frame.tabPositions[tabIndex];
                        boolean isLast = tabIndex + 1 == this.frame.layoutMode;
                        // The last column is limited by residualH and uses cbTop as its width. The
                        // other columns use maxHeight and half their tab width.
                        float alignWidth = isLast ? cbTop : this.frame.tabWidths[tabIndex];
                        if (isLast) {
                            this.layoutLine(subLeft, yOffset, indentWidth, residualH, boxInRow, firstIndentWidth, alignWidth, (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        } else {
                            this.layoutLine(subLeft, yOffset, indentWidth, maxHeight, boxInRow, firstIndentWidth, alignWidth / 2.0F, tabIndex == 0 ? (byte) -1 : (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        }
                        FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                        // Pending deferred floats end the row at once, without marking an end on
                        // the border.
                        if (this.deferredFloats.size() > 0) return;
                        if (this.stopped) break;
                        // Layout moves to the next column only while the base run is unchanged,
                        // the cursor is not full and more columns remain.
                        if (this.baseRun == savedBaseRun && !this.cursor2.isFull() && !isLast) {
                            firstIndentWidth = alignWidth / 2.0F;
                            if (boxInRow.hasExtent()) {
                                boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
                                firstPass = false;
                            }
                            subLeft += alignWidth + indentWidth;
                            tabIndex++;
                        } else {
                            // On the first retry in the last column, the merge precondition check
                            // is skipped.
                            if (mergeRetryCount != 1 || !isLast) {
                                if (redoMode || this.baseRun == savedBaseRun || this.cursor2.isFull() || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                                    break;
                                }
                            }
                            mergeRetryCount++;
                            float newExtent = 0.0F;
                            // The first retry measures the whole column extent and needs a break
                            // to be allowed. Later retries measure only the line end.
                            if (mergeRetryCount == 1) {
                                if (!this.allowsBreak(prevInRow, boxInRow)) {
                                    break;
                                }
                                newExtent = this.computeColumnExtent(cb, prevInRow, boxInRow, tabIndex, false, maxHeight, this.frame.tabPositions, this.frame.tabWidths);
                            } else {
                                newExtent = this.measureLineEnd(prevInRow, boxInRow, false, maxHeight, this.frame.tabPositions);
                            }
                            // Extents are compared after truncation to int. For example, 100.4
                            // against 100.015 compares 100 with 100 and causes no redo, so
                            // fractional differences never trigger another pass.
                            if ((int) newExtent != (int) maxHeight) {
                                // restore the saved state and lay the row out again
                                repeat = true;
                                redoMode = true;
                                maxHeight = newExtent;
                                this.baseRun = savedBaseRun;
                                if (redoMode && this.anchorOffset <= 0L && this.frame.tabList != null) {
                                    FlowUtil.resetCoordinates(this.frame.tabList);
                                }
                                if (this.floats.size() > 0) {
                                    // This reads the live cursor position as the upper bound
                                    // before the revision state below is rolled back.
                                    FlowUtil.removeInRange(this.model, Math.max(savedCursorPos, this.anchorOffset), this.cursor2.getPosition(), this.floats);
                                }
                                this.cursor2.setRevisionIndex(savedRevCursor);
                                this.cursor2.setRevisionNode(savedRevNode);
                                if (this.altCursor != null) {
                                    this.cursor2.setAltRevisionIndex(savedAltRev);
                                    this.cursor2.setAltRevisionNode(savedAltNode);
                                }
                                this.currentIndex = savedIndex;
                                this.overflowed = savedOverflowed;
                                this.pendingItems = savedPending;
                                this.pendingIndex = savedPendingIdx;
                                this.allowSplit = savedAllowSplit;
                                this.cursor2.setStartIndex(savedStartIdx);
                                this.cursor2.setStartNode(savedStartNode);
                                boxInRow = prevInRow;
                                // firstPass is reset only while the first row is still being laid
                                // out.
                                if (rowAdvanceStep == 0) firstPass = true;
                            }
                            // After a merge attempt the column loop always ends, whether or not a
                            // redo was set up.
                            break;
                        }
                    }
                } else if (tabAlignMode == 1) {
                    int tabAlignment = -1;
                    // Mode 1 places columns from the right. It starts at firstIndent - cbTop and
                    // subtracts each column's width and tab width.
                    float subRight = this.frame.firstIndent - cbTop;
                    float cbRightEnd = cb.leftGap;
                    if (this.frame.widowControl && this.frame.layoutMode > 1) {
                        tabAlignment = 1;
                    }
                    int tabIndex = 0;
                    while (tabIndex < this.frame.layoutMode) {
                        float indentWidth = this.frame.tabPositions[tabIndex];
                        subRight -= indentWidth;
                        boolean isLast = tabIndex + 1 == this.frame.layoutMode;
                        float alignWidth = isLast ? cbLeft : this.frame.tabWidths[tabIndex];
                        if (isLast) {
                            this.layoutLine(subRight, yOffset, indentWidth, residualH, boxInRow, alignWidth, cbRightEnd, (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        } else {
                            this.layoutLine(subRight, yOffset, indentWidth, maxHeight, boxInRow, alignWidth / 2.0F, cbRightEnd, tabIndex == 0 ? (byte) -1 : (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        }
                        FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                        if (this.deferredFloats.size() > 0) return;
                        if (this.stopped) break;
                        if (this.baseRun == savedBaseRun && !this.cursor2.isFull() && !isLast) {
                            subRight -= alignWidth;
                            cbRightEnd = alignWidth / 2.0F;
                            if (boxInRow.hasExtent()) {
                                boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
                                firstPass = false;
                            }
                            tabIndex++;
                        } else {
                            if (mergeRetryCount != 1 || !isLast) {
                                if (redoMode || this.baseRun == savedBaseRun || this.cursor2.isFull() || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                                    break;
                                }
                            }
                            mergeRetryCount++;
                            float newExtent = 0.0F;
                            if (mergeRetryCount == 1) {
                                if (!this.allowsBreak(prevInRow, boxInRow)) {
                                    break;
                                }
                                newExtent = this.computeColumnExtent(cb, prevInRow, boxInRow, tabIndex, false, maxHeight, this.frame.tabPositions, this.frame.tabWidths);
                            } else {
                                newExtent = this.measureLineEnd(prevInRow, boxInRow, false, maxHeight, this.frame.tabPositions);
                            }
                            if ((int) newExtent != (int) maxHeight) {
                                // restore the saved state and lay the row out again
                                repeat = true;
                                redoMode = true;
                                maxHeight = newExtent;
                                this.baseRun = savedBaseRun;
                                if (redoMode && this.anchorOffset <= 0L && this.frame.tabList != null) {
                                    FlowUtil.resetCoordinates(this.frame.tabList);
                                }
                                if (this.floats.size() > 0) {
                                    FlowUtil.removeInRange(this.model, Math.max(savedCursorPos, this.anchorOffset), this.cursor2.getPosition(), this.floats);
                                }
                                this.cursor2.setRevisionIndex(savedRevCursor);
                                this.cursor2.setRevisionNode(savedRevNode);
                                if (this.altCursor != null) {
                                    this.cursor2.setAltRevisionIndex(savedAltRev);
                                    this.cursor2.setAltRevisionNode(savedAltNode);
                                }
                                this.currentIndex = savedIndex;
                                this.overflowed = savedOverflowed;
                                this.pendingItems = savedPending;
                                this.pendingIndex = savedPendingIdx;
                                this.allowSplit = savedAllowSplit;
                                this.cursor2.setStartIndex(savedStartIdx);
                                this.cursor2.setStartNode(savedStartNode);
                                boxInRow = prevInRow;
                                if (rowAdvanceStep == 0) firstPass = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                // A single line box takes the first tab position as its indent. In single-column
                // mode this does not happen in draft or outline view.
                if (this.frame.tabPositions != null && this.frame.tabPositions.length != 0
                        && (this.frame.layoutMode != 1 || !((WpDocument) this.model).isDraftMode() && !((WpDocument) this.model).isOutlineMode())) {
                    firstIndentMode = this.frame.tabPositions[0];
                }
                this.layoutLine(subLeft, yOffset, firstIndentMode, maxHeight, boxInRow, cbLeft, cbTop, (byte) -1, firstPass, shiftVal);
                FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                firstPass = false;
                if (this.deferredFloats.size() > 0) return;
            }
            if (repeat) continue;
            // Any of these conditions ends the item. repeat is false here, so continue leaves the
            // loop after the end mark is set.
            if (this.baseRun == savedBaseRun || this.stopped || this.pendingItems != null || this.overflowed
                    || this.cursor2.isFull() || this.limit > this.cursor2.getPosition()
                    || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                if (!boxInRow.hasExtent()) {
                    cb.markEnd(boxInRow, true);
                } else {
                    cb.markEnd(boxInRow.getNext(), true);
                }
                continue;
            }
            rowAdvanceStep++;
            float currentHeight = boxInRow.totalSize();
            // An empty box with no earlier box in the row ends the item.
            if (currentHeight <= 0.0F && (prevInRow == null || prevInRow == boxInRow)) {
                cb.markEnd(boxInRow, true);
                break;
            }
            LayoutNode lastInRow = boxInRow.getLastChild();
            // On compatibility levels below 15, the spacing of a trailing non-zero-kind line is
            // left out of the row height, unless it equals the whole height.
            if (lastInRow != null && ((app.text.layout3.LayoutNode) lastInRow).getKind() != 0 && lastInRow != boxInRow.getFirstChild()) {
                float spacingVal = lastInRow.getSpacing((byte) 1);
                if (layoutLevel < 15 && spacingVal != currentHeight) currentHeight -= spacingVal;
            }
            float heightDelta;
            if (prevInRow == null) {
                prevInRow = boxInRow;
                heightDelta = currentHeight;
            } else {
                heightDelta = this.computeMaxExtent(prevInRow, boxInRow);
            }
            boxInRow.setSize(boxInRow.getWidth(), heightDelta);
            FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
            // Every box from prevInRow through boxInRow gets the same row height. The walk stops
            // at boxInRow.
            LayoutBox eachInRow = prevInRow;
            while (eachInRow != null) {
                eachInRow.setHeight(heightDelta);
                FlowPainter.positionChildren(eachInRow, this.frame.indentCount);
                if (eachInRow == boxInRow) break;
                eachInRow = (LayoutBox) eachInRow.getNext();
            }
            repeat = true;
            redoMode = false;
            mergeRetryCount = 0;
            yOffset += heightDelta;
            // This also drops the slack. For example, residualH 100 with heightDelta 30 leaves 70
            // for both the residual height and the next limit.
            maxHeight = residualH -= heightDelta;
            TextRun lastRunInBox = this.model.getLeafElement(boxInRow.getEndPosition(this.model));
            // A break run ends the item. Running out of height also ends it, unless the character
            // at the box end is 12.
            if (lastRunInBox != null && this.context2.isBreakRun(lastRunInBox) || maxHeight <= 0.0F && this.model.getCharAt(boxInRow.getEndPosition(this.model)) != 12) {
                cb.markEnd(boxInRow.getNext(), true);
                break;
            }
            savedBaseRun = this.baseRun;
            this.layoutBox(this.baseRun, cb, 0L, this.frame);
            FlowPainter.applyFrameLayout(cb, this.frame, this.context3);
            cbLeft = this.frame.width;
            cbTop = this.frame.height;
            boolean oddPhase = cb.getIndex() % 2 == 0;
            // Unlike placeItem, this path swaps the axes only for align 1, and spaceBefore grows
            // only the two extents for modes 0 and 1.
            if (this.frame.align == 1 && oddPhase) {
                float ov = cbLeft; cbLeft = cbTop; cbTop = ov;
            }
            if (this.frame.spaceBeforePt != 0.0F) {
                int adjusted = FlowPainter.getWrapMode(this.frame, oddPhase);
                if (adjusted == 0) cbLeft += this.frame.spaceBeforePt;
                else if (adjusted == 1) cbTop += this.frame.spaceBeforePt;
            }
            int dir2 = ((WpDocument) this.model).getViewSettings().getDirection();
            float tabAdvance2 = LayoutUtils.computeSpacing(this.model, this.context3, this.frame.firstIndent, this.frame.width, this.frame.height, (TextEditor) cb.getHost());
            if (dir2 == 0) cbLeft += tabAdvance2;
            else cbTop += tabAdvance2;
            // firstIndent grows on every row, and the next row's indent is derived from the new
            // value.
            this.frame.firstIndent += tabAdvance2;
            firstIndentMode = this.frame.firstIndent - cbLeft - cbTop;
            boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
        }
    }

    protected ParaStyle altFrame;

    protected LayoutPage page;

    protected long altOffset;

    protected int altIndex;

    /**
     * Forward layout. Finished content is moved to the far end of the cell, and the free width
     * stays at cell.left for the next merged run.
     */
    private void layoutForward(CellBorder cell, int flags) {
        placeItem(cell, (short) 1);
        LayoutBox box = (LayoutBox) cell.getFirstChild();
        // A cell with no children gets a new type-6 box built from the current run. An existing
        // first box is reused and refreshed, so nodes from an earlier layout are recycled and any
        // extras are trimmed at the end.
        if (box == null) {
            box = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            box.setParent(cell);
            cell.setFirstChild(box);
        } else {
            box.resetFrom(this.baseRun);
        }
        float left = cell.left;
        float spacing = cell.spacingLeft;
        float availWidth = frame.firstIndent - cell.left - cell.leftGap;
        float availHeight = frame.hangIndent - cell.spacingLeft - cell.bottomEdge;
        float lineWidth = availWidth;
        TextRun startRun = this.baseRun;
        int repeat = 1;
        int adjusted = 0;
        boolean firstLine = true;
        int mergeCount = 0;
        float startInset = 0.0F;
        float endInset = 0.0F;
        long savedOffset = 0L;
        int savedIndex = 0;
        LayoutNode savedNode = null;
        int savedColumn = 0;
        LayoutNode savedSecondary = null;
        int savedCurrentIndex = 0;
        boolean savedOverflowed = false;
        int savedPendingIndex = 0;
        TextRun[] savedPendingItems = null;
        LayoutNode savedTailNode = null;
        int savedTailIndex = 0;
        boolean savedAllowSplit = false;
        int retryCount = 0;
        while (repeat != 0) {
            // The cell's own spacing is used as the inset only until a run has been merged. Later
            // runs use the frame insets set at the bottom of the loop.
            if (mergeCount == 0) {
                startInset = cell.spacingLeft;
                endInset = cell.bottomEdge;
            }
            float pos = startInset;
            repeat = 0;
            LayoutBox firstBox = null;
            int pass = 1;
            layout: {
                if (frame.layoutMode > 1) {
                    // Bit 16 of flags is set on the first attempt at a line and cleared on every
                    // relayout of it.
                    flags = BitUtil.setIntBit(flags, 16, adjusted == 0);
                    byte tabAlign = frame.tabAlign;
                    firstBox = box;
                    // The snapshot is taken only on the unadjusted pass, so every retry rewinds to
                    // the state before the first attempt, not to an intermediate one.
                    if (adjusted == 0) {
                        // snapshot the cursor state so the line can be laid out again
                        savedOffset = cursor2.getOffset();
                        savedIndex = cursor2.getIndex();
                        savedNode = cursor2.getNode();
                        savedColumn = 0;
                        savedSecondary = null;
                        if (altCursor != null) {
                            savedColumn = cursor2.getColumn();
                            savedSecondary = cursor2.getSecondaryNode();
                        }
                        savedCurrentIndex = currentIndex;
                        savedOverflowed = overflowed;
                        savedPendingIndex = pendingIndex;
                        savedPendingItems = pendingItems;
                        savedTailNode = cursor2.getTailNode();
                        savedTailIndex = cursor2.getTailIndex();
                        savedAllowSplit = allowSplit;
                    }
                    if (tabAlign == 0) {
                        float before = startInset;
                        // The first column always gets flag -1. Later columns get 0 under widow
                        // control, otherwise -1.
                        int columnFlag = frame.widowControl ? 0 : -1;
                        int col = 0;
                        int last;
                        while (true) {
                            if (col >= frame.layoutMode) {
                                break layout;
                            }
                            float tabPos = frame.tabPositions[col];
                            // The final column always uses the full availWidth and endInset as its
                            // trailing gap. Inner columns use the possibly adjusted lineWidth and
                            // half of tabWidths[col].
                            last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? endInset : frame.tabWidths[col];
                            if (last != 0) {
                                fillLine(left, pos, availWidth, tabPos, box, before, gap, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags, left + availWidth);
                                box.setLeft(left);
                            } else {
                                // Half of the inter-column gap trails this column and the other
                                // half leads the next one: with tabWidths[col] = 12, each side
                                // gets 6.
                                fillLine(left, pos, lineWidth, tabPos, box, before, gap / 2.0F,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags, left + availWidth);
                                box.setLeft(left);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            // A deferred float aborts the whole cell at once and leaves the boxes
                            // and saved state as they are.
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break layout;
                            }
                            // The loop stops when layout moved on to another run, the cursor is
                            // full, or the last column is done. Stopping early leads into the
                            // width check below.
                            if (startRun != this.baseRun || cursor2.isFull() || last != 0) {
                                break;
                            }
                            before = gap / 2.0F;
                            // A new box is taken only when the current one received content; an
                            // empty box is reused for the next column.
                            if (box.hasExtent()) {
                                box = obtainNextNode(cell, box, this.baseRun);
                                firstLine = false;
                            }
                            // The next column starts past this column's extent plus the full gap:
                            // pos 10, tabPos 100 and gap 12 give 122.
                            pos += gap + tabPos;
                            col++;
                        }
                        if (retryCount == 1 && last != 0
                                || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                        && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                            float newWidth;
                            // There are at most two relayouts per line. The first needs
                            // allowsBreak and uses computeColumnExtent. The second fires only when
                            // the adjusted pass reached the last column, and uses measureLineEnd.
                            // After that, retryCount is 2 and adjusted is 1, so neither condition
                            // can hold again until a merge resets both.
                            if (++retryCount == 1) {
                                if (!allowsBreak(firstBox, box)) {
                                    break layout;
                                }
                                newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                        frame.tabPositions, frame.tabWidths);
                            } else {
                                newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                            }
                            // Only a change in the whole-number part of the width triggers a
                            // relayout, so 120.3 against 120.8 keeps the current result.
                            if ((int) newWidth != (int) lineWidth) {
                                // restore the snapshot and lay the line out again with the new width
                                adjusted = 1;
                                repeat = 1;
                                lineWidth = newWidth;
                                this.baseRun = startRun;
                                // Tab list coordinates are reset only when anchorOffset is not
                                // positive.
                                if (adjusted != 0 && anchorOffset <= 0L && frame.tabList != null) {
                                    FlowUtil.resetCoordinates(frame.tabList);
                                }
                                // Floats placed by the discarded attempt are dropped. The range
                                // starts no earlier than anchorOffset and ends at the current
                                // cursor offset, so it must be read before the cursor is rewound.
                                if (floats.size() > 0) {
                                    FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                            cursor2.getOffset(), floats);
                                }
                                cursor2.setIndex(savedIndex);
                                cursor2.setNode(savedNode);
                                if (altCursor != null) {
                                    cursor2.setColumn(savedColumn);
                                    cursor2.setSecondaryNode(savedSecondary);
                                }
                                currentIndex = savedCurrentIndex;
                                overflowed = savedOverflowed;
                                pendingItems = savedPendingItems;
                                pendingIndex = savedPendingIndex;
                                allowSplit = savedAllowSplit;
                                cursor2.setTailIndex(savedTailIndex);
                                cursor2.setTailNode(savedTailNode);
                                box = firstBox;
                                // firstLine is restored only while nothing has been merged into
                                // the cell. Relayouts still pass true, through adjusted.
                                if (mergeCount == 0) {
                                    firstLine = true;
                                }
                            }
                        }
                    } else {
                        // Reverse order: columns are placed from the far edge back, starting at
                        // hangIndent - endInset. Under widow control, later columns get flag 2.
                        int columnFlag = frame.widowControl ? 2 : -1;
                        float remaining = frame.hangIndent - endInset;
                        float trailing = cell.bottomEdge;
                        int col = 0;
                        while (col < frame.layoutMode) {
                            float tabPos = frame.tabPositions[col];
                            // Each column ends where the previous one began. With hangIndent 500,
                            // endInset 20 and tabPos 100, colStart is 380; with gap 12, the next
                            // column of extent 100 starts at 268.
                            float colStart = remaining - tabPos;
                            int last = col + 1 == frame.layoutMode ? 1 : 0;
                            // In reverse order, the last column's gap is startInset, the edge it
                            // moves towards.
                            float gap = last != 0 ? startInset : frame.tabWidths[col];
                            if (last != 0) {
                                fillLine(left, colStart, availWidth, tabPos, box, gap, trailing, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags, left + availWidth);
                                box.setLeft(left);
                            } else {
                                fillLine(left, colStart, lineWidth, tabPos, box, gap / 2.0F, trailing,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags, left + availWidth);
                                box.setLeft(left);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            if (stopped) {
                                break;
                            }
                            remaining = colStart - gap;
                            if (startRun == this.baseRun && !cursor2.isFull() && last == 0) {
                                trailing = gap / 2.0F;
                                if (box.hasExtent()) {
                                    box = obtainNextNode(cell, box, this.baseRun);
                                    firstLine = false;
                                }
                                col++;
                                continue;
                            }
                            if (retryCount == 1 && last != 0
                                    || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                            && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                                float newWidth;
                                if (++retryCount == 1) {
                                    if (!allowsBreak(firstBox, box)) {
                                        break;
                                    }
                                    newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                            frame.tabPositions, frame.tabWidths);
                                } else {
                                    newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                                }
                                if ((int) newWidth != (int) lineWidth) {
                                    adjusted = 1;
                                    repeat = 1;
                                    lineWidth = newWidth;
                                    this.baseRun = startRun;
                                    if (adjusted != 0 && anchorOffset <= 0L && frame.tabList != null) {
                                        FlowUtil.resetCoordinates(frame.tabList);
                                    }
                                    if (floats.size() > 0) {
                                        FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                                cursor2.getOffset(), floats);
                                    }
                                    cursor2.setIndex(savedIndex);
                                    cursor2.setNode(savedNode);
                                    if (altCursor != null) {
                                        cursor2.setColumn(savedColumn);
                                        cursor2.setSecondaryNode(savedSecondary);
                                    }
                                    currentIndex = savedCurrentIndex;
                                    overflowed = savedOverflowed;
                                    pendingItems = savedPendingItems;
                                    pendingIndex = savedPendingIndex;
                                    allowSplit = savedAllowSplit;
                                    cursor2.setTailIndex(savedTailIndex);
                                    cursor2.setTailNode(savedTailNode);
                                    box = firstBox;
                                    if (mergeCount == 0) {
                                        firstLine = true;
                                    }
                                }
                            }
                            // Any column that does not continue ends this loop, whether or not a
                            // relayout was scheduled; the outer loop acts on repeat.
                            break;
                        }
                    }
                } else {
                    // A single-column layout takes its extent from tabPositions[0], unless
                    // layoutMode is exactly 1 and the model is column-locked or a text frame. In
                    // that case the model must be an AttrStyleManager, or the cast throws.
                    if (frame.tabPositions != null && frame.tabPositions.length != 0
                            && (frame.layoutMode != 1 || !((AttrStyleManager) model).isColumnLocked()
                                    && !((AttrStyleManager) model).isTextFrame())) {
                        availHeight = frame.tabPositions[0];
                    }
                    fillLine(left, pos, lineWidth, availHeight, box, startInset, endInset, (byte) -1, firstLine,
                            flags, left + lineWidth);
                    box.setLeft(left);
                    FlowPainter.positionChildren(box, frame.indentCount);
                    firstLine = false;
                }
            }
            // A scheduled relayout skips the merge step.
            if (repeat != 0) {
                continue;
            }
            // Another run is merged only when layout advanced to a new, mergeable run and nothing
            // is stopped, pending, overflowed or full, or short of limit. Otherwise the unused
            // tail is trimmed: an empty box is removed itself, or every node after a filled box is
            // removed. repeat is 0, so continue ends the loop.
            if (this.baseRun == startRun || stopped || pendingItems != null || overflowed || cursor2.isFull()
                    || limit > cursor2.getOffset() || !canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                if (!box.hasExtent()) {
                    cell.removeChild(box, true);
                    continue;
                }
                cell.removeChild(box.getNext(), true);
                continue;
            }
            mergeCount++;
            float total = box.totalSize();
            // An empty result in a single box is removed, and layout ends without merging.
            if (total <= 0.0F && (firstBox == null || firstBox == box)) {
                cell.removeChild(box, true);
                break;
            }
            LayoutNode lastChild = box.getLastChild();
            // A marked last child that is not the only child does not count its spacing before,
            // unless that spacing is the whole size, which would leave zero. At row level 15 and
            // above, the full size is kept.
            if (lastChild != null && ((LayoutElement) lastChild).getMarkType() != 0
                    && lastChild != box.getFirstChild()) {
                float spacingBefore = lastChild.getSpacingBefore((byte) 0);
                if (context2.getRowLevel((CellRef) model) < 15 && spacingBefore != total) {
                    total -= spacingBefore;
                }
            }
            float shrink;
            // firstBox is null only on the single-column path, where this box's size is the
            // shrink. Column layouts use the largest extent across firstBox through box.
            if (firstBox == null) {
                firstBox = box;
                shrink = total;
            } else {
                shrink = computeMaxExtent(firstBox, box);
            }
            // The finished boxes move right by the width that remains: with availWidth 300 and
            // shrink 80, they shift by 220 and the next run is laid out from cell.left in 220.
            availWidth -= shrink;
            // The shift map is allocated only when there are floats; it is cleared for each box.
            HashMap map = floats.size() <= 0 && deferredFloats.size() <= 0 ? null : new HashMap<>();
            // This walks from firstBox to box inclusive through getNext, so box must be reachable
            // from firstBox.
            for (; firstBox != null; firstBox = (LayoutBox) firstBox.getNext()) {
                if (map != null) {
                    map.clear();
                }
                firstBox.setMarginRight(shrink);
                FlowPainter.positionChildren(firstBox, frame.indentCount);
                firstBox.setLeft(firstBox.getX() + availWidth);
                if (map != null) {
                    map.put(firstBox, new Point2D.Float(availWidth, 0.0F));
                }
                // offset sums the spacing before of the filled children seen so far, so each child
                // sits that much further in from shrink. With shrink 80 and spacings 20 then 15,
                // the base x values are 60 then 45, before getHeight6 and the border size are
                // added.
                float offset = 0.0F;
                for (LayoutNode child = firstBox.getFirstChild(); child != null; child = child.getNext()) {
                    if (child.isFilled()) {
                        offset += child.getSpacingBefore((byte) 0);
                        Border border = (Border) child.getColorModel();
                        float borderSize = border != null ? border.getLeftSize() + border.fixedTop : 0.0F;
                        float oldX = child.getX();
                        child.setLeft(shrink - offset + child.getHeight6() + borderSize);
                        float shift = child.getX() - oldX;
                        // Floats whose start lies in [childStart, childEnd) of a moved child move
                        // with it. The child's entry is added once and removed afterwards, so it
                        // does not carry over to the next child.
                        if (shift != 0.0F && map != null && floats.size() > 0) {
                            Iterator iterator = floats.iterator();
                            long childStart = child.getStartOffset(model);
                            long childEnd = child.getEndOffset(model);
                            while (iterator.hasNext()) {
                                ItemNode item = (ItemNode) iterator.next();
                                long itemStart = item.getStartOffset(model);
                                if (childStart <= itemStart && itemStart < childEnd) {
                                    if (!map.containsKey(child)) {
                                        map.put(child, new Point2D.Float(shift, 0.0F));
                                    }
                                    FlowUtil.adjustItemOffsets(model, cursor2.getAnchorLine(), 6, child, childStart,
                                            childEnd, item, map);
                                }
                            }
                            map.remove(child);
                        }
                    } else if (child instanceof ItemNode) {
                        FlowUtil.updatePosition(cursor2.getAnchorLine(), (ItemNode) child);
                    }
                }
                if (firstBox == box) {
                    break;
                }
            }
            // The merged run starts as a fresh first attempt, with no retries and the reduced
            // width.
            repeat = 1;
            adjusted = 0;
            retryCount = 0;
            left = cell.left;
            lineWidth = availWidth;
            // With no width left for another run, the nodes after box are dropped and the cell is
            // finished.
            if (lineWidth <= 0.0F) {
                cell.removeChild(box.getNext(), true);
                return;
            }
            // The new run becomes the reference for detecting when layout moves past it.
            startRun = this.baseRun;
            layoutBox(this.baseRun, cell, 0L, frame);
            FlowPainter.applyFrameLayout(cell, frame, context3);
            // From the second run on, the insets come from the frame, because the reset at the top
            // of the loop runs only while mergeCount is 0.
            startInset = frame.left;
            endInset = frame.top;
            if (frame.spaceBeforePt != 0.0F) {
                // Extra space before goes to the start inset in wrap mode 2, to the end inset in
                // wrap mode 3, and nowhere in other modes. The mode depends on the parity of the
                // row index.
                boolean evenRow = cell.getRowIndex() % 2 == 0;
                int wrapMode = FlowPainter.getWrapMode(frame, evenRow);
                if (wrapMode == 2) {
                    startInset += frame.spaceBeforePt;
                } else if (wrapMode == 3) {
                    endInset += frame.spaceBeforePt;
                }
            }
            float spacingExtra = LayoutUtils.computeSpacing(model, context3, frame.firstIndent, frame.bottom,
                    frame.right, (TextEditor) cell.getComponent());
            // This updates frame in place, so the added spacing stays on it after this method
            // returns.
            frame.firstIndent += spacingExtra;
            availHeight = frame.hangIndent - startInset - endInset;
            // The next box follows the current one, so the merged run's content comes after the
            // earlier run's in the child list.
            box = obtainNextNode(cell, box, this.baseRun);
        }
    }

    /**
     * Backward layout. Finished content stays at the left edge, and each merged run starts further
     * right.
     */
    private void layoutBackward(CellBorder cell, int flags) {
        placeItem(cell, (short) 0);
        LayoutBox box = (LayoutBox) cell.getFirstChild();
        if (box == null) {
            box = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            box.setParent(cell);
            cell.setFirstChild(box);
        } else {
            box.resetFrom(this.baseRun);
        }
        float left = cell.left;
        float spacing = cell.spacingLeft;
        float availWidth = frame.firstIndent - cell.left - cell.leftGap;
        float availHeight = frame.hangIndent - cell.spacingLeft - cell.bottomEdge;
        float lineWidth = availWidth;
        TextRun startRun = this.baseRun;
        int repeat = 1;
        int adjusted = 0;
        boolean firstLine = true;
        int mergeCount = 0;
        float startInset = 0.0F;
        float endInset = 0.0F;
        long savedOffset = 0L;
        int savedIndex = 0;
        LayoutNode savedNode = null;
        int savedColumn = 0;
        LayoutNode savedSecondary = null;
        int savedCurrentIndex = 0;
        boolean savedOverflowed = false;
        int savedPendingIndex = 0;
        TextRun[] savedPendingItems = null;
        LayoutNode savedTailNode = null;
        int savedTailIndex = 0;
        boolean savedAllowSplit = false;
        int retryCount = 0;
        while (repeat != 0) {
            if (mergeCount == 0) {
                startInset = cell.spacingLeft;
                endInset = cell.bottomEdge;
            }
            float pos = startInset;
            repeat = 0;
            LayoutBox firstBox = null;
            int pass = 1;
            layout: {
                if (frame.layoutMode > 1) {
                    flags = BitUtil.setIntBit(flags, 16, adjusted == 0);
                    byte tabAlign = frame.tabAlign;
                    firstBox = box;
                    if (adjusted == 0) {
                        // snapshot the cursor state so the line can be laid out again
                        savedOffset = cursor2.getOffset();
                        savedIndex = cursor2.getIndex();
                        savedNode = cursor2.getNode();
                        savedColumn = 0;
                        savedSecondary = null;
                        if (altCursor != null) {
                            savedColumn = cursor2.getColumn();
                            savedSecondary = cursor2.getSecondaryNode();
                        }
                        savedCurrentIndex = currentIndex;
                        savedOverflowed = overflowed;
                        savedPendingIndex = pendingIndex;
                        savedPendingItems = pendingItems;
                        savedTailNode = cursor2.getTailNode();
                        savedTailIndex = cursor2.getTailIndex();
                        savedAllowSplit = allowSplit;
                    }
                    if (tabAlign == 1) {
                        float before = startInset;
                        int columnFlag = frame.widowControl ? 0 : -1;
                        int col = 0;
                        int last;
                        while (true) {
                            if (col >= frame.layoutMode) {
                                break layout;
                            }
                            float tabPos = frame.tabPositions[col];
                            last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? endInset : frame.tabWidths[col];
                            if (last != 0) {
                                layoutLine2(left, pos, availWidth, tabPos, box, before, gap, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags);
                            } else {
                                layoutLine2(left, pos, lineWidth, tabPos, box, before, gap / 2.0F,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            // As in the forward pass, a deferred float aborts the whole cell at
                            // once.
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break layout;
                            }
                            if (startRun != this.baseRun || cursor2.isFull() || last != 0) {
                                break;
                            }
                            before = gap / 2.0F;
                            if (box.hasExtent()) {
                                box = obtainNextNode(cell, box, this.baseRun);
                                firstLine = false;
                            }
                            pos += gap + tabPos;
                            col++;
                        }
                        if (retryCount == 1 && last != 0
                                || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                        && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                            float newWidth;
                            if (++retryCount == 1) {
                                if (!allowsBreak(firstBox, box)) {
                                    break layout;
                                }
                                newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                        frame.tabPositions, frame.tabWidths);
                            } else {
                                newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                            }
                            if ((int) newWidth != (int) lineWidth) {
                                // restore the snapshot and lay the line out again with the new width
                                adjusted = 1;
                                repeat = 1;
                                lineWidth = newWidth;
                                this.baseRun = startRun;
                                // Floats placed by the discarded attempt are dropped before the
                                // cursor is rewound below.
                                if (floats.size() > 0) {
                                    FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                            cursor2.getOffset(), floats);
                                }
                                cursor2.setIndex(savedIndex);
                                cursor2.setNode(savedNode);
                                if (altCursor != null) {
                                    cursor2.setColumn(savedColumn);
                                    cursor2.setSecondaryNode(savedSecondary);
                                }
                                currentIndex = savedCurrentIndex;
                                overflowed = savedOverflowed;
                                pendingItems = savedPendingItems;
                                pendingIndex = savedPendingIndex;
                                allowSplit = savedAllowSplit;
                                cursor2.setTailIndex(savedTailIndex);
                                cursor2.setTailNode(savedTailNode);
                                box = firstBox;
                                if (mergeCount == 0) {
                                    firstLine = true;
                                }
                            }
                        }
                    } else {
                        int columnFlag = frame.widowControl ? 2 : -1;
                        float remaining = frame.hangIndent - endInset;
                        float trailing = cell.bottomEdge;
                        int col = 0;
                        while (col < frame.layoutMode) {
                            float tabPos = frame.tabPositions[col];
                            // Columns are placed from hangIndent - endInset back, each ending
                            // where the previous one began.
                            float colStart = remaining - tabPos;
                            int last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? startInset : frame.tabWidths[col];
                            if (last != 0) {
                                layoutLine2(left, colStart, availWidth, tabPos, box, gap, trailing,
                                        (byte) columnFlag, firstLine || adjusted != 0, flags);
                            } else {
                                layoutLine2(left, colStart, lineWidth, tabPos, box, gap / 2.0F, trailing,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break;
                            }
                            if (startRun == this.baseRun && !cursor2.isFull() && last == 0) {
                                remaining = colStart - gap;
                                trailing = gap / 2.0F;
                                if (box.hasExtent()) {
                                    box = obtainNextNode(cell, box, this.baseRun);
                                    firstLine = false;
                                }
                                col++;
                                continue;
                            }
                            if (retryCount == 1 && last != 0
                                    || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                            && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                                float newWidth;
                                if (++retryCount == 1) {
                                    if (!allowsBreak(firstBox, box)) {
                                        break;
                                    }
                                    newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                            frame.tabPositions, frame.tabWidths);
                                } else {
                                    newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                                }
                                if ((int) newWidth != (int) lineWidth) {
                                    adjusted = 1;
                                    repeat = 1;
                                    lineWidth = newWidth;
                                    this.baseRun = startRun;
                                    if (floats.size() > 0) {
                                        FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                                cursor2.getOffset(), floats);
                                    }
                                    cursor2.setIndex(savedIndex);
                                    cursor2.setNode(savedNode);
                                    if (altCursor != null) {
                                        cursor2.setColumn(savedColumn);
                                        cursor2.setSecondaryNode(savedSecondary);
                                    }
                                    currentIndex = savedCurrentIndex;
                                    overflowed = savedOverflowed;
                                    pendingItems = savedPendingItems;
                                    pendingIndex = savedPendingIndex;
                                    allowSplit = savedAllowSplit;
                                    cursor2.setTailIndex(savedTailIndex);
                                    cursor2.setTailNode(savedTailNode);
                                    box = firstBox;
                                    if (mergeCount == 0) {
                                        firstLine = true;
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    if (frame.tabPositions != null && frame.tabPositions.length != 0
                            && (frame.layoutMode != 1 || !((AttrStyleManager) model).isColumnLocked()
                                    && !((AttrStyleManager) model).isTextFrame())) {
                        availHeight = frame.tabPositions[0];
                    }
                    layoutLine2(left, pos, lineWidth, availHeight, box, startInset, endInset, (byte) -1, firstLine,
                            flags);
                    FlowPainter.positionChildren(box, frame.indentCount);
                    firstLine = false;
                }
            }
            if (repeat != 0) {
                continue;
            }
            if (this.baseRun == startRun || stopped || pendingItems != null || overflowed || cursor2.isFull()
                    || limit > cursor2.getOffset() || !canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                if (!box.hasExtent()) {
                    cell.removeChild(box, true);
                    continue;
                }
                cell.removeChild(box.getNext(), true);
                continue;
            }
            mergeCount++;
            float total = box.totalSize();
            if (total <= 0.0F && (firstBox == null || firstBox == box)) {
                cell.removeChild(box, true);
                break;
            }
            LayoutNode lastChild = box.getLastChild();
            if (lastChild != null && ((LayoutElement) lastChild).getMarkType() != 0
                    && lastChild != box.getFirstChild()) {
                float spacingBefore = lastChild.getSpacingBefore((byte) 0);
                if (context2.getRowLevel((CellRef) model) < 15 && spacingBefore != total) {
                    total -= spacingBefore;
                }
            }
            float shrink;
            if (firstBox == null) {
                firstBox = box;
                shrink = total;
            } else {
                shrink = computeMaxExtent(firstBox, box);
            }
            // The box takes the merged size, and the next run starts shrink further right: left 0,
            // availWidth 300 and shrink 80 put the next run at 80 with width 220.
            box.setSize(shrink, box.getHeight());
            FlowPainter.positionChildren(box, frame.indentCount);
            for (; firstBox != null; firstBox = (LayoutBox) firstBox.getNext()) {
                firstBox.setMarginRight(shrink);
                FlowPainter.positionChildren(firstBox, frame.indentCount);
                if (firstBox == box) {
                    break;
                }
            }
            repeat = 1;
            adjusted = 0;
            retryCount = 0;
            left += shrink;
            availWidth -= shrink;
            lineWidth = availWidth;
            if (lineWidth <= 0.0F) {
                cell.removeChild(box.getNext(), true);
                return;
            }
            startRun = this.baseRun;
            layoutBox(this.baseRun, cell, 0L, frame);
            FlowPainter.applyFrameLayout(cell, frame, context3);
            startInset = frame.left;
            endInset = frame.top;
            if (frame.spaceBeforePt != 0.0F) {
                boolean evenRow = cell.getRowIndex() % 2 == 0;
                int wrapMode = FlowPainter.getWrapMode(frame, evenRow);
                if (wrapMode == 2) {
                    startInset += frame.spaceBeforePt;
                } else if (wrapMode == 3) {
                    endInset += frame.spaceBeforePt;
                }
            }
            float spacingExtra = LayoutUtils.computeSpacing(model, context3, frame.firstIndent, frame.bottom,
                    frame.right, (TextEditor) cell.getComponent());
            frame.firstIndent += spacingExtra;
            availHeight = frame.hangIndent - startInset - endInset;
            box = obtainNextNode(cell, box, this.baseRun);
        }
    }

    protected AttrStyleManager attrStyleManager;

    protected long stateStartX;

    protected PageLayout pageLayout;

    private boolean pending;

    protected TextRun[] spanRuns;

    protected int pos;

    protected int extraLines;

    protected boolean checkSpans;

    private boolean locked;

    /**
     * Lays out one line of content into the given box, taking nodes from the cursor
     * until the available height is used up, a break is reached or the range ends.
     * Returns the node that has to start the next line, or null.
     */
    private LayoutNode layoutLine(float lineX, float lineY, float availW, float availH, LayoutBox target,
                                  float indent, float rightIndent, byte posMode, boolean spaceBefore, int flags) {
        if (availH <= 0.0F) {
            availH = 1.0F;
        }
        target.reset();
        target.setLeftInset(indent);
        target.setRightInset(rightIndent);
        target.setBounds(lineX, lineY, availW, availH);
        target.setAlignment((short) 2);
        target.setTabAlign(posMode);
        LayoutNode result = null;
        boolean firstBlock = true;
        boolean atLineStart = spaceBefore;
        boolean moreContent = true;
        int docType = context2.getFileType((TextDocument) model);
        float fullWidth = availW;
        if (spanRuns != null) {
            float spanHeight = fillLineFromPending(target, availW, availH, firstBlock);
            if (spanRuns != null) {
                return null;
            }
            if (spanHeight != 0.0F) {
                atLineStart = false;
                availH = availH - spanHeight - LayoutUtils.defaultFontSizePx;
                firstBlock = false;
            }
        }
        LayoutNode cur = cursor2.nextNode();
        int lineFlags = BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(flags, 0, true), 1, true), 6,
                true), 3, true);
        LayoutNode prev = null;
        if (cur == null || context3.lineCount == 0 && overflowed) {
            lineCount = model.countLines();
            float forwardHeight = 0.0F;
            if (lineCount > 0 && altCursor.size() > 0) {
                forwardHeight = fillLinesFromRuns(target, 0.0F, LayoutUtils.defaultFontSizePx, availW,
                        availH - LayoutUtils.defaultFontSizePx);
                target.updateTrailingSize();
            }
            if (cur == null) {
                return null;
            }
            if (forwardHeight != 0.0F) {
                cursor2.pushBack(cur);
                if (!overflowed && cur != null && cur.getStart(model) >= limit) {
                    baseRun = model.getParagraphElement(limit);
                }
                return null;
            }
        }
        long position = cur.getStart(model);
        long curEnd = cur.getEnd(model);
        long rangeStart = frame.timeA;
        long rangeEnd = frame.timeB;
        if (rangeEnd != 0L && position >= rangeEnd && !cur.isForced()) {
            cursor2.pushBack(cur);
            return null;
        }
        // The node starts before the frame's range: split off the part inside the range
        if (rangeStart > position && curEnd > rangeStart) {
            TextRun startRun = cur.getAnchorInfo();
            LayoutElement split = (LayoutElement) DrawObjectFactory.createDefault(context2, startRun, model);
            split.setCursorOffset(rangeStart, model);
            ((LayoutElement) cur).setEnd(rangeStart);
            ((LayoutElement) cur).setContinuation(split);
            split.setSplit(true);
            cur = split;
            position = rangeStart;
        }
        cur.setBox(target);
        if (!atLineStart && anchorOffset > 0L && position >= breakLimit) {
            cursor2.pushBack(cur);
            return null;
        }
        if (position >= limit) {
            baseRun = model.getParagraphElement(limit);
            cursor2.pushBack(cur);
            return null;
        }
        cur.setPrevious(null);
        float offsetX = 0.0F;
        float usedHeight = 0.0F;
        int layoutFlags = BitUtil.setIntBit(lineFlags, 4, atLineStart);
        Spacing prevSpacing = null;
        boolean lineFull = false;
        long firstParaEnd = model.getParagraphEnd(0L);
        boolean stopAtEnd = true;
        if (!lineState.active) {
            lineState.startTime = -1L;
        }
        while (availH > 0.0F && cur != null) {
            TextRun run = cur.getAnchorInfo();
            long runStart = cur.getStart(model);
            availW = fullWidth;
            // Skip over ranges that are not placed on this line
            while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, run)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = run.getStart(model);
                }
                lineState.endTime = run.getEnd(model);
                cur.setSkipped(true);
                if (((LayoutElement) cur).getLastChar() == '\f') {
                    stopAtEnd = false;
                }
                cur = cursor2.nextNode();
                if (cur == null) {
                    lineState.active = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                    break;
                }
                ((LayoutElement) cur).setState(0);
                position = cur.getStart(model);
                if (anchorOffset <= 0L || position < breakLimit) {
                    run = cur.getAnchorInfo();
                    continue;
                }
                cursor2.pushBack(cur);
                lineState.active = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }
            if (cur == null) {
                position = limit;
                if (checkSpans && this.blockRegion.size() > 0
                        && TextEditUtil.hasRun104InRange(model, runStart, (int) (limit - runStart))) {
                    pos = 0;
                    spanRuns = FlowPainter.splitRuns(model, runStart, limit);
                    if (spanRuns != null && spanRuns.length > 0) {
                        cursor2.skipTo(spanRuns[0].getStart(model));
                        fillLineFromPending(target, availW, availH, atLineStart);
                    }
                }
            } else {
                float spanHeight = 0.0F;
                if (cur.getType() != 3 && !cur.isHidden()) {
                    long nodeStart = cur.getStart(model);
                    if (checkSpans && this.blockRegion.size() > 0
                            && TextEditUtil.hasRun104InRange(model, runStart, (int) (nodeStart - runStart))) {
                        pos = 0;
                        spanRuns = FlowPainter.splitRuns(model, runStart, nodeStart);
                        if (spanRuns != null && spanRuns.length > 0) {
                            cursor2.skipTo(spanRuns[0].getStart(model));
                            spanHeight = fillLineFromPending(target, availW, availH, firstBlock);
                        }
                        availH -= spanHeight;
                        if (spanHeight != 0.0F && firstBlock) {
                            availH -= LayoutUtils.defaultFontSizePx;
                            firstBlock = false;
                            if (atLineStart) {
                                atLineStart = false;
                                layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                            }
                        }
                        runStart = nodeStart;
                    }
                }
                if (prev != null && context2.hasBreakBefore(cur.getAnchorInfo().getCellRef())
                        && LayoutUtils.findCharTypeAt(model, context2, context3, frame, cur) != 3) {
                    result = cur;
                    stopped = true;
                    break;
                }
                if (TableHelper.hasTableIndex(cur.getAnchorInfo(), model)) {
                    ShapeNode table = TableHelper.getTableAt(cur.getAnchorInfo().getStart(model), model);
                    if (table != null) {
                        TextRun firstCellRun = (TextRun) table.getCellRange(cur.getAnchorInfo().getStart(model), model)
                                .getRow(0).getRuns().get(0);
                        if (prev != null && context2.hasBreakBefore(firstCellRun.getCellRef())
                                && LayoutUtils.findCharTypeAt(model, context2, context3, frame, cur) != 3) {
                            result = cur;
                            stopped = true;
                            break;
                        }
                    }
                }
                cur.setEnabled(false);
                cur.setNext(null);
                if (prev == null) {
                    target.addChild(cur);
                } else {
                    cur.setBox(target);
                    cur.setPrevious(prev);
                    prev.setNext(cur);
                }
                TextRun rangeRun = run;
                if (context2.getRangeAttr(run) == null) {
                    long runEnd = run.getEnd(model);
                    TextRun prevRun = model.getLeafElement(runEnd - 1L);
                    AttrContainer attrs = model.getAttrContainer();
                    boolean sameGroup = ((AttrStyleManager) attrs).isSameGroup(prevRun, run, context3);
                    TextRun lastRun;
                    for (; sameGroup; sameGroup = ((AttrStyleManager) attrs).isSameGroup(lastRun, rangeRun, context3)) {
                        rangeRun = model.getNextRun(runEnd);
                        long nextEnd = rangeRun.getEnd(model);
                        if (nextEnd == runEnd) {
                            break;
                        }
                        lastRun = model.getLeafElement(nextEnd - 1L);
                        runEnd = nextEnd;
                    }
                }
                layoutCell((FtRangeAttr) rangeRun, lineState);
                long nodeEnd = cur.getEnd(model);
                PreviewController.setPreviewTarget((LayoutElement) cur, model);
                PreviewController.applyArrowhead(((LayoutElement) cur).drawContext, context3, lineState);
                layoutFlags = BitUtil.setIntBit(layoutFlags, 2, nodeEnd <= anchorOffset);
                if (lineState.rounded) {
                    boolean isDocx = false;
                    String fileName = model.getEnvironment().getBinder().getDocInfo().getFileName();
                    if (fileName != null && docType == 12 && fileName.length() - 5 >= 0) {
                        String ext = fileName.substring(fileName.length() - 5);
                        if (ext != null && ext.equals(".docx")) {
                            isDocx = true;
                        }
                    }
                    result = cur.getNext();
                    float cellInset = 0.0F;
                    float extraHeight = 0.0F;
                    LayoutNode owner = target.getParent();
                    boolean bottomAligned = false;
                    if (!isDocx && docType < 15 && cur.getType() == 4 && owner.getType() == 8) {
                        TextEditor editor = (TextEditor) cur.getContent();
                        cellInset = ((CellBorder) owner).getBottomInset();
                        ShapeNode shape = ((TextFrame) cur).getFrameAttr();
                        bottomAligned = shape.getVerAlignTo() == 2;
                        if (docType == 11 && owner.getType() == 8 && shape.isAutoFit() && !shape.getFit().isEmpty()
                                && shape.getFit().getValue() != 0.0F) {
                            extraHeight = RangeEditor.getRowHeight(shape, (TextFrame) cur, editor);
                        }
                        if (docType == 11 && shape.getFit().isLocked() && shape.getWrapType() != 1) {
                            cellInset = 0.0F;
                        }
                    }
                    if (isDocx && docType == 12 && cur.getType() == 4 && owner.getType() == 8
                            && ((TextFrame) cur).getFrameAttr().isAutoFit()) {
                        cellInset = ((CellBorder) owner).getBottomInset();
                    }
                    if (anchorOffset != 0L && nodeEnd <= anchorOffset) {
                        if (floats.contains(cur)) {
                            FlowUtil.attachFloat(target.getParent(), (ItemNode) cur);
                        }
                    } else {
                        Vector savedFloats = (Vector) floats.clone();
                        Vector savedDeferred = (Vector) deferredFloats.clone();
                        result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur,
                                savedFloats, savedDeferred, offsetX, usedHeight, availW, availH + cellInset, firstParaEnd,
                                true, layoutFlags);
                        float height = cur.getExtent((byte) 1);
                        float top = cur.getY();
                        float crossSpan = ((LineBox) owner).getCrossSpan();
                        boolean overflows;
                        if (bottomAligned) {
                            overflows = top + height > usedHeight + availH
                                    + (docType < 15 ? prev != null ? crossSpan : cellInset : 0.0F)
                                    && top + extraHeight <= usedHeight + availH
                                    || !LayoutUtils.isSingleLineChain(cur);
                            ShapeNode frameShape = null;
                            if (cur.getType() == 4 && owner.getType() == 8) {
                                frameShape = ((TextFrame) cur).getFrameAttr();
                            }
                            if (docType == 11 && frameShape != null && frameShape.isAutoFit()
                                    && !frameShape.getFit().isEmpty() && frameShape.getFit().getValue() != 0.0F) {
                                overflows = top + height > usedHeight + availH && top + extraHeight <= usedHeight + availH;
                            }
                        } else {
                            overflows = cur.getExtent((byte) 1) > availH - crossSpan;
                            if (docType == 11 && cur.getType() == 4 && owner.getType() == 8
                                    && ((TextFrame) cur).getFrameAttr().isAutoFit()) {
                                overflows = top + height <= usedHeight + availH;
                            }
                        }
                        // Lay out again without the cell inset if the node does not fit with it
                        if (cellInset > 0.0F && (result != null || overflows)) {
                            result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur,
                                    floats, deferredFloats, offsetX, usedHeight, availW, availH, firstParaEnd, true,
                                    layoutFlags);
                        } else {
                            floats = savedFloats;
                            deferredFloats = savedDeferred;
                        }
                    }
                    lastEnd = cur.getEnd(model);
                    if (result != cur && checkSpans) {
                        long nodeStart = cur.getStart(model);
                        long blockEnd = cur.getEnd(model);
                        if (hasRangeContent(cur, runStart, blockEnd)) {
                            float fitHeight = fitRuns(target, cur, availW, availH, firstBlock, lineState.hasReflection,
                                    runStart, atLineStart);
                            if (nodeStart == lastEnd) {
                                cur.setSplit(true);
                                result = cur;
                            } else if (blockEnd != lastEnd) {
                                LayoutElement next = (LayoutElement) cur.getNext();
                                if (next != null) {
                                    next.setSplit(true);
                                    result = next;
                                }
                                cur.setNext(null);
                            }
                            availH -= fitHeight;
                            if (fitHeight != 0.0F && firstBlock) {
                                availH -= LayoutUtils.defaultFontSizePx;
                                firstBlock = false;
                            }
                        }
                    }
                    if (deferredFloats.size() > 0) {
                        anchorOffset = lastEnd;
                        return null;
                    }
                    if (result != null) {
                        if (result == cur) {
                            if (cur.getPrevious() != null) {
                                cur.getPrevious().setNext(null);
                            }
                            cur.setPrevious(null);
                            if (cur == target.getFirst()) {
                                target.setFirst(null);
                            }
                        }
                        result.setSplit(true);
                        break;
                    }
                    if (spanRuns != null) {
                        break;
                    }
                    stopped = frame.timeB != 0L && lastEnd >= frame.timeB;
                    if (stopped) {
                        position = lastEnd;
                        break;
                    }
                    if (cur.getType() == 66 && cur.getPrevious() != null) {
                        LevelMargins margins = ((FrameLayoutBox) cur).getLevelMargins();
                        if (margins != null
                                && (margins.getNewVerAlignTo() > 0 ? margins.getNewVerAlignTo() : margins.getVerAlignTo()) == 2
                                && availH - cur.getExtent((byte) 1) <= 0.0F) {
                            result = cur;
                            stopped = true;
                            break;
                        }
                    }
                    prev = cur;
                    cur = cursor2.nextNode();
                    if (cur != prev && cur != null) {
                        ((LayoutElement) cur).setState(0);
                        cur.setPrevious(null);
                        if (deferredFloats.size() > 0) {
                            anchorOffset = lastEnd;
                            return null;
                        }
                        if (atLineStart) {
                            atLineStart = false;
                            layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                        }
                        continue;
                    }
                    prev.setNext(null);
                    result = null;
                    break;
                }
                int charType = LayoutUtils.findCharTypeAt(model, context2, context3, frame, cur);
                if (charType != 0 && !atLineStart) {
                    atLineStart = true;
                    if (charType == 3 && frame.layoutMode > 1) {
                        long checkEnd = cur.getEnd(model);
                        if (model.getParagraphEnd(checkEnd) == checkEnd) {
                            checkEnd -= 1L;
                        }
                        TextRun endRun = TextEditUtil.getRunAt(model, checkEnd);
                        if (context2.getColumnCount((AttrElement) endRun) == 1) {
                            atLineStart = false;
                        }
                    }
                    layoutFlags = BitUtil.setIntBit(layoutFlags, 4, atLineStart);
                }
                Spacing spacing = FlowPainter.spacingFor(prev, (LayoutElement) cur, frame, lineState, (short) 2, true);
                float spacingBefore;
                boolean spacingApplied;
                if (prevSpacing == null && spacing != null && spacing.kind == 0) {
                    prevSpacing = ((LayoutElement) prev).getSpacing();
                    usedHeight += spacing.amount;
                    availH -= spacing.amount;
                    spacingBefore = spacing.amount;
                    spacingApplied = true;
                } else if (prevSpacing != null && spacing != null && prevSpacing.applied) {
                    float shared = prevSpacing.offset + prevSpacing.getExtra();
                    usedHeight -= shared;
                    availH += shared;
                    spacingBefore = 0.0F;
                    if (spacing.kind == 0) {
                        usedHeight += spacing.amount;
                        availH -= spacing.amount;
                        spacingBefore = spacing.amount;
                    }
                    spacingApplied = true;
                } else {
                    spacingBefore = 0.0F;
                    spacingApplied = false;
                }
                int type = cur.getType();
                if ((type == 24 || type == 25) && !lineState.rounded && prev != null) {
                    float prevY = prev.getY((byte) 1);
                    float prevHeight = prev.getExtent((byte) 1);
                    LinkedBounds bounds = FlowUtil.findFloatBounds(model, prev, 0, offsetX, prevY, availW, prevHeight, floats);
                    if (bounds != null) {
                        float bottom = bounds.y + bounds.height - prevHeight;
                        if (bottom > usedHeight) {
                            availH -= bottom - usedHeight;
                            usedHeight = bottom;
                        }
                    }
                }
                result = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) cur, floats,
                        deferredFloats, offsetX, usedHeight, availW, availH, firstParaEnd, true, layoutFlags);
                lastEnd = cur.getEnd(model);
                float height = cur.getExtent((byte) 1);
                boolean continues = lineState.continues;
                boolean keepWhole = charType == 0 && continues && cur.getNext() != null && cur.getPrevious() != null;
                if (keepWhole) {
                    char last = ((LayoutElement) cur).getLastChar();
                    keepWhole = last != '\u000e' && last != '\u000f';
                }
                if (result != cur && !keepWhole && height > 0.0F && checkSpans) {
                    long nodeStart = cur.getStart(model);
                    long blockEnd = cur.getEnd(model);
                    if (hasRangeContent(cur, runStart, blockEnd)) {
                        float fitHeight = fitRuns(target, cur, availW, availH, firstBlock, lineState.hasReflection,
                                runStart, atLineStart);
                        if (nodeStart == lastEnd) {
                            cur.setSplit(true);
                            result = cur;
                            keepWhole = continues;
                        } else if (blockEnd != lastEnd) {
                            if (continues && cur.getPrevious() != null) {
                                keepWhole = true;
                            } else {
                                keepWhole = false;
                                LayoutElement next = (LayoutElement) cur.getNext();
                                if (next != null) {
                                    next.setSplit(true);
                                    result = next;
                                }
                                cur.setNext(null);
                                if (spacing != null) {
                                    spacing.setApplied(true);
                                    spacing.offset = 0.0F;
                                }
                            }
                        }
                        availH -= fitHeight;
                        if (fitHeight != 0.0F && firstBlock) {
                            availH -= LayoutUtils.defaultFontSizePx;
                            firstBlock = false;
                        }
                        height = cur.getExtent((byte) 1);
                    }
                }
                position = cur.getEnd(model);
                if (deferredFloats.size() > 0) {
                    anchorOffset = position;
                    return null;
                }
                if (keepWhole) {
                    result = cur;
                    height = 0.0F;
                    spanRuns = null;
                    pos = 0;
                    target.removeInRange(model, cur.getStart(model), cur.getEnd(model));
                }
                availH -= height;
                boolean unlimited;
                if (context2.isCompatMode((TextDocument) model) && lastEnd < model.getParagraphEnd(lastEnd)
                        && model.getCharAt(lastEnd) == '\u000f' && model.getCharAt(lastEnd + 1L) != '\n') {
                    unlimited = true;
                    availH = Float.MAX_VALUE;
                } else {
                    unlimited = false;
                }
                stopped = frame.timeB != 0L && position >= frame.timeB
                        || ((LayoutElement) cur).getLastChar() == '\u000f'
                        && !context2.isSameParagraph(model.getLeafElement(position - 1L), run, context3, false)
                        || ((LayoutElement) cur).getCharBeforeLast() == '\u000f'
                        && !context2.isSameParagraph(model.getLeafElement(position - 2L), run, context3, false)
                        || ((LayoutElement) cur).getThirdLastChar() == '\u000f'
                        && !context2.isSameParagraph(model.getLeafElement(position - 3L), run, context3, false);
                if (prev != null && height <= 0.0F || availH <= 0.0F && !unlimited || result != null) {
                    if (result == cur) {
                        if (cur.getPrevious() != null) {
                            cur.getPrevious().setNext(null);
                        }
                        cur.setPrevious(null);
                        if (cur instanceof FlowItem && ((FlowItem) cur).getType() == 25 && ((FlowItem) cur).getAnchor() != null
                                && ((FlowItem) cur).getAnchor().getIndex() >= 0) {
                            if (cur == target.getFirst()) {
                                result = null;
                            }
                        } else if (cur == target.getFirst()) {
                            target.setFirst(null);
                        }
                    }
                    if (height <= 0.0F || result == cur) {
                        break;
                    }
                    lineFull = true;
                }
                if (atLineStart) {
                    atLineStart = false;
                    layoutFlags = BitUtil.setIntBit(layoutFlags, 4, false);
                }
                if (spacing != null && result != null) {
                    spacing.setApplied(true);
                }
                if (spacingApplied) {
                    prevSpacing.setApplied(true);
                    prevSpacing.offset = spacingBefore;
                }
                usedHeight += height;
                prev = cur;
                prevSpacing = spacing;
                if (position > cur.getLimit(model)) {
                    long splitPos = position;
                    cursor2.moveTo(splitPos);
                    cur = cursor2.currentNode();
                    if (cur != null) {
                        ((LayoutElement) cur).setCursorOffset(splitPos, model);
                        ((LayoutElement) cur).setSplitState(3);
                    }
                } else if (anchorOffset > 0L && position >= breakLimit) {
                    if (breakLimit < limit) {
                        break;
                    }
                } else if (result == null) {
                    cur = cursor2.currentNode();
                    if (cur != null) {
                        ((LayoutElement) cur).setState(0);
                    }
                }
            }
            if (spanRuns != null) {
                break;
            }
            if (position >= limit && result == null) {
                moreContent = false;
                if (this.blockRegion != null && cursor2.isBlockDone()
                        || position >= stateStartX && altCursor != null && !cursor2.hasMore()) {
                    break;
                }
                if (context3.lineCount == 0) {
                    lineCount = model.countLines();
                    if (lineCount > 0 && altCursor.size() > 0) {
                        fillLinesFromRuns(target, 0.0F, usedHeight + LayoutUtils.defaultFontSizePx, availW,
                                availH - LayoutUtils.defaultFontSizePx);
                        target.updateTrailingSize();
                    }
                }
                if (!overflowed) {
                    if (limit >= stateStartX) {
                        baseRun = null;
                    } else {
                        baseRun = model.getParagraphElement(limit);
                        baseRun = findLineStart(baseRun, null);
                        baseRun = seekItem(baseRun, position);
                    }
                }
                if (stopAtEnd) {
                    break;
                }
            }
            if (stopped || lineFull) {
                break;
            }
            if (!(availH > 0.0F) && !(availH + lineState.scale > 0.0F)) {
                continue;
            }
            cur = cursor2.nextNode();
            if (cur == prev || cur == null) {
                prev.setNext(null);
                result = null;
                break;
            }
        }
        if (result != null) {
            if (!stopped || frame.timeB == 0L || position < frame.timeB) {
                result.setSplit(true);
            }
            cursor2.pushBack(result);
        }
        if (moreContent && !stopped) {
            finishLine(target, prev);
        }
        boolean exhausted = cursor2.isExhausted();
        if (exhausted && this.blockRegion != null) {
            exhausted = cursor2.isBlockExhausted();
        }
        if (exhausted && !overflowed) {
            lineCount = model.countLines();
            if (lineCount > 0 && altCursor.size() > 0) {
                fillLinesFromRuns(target, 0.0F, usedHeight + LayoutUtils.defaultFontSizePx, availW,
                        availH - LayoutUtils.defaultFontSizePx);
                target.updateTrailingSize();
            }
        }
        if (result == null) {
            lineState.active = false;
            lineState.startTime = -1L;
            lineState.endTime = -1L;
        }
        return result;
    }

	protected CharStyle charStyle;

	LineQueue lineQueue;

	private LayoutParams params;

	private float fitRuns(LayoutBox child, LayoutNode next, float length, float paraProps, boolean range, boolean segFlag, long needStyle, boolean scanMode)
	{
		if(next.getIndex() == 4)
			return this.fitLeadingBlock(child, (LayoutElement)next, length, paraProps, range);
		if(next.getIndex() == 66)
			return this.fitGroupRuns(child, next, length, paraProps, range, segFlag, needStyle, scanMode);
		// pendingItems is cleared on entry, so it only holds runs from this call that did not fit.
		this.pendingItems = null;
		this.pendingIndex = 0;
		// When range is set, one default font size is reserved up front.
		float props = paraProps - (range ? LayoutUtils.defaultFontSizePx : 0.0F);
		float startProps = props;
		float maxLen = props - next.getMarginBottom();
		LayoutNode item = next.getFirst();
		if(item == null) return 0.0F;
		float spacingBefore = item.getSpacingBefore((byte) 1);
		long newEnd = needStyle;
		float runOutput = 0.0F;
		boolean doneFlag = false;
		long runStart = 0L;
		float totalWidth = 0.0F;
		float spacingSum = 0.0F;
		LayoutNode start = item;
		LayoutNode itemLast = null;
		PooledFrameBorder sharedBorder = null;
		boolean allConsumed = false;
		// Bit 4 carries scanMode, bit 19 keepTogether and bit 25 alignRight.
		int pass1 = 0;
		pass1 = BitUtil.setIntBit(pass1, 4, scanMode);
		if(this.keepTogether) pass1 = BitUtil.setIntBit(pass1, 19, true);
		if(this.alignRight) pass1 = BitUtil.setIntBit(pass1, 25, true);
		// Outside index 3, segFlag is ignored. The start moves to the first item whose end offset
		// reaches needStyle, and 0 is returned if no item does.
		if(next.getIndex() != 3)
		{
			segFlag = false;
			long scanStart = item.getEndOffset(this.model);
			while(newEnd > scanStart)
			{
				item = item.getNext();
				if(item == null) return (0.0F);
				spacingBefore += item.getSpacingBefore((byte) 1);
				scanStart = item.getEndOffset(this.model);
			}
		}

		long scanEnd;
		if(segFlag && !scanMode)
		{
			item = item.getNext();
			if(item == null) { item = start; scanEnd = item.getEndOffset(this.model); }
			else
			{
				LayoutNode after = item.getNext();
				if(after != null && after.getNext() == null) { spacingBefore += item.getSpacingBefore((byte) 1); item = after; }
				spacingBefore += item.getSpacingBefore((byte) 1);
				scanEnd = item.getEndOffset(this.model);
			}
		}
		else scanEnd = item.getEndOffset(this.model);

		for(;;)
		{
			spacingSum += spacingBefore; maxLen -= spacingBefore;
			TextRun[] runRuns = FlowPainter.getRunsInRange(this.model, newEnd, scanEnd);
			int runsLen = runRuns.length;
			boolean firstTrimmed = false;

			int i = 0;
			while(i < runsLen)
			{
				long runEnd = runRuns[i].getEndOffset(this.model);
				// runStart holds the end of the last node placed, so runs that end before it were
				// already consumed.
				if(runStart > runEnd) { i++; continue; }
				long paraRangeEnd = runEnd;
				LayoutNode layLast = DrawObjectFactory.createFromType(runRuns[i], (short) 9, null);
				layLast.setType((short) 2);
				child.addLeadingItem(layLast);
				runStart = runRuns[i].getStartOffset(this.model);
				float paraExtentSum = 0.0F;
				float extraExtent = 0.0F;
				// startTime is kept while tracking, so a skipped range that began in an earlier
				// run keeps its start.
				if(!this.lineState.active) this.lineState.startTime = -1L;
				this.lineQueue.seek(runStart);
				while(runStart < runEnd)
				{
					LayoutNode node2 = this.lineQueue.next();
					TextRun tex = node2.getAnchorInfo();
					// nodes inside a skipped range are only marked and passed over
					while(LayoutUtils.canAdvanceOverRange(this.model, this.styleManager, this.charStyle, this.frame, tex))
					{
						this.lineState.active = true;
						if(this.lineState.startTime == -1L) this.lineState.startTime = tex.getStartOffset(this.model);
						this.lineState.endTime = tex.getEndOffset(this.model);
						node2.setEnabled(true); node2 = this.lineQueue.next();
						if(node2 == null)
						{
							this.lineState.active = false;
							this.lineState.startTime = -1L; this.lineState.endTime = -1L;
							break;
						}
						((LayoutElement)node2).setChildCount(0);
						// A node at or past this run's end stops the skip, and the tracking state
						// is reset to -1.
						if(paraRangeEnd <= node2.getStartOffset(this.model))
						{
							node2 = null;
							this.lineState.active = false;
							this.lineState.startTime = -1L; this.lineState.endTime = -1L;
							break;
						}
						tex = node2.getAnchorInfo();
					}
					if(node2 == null) break;
					node2.setEnabled(false);
					layLast.appendChild(node2);
					this.layoutCell((FtRangeAttr) tex, this.lineState);
					PreviewController.setPreviewTarget((LayoutElement)next, this.model);
					PreviewController.applyArrowhead(((LayoutElement)next).drawContext, this.charStyle, this.lineState);
					this.lineState.rounded = false;
					LayoutNode shared = node2.getParent().getPrevious();
					LayoutNode itemFirst = itemLast != null ? itemLast : (shared != null ? shared.getLast() : null);
					PooledFrameBorder prevBorder = sharedBorder != null ? sharedBorder : (shared != null ? (shared.getFirst() != null ? (PooledFrameBorder)shared.getLast().getColorModel() : null) : null);
					PooledFrameBorder afterItem = FlowPainter.createElement(itemFirst, (LayoutElement) node2, this.frame, this.lineState, (short) 2);
					float headerWidth;
					boolean headerFlag;
					// With no previous border, a new border of alignment 0 charges its fixedLeft.
					// Following a locked border, that border's fixedRight plus bottom size is
					// given back first.
					if(prevBorder == null && afterItem != null && afterItem.alignment == 0)
					{
						prevBorder = ((LayoutElement)itemFirst).getFrameBorder();
						extraExtent += afterItem.fixedLeft; maxLen -= afterItem.fixedLeft; paraExtentSum += afterItem.fixedLeft;
						headerWidth = afterItem.fixedLeft;
						headerFlag = true;
					}
					else if(prevBorder != null && afterItem != null && prevBorder.locked)
					{
						float headerOffset = prevBorder.fixedRight + prevBorder.getBottomSize();
						extraExtent -= headerOffset; maxLen += headerOffset; paraExtentSum -= headerOffset;
						headerWidth = 0.0F;
						if(afterItem.alignment == 0)
						{
							extraExtent += afterItem.fixedLeft; maxLen -= afterItem.fixedLeft; paraExtentSum += afterItem.fixedLeft;
							headerWidth = afterItem.fixedLeft;
						}
						headerFlag = true;
					}
					else
					{
						headerWidth = 0.0F;
						headerFlag = false;
					}

					LayoutNode trimmed = FlowPainter.fitElement(this.model, this.charStyle, this.frame, this.lineState, (LayoutElement) node2, this.floats, this.deferredFloats, runOutput, extraExtent, length, maxLen, paraRangeEnd, true, pass1);
					float segSpacing = node2.getSpacingBefore((byte) 1);
					maxLen -= segSpacing; paraExtentSum += segSpacing; extraExtent += segSpacing;
					// Layout stops on a node with no positive spacing, when the length is
					// exhausted, or when the fitter hands back a node that did not fit.
					if(segSpacing <= 0.0F || maxLen < 0.0F || trimmed != null)
					{
						doneFlag = true;
						if(trimmed != null)
						{
							if(trimmed == node2)
							{
								if(node2.getPrevious() != null) node2.getPrevious().setNext(null);
								node2.setPrevious(null);
							}
							else if(headerFlag) { prevBorder.setBottomEmpty(true); prevBorder.fixedRight = headerWidth; }
							// If the node that did not fit is the run's first child, the whole run
							// node is unlinked and dropped from the child's leading items.
							if(trimmed == layLast.getFirst())
							{
								firstTrimmed = (i == 0);
								if(layLast.getPrevious() != null) { layLast.getPrevious().setNext(null); layLast.setPrevious(null); }
								if(layLast == child.getLeadingItems()) child.setLeadingItems(null);
							}
							this.lineQueue.remove(trimmed);
						}
						else if(node2.getEndOffset(this.model) >= runEnd && ++i >= runsLen)
						{
							allConsumed = true;
						}
					}
					if(headerFlag) { prevBorder.setBottomEmpty(true); prevBorder.fixedRight = headerWidth; }
					sharedBorder = afterItem;
					itemLast = node2;
					runStart = node2.getEndOffset(this.model);
					// A node that ends past its line end leaves the queue restored at that offset.
					// The following node gets the cursor offset and state 3.
					if(runStart > node2.getLineEnd(this.model))
					{
						long cursorPos = runStart;
						this.lineQueue.restoreAt(cursorPos);
						LayoutNode follow = this.lineQueue.current();
						if(follow != null)
						{
							((LayoutElement)follow).setCursorOffset(cursorPos, this.model);
							((LayoutElement)follow).setState(3);
						}
					}
					else if(trimmed == null)
					{
						LayoutNode follow = this.lineQueue.current();
						if(follow != null) ((LayoutElement)follow).setChildCount(0);
					}

					if(doneFlag) break;
					// Only the first node is fitted with bit 4 set.
					if(scanMode) { scanMode = false; pass1 = BitUtil.setIntBit(pass1, 4, false); }
				}

				// A run that produced no extent is unlinked instead of being sized.
				if(paraExtentSum > 0.0F)
				{
					layLast.setSize(length, paraExtentSum);
					totalWidth += paraExtentSum;
				}
				else
				{
					if(layLast.getPrevious() != null) layLast.getPrevious().setNext(null);
					layLast.setPrevious(null);
				}

				if(!doneFlag)
				{
					i++;
					continue;
				}
				if(!allConsumed)
				{
					this.pendingItems = runRuns; this.pendingIndex = i;
				}
				break;
			}

			// Members of a group (parent index 66) never stop here. Clearing doneFlag sends them
			// on to the next item, and fitGroupRuns adds up each member's result.
			if(doneFlag && next.getParent() != null && next.getParent().getIndex() == 66) doneFlag = false;
			if(doneFlag)
			{
				// Nothing was placed, and every earlier pass had zero spacing. lastEnd falls back
				// to the start of next, and next is collapsed to zero size.
				if(totalWidth == 0.0F && spacingSum - spacingBefore == 0.0F)
				{
					this.lastEnd = next.getStartOffset(this.model);
					next.setSize(0.0F, 0.0F); next.setLeft(0.0F);
				}

				// The first node of the first run in this pass did not fit, so the whole current
				// item moves after the split. The split goes before start, pending runs are
				// dropped, and the spacing of this pass is left out of the space above.
				if(firstTrimmed)
				{
					float spacingAbove = spacingSum - spacingBefore;
					this.lastEnd = start.getStartOffset(this.model);
					this.pendingItems = null; this.pendingIndex = 0;
					this.splitNode(this.model, next, start.getPrevious(), this.lastEnd, startProps - totalWidth, spacingAbove, 2);
					next.setVisibleFlag(false);
				}
				else if(item.getNext() != null)
				{
					this.lastEnd = item.getEndOffset(this.model);
					this.splitNode(this.model, next, item, this.lastEnd, startProps - totalWidth, spacingSum, 2);
					next.setVisibleFlag(false);
				}
			}
			else
			{
				item = item.getNext();
				start = item;
				if(item != null)
				{
					newEnd = item.getStartOffset(this.model);
					spacingBefore = item.getSpacingBefore((byte) 1);

					if(segFlag)
					{
						item = item.getNext();
						if(item == null) { item = start; scanEnd = item.getEndOffset(this.model); }
						else
						{
							LayoutNode after = item.getNext();
							if(after != null && after.getNext() == null) { spacingBefore += item.getSpacingBefore((byte) 1); item = after; }
							spacingBefore += item.getSpacingBefore((byte) 1);
							scanEnd = item.getEndOffset(this.model);
						}
					}
					else scanEnd = item.getEndOffset(this.model);

					if(maxLen - spacingBefore < 0.0F)
					{
						this.lastEnd = start.getStartOffset(this.model);
						this.splitNode(this.model, next, start.getPrevious(), this.lastEnd, startProps - totalWidth, spacingSum, 2);
						next.setVisibleFlag(false);
					}
					else if(maxLen - spacingBefore > 0.0F)
					{
						// Exactly zero room left falls through to the return with no split.
						continue;
					}
				}
			}

			return (totalWidth);
		}
	}

	private float fitLeadingBlock(LayoutBox child, LayoutElement block, float length, float paraProps, boolean range)
	{
		this.pendingItems = null;
		this.pendingIndex = 0;
		float startProps = paraProps;
		boolean bordered = block.hasBorderFlag();
		// Bordered blocks keep their bottom margin. They also skip no leading rows and are charged
		// no row spacing.
		float maxLen = paraProps - (range ? LayoutUtils.defaultFontSizePx : 0.0F) - (bordered ? 0.0F : block.getMarginBottom());
		float runOutput = 0.0F;
		boolean doneFlag = false;
		long runStart = 0L;
		float totalWidth = 0.0F;
		float spacingSum = 0.0F;
		LayoutNode itemLast = null;
		PooledFrameBorder sharedBorder = null;
		boolean allConsumed = false;
		int pass1 = 0;
		pass1 = BitUtil.setIntBit(pass1, 4, false);
		if(this.keepTogether) pass1 = BitUtil.setIntBit(pass1, 19, true);
		if(this.alignRight) pass1 = BitUtil.setIntBit(pass1, 25, true);
		FlowRow row = (FlowRow) block.getFirst();
		LayoutNode anchorNode = null;
		// A lone row is measured against an anchor node from the active editor. Its row and node
		// spacing are never charged to maxLen.
		boolean singleRow = row.getPrevious() == null && row.getNext() == null;
		if(singleRow)
			anchorNode = LayoutUtils.findAt(EditorHelper.getActiveEditor(this.model.getEditor()), row.getStartOffset(this.model), false);
		FlowRow splitRow = null;
		if(!bordered)
		{
			// leading rows of kind 31 only consume their spacing
			while(row != null && row.getKind() == 31)
			{
				float spacing = row.getSpacingBefore((byte) 1);
				spacingSum += spacing;
				maxLen -= spacing;
				row = (FlowRow) row.getNext();
				if(row == null) return 0.0F;
			}
		}

		// Snapshot taken after the leading spacing; it serves as the fallback limit below.
		float rowLimit = maxLen;
		float spacingBefore;
		do
		{
			long rangeStart = -1L;
			long rangeEnd = -1L;
			for(FlowCell cell = (FlowCell) row.getFirst(); cell != null; cell = (FlowCell) cell.getNext())
			{
				int kind = cell.getKind();
				if(kind == 37 || kind == 35 || kind == 33)
				{
					rangeStart = rangeStart != -1L ? Math.min(rangeStart, cell.getStartOffset(this.model)) : cell.getStartOffset(this.model);
					rangeEnd = Math.max(rangeEnd, cell.getEndOffset(this.model));
				}
			}

			TextRun[] runRuns = rangeStart != -1L && rangeEnd != -1L ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
			int runsLen = runRuns != null ? runRuns.length : 0;
			float rowSpacing = row.getSpacingBefore((byte) 1);
			spacingSum += rowSpacing;
			if(!singleRow) maxLen -= bordered ? 0.0F : rowSpacing;

			for(int i = 0; i < runsLen; i++)
			{
				long runEnd = runRuns[i].getEndOffset(this.model);
				// Runs that end within the child's existing leading items are skipped.
				if(runStart <= runEnd && (child.getLeadingItems() == null || runEnd > child.getLeadingItems().getEndOffset(this.model)))
				{
					long paraRangeEnd = runEnd;
					LayoutNode layLast = DrawObjectFactory.createFromType(runRuns[i], (short) 9, null);
					layLast.setType((short) 2);
					child.addLeadingItem(layLast);
					runStart = runRuns[i].getStartOffset(this.model);
					float paraExtentSum = 0.0F;
					float extraExtent = 0.0F;
					if(!this.lineState.active) this.lineState.startTime = -1L;
					this.lineQueue.seek(runStart);
					while(runStart < runEnd)
					{
						LayoutNode node = this.lineQueue.next();
						TextRun tex = node.getAnchorInfo();
						// nodes inside a skipped range are only marked and passed over
						while(LayoutUtils.canAdvanceOverRange(this.model, this.styleManager, this.charStyle, this.frame, tex))
						{
							this.lineState.active = true;
							if(this.lineState.startTime == -1L) this.lineState.startTime = tex.getStartOffset(this.model);
							this.lineState.endTime = tex.getEndOffset(this.model);
							node.setEnabled(true); node = this.lineQueue.next();
							if(node == null)
							{
								this.lineState.active = false;
								this.lineState.startTime = -1L; this.lineState.endTime = -1L;
								break;
							}
							((LayoutElement) (node)).setChildCount(0);
							if(paraRangeEnd <= node.getStartOffset(this.model))
							{
								node = null;
								this.lineState.active = false;
								this.lineState.startTime = -1L; this.lineState.endTime = -1L;
								break;
							}
							tex = node.getAnchorInfo();
						}
						if(node == null) break;
						node.setEnabled(false);
						layLast.appendChild(node);
						this.layoutCell((FtRangeAttr) tex, this.lineState);
						PreviewController.setPreviewTarget(block, this.model);
						PreviewController.applyArrowhead(block.drawContext, this.charStyle, this.lineState);
						this.lineState.rounded = false;
						PooledFrameBorder curb = FlowPainter.createElement(itemLast, (LayoutElement) (node), this.frame, this.lineState, (short) 2);
						float headerWidth;
						boolean headerFlag;
						if(sharedBorder != null && curb != null && sharedBorder.locked)
						{
							float headerOffset = sharedBorder.fixedRight + sharedBorder.getBottomSize();
							extraExtent -= headerOffset;
							maxLen += headerOffset;
							rowLimit += headerOffset;
							paraExtentSum -= headerOffset;
							headerWidth = 0.0F;
							if(curb.alignment == 0)
							{
								extraExtent += curb.fixedLeft;
								maxLen -= curb.fixedLeft;
								rowLimit -= curb.fixedLeft;
								paraExtentSum += curb.fixedLeft;
								headerWidth = curb.fixedLeft;
							}
							headerFlag = true;
						}
						else
						{
							headerWidth = 0.0F;
							headerFlag = false;
						}

						// Once maxLen has gone negative, fitting falls back to rowLimit. rowLimit
						// tracks border changes but not row or node spacing. The anchor's spacing
						// is taken off unless the block is bordered with several rows, or there is
						// no anchor.
						float fitLimit = maxLen < 0.0F ? rowLimit - (bordered && !singleRow || anchorNode == null ? 0.0F : anchorNode.getSpacingBefore((byte) 1)) : maxLen;
						LayoutNode trimmed = FlowPainter.fitElement(this.model, this.charStyle, this.frame, this.lineState, (LayoutElement) (node), this.floats, this.deferredFloats, runOutput, extraExtent, length, fitLimit, paraRangeEnd, true, pass1);
						// Only rows with index 28 in a multi-row block get this second try. If it
						// succeeds, that row becomes the split row and its runs count as fully
						// consumed.
						if(trimmed != null && !singleRow && row.getIndex() == 28)
						{
							// retry with the row's own spacing given back
							trimmed = FlowPainter.fitElement(this.model, this.charStyle, this.frame, this.lineState, (LayoutElement) (node), this.floats, this.deferredFloats, runOutput, extraExtent, length, maxLen + rowSpacing, paraRangeEnd, true, pass1);
							if(trimmed == null)
							{
								allConsumed = true;
								doneFlag = true;
								splitRow = row;
							}
						}

						float segSpacing = node.getSpacingBefore((byte) 1);
						if(!singleRow) maxLen -= segSpacing;
						paraExtentSum += segSpacing;
						extraExtent += segSpacing;
						if(segSpacing <= 0.0F || maxLen < 0.0F || trimmed != null)
						{
							doneFlag = true;
							if(trimmed != null)
							{
								if(trimmed == node)
								{
									if(node.getPrevious() != null) node.getPrevious().setNext(null);
									node.setPrevious(null);
								}
								else if(headerFlag)
								{
									sharedBorder.setBottomEmpty(true);
									sharedBorder.fixedRight = headerWidth;
								}
								if(trimmed == layLast.getFirst())
								{
									if(layLast.getPrevious() != null) { layLast.getPrevious().setNext(null); layLast.setPrevious(null); }
									if(layLast == child.getLeadingItems()) child.setLeadingItems(null);
								}
								this.lineQueue.remove(trimmed);
							}
							else if(node.getEndOffset(this.model) >= runEnd && ++i >= runsLen)
							{
								allConsumed = true;
							}
						}

						if(headerFlag)
						{
							sharedBorder.setBottomEmpty(true);
							sharedBorder.fixedRight = headerWidth;
						}

						sharedBorder = curb;
						itemLast = node;
						runStart = node.getEndOffset(this.model);
						if(runStart > node.getLineEnd(this.model))
						{
							long pos = runStart;
							this.lineQueue.restoreAt(pos);
							LayoutNode follow = this.lineQueue.current();
							if(follow != null)
							{
								((LayoutElement) (follow)).setCursorOffset(pos, this.model);
								((LayoutElement) (follow)).setState(3);
							}
						}
						else if(trimmed == null)
						{
							LayoutNode follow = this.lineQueue.current();
							if(follow != null) ((LayoutElement) (follow)).setChildCount(0);
						}

						if(doneFlag) break;
					}

					if(paraExtentSum > 0.0F)
					{
						layLast.setSize(length, paraExtentSum);
						totalWidth += paraExtentSum;
					}
					else
					{
						if(layLast.getPrevious() != null) layLast.getPrevious().setNext(null);
						layLast.setPrevious(null);
					}

					if(doneFlag)
					{
						if(!allConsumed)
						{
							this.pendingItems = runRuns; this.pendingIndex = i;
						}
						break;
					}
				}
			}

			if(doneFlag)
			{
				if(row.getNext() != null || singleRow)
					splitRow = row;
				break;
			}

			// A lone row is split once its spacing plus the placed extent exceed the remaining
			// length.
			if(singleRow && rowSpacing + totalWidth > maxLen)
			{
				splitRow = row;
				break;
			}

			row = (FlowRow) row.getNext();
			if(row == null) break;
			spacingBefore = row.getSpacingBefore((byte) 1);
			// Bordered blocks check only the remaining length. Others also require the next row's
			// spacing to fit; if it does not, the split falls after the row just finished.
			if(bordered && maxLen < 0.0F || !bordered && maxLen - spacingBefore < 0.0F)
			{
				splitRow = (FlowRow) row.getPrevious();
				break;
			}
		}
		while(bordered && maxLen > 0.0F || !bordered && maxLen - spacingBefore > 0.0F);

		if(splitRow != null)
		{
			if(!bordered)
			{
				this.lastEnd = splitRow.getEndOffset(this.model);
				// The space left excludes the placed extent plus the font-size allowance taken at
				// the start when range is set. For example, startProps 100, totalWidth 40 and an
				// allowance of 16 leave 44. If nothing was placed, the full startProps is passed
				// on.
				this.splitNode(this.model, block, splitRow, this.lastEnd, startProps - (totalWidth > 0.0F ? totalWidth + (range ? LayoutUtils.defaultFontSizePx : 0.0F) : 0.0F), spacingSum, 2);
			}

			block.setVisibleFlag(false);

			// queue the runs of the rows after the split
			for(FlowRow rest = (FlowRow) splitRow.getNext(); rest != null; rest = (FlowRow) rest.getNext())
			{
				long rangeStart = -1L;
				long rangeEnd = -1L;
				for(FlowCell cell = (FlowCell) rest.getFirst(); cell != null; cell = (FlowCell) cell.getNext())
				{
					int kind = cell.getKind();
					if(kind == 37 || kind == 35)
					{
						rangeStart = rangeStart != -1L ? Math.min(rangeStart, cell.getLineStart(this.model)) : cell.getLineStart(this.model);
						rangeEnd = Math.max(rangeEnd, cell.getLineEnd(this.model));
					}
				}

				TextRun[] runRuns = rangeStart != -1L && rangeEnd != -1L ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
				int runsLen = runRuns != null ? runRuns.length : 0;
				if(runsLen > 0)
				{
					if(this.pendingItems == null)
					{
						this.pendingItems = runRuns; this.pendingIndex = 0;
						long firstStart = runRuns[0].getStartOffset(this.model);
						this.lineQueue.seek(firstStart);
					}
					else
					{
						TextRun[] newTex = new TextRun[runsLen + this.pendingItems.length];
						System.arraycopy(this.pendingItems, 0, newTex, 0, this.pendingItems.length);
						System.arraycopy(runRuns, 0, newTex, this.pendingItems.length, runsLen);
						this.pendingItems = newTex;
					}
				}
			}
		}

		return (totalWidth
);
	}

	/**
	 * needStyle is not used here. Each member with content starts at its own start offset, and the
	 * results are summed.
	 */
	private float fitGroupRuns(LayoutBox child, LayoutNode group, float length, float paraProps, boolean range, boolean segFlag, long needStyle, boolean scanMode)
	{
		LayoutNode member = group.getFirst();
		float gap = 0.0F;
		while(member != null)
		{
			if(this.hasRangeContent(member, member.getStartOffset(this.model), member.getEndOffset(this.model)))
				gap += this.fitRuns(child, member, length, paraProps, range, segFlag, member.getStartOffset(this.model), scanMode);
			member = member.getNext();
		}

		return (gap
);
	}

	/**
	 * Sums layoutSegment over the members that have content.
	 */
	private float fitGroupAlt(LayoutBox child, LayoutNode group, float length, float paraProps, boolean range, boolean segFlag, long needStyle, boolean scanMode)
	{
		LayoutNode member = group.getFirst();
		float gap = 0.0F;
		while(member != null)
		{
			if(this.hasRangeContent(member, member.getStartOffset(this.model), member.getEndOffset(this.model)))
				gap += this.layoutSegment(child, member, length, paraProps, range, segFlag, member.getStartOffset(this.model), scanMode);
			member = member.getNext();
		}

		return (gap
);
	}

	/**
	 * Sums layoutChain over the members that have content.
	 */
	private float fitChain(LayoutBox child, LayoutNode group, float length, float paraProps, boolean range, boolean segFlag, long needStyle, boolean scanMode)
	{
		LayoutNode member = group.getFirst();
		float gap = 0.0F;
		while(member != null)
		{
			if(this.hasRangeContent(member, member.getStartOffset(this.model), member.getEndOffset(this.model)))
				gap += this.layoutChain(child, member, length, paraProps, range, segFlag, member.getStartOffset(this.model), scanMode);
			member = member.getNext();
		}

		return (gap
);
	}

	private float fillLineFromPending(LayoutBox box, float x, float pageWidth,
			boolean wrapped) {
		// Expects pendingItems to be set. The pending list is cleared up front, so a pass that
		// lays out every part leaves nothing pending; on overflow it is stored back with the index
		// to resume from.
		TextRun[] parts = pendingItems;
		int index = pendingIndex;
		pendingItems = null;
		pendingIndex = 0;
		int len = parts.length;
		// When wrapped, one default font size is held back from the usable width.
		float space = pageWidth
				- (wrapped ? LayoutUtils.defaultFontSizePx : 0.0f);
		float offsetX = 0.0f;
		float contentH = 0.0f;
		boolean overflow = false;
		long prevEnd = 0L;
		long aanchorOffset = 0L;
		float cursorY = 0.0f;
		boolean slitFlag = wrapped;
		// Bit 4 marks the first line and is cleared after the first node is laid out. Bit 19
		// follows keepTogether and bit 25 follows alignRight.
		int layoutFlags = BitUtil.setIntBit(0, 4, slitFlag);
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		LayoutNode prevNode = null;
		PooledFrameBorder pushed = null;
		for (int j = index; j < len; j++) {
			long end = parts[j].getEndPosition(model);
			// Parts ending before prevEnd are skipped, because an earlier node already reached
			// past them.
			if (prevEnd <= end) {
				long limit = end;
				LayoutNode cellNode = DrawObjectFactory.createFromType(parts[j], (short) 9, null);
				cellNode.setType((short) 2);
				box.addLeadingItem(cellNode);
				prevEnd = parts[j].getStartPosition(model);
				float w = 0.0f;
				float sepW = 0.0f;
				while (prevEnd < end) {
					LayoutNode node = cursor2.pollPending();
					TextRun run;
					// skip the runs that are not laid out
					for (run = node.getAnchorInfo(); LayoutUtils.canAdvanceOverRange(model,
							context2, context3, frame, run); run = node.getAnchorInfo()) {
						node.setEnabled(true);
						node = cursor2.pollPending();
						if (node == null) {
							break;
						}
						((LayoutElement) node).setChildCount(0);
						if (limit <= node.getStartOffset(model)) {
							cursor2.returnNode(node);
							node = null;
							break;
						}
					}
					if (node == null) {
						break;
					}

					node.setEnabled(false);
					cellNode.appendChild(node);
					this.layoutCell((FtRangeAttr) run, this.lineState);
					PreviewController.setPreviewTarget(
							(LayoutElement) node, this.model);
					PreviewController.applyArrowhead(
							((LayoutElement) node).drawContext,
							this.context3, this.lineState);
					lineState.rounded = false;
					PooledFrameBorder b2 = LineBuilder.createTexturePaint(
							prevNode, (LayoutElement) node, this.frame, this.lineState,
							(short) 2);
					float cellSpacing;
					boolean adjustedBorder;
					// The border width is handed over between neighbours. Say the previous locked
					// border has fixedRight 2 and bottom size 1, and the new border has alignment
					// 0 and fixedLeft 4: 3 is given back and 4 is taken, so space falls by 1
					// overall.
					if (pushed != null && b2 != null && pushed.locked) {
						float rightW = pushed.fixedRight + pushed.getBottomSize();
						sepW -= rightW;
						space += rightW;
						w -= rightW;
						cellSpacing = 0.0f;
						if (b2.alignment == 0) {
							sepW += b2.fixedLeft;
							space -= b2.fixedLeft;
							w += b2.fixedLeft;
							cellSpacing = b2.fixedLeft;
						}
						adjustedBorder = true;
					} else {
						cellSpacing = 0.0f;
						adjustedBorder = false;
					}
					LayoutNode scanResult = LineBuilder.layoutElement3(model,
							this.context3, this.frame, this.lineState,
							(LayoutElement) node, this.floats, this.deferredFloats,
							offsetX, sepW, x, space,
							limit, true, layoutFlags);
					float spacing = node.getSpacingBefore((byte) 1);
					space -= spacing;
					w += spacing;
					sepW += spacing;
					// Layout stops when the node added no positive spacing, the space is used up,
					// or layoutElement3 returned a node that did not fit.
					if (spacing <= 0.0f || space <= 0.0f || scanResult != null) {
						overflow = true;
						if (scanResult != null) {
							// If the node itself did not fit, it is unlinked from its successors
							// so the part ends before it.
							if (scanResult == node) {
								if (node.getNext() != null) {
									node.getNext().setPrevious(null);
								}
								node.setNext(null);
							} else if (adjustedBorder) {
								pushed.setBottomEmpty(true);
								pushed.fixedRight = cellSpacing;
							}
							// If nothing in the cell fit, the cell is unlinked from any cells
							// after it.
							if (scanResult == cellNode.getFirst() && cellNode.getNext() != null) {
								cellNode.getNext().setPrevious(null);
								cellNode.setNext(null);
							}
							cursor2.returnNode(scanResult);
						} else if (node.getEndOffset(model) >= end) {
							j++;
						}
					}
					if (slitFlag) {
						slitFlag = false;
						layoutFlags = BitUtil.setIntBit(layoutFlags, 4, slitFlag);
					}
					if (adjustedBorder) {
						pushed.setBottomEmpty(true);
						pushed.fixedRight = cellSpacing;
					}
					pushed = b2;
					prevNode = node;
					prevEnd = node.getEndOffset(model);
					// When the node ends past its line offset, the queue moves to that offset and
					// the next node is set to start there in state 3. Otherwise, if everything
					// fit, the next node's child count is reset.
					if (prevEnd > node.getLineOffset(model)) {
						long off = prevEnd;
						cursor2.seekTo(off);
						LayoutNode peek = cursor2.peekNext();
						if (peek != null) {
							((LayoutElement) peek).setCursorOffset(off, model);
							((LayoutElement) peek).setState(3);
						}
					} else if (scanResult == null) {
						LayoutNode peek = cursor2.peekNext();
						if (peek != null) {
							((LayoutElement) peek).setChildCount(0);
						}
					}
					if (overflow) {
						break;
					}
				}
				// An empty cell gets no size and is unlinked from its successors.
				if (w > 0.0f) {
					cellNode.setSize(x, w);
					cursorY += w;
				} else {
					if (cellNode.getNext() != null) {
						cellNode.getNext().setPrevious(null);
					}
					cellNode.setNext(null);
				}
				if (overflow) {
					pendingItems = parts;
					pendingIndex = j;
					return cursorY;
				}
			}
		}
		return cursorY;
	}

	private float fillLinesFromRuns(LayoutBox box, float left, float top, float width,
			float space) {
		// Returns 0 once every run has been consumed.
		if (currentIndex >= lineCount) {
			return 0.0f;
		}
		overflowed = false;
		boolean stop = false;
		long prevEnd = 0L;
		long aanchorOffset = 0L;
		float totalHeight = 0.0f;
		boolean checkLimit = context3.flowMode == 0;
		if (checkLimit) {
			// In flow mode 0, nothing is laid out while a bounded flow's limit falls before the
			// end of its paragraph, or the current run starts after limit.
			if (frame.boundedFlow && limit < model.getParagraphEnd(limit)) {
				return 0.0f;
			}
			if (((RowSpanElement) model.getLeafElement(currentIndex)).getBlockOffset(model) > limit) {
				return 0.0f;
			}
		}
		LayoutNode prevNode = null;
		PooledFrameBorder pushed = null;
		// It is the first line only when the box holds no items and no leading item. Bit 3 is
		// always set here.
		boolean firstLine = box.getTrailingItems() == null && box.getLeadingItems() == null;
		int layoutFlags = BitUtil.setIntBit(BitUtil.setIntBit(0, 4, firstLine), 3, true);
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		while (currentIndex < lineCount) {
			TextRun run = model.getLeafElement(currentIndex);
			long end = run.getEndPosition(model);
			if (prevEnd <= end) {
				if (checkLimit && ((RowSpanElement) run).getBlockOffset(model) > limit) {
					return totalHeight;
				}
				LayoutNode cellNode = DrawObjectFactory.createFromType(run, (short) 9, null);
				cellNode.setType((short) 2);
				cellNode.setLocation(left, top);
				box.addTrailingItem(cellNode);
				prevEnd = run.getStartPosition(model);
				float h = 0.0f;
				float sepW = 0.0f;
				// A hidden range carried over from an earlier call keeps its start.
				if (!lineState.active) {
					lineState.startTime = -1L;
				}
				while (prevEnd < end) {
					LayoutNode node = cursor2.poll();
					TextRun nodeRun = node.getAnchorInfo();
					// skip the runs that are not laid out and remember their range
					while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, nodeRun)) {
						lineState.active = true;
						if (lineState.startTime == -1L) {
							lineState.startTime = nodeRun.getStartPosition(model);
						}
						lineState.endTime = nodeRun.getEndPosition(model);
						node.setEnabled(true);
						node = cursor2.poll();
						if (node == null) {
							lineState.active = false;
							lineState.startTime = -1L;
							lineState.endTime = -1L;
							break;
						}
						((LayoutElement) node).setChildCount(0);
						if (end > node.getStartOffset(model)) {
							nodeRun = node.getAnchorInfo();
							continue;
						}
						cursor2.pushBack(node);
						node = null;
						lineState.active = false;
						lineState.startTime = -1L;
						lineState.endTime = -1L;
						break;
					}
					if (node == null) {
						break;
					}

					node.setEnabled(false);
					cellNode.appendChild(node);
					this.layoutCell((FtRangeAttr) nodeRun, this.lineState);
					PreviewController.setPreviewTarget(
							(LayoutElement) node, this.model);
					PreviewController.applyArrowhead(
							((LayoutElement) node).drawContext,
							this.context3, this.lineState);
					lineState.rounded = false;
					PooledFrameBorder b2 = LineBuilder.createTexturePaint(
							prevNode, (LayoutElement) node, this.frame, this.lineState,
							(short) 2);
					float cellSpacing;
					boolean adjustedBorder;
					// The first border with alignment 0 takes the previous node's border as the
					// one to adjust, and its left width is charged against the space.
					if (pushed == null && b2 != null && b2.alignment == 0) {
						pushed = (PooledFrameBorder) ((LayoutElement) prevNode).getBorder();
						sepW += b2.fixedLeft;
						space -= b2.fixedLeft;
						h += b2.fixedLeft;
						cellSpacing = b2.fixedLeft;
						adjustedBorder = true;
					} else if (pushed != null && b2 != null && pushed.locked) {
						float rightW = pushed.fixedRight + pushed.getBottomSize();
						sepW -= rightW;
						space += rightW;
						h -= rightW;
						cellSpacing = 0.0f;
						if (b2.alignment == 0) {
							sepW += b2.fixedLeft;
							space -= b2.fixedLeft;
							h += b2.fixedLeft;
							cellSpacing = b2.fixedLeft;
						}
						adjustedBorder = true;
					} else {
						cellSpacing = 0.0f;
						adjustedBorder = false;
					}
					LayoutNode scanResult = LineBuilder.layoutElement3(model,
							this.context3, this.frame, this.lineState,
							(LayoutElement) node, this.floats, this.deferredFloats,
							left, sepW, width, space,
							end, true, layoutFlags);
					float spacing = node.getSpacingBefore((byte) 1);
					space -= spacing;
					h += spacing;
					sepW += spacing;
					if (spacing <= 0.0f || space <= 0.0f || scanResult != null) {
						stop = true;
						if (scanResult != null) {
							if (scanResult == node) {
								if (node.getNext() != null) {
									node.getNext().setPrevious(null);
								}
								node.setNext(null);
							} else if (adjustedBorder) {
								pushed.setBottomEmpty(true);
								pushed.fixedRight = cellSpacing;
							}
							if (scanResult == cellNode.getFirst()) {
								if (cellNode.getNext() != null) {
									cellNode.getNext().setPrevious(null);
									cellNode.setNext(null);
								}
								// A cell dropped because nothing fit must not stay the box's last
								// item.
								if (cellNode == box.getLastItem()) {
									box.setLastItem(null);
								}
							}
							cursor2.pushBack(scanResult);
						} else if (node.getEndOffset(model) >= end) {
							currentIndex++;
						}
					}
					if (firstLine) {
						firstLine = false;
						layoutFlags = BitUtil.setIntBit(layoutFlags, 4, firstLine);
					}
					if (adjustedBorder) {
						pushed.setBottomEmpty(true);
						pushed.fixedRight = cellSpacing;
					}
					pushed = b2;
					prevNode = node;
					prevEnd = node.getEndOffset(model);
					if (prevEnd > node.getLineOffset(model)) {
						long off = prevEnd;
						cursor2.advanceTo(off);
						LayoutNode peek = cursor2.peek();
						if (peek != null) {
							((LayoutElement) peek).setCursorOffset(off, model);
							((LayoutElement) peek).setState(3);
						}
					} else if (scanResult == null) {
						LayoutNode peek = cursor2.peek();
						if (peek != null) {
							((LayoutElement) peek).setChildCount(0);
						}
					}
					if (stop) {
						break;
					}
				}
				if (h > 0.0f) {
					cellNode.setLocation(left, top);
					cellNode.setSize(width, h);
					top += h;
					totalHeight += h;
				} else {
					if (cellNode.getNext() != null) {
						cellNode.getNext().setPrevious(null);
					}
					cellNode.setNext(null);
				}
				// overflowed is set only when the queue stops inside a paragraph and the run there
				// starts before limit. Both paths return the height laid out so far.
				if (stop) {
					long offset = cursor2.getOffset();
					if (offset < model.getParagraphEnd(offset)) {
						TextRun nextRun = model.getLeafElement(offset);
						if (nextRun != null && ((RowSpanElement) nextRun).getBlockOffset(model) < limit) {
							overflowed = true;
							return totalHeight;
						}
					}
					return totalHeight;
				}
			}
			// This is reached for skipped runs and for runs laid out in full.
			currentIndex++;
		}
		return totalHeight;
	}

	/**
	 * True only if target is reached by following links from start. start itself is not counted.
	 */
	private boolean isFollowedBy(LayoutNode start, LayoutNode target) {
		for (LayoutNode node = start.getNext(); node != null; node = node.getNext()) {
			if (node == target) {
				return true;
			}
		}
		return false;
	}

	private void layoutRegion(PageNode page, int index, TextRun run, float leftMargin,
			float rightMargin) {
		// The options are saved here and restored on every exit.
		cache.copyFrom(context3.effects);
		prepareRegion(frame, 1152921504606846976L, page, page.getAnchorInfo());
		RegionNode cached = (RegionNode) nodeMap.get(run, model);
		boolean rebuild = true;
		if (cached != null) {
			SectionNode owner = (SectionNode) cached.getOwner();
			// A cached region is reused only while its owner still holds it and that owner does
			// not follow this page.
			if (owner != null && owner.getRegion() == cached && !isFollowedBy(page, owner)) {
				// The region is reused as it stands only if another page owns it, the revision
				// matches, the run is unmodified and the geometry is unchanged. Without
				// keepTogether, the region is adopted with no new layout.
				if (cached.revision == frame.writingMode && !LayoutUtils.isModified(model, run)
						&& owner != page && leftMargin == cached.getX()
						&& frame.top == cached.getY()
						&& frame.width - leftMargin - rightMargin == cached.getWidth()) {
					if (!keepTogether) {
						page.restoreRegion(true, nodeMap, model);
						page.setRegion(cached);
						context3.effects.copyFrom(cache);
						return;
					}
					page.setRegion(cached);
					rebuild = false;
				} else if (owner != page) {
					cached.stale = true;
				}
			} else {
				page.setRegion(cached);
				cached.setOwner(page);
				cached.stale = false;
				cached.revision = frame.writingMode;
			}
		} else {
			RegionNode created = (RegionNode) DrawObjectFactory.createFromType(run, (short) 8, null);
			page.setRegion(created);
			created.setOwner(page);
			nodeMap.put(run, created, model);
			created.revision = frame.writingMode;
		}
		float regionX = leftMargin;
		float regionY = frame.top;
		float regionWidth = frame.width - leftMargin - rightMargin;
		float frameHeight = frame.height;
		// Before version 15 only half the frame height is available.
		float available = context3.version < 15 ? frameHeight / 2.0f : frameHeight;
		RegionNode region = page.getRegion();
		// An existing region is reset and rebuilt in place. A map entry for a shared old run that
		// still points at it is removed.
		if (region != null && (keepTogether && !rebuild || region.getOwner() == page)) {
			region.reset();
			TextRun oldRun = region.getAnchorInfo();
			if (oldRun != null && oldRun != run && TextEditUtil.isShared(model, oldRun)
					&& nodeMap.get(oldRun, model) == region) {
				nodeMap.remove(oldRun, model);
			}
			region.setAnchorInfo(run);
			if (region.getOwner() == null) {
				region.setOwner(page);
			}
		} else {
			region = (RegionNode) DrawObjectFactory.createFromType(run, (short) 8, null);
			page.setRegion(region);
			region.setOwner(page);
		}
		LayoutNode prevNode = null;
		LayoutNode node = region.getFirst();
		long pos = run.getStartPosition(model);
		long endPos = run.getEndPosition(model);
		float usedHeight = 0.0f;
		region.setLocation(regionX, regionY);
		region.setType((short) 2);
		region.setContentWidth(regionWidth);
		float offsetX = 0.0f;
		float sepW = 0.0f;
		boolean firstLine = true;
		int layoutFlags = BitUtil.setIntBit(0, 4, firstLine);
		if (context3.version >= 15) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 3, true);
		}
		if (keepTogether) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 19, true);
		}
		if (alignRight) {
			layoutFlags = BitUtil.setIntBit(layoutFlags, 25, true);
		}
		PooledFrameBorder pushed = null;
		long limitPos = run.getEndPosition(model);
		if (!lineState.active) {
			lineState.startTime = -1L;
		}
		boolean floatMoved = false;
		int layoutVersion = context2.getLayoutVersion((CellRef) model);
		float space = layoutVersion < 15 ? frame.height / 2.0f : available;
		TextRun lastRun = null;
		while (space > 0.0f && pos < endPos) {
			TextRun current = model.getLeafElement(pos);
			// If the same run comes back, layout jumps to its end so it is not laid out twice.
			if (lastRun != null && lastRun == current) {
				pos = current.getEndPosition(model);
				current = model.getLeafElement(pos);
			}
			// skip the runs that are not laid out and remember their range
			while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3,
					frame, current)) {
				lineState.active = true;
				if (lineState.startTime == -1L) {
					lineState.startTime = current.getStartPosition(model);
				}
				lineState.endTime = current.getEndPosition(model);
				pos = current.getEndPosition(model);
				if (pos < endPos) {
					current = model.getLeafElement(pos);
					continue;
				}
				current = null;
				lineState.active = false;
				lineState.startTime = -1L;
				lineState.endTime = -1L;
				break;
			}
			if (current == null) {
				break;
			}
			node = layoutNextElement(model, region, prevNode, node, pos, current);
			// In layout version 11, layout stops at a shape whose only paragraph has an empty
			// style and whose frame lies above zero, when another node follows it.
			if (layoutVersion == 11 && node != null && node.getType() == 4) {
				LayoutNode next = node.getNext();
				TextFrame textFrame = ((ShapeNode) node).getTextFrame();
				boolean emptyFrame = false;
				if (textFrame.getParagraphCount() == 1 && textFrame.getParagraph(0) != null
						&& textFrame.getParagraph(0).getStyle().isEmpty()) {
					emptyFrame = true;
				}
				if (emptyFrame && next != null && textFrame.getBounds().getY() < 0.0f) {
					break;
				}
			}
			node.setEnabled(false);
			this.layoutCell((FtRangeAttr) current, this.lineState);
			PreviewController.setPreviewTarget((LayoutElement) node, this.model);
			PreviewController.applyArrowhead(((LayoutElement) node).drawContext,
					this.context3, this.lineState);
			// A rounded state is laid out with unlimited space, and no border or height accounting
			// is done.
			if (lineState.rounded) {
				LineBuilder.layoutElement3(model, this.context3, this.frame, this.lineState,
						(LayoutElement) node, this.floats, this.deferredFloats,
						offsetX, sepW, regionWidth, Float.MAX_VALUE, limitPos, true, layoutFlags);
			} else {
				PooledFrameBorder b2 = LineBuilder.createTexturePaint(
						prevNode, (LayoutElement) node, this.frame, this.lineState,
						(short) 2);
				float cellSpacing;
				boolean adjustedBorder;
				if (pushed == null && b2 != null && b2.alignment == 0) {
					pushed = (PooledFrameBorder) ((LayoutElement) prevNode).getBorder();
					sepW += b2.fixedLeft;
					space -= b2.fixedLeft;
					usedHeight += b2.fixedLeft;
					cellSpacing = b2.fixedLeft;
					adjustedBorder = true;
				} else if (pushed != null && b2 != null && pushed.locked) {
					float rightW = pushed.fixedRight + pushed.getBottomSize();
					sepW -= rightW;
					space += rightW;
					usedHeight -= rightW;
					cellSpacing = 0.0f;
					if (b2.alignment == 0) {
						sepW += b2.fixedLeft;
						space -= b2.fixedLeft;
						usedHeight += b2.fixedLeft;
						cellSpacing = b2.fixedLeft;
					}
					adjustedBorder = true;
				} else {
					cellSpacing = 0.0f;
					adjustedBorder = false;
				}
				LayoutNode scanResult = LineBuilder.layoutElement3(model,
						this.context3, this.frame, this.lineState,
						(LayoutElement) node, this.floats, this.deferredFloats,
						offsetX, sepW, regionWidth, space, limitPos, true, layoutFlags);
				float spacing = node.getSpacingBefore((byte) 1);
				LayoutNode first = node.getFirst();
				boolean doubled = false;
				// a lone anchored object may be moved down once when it does not fit
				if (!floatMoved && first != null && first.getChildCount() == 1
						&& first.getFirst() instanceof AnchoredNode) {
					FloatPlacement placement = FloatPlacer.place(model, node, 0, offsetX, sepW,
							node.getWidth(), node.getHeight(), floats);
					if (placement != null && usedHeight + spacing * 2.0f > frame.height) {
						floatMoved = true;
						doubled = true;
						node.setLocation(node.getX(), node.getY() + spacing);
						placement.apply();
					}
				}
				LayoutNode last = node.getLast();
				// Before version 15, a trailing child that ends before its line offset is cut off
				// and its spacing is left out.
				if (layoutVersion < 15 && scanResult != null && scanResult.getType() == 4
						&& last != null && last.getEndOffset(model) < last.getLineOffset(model)) {
					spacing -= last.getSpacingBefore((byte) 1);
					usedHeight += floatMoved ? 0.0f : spacing;
					sepW += doubled ? spacing * 2.0f : spacing;
					space -= spacing;
					node.truncateAt(last, true);
				} else {
					usedHeight += floatMoved ? 0.0f : spacing;
					sepW += doubled ? spacing * 2.0f : spacing;
					space -= spacing;
				}
				// If a later node did not fit, layout resumes after this node. If this node did
				// not fit, its spacing is taken back. In both cases, the region is cut at node
				// below.
				if (scanResult != null) {
					if (scanResult != node) {
						node = node.getNext();
						if (adjustedBorder) {
							pushed.setBottomEmpty(true);
							pushed.fixedRight = cellSpacing;
						}
						break;
					}
					usedHeight -= spacing;
					break;
				}
				if (adjustedBorder) {
					pushed.setBottomEmpty(true);
					pushed.fixedRight = cellSpacing;
				}
				pushed = b2;
				if (firstLine) {
					firstLine = false;
					layoutFlags = BitUtil.setIntBit(layoutFlags, 4, firstLine);
				}
			}
			pos = node.getEndOffset(model);
			prevNode = node;
			node = node.getNext();
			lastRun = current;
			// A kind 4 node with a pending page break uses up the flag and ends the region.
			if (prevNode.getType() == 4 && frame.pageBreakPending) {
				frame.pageBreakPending = false;
				break;
			}
		}
		// Nodes left over from an earlier layout, past the last node laid out, are removed.
		if (node != null) {
			region.truncateAt(node, true);
		}
		region.setSize(regionWidth, usedHeight);
		region.setBreakable(!TextEditUtil.isUnbreakable(model, run));
		context3.effects.copyFrom(cache);
	}

    /**
     * Lays out one run as a band on the cell's right border. A band from an earlier pass is reused
     * when it still fits, and context3.effects is always restored before returning.
     */
    private void placeItem(CellBorder cell, int index, TextRun run,
            float startInset, float endInset) {
        this.cache.copyFrom(this.context3.effects);
        applyStyle(this.frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand band = (ItemBand) this.nodeMap.create(run, this.model);
        boolean remapNeeded = true;
        if (band != null) {
            float calcLineHeight = this.frame.hangIndent - (band.getHeight() + this.frame.lineGap);
            Anchor prevFill = (Anchor) band.getParent();
            // Reuse only when the band sits exactly where this pass would place it: same writing
            // mode, same x, same y and same width. The y value comes from the same formula as the
            // final placement below.
            if (prevFill != null && prevFill.getBand() == band && !isAncestor(cell, prevFill)) {
                // An unchanged band from an earlier pass can be reused as it is
                if (band.writingMode == this.frame.writingMode
                        && !LayoutUtils.hasDefaultMarker(this.model, run)
                        && prevFill != cell
                        && startInset == band.getX2()
                        && calcLineHeight == band.getY2()
                        && (this.frame.firstIndent - startInset) - endInset == band.getWidth5()) {
                    // Without keepTogether the reused band is final and the method returns here,
                    // so effects must be restored on this path too. With keepTogether it is
                    // attached but laid out again.
                    if (!this.keepTogether) {
                        cell.relayout(false, this.nodeMap, this.model);
                        cell.setRightBorder(band);
                        this.context3.effects.copyFrom(this.cache);
                        return;
                    }
                    cell.setRightBorder(band);
                    remapNeeded = false;
                } else if (prevFill != cell) {
                    band.stale = true;
                }
            } else {
                cell.setRightBorder(band);
                band.setParent(cell);
                band.stale = false;
                band.writingMode = this.frame.writingMode;
            }
        } else {
            ItemBand ib = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(ib);
            ib.setParent(cell);
            this.nodeMap.insert(run, ib, this.model);
            ib.writingMode = this.frame.writingMode;
        }
        float startX = startInset;
        float tabOffset = this.frame.hangIndent;
        // Below level 15 only half of hangIndent is available for the loop.
        float spaceLeft = this.context3.level < 15 ? tabOffset / 2.0f : tabOffset;
        // Equals the width used in the reuse check. For example, firstIndent 100, startInset 10,
        // endInset 5 gives 85.
        float itemHeight = (this.frame.firstIndent - startInset) - endInset;
        ItemBand ib2 = cell.getRightBorder();
        // Parses as null OR ((not keepTogether OR remapNeeded) AND parent is another cell). A
        // reused keepTogether band is never replaced here.
        if (ib2 == null || (!this.keepTogether || remapNeeded) && ib2.getParent() != cell) {
            ib2 = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(ib2);
            ib2.setParent(cell);
        } else {
            ib2.reset();
            TextRun cur = ib2.getModel();
            // Before this band is taken over for run, the run it held is remapped if it is still
            // in the model and still maps to this band.
            if (cur != null && cur != run && TextEditUtil.containsRun(this.model, cur)
                    && this.nodeMap.create(cur, this.model) == ib2) {
                this.nodeMap.build(cur, this.model);
            }
            ib2.setModel(run);
            if (ib2.getParent() == null) {
                ib2.setParent(cell);
            }
        }
        LayoutNode prevNode = null;
        LayoutNode curNode = ib2.getFirstChild();
        long runOffset = run.getStart(this.model);
        long rangeEnd = run.getEnd(this.model);
        ib2.setDirectionValue((short) 2);
        ib2.setHeight(itemHeight);
        float accumHeight = 0.0f;
        float accumTop = 0.0f;
        float accumLeft = 0.0f;
        boolean firstLine = true;
        // Bit 4 marks the first line and is cleared after the first fully laid element. Bits 3, 19
        // and 25 follow level, keepTogether and alignRight.
        int vertAlignFlag = BitUtil.setIntBit(0, 4, firstLine);
        if (this.context3.level >= 15) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 3, true);
        }
        if (this.keepTogether) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 19, true);
        }
        if (this.alignRight) {
            vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 25, true);
        }
        PooledFrameBorder activeTabBorder = null;
        long rangeStart = run.getEnd(this.model);
        // A skip range still open from an earlier call keeps its start.
        if (!this.lineState.active) {
            this.lineState.startTime = -1L;
        }
        boolean subsequentLayout = false;
        TextRun lastProcessedRun = null;
        boolean atas = false;
        while (spaceLeft > 0.0f && runOffset < rangeEnd) {
            ib2.setPosition(startX, (this.frame.hangIndent - this.frame.lineGap) - accumHeight);
            TextRun currentRun = this.model.getLeafElement(runOffset);
            // The previous node ended inside the same run, so resume after that run.
            if (lastProcessedRun != null && lastProcessedRun == currentRun) {
                runOffset = currentRun.getEnd(this.model);
                currentRun = this.model.getLeafElement(runOffset);
            }
            // Pass over runs that need no layout here, remembering the range passed over
            while (currentRun != null && LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, currentRun)) {
                this.lineState.active = true;
                if (this.lineState.startTime == -1) {
                    this.lineState.startTime = currentRun.getStart(this.model);
                }
                this.lineState.endTime = currentRun.getEnd(this.model);
                runOffset = currentRun.getEnd(this.model);
                // Reaching the range end while skipping closes the skip state with -1 markers.
                if (runOffset < rangeEnd) {
                    currentRun = this.model.getLeafElement(runOffset);
                } else {
                    currentRun = null;
                    this.lineState.active = false;
                    this.lineState.startTime = -1L;
                    this.lineState.endTime = -1L;
                    break;
                }
            }
            if (currentRun == null) {
                break;
            }
            curNode = resolveNode(this.model, ib2, prevNode, curNode, runOffset, currentRun);
            curNode.setEnabled(false);
            layoutCell((FtRangeAttr) currentRun, this.lineState);
            PreviewController.setPreviewTarget((LayoutElement) curNode, this.model);
            PreviewController.applyArrowhead(((LayoutElement) curNode).drawContext, this.context3, this.lineState);
            // Rounded runs are laid out with unlimited space and do not add to the height. Below
            // level 15 they enable the overflow break below.
            if (this.lineState.rounded) {
                FlowPainter.layoutElement3(this.model, this.context3, this.frame, this.lineState, (LayoutElement) curNode, this.floats, this.deferredFloats, accumLeft, accumTop, itemHeight, Float.MAX_VALUE, rangeStart, true, vertAlignFlag);
                if (this.model.getSettings().levelOf((CellRef) this.model) < 15) {
                    atas = true;
                }
            } else {
                PooledFrameBorder currentTabBorder = FlowPainter.createElement(prevNode, (LayoutElement) curNode, this.frame, this.lineState, (short) 2);
                float tabAdvance = 0.0f;
                boolean justCreatedBorder = false;
                // An alignment-0 tab border takes fixedLeft from the remaining space and adds it
                // to both offsets. That amount is written back as fixedRight once the border is
                // closed.
                if (activeTabBorder == null && currentTabBorder != null && currentTabBorder.alignment == 0) {
                    activeTabBorder = ((LayoutElement) prevNode).initBorderDecor();
                    tabAdvance = currentTabBorder.fixedLeft;
                    spaceLeft -= currentTabBorder.fixedLeft;
                    justCreatedBorder = true;
                    accumTop += currentTabBorder.fixedLeft;
                    accumHeight += currentTabBorder.fixedLeft;
                } else if (activeTabBorder != null && currentTabBorder != null && activeTabBorder.locked) {
                    float borderBottom = activeTabBorder.fixedRight + activeTabBorder.getBottomSize();
                    accumTop -= borderBottom;
                    spaceLeft += borderBottom;
                    accumHeight -= borderBottom;
                    tabAdvance = 0.0f;
                    justCreatedBorder = true;
                    if (currentTabBorder.alignment == 0) {
                        accumTop += currentTabBorder.fixedLeft;
                        spaceLeft -= currentTabBorder.fixedLeft;
                        accumHeight += currentTabBorder.fixedLeft;
                        tabAdvance = currentTabBorder.fixedLeft;
                    }
                }
                LayoutNode lastLaidNode = FlowPainter.layoutElement3(this.model, this.context3, this.frame, this.lineState, (LayoutElement) curNode, this.floats, this.deferredFloats, accumLeft, accumTop, itemHeight, spaceLeft, rangeStart, true, vertAlignFlag);
                float advance = curNode.getSpacingBefore((byte) 1);
                LayoutNode firstChild = curNode.getFirstChild();
                boolean forceBreak = false;
                if (!subsequentLayout && firstChild != null && firstChild.getOrder() == 1 && (firstChild.getFirstChild() instanceof TextObject2)) {
                    LinkedBounds buffer = FlowUtil.computeWrapLine(this.model, curNode, 0, accumLeft, accumTop, curNode.getWidth(), curNode.getHeight(), this.floats);
                    // A wrap line near the bottom (height plus two advances past hangIndent)
                    // pushes the node down by one advance, and subsequentLayout stays set from
                    // here on.
                    if (buffer != null && accumHeight + advance * 2.0f > this.frame.hangIndent) {
                        subsequentLayout = true;
                        forceBreak = true;
                        curNode.setPosition(curNode.getX(), curNode.getY() + advance);
                        buffer.reset();
                    }
                }
                if (atas && spaceLeft - advance < 0.0f) {
                    subsequentLayout = true;
                    forceBreak = true;
                    curNode.setPosition(curNode.getX(), curNode.getY() + advance);
                }
                // After the wrap move, height stops growing for the rest of the run. A forced
                // break moves the top by two advances, for example advance 12 adds 24, because the
                // node itself was pushed down by one.
                accumHeight += subsequentLayout ? 0.0f : advance;
                accumTop += forceBreak ? 2.0f * advance : advance;
                spaceLeft -= advance;
                // A non-null result means layout stopped early. If it stopped on a later node,
                // curNode moves past it so it is kept. If it stopped on curNode itself, that
                // node's advance is taken back and the node is dropped below.
                if (lastLaidNode != null) {
                    if (lastLaidNode != curNode) {
                        curNode = curNode.getNext();
                        if (justCreatedBorder) {
                            activeTabBorder.setBottomEmpty(true);
                            activeTabBorder.fixedRight = tabAdvance;
                            break;
                        }
                        break;
                    }
                    accumHeight -= advance;
                    break;
                }
                if (justCreatedBorder) {
                    activeTabBorder.setBottomEmpty(true);
                    activeTabBorder.fixedRight = tabAdvance;
                }
                activeTabBorder = currentTabBorder;
                if (firstLine) {
                    firstLine = false;
                    vertAlignFlag = BitUtil.setIntBit(vertAlignFlag, 4, firstLine);
                }
            }
            runOffset = curNode.getEndOffset(this.model);
            prevNode = curNode;
            curNode = curNode.getNext();
            lastProcessedRun = currentRun;
        }
        // Drop the children that were not laid out in this pass
        if (curNode != null) {
            ib2.removeChild(curNode, true);
        }
        float totalHeight = this.frame.lineGap + accumHeight;
        // This places the band bottom at hangIndent - lineGap - accumHeight. For example, 200 - 10
        // - 50 puts it at 140.
        ib2.setPosition(startX, this.frame.hangIndent - totalHeight);
        ib2.setSize(itemHeight, accumHeight);
        // Marked runs keep their layout but are hidden.
        ib2.setVisibleFlag(!TextEditUtil.isRunMarked(this.model, run));
        this.context3.effects.copyFrom(this.cache);
    }

    protected long endLimit;

    // Lays out as many nodes as fit into the given parent; returns the node that starts the next line, or null.
    private LayoutNode fillLine(float startX, float startY, float width, float height,
                                ActionTarget outParent,
                                float lineAlignPos, float lineLeftOffset,
                                byte firstLineFlag, boolean hyphenDetected,
                                int splitFlags,
                                float flagArg) {
        if (width <= 0.0F) {
            width = 1.0F;
        }
        outParent.reset();
        outParent.setAlignPos(lineAlignPos);
        outParent.setLeftOffset(lineLeftOffset);
        outParent.setBounds(startX, startY, width, height);
        outParent.setKind((short) 1);
        outParent.setFirstLineFlag(firstLineFlag);
        LayoutNode retNode = null;
        boolean curFlagHyp = true;
        boolean firstInLine = hyphenDetected;
        float availableWidth = width;
        int finishFlag = 1;
        if (pendingItems != null) {
            float pendingWidth = layoutPendingFloats(outParent, width, height, curFlagHyp);
            if (pendingItems != null) {
                return null;
            }
            if (pendingWidth != 0.0F) {
                firstInLine = false;
                width = width - pendingWidth - LayoutUtils.defaultFontSizePx;
                curFlagHyp = false;
            }
        }
        LayoutNode curNode = cursor2.nextNode();
        int flags = BitUtil.setIntBit(splitFlags, 0, true);
        flags = BitUtil.setIntBit(flags, 1, true);
        flags = BitUtil.setIntBit(flags, 6, true);
        flags = BitUtil.setIntBit(flags, 3, true);
        LayoutNode preNode = null;

        if (curNode == null || context3.lineCount == 0 && overflowed) {
            lineCount = model.getNoteCount();
            float notesWidth = 0.0F;
            if (lineCount > 0 && altCursor.size() > 0) {
                notesWidth = layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                outParent.commitNotes();
            }
            if (curNode == null) {
                return null;
            }
            if (notesWidth != 0.0F) {
                cursor2.pushBack(curNode);
                if (!overflowed && curNode != null && curNode.getStartOffset(model) >= limit) {
                    baseRun = model.getElementAt(limit);
                }
                return null;
            }
        }
        long startPos = curNode.getStartOffset(model);
        long endPos = curNode.getEndOffset(model);
        long frameStart = frame.timeA;
        long frameEnd = frame.timeB;

        if (frameEnd != 0L && startPos >= frameEnd && !curNode.isVisibleFlag()) {
            cursor2.pushBack(curNode);
            return null;
        }
        if (frameStart > startPos && endPos > frameStart) {
            TextRun anchorRun = curNode.getAnchorInfo();
            LayoutElement splitNode = (LayoutElement) DrawObjectFactory.createDefault(context2, anchorRun, model);
            splitNode.setCursorOffset(frameStart, model);
			((LayoutElement) curNode).setRangeOffset(frameStart);
			((LayoutElement) curNode).setLinkedNode(splitNode);
            splitNode.setVisibleFlag(true);
            curNode = splitNode;
            startPos = frameStart;
        }
        if (!firstInLine && anchorOffset > 0L && startPos >= breakLimit) {
            cursor2.pushBack(curNode);
            return null;
        }

        curNode.setParent(outParent);

        if (startPos >= limit) {
            baseRun = model.getElementAt(limit);
            cursor2.pushBack(curNode);
            return null;
        }
        HashMap floatOffsets = null;
        curNode.setPrevious(null);
        float contentTop = outParent.getContentTop();
        float curY = contentTop;
        outParent.setTop(flagArg - curY);
        float offsetX = 0.0F;
        float usedHeight = 0.0F;
        int lineFlags = BitUtil.setIntBit(flags, 4, firstInLine);
        PooledFrameBorder prevBorder = null;
        int overflowFlag = 0;
        long firstParaStart = model.getParagraphStart(0L);

        if (!lineState.active) {
            lineState.startTime = -1L;
        }

        while (width > 0.0F && curNode != null) {
            TextRun run = curNode.getAnchorInfo();
            long runStart = curNode.getStartOffset(model);
            // Skip over runs that are not laid out, remembering the hidden range
            while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, run)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = run.getStartOffset(model);
                }
                lineState.endTime = run.getEndOffset(model);
                curNode.setCollapsed(true);
                curNode = cursor2.nextNode();
                if (curNode == null) {
                    lineState.active = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                    break;
                }
                ((LayoutElement) curNode).setChildCount(0);
                startPos = curNode.getStartOffset(model);
                if (anchorOffset <= 0L || startPos <= breakLimit) {
                    run = curNode.getAnchorInfo();
                    continue;
                }
                cursor2.pushBack(curNode);
                lineState.active = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }
            if (curNode == null) {
                startPos = limit;
                if (allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(model, runStart, (int) (limit - runStart))) {
                    pendingIndex = 0;
                    pendingItems = FlowPainter.getRunsInRange(model, runStart, limit);
                    if (pendingItems != null && pendingItems.length > 0) {
                        cursor2.seekTo(pendingItems[0].getStartOffset(model));
                        layoutPendingFloats(outParent, width, height, firstInLine);
                    }
                }
            } else {
                float floatsWidth = 0.0F;
                if (curNode.getType() != 3 && !curNode.isEmptyElement()) {
                    long nodeStart = curNode.getStartOffset(model);
                    if (allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(model, runStart, (int) (nodeStart - runStart))) {
                        pendingIndex = 0;
                        pendingItems = FlowPainter.getRunsInRange(model, runStart, nodeStart);
                        if (pendingItems != null && pendingItems.length > 0) {
                            cursor2.seekTo(pendingItems[0].getStartOffset(model));
                            floatsWidth = layoutPendingFloats(outParent, width, height, curFlagHyp);
                        }
                        width -= floatsWidth;
                        if (floatsWidth != 0.0F && curFlagHyp) {
                            width -= LayoutUtils.defaultFontSizePx;
                            curFlagHyp = false;
                            if (firstInLine) {
                                firstInLine = false;
                                lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                            }
                        }
                        runStart = nodeStart;
                    }
                }
                if (preNode != null && context2.isPageBreakStyle(curNode.getAnchorInfo().getCachedAttr())
                        && LayoutUtils.findCharTypeAt(model, context2, context3, frame, curNode) != 3) {
                    retNode = curNode;
                    stopped = true;
                    break;
                }
                curNode.setCollapsed(false);
                curNode.setNext(null);
                curNode.setNext(null);
                if (preNode == null) {
                    outParent.appendChild(curNode);
                } else {
                    curNode.setParent(outParent);
                    curNode.setPrevious(preNode);
                    preNode.setNext(curNode);
                }
                if (curNode.getType() == 4) {
                    TextFlowEditor frameModel = ((ShapeNode) curNode).getFrame();
                    if (frameModel != null && !frameModel.isGrouped()) {
                        frameModel.updateLayout(model);
                    }
                }
                layoutCell((FtRangeAttr) run, lineState);
                long nodeEndOffset = curNode.getEndOffset(model);
                PreviewController.setPreviewTarget((LayoutElement) curNode, model);
                PreviewController.applyArrowhead(((LayoutElement) curNode).drawContext, context3, lineState);
                lineFlags = BitUtil.setIntBit(lineFlags, 2, nodeEndOffset <= anchorOffset);
                if (lineState.rounded) {
                    retNode = curNode.getNext();
                    if (anchorOffset != 0L && nodeEndOffset <= anchorOffset) {
                        if (floats.contains(curNode)) {
                            FlowUtil.updatePosition(outParent.getItems(), (ItemNode) curNode);
                        }
                    } else {
                        retNode = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) curNode, floats, deferredFloats, curY, offsetX, width, height, firstParaStart, true, lineFlags);
                    }
                    lastEnd = curNode.getEndOffset(model);
                    if (retNode != curNode && allowSplit) {
                        long nodeStart = curNode.getStartOffset(model);
                        long nodeEnd = curNode.getEndOffset(model);
                        if (hasFloatsIn(curNode, runStart, nodeEnd)) {
                            float floatHeight = layoutFloatsInNode(outParent, curNode, width, height, curFlagHyp, lineState.rtl, runStart, firstInLine);
                            if (nodeStart == lastEnd) {
                                curNode.setVisibleFlag(true);
                                retNode = curNode;
                            } else if (nodeEnd != lastEnd) {
                                LayoutElement nextElement = (LayoutElement) curNode.getNext();
                                if (nextElement != null) {
                                    nextElement.setVisibleFlag(true);
                                    retNode = nextElement;
                                }
                                curNode.setNext(null);
                            }
                            width -= floatHeight;
                            if (floatHeight != 0.0F && curFlagHyp) {
                                width -= LayoutUtils.defaultFontSizePx;
                                curFlagHyp = false;
                            }
                        }
                    }
                    if (deferredFloats.size() > 0) {
                        anchorOffset = lastEnd;
                        return null;
                    }
                    if (retNode != null) {
                        if (retNode == curNode) {
                            if (curNode.getPrevious() != null) {
                                curNode.getPrevious().setNext(null);
                            }
                            curNode.setPrevious(null);
                            if (curNode == outParent.getLastChild()) {
                                outParent.setLastChild(null);
                            }
                        }
                        retNode.setVisibleFlag(true);
                        break;
                    }
                    if (pendingItems != null) {
                        break;
                    }
                    stopped = frame.timeB != 0L && lastEnd >= frame.timeB;
                    if (stopped) {
                        startPos = lastEnd;
                        break;
                    }
                    preNode = curNode;
                    curNode = cursor2.nextNode();
                    if (curNode != preNode && curNode != null) {
                        ((LayoutElement) curNode).setChildCount(0);
                        curNode.setPrevious(null);
                        if (deferredFloats.size() > 0) {
                            anchorOffset = lastEnd;
                            return null;
                        }
                        if (firstInLine) {
                            firstInLine = false;
                            lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                        }
                        continue;
                    }
                    preNode.setNext(null);
                    retNode = null;
                    break;
                }
                int charType = LayoutUtils.findCharTypeAt(model, context2, context3, frame, curNode);
                if (charType != 0 && !firstInLine) {
                    firstInLine = true;
                    if (charType == 3 && frame.layoutMode > 1) {
                        long lastPos = curNode.getEndOffset(model);
                        if (model.getParagraphStart(lastPos) == lastPos) {
                            lastPos -= 1L;
                        }
                        TextRun lastRun = TextEditUtil.getRunAt(model, lastPos);
                        if (context2.getColumnBreakMode(lastRun) == 1) {
                            firstInLine = false;
                        }
                    }
                    lineFlags = BitUtil.setIntBit(lineFlags, 4, firstInLine);
                }
                PooledFrameBorder border = FlowPainter.resolveBorder(preNode, (LayoutElement) curNode, frame, lineState, (short) 1, true);
                float borderWidth;
                int borderAdjusted;
                if (prevBorder == null && border != null && border.borderType == 3) {
                    prevBorder = (PooledFrameBorder) ((LayoutElement) preNode).getBorder();
                    curY += border.borderWidth;
                    width -= border.borderWidth;
                    availableWidth -= border.borderWidth;
                    usedHeight += border.borderWidth;
                    borderWidth = border.borderWidth;
                    borderAdjusted = 1;
                } else if (prevBorder != null && border != null && prevBorder.merged) {
                    float prevBorderWidth = prevBorder.spacing + prevBorder.getLineWidth();
                    curY -= prevBorderWidth;
                    width += prevBorderWidth;
                    availableWidth += prevBorderWidth;
                    usedHeight -= prevBorderWidth;
                    borderWidth = 0.0F;
                    if (border.borderType == 3) {
                        curY += border.borderWidth;
                        width -= border.borderWidth;
                        availableWidth -= border.borderWidth;
                        usedHeight += border.borderWidth;
                        borderWidth = border.borderWidth;
                    }
                    borderAdjusted = 1;
                } else {
                    borderWidth = 0.0F;
                    borderAdjusted = 0;
                }
                retNode = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) curNode, floats, deferredFloats, curY, offsetX, width, height, firstParaStart, true, lineFlags);
                usedHeight += curNode.getExtent((byte) 0);
                lastEnd = curNode.getEndOffset(model);
                float extent = curNode.getExtent((byte) 0);
                boolean keepLines = lineState.keepLines;
                boolean keepWithNext = charType == 0 && lineState.keepLines && curNode.getNext() != null && curNode.getPrevious() != null;
                if (keepWithNext) {
                    char lastChar = ((LayoutElement) curNode).lastCharAt();
                    keepWithNext = lastChar != '\u000e' && lastChar != '\u000f';
                }
                if (retNode != curNode && !keepWithNext && extent > 0.0F && allowSplit) {
                    long nodeStart = curNode.getStartOffset(model);
                    long nodeEnd = curNode.getEndOffset(model);
                    if (hasFloatsIn(curNode, runStart, nodeEnd)) {
                        float floatHeight = layoutFloatsInNode(outParent, curNode, width, height, curFlagHyp, lineState.rtl, runStart, firstInLine);
                        if (nodeStart == lastEnd) {
                            curNode.setVisibleFlag(true);
                            retNode = curNode;
                            keepWithNext = keepLines;
                        } else if (nodeEnd != lastEnd) {
                            if (keepLines && curNode.getPrevious() != null) {
                                keepWithNext = true;
                            } else {
                                keepWithNext = false;
                                LayoutElement nextElement = (LayoutElement) curNode.getNext();
                                if (nextElement != null) {
                                    nextElement.setVisibleFlag(true);
                                    retNode = nextElement;
                                }
                                curNode.setNext(null);
                                if (border != null) {
                                    border.setConsumed(true);
                                    border.spacing = 0.0F;
                                }
                            }
                        }
                        width -= floatHeight;
                        if (floatHeight != 0.0F && curFlagHyp) {
                            width -= LayoutUtils.defaultFontSizePx;
                            curFlagHyp = false;
                        }
                        float baseHeight = usedHeight - extent;
                        extent = curNode.getExtent((byte) 0);
                        usedHeight = baseHeight + extent;
                    }
                }
                startPos = curNode.getEndOffset(model);
                if (deferredFloats.size() > 0) {
                    anchorOffset = startPos;
                    return null;
                }
                if (keepWithNext) {
                    retNode = curNode;
                    extent = 0.0F;
                    pendingItems = null;
                    pendingIndex = 0;
                    outParent.markRange(model, curNode.getStartOffset(model), curNode.getEndOffset(model));
                }
                width -= extent;
                availableWidth -= extent;
                stopped = frame.timeB != 0L && startPos >= frame.timeB
                        || ((LayoutElement) curNode).lastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 1L), run, context3, false)
                        || ((LayoutElement) curNode).secondLastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 2L), run, context3, false)
                        || ((LayoutElement) curNode).thirdLastCharAt() == '\u000f' && !context2.isBreakChar(model.getCharAt(startPos - 3L), run, context3, false);
                if (extent <= 0.0F || width < 0.0F || retNode != null || availableWidth < 0.0F) {
                    if (retNode == curNode) {
                        if (curNode.getPrevious() != null) {
                            curNode.getPrevious().setNext(null);
                        }
                        curNode.setPrevious(null);
                        if (curNode instanceof FlowItem && ((FlowItem) curNode).getType() == 25 && ((FlowItem) curNode).getAnchorRef() != null
                                && ((FlowItem) curNode).getAnchorRef().getPageIndex() >= 0) {
                            if (curNode == outParent.getLastChild()) {
                                retNode = null;
                            }
                        } else if (curNode == outParent.getLastChild()) {
                            outParent.setLastChild(null);
                        }
                    }
                    if (extent <= 0.0F || retNode == curNode) {
                        break;
                    }
                    overflowFlag = 1;
                }
                float oldTop = curNode.getY();
                curNode.setTop(contentTop - usedHeight + curNode.getTopInset() + (border != null ? border.getLineWidth() + border.spacing : 0.0F));
                long rangeStart = Math.max(startPos, frame.contentStart);
                startPos = curNode.getEndOffset(model);
                long limitOffset = curNode.getLimitOffset(model);
                if (!BitUtil.hasIntBit(lineFlags, 8) && !BitUtil.hasIntBit(lineFlags, 2)) {
                    if (deferredFloats != null && deferredFloats.size() > 0 && rangeStart < startPos) {
                        FlowUtil.collectDeferred(model, null, curNode, rangeStart, startPos, deferredFloats, floats, false);
                    }
                    if (floats.size() > 0) {
                        if (floatOffsets != null) {
                            floatOffsets.clear();
                        }
                        Iterator iterator = floats.iterator();
                        long nodeStart = curNode.getStartOffset(model);
                        long nodeEnd = curNode.getEndOffset(model);
                        while (iterator.hasNext()) {
                            ItemNode item = (ItemNode) iterator.next();
                            long itemStart = item.getStartOffset(model);
                            if (nodeStart <= itemStart && itemStart < nodeEnd) {
                                if (floatOffsets == null) {
                                    floatOffsets = new HashMap<>();
                                }
                                if (!floatOffsets.containsKey(curNode)) {
                                    floatOffsets.put(curNode, new Point2D.Float(curNode.getY() + curNode.getExtent((byte) 0) - oldTop, 0.0F));
                                }
                                FlowUtil.placeFloat(model, cursor2.getPlacedItems(), 6, curNode, nodeStart, nodeEnd, item, floatOffsets);
                            }
                        }
                        if (floatOffsets != null) {
                            floatOffsets.clear();
                        }
                    }
                    if (rangeStart < startPos && deferredFloats != null && floats != null && (deferredFloats.size() > 0 || floats.size() > 0)) {
                        FlowUtil.adjustFloats(model, curNode, rangeStart, startPos, floats, deferredFloats);
                    }
                }
                if (deferredFloats.size() > 0) {
                    anchorOffset = startPos;
                    return null;
                }
                if (firstInLine) {
                    firstInLine = false;
                    lineFlags = BitUtil.setIntBit(lineFlags, 4, false);
                }
                curY -= extent;
                if (border != null && retNode != null) {
                    border.setConsumed(true);
                }
                if (borderAdjusted != 0) {
                    prevBorder.setConsumed(true);
                    prevBorder.spacing = borderWidth;
                }
                preNode = curNode;
                prevBorder = border;
                if (startPos > limitOffset) {
                    long splitPos = startPos;
                    cursor2.splitAt(splitPos);
                    curNode = cursor2.currentNode();
                    if (curNode != null) {
                        ((LayoutElement) curNode).setCursorOffset(splitPos, model);
                        ((LayoutElement) curNode).setStartMode(3);
                    }
                } else if (anchorOffset > 0L && startPos >= breakLimit) {
                    if (breakLimit < limit) {
                        break;
                    }
                } else if (retNode == null) {
                    curNode = cursor2.currentNode();
                    if (curNode != null) {
                        ((LayoutElement) curNode).setChildCount(0);
                    }
                }
            }
            if (pendingItems != null) {
                break;
            }
            if (startPos >= limit && retNode == null) {
                finishFlag = 0;
                if (this.blockRegion != null && cursor2.isFinished() || startPos >= endLimit && altCursor != null && !cursor2.hasPending()) {
                    break;
                }
                if (context3.lineCount == 0) {
                    lineCount = model.getNoteCount();
                    if (lineCount > 0 && altCursor.size() > 0) {
                        layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                        outParent.commitNotes();
                    }
                }
                if (!overflowed) {
                    if (limit >= endLimit) {
                        baseRun = null;
                        break;
                    }
                    baseRun = model.getElementAt(limit);
                    baseRun = normalizeRun(baseRun, null);
                    baseRun = advanceRun(baseRun, startPos);
                }
                break;
            }
            if (stopped || overflowFlag != 0) {
                break;
            }
            if (width > 0.0F) {
                curNode = cursor2.nextNode();
                if (curNode != preNode && curNode != null) {
                    continue;
                }
                preNode.setNext(null);
                retNode = null;
                break;
            }
        }

        if (retNode != null) {
            if (!stopped || frame.timeB == 0L || startPos < frame.timeB) {
                retNode.setVisibleFlag(true);
            }
            cursor2.pushBack(retNode);
        }
        if (finishFlag != 0 && !stopped) {
            finishLine(outParent, preNode);
        }
        boolean cursorDone = cursor2.isComplete();
        if (cursorDone && this.blockRegion != null) {
            cursorDone = cursor2.isAtEnd();
        }
        if (cursorDone && !overflowed) {
            lineCount = model.getNoteCount();
            if (lineCount > 0 && altCursor.size() > 0) {
                layoutLine(outParent, availableWidth - LayoutUtils.defaultFontSizePx, 0.0F, width - LayoutUtils.defaultFontSizePx, height);
                outParent.commitNotes();
            }
        }
		if (retNode == null) {
			lineState.active = false;
			lineState.startTime = -1L;
			lineState.endTime = -1L;
        }
		return retNode;
    }

	// Fills one line of the box with the queued nodes; returns the node at which the line breaks, or null.
	private LayoutNode layoutLine2(float xOffset, float xShift, float availWidth, float availHeight, LayoutBox box, float scaleX, float scaleY, byte tabAlign, boolean centerMode, int wrapFlags)
	{
		if(availWidth <= 0.0F)
		{
			availWidth = 1.0F;
		}

		box.reset();
		box.setTopInset(scaleX);
		box.setBottomInset(scaleY);
		box.setBounds(xOffset, xShift, availWidth, availHeight);
		box.setAlignment((short)0);
		box.setTabAlign(tabAlign);
		LayoutNode breakNode = null;
		boolean leadGap = true;
		boolean firstLine = centerMode;
		int finishLine = 1;
		if(this.pendingItems != null)
		{
			float pendingWidth = this.layoutPending(box, availWidth, availHeight, leadGap);
			if(this.pendingItems != null)
			{
				return null;
			}

			if(pendingWidth != 0.0F)
			{
				firstLine = false;
				availWidth = availWidth - pendingWidth - LayoutUtils.defaultFontSizePx;
				leadGap = false;
			}
		}

		LayoutNode node = this.cursor2.nextNode();
		int flags = BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(wrapFlags, 0, true), 1, true), 6,
				true), 3, true);
		LayoutNode prevNode = null;
		if(node == null || this.context3.lineCount == 0 && this.overflowed)
		{
			this.lineCount = this.model.countLines();
			float floatWidth = 0.0F;
			if(this.lineCount > 0 && this.altCursor.size() > 0)
			{
				floatWidth = this.layoutRun(box, LayoutUtils.defaultFontSizePx, 0.0F, availWidth - LayoutUtils.defaultFontSizePx, availHeight);
				box.updateTrailingSize();
			}

			if(node == null)
			{
				return null;
			}

			if(floatWidth != 0.0F)
			{
				this.cursor2.discardNode(node);
				if(!this.overflowed && node != null && node.getStartOffset(this.model) >= this.limit)
				{
					this.baseRun = this.model.getLeafElement(this.limit);
				}

				return null;
			}
		}

		long startPos = node.getStartOffset(this.model);
		long endPos = node.getEndOffset(this.model);
		long rangeStart = this.frame.timeA;
		long rangeEnd = this.frame.timeB;
		if(rangeEnd != 0L && startPos >= rangeEnd && !node.isVisibleFlag())
		{
			this.cursor2.discardNode(node);
			return null;
		}

		// The node starts before the frame's range: split off the part that lies inside it
		if(rangeStart > startPos && endPos > rangeStart)
		{
			TextRun run = node.getAnchorInfo();
			LayoutElement head = (LayoutElement)DrawObjectFactory.createDefault(this.context2, run, this.model);
			head.setCursorOffset(rangeStart, this.model);
			((LayoutElement)node).setRangeOffset(rangeStart);
			((LayoutElement)node).setLinkedNode(head);
			head.setDisabled(true);
			node = head;
			startPos = rangeStart;
		}

		node.setParent(box);
		if(startPos >= this.limit)
		{
			this.baseRun = this.model.getLeafElement(this.limit);
			this.cursor2.discardNode(node);
			return null;
		}

		node.setNext((LayoutNode)null);
		float usedWidth = 0.0F;
		float baseY = 0.0F;
		int itemFlags = BitUtil.setIntBit(flags, 4, firstLine);
		PooledFrameBorder prevBorder = null;
		int lineFull = 0;
		long alignedStart = this.model.alignOffset(0L);
		if(!this.lineState.active)
		{
			this.lineState.startTime = -1L;
		}

		while(availWidth > 0.0F && node != null)
		{
			TextRun run = node.getAnchorInfo();
			long runStart = node.getStartOffset(this.model);
			// Skip the nodes whose runs are excluded from the layout, remembering their range
			while(LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, run))
			{
				this.lineState.active = true;
				if(this.lineState.startTime == -1L)
				{
					this.lineState.startTime = run.getStartPosition(this.model);
				}

				this.lineState.endTime = run.getEndOffset(this.model);
				node.setCollapsed(true);
				node = this.cursor2.nextNode();
				if(node == null)
				{
					this.lineState.active = false;
					this.lineState.startTime = -1L;
					this.lineState.endTime = -1L;
					break;
				}

				((LayoutElement)node).setCompactState(0);
				startPos = node.getStartOffset(this.model);
				if(this.anchorOffset <= 0L || startPos <= this.breakLimit)
				{
					run = node.getAnchorInfo();
					continue;
				}

				this.cursor2.discardNode(node);
				this.lineState.active = false;
				this.lineState.startTime = -1L;
				this.lineState.endTime = -1L;
				break;
			}

			if(node == null)
			{
				startPos = this.limit;
				if(this.allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(this.model, runStart, (int)(this.limit - runStart)))
				{
					this.pendingIndex = 0;
					this.pendingItems = FlowPainter.getRunsInRange(this.model, runStart, this.limit);
					if(this.pendingItems != null && this.pendingItems.length > 0)
					{
						this.cursor2.markStart(this.pendingItems[0].getStartPosition(this.model));
						this.layoutPending(box, availWidth, availHeight, firstLine);
					}
				}
			}
			else
			{
				float floatsWidth = 0.0F;
				if(node.getType() != 3 && !node.isEmptyElement())
				{
					long nodeStart = node.getStartOffset(this.model);
					if(this.allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(this.model, runStart, (int)(nodeStart - runStart)))
					{
						this.pendingIndex = 0;
						this.pendingItems = FlowPainter.getRunsInRange(this.model, runStart, nodeStart);
						if(this.pendingItems != null && this.pendingItems.length > 0)
						{
							this.cursor2.markStart(this.pendingItems[0].getStartPosition(this.model));
							floatsWidth = this.layoutPending(box, availWidth, availHeight, leadGap);
						}

						availWidth -= floatsWidth;
						if(floatsWidth != 0.0F && leadGap)
						{
							availWidth -= LayoutUtils.defaultFontSizePx;
							leadGap = false;
							if(firstLine)
							{
								firstLine = false;
								itemFlags = BitUtil.setIntBit(itemFlags, 4, false);
							}
						}

						runStart = nodeStart;
					}
				}

				if(prevNode != null && this.context2.isSpecialStyle(node.getAnchorInfo().getCachedAttr()) && LayoutUtils.findCharTypeAt(this.model, this.context2, this.context3, this.frame, node) != 3)
				{
					breakNode = node;
					this.stopped = true;
					break;
				}

				node.setCollapsed(false);
				node.setPrevious((LayoutNode)null);
				node.setPrevious((LayoutNode)null);
				if(prevNode == null)
				{
					box.appendChild(node);
				}
				else
				{
					node.setParent(box);
					node.setNext(prevNode);
					prevNode.setPrevious(node);
				}

				this.layoutCell((FtRangeAttr)run, this.lineState);
				PreviewController.setPreviewTarget((LayoutElement)node, this.model);
				PreviewController.applyArrowhead(((LayoutElement)node).drawContext, this.context3, this.lineState);
				long nodeEnd = node.getEndOffset(this.model);
				itemFlags = BitUtil.setIntBit(itemFlags, 2, nodeEnd <= this.anchorOffset);
				if(this.lineState.rounded)
				{
					breakNode = node.getContinuation();
					if(this.anchorOffset != 0L && nodeEnd <= this.anchorOffset)
					{
						if(this.floats.contains(node))
						{
							FloatRegistry.register(box.getContainer(), (ItemNode)node);
						}
					}
					else
					{
						breakNode = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement)node, this.floats, this.deferredFloats, usedWidth, baseY, availWidth, availHeight, alignedStart, true, itemFlags);
					}

					this.lastEnd = node.getEndOffset(this.model);
					if(breakNode != node && this.allowSplit)
					{
						long nodeStart = node.getStartOffset(this.model);
						long chainEnd = node.getEndOffset(this.model);
						if(this.hasRangeContent(node, runStart, chainEnd))
						{
							float chainWidth = this.layoutChain(box, node, availWidth, availHeight, leadGap, this.lineState.reverse, runStart, firstLine);
							if(nodeStart == this.lastEnd)
							{
								node.setDisabled(true);
								breakNode = node;
							}
							else if(chainEnd != this.lastEnd)
							{
								LayoutElement rest = (LayoutElement)node.getContinuation();
								if(rest != null)
								{
									rest.setDisabled(true);
									breakNode = rest;
								}

								node.setPrevious((LayoutNode)null);
							}

							availWidth -= chainWidth;
							if(chainWidth != 0.0F && leadGap)
							{
								availWidth -= LayoutUtils.defaultFontSizePx;
								leadGap = false;
							}
						}
					}

					if(this.deferredFloats.size() > 0)
					{
						this.anchorOffset = this.lastEnd;
						return null;
					}

					if(breakNode != null)
					{
						if(breakNode == node)
						{
							if(node.getNext() != null)
							{
								node.getNext().setPrevious((LayoutNode)null);
							}

							node.setNext((LayoutNode)null);
							if(node == box.getFirst())
							{
								box.setFirst((LayoutNode)null);
							}
						}

						breakNode.setDisabled(true);
						break;
					}

					if(this.pendingItems != null)
					{
						break;
					}

					this.stopped = this.frame.timeB != 0L && this.lastEnd >= this.frame.timeB;
					if(this.stopped)
					{
						startPos = this.lastEnd;
						break;
					}

					prevNode = node;
					node = this.cursor2.nextNode();
					if(node != prevNode && node != null)
					{
						((LayoutElement)node).setCompactState(0);
						node.setNext((LayoutNode)null);
						if(this.deferredFloats.size() > 0)
						{
							this.anchorOffset = this.lastEnd;
							return null;
						}

						if(firstLine)
						{
							firstLine = false;
							itemFlags = BitUtil.setIntBit(itemFlags, 4, false);
						}

						continue;
					}

					prevNode.setPrevious((LayoutNode)null);
					breakNode = null;
					break;
				}

				int breakKind = LayoutUtils.findCharTypeAt(this.model, this.context2, this.context3, this.frame, node);
				if(breakKind != 0 && !firstLine)
				{
					firstLine = true;
					if(breakKind == 3 && this.frame.columns > 1)
					{
						long lastPos = node.getEndOffset(this.model);
						if(this.model.alignOffset(lastPos) == lastPos)
						{
							lastPos -= 1L;
						}

						TextRun lastRun = TextEditUtil.findRun(this.model, lastPos);
						if(this.context2.getBreakMode(lastRun) == 1)
						{
							firstLine = false;
						}
					}

					itemFlags = BitUtil.setIntBit(itemFlags, 4, firstLine);
				}

				// Borders shared with the previous node are counted only once
				PooledFrameBorder border = FlowPainter.resolveBorder(prevNode, (LayoutElement)node, this.frame, this.lineState, (short)0, true);
				float savedGap;
				int restoreBorder;
				if(prevBorder == null && border != null && border.mergeSide == 2)
				{
					prevBorder = ((LayoutElement)prevNode).getFrameBorder();
					usedWidth += border.fixedBottom;
					availWidth -= border.fixedBottom;
					savedGap = border.fixedBottom;
					restoreBorder = 1;
				}
				else if(prevBorder != null && border != null && prevBorder.topJoined)
				{
					float shared = prevBorder.fixedTop + prevBorder.getLeftSize();
					usedWidth -= shared;
					availWidth += shared;
					savedGap = 0.0F;
					if(border.mergeSide == 2)
					{
						usedWidth += border.fixedBottom;
						availWidth -= border.fixedBottom;
						savedGap = border.fixedBottom;
					}

					restoreBorder = 1;
				}
				else
				{
					savedGap = 0.0F;
					restoreBorder = 0;
				}

				breakNode = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement)node, this.floats, this.deferredFloats, usedWidth, baseY, availWidth, availHeight, alignedStart, true, itemFlags);
				this.lastEnd = node.getEndOffset(this.model);
				float extent = node.getSize((byte)0);
				boolean linkedState = this.lineState.linked;
				boolean keepWhole = breakKind == 0 && this.lineState.linked && node.getContinuation() != null && node.getNext() != null;
				if(keepWhole)
				{
					char lastChar = ((LayoutElement)node).getLastChar();
					keepWhole = lastChar != '\u000e' && lastChar != '\u000f';
				}

				if(breakNode != node && !keepWhole && extent > 0.0F && this.allowSplit)
				{
					long nodeStart = node.getStartOffset(this.model);
					long chainEnd = node.getEndOffset(this.model);
					if(this.hasRangeContent(node, runStart, chainEnd))
					{
						float chainWidth = this.layoutChain(box, node, availWidth, availHeight, leadGap, this.lineState.reverse, runStart, firstLine);
						if(nodeStart == this.lastEnd)
						{
							node.setDisabled(true);
							breakNode = node;
							keepWhole = linkedState;
						}
						else if(chainEnd != this.lastEnd)
						{
							if(linkedState && node.getNext() != null)
							{
								keepWhole = true;
							}
							else
							{
								keepWhole = false;
								LayoutElement rest = (LayoutElement)node.getContinuation();
								if(rest != null)
								{
									rest.setDisabled(true);
									breakNode = rest;
								}

								node.setPrevious((LayoutNode)null);
								if(border != null)
								{
									border.setTopJoined(true);
									border.fixedTop = 0.0F;
								}
							}
						}

						availWidth -= chainWidth;
						if(chainWidth != 0.0F && leadGap)
						{
							availWidth -= LayoutUtils.defaultFontSizePx;
							leadGap = false;
						}

						extent = node.getSize((byte)0);
					}
				}

				startPos = node.getEndOffset(this.model);
				if(this.deferredFloats.size() > 0)
				{
					this.anchorOffset = startPos;
					return null;
				}

				if(keepWhole)
				{
					breakNode = node;
					extent = 0.0F;
					this.pendingItems = null;
					this.pendingIndex = 0;
					box.removeInRange(this.model, node.getStartOffset(this.model), node.getEndOffset(this.model));
				}

				availWidth -= extent;
				this.stopped = this.frame.timeB != 0L && startPos >= this.frame.timeB || ((LayoutElement)node).getLastChar() == '\u000f' && !this.context2.canBreakAt(this.model.getCharAt(startPos - 1L), run, this.context3, false)
						|| ((LayoutElement)node).getSecondLastChar() == '\u000f' && !this.context2.canBreakAt(this.model.getCharAt(startPos - 2L), run, this.context3, false)
						|| ((LayoutElement)node).getThirdLastChar() == '\u000f' && !this.context2.canBreakAt(this.model.getCharAt(startPos - 3L), run, this.context3, false);
				if(extent <= 0.0F || availWidth < 0.0F || breakNode != null)
				{
					if(breakNode == node)
					{
						if(node.getNext() != null)
						{
							node.getNext().setPrevious((LayoutNode)null);
						}

						node.setNext((LayoutNode)null);
						if(node instanceof FlowItem && ((FlowItem)node).getKind() == 25 && ((FlowItem)node).getContent() != null && ((FlowItem)node).getContent().getLength() >= 0)
						{
							if(node == box.getFirst())
							{
								breakNode = null;
							}
						}
						else if(node == box.getFirst())
						{
							box.setFirst((LayoutNode)null);
						}
					}

					if(extent <= 0.0F || breakNode == node)
					{
						break;
					}

					lineFull = 1;
				}

				if(firstLine)
				{
					firstLine = false;
					itemFlags = BitUtil.setIntBit(itemFlags, 4, false);
				}

				usedWidth += extent;
				if(border != null && breakNode != null)
				{
					border.setTopJoined(true);
				}

				if(restoreBorder != 0)
				{
					prevBorder.setTopJoined(true);
					prevBorder.fixedTop = savedGap;
				}

				prevNode = node;
				prevBorder = border;
				if(startPos > node.getLineOffset(this.model))
				{
					// The node was cut: continue with its remainder
					long splitPos = startPos;
					this.cursor2.advanceStart(splitPos);
					node = this.cursor2.currentNode();
					if(node != null)
					{
						((LayoutElement)node).setCursorOffset(splitPos, this.model);
						((LayoutElement)node).setSplitMode(3);
					}
				}
				else if(this.anchorOffset > 0L && startPos >= this.breakLimit)
				{
					if(this.breakLimit < this.limit)
					{
						break;
					}
				}
				else if(breakNode == null)
				{
					node = this.cursor2.currentNode();
					if(node != null)
					{
						((LayoutElement)node).setCompactState(0);
					}
				}
			}

			if(this.pendingItems != null)
			{
				break;
			}

			if(startPos >= this.limit && breakNode == null)
			{
				finishLine = 0;
				if(this.blockRegion != null && this.cursor2.isExhausted() || startPos >= this.endLimit && this.altCursor != null && !this.cursor2.hasRemaining())
				{
					break;
				}

				if(this.context3.lineCount == 0)
				{
					this.lineCount = this.model.countLines();
					if(this.lineCount > 0 && this.altCursor.size() > 0)
					{
						this.layoutRun(box, usedWidth + LayoutUtils.defaultFontSizePx, 0.0F, availWidth - LayoutUtils.defaultFontSizePx, availHeight);
						box.updateTrailingSize();
					}
				}

				if(!this.overflowed)
				{
					if(this.limit >= this.endLimit)
					{
						this.baseRun = null;
						break;
					}

					this.baseRun = this.model.getLeafElement(this.limit);
					this.baseRun = this.findLineStart(this.baseRun, null);
					this.baseRun = this.seekItem(this.baseRun, startPos);
				}

				break;
			}

			if(this.stopped || lineFull != 0)
			{
				break;
			}

			if(availWidth > 0.0F)
			{
				node = this.cursor2.nextNode();
				if(node != prevNode && node != null)
				{
					continue;
				}

				prevNode.setPrevious((LayoutNode)null);
				breakNode = null;
				break;
			}
		}

		if(breakNode != null)
		{
			if(!this.stopped || this.frame.timeB == 0L || startPos < this.frame.timeB)
			{
				breakNode.setDisabled(true);
			}

			this.cursor2.discardNode(breakNode);
		}

		if(finishLine != 0 && !this.stopped)
		{
			this.tryBreakAt(box, prevNode);
		}

		boolean queueDone = this.cursor2.hasMore();
		if(queueDone && this.blockRegion != null)
		{
			queueDone = this.cursor2.isComplete();
		}

		if(queueDone && !this.overflowed)
		{
			this.lineCount = this.model.countLines();
			if(this.lineCount > 0 && this.altCursor.size() > 0)
			{
				this.layoutRun(box, usedWidth + LayoutUtils.defaultFontSizePx, 0.0F, availWidth - LayoutUtils.defaultFontSizePx, availHeight);
				box.updateTrailingSize();
			}
		}

		if(breakNode == null)
		{
			this.lineState.active = false;
			this.lineState.startTime = -1L;
			this.lineState.endTime = -1L;
		}

		return breakNode;
	}

	// Lays out the pending float runs in groups; returns the height used. Leftovers stay pending.
	private float layoutPendingFloats(LayoutBox box, float remainingWidth, float remainingHeight, boolean singleLine)
	{
		TextRun[] items = this.pendingItems;
		int firstIndex = this.pendingIndex;
		this.pendingItems = null;
		this.pendingIndex = 0;
		float availWidth = remainingWidth - (singleLine ? LayoutUtils.defaultFontSizePx : 0.0F);
		int count = items.length;
		float baseY = 0.0F;
		int stopAfter = 0;
		long pos = 0L;
		float total = 0.0F;
		boolean firstLine = singleLine;
		int flags = BitUtil.setIntBit(0, 4, firstLine);
		if(this.keepTogether)
		{
			flags = BitUtil.setIntBit(flags, 19, true);
		}

		if(this.alignRight)
		{
			flags = BitUtil.setIntBit(flags, 25, true);
		}

		LayoutNode prevNode = null;
		PooledFrameBorder prevBorder = null;
		for(int index = firstIndex; index < count; index++)
		{
			long itemEnd = items[index].getEndPosition(this.model);
			if(pos <= itemEnd)
			{
				long limitPos = itemEnd;
				LayoutNode group = DrawObjectFactory.createFromType(items[index], (short)9, null);
				group.setType((short)1);
				box.addLeadingItem(group);
				pos = items[index].getStartPosition(this.model);
				float groupHeight = 0.0F;
				float offset = 0.0F;
				while(pos < itemEnd)
				{
					LayoutNode node = this.cursor2.nextFloatNode();
					TextRun run;
					for(run = node.getAnchorInfo(); LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, run); run = node.getAnchorInfo())
					{
						node.setCollapsed(true);
						node = this.cursor2.nextFloatNode();
						if(node == null)
						{
							break;
						}

						((LayoutElement)node).setCompactState(0);
						if(limitPos <= node.getStartOffset(this.model))
						{
							this.cursor2.mergeExtraItem(node);
							node = null;
							break;
						}
					}

					if(node == null)
					{
						break;
					}

					node.setCollapsed(false);
					group.appendChild(node);
					this.layoutCell((FtRangeAttr)run, this.lineState);
					PreviewController.setPreviewTarget((LayoutElement)node, this.model);
					PreviewController.applyArrowhead(((LayoutElement)node).drawContext, this.context3, this.lineState);
					this.lineState.rounded = false;
					PooledFrameBorder border = FlowPainter.resolveFloatBorder(prevNode, (LayoutElement)node, this.frame, this.lineState, (short)1);
					float savedGap;
					int restoreBorder;
					if(prevBorder != null && border != null && prevBorder.bottomJoined)
					{
						float shared = prevBorder.fixedBottom + prevBorder.getRightSize();
						offset -= shared;
						availWidth += shared;
						groupHeight -= shared;
						savedGap = 0.0F;
						if(border.mergeSide == 3)
						{
							offset += border.fixedTop;
							availWidth -= border.fixedTop;
							groupHeight += border.fixedTop;
							savedGap = border.fixedTop;
						}

						restoreBorder = 1;
					}
					else
					{
						savedGap = 0.0F;
						restoreBorder = 0;
					}

					LayoutNode breakNode = FlowPainter.layoutElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement)node, this.floats, this.deferredFloats, offset, baseY, availWidth, remainingHeight, limitPos, true, flags);
					float extent = node.getSize((byte)0);
					availWidth -= extent;
					groupHeight += extent;
					offset -= extent;
					if(extent <= 0.0F || availWidth <= 0.0F || breakNode != null)
					{
						stopAfter = 1;
						if(breakNode != null)
						{
							if(breakNode == node)
							{
								if(node.getNext() != null)
								{
									node.getNext().setPrevious((LayoutNode)null);
								}

								node.setNext((LayoutNode)null);
							}
							else if(restoreBorder != 0)
							{
								prevBorder.setBottomJoined(true);
								prevBorder.fixedBottom = savedGap;
							}

							if(breakNode == group.getFirst() && group.getNext() != null)
							{
								group.getNext().setPrevious((LayoutNode)null);
								group.setNext((LayoutNode)null);
							}

							this.cursor2.mergeExtraItem(breakNode);
						}
						else if(node.getEndOffset(this.model) >= itemEnd)
						{
							index++;
						}
					}

					if(firstLine)
					{
						firstLine = false;
						flags = BitUtil.setIntBit(flags, 4, firstLine);
					}

					if(restoreBorder != 0)
					{
						prevBorder.setBottomJoined(true);
						prevBorder.fixedBottom = savedGap;
					}

					prevBorder = border;
					prevNode = node;
					pos = node.getEndOffset(this.model);
					if(pos > node.getLineOffset(this.model))
					{
						// The node was cut: continue with its remainder
						long splitPos = pos;
						this.cursor2.advanceFloatStart(splitPos);
						LayoutNode next = this.cursor2.currentFloatNode();
						if(next != null)
						{
							((LayoutElement)next).setCursorOffset(splitPos, this.model);
							((LayoutElement)next).setSplitMode(3);
						}
					}
					else if(breakNode == null)
					{
						LayoutNode next = this.cursor2.currentFloatNode();
						if(next != null)
						{
							((LayoutElement)next).setCompactState(0);
						}
					}

					if(stopAfter != 0)
					{
						break;
					}
				}

				if(groupHeight > 0.0F)
				{
					group.setDimensions(groupHeight, remainingHeight);
					total += groupHeight;
					for(LayoutNode child = group.getFirst(); child != null; child = child.getNext())
					{
						groupHeight -= child.getSize((byte)0);
						PooledFrameBorder childBorder = (PooledFrameBorder)child.getBorder();
						child.setOffset(groupHeight + child.getPadding() + (childBorder != null ? childBorder.getRightSize() + childBorder.fixedBottom : 0.0F));
					}
				}
				else
				{
					if(group.getNext() != null)
					{
						group.getNext().setPrevious((LayoutNode)null);
					}

					group.setNext((LayoutNode)null);
				}

				if(stopAfter != 0)
				{
					this.pendingItems = items;
					this.pendingIndex = index;
					return total;
				}
			}
		}

		return total;
	}

	// Lays out the runs covered by the node's children into segments of the box.
	// Returns the width that was laid out.
	private float layoutSegment(LayoutBox box, LayoutNode node, float availableWidth, float zoom,
			boolean preserveContent, boolean lineHasOverflow, long seekPos, boolean firstFlowInLine) {
		if (node.getIndex() == 4) {
			return layoutCellRow(box, (LayoutElement) node, availableWidth, zoom, preserveContent);
		}
		if (node.getIndex() == 66) {
			return fitGroupAlt(box, node, availableWidth, zoom, preserveContent, lineHasOverflow, seekPos,
					firstFlowInLine);
		}

		// Reset run continuation state
		pendingItems = null;
		pendingIndex = 0;

		// When content is preserved, one default font size of width is held back.
		float innerWidth = availableWidth - (preserveContent ? LayoutUtils.defaultFontSizePx : 0.0F);
		float startWidth = innerWidth;
		float remaining = innerWidth - node.getIndent();

		LayoutNode child = node.getFirst();
		if (child == null) {
			return 0.0F;
		}
		float rangeSpan = child.getSpacingBefore((byte) 0);
		long rangeStart = seekPos;
		float baseOffset = 0.0F;
		boolean overflow = false;
		long position = 0L;
		float laidWidth = 0.0F;
		float consumedSpan = 0.0F;
		boolean split = false;
		LayoutNode rangeFirst = child;
		LayoutNode previousItem = null;
		PooledFrameBorder previousBorder = null;
		boolean allRunsDone = false;

		// Bit 4 marks the first flow in the line. It is cleared after the first element is laid
		// out.
		int flowProcessOption = BitUtil.setIntBit(0, 4, firstFlowInLine);
		if (keepTogether) {
			flowProcessOption = BitUtil.setIntBit(flowProcessOption, 19, true);
		}
		if (alignRight) {
			flowProcessOption = BitUtil.setIntBit(flowProcessOption, 25, true);
		}

		// Fast-forward to the child that contains the seek position
		if (node.getIndex() != 3) {
			// Only nodes with index 3 keep the overflow range extension. For all other nodes,
			// children ending before seekPos are passed over and their spacing is still added to
			// rangeSpan. A seek past the last child lays out nothing.
			lineHasOverflow = false;
			for (long childEnd = child.getEndOffset(model); rangeStart > childEnd; childEnd = child
					.getEndOffset(model)) {
				child = child.getNext();
				if (child == null) {
					return 0.0F;
				}
				rangeSpan += child.getSpacingBefore((byte) 0);
			}
		}

		// With overflow, the range takes in the next child, or the last two when only two remain
		long rangeEnd;
		// With overflow, the range grows by the next child. If exactly two children remain, it
		// takes both. With no next child, it falls back to rangeFirst alone.
		if (lineHasOverflow && !firstFlowInLine) {
			child = child.getNext();
			if (child == null) {
				child = rangeFirst;
				rangeEnd = child.getEndOffset(model);
			} else {
				LayoutNode afterNext = child.getNext();
				if (afterNext != null && afterNext.getNext() == null) {
					rangeSpan += child.getSpacingBefore((byte) 0);
					child = afterNext;
				}
				rangeSpan += child.getSpacingBefore((byte) 0);
				rangeEnd = child.getEndOffset(model);
			}
		} else {
			rangeEnd = child.getEndOffset(model);
		}

		// The loop repeats only through the continue below. Every other path returns.
		while (true) {
			consumedSpan += rangeSpan;
			remaining -= rangeSpan;

			TextRun[] items = FlowPainter.getRunsInRange(model, rangeStart, rangeEnd);
			int numItems = items.length;
			boolean restartRange = false;
			for (int idx = 0; idx < numItems; idx++) {
				long pe = items[idx].getEndOffset(model);
				// position carries over between runs and ranges. A run ending before it has
				// already been laid out.
				if (position > pe) {
					continue;
				}
				// Wrap the run in a segment node
				LayoutNode u = DrawObjectFactory.createFromType(items[idx], (short) 9, null);
				u.setType((short) 1);
				box.addLeadingItem(u);

				position = items[idx].getStartOffset(model);
				float totalItemWidth = 0.0F;
				float flowSpan = 0.0F;
				cursor2.seek(position);
				// active persists across runs, so a group of skipped items can continue into
				// the next run. startTime is reset only when no group is open.
				if (!lineState.active) {
					lineState.startTime = -1L;
				}
				while (position < pe) {
					LayoutNode rt = cursor2.next();
					TextRun ti = rt.getAnchorInfo();

					// Skip items whose range can be advanced over, tracking the skipped group
					while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, ti)) {
						lineState.active = true;
						if (lineState.startTime == -1L) {
							lineState.startTime = ti.getStartOffset(model);
						}
						lineState.endTime = ti.getEndOffset(model);
						rt.setSkipped(true);
						rt = cursor2.next();
						if (rt == null) {
							lineState.active = false;
							lineState.startTime = -1L;
							lineState.endTime = -1L;
							break;
						}
						((LayoutElement) rt).setChildCount(0);
						if (pe > rt.getStartOffset(model)) {
							ti = rt.getAnchorInfo();
							continue;
						}
						rt = null;
						lineState.active = false;
						lineState.startTime = -1L;
						lineState.endTime = -1L;
						break;
					}
					if (rt == null) {
						break;
					}
					rt.setEnabled(false);
					u.appendChild(rt);
					context2.readCellStyle(context3.effects, ti, lineState);
					lineState.rounded = false;
					PooledFrameBorder tbn = FlowPainter.createElement(previousItem, (LayoutElement) rt, frame,
							lineState, (short) 1);
					float addedDecorationPassNo;
					boolean addedDecorationPadding;
					// The first border with alignment 3 adds its fixedBottom to the flow span, the
					// item width and the space used.
					if (previousBorder == null && tbn != null && tbn.alignment == 3) {
						previousBorder = ((LayoutElement) previousItem).initBorderDecor();
						flowSpan += tbn.fixedBottom;
						remaining -= tbn.fixedBottom;
						totalItemWidth += tbn.fixedBottom;
						addedDecorationPassNo = tbn.fixedBottom;
						addedDecorationPadding = true;
					} else if (previousBorder != null && tbn != null && previousBorder.readyFlag) {
						float excluded = previousBorder.fixedTop + previousBorder.getLeftSize();
						flowSpan -= excluded;
						remaining += excluded;
						totalItemWidth -= excluded;
						addedDecorationPassNo = 0.0F;
						if (tbn.alignment == 3) {
							flowSpan += tbn.fixedBottom;
							remaining -= tbn.fixedBottom;
							totalItemWidth += tbn.fixedBottom;
							addedDecorationPassNo = tbn.fixedBottom;
						}
						addedDecorationPadding = true;
					} else {
						addedDecorationPassNo = 0.0F;
						addedDecorationPadding = false;
					}

					LayoutNode overflowNode = FlowPainter.layoutElement(model, context3, frame, lineState,
							(LayoutElement) rt, floats, deferredFloats, flowSpan, baseOffset, remaining, zoom, pe, true,
							flowProcessOption);

					float spacingLeading = rt.getSpacingBefore((byte) 0);
					remaining -= spacingLeading;
					totalItemWidth += spacingLeading;
					flowSpan += spacingLeading;

					// Out of space, nothing laid out, or an overflow node was returned
					if (spacingLeading <= 0.0F || remaining < 0.0F || overflowNode != null) {
						overflow = true;
						if (overflowNode != null) {
							// The overflow element itself is cut from its predecessor so it stays
							// out of this segment. drop then hands it back to the cursor for the
							// next pass.
							if (overflowNode == rt) {
								if (rt.getPrevious() != null) {
									rt.getPrevious().setNext(null);
								}
								rt.setPrevious(null);
							} else if (addedDecorationPadding) {
								previousBorder.setLeftEmpty(true);
								previousBorder.fixedTop = addedDecorationPassNo;
							}
							// Overflow on the segment's first element unlinks the whole segment.
							// restartRange is set only when this was the range's first run, so the
							// range is split before rangeFirst instead of after child.
							if (overflowNode == u.getFirst()) {
								restartRange = idx == 0;
								if (u.getPrevious() != null) {
									u.getPrevious().setNext(null);
									u.setPrevious(null);
								}
								if (u == box.getLeadingItems()) {
									box.setLeadingItems(null);
								}
							}
							cursor2.drop(overflowNode);
						} else if (rt.getEndOffset(model) >= pe && ++idx >= numItems) {
							allRunsDone = true;
						}
					}
					if (addedDecorationPadding) {
						previousBorder.setLeftEmpty(true);
						previousBorder.fixedTop = addedDecorationPassNo;
					}
					previousBorder = tbn;
					previousItem = rt;
					position = rt.getEndOffset(model);
					// If the element ended beyond its line offset, the cursor is marked there. The
					// following element then resumes from that offset in state 3.
					if (position > rt.getLineOffset(model)) {
						cursor2.mark(position);
						LayoutNode following = cursor2.peek();
						if (following != null) {
							((LayoutElement) following).setCursorOffset(position, model);
							((LayoutElement) following).setState(3);
						}
					} else if (overflowNode == null) {
						LayoutNode following = cursor2.peek();
						if (following != null) {
							((LayoutElement) following).setChildCount(0);
						}
					}
					if (overflow) {
						break;
					}
					if (firstFlowInLine) {
						firstFlowInLine = false;
						flowProcessOption = BitUtil.setIntBit(flowProcessOption, 4, false);
					}
				}

				if (totalItemWidth > 0.0F) {
					u.setSize(totalItemWidth, zoom);
					laidWidth += totalItemWidth;
					// Children get their left offsets from the right end. For widths 10 and 20
					// (total 30), the first child gets left 20 and the second gets 0, each plus
					// its base left and any border extent.
					for (LayoutNode r = u.getFirst(); r != null; r = r.getNext()) {
						totalItemWidth -= r.getSpacingBefore((byte) 0);
						PooledFrameBorder tborder = (PooledFrameBorder) r.getColorModel();
						r.setLeft(totalItemWidth + r.getBaseLeft()
								+ (tborder != null ? tborder.getLeftSize() + tborder.fixedTop : 0.0F));
					}
				} else {
					if (u.getPrevious() != null) {
						u.getPrevious().setNext(null);
					}
					u.setPrevious(null);
				}
				if (overflow) {
					if (!allRunsDone) {
						pendingItems = items;
						pendingIndex = idx;
					}
					break;
				}
			}

			// Inside a parent with index 66, overflow is ignored and the node keeps filling as if
			// everything fitted.
			if (overflow && node.getParent() != null && node.getParent().getIndex() == 66) {
				overflow = false;
			}
			if (overflow) {
				// Nothing fitted at all: the whole node moves on
				if (laidWidth == 0.0F && consumedSpan - rangeSpan == 0.0F) {
					lastEnd = node.getStartOffset(model);
					node.setSize(0.0F, 0.0F);
					node.setHeight(0.0F);
				}
				if (restartRange) {
					consumedSpan -= rangeSpan;
					lastEnd = rangeFirst.getStartOffset(model);
					// The whole range restarts, so no partial run is remembered.
					pendingItems = null;
					pendingIndex = 0;
					splitNode(model, node, rangeFirst.getPrevious(), lastEnd, startWidth - laidWidth, consumedSpan, 1);
					node.setVisibleFlag(false);
					split = true;
				} else if (child.getNext() != null) {
					lastEnd = child.getEndOffset(model);
					splitNode(model, node, child, lastEnd, startWidth - laidWidth, consumedSpan, 1);
					node.setVisibleFlag(false);
					split = true;
				}
			} else {
				child = child.getNext();
				rangeFirst = child;
				if (child != null) {
					rangeStart = child.getStartOffset(model);
					rangeSpan = child.getSpacingBefore((byte) 0);
					if (lineHasOverflow) {
						child = child.getNext();
						if (child == null) {
							child = rangeFirst;
							rangeEnd = child.getEndOffset(model);
						} else {
							LayoutNode afterNext = child.getNext();
							if (afterNext != null && afterNext.getNext() == null) {
								rangeSpan += child.getSpacingBefore((byte) 0);
								child = afterNext;
							}
							rangeSpan += child.getSpacingBefore((byte) 0);
							rangeEnd = child.getEndOffset(model);
						}
					} else {
						rangeEnd = child.getEndOffset(model);
					}

					// When remaining equals rangeSpan exactly, neither branch runs, so filling
					// stops without a split and laidWidth is returned.
					if (remaining - rangeSpan < 0.0F) {
						// The next range does not fit: split before it
						lastEnd = rangeFirst.getStartOffset(model);
						splitNode(model, node, rangeFirst.getPrevious(), lastEnd, startWidth - laidWidth,
								consumedSpan, 1);
						node.setVisibleFlag(false);
						split = true;
					} else if (remaining - rangeSpan > 0.0F) {
						// Continue filling with the next range
						continue;
					}
				}
			}

			if (split) {
				float recordSpan = 0.0F;
				for (LayoutNode r = node.getFirst(); r != null; r = r.getNext()) {
					recordSpan += r.getSpacingBefore((byte) 0);
					PooledFrameBorder rm = (PooledFrameBorder) r.getColorModel();
					// After a split, each child's left is consumedSpan minus the spacing summed up
					// to and including that child. With consumedSpan 50 and spacings 20 and 30,
					// the lefts are 30 and 0.
					r.setLeft(consumedSpan - recordSpan + r.getBaseLeft()
							+ (rm != null ? rm.getLeftSize() + rm.fixedTop : 0.0F));
				}
			}
			return laidWidth;
		}
	}

	// Lays out the runs of the cell's blocks into segments of the box.
	// Returns the width that was laid out.
	private float layoutCellRow(LayoutBox box, LayoutElement layoutPos, float leftOffset, float zoomFactor,
			boolean isRowSuspended) {
		pendingItems = null;
		pendingIndex = 0;
		float startWidth = leftOffset;
		boolean reDecorMode = layoutPos.hasBorderFlag();
		// The indent is only subtracted when the cell has no border flag.
		float remaining = leftOffset - (isRowSuspended ? LayoutUtils.defaultFontSizePx : 0.0F)
				- (reDecorMode ? 0.0F : layoutPos.getIndent());
		float baseOffset = 0.0F;
		boolean overflow = false;
		long position = 0L;
		float laidWidth = 0.0F;
		float recordSpan = 0.0F;
		LayoutNode previousItem = null;
		PooledFrameBorder prevCellDec = null;
		boolean allRunsDone = false;

		int flowProcessOption = BitUtil.setIntBit(0, 4, false);
		if (keepTogether) {
			flowProcessOption = BitUtil.setIntBit(flowProcessOption, 19, true);
		}
		if (alignRight) {
			flowProcessOption = BitUtil.setIntBit(flowProcessOption, 25, true);
		}

		BlockNode tc = (BlockNode) layoutPos.getFirst();
		LayoutNode breakPoint = null;
		// For a lone block, the element at its start in the active editor reduces the fallback
		// width once space runs out.
		boolean isSingle = tc.getPrevious() == null && tc.getNext() == null;
		if (isSingle) {
			breakPoint = LayoutUtils.findAt(EditorHelper.getActiveEditor(model.getEditor()),
					tc.getStartOffset(model), true);
		}
		BlockNode splitBlock = null;

		// Without a border, leading blocks of kind 31 are skipped
		if (!reDecorMode) {
			// A cell made only of kind-31 blocks lays out nothing. The spacing of the skipped
			// blocks is still recorded and taken from zoomFactor.
			while (tc != null && tc.getKindCode() == 31) {
				float pLeadSpan = tc.getSpacingBefore((byte) 0);
				recordSpan += pLeadSpan;
				zoomFactor -= pLeadSpan;
				tc = (BlockNode) tc.getNext();
				if (tc == null) {
					return 0.0F;
				}
			}
		}

		// fallbackWidth is the space left before any block spacing. It follows the same border
		// adjustments as remaining.
		float fallbackWidth = remaining;
		float nextSpan;
		do {
			// Offset range of the block's inline items of kinds 37, 35 and 33
			long traceOffset = -1L;
			long traceMarker = -1L;
			for (InlineNode a1 = (InlineNode) tc.getFirst(); a1 != null; a1 = (InlineNode) a1.getNext()) {
				int aty = a1.getKindCode();
				if (aty == 37 || aty == 35 || aty == 33) {
					traceOffset = traceOffset != -1L ? Math.min(traceOffset, a1.getStartOffset(model))
							: a1.getStartOffset(model);
					traceMarker = Math.max(traceMarker, a1.getEndOffset(model));
				}
			}
			// A block without inline items of these kinds has no runs and only contributes its
			// spacing.
			TextRun[] items = traceOffset != -1L && traceMarker != -1L
					? FlowPainter.getRunsInRange(model, traceOffset, traceMarker)
					: null;
			int numItems = items != null ? items.length : 0;
			float pLeadSpan = tc.getSpacingBefore((byte) 0);
			recordSpan += pLeadSpan;
			remaining -= reDecorMode ? 0.0F : pLeadSpan;

			for (int idx = 0; idx < numItems; idx++) {
				long pe = items[idx].getEndOffset(model);
				// Runs that end no later than the box's leading items are skipped, along with
				// those before position.
				if (position <= pe
						&& (box.getLeadingItems() == null || pe > box.getLeadingItems().getEndOffset(model))) {
					// Wrap the run in a segment node
					LayoutNode u = DrawObjectFactory.createFromType(items[idx], (short) 9, null);
					u.setType((short) 1);
					box.addLeadingItem(u);

					position = items[idx].getStartOffset(model);
					float lineBreakSpan = 0.0F;
					float flowSpan = 0.0F;
					cursor2.seek(position);
					if (!lineState.active) {
						lineState.startTime = -1L;
					}
					while (position < pe) {
						LayoutNode rt = cursor2.next();
						TextRun tr = rt.getAnchorInfo();

						// Skip items whose range can be advanced over, tracking the skipped group
						while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, tr)) {
							lineState.active = true;
							if (lineState.startTime == -1L) {
								lineState.startTime = tr.getStartOffset(model);
							}
							lineState.endTime = tr.getEndOffset(model);
							rt.setSkipped(true);
							rt = cursor2.next();
							if (rt == null) {
								lineState.active = false;
								lineState.startTime = -1L;
								lineState.endTime = -1L;
								break;
							}
							((LayoutElement) rt).setChildCount(0);
							if (pe > rt.getStartOffset(model)) {
								tr = rt.getAnchorInfo();
								continue;
							}
							rt = null;
							lineState.active = false;
							lineState.startTime = -1L;
							lineState.endTime = -1L;
							break;
						}
						if (rt == null) {
							break;
						}
						rt.setEnabled(false);
						u.appendChild(rt);
						context2.readCellStyle(context3.effects, tr, lineState);
						lineState.rounded = false;
						PooledFrameBorder tbn = FlowPainter.createElement(previousItem, (LayoutElement) rt, frame,
								lineState, (short) 1);
						float cellLineSpan;
						boolean decorAdjusted;
						// Unlike layoutSegment, a first border with alignment 3 adds nothing here.
						// Only a ready previous border is adjusted.
						if (prevCellDec != null && tbn != null && prevCellDec.readyFlag) {
							float excluded = prevCellDec.fixedTop + prevCellDec.getLeftSize();
							flowSpan -= excluded;
							remaining += excluded;
							fallbackWidth += excluded;
							lineBreakSpan -= excluded;
							cellLineSpan = 0.0F;
							if (tbn.alignment == 3) {
								flowSpan += tbn.fixedBottom;
								remaining -= tbn.fixedBottom;
								fallbackWidth -= tbn.fixedBottom;
								lineBreakSpan += tbn.fixedBottom;
								cellLineSpan = tbn.fixedBottom;
							}
							decorAdjusted = true;
						} else {
							cellLineSpan = 0.0F;
							decorAdjusted = false;
						}

						// Once out of space, lay out against the fallback width
						LayoutNode overflowNode = FlowPainter.layoutElement(model, context3, frame, lineState,
								(LayoutElement) rt, floats, deferredFloats, flowSpan, baseOffset,
								remaining < 0.0F
										? fallbackWidth - (reDecorMode && !isSingle || breakPoint == null ? 0.0F
												: breakPoint.getSpacingBefore((byte) 0))
										: remaining,
								zoomFactor, pe, true, flowProcessOption);

						float spacingLeading = rt.getSpacingBefore((byte) 0);
						remaining -= spacingLeading;
						lineBreakSpan += spacingLeading;
						flowSpan += spacingLeading;

						// Out of space, nothing laid out, or an overflow node was returned
						if (spacingLeading <= 0.0F || remaining < 0.0F || overflowNode != null) {
							overflow = true;
							if (overflowNode != null) {
								if (overflowNode == rt) {
									if (rt.getPrevious() != null) {
										rt.getPrevious().setNext(null);
									}
									rt.setPrevious(null);
								} else if (decorAdjusted) {
									prevCellDec.setLeftEmpty(true);
									prevCellDec.fixedTop = cellLineSpan;
								}
								if (overflowNode == u.getFirst()) {
									if (u.getPrevious() != null) {
										u.getPrevious().setNext(null);
										u.setPrevious(null);
									}
									if (u == box.getLeadingItems()) {
										box.setLeadingItems(null);
									}
								}
								cursor2.drop(overflowNode);
							} else if (rt.getEndOffset(model) >= pe && ++idx >= numItems) {
								allRunsDone = true;
							}
						}
						if (decorAdjusted) {
							prevCellDec.setLeftEmpty(true);
							prevCellDec.fixedTop = cellLineSpan;
						}
						prevCellDec = tbn;
						previousItem = rt;
						position = rt.getEndOffset(model);
						if (position > rt.getLineOffset(model)) {
							cursor2.mark(position);
							LayoutNode following = cursor2.peek();
							if (following != null) {
								((LayoutElement) following).setCursorOffset(position, model);
								((LayoutElement) following).setState(3);
							}
						} else if (overflowNode == null) {
							LayoutNode following = cursor2.peek();
							if (following != null) {
								((LayoutElement) following).setChildCount(0);
							}
						}
						if (overflow) {
							break;
						}
					}

					if (lineBreakSpan > 0.0F) {
						u.setSize(lineBreakSpan, zoomFactor);
						laidWidth += lineBreakSpan;
						for (LayoutNode r = u.getFirst(); r != null; r = r.getNext()) {
							lineBreakSpan -= r.getSpacingBefore((byte) 0);
							PooledFrameBorder tborder = (PooledFrameBorder) r.getColorModel();
							r.setLeft(lineBreakSpan + r.getBaseLeft()
									+ (tborder != null ? tborder.getLeftSize() + tborder.fixedTop : 0.0F));
						}
					} else {
						if (u.getPrevious() != null) {
							u.getPrevious().setNext(null);
						}
						u.setPrevious(null);
					}
					if (overflow) {
						if (!allRunsDone) {
							pendingItems = items;
							pendingIndex = idx;
						}
						break;
					}
				}
			}
			if (overflow) {
				// On overflow the split falls after the current block, but only if another block
				// follows or it is the only block.
				if (tc.getNext() != null || isSingle) {
					splitBlock = tc;
				}
				break;
			}
			tc = (BlockNode) tc.getNext();
			if (tc == null) {
				break;
			}
			nextSpan = tc.getSpacingBefore((byte) 0);
			// With a border, only remaining is tested. Without one, the next block's spacing must
			// also fit. Exactly zero ends the loop with no split.
			if (reDecorMode && remaining < 0.0F || !reDecorMode && remaining - nextSpan < 0.0F) {
				splitBlock = (BlockNode) tc.getPrevious();
				break;
			}
		} while (reDecorMode && remaining > 0.0F || !reDecorMode && remaining - nextSpan > 0.0F);

		if (splitBlock != null) {
			if (!reDecorMode) {
				lastEnd = splitBlock.getEndOffset(model);
				// The font-size reserve is charged only if something was laid out. Otherwise the
				// full start width is passed on.
				splitNode(model, layoutPos, splitBlock, lastEnd, startWidth
						- (laidWidth > 0.0F ? laidWidth + (isRowSuspended ? LayoutUtils.defaultFontSizePx : 0.0F) : 0.0F),
						recordSpan, 2);
			}
			// The row is hidden even with a border, where no split is recorded.
			layoutPos.setVisibleFlag(false);
			// Append the runs of the blocks after the split to the pending runs
			for (BlockNode next = (BlockNode) splitBlock.getNext(); next != null; next = (BlockNode) next
					.getNext()) {
				// This range uses line offsets and only kinds 37 and 35, unlike the per-block
				// range above.
				long traceOffset = -1L;
				long traceMarker = -1L;
				for (InlineNode a1 = (InlineNode) next.getFirst(); a1 != null; a1 = (InlineNode) a1.getNext()) {
					int aty = a1.getKindCode();
					if (aty == 37 || aty == 35) {
						traceOffset = traceOffset != -1L ? Math.min(traceOffset, a1.getLineStartOffset(model))
								: a1.getLineStartOffset(model);
						traceMarker = Math.max(traceMarker, a1.getLineOffset(model));
					}
				}
				TextRun[] items = traceOffset != -1L && traceMarker != -1L
						? FlowPainter.getRunsInRange(model, traceOffset, traceMarker)
						: null;
				int numItems = items != null ? items.length : 0;
				if (numItems > 0) {
					// If nothing is pending yet, these runs start the list and the cursor is moved
					// to them. Otherwise they are appended and pendingIndex stays where it was.
					if (pendingItems == null) {
						pendingItems = items;
						pendingIndex = 0;
						long firstStart = items[0].getStartOffset(model);
						cursor2.seek(firstStart);
					} else {
						TextRun[] previous = pendingItems;
						pendingItems = new TextRun[numItems + previous.length];
						System.arraycopy(previous, 0, pendingItems, 0, previous.length);
						System.arraycopy(items, 0, pendingItems, previous.length, numItems);
					}
				}
			}
		}
		return laidWidth;
	}

    // Lays out run groups from the anchor position towards the start, returning the width used.
    private float layoutLine(LayoutBox box, float anchorPosition, float startY, float flowEndPos, float borderMaxLeft) {
        if (this.currentIndex >= this.lineCount) {
            return 0.0f;
        }
        // Reset on every call, so a stale overflow from an earlier line never survives.
        this.overflowed = false;
        boolean complete = false;
        long currentOffset = 0;
        long tail = 0;
        float totalWidth = 0.0f;
        // On the first line, any run whose block offset lies beyond limit ends the layout.
        boolean isFirst = this.context3.lineCount == 0;
        if (isFirst) {
            // A right-to-left frame with limit below the model's limit offset lays nothing out on
            // the first line.
            if (this.frame.rtl && this.limit < this.model.getLimitOffset(this.limit)) {
                return 0.0f;
            }
            RowSpanElement currentRun = (RowSpanElement) this.model.getLeafElement(this.currentIndex);
            if (currentRun.getBlockOffset(this.model) > this.limit) {
                return 0.0f;
            }
        }
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        boolean isFirstItem = box.getFirstChild() == null && box.getLeadingItems() == null;
        int flags = 0;
        // Bit 4 tracks isFirstItem and is cleared after the first laid-out cell (line 188). Bit 3
        // is set only on this path.
        int flags2 = BitUtil.setIntBit(flags, 4, isFirstItem);
        flags2 = BitUtil.setIntBit(flags2, 3, true);
        if (this.keepTogether) {
            flags2 = BitUtil.setIntBit(flags2, 19, true);
        }
        if (this.alignRight) {
            flags2 = BitUtil.setIntBit(flags2, 25, true);
        }
        while (this.currentIndex < this.lineCount) {
            TextRun record = this.model.getLeafElement(this.currentIndex);
            long position = record.getEndPosition(this.model);
            if (currentOffset <= position) {
                if (isFirst && ((RowSpanElement) record).getBlockOffset(this.model) > this.limit) {
                    return totalWidth;
                }
                LayoutNode cellItem = DrawObjectFactory.createFromType(record, (short) 9, null);
                cellItem.setType((short) 1);
                cellItem.setPosition(anchorPosition, startY);
                box.addTrailingItem(cellItem);
                currentOffset = record.getStartPosition(this.model);
                float groupWidth = 0.0f;
                float xCursor = 0.0f;
                // startTime is cleared only outside a skipped span, so a span carried over from
                // the previous run keeps its start.
                if (!this.lineState.active) {
                    this.lineState.startTime = -1L;
                }
                while (currentOffset < position) {
                    LayoutNode cell = this.cursor2.takeNext();
                    if (cell.getIndex() == 4) {
                        cell = this.cursor2.takeNext();
                    }
                    TextRun nextItem = cell.getAnchorInfo();
                    // Skip over cells whose ranges are not laid out here, remembering the skipped span.
                    while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, nextItem)) {
                        this.lineState.active = true;
                        if (this.lineState.startTime == -1L) {
                            this.lineState.startTime = nextItem.getStartPosition(this.model);
                        }
                        this.lineState.endTime = nextItem.getEndPosition(this.model);
                        cell.setEnabled(true);
                        cell = this.cursor2.takeNext();
                        // An exhausted queue ends the span and clears both times.
                        if (cell == null) {
                            this.lineState.active = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) cell).setChildCount(0);
                        if (position > cell.getStartOffset(this.model)) {
                            nextItem = cell.getAnchorInfo();
                            continue;
                        }
                        // A cell starting at or after the run end belongs to the next run, so it
                        // is returned to the queue.
                        this.cursor2.putBack(cell);
                        cell = null;
                        this.lineState.active = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (cell == null) break;
                    cell.setEnabled(false);
                    cellItem.appendChild(cell);
                    this.layoutCell((FtRangeAttr) nextItem, this.lineState);
                    PreviewController.setPreviewTarget((LayoutElement) cell, this.model);
                    PreviewController.applyArrowhead(((LayoutElement) cell).drawContext, this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder borderLeft = FlowPainter.createElement(previousCell, (LayoutElement) cell, this.frame, this.lineState, (short) 1);
                    float leftSize = 0.0f;
                    boolean hasBorder = false;
                    // The first border with alignment 3 opens a decoration on the previous cell
                    // and reserves fixedBottom. With fixedBottom 2, xCursor gains 2, flowEndPos
                    // drops from 100 to 98 and groupWidth gains 2.
                    if (borderBottom == null && borderLeft != null && borderLeft.alignment == 3) {
                        borderBottom = ((LayoutElement) previousCell).initBorderDecor();
                        xCursor += borderLeft.fixedBottom;
                        flowEndPos -= borderLeft.fixedBottom;
                        groupWidth += borderLeft.fixedBottom;
                        leftSize = borderLeft.fixedBottom;
                        hasBorder = true;
                    } else if (borderBottom != null && borderLeft != null && borderBottom.readyFlag) {
                        float corner = borderBottom.fixedTop + borderBottom.getLeftSize();
                        xCursor -= corner;
                        flowEndPos += corner;
                        groupWidth -= corner;
                        if (borderLeft.alignment == 3) {
                            xCursor += borderLeft.fixedBottom;
                            flowEndPos -= borderLeft.fixedBottom;
                            groupWidth += borderLeft.fixedBottom;
                            leftSize = borderLeft.fixedBottom;
                        }
                        hasBorder = true;
                    }
                    LayoutNode newConnect = FlowPainter.layoutTrailingElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) cell, this.floats, this.deferredFloats, xCursor, startY, flowEndPos, borderMaxLeft, position, true, flags2);
                    // Layout here runs toward the start, so xCursor decreases while the width
                    // grows.
                    float itemSize = cell.getSpacingBefore((byte) 0);
                    flowEndPos -= itemSize;
                    groupWidth += itemSize;
                    xCursor -= itemSize;
                    // The line stops when the cell takes no width, the space is used up, or layout
                    // hands back a node to continue from.
                    if (itemSize <= 0.0f || flowEndPos <= 0.0f || newConnect != null) {
                        complete = true;
                        if (newConnect != null) {
                            // When the returned node is the cell itself, the cell is unlinked from
                            // its successor and queued again whole. Otherwise an open border is
                            // closed at leftSize.
                            if (newConnect == cell) {
                                if (cell.getNext() != null) {
                                    cell.getNext().setPrevious(null);
                                }
                                cell.setNext(null);
                            } else if (hasBorder) {
                                borderBottom.setLeftEmpty(true);
                                borderBottom.fixedTop = leftSize;
                            }
                            // If the split falls on the container's first child, the container is
                            // detached and, when it heads the box's trailing items, removed from
                            // there.
                            if (newConnect == cellItem.getFirst()) {
                                if (cellItem.getNext() != null) {
                                    cellItem.getNext().setPrevious(null);
                                    cellItem.setNext(null);
                                }
                                if (cellItem == box.getTrailingItems()) {
                                    box.setTrailingItems(null);
                                }
                            }
                            this.cursor2.putBack(newConnect);
                        } else if (cell.getEndOffset(this.model) >= position) {
                            this.currentIndex++;
                        }
                    }
                    if (isFirstItem) {
                        isFirstItem = false;
                        flags2 = BitUtil.setIntBit(flags2, 4, isFirstItem);
                    }
                    if (hasBorder) {
                        borderBottom.setLeftEmpty(true);
                        borderBottom.fixedTop = leftSize;
                    }
                    borderBottom = borderLeft;
                    previousCell = cell;
                    currentOffset = cell.getEndOffset(this.model);
                    // When the cell ended past its line offset, the queue is moved to that end and
                    // the next cell is marked to resume from it. Otherwise, with no split, the
                    // next cell's children are reset.
                    if (currentOffset > cell.getLineOffset(this.model)) {
                        long nextOffset = currentOffset;
                        this.cursor2.seek(nextOffset);
                        LayoutNode next = this.cursor2.current();
                        if (next != null) {
                            ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (newConnect == null) {
                        LayoutNode next = this.cursor2.current();
                        if (next != null) {
                            ((LayoutElement) next).setChildCount(0);
                        }
                    }
                    if (complete) {
                        break;
                    }
                }
                // The group is laid out toward the start, so the container moves left by its
                // width. Children are then placed from getFirst() backwards. For example, with
                // groupWidth 30 and spacings of 10 then 20, the first child's left is 20 and the
                // next child's left is 0, each plus its height6 and border size.
                if (groupWidth > 0.0f) {
                    anchorPosition -= groupWidth;
                    cellItem.setPosition(anchorPosition, startY);
                    cellItem.setSize(groupWidth, borderMaxLeft);
                    totalWidth += groupWidth;
                    for (LayoutNode element = cellItem.getFirst(); element != null; element = element.getPrevious()) {
                        groupWidth -= element.getSpacingBefore((byte) 0);
                        PooledFrameBorder border = (PooledFrameBorder) element.getColorModel();
                        element.setLeft(groupWidth + element.getHeight6() + (border != null ? border.getLeftSize() + border.fixedTop : 0.0f));
                    }
                } else {
                    if (cellItem.getNext() != null) {
                        cellItem.getNext().setPrevious(null);
                    }
                    cellItem.setNext(null);
                }
                // After a stop, overflowed is raised only if the queue's current offset is still
                // below the model's limit offset and the run found there begins before limit. Both
                // paths return the same width.
                if (complete) {
                    long nextLimit = this.cursor2.currentOffset();
                    if (nextLimit < this.model.getLimitOffset(nextLimit)) {
                        TextRun nextRun = this.model.getLeafElement(nextLimit);
                        if (nextRun != null && ((RowSpanElement) nextRun).getBlockOffset(this.model) < this.limit) {
                            this.overflowed = true;
                            return totalWidth;
                        }
                    }
                    return totalWidth;
                }
            }
            this.currentIndex++;
        }
        return totalWidth;
    }

    // Resumes laying out the runs left over from an earlier pass.
    private float layoutPending(LayoutBox box, float anchorPosition, float startY, boolean indentFirst) {
        // pendingItems must be set on entry. It is cleared at once and refilled only when this
        // pass stops before the end.
        TextRun[] items = this.pendingItems;
        int i = this.pendingIndex;
        this.pendingItems = null;
        this.pendingIndex = 0;
        // An indent reserves defaultFontSizePx. For example, anchorPosition 200 with a size of 16
        // leaves 184.
        float flowEndPos = anchorPosition - (indentFirst ? LayoutUtils.defaultFontSizePx : 0.0f);
        int itemsCount = items.length;
        float endPosition = 0.0f;
        float leftProgress = 0.0f;
        boolean fillLine = false;
        long currentOffset = 0;
        long tail = 0;
        float totalWidth = 0.0f;
        boolean isFirstItem = indentFirst;
        int flags = 0;
        // Unlike layoutLine, bit 3 is not set here; bit 4 follows isFirstItem and is cleared after
        // the first cell.
        int flags2 = BitUtil.setIntBit(flags, 4, isFirstItem);
        if (this.keepTogether) {
            flags2 = BitUtil.setIntBit(flags2, 19, true);
        }
        if (this.alignRight) {
            flags2 = BitUtil.setIntBit(flags2, 25, true);
        }
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        for (int index = i; index < itemsCount; ++index) {
            long position = items[index].getEndPosition(this.model);
            if (currentOffset > position) continue;
            LayoutNode cellItem = DrawObjectFactory.createFromType(items[index], (short) 9, null);
            cellItem.setType((short) 0);
            box.addLeadingItem(cellItem);
            currentOffset = items[index].getStartPosition(this.model);
            float groupWidth = 0.0f;
            float xCursor = 0.0f;
            while (currentOffset < position) {
                LayoutNode cell = this.cursor2.takeNextBack();
                TextRun nextItem = cell.getAnchorInfo();
                // Skipping here leaves lineState's span fields untouched, unlike the other two
                // paths.
                while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, nextItem)) {
                    cell.setEnabled(true);
                    cell = this.cursor2.takeNextBack();
                    if (cell == null) {
                        break;
                    }
                    ((LayoutElement) cell).setChildCount(0);
                    if (position <= cell.getStartOffset(this.model)) {
                        this.cursor2.putBackBack(cell);
                        cell = null;
                        break;
                    }
                    nextItem = cell.getAnchorInfo();
                }
                if (cell == null) break;
                cell.setEnabled(false);
                cellItem.appendChild(cell);
                this.layoutCell((FtRangeAttr) nextItem, this.lineState);
                PreviewController.setPreviewTarget((LayoutElement) cell, this.model);
                PreviewController.applyArrowhead(((LayoutElement) cell).drawContext, this.context3, this.lineState);
                this.lineState.rounded = false;
                PooledFrameBorder borderRight = FlowPainter.createElement(previousCell, (LayoutElement) cell, this.frame, this.lineState, (short) 0);
                float rightSize = 0.0f;
                boolean hasBorder = false;
                // Only an active border is continued here; no new decoration is opened on this
                // path. Its corner is returned and an alignment 2 border reserves fixedTop.
                if (borderBottom != null && borderRight != null && borderBottom.activeFlag) {
                    float corner = borderBottom.fixedBottom + borderBottom.getRightSize();
                    xCursor -= corner;
                    flowEndPos += corner;
                    groupWidth -= corner;
                    if (borderRight.alignment == 2) {
                        rightSize = borderRight.fixedTop;
                        xCursor += rightSize;
                        flowEndPos -= rightSize;
                        groupWidth += rightSize;
                    }
                    hasBorder = true;
                }
                LayoutNode newConnect = FlowPainter.layoutElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) cell, this.floats, this.deferredFloats, xCursor, leftProgress, flowEndPos, startY, position, true, flags2);
                float itemSize = cell.getSpacingBefore((byte) 0);
                flowEndPos -= itemSize;
                groupWidth += itemSize;
                // This path lays out forward, so xCursor grows.
                xCursor += itemSize;
                if (itemSize <= 0.0f || flowEndPos <= 0.0f || newConnect != null) {
                    fillLine = true;
                    if (newConnect != null) {
                        if (newConnect == cell) {
                            if (cell.getNext() != null) {
                                cell.getNext().setPrevious(null);
                            }
                            cell.setNext(null);
                        } else if (hasBorder) {
                            borderBottom.setRightEmpty(true);
                            borderBottom.fixedBottom = rightSize;
                        }
                        if (newConnect == cellItem.getFirst() && cellItem.getNext() != null) {
                            cellItem.getNext().setPrevious(null);
                            cellItem.setNext(null);
                        }
                        this.cursor2.putBackBack(newConnect);
                    } else if (cell.getEndOffset(this.model) >= position) {
                        // Incrementing here, just before the loop breaks and returns, makes the
                        // saved pendingIndex point past the run that ended exactly at its
                        // boundary, so the next call resumes with the following run. If that was
                        // the last run, the next call's loop does not run and it returns 0.
                        ++index;
                    }
                }
                if (isFirstItem) {
                    isFirstItem = false;
                    flags2 = BitUtil.setIntBit(flags2, 4, isFirstItem);
                }
                if (hasBorder) {
                    borderBottom.setRightEmpty(true);
                    borderBottom.fixedBottom = rightSize;
                }
                borderBottom = borderRight;
                previousCell = cell;
                currentOffset = cell.getEndOffset(this.model);
                if (currentOffset > cell.getLineOffset(this.model)) {
                    long nextOffset = currentOffset;
                    this.cursor2.seekBack(nextOffset);
                    LayoutNode next = this.cursor2.currentBack();
                    if (next != null) {
                        ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                        ((LayoutElement) next).setState(3);
                    }
                } else if (newConnect == null) {
                    LayoutNode next = this.cursor2.currentBack();
                    if (next != null) {
                        ((LayoutElement) next).setChildCount(0);
                    }
                }
                if (fillLine) break;
            }
            if (groupWidth > 0.0f) {
                cellItem.setSize(groupWidth, startY);
                totalWidth += groupWidth;
            } else {
                // An empty group is dropped from the head of the box's leading items and unlinked.
                if (box.getLeadingItems() == cellItem) {
                    box.setLeadingItems(null);
                }
                if (cellItem.getNext() != null) {
                    cellItem.getNext().setPrevious(null);
                }
                cellItem.setNext(null);
            }
            if (!fillLine) continue;
            // The same array is stored back so the next call resumes at index.
            this.pendingItems = items;
            this.pendingIndex = index;
            return totalWidth;
        }
        return totalWidth;
    }

    // Segments and groups are handed off; other nodes have the runs under their children laid out, splitting the node when it does not fit.
    private float layoutChain(LayoutBox box, LayoutNode chainNode, float anchorPosition, float startY, boolean indentFirst, boolean isBackmoving, long consumedEnd, boolean originalIndentState) {
        if (chainNode.getIndex() == 4) {
            return this.layoutSegment(box, (LayoutElement) chainNode, anchorPosition, startY, indentFirst);
        }
        if (chainNode.getIndex() == 66) {
            return this.fitGroupRuns(box, chainNode, anchorPosition, startY, indentFirst, isBackmoving, consumedEnd, originalIndentState);
        }
        // Pending runs from an earlier pass are discarded; they are refilled at line 606 only when
        // a stop leaves runs undone.
        this.pendingItems = null;
        this.pendingIndex = 0;
        float flowEndPos = anchorPosition - (indentFirst ? LayoutUtils.defaultFontSizePx : 0.0f);
        float outerStart = flowEndPos;
        // The node's own height6 and any indent are excluded from the width. For example, 184 - 10
        // leaves 174.
        float availableWidth = flowEndPos - chainNode.getHeight6();
        LayoutNode scan = chainNode.getFirst();
        if (scan == null) {
            return 0.0f;
        }
        float gapSize = scan.getSpacingBefore((byte) 0);
        long offset = consumedEnd;
        long segEnd = 0;
        float xCursor = 0.0f;
        float baseY = 0.0f;
        boolean stopLayout = false;
        long tail = 0;
        long segStart = 0;
        float totalWidth = 0.0f;
        float consumedGap = 0.0f;
        LayoutNode simpleIterator = scan;
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        boolean isLast = false;
        int flags = 0;
        flags = BitUtil.setIntBit(flags, 4, originalIndentState);
        if (this.keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (this.alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        // For any index other than 3, the walk goes back from the first child until it finds the
        // child whose end offset reaches consumedEnd, adding each child's spacing to gapSize. If
        // no child reaches it, nothing is laid out and 0 is returned.
        boolean usesChainWalker = chainNode.getIndex() != 3;
        if (usesChainWalker) {
            isBackmoving = false;
            segEnd = scan.getEndOffset(this.model);
            while (offset > segEnd) {
                if ((scan = scan.getPrevious()) == null) {
                    return 0.0f;
                }
                gapSize += scan.getSpacingBefore((byte) 0);
                segEnd = scan.getEndOffset(this.model);
            }
        }
        // Backward start, used only when usesChainWalker is false and the node is not in its
        // original indent state. It steps one child back. If that child is the only one left
        // before the end, it takes two steps so the walk cannot stop one short, and it adds both
        // spacings to gapSize. With no previous child it stays on the first one.
        if (isBackmoving && !originalIndentState) {
            if ((scan = scan.getPrevious()) == null) {
                scan = simpleIterator;
                segEnd = scan.getEndOffset(this.model);
            } else {
                LayoutNode iter = scan.getPrevious();
                if (iter != null && iter.getPrevious() == null) {
                    gapSize += scan.getSpacingBefore((byte) 0);
                    scan = iter;
                }
                gapSize += scan.getSpacingBefore((byte) 0);
                segEnd = scan.getEndOffset(this.model);
            }
        } else {
            segEnd = scan.getEndOffset(this.model);
        }
        while (true) {
            // Each child's gap is charged before its runs are laid out.
            consumedGap += gapSize;
            availableWidth -= gapSize;
            TextRun[] runs = FlowPainter.getRunsInRange(this.model, offset, segEnd);
            int count = runs.length;
            boolean deferred = false;
            for (int index = 0; index < count; ++index) {
                long runEnd = runs[index].getEndPosition(this.model);
                if (tail > runEnd) continue;
                LayoutNode first = DrawObjectFactory.createFromType(runs[index], (short) 9, null);
                first.setType((short) 0);
                box.addLeadingItem(first);
                tail = runs[index].getStartPosition(this.model);
                float groupWidth = 0.0f;
                float capturedStart = 0.0f;
                this.cursor2.seekFrom(tail);
                if (!this.lineState.active) {
                    this.lineState.startTime = -1L;
                }
                while (tail < runEnd) {
                    LayoutNode chainItem = this.cursor2.takeNextBack();
                    TextRun cellRun = chainItem.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, cellRun)) {
                        this.lineState.active = true;
                        if (this.lineState.startTime == -1L) {
                            this.lineState.startTime = cellRun.getStartPosition(this.model);
                        }
                        this.lineState.endTime = cellRun.getEndPosition(this.model);
                        chainItem.setEnabled(true);
                        chainItem = this.cursor2.takeNextBack();
                        if (chainItem == null) {
                            this.lineState.active = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) chainItem).setChildCount(0);
                        if (runEnd > chainItem.getStartOffset(this.model)) {
                            cellRun = chainItem.getAnchorInfo();
                            continue;
                        }
                        chainItem = null;
                        this.lineState.active = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (chainItem == null) break;
                    chainItem.setEnabled(false);
                    first.appendChild(chainItem);
                    this.context2.readCellStyle(this.context3.effects, cellRun, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder localBorderBottom = FlowPainter.createElement(previousCell, (LayoutElement) chainItem, this.frame, this.lineState, (short) 0);
                    float leftSize = 0.0f;
                    boolean hasBorder = false;
                    if (borderBottom == null && localBorderBottom != null && localBorderBottom.alignment == 2) {
                        borderBottom = ((LayoutElement) previousCell).initBorderDecor();
                        capturedStart += localBorderBottom.fixedTop;
                        availableWidth -= localBorderBottom.fixedTop;
                        groupWidth += localBorderBottom.fixedTop;
                        leftSize = localBorderBottom.fixedTop;
                        hasBorder = true;
                    } else if (borderBottom != null && localBorderBottom != null && borderBottom.activeFlag) {
                        float corner = borderBottom.fixedBottom + borderBottom.getRightSize();
                        capturedStart -= corner;
                        availableWidth += corner;
                        groupWidth -= corner;
                        if (localBorderBottom.alignment == 2) {
                            capturedStart += localBorderBottom.fixedTop;
                            availableWidth -= localBorderBottom.fixedTop;
                            groupWidth += localBorderBottom.fixedTop;
                            leftSize = localBorderBottom.fixedTop;
                        }
                        hasBorder = true;
                    }
                    LayoutNode newConnect = FlowPainter.layoutElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) chainItem, this.floats, this.deferredFloats, capturedStart, baseY, availableWidth, startY, runEnd, true, flags);
                    float itemSize = chainItem.getSpacingBefore((byte) 0);
                    availableWidth -= itemSize;
                    groupWidth += itemSize;
                    capturedStart += itemSize;
                    // Unlike the other paths, the stop test is strictly negative, so exactly zero
                    // width left still continues.
                    if (itemSize <= 0.0f || availableWidth < 0.0f || newConnect != null) {
                        stopLayout = true;
                        if (newConnect != null) {
                            if (newConnect == chainItem) {
                                if (chainItem.getNext() != null) {
                                    chainItem.getNext().setPrevious(null);
                                }
                                chainItem.setNext(null);
                            } else if (hasBorder) {
                                borderBottom.setRightEmpty(true);
                                borderBottom.fixedBottom = leftSize;
                            }
                            if (newConnect == first.getFirst()) {
                                // deferred is set only when the split lands on the first cell of
                                // the first run in this segment, meaning nothing of the segment
                                // fitted. The split then happens after simpleIterator rather than
                                // at scan.
                                deferred = index == 0;
                                if (first.getNext() != null) {
                                    first.getNext().setPrevious(null);
                                    first.setNext(null);
                                }
                                if (first == box.getLeadingItems()) {
                                    box.setLeadingItems(null);
                                }
                            }
                            this.cursor2.putBackBack(newConnect);
                        } else if (chainItem.getEndOffset(this.model) >= runEnd && ++index >= count) {
                            isLast = true;
                        }
                    }
                    if (hasBorder) {
                        borderBottom.setRightEmpty(true);
                        borderBottom.fixedBottom = leftSize;
                    }
                    borderBottom = localBorderBottom;
                    previousCell = chainItem;
                    tail = chainItem.getEndOffset(this.model);
                    if (tail > chainItem.getLineOffset(this.model)) {
                        long nextOffset = tail;
                        this.cursor2.seekBack(nextOffset);
                        LayoutNode next = this.cursor2.currentBack();
                        if (next != null) {
                            ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (newConnect == null) {
                        LayoutNode next = this.cursor2.currentBack();
                        if (next != null) {
                            ((LayoutElement) next).setChildCount(0);
                        }
                    }
                    if (stopLayout) break;
                    // Only the first cell carries the original indent state; the flag and bit 4
                    // are cleared after it.
                    if (!originalIndentState) continue;
                    originalIndentState = false;
                    flags = BitUtil.setIntBit(flags, 4, false);
                }
                if (groupWidth > 0.0f) {
                    first.setSize(groupWidth, startY);
                    totalWidth += groupWidth;
                } else {
                    if (first.getNext() != null) {
                        first.getNext().setPrevious(null);
                    }
                    first.setNext(null);
                }
                if (!stopLayout) continue;
                if (!isLast) {
                    this.pendingItems = runs;
                    this.pendingIndex = index;
                }
                break;
            }
            // Under a parent with index 66, a stop neither splits nor collapses this node; the
            // walk moves on to the next child.
            if (stopLayout && chainNode.getParent() != null && chainNode.getParent().getIndex() == 66) {
                stopLayout = false;
            }
            if (stopLayout) {
                // Nothing placed and no gap consumed before this segment: the node is collapsed to
                // zero size and lastEnd is set to its start offset.
                if (totalWidth == 0.0f && consumedGap - gapSize == 0.0f) {
                    this.lastEnd = chainNode.getStartOffset(this.model);
                    chainNode.setSize(0.0f, 0.0f);
                    chainNode.setWidth(0.0f);
                }
                // The split width is what is left of the outer space. For example, outerStart 184
                // and totalWidth 50 pass 134. The gap passed excludes this segment's own gap.
                if (deferred) {
                    float gapBefore = consumedGap - gapSize;
                    this.lastEnd = simpleIterator.getStartOffset(this.model);
                    this.pendingItems = null;
                    this.pendingIndex = 0;
                    this.splitNode(this.model, chainNode, simpleIterator.getNext(), this.lastEnd, outerStart - totalWidth, gapBefore, 0);
                    chainNode.setVisibleFlag(false);
                } else if (scan.getPrevious() != null) {
                    this.lastEnd = scan.getEndOffset(this.model);
                    this.splitNode(this.model, chainNode, scan, this.lastEnd, outerStart - totalWidth, consumedGap, 0);
                    chainNode.setVisibleFlag(false);
                }
                return totalWidth;
            }
            scan = scan.getPrevious();
            simpleIterator = scan;
            if (scan == null) return totalWidth;
            offset = scan.getStartOffset(this.model);
            gapSize = scan.getSpacingBefore((byte) 0);
            if (isBackmoving) {
                scan = scan.getPrevious();
                if (scan == null) {
                    scan = simpleIterator;
                    segEnd = scan.getEndOffset(this.model);
                } else {
                    LayoutNode iter = scan.getPrevious();
                    if (iter != null && iter.getPrevious() == null) {
                        gapSize += scan.getSpacingBefore((byte) 0);
                        scan = iter;
                    }
                    gapSize += scan.getSpacingBefore((byte) 0);
                    segEnd = scan.getEndOffset(this.model);
                }
            } else {
                segEnd = scan.getEndOffset(this.model);
            }
            // If the next child's gap no longer fits, the node is split before that child, with
            // the whole consumed gap. A remainder of exactly zero returns without a split.
            if (availableWidth - gapSize < 0.0f) {
                this.lastEnd = simpleIterator.getStartOffset(this.model);
                this.splitNode(this.model, chainNode, simpleIterator.getNext(), this.lastEnd, outerStart - totalWidth, consumedGap, 0);
                chainNode.setVisibleFlag(false);
                return totalWidth;
            }
            if (availableWidth - gapSize > 0.0f) continue;
            return totalWidth;
        }
    }

  private float layoutSegment(LayoutBox box, LayoutElement element, float available, float extent, boolean indented)
  {
    // The pending queue is rebuilt on each call and is only filled when layout stops before every
    // run is placed.
    this.pendingItems = null;
    this.pendingIndex = 0;
    
    float startAvail = available;
    boolean vertical = element.hasBorderFlag();
    if(indented)
      available -= LayoutUtils.defaultFontSizePx;
    if(!vertical)
      available -= element.getMarginTop();
    float totalPos = 0;
    float y = 0;
    int state = 0;
    long cursor = 0;
    long unusedCursor = 0;
    float unused = 0;
    float previousSpacing = 0;
    LayoutNode prevNode = null;
    PooledFrameBorder prevBox = null;
    int allRunsDone = 0;
    
    int flags4 = 0;
    flags4 = BitUtil.setIntBit(flags4, 4, false);
    
    if(this.keepTogether)
      flags4 = BitUtil.setIntBit(flags4, 19, true);
    if(this.alignRight)
      flags4 = BitUtil.setIntBit(flags4, 25, true);
    
    TextFlow block = (TextFlow)element.getFirstChild();
    LayoutNode trailingNode = null;
    boolean singleBlock = block.getPrevNode() == null && block.getNext() == null;
    if(singleBlock)
      trailingNode = LayoutUtils.findAt(EditorHelper.getActiveEditor(this.model.getOwnerId()), block.getStartPos(this.model), true);
    
    TextFlow lastBlock = null;
    
    // skip leading blocks of type 31, collecting their spacing
    if(!vertical)
    {
      // Leading type-31 blocks only contribute spacing: it is added to previousSpacing and removed
      // from extent. If every block is type 31, nothing is laid out and 0 is returned.
      while(block != null)
      {
        if(block.getTypeCode() == 31)
        {
          float before = block.getSpacingBefore((byte)0);
          previousSpacing += before;
          extent -= before;
        }
        else
          break;
        block = (TextFlow)block.getNext();
        if(block == null)
          return 0;
      }
    }
    
    float remaining = available;
    while(true)
    {
      long rangeStart = -1;
      long rangeEnd = -1;
      
      // collect the range covered by the block's children
      for (PageStateExtended child = (PageStateExtended) block.getFirstChild(); child != null; child = (PageStateExtended) child.getNext())
      {
        int type = child.getTypeCode();
        // -1 marks an empty range; if no child has type 37, 35 or 33, runs stays null and the
        // block contributes nothing.
        if (type == 37 || type == 35 || type == 33)
        {
          rangeStart = (rangeStart != -1) ? Math.min(rangeStart, child.getStartPos(this.model)) : child.getStartPos(this.model);
          rangeEnd = Math.max(rangeEnd, child.getEndPos(this.model));
        }
      }


      TextRun[] runs = (rangeStart != -1 && rangeEnd != -1) ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
      int runCount = (runs != null) ? runs.length : 0;
      
      float before = block.getSpacingBefore((byte)0);
      previousSpacing += before;
      if(!vertical)
        available -= before;
      
      for (int k = 0;k < runCount;k++)
      {
        long runEnd = runs[k].getEndPosition(this.model);
        // Runs that end before the cursor, or that lie within the box's existing leading items,
        // were already placed.
        if (cursor > runEnd || 
            (box.getLeadingItems() != null && runEnd <= box.getLeadingItems().getRangeEnd(this.model)))
          continue;
        
        long limitPos = runEnd;
        LayoutNode unknownNode = DrawObjectFactory.createFromType(runs[k], (short) 9, null);
        unknownNode.setType((short) 0);
        box.addLeadingItem(unknownNode);
        cursor = runs[k].getStartPosition(this.model);
        float width = 0;
        float totalWidth = 0;
        this.cursor2.seek(cursor);
        
        // A group started in an earlier run keeps its start position; pending is cleared only when
        // no group is open.
        if(!this.lineState.active)
          this.lineState.startTime = -1;
        
        while (cursor < runEnd)
        {
          LayoutNode lineNode = this.cursor2.next();
          
          TextRun placeholderRun = lineNode.getAnchorInfo();
          // skip over nodes whose ranges can be passed over as a group
          while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, placeholderRun))
          {
            this.lineState.active = true;
            if(this.lineState.startTime == -1)
              this.lineState.startTime = placeholderRun.getStartPosition(this.model);
            this.lineState.endTime = placeholderRun.getEndPosition(this.model);
            lineNode.setEnabled(true);
            lineNode = this.cursor2.next();
            if(lineNode == null)
            {
              this.lineState.active = false;
              this.lineState.startTime = -1;
              this.lineState.endTime = -1;
              break;
            }

            ((LayoutElement) lineNode).setChildCount(0);
            if(limitPos > lineNode.getStartOffset(this.model))
              placeholderRun = lineNode.getAnchorInfo();
            else
            {
              lineNode = null;
              this.lineState.active = false;
              this.lineState.startTime = -1;
              this.lineState.endTime = -1;
              break;
            }
          }
          if(lineNode == null)
            break;
          
          lineNode.setEnabled(false);
          unknownNode.appendChild(lineNode);
          
          this.context2.readCellStyle(this.context3.effects, placeholderRun, this.lineState);
          this.lineState.rounded = false;
          PooledFrameBorder box2 = FlowPainter.createElement(prevNode, (LayoutElement) lineNode, this.frame, this.lineState, (short) 0);
          
          boolean hasBorder = false;
          float placeholderOffset = 0;
          // Where two bordered boxes meet, the previous box's bottom and right size are handed
          // back to every width counter. The new box's top is then charged again only when its
          // alignment is 2, and placeholderOffset records that top so the previous box can be
          // shrunk to it.
          if(prevBox != null && box2 != null && prevBox.activeFlag)
          {
            float delta = prevBox.fixedBottom + prevBox.getRightSize();
            totalWidth -= delta;
            available += delta;
            remaining += delta;
            width -= delta;
            if(box2.alignment == 2)
            {
              delta = box2.fixedTop;
              totalWidth += delta;
              available -= delta;
              remaining -= delta;
              width += delta;
              placeholderOffset = delta;
            }
            hasBorder = true;
          }
          
          // When space has run out, the remaining width is passed instead, less the spacing of the
          // trailing node; that spacing is not subtracted when there is no trailing node, or when
          // the layout is vertical and the element has more than one block.
          LayoutNode pending = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement) lineNode, this.floats, this.deferredFloats, totalWidth, y, 
              available < 0 ? remaining - (vertical && !singleBlock || trailingNode == null ? 0 : trailingNode.getSpacingBefore((byte) 0)) : available, extent,
              limitPos, true, flags4);
          
          float lineSpacing = lineNode.getSpacingBefore((byte) 0);
          available -= lineSpacing;
          width += lineSpacing;
          totalWidth += lineSpacing;
          // Layout stops when the line added no advance, space went negative, or layoutItem
          // returned a node that did not fit. That node is unlinked from its successor and from
          // the wrapper, and is removed from cursor2 so a later pass can lay it out again.
          if(lineSpacing <= 0 || available < 0 || pending != null)
          {
            state = 1;
            if (pending != null)
            {
              if (pending == lineNode)
              {
                if (lineNode.getNext() != null)
                  lineNode.getNext().setPrevious(null);
                lineNode.setNext(null);
              } 
              else 
              {
                if (hasBorder)
                {
                  prevBox.setRightEmpty(true);
                  prevBox.fixedBottom = placeholderOffset;
                }
              }
              if (pending == unknownNode.getFirst())
              {
                if (unknownNode.getNext() != null)
                {
                  unknownNode.getNext().setPrevious(null);
                  unknownNode.setNext(null);
                }
                if (unknownNode == box.getLeadingItems())
                  box.setLeadingItems(null);
              }
              this.cursor2.remove(pending);
            } 
            else 
            {
              // The line that ended the run was placed in full, so k moves past it. pendingIndex
              // then resumes at the next run, and allRunsDone stops pendingItems from being kept
              // when none remain.
              if (lineNode.getRangeEnd(this.model) >= limitPos)
              {
                k++;
                if (k >= runCount)
                  allRunsDone = 1;
              }
            }
          }
          if(hasBorder)
          {
            prevBox.setRightEmpty(true);
            prevBox.fixedBottom = placeholderOffset;
          }      
          prevBox = box2;
          
          prevNode = lineNode;
          cursor = lineNode.getRangeEnd(this.model);
          // A range end past the node's end offset means the node was cut mid-range. The cursor is
          // rewound there, and the previous node keeps the cut offset with state 3.
          if(cursor > lineNode.getEndOffset(this.model))
          {
            long offset = cursor;
            this.cursor2.rewindTo(offset);
            LayoutNode previous = this.cursor2.previous();
            if(previous != null)
            {
              ((LayoutElement) previous).setCursorOffset(offset, this.model);
              ((LayoutElement) previous).setState(3);
            }
          }
          else if(pending == null)
          {
            LayoutNode previous = this.cursor2.previous();
            if(previous != null)
              ((LayoutElement) previous).setChildCount(0);
          }
          if(state != 0)
            break;
        }
        // A wrapper that received no width is unlinked rather than sized.
        if (width > 0)
        {
          unknownNode.setSize(width, extent);
          totalPos += width;
        } 
        else 
        {
          if (unknownNode.getNext() != null)
            unknownNode.getNext().setPrevious(null);
          unknownNode.setNext(null);
        }
        
        if(state != 0)
        {
          // remember the runs still to be laid out
          if(allRunsDone == 0)
          {
            this.pendingItems = runs;
            this.pendingIndex = k;
          }
          break;
        }
      }
      
      if(state != 0)
      {
        // A split point is recorded only if a later block exists to take the overflow, or the
        // element has a single block.
        if(block.getNext() != null || singleBlock)
          lastBlock = block;
        break;
      }
      
      block = (TextFlow)block.getNext();
      if(block == null)
        break;
      float nextSpacing = block.getSpacingBefore((byte)0);
      if(!vertical) 
      {
        // Only a negative remainder after the next block's spacing records the previous block as
        // the split point.
        if(available - nextSpacing < 0)
        {
          lastBlock = (TextFlow)block.getPrevNode();
          break;
        }
      }
      else if(available < 0)
      {
        lastBlock = (TextFlow)block.getPrevNode();
        break;
      }
      
      if(!vertical)
      {
        if(!(available - nextSpacing > 0))
          break;
      }
      else if(!(available > 0))
        break;
    }
    
    if (lastBlock != null)
    {
      if(!vertical)
      {
        this.lastEnd = lastBlock.getEndPos(this.model);
        // The split position is the starting width minus what was placed, and the indent counts
        // only if something was placed. For example, startAvail 100 with totalPos 30 and indented
        // gives 100 - (30 + defaultFontSizePx), while totalPos 0 passes 100.
        splitNode(this.model, element, lastBlock, this.lastEnd, startAvail - (totalPos > 0 ? (totalPos + (indented ? LayoutUtils.defaultFontSizePx : 0)) : 0), previousSpacing, 2);
      }
      element.setDisabled(false);
      // queue the runs of the blocks that did not fit
      for (TextFlow blockIter = (TextFlow) lastBlock.getNext(); blockIter != null; blockIter = (TextFlow) blockIter.getNext())
      {
        long rangeStart = -1;
        long rangeEnd = -1;
        // Only types 37 and 35 count here, measured by block start and end rather than by the
        // start and end positions used above.
        for (PageStateExtended child = (PageStateExtended) blockIter.getFirstChild(); child != null; child = (PageStateExtended) child.getNext())
        {
          int type = child.getTypeCode();
          if (type == 37 || type == 35)
          {
            rangeStart = (rangeStart != -1) ? Math.min(rangeStart, child.getBlockStart(this.model)) : child.getBlockStart(this.model);
            rangeEnd = Math.max(rangeEnd, child.getBlockEnd(this.model));
          }
        }
        TextRun[] runs = (rangeStart != -1 && rangeEnd != -1) ? FlowPainter.getRunsInRange(this.model, rangeStart, rangeEnd) : null;
        int runCount = (runs != null) ? runs.length : 0;
        if(runCount > 0)
        {
          // With nothing already pending, the queue starts at this block's first run and cursor2
          // is moved there. Otherwise the runs are appended and pendingIndex is left unchanged;
          // for example, 3 pending runs plus 2 new ones give a 5-element array.
          if(this.pendingItems == null)
          {
            this.pendingItems = runs;
            this.pendingIndex = 0;
            long start = runs[0].getStartPosition(this.model);
            this.cursor2.seek(start);
          }
          else
          {
            TextRun[] copy = this.pendingItems;
            this.pendingItems = new TextRun[runCount + copy.length];
            System.arraycopy(copy, 0, this.pendingItems, 0, copy.length);
            System.arraycopy(runs, 0, this.pendingItems, copy.length, runCount);
          }
        }
      }
      return totalPos;
    }
    
    return totalPos;
  }

  private float layoutRun(LayoutBox box, float x, float y, float maxWidth, float extent)
  {
    if(this.currentIndex >= this.lineCount)
      return 0;
    
    // overflowed describes only the latest call.
    this.overflowed = false;
    int state = 0;
    long cursor = 0;
    long unusedLong = 0;
    float totalPos = 0;
    float unused = 0;
    
    // The limit checks apply only when context3 has no lines yet; in that case a run starting
    // beyond the limit stops layout before anything is placed.
    int checkSpacing = this.context3.lineCount == 0 ? 1 : 0;
    if(checkSpacing != 0)
    {
      if(this.frame.rtl && this.limit < this.model.getAreaLength(this.limit))
        return 0;
      if(((RowSpanElement)this.model.getItem(this.currentIndex)).getBlockOffset(this.model) > this.limit)
        return 0;
    }
    LayoutNode prevNode = null;
    PooledFrameBorder prevBox = null;
    // Bit 4 tells layoutItem the box is still empty. It is cleared once the first line has been
    // placed.
    boolean isEmpty = box.getFirstChild() == null && box.getLeadingItems() == null;
    
    
    int flags4 = 0;
    flags4 = BitUtil.setIntBit(flags4, 4, isEmpty);
    // Bit 3 is set only on this path; layoutSegment leaves it clear.
    flags4 = BitUtil.setIntBit(flags4, 3, true);
    
    if(this.keepTogether)
      flags4 = BitUtil.setIntBit(flags4, 19, true);
    if(this.alignRight)
      flags4 = BitUtil.setIntBit(flags4, 25, true);
    
    while(this.currentIndex < this.lineCount)
    {
      TextRun run = this.model.getItem(this.currentIndex);
      long runEnd = run.getEndPosition(this.model);
      if(cursor > runEnd)
      {
        this.currentIndex++;
        continue;
      }
      long limitPos = runEnd;
      // stop at a run that starts beyond the limit
      if(checkSpacing != 0 && ((RowSpanElement) run).getBlockOffset(this.model) > this.limit) 
        return totalPos;


      LayoutNode element = DrawObjectFactory.createFromType(run, (short) 9, null);
      element.setType((short) 0);
      element.setPosition(x, y);
      box.addTrailingItem(element);
      cursor = run.getStartPosition(this.model);
      float width = 0;
      float gap = 0;
      if(this.lineState.active == false)
        this.lineState.startTime = -1;

      labelInner1:
      {
        while (cursor < limitPos)
        {
          LayoutNode lineNode = this.cursor2.nextNode();
          // A single node of type 4 is skipped before the group check.
          if(lineNode.getNodeType() == 4)
            lineNode = this.cursor2.nextNode();
          
          TextRun placeholderRun = lineNode.getAnchorInfo();
          // skip over nodes whose ranges can be passed over as a group
          while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, placeholderRun))
          {
            this.lineState.active = true;
            if(this.lineState.startTime == -1)
              this.lineState.startTime = placeholderRun.getStartPosition(this.model);
            this.lineState.endTime = placeholderRun.getEndPosition(this.model);
            lineNode.setEnabled(true);
            
            lineNode = this.cursor2.nextNode();
            if(lineNode == null)
            {
              this.lineState.active = false;
              this.lineState.startTime = -1;
              this.lineState.endTime = -1;
              break;
            }

            ((LayoutElement) lineNode).setChildCount(0); 
            
            if(limitPos > lineNode.getStartOffset(this.model))
              placeholderRun = lineNode.getAnchorInfo();
            else
            {
              // The node lies beyond this run, so it is handed back to cursor2 instead of being
              // dropped.
              this.cursor2.release(lineNode);
              lineNode = null;
              this.lineState.active = false;
              this.lineState.startTime = -1;
              this.lineState.endTime = -1;
              break;
            }
          }
          if(lineNode == null)
            break;

          lineNode.setEnabled(false);
          element.appendChild(lineNode);
          
          layoutCell((FtRangeAttr) placeholderRun, this.lineState);
          
          PreviewController.setPreviewTarget((LayoutElement) lineNode, this.model);
          PreviewController.applyArrowhead(((LayoutElement) lineNode).drawContext, this.context3, this.lineState);
          
          this.lineState.rounded = false;
          PooledFrameBorder box2 = FlowPainter.createElement(prevNode, (LayoutElement) lineNode, this.frame, this.lineState, (short) 0);
          
          boolean hasBorder = false;
          float placeholderOffset = 0;
          if(prevBox == null && box2 != null && box2.alignment == 2)
          {
            prevBox = ((LayoutElement)prevNode).initBorderDecor();
            float delta = box2.fixedTop;
            gap += delta;
            maxWidth -= delta;
            width += delta;
            placeholderOffset = delta;
            hasBorder = true;
          }
          else if(prevBox != null && box2 != null && prevBox.activeFlag)
          {
            float delta = prevBox.fixedBottom + prevBox.getRightSize();
            gap -= delta;
            maxWidth += delta;
            width -= delta;
            placeholderOffset = 0;
            if(box2.alignment == 2)
            {
              delta = box2.fixedTop;
              gap += delta;
              maxWidth -= delta;
              width += delta;
              placeholderOffset = delta;
            }
            hasBorder = true;
          }
          
          LayoutNode pending = FlowPainter.layoutItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement) lineNode, this.floats, this.deferredFloats, gap, y, 
              maxWidth, extent, limitPos, true, flags4);

          float lineSpacing = lineNode.getSpacingBefore((byte) 0);
          maxWidth -= lineSpacing;
          width += lineSpacing;
          gap += lineSpacing;
          // Unlike layoutSegment, a width of exactly zero also ends the line.
          if(lineSpacing <= 0 || maxWidth <= 0 || pending != null)
          {
            state = 1;
            if(pending != null)
            {
              if(pending == lineNode)
              {
                if(lineNode.getNext() != null)
                  lineNode.getNext().setPrevious(null);
                lineNode.setNext(null);
              }
              else
              {
                if(hasBorder)
                {
                  prevBox.setRightEmpty(true);
                  prevBox.fixedBottom = placeholderOffset;
                }
              }
              if(pending == element.getFirst())
              {
                if(element.getNext() != null)
                {
                  element.getNext().setPrevious(null);
                  element.setNext(null);
                }
                if(element == box.getTrailingItems())
                  box.setTrailingItems(null);
              }
              this.cursor2.release(pending);
            }
            else
            {
              // The run is finished only when the last line reached its end; otherwise the next
              // call resumes inside it.
              if(lineNode.getRangeEnd(this.model) >= limitPos)
                this.currentIndex++;
            }
          }
          
          // From the second line on, the box is no longer treated as empty.
          if(isEmpty)
          {
            isEmpty = false;
            flags4 = BitUtil.setIntBit(flags4, 4, isEmpty);
          }
          if(hasBorder)
          {
            prevBox.setRightEmpty(true);
            prevBox.fixedBottom = placeholderOffset;
          }      
          prevBox = box2;          
          prevNode = lineNode;
          cursor = lineNode.getRangeEnd(this.model);
          if(cursor > lineNode.getEndOffset(this.model))
          {
            long offset = cursor;
            this.cursor2.rewind(offset);
            LayoutNode previous = this.cursor2.previousNode();
            if(previous != null)
            {
              ((LayoutElement) previous).setCursorOffset(offset, this.model);
              ((LayoutElement) previous).setState(3);
            }
          }
          else if(pending == null)
          {
            LayoutNode previous = this.cursor2.previousNode();
            if(previous != null)
              ((LayoutElement) previous).setChildCount(0);
          }
          if(state != 0)
            break labelInner1;
        }
      }
      if(width > 0)
      {
        element.setPosition(x, y);
        element.setSize(width, extent);
        // x advances so the next run's wrapper starts where this one ended.
        x += width;
        totalPos += width;
      }
      else
      {
        if(element.getNext() != null)
          element.getNext().setPrevious(null);
        element.setNext(null);
      }
      
      if(state != 0)
      {        
        // flag an overflow when the next run starts before the limit
        long next = this.cursor2.currentOffset();
        // overflowed is set only when a position remains in the document and the item there starts
        // before the limit; either way the placed width is returned.
        if(next < this.model.getAreaLength(next))
        {
          TextRun trailingItems = this.model.getLeafElement(next);
          if(trailingItems != null && ((RowSpanElement)trailingItems).getBlockOffset(this.model) < this.limit)
          {
            this.overflowed = true;
            return totalPos;
          }
        }
        return totalPos;
      }
      
      // The whole run fit, so the next run is tried.
      this.currentIndex++;
    }
    
    return totalPos;
  }

    // Lays out the runs of a cell into its band, placing the band against the right edge.
    private void layoutCellsReversed(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        // Save the effects. Every exit, including the early return, copies them back, so any new
        // return path must do the same.
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            // This must match the x given to the band at the end of this method, which puts its
            // right edge at firstIndent - spaceAfterPt. For example, 300 - 20 - a width of 100
            // gives 180. If either side changes alone, cached bands never match.
            float cachedX = frame.firstIndent - frame.spaceAfterPt - cachedBand.getWidth();
            Anchor owner = (Anchor) cachedBand.getParent();
            // The cached band belongs to another cell that still points back at it. It is only
            // reused if writing mode, marker and geometry all still match.
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && cachedX == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setLeftBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setLeftBorder(cachedBand);
                    // Clearing bandChanged lets the test below keep this band even though another
                    // cell owns it, so it is laid out again.
                    bandChanged = false;
                } else if (owner != cell) {
                    // The geometry no longer matches, so the band is marked stale and this cell
                    // does not take it.
                    cachedBand.stale = true;
                }
            } else {
                // This band has no owner that points back at it, so this cell adopts it and brings
                // it up to date.
                cell.setLeftBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            // No band is cached for this run, so one is created and registered so that later calls
            // find it.
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        // The available width is half of what is left after the indents and the gap. For example,
        // firstIndent 300, spaceAfterPt 20 and lineGap 60 give 110. The loop stops once it reaches
        // zero or less.
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        // This must equal the cached height tested above. For example, hangIndent 500, anchorX 40
        // and rightInset 10 give 450.
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getLeftBorder();
        // && binds tighter than ||. The cell's band is reused only if it was adopted for a
        // keepTogether relayout or is owned by this cell. Otherwise a fresh band is made, and
        // unlike the one above it is not inserted into nodeMap.
        if (band != null && (keepTogether && !bandChanged || band.getParent() == cell)) {
            band.reset();
            TextRun previousRun = band.getModel();
            // The band is about to be pointed at run. If nodeMap still resolves the former run to
            // this band and that run is still in the model, its entry is rebuilt first.
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(band);
            band.setParent(cell);
        }
        LayoutNode previous = null;
        // Existing children are reused in order through resolveNode, and getPrevious moves to the
        // next one.
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirectionValue((short) 1);
        float crossOffset = 0.0F;
        float lineOffset = 0.0F;
        boolean firstItem = true;
        // Bits passed to FlowPainter: 4 marks the first element, 19 mirrors keepTogether, and 25
        // mirrors alignRight.
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        // While active is set, skippedStart is kept, so a skipped stretch that began in an
        // earlier call keeps its first start. -1 means no start recorded.
        if (!lineState.active) {
            lineState.startTime = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getLeafElement(offset);
            // The last node ended inside this same run, so jump to the run's end and the run is
            // not laid out twice.
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getLeafElement(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStart(model);
                }
                lineState.endTime = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getLeafElement(offset);
                } else {
                    current = null;
                    // The skipped stretch reached the end of this cell's run, so the skip state is
                    // cleared instead of carried into the next call.
                    lineState.active = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                // Rounded elements get unlimited width and are kept out of right, usedWidth and the
                // border bookkeeping. They also leave the first-item bit set.
                FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 1);
                float savedSize;
                boolean borderAdjusted;
                // For the first bordered element with alignment 3, start the border decor on the
                // previous element and reserve the border's fixedBottom as leading width.
                if (prevBorder == null && border != null && border.alignment == 3) {
                    prevBorder = ((LayoutElement) previous).initBorderDecor();
                    lineOffset += border.fixedBottom;
                    right -= border.fixedBottom;
                    usedWidth += border.fixedBottom;
                    savedSize = border.fixedBottom;
                    borderAdjusted = true;
                } else if (prevBorder != null && border != null && prevBorder.readyFlag) {
                    float prevSize = prevBorder.fixedTop + prevBorder.getLeftSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 3) {
                        lineOffset += border.fixedBottom;
                        right -= border.fixedBottom;
                        usedWidth += border.fixedBottom;
                        savedSize = border.fixedBottom;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // The node was laid out but something after it overflowed. Step past it so
                        // it keeps its counted width and only the children after it are removed
                        // below.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            // savedSize is what this step reserved for the new border, or 0. It
                            // becomes the previous border's fixedTop, with the left side marked
                            // empty.
                            prevBorder.setLeftEmpty(true);
                            prevBorder.fixedTop = savedSize;
                        }
                        break;
                    }
                    // The node itself did not fit, so its width is taken back. node still points
                    // at it, so the removal after the loop discards it along with any later
                    // children.
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setLeftEmpty(true);
                    prevBorder.fixedTop = savedSize;
                }
                prevBorder = border;
                // Bit 4 is cleared once, after the first wrapped element fits.
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        // Children from node onward are left over from an earlier layout or did not fit, so they
        // are removed from the band.
        if (node != null) {
            band.removeFrom(node, true);
        }
        // Place the laid out children from the right edge of the band.
        LayoutNode child = band.getFirstChild();
        float placedWidth = 0.0F;
        // Children are placed right to left. With usedWidth 100 and widths 30 then 50, the lefts
        // are 70 and 20, plus each child's own offset and border sizes.
        for (; child != null; child = child.getPrevious()) {
            placedWidth += child.getSpacingBefore((byte) 0);
            PooledFrameBorder childBorder = (PooledFrameBorder) child.getColorModel();
            child.setLeft(usedWidth - placedWidth + child.getHeight6() + (childBorder != null ? childBorder.fixedTop + childBorder.getLeftSize() : 0.0F));
        }
        // x depends on usedWidth, so the location can only be set after the loop. The right edge
        // stays at firstIndent - spaceAfterPt, which the cache check relies on.
        band.setLocation(frame.firstIndent - frame.spaceAfterPt - usedWidth, anchorX);
        band.setSize(usedWidth, bandHeight);
        // A marked run leaves its band inactive.
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    // Lays out the runs of a cell into its band, placing the band against the left edge.
    private void layoutCellsForward(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            Anchor owner = (Anchor) cachedBand.getParent();
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.spaceAfterPt == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setLeftBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setLeftBorder(cachedBand);
                    bandChanged = false;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setLeftBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getLeftBorder();
        if (band != null && (keepTogether && !bandChanged || band.getParent() == cell)) {
            band.reset();
            TextRun previousRun = band.getModel();
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(band);
            band.setParent(cell);
        }
        // The forward band's x does not depend on its width, so it is set before the loop.
        band.setLocation(frame.spaceAfterPt, anchorX);
        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirectionValue((short) 0);
        float lineOffset = 0.0F;
        float crossOffset = 0.0F;
        boolean firstItem = true;
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        if (!lineState.active) {
            lineState.startTime = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getLeafElement(offset);
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getLeafElement(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStart(model);
                }
                lineState.endTime = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getLeafElement(offset);
                } else {
                    current = null;
                    lineState.active = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float savedSize;
                boolean borderAdjusted;
                // prevBorder is the border of the last element that fit. Its trailing size
                // (fixedBottom plus right size) is given back before this border's fixedTop is
                // reserved for alignment 2.
                if (prevBorder != null && border != null && prevBorder.activeFlag) {
                    float prevSize = prevBorder.fixedBottom + prevBorder.getRightSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 2) {
                        lineOffset += border.fixedTop;
                        right -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        savedSize = border.fixedTop;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                lineOffset += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // As in layoutCellsReversed, stepping past the node keeps it and its
                        // width, and removes only what follows.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            prevBorder.setRightEmpty(true);
                            prevBorder.fixedBottom = savedSize;
                        }
                        break;
                    }
                    // The overflowing node itself is dropped, so its width comes off usedWidth.
                    // lineOffset and right keep the change, but the loop ends here anyway.
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setRightEmpty(true);
                    prevBorder.fixedBottom = savedSize;
                }
                prevBorder = border;
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        if (node != null) {
            band.removeFrom(node, true);
        }
        band.setSize(usedWidth, bandHeight);
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    // Like layoutCellsForward, but also starts a border when the first element asks for one.
    private void layoutCellsForwardAlt(final CellBorder cell, final int index, final TextRun run, final float anchorX, final float rightInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 1152921504606846976L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.create(run, model);
        boolean bandChanged = true;
        if (cachedBand != null) {
            Anchor owner = (Anchor) cachedBand.getParent();
            if (owner != null && owner.getItemBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.spaceAfterPt == cachedBand.getX() && anchorX == cachedBand.getY()
                        && frame.hangIndent - anchorX - rightInset == cachedBand.getHeight()) {
                    // The cached band still fits: reuse it unless the layout must be redone.
                    if (!keepTogether) {
                        cell.restoreLayout(true, nodeMap, model);
                        cell.setLeftBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }
                    cell.setLeftBorder(cachedBand);
                    bandChanged = false;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setLeftBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }
        float right = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float bandHeight = frame.hangIndent - anchorX - rightInset;
        ItemBand band = cell.getLeftBorder();
        if (band != null && (keepTogether && !bandChanged || band.getParent() == cell)) {
            band.reset();
            TextRun previousRun = band.getModel();
            if (previousRun != null && previousRun != run && TextEditUtil.containsRun(model, previousRun) && nodeMap.create(previousRun, model) == band) {
                nodeMap.build(previousRun, model);
            }
            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setLeftBorder(band);
            band.setParent(cell);
        }
        band.setLocation(frame.spaceAfterPt, anchorX);
        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long offset = run.getStart(model);
        long end = run.getEnd(model);
        float usedWidth = 0.0F;
        band.setDirectionValue((short) 0);
        float lineOffset = 0.0F;
        float crossOffset = 0.0F;
        boolean firstItem = true;
        int flags = BitUtil.setIntBit(0, 4, firstItem);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        PooledFrameBorder prevBorder = null;
        long runEnd = run.getEnd(model);
        if (!lineState.active) {
            lineState.startTime = -1L;
        }
        TextRun lastRun = null;
        while (right > 0.0F && offset < end) {
            TextRun current = model.getLeafElement(offset);
            if (lastRun != null && lastRun == current) {
                offset = current.getEnd(model);
                current = model.getLeafElement(offset);
            }
            // Skip over the ranges that produce no layout, remembering where they lie.
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStart(model);
                }
                lineState.endTime = current.getEnd(model);
                offset = current.getEnd(model);
                if (offset < end) {
                    current = model.getLeafElement(offset);
                } else {
                    current = null;
                    lineState.active = false;
                    lineState.startTime = -1L;
                    lineState.endTime = -1L;
                }
            }
            if (current == null) {
                break;
            }
            node = resolveNode(model, band, previous, node, offset, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, Float.MAX_VALUE, bandHeight, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float savedSize;
                boolean borderAdjusted;
                // Unlike layoutCellsForward, the first element with alignment 2 also starts a
                // border on the previous element and reserves its fixedTop.
                if (prevBorder == null && border != null && border.alignment == 2) {
                    prevBorder = ((LayoutElement) previous).initBorderDecor();
                    lineOffset += border.fixedTop;
                    right -= border.fixedTop;
                    usedWidth += border.fixedTop;
                    savedSize = border.fixedTop;
                    borderAdjusted = true;
                } else if (prevBorder != null && border != null && prevBorder.activeFlag) {
                    float prevSize = prevBorder.fixedBottom + prevBorder.getRightSize();
                    lineOffset -= prevSize;
                    right += prevSize;
                    usedWidth -= prevSize;
                    savedSize = 0.0F;
                    if (border.alignment == 2) {
                        lineOffset += border.fixedTop;
                        right -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        savedSize = border.fixedTop;
                    }
                    borderAdjusted = true;
                } else {
                    savedSize = 0.0F;
                    borderAdjusted = false;
                }
                LayoutNode overflow = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, lineOffset, crossOffset, right, bandHeight, runEnd, true, flags);
                float nodeWidth = node.getSpacingBefore((byte) 0);
                usedWidth += nodeWidth;
                lineOffset += nodeWidth;
                right -= nodeWidth;
                if (overflow != null) {
                    if (overflow != node) {
                        // Step past the node that did fit, so only the children after it are
                        // removed.
                        node = node.getPrevious();
                        if (borderAdjusted) {
                            prevBorder.setRightEmpty(true);
                            prevBorder.fixedBottom = savedSize;
                        }
                        break;
                    }
                    usedWidth -= nodeWidth;
                    break;
                }
                if (borderAdjusted) {
                    prevBorder.setRightEmpty(true);
                    prevBorder.fixedBottom = savedSize;
                }
                prevBorder = border;
                if (firstItem) {
                    firstItem = false;
                    flags = BitUtil.setIntBit(flags, 4, firstItem);
                }
            }
            offset = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }
        if (node != null) {
            band.removeFrom(node, true);
        }
        band.setSize(usedWidth, bandHeight);
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    private float measureLineEnd(LayoutBox line, LayoutBox last,
                                 boolean flag, float start, float[] aSpacing) {
        int pos = flag ? 0 : 1;

        /** 临时宽度 */
        float temp1 = line.allChildrenSize((byte) pos)
                + line.getLeadingSize()
                + line.getTrailingSize();

        /** 从第一个元素到最后一个有效元素的宽度之和 */
        float temp2 = 0;

        /** 重算行宽 */
        LayoutNode elem = last.getFirstChild();
        float temp3 = 0;
        while (elem != null) {
            if (!((LayoutElement) elem).hasBorderFlag() && (elem.getNext() != null || ((LayoutElement) elem).getMarkType() == 0))
                temp2 += elem.getSpacingBefore((byte) pos);
            elem = elem.getNext();
        }
        if (temp2 == 0)
            temp2 = last.childrenSizeOf((byte) pos);

        float temp4 = last.getLeadingSize();
        float temp6 = temp2 + temp4 + last.getTrailingSize();

        if (((int) temp1) < ((int) temp6)) {
            /** 是否超宽 */
            boolean flag1 = false;

            float space = 0;

            short align;

            align = line.getAlignment();

            if (temp2 > temp1) {
                elem = last.getLastChild();
                if (elem != null && elem.getIndex() == 3
                        && ((LayoutElement) elem).getMarkType() != 0) {
                    elem = elem.getPrevious();
                }
            } else {
                elem = temp2 + temp4 > temp1 ? last.getLeadingItems() : last.getTrailingItems();
                while (elem != null) {
                    if (elem.getNext() == null) {
                        space = elem.getSpacingAfter((byte) pos);
                        elem = elem.getLastChild();
                        break;
                    }
                    elem = elem.getNext();
                }
            }
            if (elem != null) {
                space += elem.getSpacingAfter((byte) pos);
                elem = elem.getLastChild();
            }

            if (elem != null) {
                boolean flag2 = (elem.getIndex() == 28);
                if (align == 2) {
                    if (space + elem.getSpacingAfter((byte) 1) + (flag2 ? elem.getSpacingBefore((byte) 1) / 2 : 0) >= temp1)
                        flag1 = true;
                } else if (align == 1) {
                    if (temp6 - elem.getSpacingBefore((byte) pos) >= temp1)
                        flag1 = true;
                } else if (align == 0) {
                    if (space + elem.getSpacingAfter((byte) 0) >= temp1)
                        flag1 = true;
                }
            } else {
                start = Math.max(start, temp6);
            }

            if (flag1) {
                int count = aSpacing.length;
                float total = 0;
                for (int i = 0; i < count; i++) {
                    total += aSpacing[i] / aSpacing[0];
                }
                float a = (temp6 - temp1) * aSpacing[count - 1] / aSpacing[0] / total;
                float b = a;
                start += a;

                elem = last.getFirstChild();
                if (elem == null) {
                    elem = last.getLeadingItems();
                    if (elem == null) {
                        elem = last.getTrailingItems();
                    }
                    if (elem != null) elem = elem.getFirstChild();
                }
                float temp7 = temp1;
                float temp8 = temp6;
                avoidSpaceOver:
                while (elem != null) {
                    if (elem.getIndex() == 24 || elem.getIndex() == 25) {
                        if (temp7 >= temp8) {
                            start = Math.max(start, temp7);
                            break;
                        }
                        if (temp7 < temp8 && temp8 - temp7 < ((FlowItem) elem).getExtent(1)) {
                            start = Math.max(start, temp8);
                            break;
                        }
                        temp7 += ((FlowItem) elem).getExtent(1);
                        temp8 -= ((FlowItem) elem).getExtent(1);
                    } else {
                        for (LayoutNode abc = elem.getFirstChild(); abc != null; abc = abc.getNext()) {
                            if (temp7 >= temp8 || temp7 >= start - 1) {
                                start = Math.max(start, temp7);
                                break avoidSpaceOver;
                            }
                            if (temp7 < temp8 && abc != null && (temp8 - temp7 < abc.getSpacingBefore((byte) pos))) {
                                start = Math.max(start, temp8);
                                break avoidSpaceOver;
                            }
                            temp7 += abc.getSpacingBefore((byte) pos);
                            temp8 -= abc.getSpacingBefore((byte) pos);
                        }
                    }
                    elem = elem.getNext();
                }
            }
        }
        return start + 1;
    }

    /**
     * 计算多栏布局栏
     *
     * @param node     指定节点
     * @param box      当前块容器
     * @param node2    指定块容器
     * @param col      本栏的位置
     * @param flag     方向标志
     * @param end      末端的位置
     * @param weight   各个栏的宽度
     * @param colWidth 各栏之间的间距
     * @return 计算多栏布局栏
     */
    private float computeColumnExtent(LayoutNode node, LayoutBox box,
                                      LayoutBox node2, int col,
                                      boolean flag, float end, float[] weight,
                                      float[] colWidth) {
        if (weight == null || weight.length < 1) {
            return end;
        }

        long run = -1;
        if (node2.getAttributes() != null) {
            run = node2.getEndOffset(model);
        }

        int pos = flag ? 0 : 1;
        float temp;
        if (box == node2) {
            LayoutNode n3 = box.getFirstChild();
            if (n3 != null && n3.getNext() == null) {
                float temp2 = n3.getSpacingBefore((byte) pos);
                n3 = n3.getFirstChild();
                if (n3 == null || n3.getNext() == null) return temp2;
            }
        }
        float temp2 = 0;
        temp = 0;

        int colMin = weight.length;
        float[] weight2 = new float[colMin];
        for (int i = 0; i < colMin; i++) {
            weight2[i] = weight[i] / weight[0];
            temp += weight2[i];
        }
        short flag1 = node.getAlignment();
        short align = box.getAlignment();

        boolean flag2 = floats.size() > 0;

        LayoutNode n3 = node2.getFirstChild();
        while (n3 != null) {
            if (!((LayoutElement) n3).hasBorderFlag()
                    && (n3.getNext() != null || ((LayoutElement) n3).getMarkType() == 0))
                temp2 += n3.getSpacingBefore((byte) pos);
            n3 = n3.getNext();
        }
        float temp5 = temp2;
        float padding = node2.getLeadingSize() + node2.getTrailingSize();
        float end2 = (temp2 + padding) * weight2[col];
        col--;
        if (flag2 && padding == 0) {
            float x, y, width, height;
            if (flag1 != 0 && flag1 != 1) {
                x = node2.getX() + (align == 0 ? temp5 : 0);
                y = node2.getY();
                width = end - temp5;
                height = node2.getHeight();
            } else {
                x = node2.getX();
                y = node2.getY() + temp5;
                width = node2.getWidth();
                height = end - temp5;
            }
            LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
            while (f != null) {
                if (flag1 != 0 && flag1 != 1) {
                    f.width = f.width / weight[0];
                } else {
                    f.height = f.height / weight[0];
                }
                end2 += f.width * f.height;
                f = f.next;
            }
        }

        LayoutBox n4 = (LayoutBox) box.getNext();
        for (int i = 0; i <= col && n4 != null; i++, n4 = (LayoutBox) n4.getNext()) {
            end2 += n4.allChildrenSize((byte) pos) * weight2[i];
        }

        if (flag2 && col + 2 < colMin) {
            float x, y, width, height;
            x = node2.getX();
            y = node2.getY();
            if (flag1 == 0) {
                height = end2 / (float) temp;
                x += node2.getWidth();
                for (int i = col + 2; i < colMin; i++) {
                    width = weight[i];
                    x += colWidth[i - 1];
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    x += width;
                    while (f != null) {
                        f.height = f.height / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 1) {
                height = end2 / (float) temp;
                for (int i = col + 2; i < colMin; i++) {
                    width = weight[i];
                    x -= colWidth[i - 1] + width;
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    while (f != null) {
                        f.height = f.height / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 2) {
                width = end2 / (float) temp;
                y += node2.getHeight();
                for (int i = col + 2; i < colMin; i++) {
                    height = weight[i];
                    y += colWidth[i - 1];
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    y += height;
                    while (f != null) {
                        f.width = f.width / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 3) {
                width = end2 / (float) temp;
                for (int i = col + 2; i < colMin; i++) {
                    height = weight[i];
                    y -= colWidth[i - 1] + height;
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    while (f != null) {
                        f.width = f.width / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            }
        }
        end2 = node2.getLastChild() != null && node2.getLastChild().getY4() > 0
                ? (end2 - node2.getLastChild().getY4()) / temp : end2 / temp;

        LayoutNode item = box.getFirstChild();
        float temp4 = 0;
        boolean flag3 = false;
        while (item != null) {
            temp4 += item.getSpacingBefore((byte) pos);
            if (!(temp4 - end2 >= -0.5)) {
                item = item.getNext();
                continue;
            }
            TextRun format = item.getAnchorInfo();
            if (item.getIndex() != 4 && context2.isNoBreak(format)) {
                item = item.getNext();
                if (!flag3) flag3 = true;
                continue;
            }
            if (!context2.isForcedBreak(format)) {
                boolean flag4 = item.getIndex() == 3 && context2.isFloatingRun(item.getAnchorInfo());
                if (flag4) {
                    int col2 = item.getOrder();
                    if (flag4 && col2 > 1 && col2 <= 3) {
                        if (cursor != null) {
                            LayoutDispatcher parser = cursor.getDispatcher();
                            if (parser != null && col + 2 < weight.length) {
                                parser.setPreparing(true);
                                parser.layoutAt(item.getSpacingAfter((byte) 0), item.getSpacingAfter((byte) 1),
                                        pos == 0 ? weight[col + 2] : Float.MAX_VALUE,
                                        pos == 1 ? weight[col + 2] : Float.MAX_VALUE,
                                        0, 0, item);
                                parser.setPreparing(false);
                            }
                        }
                        if (item == box.getFirstChild()) end2 = temp4;
                        break;
                    }
                }
                temp2 = temp4 - (pos == 1 ? item.getHeight() : item.getWidth());
                n3 = item.getFirstChild();

                int index = item.getIndex();
                boolean flag6 = index == 4;
                if (n3 == null && (index == 24 || index == 25)) {
                    end2 = temp2 + ((FlowItem) item).getExtent(end2 - temp2);
                }
                while (n3 != null) {
                    float size = n3.getSpacingBefore((byte) pos);
                    if (flag4) {
                        n3 = n3.getNext();
                        if (n3 == null) {
                            end2 = temp2 + size;
                            break;
                        }
                        size += n3.getSpacingBefore((byte) pos);
                    }
                    temp2 += size;
                    if (temp2 - end2 >= -0.5) {
                        if (flag3) {
                            end2 = temp2;
                            break;
                        }

                        if (n3 == item.getFirstChild() && item.getPrevious() != null) {
                            TextRun prevFormat = item.getPrevious().getAnchorInfo();
                            flag4 = prevFormat != null ? context2.isNoBreak(prevFormat) : false;
                            if (flag4) {
                                end2 = temp2;
                                break;
                            }
                        }
                        if (flag6 && ((TextFlow) n3).isItalic()) {
                            n3 = n3.getNext();
                            continue;
                        }
                        if (size > end2) {
                            if (flag6 && ((TextFlow) n3).isWrapped()) {
                                if (item == box.getFirstChild()) {
                                    end2 = Math.max(end2, size / temp);
                                    break;
                                }
                                end2 = Math.min(end2 + size / temp, end);
                                break;
                            }
                            end2 = temp2;
                            if (flag6) {
                                end2 = Math.max(end2, CursorFinder.findEnd((TextFlowEditor) item, temp2));
                            }
                            break;
                        }
                        if ((int) (temp2 - end2) <= (int) (size * (temp - 1) / temp)) {
                            end2 = temp2;
                        }
                        break;
                    }
                    n3 = n3.getNext();
                }
                break;
            }
            if (item == box.getFirstChild()) end2 = temp4;
            break;
        }
        while (item != null && (item = item.getNext()) != null) {
            if (item.getIndex() == 4) {
                end2 = Math.max(end2, CursorFinder.findEnd((TextFlowEditor) item, end2));
            }
        }
        return end2 + 1;
    }

    /**
     * 计算块容器最大宽度
     *
     * @param box  需要计算的第一个块容器
     * @param last 需要计算的最后一个块容器
     * @return 计算块容器最大宽度
     */
    private float computeMaxExtent(LayoutBox box, LayoutBox last) {
        float max = 0;
        for (; box != null; box = (LayoutBox) box.getNext()) {
            float temp = box.totalSize();
            LayoutNode n1 = box.getLastChild();
            if (n1 != null && ((LayoutElement) n1).getMarkType() != 0 && (n1 != box.getFirstChild() || box.getPrevious() != null)) {
                short s = box.getAlignment();
                float temp2 = n1.getSpacingBefore(s != 2 && s != 3 ? (byte) 0 : (byte) 1);
                int ver = context2.getCompatVersion((CellRef) model);
                if (!(temp2 == temp && max == 0)
                        && (!(((LayoutElement) n1).getMarkType() == 2 || ((LayoutElement) n1).getMarkType() == 3) || ver < 15)) {
                    temp -= temp2;
                }
            }

            if (temp > max) max = temp;

            if (box == last) break;
        }
        return max;
    }

    private boolean allowsBreak(LayoutBox box, LayoutBox last) {
        boolean flag = true;
        while (box != null) {
            LayoutNode n = box.getLastChild();
            if (n != null && ((LayoutElement) n).lastCharAt() == '\u000e') {
                flag = false;
                break;
            }
            if (box == last) break;
            box = (LayoutBox) box.getNext();
        }
        return flag;
    }

    /**
     * 测试当前文字格式能否与目标段落格式合并
     *
     * @param style    段落格式
     * @param attr     需要合并的文字格式
     * @param startBox 起始块容器
     * @param end      当前块容器
     * @param markLine 标志行
     * @return 如果返回true，则可以合并
     */
    private boolean canMergeRun(ParaStyle style, TextRun attr,
                                LayoutBox startBox, LayoutBox end,
                                Anchor markLine) {
        if (attr == null)
            return false;

        if (((byte) context2.getLineSpacingType(attr)) != 1)
            return false;

        if (style.marginA != context2.getMarginA(attr) || (style.marginA != 0 && (style.marginB != context2.getMarginB(attr) || style.marginD != context2.getMarginD(attr))))
            return false;

        if (style.writingMode != ((byte) context2.getWritingMode(attr)))
            return false;

        if (!(markLine.getParent() != null && markLine.getParent().getIndex() == 47)) {
            short[] charStyle = context2.getCharStyle(attr.getCachedAttr());
            float size = context2.getCharSize(charStyle) * DlgUtility.POINT_TO_PIXEL;
            float height = context2.getCharHeight(charStyle) * DlgUtility.POINT_TO_PIXEL;

            TextRun prev = model.getLeafElement(attr.getStart(model) - 1);
            short[] prevStyle = context2.getCharStyle(prev.getCachedAttr());
            float width2 = context2.getCharSize(prevStyle) * DlgUtility.POINT_TO_PIXEL;
            float height2 = context2.getCharHeight(prevStyle) * DlgUtility.POINT_TO_PIXEL;
            if ((int) (width2 / DlgUtility.POINT_TO_PIXEL * 20) != (int) (size / DlgUtility.POINT_TO_PIXEL * 20)
                    || (int) (height2 / DlgUtility.POINT_TO_PIXEL * 20) != (int) (height / DlgUtility.POINT_TO_PIXEL * 20)) {
                return false;
            }
        }
        if (style.indentCount == 1) {
            return true;
        }
        boolean flag = false;
        for (LayoutBox box = startBox == null ? end : startBox; box != null; ) {
            flag = box.getLeadingItems() != null;
            if (box == end) {
                break;
            }
            if (flag) break;
            box = (LayoutBox) box.getNext();
        }
        return !flag;
    }

    private LayoutBox obtainNextNode(Anchor anchor,
                                     LayoutBox box, TextRun attr) {
        LayoutBox n = (LayoutBox) box.getNext();
        if (n == null) {
            n = (LayoutBox) DrawObjectFactory.createFromType(attr, (short) 6, null);
            anchor.appendLine(n);
        } else n.resetFrom(attr);
        return n;
    }

    private void tryBreakAt(LayoutBox current, LayoutNode next) {
        int ver = context2.getCompatVersion((CellRef) model);
        boolean flag1 = false;
        LayoutNode node = null;
        LayoutNode node2 = cursor2.getLastNode();
        long pos = 0;
        boolean beyondLimit = frame.breakLimit != 0 && next != null && next.getEndOffset(model) >= frame.breakLimit;
        if (next != null && node2 != null && !node2.isHidden()
                && !context2.isHiddenStyle(node2.getAnchorInfo().getCachedAttr()) && !beyondLimit) {
            LayoutNode child = current.getFirstChild();
            LayoutNode p_child = current.getParent() != null ? current.getParent().getFirstChild() : null;
            if (next == child && current == p_child) {
                return;
            }
            long loc = node2.getStartOffset(model);
            pos = loc;
            long base = baseRun.getStart(model);
            if (loc > base) {
                TextRun attr = next.getAnchorInfo();
                boolean flag = false;
                if (node2.getIndex() == 4) {
                    FrameFormat format = ((TextFrame) node2).getFrameFormat();
                    flag = (format.getNewVerAlignTo() > 0 ? format.getNewVerAlignTo() : format.getVerAlignTo()) == 1;
                }
                boolean flag2;
                if (ver < 15) {
                    node = next.getNext();
                    flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() :
                            (context2.isNoBreak(attr) && !flag && model.getCharAt(attr.getStart(model)) != '\u000f');
                } else {
                    flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() && !((TextFlowEditor) next).isAnchored() :
                            (context2.isNoBreak(attr) && model.getCharAt(attr.getStart(model)) != '\u000f');
                }
                flag1 = flag2;
                while (flag2) {
                    node = next;
                    if (node == child && current == p_child) {
                        flag1 = false;
                        break;
                    }
                    next = node.getPrevious();
                    if (ver == 14 && next != null && next.getIndex() == 4 && current == p_child) {
                        flag1 = false;
                        break;
                    }

                    if (next == null && current == p_child) {
                        flag1 = false;
                        break;
                    }

                    if (node.getStartOffset(model) <= base) {
                        if (current == p_child) {
                            flag1 = false;
                        }
                        break;
                    }

                    if (next == null) {
                        flag1 = false;
                        break;
                    }

                    TextRun attr2 = next.getAnchorInfo();
                    boolean flag3 = false;
                    if (node.getIndex() == 4) {
                        FrameFormat format2 = ((TextFrame) node).getFrameFormat();
                        flag3 = (format2.getNewVerAlignTo() > 0 ? format2.getNewVerAlignTo() : format2.getVerAlignTo()) == 1;
                    }
                    if (ver < 15)
                        flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() :
                                (context2.isNoBreak(attr2) && !flag3);
                    else
                        flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() && !((TextFlowEditor) next).isAnchored() :
                                context2.isNoBreak(attr2);
                }
            }
        }

        if (!(flag1 && node != null)) {
            return;
        }
        long loc2 = node.getStartOffset(model);
        LayoutNode n2 = node.getPrevious();
        if (n2 != null) {
            n2.setNext(null);
            if (n2.getColorModel() != null) {
                PooledFrameBorder df = (PooledFrameBorder) n2.getColorModel();
                short s = n2.getAlignment();
                if ((s == 2 || s == 3) && df.getTop() != null && df.isTopVisible())
                    df.setTopVisible(false);
                else if (s == 1 && df.getLeft() != null && df.isLeftVisible())
                    df.setLeftVisible(false);
                else if (df.getBottom() != null && df.isBottomVisible())
                    df.setBottomVisible(false);
            }
        }
        node.setPrevious(null);
        current.removeInRange(model, loc2, pos);

        if (current.getFirstChild() == node && current.getPrevious() != null)
            current.setFirstChild(null);

        pendingItems = null;
        pendingIndex = 0;
        cursor2.truncate(loc2);

        return;
    }

	private LayoutParams result;

	/**
	 * A non-continuous border restarts at its start number, plus one once the queue is past the
	 * run's first character. Mode 2 forces an even value (3 becomes 4) and mode 3 an odd one.
	 * dirty is set only for side != 0.
	 */
	protected void adjustParity(TextRun run, int side) {
		int oppositeSide = side == 0 ? 1 : 0;
		boolean plain = true;
		NumberingStyle borderDef = context2.getBorderSpec(run);
		if (borderDef != null) {
			plain = borderDef.isContinuous();
			if (!plain) {
				baseSpacing = borderDef.getStartNumber();
				if (cursor2.getPosition() > run.getStartOffset(model) + 1) {
					baseSpacing++;
				}
			}
		}

		int effectiveSide = context2.getParityMode(run);
		if (effectiveSide == 2) {
			if (baseSpacing % 2 != 0) {
				baseSpacing++;
				dirty = oppositeSide == 0 && plain;
			}
		} else if (effectiveSide == 3) {
			if (baseSpacing % 2 == 0) {
				baseSpacing++;
				dirty = oppositeSide == 0 && plain;
			}
		} else if (effectiveSide == 0 && frame.keepTogether) {
			if (oppositeSide == 0) {
				if (!plain) {
					long offset = run.getStartOffset(model);
					TextEditor active = EditorHelper.getActiveEditor(AppContext2.findContext(model));

					// dirty is set when the page holding the character before the run has the same
					// parity as baseSpacing.
					if (active != null && active.getViewMode() == 0 && offset > 0) {
						Anchor prevContainer = LayoutUtils.getFirstAt(active, offset - 1);
						if (prevContainer != null) {
							boolean isEven = prevContainer.getPageNumber() % 2 == 0;
							boolean parityEven = baseSpacing % 2 == 0;
							if (isEven == parityEven) {
								dirty = true;
							}
						}
					} else {
						// Without that page, compare against side + 1. For side 1 that is even.
						boolean parityEven = baseSpacing % 2 == 0;
						boolean sideEven = (side + 1) % 2 == 0;
						if (parityEven != sideEven) {
							dirty = true;
						}
					}
				}
			}
		}
	}

	/**
	 * A compatible node is rebound to the run, otherwise a new one is linked in. In every case the
	 * result gets the offset, so it must be a LayoutElement.
	 */
	protected LayoutNode resolveNode(DocumentModel doc, LayoutNode parent, LayoutNode prev, LayoutNode node,
			long offset, TextRun run) {
		if (node == null) {
			node = DrawObjectFactory.createDefault(context2, run, doc);
			if (prev == null) {
				parent.setFirst(node);
			} else {
				prev.setPrevious(node);
				node.setNext(prev);
			}
			node.setParent(parent);
		} else if (needsNewNode(run, node)) {
			LayoutNode fresh = DrawObjectFactory.createDefault(context2, run, doc);
			if (prev == null) {
				parent.setFirst(fresh);
			} else {
				prev.setPrevious(fresh);
				fresh.setNext(prev);
			}
			fresh.setParent(parent);
			fresh.setPrevious(node);
			node.setNext(fresh);
			node = fresh;
		} else {
			node.setModel(run);
		}

		((LayoutElement) node).setCursorOffset(offset, doc);
		return node;
	}

	/**
	 * Each object type needs a matching node kind. Type 0 additionally needs a kind 4 node bound
	 * to this same run.
	 */
	private boolean needsNewNode(TextRun run, LayoutNode node) {
		int kind = node.getIndex();
		int objectType = context2.getObjectType(run);

		if (objectType == Integer.MIN_VALUE && kind != 3) {
			if (kind == 66) {
				if (context2.getIntsOf(run) == null) {
					return true;
				}
			} else {
				return true;
			}
		} else if (objectType == 0 && (run != node.getAnchorInfo() || kind != 4)) {
			return true;
		} else if (objectType == 1 && kind != 24) {
			return true;
		} else if (objectType == -48 && kind != 25) {
			return true;
		} else if (context2.getIntsOf(run) != null && !TextFrameUtil.endsWithPageBreak(model, run) && kind != 66) {
			return true;
		}
		return false;
	}

	protected boolean processElement(Anchor element, int mode) {
		if (model == null) {
			model = cursor2.getDocument();
		}
		boolean changed = false;
		DocumentPane pane = (DocumentPane) element.getParent();
		// At a container edge nothing is laid out unless the baseline is 2.
		if (LayoutUtils.isAtContainerEdge(element)) {
			if(context3.baseline != 2) 
				return changed;
		}

		if (element != null && !element.isHidden()) {
			if (mode == 0 || mode == 2) {
				int state = model.getState();
				if (state == 0 || state == 2) {
					int before = element.getItems() != null ? element.getItems().size() : 0;
					((CommentSorter) model.getHandler(3)).arrangeItems(element);
					((CommentLayout) model.getHandler(22)).selectOnClick((CellBorder) element, pane);
					PageLayout3.getInstance().layoutAll(pane, element);
					int after = element.getItems() != null ? element.getItems().size() : 0;
					// This reports true whenever items existed before or after layout, even when
					// the count is unchanged; 0 and 0 gives false.
					changed = before != 0 || after != 0;
				}
			}

			if (mode == 0 || mode == 1) {
				floats.clear();
				element.collectFloats(floats);
				if (floats.size() > 0) {
					FlowUtil.layoutItems(model, element, null, 0L, 0L, floats, false);
				}

				// Locked elements keep their dirty flag.
				if (!element.isLocked()) {
					element.setDirty(false);
				}
			}
		}

		return changed;
	}

	// Returns the rank at the run's offset, stepping back over the preceding
	// runs whose style the style manager accepts while the rank stays positive.
	protected int findPrevBreakRank(TextRun run) {
		long pos = run.getStartOffset(model);

		long blockStart = model.getParagraphStart(pos);
		int rank = TextEditUtil.getRunValue(model, pos, 4611686018427387904L);

		while (rank > 0) {
			// Stopping at the block start keeps pos - 1 inside the block.
			if (pos <= blockStart) {
				break; // can't go back further
			}
			run = model.getLeafElement(pos - 1);

			if (!context2.isSkippableStyle(run.getCachedAttr())) {
				break;
			}
			pos = run.getStartOffset(model);
			rank = TextEditUtil.getRunValue(model, pos, 4611686018427387904L);
		}

		return rank;
	}

	protected void setSuppressed(boolean suppressed) {
		allowSplit = suppressed;
	}

	// Continues the node after the sibling; returns the linked node, or null for a text flow.
	private LayoutNode splitNode(DocumentModel doc, LayoutNode node, LayoutNode sibling, long offset, float x,
			float y, int mode) {
		// Without a sibling the node is returned unchanged, not null.
		if (sibling == null) {
			return node;
		}

		if (node.getIndex() == 4) {
			// At the node's end the flow attaches to the sibling, otherwise to the one before it.
			if (offset == node.getEndOffset(doc)) {
				CursorFinder.attachFlow((TextFlow) sibling, (TextFlowEditor) node, doc, context3, frame, x, 0);
			} else {
				TextFlow prev = (TextFlow) sibling.getPrevious();
				CursorFinder.attachFlow(prev, (TextFlowEditor) node, doc, context3, frame, x, 0);
			}

			return null;
		}

		LayoutElement linked = (LayoutElement) node.copy();
		// When copy gives nothing, a new kind 4 element is created and linked to the node.
		if (linked == null) {
			linked = (LayoutElement) DrawObjectFactory.createFromType(node.getAnchorInfo(), (short) 4, null);
			((LayoutElement) node).setLinkedNode(linked);
			linked.setParent(node.getParent());
		}
		linked.setDisabled(true);
		linked.setCursorOffset(offset, doc);

		node.insertBefore(sibling.getPrevious(), true);
		// Modes 2 and unknown pin the top and zero the depth. Modes 1 and 0 pin the bottom and
		// zero the height or width.
		if (mode == 2) {
			node.setTop(y);
			node.setDepth(0);
		} else if (mode == 1) {
			node.setBottom(y);
			node.setHeight(0);
		} else if (mode == 0) {
			node.setBottom(y);
			node.setWidth(0);
		} else {
			node.setTop(y);
			node.setDepth(0);
		}
		return linked;
	}

	private boolean hasRangeContent(LayoutNode node, long start, long end) {
		// Checked only while the block region has entries. Kind 4 nodes use their own caret and
		// line offsets instead of the given range.
		if (blockRegion.size() > 0) {
			if (node.getIndex() == 4) {
				start = node.getCaretOffset(model);
				end = node.getLineOffset(model);
			}

			return TextEditUtil.hasRun104InRange(model, start, end - start);
		}

		return false;
	}

	private boolean containsAlignedInRange(DocumentModel doc, long start, long end) {
		ItemNode item;
		int size = floats.size();
		if (size == 0) {
			return false;
		}

		for (int index = 0; index < size; index++) {
			item = (ItemNode) floats.get(index);
			if (item == null) {
				floats.remove(index);
				continue;
			}

			long pos = item.getStartOffset(doc);
			// The range is half-open: start is included, end is not.
			if (pos >= start && pos < end) {
				if (item.getType() == 49) {
					LevelMargins margins = item.getMargins();
					if (margins != null) {
						byte horAlignTo = margins.getHorAlignTo();
						if (horAlignTo == 3 || horAlignTo == 3) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * The default here is never joinable.
	 */
	protected boolean isJoinable(Anchor first, Anchor second) {
		return false;
	}

	protected boolean canBreakAt(DocumentModel doc, LineQueue queue) {
		return false;
	}

	protected void propagateLevel(RevisionContainer container, CellBorder source, CellBorder target) {
		target.setLevel(source.getLevel() + 1);
	}

	protected long adjustOffset(PageLayoutView view, LineQueue queue, long offset, long end) {
		RulerIndentMarker marker = CommentLayout.findAtPosition((TextEditor) view.getOwner(),
				offset);
		if (marker != null) {
			offset = marker.getStartOffset(model);
		}

		return offset;
	}

	// Binds the view's line queue, the style manager and the document model.
	protected void bind(PageLayoutView view, DocumentModel doc) {
		cursor2 = view.traverser;
		context2 = (AttrStyleManager) doc.getStyleManager();
		// The start offset is read from offset 0 of the document.
		startOffset = doc.getOffset(0L);
		model = doc;
	}

	// Releases the styles and drops the references held by the layout.
	@Override
	public void dispose() {
		// context3, floats and deferredFloats are used without null checks, so dispose must run at
		// most once.
		context3.clearEffects();
		context3 = null;

		cache = null;
		if (frame != null) {
			frame.clearRefs();
			frame = null;
		}
		if (anchor != null) {
			anchor.clearRefs();
			anchor = null;
		}
		if (lineState != null) {
			lineState.clearAll();
			lineState = null;
		}
		if (altLineState != null) {
			altLineState.clearAll();
			altLineState = null;
		}

		model = null;
		baseRun = null;

		floats.clear();
		floats = null;
		deferredFloats.clear();
		deferredFloats = null;
		context2 = null;

		cursor = null;

		leftBound = null;
		blockRegion = null;
		altCursor = null;
		pendingItems = null;
		cursor2 = null;
	}

	@Override
	public Paint getPaint(DocumentModel doc) {
		return null;
	}

	@Override
	public int getExtraSpace(DocumentModel doc) {
		return 0;
	}

	@Override
	public LayoutParams getParams() {
		return layoutParams;
	}

	@Override
	public int getPadding(DocumentModel doc) {
		return 0;
	}

	@Override
	public void setDirty(boolean flagged) {
		this.balanced = flagged;
	}

	@Override
	public boolean isDirty() {
		return balanced;
	}

	private void layoutSegments(CellBorder cell, int mode) {
		placeItem(cell, (short) 0);
		LayoutBox node = (LayoutBox) cell.getFirstChild();
		if (node == null) {
			node = (LayoutBox) DrawObjectFactory.createFromType(baseRun, (short) 6,
					null);
			node.setParent(cell);
			cell.setFirst(node);
		} else {
			node.resetFrom(baseRun);
		}

		float cursorX = cell.leftMargin;
		float padLeft = cell.topMargin;
		// Example: firstIndent 500 with margins 20 and 30 leaves 450 of width.
		float remaining = frame.firstIndent - cell.leftMargin - cell.rightMargin;
		float remainingHeight = frame.hangIndent - cell.topMargin - cell.bottomMargin;
		float segmentWidth = remaining;

		TextRun previousRun = baseRun;
		boolean repeat = true; // the line has to be laid out again
		boolean wrapped = false;
		boolean firstLine = true; // is first line
		int lines = 0; // the line count

		float leftOffset = 0;
		float topOffset = 0;

		long savedPos = 0;
		int savedCountA = 0;
		LayoutNode savedNodeA = null;
		int savedCountB = 0;
		LayoutNode savedNodeB = null;
		int savedCurrent = 0;
		boolean savedOverflow = false;
		int savedPending = 0;
		TextRun[] savedPendingItems = null;
		LayoutNode savedNodeC = null;
		int savedCountC = 0;
		boolean savedAllowSplit = false;

		int floatCount = 0;

		while (repeat) {
			// Only the first line takes its offsets from the cell margins. Later lines take them
			// from the frame after layoutBox.
			if (lines == 0) { // is first line
				leftOffset = cell.topMargin;
				topOffset = cell.bottomMargin;
			}

			float lineLeft = leftOffset;
			repeat = false;
			LayoutBox groupStart = null;
			byte tabAlign = 1;

			// more than one segment: lay the line out segment by segment
			if (frame.layoutMode > 1) {
				// Bit 16 of mode is set only on a first pass and cleared on a retry.
				mode = BitUtil.setIntBit(mode, 16, !wrapped);
				tabAlign = frame.tabAlign;
				groupStart = node;

				// The snapshot is taken only on a first pass, so a retry always restores the state
				// from before the line, not from an earlier failed attempt.
				if (!wrapped) {
					// remember the queue state so the line can be laid out again
					savedPos = cursor2.getPosition();
					savedCountA = cursor2.getLineCount();
					savedNodeA = cursor2.getLineNode();
					savedCountB = 0;
					savedNodeB = null;
					if (altCursor != null) {
						savedCountB = cursor2.getAltCount();
						savedNodeB = cursor2.getAltNode();
					}
					savedCurrent = currentIndex;
					savedOverflow = overflowed;
					savedPending = pendingIndex;
					savedPendingItems = pendingItems;
					savedNodeC = cursor2.getFloatNode();
					savedCountC = cursor2.getFloatCount();

					savedAllowSplit = allowSplit;
				}

				int widowFlag;
				float innerTop = leftOffset;
				// The first segment always gets -1. Later segments get 0 only with widow control.
				if (frame.widowControl) {
					widowFlag = 0;
				} else {
					widowFlag = -1;
				}

				for (int segment = 0; segment < frame.layoutMode; segment++) {
					float segLength = frame.tabPositions[segment];
					boolean isLast = segment + 1 == frame.layoutMode;
					// Inner segments pass half their tab width as the gap and reuse that half as
					// the next segment's top. The last segment uses the line's topOffset.
					float segGap = isLast ? topOffset : frame.tabWidths[segment];

					if (isLast) {
						layoutLine(cursorX, lineLeft, remaining, segLength, node, innerTop, segGap,
								(byte) widowFlag, firstLine || wrapped, mode, cursorX + remaining);
						node.setMarginTop(cursorX);
					} else {
						layoutLine(cursorX, lineLeft, segmentWidth, segLength, node, innerTop,
								segGap / 2F, segment == 0 ? (byte) -1 : (byte) widowFlag,
								firstLine || wrapped, mode, cursorX + remaining);
						node.setMarginTop(cursorX);
					}

					FlowPainter.positionChildren(node, frame.indentCount);
					// Deferred floats abort the whole cell at once, without placing the remaining
					// nodes.
					if (deferredFloats.size() > 0) {
						return;
					}
					if (stopped) {
						break;
					}

					// The run did not change, so this segment consumed nothing new. Step past its
					// gap and length, and take a new node only if the current one has content.
					if (previousRun == baseRun && !cursor2.isSuspended()
							&& !isLast) {
						float halfTab = segGap / 2F;
						innerTop = halfTab;

						if (node.hasExtent()) {
							node = obtainNextNode(cell, node, baseRun);
							firstLine = false;
						}

						lineLeft += (segGap + segLength);
						continue;
					}

					// The first measurement must pass allowsBreak and uses the column extent.
					// Later ones measure the line end.
					if ((floatCount == 1 && isLast)
							|| (!wrapped && baseRun != previousRun && !cursor2.isSuspended()
									&& canMergeRun(frame, baseRun, groupStart, node, cell))) {
						float newWidth;
						floatCount++;
						if (floatCount == 1) {
							if (!allowsBreak(groupStart, node)) {
								break;
							}

							newWidth = computeColumnExtent(cell, groupStart, node, segment, true,
									segmentWidth, frame.tabPositions, frame.tabWidths);
						} else {
							newWidth = measureLineEnd(groupStart, node, true, segmentWidth,
									frame.tabPositions);
						}

						// Only whole-unit width changes force a retry: 120.4 against 120.9
						// compares as 120 and 120, so the line is kept.
						if ((int) newWidth != (int) segmentWidth) {
							wrapped = true;
							repeat = true;
							segmentWidth = newWidth;
							// Retry: the run rewinds to the one the line began with, floats laid
							// out since the saved position are removed, and the queue and layout
							// counters return to the snapshot.
							baseRun = previousRun;

							if (wrapped && anchorOffset <= 0 && frame.tabList != null) {
								FlowUtil.resetCoordinates(frame.tabList);
							}
							if (floats.size() > 0) {
								FlowUtil.removeInRange(model, Math.max(savedPos, anchorOffset),
										cursor2.getPosition(), floats);
							}

							// restore previous
							cursor2.setLineCount(savedCountA);
							cursor2.setLineNode(savedNodeA);
							if (altCursor != null) {
								cursor2.setAltCount(savedCountB);
								cursor2.setAltNode(savedNodeB);
							}
							currentIndex = savedCurrent;
							overflowed = savedOverflow;
							pendingItems = savedPendingItems;
							pendingIndex = savedPending;
							allowSplit = savedAllowSplit;
							cursor2.setFloatCount(savedCountC);
							cursor2.setFloatNode(savedNodeC);

							node = groupStart;
							// firstLine is set again only while no line has been finished in this
							// cell.
							if (lines == 0) {
								firstLine = true;
							}
						}
					}

					break;
				}
			} else {
				if (frame.tabPositions != null && frame.tabPositions.length != 0) {
					// a single segment takes the first position unless the document is in either mode
					if (frame.layoutMode != 1 || (!(((WpDocument) model).isHeaderMode())
							&& !(((WpDocument) model).isFooterMode()))) {
						remainingHeight = frame.tabPositions[0];
					}
				}

				// layout line
				layoutLine(cursorX, lineLeft, segmentWidth, remainingHeight, node, leftOffset,
						topOffset, (byte) -1, firstLine, mode, cursorX + segmentWidth);
				node.setMarginTop(cursorX);
				FlowPainter.positionChildren(node, frame.indentCount);
				firstLine = false;
			}

			if (repeat) {
				continue;
			}

			// the line has been finished
			if (baseRun != previousRun && !stopped && pendingItems == null && !overflowed
					&& !cursor2.isSuspended()
					&& limit <= cursor2.getPosition()
					&& canMergeRun(frame, baseRun, groupStart, node, cell)) {
				lines++; // a new line
				float nodeWidth = node.totalSize();
				// An empty line that is its own group ends the cell at this node.
				if (nodeWidth <= 0 && (groupStart == null || groupStart == node)) {
					cell.insertBefore(node, true);
					break;
				}
				LayoutNode tail = node.getLastChild();
				// Below compat level 15, the spacing of a trailing marked child is taken off the
				// width unless it is the whole width. For example, width 80 with gap 6 gives 74.
				if (tail != null && ((LayoutElement) tail).getMarkType() != 0
						&& tail != node.getFirstChild()) {
					float prevGap = tail.getSpacingBefore((byte) 0);
					if (context2.getCompatLevel((CellRef) model) < 15) { 
						if (prevGap != nodeWidth) {
							nodeWidth -= prevGap;
						}
					}
				}

				float lineAdvance;
				// A lone node advances by its own width. A group advances by its largest extent,
				// which every node in the group receives as its right margin.
				if (groupStart == null) {
					groupStart = node;
					lineAdvance = nodeWidth;
				} else {
					lineAdvance = computeMaxExtent(groupStart, node);
				}

				node.setSize(lineAdvance, node.getHeight());
				FlowPainter.positionChildren(node, frame.indentCount);
				while (groupStart != null) {
					groupStart.setMarginRight(lineAdvance);
					FlowPainter.positionChildren(groupStart, frame.indentCount);

					if (groupStart == node) {
						break;
					}

					groupStart = (LayoutBox) groupStart.getNext();
				};

				repeat = true;
				wrapped = false;
				floatCount = 0;
				// Example: remaining 450 and advance 120 leave 330 for the next line. Zero or less
				// ends the cell after this node.
				cursorX += lineAdvance;
				remaining -= lineAdvance;
				segmentWidth = remaining; // shrink the current line width

				if (segmentWidth <= 0) {
					cell.insertBefore(node.getNext(), true);
					break;
				}

				previousRun = baseRun;
				layoutBox(baseRun, cell, 0, frame);
				FlowPainter.applyFrameLayout(cell, frame, context3);

				leftOffset = frame.left;
				topOffset = frame.top;
				if (frame.spaceBeforePt != 0) {
					// The extra space goes to the left or the top offset, depending on the wrap
					// mode for this page's parity.
					int frameSide = FlowPainter.getWrapMode(frame, cell.getPageNumber() % 2 == 0);
					if (frameSide == 2) {
						leftOffset += frame.spaceBeforePt;
					} else if (frameSide == 3) {
						topOffset += frame.spaceBeforePt;
					}
				}

				// With leader 1 the shift grows hangIndent and the top offset. Otherwise it grows
				// firstIndent.
				boolean leaderFlag = frame.tabLeader == 1;
				float shift = LayoutUtils.computeSpacing(model,
						context3, leaderFlag ? frame.hangIndent : frame.firstIndent,
								leaderFlag ? frame.left : frame.bottom, leaderFlag ? frame.top : frame.right,
										(TextEditor) cell.getParent());
				if (leaderFlag) {
					frame.hangIndent += shift;
					topOffset += shift;
				} else {
					frame.firstIndent += shift;
				}

				remainingHeight = frame.hangIndent - leftOffset - topOffset;
				node = obtainNextNode(cell, node, baseRun);
			} else {
				// An unfinished line cuts the cell after this node if it has content, else at it.
				if (!node.hasExtent()) {
					cell.insertBefore(node, true);
				} else {
					cell.insertBefore(node.getNext(), true);
				}
			}
		}
	}

	protected ElementMap anchorMap;

	private boolean layoutFlag;

	protected long dirtyEnd;

	protected boolean handleFloats;

	/**
	 * Lays out one line into the given box, placing nodes and floats until the width is used up.
	 *
	 * @return the node that did not fit and starts the next line, or null
	 */
	private LayoutNode layoutLine(float x, float y, float maxLineWidth, float lineBandHeight, LayoutBox box,
	                              float paddingTop, float paddingBottom, byte tabAlignSpec, boolean forceNewLine, int nodeRules, float lowWater)
	{
		if (maxLineWidth <= 0.0F)
		{
			maxLineWidth = 1.0F;
		}

		box.reset();
		box.setTopInset(paddingTop);
		box.setBottomInset(paddingBottom);
		box.setBounds(x, y, maxLineWidth, lineBandHeight);
		box.setAlignment((short) 0);
		box.setTabAlign(tabAlignSpec);

		LayoutNode result = null;
		boolean firstFloat = true;
		boolean forceNewLine2 = forceNewLine;
		float fullWidth = maxLineWidth;
		int tryBreak = 1;

		if (pendingItems != null)
		{
			float leftFloatWidth = fillLeftFloat(box, maxLineWidth, lineBandHeight, firstFloat);
			if (pendingItems != null)
			{
				return null;
			}

			if (leftFloatWidth != 0.0F)
			{
				forceNewLine2 = false;
				maxLineWidth = maxLineWidth - leftFloatWidth - LayoutUtils.defaultFontSizePx;
				firstFloat = false;
			}
		}

		LayoutNode nd = cursor2.takeNext();
		int baseRules = BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(BitUtil.setIntBit(nodeRules, 0, true), 1, true), 6,
				true), 3, true);
		LayoutNode prevNode = null;
		if (nd == null || context3.lineCount == 0 && dirty)
		{
			lineCount = model.getLineCount();
			float floatRightDelta = 0.0F;
			if (lineCount > 0 && altCursor.size() > 0)
			{
				floatRightDelta = fillFloatsInRange(box, fullWidth - LayoutUtils.defaultFontSizePx, 0.0F,
						maxLineWidth - LayoutUtils.defaultFontSizePx, lineBandHeight);
				box.updateTrailingSize();
			}

			if (nd == null)
			{
				return null;
			}

			if (floatRightDelta != 0.0F)
			{
				// floats fill the whole line, so the node waits for the next one
				cursor2.defer(nd);
				if (!dirty && nd != null && nd.getStartOffset(model) >= limit)
				{
					baseRun = model.getLeafElement(limit);
				}
				return null;
			}
		}

		long nodeOffset = nd.getStartOffset(model);
		long nodeEnd = nd.getEndOffset(model);
		long scopeStart = frame.rangeStart;
		long scopeEnd = frame.timeB;

		if (scopeEnd != 0L && nodeOffset >= scopeEnd)
		{
			if (!nd.isVisibleFlag())
			{
				cursor2.defer(nd);
				return null;
			}
		}

		// split the node at the start of the range
		if (scopeStart > nodeOffset && nodeEnd > scopeStart)
		{
			TextRun saveTextRun = nd.getAnchorInfo();
			LayoutElement ele2 = (LayoutElement) DrawObjectFactory.createDefault(context2, saveTextRun, model);
			ele2.setCursorOffset(scopeStart, model);
			((LayoutElement) nd).setRangeOffset(scopeStart);
			((LayoutElement) nd).setLinkedNode(ele2);
			ele2.setVisibleFlag(true);
			nd = ele2;
			nodeOffset = scopeStart;
		}

		if (!forceNewLine2 && anchorOffset > 0L && nodeOffset >= breakLimit)
		{
			cursor2.defer(nd);
			return null;
		}

		nd.setParent(box);
		if (nodeOffset >= limit)
		{
			baseRun = model.getLeafElement(limit);
			cursor2.defer(nd);
			return null;
		}

		HashMap hashmap = null;
		nd.setPrevious(null);
		box.dispose();
		box.setX(x);
		float usedWidth = 0.0F;
		float usedHeight = 0.0F;
		float runningX = 0.0F;
		int rules = BitUtil.setIntBit(baseRules, 4, forceNewLine2);
		PooledFrameBorder prevBorder = null;
		int lineFull = 0;
		long firstBoundary = model.getParagraphStart(0L);

		if (!lineState.active)
		{
			lineState.startTime = -1L;
		}

		while (maxLineWidth > 0.0F && nd != null)
		{
			TextRun run = nd.getAnchorInfo();
			long offset2 = nd.getStartOffset(model);

			// skip the runs that are not laid out, remembering their range
			while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, run))
			{
				lineState.active = true;
				if (lineState.startTime == -1L)
				{
					lineState.startTime = run.getStartOffset(model);
				}

				lineState.endTime = run.getEndOffset(model);
				nd.setEnabled(true);
				nd = cursor2.takeNext();
				if (nd == null)
				{
					lineState.active = false;
					lineState.startTime = -1L;
					lineState.endTime = -1L;
					break;
				}

				((LayoutElement) nd).setChildCount(0);
				nodeOffset = nd.getStartOffset(model);
				if (anchorOffset <= 0L || nodeOffset <= breakLimit)
				{
					run = nd.getAnchorInfo();
					continue;
				}

				cursor2.defer(nd);
				lineState.active = false;
				lineState.startTime = -1L;
				lineState.endTime = -1L;
				break;
			}

			if (nd == null)
			{
				nodeOffset = limit;
				if (handleFloats && anchorMap.size() > 0 && TextEditUtil.hasRun104InRange(model, offset2, (int) (limit - offset2)))
				{
					pendingIndex = 0;
					pendingItems = FlowPainter.getRunsInRange(model, offset2, limit);
					if (pendingItems != null && pendingItems.length > 0)
					{
						cursor2.seekTo(pendingItems[0].getStartOffset(model));
						layoutPendingFloats(box, maxLineWidth, lineBandHeight, forceNewLine2);
					}
				}
			}
			else
			{
				float pendingWidth = 0.0F;
				if (nd.getType() != 3 && !nd.isEmptyElement())
				{
					long l = nd.getStartOffset(model);
					if (handleFloats && anchorMap.size() > 0 && TextEditUtil.hasRun104InRange(model, offset2, (int) (l - offset2)))
					{
						pendingIndex = 0;
						pendingItems = FlowPainter.getRunsInRange(model, offset2, l);
						if (pendingItems != null && pendingItems.length > 0)
						{
							cursor2.seekTo(pendingItems[0].getStartOffset(model));
							pendingWidth = layoutPendingFloats(box, maxLineWidth, lineBandHeight, firstFloat);
						}

						maxLineWidth -= pendingWidth;
						if (pendingWidth != 0.0F && firstFloat)
						{
							maxLineWidth -= LayoutUtils.defaultFontSizePx;
							firstFloat = false;
							if (forceNewLine2)
							{
								forceNewLine2 = false;
								rules = BitUtil.setIntBit(rules, 4, false);
							}
						}

						offset2 = l;
					}
				}

				if (prevNode != null && context2.isCjkStyle(nd.getAnchorInfo().getFlags())
						&& LayoutUtils.findCharTypeAt(model, context2, context3, frame, nd) != 3)
				{
					result = nd;
					stopped = true;
					break;
				}

				nd.setEnabled(false);
				nd.setNext(null);
				nd.setNext(null);
				if (prevNode == null)
				{
					box.appendChild(nd);
				}
				else
				{
					nd.setParent(box);
					nd.setPrevious(prevNode);
					prevNode.setNext(nd);
				}

				layoutCell((FtRangeAttr) run, lineState);
				long endOffset = nd.getEndOffset(model);
				PreviewController.setPreviewTarget((LayoutElement) nd, model);
				PreviewController.applyArrowhead(((LayoutElement) nd).drawContext, context3, lineState);
				rules = BitUtil.setIntBit(rules, 2, endOffset <= anchorOffset);

				if (lineState.rounded)
				{
					result = nd.getNext();
					if (anchorOffset != 0L && endOffset <= anchorOffset)
					{
						if (floats.contains(nd))
						{
							FlowUtil.updatePosition(box.getParent(), (ItemNode) nd);
						}
					}
					else
					{
						result = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) nd, floats, deferredFloats,
								usedWidth, usedHeight, maxLineWidth, lineBandHeight, firstBoundary, true, rules);
					}

					dirtyEnd = nd.getEndOffset(model);
					if (result != nd && handleFloats)
					{
						long l3 = nd.getStartOffset(model);
						long l2 = nd.getEndOffset(model);
						if (hasRangeContent(nd, offset2, l2))
						{
							float floatLineWidth = layoutFloatLine(box, nd, maxLineWidth, lineBandHeight, firstFloat, lineState.hasReflection,
									offset2, forceNewLine2);
							if (l3 == dirtyEnd)
							{
								nd.setVisibleFlag(true);
								result = nd;
							}
							else if (l2 != dirtyEnd)
							{
								LayoutElement split = (LayoutElement) nd.getNext();
								if (split != null)
								{
									split.setVisibleFlag(true);
									result = split;
								}

								nd.setNext(null);
							}

							maxLineWidth -= floatLineWidth;
							if (floatLineWidth != 0.0F && firstFloat)
							{
								maxLineWidth -= LayoutUtils.defaultFontSizePx;
								firstFloat = false;
							}
						}
					}

					if (deferredFloats.size() > 0)
					{
						anchorOffset = dirtyEnd;
						return null;
					}

					if (result != null)
					{
						if (result == nd)
						{
							if (nd.getPrevious() != null)
							{
								nd.getPrevious().setNext(null);
							}
							nd.setPrevious(null);

							if (nd == box.getFirstChild())
							{
								box.setFirstChild(null);
							}
						}

						result.setVisibleFlag(true);
						break;
					}

					if (pendingItems != null)
					{
						break;
					}

					stopped = frame.timeB != 0L && dirtyEnd >= frame.timeB;
					if (stopped)
					{
						nodeOffset = dirtyEnd;
						break;
					}

					prevNode = nd;
					nd = cursor2.takeNext();
					if (nd != prevNode && nd != null)
					{
						((LayoutElement) nd).setChildCount(0);
						nd.setPrevious(null);
						if (deferredFloats.size() > 0)
						{
							anchorOffset = dirtyEnd;
							return null;
						}

						if (forceNewLine2)
						{
							forceNewLine2 = false;
							rules = BitUtil.setIntBit(rules, 4, false);
						}

						continue;
					}

					prevNode.setNext(null);
					result = null;
					break;
				}

				int breakKind = LayoutUtils.findCharTypeAt(model, context2, context3, frame, nd);
				if (breakKind != 0 && !forceNewLine2)
				{
					forceNewLine2 = true;
					if (breakKind == 3 && frame.layoutMode > 1)
					{
						long l = nd.getEndOffset(model);
						if (model.getParagraphStart(l) == l)
						{
							l -= 1L;
						}

						TextRun endRun = TextEditUtil.getRunAt(model, l);
						if (context2.getRunIndex(endRun) == 1)
						{
							forceNewLine2 = false;
						}
					}

					rules = BitUtil.setIntBit(rules, 4, forceNewLine2);
				}

				PooledFrameBorder border = FlowPainter.createElementFlagged(prevNode, (LayoutElement) nd, frame, lineState, (short) 0, true);
				float n4;
				int removeDecor;
				if (prevBorder == null && border != null && border.kind == 2)
				{
					prevBorder = ((LayoutElement) prevNode).initBorderDecor();
					usedWidth += border.extent;
					maxLineWidth -= border.extent;
					fullWidth -= border.extent;
					runningX += border.extent;
					n4 = border.extent;
					removeDecor = 1;
				}
				else if (prevBorder != null && border != null && prevBorder.pending)
				{
					float decorSpace = prevBorder.savedExtent + prevBorder.getTrailingSize();
					usedWidth -= decorSpace;
					maxLineWidth += decorSpace;
					fullWidth += decorSpace;
					runningX -= decorSpace;
					n4 = 0.0F;
					if (border.kind == 2)
					{
						usedWidth += border.extent;
						maxLineWidth -= border.extent;
						fullWidth -= border.extent;
						runningX += border.extent;
						n4 = border.extent;
					}

					removeDecor = 1;
				}
				else
				{
					n4 = 0.0F;
					removeDecor = 0;
				}

				result = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) nd, floats, deferredFloats,
						usedWidth, usedHeight, maxLineWidth, lineBandHeight, firstBoundary, true, rules);

				runningX += nd.getExtent((byte) 0);
				dirtyEnd = nd.getEndOffset(model);
				float nodeWidth = nd.getExtent((byte) 0);
				boolean hasLine = lineState.hasLine;

				// a node inside a line that is kept together stays whole
				boolean inSamePage2 = breakKind == 0 && lineState.hasLine && nd.getNext() != null && nd.getPrevious() != null;
				if (inSamePage2)
				{
					char c = ((LayoutElement) nd).lastChar();
					if (c == '\u000e' || c == '\u000f')
					{
						inSamePage2 = false;
					}
				}

				if (result != nd && !inSamePage2 && nodeWidth > 0.0F && handleFloats)
				{
					long l3 = nd.getStartOffset(model);
					long l2 = nd.getEndOffset(model);
					if (hasRangeContent(nd, offset2, l2))
					{
						float floatLineWidth = layoutFloatLine(box, nd, maxLineWidth, lineBandHeight, firstFloat, lineState.hasReflection,
								offset2, forceNewLine2);
						if (l3 == dirtyEnd)
						{
							nd.setVisibleFlag(true);
							result = nd;
							inSamePage2 = hasLine;
						}
						else if (l2 != dirtyEnd)
						{
							if (hasLine && nd.getPrevious() != null)
							{
								inSamePage2 = true;
							}
							else
							{
								inSamePage2 = false;
								LayoutElement split = (LayoutElement) nd.getNext();
								if (split != null)
								{
									split.setVisibleFlag(true);
									result = split;
								}

								nd.setNext(null);
								if (border != null)
								{
									border.setCollapsed(true);
									border.extent = 0.0F;
								}
							}
						}

						maxLineWidth -= floatLineWidth;
						if (floatLineWidth != 0.0F && firstFloat)
						{
							maxLineWidth -= LayoutUtils.defaultFontSizePx;
							firstFloat = false;
						}

						float widthBefore = runningX - nodeWidth;
						nodeWidth = nd.getExtent((byte) 0);
						runningX = widthBefore + nodeWidth;
					}
				}

				nodeOffset = nd.getEndOffset(model);
				if (deferredFloats.size() > 0)
				{
					anchorOffset = nodeOffset;
					return null;
				}

				if (inSamePage2)
				{
					result = nd;
					nodeWidth = 0.0F;
					pendingItems = null;
					pendingIndex = 0;
					box.removeInRange(model, nd.getStartOffset(model), nd.getEndOffset(model));
				}

				maxLineWidth -= nodeWidth;
				fullWidth -= nodeWidth;
				stopped = frame.timeB != 0L && nodeOffset >= frame.timeB
						|| ((LayoutElement) nd).lastChar() == '\u000f' && !context2.matchesBoundary(model.getCharAt(nodeOffset - 1L), run, context3, false)
						|| ((LayoutElement) nd).secondLastChar() == '\u000f' && !context2.matchesBoundary(model.getCharAt(nodeOffset - 2L), run, context3, false)
						|| ((LayoutElement) nd).thirdLastChar() == '\u000f' && !context2.matchesBoundary(model.getCharAt(nodeOffset - 3L), run, context3, false);
				if (nodeWidth <= 0.0F || maxLineWidth < 0.0F || result != null || fullWidth < 0.0F)
				{
					if (result == nd)
					{
						if (nd.getPrevious() != null)
						{
							nd.getPrevious().setNext(null);
						}
						nd.setPrevious(null);
						if (nd instanceof FlowItem && ((FlowItem) nd).getKind() == 25 && ((FlowItem) nd).getPayload() != null &&
								((FlowItem) nd).getPayload().getCount() >= 0)
						{
							if (nd == box.getFirstChild())
							{
								result = null;
							}
						}
						else if (nd == box.getFirstChild())
						{
							box.setFirstChild(null);
						}
					}

					if (nodeWidth <= 0.0F || result == nd)
					{
						break;
					}

					lineFull = 1;
				}

				float oldX = nd.getX();
				nd.setX(runningX - nd.getExtent((byte) 0) + nd.getInset() +
						(border != null ? border.getLeadingSize() + border.extent : 0.0F));
				long l2 = Math.max(nodeOffset, frame.floatStart);
				nodeOffset = nd.getEndOffset(model);
				long l3 = nd.getLineOffset(model);
				if (!BitUtil.getIntBit(rules, 8) && !BitUtil.getIntBit(rules, 2))
				{
					if (deferredFloats != null && deferredFloats.size() > 0 && l2 < nodeOffset)
					{
						FlowUtil.layoutItemsInRange(model, null, nd, l2, nodeOffset, deferredFloats, floats, false);
					}

					if (floats.size() > 0)
					{
						if (hashmap != null)
						{
							hashmap.clear();
						}

						Iterator iterator = floats.iterator();
						long l4 = nd.getStartOffset(model);
						long l5 = nd.getEndOffset(model);
						while (iterator.hasNext())
						{
							ItemNode item = (ItemNode) iterator.next();
							long itemStart = item.getStartOffset(model);

							// shift the floats anchored inside this node by its move
							if (l4 <= itemStart && itemStart < l5)
							{
								if (hashmap == null)
								{
									hashmap = new HashMap();
								}

								if (!hashmap.containsKey(nd))
								{
									hashmap.put(nd, new Point2D.Float(nd.getX() + nd.getExtent((byte) 0) - oldX, 0.0F));
								}

								FlowUtil.adjustItemOffsets(model, cursor2.root(), 6, nd, l4, l5, item, hashmap);
							}
						}

						if (hashmap != null)
						{
							hashmap.clear();
						}
					}

					if (l2 < nodeOffset && deferredFloats != null && floats != null && (deferredFloats.size() > 0 || floats.size() > 0))
					{
						FlowUtil.distributeItems(model, nd, l2, nodeOffset, floats, deferredFloats);
					}
				}

				if (deferredFloats.size() > 0)
				{
					anchorOffset = nodeOffset;
					return null;
				}

				if (forceNewLine2)
				{
					forceNewLine2 = false;
					rules = BitUtil.setIntBit(rules, 4, false);
				}

				usedWidth += nodeWidth;
				if (border != null && result != null)
				{
					border.setClosed(true);
				}

				if (removeDecor != 0)
				{
					prevBorder.setClosed(true);
					prevBorder.savedExtent = n4;
				}

				prevNode = nd;
				prevBorder = border;

				if (nodeOffset > l3)
				{
					long l4 = nodeOffset;
					cursor2.skipTo(l4);
					nd = cursor2.peekNext();
					if (nd != null)
					{
						((LayoutElement) nd).setCursorOffset(l4, model);
						((LayoutElement) nd).setState(3);
					}
				}
				else if (anchorOffset > 0L && nodeOffset >= breakLimit)
				{
					if (breakLimit < limit)
					{
						break;
					}
				}
				else if (result == null)
				{
					nd = cursor2.peekNext();
					if (nd != null)
					{
						((LayoutElement) nd).setChildCount(0);
					}
				}
			}

			if (pendingItems != null)
			{
				break;
			}

			// everything up to the limit is placed
			if (nodeOffset >= limit && result == null)
			{
				tryBreak = 0;
				if (anchorMap != null && cursor2.isFinished() || nodeOffset >= startOffset && altCursor != null && !cursor2.hasNext())
				{
					break;
				}

				if (context3.lineCount == 0)
				{
					lineCount = model.getLineCount();
					if (lineCount > 0 && altCursor.size() > 0)
					{
						fillFloatsInRange(box, usedWidth + LayoutUtils.defaultFontSizePx, 0.0F,
								maxLineWidth - LayoutUtils.defaultFontSizePx, lineBandHeight);
						box.updateTrailingSize();
					}
				}

				if (!dirty)
				{
					if (limit >= startOffset)
					{
						baseRun = null;
						break;
					}

					baseRun = model.getLeafElement(limit);
					baseRun = findLineStart(baseRun, null);
					baseRun = seekItem(baseRun, nodeOffset);
				}

				break;
			}

			if (stopped || lineFull != 0)
			{
				break;
			}

			if (maxLineWidth > 0.0F)
			{
				nd = cursor2.takeNext();
				if (nd != prevNode && nd != null)
				{
					continue;
				}

				prevNode.setNext(null);
				result = null;
				break;
			}
		}

		if (result != null)
		{
			if (!stopped || frame.timeB == 0L || nodeOffset < frame.timeB)
			{
				result.setVisibleFlag(true);
			}

			cursor2.defer(result);
		}

		if (tryBreak != 0 && !stopped)
		{
			tryBreakAt(box, prevNode);
		}

		boolean hasMore = cursor2.hasMore();
		if (hasMore && anchorMap != null)
		{
			hasMore = cursor2.hasPending();
		}

		if (hasMore && !dirty)
		{
			lineCount = model.getLineCount();
			if (lineCount > 0 && altCursor.size() > 0)
			{
				fillFloatsInRange(box, usedWidth + LayoutUtils.defaultFontSizePx, 0.0F,
						maxLineWidth - LayoutUtils.defaultFontSizePx, lineBandHeight);
				box.updateTrailingSize();
			}
		}

		if (result == null)
		{
			lineState.active = false;
			lineState.startTime = -1L;
			lineState.endTime = -1L;
		}

		return result;
	}

    private PageContext context;

    private float fillLeftFloat(LayoutBox box, float available, float height, boolean first)
    {
        // Take over the pending state and clear the fields at once. They are written again only
        // when the loop stops, so a full pass leaves nothing pending.
        TextRun[] runs = this.pendingItems;
        int startIndex = this.pendingIndex;
        this.pendingItems = null;
        this.pendingIndex = 0;
        // The first item on a line gives up one default font size of width.
        float remaining = available - (first ? LayoutUtils.defaultFontSizePx : 0.0F);
        int runCount = runs.length;
        float startPosition = 0.0F;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        boolean isFirst = first;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(0, 4, isFirst);
        // Bit 4 follows the first-item state and is cleared after the first node. Bits 19 and 25
        // copy keepTogether and alignRight.
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        for (int index = startIndex; index < runCount; index++)
        {
            long runEnd = runs[index].getEndOffset(this.model);
            // Runs that end before the current offset were already placed and are skipped.
            if (offset <= runEnd)
            {
                long endLimit = runEnd;
                LayoutNode group = DrawObjectFactory
                        .createFromType(runs[index], (short) 9, null);
                group.setType((short) 1);
                box.addLeadingItem(group);
                offset = runs[index].getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNode();
                    TextRun range;
                    // Nodes whose anchor range can be advanced over are enabled and passed by. The
                    // run is finished if the queue runs dry, or if the next node starts at or past
                    // the run end; such a node is taken out of the queue.
                    for (range = node.getAnchorInfo(); LayoutUtils
                            .canAdvanceOverRange(this.model, this.context2,
                                    this.context3, this.frame, range); range = node
                            .getAnchorInfo())
                    {
                        node.setEnabled(true);
                        node = this.cursor2.nextNode();
                        if (node == null)
                            break;
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit <= node.getStartOffset(this.model))
                        {
                            this.cursor2.removeNode(node);
                            node = null;
                            break;
                        }
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.layoutCell((FtRangeAttr) range, this.lineState);
                    PreviewController.setPreviewTarget(
                            (LayoutElement) node, this.model);
                    PreviewController.applyArrowhead(
                            ((LayoutElement) node).drawContext,
                            this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 1);
                    float restoredTop;
                    boolean restoreBorder;
                    // When both this node and the previous one carry a border and the previous
                    // border is ready, the previous border's fixedTop plus its left size is handed
                    // back to the width. Example: fixedTop 2 and left size 3 return 5. If the new
                    // border has alignment 3 and fixedBottom 4, that 4 is taken again, for a net
                    // gain of 1.
                    if ((previousBorder != null) && (border != null)
                            && (previousBorder.readyFlag))
                    {
                        float shift = previousBorder.fixedTop
                                + previousBorder.getLeftSize();
                        position -= shift;
                        remaining += shift;
                        groupWidth -= shift;
                        restoredTop = 0.0F;
                        if (border.alignment == 3)
                        {
                            position += border.fixedBottom;
                            remaining -= border.fixedBottom;
                            groupWidth += border.fixedBottom;
                            restoredTop = border.fixedBottom;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredTop = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, startPosition,
                            remaining, height, endLimit, true, flags);
                    float size = node.getExtent((byte) 0);
                    remaining -= size;
                    groupWidth += size;
                    // Position moves leftward here because the children run from the right edge.
                    // Their final left edges are set once the run is done.
                    position -= size;
                    // The pass ends on a node with no size, on width used up to zero or below, or
                    // on an overflow node.
                    if (size <= 0.0F || remaining <= 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            // Detach whatever did not fit so the chain keeps only placed nodes:
                            // the node itself from its predecessor, and the whole group if its
                            // first node overflowed.
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setLeftEmpty(true);
                                previousBorder.fixedTop = restoredTop;
                            }
                            if (overflow == group.getFirst()
                                    && group.getPrevious() != null)
                            {
                                group.getPrevious().setNext(null);
                                group.setPrevious(null);
                            }
                            this.cursor2.removeNode(overflow);
                        } else if (node.getEndOffset(this.model) >= runEnd)
                            index++;
                    }
                    if (isFirst)
                    {
                        isFirst = false;
                        flags = BitUtil.setIntBit(flags, 4, isFirst);
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setLeftEmpty(true);
                        previousBorder.fixedTop = restoredTop;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    // A node that ends past its line offset was cut mid-line. The cursor moves to
                    // that end, and the next node is given that start offset and put in state 3,
                    // so the rest is laid out from there.
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekTo(cursorOffset);
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(cursorOffset,
                                    this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        // Otherwise the next node starts over with no children.
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                }
                if (groupWidth > 0.0F)
                {
                    group.setSize(groupWidth, height);
                    total += groupWidth;
                    // Place the children from right to left inside the group
                    for (LayoutNode child = group.getFirst(); child != null; child = child
                            .getNext())
                    {
                        // Example: a group of width 30 holding children of width 10 and then 20,
                        // with no indent or border, gives left edges of 20 and 0.
                        groupWidth -= child.getExtent((byte) 0);
                        PooledFrameBorder childBorder = (PooledFrameBorder) child
                                .getColorModel();
                        child.setLeft(groupWidth + child.getIndent()
                                + (childBorder != null ? childBorder.getLeftSize()
                                        + childBorder.fixedTop : 0.0F));
                    }
                } else
                {
                    // A group with no width is unlinked from the box.
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // Save the runs and the run index for the next call to continue from.
                    this.pendingItems = runs;
                    this.pendingIndex = index;
                    return total;
                }
            }
        }
        return total;
    }

    private float layoutFloatLine(LayoutBox box, LayoutNode line, float available,
            float height, boolean first, boolean groupPairs, long start, boolean firstLine)
    {
        // Lines with index 4 and 66 go to their own routines; every other line is filled here.
        if (line.getIndex() == 4)
            return this.layoutSegment(box, (LayoutElement) line, available, height,
                    first);
        if (line.getIndex() == 66)
            return (this.fitGroupRuns(box, line, available, height, first, groupPairs,
                    start, firstLine));
        this.pendingItems = null;
        this.pendingIndex = 0;
        float lineWidth = available - (first ? LayoutUtils.defaultFontSizePx : 0.0F);
        // The line indent is taken off before any child group is counted.
        float remaining = lineWidth - line.getIndent();
        LayoutNode current = line.getFirst();
        if (current == null)
            return 0.0F;
        float groupSize = current.getExtent((byte) 0);
        long rangeStart = start;
        float startPosition = 0.0F;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        float consumed = 0.0F;
        LayoutNode groupStart = current;
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        boolean lastRunDone = false;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(0, 4, firstLine);
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        // Only lines with index 3 may pair children. For other lines, children that end before
        // start are skipped, but their widths still count towards the first group. If no child
        // reaches start, nothing is placed.
        if (line.getIndex() != 3)
        {
            groupPairs = false;
            for (long end = current.getEndOffset(this.model); rangeStart > end; end = current
                    .getEndOffset(this.model))
            {
                current = current.getNext();
                if (current == null)
                    return 0.0F;
                groupSize += current.getExtent((byte) 0);
            }
        }
        long rangeEnd;
        // Children are taken two at a time. When exactly three remain, all three form one group so
        // that none is left alone. Example: A, B, C gives one group of width A+B+C; A, B gives
        // A+B; a lone A forms its own group.
        if (groupPairs && !firstLine)
        {
            current = current.getNext();
            if (current == null)
            {
                current = groupStart;
                rangeEnd = current.getEndOffset(this.model);
            } else
            {
                LayoutNode after = current.getNext();
                if (after != null && after.getNext() == null)
                {
                    groupSize += current.getExtent((byte) 0);
                    current = after;
                }
                groupSize += current.getExtent((byte) 0);
                rangeEnd = current.getEndOffset(this.model);
            }
        } else
            rangeEnd = current.getEndOffset(this.model);
        // The loop repeats only through the continue at its end, once per further child group that
        // fits.
        while (true)
        {
            consumed += groupSize;
            remaining -= groupSize;
            TextRun[] runs = FlowPainter.getRunsInRange(this.model, rangeStart,
                    rangeEnd);
            int runCount = runs.length;
            boolean splitBefore = false;
            for (int index = 0; index < runCount; index++)
            {
                long runEnd = runs[index].getEndOffset(this.model);
                if (offset > runEnd)
                    continue;
                long endLimit = runEnd;
                LayoutNode group = DrawObjectFactory
                        .createFromType(runs[index], (short) 9, null);
                group.setType((short) 0);
                box.addLeadingItem(group);
                offset = runs[index].getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                this.cursor2.markOffset(offset);
                // startTime carries over from an earlier run only while a group of skipped ranges
                // is still open.
                if (!this.lineState.active)
                    this.lineState.startTime = -1L;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNode();
                    TextRun range = node.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model,
                            this.context2, this.context3, this.frame, range))
                    {
                        // While ranges are skipped they form one open group: startTime is the
                        // start of the first skipped range and endTime the end of the latest.
                        // Running out of nodes or passing the run end closes the group and sets
                        // both times back to -1.
                        this.lineState.active = true;
                        if (this.lineState.startTime == -1L)
                            this.lineState.startTime = (range
                                    .getStartOffset(this.model));
                        this.lineState.endTime = (range
                                .getEndOffset(this.model));
                        node.setEnabled(true);
                        node = this.cursor2.nextNode();
                        if (node == null)
                        {
                            this.lineState.active = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit > node.getStartOffset(this.model))
                        {
                            range = node.getAnchorInfo();
                            continue;
                        }
                        node = null;
                        this.lineState.active = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.context2.readCellStyle(this.context3.effects,
                            range, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 0);
                    float restoredBottom;
                    boolean restoreBorder;
                    // A border with alignment 2 and no earlier border gets one created on the
                    // previous node, and its fixedTop is reserved from the width.
                    if (previousBorder == null && border != null
                            && border.alignment == 2)
                    {
                        previousBorder = ((LayoutElement) previousNode).initBorderDecor();
                        position += border.fixedTop;
                        remaining -= border.fixedTop;
                        groupWidth += border.fixedTop;
                        restoredBottom = border.fixedTop;
                        restoreBorder = true;
                    } else if (previousBorder != null && border != null
                            && previousBorder.activeFlag)
                    {
                        float shift = (previousBorder.fixedBottom + previousBorder
                                .getRightSize());
                        position -= shift;
                        remaining += shift;
                        groupWidth -= shift;
                        restoredBottom = 0.0F;
                        if (border.alignment == 2)
                        {
                            position += border.fixedTop;
                            remaining -= border.fixedTop;
                            groupWidth += border.fixedTop;
                            restoredBottom = border.fixedTop;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredBottom = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, startPosition,
                            remaining, height, endLimit, true, flags);
                    float size = node.getExtent((byte) 0);
                    remaining -= size;
                    groupWidth += size;
                    position += size;
                    // Unlike fillLeftFloat, width used up to exactly zero does not stop here; only
                    // a negative remainder does.
                    if (size <= 0.0F || remaining < 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setRightEmpty(true);
                                previousBorder.fixedBottom = restoredBottom;
                            }
                            if (overflow == group.getFirst())
                            {
                                // When the first node of the first run overflows, none of this
                                // group fits, so the line is split before the group instead of
                                // after it.
                                splitBefore = index == 0;
                                if (group.getPrevious() != null)
                                {
                                    group.getPrevious().setNext(null);
                                    group.setPrevious(null);
                                }
                                // If the dropped group headed the box's leading items, that list
                                // is emptied.
                                if (group == box.getLeadingItems())
                                    box.setLeadingItems(null);
                            }
                            this.cursor2.removeNode(overflow);
                        } else if (node.getEndOffset(this.model) >= runEnd
                                && ++index >= runCount)
                            lastRunDone = true;
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setRightEmpty(true);
                        previousBorder.fixedBottom = restoredBottom;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekTo(cursorOffset);
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(
                                    cursorOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                    if (firstLine)
                    {
                        firstLine = false;
                        flags = BitUtil.setIntBit(flags, 4, false);
                    }
                }
                if (groupWidth > 0.0F)
                {
                    group.setSize(groupWidth, height);
                    total += groupWidth;
                } else
                {
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // A finished last run leaves nothing pending. Otherwise the runs and run index
                    // are saved for the next call.
                    if (!lastRunDone)
                    {
                        this.pendingItems = runs;
                        this.pendingIndex = index;
                    }
                    break;
                }
            }
            // Under a parent with index 66, a stop does not split this line. The method moves on
            // to the next child group as if this group had fit.
            if (stopped
                    && line.getParent() != null
                    && line.getParent().getIndex() == 66)
                stopped = false;
            if (stopped)
            {
                // Nothing was placed and no earlier group was consumed, so the line collapses to
                // zero size and ends at its own start.
                if (total == 0.0F && consumed - groupSize == 0.0F)
                {
                    this.lastEnd = line.getStartOffset(this.model);
                    line.setSize(0.0F, 0.0F);
                    line.setWidth(0.0F);
                }
                // Split the line before the group that did not fit
                if (splitBefore)
                {
                    // The split point is the end of the child before groupStart, passing the width
                    // consumed before this group and lineWidth minus total as what is left.
                    float before = consumed - groupSize;
                    this.lastEnd = groupStart.getStartOffset(this.model);
                    this.pendingItems = null;
                    this.pendingIndex = 0;
                    this.splitNode(this.model, line, groupStart.getPrevious(),
                            this.lastEnd, lineWidth - total, before, 0);
                    line.setVisibleFlag(false);
                } else if (current.getNext() != null)
                {
                    // If children follow the last group taken, the line is split right after that
                    // group. A stop on the last group splits nothing.
                    this.lastEnd = current.getEndOffset(this.model);
                    this.splitNode(this.model, line, current, this.lastEnd,
                            lineWidth - total, consumed, 0);
                    line.setVisibleFlag(false);
                }
            } else
            {
                // No stop: move to the next child group, built the same way as the first.
                current = current.getNext();
                groupStart = current;
                if (current != null)
                {
                    rangeStart = current.getStartOffset(this.model);
                    groupSize = current.getExtent((byte) 0);
                    if (groupPairs)
                    {
                        current = current.getNext();
                        if (current == null)
                        {
                            current = groupStart;
                            rangeEnd = current.getEndOffset(this.model);
                        } else
                        {
                            LayoutNode after = current.getNext();
                            if (after != null && after.getNext() == null)
                            {
                                groupSize += current.getExtent((byte) 0);
                                current = after;
                            }
                            groupSize += current.getExtent((byte) 0);
                            rangeEnd = current.getEndOffset(this.model);
                        }
                    } else
                        rangeEnd = current.getEndOffset(this.model);
                    // A next group wider than what remains starts a new line. One that fits is
                    // laid out by going round the loop again.
                    if (remaining - groupSize < 0.0F)
                    {
                        this.lastEnd = groupStart.getStartOffset(this.model);
                        this.splitNode(this.model, line, groupStart.getPrevious(),
                                this.lastEnd, lineWidth - total, consumed, 0);
                        line.setVisibleFlag(false);
                    } else if (remaining - groupSize > 0.0F)
                        continue;
                }
            }
            return total;
        }
    }

    private float fillFloatsInRange(LayoutBox box, float x, float y,
            float available, float height)
    {
        // Nothing is left once every run up to lineCount has been placed.
        if (this.currentIndex >= this.lineCount)
            return 0.0F;
        this.overflowed = false;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        // Block limits apply only in layout mode 0. Nothing is placed when the frame is
        // right-aligned and limit lies before the last offset, or when the current run's block
        // lies beyond limit.
        boolean checkBlocks = this.context3.layoutMode == 0;
        if (checkBlocks)
        {
            if (this.frame.alignRight && this.limit < this.model
                    .getLastOffset(this.limit))
                return 0.0F;
            if (((RowSpanElement) this.model.getLeafElement(this.currentIndex))
                    .getBlockOffset(this.model) > this.limit)
                return 0.0F;
        }
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        // The first-item bit holds only while the box has no items at all. Bit 3 is always set by
        // this method; the other two fillers never set it.
        boolean isFirst = box.getTrailingItems() == null && box.getLeadingItems() == null;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(BitUtil.setIntBit(0, 4, isFirst), 3, true);
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        while (this.currentIndex < this.lineCount)
        {
            TextRun run = this.model.getLeafElement(this.currentIndex);
            long runEnd = run.getEndOffset(this.model);
            if (offset <= runEnd)
            {
                long endLimit = runEnd;
                // A run whose block lies beyond limit ends the fill. currentIndex stays on that
                // run, so the next call starts there.
                if (checkBlocks && ((RowSpanElement) run).getBlockOffset(this.model) > this.limit)
                    return total;
                LayoutNode group = DrawObjectFactory
                        .createFromType(run, (short) 9, null);
                group.setType((short) 0);
                group.setPosition(x, y);
                box.addTrailingItem(group);
                offset = run.getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                if (!this.lineState.active)
                    this.lineState.startTime = -1L;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNodeFast();
                    // A node with index 4 at the head is passed over once.
                    if (node.getIndex() == 4)
                        node = this.cursor2.nextNodeFast();
                    TextRun range = node.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model,
                            this.context2, this.context3, this.frame, range))
                    {
                        this.lineState.active = true;
                        if (this.lineState.startTime == -1L)
                            this.lineState.startTime = (range
                                    .getStartOffset(this.model));
                        this.lineState.endTime = (range
                                .getEndOffset(this.model));
                        node.setEnabled(true);
                        node = this.cursor2.nextNodeFast();
                        if (node == null)
                        {
                            this.lineState.active = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit > node.getStartOffset(this.model))
                        {
                            range = node.getAnchorInfo();
                            continue;
                        }
                        this.cursor2.removeNodeFast(node);
                        node = null;
                        this.lineState.active = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.layoutCell((FtRangeAttr) range, this.lineState);
                    PreviewController.setPreviewTarget(
                            (LayoutElement) node, this.model);
                    PreviewController.applyArrowhead(
                            ((LayoutElement) node).drawContext,
                            this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 0);
                    float restoredBottom;
                    boolean restoreBorder;
                    if (previousBorder == null && border != null
                            && border.alignment == 2)
                    {
                        previousBorder = ((LayoutElement) previousNode).initBorderDecor();
                        position += border.fixedTop;
                        // The available parameter itself serves as the remaining width here.
                        available -= border.fixedTop;
                        groupWidth += border.fixedTop;
                        restoredBottom = border.fixedTop;
                        restoreBorder = true;
                    } else if (previousBorder != null && border != null
                            && previousBorder.activeFlag)
                    {
                        float shift = (previousBorder.fixedBottom + previousBorder
                                .getRightSize());
                        position -= shift;
                        available += shift;
                        groupWidth -= shift;
                        restoredBottom = 0.0F;
                        if (border.alignment == 2)
                        {
                            position += border.fixedTop;
                            available -= border.fixedTop;
                            groupWidth += border.fixedTop;
                            restoredBottom = border.fixedTop;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredBottom = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, y, available, height,
                            endLimit, true, flags);
                    float size = node.getExtent((byte) 0);
                    available -= size;
                    groupWidth += size;
                    position += size;
                    if (size <= 0.0F || available <= 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setRightEmpty(true);
                                previousBorder.fixedBottom = restoredBottom;
                            }
                            if (overflow == group.getFirst())
                            {
                                if (group.getPrevious() != null)
                                {
                                    group.getPrevious().setNext(null);
                                    group.setPrevious(null);
                                }
                                if (group == box.getTrailingItems())
                                    box.setTrailingItems(null);
                            }
                            this.cursor2.removeNodeFast(overflow);
                        } else if (node.getEndOffset(this.model) >= endLimit)
                            this.currentIndex++;
                    }
                    if (isFirst)
                    {
                        isFirst = false;
                        flags = BitUtil.setIntBit(flags, 4, isFirst);
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setRightEmpty(true);
                        previousBorder.fixedBottom = restoredBottom;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekToFast(cursorOffset);
                        LayoutNode next = this.cursor2.peekNodeFast();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(cursorOffset,
                                    this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        LayoutNode next = this.cursor2.peekNodeFast();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                }
                // Each group with width is placed at x, and x then moves on by that width, so
                // groups sit side by side.
                if (groupWidth > 0.0F)
                {
                    group.setPosition(x, y);
                    group.setSize(groupWidth, height);
                    x += groupWidth;
                    total += groupWidth;
                } else
                {
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // After a stop, overflowed tells the caller that content before limit remains:
                    // the cursor is not at the last offset and the run there starts before limit.
                    // Either way the width placed so far is returned.
                    long cursorOffset = this.cursor2.currentOffset();
                    if (cursorOffset < this.model.getLastOffset(cursorOffset))
                    {
                        TextRun nextRun = this.model.getLeafElement(cursorOffset);
                        if (nextRun != null
                                && ((RowSpanElement) nextRun).getBlockOffset(this.model) < this.limit)
                        {
                            this.overflowed = true;
                            return total;
                        }
                    }
                    return total;
                }
            }
            // A run that ended without a stop is finished; move to the next one.
            this.currentIndex++;
        }
        return total;
    }

    public boolean getKerning()
    {
        // This is the keepTogether flag, the same one that sets bit 19 in the layout flags.
        return this.keepTogether;
    }

    public LineQueue getNodeIterator()
    {
        // The fill methods advance this queue as they lay out.
        return this.cursor2;
    }

    public void setNodeIterator(LineQueue queue)
    {
        // The fill methods read cursor2 without a null check, so a queue must be set before any
        // layout.
        this.cursor2 = queue;
    }

    public void setContext(PageContext context)
    {
        this.context = context;
    }

    /**
     * Lays out run into cell's item band with direction value 1, reusing a cached band when its
     * geometry still matches. The band is placed at lineGap and children are positioned back from
     * the right end of the used width.
     */
    private void layoutItemsAscending(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        // The caller's effects are saved here and restored from cache on every exit, including the
        // early return for a reused band. Any new exit must restore them too.
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            BandOwner owner = (BandOwner) cachedBand.getParent();
            // A cached band is taken over from another owner only while that owner still holds it
            // and is not an ancestor of cell.
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && frame.lineGap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    // Without keepTogether the matching cached band moves into cell as it is, with
                    // no relayout. With keepTogether it is adopted but cleared and refilled below.
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    // A cached band whose writing mode, marker or geometry no longer matches is
                    // marked stale and left with its owner.
                    cachedBand.stale = true;
                }
            } else {
                // No owner holds the cached band, or cell is an ancestor of its owner, so cell
                // claims it and clears its stale mark.
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            // No band is mapped for run yet, so a new one is created and registered in nodeMap.
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        // Half of firstIndent less spaceAfterPt and lineGap is available. For example, 100, 10 and
        // 20 give 35. Layout stops once this falls to zero or below.
        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        // Same expression the cache check compares with getExtent. For example, hangIndent 200
        // with insets 10 and 15 gives 175.
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getRightBorder();
        // Java binds && before ||, so the band is cleared and refilled when the keep-together path
        // adopted the cached band (rebuild == 0) or when cell already parents it. Otherwise a
        // fresh band replaces it.
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.reset();
            TextRun oldRun = band.getModel();
            // Before the band is retargeted to run, an entry for the old run that still maps to
            // this band is rebuilt. Otherwise the old run would keep resolving to a band that now
            // holds other content.
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            // This replacement band is not entered in nodeMap.
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 1);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        // Bit 4 marks the first laid-out element and is cleared after it. Bit 19 carries
        // keepTogether and bit 25 carries alignRight.
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        // A skipped range carries over from the previous call only while active is set. Otherwise
        // the start goes back to the -1 sentinel so the skip loop records a fresh start.
        if (!lineState.active) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            TextRun current = model.getLeafElement(pos);
            // When the previous element ended inside this same run, layout resumes at the run's
            // end so the run is not laid out twice.
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.getLeafElement(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.getLeafElement(pos);
                    continue;
                }
                // Skipping reached the end of run, so the range state is cleared and the outer
                // loop exits on the null current.
                current = null;
                lineState.active = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            // Rounded elements get no width limit (Float.MAX_VALUE) and their result is ignored.
            // x, remaining, usedWidth, the pending border and the first-element flag stay
            // unchanged.
            if (lineState.rounded) {
                FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 1);
                float borderShift;
                int adjusted;
                // A first border with alignment 3 and nothing pending gives the previous element a
                // border decoration. x moves right by fixedBottom, and that amount is charged to
                // both remaining and usedWidth.
                if (pendingBorder == null && border != null && border.alignment == 3) {
                    pendingBorder = ((LayoutElement) previous).initBorderDecor();
                    x += border.fixedBottom;
                    remaining -= border.fixedBottom;
                    usedWidth += border.fixedBottom;
                    borderShift = border.fixedBottom;
                    adjusted = 1;
                } else if (pendingBorder != null && border != null && pendingBorder.readyFlag) {
                    float undo = pendingBorder.fixedTop + pendingBorder.getLeftSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 3) {
                        x += border.fixedBottom;
                        remaining -= border.fixedBottom;
                        usedWidth += border.fixedBottom;
                        borderShift = border.fixedBottom;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutElement(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                node.setPosition(x, y);
                remaining -= spacing;
                // overflow == node means this element did not fit. Its spacing is taken back from
                // usedWidth and node is not advanced, so the removal after the loop drops it as
                // well. Any other non-null overflow keeps this element, and removal starts at the
                // next child.
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            pendingBorder.setLeftEmpty(true);
                            pendingBorder.fixedTop = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                // The shift made for this element is recorded on the previous border, whose left
                // side is marked empty.
                if (adjusted != 0) {
                    pendingBorder.setLeftEmpty(true);
                    pendingBorder.fixedTop = borderShift;
                }

                // The new border becomes pending even when null, so the next element is compared
                // against it.
                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            // Starting from getFirstChild, getPrevious steps to the next child in band order, so
            // the next pass reuses the following child while pos moves to the end of what was laid
            // out.
            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        // Children left over from an earlier layout are removed, starting at node. After an
        // overflow of this element, node is that element.
        if (node != null) {
            band.removeChild(node, true);
        }

        LayoutNode child = band.getFirstChild();
        float offsetSum = 0.0F;

        // Children are mirrored from the right edge. With usedWidth 50 and spacings 20 then 30,
        // the first child gets left 30 and the second gets 0, each plus its getHeight6 and any
        // border fixedTop and left size.
        for (; child != null; child = child.getPrevious()) {
            offsetSum += child.getSpacingBefore((byte) 0);
            PooledFrameBorder border = (PooledFrameBorder) child.getColorModel();
            child.setLeft(usedWidth - offsetSum + child.getHeight6() + (border != null ? border.fixedTop + border.getLeftSize() : 0.0F));
        }

        band.setPosition(frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Same flow as the ascending layout but with direction value 0 and layoutItem. The band sits
     * left of firstIndent by the used width, and children are not repositioned afterwards.
     */
    private void layoutItemsDescending(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            // Here the cached gap is measured back from firstIndent. With firstIndent 300, size 40
            // and lineGap 20, the band's gap must be 240.
            float gap = frame.firstIndent - cachedBand.getSize() - frame.lineGap;
            BandOwner owner = (BandOwner) cachedBand.getParent();
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && gap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getRightBorder();
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.reset();
            TextRun oldRun = band.getModel();
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 0);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        if (!lineState.active) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            // The band's position is refreshed each pass from the width used so far, so its left
            // edge moves left as elements are added. For example, firstIndent 300, usedWidth 40
            // and lineGap 20 put it at 240.
            band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
            TextRun current = model.getLeafElement(pos);
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.getLeafElement(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.getLeafElement(pos);
                    continue;
                }
                current = null;
                lineState.active = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float borderShift;
                int adjusted;
                // A pending border with activeFlag has its shift (fixedBottom plus right size)
                // taken back. An alignment 2 border then applies its own fixedTop shift.
                if (pendingBorder != null && border != null && pendingBorder.activeFlag) {
                    float undo = pendingBorder.fixedBottom + pendingBorder.getRightSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 2) {
                        x += border.fixedTop;
                        remaining -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        borderShift = border.fixedTop;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutItem(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                remaining -= spacing;
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            // The shift made for this element is recorded on the previous border,
                            // whose right side is marked empty.
                            pendingBorder.setRightEmpty(true);
                            pendingBorder.fixedBottom = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                if (adjusted != 0) {
                    pendingBorder.setRightEmpty(true);
                    pendingBorder.fixedBottom = borderShift;
                }

                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        if (node != null) {
            band.removeChild(node, true);
        }

        // The final position uses the full used width, matching the per-pass placement above.
        band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Same flow as the descending layout but with layoutItem2. Here a first border with alignment
     * 2 also starts a pending decoration on the previous element.
     */
    private void layoutItemsVertical(CellBorder cell, int index, TextRun run, float startInset, float endInset) {
        cache.copyFrom(context3.effects);
        applyStyle(frame, 2305843009213693952L, cell, cell.getModel());
        ItemBand cachedBand = (ItemBand) nodeMap.get(run, model);
        int rebuild = 1;
        if (cachedBand != null) {
            float gap = frame.firstIndent - cachedBand.getSize() - frame.lineGap;
            BandOwner owner = (BandOwner) cachedBand.getParent();
            if (owner != null && owner.getBand() == cachedBand && !isAncestor(cell, owner)) {
                if (cachedBand.writingMode == frame.writingMode && !LayoutUtils.hasDefaultMarker(model, run) && owner != cell
                        && gap == cachedBand.getGap() && startInset == cachedBand.getOffset()
                        && frame.hangIndent - startInset - endInset == cachedBand.getExtent()) {
                    if (!keepTogether) {
                        cell.unlinkFrom(false, nodeMap, model);
                        cell.setRightBorder(cachedBand);
                        context3.effects.copyFrom(cache);
                        return;
                    }

                    cell.setRightBorder(cachedBand);
                    rebuild = 0;
                } else if (owner != cell) {
                    cachedBand.stale = true;
                }
            } else {
                cell.setRightBorder(cachedBand);
                cachedBand.setParent(cell);
                cachedBand.stale = false;
                cachedBand.writingMode = frame.writingMode;
            }
        } else {
            ItemBand newBand = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(newBand);
            newBand.setParent(cell);
            nodeMap.insert(run, newBand, model);
            newBand.writingMode = frame.writingMode;
        }

        float remaining = (frame.firstIndent - frame.spaceAfterPt - frame.lineGap) / 2.0F;
        float extent = frame.hangIndent - startInset - endInset;
        ItemBand band = cell.getRightBorder();
        if (band != null && (keepTogether && rebuild == 0 || band.getParent() == cell)) {
            band.reset();
            TextRun oldRun = band.getModel();
            if (oldRun != null && oldRun != run && TextEditUtil.containsRun(model, oldRun) && nodeMap.get(oldRun, model) == band) {
                nodeMap.build(oldRun, model);
            }

            band.setModel(run);
            if (band.getParent() == null) {
                band.setParent(cell);
            }
        } else {
            band = (ItemBand) DrawObjectFactory.createFromType(run, (short) 8, null);
            cell.setRightBorder(band);
            band.setParent(cell);
        }

        LayoutNode previous = null;
        LayoutNode node = band.getFirstChild();
        long pos = run.getStartOffset(model);
        long end = run.getEndOffset(model);
        band.setDirectionValue((short) 0);
        float usedWidth = 0.0F;
        float x = 0.0F;
        float y = 0.0F;
        boolean first = true;
        int flags = BitUtil.setIntBit(0, 4, first);
        if (keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }

        if (alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }

        PooledFrameBorder pendingBorder = null;
        long runEnd = run.getEndOffset(model);
        if (!lineState.active) {
            lineState.startTime = -1L;
        }

        TextRun lastRun = null;

        while (remaining > 0.0F && pos < end) {
            band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
            TextRun current = model.getLeafElement(pos);
            if (lastRun != null && lastRun == current) {
                pos = current.getEndOffset(model);
                current = model.getLeafElement(pos);
            }

            // skip runs the layout passes over, remembering the skipped range in the line state
            while (current != null && LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, current)) {
                lineState.active = true;
                if (lineState.startTime == -1L) {
                    lineState.startTime = current.getStartOffset(model);
                }

                lineState.endTime = current.getEndOffset(model);
                pos = current.getEndOffset(model);
                if (pos < end) {
                    current = model.getLeafElement(pos);
                    continue;
                }
                current = null;
                lineState.active = false;
                lineState.startTime = -1L;
                lineState.endTime = -1L;
                break;
            }

            if (current == null) {
                break;
            }

            node = resolveNode(model, band, previous, node, pos, current);
            node.setEnabled(false);
            layoutCell((FtRangeAttr) current, lineState);
            PreviewController.setPreviewTarget((LayoutElement) node, model);
            PreviewController.applyArrowhead(((LayoutElement) node).drawContext, context3, lineState);
            if (lineState.rounded) {
                FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, Float.MAX_VALUE, extent, runEnd, true, flags);
            } else {
                PooledFrameBorder border = FlowPainter.createElement(previous, (LayoutElement) node, frame, lineState, (short) 0);
                float borderShift;
                int adjusted;
                // A first border with alignment 2 and nothing pending gives the previous element a
                // border decoration. x moves by fixedTop, and that amount is charged to both
                // remaining and usedWidth.
                if (pendingBorder == null && border != null && border.alignment == 2) {
                    pendingBorder = ((LayoutElement) previous).initBorderDecor();
                    x += border.fixedTop;
                    remaining -= border.fixedTop;
                    usedWidth += border.fixedTop;
                    borderShift = border.fixedTop;
                    adjusted = 1;
                } else if (pendingBorder != null && border != null && pendingBorder.activeFlag) {
                    float undo = pendingBorder.fixedBottom + pendingBorder.getRightSize();
                    x -= undo;
                    remaining += undo;
                    usedWidth -= undo;
                    borderShift = 0.0F;
                    if (border.alignment == 2) {
                        x += border.fixedTop;
                        remaining -= border.fixedTop;
                        usedWidth += border.fixedTop;
                        borderShift = border.fixedTop;
                    }

                    adjusted = 1;
                } else {
                    borderShift = 0.0F;
                    adjusted = 0;
                }

                LayoutNode overflow = FlowPainter.layoutItem2(model, context3, frame, lineState, (LayoutElement) node, floats, deferredFloats, x, y, remaining, extent, runEnd, true, flags);
                float spacing = node.getSpacingBefore((byte) 0);
                usedWidth += spacing;
                x += spacing;
                remaining -= spacing;
                if (overflow != null) {
                    if (overflow != node) {
                        node = node.getPrevious();
                        if (adjusted != 0) {
                            pendingBorder.setRightEmpty(true);
                            pendingBorder.fixedBottom = borderShift;
                        }
                        break;
                    }

                    usedWidth -= spacing;
                    break;
                }

                if (adjusted != 0) {
                    pendingBorder.setRightEmpty(true);
                    pendingBorder.fixedBottom = borderShift;
                }

                pendingBorder = border;
                if (first) {
                    first = false;
                    flags = BitUtil.setIntBit(flags, 4, first);
                }
            }

            pos = node.getEndOffset(model);
            previous = node;
            node = node.getPrevious();
            lastRun = current;
        }

        if (node != null) {
            band.removeChild(node, true);
        }

        band.setPosition(frame.firstIndent - usedWidth - frame.lineGap, startInset);
        band.setSize(usedWidth, extent);
        band.setVisibleFlag(!TextEditUtil.isRunMarked(model, run));
        context3.effects.copyFrom(cache);
    }

    /**
     * Drops the model, base run and context, empties both float lists, zeroes the counters and
     * clears the cursor queue, all under lock.
     */
    public void reset() {
        synchronized (lock) {
            model = null;
            baseRun = null;
            floats.clear();
            deferredFloats.clear();
            context2 = null;
            currentIndex = 0;
            lineCount = 0;
            cursor2.clearQueue(null);
            allowSplit = false;
        }
    }

    /**
     * Empties both float lists without taking lock, leaving model and counters as they are.
     */
    public void clearPending() {
        floats.clear();
        deferredFloats.clear();
    }
}
