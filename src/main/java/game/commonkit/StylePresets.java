/*
 * Builds a short array of default attribute values for one of eight preset kinds, each filled
 * through DoorsUtil setters keyed by negative attribute ids. Any other type returns null, which
 * callers must handle. The array length differs from kind to kind.
 */
package game.commonkit;

import emo.doors.DoorsUtil;

import java.awt.Color;

public class StylePresets {
	/**
	 * A new array is made on each call, so callers can change it without affecting later presets.
	 */
	public static final short[] createStylePreset(int type) {
		short[] values = null;
		switch (type) {
			// Kinds 1 and 2 give -233, -232, -231 and -230 the same values; kind 1 adds -480, kind
			// 2 adds -202, -201, -200 and -49, and the colour at -229 differs.
			case 1:
				values = new short[18];

				DoorsUtil.setBoolAttr(values, -233, true);
				DoorsUtil.setIntAttr(values, -232, 0);
				DoorsUtil.setIntAttr(values, -231, -1);
				DoorsUtil.setIntAttr(values, -480, 0);
				DoorsUtil.setIntAttr(values, -230, -1);
				// Color.WHITE.getRGB() is the packed ARGB int -1, while the black of kind 2 packs
				// to 0xFF000000.
				DoorsUtil.setIntAttr(values, -229, Color.WHITE.getRGB());
				break;
			case 2:
				values = new short[27];
				DoorsUtil.setBoolAttr(values, -233, true);
				DoorsUtil.setIntAttr(values, -232, 0);
				DoorsUtil.setIntAttr(values, -231, -1);
				DoorsUtil.setIntAttr(values, -230, -1);
				DoorsUtil.setIntAttr(values, -229, Color.BLACK.getRGB());
				DoorsUtil.setIntAttr(values, -202, 0);
				DoorsUtil.setIntAttr(values, -201, 0);
				DoorsUtil.setFloatAttr(values, -200, 0.75F);
				DoorsUtil.setIntAttr(values, -49, 0);
				break;
			case 3:
				values = new short[24];
				DoorsUtil.setBoolAttr(values, -454, false);
				DoorsUtil.setFloatAttr(values, -453, 0.0F);
				DoorsUtil.setFloatAttr(values, -452, 0.0F);
				DoorsUtil.setFloatAttr(values, -451, 36.0F);
				DoorsUtil.setIntAttr(values, -450, -1);
				DoorsUtil.setIntAttr(values, -449, 5);
				DoorsUtil.setBoolAttr(values, -448, false);
				DoorsUtil.setIntAttr(values, -446, 1);
				break;
			case 4:
				values = new short[21];
				DoorsUtil.setIntAttr(values, -444, 20);
				DoorsUtil.setBoolAttr(values, -445, false);
				DoorsUtil.setIntAttr(values, -443, 0);
				DoorsUtil.setIntAttr(values, -442, 0);
				DoorsUtil.setIntAttr(values, -441, -1);
				DoorsUtil.setIntAttr(values, -439, 128);
				DoorsUtil.setBoolAttr(values, -491, false);
				break;
			// Kind 5 sets only the flags -418 to -420 to true; its other flags are false, and -457
			// gets the float 0.
			case 5:
				values = new short[30];
				DoorsUtil.setBoolAttr(values, -294, false);
				DoorsUtil.setBoolAttr(values, -415, false);
				DoorsUtil.setBoolAttr(values, -416, false);
				DoorsUtil.setBoolAttr(values, -417, false);
				DoorsUtil.setBoolAttr(values, -418, true);
				DoorsUtil.setBoolAttr(values, -419, true);
				DoorsUtil.setBoolAttr(values, -420, true);
				DoorsUtil.setBoolAttr(values, -421, false);
				DoorsUtil.setBoolAttr(values, -422, false);
				DoorsUtil.setFloatAttr(values, -457, 0.0F);
				break;
			case 6:
				values = new short[12];
				DoorsUtil.setIntAttr(values, -438, 0);
				DoorsUtil.setIntAttr(values, -437, 50);
				DoorsUtil.setIntAttr(values, -436, 50);
				DoorsUtil.setBoolAttr(values, -435, false);
				break;
			case 7:
				values = new short[21];
				DoorsUtil.setIntAttr(values, -434, 0);
				DoorsUtil.setIntAttr(values, -329, 1);
				DoorsUtil.setBoolAttr(values, -362, false);
				DoorsUtil.setBoolAttr(values, -433, false);
				DoorsUtil.setFloatAttr(values, -432, 1.0F);
				DoorsUtil.setBoolAttr(values, -431, true);
				DoorsUtil.setBoolAttr(values, -67, false);
				break;
			case 8:
				values = new short[45];
				DoorsUtil.setIntAttr(values, -423, 0);
				// Kind 8 writes its floats in pairs: 7.2 for -428 and -427, and 3.6 for -426 and
				// -425.
				DoorsUtil.setFloatAttr(values, -428, 7.2F);
				DoorsUtil.setFloatAttr(values, -427, 7.2F);
				DoorsUtil.setFloatAttr(values, -426, 3.6F);
				DoorsUtil.setFloatAttr(values, -425, 3.6F);

				DoorsUtil.setIntAttr(values, -429, 2);
				DoorsUtil.setBoolAttr(values, -430, false);
				DoorsUtil.setBoolAttr(values, -424, false);

				DoorsUtil.setIntAttr(values, -259, 0);

				DoorsUtil.setIntAttr(values, -258, 0);

				DoorsUtil.setIntAttr(values, -255, 0);

				// Here -362 is written with setIntAttr, while kind 7 writes it with setBoolAttr.
				DoorsUtil.setIntAttr(values, -362, 0);

				DoorsUtil.setIntAttr(values, -256, 0);

				DoorsUtil.setBoolAttr(values, -64, false);
				DoorsUtil.setBoolAttr(values, -477, true);
				break;
			default:
				break;
		}
		return values;
	}
}
