package formula.eval;

import app.grid.CellRange;
import app.format2.IntList;
import app.sheet.calc.CellPos;
import app.sheet.calc.ModelCellPos;
import app.sheet.calc.ModelSpanPos;
import app.sheet.calc.SpanPos;
import app.sheet.calc.StyledSpanPos;
import app.sheet.calc.TaggedSpanPos;
import app.sheet.formula.text.token.Area3DToken;
import app.sheet.formula.text.token.AreaToken;
import app.sheet.formula.text.token.ArcObject;
import app.sheet.formula.text.token.ExternalRefToken;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.NameToken;
import app.sheet.formula.text.token.NamedFuncToken;
import app.sheet.formula.text.token.RectObject;
import app.sheet.paste.CellBlock;
import app.names.LinkRange;
import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;
import app.value.CellValue;
import game.commonkit.CellReferenceParser;
import emo.doors.CellArea;
import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.RangeSelection;
import emo.interfaces.ss.ma.SheetCollection;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class CellDrawing {

    private SheetStorage defaultFormula = new CellValue(1);

    private CellReferenceParser helper = new CellReferenceParser();
    private ByteStream borderCache = new ByteStream();
    private int bottomRow;
    private int leftCol;
    public HashMap namedCache = new HashMap<>();

    private int bufferMode;
    private int cachedCount;
    private static boolean sharedFlag;
    private static boolean globalFlag;
    private static FormulaToken sharedToken;

    /**
     * Walks a token array and appends one position object to list for each cell or area reference
     * it finds, expanding named ranges recursively. The returned bits are OR-ed over all tokens
     * and nested names: 0x20 when a nested name is encrypted or a type 214 token appears, and 0x80
     * when checkPrint is set and a type 469 token appears.
     */
    public static short collectDrawables(SpreadsheetView book, SheetModel2 sheet,
            int row, int col, FormulaToken[] tokens, byte[] data, ArrayList list,
            boolean withFlags, boolean shiftRefs, boolean checkPrint, boolean extraOption) {
        short result = 0;
        boolean shutdown = sheet.isShutdown();
        for (FormulaToken token : tokens) {
            short type = token.getTokenType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18:
                    // When shiftRefs is set, every reference is re-resolved against the sheet and
                    // shifted by row and col before a position is built, so the position reflects
                    // the shifted token.
                    if (shiftRefs) {
                        CellRange ref = CellReferenceParser.cloneWithContext(token, sheet);
                        shiftRefNormalized(ref, row, col, true);
                        // Shifting can change the token's kind. In that case the clone and the
                        // shift are done once more from the original token, and the second result
                        // is used even if its kind still differs.
                        if (ref.getType() != type) {
                            ref = CellReferenceParser.cloneWithContext(token, sheet);
                            shiftRefNormalized(ref, row, col, true);
                        }
                        token = ref.toToken();
                    }
                    break;
                default:
                    break;
            }
            // Positions are built from the possibly shifted token, so the cast below depends on
            // the token still matching its original type after the first switch.
            switch (type) {
                case 3: {
                    AreaToken area = (AreaToken) token;
                    CellPos pos = new CellPos(area.row, area.col);
                    // Each flag is true when that part of the reference is relative, which is the
                    // inverse of the token's absolute bit.
                    if (withFlags) {
                        pos.rowFlag = !area.rowAbsolute;
                        pos.colFlag = !area.colAbsolute;
                        if (shiftRefs) {
                            pos.shiftedFlag = true;
                        }
                    }
                    list.add(pos);
                    break;
                }
                case 4: {
                    RectObject rect = (RectObject) token;
                    SpanPos span = new SpanPos(rect.firstRow, rect.firstCol, rect.lastRow, rect.lastCol);
                    if (withFlags) {
                        span.rowFlag = !rect.rowAbsolute;
                        span.colFlag = !rect.colAbsolute;
                        span.startFlag = !rect.startAbsolute;
                        span.endFlag = !rect.endAbsolute;
                        if (shiftRefs) {
                            span.shiftedFlag = true;
                        }
                    }
                    list.add(span);
                    break;
                }
                // An external name is skipped on a sheet that is shutting down. Otherwise its
                // definition is loaded from the referenced book and walked with shiftRefs forced
                // on.
                case 15: {
                    if (shutdown) {
                        break;
                    }
                    Object[] external = book.getExternalRef(((ExternalRefToken) token).refIndex);
                    if (external != null && external[0] != null) {
                        SpreadsheetView refBook = (SpreadsheetView) external[0];
                        int[] sheetIndexes = (int[]) external[1];
                        String name = book.getNameText(((NameToken) token).nameIndex & 0xffff);
                        SheetStorage storage = book.loadSource(refBook.getSheetByIndex(sheetIndexes[0]), name);
                        // 2048 标记用于防止名称循环引用
                        if (storage != null && !storage.hasFlag(2048)) {
                            storage.setValid(true, 2048);
                            result |= collectDrawables(refBook, sheet, row, col, storage.getItems(), data, list,
                                    withFlags, true, checkPrint, extraOption);
                            if (storage.isEncrypted()) {
                                result |= 0x20;
                            }
                            storage.setValid(false, 2048);
                        }
                    }
                    break;
                }
                case 17:
                case 18: {
                    ArcObject ref3d = null;
                    Area3DToken area3d = null;
                    int firstRow;
                    short firstCol;
                    int lastRow;
                    short lastCol;
                    int refIndex;
                    if (type == 17) {
                        ref3d = (ArcObject) token;
                        firstRow = ref3d.row;
                        firstCol = ref3d.col;
                        lastRow = firstRow;
                        lastCol = firstCol;
                        refIndex = ref3d.refIndex;
                    } else {
                        area3d = (Area3DToken) token;
                        firstRow = area3d.firstRow;
                        firstCol = area3d.firstCol;
                        lastRow = area3d.lastRow;
                        lastCol = area3d.lastCol;
                        refIndex = area3d.refIndex;
                    }
                    Object[] external = sheet.getBook().getExternalRef(refIndex);
                    CellPos pos;
                    if (external != null && external[0] != null) {
                        SpreadsheetView refBook = (SpreadsheetView) external[0];
                        // A reference into another book keeps only its ref index and bounds. No
                        // sheet is resolved for it.
                        if (refBook != book) {
                            pos = new TaggedSpanPos(refIndex, firstRow, firstCol, lastRow, lastCol);
                        } else {
                            int[] sheetIndexes = (int[]) external[1];
                            int startSheet = sheetIndexes[0];
                            int endSheet = sheetIndexes[1];
                            // Sheet index -1 means the referenced sheet cannot be resolved, and
                            // the token then adds nothing to the list.
                            if (startSheet == -1 || endSheet == -1) {
                                break;
                            }
                            // A reference that spans several sheets becomes one styled span across
                            // the sheet range. A single-cell 3D reference is given a one-cell span
                            // with equal start and end.
                            if (startSheet != endSheet) {
                                if (sheet.isShutdown()) {
                                    break;
                                }
                                if (type == 17) {
                                    lastRow = firstRow;
                                    lastCol = firstCol;
                                }
                                pos = new StyledSpanPos(refBook, startSheet, endSheet, firstRow, firstCol, lastRow, lastCol);
                            } else {
                                SheetModel2 refSheet = refBook.getSheetByIndex(startSheet);
                                if (refSheet == null) {
                                    break;
                                }
                                if (type == 17) {
                                    // A reference to the current sheet is stored as a plain
                                    // position. A reference to another sheet carries that sheet.
                                    if (refSheet == sheet) {
                                        pos = new CellPos(firstRow, firstCol);
                                    } else {
                                        pos = new ModelCellPos((SheetContent) refSheet, firstRow, firstCol);
                                    }
                                } else if (refSheet == sheet) {
                                    pos = new SpanPos(firstRow, firstCol, lastRow, lastCol);
                                } else {
                                    pos = new ModelSpanPos((SheetContent) refSheet, firstRow, firstCol, lastRow, lastCol);
                                }
                            }
                            if (withFlags) {
                                boolean rowFlag;
                                boolean colFlag;
                                boolean endRowFlag;
                                boolean endColFlag;
                                if (type == 17) {
                                    rowFlag = !ref3d.rowAbsolute;
                                    colFlag = !ref3d.colAbsolute;
                                    endRowFlag = rowFlag;
                                    endColFlag = colFlag;
                                } else {
                                    rowFlag = !area3d.rowAbsolute;
                                    colFlag = !area3d.colAbsolute;
                                    endRowFlag = !area3d.startAbsolute;
                                    endColFlag = !area3d.endAbsolute;
                                }
                                pos.rowFlag = rowFlag;
                                pos.colFlag = colFlag;
                                // Only positions of kind greater than 1 are spans, and only spans
                                // get the start and end flags. A one-cell position keeps just the
                                // row and column flags.
                                if (pos.getKind() > 1) {
                                    SpanPos span = (SpanPos) pos;
                                    span.startFlag = endRowFlag;
                                    span.endFlag = endColFlag;
                                }
                                if (shiftRefs) {
                                    pos.shiftedFlag = true;
                                }
                            }
                        }
                    } else {
                        // An unresolved external ref still produces a tagged position, so the
                        // token is not silently dropped.
                        pos = new TaggedSpanPos(refIndex, firstRow, firstCol, lastRow, lastCol);
                    }
                    list.add(pos);
                    break;
                }
                case 23: {
                    NamedFuncToken named = (NamedFuncToken) token;
                    SpanPos span = new SpanPos(named.firstRow, named.firstCol, named.lastRow, named.lastCol);
                    // Named function areas carry no relative or absolute bits. Only the shifted
                    // marker is set.
                    if (withFlags && shiftRefs) {
                        span.shiftedFlag = true;
                    }
                    list.add(span);
                    break;
                }
                case 107: {
                    if (shutdown) {
                        break;
                    }
                    SheetStorage storage = book.loadSource(sheet, book.getNameText(((NameToken) token).nameIndex & 0xffff));
                    if (storage != null && !storage.hasFlag(2048)) {
                        storage.setValid(true, 2048);
                        // The definition's token array is cloned before the recursive walk, so
                        // shifting the tokens cannot alter the stored definition.
                        result |= collectDrawables(book, sheet, row, col, (FormulaToken[]) storage.getItems().clone(), data, list,
                                withFlags, true, checkPrint, extraOption);
                        if (storage.isEncrypted()) {
                            result |= 0x20;
                        }
                        storage.setValid(false, 2048);
                    }
                    break;
                }
                case 214:
                    result |= 0x20;
                    break;
                case 469:
                    if (checkPrint) {
                        result |= 0x80;
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Returns each row in the area that has at least one formula cell containing a type 469 token.
     * Rows are returned in ascending order and each appears at most once, because the scan stops
     * at the first hit in a row.
     */
    public static int[] findRowsWithFlag(SheetModel2 sheet, CellArea area) {
        int startRow = area.getStartRow();
        int endRow = area.getEndRow();
        int startCol = area.getStartCol();
        int endCol = area.getEndCol();
        IntList rows = new IntList(endRow - startRow + 1);

        for (int row = startRow; row <= endRow; ++row) {
            boolean found = false;

            for (int col = startCol; col <= endCol; ++col) {
                Object cell = sheet.getCellObject(row, col);
                if (cell instanceof SheetStorage) {
                    FormulaToken[] tokens = getFormulaArray((SheetStorage) cell, sheet);
                    for (FormulaToken token : tokens) {
                        if (token.getTokenType() == 469) {
                            rows.add(row);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
        }

        return rows.toArray();
    }

    public static Object unwrapSheetObject(Object value) {
        return ((SheetStorage) value).getPayload();
    }

    public static int readByteAt(byte[] data, int offset) {
        return ByteReader.readUnsigned(data, offset, 1);
    }

    public static short readShortAt(byte[] data, int offset) {
        return ByteReader.readShort(data, offset);
    }

    /**
     * Rewrites a record stream that starts after a 3-byte header, re-encoding text records from
     * fromCharset to toCharset. When the charsets are equal, or no record needs rewriting, the
     * same array is returned. Note that a type 120 record is relabelled as 109 in place, so the
     * caller's array is changed.
     */
    public static byte[] convertRecordEncoding(byte[] data, String fromCharset, String toCharset) {
        if (fromCharset.equalsIgnoreCase(toCharset)) {
            return data;
        }
        int length = data.length;
        byte[] output = null;
        int pos = 3;
        int outPos = 3;
        while (pos < length) {
            short recordType = ByteReader.readShort(data, pos);
            if (recordType == 120) {
                recordType = 109;
                data[pos] = 0;
                data[pos + 1] = 109;
            }

            int recordLength = ByteReader.readRecordLength(data, pos);
            if (recordType == 201) {
                // The output buffer is created only when the first record that changes appears,
                // and every byte before that record is copied over. It is sized at twice the input
                // length to leave room for re-encoded text that grows.
                if (output == null) {
                    output = new byte[length * 2];
                    System.arraycopy(data, 3, output, 3, pos - 3);
                }

                pos += 2;
                // The type 201 record is rewritten as a two-byte type: 217 when its flag byte is
                // 1, otherwise 201. The flag byte itself is dropped.
                int newType = data[pos++] == 1 ? 217 : 201;
                output[outPos] = (byte) (newType >> 8);
                output[outPos + 1] = (byte) newType;
                outPos += 2;
            } else if (recordType != 109 && recordType != 110) {
                if (recordType == 16) {
                    if (output == null) {
                        output = new byte[length * 2];
                        System.arraycopy(data, 3, output, 3, pos - 3);
                    }

                    // A type 16 record is always copied as exactly 5 bytes, whatever its length
                    // field reads.
                    System.arraycopy(data, pos, output, outPos, 5);
                    outPos += 5;
                    pos += 5;
                } else {
                    if (output != null) {
                        System.arraycopy(data, pos, output, outPos, recordLength);
                    }

                    pos += recordLength;
                    outPos += recordLength;
                }
            } else {
                // 文本记录：按目标字符集重新编码字符串内容
                if (recordType == 110) {
                    // A type 110 record has one trailing byte after its text. It is left out of
                    // the text length here and copied separately below.
                    --recordLength;
                }

                if (output == null) {
                    output = new byte[length * 2];
                    System.arraycopy(data, 3, output, 3, pos - 3);
                }

                output[outPos] = data[pos];
                output[outPos + 1] = data[pos + 1];
                // Four bytes are reserved: the 2-byte type and a 2-byte length. The length is
                // written big-endian once the encoded text size is known. For example, 300 bytes
                // are stored as 0x01 0x2C.
                outPos += 4;

                int textLength;
                try {
                    byte[] bytes = new String(data, pos + 4, recordLength - 4, fromCharset).getBytes(toCharset);
                    textLength = bytes.length;
                    System.arraycopy(bytes, 0, output, outPos, textLength);
                } catch (UnsupportedEncodingException e) {
                    // If a charset is not supported, the text bytes are copied through unchanged.
                    textLength = recordLength - 4;
                    System.arraycopy(data, pos + 4, output, outPos, textLength);
                }

                output[outPos - 2] = (byte) (textLength >> 8);
                output[outPos - 1] = (byte) textLength;
                outPos += textLength;
                pos += recordLength;
                if (recordType == 110) {
                    output[outPos] = data[pos];
                    ++outPos;
                    ++pos;
                }
            }
        }

        if (output == null) {
            return data;
        }
        for (int index = 0; index < 3; ++index) {
            output[index] = data[index];
        }

        // The result is trimmed to the bytes actually written, with the original 3-byte header
        // restored.
        byte[] trimmed = new byte[outPos];
        System.arraycopy(output, 0, trimmed, 0, outPos);
        return trimmed;
    }

    /**
     * Re-encodes the text that starts at offset 7 and wraps it as a single type 109 record with a
     * big-endian 2-byte length. Bytes 0 to 2 of the result are left as zero. Returns null on any
     * encoding failure.
     */
    public static byte[] encodeRecordText(byte[] data, String fromCharset, String toCharset) {
        try {
            byte[] bytes = new String(data, 7, data.length - 7, fromCharset).getBytes(toCharset);
            int length = bytes.length;
            byte[] output = new byte[7 + length];
            output[3] = 0;
            output[4] = 109;
            output[5] = (byte) (length >> 8);
            output[6] = (byte) length;
            System.arraycopy(bytes, 0, output, 7, bytes.length);
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only a 6-byte record with type 810 and a final byte of 1 is replaced. It becomes a 5-byte
     * record that keeps the 3-byte header and has byte 4 set to 11. Any other input is returned as
     * it is.
     */
    public static byte[] fixHeaderRecord(byte[] data) {
        if (data.length != 6) {
            return data;
        } else if (data[5] == 1 && 810 == ByteReader.readShort(data, 3)) {
            byte[] output = new byte[5];
            output[0] = data[0];
            output[1] = data[1];
            output[2] = data[2];
            output[4] = 11;
            return output;
        } else {
            return data;
        }
    }

    /**
     * Points the link payload at the first cell or area reference in the formula. Later references
     * are ignored. Storage without a LinkRange payload is returned unchanged.
     */
    public static SheetStorage applyCellText(SheetStorage storage, SpreadsheetView book) {
        Object payload = storage.getPayload();
        if (!(payload instanceof LinkRange)) {
            return storage;
        }
        LinkRange link = (LinkRange) payload;
        FormulaToken[] tokens = storage.getItems();
        int length = tokens.length;
        ConfigStore config = book.getAppContext().getConfig();
        FillRangeInfo scratch = getScratch(book, book.getAppContext());

        for (int index = 0; index < length; ++index) {
            FormulaToken token = tokens[index];
            short type = token.getTokenType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    scratch.load(config, token);
                    String target = scratch.getTargetName(book);
                    // A reference with no target name falls back to this book's display name.
                    if (target == null || target.length() == 0) {
                        target = book.getDisplayName();
                    }

                    link.setTarget(book.getAppContext(), target);
                    // 3D references take their sheet mark from the reference. Plain references use
                    // the active sheet's index.
                    if (type != 3 && type != 4) {
                        link.setHeightMark(scratch.getHeight(book));
                    } else {
                        link.setHeightMark(book.getActiveSheet().getSheetIndex());
                    }

                    link.setStartRow(scratch.getFirstRow());
                    int lastRow = scratch.getLastRow();
                    // A last row or column of -1 marks a single cell, so the first value is used
                    // in its place.
                    if (lastRow == -1) {
                        lastRow = scratch.getFirstRow();
                    }
                    link.setEndRow(lastRow);
                    link.setStartCol(scratch.getFirstCol());
                    int lastCol = scratch.getLastCol();
                    if (lastCol == -1) {
                        lastCol = scratch.getFirstCol();
                    }
                    link.setEndCol(lastCol);
                    return storage;
                }
                default:
                    break;
            }
        }

        return storage;
    }

    public static boolean containsFormatType(SheetModel2 sheet, SheetStorage storage, int type) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        for (FormulaToken token : tokens) {
            if (token.getTokenType() == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reports whether any reference in the formula is absolute in the given direction: rows when
     * rowDirection is true, columns otherwise. Named references are followed recursively, guarded
     * by flag 2048 against cycles.
     */
    private static boolean hasDependentFlag(SheetModel2 sheet, SheetStorage storage, boolean rowDirection) {
        FormulaToken[] tokens = storage.getItems();
        if (tokens == null) {
            return false;
        }
        SpreadsheetView book = sheet.getBook();

        for (FormulaToken token : tokens) {
            if (token instanceof RectObject) {
                RectObject rect = (RectObject) token;
                if (rowDirection) {
                    if (rect.rowAbsolute || rect.startAbsolute) {
                        return true;
                    }
                } else if (rect.colAbsolute || rect.endAbsolute) {
                    return true;
                }
            } else if (token instanceof AreaToken) {
                AreaToken area = (AreaToken) token;
                if (rowDirection) {
                    if (area.rowAbsolute) {
                        return true;
                    }
                } else if (area.colAbsolute) {
                    return true;
                }
            } else if (token instanceof NameToken) {
                String name = book.getNameText(((NameToken) token).nameIndex & 0xffff);
                SheetModel2 nameSheet = null;
                SheetStorage nameStorage = null;
                short type = token.getTokenType();
                if (type == 107) {
                    nameSheet = sheet;
                    nameStorage = book.loadSource(sheet, name);
                } else if (type == 15) {
                    Object[] external = book.getExternalRef(((ExternalRefToken) token).refIndex);
                    if (external != null) {
                        SpreadsheetView refBook = (CellEditor2) external[0];
                        if (refBook != null) {
                            nameSheet = refBook.getSheetByIndex(((int[]) external[1])[0]);
                            nameStorage = refBook.loadSource(nameSheet, name);
                        }
                    }
                }

                if (nameStorage != null && !nameStorage.hasFlag(2048)) {
                    nameStorage.setValid(true, 2048);
                    boolean found = hasDependentFlag(nameSheet, nameStorage, rowDirection);
                    nameStorage.setValid(false, 2048);
                    if (found) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasFlagInReferences(SheetModel2 sheet, SheetStorage storage, boolean rowDirection) {
        FormulaToken[] tokens = storage.getItems();
        if (tokens == null) {
            return false;
        }
        SpreadsheetView book = sheet.getBook();

        for (FormulaToken token : tokens) {
            if (token instanceof NameToken) {
                String name = book.getNameText(((NameToken) token).nameIndex & 0xffff);
                short type = token.getTokenType();
                if (type == 107) {
                    SheetStorage nameStorage = book.loadSource(sheet, name);
                    // Only names are checked here. Direct references in this formula are not, and
                    // a name's own tokens are handed to hasDependentFlag, which does check them.
                    if (nameStorage != null && hasDependentFlag(sheet, nameStorage, rowDirection)) {
                        return true;
                    }
                } else if (type == 15) {
                    Object[] external = book.getExternalRef(((ExternalRefToken) token).refIndex);
                    if (external != null) {
                        SpreadsheetView refBook = (CellEditor2) external[0];
                        if (refBook != null) {
                            SheetStorage nameStorage = refBook.loadSource(refBook.getSheetByIndex(((int[]) external[1])[0]), name);
                            if (nameStorage != null && hasDependentFlag(sheet, nameStorage, rowDirection)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasPrintFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        for (FormulaToken token : tokens) {
            if (token.getTokenType() == 469) {
                return true;
            }
        }

        return false;
    }

    public static boolean endsWithPrintFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        // Throws on an empty token array, because the last element is read without a length check.
        if (tokens[tokens.length - 1].getTokenType() == 469) {
            return true;
        }
        return false;
    }

    public static boolean endsWithExportFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        if (tokens[tokens.length - 1].getTokenType() == 470) {
            return true;
        }
        return false;
    }

    public static boolean isPlainFormat(SheetStorage storage, SheetModel2 sheet) {
        for (FormulaToken token : getFormulaArray(storage, sheet)) {
            if (token instanceof RectObject || token instanceof AreaToken) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a reference only when the formula is exactly one 3D token. Otherwise, or when tokens
     * is null, it returns null. Throws on an empty array.
     */
    private static CellRange getSingleCellRef(FormulaToken[] tokens, SheetModel2 sheet) {
        if (tokens == null) {
            return null;
        }
        FormulaToken first = tokens[0];
        switch (first.getTokenType()) {
            case 17:
            case 18:
                if (tokens.length != 1) {
                    return null;
                }
                return CellReferenceParser.cloneWithContext(first, sheet);
            default:
                return null;
        }
    }

    public static RangeSelection createCellLink(SheetClipboard clipboard, WorksheetImpl worksheet) {
        SheetModel2 sheet = worksheet.getSheet();
        CellRange ref = getSingleCellRef(clipboard.getStorage().getItems(), sheet);
        if (ref == null) {
            return null;
        }
        Vector ranges = new Vector<>();
        // An end value of -1 means a single cell, so the start is used for the end.
        ranges.add(new CellArea(ref.startRow, ref.startCol, ref.endRow > -1 ? ref.endRow : ref.startRow,
                ref.endCol > -1 ? ref.endCol : ref.startCol));

        // Assumes the resolved sheet id exists in the book. A null sheet would throw here.
        SheetModel2 target = sheet.getBook().getSheetById(ref.resolveSheetId(sheet.getBook().getAppContext().getConfig()));
        SheetCollection sheets = worksheet.getParent().getSheets();
        return new CellSelection((WorksheetImpl) sheets.getSheetAt(target.getSheetIndex()), ranges);
    }

    // 判断公式对象中的引用是否与两个单元格块的首个区域相交
    public static boolean sameCellOwner(CellBlock block1, CellBlock block2, Object obj2, SpreadsheetView book) {
        return overlapsRange(block1.getSheet(), block1.ranges[0], block2.getSheet(), block2.ranges[0], obj2, book);
    }

    /**
     * 判断公式对象中的引用是否与 sheet1 的 range1 或 sheet2 的 range2 相交
     *
     * @return 是否相交
     * */
    public static boolean overlapsRange(SheetModel2 sheet1, CellArea range1, SheetModel2 sheet2, CellArea range2, Object obj2, SpreadsheetView book) {
        if (sheet1.getBook() == book || sheet2.getBook() == book) {
            if (obj2 instanceof SheetStorage) {
                SheetStorage storage = (SheetStorage) obj2;
                // A storage of size 3 only counts when both ranges are on the same sheet.
                if (storage.getSize() == 3) {
                    if (sheet1 != sheet2) {//必须在同一页
                        return false;
                    }
                }
                FormulaToken[] tokens = storage.getItems();
                int length = tokens.length;
                ConfigStore config = book.getAppContext().getConfig();
                FillRangeInfo scratch = getScratch(book, book.getAppContext());
                for (int i = 0; i < length; i++) {
                    FormulaToken token = tokens[i];
                    short type = token.getTokenType();
                    switch (type) {
                        case 3:
                        case 4:
                        case 17:
                        case 18:
                            scratch.load(config, token);
                            int hitR1 = scratch.getFirstRow();
                            int hitR2 = scratch.getLastRow();
                            int hitC1 = scratch.getFirstCol();
                            int hitC2 = scratch.getLastCol();
                            // A match in either range is enough. Each check also requires that the
                            // range's sheet belongs to this book.
                            if (rangeContains(hitR1, hitC1, hitR2, hitC2, sheet1, range1, book)
                                    || rangeContains(hitR1, hitC1, hitR2, hitC2, sheet2, range2, book)) {
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 在一个范围内部，位置判断
     * */
    private static boolean rangeContains(int hitR1, int hitC1, int hitR2, int hitC2, SheetModel2 sheet, CellArea range, SpreadsheetView book) {
        if (book != sheet.getBook()) {
            return false;
        }
        //item3为本单元格范围
        int item3R1 = range.getStartRow();
        int item3R2 = range.getEndRow();
        int item3C1 = range.getStartCol();
        int item3C2 = range.getEndCol();
        // An end of -1 in the hit reference means a single row or column, so the start is used.
        int h2 = hitR2 == -1 ? hitR1 : hitR2;
        int h4 = hitC2 == -1 ? hitC1 : hitC2;
        if (hitR1>item3R2 || h2<item3R1 || hitC1>item3C2 || h4<item3C1){//首先两个区域排除不相交的
            return false;
        }
        // When the range covers the hit's rows, it matches only if it contains the hit's first or
        // last column. Otherwise the hit's columns must lie within the range and one of its end
        // rows must fall inside. A hit that crosses the range without either end inside it does
        // not match.
        if (item3R1 <= hitR1 && item3R2 >= h2) {
            if ((item3C1 <= hitC1 && item3C2 >= hitC1) || (item3C1 <= h4 && item3C2 >= h4)) {
                return true;
            }
        } else if (hitC1 >= item3C1 && h4 <= item3C2 && ((item3R1 <= hitR1 && item3R2 >= hitR1) || (item3R1 <= h2 && item3R2 >= h2))) {
            return true;
        }
        return false;
    }
}
