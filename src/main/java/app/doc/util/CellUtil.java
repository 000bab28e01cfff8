/*
 * Reads per-cell character and column formatting through CellFormat into CharacterStyle and
 * ColumnModel objects for a text editor, and writes edited character styles back. Reading a
 * selection takes two steps: fillCharAttrs or fillAttrsFromRange seeds a style from the first run,
 * then mergeCharAttrs folds in each later run. Any value that disagrees becomes a marker (empty
 * string, -1, byte 1, or null colour with auto set), so the result shows only what the whole
 * selection shares. collectRangeAttrs and buildRangeAttrs walk the selection with CellCursor
 * objects and release the last cursor of each range. Writing goes through applyAttrsToRange and
 * applyStyleChange, which build an AttributeSet2 and hand it to the editor's controller. The
 * static fields lastRgb and lastFadedRgb form a one-entry cache that every caller of fadeColor
 * shares.
 */
package app.doc.util;

import emo.commonkit.font.TextFontHelper;
import emo.interfaces.graphics.ISolidObject;

import app.datetime.DateFormatPatterns;

import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.border2.BorderResolver;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.columns.ColumnModel;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.props.ColorScheme;
import app.style2.SprmUtil;
import tools.shape.border.BorderUtil;

import java.awt.Color;
import java.util.Vector;

/**
 * Static helpers only; the only state is the two cache fields used by fadeColor.
 */
public class CellUtil {
	/**
	 * ARGB value of the colour from the last fadeColor call that missed the cache; -1 means
	 * nothing is cached yet.
	 */
	public static int lastRgb = -1;
	/**
	 * ARGB value of the faded colour computed for lastRgb; it is read only when lastRgb matches.
	 */
	public static int lastFadedRgb = -1;

	/**
	 * Copies every character attribute of one cell into charstyle and returns that same object.
	 * Two-way flags are written as byte 2 or 0, never 1, because mergeCharAttrs uses 1 to mark
	 * runs that disagree. When a code matches none of the listed cases, the fields it controls
	 * keep whatever charstyle already held.
	 */
	public static CharacterStyle fillCharAttrs(CellFormat attrs, CharacterStyle charstyle, CellRef cell) {
		charstyle.setAsiaFontName(attrs.getAsianFontName(cell));
		charstyle.setLatinFontName(attrs.getFontName(cell));
		charstyle.setComplexFontName(attrs.getSymbolFontName(cell));
		charstyle.setLocked(SprmUtil.getAttrFlag(cell,
				108, attrs.getModel()));
		charstyle.setFontStyle((byte) attrs.getAttr306Value(cell));
		charstyle.setComplexFontStyle((byte) attrs.getAttr284Value(cell));
		charstyle.setFontSize(attrs.getFontSize(cell));
		charstyle.setComplexFontSize(attrs.getAttr302(cell));

		charstyle.setForeground(attrs.getColor303(cell));
		charstyle.setUnderlineColor(attrs.getColor299(cell));
		charstyle.setUnderlineType(attrs.getUnderlineType(cell));
		charstyle.setDot(attrs.getAttr279(cell));

		// Code 1 selects single strike and code 2 double strike; each branch clears the other
		// flag, so at most one of them is 2.
		int i = attrs.getAttr298(cell);
		if (i == 1) {
			charstyle.setStrikeThrough((byte) 2);
			charstyle.setDoubleStrike((byte) 0);
		}
		if (i == 2) {
			charstyle.setStrikeThrough((byte) 0);
			charstyle.setDoubleStrike((byte) 2);
		}
		if (i == 0) {
			charstyle.setStrikeThrough((byte) 0);
			charstyle.setDoubleStrike((byte) 0);
		}

		// Same pattern as strike: code 1 gives superscript, code 2 subscript, code 0 neither.
		i = attrs.getAttr297(cell);
		if (i == 1) {
			charstyle.setSuperScript((byte) 2);
			charstyle.setSubScript((byte) 0);
		}
		if (i == 2) {
			charstyle.setSuperScript((byte) 0);
			charstyle.setSubScript((byte) 2);
		}
		if (i == 0) {
			charstyle.setSuperScript((byte) 0);
			charstyle.setSubScript((byte) 0);
		}

		// Effect code: 1 shadow, 2 outline, 3 both, 4 emboss, 8 engrave, 0 none. Codes 1 and 2
		// write only the named flag plus emboss and engrave, so the other of shadow and outline
		// keeps its earlier value.
		i = attrs.getNibble296(cell);
		if (i == 1) {
			charstyle.setFontShadow((byte) 2);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		}
		if (i == 2) {
			charstyle.setOutline((byte) 2);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		}
		if (i == 3) {
			charstyle.setFontShadow((byte) 2);
			charstyle.setOutline((byte) 2);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		}
		if (i == 4) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 2);
			charstyle.setEngrave((byte) 0);
		}
		if (i == 8) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 2);
		}
		if (i == 0) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		}
		if (i == 0) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		}

		// Code 1 gives small caps, code 2 all caps, code 0 neither.
		i = attrs.getAttr295(cell);
		if (i == 1) {
			charstyle.setSmallcaps((byte) 2);
			charstyle.setAllcaps((byte) 0);
		}
		if (i == 2) {
			charstyle.setSmallcaps((byte) 0);
			charstyle.setAllcaps((byte) 2);
		}
		if (i == 0) {
			charstyle.setSmallcaps((byte) 0);
			charstyle.setAllcaps((byte) 0);
		}

		if (attrs.isHidden(cell)) {
			charstyle.setHidden((byte) 2);
		} else {
			charstyle.setHidden((byte) 0);
		}
		charstyle.setCharacterScale(attrs.getFontScale(cell));
		// Spacing and position each arrive as an amount plus a unit code, stored in separate
		// fields so mergeCharAttrs can compare both parts.
		float offset = attrs.getSize293(cell);
		int unit = attrs.getSign293(cell);
		charstyle.setCharacterSpacing(offset);
		charstyle.setSpacingUnit(unit);
		offset = attrs.getSize292(cell);
		unit = attrs.getSign292(cell);
		charstyle.setCharacterPosition(offset);
		charstyle.setPositionUnit(unit);
		charstyle.setKerning(attrs.getFloat288(cell));
		// Snap to grid uses the same 2 and 0 pair as the other two-way flags.
		if (attrs.isFlag289(cell)) {
			charstyle.setSnapToGrid(2);
		} else {
			charstyle.setSnapToGrid(0);
		}
		return charstyle;
	}

	/**
	 * Writes atr to the given ranges, or to the caret position when range is null. With no range,
	 * the editor's own input attribute set is the target, so the change reaches text typed next.
	 * With a range, a fresh AttributeSet2 is built and the input attributes are left alone. A
	 * non-null atr must be a CharacterStyle, or the cast throws ClassCastException.
	 */
	public static void applyAttrsToRange(TextEditor c, Object atr, int i, long[] range) {
		CellFormat attrs = c.getDocument().getEditor();
		CharacterStyle charstyle = null;
		if (atr != null) {
			charstyle = (CharacterStyle) atr;
		}
		AttributeSet2 attrs2 = EditorHelper.applyAttributes(attrs,
				range == null ? (AttributeSet2) c.getInputAttributes()
						: new AttributeSet2(), charstyle);
		c.getController().setCharacterAttributes(c, range, attrs2, false, true);

	}

	/**
	 * Returns the character style shared by the text in range. range[0] is the number of ranges,
	 * and range[2i] and range[2i+1] are the start and end of range i. For example, {2, x, 10, 15,
	 * 30, 40} covers 10 to 15 and 30 to 40; range[1] is not read. With no range, the caret's input
	 * attributes are filled directly.
	 */
	public static Object collectRangeAttrs(TextEditor c, long[] range) {
		CharacterStyle attr = new CharacterStyle();
		DocumentModel h = c.getDocument();
		CellFormat attrs = h.getEditor();
		if (range == null) {
			attr = fillCharAttrs(attrs, attr, c.getInputAttributes());
		} else {
			// b stays true until the first run has seeded attr; again stays true while no run has
			// been visited in any range.
			boolean b = true, again = true;
			long pos, limit;
			CellCursor cur, last;
			TextRun run;

			for (int i = 1; i <= range[0]; i++) {
				pos = range[2 * i];
				// Each range is also cut at the paragraph end of its start, so the walk never
				// leaves the paragraph where the range begins.
				limit = h.getParagraphEnd(pos);
				cur = h.createCursor(pos);
				last = cur;
				while (cur != null) {
					if ((cur.getOffset() < range[2 * i + 1])
							&& (cur.getOffset() < limit)) {
						again = false;
						run = cur.getRun();
						// The first run fills every field. Each later run is merged with its
						// paragraph element as the inherited source, which turns disagreeing
						// fields into markers.
						if (b) {
							attr = fillCharAttrs(attrs, attr, run.getCellRef());
							b = false;
						} else {
							attr = mergeCharAttrs(attrs, attr, run.getCellRef(), h
									.getParagraphElement(cur.getOffset()).getCellRef());
						}
						// last keeps the final non-null cursor, because cur is null once the walk
						// runs off the end and could not be released.
						cur = cur.next();
						if (cur != null) {
							last = cur;
						}
					} else {
						break;
					}
				}
				// Released once per range after the loop, whether the loop broke out or ran out of
				// runs.
				CellCursor.release(last);
			}
			// no run lay inside the ranges: take the attributes at the range start or caret
			if (again) {
				CellRef cell = null;
				// With exactly one range its start is used (10 in the example above); with several
				// ranges the selection start is used.
				if (range[0] == 1) {
					pos = range[2];
				} else {
					pos = c.getSelectionStart();
				}
				cell = h.getLeafElement(pos).getCellRef();
				attr = fillCharAttrs(attrs, attr, cell);
			}
		}
		return attr;
	}

	/**
	 * Folds the attributes of cell1, with cell2 as the inherited source, into charstyle and
	 * returns it. A differing field is set to its marker: empty string for font names, -1 for
	 * sizes, styles and multi-valued codes, byte 1 for two-way flags, and null plus auto for
	 * colours. A field already at its marker is skipped, so once a field is mixed it stays mixed
	 * for the rest of the walk.
	 */
	public static CharacterStyle mergeCharAttrs(CellFormat attrs,
			CharacterStyle charstyle, CellRef cell1, CellRef cell2) {
		String asianname = charstyle.getAsiaFontName();
		String fontname = attrs.getAsianFontNameInherited(cell1, cell2);
		// Example: "A" merged with a run whose inherited name is "B" becomes "", and a later run
		// with "A" cannot bring it back.
		if (!asianname.equals("")) {
			if (!asianname.equals(fontname)) {
				charstyle.setAsiaFontName("");
			}
		}

		String latinname = charstyle.getLatinFontName();
		fontname = attrs.getFontNameInherited(cell1, cell2);
		if (!latinname.equals("")) {
			if (!latinname.equals(fontname)) {
				charstyle.setLatinFontName("");
			}
		}

		String complexname = charstyle.getComplexFontName();
		fontname = attrs.getSymbolFontNameInherited(cell1, cell2);
		if (!complexname.equals("")) {
			if (!complexname.equals(fontname)) {
				charstyle.setComplexFontName("");
			}
		}

		float fontsize = charstyle.getFontSize();
		float ratio = NumberUtils2.normalizeSize(attrs.getFontSize(
				cell1, cell2));

		// When flag 277 is set on cell1 and its font scale differs from the size, ratio becomes
		// -1, so any stored size other than -1 turns mixed. A size already at -1 is never
		// compared.
		if (attrs.isFlag277(cell1)) {

			if (attrs.getFontScale(cell1) != ratio) {
				ratio = -1;
			}
		}
		if (fontsize != -1) {
			if (fontsize != ratio) {
				charstyle.setFontSize(-1);
			}
		}

		fontsize = charstyle.getComplexFontSize();
		ratio = NumberUtils2.normalizeSize(attrs.getAttr302Of(cell1, cell2));
		if (attrs.isFlag277(cell1)) {

			if (attrs.getFontScale(cell1) != ratio) {
				ratio = -1;
			}
		}
		if (fontsize != -1) {
			if (fontsize != ratio) {
				charstyle.setComplexFontSize(-1);
			}
		}

		byte fontstyle = charstyle.getFontStyle();
		int style = attrs.getAttr306ValueOf(cell1, cell2);
		if (fontstyle != -1) {
			if (fontstyle != style) {
				charstyle.setFontStyle((byte) -1);
			}
		}

		fontstyle = charstyle.getComplexFontStyle();
		style = attrs.getAttr284ValueOf(cell1, cell2);
		if (fontstyle != -1) {
			if (fontstyle != style) {
				charstyle.setComplexFontStyle((byte) -1);
			}
		}

		// A differing colour, or a colour that appears after a null one, clears the foreground and
		// sets auto. Null meeting null leaves the field untouched.
		Color color = null;
		int fontSchemeIndex = -1;
		ColorScheme fontExtra = null;

		color = attrs.getColor303Of(cell1, cell2);
		Color c1 = charstyle.getForeground();
		if (c1 != null) {
			if (!c1.equals(color)) {
				charstyle.setForeground(null);
				charstyle.setForegroundAuto(true);
			}
		} else {
			if (c1 == null && color != null) {
				charstyle.setForeground(null);
				charstyle.setForegroundAuto(true);
			}
		}
		// Scheme indices are read only when the document kind passes isGroupF; otherwise
		// fontSchemeIndex and underlineSchemeIndex stay -1.
		boolean bItemExpression=EditorHelper.isGroupF(attrs.getKind());
		int oldFontSchemeIndex = charstyle.getFontSchemeIdx();

		if (bItemExpression) {

			fontSchemeIndex = attrs.getColorInherited(cell1, cell2);
		}
		ColorScheme oldFontExtra = charstyle.getFontExtra();
		fontExtra = attrs.getLineStyleInherited(cell1, cell2);

		boolean equal = AttrStyleApplier.brushesEqual(oldFontExtra,
				fontExtra);

		// The scheme and its extra are kept only when both match the previous state. This runs
		// after the plain colour check, so a kept index of 0 or more sets foregroundAuto back to
		// false, even if the colour comparison just set it to true.
		if ((oldFontSchemeIndex == fontSchemeIndex) && equal) {

			charstyle.setFontSchemeAndExtra(fontSchemeIndex, fontExtra);

			if (fontSchemeIndex != -1) {
				charstyle.setForegroundAuto(false);
			}
		} else {
			charstyle.setFontSchemeAndExtra(-1, null);

			charstyle.setForegroundAuto(true);

		}

		// The underline colour follows the same null, differ and auto rules as the foreground
		// colour above.
		int underlineSchemeIndex = -1;
		ColorScheme lineExtra = null;
		color = null;
		color = attrs.getColor299Pair(cell1, cell2);
		Color c2 = charstyle.getUnderlineColor();
		if (c2 != null) {
			if (!c2.equals(color)) {
				charstyle.setUnderlineColor(null);
				charstyle.setUnderlineColorAuto(true);
			}
		} else {
			if (c2 == null && color != null) {
				charstyle.setUnderlineColor(null);
				charstyle.setUnderlineColorAuto(true);
			}
		}

		// oldFontExtra is reused here to hold the previous underline extra.
		int oldLineExtraSchemeIdx = charstyle.getLineSchemeIdx();

		oldFontExtra = charstyle.getLineExtra();
		if (bItemExpression) {

			underlineSchemeIndex = attrs.getSpaceBeforeInherited(cell1, cell2);

		}

		lineExtra = attrs.getUnderlineStyleInherited(cell1, cell2);

		equal = AttrStyleApplier.brushesEqual(oldFontExtra,
				lineExtra);

		if ((oldLineExtraSchemeIdx == underlineSchemeIndex) && equal) {

			charstyle.setLineSchemeIdxAndExtra(underlineSchemeIndex,
					lineExtra);

			if (underlineSchemeIndex != -1) {
				charstyle.setForegroundAuto(false);
			}
		} else {
			charstyle.setLineSchemeIdxAndExtra(-1, null);

			charstyle.setForegroundAuto(true);

		}

		// Underline type and dot style use -1 as the mixed marker.
		int ui = charstyle.getUnderlineType();
		int inherited = attrs.getAttr301Pair(cell1, cell2);
		if (ui != -1) {
			if (ui != inherited) {
				charstyle.setUnderlineType(-1);
			}
		}

		ui = charstyle.getDot();
		inherited = attrs.getAttr279Pair(cell1, cell2);
		if (ui != -1) {
			if (ui != inherited) {
				charstyle.setDot(-1);
			}
		}

		// The stored byte is 0 or 2 after a fill and 1 once mixed. Example: strike 2 meeting a run
		// with code 0 becomes 1; strike 0 meeting code 1 becomes 1; strike 2 meeting code 1 stays
		// 2.
		byte b1 = charstyle.getStrikeThrough();
		byte b2 = charstyle.getDoubleStrike();
		int i = attrs.getAttr298Pair(
				cell1, cell2);
		if (b1 != 1) {
			if (b1 == 0 && i == 1) {
				charstyle.setStrikeThrough((byte) 1);
			}
			if (b1 == 2 && i != 1) {
				charstyle.setStrikeThrough((byte) 1);
			}
		}
		if (b2 != 1) {
			if (b2 == 0 && i == 2) {
				charstyle.setDoubleStrike((byte) 1);
			}

			if (b2 == 2 && i != 2) {
				charstyle.setDoubleStrike((byte) 1);
			}
		}

		b1 = charstyle.getSuperScript();
		b2 = charstyle.getSubScript();
		i = attrs.getAttr297Pair(
				cell1, cell2);
		if (b1 != 1) {
			if (b1 == 0 && i == 1) {
				charstyle.setSuperScript((byte) 1);
			}
			if (b1 == 2 && i != 1) {
				charstyle.setSuperScript((byte) 1);
			}
		}

		if (b2 != 1) {
			if (b2 == 0 && i == 2) {
				charstyle.setSubScript((byte) 1);
			}
			if (b2 == 2 && i != 2) {
				charstyle.setSubScript((byte) 1);
			}
		}

		byte b3, b4;

		b1 = charstyle.getFontShadow();
		b2 = charstyle.getOutline();
		b3 = charstyle.getEmboss();
		b4 = charstyle.getEngrave();
		// Shadow counts as on for codes 1 and 3, and outline for codes 2 and 3, so a run with code
		// 3 agrees with both flags set to 2.
		i = attrs.getNibble296Pair(
				cell1, cell2);
		if (b1 != 1) {
			if (b1 == 0 && (i == 3 || i == 1)) {
				charstyle.setFontShadow((byte) 1);
			} else {
				if (b1 == 2 && (i != 3 && i != 1)) {

					charstyle.setFontShadow((byte) 1);
				}
			}
		}

		if (b2 != 1) {
			if (b2 == 0 && (i == 3 || i == 2)) {
				charstyle.setOutline((byte) 1);
			} else {
				if (b2 == 2 && (i != 3 && i != 2)) {
					charstyle.setOutline((byte) 1);
				}
			}
		}

		if (b3 != 1) {
			if (b3 == 0 && i == 4) {
				charstyle.setEmboss((byte) 1);
			}
			if (b3 == 2 && i != 4) {
				charstyle.setEmboss((byte) 1);
			}
		}

		if (b4 != 1) {
			if (b4 == 0 && i == 8) {
				charstyle.setEngrave((byte) 1);
			}
			if (b4 == 2 && i != 8) {
				charstyle.setEngrave((byte) 1);
			}
		}

		b1 = charstyle.getSmallcaps();
		b2 = charstyle.getAllcaps();
		i = attrs.getAttr295Pair(cell1, cell2);
		if (b1 != 1) {

			if (b1 == 0 && i == 1) {
				charstyle.setSmallcaps((byte) 1);
			}
			if (b1 == 2 && i != 1) {
				charstyle.setSmallcaps((byte) 1);
			}
		}

		if (b2 != 1) {

			if (b2 == 0 && i == 2) {
				charstyle.setAllcaps((byte) 1);
			}

			if (b2 == 2 && i != 2) {
				charstyle.setAllcaps((byte) 1);
			}
		}

		// Hidden follows the two-way rule: 2 meeting a visible run, or 0 meeting a hidden one,
		// becomes 1.
		b1 = charstyle.getHidden();

		boolean flag294 = attrs.isFlag294Pair(
				cell1, cell2);

		if (b1 != 1) {
			if (b1 == 2 && !flag294) {
				charstyle.setHidden((byte) 1);
			}

			if (b1 == 0 && flag294) {
				charstyle.setHidden((byte) 1);
			}
		}

		// Character scale uses -1 as the mixed marker.
		float f1 = charstyle.getCharacterScale();
		float f2 = attrs.getFloat290Pair(
				cell1, cell2);

		if (f1 != -1) {
			if (f1 != f2) {
				charstyle.setCharacterScale(-1);
			}
		}

		f1 = charstyle.getCharacterSpacing();
		int unit1 = charstyle.getSpacingUnit();
		f2 = attrs.getSize293Pair(cell1, cell2);
		int unit2 = attrs.getSign293Pair(
				cell1, cell2);;
		// Spacing is mixed when either the amount or the unit differs. The unit becomes -1 as the
		// marker and the amount is reset to 0, so the unit alone tells whether spacing is set.
		if (unit1 != -1) {
			if ((f1 != f2) || (unit1 != unit2)) {
				charstyle.setCharacterSpacing(0);
				charstyle.setSpacingUnit(-1);
			}
		}

		f1 = charstyle.getCharacterPosition();
		unit1 = charstyle.getPositionUnit();
		f2 = attrs.getSize292Pair(
				cell1, cell2);
		unit2 = attrs.getSign292Pair(
				cell1, cell2);
		if (unit1 != -1) {
			if ((f1 != f2) || (unit1 != unit2)) {
				charstyle.setCharacterPosition(0);
				charstyle.setPositionUnit(-1);
			}
		}

		// Kerning is compared only while it is positive, so a value of 0 or -1 is never changed
		// here.
		f1 = charstyle.getKerning();
		if (f1 > 0) {
			f2 = attrs.getFloat288Pair(cell1, cell2);
			if (f1 != f2) {
				charstyle.setKerning(-1);
			}
		}

		// Snap to grid is mixed (1) when the stored 0 or 2 differs from the run's flag mapped to 2
		// or 0.
		int snap = charstyle.getSnapToGrid();
		if (snap != 1) {
			int value = attrs.isFlag289Pair(
					cell1, cell2) ? 2 : 0;
			if (snap != value) {
				charstyle.setSnapToGrid(1);
			}
		}
		return charstyle;
	}

	// returns the colour with a quarter of its alpha, caching the last result
	public static Color fadeColor(Color color){
		if(color==null)return color;
		int rgb = color.getRGB();
		// Repeating the last colour returns ColorUtil.getColor(lastFadedRgb, true) instead of a
		// new Color. -1 doubles as the empty marker, and opaque white also has ARGB -1, so white
		// is recomputed on every call.
		if((lastRgb!=-1)&&(lastRgb==rgb)){
			return ColorUtil.getColor(lastFadedRgb,true);
		}
		lastRgb = rgb;
		// Only alpha changes, by integer division: 255 becomes 63 and 3 becomes 0.
		color= new Color(color.getRed(),color.getGreen(),color.getBlue(),color.getAlpha()/4);
		lastFadedRgb = color.getRGB();
		return color;
	}

	/**
	 * Returns the leaf runs from range[2] up to range[3], or null when the editor is null or
	 * disabled. range must be non-null with at least four entries; later ranges are not read. A
	 * non-zero style index from the caret state limits the result to the single leaf at range[2].
	 */
	public static Vector collectRunElements(TextEditor cell, long[] range) {
		if(cell==null||!cell.isEnabled())return null;
		CaretState caret = cell.getCaret();

		int type = EditorHelper.getStyleIndex(caret
				.getState());

		Vector vector = new Vector();
		DocumentModel h = cell.getDocument();
		TextRun elem,newelem;
		if (type != 0) {
			vector.addElement(h.getLeafElement(range[2]));
		} else {
			elem = h.getLeafElement(range[2]);
			vector.addElement(elem);
			long pos = elem.getEndOffset(h), last = pos;
			// Steps from each leaf's end offset to the next leaf until range[3] is reached. The
			// check against last stops the loop if an end offset fails to move forward, which
			// would otherwise loop forever. Example: with range 5 to 30 and leaves ending at 12,
			// 20 and 35, the walk collects three leaves.
			while(pos<range[3]) {
				newelem=h.getLeafElement(pos);
				vector.addElement(newelem);
				pos =newelem.getEndOffset(h);
				if(pos<=last)break;
				last=pos;
			}
		}

		return vector;
	}

	/**
	 * Only exactly 1 counts as set; 0, 2 and -1 all give false.
	 */
	public static boolean isFlagSet(int flag) {
		if (flag == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Column information for the editor's current selection ranges, which may be null.
	 */
	public static ColumnModel createDefaultInfo(TextEditor celltext){
		return createInfo(celltext, celltext.getSelectionRanges());
	}

	/**
	 * Builds a ColumnModel with the column layout of the runs in range, which settings differ
	 * across those runs, and an apply-scope code. Returns null for a null or disabled editor.
	 * Widths, spacings, count and direction come from the last run, while the mixed flags compare
	 * each later run with the first.
	 */
	public static ColumnModel createInfo(TextEditor celltext, long[] range) {
		if (celltext==null||!celltext.isEnabled()) {
			return null;
		}
		DocumentModel h = celltext.getDocument();
		CellFormat attr = h.getEditor();
		ColumnModel columnInfo = new ColumnModel();
		Vector vector = collectRunElements(celltext, range);

		TextRun run;
		columnInfo.setEqualWidthMixed(false);
		columnInfo.setLineBetweenMixed(false);
		columnInfo.setDirectionMixed(false);

		// With a single run nothing can differ, so the mixed flags keep the false set above. Each
		// loop stops at the first run that differs from the first one.
		if (vector.size() != 1) {
			run = (TextRun) vector.get(0);
			CellRef cell1=run.getCellRef();
			boolean b1 = attr.isEqualWidth(cell1),
			b3 = attr.isLineBetween(cell1);

			int len = vector.size();
			boolean b2 = isFlagSet(attr.getColumnDirection(cell1)), b4;

			for (int i = 1; i < len; i++) {
				run = (TextRun) vector.get(i);

				if (b1 != attr.isEqualWidth(run.getCellRef())) {
					columnInfo.setEqualWidthMixed(true);
					break;
				}
			}

			len = vector.size();

			for (int i = 1; i < len; i++) {
				run = (TextRun) vector.get(i);

				if (b3 != attr.isLineBetween(run.getCellRef())) {
					columnInfo.setLineBetweenMixed(true);
					break;
				}
			}

			len = vector.size();

			for (int i = 1; i < len; i++) {
				run = (TextRun) vector.get(i);

				b4 = isFlagSet(attr.getColumnDirection(run.getCellRef()));
				if (b2 != b4) {
					columnInfo.setDirectionMixed(true);
					break;
				}
			}

			len = vector.size();
			float[] tabarray1 = attr.getColumnWidths(cell1);
			float[] tabarray2 = attr.getColumnSpacings(cell1);
			int i;
			for (i = 1; i < len; i++) {
				run = (TextRun) vector.get(i);

				CellRef cell2=run.getCellRef();
				float[] tmp1 = attr.getColumnWidths(cell2);
				float[] tmp2 = attr.getColumnSpacings(cell2);

				if ((tabarray1 != tmp1) || (tabarray2 != tmp2)) {
					columnInfo.setWidthsMixed(true);
					break;
				}
			}
		}

		// Scope codes: when hasItemAtCursor is true, 5 to 8 replace 0 to 3, and 4 is used in both
		// cases. Document type 1 gives 0 without a selection and 1 with one; other types give 2
		// without a selection and 3 or 4 with one.
		boolean isinTable=BorderResolver.hasItemAtCursor(celltext);

		if (h.getType() == 1) {
			if (celltext.getSelectionRanges() == null) {
				columnInfo.setApplyScope(isinTable?5:0);
			} else {
				columnInfo.setApplyScope(isinTable?6:1);
			}
		} else {
			if (celltext.getSelectionRanges() == null) {
				columnInfo.setApplyScope(isinTable?7:2);
			} else {
				// Single run: scope becomes 4 when the selection ends exactly at the run's end and
				// that end is not the paragraph end. Example: run end 20, paragraph end 40 and
				// range end 20 give 4; range end 25 keeps 3 or 8.
				if (vector.size() == 1) {
					columnInfo.setApplyScope(isinTable?8:3);
					long endpos = ((TextRun) vector.get(0)).getEndOffset(h);
					if ((endpos != h.getParagraphEnd(range[2]))
							&& (endpos == range[3])) {
						columnInfo.setApplyScope(4);
					}
				} else {
					// Several runs: scope stays 3 or 8 only when the start and end leaves differ
					// and range[3] is not the end leaf's end offset; otherwise it is 4.
					TextRun begRun = h.getLeafElement(range[2]);
					TextRun endRun = h.getLeafElement(range[3]);
					if ((begRun != endRun)
							&& (range[3] != endRun.getEndOffset(h)))
					{
						columnInfo.setApplyScope(isinTable?8:3);
					} else {
						columnInfo.setApplyScope(4);
					}
				}
			}
		}

		// The shown layout values are taken from the last collected run.
		run=(TextRun) vector.get(vector.size()-1);
		CellRef cell=run.getCellRef();

		columnInfo.setColumnWidths(attr.getColumnWidths(cell));
		columnInfo.setColumnSpacings(attr.getColumnSpacings(cell));

		columnInfo.setLineBetween(attr.isLineBetween(cell));
		columnInfo.setEqualWidth(attr.isEqualWidth(cell));
		columnInfo.setColumnCount(attr.getColumnCount(cell));

		columnInfo.setRightToLeft(isFlagSet(attr.getColumnDirection(cell)));
		return columnInfo;
	}

	/**
	 * Combines a requested code with the current one. An unknown code gives 0, and under codes 2
	 * and 3 an oldcode outside 0 to 2 also gives 0. Examples: (0,0) gives 0, (0,5) gives 1, (2,1)
	 * gives 1, (3,0) gives 4, (4,2) gives 0.
	 */
	public static int mapBorderCode(int code, int oldcode) {
		int newcode = 0;
		switch (code) {
		case 0:
			newcode = oldcode==0?0:1;
			break;
		case 1:
			newcode = oldcode==0?0:3;
			break;
		case 2:
			switch (oldcode) {
			case 0:
				newcode = 2;
				break;
			case 1:
				newcode = 1;
				break;
			case 2:
				newcode = 0;
				break;
			}
			break;
		case 3:
			switch (oldcode) {
			case 0:
				newcode = 4;
				break;
			case 1:
				newcode = 3;
				break;
			case 2:
				newcode = 0;
				break;
			}
			break;
		case 4:
			newcode = oldcode==0?4:0;
			break;
		default:
			newcode = 0;
		}
		return newcode;
	}

	/**
	 * Types -2 and 0 share one pattern list. Type -1 shares the default list, so 1, 2, 3 and any
	 * other unlisted type get the same list as -1. The array returned is the static field itself,
	 * so a change to it is seen by every caller.
	 */
	public static String[] getLabelsForType(int type) {
		String[] s;
		switch (type) {
		case -2:
			s = DateFormatPatterns.ENGLISH_DATE_TIME_PATTERNS;
			break;
		case -1:
			s = DateFormatPatterns.CHINESE_FULL_DATE_PATTERNS;
			break;
		case 0:
			s = DateFormatPatterns.ENGLISH_DATE_TIME_PATTERNS;
			break;
		case 4:
			s = DateFormatPatterns.UYGHUR_PATTERNS;
			break;
		case 5:
			s = DateFormatPatterns.LCID_40C_PATTERNS;
			break;
		case 6:
			s = DateFormatPatterns.LCID_NEUTRAL_PATTERNS;
			break;
		case 7:
			s = DateFormatPatterns.ALT_ENGLISH_PATTERNS;
			break;
		case 8:
			s = DateFormatPatterns.LCID_10850_PATTERNS;
			break;
		default:
			s = DateFormatPatterns.CHINESE_FULL_DATE_PATTERNS;
		}
		return s;
	}

	/**
	 * Hands the selection start and end, the font and the symbol to TextFontHelper.applyRangeFont
	 * inside one beginEdit and endEdit pair. The caret is then moved right after the symbol, so
	 * start 10 with a two-character symbol gives 12. The edit name and the input-attribute cleanup
	 * are set after endEdit.
	 */
	public static void insertSymbol(TextEditor c, String fontname,
			String symbol, boolean issymbol) {
		c.getController().beginEdit(c, 1023);
		long start = c.getSelectionStart();
		TextFontHelper.applyRangeFont(c, fontname, symbol, start,
				c.getSelectionEnd(), issymbol);
		c.getCaret().setPosition(start + symbol.length());
		c.getController().endEdit(c, 0x0f);
		c.setEditName("\u63d2\u5165\u7b26\u53f7");
		// Removing entries 107, 106 and 109 from the input set means they no longer apply to text
		// typed at the caret.
		AttributeSet2 set = (AttributeSet2) c.getInputAttributes();
		set.removeAttribute(107);
		set.removeAttribute(106);
		set.removeAttribute(109);
	}

	/**
	 * Works like collectRangeAttrs, but seeds with fillAttrsFromRange using both the run and its
	 * paragraph. With no selection it reads the paragraph at the caret's dot. A null editor gives
	 * a fresh CharacterStyle with its default fields. Unlike collectRangeAttrs, the seeding run is
	 * also passed through mergeCharAttrs in the loop.
	 */
	public static Object buildRangeAttrs(TextEditor c) {
		CharacterStyle attr = new CharacterStyle();
		if (c == null) {
			return attr;
		}
		DocumentModel h = c.getDocument();
		CellFormat attrs = h.getEditor();
		long[] range = c.getSelectionRanges();
		if (range == null) {
			CellRef cell = h.getParagraphElement(c.getCaret().getDot()).getCellRef();
			attr = fillAttrsFromRange(attrs, attr, c.getInputAttributes(), cell);
		} else {
			long           pos, limit;
			CellCursor cur, last;
			TextRun run;
			// The seed comes from the leaf and paragraph at range[2], the start of the first
			// range.
			attr = fillAttrsFromRange(attrs, attr, h.getLeafElement(range[2]).getCellRef(), h.getParagraphElement(range[2])
					.getCellRef());
			for (int i = 1; i <= range[0]; i++) {
				pos = range[2 * i];
				limit = h.getParagraphEnd(pos);
				cur = h.createCursor(pos);
				last = cur;
				while (cur != null) {
					if ((cur.getOffset() < range[2 * i + 1])
							&& (cur.getOffset() < limit)) {
						run = cur.getRun();
						attr = mergeCharAttrs(attrs, attr, run.getCellRef(), h
								.getParagraphElement(cur.getOffset()).getCellRef());
						cur = cur.next();
						if (cur != null) {
							last = cur;
						}
					} else {
						break;
					}
				}
				CellCursor.release(last);
			}

		}
		return attr;
	}

	/**
	 * Fills every field of charstyle from cell1, with cell2 as the inherited or paragraph source,
	 * and returns it. Unlike fillCharAttrs, it resolves colours through scheme indices and
	 * paragraph style data when the document kind passes isGroupF. It can also write -1 for font
	 * size and scale when flag 277 is set and cell1's own value disagrees.
	 */
	public static CharacterStyle fillAttrsFromRange(CellFormat attrs,
			CharacterStyle charstyle, CellRef cell1, CellRef cell2) {
		charstyle.setAsiaFontName(attrs.getAsianFontNameInherited(cell1, cell2));
		charstyle.setLatinFontName(attrs.getFontNameInherited(cell1, cell2));
		charstyle.setComplexFontName(attrs.getSymbolFontNameInherited(cell1, cell2));
		charstyle.setFontStyle((byte) attrs.getAttr306ValueOf(cell1, cell2));
		charstyle.setComplexFontStyle((byte) attrs.getAttr284ValueOf(cell1,
				cell2));
		// Example: with flag 277 set, a size of 12 and a font scale of 10 give -1; equal values
		// keep 12.
		float ratio = attrs.getFontSize(cell1, cell2);
		if (attrs.isFlag277(cell1)) {
			if (attrs.getFontScale(cell1) != ratio) {
				charstyle.setFontSize(-1);
			} else {
				charstyle.setFontSize(ratio);
			}
		} else {
			charstyle.setFontSize(ratio);
		}
		ratio = attrs.getAttr302Of(cell1, cell2);
		if (attrs.isFlag277(cell1)) {
			if (attrs.getFontScale(cell1) != ratio) {
				charstyle.setComplexFontSize(-1);
			} else {
				charstyle.setComplexFontSize(ratio);
			}
		} else {
			charstyle.setComplexFontSize(ratio);
		}

		boolean bItemExpression = EditorHelper.isGroupF(attrs.getKind());
		int fontSchemeIndex = -1;
		ColorScheme fontExtra = null;
		Color color = null;
		// The run's own colour is read first; if there is none and no scheme index, the paragraph
		// style data decides. A scheme index outside 0 to 11 is reset to -1, and the inherited
		// colour is read only when no index survived.
		if (bItemExpression) {
			color = attrs.getColor303(cell1);
			int fontSchemeIndex1 = fontSchemeIndex;
			if (fontSchemeIndex1 < 0
					|| fontSchemeIndex1 >= 12) {
				fontSchemeIndex1 = -1;
			}
			fontExtra = (fontSchemeIndex1 >= 0) ? attrs.getFontScheme(cell1)
					: null;

			fontSchemeIndex = fontSchemeIndex1;
			if ((fontSchemeIndex < 0 || fontSchemeIndex > 7)) {
				fontSchemeIndex = -1;
			}
			// no own colour: fall back to the paragraph style's settings
			if ((fontSchemeIndex == -1) && (color == null))
			{
				// Style keys are checked in order: -7 holds a scheme index with its extra read
				// from entry 193, -303 means an explicit colour, and otherwise the inherited index
				// is used. A missing style index or missing data falls back to the inherited
				// colour.
				int styleIndex = attrs.getStyleIndex(cell2);
				if (styleIndex >= 0) {
					short[] styleData = attrs.getData(styleIndex);
					if (styleData != null) {
						if (StyleUtil.hasKey(styleData,
								-7)) {
							fontSchemeIndex = attrs.getAttrValue(
									styleData, -7);
							if (fontSchemeIndex < 0
									|| fontSchemeIndex >= 12) {
								fontSchemeIndex = -1;
							}
							fontExtra = (fontSchemeIndex >= 0) ? attrs
									.getBorderAt(styleData,
											193) : null;
							if (fontSchemeIndex == -1) {
								color = attrs.getColor303Of(cell1, cell2);
							}
						} else if (StyleUtil.hasKey(styleData,
								-303)) {
							color = attrs.getColor303Of(cell1, cell2);
						} else {
							fontSchemeIndex = attrs
									.getColorInherited(cell1, cell2);

							if (fontSchemeIndex < 0
									|| fontSchemeIndex >= 12) {
								fontSchemeIndex = -1;
							}
							fontExtra = (fontSchemeIndex >= 0) ? attrs
									.getLineStyleInherited(cell1, cell2)
									: null;

							if (fontSchemeIndex == -1) {
								color = attrs.getColor303Of(cell1, cell2);
							}
						}
					} else {
						color = attrs.getColor303Of(cell1, cell2);
					}
				} else {
					color = attrs.getColor303Of(cell1, cell2);
				}
			}
		} else {
			color = attrs.getColor303Of(cell1, cell2);
		}
		charstyle.setForeground(color);
		charstyle.setFontSchemeAndExtra(fontSchemeIndex, fontExtra);

		int underlineSchemeIndex = -1;
		ColorScheme lineExtra = null;
		color = null;
		// Same resolution for the underline colour, using style keys -266 and -299. Under key -266
		// only indices 0 to 7 are kept, while the other paths keep 0 to 11.
		if (bItemExpression) {
			color = attrs.getColor299(cell1);
			int underlineSchemeIndex1 = attrs.getSpaceBefore(cell1);
			if (underlineSchemeIndex1 < 0
					|| underlineSchemeIndex1 >= 12) {
				underlineSchemeIndex1 = -1;
			}
			lineExtra = (underlineSchemeIndex1 >= 0) ? attrs
					.getUnderlineStyle(cell1) : null;

			underlineSchemeIndex = underlineSchemeIndex1;

			// no own underline colour: fall back to the paragraph style's settings
			if ((underlineSchemeIndex == -1) && (color == null))
			{
				int styleIndex2 = attrs.getStyleIndex(
						cell2);
				if (styleIndex2 >= 0) {
					short[] styleData2 = attrs.getData(styleIndex2);
					if (styleData2 != null) {
						if (StyleUtil.hasKey(styleData2,
								-266)) {
							underlineSchemeIndex = attrs.getAttrValue(
									styleData2, -266);
							if (underlineSchemeIndex < 0
									|| underlineSchemeIndex > 7) {
								underlineSchemeIndex = -1;
							}
							if (underlineSchemeIndex == -1) {
								color= attrs.getColor299Pair( cell1, cell2);
							}
						} else if (StyleUtil.hasKey(styleData2,
								-299)) {
							color=attrs.getColor299Pair( cell1, cell2);
						} else {
							underlineSchemeIndex = attrs
									.getSpaceBeforeInherited(cell1, cell2);

							if (underlineSchemeIndex < 0
									|| underlineSchemeIndex >= 12) {
								underlineSchemeIndex = -1;
							}
							lineExtra = (underlineSchemeIndex >= 0) ? attrs
									.getUnderlineStyleInherited(cell1, cell2)
									: null;

							if (underlineSchemeIndex == -1) {
								color=attrs.getColor299Pair( cell1, cell2);
							}
						}
					} else {
						color=attrs.getColor299Pair( cell1, cell2);
					}
				} else {
					color=attrs.getColor299Pair( cell1, cell2);
				}
			}
		} else {
			color = attrs.getColor299Pair(cell1, cell2);
		}
		charstyle.setUnderlineColor(color);
		charstyle.setLineSchemeIdxAndExtra(underlineSchemeIndex, lineExtra);
		charstyle.setUnderlineType(attrs.getAttr301Pair(cell1,cell2) );
		charstyle.setDot(attrs.getAttr279Pair(cell1,cell2));
		int strikeThrough = attrs.getAttr298Pair(
				cell1, cell2);
		if (strikeThrough == 1) {
			charstyle.setStrikeThrough((byte) 2);
			charstyle.setDoubleStrike((byte) 0);
		}
		if (strikeThrough == 2) {
			charstyle.setStrikeThrough((byte) 0);
			charstyle.setDoubleStrike((byte) 2);
		}
		if (strikeThrough == 0) {
			charstyle.setStrikeThrough((byte) 0);
			charstyle.setDoubleStrike((byte) 0);
		}

		int superScript = attrs.getAttr297Pair(
				cell1, cell2);
		if (superScript == 1) {
			charstyle.setSuperScript((byte) 2);
			charstyle.setSubScript((byte) 0);
		}
		if (superScript == 2) {
			charstyle.setSuperScript((byte) 0);
			charstyle.setSubScript((byte) 2);
		}
		if (superScript == 0) {
			charstyle.setSuperScript((byte) 0);
			charstyle.setSubScript((byte) 0);
		}

		// Each listed effect code writes all four flags here; any other code leaves them as they
		// were.
		int nibble = attrs.getNibble296Pair(
				cell1, cell2);
		if (nibble == 0) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		} else if (nibble == 1) {
			charstyle.setFontShadow((byte) 2);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		} else if (nibble == 2) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 2);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		} else if (nibble == 3) {
			charstyle.setFontShadow((byte) 2);
			charstyle.setOutline((byte) 2);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 0);
		} else if (nibble == 4) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 2);
			charstyle.setEngrave((byte) 0);
		} else if (nibble == 8) {
			charstyle.setFontShadow((byte) 0);
			charstyle.setOutline((byte) 0);
			charstyle.setEmboss((byte) 0);
			charstyle.setEngrave((byte) 2);
		}

		int smallcaps = attrs.getAttr295Pair(
				cell1, cell2);
		if (smallcaps == 1) {
			charstyle.setSmallcaps((byte) 2);
			charstyle.setAllcaps((byte) 0);
		} else if (smallcaps == 2) {
			charstyle.setSmallcaps((byte) 0);
			charstyle.setAllcaps((byte) 2);
		} else if (smallcaps == 0) {
			charstyle.setSmallcaps((byte) 0);
			charstyle.setAllcaps((byte) 0);
		}

		boolean vanish = attrs.isFlag294Pair(
				cell1, cell2);
		if (vanish) {
			charstyle.setHidden((byte) 2);
		} else {
			charstyle.setHidden((byte) 0);
		}

		float percent = attrs.getFloat290Pair(
				cell1, cell2);
		// With flag 277 set, scale is compared with cell1's spacing ratio, and a mismatch stores
		// -1.
		if (attrs.isFlag277(cell1)) {
			if (attrs.getSpacingRatio(cell1) != percent) {
				charstyle.setCharacterScale(-1);
			} else {
				charstyle.setCharacterScale(percent);
			}
		} else {
			charstyle.setCharacterScale(percent);
		}

		float offset = attrs.getSize293Pair(
				cell1,  cell2);
		int spacingUnit = attrs.getSign293Pair(
				cell1, cell2);
		charstyle.setCharacterSpacing(offset);
		charstyle.setSpacingUnit(spacingUnit);

		offset = attrs.getSize292Pair(cell1, cell2);
		spacingUnit = attrs.getSign292Pair(
				cell1, cell2);
		charstyle.setCharacterPosition(offset);
		charstyle.setPositionUnit(spacingUnit);

		offset = attrs.getFloat288Pair(cell1,cell2);
		charstyle.setKerning(offset);

		if (attrs.isFlag289Pair(cell1, cell2)) {
			charstyle.setSnapToGrid(2);
		} else {
			charstyle.setSnapToGrid(0);
		}
		return charstyle;
	}


	/**
	 * Applies atr either to the selected drawing objects or to the text. Objects are used when the
	 * document kind fails isGroupF and BorderUtil.appliesToObjects accepts the children of the
	 * selection. For text, the caret's input attributes are edited in place only when range is
	 * null, b1 is false and the document type fails isGroupF; otherwise a fresh set is built. b2
	 * and addStyleForPara are passed straight to setCharacterAttributes.
	 */
	public static void applyStyleChange(TextEditor c, long[] range,
			CharacterStyle atr, boolean b1, boolean b2, boolean addStyleForPara) {
		DocumentModel h = c.getDocument();
		CellFormat attrs = h.getEditor();

		ISolidObject[] selObjs = null;
		if(c.getController().getObjectSelection(c)!=null)
			selObjs = c.getController().getObjectSelection(c).getSelectedObjects(2);
		// selObjs is null when the controller reports no object selection, and that null goes to
		// getSelectedChildren as is.
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(selObjs);
		// apply to the selected objects instead of the text when they take the change
		boolean b=EditorHelper.isGroupF(c.getDocument().getDocType())?false:BorderUtil.appliesToObjects(c.getContainer(), objs);
		AttributeSet2 set = b?new AttributeSet2():
			(range == null && !b1&&!EditorHelper.isGroupF(h.getDocType())?
					(AttributeSet2) c.getInputAttributes()
				:new AttributeSet2());


		AttributeSet2 attrs1 = EditorHelper.applyAttributes(attrs, set, atr);
		if(b){
			c.getController().setObjectAttributes(c,ShapeObjectUtils.flattenGroupArray(objs), attrs1, 0);
		}else{
			// Position is stored in hundredths: unit 1 keeps the sign and any other unit negates
			// it. Example: position 3 with unit 1 gives 300, with unit 0 gives -300, and 2.5 with
			// unit 1 gives 250. The int cast truncates toward zero.
			if ((atr.isPositionUnitSet())||(atr.isCharacterPositionSet())) {
				int value = (int) ((atr.getPositionUnit() == 1 ? (atr
						.getCharacterPosition()) : (-atr.getCharacterPosition())) * 100);
				attrs.setDirection(attrs1, value);
			}
			// Any font-size change also writes a line height of 1.0 into the same set.
			if (atr.isFontSizeSet()) {
				attrs.setLineHeight(attrs1, 1.0f);
			}

			// Runs after the position and line-height entries are added and before the set goes to
			// the controller.
			attrs.copyParagraphStyle(attrs1, attrs1);

			c.getController().setCharacterAttributes(c, range, attrs1, b2, addStyleForPara);
		}
	}

}
