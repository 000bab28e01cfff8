package app.text.layout3;

import java.util.Vector;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.doc.view.node.BlockNode;
import app.doc.view.node.InlineNode;
import app.draw.pattern.PooledFrameBorder;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.style2.AttrStyleManager;
import game.commonkit.BitUtil;

/**
 * Lays out document elements within a layout box.
 */
public class LayoutBase implements LayoutDispatcher {

	protected AttrStyleManager context2;
	protected CharStyle context3;
	protected ParaStyle frame;
	protected ShapeStyle lineState;
	protected ParaStyle anchor;
	protected DocumentModel model;

	protected Vector floats;
	protected Vector deferredFloats;

	protected RevisionContainer cursor;
	LineQueue cursor2;

	// When a run overflows before all of its runs are laid out, remember the runs
	// and the index where we broke so the next iteration can resume from there.
	protected TextRun[] pendingItems;
	protected int pendingIndex;
	// Offset at which the node was last split.
	protected long lastEnd;
	private boolean keepTogether;
	private boolean alignRight;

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
				// groupOpen persists across runs, so a group of skipped items can continue into
				// the next run. startTime is reset only when no group is open.
				if (!lineState.groupOpen) {
					lineState.startTime = -1L;
				}
				while (position < pe) {
					LayoutNode rt = cursor2.next();
					TextRun ti = rt.getAnchorInfo();

					// Skip items whose range can be advanced over, tracking the skipped group
					while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, ti)) {
						lineState.groupOpen = true;
						if (lineState.startTime == -1L) {
							lineState.startTime = ti.getStartOffset(model);
						}
						lineState.endTime = ti.getEndOffset(model);
						rt.setSkipped(true);
						rt = cursor2.next();
						if (rt == null) {
							lineState.groupOpen = false;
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
						lineState.groupOpen = false;
						lineState.startTime = -1L;
						lineState.endTime = -1L;
						break;
					}
					if (rt == null) {
						break;
					}
					rt.setSkipped(false);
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
					if (!lineState.groupOpen) {
						lineState.startTime = -1L;
					}
					while (position < pe) {
						LayoutNode rt = cursor2.next();
						TextRun tr = rt.getAnchorInfo();

						// Skip items whose range can be advanced over, tracking the skipped group
						while (LayoutUtils.canAdvanceOverRange(model, context2, context3, frame, tr)) {
							lineState.groupOpen = true;
							if (lineState.startTime == -1L) {
								lineState.startTime = tr.getStartOffset(model);
							}
							lineState.endTime = tr.getEndOffset(model);
							rt.setSkipped(true);
							rt = cursor2.next();
							if (rt == null) {
								lineState.groupOpen = false;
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
							lineState.groupOpen = false;
							lineState.startTime = -1L;
							lineState.endTime = -1L;
							break;
						}
						if (rt == null) {
							break;
						}
						rt.setSkipped(false);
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
}
