package app.text.layout3;

import app.attrs.FtRangeAttr;
import app.draw.pattern.PooledFrameBorder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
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
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {
	protected long anchorOffset;
	protected AttrStyleManager context2;
	protected CharStyle context3;
	protected ParaStyle frame;
	protected ShapeStyle lineState;
	protected ParaStyle altFrame;
	protected ShapeStyle altLineState;
	protected DocumentModel model;
	protected TextRun baseRun;
	protected Vector floats;
	protected Vector deferredFloats;
	protected long limit;
	protected long startOffset;
	protected long breakLimit;
	protected LayoutParams params;
	protected ElementMap anchorMap;
	protected ElementMap altCursor;
	LayoutCursor cursor2;
	protected boolean stopped;
	private boolean layoutFlag;
	protected TextRun[] pendingItems;
	protected int pendingIndex;
	protected long dirtyEnd;
	protected int lineCount;
	protected boolean handleFloats;
	protected boolean dirty;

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
		box.setPaddingTop(paddingTop);
		box.setPaddingBottom(paddingBottom);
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
				maxLineWidth = maxLineWidth - leftFloatWidth - LineHelper.defaultFontSizePx;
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
				floatRightDelta = fillFloatsInRange(box, fullWidth - LineHelper.defaultFontSizePx, 0.0F,
						maxLineWidth - LineHelper.defaultFontSizePx, lineBandHeight);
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
					baseRun = model.getRunAt(limit);
				}
				return null;
			}
		}

		long nodeOffset = nd.getStartOffset(model);
		long nodeEnd = nd.getEndOffset(model);
		long scopeStart = frame.rangeStart;
		long scopeEnd = frame.rangeEnd;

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
			baseRun = model.getRunAt(limit);
			cursor2.defer(nd);
			return null;
		}

		HashMap hashmap = null;
		nd.setPrevious(null);
		box.dispose();
		box.setLineX(x);
		float usedWidth = 0.0F;
		float usedHeight = 0.0F;
		float runningX = 0.0F;
		int rules = BitUtil.setIntBit(baseRules, 4, forceNewLine2);
		PooledFrameBorder prevBorder = null;
		int lineFull = 0;
		long firstBoundary = model.boundaryAt(0L);

		if (!lineState.inRange)
		{
			lineState.startTime = -1L;
		}

		while (maxLineWidth > 0.0F && nd != null)
		{
			TextRun run = nd.getAnchorInfo();
			long offset2 = nd.getStartOffset(model);

			// skip the runs that are not laid out, remembering their range
			while (LineHelper.isHiddenRun(model, context2, context3, frame, run))
			{
				lineState.inRange = true;
				if (lineState.startTime == -1L)
				{
					lineState.startTime = run.startAt(model);
				}

				lineState.endTime = run.endAt(model);
				nd.setEnabled(true);
				nd = cursor2.takeNext();
				if (nd == null)
				{
					lineState.inRange = false;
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
				lineState.inRange = false;
				lineState.startTime = -1L;
				lineState.endTime = -1L;
				break;
			}

			if (nd == null)
			{
				nodeOffset = limit;
				if (handleFloats && anchorMap.size() > 0 && TextEditUtil.hasFloatsInRange(model, offset2, (int) (limit - offset2)))
				{
					pendingIndex = 0;
					pendingItems = FlowPainter.getRunsInRange(model, offset2, limit);
					if (pendingItems != null && pendingItems.length > 0)
					{
						cursor2.seekTo(pendingItems[0].startAt(model));
						layoutPendingFloats(box, maxLineWidth, lineBandHeight, forceNewLine2);
					}
				}
			}
			else
			{
				float pendingWidth = 0.0F;
				if (nd.getKind() != 3 && !nd.isEmptyElement())
				{
					long l = nd.getStartOffset(model);
					if (handleFloats && anchorMap.size() > 0 && TextEditUtil.hasFloatsInRange(model, offset2, (int) (l - offset2)))
					{
						pendingIndex = 0;
						pendingItems = FlowPainter.getRunsInRange(model, offset2, l);
						if (pendingItems != null && pendingItems.length > 0)
						{
							cursor2.seekTo(pendingItems[0].startAt(model));
							pendingWidth = layoutPendingFloats(box, maxLineWidth, lineBandHeight, firstFloat);
						}

						maxLineWidth -= pendingWidth;
						if (pendingWidth != 0.0F && firstFloat)
						{
							maxLineWidth -= LineHelper.defaultFontSizePx;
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
						&& LineHelper.getBreakKind(model, context2, context3, frame, nd) != 3)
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
								maxLineWidth -= LineHelper.defaultFontSizePx;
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

					stopped = frame.rangeEnd != 0L && dirtyEnd >= frame.rangeEnd;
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

				int breakKind = LineHelper.getBreakKind(model, context2, context3, frame, nd);
				if (breakKind != 0 && !forceNewLine2)
				{
					forceNewLine2 = true;
					if (breakKind == 3 && frame.layoutMode > 1)
					{
						long l = nd.getEndOffset(model);
						if (model.boundaryAt(l) == l)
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

				runningX += nd.getWidth((byte) 0);
				dirtyEnd = nd.getEndOffset(model);
				float nodeWidth = nd.getWidth((byte) 0);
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
							maxLineWidth -= LineHelper.defaultFontSizePx;
							firstFloat = false;
						}

						float widthBefore = runningX - nodeWidth;
						nodeWidth = nd.getWidth((byte) 0);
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
				stopped = frame.rangeEnd != 0L && nodeOffset >= frame.rangeEnd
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
				nd.setX(runningX - nd.getWidth((byte) 0) + nd.getInset() +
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
									hashmap.put(nd, new Point2D.Float(nd.getX() + nd.getWidth((byte) 0) - oldX, 0.0F));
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
						fillFloatsInRange(box, usedWidth + LineHelper.defaultFontSizePx, 0.0F,
								maxLineWidth - LineHelper.defaultFontSizePx, lineBandHeight);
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

					baseRun = model.getRunAt(limit);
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
			if (!stopped || frame.rangeEnd == 0L || nodeOffset < frame.rangeEnd)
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
				fillFloatsInRange(box, usedWidth + LineHelper.defaultFontSizePx, 0.0F,
						maxLineWidth - LineHelper.defaultFontSizePx, lineBandHeight);
				box.updateTrailingSize();
			}
		}

		if (result == null)
		{
			lineState.inRange = false;
			lineState.startTime = -1L;
			lineState.endTime = -1L;
		}

		return result;
	}

}
