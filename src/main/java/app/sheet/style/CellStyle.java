/*
 * Extends the base cell style with a pattern value and a color scheme for each of six sides (top,
 * bottom, left, right and two diagonals), plus flag, shadow and order values. Each side is guarded
 * by its inherited defined flag. The reset methods clear a side's inherited color index, width and
 * color together with its pattern and scheme. The copy, merge and apply methods move all five
 * values of a side as one unit, and only when the source side is defined. They differ in which
 * side wins: copyFrom and the apply methods let a defined source side overwrite, while mergeFrom
 * fills only sides this style has not defined yet.
 */
package app.sheet.style;

import app.chart.style2.ChartStyle;
import app.format2.CellStyle2;
import app.props.ColorScheme;

/**
 * Cell style with a pattern value and a color scheme for each side, plus flag and shadow values.
 * <p>
 * 单元格样式，为每条边附加样式值和颜色方案，并带有标志值和阴影值。
 */
public class CellStyle extends CellStyle2 {
    // Pattern value for each side (-1 = unset).
    // 每条边的样式值（-1 表示未设置）。
    public int topPattern = -1, bottomPattern = -1, leftPattern = -1,
            rightPattern = -1, diagonalDownPattern = -1, diagonalUpPattern = -1;
    // Color scheme for each side.
    // 每条边的颜色方案。
    public ColorScheme topImage, bottomImage, leftImage, rightImage,
            diagonalDownImage, diagonalUpImage;

    /** Whether flagValue is set. */
    public boolean hasFlag;
    /** Flag value. */
    public int flagValue;

    /** Whether shadowValue is set. */
    public boolean hasShadow;
    /** Shadow value. */
    public int shadowValue;

    /** Whether orderValue is set. */
    public boolean hasOrderValue;
    /** Order value, stored under key 19 of the style record. */
    public int orderValue;

    /**
     * Hands the sheet object straight to the base constructor. The added fields start at their
     * declared defaults: pattern -1, null schemes and every has-flag false.
     */
    public CellStyle(Object targetSheet) {
        super(targetSheet);
    }

    /**
     * Runs the base clear first and then resetAll, so the per-side pattern and scheme are cleared
     * along with the base state.
     */
    @Override
    public void clear() {
        super.clear();
        resetAll();
    }

    /**
     * Resets all six sides through the overridable per-side methods, then zeroes mask, and returns
     * this instance so calls can be chained.
     */
    @Override
    public CellStyle2 resetAll() {
        resetTop();
        resetBottom();
        resetLeft();
        resetRight();
        resetDiagonalDown();
        resetDiagonalUp();
        // mask is cleared unconditionally, even though each per-side reset above does nothing for
        // a side that is not defined.
        mask = 0;
        return this;
    }

    /**
     * Acts only when the top side is defined; for an undefined side its fields are left as they
     * are. On reset the side returns to its unset values: color index -1, width 0, no color,
     * pattern -1 and no scheme.
     */
    @Override
    public void resetTop() {
        if (topDefined) {
            topDefined = false;
            topColorIndex = -1;
            topWidth = 0.0f;
            topColor = null;
            topPattern = -1;
            topImage = null;
        }
    }

    /**
     * Same reset rule as resetTop, applied to the bottom side.
     */
    @Override
    public void resetBottom() {
        if (bottomDefined) {
            bottomDefined = false;
            bottomColorIndex = -1;
            bottomWidth = 0.0f;
            bottomColor = null;
            bottomPattern = -1;
            bottomImage = null;
        }
    }

    /**
     * Same reset rule as resetTop, applied to the left side.
     */
    @Override
    public void resetLeft() {
        if (leftDefined) {
            leftDefined = false;
            leftColorIndex = -1;
            leftWidth = 0.0f;
            leftColor = null;
            leftPattern = -1;
            leftImage = null;
        }
    }

    /**
     * Same reset rule as resetTop, applied to the right side.
     */
    @Override
    public void resetRight() {
        if (rightDefined) {
            rightDefined = false;
            rightColorIndex = -1;
            rightWidth = 0.0f;
            rightColor = null;
            rightPattern = -1;
            rightImage = null;
        }
    }

    /**
     * Same reset rule as resetTop, applied to the diagonal-down side.
     */
    @Override
    public void resetDiagonalDown() {
        if (diagonalDownDefined) {
            diagonalDownDefined = false;
            diagonalDownColorIndex = -1;
            diagonalDownWidth = 0.0f;
            diagonalDownColor = null;
            diagonalDownPattern = -1;
            diagonalDownImage = null;
        }
    }

    /**
     * Same reset rule as resetTop, applied to the diagonal-up side.
     */
    @Override
    public void resetDiagonalUp() {
        if (diagonalUpDefined) {
            diagonalUpDefined = false;
            diagonalUpColorIndex = -1;
            diagonalUpWidth = 0.0f;
            diagonalUpColor = null;
            diagonalUpPattern = -1;
            diagonalUpImage = null;
        }
    }

    /**
     * A null source is ignored here rather than passed on to the base method.
     */
    @Override
    public void applyChartStyle(ChartStyle source) {
        if (source == null) {
            return;
        }
        super.applyChartStyle(source);
    }

    @Override
    public ChartStyle getChartStyle() {
        return super.getChartStyle();
    }

    /**
     * Runs the base copyFrom first, so base fields follow the source. It then fills side values
     * only where this style's side is undefined and the source's side is defined, so a side
     * already defined here keeps its values. For example, if this style defines top and the source
     * defines top and left, only left is taken from the source. A source that is not a CellStyle
     * contributes base fields only.
     */
    @Override
    public void mergeFrom(CellStyle2 source) {
        super.copyFrom(source);
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle) source;
            if (!topDefined && typed.topDefined) {
                topDefined = true;
                topColorIndex = typed.topColorIndex;
                topWidth = typed.topWidth;
                topColor = typed.topColor;
                topPattern = typed.topPattern;
                topImage = typed.topImage;
            }
            if (!bottomDefined && typed.bottomDefined) {
                bottomDefined = true;
                bottomColorIndex = typed.bottomColorIndex;
                bottomWidth = typed.bottomWidth;
                bottomColor = typed.bottomColor;
                bottomPattern = typed.bottomPattern;
                bottomImage = typed.bottomImage;
            }
            if (!leftDefined && typed.leftDefined) {
                leftDefined = true;
                leftColorIndex = typed.leftColorIndex;
                leftWidth = typed.leftWidth;
                leftColor = typed.leftColor;
                leftPattern = typed.leftPattern;
                leftImage = typed.leftImage;
            }
            if (!rightDefined && typed.rightDefined) {
                rightDefined = true;
                rightColorIndex = typed.rightColorIndex;
                rightWidth = typed.rightWidth;
                rightColor = typed.rightColor;
                rightPattern = typed.rightPattern;
                rightImage = typed.rightImage;
            }
            if (!diagonalDownDefined && typed.diagonalDownDefined) {
                diagonalDownDefined = true;
                diagonalDownColorIndex = typed.diagonalDownColorIndex;
                diagonalDownWidth = typed.diagonalDownWidth;
                diagonalDownColor = typed.diagonalDownColor;
                diagonalDownPattern = typed.diagonalDownPattern;
                diagonalDownImage = typed.diagonalDownImage;
            }
            if (!diagonalUpDefined && typed.diagonalUpDefined) {
                diagonalUpDefined = true;
                diagonalUpColorIndex = typed.diagonalUpColorIndex;
                diagonalUpWidth = typed.diagonalUpWidth;
                diagonalUpColor = typed.diagonalUpColor;
                diagonalUpPattern = typed.diagonalUpPattern;
                diagonalUpImage = typed.diagonalUpImage;
            }
        }
    }

    /**
     * Null is ignored. After the base copy, every side the source defines overwrites this style's
     * side as a whole. Sides the source leaves undefined are not cleared: copying onto a style
     * with a defined right side keeps that right side when the source has none. The scheme is
     * assigned by reference.
     */
    @Override
    public void copyFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        super.copyFrom(source);
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle) source;
            if (typed.topDefined) {
                topDefined = true;
                topColorIndex = typed.topColorIndex;
                topWidth = typed.topWidth;
                topColor = typed.topColor;
                topPattern = typed.topPattern;
                topImage = typed.topImage;
            }
            if (typed.bottomDefined) {
                bottomDefined = true;
                bottomColorIndex = typed.bottomColorIndex;
                bottomWidth = typed.bottomWidth;
                bottomColor = typed.bottomColor;
                bottomPattern = typed.bottomPattern;
                bottomImage = typed.bottomImage;
            }
            if (typed.leftDefined) {
                leftDefined = true;
                leftColorIndex = typed.leftColorIndex;
                leftWidth = typed.leftWidth;
                leftColor = typed.leftColor;
                leftPattern = typed.leftPattern;
                leftImage = typed.leftImage;
            }
            if (typed.rightDefined) {
                rightDefined = true;
                rightColorIndex = typed.rightColorIndex;
                rightWidth = typed.rightWidth;
                rightColor = typed.rightColor;
                rightPattern = typed.rightPattern;
                rightImage = typed.rightImage;
            }
            if (typed.diagonalDownDefined) {
                diagonalDownDefined = true;
                diagonalDownColorIndex = typed.diagonalDownColorIndex;
                diagonalDownWidth = typed.diagonalDownWidth;
                diagonalDownColor = typed.diagonalDownColor;
                diagonalDownPattern = typed.diagonalDownPattern;
                diagonalDownImage = typed.diagonalDownImage;
            }
            if (typed.diagonalUpDefined) {
                diagonalUpDefined = true;
                diagonalUpColorIndex = typed.diagonalUpColorIndex;
                diagonalUpWidth = typed.diagonalUpWidth;
                diagonalUpColor = typed.diagonalUpColor;
                diagonalUpPattern = typed.diagonalUpPattern;
                diagonalUpImage = typed.diagonalUpImage;
            }
        }
    }

    /**
     * Routes CellStyle sources to copyFrom so the side values come along; any other non-null
     * object goes to the base assign. Null is ignored.
     */
    @Override
    public void assign(Object source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            copyFrom((CellStyle) source);
        } else {
            super.assign(source);
        }
    }

    /**
     * Applies each side in turn with overwrite rules. This class defines no override of
     * applyDiagonalUpFrom, so the last call resolves to the inherited method. mergeDiagonalUp is
     * the method here that carries that side's pattern and scheme.
     */
    @Override
    public void applyAll(CellStyle2 source) {
        applyTopFrom(source);
        applyBottomFrom(source);
        applyLeftFrom(source);
        applyRightFrom(source);
        applyDiagonalDownFrom(source);
        applyDiagonalUpFrom(source);
    }

    /**
     * Overwrites the top side only when the source is a CellStyle that defines it; an undefined
     * source side leaves this one unchanged. Sources of the base type are handled by the base
     * method, and null is ignored.
     */
    @Override
    public void applyTopFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            if (typed.topDefined) {
                topDefined = true;
                topColorIndex = typed.topColorIndex;
                topWidth = typed.topWidth;
                topColor = typed.topColor;
                topPattern = typed.topPattern;
                topImage = typed.topImage;
            }
        } else {
            super.applyTopFrom(source);
        }
    }

    /**
     * Same rule as applyTopFrom, for the bottom side.
     */
    @Override
    public void applyBottomFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            // source.bottomDefined is the same field as typed.bottomDefined, read through the base
            // type.
            if (source.bottomDefined) {
                bottomDefined = true;
                bottomColorIndex = typed.bottomColorIndex;
                bottomWidth = typed.bottomWidth;
                bottomColor = typed.bottomColor;
                bottomPattern = typed.bottomPattern;
                bottomImage = typed.bottomImage;
            }
        } else {
            super.applyBottomFrom(source);
        }
    }

    /**
     * Same rule as applyTopFrom, for the left side.
     */
    @Override
    public void applyLeftFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            if (typed.leftDefined) {
                leftDefined = true;
                leftColorIndex = typed.leftColorIndex;
                leftWidth = typed.leftWidth;
                leftColor = typed.leftColor;
                leftPattern = typed.leftPattern;
                leftImage = typed.leftImage;
            }
        } else {
            super.applyLeftFrom(source);
        }
    }

    /**
     * Same rule as applyTopFrom, for the right side.
     */
    @Override
    public void applyRightFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            if (typed.rightDefined) {
                rightDefined = true;
                rightColorIndex = typed.rightColorIndex;
                rightWidth = typed.rightWidth;
                rightColor = typed.rightColor;
                rightPattern = typed.rightPattern;
                rightImage = typed.rightImage;
            }
        } else {
            super.applyRightFrom(source);
        }
    }

    /**
     * Same rule as applyTopFrom, for the diagonal-down side.
     */
    @Override
    public void applyDiagonalDownFrom(CellStyle2 source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            if (typed.diagonalDownDefined) {
                diagonalDownDefined = true;
                diagonalDownColorIndex = typed.diagonalDownColorIndex;
                diagonalDownWidth = typed.diagonalDownWidth;
                diagonalDownColor = typed.diagonalDownColor;
                diagonalDownPattern = typed.diagonalDownPattern;
                diagonalDownImage = typed.diagonalDownImage;
            }
        } else {
            super.applyDiagonalDownFrom(source);
        }
    }

    /**
     * A defined diagonal-up side in the source overwrites this one, as in the apply methods,
     * despite the merge name; an undefined one leaves it unchanged. Null is ignored.
     */
    public void mergeDiagonalUp(CellStyle source) {
        if (source == null) {
            return;
        }
        if (source instanceof CellStyle) {
            CellStyle typed = (CellStyle)source;
            if (typed.diagonalUpDefined) {
                diagonalUpDefined = true;
                diagonalUpColorIndex = typed.diagonalUpColorIndex;
                diagonalUpWidth = typed.diagonalUpWidth;
                diagonalUpColor = typed.diagonalUpColor;
                diagonalUpPattern = typed.diagonalUpPattern;
                diagonalUpImage = typed.diagonalUpImage;
            }
        } else {
            super.applyDiagonalUpFrom(source);
        }
    }

    /**
     * Copies the shadow only when the source has one. A null source, or one without a shadow,
     * leaves this style's shadow as it is, set or not.
     */
    public void mergeShadow(CellStyle source) {
        if (source != null && source.hasShadow) {
            hasShadow = true;
            shadowValue = source.shadowValue;
        }
    }

    /**
     * The same instance is equal, and objects that are not CellStyle go to the base equals. For
     * two CellStyles, each side's pattern and scheme are checked, then hasFlag and flagValue,
     * before the base comparison. Schemes are compared by reference, so two distinct ColorScheme
     * objects never match here even with equal content. Shadow and order values take no part in
     * the comparison.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CellStyle)) {
            return super.equals(obj);
        }
        CellStyle that = (CellStyle)obj;
        if (that.topPattern != topPattern) {
            return false;
        }
        // Together with the identity check that follows, both top schemes must be null or the very
        // same object; the same holds for every other side below.
        if (that.topImage == null && topImage != null) {
            return false;
        }
        if (that.topImage != topImage) {
            return false;
        }
        if (that.leftPattern != leftPattern) {
            return false;
        }
        if (that.leftImage == null && leftImage != null) {
            return false;
        }
        if (that.leftImage != leftImage) {
            return false;
        }
        if (that.bottomPattern != bottomPattern) {
            return false;
        }
        if (that.bottomImage == null && bottomImage != null) {
            return false;
        }
        if (that.bottomImage != bottomImage) {
            return false;
        }
        if (that.rightPattern != rightPattern) {
            return false;
        }
        if (that.rightImage == null && rightImage != null) {
            return false;
        }
        if (that.rightImage != rightImage) {
            return false;
        }
        if (that.diagonalDownPattern != diagonalDownPattern) {
            return false;
        }
        if (that.diagonalDownImage == null && diagonalDownImage != null) {
            return false;
        }
        if (that.diagonalDownImage != diagonalDownImage) {
            return false;
        }
        if (that.diagonalUpPattern != diagonalUpPattern) {
            return false;
        }
        if (that.diagonalUpImage == null && diagonalUpImage != null) {
            return false;
        }
        if (that.diagonalUpImage != diagonalUpImage) {
            return false;
        }
        if (that.hasFlag != hasFlag) {
            return false;
        }
        if (that.flagValue != flagValue) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * A set flag alone counts as style content, on top of whatever the base check finds; shadow
     * and order values do not count.
     */
    @Override
    public boolean hasStyleContent() {
        if (super.hasStyleContent() || hasFlag) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as hasStyleContent: the flag is added to the base check.
     */
    @Override
    public boolean hasStyleContentOrFlag() {
        if (super.hasStyleContentOrFlag() || hasFlag) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the base clone. If that throws any exception, the same instance is returned
     * instead of a copy, so the caller then shares the object with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return this;
        }
    }
}
