package app.text.layout3;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.attrs.RowSpanElement;
import app.layout.pagestate.TextFlowEditor;
import app.geom.render.Bounds;
import app.geom.render.ElementMap;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.BitUtil;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Base of the text layout pipeline: relayout of an edited range and lookup of
 * run boundaries under the current style.
 */
public class LayoutBase implements LayoutDispatcher {

	protected AttrStyleManager context2;
	protected int baseSpacing = 1;
	protected Vector floats;
	protected Vector deferredFloats;
	protected ParaStyle anchor;
	protected ParaStyle frame;
	protected CharStyle context3;
	protected ShapeStyle lineState;
	protected ShapeStyle altLineState;
	protected DocumentModel model;
	protected long anchorOffset;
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
	
	private boolean dirty;

	private boolean keepTogether;
	private boolean alignRight;

	protected TextRun[] pendingItems;

	protected boolean allowSplit;
	protected int pendingIndex;
	protected boolean overflowed;
	protected int currentIndex;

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
		anchorOffset = model.getDocEnd(0L);
		startOffset = 0L;
		context2 = (AttrStyleManager) model.getStyleManager();
		prepareContext(model, context3);

		int flags = BitUtil.setIntBit(0, 6, true);
		long pos = TextEditUtil.getRunKind(startPos);
		boolean atDocStart = (pos == 0 || pos == 4611686018427387904L);
		int layoutFlags = BitUtil.setIntBit(flags, 3, atDocStart);
		layoutFlags = BitUtil.setIntBit(layoutFlags, 4, atDocStart);
		layoutFlags = BitUtil.setIntBit(layoutFlags, 16, atDocStart);
		floats.clear();
		deferredFloats.clear();
		long docEnd = model.getDocEnd(startPos);
		boolean inCaret = (pos == 1152921504606846976L || pos == 2305843009213693952L);
		// A backward range is mirrored past startPos; e.g. startPos 100 and endPos 40 give 160,
		// while endPos 100 gives 100.
		breakLimit = endPos > startPos ? endPos : startPos - endPos + startPos;
		long tmp = adjustOffset(view, cursor2, startPos, breakLimit);
		long dE = docEnd;
		boolean layoutChanged = cursor2.isFlowing();
		if (!layoutChanged && view.getViewType() == 47) {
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
		if (inCaret && view.getViewType() == 10) {
			hitItem = LayoutUtils.hitTestNode(view, x4, y4);
			if (hitItem != null) {
				if (hitItem.findChildAt(tmp) == null) {
					hitItem = LayoutUtils.findAncestorByType(view.getItemByPos(tmp, false));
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
							layoutChanged = ((ItemBand) startNode2).isMarked() == marked;
							if (layoutChanged) {
								markerMatch = true;
								layoutNeeded = false;
							}
						}
						((ItemBand) startNode2).setHighlighted(!marked);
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
				run2 = model.getRunAfter(tmp);
			}
			if (run2 != null) {
				dE = run2.getEndOffset(model);
				if (!layoutChanged && element != null) {
					if (element.getModel() != model.getRefAt(tmp)) {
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
			int testCnt = TextEditUtil.getRunKind(tmp) == 0L ? 1 : 0;
			if (!layoutChanged && testCnt != 0 && endPos > tmp) {
				TextRun[] run3 = TextEditUtil.getRunsInRange(model, tmp, endPos - tmp);
				if (run3 != null) {
					for (int i = 0; i < run3.length; i++) {
						long startOffset1 = ((RowSpanElement) run3[i]).getBlockOffset(model);
						if (context2.isConflicting(model.getStyleAt(startOffset1),
								model.getAttrAt(startOffset1), context3)) {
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
						if (context2.isConflicting(model.getStyleAt(startOffset1),
								model.getAttrAt(startOffset1), context3)) {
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
			layoutChanged2 = level == 0 && !layoutChanged && view.getViewType() == 47;
			// Fast path: the edited element fitted without flags, so only the enclosing anchor's
			// collapsed state or width is refreshed, and the scroll position is reset if its
			// metric changed.
			if (level == 0 && !layoutChanged && view.getViewType() != 47) {
				if (hitItem == null) {
					hitItem = LayoutUtils.findAncestorByType(element);
				}
				if (!(view instanceof BandHolder) && hitItem != null && context3.enabledFlag) {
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
		if (view.getViewType() == 47) {
			ExtendedPageView area2 = (ExtendedPageView) view;
			area2.setReadOnly(!layoutNeeded && area2.isReadOnly());
			if (!layoutChanged2) {
				Anchor object = (Anchor) area2.getCurrentItem();
				PageLayoutView owner = area2.getOwnerView();
				if (owner == null || owner.getCurrentItem() == null || object == null) {
					anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getRunAt(0), (short) 7, null);
					anchor2.attachTo(view);
					view.replaceItem(null, anchor2);
					anchor2.setLevel(0);
				} else {
					long charIndex = LayoutUtils.firstSiblingValue(owner.getCurrentItem(), model);
					anchor2 = (Anchor) view.getCurrentItem();
					if (anchor2 == null && LayoutUtils.firstSiblingValue(object, model) != charIndex) {
						anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getRunAt(0), (short) 7, null);
						anchor2.attachTo(view);
						view.replaceItem(null, anchor2);
						anchor2.setLevel(0);
						arrayIndex = 0;
					} else if (object.getStartPos(model) == charIndex) {
						anchor2 = object;
						anchor2.setRun(model.getRunAt(0));
						arrayIndex = 0;
					}
				}
			} else {
				if (head == null || head.getOwner() == null) {
					return;
				}
				TextRun offset = head.getRun();
				if (offset == null) {
					LayoutNode node3 = leftBound.get(lineIdx);
					offset = model.getRunAt(node3.getCaretOffset(model));
					head.setRun(offset);
				}
			}
		} else if (anchor2 == null || arrayIndex == 0 && anchor2 != view.getCurrentItem()) {
			anchor2 = (Anchor) view.getCurrentItem();
			if (anchor2 == null) {
				anchor2 = (Anchor) DrawObjectFactory.createFromType(model.getRunAt(0), view.getFlags(), null);
				anchor2.attachTo(view);
				view.setCurrentItem(anchor2);
			} else {
				anchor2.setRun(model.getRunAt(0));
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
			view.bufferedCount = anchor2.getPrevNode() != null ? ((Anchor) anchor2.getPrevNode())
					.getDepth() + 1 : 1;

			LayoutNode node3 = leftBound.get(arrayIndex);
			TextRun startRun = model.getRunAt(node3.getCaretOffset(model));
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
		TextRun run4 = box3.getRun();
		if (run4 == null) {
			run4 = model.getRunAt(0);
		}
		run4 = findLineStart(run4, view);
		box3.setRun(run4);
		if (markerMatch) {
			stepForward(true);
		} else {
			Anchor showBox = LayoutUtils.findAncestorByType(view.getItemByPos(endPos > 0 ? endPos : tmp, false));
			
			if (showBox != null && !layoutNeeded && view.getViewType() != 47) {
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
		long docEnd = model.getDocEnd(0);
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
			run2 = model.getRunAt(startOffset);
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
			TextRun styleRun = model.getStyleAt(startOffset - 1);
			TextRun refRun = model.getRefAt(startOffset - 1);
			if (context2.isConflicting(styleRun, refRun, context3)) {
				// startOffset - 1 + 1 is startOffset: the run right after the last character of
				// the current one.
				TextRun run3 = model.getRunAt(startOffset - 1 + 1);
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
		long docEnd = model.getDocEnd(0);
		long startPos = run2.getEndOffset(model);
		if (context2 == null) {
			context2 = (AttrStyleManager) model.getStyleManager();
		}
		while (startPos < docEnd) {
			TextRun styleRun = model.getStyleAt(startPos - 1);
			TextRun refRun = model.getRefAt(startPos - 1);
			if (context2.isConflicting(styleRun, refRun, context3)) {
				TextRun run3 = model.getRunAt(startPos - 1 + 1);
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
		return model.getRunAt(left);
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
		int buildFlags = FlagUtil.setBitValue(layoutFlags, 4, true);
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

}
