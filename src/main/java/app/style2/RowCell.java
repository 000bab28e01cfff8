/*
 * A root text run for one block of document offsets, backed by one row of a DoorData sheet whose
 * slots hold the child runs in order. RowCellTable builds the roots and later assigns each one its
 * row. Offset lookups go through findCellIndex, which remembers the last index it found and
 * binary-searches through Searcher. nextCell and previousCell step across the row. For the two gap
 * roots they skip slots that are null. Most of the interface overrides near the end just forward
 * to the methods above them.
 */
package app.style2;

import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.DoorData;

public final class RowCell implements TextRun {

	DocumentModel document;
	DoorData sheet;
	long position;
	int row;
	/**
	 * Set by the constructor from the starting offset and never changed afterwards; it makes
	 * nextCell and previousCell skip null slots.
	 */
	boolean gapCell;
	/**
	 * Last index found by findCellIndex; it starts at 0 and is checked first on the next lookup.
	 */
	private int cachedIndex;
	final RowCellTable owner; 
	
	public void attach(DocumentModel doc) {
	}
	
	public void clear() {
		document = null;
		sheet = null;
	}	
	
	@Override
	public String toString(){
		return "[root: hasGapCell:"+ gapCell + (position >> 60) + "rangeRow:" + row + "]";
	}
	
	protected RowCell(RowCellTable wp, DocumentModel doc, long pos) {
		owner  = wp;
		document = doc;
		sheet = doc.getDocument();
		position = pos;
		// Taken from the owner at construction, but RowCellTable's renumberRows can overwrite it
		// later.
		row = wp.getCellRow(pos);
		// the second and third roots may contain empty cell slots
		gapCell = pos == 1152921504606846976L || pos == 2305843009213693952L;
	}

	public long getPosition(DocumentModel doc) {
		return position;
	}

	@Override
	public long getEndPosition(DocumentModel doc) {
		
		int count = CellLookup.getValueCount(sheet, row);
		
		RowSpanElement e = (RowSpanElement)sheet.getValueAt(row, count -1);
		if(e == null){
			return 0;
		}
		
		TextRun cell = (TextRun)sheet.getValueAt(e.getEndRow(doc)-1, 0);
		if(cell == null){
			return 0;
		}
		
		return cell.getEndPosition(doc);
	
	}

	public CellRef getDocument() {
		return (CellRef)document;
	}

	public void applyAttribute(int attr, DocumentModel doc) {
		doc.setCurrentValue(attr);
		
	}

	public int getCellCount() {
		return document.getAttrIndex();
	}

	public short getStyle() {
		return 0;
	}

	@Override
	public long getLength(DocumentModel doc) {
		// Start is the fixed root position, so a gap root with end 0 yields a negative length.
		return this.getEndPosition(doc)-this.getPosition(doc);
	}

	public int getRow(DocumentModel doc) {
		return row;
	}

	public byte getByteValue(DocumentModel doc) {
		return (byte)doc.getResolver().resolveFlag(this);
	}

	public byte getFlag(DocumentModel doc) {
		
		return this.getByteValue(doc);
	}

	public short[] getSpans() {
		return null;
	}

	public void setSpans(short[] spans) {
		
	}

	@Override
	public String getText() {
		return this.document.getString(position, getLength(document));
	}

	public byte getType(DocumentModel doc) {
		return 1;
	}

	public TextRun getCellAt(DocumentModel doc, long offset) {
		
		return getCellByIndex(doc, findCellIndex(doc, offset));
	}

	public long getRowIndex(DocumentModel doc) {
		
		return row;
	}

	public long findCellIndex(DocumentModel doc, long offset) {
		
		int low=0,high=CellLookup.getValueCount(sheet, row);
		
		// try the last found cell first before searching
		int index = cachedIndex;
		if(index >= 0 && index < high){
			TextRun cell = (TextRun)sheet.getValueAt(row, index);
			if(cell != null){
				long p = cell.getStartPosition(doc);
				long p1 = cell.getEndPosition(doc);
				if(p <= offset && offset < p1){
					return index;
				}
				if(offset < p){
					high = index;
				} else {
					low = index+1;
				}
			}
		}
		
		// Reached when the row is empty (returns 0) or the cached cell was last and the offset
		// lies past it; then low equals the slot count, which is one past the last index.
		if(low>=high){
			return Math.min(low, high);
		}
		
		// The narrowed range is searched and its result is remembered for the next lookup.
		long x = Searcher.findIndex(doc, sheet, row, low, high, offset);
		cachedIndex = (int)x;
		return x;
	}

	public TextRun getCellByIndex(DocumentModel doc, long index) {
		return (TextRun)sheet.getValueAt(row, (int)index);
	}

	public DoorData getSheet(DocumentModel doc) {
		return sheet;
	}

	public long getOffset(DocumentModel doc) {
		return 0;
	}

	public long nextCell(DocumentModel doc, long index) {
		
		long i = index+1;
		if(gapCell){
			long max = getLastIndex(doc)+1;
			while(i < max){
				if(getCellByIndex(doc, i) != null){
					break;
				}
				i++;
			}
		}
		return i;
	}

	@Override
	public long getLastIndex(DocumentModel doc) {
		return CellLookup.getValueCount(sheet, row)-1;
	}

	public long previousCell(DocumentModel doc, long index) {
		
		if(gapCell){
			do{
				if(index <= 0){
					return index-1;
				}
				index--;
			} while(getCellByIndex(doc, index) == null);
			return index;
		}
		
		return index-1;
	}

	public short[] getAttributes(DocumentModel doc) {
		return null;
	}

	public short[] getAttributeRuns(DocumentModel doc) {
		return null;
	}

	@Override
	public void onAttach(DocumentModel doc) {
		attach(doc);
	}

	@Override
	public long getStartPosition(DocumentModel doc) {
		return getPosition(doc);
	}

	@Override
	public CellRef asCursor() {
		return getDocument();
	}

	@Override
	public void setPosition(int attrIndex, DocumentModel doc) {
		applyAttribute(attrIndex, doc);
	}

	@Override
	public int getCachedAttr() {
		return getCellCount();
	}

	@Override
	public short getSubType() {
		return getStyle();
	}

	@Override
	public long getSpanLength(DocumentModel doc) {
		return getLength(doc);
	}

	@Override
	public int getSizeAt(DocumentModel doc) {
		return getRow(doc);
	}

	@Override
	public byte getTypeCode(DocumentModel doc) {
		return getByteValue(doc);
	}

	@Override
	public byte getDefaultTypeCode(DocumentModel doc) {
		return getFlag(doc);
	}

	@Override
	public short[] getAttrs() {
		return getSpans();
	}

	@Override
	public void setAttrs(short[] attrs) {
		setSpans(attrs);
	}

	@Override
	public byte getDepth(DocumentModel doc) {
		return getType(doc);
	}

	@Override
	public TextRun getSpanAt(DocumentModel doc, long offset) {
		return getCellAt(doc, offset);
	}

	@Override
	public long getRangeKey(DocumentModel doc) {
		return getRowIndex(doc);
	}

	@Override
	public long findIndexAt(DocumentModel doc, long offset) {
		return findCellIndex(doc, offset);
	}

	@Override
	public TextRun getElementAt(DocumentModel doc, long index) {
		return getCellByIndex(doc, index);
	}

	@Override
	public DoorData getOwnerSheet(DocumentModel doc) {
		return getSheet(doc);
	}

	@Override
	public long getFirstRow(DocumentModel doc) {
		return getOffset(doc);
	}

	@Override
	public long nextIndex(DocumentModel doc, long index) {
		return nextCell(doc, index);
	}

	@Override
	public long prevIndex(DocumentModel doc, long index) {
		return previousCell(doc, index);
	}

	@Override
	public short[] getStyleAttrs(DocumentModel doc) {
		return getAttributes(doc);
	}

	@Override
	public short[] getMergedAttrs(DocumentModel doc) {
		return getAttributeRuns(doc);
	}
}
