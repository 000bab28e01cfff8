/*
 * Reads and writes tagged spreadsheet records over a byte backend, either a file or an in-memory
 * buffer chosen by the constructor, with primitive reads, writes and seeks going to that backend.
 * Writers emit a one-byte tag, a payload shaped by the tag, and a 16-bit end marker. Readers
 * dispatch on the same tag to lazily created, reused record objects and then call skipToMarker to
 * consume the marker. Cell values pass through the shared DocObjectCodec instance, and cell-range
 * records copy values into or out of a sheet model using one-based rows and columns. The stream
 * also listens to its own backend to advance a percentage progress bar on the owning application.
 */
package app.dalsavia;

import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.ErrorLog;
import game.commonkit.ColorUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Listens to its own backend, which calls actionPerformed to advance the progress display.
 */
public class RecordStream implements ActionListener {

	protected boolean progressChecked;

	/**
	 * Shared reader for tag 1, the cell tags 7 to 16 and readValueAt; every read overwrites its
	 * fields, so a record returned from one read is valid only until the next read.
	 */
	private CellRecord cellData;

	/**
	 * Reader for tag 3, created on first use and reused afterwards.
	 */
	private SheetRecord rowData;

	/**
	 * Reader for tag 5, created on first use and reused afterwards.
	 */
	private NamedValue boxData;

	/**
	 * Reader for tag 4; it is built once with whatever owner is set at that moment, so a later
	 * owner change does not reach it.
	 */
	private CellRecord2 recordCache;

	/**
	 * Reader for tag 2, created on first use and reused afterwards.
	 */
	private FormatRecord shapeData;

	/**
	 * Reader for tag 6, created on first use and reused afterwards.
	 */
	private StringArrayValue stringData;

	/**
	 * Progress units consumed so far, advanced in actionPerformed and by one per whole 8192 bytes
	 * returned from readBytes.
	 */
	private int progressCount;

	/**
	 * Expected progress units, normally the source size in whole 8192-byte blocks; zero disables
	 * progress updates.
	 */
	private int totalSize;

	/**
	 * Latched once progress reaches or passes 100 percent, so later events leave the bar alone.
	 */
	private boolean progressDone;

	private Document2 context;

	private AppContext2 owner;

	/**
	 * Keeps all 64 bits of the middle setFlags argument, while flagMask keeps only its low 32.
	 */
	long lastFlags;

	long flagMask;

	long colMask;

	long rowMask;

	/**
	 * Stays true until setFlags receives a middle argument whose low 32 bits are not 8213.
	 */
	boolean isStandard = true;

	boolean pending;

	private long extraTag;

	static boolean debugEnabled;

	/**
	 * Byte store behind reads, writes, seeks and size queries; chosen once by the constructor.
	 */
	StreamBackend backend;

	public RecordStream(String path, String mode) throws FileNotFoundException {
		this(new File(path), mode);
	}

	/**
	 * Only mode r, in any letter case, sizes the progress total: a 20000-byte file gives 2 blocks,
	 * and any other mode keeps zero so progress never shows.
	 */
	public RecordStream(File file, String mode) throws FileNotFoundException {
		if (mode.equalsIgnoreCase("r")) {
			this.totalSize = (int) (file.length() / 8192L);
		}

		this.backend = new FileStream(file, mode);
		// Registering here is what lets backend events reach actionPerformed.
		this.backend.addListener(this);
	}

	public RecordStream() {
		// Empty in-memory buffer, so totalSize stays zero and no progress is reported.
		this.backend = new MemoryStream();
		this.backend.addListener(this);
	}

	public RecordStream(byte[] paramArrayOfByte) {
		this.backend = new MemoryStream(paramArrayOfByte);
		this.backend.addListener(this);
		// A null array counts as length zero; arrays shorter than 8192 bytes also give zero and
		// leave progress off.
		this.totalSize = ((paramArrayOfByte == null) ? 0 : paramArrayOfByte.length) / 8192;
	}

	public void setOwner(AppContext2 paramAppContext2) {
		this.owner = paramAppContext2;
	}

	public AppContext2 getOwner() {
		return this.owner;
	}

	/**
	 * Creates the shared cell reader if needed, hands it the document, then records the document;
	 * the owner is taken from the document only when it is not null, so clearing the context keeps
	 * the old owner.
	 */
	public void setContext(Document2 paramFileDoor) {
		if (this.cellData == null) {
			this.cellData = new CellRecord();
		}
		this.cellData.setDocument(paramFileDoor);
		this.context = paramFileDoor;
		if (paramFileDoor != null) {
			this.owner = paramFileDoor.getApp();
		}
	}

	public Document2 getContext() {
		return this.context;
	}

	/**
	 * Splits three flag words: the first goes to rowMask, the third to colMask and the second to
	 * flagMask, each cut to its unsigned low 32 bits, so -1L becomes 4294967295.
	 */
	void setFlags(long paramLong1, long paramLong2, long paramLong3) {
		this.lastFlags = paramLong2;
		this.flagMask = (paramLong2 & 0xFFFFFFFFL);
		this.rowMask = (paramLong1 & 0xFFFFFFFFL);
		this.colMask = (paramLong3 & 0xFFFFFFFFL);

		this.isStandard = (this.flagMask == 8213L);
	}

	public long getLastFlags() {
		return this.lastFlags;
	}

	public long getFlagMask() {
		return this.flagMask;
	}

	public int probe(int paramInt) {
		return 0;
	}

	protected void writeValue(RecordItem paramRecordItem, byte paramByte)
			throws IOException {
		writeValueAt(paramRecordItem, paramByte, -1);
	}

	/**
	 * An index of -1 means no index: that path goes through writeValueWith with sub-tag 0, while a
	 * real index goes straight to writeCore with sub-tag 0 and the index.
	 */
	protected void writeValueAt(RecordItem paramRecordItem, byte paramByte,
			int paramInt) throws IOException {
		if (paramInt == -1) {
			writeValueWith(paramRecordItem, paramByte, (byte) 0);
		} else {
			writeCore(paramRecordItem, paramByte, (byte) 0, paramInt);
		}
	}

	protected void writeValueWith(RecordItem paramRecordItem, byte paramByte1,
			byte paramByte2) throws IOException {
		writeCore(paramRecordItem, paramByte1, paramByte2, -1);
	}

	/**
	 * Frames one record as tag byte, tag-specific payload and the end marker written by
	 * writeEnd(44254), which skipToMarker later finds; a null item writes nothing at all.
	 * readCellTagged is the matching reader for each tag.
	 */
	protected void writeCore(RecordItem paramRecordItem, byte paramByte1,
			byte paramByte2, int paramInt) throws IOException {
		if (paramRecordItem == null) {
			return;
		}
		switch (paramByte1) {
		// Tags 7 and 8 carry no payload; the reader rebuilds the value from the sheet model.
		case 7:
		case 8:
			this.writeTag(paramByte1);
			this.writeEnd(44254);
			return;
		// Tags 9 and 10 hand the stream to the item's readTail between tag and marker; tag 11 does
		// the same with readEnd.
		case 9:
		case 10:
			this.writeTag(paramByte1);
			paramRecordItem.readTail(this);
			this.writeEnd(44254);
			return;
		case 11:
			this.writeTag(paramByte1);
			paramRecordItem.readEnd(this);
			this.writeEnd(44254);
			return;
		// Tags 13, 14 and 16 require a CellRecord item; they write type and count, then endColumn,
		// endRow, or endRow and endColumn, and readCellTagged reads the ints back in that order.
		case 13:
			this.writeTag(paramByte1);
			this.writeInt(paramRecordItem.getType());
			this.writeInt(paramRecordItem.getCount());
			this.writeInt(((CellRecord) paramRecordItem).endColumn);
			this.writeEnd(44254);
			return;
		case 14:
			this.writeTag(paramByte1);
			this.writeInt(paramRecordItem.getType());
			this.writeInt(paramRecordItem.getCount());
			this.writeInt(((CellRecord) paramRecordItem).endRow);
			this.writeEnd(44254);
			return;
		case 16:
			this.writeTag(paramByte1);
			this.writeInt(paramRecordItem.getType());
			this.writeInt(paramRecordItem.getCount());
			this.writeInt(((CellRecord) paramRecordItem).endRow);
			this.writeInt(((CellRecord) paramRecordItem).endColumn);
			this.writeEnd(44254);
			return;
		// Tag 125 nests a second header: writeRecord writes paramByte2 as its own flag byte, which
		// readValue reads back; through writeValue that byte is 0, so only the value itself
		// follows.
		case 125:
			this.writeTag(paramByte1);
			if (paramInt == -1) {
				this.writeRecord(paramRecordItem, paramByte2);
			} else {
				this.writeRecordAt(paramRecordItem, paramByte2, paramInt);
			}
			this.writeEnd(44254);
			return;
		}
		// Any remaining tag outside 1 to 6, such as 0, 12 or 15, is replaced by -111, which
		// readAnyAt and readCellTagged answer with null.
		if ((paramByte1 <= 0)
				|| (paramByte1 > 6)) {
			paramByte1 = -111;
		}

		this.writeTag(paramByte1);
		if (paramInt == -1) {
			paramRecordItem.writeTo(this);
		} else {
			paramRecordItem.readIndexed(this, paramInt);
		}
		this.writeEnd(44254);
	}

	public void writeRecord(RecordItem paramRecordItem, byte paramByte)
			throws IOException {
		writeRecordAt(paramRecordItem, paramByte, -1);
	}

	/**
	 * Writes a flag byte and then the fields its bits select: 0x1 writes type, 0x2 count, 0x8
	 * endRow and 0x10 endColumn. For example 3 writes type, count and then the value, while 24
	 * writes endRow and endColumn with no value; any field beyond type and count needs a
	 * CellRecord item.
	 */
	public void writeRecordAt(RecordItem paramRecordItem, byte paramByte,
			int paramInt) throws IOException {
		this.writeTag(paramByte);
		if ((paramByte & 0x1) != 0) {
			this.writeInt(paramRecordItem.getType());
		}
		if ((paramByte & 0x2) != 0) {
			this.writeInt(paramRecordItem.getCount());
		}
		// Bit 0x4 means a full record: five ints in the order readValueAt expects for sheet index,
		// start row and column, end row and column, then the value; the early return keeps the
		// value from being written twice.
		if ((paramByte & 0x4) != 0) {
			this.writeInt(paramRecordItem.getFlags());
			this.writeInt(paramRecordItem.getType());
			this.writeInt(paramRecordItem.getCount());
			this.writeInt(((CellRecord) paramRecordItem).endRow);
			this.writeInt(((CellRecord) paramRecordItem).endColumn);
			if (paramInt == -1) {
				DocObjectCodec.instance.save(((CellRecord) paramRecordItem).value,
						this, paramRecordItem);
			} else {
				DocObjectCodec.instance.saveObject(
						((CellRecord) paramRecordItem).value, this, paramRecordItem,
						paramInt);
			}
			return;
		}
		if ((paramByte & 0x8) != 0) {
			this.writeInt(((CellRecord) paramRecordItem).endRow);
		}
		if ((paramByte & 0x10) != 0) {
			this.writeInt(((CellRecord) paramRecordItem).endColumn);
		}
		// Only flag bytes up to 4 carry a value; larger ones tell the reader to take the value
		// from the sheet model at endRow, endColumn.
		if (paramByte <= 4) {
			if (paramInt == -1) {
				DocObjectCodec.instance.save(((CellRecord) paramRecordItem).value,
						this, paramRecordItem);
			} else {
				DocObjectCodec.instance.saveObject(
						((CellRecord) paramRecordItem).value, this, paramRecordItem,
						paramInt);
			}
		}
	}

	public Object readValue(SheetModel2 paramShapeModel) throws IOException {
		return readValueAt(paramShapeModel, -1);
	}

	/**
	 * Decodes the flag byte written by writeRecordAt into the shared cellData and returns it, or
	 * null when no value results; an index other than -1 matters only when the sheet has to be
	 * looked up through the context.
	 */
	public Object readValueAt(SheetModel2 paramShapeModel, int paramInt)
			throws IOException {
		byte b = this.readByte();
		if (this.cellData == null) {
			this.cellData = new CellRecord();
		}
		if ((b & 0x1) != 0) {
			this.cellData.startRow = this.readInt();
		}
		if ((b & 0x2) != 0) {
			this.cellData.startColumn = this.readInt();
		}
		if ((b & 0x4) != 0) {
			this.cellData.sheetIndex = this.readInt();
			this.cellData.startRow = this.readInt();
			this.cellData.startColumn = this.readInt();
			this.cellData.endRow = this.readInt();
			this.cellData.endColumn = this.readInt();
			// When the given model is missing or has another index, the sheet is looked up in the
			// context; with no context the record cannot be placed and null is returned, after the
			// five ints are already consumed.
			if ((paramShapeModel == null)
					|| (paramShapeModel.getIndex() != this.cellData.sheetIndex)) {
				if (this.context == null) {
					return null;
				}
				if (paramInt == -1) {
					paramShapeModel = this.context.getItemAt(this.cellData.sheetIndex);
				} else {
					paramShapeModel = this.context.getItemInSheet(this.cellData.sheetIndex, paramInt);
				}
			}
			this.cellData.value = (CellData) DocObjectCodec.instance.read(this,
					this.cellData);
			// Fills every cell of the inclusive rectangle, shifting the one-based stored
			// coordinates to zero-based model positions: rows 2 to 3 and columns 1 to 2 set four
			// cells, (1,0), (1,1), (2,0) and (2,1). Type 2 values are cloned per cell so no two
			// cells share one object.
			if (this.cellData.value.getCellType() == 2) {
				for (int i = this.cellData.startRow; i <= this.cellData.endRow; i++) {
					for (int j = this.cellData.startColumn; j <= this.cellData.endColumn; j++) {
						paramShapeModel.setCellObject(i - 1, j - 1, cloneIfSheet(this.cellData.value));
					}
				}
			} else {
				for (int i = this.cellData.startRow; i <= this.cellData.endRow; i++) {
					for (int j = this.cellData.startColumn; j <= this.cellData.endColumn; j++) {
						paramShapeModel.setCellObject(i - 1, j - 1, this.cellData.value);
					}
				}
			}
			return this.cellData;
		}
		if ((b & 0x8) != 0) {
			this.cellData.endRow = this.readInt();
		}
		if ((b & 0x10) != 0) {
			this.cellData.endColumn = this.readInt();
		}
		// Without a stored value the value comes from the sheet model at endRow, endColumn as
		// given, without the one-based shift, so a model is needed in that case.
		if (b <= 4) {
			this.cellData.value = (CellData) DocObjectCodec.instance.read(this,
					this.cellData);
		} else {
			this.cellData.value = cloneIfSheet(paramShapeModel.getCellObject(
					this.cellData.endRow, this.cellData.endColumn));
		}
		if (this.cellData.value != null) {
			return this.cellData;
		}
		return null;
	}

	public Object readAny() throws IOException {
		return readAnyFor(null, 0);
	}

	public synchronized Object readAnyFor(Document2 paramFileDoor,
			int paramInt) throws IOException {
		return readAnyAt(paramFileDoor, paramInt, -1);
	}

	/**
	 * Reads one tagged record; a non-null document first replaces both context and owner. Tags 1
	 * to 6 go to lazily created readers reused across calls, then skipToMarker consumes the end
	 * marker and anything the reader left. Synchronized, so threads cannot interleave on the
	 * shared readers and stream position.
	 */
	public synchronized Object readAnyAt(Document2 paramFileDoor,
			int paramInt1, int paramInt2) throws IOException {
		Object j = null;
		if (paramFileDoor != null) {
			this.context = paramFileDoor;
			this.owner = this.context.getApp();
		}

		int i = this.readByte();
		switch (i) {
		// The null tags return at once without searching for an end marker.
		case -111:
		case -99:
			return null;
		case 1:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			// An index of -1 selects the plain read; any other index goes to the indexed variant.
			if (paramInt2 == -1) {
				j = this.cellData.readFrom(this);
			} else {
				j = this.cellData.readFromAt(this, paramInt2);
			}
			skipToMarker(1);
			break;
		case 2:
			if (this.shapeData == null) {
				this.shapeData = new FormatRecord();
			}

			j = this.shapeData.readFrom(this);
			skipToMarker(1);
			break;
		case 3:
			if (this.rowData == null) {
				this.rowData = new SheetRecord();
			}
			if (paramInt2 == -1) {
				j = this.rowData.readFrom(this);
			} else {
				j = this.rowData.readFromAt(this, paramInt2);
			}
			skipToMarker(1);
			break;
		case 4:
			if (this.recordCache == null) {
				this.recordCache = new CellRecord2(this.owner);
			}
			j = this.recordCache.readFrom(this);
			skipToMarker(1);
			break;
		case 5:
			if (this.boxData == null) {
				this.boxData = new NamedValue();
			}
			j = this.boxData.readFrom(this);
			skipToMarker(1);
			break;
		case 6:
			if (this.stringData == null) {
				this.stringData = new StringArrayValue();
			}
			j = this.stringData.readFrom(this);
			skipToMarker(1);
			break;
		// An unknown tag is skipped up to the next end marker, and the boxed pair value from
		// skipToMarker is returned in place of a record.
		default:
			j = skipToMarker(1);
		}

		return j;
	}

	public Object readCell(SheetModel2 paramShapeModel, int paramInt1,
			int paramInt2, int paramInt3) throws IOException {
		return readCellAt(paramShapeModel, paramInt1, paramInt2, paramInt3, -1);
	}

	public Object readCellAt(SheetModel2 paramShapeModel, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4) throws IOException {
		if (paramInt4 == -1) {
			return readCellFor(null, paramShapeModel, paramInt1, paramInt2,
					paramInt3);
		}
		return readCellTagged(null, paramShapeModel, paramInt1, paramInt2,
				paramInt3, paramInt4);
	}

	public synchronized Object readCellFor(Document2 paramFileDoor,
			SheetModel2 paramShapeModel, int paramInt1, int paramInt2,
			int paramInt3) throws IOException {
		return readCellTagged(paramFileDoor, paramShapeModel, paramInt1,
				paramInt2, paramInt3, -1);
	}

	/**
	 * Works like readAnyAt with the cell tags 7 to 16 and 125 added; the three ints give the sheet
	 * index, row and column used to rebuild cells from the model. A non-null document replaces the
	 * context but, unlike readAnyAt, not the owner.
	 */
	public synchronized Object readCellTagged(Document2 paramFileDoor,
			SheetModel2 paramShapeModel, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) throws IOException {
		Object j = null;

		if (paramFileDoor != null) {
			this.context = paramFileDoor;
		}

		int i = this.readByte();
		switch (i) {
		case -111:
		case -99:
			return null;
		case 1:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			if (paramInt4 == -1) {
				j = this.cellData.readFrom(this);
			} else {
				j = this.cellData.readFromAt(this, paramInt4);
			}
			skipToMarker(1);
			break;
		case 2:
			if (this.shapeData == null) {
				this.shapeData = new FormatRecord();
			}
			j = this.shapeData.readFrom(this);
			skipToMarker(1);
			break;
		case 3:
			if (this.rowData == null) {
				this.rowData = new SheetRecord();
			}
			if (paramInt4 == -1) {
				j = this.rowData.readFrom(this);
			} else {
				j = this.rowData.readFromAt(this, paramInt4);
			}
			skipToMarker(1);
			break;
		case 4:
			if (this.recordCache == null) {
				this.recordCache = new CellRecord2(this.owner);
			}
			j = this.recordCache.readFrom(this);
			skipToMarker(1);
			break;
		case 5:
			if (this.boxData == null) {
				this.boxData = new NamedValue();
			}
			j = this.boxData.readFrom(this);
			skipToMarker(1);
			break;
		case 6:
			if (this.stringData == null) {
				this.stringData = new StringArrayValue();
			}
			j = this.stringData.readFrom(this);
			skipToMarker(1);
			break;
		// Tag 7 takes the cell at zero-based (row-1, column-1) from the model and stores column-1
		// as the start column; for row 5, column 3 it reads (4, 2).
		case 7:

			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.sheetIndex = paramInt1;
			this.cellData.startRow = paramInt2;
			this.cellData.startColumn = (paramInt3 - 1);
			this.cellData.value = paramShapeModel
					.getCellObject(paramInt2 - 1, paramInt3 - 1);
			skipToMarker(1);
			j = this.cellData;
			break;
		// Tag 8 differs only in the model position: for row 5, column 3 it reads (5, 1).
		case 8:

			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.sheetIndex = paramInt1;
			this.cellData.startRow = paramInt2;
			this.cellData.startColumn = (paramInt3 - 1);
			this.cellData.value = paramShapeModel.getCellObject(paramInt2, paramInt3 - 2);
			skipToMarker(1);
			j = this.cellData;
			break;
		case 9:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.readRange(this, paramShapeModel, paramInt1, paramInt2);
			skipToMarker(1);
			j = this.cellData;
			break;
		// Tag 10 reads the same range as tag 9, passing the row one higher.
		case 10:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.readRange(this, paramShapeModel, paramInt1, paramInt2 + 1);
			skipToMarker(1);
			j = this.cellData;
			break;
		case 11:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.readRangeAt(this, paramShapeModel, paramInt1, paramInt2);
			skipToMarker(1);
			j = this.cellData;
			break;
		case 12:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			j = this.cellData.readCellRange(this, paramShapeModel, paramInt1);
			skipToMarker(1);
			break;
		// Java evaluates arguments left to right, so the third int is read after startRow is used;
		// the cell is fetched with the one-based shift and cloned if it has type 2.
		case 13:
			if (this.cellData == null) {
				this.cellData = new CellRecord();
			}
			this.cellData.sheetIndex = paramInt1;
			this.cellData.startRow = this.readInt();
			this.cellData.startColumn = this.readInt();
			this.cellData.value = cloneIfSheet(paramShapeModel.getCellObject(
					this.cellData.startRow - 1, this.readInt() - 1));

			skipToMarker(1);
			j = this.cellData;
			break;
		case 14:
			this.cellData.sheetIndex = paramInt1;
			this.cellData.startRow = this.readInt();
			this.cellData.startColumn = this.readInt();
			this.cellData.value = cloneIfSheet(paramShapeModel.getCellObject(
					this.readInt() - 1, this.cellData.startColumn - 1));

			skipToMarker(1);
			j = this.cellData;
			break;
		// Reads row then column, matching the endRow, endColumn order writeCore emits for tag 16.
		case 16:
			this.cellData.sheetIndex = paramInt1;
			this.cellData.startRow = this.readInt();
			this.cellData.startColumn = this.readInt();
			this.cellData.value = cloneIfSheet(paramShapeModel.getCellObject(
					this.readInt() - 1, this.readInt() - 1));

			skipToMarker(1);
			j = this.cellData;
			break;
		// Tag 125 wraps a flag-byte record decoded by readValue or readValueAt, whose result
		// becomes the return value.
		case 125:
			Object localObject;
			if (paramInt4 == -1) {
				localObject = readValue(paramShapeModel);
			} else {
				localObject = readValueAt(paramShapeModel, paramInt4);
			}
			skipToMarker(1);
			j = localObject;
			break;
		default:
			j = skipToMarker(1);
		}
		return j;
	}

	/**
	 * Gives type 2 cell data its own clone and returns every other value, including null,
	 * unchanged; a failing clone is rethrown as is, without wrapping.
	 */
	private CellData cloneIfSheet(CellData paramCellData) {
		try {
			if ((paramCellData != null) && (paramCellData.getCellType() == 2)) {
				return (CellData) paramCellData.clone();
			}
			return paramCellData;
		} catch (Throwable localThrowable) {
			throw sneakyThrow(localThrowable);
		}
	}

	// Reads ahead until the 0xACDE end marker (or also 0x6666 when paramInt is not 1).
	public Object skipToMarker(int paramInt) {
		// Stays -100 when the stream ends before two bytes form a pair, so callers can tell that
		// case from a marker.
		int j = -100;
		try {
			int i = readByte();
			// End of data is detected through the backend's isEnded flag after each read, not by
			// an exception.
			if (this.backend.isEnded()) {
				return ColorUtil.box(j);
			}
			while (true) {
				int k = readByte();
				if (this.backend.isEnded()) {
					break;
				}
				// Combines the previous signed byte with the next unsigned one: for 0xAC then 0xDE
				// that is -84 shifted left by 8, -21504, plus 222, giving -21282, the value
				// writeEnd(44254) leaves behind; two 0x66 bytes give 26214.
				j = (i << 8) + (k & 0xFF);

				if ((paramInt == 1) ? (j == -21282)
						: (j == -21282) || (j == 26214)) {
					break;
				}
				i = k;
			}
		} catch (IOException localIOException) {
			ErrorLog.log(localIOException);
		} catch (Exception localException1) {
			ErrorLog.log(localException1);
		}
		return ColorUtil.box(j);
	}

	/**
	 * A present color is tag 1 plus its RGB int with alpha; null is tag 16 alone.
	 */
	public void writeColor(Color paramColor) throws IOException {
		if (paramColor != null) {
			writeTag(1);
			writeInt(paramColor.getRGB());
		} else {
			writeTag(16);
		}
	}

	/**
	 * Any tag other than 1 yields null without reading an int, so tag 16 for null round-trips.
	 */
	public Color readColor() throws IOException {
		if (readByte() == 1) {
			Color color = ColorUtil.getColor(readInt());
			return color;
		}
		return null;
	}

	/**
	 * A boolean presence flag precedes x and y; null writes only false.
	 */
	public void writePoint(Point paramPoint) throws IOException {
		if (paramPoint != null) {
			writeBoolean(true);
			writeInt(paramPoint.x);
			writeInt(paramPoint.y);
		} else {
			writeBoolean(false);
		}
	}

	public Point readPoint() throws IOException {
		if (readBoolean()) {
			return new Point(readInt(), readInt());
		}
		return null;
	}

	/**
	 * Reads x, y, width and height in that order after the presence flag, relying on left-to-right
	 * argument evaluation.
	 */
	public Rectangle readRect() throws IOException {
		if (readBoolean()) {
			return new Rectangle(readInt(), readInt(), readInt(), readInt());
		}
		return null;
	}

	public void writeObject(Object paramObject, int paramInt)
			throws IOException {
		DocObjectCodec.instance.save(paramObject, this, null);
	}

	public Object readObject() throws IOException {
		return DocObjectCodec.instance.read(this, null);
	}

	public void seek(long position) throws IOException {
		this.backend.seek(position);
	}

	public void seekWithin(long position) throws IOException {
		this.backend.setPosition(position);
	}

	/**
	 * Turns each backend event into one progress unit and shows count*100/totalSize percent; with
	 * totalSize 4, events show 25, 50, 75 and 100. At or past 100 the bar is hidden and
	 * progressDone latched, so further events do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if ((this.context != null) && (this.owner != null)
				&& (this.owner.progress != null) && (this.totalSize > 0)
				&& (!this.progressDone)) {
			this.progressCount++;
			int i = this.progressCount * 100 / this.totalSize;
			if (i <= 100) {
				this.owner.progress.setValue(i);
				if (i == 100) {
					this.progressDone = true;
					this.owner.setProgressVisible(false);
				}
			} else {
				this.progressDone = true;
				this.owner.setProgressVisible(false);
			}
		}
	}

	public long getPosition() throws IOException {
		return this.backend.getPosition();
	}

	public long getLength() throws IOException {
		return this.backend.getLength();
	}

	/**
	 * Clamps the jump to the backend size and returns the distance actually moved: from position
	 * 100 in a 150-byte stream, skipping 80 moves 50. Zero or negative counts move nothing.
	 */
	public int skipBytes(int paramInt) throws IOException {
		if (paramInt <= 0) {
			return 0;
		}
		long position = getPosition();
		long length = getLengthValue();

		long newPosition = position + paramInt;
		if (newPosition > length)
			newPosition = length;
		seek(newPosition);

		return (int) (newPosition - position);
	}

	public int readBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws IOException {
		if (paramArrayOfByte == null) {
			return 0;
		}
		if ((paramInt1 < 0) || (paramInt2 < 0)) {
			throw new IndexOutOfBoundsException("at the parameter");
		}
		if (paramInt2 == 0) {
			return 0;
		}
		int i = this.backend.read(paramArrayOfByte, paramInt1, paramInt2);
		if ((this.context != null) && (this.owner != null)
				&& (this.owner.progress != null)) {
			// Only whole 8192-byte blocks count, so a read of 20000 bytes adds 2 and smaller reads
			// add nothing.
			this.progressCount += i / 8192;
		}
		return i;
	}

	public void writeBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws IOException {
		// Null arrays and out-of-range offsets or lengths are ignored silently rather than raising
		// an exception.
		if ((paramArrayOfByte == null) || (paramInt1 < 0) || (paramInt2 <= 0)
				|| (paramInt1 + paramInt2 > paramArrayOfByte.length)
				|| (paramInt1 > paramArrayOfByte.length)) {
			return;
		}
		this.backend.write(paramArrayOfByte, paramInt1, paramInt2);
	}

	public boolean readBoolean() throws IOException {
		return this.backend.readBoolean();
	}

	public int readInt() throws IOException {
		return this.backend.readInt();
	}

	public byte readByte() throws IOException {
		return this.backend.readByte();
	}

	public short readShort() throws IOException {
		return this.backend.readShort();
	}

	/**
	 * Returns the next 16 bits as an unsigned value from 0 to 65535.
	 */
	public int readInteger() throws IOException {
		return this.backend.readUnsignedShort();
	}

	public char readChar() throws IOException {
		return this.backend.readChar();
	}

	/**
	 * Builds the long from two ints, high word first; masking the low word stops its sign from
	 * subtracting, so high 1 and low -1 give 0x1FFFFFFFF rather than 0xFFFFFFFF.
	 */
	public long readLong() throws IOException {
		long l1 = readInt() & 0xFFFFFFFFL;
		long l2 = readInt() & 0xFFFFFFFFL;

		return (l1 << 32) + l2;
	}

	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	public String readString() throws IOException {
		return this.backend.readUTF();
	}

	public void clearBuffer() throws IOException {
		this.backend.flush();
	}

	public final void writeBoolean(boolean paramBoolean) throws IOException {
		this.backend.writeBoolean(paramBoolean);
	}

	public final void writeTag(int paramInt) throws IOException {
		this.backend.writeByte(paramInt);
	}

	/**
	 * Writes the value as a 16-bit short; the record end marker 44254 comes back as -21282 in
	 * skipToMarker.
	 */
	public final void writeEnd(int paramInt) throws IOException {
		this.backend.writeShort(paramInt);
	}

	public final void writeMark(int paramInt) throws IOException {
		this.backend.writeChar(paramInt);
	}

	public void writeInt(int paramInt) throws IOException {
		this.backend.writeInt(paramInt);
	}

	protected void writeIntLong(int paramInt, long paramLong)
			throws IOException {
		this.backend.writeIntAt(paramInt, paramLong);
	}

	protected void writeRange(long paramLong1, long paramLong2)
			throws IOException {
		this.backend.writeLongAt(paramLong1, paramLong2);
	}

	protected void writeLongArray(long[] paramArrayOfLong, long paramLong)
			throws IOException {
		DocObjectCodec.instance.save(paramArrayOfLong, this, null);
	}

	public final void writeLong(long paramLong) throws IOException {
		this.backend.writeLong(paramLong);
	}

	public final void writeFloat(float paramFloat) throws IOException {
		writeInt(Float.floatToIntBits(paramFloat));
	}

	public final void writeDouble(double paramDouble) throws IOException {
		writeLong(Double.doubleToLongBits(paramDouble));
	}

	public void writeString(String paramString) throws IOException {
		this.backend.writeUTF(paramString);
	}

	public long getLengthValue() throws IOException {
		return this.backend.getSize();
	}

	public void setLengthValue(long paramLong) throws IOException {
		this.backend.setLength(paramLong);
	}

	public void flushTo(long paramLong) throws IOException {
		this.backend.ensureCapacity(paramLong);
	}

	public int readBlock(byte[] paramArrayOfByte) throws IOException {
		return this.backend.read(paramArrayOfByte);
	}

	public int readRangeBytes(byte[] paramArrayOfByte, int paramInt1,
			int paramInt2) throws IOException {
		return this.backend.readRange(paramArrayOfByte, paramInt1, paramInt2);
	}

	public long readMark() throws IOException {
		return this.backend.readLong();
	}

	public byte readByteAt() throws IOException {
		return this.backend.readByteValue();
	}

	public int readIntAt() throws IOException {
		return this.backend.readIntValue();
	}

	public void readFully(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
			throws IOException {
		this.backend.read(paramArrayOfByte, paramInt1, paramInt2);
	}

	public void readFullyArray(byte[] paramArrayOfByte) throws IOException {
		this.backend.readFully(paramArrayOfByte);
	}

	public void writeLongAt(long paramLong) throws IOException {
		this.backend.writeLong(paramLong);
	}

	public void writeIntAt(int paramInt) throws IOException {
		this.backend.writeInt(paramInt);
	}

	public void writeByte(byte paramByte) throws IOException {
		this.backend.writeByte(paramByte);
	}

	public byte[] toByteArray() {
		return this.backend.toByteArray();
	}

	protected long getBufferSize() {
		return this.backend.getCapacity();
	}

	public void writeArray(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
		this.backend.setData(paramArrayOfByte, paramInt1, paramInt2);
	}

	public void flushStream() {
		this.backend.prepareWrite();
	}

	protected void discard() {
		this.backend.reset();
	}

	protected RandomAccessFile getFile() {
		return this.backend.getFile();
	}

	/**
	 * Besides closing the backend and dropping the context, resets the static
	 * DocObjectCodec.instance, which every stream shares.
	 */
	public void close() throws IOException {
		this.backend.close();
		this.context = null;
		DocObjectCodec.instance.reset();
	}

	public long readTail() throws IOException {
		return this.backend.getTotal();
	}

	public void setTag(long paramLong) {
		this.extraTag = paramLong;
	}

	public long getTag() {
		return this.extraTag;
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	/**
	 * Sets the expected total of progress units, replacing the size-based value from the
	 * constructor.
	 */
	protected void setProgressCount(int paramInt) {
		this.totalSize = paramInt;
	}

	public void release() {
		this.backend.releaseBuffer();
	}

	/**
	 * Rethrows any throwable, checked or not, without declaring or wrapping it; the return type
	 * only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable paramThrowable) throws T {
		throw (T) paramThrowable;
	}
}
