/*
 * Drives formula recalculation: static entry points get a RecalcController through CalcFactory and
 * turn edit, paste, filter, open and formula-adjust requests into rectangles to recompute. A
 * request becomes a chain of RecalcNode ranges built from the model's dependency data.
 * scanDirtyCells expands that chain into a doubly linked list of formula cells, threaded through
 * CellValue.dependent and CellValue.arrayRef, and runCalculation evaluates the list through the
 * CellEvaluator. Most paths call beginCalc first to set activeSheet, settings and counters;
 * finishCalc then drains changed sheets, notifies shapes and chart links, and calls clearAllState.
 * The cells processed in one run stay on a queue list, so a later request for the same ranges can
 * replay them instead of rescanning.
 */
package app.sheet.calc;

import com.rtd.RTDUpdateEventImpl;

import app.chart.data.BorderEditor;
import app.layout.CalcFactory;
import app.bitset.RangeIterator;
import app.value.CellValue;
import app.numfmt.DoubleUtil;
import app.settings.DocumentSettings;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.CellTimeline;
import formula.eval.PasteHelper;
import sheet.formula.text.CellRef;
import sheet.formula.text.DependentEntry;
import app.sheet.edit.RangeHelper;
import app.sheet.edit2.RefCache;
import app.names.RangeSelection;
import app.sheet.range.CellLookup;
import app.sheet.shape.ShapeTracker;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ProgressPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Recalculation controller
 */
public class RecalcController
{
    /**
     * While true, recalcRectInternal only widens a per-sheet rectangle in pendingRanges instead of
     * calculating; flushBatch clears it and applies each collected rectangle once.
     */
    public static boolean batchMode = false;
    /**
     * Maps each SheetModel2 to an int[4] of top, left, bottom and right, the union of the
     * rectangles requested while batchMode was on; it is static, so all controllers share it.
     */
    private static HashMap pendingRanges;
    /**
     * Set by setRecalcNeededFlag; while true, visitCellDirty treats reaching an already flagged
     * cell that is marked or has flag 16384 as a cycle. runCalculation and collectDirtyQueue reset
     * it.
     */
    private boolean recalcPending;
    /**
     * Once set during a scan, scanDirtyCells appends the carried-over cells after the dirty list
     * instead of putting them in front; runCalculation resets it.
     */
    private boolean hasCycle;
    /**
     * True only while runCalculation repeats cells in its iterative loop.
     */
    public boolean busy;
    public boolean keepSelection;
    /**
     * When true, scanEditedCells returns at once, so queued cells with flag 16384 are not carried
     * into the next scan.
     */
    public boolean suspended;
    private CellEvaluator engine;
    private FormulaRecalc model;
    /**
     * Value 1, set by applyLocalInternal, limits visitCellDirty and scanEditedCells to the
     * activeCell sheet; beginCalc sets 4.
     */
    private int scanMode;
    /**
     * Result of BorderEditor.hasChartEditorCustomization at beginCalc; when true, markCellChanged
     * refreshes each cell link and drainChangedCells refreshes chart data once and then resets it.
     */
    private boolean hasLinks;
    /**
     * Suppresses change notification in markCellChanged and drainChangedCells and hides the
     * progress panel in runCalculation.
     */
    private boolean silent;
    /**
     * True from a formula-adjust or setCellContentAt call that ran beginCalc until the next
     * finishCalc, so later calls in the same operation keep the cells already queued instead of
     * starting over.
     */
    private boolean formulaAdjusting;
    /**
     * Forces collectChanged to rescan even when the requested ranges match the previous ones; set
     * by markFullCalc or when more than one sheet is selected, and cleared after a rescan.
     */
    private boolean needsFullCalc;
    /**
     * True after collectChanged has scanned or replayed, meaning pendingTail describes the chain
     * whose cells are on the queue list; only while it is set is a new request compared with that
     * copy.
     */
    private boolean dirty;
    /**
     * Reusable rectangle passed to model.buildDependencyChain; it is rewritten before every use,
     * so no value carries from one call to the next.
     */
    private CellRange scanRect;
    /**
     * First node of the requested-range chain; this controller owns it and refills it for each
     * request instead of taking it from the model pool.
     */
    private RecalcNode sourceEntry;
    /**
     * Last node of the requested-range chain that starts at sourceEntry; linkChain joins it to
     * pendingHead.
     */
    private RecalcNode lastEntry;
    /**
     * Chain of ranges still to be visited; scanDirtyCells consumes it and releases each node after
     * visiting it.
     */
    private RecalcNode pendingHead;
    /**
     * Cloned copy of the previous request's chain, used only by sameChainAsPending; its nodes are
     * separate objects, so releasing pendingHead does not disturb it.
     */
    private RecalcNode pendingTail;
    /**
     * Sheets touched in the current run, each added once by means of the sheet's marked flag;
     * drainChangedCells clears the marks and empties the list.
     */
    private ArrayList changedCells;
    /**
     * Doubly linked list, through dependent and arrayRef, of the queued cells that scanEditedCells
     * carried over; merged into the dirty list when a scan ends.
     */
    private CellValue visitedHead;
    private CellValue visitedTail;
    /**
     * Doubly linked list of cells to evaluate in order; recalcAndMark appends to it and
     * runCalculation consumes it from the head.
     */
    private CellValue dirtyHead;
    private CellValue dirtyTail;
    /**
     * Scan position in the dirty list; nextDirtyCell advances it so the dependents of each dirty
     * cell are collected once.
     */
    private CellValue cursor;
    /**
     * Cells runCalculation has processed in its current run, in processing order;
     * collectDirtyQueue replays this list and the iterative pass walks it.
     */
    private CellValue queueHead;
    private CellValue queueTail;
    /**
     * Dependent entries copied from the model by the latest buildChain; fillDependents merges them
     * into dependentsOut.
     */
    private ArrayList dependents;
    /**
     * Model dirty cells taken by the last fillDependents that was not a replay; reused when a
     * request is replayed.
     */
    private ArrayList lastDependents;
    /**
     * Reusable output list handed to RefCache.refreshCells.
     */
    private ArrayList dependentsOut;
    /**
     * Lets one warning be skipped: set by setNoNotifyFlag, consumed by showLinkWarning, and
     * cleared by runCalculation when the previous run recorded nothing.
     */
    private boolean skipNextNotify;
    /**
     * hasDirtyFormulas of the previous run, copied by clearEdits; the warning shows only on a run
     * that records results after one that did not.
     */
    private boolean lastHasDirty;
    /**
     * Set after a non-iterative run that recorded at least one cell with result code 2048;
     * queryCellState and discardEditsInternal read it.
     */
    private boolean hasDirtyFormulas;
    /**
     * Sheets whose CellTimeline got its first mark in recordEdit, so clearEdits resets exactly
     * those sheets.
     */
    private ArrayList dirtyCells;
    /**
     * ModelCellPos entries recorded by recordEdit while flag3 in runCalculation was still true;
     * getEditList returns this list.
     */
    private ArrayList trackedEdits;
    /**
     * True after collectChanged completes, which enables replay on the next identical request;
     * finishCalc and discardEditsInternal reset it.
     */
    private boolean calcRunning;
    /**
     * Number of cells queued since beginCalc; runCalculation derives its progress step from it.
     */
    private int calcCount;
    /**
     * Loaded from settings.isAutoRecalc; when true, replay is disabled, recordEdit records nothing
     * and runCalculation repeats flagged cells.
     */
    private boolean iterative;
    /**
     * Upper bound on iterative passes, loaded from settings.getTabWidth.
     */
    private int maxIterations;
    /**
     * Convergence threshold, loaded from settings.getScaleFactor: a pass ends the loop only if
     * every repeated cell changed by less than this.
     */
    private double maxDelta;
    /**
     * Sheet to which scanMode 1 restricts scanning; set by applyLocalInternal and cleared by
     * clearAllState.
     */
    private SheetContent activeCell;
    /**
     * View of the calculation in progress; runCalculation and finishCalc read it, and
     * clearAllState sets it to null, so it must be set again before the next scan.
     */
    private CellEditor2 activeSheet;
    private long startTime;

    /**
     * Only stores the evaluator and model and allocates reusable containers; no calculation state
     * exists until beginCalc.
     */
    public RecalcController(CellEvaluator evaluator, FormulaRecalc recalc)
    {
        this.scanRect = new CellRange();
        this.sourceEntry = new RecalcNode(null, null, new CellRange(), false);
        this.changedCells = new ArrayList(3);
        this.dependents = new ArrayList(3);
        this.lastDependents = new ArrayList(3);
        this.dependentsOut = new ArrayList(3);
        this.dirtyCells = new ArrayList(5);
        this.trackedEdits = new ArrayList();
        this.engine = evaluator;
        this.model = recalc;
    }

    /**
     * Lookup is delegated to CalcFactory; the variants differ only in where the view and context
     * come from, and getCalculatorFor passes a null context.
     */
    public static RecalcController getCalculator(SpreadsheetView sheetView, AppContext2 appCtx)
    {
        return CalcFactory.getCalculator(sheetView, appCtx);
    }

    public static RecalcController getCalculatorFor(SpreadsheetView sheetView)
    {
        return CalcFactory.getCalculator(sheetView, null);
    }

    public static RecalcController getCalculatorForCell(SheetModel2 sheetModel)
    {
        return CalcFactory.getCalculator(sheetModel.getSheet(), sheetModel.getSheet().getAppContext());
    }

    /**
     * Only sets needsFullCalc; the next collectChanged then rescans instead of replaying.
     */
    public static void recalcSheet(SpreadsheetView sheetView, AppContext2 appCtx)
    {
        getCalculator(sheetView, appCtx).markFullCalc();
    }

    protected void markFullCalc()
    {
        needsFullCalc = true;
    }

    /**
     * Resolves the view by sheet name, then applies the value at sheet id i, row j and column k.
     */
    public static void applyValue(AppContext2 appCtx, Object obj1, String s, int i, int j, int k, Object obj2)
    {
        SpreadsheetView sheetView = appCtx.getWorkbook().getSheetByName(s).getSheet();
        getCalculator(sheetView, appCtx).applyValueToCell(appCtx, obj1, sheetView, i, j, k, obj2);
    }

    public static void applyValueFlag(SpreadsheetView sheetView, AppContext2 appCtx, Object obj1, String s, int i, int j, int k, Object obj2, boolean flag)
    {
        getCalculator(sheetView, appCtx).applyValueToCellFlag(appCtx, obj1, sheetView, i, j, k, obj2, flag);
    }

    public static void applyFormulaRange(AppContext2 appCtx, String s, int i, int j, int k)
    {
        SpreadsheetView sheetView = appCtx.getWorkbook().getSheetByName(s).getSheet();
        getCalculator(sheetView, appCtx).applyValueToCellRow(appCtx, sheetView, i, j, k);
    }

    /**
     * After recalculating the active sheet, repaints when the view is still opening, not closed,
     * and runCalculation marked its content changed.
     */
    public static void updateLinkedCells(AppContext2 appCtx, SpreadsheetView sheetView)
    {
        getCalculator(sheetView, appCtx).recalcActiveCell(appCtx, sheetView);
        if (sheetView.isOpening() && !sheetView.isClosed() && sheetView.isContentChanged())
            sheetView.refreshAfterCalc();
    }

    public static void refreshCell(SheetModel2 sheetModel, int i, int j, boolean flag)
    {
        getCalculatorForCell(sheetModel).refreshCellWithLock(sheetModel, i, j, flag);
    }

    public static void refreshCellSilent(SheetModel2 sheetModel, int i, int j)
    {
        getCalculatorForCell(sheetModel).refreshCellNoDeps(sheetModel, i, j);
    }

    public static void refreshRange(AppContext2 appCtx, String s, int i, int j, int k, int l, int i1)
    {
        SpreadsheetView sheetView = appCtx.getWorkbook().getSheetByName(s).getSheet();
        getCalculator(sheetView, appCtx).refreshRangeInternal(appCtx, sheetView, i, j, k, l, i1);
    }

    /**
     * Turns a calculation event into rectangle requests; the event type chooses the path.
     */
    public static void dispatchEvent(CalcEvent calcEvent)
    {
        CellRange acellrange[] = calcEvent.getRanges();
        SheetModel2 asheetmodel[] = calcEvent.getSheets();
        // Silent events are ignored before any other check.
        if (calcEvent.isSilent())
            return;
        // A locked evaluator swallows one event: the lock is cleared and nothing is calculated.
        // Type 83 skips this check.
        if (calcEvent.getType() != 83 && asheetmodel[0].isSelectable() && asheetmodel[0].getSheet().getDocument() != null)
        {
            CellEvaluator cellevaluator = CalcFactory.getEvaluator(asheetmodel[0].getSheet(), null);
            if (cellevaluator.isLocked())
            {
                cellevaluator.setLocked(false);
                return;
            }
        }
        int k1 = calcEvent.getType();
        // With no ranges, or for type 10, the rectangle is rebuilt from the first active-row range
        // widened by the active sheet's pending ranges.
        if ((acellrange == null || k1 == 10) && k1 != 83)
        {
            // With no active-row range, top and left stay -1 because -1 is the minimum; for
            // example, pending (3,2,7,9) gives (-1,-1,7,9), and applyRect and applyFilterRect
            // later clamp the negative top and left to 0.
            int i3 = -1;
            int j3 = -1;
            int k3 = -1;
            int l3 = -1;
            SpreadsheetView view = asheetmodel[0].getSheet();
            Vector vector = view.getActiveSheetRows();
            if ((vector != null ? vector.size() : 0) > 0)
            {
                CellRange cellrange = (CellRange)vector.get(0);
                i3 = cellrange.getTop();
                j3 = cellrange.getLeft();
                k3 = cellrange.getBottom();
                l3 = cellrange.getRight();
            }
            SheetModel2 activeModel = view.getActiveSheet();
            Vector vector1 = null;
            if (activeModel != null)
                vector1 = activeModel.getPendingRanges();
            int l = vector1 != null ? vector1.size() : 0;
            for (int l1 = 0; l1 < l; l1++)
            {
                CellRange cellrange1 = (CellRange)vector1.get(l1);
                int i7 = cellrange1.getMinRow();
                int j7 = cellrange1.getMinCol();
                int k7 = cellrange1.getMaxRow();
                int l7 = cellrange1.getMaxCol();
                if (i7 < i3)
                    i3 = i7;
                if (j7 < j3)
                    j3 = j7;
                if (k3 < k7)
                    k3 = k7;
                if (l3 < l7)
                    l3 = l7;
            }

            acellrange = (new CellRange[] {
                new CellRange(i3, j3, k3, l3)
            });
        }
        switch (k1)
        {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            // Types 2 to 9 ignore the ranges and rescan the queued formula changes of the whole
            // view.
            applyFormulaAdjust(asheetmodel[0].getSheet());
            return;

        case 10:
            applyFilterRect(asheetmodel[0].getSheet(), asheetmodel[0], acellrange[0].getTop(), acellrange[0].getLeft(), acellrange[0].getBottom(), acellrange[0].getRight());
            return;

        case 20:
        case 25:
        case 26:
        case 31:
        case 41:
        case 98:
            // Type 31 is ignored on a read-only view.
            if(k1 == 31 && asheetmodel[0].getSheet().isReadOnly())
                return;
            // A paste of CellData[] recalculates the ranges while pasting is in progress; it goes
            // on to the general path only when an active autofilter's range starts at the same top
            // row, and otherwise stops here.
            if(k1 == 26 && calcEvent.getData() != null && (calcEvent.getData() instanceof CellData[]))
            {
                PasteHelper pastehelper = (PasteHelper)asheetmodel[0].getSheet().findEntry(40);
                if(pastehelper != null && pastehelper.isPasting())
                    applyToCells(asheetmodel, acellrange);
                TableStyleManager manager = (TableStyleManager)asheetmodel[0].getSheet().findEntry(10);
                if(manager == null)
                    return;
                AutoFilter autofilter = manager.findCellAt(asheetmodel[0], acellrange[0].getTop(), acellrange[0].getLeft(), acellrange[0].getBottom(), acellrange[0].getRight());
                if(autofilter == null || !autofilter.isActive() || acellrange[0].getTop() != autofilter.getRange().getTop())
                    return;
            }
            // Type 20 with several ranges is reduced to their bounding box; for example, (1,1,2,2)
            // and (5,0,6,3) become (1,0,6,3).
            if(k1 == 20 && acellrange != null && acellrange.length > 1)
            {
                int j1 = acellrange[0].getTop();
                int j2 = acellrange[0].getLeft();
                int i2 = acellrange[0].getBottom();
                int i1 = acellrange[0].getRight();
                for(int k2 = 1; k2 < acellrange.length; k2++)
                {
                    if(j1 > acellrange[k2].getTop())
                        j1 = acellrange[k2].getTop();
                    if(j2 > acellrange[k2].getLeft())
                        j2 = acellrange[k2].getLeft();
                    if(i2 < acellrange[k2].getBottom())
                        i2 = acellrange[k2].getBottom();
                    if(i1 < acellrange[k2].getRight())
                        i1 = acellrange[k2].getRight();
                }

                acellrange = (new CellRange[] {
                    new CellRange(j1, j2, i2, i1)
                });
            }
            if(acellrange != null)
            {
                // Type 98 on a sheet with flag 65536 runs the opening natural-order recalculation
                // instead of the rectangle.
                if(k1 == 98 && (asheetmodel[0].getFlags() & 65536L) != 0L)
                {
                    applyOpenNatural(asheetmodel[0].getSheet());
                    return;
                }
                applyToCells(asheetmodel, acellrange);
            }
            return;

        case 46:
            // Type 46 with Boolean.TRUE data is ignored, and nothing is done while the view is
            // still opening.
            if(calcEvent.getData() instanceof Boolean && ((Boolean)calcEvent.getData()).booleanValue())
                return;
            if(k1 == 46 && !asheetmodel[0].getSheet().isOpening())
            {
                // String data suppresses the next warning; "InsertList" recalculates only the
                // given ranges, and other data recalculates every sheet of the view unless
                // SheetFormulaUtil.level is 1.
                if(calcEvent.getData() instanceof String)
                    markNoNotify(asheetmodel[0].getSheet(), asheetmodel[0].getSheet().getAppContext());
                if(calcEvent.getData() instanceof String && calcEvent.getData() == "InsertList")
                    applyToCells(asheetmodel, acellrange);
                else
                if(SheetFormulaUtil.level != 1)
                    applyNaturalColumn(asheetmodel[0].getSheet());
                else
                    applyToCells(asheetmodel, acellrange);
            }
            return;

        case 51:
            applyNaturalOrder(asheetmodel[0].getSheet());
            return;

        case 81:
            applyLocalChange(asheetmodel[0].getSheet(), asheetmodel[0]);
            return;

        default:
            return;
        }
    }

    /**
     * Walks models and ranges from last to first and applies every range to every model; for
     * example, two models and three ranges give six rectangle recalculations.
     */
    public static void applyToCells(SheetModel2[] sheetModels, CellRange[] ranges)
    {
        for(int i = sheetModels.length - 1; i >= 0; i--)
            applyToRects(sheetModels[i], ranges);
    }

    public static void applyToRects(SheetModel2 sheetModel, CellRange[] ranges)
    {
        for(int i = ranges.length - 1; i >= 0; i--)
        {
            CellRange range = ranges[i];
            applyRect(sheetModel.getSheet(), sheetModel, range.getTop(), range.getLeft(), range.getBottom(), range.getRight());
        }
    }

    /**
     * Negative top and left are clamped to 0 here; bottom and right pass through unchanged.
     */
    public static void applyRect(SpreadsheetView sheetView, SheetModel2 sheetModel, int i, int j, int k, int l)
    {
        getCalculatorForCell(sheetModel).recalcRectInternal(sheetView, sheetModel, Math.max(i, 0), Math.max(j, 0), k, l);
    }

    public static void applyRectFlag(SpreadsheetView sheetView, SheetModel2 sheetModel, int i, int j, int k, int l, boolean flag)
    {
        applyRect(sheetView, sheetModel, i, j, k, l);
    }

    /**
     * batchMode is cleared before applying, so requests that arrive during the flush are
     * calculated at once rather than added to the map being iterated. Each sheet's union rectangle
     * runs through applyCellInfo without forcing, and then the map is emptied.
     */
    public static void flushBatch()
    {
        batchMode = false;
        if(pendingRanges != null)
        {
            for(SheetModel2 sheetModel : (Set<SheetModel2>)pendingRanges.keySet())
            {
                RecalcController controller = getCalculatorForCell(sheetModel);
                int ints[] = (int[])pendingRanges.get(sheetModel);
                controller.applyCellInfo(sheetModel, ints[0], ints[1], ints[2], ints[3], false, true, true);
            }

            pendingRanges.clear();
        }
    }

    public static void onSheetChanged(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).onSheetChangeInternal(sheetView);
    }

    public static void applyFilterRect(SpreadsheetView sheetView, SheetModel2 sheetModel, int i, int j, int k, int l)
    {
        getCalculatorForCell(sheetModel).applyFilterInternal(sheetView, sheetModel, Math.max(i, 0), Math.max(j, 0), k, l);
    }

    public static void applyRefs(SheetModel2 sheetModel, CellRef cellRefs[], boolean flag)
    {
        getCalculatorForCell(sheetModel).applyRefsInternal(sheetModel, cellRefs, flag);
    }

    public static void applyReferences(SpreadsheetView sheetView, CellRef cellRefs[])
    {
        getCalculatorFor(sheetView).applyReferencesInternal(sheetView, cellRefs);
    }

    public static void applyAllSheetCells(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyAllCellsInternal(sheetView);
    }

    public static void applyLocalChange(SpreadsheetView sheetView, SheetModel2 sheetModel)
    {
        getCalculatorForCell(sheetModel).applyLocalInternal(sheetView, sheetModel);
    }

    public static void applyNaturalOrder(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyNaturalOrderInternal(sheetView);
    }

    public static void applyNaturalColumn(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyNaturalColumnInternal(sheetView);
    }

    public static void applyAdjustCells(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyAdjustInternal(sheetView);
    }

    public static void applyOpenNatural(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyOpenNaturalInternal(sheetView);
    }

    public static Vector collectReachable(SpreadsheetView spreadView, boolean flag)
    {
        return getCalculatorFor(spreadView).collectReachableCells(spreadView, flag);
    }

    public static void applyGroupChange(SpreadsheetView sheetView, SheetModel2[] sheetModels, boolean flag)
    {
        getCalculatorFor(sheetView).applyGroupInternal(sheetView, sheetModels, flag);
    }

    public static void openSheetRecalc(SpreadsheetView sheetView, boolean flag)
    {
        getCalculatorFor(sheetView).openSheetRecalcInternal(sheetView, flag);
        if (sheetView.isOpening() && !sheetView.isClosed() && sheetView.isContentChanged())
            sheetView.refreshAfterCalc();
    }

    public static void openMinimal(SpreadsheetView spreadsheetview)
    {
        getCalculatorFor(spreadsheetview).openMinimalInternal(spreadsheetview);
    }

    public static void applyVectorChange(Vector vector)
    {
        if(vector.isEmpty())
            return;
        getCalculatorFor((SpreadsheetView)vector.get(0)).applyVectorInternal(vector);
    }

    public static void applyFormulaAdjust(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).applyFormulaAdjustInternal(sheetView);
    }

    public static void applyFormulaAdjustRange(SpreadsheetView sheetView, SheetModel2 sheetModel1, CellRange cellcalc, SheetModel2 sheetModel2, CellRange cellcalc1)
    {
        getCalculatorFor(sheetView).applyFormulaAdjustRangeInternal(sheetView, sheetModel1, cellcalc, sheetModel2, cellcalc1);
    }

    protected static void queueCellForModel(SheetContent store, int i, int j, CellValue cellentry)
    {
        getCalculatorForCell(store).recalcAndMark(store, i, j, cellentry);
    }

    public static void setCellContent(SheetModel2 sheetModel, int i, int j, SheetStorage store)
    {
        getCalculatorForCell(sheetModel).setCellContentAt(sheetModel, i, j, store);
    }

    /**
     * Appends to the queue list of the model's controller, the list that collectDirtyQueue
     * replays.
     */
    public static void enqueueCell(SheetModel2 sheetModel, CellValue cellentry)
    {
        getCalculatorForCell(sheetModel).appendToDirtyList(cellentry);
    }

    protected static void dequeueCell(SheetModel2 sheetModel, CellValue cellentry)
    {
        getCalculatorForCell(sheetModel).removeFromQueue(cellentry);
    }

    public static ArrayList getEditList(SpreadsheetView sheetView, AppContext2 appCtx)
    {
        return getCalculator(sheetView, appCtx).getEditList();
    }

    public static void discardEdits(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).discardEditsInternal(sheetView);
    }

    public static long getCellStatus(SheetModel2 sheetModel, int i, int j)
    {
        return getCalculatorForCell(sheetModel).queryCellState(sheetModel, i, j);
    }

    public static void markNoNotify(SpreadsheetView sheetView, AppContext2 appCtx)
    {
        getCalculator(sheetView, appCtx).setNoNotifyFlag();
    }

    public static void markRecalcNeeded(SpreadsheetView sheetView, AppContext2 appCtx)
    {
        getCalculator(sheetView, appCtx).setRecalcNeededFlag();
    }

    public static void resetState(SpreadsheetView sheetView)
    {
        getCalculatorFor(sheetView).clearAllState();
    }

    public void applyValueToCell(AppContext2 appCtx, Object obj, SpreadsheetView sheetView, int i, int j, int k, Object obj1)
    {
        applyValueToCellFlag(appCtx, obj, sheetView, i, j, k, obj1, false);
    }

    public void applyValueToCellFlag(AppContext2 appCtx, Object obj, SpreadsheetView sheetView, int i, int j, int k, Object obj1, boolean flag)
    {
        // Records whether the new value carries flag 65536; while it does, scanDirtyCells appends
        // carried-over cells after the dirty list rather than before it.
        if(obj1 instanceof CellValue)
            inFormulaEdit = ((CellValue)obj1).hasFlag(65536);
        SheetModel2 sheetModel = sheetView.getSheetById(i);
        // At level 1 the cell and its dependent ranges are first taken off the queue list and
        // flagged 1024, so the following scan does not queue them again.
        if(SheetFormulaUtil.level == 1)
            clearRange((SheetContent)sheetModel, j, k, j, k);
        // With flag at level 1 the cell is evaluated directly, and only if it has no content yet
        // and its size is not 3; otherwise it goes through the normal single-cell request.
        if(flag && SheetFormulaUtil.level == 1)
        {
            if(obj1 instanceof CellValue)
            {
                CellValue cellentry = (CellValue)obj1;
                if(cellentry.peekContent() == null && cellentry.getSize() != 3)
                {
                    engine.recalc(cellentry, sheetModel, j, k);
                    engine.clearWorkers();
                }
            }
        } else
        {
            recalcCellNoFlags(sheetModel, j, k, false);
        }
    }

    public void applyValueToCellRow(AppContext2 appCtx, SpreadsheetView sheetView, int i, int j, int k)
    {
        recalcCellNoFlags(sheetView.getSheetById(i), j, k, false);
    }

    /**
     * When the active sheet is missing or not editable, falls back to the first sheet of the last
     * visible document that has sheets; with none, returns without calculating.
     */
    public void recalcActiveCell(AppContext2 appCtx, SpreadsheetView sheetView)
    {
        SheetModel2 sheetModel = sheetView.getActiveSheet();
        if(sheetModel == null || !sheetModel.isEditable())
        {
            Vector vector = appCtx.getDocumentManager().getVisibleBinders();
            for(int i = vector.size() - 1; i >= 0; i--)
            {
                SpreadsheetView sheetView1 = ((Document2)vector.get(i)).getView();
                if(sheetView1 != null && sheetView1.getSheets().size() > 0)
                {
                    sheetModel = sheetView1.getItem((byte)0, 0);
                    break;
                }
            }

            if(sheetModel == null)
                return;
        }
        recalcCellNoFlags(sheetModel, -1, -1, false);
    }

    /**
     * Unlike refreshCellNoDeps, the silent value set here stays in force after the call until
     * something else sets it.
     */
    public void refreshCellWithLock(SheetModel2 sheetModel, int i, int j, boolean flag)
    {
        silent = flag;
        applyCellInfo(sheetModel, i, j, i, j, true, true, true);
    }

    /**
     * Forced and silent, with no dependents refresh or notification; silent is then set to false,
     * not restored to its earlier value.
     */
    public void refreshCellNoDeps(SheetModel2 sheetModel, int i, int j)
    {
        silent = true;
        applyCellInfo(sheetModel, i, j, i, j, true, false, false);
        silent = false;
    }

    /**
     * Forced recalculation of rows j to l and columns k to i1 on sheet id i, with notification but
     * no dependents refresh.
     */
    public void refreshRangeInternal(AppContext2 appCtx, SpreadsheetView sheetView, int i, int j, int k, int l, int i1)
    {
        applyCellInfo(sheetView.getSheetById(i), j, k, l, i1, true, false, true);
    }

    /**
     * With flag true, meaning a replayed request, the dependents remembered from the last scan are
     * reused; otherwise the model's dirty cells are moved out, remembered and cleared in the
     * model. Entries from buildChain are added once each, and the merged list goes to
     * RefCache.refreshCells.
     */
    private void fillDependents(SpreadsheetView sheetView, boolean flag)
    {
        dependentsOut.clear();
        if(flag)
            dependentsOut.addAll(lastDependents);
        else
        {
            ArrayList arraylist = model.getDirtyCells();
            lastDependents.clear();
            lastDependents.addAll(arraylist);
            dependentsOut.addAll(arraylist);
            arraylist.clear();
        }
        int size = dependents.size();
        for(int i = 0; i < size; i++)
        {
            DependentEntry dependententry = (DependentEntry)dependents.get(i);
            if(!dependentsOut.contains(dependententry))
                dependentsOut.add(dependententry);
        }

        RefCache.refreshCells(sheetView, dependentsOut);
    }

    private void recalcCellNoFlags(SheetModel2 sheetModel, int i, int j, boolean flag)
    {
        applyCellInfo(sheetModel, i, j, i, j, flag, true, true);
    }

    private void recalcRectInternal(SpreadsheetView sheetView, SheetModel2 sheetModel, int i, int j, int k, int l)
    {
        activeSheet = (CellEditor2)sheetView;
        // At level 1 no scan runs: queued cells in the rectangle and its dependent ranges are
        // taken off the queue, then each formula cell without content and not of size 3 is
        // evaluated in iterator order, and evaluator workers are cleared once at the end.
        if(SheetFormulaUtil.level == 1)
        {
            clearRange((SheetContent)sheetModel, i, j, k, l);
            RangeIterator rangeiterator = sheetModel.getRangeViewWithFlag(i, j, k, l, true);
            do
            {
                if(!rangeiterator.hasNext())
                    break;
                int i1 = rangeiterator.startIndex();
                int j1 = rangeiterator.endIndex();
                Object obj = ((CellData)rangeiterator.next()).getValue();
                if(obj instanceof CellValue)
                {
                    CellValue cellentry = (CellValue)obj;
                    if(cellentry.peekContent() == null && cellentry.getSize() != 3)
                        engine.recalc(cellentry, sheetModel, i1, j1);
                }
            } while(true);
            engine.clearWorkers();
            return;
        }
        if(batchMode)
        {
            // While batching, only the union of the requested rectangles per sheet is kept
            if(pendingRanges == null)
                pendingRanges = new HashMap();
            int ints[] = (int[])pendingRanges.get(sheetModel);
            if(ints == null)
            {
                pendingRanges.put(sheetModel, new int[] {
                    i, j, k, l
                });
            } else
            {
                // Union example: stored (2,3,5,6) plus a request for (1,4,8,5) becomes (1,3,8,6).
                if(i < ints[0])
                    ints[0] = i;
                if(j < ints[1])
                    ints[1] = j;
                if(k > ints[2])
                    ints[2] = k;
                if(l > ints[3])
                    ints[3] = l;
            }
        } else
        {
            // Only levels other than 1 reach this call, so applyCellInfo scans here, and it
            // refreshes dependents only at level 0.
            applyCellInfo(sheetModel, i, j, k, l, false, true, true);
        }
    }

    /**
     * Rescans whatever is already pending, with no new request range; at level 1 all state is
     * cleared instead.
     */
    private void onSheetChangeInternal(SpreadsheetView sheetView)
    {
        activeSheet = (CellEditor2)sheetView;
        if(SheetFormulaUtil.level != 1)
        {
            traceLog("Sheet operation ");
            scanDirtyCells(sheetView.getAppContext(), true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        } else
        {
            clearAllState();
        }
        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    /**
     * Returns true at the first cell in the rectangle whose own flag 32768 is set or, for a cell
     * of size 1, whose style at index getCount has that flag; an empty rectangle gives false.
     */
    private boolean hasProtectedCell(SheetModel2 sheetModel, int i, int j, int k, int l)
    {
        for(int i1 = i; i1 <= k; i1++)
        {
            for(int j1 = j; j1 <= l; j1++)
            {
                Object obj = sheetModel.getCellObject2(i1, j1);
                if(!(obj instanceof SheetStorage))
                    continue;
                SheetStorage store = (SheetStorage)obj;
                if(store.hasFlag(32768))
                    return true;
                if(store.getSize() == 1)
                {
                    int k1 = store.getCount();
                    RangeSelection rangeselection = (RangeSelection)sheetModel.getStyles()[k1];
                    if(rangeselection.getAttributes().hasFlag(32768))
                        return true;
                }
            }

        }

        return false;
    }

    public void applyFilterInternal(SpreadsheetView sheetView, SheetModel2 sheetModel, int i, int j, int k, int l)
    {
        AppContext2 appCtx = sheetView.getAppContext();
        boolean flag = SheetFormulaUtil.level != 1;
        traceLog("Filter ");
        if(flag)
            beginCalc(sheetView);
        scanRect.setBounds(i, j, k, l);
        RecalcNode nextNode;
        // Only dependent ranges that contain such a cell are kept. Each is pushed on the front of
        // pendingHead, so they are scanned in reverse of the model's order, and the other nodes
        // are dropped from the walk.
        for(RecalcNode node = model.buildDependencyChain((SheetContent)sheetModel, scanRect, true); node != null; node = nextNode)
        {
            int i1 = node.area.getTop();
            int j1 = node.area.getLeft();
            int k1 = node.area.getBottom();
            int l1 = node.area.getRight();
            boolean flag1 = hasProtectedCell(node.sheet, i1, j1, k1, l1);
            nextNode = node.next;
            if(flag1)
            {
                if(pendingHead == null)
                {
                    pendingHead = node;
                    node.next = null;
                } else
                {
                    node.next = pendingHead;
                    pendingHead = node;
                }
            }
        }

        // At level 1 neither beginCalc nor a scan runs, so the kept nodes stay on pendingHead for
        // a later scan.
        if(flag)
        {
            scanDirtyCells(appCtx, true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        }
        CellLookup.notifyChanged(appCtx);
    }

    /**
     * flag becomes silent and stays set after the call.
     */
    public void applyRefsInternal(SheetModel2 sheetModel, CellRef cellRefs[], boolean flag)
    {
        silent = flag;
        applyReferences(sheetModel.getSheet(), cellRefs);
    }

    /**
     * References whose view is not found are skipped; the others become single-cell ranges in
     * reverse input order, and j counts them so both arrays have the exact size.
     */
    public void applyReferencesInternal(SpreadsheetView sheetView, CellRef cellRefs[])
    {
        AppContext2 appCtx = sheetView.getAppContext();
        int i = cellRefs.length;
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        int j = 0;
        for(int k = i - 1; k >= 0; k--)
        {
            CellRef cellref = cellRefs[k];
            SpreadsheetView sheetView1 = appCtx.getWorkbook().getSheetByName(cellref.sheetName).getSheet();
            if(sheetView1 != null)
            {
                arraylist.add(sheetView1.getSheetById(cellref.sheetId));
                int l = cellref.row;
                int i1 = cellref.col;
                arraylist1.add(new CellRange(l, i1, l, i1));
                j++;
            }
        }

        activeSheet = (CellEditor2)sheetView;
        applySelection((SheetModel2[])arraylist.toArray(new SheetModel2[j]), (CellRange[])arraylist1.toArray(new CellRange[j]));
        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    /**
     * Runs a separate local request for each model of the view, from the last index to the first,
     * and then notifies the lookup cache once more.
     */
    public void applyAllCellsInternal(SpreadsheetView sheetView)
    {
        int ai[] = sheetView.getCellIndices();
        for(int i = ai.length - 1; i >= 0; i--)
            applyLocalChange(sheetView, sheetView.getSheetById(ai[i]));

        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    public void applyLocalInternal(SpreadsheetView sheetView, SheetModel2 sheetModel)
    {
        traceLog("Local ");
        activeCell = (SheetContent)sheetModel;
        beginCalc(sheetView);
        // Set after beginCalc, which resets scanMode to 4, so that the scan is limited to
        // activeCell.
        scanMode = 1;
        SheetContent store = (SheetContent)sheetModel;
        // Only at level 1 are cells queued from the selection range before the scan; at other
        // levels the scan starts from what is already pending.
        if(SheetFormulaUtil.level == 1)
            queueEditedCells(store, false);
        AppContext2 appCtx = sheetView.getAppContext();
        scanDirtyCells(appCtx, true);
        fillDependents(sheetView, false);
        CellLookup.notifyChanged(appCtx);
    }

    /**
     * Queues formula cells of a size other than 3 from the selection range: all of them when flag
     * is true, otherwise those flagged 1024, plus at level 1 those with flag 16384 while the queue
     * list is empty.
     */
    private void queueEditedCells(SheetContent store, boolean flag)
    {
        RangeIterator rangeiterator = store.getSelectionRange();
        do
        {
            if(!rangeiterator.hasNext())
                break;
            Object obj = ((CellData)rangeiterator.next()).getValue();
            if(obj instanceof CellValue)
            {
                CellValue cellentry = (CellValue)obj;
                if(cellentry.getSize() != 3)
                    if(flag || cellentry.hasFlag(1024) || SheetFormulaUtil.level == 1 && cellentry.hasFlag(16384) && queueHead == null)
                        recalcAndMark(store, rangeiterator.startIndex(), rangeiterator.endIndex(), cellentry);
            }
        } while(true);
    }

    /**
     * Queues every formula cell of every sheet in each visible document and calculates them in
     * dirty-list order, without building any dependency chain.
     */
    public void applyNaturalOrderInternal(SpreadsheetView sheetView)
    {
        beginCalc(sheetView);
        traceLog("Natural ");
        AppContext2 appCtx = sheetView.getAppContext();
        Vector vector = appCtx.getDocumentManager().getVisibleBinders();
        int i = vector.size();
        for(int j = 0; j < i; j++)
        {
            SpreadsheetView sheetView1 = ((Document2)vector.get(j)).getView();
            if(sheetView1 != null)
            {
                Vector vector1 = sheetView1.getSheets();
                if(vector1 != null)
                {
                    int k = vector1.size();
                    for(int l = 0; l < k; l++)
                    {
                        SheetContent store = (SheetContent)vector1.get(l);
                        queueEditedCells(store, true);
                    }

                }
            }
        }

        runCalculation();
        finishCalc(appCtx);
        RefCache.applyRefs(sheetView);
        CellLookup.notifyChanged(appCtx);
    }

    /**
     * Works like applyNaturalOrderInternal for this view's sheets only; with no sheet list it
     * returns after beginCalc without calculating.
     */
    public void applyNaturalColumnInternal(SpreadsheetView sheetView)
    {
        beginCalc(sheetView);
        traceLog("Natural ");
        AppContext2 appCtx = sheetView.getAppContext();
        Vector vector = sheetView.getSheets();
        if(vector == null)
            return;
        int i = vector.size();
        for(int j = 0; j < i; j++)
        {
            SheetContent store = (SheetContent)vector.get(j);
            queueEditedCells(store, true);
        }

        runCalculation();
        finishCalc(appCtx);
        RefCache.applyRefs(sheetView);
        CellLookup.notifyChanged(appCtx);
    }

    /**
     * sourceEntry is reset to no sheet and a -1 rectangle, and linkChain skips a pending head
     * whose sheet is null.
     */
    private void applyAdjustInternal(SpreadsheetView sheetView)
    {
        if(SheetFormulaUtil.level != 1)
        {
            activeSheet = (CellEditor2)sheetView;
            beginCalc(sheetView);
            sourceEntry.sheet = null;
            sourceEntry.area.setBounds(-1, -1, -1, -1);
            sourceEntry.next = null;
            AppContext2 appCtx = sheetView.getAppContext();
            fillDependents(sheetView, collectChanged(appCtx, true));
            CellLookup.notifyChanged(appCtx);
        } else
        {
            naturalRecalc(sheetView);
        }
    }

    /**
     * Runs only at level 0.
     */
    public void applyOpenNaturalInternal(SpreadsheetView sheetView)
    {
        if(SheetFormulaUtil.level == 0)
            naturalRecalc(sheetView);
    }

    private void naturalRecalc(SpreadsheetView sheetView)
    {
        applyNaturalOrderInternal(sheetView);
    }

    /**
     * Depth-first walk over the views that share sheets, found through SheetOps.findOtherViews; a
     * view's visited flag is set when it is first pushed, so it enters the result once. The start
     * view is included only when flag is true, and the other returned views keep their visited
     * flag after the call.
     */
    public Vector collectReachableCells(SpreadsheetView sheetView, boolean flag)
    {
        Vector vector = new Vector();
        Stack stack = new Stack();
        sheetView.setVisited(true);
        stack.push(sheetView);
        while(!stack.isEmpty())
        {
            SpreadsheetView current = (SpreadsheetView)stack.pop();
            vector.add(current);
            Vector sheets = current.getSheets();
            for(int i = sheets.size() - 1; i >= 0; i--)
            {
                SpreadsheetView linked[] = SheetOps.findOtherViews(current, (SheetModel2)sheets.get(i));
                for(int j = (linked == null ? 0 : linked.length) - 1; j >= 0; j--)
                {
                    SpreadsheetView view = linked[j];
                    if(view != null && !view.isVisited())
                    {
                        view.setVisited(true);
                        stack.push(view);
                    }
                }
            }
        }
        if(!flag)
        {
            sheetView.setVisited(false);
            vector.remove(sheetView);
        }
        return vector;
    }

    private void applyGroupInternal(SpreadsheetView sheetView, SheetModel2[] sheetModels, boolean flag)
    {
        beginCalc(sheetView);
    }

    public void openSheetRecalcInternal(SpreadsheetView sheetView, boolean flag)
    {
        // A view that is not fully loaded, at level 1 and without flag, only has its state
        // cleared.
        if(!flag && SheetFormulaUtil.level == 1 && !sheetView.isFullyLoaded())
        {
            clearAllState();
            return;
        }
        traceLog("Open Natural ");
        // The box-showing state is forced to true for the scan and restored in finally, even when
        // the scan throws.
        boolean flag1 = MessageBox.isBoxShowing();
        MessageBox.setShowing(true);
        try
        {
            Vector vector = sheetView.getSheets();
            int i = vector.size();
            // Covers rows 0 to 1048575 and columns 0 to 16383 of each sheet.
            scanRect.setBounds(0, 0, 0xfffff, 0x3fff);
            for(int j = i - 1; j >= 0; j--)
            {
                SheetContent store = (SheetContent)vector.get(j);
                RecalcNode nextNode;
                for(RecalcNode node = model.buildDependencyChain(store, scanRect, true); node != null; node = nextNode)
                {
                    nextNode = node.next;
                    // Dependent ranges on sheets of other views are kept for scanning; ranges
                    // inside this view go back to the pool at once.
                    if(node.sheet.getSheet() != sheetView)
                    {
                        if(pendingHead == null)
                        {
                            node.next = null;
                            pendingHead = node;
                        } else
                        {
                            node.next = pendingHead;
                            pendingHead = node;
                        }
                    } else
                    {
                        releaseNode(node);
                    }
                }

            }

            // Drops the saved replay chain and clears dirty, so the next request is not replayed
            // against state from before opening.
            clearQueuedNodes(null);
            dirty = false;
            AppContext2 appCtx = sheetView.getAppContext();
            // Starting the cursor at the current tail keeps cells already on the dirty list from
            // being expanded again. runCalculation reads activeSheet, which this method does not
            // set.
            cursor = dirtyTail;
            scanDirtyCells(appCtx, true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        }
        finally
        {
            MessageBox.setShowing(flag1);
        }
    }

    /**
     * At levels other than 1, continues the scan from the current tail of the dirty list; the
     * lookup cache is notified at every level.
     */
    public void openMinimalInternal(SpreadsheetView sheetView)
    {
        if(SheetFormulaUtil.level != 1)
        {
            traceLog("Open Min ");
            cursor = dirtyTail;
            scanDirtyCells(sheetView.getAppContext(), true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        }
        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    public void applyVectorInternal(Vector vector)
    {
        if(vector.isEmpty())
            return;
        boolean flag = MessageBox.isBoxShowing();
        MessageBox.setShowing(true);
        MessageBox.setShowing(flag);
    }

    /**
     * Within one adjust operation, only the first call runs beginCalc; later calls keep the cells
     * already queued by setCellContentAt and scan them.
     */
    public void applyFormulaAdjustInternal(SpreadsheetView sheetView)
    {
        if(SheetFormulaUtil.level != 1)
        {
            traceLog("Formula adjust ");
            if(!formulaAdjusting)
            {
                beginCalc(sheetView);
                formulaAdjusting = true;
            }
            scanDirtyCells(sheetView.getAppContext(), true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        }
        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    /**
     * The source range goes into sourceEntry and the destination into one pooled node after it.
     * buildChain collects the dependents of both, and linkChain puts the two ranges themselves in
     * front of pendingHead before the scan.
     */
    public void applyFormulaAdjustRangeInternal(SpreadsheetView sheetView, SheetModel2 sheetModel1, CellRange cellcalc, SheetModel2 sheetModel2, CellRange cellcalc1)
    {
        if(SheetFormulaUtil.level != 1)
        {
            traceLog("Formula adjust source and dest ");
            activeSheet = (CellEditor2)sheetView;
            if(!formulaAdjusting)
            {
                beginCalc(sheetView);
                formulaAdjusting = true;
            }
            sourceEntry.sheet = (SheetContent)sheetModel1;
            sourceEntry.area.setBounds(cellcalc.getMinRow(), cellcalc.getMinCol(), cellcalc.getMaxRow(), cellcalc.getMaxCol());
            RecalcNode node = model.allocNode();
            node.sheet = (SheetContent)sheetModel2;
            node.area.setBounds(cellcalc1.getMinRow(), cellcalc1.getMinCol(), cellcalc1.getMaxRow(), cellcalc1.getMaxCol());
            lastEntry = node;
            sourceEntry.next = lastEntry;
            lastEntry.next = null;
            buildChain(sourceEntry, true);
            linkChain(sourceEntry, lastEntry);
            scanDirtyCells(sheetView.getAppContext(), true);
            if(SheetFormulaUtil.level == 0)
                fillDependents(sheetView, false);
        }
        CellLookup.notifyChanged(sheetView.getAppContext());
    }

    /**
     * Prepends the chain from head to tail to pendingHead; with a null tail nothing is prepended.
     * A resulting head without a sheet is skipped, but only one such node is removed.
     */
    private void linkChain(RecalcNode head, RecalcNode tail)
    {
        if(tail != null)
        {
            tail.next = pendingHead;
            pendingHead = head;
        }
        if(pendingHead != null && pendingHead.sheet == null)
            pendingHead = pendingHead.next;
    }

    /**
     * Returns the previously saved copy to the pool, then saves a fresh copy of the chain from
     * head, cloning each area so later changes to the live nodes do not alter the copy. A null
     * head leaves no saved chain.
     */
    private void clearQueuedNodes(RecalcNode head)
    {
        releaseList(pendingTail);
        pendingTail = null;
        RecalcNode last = null;
        for(RecalcNode node = head; node != null; node = node.next)
        {
            RecalcNode copy = new RecalcNode(null, node.sheet, (CellRange)node.area.clone(), true);
            if(last == null)
                pendingTail = copy;
            else
                last.next = copy;
            last = copy;
        }

    }

    /**
     * For each requested range, the model's dependency chain is spliced in front of pendingHead
     * with model.getLastNode as its tail, so getLastNode must refer to the chain just returned.
     * The model's dirty entries are then moved into dependents with their queued mark cleared, and
     * the model's list is emptied.
     */
    private void buildChain(RecalcNode head, boolean flag)
    {
        for(RecalcNode node = head; node != null; node = node.next)
        {
            RecalcNode found = model.buildDependencyChain(node.sheet, node.area, flag);
            if(found != null)
            {
                model.getLastNode().next = pendingHead;
                pendingHead = found;
            }
        }
        ArrayList arraylist = model.getDirtyCells();
        dependents.clear();
        int i = arraylist.size();
        if(i > 0)
        {
            for(int j = 0; j < i; j++)
            {
                DependentEntry dependententry = (DependentEntry)arraylist.get(j);
                dependententry.queued = false;
                dependents.add(dependententry);
            }

            arraylist.clear();
        }
    }

    private boolean sameChainAsPending()
    {
        return sameChain(pendingHead, pendingTail);
    }

    /**
     * Equal only when both chains have the same length and match node by node on sheet identity
     * and range; two empty chains compare unequal, so with no saved chain a request is never
     * replayed.
     */
    private boolean sameChain(RecalcNode first, RecalcNode second)
    {
        RecalcNode left = first;
        RecalcNode right = second;
        while(left != null && right != null)
        {
            if(left.sheet != right.sheet || !left.area.isSameRange(right.area))
                return false;
            left = left.next;
            right = right.next;
            if(left == null && right == null)
                return true;
        }

        return false;
    }

    /**
     * Does nothing at level 1. The first model and range become sourceEntry, and each further pair
     * gets a pooled node appended, giving a single request chain for collectChanged.
     */
    private void applySelection(SheetModel2 sheetModels[], CellRange ranges[])
    {
        if(SheetFormulaUtil.level == 1)
            return;
        SpreadsheetView sheetView = sheetModels[0].getSheet();
        sourceEntry.sheet = (SheetContent)sheetModels[0];
        CellRange first = ranges[0];
        sourceEntry.area.setBounds(first.getMinRow(), first.getMinCol(), first.getMaxRow(), first.getMaxCol());
        sourceEntry.next = null;
        lastEntry = sourceEntry;
        beginCalc(sheetView);
        int i = sheetModels.length;
        for(int j = 1; j < i; j++)
        {
            SheetModel2 sheetModel = sheetModels[j];
            CellRange cellcalc = ranges[j];
            RecalcNode node = model.allocNode();
            node.sheet = (SheetContent)sheetModel;
            node.area.setBounds(cellcalc.getMinRow(), cellcalc.getMinCol(), cellcalc.getMaxRow(), cellcalc.getMaxCol());
            lastEntry.next = node;
            lastEntry = node;
        }

        lastEntry.next = null;
        boolean flag = collectChanged(sheetView.getAppContext(), true);
        if(SheetFormulaUtil.level == 0)
            fillDependents(sheetView, flag);
    }

    /**
     * flag forces the calculation at level 1; flag1 asks for a dependents refresh, which is kept
     * at level 0, or at level 1 when forced; flag2 notifies the lookup cache. For example, level 2
     * with flag true calculates without refreshing dependents, and level 1 with flag false only
     * notifies.
     */
    private void applyCellInfo(SheetModel2 sheetModel, int i, int j, int k, int l, boolean flag, boolean flag1, boolean flag2)
    {
        SpreadsheetView sheetView = sheetModel.getSheet();
        int i1 = SheetFormulaUtil.level;
        if(flag)
            flag1 &= i1 == 1 || i1 == 0;
        else
            flag1 &= i1 == 0;
        if(flag || i1 != 1)
        {
            beginCalc(sheetView);
            sourceEntry.sheet = (SheetContent)sheetModel;
            sourceEntry.area.setBounds(i, j, k, l);
            sourceEntry.next = null;
            lastEntry = sourceEntry;
            boolean flag3 = collectChanged(sheetModel.getSheet().getAppContext(), flag1);
            if(flag1)
                fillDependents(sheetView, flag3);
        }
        if(flag2)
            CellLookup.notifyChanged(sheetModel.getSheet().getAppContext());
    }

    /**
     * Returns true when the request was replayed. The new chain is compared with the saved copy
     * only while dirty is set, and on a mismatch the new chain is saved as the copy.
     */
    private boolean collectChanged(AppContext2 appCtx, boolean flag)
    {
        buildChain(sourceEntry, flag);
        boolean flag1 = dirty;
        if(dirty)
            flag1 = sameChainAsPending();
        if(!flag1)
            clearQueuedNodes(pendingHead);
        if(!needsFullCalc && activeSheet != null)
        {
            SheetModel2 sheetModels[] = activeSheet.getSelectedCells();
            if(sheetModels != null && sheetModels.length > 1)
                needsFullCalc = true;
        }
        // The same ranges as last time: replay the previous queue instead of rescanning
        if(!needsFullCalc && calcRunning && !iterative && flag1)
        {
            // The newly built chain is released without scanning, and the dirty list is rebuilt
            // from the previous run's queue list.
            releaseList(pendingHead);
            collectDirtyQueue();
            runCalculation();
            finishCalc(appCtx);
            // finishCalc has just cleared calcRunning and dirty; they are set again so that a
            // following identical request can also replay.
            calcRunning = true;
            dirty = true;
            return true;
        }
        // Normal path: the requested ranges are put in front of their dependents, everything is
        // scanned and calculated, and needsFullCalc is consumed.
        linkChain(sourceEntry, lastEntry);
        scanDirtyCells(appCtx, flag);
        calcRunning = true;
        dirty = true;
        needsFullCalc = false;
        return false;
    }

    /**
     * Alternates two steps until no dirty cell is left to expand. First every range on pendingHead
     * is visited and its formula cells are appended to the dirty list; then the cursor moves to
     * the next dirty cell, and that cell's own dependency chain becomes the new pendingHead. The
     * dirty list grows while it is walked, and each reachable formula cell is appended once,
     * because recalcAndMark sets flag 1024 and visitCellDirty skips such cells.
     */
    private void scanDirtyCells(AppContext2 appCtx, boolean flag)
    {
        scanEditedCells();
        traceLog("Scan ");
        // One LimitCache per sheet, reused for every range of this scan and cleared at the end.
        HashMap hashmap = new HashMap();
        while(true)
        {
            RecalcNode node = pendingHead;
            while(node != null)
            {
                visitCellDirty(node.sheet, node.area, false, hashmap);
                RecalcNode done = node;
                node = node.next;
                releaseNode(done);
            }
            CellValue cellentry = nextDirtyCell();
            if(cellentry == null)
            {
                hashmap.clear();
                // The carried-over list becomes the whole list when the dirty list is empty; with
                // neither a cycle nor the formula-edit flag it goes in front of the dirty cells;
                // otherwise it is appended after them.
                if(visitedHead != null)
                {
                    if(dirtyHead == null)
                        dirtyTail = visitedTail;
                    else
                    if(!hasCycle && !inFormulaEdit)
                    {
                        visitedTail.dependent = dirtyHead;
                        dirtyHead.arrayRef = visitedTail;
                    } else
                    {
                        dirtyTail.dependent = visitedHead;
                        visitedHead.arrayRef = dirtyTail;
                    }
                    if(dirtyHead == null || !hasCycle && !inFormulaEdit)
                        dirtyHead = visitedHead;
                }
                // The sheet's drawing map is emptied before calculating.
                CellDrawing drawing = CalcFactory.getCalcForSheet(activeSheet, appCtx);
                if(!drawing.map.isEmpty())
                    drawing.map.clear();
                runCalculation();
                finishCalc(appCtx);
                return;
            }
            SheetContent store = (SheetContent)cellentry.sheet;
            int i = cellentry.row;
            // The column is stored as a short; masking gives 0 to 65535, so a stored -25536 reads
            // as column 40000.
            int j = cellentry.column & 0xffff;
            scanRect.setBounds(i, j, i, j);
            pendingHead = model.buildDependencyChain(store, scanRect, flag);
        }
    }

    /**
     * Rows are clamped by the sheet's LimitCache and each row's last column by limitColumn, and an
     * invalid cache skips the sheet. A formula cell not yet flagged 1024 and not of size 3 is
     * queued; any other cell can only set hasCycle, when recalcPending is on and the cell is
     * marked or has flag 16384.
     */
    private void visitCellDirty(SheetModel2 sheetModel, CellRange cellcalc, boolean flag, HashMap hashmap)
    {
        if(scanMode == 1 && sheetModel != activeCell)
            return;
        LimitCache limits = (LimitCache)hashmap.get(sheetModel);
        if(limits == null)
        {
            limits = new LimitCache(sheetModel);
            hashmap.put(sheetModel, limits);
        }
        if(!limits.isValid())
            return;
        int i = cellcalc.getMinRow();
        int j = cellcalc.getMinCol();
        int k = limits.clampRow(cellcalc.getMaxRow());
        int l = cellcalc.getMaxCol();
        for(int i1 = i; i1 <= k; i1++)
        {
            int j1 = limits.limitColumn(i1, l);
            for(int k1 = j; k1 <= j1; k1++)
            {
                if(limits.shouldSkip(i1, k1))
                    continue;
                Object obj = sheetModel.getCellObject2(i1, k1);
                if(!(obj instanceof CellValue))
                    continue;
                CellValue cellentry = (CellValue)obj;
                if(!cellentry.hasFlag(1024) && cellentry.getSize() != 3)
                {
                    // flag is false at the only call site, so every unflagged formula cell in
                    // range is queued.
                    if(!flag || cellentry.hasFlag(32768))
                        recalcAndMark(sheetModel, i1, k1, cellentry);
                } else
                if(recalcPending && !hasCycle && (cellentry.isMarked() || cellentry.hasFlag(16384)))
                {
                    hasCycle = true;
                }
            }

        }

    }

    /**
     * Stores the cell's sheet, row and column so that later passes can find it, flags it 1024 so
     * no scan queues it twice, and clears 4096 and 8192 left from an earlier run. It then appends
     * the cell to the dirty list and records the sheet change.
     */
    protected void recalcAndMark(SheetModel2 sheetModel, int i, int j, CellValue cellentry)
    {
        setCellInfo(cellentry, sheetModel, i, j);
        cellentry.setValid(true, 1024);
        cellentry.setValid(false, 4096);
        cellentry.setValid(false, 8192);
        moveToHeadInternal(cellentry);
        markCellChanged(sheetModel, i, j);
    }

    /**
     * Walks the previous queue list and moves each cell with flag 16384 whose sheet still has a
     * view onto the visited list, flagged like a newly queued cell; under scanMode 1, cells of
     * other sheets lose flag 1024 again so they can still be queued.
     */
    private void scanEditedCells()
    {
        if (suspended) return;
        CellValue cellentry = queueHead;
        do
        {
            if(cellentry == null)
                break;
            // The successor is read before appendToQueue rewrites the cell's links.
            CellValue cellentry1 = (CellValue)cellentry.dependent;
            if(cellentry.hasFlag(16384))
            {
                SheetContent store = (SheetContent)cellentry.sheet;
                if(store != null && store.getSheet() != null)
                {
                    cellentry.setValid(true, 1024);
                    cellentry.setValid(false, 4096);
                    cellentry.setValid(false, 8192);
                    if(scanMode == 1 && (activeCell == null || store != activeCell))
                        cellentry.setValid(false, 1024);
                    appendToQueue(cellentry);
                    markCellChanged(store, cellentry.row, cellentry.column & 0xffff);
                }
            }
            cellentry = cellentry1;
        } while(true);
    }

    /**
     * Appends to the tail of the visited list, cuts the cell's forward link and counts the cell
     * for progress.
     */
    private void appendToQueue(CellValue cellentry)
    {
        if(visitedHead == null)
        {
            cellentry.arrayRef = null;
            visitedHead = cellentry;
        } else
        {
            cellentry.arrayRef = visitedTail;
            visitedTail.dependent = cellentry;
        }
        cellentry.dependent = null;
        visitedTail = cellentry;
        calcCount++;
    }

    /**
     * The first call starts a formula-adjust operation. Cells already flagged 1024 or 16384 are
     * left in place; others are taken off the queue list and appended to the dirty list for the
     * next adjust scan.
     */
    public void setCellContentAt(SheetModel2 sheetModel, int i, int j, SheetStorage store)
    {
        if(SheetFormulaUtil.level != 1)
        {
            if(!formulaAdjusting)
            {
                beginCalc(sheetModel.getSheet());
                formulaAdjusting = true;
            }
            if(AppContext2.locked && store == null)
                return;
            if(store.hasFlag(1024) || store.hasFlag(16384))
                return;
            removeFromQueue((CellValue)store);
            recalcAndMark((SheetContent)sheetModel, i, j, (CellValue)store);
        }
    }

    /**
     * A null cursor restarts from dirtyHead; otherwise it follows dependent and returns null after
     * the tail.
     */
    private CellValue nextDirtyCell()
    {
        if(cursor == null)
            cursor = dirtyHead;
        else
            cursor = (CellValue)cursor.dependent;
        return cursor;
    }

    /**
     * Turns the previous run's queue list into the dirty list for replay: each cell is reset and
     * has flag bits 12288 cleared, its sheet is recorded once in changedCells, and the cell is
     * counted for progress. Nothing happens when that list is empty.
     */
    private void collectDirtyQueue()
    {
        if(queueHead == null)
            return;
        dirtyHead = queueHead;
        dirtyTail = queueTail;
        recalcPending = false;
        for(CellValue cellentry1 = dirtyHead; cellentry1 != null; cellentry1 = (CellValue)cellentry1.dependent)
        {
            if(!cellentry1.sheet.isMarked())
            {
                cellentry1.sheet.setMarked(true);
                changedCells.add(cellentry1.sheet);
            }
            cellentry1.reset();
            cellentry1.setValid(false, 12288);
            calcCount++;
        }

    }

    private boolean runCalculation()
    {
        // The previous run's timelines and tracked edits are cleared before anything is recorded,
        // and the queue list restarts empty, so it ends up holding exactly the cells of this run.
        clearEdits();
        queueHead = null;
        queueTail = null;
        recalcPending = false;
        hasCycle = false;
        Object obj = null;
        int i = 0;
        double dTotal = 0.0D;
        AppContext2 appCtx = activeSheet.getAppContext();
        ProgressPanel progresspanel = appCtx.progress;
        // A progress panel is shown only when not silent, with cells queued, a panel and a runner
        // present, no isvba attribute set and no RTD refresh result being applied.
        boolean flag1 = !silent && calcCount > 0 && progresspanel != null && appCtx.getAttribute("isvba") == null && !RTDUpdateEventImpl.isRefreshResult();
        if(flag1)
            flag1 = appCtx.getRunner() != null;
        if(flag1)
        {
            // Step per processed cell: 40 queued cells give 2.5 percent each. The panel moves only
            // when the truncated value exceeds the last shown one by more than 2, so it shows 5
            // after 2 cells and 10 after 4.
            dTotal = 100D / calcCount;
            appCtx.setBusy(true);
            progresspanel.start(0, 100, Color.blue, Color.lightGray, "", false, "\u6b63\u5728\u8ba1\u7b97...");
            progresspanel.deferRepaints();
        }
        // flag2 becomes true at the first result code 2048. flag3 stays true until, after that, a
        // cell returns 0 or 1024, or until a cell returns 8192 without flag 2048; only edits
        // recorded while flag3 is true go into trackedEdits.
        boolean flag2 = false;
        boolean flag3 = true;
        double dProgress = 0.0D;
        RangeHelper.reset();
        while(dirtyHead != null)
        {
            CellValue cellentry = dirtyHead;
            // Only cells flagged 1024 are evaluated; the others are just moved to the queue list.
            if((cellentry.flags & 0x400) != 0)
            {
                // Payload before evaluation; while iterating, it is restored afterwards for cells
                // flagged 4096 or 8192.
                Object obj1 = cellentry.getPayload();
                int kind = cellentry.getSize();
                engine.applyRecalc(cellentry, kind);
                // During opening, calculating a cell of the active view marks its content changed,
                // which updateLinkedCells and openSheetRecalc use to trigger a repaint.
                if(activeSheet.isOpening() && cellentry.sheet != null &&
                   cellentry.sheet.getSheet() == activeSheet && !activeSheet.isContentChanged())
                    activeSheet.setContentChanged(true);
                // When evaluation has put another cell flagged exactly 1024 at the head, that cell
                // is handled next without advancing.
                if(cellentry != dirtyHead && dirtyHead.flags == 1024)
                    continue;
                // Size 2 takes its result code from engine.mode instead of the evaluator's pending
                // count.
                if(kind == 2)
                    engine.pendingCount = engine.mode;
                // Code 0 and codes not listed below fall through to the common clean-up. Code 4
                // stops the run at once, leaving the remaining cells on the dirty list and
                // skipping the iterative pass.
                int j = engine.pendingCount;
                if(j == 0)
                {
                    if(flag2)
                        flag3 = false;
                } else
                {
                    SheetContent store = (SheetContent)cellentry.sheet;
                    int k = cellentry.row;
                    short word0 = cellentry.column;
                    if(!lastHasDirty)
                        skipNextNotify = false;
                    // Code 1024 flags the cell 2048 and leaves it at the head to be evaluated
                    // again. Outside iterative mode, a cell already flagged 4096 or 8192 that has
                    // a successor is stepped past instead. In both cases the cell is not moved to
                    // the queue list.
                    if(j == 1024)
                    {
                        cellentry.setValid(true, 2048);
                        if(flag2)
                            flag3 = false;
                        if(dirtyHead == cellentry && dirtyHead.dependent != null && !iterative && (cellentry.hasFlag(4096) || cellentry.hasFlag(8192)))
                            dirtyHead = (CellValue)dirtyHead.dependent;
                        continue;
                    }
                    // Code 2048 flags the cell 4096 and records it in its sheet's timeline; during
                    // opening it also cancels a pending repaint of the runner view.
                    if(j == 2048)
                    {
                        cellentry.setValid(true, 4096);
                        recordEdit(store, k, word0, flag3);
                        flag2 = true;
                        if(activeSheet != null && activeSheet.isOpening() && store != null &&
                           store.getSheet() == activeSheet)
                        {
                            SheetView sheetview = (SheetView)activeSheet.getAppContext().getRunner();
                            if(sheetview != null)
                                sheetview.setPendingRepaint(false);
                        }
                    } else
                    if(j == 8192)
                    {
                        // Code 8192 records the cell only if an earlier evaluation flagged it
                        // 2048; otherwise the cell is flagged 8192 and flag3 ends.
                        if(cellentry.hasFlag(2048))
                        {
                            cellentry.setValid(true, 4096);
                            recordEdit(store, k, word0, flag3);
                            if(activeSheet != null && activeSheet.isOpening() && store != null && store.getSheet() == activeSheet)
                            {
                                SheetView sheetview1 = (SheetView)activeSheet.getAppContext().getRunner();
                                if(sheetview1 != null)
                                    sheetview1.setPendingRepaint(false);
                            }
                        } else
                        {
                            flag3 = false;
                            cellentry.setValid(true, 8192);
                        }
                    } else
                    if(j == 4)
                        return false;
                }
                // Clears 1024 and 2048, so a later scan can queue the cell again.
                cellentry.setValid(false, 3072);
                if(iterative && flag2 && (cellentry.hasFlag(4096) || cellentry.hasFlag(8192)))
                    cellentry.setPayload(obj1);
            }
            // The successor is read before appendToDirtyList rewrites the head's links.
            CellValue cellentry2 = (CellValue)dirtyHead.dependent;
            appendToDirtyList(dirtyHead);
            if(flag1)
            {
                dProgress += dTotal;
                int l = (int)dProgress;
                if(l > (i + 2) && l <= 100)
                {
                    progresspanel.setValue(l);
                    i = l;
                }
            }
            dirtyHead = cellentry2;
        }
        if(flag1)
            progresspanel.setValue(100);
        // A non-iterative run with recorded results enables the warning in finishCalc and sets the
        // options' calcFlag.
        if(flag2 && !iterative)
        {
            hasDirtyFormulas = true;
            activeSheet.getAppContext().getOptions().calcFlag = true;
        }
        if(iterative && flag2)
        {
            // Repeat the circular cells until every value changes less than the allowed delta
            engine.pendingCount = 0;
            busy = true;
            int i1 = maxIterations;
            boolean flag4 = false;
            // Each pass walks the whole queue list again and re-evaluates cells with flag 12288,
            // and the loop ends early only if every one of them moved less than maxDelta. A value
            // that reads as NaN never passes the test, so it keeps the loop running until
            // maxIterations passes are used.
            while(i1 > 0 && !flag4)
            {
                flag4 = true;
                // dirtyHead serves as the walk pointer here and is null after each pass.
                dirtyHead = queueHead;
                do
                {
                    if(dirtyHead == null)
                        break;
                    if(dirtyHead.hasFlag(12288))
                    {
                        SheetModel2 sheetModel = dirtyHead.sheet;
                        int j1 = dirtyHead.row;
                        int k1 = dirtyHead.column & 0xffff;
                        double d = numericValue(dirtyHead);
                        engine.recalc(dirtyHead, sheetModel, j1, k1);
                        flag4 &= Math.abs(numericValue(dirtyHead) - d) < maxDelta;
                    }
                    dirtyHead = (CellValue)dirtyHead.dependent;
                } while(true);
                i1--;
            }
            busy = false;
        }
        if(flag1)
            appCtx.setBusy(false);
        return true;
    }

    /**
     * Appends the cell to the tail of the dirty list and counts it for progress.
     */
    private void moveToHeadInternal(CellValue cellentry)
    {
        if(dirtyHead == null)
        {
            cellentry.arrayRef = null;
            dirtyHead = cellentry;
        } else
        {
            cellentry.arrayRef = dirtyTail;
            dirtyTail.dependent = cellentry;
        }
        cellentry.dependent = null;
        dirtyTail = cellentry;
        calcCount++;
    }

    public void moveToHead(CellValue cellentry)
    {
        moveToHeadNatural(cellentry);
    }

    /**
     * Unlinks the cell from its neighbours and puts it first in the dirty list, so runCalculation
     * evaluates it next; a cell already at the head is left as it is.
     */
    private void moveToHeadNatural(CellValue cellentry)
    {
        if(dirtyHead == cellentry)
            return;
        CellValue cellentry1 = (CellValue)cellentry.dependent;
        CellValue cellentry2 = (CellValue)cellentry.arrayRef;
        if(cellentry1 != null)
            cellentry1.arrayRef = cellentry2;
        if(cellentry2 != null)
            cellentry2.dependent = cellentry1;
        if(dirtyHead != null)
            dirtyHead.arrayRef = cellentry;
        cellentry.dependent = dirtyHead;
        cellentry.arrayRef = null;
        dirtyHead = cellentry;
    }

    /**
     * Appends to the tail of the queue list, which holds the cells runCalculation has processed.
     */
    private void appendToDirtyList(CellValue cellentry)
    {
        if(queueHead == null)
        {
            cellentry.arrayRef = null;
            queueHead = cellentry;
        } else
        {
            cellentry.arrayRef = queueTail;
            queueTail.dependent = cellentry;
        }
        cellentry.dependent = null;
        queueTail = cellentry;
    }

    /**
     * With an empty queue list nothing changes, not even flag 16384. Head and tail are unlinked
     * directly; a middle cell is unlinked only when both neighbours point back at it, so a cell on
     * another list is left as it is.
     */
    protected void removeFromQueue(CellValue cellentry)
    {
        if(queueHead == null)
            return;
        cellentry.setValid(false, 16384);
        if(cellentry == queueHead)
        {
            if(queueHead == queueTail)
            {
                queueHead = null;
                queueTail = null;
            } else
            {
                queueHead = (CellValue)queueHead.dependent;
                if(queueHead != null)
                    queueHead.arrayRef = null;
            }
            return;
        }
        if(cellentry == queueTail)
        {
            queueTail = (CellValue)queueTail.arrayRef;
            if(queueTail != null)
                queueTail.dependent = null;
            return;
        }
        CellValue cellentry1 = (CellValue)cellentry.dependent;
        CellValue cellentry2 = (CellValue)cellentry.arrayRef;
        if(cellentry1 != null && cellentry1.arrayRef == cellentry && cellentry2 != null && cellentry2.dependent == cellentry)
        {
            cellentry1.arrayRef = cellentry2;
            cellentry2.dependent = cellentry1;
        }
    }

    private void setCellInfo(CellValue cellentry, SheetModel2 sheetModel, int i, int j)
    {
        cellentry.sheet = sheetModel;
        cellentry.row = i;
        cellentry.column = (short)j;
    }

    /**
     * Takes every formula cell of the range that lacks flag 1024 and is not of size 3 off the
     * queue list, and flags it 1024 so scans skip it.
     */
    private void clearQueuedCells(SheetModel2 sheetModel, CellRange cellcalc)
    {
        RangeIterator rangeiterator = sheetModel.getRangeViewWithFlag(cellcalc.getMinRow(), cellcalc.getMinCol(), cellcalc.getMaxRow(), cellcalc.getMaxCol(), true);
        do
        {
            if(!rangeiterator.hasNext())
                break;
            Object obj = ((CellData)rangeiterator.next()).getValue();
            if(obj instanceof CellValue)
            {
                CellValue cellentry = (CellValue)obj;
                if(!cellentry.hasFlag(1024) && cellentry.getSize() != 3)
                {
                    removeFromQueue(cellentry);
                    cellentry.setValid(true, 1024);
                }
            }
        } while(true);
    }

    /**
     * Applies clearQueuedCells to the rectangle and to each dependent range the model returns for
     * it, each time on the given store.
     */
    private void clearRange(SheetContent store, int i, int j, int k, int l)
    {
        scanRect.setBounds(i, j, k, l);
        clearQueuedCells(store, scanRect);
        for(RecalcNode node = model.buildDependencyChain(store, scanRect, true); node != null; node = node.next)
            clearQueuedCells(store, node.area);

    }

    private void releaseNode(RecalcNode node)
    {
        model.releaseChainItem(node);
    }

    private void releaseList(RecalcNode head)
    {
        for(RecalcNode node = head; node != null;)
        {
            RecalcNode nextNode = node.next;
            releaseNode(node);
            node = nextNode;
        }

    }

    /**
     * Ranks null as 0, Number as 1, Boolean as 2, String as 3 and any other type as -1.
     */
    private int typeRank(Object obj)
    {
        if(obj == null)
            return 0;
        if(obj instanceof Number)
            return 1;
        if(obj instanceof Boolean)
            return 2;
        if(obj instanceof String)
            return 3;
        else
            return -1;
    }

    /**
     * Values are equal only when both have the same rank: two nulls are equal, numbers compare by
     * double value, booleans by !a ^ b, which is true exactly when a equals b, and strings by
     * equals. Two values of rank -1 are never equal.
     */
    public boolean valuesEqual(Object obj, Object obj1)
    {
        int i = typeRank(obj);
        if(i == typeRank(obj1))
            switch(i)
            {
            case 0:
                return true;

            case 1:
                // Compared as doubles, so Integer 1 equals Double 1.0.
                if(((Number)obj).doubleValue() == ((Number)obj1).doubleValue())
                    return true;
                return false;

            case 2:
                return !((Boolean)obj).booleanValue() ^ ((Boolean)obj1).booleanValue();

            case 3:
                return ((String)obj).equals(obj1);
            }
        return false;
    }

    /**
     * Converts the payload for the convergence test: null gives 0, numbers their double value,
     * strings go through DoubleUtil.parse, booleans give 1 or 0, and anything else gives NaN.
     */
    private double numericValue(CellValue cellentry)
    {
        Object obj = cellentry.getPayload();
        if(obj == null)
            return 0.0D;
        if(obj instanceof Number)
            return ((Number)obj).doubleValue();
        if(obj instanceof String)
            return DoubleUtil.parse((String)obj);
        if(obj instanceof Boolean)
            return ((Boolean)obj).booleanValue() ? 1.0D : 0.0D;
        else
            return Double.NaN;
    }

    /**
     * Must come before a scan: sets the active view, resets scanMode to 4, clears the model's
     * dirty cells, reloads the link and iteration settings, and restarts calcCount.
     */
    private void beginCalc(SpreadsheetView sheetView)
    {
        engine.autoCalc = true;
        scanMode = 4;
        activeSheet = (CellEditor2)sheetView;
        AppContext2 appCtx = activeSheet.getAppContext();
        model.clearDirtyCells();
        loadLinkFlag(appCtx);
        loadCalcSettings();
        calcCount = 0;
    }

    private void loadLinkFlag(AppContext2 appCtx)
    {
        hasLinks = BorderEditor.hasChartEditorCustomization(appCtx);
    }

    /**
     * Skipped when silent. Notifies shape tracking by sheet name, refreshes the cell's chart link
     * when links exist, and uses the sheet's marked flag to keep each sheet once in changedCells.
     */
    private void markCellChanged(SheetModel2 sheetModel, int i, int j)
    {
        if(silent)
            return;
        ShapeTracker.notifyChanged(sheetModel.getName(), i, j);
        if(hasLinks)
            BorderEditor.refreshCellLink(sheetModel, i, j);
        if(!sheetModel.isMarked())
        {
            sheetModel.setMarked(true);
            changedCells.add(sheetModel);
        }
    }

    /**
     * Returns null when silent or when no sheet changed; otherwise it unmarks the sheets, returns
     * them and empties changedCells. Chart data is refreshed once per run when links exist and the
     * view is not read-only.
     */
    private SheetModel2[] drainChangedCells(AppContext2 appCtx, boolean flag)
    {
        if(silent)
            return null;
        ShapeTracker.flushShapes(appCtx);
        if(hasLinks && activeSheet != null && !activeSheet.isReadOnly())
        {
            BorderEditor.refreshChartData(appCtx, flag);
            hasLinks = false;
        }
        SheetModel2 sheetModels[] = null;
        if(!changedCells.isEmpty())
        {
            for(int i = changedCells.size() - 1; i >= 0; i--)
                ((SheetModel2)changedCells.get(i)).setMarked(false);

            sheetModels = new SheetModel2[changedCells.size()];
            changedCells.toArray(sheetModels);
            changedCells.clear();
            return sheetModels;
        } else
        {
            return sheetModels;
        }
    }

    private void clearLists()
    {
        visitedTail = null;
        visitedHead = null;
        pendingHead = null;
    }

    /**
     * showLinkWarning and drainChangedCells read activeSheet, and removeFlag uses it, so all three
     * must run before clearAllState sets it to null. The drained sheets are invalidated after the
     * state is cleared, and the replay and adjust flags are reset last.
     */
    private void finishCalc(AppContext2 appCtx)
    {
        if(!activeSheet.isOpening() || appCtx.getAttribute("isUpdateLinks") == null)
            showLinkWarning();
        SheetModel2 sheetModels[] = drainChangedCells(appCtx, true);
        clearLists();
        activeSheet.removeFlag(0x2000000L);
        clearAllState();
        if(sheetModels != null)
        {
            for(int i = sheetModels.length - 1; i >= 0; i--)
                sheetModels[i].invalidate(8);

        }
        calcRunning = false;
        dirty = false;
        formulaAdjusting = false;
        traceLog(new StringBuilder(" calc time: ").append(System.nanoTime() - startTime).append("\n").toString());
    }

    /**
     * Nothing is recorded while iterating. Each record adds the position to the sheet's
     * CellTimeline, which is created on first use; row 5, column 3 packs to 5 * 2^32 + 3 =
     * 21474836483. A sheet whose timeline was empty is flagged and listed in dirtyCells so that
     * clearEdits can reset it.
     */
    private void recordEdit(SheetContent store, int i, int j, boolean flag)
    {
        if(iterative)
            return;
        if(flag)
            trackedEdits.add(new ModelCellPos(store, i, j));
        // Row in the high word, column in the low word
        long l = (long)i << 32 | j;
        CellTimeline timeline = store.ruler;
        if(timeline == null)
        {
            timeline = new CellTimeline();
            store.ruler = timeline;
        }
        if(timeline.isEmpty())
        {
            store.setFlag3(true);
            dirtyCells.add(store);
        }
        timeline.addMark(l);
    }

    /**
     * Resets the timelines and flags of the sheets recorded in the previous run, empties
     * trackedEdits, saves hasDirtyFormulas into lastHasDirty before clearing it, and clears the
     * options' calcFlag.
     */
    private void clearEdits()
    {
        for(int i = dirtyCells.size() - 1; i >= 0; i--)
        {
            SheetContent store = (SheetContent)dirtyCells.get(i);
            store.setFlag3(false);
            store.ruler.clear();
        }

        dirtyCells.clear();
        trackedEdits.clear();
        lastHasDirty = hasDirtyFormulas;
        hasDirtyFormulas = false;
        activeSheet.getAppContext().getOptions().calcFlag = false;
    }

    /**
     * Returns the live list, which the next runCalculation empties.
     */
    public ArrayList getEditList()
    {
        return trackedEdits;
    }

    /**
     * Disables replay for the next request. When results are recorded, this view's tracked sheets
     * and its tracked edits are dropped, hasDirtyFormulas is cleared once no sheet remains, and
     * the chart refresh is cancelled if anything was removed.
     */
    public void discardEditsInternal(SpreadsheetView sheetView)
    {
        calcRunning = false;
        pendingTail = null;
        dirty = false;
        if(!hasDirtyFormulas)
            return;
        Vector vector = sheetView.getSheets();
        Vector vector1 = sheetView.getWorkSheets();
        Vector vector3;
        if(vector1 == null)
        {
            vector3 = vector;
        } else
        {
            vector3 = new Vector();
            vector3.addAll(vector);
            vector3.addAll(vector1);
        }
        for(int i1 = vector3.size() - 1; i1 >= 0; i1--)
        {
            SheetModel2 sheetModel = (SheetModel2)vector3.get(i1);
            if(sheetModel.isTracked())
                dirtyCells.remove(sheetModel);
        }

        boolean flag = false;
        if(dirtyCells.isEmpty())
        {
            hasDirtyFormulas = false;
            flag = true;
        }
        for(int j1 = trackedEdits.size() - 1; j1 >= 0; j1--)
        {
            ModelCellPos modelcellcoord = (ModelCellPos)trackedEdits.get(j1);
            if(modelcellcoord.model.getSheet() == sheetView)
            {
                trackedEdits.remove(j1);
                flag = true;
            }
        }

        if(flag)
            sheetView.getChartState().setRefreshPending(false);
    }

    /**
     * Shows a warning only for a run that records results after one that did not, outside
     * iterative mode and while the application is not locked. A pending skip consumes one such
     * call, and a read-only or hidden view clears hasDirtyFormulas instead. The box-showing state
     * is lowered for the message and then restored.
     */
    private void showLinkWarning()
    {
        if(AppContext2.locked)
            return;
        if(skipNextNotify)
        {
            skipNextNotify = false;
            return;
        }
        if(hasDirtyFormulas && !lastHasDirty && !iterative)
        {
            if(activeSheet != null && (activeSheet.isReadOnly() || activeSheet.isHidden()))
            {
                hasDirtyFormulas = false;
                return;
            }
            boolean flag = MessageBox.isBoxShowing();
            MessageBox.setShowing(false);
            MessageBox.show("W10151");
            MessageBox.setShowing(flag);
        }
    }

    /**
     * Returns -2 when the last run recorded nothing, -1 when this sheet has no marks, the cell's
     * own packed position when it is flagged 4096, and otherwise the sheet's first mark; for
     * example, row 2, column 7 flagged 4096 gives 2 * 2^32 + 7.
     */
    public long queryCellState(SheetModel2 sheetModel, int i, int j)
    {
        if(hasDirtyFormulas)
        {
            CellTimeline timeline = ((SheetContent)sheetModel).ruler;
            if(timeline == null || timeline.isEmpty())
                return -1L;
            Object obj = sheetModel.getCellObject2(i, j);
            if(obj instanceof CellValue && ((CellValue)obj).hasFlag(4096))
                return (long)i << 32 | j;
            else
                return timeline.getMark(0);
        } else
        {
            return -2L;
        }
    }

    private void loadCalcSettings()
    {
        Document2 document = activeSheet.getDocument();
        DocumentSettings settings = activeSheet.getAppContext().getOptions();
        iterative = settings.isAutoRecalc(document);
        maxIterations = settings.getTabWidth(document);
        maxDelta = settings.getScaleFactor(document);
    }

    public boolean isIterative()
    {
        return iterative;
    }

    public void setNoNotifyFlag()
    {
        skipNextNotify = true;
    }

    public void setRecalcNeededFlag()
    {
        recalcPending = true;
    }

    /**
     * Sets whether the last scanned chain stands for replay: while it is set, a request for the same
     * ranges replays the queue instead of rescanning (see collectChanged).
     */
    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    /**
     * Drops the list heads, the request chain and the active view, turns off autoCalc, and clears
     * evaluator workers and model state. The queue list, pendingTail and the replay flags are
     * kept, which is what lets collectChanged replay later.
     */
    public void clearAllState()
    {
        activeSheet = null;
        cursor = null;
        dirtyTail = null;
        dirtyHead = null;
        visitedTail = null;
        visitedHead = null;
        sourceEntry.sheet = null;
        sourceEntry.next = null;
        lastEntry = null;
        pendingHead = null;
        engine.autoCalc = false;
        engine.clearWorkers();
        model.clearState();
        activeCell = null;
    }

    // Tracing is switched off; messages are discarded
    private void traceLog(String s)
    {
    }

    private static final boolean DEBUG = false;
    private static final boolean TRACE = false;
    /**
     * Set from flag 65536 of the value given to applyValueToCellFlag; while true, scanDirtyCells
     * appends carried-over cells after the dirty list.
     */
    private boolean inFormulaEdit = false;

}
