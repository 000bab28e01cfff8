/*
 * Walks formula token arrays to find what they reference and to rewrite those references when
 * cells or sheets move. markReferenced and collectRanges follow names and cross-sheet links
 * recursively. markReferenced sets sheet and name indexes in a two-row flag table, while
 * collectRanges gathers CellRef and CellRange values without duplicates. clearInvalidRefs,
 * adjustRefs and pruneRefs hand each reference token to a RangeShifter and put the static
 * placeholder in the slot of any token it rejects, so initTokens must run first, and releaseTokens
 * clears that state again. shiftRefCore does the row and column arithmetic behind the three
 * shiftRef variants, and the static getters return scratch objects held by the per-view instance
 * that CalcFactory supplies.
 */
package app.sheet.formula.eval;

import formula.eval.ByteStream;
import app.layout.CalcFactory;
import app.value.CellValue;
import emo.doors.CellRange;
import app.sheet.edit2.RangeShifter;
import app.sheet.paste.CellBlock;
import sheet.formula.text.CellRef;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.BlockRefToken;
import sheet.formula.text.token.ExternalRefToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.NameToken;
import sheet.formula.text.token.NamedFuncToken;
import sheet.formula.text.token.RectObject;
import app.sheet.subtotal.AutoFilter;
import game.commonkit.CellReferenceParser;
import emo.doors.CellRegion;
import emo.doors.ConfigStore;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import formula.eval.FillRangeInfo;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

// Reference handling for formula token lists: collecting the referenced ranges and
// shifting references when cells or sheets move.
public final class FormulaRefs {
    private static ArrayList byteCache;
    private static FormulaToken emptyToken;
    /**
     * Written into a formula array in place of each reference token that a RangeShifter rejects;
     * it is null until initTokens runs and again after releaseTokens.
     */
    private static FormulaToken placeholder;
    private static boolean globalFlag;
    private static boolean globalOption;
    /**
     * Visited list that markVisited falls back to when its caller passes no stack. It is shared by
     * all calls and emptied only by releaseTokens, so an array recorded once stays recorded until
     * then.
     */
    private static Vector collected = new Vector();
    private static HashMap cacheMap = new HashMap();
    private static HashMap cellMap = new HashMap();
    private ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
    private ArrayList tokens = new ArrayList();
    private int bufferMode = 0;
    private ArrayList stack  = new ArrayList();
    private int stackSize;
    private ArrayList nodePool = new ArrayList();
    private FormulaToken[] recentTokens = new FormulaToken[128];
    private int recentCount;
    private int cachedCount = 0;
    private SheetStorage defaultFormula = new CellValue(1);
    /**
     * Per-instance scratch objects; the static getters below reach them through the instance
     * CalcFactory returns for a view and context.
     */
    private ByteStream borderCache = new ByteStream();
    private FillRangeInfo scratch = new FillRangeInfo();
    private CellReferenceParser helper = new CellReferenceParser();
    public HashMap namedCache = new HashMap();

    /**
     * Takes presets 6 and 4 as the placeholder and empty token and starts a fresh byte cache; call
     * it before any method that may substitute the placeholder, or rejected tokens are replaced by
     * null.
     */
    public static void initTokens() {
        placeholder = FormulaToken.presets[6];
        emptyToken = FormulaToken.presets[4];
        byteCache = new ArrayList();
    }

    /**
     * Drops the preset references and the byte cache, and empties the shared visited list so the
     * next markReferenced run without its own stack starts with no arrays recorded.
     */
    public static void releaseTokens() {
        placeholder = null;
        emptyToken = null;
        byteCache = null;
        collected.clear();
    }

    /**
     * Each getter resolves the FormulaRefs instance CalcFactory keeps for the given view and
     * context and returns one of its fields; getHelper passes a null view.
     */
    public static ByteStream getPool(SpreadsheetView view, AppContext2 appContext) {
        return CalcFactory.getFormulaRefs(view, appContext).borderCache;
    }

    public static FillRangeInfo getScratch(SpreadsheetView view, AppContext2 appContext) {
        return CalcFactory.getFormulaRefs(view, appContext).scratch;
    }

    public static CellReferenceParser getHelper(AppContext2 appContext) {
        return CalcFactory.getFormulaRefs(null, appContext).helper;
    }

    /**
     * Scans from the last token backwards and returns true at the first NameToken whose nameIndex,
     * masked to its low 16 bits, equals paramId. Because of the mask, a nameIndex of -1 compares
     * as 65535. A null array gives false, and tokens of other classes are ignored.
     */
    public static boolean containsParamRef(FormulaToken[] formulaRuns, int paramId) {
        if (formulaRuns == null) {
            return false;
        }

        for (int i = formulaRuns.length - 1; i >= 0; --i) {
            FormulaToken formulaToken = formulaRuns[i];
            if (formulaToken instanceof NameToken
                    && (((NameToken)formulaToken).nameIndex & 0xFFFF) == paramId) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when the store's size is zero and no RectObject item mixes relative and absolute
     * flags within its row pair or its column pair. XOR is true when exactly one side is relative:
     * a first row that is relative with a last row that is absolute makes the result false.
     */
    public static boolean isUnchanged(SheetStorage store) {
        if (store.getSize() != 0) {
            return false;
        }

        for (FormulaToken element : store.getItems()) {
            if (element instanceof RectObject) {
                RectObject range = (RectObject)element;
                if (range.firstRowRelative ^ range.lastRowRelative || range.firstColRelative ^ range.lastColRelative) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Records in flags[0] the sheet or reference indexes and in flags[1] the name indexes that a
     * token list reaches, descending into name definitions. flags needs at least two rows. An
     * index beyond a row's length is not recorded but is still followed. stack is the visited list
     * handed to markVisited; null makes it use the shared static list.
     */
    public static void markReferenced(FormulaToken[] formulaRuns, SpreadsheetView view, int ownerIndex, boolean[][] flags, Vector stack) {
        if (formulaRuns == null) {
            return;
        }

        for (FormulaToken formulaToken : formulaRuns) {
            switch (formulaToken.getType()) {
                // Flags both indexes, then follows the name's definition on the target sheet only
                // when the reference resolves back to this same view. A definition containing a
                // token equal to this one is not entered, which stops a name from recursing
                // straight into itself.
                case 15: {
                    int externalRefIndex = ((NameToken)formulaToken).nameIndex & '\uffff';
                    if (externalRefIndex < flags[1].length) {
                        flags[1][externalRefIndex] = true;
                    }

                    int refIndex = ((ExternalRefToken)formulaToken).refIndex;
                    if (refIndex < flags[0].length) {
                        flags[0][refIndex] = true;
                    }

                    Object[] target = view.getRefTarget(refIndex);
                    if (target != null) {
                        SpreadsheetView targetOwner = (SpreadsheetView)target[0];
                        // break only leaves the switch, so the loop goes on with the next token.
                        if (targetOwner != view) {
                            break;
                        }

                        int[] targetid = (int[])target[1];
                        int targetIndex = targetid[0];
                        int targetOwnerIndex = targetid[1];
                        // A -1 in either slot of the resolved id pair leaves the target
                        // unresolved, so nothing is followed.
                        if (targetOwner != null && targetIndex != -1 && targetOwnerIndex != -1) {
                            String name = view.getNameAt(externalRefIndex);
                            SheetModel2 sheet = view.getSheetById(targetIndex);
                            SheetStorage store = targetOwner.loadSource(sheet, name);
                            if (store != null) {
                                FormulaToken[] ftp = store.getItems();
                                boolean hasMatch = false;
                                for (int p1 = 0; p1 < ftp.length; p1++) {
                                    if (ftp[p1] instanceof ExternalRefToken && ftp[p1].equals(formulaToken)) {
                                        hasMatch = true;
                                        break;
                                    }
                                }

                                if (!hasMatch) {
                                    markReferenced(ftp, view, ownerIndex, flags, stack);
                                }
                            }
                        }
                    }
                    break;
                }
                // Only the sheet index is flagged for this type and the next; nothing further is
                // loaded.
                case 17: {
                    int refIndex = ((ArcObject)formulaToken).sheetIndex;
                    if (refIndex < flags[0].length) {
                        flags[0][refIndex] = true;
                    }
                    break;
                }
                case 18: {
                    int refIndex = ((Area3DToken)formulaToken).sheetIndex;
                    if (refIndex < flags[0].length) {
                        flags[0][refIndex] = true;
                    }
                    break;
                }
                // A name already flagged is skipped, so each name within flags[1] is followed at
                // most once per flag table. Otherwise the definition is loaded from the sheet at
                // ownerIndex and followed unless markVisited has already seen that array.
                case 23: {
                    int externalRefIndex1 = ((NamedFuncToken)formulaToken).nameIndex & '\uffff';
                    if (externalRefIndex1 < flags[1].length) {
                        if (flags[1][externalRefIndex1]) {
                            break;
                        }

                        flags[1][externalRefIndex1] = true;
                    }

                    String name = view.getNameAt(externalRefIndex1);
                    SheetModel2 sheet = view.getSheetByIndex(ownerIndex);
                    SheetStorage store = view.loadSource(sheet, name);
                    if (store != null) {
                        FormulaToken[] formulaTokens = store.getItems();
                        // Arrays compare by identity here, so this catches only the very same
                        // array object returned again by loadSource.
                        if (markVisited(formulaTokens, stack)) {
                            break;
                        }

                        markReferenced(formulaTokens, view, ownerIndex, flags, stack);
                    }
                    break;
                }
                // Same flow as the first external case, except that the loaded definition is
                // followed without the self-match check or markVisited.
                case 24: {
                    int externalRefIndex2 = ((NamedFuncToken)formulaToken).nameIndex & '\uffff';
                    if (externalRefIndex2 < flags[1].length) {
                        flags[1][externalRefIndex2] = true;
                    }

                    int refIndex = ((BlockRefToken)formulaToken).refIndex;
                    if (refIndex < flags[0].length) {
                        flags[0][refIndex] = true;
                    }

                    Object[] target1 = view.getRefTarget(refIndex);
                    if (target1 != null) {
                        SpreadsheetView targetOwner = (SpreadsheetView)target1[0];
                        if (targetOwner != view) {
                            break;
                        }

                        int[] targetId = (int[])target1[1];
                        int targetIndex = targetId[0];
                        int targetOwnerIndex = targetId[1];
                        if (targetOwner != null && targetIndex != -1 && targetOwnerIndex != -1) {
                            String name = view.getNameAt(externalRefIndex2);
                            SheetModel2 sheet = view.getSheetById(targetIndex);
                            SheetStorage store = targetOwner.loadSource(sheet, name);
                            if (store != null) {
                                FormulaToken[] formulaTokens = store.getItems();
                                markReferenced(formulaTokens, view, ownerIndex, flags, stack);
                            }
                        }
                    }
                    break;
                }
                // Handled exactly like the named-function case above, reading the index from a
                // NameToken instead.
                case 107: {
                    int externalRefIndex3 = ((NameToken)formulaToken).nameIndex & '\uffff';
                    if (externalRefIndex3 < flags[1].length) {
                        if (flags[1][externalRefIndex3]) {
                            break;
                        }

                        flags[1][externalRefIndex3] = true;
                    }

                    String name = view.getNameAt(externalRefIndex3);
                    SheetModel2 sheet = view.getSheetByIndex(ownerIndex);
                    SheetStorage store = view.loadSource(sheet, name);
                    if (store != null) {
                        FormulaToken[] formulaTokens = store.getItems();
                        if (markVisited(formulaTokens, stack)) {
                            break;
                        }

                        markReferenced(formulaTokens, view, ownerIndex, flags, stack);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Searches the list newest-first; a hit returns true, and a miss appends the array and returns
     * false, so the first call for an array both records it and allows the visit.
     */
    private static boolean markVisited(FormulaToken[] formulaTokens, Vector stack) {
        if (stack == null) {
            stack = collected;
        }

        for (int i = stack.size() - 1; i >= 0; --i) {
            if (formulaTokens.equals(stack.get(i))) {
                return true;
            }
        }

        stack.add(formulaTokens);
        return false;
    }

    /**
     * Adds every cell or area the tokens refer to, skipping values the vector already contains by
     * equals, so ranges acts as an ordered set across calls. With refresh true, each cloned range
     * is first moved by rowOffset and colOffset through shiftRef, which can set a corner to -1
     * when it leaves the grid. Local references carry the view's document title and the sheet's
     * index.
     */
    public static void collectRanges(Vector ranges, FormulaToken[] formulaTokens, boolean refresh, int rowOffset, int colOffset, SpreadsheetView view, SheetModel2 sheet) {
        String localModel = view.getDocument().getTitle();
        int sheetIndex = sheet.getIndex();

        for (FormulaToken formulaToken : formulaTokens) {
            short tokenType = formulaToken.getType();
            switch (tokenType) {
                // Only the start corner and its absolute flags go into the CellRef; any end corner
                // of the clone is ignored.
                case 3: {
                    CellRange range = CellReferenceParser.cloneWithContext(formulaToken, sheet);
                    if (refresh) {
                        shiftRef(range, rowOffset, colOffset);
                    }

                    CellRef cellRef = new CellRef(localModel, sheetIndex, range.startRow, range.startColumn, range.startRowAbsolute, range.startColumnAbsolute);
                    if (!ranges.contains(cellRef)) {
                        ranges.add(cellRef);
                    }
                    break;
                }
                case 4:
                case 23: {
                    CellRange range1 = CellReferenceParser.cloneWithContext(formulaToken, sheet);
                    if (refresh) {
                        shiftRef(range1, rowOffset, colOffset);
                    }

                    // For type 23 the sheet comes from the AutoFilter that lookupDefinedName
                    // returns, when it returns one. Otherwise, and always for type 4, the current
                    // sheet index is used for both ends.
                    AutoFilter autoFilter = null;
                    if (tokenType == 23) {
                        autoFilter = lookupDefinedName((NamedFuncToken)formulaToken, view);
                    }

                    CellRange cellRange2 = null;
                    if (autoFilter != null) {
                        cellRange2 = new CellRange(localModel, autoFilter.getSheetIndex(), autoFilter.getSheetIndex(), range1.startRow, range1.endRow, range1.startColumn, range1.endColumn, range1.startRowAbsolute, range1.endRowAbsolute, range1.startColumnAbsolute, range1.endColumnAbsolute);
                    } else {
                        cellRange2 = new CellRange(localModel, sheetIndex, sheetIndex, range1.startRow, range1.endRow, range1.startColumn, range1.endColumn, range1.startRowAbsolute, range1.endRowAbsolute, range1.startColumnAbsolute, range1.endColumnAbsolute);
                    }

                    if (!ranges.contains(cellRange2)) {
                        ranges.add(cellRange2);
                    }
                    break;
                }
                case 17:
                case 18:
                case 24: {
                    CellRange range2 = CellReferenceParser.cloneWithContext(formulaToken, sheet);
                    if (refresh) {
                        shiftRef(range2, rowOffset, colOffset);
                    }

                    // The reference resolves to a pair of an owner view, which may be null, and an
                    // int array of two sheet ids; no pair means nothing is added for this token.
                    Object[] target = view.getRefTarget(range2.refIndex);
                    if (target == null) {
                        break;
                    }

                    SpreadsheetView targetOwner = null;
                    if (target[0] != null) {
                        targetOwner = (SpreadsheetView)target[0];
                        int[] targetId = (int[])target[1];
                        int sheetIndexId1 = targetId[0];
                        int sheetIndexId2 = targetId[1];
                        if (sheetIndexId1 != -1 && sheetIndexId2 != -1) {
                            // Different ids produce one range spanning both sheets for any of the
                            // three types, even type 17, and the case ends there. If either sheet
                            // is not found, nothing is added.
                            if (sheetIndexId1 != sheetIndexId2) {
                                SheetModel2 sheet1 = targetOwner.getSheetById(sheetIndexId1);
                                SheetModel2 sheet2 = targetOwner.getSheetById(sheetIndexId2);
                                if (sheet1 != null && sheet2 != null) {
                                    CellRange cellRange21 = new CellRange(targetOwner.getDocument().getTitle(), sheet1.getIndex(), sheet2.getIndex(), range2.startRow, range2.endRow, range2.startColumn, range2.endColumn, range2.startRowAbsolute, range2.endRowAbsolute, range2.startColumnAbsolute, range2.endColumnAbsolute);
                                    if (!ranges.contains(cellRange21)) {
                                        ranges.add(cellRange21);
                                    }
                                }
                                break;
                            }

                            SheetModel2 targetSheet = targetOwner.getSheetById(sheetIndexId1);
                            if (targetSheet == null) {
                                break;
                            }

                            // Type 17 keeps only the start corner as a CellRef; types 18 and 24
                            // keep the whole area on the single target sheet.
                            if (tokenType == 17) {
                                CellRef cellRef1 = new CellRef(targetOwner.getDocument().getTitle(), targetSheet.getIndex(), range2.startRow, range2.startColumn, range2.startRowAbsolute, range2.startColumnAbsolute);
                                if (!ranges.contains(cellRef1)) {
                                    ranges.add(cellRef1);
                                }
                            } else {
                                CellRange cellRange2 = new CellRange(targetOwner.getDocument().getTitle(), targetSheet.getIndex(), targetSheet.getIndex(), range2.startRow, range2.endRow, range2.startColumn, range2.endColumn, range2.startRowAbsolute, range2.endRowAbsolute, range2.startColumnAbsolute, range2.endColumnAbsolute);
                                if (!ranges.contains(cellRange2)) {
                                    ranges.add(cellRange2);
                                }
                            }
                        }
                    } else {
                        // Without an owner view the ids are treated as zero-based and raised by
                        // one, so ids 0 and 2 become sheets 1 and 3. The document name is the
                        // range's directory joined with its file name, and negative ids add
                        // nothing.
                        int[] targetId = (int[])target[1];
                        int sheetIndexId1 = targetId[0];
                        int sheetIndexId2 = targetId[1];
                        if (sheetIndexId1 >= 0 && sheetIndexId2 >= 0) {
                            ++sheetIndexId1;
                            ++sheetIndexId2;
                            String name = range2.directory.concat(range2.fileName);
                            if (tokenType == 17) {
                                CellRef cellRef1 = new CellRef(name, sheetIndexId1, range2.startRow, range2.startColumn, range2.startRowAbsolute, range2.startColumnAbsolute);
                                if (!ranges.contains(cellRef1)) {
                                    ranges.add(cellRef1);
                                }
                            } else {
                                CellRange cellRange2 = new CellRange(name, sheetIndexId1, sheetIndexId2, range2.startRow, range2.endRow, range2.startColumn, range2.endColumn, range2.startRowAbsolute, range2.endRowAbsolute, range2.startColumnAbsolute, range2.endColumnAbsolute);
                                if (!ranges.contains(cellRange2)) {
                                    ranges.add(cellRange2);
                                }
                            }
                        }
                    }
                    break;
                }
                // Flag 2048 is set on the store while its items are walked, so a name that reaches
                // itself is not entered again. It is then cleared so that later calls can visit
                // the name once more. The same sheet and offsets are passed down.
                case 107: {
                    String name = view.getNameAt(((NameToken)formulaToken).nameIndex & '\uffff');
                    SheetStorage store = view.loadSource(sheet, name);
                    if (store != null && !store.hasFlag(2048)) {
                        store.setValid(true, 2048);
                        collectRanges(ranges, store.getItems(), refresh, rowOffset, colOffset, view, sheet);
                        store.setValid(false, 2048);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Loads the tracker with each reference token under the document's config and replaces every
     * token that adjustRangeFormula rejects with the placeholder. The array is changed in place
     * and keeps its length, and the view serves as both source and target.
     */
    public static void clearInvalidRefs(SpreadsheetView view, FormulaToken[] formulaTokens, RangeShifter arr) {
        int length = formulaTokens.length;
        ConfigStore store = view.getDocument().getConfigStore();
        FillRangeInfo info = arr.getTracker();

        for (int i = 0; i < length; ++i) {
            FormulaToken formulaToken = formulaTokens[i];
            short tokenType = formulaToken.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                info.set(store, formulaToken);
                if (!arr.adjustRangeFormula(formulaToken, view, view)) {
                    formulaTokens[i] = placeholder;
                }
            }
        }
    }

    // Returns bit 1 when a token was replaced by the placeholder, bit 0 when a reference was affected.
    public static int adjustRefs(SpreadsheetView view, SpreadsheetView targetModel, int sheetIndex, SheetStorage formulaStore, RangeShifter arr) {
        // hasChange is set when the tracker reports a start row, start column or end sheet other
        // than -1; changed is set when any token was replaced. For example, one shifted token and
        // one rejected token give (1<<1)|1 = 3, and a list with no reference tokens gives 0.
        boolean hasChange = false;
        boolean changed = false;
        FormulaToken[] formulaRuns = formulaStore.getItems();
        int length = formulaRuns.length;
        ConfigStore config = view.getDocument().getConfigStore();
        FillRangeInfo info = arr.getTracker();

        for (int runIndex = 0; runIndex < length; ++runIndex) {
            FormulaToken formulaToken = formulaRuns[runIndex];
            short tokenType = formulaToken.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18 || tokenType == 23 || tokenType == 24) {
                info.set(config, formulaToken);
                int rowIndex = info.getStartRow();
                int colIndex = info.getStartCol();
                // Types 3 and 4 are skipped unless arr accepts the formula's own sheetIndex, and
                // types 17 and 18 unless it accepts the sheet the tracker reports; types 23 and 24
                // are never skipped here.
                if ((tokenType == 3 || tokenType == 4) && !arr.isSheetIndex(sheetIndex) || (tokenType == 17 || tokenType == 18) && !arr.isSheetIndex(info.getSheetIndex(view))) {
                    continue;
                }

                if (rowIndex != -1 || colIndex != -1 || info.getEndSheetIndex(view) != -1) {
                    hasChange = true;
                }

                // shared tokens are copied before they are changed
                if (formulaToken.shared) {
                    // The copy takes the original's slot so that adjustFormula changes only this
                    // formula's token, and with shared cleared a later pass changes that copy
                    // directly instead of cloning it again.
                    formulaToken = (FormulaToken)formulaToken.clone();
                    formulaToken.shared = false;
                    formulaRuns[runIndex] = formulaToken;
                }

                // A rejected token is replaced by the placeholder itself, not by a copy, so every
                // such slot refers to the same object.
                if (!arr.adjustFormula(formulaToken, view, targetModel)) {
                    formulaRuns[runIndex] = placeholder;
                    changed = true;
                }
            }
        }

        return (changed ? 1 : 0) << 1 | (hasChange ? 1 : 0);
    }

    /**
     * Reads the config of targetModel rather than of view, and adjusts tokens in place without
     * first copying shared ones.
     */
    public static void pruneRefs(SpreadsheetView view, SpreadsheetView targetModel, int sheetIndex, SheetStorage formulaStore, RangeShifter arr) {
        FormulaToken[] formulaRuns = formulaStore.getItems();
        int length = formulaRuns.length;
        ConfigStore config = targetModel.getDocument().getConfigStore();
        FillRangeInfo info = arr.getTracker();

        for (int runIndex = 0; runIndex < length; ++runIndex) {
            FormulaToken formulaToken = formulaRuns[runIndex];
            short tokenType = formulaToken.getType();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                info.set(config, formulaToken);
                // adjustFormula is called only when the tracker reports a sheet index other than
                // -1 or arr accepts sheetIndex. Otherwise the token is left untouched, and a
                // rejected token becomes the placeholder.
                if ((info.getSheetIndex(view) != -1 || info.getSheetIndex(view) != -1 || arr.isSheetIndex(sheetIndex)) && !arr.adjustFormula(formulaToken, view, targetModel)) {
                    formulaRuns[runIndex] = placeholder;
                }
            }
        }
    }

    /**
     * Plain shift: a corner that leaves the grid is marked -1, and corners are not reordered.
     */
    static void shiftRef(CellRange range, int rowOffset, int colOffset) {
        shiftRefCore(range, rowOffset, colOffset, false, false);
    }

    /**
     * Always puts the corners in order after shifting. The swap argument goes to the normalize
     * slot, so it chooses between wrapping and marking -1.
     */
    static void shiftRefNormalized(CellRange range, int rows, int cols, boolean swap) {
        shiftRefCore(range, rows, cols, swap, true);
    }

    /**
     * Wraps coordinates that leave the grid by masking them instead of marking -1, and leaves the
     * corners in the order they end up in.
     */
    public static void shiftRefClamped(CellRange range, int rows, int cols) {
        shiftRefCore(range, rows, cols, true, false);
    }

    /**
     * Adds rows and cols to each relative coordinate, while absolute ones stay put. Zero offsets
     * return at once with no bounds check, so a range already outside the grid passes through
     * unchanged.
     */
    public static void shiftRefCore(CellRange range, int rows, int cols, boolean normalize, boolean swapCorners) {
        if (rows != 0 || cols != 0) {
            if (!range.startRowAbsolute) {
                range.startRow += rows;
            }

            if (!range.startColumnAbsolute) {
                range.startColumn += cols;
            }

            // Valid rows are 0 to 1048575 and valid columns 0 to 16383. Masking wraps values
            // around: row -1 becomes 1048575 and row 1048576 becomes 0. Without normalize both
            // start coordinates become -1 and the method returns before the end corner is touched.
            if (range.startRow < 0 || range.startRow > 1048575 || range.startColumn < 0 || range.startColumn > 16383) {
                if (normalize) {
                    range.startRow &= 1048575;
                    range.startColumn &= 16383;
                } else {
                    range.startRow = -1;
                    range.startColumn = -1;
                    return;
                }
            }

            // For range types 3 and 17 the end corner is not shifted, matching collectRanges,
            // which reads only the start of those types.
            if (range.getType() == 3 || range.getType() == 17) {
                return;
            }

            if (!range.endRowAbsolute) {
                range.endRow += rows;
            }

            if (!range.endColumnAbsolute) {
                range.endColumn += cols;
            }

            if (range.endRow < 0 || range.endRow > 1048575 || range.endColumn < 0 || range.endColumn > 16383) {
                if (normalize) {
                    range.endRow &= 1048575;
                    range.endColumn &= 16383;
                } else {
                    range.endRow = -1;
                    range.endColumn = -1;
                    return;
                }
            }

            // This is reached only when both corners are in range or were wrapped. After wrapping,
            // a start row of -1 that became 1048575 against an end row of 5 is swapped to
            // 5..1048575, and rows 10 and 4 likewise become 4 and 10.
            if (swapCorners) {
                int row;
                if (range.startRow > range.endRow) {
                    row = range.startRow;
                    range.startRow = range.endRow;
                    range.endRow = row;
                }

                if (range.startColumn > range.endColumn) {
                    row = range.startColumn;
                    range.startColumn = range.endColumn;
                    range.endColumn = row;
                }
            }
        }
    }

    /**
     * Reads the cursor sheet of each block and the first region of paste2, then hands these with
     * the formula data to adjustOnMove and returns its result.
     */
    public static Object translateRef(CellBlock paste, CellBlock paste2, Object formulaData, SpreadsheetView view, SheetModel2 sheet) {
        SheetModel2 sourceSheet = paste.getCursor();
        CellRegion range = paste2.ranges[0];
        SheetModel2 targetSheet = paste2.getCursor();
        CellRegion range2 = paste2.ranges[0];
        return adjustOnMove(sourceSheet, range, targetSheet, range2, formulaData, view, sheet);
    }

}
