/*
 * Reads and writes a cell's line-and-fill style as numbered attributes in an AttrTable, keyed by
 * row and column, with most reads going through AttrStyleApplier. Setters write one key each, or
 * queue several keys in the table's ShortPairBuffer and flush them together. Each setter returns
 * an int index that the next write on the same row takes as its column, as setPatternRef and
 * setColor chain it. Colour comes either from a palette pattern index 0 to 11 or from a stored RGB
 * value, and setColor clears the pattern index. Presets from ObjectRenderUtil.presetParams are
 * written by applyStyleWithColor and matched back by findStyleIndex.
 */
package game.commonkit;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import app.shape.edit.ShadeTable;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import java.awt.Color;

public class CellAttributes2 {

    /**
     * Four-value sets that getDashArray returns for line styles 0 to 3; the same array instances
     * go to every caller, so writing into a returned array changes it for all later calls.
     */
    static final float[] zeroParams = new float[]{0, 0, 0, 0};
    static final float[] defaultParams = new float[]{0.66f, 0.3f, 0.05f, 1};
    static final float[] arrowParams = new float[]{0.66f, 0.4f, 2, 6};
    static final float[] curveParams = new float[]{0.5f, 0.2f, 1, 10};
    static final float[] fallbackParams = new float[]{0.66f, 0.3f, 0.05f, 1};

    /**
     * Sets the enabled flag. When no fill offsets are stored yet, either returns the index
     * unchanged or applies the default preset.
     */
    public static int resolveIndex(AttrTable table, int row, int col, boolean createIfMissing) {
        // No fill offsets means no style has been written here yet. Without createIfMissing the
        // index comes back untouched; otherwise preset 0 is written in full through
        // applyStyleIndex, which also sets the enabled key to true.
        if (getFillOffsets(table, row, col) == null) {
            if (!createIfMissing) {
                return col;
            }
            return applyStyleIndex(table, row, col, 0);
        }
        // With a style present, only the enabled key -454 changes, to 1 or 0.
        return table.setAttribute(row, col, -454, createIfMissing ? 1 : 0);
    }

    public static boolean isEnabledAt(AttrTable state, int row, int col) {
        // Only a stored 1 counts as enabled; any other value reads as false.
        if (AttrStyleApplier.findAttributeInRange(state, row, col, -454) == 1) {
            return true;
        }
        return false;
    }

    public static int setAngleStart(AttrTable state, int row, int col, float angleStart) {
        return state.setFloat(row, col, -456, angleStart);
    }

    public static float getAngleStart(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -456);
    }

    public static int setAngleEnd(AttrTable state, int row, int col, float angleEnd) {
        return state.setFloat(row, col, -455, angleEnd);
    }

    public static float getAngleEnd(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -455);
    }

    public static int setFillOffsets(AttrTable state, int row, int col, float[] fillOffsets) {
        // The array is stored as an object under key 102 with type tag 536870968; getFillOffsets
        // casts it back to float[], so any other object under this key would throw
        // ClassCastException.
        return state.setObjectAttribute(row, col, 102, fillOffsets, 536870968);
    }

    public static float[] getFillOffsets(AttrTable state, int row, int col) {
        return (float[]) AttrStyleApplier.findObjectAttribute(state, row, col, 102, 536870968);
    }

    public static int setStrokeOffsets(AttrTable state, int row, int col, float[] strokeOffsets) {
        return state.setObjectAttribute(row, col, 103, strokeOffsets, 536870968);
    }

    public static float[] getStrokeOffsets(AttrTable state, int row, int col) {
        return (float[]) AttrStyleApplier.findObjectAttribute(state, row, col, 103, 536870968);
    }

    public static int setOffsetX(AttrTable state, int row, int col, float offsetX) {
        return state.setFloat(row, col, -453, offsetX);
    }

    public static float getOffsetX(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -453);
    }

    public static int setOffsetY(AttrTable state, int row, int col, float offsetY) {
        return state.setFloat(row, col, -452, offsetY);
    }

    public static float getOffsetY(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -452);
    }

    public static int setScale(AttrTable state, int row, int col, float scale) {
        return state.setFloat(row, col, -451, scale);
    }

    public static float getScale(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -451);
    }

    public static int setPatternRef(AttrTable state, int row, int col, int patternId,
            ColorScheme patternRef) {
        // The index returned by the pattern write becomes the column for the brush handle write
        // under 193.
        int resolved = state.setAttribute(row, col, -450, patternId);
        // A brush handle is stored only for a non-negative pattern with a reference; otherwise 193
        // gets -1, e.g. patternId -1 with any brush stores -1.
        if (patternId >= 0 && patternRef != null) {
            return state.setAttribute(row, resolved, 193, state.addObject(patternRef, 536870986));
        }
        return state.setAttribute(row, resolved, 193, -1);
    }

    public static int getPatternIndex(AttrTable state, int row, int col) {
        return AttrStyleApplier.findAttributeInRange(state, row, col, -450);
    }

    public static ColorScheme getPatternRef(AttrTable state, int row, int col) {
        return AttrStyleApplier.getBrushAt(state, row, col);
    }

    public static int setLineWidth(AttrTable state, int row, int col, float lineWidth) {
        return state.setFloat(row, col, -449, lineWidth);
    }

    public static float getLineWidth(AttrTable state, int row, int col) {
        return AttrStyleApplier.readFloatAttribute(state, row, col, -449);
    }

    public static int setHatched(AttrTable state, int row, int col, boolean hatched) {
        return state.setAttribute(row, col, -448, hatched ? 1 : 0);
    }

    public static boolean isHatched(AttrTable state, int row, int col) {
        if (AttrStyleApplier.findAttributeInRange(state, row, col, -448) == 1) {
            return true;
        }
        return false;
    }

    public static int setColor(AttrTable state, int row, int col, Color color) {
        // A null colour removes the stored RGB and resets both the pattern index and the brush
        // handle to -1, feeding each returned index into the next call.
        if (color == null) {
            int resolved = state.removeAttr(row, col, -447);
            resolved = state.setAttribute(row, resolved, -450, -1);
            return state.setAttribute(row, resolved, 193, -1);
        }
        // A real colour goes out as one batched flush: the pattern index is set to -1 so
        // resolveColor no longer takes the palette branch, then the RGB is written under -447.
        ShortPairBuffer buffer = state.getPairBuffer();
        buffer.putPair(-450, -1);
        buffer.putPair(-447, color.getRGB());
        return buffer.flushTo(row, col);
    }

    public static Color getColor(AttrTable state, int row, int col) {
        return resolveColor(state, row, col, null, null);
    }

    public static Color resolveColor(AttrTable state, int row, int col, ColorPalette palette,
            int[] theme) {
        // A palette pattern index from 0 to 11 wins over any stored RGB, but only when a palette
        // is supplied; getColor passes null, so it always reads the stored RGB.
        int patternId = getPatternIndex(state, row, col);
        if (patternId >= 0 && patternId <= 11 && palette != null) {
            Color base = palette.getMappedColor(theme, patternId);
            return AttrStyleApplier.applyFullOpacity(state, row, col, base);
        }
        // A stored index that DoorsUtil.isValid rejects yields null rather than a colour.
        int colorIndex = AttrStyleApplier.findAttributeInRange(state, row, col, -447);
        if (!DoorsUtil.isValid(colorIndex)) {
            return null;
        }
        return ColorUtil2.colorFromIndex(colorIndex);
    }

    public static int setLineStyle(AttrTable state, int row, int col, int lineStyle) {
        return state.setAttribute(row, col, -446, lineStyle);
    }

    public static int getLineStyle(AttrTable state, int row, int col) {
        int lineStyle = AttrStyleApplier.findAttributeInRange(state, row, col, -446);
        // Values outside 0 to 3 fall back to 1, e.g. a stored 7 or -1 reads as 1, so getDashArray
        // and getDashPreset only ever see 0 to 3.
        if (lineStyle < 0 || lineStyle > 3) {
            lineStyle = 1;
        }
        return lineStyle;
    }

    public static float getDeltaX(AttrTable state, int row, int col) {
        double deltaX = 0;
        // Horizontal shift is sin(angleStart in degrees) times angleEnd; e.g. angleStart 90 and
        // angleEnd 0.5 give sin(pi/2) * 0.5 = 0.5, while angleStart 0 gives 0 without any trig.
        if (getAngleStart(state, row, col) == 0) {
            deltaX = 0;
        } else {
            deltaX = (float) (Math.sin(getAngleStart(state, row, col) / 180f * Math.PI)
                    * getAngleEnd(state, row, col));
        }
        // Hatched styles keep only the direction: any shift above 0.0001 becomes plus or minus
        // 0.15, signed by sin(180 degrees minus angleStart), which equals sin(angleStart); the 0.5
        // above becomes 0.15.
        if (isHatched(state, row, col) && Math.abs(deltaX) > 0.0001) {
            deltaX = Math.signum(
                    Math.sin(Math.PI - getAngleStart(state, row, col) / 180f * Math.PI)) * 0.15;
        }
        return (float) deltaX;
    }

    public static float getDeltaY(AttrTable state, int row, int col) {
        double deltaY = 0;
        if (getAngleStart(state, row, col) == 0) {
            deltaY = 0;
        } else {
            // Vertical shift is cos(180 degrees minus angleStart), i.e. minus cos(angleStart),
            // times angleEnd; angleStart 180 with angleEnd 0.5 gives cos(0) * 0.5 = 0.5, while 90
            // gives a value near zero from rounding.
            deltaY = (float) (Math.cos(Math.PI - getAngleStart(state, row, col) / 180f * Math.PI)
                    * getAngleEnd(state, row, col));
        }
        // Near-zero results such as the one at 90 degrees stay below the 0.0001 threshold, so
        // hatching leaves them alone instead of forcing 0.15.
        if (isHatched(state, row, col) && Math.abs(deltaY) > 0.0001) {
            deltaY = Math.signum(
                    Math.cos(Math.PI - getAngleStart(state, row, col) / 180f * Math.PI)) * 0.15;
        }
        return (float) deltaY;
    }

    public static float[] getDashArray(AttrTable state, int row, int col) {
        float[] dashArray;
        switch (getLineStyle(state, row, col)) {
            case 0:
                dashArray = zeroParams;
                break;
            case 1:
                dashArray = defaultParams;
                break;
            case 2:
                dashArray = arrowParams;
                break;
            case 3:
                dashArray = curveParams;
                break;
            default:
                dashArray = fallbackParams;
                break;
        }
        return dashArray;
    }

    public static int applyStyleIndex(AttrTable state, int row, int col, int presetIndex) {
        return applyStyleWithColor(state, row, col, presetIndex, null);
    }

    public static int applyStyleWithColor(AttrTable state, int row, int col, int presetIndex,
            Color color) {
        int markerIndex = col;
        // Preset 20 writes no preset: it only disables an existing style through resolveIndex, or
        // returns the index unchanged when no fill offsets exist.
        if (presetIndex == 20) {
            return resolveIndex(state, row, markerIndex, false);
        }
        // A preset row is read as offsetX, offsetY, angleStart, angleEnd, hatched flag (1 means
        // true) and scale at positions 0 to 5; an index outside presetParams throws
        // ArrayIndexOutOfBoundsException.
        float[] preset = ObjectRenderUtil.presetParams[presetIndex];
        // Preset 3 differs from the others only in a fill offset x of -50000 instead of 50000 and
        // line style 0 instead of 1, so getGridPosition later reports 3 rather than 5; pattern -1,
        // no brush and line width 1 are shared.
        if (presetIndex == 3) {
            return createStyleFull(state, row, markerIndex, true, preset[2], preset[3],
                    new float[]{-50000, 0, -10000}, new float[]{-50000, 0, -10000}, preset[0],
                    preset[1], preset[5], -1, null, 1, (int) preset[4] == 1, color, 0);
        }
        return createStyleFull(state, row, col, true, preset[2], preset[3],
                new float[]{50000, 0, -10000}, new float[]{-50000, 0, -10000}, preset[0], preset[1],
                preset[5], -1, null, 1, (int) preset[4] == 1, color, 1);
    }

    public static int findStyleIndex(AttrTable state, int row, int col) {
        float[][] presets = ObjectRenderUtil.presetParams;
        // Returns the first preset whose offsetX, offsetY, angleStart, hatched flag and scale all
        // match exactly as floats; the angleEnd slot is only checked for not being NaN and is
        // never compared.
        for (int presetIndex = 0, len = presets.length; presetIndex < len; presetIndex++) {
            int offset = 0;
            if (getOffsetX(state, row, col) == presets[presetIndex][offset++]
                    && getOffsetY(state, row, col) == presets[presetIndex][offset++]
                    && getAngleStart(state, row, col) == presets[presetIndex][offset++]
                    && !Float.isNaN(presets[presetIndex][offset++])
                    && (isHatched(state, row, col) ? 1 : 0) == presets[presetIndex][offset++]
                    && getScale(state, row, col) == presets[presetIndex][offset++]
                    && (getLineStyle(state, row, col) != 0
                            || ((presetIndex == 0) && getLineStyle(state, row, col) == 0))) {
                // Line style 0 can match only preset 0, and that match is reported as 3, the
                // preset applyStyleWithColor writes with line style 0; no match at all gives -1.
                if ((presetIndex == 0) && getLineStyle(state, row, col) == 0) {
                    return 3;
                }
                return presetIndex;
            }
        }
        return -1;
    }

    public static int applyRotationPreset(AttrTable state, int row, int col, int direction) {
        float angleStart;
        // Directions map to angles as 0, 1, 2 to -45, -90, -135; 3 to 180; 4 to 0; 5 to -360; 6,
        // 7, 8 to 45, 90, 135. Values above 8 keep scaling by 45, e.g. 9 gives 180, and negatives
        // take the first branch, e.g. -1 gives 0.
        if (direction < 3) {
            angleStart = -(direction + 1) * 45;
        } else if (direction > 5) {
            angleStart = (direction - 5) * 45;
        } else if (direction == 5) {
            angleStart = -360;
        } else if (direction == 4) {
            angleStart = 0;
        } else {
            angleStart = 180;
        }
        // The index returned by the angle write feeds the angleEnd write, which is always 0.5.
        col = setAngleStart(state, row, col, angleStart);
        col = setAngleEnd(state, row, col, 0.5f);
        return col;
    }

    public static int getGridPosition(AttrTable state, int row, int col) {
        float[] fillOffsets = getFillOffsets(state, row, col);
        if (fillOffsets == null) {
            return -1;
        }
        // Each fill offset's sign becomes a column or row of 0, 1 or 2, giving a cell 0 to 8 in a
        // 3 by 3 grid; e.g. {50000, 0, -10000} gives 2 + 1 * 3 = 5. The array needs at least two
        // entries.
        int x = (int) Math.signum(fillOffsets[0]) + 1;
        int y = (int) Math.signum(fillOffsets[1]) + 1;
        return x + y * 3;
    }

    public static int getAngleDirection(AttrTable state, int row, int col) {
        // The angle is truncated to int before matching, so 45.7 matches 45; unlisted values such
        // as 30 give -1. Here -135, -90, -45 map to 6, 7, 8 and 135, 90, 45 map to 0, 1, 2.
        switch ((int) getAngleStart(state, row, col)) {
            case -360:
                return 5;
            case -135:
                return 6;
            case -90:
                return 7;
            case -45:
                return 8;
            case 0:
                return 4;
            case 45:
                return 2;
            case 90:
                return 1;
            case 135:
                return 0;
            case 180:
                return 3;
            default:
                return -1;
        }
    }

    public static int createStyle(AttrTable state, int row, boolean enabled, float angleStart,
            float angleEnd, float[] fillOffsets, float[] strokeOffsets, float offsetX, float offsetY,
            float scale, int patternId, float lineWidth, boolean hatched, Color color,
            int lineStyle) {
        // Passes no brush, so 193 always gets -1.
        return createStyleWithPattern(state, row, enabled, angleStart, angleEnd, fillOffsets, strokeOffsets,
                offsetX, offsetY, scale, patternId, null, lineWidth, hatched, color, lineStyle);
    }

    public static int createStyleWithPattern(AttrTable state, int row, boolean enabled, float angleStart,
            float angleEnd, float[] fillOffsets, float[] strokeOffsets, float offsetX, float offsetY,
            float scale, int patternId, ColorScheme patternRef, float lineWidth, boolean hatched,
            Color color, int lineStyle) {
        // Passes -1 as the column handed to flushTo.
        return createStyleFull(state, row, -1, enabled, angleStart, angleEnd, fillOffsets, strokeOffsets,
            offsetX, offsetY, scale, patternId, patternRef, lineWidth, hatched, color, lineStyle);
    }

    public static int createStyleFull(AttrTable state, int row, int insertIndex, boolean enabled, float angleStart,
            float angleEnd, float[] fillOffsets, float[] strokeOffsets, float offsetX, float offsetY,
            float scale, int patternId, ColorScheme patternRef, float lineWidth, boolean hatched,
            Color color, int lineStyle) {
        // All keys are queued in the table's pair buffer and written to the row by one flushTo
        // call at insertIndex.
        ShortPairBuffer buffer = state.getPairBuffer();
        buffer.putPair(-454, enabled ? 1 : 0);
        buffer.putFloat(-456, angleStart);
        buffer.putFloat(-455, angleEnd);
        buffer.putObject(102, fillOffsets, 536870968);
        buffer.putObject(103, strokeOffsets, 536870968);
        buffer.putFloat(-453, offsetX);
        buffer.putFloat(-452, offsetY);
        buffer.putFloat(-451, scale);
        buffer.putPair(-450, patternId);
        buffer.putFloat(-449, lineWidth);
        buffer.putPair(-448, hatched ? 1 : 0);
        // RGB is queued only when no pattern is set; a pattern with a brush stores the brush
        // through addObject and puts its handle under 193, and anything else puts -1 there.
        if (patternId == -1 && color != null) {
            buffer.putPair(-447, color.getRGB());
        }
        if (patternId != -1 && patternRef != null) {
            buffer.putPair(193, state.addObject(patternRef, 536870986));
        } else {
            buffer.putPair(193, -1);
        }
        buffer.putPair(-446, lineStyle);
        int marker = buffer.flushTo(row, insertIndex);
        // With no pattern and no colour, the RGB key -447 is removed at the index flushTo
        // returned.
        if (patternId == -1 && color == null) {
            marker = state.removeAttr(row, marker, -447);
        }
        return marker;
    }

    public static boolean isSameStyle(AttrTable state1, int row1, int col1, int row2, int col2) {
        // Both cells are read from the same table, state1; only their rows and columns differ.
        if (isEnabledAt(state1, row1, col1) != isEnabledAt(state1, row2, col2)) {
            return false;
        }
        // Floats are compared exactly and the offset arrays by reference, so two separate arrays
        // with equal contents count as different.
        if (getAngleStart(state1, row1, col1) == getAngleStart(state1, row2, col2)
                && getAngleEnd(state1, row1, col1) == getAngleEnd(state1, row2, col2)
                && getFillOffsets(state1, row1, col1) == getFillOffsets(state1, row2, col2)
                && getStrokeOffsets(state1, row1, col1) == getStrokeOffsets(state1, row2, col2)
                && getOffsetX(state1, row1, col1) == getOffsetX(state1, row2, col2)
                && getOffsetY(state1, row1, col1) == getOffsetY(state1, row2, col2)
                && getScale(state1, row1, col1) == getScale(state1, row2, col2)
                && getPatternIndex(state1, row1, col1) == getPatternIndex(state1, row2, col2)
                && getLineWidth(state1, row1, col1) == getLineWidth(state1, row2, col2)
                && isHatched(state1, row1, col1) == isHatched(state1, row2, col2)
                && getLineStyle(state1, row1, col1) == getLineStyle(state1, row2, col2)) {
            Color color1 = getColor(state1, row1, col1);
            Color color2 = getColor(state1, row2, col2);
            // Colours match when both are null, or both are non-null and equal; one null and one
            // not fails.
            if (color1 == null && color2 == null
                    || (color1 != null || color2 == null) && (color1 == null || color2 != null)
                            && color1.equals(color2)) {
                // Brushes are compared only after every other field has matched.
                if (!AttrStyleApplier.brushesEqual(getPatternRef(state1, row1, col1), getPatternRef(state1, row2, col2))) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public static int applyThemeColor(AttrTable state, int row, int col, ColorPalette palette,
            int[] theme) {
        // Turns a theme-linked colour into a fixed one: when a colour resolves and the pattern
        // index is 0 to 11, the palette's mapped colour, passed through the brush's applyColor
        // when a brush exists, is written by setColor, which also resets the pattern index to -1.
        // The palette must be non-null whenever that index is 0 to 11 and a stored RGB exists.
        Color base = resolveColor(state, row, col, palette, theme);
        if (base != null) {
            int themeIndex = getPatternIndex(state, row, col);
            if (themeIndex >= 0 && themeIndex <= 11) {
                ColorScheme patternRef = getPatternRef(state, row, col);
                if (patternRef != null) {
                    col = setColor(state, row, col,
                            patternRef.applyColor(palette.getMappedColor(theme, themeIndex), 0));
                } else {
                    col = setColor(state, row, col, palette.getMappedColor(theme, themeIndex));
                }
            }
        }
        // The index comes back unchanged when nothing was written.
        return col;
    }

    public static int setMarker(AttrTable state, int row, int col, int markerType) {
        return state.setAttribute(row, col, -679, markerType);
    }

    public static int getMarker(AttrTable state, int row, int col) {
        // Reads the raw int straight from the table, not through AttrStyleApplier, and falls back
        // to 1 when DoorsUtil.isValid rejects it.
        int marker = state.getInt(row, col, -679);
        if (!DoorsUtil.isValid(marker)) {
            marker = 1;
        }
        return marker;

    }

    public static int setAlphaPercent(AttrTable state, int row, int col,
            float alphaValue) {
        // Stored as a truncated whole percent: 0.456 becomes 45, and a later read returns 0.45.
        return state.setAttribute(row, col, -680, (int) (alphaValue * 100));
    }

    public static float getAlphaPercent(AttrTable state, int row, int col) {
        int value = state.getInt(row, col, -680);
        // Negative stored values read as 0, so the result is never negative.
        if(value < 0) {
            value = 0;
        }
        return value / 100.0f;
    }

    public static float[] getDashPreset(AttrTable state, int row, int col) {
        // Same clamped line style as getDashArray, but the values come from
        // ShadeTable.dashPatternFor.
        return ShadeTable.dashPatternFor(getLineStyle(state, row, col));
    }

    public static float getThickness(AttrTable state, int row, int col) {
        float thickness = state.getFloat(row, col, -681);
        // A negative or NaN thickness reads as 0.
        if(thickness < 0 || Float.isNaN(thickness)) {
            thickness = 0;
        }
        return thickness;
    }
    public static int setThickness(AttrTable state, int row, int col, float thickness) {
        return state.setFloat(row, col, -681, thickness);
    }

    public static Color getAltColor(AttrTable state, int row, int col) {
        // Uses key -682 with the same validity check and index-to-colour conversion as the
        // stored-RGB path of resolveColor.
        int index = AttrStyleApplier.findAttributeInRange(state, row, col, -682);
        if (!DoorsUtil.isValid(index)){
            return null;
        } else {
            return ColorUtil2.colorFromIndex(index);
        }
    }

    public static int setAltColor(AttrTable state, int row, int col, int index) {
        return state.setAttribute(row, col, -682, index);
    }
}
