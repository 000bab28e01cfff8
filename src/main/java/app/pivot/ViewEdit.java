/*
 * Records one pivot-table or pivot-style edit as an undoable command and replays it in either
 * direction. The constructor that was called fixes `opType` and fills only the fields that branch
 * needs. `redo` and `undo` set `redoing` and then call `runOperation`, which dispatches on
 * `opType`. Most branches install the stored state and keep the state they replaced in the same
 * fields, so the next call reverses the edit. Many constructors increment `lastIndex` on the host
 * `FormulaEvaluator`. `die` decrements that count and, once it reaches zero, disposes of an
 * evaluator that its sheet's pivot manager no longer lists.
 */
package app.pivot;

import sheet.edit.Command;
import app.props.CellAddress;
import app.format2.IntList;
import app.filter.rule.CellAnchor;

import app.sheet.filter.CellMatrix;
import app.sheet.filter.PivotTable;
import sheet.cell.CellInfo;
import sheet.cell.Expression;
import app.sheet.filter2.Series;
import app.pivot.style.PivotTableStyle;
import app.pivot.style2.AutoFilterHelper;
import app.sheet.pivot.util.PivotPlacement;
import app.sheet.subtotal.AutoFilter;
import app.sheet.view.SheetView;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Undoable pivot table edit. The constructor used decides the operation type;
 * redo and undo both run the same operation, which swaps the saved state with the current one.
 */
public class ViewEdit extends Command {

    /**
     * Maps each `FormulaEvaluator` to the `PivotSettings` to install on the next run. Each run
     * replaces this map with duplicates taken just before installing, so undo and redo keep
     * trading the two snapshots.
     */
    Hashtable stateMap;
    /**
     * Pivot table whose field list is edited by branches 11, 12 and 23 to 26. Evaluators take part
     * in those branches only when `getRenderer()` returns this same instance.
     */
    private PivotTable table;
    /**
     * Field expression that is linked, inserted, removed or replaced. Branch 24 swaps it with the
     * field it displaced, and branch 25 reloads it from the list before removing it.
     */
    private Expression item;
    /**
     * Position in the pivot table's field list whose group info branch 10 swaps.
     */
    private int index;
    /**
     * Branch 11: fields to add to the table on the next run. After a run it holds the list
     * returned by `collectItems`, or null when no data field qualified.
     */
    Vector items;
    /**
     * Branch 11: insertion positions that pair by index with `items`. It is nulled after use, or
     * refilled from the evaluator's `dataItems` when the item is a data field.
     */
    Vector indexes;
    /**
     * Branch 11: fallback field position, used only when `item` reports index -1 and the position
     * lies inside the owner's field list.
     */
    int pos;

    /**
     * Branch 27: layout list to install; it then holds the list it replaced.
     */
    private Vector fieldList;

    /**
     * Style and pivot registry that branches 5, 6, 18, 19, 21 and 22 edit directly, without going
     * through the sheet's link.
     */
    private PivotStyleManager sheetSet;

    /**
     * Selection ranges captured when a nonzero selection index was given. Branch 2 swaps them with
     * the model's current selection, and branch 13 uses only their size.
     */
    private Vector savedSheets;

    /**
     * Branch 23: selects the evaluator list pair. 2 means `argList`/`cachedRows` and 3 means
     * `items`/`hiddenColumns`; any other value leaves both as fresh empty vectors.
     */
    private int kind;

    /**
     * First coordinate handed to `CellRange` in branches 2 and 4, refilled from the table's start
     * row after a move. Branch 3 uses it as the first translation delta instead.
     */
    private int execute;
    /**
     * Branch 23: 1 selects the remove/restore path and 0 selects the insert path.
     */
    private int mode;
    /**
     * Branch 23: 0 moves a single entry through `history`, and 1 replaces the whole list with
     * `ranges`.
     */
    private int count;
    /**
     * Branch 23: insertion index in the current list. Branches 24 and 25: index of the field being
     * replaced or toggled.
     */
    private int anchor;
    /**
     * Branch 23: copy of the list taken before it was overwritten from `ranges`, put back on undo.
     */
    Vector savedRanges;

    /**
     * Branch 22: when true, each run also makes `selectionModel` the manager's default style.
     */
    private boolean closeAfter;
    /**
     * Branch 25: true while the field is out of the list, so the next run inserts it back.
     */
    private boolean toggled;
    /**
     * Style applied or registered by branches 18 to 22. After each run it holds the style that was
     * replaced.
     */
    private PivotTableStyle selectionModel;
    /**
     * Branch 22: the evaluators that receive the style.
     */
    private Vector views;

    /**
     * Second coordinate, paired with `execute`. It is refilled from the table's start column after
     * a move, and branch 3 uses it as the second translation delta.
     */
    private int offsetY;
    /**
     * Selects the branch of `runOperation`. Branches 0 and 1 overwrite it with each other so that
     * adding and removing alternate.
     */
    private int opType;
    /**
     * Selection index passed to `updateSelection` in branches 2 and 13; branch 13 skips that call
     * when it is -1.
     */
    private int hitIndex;

    /**
     * Branches 0 and 1: auto-filter visibility that is traded with the application's current value
     * on each run.
     */
    private boolean wasModified;
    /**
     * True during `redo` and false during `undo`; only branches 12 and 23 read it.
     */
    private boolean redoing;
    /**
     * Toggle for branches 5, 18 and 22. When true, the next run removes the pivot or style (in
     * branch 22, it applies the new style).
     */
    private boolean flag;
    /**
     * Column-totals flag captured at construction and written to the renderer by branch 14.
     */
    private boolean selectable;
    /**
     * Branch 13 toggle. It starts true, so the first run restores group infos and appends
     * `addedItems`; the next run clears and removes them.
     */
    private boolean swapped;

    /**
     * Branch 23: position of the field whose group info is overwritten or inserted. Branch 25:
     * index of the parent field that gets relinked.
     */
    private int position;

    /**
     * Branch 13: four vectors, in the order arg list, items, cached rows and hidden columns. They
     * are assigned to evaluators whose matching list is non-null on the run that flips `swapped`
     * to false.
     */
    private Object[] savedState;


    /**
     * Branch 13: expressions appended to the renderer's field list, and later removed from its
     * end.
     */
    private Expression[] addedItems;

    /**
     * Branch 13: group infos written onto the first `removedItems.length` fields, and reset to
     * null on the reverse run.
     */
    private CellInfo[] removedItems;
    /**
     * Branch 23: group info held by the field at `position` before `snapshot` overwrote it,
     * restored on the opposite run.
     */
    private CellInfo prevData;
    private Vector ranges;
    /**
     * Branch 23: stack of entries moved out of the current list, used to push them back in reverse
     * order.
     */
    private Vector history = new Vector();


    /**
     * Group info to install on the next run (branches 10, 11, 12, 23); most of those branches then
     * store the value it replaced.
     */
    private CellInfo snapshot;
    /**
     * Pivot host that the edit targets; most branches cast it to `FormulaEvaluator`. Branch 6
     * replaces it with the displaced pivot so the next run swaps back.
     */
    private SheetHost sheet;
    /**
     * Sheet model the pivot belongs to or moves to; branch 2 swaps it with the previous model.
     */
    private SheetModel2 document;
    /**
     * Pivot settings to install; branches 2, 8, 9 and 17 swap it with the settings that were
     * current.
     */
    private PivotSettings viewState;
    /**
     * Branch 4: the pivot that the host replaces in the manager's list.
     */
    private SheetHost sheetRef;


    /**
     * Pivot name for branch 15, or style name for branch 19, swapped on each run.
     */
    private String name;
    /**
     * Branch 14: result cache to install into the renderer.
     */
    private CellMatrix layout;
    /**
     * Branch 14: source filter to install; it then holds the previous source.
     */
    private AutoFilter filter;

    /**
     * Same role as `stateMap`, but for branches 23 to 26.
     */
    Hashtable stateMapAlt;
    /**
     * Branch 14: field list for the renderer; branch 26: field list for the table. Swapped on each
     * run.
     */
    private Vector sortList;
    /**
     * Branch 14: data-field list for the renderer.
     */
    private Vector sortListAlt;

    /**
     * Range exchanged by branch 8, and region installed by branch 14.
     */
    private CellAddress dataRange;
    /**
     * Branch 17: anchor merged into the settings through `withAnchor`, later holding the previous
     * table.
     */
    private CellAnchor viewport;

    /**
     * Branch 7: ids of the list entries, held by position.
     */
    private IntList fieldTable;
    /**
     * Branch 7: names of the list entries, held by the same positions as `fieldTable`.
     */
    private Vector fieldNames;

    /**
     * Placement edit with no replaced pivot and selection index 0, delegating to the full
     * constructor.
     */
    ViewEdit(SheetHost sheet, PivotSettings settings, SheetModel2 model, int col, int row, boolean standalone) {
        this(sheet, settings, model, col, row, standalone, null);
    }

    ViewEdit(SheetHost sheet, PivotSettings settings, SheetModel2 model, int groupSize, int row, boolean standalone, SheetHost replaced) {
        this(sheet, settings, model, groupSize, row, standalone, replaced, (byte) 0);
    }

    /**
     * Chooses among add (1), move (2) and replace (4). It returns 1 when the model has no pivot
     * list or `standalone` is set. It returns 2 if the host is already in the list, and 4 if
     * `replaced` is in it. For example, with list [A, B] and host B, the first loop stops at index
     * 1, giving opType 2.
     */
    ViewEdit(SheetHost sheet, PivotSettings settings, SheetModel2 model, int col, int row, boolean standalone, SheetHost replaced, byte selectionIndex) {
        FormulaEvaluator evaluator = (FormulaEvaluator) sheet;
        // Reference count read and decremented by `die`.
        evaluator.lastIndex++;
        // The current selection list is captured only for a nonzero index, so `savedSheets` stays
        // null otherwise and branch 2 skips its selection swap.
        if (selectionIndex != 0) {
            this.hitIndex = selectionIndex;
            this.savedSheets = model.getSelectionList();
        }

        this.sheet = sheet;
        this.execute = col;
        this.offsetY = row;
        this.viewState = settings;
        document = model;
        // When the host lives on another model, the new settings are bound to that current model
        // first.
        if (model != sheet.getSheetModel()) {
            settings.bindModel(sheet.getSheetModel());
        }

        PivotStyleManager style = (PivotStyleManager) model.getSheet().findEntry(14);
        SheetHost[] sheets = style != null ? style.getPivotsOf(model) : null;
        if (sheets == null) {
            opType = 1;
            return;
        }

        if (standalone) {
            opType = 1;
            return;
        }

        // Scans backwards: `i--` tests before decrementing, so indices length-1 down to 0 are
        // compared. Running out moves the scan on to look for `replaced`.
        int i = sheets.length;

        do {
            if (i-- <= 0) {
                int j = sheets.length;

                do {
                    if (j-- <= 0) {
                        opType = 1;
                        return;
                    }
                } while (sheets[j] != replaced);

                sheetRef = replaced;
                opType = 4;
                return;
            }
        } while (sheets[i] != sheet);

        opType = 2;
    }

    ViewEdit(SheetHost sheet, PivotSettings settings, SheetModel2 model, int col, int row) {
        this(sheet, settings, model, col, row, false);
    }

    ViewEdit(SheetHost sheet, SheetModel2 document) {
        this(sheet, document, true);
    }

    /**
     * Edit with opType 0. Its first run registers the host unless it is already the model's only
     * pivot at this range.
     */
    ViewEdit(SheetHost sheet, SheetModel2 model, boolean modified) {
        opType = 0;
        this.sheet = sheet;
        document = model;
        ((FormulaEvaluator) sheet).lastIndex++;
        wasModified = modified;
    }

    /**
     * Translation edit. Branch 3 negates the deltas before moving, so with dx=2 and dy=-1 the
     * first run moves by (-2, 1) and the next by (2, -1).
     */
    public ViewEdit(SheetHost sheet, int dx, int dy) {
        opType = 3;
        this.sheet = sheet;
        execute = dx;
        offsetY = dy;
        ((FormulaEvaluator) sheet).lastIndex++;
    }

    /**
     * Toggle for registering the host. With `added` true the first run removes it, and with false
     * it adds it. No reference count is taken here.
     */
    public ViewEdit(PivotStyleManager style, SheetHost sheet, boolean added) {
        opType = 5;
        flag = added;
        sheetSet = style;
        this.sheet = sheet;
    }

    public ViewEdit(PivotStyleManager style, SheetHost sheet) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 6;
        sheetSet = style;
        this.sheet = sheet;
    }

    /**
     * Captures each list entry's id and name by index, so branch 7 can swap them back in place.
     */
    public ViewEdit(SheetHost sheet) {
        ((FormulaEvaluator) sheet).lastIndex++;

        opType = 7;
        this.sheet = sheet;
        Vector fields = ((FormulaEvaluator) sheet).getDefinition().getListEntries();
        fieldTable = new IntList();
        fieldNames = new Vector();

        for (int i = 0; i < fields.size(); ++i) {
            fieldTable.add(((Series) fields.get(i)).getId());
            fieldNames.add(((Series) fields.get(i)).getName());
        }

    }

    public ViewEdit(CellAddress address, SheetHost sheet, PivotSettings settings) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 8;
        this.sheet = sheet;
        dataRange = address;
        viewState = settings;
    }

    public ViewEdit(SheetHost sheet, PivotSettings settings) {
        ((FormulaEvaluator) sheet).lastIndex++;
        this.opType = 9;
        this.sheet = sheet;
        this.viewState = settings;
    }

    public ViewEdit(int fieldIndex, CellInfo info, SheetHost sheet, Hashtable states) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 10;
        this.sheet = sheet;
        index = fieldIndex;
        snapshot = info;
        stateMap = states;
    }

    /**
     * Field-link edit (branch 11) that has no explicit insertion positions, so `items` are
     * appended unless positions appear later.
     */
    public ViewEdit(PivotTable table, Expression item, CellInfo info, Hashtable states, Vector addedFields, SheetHost sheet) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 11;
        this.sheet = sheet;
        this.table = table;
        this.item = item;
        snapshot = info;
        stateMap = states;
        items = addedFields;
    }

    /**
     * Branch 12 edit, which adds or removes `item` and swaps its base field's group info. It does
     * not touch the reference count.
     */
    public ViewEdit(PivotTable table, Expression item, CellInfo info, SheetHost sheet, Hashtable states) {
        opType = 12;
        this.sheet = sheet;
        this.table = table;
        this.item = item;
        stateMap = states;
        snapshot = info;
    }

    /**
     * Branch 13 edit with no selection to update, since `savedSheets` stays null.
     */
    public ViewEdit(FormulaEvaluator formulaEvaluator, Hashtable hashtable, Expression[] expressions, CellInfo[] infos, Object[] objects) {
        formulaEvaluator.lastIndex++;
        opType = 13;
        sheet = formulaEvaluator;

        addedItems = expressions;
        removedItems = infos;
        stateMap = hashtable;
        swapped = true;
        savedState = objects;
    }

    /**
     * Same as the previous constructor, but captures the host model's selection when a nonzero
     * index is given.
     */
    public ViewEdit(FormulaEvaluator formulaEvaluator, Hashtable hashtable, Expression[] expressions, CellInfo[] infos, Object[] objects, byte selectionIndex) {
        formulaEvaluator.lastIndex++;
        if (selectionIndex != 0) {
            this.hitIndex = selectionIndex;
            this.savedSheets = formulaEvaluator.getSheetModel().getSelectionList();
        }

        this.opType = 13;
        this.sheet = formulaEvaluator;

        this.addedItems = expressions;
        this.removedItems = infos;
        this.stateMap = hashtable;
        swapped = true;
        this.savedState = objects;
    }

    public ViewEdit(FormulaEvaluator formulaEvaluator, Hashtable hashtable, CellMatrix layoutIn, Vector sortIn, CellAddress rangeIn, Vector sortAltIn) {
        this(formulaEvaluator, hashtable, layoutIn, sortIn, rangeIn, sortAltIn, null);
    }

    /**
     * Branch 14 edit. The column-totals flag is read only when the host has a renderer, so it
     * stays false otherwise.
     */
    public ViewEdit(FormulaEvaluator evaluator, Hashtable stateMap, CellMatrix layout, Vector sortList, CellAddress dataRange, Vector sortListAlt, AutoFilter filter) {
        evaluator.lastIndex++;
        this.opType = 14;
        this.sheet = evaluator;
        this.stateMap = stateMap;
        this.layout = layout;
        this.sortList = sortList;
        this.dataRange = dataRange;
        this.sortListAlt = sortListAlt;
        this.filter = filter;
        if (((FormulaEvaluator) evaluator).getRenderer() != null) {
            selectable = evaluator.getRenderer().isShowColTotals();
        }

    }

    public ViewEdit(SheetHost sheet, String newName) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 15;
        this.sheet = sheet;
        name = newName;
    }

    /**
     * Branch 16 edit, holding only the model whose sheet the run removes.
     */
    public ViewEdit(SheetModel2 doc) {
        opType = 16;
        document = doc;
    }

    public ViewEdit(PivotSettings settings, SheetHost sheet, CellAnchor anchor) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 17;
        this.sheet = sheet;
        this.viewState = settings;
        viewport = anchor;
    }

    public ViewEdit(PivotStyleManager style, PivotTableStyle tableStyle, boolean added) {
        opType = 18;
        sheetSet = style;
        flag = added;
        selectionModel = tableStyle;
    }

    public ViewEdit(PivotStyleManager style, PivotTableStyle tableStyle, String styleName) {
        opType = 19;
        sheetSet = style;
        name = styleName;
        selectionModel = tableStyle;
    }

    public ViewEdit(FormulaEvaluator evaluator, PivotTableStyle tableStyle) {
        ((FormulaEvaluator) evaluator).lastIndex++;

        opType = 20;
        sheet = evaluator;
        selectionModel = tableStyle;
    }

    public ViewEdit(PivotStyleManager style, PivotTableStyle tableStyle) {
        opType = 21;
        sheetSet = style;
        selectionModel = tableStyle;
    }

    /**
     * Style application across several evaluators. `flag` starts true, so the first run applies
     * the style and registers it.
     */
    public ViewEdit(PivotStyleManager style, Vector targets, PivotTableStyle tableStyle, boolean asDefault) {
        opType = 22;
        sheetSet = style;
        views = targets;
        flag = true;
        closeAfter = asDefault;
        selectionModel = tableStyle;
    }

    /**
     * Branch 23 edit. It keeps its settings map in `stateMapAlt` and keeps the mode, list kind,
     * range mode and insertion index for the step logic.
     */
    public ViewEdit(PivotTable table, Expression item, CellInfo info, SheetHost sheet, Hashtable states, int opMode, int listKind, int newIndex, int rangeMode, Vector rangeList, int insertAt) {
        ((FormulaEvaluator) sheet).lastIndex++;
        opType = 23;
        this.sheet = sheet;
        this.table = table;
        this.item = item;
        stateMapAlt = states;
        snapshot = info;
        mode = opMode;
        kind = listKind;
        position = newIndex;
        count = rangeMode;
        ranges = rangeList;
        anchor = insertAt;
    }

    public ViewEdit(PivotTable table, Expression item, Hashtable states, SheetHost sheet, int fieldIndex) {
        opType = 24;
        this.sheet = sheet;
        this.table = table;
        this.item = item;
        anchor = fieldIndex;
        stateMapAlt = states;
    }

    /**
     * Branch 25 toggle; `toggled` starts false, so the first run removes the field at
     * `fieldIndex`.
     */
    public ViewEdit(PivotTable table, Expression item, SheetHost host, Hashtable states, int fieldIndex, int groupSize) {
        opType = 25;
        sheet = host;
        this.table = table;
        this.item = item;
        stateMapAlt = states;
        anchor = fieldIndex;
        position = groupSize;
        toggled = false;
    }

    /**
     * Branch 11 edit with explicit insertion positions for `addedFields`, plus a fallback field
     * position.
     */
    public ViewEdit(PivotTable table, Expression item, CellInfo info, Hashtable states, Vector addedFields, FormulaEvaluator evaluator, Vector fieldIndexes, int fieldPos) {
        evaluator.lastIndex++;
        opType = 11;
        this.sheet = evaluator;
        this.table = table;
        this.item = item;
        snapshot = info;
        stateMap = states;
        items = addedFields;
        indexes = fieldIndexes;
        pos = fieldPos;
    }

    public ViewEdit(PivotTable table, FormulaEvaluator evaluator, Hashtable states, Vector fields) {
        opType = 26;
        this.table = table;
        sheet = evaluator;
        stateMapAlt = states;
        sortList = fields;
    }

    public ViewEdit(FormulaEvaluator evaluator, Vector list) {
        evaluator.lastIndex++;
        opType = 27;
        sheet = evaluator;
        fieldList = list;
    }

    @Override
    public boolean redo() {
        // Replays only when the base command allows it; `redoing` tells branches 12 and 23 which
        // direction is running.
        if (!super.redo()) {
            return false;
        } else {
            redoing = true;
            runOperation();
            return true;
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            redoing = false;
            runOperation();
            return true;
        }
    }

    /**
     * Runs the branch chosen by `opType`. Each branch leaves its fields holding the state it
     * replaced, so calling it again reverses the change. Branches that rebuild evaluators snapshot
     * their settings first, install the stored ones, then keep the snapshot.
     */
    public void runOperation() {
        switch (opType) {
            case 0: {
                PivotStyleManager style0 = (PivotStyleManager) document.getSheet().findEntry(14);
                SheetHost[] sheets0 = style0 != null ? style0.getPivotsOf(document) : null;
                // Nothing changes when the model's single pivot already occupies the host's range;
                // opType stays 0.
                if (sheets0 != null && sheets0.length == 1 &&
                        sheets0[0].getTableRange().isSameRange(this.sheet.getTableRange())) {
                    return;
                }
                // Flipping to 1 before acting makes the next run remove what this run adds.
                opType = 1;

                style0.addTo(sheet);
                ((FormulaEvaluator) sheet).checkCurrentCell();
                // When the flag is set, it is replaced by the application's current auto-filter
                // visibility, which branch 1 later restores.
                if (wasModified) {
                    wasModified = AutoFilterHelper.isShown(document.getBinder().getApp());
                    AutoFilterHelper.update(document.getBinder().getApp(), sheet, (SheetView) document.getBinder().getApp().getActiveView(), true);
                }

                // The view refresh is skipped in batch mode.
                if (!AppContext2.batchMode) {
                    ((FormulaEvaluator) sheet).getHandler().refreshView((SheetView) document.getBinder().getApp().getActiveView());
                }
                break;
            }
            case 1: {
                // Flips back to 0 so the next run re-adds the host.
                opType = 0;
                PivotStyleManager style1 = (PivotStyleManager) document.getSheet().findEntry(14);
                style1.removePivot(sheet);
                boolean shown = AutoFilterHelper.isShown(document.getBinder().getApp());
                // The static flag is read before `setShown` and written back afterwards when it
                // was true, so a true value survives the call.
                boolean active = SheetFormulaUtil.active;
                AutoFilterHelper.setShown(document.getBinder().getApp(), wasModified);
                if (active) {
                    SheetFormulaUtil.active = active;
                }

                // Keeps the visibility in force before this run, for branch 0 to compare and
                // restore.
                wasModified = shown;
                break;
            }
            case 2: {
                ((FormulaEvaluator) sheet).setFrozen(true);
                // Trades the saved selection with the current one; the view is changed only when
                // the target model is the active view's edit target.
                if (savedSheets != null) {
                    Vector selection = document.getSelectionList();
                    if (document == ((SheetView) document.getBinder().getApp().getActiveView()).getEditTarget()) {
                        ((SheetView) document.getBinder().getApp().getActiveView()).setSelectionRanges(savedSheets);
                    }

                    savedSheets = selection;
                    ((FormulaEvaluator) sheet).getHandler().updateSelection(((SheetView) document.getBinder().getApp().getActiveView()).getActiveSheet(), hitIndex, savedSheets.size() > 1 ? savedSheets.size() : 2);
                }

                PivotSettings oldSettings = ((FormulaEvaluator) sheet).getPivotSettings();
                CellRange oldRange = sheet.getTableRange();
                SheetModel2 oldModel = sheet.getSheetModel();
                // Cross-model move: the old view's selection is reset to the single cell (0,0,0,0)
                // when the definition has selected items, then the host moves. Within one model,
                // the old settings are only rebound.
                if (oldModel != document) {
                    if (sheet.getDefinition().getSelectedItems().size() != 0) {
                        Vector resetRanges = new Vector();
                        resetRanges.add(new CellRange(0, 0, 0, 0));
                        ((SheetView) oldModel.getBinder().getApp().getActiveView()).setSelectionRanges(resetRanges);
                    }

                    sheet.moveToModel(oldModel);
                } else {
                    oldSettings.bindModel(oldModel);
                }

                ((FormulaEvaluator) sheet).hidden = true;
                ((FormulaEvaluator) sheet).place(document, viewState, new CellRange(execute, offsetY, execute, offsetY), false);
                ((FormulaEvaluator) sheet).hidden = false;
                if (oldModel != document) {
                    PivotStyleManager oldManager = (PivotStyleManager) oldModel.getSheet().findEntry(14);
                    SheetHost[] sheets = oldManager != null ? oldManager.getAllPivots() : null;
                    if (sheets == null) {
                        break;
                    }
                    int total = sheets.length;
                    // The table's `externalIndex` is reset only when the two models sit on
                    // different sheets.
                    if (oldModel.getSheet() != document.getSheet()) {
                        ((FormulaEvaluator) sheet).getTable().externalIndex = 0;
                    }

                    // Removes the host from the old manager by copying the other entries in order;
                    // [A, S, B] becomes [A, B], and a list holding only S becomes null.
                    if (total != 1) {
                        SheetHost[] remaining = new SheetHost[total - 1];
                        int next = 0;

                        for (int k = 0; k < total; ++k) {
                            if (sheets[k] != sheet) {
                                remaining[next++] = sheets[k];
                            }
                        }

                        oldManager.setPivots(remaining, oldModel);
                    } else {
                        oldManager.setPivots(null, oldModel);
                    }

                    // The host is added to the destination manager only when that sheet has one.
                    PivotStyleManager newManager = (PivotStyleManager) document.getSheet().findEntry(14);
                    if (newManager != null) {
                        newManager.addTo(sheet);
                    }
                }

                if (AutoFilterHelper.isShown(document.getBinder().getApp())) {
                    AutoFilterHelper.update(document.getBinder().getApp(), sheet, (SheetView) document.getBinder().getApp().getActiveView(), true);
                }

                ((FormulaEvaluator) sheet).getHandler().refreshView((SheetView) document.getBinder().getApp().getActiveView());
                // Stores the pre-move start row, start column, model and settings, so the next run
                // moves the pivot back there.
                execute = oldRange.getStartRow();
                offsetY = oldRange.getStartColumn();
                document = oldModel;
                viewState = oldSettings;
                ((FormulaEvaluator) sheet).applySelectionStyle();
                ((FormulaEvaluator) sheet).checkCurrentCell();
                document.getBinder().getApp().getEvents().fire(530, -3, -1, null);
                ((FormulaEvaluator) sheet).setFrozen(false);
                break;
            }
            case 3: {
                // Deltas are negated before use, so each run reverses the previous direction.
                execute = -execute;
                offsetY = -offsetY;
                sheet.translate(execute, offsetY, false);
                ((FormulaEvaluator) sheet).getHandler().moveBy(execute, offsetY);
                // The handler refreshes for the active view only when the settings are active and
                // a view exists.
                if (((FormulaEvaluator) sheet).getPivotSettings().isActive()) {
                    SheetView view = (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView();
                    if (view != null) {
                        ((FormulaEvaluator) sheet).getHandler().updateFor(sheet, view);
                    }
                }
                break;
            }
            case 4: {
                PivotStyleManager manager = (PivotStyleManager) document.getSheet().findEntry(14);
                // Registers the host in place of `sheetRef`, lays out at (execute, offsetY), and
                // links the manager to the host when it has no link.
                manager.addTo(sheet);
                manager.removePivot(sheetRef);
                ((FormulaEvaluator) sheet).layoutTable(viewState, document, new CellRange(execute, offsetY, execute, offsetY), true);
                if (((FormulaEvaluator) sheet).getSheetLink() == null) {
                    ((FormulaEvaluator) sheet).setSheetLink(manager);
                }

                if (AutoFilterHelper.isShown(document.getBinder().getApp())) {
                    AutoFilterHelper.update(document.getBinder().getApp(), sheet, (SheetView) document.getBinder().getApp().getActiveView(), true);
                }

                ((FormulaEvaluator) sheet).getHandler().refreshView((SheetView) document.getBinder().getApp().getActiveView());
                // Captures the host's current start row, start column and model after layout.
                execute = sheet.getTableRange().getStartRow();
                offsetY = sheet.getTableRange().getStartColumn();
                document = sheet.getSheetModel();
                ((FormulaEvaluator) sheet).getPivotSettings();
                ((FormulaEvaluator) sheet).clearMarkers();
                break;
            }
            case 5: {
                // `flag` is inverted first, so it always describes the state the next run will
                // undo.
                if (flag) {
                    flag = !flag;
                    sheetSet.removePivot(sheet);
                } else {
                    flag = !flag;
                    sheetSet.addTo(sheet);
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }
                break;
            }
            case 6: {
                // Looks up the pivot whose region holds the host's start cell and unregisters it.
                // That pivot is relocated to its own end row and column, the host is registered,
                // and the relocated pivot is refreshed.
                SheetHost found = sheetSet.findRegionAt(sheet.getSheetModel(), sheet.getTableRange().getStartRow(), sheet.getTableRange().getStartColumn());
                sheetSet.removePivot(found);
                PivotPlacement.relocate((FormulaEvaluator) found, found.getSheetModel(), found.getTableRange().getEndRow(), found.getTableRange().getEndColumn(), found.getTable(), found.getHandler(), found.getLayoutTarget());
                sheetSet.addTo(sheet);
                ((FormulaEvaluator) found).refresh();
                // Stores the displaced pivot as the host, so the next run performs the same
                // exchange with the roles swapped.
                sheet = found;

                break;
            }
            case 7: {
                // Trades each entry's id and name with the values stored at the same index; this
                // relies on the list keeping its length and order between runs.
                Vector seriesList = ((FormulaEvaluator) sheet).getDefinition().getListEntries();
                int i = seriesList.size();

                while (i-- > 0) {
                    Series series = (Series) seriesList.get(i);
                    int id = series.getId();
                    String seriesName = series.getName();
                    series.setId(fieldTable.get(i));
                    fieldTable.set(i, id);
                    series.setName((String) fieldNames.get(i));
                    fieldNames.set(i, seriesName);
                }

                break;
            }
            case 8: {
                // A duplicate of the current settings is kept, because installing `viewState`
                // replaces them.
                PivotSettings view5 = ((FormulaEvaluator) sheet).getPivotSettings().duplicate();
                ((FormulaEvaluator) sheet).replacePivotSettings(viewState);
                // The range returned by the exchange is kept for the next run to put back.
                dataRange = ((FormulaEvaluator) sheet).getTable().exchangeRange(dataRange);
                ((FormulaEvaluator) sheet).checkCurrentCell();
                viewState = view5;
                break;
            }
            case 9: {
                // The current settings object itself is kept, not a copy, and installed again on
                // the next run.
                PivotSettings current = ((FormulaEvaluator) sheet).getPivotSettings();
                ((FormulaEvaluator) sheet).replacePivotSettings(viewState);
                ((FormulaEvaluator) sheet).refresh();
                viewState = current;
                break;
            }
            case 10: {
                // Swaps the group info of field `index`, then gives every evaluator of the table
                // the settings stored for it. A duplicate of each evaluator's current settings
                // goes into the new map.
                CellAnchor tableInfo = ((FormulaEvaluator) sheet).getTable();
                Expression field = tableInfo.getPivotTable().getField(index);
                CellInfo previous = field.getGroupInfo();
                field.setGroupInfo(snapshot);
                snapshot = previous;
                Hashtable saved = new Hashtable();
                Vector evaluators = tableInfo.getEvaluators();
                int n = evaluators.size();

                while (n-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) evaluators.get(n);
                    saved.put(evaluator, evaluator.getPivotSettings().duplicate());
                    evaluator.replacePivotSettings((PivotSettings) stateMap.get(evaluator));
                    evaluator.checkCurrentCell();
                    evaluator.getHandler().refreshView((SheetView) evaluator.getSheetModel().getBinder().getApp().getActiveView());
                }

                stateMap = saved;
                break;
            }
            case 11: {
                // Branch 11 first snapshots the settings of every linked pivot that renders
                // `table`, so the next run can restore them.
                Hashtable hashtable = new Hashtable();
                SheetHost[] links;
                CellInfo si;
                si = item.getGroupInfo();

                links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();

                for (int i = links.length; i-- > 0; ) {
                    FormulaEvaluator fe = (FormulaEvaluator) links[i];
                    if (fe.getRenderer() == table) {
                        hashtable.put(fe, fe.getPivotSettings().duplicate());
                    }
                }
                Vector index = null;
                // For a data field with index -1, the field at `pos` is used when in range. The
                // items under that field are collected when it has an index and group info, and
                // the evaluator's `dataItems` become the positions for the next run.
                if (item.isData()) {
                    Vector fields = item.getOwner().getFields();
                    if (item.getIndex() == -1 && (pos >= 0) && pos < fields.size()) {
                        item = item.getOwner().getField(pos);
                        si = item.getGroupInfo();
                    }
                    if (item != null && item.getIndex() >= 0 && item.getGroupInfo() != null) {
                        index = ((FormulaEvaluator) sheet).collectItems(item.getIndex());
                    }
                    indexes = ((FormulaEvaluator) sheet).dataItems;
                }

                if (items != null && items.size() > 0) {
                    // Each pending field goes to its paired position when one exists and does not
                    // exceed the field count, otherwise to the end. With positions [3] and two
                    // fields, 3 > 2, so the field is appended.
                    for (int count = items.size(), i = 0; i < count; i++) {
                        if (indexes != null &&
                                indexes.size() > 0 && ((Integer) indexes.get(i)).intValue() <= table.getFields().size()) {
                            table.insertFieldAt((Expression) items.get(i), (Integer) indexes.get(i));
                        } else {
                            table.addField((Expression) items.get(i));
                        }
                    }
                    // Positions are used once; clearing them makes the next run take whatever the
                    // data-field branch above supplies.
                    if (indexes != null && indexes.size() > 0) {
                        indexes = null;
                    }
                }

                // Non-data items are resolved through `pos` only after the insertions, so the
                // index refers to the enlarged list.
                if (!item.isData()) {
                    Vector fields = item.getOwner().getFields();
                    if (item.getIndex() == -1 && (pos >= 0) && pos < fields.size()) {
                        item = item.getOwner().getField(pos);
                        si = item.getGroupInfo();
                    }
                }

                // Installs the stored group info, then reloads each matching pivot with its saved
                // settings while `hidden` is set around `checkCurrentCell`.
                item.setGroupInfo(snapshot);
                for (int i = links.length; i-- > 0; ) {
                    FormulaEvaluator fe = (FormulaEvaluator) links[i];
                    if (fe.getRenderer() == table) {
                        fe.replacePivotSettings((PivotSettings) stateMap.get(fe));
                        fe.hidden = true;
                        fe.checkCurrentCell();
                        fe.hidden = false;
                        fe.getHandler().refreshView((SheetView) fe.getSheetModel().getBinder().getApp().getActiveView());
                    }
                }

                // The auto-filter panel is refreshed only when one exists.
                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                // Stores the replaced group info, the collected items and the fresh settings
                // snapshot for the reverse run.
                snapshot = si;
                items = index;
                stateMap = hashtable;
                break;
            }
            case 12: {
                Vector fi = table.getFields();
                SheetHost[] sheets2 = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                // `so` is the base field's current group info, located through the item's base
                // field index.
                CellInfo so = ((Expression) fi.get(item.getGroupInfo().getBaseFieldIndex())).getGroupInfo();
                Hashtable m1 = new Hashtable();
                int i = sheets2.length;

                while (i-- > 0) {
                    FormulaEvaluator eva = (FormulaEvaluator) sheets2[i];
                    if (eva.getRenderer() == table) {
                        m1.put(eva, eva.getPivotSettings().duplicate());
                    }
                }

                // On redo the base field is overwritten only when it already has group info; undo
                // always writes `snapshot`.
                if (so != null || !redoing) {
                    ((Expression) fi.get(item.getGroupInfo().getBaseFieldIndex())).setGroupInfo(snapshot);
                }

                // Membership toggles the item. When it is appended and `snapshot` has label index
                // -1, the new last field gets the group info and the base field links to that last
                // position.
                if (fi.contains(item)) {
                    fi.remove(item);
                } else {
                    fi.add(item);
                    if (snapshot != null && snapshot.getLabelIndex() == -1) {
                        ((Expression) fi.get(fi.size() - 1)).setGroupInfo(snapshot);
                        ((Expression) fi.get(item.getGroupInfo().getBaseFieldIndex())).linkTo(fi.size() - 1);
                    }
                }

                for (i = sheets2.length; i-- > 0; ) {
                    FormulaEvaluator eva = (FormulaEvaluator) sheets2[i];
                    if (eva.getRenderer() == table) {
                        eva.replacePivotSettings((PivotSettings) stateMap.get(eva));
                        eva.hidden = true;
                        eva.checkCurrentCell();
                        eva.hidden = false;
                        eva.getHandler().refreshView((SheetView) eva.getSheetModel().getBinder().getApp().getActiveView());
                    }
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                // Stores the fresh settings snapshot and the base field's former group info for
                // the next run.
                stateMap = m1;
                snapshot = so;
                break;
            }
            case 13: {
                Hashtable m2 = new Hashtable();
                PivotTable renderer = ((FormulaEvaluator) sheet).getRenderer();
                Vector fields = renderer.getFields();
                int count;

                // The first run (`swapped` true) writes `removedItems` onto the leading fields and
                // appends `addedItems`; the next run reverses both.
                if (swapped) {
                    swapped = !swapped;
                    count = removedItems.length;

                    while (count-- > 0) {
                        ((Expression) fields.get(count)).setGroupInfo(removedItems[count]);
                    }

                    if (addedItems != null && addedItems.length > 0) {
                        for (int index = 0; index < addedItems.length; ++index) {
                            fields.add(addedItems[index]);
                        }
                    }
                } else {
                    swapped = !swapped;
                    count = removedItems.length;

                    int i;
                    for (i = 0; i < count; ++i) {
                        ((Expression) fields.get(i)).setGroupInfo(null);
                    }

                    if (addedItems != null && addedItems.length > 0) {
                        i = addedItems.length;
                        // Removal counts down from the last index. With 3 leading fields and 2
                        // added ones, count becomes 4, and indices 4 then 3 are removed, leaving 3
                        // fields.
                        count += i - 1;

                        while (i-- > 0) {
                            fields.remove(count--);
                        }
                    }
                }

                SheetHost[] links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                count = links.length;

                while (count-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) links[count];
                    // Only pivots rendering this table are reloaded; the settings they had are
                    // kept uncopied for the next run.
                    if (evaluator.getRenderer() == renderer) {
                        PivotSettings settings = evaluator.getPivotSettings();
                        evaluator.replacePivotSettings((PivotSettings) stateMap.get(evaluator));
                        m2.put(evaluator, settings);
                        // The run that just set `swapped` to false assigns the saved vectors; the
                        // other run empties each list in place. In both cases only lists that are
                        // currently non-null are touched.
                        if (!swapped) {
                            if (evaluator.argList != null) {
                                evaluator.argList = (Vector) savedState[0];
                            }

                            if (evaluator.items != null) {
                                evaluator.items = (Vector) savedState[1];
                            }

                            if (evaluator.cachedRows != null) {
                                evaluator.cachedRows = (Vector) savedState[2];
                            }

                            if (evaluator.hiddenColumns != null) {
                                evaluator.hiddenColumns = (Vector) savedState[3];
                            }
                        } else {
                            if (evaluator.argList != null) {
                                evaluator.argList.removeAllElements();
                            }

                            if (evaluator.items != null) {
                                evaluator.items.removeAllElements();
                            }

                            if (evaluator.cachedRows != null) {
                                evaluator.cachedRows.removeAllElements();
                            }

                            if (evaluator.hiddenColumns != null) {
                                evaluator.hiddenColumns.removeAllElements();
                            }
                        }

                        evaluator.checkCurrentCell();
                        SheetView view = (SheetView) evaluator.getSheetModel().getBinder().getApp().getActiveView();
                        // The selection is refreshed only with a view, a saved selection and an
                        // index other than -1; the count is the selection size, or 2 for one
                        // range.
                        if (view != null && savedSheets != null && hitIndex != -1) {
                            evaluator.getHandler().updateSelection(view.getActiveSheet(), hitIndex, savedSheets.size() > 1 ? savedSheets.size() : 2);
                        }

                        if (view != null) {
                            evaluator.getHandler().refreshView(view);
                        }
                    }
                }

                stateMap = m2;
                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }
                break;
            }
            case 14: {
                PivotTable renderer = ((FormulaEvaluator) sheet).getRenderer();
                // Swaps the renderer's source, result cache, data fields, fields and region with
                // the stored values, then reloads each evaluator keyed in the map.
                AutoFilter oldSource = renderer.getSource();
                renderer.setSource(filter);
                filter = oldSource;
                Vector dataFields = renderer.getDataFields();
                Vector fields = renderer.getFields();
                CellAddress region = renderer.getRegion();
                CellMatrix cache = renderer.getResultCache();
                renderer.setResultCache(layout);
                renderer.setDataFields(sortListAlt);
                renderer.setFields(sortList);
                renderer.setRegion(dataRange);
                // The column-totals flag is set on every run, but is not read back from the
                // renderer.
                renderer.setShowColTotals(selectable);
                Hashtable saved = new Hashtable();
                Set keys = stateMap.keySet();
                Iterator it = keys.iterator();

                while (it.hasNext()) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) it.next();
                    saved.put(evaluator, evaluator.getPivotSettings().duplicate());
                    evaluator.replacePivotSettings((PivotSettings) stateMap.get(evaluator));
                    evaluator.checkCurrentCell();
                    evaluator.getHandler().refreshView((SheetView) evaluator.getSheetModel().getBinder().getApp().getActiveView());
                }

                // The replaced renderer values are kept so the next run installs them again.
                stateMap = saved;
                layout = cache;
                dataRange = region;
                sortListAlt = dataFields;
                sortList = fields;
                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                break;
            }
            case 15: {
                // Trades the pivot's name with the stored one.
                String oldName = ((FormulaEvaluator) sheet).getDefinition().getPivotName();
                ((FormulaEvaluator) sheet).getDefinition().setPivotName(name);
                name = oldName;
                break;
            }
            case 16: {
                // A read-only sheet shows the message and stops before anything is removed.
                if ((document.getSheet()).isReadOnly()) {
                    MessageBox.show("w11414");
                    return;
                }

                document.getSheet().removeSheets(new SheetModel2[]{document});
                break;
            }
            case 17: {
                PivotSettings oldSettings = ((FormulaEvaluator) sheet).getPivotSettings();
                CellAnchor oldTable = ((FormulaEvaluator) sheet).getTable();
                // The host is unregistered before its settings change and registered again
                // afterwards, so the manager picks up the new anchor.
                PivotStyleManager manager = ((FormulaEvaluator) sheet).getSheetLink();
                manager.removePivot(sheet);
                ((FormulaEvaluator) sheet).replacePivotSettings(viewState.withAnchor(viewport));
                manager.addTo(sheet);
                viewState = oldSettings;
                viewport = oldTable;
                // `enabled2` is cleared for the refresh unless `autoRefresh2` is set, and is set
                // back to true right after.
                if (!((FormulaEvaluator) sheet).autoRefresh2) {
                    ((FormulaEvaluator) sheet).enabled2 = false;
                }

                ((FormulaEvaluator) sheet).refresh();
                ((FormulaEvaluator) sheet).enabled2 = true;
                SheetView view = (SheetView) ((FormulaEvaluator) sheet).getSheetModel().getBinder().getApp().getActiveView();
                if (view != null) {
                    ((FormulaEvaluator) sheet).getHandler().refreshView(view);
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }
                break;
            }
            case 18: {
                // With `flag` set, the style is removed by name; otherwise the style object is
                // registered again.
                if (flag) {
                    sheetSet.removeStyleNamed(selectionModel.getName(), false);
                    flag = false;
                } else {
                    sheetSet.addStyle(selectionModel);
                    flag = true;
                }
                break;
            }
            case 19: {
                // Trades styles under a name. The stored name's style becomes the new
                // `selectionModel`, that name is removed, and the former style is registered.
                // `name` now holds the former style's name, ready for the reverse run.
                PivotTableStyle oldStyle = selectionModel;
                String oldName = name;
                name = oldStyle.getName();
                selectionModel = sheetSet.getStyle(oldName);
                sheetSet.removeStyleName(oldName);
                sheetSet.addStyle(oldStyle);
                break;
            }
            case 20: {
                // The previous style is kept before the new one is applied; `enabled2` gets the
                // same handling as in branch 17.
                PivotTableStyle oldStyle = ((FormulaEvaluator) sheet).getTableStyle();
                if (!((FormulaEvaluator) sheet).autoRefresh2) {
                    ((FormulaEvaluator) sheet).enabled2 = false;
                }

                ((FormulaEvaluator) sheet).applyLayout(this.selectionModel, null);
                ((FormulaEvaluator) sheet).enabled2 = true;
                selectionModel = oldStyle;
                ((FormulaEvaluator) sheet).getSheetLink().refreshStyleMenu();
                break;
            }
            case 21: {
                // Trades the manager's current style with the stored one.
                PivotTableStyle current = sheetSet.getCurrentStyle();
                sheetSet.applyStyle(selectionModel);
                selectionModel = current;
                break;
            }
            case 22: {
                // The list is walked from its end, so `previous` is the style of the last view
                // that had one. With `flag` set the new style is applied and registered. Otherwise
                // the style of the last view is removed by name after the others are applied.
                if (flag) {
                    flag = false;
                    PivotTableStyle previous = null;
                    int n = this.views.size();

                    while (n-- > 0) {
                        FormulaEvaluator host = (FormulaEvaluator) views.get(n);
                        if (previous == null) {
                            previous = host.getTableStyle();
                        }

                        ((FormulaEvaluator) views.get(n)).applyLayout(selectionModel, null);
                    }
                    if (closeAfter) {
                        sheetSet.setDefaultStyle(selectionModel);
                    }
                    sheetSet.addStyle(selectionModel);
                    selectionModel = previous;
                } else {
                    flag = true;
                    PivotTableStyle previous = null;
                    int n = views.size();

                    while (n-- > 0) {
                        FormulaEvaluator host = (FormulaEvaluator) views.get(n);
                        if (previous == null) {
                            previous = host.getTableStyle();
                        }

                        ((FormulaEvaluator) views.get(n)).applyLayout(selectionModel, null);
                    }
                    sheetSet.removeStyleNamed(previous.getName(), false);
                    if (closeAfter) {
                        sheetSet.setDefaultStyle(selectionModel);
                    }
                    selectionModel = previous;
                }
                break;
            }
            case 23: {
                // Snapshots settings for every pivot rendering `table`. The working lists are then
                // taken from the host's evaluator according to `kind`.
                SheetHost[] links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                Hashtable saved = new Hashtable();
                Vector fields = table.getFields();
                Vector current = new Vector();
                Vector removed = new Vector();
                int i1 = links.length;

                while (i1-- > 0) {
                    FormulaEvaluator eva = (FormulaEvaluator) links[i1];
                    if (eva.getRenderer() == table) {
                        saved.put(eva, eva.getPivotSettings().duplicate());
                    }
                }

                FormulaEvaluator evaluator = (FormulaEvaluator) sheet;
                // All field and list edits run only when the host itself renders `table`;
                // otherwise only the settings snapshot is replaced.
                if (evaluator.getRenderer() == table) {
                    if (kind == 2) {
                        current = evaluator.argList;
                        removed = evaluator.cachedRows;
                    }

                    if (kind == 3) {
                        current = evaluator.items;
                        removed = evaluator.hiddenColumns;
                    }

                    if (mode == 1) {
                        if (redoing) {
                            // With no stored group info, the base field is cleared and one field
                            // is removed. When the last field is a row field, the index is size-1
                            // minus the row-field count: fields [C, R1, R2] give 2-2, so index 0
                            // is removed.
                            if (snapshot == null) {
                                ((Expression) fields.get(item.getGroupInfo().getBaseFieldIndex())).setGroupInfo(snapshot);
                                if (((Expression) fields.lastElement()).isRowField()) {
                                    int index = fields.size() - 1;

                                    for (int i = fields.size(); i-- > 0; ) {
                                        if (((Expression) fields.get(i)).isRowField()) {
                                            --index;
                                        }
                                    }
                                    fields.remove(index);
                                } else {
                                    fields.remove(fields.lastElement());
                                }
                            } else {
                                // With stored group info, the field at `position` takes it and its
                                // old value is kept in `prevData`.
                                prevData = evaluator.getRenderer().getField(position).getGroupInfo();
                                evaluator.getRenderer().getField(position).setGroupInfo(snapshot);
                            }

                            // The last current entry is pushed onto `history`. In single-entry
                            // mode it is also dropped; in range mode the list is refilled from
                            // `ranges` after a copy is saved.
                            if (current.size() != 0) {
                                history.add((int[]) current.lastElement());
                            }

                            if (count == 0 && current.size() != 0) {
                                current.remove(current.lastElement());
                            }

                            if (count == 1) {
                                savedRanges = (Vector) current.clone();
                                current.removeAllElements();
                                Iterator it = ranges.iterator();

                                while (it.hasNext()) {
                                    current.add((int[]) it.next());
                                }
                            }
                        } else {
                            if (snapshot == null) {
                                // Reinserts `item` after the leading non-row fields: size-1 minus
                                // the row-field count, plus one. [C, R1] gives 1-1+1, so it goes
                                // in at 1. The base field then links to the item's index.
                                if (((Expression) fields.lastElement()).isRowField()) {
                                    int i = fields.size() - 1;
                                    for (int index = fields.size(); index-- > 0; ) {
                                        if (((Expression) fields.get(index)).isRowField()) {
                                            --i;
                                        }
                                    }

                                    fields.add(i + 1, item);
                                } else {
                                    fields.add(item);
                                }

                                ((Expression) fields.get(item.getGroupInfo().getBaseFieldIndex())).linkTo(item.getIndex());
                            } else {
                                evaluator.getRenderer().getField(position).setGroupInfo(prevData);
                            }

                            // Single-entry mode pops the newest `history` entry back into the
                            // list.
                            if (count == 0 && history.size() != 0) {
                                current.add((int[]) history.lastElement());
                                history.remove(history.lastElement());
                            }

                            if (count == 1) {
                                // Only the local reference changes here; the evaluator's list is
                                // left untouched.
                                current = savedRanges;
                            }
                        }
                    }

                    if (mode == 0) {
                        if (redoing) {
                            // An empty current list means the field is new. It is inserted at
                            // `position`, and its base field gets a fresh `CellInfo` for that
                            // position. Otherwise the existing field is overwritten and its old
                            // value kept.
                            if (current.size() == 0) {
                                item.setGroupInfo(snapshot);
                                fields.add(position, item);
                                ((Expression) fields.get(snapshot.getBaseFieldIndex())).setGroupInfo(new CellInfo(position));
                            } else {
                                prevData = evaluator.getRenderer().getField(position).getGroupInfo();
                                evaluator.getRenderer().getField(position).setGroupInfo(snapshot);
                            }

                            // Moves the newest removed entry into the current list at `anchor`,
                            // recording it in `history` for undo.
                            if (removed.size() != 0) {
                                current.add(anchor, (int[]) removed.lastElement());
                                removed.remove(removed.lastElement());
                                history.add((int[]) current.get(anchor));
                            }
                        } else {
                            // With no saved `prevData` the field is treated as inserted, so it is
                            // removed and its base field's group info cleared. The entry at
                            // `anchor` then goes back to the removed list.
                            if (prevData == null) {
                                ((Expression) fields.get(snapshot.getBaseFieldIndex())).setGroupInfo(null);
                                fields.remove(position);
                            } else {
                                evaluator.getRenderer().getField(position).setGroupInfo(prevData);
                            }

                            current.remove(current.get(anchor));
                            removed.add((int[]) history.lastElement());
                        }
                    }

                    // Every pivot rendering the same table receives the host's list references, so
                    // all of them share these vector objects before being reloaded with their
                    // stored settings.
                    for (i1 = 0; i1 < links.length; ++i1) {
                        if (((FormulaEvaluator) links[i1]).getRenderer() == evaluator.getRenderer()) {
                            ((FormulaEvaluator) links[i1]).argList = evaluator.argList;
                            ((FormulaEvaluator) links[i1]).items = evaluator.items;
                            ((FormulaEvaluator) links[i1]).cachedRows = evaluator.cachedRows;
                            ((FormulaEvaluator) links[i1]).hiddenColumns = evaluator.hiddenColumns;
                            ((FormulaEvaluator) links[i1]).replacePivotSettings((PivotSettings) stateMapAlt.get(((FormulaEvaluator) links[i1])));
                            ((FormulaEvaluator) links[i1]).hidden = true;
                            ((FormulaEvaluator) links[i1]).checkCurrentCell();
                            ((FormulaEvaluator) links[i1]).hidden = false;
                            ((FormulaEvaluator) links[i1]).getHandler().refreshView((SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView());
                        }
                    }
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                // The snapshot taken at the start becomes the settings map for the reverse run.
                stateMapAlt = saved;
                break;
            }
            case 24: {
                SheetHost[] links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                Hashtable saved = new Hashtable();
                int i1 = links.length;

                while (i1-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) links[i1];
                    if (evaluator.getRenderer() == table) {
                        saved.put(evaluator, evaluator.getPivotSettings().duplicate());
                    }
                }

                Vector fields = table.getFields();
                // Puts `item` at `anchor` and reassigns that field entry in each matching pivot's
                // definition. The displaced field becomes `item`, so the next run swaps them back.
                Expression replaced = (Expression) fields.get(anchor);
                fields.set(anchor, item);
                i1 = links.length;

                while (i1-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) links[i1];
                    if (evaluator.getRenderer() == table) {
                        evaluator.getDefinition().getFieldEntry(anchor).assign(item, null);
                    }
                }

                item = replaced;
                for (int i = 0; i < links.length; ++i) {
                    if (((FormulaEvaluator) links[i]).getRenderer() == table) {
                        ((FormulaEvaluator) links[i]).replacePivotSettings((PivotSettings) stateMapAlt.get(((FormulaEvaluator) links[i])));
                        ((FormulaEvaluator) links[i]).hidden = true;
                        ((FormulaEvaluator) links[i]).checkCurrentCell();
                        ((FormulaEvaluator) links[i]).hidden = false;
                        ((FormulaEvaluator) links[i]).getHandler().refreshView((SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView());
                    }
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                stateMapAlt = saved;
                break;
            }
            case 25: {
                SheetHost[] links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                Hashtable saved = new Hashtable();
                int i1 = links.length;

                while (i1-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) links[i1];
                    if (evaluator.getRenderer() == table) {
                        saved.put(evaluator, evaluator.getPivotSettings().duplicate());
                    }
                }

                Vector fields = table.getFields();
                // `position` names the parent field. Removing clears the parent's label index to
                // -1, and also its group info when it has no links left; inserting puts the field
                // back at `anchor` and relinks the parent to it.
                Expression parent = (Expression) fields.get(position);
                if (toggled) {
                    table.insertFieldAt(item, anchor);
                    parent.linkTo(item.getIndex());
                    toggled = false;
                } else {
                    item = (Expression) fields.get(anchor);
                    fields.remove(anchor);
                    parent.getGroupInfo().setLabelIndex(-1);
                    if (parent.hasNoLinks()) {
                        parent.setGroupInfo(null);
                    }

                    toggled = true;
                }

                for (int i = 0; i < links.length; ++i) {
                    if (((FormulaEvaluator) links[i]).getRenderer() == table) {
                        ((FormulaEvaluator) links[i]).replacePivotSettings((PivotSettings) stateMapAlt.get(((FormulaEvaluator) links[i])));
                        ((FormulaEvaluator) links[i]).hidden = true;
                        ((FormulaEvaluator) links[i]).checkCurrentCell();
                        ((FormulaEvaluator) links[i]).hidden = false;
                        ((FormulaEvaluator) links[i]).getHandler().refreshView((SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView());
                    }
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                stateMapAlt = saved;
                break;
            }
            case 26: {
                SheetHost[] links = ((FormulaEvaluator) sheet).getSheetLink().getAllPivots();
                Hashtable saved = new Hashtable();
                int i1 = links.length;

                while (i1-- > 0) {
                    FormulaEvaluator evaluator = (FormulaEvaluator) links[i1];
                    if (evaluator.getRenderer() == table) {
                        saved.put(evaluator, evaluator.getPivotSettings().duplicate());
                    }
                }

                Vector fields = table.getFields();
                // Installs the stored field list and keeps the replaced one for the next run.
                table.setFields(sortList);

                for (int i = 0; i < links.length; ++i) {
                    if (((FormulaEvaluator) links[i]).getRenderer() == table) {
                        ((FormulaEvaluator) links[i]).replacePivotSettings((PivotSettings) stateMapAlt.get(((FormulaEvaluator) links[i])));
                        ((FormulaEvaluator) links[i]).hidden = true;
                        ((FormulaEvaluator) links[i]).checkCurrentCell();
                        ((FormulaEvaluator) links[i]).hidden = false;
                        ((FormulaEvaluator) links[i]).getHandler().refreshView((SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView());
                    }
                }

                if (AutoFilterHelper.getPanel(sheet.getSheetModel().getBinder().getApp()) != null) {
                    AutoFilterHelper.update(sheet.getSheetModel().getBinder().getApp(), sheet, (SheetView) sheet.getSheetModel().getBinder().getApp().getActiveView(), true);
                }

                stateMapAlt = saved;
                sortList = fields;
                break;
            }
            case 27: {
                // Trades the definition's layout list with the stored one.
                Vector oldList = ((FormulaEvaluator) sheet).getDefinition().getLayoutList();
                ((FormulaEvaluator) sheet).getDefinition().setLayoutList(fieldList, null);
                fieldList = oldList;
                break;
            }
        }

    }

    @Override
    public void die() {
        // A command whose host was never set, or was already cleared, does nothing.
        if (sheet == null) {
            return;
        }

        // The count is decremented but never below zero.
        if (((FormulaEvaluator) sheet).lastIndex > 0) {
            ((FormulaEvaluator) sheet).lastIndex--;
        }

        // Disposal is considered only when no command still counts against the host and a model is
        // known. The host's own model is checked first, falling back to `document`.
        if (((FormulaEvaluator) sheet).lastIndex <= 0 && document != null) {
            SheetModel2 model = sheet.getSheetModel();

            if (model == null) {
                model = document;
            }
            if (model.getSheet() == null) {
                return;
            }
            PivotStyleManager manager = (PivotStyleManager) model.getSheet().findEntry(14);
            SheetHost[] pivots = manager != null ? manager.getPivotsOf(model) : null;
            // A host no longer in its model's pivot list is disposed unless the document's binder
            // is closing. When the manager or its list is absent, the host is disposed
            // unconditionally.
            if (pivots != null) {
                boolean found = false;
                int n = pivots.length;

                while (n-- > 0) {
                    if (pivots[n] == sheet) {
                        found = true;
                        break;
                    }
                }

                if (!found && (sheet == null || !document.getBinder().isClosing())) {
                    ((FormulaEvaluator) sheet).dispose();
                }
            } else {
                ((FormulaEvaluator) sheet).dispose();
            }
        }

        // References are dropped so a later `die` returns at once.
        document = null;
        viewState = null;
        sheet = null;
    }
}
