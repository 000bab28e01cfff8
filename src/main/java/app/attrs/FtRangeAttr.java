/*
 * Models a text range attribute that keeps a packed start and end position and a short array of
 * key/value attributes. When the attributes name a ShapeNode through key 16048 and the auxiliary
 * document holds values in group 89, getAccessState returns 0. Most position queries then go
 * through Searcher over that shape's sheet rows. Otherwise they use the stored positions or throw
 * UnsupportedOperationException. setRow packs a row number into both positions and then gives
 * nested ranges running positions. clone and cloneAttrs copy the range into another DoorData and
 * duplicate the shape and int arrays it references, so the copy owns its own.
 */
package app.attrs;

import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.io.bytes.ByteArrays;
import app.storage.ByteWriter;
import text.lookup.ShortPairTable;
import app.border2.TableHelper;
import emo.commonkit.font.FontCache;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ErrorLog;

public class FtRangeAttr extends DoorObject implements TextRun {

	private long startPos;
	/**
	 * endPos and dirty are transient, and getBytes writes only startPos, so neither survives a
	 * byte round trip.
	 */
	private transient long endPos;
	private transient boolean dirty;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setStartPos(long st) {
		this.startPos = st;
	}

	public void setStartPosRaw(long st) {
		this.startPos = st;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public void extendEnd(long delta) {
		endPos += delta;
	}

	public FtRangeAttr() {
	}

	public FtRangeAttr(int level, long start, long end, DocumentModel book) {
		DoorData doors = book.getDocument();
		startPos = start;
		endPos = end;
		this.apply(book.getAttrTable(), level, doors.size(), doors.size());
	}

	/**
	 * Passes null attributes, so the new range reports access state 3 until attributes are set,
	 * and endPos stays 0.
	 */
	public FtRangeAttr(int level, long start, DocumentModel book) {
		this(level,start,null,book.getDocument());
	}

	private FtRangeAttr(int level, long st, short[] attrs, DoorData doors) {
		startPos = st;
		this.attributes = attrs;
		this.apply(doors.getBinder().getAttrTable(), level, doors.size(),doors.size());
	}

	/**
	 * The top four bits are masked off and bits 32 to 59 are returned. For example,
	 * 0x5000000300000010 yields row 3.
	 */
	public int getRow() {
		return (int) ((startPos&0xfffffffffffffffL) >> 32);
	}


	public void setRow(int r, DoorData doors) {
		//第32~59位存放行号，最高4位固定为5
		if (endPos > startPos) {
			endPos &= 0xf0000000ffffffffL;
			endPos |= ((long) r) << 32;
			endPos &= 0xfffffffffffffffL;
			endPos |= 0x5000000000000000L;
		}
		startPos &= 0xf0000000ffffffffL;
		startPos |= ((long) r) << 32;
		startPos &= 0xfffffffffffffffL;
		startPos |= 0x5000000000000000L;
		// The freshly packed fields are handed over as the starting running positions.
		this.applyRanges(doors, startPos, endPos);
	}

	/**
	 * The parameters shadow the fields. When a shape exists, only the nested ranges receive
	 * positions, and this object's own fields are left as they are.
	 */
	private void applyRanges(DoorData doors, long startPos, long endPos) {
		int shapeIndex= ShortPairTable.lookup(getAttrs(),16048);
		ShapeNode e = (ShapeNode) doors.getEntry(89, shapeIndex);
		if (e == null) {
			this.startPos = startPos;	//没有对应图形时直接设置位置
			this.endPos = endPos;
			return;
		}
		int startRow = e.getFirstRow();
		int endRow = e.getLastRow();
		int startCol = e.getLayer();
		int endCol = e.getRotation();
		int sheetId = e.getSheetIndex();
		DoorData sheet = (DoorData) doors.getBinder().getSheet(doors, sheetId);
		DoorData dataTable = (DoorData) doors.getBinder().getSheet(doors, sheetId + 100000);
		// Row and column bounds are both inclusive. Only cells holding a RowSpanElement contribute
		// nested ranges.
		for (int row = startRow; row <= endRow; row++) {//遍历所有区域
			for (int col = startCol; col <= endCol; col++) {
				Object ee = ((SheetModel2)sheet).getCellValue(row, col);
				if (ee == null || !(ee instanceof RowSpanElement)) {
					continue;
				}
				RowSpanElement el = (RowSpanElement) ee;
				int rowStartIn = el.getStartRow(null);
				int rowEndIn = el.getEndRow(null);
				// The end row is exclusive. Each nested range first receives the current running
				// positions, possibly recursing into its own shape. Then the running start and end
				// advance by that row's text length, so the next nested range begins right after
				// it.
				for (int rowIn = rowStartIn; rowIn < rowEndIn; rowIn++) {//遍历所有区域内的FT
					long delta = 0;
					FtRangeAttr ftRange = (FtRangeAttr) CellHelper.getValueAt(dataTable, rowIn, 0);
					ftRange.applyRanges(doors, startPos, endPos);
					ShapeNode e2 = (ShapeNode) doors.getEntry(89, ShortPairTable.lookup(ftRange.getAttrs(),16048));
					if (e2 == null) {
						// For a nested range without a shape, the length is the sum of TextLeaf
						// character counts in columns 1 onward. For example, leaves of 3 and 4
						// characters advance both positions by 7.
						int txtCount = CellHelper.getValueCount(dataTable, rowIn);
						for (int j = 0; j < txtCount; j++) {
							Object txt = CellHelper.getValueAt(dataTable, rowIn, 1 + j);
							if (txt instanceof TextLeaf) {
								delta += ((TextLeaf) txt).getChars().length;
							}
						}
						startPos += delta;
						endPos += delta;
					} else {
						delta += e2.getTextLength(doors);
						startPos += delta;
						endPos += delta;
					}
				}
			}
		}
	}

	@Override
	public CellRef getCellRef() {
		return this;
	}

	@Override
	public short getKind() {
		return 111;
	}

	@Override
	public long getSpanLength(DocumentModel book) {
		// In state 0, the length is the Searcher end minus the Searcher start over the shape's
		// first to last row. Otherwise it is the stored end minus start.
		if (getAccessState(book) == 0) {
			ShapeNode e = Searcher.findShape(book, this);
			DoorData sheet = Searcher.getSheetOf(book, e);
			int row1 = e.getFirstRow();
			int row2 = e.getLastRow();
			return Searcher.getEndPos(book, sheet, row1, row2)-Searcher.getStartPos(book, sheet, row1, row2);
		}else {
			return endPos-startPos;
		}
	}

	@Override
	public long getStartPosition(DocumentModel book) {
		if (getAccessState(book) == 0) {
			ShapeNode e = Searcher.findShape(book, this);
			if (e != null) {
				// The searched start is cached in startPos, while getEndPosition returns its
				// searched end without storing it.
				startPos = Searcher.getStartPos(book, Searcher.getSheetOf(book, e), e.getFirstRow(), e.getLastRow());
			}
		}
		return startPos;
	}

	@Override
	public long getEndPosition(DocumentModel book) {
		if (getAccessState(book) == 0) {
			ShapeNode e = Searcher.findShape(book, this);
			if (e != null) {
				return Searcher.getEndPos(book, Searcher.getSheetOf(book, e), e.getFirstRow(), e.getLastRow());
			}
		}
		return endPos;
	}

	@Override
	public short[] getStyleAttrs(DocumentModel book) {
		AttrTable table = book.getAttrTable();
		short[] attrs = table.getAttrs(268435469, StyleUtil.getStyleIndex(this, book.getStyleBase()));
		if (attrs == null) {
			// The level's attributes are the fallback when the style index has no entry in the
			// table.
			attrs = table.getAttrs(268435469, getLevel());
		}
		return attrs;
	}

	@Override
	public short[] getMergedAttrs(DocumentModel book) {
		AttrTable table = book.getAttrTable();
		short[] attrs = table.getAttrs(268435469, getLevel());
		// Own attributes are merged over the level's attributes only when there is at least one.
		// An empty or null array returns the level's set unchanged.
		if (attributes != null && attributes.length > 0) {
			attrs = StyleUtil.mergeAttrs(attrs, attributes);
		}
		return attrs;
	}

	public int getLevelValue() {
		return getLevel();
	}

	public int getIndex(DocumentModel book) {
		return StyleUtil.getStyleIndex(this, book.getStyleBase());
	}

	/**
	 * 修改FT的层级
	 * @param newLevel 新层级
	 * @param book 模型
	 */
	public void changeLevel(int newLevel, DocumentModel book) {
		// An unchanged level returns early, so FontCache is reset only on a real change.
		if (newLevel == getLevel()) {
			return;
		}
		FontCache.reset(null);
		DoorData doors = book.getDocument();
		this.apply(book.getAttrTable(), newLevel, doors.size(), doors.size());
	}

	public void setIndex(int index) {

	}

	/**
	 * 将属性集中的属性应用到当前格式
	 */
	public void applyAttributes(AttributeSet2 s, DoorData book) {
		short[] pairs = s.getRawAttributes(null);
		AttrTable table = (AttrTable) book.getBinder().getAttrTable();
		if (pairs == null)
			return;
		// The raw array is read in triples: a key followed by two shorts combined into one int
		// value. The loop's i++ plus the two ++i step by 3, so [k, a, b, k2, c, d] makes two
		// calls, and the length must be a multiple of 3.
		for (int i = 0; i < pairs.length; i++) {
			short x = pairs[i];
			int c = ShortPairTable.combineValue(pairs[++i], pairs[++i]);
			this.apply(table,table.setAttribute(268435469,this.getLevel(),x, c), book.size(), book.size());
		}
	}

	@Override
	public String toString() {
		try {
			// The low part is the low 32 bits read as a signed int. The middle part is bits 32 to
			// 55, shown only when the value is at least 2^32. The high part is bits 60 to 63,
			// shown only from 2^56. For example, 0x5000000300000010 prints as 5-3-16.
			long startLow = (int) startPos;
			long startMid = 0;
			if (startPos >= 0x100000000L) {
				startMid = (int) (startPos >> 32) & 0xffffff;
			}
			long startHigh = 0;
			if (startPos >= 0x100000000000000L) {
				startHigh = (int) (startPos >> 60);
			}
			long endLow = (int) endPos;
			long endMid = 0;
			if (endPos >= 0x100000000L) {
				endMid = (int) (endPos >> 32) & 0xffffff;
			}
			long endHigh = 0;
			if (endPos >= 0x100000000000000L) {
				endHigh = (int) (endPos >> 60);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("{P:").append(getLevel()).append(";(").append(startHigh).append("-").append(startMid).append("-").append(startLow).append(";")
					.append(endHigh).append("-").append(endMid).append("-").append(endLow).append(")}");
			return sb.toString();
		} catch(Exception e) {
			ErrorLog.log(e);
		}
		return "";

	}

	public int getIndexOf(DocumentModel book) {
		// The call goes through getStartPosition, so in state 0 it also refreshes the cached
		// startPos.
		return BitMaskUtil.getIndex(book, getStartPosition(book));
	}

	/**
	 * 设置起始位置
	 */
	public void setStartPosQuiet(long st) {
		this.startPos = st;
	}

	/**
	 * 移动到文档位置
	 * @param book 内容体
	 * @param position 位置
	 */
	public void moveTo(DocumentModel book, long position) {
		// The end moves by the same offset, which keeps the length. For example, start 100, end
		// 130 and position 150 give an offset of 50 and an end of 180. In state 0 the table cells
		// built from this range are relocated too.
		long offset = position - startPos;
		startPos = position;
		endPos+=offset;
		if(this.getAccessState(book) == 0) {
			TableHelper.relocateCells(TableHelper.createTableFromCell(this, book), position);
		}
	}

	/**
	 * 移动位置
	 * @param delta 偏移量
	 */
	public void shift(long delta) {
		// Both ends move together, so the range length is preserved.
		startPos += delta;
		endPos+= delta;
	}
	/**
	 * 获取Table类型
	 */
	@Override
	public byte getTypeCode(DocumentModel book) {
		return (byte) book.getTableManager().getTableType(this);
	}
	/**
	 * 获取Table的默认种类
	 */
	@Override
	public byte getDefaultTypeCode(DocumentModel book) {
		return getTypeCode(book);
	}
	@Override
	public short[] getAttrs() {
		return attributes;
	}
	@Override
	public void setAttrs(short[] attrs) {
		// An empty array is stored as null, so getAccessState reports 3 and getByteSize counts no
		// attribute bytes.
		if(attrs != null && attrs.length == 0)attrs = null;
		this.setAttributes(attrs);
	}
	@Override
	public int getDoorsObjectType() {
		return 4259840;
	}

	@Override
	public long getByteSize(int i) {
		// The size is 16 bytes plus 2 per attribute short. For example, 6 shorts give 28.
		return 16 + ( (attributes == null ? 0 :attributes.length) << 1);
	}

	@Override
	public int getAttrType() {
		return 268435469;
	}

	protected void setStartPosInternal(long pos) {
		this.startPos = pos;
	}

	@Override
	protected DoorData getDataOf(DoorData doors){
		DoorData d = doors;
		// Data whose size falls in [165537, 199999) resolves to its owner sheet through the
		// settings' owner index. Any other data yields a copy.
		if (d.size() >= 165537 && d.size() < 199999) {
			int index = d.getSettings().getOwnerIndex();
			return (DoorData) d.getBinder().getOwnerSheet(d, index);
		} else {
			return d.copy();
		}
	}

	@Override
	public DoorsObject clone(DoorData bo, int i, DoorData sub, int j, int size) {
		// The source attributes are captured before super.clone so copyValueRefs can read the
		// original references.
		short[] origin = this.attributes;
		FtRangeAttr s = (FtRangeAttr) super.clone(bo, i, sub, j, size);
		s.setDirty(false);
		AttrTable table = bo.getBinder().getAttrTable();
		short[] attrs = table.getAttrs(268435469, this.getLevel());
		// The value under key -311 in this range's level attributes selects the branch. A 0 copies
		// the referenced shape, and -48 reapplies a level in the target's table.
		int shape = ShortPairTable.lookup(attrs, -311);
		if (shape == 0) {
			int sNum2 = ShortPairTable.lookup(s.attributes, 16048);//获取图形在源docSet里的索引
			if (sNum2 >= 0) {
				DoorData dSub = (DoorData) this.getDataOf(bo);
				DoorData sSub = (DoorData) this.getDataOf(sub);
				if (dSub == null || sSub == null) {
					ErrorLog.log(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
				}
				DoorObject s2 = (DoorObject) dSub.getEntry(89, sNum2);
				if(s2 != null) {
					// The shape is copied into the target data's group 89, and the clone's key
					// 16048 is repointed at the new entry's index.
					int newS = sSub.addEntry(89, ((ShapeNode) s2).copyTo(
							dSub, 89,
							sSub, 89, size));
					s.attributes = StyleUtil.putAttr(s.getAttrs(), 16048, newS);
				}
			}
		}else if(shape == -48 && ShortPairTable.lookup(attrs, -48) >= 0){
		    DoorData source = (DoorData) this.getDataOf(sub);
			// This branch applies only when the target data has a slot count other than 2.
			if(source != null && source.getSlotCount() != 2) {
				int slotSize = source.duplicate().size();
				AttrTable formulaAttrs = source.getBinder().getAttrTable();
				s.getLevel();
				// This is gated on the duplicated data's size being at most 65536 or within
				// [465537, 475536].
				if(slotSize <= 65536 || (slotSize >= 465537 && slotSize <= 475536)) {
					int need_in_style=formulaAttrs.getInt(268435469, s.getLevel(), -48);
					// A result of -1 means the level has no -48 entry. An empty attribute set is
					// added, and its index is used in place of the missing entry.
					if(need_in_style==-1)
					{
						need_in_style=formulaAttrs.addAttrs(new short[0], 268435469);
					}
					s.apply(formulaAttrs,formulaAttrs.getInt(268435469, need_in_style, -311),size,size);
				}
			}
		}
		// Only a source with attributes can reference int arrays, so the arrays are copied only in
		// that case.
		if (origin == null)
			return s;
		copyValueRefs(s, origin, table, sub);
		return s;
	}

	/**
	 * 把源属性中引用的整型数组复制到目标的属性表中，并更新克隆对象的属性
	 */
	private void copyValueRefs(FtRangeAttr s, short[] attrs, AttrTable table, DoorData sub) {
		// Keys 32735, 16042 and 32654 each index an int array held under object type 536870967.
		// Each array is copied into a new array registered in the target table, so the clone and
		// the source never share one. After a key is rewritten, attrs refers to the clone's
		// updated array, and the later lookups read from it.
		int pos = ShortPairTable.lookup(attrs, 32735);
		int[] wd = pos < 0 ? null : (int[]) table.getObject(536870967, pos);
		if (wd != null) {
			int[] nwd = new int[wd.length];
			System.arraycopy(wd, 0, nwd, 0, wd.length);

			int tnwd = sub.getBinder().getAttrTable().addObject(nwd, 536870967);

			attrs = StyleUtil.putAttr(s.attributes, 32735, tnwd);
			s.attributes = attrs;
		}
		pos = StyleUtil.findAttr(attrs, 16042);
		wd = pos < 0 ? null : (int[]) table.getObject(536870967, pos);
		if (wd != null) {
			int[] nwd = new int[wd.length];
			System.arraycopy(wd, 0, nwd, 0, wd.length);

			int tnwd = sub.getBinder().getAttrTable().addObject(nwd, 536870967);

			attrs = StyleUtil.putAttr(s.attributes, 16042, tnwd);
			s.attributes = attrs;
		}
		pos = StyleUtil.findAttr(attrs, 32654);
		wd = pos < 0 ? null : (int[]) table.getObject(536870967, pos);
		if (wd != null) {
			int[] nwd = new int[wd.length];
			System.arraycopy(wd, 0, nwd, 0, wd.length);

			int tnwd = sub.getBinder().getAttrTable().addObject(nwd, 536870967);

			s.attributes = StyleUtil.putAttr(s.attributes, 32654, tnwd);
		}
	}

	@Override
	public String getText() {
		throw new UnsupportedOperationException();
	}

	public byte getAccessState(DocumentModel book) {
		// Null attributes always give state 3. State 0 needs both values in group 89 of the
		// auxiliary document and a non-negative key 16048 in this range's attributes.
		if(attributes == null){
			return 3;
		}
		int shapeCount = CellHelper.getValueCount(book.getAuxiliaryDocument(), 89);
		if(shapeCount > 0 && ShortPairTable.lookup(this.getAttrs(), 16048) >= 0){
			return 0;
		}else{
			return 3;
		}
	}

	public TextRun getRunAt(DocumentModel book, long pos) {
		if(getAccessState(book) == 0){
			ShapeNode e = Searcher.findShape(book,this);
			return Searcher.getRunAt(book, Searcher.getSheetOf(book, e), e.getFirstRow(),e.getLastRow(),pos);
		}
		throw new UnsupportedOperationException();
	}

	public long getPackedRange(DocumentModel book) {
		//高32位为起始行，低32位为结束行
		if(getAccessState(book) == 0){
			ShapeNode e = Searcher.findShape(book, this);
			int row1 = e.getFirstRow();
			int row2 = e.getLastRow();
			// The first row goes in the high 32 bits and the last row in the low 32. For example,
			// rows 2 and 5 give 0x0000000200000005.
			return (((long)row1) << 32) + ((long)row2);
		}
		throw new UnsupportedOperationException();
	}

	public long getOffsetAt(DocumentModel book, long pos) {
		if(getAccessState(book) == 0){
			ShapeNode e = Searcher.findShape(book, this);
			return Searcher.getOffsetAt(book, Searcher.getSheetOf(book, e), e.getFirstRow(),e.getLastRow(),pos);
		}
		throw new UnsupportedOperationException();
	}

	public DoorData getDoorData(DocumentModel book) {
		if(this.getAccessState(book) == 0) {
			ShapeNode counter = Searcher.findShape(book, this);
			return Searcher.getSheetOf(book, counter);
		}
		throw new UnsupportedOperationException();
	}

	public TextRun getItemAt(DocumentModel book, long index) {
		if(this.getAccessState(book) == 0) {
			// The index is split into two ints for CellHelper.getRun. For example,
			// 0x0000000300000007 passes 3 and 7.
			return CellHelper.getRun(Searcher.getSheetOf(book, Searcher.findShape(book, this)), (int)(index>>32), (int)index);
		}
		throw new UnsupportedOperationException();
	}

	public long getTotalSize(DocumentModel book) {
		if(getAccessState(book) == 0) {
			ShapeNode counter = Searcher.findShape(book, this);
			return Searcher.getTotalSize(book, Searcher.getSheetOf(book, counter), counter.getFirstRow(), counter.getLastRow());
		}
		throw new UnsupportedOperationException();
	}

	public long getOffsetFrom(DocumentModel book, long relativePos) {
		if(getAccessState(book) == 0) {
			ShapeNode counter = Searcher.findShape(book, this);
			return Searcher.getOffsetFrom(book, Searcher.getSheetOf(book, counter), counter.getFirstRow(), counter.getLastRow(), relativePos);
		}
		throw new UnsupportedOperationException();
	}

	public long getMaxSize(DocumentModel book) {
		if(getAccessState(book) == 0) {
			ShapeNode counter = Searcher.findShape(book, this);
			return Searcher.getMaxSize(book, Searcher.getSheetOf(book, counter), counter.getFirstRow(), counter.getLastRow());
		}
		throw new UnsupportedOperationException();
	}

	public long getOffsetTo(DocumentModel book, long pos) {
		if(getAccessState(book) == 0) {
			ShapeNode counter = Searcher.findShape(book, this);
			return Searcher.getOffsetTo(book, Searcher.getSheetOf(book, counter), counter.getFirstRow(), counter.getLastRow(), pos);
		}
		throw new UnsupportedOperationException();
	}

	public void clearMerged(DocumentModel book) {
		try {
			if(getAccessState(book) == 0 && this.getAttrs() != null) {
				// Each table found between the searched start and end is removed from the book's
				// table list. Its group 89 entry in the auxiliary document is cleared when
				// present.
				ShapeNode[] tables = TableHelper.getTablesInRange(book, getStartPosition(book), getEndPosition(book));
				for (int i = 0; i < tables.length; i++) {
					if (tables[i] != null) {
						// The shape index comes from the attributes of resolvePrevTable, not from
						// the table itself.
						int index = ShortPairTable.lookup(tables[i].resolvePrevTable().getAttrs(), 16048);
						if(tables[i] != null) {
							TableHelper.getTableList(book).remove(tables[i]);
							if(CellHelper.getValueAt(book.getAuxiliaryDocument(), 89, index) != null)
								CellHelper.setValue(book, book.getAuxiliaryDocument(), 89, index,null);
						}
					}
				}
				return;
			}
		} catch (Exception e) {
		}
	}

	public void clearAttrs() {
		this.attributes = null;
	}

	@Override
	public byte[] getBytes(DoorData doors, int i) {
		// The base bytes and startPos are both captured after adjustBeforeSave and before
		// adjustAfterSave.
		this.adjustBeforeSave(doors, -1, -1);
		ByteWriter bw = new ByteWriter();
		byte[] b =  super.getBytes(doors, i);
		if(b != null) bw.write(b);
		// Eight bytes are reserved after the base bytes to carry startPos as a long.
		bw.reserve(8);
		ByteArrays.putLong(bw.buf, bw.count - 4, startPos);
		this.adjustAfterSave(doors, -1, -1);
		return bw.toByteArray();
	}

	@Override
	public int getInternalType() {
		return 4259840;
	}

	public static final void checkLocked(DocumentModel book) throws IllegalAccessException {
		Thread t = book.getLockThread();
		// The call fails unless the current thread is the book's lock thread, including when no
		// lock thread is set.
		if (t == null || t != Thread.currentThread())
			throw new IllegalAccessException("创建和修改Element，需要调用Lock()!!!");
	}

	/**
	 * @param bo 旧DoorData
	 * @param sub 新DoorData
	 * @return cloned
	 */
	public DoorsObject cloneAttrs(DoorData bo, int i, DoorData sub, int j, int size, ShapeNode table, int index, int length) {
		// This mirrors clone's shape branch, but the shape is copied with copyRange over index and
		// length. The -48 branch is absent, and dirty is not reset.
		short[] origin = this.attributes;
		FtRangeAttr s = (FtRangeAttr) super.clone(bo, i, sub, j, size);
		AttrTable table2 = bo.getBinder().getAttrTable();
		short[] attrs = table2.getAttrs(268435469, this.getLevel());
		int shape = ShortPairTable.lookup(attrs, -311);
		if (shape == 0) {
			int sNum2 = ShortPairTable.lookup(s.attributes, 16048);//获取图形在源docSet里的索引
			if (sNum2 >= 0) {
				DoorData dSub = (DoorData) this.getDataOf(bo);
				DoorData sSub = (DoorData) this.getDataOf(sub);
				if (dSub == null || sSub == null) {
					ErrorLog.log(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
				}
				ShapeNode s2 = (ShapeNode) dSub.getEntry(89, sNum2);
				if (s2 != null) {
					int newS = sSub.addEntry(89, s2.copyRange(
							bo, sub, index, length));
					s.attributes = StyleUtil.putAttr(s.getAttrs(), 16048, newS);
				}
			}
		}
		if (origin == null)
			return s;
		copyValueRefs(s, origin, table2, sub);
		return s;
	}

	@Override
	public void onAttach(DocumentModel doc) {
		// Attaching a range removes its merged tables from the book.
		clearMerged(doc);
	}

	@Override
	public CellRef asCursor() {
		return getCellRef();
	}

	@Override
	public void setPosition(int attrIndex, DocumentModel doc) {
		changeLevel(attrIndex, doc);
	}

	@Override
	public int getCachedAttr() {
		return getLevelValue();
	}

	@Override
	public short getSubType() {
		return getKind();
	}

	@Override
	public int getSizeAt(DocumentModel doc) {
		return getIndexOf(doc);
	}

	@Override
	public byte getDepth(DocumentModel doc) {
		return getAccessState(doc);
	}

	/**
	 * These overrides forward to the state-checking methods above and inherit their rule: outside
	 * state 0 they throw UnsupportedOperationException.
	 */
	@Override
	public TextRun getSpanAt(DocumentModel doc, long offset) {
		return getRunAt(doc, offset);
	}

	@Override
	public long getRangeKey(DocumentModel doc) {
		return getPackedRange(doc);
	}

	@Override
	public long findIndexAt(DocumentModel doc, long offset) {
		return getOffsetAt(doc, offset);
	}

	@Override
	public TextRun getElementAt(DocumentModel doc, long index) {
		return getItemAt(doc, index);
	}

	@Override
	public DoorData getOwnerSheet(DocumentModel doc) {
		return getDoorData(doc);
	}

	@Override
	public long getFirstRow(DocumentModel doc) {
		return getTotalSize(doc);
	}

	@Override
	public long nextIndex(DocumentModel doc, long index) {
		return getOffsetFrom(doc, index);
	}

	@Override
	public long getLastIndex(DocumentModel doc) {
		return getMaxSize(doc);
	}

	@Override
	public long prevIndex(DocumentModel doc, long index) {
		return getOffsetTo(doc, index);
	}
}
