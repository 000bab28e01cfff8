package app.text.layout3;

import app.attrs.CellFormat;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.formula.layout.FormulaLayout;
import app.frame.text.FrameTextNode;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.util.Vector;

public class FlowPainter {

	// Lays out the lines of one paragraph element, flowing them around wrap bounds.
	// Returns the element that takes the text that did not fit, the element itself when nothing fit, or null.
	private static LayoutNode layoutFlowElement(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle,
			ShapeStyle shapeStyle, LayoutElement element, Vector wrapItems, Vector placedItems, float x, float y,
			float available, float extent, boolean applyPosition, int flags, long minPosition, long maxPosition,
			long line_end, Bounds bounds) {
		boolean restorePosition = false;
		long lastPosition = paraStyle.savedPosition;
		if (element.getHolder() == null) {
			PooledHolder pooledHolder = PooledHolder.obtain(element);
			LayoutElement.sharedCache.add(pooledHolder);
			element.setHolder(pooledHolder);
			restorePosition = captureStartPosition(model, element, paraStyle);
		}
		element.setCachedSize(-1.0F);
		element.getHolder().begin();
		element.setLayingOut(true);
		LayoutElement result = null;
		AttrStyleManager attrManager = (AttrStyleManager) model.getAttributeManager();
		TextRun textRun = element.getRun();
		boolean continuedLine = FlagUtil.isSet(flags, 6);
		long initialStart = textRun.getStart(model);
		long initialEnd = textRun.getEnd(model);
		if (initialStart > line_end) {
			return null;
		}
		long runEnd = initialEnd;
		long startPosition = element.getStart(model);
		long endPosition = element.getEnd(model);
		// 起始位置
		long startPositionTemp = paraStyle.rangeStart;
		long realStartPosition = startPositionTemp > startPosition ? startPositionTemp : startPosition;
		// 结束位置
		long endPositionTemp = paraStyle.rangeEnd;
		long realEndPosition = startPosition < endPositionTemp && initialEnd > endPositionTemp ? endPositionTemp : initialEnd;
		LayoutNode parentNode = element.getParent();
		boolean inPageFrame = parentNode != null && parentNode.getType() == 29;
		boolean useBounds = realStartPosition < realEndPosition && !FlagUtil.isSet(flags, 2) && placedItems != null && wrapItems != null;
		if (bounds != null) {
			LayoutUtils.clearNodeBinding(element, element.getFirstChild(), bounds, (byte) 1);
		}
		boolean firstLine = !continuedLine && startPosition == initialStart;
		long skipPos = initialStart;
		boolean skippedMarks = false;
		if (!FlagUtil.isSet(flags, 22)) {
			for (; skipPos <= startPosition; skipPos += 1L) {
				char c = model.charAt(skipPos);
				if (c != '\u000f' && c != '\u000e') {
					firstLine = skipPos == startPosition;
					if (firstLine) {
						skippedMarks = initialStart != startPosition;
					}
					break;
				}
			}
		} else {
			firstLine = startPosition == initialStart;
		}
		if (!firstLine && initialStart == startPosition) {
			shapeStyle.dashLength = 0.0F;
		}
		long storyKind = TextEditUtil.getStoryKind(initialStart);
		if (paraStyle.lineRule >= 2 && storyKind != 0x1000000000000000L && storyKind != 0x2000000000000000L && extent < Float.MAX_VALUE) {
			FontFeatureUtil.adjustLineIndents(extent, charStyle, paraStyle, shapeStyle, parentNode, textRun, storyKind, attrManager);
		}
		float lineExtent = extent - (shapeStyle.lineWidth + shapeStyle.miterLimit);
		float layoutWidth = available;
		float initialExtent = lineExtent;
		float filledWidth = 0.0F;
		boolean hasPrevious = element.getPrevious() != null;
		if (charStyle.italic) {
			if (shapeStyle.flipH && initialStart > model.getParagraphStart(initialStart) && ListNumbering.isNumbered(model, textRun, model.getRunAt(initialStart - 1L))) {
				shapeStyle.dashLength = 0.0F;
			}
			if (shapeStyle.flipV && runEnd < model.getParagraphEnd(runEnd) && ListNumbering.isNumbered(model, textRun, model.getRunAt(runEnd))) {
				shapeStyle.scale = 0.0F;
			}
		}
		if (!hasPrevious && shapeStyle.dashLength != 0.0F) {
			if (element.getParent() != null && element.getParent().getRun() != null && startPosition != element.getParent().getContentStart(model) && !skippedMarks && !shapeStyle.hasFill) {
				shapeStyle.dashLength = 0.0F;
			} else if (charStyle.italic && shapeStyle.flipH && startPosition == model.getParagraphStart(startPosition)) {
				shapeStyle.dashLength = 0.0F;
			}
		}
		if (shapeStyle.clipped) {
			if (firstLine && shapeStyle.dashLength != 0.0F && initialStart > model.getParagraphStart(initialStart)) {
				TextRun previousRun = model.getParagraphAt(initialStart - 1L);
				if (SprmUtil.hasSameFormat(model, textRun.getAttributes(), previousRun.getAttributes())) {
					shapeStyle.dashLength = 0.0F;
				}
			}
			if (shapeStyle.scale != 0.0F && runEnd < model.getParagraphEnd(initialStart)) {
				TextRun nextRun = model.getParagraphAt(runEnd);
				if (SprmUtil.hasSameFormat(model, textRun.getAttributes(), nextRun.getAttributes())) {
					shapeStyle.scale = 0.0F;
				}
			}
		} else if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
			LayoutNode indentSource = element.getPrevious();
			if (indentSource == null && model.getParagraphStart(initialStart) == 0L) {
				LayoutNode node = element.getParent();
				if (node != null && node.getType() == 29) {
					PageState pageState = ((PageStateExtended) node).getPageState();
					if (pageState != null) {
						LayoutNode lastNode = pageState.getLastChild();
						if (lastNode != null && lastNode.getType() == 3) {
							node = lastNode;
						} else {
							node = null;
						}
					} else {
						node = null;
					}
				} else {
					for (; node != null && node.getType() != 8; node = node.getParent()) {}
					if (node != null) {
						node = node.getPrevious();
					}
					for (; node != null && node.getType() != 3; node = node.getLastChild()) {}
				}
				indentSource = node;
			}
			if (skippedMarks && !hasPrevious) {
				if (charStyle.compatLevel >= 15) {
					shapeStyle.dashLength = 0.0F;
				} else if (indentSource != null) {
					indentSource = indentSource.getPrevious();
				}
			}
			if (firstLine && indentSource != null) {
				shapeStyle.dashLength -= indentSource.getHangingIndent();
				if (shapeStyle.dashLength < 0.0F) {
					shapeStyle.dashLength = 0.0F;
				}
			}
		}
		PooledFrameBorder frameBorder = (PooledFrameBorder) element.getFrameBorder();
		float leadingBorder = 0.0F;
		float trailingBorder = 0.0F;
		if (frameBorder != null) {
			if (!frameBorder.isLeftEmpty()) {
				leadingBorder = frameBorder.getLeftSize() + frameBorder.fixedTop;
			}
			if (!frameBorder.isRightEmpty()) {
				trailingBorder = frameBorder.getRightSize() + frameBorder.fixedBottom;
			}
		}
		if (firstLine) {
			layoutWidth -= shapeStyle.dashLength;
		}
		if (applyPosition) {
			if (firstLine) {
				element.setStartGap(shapeStyle.dashLength);
			} else if (applyPosition) {
				element.setStartGap(0.0F);
			}
			if (shapeStyle.shapeType == 1) {
				element.setLeftIndent(shapeStyle.miterLimit);
				element.setRightIndent(shapeStyle.lineWidth);
			} else {
				element.setLeftIndent(shapeStyle.lineWidth);
				element.setRightIndent(shapeStyle.miterLimit);
			}
			element.setLocation(x + element.getStartGap() + leadingBorder, y + element.getTop());
			element.setLineExtent(lineExtent);
		}
		float remaining = layoutWidth - (leadingBorder + trailingBorder);
		element.setDirection(shapeStyle.shapeType);
		element.removeChildren(element.getFirstChild(), true);
		boolean touched = shapeStyle.touched;
		LayoutHelper.prepareRange(model, initialStart, runEnd, FlagUtil.isSet(flags, 29) ? line_end : Math.max(line_end, runEnd), charStyle, shapeStyle);
		LayoutNode currentLine = DrawObjectFactory.create(textRun, (short) 2, null);
		element.appendChild(currentLine);
		((LineNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
		((LineNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
		currentLine.setKind((short) 2);
		float wrapShift = 0.0F;
		float unusedGap = 0.0F;
		float shiftTotal = 0.0F;
		float offset = 0.0F;
		float unusedOffset = 0.0F;
		float leftInset = shapeStyle.lineWidth;
		// 布局表格专用
		boolean forceSplit = FlagUtil.isSet(flags, 4);
		boolean justFirst = forceSplit;
		int status = 0;
		boolean checkWrap = FlagUtil.isSet(flags, 3);
		int lineLength = 0;
		Object unusedObject = null;
		boolean clearNumber = true;
		boolean flipped = false;
		boolean keepLastLine = false;
		float extraSpace = 0.0F;
		boolean halfNumber = paraStyle.numberMode == 1;
		float numberIndent = 0.0F;
		boolean jalsaLio = false;
		for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
			if (node instanceof TextFrame) {
				TextFrame textFrame = (TextFrame) node;
				if (textFrame.getJalsaLioInfo() != null) {
					jalsaLio = textFrame.getJalsaLioInfo().getJalsaLio_NodeType() > 0;
					break;
				}
			}
		}
		lines:
		while (remaining > 0.0F && realEndPosition > startPosition || forceSplit && currentLine == element.getFirstChild() || flipped) {
			float indent = computeIndent(paraStyle, element, shapeStyle, firstLine);
			if (!firstLine && jalsaLio) {
				indent = (charStyle.options.layoutMode == 16 ? indent : 0.0F) + numberIndent;
			}
			TextObject numberText = null;
			// 构建项目编号文本
			if (firstLine) {
				float baseIndent = computeIndent(paraStyle, element, shapeStyle, false);
				TextRun numberRun = textRun;
				long runEndPos = textRun.getEnd(model);
				TextRun prevRun = model.getElementAt(runEndPos - 1L);
				CellFormat cellFormat = model.getAttributeManager();
				if (!FlagUtil.isSet(flags, 29)) {
					boolean conflicting = ((AttrStyleManager) cellFormat).isConflicting(prevRun, textRun, charStyle);
					long nextEnd = -1L;
					TextRun lastRun;
					for (; conflicting && nextEnd <= line_end; conflicting = ((AttrStyleManager) cellFormat).isConflicting(lastRun, numberRun, charStyle)) {
						numberRun = model.getRunAt(runEndPos);
						nextEnd = numberRun.getEnd(model);
						if (nextEnd == runEndPos) {
							break;
						}
						lastRun = model.getElementAt(nextEnd - 1L);
						runEndPos = nextEnd;
					}
				}
				numberText = element.buildNumberText(model, numberRun, leftInset, indent, baseIndent, (short) 2, paraStyle.numberFormat, shapeStyle, paraStyle, charStyle, flags);
				clearNumber = false;
				if (numberText != null) {
					if (charStyle.numberPosition == 2) {
						indent = 0.0F;
					}
					if (halfNumber) {
						indent += baseIndent == 0.0F ? numberText.getWidth() : numberText.getWidth() / 2.0F;
					} else {
						indent += numberText.getWidth();
						numberIndent = numberText.getWidth();
					}
				} else if (jalsaLio && cellFormat.getLevelF(textRun) == -1) {
					LayoutNode otherNode;
					for (otherNode = element.getPrevious(); otherNode != null && otherNode instanceof LayoutElement && cellFormat.getLevelF(otherNode.getRun()) == -1; otherNode = otherNode.getPrevious()) {}
					if (otherNode != null && otherNode instanceof LayoutElement && ((LayoutElement) otherNode).getNumberText() != null) {
						indent += ((LayoutElement) otherNode).getNumberText().getWidth();
						numberIndent = ((LayoutElement) otherNode).getNumberText().getWidth();
					}
				}
			}
			float firstIndent = indent;
			if (shapeStyle.shapeType == 1) {
				currentLine.setRightIndent(indent);
			} else {
				currentLine.setLeftIndent(indent);
			}
			float remainingExtent = lineExtent - indent;
			currentLine.setLocation(offset, currentLine.getTop());
			currentLine.setLayingOut(true);
			status = layoutLine3(model, (LineNode) currentLine, attrManager, textRun, charStyle, paraStyle, shapeStyle, numberText,
					useBounds ? wrapItems : null, useBounds ? placedItems : null, leftInset + firstIndent, offset, firstIndent,
					remaining, remainingExtent, initialStart, runEnd, line_end, flags, 0);
			currentLine.setLayingOut(false);
			float lineSize = currentLine.getSize((byte) 0);
			if (status == 6) {
				ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.create(textRun, (short) 14, null);
				status = LineBreakLayout.getInstance()
						.layoutMath(model, attrManager, textRun, element, element, paragraphBox, currentLine, numberText, charStyle, paraStyle,
						shapeStyle, wrapItems, placedItems, offset, firstIndent, remaining, remainingExtent, leftInset, initialStart, runEnd,
						line_end, flags, useBounds, status);
				if (!paragraphBox.isEmpty()) {
					paragraphBox.setHasNumber(numberText != null);
					lineSize = paragraphBox.getSize((byte) 0);
					currentLine = paragraphBox;
				}
			} else if (status == 9) {
				ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.create(textRun, (short) 14, null);
				status = FormulaLayout.getInstance()
						.layoutFormula(model, attrManager, textRun, element, element, paragraphBox, currentLine, numberText, charStyle, paraStyle,
						shapeStyle, wrapItems, placedItems, offset, firstIndent, remaining, remainingExtent, leftInset, initialStart, runEnd,
						line_end, flags, useBounds, status);
				if (!paragraphBox.isEmpty()) {
					paragraphBox.setHasNumber(numberText != null);
					lineSize = paragraphBox.getSize((byte) 0);
					currentLine = paragraphBox;
				}
			}
			if (lineSize <= 0.0F) {
				break;
			}
			if (forceSplit && (int) (lineSize - remaining) > 0 || currentLine.getFirstChild() == null
					|| status == 4 && currentLine.getFirstChild() instanceof RunSegment && ((RunSegment) currentLine.getFirstChild()).segmentType == 1
					&& currentLine.getFirstChild().getPrevious() == null && currentLine.getFirstChild().getNext() == null) {
				checkWrap = false;
			}
			if (currentLine.getPrevious() == null && wrapItems != null && wrapItems.size() > 0) {
				if (useBounds && !FlagUtil.isSet(flags, 8)) {
					FlowUtil.registerWraps(model, null, element, realStartPosition, currentLine.getEnd(model), wrapItems, FlagUtil.isSet(flags, 16));
				}
			} else if (currentLine.getPrevious() == null) {
				checkWrap = false;
			}
			currentLine.setStartGap(currentLine.getStartGap() + wrapShift);
			boolean wrapAroundSide = false;
			LinkedBounds linkedBounds = null;
			float justifyWidth = lineSize;
			if (checkWrap) {
				if (firstLine) {
					justifyWidth += leadingBorder + shapeStyle.dashLength;
				}
				long lineEnd = currentLine.getEnd(model);
				if (runEnd == lineEnd) {
					justifyWidth += trailingBorder + shapeStyle.scale;
				} else if (runEnd < lineEnd) {
					float withBorder = justifyWidth + trailingBorder;
					if (!attrManager.suppressesSpaceAfter(model.getElementAt(runEnd - 1L), element.getRun(), charStyle, false)) {
						justifyWidth = withBorder + shapeStyle.scale;
					} else {
						float spaceBefore = 0.0F;
						if (lineEnd < line_end) {
							TextRun nextParagraph = model.getParagraphAt(lineEnd - 1L);
							if (nextParagraph != null && lineEnd == nextParagraph.getEnd(model)) {
								if (attrManager.isAutoSpacing(nextParagraph)) {
									spaceBefore = 5.0F * DlgUtility.POINT_TO_PIXEL;
								} else {
									float spacing = attrManager.getSpaceBefore(nextParagraph);
									if (attrManager.isSpaceInLines(nextParagraph)) {
										spacing *= LayoutUtils.getLineScale(model, lineEnd);
									}
									spaceBefore = spacing * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						justifyWidth = withBorder + spaceBefore;
					}
				}
			}
			while (linkedBounds == null && checkWrap) {
				if (firstLine) {
					linkedBounds = FlowUtil.findWrapBounds(model, element, 5, element.getContentOrigin((byte) 0) + offset + wrapShift, y + leftInset, justifyWidth, remainingExtent + indent, wrapItems);
				} else {
					linkedBounds = FlowUtil.findWrapBounds(model, element, 5, element.getOriginX() + offset + wrapShift, y + leftInset, justifyWidth, remainingExtent + indent, wrapItems);
				}
				if (linkedBounds != null) {
					linkedBounds = FlowUtil.adjustBounds(linkedBounds, shapeStyle);
				}
				if (linkedBounds == null || linkedBounds.extent != 0.0F || !(linkedBounds.depth > 0.0F)) {
					break;
				}
				if (LayoutUtils.matches(lineSize, remaining, 1) || forceSplit) {
					wrapShift += linkedBounds.depth;
				}
				linkedBounds = null;
				if (!(wrapShift > 0.0F) || !(wrapShift + lineSize <= remaining)) {
					break;
				}
			}
			int lineFlags = linkedBounds != null && linkedBounds.next != null && !shapeStyle.hiddenShape ? FlagUtil.withFlag(flags, 12, true) : flags;
			float minExtent = 0.25F * DlgUtility.PIXEL_UNIT;
			if (wrapShift != 0.0F) {
				if (LayoutUtils.matches(wrapShift + lineSize, remaining, 4)) {
					if (element.getFirstChild() != currentLine || !forceSplit && applyPosition) {
						if (element.getFirstChild() == currentLine) {
							filledWidth = 0.0F;
							break;
						}
						startPosition = currentLine.getEnd(model);
						filledWidth += lineSize;
						LayoutNode finishedLine = currentLine;
						if (continuedLine && status == 4 || (!applyPosition || startPosition >= realEndPosition) && (applyPosition || startPosition >= endPosition)) {
							currentLine = null;
							break;
						}
						currentLine = DrawObjectFactory.create(textRun, (short) 2, null);
						insertNodeAfter(element, finishedLine, currentLine);
						((LineNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
						((LineNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
						currentLine.setKind((short) 2);
						if (shapeStyle.hasReflection && remaining < 0.0F) {
							boolean toggled = !flipped;
						}
						break;
					}
					wrapShift = remaining - lineSize;
					checkWrap = false;
					linkedBounds = null;
				}
				offset += wrapShift;
				remaining -= wrapShift;
				filledWidth += wrapShift;
				shiftTotal += wrapShift;
				if (linkedBounds == null) {
					linkedBounds = new LinkedBounds();
					linkedBounds.position = x + offset + wrapShift;
					linkedBounds.offset = y;
					linkedBounds.extent = remainingExtent + firstIndent;
					linkedBounds.depth = lineSize;
					lineFlags = flags;
					wrapAroundSide = true;
					minExtent = 0.0F;
				}
			}
			lineLength = (int) (currentLine.getEnd(model) - currentLine.getStart(model));
			if (linkedBounds != null) {
				float savedSize = lineSize;
				LayoutNode wrapLine = DrawObjectFactory.create(textRun, (short) 3, null);
				((LineNode) wrapLine).setBaseOffset((int) (startPosition - initialStart));
				LayoutNode previousLine = currentLine.getPrevious();
				NodeRecycler.getInstance().recycle(currentLine, paraStyle, shapeStyle, model, wrapItems);
				if (previousLine != null) {
					previousLine.setNext(wrapLine);
					wrapLine.setPrevious(previousLine);
					currentLine.dispose();
					currentLine = wrapLine;
					currentLine.setParent(element);
				} else {
					element.removeChildren(currentLine, true);
					element.appendChild(wrapLine);
					currentLine = wrapLine;
				}
				currentLine.setKind((short) 2);
				if (shapeStyle.shapeType == 1) {
					currentLine.setRightIndent(indent);
				} else {
					currentLine.setLeftIndent(indent);
				}
				currentLine.setLocation(offset, currentLine.getTop());
				currentLine.setStartGap(shiftTotal);
				currentLine.setLayingOut(true);
				if (numberText != null) {
					numberText.setOffset(offset);
					numberText.setStartGap(0.0F);
					numberText.setEndGap(0.0F);
				}
				long segmentStart = startPosition;
				long segmentEnd = segmentStart;
				float maxSize = 0.0F;
				float maxExtent = 0.0F;
				float minDepth = 2.1474836E09F;
				while (true) {
					if (linkedBounds != null) {
						float minWidth = minExtent;
						minDepth = Math.min(minDepth, linkedBounds.depth);
						if (!(firstIndent > 0.0F) && !(leftInset > 0.0F)) {
							if (linkedBounds.extent <= minWidth && minWidth > 0.0F) {
								linkedBounds = linkedBounds.next;
								continue;
							}
						} else {
							float shift = 0.0F;
							if (firstLine) {
								if (paraStyle.lineRule == 3) {
									float gridPos;
									for (gridPos = paraStyle.gridPitch - shapeStyle.lineWidth; gridPos < linkedBounds.offset; gridPos += paraStyle.gridPitch) {}
									linkedBounds.extent -= gridPos - linkedBounds.offset;
									linkedBounds.offset = gridPos;
								} else {
									if (currentLine.getFirstChild() == null) {
										shift = firstIndent;
									}
									linkedBounds.offset += shift;
								}
							} else if (firstIndent > linkedBounds.offset) {
								linkedBounds.extent -= firstIndent - linkedBounds.offset;
								linkedBounds.offset = firstIndent;
							}
							if (firstLine && currentLine.getFirstChild() == null && linkedBounds.extent - shift <= minExtent && linkedBounds.next == null) {
								linkedBounds.extent = minExtent + 1.0F;
							} else {
								if (firstLine && linkedBounds.extent - shift <= minWidth || linkedBounds.extent - shift <= 0.0F) {
									linkedBounds = linkedBounds.next;
									continue;
								}
								linkedBounds.extent -= shift;
							}
						}
						LayoutNode segment = DrawObjectFactory.create(textRun, (short) 2, null);
						currentLine.appendChild(segment);
						segment.setLayingOut(true);
						segment.setKind((short) 2);
						segment.setLocation(0.0F, 0.0F);
						((LineNode) segment).setBaseOffset((int) (segmentStart - initialStart));
						segment.setKind((short) 2);
						if (segment == currentLine.getFirstChild()) {
							if (shapeStyle.shapeType != 0) {
								LinkedBounds lastBounds;
								for (lastBounds = linkedBounds; lastBounds.next != null; lastBounds = lastBounds.next) {}
								currentLine.setRight(lastBounds.offset);
								currentLine.setLeftIndent(lastBounds.offset);
							} else {
								currentLine.setRight(linkedBounds.offset);
								currentLine.setLeftIndent(linkedBounds.offset);
							}
						}
						float segmentSize = 0.0F;
						if (linkedBounds.extent > minExtent) {
							LayoutHelper.resetLineState(shapeStyle);
							if (linkedBounds.offset > 0.0F) {
								((LineNode) segment).setLineHeight(linkedBounds.extent);
							}
							boolean savedSelected = shapeStyle.selected;
							shapeStyle.selected = false;
							status = layoutLine3(model, (LineNode) segment, attrManager, textRun, charStyle, paraStyle, shapeStyle, segment == currentLine.getFirstChild() ? numberText : null, null, null, 0.0F, offset,
									0.0F, remaining, linkedBounds.extent, initialStart, realEndPosition, line_end, lineFlags, 0);
							segment.setRight(linkedBounds.offset - currentLine.getX() + segment.getX());
							shapeStyle.selected = savedSelected;
							segment.setLayingOut(false);
							if (status == 6) {
								ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.create(textRun, (short) 14, null);
								status = LineBreakLayout.getInstance()
										.layoutMath(model, attrManager, textRun, element, wrapLine, paragraphBox, segment, segment == currentLine.getFirstChild() ? numberText : null, charStyle, paraStyle, shapeStyle, wrapItems,
										placedItems, offset, linkedBounds.offset - currentLine.getX(), remaining, linkedBounds.extent, leftInset, initialStart, runEnd, line_end, flags, useBounds, status);
								if (!paragraphBox.isEmpty()) {
									segment = paragraphBox;
								}
							} else if (status == 9) {
								ParagraphBox paragraphBox = (ParagraphBox) DrawObjectFactory.create(textRun, (short) 14, null);
								status = FormulaLayout.getInstance()
										.layoutFormula(model, attrManager, textRun, element, wrapLine, paragraphBox, segment, segment == currentLine.getFirstChild() ? numberText : null, charStyle, paraStyle, shapeStyle, wrapItems,
										placedItems, offset, linkedBounds.offset, remaining, linkedBounds.extent, leftInset, initialStart, runEnd, line_end, flags, useBounds, status);
								if (!paragraphBox.isEmpty()) {
									segment = paragraphBox;
									segment.setRight(linkedBounds.offset - currentLine.getX() + segment.getX());
								}
							} else if (status == 3) {
								LayoutNode lastChild = segment.getLastChild();
								float limit = 0.0F;
								if (segment.getParent() != null && segment.getParent().getParent() != null && segment.getParent().getParent().getParent() != null) {
									limit = segment.getParent().getParent().getParent().getLimit();
								}
								if (attrManager.getWrapType(lastChild.getRun().getAttributes()) == 3) {
									extraSpace = linkedBounds.extent - segment.getSize((byte) 1);
									linkedBounds.next = null;
									if (extraSpace < 0.0F || limit != 0.0F && linkedBounds.depth >= limit) {
										extraSpace = 0.0F;
									}
								}
							}
							segmentEnd = segment.getEnd(model);
							float segmentDepth = segment.getSize((byte) 0);
							float segmentLength = segment.getSize((byte) 1);
							boolean accept = wrapAroundSide;
							if (segmentDepth > 0.0F && segmentEnd > segmentStart && !accept) {
								if (segmentLength == 0.0F) {
									if (status > 2) {
										accept = true;
									}
								} else if (segmentLength > 0.0F) {
									if (status != 2 && status != 1) {
										if (LayoutUtils.matches(segmentLength - ((LineNode) segment).getLineHeight(), linkedBounds.extent, 2)) {
											accept = true;
										}
									} else {
										accept = true;
									}
								}
							}
							if (accept) {
								segmentSize = segment.getSize((byte) 0);
								maxExtent = Math.max(segmentLength, segment.getX() + segmentLength);
							} else {
								segmentSize = 0.0F;
							}
						}
						if (segmentSize == 0.0F || segment.getFirstChild() == null) {
							NodeRecycler.getInstance().recycle(segment, paraStyle, shapeStyle, model, wrapItems);
							currentLine.removeChildren(segment, true);
							linkedBounds = linkedBounds.next;
							continue;
						}
						boolean wideNext = linkedBounds.next != null && linkedBounds.next.extent > UIConstants.DPIAdjust(22.4);
						segmentStart = segmentEnd;
						maxSize = Math.max(maxSize, segmentSize);
						((LineNode) currentLine).setExtraOffset((int) (segmentEnd - initialStart));
						if (segmentEnd < realEndPosition && status != 4 && (status != 3 || wideNext)) {
							linkedBounds = linkedBounds.next;
							continue;
						}
					}
					float finalSize = maxSize;
					currentLine.setSize(maxSize, maxExtent <= 0.0F ? lineExtent : maxExtent);
					currentLine.setLayingOut(false);
					if (finalSize > 0.0F && currentLine.getFirstChild() != null) {
						((AlignedLine) currentLine).alignLine(charStyle, paraStyle, shapeStyle, numberText, lineExtent, (short) 0, !FlagUtil.isSet(flags, 9));
						lineSize = currentLine.getSize((byte) 0) - shiftTotal;
						Object unusedResult = null;
						break;
					}
					startPosition = currentLine.getStart(model);
					element.removeChildren(currentLine, true);
					wrapShift = Math.max(Math.max(minDepth, 1.0F), savedSize);
					if (remaining <= indent + savedSize) {
						if (element.getFirstChild() != currentLine) {
							break lines;
						}
						if (!forceSplit) {
							filledWidth = 0.0F;
							break lines;
						}
						checkWrap = false;
					}
					currentLine = DrawObjectFactory.create(textRun, (short) 2, null);
					element.appendChild(currentLine);
					((LineNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
					currentLine.setKind((short) 2);
					continue lines;
				}
			}
			long lineEndPosition = currentLine.getEnd(model);
			if (!forceSplit && endPositionTemp == realEndPosition && lineEndPosition > realEndPosition) {
				break;
			}
			float advance = lineSize + extraSpace;
			extraSpace = 0.0F;
			offset += advance;
			float consumed = linkedBounds != null && element.getPrevious() != null && (!checkWrap || !(element.getPrevious() instanceof FrameTextNode)) ? linkedBounds.depth : advance;
			remaining -= charStyle.compatLevel >= 15 && linkedBounds != null && !(linkedBounds.extent >= lineExtent) ? consumed : advance;
			if (applyPosition && !forceSplit && LayoutUtils.matches(remaining, 0.0F, 1)) {
				filledWidth -= wrapShift;
				if (shapeStyle.arrowType != 4 && !inPageFrame) {
					float leadingGap = currentLine.getStartGap();
					if (FontUtils.isSpecialFont(((LineNode) currentLine).getFontKey())) {
						leadingGap -= FontUtils.getOffset(currentLine.getLimit());
					}
				}
				break;
			}
			filledWidth += advance;
			startPosition = lineEndPosition;
			if (currentLine.getParent() != element) {
				currentLine.setParent(element);
			}
			wrapShift = 0.0F;
			shiftTotal = 0.0F;
			firstLine = false;
			LayoutNode finishedLine = currentLine;
			if (continuedLine && status == 4 && status != 8 || (!applyPosition || startPosition >= realEndPosition) && (applyPosition || startPosition >= endPosition)) {
				if (inPageFrame && shapeStyle.scale > remaining && !forceSplit && !element.continued) {
					keepLastLine = true;
					startPosition = currentLine.getStart(model);
					break;
				}
				currentLine = null;
				break;
			}
			currentLine = DrawObjectFactory.create(textRun, (short) 2, null);
			insertNodeAfter(element, finishedLine, currentLine);
			((LineNode) currentLine).setBaseOffset((int) (startPosition - initialStart));
			((LineNode) currentLine).setExtraOffset((int) (runEnd - initialStart));
			currentLine.setKind((short) 2);
			if (shapeStyle.hasReflection && remaining < 0.0F) {
				flipped = !flipped;
			}
			if (forceSplit) {
				forceSplit = false;
				flags = FlagUtil.withFlag(flags, 4, false);
			}
		}
		if (clearNumber) {
			element.clearNumberText();
		}
		paraStyle.savedPosition = restorePosition ? lastPosition : paraStyle.savedPosition;
		if (bounds != null) {
			LayoutUtils.restoreNodeBinding(element, element.getFirstChild(), null, bounds, charStyle, (short) 0, (byte) 1, filledWidth);
		}
		if (!(filledWidth <= 0.0F) && !keepLastLine) {
			element.setLayingOut(false);
			element.setSize(filledWidth, lineExtent);
			if (runEnd <= startPosition) {
				element.markEnd();
				result = null;
				if (runEnd == startPosition) {
					if (LayoutUtils.endsWithBreak(model, attrManager, charStyle, paraStyle, textRun)) {
						element.setEndKind(2);
					} else {
						element.setEndKind(0);
					}
					element.setEndGap(shapeStyle.scale);
				} else {
					element.setEndKind(1);
					element.setEndOffset(startPosition - initialStart);
					if (!attrManager.suppressesSpaceAfter(model.getElementAt(runEnd - 1L), element.getRun(), charStyle, false)) {
						element.setEndGap(shapeStyle.scale);
					} else {
						float spaceBefore = 0.0F;
						if (startPosition < line_end) {
							TextRun nextParagraph = model.getParagraphAt(startPosition - 1L);
							if (nextParagraph != null && startPosition == nextParagraph.getEnd(model)) {
								if (attrManager.isAutoSpacing(nextParagraph)) {
									spaceBefore = 5.0F * DlgUtility.POINT_TO_PIXEL;
								} else {
									float spacing = attrManager.getSpaceBefore(nextParagraph);
									if (attrManager.isSpaceInLines(nextParagraph)) {
										spacing *= LayoutUtils.getLineScale(model, startPosition);
									}
									spaceBefore = spacing * DlgUtility.POINT_TO_PIXEL;
								}
							}
						}
						element.setEndGap(spaceBefore);
					}
				}
			} else if (applyPosition) {
				element.setEndGap(0.0F);
				if (frameBorder != null) {
					frameBorder.setRightEmpty(true);
					frameBorder.fixedBottom = 0.0F;
				}
				boolean moveRest = true;
				if (status != 4 && shapeStyle.hasReflection && currentLine != null) {
					LayoutNode sibling = currentLine.getPrevious();
					int count = 0;
					for (; sibling != null; sibling = sibling.getPrevious()) {
						count++;
					}
					boolean lastFits = currentLine.getStart(model) + lineLength >= runEnd;
					if (count >= 2 && (!lastFits || count >= 3)) {
						if (lastFits) {
							currentLine = currentLine.getPrevious();
							startPosition = currentLine.getStart(model);
							element.setSize(filledWidth - currentLine.getSize((byte) 0), lineExtent);
						}
					} else if (!justFirst) {
						result = element;
						element.setSize(0.0F, 0.0F);
						moveRest = false;
					}
				}
				if (moveRest) {
					LayoutElement nextElement = (LayoutElement) element.getContinuation();
					if (nextElement == null) {
						nextElement = (LayoutElement) DrawObjectFactory.create(textRun, (short) 4, null);
						element.setContinuation(nextElement);
						nextElement.setParent(element.getParent());
					}
					nextElement.setLayingOut(true);
					nextElement.setStart(startPosition, model);
					if (currentLine != null) {
						nextElement.removeChildren(nextElement.getFirstLine(), true);
						if (currentLine.getPrevious() != null) {
							currentLine.getPrevious().setNext(null);
						}
						nextElement.setFirstChild(currentLine);
						currentLine.setPrevious(null);
						if (((LineNode) currentLine).hasAnchors()) {
							AnchorNode anchor = ((LineNode) currentLine).getFirstAnchor();
							while (anchor != null) {
								LayoutNode toRemove = anchor;
								anchor = (AnchorNode) anchor.getNext();
								toRemove.dispose();
							}
						}
						((LineNode) currentLine).setFirstAnchor(null);
					}
					element.setNext(null);
					result = nextElement;
				}
			}
			if (!FlagUtil.isSet(flags, 8) && !FlagUtil.isSet(flags, 2)) {
				long endPos = startPosition;
				if (wrapItems != null && placedItems != null && (wrapItems.size() > 0 || placedItems.size() > 0)) {
					FlowUtil.mergeWraps(model, null, element, realStartPosition, realEndPosition, placedItems, wrapItems, FlagUtil.isSet(flags, 16));
					FlowUtil.commitWraps(model, element, realStartPosition, endPos, wrapItems, placedItems);
				}
			}
			element.finishLayout();
		} else {
			NodeRecycler.getInstance().recycle(currentLine, paraStyle, shapeStyle, model, wrapItems);
			result = element;
			element.setSize(0.0F, 0.0F);
			if (placedItems != null && placedItems.size() > 0) {
				placedItems.clear();
			}
		}
		element.getHolder().end();
		return result;
	}
}
