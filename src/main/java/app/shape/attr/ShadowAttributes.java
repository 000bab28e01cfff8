package app.shape.attr;

import app.listformat.ListFormatUtil;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import game.commonkit.AttrStyleApplier;

import java.awt.Color;

/**
 * Reads the shadow of a shape from its shadow attribute set (the object's shadow row and index in
 * the shared attribute table), under the keys the shadow actions write: -445 switches the shadow
 * on (1), -444 holds its type, -441 its palette colour index, -440 its RGB and -439 its opacity on
 * a 0-255 scale.
 */
public final class ShadowAttributes {

	/** The key that switches the shadow on (1) or off. */
	public static final int KEY_VISIBLE = -445;
	/** The key of the shadow type. */
	public static final int KEY_TYPE = -444;
	/** The key of the palette colour index. */
	public static final int KEY_COLOR_INDEX = -441;
	/** The key of the RGB colour. */
	public static final int KEY_COLOR = -440;
	/** The key of the opacity, 0 (clear) to 255 (opaque). */
	public static final int KEY_OPACITY = -439;

	private ShadowAttributes() {
	}

	/** Whether the set switches the shadow on. */
	public static boolean hasShadow(AttrTable table, int row, int index) {
		return AttrStyleApplier.findAttributeInRange(table, row, index, KEY_VISIBLE) == 1;
	}

	/** The shadow type as stored. */
	public static int getShadowType(AttrTable table, int row, int index) {
		return AttrStyleApplier.findAttributeInRange(table, row, index, KEY_TYPE);
	}

	/** The palette colour index of the shadow; -1 where none is set. */
	public static int getColorIndex(AttrTable table, int row, int index) {
		int value = AttrStyleApplier.findAttributeInRange(table, row, index, KEY_COLOR_INDEX);
		return DoorsUtil.isValid(value) ? value : -1;
	}

	/**
	 * The stored shadow colour, with the opacity as its alpha; null where neither an index nor a
	 * colour is set.
	 */
	public static Color getShadowColor(AttrTable table, int row, int index) {
		return ListFormatUtil.getBulletColor(table, row, index);
	}

	/** The transparency of the shadow on a 0-255 scale: 0 where it is opaque or no opacity is set. */
	public static int getShadowTransparency(AttrTable table, int row, int index) {
		int opacity = AttrStyleApplier.findAttributeInRange(table, row, index, KEY_OPACITY);
		if (!DoorsUtil.isValid(opacity) || opacity >= 255) {
			return 0;
		}
		return 255 - Math.max(opacity, 0);
	}
}
