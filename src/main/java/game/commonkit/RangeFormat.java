/*
 * Converts between lists of cell ranges and their reference text. The two formatting methods walk
 * the ranges, turn zero-based bounds into one-based numbers, and write either $A$1-style text
 * (using columnLetters) or R1C1-style text, with commas between multi-cell ranges. Parsing goes
 * the other way: parseRangeText trims the field text and passes it to parseRanges. That method
 * cleans and splits the text through parseRangeList and hands each piece to CellReferenceParser,
 * adding a base row and column from the mediator hub in relative mode. Empty or unparseable input
 * yields null, and cleaning may show a warning box.
 */
package game.commonkit;

import emo.doors.CellRange;
import emo.ebeans.ERange;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import java.util.Vector;

public class RangeFormat {

    public static String formatRanges(Vector ranges, boolean r1c1) {
		return buildRangeText(ranges, r1c1, false);
	}

	public static String buildRangeText(Vector ranges,
			boolean r1c1, boolean force_single_ref) {
		StringBuffer flat = new StringBuffer();
		int row1 = 0, col1 = 0, row2 = 0, col2 = 0;
		int len = ranges.size();
		for (int i = 0; i < len; i++) {
			CellRange r = (CellRange) ranges.elementAt(i);
			// Bounds are stored zero-based, and adding one gives the numbers shown in the text, so
			// start row 0 and start column 0 become $A$1 or R1C1.
			row1 = r.getStartRow() + 1;
			col1 = r.getStartColumn() + 1;
			row2 = r.getEndRow() + 1;
			col2 = r.getEndColumn() + 1;
			// A single-cell range sets force_single_ref, and the flag stays set for the rest of
			// the loop.
			if (row1 == row2 && col1 == col2)
				force_single_ref = true;
			if (row1 == row2 && col1 == col2) {
				if (!force_single_ref) {
					continue;
				} else if (!r1c1) {
					// Single cells get no trailing comma here, unlike the multi-cell branches
					// below.
					flat.append('$').append(columnLetters(col1)).append('$')
							.append(row1);
				} else {
					flat.append('R').append(row1).append('C').append(col1);
				}
			} else if (!r1c1) {
				flat.append('$').append(columnLetters(col1)).append('$')
						.append(row1).append(':');
				flat.append('$').append(columnLetters(col2)).append('$')
						.append(row2);
				// The comma goes only between entries, never after the last one.
				if (i < len - 1) {
					flat.append(',');
				}
			} else {
				flat.append('R').append(row1).append('C').append(col1)
						.append(':');
				flat.append('R').append(row2).append('C').append(col2);
				if (i < len - 1) {
					flat.append(',');
				}
			}
		}
		return flat.toString();
	}

	// Converts a 1-based column number to letters (1 -> A, 27 -> AA).
	private static String columnLetters(int i) {
		String letters = "";
		// For 28, i becomes 27 and 27 % 26 = 1 gives B. Then 27 / 26 - 1 = 0 gives A, and -1 ends
		// the loop, so the result is AB. Zero or negative input gives an empty string.
		for (i--; i >= 0; i = i / 26 - 1) {
			letters = (char) (i % 26 + 'A') + letters;
		}
		return letters;
	}

	public static String formatCellRanges(CellRange[] ranges, boolean r1c1,
			boolean force_single_ref) {
		StringBuffer addr = new StringBuffer();
		int row1 = 0, col1 = 0, row2 = 0, col2 = 0;
		for (int i = 0; i < ranges.length; i++) {
			row1 = ranges[i].getStartRow() + 1;
			col1 = ranges[i].getStartColumn() + 1;
			// End bounds come from counts: zero-based start row 4 with 3 rows gives row1 5 and
			// row2 7.
			row2 = ranges[i].getRowCount() + row1 - 1;
			col2 = ranges[i].getColumnCount() + col1 - 1;
			// A range whose computed end row and end column are both zero or less counts as empty.
			boolean empty = row2 <= 0 && col2 <= 0;
			// Single-cell ranges write nothing and skip ahead, while empty ones write one
			// reference before skipping.
			if (empty || (row1 == row2 && col1 == col2)) {
				if (empty) {
					if (!r1c1) {
						addr.append('$').append(columnLetters(row1)).append('$')
								.append(col1);
					} else {
						addr.append('R').append(row1).append('C').append(col1);
					}
				}
				continue;
			} else if (!r1c1) {
				String s1 = columnLetters(col1);
				// Zero or negative column numbers give an empty string from columnLetters, so that
				// part is left out.
				if (s1.length() > 0) {
					addr.append('$').append(s1).append('$').append(row1);
				}
				String s2 = columnLetters(col2);
				if (s2.length() > 0) {
					addr.append(':').append('$').append(s2).append('$')
							.append(row2);
				}

				if (i < ranges.length - 1) {
					addr.append(',');
				}
			} else {
				addr.append('R').append(col1).append('C').append(row1)
						.append(':');
				addr.append('R').append(col2).append('C').append(row2);
				if (i < ranges.length - 1) {
					addr.append(',');
				}
			}
		}
		return addr.toString();
	}

	public static CellRange[] parseRangeText(SpreadsheetView sheet,
			ERange input) {
		String text = input.getText();
		text = text.trim();
		// The relative-mode setting decides whether parseRanges fetches a base row and column.
		return parseRanges(sheet, text, sheet.getDocument().getSettings().isRelativeMode());
	}

	public static CellRange[] parseRanges(SpreadsheetView sheet, String text,
			boolean wps_helper) {
		// Empty text returns null here, before sanitizeRangeInput reads its first character.
		if (text.length() == 0) {
			return null;
		}
		Vector ranges = parseRangeList(text);
		CellRange[] addrs = new CellRange[ranges.size()];
		int base_row = 0, base_col = 0;
		// Without relative mode both bases stay zero for every piece.
		if (wps_helper) {
			ObjectMediatorHub appWrapper = sheet.getDocument().getApp().getMediatorHub();
			base_row = (Integer) appWrapper.invoke(15,
					appWrapper.invoke(10, null));
			base_col = (Integer) appWrapper.invoke(14,
					appWrapper.invoke(8, null));
		}
		boolean invalid = false;
		for (int i = 0; i < addrs.length; i++) {
			Object range_text = ranges.elementAt(i);
			CellRange cell = CellReferenceParser
					.parseAtRangeDefault(range_text.toString().trim(),
							sheet.getActiveSheet(), base_col, base_row);
			// A piece that fails to parse leaves its slot empty and marks the result invalid, so
			// one bad piece makes the whole call return null.
			if (cell == null) {
				invalid = true;
				continue;
			}
			addrs[i] = new CellRange();
			addrs[i].setStartRow(cell.startRow);
			addrs[i].setStartColumn(cell.startColumn);
			addrs[i].setEndRow(cell.endRow);
			addrs[i].setEndColumn(cell.endColumn);
		}
		return invalid ? null : addrs;
	}

	private static String replaceOperators(String input) {
		boolean shouldContin = input.indexOf('+') >= 0
				|| input.indexOf('-') >= 0;
		int idx = 0;
		String str = "";
		// The loop runs until neither '+' nor '-' remains, turning each into a comma, so A1+B2
		// becomes A1,B2.
		while (shouldContin) {
			if (input.indexOf('+') >= 0) {
				idx = input.indexOf('+');
				str = input.substring(0, idx) + "," + input.substring(idx + 1);
			}
			if (input.indexOf('-') >= 0) {
				idx = input.indexOf('-');
				str = input.substring(0, idx) + "," + input.substring(idx + 1);
			}
			input = str;
			shouldContin = input.indexOf('+') >= 0 || input.indexOf('-') >= 0;
		}
		return input;
	}

	private static Vector splitByComma(String input) {
		Vector vct = new Vector();
		int idx = 0;
		boolean shouldContin = input.indexOf(',') >= 0;
		// Text with no comma gives a one-element vector, and A1,,B2 gives A1, an empty piece and
		// B2.
		while (shouldContin) {
			idx = input.indexOf(',');
			vct.add(input.substring(0, idx));
			input = input.substring(idx + 1);
			shouldContin = input.indexOf(',') >= 0;
		}
		vct.add(input);
		return vct;
	}

	private static Vector parseRangeList(String input) {
		Vector result = new Vector();
		// Sanitizing runs first so that a leading '+' or '-' is rejected before those signs become
		// separators.
		input = sanitizeRangeInput(input);
		input = replaceOperators(input);
		return splitByComma(input);
	}

	private static String sanitizeRangeInput(String input) {
		String rtn = input;
		// A leading '+' or '-', or any '=' after an optional leading one, shows the warning and
		// empties the text.
		if (rtn.charAt(0) == '+' || rtn.charAt(0) == '-') {
			showInvalidWarning();
			rtn = "";
		} else {
			if (rtn.charAt(0) == '=') {
				// A single leading '=' is stripped, so =A1:B2 becomes A1:B2.
				rtn = new String(rtn.substring(1).trim());
			}
			if (rtn.indexOf('=') >= 0) {
				showInvalidWarning();
				rtn = "";
			}
		}
		return rtn;
	}

	private static void showInvalidWarning() {
		MessageBox.show("w10071");
	}

}
