/*
 * Reads one chart object record from a binary stream: a header, then typed sub-records, until it
 * reaches record type 4148. Series ranges, text labels and formatting are written into the
 * document through CommonKit and ChartHelper. Results that span records collect in the lists, the
 * objectTable and the flags, which the caller reads through the getters. reset clears only
 * per-record fields, so the shared lists and counters keep growing across readRecords calls. After
 * readRecords, createObject or createLegacyObjects builds the object, and flushRecord writes it
 * out. Most handlers share the stream, mode, ownerId and parseState, so the order of sub-records
 * matters.
 */
package app.chart2;

import app.chart.data.ChartUtil;
import app.office.color.BitFlags;
import emo.doors.CellRange;
import app.format2.IntList;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.core.io.DataStream;
import sheet.formula.text.token.FormulaToken;
import app.names.DefinedName;
import emo.chart.control.ChartHelper;
import game.commonkit.CellReferenceParser;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

/**
 * Each sub-record is read as a type, then an unsigned-short body length, then the body. After each
 * body the reader seeks to start plus length, so bytes a handler does not read are skipped.
 */
public class ObjectRecordReader
{
    private DataStream stream;
    private DoorData document;
    private int objectId;
    private BinderImpl owner;
    private SpreadsheetView sheetService;
    /**
     * Starts as 11 (bits 0x1, 0x2 and 0x8). readTextRecord and readGroupRecord set or toggle bits,
     * and mode 1 flushing writes the result under attribute -172.
     */
    private int styleFlags = 11;
    /**
     * Set from the parseState spanned flag when a seriesId -1 series record is read; this class
     * does not read it back.
     */
    protected boolean hidden;
    private boolean autoSize;
    /**
     * High 16 bits of the constructor's meta value. In the legacy path, 1 picks one layout of the
     * four ranges and any other value picks the other.
     */
    private int version;
    private int shapeType;
    /**
     * Key of the built object in objectTable. It is -1 until a seriesId -1 series record sets it
     * or readRecords picks a free slot.
     */
    private int objectIndex;
    private int paramIndex;
    private int resultIndex;
    /**
     * Shape type of the triple in pointList that a text record attaches to, stored one lower than
     * read, or -1 when there is none.
     */
    private int pendingIndex;
    /**
     * textIndex in the low 16 bits and the series index in the high 16 bits. reset does not clear
     * it, so a value from an earlier record can become resultIndex.
     */
    private int currentId;
    private int ownerId;
    private int subType;
    private int flags;
    private int count;
    private int groupCount;
    /**
     * Highest object index seen so far. It bounds the scan in getObjects and gives the replacement
     * index when a wanted index is already taken.
     */
    private int maxIndex;
    /**
     * 0 means a series object (record types 0x1006 and others), 1 means a text label (0x104b), and
     * 2 means the body is only skipped (0x105b). flushRecord and readGroupRecord branch on it.
     */
    private int mode;
    private String text;
    private int[] attrsA;
    private int[] attrsB;
    private float[] floatAttrs;
    private int[] attrsC;
    /**
     * Triples of (shapeType, objectIndex, paramIndex), one per mode 0 object; readTextRecord
     * searches them by shapeType.
     */
    private IntList pointList;
    /**
     * For each record: four header values, then flagBits and objectIndex when createObject runs
     * the non-legacy path. When mode is not 0, the four header values are removed again.
     */
    private IntList flagList;
    /**
     * For each mode 0 object: objectIndex, then one code each for style, line and fill. -1 means
     * the value is zero or a series record was seen, -2 means a non-zero value, and -3 means
     * neither.
     */
    private IntList extraList;
    /**
     * Groups of four: objectIndex, flagged bit, auto-color code and color index. readRecords pads
     * short groups with -1.
     */
    private IntList extraRecords;
    private IntObjectTable objectTable;
    /**
     * Four raw parameter blocks, indexed by block number from 0x1051 records. In the legacy
     * subtype each holds two bytes, otherwise it holds the encoded range tokens.
     */
    private byte[][] dataBlocks;
    /**
     * Block type read for each of the four blocks; only type 2 blocks become ranges in
     * createObject, and type 1 blocks set bits in flags.
     */
    private int[] blockTypes;
    /**
     * Set by parseParams when a token byte is 60 or 61; createShape then adds 0x40000 to the range
     * flags.
     */
    private boolean warning;
    private ChartObjectCodec parseState;

    /**
     * meta packs version in the high 16 bits and subtype in the low 16 bits. For example,
     * 0x00010002 gives version 1 and subType 2, which selects createLegacyObjects.
     */
    public ObjectRecordReader(DataStream stream, DoorData document, int objectId, int meta, BinderImpl owner) {
        this.stream = stream;
        this.document = document;
        this.objectId = objectId;
        this.owner = owner;

        this.version = meta >> 16;
        this.subType = meta & 0xffff;
        this.objectIndex = -1;
        this.parseState = owner.getCodec();
        this.sheetService = document.getBinder().getActiveSheet();
        this.resultIndex = -1;
        this.currentId = -1;
    }

    /**
     * Clears only per-record state. flags, count, maxIndex, currentId, groupCount, floatAttrs, the
     * lists and objectTable carry over to the next record.
     */
    protected void reset() {
        this.text = null;
        this.dataBlocks = null;
        this.blockTypes = null;
        this.mode = 0;
        this.pendingIndex = -1;
        this.paramIndex = 0;
        this.shapeType = 0;
        this.objectIndex = -1;
        this.ownerId = 0;
        this.styleFlags = 11;
        this.autoSize = false;
        this.attrsA = null;
        this.attrsB = null;
        this.attrsC = null;
    }

    /**
     * Reads the header, then dispatches each sub-record until type 4148, which falls into default
     * so its body is skipped. Next it settles objectIndex, builds the object in mode 0, and
     * flushes attributes. seriesFound records whether any series record took the seriesId -1 path.
     */
    protected void readRecords() throws IOException {
        readHeader();

        boolean seriesFound = false;
        int index = 0;
        int offset = 0;
        int total = 0;
        int recordType;
        do {
            recordType = this.stream.readUnsignedShort();
            switch (recordType) {
                case 0x1006:
                    //series
                    seriesFound |= this.readSeriesRecord();
                    break;
                case 0x100d:
                    this.readText();
                    break;
                case 0x1043:
                    //group record
                    this.readGroupRecord();
                    // A group record may add only objectIndex and the flagged bit. Padding with -1
                    // keeps each group at four entries, so [3, 1] becomes [3, 1, -1, -1].
                    if (this.extraRecords != null) {
                        while (this.extraRecords.size() % 4 != 0) {
                            this.extraRecords.add(-1);
                        }
                    }
                    break;
                case 0x1045:
                    int paramLength = this.stream.readUnsignedShort();
                    int paramStart = this.stream.available();
                    // A stored value of 65535 is read as "none" and mapped to 0.
                    this.paramIndex = this.stream.readUnsignedShort();
                    if (this.paramIndex == 65535) {
                        this.paramIndex = 0;
                    }
                    this.stream.seekTo(paramStart + paramLength);
                    break;
                case 0x104a:
                    int pendingLength = this.stream.readUnsignedShort();
                    int pendingStart = this.stream.available();
                    // The stored value is one-based; subtracting 1 gives the shapeType that
                    // readTextRecord compares against pointList entries.
                    this.pendingIndex = this.stream.readUnsignedShort() - 1;
                    this.stream.seekTo(pendingStart + pendingLength);
                    break;
                // The mode must be set before readTextRecord and any later group record run,
                // because both branch on mode 1.
                case 0x104b:
                    this.mode = 1;
                    this.readTextRecord();
                    break;
                case 0x1051:
                    this.readDataBlock();
                    break;
                // No break: mode 2 is recorded and the case falls through to default, which skips
                // the body.
                case 0x105b:
                    this.mode = 2;
                default:
                    this.stream.skipBytes(this.stream.readUnsignedShort());
                    break;
            }
        } while (recordType != 4148);

        // Only mode 0 exposes currentId through getResultIndex; other modes keep the earlier
        // resultIndex.
        if (this.mode == 0) {
            this.resultIndex = this.currentId;
        }
        final int[] keys = (this.objectTable == null) ? null : this.objectTable.keys();
        // No series record supplied an index, so the first free key is chosen. It probes keys 0
        // through size-1 with get(i), and uses size when all are filled. For example, keys {0,1,3}
        // give 2, and keys {0,1,2} give 3.
        if (this.objectIndex < 0) {
            if (keys != null) {
                final int length = keys.length;
                for (int i = 0; i < length; ++i) {
                    if (this.objectTable.get(i) == null) {
                        this.objectIndex = i;
                        break;
                    }
                }
                if (this.objectIndex < 0) {
                    this.objectIndex = length;
                }
                // When the index was picked here, shapeType becomes the number of objects already
                // in the table, or 0 when there is no table yet.
                this.shapeType = this.objectTable.size();
            }
            else {
                this.objectIndex = 0;
                this.shapeType = 0;
            }
        }
        else if (keys != null) {
            boolean inUse = false;
            for (final int key : keys) {
                if (key == this.objectIndex) {
                    inUse = true;
                    break;
                }
            }
            if (inUse) {
                this.objectIndex = this.maxIndex + 1;
            }
        }

        // Folding the final index into maxIndex lets getObjects reach the object that createObject
        // is about to store.
        this.maxIndex = ((this.maxIndex > this.objectIndex) ? this.maxIndex : this.objectIndex);

        if (this.mode == 0) {
            // available() serves as the current position here, as in every seekTo in this class;
            // the position is saved and restored so that reading resumes where it was after
            // createObject.
            int position = this.stream.available();
            this.createObject(this.version);
            this.stream.seekTo(position);
        }
        else {
            // Outside mode 0 no object is built, so the four header values readHeader appended for
            // this record are removed from the end.
            final IntList flagList = this.flagList;
            int size = flagList.size() - 1;
            flagList.removeAt(size--);
            flagList.removeAt(size--);
            flagList.removeAt(size--);
            flagList.removeAt(size--);
        }

        this.flushRecord(seriesFound);
    }

    /**
     * Reads the unsigned shorts at body offsets 0, 4, 6 and 10 and appends them to flagList. It
     * also allocates fresh four-slot block arrays, so blocks from an earlier record never leak in.
     */
    private void readHeader() throws IOException {
        this.dataBlocks = new byte[4][];
        this.blockTypes = new int[4];

        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        final int firstValue = this.stream.readUnsignedShort();
        this.stream.skipBytes(2);
        final int secondValue = this.stream.readUnsignedShort();
        final int thirdValue = this.stream.readUnsignedShort();
        this.stream.skipBytes(2);
        final int fourthValue = this.stream.readUnsignedShort();
        this.stream.seekTo(start + length);

        if (this.flagList == null) {
            this.flagList = new IntList();
        }
        this.flagList.add(firstValue);
        this.flagList.add(secondValue);
        this.flagList.add(thirdValue);
        this.flagList.add(fourthValue);
    }

    /**
     * Block indexes outside 0..3 are skipped whole. In the legacy subtype, 5 bytes are skipped and
     * two ints are read, keeping only the low byte of each. Otherwise it reads the block type,
     * sets bit blockIndex in flags when the type is 1, skips 4 bytes and reads a length-prefixed
     * byte array. A length of 0 leaves the slot null.
     */
    private void readDataBlock() throws IOException {
        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        final int blockIndex = this.stream.readInt();
        if (blockIndex < 0 || blockIndex >= this.dataBlocks.length || blockIndex >= this.blockTypes.length) {
            this.stream.seekTo(start + length);
            return;
        }
        if (this.subType == 2) {
            this.stream.skipBytes(5);
            this.dataBlocks[blockIndex] = new byte[] { (byte)this.stream.readInt(), (byte)this.stream.readInt() };
        }
        else {
            this.blockTypes[blockIndex] = this.stream.readInt();
            // For example, a type 1 block at index 2 ORs 0x4 into flags.
            this.flags |= ((this.blockTypes[blockIndex] == 1) ? 1 : 0) << blockIndex;
            this.stream.skipBytes(4);
            int dataLength = this.stream.readUnsignedShort();
            if (dataLength > 0) {
                this.dataBlocks[blockIndex] = new byte[dataLength];
                this.stream.readBytes(this.dataBlocks[blockIndex], 0, dataLength);
            }
        }
        this.stream.seekTo(start + length);
    }

    /**
     * Skips 2 bytes, then passes two ints to readString in the order read, because Java evaluates
     * arguments left to right. The text is later used as the series name, or as a label format
     * string in readTextRecord.
     */
    private void readText() throws IOException {
        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        this.stream.skipBytes(2);
        this.text = this.stream.readString(this.stream.readInt(), this.stream.readInt());
        this.stream.seekTo(start + length);
    }

    /**
     * Builds a range for each type 2 block. Bit 0x1 is for block 0, 0x4 for block 1, 0x2 for block
     * 2 and 0x8 for block 3. A bit is cleared again when the built range's flags equal 1, or
     * 262144 for block 1. For example, four type 2 blocks whose ranges all have flags 0 give 0xF.
     * flagBits and objectIndex are then appended to flagList.
     */
    private void createObject(final int version) {
        if (this.subType == 2) {
            this.createLegacyObjects();
            return;
        }

        int flagBits = 0;

        SeriesRefAttr range0 = null;
        SeriesRefAttr range2 = null;
        SeriesRefAttr range1 = null;
        SeriesRefAttr range3 = null;

        final String sheetName = this.sheetService.getActiveSheet().getSheetName();

        if (this.blockTypes[0] == 2) {
            range0 = this.createShape(0, sheetName);
            flagBits |= 0x1;
        }
        if (this.blockTypes[1] == 2) {
            flagBits |= 0x4;
            range1 = this.createShape(1, sheetName);
            // XOR clears the bit because it was set just above.
            if (range1 != null && (range1.getFlags() == 1 || range1.getFlags() == 262144)) {
                flagBits ^= 0x4;
            }
        }
        if (this.blockTypes[2] == 2) {
            flagBits |= 0x2;
            range2 = this.createShape(2, sheetName);
            if (range2 != null && range2.getFlags() == 1) {
                flagBits ^= 0x2;
            }
        }
        if (this.blockTypes[3] == 2) {
            flagBits |= 0x8;
            range3 = this.createShape(3, sheetName);
            if (range3 != null && range3.getFlags() == 1) {
                flagBits ^= 0x8;
            }
        }

        final AdjustAttr adjustAttr = new AdjustAttr(this.objectIndex);
        if (this.text != null && this.text.length() > 0) {
            ChartHelper.setSeriesName(this.document, adjustAttr, this.text);
        }
        // The ranges are passed in the order 0, 2, 1, 3, not by block number.
        ChartHelper.setSeriesRanges(this.document, this.objectId, adjustAttr, range0, range2, range1, range3);

        // Bits for blocks that produced no range are cleared. The mask for range1 clears both 0x4
        // and 0x2.
        if (range0 == null) {
            flagBits &= 0xFFFFFFFE;
        }
        if (range2 == null) {
            flagBits &= 0xFFFFFFFD;
        }
        if (range1 == null) {
            flagBits &= 0xFFFFFFF9;
        }
        if (range3 == null) {
            flagBits &= 0xFFFFFFF7;
        }

        if (this.objectTable == null) {
            this.objectTable = new IntObjectTable(15);
        }
        this.objectTable.put(this.objectIndex, adjustAttr);

        this.flagList.add(flagBits);
        this.flagList.add(this.objectIndex);
    }

    /**
     * Parses the block's tokens into five lists: list 0 holds only the first sheet or reference
     * index, and lists 1–4 hold start row, end row, start column and end column for each
     * reference. The first index is then resolved into a sheet name or a table reference. Flags in
     * the 0xFF0000 range mark unresolved or unusual sources and set 0x10 in flags. Any exception
     * is printed, and the partly built result, possibly null, is returned.
     */
    private SeriesRefAttr createShape(final int blockIndex, final String sheetName) {
        this.warning = false;
        SeriesRefAttr seriesRefAttr = null;
        try {
            final IntList[] lists = new IntList[5];

            final int blockLength = (this.dataBlocks[blockIndex] == null) ? 0 : this.dataBlocks[blockIndex].length;
            int position = 0;
            // parseParams returns the next byte offset, or -2 to stop once a name-based token has
            // been handled.
            while (position >= 0 && position < blockLength) {
                position = this.parseParams(lists, blockIndex, position);
            }

            // Checked right after parsing, where parseParams may have set 0x20 in flags. flags is
            // never cleared in reset, so once set it holds for later shapes too.
            if (BitFlags.isSet(this.flags, 5)) {
                return null;
            }

            if (lists[0] != null) {
                int lastSeriesIndex = 1;
                int insertFlags = 0;
                String text = null;

                if (lists[0] != null) {
                    final int[] lookupInfo = this.lookupInfo(lists[0].get(0));
                    if (lookupInfo != null) {
                        // A first value of 0 or less means a local sheet: info[1] is the sheet
                        // index and item index is info[1] + 1. An index out of range, or a null
                        // sheet, gets 0x20000 and keeps the text null.
                        if (lookupInfo[0] <= 0) {
                            final Vector sheets = this.sheetService.getSheets();
                            if (lookupInfo[1] < 0 || lookupInfo[1] >= sheets.size() || sheets.elementAt(lookupInfo[1]) == null) {
                                insertFlags |= 0x20000;
                            }
                            else {
                                text = this.sheetService.getSheetByIndex(lookupInfo[1]).getName();
                            }
                            lastSeriesIndex = lookupInfo[1] + 1;
                        }
                        else {
                            // info[0] is already positive here, so 0x60000 occurs only when
                            // info[1] is negative.
                            if (lookupInfo[0] >= 0 && lookupInfo[1] >= 0) {
                                insertFlags |= 0x10000;
                            }
                            else {
                                insertFlags |= 0x60000;
                            }
                            seriesRefAttr = this.createShapeFromTable(lists[0].get(0), lookupInfo[1]);
                        }
                    }
                    else {
                        insertFlags |= 0x20000;
                    }
                }
                else {
                    insertFlags |= 0x40000;
                }

                if (seriesRefAttr == null) {
                    seriesRefAttr = new SeriesRefAttr(this.sheetService.getDocument().getApp());
                    seriesRefAttr.setItemIndex(lastSeriesIndex);
                    seriesRefAttr.setChartName(sheetName);
                    seriesRefAttr.text = text;
                }
                // Tokens 60 and 61 mark a reference with a warning.
                if (this.warning) {
                    insertFlags |= 0x40000;
                }
                if ((insertFlags & 0xFF0000) != 0x0) {
                    this.flags |= 0x10;
                }
                seriesRefAttr.setFlags(insertFlags);
                if (lists[1] != null) {
                    seriesRefAttr.setPrimaryIndexes(lists[1].toArray());
                }
                if (lists[2] != null) {
                    seriesRefAttr.setTertiaryIndexes(lists[2].toArray());
                }
                if (lists[3] != null) {
                    seriesRefAttr.setSecondaryIndexes(lists[3].toArray());
                }
                if (lists[4] != null) {
                    seriesRefAttr.setExtraIndexes(lists[4].toArray());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return seriesRefAttr;
    }

    /**
     * Builds a range named from the first two reference strings joined, with the third as text. A
     * null lookup leaves the range blank, and a negative item index is not set.
     */
    private SeriesRefAttr createShapeFromTable(final int index, final int lastSeriesIndex) {
        final SeriesRefAttr seriesRefAttr = new SeriesRefAttr(this.sheetService.getDocument().getApp());
        final String[] refs = this.sheetService.getReferenceTable().getReferenceStrings(index);
        if (refs == null) {
            return seriesRefAttr;
        }
        seriesRefAttr.setChartName(refs[0] + refs[1]);
        seriesRefAttr.text = refs[2];
        if (lastSeriesIndex >= 0) {
            seriesRefAttr.setItemIndex(lastSeriesIndex);
        }
        return seriesRefAttr;
    }

    /**
     * Reads one token at position. Tokens 58–61 are direct references made of little-endian 16-bit
     * fields. Token 57 names a defined name and ends the block with -2. Token 16 is one byte long,
     * and any other token is three bytes. A token cut off by the end of the block throws an index
     * exception, which createShape catches.
     */
    private int parseParams(final IntList[] lists, final int blockIndex, final int position) {

        int first = 0;
        int second = 0;
        int third = 0;
        int fourth = 0;
        int fifth = 0;

        int newPos = position;
        final byte[] dataBlock = this.dataBlocks[blockIndex];
        if (dataBlock[position] >= 58 && dataBlock[position] <= 61) {
            if (dataBlock[position] == 60 || dataBlock[position] == 61) {
                this.warning |= true;
            }
            if (dataBlock[position] == 58 || dataBlock[position] == 60) {
                // short form: one row value and one column value
                first = ((dataBlock[position + 1] & 0xFF) + ((dataBlock[position + 2] & 0xFF) << 8));
                final int row = (dataBlock[position + 3] & 0xFF) + ((dataBlock[position + 4] & 0xFF) << 8);
                third = (second = row);
                final int column = (dataBlock[position + 5] & 0xFF) + ((dataBlock[position + 6] & 0xFF) << 8);
                fifth = (fourth = column);
                newPos += 7;
            }
            else {
                // Long form (59, 61): sheet, then start row, end row, start column, end column,
                // each two bytes, for 11 bytes in all.
                first = ((dataBlock[position + 1] & 0xFF) + ((dataBlock[position + 2] & 0xFF) << 8));
                second = ((dataBlock[position + 3] & 0xFF) + ((dataBlock[position + 4] & 0xFF) << 8));
                third = ((dataBlock[position + 5] & 0xFF) + ((dataBlock[position + 6] & 0xFF) << 8));
                fourth = ((dataBlock[position + 7] & 0xFF) + ((dataBlock[position + 8] & 0xFF) << 8));
                fifth = ((dataBlock[position + 9] & 0xFF) + ((dataBlock[position + 10] & 0xFF) << 8));
                newPos += 11;
            }
            // Only the first reference's sheet is kept; later references add to lists 1–4 only.
            if (lists[0] == null) {
                lists[0] = new IntList();
                lists[0].add(first);
            }
            if (lists[1] == null) {
                lists[1] = new IntList();
            }
            lists[1].add(second);
            if (lists[2] == null) {
                lists[2] = new IntList();
            }
            lists[2].add(third);
            if (lists[3] == null) {
                lists[3] = new IntList();
            }
            lists[3].add(fourth);
            if (lists[4] == null) {
                lists[4] = new IntList();
            }
            lists[4].add(fifth);
        }
        else if (dataBlock[position] == 57) {
            // A 32-bit little-endian name index at offsets 3–6. It is one-based, hence the -1 in
            // the lookup.
            final int nameIndex = (dataBlock[position + 3] & 0xFF) + ((dataBlock[position + 4] & 0xFF) << 8) + ((dataBlock[position + 5] & 0xFF) << 16) + ((dataBlock[position + 6] & 0xFF) << 24);
            final DefinedName definedName = (DefinedName)this.sheetService.getBookModel(0).getObject(21, nameIndex - 1);
            if (definedName != null && definedName.getStorage() != null && definedName.getStorage().getTokens() != null) {
                // When the name's storage resolves to ranges, each non-null range is added and
                // parsing of this block stops.
                final CellRange[] ranges = ((SheetModel2)this.document.getBinder()).resolveRanges(definedName.getStorage(), 0, 0);
                if (ranges != null && ranges.length > 0) {
                    for (int length = ranges.length, i = 0; i < length; ++i) {
                        if (ranges[i] != null) {
                            if (lists[0] == null) {
                                lists[0] = new IntList();
                                lists[0].add(ranges[i].sheet);
                            }
                            if (lists[1] == null) {
                                lists[1] = new IntList();
                            }
                            lists[1].add(ranges[i].startRow);
                            if (lists[2] == null) {
                                lists[2] = new IntList();
                            }
                            lists[2].add(ranges[i].endRow);
                            if (lists[3] == null) {
                                lists[3] = new IntList();
                            }
                            lists[3].add(ranges[i].startColumn);
                            if (lists[4] == null) {
                                lists[4] = new IntList();
                            }
                            lists[4].add(ranges[i].endColumn);
                        }
                    }
                    return -2;
                }
                // Otherwise the formula tokens are scanned. Types 3 and 17 add a single cell with
                // start and end duplicated, types 4 and 18 add a full range, and any other type
                // sets 0x20, which makes createShape return null.
                final FormulaToken[] tokens = definedName.getStorage().getTokens();
                Object formulaToken = null;
                for (int length = tokens.length, k = 0; k < length; ++k) {
                    final short tokenType = tokens[k].getType();
                    if (tokenType == 3 || tokenType == 17) {
                        final CellRange range = CellReferenceParser.cloneWithContext(tokens[k], this.sheetService.getReferenceContext());
                        if (range != null) {
                            if (lists[0] == null) {
                                lists[0] = new IntList();
                                lists[0].add(range.sheet);
                            }
                            if (lists[1] == null) {
                                lists[1] = new IntList();
                            }
                            lists[1].add(range.startRow);
                            if (lists[2] == null) {
                                lists[2] = new IntList();
                            }
                            lists[2].add(range.startRow);
                            if (lists[3] == null) {
                                lists[3] = new IntList();
                            }
                            lists[3].add(range.startColumn);
                            if (lists[4] == null) {
                                lists[4] = new IntList();
                            }
                            lists[4].add(range.startColumn);
                        }
                    }
                    else if (tokenType == 4 || tokenType == 18) {
                        final CellRange range = CellReferenceParser.cloneWithContext(tokens[k], this.sheetService.getReferenceContext());
                        if (range != null) {
                            if (lists[0] == null) {
                                lists[0] = new IntList();
                                lists[0].add(range.sheet);
                            }
                            if (lists[1] == null) {
                                lists[1] = new IntList();
                            }
                            lists[1].add(range.startRow);
                            if (lists[2] == null) {
                                lists[2] = new IntList();
                            }
                            lists[2].add(range.endRow);
                            if (lists[3] == null) {
                                lists[3] = new IntList();
                            }
                            lists[3].add(range.startColumn);
                            if (lists[4] == null) {
                                lists[4] = new IntList();
                            }
                            lists[4].add(range.endColumn);
                        }
                    }
                    else {
                        this.flags |= 0x20;
                    }
                }
            }
            else {
                // A missing name or missing tokens also set 0x20.
                this.flags |= 0x20;
            }
            newPos = -2;
        }
        else if (dataBlock[position] == 16) {
            ++newPos;
        }
        else {
            newPos += 3;
        }
        return newPos;
    }

    /**
     * Legacy subtype: each block's two bytes form value = byte0 + (byte1 << 16), with sign
     * extension. For example, {3, 1} gives 65539. Version 1 puts each value in the first and third
     * coordinate arguments spanning to lastColumn; other versions put it in the second and fourth
     * spanning to lastRow. Block 3 gives a range only when its value is non-zero and within the
     * sheet. Nothing is added to flagList on this path.
     */
    private void createLegacyObjects() {
        Object first = null;
        Object second = null;
        Object third = null;
        SeriesRefAttr range3 = null;
        final String sheetName = this.sheetService.getActiveSheet().getSheetName();
        final SheetModel2 sheetModel = (SheetModel2)this.document.getBinder();
        final int sheetIndex = sheetModel.getIndex();
        final int lastRow = sheetModel.getRowCount() - 1;
        final int lastColumn = sheetModel.getColumnCount() - 1;
        final AdjustAttr adjustAttr = new AdjustAttr(this.objectIndex);
        final int value0 = this.dataBlocks[0][0] + (this.dataBlocks[0][1] << 16);
        final int value1 = this.dataBlocks[1][0] + (this.dataBlocks[1][1] << 16);
        final int value2 = this.dataBlocks[2][0] + (this.dataBlocks[2][1] << 16);
        final int value3 = this.dataBlocks[3][0] + (this.dataBlocks[3][1] << 16);
        final AppContext2 context = this.sheetService.getDocument().getApp();
        SeriesRefAttr range1;
        SeriesRefAttr range0;
        SeriesRefAttr range2;
        if (this.version == 1) {
            range1 = new SeriesRefAttr(context, sheetName, sheetIndex, value1, 1, value1, lastColumn, false);
            range0 = new SeriesRefAttr(context, sheetName, sheetIndex, value0, 0, value0, 0, false);
            range2 = new SeriesRefAttr(context, sheetName, sheetIndex, value2, 1, value2, lastColumn, false);
            if (value3 != 0 && value3 <= lastRow) {
                range3 = new SeriesRefAttr(context, sheetName, sheetIndex, value3, 1, value3, lastColumn, false);
            }
            if (this.text != null && this.text.length() > 0) {
                ChartHelper.setSeriesName(this.document, adjustAttr, this.text);
            }
        }
        else {
            range1 = new SeriesRefAttr(context, sheetName, sheetIndex, 1, value1, lastRow, value1, false);
            range0 = new SeriesRefAttr(context, sheetName, sheetIndex, 0, value0, 0, value0, false);
            range2 = new SeriesRefAttr(context, sheetName, sheetIndex, 1, value2, lastRow, value2, false);
            if (value3 != 0 && value3 <= lastColumn) {
                range3 = new SeriesRefAttr(context, sheetName, sheetIndex, 1, value3, lastColumn, value3, false);
            }
            if (this.text != null && this.text.length() > 0) {
                ChartHelper.setSeriesName(this.document, adjustAttr, this.text);
            }
        }
        ChartHelper.setSeriesRanges(this.document, this.objectId, adjustAttr, range0, range2, range1, range3);
        if (this.objectTable == null) {
            this.objectTable = new IntObjectTable(15);
        }
        this.objectTable.put(this.objectIndex, adjustAttr);
    }

    /**
     * Reads the series header (seriesId, shape, index), then its sub-records until type 4148.
     * Within the switch, continue jumps to the loop condition. A seriesId other than -1 writes its
     * attributes at once under key (index << 16) + seriesId and returns false. seriesId -1 saves
     * copies in fields for flushRecord and returns true.
     */
    private boolean readSeriesRecord() throws IOException {
        int groups = 0;
        boolean extended = false;
        boolean spanned = false;
        int[] styleParams = null;
        int[] lineParams = null;
        float[] scaleParams = null;
        int[] fillParams = null;

        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        final short seriesId = this.stream.readShort();
        final short shape = this.stream.readShort();
        final short index = this.stream.readShort();
        // For seriesId -1, secondaryList gets the index here, then one entry per style or fill
        // block, a -1 for each one missing, and finally groupCount.
        if (seriesId == -1) {
            this.parseState.secondaryList.add(index);
        }
        this.maxIndex = ((index > this.maxIndex) ? index : this.maxIndex);
        this.stream.seekTo(start + length);

        short textIndex = -1;
        int reserved = 0;
        int recordType;
        do {
            recordType = this.stream.readUnsignedShort();
            switch (recordType) {
                case 2212:
                    if (this.parseState.seriesWriter == null) {
                        this.stream.skipBytes(this.stream.readShort());
                        continue;
                    }
                    if (seriesId == -1) {
                        this.parseState.seriesWriter.bindSeries(655360, index);
                        continue;
                    }
                    // For example, index 2 and seriesId 3 give key 131075.
                    this.parseState.seriesWriter.bindSeries(327680, (index << 16) + seriesId);
                    continue;
                case 4103:
                    ++groups;
                    this.parseState.readStyleBlock();
                    styleParams = this.parseState.styleParams;
                    if (seriesId != -1) {
                        continue;
                    }
                    // Pushes 0 when the first style value is 1, otherwise 1.
                    this.parseState.secondaryList.add((styleParams[0] == 1) ? 0 : 1);
                    continue;
                case 4105:
                    this.parseState.readLineStyle(index);
                    fillParams = this.parseState.fillParams;
                    if (seriesId != -1) {
                        continue;
                    }
                    this.parseState.secondaryList.add((fillParams[0] == 1) ? 0 : 1);
                    continue;
                case 4106:
                    this.parseState.readBorderBlock(false);
                    lineParams = this.parseState.lineParams;
                    continue;
                case 4107:
                    final int recordLength = this.stream.readUnsignedShort();
                    textIndex = this.stream.readShort();
                    this.stream.skipBytes(recordLength - 2);
                    continue;
                // Counts one group, plus a second when readFlags returns true; a total of 3 later
                // sets attribute 16397 to 1.
                case 4189:
                    ++groups;
                    if (this.parseState.readFlags(this.stream)) {
                        ++groups;
                    }
                    extended = this.parseState.isExtended;
                    spanned = this.parseState.isSpanned;
                    continue;
                // Option 1, options 257 and 513, and options 256 and 512 each select a different
                // value for attribute 16209; any other option writes nothing.
                case 4191:
                    this.stream.skipBytes(2);
                    final short option = this.stream.readShort();
                    if (option == 1) {
                        CommonKit.setAttribute(this.document, this.objectId, 196608, 16209, 655360);
                        continue;
                    }
                    if (option == 513 || option == 257) {
                        CommonKit.setAttribute(this.document, this.objectId, 196608, 16209, 720896);
                        continue;
                    }
                    if (option != 256) {
                        if (option != 512) {
                            continue;
                        }
                    }
                    CommonKit.setAttribute(this.document, this.objectId, 196608, 16209, 786432);
                    continue;
                case 4198:
                    // Overwrites any lineParams from an earlier border block with the scale
                    // block's own lineParams.
                    this.parseState.readScaleBlock();
                    lineParams = this.parseState.lineParams;
                    scaleParams = this.parseState.scaleParams;
                    continue;
                default:
                    // readShort is signed here, unlike the unsigned length reads in readRecords.
                    this.stream.skipBytes(this.stream.readShort());
                    continue;
            }
        } while (recordType != 4148);

        if (seriesId != -1) {
            final int seriesKey = (index << 16) + seriesId;
            CommonKit.setSubValue(this.document, this.objectId, 327680, seriesKey, -178, extended ? 1 : 0);
            this.parseState.writeMarkerProps(327680, seriesKey, 74, styleParams);
            if (lineParams != null) {
                CommonKit.setSubAttr(this.document, this.objectId, 327680, seriesKey, 68, -212, lineParams[0]);
                this.parseState.writeLineProps(327680, seriesKey, 68, lineParams);
                if (scaleParams != null) {
                    CommonKit.setSubAttr(this.document, this.objectId, 327680, seriesKey, 68, -689, (int)scaleParams[0]);
                    CommonKit.setGroupFloatAttr(this.document, this.objectId, 327680, seriesKey, 68, -688, scaleParams[1]);
                }
            }
            if (fillParams != null) {
                this.writeAttrs(327680, seriesKey, 30, fillParams);
            }
            if (textIndex >= 0) {
                CommonKit.putAttr(this.document, this.objectId, 327680, seriesKey, 16426, textIndex);
            }
            return false;
        }

        // currentId takes textIndex in the low bits and the series index in the high bits; for
        // example, index 1 and textIndex 4 give 65540.
        if (textIndex > -1) {
            this.currentId = textIndex;
            this.currentId |= index << 16;
        }
        this.shapeType = shape;
        this.objectIndex = index;
        this.autoSize = extended;
        this.hidden = spanned;
        // Copies decouple the saved values from the parseState arrays, which later blocks may
        // refill.
        if (styleParams != null) {
            this.attrsA = new int[styleParams.length];
            System.arraycopy(styleParams, 0, this.attrsA, 0, this.attrsA.length);
        }
        else {
            this.parseState.secondaryList.add(-1);
        }
        if (lineParams != null) {
            this.attrsB = new int[lineParams.length];
            System.arraycopy(lineParams, 0, this.attrsB, 0, this.attrsB.length);
            if (scaleParams != null) {
                this.floatAttrs = new float[scaleParams.length];
                System.arraycopy(scaleParams, 0, this.floatAttrs, 0, this.floatAttrs.length);
            }
        }
        if (fillParams != null) {
            this.attrsC = new int[fillParams.length];
            System.arraycopy(fillParams, 0, this.attrsC, 0, this.attrsC.length);
        }
        else {
            this.parseState.secondaryList.add(-1);
        }
        this.groupCount = groups;
        this.parseState.secondaryList.add(this.groupCount);
        return true;
    }

    /**
     * Mode 0 writes the series object's attributes under key objectIndex and appends its entries
     * to pointList and extraList. Mode 1 writes a text label under ownerId and appends a
     * (shapeType, ownerId) pair to the owner's labelList. Mode 2 writes nothing.
     */
    private void flushRecord(final boolean seriesFound) {
        if (this.mode == 0) {
            if (this.pointList == null) {
                this.pointList = new IntList(3);
            }
            // Written before the append, so the value is this object's position among the triples;
            // with two earlier triples it is 2.
            CommonKit.setSubValue(this.document, this.objectId, 655360, this.objectIndex, 16244, this.pointList.size() / 3);
            CommonKit.setSubValue(this.document, this.objectId, 655360, this.objectIndex, 16242, this.paramIndex);
            this.pointList.add(this.shapeType);
            this.pointList.add(this.objectIndex);
            this.pointList.add(this.paramIndex);
            if (this.extraList == null) {
                this.extraList = new IntList();
            }
            this.extraList.add(this.objectIndex);
            if (this.autoSize) {
                CommonKit.setSubValue(this.document, this.objectId, 655360, this.objectIndex, -182, 1);
            }
            if (this.attrsA != null) {
                this.parseState.writeMarkerProps(655360, this.objectIndex, 72, this.attrsA);
                // Each of the three codes follows the same rule, testing attrsA[0], attrsB[2] and
                // attrsC[0] respectively.
                if (this.attrsA[0] == 0) {
                    this.extraList.add(-1);
                }
                else {
                    this.extraList.add(-2);
                }
            }
            else if (seriesFound) {
                this.extraList.add(-1);
            }
            else {
                this.extraList.add(-3);
            }
            if (this.attrsB != null) {
                CommonKit.setSubAttr(this.document, this.objectId, 655360, this.objectIndex, 66, -212, this.attrsB[0]);
                this.parseState.writeLineProps(655360, this.objectIndex, 66, this.attrsB);
                if (this.attrsB[2] == 0) {
                    this.extraList.add(-1);
                }
                else {
                    this.extraList.add(-2);
                }
                if (this.floatAttrs != null) {
                    CommonKit.setSubAttr(this.document, this.objectId, 655360, this.objectIndex, 66, -689, (int)this.floatAttrs[0]);
                    CommonKit.setGroupFloatAttr(this.document, this.objectId, 655360, this.objectIndex, 66, -688, this.floatAttrs[1]);
                }
            }
            else if (seriesFound) {
                this.extraList.add(-1);
            }
            else {
                this.extraList.add(-3);
            }
            if (this.attrsC != null) {
                this.writeAttrs(655360, this.objectIndex, 30, this.attrsC);
                if (this.attrsC[0] == 0) {
                    this.extraList.add(-1);
                }
                else {
                    this.extraList.add(-2);
                }
            }
            else if (seriesFound) {
                this.extraList.add(-1);
            }
            else {
                this.extraList.add(-3);
            }
            if (this.groupCount != 0) {
                CommonKit.setSubValue(this.document, this.objectId, 655360, this.objectIndex, 16397, (this.groupCount == 3) ? 1 : 0);
            }
        }
        else if (this.mode == 1) {
            // A text record that matched no pending object sets ownerId to -1, and the label is
            // then dropped.
            if (this.ownerId == -1) {
                return;
            }
            // Written before the append, so the value is the label's position among the pairs.
            CommonKit.putAttr(this.document, this.objectId, 851968, this.ownerId, 16235, this.owner.labelList.size() / 2);
            CommonKit.setSubValue(this.document, this.objectId, 851968, this.ownerId, -172, this.autoSize ? (this.styleFlags | 0x40) : this.styleFlags);
            this.owner.labelList.add(this.shapeType);
            this.owner.labelList.add(this.ownerId);
            // A first style value of 1 is rewritten to style 2 with values 3 and -1 and a black
            // color. A style 2 label with value 79 and no color also gets black.
            if (this.attrsA != null && this.attrsA[0] == 1) {
                this.attrsA[0] = 2;
                this.attrsA[2] = 3;
                this.attrsA[3] = -1;
                this.parseState.color = Color.BLACK;
            }
            if (this.parseState.color == null && this.attrsA != null && this.attrsA[0] == 2 && this.attrsA[3] == 79) {
                this.parseState.color = Color.BLACK;
            }
            this.parseState.writeMarkerProps(851968, this.ownerId, 76, this.attrsA);
        }
    }

    /**
     * Maps kind and option to a label type: kind 0 gives 2 (with option kept as sourceOption), or
     * 0 when the option is 1; kind 1 gives 4, kind 2 gives 1, kind 3 gives 3, and kind 4 gives 5
     * (with option kept as valueOption); any other kind gives 0. It then reads three doubles and
     * two flag bytes. The label is written only when a pending shape type and pointList exist.
     */
    private void readTextRecord() throws IOException {
        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        final byte kind = this.stream.readByte();
        final byte option = this.stream.readByte();
        int textType = 0;
        byte sourceOption = 2;
        byte valueOption = 2;
        if (kind == 0 && option != 1) {
            textType = 2;
            sourceOption = option;
        }
        else if (kind == 0 && option == 1) {
            textType = 0;
        }
        else if (kind == 1) {
            textType = 4;
        }
        else if (kind == 2) {
            textType = 1;
        }
        else if (kind == 3) {
            textType = 3;
        }
        else if (kind == 4) {
            textType = 5;
            valueOption = option;
        }
        final double firstValue = this.stream.readDouble();
        if (this.stream.readByte() == 1) {
            this.styleFlags |= 0x10;
        }
        if (this.stream.readByte() == 1) {
            this.styleFlags |= 0x20;
        }
        final double secondValue = this.stream.readDouble();
        final double thirdValue = this.stream.readDouble();
        this.stream.seekTo(start + length);
        // Finds the triple whose shapeType equals pendingIndex and takes its objectIndex as the
        // high half of ownerId. When none matches, ownerId keeps its earlier value, 0 after reset.
        if (this.pendingIndex >= 0 && this.pointList != null) {
            for (int size = this.pointList.size(), i = 0; i < size; i += 3) {
                if (this.pointList.get(i) == this.pendingIndex) {
                    this.ownerId = this.pointList.get(i + 1);
                    break;
                }
            }
            // The low half is the objectIndex current at this moment; for example, owner 1 and
            // index 2 give 65538.
            this.ownerId = (this.ownerId << 16) + this.objectIndex;

            final int[] ids = ChartUtil.getObjectIds(this.document, this.objectId);
            final IntList usedIds = new IntList();
            int lastIndex;
            if (ids == null) {
                lastIndex = -1;
            }
            else {
                lastIndex = ids.length - 1;
            }
            int i = lastIndex;
            while (i >= 0) {
                usedIds.add(ids[i]);
                --i;
            }
            // move to the next id that is not taken yet
            while (usedIds.indexOf(this.ownerId) != -1) {
                ++this.ownerId;
            }
            // Each double is written only when it is not NaN; a value for the first also sets 0x4
            // in styleFlags.
            if (!new Double(firstValue).isNaN()) {
                this.styleFlags |= 0x4;
                CommonKit.setDoubleAttr(this.document, this.objectId, 851968, this.ownerId, 142, firstValue);
            }
            if (this.text != null) {
                CommonKit.setFormatString(this.document, this.objectId, 851968, this.ownerId, 128, this.text);
                // XOR toggles 0x8; with the initial 11 the bit is set, so a text present clears
                // it.
                this.styleFlags ^= 0x8;
            }
            else {
                this.styleFlags |= 0x8;
            }
            CommonKit.setSubValue(this.document, this.objectId, 851968, this.ownerId, -170, textType);
            // count is a running label number that reset never clears, so labels are numbered 0,
            // 1, 2 across records.
            CommonKit.setSubValue(this.document, this.objectId, 851968, this.ownerId, -171, this.count);
            ++this.count;
            if (textType == 2) {
                CommonKit.setIntAttr(this.document, this.objectId, 851968, this.ownerId, -167, sourceOption);
            }
            else if (textType == 5) {
                CommonKit.setIntAttr(this.document, this.objectId, 851968, this.ownerId, -168, valueOption);
            }
            if (!new Double(secondValue).isNaN()) {
                CommonKit.setDoubleAttr(this.document, this.objectId, 851968, this.ownerId, 141, secondValue);
            }
            if (!new Double(thirdValue).isNaN()) {
                CommonKit.setDoubleAttr(this.document, this.objectId, 851968, this.ownerId, 143, thirdValue);
            }
        }
        else {
            this.ownerId = -1;
        }
    }

    /**
     * Reads a group header (seriesId, options), then, when record type 4147 follows, its
     * sub-records until 4148. When no 4147 follows, the stream steps back over the two bytes it
     * peeked, so the main loop sees that record. In mode 1 without an owner, it only switches
     * parseState to skipping and returns before reading the body.
     */
    private void readGroupRecord() throws IOException {
        if (this.mode == 1 && this.ownerId == -1) {
            this.parseState.setSkipping(true);
            return;
        }
        final int length = this.stream.readUnsignedShort();
        final int start = this.stream.available();
        final short seriesId = this.stream.readShort();
        final int options = this.stream.readUnsignedShort();
        this.stream.seekTo(start + length);

        // Bit 0 of options. In mode 1 it toggles 0x1 in styleFlags, which is set initially, and in
        // mode 0 with a real series it sets attribute -459 to 0.
        final boolean flagged = (options & 0x1) == 0x1;
        if (flagged) {
            if (this.mode == 1) {
                this.styleFlags ^= 0x1;
            }
            else if (this.mode == 0 && seriesId != -1) {
                CommonKit.setSubValue(this.document, this.objectId, 327680, seriesId, -459, 0);
            }
        }
        if (seriesId == -1) {
            if (this.extraRecords == null) {
                this.extraRecords = new IntList();
            }
            // Starts a four-entry group with objectIndex and the flagged bit; a later 4133
            // sub-record adds the other two.
            if (this.mode == 0) {
                this.extraRecords.add(this.objectIndex);
                this.extraRecords.add(flagged ? 1 : 0);
            }
        }
        if (this.stream.readShort() != 4147) {
            this.stream.seekTo(this.stream.available() - 2);
            return;
        }
        this.stream.skipBytes(this.stream.readUnsignedShort());

        int recordType;
        do {
            recordType = this.stream.readUnsignedShort();
            switch (recordType) {
                case 2213:
                    if (this.parseState.seriesWriter != null) {
                        if (this.mode == 0) {
                            this.parseState.seriesWriter.bindText(524288, (seriesId != -1) ? seriesId : this.shapeType);
                            // When the group count is a whole number of fours, the last entry is
                            // replaced with the writer's last index.
                            if (this.extraRecords != null && this.extraRecords.size() % 4 == 0) {
                                this.extraRecords.set(this.extraRecords.size() - 1, this.parseState.seriesWriter.lastIndex());
                            }
                        }
                        else if (this.mode == 1) {
                            // Text key derived from ownerId: high half + 1, shifted back, plus the
                            // low byte. For example, 65538 gives (1 + 1) << 16 + 2 = 131074.
                            this.parseState.seriesWriter.bindText(524288, (((this.ownerId >> 16) + 1 << 16) + (this.ownerId & 0xFF)));
                        }
                        this.parseState.seriesWriter.state = -1;
                    }
                    break;
                case 4133:
                    this.owner.textParser.parse(10);
                    final boolean autoColor = this.owner.textParser.hasAutoColor(-1);
                    final int colorIndex = this.owner.textParser.getColorIndex();
                    if (this.mode == 0) {
                        if (seriesId == -1) {
                            // Auto color is stored as 2, otherwise 0, followed by the color index.
                            this.extraRecords.add(autoColor ? 2 : 0);
                            this.extraRecords.add(colorIndex);
                            break;
                        }
                        CommonKit.setSubValue(this.document, this.objectId, 524288, seriesId, -183, autoColor ? 2 : 0);
                        CommonKit.setSubValue(this.document, this.objectId, 524288, seriesId, 10, colorIndex);
                        break;
                    }
                    if (this.mode == 1) {
                        final int textId = (((this.ownerId >> 16) + 1 << 16) + (this.ownerId & 0xFF));
                        CommonKit.setSubValue(this.document, this.objectId, 524288, textId, 10, colorIndex);
                        if (!autoColor) {
                            CommonKit.setSubValue(this.document, this.objectId, 524288, textId, -183, 0);
                        }
                    }
                    break;
                default:
                    this.stream.skipBytes(this.stream.readUnsignedShort());
                    break;
            }
        } while (recordType != 4148);
    }

    /**
     * Always writes values[0] under -163. When it is 2, values[1] to values[6] are combined into a
     * fill value and stored with the group number as its key.
     */
    private void writeAttrs(final int type, final int id, final int group, final int[] values) {
        CommonKit.setSubAttr(this.document, this.objectId, type, id, group, -163, values[0]);
        if (values[0] == 2) {
            final int fillValue = ChartUtil.createFillValue(this.document, 2, values[1], values[2], values[3], values[4], values[5], values[6]);
            CommonKit.setSubValue(this.document, this.objectId, type, id, group, fillValue);
        }
    }

    /**
     * Returns the reference table's info for the index, or null when there is none.
     */
    private int[] lookupInfo(final int index) {
        final int[] info = this.sheetService.getReferenceTable().getReferenceInfo(index);
        if (info == null) {
            return null;
        }
        return info;
    }

    /**
     * Collects the stored objects in ascending key order, scanning 0..maxIndex. Every stored key
     * was already folded into maxIndex before the store, so the scan reaches each entry.
     */
    protected AdjustAttr[] getObjects() {
        final AdjustAttr[] objects = new AdjustAttr[this.objectTable.size()];
        int filled = 0;
        for (int i = 0; i <= this.maxIndex; ++i) {
            final AdjustAttr adjustAttr = (AdjustAttr)this.objectTable.get(i);
            if (adjustAttr != null) {
                objects[filled++] = adjustAttr;
            }
        }
        return objects;
    }

    protected IntList getPointList() {
        return this.pointList;
    }

    protected IntList getFlagList() {
        return this.flagList;
    }

    protected IntList getExtraList() {
        return this.extraList;
    }

    /**
     * Drops bit 0 (block 0 of type 1), so block 1's bit becomes bit 0. For example, flags 0x12
     * returns 0x9.
     */
    protected int getFlagValue() {
        return this.flags >> 1;
    }

    protected IntList getExtraRecords() {
        return this.extraRecords;
    }

    /**
     * Drops references to the collected data and the owner. Paths that use owner, such as mode 1
     * flushing and group records, cannot run afterward.
     */
    protected void release() {
        this.text = null;
        this.objectTable = null;
        this.pointList = null;
        this.flagList = null;
        this.dataBlocks = null;
        this.blockTypes = null;
        this.attrsA = null;
        this.attrsB = null;
        this.floatAttrs = null;
        this.attrsC = null;
        this.owner = null;
    }

    /**
     * currentId copied at the end of a mode 0 read. It stays -1 unless some series record carried
     * a text index.
     */
    protected int getResultIndex() {
        return this.resultIndex;
    }
}
