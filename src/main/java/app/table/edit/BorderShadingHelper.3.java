package app.table.edit;

import game.commonkit.DlgUtility;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.sheet.edit4.RangeEditor;
import app.layout.flow.ContainerBox;
import app.table.flow.FlowBox;
import app.sheet.edit3.TableTextConverter;
import app.style2.WpDocument;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.model.core.view.LayoutNode;
import app.model.core.view.Bounds;
import app.model.core.text.DocumentModel;
import app.model.core.text.CellRef;
import app.model.core.text.TextRun;
import app.model.core.art.SmartArtData;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.layout.page.PageLayout;
import app.layout.pagestate.PageStateExtended;
import app.layout.pagestate.TextFlowEditor;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.props.ColorScheme;
import app.gui.theme.Defaults;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Turns a drawn rectangle or line into a table around the text it covers, and sets the border or
 * shading attributes from the current edit mode.
 */
public class BorderShadingHelper {

	/**
	 * Same bit value as the bottom-edge flag in cornerFlags.
	 */
	private final static byte FLAG_SIDE_MARK = 0x2;

	private long stamp;
	private long endPos;
	private TextEditor document;
	private ViewHelper context;
	private LayoutNode currentShape;

	private int borderStyle;
	private ColorScheme borderStyle2;
	private Color lineColor;
	private float lineWidth;
	private int borderKind;


	private ShapeNode placeInFlow(long position, Bounds bnd) {
		// Aborts when the span stamp..endPos, with endPos included, already holds content that
		// blocks conversion.
		if (hasContentBetween(this.document, this.document.getModel(), this.stamp, this.endPos + 1)) {
			return null;
		}
		float offset = bnd.x;
		byte plType = this.context.getLayoutType(position);
		// In layout type 5 outside view mode 2, the JalsaLio text width is taken off the offset,
		// as computeOffset also does.
		if (plType == 5 && this.document.getViewState().mode != 2) {
			SmartArtData jalsaLioInfo = this.document.getJalsaLio();
			if (jalsaLioInfo != null) {
				offset = (float) (offset - jalsaLioInfo.getSolidObject().getTextSize().getX());
			}
		}
		DocumentModel document = this.document.getModel();
		boolean newPage = true;
		LayoutNode startNode = this.currentShape;
		LayoutNode node = startNode.getParent();
		// A parent of type 29 means the new table is not on a new page. Ancestors are climbed, and
		// only the first protected layout found in a type-4 shape is unprotected before the loop
		// stops.
		if (node != null && node.getType() == 29) {
			newPage = false;
			while(node != null) {
				if(node.getType() == 4) {
					ShapeNode s = ((TextFlowEditor) node).getShape();
					if(s != null) {
						PageLayout pageLayout = s.getLayoutAt(startNode.getStart(document), document);
						if(pageLayout != null && pageLayout.getProperties().isProtected()) {
							RangeEditor.clearProtection(document, s, pageLayout);
							break;
						}
					}
				}
				node = node.getParent();
			}
		}
		if (startNode == null) {
			startNode = LayoutUtils.findNode(this.document, stamp, false);
		}

		if (startNode.getType() == 4 &&
				(startNode.isContinued()
						|| startNode.getLinked() != null)) {
			ShapeNode shapeInCursor = ((TextFlowEditor) startNode).getShape();
			if (shapeInCursor == null) {
				return null;
			}
			// A continued or linked flow box extends the converted range to one past its shape
			// end. Without a shape there is nothing to convert, so null is returned.
			this.endPos = shapeInCursor.getEnd() + 1;
		}

		CellFormat cellFmt = document.getCellFormat();
		CellRef cellRef = document.getParagraphAt(position).getRef();
		int rowAlign = cellFmt.getRowAlign(cellRef);

		// set for the horizontal layout, where the table is sized column by column
		boolean horizontalFlow = false;

		Vector<Float> width = new Vector<Float>();
		Float[] widths = null;
		boolean rightToleft = false;
		// Edit mode 14 takes the shading settings. borderStyle and borderStyle2 are only assigned
		// here, so other modes keep their previous values.
		if (this.document.getEditMode() == 14) {
			this.lineColor = getShadingColor();
			this.borderStyle = getShadingPattern();
			this.borderStyle2 = getShadingBrush();
			this.lineWidth = getShadingWidth();
			this.borderKind = getShadingStyle();
		} else {
			this.lineColor = getLineColor();
			this.lineWidth = getLineWidth();
			this.borderKind = getLineStyle();
		}
		// Only half the border width intrudes on each side of the line. For example, a measured
		// width of 3 becomes 1.5.
		float borderWidth = measureBorderWidth(FLAG_SIDE_MARK, this.borderKind, this.lineWidth, this.lineColor);
		borderWidth /= 2;
		//调整宽度，防止竖线太靠近文字。
		float scale = borderWidth > Defaults.gap ? Defaults.gap - borderWidth : Defaults.gap;

		if (startNode != null) {
			if (startNode.getType() == 4) {
				rightToleft = ((TextFlowEditor) startNode).getFlowDirection() == 1;
			} else {
				rightToleft = ((LayoutElement) startNode).getTextDirection() == 1;
			}
			// 计算每行的宽度，表格的宽度不要算入。
			if (rightToleft) {//右侧栏
				// For right-to-left text, widths are measured from the right edge of the
				// rectangle.
				offset += bnd.width;
			}
			// Layout kinds other than 2 and 3 use the horizontal path, where the table is placed
			// by applyPosition. Each sibling up to endPos contributes one width entry, and entries
			// must stay in the same order as the cells walked below.
			if(startNode.getLayoutKind() != 2 && startNode.getLayoutKind() != 3){
				horizontalFlow = true;
				LayoutNode mNode = startNode;
				for (; mNode != null; mNode = mNode.getNext()) {
					if (mNode.getStart(document) > endPos) {
						break;
					}
					if (mNode.getType() == 4) {
						if (rightToleft) {
							// 右栏
							width.add(mNode.getContentLeft() - offset - scale);
						} else {
							width.add(mNode.getContentLeft() - offset - scale);
						}
					} else if (mNode.getType() == 24 || mNode.getType() == 25) {
						if (rightToleft) {
							// 右栏
							width.add(mNode.getLeft() + mNode.getWidth() - offset);
						} else {
							width.add(mNode.getLeft() - offset);
						}
					} else {
						width.add(DlgUtility.roundValue(Defaults.gap));
					}
				}
				int len = width.size();
				if (len > 0) {
					widths = new Float[len];
					width.copyInto(widths);
				}
			}else{
				// 获取前文字的长度之和，为offset赋值。
				float offset0 = 0.0f;
				node = startNode;


				// Converts offset into column-relative space by subtracting each ancestor's left
				// up to the type-8 column.
				if (node != null) {
					node = node.getParent();
				}
				while(node != null){
					offset -= node.getLeft();
					if(node.getType() == 8){
						if (rightToleft) {
							// 右栏
							offset0 = (float) ((Anchor) node).getRightIndent();
							float offset1 = (float) ((Anchor) node).getLeftIndent();
							float offset2 = ((Anchor) node).getWidth();
							// Mirrors the offset for right-to-left text. For example, width 500,
							// right indent 20, left indent 30 and offset 100 give 500-20-30-100 =
							// 350.
							offset = offset2 - offset0 - offset1 - offset;
						}
						break;
					}else{
						node = node.getParent();
						if(node != null && node.getType() == 8){
							node = LayoutUtils.findColumn(this.document, bnd.x, bnd.y);
						}
					}
				}
				// No type-8 ancestor was found, so the column under the rectangle's top-left point
				// is used.
				if(node == null){
					node = LayoutUtils.findColumn(this.document, bnd.x, bnd.y);
					if(node != null){
						offset -= node.getLeft();
						if (rightToleft) {
							// 右栏
							offset0 = (float) ((Anchor) node).getRightIndent();
							float offset1 = (float) ((Anchor) node).getLeftIndent();
							float offset2 = ((Anchor) node).getWidth();
							offset = offset2 - offset0 - offset1 - offset;
						}
					}
				}
				LayoutNode mNode = startNode;
				for (; mNode != null; mNode = mNode.getNext()) {
					if (mNode.getStart(document) > endPos) {
						break;
					}
					if (mNode.getType() == 4) {
						if (rightToleft) {
							float x = DlgUtility.roundValue((mNode.getContentLeft() - offset - scale));
							width.add((float) x);
						} else {
							float x = DlgUtility.roundValue(mNode.getContentLeft() - offset - scale);
							width.add((float) x);
						}
					} else if (mNode.getType() == 24 || mNode.getType() == 25) {
						if (rightToleft) {
							float x = DlgUtility.roundValue(mNode.getLeft() + mNode.getWidth() - offset - scale);
							width.add((float) x);
						} else {
							float x = DlgUtility.roundValue(mNode.getLeft() - offset - scale);
							width.add((float) x);
						}
					} else {
						cellRef = ((LayoutElement) mNode).getParagraph().getRef();
						int cellSide = cellFmt.getIndentSide(cellRef);// side
						int fullWCell = cellFmt.getFullWidthMode(cellRef);//full width flag
						// Full-width cells still take a slot with width 0, so later widths keep
						// their cell index. The continue still advances mNode through the
						// for-update.
						if (fullWCell == 1 || fullWCell == 2) {
							width.add(0F);
							continue;
						}
						float indent = 0;
						if (cellSide == 2) {//处理左右缩进
							indent = cellFmt.getIndent(cellRef);
						}
						float pos = 0;
						// With a nonzero side indent the width is measured from the content edge
						// plus the indent, and the column offset is not subtracted.
						if (indent != 0) {
							if (rightToleft) {
								// 右栏
								pos = mNode.getContentRight() + indent - scale;
							} else
								pos = mNode.getContentLeft() + indent - scale;
						} else {
							if (rightToleft) {
								// 右栏
								pos = mNode.getContentRight()  + indent - offset - scale;
							} else
								pos = mNode.getContentLeft()  + indent - offset - scale;
						}
						pos = DlgUtility.roundValue((float) pos);
						width.add((float) pos);
					}
				}
				int len = width.size();
				if (len > 0) {
					widths = new Float[len];
					width.copyInto(widths);
				}
			}
		}

		// Converts stamp..endPos into a table.
		ShapeNode newShape = TableTextConverter.convert(this.document, null, stamp, this.endPos - this.stamp, true, true, null);
		if (newShape != null) {
			AttributeSet2 attr;
			int len;
			if (widths != null && (len = widths.length) > 0) {
				long end = newShape.getEnd();
				long start = this.stamp;
				int cell = 0;
				// If stamp falls inside a run, conversion starts one character later, so cell
				// walking starts there too.
				if (document.getRunAt(this.stamp).getStart(document) != start) start++;
				int level = newShape.getLevel();
				// Stops at the table end or when the widths run out, whichever comes first. cell
				// indexes widths, so each branch advances it exactly once.
				while (start < end && cell < len) {
					ShapeNode cSape = TableHelper.findTable(start, document);

					// A table at a deeper level gets its indent from the current width, but only
					// if it has none yet. The whole nested table is then skipped as one cell.
					if (cSape != null && cSape.getLevel() != level) {
						// climb to the nested table that sits directly in the new table
						for (PageNode oldTemp = cSape.getParentNode(); oldTemp != null; oldTemp = oldTemp.getParentNode()) {
							if (oldTemp.getLevel() == level) {
								if (cSape.getFormat().getIndent() == 0) {
									cSape.getFormat().setIndent(widths[cell]);
								}
								start = cSape.getEnd();
								break;
							}
							cSape = (ShapeNode) oldTemp;
						}
					} else {
						// Full-width runs keep their own width but still consume a width entry.
						int fullWCell = cellFmt.getFullWidthMode(document.getRunAt(start));//full width flag
						if (fullWCell == 1 || fullWCell == 2) {
							start = document.getRunAt(start).getEnd(document);
							cell++;
							continue;
						}
						attr = new AttributeSet2();
						cellFmt.setCellWidth(attr, widths[cell]);
						document.applyAttributes(start, 1, attr);
						start = document.getRunAt(start).getEnd(document);
					}
					cell++;
				}
			}
			if (horizontalFlow) {
				newShape.setColumnWidth(0, bnd.width);
				newShape.setRowHeight(0, bnd.height);

				newShape.getFormat().setWrapMode((byte) 3);
				RangeEditor.applyBorders(newShape, 3, newShape.getParentNode() == null);
				PageLayout anchorTemp = newShape.getCell(0, 0);
				clearCellBorders(newShape);
				if (startNode != null)
					anchorTemp.getProperties().setVerticalAlign((byte) rowAlign);
				applyDefaultFormat(newShape);
				applyPosition(newShape, offset + Defaults.gap, bnd.y, newPage);
			} else {
				newShape.getFormat().setIndent(offset + Defaults.gap);
				newShape.setColumnWidth(0, bnd.width);
				newShape.setRowHeight(0, bnd.height);

				newShape.getFormat().setWrapMode((byte) 3);
				newShape.getFormat().setWidth(bnd.width);
				clearCellBorders(newShape);
				applyDefaultFormat(newShape);
			}

			// Runs after all formatting so the finished shape is what gets released.
			releaseShape(newShape);
		}
		return newShape;
	}
	/**
	 * Inserts a single-cell table at the drawn rectangle, first inserting a paragraph break when
	 * the rectangle splits existing text.
	 */
	private ShapeNode placeAfterBreak(long position, Bounds ernd) {
		boolean paging = true;
		DocumentModel doc = this.document.getModel();
		CellFormat fmt = doc.getCellFormat();
		LayoutNode anchor = this.currentShape;
		LayoutNode node = this.context.findNodeAt(this.document, position, ernd.x, ernd.y);
		PageStateExtended rc = CursorFinder.findState(node, position, false);
		if (node != null && rc != null) {
			ContainerBox box = (ContainerBox) rc;
			// A locked container blocks the edit entirely.
			if (box.isLocked()) {
				return null;
			}
			if (box.isStandalone()) {
				position = node.getEnd(doc);
				anchor = node.getNext();
			} else {

				// Splitting inside a non-standalone container is refused in view mode 2, and the
				// table is placed in-line (paging false).
				if (this.document.getViewState().mode == 2) {
					return null;
				}
				LayoutNode nextShape = box.getNodeAt(position);
				if (nextShape != null) {
					anchor = nextShape;
				} else {
					anchor = box.getFirstNode();
				}
				paging = false;
			}
		}
		long target = position;
		boolean needWrap = false;
		if (paging == false) {
			Bounds bounds0 = new Bounds();
			Bounds bounds1 = this.context.getBounds(node, ernd.x, ernd.y, bounds0);
			Bounds bounds3 = new Bounds();
			Bounds bounds2 = this.context.getBounds(rc, ernd.x, ernd.y, bounds3);

			// The rectangle lies wholly inside the node, both of its corners hit the node and it
			// also lies inside the container, so the node is split at the anchor.
			if (bounds1.contains(ernd) && this.context.hitTest(node, ernd.x * this.context.scale, ernd.y * this.context.scale)
					&& this.context.hitTest(node, (ernd.x + ernd.width) * this.context.scale, (ernd.y + ernd.height) * this.context.scale)
					&& bounds2.contains(ernd)) {
				position = anchor.getEnd(doc);
				target = position;
				if (anchor.getType() == 4) {
					ShapeNode shape = ((TextFlowEditor) anchor).getShape();
					position = shape.getStart();
					target = shape.getEnd();
				} else {
					position = anchor.getStart(doc);
				}

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}
				ShapeNode node0 = ((TextFlowEditor) node).getShape();
				if (node0 != null) {
					PageLayout pageLayout = node0.getLayoutAt(position, doc);
					if (pageLayout != null && pageLayout.getProperties().isProtected()) {
						// Any answer other than 0 cancels. Answer 0 removes the protection and
						// continues.
						int opType = MessageBox.show("w50949");
						if (opType != 0) {
							return null;
						} else {
							RangeEditor.clearProtection(doc, node0, pageLayout);
						}
					}
				}
				// More than one character in the target means a break is inserted, and the extra
				// paragraph is removed after conversion.
				if (target - position > 1) {
					RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
					needWrap = true;
				} else {
					LayoutNode texts = anchor.getPrevious();
					if (texts != null) {
						if (texts.getType() == 4) {
							boolean lay = ((FlowBox) texts).isLaidOut();
							if (lay == false) {
								RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
								position++;
							}
						} else {
							position = texts.getStart(doc);
							RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
							needWrap = true;
						}
					}
				}

			} else if (ernd.contains(bounds1)) {
				position = ((TextFlowEditor) node).getShape().getEnd();

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}
				RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
				position++;
				paging = true;
			} else {
				position = node.getStart(doc);
				ShapeNode tflowpos = ((TextFlowEditor) node).getShape();
				if (tflowpos != null && position == tflowpos.getStart()) {
					anchor = node;
					int align = Searcher.findAlignment(doc, tflowpos.getParagraph());
					((WpDocument) doc).insertText(position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), align);
					paging = true;
				} else if (tflowpos != null && tflowpos.getEnd() == node.getEnd(doc)) {
					anchor = node;
					position = tflowpos.getEnd();
					if (TableHelper.findTable(position, doc) != null) { // 表里插入换行符
						int align = Searcher.findAlignment(doc, tflowpos.getParagraph());
						((WpDocument) doc).insertText(position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), align);
					} else
						RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
					position++;
				}
			}
		} else {
			// Positions 0 and 1 both count as the start of the document.
			if (position - 1 <= 0) { // 在文档开头插入表格
				if (anchor == null) {
					anchor = LayoutUtils.findNode(this.document, position, false);
				}
				position = anchor.getEnd(doc);
				target = position;
				if (anchor.getType() == 4) {
					ShapeNode shape = ((TextFlowEditor) anchor).getShape();
					position = shape.getStart();
					target = shape.getEnd();
				} else {
					position = anchor.getStart(doc);
				}

				if (applyBorderEditCheck(this.document, doc, position)) {
					return null;
				}

				if (target - position > 1) {
					RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
					needWrap = true;
				}
			} else {
				long offset = position - 1;
				LayoutNode prevNode = this.context.findFlowNodeAt(this.document, offset, ernd.x, ernd.y);
				if (prevNode != null) {
					if (anchor == null) {
						anchor = prevNode;
					}

					// 先查找后面一个位置
					LayoutNode nextNode = this.context.findFlowNodeAt(this.document, position, ernd.x, ernd.y);
					if (nextNode != null && nextNode.contains(position, false) == false) {
						anchor = ((TextFlowEditor) nextNode).getLastNode();
						position = anchor.getStart(doc);

						if (applyBorderEditCheck(this.document, doc, position)) {
							return null;
						}

						if (node == null) {
							return null;
						}
						int align = Searcher.findAlignment(doc, node.getParagraph());
						((WpDocument) doc).insertText(position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), align);
					} else {
						if (applyBorderEditCheck(this.document, doc, position)) {
							return null;
						}

						RangeEditor.insertText(doc, position, "\n", this.document.getCaretAttributes(), new AttributeSet2(), false);
					}
					position++;
				} else {
					if (anchor == null) {
						anchor = LayoutUtils.findNode(this.document, position, false);
					}
					position = anchor.getEnd(doc);
					target = position;
					if (anchor.getType() == 4) {
						ShapeNode shape = ((TextFlowEditor) anchor).getShape();
						position = shape.getStart();
						target = shape.getEnd();
					} else {
						position = anchor.getStart(doc);
					}

					// The new paragraph must not inherit borders or shading from its neighbour, so
					// all five border sides and the shading are cleared.
					if (target - position > 1) {
						((WpDocument) doc).insertPlainText(position, "\n", new AttributeSet2(), false);
						CellRef pcell2 = doc.getRunAt(position).getRef();
						AttributeSet2 attr = new AttributeSet2(pcell2, doc);
						fmt.setBorderTop(attr, null);
						fmt.setBorderBottom(attr, null);
						fmt.setBorderLeft(attr, null);
						fmt.setBorderRight(attr, null);
						fmt.setBorderInside(attr, null);
						fmt.setShading(attr, null);
						((WpDocument) doc).replaceAttributes(position, 1, attr);

						needWrap = true;
					}
				}
			}
		}
		// Fallback for paths that left anchor null, such as when no node was found at the
		// rectangle.
		if (anchor == null) {
			anchor = LayoutUtils.findNode(this.document, position, false);
		}


		boolean rightToleft;
		if (anchor.getType() == 4) {
			rightToleft = ((TextFlowEditor) anchor).getFlowDirection() == 1;
		} else {
			rightToleft = ((LayoutElement) anchor).getTextDirection() == 1;
		}

		int cellSide2 = this.context.getLayoutType(position);
		float offsetw = computeOffset(anchor, ernd, position, paging, cellSide2, rightToleft);

		// Converts the single character at position. The merge flag is only set when no break was
		// inserted.
		ShapeNode newShape = TableTextConverter.convert(this.document, null, position, 1, needWrap == false, false, null);
		TextRun docext = doc.getRunAt(position + 2);
		// After a wrap, a leftover one-character run two positions on is the extra paragraph, and
		// it is removed.
		if (needWrap && (docext.getEnd(doc) - docext.getStart(doc)) == 1) {
			doc.remove(position + 2, 1);
		}
		if (newShape != null) {
			TableTextConverter.normalize(doc, newShape.getStart());
			if (rightToleft) {
				// 定位符右端对齐
				if (!paging) {          //如果是表内换段
					// In-table breaks shift the indent left by the gap, while paged placement
					// shifts it right.
					newShape.getFormat().setIndent(offsetw - Defaults.gap);
				} else
					newShape.getFormat().setIndent((float) (offsetw + Defaults.gap));
				// Right-to-left tables are right-aligned.
				newShape.getFormat().setAlignment((int) 2);
			} else {
				// 左栏

				if (!paging) {          //如果是表内换段
					newShape.getFormat().setIndent(offsetw - Defaults.gap);
				} else
					newShape.getFormat().setIndent((float) (offsetw + Defaults.gap));
			}

			AttributeSet2 attr = new AttributeSet2();
			fmt.setIndentSide(attr, (int) 0);
			doc.applyAttributes(newShape.getStart(), 1, attr);

			newShape.setColumnWidth(0, ernd.width);
			newShape.setRowHeight(0, ernd.height);
			newShape.getFormat().setWrapMode((byte) 3);
			RangeEditor.applyBorders(newShape, 0x03, newShape.getParentNode() == null);

			Rectangle contentBounds = this.context.getContentBounds(ernd.x * this.context.scale, ernd.y * this.context.scale);
			if (null != contentBounds) {
				float leftWidth = 0F;
				//处理缩进
				Anchor anchorNode = LayoutUtils.getColumnAt(this.document, position);
				if (anchorNode != null) {
					leftWidth = anchorNode.getLeftIndent();
				}
				// The width is fixed only when the rectangle's right edge passes the content
				// area's right edge less the column's left indent.
				if (ernd.x + ernd.width > contentBounds.x + contentBounds.width - leftWidth) {
					newShape.getFormat().setWidth(ernd.width);
				}
			}
			//表内换段 或者 左边有文字
			if (anchor != null && anchor.getWidth() < ernd.width) {
				applyPosition(newShape, ernd.x, ernd.y, paging);
			}
			clearCellBorders(newShape);
			applyDefaultFormat(newShape);
			releaseShape(newShape);
		}
		return newShape;


	}
	/**
	 * Returns the horizontal offset of the bounds relative to the anchor's column. In
	 * right-to-left text it is mirrored against the column's usable width.
	 */
	private float computeOffset(LayoutNode anchor, Bounds bounds, long position, boolean isInLine, int align, boolean isRightPart) {
		float offset = isRightPart ? bounds.x + bounds.width : bounds.x;
		if (anchor == null)
			return offset;
		float wrapStart = 0;
		LayoutNode node = anchor.getParent();
		while (node != null) {
			offset -= node.getLeft();
			if (node.getType() == 8) {
				wrapStart = (float) ((Anchor) node).getWidth()- ((Anchor) node).getRightIndent()-((Anchor) node).getLeftIndent();
				break;
			} else {
				node = node.getParent();
				if (node != null && node.getType() == 8) {
					node = LayoutUtils.findColumn(this.document, bounds.x, bounds.y);
				}
			}
		}
		if (node == null) {
			node = LayoutUtils.findColumn(this.document, bounds.x, bounds.y);
			if (node != null) {
				offset -= node.getLeft();
				wrapStart = (float) ((Anchor) node).getWidth() - ((Anchor) node).getRightIndent() - ((Anchor) node).getLeftIndent();
			}
		}
		//标题添加文字时，需要加上标题所占宽度
		if (align == 5 && this.document.getViewState().mode != 2) {
			SmartArtData jalsaLioInfo = this.document.getJalsaLio();
			if (jalsaLioInfo != null) {
				offset = (float) (offset - jalsaLioInfo.getSolidObject().getTextSize().getX());
			}
		}


		// Only for in-flow type-4 anchors, where it descends to the child containing position and
		// subtracts each left on the way.
		if (anchor != null && anchor.getType() == 4 && !isInLine) {
			LayoutNode temp = anchor.getFirstChild();
			LayoutNode lastNode = temp;
			while (temp != null) {
				if (temp.getType() == 28) {
					while (temp != null) {
						if (temp.contains(position, false))
							break;
						temp = temp.getNext();
					}
				}
				if (temp == null) {
					temp = lastNode;
				}
				if (temp.getType() == 29) {
					lastNode = temp;
					while (temp != null) {
						if (temp.contains(position, false))
							break;
						temp = temp.getNext();
					}
					if (temp == null)
						temp = lastNode;
				}
				offset -= temp.getLeft();
				if (temp != null && temp instanceof LayoutElement) {
					LayoutNode tempNext = temp;
					while (temp != null) {
						if (temp.contains(position, false)) {
							offset -= temp.getLeft();
							break;
						}
						temp = temp.getNext();
					}
					if (temp == null)
						temp = tempNext;
					break;
				}
				temp = temp.getFirstChild();
			}
		}

		// Mirrors against the usable width, which is the column width minus both indents.
		if (isRightPart) {
			// 右栏
			offset = wrapStart - offset;
		}
		return offset;
	}
	/**
	 * The public entry points share one order: refresh, then edit, then invalidate, so the edit
	 * sees current layout and the view is redrawn afterwards.
	 */
	public void layoutHorizontal(LayoutNode anchor, float x0, float y0, float x1, float y1) {
		refresh();
		applyHorizontal(anchor, x0, y0, x1, y1);
		invalidate();
	}
	private void applyHorizontal(LayoutNode textNode, float x0, float y0, float x1, float y1) {
		// Swaps so x0 <= x1 and the bounds width is not negative. Only x is normalised here.
		if (x0 > x1) {
			float temp = x0;
			x0 = x1;
			x1 = temp;
		}
		applyBorderEdit(textNode, new Bounds(x0, y0, (x1 - x0), (y1 - y0)), true);
	}
	public void layoutVertical(LayoutNode anchor, float x0, float y0, float x1, float y1) {
		refresh();
		applyVertical(anchor, x0, y0, x1, y1);
		invalidate();
	}
	private void applyVertical(LayoutNode textNode, float x0, float y0, float x1, float y1) {
		// Only y is normalised here, so a reversed x pair gives a negative width.
		if (y0 > y1) {
			float temp = y0;
			y0 = y1;
			y1 = temp;
		}
		applyBorderEdit(textNode, new Bounds(x0, y0, (x1 - x0), (y1 - y0)), false);
	}
	public void layoutLeft(LayoutNode anchor, Bounds bounds) {
		refresh();
		createTable(anchor, bounds);
		invalidate();
	}
	public void layoutRight(LayoutNode anchor, Bounds bounds) {
		refresh();
		createTable2(anchor, bounds);
		invalidate();
	}
	/**
	 * Maps a drawn segment onto the edge or diagonal of bnd it runs along. Coordinates must match
	 * the corners exactly, since floats are compared with ==. Only segments drawn from the
	 * top-left, bottom-left or top-right corner are recognised, so a reversed segment such as
	 * bottom-right to top-left gives 0. The bits are 0x4 for the left edge, 0x1 for the top edge,
	 * 0x10 for the top-left to bottom-right diagonal, 0x20 for the bottom-left to top-right
	 * diagonal, 0x2 for the bottom edge and 0x8 for the right edge.
	 */
	private byte cornerFlags(Bounds bnd, float startX, float startY, float endX, float endY) {
		byte where = 0;
		//左上
		if (startX == bnd.x && startY == bnd.y) {
			//左下
			if (endX == bnd.x && endY == bnd.y + bnd.height) {
				where |= 0x4;
			}
			//右上
			else if (endX == bnd.x + bnd.width && endY == bnd.y) {
				where |= 0x1;
			}
			//右下
			else if (endX == bnd.x + bnd.width && endY == bnd.y + bnd.height) {
				where |= 0x10;
			}
		}
		//左下
		else if (startX == bnd.x && startY == bnd.y + bnd.height) {
			//右上
			if (endX == bnd.x + bnd.width && endY == bnd.y) {
				where |= 0x20;
			}
			//右下
			else if (endX == bnd.x + bnd.width && endY == bnd.y + bnd.height) {
				where |= 0x2;
			}
		}
		//右上
		else if (startX == bnd.x + bnd.width && startY == bnd.y) {
			//右下
			if (endX == startX && endY == bnd.y + bnd.height) {
				where |= 0x8;
			}
		}
		return where;
	}
}
