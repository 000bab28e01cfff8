package app.contentcontrol;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;

import app.doc.util.TextEditor;
import app.text.run.FillStyle;
import app.draw.border.BorderInfo;
import app.gui.view.ViewMetrics;
import app.render.layout.doc.DocumentModel;
import app.render.layout.node.CellRef;
import app.render.layout.node.LayoutNode;
import app.render.view.flow.TextFlowNode;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import java.awt.geom.GeneralPath;

public class BorderPainter {

	// 按控件的起止行和起止结点生成边框路径，失败时返回null
	private static GeneralPath buildBorderPath(GeneralPath path, DocumentModel model, TextEditor editor, ShapeElement control,
			int stopType, LayoutNode owner, LayoutNode origin, LayoutNode startLine, LayoutNode endLine,
			LayoutNode startNode, LayoutNode endNode, LayoutNode startItem, LayoutNode endItem,
			LayoutNode startCell, LayoutNode endCell, float offsetX, float offsetY, boolean inTable) {
		// lineTop starts from offsetX and then gets y values added to it, so for a correct top
		// coordinate the caller is expected to pass matching x and y origins.
		float lineTop = offsetX;
		float left = offsetX;
		float top = offsetY;
		// Sum the origin's offsets up to, but not including, the first ancestor of stopType; this
		// gives the position relative to that ancestor.
		for (; origin != null && origin.getNodeType() != stopType; origin = origin.getParent()) {
			left += origin.getX();
			top += origin.getY();
		}
		for (LayoutNode parent = startItem.getParent(); parent != null && parent.getNodeType() != stopType; parent = parent.getParent()) {
			lineTop += parent.getY();
		}
		// A negative y on the start item means it sits above its line, for example a raised run,
		// so the top is moved up by that amount.
		if (startItem.getY() < 0.0F) {
			lineTop += startItem.getY();
		}
		if (TableHelper.hasTableAt(model, startLine.getStart(model)) && inTable) {
			lineTop += startItem.getY();
		}
		// The line height is the larger of the vertical span and the height, so text taller than
		// the line still fits inside the box.
		float lineHeight = Math.max(startItem.getSpan((byte) 1), startItem.getHeight());
		boolean atRangeEnd = isRangeEnd(editor, endLine.getEnd(model) - 1L,
				model.getParagraphAt(control.getSizeAttr(model)).getEnd(model) - 1L);
		// Type 10 controls end two positions before the paragraph end rather than one, so the
		// end-of-range test is replaced for them.
		if (control.getType() == 10) {
			atRangeEnd = endLine.getEnd(model) == model.getParagraphAt(control.getSizeAttr(model)).getEnd(model) - 2L;
		}
		if (startLine != null && endLine != null && startLine.getParent() != null && endLine.getParent() != null
				&& startItem != null && endItem != null) {
			// Mode 2 draws a single rectangle over the nodes from startNode to endNode, using the
			// height of endNode once the loop reaches it.
			if (control.getMode() == 2) {
				LayoutNode cursor = startNode;
				float startX = left - (cursor.getLeftInset() + cursor.getRightInset());
				cursor.getParent();
				float width = 0.0F;
				for (; cursor != null && cursor != endNode; cursor = cursor.getNext()) {
					width += cursor.getSpan((byte) 0);
				}
				float totalWidth = width + endNode.getSpan((byte) 1);
				float height = cursor.getSpan((byte) 1);
				path.moveTo(startX, lineTop);
				path.lineTo(startX, lineTop + height);
				path.lineTo(startX + totalWidth, lineTop + height);
				path.lineTo(startX + totalWidth, lineTop);
				path.lineTo(startX, lineTop);
			} else if (startNode == endNode) {
				LayoutNode cell = startLine.getParent();
				// A type-40 node is used as the cell itself; the first and last cells also take
				// their parent's left and right insets.
				if (startNode.getNodeType() == 40) {
					cell = startNode;
				}
				float width = cell.getSpan((byte) 0);
				float height = endLine.getHeight() + 2.0F;
				float startX = left - cell.getLeftInset();
				if (cell.getPrevious() == null) {
					startX -= cell.getParent().getLeftInset();
					width += cell.getParent().getLeftInset();
				}
				if (cell.getNext() == null) {
					width += cell.getParent().getRightInset();
				}
				if (startNode.getNodeType() == 40) {
					LayoutNode row = startLine.getParent();
					if (row.getEnd(model) > startLine.getEnd(model)) {
						height += startLine.getY();
					}
					LayoutNode nextRow = row.getNext();
					if (nextRow != null && nextRow.getNodeType() == 41) {
						height += nextRow.getSpan((byte) 1);
					}
					// The box is drawn upward from the start line's bottom: its height is the row
					// height plus any extra type-41 row, measured back to the end line.
					float boxHeight = height + (endLine.getParent().getHeight() - endLine.getY() + endLine.getHeight());
					float baseY = top + startLine.getHeight();
					path.moveTo(startX, baseY + startLine.getY());
					path.lineTo(startX + width, baseY + startLine.getY());
					path.lineTo(startX + width, baseY + startLine.getY() - boxHeight);
					path.lineTo(startX, baseY + startLine.getY() - boxHeight);
					path.lineTo(startX, baseY + startLine.getY());
					path.closePath();
				} else if (control.getMode() == 1 && TableHelper.hasTableAt(model, control.getSizeAttr(model))) {
					float boxWidth = startItem.getWidth() + 6.0F;
					float boxHeight = height + 1.0F;
					path.moveTo(startX + startItem.getX(), top);
					path.lineTo(startX + startItem.getX() + boxWidth, top);
					path.lineTo(startX + startItem.getX() + boxWidth, top + boxHeight);
					path.lineTo(startX + startItem.getX(), top + boxHeight);
					path.lineTo(startX + startItem.getX(), top);
					path.closePath();
				} else {
					// A border ending exactly at the control end, but not at the range end, gets
					// an extra line gap below it.
					if (!control.isFlag10() && !atRangeEnd && endLine.getEnd(model) == control.getPosAttr(model)) {
						height += (float) ViewMetrics.lineGap;
					}
					float baseY = top + startLine.getHeight();
					path.moveTo(startX, baseY + startLine.getY());
					path.lineTo(startX + width, baseY + startLine.getY());
					path.lineTo(startX + width, baseY + endLine.getY() - height);
					path.lineTo(startX, baseY + endLine.getY() - height);
					path.lineTo(startX, baseY + startLine.getY());
					path.closePath();
				}
			} else {
				if (TableHelper.hasTableAt(model, startLine.getStart(model))) {
					float padWidth = startItem.getSpan((byte) 0) + 6.0F;
				}
				if (startItem != endItem) {
					if (startItem.getParent() != endItem.getParent()) {
						// Items on different parents cannot share one outline, so null tells the
						// caller to draw nothing.
						return null;
					}
					float startX = left - (startNode.getLeftInset() + startItem.getLeftInset());
					startLine.getParent();
					if (startItem.getY() < 0.0F) {
						lineTop += startItem.getY();
					}
					path.moveTo(startX, lineTop);
					float height = startItem.getHeight();
					float width = 0.0F;
					for (; startItem != endItem; startItem = startItem.getNext()) {
						if (startItem.getContainer() == null) {
							LayoutNode item = startItem;
						}
						if (startItem.getY() < 0.0F) {
							lineTop += startItem.getX();
						}
						path.lineTo(startX + width, lineTop + height);
						width += startItem.getSpan((byte) 0);
						path.lineTo(startX + width, lineTop + height);
						if (startItem.getY() < 0.0F) {
							lineTop -= startItem.getX();
						}
					}
					if (endItem.getY() < 0.0F) {
						lineTop += endItem.getX();
					}
					path.lineTo(startX + width, lineTop + height);
					float totalWidth = width + endItem.getSpan((byte) 0);
					path.lineTo(startX + totalWidth, lineTop + height);
					if (endItem.getY() < 0.0F) {
						lineTop -= endItem.getX();
					}
					// At the range end the outline steps back around the last child, so the
					// trailing mark is left outside the border.
					if (atRangeEnd) {
						LayoutNode lastChild = endItem.getLastChild();
						if (lastChild == null) {
							lastChild = endItem;
						}
						path.lineTo(startX + totalWidth, lineTop + height - lastChild.getHeight() - 2.0F);
						path.lineTo(startX + totalWidth - lastChild.getSpan((byte) 0) - endItem.getRightInset(),
								lineTop + height - lastChild.getHeight() - 2.0F);
						path.lineTo(startX + totalWidth - lastChild.getSpan((byte) 0) - endItem.getRightInset(), lineTop);
					} else {
						path.lineTo(startX + totalWidth, lineTop);
					}
					path.lineTo(startX, lineTop);
				} else {
					if (TableHelper.hasTableAt(model, startLine.getStart(model)) && control.getMode() == 0) {
						startItem = startNode.getParent();
						endNode.getParent();
						float startX = left - 4.0F;
						if (startItem.getNodeType() == 3 && ((LayoutElement) startItem).getDecoration() != null
								&& startItem.getContainer().getIndex() == startNode.getIndex() && !control.isFlag10()) {
							float indentX = startX - startLine.getParent().getX();
						}
					}
					if (control.isFlag10()) {
						float startX = left - startNode.getLeftInset();
						if (startNode.getPrevious() == null) {
							startX -= startNode.getParent().getLeftInset();
						}
						float width = startNode.getSpan((byte) 0);
						if (startNode.getPrevious() == null) {
							width += startNode.getParent().getLeftInset();
						}
						float lastWidth = endNode.getSpan((byte) 0);
						if (endNode.getNext() == null) {
							lastWidth += endNode.getParent().getRightInset();
						}
						LayoutNode last = endNode;
						// The rest of this branch draws one joined outline covering the head, the
						// middle and the tail. It is split into two separate boxes only when the
						// two nodes are adjacent and the end line lies below the start line.
						if (startNode.getNext() != endNode || !(startLine.getY() < endLine.getY() - endLine.getHeight())) {
							LayoutNode cursor = startNode.getNext();
							float headWidth = width;
							for (; cursor != endNode; cursor = cursor.getNext()) {
								width += cursor.getSpan((byte) 0);
							}
							float tailWidth = endNode.getSpan((byte) 0);
							if (endNode.getNext() == null) {
								tailWidth += endNode.getParent().getRightInset();
							}
							path.moveTo(startX, top + startLine.getY() + startLine.getHeight());
							path.lineTo(startX, top);
							path.lineTo(startX + width, top);
							path.lineTo(startX + width, top + endLine.getY() - endLine.getHeight());
							path.lineTo(startX + width + tailWidth, top + endLine.getY() - endLine.getHeight());
							path.lineTo(startX + width + tailWidth, top + lineHeight);
							path.lineTo(startX + headWidth, top + lineHeight);
							path.lineTo(startX + headWidth, top + startLine.getY() + startLine.getHeight());
						} else {
							// 首尾两段分开绘制
							path.moveTo(startX, top + startLine.getY() + startLine.getHeight());
							path.lineTo(startX, top);
							path.lineTo(startX + width, top);
							path.lineTo(startX + width, top + startLine.getY() + startLine.getHeight());
							path.lineTo(startX, top + startLine.getY() + startLine.getHeight());
							path.closePath();
							float lastX = startX + endNode.getX() - endNode.getLeftInset();
							path.moveTo(lastX, top + lineHeight);
							path.lineTo(lastX, top + endLine.getY() - endLine.getHeight());
							path.lineTo(lastX + lastWidth, top + endLine.getY() - endLine.getHeight());
							path.lineTo(lastX + lastWidth, top + lineHeight);
							path.lineTo(lastX, top + lineHeight);
						}
					} else {
						LayoutNode row = startLine.getParent();
						float startX = left - row.getLeftInset();
						if (row.getPrevious() == null) {
							startX -= startItem.getLeftInset();
						}
						float width = startItem.getSpan((byte) 0);
						float tailWidth = endNode.getSpan((byte) 0) + startItem.getRightInset();
						path.moveTo(startX, top + lineHeight);
						path.lineTo(startX, top);
						if (atRangeEnd) {
							path.lineTo(startX + width - tailWidth, top);
							path.lineTo(startX + width - tailWidth, top + lineHeight - endNode.getHeight() - 2.0F);
							path.lineTo(startX + width, top + lineHeight - endNode.getHeight() - 2.0F);
						} else {
							path.lineTo(startX + width, top);
						}
						path.lineTo(startX + width, top + lineHeight);
						path.lineTo(startX, top + lineHeight);
					}
				}
				// A failure while closing the path turns the result into null instead of passing
				// the exception to the caller.
				try {
					path.closePath();
				} catch (Exception ex) {
					path = null;
				}
			}
			return path;
		}
		return path;
	}

	// 返回边框的起始横坐标、底部坐标和占位文字宽度
	public static float[] computeLayoutOffsets(TextEditor editor, LayoutNode lastNodeOnOffset, ShapeElement destElement, float startOffset, float documentWidth) {
		DocumentModel model = editor.getModel();
		// A text frame that does not contain the control's start position (start > position or end
		// <= position) yields null, so no border is drawn for that frame.
		if (lastNodeOnOffset.getNodeType() == 18) {
			long destS = ((TextFrame) lastNodeOnOffset).getStartPos(model);
			long destE = ((TextFrame) lastNodeOnOffset).getEndPos(model);
			long marks = destElement.getSizeAttr(model);
			if (destS > marks || destE <= marks)//没包含marks,返回
				return null;
		}
		
		BinderImpl dp = ActionTarget.getBinderImpl(model);
		if (dp == null) {
			return null;
		}
		ShapeElement shape2 = destElement;
		// A control with flag10 set keeps itself; otherwise walk up through parent controls while
		// each one still encloses the current one, stopping at the first ancestor with flag10 set
		// or the first that does not enclose it.
		if (shape2.isFlag10()) {
		} else {
			ShapeElement realOwnerShape = destElement;
			while (true) {
				realOwnerShape = dp.getParentControl(realOwnerShape);
				if (realOwnerShape == null) {
					break;
				}
				if (isNestedIn(model, shape2, realOwnerShape)) {
					shape2 = realOwnerShape;
					if (shape2.isFlag10()) {
						break;
					}
				} else {
					break;
				}
			}
		}
		long posMark = shape2.getSizeAttr(model);
		// The start position is clamped to the start of the given node, so a control that began on
		// an earlier page or frame is measured from where this node starts.
		if (posMark < lastNodeOnOffset.getStart(model)) {
			posMark = lastNodeOnOffset.getStart(model);
		}
		// Look for the start cell reference first, then fall back to the container of the nearest
		// node; if both fail, no offsets can be computed.
		CellRef startChNode = LayoutUtils.findCellRef(editor, posMark, false);
		if (startChNode == null) {
			LayoutNode node2 = LayoutUtils.findNode(editor, posMark, false, true);
			if (node2 == null) {
				return null;
			}
			startChNode = (CellRef) node2.getContainer();
			if (startChNode == null) {
				return null;
			}
		}
		// The end position is one before the control's end attribute, so the lookup lands on the
		// last character inside the control rather than the first one after it.
		CellRef endChNode = LayoutUtils.findCellRef(editor, shape2.getPosAttr(model) - 1, false);
		if (endChNode == null) {
			if (endChNode == null && lastNodeOnOffset.getNodeType() == 7) {
				endChNode = LayoutUtils.findCellRef(editor, lastNodeOnOffset.getLastChild().getEnd(model) - 1, false);
			}
			if (endChNode == null) {
				LayoutNode node2 = LayoutUtils.findNode(editor, shape2.getPosAttr(model) - 1, false, true);
				endChNode = node2 != null ? (CellRef) node2.getContainer() : endChNode;
			}
			if (endChNode == null) {
				return null;
			}
		}
		// Layout of the result: [0] start x, [1] bottom y, [2] width of the display text; the
		// third slot is filled after whichever branch ran.
		float[] rb = new float[3];
		LayoutNode startNode = startChNode.getParent();
		while (startNode != null && startNode.getNodeType() != 3) {
			startNode = startNode.getParent();
		}
		// For table modes 1 and 2 the start row is the first visible row of the table, because the
		// table may be split across pages and the cell's own row may not be shown here.
		if (TableHelper.hasTableAt(model, posMark) && (shape2.getMode() == 1 || shape2.getMode() == 2)) {
			// 从被分割的表格中寻找第一个可视行结点
			LayoutNode table = TableHelper.findTableContaining(model, posMark);
			LayoutNode row = CursorFinder.findFirstVisibleRow(table, editor);
			startNode = row;
		}
		if (startNode == null) {
			return null;
		}
		LayoutNode endNode = endChNode.getParent();
		while (endNode != null && endNode.getNodeType() != 3) {
			endNode = endNode.getParent();
		}
		if (startNode.getWrapType() == 1
				&& startChNode.getParent().getWrapType() == 2) {
			rb = measureSpan(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		} else if (startNode.getWrapType() == 0
				&& startChNode.getParent().getWrapType() == 2) {
			rb = measureSpanWithBorders(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		} else if (startNode.getWrapType() != 0
				|| startChNode.getParent().getWrapType() != 3) {
			// Offsets are summed up to a node of this type; 8 is used when no node is given or
			// when the node is a text frame (type 18).
			int endNodeType = 8;
			if(lastNodeOnOffset !=null && lastNodeOnOffset.getNodeType()!= 18){
				endNodeType = lastNodeOnOffset.getNodeType();
			}
			LayoutNode toChNode = LayoutUtils.findLeafNode(editor, shape2.getSizeAttr(model), false);
			if (toChNode == null) {
				return null;
			}
			if (toChNode.getNodeType() == 66) {
				toChNode = toChNode.getContainer();
			}
			LayoutNode startOffsetNode = toChNode.getParent();
			LayoutNode endOffsetNode = startChNode.getParent();
			if (!shape2.isFlag10() && endOffsetNode.getParent().getNodeType() == 41) {
				endOffsetNode = endOffsetNode.getParent().getParent();
			} else if (endOffsetNode.getParent().getNodeType() == 2 || endOffsetNode.getParent().getNodeType() == 40) {
				endOffsetNode = endOffsetNode.getParent();
			}
			// Only continued lines, or a multi-line control of type 1 or 2, take this path; a
			// single-line control in mode 0 without flag10 falls through to the simple start node.
			if ((!shape2.isFlag10() && isContinuedLine(startChNode)
					|| startChNode.getParent() != endChNode.getParent() && (shape2.getType() == 1 || shape2.getType() == 2))
					&& (startChNode.getParent() != endChNode.getParent() || shape2.isFlag10()
						|| shape2.getMode() != 0)) {
				if (TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					if (shape2.getMode() != 0 && shape2.getMode() != 3) {
						// 找到开始和结束位置所属表格的头结点
						LayoutNode head1 = startChNode.getParent();
						while (head1 != null && head1.getNodeType() != 28) {
							head1 = head1.getParent();
						}
						if (head1 == null) {
							return null;
						}
						LayoutNode head2 = endChNode.getParent();
						while (head2 != null && head2.getNodeType() != 28) {
							head2 = head2.getParent();
						}
						if(head2==null){
							return null;
						}
						startNode = head1.getParent();
						endNode = head2.getParent();
						// When both ends lie under the same top-level table but under different
						// nested tables, climb each end outward one table header at a time until
						// both meet at a common node or the same index.
						while (startNode != null
								&& endNode != null
								&& startNode != endNode
								&& startNode.getIndex() != endNode.getIndex()
								&& TableHelper.findTopTable(shape2.getSizeAttr(model), model) == TableHelper
										.findTopTable(
												shape2.getPosAttr(model) - 1,
												model)) {
							if (TableHelper.getTableAt(
									shape2.getSizeAttr(model), model) != TableHelper.findTopTable(
									shape2.getSizeAttr(model), model)) {
								head1 = head1.getParent();
								while (head1 != null
										&& head1.getNodeType() != 28) {
									head1 = head1.getParent();
								}
								if (head1 == null) {
									return null;
								}
								startNode = head1.getParent();
							}
							if (TableHelper.getTableAt(
									shape2.getPosAttr(model) - 1, model) != TableHelper.findTopTable(
									shape2.getPosAttr(model) - 1, model)) {
								head2 = head2.getParent();
								while (head2 != null
										&& head2.getNodeType() != 28) {
									head2 = head2.getParent();
								}
								if (head2 == null) {
									return null;
								}
								endNode = head2.getParent();
							}
						}
						if (shape2.getMode() == 2) {
							startOffsetNode = head1;
						} else {
							startOffsetNode = startNode;
						}
					} else {
						boolean b = isSameRun(editor, shape2.getSizeAttr(model), shape2.getPosAttr(model) - 1);
						if (TableHelper.hasTableAt(model, shape2.getSizeAttr(model)) && !b) {
							LayoutNode tableHead = startChNode.getParent();
							while (tableHead != null && tableHead.getNodeType() != 28) {
								tableHead = tableHead.getParent();
							}
							// tableHead is used without a null check here, so this branch relies
							// on a type-28 ancestor existing whenever a table is found at the
							// start position.
							toChNode = tableHead.getParent();
							endOffsetNode = tableHead;
						} else {
							toChNode = startChNode.getParent().getParent();
							if (startChNode.getParent() == endChNode.getParent() || shape2.isFlag10()) {
								startOffset += startChNode.getParent().getX();
							}
							startOffset += toChNode.getX();
						}
						startOffsetNode = toChNode.getParent();
					}
				}
				// Horizontal corrections outside tables only: a negative x on the leaf, or a
				// nonzero x on the line node, is folded into the start offset, and the leaf's own
				// positive x is taken back out again when it would otherwise be counted twice.
				if ((toChNode.getX() < 0 || endOffsetNode.getX() != 0)
						&& !TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					startOffset += toChNode.getX();
					if (shape2.isFlag10() || startNode != null
							&& endNode != null
							&& startNode.getContainer() == endNode.getLastChild()) {
						startOffset += endOffsetNode.getX();
					}
					if (toChNode.getNodeType() == 3
							&& !shape2.isFlag10() && toChNode.getX() > 0) {
						startOffset -= toChNode.getX();
					}
					if (startChNode.getPrevious() == null && shape2.isFlag10()) {
						if (toChNode.getX() >= 0) {
							startOffset = startOffset - endOffsetNode.getX() - toChNode.getX();
						} else {
							startOffset -= endOffsetNode.getX();
						}
					}
				}
				if (shape2.isFlag10()
						&& endOffsetNode.getX() == 0
						&& startChNode.getPrevious() != null
						&& toChNode.getLeftInset() > 0
						&& !TableHelper.hasTableAt(model, startChNode.getStart(model))) {
					startOffset += toChNode.getLeftInset();
				}
				if (shape2.isFlag10()
						&& endOffsetNode.getParent().getNodeType() == 41) {
					startOffset += endOffsetNode.getParent().getX();
					if(toChNode.getNodeType() == 3){
						final LayoutElement element1= ((LayoutElement) toChNode);
						if(element1.getDecoration()!=null){
							startOffset +=element1.getDecoration().getSpan((byte) 0);
						}
					}
				}
			} else {
				startOffsetNode = startChNode.getParent();
				if (startOffsetNode.getParent().getNodeType() == 2
						|| startOffsetNode.getParent().getNodeType() == 40
						&& startOffsetNode.getPrevious() == null) {
					startOffsetNode = startOffsetNode.getParent();
				}
			}
			LayoutNode sn = null;
			if (shape2.getMode() == 1) {
				if (startOffsetNode.getNodeType() == 4) {
					sn = startOffsetNode;
				} else {
					sn = CursorFinder.findTextFlow(editor, posMark);
					if (sn != null) {
						startOffsetNode = sn;
					}
				}
			}
			// 累加到指定类型结点为止的横向偏移
			LayoutNode posNode = startOffsetNode;
			// Walk up to the end node type adding each node's x; the two subtractions inside undo
			// that x for a first line or row that starts the control, so its inset is not counted
			// twice.
			while (posNode != null && posNode.getNodeType() != endNodeType) {
				startOffset += posNode.getX();
				if (posNode.getContainer() != null
						&& (posNode.getNodeType() == 2
						|| TableHelper.matchesTable(posMark, model, posNode.getContainer().getIndex()))) {
					startOffset += posNode.getContainer().getX();
				}
				if (posNode.getNodeType() == 1 && startChNode.getPrevious() == null
						&& posNode == startChNode.getParent()
						&& (posNode != endChNode.getParent() || startChNode.getStart(model) != shape2.getSizeAttr(model))) {
					startOffset -= posNode.getX();
				}
				if (posNode.getNodeType() == 3
						&& startChNode.getParent().getPrevious() == null && posNode == startChNode.getParent().getParent()
						&& !shape2.isFlag10()
						&& (startChNode.getStart(model) != shape2.getSizeAttr(model) || startChNode.getParent() != endChNode.getParent())) {
					startOffset -= posNode.getX();
				}

				posNode = posNode.getParent();
			}
			LayoutNode heightNode = endOffsetNode;
			if (sn != null) {
				heightNode = sn;
			}
			LayoutNode firstNode = heightNode;
			while (heightNode != null && heightNode.getNodeType() != endNodeType) {
				// The documentWidth parameter is reused here as the running vertical sum, and its
				// final value becomes the bottom coordinate.
				documentWidth += heightNode.getY();
				heightNode = heightNode.getParent();
			}
			// Top insets are removed from the bottom, except for type-2 nodes; the parent's inset
			// is removed as well when this node is its first child.
			float bottom = documentWidth - (firstNode.getNodeType() != 2 ? firstNode.getTopInset() : 0F);
			if(firstNode.getPrevious() == null){
				bottom -= firstNode.getParent().getTopInset();
			}
			if (toChNode.getNodeType() == 4 && !((TextFlowNode) toChNode).isInline()
					&& toChNode.getTopInset() > 0 && shape2.getMode() == 0) {
				bottom += toChNode.getTopInset();
			}
			if (sn != null && shape2.getMode() == 1) {
				bottom += sn.getTopInset();
			}
			BorderInfo border = (BorderInfo) startNode.getBorderInfo();
			// A visible border on the start paragraph raises the bottom by its width plus spacing,
			// unless flag10 is set.
			if (border != null && !border.isHidden() && !shape2.isFlag10()) {
				bottom -= border.getWidth() + border.spacing;
			}
			rb[0] = startOffset + startChNode.getX();
			rb[1] = bottom;
		} else {
			rb = measureSpanSimple(model, editor, shape2, lastNodeOnOffset, startOffset, documentWidth);
		}
		String lastText = destElement.getDisplayText(false);
		char[] last = lastText != null ? lastText.toCharArray() : null;
		// Layer-1 controls of type 4 report no text width.
		if (destElement.getLayer() == 1 && destElement.getType() == 4) {
			last = null;
		}
		int llen = last != null ? last.length : 0;
		float lead = 0;
		FillStyle fs = startChNode.getFillStyle();
		// For type 3 the fill mode of the shared fill style is reset from 1 or 2 to 0 before
		// measuring. This changes the style object held by the cell reference, not a copy.
		if (destElement.getType() == 3 && (fs.mode == 1 || fs.mode == 2)) {
			fs.mode = 0;
		}
		for (int i = 0; i < llen; i++) {
			// A surrogate pair is measured as one code point and both chars are consumed; a lone
			// surrogate is measured as a single char.
			if (Character.isHighSurrogate(last[i]) && i + 1 < llen
					&& Character.isLowSurrogate(last[i + 1])) {
				int ch = Character.toCodePoint(last[i], last[i + 1]);
				lead += FontUtils.codePointWidth(FontCache.getFont(UIConstants.FONT), ch, fs, 0);
				i++;
			} else {
				lead += FontUtils.charWidth(FontCache.getFont(UIConstants.FONT), last[i], fs, false, 0);
			}
		}
		// The text width is written only when a branch produced a result; otherwise null is
		// returned.
		if (rb != null) {
			rb[2] = lead;
		}
		return rb;
	}
}
