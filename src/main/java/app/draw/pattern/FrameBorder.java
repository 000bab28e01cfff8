/*
 * Paints a rectangular frame from four edge strokes and four corner painters around a box given in
 * unzoomed coordinates. draw saves the graphics colour, runs paintEdges and then paintCorners, and
 * restores the colour, so corners are painted over the edges. Each edge is placed from its own
 * thickness and the size of the neighbouring corner, or of the neighbouring edge when that corner
 * is absent, scaled by per-side inset factors. A four-bit mask chooses which sides are painted,
 * and two further bits add solid black bars beyond the bottom and right edges.
 */
package app.draw.pattern;

import app.text.layout3.LayoutUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

// barBits: bits 0 = bottom bar visible, 1 = right bar visible.
public class FrameBorder implements FrameRenderer, Cloneable {

	// General commentary: this class manages the four edges and four corners
	// of a border. Most methods work with four logical sides of the border.

	// The "enabled" flags use four bits, each corresponding to a different side.

	protected BorderStroke topEdge;
	protected BorderStroke leftEdge;
	protected BorderStroke bottomEdge;
	protected BorderStroke rightEdge;
	protected BorderPainter topLeftCorner;
	protected BorderPainter topRightCorner;
	protected BorderPainter bottomLeftCorner;
	protected BorderPainter bottomRightCorner;
	/**
	 * Insets are multipliers, not distances: paintEdges and paintCorners multiply them by a part's
	 * thickness in unzoomed units, so 0.5 shifts a part by half its own thickness.
	 */
	protected float topInset;
	protected float leftInset;
	protected float bottomInset;
	protected float rightInset;

	/**
	 * Set as a whole by setAllSides and bit by bit by setBottomBar and setRightBar; paintEdges
	 * reads it only while drawing the bottom and right edges, so a bar appears only when its edge
	 * is present and enabled.
	 */
	protected byte barBits; // flags for bars
	// 0 = bottom, 1 = right

	protected int enabledSides = 15; // (1 + 2 + 4 + 8)

	// Bit indices into enabledSides
	private static final int FLAG_LEFT = 0;
	private static final int FLAG_RIGHT = 1;
	private static final int FLAG_TOP = 2;
	private static final int FLAG_BOTTOM = 3;

	/**
	 * Leaves every part null and every inset zero, so draw paints nothing until edges or corners
	 * are assigned.
	 */
	public FrameBorder() {
	}

	/**
	 * Argument order is left, top, right, bottom, unlike setEdges; stretchAll only sets or clears
	 * both bar bits through setAllSides.
	 */
	public FrameBorder(BorderStroke left, BorderStroke top, BorderStroke right, BorderStroke bottom,
							boolean stretchAll) {
		this.topEdge = top;
		if (topEdge != null)
			topEdge.setStyle(0);
		this.leftEdge = left;
		if (leftEdge != null)
			leftEdge.setStyle(1);
		this.bottomEdge = bottom;
		if (bottomEdge != null)
			bottomEdge.setStyle(0);
		this.rightEdge = right;
		if (rightEdge != null)
			rightEdge.setStyle(1);
		setAllSides(stretchAll);
	}

	/**
	 * The colour is saved and restored because paintBar sets it to black and the parts may change
	 * it; shape and hasCurves are passed through to each part unchanged.
	 */
	@Override
	public void draw(Graphics g, float x, float y, float width, float height, float zoom, Shape shape,
					 boolean hasCurves) {
		Color oldColor = g.getColor();
		paintEdges(g, x, y, width, height, zoom, shape, hasCurves);
		paintCorners(g, x, y, width, height, zoom, hasCurves);
		g.setColor(oldColor);
	}

	/**
	 * Fields are copied to locals once, so every side below sees the same parts. Thicknesses come
	 * from getPixelLength or measureWidthPixels/measureHeightPixels at the given zoom and are
	 * divided by zoom to match the unzoomed x, y, width and height.
	 */
	protected void paintEdges(Graphics g, float x, float y, float width, float height, float zoom, Shape shape,
							  boolean hasCurves) {
		BorderStroke topBorder = topEdge;
		BorderStroke leftBorder = leftEdge;
		BorderStroke bottomBorder = bottomEdge;
		BorderStroke rightBorder = rightEdge;

		BorderPainter topLeft = topLeftCorner;
		BorderPainter topRight = topRightCorner;
		BorderPainter bottomLeft = bottomLeftCorner;
		BorderPainter bottomRight = bottomRightCorner;
		float topInsetVal = topInset;
		float leftInsetVal = leftInset;
		float bottomInsetVal = bottomInset;
		float rightInsetVal = rightInset;

		// The top edge starts after the top-left corner, or after the left edge's inset shift when
		// there is no corner. Example at zoom 2: a 10-pixel corner gives 5 units, and with
		// leftInset 0.5 the edge starts at x + 7.5 with its width reduced by 7.5.
		if (topBorder != null && hasPartFlag(FLAG_TOP)) { // top
			float extraWidth = 0.0F;
			float sideInset = 0.0F;
			if (topLeft != null) {
				sideInset = topLeft.measureWidthPixels(zoom) / zoom * (1.0F + leftInsetVal);
			} else if (leftBorder != null) {
				sideInset = leftBorder.getPixelLength(zoom) / zoom * leftInsetVal;
			}

			// The top edge moves down by its own thickness times topInset.
			float yOffset = topBorder.getPixelLength(zoom) / zoom * topInsetVal;

			// On this side the two cases are reversed: a corner adds only its inset shift, while a
			// bare right edge adds its full thickness plus that shift, so the top edge runs over
			// the right edge.
			if (topRight != null) {
				extraWidth = topRight.measureWidthPixels(zoom) / zoom * rightInsetVal;
			} else if (rightBorder != null) {
				extraWidth = rightBorder.getPixelLength(zoom) / zoom * (1.0F + rightInsetVal);
			}

			// Each side sets its stroke style just before drawing (top 0, left 2, bottom 1, right
			// 3), replacing the style the setters gave the stroke; the new style stays on the
			// stroke afterwards.
			BorderStroke prevTop = topBorder;
			prevTop.setStyle(0);
			topBorder = prevTop;

			topBorder.draw(g, x + sideInset, y + yOffset, width - sideInset + extraWidth, height, zoom, shape,
					hasCurves);
		}

		// The left edge begins below the top-left corner, or below the top edge, including that
		// part's inset shift; its height grows only by the bottom part's inset shift.
		if (leftBorder != null && hasPartFlag(FLAG_LEFT)) { // left
			float sideInset = leftBorder.getPixelLength(zoom) / zoom * leftInsetVal;
			float yOffset = 0.0F;
			float bottomExtra = 0.0F;

			if (topLeft != null) {
				yOffset = topLeft.measureHeightPixels(zoom) / zoom * (1.0F + topInsetVal);
			} else if (topBorder != null) {
				yOffset = topBorder.getPixelLength(zoom) / zoom * (1.0F + topInsetVal);
			}

			if (bottomLeft != null) {
				bottomExtra = bottomLeft.measureHeightPixels(zoom) / zoom * bottomInsetVal;
			} else if (bottomBorder != null) {
				bottomExtra = bottomBorder.getPixelLength(zoom) / zoom * bottomInsetVal;
			}

			BorderStroke prevLeft = leftBorder;
			prevLeft.setStyle(2);
			leftBorder = prevLeft;

			leftBorder.draw(g, x + sideInset, y + yOffset, width, height - yOffset + bottomExtra, zoom,
					shape, hasCurves);
		}

		// The bottom edge sits at y + height, pushed down by its thickness times bottomInset, and
		// spans between the left and right parts the same way as the top edge.
		if (bottomBorder != null && hasPartFlag(FLAG_BOTTOM)) { // bottom
			float leftOffset = 0.0F;
			float widthAdjust = 0.0F;
			if (bottomLeft != null) {
				leftOffset = bottomLeft.measureWidthPixels(zoom) / zoom * (1.0F + leftInsetVal);
			} else if (leftBorder != null) {
				leftOffset = leftBorder.getPixelLength(zoom) / zoom * leftInsetVal;
			}

			float bottomWidth = bottomBorder.getPixelLength(zoom);
			float yOffset = bottomWidth / zoom * bottomInsetVal;

			if (bottomRight != null) {
				widthAdjust = bottomRight.measureWidthPixels(zoom) / zoom * rightInsetVal;
			} else if (rightBorder != null) {
				widthAdjust = rightBorder.getPixelLength(zoom) / zoom * (1.0F + rightInsetVal);
			}

			BorderStroke prevBottom = bottomBorder;
			prevBottom.setStyle(1);
			bottomBorder = prevBottom;

			bottomBorder.draw(g, x + leftOffset, y + height + yOffset, width - leftOffset + widthAdjust, height,
					zoom, shape, hasCurves);
			// The bottom bar lies just below the bottom edge and is one bottom thickness tall.
			// Example at zoom 1 with width 100, a 4-pixel right edge, rightInset 0 and a left edge
			// with leftInset 0: drawX is 0 and barWidth is 100 + 4 × 2 = 108.
			if ((barBits & 1) != 0) {
				float drawX = leftOffset;
				float barWidth = width;
				// With no left part at all, the bar starts one bottom thickness in from x.
				if (bottomLeft == null && leftBorder == null) {
					drawX = bottomBorder.getPixelLength(zoom);
					drawX = drawX / zoom;
				}
				if (rightBorder != null) {
					barWidth += rightBorder.getPixelLength(zoom) / zoom * (2.0F + rightInsetVal);
				} else {
					barWidth += bottomBorder.getPixelLength(zoom) / zoom;
				}
				barWidth -= drawX;
				paintBar(g, x + drawX,
						y + height + bottomBorder.getPixelLength(zoom) / zoom * (1.0F + bottomInsetVal),
						barWidth, bottomBorder.getPixelLength(zoom) / zoom, zoom, hasCurves);
			}
		}

		// The right edge is drawn at x + width shifted by its thickness times rightInset, running
		// from below the top-right part down to the bottom part's inset shift.
		if (rightBorder != null && hasPartFlag(FLAG_RIGHT)) { // right
			float rightOffset = rightBorder.getPixelLength(zoom);
			float topOffset = 0.0F;
			float bottomExtra = 0.0F;
			rightOffset = rightOffset / zoom * rightInsetVal;

			if (topRight != null) {
				topOffset = topRight.measureHeightPixels(zoom) / zoom * (1.0F + topInsetVal);
			} else if (topBorder != null) {
				topOffset = topBorder.getPixelLength(zoom) / zoom * (1.0F + topInsetVal);
			}

			if (bottomRight != null) {
				bottomExtra = bottomRight.measureHeightPixels(zoom) / zoom * bottomInsetVal;
			} else if (bottomBorder != null) {
				bottomExtra = bottomBorder.getPixelLength(zoom) / zoom * bottomInsetVal;
			}

			BorderStroke prevRight = rightBorder;
			prevRight.setStyle(3);
			rightBorder = prevRight;

			rightBorder.draw(g, x + width + rightOffset, y + topOffset, width, height - topOffset + bottomExtra,
					zoom, shape, hasCurves);
			// The right bar is one right thickness wide and sits just outside the right edge. Its
			// top is the right edge's topOffset, or one right thickness with no top part; its
			// bottom passes y + height by the bottom thickness times (1 + bottomInset), or by one
			// right thickness without a bottom edge. Example at zoom 1: height 50, 2-pixel top
			// edge, 3-pixel bottom edge, zero insets give top offset 2 and bar height 50 + 3 − 2 =
			// 51.
			if ((barBits & 2) != 0) {
				float startX = rightBorder.getPixelLength(zoom) / zoom * (1.0F + rightInsetVal);
				float startY;
				float endY;
				startY = rightBorder.getPixelLength(zoom);
				startY = startY / zoom;
				if (topRight == null && topBorder == null) {
					topOffset = startY;
				}

				if (bottomBorder != null) {
					endY = bottomBorder.getPixelLength(zoom);
					endY = endY / zoom * (1.0F + bottomInsetVal);
				} else {
					endY = rightBorder.getPixelLength(zoom);
					endY = endY / zoom;
				}
				paintBar(g, x + width + startX, y + topOffset, startY, height + (endY - topOffset), zoom,
						hasCurves);
			}
		}
	}

	/**
	 * Each corner is painted only when both sides it joins are enabled, so disabling one side also
	 * hides its two corners. Anchors are the box corners (right ones at x + width, bottom ones at
	 * y + height), shifted by the corner's own width and height times the matching insets.
	 */
	protected void paintCorners(Graphics g, float x, float y, float width, float height, float zoom,
								boolean hasCurves) {
		BorderPainter topLeft = topLeftCorner;
		BorderPainter topRight = topRightCorner;
		BorderPainter bottomLeft = bottomLeftCorner;
		BorderPainter bottomRight = bottomRightCorner;
		float topInsetVal = topInset;
		float leftInsetVal = leftInset;
		float bottomInsetVal = bottomInset;
		float rightInsetVal = rightInset;

		if (topRight != null && hasPartFlag(FLAG_TOP) && hasPartFlag(FLAG_RIGHT)) { // top + right parts
			float insetShiftX = topRight.measureWidthPixels(zoom) / zoom * rightInsetVal;
			float insetShiftY = topRight.measureHeightPixels(zoom) / zoom * topInsetVal;
			topRight.paint(g, x + width + insetShiftX, y + insetShiftY, zoom, hasCurves);
		}
		if (bottomRight != null && hasPartFlag(FLAG_RIGHT) && hasPartFlag(FLAG_BOTTOM)) { // right + bottom parts
			float insetX = bottomRight.measureWidthPixels(zoom) / zoom * rightInsetVal;
			float insetY = bottomRight.measureHeightPixels(zoom) / zoom * bottomInsetVal;
			bottomRight.paint(g, x + width + insetX, y + height + insetY, zoom, hasCurves);
		}
		if (bottomLeft != null && hasPartFlag(FLAG_LEFT) && hasPartFlag(FLAG_BOTTOM)) { // left + bottom
			float insetX = bottomLeft.measureWidthPixels(zoom) / zoom * leftInsetVal;
			float insetY = bottomLeft.measureHeightPixels(zoom) / zoom * bottomInsetVal;
			bottomLeft.paint(g, x + insetX, y + height + insetY, zoom, hasCurves);
		}
		if (topLeft != null && hasPartFlag(FLAG_LEFT) && hasPartFlag(FLAG_TOP)) { // left + top
			float insetX = topLeft.measureWidthPixels(zoom) / zoom * leftInsetVal;
			float insetY = topLeft.measureHeightPixels(zoom) / zoom * topInsetVal;
			topLeft.paint(g, x + insetX, y + insetY, zoom, hasCurves);
		}
	}

	/**
	 * Bars are always black; coordinates are scaled back up by zoom before
	 * LayoutUtils.fillRectSnapped fills them, and the colour change lasts until draw restores the
	 * saved colour.
	 */
	private void paintBar(Graphics g, float x, float y, float width, float height, float zoom, boolean hasCurves) {
		g.setColor(Color.black);
		LayoutUtils.fillRectSnapped(g, x * zoom, y * zoom, width * zoom, height * zoom, hasCurves);
	}

	/**
	 * Setters give top and bottom style 0 and left and right style 1; paintEdges overrides these
	 * before each draw.
	 */
	public void setBottom(BorderStroke edge) {
		bottomEdge = edge;
		if (bottomEdge != null)
			bottomEdge.setStyle(0);
	}

	public BorderStroke getBottom() {
		return bottomEdge;
	}

	public void setRight(BorderStroke edge) {
		rightEdge = edge;
		if (rightEdge != null)
			rightEdge.setStyle(1);
	}

	public BorderStroke getRight() {
		return rightEdge;
	}

	public void setTop(BorderStroke edge) {
		topEdge = edge;
		if (topEdge != null)
			topEdge.setStyle(0);
	}

	public BorderStroke getTop() {
		return topEdge;
	}

	public void setLeft(BorderStroke edge) {
		leftEdge = edge;
		if (leftEdge != null)
			leftEdge.setStyle(1);
	}

	public BorderStroke getLeft() {
		return leftEdge;
	}

	/**
	 * Widths use getTotalLength, independent of zoom, and are 0 for an absent edge.
	 */
	public float getBottomWidth() {
		if (bottomEdge != null) {
			return bottomEdge.getTotalLength();
		}
		return 0.0F;
	}

	public float getTopWidth() {
		if (topEdge != null) {
			return topEdge.getTotalLength();
		}
		return 0.0F;
	}

	public float getLeftWidth() {
		if (leftEdge != null) {
			return leftEdge.getTotalLength();
		}
		return 0.0F;
	}

	public float getRightWidth() {
		if (rightEdge != null) {
			return rightEdge.getTotalLength();
		}
		return 0.0F;
	}

	public void setTopRightCorner(BorderPainter corner) {
		topRightCorner = corner;
	}

	public void setBottomLeftCorner(BorderPainter corner) {
		bottomLeftCorner = corner;
	}

	public void setBottomRightCorner(BorderPainter corner) {
		bottomRightCorner = corner;
	}

	public void setTopLeftCorner(BorderPainter corner) {
		topLeftCorner = corner;
	}

	public BorderPainter getTopRightCorner() {
		return topRightCorner;
	}

	public BorderPainter getBottomLeftCorner() {
		return bottomLeftCorner;
	}

	public BorderPainter getBottomRightCorner() {
		return bottomRightCorner;
	}

	public BorderPainter getTopLeftCorner() {
		return topLeftCorner;
	}

	/**
	 * Parameter order is top, right, bottom, left; all four fields are replaced, so passing null
	 * removes that edge.
	 */
	public void setEdges(BorderStroke top, BorderStroke right, BorderStroke bottom, BorderStroke left) {
		topEdge = top;
		leftEdge = left;
		bottomEdge = bottom;
		rightEdge = right;
		if (top != null)
			topEdge.setStyle(0);
		if (leftEdge != null)
			leftEdge.setStyle(1);
		if (bottomEdge != null)
			bottomEdge.setStyle(0);
		if (rightEdge != null)
			rightEdge.setStyle(1);
	}

	/**
	 * Order is clockwise from top-left; null removes a corner.
	 */
	public void setCorners(BorderPainter topLeft, BorderPainter topRight, BorderPainter bottomRight,
						   BorderPainter bottomLeft) {
		this.topLeftCorner = topLeft;
		this.topRightCorner = topRight;
		this.bottomLeftCorner = bottomLeft;
		this.bottomRightCorner = bottomRight;
	}

	/**
	 * Same top, right, bottom, left order as setEdges.
	 */
	public void setInsets(float top, float right, float bottom, float left) {
		this.topInset = top;
		this.rightInset = right;
		this.bottomInset = bottom;
		this.leftInset = left;
	}


	/**
	 * flagBit is a bit index (0 left, 1 right, 2 top, 3 bottom), not a mask. Java uses only the
	 * low five bits of an int shift distance, so an index of 32 acts like 0.
	 */
	public void setPartFlag(int flagBit, boolean enable) {
		if (enable) {
			enabledSides |= (1 << flagBit);
		} else {
			enabledSides &= ~(1 << flagBit);
		}
	}

	public void setPartFlags(boolean left, boolean top, boolean right, boolean bottom) {
		setPartFlag(FLAG_LEFT, left);
		setPartFlag(FLAG_TOP, top);
		setPartFlag(FLAG_RIGHT, right);
		setPartFlag(FLAG_BOTTOM, bottom);
	}

	/**
	 * Unsigned shift then a test of the low bit; with the default mask 15, indices 0 to 3 return
	 * true and 4 to 31 false.
	 */
	public boolean hasPartFlag(int flagIndex) {
		int shifted = (enabledSides >>> flagIndex);
		return (shifted & 1) == 1;
	}


	/**
	 * Despite its name this touches only barBits: true turns on both bars (3), false clears both,
	 * and enabledSides is unchanged.
	 */
	public void setAllSides(boolean all) {
		if (all)
			barBits = 3;
		else
			barBits = 0;
	}

	/**
	 * True only when exactly both bar bits are set.
	 */
	public boolean isAllSides() {
		return barBits == 3;
	}

	public void setBottomBar(boolean enable) {
		if (enable)
			barBits |= 1;
		else
			barBits &= ~1;
	}

	public void setRightBar(boolean enable) {
		if (enable)
			barBits |= 2;
		else
			barBits &= ~2;
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares its edge and corner objects with
	 * this one; any exception yields null, which callers must handle.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (Exception e) {
			return null;
		}
	}

	// resets and disposes everything held by this object
	@Override
	public void reset() {
		// Each part is reset before its reference is dropped; barBits and enabledSides keep their
		// current values.
		if (topEdge != null) {
			topEdge.reset();
			topEdge = null;
		}
		if (leftEdge != null) {
			leftEdge.reset();
			leftEdge = null;
		}
		if (bottomEdge != null) {
			bottomEdge.reset();
			bottomEdge = null;
		}
		if (rightEdge != null) {
			rightEdge.reset();
			rightEdge = null;
		}

		if (topLeftCorner != null) {
			topLeftCorner.reset();
			topLeftCorner = null;
		}

		if (topRightCorner != null) {
			topRightCorner.reset();
			topRightCorner = null;
		}

		if (bottomLeftCorner != null) {
			bottomLeftCorner.reset();
			bottomLeftCorner = null;
		}

		if (bottomRightCorner != null) {
			bottomRightCorner.reset();
			bottomRightCorner = null;
		}
		leftInset = rightInset = topInset = bottomInset = 0.0F;
	}

	// Light release: drop references and reset simple numeric/state fields.
	@Override
	public void release() {
		// The held strokes and painters are not reset here, only dereferenced, so any other holder
		// still sees their state; barBits returns to no bars.
		barBits = 0;
		topEdge = null;
		leftEdge = null;
		bottomEdge = null;
		rightEdge = null;
		topLeftCorner = null;
		topRightCorner = null;
		bottomLeftCorner = null;
		bottomRightCorner = null;
		leftInset = rightInset = topInset = bottomInset = 0.0F;
		enabledSides = 15; // bitmask
	}
}
