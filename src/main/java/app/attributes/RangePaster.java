/*
 * Reorders the rows of a table by key values from chosen key columns, or reorders its columns by
 * key rows when the attributes ask for that, using the sort inherited from TableSorter. pasteRange
 * and paste go through dispatchPaste into pasteRows or pasteColumns, which fix the block bounds
 * and key offsets. writeRowCells or writeColumnCells then check merges and cell layouts, turn key
 * cells into comparable values with convertValue, record undo and call sort. The onBegin and
 * onChanged overrides snapshot the block into the fields and write each snapshotted row or column
 * into its new place. Afterwards index positions, spell checking, merges, selection and views are
 * updated, and the attributes are stored under sheet property 210, 8.
 */
package app.attributes;

import game.commonkit.ReflectUtil;
import game.commonkit.TableSorter;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import sheet.edit.ActionList;
import app.border2.TableHelper;
import app.attrs.RowSpanElement;
import app.doc.attrs.TextChangeEvent;
import g.a2.b.spell.SpellRangeUtil;
import app.doc.util.TextEditor;
import doc.api.editor.spell.EditorHost;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.TextStyle;
import app.style2.SheetIndex;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.sort.TextWrapper;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.spell.check.SpellGrammarChecker;
import app.layout.align.BorderApplier;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.SegmentChange;
import app.sheet.edit4.TableObject;
import app.commands.CellMoveAction;
import app.task.CellRangeUndo;
import app.attrs.ChangeEvent2;
import app.commands.InsertPageCommand;
import app.commands.SetCellCommand;

/**
 * State is kept in fields between the setup in writeRowCells or writeColumnCells and the onBegin
 * and onChanged hooks, so one instance serves one reordering followed by dispose.
 */
public class RangePaster extends TableSorter implements Disposable{

	/**
	 * Holds the key matrix built before sort, one row per sorted row or column and one entry per
	 * key. onBegin then replaces it with a snapshot of the block's contents, indexed by position
	 * minus startRow and startCol.
	 */
	private Object[][] rangePasteEngine;
	/**
	 * Format values read in onBegin under attribute 32708, indexed [row - startRow][col -
	 * startCol].
	 */
	private int[][] formats;
	/**
	 * Text styles snapshotted in onBegin; dispose releases each one.
	 */
	private TextStyle[][] cellStyles;
	/**
	 * flags2 values of the snapshotted styles, written back only where DoorsUtil.isFlagSet holds.
	 */
	private int[][] flags2;
	/**
	 * Link targets from RangeEditor.getCellLinkTarget; a non-null entry switches the cell's
	 * overlay on when the cell is rewritten.
	 */
	private SheetStorage[][] overlays;
	/**
	 * Sheet model fetched in onBegin and disposed in dispose.
	 */
	private SheetModel2 engine;
	/**
	 * Block bounds set in writeRowCells or writeColumnCells; onBegin widens startRow and endRow to
	 * 0 and the max row for a whole-table column sort.
	 */
	private int startRow, startCol, endRow, endCol;
	/**
	 * Row nodes of the block, kept only in whole-row mode and put back by onChanged.
	 */
	private ContainerNode[] rows;
	private TableObject sheet;
	/**
	 * True for a column sort; set in dispatchPaste and read by updateAssociations and onChanged to
	 * pick their path.
	 */
	private boolean rangeMode;
	/**
	 * True when all rows (column sort) or all columns (row sort) of the table take part instead of
	 * the given range.
	 */
	private boolean wholeRows;
	
	/**
	 * Reorders the rows of the whole table keyed on one column, using the
	 * settings stored with the sheet (or defaults when none are stored).
	 * @param view the editor view
	 * @param sheet the table
	 * @param col the key column
	 * @param fillDown the order flag for the key column
	 * @param autoRowSpan the selected position ranges
	 * @return true if the table was changed
	 */
	static public boolean pasteRange(TextEditor view, TableObject sheet, int col, boolean fillDown, long[] autoRowSpan) {
		// Stored settings, when present, are an int[] whose first element is decoded together with
		// the sheet's data reference.
		RangeAttributes ra = null;
		DocumentModel model = sheet.getDocument();
		SheetModel2 engine = TableHelper.getSheetAt(model, sheet.getSheetIndex());
		Object array = engine.getProperty(210, 8);
		if (array instanceof int[]) {
			ra = new RangeAttributes(((int [])array)[0], engine.getDataRef());
		}
		if (ra == null) {
			ra = new RangeAttributes(); // did not have one yet - make up a default
		}
		int start = sheet.getMinRow();
		int end = sheet.getMaxRow();
		// A table whose max row is only one above its min row is rejected, so at least three rows
		// are needed: the header plus two rows to order.
		if (end - start <= 1) {
			MessageBox.show("c11050");
			return false;
		}
		ra.setHeader(true);
		ra.setAscending(new boolean[] { fillDown });
		ra.setOffsets(new int[] { col });
		ra.setSkipCounts(new int[1]);
		// The key's data type is read from the first row below the header.
		ra.setType(0, BorderApplier.getCellDataType(sheet, sheet.getMinRow() + 1, col, engine));
		ra.startRow = start;
		ra.endRow = end;
		ra.startCol = sheet.getMinCol();
		ra.endCol = sheet.getMaxCol();
		ra.setRangeLimited(true);
		RangePaster rp = new RangePaster();
		// Passing false forces a row sort whatever the stored settings say.
		boolean b = rp.dispatchPaste(view, sheet, ra, autoRowSpan, false);
		return b;
	}

	public boolean paste(TextEditor view, TableObject sheet, RangeAttributes attributes,
			long[] selection) {
		return dispatchPaste(view, sheet, attributes, selection, attributes.isByColumns());
	}
	
	private boolean dispatchPaste(TextEditor view, TableObject sheet, RangeAttributes attributes,
			long[] selection, boolean pasteAsColumns) {
		rangeMode = pasteAsColumns;
		if (rangeMode) {
			PageLayout layout = sheet.getLayout(attributes.startRow, attributes.startCol);
			PageLayout last   = sheet.getLayout(attributes.startRow, attributes.endCol);
			// When the layout at the end column reports isVisible its parent is used instead, so
			// endCol becomes that parent's range end; startCol snaps to the start of the first
			// layout's range.
			if (last.isVisible()) last = last.getParent();
			attributes.startCol = layout.getCellRange().getStartCol();
			attributes.endCol = last.getCellRange().getEndCol();
			return pasteColumns(view, sheet, attributes, selection);
		}
		else {
			return pasteRows(view, sheet, attributes, selection);
		}
	}
	
	private boolean pasteColumns(TextEditor view, TableObject sheet, RangeAttributes attributes,
			long[] selection) {
		if (attributes == null) return false;
		this.sheet = sheet;
		int start = attributes.startRow;
		int end   = attributes.endRow;
		int dest  = attributes.startCol;
		int last  = attributes.endCol;
		int[] offsets = attributes.getOffsets();
		// whole table: offsets become absolute rows and all rows take part
		if (attributes.isWholeTable() || !attributes.isRangeLimited()) {
			// Example: start 3 and offsets {2} give {5}; with start then reset to a min row of 0,
			// writeColumnCells reads the key from row 0 + 5 = 5.
			int oinit = offsets.length;
			while (oinit-- > 0) {
				offsets[oinit] += start;
			}
			start = sheet.getMinRow();
			end   = sheet.getMaxRow();
			wholeRows = true;
		}
		else {
			wholeRows = false;
		}
		if (attributes.hasHeader()) { 
			// the first column is a header and is left out
			dest ++;
		}
		// hasHeader is passed as skipDestCol so the skipped header column still counts in the
		// merge check and the final selection.
		if (writeColumnCells(view, sheet, start, dest, end, last, offsets, attributes.getAscending(), attributes.getTypes(), attributes.getSkipCounts(), attributes.getDelimiter(), 
				attributes.isFillDown(), attributes.isRangeLimited(), attributes.isWholeTable(), attributes.hasHeader(), selection)) {
			DocumentModel model = sheet.getDocument();
			SheetModel2 engine = TableHelper.getSheetAt(model, sheet.getSheetIndex());
			// Attributes are encoded and stored under property 210, 8, the slot pasteRange reads,
			// only after a successful reorder; a ChangeEvent2 is fired first when recording.
			int[] realDataRef = { attributes.encode(engine.getDataRef()) };
			
			if (model.isRecording()) {
				model.fireCommand(new ChangeEvent2(engine, realDataRef, model));
			}
			engine.setProperty(210, 8, realDataRef);
			return true;
		}
		return false;
	}

	private boolean writeColumnCells(TextEditor view, TableObject sheet, int start,
			int dest, int end, int last, int[] offsets, boolean[] paste0, int[] paste1, int[] skip, char cellDelimiter, boolean isFillDown, 
			boolean pasteMerged, boolean restoreMerge, boolean skipDestCol, long[] selection) {
		DocumentModel model = this.sheet.getDocument();
		// merged cells in the target block cannot be rearranged
		if (wholeRows) {
			if (BorderApplier.hasMergeAreas(sheet)) {
				MessageBox.show("w10135");
				return false;
			}
		}
		else {
			if (BorderApplier.hasMergeAreaAt(sheet, start, skipDestCol ? dest - 1 : dest, end, last)) {
				MessageBox.show("w10135");
				return false;
			}
		}
		startRow = start;
		endRow = end;
		startCol = dest;
		endCol = last;
		// At least two columns must remain after the header column is skipped.
		if (last - dest <= 0) {
			MessageBox.show("c11050");
			return false;
		}
		this.sheet = sheet;
		long evPos = this.sheet.getStartOffset();
		// ev spans the table's whole text and is fired only after the reorder has finished.
		TextEvent ev =  new ChangeEvent2(model, evPos, sheet.getEndOffset() - evPos, 
				1, 0);
		if (model.isRecording()) {
			TextChangeEvent tev = ((WpDocument)model).createTextEvent(model, evPos, sheet.getEndOffset() - evPos, 
						1, 0);
			model.fireCommand(new CellMoveAction(this.sheet, tev, 8, 0));
		}
		// Every cell of the block needs a layout that does not report isVisible; otherwise the
		// reorder stops with a message.
		for (int i = start; i <= end; i ++) {
			for (int j = dest; j <= last; j ++) {
				PageLayout region = this.sheet.getLayoutAt(i, j);
				if (region == null || region.isVisible()) {
					MessageBox.show("c11299");
					return false;
				}
			}
		}
		// rangePasteEngine[pos][e] is key e of column dest + pos, and deltas[pos] keeps that
		// column index for sort.
		rangePasteEngine = new Object[last - dest + 1][offsets.length];
		int[] deltas = new int [rangePasteEngine.length];
		boolean[] vt = new boolean[paste1.length];
		for (int i = 0; i < paste1.length; i ++) {
			// vt marks keys of type 0, which convertValue returns as strings.
			vt[i] = (paste1[i] == 0);
		}
		SheetModel2 sheetInterface = TableHelper.getSheetAt(model, sheet.getSheetIndex());
		for (int i = dest, pos = 0; i <= last; i ++) {
			for (int e = 0; e < offsets.length; e++) {
				// Key rows are offsets from start; for example, start 2 and offset 3 read row 5.
				int row = start + offsets[e]; 
				rangePasteEngine[pos][e] = this.convertValue(model, sheet.getLayoutAt(row, i).getContent(), paste1[e], skip[e], cellDelimiter, sheetInterface);
			}  
			deltas[pos++] = i;  
		}    
		// Answering 2 to the q21048 prompt cancels before any cell is moved.
		if (model.needsConfirmation()) {
			if (MessageBox.show("q21048") == 2) {
				return false;
			}
		}
		// bv gathers the reorder's edits for undo; it is completed and fired after sort only when
		// recording.
		InsertPageCommand bv = null;
		if (model.isRecording()) {
			bv = new InsertPageCommand(this.sheet);
		}
		updateAssociations(model, this.sheet, start, end, pasteMerged, selection);
		long pos = this.sheet.getStartOffset();
		long length = this.sheet.getEndOffset() - pos;
		SheetIndex si = (SheetIndex)model.getIndexStore();
		// Index entry positions are saved as text run plus offset because the reorder moves text;
		// after refreshTable each entry is set back to its run's new offset plus the saved
		// distance.
		int[] sis = si.findRange(pos, length);
		TextRun[] tvs = new TextRun[sis.length];
		long[] os = new long[sis.length];
		// remember index entries relative to their text runs
		for (int e = 0; e < sis.length; e ++) {
			long spos = si.getPosition(sis[e]);
			TextRun tv = model.getLeafElement(spos);
			tvs[e] = tv;
			os[e] = spos - tv.getOffset(model);
		}
		EditorHost ts = view.getSpellChecker();
		// Checking is stopped and the table's stored ranges are cleared while text moves, then
		// checking is switched on and restarted below.
		if (ts != null && ts instanceof SpellGrammarChecker) {
			((SpellGrammarChecker)ts).stopChecking();
			SpellRangeUtil.clearStoredRanges(model, sheet.getStartOffset(), 1);
		}
		// The inherited sort takes the key matrix, the positions in deltas, the per-key order
		// flags and the string flags; this class's onBegin and onChanged overrides are where cells
		// are snapshotted and rewritten.
		sort(view.getView(), rangePasteEngine, deltas, paste0, vt, bv, -1, isFillDown);
		if (model.isRecording()) {
			bv.complete();
			model.fireCommand(bv);
		}
		TableHelper.refreshTable(this.sheet, evPos);
		for (int e = 0; e < sis.length; e ++) {
			long npos = tvs[e].getOffset(model) + os[e];
			si.update(sis[e], npos);
		}
		
		if (ts != null && ts instanceof SpellGrammarChecker) {
			((SpellGrammarChecker)ts).setChecking(true);
			((SpellGrammarChecker)ts).restartChecking();
		}
		// Merges are rebuilt and the table restored at evPos before the selection below reads
		// layout indexes.
		RangeEditor.rebuildMerges(model, this.sheet);
		this.sheet.restore(evPos);
		// Whole-table mode runs action-handler command 27; otherwise the block is selected, one
		// column wider on the left when a header was skipped.
		if (wholeRows) {
			view.getActionHandler().runCommand(view, 27);
		}
		else {
			int selStartRow = start;
			int selEndRow = end;
			int selStartCol    = skipDestCol ? sheet.getLayoutAt(start, dest).getIndex() - 1 : sheet.getLayoutAt(start, dest).getIndex();
			int selEndCol      = sheet.getLayoutAt(start, last).getIndex();
			AutoSumHelper.selectCellRange(view, selStartRow, selStartCol, selEndRow, selEndCol, sheet);
		}
		// One SegmentChange with flag 65536 over the table is added to ev and fired as an insert
		// update before the document's refresh target is redrawn.
		ev.addChange(new SegmentChange(this.sheet, this.sheet, -1, null, null, 65536));
		((WpDocument)model).fireInsertUpdate(ev);
		ViewRefresher.refresh(model.getDocumentRoot().getSheetInfo().getRefreshTarget(), null);
		return true;
	}
 
 	private boolean pasteRows(TextEditor view, TableObject sheet, RangeAttributes attributes,
 			long[] selection) {
 		if (attributes == null) return false;
		this.sheet = sheet;
		int start = attributes.startRow;
		int end   = attributes.endRow;
		int dest  = attributes.startCol;
		int last  = attributes.endCol;
		int[] offsets = attributes.getOffsets();
		// whole table: offsets become absolute columns and all columns take part
		if (attributes.isWholeTable() || !attributes.isRangeLimited()) {
			// Only whole-table mode shifts offsets by dest; when the range is merely not limited,
			// continue skips every offset, so keys stay relative to the min column. Example: whole
			// table, dest 2 and offset 1 give 3, read at min column 0 + 3.
			int oinit = offsets.length;
			while (oinit-- > 0) {
				if (!attributes.isWholeTable())
					continue;
				offsets[oinit] += dest;
			}
			dest  = this.sheet.getMinCol();
			last  = this.sheet.getMaxCol();
			wholeRows = true;
		}
		else {
			wholeRows = false;
		}
		if (attributes.hasHeader()) { 
			// the first row is a header and is left out
			start ++;
		}
		// As in pasteColumns, hasHeader goes in as skipDestCol so the header row joins the merge
		// check and selection.
		if (writeRowCells(view, sheet, start, dest, end, last, offsets, attributes.getAscending(), attributes.getTypes(), attributes.getSkipCounts(), attributes.getDelimiter(), 
				attributes.isFillDown(), attributes.isRangeLimited(), attributes.isWholeTable(), attributes.hasHeader(), selection)) {
			DocumentModel model = sheet.getDocument();
			SheetModel2 engine = TableHelper.getSheetAt(model, sheet.getSheetIndex());
			int[] realDataRef = { attributes.encode(engine.getDataRef()) };
			
			if (model.isRecording()) {
				model.fireCommand(new ChangeEvent2(engine, realDataRef, model));
			}
			engine.setProperty(210, 8, realDataRef);
			return true;
		}
		return false;
	}
 
 	private boolean writeRowCells(TextEditor view, TableObject sheet, int start,
			int dest, int end, int last, int[] offsets, boolean[] paste0, int[] paste1, int[] skip, char cellDelimiter, boolean isFillDown, 
			boolean pasteMerged, boolean restoreMerge, boolean skipDestCol, long[] selection) {
		DocumentModel model = this.sheet.getDocument();
		// merged cells in the target block cannot be rearranged
		if (wholeRows) {
			// In whole-table mode merges are checked only when restoreMerge, the whole-table flag,
			// is set; a table that is just not range limited skips this check.
			if (restoreMerge && BorderApplier.hasAnyMergedCells(sheet)) {
				MessageBox.show("w10135");
				return false;
			}
		}
		else {
			if (BorderApplier.hasMergedInRange(sheet, skipDestCol ? start - 1 : start, dest, end, last)) {
				MessageBox.show("w10135");
				return false;
			}
		}
		// cherrySkip holds for a range-limited sort that is not whole-table; it turns a one-row
		// block and short rows into errors with a message.
		boolean cherrySkip = pasteMerged && !restoreMerge;
		startRow = start;
		endRow = end;
		startCol = dest;
		endCol = last;
		// Example: start 4 and end 4 return false silently unless cherrySkip holds; an inverted
		// range always shows the message.
		if (end - start <= 0) {
			if (end != start || cherrySkip) {
				MessageBox.show("c11050");
			}
			return false;
		}
		this.sheet = sheet;
		long evPos = this.sheet.getStartOffset();
		TextEvent ev =  new ChangeEvent2(model, evPos, sheet.getEndOffset() - evPos, 
				1, 0);
		if (model.isRecording()) {
			TextChangeEvent tev = ((WpDocument)model).createTextEvent(model, evPos, sheet.getEndOffset() - evPos, 
						1, 0);
			model.fireCommand(new CellMoveAction(this.sheet, tev, 8, 0));
		}
		// The layout check runs only for a partial block.
		if (!wholeRows) {
			for (int i = start; i <= end; i ++) {
				for (int j = dest; j <= last; j ++) {
					PageLayout region = this.sheet.getLayout(i, j);
					if (region == null || region.isVisible()) {
						MessageBox.show("c11050");
						return false;
					}
				}
			}
		}
		// One key row per table row; deltas[pos] holds row index start + pos.
		rangePasteEngine = new Object[end - start + 1][offsets.length];
		int[] deltas = new int [rangePasteEngine.length];
		boolean[] vt = new boolean[paste1.length];
		for (int i = 0; i < paste1.length; i ++) {
			vt[i] = (paste1[i] == 0);
		}
		SheetModel2 sheetInterface = TableHelper.getSheetAt(model, sheet.getSheetIndex());
		for (int i = start, pos = 0; i <= end; i ++) {
			ContainerNode cl = sheet.getRowAt(i);  
			int cmax;                            
			cmax = cl.getEntryCount();
			for (int e = 0; e < offsets.length; e++) {
				int col = dest + offsets[e]; 
				// When the row has fewer entries than the key column, the key stays null, unless
				// cherrySkip holds, which aborts.
				if (col >= cmax) {
					// the row is shorter than the key column
					if (cherrySkip) {
						MessageBox.show("c11050");
						return false;
					}
				}
				else {
					rangePasteEngine[pos][e] = this.convertValue(model, sheet.getLayout(i, col).getContent(), paste1[e], skip[e], cellDelimiter, sheetInterface);
				}
			}  
			deltas[pos++] = i;  
		}    
		if (model.needsConfirmation()) {
			if (MessageBox.show("q21048") == 2) {
				return false;
			}
		}
		InsertPageCommand bv = null;
		if (model.isRecording()) {
			bv = new InsertPageCommand(this.sheet);
		}
		updateAssociations(model, this.sheet, start, end, pasteMerged, selection);
		long pos = this.sheet.getStartOffset();
		long length = this.sheet.getEndOffset() - pos;
		SheetIndex si = (SheetIndex)model.getIndexStore();
		int[] sis = si.findRange(pos, length);
		TextRun[] tvs = new TextRun[sis.length];
		long[] os = new long[sis.length];
		// remember index entries relative to their text runs
		for (int e = 0; e < sis.length; e ++) {
			long spos = si.getPosition(sis[e]);
			TextRun tv = model.getLeafElement(spos);
			tvs[e] = tv;
			os[e] = spos - tv.getOffset(model);
		}
		EditorHost ts = view.getSpellChecker();
		if (ts != null && ts instanceof SpellGrammarChecker) {
			((SpellGrammarChecker)ts).stopChecking();
			SpellRangeUtil.clearStoredRanges(model, sheet.getStartOffset(), 1);
		}
		sort(view.getView(), rangePasteEngine, deltas, paste0, vt, bv, -1, isFillDown);
		if (model.isRecording()) {
			bv.complete();
			model.fireCommand(bv);
		}
		TableHelper.refreshTable(this.sheet, evPos);
		for (int e = 0; e < sis.length; e ++) {
			long npos = tvs[e].getOffset(model) + os[e];
			si.update(sis[e], npos);
		}
		
		if (ts != null && ts instanceof SpellGrammarChecker) {
			((SpellGrammarChecker)ts).setChecking(true);
			((SpellGrammarChecker)ts).restartChecking();
		}
		RangeEditor.rebuildMerges(model, this.sheet);
		this.sheet.restore(evPos);
		if (wholeRows) {
			view.getActionHandler().runCommand(view, 27);
		}
		else {
			// The block is selected one row higher when a header row was skipped.
			AutoSumHelper.selectCellRange(view, skipDestCol ? start - 1 : start, dest, end, last, sheet);
		}
		ev.addChange(new SegmentChange(this.sheet, this.sheet, -1, null, null, 65536));
		((WpDocument)model).fireInsertUpdate(ev);
		ViewRefresher.refresh(model.getDocumentRoot().getSheetInfo().getRefreshTarget(), null);
		return true;
	}
	
	/**
	 * numberingType selects a string key (0 and 3), a number (1) or a date (2); ammount picks one
	 * delimited field of the text; other types return the cell value itself.
	 */
	private Object convertValue(DocumentModel model, Object value, int numberingType, int ammount, char cellDelimiter, SheetModel2 si) {
		String s = null;
		int count;
		// The unwrapped value is also what the default case returns.
		if (value instanceof SheetStorage) value = ((SheetStorage)value).getValue(); 
		if (value instanceof RowSpanElement) {
			// Cell text is built with the numbering flag set only for numeric keys.
			s = TextWrapper.buildCellText(model, si.getDataRef(), (RowSpanElement)value, numberingType == 1);
			count = s.length();   
			if (count > 0) {
				// strip trailing line breaks and 0x14 control characters
				char c = s.charAt(count - 1);  
				while (c == '\r' || c == '\n' || c == 20) {
					s =  s.substring(0, s.length() - 1); 
					if (s.length() == 0) break;
					c =  s.charAt(s.length() - 1);      
				}    
				// strip leading 0x14 control characters
				if (s.length() > 0) {
					c = s.charAt(0);     
					// The trailing strip leaves a last character other than 0x14, so this loop
					// stops before s is empty.
					while (c == 20) {
						s =  s.substring(1, s.length()); 
						c =  s.charAt(0);   
					}    
				}    
			}    
		} else {
			s = value.toString();
		}
		s = s.trim();
		// keep only the requested delimited part
		if (ammount-- > 0) {
			int cut = -1;
			while (true) {
				if (ammount == 0) {
					int cutEnd = s.indexOf(cellDelimiter, cut + 1);
					if (cutEnd < 0) {
						cutEnd = s.length();  
					}
					s = s.substring(cut + 1, cutEnd); 	        
					break;
				}               
				cut = s.indexOf(cellDelimiter, cut + 1);
				if (cut < 0) {
					return null;
				}
				ammount --;
			}               
		}
		switch (numberingType) {
			case 0:    // string
			case 3:
				return s;
			case 1:
				double dt;
				// computeNumber gives NaN when the text cannot be parsed.
				dt = si.computeNumber(s, null, 1); 
				if (!Double.isNaN(dt)) {
					return dt;
				}
				// retry with the leading numeric part
				for (int i = 0; i < s.length(); i ++) {
					char c = s.charAt(i);    
					if (c != '-' && c != '.' && (c < '0' || c > '9') && c != ',') {
						s = s.substring(0, i); 
						if (s != null && !"".equals(s)) {
							dt = si.computeNumber(s, null, 1); 
							if (!Double.isNaN(dt)) {
								return dt;
							}
						}
						break;
					}
				}    
				break;
			case 2:
				break;
			default:  
				return value;
		}
		// Type 2 and failed type 1 keys reach here; a failed date parse yields null, otherwise the
		// date as a double.
		double date = si.parseDate(s);
		if (Double.isNaN(date)) {
			return null;
		}
		return date;
	}

	private void updateAssociations(DocumentModel model, TableObject sheet, int start,
			int end, boolean pasteMerged,
			long[] selection) {
		// Handler 0 is cast to MarkManager; marks whose ends would land in different cells after
		// the move are moved to their start position.
		MarkManager tp = (MarkManager)model.getHandler(0);
		// In column mode or a range-limited sort, selection holds a count at index 0 and position
		// pairs from index 2, e.g. count 2 reads [2,3] and [4,5]; marks there spanning different
		// rows are moved.
		if (pasteMerged || rangeMode) {
			for (int i = 0; i < selection[0]; i++) {
				long fp = selection[(2 * i) + 2];
				long lp = selection[(2 * i) + 3];
				ShapeElement[] attachments = tp.getMarksInRange(fp, lp);
				if (attachments != null) {
					for (int e = 0; e < attachments.length; e++) {
						ShapeElement mark = attachments[e];
						int sr = sheet.rowOf(mark.readStart(model), model);
						int er = sheet.rowOf(mark.readEnd(model), model);
						if (sr != er) {
							mark.moveTo(model.getPosition(mark.getStart()), model);
						}
					}
				}
			}
		}
		else {
			// Otherwise marks between row start's start and row end's end that span different
			// columns are moved.
			ShapeElement[] attachments = tp.getMarksInRange(sheet.getRowAt(start).getStartIndex(), sheet.getRowAt(end).getEndIndex());
			if (attachments != null) {
				for (int i = 0; i < attachments.length; i++) {
					ShapeElement mark = attachments[i];
					int sc = sheet.columnOf(mark.readStart(model), model);
					int ec = sheet.columnOf(mark.readEnd(model), model);
					if (sc != ec) {
						mark.moveTo(model.getPosition(mark.getStart()), model);
					}
				}
			}
		}
	}
	
	@Override
	protected void onChanged(int start, int end, ActionList actionList) {
		if (rangeMode) {
			restoreColumn(start, end, actionList);
			return;
		}
		DocumentModel model = sheet.getDocument();
		int sheetIndex = sheet.getSheetIndex();
		if (wholeRows) {
			if (model.isRecording()) {
				ContainerNode newRow;
				newRow = (ContainerNode) sheet.getRowList().get(start);
				// The row node replacement is recorded for undo before it is made.
				SetCellCommand rdu = new SetCellCommand(sheet, start, newRow, rows[end - this.startRow]);
				if (actionList != null) 
					actionList.add(rdu);
			}
			sheet.getRowList().set(start, rows[end - this.startRow]);
			ActionList action = null;
			// Row-level data (column -1) lives at snapshot index 0 and column i at i - startCol +
			// 1; each write gets an undo action created by class name when recording.
			if (model.isRecording()) action = (ActionList) ReflectUtil.newInstanceWithArgs("g.a5.d.l", engine, start, -1, start, -1);
			engine.setCellData(start,  -1, (CellData)rangePasteEngine[end - this.startRow][0]);
			if (model.isRecording() && actionList != null) actionList.add(action);
			for (int i = this.startCol, e = 1; i <= this.endCol; i ++, e++) {
				action = null;
				if (model.isRecording()) action = (ActionList) ReflectUtil.newInstanceWithArgs("g.a5.d.l", engine, start, i, start, i);
				engine.setCellData(start,  i, (CellData)rangePasteEngine[end - this.startRow][e]);
				if (model.isRecording() && actionList != null) actionList.add(action);
			}
			// shift the cell ranges of the moved row to its new position
			ContainerNode line = this.sheet.getRowAt(start);
			// Example: the row taken from 7 placed at 4 gives delta -3, so a range on rows 7..7
			// becomes 4..4; an undo entry holding a clone is added only when the row actually
			// moved.
			int delta = start - end;
			int pre = line.getEntryCount();
			while (pre -- > 0) {
				PageLayout layout = line.getChild(pre);
				CellRange range = layout.getCellRange();
				if (model.isRecording() && delta != 0) {
					CellRangeUndo action2 = new CellRangeUndo(this.sheet, layout.getPosition().getIndex(), 
																				layout.getIndex(), range.clone(), 1);
					if (actionList != null) actionList.add(action2);
				}
				range.setStartRow(range.getStartRow() + delta);
				range.setEndRow(range.getEndRow() + delta);
				layout.setCellRange(range);
			}
			return;
		}
		// Partial rows get content and format rewritten with undo, flags2 restored when set, and
		// the overlay turned on with its stored link target or off when none.
		for (int e = startCol, pos = 0; e <= endCol; e ++, pos ++) {
			PageLayout pageLayout = sheet.getLayout(start, e);
			if (pageLayout == null) 
				continue;
			RangeEditor.setObjectAtSelectionWithUndo(model, sheetIndex, pageLayout, formats[end - this.startRow][pos], rangePasteEngine[end - this.startRow][pos], actionList);
			if (DoorsUtil.isFlagSet(flags2[end - this.startRow][pos])) {
				pageLayout.getTextStyle().setFlags2(flags2[end - this.startRow][pos]);
			}
			if (overlays[end - this.startRow][pos] != null) {
				pageLayout.getTextStyle().setOverlayVisible(true);
				RangeEditor.replaceCellObjectWithUndo(model, engine, pageLayout.getCellRange().getStartRow(), pageLayout.getCellRange().getFirstCol(), overlays[end - this.startRow][pos]);
			}
			else {
				pageLayout.getTextStyle().setOverlayVisible(false);
			}
		}
	}
	
	/**
	 * Same per-cell restoration as partial-row onChanged, down a column: snapshot column end -
	 * startCol is written into column start for each row from startRow to endRow.
	 */
	private void restoreColumn(int start, int end, ActionList actionList) {
		DocumentModel model = sheet.getDocument();
		int sheetIndex = sheet.getSheetIndex();
		for (int i = this.startRow, e = 0; i <= this.endRow; i ++, e ++) {
			PageLayout layout = sheet.getLayoutAt(i, start);
			if (layout == null) 
				continue;
			RangeEditor.setObjectAtSelectionWithUndo(model, sheetIndex, layout, formats[e][end - this.startCol], rangePasteEngine[e][end - this.startCol], actionList);
			if (DoorsUtil.isFlagSet(flags2[e][end - this.startCol])) {
				layout.getTextStyle().setFlags2(flags2[e][end - this.startCol]);
			}
			if (overlays[e][end - this.startCol] != null) {
				layout.getTextStyle().setOverlayVisible(true);
				RangeEditor.replaceCellObjectWithUndo(model, engine, layout.getCellRange().getStartRow(), layout.getCellRange().getFirstCol(), overlays[e][end - this.startCol]);
			}
			else {
				layout.getTextStyle().setOverlayVisible(false);
			}
		}
	}
	@Override
	protected void onBegin() {
		// Snapshots the block so onChanged can read original values while cells are being
		// overwritten.
		engine = TableHelper.getSheetAt(sheet.getDocument(), sheet.getSheetIndex());
		if (wholeRows) {
			if (!rangeMode) {
				// keep the row nodes and their cell data for whole-row moves
				int len = this.endRow - this.startRow + 1;
				rows = new ContainerNode[len];
				// One extra slot per row because index 0 holds the row-level data read at column
				// -1.
				rangePasteEngine    = new Object[len][this.endCol - this.startCol + 2];
				for (int i = this.startRow, e = 0; i <= endRow; i ++, e++) {
					rows[e] = sheet.getRowAt(i);
					rangePasteEngine[e][0] = engine.getCellData(i, -1);
					for (int j = startCol, k = 1; j <= endCol; j ++, k++) {
						rangePasteEngine[e][k] = engine.getCellData(i, j);
					}
				}
				return;
			}
			else {
				// A whole-table column sort snapshots every row from 0 to the max row.
				this.startRow = 0;
				this.endRow = sheet.getMaxRow();
			}
		}
		int len = this.endRow - this.startRow + 1;
		rangePasteEngine = new Object[len][this.endCol - this.startCol + 1];
		formats = new int[len][this.endCol - this.startCol + 1];
		cellStyles = new TextStyle[len][this.endCol - this.startCol + 1];
		flags2 = new int[len][this.endCol - this.startCol + 1];
		overlays    = new SheetStorage[len][this.endCol - this.startCol + 1];
		for (int i = this.startRow, e = 0; i <= endRow; i ++, e++) {
			for (int j = startCol, k = 0; j <= endCol; j ++, k ++) {
				PageLayout pl = sheet.getLayout(i, j);
				if (pl == null) continue;
				rangePasteEngine[e][k] = pl.getContent();
				// Attributes and link targets are read at the start row and first column of each
				// layout's cell range.
				formats[e][k] = engine.getCellAttributeValue(pl.getCellRange().getStartRow(), 
							pl.getCellRange().getFirstCol(), 32708);
				cellStyles[e][k]  = pl.getTextStyle();
				flags2[e][k]  = cellStyles[e][k].getFlags2();
				overlays[e][k] = RangeEditor.getCellLinkTarget(engine, pl.getCellRange().getStartRow(), pl.getCellRange().getFirstCol());
			}
		}
	}

	/**
	 * Clears snapshot references, releases stored text styles, disposes stored link targets, row
	 * nodes and the sheet model; formats and flags2 are simply dropped.
	 */
	@Override
	public void dispose() {
		if (rangePasteEngine != null) {
			for (int i = 0, j = rangePasteEngine.length; i < j; i++ ) {
				for (int k = 0, l = rangePasteEngine[i].length; k < l; k++ ) {
					rangePasteEngine[i][k] = null;
				}
			}
		}
		formats = null;
		if (cellStyles != null) {
			for (int i = 0, j = cellStyles.length; i < j; i++ ) {
				for (int k = 0, l = cellStyles[i].length; k < l; k++ ) {
					if (cellStyles[i][k] != null) {
						cellStyles[i][k].release();
					}
					cellStyles[i][k] = null;
				}
			}
		}
		flags2 = null;
		if (overlays != null) {
			for (int i = 0, j = overlays.length; i < j; i++ ) {
				for (int k = 0, l = overlays[i].length; k < l; k++ ) {
					if (overlays[i][k] != null) {
						((Disposable) overlays[i][k]).dispose();
					}
					overlays[i][k] = null;
				}
			}
		}
		if (rows != null) {
			for (int i = 0, j = rows.length; i < j; i++ ) {
				rows[i].dispose();
				rows[i] = null;
			}
		}
		if (sheet != null) {
			sheet = null;
		}
		if (engine != null) {
			engine.dispose();
			engine = null;
		}
	}
}
