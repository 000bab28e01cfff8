package app.text.layout3;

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

/**
 * Lays out page elements and lines for the document bound through attach. The style and float
 * fields are reused from call to call rather than created per call, so every public entry point
 * runs under lock.
 */
public class LayoutBase implements LayoutDispatcher {

  private BravaTorHelper bravaTor;
  protected Object lock = new Object(); // sync lock
  protected long anchorOffset;
  protected AttrStyleManager context2;
  protected CharStyle context3;
  private FormatOptions cache;
  protected ParaStyle frame;
  protected ShapeStyle lineState;
  protected ParaStyle anchor;
  protected ShapeStyle altLineState;
  protected DocumentModel model;
  protected TextRun baseRun;
  protected Vector floats;
  protected Vector deferredFloats;
  protected long limit;
  protected long startOffset;
  protected long maxOffset;
  protected long breakLimit;
  protected RevisionContainer cursor;
  protected ElementMap leftBound;
  protected ElementMap blockRegion;
  protected ElementMap altCursor;
  protected ElementMap nodeMap;
  LineQueue cursor2;
  protected boolean stopped;
  protected int baseSpacing = 1;
  private boolean dirty;
  protected TextRun[] pendingItems;
  protected int pendingIndex;
  protected long lastEnd;
  protected int lineCount;
  protected int currentIndex;
  protected boolean allowSplit;
  protected boolean overflowed;
  private boolean keepTogether;
  private boolean alignRight;
  private LayoutParams layoutParams;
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
    context2 = (AttrStyleManager)model.getCellFormat();
  }

  void setDisplayState(CharStyle displayState) {
    this.context3 = displayState;
  }

  @Override
  public LayoutNode dispatchEvent(float x, float y, float parentWidth, float parentHeight, long start, long end,
      LayoutNode node) {

    // Holding lock keeps dispatchEvent, fitPage and commitLine from interleaving on the shared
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
    TextEditor editor = (TextEditor)lastLine.getEditor();
    LayoutNode parentNode = lastLine.getParent();
    if (editor == null || parentNode == null || parentNode.getIndex() != 10)
      return;
    AutoFitInfo ashape = EditorHelper.getInstance().getAutoFit(editor);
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
    long startOffset2 = alignElement.getOffset(model);
    Anchor containerNode = LayoutUtils.getAnchor(alignElement);
    // Anchor type 0 starts from the run at the offset, walked back to the previous break. Other
    // types take the run from the container anchor.
    if (TextEditUtil.getAnchorType(startOffset2) == 0) {
      baseRun = model.getRun(startOffset2);
      baseRun = findPrevBreak(baseRun);
    }
    else {
      baseRun = containerNode.getTextRun();
    }

    long boxOptions = TextEditUtil.getAnchorType(alignElement.getOffset(model));
    prepareContext(model, context3);
    layoutBox(baseRun, containerNode, boxOptions, frame);
    FlowPainter.applyAnchorStyle(containerNode, frame, context3);

    TextRun frameRun = alignElement.getTextRun();
    long beginLayout = frameRun.getStartOffset(model);
    // When the preceding paragraph needs a range mark, the range runs from the tracker's start up
    // to the end of that paragraph.
    if (LayoutUtils.needsRangeMark(model, context2, context3, frame, model.getParagraph(beginLayout-1))) {
	TextRun priorRun = model.getParagraph(beginLayout-1);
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
		          && (marker.getOffset(model))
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
    TextRun prior = model.getCharRun(startCur - 1);
    CellFormat comp = model.getCellFormat();
    // extend over the following paragraphs that continue this block
    while (((AttrStyleManager)comp).continuesInto(prior, cursor3, context3)) {
      cursor3 = model.getParagraph(startCur);
      long offset = cursor3.getEndOffset(model);
      if (offset == startCur)
	break;
      prior = model.getCharRun(offset - 1);
      startCur = offset;
    }
    layoutCell((FtRangeAttr)cursor3, lineState);

    PreviewController.prepare(alignElement, model);
    PreviewController.applyAttributes(alignElement.attributes, context3, lineState);

    // Flag bits: 2 and 8 are set for every element, with 8 cleared again for index 66. Bit 4 means
    // no linked box, 3 and 6 mean anchor type 0, 29 means three-column (which skips the marker
    // merge), and 20 is set during chain layout.
    flags = BitUtil.setIntBit(flags, 2, true);
    flags = BitUtil.setIntBit(flags, 8, true);
    flags = BitUtil.setIntBit(flags, 4, alignElement.getLinkedBox() == null);
    flags = BitUtil.setIntBit(flags, 6, boxOptions == 0);
    PageLayout3 parent = PageLayout3.getInstance();
    boolean threeColumn = parent.isThreeColumn(alignElement);
    flags = FlagUtil.setBitValue(flags, 29, threeColumn);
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
  	model.getCellFormat().fillLineStyle(context3.effects, frameRun, altLineState);
	// Types 1 and 2 get spacing rule 5 with a value of 1.2.
	if (type == 1 || type == 2) {
	    altLineState.spacingRule = 5;
	    altLineState.spacingValue = 1.2f;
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
            activeLine.overlapStyle = sus.getOwner().getOverlapStyle();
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
            if (activeLine.flipH && (sus.getPrevSibling() == null)) {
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
        if (sus.getOwner().isAnchorOf(sus) && alignElement.getLinkedBox() != null && activeLine.verticalAlign == 4)
            activeLine.verticalAlign = 1;
        // This applies only to document types 0 through 5 inclusive.
        if (model.getDocType() >= 0 && model.getDocType() <= 5 && ((AttrStyleManager)model.getCellFormat()).matchesCell(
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

        if (containerNode != null && !FlagUtil.isBitSet(flags, 29)) {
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
    if (containerNode != null && !FlagUtil.isBitSet(flags, 29)) {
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
}
