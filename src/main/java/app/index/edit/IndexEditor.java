/*
 * Inserts, matches, rewrites and removes fields of type 87 that carry entry text, and builds
 * fields of type 81 that hold a sorted listing generated from them. Creating a type 87 field
 * places it after selected or matching text, and its argument is written as visible result text
 * styled by withIndexStyle. getEntryText reads that result text back for matching, sorting and
 * table rows. updateEntryIndex sorts those texts and passes them to a lazily created TextInserter.
 * Fields are reached through the document's handler 5 cast to FieldManager, and offsets are
 * re-read from each CharInfo after every edit because insertions and removals shift them.
 */
package app.index.edit;

import game.commonkit.DlgUtility;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import app.fields.CharInfo;
import app.text.run.ParaStyle;
import app.fields.FieldManager;
import app.fields.FieldCodeUtil;
import app.editor.input.CaretPainter;
import app.editor.input.SelectionUtil;
import app.contentcontrol.ContentControls;
import app.style2.TextEditUtil;
import app.border2.BorderResolver;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.api.model.TextChar;
import doc.api.plugin.EditorPlugin;

import java.util.Vector;

public class IndexEditor implements EditorPlugin {
	private DocumentModel doc;
	private AppContext2 view;
	/**
	 * Created on first use by updateEntryIndex and then reused for later listings; cleared by
	 * dispose.
	 */
	private TextInserter sectionWriter;

	public IndexEditor(DocumentModel currDoc) {
		doc = currDoc;
		view = currDoc.getAppContext();
	}

	/**
	 * With a selection the field goes at its end, so the field follows the selected text. If the
	 * end equals the length of area 0 it steps back one place; for example, with length 100 and
	 * selection 90 to 100 the field is inserted at 99. With no selection it goes at start.
	 */
	public CharInfo createIndexEntry(long start, long end, String entry) {
		TextEditor editor = EditorHelper.getActiveEditor(view);
		// Refreshes the active editor's state before the field is inserted.
		editor.getStateManager().update(editor, true);

		long pos = start;
		if (start != end) {
			pos = end;
			if (pos == doc.getAreaLength(0L))
				pos--;
		}
		FieldManager fm = (FieldManager) doc.getHandler(5);
		return fm.insertField(pos, 87, entry);
	}

	public void insertEntryText(CharInfo indexItem) {
		// The attribute set is a fresh copy, so the field mark and result mark never leak into
		// another set.
		AttributeSet2 as = withIndexStyle(new AttributeSet2());
		CellFormat cf = doc.getEditor();
		cf.setResultMark(as, true);
		long pos = indexItem.getContentStart(doc);
		// The result text is the type 87 argument of the field's own code, so it must be called
		// after the field exists.
		String strText = FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(doc, indexItem), 87);
		doc.insertString(pos, strText, as);
	}
	
    /**
     * Same as insertEntryText, but the result text also takes the border width and colour read
     * from the given cell, so it matches that cell's look.
     */
    public void insertEntryTextAt(CharInfo indexItem, CellRef pos) {
        AttributeSet2 as;
        CellFormat cf = this.doc.getEditor();
        int border_width = cf.getBorderWidth(pos);
        int border_color = cf.getBorderColor(pos);
        as = new AttributeSet2();
        as = this.withIndexStyle(as);
        cf.setResultMark(as, true);
        cf.setBorderColor(as, border_color);
        cf.setBorderWidth(as, border_width);
        long insert_pos = indexItem.getContentStart(this.doc);
        String strText = FieldCodeUtil.getArgument(FieldCodeUtil.getFieldCode(this.doc, indexItem), 87);
        this.doc.insertString(insert_pos, strText, as);
    }

	public void applyIndexText(long start, long end, String entry) {
		// Reads the selected text filtered; a selection of exactly one line break does nothing.
		String strText = EditorHelper.getTextSnippetFiltered(doc, start,
				end - start, (int) (end - start));
		int pos;
		if (strText.equals("\r") || strText.equals("\n"))
			return;

		// Keeps only the text before the earliest line break of either kind; for example,
		// "Term\rMore\nX" becomes "Term".
		pos = strText.indexOf("\r");
		int pos1 = strText.indexOf("\n");
		if (pos == -1 || (pos1 != -1 && pos > pos1))
			pos = pos1;
		if (pos != -1)
			strText = strText.substring(0, pos);

		FieldManager fm = (FieldManager) doc.getHandler(5);
		boolean bFound;
		int cross = FieldCodeUtil.countLines(FieldCodeUtil.getArgument(entry, 87));

		// Tried up to three times, stopping at the first call that inserts anything; if none does,
		// message c10900 is shown instead of refreshing the editor.
		bFound = applyToEntries(0L, strText, entry, cross, fm);
		if (!bFound)
			bFound = applyToEntries(3458764513820540928L, strText, entry, cross,
					fm);
		if (!bFound)
			bFound = applyToEntries(4611686018427387904L, strText, entry,
					cross, fm);

		if (!bFound)
			MessageBox.show("c10900");
		else {
			TextEditor editor = EditorHelper.getActiveEditor(view);
			editor.getStateManager().update(editor, true);
		}
	}

	private boolean applyToEntries(long flag, String strText, String entry,
			int cross, FieldManager fm) {
		boolean bFound = false;
		long pos = 0;
		TextRun p;
		// The upper bound is re-read after every paragraph because inserting fields lengthens the
		// document; a fixed bound would miss the last paragraphs.
		long s = doc.getAreaLength(0L);
		if (s > 0)
			s--;
		while (pos <= s) {
			p = doc.getParagraphElement(pos);
			if (applyInParagraph(p, strText, entry, cross, fm))
				bFound = true;
			// Advances by whole paragraphs, so each paragraph is searched once per call.
			pos = p.getEndOffset(doc);
			s = doc.getAreaLength(0L);
			if (s > 0)
				s--;
		}
		return bFound;
	}

	private boolean applyInParagraph(TextRun p, String strText, String entry,
			int cross, FieldManager fm) {
		String para_txt;
		int fnd_start;
		long para_pos, para_len, str_len, fnd_pos, fld_start;
		boolean bFound = false;
		para_pos = p.getStartOffset(doc);
		fnd_start = 0;
		para_len = p.getLength(doc);
		para_txt = doc.getString(para_pos, p.getLength(doc));
		while (fnd_start < para_len) {
			fnd_pos = para_txt.indexOf(strText, fnd_start);
			if (fnd_pos == -1)
				break;
			// str_len is an absolute document offset just past the match, which is where a new
			// field would go.
			str_len = fnd_pos + para_pos + strText.length();
			// A field mark right after the match means a field already follows it. If that field
			// is type 87 with the same entry text, compared ignoring case, the paragraph is left
			// alone. Any other field is skipped by resuming the search at its end.
			if (doc.getEditor().isFieldMark(doc.getLeafElement(str_len).getAttrIndex())) {
				CharInfo fld = fm.fieldAt(str_len);
				if (fld.getFieldType() == 87
						&& (cross == 1 && getEntryText(fld)
								.equalsIgnoreCase(FieldCodeUtil.getArgument(entry, 87)) || (cross != 1 && getEntryText(
								fld).equalsIgnoreCase(FieldCodeUtil.getLine(
								FieldCodeUtil.getArgument(entry, 87), 2)))))
					break;
				fnd_start = (int) (fm.fieldAt(str_len).getEnd(doc) - para_pos);
				continue;
			}
			// A match that touches a protected run is skipped, and the search resumes just past
			// it.
			if (isProtectedRange(para_pos + fnd_pos, str_len)) {
				fnd_start = (int) (fnd_pos + strText.length());
				continue;
			}

			fld_start = fm.insertField(str_len, 87, entry)
					.getStart(doc);
			bFound = true;
			// After an insertion the paragraph text and length are read again, since the new field
			// changed them. The search then resumes after the new field so its own text is never
			// matched.
			if (cross != 1) {
				fnd_start = (int) (fm.fieldAt(fld_start).getEnd(doc) - para_pos);
				para_len = p.getLength(doc);
				para_txt = doc.getString(para_pos, p.getLength(doc));
				continue;
			} else
				break; // search one occurrence only!
		}
		return bFound;
	}

	private boolean isProtectedRange(long st, long end) {
		long pos = st;
		boolean bVision = false;
		// Checks one run at a time, jumping to the offset after each run end, and stops at the
		// first protected run found before end.
		while (pos < end && !bVision) {
			if (doc.getEditor().isProtected(doc.getLeafElement(pos).getAttrIndex()))
				bVision = true;
			else
				pos = doc.getRunEnd(pos) + 1;
		}
		return bVision;
	}

	/**
	 * Returns the first type 87 field that either contains the range or lies inside it; null when
	 * none does or no list is returned.
	 */
	public CharInfo findIndexEntry(long start, long end) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		Vector indexes = fm.allFieldsOfType(87, 0);
		if (indexes != null) {
			for (int i = 0, size = indexes.size(); i < size; i++) {
				CharInfo index = (CharInfo) indexes.get(i);
				if ((index.getStart(doc) <= start && index.getEnd(doc) >= end)
						|| (start <= index.getStart(doc) && end >= index.getEnd(doc)))
					return index;
			}
		}
		return null;
	}
	
	/**
	 * Same containment test as findIndexEntry, applied to type 81 fields.
	 */
	public CharInfo findKeyEntry(long start, long end) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		Vector indexes = fm.allFieldsOfType(81, 0);
		if (indexes != null) {
			for (int i = 0, size = indexes.size(); i < size; i++) {
				CharInfo index = (CharInfo) indexes.get(i);
				if ((index.getStart(doc) <= start && index.getEnd(doc) >= end)
						|| (start <= index.getStart(doc) && end >= index.getEnd(doc)))
					return index;
			}
		}
		return null;
	}

	public void rewriteEntry(CharInfo indexItem, String entry) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		// The attributes are taken from the first character after the field start and reused for
		// both the new code and the new result.
		long pos = indexItem.getStart(doc) + 1;
		AttributeSet2 as = SelectionUtil.getAttributeSet(doc, doc
				.getLeafElement(pos).getAttrIndex());

		TextEditor te = EditorHelper.getActiveEditor(view);
		long s = pos;
		// Removes the old code text between start+1 and two places before the content start. The
		// result text, except its last character, is then removed; its bounds are queried again
		// because the first removal moved them.
		long len = indexItem.getContentStart(doc) - indexItem.getStart(doc) - 2;
		te.remove(s, len);
		te.remove(indexItem.getContentStart(doc), indexItem.getEnd(doc)
				- indexItem.getContentStart(doc) - 1);
		// The new code goes in before the result is rebuilt, because the result text is read from
		// the code just inserted.
		fm.insertFieldCode(indexItem.getStart(doc) + 1, entry, as, true);

		long insert_pos = indexItem.getContentStart(doc);
		String strText = FieldCodeUtil.getArgument(FieldCodeUtil
				.getFieldCode(doc, indexItem), 87);
		doc.insertString(insert_pos, strText, withIndexStyle(as));

		ContentControls.refreshControl(doc, indexItem
				.getStart(doc));
	}

	public Object toTableRow(CharInfo indexItem) {
		if (indexItem == null)
			return null;
		// The row has seven columns: key, value, entry type, bookmark name, static text, and
		// whether the \b and \i switches are present.
		Vector row = new Vector();
		String strText = FieldCodeUtil
				.getFieldCode(doc, indexItem);
		String entry[] = splitKeyValue(indexItem);
		row.add(entry[0]);
		row.add(entry[1]);
		row.add(Integer.valueOf(FieldCodeUtil
				.getEntryType(strText)));
		row.add(FieldCodeUtil.getBookmarkName(strText));
		row.add(FieldCodeUtil.getStaticText(strText));
		row.add(Boolean.valueOf(FieldCodeUtil.hasSwitch(strText, "\\b", true)));
		row.add(Boolean.valueOf(FieldCodeUtil.hasSwitch(strText, "\\i", true)));
		return row;
	}

	/**
	 * Splits the entry text at the first colon; "apple:fruit" gives "apple" and "fruit", "apple:"
	 * gives "apple" and "", and text without a colon gives the whole text and "".
	 */
	public String[] splitKeyValue(CharInfo indexItem) {
		String key, value;
		String strText = getEntryText(indexItem);
		int pos = strText.indexOf(":");
		value = "";
		if (pos != -1) {
			key = strText.substring(0, pos);
			if (pos < strText.length())
				value = strText.substring(pos + 1);
		} else
			key = strText;
		return new String[] { key, value };
	}

	public CharInfo insertNewEntry(long start, long end, String strText) {
		CharInfo indexItem = null;
		// A result of -1 means the user cancelled in findInsertPosition, and null is returned
		// without touching the document.
		long pos = findInsertPosition(start, end);
		if (pos != -1) {
			FieldManager fm = (FieldManager) doc.getHandler(5);
			Vector indexes = fm.allFieldsOfType(87, 0);
	
			// A line break is inserted before the new type 81 field only when type 87 fields exist
			// and the position is not an object anchor with a field code whose column count is
			// above 0.
			if (Searcher.isObjectAnchor(doc, pos)
					&& FieldCodeUtil.getColumnCount(strText) > 0) {
				// insert at objects anchor
			} else {
				if (indexes != null && indexes.size() > 0)
					doc.insertString(pos, "\n", new AttributeSet2());
			}
			indexItem = ((FieldManager) doc
						.getHandler(5)).insertField(pos, 81, strText);
		}
		return indexItem;
	}

	public void updateEntryIndex(CharInfo indexItem) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		int type = -1;

		Vector indexes = fm.allFieldsOfType(87, 0);

		AttributeSet2 attrAt;
		long pos = indexItem.getContentStart(doc);
		// Non-zero type bits at the result start give type 0. Otherwise an object anchor with
		// columns, or having no type 87 fields, leaves type at -1. Only the remaining case reaches
		// the listing builder.
		if (TextEditUtil.getTypeBits(pos) != 0) {
			type = 0; // not allowed in footnote
			short[] attrs = doc.getLeafElement(pos).getStyleAttrs(doc);
			if (attrs == null) {
				attrs = new short[] {};
			}
			attrAt = new AttributeSet2(attrs);
		} else {
			if (Searcher.isObjectAnchor(doc, indexItem
					.getStart(doc))
					&& FieldCodeUtil.getColumnCount(FieldCodeUtil
							.getFieldCode(doc, indexItem)) > 0
					|| indexes == null
					|| indexes.size() <= 0) {
				// insert at objects anchor
				short[] attrs = doc.getLeafElement(pos).getStyleAttrs(doc);
				if (attrs == null) {
					attrs = new short[] {};
				}
				attrAt = new AttributeSet2(attrs);
			} else {
				type = 1; // allowed
				attrAt = new AttributeSet2();
			}
		}
		// Every branch styles its text with the field mark on and the code mark off.
		attrAt = withIndexStyle(attrAt);

		switch (type) {
		case 0: // endnote/footnote/frame
			doc.getEditor().setBold(attrAt, true);
			doc
					.insertString(
							indexItem.getContentStart(doc),
							"错误！脚注、尾注、页眉、页脚、批注或文本框中不允许有索引。",
							attrAt);
			ContentControls.refreshControl(doc,
					indexItem.getStart(doc));
			// Returns early after its own refresh, so the refresh at the end is not run twice.
			return;
		case 1:
			// sortedIndexes holds pairs: the field, then its entry text.
			Vector sortedIndexes = sortEntries(indexes);
			if (sectionWriter == null) {
				sectionWriter = new TextInserter(doc);
			}

			long idxPos;
			// split index field for other insert modes
			if (splitIntoColumns(indexItem)) {
				idxPos = indexItem.getContentStart(doc) + 1;
			} else {
				idxPos = indexItem.getContentStart(doc);
			}

			// avoid to insert index in middle of text paragraph if cursor
			// not at end of a paragraph, split paragraph via new-line char
			TextRun p = doc.getParagraphElement(indexItem.getStart(doc));
			// If the type 81 field does not start its paragraph, a line break goes in first and
			// idxPos moves past it, so the listing starts on a line of its own.
			if (indexItem.getStart(doc) != p.getStartOffset(doc)) {
				doc.insertString(indexItem.getContentStart(doc), "\n",
						new AttributeSet2());
				idxPos++;
			}

			sectionWriter.insertFormatted(idxPos, indexItem,
					sortedIndexes, attrAt);
			break;
		default:
			doc.getEditor().setBold(attrAt, true);
			// No type 87 fields (or the anchor-with-columns case) gives a fixed bold message as
			// the result.
			doc.insertString(indexItem.getContentStart(doc), "错误! 未找到索引项.", attrAt);
			break;
		}
		ContentControls.refreshControl(doc, indexItem
				.getStart(doc));
	}

	/**
	 * Insertion sort into a flat vector of pairs, field at even index and text at odd index.
	 * Fields with empty entry text are left out.
	 */
	private Vector sortEntries(Vector indexes) {
		String sEntries;
		Vector vSorted = new Vector();

		for (int i = 0, size = indexes.size(); i < size; i++) {
			CharInfo index = (CharInfo) indexes.get(i);
			sEntries = getEntryText(index);
			if (!sEntries.isEmpty()) {

				int j;
				int m2 = vSorted.size();
				// Walks the stored texts two at a time and stops before the first one that the new
				// text sorts ahead of. Equal keys never stop it, so equal entries keep their
				// original order.
				for (j = 0; j < m2 && !compareIndexKeys(sEntries, (String) vSorted
						.get(j + 1)); j += 2) {
				}
				if (j < m2) {
					vSorted.add(j, index);
					vSorted.add(j + 1, sEntries);
				} else {
					vSorted.add(index);
					vSorted.add(sEntries);
				}
			}
		}
		return vSorted;
	}

	/**
	 * Returns true only if entry1 sorts before entry2. Lines are compared in order ignoring case
	 * and the first difference decides; if all shared lines match, the one with fewer lines sorts
	 * first. For example, "a" before "a\nb" gives true, and equal texts give false.
	 */
	private boolean compareIndexKeys(String entry1, String entry2) {

		int max = Math.min(FieldCodeUtil.countLines(entry1), FieldCodeUtil
				.countLines(entry2));
		int i;
		boolean bOK = false;

		for (i = 0; i < max; i++) {
			int comp = FieldCodeUtil.getLine(entry1, i + 1).compareToIgnoreCase(
					FieldCodeUtil.getLine(entry2, i + 1));
			if (comp < 0) {
				bOK = true;
				break;
			}
			if (comp > 0) {
				bOK = false;
				break;
			}
		}
		if (i >= max
				&& FieldCodeUtil.countLines(entry1) < FieldCodeUtil
						.countLines(entry2))
			bOK = true;

		return bOK;
	}

	private long findInsertPosition(long sel_start, long sel_end) {
		TextEditor editor = EditorHelper.getActiveEditor(view);
		CaretPainter cp = ((CaretPainter) editor.getCaret());

		long targetPos = sel_start;
		CharInfo fld = null;
		int fnd_idx = 0;
		boolean bVision = false;
		Vector keys = ((FieldManager) doc
				.getHandler(5)).allFieldsOfType(81, 0);
		if (keys != null) {
			for (int i = 0, size = keys.size(); i < size; i++) {
				fld = (CharInfo) keys.get(i);
				long pos = fld.getStart(doc);
				long end = fld
						.getEnd(doc);
				// Picks the first type 81 field that either contains the selection, with the
				// selection ending before the field end, or lies inside the selection.
				if (pos <= sel_start && pos < sel_end && sel_start < end
						&& sel_end < end || (sel_start <= pos && end <= sel_end)) {
					fnd_idx = i;
					bVision = true;
					break;
				}
			}
		}
		if (bVision) {
			fld = (CharInfo) keys.get(fnd_idx);
			long pos = fld.getStart(doc);
			long end = fld.getEnd(doc);
			cp.highlight(pos, end, false);
			// For a selection inside the field, answer 0 to message q50580 deletes the field and
			// reuses its start. Any other answer restores the selection highlight and returns -1.
			if (pos <= sel_start && sel_end <= end) {
				if (MessageBox.show("q50580") == 0) {
					editor.remove(pos, end - pos);
					targetPos = pos;
				} else {
					cp.highlight(sel_start, sel_end, false);
					targetPos = -1;
				}
			} else {
				// Three-way choice: 0 deletes the field and inserts at its start, 1 deletes the
				// selection and inserts there, and anything else cancels with -1.
				int ret = MessageBox.show("q60898");
				if (ret == 0) {
					editor.remove(pos, end - pos);
					targetPos = pos;
				} else if (ret == 1) {
					cp.highlight(sel_start, sel_end, false);
					editor.remove(sel_start, sel_end - sel_start);
					targetPos = sel_start;
				} else {
					cp.highlight(sel_start, sel_end, false);
					targetPos = -1;
				}
			}
		} else if (keys != null && keys.size() != 0) {
			fld = (CharInfo) keys.get(0);
			long pos = fld.getStart(doc);
			long end = fld.getEnd(doc);
			cp.highlight(pos, end, false);
			int ret = MessageBox.show("q60898");
			if (ret == 0) {
				editor.remove(pos, end - pos);
				targetPos = pos;
			} else if (ret == 1) {
				cp.highlight(sel_start, sel_end, false);
				editor.remove(sel_start, sel_end - sel_start);
				targetPos = sel_start;
			} else {
				cp.highlight(sel_start, sel_end, false);
				targetPos = -1;
			}
		} else {
			// With no type 81 fields, the selection is deleted and the listing goes at its start.
			// When the range owner comparison returns 4 and a frame with a page is found, the
			// deleted range runs from the selection start to that page's end offset.
			long range[] = editor.getCaret().getSelectionRanges();
			if (range != null
					&& BorderResolver.compareRangeOwners(doc, null, range[0], range[1] - 1) == 4) {
				// revise selection range via frame range
				ShapeNode frame = BorderResolver.getFrame(doc, editor.getComponent());
				if (frame != null) {
					PageLayout page = frame.getPage(range[0], doc);
					if (page != null) {
						sel_start = range[0];
						sel_end = page.getEndOffset();
					}
				}
			}
			editor.remove(sel_start, sel_end - sel_start);
			targetPos = sel_start;
		}
		return targetPos;
	}

	private boolean splitIntoColumns(CharInfo indexItem) {
		String strText = FieldCodeUtil
				.getFieldCode(doc, indexItem);
		int cols = FieldCodeUtil.getColumnCount(strText);
		// Only column counts from 1 to 4 are laid out; 0 or larger counts leave the paragraph
		// unchanged and return false.
		if (cols != 0 && cols <= 4) {
			// insert two special characters at the start of the field result
			long pos = indexItem.getContentStart(doc);
			doc.insertSpecial(pos, new AttributeSet2(), 3, 1);
			pos++;
			doc.insertSpecial(pos, new AttributeSet2(), 3, 1);
			// get affected text run which corresponds to newline
			TextRun p = doc.getParagraphElement(pos);
			long min = p.getStartOffset(doc);

			// modify paragraph attributes for columns settings
			ParaStyle ps = new ParaStyle();
			doc.getEditor().fillParaStyle(p.getAttrIndex(), ps);
			float w;
			int distance = 50;
			float SETTINGS[][] = new float[1][cols];
			float SPACING[][] = new float[1][cols];
			// Column width is the usable paragraph width minus the 50 pixel gaps, divided evenly
			// and converted to points. For example, width 600 with margins 50 and 50 and 2 columns
			// gives (600-100-50)/2 = 225 pixels before conversion.
			w = (ps.width - ps.leftMargin - ps.rightMargin - distance
					* (cols - 1))
					/ cols;
			w /= DlgUtility.POINT_TO_PIXEL;
			SETTINGS[0][0] = w;
			SPACING[0][0] = (float) distance / DlgUtility.POINT_TO_PIXEL;
			// Every column gets the same width and spacing, matching the equal-columns flag set
			// below.
			for (int i = 1; i < cols; i++) {
				SETTINGS[0][i] = SETTINGS[0][0];
				SPACING[0][i] = SPACING[0][0];
			}
			AttributeSet2 as = new AttributeSet2();
			doc.getEditor().setColumnCount(as, cols);
			doc.getEditor().setEqualColumns(as, true);
			doc.getEditor().setColumnWidths(as, SETTINGS[0]);
			doc.getEditor().setColumnSpacings(as, SPACING[0]);
			doc.setParagraphAttributes(min, p.getEndOffset(doc)
					- min, as);

			return true;
		}
		return false;
	}

	// characters of index entries but no representation entries
	private String getEntryText(CharInfo indexItem) {
		String entries = "";

		// Reads the result text, leaving out its last character. Empty text returns "" at once.
		String strText = doc.getString(indexItem.getContentStart(doc),
				indexItem.getEnd(doc)
						- indexItem.getContentStart(doc) - 1);
		if (strText.length() <= 0)
			return entries;

		TextRun runs[] = Searcher.getRuns(doc,
				(indexItem.getContentStart(doc)), (indexItem.getEnd(doc)
						- indexItem.getContentStart(doc) - 1));

		CellFormat cf = doc.getEditor();

		// Keeps characters only from runs whose run type is not one of the listed five and that
		// carry no code mark; the rest are dropped.
		for (int i = 0; i < runs.length; i++) {
			TextRun p = runs[i];
			int type = cf.getRunType(p.getAttrIndex());
			switch (type) {
			case 10001:
			case 10002:
			case 10003:
			case 10005:
			case 10006:
				break;
			default:
				if (!cf.isCodeMark(p.getAttrIndex())) {
					entries += ((TextChar) p).getChar();
				}
				break;
			}
		}

		entries = entries.replaceAll("[\n|\r]", "");
		// replace tab with space
		entries = entries.replace("\t", " ");
		entries = entries.replace(String.valueOf((char) 0x0B), " ");
		entries = entries.replace(String.valueOf((char) 0x0C), "");
		entries = entries.replace(String.valueOf((char) 0x0E), "");
		entries = entries.replace(String.valueOf((char) 0x0F), "");
		entries = entries.replace(String.valueOf((char) 0x02), "");
		entries = entries.replace(String.valueOf((char) 0x02), "");
		entries = entries.replace(String.valueOf((char) 0x08), "");

		return entries.trim();
	}

	private AttributeSet2 withIndexStyle(AttributeSet2 as) {
		as = as.copy();
		doc.getEditor().setFieldMark(as, true);
		doc.getEditor().setCodeMark(as, false);

		return as;
	}

	/**
	 * Returns the whole field code of the first type 81 field that contains the range or lies
	 * within it, or "" if none does.
	 */
	public String getEntryTextAt(long start, long end) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		Vector keys = fm.allFieldsOfType(81, 0);
		CharInfo key = null;
		if (keys != null) {
			for (int i = 0, size = keys.size(); i < size; i++) {
				CharInfo index = (CharInfo) keys.get(i);
				if ((index.getStart(doc) <= start && index.getEnd(doc) >= end)
						|| (start <= index.getStart(doc) && end >= index.getEnd(doc))) {
					key = index;
					break;
				}
			}
		}
		if (key != null) {
			return FieldCodeUtil.getFieldCode(doc, key);
		}

		return "";
	}

	public boolean hasIndexAt(long start, long end) {

		FieldManager fm = (FieldManager) doc.getHandler(5);
		Vector fields = fm.getFieldsInRange(81, start, end);
		boolean hasIndex = fields != null ? fields.size() >= 1 : false;
		// test if cursor in index
		if (!hasIndex) {
			// With no type 81 field in the range, the field at start is checked, so a caret inside
			// a type 81 field still counts.
			CharInfo key = fm.fieldAt(start);
			if (key != null && key.getFieldType() == 81)
				hasIndex = true;
		}
		return hasIndex;
	}

	public void removeEntriesMatching(long start, long end,
			String entry) {
		FieldManager fm = (FieldManager) doc.getHandler(5);
		// Deletes every type 87 field in the range whose result text, minus its last character,
		// equals entry exactly and with case. Each field's offsets are read just before its
		// removal.
		Vector indexes = fm.getFieldsInRange(87, start, end);
		if (indexes != null && indexes.size() > 0) {
			for (int i = 0, size = indexes.size(); i < size; i++) {
				CharInfo index = (CharInfo) indexes.get(i);
				String strText = doc.getString(index.getContentStart(doc),
						index.getEnd(doc)
								- index.getContentStart(doc) - 1);
				if (strText != null && strText.equals(entry)) {
					doc.removeText(index.getStart(doc),
							index.getEnd(doc)
									- index.getStart(doc));
				}
			}
		}
	}

	@Override
	public DocumentModel getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		// After dispose the references are null, so every method that uses doc or view would fail;
		// the object must not be used again.
		this.doc = null;
		this.sectionWriter = null;
		this.view = null;
	}

	@Override
	public int getPluginType() {
		return 13;
	}
}
