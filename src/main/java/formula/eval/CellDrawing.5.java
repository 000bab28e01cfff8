package formula.eval;

import area.AreaAdjuster;
import area.link.LinkTable;
import area.record.AreaRecord;
import cell.store.CellArray;
import app.layout.CellStyleHelper;
import game.commonkit.RangeKit;
import game.commonkit.SheetUtils;
import emo.doors.BaseObject;
import emo.doors.ConfigStore;
import emo.doors.DataSource;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import formula.parse.token.ArcObject;
import formula.parse.token.Area3DToken;
import formula.parse.token.ExternalRefToken;
import formula.parse.token.FormulaToken;
import formula.parse.token.SharedRefToken;
import app.dropdown.FormulaBar;
import range.CellRange;
import range.RangeRef;
import text.rich.run.TextRun;
import app.props.ErrorValue;
import app.sheet.view.SheetView;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class CellDrawing {
    private int counter;
    private static boolean active;
    private static boolean pending;
    private static ArrayList indexBytesCache;
    private SheetStorage defaultStorage = new CellArray(1);

    public static int decodeIndex(final byte[] array) {
        if (array.length == 5) {
            return (array[3] & 0xFF) | (array[4] & 0xFF) << 8;
        }
        // Encodings from getIndexBytes are either 5 or 7 bytes long; the index bytes start at
        // offset 3 and are little-endian, so a 5-byte array carries only the low 16 bits.
        return (array[3] & 0xFF) | (array[4] & 0xFF) << 8 | (array[5] & 0xFF) << 16 | (array[6] & 0xFF) << 24;
    }
    
    // Encodings for indexes up to 65535 are cached; larger ones take 7 bytes and are built each time.
    public static synchronized byte[] getIndexBytes(final int n) {
        final int size = CellDrawing.indexBytesCache.size();
        byte[] array = null;
        // Pads the cache with nulls up to n, so set(n, …) below is always in range. Indexes above
        // 65535 also grow the cache but never fill it, so those slots stay null.
        if (n >= size) {
            CellDrawing.indexBytesCache.ensureCapacity(n + 1);
            for (int i = size; i <= n; ++i) {
                CellDrawing.indexBytesCache.add(null);
            }
        }
        else {
            array = (byte[]) CellDrawing.indexBytesCache.get(n);
        }
        if (array == null) {
            // Example: n = 70000 takes 7 bytes, with bytes 3..6 holding the value low byte first;
            // n = 300 takes 5 bytes, with byte 3 = 0x2C and byte 4 = 0x01.
            if (n > 65535) {
                array = new byte[7];
                array[3] = (byte)n;
                array[4] = (byte)(n >>> 8);
                array[5] = (byte)(n >>> 16);
                array[6] = (byte)(n >>> 24);
            }
            else {
                array = new byte[5];
                array[3] = (byte)n;
                array[4] = (byte)(n >>> 8);
                // Only 5-byte encodings are stored, so the same array instance is handed to every
                // caller asking for that index; callers must not write into it.
                CellDrawing.indexBytesCache.set(n, array);
            }
        }
        return array;
    }
    
    public static synchronized SheetStorage buildSelection(final SheetStorage sheetStorage, final int n, final int n2, final SheetModel2 sheetModel2, final int n3, final int n4, final boolean b) {
        return shiftRefs(sheetStorage, n, n2, sheetModel2, n3, n4, b, false);
    }
    
    /**
     * Turns a shared-formula reference into a standalone formula for cell (n, n2). The shared
     * formula is shifted by that cell's offset from the shared area's top-left, and the cell's
     * cached value is copied onto the result.
     */
    public static SheetStorage createShiftedSelection(final SheetStorage sheetStorage, final SheetModel2 sheetModel2, final int n, final int n2) {
        final CellArea area = sheetModel2.getSharedArea(sheetStorage.getCount());
        // Argument order matters: the column delta is passed before the row delta, while the
        // target row and column follow in (row, column) order.
        final SheetStorage buildSelection = buildSelection(area.getFormula(), n2 - area.getColumn(), n - area.getRow(), sheetModel2, n, n2, true);
        CellStyleHelper.copyValue(buildSelection, sheetStorage.getPayload());
        return buildSelection;
    }
    
    private static synchronized FormulaToken[] computeFormulaArray(final SheetStorage sheetStorage, final SheetModel2 sheetModel2, final int n, final int n2) {
        final CellArea area = sheetModel2.getSharedArea(sheetStorage.getCount());
        return buildSelection(area.getFormula(), n2 - area.getColumn(), n - area.getRow(), sheetModel2, n, n2, false).getItems();
    }
    
    private static FormulaToken[] getFormulaArray(final SheetStorage sheetStorage, final SheetModel2 sheetModel2) {
        // A size of 1 marks storage that points into a shared area (looked up by getCount())
        // rather than holding its own tokens.
        if (sheetStorage.getSize() == 1) {
            return sheetModel2.getSharedArea(sheetStorage.getCount()).getFormula().getItems();
        }
        return sheetStorage.getItems();
    }
    
    public static void applySelection(final SpreadsheetView spreadsheetView, final SheetModel2 sheetModel2, final CellRange[] array, final SheetView sheetView) {
        final AppContext2 appContext = spreadsheetView.getAppContext();
        Vector addRangeFromEntry = new Vector();
        int row = -1;
        int column = -1;
        int sheetIndex = -1;
        final ConfigStore configStore = appContext.getConfigStore();
        for (int i = 0; i < array.length; ++i) {
            final CellRange cellRange = array[i];
            final short type = cellRange.getType();
            // Only the first 3D or name-with-sheet range fixes the sheet to show. A later 3D
            // reference from inside a defined name overwrites it in the inner loop.
            if (sheetIndex == -1 && (type == 17 || type == 15 || type == 18)) {
                sheetIndex = cellRange.getStartSheet(configStore);
            }
            if (type == 107 || type == 15) {
                // Type 15 names are looked up on the sheet the range names; type 107 names are
                // looked up on the given sheet model.
                final SheetStorage fr = spreadsheetView.findName((type == 15) ? spreadsheetView.getSheet(cellRange.getStartSheet(configStore)) : sheetModel2, cellRange.name);
                if (fr == null) {
                    continue;
                }
                final FormulaToken[] items = fr.getItems();
                for (int j2 = 0; j2 < items.length; ++j2) {
                    final FormulaToken formulaToken = items[j2];
                    final short b = formulaToken.getType();
                    CellRange cellRange2 = null;
                    switch (b) {
                        case 3:
                        case 4:
                        case 17:
                        case 18: {
                            cellRange2 = RangeKit.cloneWithContext(formulaToken, sheetModel2);
                            // Name references are relative to the active cell, so they are shifted
                            // by the active row and column before being selected.
                            shiftRefNormalized(cellRange2, sheetModel2.getActiveRow(), sheetModel2.getActiveColumn(), true);
                            break;
                        }
                    }
                    // cellRange2 is non-null here, because types 17 and 18 always go through the
                    // switch case above.
                    if (b == 17 || b == 18) {
                        sheetIndex = cellRange2.getStartSheet(configStore);
                    }
                    if (cellRange2 != null) {
                        // The cursor goes to the start of the first range collected, whether it
                        // came directly or through a name.
                        if (row == -1) {
                            row = cellRange2.startRow;
                            column = cellRange2.startColumn;
                        }
                        FormulaBar.addRangeFromEntry(addRangeFromEntry, cellRange2);
                    }
                }
            }
            else {
                if (row == -1) {
                    row = cellRange.startRow;
                    column = cellRange.startColumn;
                }
                FormulaBar.addRangeFromEntry(addRangeFromEntry, cellRange);
            }
        }
        // -100 is a sentinel that getStartSheet can return; it is shown as invalid input instead
        // of a sheet switch.
        if (sheetIndex == -100) {
            FormulaBar.showInvalidInput(sheetView);
            return;
        }
        if (sheetIndex != -1) {
            // A hidden target sheet stops the jump. The prompt is closed and reopened so that it
            // shows on top again, and no ranges are applied.
            if (spreadsheetView.getSheet(sheetIndex).isHidden()) {
                if (appContext.prompt.isShowing()) {
                    appContext.prompt.close();
                }
                if (appContext.getMode() != 4) {
                    sheetView.grabFocus();
                }
                appContext.prompt.show(0);
                return;
            }
            sheetView.showSheet(sheetIndex);
        }
        sheetView.setRanges(addRangeFromEntry);
        sheetView.moveCursor(sheetView.getCurrentSheet(), row, column);
        if (appContext.getMode() != 4) {
            sheetView.grabFocus();
        }
        appContext.getRepaintManager().repaint();
    }
    
    /**
     * Two formulas have the same shape when their token types match one by one and each reference
     * in the first, shifted by the cell offset, equals the matching reference in the second.
     * Shared storage uses its area's anchor instead of the passed row and column.
     */
    public static boolean sameShape(final SheetModel2 sheetModel2, final SheetStorage sheetStorage, int i, int n, final SheetStorage sheetStorage2, int n2, int n3) {
        FormulaToken[] items = null;
        FormulaToken[] items2 = null;
        // Two cells pointing to the same shared area always match, without comparing tokens.
        if (sheetStorage.getSize() == 1 && sheetStorage2.getSize() == 1 && sheetStorage.equals(sheetStorage2)) {
            return true;
        }
        if (sheetStorage.getSize() == 1) {
            final CellArea area = sheetModel2.getSharedArea(sheetStorage.getCount());
            items = area.getFormula().getItems();
            i = area.getRow();
            n = area.getColumn();
        }
        else {
            items = sheetStorage.getItems();
        }
        if (sheetStorage2.getSize() == 1) {
            final CellArea area2 = sheetModel2.getSharedArea(sheetStorage2.getCount());
            items2 = area2.getFormula().getItems();
            n2 = area2.getRow();
            n3 = area2.getColumn();
        }
        else {
            items2 = sheetStorage2.getItems();
        }
        final int length = items.length;
        if (items2.length != length) {
            return false;
        }
        // Example: anchors (2,1) and (5,1) give a row delta of 3 and a column delta of 0.
        final int n4 = n2 - i;
        final int n5 = n3 - n;
        // These scratch ranges are reused on every loop pass; load() resets them for each token.
        final CellRange cellRange = new CellRange();
        final CellRange cellRange2 = new CellRange();
        for (int j = 0; j < length; ++j) {
            final FormulaToken formulaToken = items[j];
            final FormulaToken formulaToken2 = items2[j];
            final short b = formulaToken.getType();
            if (b != formulaToken2.getType()) {
                return false;
            }
            switch (b) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    cellRange.load(formulaToken, sheetModel2);
                    cellRange2.load(formulaToken2, sheetModel2);
                    shiftRefNormalized(cellRange, n4, n5, true);
                    if (!cellRange.sameAs(cellRange2)) {
                        return false;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return true;
    }
    
    static byte[] encodeValue(final Document2 document2, final Object o) {
        Object payload = o;
        if (payload instanceof SheetStorage) {
            payload = ((SheetStorage)payload).getPayload();
        }
        // A null payload, an error value, a boolean and an unknown type each map to a fixed
        // constant encoding instead of bytes built from the value.
        if (payload == null) {
            return constantBytes(118);
        }
        if (payload instanceof ErrorValue) {
            return constantBytes(((ErrorValue)payload).getCode());
        }
        if (payload instanceof Boolean) {
            // true maps to 6 and false to 5.
            return constantBytes(((boolean)payload) ? 6 : 5);
        }
        byte[] array;
        if (payload instanceof Long) {
            // A Long passes through encodeDouble. Longs beyond 2^53 lose precision in the
            // conversion to double.
            array = encodeDouble((long)payload);
        }
        else if (payload instanceof Double) {
            array = encodeDouble((double)payload);
        }
        else if (payload instanceof String) {
            array = packWithHeader(document2, (String)payload);
        }
        else if (payload instanceof byte[]) {
            // A byte[] payload is returned as-is, not copied.
            array = (byte[])payload;
        }
        else {
            if (!(payload instanceof TextRun)) {
                return constantBytes(117);
            }
            array = packWithHeader(document2, SheetUtils.getTrimmedText((TextRun)payload));
        }
        return array;
    }
    
    // 10 bytes: a 2-byte kind (0 = integral value, 1 = raw double bits), then the 8-byte value big-endian.
    static byte[] encodeDouble(final double n) {
        // Non-finite values cannot be stored as a number, so they become constant 12.
        if (Double.isInfinite(n) || Double.isNaN(n)) {
            return constantBytes(12);
        }
        long n2;
        int n3;
        // Whole numbers within long range are stored as the exact integer; the cast saturates for
        // larger magnitudes, so those fail this test and keep their double bits. Example: 3.0
        // gives kind 0 and bytes ending 00 03; 0.5 gives kind 1 and its IEEE bits.
        if (n == (long)n) {
            n2 = (long)n;
            n3 = 0;
        }
        else {
            n2 = Double.doubleToLongBits(n);
            n3 = 1;
        }
        final byte[] array = new byte[10];
        array[0] = (byte)(n3 >> 8);
        array[1] = (byte)n3;
        // Writes bytes 2..8 from shifts 56 down to 8; byte 9 takes the lowest 8 bits.
        for (int i = 2, n4 = 56; i < 9; ++i, n4 -= 8) {
            array[i] = (byte)(n2 >> n4);
        }
        array[9] = (byte)n2;
        return array;
    }
    
    /**
     * n != 0 means the caller wants a message on refusal; with n == 0 the check runs silently. The
     * exception is a formula that is a single type 4 reference: it passes silently when n == 0,
     * and with any other n it is refused with a message.
     */
    public static boolean canEdit(final SheetStorage sheetStorage, final int n, final SheetModel2 sheetModel2) {
        final FormulaToken[] items = sheetStorage.getItems();
        final int length = items.length;
        for (int i = 0; i < length; ++i) {
            final FormulaToken token = items[i];
            final short b = token.getType();
            switch (b) {
                case 4: {
                    if (i == 0 && length == 1) {
                        if (n == 0) {
                            return true;
                        }
                        MessageBox.showMessage("w11058");
                        return false;
                    }
                    break;
                }
                case 15:
                case 17:
                case 18: {
                    int n2;
                    if (b == 17) {
                        n2 = ((ArcObject)token).linkIndex;
                    }
                    else if (b == 18) {
                        n2 = ((Area3DToken)token).linkIndex;
                    }
                    else {
                        n2 = ((ExternalRefToken)token).linkIndex;
                    }
                    final int[] state = sheetModel2.getSpreadsheet().getLinkTable().getState(n2);
                    // A reference through a link whose first state entry is nonzero blocks
                    // editing.
                    if (state != null && state[0] != 0) {
                        if (n != 0) {
                            MessageBox.showMessage("w11057");
                        }
                        return false;
                    }
                    break;
                }
                case 16:
                case 211:
                case 214:
                case 255: {
                    if (n != 0) {
                        MessageBox.showMessage("w11052");
                    }
                    return false;
                }
                default: {
                    break;
                }
            }
        }
        return true;
    }
    
    /**
     * Returns a copy of the area only when no reference changed and rebuilding needed no clamping.
     * The copy is added to the adjuster twice. In every other case it returns null.
     */
    public static CellArea adjustArea(final CellArea area, final DataSource source, final AreaAdjuster adjuster) {
        final CellArea copy = (CellArea)((BaseObject)area).clone();
        final FormulaToken[] items = area.getFormula().getItems();
        final Vector ranges = area.getRanges();
        int rangeIndex = 0;
        final int length = items.length;
        int changed = 0;
        final SheetModel2 sheet = area.getSheet();
        final ConfigStore configStore = sheet.getSpreadsheet().getAppContext().getConfigStore();
        final FillRangeInfo scratch = adjuster.getScratchRange();
        for (int i = 0; i < length; ++i) {
            final FormulaToken token = items[i];
            final short type = token.getType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    scratch.load(configStore, token);
                    // Plain references (types 3 and 4) are checked against the area's own sheet;
                    // 3D references (17 and 18) are checked against the sheet they name.
                    if (type <= 4 && !adjuster.affectsSheet(sheet.getIndex()) || type >= 17 && !adjuster.affectsSheet(scratch.getSheetIndex(sheet.getSpreadsheet()))) {
                        break;
                    }
                    // rangeIndex counts only the references that got past the sheet filter, so it
                    // follows the range list only when rebuildRanges skipped none.
                    if (adjuster.adjust((RangeRef)ranges.get(rangeIndex), token, source, sheet)) {
                        adjuster.markChanged(area);
                        changed = 1;
                    }
                    rangeIndex++;
                    break;
                }
                default: {
                    break;
                }
            }
            // Stops at the first changed reference; the later ones are not adjusted.
            if (changed != 0) {
                break;
            }
        }
        if (changed == 0) {
            if (!rebuildRanges(area)) {
                adjuster.addArea(copy);
                adjuster.addArea(copy);
                return copy;
            }
            adjuster.markChanged(copy);
        }
        return null;
    }
    
    // Rebuilds the area's range list; returns true if any range had to be clamped to the sheet bounds.
    public static boolean rebuildRanges(final CellArea area) {
        if (!area.isActive()) {
            return false;
        }
        area.getRanges().clear();
        boolean clamped = false;
        final FormulaToken[] items = area.getFormula().getItems();
        final int length = items.length;
        final ConfigStore configStore = area.getSheet().getSpreadsheet().getAppContext().getConfigStore();
        for (int i = 0; i < length; ++i) {
            final FormulaToken token = items[i];
            final short type = token.getType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18:
                case 23:
                case 24: {
                    final CellRange range = RangeKit.cloneWithContext(token, area.getSheet());
                    int startRow = range.startRow;
                    int endRow = startRow;
                    // Relative parts, and every part of a shared reference, are spread across the
                    // area. The start uses the first row's offset from the base, and the end uses
                    // the last row's offset. Example: with base 2, row 2, endRow 5 and a relative
                    // start row of 7, the result covers rows 7..10.
                    if (!range.startRowAbsolute || token instanceof SharedRefToken) {
                        startRow += ((AreaRecord)area).row - ((AreaRecord)area).baseRow;
                        endRow += ((AreaRecord)area).endRow - ((AreaRecord)area).baseRow;
                    }
                    int startColumn = range.startColumn;
                    int endColumn = startColumn;
                    if (!range.startColumnAbsolute || token instanceof SharedRefToken) {
                        startColumn += ((AreaRecord)area).column - ((AreaRecord)area).baseColumn;
                        endColumn += ((AreaRecord)area).endColumn - ((AreaRecord)area).baseColumn;
                    }
                    // Area-style tokens take both corners and keep the min and max, so the
                    // rectangle stays ordered even when absolute and relative corners cross.
                    if (type == 4 || type == 18 || type == 23 || type == 24) {
                        int lastStartRow = range.endRow;
                        int lastEndRow = lastStartRow;
                        if (!range.endRowAbsolute || token instanceof SharedRefToken) {
                            lastStartRow += ((AreaRecord)area).row - ((AreaRecord)area).baseRow;
                            lastEndRow += ((AreaRecord)area).endRow - ((AreaRecord)area).baseRow;
                        }
                        startRow = Math.min(startRow, lastStartRow);
                        endRow = Math.max(endRow, lastEndRow);
                        int lastStartColumn = range.endColumn;
                        int lastEndColumn = lastStartColumn;
                        if (!range.endColumnAbsolute || token instanceof SharedRefToken) {
                            lastStartColumn += ((AreaRecord)area).column - ((AreaRecord)area).baseColumn;
                            lastEndColumn += ((AreaRecord)area).endColumn - ((AreaRecord)area).baseColumn;
                        }
                        startColumn = Math.min(startColumn, lastStartColumn);
                        endColumn = Math.max(endColumn, lastEndColumn);
                    }
                    if (startRow < 0) {
                        startRow = 0;
                        clamped = true;
                    }
                    if (startColumn < 0) {
                        startColumn = 0;
                        clamped = true;
                    }
                    // Row and column limits are the sheet grid bounds: 1048576 rows and 16384
                    // columns, zero-based.
                    if (endRow > 1048575) {
                        endRow = 1048575;
                        clamped = true;
                    }
                    if (endColumn > 16383) {
                        endColumn = 16383;
                        clamped = true;
                    }
                    int startSheet = range.getStartSheet(configStore);
                    // A -1 sheet means the reference has no sheet of its own, so it takes the
                    // area's sheet. A -1 end sheet means a single sheet.
                    if (startSheet == -1) {
                        startSheet = ((AreaRecord)area).sheet.getIndex();
                    }
                    int endSheet = range.getEndSheet(configStore);
                    if (endSheet == -1) {
                        endSheet = startSheet;
                    }
                    final RangeRef ref = new RangeRef(range.getSheetKey(((AreaRecord)area).sheet), startSheet, endSheet, startRow, endRow, startColumn, endColumn);
                    if (type == 17 || type == 18) {
                        ((AreaRecord)area).sheet.getSpreadsheet().setLinkRange(range.linkIndex, startRow, startColumn, endRow == -1 ? startRow : endRow, endColumn == -1 ? startColumn : endColumn);
                    }
                    ((AreaRecord)area).ranges.add(ref);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return clamped;
    }
    
    public static Vector collectBounds(final SheetStorage sheetStorage, final Hashtable hashtable, final SheetModel2 sheetModel2, final int n, final int n2) {
        // The cache key joins sheet index, row and column with no separator. Different cells can
        // share a key, for example row 1, column 23 and row 12, column 3.
        final String string = new StringBuilder().append(sheetModel2.getIndex()).append(n).append(n2).toString();
        final Object value;
        if ((value = hashtable.get(string)) != null) {
            return (Vector)value;
        }
        if (sheetStorage == null) {
            return null;
        }
        FormulaToken[] formulaArray;
        if (sheetStorage.getSize() == 1) {
            formulaArray = computeFormulaArray(sheetStorage, sheetModel2, n, n2);
        }
        else {
            formulaArray = sheetStorage.getItems();
        }
        final Vector<int[]> vector = new Vector<int[]>();
        final int length = formulaArray.length;
        final ConfigStore configStore = sheetModel2.getSpreadsheet().getAppContext().getConfigStore();
        final FillRangeInfo scratch = getScratch(sheetModel2.getSpreadsheet(), sheetModel2.getSpreadsheet().getAppContext());
        for (int i = 0; i < length; ++i) {
            final FormulaToken formulaToken = formulaArray[i];
            switch (formulaToken.getType()) {
                case 3:
                case 4: {
                    scratch.load(configStore, formulaToken);
                    final int startRow = scratch.getStartRow();
                    final int endRow = scratch.getEndRow();
                    final int startColumn = scratch.getStartColumn();
                    final int endColumn = scratch.getEndColumn();
                    // If the cell lies inside one of its own referenced ranges, the list gathered
                    // so far is cleared and the scan goes on; later references are still added.
                    if (n >= startRow && n <= endRow && n2 >= startColumn && n2 <= endColumn) {
                        vector.removeAllElements();
                        break;
                    }
                    // An end row and end column of both -1 mark a single cell, so the start is
                    // used as the end.
                    final int lastRow = (endRow == -1 && endColumn == -1) ? startRow : endRow;
                    final int lastColumn = (endRow == -1 && endColumn == -1) ? startColumn : endColumn;
                    vector.add(new int[] { startRow, lastRow, startColumn, lastColumn });
                    break;
                }
            }
        }
        hashtable.put(string, vector);
        return vector;
    }
    
    public static Vector collectCells(Vector vector, final FormulaToken[] array, final SheetModel2 sheetModel2, Hashtable hashtable) {
        if (vector == null) {
            vector = new Vector();
        }
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        final int length = array.length;
        final SpreadsheetView spreadsheet = sheetModel2.getSpreadsheet();
        for (int i = 0; i < length; ++i) {
            final FormulaToken formulaToken = array[i];
            final short b = formulaToken.getType();
            switch (b) {
                case 15:
                case 107: {
                    final CellRange cellRange = (CellRange)RangeKit.cloneWithContext(formulaToken, sheetModel2).clone();
                    SheetStorage sheetStorage;
                    if (cellRange.bookName.length() != 0 && b == 15) {
                        sheetStorage = spreadsheet.findName(spreadsheet.getSheetByName(cellRange.bookName), cellRange.name);
                    }
                    else {
                        sheetStorage = spreadsheet.findName(sheetModel2, cellRange.name);
                    }
                    // A missing name or one already on the current path gives null, so
                    // self-referencing names cannot recurse forever. The table is never cleared,
                    // so a name used twice also fails.
                    if (sheetStorage == null || hashtable.get(sheetStorage) != null) {
                        return null;
                    }
                    hashtable.put(sheetStorage, Boolean.TRUE);
                    final Vector collectCells = collectCells(null, sheetStorage.getItems(), sheetModel2, hashtable);
                    if (collectCells == null) {
                        return null;
                    }
                    vector.addAll(collectCells);
                    collectCells.clear();
                    continue;
                }
                case 17:
                case 18: {
                    final CellRange cellRange2 = (CellRange)RangeKit.cloneWithContext(formulaToken, sheetModel2).clone();
                    if (cellRange2 == null) {
                        return null;
                    }
                    vector.add(cellRange2);
                    continue;
                }
                case 255: {
                    continue;
                }
                // Any other token, such as an operator or constant, makes the whole result null,
                // because only pure reference lists are accepted.
                default: {
                    vector.clear();
                    return null;
                }
            }
        }
        return vector;
    }
    
    public static Vector offsetCells(final FormulaToken[] array, final SheetModel2 sheetModel2, final int n, final int n2) {
        if (array == null) {
            return null;
        }
        final Vector<CellRange> vector = new Vector<CellRange>();
        for (final FormulaToken formulaToken : array) {
            switch (formulaToken.getType()) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    final CellRange cellRange = (CellRange)RangeKit.cloneWithContext(formulaToken, sheetModel2).clone();
                    shiftRefNormalized(cellRange, n, n2, true);
                    vector.add(cellRange);
                    continue;
                }
                // Types 211, 214 and 255 are skipped. Every other token type makes the result
                // null.
                case 211:
                case 214:
                case 255: {
                    continue;
                }
                default: {
                    return null;
                }
            }
        }
        return vector;
    }
    
    public static Vector collectShiftedCells(Vector vector, final FormulaToken[] array, final SheetModel2 sheetModel2, final int n, final int n2, Hashtable hashtable) {
        if (array == null) {
            return null;
        }
        if (vector == null) {
            vector = new Vector();
        }
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        for (final FormulaToken formulaToken : array) {
            switch (formulaToken.getType()) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    final CellRange cellRange = (CellRange)RangeKit.cloneWithContext(formulaToken, sheetModel2).clone();
                    shiftRefNormalized(cellRange, n, n2, true);
                    vector.add(cellRange);
                    continue;
                }
                case 15:
                case 107: {
                    final CellRange cellRange2 = (CellRange)RangeKit.cloneWithContext(formulaToken, sheetModel2).clone();
                    final SheetStorage fr = sheetModel2.getSpreadsheet().findName(sheetModel2, cellRange2.name);
                    if (fr == null || hashtable.get(fr) != null) {
                        return null;
                    }
                    hashtable.put(fr, Boolean.TRUE);
                    final Vector collectShiftedCells = collectShiftedCells(null, fr.getItems(), sheetModel2, n, n2, hashtable);
                    // An unresolved or repeated name is skipped here instead of failing the whole
                    // collection, unlike collectCells.
                    if (collectShiftedCells == null || collectShiftedCells.size() <= 0) {
                        continue;
                    }
                    // The nested results are appended in reverse order.
                    for (int j = collectShiftedCells.size() - 1; j >= 0; --j) {
                        vector.add((CellRange)collectShiftedCells.get(j));
                    }
                    collectShiftedCells.clear();
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        return vector;
    }
    
    public static boolean hasLinkedOpenBook(final FormulaToken[] array, final LinkTable linkTable) {
        if (array == null) {
            return false;
        }
        for (final FormulaToken token : array) {
            final short type = token.getType();
            switch (type) {
                case 17:
                case 18: {
                    int linkIndex;
                    if (type == 17) {
                        linkIndex = ((ArcObject)token).linkIndex;
                    }
                    else {
                        linkIndex = ((Area3DToken)token).linkIndex;
                    }
                    final int[] state = linkTable.getState(linkIndex);
                    // Counts as an open linked book only when the link state is positive with
                    // non-negative indexes, and its entry holds a view whose document state is 0.
                    if (state != null && state[0] > 0 && state[1] >= 0 && state[2] >= 0) {
                        final Object[] entry = linkTable.getEntry(linkIndex);
                        if (entry != null && entry[0] != null && entry[0] instanceof SpreadsheetView && ((SpreadsheetView)entry[0]).getDocument().getState() == 0) {
                            return true;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        return false;
    }
}
