/*
 * Serializable holder for page geometry values, mostly floats. Each getter returns exactly what
 * its setter last stored; nothing is validated or derived from other fields. A new instance holds
 * zeros and a null matrix.
 */
package app.text.layout3;

import java.io.Serializable;

public class PageLayout implements Serializable {

	public float getLeftMargin() {
		return leftMargin;
	}

	/**
	 * The value is stored as given, with no unit conversion or range check.
	 */
	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}

	public float getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Any int is accepted, including zero or a negative count.
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public float getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(float rightMargin) {
		this.rightMargin = rightMargin;
	}

	public float getBottomMargin() {
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	public float getGapX() {
		return gapX;
	}

	public void setGapX(float gapX) {
		this.gapX = gapX;
	}

	public float getGapY() {
		return gapY;
	}

	public void setGapY(float gapY) {
		this.gapY = gapY;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(float cellWidth) {
		this.cellWidth = cellWidth;
	}

	public float getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(float cellHeight) {
		this.cellHeight = cellHeight;
	}

	public float getStartX() {
		return startX;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public float getStartY() {
		return startY;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	public float getEndX() {
		return endX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public float getEndY() {
		return endY;
	}

	public void setEndY(float endY) {
		this.endY = endY;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getScaleX() {
		return scaleX;
	}

	/**
	 * A new instance has scale 0 on both axes, not 1, until these setters are called.
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * Returns the stored array itself, so changes made through it alter this layout.
	 */
	public float[][] getMatrix() {
		return matrix;
	}

	/**
	 * Keeps the caller's array by reference, so later edits by the caller show up here; null is
	 * accepted.
	 */
	public void setMatrix(float[][] matrix) {
		this.matrix = matrix;
	}

	public float getSkewX() {
		return skewX;
	}

	public void setSkewX(float skewX) {
		this.skewX = skewX;
	}

	public float getSkewY() {
		return skewY;
	}

	public void setSkewY(float skewY) {
		this.skewY = skewY;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getOriginX() {
		return originX;
	}

	public void setOriginX(float originX) {
		this.originX = originX;
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY(float originY) {
		this.originY = originY;
	}

	/**
	 * These fields are touched only by the accessors, so each value changes only through its
	 * setter.
	 */
	private float leftMargin;

	private float topMargin;

	private int columnCount;

	private float rightMargin;

	private float bottomMargin;

	private float gapX;

	private float gapY;

	private float cellWidth;

	private float cellHeight;

	private float startX;

	private float startY;

	private float endX;

	private float endY;

	private float offsetX;

	private float offsetY;

	private float scaleX;

	private float scaleY;

	/**
	 * Serialized along with the other fields. Its shape is not checked, so rows may differ in
	 * length.
	 */
	private float[][] matrix;

	private float skewX;

	private float skewY;

	private float rotation;

	private float originX;

	private float originY;

	private float weight;

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
}
