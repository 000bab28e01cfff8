/*
 * Converts a FormatAttributes value to and from an AttrTable. applyStyle writes its fields as
 * numeric key/value pairs into the table's pair buffer and flushes them to a range. readStyleInto
 * rebuilds the fields from the same table through CellAttributes3 getters. Both branch the same
 * way, first on outlineLevel in mode 2 and then on spacingRule. The remaining static helpers are
 * independent text and number utilities: encoding marked positions of a Paragraph, decimal
 * rounding, in-place escaping, and setting component properties through reflection-matched
 * setters.
 */
package app.macro.support;

import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import doc.paragraph.Paragraph;
import game.commonkit.CellAttributes3;
import game.commonkit.UnitConverter;
import emo.dialog.texture.TextureSwatches;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.doors.ShortPairBuffer;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class StyleUtils {

	/**
	 * Mode 2 with the fixed range constant, so the outline level pair is written before anything
	 * else.
	 */
	public static int applyDefaultStyle(FormatAttributes v, AttrTable attrTable) {
		return applyStyle(v, attrTable, 268435479, 2);
	}

	/**
	 * Mode 1 skips the outline level step and goes straight to the read-only flag and the
	 * spacing-rule pairs.
	 */
	public static int applyStyleFlags(FormatAttributes vecAttribute, AttrTable attrTable, int range) {
		return applyStyle(vecAttribute, attrTable, range, 1);
	}

	// Writes the attributes of v into the table's pair buffer under their numeric keys;
	// in mode 2 the outline level is written first and stops the rest unless it is 2.
	public static int applyStyle(FormatAttributes v, AttrTable attrTable, int range, int mode) {
		if (v != null) {
			// Pairs accumulate in this buffer until flushTo, whose return value becomes the
			// method's result on every non-null path.
			ShortPairBuffer buffer = attrTable.getPairBuffer();

			if (mode == 2) {
				buffer.putPair(-210, v.outlineLevel);

				// In mode 2 an outline level other than 2 flushes with only that single pair
				// written.
				if (v.outlineLevel != 2)
					return buffer.flushTo(range, -1);
			}

			buffer.putPair(-233, (v.readOnly ? 1 : 0));

			// The condition reduces to bold || readOnly; when both are false only the read-only
			// pair is flushed.
			if (v.bold || !v.bold && v.readOnly) {

				buffer.putPair(-231, v.spacingRule);
				buffer.putPair(-213, (v.underline ? 1 : 0));

				// For rule -1 an explicit Color is written only when its matching index field is
				// -1, so an index takes precedence; for example fontId 3 writes -230 as 3 and
				// skips -229.
				if (v.spacingRule == -1) {

					buffer.putPair(-232, v.alignment);
					buffer.putPair(-104, (v.italic ? 1 : 0));

					// Font pairs are skipped when italic is true, which matches the reader leaving
					// fontId and color unread in that case.
					if (!v.italic) {
						buffer.putPair(-230, v.fontId);
						// The reference object is stored in the table and the handle returned by
						// addObject is written, or -1 when there is no reference.
						buffer.putPair(193,
								v.fontRef != null ? attrTable.addObject(v.fontRef, 536870986)
										: -1);

						if (v.fontId == -1 && v.color != null)
							buffer.putPair(-229, v.color.getRGB());
					}

					if (v.sizeIndex == -1 && v.highlight != null)
						buffer.putPair(-217, v.highlight.getRGB());

					if (v.maxWidth == -1 && v.highlightBack != null)
						buffer.putPair(-215, v.highlightBack.getRGB());

					if (v.hangingIndent == -1 && v.fillColor != null)
						buffer.putPair(-206, v.fillColor.getRGB());

				} else if (v.spacingRule == 0) {
					buffer.putPair(-228, v.indentLevel);

					// indentLevel 2 takes the else branch, which writes rightIndent and the
					// gradient arrays instead of tab and colour data.
					if (v.indentLevel != 2) {
						buffer.putPair(-226, v.tabStop);

						// s gathers tabRef and, for indentLevel 1, hangingRef into one ColorScheme
						// that is stored once under key 193 further down.
						ColorScheme s = null;
						if (v.tabStop >= 0 && v.tabRef != null) {
							s = new ColorScheme();
							s.insertOpInto(v.tabRef, 0, 0,
									false);
						}

						if (v.tabStop == -1 && v.backColor != null)
							buffer.putPair(-208, v.backColor.getRGB());

						if (v.indentLevel == 0) {
							buffer.putPair(-207, v.leftIndent);
						} else if (v.indentLevel == 1) {
							buffer.putPair(-225, v.hangingIndent);

							if (v.hangingIndent >= 0 && v.hangingRef != null) {
								if (s == null)
									s = new ColorScheme();
								s.insertOpInto(v.hangingRef,
										1, 100000, false);
							}

							if (v.hangingIndent == -1 && v.fillColor != null)
								buffer.putPair(-206, v.fillColor.getRGB());
						}

						buffer.putPair(193,
								s != null ? attrTable.addObject(s, 536870986)
										: -1);

					} else {
						buffer.putPair(-227, v.rightIndent);

						// rightIndent 0..27 selects preset stops at rightIndent+1, and 100..127
						// selects theme stops at rightIndent+1-100, so 105 gives 6; any other
						// value writes only the -227 pair.
						if (v.rightIndent >= 0 && v.rightIndent <= 27) {
							// getPresetStops fills this list with Colors and returns the matching
							// stop positions; the Colors are then converted to ARGB ints for
							// storage.
							ArrayList  darkColorList = new ArrayList ();
							float[] floats = TextureSwatches.getPresetStops(
									v.rightIndent + 1, darkColorList);
							Color te;
							int size = darkColorList.size();
							int[] rgbs = new int[size];
							for (int i = 0; i < size; i++) {
								te = ((Color) darkColorList.get(i));
								rgbs[i] = te.getRGB();
							}

							if (rgbs != null) {
								buffer.putObject(112, rgbs, 536870967);
								// Keys 194 and 193 are set to -1 next to the colour and stop
								// arrays.
								buffer.putPair(194, -1);
								buffer.putPair(193, -1);
								buffer.putObject(99, floats, 536870968);
							}

						} else if (v.rightIndent >= 100 && v.rightIndent <= 127) {
							ArrayList  darkColorList = new ArrayList ();
							float[] floats = TextureSwatches.getThemeStops(
									v.rightIndent + 1 - 100, darkColorList);
							Color te;
							int size = darkColorList.size();
							int[] rgbs = new int[size];
							for (int i = 0; i < size; i++) {
								te = ((Color) darkColorList.get(i));
								rgbs[i] = te.getRGB();
							}

							if (rgbs != null) {
								buffer.putObject(112, rgbs, 536870967);
								buffer.putPair(194, -1);
								buffer.putPair(193, -1);
								buffer.putObject(99, floats, 536870968);
							}

						}

					}

					// These two spacing pairs are written for every indentLevel under rule 0,
					// including 2.
					buffer.putPair(-222, v.topSpacing);
					buffer.putPair(-221, v.bottomSpacing);

				} else if (v.spacingRule == 1) {
					// Rule 1 stores the name as an object and wraps the face value in ImageObject2
					// before storing it.
					buffer.putPair(-220, v.lineWidth);
					buffer.putObject(117, v.fontName,
							536870966);
					buffer.putObject(169, new ImageObject2(v.fontFace),
							536870979);
					buffer.putPair(-232, v.alignment);


				} else if (v.spacingRule == 2) {
					buffer.putPair(-219, v.spaceAfter);
					buffer.putPair(-218, v.sizeIndex);

					// As under rule 0, the size and max-width references are merged into one
					// scheme stored under key 193.
					ColorScheme s = null;

					if (v.sizeIndex >= 0 && v.sizeRef != null) {
						s = new ColorScheme();
						s.insertOpInto(v.sizeRef, 0, 0,
								false);
					}

					if (v.sizeIndex == -1 && v.highlight != null)
						buffer.putPair(-217, v.highlight.getRGB());

					buffer.putPair(-216, v.maxWidth);

					if (v.maxWidth >= 0 && v.maxWidthRef != null) {
						if (s == null)
							s = new ColorScheme();
						s.insertOpInto(v.maxWidthRef,
								1, 100000, false);
					}

					buffer.putPair(193,
							s != null ? attrTable.addObject(s, 536870986)
									: -1);

					if (v.maxWidth == -1 && v.highlightBack != null)
						buffer.putPair(-215, v.highlightBack.getRGB());


				} else if (v.spacingRule == 3) {
					buffer.putObject(168, new ImageObject2(v.language),
							536870979);
					// visible is encoded as 1 when true and 3 when false.
					buffer.putPair(-214, (v.visible ? 1 : 3));
				}
			}

			// A null v never reaches the buffer and the method returns -1 instead.
			return buffer.flushTo(range, -1);
		}
		return -1;
	}

	public static FormatAttributes readDefaultStyle(AttrTable attrTable, int cm) {
		return readStyleInto(attrTable, 268435479, cm, null, null, 2);
	}

	public static FormatAttributes readStyle(AttrTable attrTable, int row, int col) {
		return readStyleInto(attrTable, row, col, null, null, 1);
	}

	// Reads the style from the table; a new object gets its fields set directly,
	// a passed-in one is filled through its setters.
	public static FormatAttributes readStyleInto(AttrTable v, int row, int col, ColorPalette s, FormatAttributes vstyle, int mode) {

		// b selects between direct field assignment on a fresh object and setter calls on a
		// caller-supplied one, so setter side effects happen only in the second case.
		boolean b = vstyle == null;
		FormatAttributes vs = b ? new FormatAttributes() : vstyle;

		// A column of Integer.MIN_VALUE returns the object before anything is read from the table.
		if (Integer.MIN_VALUE == col)
			return vs;

		int outlineLevel = v.getInt(row, col, -210);

		if (mode == 2) {
			if (b)
				vs.outlineLevel = outlineLevel;
			else
				vs.setOutlineLevel(outlineLevel);
		}

		// Mirrors the writer: in mode 2 only outlineLevel is filled unless it equals 2.
		if (outlineLevel != 2 && mode == 2)
			return vs;

		// bold and readOnly are both true only for col >= 1 with a visible fill; readOnly is
		// assigned directly even on the setter path.
		if (col >= 1 && CellAttributes3.isFillVisible(v, row, col)) {
			if (b)
				vs.bold = true;
			else
				vs.setBold(true);

			vs.readOnly = true;
		} else {
			if (b)
				vs.bold = false;
			else
				vs.setBold(false);
			vs.readOnly = false;
		}

		// A transparency outside 0..100 is stored as 0.
		int temp = CellAttributes3.getTransparency(v, row, col);
		if (b)
			vs.alignment = (temp >= 0 && temp <= 100 ? temp : 0);
		else
			vs.setAlignment((temp >= 0 && temp <= 100 ? temp : 0));

		int level = CellAttributes3.getFillType(v, row, col);
		// Fill types outside -1..3 leave spacingRule and all dependent fields unread. For -1, a
		// fill-visible value of 0 turns the level into -2, which matches none of the -1..2 tests
		// below and takes the final branch, like 3.
		if (level >= -1 && level <= 3) {
			if (level == -1) {
				temp = CellAttributes3.getFillVisible(v, row, col);
				if (temp == 0)
					level = -2;
				else if (temp == 1)
					level = -1;
			}

			if (b) {
				vs.spacingRule = level;
				vs.underline = CellAttributes3.isRotateWithShape(v,
						row, col);
			} else {
				vs.setSpacingRule(level);
				vs.setUnderline(CellAttributes3.isRotateWithShape(v,
						row, col));
			}

			if (vs.spacingRule == -1) {

				if (b)
					vs.italic = CellAttributes3.isAutoFill(v,
							row, col);
				else
					vs.setItalic(CellAttributes3.isAutoFill(v,
							row, col));

				if (!vs.italic) {
					// Scheme indices are read only when a palette is passed, otherwise temp is -1.
					// Example: temp 7 keeps index 7 and leaves the colour null; temp 12 stores -1
					// and reads the explicit fill colour instead.
					temp = s != null ? CellAttributes3.getSchemeColorIndex(v,
							row, col) : -1;
	
					if (b)
						vs.fontId = (temp >= 0 && (short) temp <= 11 ? temp : -1);
					else
						vs.setFontId((temp >= 0 && (short) temp <= 11 ? temp : -1));

					Color color = (vs.fontId >= 0 && (short) vs.fontId <= 11 ? null
							: CellAttributes3.getFillColor(v, row, col));

					if (b)
						vs.color = color;
					else
						vs.setColor(color);
				}

				temp = s != null ? CellAttributes3.getPrimaryColorIndex(v,
						row, col) : -1;

				if (b)
					vs.sizeIndex = (temp >= 0 && (short) temp <= 11 ? temp : -1);
				else
					vs.setSizeIndex((temp >= 0 && (short) temp <= 11 ? temp : -1));

				Color color = vs.sizeIndex >= 0 && (short) vs.sizeIndex <= 11 ? null
						: CellAttributes3.getFillColor(v, row, col);

				if (b)
					vs.highlight = color;
				else
					vs.setHighlight(color);

				temp = s != null ? CellAttributes3.getSecondaryColorIndex(v,
						row, col) : -1;

				if (b)
					vs.maxWidth = (temp >= 0 && (short) temp <= 11 ? temp : -1);
				else
					vs.setMaxWidth((temp >= 0 && (short) temp <= 11 ? temp : -1));

				color = vs.maxWidth >= 0 && (short) vs.maxWidth <= 11 ? null
						: CellAttributes3.getSecondaryColor(v,
								row, col);

				if (b)
					vs.highlightBack = color;
				else
					vs.setHighlightBack(color);

				temp = s != null ? CellAttributes3.getBackColorIndex(
						v, row, col) : -1;

				if (b)
					vs.hangingIndent = (temp >= 0 && (short) temp <= 11 ? temp : -1);
				else
					vs.setHangingIndent((temp >= 0 && (short) temp <= 11 ? temp : -1));

				color = vs.hangingIndent >= 0 && (short) vs.hangingIndent <= 11 ? null
						: CellAttributes3.getBackColor(v, row, col);

				if (b)
					vs.fillColor = color;
				else
					vs.setFillColor(color);

			} else if (vs.spacingRule == 0) {

				// The border offset is read with 6 in place of col.
				float f = CellAttributes3.getBorderOffset(v, row, 6);
				if (b)
					vs.scale = f;
				else
					vs.setScale(f);

				temp = CellAttributes3.getFillKind(v, row, col);
				if (b)
					vs.indentLevel = (temp >= 0 && temp <= 2 ? temp : -1);
				else
					vs.setIndentLevel((temp >= 0 && temp <= 2 ? temp : -1));

				// pageWidth is set on both paths, but borderWidth is read and set only on the
				// setter path.
				temp = CellAttributes3.getShadingIndex(v, row, col);
				if (b)
					vs.pageWidth = temp;
				else {
					vs.setPageWidth(temp);
					vs.setBorderWidth(CellAttributes3.getBorderWidth(
							v, row, col));
				}

				// indentLevel 2 reads only the shading style into rightIndent, which matches the
				// writer's preset/theme gradient branch.
				if (vs.indentLevel == 2) {
					if (b)
						vs.rightIndent = CellAttributes3.getShadingStyle(
								v, row, col);
					else
						vs.setRightIndent(CellAttributes3.getShadingStyle(
								v, row, col));
				} else {

					temp = s != null ? CellAttributes3.getForeColorIndex(
							v, row, col) : -1;

					if (b)
						vs.tabStop = (temp >= 0 && (short) temp <= 11 ? temp : -1);
					else
						vs.setTabStop((temp >= 0 && (short) temp <= 11 ? temp : -1));

					Color color = (vs.tabStop >= 0 && (short) vs.tabStop <= 11 ? null
							: CellAttributes3.getForeColor(v, row, col));

					if (b)
						vs.backColor = color;
					else
						vs.setBackColor(color);

					if (vs.indentLevel == 0) {
						temp = CellAttributes3.getPatternStyle(v, row, col);
						// A pattern style outside 0..510 becomes 0.
						if (b)
							vs.leftIndent = (temp >= 0 && temp <= 510 ? temp : 0);
						else
							vs.setLeftIndent((temp >= 0 && temp <= 510 ? temp : 0));

					} else if (vs.indentLevel == 1) {

						temp = s != null ? CellAttributes3
								.getBackColorIndex(v, row, col) : -1;

						if (b)
							vs.hangingIndent = (temp >= 0 && (short) temp <= 11 ? temp : -1);
						else
							vs.setHangingIndent((temp >= 0 && (short) temp <= 11 ? temp : -1));

						color = vs.hangingIndent >= 0 && (short) vs.hangingIndent <= 11 ? null
								: CellAttributes3.getBackColor(
										v, row, col);

						if (b)
							vs.fillColor = color;
						else
							vs.setFillColor(color);
					}

				}

				// Gradient angle is kept when it is in 0..5 and focus when it is in 0..3; any
				// other value becomes -1.
				temp = CellAttributes3.getGradientAngle(v, row, col);
				if (b)
					vs.topSpacing = (temp >= 0 && temp <= 5 ? temp : -1);
				else
					vs.setTopSpacing((temp >= 0 && temp <= 5 ? temp : -1));

				temp = CellAttributes3.getGradientFocus(v, row, col);
				if (b)
					vs.bottomSpacing = (temp >= 0 && temp <= 3 ? temp : -1);
				else
					vs.setBottomSpacing((temp >= 0 && temp <= 3 ? temp : -1));

			} else if (vs.spacingRule == 1) {

				// The direct path also sets landscape to true and still uses setVisible; the
				// setter path leaves landscape untouched.
				if (b) {
					temp = CellAttributes3.getGradientVariant(v, row, col);
					vs.lineWidth = (temp >= 0 && temp <= 32 ? temp : -1);
					vs.fontName = CellAttributes3.getPictureName(v,
							row, col);
					vs.fontFace = CellAttributes3.getTexturePath(
							v, row, col);
					vs.setVisible(CellAttributes3.getTileMode(v,
							row, col) == 1);
					vs.marginLeft = CellAttributes3.getTileWidth(v,
							row, col);
					vs.marginRight = CellAttributes3.getTileHeight(v,
							row, col);
					vs.marginTop = CellAttributes3.getOffsetY(v,
							row, col);
					vs.marginBottom = CellAttributes3.getSkew(v,
							row, col);
					vs.orientation = CellAttributes3.getLeftInset(v,
							row, col);
					vs.landscape = true;

				} else {

					temp = CellAttributes3.getGradientVariant(v, row, col);
					vs.setLineWidth((temp >= 0 && temp <= 32 ? temp : -1));
					vs.setFontName(CellAttributes3.getPictureName(v, row,
							col));
					vs.setFontFace(CellAttributes3.getTexturePath(v, row,
							col));
					vs.setVisible(CellAttributes3.getTileMode(v, row,
							col) == 1);
					vs.setMarginLeft(CellAttributes3.getTileWidth(v, row,
							col));
					vs.setMarginRight(CellAttributes3.getTileHeight(v, row,
							col));
					vs.setMarginTop(CellAttributes3.getOffsetY(v, row,
							col));
					vs.setMarginBottom(CellAttributes3.getSkew(v, row, col));
					vs.setOrientation(CellAttributes3.getLeftInset(v, row,
							col));
				}

			} else if (vs.spacingRule == 2) {

				// Picture mode is accepted in 0..47, otherwise -1.
				temp = CellAttributes3.getPictureMode(v, row, col);
				if (b)
					vs.spaceAfter = (temp >= 0 && temp <= 47 ? temp : -1);
				else
					vs.setSpaceAfter((temp >= 0 && temp <= 47 ? temp : -1));

				temp = s != null ? CellAttributes3.getPrimaryColorIndex(v,
						row, col) : -1;

				if (b)
					vs.sizeIndex = (temp >= 0 && (short) temp <= 11 ? temp : -1);
				else
					vs.setSizeIndex((temp >= 0 && (short) temp <= 11 ? temp : -1));

				Color color = vs.sizeIndex >= 0 && (short) vs.sizeIndex <= 11 ? null
						: CellAttributes3.getFillColor(v, row, col);

				if (b)
					vs.highlight = color;
				else
					vs.setHighlight(color);

				temp = s != null ? CellAttributes3.getSecondaryColorIndex(v,
						row, col) : -1;

				if (b)
					vs.maxWidth = (temp >= 0 && (short) temp <= 11 ? temp : -1);
				else
					vs.setMaxWidth((temp >= 0 && (short) temp <= 11 ? temp : -1));

				color = vs.maxWidth >= 0 && (short) vs.maxWidth <= 11 ? null
						: CellAttributes3.getSecondaryColor(v,
								row, col);

				if (b)
					vs.highlightBack = color;
				else
					vs.setHighlightBack(color);

			} else {
				// Reached for spacingRule 3 and also for the -2 produced when the fill is not
				// visible.
				if (b) {
					vs.language = CellAttributes3.getPicturePath(v,
							row, col);
					vs.visible = (CellAttributes3.getTileMode(v,
							row, col) == 1);
				} else {
					vs.setLanguage(CellAttributes3.getPicturePath(v,
							row, col));
					vs.setVisible(CellAttributes3.getTileMode(v,
							row, col) == 1);
				}

			}

			return vs;
		}

		// Reached when the fill type is outside -1..3, returning the object with only the earlier
		// fields filled.
		return vs;
	}

	// Each marked position is written as '%' followed by its character code plus one;
	// literal '%' characters are doubled.
	public static String buildRangeString(Paragraph controller) {
		char[] temp = controller.getText();
		if (temp == null || temp.length == 0)
			return ("");

		// args holds up to 9 ascending 1-based positions ended by a non-positive entry; a first
		// entry below 1 means nothing is marked. Example: text "ab%c" with args[0]=2 gives "a",
		// then "%99" for 'b' (98+1), then "%%c", giving "a%99%%c".
		byte[] args = controller.getRawBytes();
		if (args[0] < 1)
			return (String.valueOf(temp));

		int i;
		char tmp;
		// end is the code of '%' and serves both as the comparison value and as the appended
		// marker char.
		int end = (byte) ('%');
		StringBuffer sb = new StringBuffer();
		for (i = 0; i < args[0] - 1; i++) {
			sb.append(tmp = temp[i]);
			if (tmp == end)
				sb.append((char) end);
		}

		tmp = temp[args[0] - 1];
		sb.append((char) end);
		sb.append(String.valueOf(tmp + 1));

		int j = args[0];

		// Stops after nine entries or at the first non-positive entry, whichever comes first.
		for (i = 1; i < 9 && args[i] > 0; i++) {
			// Copies the text between the previous mark and this one, doubling each '%'.
			for (int m = args[i - 1]; m < args[i] - 1; m++) {
				sb.append(tmp = temp[m]);
				if (tmp == end)
					sb.append((char) end);
			}
			tmp = temp[args[i] - 1];
			sb.append((char) end);
			sb.append(String.valueOf(tmp + 1));
			j = args[i];
		}

		// The tail after the last mark is copied with the same doubling.
		for (int m = j; m < temp.length; m++) {
			sb.append(tmp = temp[m]);
			if (tmp == end)
				sb.append((char) end);
		}

		return sb.toString();
	}
	
	
	
	/**
	 * Scales by 10 per index digit, rounds half up on the decimal string, then puts the point back
	 * index digits from the end. Example: 1.236 with index 2 gives about 123.6, then 124, then
	 * "1.24". Any exception returns f unchanged.
	 */
	public static float roundFloat(float f, int index) {
		float temp = f;
		try {
			int len = index;
			while (len > 0) {
				temp *= 10.0f;
				len--;
			}
			String st = new Float(temp).toString();
			int offset = st.indexOf('.');
			int intValue = new Integer(st.substring(0, offset));
			offset += 1;
			String fraction = "0." + st.substring(offset);
			if (new Float(fraction).floatValue() >= 0.5) {
				intValue++;
			}
			st = new Integer(intValue).toString();
			st = st.substring(0, st.length() - index) + "."
					+ st.substring(st.length() - index);
			temp = new Float(st).floatValue();
		} catch (Exception ex) {
			temp = f;
		}
		return temp;
	}
	
	/**
	 * Rounds by delegating to UnitConverter with a fixed first argument of 3.
	 */
	public static float roundTo3(float ret) {
		return UnitConverter.floatToUnitInt(3, ret);
	}
	
	/**
	 * Escapes in place. Each insertion is followed by i++ so the inserted or shifted character is
	 * not visited twice. A character already preceded by a backslash is treated as escaped and
	 * left alone; for example a"b becomes a\"b.
	 */
	public static void escapeString(StringBuffer re) {
		int i = 0;
		for (i = 0; i < re.length(); i++) {
			if (re.charAt(i) == '\n') {
				if (i == 0) {
					re.delete(i, i + 1);
					re.insert(i, "\\n");
					i++;
				} else if ((i > 0) && re.charAt(i - 1) != '\\') {
					if (re.charAt(i - 1) != '\n') {
						re.delete(i, i + 1);
						re.insert(i, "\\n");
						i++;
					}
				}
			} else if (re.charAt(i) == '"') {
				if (i == 0) {
					re.insert(i, "\\");
					i++;
				} else if (re.charAt(i - 1) != '\\') {
					re.insert(i, "\\");
					i++;
				}
			} else if (re.charAt(i) == '\'') {
				if (i == 0) {
					re.insert(i, "\\");
					i++;
				} else if (re.charAt(i - 1) != '\\') {
					re.insert(i, "\\");
					i++;
				}
			} else if (re.charAt(i) == '\\') {
				// A backslash followed by a backslash, quote, or newline is taken as the start of
				// an existing escape and is skipped.
				if ((i < re.length() - 1)
						&& (re.charAt(i + 1) == '\\' || re.charAt(i + 1) == '\''
								|| re.charAt(i + 1) == '"' || re
								.charAt(i + 1) == '\n'))
					continue;

				if (i == 0) {
					if (re.length() > 1 && re.charAt(i + 1) != '\\') {
						re.insert(i, "\\");
						i++;
					} else if (re.length() == 1) {
						re.insert(i, "\\");
						i++;
					}
				} else if (i == re.length() - 1) {
					if (re.charAt(i - 1) != '\\') {
						re.insert(i, "\\");
						i++;
					}
				} else if (i > 0 && re.charAt(i - 1) != '\\'
						&& re.charAt(i + 1) != '\\'
						&& re.charAt(i + 1) != '\''
						&& re.charAt(i + 1) != '"' && re.charAt(i + 1) != '\n') {
					re.insert(i, "\\");
					i++;
				}
			}
		}
	}
	
	
	/**
	 * Matches each key against the component class's own declared methods, ignoring case, using
	 * "set" plus the key.
	 */
	public static void applyPropertyMap(Component component, HashMap m){
		Iterator iterator = m.keySet().iterator();
		Method[] methods = null;
		try{
			methods = component.getClass().getDeclaredMethods();
		}catch(SecurityException ex){
		}
		while(iterator.hasNext()){
			String key = iterator.next().toString();
			String methodName = "set".concat(key);
			Object value = m.get(key);
			Method target = null;
			for(int i = 0; i < methods.length; i++){
				if(methodName.equalsIgnoreCase(methods[i].getName())){
					target = methods[i];
					try{
						// For the icon key, a File becomes its absolute path, and any value that
						// is not empty or "null" is turned into an ImageIcon before the call.
						if(key.equalsIgnoreCase("icon")){
							if(value != null && value instanceof File){
								value = ((File)value).getAbsolutePath();
							}
							if(value != null && !value.equals("") && !value.equals("null")){
								value = new ImageIcon((String)value);
							}
						}
						// A failed invoke is ignored and the search moves on to the next
						// same-named method; the first successful call ends the search for that
						// key.
						target.invoke(component, value);
						break;
					}catch(Exception ex){
					}
				}
			}
		}
	}
	
	
	

}
