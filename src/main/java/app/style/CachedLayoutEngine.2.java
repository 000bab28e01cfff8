package app.style;

import app.doc.model.DocumentModel;
import app.format2.CellStyle;
import java.awt.Color;
import java.util.Vector;

/**
 * Static lookup tables keyed by an integer table-style tag, spread over three switches:
 * resolveStyle2 for a style code, getFormatFlags for text formatting and applyCellStyle for
 * borders. One tag's settings live in all three, so renumbering or adding a tag means editing each
 * of them.
 */
public class CachedLayoutEngine {

	// Style code for the given table style; Integer.MIN_VALUE when the style has none.
	public static int resolveStyle2(DocumentModel model, int tag){ int s = Integer.MIN_VALUE;
		// Only the first Color argument ever varies; the second is always white. Tags 35..41 and
		// 84..90 pass a first colour picked by position in their run from (0,0,0), (91,155,213),
		// (237,125,49), (165,165,165), (255,192,0), (68,114,196), (112,173,71). For example, tag
		// 86 passes (237,125,49). Every other listed tag passes white twice.
		switch (tag) {
			// Tag 6 is the only tag below 14 with a case here. Tags 1..5, 7..13, 28..34, 56..62
			// and 91..97 get no code even though getFormatFlags gives most of them bold text.
			case 6:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 14:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 15:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 16:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 17:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 18:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 19:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 20:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 21:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 22:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 23:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 24:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 25:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 26:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 27:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 35:
				s = computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
				break;
			case 36:
				s = computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
				break;
			case 37:
				s = computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
				break;
			case 38:
				s = computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
				break;
			case 39:
				s = computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
				break;
			case 40:
				s = computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
				break;
			case 41:
				s = computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
				break;
			case 42:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 43:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 44:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 45:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 46:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 47:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 48:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 49:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 50:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 51:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 52:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 53:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 54:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 55:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 63:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 64:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 65:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 66:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 67:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 68:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 69:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 70:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 71:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 72:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 73:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 74:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 75:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 76:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 77:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 78:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 79:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 80:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 81:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 82:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 83:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 84:
				s = computeStyleCode(model, 1, new Color(0, 0, 0), new Color(255, 255, 255));
				break;
			case 85:
				s = computeStyleCode(model, 1, new Color(91, 155, 213), new Color(255, 255, 255));
				break;
			case 86:
				s = computeStyleCode(model, 1, new Color(237, 125, 49), new Color(255, 255, 255));
				break;
			case 87:
				s = computeStyleCode(model, 1, new Color(165, 165, 165), new Color(255, 255, 255));
				break;
			case 88:
				s = computeStyleCode(model, 1, new Color(255, 192, 0), new Color(255, 255, 255));
				break;
			case 89:
				s = computeStyleCode(model, 1, new Color(68, 114, 196), new Color(255, 255, 255));
				break;
			case 90:
				s = computeStyleCode(model, 1, new Color(112, 173, 71), new Color(255, 255, 255));
				break;
			case 98:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 99:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 100:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 101:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 102:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 103:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
			case 104:
				s = computeStyleCode(model, 1, new Color(255, 255, 255), new Color(255, 255, 255));
				break;
		}
		// The code is recomputed on every call with new Color objects; this method keeps no state
		// of its own between calls.
		return s;
	}

	// Returns [bold, italic, text colour] for the given table style.
	public static Vector getFormatFlags(int tag) {
		// Unlisted tags, including 1 and anything outside 2..104, fall through with these
		// defaults: not bold, not italic, black text. No tag sets both flags. Tags 6 and 98..104
		// are the only italic ones, and every other tag from 2 to 97 is bold.
		boolean bold = false;
		boolean italic = false;
		Color color = new Color(0, 0, 0);
		// Tags come in runs of seven that share a colour cycle by position. Text colour for
		// 42..48, 49..55, 91..97 and 98..104 steps through (0,0,0), (46,116,181), (196,89,17),
		// (123,123,123), (191,143,0), (47,84,150), (83,129,53). For example, tag 100 is third in
		// its run, so it gets italic text in (196,89,17).
		switch (tag) {
			case 2:
				bold = true;
				break;
			case 3:
				bold = true;
				break;
			case 4:
				bold = true;
				break;
			case 5:
				bold = true;
				break;
			case 6:
				italic = true;
				break;
			case 7:
				bold = true;
				break;
			case 8:
				bold = true;
				break;
			case 9:
				bold = true;
				break;
			case 10:
				bold = true;
				break;
			case 11:
				bold = true;
				break;
			case 12:
				bold = true;
				break;
			case 13:
				bold = true;
				break;
			case 14:
				bold = true;
				break;
			case 15:
				bold = true;
				break;
			case 16:
				bold = true;
				break;
			case 17:
				bold = true;
				break;
			case 18:
				bold = true;
				break;
			case 19:
				bold = true;
				break;
			case 20:
				bold = true;
				break;
			case 21:
				bold = true;
				break;
			case 22:
				bold = true;
				break;
			case 23:
				bold = true;
				break;
			case 24:
				bold = true;
				break;
			case 25:
				bold = true;
				break;
			case 26:
				bold = true;
				break;
			case 27:
				bold = true;
				break;
			case 28:
				bold = true;
				break;
			case 29:
				bold = true;
				break;
			case 30:
				bold = true;
				break;
			case 31:
				bold = true;
				break;
			case 32:
				bold = true;
				break;
			case 33:
				bold = true;
				break;
			case 34:
				bold = true;
				break;
			// White text is given to exactly 35..41 and 84..90. These are the same tags for which
			// resolveStyle2 passes a non-white first colour, so change both together.
			case 35:
				bold = true;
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
				bold = true;
				color = new Color(0, 0, 0);
				break;
			case 50:
				bold = true;
				color = new Color(46, 116, 181);
				break;
			case 51:
				bold = true;
				color = new Color(196, 89, 17);
				break;
			case 52:
				bold = true;
				color = new Color(123, 123, 123);
				break;
			case 53:
				bold = true;
				color = new Color(191, 143, 0);
				break;
			case 54:
				bold = true;
				color = new Color(47, 84, 150);
				break;
			case 55:
				bold = true;
				color = new Color(83, 129, 53);
				break;
			case 56:
				bold = true;
				break;
			case 57:
				bold = true;
				break;
			case 58:
				bold = true;
				break;
			case 59:
				bold = true;
				break;
			case 60:
				bold = true;
				break;
			case 61:
				bold = true;
				break;
			case 62:
				bold = true;
				break;
			case 63:
				bold = true;
				break;
			case 64:
				bold = true;
				break;
			case 65:
				bold = true;
				break;
			case 66:
				bold = true;
				break;
			case 67:
				bold = true;
				break;
			case 68:
				bold = true;
				break;
			case 69:
				bold = true;
				break;
			case 70:
				bold = true;
				break;
			case 71:
				bold = true;
				break;
			case 72:
				bold = true;
				break;
			case 73:
				bold = true;
				break;
			case 74:
				bold = true;
				break;
			case 75:
				bold = true;
				break;
			case 76:
				bold = true;
				break;
			case 77:
				bold = true;
				break;
			case 78:
				bold = true;
				break;
			case 79:
				bold = true;
				break;
			case 80:
				bold = true;
				break;
			case 81:
				bold = true;
				break;
			case 82:
				bold = true;
				break;
			case 83:
				bold = true;
				break;
			case 84:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 85:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 86:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 87:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 88:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 89:
				color = new Color(255, 255, 255);
				bold = true;
				break;
			case 90:
				color = new Color(255, 255, 255);
				bold = true;
				break;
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
		// The result is a raw Vector of exactly three elements in fixed order: index 0 is a
		// Boolean for bold, index 1 a Boolean for italic and index 2 the text Color. Callers read
		// by position and cast, so reordering or adding elements breaks every reader.
		Vector v = new Vector<>();
		v.add(Boolean.valueOf(bold));
		v.add(Boolean.valueOf(italic));
		v.add(color);
		return v;
	}

	// Applies the border settings of the given table style to the cell style.
	public static CellStyle applyCellStyle(int tag, CellStyle s) {
		// Mutates the given CellStyle in place and returns that same object. Only the border
		// fields named in a case are written. All other fields, and every field for an unlisted
		// tag, keep whatever the caller had, so a CellStyle reused across tags carries earlier
		// borders over. A null style throws NullPointerException for a listed tag and is returned
		// as null otherwise.
		switch (tag) {
			// Tags 4 and 6 set only the fourth border: style 0, width 0.5, grey (127,127,127).
			case 4:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(127, 127, 127);
				break;
			case 6:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(127, 127, 127);
				break;
			case 21:
				// Tags 21..27 and 49..55 set only the first three border styles to -2. Their
				// widths, colours and the fourth border keep the caller's values.
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 22:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 23:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 24:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 25:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 26:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			case 27:
				s.thirdBorderStyle = -2;
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				break;
			// Tags 35..41 set the first three borders to style 0, width 0.5, white. Their fourth
			// border is left as the caller had it, whereas 84..90 set only the fourth border that
			// way.
			case 35:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 36:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 37:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 38:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 39:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 40:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 41:
				s.firstBorderStyle = 0;
				s.firstBorderWidth = 0.5F;
				s.firstBorderColor = new Color(255, 255, 255);
				s.secondBorderStyle = 0;
				s.secondBorderWidth = 0.5F;
				s.secondBorderColor = new Color(255, 255, 255);
				s.thirdBorderStyle = 0;
				s.thirdBorderWidth = 0.5F;
				s.thirdBorderColor = new Color(255, 255, 255);
				break;
			case 49:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 50:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 51:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 52:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 53:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 54:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 55:
				s.firstBorderStyle = -2;
				s.secondBorderStyle = -2;
				s.thirdBorderStyle = -2;
				break;
			case 84:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 85:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 86:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 87:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 88:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 89:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			case 90:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 255, 255);
				break;
			// For 98..104 the fourth border colour follows the same seven-step cycle that
			// resolveStyle2 passes for 35..41 and 84..90. Tag 100 gets (237,125,49) here, while
			// its text colour from getFormatFlags is (196,89,17).
			case 98:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(0, 0, 0);
				break;
			case 99:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(91, 155, 213);
				break;
			case 100:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(237, 125, 49);
				break;
			case 101:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(165, 165, 165);
				break;
			case 102:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(255, 192, 0);
				break;
			case 103:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(68, 114, 196);
				break;
			case 104:
				s.fourthBorderStyle = 0;
				s.fourthBorderWidth = 0.5F;
				s.fourthBorderColor = new Color(112, 173, 71);
				break;
		}
		return s;
	}

}
