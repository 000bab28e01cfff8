/*
 * Evaluates cell formulas and turns the results into ranges, plain values, value lists and display
 * strings. Each static entry point looks up the evaluator for a sheet and binder id through
 * CalcFactory and delegates to an instance method. Most instance methods run the formula on a
 * FormulaEvaluator taken from a pool, then read its result token and resolve it through that
 * worker's value resolver. Display refresh and recalculation use the main worker given to the
 * constructor instead. Flags such as locked and suppressed live in the shared RecalcController, so
 * settings must be assigned before those accessors run.
 */
package formula.eval;

import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.layout.CalcFactory;
import app.layout.CellStyleHelper;
import app.media.MediaObject;
import app.names.RangeSelection;
import app.numfmt.ArgSeparator;
import app.numfmt.NumberFormatter;
import app.attrs.RowSpanElement;
import app.props.ErrorValue;
import app.sheet.calc.RecalcController;
import app.sheet.candidate.FormulaRunner;
import app.sheet.edit2.RangeHelper;
import app.sheet.eval.EvalOption;
import app.text.table.FunctionLabels;
import app.value.CellValue;
import app.value.DecimalValue;
import app.value.LongValue;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ErrorLog;
import app.sheet.formula.text.BorderWidths;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.ArrayToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Instances built by obtainWorker serve as contexts for pooled workers and copy the settings,
 * locked flag and running state of the evaluator that made them.
 */
public final class CellEvaluator {


    /**
     * isEditable, isProtected, isLocked, isSuppressed, setLocked, setSuppressed and setDirty all
     * read or write this controller, so setSettings must run before any of them.
     */
    public RecalcController settings;

    public int mode;


    /**
     * applyRecalc resets this to zero before it evaluates the cell.
     */
    public int pendingCount;

    public boolean autoCalc;
    /**
     * formatDisplay, recalc and applyRecalc run on this worker, while the other evaluations use
     * pooled workers.
     */
    private FormulaEvaluator mainWorker;
    /**
     * getAuxWorker creates this lazily, and clearWorkers resets it only once it exists.
     */
    private FormulaEvaluator auxWorker;
    /**
     * getBridge creates this lazily and binds it to this evaluator as its context.
     */
    private FormulaRunner bridge;
    /**
     * Holds the main worker's value resolver. Its owner seeds every new worker and the bridge, and
     * formatDisplay reads its displayText after an evaluation.
     */
    private StringEncoder context;
    /**
     * Holds idle workers. obtainWorker takes from the front, and callers add the worker back at
     * the end after use.
     */
    private Vector pool = new Vector();
    /**
     * Marks cells that evaluateValue is currently evaluating. If a cell is already present, the
     * request is a nested one for the same cell and is answered from the cell's stored payload.
     */
    private Hashtable activeCells;
    /**
     * runEvaluation reuses this one-cell area and overwrites it on every call.
     */
    private CellRange range = new CellRange();
    public boolean running;
    private boolean enabled = true;
    public boolean changed;
    public boolean suppressed;

    /**
     * Leaves the main worker and context null, so the evaluation methods and clearWorkers need the
     * other constructor.
     */
    CellEvaluator() {
    }

    public CellEvaluator(FormulaEvaluator worker) {
        this.mainWorker = worker;
        this.context = worker.valueResolver;
    }

    public void setSettings(RecalcController d) {
        this.settings = d;
    }

    public void startCalculation() {
        if (this.running) {
            return;
        }
        this.running = true;
    }

    public final void loadState(CellValue c) {
        // Takes the running state from bit 16384 of the value's flags, overriding any earlier
        // startCalculation.
        this.running = c.hasFlag(16384);
    }

    public boolean isRunning() {
        return this.running;
    }

    public static FormulaRunner getBridge(SheetModel2 m) {
        // The bridge is cached on the evaluator for this sheet and binder id, so later calls for
        // the same sheet return the same FormulaRunner.
        CellEvaluator c = CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId());
        if (c.bridge == null) {
            c.bridge = new FormulaRunner(c.context.owner);
            c.bridge.setContext(c);
        }
        return c.bridge;
    }

    public FormulaEvaluator getAuxWorker() {
        if (this.auxWorker == null) {
            this.auxWorker = new FormulaEvaluator(this.context.owner);
            this.auxWorker.setContext(this);
        }
        return this.auxWorker;
    }

    public FormulaEvaluator getWorker() {
        return this.mainWorker;
    }

    public boolean isEditable() {
        return this.settings.isEditable();
    }

    public static String getDisplayText(SheetStorage cell, SheetModel2 model, int r, int c) {
        return CalcFactory.getEvaluator(model.getSheet(), model.getBinder().getId()).formatDisplay(cell, model, r, c);
    }

    public String formatDisplay(SheetStorage cell, SheetModel2 model, int r, int c) {
        // The storage's size acts as a kind selector here. Level 1 or kind 3 give no text. Kind 1
        // takes its format from the area found by count. Kind 2 means the cell lies in a range
        // whose top-left cell holds the formula.
        if (cell == null) {
            return null;
        }
        int type = cell.getSize();
        if (SheetFormulaUtil.getLevel() == 1 || type == 3) {
            return null;
        }
        SheetStorage target = cell;
        if (type == 1) {
            CellArea area = model.getObject(cell.getCount());
            if (area == null) {
                return null;
            }
            target = area.getFormat();
        } else if (type == 2) {
            SheetStorage ref = (SheetStorage) model.getCellObject(r, c);
            CellRange at = RangeHelper.findRange(model, ref.getCount());
            if (at == null) {
                return null;
            }
            // Moves r and c to the range's top-left corner so the owning cell is evaluated. For
            // example, a cell at (5, 3) in a range starting at (4, 2) is evaluated as (4, 2).
            Object o = model.getCellObject(r = at.getStartRow(), c = at.getStartColumn());
            if (o instanceof SheetStorage) {
                cell = (SheetStorage) o;
                target = cell;
            } else {
                return null;
            }
        }
        // Only targets with flag 2 are evaluated, after the cell is marked valid for flag 2. The
        // worker is reset afterwards, and the text then comes from the resolver captured by the
        // constructor; this call passes false where recalc passes true.
        if (target.hasFlag(2)) {
            cell.setValid(true, 2);
            this.mainWorker.evaluateFormula(model, r, c, cell, false);
            this.mainWorker.reset();
            return this.context.displayText;
        }
        return null;
    }

    public static void recalcCell(SheetStorage f, SheetModel2 model, int r, int c) {
        CalcFactory.getEvaluator(model.getSheet(), model.getBinder().getId()).recalc(f, model, r, c);
    }

    public void recalc(SheetStorage f, SheetModel2 model, int r, int c) {
        try {
            this.mainWorker.evaluateFormula(model, r, c, f, true);
            this.mainWorker.reset();
        } catch (Exception e) {
            // Logs the cell as sheet name, "!", column label and one-based row, so row index 4 is
            // logged as 5; the exception is not rethrown.
            ErrorLog.log(new StringBuilder(String.valueOf(model.getName())).append("!").append(FormulaFormatter.columnLabel(c)).append(r + 1).toString(), e);
        }
    }

    public void applyRecalc(CellValue f, int sql) {
        // The pending count is cleared before evaluation starts, whatever the outcome.
        pendingCount = 0;
        try {
            this.mainWorker.evaluateCell(f, sql);
        } catch (Exception e) {
        }
    }


    /**
     * Evaluates one formula on a pooled worker inside a one-cell area at (r, c) and returns that
     * worker so callers can read getResult and its value resolver. The worker is already back in
     * the pool when returned, so callers read its result right away, before any other pooled
     * evaluation.
     */
    private FormulaEvaluator runEvaluation(SheetModel2 model, int r, int c, SheetStorage cell) {
        this.range.setStartRow(r);
        this.range.setStartColumn(c);
        this.range.setEndRow(r);
        this.range.setEndColumn(c);
        FormulaEvaluator c2 = this.obtainWorker();
        // Clears state left by the worker's previous use from the pool.
        c2.reset();
        c2.evaluateCellInArea(model, r, c, null, cell, this.range, false);
        this.pool.add(c2);
        return c2;
    }

    /**
     * Returns the first idle worker, or builds a new one whose own CellEvaluator context copies
     * this evaluator's settings, locked flag and running state. New workers are not pooled here;
     * callers add them after use, which grows the pool by one whenever it was empty.
     */
    private synchronized FormulaEvaluator obtainWorker() {
        if (pool.size() == 0) {
            FormulaEvaluator fe = new FormulaEvaluator(this.context.owner);
            CellEvaluator ctx = new CellEvaluator(fe);
            ctx.setSettings(this.settings);
            ctx.setLocked(this.isLocked());
            if (this.isRunning()) {
                ctx.startCalculation();
            }
            fe.setContext(ctx);
            return fe;
        }
        return (FormulaEvaluator) this.pool.remove(0);
    }

    public void queueCell(SheetStorage ref, SheetModel2 m, int r, int col) {
        // Evaluates the cell at once on a pooled worker, then returns the worker to the pool.
        FormulaEvaluator c = this.obtainWorker();
        c.evaluateCell(m, r, col, ref);
        this.pool.add(c);
    }

    public static Object getValueWithFormat(SheetStorage ref, SheetModel2 model, int y, int x, EvalOption cp) {
        return CalcFactory.getEvaluator(model.getSheet(), model.getBinder().getId()).evaluateValue(ref, model, y, x, cp);
    }

    public Object evaluateValue(SheetStorage ref, SheetModel2 model, int y, int x, EvalOption cp) {
        if (this.activeCells == null) {
            this.activeCells = new Hashtable();
        } else if (activeCells.get(ref) != null) {
            this.activeCells.clear();
            return ref.getPayload();
        }
        FormulaEvaluator c = this.obtainWorker();
        this.activeCells.put(ref, Boolean.TRUE);
        // Unlike runEvaluation, no area is passed and the caller's EvalOption is forwarded.
        c.evaluateCellInArea(model, y, x, cp, ref, null, false);
        this.activeCells.clear();
        FormulaToken f = c.getResult();
        Object result = c.valueResolver.resolveValue(f);
        // Numeric wrappers are unwrapped to their value field, so a LongValue holding 7 is
        // returned as its plain value 7.
        if (result instanceof LongValue) {
            result = ((LongValue) result).value;
        } else if (result instanceof DecimalValue) {
            result = ((DecimalValue) result).value;
        }
        this.pool.add(c);
        return result;

    }

    public static CellRange[] getCellValues(SheetStorage fn, SheetModel2 model, int y, int x) {
        return getCellValuesWith(fn, model, y, x, false);
    }

    public static CellRange[] getCellValuesWith(SheetStorage fn, SheetModel2 model, int r, int c, boolean bl) {
        return CalcFactory.getEvaluator(model.getSheet(), model.getBinder().getId()).fetchValues(fn, model, r, c, bl);
    }

    private CellRange[] fetchValues(SheetStorage fn, SheetModel2 m, int r, int c, boolean bl) {
        if (bl) {
            // With bl set, the storage's size is changed to 6 before evaluation, and this change
            // stays on the passed object.
            fn.setSize(6);
        }
        FormulaEvaluator ctx = this.runEvaluation(m, r, c, fn);
        FormulaToken ft = ctx.getResult();
        CellRange[] cells;
        // An array result yields one range per column of its first row only; a 2x3 array gives
        // three entries built from row 0. Entries whose element is not a FormulaToken stay null.
        if (ft instanceof ArrayToken) {
            ArrayToken ca = (ArrayToken) ft;
            int count = ca.cols & 0xFFFF;
            cells = new CellRange[count];
            for (int i = 0; i < count; ++i) {
                Object o = ca.getCell(0, i);
                if (o instanceof FormulaToken) {
                    cells[i] = CellRange.fromToken((FormulaToken) o, m);
                }
            }
        } else {
            cells = new CellRange[1];
            cells[0] = CellRange.fromToken(ft, m);
        }
        // Returns null when the first range could not be built, even if later entries exist.
        if (cells.length < 1 || cells[0] == null) {
            return null;
        }
        return cells;
    }

    public static void recalcRegion(RangeSelection ct, int r) {
        SheetModel2 m = ct.getSheet();
        CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId()).recalcRegionCells(ct, r);
    }

    /**
     * Recalculates, through the static recalcCell, each storage of size 1 whose count equals flag
     * within the bounds read from the selection.
     */
    private void recalcRegionCells(RangeSelection ctcl, int flag) {
        int sc = ctcl.getLeft();
        int sr = ctcl.getTop();
        int ec = ctcl.getRight();
        int er = ctcl.getBottom();
        SheetModel2 model = ctcl.getSheet();
        for (int r = sc; r <= ec; ++r) {
            for (int c = sr; c <= er; ++c) {
                Object f = model.getCellObject(r, c);
                if (f instanceof SheetStorage) {
                    SheetStorage cell = (SheetStorage) f;
                    if (cell.getSize() == 1 && cell.getCount() == flag) {
                        recalcCell(cell, model, r, c);
                    }
                }
            }
        }
    }

    public static CellRange getCellRange(SheetStorage f, SheetModel2 model, int y, int x) {
        return CalcFactory.getEvaluator(model.getSheet(), model.getBinder().getId()).computeRange(f, model, y, x);
    }

    public CellRange computeRange(SheetStorage fn, SheetModel2 m, int r, int c) {
        // The result token is converted into a CellRange against the model; non-reference results
        // depend on how fromToken handles them.
        FormulaEvaluator ctx = this.runEvaluation(m, r, c, fn);
        FormulaToken ft = ctx.getResult();
        return CellRange.fromToken(ft, m);
    }

    public static Object computeValue(SheetStorage fn, SheetModel2 m, int y, int x) {
        return CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId()).computeSingleValue(fn, m, y, x);
    }

    private Object computeSingleValue(SheetStorage fn, SheetModel2 m, int r, int c) {
        FormulaEvaluator ctx = this.runEvaluation(m, r, c, fn);
        FormulaToken ft = ctx.getResult();
        // CellStyleHelper converts the resolved value against the storage, and the worker's
        // formula cache is cleared before the value is returned.
        Object val = CellStyleHelper.convertValue(fn, ctx.valueResolver.resolveValue(ft));
        ctx.formulaCache.clear();
        return val;
    }

    public static void collectValues(SheetStorage fn, SheetModel2 m, int r, int c, ArrayList v) {
        CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId()).collectValuesInto(fn, m, r, c, v);
    }

    private void collectValuesInto(SheetStorage fn, SheetModel2 m, int r, int c, ArrayList v) {
        FormulaEvaluator ctx = this.runEvaluation(m, r, c, fn);
        FormulaToken ft = ctx.getResult();
        // A rectangle result is first expanded into an array. Arrays are flattened row by row into
        // v, so a 2x2 array appends (0,0), (0,1), (1,0), (1,1). Any other result adds one resolved
        // value, and v is appended to, never cleared.
        if (ft instanceof RectObject) {
            ft = ctx.valueResolver.toRange((RectObject) ft);
        }
        if (ft instanceof ArrayToken) {
            ArrayToken ca = (ArrayToken) ft;
            int rows = ca.rows;
            int columns = ca.cols & 0xFFFF;
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < columns; ++j) {
                    v.add(ca.getCell(i, j));
                }
            }
        } else {
            v.add(ctx.valueResolver.resolveValue(ft));
        }
    }

    public static Object getDisplayString(String formula, SheetModel2 m, int r, int c, String name, int ai) {
        return CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId()).formatCellText(formula, m, r, c, name, ai);
    }

    /**
     * Builds preview text for the value of a formula given as argument ai of function name.
     * strOffset indexes FunctionLabels for the expected argument kind. It stays -1 when the
     * formula after its first character starts with name, or when the function id is unknown.
     */
    public Object formatCellText(String formula, SheetModel2 m, int r, int c, String name, int ai) {
        SheetStorage ref = FormulaUtil.evaluateRange(formula, m, r, c);
        if (ref == null) {
            return null;
        }
        if (ref.isVolatile()) {
            return "可变的";
        }
        int strOffset = -1;
        int fi = BorderWidths.getFunctionId(name);
        // Per-argument entries start at index 2. With 5 entries, ai 1 uses args[3], while ai 4
        // gives 6, not below 5, so it uses the last entry args[4]. Function 799 with 4 entries
        // alternates, using args[2] for even ai and args[3] for odd ai.
        if (!formula.substring(1).startsWith(name) && fi != -1) {
            int[] args = BorderWidths.getArgumentSpec(fi);
            int len = args.length;
            if (fi == 799 && len == 4) {
                strOffset = ai % 2 == 0 ? args[2] : args[3];
            } else if (ai + 2 < len) {
                strOffset = args[ai + 2];
            } else {
                strOffset = args[len - 1];
            }
        }
        FormulaEvaluator c2 = this.runEvaluation(m, r, c, ref);
        FormulaToken ft = c2.getResult();
        if (ft == null) {
            return null;
        }
        // Types 4 and 18 become a CellRange, are expanded to an array, then fall through into case
        // 16 to be printed like a literal array.
        switch (ft.getType()) {
            case 4:
            case 18: {
                CellRange rect = CellRange.fromToken(ft, m);
                // whole-column references and areas of 2^24 cells or more are not expanded
                boolean overflow = false;
                // A row span of 1048575 covers 1048576 rows and is cut short only when more than
                // one column is spanned, so a single full column is still expanded. Otherwise, for
                // example, 4096 rows by 4096 columns give 16777216 cells and print as {...}.
                if (rect.endRow - rect.startRow == 1048575) {
                    if (rect.endColumn > rect.startColumn) {
                        overflow = true;
                    }
                } else if ((rect.endRow - rect.startRow + 1) * (rect.endColumn - rect.startColumn + 1) >= 16777216) {
                    overflow = true;
                }
                if (overflow) {
                    return "{...}";
                }
                ft = c2.valueResolver.toRange(ft);
                if (ft == null) {
                    return null;
                }
            }
            case 16: {
                // Cells are joined with ArgSeparator's column separator. At each row end the
                // trailing separator is dropped and a row separator added, and the final one is
                // removed after the loop. Braces are left off for a single value, and at 255
                // characters the current row is finished and the loop stops.
                StringBuilder buf = new StringBuilder();
                ArrayToken ca = (ArrayToken) ft;
                int rows = ca.rows;
                int columns = ca.cols & 0xFFFF;
                if (rows != 1 || columns != 1) {
                    buf.append('{');
                }
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < columns; ++j) {
                        Object o = ca.getCell(i, j);
                        // Empty cells print as 0. Values that are not text, numbers or booleans
                        // print as the text of error code 7.
                        if (o == null) {
                            buf.append("0");
                        } else if (o instanceof String) {
                            buf.append(FormulaFormatter.quoteDouble((String) o));
                        } else if (o instanceof Number || o instanceof Boolean) {
                            buf.append(StringEncoder.toText(o));
                        } else {
                            buf.append(ErrorValue.codeToText(7));
                        }
                        buf.append(ArgSeparator.getColumnSeparator());
                        if (buf.length() >= 255) {
                            break;
                        }
                    }
                    buf.delete(buf.length() - 1, buf.length());
                    buf.append(ArgSeparator.getRowSeparator());
                    if (buf.length() >= 255) {
                        break;
                    }
                }
                ca.setPosition(rows + 1, columns);
                buf.delete(buf.length() - 1, buf.length());
                if (rows != 1 || columns != 1) {
                    buf.append('}');
                }
                return buf.toString();
            }
        }
        // Types not handled by the switch are resolved to a single value here.
        Object o = c2.valueResolver.resolveValue(ft);
        if (o == null) {
            // A missing value becomes an empty quoted string when the expected argument's label
            // equals the fixed label string, and ColorUtil.DEFAULT_VALUE otherwise.
            if (strOffset != -1 && FunctionLabels.labels[strOffset].equals("\u5b57\u7b26\u4e32")) {
                o = "\"\"";
            } else {
                o = ColorUtil.DEFAULT_VALUE;
            }
        } else if (o instanceof String && ((String) o).length() == 0) {
            // An empty string is shown quoted only when no argument kind was found and the
            // function id lies between 660 and 709.
            if (strOffset == -1 && fi >= 660 && fi < 710) {
                o = "\"\"";
            }
        }
        // For argument kinds 162 and 163 the value is shown as a logical. Zero gives FALSE and
        // other numbers TRUE; text matching TRUE or FALSE in any case is upper-cased, and other
        // text becomes error code 7. Other types pass unchanged.
        if (strOffset == 162 || strOffset == 163) {
            if (o instanceof Number) {
                o = ((Number) o).doubleValue() == 0.0 ? "FALSE" : "TRUE";
            } else if (o instanceof String) {
                if (((String) o).equalsIgnoreCase("TRUE")) {
                    o = "TRUE";
                } else if (((String) o).equalsIgnoreCase("FALSE")) {
                    o = "FALSE";
                } else {
                    o = ErrorValue.fromCode(7);
                }
            }
        }
        return o;
    }

    public static Object getFormattedText(String formula, SheetModel2 m, int r, int c, SpreadsheetView sv) {
        return CalcFactory.getEvaluator(m.getSheet(), m.getBinder().getId()).formatCellDisplay(formula, m, r, c, sv);
    }

    /**
     * Builds display text like formatCellText, but uses the view's cell styles and number formats,
     * quotes every array element and cuts long arrays at 263 characters. A volatile reference
     * shows only {...}.
     */
    public Object formatCellDisplay(String formula, SheetModel2 m, int r, int c, SpreadsheetView sv) {
        SheetStorage ref = FormulaUtil.evaluateRange(formula, m, r, c);
        if (ref == null) {
            return null;
        }
        if (ref.isVolatile()) {
            return "{...}";
        }
        FormulaEvaluator c2 = this.runEvaluation(m, r, c, ref);
        FormulaToken ft = c2.getResult();
        FormulaToken originalFt = ft;
        if (ft == null) {
            return null;
        }
        CellRange rect = null;
        switch (ft.getType()) {
            case 17:
                // values that are not shown here go on to the array check of case 121
                arcCell:
                {
                    // A single-cell token is read directly from the view at its row and column, on
                    // the sheet named by its range.
                    if (ft == null || !(ft instanceof ArcObject)) break arcCell;
                    CellRange range = CellRange.fromToken(ft, m);
                    if (range == null) break arcCell;
                    int sheetIdx = sv.indexOfSheet(range.sheet);
                    int r2 = ((ArcObject) ft).row;
                    int c2Idx = ((ArcObject) ft).col;
                    Object val = sv.getCellValue(sheetIdx, r2, (short) c2Idx);
                    StringBuilder buf = new StringBuilder();
                    // An empty cell gives an empty string and text is returned as is. Errors, rich
                    // text, media, series and pictures get a description, and other object kinds
                    // leave the block.
                    if (val == null) {
                        return buf.toString();
                    }
                    if (val instanceof String) {
                        return val;
                    }
                    if (!(val instanceof Number) && !(val instanceof Boolean) && !(val instanceof SheetStorage)) {
                        if (val instanceof ErrorValue) {
                            buf.append(FormulaFormatter.quoteDouble(ErrorValue.codeToText(((ErrorValue) val).getCode())));
                            return buf.toString();
                        }
                        if (val instanceof RowSpanElement) {
                            return ((RowSpanElement) val).getText();
                        }
                        if (val instanceof MediaObject) {
                            return "多媒体";
                        }
                        if (val instanceof DataSeries) {
                            return "文档";
                        }
                        if (val instanceof PictureObject) {
                            return "图片";
                        }
                        break arcCell;
                    }
                    CellStyle2 style = sv.getCellStyle(sheetIdx, r2, (short) c2Idx);
                    if (style == null) {
                        style = sv.getDefaultStyle();
                    }
                    // The boolean's text goes through quoteDouble, then its first and last
                    // characters are dropped before returning.
                    if (val instanceof Boolean) {
                        buf.append(FormulaFormatter.quoteDouble(StringEncoder.toText(val)));
                        return buf.substring(1, buf.length() - 1).toString();
                    }
                    // Numbers and stored cells are formatted with the cell's number format type
                    // and pattern. A stored cell with non-empty text returns that text instead,
                    // and one with a non-numeric value returns that value, or an empty string for
                    // null.
                    if (style != null) {
                        int numberFmt = style.numberFormatType;
                        if (val instanceof SheetStorage) {
                            CellValue cellValue = (CellValue) val;
                            if (cellValue.text != null && cellValue.text.length() > 0) {
                                return cellValue.text;
                            }
                            val = cellValue.getValue(c2.evalContext);
                            if (!(val instanceof Number)) {
                                if (val == null) {
                                    return "";
                                }
                                return val;
                            }
                            buf.append(NumberFormatter.formatWithFill(0, val, numberFmt, style.formatPattern, NumberFormatter.getDefaultFont(), SheetUtils.getSharedFormatState(), 200, false).getText());
                        } else {
                            buf.append(NumberFormatter.formatWithFill(0, val, numberFmt, style.formatPattern, NumberFormatter.getDefaultFont(), SheetUtils.getSharedFormatState(), 200, false).getText());
                        }
                    } else {
                        // Without any style, the value's own toString is used.
                        buf.append(val.toString());
                    }
                    return buf.toString();
                }
            case 121: {
                // A non-empty array of type 121 is shown only as {...}. An empty one leaves the
                // switch and is resolved as a plain value.
                if (!(((ArrayToken) ft).values.length > 0)) {
                    break;
                }
                return "{...}";
            }
            case 4:
            case 18: {
                rect = CellRange.fromToken(ft, m);
                // whole-column references and areas of 2^24 cells or more are not expanded
                boolean sz = false;
                // Uses the same size limit as formatCellText.
                if (rect.endRow - rect.startRow == 1048575) {
                    if (rect.endColumn > rect.startColumn) {
                        sz = true;
                    }
                } else if ((rect.endRow - rect.startRow + 1) * (rect.endColumn - rect.startColumn + 1) >= 16777216) {
                    sz = true;
                }
                if (sz) {
                    return "{...}";
                }
                ft = c2.valueResolver.toRange(ft);
                if (ft == null) {
                    return null;
                }
            }
            case 16: {
                StringBuilder buf = new StringBuilder();
                ArrayToken ca = (ArrayToken) ft;
                int rows = ca.rows;
                int columns = ca.cols & 0xFFFF;
                if (rows != 1 || columns != 1) {
                    buf.append('{');
                }
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < columns; ++j) {
                        // pos is the element's offset in the row-major value array. Offsets
                        // outside that array end the current row before getCell is reached.
                        int pos = i * (columns & 0xFFFF) + j;
                        if (pos > ca.values.length - 1 || pos < 0) break;
                        Object o = ca.getCell(i, j);
                        if (o == null) {
                            buf.append(FormulaFormatter.quoteDouble(""));
                        } else if (o instanceof String) {
                            buf.append(FormulaFormatter.quoteDouble((String) o));
                        } else if (o instanceof Number) {
                            // The sheet index for the style lookup comes from the referenced
                            // area's sheet when the result was a reference, and from the model's
                            // own index otherwise.
                            int flag = -1;
                            if (rect != null) {
                                flag = sv.indexOfSheet(rect.sheet);
                            } else {
                                flag = m.getIndex();
                            }
                            CellStyle2 style = null;
                            // Per-cell number formats are used only when the original result was a
                            // 3D area. Offsets into that area give the source cell, so firstRow + i and
                            // firstCol + j point at the matching sheet cell.
                            if (originalFt instanceof Area3DToken) {
                                style = sv.getCellStyle(flag, ((Area3DToken) originalFt).firstRow + i, ((Area3DToken) originalFt).firstCol + j);
                            }
                            if (style != null) {
                                buf.append(NumberFormatter.formatWithFill(0, o, style.numberFormatType, style.formatPattern, NumberFormatter.getDefaultFont(), SheetUtils.getSharedFormatState(), 200, false).getText());
                            } else {
                                buf.append(FormulaFormatter.quoteDouble(StringEncoder.toText(o)));
                            }
                        } else if (o instanceof Boolean) {
                            buf.append(FormulaFormatter.quoteDouble(StringEncoder.toText(o)));
                        } else if (o instanceof ErrorValue) {
                            buf.append(FormulaFormatter.quoteDouble(ErrorValue.codeToText(((ErrorValue) o).getCode())));
                        } else {
                            buf.append(FormulaFormatter.quoteDouble(ErrorValue.codeToText(7)));
                        }
                        buf.append(ArgSeparator.getColumnSeparator());
                        // Once the text reaches 263 characters, it is returned cut to exactly 263
                        // characters as a CharSequence, without the closing brace.
                        if (buf.length() < 263) {
                            continue;
                        }
                        ca.setPosition(rows + 1, columns);
                        return buf.toString().subSequence(0, 263);
                    }
                    buf.delete(buf.length() - 1, buf.length());
                    buf.append(ArgSeparator.getRowSeparator());
                }
                ca.setPosition(rows + 1, columns);
                buf.delete(buf.length() - 1, buf.length());
                if (rows != 1 || columns != 1) {
                    buf.append('}');
                }
                return buf.toString();
            }
        }
        Object o = c2.valueResolver.resolveValue(ft);
        // A missing value is shown as an empty string, formatted with the view's default style.
        if (o == null) {
            o = "";
        }
        return SheetUtils.toDisplayString(sv, o, sv.getDefaultStyle());
    }

    public boolean isProtected() {
        // These flags live in the shared controller, so every evaluator given the same settings
        // object sees the same values, including workers made by obtainWorker.
        return this.settings.busy;
    }

    public boolean isLocked() {
        return this.settings.keepSelection;
    }

    public boolean isSuppressed() {
        return this.settings.suspended;
    }

    public void setLocked(boolean b) {
        this.settings.keepSelection = b;
    }

    public void setSuppressed(boolean b) {
        this.settings.suspended = b;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean b) {
        this.changed = b;
    }

    /** Sets whether the recalculation controller may replay its last scanned chain. */
    public void setDirty(boolean b) {
        this.settings.setDirty(b);
    }

    public boolean isAutoCalc() {
        return this.autoCalc;
    }

    public void clearWorkers() {
        // Clears the shared resolver before resetting the main and auxiliary workers; workers held
        // in the pool are not touched.
        this.context.clear();
        this.mainWorker.reset();
        if (this.auxWorker != null) {
            this.auxWorker.reset();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }
}
