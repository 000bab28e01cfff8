/*
 * Carries fill and effect settings for drawing text, plus one shared DEFAULT instance that the
 * static setters change in place. Any code that reads DEFAULT, such as the glyph measuring and
 * drawing that passes FillStyle.DEFAULT to font metrics, sees whatever values were last set
 * through these setters. isDifferent compares two instances on a fixed subset of fields.
 */
package app.text.run;

import java.awt.Color;
import java.awt.Paint;

/**
 * 填充样式 (FillStyle)
 */
public class FillStyle implements Cloneable {

    public boolean glowing;
    public boolean reflective;
    public boolean beveled;
    public byte fillType;     // 填充类型
    public byte mode;
    public float strength = 1f;
    public boolean shadowed;
    public float offsetX;
    public float offsetY;
    public float shiftX;
    public float shiftY;
    public boolean visible = true;
    public float scaleX;
    public float scaleY;
    public byte fadeMode;
    public byte layer;
    public Color fillColor;
    public Paint paint;
    public boolean antialias;
    public float shiftZ;
    public boolean inverted;
    public boolean linked;
    public byte borderCode;
    public int index;
    public boolean reversed = false;
    public float opacity;
    public byte kind;
    public boolean enabled;

    @Override
    public Object clone() {
        Object result = null;
        try {
            result = super.clone();
            return result;
        } catch (CloneNotSupportedException cnse) {
        }
        return result;
    }

    /** 默认实例 */
    public static final FillStyle DEFAULT = new FillStyle();

    // ---- DEFAULT convenience setters ----

    public static final void setFill(byte type, Color color) {
        // The DEFAULT reference is final but the object is mutable. Each setter writes into the
        // same shared instance, so a change here affects every later reader of DEFAULT.
        DEFAULT.fillType = type;
        DEFAULT.fillColor = color;
    }

    public static final void setIndex(int val) {
        DEFAULT.index = val;
    }

    public static final void setKind(byte val) {
        DEFAULT.kind = val;
    }

    public static final void setMode(byte val) {
        DEFAULT.mode = val;
    }

    public static final void setEnabledFade(boolean enabled, byte fadeMode) {
        DEFAULT.enabled = enabled;
        DEFAULT.fadeMode = fadeMode;
    }

    public static final void setBorderCode(byte code) {
        DEFAULT.borderCode = code;
    }

    public static final void setShadowed(boolean val) {
        DEFAULT.shadowed = val;
    }

    public static final void setTransform(float strength, float shiftX,
                                          float shiftY, float shiftZ, boolean val) {
        // Sets strength and the three shifts together, and stores the last argument in visible.
        DEFAULT.strength = strength;
        DEFAULT.shiftX = shiftX;
        DEFAULT.shiftY = shiftY;
        DEFAULT.shiftZ = shiftZ;
        DEFAULT.visible = val;
    }

    public static final void setLayer(byte val) {
        DEFAULT.layer = val;
    }

    /** 检查两个 FillStyle 是否不同 */
    public static final boolean isDifferent(FillStyle a, FillStyle b) {
        // Compares only fillType, kind, mode, fadeMode, shadowed, shiftY, linked and enabled. For
        // example, two styles that differ only in fillColor or shiftX give false. Both arguments
        // must be non-null.
        return a.fillType != b.fillType || a.kind != b.kind
                || a.mode != b.mode || a.fadeMode != b.fadeMode
                || a.shadowed != b.shadowed || a.shiftY != b.shiftY
                || a.linked != b.linked || a.enabled != b.enabled;
    }
}
