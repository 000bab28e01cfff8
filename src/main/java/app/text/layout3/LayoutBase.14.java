package app.text.layout3;

import app.attrs.FtRangeAttr;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.BitUtil;
import java.util.Vector;

// Lays out one line of flow items, and the floats that are still pending from an earlier line.
public class LayoutBase implements LayoutDispatcher
{
	protected long anchorOffset;
	protected AttrStyleManager context2;
	protected CharStyle context3;
	protected ParaStyle frame;
	protected ShapeStyle lineState;
	protected ParaStyle anchor;
	protected ShapeStyle altLineState;
	protected DocumentModel model;
	protected TextRun baseRun;
	protected Vector floats;
	protected Vector deferredFloats;
	protected long limit;
	protected long endLimit;
	protected long breakLimit;
	protected RevisionContainer cursor;
	protected ElementMap blockRegion;
	protected ElementMap altCursor;
	LineQueue cursor2;
	protected boolean stopped;
	private boolean dirty;
	protected TextRun[] pendingItems;
	protected int pendingIndex;
	protected long lastEnd;
	protected int lineCount;
	protected boolean allowSplit;
	protected boolean overflowed;
	private boolean keepTogether;
	private boolean alignRight;

	// Fills one line of the box with the queued nodes; returns the node at which the line breaks, or null.
	private LayoutNode layoutLine2(float xOffset, float xShift, float availWidth, float availHeight, LayoutBox box, float scaleX, float scaleY, byte tabAlign, boolean centerMode, int wrapFlags)
	{
		if(availWidth <= 0.0F)
		{
			availWidth = 1.0F;
		}

		box.reset();
		box.setPaddingTop(scaleX);
		box.setPaddingBottom(scaleY);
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
				box.refreshBounds();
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
					this.baseRun = this.model.getRunAt(this.limit);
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
			this.baseRun = this.model.getRunAt(this.limit);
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
			this.lineState.rangeStart = -1L;
		}

		while(availWidth > 0.0F && node != null)
		{
			TextRun run = node.getAnchorInfo();
			long runStart = node.getStartOffset(this.model);
			// Skip the nodes whose runs are excluded from the layout, remembering their range
			while(LayoutUtils.checkRunInclusion(this.model, this.context2, this.context3, this.frame, run))
			{
				this.lineState.active = true;
				if(this.lineState.rangeStart == -1L)
				{
					this.lineState.rangeStart = run.startOf(this.model);
				}

				this.lineState.rangeEnd = run.endOf(this.model);
				node.setHidden(true);
				node = this.cursor2.nextNode();
				if(node == null)
				{
					this.lineState.active = false;
					this.lineState.rangeStart = -1L;
					this.lineState.rangeEnd = -1L;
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
				this.lineState.rangeStart = -1L;
				this.lineState.rangeEnd = -1L;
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
						this.cursor2.markStart(this.pendingItems[0].startOf(this.model));
						this.layoutPending(box, availWidth, availHeight, firstLine);
					}
				}
			}
			else
			{
				float floatsWidth = 0.0F;
				if(node.getKind() != 3 && !node.isEmptyElement())
				{
					long nodeStart = node.getStartOffset(this.model);
					if(this.allowSplit && this.blockRegion.size() > 0 && TextEditUtil.hasRun104InRange(this.model, runStart, (int)(nodeStart - runStart)))
					{
						this.pendingIndex = 0;
						this.pendingItems = FlowPainter.getRunsInRange(this.model, runStart, nodeStart);
						if(this.pendingItems != null && this.pendingItems.length > 0)
						{
							this.cursor2.markStart(this.pendingItems[0].startOf(this.model));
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

				if(prevNode != null && this.context2.isSpecialStyle(node.getAnchorInfo().getStyleIndex()) && LayoutUtils.getBreakKind(this.model, this.context2, this.context3, this.frame, node) != 3)
				{
					breakNode = node;
					this.stopped = true;
					break;
				}

				node.setHidden(false);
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
				PreviewController.offsetItem((LayoutElement)node, this.model);
				PreviewController.applyArrowhead(((LayoutElement)node).drawContext, this.context3, this.lineState);
				long nodeEnd = node.getEndOffset(this.model);
				itemFlags = BitUtil.setIntBit(itemFlags, 2, nodeEnd <= this.anchorOffset);
				if(this.lineState.rotated)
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

				int breakKind = LayoutUtils.getBreakKind(this.model, this.context2, this.context3, this.frame, node);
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
					box.removeColumn(this.model, node.getStartOffset(this.model), node.getEndOffset(this.model));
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
				if(startPos > node.getMaxOffset(this.model))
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
						box.refreshBounds();
					}
				}

				if(!this.overflowed)
				{
					if(this.limit >= this.endLimit)
					{
						this.baseRun = null;
						break;
					}

					this.baseRun = this.model.getRunAt(this.limit);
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
				box.refreshBounds();
			}
		}

		if(breakNode == null)
		{
			this.lineState.active = false;
			this.lineState.rangeStart = -1L;
			this.lineState.rangeEnd = -1L;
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
			long itemEnd = items[index].endOf(this.model);
			if(pos <= itemEnd)
			{
				long limitPos = itemEnd;
				LayoutNode group = DrawObjectFactory.createFromType(items[index], (short)9, null);
				group.setAlignment((short)1);
				box.addLeadingItem(group);
				pos = items[index].startOf(this.model);
				float groupHeight = 0.0F;
				float offset = 0.0F;
				while(pos < itemEnd)
				{
					LayoutNode node = this.cursor2.nextFloatNode();
					TextRun run;
					for(run = node.getAnchorInfo(); LayoutUtils.checkRunInclusion(this.model, this.context2, this.context3, this.frame, run); run = node.getAnchorInfo())
					{
						node.setHidden(true);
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

					node.setHidden(false);
					group.appendChild(node);
					this.layoutCell((FtRangeAttr)run, this.lineState);
					PreviewController.offsetItem((LayoutElement)node, this.model);
					PreviewController.applyArrowhead(((LayoutElement)node).drawContext, this.context3, this.lineState);
					this.lineState.rotated = false;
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

					LayoutNode breakNode = FlowPainter.layoutFloatItem(this.model, this.context3, this.frame, this.lineState, (LayoutElement)node, this.floats, this.deferredFloats, offset, baseY, availWidth, remainingHeight, limitPos, true, flags);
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
					if(pos > node.getMaxOffset(this.model))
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
					for(LayoutNode child = group.getFirst(); child != null; child = child.getSibling())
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
}
