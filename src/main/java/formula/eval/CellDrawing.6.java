package formula.eval;

import app.props.ErrorValue;
import app.format.CellRef;
import app.sheet.formula.text.token.Area3DToken;
import app.sheet.formula.text.token.AreaToken;
import app.sheet.formula.text.token.ArcObject;
import app.sheet.formula.text.token.ArrayToken;
import app.sheet.formula.text.token.DoubleToken;
import app.sheet.formula.text.token.ExternalRefToken;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.IntegerToken;
import app.sheet.formula.text.token.LongToken;
import app.sheet.formula.text.token.MissingToken;
import app.sheet.formula.text.token.NameToken;
import app.sheet.formula.text.token.NamedFuncToken;
import app.sheet.formula.text.token.ParenToken;
import app.sheet.formula.text.token.RectObject;
import app.sheet.formula.text.token.StringToken;
import app.sheet.formula.text.token.TextToken;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.value.CellValue;
import game.commonkit.CellReferenceParser;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

// Converts between stored cell formula records and formula token arrays, and shifts
// references when cells move.
public final class CellDrawing {
    /**
     * Shared scratch area for encoding; every record is written into it starting at offset 3, then
     * copied out up to the current position. A record longer than 8192 bytes would overflow it.
     */
    private ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
    private ArrayList tokens = new ArrayList();
    private int cachedCount;
    /**
     * Operand stack used by parseTokens. Only the first cachedCount entries are live; entries past
     * that are stale and get overwritten.
     */
    private ArrayList stack = new ArrayList();
    private int leftCol;
    private int bottomRow;
    private static boolean initialized;
    private static boolean enabled;
    private int bufferMode;
    private SheetStorage defaultFormula = new CellValue(1);
    private ByteStream borderCache = new ByteStream();
    private CellReferenceParser helper = new CellReferenceParser();
    public HashMap namedCache = new HashMap();
    private static Vector collected = new Vector();
    private static HashMap cacheMap = new HashMap();
    private static HashMap cellMap = new HashMap();

    /**
     * Copies every reference token of a formula after moving it by deltaRows and deltaCols. A
     * reference that ends up at a negative row or column becomes the error token ERRORS[6].
     * Non-reference tokens are copied unchanged. Unless removeFormula is set, the result is the
     * engine's shared defaultFormula, so each call overwrites the previous result.
     */
    public static synchronized SheetStorage shiftRefs(SheetStorage cellInfo, int deltaRows, int deltaCols, SheetModel2 cellStorage, int referenceCol, int referenceRow, boolean removeFormula, boolean shiftAllRefs) {
        String sheetName = cellStorage.getWorkbook().getSheetInfo().getTitle();
        AppContext2 context = cellStorage.getWorkbook().getAppContext();
        CellDrawing engine = CalcFactory.create(cellStorage.getWorkbook(), context);
        SpreadsheetView view = context.getSheets().getSheet(sheetName).getView();
        FormulaToken[] tokens = cellInfo.getItems();
        int len = tokens.length;
        FormulaToken[] dest = new FormulaToken[len];
        for (int i = 0; i < len; ++i) {
            FormulaToken t = tokens[i];
            switch (t.getType()) {
                case 3: 
                case 4: 
                case 17: 
                case 18: 
                case 23: 
                case 24: {
                    // The shift is applied to a copy, so the token in cellInfo keeps its old
                    // coordinates. Table tokens further down read their original columns from t.
                    CellRef range = CellReferenceParser.cloneWithContext(t, cellStorage);
                    shiftCellsLocal(range, deltaCols, deltaRows);
                    short type = range.getType();
                    if (range.firstRow >= 0 && range.firstCol >= 0) {
                        if (type == 23 || type == 24) {
                            // A single table column moves through the table's columns, wrapping at its ends.
                            if (deltaRows != 0 && range.firstCol == range.lastCol) {
                                NamedFuncToken ff = (NamedFuncToken)t;
                                AutoFilter tableCell = ((TableStyleManager)view.getComponent(10)).getTable(view.getSheetName(ff.index & 0xFFFF));
                                int v = ff.firstCol;
                                int pcs = ff.lastCol;
                                if (deltaRows > 0) {
                                    for (int step = 1; step <= deltaRows; ++step) {
                                        v++;
                                        if (v > tableCell.getRange().getEndCol()) {
                                            v = tableCell.getRange().getStartCol();
                                        }
                                    }
                                    pcs = v;
                                } else if (deltaRows < 0) {
                                    for (int step = 1; step <= Math.abs(deltaRows); ++step) {
                                        v--;
                                        if (v < tableCell.getRange().getStartCol()) {
                                            v = tableCell.getRange().getEndCol();
                                        }
                                    }
                                    pcs = v;
                                }
                                // Titles are looked up by their 1-based position in the table. The
                                // header text of the old column is replaced with that of the new
                                // one, so the token's text follows the column it now points at.
                                String title1 = tableCell.getTitleText(ff.firstCol - tableCell.getRange().getStartCol() + 1);
                                String title2 = tableCell.getTitleText(v - tableCell.getRange().getStartCol() + 1);
                                range.firstCol = v;
                                range.lastCol = pcs;
                                range.text = range.text.replace(title1, title2);
                            }
                            // For a single-row table reference, deltaCols shifts the rows. The row
                            // shift is measured from the token's original rows, not from the
                            // already shifted copy.
                            if (deltaCols != 0 && range.firstRow == range.lastRow) {
                                NamedFuncToken ff = (NamedFuncToken)t;
                                range.firstRow = ff.firstRow + deltaCols;
                                range.lastRow = ff.lastRow + deltaCols;
                            }
                        }
                        dest[i] = range.toToken();
                    } else {
                        // From here on, the error case is treated as type 13 so the cross-sheet
                        // tracking below is skipped.
                        type = 13;
                        dest[i] = FormulaToken.ERRORS[6];
                    }
                    if (type != 13 && range.sheetIndex != -1) {
                        String[] names = view.getSheetNames(range.sheetIndex);
                        // The sheet name is stored in two parts and compared joined together. Only
                        // references that point at another sheet are reported to the view.
                        if (!names[0].concat(names[1]).equals(sheetName)) {
                            int firstRow = range.firstRow;
                            int firstCol = range.firstCol;
                            // A missing end row or column, stored as a negative value, collapses
                            // to the start cell. This makes the reported range at least one cell.
                            int lastRow = range.lastRow >= 0 ? range.lastRow : range.firstRow;
                            int lastCol = range.lastCol >= 0 ? range.lastCol : range.firstCol;
                            // When addDoor returns false, the break leaves the switch before
                            // updateRange runs. The token in dest has already been stored, so only
                            // the range notification is skipped.
                            if (shiftAllRefs && !addDoor(sheetName, range.sheetIndex, firstRow, firstCol, lastRow, lastCol, cacheMap)) break;
                            view.updateRange(range.sheetIndex, firstRow, firstCol, lastRow, lastCol);
                        }
                    }
                    break;
                }
                default: {
                    dest[i] = t;
                    break;
                }
            }
        }
        // The encrypted flag from the source is carried over as a one-way flag. It is never
        // cleared here, even on the shared defaultFormula.
        SheetStorage result = removeFormula ? new CellValue() : engine.defaultFormula;
        if (cellInfo.isEncrypted()) {
            result.setEncrypted(true);
        }
        result.setItems(dest);
        result.setCompressed(cellStorage.isCompressionEnabled());
        if (!removeFormula) {
            // The size is dropped to 0 while the attributes are applied and then set to 1. This
            // matches readStoredId, which decodes stored bytes only when the size is 1.
            result.setSize(0);
            CellAttributes.applyAttributes(result, cellStorage, referenceCol, referenceRow);
            result.setSize(1);
        }
        return result;
    }

    /**
     * This also goes through the shared defaultFormula. Its count is overwritten with cellColumn
     * before it is expanded into tokens.
     */
    public static synchronized FormulaToken[] loadFormulas(int cellColumn, int cellRow, int startColumn, SheetModel2 cellStorage) {
        CellDrawing engine = CalcFactory.create(cellStorage.getWorkbook(), cellStorage.getWorkbook().getAppContext());
        engine.defaultFormula.setCount(cellColumn);
        return CellDrawing.computeFormulaArray(engine.defaultFormula, cellStorage, cellRow, startColumn);
    }

    /**
     * This always returns two tokens. For type 0 the area comes first and TOKEN_118 second. For
     * type 1 that order is reversed. Any other type gives two areas. A negative row or column in
     * any position yields ERRORS[6] for that slot instead of an area.
     */
    public static FormulaToken[] buildRangeTokens(int type, int row, int col, int row2, int col2) {
        FormulaToken[] dest = new FormulaToken[2];
        FormulaToken error = FormulaToken.ERRORS[6];
        if (type == 0) {
            if (row >= 0 && col >= 0) {
                dest[0] = new AreaToken(row, col, true, true);
            } else {
                dest[0] = error;
            }
            dest[1] = FormulaToken.TOKEN_118;
        } else if (type == 1) {
            dest[0] = FormulaToken.TOKEN_118;
            if (row >= 0 && col >= 0) {
                dest[1] = new AreaToken(row, col, true, true);
            } else {
                dest[1] = error;
            }
        } else {
            if (row >= 0 && col >= 0) {
                dest[0] = new AreaToken(row, col, true, true);
            } else {
                dest[0] = error;
            }
            if (row2 >= 0 && col2 >= 0) {
                dest[1] = new AreaToken(row2, col2, true, true);
            } else {
                dest[1] = error;
            }
        }
        return dest;
    }

    /**
     * The result is -1 unless the size is 1 and bytes are present.
     */
    public static int readStoredId(SheetStorage cellInfo) {
        if (cellInfo.getSize() == 1) {
            byte[] bytes = cellInfo.getBytes();
            if (bytes != null) {
                return CellDrawing.decodeIndex(bytes);
            }
        }
        return -1;
    }

    /**
     * The formula is stored as its text form rather than as tokens. writeStringPayload writes that
     * text as one string record.
     */
    public static void writeFormula(SheetModel2 cellStorage, int column, int row, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.create(cellStorage.getWorkbook(), cellStorage.getWorkbook().getAppContext());
        String formula = FormulaTokenDecoder.toFormulaString(cellInfo, cellStorage, column, row);
        engine.writeStringPayload(cellStorage.getDocument(), cellInfo, formula);
    }

    private void writeStringPayload(Document2 dataBook, SheetStorage cellInfo, String formula) {
        // Bytes 0 to 2 are reserved as a header. encodeTokens fills byte 2 through markFlag, and
        // parseTokens reads it back from data[2]. Because the buffer is reused, those bytes keep
        // whatever an earlier call left there.
        this.buffer.position(3);
        this.buffer.putShort((short)109);
        byte[] strBytes = StringEncoder.encode(dataBook, formula);
        // Each string is prefixed with its encoded byte length as a short. This gives a limit of
        // 32767 bytes before the length reads back as negative.
        this.buffer.putShort((short)strBytes.length);
        this.buffer.put(strBytes);
        byte[] bytes = new byte[this.buffer.position()];
        this.buffer.position(0);
        this.buffer.get(bytes);
        cellInfo.setBytes(bytes);
    }

    public static void writeTokensOfDoor(Document2 dataBook, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.create(dataBook.getView(), dataBook.getView().getAppContext());
        engine.encodeTokens(dataBook, cellInfo);
    }

    public static void writeTokensOfCell(SheetModel2 cellStorage, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.create(cellStorage.getWorkbook(), cellStorage.getWorkbook().getAppContext());
        engine.encodeTokens(cellStorage.getDocument(), cellInfo);
    }

    /**
     * Each token is written as a 2-byte type followed by a payload that depends on the type.
     * Reference tokens write only the bytes produced by CellRef. Type 256 and MissingToken write
     * nothing, so the record length depends only on the tokens that remain.
     */
    private void encodeTokens(Document2 dataBook, SheetStorage cellInfo) {
        this.buffer.position(3);
        FormulaToken[] tokens = cellInfo.getItems();
        // Formulas whose text form is too long are stored as a single type 7 token.
        if (Arrays.toString(tokens).length() > 20000) {
            tokens = new FormulaToken[]{new FormulaToken(7)};
        }
        int len = tokens.length;
        for (int i = 0; i < len; ++i) {
            FormulaToken token = tokens[i];
            if (token instanceof MissingToken) continue;
            short type = token.getType();
            switch (type) {
                case 0: {
                    this.buffer.putShort(type);
                    this.buffer.putLong(((LongToken)token).value);
                    break;
                }
                case 1: {
                    this.buffer.putShort(type);
                    this.buffer.putDouble(((DoubleToken)token).value);
                    break;
                }
                case 2: {
                    this.buffer.putShort(type);
                    // Type 2 tokens are written as a full long, like type 0. parseTokens reads the
                    // same 8 bytes back into an IntegerToken.
                    this.buffer.putLong(((IntegerToken)token).value);
                    break;
                }
                case 109: {
                    this.buffer.putShort(type);
                    byte[] strBytes = StringEncoder.encode(dataBook, (String)((StringToken)token).value);
                    this.buffer.putShort((short)strBytes.length);
                    this.buffer.put(strBytes);
                    break;
                }
                case 110: {
                    this.buffer.putShort(type);
                    TextToken textToken = (TextToken)token;
                    byte[] strBytes = StringEncoder.encode(dataBook, textToken.name);
                    this.buffer.putShort((short)strBytes.length);
                    this.buffer.put(strBytes);
                    // The argument count follows the name bytes. parseTokens reads it back as the
                    // last byte of the record.
                    this.buffer.put(textToken.argCount);
                    break;
                }
                case 17: 
                case 18: 
                case 23: 
                case 24: {
                    if (type == 23) {
                        // Only type 23 table tokens are turned into plain sheet references before
                        // writing. Type 24 is written as it is.
                        token = this.resolveCrossSheetToken(dataBook, (CellValue)cellInfo, (NamedFuncToken)token);
                    }
                    byte[] refBytes = CellRef.fromToken(token, null).toBytes();
                    this.buffer.put(refBytes);
                    break;
                }
                case 3: 
                case 4: {
                    byte[] refBytes = CellRef.fromToken(token, null).toBytes();
                    this.buffer.put(refBytes);
                    break;
                }
                case 15: {
                    this.buffer.putShort(type);
                    this.buffer.putShort(((NameToken)token).index);
                    // This casts the same token to both NameToken and ExternalRefToken, so a type
                    // 15 token must be both.
                    this.buffer.putInt(((ExternalRefToken)token).externalIndex);
                    break;
                }
                case 107: {
                    // When the named sheet has a table, its whole cell range is written as a 3D
                    // area. In that case no type 107 record is written at all, so it reads back as
                    // an area. Otherwise the record is just the type and index.
                    short idx = ((NameToken)token).index;
                    SpreadsheetView view = dataBook.getView();
                    String sheetName = view.getSheetName(idx);
                    TableStyleManager styleMgr = (TableStyleManager)view.getComponent(10);
                    if (styleMgr != null) {
                        AutoFilter cell = styleMgr.getTable(sheetName);
                        if (cell != null) {
                            String filterSheet = view.getCurrentSheet();
                            SheetModel2 targetModel = cell.getSheetModel();
                            CellRange targetRange = cell.getCellRange();
                            int refIdx = view.registerRef(view.getSheetId(), filterSheet, targetModel.getMode(), targetModel.getMode());
                            Area3DToken area = new Area3DToken(targetRange.getStartRow(), targetRange.getStartCol(), targetRange.getEndRow(), targetRange.getEndCol(), false, false, false, false);
                            area.setIndex(refIdx);
                            byte[] refBytes = CellRef.fromToken(area, null).toBytes();
                            this.buffer.put(refBytes);
                            break;
                        }
                    }
                    this.buffer.putShort(type);
                    this.buffer.putShort(idx);
                    break;
                }
                case 16: {
                    this.buffer.putShort(type);
                    ArrayToken arr = (ArrayToken)token;
                    int cols = arr.columnCount;
                    // The array is stored column-major. The column count minus one goes into a
                    // short and the row count minus one into a single byte. More than 256 rows
                    // therefore do not fit that byte.
                    int rows = arr.rowCount & 0xFFFF;
                    this.buffer.putShort((short)(cols - 1));
                    this.buffer.put((byte)(rows - 1));
                    for (int c = 0; c < cols; ++c) {
                        for (int r = 0; r < rows; ++r) {
                            Object elementValue = arr.get(c, r);
                            if (elementValue instanceof Number) {
                                double number = ((Number)elementValue).doubleValue();
                                // A number that is exactly integral is stored as a type 0 long,
                                // and anything else as a type 1 double. For example 3.0 becomes
                                // long 3 and 2.5 stays a double. On reading, Long and Double come
                                // back as the stored types.
                                long longVal = (long)number;
                                if (longVal == number) {
                                    this.buffer.putShort((short)0);
                                    this.buffer.putLong(longVal);
                                    continue;
                                }
                                this.buffer.putShort((short)1);
                                this.buffer.putDouble(number);
                                continue;
                            }
                            if (elementValue instanceof String) {
                                this.buffer.putShort((short)109);
                                byte[] strBytes = StringEncoder.encode(dataBook, (String)elementValue);
                                this.buffer.putShort((short)strBytes.length);
                                this.buffer.put(strBytes);
                                continue;
                            }
                            if (elementValue == Boolean.TRUE) {
                                this.buffer.putShort((short)6);
                                continue;
                            }
                            if (elementValue == Boolean.FALSE) {
                                this.buffer.putShort((short)5);
                                continue;
                            }
                            // An element that is none of the handled types writes nothing. The
                            // element count written above no longer matches what follows in that
                            // case.
                            if (!(elementValue instanceof ErrorValue)) continue;
                            int errCode = ((ErrorValue)elementValue).getCode();
                            this.buffer.putShort((short)errCode);
                        }
                    }
                    break;
                }
                case 256: {
                    break;
                }
                default: {
                    this.buffer.putShort(type);
                    // Only function types 300 to 1023 carry the extra argument-count byte, which
                    // mirrors the reader's default branch.
                    if (type < 300 || type > 1023) break;
                    byte count = ((ParenToken)token).argCount;
                    this.buffer.put(count);
                }
            }
        }
        byte[] bytes = new byte[this.buffer.position()];
        this.buffer.position(0);
        this.buffer.get(bytes);
        CellDrawing.markFlag(bytes, cellInfo);
        cellInfo.setBytes(bytes);
    }

    /**
     * A table reference is rewritten as a plain reference. A single-cell reference becomes
     * AreaToken or ArcObject. A range becomes RectObject or Area3DToken. The plain forms are used
     * when the target model is a single cell, and only the other forms carry refIdx. If there is
     * no style manager or target model, the token is returned unchanged.
     */
    private FormulaToken resolveCrossSheetToken(Document2 dataBook, CellValue owner, NamedFuncToken nf) {
        SheetModel2 targetModel = owner.sheetModel;
        SpreadsheetView view = dataBook.getView();
        TableStyleManager styleMgr = (TableStyleManager)view.getComponent(10);
        if (styleMgr == null) {
            return nf;
        }
        String filterSheet = view.getSheetName(nf.index);
        AutoFilter cell = filterSheet != null ? styleMgr.getTable(filterSheet) : null;
        if (cell != null) {
            targetModel = cell.getSheetModel();
        }
        if (targetModel == null) {
            return nf;
        }
        String currentSheet = view.getCurrentSheet();
        int refIdx = view.registerRef(view.getSheetId(), currentSheet, targetModel.getMode(), targetModel.getMode());
        boolean single = targetModel.isSingleCell();
        // A single cell is recognised by equal start and end coordinates.
        if (nf.firstRow == nf.lastRow && nf.firstCol == nf.lastCol) {
            if (single) {
                AreaToken area = new AreaToken(nf.firstRow, nf.firstCol, true, false);
                return area;
            }
            ArcObject arc = new ArcObject(nf.firstRow, nf.firstCol, true, false);
            arc.setIndex(refIdx);
            return arc;
        }
        if (single) {
            RectObject rect = new RectObject(nf.firstRow, nf.firstCol, nf.lastRow, nf.lastCol, false, false, false, false);
            return rect;
        }
        Area3DToken area3d = new Area3DToken(nf.firstRow, nf.firstCol, nf.lastRow, nf.lastCol, false, false, false, false);
        area3d.setIndex(refIdx);
        return area3d;
    }

    public static void setBufferMode(Document2 dataBook, SpreadsheetView view) {
        CellDrawing engine = CalcFactory.create(view, view.getAppContext());
        // Stores under 8192 bytes use mode 0 and larger ones use mode 1. The mode is passed to
        // every size and reference read below, so it must be set to match the stored record.
        engine.bufferMode = dataBook.getStore().getSize() < 8192L ? 0 : 1;
    }

    public static void readTokensOfDoor(Document2 dataBook, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.create(dataBook.getView(), dataBook.getWorkbook());
        engine.parseTokens(dataBook, cellInfo);
    }

    /**
     * Rebuilds the token list by replaying the records in postfix order on stack. Each operator
     * takes its operands from the top of the stack and pushes one node. At the end exactly one
     * root node should remain, and it is flattened into cellInfo's items. A record with too few
     * operands makes cachedCount go negative and the stack lookups fail.
     */
    private void parseTokens(Document2 dataBook, SheetStorage cellInfo) {
        boolean volatileFlag = false;
        int i = 3;
        byte[] data = cellInfo.getBytes();
        int length = data.length;
        this.stack.clear();
        this.cachedCount = 0;
        this.leftCol = 0;
        while (i < length) {
            short type = ByteReader.readShort(data, i);
            switch (type) {
                case 0: {
                    long longVal = ByteReader.readLong(data, i + 2);
                    this.pushToken(new LongToken(longVal));
                    break;
                }
                case 1: {
                    double dVal = ByteReader.readDouble(data, i + 2);
                    this.pushToken(new DoubleToken(dVal));
                    break;
                }
                case 2: {
                    long longVal = ByteReader.readLong(data, i + 2);
                    this.pushToken(new IntegerToken(longVal));
                    break;
                }
                case 3: 
                case 4: 
                case 15: 
                case 17: 
                case 18: 
                case 107: {
                    CellRef token = this.helper.readBytes(data, i, null, this.bufferMode);
                    // Absolute rows read as negative 16-bit values are wrapped into the 1048576-row range.
                    if (this.bufferMode == 0 && cellInfo.getSize() == 6) {
                        // Relative rows are left alone. Only the absolute ones went through the
                        // signed 16-bit read.
                        if (!token.firstRowRelative) {
                            short row = (short)token.firstRow;
                            if (row < 0) {
                                // For example, a stored row of -1 becomes 1048575, the last row.
                                token.firstRow = row + 1048575 + 1;
                            }
                        }
                        if (!token.lastRowRelative) {
                            short row = (short)token.lastRow;
                            if (row < 0) {
                                token.lastRow = row + 1048575 + 1;
                            }
                        }
                    }
                    this.pushToken(token.toToken());
                    break;
                }
                case 5: {
                    this.pushToken(FormulaToken.FALSE_TOKEN);
                    break;
                }
                case 6: {
                    this.pushToken(FormulaToken.TRUE_TOKEN);
                    break;
                }
                case 16: {
                    // The array branch moves i itself past the header and every element, so it
                    // continues instead of reaching the shared size step at the end of the loop.
                    i += 2;
                    int columns = ByteReader.readUnsignedShort(data, i) + 1;
                    i += 2;
                    int rows = ByteReader.readUnsignedByte(data, i) + 1;
                    i += 1;
                    ArrayToken arr = new ArrayToken(columns, rows);
                    for (int c = 0; c < columns; ++c) {
                        for (int r = 0; r < rows; ++r) {
                            short elementType = ByteReader.readShort(data, i);
                            Object elementValue = null;
                            switch (elementType) {
                                case 0: {
                                    long longVal = ByteReader.readLong(data, i + 2);
                                    elementValue = new Long(longVal);
                                    break;
                                }
                                case 1: {
                                    double dVal = ByteReader.readDouble(data, i + 2);
                                    elementValue = new Double(dVal);
                                    break;
                                }
                                case 5: {
                                    elementValue = Boolean.FALSE;
                                    break;
                                }
                                case 6: {
                                    elementValue = Boolean.TRUE;
                                    break;
                                }
                                case 109: {
                                    elementValue = ByteReader.readString(dataBook, data, i + 2);
                                    break;
                                }
                                default: {
                                    // Other element codes become errors only when isStyleIndex
                                    // accepts them. Any remaining code leaves a null element.
                                    if (CellStyleHelper.isStyleIndex(elementType)) {
                                        elementValue = ErrorValue.fromCode(elementType);
                                    }
                                    break;
                                }
                            }
                            arr.set(c, r, elementValue);
                            i += ByteReader.readSize(data, i, this.bufferMode);
                        }
                    }
                    this.pushToken(arr);
                    continue;
                }
                case 109: {
                    String value = ByteReader.readString(dataBook, data, i + 2);
                    this.pushToken(new StringToken(type, value));
                    break;
                }
                case 110: {
                    int size = ByteReader.readSize(data, i, this.bufferMode);
                    String str = ByteReader.readString(dataBook, data, i + 2);
                    // An empty name is looked up in sheet 0 using a short read from just before
                    // the record. When nothing is found it falls back to an empty string.
                    if (str.equals("")) {
                        str = (String)dataBook.getView().getSheetOf(0).getValueAt(17, CellDrawing.readShortAt(data, i - 2));
                        if (str == null) {
                            str = "";
                        }
                    }
                    byte argc = (byte)ByteReader.readUnsignedByte(data, i + size - 1);
                    LinkedNode ef = this.newNode(new TextToken(str, argc));
                    LinkedNode prev = null;
                    // The last argc stack entries become the children, kept in their original
                    // left-to-right order.
                    this.cachedCount -= argc;
                    for (int j = 0; j < argc; ++j) {
                        LinkedNode child = (LinkedNode)this.stack.get(this.cachedCount + j);
                        if (j == 0) {
                            ef.firstChild = child;
                        } else {
                            prev.nextSibling = child;
                        }
                        prev = child;
                    }
                    this.pushNode(ef);
                    i += size;
                    continue;
                }
                case 118: {
                    this.pushToken(FormulaToken.TOKEN_118);
                    break;
                }
                case 215: {
                    LinkedNode ef = this.newNode(FormulaToken.TOKEN_215);
                    ef.firstChild = (LinkedNode)this.stack.get(--this.cachedCount);
                    this.pushNode(ef);
                    break;
                }
                default: {
                    if (type >= 300 && type <= 1023) {
                        byte argc = (byte)ByteReader.readUnsignedByte(data, i + 2);
                        LinkedNode ef = this.newNode(new ParenToken(type, argc));
                        LinkedNode prev = null;
                        this.cachedCount -= argc;
                        for (int j = 0; j < argc; ++j) {
                            LinkedNode child = (LinkedNode)this.stack.get(this.cachedCount + j);
                            if (j == 0) {
                                ef.firstChild = child;
                            } else {
                                prev.nextSibling = child;
                            }
                            prev = child;
                        }
                        this.pushNode(ef);
                        switch (type) {
                            case 469: {
                                // Types 469 and 606 set validity flags on the cell. They do not
                                // count toward the volatile check.
                                cellInfo.setValid(true, 0x8000);
                                break;
                            }
                            case 606: {
                                cellInfo.setValid(true, 2);
                                break;
                            }
                            default: {
                                // Once any function is found volatile, the flag stays set. The
                                // cell is then marked through setEncrypted after parsing.
                                volatileFlag = volatileFlag ? true : FunctionRegistry.isVolatile(type);
                                break;
                            }
                        }
                        break;
                    }
                    // Types 7 to 13 map one-to-one onto ERRORS[0] through ERRORS[6].
                    if (type >= 7 && type <= 13) {
                        this.pushToken(FormulaToken.ERRORS[type - 7]);
                        break;
                    }
                    FormulaToken ft;
                    if (type >= 205 && type <= 210) {
                        ft = FormulaToken.TOKENS_205_TO_210[type - 205];
                    } else {
                        switch (type) {
                            case 5:
                                ft = FormulaToken.FALSE_TOKEN;
                                break;
                            case 6:
                                ft = FormulaToken.TRUE_TOKEN;
                                break;
                            case 118:
                                ft = FormulaToken.TOKEN_118;
                                break;
                            case 200:
                                ft = FormulaToken.TOKEN_200;
                                break;
                            case 201:
                                ft = FormulaToken.TOKEN_201;
                                break;
                            case 202:
                                ft = FormulaToken.TOKEN_202;
                                break;
                            case 203:
                                ft = FormulaToken.TOKEN_203;
                                break;
                            case 204:
                                ft = FormulaToken.TOKEN_204;
                                break;
                            case 211:
                                ft = FormulaToken.TOKEN_211;
                                break;
                            case 212:
                                ft = FormulaToken.TOKEN_212;
                                break;
                            case 213:
                                ft = FormulaToken.TOKEN_213;
                                break;
                            case 214:
                                ft = FormulaToken.TOKEN_214;
                                break;
                            case 215:
                                ft = FormulaToken.TOKEN_215;
                                break;
                            case 216:
                                ft = FormulaToken.TOKEN_216;
                                break;
                            case 217:
                                ft = FormulaToken.TOKEN_217;
                                break;
                            case 255:
                                ft = FormulaToken.TOKEN_255;
                                break;
                            default:
                                ft = new FormulaToken(type, true);
                                break;
                        }
                    }
                    // The arity comes from the token. A binary operator pops its right operand
                    // first, so c1 is the left operand and c2 the right.
                    byte argc = ft.getArity();
                    if (argc == 0) {
                        this.pushToken(ft);
                        break;
                    }
                    LinkedNode ef = this.newNode(ft);
                    if (argc == 1) {
                        ef.firstChild = (LinkedNode)this.stack.get(--this.cachedCount);
                    } else {
                        LinkedNode c2 = (LinkedNode)this.stack.get(--this.cachedCount);
                        LinkedNode c1 = (LinkedNode)this.stack.get(--this.cachedCount);
                        ef.firstChild = c1;
                        c1.nextSibling = c2;
                    }
                    this.pushNode(ef);
                    break;
                }
            }
            i += ByteReader.readSize(data, i, this.bufferMode);
        }
        this.tokens.clear();
        // The remaining top entry is taken as the root. Anything left below it is ignored.
        LinkedNode ef = (LinkedNode)this.stack.get(--this.cachedCount);
        this.appendNodeTokens((short)cellInfo.getSize(), ef, (byte)0);
        int returns = this.tokens.size();
        cellInfo.setItems((FormulaToken[])this.tokens.toArray(new FormulaToken[returns]));
        if (volatileFlag) {
            cellInfo.setEncrypted(true);
        }
        CellDrawing.applyFlag(data[2], cellInfo);
        // The bytes are cleared once the items are rebuilt, so the cell then holds only the token
        // form.
        cellInfo.setBytes(null);
    }
}
