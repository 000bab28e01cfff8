package app.layout4;

import app.shape.line.CurveLine;
import app.shape.edit.ShapeMover;
import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.awt.geom.Rectangle2D;

public class OrgChartLayout2 {
	private static int[] customTextRect;

	// Lays the employee nodes out in one run; the first node becomes shape type 15, the others type 55.
	public static void layoutSingleColumn(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		int childCount = children.length;
		boolean isW2SA = false;
		for (int i = 0; i < childCount; i++) {
			// One node with a JalsaLio type above 1 switches the whole run to the W2SA rules: the
			// 0.8 height ratio and the quarter-height adjust.
			if (getJalsaLioType(children[i]) > 1) {
				isW2SA = true;
				break;
			}
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		// Each node's relative size goes in as an (x, y) pair, so the array holds two entries per
		// node.
		float[] flexSpace = new float[childCount * 2];
		for (int i = 0; i < childCount; i++) {
			flexSpace[i * 2] = getShapeX(children[i]);
			flexSpace[i * 2 + 1] = getShapeY(children[i]);
		}
		float maxHeightRatio = isW2SA ? 0.8F : 0.4F;
		float minHeightRatio = -0.2F;
		boolean isLTR = parent.isLayoutFromLeftToRight();
		layoutLinear(children, px, py, pw, ph, maxHeightRatio, minHeightRatio, 0.0F, flexSpace, null, isLTR ? 0 : 1, 1,
				-1.0F);
		for (int i = 0; i < childCount; i++) {
			if (children[i] == null) {
				continue;
			}
			ISolidObject child = children[i];
			// Right-to-left layouts turn each node and its text by 180 degrees; left-to-right uses
			// 0.
			setObjectRotation(child, (float) (isLTR ? 0 : 180));
			((ShapeObject) child).setTextScale((float) (isLTR ? 0 : 180));
			IBaseShape shape = child.getShapeByPointer();
			if (shape != null) {
				if (i == 0) {
					// A type the user chose through the JalsaLio type flag is kept; otherwise the
					// shape is replaced and must be fetched again before its adjust is set.
					if (!child.isChangeShapeTypeSM() && shape.getType() != 15) {
						child.changeType(15);
						child.setShapeTypeSM(15);
						shape = child.getShapeByPointer();
					}
				} else {
					if (!child.isChangeShapeTypeSM() && shape.getType() != 55) {
						child.changeType(55);
						child.setShapeTypeSM(55);
						shape = child.getShapeByPointer();
					}
				}
				float width = child.getWidth();
				float height = child.getHeight();
				int shapeAdj;
				if (isW2SA) {
					if (width < height) {
						shapeAdj = 16200;
					} else {
						// For W2SA nodes wider than tall, the adjust grows toward 21600 as the
						// node flattens. Example: width 400, height 100 gives 21600 - 100/4/400 *
						// 21600 = 20250.
						shapeAdj = (int) (21600.0F - height / 4.0F / width * 21600.0F);
					}
				} else {
					// The adjust is kept at 10800 or more, which is half of the 21600 range.
					// Example: width 100, height 100 gives 10800; width 400, height 100 gives
					// 18900.
					shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
					if (shapeAdj < 10800) {
						shapeAdj = 10800;
					}
				}
				shape.setAdj(0, shapeAdj);
				if (i > 0) {
					int w = shapeAdj;
					int y = 0;
					int h = 21600;
					// The text rectangle starts at 21600 - shapeAdj and is shapeAdj wide. Example:
					// shapeAdj 18900 gives a left edge of 2700 and a width of 18900.
					int leftAdj = 21600 - shapeAdj;
					shape.setCustomizedTextRect(leftAdj, y, w, h);
				}
			}
			layoutObjectBounds(child, px, py, pw, ph, false);
			child.resetContentSize(mediator);
			child.setHide(0);
			child.setDrawSelectFlag(true);
		}
	}

	// Lays out rows of nodes with their sub-nodes beside them, then scales the whole tree to fit the parent.
	public static void layoutTree(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		int childCount = children.length;
		// Rows share the parent height with a gap of 0.14 row heights between them. Example: 3
		// rows in a height of 228 give 228 / (3 + 2 * 0.14) = 69.5 per row.
		float rowHeight = ph / ((float) childCount + ((float) childCount - 1.0F) * 0.14F);
		// Row width is fixed at 2.5 times the row height, so each node keeps a 0.4 height-to-width
		// ratio before the final fit.
		float rowWidth = rowHeight / 0.4F;
		boolean isLTR = parent.isLayoutFromLeftToRight();
		float x = isLTR ? px : px + pw;
		float y = py;
		for (int i = 0; i < childCount; i++) {
			ISolidObject child = children[i];
			float w = getShapeX(child);
			float h = getShapeY(child);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			// The row is as tall as its tallest member; sub-nodes count at 0.83 of their relative
			// height because they are drawn smaller.
			float rowMaxHeight = h;
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandChildCount; j++) {
				float grandChildHeight = getShapeY(grandChildren[j]) * 0.83F;
				if (grandChildHeight > rowMaxHeight) {
					rowMaxHeight = grandChildHeight;
				}
			}
			float rowCenterY = y + rowMaxHeight * rowHeight / 2.0F;
			float childW = w * rowWidth;
			float childX = isLTR ? x : x - childW;
			float childH = h * rowHeight;
			child.setBoundsByLayout(childX, rowCenterY - childH / 2.0F, childW, childH);
			float grandX2 = isLTR ? childX + (childW - 0.13F * rowWidth) : childX + 0.13F * rowWidth;
			float grandY = rowWidth * 0.83F * 0.14F;
			int grandCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandCount; j++) {
				ISolidObject grandChild = grandChildren[j];
				float gw = getShapeX(grandChild);
				float gh = getShapeY(grandChild);
				float grandW = gw * rowWidth * 0.83F;
				float grandH = gh * rowHeight * 0.83F;
				float grandX = isLTR ? grandX2 : grandX2 - grandW;
				grandChild.setBoundsByLayout(grandX, rowCenterY - grandH / 2.0F, grandW, grandH);
				// Each following sub-node starts before the previous one ends, so neighbours
				// overlap by grandY in the layout direction.
				grandX2 = isLTR ? grandX + (grandW - grandY) : grandX + grandY;
			}
			// Advance past this row and its 0.14 gap, both in row-height units.
			y += rowHeight * (rowMaxHeight + 0.14F);
		}
		Rectangle2D.Float treeBounds = null;
		for (int i = 0; i < childCount; i++) {
			if (treeBounds == null) {
				treeBounds = (Rectangle2D.Float) children[i].getTreeBounds().clone();
			} else {
				treeBounds.add(children[i].getTreeBounds());
			}
		}
		// Scale factors from the tree bounds to the parent box; the smaller of the two keeps the
		// aspect ratio. Example: a 200x100 tree in a 400x100 parent gives 1.0 and 2.0, so the
		// height factor wins.
		float prgScale = ph / treeBounds.height;
		float prgAdj = pw / treeBounds.width;
		float nx, ny, nw, nh;
		if (prgScale < prgAdj) {
			nw = treeBounds.width * prgScale;
			nx = px + (pw - nw) / 2.0F;
			ny = py;
			nh = ph;
		} else {
			nh = treeBounds.height * prgAdj;
			nx = px;
			ny = py + (ph - nh) / 2.0F;
			nw = pw;
		}
		// The move is skipped when the fitted rectangle already equals the parent box, since the
		// offsets would all be zero.
		if (nx != px || ny != py || nw != pw || nh != ph) {
			Rectangle2D.Float newBounds = new Rectangle2D.Float(nx, ny, nw, nh);
			ISolidObject[] dChild = parent.getDirectChild();
			// Offsets must be computed from the unscaled tree bounds before the move, because
			// moveObjectsToRect maps from those bounds to the new rectangle.
			ShapeMover.getInstance().computeOffsets(treeBounds.x, treeBounds.y, treeBounds.width, treeBounds.height,
					dChild);
			ShapeMover.getInstance().moveObjectsToRect(null, treeBounds, newBounds, dChild, 2, true);
		}
		// Adjust values are recomputed here, after the move, because scaling changed each node's
		// width and height.
		for (int i = 0; i < childCount; i++) {
			ISolidObject child = children[i];
			IBaseShape shape = child.getShapeByPointer();
			if (shape != null && shape.getType() == 55) {
				float width = child.getWidth();
				float height = child.getHeight();
				int shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
				if (shapeAdj < 10800) {
					shapeAdj = 10800;
				}
				shape.setAdj(0, shapeAdj);
			}
			layoutObjectBounds(child, px, py, pw, ph, false);
			setObjectRotation(child, (float) (isLTR ? 0 : 180));
			((ShapeObject) child).setTextScale((float) (isLTR ? 0 : 180));
			child.resetContentSize(mediator);
			child.setHide(0);
			child.setDrawSelectFlag(true);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandChildCount; j++) {
				ISolidObject grandChild = grandChildren[j];
				IBaseShape grandShape = grandChild.getShapeByPointer();
				if (grandShape != null && grandShape.getType() == 55) {
					float width = grandChild.getWidth();
					float height = grandChild.getHeight();
					int shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
					if (shapeAdj < 10800) {
						shapeAdj = 10800;
					}
					grandShape.setAdj(0, shapeAdj);
				}
				layoutObjectBounds(grandChild, px, py, pw, ph, false);
				setObjectRotation(grandChild, (float) (isLTR ? 0 : 180));
				((ShapeObject) grandChild).setTextScale((float) (isLTR ? 0 : 180));
				grandChild.resetContentSize(mediator);
				grandChild.setHide(0);
				grandChild.setDrawSelectFlag(true);
			}
		}
	}

	// Lays out up to seven nodes side by side, each followed by a column of sub-nodes joined by connector lines.
	public static void layoutTwoLevels2(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		int childCount = children.length;
		int maxChildCount = 7;
		// The layout type is set on all nodes, but only the first seven are placed below.
		setLayoutType(children, maxChildCount);
		if (childCount > maxChildCount) {
			childCount = maxChildCount;
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		float totalShapeWidth = 0.0F;
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			float w = getShapeX(child);
			// Relative widths above 1 are capped at 1 so one wide node cannot take over the total
			// width.
			totalShapeWidth += w > 1.0F ? 1.0F : w;
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			// Float.MIN_VALUE is a marker for a node without sub-nodes; such a node adds only its
			// own width.
			float maxWidth = Float.MIN_VALUE;
			for (int g = 0; g < grandChildCount; g++) {
				float gw = getShapeX(grandChildren[g]);
				maxWidth = Math.max(maxWidth, gw);
			}
			if (maxWidth == Float.MIN_VALUE) {
				continue;
			}
			float gw = maxWidth > 1.0F ? 1.0F : maxWidth;
			float ratio = rowIdx == 0 ? 0.27F : 0.54F;
			// Beside each node come a lead gap (0.27 for the first node, 0.54 after it), the
			// sub-node column with 0.11 margins and a 1.18 factor, and a trailing gap on every
			// node but the last.
			totalShapeWidth += ratio
					+ 1.18F * (0.11F + 0.78F * gw + (rowIdx != childCount - 1 ? 0.11F : 0.0F))
					+ (rowIdx != childCount - 1 ? ratio : 0.0F);
		}
		boolean isLTR = parent.isLayoutFromLeftToRight();
		// The scale also may not exceed the parent height, so a short parent leaves the row
		// narrower than pw and centred by mx.
		float scale = pw / totalShapeWidth;
		if (scale > ph) {
			scale = ph;
		}
		float mx = (pw - scale * totalShapeWidth) / 2.0F;
		float x = isLTR ? px + mx : px + pw - mx;
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			float y = py + ph / 2.0F;
			ISolidObject child = children[rowIdx];
			float w = getShapeX(child);
			float h = getShapeY(child);
			float w1 = scale * (w > 1.0F ? 1.0F : w);
			// When a relative width is capped, its height shrinks by the same factor to keep the
			// aspect ratio.
			float h1 = scale * (w > 1.0F ? 1.0F / w : 1.0F) * h;
			float x1 = isLTR ? x : x - w1;
			float y1 = y - h1 / 2.0F;
			child.setBoundsByLayout(x1, y1, w1, h1);
			layoutObjectBounds(child, px, py, pw, ph, false);
			setObjectRotation(child, 0.0F);
			((ShapeObject) child).setTextScale(0.0F);
			child.setHide(0);
			child.setDrawSelectFlag(true);
			x = isLTR ? x + w1 : x - w1;
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			float maxWidth = Float.MIN_VALUE;
			float sumHeight = 0.0F;
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject grandChild = grandChildren[g];
				float grandW = getShapeX(grandChild);
				float grandH = getShapeY(grandChild);
				maxWidth = Math.max(grandW, maxWidth);
				sumHeight += (grandW > 1.0F ? 1.0F / grandW : 1.0F) * grandH;
			}
			// A single sub-node gets one extra unit of height, and gy moves down by one unit
			// below, which shifts it off the row's centre line.
			if (grandChildCount == 1) {
				sumHeight += 1.0F;
			}
			if (maxWidth == Float.MIN_VALUE) {
				continue;
			}
			float gw = maxWidth > 1.0F ? 1.0F : maxWidth;
			float ratio1 = rowIdx == 0 ? 0.27F : 0.54F;
			float gw1 = gw * 0.78F;
			float ratio2 = 0.11F;
			float ratio3 = 1.18F;
			float scaleW = ratio1 + ratio3 * (ratio2 + gw1 + (rowIdx != childCount - 1 ? ratio2 : 0.0F))
					+ (rowIdx != childCount - 1 ? ratio1 : 0.0F);
			float gw2 = scale * ratio3 * 0.78F;
			float gh2 = gw2 * 0.6F;
			// The column is squeezed to the parent height when 0.6 of its scaled width per unit
			// would overflow it.
			if (gh2 * sumHeight > ph) {
				gh2 = ph / sumHeight;
			}
			float gy = py + ph / 2.0F - gh2 * sumHeight / 2.0F;
			if (grandChildCount == 1) {
				gy += gh2;
			}
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject grandChild = grandChildren[g];
				float grandW = getShapeX(grandChild);
				float grandH = getShapeY(grandChild);
				float grandRealW = gw2 * (grandW > 1.0F ? 1.0F : grandW);
				float grandRealX = isLTR ? x + scale * (ratio1 + ratio3 * ratio2)
						: x - scale * (ratio1 + ratio3 * ratio2) - grandRealW;
				float grandRealH = gh2 * (grandW > 1.0F ? 1.0F / grandW : 1.0F) * grandH;
				float grandRealY = gy;
				grandChild.setBoundsByLayout(grandRealX, grandRealY, grandRealW, grandRealH);
				layoutObjectBounds(grandChild, px, py, pw, ph, false);
				// The position is read back after layoutObjectBounds, because that call may move
				// the node and the connectors must attach to its final place.
				grandRealX = grandChild.getX();
				grandRealY = grandChild.getY();
				setObjectRotation(grandChild, 0.0F);
				((ShapeObject) grandChild).setTextScale(0.0F);
				grandChild.setHide(0);
				grandChild.setDrawSelectFlag(true);
				ISolidObject[] greatGrandChildren = grandChild.getEmployeeObjects();
				if (greatGrandChildren != null) {
					// Sub-nodes carry either 2 connectors (in-line, then from the parent node) or
					// 4; with 4, the last two link this column toward the next node.
					if (greatGrandChildren.length == 2) {
						ISolidObject greatGrandChild = greatGrandChildren[1];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						IBaseShape shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						// Index 0 runs from the parent node's outer edge to the start of the short
						// lead-in line.
						greatGrandChild = greatGrandChildren[0];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(child.getX() + child.getWidth(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(child.getX(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
					} else if (greatGrandChildren.length == 4) {
						ISolidObject greatGrandChild = greatGrandChildren[1];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						IBaseShape shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						greatGrandChild = greatGrandChildren[0];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(child.getX() + child.getWidth(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(child.getX(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						// Index 3 leaves the sub-node on its trailing side; index 2 is joined to
						// the next node in the next pass.
						greatGrandChild = greatGrandChildren[3];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(grandRealX, grandRealY + grandRealH / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						greatGrandChild = greatGrandChildren[2];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
					}
				}
				gy += grandRealH;
			}
			// Skip the column width so the next node starts after this node's gaps and sub-nodes.
			x = isLTR ? x + scale * scaleW : x - scale * scaleW;
		}
		// Connect each row's trailing line to the next node; the last row hides its trailing lines.
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject[] greatGrandChildren = grandChildren[g].getEmployeeObjects();
				if (greatGrandChildren != null && greatGrandChildren.length == 4) {
					// The last node has no next node, so its trailing connectors are collapsed to
					// zero size and hidden.
					if (rowIdx == childCount - 1) {
						ISolidObject greatGrandChild = greatGrandChildren[3];
						greatGrandChild.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						greatGrandChild.setHide(1);
						greatGrandChild.setDrawSelectFlag(false);
						greatGrandChild = greatGrandChildren[2];
						greatGrandChild.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						greatGrandChild.setHide(1);
						greatGrandChild.setDrawSelectFlag(false);
					} else {
						// The link starts where connector 3 ends; it stays at (0, 0) when
						// connector 3 is not a CurveLine.
						IBaseShape shape = greatGrandChildren[3].getShapeByPointer();
						float endX = 0.0F;
						float endY = 0.0F;
						if (shape != null && shape instanceof CurveLine) {
							endX = shape.getEndX();
							endY = shape.getEndY();
						}
						ISolidObject greatGrandChild = greatGrandChildren[2];
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (rowIdx != childCount - 1) {
								ISolidObject child1 = children[rowIdx + 1];
								float nextX = isLTR ? child1.getX() : child1.getX() + child1.getWidth();
								float nextY = child1.getY() + child1.getHeight() / 2.0F;
								shape.setStartEnd(endX, endY, nextX, nextY);
							}
						}
						greatGrandChild.endResize(mediator);
					}
				}
			}
		}
		// Content sizes are reset only once all bounds and connectors are final.
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			child.resetContentSize(mediator);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int g = 0; g < grandChildCount; g++) {
				grandChildren[g].resetContentSize(mediator);
			}
		}
	}
}
