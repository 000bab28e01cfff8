/*
 * Holds a palette of packed RGB ints, twelve slots by default or three for the screen palette, and
 * hands them out as Color objects built through ColorUtil. Every index is narrowed to short. The
 * "mapped" variants first send the index through an int[] map via mapIndex. Indexes past the
 * stored array fall back to getThemeColor, which has fixed colors only for slots 8 to 11.
 * getColors and getMappedColors build a transient Color cache and may reset size to match it;
 * getPreset builds the 23 fixed presets, and clone copies the stored values while dropping the
 * cache.
 */
package app.chart.style;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;

import game.commonkit.ColorUtil;

import java.awt.Color;

public final class ColorPalette extends DoorObject implements Disposable {

	/**
	 * The highest slot getThemeColor has a case for.
	 */
	public static final int LAST_THEME_INDEX = 11;

	/**
	 * Upper bound for setRgb and setColors, and the slot count that equals and clone walk.
	 * getMappedColors sets it to 3 for a three-entry palette, and getColors sets it to
	 * DEFAULT_SIZE for any other.
	 */
	private int size = DEFAULT_SIZE;
	public static final int DEFAULT_SIZE = 12;
	public static final int PRESET_COUNT = 23;

	/**
	 * Transient, so Java serialization leaves it out; it is rebuilt on demand from rgbValues, and
	 * clone resets it to null.
	 */
	private transient Color[] colorCache;
	/**
	 * One packed value per slot, in the form Color.getRGB returns.
	 */
	private int[] rgbValues;

	/**
	 * Twelve slots, each 0 until set.
	 */
	public ColorPalette() {
		rgbValues = new int[size];
	}

	public ColorPalette(int size) {
		// The array takes the given length and size follows it, so setRgb accepts exactly the
		// array's indexes.
		rgbValues = new int[size];
		this.size = size;
	}

	/**
	 * Copies colors[i].getRGB() into each of the size slots; slots with no matching entry in
	 * colors take getThemeColor(i) instead.
	 */
	public ColorPalette(Color[] colors) {
		if (rgbValues == null) {
			this.rgbValues = new int[size];
		}
		for (int i = 0; i < this.size; ++i) {
			if (i >= colors.length) {
				this.rgbValues[i] = this.getThemeColor(i).getRGB();
			} else {
				this.rgbValues[i] = colors[i].getRGB();
			}
		}
	}

	/**
	 * Maps the index through map, then stores the color's RGB as setRgb does.
	 */
	public boolean setMappedColor(int[] map, int index, Color color) {
		return this.setRgb(this.mapIndex(map, index), color.getRGB());
	}

	public boolean setColor(int index, Color color) {
		return this.setRgb((short) index, color.getRGB());
	}

	public boolean setMappedRgb(int[] map, int index, int rgb) {
		return this.setRgb(this.mapIndex(map, index), rgb);
	}

	/**
	 * Writes only for indexes 0 to size - 1 and returns whether it wrote; with size 12, index 11
	 * is stored and 12 returns false. The index is narrowed to short first, so 65536 becomes 0 and
	 * is stored in slot 0.
	 */
	public boolean setRgb(int index, int rgb) {
		short idx = (short) index;
		if (idx >= 0 && idx <= this.size - 1) {
			this.rgbValues[idx] = rgb;
			return true;
		}
		return false;
	}

	/**
	 * Copies only when colors.length is at most size - 1. With size 12, eleven colors fill slots 0
	 * to 10, while twelve leave the palette unchanged.
	 */
	public void setColors(Color[] colors) {
		int count = colors.length;
		if (count < 0 || count > this.size - 1) {
			return;
		}
		for (int i = 0; i < count; ++i) {
			this.setColor(i, colors[i]);
		}
	}

	public Color[] getMappedColors(int[] map) {
		// The cache is rebuilt while it is missing or shorter than DEFAULT_SIZE. A three-entry
		// palette gets a three-slot cache and size 3, which is rebuilt on each call; any other
		// palette gets twelve slots, each filled by getMappedColor with no map.
		if (this.colorCache == null || this.colorCache.length < DEFAULT_SIZE) {
			int count = this.rgbValues.length;
			if (count == 3) {
				this.colorCache = new Color[count];
				int i = 0;
				while (i < count) {
					this.colorCache[i] = this.getMappedColor(null, i);
					++i;
				}
				this.size = count;
			} else {
				this.colorCache = new Color[DEFAULT_SIZE];
				for (int i = 0; i < DEFAULT_SIZE; ++i) {
					this.colorCache[i] = this.getMappedColor(null, i);
				}
			}
		}
		// With a map, the result is a new array where r[i] = cache[mapIndex(map, i)], so map {2,
		// 0, 1} on a three-slot cache yields slots 2, 0 and 1. Without a map, the cache itself is
		// returned and shared with the caller.
		if (map != null) {
			Color[] r = new Color[this.colorCache.length];
			int i = 0;
			while (i < this.colorCache.length) {
				r[i] = this.colorCache[this.mapIndex(map, i)];
				++i;
			}
			return r;
		}
		return this.colorCache;
	}

	public Color[] getColors() {
		// The condition holds for both cache lengths built here, 3 and DEFAULT_SIZE, so each call
		// fills a fresh array. A three-entry palette returns early and keeps its size.
		if (this.colorCache == null || this.colorCache.length <= DEFAULT_SIZE) {
			int count = this.rgbValues.length;
			if (count == 3) {
				this.colorCache = new Color[count];
				for (int i = 0; i < count; ++i) {
					this.colorCache[i] = this.getColor(i);
				}
				return this.colorCache;
			}
			this.colorCache = new Color[DEFAULT_SIZE];
			for (int i = 0; i < DEFAULT_SIZE; ++i) {
				this.colorCache[i] = this.getColor(i);
			}
			this.size = DEFAULT_SIZE;
		}
		return this.colorCache;
	}

	/**
	 * Negative indexes give null. The length check uses the unmapped index, while the stored value
	 * or theme color is read at the mapped one.
	 */
	public Color getMappedColor(int[] map, int index) {
		short idx = (short) index;
		if (idx < 0) {
			return null;
		}
		if (idx >= this.rgbValues.length) {
			return this.getThemeColor(this.mapIndex(map, index));
		}
		return ColorUtil.getColor(this.rgbValues[this.mapIndex(map,
				index)]);
	}

	/**
	 * Negative indexes give null, and indexes past the stored array go to getThemeColor. On the
	 * three-entry palette, getColor(9) is the fixed (255, 192, 0) and getColor(5) is null.
	 */
	public Color getColor(int index) {
		short idx = (short) index;
		if (idx < 0) {
			return null;
		}
		if (idx >= this.rgbValues.length) {
			return this.getThemeColor(idx);
		}
		return ColorUtil.getColor(this.rgbValues[idx]);
	}

	public int getMappedRgb(int[] map, int index) {
		short idx = (short) index;
		// Integer.MAX_VALUE stands in for a missing color, as null does in getMappedColor.
		if (idx < 0) {
			return Integer.MAX_VALUE;
		}
		if (idx >= this.rgbValues.length) {
			return this.getMappedThemeColor(map, idx).getRGB();
		}
		return this.rgbValues[this.mapIndex(map, index)];
	}

	/**
	 * The same lookup as getColor, but it returns the packed int, and Integer.MAX_VALUE for a
	 * negative index.
	 */
	public int getRgb(int index) {
		short idx = (short) index;
		if (idx < 0) {
			return Integer.MAX_VALUE;
		}
		if (idx >= this.rgbValues.length) {
			return this.getThemeColor(idx).getRGB();
		}
		return this.rgbValues[idx];
	}

	public Color getColorAt(int index) {
		return this.getColor(index);
	}

	public Color getMappedThemeColor(int[] map, int index) {
		return this.getThemeColor(this.mapIndex(map, index));
	}

	/**
	 * Only slots 8 to 11 have cases. A slot the array holds returns its stored value, a slot
	 * beyond the array returns the fixed RGB triple, and any other index returns null.
	 */
	public Color getThemeColor(int index) {
		Color themeColor = null;
		switch (index) {
		case 8: {
			themeColor = (index < this.rgbValues.length) ? ColorUtil
					.getColor(this.rgbValues[8]) : ColorUtil.newColor(
					165, 165, 165);
			break;
		}
		case 9: {
			themeColor = (index < this.rgbValues.length) ? ColorUtil
					.getColor(this.rgbValues[9]) : ColorUtil
					.newColor(255, 192, 0);
			break;
		}
		case 10: {
			themeColor = (index < this.rgbValues.length) ? ColorUtil
					.getColor(this.rgbValues[10]) : ColorUtil.newColor(
					68, 114, 196);
			break;
		}
		case 11: {
			themeColor = (index < this.rgbValues.length) ? ColorUtil
					.getColor(this.rgbValues[11]) : ColorUtil.newColor(
					112, 173, 71);
			break;
		}
		default: {
			break;
		}
		}
		return themeColor;
	}

	public static ColorPalette getPreset(int index) {
		// Indexes outside 0 to 22 give null.
		if (index < 0 || index >= PRESET_COUNT) {
			return null;
		}
		// Each preset starts as a twelve-slot palette. Slots 0 and 1 take ColorUtil's theme
		// background and text colors, and slots 2 to 11 take fixed packed values, so every case
		// writes all twelve slots.
		ColorPalette palette = new ColorPalette();
		// The cases are not in numeric order, but they cover each index from 0 to 22 once.
		switch (index) {
		case 0: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1579290);
			palette.setRgb(3, -12299158);
			palette.setRgb(4, -10773547);
			palette.setRgb(5, -1213135);
			palette.setRgb(6, -16423999);
			palette.setRgb(7, -6992014);
			palette.setRgb(8, -5921371);
			palette.setRgb(9, -16384);
			palette.setRgb(10, -12291388);
			palette.setRgb(11, -9392825);
			break;
		}
		case 1: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1119007);
			palette.setRgb(3, -14726787);
			palette.setRgb(4, -11566659);
			palette.setRgb(5, -4173747);
			palette.setRgb(6, -16776961);
			palette.setRgb(7, -8388480);
			palette.setRgb(8, -6571175);
			palette.setRgb(9, -8362846);
			palette.setRgb(10, -11817786);
			palette.setRgb(11, -551354);
			break;
		}
		case 2: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -460552);
			palette.setRgb(3, -16777216);
			palette.setRgb(4, -2236963);
			palette.setRgb(5, -5066062);
			palette.setRgb(6, -10526881);
			palette.setRgb(7, -7237231);
			palette.setRgb(8, -6908266);
			palette.setRgb(9, -8355712);
			palette.setRgb(10, -10526881);
			palette.setRgb(11, -11711155);
			break;
		}
		case 3: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -5452807);
			palette.setRgb(3, -14407598);
			palette.setRgb(4, -11901268);
			palette.setRgb(5, -10314287);
			palette.setRgb(6, -7056189);
			palette.setRgb(7, -12665872);
			palette.setRgb(8, -14057515);
			palette.setRgb(9, -8417367);
			palette.setRgb(10, -10837330);
			palette.setRgb(11, -6451040);
			break;
		}
		case 4: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -2363399);
			palette.setRgb(3, -15253395);
			palette.setRgb(4, -15765562);
			palette.setRgb(5, -16736807);
			palette.setRgb(6, -749312);
			palette.setRgb(7, -8003632);
			palette.setRgb(8, -16002855);
			palette.setRgb(9, -15675493);
			palette.setRgb(10, -8598942);
			palette.setRgb(11, -5914039);
			break;
		}
		case 5: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -2104347);
			palette.setRgb(3, -13411468);
			palette.setRgb(4, -14897692);
			palette.setRgb(5, -14253114);
			palette.setRgb(6, -9524196);
			palette.setRgb(7, -5084414);
			palette.setRgb(8, -14168361);
			palette.setRgb(9, -12404073);
			palette.setRgb(10, -12679085);
			palette.setRgb(11, -10312801);
			break;
		}
		case 6: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -3220506);
			palette.setRgb(3, -13159099);
			palette.setRgb(4, -13331270);
			palette.setRgb(5, -10963264);
			palette.setRgb(6, -9724123);
			palette.setRgb(7, -6330603);
			palette.setRgb(8, -9060953);
			palette.setRgb(9, -8745842);
			palette.setRgb(10, -8082250);
			palette.setRgb(11, -14253114);
			break;
		}
		case 7: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1843503);
			palette.setRgb(3, -12230831);
			palette.setRgb(4, -11231687);
			palette.setRgb(5, -7686093);
			palette.setRgb(6, -9724123);
			palette.setRgb(7, -4626170);
			palette.setRgb(8, -4141254);
			palette.setRgb(9, -15952266);
			palette.setRgb(10, -11881020);
			palette.setRgb(11, -16152143);
			break;
		}
		case 8: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1908788);
			palette.setRgb(3, -12230831);
			palette.setRgb(4, -6698184);
			palette.setRgb(5, -10246857);
			palette.setRgb(6, -1148152);
			palette.setRgb(7, -6849747);
			palette.setRgb(8, -13129873);
			palette.setRgb(9, -12271197);
			palette.setRgb(10, -11619377);
			palette.setRgb(11, -11418631);
			break;
		}
		case 9: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1712421);
			palette.setRgb(3, -13029334);
			palette.setRgb(4, -13816);
			palette.setRgb(5, -486627);
			palette.setRgb(6, -14051101);
			palette.setRgb(7, -8424899);
			palette.setRgb(8, -3240642);
			palette.setRgb(9, -1282026);
			palette.setRgb(10, -1685469);
			palette.setRgb(11, -6526358);
			break;
		}
		case 10: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -266551);
			palette.setRgb(3, -11650256);
			palette.setRgb(4, -1007058);
			palette.setRgb(5, -5938098);
			palette.setRgb(6, -5431521);
			palette.setRgb(7, -15313);
			palette.setRgb(8, -4879488);
			palette.setRgb(9, -3958675);
			palette.setRgb(10, -6187660);
			palette.setRgb(11, -4098775);
			break;
		}
		case 11: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -3351062);
			palette.setRgb(3, -10260398);
			palette.setRgb(4, -1801454);
			palette.setRgb(5, -4368340);
			palette.setRgb(6, -14051101);
			palette.setRgb(7, -7566196);
			palette.setRgb(8, -7973312);
			palette.setRgb(9, -6585513);
			palette.setRgb(10, -4014976);
			palette.setRgb(11, -7036792);
			break;
		}
		case 12: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1448484);
			palette.setRgb(3, -9870236);
			palette.setRgb(4, -2930665);
			palette.setRgb(5, -6607585);
			palette.setRgb(6, -3368704);
			palette.setRgb(7, -6903383);
			palette.setRgb(8, -6123926);
			palette.setRgb(9, -6987183);
			palette.setRgb(10, -7240571);
			palette.setRgb(11, -8037027);
			break;
		}
		case 18: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1319485);
			palette.setRgb(3, -8954027);
			palette.setRgb(4, -7031086);
			palette.setRgb(5, -2260921);
			palette.setRgb(6, -543211);
			palette.setRgb(7, -9419772);
			palette.setRgb(8, -5919871);
			palette.setRgb(9, -2575780);
			palette.setRgb(10, -8673379);
			palette.setRgb(11, -6910836);
			break;
		}
		case 16: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -2303780);
			palette.setRgb(3, -13159099);
			palette.setRgb(4, -5405498);
			palette.setRgb(5, -7895865);
			palette.setRgb(6, -9854944);
			palette.setRgb(7, -7566196);
			palette.setRgb(8, -10652774);
			palette.setRgb(9, -9857105);
			palette.setRgb(10, -8082250);
			palette.setRgb(11, -9469565);
			break;
		}
		case 19: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -66871);
			palette.setRgb(3, -12301018);
			palette.setRgb(4, -5917294);
			palette.setRgb(5, -809913);
			palette.setRgb(6, -7448394);
			palette.setRgb(7, -8425617);
			palette.setRgb(8, -1590231);
			palette.setRgb(9, -3108185);
			palette.setRgb(10, -6519360);
			palette.setRgb(11, -8347966);
			break;
		}
		case 20: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -2236963);
			palette.setRgb(3, -10592674);
			palette.setRgb(4, -12481869);
			palette.setRgb(5, -5851353);
			palette.setRgb(6, -680448);
			palette.setRgb(7, -5066062);
			palette.setRgb(8, -617984);
			palette.setRgb(9, -8158333);
			palette.setRgb(10, -81146);
			palette.setRgb(11, -2141401);
			break;
		}
		case 21: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -4921862);
			palette.setRgb(3, -14604475);
			palette.setRgb(4, -11638840);
			palette.setRgb(5, -10564365);
			palette.setRgb(6, -11090006);
			palette.setRgb(7, -10901295);
			palette.setRgb(8, -5772718);
			palette.setRgb(9, -10629457);
			palette.setRgb(10, -32735);
			palette.setRgb(11, -966364);
			break;
		}
		case 22: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1843503);
			palette.setRgb(3, -13487566);
			palette.setRgb(4, -1016055);
			palette.setRgb(5, -6346442);
			palette.setRgb(6, -9724123);
			palette.setRgb(7, -5084414);
			palette.setRgb(8, -14985092);
			palette.setRgb(9, -11631294);
			palette.setRgb(10, -10467208);
			palette.setRgb(11, -4089767);
			break;
		}
		case 13: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1119007);
			palette.setRgb(3, -11513786);
			palette.setRgb(4, -1553374);
			palette.setRgb(5, -17081);
			palette.setRgb(6, -3368704);
			palette.setRgb(7, -10066279);
			palette.setRgb(8, -4830938);
			palette.setRgb(9, -31705);
			palette.setRgb(10, -3368704);
			palette.setRgb(11, -5102080);
			break;
		}
		case 17: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1382933);
			palette.setRgb(3, -10277278);
			palette.setRgb(4, -7198833);
			palette.setRgb(5, -6596653);
			palette.setRgb(6, -16750849);
			palette.setRgb(7, -10066279);
			palette.setRgb(8, -9085479);
			palette.setRgb(9, -10068296);
			palette.setRgb(10, -12212755);
			palette.setRgb(11, -10911013);
			break;
		}
		case 15: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -2565668);
			palette.setRgb(3, -12237487);
			palette.setRgb(4, -1888879);
			palette.setRgb(5, -3657524);
			palette.setRgb(6, -9724123);
			palette.setRgb(7, -7566196);
			palette.setRgb(8, -11622692);
			palette.setRgb(9, -12093977);
			palette.setRgb(10, -7769631);
			palette.setRgb(11, -2799757);
			break;
		}
		case 14: {
			palette.setColor(0, ColorUtil.THEME_BACKGROUND);
			palette.setColor(1, ColorUtil.THEME_TEXT);
			palette.setRgb(2, -1719741);
			palette.setRgb(3, -13487566);
			palette.setRgb(4, -5951473);
			palette.setRgb(5, -2795498);
			palette.setRgb(6, -9724123);
			palette.setRgb(7, -5084414);
			palette.setRgb(8, -1992667);
			palette.setRgb(9, -5137283);
			palette.setRgb(10, -8429742);
			palette.setRgb(11, -5079735);
			break;
		}
		default: {
			break;
		}
		}
		return palette;
	}

	/**
	 * The three-slot size routes this palette through the three-entry branches of getColors and
	 * getMappedColors.
	 */
	public static ColorPalette getDefaultPalette() {
		ColorPalette screen = new ColorPalette(3);
		screen.setColor(0, ColorUtil.SCREEN_BACKGROUND);
		screen.setColor(1, ColorUtil.SCREEN_TEXT);
		screen.setColor(2, ColorUtil.SCREEN_ACCENT);
		return screen;
	}

	/**
	 * Walks this palette's size slots through getColor on both sides, skipping any slot where the
	 * other palette yields null. A null or non-palette argument gives false.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		boolean equal = false;
		if (obj != null && obj instanceof ColorPalette) {
			ColorPalette p = (ColorPalette) obj;
			equal = true;
			for (int i = 0; i < this.size; ++i) {
				if (p.getColor(i) != null) {
					equal = (equal && p.getColor(i).equals(this.getColor(i)));
				}
			}
		}
		return equal;
	}

	/**
	 * The stored values go into a new array of size entries, so edits to the clone leave this
	 * palette unchanged. The cache is dropped so the clone builds its own.
	 */
	public Object clone() {
		ColorPalette palette = (ColorPalette) super.clone();
		if (this.rgbValues != null) {
			int[] rgbValues = new int[this.size];
			for (int i = 0; i < this.size; ++i) {
				rgbValues[i] = this.rgbValues[i];
			}
			palette.rgbValues = rgbValues;
		}
		palette.colorCache = null;
		return palette;
	}

	/**
	 * Each call builds 23 new palettes, so a caller's changes do not affect later calls.
	 */
	public static ColorPalette[] getAllPresets() {
		ColorPalette[] palettes = new ColorPalette[PRESET_COUNT];
		final int length = palettes.length;
		for (int i = 0; i < length; ++i) {
			palettes[i] = getPreset(i);
		}
		return palettes;
	}

	/**
	 * map[index] is used only when the index survives the short cast, map is non-null and the
	 * index lies inside map; otherwise the narrowed index is returned. With map {5, 7}, index 1
	 * maps to 7 and index 2 stays 2. The mapped value itself is not range-checked.
	 */
	private int mapIndex(int[] map, int index) {
		short idx = (short) index;
		if (idx == index && map != null && index >= 0 && index < map.length) {
			return map[index];
		}
		return idx;
	}

	/**
	 * Compares packed values, including alpha. A null on either side, or on both, gives false.
	 */
	public static boolean sameColor(Color a, Color b) {
		boolean result = false;
		if (a != null && b != null) {
			result = (a.getRGB() == b.getRGB());
		}
		return result;
	}

	public void dispose() {
	}

	@Override
	public int getAttrType() {
		return -1;
	}

	public int getKind() {
		return -1;
	}

	@Override
	public int getDoorsObjectType() {
		return 2490368;
	}

	@Override
	public int getInternalType() {
		return 2490368;
	}

	@Override
	public byte[] getBytes(DoorData doorData, int state) {
		return null;
	}
}
