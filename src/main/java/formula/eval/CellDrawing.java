package formula.eval;

import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.RectObject;
import app.sheet.paste.CellBlock;
import app.value.CellValue;
import game.commonkit.CellReferenceParser;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import app.bitset.RangeIterator;
import app.layout.BorderMatcher;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import sheet.formula.text.token.ExternalRefToken;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.CellData;
import app.sheet.calc.CellPos;
import app.sheet.calc.ModelCellPos;
import app.sheet.calc.ModelSpanPos;
import app.sheet.calc.SpanPos;
import app.sheet.calc.StyledSpanPos;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import app.layout.CellStyleHelper;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.spreadsheet.SheetContent;
import app.format2.IntList;
import app.sheet.calc.TaggedSpanPos;
import sheet.formula.text.token.NamedFuncToken;
import app.names.LinkRange;
import app.sheet.selection2.CellSelection;
import app.sheet.selection2.WorksheetImpl;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.SheetCollection;
import emo.spreadsheet.CellEditor2;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import area.AreaAdjuster;
import area.link.LinkTable;
import formula.eval.AreaRecord;
import game.commonkit.SheetUtils;
import emo.doors.BaseObject;
import emo.doors.DataSource;
import emo.system.AppContext2;
import emo.system.MessageBox;
import formula.parse.token.SharedRefToken;
import app.dropdown.FormulaBar;
import app.doc.model.TextRun;
import app.props.ErrorValue;
import app.sheet.view.SheetView;
import app.doc.model.CellRef;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.JumpToken;
import sheet.formula.text.token.DoubleToken;
import sheet.formula.text.token.PackedRefToken;
import sheet.formula.text.token.LongToken;
import sheet.formula.text.token.ParenToken;
import sheet.formula.text.token.StringToken;
import sheet.formula.text.token.UserFunctionToken;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.layout.CalcFactory;
import java.nio.ByteBuffer;
import app.value.DecimalValue;
import app.value.LongValue;
import app.data.func.FunctionTable;
import app.sheet.formula.text.BorderWidths;
import sheet.formula.text.token.BlockRefToken;
import app.sheet.formula.eval.FormulaRefs;

// Adjusts formula tokens and cell areas when cells are moved, copied, resized or shifted between sheets.
// Token types: 3 and 17 are single-cell tokens, 4 and 18 area tokens, 107 name tokens.
public final class CellDrawing {
    private int count;
    /**
     * When true, shiftCellsInternal clamps a first row that would become negative to 0 instead of
     * invalidating the reference. shiftCellsFlagged sets it, and shiftCellsInternal clears it
     * before returning.
     */
    private static boolean initialized = false;
    private static boolean enabled = false;
    /**
     * Error token that adjustOnMove and adjustOnCopy put in place of a reference the operation
     * cuts apart or may not carry to another sheet. PasteHelper.changed is raised whenever it is
     * used.
     */
    private static FormulaToken formulaError;
    public HashMap map = new HashMap<>();
    private static Vector list = new Vector<>();
    private static HashMap sharedMap = new HashMap<>();
    private static HashMap extraMap = new HashMap<>();
    private int position;
    /**
     * When true, shiftCellsInternal offsets every corner of a reference regardless of its relative
     * flags and of whole-row or whole-column spans. shiftCellsForced sets it, and
     * shiftCellsInternal clears it before returning.
     */
    private static boolean enable;
    private int mode;
    /**
     * Token shiftCellsInternal substitutes for a reference whose shifted row leaves 0..1048575 or
     * whose shifted column leaves 0..16383.
     */
    private static FormulaToken invalidRefToken;
    /**
     * Token updateFormulaTokens substitutes for a defined-name token when the formula lives in a
     * workbook other than the destination.
     */
    private static FormulaToken emptyToken;
    private SheetStorage defaultStorage = new CellValue(1);
    private ReferenceBuffer referenceBuffer = new ReferenceBuffer();
    public HashMap cache = new HashMap<>();
    private static Vector queue = new Vector<>();
    private static HashMap indexCache = new HashMap<>();
    private static HashMap nameCache = new HashMap<>();
    /**
     * Current depth of stack during parseTokens. Entries at and above this index are stale and are
     * overwritten by the next push.
     */
    private int cachedCount;
    /**
     * Token left where updateReferences cuts a three-dimensional reference with only one end among
     * the moved sheets, and where adjustRange or offsetReferences push a reference outside the
     * grid.
     */
    private static FormulaToken placeholder;
    /**
     * Regions already handed to removeRefArea, keyed by book key. addDoor consults it when
     * removeReferenceChecked runs with verify set, and clearCaches empties it.
     */
    private static HashMap cellMap = new HashMap<>();
    /**
     * Reused result of shiftRefs when removeFormula is false, and the scratch shared formula of
     * loadFormulas. Every such call overwrites it, so a caller must copy what it needs before the
     * next call on the same engine.
     */
    private SheetStorage defaultFormula = new CellValue(1);
    /**
     * Decodes reference, name and external-name records from the byte form in parseTokens.
     */
    private CellReferenceParser helper = new CellReferenceParser();
    private ByteStream borderCache = new ByteStream();
    /**
     * Number of live entries at the start of recentTokens. internToken appends at this index and
     * halves it when the array fills.
     */
    private int bottomRow;
    /**
     * Index of the next free node in nodePool. parseTokens resets it to 0, so nodes are reused for
     * each formula parsed.
     */
    private int leftCol;
    public HashMap namedCache = new HashMap<>();
    /**
     * Read mode passed to the reader helpers in parseTokens: 0 for a store smaller than 8192,
     * otherwise 1, as chosen by setBufferMode.
     */
    private int bufferMode;
    private static boolean sharedFlag;
    private static boolean globalFlag;
    private static FormulaToken sharedToken;
    private int counter;
    private static boolean active;
    private static boolean pending;
    /**
     * Per-index byte encodings for getIndexBytes. Entries up to 65535 are kept once built, and the
     * list is padded with nulls so any requested index exists.
     */
    private static ArrayList indexBytesCache;
    /**
     * Scratch for the byte form. Writers start at position 3 and then copy bytes 0 through the
     * final position, so the first three bytes form a header whose byte 2 markFlag may set.
     */
    private ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
    // ================================================================
    //  字段
    // ================================================================

    private ArrayList tokens = new ArrayList<>();
    /**
     * Operand stack of parseTokens holding pooled LinkedNode objects. Its size can exceed
     * cachedCount, which is the real depth.
     */
    private ArrayList stack = new ArrayList<>();
    private static Vector collected = new Vector();
    /**
     * Regions already passed to view.updateRange by shiftRefs with shiftAllRefs set, keyed by
     * sheet name. clearCaches empties it.
     */
    private static HashMap cacheMap = new HashMap<>();
    // ================================================================
    //  常量
    // ================================================================

    /** storage 上的标志位，见 {@link #markFlag} / {@link #applyFlag} */
    private static final int MARKER_THRESHOLD = 0x4000;
    /** token 缓存命中时，缓存条数达到此值则先减半 */
    private static final int CACHE_SIZE_LIMIT = 128;
    /** 命中位置低于此值且缓存条数不少于此值时，把命中的 token 再追加到尾部 */
    private static final int LRU_PROMOTION_THRESHOLD = 64;
    /**
     * Pool of LinkedNode objects handed out by allocNode. It grows on demand and is reused from
     * index 0 on each parse.
     */
    private ArrayList nodePool = new ArrayList<>();
    /**
     * Interning cache for internToken. The newest entries sit just below bottomRow, and every
     * token stored here is marked shared.
     */
    private FormulaToken[] recentTokens = new FormulaToken[128];
    private static boolean tableStylesScanned;

    /**
     * Returns a clone of a formula value with its references adjusted for a block moved from
     * rangeSrc on sheetSrc to rangeDst on sheetDst; a value that is not a SheetStorage comes back
     * unchanged. A first pass records every reference lying inside both blocks on the destination
     * sheet. A second pass leaves those and most other references alone, invalidates references
     * the move cuts apart, and trims references that lose one edge. It then remaps name tokens and
     * hands three-dimensional tokens to removeReference.
     */
    public static Object adjustOnMove(SheetModel2 sheetDst, CellRange rangeDst,
                                      SheetModel2 sheetSrc, CellRange rangeSrc,
                                      Object value,
                                      SpreadsheetView docSrc,
                                      SheetModel2 sheetRef) {
        if (value instanceof SheetStorage) {
            SheetStorage formula = (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();
            Vector overlapRanges = new Vector();

            int left1 = rangeSrc.getLeft();
            int top1 = rangeSrc.getTop();
            int right1 = rangeSrc.getRight();
            int bottom1 = rangeSrc.getBottom();

            int left2 = rangeDst.getLeft();
            int top2 = rangeDst.getTop();
            int right2 = rangeDst.getRight();
            int bottom2 = rangeDst.getBottom();

            String sheetBookRef1 = sheetSrc.getSheet().getActiveSheet().getSheetName();
            String sheetBookRef2 = sheetDst.getSheet().getActiveSheet().getSheetName();
            int sheetId1 = sheetSrc.getIndex();
            int sheetId2 = sheetDst.getIndex();
            // dltRow holds the column distance (left1 - left2) and dltCell the row distance (top1
            // - top2). Both are used only by absolute value below; for example, a move from column
            // 8 to column 3 gives dltRow 5.
            int dltRow = left1 - left2;
            int dltCell = top1 - top2;

            SpreadsheetView view = sheetSrc.getSheet();
            SpreadsheetView view2 = sheetDst.getSheet();
            int indexList[] = view.getSheetIds();
            ConfigStore settings = view.getAppContext().getStore();

            // Set of the source view's sheet ids, stored as strings. A reference spanning sheets
            // lowIndex..highIndex counts only if every id in that span is present, so a span 2..4
            // needs the keys "2", "3" and "4".
            Hashtable indexTable = new Hashtable();
            for (int i = 0; i < indexList.length; i++)
                indexTable.put(String.valueOf(indexList[i]), String.valueOf(indexList[i]));

            int rc = 1;
            // Scratch shared by both passes. Each set() call loads one token's sheet, bounds and
            // relative flags into it, replacing the previous token's values, so values are read
            // right after each set.
            FillRangeInfo storage = FormulaRefs.getScratch(docSrc, docSrc.getAppContext());
            int len = items.length;

            // collect the references that lie inside both the source and the destination block
            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short n = token.getType();
                switch (n) {
                    case 3:
                    case 4:
                    case 17:
                    case 18: {
                        storage.set(settings, token);
                        String sheetName = storage.getSheetName(docSrc);
                        // A reference without its own sheet name belongs to the active sheet of
                        // docSrc.
                        if (sheetName == null || sheetName.length() == 0)
                            sheetName = docSrc.getActiveSheet().getSheetName();

                        int firstIndex = storage.getSheetIndex(docSrc);
                        int lastIndex = storage.getEndSheetIndex(docSrc);

                        CellRange cellRect = CellReferenceParser.cloneWithContext(token, sheetRef);

                        // cloneWithContext resolves the token's bounds. An end not above the start
                        // is raised to it, so a single cell at column 4 gives left = right = 4.
                        int left = cellRect.startColumn;
                        int right = Math.max(cellRect.endColumn, left);
                        int top = cellRect.startRow;
                        int bottom = Math.max(cellRect.endRow, top);

                        boolean contains = true;
                        // -1 means no explicit sheet, and the source sheet id stands in for it.
                        // The span is then ordered so lowIndex is the smaller end.
                        int startIndex = firstIndex == -1 ? sheetId1 : firstIndex;
                        int endIndex = lastIndex == -1 ? sheetId1 : lastIndex;
                        int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                        int highIndex = lowIndex < endIndex ? endIndex : lowIndex;
                        for (int i = lowIndex; i <= highIndex; i++) {
                            if (indexTable.get(String.valueOf(i)) == null) {
                                contains = false;
                                break;
                            }
                        }
                        // Only a reference whose sheets all exist in the source view, that names
                        // the destination sheet and that starts at its index can overlap the
                        // destination block.
                        boolean sameSheet = contains && sheetBookRef2.equals(sheetName) && lowIndex == sheetId2;

                        // A reference fitting inside both blocks is remembered, so the second pass
                        // leaves any reference containing it unchanged.
                        if (left >= left2 && right <= right2 && top >= top2 && bottom <= bottom2 && left >= left1 && right <= right1
                                && top >= top1 && bottom <= bottom1 && sameSheet)
                            overlapRanges.add(new int[]{left, top, right, bottom});
                        break;
                    }
                    default:
                        break;
                }
            }

            // Second pass: for each reference on the source sheet, decide whether it stays, is
            // invalidated, or loses the part covered by the source block.
            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    storage.set(settings, token);
                    boolean invalidate = false;
                    int index = storage.getSheetIndex();

                    String sheet = storage.getSheetName(docSrc);
                    if (sheet == null || sheet.length() == 0)
                        sheet = docSrc.getActiveSheet().getSheetName();
                    int firstIndex = storage.getSheetIndex(docSrc);
                    int lastIndex = storage.getEndSheetIndex(docSrc);

                    // getSheetIndex() of -1 marks a plain reference, which lives on sheetRef.
                    if (index == -1) {
                        firstIndex = sheetRef.getIndex();
                        lastIndex = sheetRef.getIndex();
                    }

                    int startIndex = firstIndex == -1 ? sheetId1 : firstIndex;
                    int endIndex = startIndex == -1 ? sheetId1 : lastIndex;
                    int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                    int highIndex = lowIndex < endIndex ? endIndex : lowIndex;

                    boolean contains = true;
                    for (int i = lowIndex; i <= highIndex; i++) {
                        if (indexTable.get(String.valueOf(i)) == null) {
                            contains = false;
                            break;
                        }
                    }
                    // References that do not name the source sheet, or whose sheet span misses the
                    // source id, are left untouched.
                    if (!contains || !sheetBookRef1.equals(sheet) || !sheetBookRef1.equals(sheet)
                            || sheetId1 < lowIndex || sheetId1 > highIndex)
                        continue;

                    int left = storage.getStartCol();
                    int right = Math.max(storage.getEndCol(), left);
                    int top = storage.getStartRow();
                    int bottom = Math.max(storage.getEndRow(), top);

                    // References on the destination sheet are left untouched when they fit the
                    // rows of both blocks (or, failing that, the columns) and straddle one edge of
                    // the destination in the other direction.
                    if (top >= top1 && bottom <= bottom1 && top >= top2 && bottom <= bottom2 && lowIndex == sheetId2 && sheetBookRef2.equals(sheet)
                            ? left2 <= left && right2 >= left && right2 >= left1 && right1 <= right
                            || left2 <= right && right2 >= right && left2 <= right1 && left1 >= left
                            : left >= left1 && right <= right1 && left >= left2 && right <= right2 && lowIndex == sheetId2 && sheetBookRef2.equals(sheet)
                            && (top2 <= top && bottom2 >= top && bottom2 >= top1 && bottom1 <= bottom
                            || top2 <= bottom && bottom2 >= bottom && top2 <= bottom1 && top1 >= top))
                        continue;

                    // A reference that contains one of the rectangles found in the first pass
                    // keeps its value.
                    int length = overlapRanges.size();
                    if (length > 0) {
                        boolean covered = false;
                        for (int i = 0; i < length; i++) {
                            int[] arr = (int[]) overlapRanges.get(i);
                            if (arr[1] >= top && arr[3] <= bottom && arr[0] >= left && arr[2] <= right) {
                                covered = true;
                                break;
                            }
                        }
                        if (covered)
                            continue;
                    }

                    // Reference wholly inside the source block. It stays only when, on the
                    // destination sheet, the destination covers its columns and crosses one of its
                    // row ends, or covers its rows and crosses one of its column ends. Otherwise
                    // it is invalidated.
                    if (top1 <= top && bottom1 >= bottom && left1 <= left && right1 >= right) {
                        if (left2 <= left && right2 >= right &&
                                (top2 >= top && top2 <= bottom
                                        || bottom2 >= top && bottom2 <= bottom)
                                && sheetBookRef2.equals(sheet)
                                && lowIndex == sheetId2
                                || top2 <= top && bottom2 >= bottom &&
                                (left2 >= left && left2 <= right
                                        || right2 >= left && right2 <= right)
                                && sheetBookRef2.equals(sheet)
                                && lowIndex == sheetId2)
                            continue;
                        invalidate = true;
                    } else if (top1 <= top && bottom1 >= bottom &&
                            (left1 >= left && left1 <= right ||
                                    right1 >= left && right1 <= right)) {
                        // This branch handles source rows that cover the reference with one source
                        // column edge inside it. When the destination lies inside the reference on
                        // the same sheet, the reference is invalidated only if the destination
                        // sits at one of its ends and the span from that end to the destination's
                        // far edge is shorter than the move. For example, reference columns 2..10,
                        // destination 2..3 and a 5-column move give 3-2+1 = 2 < 5, so it is
                        // invalidated.
                        if (left2 >= left && right2 <= right && left1 >= left && right1 <= right && top2 <= top && bottom2 >= bottom
                                && sheetBookRef2.equals(sheet) && lowIndex == sheetId2) {
                            if (left2 == left && right2 - left + 1 < Math.abs(dltRow)) {
                                invalidate = true;
                            } else {
                                if (right2 != right || right - left2 + 1 >= Math.abs(dltRow))
                                    continue;
                                invalidate = true;
                            }
                        } else if (right2 >= left && left2 <= right && top2 <= top && bottom2 >= bottom || left1 < left || right1 > right
                                ? (!sheetBookRef2.equals(sheet) || lowIndex != sheetId2) && (left1 > left || right1 < left)
                                && (left1 > right || right1 < right)
                                : left1 != left && right1 != right) {
                            // The ternary keeps the reference unchanged in two cases. When the
                            // destination crosses it, or the source reaches past one of its ends,
                            // a reference not on the destination sheet stays if both its column
                            // ends lie outside the source. Otherwise it stays unless the source
                            // shares one of its column ends.
                            continue;
                        }
                        // The moved columns are cut off: the start moves to right1 + 1, or the end
                        // to left1 - 1. For example, reference columns 5..10 with source columns
                        // 3..6 become 7..10.
                        if (left1 < left) {
                            FillRangeInfo.setStartCol(left + (right1 - left + 1), token);
                        } else if (right1 > right) {
                            FillRangeInfo.setEndCol(right - (right - left1 + 1), token);
                        }
                    } else if (left1 <= left && right1 >= right &&
                            (top1 >= top && top1 <= bottom || bottom1 >= top && bottom1 <= bottom)) {
                        // Row counterpart of the column branch: the source columns cover the
                        // reference and one source row edge falls inside it. A destination inside
                        // the reference is measured against dltCell in the same way as the column
                        // case.
                        if (top2 >= top && bottom2 <= bottom && top1 >= top && bottom1 <= bottom && left2 <= left && right2 >= right
                                && sheetBookRef2.equals(sheet) && lowIndex == sheetId2) {
                            if (top2 == top && bottom2 - top + 1 < Math.abs(dltCell)) {
                                invalidate = true;
                            } else {
                                if (bottom2 != bottom || bottom - top2 + 1 >= Math.abs(dltCell))
                                    continue;
                                invalidate = true;
                            }
                        } else if (bottom2 >= top && top2 <= bottom && left2 <= left && right2 >= right || top1 < top || bottom1 > bottom
                                ? (!sheetBookRef2.equals(sheet) || lowIndex != sheetId2) && (top1 > top || bottom1 < top)
                                && (top1 > bottom || bottom1 < bottom)
                                : top1 != top && bottom1 != bottom) {
                            continue;
                        }
                        // The start moves to bottom1 + 1, or the end to top1 - 1. For example,
                        // reference rows 0..9 with source rows 7..12 become rows 0..6.
                        if (top1 < top) {
                            FillRangeInfo.setStartRow(top + (bottom1 - top + 1), token);
                        } else if (bottom1 > bottom) {
                            FillRangeInfo.setEndRow(bottom - (bottom - top1 + 1), token);
                        }
                    }

                    // An invalidated reference becomes the shared error token, and the paste is
                    // flagged as changed.
                    if (invalidate) {
                        items[k] = formulaError;
                        PasteHelper.changed = true;
                        continue;
                    }
                }
                // Name indexes are read as unsigned 16 bits, passed through the destination view's
                // mapIndex and then the source view's remapIndex.
                if (type == 107) {
                    NameToken nameToken = (NameToken) token;
                    nameToken.nameIndex = (short) view.remapIndex(view2.mapIndex(nameToken.nameIndex & 0xffff));
                } else if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    /**
     * Shifts the references of a formula in place by dltRow rows and dltCell columns. When range
     * is given, plain single cells outside it are skipped. No sheet or anchor is passed, so this
     * relies on the non-shared path of shiftPart.
     */
    public static SheetStorage shiftBy(SheetStorage formula,
                                       int dltRow, int dltCell, CellRange range) {
        return shiftPart(formula, dltRow, dltCell, null, 0, 0, range);
    }

    /**
     * A size-3 storage returns null without changes. For a size-1 storage, the tokens are those of
     * the shared area sheet.getObject(count), written relative to the area's anchor, so the
     * offsets grow by the distance from that anchor to (firstRow, firstCol). For example, an area
     * anchored at row 10, firstRow 12 and dltRow 1 give a row shift of 3. The shared area's own
     * tokens are edited.
     */
    private static SheetStorage shiftPart(SheetStorage formula,
                                          int dltRow, int dltCell, SheetModel2 sheet,
                                          int firstRow, int firstCol, CellRange range) {
        if (formula.getSize() == 3)
            return null;

        FormulaToken[] items;
        if (formula.getSize() == 1) {
            // the tokens belong to a shared cell area; shift relative to its anchor
            CellArea area = sheet.getObject(formula.getCount());
            items = area.getFormat().getItems();
            dltRow += firstRow - area.getRow();
            dltCell += firstCol - area.getColumn();
        } else {
            items = formula.getItems();
        }

        offsetParts(items, dltRow, dltCell, range);
        return formula;
    }

    /**
     * Uses only the first range of each block; see adjustOnCopy.
     */
    public static Object adjustOnCopyPair(CellBlock docClip,
                                          CellBlock docDst, Object value,
                                          SpreadsheetView docSrc, SheetModel2 sheetRef, boolean keepGroup) {

        SheetModel2 sheetSrc = docClip.getCursor();
        CellRange rangeSrc = docClip.ranges[0];
        SheetModel2 sheetDst = docDst.getCursor();
        CellRange rangeDst = docDst.ranges[0];
        return adjustOnCopy(sheetSrc, rangeSrc, sheetDst, rangeDst,
                value, docSrc, sheetRef, keepGroup);
    }

    /**
     * Returns a clone of a formula value adjusted for copying rangeSrc on sheetSrc to rangeDst on
     * sheetDst; values that are not SheetStorage pass through. References fully inside the source
     * move with the block. References cut by its edge may have one edge stretched when the paste
     * stays on the same sheet in the same rows or columns. Plain references moved to another sheet
     * become three-dimensional. With keepGroup set, a reference that would have to move to a sheet
     * of another name is replaced by the error token.
     */
    public static Object adjustOnCopy(SheetModel2 sheetSrc, CellRange rangeSrc,
                                      SheetModel2 sheetDst, CellRange rangeDst,
                                      Object value, SpreadsheetView docSrc,
                                      SheetModel2 sheetRef, boolean keepGroup) {
        if (value instanceof SheetStorage) {
            SheetStorage formula =
                    (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();

            int rc = 0;
            int left = rangeSrc.getLeft();
            int top = rangeSrc.getTop();
            int right = rangeSrc.getRight();
            int bottom = rangeSrc.getBottom();

            // As in adjustOnMove, dltRow is the column distance and dltCell the row distance, here
            // destination minus source. For example, copying from column 2 to column 5 gives
            // dltRow 3.
            int dltRow = rangeDst.getLeft() - left;
            int dltCell = rangeDst.getTop() - top;
            String name2 = sheetDst.getSheet().getActiveSheet().getSheetName();
            SpreadsheetView view2 = sheetDst.getSheet();
            int sheetId2 = sheetDst.getIndex();

            String name1 = sheetSrc.getSheet().getActiveSheet().getSheetName();
            int sheetId1 = sheetSrc.getIndex();
            SpreadsheetView view = sheetSrc.getSheet();
            int indexList[] = view.getSheetIds();
            Arrays.sort(indexList);

            Hashtable indexTable = new Hashtable();
            for (int i = 0; i < indexList.length; i++)
                indexTable.put(String.valueOf(indexList[i]), String.valueOf(indexList[i]));

            int len = items.length;
            ConfigStore settings = view.getAppContext().getStore();
            FillRangeInfo storage = FormulaRefs.getScratch(docSrc, docSrc.getAppContext());
            for (int k = 0; k < len; k++) {
                FormulaToken token = items[k];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    storage.set(settings, token);
                    int index = storage.getSheetIndex();
                    boolean moveStorage = false;
                    String sheet = storage.getSheetName(docSrc);
                    if (sheet == null || sheet.length() == 0)
                        sheet = docSrc.getActiveSheet().getSheetName();

                    int startIndex = storage.getSheetIndex(docSrc);
                    int endIndex = storage.getEndSheetIndex(docSrc);

                    if (index == -1) {
                        startIndex = sheetRef.getIndex();
                        endIndex = sheetRef.getIndex();
                    }

                    if (startIndex == -1)
                        startIndex = sheetId1;
                    if (endIndex == -1)
                        endIndex = sheetId1;

                    int lowIndex = startIndex > endIndex ? endIndex : startIndex;
                    int highIndex = lowIndex < endIndex ? endIndex : lowIndex;

                    // Skips references not on the source sheet. A span of several sheets is
                    // handled only when the source is its last sheet.
                    if (sheetId1 != highIndex && lowIndex != highIndex || !name1.equals(sheet) || !name1.equals(sheet)
                            || sheetId1 < lowIndex || sheetId1 > highIndex)
                        continue;

                    int refLeft = storage.getStartCol();
                    int refRight = storage.getEndCol();
                    int refTop = storage.getStartRow();
                    int refBottom = storage.getEndRow();

                    // An end column of -1 marks a single cell, which moves only when it lies in
                    // the source block.
                    if (refRight == -1) {
                        if (keepGroup && !name2.equals(name1)) {
                            PasteHelper.changed = true;
                            items[k] = formulaError;
                            continue;
                        }
                        if (refLeft >= left && refLeft <= right && refTop >= top && refTop <= bottom) {
                            refLeft += dltRow;
                            refTop += dltCell;
                            FillRangeInfo.setStartCol(refLeft, token);
                            FillRangeInfo.setStartRow(refTop, token);
                            moveStorage = true;
                        }
                    } else {
                        boolean invalidate = false;
                        // Whole reference inside the source block: all four corners move by the
                        // block offset. For example, B2:C3 copied three columns right and one row
                        // down becomes E3:F4.
                        if (refLeft >= left && refRight <= right && refTop >= top && refBottom <= bottom) {
                            if (keepGroup && !name2.equals(name1)) {
                                invalidate = true;
                            } else {
                                refLeft += dltRow;
                                refTop += dltCell;
                                refRight += dltRow;
                                refBottom += dltCell;
                                FillRangeInfo.setStartCol(refLeft, token);
                                FillRangeInfo.setEndCol(refRight, token);
                                FillRangeInfo.setStartRow(refTop, token);
                                FillRangeInfo.setEndRow(refBottom, token);
                                moveStorage = true;
                            }
                        } else if (top <= refTop && bottom >= refBottom) {
                            // The source rows cover the reference. On a same-sheet copy within the
                            // same rows, a source holding the reference's right end drags that end
                            // by dltRow, and one holding its left end drags the start instead.
                            // This happens only while the reference stays ordered; for example,
                            // the end of columns 2..5 with source 4..6 and dltRow 3 becomes 8.
                            if (right >= refRight && left >= refLeft && left <= refRight) {
                                if (dltCell == 0 && sheetId1 == sheetId2 && name1.equals(name2) && refRight + dltRow >= refLeft
                                        && (dltRow >= 0 || Math.abs(dltRow) <= refRight - left + 1) && refRight + dltRow >= refLeft) {
                                    refRight += dltRow;
                                    FillRangeInfo.setEndCol(refRight, token);
                                }
                            } else if (left <= refLeft && right >= refLeft && right < refRight && dltCell == 0 && sheetId1 == sheetId2
                                    && name1.equals(name2) && refLeft + dltRow <= refRight
                                    && (dltRow <= 0 || Math.abs(dltRow) <= right - refLeft + 1) && refLeft + dltRow <= refRight
                                    && (refLeft != 0 || refRight != 1048575)) {
                                refLeft += dltRow;
                                FillRangeInfo.setStartCol(refLeft, token);
                            }
                        } else if (left <= refLeft && right >= refRight) {
                            // Column counterpart: the source columns cover the reference. On a
                            // same-sheet copy within the same columns, the bottom or top end
                            // follows a source that holds it by dltCell, provided the reference
                            // stays ordered.
                            if (bottom >= refBottom && top >= refTop && top <= refBottom) {
                                if (dltRow != 0 || sheetId1 != sheetId2 || !name1.equals(name2) || refBottom + dltCell < refTop
                                        || dltCell < 0 && Math.abs(dltCell) > refBottom - top + 1)
                                    continue;
                                if (refBottom + dltCell >= refTop) {
                                    refBottom += dltCell;
                                    FillRangeInfo.setEndRow(refBottom, token);
                                }
                            } else if (top <= refTop && bottom >= refTop && bottom < refBottom) {
                                if (dltRow != 0 || sheetId1 != sheetId2 || !name1.equals(name2) || refTop + dltCell > refBottom
                                        || dltCell > 0 && Math.abs(dltCell) > bottom - refTop + 1)
                                    continue;
                                if (refTop + dltCell <= refBottom) {
                                    refTop += dltCell;
                                    FillRangeInfo.setStartRow(refTop, token);
                                }
                            }
                        }
                        if (invalidate) {
                            items[k] = formulaError;
                            PasteHelper.changed = true;
                            continue;
                        }
                    }
                    // Plain tokens that moved to a different sheet are rebuilt as
                    // three-dimensional tokens pointing at the destination sheet. Each corner
                    // keeps its relative flag.
                    if (type != 17 && type != 18) {
                        if (moveStorage && (sheetId1 != sheetId2 || !name1.equals(name2))) {
                            boolean isFirstUnbound = !storage.firstColRelative;
                            boolean isTopUnbound = !storage.firstRowRelative;
                            boolean isLastUnbound = !storage.lastColRelative;
                            boolean isBottomUnbound = !storage.lastRowRelative;
                            // The external index is encoded from the destination document's title,
                            // its active id and the destination sheet's getRow() value, passed for
                            // both ends.
                            int styleIndex = docSrc.encodeRange(view2.getDocument().getTitle(),
                                    view2.getActiveId(), view2.getSheetByIndex(sheetId2)
                                            .getRow(), view2.getSheetByIndex(sheetId2).getRow());

                            if (type == 3) {
                                ArcObject cellToken = new ArcObject(refLeft, refTop, !isFirstUnbound, !isTopUnbound);
                                cellToken.setExternIndex(styleIndex);
                                items[k] = cellToken;
                            } else if (type == 4) {
                                Area3DToken areaToken = new Area3DToken(refLeft, refTop, refRight, refBottom, !isFirstUnbound, !isTopUnbound,
                                        !isLastUnbound, !isBottomUnbound);
                                areaToken.setExternIndex(styleIndex);
                                items[k] = areaToken;
                            }
                        }
                    } else {
                        // Three-dimensional tokens keep their type. When moved across sheets, each
                        // end of their sheet span that was the source sheet becomes the
                        // destination sheet, and then the index is re-encoded.
                        Object[] ids = docSrc.getRefTarget(storage.getSheetIndex());
                        if (ids == null || ids[0] == null)
                            continue;
                        SpreadsheetView docRef = (SpreadsheetView) ids[0];
                        int[] ids1 = (int[]) ids[1];
                        int startIndex_ = docRef.indexOfSheetById(ids1[0]);
                        int endIndex_ = docRef.indexOfSheetById(ids1[1]);
                        if (moveStorage && (!name1.equals(name2) || sheetId1 != sheetId2) && startIndex_ != -1 && endIndex_ != -1) {
                            int firstSheet = startIndex_ == sheetId1 ? sheetId2 : startIndex_;
                            int lastSheet = endIndex_ == sheetId1 ? sheetId2 : endIndex_;

                            int styleIndex = docSrc.encodeRange(view2.getDocument().getTitle(),
                                    view2.getActiveId(), view2.getSheetByIndex(firstSheet)
                                            .getRow(), view2.getSheetByIndex(lastSheet).getRow());
                            if (type == 17)
                                ((ArcObject) token).sheetIndex = styleIndex;
                            else
                                ((Area3DToken) token).sheetIndex = styleIndex;
                        }
                    }
                }
                // Name indexes go through the source view's mapIndex and the destination view's
                // remapIndex, the reverse order of adjustOnMove.
                if (type == 107) {
                    NameToken nameToken = (NameToken) token;
                    nameToken.nameIndex = (short) view2.remapIndex(view.mapIndex(nameToken.nameIndex & 0xffff));
                } else if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    /**
     * Returns a clone of a formula value whose matching references have their end column moved by
     * the change of the resized area's right edge; other values pass through. A reference is
     * adjusted when it passes the start and extent tests against areaRef and lies in areaSrc, or
     * whenever areaRef's start and end rows are equal.
     */
    public static Object adjustOnResize(Object value,
                                        SpreadsheetView docSrc, CellRange areaSrc,
                                        CellRange areaDst, CellRange areaRef, boolean iSHSplit) {
        if (value instanceof SheetStorage) {
            SheetStorage formula =
                    (SheetStorage) ((CellValue) value).clone();
            FormulaToken[] items = formula.getItems();

            int size = items.length, delta;
            ConfigStore settings = docSrc.getAppContext().getStore();
            FillRangeInfo storage = FormulaRefs.getScratch(docSrc, docSrc.getAppContext());

            for (int k = 0; k < size; k++) {
                FormulaToken token = items[k];
                short type = token.getType();

                switch (type) {
                    case 3:
                    case 4:
                    case 17:
                    case 18:
                        storage.set(settings, token);
                        if ((storage.getStartRow() <= areaRef.getStartRow() && storage.getEndCol() >= areaRef.getEndRow()
                                && areaSrc.contains(storage.getStartRow(), storage.getStartCol(), storage.getEndCol(), storage.getEndRow()))
                                || areaRef.getStartRow() == areaRef.getEndRow()) {
                            // delta is the shift of the right edge; for example, areaSrc right 10
                            // and areaDst right 7 give -3.
                            delta = areaDst.getRight() - areaSrc.getRight();

                            //判断是否被拆分成两份
                            if (delta < 0 && iSHSplit && storage.getEndCol() >= areaSrc.getEndRow())
                                delta = delta - 1;

                            // After the split correction, shrinking a split area removes one more
                            // column from references reaching its end, so -3 becomes -4. An end
                            // column of 12 then becomes 8.
                            FillRangeInfo.setEndCol(storage.getEndCol() + delta, token);
                        }
                        break;
                    default:
                }
                // Three-dimensional tokens go to removeReference whether or not they were
                // adjusted.
                if (type == 17) {
                    removeReference(docSrc, type, token);
                } else if (type == 18) {
                    removeReference(docSrc, type, token);
                }
            }
            return formula;
        } else {
            return value;
        }
    }

    /**
     * Makes one shifted clone of storageBase per area. The base position is the smallest start row
     * and smallest start column among the areas, and each clone moves by its area's distance from
     * that base. With areas starting at (2,3) and (5,1), the base is (2,1), so the clones shift by
     * (0,2) and (3,0). An empty array gives an empty result.
     */
    public static SheetStorage[] createShiftedCopies(SheetStorage storageBase,
                                                     CellRange[] areas) {
        int length = areas.length;

        // find base row and column
        int baseRow = 1048575;
        int baseCell = 16383;
        for (int i = 0; i < length; i++) {
            CellRange range = areas[i];
            int top = range.getStartRow();
            int left = range.getStartCol();
            if (top < baseRow)
                baseRow = top;
            if (left < baseCell)
                baseCell = left;
        }

        SheetStorage[] storages = new SheetStorage[length];
        for (int i = 0; i < length; i++) {
            CellRange range = areas[i];

            // get positions
            int row = range.getStartRow();
            int cell = range.getStartCol();

            // get row and column difference to base
            int dltRow = row - baseRow;
            int dltCell = cell - baseCell;

            // clone base storage
            SheetStorage result = (SheetStorage) storageBase.clone();
            // shift clone
            shiftBy(result, dltRow, dltCell, null);

            storages[i] = result;
        }
        return storages;
    }

    /**
     * Adds dltRow to rows and dltCell to columns of the reference tokens in place; nothing happens
     * when both are 0. Single-cell tokens shift both parts regardless of relative flags, and a
     * plain one (type 3) is skipped when adjustRange is given and does not intersect it. Area
     * tokens shift only their relative corners: rows are left alone when they span 0..1048575, and
     * columns when they span 0..16383.
     */
    private static void offsetParts(FormulaToken[] items, int dltRow,
                                    int dltCell, CellRange adjustRange) {
        if (dltRow != 0 || dltCell != 0) {
            int increaseValue;
            for (FormulaToken token : items) {
                short n = token.getType();
                switch (n) {
                    case 3:
                    case 17:
                        AreaToken arc = (AreaToken) token;
                        CellRange range = new CellRange(arc.row, arc.col, arc.row, arc.col);
                        if (n != 3 || adjustRange == null || adjustRange.intersects(range)) {
                            if (dltRow != 0) {
                                increaseValue = arc.row + dltRow;
                                arc.row = increaseValue;
                            }
                            if (dltCell != 0) {
                                increaseValue = arc.col + dltCell;
                                // Columns are stored as short, so the sum is narrowed.
                                arc.col = (short) increaseValue;
                            }
                        }
                        break;
                    case 4:
                    case 18:
                        RectObject area = (RectObject) token;
                        // whole-column and whole-row areas are not shifted
                        if (dltRow != 0 && (area.firstRow != 0 || area.lastRow != 1048575)) {
                            if (area.firstRowRelative) {
                                increaseValue = area.firstRow + dltRow;
                                area.firstRow = increaseValue;
                            }
                            if (area.lastRowRelative) {
                                increaseValue = area.lastRow + dltRow;
                                area.lastRow = increaseValue;
                            }
                        }
                        if (dltCell != 0 && (area.firstCol != 0 || area.lastCol != 16383)) {
                            if (area.firstColRelative) {
                                increaseValue = area.firstCol + dltCell;
                                area.firstCol = (short) increaseValue;
                            }
                            if (area.lastColRelative) {
                                increaseValue = area.lastCol + dltCell;
                                area.lastCol = (short) increaseValue;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Repoints the references of a formula when a sheet's cells are carried into dstView, editing
     * the token array in place and returning value. A size-3 storage going to another file or
     * sheet returns its stored value instead. Within the same file, plain references become
     * three-dimensional ones naming the source sheet. Across files, three-dimensional references
     * are re-resolved in dstView, and plain ones point at the source sheet of the file given by
     * filePath and fileName; each is passed to registerExternalLink.
     */
    public static Object relocateFormulas(SpreadsheetView srcView, SpreadsheetView dstView, Object value, String fileName,
            String filePath, int srcSheetIndex, int dstSheetIndex, boolean sameFile) {
        Object result = null;
        int counter = 0;
        if (value instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) value;
            // getValue gives the stored result, so such a formula is replaced by its value.
            if (storage.getSize() == 3 && (!sameFile || srcSheetIndex != dstSheetIndex)) {
                return storage.getValue();
            }
            FormulaToken[] tokens = storage.getItems();
            int length = tokens.length;
            ConfigStore config = dstView.getDocument().getConfigStore();
            FillRangeInfo info = FormulaRefs.getScratch(dstView, dstView.getAppContext());
            for (int t = 0; t < length; t++) {
                FormulaToken token = tokens[t];
                short type = token.getType();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    info.set(config, token);
                    int firstSheet = -1;
                    int lastSheet = -1;
                    SpreadsheetView linkedView = null;
                    if (type == 17 || type == 18) {
                        // A three-dimensional token's target workbook and sheet ids decide its
                        // first and last sheet. An unresolved target leaves the token as it is.
                        Object[] link = srcView.getRefTarget(info.getSheetIndex());
                        if (link == null || link[0] == null) {
                            continue;
                        }
                        linkedView = (SpreadsheetView) link[0];
                        int[] sheetIds = (int[]) link[1];
                        firstSheet = linkedView.indexOfSheetById(sheetIds[0]);
                        lastSheet = linkedView.indexOfSheetById(sheetIds[1]);
                    }
                    if (sameFile) {
                        // Moving within the same sheet keeps every reference. Otherwise each plain
                        // reference gets the source sheet's name for both ends of its span.
                        if (srcSheetIndex != dstSheetIndex) {
                            int firstRow = info.getStartRow();
                            int firstCol = info.getStartCol();
                            boolean rowAbsolute = !info.firstRowRelative;
                            boolean colAbsolute = !info.firstColRelative;
                            if (type == 3) {
                                String sheetName = srcView.getSheetByIndex(srcSheetIndex).getName();
                                int index = srcView.resolveNameOf(filePath, fileName, sheetName, sheetName);
                                ArcObject ref = new ArcObject(firstRow, firstCol, !rowAbsolute, !colAbsolute);
                                ref.setExternIndex(index);
                                tokens[t] = ref;
                            } else if (type == 4) {
                                int lastRow = info.getEndRow();
                                int lastCol = info.getEndCol();
                                boolean lastRowAbsolute = !info.lastRowRelative;
                                boolean lastColAbsolute = !info.lastColRelative;
                                String sheetName = srcView.getSheetByIndex(srcSheetIndex).getName();
                                int index = srcView.resolveNameOf(filePath, fileName, sheetName, sheetName);
                                Area3DToken area = new Area3DToken(firstRow, firstCol, lastRow, lastCol, !rowAbsolute,
                                        !colAbsolute, !lastRowAbsolute, !lastColAbsolute);
                                area.setExternIndex(index);
                                tokens[t] = area;
                            }
                        }
                    } else {
                        int firstRow = info.getStartRow();
                        int firstCol = info.getStartCol();
                        boolean rowAbsolute = !info.firstRowRelative;
                        boolean colAbsolute = !info.firstColRelative;
                        if (linkedView != null) {
                            String firstName = linkedView.getSheetByIndex(firstSheet).getName();
                            String lastName = linkedView.getSheetByIndex(lastSheet).getName();
                            // The index is resolved in dstView from the linked workbook's path and
                            // file name and the names of the span's end sheets.
                            int index = dstView.resolveNameOf(linkedView.getDocument().getFilePath(), linkedView.getDocument().getFileName(),
                                    firstName, lastName);
                            if (type == 17) {
                                ((ArcObject) token).setExternIndex(index);
                                registerExternalLink(dstView, type, token);
                            } else if (type == 18) {
                                ((Area3DToken) token).setExternIndex(index);
                                registerExternalLink(dstView, type, token);
                            }
                        } else if (type == 3) {
                            String sheetName = srcView.getSheetByIndex(srcSheetIndex).getName();
                            int index = dstView.resolveNameOf(filePath, fileName, sheetName, sheetName);
                            ArcObject ref = new ArcObject(firstRow, firstCol, !rowAbsolute, !colAbsolute);
                            ref.setExternIndex(index);
                            tokens[t] = ref;
                            registerExternalLink(dstView, type, token);
                        } else if (type == 4) {
                            int lastRow = info.getEndRow();
                            int lastCol = info.getEndCol();
                            boolean lastRowAbsolute = !info.lastRowRelative;
                            boolean lastColAbsolute = !info.lastColRelative;
                            String sheetName = srcView.getSheetByIndex(srcSheetIndex).getName();
                            int index = dstView.resolveNameOf(filePath, fileName, sheetName, sheetName);
                            Area3DToken area = new Area3DToken(firstRow, firstCol, lastRow, lastCol, !rowAbsolute,
                                    !colAbsolute, !lastRowAbsolute, !lastColAbsolute);
                            area.setExternIndex(index);
                            tokens[t] = area;
                            registerExternalLink(dstView, type, token);
                        }
                    }
                }
            }
            return value;
        }
        return value;
    }

    /**
     * Offsets the formula's references by rowOffset and colOffset, with three-dimensional tokens
     * included and no refresh; see shiftCellsInternal.
     */
    public static Object shiftCells(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place) {
        return shiftCellsInternal(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place,
                true, false);
    }

    /**
     * Same as shiftCells, but sets enable first so every corner of every reference is offset.
     * shiftCellsInternal clears the flag.
     */
    public static Object shiftCellsForced(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place) {
        enable = true;
        return shiftCells(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place);
    }

    /**
     * Sets initialized first, so a first row shifted below 0 is clamped to 0 rather than
     * invalidated. flag chooses whether three-dimensional tokens take part.
     */
    public static Object shiftCellsFlagged(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place,
            boolean flag) {
        initialized = true;
        return shiftCellsInternal(srcView, dstView, storage, srcSheet, dstSheet, row, col, rowOffset, colOffset, place,
                flag, false);
    }

    /**
     * Returns a clone of storage whose references are offset by rowOffset rows and colOffset
     * columns, or the stored value for a size-3 storage. A shared formula with a destination sheet
     * is first expanded to cell (row, col). A reference pushed outside the grid becomes
     * invalidRefToken, and an area whose corners cross is reordered with its relative flags
     * swapped. When flag is set, three-dimensional tokens are re-resolved in srcView. Name tokens
     * are mapped by name from dstView to srcView, and with place set the result is written to
     * srcSheet at the offset cell.
     */
    public static Object shiftCellsInternal(SpreadsheetView srcView, SpreadsheetView dstView, SheetStorage storage,
            SheetModel2 srcSheet, SheetModel2 dstSheet, int row, int col, int rowOffset, int colOffset, boolean place,
            boolean flag, boolean refresh) {
        int size = storage.getSize();
        if (size == 3) {
            return storage.getValue();
        }
        SheetStorage copy = (SheetStorage) ((CellValue) storage).clone();
        FormulaToken[] tokens = copy.getItems();
        if (size == 1 && dstSheet != null) {
            int newSize = 0;
            CellArea area = dstSheet.getArea(copy.getCount());
            boolean newVersion = srcSheet.getVersion() >= 465537;
            // buildSelection offsets the area's tokens by the distance from the area's anchor to
            // this cell.
            tokens = buildSelection(area.getFormat(), col - area.getColumn(), row - area.getRow(),
                    dstSheet, row, col, newVersion).getItems();
            // Size 0 turns the copy into an ordinary formula holding the expanded tokens, and its
            // cached value is cleared.
            copy.setSize(newSize);
            copy.setItems(tokens);
            copy.setValue(null);
        }
        int length = tokens.length;
        ConfigStore config = dstView.getDocument().getConfigStore();
        FillRangeInfo info = FormulaRefs.getScratch(dstView, dstView.getAppContext());
        for (int t = 0; t < length; t++) {
            FormulaToken token = tokens[t];
            short type = token.getType();
            // Plain references always take part; three-dimensional ones only when flag is set.
            if (type == 3 || type == 4 || flag && (type == 17 || type == 18)) {
                info.set(config, token);
                int firstRow;
                int newFirstRow = firstRow = info.getStartRow();
                int lastRow;
                int newLastRow = lastRow = info.getEndRow();
                int firstCol;
                int newFirstCol = firstCol = info.getStartCol();
                int lastCol;
                int newLastCol = lastCol = info.getEndCol();
                boolean firstRowRelative = info.firstRowRelative;
                int firstColRelative = !info.firstColRelative ? 0 : 1;
                // References spanning all columns or all rows are not shifted in that direction
                int partialColumns = lastCol - firstCol != 16383 ? 1 : 0;
                int partialRows = lastRow - firstRow != 1048575 ? 1 : 0;
                // A relative first row moves unless the reference spans every row, and enable
                // forces the move. For example, first row 3 with rowOffset -5 gives -2, which
                // becomes 0 when initialized is set and otherwise invalidates the reference.
                if (firstRowRelative && partialRows != 0 || enable) {
                    newFirstRow = firstRow + rowOffset;
                    if (initialized && newFirstRow < 0) {
                        newFirstRow = 0;
                    }
                    if (newFirstRow < 0 || newFirstRow > 1048575) {
                        tokens[t] = invalidRefToken;
                        continue;
                    }
                }
                // An end row of -1 marks a single cell, whose only row is the start row.
                if (lastRow != -1) {
                    boolean lastRowRelative;
                    if ((lastRowRelative = info.lastRowRelative) && partialRows != 0 || enable) {
                        newLastRow = lastRow + rowOffset;
                        if (newLastRow < 0 || newLastRow > 1048575) {
                            tokens[t] = invalidRefToken;
                            continue;
                        }
                    }
                    // Corners that crossed are swapped along with their relative flags. For
                    // example, rows 2..4 with an absolute first and a relative last row and
                    // rowOffset -3 give 2 and 1, stored as 1..2 with the flags exchanged.
                    if (newFirstRow > newLastRow) {
                        int swap = newFirstRow;
                        newFirstRow = newLastRow;
                        newLastRow = swap;
                        FillRangeInfo.setFirstRowRelative(lastRowRelative, token);
                        FillRangeInfo.setLastRowRelative(firstRowRelative, token);
                    }
                    FillRangeInfo.setStartRow(newFirstRow, token);
                    FillRangeInfo.setEndRow(newLastRow, token);
                } else {
                    FillRangeInfo.setStartRow(newFirstRow, token);
                }
                // Columns follow the same rules as rows within 0..16383. Under enable, the end
                // column is offset here as well, and again below when the reference has one.
                if (firstColRelative != 0 && partialColumns != 0 || enable) {
                    newFirstCol = firstCol + colOffset;
                    if (enable) {
                        newLastCol = lastCol + colOffset;
                    }
                    if (newFirstCol < 0 || newFirstCol > 16383) {
                        tokens[t] = invalidRefToken;
                        continue;
                    }
                }
                if (lastCol != -1) {
                    boolean lastColRelative;
                    if ((lastColRelative = info.lastColRelative) && partialColumns != 0 || enable) {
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
                        FillRangeInfo.setFirstColRelative(lastColRelative, token);
                        // firstColRelative is held as an int, so the first corner's relative state
                        // is recovered by comparing it with 0 when it becomes the last corner.
                        FillRangeInfo.setLastColRelative(firstColRelative != 0, token);
                    }
                    FillRangeInfo.setEndCol(newLastCol, token);
                }
                FillRangeInfo.setStartCol(newFirstCol, token);
                // Three-dimensional tokens are re-resolved for srcView. A known target is resolved
                // through its workbook's path, file name and end sheet names; otherwise the link
                // is imported from dstView. An index of -1 leaves the token unchanged.
                if (flag && (type == 17 || type == 18)) {
                    int index = -1;
                    Object[] link = dstView.getRefTarget(info.getSheetIndex());
                    if (link != null && link[0] != null) {
                        SpreadsheetView linkedView = (SpreadsheetView) link[0];
                        int[] sheetIds = (int[]) link[1];
                        int firstSheet = linkedView.indexOfSheetById(sheetIds[0]);
                        int lastSheet = linkedView.indexOfSheetById(sheetIds[1]);
                        if (linkedView != null && firstSheet != -1 && lastSheet != -1) {
                            String firstName = linkedView.getSheetByIndex(firstSheet).getName();
                            String lastName = linkedView.getSheetByIndex(lastSheet).getName();
                            index = srcView.resolveNameOf(linkedView.getDocument().getFilePath(), linkedView.getDocument().getFileName(),
                                    firstName, lastName);
                        }
                    } else {
                        index = srcView.importExternalLink(dstView, info.getSheetIndex());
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
            // Name tokens are looked up by name: the name at this index in dstView gives the index
            // in srcView.
            if (type == 107) {
                NameToken nameToken = (NameToken) token;
                int nameIndex = nameToken.nameIndex & 0xffff;
                if (dstView != srcView) {
                    nameToken.nameIndex = (short) srcView.indexOfDefinedName(dstView.getDefinedName(nameIndex));
                }
            } else if (flag && (type == 17 || type == 18)) {
                // Three-dimensional tokens are handed to refreshExternalLink with the refresh
                // flag.
                refreshExternalLink(srcView, type, token, refresh);
            }
        }
        // Both static flags are reset, so the next call starts from the defaults.
        initialized = false;
        enable = false;
        // With place set, the copy is written at the offset cell unless its size is 2.
        if (place && copy.getSize() != 2) {
            FormulaWriter.writeFormula(copy, srcSheet, row + rowOffset, col + colOffset);
        }
        return copy;
    }

    /**
     * Fixes the reference and name indexes of one formula after sheets were moved or copied. Null
     * storages, shared formulas (size 1) and size-3 storages are left alone.
     */
    public static void updateFormulasIn(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, SheetStorage storage, boolean moving) {
        if (storage != null && storage.getSize() != 1 && storage.getSize() != 3) {
            updateReferences(srcView, dstView, oldSheets, newSheets, storage.getItems(), moving);
            return;
        }
    }

    /**
     * Walks each pair of old and new sheets from the end and fixes every formula the new sheet
     * holds: cell formulas, shared-area formulas (stored back with setArea), both formulas of each
     * conditional-format rule, and the minimum and maximum of each validation rule. Pairs with a
     * null member are skipped, and moving is passed on as invalidateBrokenRef.
     */
    public static void updateAllReferences(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, boolean moving) {
        if (oldSheets != null && oldSheets.length != 0) {
            int i = oldSheets.length;
            while (i-- > 0) {
                SheetModel2 oldSheet = oldSheets[i];
                SheetModel2 newSheet = newSheets[i];
                if (oldSheet != null && newSheet != null) {
                    RangeIterator it = newSheet.getActiveRange();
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
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets, areas[j].getFormat(), moving);
                                newSheet.setArea(j, areas[j]);
                            }
                        }
                    }
                    Vector vector = newSheet.getPoints();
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
                                if (rs[j2].getFormula1() instanceof SheetStorage) {
                                    updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                            (SheetStorage) rs[j2].getFormula1(), moving);
                                }
                                if (rs[j2].getFormula2() instanceof SheetStorage) {
                                    updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                            (SheetStorage) rs[j2].getFormula2(), moving);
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
                            if (vv.getMinimum() instanceof SheetStorage) {
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                        (SheetStorage) vv.getMinimum(), moving);
                            }
                            if (vv.getMaximum() instanceof SheetStorage) {
                                updateFormulasIn(srcView, dstView, oldSheets, newSheets,
                                        (SheetStorage) vv.getMaximum(), moving);
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * After sheets were moved or copied out of srcView, fixes three-dimensional, external and name
     * references in the other visible workbooks; dstView is excluded when moving. Only sheets that
     * are neither old nor new are visited: shared-area formulas first, then each cell from the
     * last row and column backwards.
     */
    public static void updateOtherSheets(SpreadsheetView srcView, SpreadsheetView dstView, SheetModel2[] oldSheets,
            SheetModel2[] newSheets, boolean moving) {
        Vector v = srcView.getDocument().getConfigStore().getVisibleBinders();
        int size;
        if (v != null && (size = v.size()) != 0) {
            int[] sIndexes = new int[oldSheets.length];
            for (int i = 0; i < oldSheets.length; i++) {
                sIndexes[i] = srcView.indexOfSheet(oldSheets[i]);
            }
            Object value = null;
            for (int i = 0; i < size; i++) {
                SpreadsheetView otherView = ((WorkbookDocument) v.get(i)).getActiveSheet();
                if (otherView != null && (!moving || otherView != dstView)) {
                    Vector sheets = otherView.getSheets();
                    if (sheets != null && sheets.size() > 0) {
                        int r = sheets.size();
                        while (r-- > 0) {
                            SheetModel2 ss = (SheetModel2) sheets.get(r);
                            if (ss != null && !BorderMatcher.contains(oldSheets, ss)
                                    && !BorderMatcher.contains(newSheets, ss)) {
                                CellArea[] areas = ss.getAreas();
                                if (areas != null) {
                                    for (int j = areas.length - 1; j >= 0; j--) {
                                        if (areas[j] != null) {
                                            updateFormulaTokens(srcView, dstView, otherView, oldSheets, newSheets,
                                                    areas[j].getFormat());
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

    /**
     * Redirects the three-dimensional and external-name tokens of one formula held by otherView. A
     * reference into srcView that touches one of the old sheets is re-resolved against dstView's
     * path and file name, with sheet names adjusted by resolveAdjustedNames, and then registered
     * with otherView. Defined-name tokens are replaced by emptyToken when otherView is not
     * dstView. Null and shared formulas are skipped.
     */
    private static void updateFormulaTokens(SpreadsheetView srcView, SpreadsheetView dstView,
            SpreadsheetView otherView, SheetModel2[] oldSheets, SheetModel2[] newSheets, SheetStorage storage) {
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
                    r = ((ArcObject) token).sheetIndex;
                } else if (type == 18) {
                    r = ((Area3DToken) token).sheetIndex;
                } else if (type == 15) {
                    r = ((ExternalRefToken) token).refIndex;
                } else if (type == 107 && dstView != otherView) {
                    ts[i] = emptyToken;
                    continue;
                }
                if (r != -1) {
                    // Going by the comparisons below, getReferenceInfo yields the referenced file
                    // path and file name in q[0] and q[1], and the first and last sheet names in
                    // q[2] and q[3].
                    String[] q = otherView.getReferenceInfo(r);
                    if (q != null) {
                        String bookName = null;
                        String sheetName = null;
                        int sIndex = -1;
                        int eIndex = -1;
                        if (q[0].length() == 0 && q[1].length() == 0) {
                            if (sIndex != eIndex) {
                                if (sIndex != -1 && eIndex != -1) {
                                    bookName = dstView.getDocument().getFilePath();
                                    sheetName = dstView.getDocument().getFileName();
                                } else {
                                    bookName = "";
                                    sheetName = "";
                                }
                            } else if (sIndex != -1) {
                                bookName = dstView.getDocument().getFilePath();
                                sheetName = dstView.getDocument().getFileName();
                            }
                        } else {
                            // Only a reference to srcView's own file whose first or last sheet is
                            // among the moved ones is redirected.
                            sIndex = indexOfSheet(q[2], oldSheets);
                            eIndex = indexOfSheet(q[3], oldSheets);
                            if (srcView.getDocument().getFilePath().equals(q[0]) && srcView.getDocument().getFileName().equals(q[1])
                                    && (sIndex != -1 || eIndex != -1)) {
                                bookName = dstView.getDocument().getFilePath();
                                sheetName = dstView.getDocument().getFileName();
                            }
                        }
                        if (bookName != null && sheetName != null) {
                            String[] q2 = resolveAdjustedNames(srcView, oldSheets, newSheets, q, sIndex, eIndex);
                            int index = otherView.resolveNameOf(bookName, sheetName, q2[0], q2[1]);
                            if (type == 17) {
                                ((ArcObject) token).sheetIndex = index;
                            } else if (type == 18) {
                                ((Area3DToken) token).sheetIndex = index;
                            } else if (type == 15) {
                                ((ExternalRefToken) token).refIndex = index;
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
     * Linear search by sheet name. Returns the position in sheets, or -1 for a null or unknown
     * name.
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

    /**
     * 移动或复制工作表后, 公式中记录的引用索引和名称索引可能有误, 在此进行相应的修正.
     *
     * @param fromSheet 公式所在的电子表格
     * @param toSheet 结果要输出到的电子表格
     * @param fromModels 被移动或复制的工作表
     * @param toModels 与fromModels一一对应的新工作表
     * @param infixTokens 中缀形式的公式
     * @param invalidateBrokenRef 是否将只有一端在fromModels中的三维引用替换为占位符
     */
    public static void updateReferences(SpreadsheetView fromSheet, SpreadsheetView toSheet, SheetModel2[] fromModels, SheetModel2[] toModels, FormulaToken[] infixTokens,
        boolean invalidateBrokenRef) {
        if (infixTokens == null) {
            return;
        }
        int length = infixTokens.length;
        // A quick scan for any token with a reference index or a name; a formula without one needs
        // no change and returns before any lookups.
        boolean containRef = false;
        // 17: 三维单元格引用, 18: 三维区域引用, 15: 外部名称引用, 107: 名称
        for (int i = 0; i < length; i++) {
            FormulaToken t = infixTokens[i];
            short type = t.getType();
            if (type == 17 && ((ArcObject) t).sheetIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 18 && ((Area3DToken) t).sheetIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 15 && ((ExternalRefToken) t).refIndex >= 0) {
                containRef = true;
                break;
            }
            if (type == 107) {
                containRef = true;
                break;
            }
        }
        if (!containRef) {
            return;
        }
        // toBook and toSheetName come from fromSheet, and book and sheet from toSheet. A reference
        // without a workbook defaults to fromSheet's names and moves to toSheet's only when both
        // its ends were moved.
        String toBook = fromSheet.getAltName();
        String toSheetName = fromSheet.getDocument().getTitle();
        String book = toSheet.getAltName();
        String sheet = toSheet.getDocument().getTitle();
        for (int i = 0; i < length; i++) {
            FormulaToken t = infixTokens[i];
            short type = t.getType();
            int nameIndex = -1;
            int refIndex = -1;
            if (type == 17) {
                refIndex = ((ArcObject) t).sheetIndex;
            } else if (type == 18) {
                refIndex = ((Area3DToken) t).sheetIndex;
            }
            else if (type == 15) {
                nameIndex = (((ExternalRefToken) t).nameIndex) & 0xffff;
                refIndex = ((ExternalRefToken) t).refIndex;
            }
            else if (type == 107) {
                // 定义名称。先设定新的索引
                NameToken nft = (NameToken) t;
                // The name is carried by its text, so its index in toSheet is found by the same
                // string after any copy below.
                String name = fromSheet.getNameAt(nft.nameIndex);
                // 目标电子表格中没有同名的定义名称时, 从源电子表格复制一个
                if (fromSheet != toSheet && toSheet.getNamedObject(-1, name) == null) {
                    DefinedName dname = (DefinedName) fromSheet.getNamedObject(-1, name);
                    if (dname != null && dname.getStorage() != null) {
                        // 克隆一个定义名称
                        DefinedName saveName = (DefinedName) dname.clone();
                        
                        FormulaToken[] saveToken = saveName.getStorage().getItems();
                        boolean find = false;
                        for(int j=0; j<saveToken.length; j++){
                            FormulaToken st = saveToken[j];
                            if(st.equals(t)){
                                find = true;
                                break;
                            }
                        }
                        // 否则递归循环, 无须处理了
                        if(!find){
                            // 递归处理此定义名称的公式
                            updateReferences(fromSheet, toSheet, fromModels, toModels, saveName.getStorage().getItems(), invalidateBrokenRef);
                        }

                        // The cloned name, with its formula already rewritten, is added to
                        // toSheet's names so that indexOfName below can find it.
                        PrintNames print = PrintNames.getOrCreate(toSheet, true);
                        print.addName(saveName);
                    }
                }
                // 设置新的索引
                nameIndex = toSheet.indexOfName(name);
                // 共享的记号先复制一份再修改
                if (nft.shared) {
                    nft = (NameToken)nft.clone();
                    nft.shared = false;
                    infixTokens[i] = nft;
                }
                nft.nameIndex = (short) nameIndex;
            }
            if (refIndex != -1) {
                // getExternalRef gives the book, file, first sheet and last sheet names in
                // ss[0..3]. Empty book and file mean a reference inside the same workbook.
                String[] ss = fromSheet.getExternalRef(refIndex);
                boolean destroyed = false;
                if (ss != null) {
                    if ((ss[0] == null && ss[1] == null) || (ss[0].length() == 0 && ss[1].length() == 0)) {
                        String newBook = toBook;
                        String newSheet = toSheetName;
                        // 判断此三维引用两端的表格是否在被移动或复制的表格中
                        int indexA = indexOfSheet(ss[2], fromModels);
                        int indexB = indexOfSheet(ss[3], fromModels);
                        // Both ends moved: the reference follows them to toSheet's workbook names.
                        // Both sheet names empty: the reference keeps no workbook at all.
                        if (indexA != -1 && indexB != -1) {
                            newBook = book;
                            newSheet = sheet;
                        } else if (ss[2].length() == 0 && ss[3].length() == 0) {
                            newBook = "";
                            newSheet = "";
                        }
                        // With invalidateBrokenRef set, a span with exactly one end among the
                        // moved sheets is replaced by the placeholder, and its index is left
                        // alone.
                        if (invalidateBrokenRef && indexA != indexB && (indexA == -1 || indexB == -1)) {
                            infixTokens[i] = placeholder;
                            destroyed = true;
                        } else {
                            String[] names = resolveAdjustedNames(fromSheet, fromModels, toModels, ss, indexA, indexB);
                            refIndex = toSheet.resolveNameOf(newBook, newSheet, names[0], names[1]);
                        }
                    } else if (ss[0].equals(book) && ss[1].equals(sheet)) {
                        // 对目标电子表格自身的引用
                        refIndex = toSheet.resolveNameOf("", "", ss[2], ss[3]);
                    } else {
                        // A reference to a third workbook is copied into toSheet's external
                        // reference table.
                        refIndex = toSheet.copyExternalRef(fromSheet, refIndex);
                    }
                    if (!destroyed) {
                        if (type == 17) {
                            ((ArcObject) t).sheetIndex = refIndex;
                        }
                        else if (type == 18) {
                            Area3DToken atk = (Area3DToken) t;
                            atk.sheetIndex = refIndex;
                        }
                        else if (type == 15) {
                            ExternalRefToken srt = (ExternalRefToken) t;
                            srt.refIndex = refIndex;
                        }
                        // 更新名称索引
                        if (nameIndex != -1) {
                            // External name tokens also carry a name index, which is remapped by
                            // name from fromSheet to toSheet.
                            String name = fromSheet.getNameAt(nameIndex);
                            nameIndex = toSheet.indexOfName(name);
                            ExternalRefToken srt = (ExternalRefToken) t;
                            srt.nameIndex = (short) nameIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * 调整三维引用两端表格的名称. 两端都在或都不在被移动的表格中时, 在的一端使用对应新表格的名称;
     * 只有一端在时, 该端改用相邻的不在被移动表格中的表格名称.
     * 
     * @param fromSheet 公式所在的电子表格
     * @param fromModels 被移动或复制的工作表
     * @param toModels 与fromModels一一对应的新工作表
     * @param ss 三维引用的名称
     * @param indexA 第一个名称对应的表格索引
     * @param indexB 第二个名称对应的表格索引
     * @return 调整好的表格名称
     */
    private static String[] resolveAdjustedNames(SpreadsheetView fromSheet, SheetModel2[] fromModels, SheetModel2[] toModels, String[] ss, int indexA, int indexB) {
        String[] p = new String[] { ss[2], ss[3] };
        // Example: a span Sheet1:Sheet3 where only Sheet1 moved has indexA set and indexB -1, so
        // its first name becomes the next sheet after Sheet1 that did not move, such as Sheet2.
        if (indexA != indexB && (indexA == -1 || indexB == -1)) {
            if (indexA != -1) {
                // B不在了
                p[0] = nextFreeName(fromSheet, fromModels, ss[2]);
            }
            else if (indexB != -1) {
                // A不在了
                p[1] = previousFreeName(fromSheet, fromModels, ss[3]);
            }
        }
        else {
            // Ends that moved take the name of the new sheet at the same position in toModels.
            if (indexA != -1) {
                p[0] = toModels[indexA].getName();
            }
            if (indexB != -1) {
                p[1] = toModels[indexB].getName();
            }
        }
        return p;
    }

    /**
     * 复制或移动公式后调整其中的引用; 调整后超出边界的引用以占位符代替.
     *
     * @param ss 要调整的公式
     * @param fromSheet 调整后公式所在的电子表格
     * @param toSheet 公式原来所在的电子表格
     * @param z 三维引用的第一个工作表位于此位置时保留原索引
     * @param munit 公式所在的工作表
     * @param fromX 原位置
     * @param fromY 原位置
     * @param toX 新位置
     * @param toY 新位置
     * @param sort 是否在调整后重新计算公式(数组公式除外)
     * @return 公式
     */
    public static Object adjustRange(SheetStorage ss, SpreadsheetView fromSheet, SpreadsheetView toSheet, int z, SheetModel2 munit, int fromX, int fromY, int toX, int toY,
            boolean sort) {
        // A size-3 storage gives back its payload and a shared one is returned unchanged, so only
        // ordinary formulas are rewritten below.
        if (ss.getSize() == 3) {
            return ss.getPayload();
        }
        else if (ss.getSize() == 1) {
            return ss;
        }
        FormulaToken[] tk = ss.getItems();
        int tklength = tk.length;
        ConfigStore doorInfo = toSheet.getDocument().getConfigStore();
        FillRangeInfo fill = FormulaRefs.getScratch(toSheet, toSheet.getAppContext());

        for (int i = 0; i < tklength; i++) {
            FormulaToken t = tk[i];
            short type = t.getType();
            if (type != 3 && type != 4 && type != 17 && type != 18) {
                if (type == 107) {
                    NameToken nft = (NameToken) t;
                    int nameIndex = (nft.nameIndex) & 0xffff;
                    if (toSheet != fromSheet) {
                        // Names move by text: the name at this index in toSheet gives the index in
                        // fromSheet.
                        nft.nameIndex = (short) fromSheet.indexOfName(toSheet.getNameAt(nameIndex));
                    }
                }
            }
            else {
                fill.set(doorInfo, t);
                int rowStart = fill.getStartRow();
                int rowStop = fill.getEndRow();
                int colStart = fill.getStartCol();
                int colStop = fill.getEndCol();
                int refIndex = -1;
                // 重置三维表达式的索引
                if (type == 17 || type == 18) {
                    // When the token's target resolves, the reference is re-resolved in fromSheet
                    // from the target's alternate name, title and end sheet names, unless its
                    // first sheet is at z. An unresolved target is copied into fromSheet's
                    // external table.
                    Object[] toRefs = toSheet.getRefTarget(fill.getSheetIndex());
                    if (toRefs != null && toRefs[0] != null) {
                        SpreadsheetView book = (SpreadsheetView) toRefs[0];
                        int[] intValues = (int[]) toRefs[1];
                        int temp = book.indexOfSheetById(intValues[0]);
                        int other = book.indexOfSheetById(intValues[1]);
                        if (temp != z) {
                            // 从本电子表格获取对参考电子表格的引用
                            refIndex = fromSheet.resolveNameOf(book.getAltName(), book.getDocument().getTitle(), book.getSheetByIndex(temp).getName(), book.getSheetByIndex(other).getName());
                        }
                    }
                    else {
                        refIndex = fromSheet.copyExternalRef(toSheet, fill.getSheetIndex());
                    }
                    if (refIndex != -1) {
                        if (type == 17) {
                            ((ArcObject) t).sheetIndex = refIndex;
                        }
                        else {
                            ((Area3DToken) t).sheetIndex = refIndex;
                        }
                    }
                }

                // 单个单元格引用含绝对部分, 或区域引用全为绝对引用时不调整
                if ((rowStop != -1 || fill.firstRowRelative && fill.firstColRelative)
                        && (rowStop == -1 || fill.firstRowRelative || fill.firstColRelative || fill.lastRowRelative || fill.lastColRelative)) {
                    // The new start row is taken from the old start column, and the new start
                    // column from the old start row. For example, with colStart 2, toX 10 and
                    // fromY 5, the start row becomes 7.
                    int newRow = toX - fromY + colStart;
                    int newCol = toY - fromX + rowStart;
                    if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                        FillRangeInfo.setStartCol(newCol, t);
                        FillRangeInfo.setStartRow(newRow, t);
                        if (rowStop != -1) {
                            int w;
                            // A row end of 1048575 maps to the last column 16383, and a column end
                            // of 16383 to the last row 1048575. Other ends are offset the same way
                            // and capped at those limits.
                            if (rowStop == 1048575) {
                                w = 16383;
                            }
                            else {
                                int tmp = toY - fromX + rowStop;
                                w = tmp > 16383 ? 16383 : tmp;
                            }
                            int h;
                            if (colStop == 16383) {
                                h = 1048575;
                            }
                            else {
                                int tmp = toX - fromY + colStop;
                                h = tmp > 1048575 ? 1048575 : tmp;
                            }
                            if (newRow >= 0 && newRow <= 1048575 && newCol >= 0 && newCol <= 16383) {
                                FillRangeInfo.setEndCol(w, t);
                                FillRangeInfo.setEndRow(h, t);
                            }
                            else {
                                tk[i] = placeholder;
                            }
                        }
                    }
                    else {
                        // A start outside the grid replaces the whole reference with the
                        // placeholder.
                        tk[i] = placeholder;
                    }
                }
            }
        }
        // sort asks for a recalculation at (toX, toY) unless the storage has size 2.
        if (sort && ss.getSize() != 2) {
            // 内部设置计算结果
            // 目前若为数组, 则计算会出现问题
            CellEvaluator.recalcCell(ss, munit, toX, toY);
        }
        return ss;
    }

    // 返回下一个不在给定表格中的表格名称
    private static String nextFreeName(SpreadsheetView tl, SheetModel2[] models, String name) {
        // Steps to the following sheet by position until it finds one not in models. It relies on
        // such a sheet existing after name.
        do {
            name = tl.getSheet(tl.indexOfSheetName(name) + 1).getName();
        }
        while (indexOfSheet(name, models) != -1);
        return name;
    }

    // 返回上一个不在给定表格中的表格名称
    private static String previousFreeName(SpreadsheetView tl, SheetModel2[] models, String name) {
        // Same walk, toward lower positions.
        do {
            name = tl.getSheet(tl.indexOfSheetName(name) - 1).getName();
        }
        while (indexOfSheet(name, models) != -1);
        return name;
    }

    /**
     * 偏移公式中的引用信息。因为引用的列坐标值必须在0-16383之间，若偏移后的列坐标值大于16383或小于0，严格处理时使用占位符代替; 行坐标值同理。
     * 此方法将直接重新创建一个公式对象。
     * 
     * @param ss 要更新的公式
     * @param rowOffset 行偏移值，正值表示向下移，负值表示向上移
     * @param columnOffset 列偏移值，正值表示向右移，负值表示向左移
     * @param munit 公式所在的工作表
     * @param column 公式所在的列
     * @param row 公式所在的行
     * @param strict 是否严格处理。若为true则对超过边界的引用以占位符来表示
     * @param sheetRef 是否同时偏移三维引用
     * @return 更新后的公式
     */
    public static SheetStorage offsetReferences(SheetStorage ss, int rowOffset, int columnOffset, SheetModel2 munit, int column, int row, boolean strict, boolean sheetRef) {
        // 注意：这次不对名字进行处理
        FormulaToken[] tk;
        // A shared formula is expanded to its cell through loadFormulas; otherwise the tokens come
        // from copyTokens. A new CellValue is built around the tokens at the end.
        if (ss.getSize() == 1) {
            tk = loadFormulas(ss.getCount(), column, row, munit);
        } else {
            tk = ((CellValue) ss).copyTokens();
        }
        int tklength = tk.length;
        ConfigStore doorInfo = munit.getSheet().getDocument().getConfigStore();
        FillRangeInfo fill = FormulaRefs.getScratch(munit.getSheet(), munit.getSheet().getAppContext());
        for (int i = 0; i < tklength; i++) {
            FormulaToken t = tk[i];
            short type = t.getType();
            // 重新计算范围
            if (type == 17 || type == 3 || type == 18 || type == 4) {
                if (!sheetRef && (type == 18 || type == 17)) {
                    // 不调整三维表达式
                    continue;
                }
                fill.set(doorInfo, t);
                if (rowOffset != 0) {
                    int rowStart = fill.getStartRow();
                    int rowStop = fill.getEndRow();
                    // 整列区域不能调整
                    if (!(rowStart == 0 && rowStop == 1048575)) {
                        if (rowStart != -1 && fill.firstRowRelative) {
                            // 非绝对
                            int tmp = rowStart + rowOffset;
                            if (type == 4) {
                                // 区域引用不小于0
                                tmp = (tmp < 0 ? 0 : tmp);
                            }
                            if (strict && (tmp < 0 || tmp > 1048575)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                // Without strict, masking with 0xfffff wraps the row into 20 bits,
                                // so -1 becomes 1048575 and 1048576 becomes 0.
                                FillRangeInfo.setStartRow(tmp & 0xfffff, t);
                            }
                        }
                        if (rowStop != -1 && fill.lastRowRelative) {
                            int tmp = rowStop + rowOffset;
                            if (strict && (tmp < 0 || tmp > 1048575)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                FillRangeInfo.setEndRow(tmp & 0xfffff, t);
                            }
                        }
                    }
                }
                if (columnOffset != 0) {
                    // An absolute corner is turned into -1 here, so the relative tests below skip
                    // it.
                    int colStart = !fill.firstColRelative ? -1 : fill.getStartCol();
                    int colStop = !fill.lastColRelative ? -1 : fill.getEndCol();
                    // 整行区域不能调整
                    if (colStart != 0 || colStop != 16383) {
                        if (colStart != -1 && fill.firstColRelative) {
                            // 非绝对
                            int tmp = colStart + columnOffset;
                            if (type == 4) {
                                // 区域引用不小于0
                                tmp = (tmp < 0 ? 0 : tmp);
                            }
                            if (strict && (tmp < 0 || tmp > 16383)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                // Masking with 0x3fff wraps columns the same way: -1 becomes 16383
                                // and 16384 becomes 0.
                                FillRangeInfo.setStartCol(tmp & 0x3fff, t);
                            }
                        }
                        if (colStop != -1 && fill.lastColRelative) {
                            // 非绝对
                            int tmp = colStop + columnOffset;
                            if (strict && (tmp < 0 || tmp > 16383)) {
                                tk[i] = placeholder;
                                continue;
                            }
                            else {
                                FillRangeInfo.setEndCol(tmp & 0x3fff, t);
                            }
                        }
                    }
                }
            }
        }
        // The result copies the encrypted and compressed flags and the payload of ss.
        SheetStorage result = new CellValue();
        result.setEncrypted(ss.isEncrypted());
        result.setCompressed(ss.isCompressed());
        result.setItems(tk);
        CellStyleHelper.attachPayload(result, ss.getPayload());
        return result;

    }

    /**
     * 在编码后的字符串前加上类型标记和两字节长度
     */
    static byte[] packWithHeader(Document2 vk, String s) {
        byte[] bts = StringEncoder.encode(vk, s);
        int len = bts.length;
        byte[] data = new byte[4 + len];
        data[0] = (byte) 0x00;
        // (byte) 'm' is 109, the string record type that parseTokens reads. Bytes 2 and 3 hold the
        // encoded length big-endian, so 300 bytes give 1 and 44.
        data[1] = (byte) 'm';
        data[2] = (byte) (len >> 8);
        data[3] = (byte) len;
        System.arraycopy(bts, 0, data, 4, len);
        return data;
    }

    /**
     * Low 16 bits of value, big-endian: 118 gives {0, 118} and 300 gives {1, 44}.
     */
    static byte[] toShortBytes(int value) {
        byte[] data = new byte[2];
        data[0] = (byte) (value >> 8);
        data[1] = (byte) value;
        return data;
    }

    /**
     * Reference index of the first token when it is an external name (15) or a three-dimensional
     * reference (17, 18); -1 for any other first token.
     */
    public static int getFirstRefIndex(SheetStorage ss) {
        FormulaToken t = ss.getItems()[0];
        short type = t.getType();
        int refIndex = -1;
        if (type == 15) {
            refIndex = ((ExternalRefToken) t).refIndex;
        }
        else if (type == 17) {
            refIndex = ((ArcObject) t).sheetIndex;
        }
        else if (type == 18) {
            refIndex = ((Area3DToken) t).sheetIndex;
        }
        return refIndex;
    }

    /**
     * Reads a length at bufoffset and copies that many bytes from bufoffset onward.
     */
    static byte[] copyPrefix(byte[] bufarray, int bufoffset) {
        int formulaLength = ByteReader.readLength(bufarray, bufoffset);
        // 取得此公式
        byte[] formulaArray = new byte[formulaLength];
        System.arraycopy(bufarray, bufoffset, formulaArray, 0, formulaArray.length);
        return formulaArray;
    }

    /**
     * 将与名称所指区域相符的单元格引用和区域引用替换为名称
     */
    public static SheetStorage relinkFormulas(SpreadsheetView lt, SheetStorage ss, SheetClipboard[] munits,
    		int[] moveX) {
    	// Size-3 storages are not rewritten. The method returns ss only when at least one token
    	// was replaced, and null otherwise.
    	if(ss.getSize() == 3) {
            return null;
        }
        boolean pure = false;
        FormulaToken[] tk = ss.getItems();
        int tklength = tk.length;
        for(int i=0; i<tklength; i++){
            FormulaToken t = tk[i];
            switch (t.getType()) {
            case 3:
            case 4: {
            	CellRange ar = CellReferenceParser.cloneWithContext(t, null);
                int firstRow = ar.startRow;
                int lastRow = ar.endRow != -1 ? ar.endRow : firstRow;
                int firstCol = ar.startColumn;
                int lastCol = ar.endColumn != -1 ? ar.endColumn : firstCol;
                // indexOfNameAt looks among munits for a name whose area matches these bounds;
                // single cells use their start for both ends.
                int findIndex = PrintNames.indexOfNameAt(lt, firstRow, firstCol, lastRow, lastCol, munits);
                if(findIndex != -1){
                	// The replacement NameToken takes its index from moveX at the found position.
                	tk[i] = new NameToken((short)moveX[findIndex]);
                    pure = true;
                }
                break;
            }
            default:
                break;
            }
        }
        return pure ? ss : null;
    }

    /**
     * Always removes, without the duplicate check.
     */
    private static void removeReference(SpreadsheetView tl, short refType, FormulaToken arcToken){
        removeReferenceChecked(tl, refType, arcToken, false);
    }

    /**
     * Asks tl to drop the reference area of a three-dimensional token; other tokens, and tokens
     * with reference index -1, do nothing. With verify set, addDoor first records the region in
     * cellMap, and the removal is skipped when an earlier call already covered it.
     */
    private static void removeReferenceChecked(SpreadsheetView tl, short refType, FormulaToken arcToken, boolean verify){
        int rFirstRow = -1;
        short rFirstCol = -1;
        int rLastRow = -1;
        short rLastCol = -1;
        int refIndex = -1;
        if(refType == 17){
        	ArcObject arc = (ArcObject)arcToken;
            rFirstRow = rLastRow = arc.row;
            rFirstCol = rLastCol = arc.col;
            refIndex = arc.sheetIndex;
        }else if(refType == 18){
            Area3DToken area = (Area3DToken)arcToken;
            rFirstRow = area.firstRow;
            rFirstCol = (short) area.firstCol;
            rLastRow = area.lastRow;
            rLastCol = (short) area.lastCol;
            refIndex = area.sheetIndex;
        }
        if(refIndex == -1){
            return;
        }
        String tlName = tl.getBookKey();
        if(!verify || addDoor(tlName, refIndex, rFirstRow, rFirstCol, rLastRow, rLastCol, cellMap)){
            tl.removeRefArea(refIndex, rFirstRow, rFirstCol, rLastRow, rLastCol);
        }
    }

    /**
     * 给定的公式是否通过三维引用或名称引用了给定电子表格中的某个工作表. 名称会递归检查.
     *
     * @param tl 包含给定公式的电子表格
     * @param mUnit 与给定公式相关联的工作表
     * @param infixs 给定的中缀公式
     * @param atWorkbook 被检查的电子表格
     * @param atWorkSheet 被检查的工作表索引; definedName为true时为三维引用的索引
     * @param definedName 是否直接以三维引用的索引进行比较
     * @return 是否引用过给定结构
     */
    public static boolean refersTo(SpreadsheetView tl, SheetModel2 mUnit, FormulaToken[] infixs, SpreadsheetView atWorkbook, int[] atWorkSheet, boolean definedName) {
        FormulaToken t;
        int tsize = infixs.length;
        for (int i = 0; i < tsize; i++) {
            t = infixs[i];
            short type = t.getType();
            switch (type) {
            case 15:
            	{
            		ExternalRefToken srt = (ExternalRefToken)t;
            		Object[] book = tl.getRefTarget(srt.refIndex);
            		if(book != null && book[0] != null){
            			SpreadsheetView otl = (SpreadsheetView)book[0];
            			// 获取被引用的工作表
                        int[] insi = (int[])book[1];
                        String diffName = tl.getNameAt(srt.nameIndex & 0xffff);
                        // The name's formula is loaded from the target workbook's first referenced
                        // sheet and checked with otl as the containing workbook.
                        SheetStorage raw = otl.loadSource(otl.getSheetByIndex(insi[0]), diffName);
                        // 2048标记正在检查的名称, 防止循环引用时无限递归
                        if(raw != null && !raw.hasFlag(2048)){
                        	raw.setValid(true, 2048);
                        	if(refersTo(otl, mUnit, raw.getItems(), atWorkbook, atWorkSheet, definedName)){
                        		return true;
                        	}
                        	raw.setValid(false, 2048);
                        }
            		}
            		
            	}
            	break;
            case 107:
            	{
            		SpreadsheetView otl = tl;
            		String name = otl.getNameAt(((NameToken)t).nameIndex & 0xffff);
            		// A local name is loaded for mUnit and its formula checked recursively, with
            		// the same mark guarding against cycles.
            		SheetStorage raw = otl.loadSource(mUnit, name);
                    if(raw != null && !raw.hasFlag(2048)){
                    	raw.setValid(true, 2048);
                    	if(refersTo(tl, mUnit, raw.getItems(), atWorkbook, atWorkSheet, definedName)){
                    		return true;
                    	}
                    	raw.setValid(false, 2048);
                    }
            	}
            	break;
            case 17:
            case 18:
            	{
                	int trefIndex = CellReferenceParser.cloneWithContext(t, null).refIndex;
                	// With definedName set, the token's reference index itself is compared with
                	// the given values.
                	if(definedName){
                		for(int j=atWorkSheet.length-1; j>=0; j--){
                			if(trefIndex == atWorkSheet[j]){
                				return true;
                			}
                		}
                	}
                	else{
                		Object[] book = tl.getRefTarget(trefIndex);
                    	if(book != null && book[0] != null){
                    		SpreadsheetView otl = (SpreadsheetView)book[0];
                    		if(atWorkbook == otl){
                                int[] insi = (int[])book[1]; 
                                int uIndex = insi[0];
                                int oIndex = insi[1];
                                // For example, a reference spanning sheets 1..3 matches
                                // atWorkSheet {2}, while a single-sheet reference must equal one
                                // of the values.
                                if(uIndex != -1 && oIndex != -1){
                                    if(uIndex != oIndex){
                                    	// 引用跨越多个工作表时, 检查给定工作表是否在其范围内
                                    	for(int j=atWorkSheet.length-1; j>=0; j--){
                                    		int oI = atWorkSheet[j];
                                    		if(uIndex <= oI && oI <= oIndex){
                                    			return true;
                                    		}
                                    	}
                                    }
                                    else{
                                    	for(int j=atWorkSheet.length-1; j>=0; j--){
                                    		if(uIndex == atWorkSheet[j]){
                                    			return true;
                                    		}
                                    	}
                                    }
                                }
                    		}
                    	}
                	}
            	}
            	break;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * 根据引用类型创建对应的引用位置对象; 引用的工作表与csi相同时使用不带工作表的形式.
     */
    static CellPos createRefFormula(SheetModel2 ssi, SheetModel2 csi, CellRange ctoken, int type) {
    	CellPos refFormula = null;
        switch(type){
           case 3 : {
        	   
               int firstRow = ctoken.startRow;
               int firstCol = ctoken.startColumn;
               if(ssi == csi){
            	   refFormula = new CellPos(firstRow, firstCol);
               }else{
            	   refFormula = new ModelCellPos((SheetContent)ssi, firstRow, firstCol);
               }
               break;
           }
           case 4 : {
        	   
               int firstRow = ctoken.startRow;
               int firstCol = ctoken.startColumn;
               int lastRow = ctoken.endRow;
               int lastCol = ctoken.endColumn;

               if(ssi == csi){
            	   refFormula = new SpanPos(firstRow, firstCol, lastRow, lastCol);
               }else{
            	   refFormula = new ModelSpanPos((SheetContent)ssi, firstRow, firstCol, lastRow, lastCol);
               }
               break;
           }
           case 17 :
           case 18 : {
        	   
               int firstRow = ctoken.startRow;
               int firstCol = ctoken.startColumn;
               int lastRow = ctoken.endRow;
               int lastCol = ctoken.endColumn;

               int refIndex = ctoken.refIndex;
               // 获取被引用的表
               Object[] book = ssi.getSheet().getRefTarget(refIndex);
               // An unresolved target gives null.
               if(book == null || book[0] == null) return null;
               
               SpreadsheetView refSheetView = (SpreadsheetView)book[0];
               int[] insi = (int[])book[1];
               int uIndex = insi[0];
               int oIndex = insi[1];

               if(uIndex != -1 && oIndex != -1 ) {
            	   
                   if(uIndex != oIndex){
                       if(ssi.isLocked()){
                	   // 若有该标记, 则不处理
                       return null;
                       }
                       // A single cell spanning several sheets is stored as a one-cell span.
                       if(type == 17){
                           lastRow = firstRow;
                           lastCol = firstCol;
                       }
                       refFormula = new StyledSpanPos(refSheetView, uIndex, oIndex, firstRow, firstCol, lastRow, lastCol);
                   }
                   else{
                	   // Single-sheet reference: built like a plain one, without the sheet when it
                	   // is csi. A missing sheet gives null.
                	   SheetModel2 atSheet = refSheetView.getSheetByIndex(uIndex);
                	   if(atSheet == null) return null;
                       if(type == 17){
                           if(atSheet == csi){
                        	   refFormula = new CellPos(firstRow,firstCol);
                           }else{
                        	   refFormula = new ModelCellPos((SheetContent)atSheet, firstRow,firstCol);
                           }
                       }
                       else{
                           if(atSheet == csi){
                        	   refFormula =new SpanPos(firstRow, firstCol, lastRow, lastCol);
                           }else{
                        	   refFormula = new ModelSpanPos((SheetContent)atSheet, firstRow, firstCol, lastRow, lastCol);
                           }
                       }
                   }
               }
               
               break;
           }
           default:
               break;
        }
        return refFormula;
    }

    /**
     * Appends to list a position object for the references reached from tokens, following defined
     * and external names recursively. Returns flag bits: 0x20 when token 214 appears or a followed
     * name's formula is encrypted, and 0x80 for token 469 when checkPrint is set. With shiftRefs,
     * references are offset by (row, col) first, and positions get a shifted mark when withFlags
     * is set. Name formulas are always followed with shiftRefs true, and data and extraOption are
     * passed along unchanged.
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
                    // shiftRefCore offsets the resolved range by row and col. The token is rebuilt
                    // from the shifted range, so the cases below read the new bounds.
                    if (shiftRefs) {
                        CellRange ref = CellReferenceParser.cloneWithContext(token, sheet);
                        FormulaRefs.shiftRefCore(ref, row, col, true, true);
                        if (ref.getType() != type) {
                            ref = CellReferenceParser.cloneWithContext(token, sheet);
                            FormulaRefs.shiftRefCore(ref, row, col, true, true);
                        }
                        token = ref.toToken();
                    }
                    break;
                default:
                    break;
            }
            switch (type) {
                case 3: {
                    AreaToken area = (AreaToken) token;
                    CellPos pos = new CellPos(area.row, area.col);
                    // withFlags copies the relative flags onto the position.
                    if (withFlags) {
                        pos.rowFlag = area.rowRelative;
                        pos.colFlag = area.columnRelative;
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
                        span.rowFlag = rect.firstRowRelative;
                        span.colFlag = rect.firstColRelative;
                        span.startFlag = rect.lastRowRelative;
                        span.endFlag = rect.lastColRelative;
                        if (shiftRefs) {
                            span.shiftedFlag = true;
                        }
                    }
                    list.add(span);
                    break;
                }
                case 15: {
                    // Names are not followed while the sheet reports isShutdown.
                    if (shutdown) {
                        break;
                    }
                    Object[] external = book.getRefTarget(((ExternalRefToken) token).refIndex);
                    if (external != null && external[0] != null) {
                        SpreadsheetView refBook = (SpreadsheetView) external[0];
                        int[] sheetIndexes = (int[]) external[1];
                        // The name is read through the token's name index, and its formula is
                        // loaded from the target workbook's first referenced sheet.
                        String name = book.getNameAt(((NameToken) token).nameIndex & 0xffff);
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
                        refIndex = ref3d.sheetIndex;
                    } else {
                        area3d = (Area3DToken) token;
                        firstRow = area3d.firstRow;
                        firstCol = (short) area3d.firstCol;
                        lastRow = area3d.lastRow;
                        lastCol = (short) area3d.lastCol;
                        refIndex = area3d.sheetIndex;
                    }
                    Object[] external = book.getRefTarget(refIndex);
                    CellPos pos;
                    if (external != null && external[0] != null) {
                        SpreadsheetView refBook = (SpreadsheetView) external[0];
                        // A reference into another workbook is kept as a TaggedSpanPos carrying
                        // its index. In the same workbook it becomes a plain, sheet-bound or
                        // multi-sheet position, as in createRefFormula.
                        if (refBook != book) {
                            pos = new TaggedSpanPos(refIndex, firstRow, firstCol, lastRow, lastCol);
                        } else {
                            int[] sheetIndexes = (int[]) external[1];
                            int startSheet = sheetIndexes[0];
                            int endSheet = sheetIndexes[1];
                            // If either end of the sheet span is unresolved, nothing is added.
                            if (startSheet == -1 || endSheet == -1) {
                                break;
                            }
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
                                    rowFlag = ref3d.rowRelative;
                                    colFlag = ref3d.columnRelative;
                                    endRowFlag = rowFlag;
                                    endColFlag = colFlag;
                                } else {
                                    rowFlag = area3d.firstRowRelative;
                                    colFlag = area3d.firstColRelative;
                                    endRowFlag = area3d.lastRowRelative;
                                    endColFlag = area3d.lastColRelative;
                                }
                                pos.rowFlag = rowFlag;
                                pos.colFlag = colFlag;
                                // getKind() above 1 marks span positions, which also carry the end
                                // flags.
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
                        // An unresolved target still yields a TaggedSpanPos with the raw index.
                        pos = new TaggedSpanPos(refIndex, firstRow, firstCol, lastRow, lastCol);
                    }
                    list.add(pos);
                    break;
                }
                case 23: {
                    // Table references (23) add their stored bounds as a span.
                    NamedFuncToken named = (NamedFuncToken) token;
                    SpanPos span = new SpanPos(named.firstRow, named.firstCol, named.lastRow, named.lastCol);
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
                    SheetStorage storage = book.loadSource(sheet, book.getNameAt(((NameToken) token).nameIndex & 0xffff));
                    if (storage != null && !storage.hasFlag(2048)) {
                        storage.setValid(true, 2048);
                        result |= collectDrawables(book, sheet, row, col, (FormulaToken[]) storage.getItems().clone(), data, list,
                                withFlags, true, checkPrint, extraOption);
                        if (storage.isEncrypted()) {
                            result |= 0x20;
                        }
                        storage.setValid(false, 2048);
                    }
                    break;
                }
                // Token 214 always sets 0x20; token 469 sets 0x80 only when checkPrint is true.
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
     * Lists in ascending order each row of area that has at least one formula cell containing
     * token 469. Each row is added once, because the scan moves to the next row at the first hit.
     * Shared formulas are read from their area's tokens.
     */
    public static int[] findRowsWithFlag(SheetModel2 sheet, CellRange area) {
        int startRow = area.getStartRow();
        int endRow = area.getEndRow();
        int startCol = area.getLeft();
        int endCol = area.getRight();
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
     * Re-encodes the text of string records in a formula's byte form from fromCharset to toCharset
     * and returns the new bytes. It returns data itself when the charsets match or no record
     * needed rewriting. Records start after the three header bytes. The output buffer is created
     * at twice the input size when the first record that changes length appears, and everything
     * before that record is copied over.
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
            // Record type 120 is renamed to 109 inside data itself, before the length is read, so
            // it is then handled as a string record.
            if (recordType == 120) {
                recordType = 109;
                data[pos] = 0;
                data[pos + 1] = 109;
            }

            int recordLength = ByteReader.readRecordLength(data, pos);
            // Record 201 carries one extra byte. When that byte is 1 the record becomes 217
            // (UNARY_MINUS in parseTokens); otherwise it stays 201 (SUBTRACT). Three input bytes
            // become two.
            if (recordType == 201) {
                if (output == null) {
                    output = new byte[length * 2];
                    System.arraycopy(data, 3, output, 3, pos - 3);
                }

                pos += 2;
                int newType = data[pos++] == 1 ? 217 : 201;
                output[outPos] = (byte) (newType >> 8);
                output[outPos + 1] = (byte) newType;
                outPos += 2;
            } else if (recordType != 109 && recordType != 110) {
                // Type 16 is the array header written by encodeTokens: the type, the column count
                // minus one and the row count minus one, five bytes in all. Its elements follow as
                // separate records and are handled by the loop.
                if (recordType == 16) {
                    if (output == null) {
                        output = new byte[length * 2];
                        System.arraycopy(data, 3, output, 3, pos - 3);
                    }

                    System.arraycopy(data, pos, output, outPos, 5);
                    outPos += 5;
                    pos += 5;
                } else {
                    // Other records are copied unchanged once output exists; before that, only the
                    // positions advance.
                    if (output != null) {
                        System.arraycopy(data, pos, output, outPos, recordLength);
                    }

                    pos += recordLength;
                    outPos += recordLength;
                }
            } else {
                // 文本记录：按目标字符集重新编码字符串内容
                if (recordType == 110) {
                    // A 110 record ends with an argument count byte, which is excluded here and
                    // copied after the text.
                    --recordLength;
                }

                if (output == null) {
                    output = new byte[length * 2];
                    System.arraycopy(data, 3, output, 3, pos - 3);
                }

                output[outPos] = data[pos];
                output[outPos + 1] = data[pos + 1];
                // outPos skips the two length bytes, which are filled in once the re-encoded text
                // length is known.
                outPos += 4;

                int textLength;
                try {
                    // For example, two characters stored as two bytes in a single-byte charset may
                    // become four in a two-byte charset; the length written becomes 4 and the rest
                    // of the output shifts by 2.
                    byte[] bytes = new String(data, pos + 4, recordLength - 4, fromCharset).getBytes(toCharset);
                    textLength = bytes.length;
                    System.arraycopy(bytes, 0, output, outPos, textLength);
                } catch (UnsupportedEncodingException e) {
                    // An unsupported charset copies the text bytes unchanged.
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
        // The three header bytes are copied last, and the output is trimmed to its used length.
        for (int index = 0; index < 3; ++index) {
            output[index] = data[index];
        }

        byte[] trimmed = new byte[outPos];
        System.arraycopy(output, 0, trimmed, 0, outPos);
        return trimmed;
    }

    /**
     * Re-encodes a byte form that holds a single string record whose text starts at offset 7. The
     * output gets type 109 at bytes 3 and 4 and the new length at bytes 5 and 6, while header
     * bytes 0 to 2 stay zero. Any exception gives null.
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
     * A six-byte form holding one record of type 810 followed by a byte of 1 is replaced by a
     * five-byte form of record type 11, which parseTokens maps to ERROR_VALUES[4]. The three
     * header bytes are kept, and other inputs come back unchanged.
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
     * When the payload is a LinkRange, fills it from the first reference token and stops: the
     * caption comes from the target sheet name (or the display name), then the sheet index and the
     * bounds. setTop receives the start row, setLeft the end row, setRight the start column and
     * setBottom the end column; each end falls back to its start for a single cell. Other payloads
     * return at once.
     */
    public static SheetStorage applyCellText(SheetStorage storage, SpreadsheetView book) {
        Object payload = storage.getPayload();
        if (!(payload instanceof LinkRange)) {
            return storage;
        }
        LinkRange link = (LinkRange) payload;
        FormulaToken[] tokens = storage.getItems();
        int length = tokens.length;
        ConfigStore config = book.getAppContext().getDocumentManager();
        FillRangeInfo scratch = FormulaRefs.getScratch(book, book.getAppContext());

        for (int index = 0; index < length; ++index) {
            FormulaToken token = tokens[index];
            short type = token.getTokenType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    scratch.set(config, token);
                    String target = scratch.getTargetName(book);
                    if (target == null || target.length() == 0) {
                        target = book.getDisplayName();
                    }

                    link.drawCaption(book.getAppContext(), target);
                    if (type != 3 && type != 4) {
                        // Three-dimensional tokens supply their own sheet index; plain ones use
                        // the active sheet's.
                        link.setSheetIndex(scratch.getSheetIndex(book));
                    } else {
                        link.setSheetIndex(book.getActiveSheet().getIndex());
                    }

                    link.setTop(scratch.getStartRow());
                    int lastRow = scratch.getEndRow();
                    if (lastRow == -1) {
                        lastRow = scratch.getStartRow();
                    }
                    link.setLeft(lastRow);
                    link.setRight(scratch.getStartCol());
                    int lastCol = scratch.getEndCol();
                    if (lastCol == -1) {
                        lastCol = scratch.getStartCol();
                    }
                    link.setBottom(lastCol);
                    return storage;
                }
                default:
                    break;
            }
        }

        return storage;
    }

    /**
     * True when any token of the formula has the given type; shared formulas are read from their
     * area.
     */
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
     * True when some reference has an absolute part in the chosen direction: a row part when
     * rowDirection is set, a column part otherwise. Defined names (107) and external names (15)
     * are followed into their formulas, with the 2048 mark stopping a name that reaches itself. A
     * null token array gives false.
     */
    private static boolean hasDependentFlag(SheetModel2 sheet, SheetStorage storage, boolean rowDirection) {
        FormulaToken[] tokens = storage.getItems();
        if (tokens == null) {
            return false;
        }
        SpreadsheetView book = sheet.getSheet();

        for (FormulaToken token : tokens) {
            if (token instanceof RectObject) {
                RectObject rect = (RectObject) token;
                if (rowDirection) {
                    if (!rect.firstRowRelative || !rect.lastRowRelative) {
                        return true;
                    }
                } else if (!rect.firstColRelative || !rect.lastColRelative) {
                    return true;
                }
            } else if (token instanceof AreaToken) {
                AreaToken area = (AreaToken) token;
                if (rowDirection) {
                    if (!area.rowRelative) {
                        return true;
                    }
                } else if (!area.columnRelative) {
                    return true;
                }
            } else if (token instanceof NameToken) {
                String name = book.getNameAt(((NameToken) token).nameIndex & 0xffff);
                SheetModel2 nameSheet = null;
                SheetStorage nameStorage = null;
                short type = token.getTokenType();
                // Local names load their formula for this sheet. External names load from the
                // first sheet that the link names in the target workbook.
                if (type == 107) {
                    nameSheet = sheet;
                    nameStorage = book.loadSource(sheet, name);
                } else if (type == 15) {
                    Object[] external = book.getRefTarget(((ExternalRefToken) token).refIndex);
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

    /**
     * Like hasDependentFlag, but it only looks through names: this formula's direct references are
     * ignored, and each name's formula is checked with hasDependentFlag.
     */
    public static boolean hasFlagInReferences(SheetModel2 sheet, SheetStorage storage, boolean rowDirection) {
        FormulaToken[] tokens = storage.getItems();
        if (tokens == null) {
            return false;
        }
        SpreadsheetView book = sheet.getSheet();

        for (FormulaToken token : tokens) {
            if (token instanceof NameToken) {
                String name = book.getNameAt(((NameToken) token).nameIndex & 0xffff);
                short type = token.getTokenType();
                if (type == 107) {
                    SheetStorage nameStorage = book.loadSource(sheet, name);
                    if (nameStorage != null && hasDependentFlag(sheet, nameStorage, rowDirection)) {
                        return true;
                    }
                } else if (type == 15) {
                    Object[] external = book.getRefTarget(((ExternalRefToken) token).refIndex);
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

    /**
     * True when any token has type 469; shared formulas are read from their area.
     */
    public static boolean hasPrintFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        for (FormulaToken token : tokens) {
            if (token.getTokenType() == 469) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests only the last token, for type 469.
     */
    public static boolean endsWithPrintFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        if (tokens[tokens.length - 1].getTokenType() == 469) {
            return true;
        }
        return false;
    }

    /**
     * Tests only the last token, for type 470.
     */
    public static boolean endsWithExportFlag(SheetStorage storage, SheetModel2 sheet) {
        FormulaToken[] tokens = getFormulaArray(storage, sheet);
        if (tokens[tokens.length - 1].getTokenType() == 470) {
            return true;
        }
        return false;
    }

    /**
     * True when no token is a single-cell or area reference.
     */
    public static boolean isPlainFormat(SheetStorage storage, SheetModel2 sheet) {
        for (FormulaToken token : getFormulaArray(storage, sheet)) {
            if (token instanceof RectObject || token instanceof AreaToken) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the resolved range only for a formula made of exactly one three-dimensional token
     * (type 17 or 18). Anything else, or a null array, gives null.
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

    /**
     * Builds a selection over the single three-dimensional reference of the clipboard formula, on
     * the sheet it names. A missing end falls back to its start, and a formula of any other shape
     * gives null.
     */
    public static MRange createCellLink(SheetClipboard clipboard, WorksheetImpl worksheet) {
        SheetModel2 sheet = worksheet.getSheet();
        CellRange ref = getSingleCellRef(clipboard.getStorage().getItems(), sheet);
        if (ref == null) {
            return null;
        }
        Vector ranges = new Vector<>();
        ranges.add(new CellRange(ref.startRow, ref.startColumn, ref.endRow > -1 ? ref.endRow : ref.startRow,
                ref.endColumn > -1 ? ref.endColumn : ref.startColumn));

        SheetModel2 target = sheet.getSheet().getSheetById(ref.resolveSheetId(sheet.getSheet().getAppContext().getDocumentManager()));
        SheetCollection sheets = worksheet.getParent().getSheets();
        return new CellSelection((WorksheetImpl) sheets.getSheetAt(target.getIndex()), ranges);
    }

    // 判断公式对象中的引用是否与两个单元格块的首个区域相交
    public static boolean sameCellOwner(CellBlock block1, CellBlock block2, Object obj2, SpreadsheetView book) {
        return overlapsRange(block1.getCursor(), block1.ranges[0], block2.getCursor(), block2.ranges[0], obj2, book);
    }

    /**
     * 判断公式对象中的引用是否与 sheet1 的 range1 或 sheet2 的 range2 相交
     *
     * @return 是否相交
     * */
    public static boolean overlapsRange(SheetModel2 sheet1, CellRange range1, SheetModel2 sheet2, CellRange range2, Object obj2, SpreadsheetView book) {
        // Only formulas in book are checked. A size-3 storage counts only when both sheets are the
        // same.
        if (sheet1.getSheet() == book || sheet2.getSheet() == book) {
            if (obj2 instanceof SheetStorage) {
                SheetStorage storage = (SheetStorage) obj2;
                if (storage.getSize() == 3) {
                    if (sheet1 != sheet2) {//必须在同一页
                        return false;
                    }
                }
                FormulaToken[] tokens = storage.getItems();
                int length = tokens.length;
                ConfigStore config = book.getAppContext().getDocumentManager();
                FillRangeInfo scratch = FormulaRefs.getScratch(book, book.getAppContext());
                for (int i = 0; i < length; i++) {
                    FormulaToken token = tokens[i];
                    short type = token.getTokenType();
                    switch (type) {
                        case 3:
                        case 4:
                        case 17:
                        case 18:
                            scratch.set(config, token);
                            int hitR1 = scratch.getStartRow();
                            int hitR2 = scratch.getEndRow();
                            int hitC1 = scratch.getStartCol();
                            int hitC2 = scratch.getEndCol();
                            // Both rangeContains calls check the sheet against book, and a hit on
                            // either range ends the search.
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
    private static boolean rangeContains(int hitR1, int hitC1, int hitR2, int hitC2, SheetModel2 sheet, CellRange range, SpreadsheetView book) {
        // After disjoint rectangles are excluded, a hit needs the range to cover the reference's
        // rows and one of its column ends, or its columns and one of its row ends. For example,
        // reference rows 2..3, columns 1..5 against range rows 0..10, columns 4..8 is true, since
        // the rows are covered and column end 5 is inside. A range of columns 2..3 over the same
        // rows contains neither end and gives false.
        if (book != sheet.getSheet()) {
            return false;
        }
        //item3为本单元格范围
        int item3R1 = range.getStartRow();
        int item3R2 = range.getEndRow();
        int item3C1 = range.getLeft();
        int item3C2 = range.getRight();
        // -1 ends mark a single cell, which is measured by its start.
        int h2 = hitR2 == -1 ? hitR1 : hitR2;
        int h4 = hitC2 == -1 ? hitC1 : hitC2;
        if (hitR1>item3R2 || h2<item3R1 || hitC1>item3C2 || h4<item3C1){//首先两个区域排除不相交的
            return false;
        }
        if (item3R1 <= hitR1 && item3R2 >= h2) {
            if ((item3C1 <= hitC1 && item3C2 >= hitC1) || (item3C1 <= h4 && item3C2 >= h4)) {
                return true;
            }
        } else if (hitC1 >= item3C1 && h4 <= item3C2 && ((item3R1 <= hitR1 && item3R2 >= hitR1) || (item3R1 <= h2 && item3R2 >= h2))) {
            return true;
        }
        return false;
    }

    /**
     * Reverses getIndexBytes. A five-byte array holds a 16-bit index in bytes 3 and 4, low byte
     * first; a longer one holds a 32-bit index in bytes 3 to 6. For example, bytes 44 and 1 give
     * 300.
     */
    public static int decodeIndex(final byte[] array) {
        if (array.length == 5) {
            return (array[3] & 0xFF) | (array[4] & 0xFF) << 8;
        }
        return (array[3] & 0xFF) | (array[4] & 0xFF) << 8 | (array[5] & 0xFF) << 16 | (array[6] & 0xFF) << 24;
    }

    // Encodings for indexes up to 65535 are cached; larger ones take 7 bytes and are built each time.
    public static synchronized byte[] getIndexBytes(final int n) {
        // The first three bytes stay 0. Cached arrays are shared between callers, so they must not
        // be written into. For example, 300 gives {0, 0, 0, 44, 1}.
        final int size = CellDrawing.indexBytesCache.size();
        byte[] array = null;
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
                CellDrawing.indexBytesCache.set(n, array);
            }
        }
        return array;
    }

    /**
     * Synchronized entry to shiftRefs without the shiftAllRefs region tracking; the arguments are
     * forwarded in the same order.
     */
    public static synchronized SheetStorage buildSelection(final SheetStorage sheetStorage, final int n, final int n2, final SheetModel2 sheetModel2, final int n3, final int n4, final boolean b) {
        return shiftRefs(sheetStorage, n, n2, sheetModel2, n3, n4, b, false);
    }

    /**
     * Expands a shared formula to the cell at row n, column n2. The area's tokens are offset by
     * the cell's distance from the area anchor into a new CellValue, which also receives the
     * storage's payload.
     */
    public static SheetStorage createShiftedSelection(final SheetStorage sheetStorage, final SheetModel2 sheetModel2, final int n, final int n2) {
        final CellArea area = sheetModel2.getObject(sheetStorage.getCount());
        final SheetStorage buildSelection = buildSelection(area.getFormat(), n2 - area.getColumn(), n - area.getRow(), sheetModel2, n, n2, true);
        CellStyleHelper.copyValue(buildSelection, sheetStorage.getPayload());
        return buildSelection;
    }

    /**
     * Same expansion, but buildSelection is asked for the engine's shared defaultFormula, so the
     * returned items belong to a result that the next call overwrites.
     */
    private static synchronized FormulaToken[] computeFormulaArray(final SheetStorage sheetStorage, final SheetModel2 sheetModel2, final int n, final int n2) {
        final CellArea area = sheetModel2.getObject(sheetStorage.getCount());
        return buildSelection(area.getFormat(), n2 - area.getColumn(), n - area.getRow(), sheetModel2, n, n2, false).getItems();
    }

    /**
     * Shared formulas give their area's tokens as stored, relative to the area's anchor and not
     * expanded for this cell.
     */
    private static FormulaToken[] getFormulaArray(final SheetStorage sheetStorage, final SheetModel2 sheetModel2) {
        if (sheetStorage.getSize() == 1) {
            return sheetModel2.getObject(sheetStorage.getCount()).getFormat().getItems();
        }
        return sheetStorage.getItems();
    }

    /**
     * Selects the ranges of a reference list in sheetView. Plain entries are added unchanged;
     * names (107) and external names (15) are replaced by the references in their formulas, offset
     * relative to the active cell. The first three-dimensional or external entry picks the sheet
     * to activate, and a name's three-dimensional references overwrite that choice. The cursor
     * goes to the top-left corner of the first range.
     */
    public static void applySelection(final SpreadsheetView spreadsheetView, final SheetModel2 sheetModel2, final CellRange[] array, final SheetView sheetView) {
        final AppContext2 appContext = spreadsheetView.getAppContext();
        Vector addRangeFromEntry = new Vector();
        int row = -1;
        int column = -1;
        int sheetIndex = -1;
        final ConfigStore configStore = appContext.getDocumentManager();
        for (int i = 0; i < array.length; ++i) {
            final CellRange cellRange = array[i];
            final short type = cellRange.getType();
            if (sheetIndex == -1 && (type == 17 || type == 15 || type == 18)) {
                sheetIndex = cellRange.getStartSheet(configStore);
            }
            if (type == 107 || type == 15) {
                final SheetStorage fr = spreadsheetView.loadSource((type == 15) ? spreadsheetView.getSheetByIndex(cellRange.getStartSheet(configStore)) : sheetModel2, cellRange.name);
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
                            cellRange2 = CellReferenceParser.cloneWithContext(formulaToken, sheetModel2);
                            FormulaRefs.shiftRefCore(cellRange2, sheetModel2.getActiveRow(), sheetModel2.getActiveColumn(), true, true);
                            break;
                        }
                    }
                    if (b == 17 || b == 18) {
                        sheetIndex = cellRange2.getStartSheet(configStore);
                    }
                    if (cellRange2 != null) {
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
        // A sheet index of -100 from getStartSheet shows the invalid-input message and selects
        // nothing.
        if (sheetIndex == -100) {
            FormulaBar.showInvalidInput(sheetView);
            return;
        }
        if (sheetIndex != -1) {
            // A hidden target sheet closes any open prompt, takes focus unless the mode is 4, and
            // shows the prompt instead of selecting.
            if (spreadsheetView.getSheetByIndex(sheetIndex).isHidden()) {
                if (appContext.prompt.isShowing()) {
                    appContext.prompt.close();
                }
                if (appContext.getMode() != 4) {
                    sheetView.grabFocus();
                }
                appContext.prompt.show(0);
                return;
            }
            sheetView.activateSheet(sheetIndex);
        }
        sheetView.setSelectionRanges(addRangeFromEntry);
        sheetView.moveCursor(sheetView.getSheetIndex(), row, column);
        if (appContext.getMode() != 4) {
            sheetView.grabFocus();
        }
        appContext.getRepaintManager().repaint();
    }

    /**
     * True when the second formula equals the first shifted from (i, n) to (n2, n3): the token
     * count and types must match, and each reference of the first, offset by the difference, must
     * give the same range. Two equal shared formulas return true at once. A shared formula is
     * compared through its area's tokens and anchor instead of the given position.
     */
    public static boolean sameShape(final SheetModel2 sheetModel2, final SheetStorage sheetStorage, int i, int n, final SheetStorage sheetStorage2, int n2, int n3) {
        FormulaToken[] items = null;
        FormulaToken[] items2 = null;
        if (sheetStorage.getSize() == 1 && sheetStorage2.getSize() == 1 && sheetStorage.equals(sheetStorage2)) {
            return true;
        }
        if (sheetStorage.getSize() == 1) {
            final CellArea area = sheetModel2.getObject(sheetStorage.getCount());
            items = area.getFormat().getItems();
            i = area.getRow();
            n = area.getColumn();
        }
        else {
            items = sheetStorage.getItems();
        }
        if (sheetStorage2.getSize() == 1) {
            final CellArea area2 = sheetModel2.getObject(sheetStorage2.getCount());
            items2 = area2.getFormat().getItems();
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
        final int n4 = n2 - i;
        final int n5 = n3 - n;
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
                    FormulaRefs.shiftRefCore(cellRange, n4, n5, true, true);
                    if (!cellRange.isSameRange(cellRange2)) {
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

    /**
     * Encodes a cell value in the record shapes of the byte form. A SheetStorage is replaced by
     * its payload. null gives 118 (MISSING_ARGUMENT in parseTokens), an ErrorValue gives its code,
     * and booleans give 6 or 5 (TRUE or FALSE). Numbers go through encodeDouble, and strings and
     * rich text through packWithHeader. Byte arrays are returned as they are, and any other value
     * gives 117.
     */
    static byte[] encodeValue(final Document2 document2, final Object o) {
        Object payload = o;
        if (payload instanceof SheetStorage) {
            payload = ((SheetStorage)payload).getPayload();
        }
        if (payload == null) {
            return toShortBytes(118);
        }
        if (payload instanceof ErrorValue) {
            return toShortBytes(((ErrorValue)payload).getCode());
        }
        if (payload instanceof Boolean) {
            return toShortBytes(((boolean)payload) ? 6 : 5);
        }
        byte[] array;
        if (payload instanceof Long) {
            array = encodeDouble((long)payload);
        }
        else if (payload instanceof Double) {
            array = encodeDouble((double)payload);
        }
        else if (payload instanceof String) {
            array = packWithHeader(document2, (String)payload);
        }
        else if (payload instanceof byte[]) {
            array = (byte[])payload;
        }
        else {
            if (!(payload instanceof TextRun)) {
                return toShortBytes(117);
            }
            array = packWithHeader(document2, SheetUtils.getTrimmedText((TextRun)payload));
        }
        return array;
    }

    // 10 bytes: a 2-byte kind (0 = integral value, 1 = raw double bits), then the 8-byte value big-endian.
    static byte[] encodeDouble(final double n) {
        // Infinities and NaN give the two-byte code 12, which parseTokens maps to ERROR_VALUES[5].
        if (Double.isInfinite(n) || Double.isNaN(n)) {
            return toShortBytes(12);
        }
        long n2;
        int n3;
        // A whole value is written as a long: 3.0 gives kind 0 and a last byte of 3. Any other
        // value is written as its raw bits with kind 1.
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
        for (int i = 2, n4 = 56; i < 9; ++i, n4 -= 8) {
            array[i] = (byte)(n2 >> n4);
        }
        array[9] = (byte)n2;
        return array;
    }

    /**
     * Decides whether a formula may be edited. When n is nonzero, each refusal shows a message;
     * otherwise refusals are silent. A formula made of a single area token is allowed only when n
     * is 0. Three-dimensional and external-name tokens whose link state has a nonzero first entry,
     * and array, intersection, range and union tokens (16, 211, 214, 255 as parseTokens reads
     * them), make the result false.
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
                        MessageBox.show("w11058");
                        return false;
                    }
                    break;
                }
                case 15:
                case 17:
                case 18: {
                    int n2;
                    if (b == 17) {
                        n2 = ((ArcObject)token).sheetIndex;
                    }
                    else if (b == 18) {
                        n2 = ((Area3DToken)token).sheetIndex;
                    }
                    else {
                        n2 = ((ExternalRefToken)token).refIndex;
                    }
                    final int[] state = sheetModel2.getSheet().getLinkTable().getState(n2);
                    if (state != null && state[0] != 0) {
                        if (n != 0) {
                            MessageBox.show("w11057");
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
                        MessageBox.show("w11052");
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
     * Runs adjuster over each reference of the area, paired in order with area.getRanges().
     * References whose sheet the adjuster does not affect are skipped without taking a range. The
     * first reference adjuster.adjust reports as changed marks the area and ends the scan, and the
     * method returns null. With no change, the ranges are rebuilt: without clamping, the clone
     * made at the start is passed to adjuster.addArea and returned; with clamping, the clone is
     * marked changed and null is returned.
     */
    public static emo.doors.CellArea adjustArea(final emo.doors.CellArea area, final DataSource source, final AreaAdjuster adjuster) {
        final emo.doors.CellArea copy = (emo.doors.CellArea)((BaseObject)area).clone();
        final FormulaToken[] items = area.getStorage().getItems();
        final Vector ranges = area.getRanges();
        int rangeIndex = 0;
        final int length = items.length;
        int changed = 0;
        final SheetModel2 sheet = area.getSheet();
        final ConfigStore configStore = sheet.getSheet().getAppContext().getDocumentManager();
        final FillRangeInfo scratch = adjuster.getScratchRange();
        for (int i = 0; i < length; ++i) {
            final FormulaToken token = items[i];
            final short type = token.getType();
            switch (type) {
                case 3:
                case 4:
                case 17:
                case 18: {
                    scratch.set(configStore, token);
                    // Plain references (3, 4) are judged by the area's sheet; three-dimensional
                    // ones (17, 18) by their own first sheet.
                    if (type <= 4 && !adjuster.affectsSheet(sheet.getIndex()) || type >= 17 && !adjuster.affectsSheet(scratch.getSheetIndex(sheet.getSheet()))) {
                        break;
                    }
                    if (adjuster.adjust((CellRange)ranges.get(rangeIndex), token, source, sheet)) {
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
    public static boolean rebuildRanges(final emo.doors.CellArea area) {
        // Inactive areas keep their ranges.
        if (!area.isActive()) {
            return false;
        }
        area.getRanges().clear();
        boolean clamped = false;
        final FormulaToken[] items = area.getStorage().getItems();
        final int length = items.length;
        final ConfigStore configStore = area.getSheet().getSheet().getAppContext().getDocumentManager();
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
                    final CellRange range = CellReferenceParser.cloneWithContext(token, area.getSheet());
                    int startRow = range.startRow;
                    int endRow = startRow;
                    // A relative start, or any part of a SharedRefToken, spreads over the area's
                    // rows: the start gets row - baseRow added, and the end gets endRow - baseRow.
                    // For example, row 5 with baseRow 2 in an area spanning rows 2..10 covers
                    // 5..13, while an absolute row stays 5..5.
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
                    // Area-like tokens (4, 18, 23, 24) spread their end corner the same way and
                    // keep the outer bounds of both corners.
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
                    // Clamping to rows 0..1048575 and columns 0..16383 makes the method return
                    // true.
                    if (startRow < 0) {
                        startRow = 0;
                        clamped = true;
                    }
                    if (startColumn < 0) {
                        startColumn = 0;
                        clamped = true;
                    }
                    if (endRow > 1048575) {
                        endRow = 1048575;
                        clamped = true;
                    }
                    if (endColumn > 16383) {
                        endColumn = 16383;
                        clamped = true;
                    }
                    // A plain reference takes the area's own sheet for both ends.
                    int startSheet = range.getStartSheet(configStore);
                    if (startSheet == -1) {
                        startSheet = ((AreaRecord)area).sheet.getIndex();
                    }
                    int endSheet = range.getEndSheet(configStore);
                    if (endSheet == -1) {
                        endSheet = startSheet;
                    }
                    final CellRange ref = new CellRange(range.getSheetKey(((AreaRecord)area).sheet), startSheet, endSheet, startRow, endRow, startColumn, endColumn);
                    // Three-dimensional references also update the view's link range by their link
                    // index.
                    if (type == 17 || type == 18) {
                        ((AreaRecord)area).sheet.getSheet().setLinkRange(range.linkIndex, startRow, startColumn, endRow == -1 ? startRow : endRow, endColumn == -1 ? startColumn : endColumn);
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

    /**
     * Returns the bounds {startRow, lastRow, startCol, lastCol} of the plain references in the
     * formula of cell (n, n2), cached in hashtable under a key joining the sheet index, row and
     * column. A reference that contains the cell discards the bounds gathered so far, and later
     * references are still added. Shared formulas are expanded to the cell first. A null storage
     * with no cached entry gives null.
     */
    public static Vector collectBounds(final SheetStorage sheetStorage, final Hashtable hashtable, final SheetModel2 sheetModel2, final int n, final int n2) {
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
        final ConfigStore configStore = sheetModel2.getSheet().getAppContext().getDocumentManager();
        final FillRangeInfo scratch = FormulaRefs.getScratch(sheetModel2.getSheet(), sheetModel2.getSheet().getAppContext());
        for (int i = 0; i < length; ++i) {
            final FormulaToken formulaToken = formulaArray[i];
            switch (formulaToken.getType()) {
                case 3:
                case 4: {
                    scratch.set(configStore, formulaToken);
                    final int startRow = scratch.getStartRow();
                    final int endRow = scratch.getEndRow();
                    final int startColumn = scratch.getStartCol();
                    final int endColumn = scratch.getEndCol();
                    if (n >= startRow && n <= endRow && n2 >= startColumn && n2 <= endColumn) {
                        vector.removeAllElements();
                        break;
                    }
                    // Single cells (both ends -1) use the start as their end.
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

    /**
     * Gathers the ranges of a formula made only of three-dimensional references, names (15, 107)
     * and union tokens (255), following names into their formulas. Any other token clears the
     * vector and gives null. A name whose formula is missing, or was already visited through
     * hashtable, also gives null, so a name used twice does too.
     */
    public static Vector collectCells(Vector vector, final FormulaToken[] array, final SheetModel2 sheetModel2, Hashtable hashtable) {
        if (vector == null) {
            vector = new Vector();
        }
        if (hashtable == null) {
            hashtable = new Hashtable();
        }
        final int length = array.length;
        final SpreadsheetView spreadsheet = sheetModel2.getSheet();
        for (int i = 0; i < length; ++i) {
            final FormulaToken formulaToken = array[i];
            final short b = formulaToken.getType();
            switch (b) {
                case 15:
                case 107: {
                    final CellRange cellRange = (CellRange)CellReferenceParser.cloneWithContext(formulaToken, sheetModel2).clone();
                    SheetStorage sheetStorage;
                    // An external name with a book name loads from the sheet of that name; other
                    // names load from sheetModel2.
                    if (cellRange.bookName.length() != 0 && b == 15) {
                        sheetStorage = spreadsheet.loadSource(spreadsheet.getSheetByName(cellRange.bookName), cellRange.name);
                    }
                    else {
                        sheetStorage = spreadsheet.loadSource(sheetModel2, cellRange.name);
                    }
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
                    final CellRange cellRange2 = (CellRange)CellReferenceParser.cloneWithContext(formulaToken, sheetModel2).clone();
                    if (cellRange2 == null) {
                        return null;
                    }
                    vector.add(cellRange2);
                    continue;
                }
                case 255: {
                    continue;
                }
                default: {
                    vector.clear();
                    return null;
                }
            }
        }
        return vector;
    }

    /**
     * Lists each reference of the formula offset by (n, n2) through shiftRefCore. Intersection,
     * range and union tokens (211, 214, 255) are skipped; any other token makes the result null,
     * as does a null array.
     */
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
                    final CellRange cellRange = (CellRange)CellReferenceParser.cloneWithContext(formulaToken, sheetModel2).clone();
                    FormulaRefs.shiftRefCore(cellRange, n, n2, true, true);
                    vector.add(cellRange);
                    continue;
                }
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

    /**
     * Like offsetCells, but names are followed into their formulas and other tokens are ignored. A
     * missing or already visited name gives null, and a name's ranges are appended in reverse
     * order.
     */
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
                    final CellRange cellRange = (CellRange)CellReferenceParser.cloneWithContext(formulaToken, sheetModel2).clone();
                    FormulaRefs.shiftRefCore(cellRange, n, n2, true, true);
                    vector.add(cellRange);
                    continue;
                }
                case 15:
                case 107: {
                    final CellRange cellRange2 = (CellRange)CellReferenceParser.cloneWithContext(formulaToken, sheetModel2).clone();
                    final SheetStorage fr = sheetModel2.getSheet().loadSource(sheetModel2, cellRange2.name);
                    if (fr == null || hashtable.get(fr) != null) {
                        return null;
                    }
                    hashtable.put(fr, Boolean.TRUE);
                    final Vector collectShiftedCells = collectShiftedCells(null, fr.getItems(), sheetModel2, n, n2, hashtable);
                    if (collectShiftedCells == null || collectShiftedCells.size() <= 0) {
                        continue;
                    }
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

    /**
     * True when some three-dimensional reference has a link whose state has a positive first entry
     * and non-negative second and third entries, and whose entry is a SpreadsheetView with
     * document settings 0.
     */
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
                        linkIndex = ((ArcObject)token).sheetIndex;
                    }
                    else {
                        linkIndex = ((Area3DToken)token).sheetIndex;
                    }
                    final int[] state = linkTable.getState(linkIndex);
                    if (state != null && state[0] > 0 && state[1] >= 0 && state[2] >= 0) {
                        final Object[] entry = linkTable.getEntry(linkIndex);
                        if (entry != null && entry[0] != null && entry[0] instanceof SpreadsheetView && ((SpreadsheetView)entry[0]).getDocument().getSettings() == 0) {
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

    /**
     * Copies every reference token of a formula after moving it by deltaRows and deltaCols. A
     * reference that ends up at a negative row or column becomes the error token ERROR_VALUES[6].
     * Non-reference tokens are copied unchanged. Unless removeFormula is set, the result is the
     * engine's shared defaultFormula, so each call overwrites the previous result.
     */
    public static synchronized SheetStorage shiftRefs(SheetStorage cellInfo, int deltaRows, int deltaCols, SheetModel2 cellStorage, int referenceCol, int referenceRow, boolean removeFormula, boolean shiftAllRefs) {
        String sheetName = cellStorage.getBinder().getTitle();
        AppContext2 context = cellStorage.getSheet().getAppContext();
        // engine is the per-view instance whose defaultFormula receives the result when
        // removeFormula is false.
        CellDrawing engine = CalcFactory.getCalcForSheet(cellStorage.getSheet(), context);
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
                    CellRange range = CellReferenceParser.cloneWithContext(t, cellStorage);
                    // shiftRefCore receives deltaCols before deltaRows in this call.
                    FormulaRefs.shiftRefCore(range, deltaCols, deltaRows, false, false);
                    short type = range.getType();
                    if (range.startRow >= 0 && range.startColumn >= 0) {
                        if (type == 23 || type == 24) {
                            // A single table column moves through the table's columns, wrapping at its ends.
                            if (deltaRows != 0 && range.startColumn == range.endColumn) {
                                NamedFuncToken ff = (NamedFuncToken)t;
                                AutoFilter tableCell = ((TableStyleManager)view.findEntry(10)).findCellByName(view.getNameAt(ff.nameIndex & 0xFFFF));
                                int v = ff.firstCol;
                                int pcs = ff.lastCol;
                                // For example, with table columns 3..6, a column at 5 and
                                // deltaRows 3, the column steps to 6, wraps to 3, then moves to 4.
                                // The reference becomes column 4, and its text swaps the two
                                // column titles.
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
                                String title1 = tableCell.getTitleText(ff.firstCol - tableCell.getRange().getStartCol() + 1);
                                String title2 = tableCell.getTitleText(v - tableCell.getRange().getStartCol() + 1);
                                range.startColumn = v;
                                range.endColumn = pcs;
                                range.text = range.text.replace(title1, title2);
                            }
                            // A single-row table reference has its rows moved by deltaCols,
                            // starting from the token's own rows.
                            if (deltaCols != 0 && range.startRow == range.endRow) {
                                NamedFuncToken ff = (NamedFuncToken)t;
                                range.startRow = ff.firstRow + deltaCols;
                                range.endRow = ff.lastRow + deltaCols;
                            }
                        }
                        dest[i] = range.toToken();
                    } else {
                        // Type 13 is the code parseTokens maps to ERROR_VALUES[6]. Setting it also
                        // skips the link update below.
                        type = 13;
                        dest[i] = FormulaToken.ERROR_VALUES[6];
                    }
                    // A three-dimensional reference whose concatenated sheet names differ from
                    // sheetName updates the view's reference area. With shiftAllRefs set, addDoor
                    // skips a region that cacheMap already covers.
                    if (type != 13 && range.sheetIndex != -1) {
                        String[] names = view.getSheetNames(range.sheetIndex);
                        if (!names[0].concat(names[1]).equals(sheetName)) {
                            int firstRow = range.startRow;
                            int firstCol = range.startColumn;
                            int lastRow = range.endRow >= 0 ? range.endRow : range.startRow;
                            int lastCol = range.endColumn >= 0 ? range.endColumn : range.startColumn;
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
        // With removeFormula set, a fresh CellValue is returned. Otherwise the engine's
        // defaultFormula is returned, sized 0 while the attributes for (referenceCol,
        // referenceRow) are applied and 1 afterwards.
        SheetStorage result = removeFormula ? new CellValue() : engine.defaultFormula;
        if (cellInfo.isEncrypted()) {
            result.setEncrypted(true);
        }
        result.setItems(dest);
        result.setCompressed(cellStorage.isCompressionEnabled());
        if (!removeFormula) {
            result.setSize(0);
            CellAttributes.applyAttributes(result, cellStorage, referenceCol, referenceRow);
            result.setSize(1);
        }
        return result;
    }

    /**
     * Expands shared formula number cellColumn for the given position, using the engine's
     * defaultFormula as scratch storage. The returned items belong to that shared object and
     * change on the next call.
     */
    public static synchronized FormulaToken[] loadFormulas(int cellColumn, int cellRow, int startColumn, SheetModel2 cellStorage) {
        CellDrawing engine = CalcFactory.getCalcForSheet(cellStorage.getSheet(), cellStorage.getSheet().getAppContext());
        engine.defaultFormula.setCount(cellColumn);
        return CellDrawing.computeFormulaArray(engine.defaultFormula, cellStorage, cellRow, startColumn);
    }

    /**
     * This always returns two tokens. For type 0 the area comes first and MISSING_ARGUMENT second. For
     * type 1 that order is reversed. Any other type gives two areas. A negative row or column in
     * any position yields ERROR_VALUES[6] for that slot instead of an area.
     */
    public static FormulaToken[] buildRangeTokens(int type, int row, int col, int row2, int col2) {
        // For example, type 0 with row -1 gives {ERROR_VALUES[6], MISSING_ARGUMENT}, and type 2
        // with both cells valid gives two area tokens.
        FormulaToken[] dest = new FormulaToken[2];
        FormulaToken error = FormulaToken.ERROR_VALUES[6];
        if (type == 0) {
            if (row >= 0 && col >= 0) {
                dest[0] = new AreaToken(row, col, true, true);
            } else {
                dest[0] = error;
            }
            dest[1] = FormulaToken.MISSING_ARGUMENT;
        } else if (type == 1) {
            dest[0] = FormulaToken.MISSING_ARGUMENT;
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
     * A shared formula's bytes hold the index encoded by getIndexBytes. Other storages, or missing
     * bytes, give -1.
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
     * Stores the formula as a single string record of its text form, built by FormulaTokenDecoder
     * for (column, row).
     */
    public static void writeFormula(SheetModel2 cellStorage, int column, int row, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.getCalcForSheet(cellStorage.getSheet(), cellStorage.getSheet().getAppContext());
        String formula = FormulaTokenDecoder.toFormulaString(cellInfo, cellStorage, column, row);
        engine.writeStringPayload(cellStorage.getBinder(), cellInfo, formula);
    }

    /**
     * Writes type 109, the encoded length as a short and the text after the three header bytes,
     * then copies bytes 0 through the end of the text into the storage.
     */
    private void writeStringPayload(Document2 dataBook, SheetStorage cellInfo, String formula) {
        this.buffer.position(3);
        this.buffer.putShort((short)109);
        byte[] strBytes = StringEncoder.encode(dataBook, formula);
        this.buffer.putShort((short)strBytes.length);
        this.buffer.put(strBytes);
        byte[] bytes = new byte[this.buffer.position()];
        this.buffer.position(0);
        this.buffer.get(bytes);
        cellInfo.setBytes(bytes);
    }

    public static void writeTokensOfDoor(Document2 dataBook, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.getCalcForSheet(dataBook.getView(), dataBook.getView().getAppContext());
        engine.encodeTokens(dataBook, cellInfo);
    }

    public static void writeTokensOfCell(SheetModel2 cellStorage, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.getCalcForSheet(cellStorage.getSheet(), cellStorage.getSheet().getAppContext());
        engine.encodeTokens(cellStorage.getBinder(), cellInfo);
    }

    /**
     * Each token is written as a 2-byte type followed by a payload that depends on the type.
     * Reference tokens write only the bytes produced by CellRef. Type 256 and the jump tokens
     * (JumpToken, rebuilt on reading) write nothing, so the record length depends only on the
     * tokens that remain.
     */
    private void encodeTokens(Document2 dataBook, SheetStorage cellInfo) {
        // Bytes 0 to 2 of the buffer are kept for the header, and records start at 3.
        this.buffer.position(3);
        FormulaToken[] tokens = cellInfo.getItems();
        // Formulas whose text form is too long are stored as a single type 7 token.
        if (Arrays.toString(tokens).length() > 20000) {
            tokens = new FormulaToken[]{new FormulaToken((short) 7)};
        }
        int len = tokens.length;
        for (int i = 0; i < len; ++i) {
            FormulaToken token = tokens[i];
            // Jump tokens are not stored; appendNodeTokens recreates them when the record is
            // parsed.
            if (token instanceof JumpToken) continue;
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
                    // same 8 bytes back into a PackedRefToken.
                    this.buffer.putLong(((PackedRefToken)token).packed);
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
                    UserFunctionToken textToken = (UserFunctionToken)token;
                    byte[] strBytes = StringEncoder.encode(dataBook, textToken.functionName);
                    this.buffer.putShort((short)strBytes.length);
                    this.buffer.put(strBytes);
                    this.buffer.put(textToken.argCount);
                    break;
                }
                case 17: 
                case 18: 
                case 23: 
                case 24: {
                    // Table references of type 23 are first turned into plain or three-dimensional
                    // references by resolveCrossSheetToken.
                    if (type == 23) {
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
                    // External names write the name index as a short and the reference index as an
                    // int.
                    this.buffer.putShort((short) ((NameToken)token).nameIndex);
                    this.buffer.putInt(((ExternalRefToken)token).refIndex);
                    break;
                }
                case 107: {
                    short idx = (short) ((NameToken)token).nameIndex;
                    SpreadsheetView view = dataBook.getView();
                    String sheetName = view.getNameAt(idx);
                    TableStyleManager styleMgr = (TableStyleManager)view.findEntry(10);
                    // A name that matches a table is written as a three-dimensional area record
                    // over the table's cells, with every corner absolute. Other names are written
                    // as their type and index.
                    if (styleMgr != null) {
                        AutoFilter cell = styleMgr.findCellByName(sheetName);
                        if (cell != null) {
                            String filterSheet = view.getActiveSheet();
                            SheetModel2 targetModel = cell.getView();
                            CellRange targetRange = cell.getCellRange();
                            int refIdx = view.registerRef(view.getActiveId(), filterSheet, targetModel.getMode(), targetModel.getMode());
                            Area3DToken area = new Area3DToken(targetRange.getStartRow(), targetRange.getStartCol(), targetRange.getEndRow(), targetRange.getEndCol(), false, false, false, false);
                            area.setExternIndex(refIdx);
                            byte[] refBytes = CellRef.fromToken(area, null).toBytes();
                            this.buffer.put(refBytes);
                            break;
                        }
                    }
                    this.buffer.putShort(type);
                    this.buffer.putShort(idx);
                    break;
                }
                // Array header: the column count minus one as a short and the row count minus one
                // as a byte, so a 2 by 3 array stores 1 and 2. Elements follow column by column:
                // integral numbers as type 0 longs, other numbers as type 1 doubles, strings as
                // 109 records, booleans as 6 or 5, and errors as their codes.
                case 16: {
                    this.buffer.putShort(type);
                    ArrayToken arr = (ArrayToken)token;
                    int cols = arr.cols;
                    int rows = arr.rows & 0xFFFF;
                    this.buffer.putShort((short)(cols - 1));
                    this.buffer.put((byte)(rows - 1));
                    for (int c = 0; c < cols; ++c) {
                        for (int r = 0; r < rows; ++r) {
                            Object elementValue = arr.getCell(c, r);
                            if (elementValue instanceof Number) {
                                double number = ((Number)elementValue).doubleValue();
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
                // Other tokens are stored by type only; function calls (300 to 1023) add their
                // argument count byte.
                default: {
                    this.buffer.putShort(type);
                    if (type < 300 || type > 1023) break;
                    byte count = ((ParenToken)token).argCount;
                    this.buffer.put(count);
                }
            }
        }
        byte[] bytes = new byte[this.buffer.position()];
        this.buffer.position(0);
        this.buffer.get(bytes);
        // markFlag sets bit 0x20 of header byte 2 before the bytes are stored.
        CellDrawing.markFlag(bytes, cellInfo);
        cellInfo.setBytes(bytes);
    }

    /**
     * Replaces a table reference with an ordinary reference. The target model comes from the table
     * named by the token, or else from the owner's sheet. When the target reports isSingleCell,
     * the result is a plain cell or area token; otherwise it is a three-dimensional one carrying
     * an index registered for the view's active id and the target's mode. A token with equal first
     * and last row and column becomes a single cell. Without a table manager or a target model,
     * the token is returned unchanged.
     */
    private FormulaToken resolveCrossSheetToken(Document2 dataBook, CellValue owner, NamedFuncToken nf) {
        SheetModel2 targetModel = owner.sheet;
        SpreadsheetView view = dataBook.getView();
        TableStyleManager styleMgr = (TableStyleManager)view.findEntry(10);
        if (styleMgr == null) {
            return nf;
        }
        String filterSheet = view.getNameAt(nf.nameIndex);
        AutoFilter cell = filterSheet != null ? styleMgr.findCellByName(filterSheet) : null;
        if (cell != null) {
            targetModel = cell.getView();
        }
        if (targetModel == null) {
            return nf;
        }
        String currentSheet = view.getActiveSheet();
        int refIdx = view.registerRef(view.getActiveId(), currentSheet, targetModel.getMode(), targetModel.getMode());
        boolean single = targetModel.isSingleCell();
        if (nf.firstRow == nf.lastRow && nf.firstCol == nf.lastCol) {
            if (single) {
                AreaToken area = new AreaToken(nf.firstRow, nf.firstCol, true, false);
                return area;
            }
            ArcObject arc = new ArcObject(nf.firstRow, nf.firstCol, true, false);
            arc.setExternIndex(refIdx);
            return arc;
        }
        if (single) {
            RectObject rect = new RectObject(nf.firstRow, nf.firstCol, nf.lastRow, nf.lastCol, false, false, false, false);
            return rect;
        }
        Area3DToken area3d = new Area3DToken(nf.firstRow, nf.firstCol, nf.lastRow, nf.lastCol, false, false, false, false);
        area3d.setExternIndex(refIdx);
        return area3d;
    }

    /**
     * Chooses the read mode from the store size of dataBook: below 8192 gives 0, otherwise 1. The
     * next parseTokens on this engine uses it.
     */
    public static void setBufferMode(Document2 dataBook, SpreadsheetView view) {
        CellDrawing engine = CalcFactory.getCalcForSheet(view, view.getAppContext());
        engine.bufferMode = dataBook.getStore().getSize() < 8192L ? 0 : 1;
    }

    public static void readTokensOfDoor(Document2 dataBook, SheetStorage cellInfo) {
        CellDrawing engine = CalcFactory.getCalcForSheet(dataBook.getView(), dataBook.getActiveSheet());
        engine.parseTokens(dataBook, cellInfo);
    }

    /**
     * Rebuilds the token list of a storage from its byte form. Each record either pushes an
     * operand node, or pops its operands and pushes an operator node whose children are chained
     * through prev (first child) and next (following siblings). appendNodeTokens flattens the root
     * left on the stack into items. Volatile functions mark the storage encrypted, types 469 and
     * 606 set flags 0x8000 and 2, header byte 2 restores the marker flag, and the bytes are
     * dropped afterwards.
     */
    private void parseTokens(Document2 dataBook, SheetStorage cellInfo) {
        boolean volatileFlag = false;
        int i = 3;
        byte[] data = cellInfo.getBytes();
        int length = data.length;
        // Stack depth and node pool index restart at 0, so nodes from an earlier parse are reused.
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
                    this.pushToken(new PackedRefToken(longVal));
                    break;
                }
                case 3: 
                case 4: 
                case 15: 
                case 17: 
                case 18: 
                case 107: {
                    // readBytes decodes the reference, name or external-name record in the current
                    // buffer mode.
                    CellRange token = this.helper.readBytes(data, i, null, this.bufferMode);
                    // Absolute rows read as negative 16-bit values are wrapped into the 1048576-row range.
                    if (this.bufferMode == 0 && cellInfo.getSize() == 6) {
                        if (token.startRowAbsolute) {
                            short row = (short)token.startRow;
                            if (row < 0) {
                                // For example, a stored row of -2 becomes -2 + 1048576 = 1048574.
                                token.startRow = row + 1048575 + 1;
                            }
                        }
                        if (token.endRowAbsolute) {
                            short row = (short)token.endRow;
                            if (row < 0) {
                                token.endRow = row + 1048575 + 1;
                            }
                        }
                    }
                    this.pushToken(token.toToken());
                    break;
                }
                case 5: {
                    this.pushToken(FormulaToken.FALSE_VALUE);
                    break;
                }
                case 6: {
                    this.pushToken(FormulaToken.TRUE_VALUE);
                    break;
                }
                // Arrays advance i themselves, element by element, and continue past the size step
                // at the bottom of the loop.
                case 16: {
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
                                    // Other element types are kept as error values when
                                    // isStyleIndex accepts them; anything else leaves the cell
                                    // null.
                                    if (CellStyleHelper.isStyleIndex(elementType)) {
                                        elementValue = ErrorValue.fromCode(elementType);
                                    }
                                    break;
                                }
                            }
                            arr.setCell(c, r, elementValue);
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
                    // An empty function name is replaced by a value read from the view's sheet 0,
                    // or by an empty string when that value is null.
                    if (str.equals("")) {
                        str = (String)dataBook.getView().getSheetOf(0).getValueAt(17, CellDrawing.readShortAt(data, i - 2));
                        if (str == null) {
                            str = "";
                        }
                    }
                    // The argument count is the record's last byte, and i later advances by the
                    // record size read above.
                    byte argc = (byte)ByteReader.readUnsignedByte(data, i + size - 1);
                    LinkedNode ef = this.newNode(new UserFunctionToken(str, argc));
                    LinkedNode prev = null;
                    // The last argc nodes become the children, in order. For example, records a
                    // and b followed by a two-argument call make the call's prev a, and a.next b.
                    this.cachedCount -= argc;
                    for (int j = 0; j < argc; ++j) {
                        LinkedNode child = (LinkedNode)this.stack.get(this.cachedCount + j);
                        if (j == 0) {
                            ef.prev = child;
                        } else {
                            prev.next = child;
                        }
                        prev = child;
                    }
                    this.pushNode(ef);
                    i += size;
                    continue;
                }
                case 118: {
                    this.pushToken(FormulaToken.MISSING_ARGUMENT);
                    break;
                }
                // Parentheses take exactly one child.
                case 215: {
                    LinkedNode ef = this.newNode(FormulaToken.PARENTHESES);
                    ef.prev = (LinkedNode)this.stack.get(--this.cachedCount);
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
                                ef.prev = child;
                            } else {
                                prev.next = child;
                            }
                            prev = child;
                        }
                        this.pushNode(ef);
                        // Tokens 469 and 606 set storage flags; other functions are checked for
                        // volatility, and the result accumulates over the formula.
                        switch (type) {
                            case 469: {
                                cellInfo.setValid(true, 0x8000);
                                break;
                            }
                            case 606: {
                                cellInfo.setValid(true, 2);
                                break;
                            }
                            default: {
                                volatileFlag = volatileFlag ? true : FunctionRegistry.isVolatile(type);
                                break;
                            }
                        }
                        break;
                    }
                    // Types 7 to 13 map one-to-one onto ERROR_VALUES[0] through ERROR_VALUES[6].
                    if (type >= 7 && type <= 13) {
                        this.pushToken(FormulaToken.ERROR_VALUES[type - 7]);
                        break;
                    }
                    FormulaToken ft;
                    // Types 205 to 210 index COMPARISON_OPERATORS from 0.
                    if (type >= 205 && type <= 210) {
                        ft = FormulaToken.COMPARISON_OPERATORS[type - 205];
                    } else {
                        switch (type) {
                            case 5:
                                ft = FormulaToken.FALSE_VALUE;
                                break;
                            case 6:
                                ft = FormulaToken.TRUE_VALUE;
                                break;
                            case 118:
                                ft = FormulaToken.MISSING_ARGUMENT;
                                break;
                            case 200:
                                ft = FormulaToken.ADD;
                                break;
                            case 201:
                                ft = FormulaToken.SUBTRACT;
                                break;
                            case 202:
                                ft = FormulaToken.MULTIPLY;
                                break;
                            case 203:
                                ft = FormulaToken.DIVIDE;
                                break;
                            case 204:
                                ft = FormulaToken.POWER;
                                break;
                            case 211:
                                ft = FormulaToken.INTERSECTION;
                                break;
                            case 212:
                                ft = FormulaToken.CONCAT;
                                break;
                            case 213:
                                ft = FormulaToken.PERCENT;
                                break;
                            case 214:
                                ft = FormulaToken.RANGE;
                                break;
                            case 215:
                                ft = FormulaToken.PARENTHESES;
                                break;
                            case 216:
                                ft = FormulaToken.UNARY_PLUS;
                                break;
                            case 217:
                                ft = FormulaToken.UNARY_MINUS;
                                break;
                            case 255:
                                ft = FormulaToken.UNION;
                                break;
                            default:
                                // Unknown types get a new token carrying the type.
                                ft = new FormulaToken(type, true);
                                break;
                        }
                    }
                    // getArity decides how many nodes the operator takes. With 0 it is pushed as
                    // an operand, with 1 it wraps the top node, and with 2 it takes the
                    // second-to-top as first child and the top as second.
                    byte argc = ft.getArity();
                    if (argc == 0) {
                        this.pushToken(ft);
                        break;
                    }
                    LinkedNode ef = this.newNode(ft);
                    if (argc == 1) {
                        ef.prev = (LinkedNode)this.stack.get(--this.cachedCount);
                    } else {
                        LinkedNode c2 = (LinkedNode)this.stack.get(--this.cachedCount);
                        LinkedNode c1 = (LinkedNode)this.stack.get(--this.cachedCount);
                        ef.prev = c1;
                        c1.next = c2;
                    }
                    this.pushNode(ef);
                    break;
                }
            }
            // readSize gives the length of the current record in this buffer mode.
            i += ByteReader.readSize(data, i, this.bufferMode);
        }
        this.tokens.clear();
        LinkedNode ef = (LinkedNode)this.stack.get(--this.cachedCount);
        // The root is flattened with the storage size as expression type and mode 0.
        this.appendNodeTokens((short)cellInfo.getSize(), ef, (byte)0);
        int returns = this.tokens.size();
        cellInfo.setItems((FormulaToken[])this.tokens.toArray(new FormulaToken[returns]));
        if (volatileFlag) {
            cellInfo.setEncrypted(true);
        }
        // Header byte 2 restores the marker flag that markFlag wrote.
        CellDrawing.applyFlag(data[2], cellInfo);
        cellInfo.setBytes(null);
    }

    /** storage 已加密或带有 {@link #MARKER_THRESHOLD} 标志时，在 flags[2] 上置位 0x20。 */
    public static void markFlag(final byte[] flags, final SheetStorage tc) {
        if (tc.isEncrypted() || tc.hasFlag(MARKER_THRESHOLD)) {
            flags[2] |= 0x20;
        }
    }

    /** flags 含位 0x20 时，在 storage 上设置 {@link #MARKER_THRESHOLD} 标志。 */
    public static void applyFlag(final byte flags, final SheetStorage tc) {
        if ((flags & 0x20) != 0) {
            tc.setValid(true, MARKER_THRESHOLD);
        }
    }

    /** 递归后序遍历表达式树，将每个节点的 token 追加到 tokens 列表。
     *
     * @param mode 节点的引用模式；为 3 时不再按参数位置重新计算
     */
    private void appendNodeTokens(final short exprType, final LinkedNode bi, final byte mode) {
        FormulaToken bl = bi.value;
        // Tokens with shared set live in the interning cache and are used by other formulas, so a
        // copy is made before operandClass changes.
        if (mode != bl.operandClass) {
            if (bl.shared) {
                bl = (FormulaToken) bl.clone();
                bl.shared = false;
            }
            bl.operandClass = mode;
        }
        short type = bl.getType();
        // Types 800 to 802 are renumbered to 810 to 812 on the token itself.
        if (type >= 800 && type <= 802) { type += 10; bl.type = type; }
        // 无子节点的 token：直接（必要时经缓存）追加
        if (!bl.complex) {
            // FunctionTable.skipsInterning decides which leaf types bypass the cache.
            if (!FunctionTable.skipsInterning(type))
                bl = internToken(bl);
            tokens.add(bl);
            return;
        }

        // ---- 带参数的 token ----

        // 类型 300..1023 的函数按参数位置计算各参数的引用模式
        boolean isKnownFunc = (type >= 300 && type <= 1023);

        // 类型 792、602、799 在每个参数后插入跳转 token，最后回填各跳转位置
        boolean needsArrayFixup = false;
        IntList arrayPositions = null;
        if (type == 792) {
            needsArrayFixup = true;
            arrayPositions = new IntList(3);
        } else if (type == 602) {
            needsArrayFixup = true;
            arrayPositions = new IntList(30);
        } else if (type == 799) {
            needsArrayFixup = true;
            arrayPositions = new IntList(30);
        }

        JumpToken savedArrayAR = null; // 类型 256 的跳转 token
        JumpToken oneShotUsage = null; // 与函数同类型的跳转 token
        if (needsArrayFixup) {
            oneShotUsage = new JumpToken(type, null);
            savedArrayAR = new JumpToken((short) 256, null);
        }

        char firstChar = 0;
        if (isKnownFunc) {
            firstChar = StringTable.firstChar(type);
        }

        // ---- 依次处理每个参数 ----
        int paramIdx = 0;
        LinkedNode child = bi.prev;
        while (child != null) {
            byte nodeMode = mode;
            if (isKnownFunc && mode != 3) {
                // mergeRefFlag picks each argument's mode from the expression type, the function
                // type, the function's first character from StringTable and the argument position.
                // Mode 3 is passed down unchanged.
                nodeMode = BorderWidths.mergeRefFlag(exprType, type, firstChar, paramIdx, mode);
            }
            appendNodeTokens(exprType, child, nodeMode);

            // After each argument a jump token follows, and the token count after it is recorded.
            // For example, type 602 with arguments a, b and c yields a, J602, b, J256, c, J256,
            // then the function, with positions 2, 4 and 6.
            if (needsArrayFixup) {
                JumpToken uat;
                // The first argument, and for 799 every even-numbered one, is followed by the
                // token of the function's own type; the rest are followed by the type 256 token.
                if (paramIdx == 0 || (type == 799 && paramIdx % 2 == 0)) {
                    uat = oneShotUsage;
                } else {
                    uat = savedArrayAR;
                }
                tokens.add(uat);
                arrayPositions.add(tokens.size());
            }
            child = child.next;
            paramIdx++;
        }

        // ---- 回填跳转位置 ----
        if (needsArrayFixup) {
            int arrayCount = arrayPositions.size();
            short[] positions = new short[arrayCount];
            for (int i = 0; i < arrayCount; i++) {
                positions[i] = (short) arrayPositions.get(i);
            }
            // Both jump tokens receive every recorded position before they are interned.
            oneShotUsage.setOffsets(positions);
            savedArrayAR.setOffsets(positions);
            // 缓存中已有相同 token 时，把已追加的对应位置换成缓存中的实例
            {
                // If the cache already holds an equal token, the instance appended after the first
                // argument is swapped for it.
                JumpToken canon = (JumpToken) internToken(oneShotUsage);
                if (canon != oneShotUsage) {
                    tokens.set(arrayPositions.get(0) - 1, canon);
                }
            }
            {
                // The cached type 256 token replaces the one at each later position, skipping the
                // even ones for 799.
                JumpToken canon2 = (JumpToken) internToken(savedArrayAR);
                if (canon2 != savedArrayAR) {
                    for (int i = 1; i < arrayCount; i++) {
                        if (type != 799 || (type == 799 && i % 2 != 0)) {
                            tokens.set(arrayPositions.get(i) - 1, canon2);
                        }
                    }
                }
            }

        }

        // ---- 函数本身的 token ----
        tokens.add(internToken(bl));
    }

    // ================================================================
    //  栈操作
    // ================================================================

    /** 为 token 分配节点并压栈。 */
    private void pushToken(FormulaToken e) {
        pushNode(allocNode(e));
    }

    /** 将节点压栈。 */
    private void pushNode(final LinkedNode node) {
        ensureStackCapacity(cachedCount + 1);
        stack.set(cachedCount, node);
        cachedCount++;
    }

    /** 栈列表长度不足 capacity 时以 null 补足。 */
    private void ensureStackCapacity(int capacity) {
        // Pads the list with nulls so the slot set() writes exists.
        int mod = stack.size();
        if (mod >= capacity) return;
        stack.ensureCapacity(capacity);
        for (int i = capacity - mod; i >= 0; i--)
            stack.add(null);
    }

    /** 从节点池取出下一个节点并重置为只含 token 的节点。 */
    private LinkedNode allocNode(FormulaToken e) {
        // Nodes are reused from the pool, so their links are cleared before use.
        ensurePoolCapacity(leftCol+1);
        LinkedNode li = (LinkedNode) nodePool.get(leftCol++);
        li.value = e;
        li.prev = null;
        li.next = null;
        return li;
    }

    /** 扩容 nodePool */
    private void ensurePoolCapacity(int capacity) {
        int mod = nodePool.size();
        if (mod >= capacity) return;
        nodePool.ensureCapacity(capacity);
        for (int i = capacity - mod; i >= 0; i--)
            nodePool.add(new LinkedNode());
    }

    // ================================================================
    //  token 缓存
    // ================================================================

    /** 将 recentTokens[offset..2*offset) 复制到数组开头。 */
    private void shiftRecentTokens(int offset) {
        // Called after bottomRow was halved: with bottomRow 64, entries 64..127 move to 0..63,
        // keeping the newer half.
        System.arraycopy(recentTokens, offset, recentTokens, 0, offset);
    }

    /** 查找已缓存的相同 token；不存在则缓存并返回自身 */
    private FormulaToken internToken(FormulaToken e) {
        // Searches from the newest entry down for an equal token of the same type and returns it.
        // A hit among the older 64 entries of a cache holding at least 64 is appended again so it
        // survives the next halving; the cache is halved first when 128 entries are in use. A miss
        // marks the token shared and appends it, halving first when the array is full. Tokens
        // already shared are returned as they are.
        if (e.shared) return e;
        for (int j = bottomRow - 1; j >= 0; j--) {
            FormulaToken e2 = recentTokens[j];
            if (e2.getType() == e.getType() && e2.equals(e)) {
                if (j < LRU_PROMOTION_THRESHOLD && bottomRow >= LRU_PROMOTION_THRESHOLD) {
                    if (bottomRow >= CACHE_SIZE_LIMIT) {
                        bottomRow /= 2;
                        shiftRecentTokens(bottomRow);
                    }
                    recentTokens[bottomRow++] = e2;
                }
                return e2;
            }
        }
        if (bottomRow >= recentTokens.length) {
            bottomRow /= 2;
            shiftRecentTokens(bottomRow);
        }
        // 标记 interned 并写入缓存
        e.shared = true;
        recentTokens[bottomRow++] = e;
        return e;
    }

    // ================================================================
    //  名称查找
    // ================================================================

    /**
     * 按 token 引用的名称，在对应工作表的 {@code TableStyleManager} 中查找。
     *
     * @param ti  名称 token；类型 24 时先转到其引用的工作表
     * @param tc  起始视图
     * @return 找到的结果；找不到时为 null
     */
    public static AutoFilter lookupDefinedName(NamedFuncToken ti, SpreadsheetView tc) {
        String name = tc.getNameAt(ti.nameIndex & 0xFFFF);

        if (ti.getType() == 24) {
            Object[] al = tc.getRefTarget(((BlockRefToken)ti).refIndex);
            if (al != null) tc = (CellEditor2)al[0];
        }

        if (tc != null) {
            TableStyleManager styleMgr = (TableStyleManager) tc.findEntry(10);
            if (styleMgr != null && name != null)
                return styleMgr.findCellByName(name);
        }
        return null;
    }

    /**
     * 判断单列、至少 4 行的区域能否按同一公式向下延续。
     * <p>要求：各格值类型一致，公式只引用本行的单元格或同行区域，
     * 上方各格的公式与末格相同或只差行号，且最多允许一处不同。</p>
     */
    public static boolean canMergeRange(SheetModel2 sheet, CellRange range, int lastRow, int col) {
        if (range.getColumnCount() > 1 || range.getRowCount() < 4) return false;

        // lastRow and the row above it in col must hold values of the same known kind.
        Object val1 = sheet.getCellValue(lastRow, col);
        Object val2 = sheet.getCellValue(lastRow - 1, col);
        if (!sameValueType(val1, val2)) return false;

        Object cell1 = sheet.getCellValue(range.getEndRow(), range.getEndColumn());
        if (!(cell1 instanceof SheetStorage)) return false;
        CellValue fe = (CellValue) cell1;

        // 共享公式先展开到本格再比较
        if (fe.getSize() == 1) {
            if (sheet.getObject(fe.getCount()) == null) return false;
            CellValue clone = (CellValue) fe.clone();
            int savedRow = clone.row;
            short savedCol = clone.column;
            // The expansion builds a new CellValue, so the cell's own row and column are put back.
            // collectMatchingTokens compares token rows with expr.row.
            clone = (CellValue) createShiftedSelection(clone, sheet, range.getEndRow(), range.getEndColumn());
            // 恢复原来的行列位置
            clone.row = savedRow;
            clone.column = savedCol;
            fe = clone;
        }

        // The end formula must reference only its own row; its referenced cells are listed here.
        Vector v = collectMatchingTokens(sheet, fe);
        if (v == null) return false;

        // 被引用的各列在下一行与本行的值类型须一致
        int i2 = range.getEndRow() + 1;
        for (int i = 0; i < v.size(); i++) {
            FormulaToken fu = (FormulaToken) v.get(i);
            if (fu.getType() == 3) {
                AreaToken ai = (AreaToken) fu;
                Object jx1 = sheet.getCellValue(i2, ai.col);
                Object jx2 = sheet.getCellValue(i2 - 1, ai.col);
                if (jx1 != null || jx2 != null) {
                    if (!sameValueType(jx1, sheet.getCellValue(range.getEndRow(), ai.col)))
                        return false;
                    // isUniformColumn receives the range's start row as its lastRow and its end
                    // row as si.
                    if (!isUniformColumn(sheet, range.getStartRow(), range.getEndRow(), ai.col))
                        return false;
                }
            } else if (fu.getType() == 4) {
                RectObject dx = (RectObject) fu;
                for (int col2 = dx.firstCol; col2 <= dx.lastCol; col2++) {
                    Object rx1 = sheet.getCellValue(i2, col2);
                    Object rx2 = sheet.getCellValue(i2 - 1, col2);
                    if (rx1 != null || rx2 != null) {
                        if (!sameValueType(rx1, rx2))
                            return false;
                        if (!isUniformColumn(sheet, range.getStartRow(), range.getEndRow(), col2))
                            return false;
                    }
                }
            }
        }

        // 向上逐格比较公式
        int si = range.getStartColumn();
        int sj = 0;
        int j1 = range.getStartRow();
        int es2 = 0;
        for (int ib = range.getEndRow() - 1; ib >= j1; ib--) {
            Object objVal = sheet.getCellValue(ib, si);
            if (!(objVal instanceof CellValue)) return false;
            CellValue x2 = (CellValue) objVal;

            CellArea se = null;
            if (x2.getSize() == 1) {
                se = sheet.getObject(x2.getCount());
                if (se == null) return false;
                CellValue clone2 = (CellValue) x2.clone();
                int sr2 = clone2.row;
                short sc2 = clone2.column;
                clone2 = (CellValue) createShiftedSelection(clone2, sheet, ib, si);
                clone2.row = sr2;
                clone2.column = sc2;
                x2 = clone2;
                // 与末格同属一个共享区：跳到该共享区之上继续
                if (se.getRow() == fe.row && se.getColumn() == fe.column) {
                    int np = se.getRow();
                    if (np <= j1) return true;
                    ib = np;
                    continue;
                }
            }

            if (collectMatchingTokens(sheet, x2) == null) return false;

            // Equal formulas, or ones differing only in rows, continue the scan.
            if (fe.equals(x2) || sameTokens(fe.getItems(), x2.getItems(), true))
                continue;

            // 只允许一处不同；第一次出现时扫描范围向上多一行
            sj++;
            if (sj == 1 && es2 == 0) {
                j1 --;
                es2 = 1;
            } else if (sj > 1) {
                return false;
            }
        }
        return true;
    }

    // ================================================================
    //  公共工具方法
    // ================================================================

    /** 收集公式中只引用公式所在行的单元格/区域 token；含其他引用或特定类型时返回 null */
    private static Vector collectMatchingTokens(SheetModel2 sheet, CellValue expr) {
        // Shared formulas are read from their area; a missing area gives null.
        if (expr.getSize() == 1) {
            CellArea cr = sheet.getObject(expr.getCount());
            if (cr == null) return null;
            expr = (CellValue) cr.getFormat();
        }
        FormulaToken[] tokens = expr.getItems();
        Vector v = new Vector<>();
        for (int i = 0; i < tokens.length; i++) {
            FormulaToken t = tokens[i];
            switch (t.getType()) {
            case 15:
            case 17:
            case 18:
            case 23:
            case 24:
            case 107:
                // Any three-dimensional, table or name token rejects the formula.
                return null;
            case 3:
                if (((AreaToken) t).row != expr.row) return null;
                v.add(t);
                break;
            case 4:
                RectObject dt = (RectObject) t;
                if (dt.firstRow != dt.lastRow || dt.firstRow != expr.row) return null;
                v.add(t);
                break;
            default:
                break;
            }
        }
        return v.isEmpty() ? null : v;
    }

    /** 判断两格公式是否相同（sn 为 true 时只允许行不同，否则只允许列不同）。 */
    public static boolean isSameFormula(CellValue ti1, CellValue ti2, SheetModel2 sheet, boolean sn) {
        if (ti1.getSize() == 1 || ti2.getSize() == 1) {
            // Two cells of the same shared area count as the same formula at once when their rows
            // differ (sn) or their columns differ (not sn).
            if (ti1.getCount() == ti2.getCount()) {
                if ((sn && ti1.row != ti2.row)
                    || (!sn && ti1.column != ti2.column))
                    return true;
            } else if (ti1.getSize() == 0) {
                // ti1 是否为 ti2 所在共享区的基准格
                CellArea s = sheet.getObject(ti2.getCount());
                if (s != null && s.getRow() == ti1.row && s.getColumn() == ti1.column)
                    return true;
            } else if (ti2.getSize() == 0) {
                // ti2 是否为 ti1 所在共享区的基准格
                CellArea s = sheet.getObject(ti1.getCount());
                if (s != null && s.getRow() == ti2.row && s.getColumn() == ti2.column)
                    return true;
            }
        }

        // Otherwise the token arrays are compared, with shared formulas read through their area's
        // tokens.
        return sameTokens(getFormulaArray(ti1, sheet),
                             getFormulaArray(ti2, sheet), sn);
    }

    /**
     * 逐 token 比对。引用 token 在 sn 为 true 时须行不同、列相同，
     * 为 false 时须行相同、列不同；其他 token 须相等。
     */
    private static boolean sameTokens(FormulaToken[] f1, FormulaToken[] f2, boolean sn) {
        int l = f1.length;
        if (l != f2.length) return false;
        for (int i = 0; i < l; i++) {
            FormulaToken t1 = f1[i];
            FormulaToken t2 = f2[i];
            int t = t1.getType();
            // For example, with sn set, A5 against A6 passes (the row differs and the column is
            // the same), while A5 against B6 fails.
            if (t == 3 && t2.getType() == 3) {
                AreaToken a1 = (AreaToken) t1;
                AreaToken a2 = (AreaToken) t2;
                if ((sn && (a1.row == a2.row || a1.col != a2.col))
                    || (!sn && (a1.row != a2.row || a1.col == a2.col)))
                    return false;
            } else if (t == 4 && t2.getType() == 4) {
                RectObject d1 = (RectObject) t1;
                RectObject d2 = (RectObject) t2;
                if ((sn && (d1.firstRow == d2.firstRow
                        || d1.firstCol != d2.firstCol
                        || d1.lastCol != d2.lastCol))
                    || (!sn && (d1.firstRow != d2.firstRow
                        || d1.firstCol == d2.firstCol
                        || d1.lastCol == d2.lastCol)))
                    return false;
            } else if (!t1.equals(t2)) {
                return false;
            }
        }
        return true;
    }

    /** Number、DecimalValue 或 LongValue 视为数值 */
    public static boolean isNumericValue(Object val) {
        return (val instanceof Number) || (val instanceof DecimalValue) || (val instanceof LongValue);
    }

    /** 两值属于同一已知类型时返回 true；第一个值类型未知时返回 false */
    public static boolean sameValueType(Object val1, Object val2) {
        int t1 = valueKind(val1);
        if (t1 == -1) return false;
        int t2 = valueKind(val2);
        return t1 == t2;
    }

    /** 值类型编号：数值 0，字符串 1，SheetStorage 2，ErrorValue 3，其他 -1 */
    private static int valueKind(Object val) {
        if (isNumericValue(val)) return 0;
        if (val instanceof String) return 1;
        if (val instanceof SheetStorage) return 2;
        if (val instanceof ErrorValue) return 3;
        return -1;
    }

    /**
     * 同列中 lastRow、lastRow+1、lastRow+2 与 si 四格：lastRow 有已知类型时，
     * 其余三格中至少两格与之同类型；否则其余三格须同为一种已知类型。
     */
    public static boolean isUniformColumn(SheetModel2 sheet, int lastRow, int si, int col) {
        int t0 = valueKind(sheet.getCellValue(lastRow, col));
        int t1 = valueKind(sheet.getCellValue(lastRow+1, col));
        int t2 = valueKind(sheet.getCellValue(lastRow+2, col));
        int ts = valueKind(sheet.getCellValue(si, col));
        // For example, kinds 0, 0, 1 and 0 for lastRow, lastRow+1, lastRow+2 and si pass, since
        // lastRow matches both lastRow+1 and si.
        if (t0 != -1) {
            if ((t0 == t1 && t0 == t2) || (t0 == t1 && t0 == ts) || (t0 == t2 && t0 == ts))
                return true;
        } else if (t1 != -1 && t1 == t2 && t1 == ts) {
            return true;
        }
        return false;
    }

    /** 类型为 469、470、501、506、507、525、528 之一时返回 true。 */
    public static boolean isSpecialRecord(Short type) {
        switch (type) {
            case 469:
            case 470:
            case 501:
            case 506:
            case 507:
            case 525:
            case 528:
                return true;
            default:
                return false;
        }
    }

    // ================================================================
    //  区域记录
    // ================================================================

    /**
     * 把区域并入 map 中 key 对应的 CellRange[] 的 sheetIdx 项，数组不够长时扩容。
     *
     * @return 区域已被原有记录包含时为 false，否则为 true
     */
    private static boolean addDoor(String tblFile, int sheetIdx,
                                   int row1, int col1, int row2, int col2,
                                   HashMap map) {
        // Example: with rows 0..5, columns 0..3 recorded for a sheet, adding rows 2..3, columns
        // 1..2 returns false, while adding rows 4..8 stores the union and returns true.
        Object val = map.get(tblFile);
        if (val instanceof CellRange[]) {
            CellRange[] arr = (CellRange[]) val;
            if (sheetIdx < arr.length) {
                CellRange existing = arr[sheetIdx];
                if (existing == null) {
                    arr[sheetIdx] = new CellRange(row1, col1, row2, col2);
                } else {
                    if (existing.contains(row1, col1, row2, col2))
                        return false;
                    arr[sheetIdx] = existing.union(row1, col1, row2, col2);
                }
                map.put(tblFile, arr);
            } else {
                // A sheet index beyond the array grows a copy to sheetIdx + 1 entries.
                CellRange crNew = new CellRange(row1, col1, row2, col2);
                CellRange[] arrNew = new CellRange[sheetIdx + 1];
                System.arraycopy(arr, 0, arrNew, 0, arr.length);
                arrNew[sheetIdx] = crNew;
                map.put(tblFile, arrNew);
            }
        } else {
            CellRange[] arrNew = new CellRange[sheetIdx + 1];
            arrNew[sheetIdx] = new CellRange(row1, col1, row2, col2);
            map.put(tblFile, arrNew);
        }
        return true;
    }

    /** 清空两个静态映射 */
    public static void clearCaches() {
        // After clearing, removeReferenceChecked and shiftRefs treat every region as new again.
        cellMap.clear();
        cacheMap.clear();
    }
}
