package app.text.layout3;

import java.util.Vector;
import game.commonkit.BitUtil;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.preview.PreviewController;
import app.attrs.FtRangeAttr;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.layout.pagestate.FlowCell;
import app.layout.pagestate.FlowRow;

public class LayoutBase implements LayoutDispatcher
{
	protected AttrStyleManager styleManager;

	protected CharStyle charStyle;

	protected ParaStyle frame;

	protected ShapeStyle lineState;

	protected ParaStyle anchor;

	protected DocumentModel model;

	protected Vector floats;

	protected Vector deferredFloats;

	protected RevisionContainer cursor;

	LineQueue lineQueue;

	private boolean dirty;

	/**
	 * Runs still to be laid out; pendingIndex points at the first of them.
	 */
	protected TextRun[] pendingItems;

	protected int pendingIndex;

	/**
	 * Offset at which the most recent split was made. It is passed to splitNode.
	 */
	protected long lastEnd;

	protected boolean allowSplit;

	protected boolean overflowed;

	private boolean keepTogether;

	private boolean alignRight;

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
				if(!this.lineState.tracking) this.lineState.startTime = -1L;
				this.lineQueue.seek(runStart);
				while(runStart < runEnd)
				{
					LayoutNode node2 = this.lineQueue.next();
					TextRun tex = node2.getAnchorInfo();
					// nodes inside a skipped range are only marked and passed over
					while(LayoutUtils.canAdvanceOverRange(this.model, this.styleManager, this.charStyle, this.frame, tex))
					{
						this.lineState.tracking = true;
						if(this.lineState.startTime == -1L) this.lineState.startTime = tex.getStartOffset(this.model);
						this.lineState.endTime = tex.getEndOffset(this.model);
						node2.setEnabled(true); node2 = this.lineQueue.next();
						if(node2 == null)
						{
							this.lineState.tracking = false;
							this.lineState.startTime = -1L; this.lineState.endTime = -1L;
							break;
						}
						((LayoutElement)node2).setChildCount(0);
						// A node at or past this run's end stops the skip, and the tracking state
						// is reset to -1.
						if(paraRangeEnd <= node2.getStartOffset(this.model))
						{
							node2 = null;
							this.lineState.tracking = false;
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
					if(!this.lineState.tracking) this.lineState.startTime = -1L;
					this.lineQueue.seek(runStart);
					while(runStart < runEnd)
					{
						LayoutNode node = this.lineQueue.next();
						TextRun tex = node.getAnchorInfo();
						// nodes inside a skipped range are only marked and passed over
						while(LayoutUtils.canAdvanceOverRange(this.model, this.styleManager, this.charStyle, this.frame, tex))
						{
							this.lineState.tracking = true;
							if(this.lineState.startTime == -1L) this.lineState.startTime = tex.getStartOffset(this.model);
							this.lineState.endTime = tex.getEndOffset(this.model);
							node.setEnabled(true); node = this.lineQueue.next();
							if(node == null)
							{
								this.lineState.tracking = false;
								this.lineState.startTime = -1L; this.lineState.endTime = -1L;
								break;
							}
							((LayoutElement) (node)).setChildCount(0);
							if(paraRangeEnd <= node.getStartOffset(this.model))
							{
								node = null;
								this.lineState.tracking = false;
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
}
