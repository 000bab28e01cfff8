package app.filter.docx.drawing;

import emo.interfaces.graphics.ISolidObject;

import app.numfmt.NumberParser;
import app.edit.DocumentModel;
import app.sydarex.DocxImporter;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.filter.reader.ShapeAttributeReader;
import app.graphics.model.color.UnitScale;
import app.shape.base.data.ShapeGeometry;
import app.shape.control.ShapeController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

public class ShapeContext {
	private int containerType;
	private ShapeAttributeReader converter;
	private Vector keys;
	private Vector pendingTexts;
	private ArrayList pendingShapes;
	private DocumentModel document;
	private DocxImporter importer;
	private int startId;
	private StringBuffer textBuffer;
	private int kind;
	private float[][] figurePrimitives;
	private ShapeGeometry geometry;
	private ShapeController shapeController;

	private String leadingText(String v) {
		String ret = v;
		int pos = 0;
		for (int i = 0, length = v.length(); i < length; i++) {
			char ch = v.charAt(i);
			if (ch >= '0' && ch <= '9') {
				pos = i;
				break;
			} else {
				pos++;
			}
		}
		// Returns the prefix before the first digit: "abc12" gives "abc", "12" gives "", and a
		// string without digits is returned whole.
		ret = v.substring(0, pos);
		return ret;
	}

	private Color parseColor2(String color) {
		Color oriColor = new Color(0, 0, 0);
		int c = NumberParser.parseInt(color, 0);

		int r;
		int g;
		int b;
		// The low byte is red and the third byte blue: 0x0000FF gives pure red and 0xFF0000 pure
		// blue.
		r = (c & 0xFF);
		g = (c & 0xFF00) >> 8;
		b = (c & 0xFF0000) >> 16;

		// Negative values also take this branch and keep only their low three bytes.
		if (c <= 0xFFFFFF)
			oriColor = new Color(r, g, b);
		else {
			// values above 0xFFFFFF may refer to an entry of the preset palette
			int a = (((-c) & 0xFF000000) >> 24);
			if (a == 0x7F) {
				// Palette indices 0 to 0x18 are accepted; anything larger falls back to entry 0,
				// and other high-byte values stay black.
				if (r >= 0 && r <= 0x18)
					oriColor = UnitScale.PALETTE[r];
				else
					oriColor = UnitScale.PALETTE[0];
			}
		}
		return oriColor;
	}

	private void addNamedItem(String name, String content) {
		// keys and pendingTexts are created together and appended together, so equal positions
		// pair a name with its text.
		if ((containerType > 2 || containerType != 28) && content != null && content.length() > 0) {
			if (pendingTexts == null) {
				pendingTexts = new Vector();
				keys = new Vector();
			}
			pendingTexts.add(content);
			keys.add(name);
		}
		// pendingShapes is created even when nothing is added, but a null name is never stored.
		if (pendingShapes == null) {
			pendingShapes = new ArrayList();
		}
		if (name != null) {
			pendingShapes.add(name);
		}

	}

	private byte[] parseArrowStyle(String arrow, String direction) {

		// Returns {type, variant}. An unmatched or null arrow yields {0, 0}, which is also the
		// code for presetTransitions[2] with "vertical". An unmatched direction leaves the variant
		// at 0.
		byte[] styles = new byte[2];
		if (OfficeConstants.presetTransitions[0].equalsIgnoreCase(arrow)) {
			styles[0] = 2;
		} else if (OfficeConstants.presetTransitions[1].equalsIgnoreCase(arrow)) {
			styles[0] = 3;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 5;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 6;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 7;
		} else if (OfficeConstants.presetTransitions[2].equalsIgnoreCase(arrow)) {
			styles[0] = 0;
			if ("vertical".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[3].equalsIgnoreCase(arrow)) {
			styles[0] = 4;
			if ("out".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[4].equalsIgnoreCase(arrow)) {
			styles[0] = 10;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[5].equalsIgnoreCase(arrow)) {
			styles[0] = 5;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[6].equalsIgnoreCase(arrow)) {
			styles[0] = 17;
		} else if (OfficeConstants.presetTransitions[7].equalsIgnoreCase(arrow)) {
			styles[0] = 12;
		} else if (OfficeConstants.presetTransitions[8].equalsIgnoreCase(arrow)) {
			styles[0] = 11;
			if ("up".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[9].equalsIgnoreCase(arrow)) {
			styles[0] = 15;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[10].equalsIgnoreCase(arrow)) {
			styles[0] = 44;
		} else if (OfficeConstants.presetTransitions[11].equalsIgnoreCase(arrow)) {
			styles[0] = 31;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[12].equalsIgnoreCase(arrow)) {
			styles[0] = 33;
			if ("horizontal".equalsIgnoreCase(direction))
				styles[1] = 0;
			else
				styles[1] = 1;
		} else if (OfficeConstants.presetTransitions[13].equalsIgnoreCase(arrow)) {
			styles[0] = 27;
			if ("across".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("down".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 4;
		} else if (OfficeConstants.presetTransitions[14].equalsIgnoreCase(arrow)) {
			styles[0] = 6;
			if ("leftDown".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("leftUp".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("rightDown".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("rightUp".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[15].equalsIgnoreCase(arrow)) {
			styles[0] = 24;
		} else if (OfficeConstants.presetTransitions[16].equalsIgnoreCase(arrow)) {
			styles[0] = 1;
			if ("down".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("left".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("right".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("up".equalsIgnoreCase(direction))
				styles[1] = 3;
		} else if (OfficeConstants.presetTransitions[17].equalsIgnoreCase(arrow)) {
			styles[0] = 29;
			if ("in".equalsIgnoreCase(direction))
				styles[1] = 0;
			else if ("center".equalsIgnoreCase(direction))
				styles[1] = 1;
			else if ("inSlightly".equalsIgnoreCase(direction))
				styles[1] = 2;
			else if ("out".equalsIgnoreCase(direction))
				styles[1] = 3;
			else if ("bottom".equalsIgnoreCase(direction))
				styles[1] = 4;
			else if ("outSlightly".equalsIgnoreCase(direction))
				styles[1] = 5;
		} else if (OfficeConstants.presetTransitions[18].equalsIgnoreCase(arrow)) {
			styles[0] = 16;
		}

		return styles;
	}

	public int parseSuffixInt(String content) {
		int ret = 0;
		// Example: "x12,34" has its first run "12" ending at index 3, so "34" after the separator
		// gives 34. In "0,5" the zero cannot start a run, the run is "5" ending at the string's
		// end, and the result is 0.
		int commaIndex = scanNumber(content, 0, true, false);
		if (content != null && commaIndex < content.length()) {
			ret = scanNumber(content.substring(commaIndex + 1), 0, false,
					true);
		}
		return ret;
	}

	// Finds the first run of digits; returns its end index when commafirst is set, else its value.
	public int scanNumber(String s, int params, boolean commafirst,
			boolean comma) {
		if (s == null)
			return params;
		int length = s.length();

		if (length == 0)
			return params;
		int i = 0;
		for (i = 0; i < length; i++) {
			char ch = s.charAt(i);
			if (comma) {
				if (ch >= '0' && ch <= '9')
					break;
			} else {
				// When comma is false, a '0' cannot start a run, so leading zeros are skipped: in
				// "007" the run starts at '7'.
				if (ch > '0' && ch <= '9')
					break;
			}
		}
		int start = i;

		for (; i < length; i++) {
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				continue;
			else
				break;
		}

		// No digits at all returns params unchanged, which is 0 from parseSuffixInt.
		if (i == start) {
			return params;
		}
		int ret = NumberParser.parseInt(s.substring(start, i), -1);
		// The returned index is exclusive, one past the last digit of the run.
		if (!commafirst)
			return ret;
		return i;
	}

	private Color lookupColor(String index, Color rightColor) {
		if (index == null)
			return rightColor;
		Color color = ColorParser.parseColor(index);
		// Falls back to rightColor both for a null index and when the string cannot be parsed.
		return color == null ? rightColor : color;
	}

	private int parseSuffixIndex(String index, String result) {

		// A non-empty result overrides index.
		if (result != null && result.length() > 0) {
			index = result;
		}
		if (index == null)
			return -1;
		// Markers are tried in the order "_s", "_m", "_i", so "_s" wins even if another marker
		// appears earlier. Example: "a_m3_s12" gives 12.
		int v = index.indexOf("_s");
		if (v == -1) {
			v = index.indexOf("_m");
		}
		if (v == -1) {
			v = index.indexOf("_i");
		}
		if (v != -1) {
			return NumberParser.parseInt(index.substring(v + 2), -1);
		} else
			return -1;
	}

	private void applyAttributes(ISolidObject shape) {
		if (shape == null)
			return;
		int id = converter.getFillAttId();
		// Every attribute id is copied only when the fill id is positive; otherwise the shape
		// keeps its current attributes.
		if (id > 0) {
			shape.setFillAttLib(id);
			shape.setLineAttLib(converter.getLineAttId());
			shape.setLineOtherLib(converter.getReflectAttId());
			shape.setShadowAttLib(converter.getShadowAttId());
			shape.setThreeDAttLib(converter.getThreeDAttId());
			shape.setTextAttLib(converter.getTextAttId());
			shape.setShareAttLib(converter.getShareAttId());
		}
	}

}
