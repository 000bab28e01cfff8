/*
 * Holds the style values of a shape being previewed: ranges, label, fill, paint, line, shadow,
 * outline, ordering, owner and scale. Setting ranges first calls reset, so each new description
 * starts from sentinel values: -1 for numbers, null for objects and false for the "no" flags.
 * Passing null to setFill, setPaint, setShadowColor or setOutlineColor sets a matching "no" flag
 * that stays true until reset. reset leaves selected, lineType, fillFlag, lineColor and format
 * unchanged.
 */
package app.preview;

import emo.interfaces.graphics.ISolidObject;

import app.align.StyleAttributes;
import app.attrs.AttributeSet2;

import java.awt.Color;
import java.awt.Paint;

public class ShapeStyle {

	private long[] ranges;
	private String label;
	private float lineWidth;
	private int opacity;
	private int dashIndex;
	private int tag;
	private boolean selected;
	private int layer;
	private int depth;
	private boolean noFill;
	private boolean noPaint;
	private boolean noShadow;
	private boolean noOutline;
	private int lineType;
	private Color fill;
	private boolean fillFlag;
	private Paint paint;
	private Color shadowColor;
	private Color outlineColor;
	private StyleAttributes lineStyle;
	private Color lineColor;
	private AttributeSet2 format;
	/**
	 * Starts at -2 before any reset; reset and a non-null setFill both set it to -1.
	 */
	private int fillType = -2;

	private ISolidObject owner;
	private float scale;

	/**
	 * Clears every other reset field first, so call this before the other setters or their values
	 * are lost.
	 */
	public void setRanges(long[] ranges) {
		reset();
		this.ranges = ranges;
	}

	public long[] getRanges() {
		return ranges;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacity() {
		return opacity;
	}

	/**
	 * A null fill sets noFill but leaves fillType as it was; a non-null fill sets fillType to -1.
	 */
	public void setFill(Color fill, boolean fillFlag) {
		if (fill == null) {
			this.noFill = true;
		} else {
			fillType = -1;
		}
		this.fill = fill;
		this.fillFlag = fillFlag;
	}

	public boolean isNoFill() {
		return this.noFill;
	}

	public Color getFill() {
		return fill;
	}

	public boolean isFillFlag() {
		return fillFlag;
	}

	public void setFillType(int fillType) {
		this.fillType = fillType;
	}

	public int getFillType() {
		return this.fillType;
	}

	public void setPaint(Paint paint) {
		if (paint == null)
			noPaint = true;
		this.paint = paint;
	}

	public boolean isNoPaint() {
		return noPaint;
	}

	public Paint getPaint() {
		return paint;
	}

	/**
	 * Encodes the line case: 0 for a given color, 1 for null with flag false, 2 for null with flag
	 * true.
	 */
	public void setLineColor(Color lineColor, boolean flag) {
		if (lineColor == null) {
			if (flag) {
				lineType = 2;
			} else {
				lineType = 1;
			}
		} else {
			lineType = 0;
		}
		this.lineColor = lineColor;
	}

	public int getLineType() {
		return lineType;
	}

	public Color getLineColor() {
		return lineColor;
	}
	public void setDashIndex(int dashIndex) {
		this.dashIndex = dashIndex;
	}
	public int getDashIndex(){
		return dashIndex;
	}

	public void setShadowColor(Color shadowColor) {
		if (shadowColor == null)
			noShadow = true;
		this.shadowColor = shadowColor;
	}

	public boolean isNoShadow() {
		return noShadow;
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return this.tag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setOutlineColor(Color outlineColor) {
		if (outlineColor == null)
			noOutline = true;
		this.outlineColor = outlineColor;
	}

	public boolean isNoOutline() {
		return this.noOutline;
	}

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setLineStyle(StyleAttributes line) {
		this.lineStyle = line;
	}

	public StyleAttributes getLineStyle() {
		return this.lineStyle;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return this.layer;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return this.depth;
	}

	/**
	 * Order shares the depth field, so setOrder overwrites the value setDepth stored and the
	 * reverse.
	 */
	public void setOrder(int order) {
		this.depth = order;
	}

	public int getOrder() {
		return this.depth;
	}

	public void setOwner(ISolidObject owner) {
		this.owner = owner;
	}

	public ISolidObject getOwner() {
		return owner;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * lineWidth, opacity, dashIndex, tag, layer, depth, fillType and scale use -1 to mean unset.
	 */
	public void reset() {
		ranges = null;
		label = null;
		lineWidth = -1;
		opacity = -1;
		dashIndex = -1;
		tag = -1;
		layer = -1;
		depth = -1;
		noFill = false;
		noPaint = false;
		noShadow = false;
		noOutline = false;
		fill = null;
		paint = null;
		shadowColor = null;
		outlineColor = null;
		lineStyle = null;
		owner = null;
		fillType = -1;
		scale = -1;
	}

	public AttributeSet2 getFormat() {
		return format;
	}

	public void setFormat(AttributeSet2 attrs) {
		format = attrs;
	}
}
