/*
 * Buffers cell writes into a sheet model one row at a time, reads cells back through that buffer,
 * applies header and range styles, and parses binary record payloads into a DoorData table. Until
 * enableCache is called, putCell writes straight to the sheet; after that, cells for one row of a
 * 64-row by 512-column block collect in cellSlots, and flushCache copies them into the block with
 * putRange. getCell looks in the buffer first, then the pending block, then a one-block lookup
 * cache, and only then asks the sheet. attachSheet must run before the cell methods, which use the
 * sheet field. readStyleRecord, readRecord and readFormulaRecord each read a length prefix, parse
 * the payload, log any exception and seek to the payload end.
 */
package app.export.biff;

import app.core.io.DataStream;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.ebeans.UIConstants;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.Cell;
import emo.spreadsheet.StyledCell;

import formula.eval.CellDrawing;
import sheet.formula.text.token.FormulaToken;

import app.value.CellValue;
import app.names.DefinedName;
import app.bitset.ChunkedSparseArray;
import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;
import game.commonkit.CellPool;
import game.commonkit.ColorUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class CellStore {
    private SheetModel2 sheet;
    /**
     * Font-size index treated as the default: applyFormat stores nothing when the size equals it
     * and no other attribute is set.
     */
    private int defaultIndex = 19;
    private boolean forceRedraw;
    private SheetFlags host;
    /**
     * The five cached values below are the key of cachedCell, so consecutive calls with the same
     * attributes skip the CellPool lookup.
     */
    private int cachedBorder = -1;
    private int cachedWrap = -1;
    private int cachedFontSize = -1;
    private int cachedAngle = -1;
    private CellData cachedCell;
    private boolean cachedHighlight;
    /**
     * One int[9] per fillRegion call, holding the fill type, the four range bounds and the four
     * fill parameters; created on first use.
     */
    public Vector undoLog;

    // write-back buffer positioned over one row at a time
    private CellData[] cellSlots;
    /**
     * Stored after the +1 shift in putCell, so header row -1 becomes 0; rowExtent compares it with
     * row + 1 for that reason.
     */
    private int blockRow;       // 1-based row of the buffered cells
    private int blockMinCol;    // lowest buffered column
    private int blockExtent;    // 0 => buffering off, -1 => on but empty, > 0 => one past the highest buffered column
    private ChunkedSparseArray pendingBlock;
    /**
     * Block key of pendingBlock, computed as in putCell; pendingBlock is dropped when a write
     * lands in another block.
     */
    private int blockKey;
    /**
     * Read-side cache of the last block fetched by getCell, checked against lastBlockKey.
     */
    private ChunkedSparseArray lastBlock;
    private int lastBlockKey;
    private byte blockState;    // -1 after a final flush, 1 once a kept block is written again

    public CellStore(SheetFlags host) {
        this.host = host;
    }

    /**
     * Drops the cached blocks and the undo log so that getCell and flushCache fetch from the new
     * model rather than the previous one.
     */
    public void attachSheet(SheetModel2 model) {
        sheet = model;
        undoLog = null;
        forceRedraw = false;
        lastBlock = null;
        pendingBlock = null;
        blockState = 0;
    }

    /**
     * Stores a styled cell in the header cell of the row (column -1) when any formatting attribute
     * differs from the default.
     */
    public void applyFormat(int row, int border, int decimalIdx, int fontSize, int angle, int extFormat, boolean enhance) {
        // Rows above 1048575 are ignored.
        if (row > 1048575) {
            return;
        }
        // extFormat only lets the cached cell be rebuilt; the inner condition below leaves it out,
        // so a call whose only non-default value is extFormat stores nothing.
        if (extFormat > 0 || fontSize != defaultIndex || border >= 0 || decimalIdx > 0 || angle > 0 || forceRedraw || enhance) {
            if (fontSize != cachedFontSize || border != cachedBorder || decimalIdx != cachedWrap || angle != cachedAngle || cachedHighlight != enhance) {
                // The enhance flag selects a fixed color constant; otherwise the menu font color
                // is used.
                int col = enhance ? -16776961 : UIConstants.MENU_FONTCOLOR.getRGB();
                SheetNumber style = CellPool.getBorderStyle(fontSize, decimalIdx, angle, col);
                cachedCell = CellPool.findOrCreateCell(style, border);
                cachedBorder = border;
                cachedWrap = decimalIdx;
                cachedFontSize = fontSize;
                cachedAngle = angle;
                cachedHighlight = enhance;
            }
            if (fontSize != defaultIndex || border >= 0 || decimalIdx > 0 || angle > 0 || forceRedraw || enhance) {
                putCell(row, -1, cachedCell);
            }
        }
    }

    /**
     * Same as applyFormat, but the size comes from a ratio: its absolute value is mapped to a size
     * index and also set on the style.
     */
    public void applyFontSize(int row, int border, int decimalIdx, float ratio, int angle, int extFormat, boolean enhance) {
        float norm = Math.abs(ratio);
        int idx = (int) Precision.toSizeIndex(norm);
        if (row > 1048575) {
            return;
        }
        // The cache compares the derived index, so two ratios that map to the same index reuse
        // cachedCell even if they differ; the ratio set on the style is the one from the call that
        // rebuilt it.
        if (extFormat > 0 || idx != defaultIndex || border >= 0 || decimalIdx > 0 || angle > 0 || forceRedraw || enhance) {
            if (idx != cachedFontSize || border != cachedBorder || decimalIdx != cachedWrap || angle != cachedAngle || cachedHighlight != enhance) {
                int col = enhance ? -16776961 : UIConstants.MENU_FONTCOLOR.getRGB();
                SheetNumber style = CellPool.getBorderStyle(idx, decimalIdx, angle, col);
                style.setRatio(norm);
                cachedCell = CellPool.findOrCreateCell(style, border);
                cachedBorder = border;
                cachedWrap = decimalIdx;
                cachedFontSize = idx;
                cachedAngle = angle;
                cachedHighlight = enhance;
            }
            if (idx != defaultIndex || border >= 0 || decimalIdx > 0 || angle > 0 || forceRedraw || enhance) {
                putCell(row, -1, cachedCell);
            }
        }
    }

    /**
     * Uses rowExtent rather than the sheet's own row length so that cells still held in the write
     * buffer are included.
     */
    public void clearRow(int row) {
        sheet.clearRange(row, 0, row + 1, rowExtent(row) - 1);
    }

    /**
     * Writes the cell into the header row (row -1) at every index from startRow to stopRow, with
     * stopRow clamped to 16383.
     */
    public void fillColumn(int startRow, int stopRow, CellData cell) {
        if (stopRow > 16383) {
            stopRow = 16383;
        }
        for (int r = startRow; r <= stopRow; r++) {
            putCell(-1, r, cell);
        }
    }

    /**
     * With buffering off (blockExtent 0) this writes straight to the sheet, nulls included; with
     * it on, a null cell is dropped.
     */
    public void putCell(int row, int col, CellData cell) {
        if (blockExtent == 0) {
            sheet.setCellObject(row, col, cell);
            return;
        }
        if (cell == null) {
            return;
        }

        // Shifting both indices by one maps header row and column -1 to 0, so headers live in the
        // same blocks as cells.
        row++;
        col++;
        // Key of the 64 x 512 block: the row rounded down to a multiple of 64, shifted left 2,
        // ORed with col / 512. Example: shifted row 130 and col 1030 give (128 << 2) | 2 = 514.
        int bodyKey = ((row & -64) << 2) | (col >> 9);
        int delta = bodyKey - blockKey;
        // A change of row flushes the buffer even inside the same block, because a buffer holds
        // only one row.
        if (delta != 0 || row != blockRow) {
            flushCache(false);
            blockRow = row;
        }
        // Only a block change forgets pendingBlock; a new row in the same block reuses it on the
        // next flush.
        if (delta != 0) {
            pendingBlock = null;
            blockKey = bodyKey;
        }

        CellData[] slots = cellSlots;
        if (slots == null) {
            slots = cellSlots = new CellData[512];
        }
        // The slot index is the column within its 512-column block.
        slots[col & 511] = cell;
        // Tracks the buffered column span: blockMinCol is the lowest and blockExtent one past the
        // highest. An empty buffer (extent -1) restarts the span at this column.
        if (col >= blockExtent) {
            if (blockExtent <= 0) {
                blockMinCol = col;
            }
            blockExtent = col + 1;
        } else if (col < blockMinCol) {
            blockMinCol = col;
        }
    }

    /**
     * An index of -1 means no style and stores a plain Cell; any other value stores an
     * AttributeCell carrying that index.
     */
    public void setValue(int row, int col, Object value, int index) {
        if (index == -1) {
            putCell(row, col, new Cell(value));
        } else {
            putCell(row, col, new AttributeCell(value, index));
        }
    }

    /**
     * Re-stores the cell at (row, col) with a new style index, creating a content-free pooled cell
     * if none exists.
     */
    public void setIndex(int row, int col, int index) {
        CellData orig = getCell(row, col);
        CellData product;
        if (orig == null) {
            product = CellPool.findOrCreateCell(null, index);
        } else if (orig.getKind() == 2) {
            orig.setStyleIndex(index);
            DoorsObject dObj = (DoorsObject) orig;
            product = (CellData) dObj.clone();
        } else {
            product = CellPool.findOrCreateCell(orig.getContent(), index);
        }
        putCell(row, col, product);
    }

    /**
     * A kind-2 cell is changed in place and, being the same object, is not stored again; other
     * cells are rebuilt as StyledCell with their content and style index, and an empty position
     * gets a new StyledCell with index -1.
     */
    public void setMargins(int row, int col, int indent, int shrinkValue) {
        CellData orig = getCell(row, col);
        CellData replacement;
        if (orig != null) {
            if (orig.getKind() == 2) {
                replacement = orig;
            } else {
                replacement = new StyledCell(orig.getContent(), orig.getStyleIndex());
            }
        } else {
            replacement = new StyledCell(null, -1);
        }
        replacement.setIndents(indent, shrinkValue);
        if (replacement != orig) {
            putCell(row, col, replacement);
        }
    }

    /**
     * Returns without doing anything when any of angle, originRow, originCol or target is
     * negative.
     */
    public void fillRegion(CellRange source, int fillType, int angle, int originRow, int originCol, int target, SpreadsheetView view) {
        if (angle < 0 || originRow < 0 || originCol < 0 || target < 0) {
            return;
        }
        // Activates the active sheet at its active cell before building the formula.
        view.activate(view.getDocument().getActiveSheet(), view.getDocument().getActiveSheet().getSelectedIndices().getActiveCell());
        FormulaToken[] expr = CellDrawing.buildRangeTokens(fillType, angle, originRow, originCol, target);
        // The formula cell is built once; each target position gets its own clone, passed through
        // CellPool.
        SheetStorage cv = new CellValue(3);
        cv.setFormula(expr);

        // Every accepted call is recorded, even one whose range covers no cells.
        if (undoLog == null) {
            undoLog = new Vector(5);
        }
        undoLog.addElement(new int[]{fillType, source.getStartRow(), source.getStartColumn(), source.getEndRow(), source.getEndColumn(), angle, originRow, originCol, target});

        int rowA = source.getStartRow();
        int rowB = source.getEndRow();
        int fromCol = source.getStartColumn();
        int toCol = source.getEndColumn();
        // Both loops run downward and stop before the start row and start column. Example: rows
        // 2..5 and columns 1..3 fill rows 5, 4, 3 and columns 3, 2, which is six cells.
        for (int curRow = rowB; curRow > rowA; curRow--) {
            for (int curCol = toCol; curCol > fromCol; curCol--) {
                Object copy = ((DoorsObject) cv).clone();
                CellData product = CellPool.getCell(copy);
                putCell(curRow, curCol, product);
            }
        }
    }

    /**
     * Gives cells, or row or column header cells, user-defined copies of their styles and stores
     * the index that host.countStyle returns for each copy.
     */
    public void applyRangeStyle(int rowA, int colA, int rowB, int colB, int styleIndex, IntObjectTable indexMap, Hashtable reuse, CellData carrier, Object lock) {
        CellStyle2 personal = null;
        int tagged = -1;
        int tagRef = -1;
        Object formatContext = null;
        Object personalLock = null;

        // Rows 0 through 1048575 mean whole columns, so only the column header cells (row -1) are
        // changed, and a missing header is created as an empty Cell.
        if (rowA == 0 && rowB == 1048575) {
            // whole columns: restyle the column headers
            for (int c = colB; c >= colA; c--) {
                CellData mark = getCell(-1, c);
                if (mark == null) {
                    mark = new Cell();
                    putCell(-1, c, mark);
                }
                int keyRef = mark.getStyleIndex();
                personal = host.getStyle(keyRef);
                if (personal != null) {
                    personal = (CellStyle2) personal.clone();
                } else {
                    personal = new CellStyle2(lock);
                }
                personal.userDefined = true;
                personal.dirty = true;
                mark.setStyleIndex(host.countStyle(personal));
            }
        } else {
            for (int curRow = rowB; curRow >= rowA; curRow--) {
                // Columns 0 through 16383 mean whole rows. A missing row header falls back to
                // carrier, whose index is then set but which is not stored in the sheet.
                if (colA == 0 && colB == 16383) {
                    // whole rows: restyle the row headers
                    CellData mark = getCell(curRow, -1);
                    if (mark == null) {
                        mark = carrier;
                    }
                    int keyRef = mark.getStyleIndex();
                    personal = host.getStyle(keyRef);
                    if (personal != null) {
                        personal = (CellStyle2) personal.clone();
                    } else {
                        personal = new CellStyle2(lock);
                    }
                    personal.userDefined = true;
                    personal.dirty = true;
                    mark.setStyleIndex(host.countStyle(personal));
                } else {
                    // The extension after the last dot of this path decides below whether an empty
                    // cell copies the first cell's style. Example: a path ending in ".xls" gives
                    // "xls"; a path with no dot gives the whole path.
                    String absPath = sheet.getSheet().getDocument().getFilePath();
                    for (int curCol = colB; curCol >= colA; curCol--) {
                        CellData mark = getCell(curRow, curCol);
                        // An empty cell takes, in order, a positive column header value, a
                        // positive row header value, or, for an "xls" path only, the style index
                        // of the range's first cell.
                        if (mark == null) {
                            if (sheet.getColumnValue(curCol) > 0) {
                                putCell(curRow, curCol, new AttributeCell(sheet.getColumnValue(curCol)));
                            } else if (sheet.getRowValue(curRow) > 0) {
                                putCell(curRow, curCol, new AttributeCell(sheet.getRowValue(curRow)));
                            } else if (getCell(rowA, colA) != null && getCell(rowA, colA).getStyleIndex() > 0) {
                                String ext = absPath.substring(absPath.lastIndexOf(".") + 1, absPath.length());
                                if ("xls".equals(ext)) {
                                    putCell(curRow, curCol, new AttributeCell(getCell(rowA, colA).getStyleIndex()));
                                }
                            }
                        } else {
                            int keyRef = mark.getStyleIndex();
                            // A cell without its own style index falls back to the row header's
                            // index. If that is also negative and the column lies before the row's
                            // extent while the row's last cell exists, the column header's index
                            // is used.
                            if (keyRef < 0) {
                                Object headRow = getCell(curRow, -1);
                                if (headRow != null) {
                                    keyRef = rowIndex(curRow);
                                    if (keyRef < 0) {
                                        int lastCol = rowExtent(curRow);
                                        if (curCol < lastCol) {
                                            CellData lastCell = getCell(curRow, lastCol - 1);
                                            if (lastCell != null) {
                                                keyRef = columnIndex(curCol);
                                            }
                                        }
                                    }
                                }
                            }
                            // targetIdx starts as styleIndex and is replaced only when a source
                            // style index was found.
                            int targetIdx = keyRef >= 0 ? styleIndex : styleIndex;
                            if (keyRef >= 0) {
                                // indexMap holds one cloned style per source index, so every cell
                                // sharing a source index gets the same copy.
                                personal = (CellStyle2) indexMap.get(keyRef);
                                if (personal == null) {
                                    personal = host.getStyle(keyRef);
                                    if (personal != null) {
                                        personal = (CellStyle2) personal.clone();
                                    } else {
                                        personal = new CellStyle2(lock);
                                    }
                                    personal.userDefined = true;
                                    personal.dirty = true;
                                    indexMap.put(keyRef, personal);
                                }
                                // reuse maps each copy to its counted index, so countStyle is
                                // called once per copy, not once per cell.
                                Integer reuseRef = (Integer) reuse.get(personal);
                                if (reuseRef != null) {
                                    targetIdx = reuseRef.intValue();
                                } else {
                                    targetIdx = host.countStyle(personal);
                                    reuse.put(personal, targetIdx);
                                }
                            }
                            // Kind-2 cells keep their object and get the new index; other cells
                            // are replaced by a pooled cell with the same content.
                            if (mark.getKind() != 2) {
                                putCell(curRow, curCol, CellPool.findOrCreateCell(mark.getContent(), targetIdx));
                            } else {
                                mark.setStyleIndex(targetIdx);
                                putCell(curRow, curCol, mark);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Style index of the row header cell, or -1 if there is none.
     */
    private int rowIndex(int row) {
        CellData rne = getCell(row, -1);
        return rne == null ? -1 : rne.getStyleIndex();
    }

    private int columnIndex(int col) {
        CellData rne = getCell(-1, col);
        return rne == null ? -1 : rne.getStyleIndex();
    }

    /**
     * If the buffered row is this row (blockRow is shifted by one) and the buffer reaches further
     * than the sheet's own length, the length comes from the buffer. blockExtent - 1 is one past
     * the highest buffered 0-based column.
     */
    public int rowExtent(int row) {
        int extent = sheet.getRowLength(row);
        if (blockExtent > extent && row + 1 == blockRow) {
            extent = blockExtent - 1;
        }
        return extent;
    }

    /**
     * Reads in the order buffer, pendingBlock, lastBlock, sheet, using the same shifted
     * coordinates and block key as putCell.
     */
    public CellData getCell(int row, int col) {
        row++;
        col++;
        int bodyKey = ((row & -64) << 2) | (col >> 9);
        ChunkedSparseArray model = null;
        if (blockExtent != 0 && bodyKey == blockKey) {
            // Only a non-empty buffer for the same row is consulted; an empty slot falls through
            // to the pending block.
            if (blockExtent > 0 && row == blockRow) {
                CellData temp = cellSlots[col & 511];
                if (temp != null) {
                    return temp;
                }
            }
            model = pendingBlock;
        }
        if (model == null) {
            model = lastBlock;
            // The fetch asks the sheet not to create a block, so a position in a block that does
            // not exist yields null without allocating anything.
            if (model == null || bodyKey != lastBlockKey) {
                model = (ChunkedSparseArray) sheet.getBlock(row, col, false);
                if (model == null) {
                    return null;
                }
                lastBlock = model;
                lastBlockKey = bodyKey;
            }
        }
        // Indices within the block: row modulo 64 and column modulo 512.
        return (CellData) model.get(row & 63, col & 511);
    }

    public void setDefaultIndex(int i) {
        defaultIndex = i;
    }

    public void setForceRedraw(boolean flag) {
        forceRedraw = flag;
    }

    /**
     * Flushes with freeze so that every buffered cell has reached the sheet before it is asked for
     * its last index.
     */
    public int getLastIndex() {
        if (blockExtent != 0) {
            flushCache(true);
        }
        return sheet.getLastIndex();
    }

    /**
     * Reads an 8-byte cell value either from bytes 6 to 13 of buf or, when buf is null, from the
     * stream.
     */
    public Object readValue(DataStream dis, byte[] buf) throws IOException {
        Object result = null;
        if (buf != null) {
            // When both top bytes are 0xFF the value is tagged: type byte 1 gives a boolean from
            // byte 8, type 2 gives an error value from byte 8, and any other type gives null.
            if ((buf[12] & 255) == 255 && (buf[13] & 255) == 255) {
                switch (buf[6]) {
                    case 1:
                        result = buf[8] != 0;
                        break;
                    case 2:
                        result = Dispatch.toErrorValue(buf[8]);
                        break;
                }
            } else {
                // Otherwise bytes 6 to 13 are assembled little-endian into the 64 bits of a
                // double: bytes 6 to 9 form the low word and bytes 10 to 13 the high word.
                long lo = (buf[6] & 255) + ((buf[7] & 255) << 8);
                lo = (short) lo & 65535;
                long hi = (buf[8] & 255) + ((buf[9] & 255) << 8);
                hi = (short) hi & 65535;
                hi <<= 16;
                long loWord = (hi + lo) & 4294967295L;
                long mi = (buf[10] & 255) + ((buf[11] & 255) << 8);
                mi = (short) mi & 65535;
                long lo2 = (buf[12] & 255) + ((buf[13] & 255) << 8);
                lo2 = (short) lo2 & 65535;
                lo2 <<= 16;
                long hiWord = ((lo2 + mi) & 4294967295L) << 32;
                long longBits = hiWord + loWord;
                double value = Double.longBitsToDouble(longBits);
                // Whole-number doubles go through ColorUtil.valueOf(long) and others stay Double.
                // Example: 3.0 becomes valueOf(3), while 2.5 remains 2.5.
                if ((long) value == value) {
                    result = ColorUtil.valueOf((long) value);
                } else {
                    result = value;
                }
            }
        } else {
            // The stream position is saved so the value can be reread from its start once the tag
            // at offset 6 has been checked.
            int pos = dis.available();
            dis.skipBytes(6);
            int tag = dis.readUnsignedShort();
            if (tag != 65535) {
                dis.seekTo(pos);
                double value = dis.readDouble();
                if ((long) value == value) {
                    result = ColorUtil.valueOf((long) value);
                } else {
                    result = value;
                }
            } else {
                dis.seekTo(pos);
                // Every tagged branch consumes 8 bytes from the saved position, as readDouble
                // does, so the stream always ends just after the value.
                switch (dis.readByte()) {
                    case 1:
                        dis.skipBytes(1);
                        result = dis.readByte() != 0;
                        dis.skipBytes(5);
                        break;
                    case 2:
                        dis.skipBytes(1);
                        result = Dispatch.toErrorValue(dis.readByte());
                        dis.skipBytes(5);
                        break;
                    default:
                        dis.skipBytes(7);
                        result = null;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Reads five unsigned shorts into DoorData entry recLen, setting its format, size and kind
     * columns and its slot references 14 to 16. Entries below 250 are skipped, but the payload is
     * still consumed.
     */
    void readStyleRecord(DataStream d2, int recLen, DoorData es, int orgType, float bias) throws IOException {
        int payloadLen = d2.readUnsignedShort();
        int blockStart = d2.available();
        if (recLen < 250) {
            d2.seekTo(blockStart + payloadLen);
            return;
        }
        try {
            int justify = d2.readUnsignedShort();
            int txtOri = d2.readUnsignedShort();
            int xfId = d2.readUnsignedShort();
            int wrap = d2.readUnsignedShort();
            int fmt = d2.readUnsignedShort();
            // Format mapping: 0 becomes 3, 1 and 2 stay as they are, and 3 or more becomes 0.
            if (fmt == 0) {
                fmt = 3;
            } else if (fmt >= 3) {
                fmt = 0;
            }
            es.setAt(recLen, 2, fmt);
            // A wrap value of 64 is treated as 0.
            if (wrap == 64) {
                wrap = 0;
            }
            // The sizes come from the entry referenced at column 13. If that entry is missing, the
            // cast fails and the exception is logged, which leaves this entry partly set.
            int xfRef = ((Integer) es.getEntry(recLen, 13)).intValue();
            int stdW = ((Integer) es.getEntry(xfRef, 0)).intValue();
            int stdH = ((Integer) es.getEntry(xfRef, 1)).intValue();
            es.setAt(recLen, 7, orgType);

            int pixW, pixH;
            // Example for the scaled case: justify 1000 with bias 2.0 gives 1000 / 20 = 50
            // (integer division), then 50 / 2.0 + 0.5 = 25.5, which truncates to 25.
            if (orgType == 12) {
                // offsets added to the stored origin
                if (txtOri > 0) txtOri += stdW;
                if (justify > 0) justify += stdH;
                pixW = justify;
                pixH = txtOri;
            } else {
                // 1/20 units, divided by the scale
                pixW = (int) (justify / 20 / bias + 0.5);
                pixH = (int) (txtOri / 20 / bias + 0.5);
            }
            es.setAt(recLen, 0, (float) pixW);
            es.setAt(recLen, 1, (float) pixH);

            // Column 7 ends up encoding which sizes are positive: both gives 12 or 3, width only
            // gives 8 or 2, height only gives 4 or 1, depending on whether orgType is 12. If
            // neither is positive it keeps orgType.
            if (pixW > 0 && pixH > 0) {
                applyStyleSlot(recLen, es.getEntry(recLen, 14), 14, stdW, wrap, es);
                applyStyleSlot(recLen, es.getEntry(recLen, 15), 15, xfId, stdH, es);
                applyStyleSlot(recLen, es.getEntry(recLen, 16), 16, xfId, wrap, es);
                if (orgType == 12) {
                    es.setAt(recLen, 7, 12);
                } else {
                    es.setAt(recLen, 7, 3);
                }
            } else if (pixW > 0) {
                applyStyleSlot(recLen, es.getEntry(recLen, 14), 14, stdW, wrap, es);
                if (orgType == 12) {
                    es.setAt(recLen, 7, 8);
                } else {
                    es.setAt(recLen, 7, 2);
                }
            } else if (pixH > 0) {
                applyStyleSlot(recLen, es.getEntry(recLen, 15), 15, xfId, stdH, es);
                if (orgType == 12) {
                    es.setAt(recLen, 7, 4);
                } else {
                    es.setAt(recLen, 7, 1);
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        d2.seekTo(blockStart + payloadLen);
    }

    /**
     * Updates the existing slot entry's two values, or appends a new 6-element slot and stores its
     * index in column type of entry script. The marker in slot[5] follows the same
     * column-to-marker mapping as resolveStyle.
     */
    private void applyStyleSlot(int script, Object existing, int type, int horiz, int vert, DoorData es) {
        if (existing != null) {
            int entryIdx = ((Integer) existing).intValue();
            es.setAt(entryIdx, 0, horiz);
            es.setAt(entryIdx, 1, vert);
        } else {
            Object[] slot = new Object[6];
            slot[0] = horiz;
            slot[1] = vert;
            slot[2] = horiz;
            slot[3] = vert;
            slot[4] = new CellRange(horiz, vert, horiz, vert);
            switch (type) {
                case 13:
                    slot[5] = 0;
                    break;
                case 14:
                    slot[5] = 1;
                    break;
                case 15:
                    slot[5] = 2;
                    break;
                default:
                    slot[5] = 3;
                    break;
            }
            es.setAt(script, type, es.indexOfAll(slot));
        }
    }

    /**
     * Reads a style kind, a row pair and a counted list of 12-byte ranges into the entry that
     * resolveStyle returns for docId.
     */
    public void readRecord(DataStream d2, int docId, DoorData es) throws IOException {
        int payloadLen = d2.readUnsignedShort();
        int blockStart = d2.available();
        try {
            int orw = d2.readInt();
            orw = resolveStyle(orw, docId, es);
            int rowFrom = d2.readUnsignedShort();
            es.setAt(orw, 2, rowFrom);
            int rowTo = d2.readUnsignedShort();
            es.setAt(orw, 3, rowTo);
            d2.skipBytes(2);
            // A count of 0 stores an empty array at column 4.
            int colPairs = d2.readUnsignedShort();
            CellRange[] easts = new CellRange[colPairs];
            for (int sc = 0; sc < colPairs; sc++) {
                int eastBase = d2.readUnsignedShort();
                int penultimate = d2.readUnsignedShort();
                int eastPos = d2.readInt();
                int eastExt = d2.readInt();
                // Boundary values are widened: 16383 or 65535 (with a start of 0) in the end field
                // becomes 1048575, and an extent of 255 or more with a position of 0 becomes
                // 16383.
                if (penultimate == 16383) {
                    penultimate = 1048575;
                }
                if (eastPos == 0 && eastExt >= 255) {
                    eastExt = 16383;
                }
                if (eastBase == 0 && penultimate == 65535) {
                    penultimate = 1048575;
                }
                easts[sc] = new CellRange(eastBase, eastPos, penultimate, eastExt);
            }
            es.setAt(orw, 4, easts);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        d2.seekTo(blockStart + payloadLen);
    }

    /**
     * Maps the kind (1, 2, 3, other) to the slot column of docId (14, 15, 13, 16) and a marker (1,
     * 2, 0, 3). It reuses the entry already referenced there, updating its marker, or appends a
     * new entry holding only the marker.
     */
    private int resolveStyle(int rowAttr, int docId, DoorData es) {
        int targetCol;
        int marker;
        switch (rowAttr) {
            case 1:
                targetCol = 14;
                marker = 1;
                break;
            case 2:
                targetCol = 15;
                marker = 2;
                break;
            case 3:
                targetCol = 13;
                marker = 0;
                break;
            default:
                targetCol = 16;
                marker = 3;
                break;
        }
        Integer found = (Integer) es.getEntry(docId, targetCol);
        if (found != null) {
            rowAttr = found.intValue();
            es.setAt(rowAttr, 5, marker);
        } else {
            Object[] headers = new Object[6];
            headers[5] = marker;
            rowAttr = es.indexOfAll(headers);
            es.setAt(docId, targetCol, rowAttr);
        }
        return rowAttr;
    }

    /**
     * Reads a range and flag word, fills that range with a formula via fillRegion, attaches source
     * to the cell at (rowFrom, colFrom), and restores the first cell's style index.
     */
    public void readFormulaRecord(DataStream d2, int rowFrom, int colFrom, Object source, int svColN, SpreadsheetView host) throws IOException {
        int payloadLen = d2.readUnsignedShort();
        int blockStart = d2.available();
        try {
            int row = d2.readUnsignedShort();
            int col = d2.readUnsignedShort();
            int rowA = d2.readInt();
            int colA = d2.readInt();
            int keys = d2.readInt();

            boolean imports;
            boolean refs;
            // The flag word holds two pairs of bits; svColN picks the pair. Bits 1 and 2 are read
            // when svColN is 0 or less, otherwise bits 4 and 8.
            if (svColN <= 0) {
                imports = (keys & 1) == 1;
                refs = (keys & 2) == 2;
            } else {
                imports = (keys & 4) == 4;
                refs = (keys & 8) == 8;
            }

            d2.skipBytes(1);
            int cp_len = d2.readUnsignedShort();
            int len = d2.readUnsignedShort();
            int originCol = d2.readUnsignedShort();
            int target = d2.readUnsignedShort();

            // The first cell's style index is captured before the fill, because the fill replaces
            // the cell, and it is reapplied at the end through setIndex.
            CellData mark = getCell(row, rowA);
            int keyRef = mark == null ? -1 : mark.getStyleIndex();

            // The first two range values are one less than those read; fillRegion skips the first
            // row and column of its range.
            CellRange span = new CellRange(row - 1, rowA - 1, col, colA);
            // The reference flag takes priority and passes the last two values read. Otherwise
            // fill type 0 or 1 follows the import flag, with those values passed as 0.
            if (refs) {
                fillRegion(span, 2, cp_len, len, originCol, target, host);
            } else if (imports) {
                fillRegion(span, 0, cp_len, len, 0, 0, host);
            } else if (!imports) {
                fillRegion(span, 1, cp_len, len, 0, 0, host);
            }

            mark = getCell(rowFrom, colFrom);
            if (mark != null && mark.getContent() instanceof SheetStorage) {
                SheetStorage q = (SheetStorage) mark.getContent();
                q.setSource(source);
            }
            setIndex(row, rowA, keyRef);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        } finally {
            // Seeking in finally keeps the stream at the payload end even when parsing throws.
            d2.seekTo(blockStart + payloadLen);
        }
    }

    /**
     * Scans column 21 for a DefinedName whose text is "DataBase" (ignoring case) and whose size
     * equals startIndex, attaching doc to each match. The first match with more than 11 tokens is
     * disposed, cleared from the table, and ends the scan.
     */
    public void removeDataBaseObject(Document2 doc, int startIndex, DoorData es) {
        int count = es.getColumnCount(21);
        for (int i = 0; i < count; i++) {
            DefinedName rne = (DefinedName) es.getAt(21, i);
            if (rne != null && rne.getSize() == startIndex && "DataBase".equalsIgnoreCase(rne.getText())) {
                rne.attach(doc);
                if (rne.getTokens().length > 11) {
                    rne.dispose();
                    rne = null;
                    es.setAt(21, i, (Object) null);
                    return;
                }
            }
        }
    }

    /**
     * Only turns buffering on; a call while it is already on leaves the buffer as it is.
     */
    public void enableCache() {
        if (blockExtent == 0) {
            blockExtent = -1;
        }
    }

    /**
     * Copies the buffered span into its block, creating the block on first flush for this key.
     * With freeze set, it also ends the buffered session.
     */
    public void flushCache(boolean freeze) {
        if (blockExtent > 0) {
            int baseCol = blockMinCol;
            ChunkedSparseArray model = pendingBlock;
            if (model == null) {
                model = pendingBlock = (ChunkedSparseArray) sheet.getBlock(blockRow, baseCol, true);
                blockState = 0;
            } else if (blockState < 0) {
                blockState = 1;
            }
            // The count is blockExtent - blockMinCol. Example: columns 5 to 9 give blockMinCol 5
            // and blockExtent 10, so five slots are copied starting at slot 5.
            model.putRange(blockRow & 63, baseCol & 511, blockExtent - baseCol, cellSlots);
            // -1 keeps buffering on with an empty buffer; the next putCell restarts blockMinCol.
            blockExtent = -1;
        }
        if (freeze) {
            if (blockState > 0) {
                sheet.getBlock(0, 0, true);
            }
            blockState = -1;
        }
    }
}
