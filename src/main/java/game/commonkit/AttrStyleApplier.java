package game.commonkit;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import doc.api.DocumentView;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the values of the attribute sets of a document's attribute table: (type, index) names a
 * set, a key one value of it. Values that are not set read as DoorsUtil.NONE, as the callers test
 * them with DoorsUtil.isValid. The brush of a set (its colour scheme) is the object that key 193
 * of the set names in the colour-scheme table (0x2000004A).
 */
public final class AttrStyleApplier {

	/** The key of the brush (colour scheme) of a fill set. */
	public static final int BRUSH_KEY = 193;
	/** The table of the colour schemes. */
	public static final int SCHEME_TYPE = 0x2000004A;

	/** The keys of the parts of a style in the maps of its attributes (distinct keys of one map). */
	public static final Integer FILL_ATT = 19;
	public static final Integer KEY_LINE_ATTR = 27;
	public static final Integer KEY_LINE_OTHER_ATTR = 28;
	public static final Integer KEY_TEXT_ATTR = 20;
	public static final Integer KEY_SHADOW_ATTR = 30;
	public static final Integer KEY_THREED_ATTR = 31;
	public static final Integer KEY_REFLECT_ATTR = 32;
	public static final Integer KEY_SHINE_ATTR = 33;
	public static final Integer EFFECT_ATT = 34;
	public static final Integer KEY_EXTRA_EFFECT = 35;
	public static final Integer KEY_COLOR_SCHEME = 36;
	public static final Integer KEY_LINE_STYLE = 37;
	public static final Integer KEY_LINE_WIDTH = 38;
	public static final Integer KEY_LINE_COLOR = 39;
	public static final Integer KEY_FORMAT = 40;
	public static final Integer KEY_STYLE = 41;
	public static final Integer KEY_RANGE = 42;
	public static final Integer KEY_FOOTER_RANGE = 43;
	public static final Integer STYLE_REF = 44;
	public static final Integer ADJUST_HANDLES = 45;
	public static final Integer INDEX_101 = 101;
	public static final Integer KEY_104 = 104;
	public static final Integer INDEX_106 = 106;
	public static final Integer KEY_NINE = 9;
	/** The index of the default (empty) attribute set. */
	public static final int DEFAULT_ATT_INDEX = 0;

	private AttrStyleApplier() {
	}

	/** The value of key in the set (type, index). */
	public static int findAttributeInRange(AttrTable table, int type, int index, int key) {
		return table == null ? DoorsUtil.NONE : table.getInt(type, index, key);
	}

	public static float readFloatAttribute(AttrTable table, int type, int index, int key) {
		return Float.intBitsToFloat(findAttributeInRange(table, type, index, key));
	}

	/** The object that key of the set names in the object table objectType. */
	public static Object findObjectAttribute(AttrTable table, int type, int index, int key, int objectType) {
		return table == null ? null : table.getObject(type, index, key, objectType);
	}

	/** The set that a change of (type, index) starts from: index where it stands, else -1 (a new set). */
	public static int readFlagState(AttrTable table, int type, int index) {
		return table != null && index >= 0 && table.getAttrs(type, index) != null ? index : -1;
	}

	/** Whether the set is the default (empty) one. */
	public static boolean isDefaultAttr(AttrTable table, int type, int index) {
		short[] attrs = table == null || index < 0 ? null : table.getAttrs(type, index);
		return attrs == null || attrs.length == 0;
	}

	// ------------------------------------------------------------------ brushes

	/** The brush of the set under key. */
	public static ColorScheme getBrushAtIndex(AttrTable table, int type, int index, int key) {
		Object o = findObjectAttribute(table, type, index, key, SCHEME_TYPE);
		return o instanceof ColorScheme ? (ColorScheme) o : null;
	}

	public static ColorScheme getBrushAt(AttrTable table, int type, int index) {
		return getBrushAtIndex(table, type, index, BRUSH_KEY);
	}

	/**
	 * The colour as the brush of the set (its first segment) changes it, kept fully opaque: the
	 * set's transparency is applied apart from it. The colour as it is where the set has no brush.
	 */
	public static Color applyFullOpacity(AttrTable table, int type, int index, Color color) {
		ColorScheme brush = color == null ? null : getBrushAt(table, type, index);
		return brush == null ? color : brush.applyColorWith(color, 0, false);
	}

	/**
	 * The colour as segment segment of the brush of the set changes it, with the brush's
	 * transparency applied where alpha holds; the colour as it is where the set has no brush.
	 */
	public static Color applyOpacityAt(AttrTable table, int type, int index, Color color, int segment, boolean alpha) {
		ColorScheme brush = color == null ? null : getBrushAt(table, type, index);
		return brush == null ? color : brush.applyColorWith(color, segment, alpha);
	}

	/**
	 * The colour as each segment of the brush of the set changes it, one colour a segment; null
	 * where the set has no brush (the caller then takes the colours the set names part by part).
	 */
	public static Color[] applyOpacityToColors(AttrTable table, int type, int index, Color color) {
		ColorScheme brush = color == null ? null : getBrushAt(table, type, index);
		return brush == null ? null : brush.colorizeAll(color);
	}

	/**
	 * The stop positions (0 to 1) of the brush of the set, from its keys; null where the set has
	 * no brush or the brush no keys.
	 */
	public static float[] getBrushFloats(AttrTable table, int type, int index) {
		ColorScheme brush = getBrushAt(table, type, index);
		return brush == null ? null : brush.getKeyFractions();
	}

	/** The brush with the number id in the colour-scheme table. */
	public static ColorScheme getBrushById(AttrTable table, int id) {
		Object o = table == null || !DoorsUtil.isValid(id) ? null : table.getObject(SCHEME_TYPE, id);
		return o instanceof ColorScheme ? (ColorScheme) o : null;
	}

	/** Whether two brushes (or two references) are the same: both null, or equal. */
	public static boolean brushesEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static boolean differs(ColorScheme a, ColorScheme b) {
		return !brushesEqual(a, b);
	}

	// ------------------------------------------------------------------ attribute arrays

	/** added's values written over base's (a new array). */
	public static short[] mergeAttributes(short[] base, short[] added) {
		return DoorsUtil.mergeAttrs(base, added, false);
	}

	/** The array with the sets and objects it names copied from one table into another, and its references renumbered. */
	public static short[] remapAttributes(AttrTable from, AttrTable to, short[] attrs, int option) {
		if (attrs == null) {
			return null;
		}
		short[] out = attrs.clone();
		for (int i = 0; i + 2 < out.length; i += 3) {
			int ref = AttrTable.refTypeOf(out[i]);
			if (ref > 0) {
				DoorsUtil.putInt(out, i + 1, AttrTable.copyAttr(from, to, ref, DoorsUtil.combine(out[i + 1], out[i + 2]), option));
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ shape styles

	/**
	 * The shape styles known to each target (a document or its attribute source): by style key
	 * (type << 16 | index), the map of the style's parts (FILL_ATT, KEY_LINE_ATTR, ... and
	 * ADJUST_HANDLES) to their attribute arrays.
	 */
	private static final HashMap<Object, HashMap<Integer, HashMap>> styleMaps = new HashMap<Object, HashMap<Integer, HashMap>>();
	/** The attribute-set ids of the shape styles, by owner of the object and style key. */
	private static final HashMap<Object, StyleIds> styleIds = new HashMap<Object, StyleIds>();

	/** The style key of the object: its style type in the high 16 bits, its index in the low. */
	public static int getStyleKey(ISolidObject object) {
		return object.getShapeStyleType() << 16 | object.getShapeStyleIndex() & 0xffff;
	}

	/**
	 * The style key (getStyleKey) that all the objects share, or -1 where they have different
	 * ones or there are none: a selection that shares a style has the style's attributes left
	 * out of what it is given.
	 */
	public static int getCommonStyleKey(ISolidObject[] objects) {
		if (objects == null || objects.length == 0 || objects[0] == null) {
			return -1;
		}
		int key = getStyleKey(objects[0]);
		for (int i = 1; i < objects.length; i++) {
			if (objects[i] == null || getStyleKey(objects[i]) != key) {
				return -1;
			}
		}
		return key;
	}

	/**
	 * The part map of the shape style (type, index) in target, or null where target knows no such
	 * style. The map is the one kept for target; callers copy the arrays they change.
	 */
	public static HashMap getStyleMap(Object target, int type, int index) {
		synchronized (styleMaps) {
			HashMap<Integer, HashMap> maps = target == null ? null : styleMaps.get(target);
			return maps == null ? null : maps.get(type << 16 | index & 0xffff);
		}
	}

	/** The style ids kept for the attribute table of the object (one per table). */
	public static StyleIds forObject(ISolidObject object) {
		Object owner = object.getShareAttLib();
		synchronized (styleMaps) {
			StyleIds ids = styleIds.get(owner);
			if (ids == null) {
				ids = new StyleIds();
				styleIds.put(owner, ids);
			}
			return ids;
		}
	}

	/**
	 * The attribute maps of the first style of a set read from a style definition: each key of
	 * the style (KEY_RANGE, KEY_FORMAT, KEY_LINE_STYLE, ...) to a copy of its attribute array.
	 * Colour references stay as indexes into the palette, which the readers resolve. A set
	 * without styles gives an empty map.
	 */
	public static HashMap parseProperties(DocumentView designer, DoorData document, AttrTable table, ColorPalette palette,
			int[] colorInfos, Hashtable attrSet) {
		HashMap out = new HashMap();
		Object[] styles = attrSet == null ? null : (Object[]) attrSet.get(0);
		if (styles == null || styles.length < 1 || !(styles[0] instanceof Hashtable)) {
			return out;
		}
		for (Iterator it = ((Hashtable) styles[0]).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object value = e.getValue();
			out.put(e.getKey(), value instanceof short[] ? ((short[]) value).clone() : value);
		}
		return out;
	}

	/** Drops every kept style map and style id, as the program does when it ends. */
	public static void clearCache() {
		synchronized (styleMaps) {
			styleMaps.clear();
			styleIds.clear();
		}
	}

	/**
	 * The brightness of the rows of tints and shades under a theme colour, in percent (positive
	 * lighter, negative darker): for a near-black colour, a dark one, a middle one, a light one
	 * and a near-white one.
	 */
	private static final int[][] TINT_ROWS = {
		{50, 35, 25, 15, 5},
		{90, 75, 50, 25, 10},
		{80, 60, 40, -25, -50},
		{-10, -25, -50, -75, -90},
		{-5, -15, -25, -35, -50}
	};

	/**
	 * The colour scheme that gives row row of the tints and shades under a theme colour (row 0
	 * is the colour itself, rows 1 to 5 lighter and darker variants, chosen by the colour's
	 * lightness); null for row 0 and rows past the table.
	 */
	public static ColorScheme createForColor(Color color, int row) {
		if (row <= 0 || row > TINT_ROWS[0].length) {
			return null;
		}
		int max = Math.max(color.getRed(), Math.max(color.getGreen(), color.getBlue()));
		int min = Math.min(color.getRed(), Math.min(color.getGreen(), color.getBlue()));
		float lightness = (max + min) / 510f;
		int kind;
		if (lightness < 0.05f) {
			kind = 0;
		} else if (lightness < 0.2f) {
			kind = 1;
		} else if (lightness <= 0.8f) {
			kind = 2;
		} else if (lightness <= 0.95f) {
			kind = 3;
		} else {
			kind = 4;
		}
		return new ColorScheme().setBrightness(0, TINT_ROWS[kind][row - 1]);
	}

	/** The first code of the tint rows of the theme colour menus: code = TINT_CODE_BASE + row * 12 + column. */
	public static final int TINT_CODE_BASE = 1000;

	/**
	 * The colour scheme of row row of the tints and shades under theme colour colorIndex (0 to
	 * 11) of the palette, as the colour menus lay them out (see createForColor); null for row 0,
	 * rows past the table and a colour the palette does not map.
	 */
	public static ColorScheme createFromPalette(ColorPalette palette, int row, int colorIndex, int[] indexes) {
		Color color = palette == null ? null : palette.getMappedColor(indexes, colorIndex);
		return color == null ? null : createForColor(color, row);
	}

	/**
	 * The menu code of theme colour colorIndex (0 to 11) changed by tint: TINT_CODE_BASE + row * 12
	 * + colorIndex, where row is the tint row whose scheme (createFromPalette) equals tint, 0 for
	 * no tint; -1 where tint is none of the rows.
	 */
	public static int encodeIndex(ColorPalette palette, int colorIndex, ColorScheme tint, int[] indexes) {
		if (tint == null) {
			return TINT_CODE_BASE + colorIndex;
		}
		for (int row = 1; row <= TINT_ROWS[0].length; row++) {
			if (tint.equals(createFromPalette(palette, row, colorIndex, indexes))) {
				return TINT_CODE_BASE + row * 12 + colorIndex;
			}
		}
		return -1;
	}

	/**
	 * The attribute-set ids that the shape styles of one attribute table give the parts of a
	 * shape: by style key, an array indexed by part (11 the text set, 12 the range set), -1 where
	 * the style gives the part nothing.
	 */
	public static final class StyleIds {

		private final HashMap<Integer, int[]> ids = new HashMap<Integer, int[]>();

		StyleIds() {
		}

		/** The ids of the style with the key, or null where the table holds no such style. */
		public int[] getStyleIds(int key) {
			synchronized (styleMaps) {
				return ids.get(key);
			}
		}
	}
}
