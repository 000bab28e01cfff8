package chart.render;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * The automatic formats of the built-in chart styles. A style number runs from 1; its column
 * ((style - 1) % 8) picks the colours (0 greys, 1 colourful, 2 to 7 one accent each, as in
 * {@link ChartColors#getSeriesColor(int, int, int, int)}) and its row ((style - 1) / 8, 0 to 5)
 * the effects: 0 plain, 1 outlined, 2 subtle, 3 moderate (shaded fills), 4 intense on a tinted plot
 * area, 5 dark background. A style below 1 is no style: every lookup then gives the plain format.
 * <p>
 * Element kinds are the chart parts a style formats: 0 chart area, 1 plot area, 2 legend,
 * 5, 6 and 33 the axes, 11 and 31 the major and minor gridlines, 12 the data table, 26 and 27 the
 * up and down bars, 37, 38 and 39 the floor, back wall and side wall, 41 high-low lines, 43 series
 * lines and 44 drop lines. Widths are in points, weight codes as in
 * {@link ChartColors#toLineWidth(int, float)}, transparencies in quarters (0 opaque to 3), dash
 * patterns as in {@link ChartColors#mapLineStyle(int)} and preset dashes (the line types) in the
 * order solid, dot, dash, long dash, dash-dot, long dash-dot, long dash-dot-dot, system dash,
 * system dot, system dash-dot, system dash-dot-dot.
 */
public class BitFields {

	/** Effect rows of the style table. */
	private static final int PLAIN = 0;
	private static final int OUTLINED = 1;
	private static final int SUBTLE = 2;
	private static final int MODERATE = 3;
	private static final int INTENSE = 4;
	private static final int DARK = 5;

	private static final Color TEXT = new Color(0x404040);
	private static final Color DARK_TEXT = new Color(0xF2F2F2);
	private static final Color AXIS_LINE = new Color(0x868686);
	private static final Color DARK_AXIS_LINE = new Color(0xD9D9D9);
	private static final Color MINOR_GRID = new Color(0xD9D9D9);
	private static final Color DARK_MINOR_GRID = new Color(0x7F7F7F);
	private static final Color DARK_AREA = new Color(0x262626);
	private static final Color DARK_PLOT = new Color(0x404040);
	private static final Color DOWN_BAR = new Color(0x595959);

	/** The built-in font of the chart texts. */
	private static final String FONT_NAME = "Calibri";

	private BitFields() {
	}

	// ------------------------------------------------------------------ the style table

	private static int row(int style) {
		return style < 1 ? PLAIN : ((style - 1) / 8) % 6;
	}

	private static boolean isDark(int style) {
		return row(style) == DARK;
	}

	/** The first colour of the style, shaded as the style's plot area and walls take it. */
	private static Color accent(int style) {
		return ChartColors.getSeriesColor(0, 1, Math.max(style, 1), 0);
	}

	private static boolean isLineKind(int kind) {
		switch (kind) {
		case 5:
		case 6:
		case 33:
		case 11:
		case 31:
		case 12:
		case 41:
		case 43:
		case 44:
			return true;
		default:
			return false;
		}
	}

	/** The fill of element kind, or null where the style leaves it unfilled. */
	private static Color areaFill(int style, int kind) {
		int row = row(style);
		switch (kind) {
		case 0:
			return row == DARK ? DARK_AREA : Color.white;
		case 1:
			if (row == INTENSE) {
				return ChartColors.shade(accent(style), 0.8);
			}
			return row == DARK ? DARK_PLOT : null;
		case 26:
			return row == DARK ? DARK_PLOT : Color.white;
		case 27:
			return row == DARK ? MINOR_GRID : DOWN_BAR;
		case 37:
		case 38:
		case 39:
			if (row == INTENSE) {
				return ChartColors.shade(accent(style), kind == 37 ? 0.6 : 0.8);
			}
			return row == DARK ? DARK_PLOT : null;
		default:
			return null;
		}
	}

	/** The line of element kind: the line itself for line kinds, the outline for areas (null for none). */
	public static Color getBorderColor(int style, int kind) {
		boolean dark = isDark(style);
		switch (kind) {
		case 5:
		case 6:
		case 33:
		case 11:
		case 12:
			return dark ? DARK_AXIS_LINE : AXIS_LINE;
		case 31:
			return dark ? DARK_MINOR_GRID : MINOR_GRID;
		case 41:
		case 43:
		case 44:
		case 26:
		case 27:
			return dark ? Color.white : Color.black;
		case 0:
			return dark ? null : AXIS_LINE;
		default:
			return null;
		}
	}

	/** The line weight code of element kind (-1 none, 0 thin, 1 medium). */
	public static int getWidthCode(int style, int kind) {
		if (kind == 0 && row(style) == OUTLINED) {
			return 1;
		}
		return getBorderColor(style, kind) == null ? -1 : 0;
	}

	/** The transparency of element kind in quarters. */
	public static int getFillAlpha(int style, int kind) {
		if (isDark(style) && (kind == 11 || kind == 31)) {
			return 2;
		}
		return row(style) == SUBTLE && !isLineKind(kind) && kind > 1 ? 1 : 0;
	}

	/** Gives fill {fill type, paint, transparency} where the caller asked for it. */
	private static Paint report(Object[] fill, int type, Paint paint, int transparency) {
		if (fill != null && fill.length >= 3) {
			fill[0] = Integer.valueOf(paint == null ? 0 : type);
			fill[1] = paint;
			fill[2] = Integer.valueOf(transparency);
		}
		return paint;
	}

	// ------------------------------------------------------------------ series formats

	/** The fill of a series of colour base under the style: darker in the dark styles. */
	private static Color seriesFill(int style, Color base) {
		if (base == null) {
			return null;
		}
		return isDark(style) ? ChartColors.shade(base, -0.1) : base;
	}

	/** The outline of a filled series, or null where the style draws none; darker on three-dimensional shapes. */
	public static Color getBorderColor(int style, Color base, boolean threeD) {
		switch (row(style)) {
		case OUTLINED:
			return base == null ? Color.black : ChartColors.shade(base, threeD ? -0.6 : -0.5);
		case INTENSE:
			return Color.white;
		case DARK:
			return threeD && base != null ? ChartColors.shade(base, -0.5) : null;
		default:
			return null;
		}
	}

	/**
	 * The fill type of a series: 0 a plain solid fill, 1 a shaded fill (the moderate and dark
	 * styles).
	 */
	public static int getFillType(int style) {
		int row = row(style);
		return row == MODERATE || row == DARK ? 1 : 0;
	}

	/** The transparency of a series fill: the subtle styles show a quarter through. */
	public static int getTransparency(int style) {
		return row(style) == SUBTLE ? 1 : 0;
	}

	/** The fill of a single point of colour base: the outlined styles keep the plain colour. */
	public static Color getPointFillColor(int style, Color base) {
		if (base == null) {
			return null;
		}
		return row(style) == SUBTLE ? ChartColors.shade(base, 0.2) : seriesFill(style, base);
	}

	/**
	 * The fill of a series of colour base; colour mode 1 (one colour for all series) lightens the
	 * fill in the styles that shade.
	 */
	public static Color getFillColor(int style, Color base, int colorMode) {
		Color c = seriesFill(style, base);
		if (c != null && colorMode == 1 && getFillType(style) == 1) {
			return ChartColors.shade(c, 0.15);
		}
		return c;
	}

	/**
	 * The paint of a series for a file: the texture when given, else the fill of colour base; fill
	 * receives {fill type, paint, transparency}.
	 */
	public static Paint createFillPaint(int style, Color base, Paint texture, int colorMode, boolean flat,
			Object[] fill) {
		Paint p = texture != null ? texture : getFillColor(style, base, flat ? 0 : colorMode);
		return report(fill, texture != null ? 2 : 1 + getFillType(style), p, getTransparency(style));
	}

	/**
	 * As {@link #createFillPaint}, for a series drawn in three dimensions (its fill one step
	 * darker in the shading styles).
	 */
	public static Paint getFillPaint(int style, Color base, Paint texture, boolean threeD, boolean flat,
			Object[] fill) {
		Paint p = texture;
		if (p == null) {
			Color c = seriesFill(style, base);
			p = c != null && threeD && !flat && getFillType(style) == 1 ? ChartColors.shade(c, -0.1) : c;
		}
		return report(fill, texture != null ? 2 : 1 + getFillType(style), p, getTransparency(style));
	}

	/**
	 * The paint of a series of colour base over bounds: a shaded gradient in the shading styles
	 * (reversed when inverted, as for negative values), else the plain fill.
	 */
	public static Paint getSeriesFill(int style, Color base, Rectangle bounds, boolean inverted, boolean flat) {
		Color c = seriesFill(style, base);
		if (c == null || flat || getFillType(style) == 0 || bounds == null || bounds.height <= 0) {
			return c;
		}
		Color light = ChartColors.shade(c, 0.35);
		Color deep = ChartColors.shade(c, -0.2);
		return new GradientPaint(bounds.x, bounds.y, inverted ? deep : light, bounds.x,
				bounds.y + bounds.height, inverted ? light : deep);
	}

	/** The fill of a series as drawn from an RGB colour (a theme colour already resolved). */
	public static Paint getThemePaint(int style, int rgb) {
		return seriesFill(style, new Color(rgb));
	}

	/** The outline of a three-dimensional series of the RGB colour, or null for none. */
	public static Color getThemeColor(int style, int rgb) {
		return getBorderColor(style, new Color(rgb), true);
	}

	/** The paint of a series or a label area for a file; fill receives its fill record. */
	public static Paint createPaint(int style, Color base, Object[] fill) {
		return report(fill, 1, seriesFill(style, base), getTransparency(style));
	}

	/** The paint of a series of colour base under the style with the colour scheme of its chart type. */
	public static Paint getPaint(int style, Color base, Paint texture, int colorScheme, boolean flat) {
		if (texture != null) {
			return texture;
		}
		return getFillColor(style, base, flat ? 0 : colorScheme);
	}

	/** The outline colour of a filled series, or null where the style draws none. */
	public static Color getBorderColor(int style, Color base) {
		return getBorderColor(style, base, false);
	}

	/** The outline width of a filled series. */
	public static int getBorderWidth(int style) {
		int row = row(style);
		return row == OUTLINED || row == INTENSE ? 1 : 0;
	}

	/** The dash of a series outline: solid, and round dots for the subtle styles. */
	public static int getBorderPattern(int style) {
		return row(style) == SUBTLE ? 2 : 0;
	}

	/** The line colour of a line series of colour base: darker in the outlined and dark styles. */
	public static Color getLineColor(int style, Color base) {
		if (base == null) {
			return null;
		}
		int row = row(style);
		return row == OUTLINED || row == DARK ? ChartColors.shade(base, -0.25) : base;
	}

	/** As above, for a line drawn on a three-dimensional series. */
	public static Color getLineColor(int style, Color base, boolean threeD) {
		Color c = getLineColor(style, base);
		return c != null && threeD ? ChartColors.shade(c, -0.2) : c;
	}

	/** The background colour of a patterned line of colour base (the lighter half of the pattern). */
	public static Color getLineBackColor(int style, Color base) {
		return base == null ? Color.white : ChartColors.shade(base, isDark(style) ? 0.3 : 0.6);
	}

	/** The width of a line series: wider in the moderate and intense styles. */
	public static int getLineWidth(int style) {
		int row = row(style);
		return row == MODERATE || row == INTENSE ? 3 : 2;
	}

	/**
	 * The dash of a series line or outline as a preset dash (0 solid, 1 dot, 2 dash, ... 7 system
	 * dash): system dashes in the subtle styles, solid in the others.
	 */
	public static int getLineType(int style) {
		return row(style) == SUBTLE ? 7 : 0;
	}

	/** The dash of a line series: solid but in the subtle styles, which draw it dashed. */
	public static int getLinePattern(int style) {
		return row(style) == SUBTLE ? 1 : 0;
	}

	/** The fill type of the markers of a line chart: filled (1), or unfilled (0) in the outlined styles. */
	public static int getLineKind(int style) {
		return row(style) == OUTLINED ? 0 : 1;
	}

	/** The border colour of an area series of a line chart: its colour darkened. */
	public static Color getLineChartBorderColor(int style, Color base) {
		return base == null ? null : ChartColors.shade(base, isDark(style) ? -0.5 : -0.25);
	}

	/** The border width of an area series of a line chart. */
	public static int getLineChartBorderWidth(int style) {
		return row(style) == OUTLINED ? 2 : 1;
	}

	/** The marker size of a line series: seven points, nine in the intense and dark styles. */
	public static int getMarkerSize(int style) {
		int row = row(style);
		return row == INTENSE || row == DARK ? 9 : 7;
	}

	/** The outline width of a marker. */
	public static int getMarkerLineWidth(int style) {
		return row(style) == OUTLINED ? 2 : 1;
	}

	/** The colour of a marker of a series of colour base. */
	public static Color getMarkerColor(int style, Color base) {
		if (base == null) {
			return null;
		}
		return row(style) == OUTLINED ? ChartColors.shade(base, -0.5) : seriesFill(style, base);
	}

	/** The fill of a marker of a series of colour base: white in the outlined styles. */
	public static Color getMarkerFillColor(int style, Color base) {
		return getLineKind(style) == 0 ? Color.white : seriesFill(style, base);
	}

	/** The outline of a marker of a series of colour base. */
	public static Color getMarkerBorderColor(int style, Color base) {
		return base == null ? null : ChartColors.shade(base, isDark(style) ? 0.4 : -0.25);
	}

	/** The colour of a trendline of a series of colour base. */
	public static Color getTrendlineColor(int style, Color base) {
		return base == null ? Color.black : ChartColors.shade(base, isDark(style) ? 0.3 : -0.3);
	}

	/** The width of a trendline. */
	public static int getTrendlineWidth(int style) {
		return row(style) == INTENSE ? 2 : 1;
	}

	/** The dash of a trendline as a preset dash: system dots in the dark styles, else solid. */
	public static int getTrendlineType(int style) {
		return isDark(style) ? 8 : 0;
	}

	/** The paint of a data label area: none in the plain styles, the series colour lightened else. */
	public static Paint getLabelPaint(int style, Color base, Object[] fill) {
		Paint p = row(style) == PLAIN || base == null ? null : ChartColors.shade(base, isDark(style) ? -0.4 : 0.8);
		return report(fill, 1, p, 0);
	}

	/** The border of a data label area: the series colour in the outlined styles, else none. */
	public static Color getLabelBorderColor(int style, Color base) {
		return row(style) == OUTLINED ? base : null;
	}

	// ------------------------------------------------------------------ element formats

	/** The fill colour of element kind, or null where the style leaves it unfilled. */
	public static Color getFillColor(int style, int kind) {
		return isLineKind(kind) ? null : areaFill(style, kind);
	}

	/**
	 * The fill of element kind: base when given, else the style's; fill receives {fill type,
	 * paint, transparency}.
	 */
	public static Paint getFillPaint(int style, int kind, Paint base, Object[] fill) {
		Paint p = base != null ? base : getFillColor(style, kind);
		return report(fill, 1, p, getFillAlpha(style, kind));
	}

	/** The background behind element kind: base when given, else its fill, else white. */
	public static Paint getBackground(int style, int kind, Paint base) {
		if (base != null) {
			return base;
		}
		Color c = getFillColor(style, kind);
		return c != null ? c : isDark(style) ? DARK_AREA : Color.white;
	}

	/** The paint of element kind over bounds: a gradient in the shading styles, else its fill. */
	public static Paint createPaint(int style, int kind, Rectangle bounds) {
		Color c = getFillColor(style, kind);
		if (c == null || getFillType(style) == 0 || bounds == null || bounds.height <= 0) {
			return c;
		}
		return new GradientPaint(bounds.x, bounds.y, ChartColors.shade(c, 0.2), bounds.x, bounds.y + bounds.height,
				c);
	}

	/** The line width of element kind, 0 where it has none. */
	public static int getLineWidth(int style, int kind) {
		int weight = getWidthCode(style, kind);
		return weight < 0 ? 0 : (int) ChartColors.toLineWidth(weight, 1f);
	}

	/** The dash of the line of element kind: the minor gridlines of the dark styles are dashed. */
	public static int getLineStyle(int style, int kind) {
		return kind == 31 && isDark(style) ? 1 : 0;
	}

	/** The paint of the line of element kind: base when given, else the style's line. */
	public static Paint resolvePaint(int style, int kind, Paint base) {
		return base != null ? base : getBorderColor(style, kind);
	}

	// ------------------------------------------------------------------ texts

	/** The colour of the texts on the chart, as line, scatter and radar charts label: light on the dark styles. */
	public static Color getSimpleTextColor(int style, Color base) {
		if (isDark(style)) {
			return DARK_TEXT;
		}
		return base != null ? base : TEXT;
	}

	/** The label text colour of a chart type with the style key of its chart type. */
	public static Color getTextColor(int style, Color base, int styleKey) {
		Color c = getSimpleTextColor(style, base);
		return styleKey > 0 && row(style) == INTENSE ? Color.black : c;
	}

	/** The paint of a label text: the texture when given, else its colour. */
	public static Paint getTextPaint(int style, Color base, Paint texture, int styleKey, boolean flat) {
		if (texture != null) {
			return texture;
		}
		return flat ? getSimpleTextColor(style, base) : getTextColor(style, base, styleKey);
	}

	/** The font style of label texts (1 bold): the intense and dark styles write them bold. */
	public static int getTextStyle(int style) {
		int row = row(style);
		return row == INTENSE || row == DARK ? 1 : 0;
	}

	/** The font style of the labels of line, scatter and radar charts: plain but on the dark styles. */
	public static int getSimpleTextStyle(int style) {
		return isDark(style) ? 1 : 0;
	}

	/** The label position of a series: centred (0) on shaded fills, outside the end (2) else. */
	public static int getAlign(int style) {
		return getFillType(style) == 1 ? 0 : 2;
	}

	/** The tick mark type of the axes: outside (2), none (0) on the tinted and dark styles. */
	public static int getTickType(int style) {
		int row = row(style);
		return row == INTENSE || row == DARK ? 0 : 2;
	}

	/** The font name of text type. */
	public static String fontNameOf(int style, int type) {
		return FONT_NAME;
	}

	/** The font style of text type (1 bold): titles (type 0) and, in the intense styles, all. */
	public static int fontStyleOf(int style, int type) {
		return type == 0 || row(style) == INTENSE ? 1 : 0;
	}

	/** The font size of text type: 18 points for the chart title (0), 10 for the others. */
	public static int fontSizeOf(int style, int type) {
		return type == 0 ? 18 : 10;
	}

	/** The font colour of text type. */
	public static Color fontColorOf(int style, int type) {
		return type == 0 && !isDark(style) ? Color.black : getSimpleTextColor(style, null);
	}

	/** The scheme colour of the text of element kind: 0 the light one (dark styles), 1 the dark one. */
	public static int getScheme(int style, int kind) {
		return isDark(style) ? 0 : 1;
	}

	/** The variant of that scheme colour: 1 for the axis texts, which are softened, else 0. */
	public static int getVariant(int style, int kind) {
		return kind == 5 || kind == 6 || kind == 33 ? 1 : 0;
	}

	/** The tint (in percent) of that scheme colour: the dark styles' light text a little dimmed. */
	public static int getTint(int style, int kind) {
		return isDark(style) ? 5 : 0;
	}

	/** The shade (in percent of luminance kept) of that scheme colour. */
	public static int getShade(int style, int kind) {
		return !isDark(style) && getVariant(style, kind) == 1 ? 75 : 100;
	}

	// ------------------------------------------------------------------ colour patterns

	/** Colour i of the style's series colours. */
	public static Color getColor(int style, int i) {
		return ChartColors.getSeriesColor(i, 6, style, 0);
	}

	/** Whether colour i of the style is a scheme colour (1) or a plain RGB value (0): greys are RGB. */
	public static int getColorType(int style, int i) {
		return style >= 1 && (style - 1) % 8 == 0 ? 0 : 1;
	}

	/** The value of colour i: the accent number (1 to 6) of a scheme colour, else its RGB value. */
	public static int getColorValue(int style, int i) {
		if (getColorType(style, i) == 0) {
			return getColor(style, i).getRGB() & 0xFFFFFF;
		}
		int column = style < 1 ? 1 : (style - 1) % 8;
		return column == 1 ? 1 + Math.floorMod(i, 6) : column - 1;
	}

	/** The tint of colour i in percent: each run of six colours after the first is shaded in turn. */
	public static int getColorTint(int style, int i) {
		switch (Math.floorMod(i, 24) / 6) {
		case 1:
			return -25;
		case 2:
			return 40;
		case 3:
			return -50;
		default:
			return 0;
		}
	}

	// ------------------------------------------------------------------ bits

	/** Bit bit of flags, as 0 or 1. */
	public static int getBitValue(int flags, int bit) {
		return (flags >>> bit) & 1;
	}
}
