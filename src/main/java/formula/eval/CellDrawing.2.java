package formula.eval;

import app.bitset.RangeIterator;
import app.layout.BorderMatcher;
import app.value.CellValue;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import app.sheet.formula.text.token.ArcObject;
import app.sheet.formula.text.token.Area3DToken;
import app.sheet.formula.text.token.ExternalRefToken;
import app.sheet.formula.text.token.FormulaToken;
import app.sheet.formula.text.token.NameToken;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;
import emo.doors.ConfigStore;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.HashMap;
import java.util.Vector;

public final class CellDrawing {
    private int position;
    private int count;
    private static boolean initialized;
    private static boolean enable;
    private int mode;
    private static FormulaToken invalidRefToken;
    private static FormulaToken emptyToken;
    private SheetStorage defaultStorage = new CellValue(1);
    private ReferenceBuffer referenceBuffer = new ReferenceBuffer();
    public HashMap cache = new HashMap<>();
    private static Vector queue = new Vector<>();
    private static HashMap indexCache = new HashMap<>();
    private static HashMap nameCache = new HashMap<>();

    public static Object relocateFormulas(SpreadsheetView srcView, SpreadsheetView dstView, Object value, String fileName,
            String filePath, int srcSheetIndex, int dstSheetIndex, boolean sameFile) {
        Object result = null;
        int counter = 0;
        if (value instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) value;
            // Size 3 storage carries only a computed value; it is returned as is unless the copy
            // stays on the same sheet of the same file, where the tokens are kept.
            if (storage.getSize() == 3 && (!sameFile || srcSheetIndex != dstSheetIndex)) {
                return storage.getValue();
            }
            FormulaToken[] tokens = storage.getItems();
            int length = tokens.length;
            ConfigStore config = dstView.getBook().getConfigStore();
            ReferenceInfo info = createReferenceInfo(dstView, dstView.getBook());
            for (int t = 0; t < length; t++) {
                FormulaToken token = tokens[t];
                short type = token.getType();
                // Types 3 and 4 are plain cell and area references, and 17 and 18 are their
                // cross-sheet forms with an extern index; other tokens pass through unchanged.
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    info.decode(config, token);
                    int firstSheet = -1;
                    int lastSheet = -1;
                    SpreadsheetView linkedView = null;
                    if (type == 17 || type == 18) {
                        Object[] link = srcView.getExternalBook(info.getLinkIndex());
                        // A link that cannot be resolved in srcView leaves the token as it is.
                        if (link == null || link[0] == null) {
                            continue;
                        }
                        linkedView = (SpreadsheetView) link[0];
                        int[] sheetIds = (int[]) link[1];
                        firstSheet = linkedView.getSheetPosition(sheetIds[0]);
                        lastSheet = linkedView.getSheetPosition(sheetIds[1]);
                    }
                    // Within one file only a move to another sheet needs rewriting: local
                    // references become 3D references to the source sheet so they still point at
                    // the same cells. Existing 3D references are left alone.
                    if (sameFile) {
                        if (srcSheetIndex != dstSheetIndex) {
                            int firstRow = info.getFirstRow();
                            int firstCol = info.getFirstColumn();
                            boolean rowAbsolute = info.isFirstRowAbsolute();
                            boolean colAbsolute = info.isFirstColumnAbsolute();
                            if (type == 3) {
                                String sheetName = srcView.getSheet(srcSheetIndex).getName();
                                int index = srcView.getReferenceIndex(filePath, fileName, sheetName, sheetName);
                                // The token's flags are relative-style, so the absolute markers
                                // from the decoded reference are negated.
                                ArcObject ref = new ArcObject(firstRow, firstCol, !rowAbsolute, !colAbsolute);
                                ref.setExternIndex(index);
                                tokens[t] = ref;
                            } else if (type == 4) {
                                int lastRow = info.getLastRow();
                                int lastCol = info.getLastColumn();
                                boolean lastRowAbsolute = info.isLastRowAbsolute();
                                boolean lastColAbsolute = info.isLastColumnAbsolute();
                                String sheetName = srcView.getSheet(srcSheetIndex).getName();
                                int index = srcView.getReferenceIndex(filePath, fileName, sheetName, sheetName);
                                Area3DToken area = new Area3DToken(firstRow, firstCol, lastRow, lastCol, !rowAbsolute,
                                        !colAbsolute, !lastRowAbsolute, !lastColAbsolute);
                                area.setExternIndex(index);
                                tokens[t] = area;
                            }
                        }
                    } else {
                        int firstRow = info.getFirstRow();
                        int firstCol = info.getFirstColumn();
                        boolean rowAbsolute = info.isFirstRowAbsolute();
                        boolean colAbsolute = info.isFirstColumnAbsolute();
                        // Across files, a 3D reference is re-pointed at the same linked book and
                        // sheets through an index in dstView's table, and the token is changed in
                        // place.
                        if (linkedView != null) {
                            String firstName = linkedView.getSheet(firstSheet).getName();
                            String lastName = linkedView.getSheet(lastSheet).getName();
                            int index = dstView.getReferenceIndex(linkedView.getFilePath(), linkedView.getFileName(),
                                    firstName, lastName);
                            if (type == 17) {
                                ((ArcObject) token).setExternIndex(index);
                                registerExternalLink(dstView, type, token);
                            } else if (type == 18) {
                                ((Area3DToken) token).setExternIndex(index);
                                registerExternalLink(dstView, type, token);
                            }
                        } else if (type == 3) {
                            String sheetName = srcView.getSheet(srcSheetIndex).getName();
                            int index = dstView.getReferenceIndex(filePath, fileName, sheetName, sheetName);
                            ArcObject ref = new ArcObject(firstRow, firstCol, !rowAbsolute, !colAbsolute);
                            ref.setExternIndex(index);
                            tokens[t] = ref;
                            // The link registered here is for the original local token; the new 3D
                            // token in tokens[t] is not registered.
                            registerExternalLink(dstView, type, token);
                        } else if (type == 4) {
                            int lastRow = info.getLastRow();
                            int lastCol = info.getLastColumn();
                            boolean lastRowAbsolute = info.isLastRowAbsolute();
                            boolean lastColAbsolute = info.isLastColumnAbsolute();
                            String sheetName = srcView.getSheet(srcSheetIndex).getName();
                            int index = dstView.getReferenceIndex(filePath, fileName, sheetName, sheetName);
                            Area3DToken area = new Area3DToken(firstRow, firstCol, lastRow, lastCol, !rowAbsolute,
                                    !colAbsolute, !lastRowAbsolute, !lastColAbsolute);
                            area.setExternIndex(index);
                            tokens[t] = area;
                            registerExternalLink(dstView, type, token);
                        }
                    }
                }
            }
            // The tokens are rewritten in the storage passed in, so the caller's formula is
            // modified and returned as the same object.
            return value;
        }
        return value;
    }

    public static Object shiftCells(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place) {
        return shiftCellsInternal(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place,
                true, false);
    }

    public static Object shiftCellsForced(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place) {
        enable = true;
        return shiftCells(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place);
    }

    public static Object shiftCellsFlagged(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place,
            boolean flag) {
        initialized = true;
        return shiftCellsInternal(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place,
                flag, false);
    }

    public static Object shiftCellsInternal(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place,
            boolean flag, boolean refresh) {
        int size = storage.getSize();
        // A size 3 storage returns its stored value instead of a shifted copy.
        if (size == 3) {
            return storage.getValue();
        }
        // The storage is cloned, but the token objects appear to be shared with the original and
        // are changed through setter calls below; only the slots given new tokens differ.
        SheetStorage copy = (SheetStorage) ((CellValue) storage).clone();
        FormulaToken[] tokens = copy.getItems();
        // Size 1 storage points into a shared-formula area on the destination sheet; the area's
        // formula is expanded for this cell's offset within the area, and the copy becomes an
        // ordinary formula with no cached value.
        if (size == 1 && dstSheet != null) {
            int newSize = 0;
            CellArea area = dstSheet.getArea(copy.getAreaIndex());
            // Sheets at version 465537 or later are passed to the area expansion as the newer
            // format.
            boolean newVersion = srcSheet.getVersion() >= 465537;
            tokens = shiftAreaFormula(area.getStorage(), col - area.getStartColumn(), row - area.getStartRow(),
                    dstSheet, row, col, newVersion).getItems();
            copy.setSize(newSize);
            copy.setItems(tokens);
            copy.setValue(null);
        }
        int length = tokens.length;
        ConfigStore config = dstView.getBook().getConfigStore();
        ReferenceInfo info = createReferenceInfo(dstView, dstView.getBook());
        for (int t = 0; t < length; t++) {
            FormulaToken token = tokens[t];
            short type = token.getType();
            if (type == 3 || type == 4 || flag && (type == 17 || type == 18)) {
                info.decode(config, token);
                int firstRow;
                int newFirstRow = firstRow = info.getFirstRow();
                int lastRow;
                int newLastRow = lastRow = info.getLastRow();
                int firstCol;
                int newFirstCol = firstCol = info.getFirstColumn();
                int lastCol;
                int newLastCol = lastCol = info.getLastColumn();
                boolean firstRowRelative = !info.isFirstRowAbsolute();
                int firstColRelative = info.isFirstColumnAbsolute() ? 0 : 1;
                // References spanning all columns or all rows are not shifted in that direction
                int partialColumns = lastCol - firstCol != 16383 ? 1 : 0;
                // 1048575 is the last row index, so a reference from row 0 to 1048575 covers whole
                // columns and keeps its rows fixed even when marked relative.
                int partialRows = lastRow - firstRow != 1048575 ? 1 : 0;
                // A relative first row moves by rowOffset unless the reference spans every row;
                // the static enable flag set by shiftCellsForced moves it regardless of absolute
                // markers or span.
                if (firstRowRelative && partialRows != 0 || enable) {
                    newFirstRow = firstRow + rowOffset;
                    // When shiftCellsFlagged set initialized, a row pushed above the sheet is
                    // clamped to 0 instead of turning the token invalid; e.g. row 2 with offset -5
                    // becomes 0.
                    if (initialized && newFirstRow < 0) {
                        newFirstRow = 0;
                    }
                    // Any row outside 0..1048575 replaces the whole token with the shared
                    // invalid-reference token and skips the rest of this token's processing.
                    if (newFirstRow < 0 || newFirstRow > 1048575) {
                        tokens[t] = invalidRefToken;
                        continue;
                    }
                }
                // lastRow of -1 marks a single-cell reference with no second corner, so only the
                // first row is written back.
                if (lastRow != -1) {
                    boolean lastRowRelative;
                    if ((lastRowRelative = !info.isLastRowAbsolute()) && partialRows != 0 || enable) {
                        newLastRow = lastRow + rowOffset;
                        if (newLastRow < 0 || newLastRow > 1048575) {
                            tokens[t] = invalidRefToken;
                            continue;
                        }
                    }
                    // A shift can invert an area, for example absolute last row 3 with relative
                    // first row 2 moved by +4 gives 6..3; the bounds are swapped and the relative
                    // flags swap with them so each corner keeps its own anchoring.
                    if (newFirstRow > newLastRow) {
                        int swap = newFirstRow;
                        newFirstRow = newLastRow;
                        newLastRow = swap;
                        // The relative flags are written before the row values; the swapped rows
                        // are stored just below in both branches.
                        ReferenceInfo.setFirstRowRelative(lastRowRelative, token);
                        ReferenceInfo.setLastRowRelative(firstRowRelative, token);
                    }
                    ReferenceInfo.setFirstRow(newFirstRow, token);
                    ReferenceInfo.setLastRow(newLastRow, token);
                } else {
                    ReferenceInfo.setFirstRow(newFirstRow, token);
                }
                if (firstColRelative != 0 && partialColumns != 0 || enable) {
                    newFirstCol = firstCol + colOffset;
                    // In forced mode the last column moves here as well, so the last-column step
                    // below sees a value already offset once and offsets from the original lastCol
                    // again, giving the same result.
                    if (enable) {
                        newLastCol = lastCol + colOffset;
                    }
                    // Column range is 0..16383; anything outside replaces the token with the
                    // invalid-reference token.
                    if (newFirstCol < 0 || newFirstCol > 16383) {
                        tokens[t] = invalidRefToken;
                        continue;
                    }
                }
                if (lastCol != -1) {
                    boolean lastColRelative;
                    if ((lastColRelative = !info.isLastColumnAbsolute()) && partialColumns != 0 || enable) {
                        newLastCol = lastCol + colOffset;
                        if (newLastCol < 0 || newLastCol > 16383) {
                            tokens[t] = invalidRefToken;
                            continue;
                        }
                    }
                    if (newFirstCol > newLastCol) {
                        int swap = newFirstCol;
                        newFirstCol = newLastCol;
                        newLastCol = swap;
                        ReferenceInfo.setFirstColumnRelative(lastColRelative, token);
                        // firstColRelative is held as an int, so the first corner's absolute state
                        // is recovered by comparing it with 0 when it becomes the last corner.
                        ReferenceInfo.setLastColumnRelative(firstColRelative == 0, token);
                    }
                    ReferenceInfo.setLastColumn(newLastCol, token);
                }
                // The first column is written last and also for single-cell references, which have
                // lastCol -1 and skip the block above.
                ReferenceInfo.setFirstColumn(newFirstCol, token);
                // For cross-book tokens the link index is rebuilt against the source view, so a
                // link that resolves in the destination book points to the same book and sheet
                // names from srcView.
                if (flag && (type == 17 || type == 18)) {
                    int index = -1;
                    Object[] link = dstView.getExternalBook(info.getLinkIndex());
                    if (link != null && link[0] != null) {
                        SpreadsheetView linkedView = (SpreadsheetView) link[0];
                        int[] sheetIds = (int[]) link[1];
                        int firstSheet = linkedView.getSheetPosition(sheetIds[0]);
                        int lastSheet = linkedView.getSheetPosition(sheetIds[1]);
                        // getSheetPosition gives -1 for a sheet id no longer in the linked book;
                        // then index stays -1 and the old extern index is kept.
                        if (linkedView != null && firstSheet != -1 && lastSheet != -1) {
                            String firstName = linkedView.getSheet(firstSheet).getName();
                            String lastName = linkedView.getSheet(lastSheet).getName();
                            index = srcView.getReferenceIndex(linkedView.getFilePath(), linkedView.getFileName(),
                                    firstName, lastName);
                        }
                    } else {
                        // With no open linked book, the link entry is copied from dstView into
                        // srcView and its new index is used.
                        index = srcView.importExternalLink(dstView, info.getLinkIndex());
                    }
                    if (index != -1) {
                        if (type == 17) {
                            ArcObject ref = (ArcObject) token;
                            ref.setExternIndex(index);
                            tokens[t] = ref;
                        } else {
                            Area3DToken area = (Area3DToken) token;
                            area.setExternIndex(index);
                            tokens[t] = area;
                        }
                    }
                }
            }
            // Defined-name tokens hold an index into a view's name table; when the views differ,
            // the name is found by its definition in dstView and its index in srcView is stored.
            // The low 16 bits are read as unsigned so indexes above 32767 stay positive.
            if (type == 107) {
                NameToken nameToken = (NameToken) token;
                int nameIndex = nameToken.nameIndex & 0xffff;
                if (dstView != srcView) {
                    nameToken.nameIndex = (short) srcView.indexOfDefinedName(dstView.getDefinedName(nameIndex));
                }
            } else if (flag && (type == 17 || type == 18)) {
                refreshExternalLink(srcView, type, token, refresh);
            }
        }
        // Both static one-shot flags are cleared after every call, so a forced or clamped shift
        // affects only the call that set it. They are shared by all threads and instances.
        initialized = false;
        enable = false;
        // Size 2 storage is returned without being written back to the sheet even when place is
        // true.
        if (place && copy.getSize() != 2) {
            // The copy is written at the shifted position, for example row 5 with rowOffset 3
            // lands on row 8.
            FormulaWriter.writeFormula(copy, srcSheet, row + rowOffset, col + colOffset);
        }
        return copy;
    }

    public static void updateFormulasIn(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, SheetStorage storage, boolean moving) {
        // Size 1 (area member) and size 3 (value only) storages have no tokens of their own to
        // update here.
        if (storage != null && storage.getSize() != 1 && storage.getSize() != 3) {
            updateReferences(srcView, dstView, oldSheets, newSheets, storage.getItems(), moving);
            return;
        }
    }

    public static void updateAllReferences(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, boolean moving) {
        if (oldSheets != null && oldSheets.length != 0) {
            int i = oldSheets.length;
            // Old and new sheet arrays are walked in parallel from the end, so they must have the
            // same length and matching order.
            while (i-- > 0) {
                SheetModel2 oldSheet = oldSheets[i];
                SheetModel2 newSheet = newSheets[i];
                if (oldSheet != null && newSheet != null) {
                    RangeIterator it = newSheet.cellIterator();
                    while (it.hasNext()) {
                        CellData cd = (CellData) it.next();
                        Object content = cd != null ? cd.getObject() : null;
                        if (content instanceof SheetStorage) {
                            updateFormulasIn(srcView, dstView, oldSheets, newSheets, (SheetStorage) content, moving);
                        }
                    }
                    CellArea[] areas = newSheet.getAreas();
                    if (areas != null) {
                        for (int j = areas.length - 1; j >= 0; j--) {
                            if (areas[j] != null) {
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets, areas[j].getStorage(), moving);
                                // The area is written back after its tokens are updated so the
                                // sheet's copy holds the changed formula.
                                newSheet.setArea(j, areas[j]);
                            }
                        }
                    }
                    // Conditional formats and validations can hold formulas too, so their first
                    // and second formulas are updated the same way; null entries at any level are
                    // skipped.
                    Vector vector = newSheet.getConditionalFormats();
                    if (vector != null) {
                        int r = vector.size();
                        while (r-- > 0) {
                            RectRegion rr = (RectRegion) vector.get(r);
                            if (rr == null) {
                                continue;
                            }
                            CellAttrs attrs = rr.getAttrs();
                            if (attrs == null) {
                                continue;
                            }
                            ConditionalRule[] rs = attrs.getRules();
                            if (rs == null) {
                                continue;
                            }
                            int j2 = rs.length;
                            while (j2-- > 0) {
                                if (rs[j2] == null) {
                                    continue;
                                }
                                if (rs[j2].getFirstFormula() instanceof SheetStorage) {
                                    updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                            (SheetStorage) rs[j2].getFirstFormula(), moving);
                                }
                                if (rs[j2].getSecondFormula() instanceof SheetStorage) {
                                    updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                            (SheetStorage) rs[j2].getSecondFormula(), moving);
                                }
                            }
                        }
                    }
                    Vector vector2 = newSheet.getValidations();
                    if (vector2 != null) {
                        int r2 = vector2.size();
                        while (r2-- > 0) {
                            ValidationRange vr = (ValidationRange) vector2.get(r2);
                            if (vr == null) {
                                continue;
                            }
                            ValidationRule vv = vr.getRule();
                            if (vv == null) {
                                continue;
                            }
                            if (vv.getFirstFormula() instanceof SheetStorage) {
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                        (SheetStorage) vv.getFirstFormula(), moving);
                            }
                            if (vv.getSecondFormula() instanceof SheetStorage) {
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                        (SheetStorage) vv.getSecondFormula(), moving);
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    public static void updateOtherSheets(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, boolean moving) {
        Vector v = srcView.getBook().getConfigStore().getWorkbooks();
        int size;
        if (v != null && (size = v.size()) != 0) {
            // sIndexes is filled but never read in this method.
            int[] sIndexes = new int[oldSheets.length];
            for (int i = 0; i < oldSheets.length; i++) {
                sIndexes[i] = srcView.getSheetIndex(oldSheets[i]);
            }
            Object value = null;
            for (int i = 0; i < size; i++) {
                SpreadsheetView otherView = ((WorkbookDocument) v.get(i)).getActiveSheet();
                // When moving, the destination workbook is skipped because its formulas are
                // updated by the other routines.
                if (otherView != null && (!moving || otherView != dstView)) {
                    Vector sheets = otherView.getSheets();
                    if (sheets != null && sheets.size() > 0) {
                        int r = sheets.size();
                        while (r-- > 0) {
                            SheetModel2 ss = (SheetModel2) sheets.get(r);
                            // Sheets being moved or created are excluded; only sheets elsewhere
                            // that may refer to them are rewritten.
                            if (ss != null && !BorderMatcher.contains(oldSheets, ss)
                                    && !BorderMatcher.contains(newSheets, ss)) {
                                CellArea[] areas = ss.getAreas();
                                if (areas != null) {
                                    for (int j = areas.length - 1; j >= 0; j--) {
                                        if (areas[j] != null) {
                                            updateFormulaTokens(srcView, dstView, otherView, oldSheets, newSheets,
                                                    areas[j].getStorage());
                                        }
                                    }
                                }
                                int last = ss.getRowCount();
                                int counter = 0;
                                for (int row = last - 1; row >= 0; row--) {
                                    for (int col = ss.getColumnCount(row) - 1; col >= 0; col--) {
                                        Object tt = ss.getCellObject(row, col);
                                        if (tt instanceof SheetStorage) {
                                            updateFormulaTokens(srcView, dstView, otherView, oldSheets, newSheets,
                                                    (SheetStorage) tt);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    private static void updateFormulaTokens(SpreadsheetView srcView, SpreadsheetView dstView,
            SpreadsheetView otherView, SheetModel2[] oldSheets, SheetModel2[] newSheets, SheetStorage storage) {
        // Area members (size 1) are skipped because their tokens live in the area's own storage,
        // which is updated separately.
        if (storage != null && storage.getSize() != 1) {
            FormulaToken[] ts = storage.getItems();
            if (ts == null) {
                return;
            }
            int length = ts.length;
            for (int i = 0; i < length; i++) {
                FormulaToken token = ts[i];
                short type = token.getType();
                int r = -1;
                if (type == 17) {
                    r = ((ArcObject) token).externIndex;
                } else if (type == 18) {
                    r = ((Area3DToken) token).externIndex;
                } else if (type == 15) {
                    r = ((ExternalRefToken) token).externIndex;
                } else if (type == 107 && dstView != otherView) {
                    ts[i] = emptyToken;
                    continue;
                }
                if (r != -1) {
                    String[] q = otherView.getReferenceInfo(r);
                    if (q != null) {
                        String bookName = null;
                        String sheetName = null;
                        int sIndex = -1;
                        int eIndex = -1;
                        // An empty book path and name mean a reference inside otherView itself.
                        // sIndex and eIndex are still -1 at this point, so this branch never sets
                        // the names and such references are left unchanged.
                        if (q[0].length() == 0 && q[1].length() == 0) {
                            if (sIndex != eIndex) {
                                if (sIndex != -1 && eIndex != -1) {
                                    bookName = dstView.getFilePath();
                                    sheetName = dstView.getFileName();
                                } else {
                                    bookName = "";
                                    sheetName = "";
                                }
                            } else if (sIndex != -1) {
                                bookName = dstView.getFilePath();
                                sheetName = dstView.getFileName();
                            }
                        } else {
                            sIndex = indexOfSheet(q[2], oldSheets);
                            eIndex = indexOfSheet(q[3], oldSheets);
                            // Only references into the source file that name at least one of the
                            // moved sheets are redirected to the destination file.
                            if (srcView.getFilePath().equals(q[0]) && srcView.getFileName().equals(q[1])
                                    && (sIndex != -1 || eIndex != -1)) {
                                bookName = dstView.getFilePath();
                                sheetName = dstView.getFileName();
                            }
                        }
                        if (bookName != null && sheetName != null) {
                            // The adjusted names give the first and last sheet names for the new
                            // reference; the names come from the sheets found in oldSheets and
                            // newSheets.
                            String[] q2 = resolveAdjustedNames(srcView, oldSheets, newSheets, q, sIndex, eIndex);
                            int index = otherView.getReferenceIndex(bookName, sheetName, q2[0], q2[1]);
                            if (type == 17) {
                                ((ArcObject) token).externIndex = index;
                            } else if (type == 18) {
                                ((Area3DToken) token).externIndex = index;
                            } else if (type == 15) {
                                ((ExternalRefToken) token).externIndex = index;
                            }
                            registerExternalLink(otherView, type, token);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns the position of the first sheet whose name equals name, or -1 for a null name or no
     * match; the comparison is case-sensitive.
     */
    private static int indexOfSheet(String name, SheetModel2[] sheets) {
        if (name == null) {
            return -1;
        }
        for (int j = 0; j < sheets.length; j++) {
            if (name.equals(sheets[j].getName())) {
                return j;
            }
        }
        return -1;
    }
}
