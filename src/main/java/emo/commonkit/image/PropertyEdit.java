package emo.commonkit.image;

import app.format2.PictureObject;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

import java.awt.Color;
import java.util.Arrays;

/**
 * The undoable change of one picture property of a shape: undo sets the old value back, redo the
 * new one. The key names the property: 16183 to 16186 the top, bottom, left and right crop (the
 * stored percentages, which the picture reads and writes as its shadow offsets and sizes),
 * -436 brightness, -437 contrast, -438 the effect type, -599 saturation, -600 hue, -605 colour
 * temperature, -607 the transparency value, -608 the transparent colour, 16187 the picked colour
 * (a Color, null for none). Key -100 records a move of the picture to another row of the shared
 * picture attribute table (type 268435475): the old and new row numbers and the rows' contents.
 */
public class PropertyEdit extends ActionList {

	private final ISolidObject object;
	private final int key;
	private final Object oldValue;
	private final Object newValue;
	/** For key -100: the contents of the old and the new row, as they were read. */
	private short[] oldRow;
	private short[] newRow;

	public PropertyEdit(ISolidObject object, int key, Object oldValue, Object newValue) {
		this.object = object;
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public PropertyEdit(ISolidObject object, int key, float oldValue, float newValue) {
		this(object, key, Float.valueOf(oldValue), Float.valueOf(newValue));
	}

	/**
	 * The move of the picture from row oldRowIndex to row newRowIndex of the shared picture
	 * attribute table (key -100); oldRow and newRow are the rows' contents, put back when undo or
	 * redo finds them changed.
	 */
	public PropertyEdit(ISolidObject object, int key, int oldRowIndex, int newRowIndex, short[] oldRow,
			short[] newRow) {
		this(object, key, Integer.valueOf(oldRowIndex), Integer.valueOf(newRowIndex));
		this.oldRow = oldRow;
		this.newRow = newRow;
	}

	public int getKey() {
		return key;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		apply(oldValue, oldRow);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		apply(newValue, newRow);
		return true;
	}

	private void apply(Object value, short[] row) {
		Object data = object == null ? null : object.getDataByPointer();
		if (!(data instanceof PictureObject)) {
			return;
		}
		PictureObject po = (PictureObject) data;
		if (key == 16187) {
			if (value == null || value instanceof Color) {
				po.setShadowColor((Color) value);
			}
			return;
		}
		if (!(value instanceof Number)) {
			return;
		}
		if (key == -100) {
			int index = ((Number) value).intValue();
			AttrTable table = object.getShareAttLib();
			// Row 0 is the empty row and is never written; a row another change rewrote in place
			// gets its recorded contents back before the picture points at it.
			if (table != null && row != null && index > 0
					&& !Arrays.equals(table.getAttrs(268435475, index), row)) {
				table.setAttr(268435475, index, row);
			}
			po.setAttributeValue(index);
			return;
		}
		float v = ((Number) value).floatValue();
		switch (key) {
			// The stored crop percentages: the picture keeps them under these keys and names
			// them as its shadow offsets (top, bottom) and sizes (left, right).
			case 16183:
				po.setShadowOffsetX(v);
				break;
			case 16184:
				po.setShadowOffsetY(v);
				break;
			case 16185:
				po.setShadowSizeX(v);
				break;
			case 16186:
				po.setShadowSizeY(v);
				break;
			case -436:
				po.setBrightness(v);
				break;
			case -437:
				po.setContrast(v);
				break;
			case -438:
				po.setEffectType((int) v);
				break;
			case -599:
				po.setOpacity(v);
				break;
			case -600:
				po.setGamma(v);
				break;
			case -605:
				po.setColorTemperature((int) v);
				break;
			case -607:
				po.setBorderWidth((int) v);
				break;
			case -608:
				po.setBorderColor((int) v);
				break;
			default:
				break;
		}
	}
}
