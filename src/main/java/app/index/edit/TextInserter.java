/*
 * Builds index text for a field from pairs of entries and headings and inserts it into the
 * document model at a given position. insertFormatted runs appendEntries twice over the same
 * parts: the first pass inserts plain text and flushes layout, and the second rebuilds the text
 * while page numbers are read from that layout, recording offsets for heading and level codes and
 * for bold or italic values. The first text is then removed and replaced, finishLayout and
 * applyObjects apply attributes at the recorded offsets, and reset clears the state. buffer,
 * offset and the two pending vectors are shared by every helper and hold meaning only within one
 * insertFormatted call.
 */
package app.index.edit;

import app.attrs.AttributeSet2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.fields.FieldCodeUtil;
import app.fields.CharInfo;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.ui.shape.ShapeElement;
import app.ui.shape.ShapeStore;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.util.Vector;

public class TextInserter {

	/**
	 * Keeps the model used by every insert until release clears it.
	 */
	public TextInserter(DocumentModel doc) {
		document = doc;
	}

	/**
	 * parts holds pairs, with a CharInfo entry at each even index and its heading string at the
	 * next odd index, in output order. offset starts at pos and always points just past the text
	 * built so far.
	 */
	public void insertFormatted(long pos, CharInfo charInfo, Vector parts, AttributeSet2 style) {
		offset = pos;
		buffer = "";

		long start = offset;

		appendEntries(charInfo, parts, style, false);
		// The first-pass length is kept in inserted so exactly this text can be removed after the
		// second pass.
		document.insertString(start, buffer, style);
		// Layout is flushed here so the page numbers that formatValue reads in the second pass
		// reflect the inserted text.
		flushStream();

		// replace the first insertion with a second one that records codes and objects
		String inserted = buffer;
		buffer = "";
		offset = start;

		// With deferApplications true, each recorded offset is an absolute document position,
		// because offset was reset to start.
		appendEntries(charInfo, parts, style, true);
		// Removal uses the first-pass length, since the second-pass text can differ in length once
		// page numbers or skipped entries change it.
		document.removeText(start, inserted.length());
		document.insertString(start, buffer, style);
		// finishLayout and applyObjects read pendingCodes and pendingObjects, which only the
		// second pass fills, so they must follow it.
		finishLayout(charInfo);
		applyObjects();
		// reset keeps the model so the instance can insert again; release drops it.
		reset();
	}

	/**
	 * Walks parts two slots at a time. For each entry it may write a letter heading (with the \h
	 * switch), then heading lines in layout mode 0 or a run-in section otherwise, an optional tab,
	 * and the value. The previous pair is passed on so repeated heading lines are not written
	 * twice. Example, if each heading counts as one line: [info0, "A", info1, "A"] in mode 0
	 * writes "A" and info0's value; at i = 2 findFirstDifference returns -1, so only ", " and
	 * info1's value follow in the first pass.
	 */
	private void appendEntries(CharInfo charInfo, Vector parts, AttributeSet2 style, boolean deferApplications) {
		String code = FieldCodeUtil.getFieldCode(document, charInfo);
		int count = parts.size();

		for (int i = 0; i < count; i += 2) {
			CharInfo previousInfo = null;
			String currentHeader = (String) parts.get(i + 1);
			String previousHeader = "";

			if (i != 0) {
				previousInfo = (CharInfo) parts.get(i - 2);
				previousHeader = (String) parts.get(i - 1);
			}

			if (FieldCodeUtil.hasSwitch(code, "\\h", true))
				appendLetterHeading(code, currentHeader, previousHeader, deferApplications, i != 0);

			// True after a letter heading or for any entry after the first, so the next heading
			// text begins with a newline.
			boolean hasPrevious = FieldCodeUtil.hasSwitch(code, "\\h", true) || i != 0;

			if (FieldCodeUtil.getLayoutMode(code) == 0) {
				appendLines(currentHeader, previousHeader, deferApplications, hasPrevious);

				// In tabbed mode-0 layout, a tab separates heading and value unless the heading
				// repeats the previous one, where appendValue writes ", " instead.
				if (FieldCodeUtil.isTabbed(code) && (previousHeader == "" || currentHeader.compareToIgnoreCase(previousHeader) != 0)) {
					buffer += "\t";
					offset++;
				}
			} else
				appendSection(currentHeader, previousHeader, deferApplications, hasPrevious);

			CharInfo currentInfo = (CharInfo) parts.get(i);
			appendValue(currentHeader, currentInfo, previousHeader, previousInfo, FieldCodeUtil.isTabbed(code), style, deferApplications);
		}
	}

	/**
	 * Writes one letter for each run of headings that share a first character, compared
	 * case-insensitively; current must be non-empty for charAt(0). The first entry keeps
	 * previousChar as a space and so always gets a letter. Example: previous "apple", current
	 * "Banana" differ, so a newline (when hasPrevious) and "B" are written. Without the uppercase
	 * flag a space fills the one-character slot instead, and code 33 is recorded after it in the
	 * second pass.
	 */
	private void appendLetterHeading(String code, String current, String previous, boolean deferApplications, boolean hasPrevious) {
		boolean uppercase = FieldCodeUtil.isUpperCase(code);
		char currentChar = current.charAt(0);
		char previousChar = ' ';

		if (previous != null && previous.length() > 0)
			previousChar = previous.charAt(0);

		if (previousChar == ' ' || String.valueOf(currentChar).compareToIgnoreCase(String.valueOf(previousChar)) != 0) {
			if (hasPrevious) {
				buffer += "\n";
				offset++;
			}

			buffer = uppercase ? buffer + String.valueOf(currentChar).toUpperCase() : buffer + " ";
			offset++;
			if (deferApplications)
				recordCode(33);
		}
	}

	private void appendLines(String current, String previous, boolean deferApplications, boolean hasPrevious) {
		int currentLines = FieldCodeUtil.countLines(current);
		int start = findFirstDifference(current, previous);

		if (start == -1)
			return;

		for (int i = start; i <= currentLines; i++) {
			String lineText = "\n" + FieldCodeUtil.getLine(current, i).trim();

			if (i == 1 && !hasPrevious)
				lineText = FieldCodeUtil.getLine(current, i).trim();

			buffer += lineText;
			offset += lineText.length();
			if (deferApplications)
				recordCode(levelIndent(i));
		}
	}

	/**
	 * Run-in layout: when the untrimmed first heading line changes, or there is no previous
	 * heading, the whole heading becomes one new paragraph; otherwise only differing sub-lines are
	 * appended after semicolons.
	 */
	private void appendSection(String current, String previous, boolean deferApplications, boolean hasPrevious) {
		String currentHead0 = FieldCodeUtil.getLine(current, 1);
		String previousHead0 = "";

		if (previous != "")
			previousHead0 = FieldCodeUtil.getLine(previous, 1);

		if (previousHead0 == "" || currentHead0.compareToIgnoreCase(previousHead0) != 0) {
			appendSeparated(current, deferApplications, hasPrevious);
			return;
		}

		appendSemicolons(current, previous);
	}

	/**
	 * Joins the lines as first, ": " second, then "; " before each later line, so lines A, B and C
	 * give "A: B; C". Only one code, levelIndent(1) = 10, is recorded, at the end of the whole
	 * run.
	 */
	private void appendSeparated(String current, boolean deferApplications, boolean hasPrevious) {
		int currentLines = FieldCodeUtil.countLines(current);

		for (int i = 1; i <= currentLines; i++) {
			String token = FieldCodeUtil.getLine(current, i);
			String fragment;

			if (i == 1)
				fragment = hasPrevious ? "\n" + token : token;
			else if (i == 2)
				fragment = ": " + token;
			else
				fragment = "; " + token;

			buffer += fragment;
			offset += fragment.length();
		}

		if (deferApplications)
			recordCode(levelIndent(1));
	}

	/**
	 * Used when the first line matches the previous heading; it adds no newline and records no
	 * code.
	 */
	private void appendSemicolons(String current, String previous) {
		int currentLines = FieldCodeUtil.countLines(current);
		int start = findFirstDifference(current, previous);

		if (start == -1)
			return;

		for (int i = start; i <= currentLines; i++) {
			String lineText = "; " + FieldCodeUtil.getLine(current, i).trim();
			buffer += lineText;
			offset += lineText.length();
		}
	}

	private int findFirstDifference(String current, String previous) {
		int firstDiff = -1;
		int currentLines = FieldCodeUtil.countLines(current);
		int previousLines = previous != "" ? FieldCodeUtil.countLines(previous) : -1;
		boolean equal = true;
		int i = 1;
		while (i <= currentLines) {
			String currentLine = FieldCodeUtil.getLine(current, i).trim();

			if (!equal)
				break;

			if (i <= previousLines) {
				String previousLine = FieldCodeUtil.getLine(previous, i);

				if (currentLine.compareToIgnoreCase(previousLine) != 0) {
					firstDiff = i;
					equal = false;
				}
			} else {
				firstDiff = i;
				equal = false;
			}
			i++;
		}
		return firstDiff;
	}

	/**
	 * Appends the formatted value, with ", " first when the heading repeats the previous one or
	 * the layout is not tabbed. In the second pass recordObject runs after the comma and before
	 * the value, so the stored offset is where the value starts and matches the length
	 * applyObjects styles.
	 */
	private void appendValue(String current, CharInfo currentInfo, String previous, CharInfo previousInfo, boolean isTabbed, AttributeSet2 style, boolean deferApplications) {
		String formattedValue = formatValue(currentInfo);
		String code = FieldCodeUtil.getFieldCode(document, currentInfo);

		if (deferApplications) {
			int flags = FieldCodeUtil.getEntryType(code);

			// In the second pass, an entry with a nonzero type whose heading and formatted value
			// both equal the previous ones is dropped entirely.
			if (flags != 0 && previous != "" && current.compareToIgnoreCase(previous) == 0 && (current.compareToIgnoreCase(previous) != 0 || formattedValue.compareToIgnoreCase(formatValue(previousInfo)) == 0))
				return;

			AttributeSet2 objectStyle = null;
			if (FieldCodeUtil.hasSwitch(code, "\\b", true) || FieldCodeUtil.hasSwitch(code, "\\i", true))
				objectStyle = applyStyleFlags(code, style);

			if (previous != "" && current.compareToIgnoreCase(previous) == 0 || !isTabbed) {
				buffer += ", ";
				offset += 2;
			}

			recordObject(formattedValue, objectStyle);
			buffer += formattedValue;
			offset += formattedValue.length();
			return;
		}

		if (previous != "" && current.compareToIgnoreCase(previous) == 0 || !isTabbed) {
			buffer += ", ";
			offset += 2;
		}

		buffer += formattedValue;
		offset += formattedValue.length();
	}

	/**
	 * Type 0 gives the field's static text and type 1 the page of the entry itself. Type 2 gives
	 * the page or page range of the named bookmark shape, e.g. "4 - 6" when it starts on page 4
	 * and ends on page 6. A missing bookmark gives a fixed message followed by the entry's own
	 * page, and any other type gives "1".
	 */
	private String formatValue(CharInfo charInfo) {
		String code = FieldCodeUtil.getFieldCode(document, charInfo);
		int type = FieldCodeUtil.getEntryType(code);
		String formatted = String.valueOf(1);

		if (type == 0) {
			formatted = FieldCodeUtil.getStaticText(code);
		} else if (type == 1) {
			int pageNumber = toPageNumber(charInfo.getStart(document));
			formatted = formatNumber(pageNumber);
		} else if (type == 2) {
			String bookmarkName = FieldCodeUtil.getBookmarkName(code);
			ShapeElement shape = ((ShapeStore) document.getShapeStore(0)).findShape(bookmarkName);

			if (shape == null)
				formatted = "错误！页面上某项中的书签无效。" + String.valueOf(toPageNumber(charInfo.getStart(document)));
			else {
				int startPage = toPageNumber(document.toLayoutPosition(shape.getStart()));
				int endPage = toPageNumber(document.toLayoutPosition(shape.getEnd()));
				formatted = formatNumber(startPage);

				if (startPage != endPage)
					formatted = formatted + " - " + formatNumber(endPage);
			}
		}

		return formatted;
	}

	/**
	 * Bold and italic are set on style.getTarget(), and that set is returned; only the switches
	 * present are set.
	 */
	private AttributeSet2 applyStyleFlags(String code, AttributeSet2 style) {
		AttrStyleManager manager = (AttrStyleManager) document.getStyleManager();
		style = style.getTarget();

		if (FieldCodeUtil.hasSwitch(code, "\\b", true))
			manager.setBold(style, true);

		if (FieldCodeUtil.hasSwitch(code, "\\i", true))
			manager.setItalic(style, true);

		return style;
	}

	/**
	 * The result comes from the active editor's layout, which is why the second pass runs after
	 * flushStream.
	 */
	private int toPageNumber(long pos) {
		TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getApp());
		return LayoutUtils.convertPosition(editor, pos, false, 10);
	}

	private String formatNumber(int number) {
		return String.valueOf(number);
	}

	/**
	 * With more than one line in the paragraph's cell, returns the first tab stop. Otherwise
	 * returns the usable page extent: width minus left and right margins for writing modes 0 and
	 * 4, height minus top and bottom margins for any other mode. Example: width 600 with margins
	 * 90 and 90 gives 420.
	 */
	private float measureHeight(long pos) {
		AttrStyleManager manager = (AttrStyleManager) document.getStyleManager();
		CellRef ref = document.getNodeAt(pos).getCellRef();

		if (manager.getLineCount(ref) > 1) {
			return manager.getTabStops2(ref)[0];
		}

		float height = 0.0F;
		short[] outlinePattern = manager.getOutlinePattern(ref);
		int styleIndex = manager.getWritingMode(ref);

		if (styleIndex == 0 || styleIndex == 4) {
			height = manager.getPageWidth(outlinePattern);
			short[] linePattern = manager.getDashPattern(ref);
			height -= manager.getLeftMargin(linePattern);
			height -= manager.getRightMargin(linePattern);
			return height;
		}

		height = manager.getPageHeight(outlinePattern);
		short[] linePattern = manager.getDashPattern(ref);
		height -= manager.getTopMargin(linePattern);
		height -= manager.getBottomMargin(linePattern);
		return height;
	}

	/**
	 * Level n maps to code 9 + n, so level 1 gives 10 and level 3 gives 12.
	 */
	private int levelIndent(int level) {
		byte baseIndent = 10;
		return baseIndent + level - 1;
	}

	/**
	 * Stores pairs of a Long offset and an Integer code; finishLayout reads them two slots at a
	 * time in this order.
	 */
	private void recordCode(int value) {
		if (pendingCodes == null)
			pendingCodes = new Vector();

		pendingCodes.add(new Long(offset));
		pendingCodes.add(new Integer(value));
	}

	/**
	 * Stores triples of a Long offset, the value text and a style that may be null; applyObjects
	 * reads them three slots at a time.
	 */
	private void recordObject(String value, AttributeSet2 style) {
		if (pendingObjects == null)
			pendingObjects = new Vector();

		pendingObjects.add(new Long(offset));
		pendingObjects.add(value);
		pendingObjects.add(style);
	}

	/**
	 * First applies the fixed attribute set at the first position of each paragraph, from the one
	 * holding the field start to the one holding its end. It then builds one set holding the start
	 * paragraph's superscript state, plus a picture-list value in tabbed mode-0 layout. For each
	 * recorded code it sets the matching style on one character at the recorded offset and applies
	 * that set.
	 */
	private void finishLayout(CharInfo charInfo) {
		AttrStyleManager manager = (AttrStyleManager) document.getStyleManager();
		long pos = charInfo.getStart(document);
		AttributeSet2 caretAttrs = new AttributeSet2(new short[] { -9, 0, 0 });
		long blockPos = document.getParagraphElement(pos).getStartOffset(document);
		long maxEnd = document.getParagraphElement(charInfo.getEnd(document)).getEndOffset(document);

		// Advancing by each paragraph's span length visits every paragraph in the range once.
		while (blockPos < maxEnd) {
			document.applyAttributes(blockPos, 1L, caretAttrs);
			blockPos += document.getParagraphElement(blockPos).getSpanLength(document);
		}

		boolean superscript = manager.isSuperscript(document.getParagraphAt(pos).getCellRef());
		AttributeSet2 appliedAttrs = new AttributeSet2();
		manager.setSuperscript(appliedAttrs, superscript);
		String code = FieldCodeUtil.getFieldCode(document, charInfo);

		if (FieldCodeUtil.getLayoutMode(code) == 0 && FieldCodeUtil.isTabbed(code))
			document.getStyleManager().setPictureList(appliedAttrs, SprmUtil.createValue(measureHeight(charInfo.getLength(document) + 1L), 2, FieldCodeUtil.getFieldArgs(code)));

		int count = pendingCodes.size();
		long previousPos = 0L;
		boolean underline = manager.isUnderline(appliedAttrs);

		for (int i = 0; i < count; i += 2) {
			long currentPos = ((Long) pendingCodes.get(i)).longValue();
			Integer styleCode = (Integer) pendingCodes.get(i + 1);

			int styleIndex = manager.findStyleIndex((Integer) pendingCodes.get(i + 1));
			document.setStyleRange(currentPos, 1L, styleIndex);

			// Underline is read once before the loop, so while it starts off, attribute -319 is
			// removed on every step and only code 33 turns underline on for that position.
			if (!underline)
				appliedAttrs.removeAttribute(-319);

			if (styleCode.intValue() == 33)
				manager.setUnderline(appliedAttrs, true);

			document.applyAttributes(currentPos, 1L, appliedAttrs);
		}
	}

	/**
	 * Only triples with a style, that is bold or italic values, are applied, across the value's
	 * length from its recorded start.
	 */
	private void applyObjects() {
		int count = pendingObjects.size();

		for (int i = 0; i < count; i += 3) {
			AttributeSet2 style = (AttributeSet2) pendingObjects.get(i + 2);

			if (style != null)
				document.applyObject(((Long) pendingObjects.get(i)).longValue(), ((String) pendingObjects.get(i + 1)).length(), style);
		}
	}

	private void flushStream() {
		TextEditor editor = EditorHelper.getActiveEditor(document.getDocument().getBinder().getApp());
		editor.lockDocument();
		editor.unlockDocument();
		PageLayoutView pageView = (PageLayoutView) EditorHelper.getNavigationService().getLayoutView(editor.getCaretPosition(), 10);

		while (!pageView.isBusy())
			pageView.flushLayout();
	}

	/**
	 * Clears the per-call state but keeps document, unlike release.
	 */
	private void reset() {
		offset = 0L;
		buffer = "";
		pendingCodes = null;
		pendingObjects = null;
	}

	/**
	 * After release document is null and offset is -1, so the instance cannot insert again.
	 */
	public void release() {
		document = null;
		offset = -1L;
		buffer = null;
		pendingCodes = null;
		pendingObjects = null;
	}

	/**
	 * Document position just past the buffer's text; every append advances it by the appended
	 * length.
	 */
	private long offset;
	/**
	 * Text built by the current pass.
	 */
	private String buffer;
	private DocumentModel document;
	/**
	 * Filled lazily by recordCode and set back to null by reset and release.
	 */
	private Vector pendingCodes;
	private Vector pendingObjects;
}
