/*
 * Declares read and write access to every line of a border, each held as a Color, an int type and
 * a float width, with mode, shape, kind and the first line index as plain ints. The interface
 * holds no state, so which method writes which stored value, and whether a store method and a set
 * method of the same line share one, rests on the implementation.
 */
package app.ui.api;

import java.awt.Color;

/**
 * The line settings of a border: the four outer lines, the inner lines and the two diagonals, each
 * with a type (-1 when absent), a color and a width, plus the mode and shape they are read in.
 */
public interface BorderStyleModel {
	int getMode();

	int getShape();

	/**
	 * Only the four outer lines carry a style index besides their type; the inner lines and the
	 * diagonals have none.
	 */
	int getBottomStyleIndex();

	Color getBottomColor();

	int getBottomType();

	float getBottomWidth();

	int getFirstLineIndex();

	int getKind();

	boolean isRangeBothInner();

	int getLeftStyleIndex();

	Color getLeftColor();

	int getLeftType();

	float getLeftWidth();

	Color getFirstDiagonalColor();

	int getFirstDiagonalType();

	float getFirstDiagonalWidth();

	Color getFirstInnerColor();

	/**
	 * The single inner line has its own color, type and width, read apart from the first and
	 * second inner lines.
	 */
	Color getSingleInnerColor();

	int getSingleInnerType();

	float getSingleInnerWidth();

	int getFirstInnerType();

	float getFirstInnerWidth();

	Color getSecondInnerColor();

	int getSecondInnerType();

	float getSecondInnerWidth();

	int getTopStyleIndex();

	Color getTopColor();

	int getTopType();

	float getTopWidth();

	Color getSecondDiagonalColor();

	int getSecondDiagonalType();

	float getSecondDiagonalWidth();

	int getRightStyleIndex();

	Color getRightColor();

	int getRightType();

	float getRightWidth();

	/**
	 * Takes no arguments; which lines it clears is left to the implementation.
	 */
	void clearLines();

	void setMode(int mode);

	void setShape(int shape);

	void setBottomStyleIndex(int index);

	void setBottomColor(Color color);

	void setBottomType(int type);

	void setBottomWidth(float width);

	void setRangeBothInner(boolean rangeBothInner);

	void setLeftStyleIndex(int index);

	void setLeftColor(Color color);

	void setLeftType(int type);

	void setLeftWidth(float width);

	/**
	 * Store methods take the same value kinds the matching getters return: Color, an int type and
	 * a float width.
	 */
	void storeFirstDiagonalColor(Color firstDiagonalColor);

	void storeFirstDiagonalType(int firstDiagonalType);

	void storeFirstDiagonalWidth(float firstDiagonalWidth);

	/**
	 * Diagonal setters name their lines down and up, while the getters and store methods name them
	 * first and second.
	 */
	void setDiagonalDownColor(Color color);

	void setDiagonalDownWidth(float width);

	void setDiagonalDownStyle(int type);

	void storeFirstInnerColor(Color firstInnerColor);

	void setSingleInnerColor(Color color);

	void setSingleInnerType(int type);

	void setSingleInnerWidth(float width);

	void storeFirstInnerType(int firstInnerType);

	void storeFirstInnerWidth(float firstInnerWidth);

	void setFirstInnerColor(Color color);

	void setFirstInnerType(int type);

	void setFirstInnerWidth(float width);

	void setSecondInnerColor(Color color);

	void setSecondInnerType(int type);

	void setSecondInnerWidth(float width);

	void storeSecondInnerColor(Color secondInnerColor);

	void storeSecondInnerType(int secondInnerType);

	void storeSecondInnerWidth(float secondInnerWidth);

	void setTopStyleIndex(int index);

	void setTopColor(Color color);

	void setTopType(int type);

	void setTopWidth(float width);

	void storeSecondDiagonalColor(Color secondDiagonalColor);

	void storeSecondDiagonalType(int secondDiagonalType);

	void storeSecondDiagonalWidth(float secondDiagonalWidth);

	void setDiagonalUpColor(Color color);

	void setDiagonalUpWidth(float width);

	void setDiagonalUpStyle(int type);

	void setRightStyleIndex(int index);

	void setRightColor(Color color);

	void setRightType(int type);

	void setRightWidth(float width);
}
