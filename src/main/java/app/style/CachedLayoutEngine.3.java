package app.style;

import app.doc.model.DocumentModel;
import app.format2.CellStyle;
import java.awt.Color;
import java.util.Vector;

/**
 * Static lookups keyed by one integer table-style number. The three tables must stay in step.
 * Styles 35-41 and 84-90 share one seven-colour sequence in pickCellStyle, and 84-90 reuse it as
 * line colours in applyStyle. getStyleFlags2 gives exactly those fourteen styles white bold text.
 */
public class CachedLayoutEngine {

	/** Computes the style code for a table style; returns Integer.MIN_VALUE for unknown styles. */
	public static int pickCellStyle(DocumentModel model, int style) {
		// Every known style passes 1 and a white second colour. Only the first colour differs, so
		// most styles produce identical calls.
		return switch (style) {
		// Style 6 is the only style below 14 with a code. Styles 0-5 and 7-13 fall to the default.
		case 6 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 14 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 15 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 16 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 17 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 18 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 19 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 20 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 21 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 22 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 23 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 24 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 25 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 26 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 27 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 28 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 29 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 30 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 31 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 32 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 33 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 34 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		// From 35 through 41 the first colour runs black, (91, 155, 213), (237, 125, 49), (165,
		// 165, 165), (255, 192, 0), (68, 114, 196), (112, 173, 71). The same order repeats for
		// 84-90, and applyStyle uses it as lineColor there.
		case 35 -> computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
		case 36 -> computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
		case 37 -> computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
		case 38 -> computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
		case 39 -> computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
		case 40 -> computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
		case 41 -> computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
		case 42 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 43 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 44 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 45 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 46 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 47 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 48 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 49 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 50 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 51 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 52 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 53 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 54 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 55 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 56 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 57 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 58 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 59 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 60 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 61 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 62 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 63 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 64 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 65 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 66 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 67 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 68 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 69 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 70 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 71 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 72 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 73 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 74 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 75 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 76 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 77 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 78 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 79 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 80 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 81 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 82 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 83 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 84 -> computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
		case 85 -> computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
		case 86 -> computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
		case 87 -> computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
		case 88 -> computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
		case 89 -> computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
		case 90 -> computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
		case 91 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 92 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 93 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 94 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 95 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 96 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 97 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 98 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 99 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 100 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 101 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 102 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 103 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		case 104 -> computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
		// Integer.MIN_VALUE is an ordinary int, so callers have to compare against it before
		// treating the result as a code.
		default -> Integer.MIN_VALUE;
		};
	}

	/** Returns a vector holding two flags and a text colour for the given table style. */
	public static Vector getStyleFlags2(int style) {
		// Any style not matched below, such as 0, 1, negatives or anything above 104, yields not
		// bold, not italic and black.
		boolean bold = false;
		boolean italic = false;

		Color color = new Color(0, 0, 0);
		// No case sets both flags, so at most one of bold and italic comes back true.
		switch (style) {
		case 2:
			bold = true; break;
		case 3:
			bold = true; break;
		case 4:
			bold = true; break;
		case 5:
			bold = true; break;
		case 6:
			// Style 6 is the only italic style below 21. This matches pickCellStyle, where 6 is
			// also the only known style below 14.
			italic = true; break;
		case 7:
			bold = true; break;
		case 8:
			bold = true; break;
		case 9:
			bold = true; break;
		case 10:
			bold = true; break;
		case 11:
			bold = true; break;
		case 12:
			bold = true; break;
		case 13:
			bold = true; break;
		case 14:
			bold = true; break;
		case 15:
			bold = true; break;
		case 16:
			bold = true; break;
		case 17:
			bold = true; break;
		case 18:
			bold = true; break;
		case 19:
			bold = true; break;
		case 20:
			bold = true; break;
		case 21:
			italic = true; break;
		case 22:
			italic = true; break;
		case 23:
			italic = true; break;
		case 24:
			italic = true; break;
		case 25:
			italic = true; break;
		case 26:
			italic = true; break;
		case 27:
			italic = true; break;
		case 28:
			bold = true; break;
		case 29:
			bold = true; break;
		case 30:
			bold = true; break;
		case 31:
			bold = true; break;
		case 32:
			bold = true; break;
		case 33:
			bold = true; break;
		case 34:
			bold = true; break;
		case 35:
			bold = true;
			// Styles 35-41 and 84-90 get white text. These are the styles for which pickCellStyle
			// passes a non-white first colour.
			color = new Color(255, 255, 255);
			break;
		case 36:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 37:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 38:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 39:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 40:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 41:
			bold = true;
			color = new Color(255, 255, 255);
			break;
		case 42:
			bold = true;
			// Styles 42-48 and 91-97 are bold, and 49-55 and 98-104 are italic. All four groups
			// use the same seven text colours in the same order, and the position within the group
			// picks the colour. For example, 44, 51, 93 and 100 all get (196, 89, 17).
			color = new Color(0, 0, 0);
			break;
		case 43:
			bold = true;
			color = new Color(46, 116, 181);
			break;
		case 44:
			bold = true;
			color = new Color(196, 89, 17);
			break;
		case 45:
			bold = true;
			color = new Color(123, 123, 123);
			break;
		case 46:
			bold = true;
			color = new Color(191, 143, 0);
			break;
		case 47:
			bold = true;
			color = new Color(47, 84, 150);
			break;
		case 48:
			bold = true;
			color = new Color(83, 129, 53);
			break;
		case 49:
			italic = true;
			color = new Color(0, 0, 0);
			break;
		case 50:
			italic = true;
			color = new Color(46, 116, 181);
			break;
		case 51:
			italic = true;
			color = new Color(196, 89, 17);
			break;
		case 52:
			italic = true;
			color = new Color(123, 123, 123);
			break;
		case 53:
			italic = true;
			color = new Color(191, 143, 0);
			break;
		case 54:
			italic = true;
			color = new Color(47, 84, 150);
			break;
		case 55:
			italic = true;
			color = new Color(83, 129, 53);
			break;
		case 56:
			bold = true; break;
		case 57:
			bold = true; break;
		case 58:
			bold = true; break;
		case 59:
			bold = true; break;
		case 60:
			bold = true; break;
		case 61:
			bold = true; break;
		case 62:
			bold = true; break;
		case 63:
			bold = true; break;
		case 64:
			bold = true; break;
		case 65:
			bold = true; break;
		case 66:
			bold = true; break;
		case 67:
			bold = true; break;
		case 68:
			bold = true; break;
		case 69:
			bold = true; break;
		case 70:
			bold = true; break;
		case 71:
			bold = true; break;
		case 72:
			bold = true; break;
		case 73:
			bold = true; break;
		case 74:
			bold = true; break;
		case 75:
			bold = true; break;
		case 76:
			bold = true; break;
		case 77:
			bold = true; break;
		case 78:
			bold = true; break;
		case 79:
			bold = true; break;
		case 80:
			bold = true; break;
		case 81:
			bold = true; break;
		case 82:
			bold = true; break;
		case 83:
			bold = true; break;
		case 84:
			// Here the colour is assigned before the flag, unlike 35-41. The order makes no
			// difference to the result.
			color = new Color(255, 255, 255);
			bold = true; break;
		case 85:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 86:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 87:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 88:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 89:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 90:
			color = new Color(255, 255, 255);
			bold = true; break;
		case 91:
			bold = true;
			color = new Color(0, 0, 0);
			break;
		case 92:
			bold = true;
			color = new Color(46, 116, 181);
			break;
		case 93:
			bold = true;
			color = new Color(196, 89, 17);
			break;
		case 94:
			bold = true;
			color = new Color(123, 123, 123);
			break;
		case 95:
			bold = true;
			color = new Color(191, 143, 0);
			break;
		case 96:
			bold = true;
			color = new Color(47, 84, 150);
			break;
		case 97:
			bold = true;
			color = new Color(83, 129, 53);
			break;
		case 98:
			italic = true;
			color = new Color(0, 0, 0);
			break;
		case 99:
			italic = true;
			color = new Color(46, 116, 181);
			break;
		case 100:
			italic = true;
			color = new Color(196, 89, 17);
			break;
		case 101:
			italic = true;
			color = new Color(123, 123, 123);
			break;
		case 102:
			italic = true;
			color = new Color(191, 143, 0);
			break;
		case 103:
			italic = true;
			color = new Color(47, 84, 150);
			break;
		case 104:
			italic = true;
			color = new Color(83, 129, 53);
			break;
		}

		// Callers read the raw Vector by position: index 0 is bold, 1 is italic and 2 is the
		// Color. Changing the order or adding an element in between breaks every reader. A new
		// Vector is built on each call.
		Vector v = new Vector();
		v.add(Boolean.valueOf(bold));
		v.add(Boolean.valueOf(italic));
		v.add(color);
		return v;
	}

	/** Applies the line settings of a table style to a cell of the given row; null if the style sets none. */
	public static CellStyle applyStyle(int style, CellStyle cs, int rowIndex) {
		// Java's % keeps the sign of the left operand, so a negative odd rowIndex gives -1 and
		// takes the else branch, like an even row. Row 0 counts as even.
		if (rowIndex % 2 == 1) {
			switch (style) {
			case 84:
				// Only odd rows set lineType to -2. Even rows leave lineType as the caller's
				// CellStyle already had it, so the result for 84-90 depends on the object passed
				// in.
				cs.lineType = -2;
				cs.lineStyle = 0;
				// Styles 84-90 draw lines 1.5 wide on both row parities. Only lineType differs
				// between odd and even rows.
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(0, 0, 0);
				// The passed CellStyle is changed in place and that same object is returned. Any
				// other holder of cs sees the new line settings too.
				return cs;
			case 85:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(91, 155, 213);
				return cs;
			case 86:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(237, 125, 49);
				return cs;
			case 87:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(165, 165, 165);
				return cs;
			case 88:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(255, 192, 0);
				return cs;
			case 89:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(68, 114, 196);
				return cs;
			case 90:
				cs.lineType = -2;
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(112, 173, 71);
				return cs;
			// Styles 98-104 behave the same on both row parities. Only lineStyle is set, and
			// lineType, lineWidth and lineColor stay as they were.
			case 98:
				cs.lineStyle = -2;
				return cs;
			case 99:
				cs.lineStyle = -2;
				return cs;
			case 100:
				cs.lineStyle = -2;
				return cs;
			case 101:
				cs.lineStyle = -2;
				return cs;
			case 102:
				cs.lineStyle = -2;
				return cs;
			case 103:
				cs.lineStyle = -2;
				return cs;
			case 104:
				cs.lineStyle = -2;
				return cs;
			}

		} else {
			switch (style) {
			case 84:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(0, 0, 0);
				return cs;
			case 85:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(91, 155, 213);
				return cs;
			case 86:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(237, 125, 49);
				return cs;
			case 87:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(165, 165, 165);
				return cs;
			case 88:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(255, 192, 0);
				return cs;
			case 89:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(68, 114, 196);
				return cs;
			case 90:
				cs.lineStyle = 0;
				cs.lineWidth = (float) 1.5;
				cs.lineColor = new Color(112, 173, 71);
				return cs;
			case 98:
				cs.lineStyle = -2;
				return cs;
			case 99:
				cs.lineStyle = -2;
				return cs;
			case 100:
				cs.lineStyle = -2;
				return cs;
			case 101:
				cs.lineStyle = -2;
				return cs;
			case 102:
				cs.lineStyle = -2;
				return cs;
			case 103:
				cs.lineStyle = -2;
				return cs;
			case 104:
				cs.lineStyle = -2;
				return cs;
			}

		}

		// Null is returned for every style except 84-90 and 98-104, and cs is then left untouched.
		// A caller that stores the return value in place of its CellStyle would lose it. A null cs
		// fails only for the matched styles.
		return null;

	}

}
