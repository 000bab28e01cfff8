/*
 * Partitions a document's offset space into five root runs, one per block of 2^60 offsets, each
 * backed by a row of the document's DoorData sheet. Offset queries pick a root or a row and then
 * read the sheet through CellLookup or getValueAt. Row numbers used for sheet rows start at 101.
 * Editing hooks cover first-row setup, row shifting after attribute changes, newline handling on
 * insert and merging after removal. After dispose, the table's state is gone and it cannot be
 * used.
 */
package app.style2;

import app.attrs.AttrChange;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.border2.TableHelper;
import app.doc.layout.links.LinkRemover;
import app.text.layout3.LineBreakLayout;
import app.doc.model.CellRef;
import app.style2.CellTable;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import emo.doors.DoorData;
import emo.system.link.ClipItem;

public class RowCellTable implements CellTable {

	protected DocumentModel document;
	protected DoorData sheet;
	protected RowCell[] cells;
	/**
	 * Single reusable slot returned by getRanges; each call overwrites it.
	 */
	private LayoutNode[] ranges = new LayoutNode[1];
	
	public RowCellTable(DocumentModel doc){
		this.document = doc;
		sheet = doc.getDocument();
		// The cells must exist before renumberRows runs, because it writes into them.
		createCells();
		renumberRows(101);
	}
	
	protected void renumberRows(int base){
		
		if(cells != null){
			for(int i=0;i<cells.length;i++){
				if(cells[i] != null){
					cells[i].row = base+i;
				}
			}
		}
	}
	
	// one root per block of 2^60 offsets
	protected void createCells(){
		// The starts are 0, 1<<60, 2<<60, 3<<60 and 4<<60. Only roots 1 and 2 get gapCell set.
		cells = new RowCell[5];
		cells[0] = new RowCell(this, document, 0);
		cells[1] = new RowCell(this, document, 1152921504606846976L);
		cells[2] = new RowCell(this, document, 2305843009213693952L);
		cells[3] = new RowCell(this, document, 3458764513820540928L);
		cells[4] = new RowCell(this, document, 4611686018427387904L);
	}
	
	@Override
	public DoorData getSheet(long offset) {
		return sheet;
	}

	@Override
	public int getCellType(long offset) {
		return 111;
	}

	@Override
	public int getDefaultHeight(long offset) {
		return CellLookup.getItemCount(sheet, 0);
	}

	@Override
	public DoorData getSheetFor(long offset) {
		return sheet;
	}

	@Override
	public int getCellRow(long offset) {
		// The section index is offset by 101, matching the base that the constructor passes to
		// renumberRows.
		return TextEditUtil.sectionIndex(offset)+101;
	}

	@Override
	public int getCellColumn(long offset) {
		return 0;
	}

	@Override
	public int getRowCount(long offset) {
		// Uses the row stored on the root, not getCellRow, so both must agree for this lookup to
		// match getRowLength.
		int row = this.cells[TextEditUtil.sectionIndex(offset)].row;
		return CellLookup.getValueCount(sheet, row);
	}

	@Override
	public int getLeftCount(long offset) {

		int row = getCellRow(offset);
		int count = getRowCount(offset);
		TextRun cell = document.getCell(offset, row, count-1);
		if(cell != null && cell instanceof RowSpanElement){
			return ((RowSpanElement)cell).getEndRow(document);
		}
		
		return this.getCellType(offset);

	}

	@Override
	public int getRightCount(long offset) {

		int row = getCellRow(offset);
		int col = getCellColumn(offset);
		TextRun cell = document.getCell(offset, row, col);
		if(cell != null && cell instanceof RowSpanElement){
			return ((RowSpanElement)cell).getStartRow(document);
		}
		
		return this.getCellType(offset);
	}

	@Override
	public void initializeFirstRow() {

		DoorData sheet = document.getDocument();
		int ct = getCellType(0);
		if(sheet.getValue(ct, 1) != null){
			  SprmUtil.markDirty(document, true);
			  return;
		}
		
		int row = getCellRow(0);
		DoorData table = getSheet(0);
		DoorData rowtable = getSheet(0);
		TextRun cell = TextEditUtil.createRun(document, null, ct, ct+1);
		CellLookup.setValue(document, rowtable, row, 0, cell);
		cell = TextEditUtil.createParagraph(document, null, 0, 1);
		CellLookup.setValue(document, table, ct, 0, cell);
		cell  = TextEditUtil.createTextRun(document, null, new char[]{'\n'});
		CellLookup.setValue(document, table, ct, 1, cell);
		SprmUtil.markDirty(document, true);
		if(document.getViewMode() == 0){
			 TextEditUtil.prepareRow(document, rowtable, ct+1);
		}
	
	}

	@Override
	public void updateRows(TextEvent e, RowSpanElement exclude) {

		AttrChange ac = e.getChange();
		if(ac == null){
			return;
		}
		
		long position = e.getOffset();
		int rows = ac.getRow();
		if(exclude != null){
			rows = exclude.getStartRow(document);
		}
		int length = ac.getNewItems().length - ac.getOldItems().length;

		if(length != 0){
			int start = TextEditUtil.rowOf(document, position);
			int end = TextEditUtil.columnOf(document, rows, position);
			TextEditUtil.shiftRows(document, start, end, length, false);
		}
				
	}

	@Override
	public TextRun getCell(int row, int col) {
		return (TextRun)CellLookup.getValueAt(document.getDocument(), row, col);
	}

	@Override
	public int getSpan(long offset) {
		return 0;
	}

	private static int toCellIndex(long element){
		// The top bits select the root. Example: 2<<60 plus any lower offset maps to root 2.
		return (int)(element >> 60);
	}
	
	@Override
	public int findIndexIn(long offset) {
		// Negative offsets are treated as index 0 rather than searched.
		if(offset < 0){
			return 0;
		}
		return (int)cells[toCellIndex(offset)].findCellIndex(document, offset);
	}

	@Override
	public RowSpanElement getRowCell(long offset, int index) {
		
		int row = getCellRow(offset);
		DoorData d = getSheetFor(offset);

		return (RowSpanElement)d.getValueAt(row, index);
	}

	@Override
	public int getRowLength(long element) {
		int row = getCellRow(element);
		DoorData sheet = getSheetFor(element);
		return CellLookup.getValueCount(sheet, row);
	}

	@Override
	public LayoutNode[] getRanges(TextEvent e, LayoutNode node) {
		ranges[0] = node;
		return ranges;
	}

	@Override
	public int getCellSpan(long offset) {

		// Left count minus right count. When neither end is a RowSpanElement, both are 111 and the
		// span is 0.
		return getLeftCount(offset)-getRightCount(offset);
	}

	@Override
	public long getPosition(DocumentModel doc, long element) {
		return TextEditUtil.getTypeBits(element);
	}

	@Override
	public long getRowEnd(DocumentModel doc, long element) {

		DoorData sheet = getSheetFor(element);
		
		RowSpanElement e = (RowSpanElement)sheet.getValueAt(this.getCellRow(element), this.getRowCount(element)-1);
		if(e == null){
			return 0;
		}
		
		TextRun cell = (TextRun)sheet.getValueAt(e.getEndRow(doc)-1, 0);
		if(cell == null){
			return 0;
		}
		
		return cell.getEndPosition(doc);	

	}

	@Override
	public boolean isEditable(long start, long end, TextEvent e, short flag) {

		switch(flag){
		case 101:
			return false;
		case 111:
			return false;
		}
		
		return true;
	}

	@Override
	public TextRun getCellAtOffset(long offset) {
		
		if(offset < 0){
			throw new IllegalArgumentException("Offset不合法！"+ offset);
		}
		
		int ct = TextEditUtil.sectionIndex(offset);
		if(ct >= cells.length){
			return null;
		}
		return cells[ct];
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void onInsert(TextRun newValue) {
		
	}

	@Override
	public void onRemove(long start, long end) {
		
	}

	@Override
	public void onPaste(long offset, ClipItem item) {
		
	}

	@Override
	public void onCopy(long offset, ClipItem item) {
		
	}

	@Override
	public boolean canMerge(long end, long toStart) {
		return true;
	}

	@Override
	public void replaceText(long start, long end, String text, CellRef cell) {
		// Removal comes first, so the insert lands at start in the shortened text.
		this.document.removeText(start, end);
		document.insertString(start, text, cell);
	}

	@Override
	public String adjustText(long element, String text, CellRef cell) {
		
		if(text != null && text.length() == 1 && (text.charAt(0) == '\n' || text.charAt(0) == '\r'|| text.charAt(0) == '\t')){
			LineBreakLayout.getInstance().adjustShape(cell, document);
		}
		
		boolean b = false;
		if(!text.endsWith("\n") && !text.endsWith("\r")){
			b = LinkRemover.needsTrailingBreak(document, element);
		}
		
		if(b){
			text = text + "\n";
		}
		
		return text;
	}

	@Override
	public void fixAttributes(long start, long end) {

		if(Searcher.needsMerge(document, start, 0)){
			TableHelper.mergeAfterRemove(document, start, 0);
		}
		
	}

	@Override
	public void dispose() {
		document = null;
		ranges[0] = null;
		ranges = null;
		if(cells != null && cells.length > 0){
			for(int i=0;i<cells.length;i++){
				RowCell r = cells[i];
				if(r != null){
					r.clear();
				}
				r = null;
			}
		}
		cells = null;
		sheet = null;
	}
	
	@Override
	public String toString(){
		
		// Expects exactly the five roots that createCells makes.
		return "{WP:" + cells[0] + cells[1] + cells[2] + cells[3] + cells[4] + "}";
	}


}
