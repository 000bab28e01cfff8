/*
 * Reorders paragraphs, or the cells of one row, inside a text selection by sort keys taken from
 * each entry's text. doSort reads the prepared request and text lists, builds one key row per
 * entry and passes them to the inherited sortRecords. The emitChanges override turns a sorted
 * order into edits: it either copies all entries in sorted order and replaces the block through
 * moveRanges, or cuts and pastes single cells through swapCells. Layout-cache marks carry the
 * selection end and the cell starts across these edits. The fields set in doSort are read by the
 * later methods, so doSort must run first.
 */
package app.sort;

import app.attrs.BitMaskUtil;
import game.commonkit.ObjectRenderUtil;
import app.jalsalio.JalsaLioData;
import game.commonkit.TableSorter;
import emo.doors.Disposable;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.layout.page.ShapeNode;
import app.common.text.api.Binder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import sheet.edit.ActionList;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.ChangeEvent2;
import app.attrs.Searcher;
import app.text.editor.EditorGroups;
import app.doc.util.TextEditor;
import g.a2.b.spell.SpellRangeUtil;
import app.style2.AttrStyleManager;
import app.style2.SheetIndex;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.fields.FieldManager;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.spell.check.SpellGrammarChecker;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;

import java.util.ArrayList;

public class SortOperation extends TableSorter implements Disposable {
	/**
	 * Document offset where the sorted entries begin: the selection start, or, with a header row,
	 * the start of the second paragraph.
	 */
	private long blockStart;
	private long selectionStart;
	private long selectionEnd;
	/**
	 * Id of the layout-cache mark placed at the selection end, used to find that end again after
	 * text is inserted or removed.
	 */
	private int endMark;
	/**
	 * In cell mode, mark ids in the order start of cell 0, end of cell 0, start of cell 1, end of
	 * cell 1 and so on, so the start of cell n is at index 2n.
	 */
	private ArrayList marks;
	private boolean cellMode;
	private DocumentModel document;
	private TextEditor context;
	/**
	 * Number of paragraphs in the selection, one for every four entries of paragraphInfos.
	 */
	private int paragraphCount;
	/**
	 * Four entries per paragraph: its text at 4i, and at 4i+3 a list that, when non-null, makes
	 * the key be rebuilt from textParts.
	 */
	private ArrayList paragraphInfos;
	/**
	 * Per paragraph, a list whose odd entries hold the cell texts in cell mode and whose even
	 * entries from 2 on hold the separators that follow them.
	 */
	private ArrayList cellTexts;
	/**
	 * Per paragraph, the list of its field texts; field numbers in the request are one-based
	 * indexes into it.
	 */
	private ArrayList textParts;
	// start offset and length of each cell in cell mode
	private long[][] ranges;
	/**
	 * Flags from the request; the first one picks the order in which the cell swaps are applied.
	 */
	private boolean[] flags3;
	private boolean hasHeader;
	/**
	 * Two entries per paragraph: its start offset at 2i and its length at 2i+1.
	 */
	private ArrayList offsets;

	public boolean sort(TextEditor te, ArrayList sd) {
		return doSort(te, sd);
	}

	/**
	 * Expects the request at index 0, the paragraph infos at 1, the cell texts at 6, the offsets
	 * at 7, the text parts at 8 and a ShapeNode or null at 10. Returns false before any edit when
	 * the request is null, there are no paragraphs, a single paragraph is given outside cell mode,
	 * or an inline content control blocks the sort.
	 */
	private boolean doSort(TextEditor editor, ArrayList args) {
		SortRequest sr = (SortRequest) args.get(0);
		if (sr == null) {
			return false;
		}
		paragraphInfos = (ArrayList) args.get(1);
		this.paragraphCount = this.paragraphInfos.size() / 4;
		if (this.paragraphCount == 0) {
			return false;
		}

		// A single paragraph has nothing to reorder unless its cells are sorted, so the user is
		// shown a message and nothing changes.
		if (this.paragraphCount == 1 && !sr.isCellMode()) {
			MessageBox.show("c11050");
			return false;
		}

		this.context = editor;
		this.document = editor.getDocument();
		this.selectionStart = editor.getSelectionStart();
		this.selectionEnd = editor.getSelectionEnd();
		this.cellMode = sr.isCellMode();
		this.hasHeader = sr.hasHeader();
		// Only when the feature is off can an inline content control block the sort: the sort is
		// refused if the control's size and position attributes resolve to two different leaf
		// runs.
		boolean featureEnabled = DocumentViewUtils.isFeatureEnabled(editor.getComponent());
		SdtController cc = ContentControls.getFormStore(this.document);
		if (cc != null) {
			app.contentcontrol.ShapeElement[] cs = cc.getControlsIn(this.selectionStart, this.selectionEnd, false);
			if (cs != null) {
				for (int i = 0; i < cs.length; i++) {
					app.contentcontrol.ShapeElement c = cs[i];
					if (c != null && c.isInline()) {
						if (!featureEnabled) {
							long sp = c.getSizeAttr(this.document);
							long ep = c.getPosAttr(this.document);
							TextRun s = this.document.getLeafElement(sp);
							TextRun e = this.document.getLeafElement(ep);
							if (s != null && e != null && s != e) {
								return false;
							}
						}
					}
				}
			}
		}

		this.cellTexts = (ArrayList) args.get(6);
		this.textParts = (ArrayList) args.get(8);
		// Each column contributes two entries to the first row's cell-text list, so 6 entries mean
		// 3 columns.
		int colCount = ((ArrayList) this.cellTexts.get(0)).size() / 2;
		this.offsets = (ArrayList) args.get(7);
		ShapeNode dt = (ShapeNode) args.get(10);
		// With a header, offsets entry 2 is the start of paragraph 1, so the header paragraph
		// stays where it is.
		if (this.hasHeader)
			this.blockStart = ((Long) (this.offsets.get(2))).longValue();
		else
			this.blockStart = this.selectionStart;
		boolean addedParagraph = false;
		// When the selection ends in a table and no ShapeNode was passed, a newline is inserted
		// one before the end; it is removed again after the sort, found through endMark.
		if (dt == null && TableHelper.findTopTable(this.selectionEnd, this.document) != null) {
			this.document.insertStringWithFlag(this.selectionEnd - 1L, "\n", null, false);
			addedParagraph = true;
		}

		// The mark is made after that insert, so it follows the selection end through all later
		// edits.
		this.endMark = ((WpDocument) this.document).getLayoutCache().insert(this.selectionEnd, true);
		int[] fld = sr.getFieldIndexes();
		this.flags3 = sr.getFlags();
		int[] type = sr.getTypes();
		boolean asc = sr.isAscending();
		// Event covering blockStart to the selection end; it is fired only at the end, so views
		// refresh the whole sorted block once.
		ChangeEvent2 pce = new ChangeEvent2(this.document, this.blockStart, this.selectionEnd - this.blockStart, 1, 0);
		// A flag is true where the key type code is 0; the array goes to sortRecords alongside the
		// keys.
		boolean[] descending = new boolean[type.length];
		for (int i = 0; i < type.length; i++) {
			descending[i] = (type[i] == 0);
		}

		boolean dm = false;
		Object[][] scs;
		int[] idx;
		// dm is set only when a paragraph sort reaches the end of its area. It later triggers
		// removal of an attribute entry at the selection end, and it is cleared when the last
		// paragraph holds at most one character.
		if (!this.cellMode) {
			if (this.selectionEnd == this.document.getAreaEnd(this.selectionEnd))
				dm = true;
		} else {
			dm = false;
		}

		if (this.cellMode) {
			ArrayList colText = (ArrayList) this.cellTexts.get(0);
			// Derives each cell's start and length from the alternating text and separator
			// entries. With selectionStart 100, cell "ab", separator "," and cell "cde", cell 0 is
			// (100, 2) and cell 1 starts at 100 + 2 + 1 = 103 with length 3.
			this.ranges = new long[colCount][2];
			this.ranges[0][0] = this.selectionStart;
			this.marks = new ArrayList();
			// Marks are placed so that cell starts can still be found after earlier swaps have
			// shifted the text.
			this.marks.add(
					Integer.valueOf(((WpDocument) this.document).getLayoutCache().insert(this.ranges[0][0], true)));

			for (int i = 0; i < colCount; i++) {
				this.ranges[i][1] = ((String) colText.get(2 * i + 1)).length();
				this.marks.add(Integer.valueOf(((WpDocument) this.document).getLayoutCache()
						.insert(this.ranges[i][0] + this.ranges[i][1], true)));
				if (i + 1 < colCount) {
					this.ranges[i + 1][0] = this.ranges[i][1] + this.ranges[i][0]
							+ ((String) colText.get(2 * i + 2)).length();
					this.marks.add(Integer.valueOf(((WpDocument) this.document).getLayoutCache()
							.insert(this.ranges[i + 1][0], true)));
				}
			}
			ArrayList rcs = (ArrayList) this.textParts.get(0);

			Object[][] cct = new Object[colCount][1];
			scs = cct;

			// All cell keys use the first key type, and idx starts as the identity order.
			for (int i = 0; i < colCount; i++) {
				scs[i][0] = parseValue((String) rcs.get(i), type[0]);
			}
			idx = new int[colCount];
			for (int i = 0; i < colCount; i++) {
				idx[i] = i;
			}
		} else {
			int rows = this.paragraphCount;
			int off = 0;
			if (this.hasHeader) {
				rows--;
				off = 1;
			}
			scs = new Object[rows][fld.length];
			// Field number 0 sorts on the whole paragraph; otherwise fld holds one-based field
			// numbers, one per key.
			if (fld[0] == 0) {
				StringBuffer sb = null;
				for (int i = off; i < this.paragraphCount; i++) {
					String txt = (String) this.paragraphInfos.get(i * 4);
					ArrayList st = (ArrayList) this.paragraphInfos.get(4 * i + 3);
					// A paragraph split into fields has its key text rebuilt by joining its parts
					// with the separators stored between them; one StringBuffer is reused across
					// rows.
					if (st != null) {
						if (sb == null)
							sb = new StringBuffer();
						else {
							sb.delete(0, sb.length());
						}
						ArrayList ts = (ArrayList) this.cellTexts.get(i);
						ArrayList s = (ArrayList) this.textParts.get(i);
						int si = s.size();
						sb.append((String) s.get(0));
						for (int j = 1; j < si; j++) {
							sb.append((String) ts.get(2 * j));
							sb.append((String) s.get(j));
						}
						txt = sb.toString();
					} else {
						// Otherwise the raw text is used without one trailing carriage return,
						// newline or form feed, so "b\r" sorts as "b".
						int len = txt.length();
						if ((i == this.paragraphCount - 1) && len <= 1)
							dm = false;
						if (len > 0) {
							char cl = txt.charAt(len - 1);
							if (cl == '\r' || cl == '\n' || cl == '\f') {
								txt = txt.substring(0, len - 1);
							}
						}
					}
					scs[i - off][0] = parseValue(txt, type[0]);

				}
			} else {
				for (int i = off; i < this.paragraphCount; i++) {
					ArrayList s = (ArrayList) this.textParts.get(i);
					int sl = s.size();
					// A paragraph with fewer parts than the field number leaves that key null;
					// with fld[0] = 3, a row of two parts gets no first key.
					if (sl >= fld[0]) {
						scs[i - off][0] = parseValue((String) s.get(fld[0] - 1), type[0]);
					}
					for (int j = 1; j < fld.length; j++) {
						if (sl >= fld[j]) {
							scs[i - off][j] = parseValue((String) s.get(fld[j] - 1), type[j]);
						}
					}
				}
			}
			idx = new int[rows];
			for (int i = 0; i < rows; i++) {
				idx[i] = i;
			}
		}

		// Marks and comments that cross entry ends are shortened before any text is moved.
		adjustBounds(this.document, this.blockStart, this.selectionEnd);
		SheetIndex sl = (SheetIndex) this.document.getLayoutCache();
		// Records every layout-cache mark in the block as a leaf run plus an offset in it. After
		// the text moves, each mark can be reset to the same spot in its run, which has moved with
		// the text.
		int[] indexes = sl.findRange(this.blockStart, this.selectionEnd - this.blockStart);
		TextRun[] trs = new TextRun[indexes.length];
		long[] offset = new long[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			long p = sl.getPosition(indexes[i]);
			TextRun tr = this.document.getLeafElement(p);
			trs[i] = tr;
			offset[i] = p - tr.getStart(this.document);
		}

		Binder sc = editor.getBinder();
		// The spell or grammar checker is halted and its stored ranges cleared before the text
		// changes; it is restarted once the sort is done.
		if (sc != null && sc instanceof SpellGrammarChecker) {
			((SpellGrammarChecker) sc).waitForCancel();
			SpellRangeUtil.clearStoredRanges(this.document, this.blockStart, 1);
		}

		// Sorts the key rows; scs and idx hold one row per data entry, with the header left out.
		sortRecords(editor.getComponent(), scs, idx, this.flags3, descending, null, -1, asc);

		// After a sort that ran to the area end, if more text now follows the selection, the
		// attribute entry that indexOf finds with code 17 is removed from the run at the selection
		// end.
		if (dm && this.selectionEnd < this.document.getAreaEnd(this.selectionEnd)) {
			AttrStyleManager sm = (AttrStyleManager) this.document.getStyleManager();
			int[] ph = sm.getRunAttrs(this.document.getLeafElement(this.selectionEnd).getAttrIndex());
			if (ph != null) {
				int beforeIndex = ((WpDocument) this.document).getAttrTable().indexOf(ph, 17);
				if (beforeIndex != -1) {
					AttributeSet2 bfas = new AttributeSet2();
					sm.setIntArray(bfas, sm.removeEntry(ph, beforeIndex));
					((WpDocument) this.document).applyParagraphAttrs(this.selectionEnd, 1L, bfas);
				}
			}
		}
		// Puts each recorded mark back at its run's new start plus its saved offset.
		for (int i = 0; i < indexes.length; i++) {
			long np = trs[i].getStart(this.document) + offset[i];
			sl.update(indexes[i], np);
		}
		// Removes the newline added before the sort; it sits just before where endMark now lies.
		if (addedParagraph) {
			long s = ((WpDocument) this.document).getLayoutCache().getPosition(this.endMark);
			this.document.removeText(s - 1L, 1L);
		}
		((WpDocument) this.document).getLayoutCache().removeMark(this.endMark);
		// Cell marks exist only in cell mode; they are released together with endMark.
		if (this.marks != null) {
			int n = this.marks.size();
			for (int i = 0; i < n; i++) {
				((WpDocument) this.document).getLayoutCache().removeMark(((Integer) this.marks.get(i)).intValue());
			}
		}

		if (sc != null && sc instanceof SpellGrammarChecker) {
			((SpellGrammarChecker) sc).setHasPendingWord(true);
			((SpellGrammarChecker) sc).restartIfPending();
		}
		((WpDocument) this.document).fireInsertUpdate(pce);
		return true;
	}

	/**
	 * For paragraph sorts, collects the row range of sources[i] for each i in turn and rewrites
	 * the block in one move; for cell sorts, moves cells one at a time.
	 */
	@Override
	protected void emitChanges(int[] sources, int[] targets, ActionList al) {

		if (!this.cellMode) {
			int rows = this.paragraphCount;
			int off = 0;
			if (this.hasHeader) {
				rows--;
				off = 1;
			}

			// Row start and end offsets with the header skipped, so row 0 is the first data
			// paragraph.
			long[][] ss = new long[rows][2];
			for (int i = off; i < this.paragraphCount; i++) {
				ss[i - off][0] = ((Long) this.offsets.get(2 * i)).longValue();
				ss[i - off][1] = ss[i - off][0] + ((Long) this.offsets.get(2 * i + 1)).longValue();
			}
			int l = targets.length;

			ArrayList cs = new ArrayList();
			cs.add(Long.valueOf(ss[sources[0]][0]));
			cs.add(Long.valueOf(ss[sources[0]][1]));

			// Rows that follow each other in source order are joined. Sources [2, 0, 1] give the
			// range of row 2, then one range from row 0's start to row 1's end: four values
			// instead of six.
			for (int i = 1; i < l; i++) {
				if (sources[i] == sources[i - 1] + 1)
					cs.set(cs.size() - 1, Long.valueOf(ss[sources[i]][1]));
				else {
					cs.add(Long.valueOf(ss[sources[i]][0]));
					cs.add(Long.valueOf(ss[sources[i]][1]));
				}
			}

			long r[] = new long[cs.size()];
			for (int i = 0; i < r.length / 2; i++) {
				r[i * 2] = ((Long) cs.get(i * 2)).longValue();
				r[i * 2 + 1] = ((Long) cs.get(i * 2 + 1)).longValue();
			}

			ClipItem sci = new ClipItem(this.document.getMainControl().getSystemControl().getClipboard());
			try {
				((WpDocument) this.document).setSorting(true);
				moveRanges((WpDocument) this.document, r, sci);
			} finally {
				((WpDocument) this.document).setSorting(false);
			}
			sci.dispose();
			return;
		}

		int l = targets.length;
		// Each swap uses the target at i and the target at sources[i]. With the first flag set the
		// loop runs from the last index down, otherwise from the first up, and equal targets are
		// skipped.
		if (this.flags3[0]) {
			for (int i = l; i-- > 0;) {
				if (targets[i] != targets[sources[i]]) {
					swapCells(targets[i], targets[sources[i]]);
				}
			}
		} else {
			for (int i = 0; i < l; i++) {
				if (targets[i] != targets[sources[i]]) {
					swapCells(targets[i], targets[sources[i]]);
				}
			}
		}
		// With tracked changes, the selection is reset from the selection start to where endMark
		// now lies, if that end has moved.
		boolean hn = this.document.isTrackChanges();
		if (hn) {
			long s = ((WpDocument) this.document).getLayoutCache().getPosition(this.endMark);
			if (this.selectionEnd != s) {
				this.context.getCaret().setAdjusting(true);
				this.context.getCaret().setPosition(this.selectionStart);
				this.context.getCaret().moveDot(s);
				this.context.getCaret().setAdjusting(false);
			}
		}
	}

	/**
	 * Copies the given start and end pairs, in order, into data, deletes the block from blockStart
	 * to the selection end, and pastes the copy back, so the block's text comes out in the ranges'
	 * order. It then removes any helper newline it added and resets the selection.
	 */
	public void moveRanges(WpDocument document, long[] ranges, ClipItem data) {
		document.setUpdating(true);

		document.copyRanges(ranges, data);

		boolean nl = false;
		boolean vl = false;
		long ms = this.selectionEnd - this.blockStart;

		// Bounds of the block holding blockStart. For the two area kinds these are replaced by the
		// bounds of the area or sub-area run, and for the holder kind by the holder's offsets when
		// it qualifies.
		long ps = (document.getBlock(this.blockStart)).getBlockStart(document, this.blockStart);
		long pe = (document.getBlock(this.blockStart)).getBlockEnd(document, this.blockStart);
		// kind of area the block starts in
		long type = BitMaskUtil.getTypeBits(this.blockStart);
		boolean hn = document.isTrackChanges();
		if (type == 1152921504606846976L) {
			TextRun newrun = document.getAreaRun(this.blockStart);
			if (newrun != null) {
				ps = newrun.getStart(document);
				pe = newrun.getEnd(document);
			}
		} else if (type == 2305843009213693952L) {
			TextRun newrun = document.getSubAreaRun(this.blockStart);
			if (newrun != null) {
				ps = newrun.getStart(document);
				pe = newrun.getEnd(document);
			}
		} else if (type == 5764607523034234880L) {
			JalsaLioData sad = this.context.getContentHolder();
			if (sad != null && sad.getSolidObject() != null
					&& (sad.getSolidObject()).getObjectType() == 23 && sad.getSubType() != 12) {
				ps = sad.getStartOffset();
			}

			if (sad != null && ObjectRenderUtil.isLinked(sad.getSolidObject())) {
				ps = sad.getStartOffset();
				pe = sad.getEndOffset();
			}
		}

		// vl marks the plain-text and holder cases. By Java precedence, a newline is added when
		// the block length is zero or less, or when the block ends at the block end or covers the
		// whole block and the character two before the end is not a form feed.
		if (type == 0L || type == 5764607523034234880L) {
			vl = true;
			char aprep = this.selectionEnd > 2L ? document.getCharAt(this.selectionEnd - 2L) : '\000';
			if (ms <= 0L || (this.selectionEnd == pe || ms >= pe - ps) && aprep != '\f') {
				document.insertString(this.selectionEnd - 1L, "\n", null);
				// Without tracked changes, the new newline's formatting is reset, with the
				// user-data flag set only during that call; nl records that a newline must be
				// removed after pasting.
				if (!hn) {
					document.putUserData("CLEAR_FORMAT by sort", true);
					AttributeSet2 cas = new AttributeSet2(new short[] { -9, 0, 0 });
					document.applyAttributes(this.selectionEnd, 1L, cas);
					document.putUserData("CLEAR_FORMAT by sort", null);
					nl = true;
				}
			}
		} else if ((type == 1152921504606846976L || type == 2305843009213693952L)
				&& TextEditUtil.getAreaIndex(document, this.blockStart) != TextEditUtil.getAreaIndex(document,
						this.selectionEnd)) {
			// For the area kinds, the same newline is added when the block starts and ends in
			// different areas.
			document.insertString(this.selectionEnd - 1L, "\n", null);

			if (!hn) {
				document.putUserData("CLEAR_FORMAT by sort", true);
				AttributeSet2 cas = new AttributeSet2(new short[] { -9, 0, 0 });
				document.applyAttributes(this.selectionEnd, 1L, cas);
				document.putUserData("CLEAR_FORMAT by sort", null);
				nl = true;
			}

		}

		// These marks keep the selection end and the block end across the delete and paste.
		int beginMark = document.getLayoutCache().insert(this.selectionEnd, true);
		int endMark = document.getLayoutCache().insert(pe, true);
		boolean isselected = false;

		document.removeText(this.blockStart, ms);
		document.setUpdating(false);

		data.setCut(true);
		long s;
		// With tracked changes the paste goes to endMark's current position; postFixed then
		// records that it did not land at blockStart.
		if (hn) {
			s = document.getLayoutCache().getPosition(this.endMark);
		} else
			s = this.blockStart;
		boolean postFixed = (this.blockStart != s);
		document.pasteFrom(s, data);

		// isselected means beginMark moved even though the paste landed at blockStart.
		long ns = document.getLayoutCache().getPosition(beginMark);
		if (!postFixed && ns != this.selectionEnd)
			isselected = true;
		long ne = document.getLayoutCache().getPosition(endMark);
		if (nl || isselected) {
			if ((nl && postFixed) || (!nl && isselected)) {
				// If the selection end mark is at or after the block end mark, ns is pulled back
				// to one before ne.
				if (ne <= ns)
					ns = ne - 1L;
			}

			// A character is removed only when the search before ns returns non-zero. For a
			// selected block that ends right after a newline outside a table, ns steps back one
			// more.
			if (Searcher.search(document, ns - 1L, 1L) != 0L) {
				if (isselected && ns == ne
						&& ((ne - ps > 2L) ? document.getCharAt(ne - 2L) : '\000') == '\n'
						&& TableHelper.getTableAt(ne - 2L, document) == null)
					ns--;
				long pos;
				// pos is one before ns when ns is positive and either vl is false or no newline
				// was added while the block moved; otherwise it is ns itself.
				if (ns > 0L && (!vl || (!nl && isselected)))
					pos = ns - 1L;
				else {
					pos = ns;
				}

				// When the removed character is the last before the block end, entries with codes
				// 1 and 2 are dropped from the paragraph before it. The code 2 index is looked up
				// again after code 1 is removed, because the array has shifted.
				if (pos == ne - 1L && document.getLeafElement(pos - 1L) != null) {
					AttrStyleManager smp = (AttrStyleManager) document.getStyleManager();
					int[] phd = smp
							.getRunAttrs(document.getLeafElement(pos - 1L).getAttrIndex());
					if (phd != null) {
						int di = document.getAttrTable().indexOf(phd, 1);
						int fi = document.getAttrTable().indexOf(phd, 2);
						if (di != -1 || fi != -1) {
							AttributeSet2 as = new AttributeSet2();
							if (di != -1) {
								phd = smp.removeEntry(phd, di);
								fi = document.getAttrTable().indexOf(phd, 2);
							}
							if (fi != -1)
								phd = smp.removeEntry(phd, fi);
							smp.setIntArray(as, phd);
							document.replaceParagraphAttrs(pos - 1L, 1L, as);
						}
					}
				}
				boolean isEndPageBreak = false;
				char aprm = 0;
				// A form feed at the block end, when a newline was added and ns equals ne, means
				// no character is removed.
				if (nl && ns == ne) {
					aprm = (ne - ps > 1L) ? document.getCharAt(ne - 1L) : '\000';
				}
				if (aprm == '\f') {
					isEndPageBreak = true;
				}
				if (!isEndPageBreak) {
					AttributeSet2 attrs = null;

					// Outside the plain-text and holder cases, the run's cell attributes are saved
					// and reapplied after the removal.
					if (!vl) {
						TextRun pr = document.getLeafElement(pos);
						attrs = new AttributeSet2(pr.getCellRef(), document);
					}

					boolean isPartnerSelected = (pos == ne);
					document.removeText(pos, 1L);

					// When the removed character sat at the block end in a grouped editor, mark
					// ends at pos are shifted.
					if (isPartnerSelected && EditorGroups.isInGroup(this.context.getEditorType())
							&& DocumentHelper2.hasComponentAt(0, document)) {
						MarkManager manager = (MarkManager) document.getHandler(0);
						manager.shiftMarkEnds(pos);
					}

					if (attrs != null) {
						document.applyAttributes(pos, 1L, attrs);
					}
				}

				// The selection is reset from the selection start to the mark's new position if
				// that position moved.
				ns = document.getLayoutCache().getPosition(beginMark);
				if (ns != this.selectionEnd) {
					this.context.getCaret().setAdjusting(true);
					this.context.getCaret().setPosition(this.selectionStart);
					this.context.getCaret().moveDot(ns);
					this.context.getCaret().setAdjusting(false);
				}
			} else {
				// Otherwise the selection is extended to the block end mark when it lies past the
				// selection end mark.
				if (ne > ns) {
					this.context.getCaret().setAdjusting(true);
					this.context.getCaret().setPosition(this.selectionStart);
					this.context.getCaret().moveDot(ne);
					this.context.getCaret().setAdjusting(false);
				}
			}
		}
		document.getLayoutCache().removeMark(beginMark);
		document.getLayoutCache().removeMark(endMark);

		long ssp = this.context.getSelectionStart();
		long sep = this.context.getSelectionEnd();
		// Field ranges in the new selection are repainted when the document supports it and the
		// view mode is editable.
		if (DocumentHelper2.isSupported(document)
				&& SelectionUtil.isEditableMode(document.getViewMode())) {
			FieldManager tpm = (FieldManager) document.getHandler(5);
			tpm.paintRange(ssp, sep, this.context.getView());
		}
	}

	/**
	 * Cuts cell ti, using its length from ranges and the current position of its start mark, and
	 * pastes it at the start mark of cell si. Lengths are the ones measured before sorting;
	 * positions come from marks, so earlier swaps are taken into account.
	 */
	private void swapCells(int si, int ti) {
		ClipItem cci = new ClipItem(this.document.getMainControl().getSystemControl().getClipboard());
		long cl = this.ranges[ti][1];
		long cs = ((WpDocument) this.document).getLayoutCache().getPosition(((Integer) this.marks.get(2 * ti)).intValue());
		this.document.cutTo(cs, cl, cci);
		if (this.flags3[0]) {
			long cst = ((WpDocument) this.document).getLayoutCache().getPosition(((Integer) this.marks.get(2 * si)).intValue());
			this.document.pasteFrom(cst, cci);
		} else {
			long cst = ((WpDocument) this.document).getLayoutCache().getPosition(((Integer) this.marks.get(2 * si)).intValue());
			this.document.pasteFrom(cst, cci);
		}
		cci.dispose();
	}

	@Override
	protected void onChanged(int s, int t, ActionList al) {
	}

	@Override
	protected void onBegin() {
	}

	/**
	 * Turns entry text into a sort key by type code: codes 0 and 3 give the trimmed text, codes 1
	 * and 2 a Double, and any other code the text unchanged. A number that cannot be parsed gives
	 * null.
	 */
	private Object parseValue(String src, int type) {
		double d = 0.0D;
		Object ret = null;
		src.trim();
		int i;
		switch (type) {
		case 3:
		case 0:
			ret = src.trim();
			break;
		case 1:
			this.context.getComponent().prepareNumberFormat();

			d = TextWrapper.parseNumber(src);
			if (!Double.isNaN(d))
				return Double.valueOf(d);

			// If the whole text is not a number, the digits before the first non-digit are tried:
			// "12abc" gives 12.0, while "abc", or digits-only text that failed, gives null.
			i = 0;
			for (; i < src.length(); i++) {
				char c = src.charAt(i);
				if (c < '0' || c > '9') {
					String np = src.substring(0, i);
					if (np != null && !"".equals(np)) {
						double d2 = TextWrapper.parseNumber(np);
						if (!Double.isNaN(d2)) {
							return Double.valueOf(d2);
						}
					}
					break;
				}

			}

			break;
		case 2:
			// Code 2 uses the content-control parser, with no leading-digit fallback.
			d = ContentControls.parseNumber(src);
			if (!Double.isNaN(d))
				return Double.valueOf(d);
			break;
		default:
			ret = src;
		}

		return ret;
	}

	// clamps the ends of marks and comments that cross entry boundaries
	private void adjustBounds(DocumentModel d, long start, long end) {
		// A non-empty mark that starts before the first entry has its end set to that entry's
		// start. Otherwise its end becomes the end of the first entry it runs past, when it starts
		// no later than that end in cell mode, or before it for paragraphs.
		MarkManager mp = (MarkManager) d.getHandler(0);
		ShapeElement[] es = mp.getMarksInRange(start, end);
		if (es != null)
			if (this.cellMode) {
				for (int i = 0; i < es.length; i++) {

					ShapeElement e = es[i];
					long em = e.readStart(d);
					long ee = e.readEnd(d);
					if (em != ee) {
						for (int pi = 0; pi < this.ranges.length; pi++) {
							if (em < this.ranges[pi][0] && pi == 0) {
								e.setEndOffset(this.ranges[pi][0], d);
								break;
							}
							if (em <= this.ranges[pi][0] + this.ranges[pi][1]
									&& ee > this.ranges[pi][0] + this.ranges[pi][1]) {
								e.setEndOffset(this.ranges[pi][0] + this.ranges[pi][1], d);

								break;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < es.length; i++) {
					ShapeElement e = es[i];
					long st = e.readStart(d);
					long en = e.readEnd(d);
					if (st != en) {

						for (int pi = 0; pi < this.paragraphCount; pi++) {
							long ps = ((Long) this.offsets.get(2 * pi)).longValue();
							long pe = ps + ((Long) this.offsets.get(2 * pi + 1)).longValue();
							if (st < ps && pi == 0) {
								e.setEndOffset(ps, d);
								break;
							}
							if (st < pe && en > pe) {
								e.setEndOffset(pe, d);
								break;
							}
						}
					}
				}
			}
		// Comments are clamped the same way by moving their end mark in the layout cache, except
		// that for paragraphs the end is set one before the paragraph end.
		CommentSorter cp = (CommentSorter) d.getHandler(3);
		ISolidObject[] os = cp.getObjectsInRange(start, end);
		if (os != null)
			if (this.cellMode) {
				for (int i = 0; i < os.length; i++) {

					int cst = os[i].getWpCommentStart();
					int cend = os[i].getWpCommentEnd();
					long st = d.getPosition(cst);
					long en = d.getPosition(cend);
					if (st != en) {
						for (int pi = 0; pi < this.ranges.length; pi++) {
							if (st < this.ranges[pi][0] && pi == 0) {
								d.getLayoutCache().update(cend, this.ranges[pi][0]);
								break;
							}
							if (st <= this.ranges[pi][0] + this.ranges[pi][1]
									&& en > this.ranges[pi][0] + this.ranges[pi][1]) {
								d.getLayoutCache().update(cend, this.ranges[pi][0] + this.ranges[pi][1]);

								break;
							}
						}
					}
				}
			} else {
				for (int i = 0; i < os.length; i++) {

					int cst = os[i].getWpCommentStart();
					int cend = os[i].getWpCommentEnd();
					long st = d.getPosition(cst);
					long en = d.getPosition(cend);
					if (st != en) {

						for (int pi = 0; pi < this.paragraphCount; pi++) {
							long ps = ((Long) this.offsets.get(2 * pi)).longValue();
							long pe = ps + ((Long) this.offsets.get(2 * pi + 1)).longValue();
							if (st < ps && pi == 0) {
								d.getLayoutCache().update(cend, ps);
								break;
							}
							if (st < pe && en > pe) {
								d.getLayoutCache().update(cend, pe - 1L);
								break;
							}
						}
					}
				}
			}
	}

	/**
	 * Nothing is held here to release; doSort removes the marks it creates.
	 */
	@Override
	public void dispose() {
	}
}
