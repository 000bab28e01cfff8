/*
 * Holds the border settings for a selection: four outer lines, a single inner line, a first and
 * second inner line and two diagonals, each kept as a type, color and width, with type -1 meaning
 * no line. The mode field decides which inner and diagonal slots are live: mode 1 routes inner
 * access to the single inner line, mode 2 opens slots according to the range flags, and mode 3
 * opens both inner lines and both diagonals. Public setters compare the new value with the stored
 * one to raise a matching changed flag, then store it, and the *Modified queries combine that flag
 * with modeChanged and the line's default flag. Line getters build BorderLine objects or hand back
 * the shared default, and getKind and computeKind read them to classify the whole setup as 0 to 4.
 * Many inner and diagonal setters drop writes when the mode or range flags do not allow them, so
 * the mode and those flags must be set before the line values.
 */
package app.chart.style2;

import java.awt.Color;

import app.ui.api.BorderStyleModel;

public class ChartStyle implements BorderStyleModel, Cloneable
{
	/**
	 * Shared line that every line getter returns when its default flag is set, instead of building
	 * one from the stored fields; it has type 0, a mid gray color and width 4.5.
	 */
	public static final BorderLine DEFAULT_STYLE = new BorderLine(0,
			new Color(161, 161, 161), 4.5f);
	/**
	 * -1 after reset; the getters and setters treat 1, 2 and 3 as the modes that open inner and
	 * diagonal slots, while in mode 0 computeKind answers with the shape value.
	 */
	private int mode;
	/**
	 * Set by setMode when the new mode differs from the old one; while true, the *Modified queries
	 * report a change for each line whose default flag is off, even if that line's own changed
	 * flag is false.
	 */
	private boolean modeChanged;
	/**
	 * Initialised here only; reset leaves it alone, so a reset style keeps its enabled state.
	 */
	private boolean enabled = true;
	/**
	 * computeKind returns this directly in mode 0, and a shape of 2 makes it return kind 2 in the
	 * other modes before any line is examined.
	 */
	private int shape;
	/**
	 * Default flags such as this one make the matching line getter return DEFAULT_STYLE ahead of
	 * any other check, and make that line's *Modified queries ignore modeChanged.
	 */
	private boolean bottomDefault;
	private int bottomStyleIndex;
	private boolean shapeChanged;
	/**
	 * Set by setBottomType from the sign of the type; getBottomLine reads bottomType instead, so
	 * the two can differ after setBottomLine or storeBottomType, which leave this flag alone.
	 */
	private boolean bottomPresent;
	private Color bottomColor;
	private boolean bottomColorChanged;
	private boolean bottomTypeChanged;
	private boolean bottomWidthChanged;
	private boolean leftPresent;
	private Color leftColor;
	private boolean leftColorChanged;
	private boolean leftTypeChanged;
	private boolean leftWidthChanged;
	private boolean singleInnerPresent;
	private Color singleInnerColor;
	private boolean singleInnerColorChanged;
	private boolean singleInnerTypeChanged;
	private boolean singleInnerWidthChanged;
	private boolean topPresent;
	private Color topColor;
	private boolean topColorChanged;
	private boolean topTypeChanged;
	private boolean topWidthChanged;
	/**
	 * Outer line types, -1 when the side has no line; isUniformSpan needs all four at 0 or above.
	 */
	private int bottomType;
	private int leftType;
	private int singleInnerType;
	private int topType;
	private int rightType;
	private boolean rightPresent;
	private Color rightColor;
	private boolean rightColorChanged;
	private boolean rightTypeChanged;
	private boolean rightWidthChanged;
	/**
	 * Outer widths, 0 after reset; compared with == by isUniform and isUniformSpan, so widths
	 * differing in the last bit count as different.
	 */
	private float bottomWidth;
	private float leftWidth;
	private float singleInnerWidth;
	private float topWidth;
	private float rightWidth;
	/**
	 * Stored and read only through its own accessor pair; the kind and state logic here does not
	 * consult it.
	 */
	private boolean singleVariant;
	/**
	 * Mode 2 flag that opens the second inner slot alone; computeStateCode maps it to 2, and the
	 * kind methods then compare the second inner line with the left one.
	 */
	private boolean rangeSecondInnerOnly;
	/**
	 * In mode 1 this makes getFirstInnerLine, setFirstInnerLine and setFirstInnerDefault work on
	 * the single inner fields; computeStateCode returns -1 for mode 1 when it is set.
	 */
	private boolean singleHasInner;
	/**
	 * With this set, the kind methods return 2 instead of 1 for a uniform outline of a non-paired
	 * type.
	 */
	private boolean blockGrid;
	private boolean blockFirstInnerOnly;
	private boolean blockSecondInnerOnly;
	/**
	 * When set, both kind methods return 0 before looking at any line.
	 */
	private boolean presetNone;
	private boolean blockBothInner;
	/**
	 * Mode 2 grid flag; in mode 2 it opens the inner presence flags and the diagonal presence and
	 * default flags, but not the stored inner types, colors or widths.
	 */
	private boolean rangeGrid;
	private boolean marked;
	/**
	 * When set, both kind methods return 4, unless presetNone is also set, which they check first.
	 */
	private boolean presetCustom;
	private boolean rangeBothInner;
	private boolean rangeFirstInnerOnly;
	private boolean firstDiagonalDefault;
	private boolean leftDefault;
	private int leftStyleIndex;
	private boolean firstInnerDefault;
	private boolean secondInnerDefault;
	/**
	 * Raised by the set*StyleIndex methods when the index differs from the stored one; reset
	 * clears them, clearLines does not.
	 */
	private boolean bottomStyleIndexChanged;
	private boolean leftStyleIndexChanged;
	private boolean topStyleIndexChanged;
	private boolean rightStyleIndexChanged;
	private boolean secondDiagonalDefault;
	private boolean topDefault;
	private int topStyleIndex;
	/**
	 * Mixed flags are written only in modes 2 and 3, since their setters ignore other modes, and
	 * reset does not clear them.
	 */
	private boolean bottomMixed;
	private boolean firstDiagonalPresent;
	private Color firstDiagonalColor;
	private boolean firstDiagonalColorChanged;
	private boolean firstDiagonalMixed;
	private boolean firstDiagonalTypeChanged;
	private boolean firstDiagonalWidthChanged;
	private boolean leftMixed;
	private boolean firstInnerPresent;
	private Color firstInnerColor;
	private boolean firstInnerColorChanged;
	private boolean firstInnerMixed;
	private boolean firstInnerTypeChanged;
	private boolean firstInnerWidthChanged;
	private boolean secondInnerPresent;
	private Color secondInnerColor;
	private boolean secondInnerColorChanged;
	private boolean secondInnerMixed;
	private boolean secondInnerTypeChanged;
	private boolean secondInnerWidthChanged;
	private boolean secondDiagonalPresent;
	private Color secondDiagonalColor;
	private boolean secondDiagonalColorChanged;
	private boolean secondDiagonalMixed;
	private boolean secondDiagonalTypeChanged;
	private boolean secondDiagonalWidthChanged;
	private boolean topMixed;
	private int firstDiagonalType;
	private int firstInnerType;
	private int secondInnerType;
	private int secondDiagonalType;
	private boolean rightMixed;
	private float firstDiagonalWidth;
	private float firstInnerWidth;
	private float secondInnerWidth;
	private float secondDiagonalWidth;
	/**
	 * Plain flag with an accessor pair; reset clears it and nothing else here reads it.
	 */
	private boolean applied;
	private boolean rightDefault;
	private int rightStyleIndex;

	/**
	 * reset gives the empty state: mode, shape, style indices and types -1, widths 0, colors null
	 * and the changed, present and default flags false.
	 */
	public ChartStyle()
	{
		reset();
	}

	// true when the four outer lines share width and color
	private boolean isUniform()
	{
		// Colors are compared by reference, so two Color objects with equal components do not
		// count as shared; types are not compared, and right after reset, with widths 0 and colors
		// null, the test passes.
		if (leftWidth == topWidth && topWidth == rightWidth && rightWidth == bottomWidth
				&& leftColor == topColor && topColor == rightColor && rightColor == bottomColor)
		{
			return true;
		}
		return false;
	}

	// true when the outer lines form one of the mirrored type pairs or are fully uniform with a non-mirrored type
	private boolean matchesPreset()
	{
		if (isUniform())
		{
			// Each pair puts one type on left and right and its partner on top and bottom, e.g.
			// right 8, top 9, left 8, bottom 9 returns true; these are the same ten values
			// mirrorType swaps.
			if (rightType == 8 && topType == 9 && leftType == 8 && bottomType == 9
					|| rightType == 9 && topType == 8 && leftType == 9 && bottomType == 8
					|| rightType == 11 && topType == 12 && leftType == 11 && bottomType == 12
					|| rightType == 12 && topType == 11 && leftType == 12 && bottomType == 11
					|| rightType == 14 && topType == 15 && leftType == 14 && bottomType == 15
					|| rightType == 15 && topType == 14 && leftType == 15 && bottomType == 14
					|| rightType == 20 && topType == 21 && leftType == 20 && bottomType == 21
					|| rightType == 21 && topType == 20 && leftType == 21 && bottomType == 20
					|| rightType == 22 && topType == 23 && leftType == 22 && bottomType == 23
					|| rightType == 23 && topType == 22 && leftType == 23 && bottomType == 22)
			{
				return true;
			}
			// Without a mirrored pair, all four types must be identical and none of the ten paired
			// values: four sides of type 3 with equal width and the same color object pass, four
			// sides of type 8 fail.
			if (isUniformSpan())
			{
				if (rightType != 8 && rightType != 9 && rightType != 11 && rightType != 12 && rightType != 14
						&& rightType != 15 && rightType != 20 && rightType != 21 && rightType != 22
						&& rightType != 23)
				{
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}

	// true when all four outer lines are set and identical
	private boolean isUniformSpan()
	{
		// A side with type -1 fails here, so an outline missing any side is not a uniform span.
		if (rightType >= 0 && bottomType >= 0 && leftType >= 0 && topType >= 0)
		{
			if (rightType == bottomType && bottomType == leftType && leftType == topType
					&& leftWidth == topWidth && topWidth == rightWidth && rightWidth == bottomWidth
					&& leftColor == topColor && topColor == rightColor && rightColor == bottomColor)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Shallow copy from Object.clone, so the clone shares the Color objects of the original; AWT
	 * colors are immutable, and every other field is a primitive copied by value.
	 */
	@Override
	public Object clone()
	{
		try
		{
			return (ChartStyle) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so this branch is not expected to run; it turns the
			// checked exception into an unchecked error.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Interface view of the mode; currentMode reads the same field.
	 */
	@Override
	public int getMode()
	{
		return currentMode();
	}

	public int currentMode()
	{
		return mode;
	}

	/**
	 * Interface view of the shape; currentShape reads the same field.
	 */
	@Override
	public int getShape()
	{
		return currentShape();
	}

	public int currentShape()
	{
		return shape;
	}

	/**
	 * The default flag wins over the stored type, and a non-default line is rebuilt from the three
	 * bottom fields on each call, so each call yields a new object rather than one held here.
	 */
	public BorderLine getBottomLine()
	{
		if (bottomDefault)
		{
			return DEFAULT_STYLE;
		}
		if (bottomType == -1)
		{
			return null;
		}
		return new BorderLine(bottomType, bottomColor, bottomWidth);
	}

	public Color currentBottomColor()
	{
		return bottomColor;
	}

	@Override
	public int getBottomStyleIndex()
	{
		return currentBottomStyleIndex();
	}

	@Override
	public Color getBottomColor()
	{
		return currentBottomColor();
	}

	@Override
	public int getBottomType()
	{
		return currentBottomType();
	}

	@Override
	public float getBottomWidth()
	{
		return currentBottomWidth();
	}

	public int currentBottomType()
	{
		return bottomType;
	}

	public float currentBottomWidth()
	{
		return bottomWidth;
	}

	public Color currentSingleInnerColor()
	{
		return singleInnerColor;
	}

	public int currentSingleInnerType()
	{
		return singleInnerType;
	}

	public float currentSingleInnerWidth()
	{
		return singleInnerWidth;
	}

	/**
	 * Checks the lines in the order left, top, right, bottom, first inner, second inner, but
	 * returns 0, 2, 1, 3, 4, 5 for them, so with only top and right set the result is 2, with only
	 * right set it is 1, and with no line at all it is -1.
	 */
	@Override
	public int getFirstLineIndex()
	{
		if (getLeftLine() != null)
		{
			return 0;
		}
		if (getTopLine() != null)
		{
			return 2;
		}
		if (getRightLine() != null)
		{
			return 1;
		}
		if (getBottomLine() != null)
		{
			return 3;
		}
		if (getFirstInnerLine() != null)
		{
			return 4;
		}
		if (getSecondInnerLine() != null)
		{
			return 5;
		}
		return -1;
	}

	/**
	 * Classifies the setup as 0 for nothing or 1 to 4 from the flags and the built lines;
	 * presetNone and presetCustom decide first, mode 0 returns the shape as is, and any diagonal
	 * line gives 4. Example: mode 1, shape not 2, four sides of type 3 with equal width and the
	 * same Color object, no inner line and blockGrid off gives 1.
	 */
	public int computeKind()
	{
		if (presetNone)
		{
			return 0;
		}
		if (presetCustom)
		{
			return 4;
		}
		if (mode == 0)
		{
			return shape;
		}
		// Checked before the lines are built, so shape 2 gives 2 even when a diagonal is present.
		if (shape == 2)
		{
			return 2;
		}
		if (getFirstDiagonalLine() == null && getSecondDiagonalLine() == null)
		{
			// With diagonals already excluded, no line of any kind means an empty border and kind
			// 0.
			if (getLeftLine() == null && getTopLine() == null && getRightLine() == null && getBottomLine() == null
					&& getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				return 0;
			}
			// A uniform span with no inner line: a non-paired type gives 1, or 2 when blockGrid is
			// set.
			if (isUniformSpan() && getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				if (rightType != 8 && rightType != 9 && rightType != 11 && rightType != 12 && rightType != 14
						&& rightType != 15 && rightType != 20 && rightType != 21 && rightType != 22
						&& rightType != 23)
				{
					if (isBlockGrid())
					{
						return 2;
					}
					return 1;
				}
				// A uniform span of a paired type, such as 8 on all four sides: modes below 3 give
				// 3, while mode 3 gives 2 when blockGrid or rangeGrid is set and 4 otherwise.
				if (mode < 3)
				{
					return 3;
				}
				if (!isBlockGrid() && !isRangeGrid())
				{
					return 4;
				}
				return 2;
			}
			// Same width and color but differing types: a mirrored pair such as left and right 11
			// with top and bottom 12 gives 1, any other mix gives 4.
			if (isUniform() && getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				if (matchesPreset())
				{
					return 1;
				}
				return 4;
			}
			// With an inner line present, the range and block flags pick which inner line is
			// compared with the left line; when no test below matches, the result falls through to
			// 4.
			if (getFirstInnerLine() != null || getSecondInnerLine() != null)
			{
				if (!rangeSecondInnerOnly && !blockSecondInnerOnly)
				{
					if (!rangeFirstInnerOnly && !blockFirstInnerOnly)
					{
						// Neither single-inner flag set: 2 when the first inner line matches the
						// second and the left line through BorderLine.sameAs over a uniform span.
						if (getFirstInnerLine() != null && getFirstInnerLine().sameAs(getSecondInnerLine())
								&& isUniformSpan() && getFirstInnerLine() != null
								&& getFirstInnerLine().sameAs(getLeftLine()))
						{
							return 2;
						}
						// The literal 0.5 is exact in float, so a firstInnerWidth of 0.5f matches;
						// the color test is by reference against leftColor. Example: both inner
						// lines type 0, width 0.5, sharing leftColor's object, around a mirrored 8
						// and 9 outline gives 3.
						if (firstInnerType == 0 && secondInnerType == 0 && matchesPreset()
								&& getFirstInnerLine() != null && firstInnerWidth == 0.5
								&& firstInnerColor == leftColor)
						{
							return 3;
						}
					}
					else
					{
						// First-inner-only flags: only the first inner line is tested, against the
						// left line.
						if (isUniformSpan() && getFirstInnerLine() != null && getFirstInnerLine().sameAs(getLeftLine()))
						{
							return 2;
						}
						if (firstInnerType == 0 && matchesPreset() && getFirstInnerLine() != null
								&& firstInnerWidth == 0.5 && firstInnerColor == leftColor)
						{
							return 3;
						}
					}
				}
				else
				{
					// Second-inner-only flags: the same two tests, run on the second inner line.
					if (isUniformSpan() && getSecondInnerLine() != null
							&& getSecondInnerLine().sameAs(getLeftLine()))
					{
						return 2;
					}
					if (secondInnerType == 0 && matchesPreset() && getSecondInnerLine() != null
							&& secondInnerWidth == 0.5 && secondInnerColor == leftColor)
					{
						return 3;
					}
				}
			}
			return 4;
		}
		return 4;
	}

	/**
	 * Same classification as computeKind, except that shape is not consulted, mode 0 with any line
	 * gives 1, and a paired-type uniform span gives 3 only below mode 2. With no line at all the
	 * empty test runs before the mode test, so mode 0 can still give 0.
	 */
	@Override
	public int getKind()
	{
		if (presetNone)
		{
			return 0;
		}
		if (presetCustom)
		{
			return 4;
		}
		if (getFirstDiagonalLine() == null && getSecondDiagonalLine() == null)
		{
			if (getLeftLine() == null && getTopLine() == null && getRightLine() == null && getBottomLine() == null
					&& getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				return 0;
			}
			if (mode == 0)
			{
				return 1;
			}
			if (isUniformSpan() && getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				if (rightType != 8 && rightType != 9 && rightType != 11 && rightType != 12 && rightType != 14
						&& rightType != 15 && rightType != 20 && rightType != 21 && rightType != 22
						&& rightType != 23)
				{
					if (isBlockGrid())
					{
						return 2;
					}
					return 1;
				}
				// Here modes 0 and 1 give 3, while mode 2 falls to the grid checks below.
				if (mode < 2)
				{
					return 3;
				}
				if (!isBlockGrid() && !isRangeGrid())
				{
					return 4;
				}
				return 2;
			}
			if (isUniform() && getFirstInnerLine() == null && getSecondInnerLine() == null)
			{
				if (matchesPreset())
				{
					return 1;
				}
				return 4;
			}
			if (getFirstInnerLine() != null || getSecondInnerLine() != null)
			{
				if (!rangeSecondInnerOnly && !blockSecondInnerOnly)
				{
					if (!rangeFirstInnerOnly && !blockFirstInnerOnly)
					{
						if (getFirstInnerLine() != null && getFirstInnerLine().sameAs(getSecondInnerLine())
								&& isUniformSpan() && getFirstInnerLine() != null
								&& getFirstInnerLine().sameAs(getLeftLine()))
						{
							return 2;
						}
						if (firstInnerType == 0 && secondInnerType == 0 && matchesPreset()
								&& getFirstInnerLine() != null && firstInnerWidth == 0.5
								&& firstInnerColor == leftColor)
						{
							return 3;
						}
					}
					else
					{
						if (isUniformSpan() && getFirstInnerLine() != null && getFirstInnerLine().sameAs(getLeftLine()))
						{
							return 2;
						}
						if (firstInnerType == 0 && matchesPreset() && getFirstInnerLine() != null
								&& firstInnerWidth == 0.5 && firstInnerColor == leftColor)
						{
							return 3;
						}
					}
				}
				else
				{
					if (isUniformSpan() && getSecondInnerLine() != null
							&& getSecondInnerLine().sameAs(getLeftLine()))
					{
						return 2;
					}
					if (secondInnerType == 0 && matchesPreset() && getSecondInnerLine() != null
							&& secondInnerWidth == 0.5 && secondInnerColor == leftColor)
					{
						return 3;
					}
				}
			}
			return 4;
		}
		return 4;
	}

	/**
	 * These flag accessors return the fields unchanged; the mode-aware filtering lives in the line
	 * getters and the *Present and *Default queries.
	 */
	public boolean isSingleVariant()
	{
		return singleVariant;
	}

	public boolean isRangeSecondInnerOnly()
	{
		return rangeSecondInnerOnly;
	}

	public boolean isSingleHasInner()
	{
		return singleHasInner;
	}

	public boolean isBlockGrid()
	{
		return blockGrid;
	}

	public boolean isBlockFirstInnerOnly()
	{
		return blockFirstInnerOnly;
	}

	public boolean isBlockSecondInnerOnly()
	{
		return blockSecondInnerOnly;
	}

	public boolean isBlockBothInner()
	{
		return blockBothInner;
	}

	public boolean isRangeGrid()
	{
		return rangeGrid;
	}

	@Override
	public boolean isRangeBothInner()
	{
		return rangeBothInner;
	}

	public boolean isRangeFirstInnerOnly()
	{
		return rangeFirstInnerOnly;
	}

	/**
	 * Built like getBottomLine; the left line is also the one the kind methods compare inner lines
	 * against.
	 */
	public BorderLine getLeftLine()
	{
		if (leftDefault)
		{
			return DEFAULT_STYLE;
		}
		if (leftType == -1)
		{
			return null;
		}
		return new BorderLine(leftType, leftColor, leftWidth);
	}

	public Color currentLeftColor()
	{
		return leftColor;
	}

	/**
	 * The interface getters for the left side delegate to the current* readers, which return the
	 * raw fields with no mode check.
	 */
	@Override
	public int getLeftStyleIndex()
	{
		return currentLeftStyleIndex();
	}

	@Override
	public Color getLeftColor()
	{
		return currentLeftColor();
	}

	@Override
	public int getLeftType()
	{
		return currentLeftType();
	}

	@Override
	public float getLeftWidth()
	{
		return currentLeftWidth();
	}

	/**
	 * The default flag is checked before the mode, so a diagonal marked default is returned even
	 * outside modes 2 and 3; otherwise only those modes expose a diagonal.
	 */
	public BorderLine getFirstDiagonalLine()
	{
		if (firstDiagonalDefault)
		{
			return DEFAULT_STYLE;
		}
		if (mode != 2 && mode != 3)
		{
			return null;
		}
		if (firstDiagonalType == -1)
		{
			return null;
		}
		return new BorderLine(firstDiagonalType, firstDiagonalColor, firstDiagonalWidth);
	}

	/**
	 * The stored color outlives a mode change, but outside modes 2 and 3 this reports null rather
	 * than the stored value.
	 */
	@Override
	public Color getFirstDiagonalColor()
	{
		if (mode == 2)
		{
			return firstDiagonalColor;
		}
		if (mode == 3)
		{
			return firstDiagonalColor;
		}
		return null;
	}

	/**
	 * Outside modes 2 and 3 this returns -1, the no-line type, whatever is stored.
	 */
	@Override
	public int getFirstDiagonalType()
	{
		if (mode == 2)
		{
			return firstDiagonalType;
		}
		if (mode == 3)
		{
			return firstDiagonalType;
		}
		return -1;
	}

	/**
	 * -1.0f marks a width that is not available in the current mode, as distinct from the 0 left
	 * by reset.
	 */
	@Override
	public float getFirstDiagonalWidth()
	{
		if (mode == 2)
		{
			return firstDiagonalWidth;
		}
		if (mode == 3)
		{
			return firstDiagonalWidth;
		}
		return -1.0f;
	}

	public int currentLeftType()
	{
		return leftType;
	}

	public float currentLeftWidth()
	{
		return leftWidth;
	}

	/**
	 * In mode 1 with singleHasInner, the single inner fields stand in for the first inner line.
	 */
	public BorderLine getFirstInnerLine()
	{
		if (firstInnerDefault)
		{
			return DEFAULT_STYLE;
		}
		if (mode == 1 && singleHasInner)
		{
			if (singleInnerType == -1)
			{
				return null;
			}
			return new BorderLine(singleInnerType, singleInnerColor, singleInnerWidth);
		}
		// && binds tighter than ||, so this returns null unless the mode is 3, or the mode is 2
		// with rangeBothInner or rangeFirstInnerOnly; mode 1 without singleHasInner also ends
		// here.
		if (mode != 3 && (mode != 2 || !rangeBothInner && !rangeFirstInnerOnly))
		{
			return null;
		}
		if (firstInnerType == -1)
		{
			return null;
		}
		return new BorderLine(firstInnerType, firstInnerColor, firstInnerWidth);
	}

	/**
	 * Mode 1 gives null here; the single inner color is read through getSingleInnerColor.
	 */
	@Override
	public Color getFirstInnerColor()
	{
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return null;
			}
			return firstInnerColor;
		}
		if (mode == 3)
		{
			return firstInnerColor;
		}
		return null;
	}

	@Override
	public Color getSingleInnerColor()
	{
		return currentSingleInnerColor();
	}

	@Override
	public int getSingleInnerType()
	{
		return currentSingleInnerType();
	}

	@Override
	public float getSingleInnerWidth()
	{
		return currentSingleInnerWidth();
	}

	/**
	 * Unlike the color and width getters, mode 1 answers with the single inner type, whether or
	 * not singleHasInner is set.
	 */
	@Override
	public int getFirstInnerType()
	{
		if (mode == 1)
		{
			return singleInnerType;
		}
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return -1;
			}
			return firstInnerType;
		}
		if (mode == 3)
		{
			return firstInnerType;
		}
		return -1;
	}

	/**
	 * Mode 2 needs rangeFirstInnerOnly or rangeBothInner; mode 1 gives -1.0f here.
	 */
	@Override
	public float getFirstInnerWidth()
	{
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return -1.0f;
			}
			return firstInnerWidth;
		}
		if (mode == 3)
		{
			return firstInnerWidth;
		}
		return -1.0f;
	}

	/**
	 * There is no mode 1 branch: the second inner line exists only in mode 3, or in mode 2 with
	 * rangeBothInner or rangeSecondInnerOnly.
	 */
	public BorderLine getSecondInnerLine()
	{
		if (secondInnerDefault)
		{
			return DEFAULT_STYLE;
		}
		if (mode != 3 && (mode != 2 || !rangeBothInner && !rangeSecondInnerOnly))
		{
			return null;
		}
		if (secondInnerType == -1)
		{
			return null;
		}
		return new BorderLine(secondInnerType, secondInnerColor, secondInnerWidth);
	}

	/**
	 * The second inner getters open in mode 2 only with rangeSecondInnerOnly or rangeBothInner,
	 * and in mode 3 without a flag check.
	 */
	@Override
	public Color getSecondInnerColor()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return null;
			}
			return secondInnerColor;
		}
		if (mode == 3)
		{
			return secondInnerColor;
		}
		return null;
	}

	@Override
	public int getSecondInnerType()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return -1;
			}
			return secondInnerType;
		}
		if (mode == 3)
		{
			return secondInnerType;
		}
		return -1;
	}

	@Override
	public float getSecondInnerWidth()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return -1.0f;
			}
			return secondInnerWidth;
		}
		if (mode == 3)
		{
			return secondInnerWidth;
		}
		return -1.0f;
	}

	/**
	 * Style indices are -1 after reset or clearLines until a set*StyleIndex or store*StyleIndex
	 * call.
	 */
	public int currentBottomStyleIndex()
	{
		return bottomStyleIndex;
	}

	public int currentLeftStyleIndex()
	{
		return leftStyleIndex;
	}

	public int currentTopStyleIndex()
	{
		return topStyleIndex;
	}

	public int currentRightStyleIndex()
	{
		return rightStyleIndex;
	}

	/**
	 * Built like the other sides: default first, -1 type as no line, otherwise a new line from the
	 * top fields.
	 */
	public BorderLine getTopLine()
	{
		if (topDefault)
		{
			return DEFAULT_STYLE;
		}
		if (topType == -1)
		{
			return null;
		}
		return new BorderLine(topType, topColor, topWidth);
	}

	public Color currentTopColor()
	{
		return topColor;
	}

	@Override
	public int getTopStyleIndex()
	{
		return currentTopStyleIndex();
	}

	@Override
	public Color getTopColor()
	{
		return currentTopColor();
	}

	@Override
	public int getTopType()
	{
		return currentTopType();
	}

	@Override
	public float getTopWidth()
	{
		return currentTopWidth();
	}

	/**
	 * Same gates as getFirstDiagonalLine, applied to the second diagonal's fields.
	 */
	public BorderLine getSecondDiagonalLine()
	{
		if (secondDiagonalDefault)
		{
			return DEFAULT_STYLE;
		}
		if (mode != 2 && mode != 3)
		{
			return null;
		}
		if (secondDiagonalType == -1)
		{
			return null;
		}
		return new BorderLine(secondDiagonalType, secondDiagonalColor, secondDiagonalWidth);
	}

	/**
	 * Outside modes 2 and 3 the second diagonal getters report null, -1 or -1.0f.
	 */
	@Override
	public Color getSecondDiagonalColor()
	{
		if (mode == 2)
		{
			return secondDiagonalColor;
		}
		if (mode == 3)
		{
			return secondDiagonalColor;
		}
		return null;
	}

	@Override
	public int getSecondDiagonalType()
	{
		if (mode == 2)
		{
			return secondDiagonalType;
		}
		if (mode == 3)
		{
			return secondDiagonalType;
		}
		return -1;
	}

	@Override
	public float getSecondDiagonalWidth()
	{
		if (mode == 2)
		{
			return secondDiagonalWidth;
		}
		if (mode == 3)
		{
			return secondDiagonalWidth;
		}
		return -1.0f;
	}

	public int currentTopType()
	{
		return topType;
	}

	public float currentTopWidth()
	{
		return topWidth;
	}

	/**
	 * Encodes the variant of the current mode: mode 1 gives -1 with an inner line and 0 without,
	 * modes 2 and 3 give 1 to 4 from their range or block flags, and any other mode gives 0. The
	 * flags are tested in the order grid, second-only, first-only, both, so with rangeGrid and
	 * rangeBothInner both set mode 2 yields 1.
	 */
	public int computeStateCode()
	{
		if (mode == 1)
		{
			if (singleHasInner)
			{
				return -1;
			}
			return 0;
		}
		if (mode == 2)
		{
			if (rangeGrid)
			{
				return 1;
			}
			if (rangeSecondInnerOnly)
			{
				return 2;
			}
			if (rangeFirstInnerOnly)
			{
				return 3;
			}
			if (rangeBothInner)
			{
				return 4;
			}
			return 0;
		}
		if (mode == 3)
		{
			if (blockGrid)
			{
				return 1;
			}
			if (blockSecondInnerOnly)
			{
				return 2;
			}
			if (blockFirstInnerOnly)
			{
				return 3;
			}
			if (blockBothInner)
			{
				return 4;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Built like the other sides from the right fields.
	 */
	public BorderLine getRightLine()
	{
		if (rightDefault)
		{
			return DEFAULT_STYLE;
		}
		if (rightType == -1)
		{
			return null;
		}
		return new BorderLine(rightType, rightColor, rightWidth);
	}

	public Color currentRightColor()
	{
		return rightColor;
	}

	@Override
	public int getRightStyleIndex()
	{
		return currentRightStyleIndex();
	}

	@Override
	public Color getRightColor()
	{
		return currentRightColor();
	}

	@Override
	public int getRightType()
	{
		return currentRightType();
	}

	@Override
	public float getRightWidth()
	{
		return currentRightWidth();
	}

	public int currentRightType()
	{
		return rightType;
	}

	public float currentRightWidth()
	{
		return rightWidth;
	}

	public boolean isModeChanged()
	{
		return modeChanged;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isShapeChanged()
	{
		return shapeChanged;
	}

	public boolean isBottomPresent()
	{
		return bottomPresent;
	}

	/**
	 * A side counts as modified when its own flag is set, or when the mode changed and the side is
	 * not default; e.g. after setMode moves from 1 to 2, each non-default outer side reports
	 * modified with no edit of its own.
	 */
	public boolean isBottomColorModified()
	{
		if (!bottomColorChanged && (!modeChanged || bottomDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isBottomDefault()
	{
		return bottomDefault;
	}

	public boolean isBottomMixed()
	{
		return bottomMixed;
	}

	/**
	 * Same rule as the color query, applied to the type flag.
	 */
	public boolean isBottomTypeModified()
	{
		if (!bottomTypeChanged && (!modeChanged || bottomDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Same rule again for the width flag.
	 */
	public boolean isBottomWidthModified()
	{
		if (!bottomWidthChanged && (!modeChanged || bottomDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * The single inner line has no default flag, so a mode change alone marks it modified.
	 */
	public boolean isSingleInnerColorModified()
	{
		if (!singleInnerColorChanged && !modeChanged)
		{
			return false;
		}
		return true;
	}

	public boolean isSingleInnerTypeModified()
	{
		if (!singleInnerTypeChanged && !modeChanged)
		{
			return false;
		}
		return true;
	}

	public boolean isSingleInnerWidthModified()
	{
		if (!singleInnerWidthChanged && !modeChanged)
		{
			return false;
		}
		return true;
	}

	public boolean isLeftPresent()
	{
		return leftPresent;
	}

	/**
	 * The left side follows the same changed-or-mode-changed rule as the bottom.
	 */
	public boolean isLeftColorModified()
	{
		if (!leftColorChanged && (!modeChanged || leftDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * In mode 2 the four range checks return the same field, so any one range flag exposes it;
	 * other modes still require a range flag, and block flags alone give false.
	 */
	public boolean isFirstDiagonalPresent()
	{
		if (mode == 2)
		{
			if (rangeBothInner)
			{
				return firstDiagonalPresent;
			}
			if (rangeSecondInnerOnly)
			{
				return firstDiagonalPresent;
			}
			if (rangeFirstInnerOnly)
			{
				return firstDiagonalPresent;
			}
			if (rangeGrid)
			{
				return firstDiagonalPresent;
			}
			return false;
		}
		if (!rangeBothInner && !rangeSecondInnerOnly && !rangeFirstInnerOnly && !rangeGrid)
		{
			return false;
		}
		return firstDiagonalPresent;
	}

	/**
	 * Both branches apply the same test, so the mode does not affect the answer.
	 */
	public boolean isFirstDiagonalColorModified()
	{
		if (mode == 2)
		{
			if (!firstDiagonalColorChanged && (!modeChanged || firstDiagonalDefault))
			{
				return false;
			}
			return true;
		}
		if (!firstDiagonalColorChanged && (!modeChanged || firstDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Reports false unless a range flag is set, in any mode; with one set it returns the stored
	 * default flag.
	 */
	public boolean isFirstDiagonalDefault()
	{
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
			{
				return false;
			}
			return firstDiagonalDefault;
		}
		if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
		{
			return false;
		}
		return firstDiagonalDefault;
	}

	/**
	 * Returns the stored flag in every mode.
	 */
	public boolean isFirstDiagonalMixed()
	{
		if (mode == 2)
		{
			return firstDiagonalMixed;
		}
		return firstDiagonalMixed;
	}

	public boolean isFirstDiagonalTypeModified()
	{
		if (mode == 2)
		{
			if (!firstDiagonalTypeChanged && (!modeChanged || firstDiagonalDefault))
			{
				return false;
			}
			return true;
		}
		if (!firstDiagonalTypeChanged && (!modeChanged || firstDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Same rule without a mode branch: own flag, or a mode change while the diagonal is not
	 * default.
	 */
	public boolean isFirstDiagonalWidthModified()
	{
		if (!firstDiagonalWidthChanged && (!modeChanged || firstDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isLeftDefault()
	{
		return leftDefault;
	}

	public boolean isLeftMixed()
	{
		return leftMixed;
	}

	/**
	 * Left type and width follow the same rule as its color.
	 */
	public boolean isLeftTypeModified()
	{
		if (!leftTypeChanged && (!modeChanged || leftDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isLeftWidthModified()
	{
		if (!leftWidthChanged && (!modeChanged || leftDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Mode 1 reads the single inner flag; modes 2 and 3 read the first inner flag behind different
	 * sets of range flags, mode 3 also accepting rangeSecondInnerOnly; any other mode gives false.
	 */
	public boolean isInnerPresent()
	{
		if (mode == 1)
		{
			return singleInnerPresent;
		}
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeFirstInnerOnly && !rangeGrid)
			{
				return false;
			}
			return firstInnerPresent;
		}
		if (mode == 3)
		{
			if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
			{
				return false;
			}
			return firstInnerPresent;
		}
		return false;
	}

	/**
	 * In mode 2 the first inner slot must be open through rangeFirstInnerOnly or rangeBothInner
	 * before the usual changed-or-mode-changed test applies; other modes go straight to that test.
	 */
	public boolean isFirstInnerColorModified()
	{
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!firstInnerColorChanged && (!modeChanged || firstInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!firstInnerColorChanged && (!modeChanged || firstInnerDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Mode 2 accepts rangeGrid besides the two first-inner flags. Elsewhere the condition groups
	 * as mode 1 with singleHasInner, or any range flag, before the stored flag is returned.
	 */
	public boolean isFirstInnerDefault()
	{
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeFirstInnerOnly && !rangeGrid)
			{
				return false;
			}
			return firstInnerDefault;
		}
		if (mode == 1 && singleHasInner || rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly
				|| rangeGrid)
		{
			return firstInnerDefault;
		}
		return false;
	}

	public boolean isFirstInnerMixed()
	{
		return firstInnerMixed;
	}

	/**
	 * Same mode 2 gate as the color query, then the usual rule on the type flag.
	 */
	public boolean isFirstInnerTypeModified()
	{
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!firstInnerTypeChanged && (!modeChanged || firstInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!firstInnerTypeChanged && (!modeChanged || firstInnerDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Same gate and rule for the width flag.
	 */
	public boolean isFirstInnerWidthModified()
	{
		if (mode == 2)
		{
			if (!rangeFirstInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!firstInnerWidthChanged && (!modeChanged || firstInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!firstInnerWidthChanged && (!modeChanged || firstInnerDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Mode 2 opens this with rangeBothInner, rangeSecondInnerOnly or rangeGrid; mode 3 with any
	 * range flag; mode 1 and the rest give false.
	 */
	public boolean isSecondInnerPresent()
	{
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeSecondInnerOnly && !rangeGrid)
			{
				return false;
			}
			return secondInnerPresent;
		}
		if (mode == 3)
		{
			if (!rangeBothInner && !rangeSecondInnerOnly && !rangeFirstInnerOnly && !rangeGrid)
			{
				return false;
			}
			return secondInnerPresent;
		}
		return false;
	}

	/**
	 * Mirrors the first inner query, gated in mode 2 by rangeSecondInnerOnly or rangeBothInner.
	 */
	public boolean isSecondInnerColorModified()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!secondInnerColorChanged && (!modeChanged || secondInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!secondInnerColorChanged && (!modeChanged || secondInnerDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Reports false unless a range flag is set; in mode 2 rangeFirstInnerOnly alone does not open
	 * it.
	 */
	public boolean isSecondInnerDefault()
	{
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeSecondInnerOnly && !rangeGrid)
			{
				return false;
			}
			return secondInnerDefault;
		}
		if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
		{
			return false;
		}
		return secondInnerDefault;
	}

	public boolean isSecondInnerMixed()
	{
		return secondInnerMixed;
	}

	public boolean isSecondInnerTypeModified()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!secondInnerTypeChanged && (!modeChanged || secondInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!secondInnerTypeChanged && (!modeChanged || secondInnerDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isSecondInnerWidthModified()
	{
		if (mode == 2)
		{
			if (!rangeSecondInnerOnly && !rangeBothInner)
			{
				return false;
			}
			if (!secondInnerWidthChanged && (!modeChanged || secondInnerDefault))
			{
				return false;
			}
			return true;
		}
		if (!secondInnerWidthChanged && (!modeChanged || secondInnerDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isBottomStyleIndexChanged()
	{
		return bottomStyleIndexChanged;
	}

	public boolean isLeftStyleIndexChanged()
	{
		return leftStyleIndexChanged;
	}

	public boolean isTopStyleIndexChanged()
	{
		return topStyleIndexChanged;
	}

	public boolean isRightStyleIndexChanged()
	{
		return rightStyleIndexChanged;
	}

	public boolean isPresetNone()
	{
		return presetNone;
	}

	public boolean isTopPresent()
	{
		return topPresent;
	}

	public boolean isTopColorModified()
	{
		if (!topColorChanged && (!modeChanged || topDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Same gates as isFirstDiagonalPresent, applied to the second diagonal's flag.
	 */
	public boolean isSecondDiagonalPresent()
	{
		if (mode == 2)
		{
			if (rangeBothInner)
			{
				return secondDiagonalPresent;
			}
			if (rangeSecondInnerOnly)
			{
				return secondDiagonalPresent;
			}
			if (rangeFirstInnerOnly)
			{
				return secondDiagonalPresent;
			}
			if (rangeGrid)
			{
				return secondDiagonalPresent;
			}
			return false;
		}
		if (!rangeBothInner && !rangeSecondInnerOnly && !rangeFirstInnerOnly && !rangeGrid)
		{
			return false;
		}
		return secondDiagonalPresent;
	}

	/**
	 * No mode branch: own flag, or a mode change while the diagonal is not default.
	 */
	public boolean isSecondDiagonalColorModified()
	{
		if (!secondDiagonalColorChanged && (!modeChanged || secondDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isSecondDiagonalDefault()
	{
		if (mode == 2)
		{
			if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
			{
				return false;
			}
			return secondDiagonalDefault;
		}
		if (!rangeBothInner && !rangeFirstInnerOnly && !rangeSecondInnerOnly && !rangeGrid)
		{
			return false;
		}
		return secondDiagonalDefault;
	}

	public boolean isSecondDiagonalMixed()
	{
		if (mode == 2)
		{
			return secondDiagonalMixed;
		}
		return secondDiagonalMixed;
	}

	/**
	 * Both branches apply the same test, so the mode does not affect the answer.
	 */
	public boolean isSecondDiagonalTypeModified()
	{
		if (mode == 2)
		{
			if (!secondDiagonalTypeChanged && (!modeChanged || secondDiagonalDefault))
			{
				return false;
			}
			return true;
		}
		if (!secondDiagonalTypeChanged && (!modeChanged || secondDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isSecondDiagonalWidthModified()
	{
		if (!secondDiagonalWidthChanged && (!modeChanged || secondDiagonalDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isTopDefault()
	{
		return topDefault;
	}

	public boolean isTopMixed()
	{
		return topMixed;
	}

	public boolean isTopTypeModified()
	{
		if (!topTypeChanged && (!modeChanged || topDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns the raw flag, without the modeChanged rule that the other sides' width queries
	 * apply; isTopChanged reads it.
	 */
	public boolean isTopWidthChanged()
	{
		return topWidthChanged;
	}

	public boolean isMarked()
	{
		return marked;
	}

	public boolean isPresetCustom()
	{
		return presetCustom;
	}

	public boolean isApplied()
	{
		return applied;
	}

	public boolean isRightPresent()
	{
		return rightPresent;
	}

	/**
	 * The right side follows the same changed-or-mode-changed rule as the other outer sides.
	 */
	public boolean isRightColorModified()
	{
		if (!rightColorChanged && (!modeChanged || rightDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isRightDefault()
	{
		return rightDefault;
	}

	public boolean isRightMixed()
	{
		return rightMixed;
	}

	public boolean isRightTypeModified()
	{
		if (!rightTypeChanged && (!modeChanged || rightDefault))
		{
			return false;
		}
		return true;
	}

	public boolean isRightWidthModified()
	{
		if (!rightWidthChanged && (!modeChanged || rightDefault))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns to the empty state the constructor starts from; enabled and the Mixed flags are left
	 * as they are.
	 */
	public void reset()
	{
		// -1 is the no-line value the getters test for, so after this every line reads as absent
		// unless its default flag is later set.
		mode = -1;
		shape = -1;
		rightStyleIndex = -1;
		leftStyleIndex = -1;
		bottomStyleIndex = -1;
		topStyleIndex = -1;
		leftType = -1;
		topType = -1;
		rightType = -1;
		bottomType = -1;
		singleInnerType = -1;
		firstInnerType = -1;
		secondInnerType = -1;
		firstDiagonalType = -1;
		secondDiagonalType = -1;
		leftWidth = 0.0f;
		topWidth = 0.0f;
		rightWidth = 0.0f;
		bottomWidth = 0.0f;
		singleInnerWidth = 0.0f;
		firstInnerWidth = 0.0f;
		secondInnerWidth = 0.0f;
		firstDiagonalWidth = 0.0f;
		secondDiagonalWidth = 0.0f;
		leftColor = null;
		rightColor = null;
		bottomColor = null;
		topColor = null;
		singleInnerColor = null;
		firstInnerColor = null;
		secondInnerColor = null;
		firstDiagonalColor = null;
		secondDiagonalColor = null;
		rightPresent = false;
		leftPresent = false;
		topPresent = false;
		bottomPresent = false;
		singleInnerPresent = false;
		firstInnerPresent = false;
		secondInnerPresent = false;
		firstDiagonalPresent = false;
		secondDiagonalPresent = false;
		shapeChanged = false;
		modeChanged = false;
		bottomTypeChanged = false;
		bottomColorChanged = false;
		bottomWidthChanged = false;
		leftTypeChanged = false;
		leftColorChanged = false;
		leftWidthChanged = false;
		topTypeChanged = false;
		topColorChanged = false;
		topWidthChanged = false;
		rightTypeChanged = false;
		rightColorChanged = false;
		rightWidthChanged = false;
		singleInnerTypeChanged = false;
		singleInnerColorChanged = false;
		singleInnerWidthChanged = false;
		firstInnerTypeChanged = false;
		firstInnerColorChanged = false;
		firstInnerWidthChanged = false;
		secondInnerTypeChanged = false;
		secondInnerColorChanged = false;
		secondInnerWidthChanged = false;
		firstDiagonalTypeChanged = false;
		firstDiagonalColorChanged = false;
		firstDiagonalWidthChanged = false;
		secondDiagonalTypeChanged = false;
		secondDiagonalColorChanged = false;
		secondDiagonalWidthChanged = false;
		leftDefault = false;
		rightDefault = false;
		topDefault = false;
		bottomDefault = false;
		firstInnerDefault = false;
		secondInnerDefault = false;
		firstDiagonalDefault = false;
		secondDiagonalDefault = false;
		bottomStyleIndexChanged = false;
		leftStyleIndexChanged = false;
		topStyleIndexChanged = false;
		rightStyleIndexChanged = false;
		rangeBothInner = false;
		rangeGrid = false;
		singleVariant = false;
		rangeSecondInnerOnly = false;
		rangeFirstInnerOnly = false;
		blockSecondInnerOnly = false;
		blockFirstInnerOnly = false;
		blockGrid = false;
		blockBothInner = false;
		singleHasInner = false;
		marked = false;
		presetCustom = false;
		presetNone = false;
		applied = false;
	}

	/**
	 * Writes the fields directly rather than through the setters, so the mode gates of the
	 * diagonal setters do not apply; the right side gets its width flag, the other three outer
	 * sides and both diagonals their type flags.
	 */
	public void markStylesChanged()
	{
		rightWidthChanged = true;
		leftTypeChanged = true;
		topTypeChanged = true;
		bottomTypeChanged = true;
		firstDiagonalTypeChanged = true;
		secondDiagonalTypeChanged = true;
	}

	/**
	 * Empties each line's type, color, width and style index but leaves mode, presence, default
	 * and Mixed flags untouched, so isLeftPresent can still answer true afterwards.
	 */
	@Override
	public void clearLines()
	{
		rightStyleIndex = -1;
		leftStyleIndex = -1;
		bottomStyleIndex = -1;
		topStyleIndex = -1;
		leftType = -1;
		topType = -1;
		rightType = -1;
		bottomType = -1;
		singleInnerType = -1;
		firstInnerType = -1;
		secondInnerType = -1;
		firstDiagonalType = -1;
		secondDiagonalType = -1;
		leftWidth = 0.0f;
		topWidth = 0.0f;
		rightWidth = 0.0f;
		bottomWidth = 0.0f;
		singleInnerWidth = 0.0f;
		firstInnerWidth = 0.0f;
		secondInnerWidth = 0.0f;
		firstDiagonalWidth = 0.0f;
		secondDiagonalWidth = 0.0f;
		leftColor = null;
		rightColor = null;
		bottomColor = null;
		topColor = null;
		singleInnerColor = null;
		firstInnerColor = null;
		secondInnerColor = null;
		firstDiagonalColor = null;
		secondDiagonalColor = null;
		// The outer type flags are raised after clearing so the *TypeModified queries report the
		// removal.
		setRightTypeChanged(true);
		setTopTypeChanged(true);
		setLeftTypeChanged(true);
		setBottomTypeChanged(true);
	}

	/**
	 * The comparison must run before storeMode; storing first would compare the new mode with
	 * itself and record no change.
	 */
	@Override
	public void setMode(int mode)
	{
		setModeChanged(this.mode != mode);
		storeMode(mode);
	}

	/**
	 * Presence flags are cleared directly, then each line is nulled through its setter; null only
	 * sets the type to -1, keeping colors and widths, and the inner and diagonal setters act only
	 * where the current mode allows, e.g. in mode 1 the diagonal types stay as they were.
	 */
	public void clearPresence()
	{
		rightPresent = false;
		leftPresent = false;
		topPresent = false;
		bottomPresent = false;
		singleInnerPresent = false;
		firstInnerPresent = false;
		secondInnerPresent = false;
		firstDiagonalPresent = false;
		secondDiagonalPresent = false;
		setRightLine(null);
		setLeftLine(null);
		setTopLine(null);
		setBottomLine(null);
		setFirstInnerLine(null);
		setSecondInnerLine(null);
		setFirstDiagonalLine(null);
		setSecondDiagonalLine(null);
	}

	public void setModeChanged(boolean modeChanged)
	{
		this.modeChanged = modeChanged;
	}

	public void storeMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Same compare-then-store order as setMode, so shapeChanged reflects the old shape.
	 */
	@Override
	public void setShape(int shape)
	{
		setShapeChanged(this.shape != shape);
		storeShape(shape);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void storeShape(int shape)
	{
		this.shape = shape;
	}

	public void setShapeChanged(boolean shapeChanged)
	{
		this.shapeChanged = shapeChanged;
	}

	/**
	 * Copies all three values from a line, but for null only marks the type -1 and keeps the old
	 * color and width; it touches no changed or presence flag.
	 */
	public void setBottomLine(BorderLine line)
	{
		if (line == null)
		{
			bottomType = -1;
		}
		else
		{
			bottomType = line.getType();
			bottomColor = line.getColor();
			bottomWidth = line.getWidth();
		}
	}

	public void storeBottomColor(Color bottomColor)
	{
		this.bottomColor = bottomColor;
	}

	public void setBottomColorChanged(boolean bottomColorChanged)
	{
		this.bottomColorChanged = bottomColorChanged;
	}

	/**
	 * The comparison runs before the store so the changed flag reflects the old index.
	 */
	@Override
	public void setBottomStyleIndex(int index)
	{
		setBottomStyleIndexChanged(bottomStyleIndex != index);
		storeBottomStyleIndex(index);
	}

	public void setBottomPresent(boolean bottomPresent)
	{
		this.bottomPresent = bottomPresent;
	}

	/**
	 * Compares by reference, so passing a new Color object with the same components still counts
	 * as a change.
	 */
	@Override
	public void setBottomColor(Color color)
	{
		setBottomColorChanged(bottomColor != color);
		storeBottomColor(color);
	}

	/**
	 * Presence follows the new type: 0 or above marks the side present, -1 clears it.
	 */
	@Override
	public void setBottomType(int type)
	{
		setBottomTypeChanged(bottomType != type);
		storeBottomType(type);
		setBottomPresent(type >= 0);
	}

	@Override
	public void setBottomWidth(float width)
	{
		setBottomWidthChanged(bottomWidth != width);
		storeBottomWidth(width);
	}

	public void setBottomDefault(boolean bottomDefault)
	{
		this.bottomDefault = bottomDefault;
	}

	/**
	 * Ignored outside modes 2 and 3, so the mode must be set first.
	 */
	public void setBottomMixed(boolean bottomMixed)
	{
		if (mode == 3 || mode == 2)
		{
			this.bottomMixed = bottomMixed;
		}
	}

	public void setBottomTypeChanged(boolean bottomTypeChanged)
	{
		this.bottomTypeChanged = bottomTypeChanged;
	}

	public void storeBottomType(int bottomType)
	{
		this.bottomType = bottomType;
	}

	public void storeBottomWidth(float bottomWidth)
	{
		this.bottomWidth = bottomWidth;
	}

	public void setBottomWidthChanged(boolean bottomWidthChanged)
	{
		this.bottomWidthChanged = bottomWidthChanged;
	}

	public void storeSingleInnerColor(Color singleInnerColor)
	{
		this.singleInnerColor = singleInnerColor;
	}

	public void setSingleInnerColorChanged(boolean singleInnerColorChanged)
	{
		this.singleInnerColorChanged = singleInnerColorChanged;
	}

	public void setSingleInnerTypeChanged(boolean singleInnerTypeChanged)
	{
		this.singleInnerTypeChanged = singleInnerTypeChanged;
	}

	public void setSingleInnerWidthChanged(boolean singleInnerWidthChanged)
	{
		this.singleInnerWidthChanged = singleInnerWidthChanged;
	}

	public void storeSingleInnerType(int singleInnerType)
	{
		this.singleInnerType = singleInnerType;
	}

	public void storeSingleInnerWidth(float singleInnerWidth)
	{
		this.singleInnerWidth = singleInnerWidth;
	}

	public void setSingleVariant(boolean singleVariant)
	{
		this.singleVariant = singleVariant;
	}

	public void setRangeSecondInnerOnly(boolean value)
	{
		rangeSecondInnerOnly = value;
	}

	public void setSingleHasInner(boolean value)
	{
		singleHasInner = value;
	}

	public void setBlockGrid(boolean value)
	{
		blockGrid = value;
	}

	public void setBlockFirstInnerOnly(boolean value)
	{
		blockFirstInnerOnly = value;
	}

	public void setBlockSecondInnerOnly(boolean value)
	{
		blockSecondInnerOnly = value;
	}

	public void setBlockBothInner(boolean blockBothInner)
	{
		this.blockBothInner = blockBothInner;
	}

	public void setRangeGrid(boolean value)
	{
		rangeGrid = value;
	}

	@Override
	public void setRangeBothInner(boolean rangeBothInner)
	{
		this.rangeBothInner = rangeBothInner;
	}

	public void setRangeFirstInnerOnly(boolean rangeFirstInnerOnly)
	{
		this.rangeFirstInnerOnly = rangeFirstInnerOnly;
	}

	/**
	 * Same contract as setBottomLine: null only resets the type, and no flag is touched.
	 */
	public void setLeftLine(BorderLine line)
	{
		if (line == null)
		{
			leftType = -1;
		}
		else
		{
			leftType = line.getType();
			leftColor = line.getColor();
			leftWidth = line.getWidth();
		}
	}

	public void storeLeftColor(Color leftColor)
	{
		this.leftColor = leftColor;
	}

	public void setLeftColorChanged(boolean leftColorChanged)
	{
		this.leftColorChanged = leftColorChanged;
	}

	@Override
	public void setLeftStyleIndex(int index)
	{
		setLeftStyleIndexChanged(leftStyleIndex != index);
		storeLeftStyleIndex(index);
	}

	public void setLeftPresent(boolean leftPresent)
	{
		this.leftPresent = leftPresent;
	}

	@Override
	public void setLeftColor(Color color)
	{
		setLeftColorChanged(leftColor != color);
		storeLeftColor(color);
	}

	/**
	 * Changed flag, store, then presence from the sign of the type, as for the bottom side.
	 */
	@Override
	public void setLeftType(int type)
	{
		setLeftTypeChanged(leftType != type);
		storeLeftType(type);
		setLeftPresent(type >= 0);
	}

	@Override
	public void setLeftWidth(float width)
	{
		setLeftWidthChanged(leftWidth != width);
		storeLeftWidth(width);
	}

	/**
	 * Does nothing outside modes 2 and 3, so a diagonal set before the mode is lost.
	 */
	public void setFirstDiagonalLine(BorderLine line)
	{
		if (mode == 2 || mode == 3)
		{
			if (line == null)
			{
				firstDiagonalType = -1;
			}
			else
			{
				firstDiagonalType = line.getType();
				firstDiagonalColor = line.getColor();
				firstDiagonalWidth = line.getWidth();
			}
		}
	}

	/**
	 * Both branches store the same field; writes in other modes are dropped.
	 */
	@Override
	public void storeFirstDiagonalColor(Color firstDiagonalColor)
	{
		if (mode == 2)
		{
			this.firstDiagonalColor = firstDiagonalColor;
		}
		else if (mode == 3)
		{
			this.firstDiagonalColor = firstDiagonalColor;
		}
	}

	public void setFirstDiagonalColorChanged(boolean firstDiagonalColorChanged)
	{
		if (mode == 2)
		{
			this.firstDiagonalColorChanged = firstDiagonalColorChanged;
		}
		else if (mode == 3)
		{
			this.firstDiagonalColorChanged = firstDiagonalColorChanged;
		}
	}

	/**
	 * Presence is stored only in mode 2 or 3 with a range flag set; block flags alone leave it
	 * untouched.
	 */
	public void setFirstDiagonalPresent(boolean firstDiagonalPresent)
	{
		if (mode == 2)
		{
			if (rangeBothInner)
			{
				this.firstDiagonalPresent = firstDiagonalPresent;
			}
			else if (rangeSecondInnerOnly)
			{
				this.firstDiagonalPresent = firstDiagonalPresent;
			}
			else if (rangeFirstInnerOnly)
			{
				this.firstDiagonalPresent = firstDiagonalPresent;
			}
			else if (rangeGrid)
			{
				this.firstDiagonalPresent = firstDiagonalPresent;
			}
		}
		if (mode == 3 && (rangeBothInner || rangeSecondInnerOnly || rangeFirstInnerOnly || rangeGrid))
		{
			this.firstDiagonalPresent = firstDiagonalPresent;
		}
	}

	/**
	 * Uses the same gate as setFirstDiagonalPresent: mode 2 or 3 with any range flag.
	 */
	public void setFirstDiagonalDefault(boolean firstDiagonalDefault)
	{
		if (mode == 2)
		{
			if (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid)
			{
				this.firstDiagonalDefault = firstDiagonalDefault;
			}
		}
		else if (mode == 3 && (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid))
		{
			this.firstDiagonalDefault = firstDiagonalDefault;
		}
	}

	public void setFirstDiagonalMixed(boolean firstDiagonalMixed)
	{
		if (mode == 2)
		{
			this.firstDiagonalMixed = firstDiagonalMixed;
		}
		if (mode == 3)
		{
			this.firstDiagonalMixed = firstDiagonalMixed;
		}
	}

	/**
	 * The type is stored in modes 2 and 3 and presence is then requested; presence sticks only if
	 * a range flag is set, so in mode 3 with only blockGrid the type changes but the presence flag
	 * does not.
	 */
	@Override
	public void storeFirstDiagonalType(int firstDiagonalType)
	{
		if (mode == 2 || mode == 3)
		{
			this.firstDiagonalType = firstDiagonalType;
			setFirstDiagonalPresent(true);
		}
	}

	public void setFirstDiagonalTypeChanged(boolean firstDiagonalTypeChanged)
	{
		if (mode == 2)
		{
			this.firstDiagonalTypeChanged = firstDiagonalTypeChanged;
		}
		else if (mode == 3)
		{
			this.firstDiagonalTypeChanged = firstDiagonalTypeChanged;
		}
	}

	@Override
	public void storeFirstDiagonalWidth(float firstDiagonalWidth)
	{
		if (mode == 2)
		{
			this.firstDiagonalWidth = firstDiagonalWidth;
		}
		else if (mode == 3)
		{
			this.firstDiagonalWidth = firstDiagonalWidth;
		}
	}

	public void setFirstDiagonalWidthChanged(boolean firstDiagonalWidthChanged)
	{
		if (mode == 2)
		{
			this.firstDiagonalWidthChanged = firstDiagonalWidthChanged;
		}
		else if (mode == 3)
		{
			this.firstDiagonalWidthChanged = firstDiagonalWidthChanged;
		}
	}

	public void setLeftDefault(boolean leftDefault)
	{
		this.leftDefault = leftDefault;
	}

	public void setLeftMixed(boolean value)
	{
		if (mode == 3 || mode == 2)
		{
			leftMixed = value;
		}
	}

	public void storeLeftType(int leftType)
	{
		this.leftType = leftType;
	}

	public void setLeftTypeChanged(boolean leftTypeChanged)
	{
		this.leftTypeChanged = leftTypeChanged;
	}

	public void storeLeftWidth(float leftWidth)
	{
		this.leftWidth = leftWidth;
	}

	public void setLeftWidthChanged(boolean leftWidthChanged)
	{
		this.leftWidthChanged = leftWidthChanged;
	}

	/**
	 * The two ifs are independent: the first writes the single inner fields in mode 1 with
	 * singleHasInner, the second writes the first inner fields in mode 3, or in mode 2 with
	 * rangeBothInner or rangeFirstInnerOnly. A null line only resets the type.
	 */
	public void setFirstInnerLine(BorderLine line)
	{
		if (mode == 1 && singleHasInner)
		{
			if (line == null)
			{
				singleInnerType = -1;
			}
			else
			{
				singleInnerType = line.getType();
				singleInnerColor = line.getColor();
				singleInnerWidth = line.getWidth();
			}
		}
		if (mode == 3 || mode == 2 && (rangeBothInner || rangeFirstInnerOnly))
		{
			if (line == null)
			{
				firstInnerType = -1;
			}
			else
			{
				firstInnerType = line.getType();
				firstInnerColor = line.getColor();
				firstInnerWidth = line.getWidth();
			}
		}
	}

	/**
	 * Mode 2 drops the color unless a first-inner range flag is set; mode 3 stores it
	 * unconditionally.
	 */
	@Override
	public void storeFirstInnerColor(Color firstInnerColor)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerColor = firstInnerColor;
			}
		}
		else if (mode == 3)
		{
			this.firstInnerColor = firstInnerColor;
		}
	}

	public void setFirstInnerColorChanged(boolean firstInnerColorChanged)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerColorChanged = firstInnerColorChanged;
			}
		}
		else if (mode == 3)
		{
			this.firstInnerColorChanged = firstInnerColorChanged;
		}
	}

	// mode 1 keeps its own inner line flag, modes 2 and 3 share the first inner one
	public void setInnerPresent(boolean present)
	{
		if (mode == 1)
		{
			this.singleInnerPresent = present;
		}
		// In mode 2 rangeGrid also opens this flag, although storeFirstInnerType does not store a
		// type under rangeGrid alone.
		if (mode == 2 && (rangeBothInner || rangeFirstInnerOnly || rangeGrid))
		{
			firstInnerPresent = present;
		}
		if (mode == 3 && (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid))
		{
			firstInnerPresent = present;
		}
	}

	@Override
	public void setSingleInnerColor(Color color)
	{
		setSingleInnerColorChanged(singleInnerColor != color);
		storeSingleInnerColor(color);
	}

	@Override
	public void setSingleInnerType(int type)
	{
		setSingleInnerTypeChanged(singleInnerType != type);
		storeSingleInnerType(type);
		// Presence goes through setInnerPresent, so it lands on the single inner flag only in mode
		// 1, and on the first inner flag in modes 2 and 3 when their range flags allow.
		setInnerPresent(type >= 0);
	}

	@Override
	public void setSingleInnerWidth(float width)
	{
		setSingleInnerWidthChanged(singleInnerWidth != width);
		storeSingleInnerWidth(width);
	}

	/**
	 * Mode 1 needs singleHasInner, mode 2 one of the two first-inner range flags, mode 3 any range
	 * flag; in any other case the call is ignored.
	 */
	public void setFirstInnerDefault(boolean firstInnerDefault)
	{
		if (mode == 1 && singleHasInner)
		{
			this.firstInnerDefault = firstInnerDefault;
		}
		else if (mode == 2)
		{
			if (rangeBothInner || rangeFirstInnerOnly)
			{
				this.firstInnerDefault = firstInnerDefault;
			}
		}
		else if (mode == 3 && (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid))
		{
			this.firstInnerDefault = firstInnerDefault;
		}
	}

	/**
	 * Ignored outside modes 2 and 3.
	 */
	public void setFirstInnerMixed(boolean firstInnerMixed)
	{
		if (mode == 3 || mode == 2)
		{
			this.firstInnerMixed = firstInnerMixed;
		}
	}

	/**
	 * Requests presence whenever a type is stored, -1 included; setFirstInnerType then overrides
	 * that from the sign of the type.
	 */
	@Override
	public void storeFirstInnerType(int firstInnerType)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerType = firstInnerType;
				setInnerPresent(true);
			}
		}
		else if (mode == 3)
		{
			this.firstInnerType = firstInnerType;
			setInnerPresent(true);
		}
	}

	public void setFirstInnerTypeChanged(boolean firstInnerTypeChanged)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerTypeChanged = firstInnerTypeChanged;
			}
		}
		else if (mode == 3)
		{
			this.firstInnerTypeChanged = firstInnerTypeChanged;
		}
	}

	@Override
	public void storeFirstInnerWidth(float firstInnerWidth)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerWidth = firstInnerWidth;
			}
		}
		else if (mode == 3)
		{
			this.firstInnerWidth = firstInnerWidth;
		}
	}

	public void setFirstInnerWidthChanged(boolean firstInnerWidthChanged)
	{
		if (mode == 2)
		{
			if (rangeFirstInnerOnly || rangeBothInner)
			{
				this.firstInnerWidthChanged = firstInnerWidthChanged;
			}
		}
		else if (mode == 3)
		{
			this.firstInnerWidthChanged = firstInnerWidthChanged;
		}
	}

	/**
	 * Writes only in mode 3, or in mode 2 with rangeBothInner or rangeSecondInnerOnly; null only
	 * resets the type.
	 */
	public void setSecondInnerLine(BorderLine line)
	{
		if (mode == 3 || mode == 2 && (rangeBothInner || rangeSecondInnerOnly))
		{
			if (line == null)
			{
				secondInnerType = -1;
			}
			else
			{
				secondInnerType = line.getType();
				secondInnerColor = line.getColor();
				secondInnerWidth = line.getWidth();
			}
		}
	}

	@Override
	public void setFirstInnerColor(Color color)
	{
		setFirstInnerColorChanged(firstInnerColor != color);
		storeFirstInnerColor(color);
	}

	/**
	 * Changed flag first, then store, then presence from the sign: setting -1 leaves the slot
	 * absent even though storeFirstInnerType requested presence.
	 */
	@Override
	public void setFirstInnerType(int type)
	{
		setFirstInnerTypeChanged(firstInnerType != type);
		storeFirstInnerType(type);
		setInnerPresent(type >= 0);
	}

	@Override
	public void setFirstInnerWidth(float width)
	{
		setFirstInnerWidthChanged(firstInnerWidth != width);
		storeFirstInnerWidth(width);
	}

	@Override
	public void setSecondInnerColor(Color color)
	{
		setSecondInnerColorChanged(secondInnerColor != color);
		storeSecondInnerColor(color);
	}

	/**
	 * Same order as setFirstInnerType, with presence going to the second inner flag through its
	 * own mode gate.
	 */
	@Override
	public void setSecondInnerType(int type)
	{
		setSecondInnerTypeChanged(secondInnerType != type);
		storeSecondInnerType(type);
		setSecondInnerPresent(type >= 0);
	}

	@Override
	public void setSecondInnerWidth(float width)
	{
		setSecondInnerWidthChanged(secondInnerWidth != width);
		storeSecondInnerWidth(width);
	}

	/**
	 * Mode 2 drops the color unless a second-inner range flag is set.
	 */
	@Override
	public void storeSecondInnerColor(Color secondInnerColor)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerColor = secondInnerColor;
			}
		}
		else if (mode == 3)
		{
			this.secondInnerColor = secondInnerColor;
		}
	}

	public void setSecondInnerColorChanged(boolean secondInnerColorChanged)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerColorChanged = secondInnerColorChanged;
			}
		}
		else if (mode == 3)
		{
			this.secondInnerColorChanged = secondInnerColorChanged;
		}
	}

	/**
	 * Mode 2 opens it with rangeBothInner, rangeSecondInnerOnly or rangeGrid; mode 3 with any
	 * range flag; mode 1 leaves it untouched.
	 */
	public void setSecondInnerPresent(boolean secondInnerPresent)
	{
		if (mode == 2 && (rangeBothInner || rangeSecondInnerOnly || rangeGrid))
		{
			this.secondInnerPresent = secondInnerPresent;
		}
		if (mode == 3 && (rangeBothInner || rangeSecondInnerOnly || rangeFirstInnerOnly || rangeGrid))
		{
			this.secondInnerPresent = secondInnerPresent;
		}
	}

	/**
	 * Mode 2 needs rangeBothInner or rangeSecondInnerOnly, mode 3 any range flag; other modes
	 * ignore the call.
	 */
	public void setSecondInnerDefault(boolean secondInnerDefault)
	{
		if (mode == 2)
		{
			if (rangeBothInner || rangeSecondInnerOnly)
			{
				this.secondInnerDefault = secondInnerDefault;
			}
		}
		else if (mode == 3 && (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid))
		{
			this.secondInnerDefault = secondInnerDefault;
		}
	}

	public void setSecondInnerMixed(boolean secondInnerMixed)
	{
		if (mode == 3 || mode == 2)
		{
			this.secondInnerMixed = secondInnerMixed;
		}
	}

	/**
	 * Like storeFirstInnerType, presence is requested for any stored type and corrected afterwards
	 * by setSecondInnerType.
	 */
	@Override
	public void storeSecondInnerType(int secondInnerType)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerType = secondInnerType;
				setSecondInnerPresent(true);
			}
		}
		else if (mode == 3)
		{
			this.secondInnerType = secondInnerType;
			setSecondInnerPresent(true);
		}
	}

	public void setSecondInnerTypeChanged(boolean secondInnerTypeChanged)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerTypeChanged = secondInnerTypeChanged;
			}
		}
		else if (mode == 3)
		{
			this.secondInnerTypeChanged = secondInnerTypeChanged;
		}
	}

	@Override
	public void storeSecondInnerWidth(float secondInnerWidth)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerWidth = secondInnerWidth;
			}
		}
		else if (mode == 3)
		{
			this.secondInnerWidth = secondInnerWidth;
		}
	}

	public void setSecondInnerWidthChanged(boolean secondInnerWidthChanged)
	{
		if (mode == 2)
		{
			if (rangeSecondInnerOnly || rangeBothInner)
			{
				this.secondInnerWidthChanged = secondInnerWidthChanged;
			}
		}
		else if (mode == 3)
		{
			this.secondInnerWidthChanged = secondInnerWidthChanged;
		}
	}

	public void storeBottomStyleIndex(int bottomStyleIndex)
	{
		this.bottomStyleIndex = bottomStyleIndex;
	}

	public void setBottomStyleIndexChanged(boolean value)
	{
		bottomStyleIndexChanged = value;
	}

	public void storeLeftStyleIndex(int leftStyleIndex)
	{
		this.leftStyleIndex = leftStyleIndex;
	}

	public void setLeftStyleIndexChanged(boolean leftStyleIndexChanged)
	{
		this.leftStyleIndexChanged = leftStyleIndexChanged;
	}

	public void storeTopStyleIndex(int topStyleIndex)
	{
		this.topStyleIndex = topStyleIndex;
	}

	public void setTopStyleIndexChanged(boolean topStyleIndexChanged)
	{
		this.topStyleIndexChanged = topStyleIndexChanged;
	}

	public void storeRightStyleIndex(int rightStyleIndex)
	{
		this.rightStyleIndex = rightStyleIndex;
	}

	public void setRightStyleIndexChanged(boolean rightStyleIndexChanged)
	{
		this.rightStyleIndexChanged = rightStyleIndexChanged;
	}

	public void setPresetNone(boolean value)
	{
		presetNone = value;
	}

	/**
	 * Same contract as the other side setters: null only resets the type, and no flag is touched.
	 */
	public void setTopLine(BorderLine line)
	{
		if (line == null)
		{
			topType = -1;
		}
		else
		{
			topType = line.getType();
			topColor = line.getColor();
			topWidth = line.getWidth();
		}
	}

	public void storeTopColor(Color topColor)
	{
		this.topColor = topColor;
	}

	public void setTopColorChanged(boolean topColorChanged)
	{
		this.topColorChanged = topColorChanged;
	}

	@Override
	public void setTopStyleIndex(int index)
	{
		setTopStyleIndexChanged(topStyleIndex != index);
		storeTopStyleIndex(index);
	}

	public void setTopPresent(boolean topPresent)
	{
		this.topPresent = topPresent;
	}

	@Override
	public void setTopColor(Color color)
	{
		setTopColorChanged(topColor != color);
		storeTopColor(color);
	}

	/**
	 * Changed flag, store, then presence from the sign of the type.
	 */
	@Override
	public void setTopType(int type)
	{
		setTopTypeChanged(topType != type);
		storeTopType(type);
		setTopPresent(type >= 0);
	}

	@Override
	public void setTopWidth(float width)
	{
		setTopWidthChanged(topWidth != width);
		storeTopWidth(width);
	}

	/**
	 * Does nothing outside modes 2 and 3; null only resets the type.
	 */
	public void setSecondDiagonalLine(BorderLine line)
	{
		if (mode == 2 || mode == 3)
		{
			if (line == null)
			{
				secondDiagonalType = -1;
			}
			else
			{
				secondDiagonalType = line.getType();
				secondDiagonalColor = line.getColor();
				secondDiagonalWidth = line.getWidth();
			}
		}
	}

	@Override
	public void storeSecondDiagonalColor(Color secondDiagonalColor)
	{
		if (mode == 2)
		{
			this.secondDiagonalColor = secondDiagonalColor;
		}
		else if (mode == 3)
		{
			this.secondDiagonalColor = secondDiagonalColor;
		}
	}

	public void setSecondDiagonalColorChanged(boolean secondDiagonalColorChanged)
	{
		if (mode == 2)
		{
			this.secondDiagonalColorChanged = secondDiagonalColorChanged;
		}
		else if (mode == 3)
		{
			this.secondDiagonalColorChanged = secondDiagonalColorChanged;
		}
	}

	public void setSecondDiagonalPresent(boolean secondDiagonalPresent)
	{
		if (mode == 2)
		{
			if (rangeBothInner)
			{
				this.secondDiagonalPresent = secondDiagonalPresent;
			}
			else if (rangeSecondInnerOnly)
			{
				this.secondDiagonalPresent = secondDiagonalPresent;
			}
			else if (rangeFirstInnerOnly)
			{
				this.secondDiagonalPresent = secondDiagonalPresent;
			}
			else if (rangeGrid)
			{
				this.secondDiagonalPresent = secondDiagonalPresent;
			}
		}
		if (mode == 3 && (rangeBothInner || rangeSecondInnerOnly || rangeFirstInnerOnly || rangeGrid))
		{
			this.secondDiagonalPresent = secondDiagonalPresent;
		}
	}

	public void setSecondDiagonalDefault(boolean secondDiagonalDefault)
	{
		if (mode == 2)
		{
			if (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid)
			{
				this.secondDiagonalDefault = secondDiagonalDefault;
			}
		}
		else if (mode == 3 && (rangeBothInner || rangeFirstInnerOnly || rangeSecondInnerOnly || rangeGrid))
		{
			this.secondDiagonalDefault = secondDiagonalDefault;
		}
	}

	public void setSecondDiagonalMixed(boolean secondDiagonalMixed)
	{
		if (mode == 2)
		{
			this.secondDiagonalMixed = secondDiagonalMixed;
		}
		if (mode == 3)
		{
			this.secondDiagonalMixed = secondDiagonalMixed;
		}
	}

	/**
	 * Stored only in modes 2 and 3, with presence requested under the range-flag gate of
	 * setSecondDiagonalPresent.
	 */
	@Override
	public void storeSecondDiagonalType(int secondDiagonalType)
	{
		if (mode == 2 || mode == 3)
		{
			this.secondDiagonalType = secondDiagonalType;
			setSecondDiagonalPresent(true);
		}
	}

	public void setSecondDiagonalTypeChanged(boolean secondDiagonalTypeChanged)
	{
		if (mode == 2)
		{
			this.secondDiagonalTypeChanged = secondDiagonalTypeChanged;
		}
		else if (mode == 3)
		{
			this.secondDiagonalTypeChanged = secondDiagonalTypeChanged;
		}
	}

	@Override
	public void storeSecondDiagonalWidth(float secondDiagonalWidth)
	{
		if (mode == 2)
		{
			this.secondDiagonalWidth = secondDiagonalWidth;
		}
		else if (mode == 3)
		{
			this.secondDiagonalWidth = secondDiagonalWidth;
		}
	}

	public void setSecondDiagonalWidthChanged(boolean secondDiagonalWidthChanged)
	{
		if (mode == 2)
		{
			this.secondDiagonalWidthChanged = secondDiagonalWidthChanged;
		}
		else if (mode == 3)
		{
			this.secondDiagonalWidthChanged = secondDiagonalWidthChanged;
		}
	}

	public void setTopDefault(boolean topDefault)
	{
		this.topDefault = topDefault;
	}

	public void setTopMixed(boolean topMixed)
	{
		if (mode == 3 || mode == 2)
		{
			this.topMixed = topMixed;
		}
	}

	public void storeTopType(int topType)
	{
		this.topType = topType;
	}

	public void setTopTypeChanged(boolean topTypeChanged)
	{
		this.topTypeChanged = topTypeChanged;
	}

	public void storeTopWidth(float topWidth)
	{
		this.topWidth = topWidth;
	}

	public void setTopWidthChanged(boolean topWidthChanged)
	{
		this.topWidthChanged = topWidthChanged;
	}

	public void setMarked(boolean value)
	{
		marked = value;
	}

	public void setPresetCustom(boolean value)
	{
		presetCustom = value;
	}

	public void setApplied(boolean applied)
	{
		this.applied = applied;
	}

	/**
	 * Same contract as the other side setters.
	 */
	public void setRightLine(BorderLine line)
	{
		if (line == null)
		{
			rightType = -1;
		}
		else
		{
			rightType = line.getType();
			rightColor = line.getColor();
			rightWidth = line.getWidth();
		}
	}

	public void storeRightColor(Color rightColor)
	{
		this.rightColor = rightColor;
	}

	public void setRightColorChanged(boolean rightColorChanged)
	{
		this.rightColorChanged = rightColorChanged;
	}

	@Override
	public void setRightStyleIndex(int index)
	{
		setRightStyleIndexChanged(rightStyleIndex != index);
		storeRightStyleIndex(index);
	}

	public void setRightPresent(boolean rightPresent)
	{
		this.rightPresent = rightPresent;
	}

	@Override
	public void setRightColor(Color color)
	{
		setRightColorChanged(rightColor != color);
		storeRightColor(color);
	}

	/**
	 * Changed flag, store, then presence from the sign of the type.
	 */
	@Override
	public void setRightType(int type)
	{
		setRightTypeChanged(rightType != type);
		storeRightType(type);
		setRightPresent(type >= 0);
	}

	@Override
	public void setRightWidth(float width)
	{
		setRightWidthChanged(rightWidth != width);
		storeRightWidth(width);
	}

	public void setRightDefault(boolean rightDefault)
	{
		this.rightDefault = rightDefault;
	}

	public void setRightMixed(boolean rightMixed)
	{
		if (mode == 3 || mode == 2)
		{
			this.rightMixed = rightMixed;
		}
	}

	public void storeRightType(int rightType)
	{
		this.rightType = rightType;
	}

	public void setRightTypeChanged(boolean rightTypeChanged)
	{
		this.rightTypeChanged = rightTypeChanged;
	}

	public void storeRightWidth(float rightWidth)
	{
		this.rightWidth = rightWidth;
	}

	public void setRightWidthChanged(boolean rightWidthChanged)
	{
		this.rightWidthChanged = rightWidthChanged;
	}

	// The names the border dialogs, the cell selection and the macro objects use.

	/** True when the type, color or width of the top line changed. */
	public boolean isTopChanged()
	{
		// The width part reads the raw isTopWidthChanged flag, while type and color use the
		// modeChanged rule.
		return isTopTypeModified() || isTopColorModified() || isTopWidthChanged();
	}

	/**
	 * Any of the three bottom queries being true is enough, each with its own modeChanged rule.
	 */
	public boolean isBottomChanged()
	{
		return isBottomTypeModified() || isBottomColorModified() || isBottomWidthModified();
	}

	public boolean isLeftChanged()
	{
		return isLeftTypeModified() || isLeftColorModified() || isLeftWidthModified();
	}

	public boolean isRightChanged()
	{
		return isRightTypeModified() || isRightColorModified() || isRightWidthModified();
	}

	/**
	 * "Down" maps to the first diagonal: the changed flag is computed against the current color,
	 * then the color is stored, and both steps do nothing outside modes 2 and 3.
	 */
	public void setDiagonalDownColor(Color color)
	{
		setFirstDiagonalColorChanged(firstDiagonalColor != color);
		storeFirstDiagonalColor(color);
	}

	public void setDiagonalDownWidth(float width)
	{
		setFirstDiagonalWidthChanged(firstDiagonalWidth != width);
		storeFirstDiagonalWidth(width);
	}

	/**
	 * Unlike the outer and inner type setters, presence is not derived from the sign here;
	 * storeFirstDiagonalType requests presence for any stored type, -1 included.
	 */
	public void setDiagonalDownStyle(int type)
	{
		setFirstDiagonalTypeChanged(firstDiagonalType != type);
		storeFirstDiagonalType(type);
	}

	public boolean isDiagonalDownChanged()
	{
		return isFirstDiagonalTypeModified() || isFirstDiagonalColorModified() || isFirstDiagonalWidthModified();
	}

	/**
	 * "Up" maps to the second diagonal, with the same compare-then-store order and mode gate.
	 */
	public void setDiagonalUpColor(Color color)
	{
		setSecondDiagonalColorChanged(secondDiagonalColor != color);
		storeSecondDiagonalColor(color);
	}

	public void setDiagonalUpWidth(float width)
	{
		setSecondDiagonalWidthChanged(secondDiagonalWidth != width);
		storeSecondDiagonalWidth(width);
	}

	/**
	 * As with the down style, presence is requested for any stored type rather than derived from
	 * its sign.
	 */
	public void setDiagonalUpStyle(int type)
	{
		setSecondDiagonalTypeChanged(secondDiagonalType != type);
		storeSecondDiagonalType(type);
	}

	public boolean isDiagonalUpChanged()
	{
		return isSecondDiagonalTypeModified() || isSecondDiagonalColorModified() || isSecondDiagonalWidthModified();
	}

	// in modes 1 and 2 a line type is swapped with its mirrored counterpart
	public static int mirrorType(int mode, int type)
	{
		// Other modes, mode 3 included, keep the type; e.g. mirrorType(1, 11) is 12, mirrorType(3,
		// 11) is 11, and applying it twice returns the input.
		if (mode != 1 && mode != 2)
		{
			return type;
		}
		switch (type)
		{
			case 8:
				return 9;
			case 9:
				return 8;
			case 11:
				return 12;
			case 12:
				return 11;
			case 14:
				return 15;
			case 15:
				return 14;
			case 20:
				return 21;
			case 21:
				return 20;
			case 22:
				return 23;
			case 23:
				return 22;
			default:
				return type;
		}
	}
}
