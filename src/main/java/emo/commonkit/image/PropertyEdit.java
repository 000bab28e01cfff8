package emo.commonkit.image;

import app.format2.PictureObject;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

/**
 * The undoable change of one picture property of a shape: undo sets the old value back, redo the
 * new one. The key names the property: 16183 to 16186 the top, bottom, left and right crop,
 * -436 brightness, -437 contrast, -438 the effect type, -599 saturation, -600 hue, -605 colour
 * temperature, -607 the transparency value, -608 the transparent colour.
 */
public class PropertyEdit extends ActionList {

	private final ISolidObject object;
	private final int key;
	private final Object oldValue;
	private final Object newValue;

	public PropertyEdit(ISolidObject object, int key, Object oldValue, Object newValue) {
		this.object = object;
		this.key = key;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public PropertyEdit(ISolidObject object, int key, float oldValue, float newValue) {
		this(object, key, Float.valueOf(oldValue), Float.valueOf(newValue));
	}

	public int getKey() {
		return key;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		apply(oldValue);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		apply(newValue);
		return true;
	}

	private void apply(Object value) {
		Object data = object == null ? null : object.getDataByPointer();
		if (!(data instanceof PictureObject) || !(value instanceof Number)) {
			return;
		}
		PictureObject po = (PictureObject) data;
		float v = ((Number) value).floatValue();
		switch (key) {
			case 16183:
				po.setCropTop(v);
				break;
			case 16184:
				po.setCropBottom(v);
				break;
			case 16185:
				po.setCropLeft(v);
				break;
			case 16186:
				po.setCropRight(v);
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
