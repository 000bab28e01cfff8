package game.commonkit;

import app.chart.style.ColorPalette;
import chart.render.SphereShadePaint;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import emo.commonkit.image.ImageUtils;
import emo.dialog.texture.GradientFillPaint;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TextureGridPanel;
import emo.dialog.texture.TextureSwatches;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class CellAttributes3 {

	public static int encodeColorPair(final AttrTable table, final int row, final int col, final int fillType, final ColorScheme colorScheme1, final Color color1, final int lineType, final ColorScheme lineScheme, final Color color2, final int lineType2, final int lineWidth, final int opacity, final int transparency) {

		final ShortPairBuffer br = table.obtainBuilder();

		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-231, 0);
		br.put(-529, -1);
		br.put(-104, 0);
		br.put(-228, 1);
		br.put(-226, fillType);
		if (fillType == -1 && color1 != null) {

			br.put(-208, color1.getRGB());
		}

		br.put(-225, lineType);
		if (lineType == -1 && color2 != null) {
			br.put(-206, color2.getRGB());
		}

		ColorScheme colorStyle;
		colorStyle = new ColorScheme();

		// Stop 0 sits at position 0 and stop 1 at position 100000. A scheme is only used when its
		// type is non-negative, so a custom colour (type -1) never also gets a theme scheme.
		colorStyle.addStop(fillType >= 0 && colorScheme1 != null ? colorScheme1 : null, 0, 0, false);
		colorStyle.addStop(lineType >= 0 && lineScheme != null ? lineScheme : null, 1, 100000, false);

		// When neither slot holds a scheme, 193 is set to -1 so no stale scheme object stays
		// referenced.
		if (colorStyle.hasStops()) {
			br.put(193, table.addObject(colorStyle, 536870986));
		} else {
			br.put(193, -1);
		}
		br.put(-232, lineType2);
		br.put(-223, lineWidth);
		br.put(-222, opacity);
		br.put(-221, transparency);



		// The flag state is read from the base style at col, so the new entry inherits it.
		int index = br.commit(row, AttrStyleApplier.readFlagState(table, row, col));

		// A custom colour (type -1) with no Color given must not leave a -208 value inherited from
		// the base style, so it is removed after the commit.
		if (fillType == -1 && color1 == null) {
			index = table.removeAttr(row, index, -208);
		}
		// The same rule applies to the line colour: type -1 with no Color drops any inherited
		// -206.
		if (lineType == -1 && color2 == null) {
			index = table.removeAttr(row, index, -206);
		}
		return index;
	}

	public static int encodeGradient(final AttrTable table, final int row, final int col, final int gradientIndex, Color[] fillColor, float[] fillColorPos, final int fillDirection, final int opacity, final int transparency, final int shading) {
		int[] colors = null;
		if (fillColor != null) {
			final int n = fillColor.length;
			colors = new int[n];
			for (int i = 0; i < n; i++) {
				colors[i] = fillColor[i].getRGB();
			}
		}

		int styleIndex = col;
		if (styleIndex != -1) {
			// Any existing 193 attribute is removed before the gradient is built, so a stale
			// colour-scheme reference does not carry over; the returned index becomes the base
			// style passed to commit.
			styleIndex = table.removeAttr(row, styleIndex, 193);
		}

		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-231, 0);
		br.put(-104, 0);
		br.put(-228, 2);
		br.put(-227, gradientIndex);
		// Preset stops are loaded only when the caller gave neither colours nor positions; indexes
		// below 100 are presets and are passed one-based, so index 0 asks for preset 1.
		if (gradientIndex != -1 && gradientIndex < 100 && fillColor == null && fillColorPos == null) {
			final ArrayList colorStops = new ArrayList();
			fillColorPos = TextureSwatches.getPresetStops(gradientIndex + 1, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int j = 0; j < size; j++) {
				colors[j] = ((Color) colorStops.get(j)).getRGB();
			}
		} else if (gradientIndex >= 100 && fillColor == null && fillColorPos == null) {
			final ArrayList colorStops = new ArrayList();
			fillColorPos = TextureSwatches.getThemeStops(gradientIndex - 99, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int j = 0; j < size; j++) {
				colors[j] = ((Color) colorStops.get(j)).getRGB();
			}
		}
		br.putObject(112, colors, 536870967);
		// The positions are copied so the stored attribute does not share an array with the caller
		// or with the swatch tables; an empty array is stored as it is.
		if (fillColorPos != null && fillColorPos.length > 0) {
			final float[] newFillColorPos = new float[fillColorPos.length];
			System.arraycopy(fillColorPos, 0, newFillColorPos, 0, newFillColorPos.length);
			fillColorPos = newFillColorPos;
		}
		br.putObject(99, fillColorPos, 536870968);
		br.put(-232, fillDirection);
		br.put(-223, opacity);
		br.put(-222, transparency);
		br.put(-221, shading);
		return br.commit(row, AttrStyleApplier.readFlagState(table, row, styleIndex));
	}

	/**
	 * 编码停靠点渐变
	 */
	public static int encodeStopsGradient(final AttrTable table, final int row, final int col, final int gradientIndex, Color[] fillColor, int[] fillColorIndex, ColorScheme[] fillThemeColor, int[] fillThemeColorIndex, float[] positions, final int fillDirection, final int opacity, final int transparency, final int shading) {
		int[] colors = (int[]) null;
		if (fillColor != null) {
			final int number = fillColor.length;
			colors = new int[number];
			for (int index = 0; index < number; index++) {
				// A null colour slot is stored as Integer.MAX_VALUE so the array keeps one entry
				// per stop and the positions stay aligned with their colours.
				colors[index] = ((fillColor[index] != null) ? fillColor[index].getRGB() : Integer.MAX_VALUE);
			}
		}
		int styleIndex = col;
		if (styleIndex != -1) {
			// For stop gradients the -230 attribute is removed first rather than 193, because 193
			// is rewritten below in every branch.
			styleIndex = table.removeAttr(row, styleIndex, -230);
		}
		final ShortPairBuffer temp = table.obtainBuilder();
		temp.put(-233, 1);
		temp.put(-480, 0);
		temp.put(-231, 0);
		temp.put(-104, 0);
		temp.put(-228, 2);
		temp.put(-227, gradientIndex);
		if (gradientIndex != -1 && gradientIndex < 100 && colors == null && fillColorIndex == null && positions == null) {
			final ArrayList colorStops = new ArrayList();
			positions = TextureSwatches.getPresetStops(gradientIndex + 1, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int index = 0; index < size; index++) {
				colors[index] = ((Color) colorStops.get(index)).getRGB();
			}
		} else if (gradientIndex >= 100 && colors == null && fillColorIndex == null && positions == null) {
			final ArrayList colorStops = new ArrayList();
			positions = TextureSwatches.getThemeStops(gradientIndex - 99, colorStops);
			final int size = colorStops.size();
			colors = new int[size];
			for (int index = 0; index < size; index++) {
				colors[index] = ((Color) colorStops.get(index)).getRGB();
			}
		}
		temp.putObject(112, colors, 536870967);
		temp.putObject(194, fillColorIndex, 536870967);
		temp.putObject(208, fillThemeColorIndex, 536870967);
		if (positions != null && positions.length > 0) {
			final float[] newFillColorPos = new float[positions.length];
			System.arraycopy(positions, 0, newFillColorPos, 0, newFillColorPos.length);
			positions = newFillColorPos;
		}
		if (fillThemeColor != null && fillThemeColor.length > 0) {
			ColorScheme colorStyle = new ColorScheme();
			for (int index = 0; index < fillThemeColor.length; index++) {
				if (fillThemeColor[index] != null) {
					// Theme stop positions are scaled from the 0..1 range to 0..100000, so 0.5f
					// becomes 50000. Every non-null theme colour needs a matching positions entry,
					// or this line throws.
					colorStyle = colorStyle.addStop(fillThemeColor[index], index, (int) (positions[index] * 100000.0f), false);
				} else {
					colorStyle = colorStyle.addStop((ColorScheme) null, index, (int) (positions[index] * 100000.0f), false);
				}
			}
			if (colorStyle.hasStops()) {
				temp.put(193, table.addObject(colorStyle, 536870986));
			} else {
				temp.put(193, -1);
			}
		} else {
			temp.put(193, -1);
		}
		temp.putObject(99, positions, 536870968);
		temp.put(-232, fillDirection);
		temp.put(-223, opacity);
		temp.put(-222, transparency);
		temp.put(-221, shading);
		return temp.commit(row, AttrStyleApplier.readFlagState(table, row, styleIndex));
	}

	public static int encodeFillSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final Color solidColor, final int gradientDirection, final int lineWidth, final Color lineSolidColor, final int lineType2, final Color[] colorStop, final float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean flag) {
		return encodeFill(table, row, col, fillType, lineType, null, solidColor, gradientDirection, lineWidth, null, lineSolidColor, lineType2, colorStop, positions, transparency, flag12, opacity, shading, flag);
	}

	public static int encodeFill(final AttrTable table, final int row, final int col, final int fillType, int lineType, ColorScheme fillColor, Color solidColor, final int gradientDirection, int lineWidth, ColorScheme lineColor, Color lineSolidColor, final int lineType2, Color[] colorStop, float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean flag) {
		// 仅处理 0,1 和 2
		if (fillType < 0 || fillType > 2) {
			// Fill types outside 0..2 leave the style unchanged and return the incoming index.
			return col;
		}
		int styleIndex;
		// Each branch passes its arguments in a different order to match the encoder signatures.
		// The -213 flag is then set on whichever index the branch returned.
		if (fillType == 0) {
			styleIndex = encodeSolidFill(table, row, col, lineType, fillColor, solidColor, gradientDirection, transparency, flag12, opacity, shading);
		} else if (fillType == 1) {
			styleIndex = encodeColorPair(table, row, col, lineType, fillColor, solidColor, lineWidth, lineColor, lineSolidColor, transparency, flag12, opacity, shading);
		} else {
			styleIndex = encodeGradient(table, row, col, lineType2, colorStop, positions, transparency, flag12, opacity, shading);
		}
		styleIndex = table.setAttr(row, styleIndex, -213, flag ? 1 : 0);
		return styleIndex;
	}

	/**
	 * 填充渐变。
	 */
	public static int encodeFillWithStops(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final ColorScheme fillColor, final Color solidColor, final int gradientDirection, final int lineWidth, final ColorScheme lineColor, final Color lineSolidColor, final int lineType2, final Color[] colorStop, final int[] fillColorIndex, final ColorScheme[] fillThemeColor, final int[] fillThemeColorIndex, final float[] positions, final int transparency, final int flag12, final int opacity, final int shading, final boolean someFlag) {
		// Stop-gradient encoding is used whenever palette indexes are given or the type is 1 or 2.
		// Other cases go through encodeFill, which receives fillColor as both the fill and the
		// line scheme.
		if (fillColorIndex == null && fillType != 1 && fillType != 2) {
			return encodeFill(table, row, col, fillType, lineType, fillColor, solidColor, gradientDirection, lineWidth, fillColor, lineSolidColor, lineType2, colorStop, positions, transparency, flag12, opacity, shading, someFlag);
		}
		return table.setAttr(row, encodeStopsGradient(table, row, col, lineType2, colorStop, fillColorIndex, fillThemeColor, fillThemeColorIndex, positions, transparency, flag12, opacity, shading), -213, someFlag ? 1 : 0);
	}

	public static int encodeText(final AttrTable table, final int row, final int col, final int fillType, final String text, final String fontName, final int lineType2) {
		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-232, lineType2);
		br.put(-231, 1);
		br.put(-529, -1);
		br.put(-104, 0);
		br.put(-220, fillType);
		br.putObject(117, text, 536870966);
		// Types 32 and above also carry a font object under 169. Lower types leave it unset.
		if (fillType >= 32) {
			br.putObject(169, new ImageObject2(fontName), 536870979);
		}
		br.put(-214, -1);
		br.put(168, -1);

		return br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeTextSimple(final AttrTable table, final int row, final int col, final int fillType, final String text, final int lineType2) {

		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-232, lineType2);
		br.put(-231, 1);
		br.put(-529, -1);
		br.put(-104, 0);
		br.put(-220, fillType);
		br.putObject(117, text, 536870966);

		br.put(-214, -1);
		br.put(168, -1);
		return br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeTextChecked(final AttrTable table, final int row, final int col, final int fillType, final String str1, final String fontName, final boolean someFlag, final int lineType2) {
		return table.setAttr(row, encodeText(table, row, col, fillType, str1, fontName, lineType2), -213, someFlag ? 1 : 0);
	}

	public static int encodeEffectSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType, final Color color2, final int lineWidth, final Color shadowColor, final int lineType2) {
		return encodeEffect(table, row, col, fillType, lineType, null, color2, lineWidth, null, shadowColor, lineType2);
	}

	public static int encodeEffect(final AttrTable table, final int row, final int col, final int fillType, final int lineType, ColorScheme colorScheme, Color color2, final int lineType2, ColorScheme shadowScheme, Color shadowColor, final int fillDirection) {
		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-232, fillDirection);
		br.put(-231, 2);
		br.put(-529, -1);
		br.put(-104, 0);
		br.put(-219, fillType);
		br.put(-218, lineType);
		if (color2 != null) {
			br.put(-217, color2.getRGB());
		}

		br.put(-216, lineType2);
		if (shadowColor != null) {
			br.put(-215, shadowColor.getRGB());

		}

		ColorScheme colorStyle;
		colorStyle = new ColorScheme();

		colorStyle.addStop(lineType >= 0 && colorScheme != null ? colorScheme : null, 0, 0, false);
		colorStyle.addStop(lineType2 >= 0 && shadowScheme != null ? shadowScheme : null, 1, 100000, false);
		if (colorStyle.hasStops()) {
			br.put(193, table.addObject(colorStyle, 536870986));
		} else {
			br.put(193, -1);
		}
		// Effects always store -213 as 0; the checked text and label encoders set it afterwards
		// instead.
		br.put(-213, 0);

		int styleIndex = br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
		// As with fills, a custom (-1) type with no colour removes any inherited -217 or -215
		// value.
		if (lineType == -1 && color2 == null) {
			styleIndex = table.removeAttr(row, styleIndex, -217);
		}
		if (lineType2 == -1 && shadowColor == null) {
			styleIndex = table.removeAttr(row, styleIndex, -215);
		}
		return styleIndex;
	}

	public static int encodeLabel(final AttrTable table, final int row, final int col, final String fillColor, final int lineType, final int lineType2) {
		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-232, lineType2);
		br.put(-231, 3);
		br.put(-529, -1);
		br.put(-104, 0);
		// A null name stores a null object rather than skipping the key, so 168 is always written.
		br.putObject(168, fillColor == null ? null : new ImageObject2(fillColor), 536870979);
		br.put(-214, lineType);
		br.put(-220, -1);
		br.put(117, -1);
		br.put(169, -1);

		return br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeLabelSimple(final AttrTable table, final int row, final int col, final int fillType, final int lineType2) {

		final ShortPairBuffer br = table.obtainBuilder();
		br.put(-233, 1);
		br.put(-480, 0);
		br.put(-232, lineType2);
		br.put(-231, 3);
		br.put(-529, -1);
		br.put(-104, 0);
		br.put(-214, fillType);
		br.put(-220, -1);
		br.put(117, -1);
		br.put(169, -1);

		return br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static int encodeLabelChecked(final AttrTable table, final int row, final int col, final String fillColor, final int lineType, final boolean someFlag, final int lineType2) {
		return table.setAttr(row, encodeLabel(table, row, col, fillColor, lineType, lineType2), -213, someFlag ? 1 : 0);
	}

	public static int encodePaint(final AttrTable table, final int row, final int col, final Paint paint) {
		final ShortPairBuffer br = table.obtainBuilder();
		// A null paint writes only -233 = 0. Non-Color paints write the header but no colour data.
		if (paint == null) {
			br.put(-233, 0);
		} else {
			br.put(-233, 1);
			br.put(-480, 0);
			if (paint instanceof Color) {
				br.put(-231, -1);
				br.put(-104, 0);
				br.put(-230, -1);
				br.put(-229, ((Color) paint).getRGB());
				// Alpha becomes a 0..100 transparency: alpha 255 gives 0, alpha 0 gives 100, and
				// alpha 128 gives 100 - 12800/255 = 100 - 50 = 50 under integer division.
				br.put(-232, 100 - 100 * ((Color) paint).getAlpha() / 255);
			}
		}
		return br.commit(row, AttrStyleApplier.readFlagState(table, row, col));
	}

	public static Paint resolvePaint(final AttrTable table, final int row, final int col) {
		return resolvePaintForShape(table, row, col, null);
	}

	public static Paint resolvePaintForShape(final AttrTable table, final int row, final int col, final Shape shape) {
		return resolvePaintOptions(table, row, col, shape, false, null, 0, false, 0, null);
	}

	public static Paint resolvePaintFlagged(final AttrTable table, final int row, final int col, final boolean someFlag) {
		return resolvePaintForShapeFlagged(table, row, col, null, someFlag);
	}

	public static Paint resolvePaintForShapeFlagged(final AttrTable table, final int row, final int col, final Shape shape, final boolean someFlag) {
		return resolvePaintOptions(table, row, col, shape, false, null, 0, someFlag, 0, null);
	}

	public static Paint resolveTexturedPaint(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final int[] textureData) {
		return resolvePaintOptions(table, row, col, shape, textured, colorPalette, paletteIndex, false, 0, textureData);
	}

	public static Paint resolvePaintOptions(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final int[] textureData) {
		return resolvePaintOptionsEx(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, false, textureData);
	}

	public static Paint resolvePaintOptionsEx(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final int[] textureData) {
		return resolvePaintOptionsFull(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, false, textureData);
	}

	public static Paint resolvePaintOptionsFull(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final int[] textureData) {
		return resolvePaintOptionsAll(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, outlineMode, false, textureData);
	}

	public static Paint resolvePaintOptionsAll(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final boolean preview, final int[] textureData) {
		return resolvePaintByType(table, row, col, shape, textured, colorPalette, paletteIndex, printing, colorIndex, flatTex, outlineMode, preview, 0, textureData);
	}

	public static Paint resolvePaintByType(final AttrTable table, final int row, final int col, final Shape shape, final boolean textured, final ColorPalette colorPalette, final int paletteIndex, final boolean printing, final int colorIndex, final boolean flatTex, final boolean outlineMode, final boolean preview, final int fillType, final int[] textureData) {
		// Nothing is painted when the flag is off or the cell is in the merged state.
		if (!isFlag(table, row, col) || isMergedState(table, row, col)) {
			return null;
		}
		final int level = getLevel(table, row, col);
		final int fill = getShadingIndex(table, row, col);
		// Level 0 with a shading index set takes the ARGB path. Shading 3 needs real bounds and is
		// not a preview, and it produces a pattern texture anchored to those bounds.
		if (level == 0 && fill != -1) {
			Rectangle bounds = null;
			if (shape != null) {
				if (shape instanceof Rectangle) {
					bounds = (Rectangle) shape;
				} else {
					bounds = shape.getBounds();
				}
			}
			if (fill == 3 && !preview && bounds != null) {
				return new TexturePaint(createPatternImage(table, row, col, shape, colorPalette, paletteIndex, outlineMode, textureData), bounds);
			}
			return buildArgbGradientPaint(table, row, col, bounds, textured, colorPalette, paletteIndex, outlineMode, preview, textureData);
		}
		if (level == -1) {
			// Flat textures use a fixed 50 transparency; colour indexes 0 and 2 use the stored
			// alignment value.
			if (flatTex || colorIndex == 0 || colorIndex == 2) {
				return (ColorUtil2.applyTransparency(resolveEffectColor(table, row, col, colorPalette, paletteIndex, colorIndex, textureData), flatTex ? 50 : getAlignment(table, row, col)));
			}
			return resolveEffectColor(table, row, col, colorPalette, paletteIndex, colorIndex, textureData);
		}
		// These palette indexes skip fills entirely and give a plain black or white, black only
		// for colour index 2.
		if (paletteIndex == 2 || paletteIndex == SheetUtils.NO_INDEX) {
			return colorIndex == 2 ? Color.black : Color.white;
		}
		if (level == 0) {
			Rectangle bounds = null;
			if (shape != null) {
				if (shape instanceof Rectangle) {
					bounds = (Rectangle) shape;
				} else {
					bounds = shape.getBounds();
				}
			}
			final int l = getLeftIndent(table, row, col);
			// Left indent 5 forces a texture even when previewing, as long as bounds exist.
			if (textured && !preview && bounds != null || l == 5 && bounds != null) {
				return new TexturePaint(createPatternImage(table, row, col, shape, colorPalette, paletteIndex, outlineMode, textureData), bounds);
			}
			return buildGradientPaint(table, row, col, bounds, textured, colorPalette, paletteIndex, outlineMode, preview, textureData);
		}
		if (level == 1) {
			return buildTexturePaint(table, row, col, shape, paletteIndex, fillType, colorPalette, textureData);
		}
		if (level == 2) {
			if (flatTex) {
				// In flat mode the pattern background is fully transparent black instead of the
				// right border colour.
				return TextureGridPanel.createPatternPaint(getFirstLineIndent(table, row, col), ColorUtil2.applyTransparency(resolveLeftBorderColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), ColorUtil2.applyTransparency(ColorUtil.newColor(0, 0, 0, 0), fillType), printing);
			}
			return TextureGridPanel.createPatternPaint(getFirstLineIndent(table, row, col), ColorUtil2.applyTransparency(resolveLeftBorderColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), ColorUtil2.applyTransparency(resolveRightBorderColor(table, row, col, colorPalette, paletteIndex, textureData), fillType), printing);
		}
		if (level == 3) {
			return getBackgroundPaint(table, row, col, shape, paletteIndex, false, fillType, colorPalette, textureData);
		}
		return null;
	}

	public static Paint adjustPaintToShape(final AttrTable table, final int row, final int col, final int fillType, Paint paint, final Shape shape, final int formatIndex, final ColorPalette colorPalette, final int[] textureData) {
		if (paint == null) {
			return null;
		}
		if (fillType < 0 || fillType > 3) {
			return paint;
		}
		Paint paint1 = paint;
		if (fillType == 0) {
			// Shape must be non-null for fill types 0, 1 and 3; only the getBounds path is taken
			// for non-rectangles.
			Rectangle r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			if (paint instanceof TexturePaint) {
				final TexturePaint texturePaint = (TexturePaint) paint;
				final Rectangle r1 = texturePaint.getAnchorRect().getBounds();
				if (r.x != r1.x || r.y != r1.y || r.width != r1.width || r.height != r1.height) {
					// A texture is re-anchored while the target fits inside the old anchor. A
					// larger target regenerates the pattern image so it is not stretched.
					if (r.width <= r1.width && r.height <= r1.height) {
						paint = new TexturePaint(texturePaint.getImage(), r);
					} else {
						paint = new TexturePaint(createPatternImage(table, row, col, shape, null, formatIndex, false, null), r);
					}
				}
			} else if (paint instanceof MultiStopGradientPaint) {
				final MultiStopGradientPaint multiStopPaint = (MultiStopGradientPaint) paint;
				multiStopPaint.setBounds(r);
				paint = multiStopPaint;
			} else {
				// Any type-0 paint that is neither a texture nor a multi-stop gradient must be a
				// GradientFillPaint, or this cast throws.
				final GradientFillPaint gradientPaint = (GradientFillPaint) paint;
				gradientPaint.setBounds(r);
				paint = gradientPaint;
			}
		}
		if (paint != paint1) {
			paint1 = paint;
		}
		if (fillType == 1 || fillType == 3) {
			Rectangle r = shape instanceof Rectangle ? (Rectangle) shape : shape.getBounds();
			if (paint instanceof TexturePaint) {
				final TexturePaint texturePaint = (TexturePaint) paint;
				final Rectangle r1 = texturePaint.getAnchorRect().getBounds();
				if (r.x != r1.x || r.y != r1.y || r.width != r1.width || r.height != r1.height) {
					// If the target grew in either dimension, the image paint is rebuilt from
					// scratch. Type 1 builds an image fill and type 3 builds a background fill.
					if (r.width > r1.width || r.height > r1.height) {
						if (fillType == 1) {
							return buildTexturePaint(table, row, col, shape, formatIndex, 0, colorPalette, textureData);
						}
						return getBackgroundPaint(table, row, col, shape, formatIndex, true, 0, colorPalette, textureData);
					}
					if (fillType == 1) {
						paint = createTexturePaint(texturePaint.getImage(), r);
					} else {
						paint = new TexturePaint(texturePaint.getImage(), r);
					}
				}
			} else {
				// Non-texture paints for types 1 and 3 are expected to be sphere shades and are
				// rebounded in place.
				SphereShadePaint shadePaint = (SphereShadePaint) paint;
				shadePaint.setBounds(r.x, r.y, r.width, r.height);
				paint = shadePaint;
			}
		}
		if (paint != paint1) {
			paint1 = paint;
		}
		return paint1;
	}

	private static Paint buildTexturePaint(final AttrTable table, final int row, final int col, final Shape shape, final int formatIndex, final int fillType, final ColorPalette colorPalette, final int[] textureData) {
        final Object[] imageObj = getShapeImageInfo(table, row, col, null, colorPalette, textureData);
        final BufferedImage image = (imageObj != null) ? (BufferedImage)imageObj[0] : null;
        // -1 means no tint, which is the same value used when no image info exists.
        final int tintColor = (imageObj != null) ? ((int)imageObj[1]) : -1;
        return createImagePaintFull(table, row, col, image, shape, formatIndex, 0, tintColor);
    }

	public static Paint createImagePaint(final AttrTable table, final int row, final int col, BufferedImage image, final Shape shape, final int formatIndex, final int transparency) {
        return createImagePaintFull(table, row, col, image, shape, formatIndex, transparency, -1);
    }
	
	public static Paint createImagePaintFull(final AttrTable table, final int row, final int col, BufferedImage image, final Shape shape, final int formatIndex, final int transparency, int tintColor) {
        if (image != null) {
            if (transparency != 0) {
                // Transparency is a percentage: 25 gives an opacity of 0.75. Any opacity change
                // cancels the tint.
                image = ImageUtils.applyOpacity(image, (100 - transparency) / 100.0f);
                tintColor = -1;
            }
            Rectangle r = null;
            if (shape != null) {
                if (shape instanceof Rectangle) {
                    r = (Rectangle)shape;
                }
                else {
                    r = shape.getBounds();
                }
            }
            if (r == null) {
                // Without a shape, the anchor is the image's own size at the origin.
                r = new Rectangle(0, 0, image.getWidth(), image.getHeight());
            }
            BufferedImage image2;
            if (formatIndex == 1) {
                // Format 1 draws a grayscale copy into an ARGB image (type 6) and also drops the
                // tint.
                image2 = new BufferedImage(image.getWidth(), image.getHeight(), 6);
                image2 = ShapeUtil.convertToGray(image, image2, true);
                tintColor = -1;
            }
            else {
                image2 = image;
            }
            // Mode 3 stretches with insets given as percentages of the anchor. For example, width
            // 200 with 10 gives 20 pixels. The fourth inset is measured against the height.
            if (table.getAttr(row, col, -214) == 3) {
                final float opacity = getOpacity(table, row, col);
                final float n = (opacity == 0.0f) ? 0.0f : (r.width * opacity / 100.0f);
                final float scaleX = getScaleX(table, row, col);
                final float n2 = (scaleX == 0.0f) ? 0.0f : (r.width * scaleX / 100.0f);
                final float scaleY = getScaleY(table, row, col);
                final float n3 = (scaleY == 0.0f) ? 0.0f : (r.height * scaleY / 100.0f);
                final float offsetX = getOffsetX(table, row, col);
                final float n4 = (offsetX == 0.0f) ? 0.0f : (r.height * offsetX / 100.0f);
                return createInsetTexturePaintWithAlpha(image2, r, (int)n, (int)n2, (int)n3, (int)n4, tintColor);
            }
            // The offsets are converted from points to pixels, and the added 0.5 rounds them when
            // cast to int.
            final float n5 = getOffsetY(table, row, col) * DlgUtility.POINT_TO_PIXEL + 0.5f;
            final float n6 = getSkew(table, row, col) * DlgUtility.POINT_TO_PIXEL + 0.5f;
            float tileWidth = getTileWidth(table, row, col);
            float tileHeight = getTileHeight(table, row, col);
            final int leftInset = getLeftInset(table, row, col);
            final int rightInset = getRightInset(table, row, col);
            final ImageObject2 richTextValue = getRichTextValue(table, row, col);
            if (richTextValue != null) {
                tileWidth = richTextValue.x() * tileWidth;
                tileHeight = richTextValue.y() * tileHeight;
            }
            // A zero tile dimension, whether stored or from scaling, yields no paint instead of an
            // empty tile.
            if (tileWidth == 0.0 || tileHeight == 0.0) {
                return null;
            }
            return createTiledPaintWithOffset(image2, r, (int)n5, (int)n6, tileWidth, tileHeight, leftInset, rightInset, tintColor);
        }
        else {
            return null;
        }
    }

}
