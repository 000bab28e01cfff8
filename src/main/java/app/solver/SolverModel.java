/*
 * Holds one sheet's solver settings (objective cell and kind, target value, changing cells,
 * ordered constraints, iteration options) and moves them between three forms: a record referenced
 * by sheet property (210, 5), user-typed text, and a column of formula cells. Input checks return
 * small numeric status codes rather than throwing. findChangingCells can derive the changing cells
 * by following formula references out from the objective. A run validates input, collects changing
 * cells, calls runSolver, then exportReport, which also needs createEvaluator first. Formatting
 * methods share buffer and cellRef as scratch. Row insertions shift stored references.
 */
package app.solver;

import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.system.AppConfig;
import emo.system.MessageBox;
import formula.eval.CellEvaluator;
import formula.eval.DateUtil;
import formula.eval.FormulaFormatter;
import app.sheet.calc.RecalcController;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit2.CellRefs;
import app.sheet.edit2.RangeHelper;
import app.sheet.fill.PrintNames;
import app.pivot.SheetInteractions;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.numfmt.DoubleUtil;
import app.numfmt.FormulaException;
import app.format2.AreaReference;
import app.format2.CellStyle2;
import app.props.ErrorValue;
import sheet.edit.CompoundEdit;
import sheet.formula.text.CellRef;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;
import app.doc.model.TextRun;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends SheetEventAdapter so the constructor can register the instance on its sheet; applyStyle
 * is the only callback here that does real work.
 */
public class SolverModel extends SheetEventAdapter {
    /**
     * Workbook view the sheet belongs to, used for print-name lookups, reference targets, sheet
     * insertion and renaming.
     */
    SpreadsheetView workbook;
    /**
     * Sheet whose cells hold the objective, changing cells and constraints; also the owner of the
     * stored settings record.
     */
    SheetModel2 sheet;
    /**
     * Active row captured by reset(); base position for relative references when formulas are
     * parsed or rendered, and the default objective row.
     */
    int row;
    /**
     * Active column captured by reset(); paired with row as the formula base position and the
     * default objective column.
     */
    int col;
    SolverResult solver;
    String targetRef;              // 目标单元格引用
    String targetValue;            // 目标值文本
    /**
     * Holds the comma-separated changing-cell references that buildChangeText writes and
     * parseChangingCells reads back.
     */
    String constraintText;         // 可变单元格引用
    /**
     * parseConstraint overwrites this same object on each success, so callers clone it before
     * passing it to addConstraint.
     */
    Constraint  pendingConstraint = new Constraint( null, 0, null );  // 最近一次解析得到的约束
    /**
     * Scratch list that parseConstraint clears and refills with the values of a constraint's right
     * side, to count them.
     */
    private ArrayList tempList = new ArrayList(16);
    /**
     * Stays -1 until validateTarget accepts targetRef; hasTargetValue and runSolver read it
     * together with targetCol.
     */
    int targetRow = -1;
    int targetCol = -1;
    int objectiveType;            // 目标值类型0：最大值 1：最小值，2：目标值
    double targetNumber;          // 如果类型为目标值，表示这个目标值
    /**
     * CellRange entries with their ends already filled in (never -1), built by parseChangingCells
     * or findChangingCells.
     */
    ArrayList changeRanges = new ArrayList();
    /**
     * Set only by collectResultCells, which caps it at 400 distinct cells; exportReport lists
     * these in array order.
     */
    long[] resultCells;           // 可变单元格位置，行在高32位、列在低32位
    ArrayList constraints = new ArrayList(); // 求解约束集合，集合元素为约束Constraint
    /**
     * Scratch reference that is reset and refilled before each FormulaFormatter.renderReference
     * call.
     */
    CellRange cellRef = new CellRange();
    /**
     * Shared scratch text; formatRange, formatConstraint, the write*Formula methods and
     * exportReport all clear and reuse it.
     */
    StringBuilder buffer = new StringBuilder();
    /**
     * Iteration limits; saveSolverState stores both as Short and parseSettings accepts only 1 to
     * 32767.
     */
    int maxIterations;
    int maxSubIterations;
    /**
     * precision and tolerance must lie strictly between 0 and 1 when read from an option array;
     * stepSize must lie in 0 to 100.
     */
    double precision;
    double stepSize;
    double tolerance;
    /**
     * Created by createEvaluator; isFeasible and exportReport read its engine, so they need this
     * set first.
     */
    SolverEvaluator evaluator;
    /**
     * Initial objective value and changing-cell values captured by runSolver before solving, shown
     * as "初值" in the report.
     */
    Object solution;
    double[] solutionValues;
    /**
     * Bit set: 0x1, 0x2, 0x4 and 0x8 map to TRUE/FALSE items of the option array; 0x10, 0x20 and
     * 0x40 map to "1"/"2" items.
     */
    byte options;
    boolean loaded;               // 设置是否在初始化时已从表格中读取
    boolean useDefaults;
    SheetModel2 targetSheet;      // 设置区域所在的工作表
    /**
     * Filled by prepareTargets with one normalized CellRange per selected area; writeResults and
     * parseSettings walk these cells.
     */
    ArrayList matchedRanges = new ArrayList(3);

    /**
     * Function names taken from SheetUtils.getCodeName; writeObjectiveFormula, writeTargetFormula
     * and writeConstraintFormula put them into cell formulas, and parseSettings recognizes
     * formulas by these prefixes.
     */
    private String maxLabel = SheetUtils.getCodeName(525);
    private String minLabel = SheetUtils.getCodeName(528);
    private String targetLabel = SheetUtils.getCodeName(506);
    private String intLabel = SheetUtils.getCodeName(440);
    /**
     * Literal items of the option array; parseSettings compares them ignoring case, so "true" and
     * "True" are also accepted.
     */
    private String trueText = "TRUE";
    private String falseText = "FALSE";
    public static final boolean DEBUG = false;

    /**
     * reset() captures the active cell first, then loadSolverState overwrites fields from the
     * stored record if one exists. With no record, the objective defaults to the active cell as an
     * absolute reference and no changing cells are set.
     */
    SolverModel(SpreadsheetView workbook,SheetModel2 sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
        reset();
        loaded = loadSolverState();
        if (!loaded) {
            targetRow = row;
            targetCol = col;
            targetRef = formatTargetRef();
            constraintText = "";
        }
        // Runs after both branches, so a target number read from the record is also shown as text,
        // formatted with 20 as DoubleUtil's precision argument.
        targetValue = DoubleUtil.format(targetNumber, 20);
        // Registering last means insert-row events only reach a fully initialized model.
        sheet.addEventListener(this);
    }

    /**
     * Restores defaults and recaptures the active cell. matchedRanges, targetSheet, evaluator and
     * the solution fields are left untouched, so parseSettings can call this and still read
     * matchedRanges.
     */
    protected void reset() {
        row = sheet.getActiveRow();
        col = sheet.getActiveColumn();
        targetRef = "";
        targetValue = "0";
        constraintText = "";
        targetRow = -1;
        targetCol = -1;
        objectiveType = 0;
        targetNumber = 0.0;
        changeRanges.clear();
        resultCells = null;
        constraints.clear();
        maxIterations = 100;
        maxSubIterations = 100;
        precision = 1.E-6;
        stepSize = 5.0;
        tolerance = 1.E-4;
        options = 0;
        useDefaults = true;
    }

    /**
     * Must be called before isFeasible or exportReport, which read evaluator.engine.
     */
    protected void createEvaluator(Dispatch dispatch) {
        evaluator = new SolverEvaluator(this, dispatch);
    }

    /**
     * Reports the engine's result; evaluator is null until createEvaluator has run.
     */
    protected boolean isFeasible() {
        return evaluator.engine.hasSolution();
    }

    /**
     * Packs the model into one Object array: slot 0 objective reference, 1 objective type, 2
     * target number, 3 changing cells, 4 to 9 options, 10 to 15 left null, then a triple from slot
     * 16 per constraint (range, mode, right side). For example, two constraints give 16 + 3 * 2 =
     * 22 slots.
     */
    protected void saveSolverState() {
        int count = constraints == null ? 0 : constraints.size();
        Object[] values = new Object[16 + 3 * count];
        SheetStorage targetStorage = null;
        if (!"".equals(targetRef)) {
            // The reference text is turned into a formula by prefixing "=" and parsed relative to
            // the active cell; an empty reference stores null.
            targetStorage = FormulaUtil.evaluateRange("=".concat(targetRef), sheet, row, col);
        }
        values[0] = targetStorage;
        values[1] = new Integer(objectiveType);
        values[2] = new Double(targetNumber);
        SheetStorage constraintStorage = null;
        if (!"".equals(constraintText)) {
            constraintStorage = FormulaUtil.evaluateRange("=".concat(constraintText), sheet, row, col);
        }
        values[3] = constraintStorage;
        // The casts keep only the low 16 bits; parseSettings limits both values to 1 to 32767 so
        // they fit.
        values[4] = new Short((short) maxIterations);
        values[5] = new Short((short) maxSubIterations);
        values[6] = new Double(precision);
        values[7] = new Double(stepSize);
        values[8] = new Double(tolerance);
        values[9] = new Byte(options);
        int slot = 16;
        for (int idx = 0; idx < count; idx++) {
            Constraint constraint = (Constraint) constraints.get(idx);
            // formatRange prefers a print name that covers exactly this range, so a named range is
            // stored by its name.
            SheetStorage rangeStorage = FormulaUtil.evaluateRange("=".concat(formatRange(constraint.getSource())), sheet, row, col);
            values[slot++] = rangeStorage;
            values[slot++] = new Integer(constraint.getMode());
            values[slot++] = constraint.getTarget();
        }
        // 设置保存在工作表属性(210, 5)指向的记录中
        Object stored = sheet.getValue(210, 5);
        // An existing record id is reused and its contents replaced.
        if (stored instanceof int[]) {
            sheet.setRecord(((int[]) stored)[0], values);
        } else if (stored == null) {
            int slotId = sheet.indexOfAll(values);
            sheet.setValue(210, 5, new int[]{slotId});
        }
    }

    /**
     * Reverses saveSolverState. Returns false when the sheet property holds no record id, or when
     * slot 0 holds something other than a reference storage or null. Returns true once all fields
     * and constraints are read.
     */
    private boolean loadSolverState() {
        Object stored = sheet.getValue(210, 5);
        if (stored instanceof int[]) {
            Object[] values  = sheet.getRow(((int[])stored)[0]);
            SheetStorage targetStorage = null;
            if (values[0] instanceof SheetStorage) {
                targetStorage = (SheetStorage)values[0];
            } else if (values[0] != null) {
                return false;
            }
            if (targetStorage == null) {
                targetRef = "";
            } else {
                // Same-sheet 3-D references are turned into plain ones before rendering, so the
                // text carries no sheet prefix.
                resolveReferences(targetStorage);
                targetRef = formatFormulaText( targetStorage);
            }
            objectiveType = ((Integer)values[1]).intValue();
            targetNumber = ((Number)values[2]).doubleValue();
            SheetStorage constraintStorage = (SheetStorage)values[3];
            if(constraintStorage==null) {
                constraintText = "";
            }else {
                resolveReferences(constraintStorage  );
                constraintText = formatFormulaText(constraintStorage);
            }
            maxIterations = ((Short)values[4]).intValue();
            maxSubIterations = ((Short)values[5]).intValue();
            precision = ((Double)values[6]).doubleValue();
            stepSize = ((Double)values[7]).doubleValue();
            tolerance = ((Double)values[8]).doubleValue();
            options = ((Byte)values[9]).byteValue();
            // More than 16 slots means at least one constraint triple follows.
            if (values.length > 16) {
                for(int i=16;i<values.length;i+=3){
                    // A null range slot ends the constraint list.
                    if(values[i]==null){
                        break;
                    }
                    String rangeText = formatFormulaText( (SheetStorage)values[i] );
                    // A non-empty result means the text named a print range; the resolved
                    // reference replaces the name before parsing.
                    String resolved = PrintNames.resolveNameRef( workbook,rangeText );
                    if ( !"".equals( resolved ) ) {
                        rangeText = resolved;
                    }
                    CellRange parsed = CellReferenceParser.parseReferenceDefault(rangeText, sheet);
                    int startRow;
                    int startCol;
                    int endRow;
                    int endCol;
                    // An unparsable range yields a constraint whose bounds are all -1 rather than
                    // an error.
                    if ( parsed == null ) {
                        startRow = -1;
                        startCol = -1;
                        endRow = -1;
                        endCol = -1;
                    } else {
                        startRow = parsed.startRow;
                        startCol = parsed.startColumn;
                        endRow = parsed.endRow;
                        endCol = parsed.endColumn;
                        // An end of -1 means a single cell reference, so it collapses onto the
                        // start. The same rule is used wherever CellRange bounds are copied.
                        if ( endRow == -1 ) {
                            endRow = startRow;
                        }
                        if ( endCol == -1 ) {
                            endCol = startCol;
                        }
                    }
                    SheetStorage formula= (SheetStorage)values[i+2];
                    resolveReferences( formula );
                    // addConstraint orders by display text, so the list order after loading can
                    // differ from the order saved.
                    addConstraint( new Constraint( new CellRange( startRow,startCol,endRow,endCol ), ((Integer)values[i+1]).intValue(), formula ) );
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static reader returning every reference storage found in the stored record: the objective,
     * changing cells and each constraint's range and right side. Returns null when there is no
     * record, the record is empty, or it holds no storage at all.
     */
    public static Vector loadStoredCells(SheetModel2 sheet) {
        Vector result = null;
        Object stored = sheet.getValue(210, 5);
        if (stored instanceof int[]) {
            Object[] values = sheet.getRecordTable().get( ((int[])stored)[0] );
            if (values == null || values.length == 0) {
                return null;
            }
            for (int i = 0; i < values.length; ++i) {
                if (values[i] instanceof SheetStorage) {
                    if (result == null) {
                        result = new Vector();
                    }
                    result.add(values[i]);
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds constraintText from changeRanges as absolute references joined by commas. A range
     * whose end equals its start is rendered as a single cell. An empty list gives "".
     */
    private void buildChangeText() {
        int size = changeRanges.size();
        if (size > 0) {
            buffer.setLength(0);
            // Reserves about six characters per range so short references need no regrowth.
            buffer.ensureCapacity(6 * size);
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange)changeRanges.get(i);
                cellRef.reset();
                cellRef.startRow = range.getStartRow();
                cellRef.startColumn = range.getStartColumn();
                cellRef.startRowAbsolute = true;
                cellRef.startColumnAbsolute = true;
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                if (endRow != cellRef.startRow || endCol != cellRef.startColumn) {
                    cellRef.endRow = endRow;
                    cellRef.endColumn = endCol;
                    cellRef.endRowAbsolute = true;
                    cellRef.endColumnAbsolute = true;
                }
                buffer.append(FormulaFormatter.renderReference(cellRef, sheet, row, col));
                buffer.append(',');
            }
            // Drops the trailing comma; safe because the branch runs only when at least one range
            // was appended.
            buffer.deleteCharAt(buffer.length() - 1);
            constraintText = buffer.toString();
        } else {
            constraintText = "";
        }
    }

    /**
     * Returns a print name that covers exactly the range when one exists, otherwise an absolute
     * reference. It clears the shared buffer, so callers must store the result before formatting
     * again.
     */
    protected String formatRange(CellRange range) {
        buffer.setLength(0);
        PrintNames printNames = PrintNames.find(workbook);
        String title = printNames != null ? printNames.nameAt(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) : null;
        if (title != null) {
            buffer.append(title);
        } else {
            cellRef.reset();
            cellRef.startRow = range.getStartRow();
            cellRef.startColumn = range.getStartColumn();
            cellRef.startRowAbsolute = true;
            cellRef.startColumnAbsolute = true;
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            if (endRow != cellRef.startRow || endCol != cellRef.startColumn) {
                cellRef.endRow = endRow;
                cellRef.endColumn = endCol;
                cellRef.endRowAbsolute = true;
                cellRef.endColumnAbsolute = true;
            }
            buffer.append(FormulaFormatter.renderReference(cellRef, sheet, row, col));
        }
        return buffer.toString();
    }

    /**
     * Looks up a reference target id. It returns a sheet only when the match has a view and its
     * start and end sheet indices are equal and not negative, so a multi-sheet target gives null.
     */
    private SheetModel2 findSheetById(int id) {
        SheetModel2 found = null;
        Object[] match = workbook.getRefTarget(id);
        if (match != null && match[0] != null) {
            SpreadsheetView view= (SpreadsheetView)match[0];
            int[] location = (int[])match[1];
            int sheetIdx = location[0];
            if (sheetIdx == location[1] && sheetIdx >= 0) {
                found = view.getItem((byte)0, sheetIdx);
            }
        }
        return found;
    }

    // 引用本工作表的三维引用改为普通引用
    private void resolveReferences(SheetStorage storage) {
        FormulaToken[] tokens = storage.getItems();
        int len = tokens.length;
        for (int i = 0; i < len; ++i) {
            FormulaToken item = tokens[i];
            if (item instanceof ArcObject) {
                ArcObject obj = (ArcObject)item;
                if (this.findSheetById(obj.sheetId) == sheet) {
                    tokens[i] = new AreaToken(obj.row, obj.column, obj.rowMode, obj.columnMode);
                }
            } else if (item instanceof Area3DToken) {
                Area3DToken obj2 = (Area3DToken)item;
                if (this.findSheetById(obj2.sheetId) == sheet) {
                    tokens[i] = new RectObject(obj2.firstRow, obj2.firstColumn, obj2.lastRow, obj2.lastColumn, obj2.firstRowMode, obj2.firstColumnMode, obj2.lastRowMode, obj2.lastColumnMode);
                }
            }
        }
    }

    /**
     * Drops the first character of the rendered formula text, the leading sign, so callers can add
     * their own prefix or operator.
     */
    private String formatFormulaText(SheetStorage storage) {
        return FormulaFormatter.toText(storage, sheet, row, col).substring(1);
    }

    /**
     * Modes 0 to 2 render the right-side formula; mode 3 gives the word "整数" (integer) and any
     * higher mode "二进制" (binary), each after "=".
     */
    protected String formatRhs(Constraint constraint) {
        buffer.setLength(0);
        buffer.append('=');
        int type = constraint.getMode();
        if (type <= 2) {
            SheetStorage rhs = constraint.getTarget();
            buffer.append(formatFormulaText(rhs));
        } else if (type == 3) {
            buffer.append("整数");
        } else {
            buffer.append("二进制");
        }
        return buffer.toString();
    }

    /**
     * Builds the operator part of a constraint line: mode 0 "<=", 2 ">=", 1 and any other mode
     * "=", then a space and the right side. For example, mode 2 with right side 10 gives ">= 10",
     * and mode 3 gives "= 整数".
     */
    protected String formatConstraint(Constraint constraint) {
        buffer.setLength(0);
        int type = constraint.getMode();
        switch (type) {
            case 0:
                buffer.append("<=");
                break;
            case 1:
                buffer.append("=");
                break;
            case 2:
                buffer.append(">=");
                break;
            default:
                buffer.append("=");
                break;
        }
        buffer.append(' ');
        if (type <= 2) {
            SheetStorage rhs = constraint.getTarget();
            buffer.append(formatFormulaText(rhs));
        } else if (type == 3) {
            buffer.append("整数");
        } else {
            buffer.append("二进制");
        }
        return buffer.toString();
    }

    /**
     * Both halves are taken as Strings before the buffer is cleared again, because formatRange and
     * formatConstraint each reuse the same buffer. The result has the form range, space, operator
     * part.
     */
    protected String formatConstraintLine(Constraint constraint) {
        String leftHand = formatRange(constraint.getSource());
        String rightHand = formatConstraint(constraint);
        buffer.setLength( 0 );
        buffer.append( leftHand );
        buffer.append( ' ' );
        buffer.append( rightHand );
        return buffer.toString();
    }

    // 返回值按字节组合：可变单元格检查结果、目标值检查结果、目标单元格检查结果
    protected int computeOptionFlags() {
        int base = 0;
        int secondGroup = parseChangingCells();
        int flags = (base | secondGroup) << 8;
        // Starts as "not a number" and becomes 0 only when evaluation yields a non-NaN value; a
        // thrown exception keeps 5.
        int thirdGroup = 0x5;
        if (targetValue != null && !"".equals(targetValue)) {
            try {
                double value = FormulaUtil.evaluateNumber(targetValue, sheet);
                if (!Double.isNaN(value)) {
                    thirdGroup = 0;
                    targetNumber = value;
                }
            } catch (Exception ex) {
            }
        } else {
            thirdGroup = 9;
        }
        int hi = (flags | thirdGroup) << 8;
        int last = validateTarget();
        return hi | last;
    }

    /**
     * Returns 0 and sets targetRow/targetCol when targetRef names one cell on this sheet. Returns
     * 3 for any reference that fails checkTargetCell, whose codes 2 and 3 both map here, and 9
     * when targetRef is empty. A print name is resolved before parsing, but the empty test uses
     * the original text.
     */
    private byte validateTarget() {
        int status = 0;
        String ref = targetRef;
        String resolved = PrintNames.resolveNameRef( workbook,ref );
        if ( !"".equals( resolved ) ) {
            ref = resolved;
        }
        if (targetRef != null && !"".equals(targetRef)) {
            CellRange targetRange = CellReferenceParser.parseReferenceDefault(ref, sheet);
            int cellErr = checkTargetCell(sheet, targetRange);
            if (cellErr == 0) {
                targetRow = targetRange.startRow;
                targetCol = targetRange.startColumn;
            } else {
                status = 3;
            }
        } else {
            status = 9;
        }
        return (byte)status;
    }

    /**
     * Returns 2 when there is no parsed range, when it carries special text, or when it points at
     * another sheet or workbook. Returns 3 when it is on this sheet but larger than one cell, and
     * 0 for a single cell here. A sheet index of -1 means the current sheet.
     */
    private byte checkTargetCell(SheetModel2 sheet, CellRange range) {
        byte result = 2;
        if (range == null) {
            return result;
        }
        if (range.specialText != "") {
            return result;
        }
        ConfigStore config = sheet.getSheet().getDocument().getConfigStore();
        String sheetName = range.sheetName;
        int sheetIdx = range.getStartSheet(config);
        if (sheetIdx == -1) {
            sheetIdx = sheet.getIndex();
        }
        String bookName = range.bookName + sheetName;
        // With no book or sheet name, only the resolved index is compared with this sheet.
        if ("".equals(bookName)) {
            if (sheetIdx != sheet.getIndex()) {
                return result;
            }
        } else {
            // A named book or sheet must resolve through the config store to a view whose sheet at
            // that index is this very sheet object.
            Document2 document = config.findBinder(bookName);
            SpreadsheetView view2 = null;
            if (document == null) {
                return result;
            }
            view2 = document.getView();
            if (view2 == null) {
                return result;
            }
            SheetModel2 target = view2.getSheetByIndex(sheetIdx);
            if (target != sheet) {
                return result;
            }
        }
        if (!isInRange(config, range)) {
            return 3;
        }
        return 0;
    }

    // 目标必须是单个单元格
    private static boolean isInRange(ConfigStore store, CellRange range) {
        // Each end must not exceed its start, so a parsed single cell with ends of -1 also passes.
        return range.getEndSheet(store) <= range.getStartSheet(store) && range.endRow <= range.startRow && range.endColumn <= range.startColumn;
    }

    /**
     * 根据可变单元格引用文本解析可变单元格区域。
     *
     * @return byte
     */
    private byte parseChangingCells() {
        // Returns 9 for empty text, 6 for any parse or reference failure, and 0 once every area is
        // accepted. changeRanges is cleared only after parsing succeeds, so a failure on a later
        // area leaves the earlier areas in the list.
        if (this.constraintText == null || "".equals(this.constraintText)) {
            return 9;
        }
        String fExpr;
        // Text may be stored with or without the leading "=", so one is added only when missing.
        if (this.constraintText.startsWith("=")) {
            fExpr = this.constraintText;
        } else {
            fExpr = "=" + this.constraintText;
        }
        SheetStorage storage = null;
        try {
            storage = FormulaUtil.evaluateRangeChecked(fExpr, sheet, row, col);
            if (storage == null) {
               return 6;
            }
        } catch (FormulaException ex) {
            return 6;
        }
        // A comma-separated list yields one range per area, for example two areas give two ranges.
        CellRange[] ranges = CellEvaluator.getRanges(storage, sheet, row, col);
        CellRange range;
        CellRange changeRange;
        int len;
        if (ranges == null) {
            return 6;
        } else {
            len = ranges.length;
        }
        if (len == 0) {
            return 6;
        }
        changeRanges.clear();
        for (int i = 0; i < len; ++i) {
            range = ranges[i];
            if (range == null) {
                return 6;
            }
            if (this.checkCellRef(sheet, range) != 0) {
                return 6;
            }
            //只有表格相同，并且在范围内的引用才行
            int s1 = range.startRow;
            int s2 = range.endRow;
            int s3 = range.startColumn;
            int s4 = range.endColumn;
            // An end of -1 marks a single cell, so it collapses onto the start.
            if (s2 == -1) {
                s2 = s1;
            }
            if (s4 == -1) {
                s4 = s3;
            }
            changeRange = new CellRange(s1, s3, s2, s4);
            changeRanges.add(changeRange);
        }
        return 0;
    }

    //0:合法
    //1:引用为空
    //2:有特殊单元格
    //3:没在本表
    private byte checkCellRef(SheetModel2 sheet, CellRange range) {
        // A named book or sheet is resolved through the config store: a missing document or view
        // gives 2, and a different sheet gives 3.
        if (range == null) {
            return 1;
        }
        if (range.specialText != "") {
            return 2;
        }
        String sheetName = range.bookName+range.sheetName;
        ConfigStore config = sheet.getSheet().getDocument().getConfigStore();
        if (!"".equals(sheetName)) {
            Document2 doc =config.findBinder(sheetName);
            if (doc == null) {
                return 2;
            }
            SpreadsheetView view = doc.getView();
            if (view == null) {
                return 2;
            }
            SheetModel2 target = view.getSheetByIndex(range.getStartSheet(config));
            if (target != sheet) {
                return 3;
            }
        } else {
            if (range.sheetName != "") {
                if (!sheet.getName().equals(range.sheetName)) {
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Returns 4 unless the objective cell holds a formula or lies inside a changing range;
     * otherwise returns collectResultCells' code. Needs validateTarget and parseChangingCells to
     * have filled targetRow/targetCol and changeRanges.
     */
    protected int checkChangingCells() {
        if (!hasTargetValue()) {
            return 4;
        }
        return collectResultCells();
    }

    // 目标单元格是公式或位于可变单元格内
    private boolean hasTargetValue() {
        Object obj = sheet.getCellObject(targetRow, targetCol);
        // Any stored cell object whose size is not 3 counts here as a formula.
        if (obj instanceof SheetStorage && ((SheetStorage) obj).getSize() != 3) {
            return true;
        }
        for (int i = changeRanges.size() - 1; i >= 0; i--) {
            if (((CellRange) changeRanges.get(i)).contains(targetRow, targetCol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expands changeRanges into distinct cells, walking the ranges from last to first. Returns -1
     * when an area fails the protection or view hit test, or when a cell holds storage of size 2
     * or 3. Returns 8 past 400 distinct cells, 2 when none were found, and 0 after storing them in
     * resultCells.
     */
    private int collectResultCells() {
        int count = 0;
        LongSet visited = new LongSet(400);
        // The sheet's operation slot 0 may be absent; protection is checked only when it is
        // present.
        ProtectionHandler protection = (ProtectionHandler) sheet.getOperations(0);
        for (int i = changeRanges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) changeRanges.get(i);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            if (protection != null && protection.checkArea(startRow, startCol, endRow, endCol)) {
                return -1;
            }
            if (SheetInteractions.viewHitTest(sheet, startRow, startCol, endRow, endCol)) {
                return -1;
            }
            for (int r = startRow; r <= endRow; r++) {
                for (int c = startCol; c <= endCol; c++) {
                    // Packs row into the high 32 bits and column into the low 32 bits; for
                    // example, row 3 and column 5 give 0x0000000300000005.
                    long key = (long) r << 32 | c;
                    // A cell covered by two overlapping ranges is counted and checked once.
                    if (!visited.contains(key)) {
                        Object obj = sheet.getCellObject(r, c);
                        if (obj instanceof SheetStorage) {
                            SheetStorage storage = (SheetStorage) obj;
                            if (storage.getSize() == 3 || storage.getSize() == 2) {
                                return -1;
                            }
                        }
                        // 可变单元格最多400个
                        if (++count > 400) {
                            return 8;
                        }
                        visited.add(key);
                    }
                }
            }
        }
        if (count == 0) {
            return 2;
        }
        // The array order follows LongSet.toArray; exportReport and the solver pair values to
        // cells by this order.
        this.resultCells = visited.toArray();
        return 0;
    }

    //0:不需处理（不可重算或已访问的公式）
    //1:需要继续遍历的公式
    //2:常量单元格，可作为可变单元格
    //3:空单元格
    private int cellStatus(SheetModel2 sheet, int row, int col) {
        // Formulas already flagged 0x100 during findChangingCells return 0, so a formula is not
        // queued twice and circular references end the walk.
        Object obj = sheet.getCellObject(row, col);
        if (obj instanceof SheetStorage) {
            SheetStorage storage = (SheetStorage) obj;
            if (storage.getSize() == 3 || storage.hasFlag(0x100)) {
                return 0;
            } else {
                return 1;
            }
        } else if (obj != null) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * True only if every cell of the rectangle lies in some changing range; the cost is cells
     * times ranges. A rectangle whose ends are below its start has no cells and yields true.
     */
    private boolean isCoveredByChangeRanges(int startRow, int startCol, int endRow, int endCol) {
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                boolean covered = false;
                for (int k = changeRanges.size() - 1; k >= 0; k--) {
                    if (((CellRange) changeRanges.get(k)).contains(r, c)) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses one constraint and, on 0, leaves it in pendingConstraint. Other codes: 10 for an
     * empty or invalid left range, 13 when an integer constraint or 14 when a binary constraint
     * leaves the changing cells, 11 for a missing or unparsable right side, and 12 when the right
     * side is an error or has the wrong number of values.
     */
    protected int parseConstraint(String rangeText, int type, String valueText) {
        if (rangeText != null && !"".equals(rangeText)) {
            // Both the ASCII "=" and the full-width "＝" are accepted as a leading sign.
            if (rangeText.startsWith("=") || rangeText.startsWith("\uff1d")) {
                rangeText = rangeText.substring(1);
            }
            String resolved = PrintNames.resolveNameRef(workbook, rangeText);
            if (!"".equals(resolved)) {
                rangeText = resolved;
            }
            CellRange parsed = CellReferenceParser.parseReferenceDefault(rangeText, sheet);
            byte check = checkCellRef(sheet, parsed);
            // Only checkCellRef's code 0 gets past this test.
            if (check != 1 && check != 2 && check != 3) {
                int startRow = parsed.startRow;
                int startCol = parsed.startColumn;
                int endRow = parsed.endRow;
                int endCol = parsed.endColumn;
                if (endRow == -1) {
                    endRow = startRow;
                }
                if (endCol == -1) {
                    endCol = startCol;
                }
                // 整数和二进制约束只能用于可变单元格
                if (type == 3) {
                    if (!isCoveredByChangeRanges(startRow, startCol, endRow, endCol)) {
                        return 13;
                    }
                } else if (type == 4 && !isCoveredByChangeRanges(startRow, startCol, endRow, endCol)) {
                    return 14;
                }
                if (valueText != null && !"".equals(valueText)) {
                    // The right side is parsed as a formula, so "=" is added when missing.
                    if (!valueText.startsWith("=")) {
                        valueText = "=".concat(valueText);
                    }
                    SheetStorage value = FormulaUtil.evaluateRange(valueText, sheet, row, col);
                    if (value == null) {
                        return 11;
                    }
                    String binaryText = "=".concat("二进制");
                    String integerText = "=".concat("整数");
                    // && binds tighter than ||, so this matches mode 3 with exactly "=整数" or mode
                    // 4 with exactly "=二进制"; those skip the value count check.
                    if (type == 3 && valueText.compareTo(integerText) == 0 || type == 4 && valueText.compareTo(binaryText) == 0) {
                        this.pendingConstraint.setSource(new CellRange(startRow, startCol, endRow, endCol));
                        this.pendingConstraint.setMode(type);
                        this.pendingConstraint.setTarget(value);
                        return 0;
                    }
                    tempList.clear();
                    CellEvaluator.collectValues(value, sheet, row, col, tempList);
                    int size = tempList.size();
                    // One value is broadcast to the whole range unless it is an error; otherwise
                    // one value per cell is needed. For example, a 2 by 3 range accepts 1 or 6
                    // values, but 4 values return 12.
                    if (size == 1) {
                        if (tempList.get(0) instanceof ErrorValue) {
                            return 12;
                        }
                    } else if ((endRow - startRow + 1) * (endCol - startCol + 1) != size) {
                        return 12;
                    }
                    this.pendingConstraint.setSource(new CellRange(startRow, startCol, endRow, endCol));
                    this.pendingConstraint.setMode(type);
                    this.pendingConstraint.setTarget(value);
                    return 0;
                }
                return 11;
            }
            return 10;
        }
        return 10;
    }

    // 按文本顺序插入约束
    public int addConstraint(Constraint constraint) {
        // Scans for the first stored constraint whose display line sorts after the new one. Equal
        // lines go after existing ones, and the insertion index is returned. For example, with
        // stored lines "a" and "c", a new "b" goes to index 1. Each step formats the stored
        // constraint again.
        int size = constraints.size();
        String text = formatConstraintLine(constraint);
        int index;
        for (index = 0; index < size && compareText(text, formatConstraintLine((Constraint) constraints.get(index))) >= 0; index++) {
        }
        constraints.add(index, constraint);
        return index;
    }

    /**
     * Compares UTF-16 code units one by one, then by length; for example, "ab" against "abc"
     * returns -1, and "b" against "a" returns a positive value.
     */
    public int compareText(String s1, String s2) {
        int length1 = s1.length();
        int length2 = s2.length();
        int min = Math.min(length1, length2);
        for (int i = 0; i < min; i++) {
            int result = new Character(s1.charAt(i)).compareTo(new Character(s2.charAt(i)));
            if (result != 0) {
                return result;
            }
        }
        return length1 - length2;
    }

    /**
     * index follows the sorted list order that addConstraint returns.
     */
    public void removeConstraint(int index) {
        constraints.remove(index);
    }

    /**
     * Renders an absolute single-column reference in the active column from row + 2 down to row +
     * constraints + 4. For example, with 2 constraints and active row 10 it spans rows 12 to 16,
     * five cells: objective, changing cells, two constraints and options.
     */
    public String formatStoreRange() {
        int count = constraints == null ? 0 : constraints.size();
        count += 4;
        cellRef.reset();
        cellRef.startRow = row + 2;
        cellRef.startColumn = col;
        cellRef.endRow = row + count;
        cellRef.endColumn = col;
        cellRef.startRowAbsolute = true;
        cellRef.startColumnAbsolute = true;
        cellRef.endRowAbsolute = true;
        cellRef.endColumnAbsolute = true;
        return FormulaFormatter.renderReference(cellRef, sheet, row, col);
    }

    /**
     * Ends of -1 tell the renderer this is a single cell, so the active cell comes out as one
     * absolute reference.
     */
    public String formatTargetRef() {
        cellRef.reset();
        cellRef.startRow = row;
        cellRef.startColumn = col;
        cellRef.endRow = -1;
        cellRef.endColumn = -1;
        cellRef.startRowAbsolute = true;
        cellRef.startColumnAbsolute = true;
        cellRef.endRowAbsolute = true;
        cellRef.endColumnAbsolute = true;
        return FormulaFormatter.renderReference(cellRef, sheet, row, col);
    }

    /**
     * Derives changing cells by following references from the objective cell. Returns 7 for an
     * empty target, 3 for an invalid one, and 2 when the target has no formula or no constant
     * input is reached. Returns 0 on success, after rewriting changeRanges and constraintText.
     */
    protected int findChangingCells() {
        byte checkResult = validateTarget();
        if (checkResult == 9) {
            return 7;//目标值空
        }
        if (checkResult == 3) { //目标单元格值不属于本表
            return 3;
        }
        if (!this.hasTargetValue()) {
            return 2;
        }
        // This local shadows the workbook field with the sheet's own view; its document title is
        // the book id that references are matched against.
        SpreadsheetView workbook = this.sheet.getSheet();
        String sheetId = workbook.getDocument().getTitle();
        // 从目标单元格开始沿引用查找可变单元格
        LongSet cells = new LongSet();
        // Work set seeded with the objective cell, packed as row << 32 | column.
        cells.add(((long) targetRow << 32) | targetCol);
        Vector list = new Vector();
        this.changeRanges.clear();
        int found = 0;
        int emptyCount = 0;
        int emptyRow = 0;
        int emptyCol = 0;
        ArrayList alters = new ArrayList();
        while (!cells.isEmpty()) {
            // The unsigned shift recovers the row; the int cast keeps the low 32 bits, the column.
            long packed = cells.poll();
            int cellRow = (int) (packed >>> 32);
            int cellCol = (int) packed;
            Object obj = sheet.getCellObject(cellRow, cellCol);
            // Only formula cells are expanded; constants reach this set only through case 1, which
            // queues formulas.
            if (!(obj instanceof SheetStorage)) {
                continue;
            }
            SheetStorage storage = (SheetStorage) obj;
            // 标记已访问的公式，防止循环引用
            storage.setValid(true, 0x100);
            alters.add(storage);
            list.clear();
            // Fills list with CellRef entries for single cells and AreaReference entries for areas
            // that this formula refers to.
            CellRefs.fillCellRefs(workbook, sheet, cellRow, cellCol, storage, list);
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Object item = list.get(i);
                if (item instanceof CellRef) {
                    CellRef ref = (CellRef) item;
                    // Only references into this sheet of this book are followed.
                    if (ref.getBookId() == sheetId && ref.getSheetIndex() == sheet.getIndex()) {
                        int refRow = ref.getRow();
                        int refCol = ref.getColumn();
                        // Status 1 queues another formula, 2 makes a constant a changing cell, and
                        // 3 counts an empty cell; status 0 skips an already visited formula.
                        switch (cellStatus(sheet, refRow, refCol)) {
                            case 1:
                                cells.add(((long) refRow << 32) | refCol);
                                break;
                            case 2:
                                if (addCell(refRow, refCol)) {
                                    found++;
                                }
                                break;
                            case 3:
                                emptyCount++;
                                emptyRow = refRow;
                                emptyCol = refCol;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Every non-CellRef item is handled as an area reference.
                    AreaReference area = (AreaReference) item;
                    if (area.bookId == sheetId) {
                        int sStartSheetIdx = workbook.indexOfSheet(area.firstSheet);
                        int sEndSheetIdx = workbook.indexOfSheet(area.lastSheet);
                        // Sheet indices are ordered first, so a reversed 3-D span still passes the
                        // test that it contains this sheet.
                        if (sEndSheetIdx < sStartSheetIdx) {
                            int swap = sEndSheetIdx;
                            sEndSheetIdx = sStartSheetIdx;
                            sStartSheetIdx = swap;
                        }
                        int currentIdx = workbook.indexOfSheet(sheet);
                        if (sStartSheetIdx <= currentIdx && currentIdx <= sEndSheetIdx) {
                            int sRowStart = area.firstRow;
                            int sColStart = area.firstColumn;
                            int sRowEnd = area.lastRow;
                            int sColEnd = area.lastColumn;
                            // Cells are walked from the bottom-right to the top-left, which sets
                            // the order addCell sees them in and which empty cell is remembered
                            // last.
                            for (int rr = sRowEnd; rr >= sRowStart; --rr) {
                                for (int cc = sColEnd; cc >= sColStart; --cc) {
                                    switch (cellStatus(sheet, rr, cc)) {
                                        case 1:
                                            cells.add(((long) rr << 32) | cc);
                                            break;
                                        case 2:
                                            if (addCell(rr, cc)) {
                                                found++;
                                            }
                                            break;
                                        case 3:
                                            emptyCount++;
                                            emptyRow = rr;
                                            emptyCol = cc;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clears the 0x100 visited flag on every formula marked during the walk, so the flag does
        // not leak into later cellStatus calls.
        int alterCount = alters.size();
        for (int i = 0; i < alterCount; i++) {
            ((SheetStorage) alters.get(i)).setValid(false, 0x100);
        }
        alters.clear();
        // emptyCount counts references, not distinct cells, so one empty cell referenced twice
        // gives 2 and no fallback.
        if (changeRanges.isEmpty() && emptyCount == 1) {
            // 只找到一个空单元格时使用它
            changeRanges.add(new CellRange(emptyRow, emptyCol, emptyRow, emptyCol));
            found = 1;
        }
        buildChangeText();
        if (found == 0) {
            return 2;//可变单元格空
        }
        return 0;
    }

    /**
     * Returns false when the cell is already in a range. Otherwise it first tries to grow an
     * existing range by the cell; when that works, it keeps absorbing and removing any range that
     * now touches the grown one, until none merges. If nothing grows, the cell becomes a new
     * one-cell range.
     */
    private boolean addCell(int cellRow, int cellCol) {
        // checks if this cell is already existed.
        int size = changeRanges.size();
        for (int rng = size - 1; rng >= 0; --rng) {
            if (((CellRange) changeRanges.get(rng)).contains(cellRow, cellCol)) {
                return false;
            }
        }

        CellRange source = null;
        CellRange range = new CellRange(cellRow, cellCol, cellRow, cellCol);
        boolean added = false;

        // The first range that can take the cell is grown, and source keeps pointing at it for the
        // absorb loop.
        for (int j = 0; j < size; j++) {
            source = (CellRange) changeRanges.get(j);
            if (mergeRanges(source, range)) {
                added = true;
                break;
            }
        }

        if (added) {
            int r = 0;
            do {
                r = 0;
                for (int m = changeRanges.size() - 1; m >= 0; --m) {
                    CellRange next = (CellRange) changeRanges.get(m);
                    if (mergeRanges(source, next)) {
                        changeRanges.remove(m);
                        r = 1;
                        // The list shrank, so the scan restarts from the end until a full pass
                        // merges nothing.
                        break;
                    }
                }
            } while (r != 0);
        } else {
            changeRanges.add(range);
        }

        return true;
    }

    /**
     * Grows r1 in place when r2 touches it directly on one side and spans exactly the same rows,
     * or the same columns. r2 is not changed, and true means r1 was grown. For example, r1 at rows
     * 2 to 4, column 1 and r2 at rows 2 to 4, column 2 turn r1 into columns 1 to 2.
     */
    private boolean mergeRanges(CellRange r1, CellRange r2) {
        int s1 = r1.getStartRow();
        int s2 = r1.getStartColumn();
        int e1 = r1.getEndRow();
        int e2 = r1.getEndColumn();

        int ss1 = r2.getStartRow();
        int ss2 = r2.getStartColumn();
        int ee1 = r2.getEndRow();
        int ee2 = r2.getEndColumn();

        if (s1 == ss1 && e1 == ee1) {
            if (ee2 + 1 == s2) {
                r1.setStartColumn(ss2);
                return true;
            } else if (e2 + 1 == ss2) {
                r1.setEndColumn(ee2);
                return true;
            }
        }
        if (s2 == ss2 && e2 == ee2) {
            if (ee1 + 1 == s1) {
                r1.setStartRow(ss1);
                return true;
            } else if (e1 + 1 == ss1) {
                r1.setEndRow(ee1);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a valid target and resultCells from collectResultCells. It keeps the initial objective
     * and changing-cell values for exportReport's "初值" columns.
     */
    SolverResult runSolver() {
        solver = new SolverResult(sheet, targetRow, targetCol, resultCells, false);
        solution = solver.getInitialTarget();
        solutionValues = solver.getInitialValues();
        return solver;
    }

    /**
     * Leaves the buffer empty when there is no target, which writeResults treats as a cell to
     * skip. Type 2 gives "=ref=value"; type 0 gives "=" + maxLabel + "(ref)", and any other type
     * uses minLabel.
     */
    private void writeObjectiveFormula() {
        this.buffer.setLength(0);
        if (this.targetRef == null || "".equals(this.targetRef)) {
            return;
        }
        this.buffer.append('=');
        if (this.objectiveType == 2) {
            this.buffer.append(this.targetRef);
            this.buffer.append('=');
            this.buffer.append(this.targetValue);
        } else {
            if (this.objectiveType == 0) {
                this.buffer.append(this.maxLabel);
            } else {
                this.buffer.append(this.minLabel);
            }
            this.buffer.append('(');
            this.buffer.append(this.targetRef);
            this.buffer.append(')');
        }
    }

    /**
     * Produces "=" + targetLabel + "(changing cells)", or an empty buffer when no changing cells
     * are set.
     */
    private void writeTargetFormula() {
        this.buffer.setLength(0);
        if (this.constraintText == null || "".equals(this.constraintText)) {
            return;
        }
        this.buffer.append('=');
        this.buffer.append(this.targetLabel);
        this.buffer.append('(');
        this.buffer.append(this.constraintText);
        this.buffer.append(')');
    }

    /**
     * Writes one constraint as a cell formula: "=ref<=rhs", "=ref>=rhs" or "=ref=rhs". Integer
     * gives "=ref=" plus the code-440 label applied to ref, and binary gives "=(ref=0)+(ref=1)=1".
     * The return value is true when the range covers more than one cell, and writeResults then
     * stores the formula as an array formula.
     */
    private boolean writeConstraintFormula(int index) {
        this.buffer.setLength(0);
        this.buffer.append('=');
        Constraint constraint = (Constraint) this.constraints.get(index);
        CellRange range = constraint.getSource();
        this.cellRef.reset();
        this.cellRef.startRow = range.getStartRow();
        this.cellRef.startColumn = range.getStartColumn();
        this.cellRef.startRowAbsolute = true;
        this.cellRef.startColumnAbsolute = true;
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        if ((endRow != this.cellRef.startRow) || (endCol != this.cellRef.startColumn)) {
            this.cellRef.endRow = endRow;
            this.cellRef.endColumn = endCol;
            this.cellRef.endRowAbsolute = true;
            this.cellRef.endColumnAbsolute = true;
        }
        // Any end beyond the start, in rows or columns, marks a multi-cell range.
        boolean extended = (endRow > this.cellRef.startRow) || (endCol > this.cellRef.startColumn);
        String refText = FormulaFormatter.renderReference(this.cellRef, this.sheet, this.row, this.col);
        int type = constraint.getMode();
        switch (type) {
            case 0:
                this.buffer.append(refText);
                this.buffer.append("<=");
                break;
            case 2:
                this.buffer.append(refText);
                this.buffer.append(">=");
                break;
            case 1:
                this.buffer.append(refText);
                this.buffer.append("=");
                break;
            // Mode 4 appends nothing here; its whole text comes from the final else branch.
            case 3:
                this.buffer.append(refText);
                this.buffer.append("=");
                break;
        }
        if (type <= 2) {
            String rhs = formatFormulaText(constraint.getTarget());
            this.buffer.append(rhs);
        } else if (type == 3) {
            this.buffer.append(SheetUtils.getCodeName(440));
            this.buffer.append('(');
            this.buffer.append(refText);
            this.buffer.append(')');
        } else {
            this.buffer.append('(');
            this.buffer.append(refText);
            this.buffer.append("=0)+(");
            this.buffer.append(refText);
            this.buffer.append("=1)=1");
        }
        return extended;
    }

    /**
     * DoubleUtil.getDigitInfo packs two counts, the high 16 bits and the low 16 bits. The value is
     * written in plain decimal when the low count is at most 16 and the high minus the low count
     * is at most 16; otherwise in exponent form, with "-" added first for negatives.
     */
    protected String formatNumber(double value) {
        StringBuffer sb = new StringBuffer(25);

        int int63 = DoubleUtil.getDigitInfo(value);

        int G = int63>>16;
        short php = (short)int63;

        if (php <= 16 && G - php <= 16) {
            DoubleUtil.appendDecimal(sb, value);
        } else {
            if (value < 0) {
                sb.append('-');
            }
            DoubleUtil.appendExponent(sb, value, 2, G - 1, 0, 0, false);
        }
        return sb.toString();
    }

    /**
     * Writes the options as a 12-item array constant in this order: iterations, sub-iterations,
     * precision, stepSize * 0.01, flags 0x1, 0x8, 0x4 as TRUE/FALSE, bits 0x10, 0x20, 0x40 as
     * "1"/"2", tolerance, and flag 0x2. parseSettings reads the same positions. With the default
     * stepSize of 5.0 the fourth item comes from 0.05.
     */
    private void writeOptionsFormula() {
        this.buffer.setLength(0);
        this.buffer.append("={");
        ArrayList list = new ArrayList(12);
        list.add(Integer.toString(this.maxIterations));
        list.add(Integer.toString(this.maxSubIterations));
        list.add(formatNumber(this.precision));
        list.add(formatNumber(this.stepSize * 0.01));
        list.add((this.options & 0x1) != 0 ? this.trueText : this.falseText);
        list.add((this.options & 0x8) != 0 ? this.trueText : this.falseText);
        list.add((this.options & 0x4) != 0 ? this.trueText : this.falseText);
        // Shifting by 4 brings bits 0x10 to 0x40 to the bottom; each set bit writes "2" and each
        // clear bit "1". For example, options 0x30 give "2", "2", "1".
        byte flags = (byte)(this.options >> 4);
        for (int i = 0; i < 3; flags = (byte)(flags >> 1)) {
            list.add((flags & 0x1) == 0 ? "1" : "2");
            i++;
        }

        list.add(formatNumber(this.tolerance));
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            this.buffer.append((String)list.get(i));
            this.buffer.append(',');
        }
        this.buffer.append(((this.options & 0x2) != 0 ? this.trueText : this.falseText));
        this.buffer.append('}');
    }

    /**
     * Parses the selection into matchedRanges; every area must resolve to the same single sheet,
     * which is stored in targetSheet. When b is true, the selection must hold enough cells for the
     * model: a single cell is stretched down to that count, and other selections that are too
     * small fail. Returns false on any parse or sheet mismatch.
     */
    public boolean prepareTargets(boolean b, String expr) {
        String formula;
        if (expr.startsWith("=")) {
            formula = expr;
        } else {
            formula = "=" + expr;
        }

        SheetStorage parsed = null;
        try {
            parsed = FormulaUtil.evaluateRangeChecked(formula, this.sheet, this.row, this.col);
            if (parsed == null) {
                return false;
            }
        } catch (FormulaException ex) {
            return false;
        }
        CellRange[] ranges = CellEvaluator.getRanges(parsed, this.sheet, this.row, this.col);
        if (ranges == null) {
            return false;
        }
        int len = ranges.length;
        if (len == 0) {
            return false;
        }

        // 需要的单元格数：目标、可变单元格、各约束和选项
        int calcTopRow;
        int sheetIdx, eSheetIdx;
        SheetModel2 target = null;
        ConfigStore config;
        SpreadsheetView view;
        Document2 doc;
        CellRange range;
        int rStart;
        int cStart;
        int rEnd;
        int cEnd;
        int cellCount = 0;
        // The +3 counts the objective, the changing cells and the option array; with 2
        // constraints, 5 cells are needed.
        calcTopRow = (this.constraints == null ? 0 : this.constraints.size()) + 3;
        this.targetSheet = null;
        this.matchedRanges.clear();
        config = this.sheet.getSheet().getDocument().getConfigStore();
        for (int i = 0; i < len; ++i) {
            range = ranges[i];
            if (range == null) {
                return false;
            }
            String sheetId =range.bookName + range.sheetName;
            if ("".equals(sheetId)) {
                view = this.workbook;
            } else {
                doc = config.findBinder(sheetId);
                view = doc != null ? doc.getView() : null;
                if (view == null) {
                    return false;
                }
            }
            sheetIdx = range.getStartSheet(config);
            eSheetIdx = range.getEndSheet(config);
            // Missing sheet indices default to this sheet only within this workbook, and
            // multi-sheet spans are rejected there; a reference into another book must name its
            // sheet, or the -1 check below fails it.
            if (this.workbook == view) {
                if (sheetIdx == -1) {
                    sheetIdx = this.sheet.getIndex();
                }
                if (eSheetIdx == -1) {
                    eSheetIdx = sheetIdx;
                }
                if (sheetIdx != eSheetIdx) {
                    return false;
                }
            }
            if (sheetIdx == -1) {
                return false;
            }
            target = view.getSheetByIndex(sheetIdx);
            // The first area fixes the sheet; any later area on another sheet fails.
            if (this.targetSheet == null) {
                this.targetSheet = target;
            } else if (target != this.targetSheet) {
                return false;
            }
            rStart = range.startRow;
            cStart = range.startColumn;
            rEnd = range.endRow;
            cEnd = range.endColumn;
            if (rEnd == -1) {
                rEnd = rStart;
            }
            if (cEnd == -1) {
                cEnd = cStart;
            }
            this.matchedRanges.add(new CellRange(rStart, cStart, rEnd, cEnd));
            cellCount += (rEnd - rStart + 1) * (cEnd - cStart + 1);
        }

        if (b) {
            if (cellCount == 1) {
                // 只选了一个单元格时向下扩展
                CellRange r0 = (CellRange) this.matchedRanges.get(0);
                // For example, 2 constraints and a single cell at row 10 extend it to rows 10 to
                // 14; an end past row index 1048575 is refused.
                if (r0.getStartRow() + calcTopRow - 1 > 1048575) {
                    return false;
                }
                r0.setEndRow(r0.getStartRow() + calcTopRow - 1);
            } else if (cellCount < calcTopRow) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the cells of matchedRanges row by row and writes one part per cell: the objective at
     * 0, changing cells at 1, constraints from 2, and options at constraints + 2. After
     * constraints + 3 cells it recalculates the current range and stops. An empty buffer skips the
     * cell but still uses up its slot. A cell that is not editable stops the write at that point.
     */
    protected void writeResults() {
        SpreadsheetView workbook = this.targetSheet.getSheet();
        String thisBookId = workbook.getDocument().getTitle();
        int thisSheetId = this.targetSheet.getIndex();
        Vector rangeList = new Vector(1);
        CellRange ref = new CellRange();
        rangeList.add(ref);
        int len = this.matchedRanges.size();
        CellRange targetRange;
        SheetStorage storage;
        int rStart;
        int cStart;
        int rEnd;
        int cEnd;
        int r;
        int c;
        int count = 0;
        // With one constraint, four cells are used: objective, changing cells, that constraint and
        // the options.
        int cellCount = this.constraints == null ? 0 : this.constraints.size();
        for (int i = 0; i < len; ++i) {
            targetRange = (CellRange) this.matchedRanges.get(i);
            rStart = targetRange.getStartRow();
            cStart = targetRange.getStartColumn();
            rEnd = targetRange.getEndRow();
            cEnd = targetRange.getEndColumn();
            for (r = rStart; r <= rEnd; ++r) {
                for (c = cStart; c <= cEnd; ++c) {
                    boolean arrayFlag = false;
                    if (count == 0) {
                        this.writeObjectiveFormula();
                    } else if (count == 1) {
                        this.writeTargetFormula();
                    } else if (count == cellCount + 2) {
                        this.writeOptionsFormula();
                    } else {
                        // count - 2 maps the cell slot to the constraint index; slot 2 is
                        // constraint 0.
                        arrayFlag = this.writeConstraintFormula(count - 2);
                    }

                    storage = null;
                    if (this.buffer.length() != 0) {
                        // Each formula is parsed relative to the cell it will occupy.
                        storage = FormulaUtil.evaluateRange(this.buffer.toString(), this.targetSheet, r, c);
                    }

                    if (storage != null) {
                        ref.setStartRow(r);
                        ref.setStartColumn(c);
                        ref.setEndRow(r);
                        ref.setEndColumn(c);
                        if (!workbook.checkEditable(this.targetSheet, r, c, r, c, false, null)) {
                            return;
                        }
                        // A multi-cell constraint is stored as kind 2 and the cell is marked as a
                        // one-cell array range.
                        if (arrayFlag) {
                            storage.setKind(2);
                            RangeHelper.markArrayRange(this.targetSheet.getSheet().getDocument(), thisBookId, thisSheetId, r, c, r,c);
                        }
                        this.targetSheet.setCellValue(r, c, storage);
                    }

                    ++count;
                    if (count >= cellCount + 3) {
                        // Only the bounds of the range being written are recalculated, and control
                        // returns before any later range is visited.
                        RecalcController.recalculate(workbook, this.targetSheet, rStart, cStart, rEnd, cEnd, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clears the model with reset(), then reads each formula in matchedRanges on targetSheet and
     * sorts it by its text into objective, changing cells, constraint or option array. Returns 24
     * when a target part fails, 23 for a bad option array, and otherwise 0 after marking the model
     * loaded and saving it. A bad constraint only shows a message and is skipped.
     */
    protected int parseSettings() {
        reset();
        boolean parsed = false;
        int len = this.matchedRanges.size();
        CellRange range;
        String sStart;
        String sEnd;
        for (int i = 0; i < len; ++i) {
            range = (CellRange) this.matchedRanges.get(i);
            int rStart = range.getStartRow();
            int rEnd = range.getEndRow();
            int cStart = range.getStartColumn();
            int cEnd = range.getEndColumn();
            for (int r = rStart; r <= rEnd; ++r) {
                for (int c = cStart; c <= cEnd; ++c) {
                    Object obj = this.targetSheet.getCellObject(r, c);
                    if (obj instanceof SheetStorage) {
                        SheetStorage storage = (SheetStorage) obj;
                        if (storage.getSize() != 3) {
                            String text = FormulaFormatter.toText(storage, this.targetSheet, r, c);
                            String opText;
                            // skip array marker for array formula.
                            if (storage.getSize() == 2) {
                                // An array formula's text has two leading and one trailing marker
                                // characters; for example, "{=X}" becomes "X".
                                opText = text.substring(2, text.length() - 1);
                            } else {
                                opText = text.substring(1);
                            }
                            boolean isTarEmpty= "".equals( targetRef );
                            boolean isChEmpty= "".equals( constraintText );
                            // Index of the last character; the label branches use it to cut off
                            // the closing parenthesis, so a text of label followed by "(ref)"
                            // leaves "ref".
                            int length = opText.length() - 1;
                            if (opText.startsWith(this.maxLabel)) {
                                this.objectiveType = 0;
                                if(!isTarEmpty) {//目标单元格已经赋过值了
                                    // A second objective formula shows a message but still
                                    // replaces the earlier target.
                                    MessageBox.show("q21368");
                                }
                                targetRef = opText.substring(this.maxLabel.length() + 1, length);
                                if ( this.validateTarget() != 0 ) {
                                    return 24;
                                }
                            } else if (opText.startsWith(this.minLabel)) {
                                this.objectiveType = 1;
                                if(!isTarEmpty) {//目标单元格已经赋过值了
                                    MessageBox.show("q21368");
                                }
                                targetRef = opText.substring(this.minLabel.length() + 1, length);
                                if ( this.validateTarget() != 0 ) {
                                    return 24;
                                }
                            } else if (opText.startsWith(this.targetLabel)) {
                                if(!isChEmpty) {//可变单元格已经赋过值了
                                    MessageBox.show("q21368");
                                }
                                constraintText = opText.substring(this.targetLabel.length() + 1, length);
                                // A bad changing-cell reference shows a message but does not stop
                                // parsing.
                                int state = this.parseChangingCells();
                                if (state != 0) {
                                    MessageBox.show("q11371");
                                }
                            } else if (isTarEmpty && (length = opText.indexOf('=')) > 0) {
                                objectiveType = 2;
                                targetRef = opText.substring(0, length);
                                targetValue = opText.substring(length + 1);
                                if ( validateTarget() != 0 ) {
                                    return 24;
                                }
                                boolean valCorr = false;
                                try {
                                    // if the target value can not be parsed as a number, the solver can not perform its function
                                    double value = FormulaUtil.evaluateNumber( targetValue, sheet );
                                    if ( !Double.isNaN( value ) ) {
                                        targetNumber = value;
                                        valCorr = true;
                                    }
                                } catch ( Exception ex ) {
                                }
                                if ( ! valCorr ) {
                                    return 24;
                                }
                            } else if ((length = opText.indexOf("<=")) > 0) {
                                sStart = opText.substring(0, length);
                                sEnd = opText.substring(length + 2);
                                if (parseConstraint(sStart, 0, sEnd) != 0) {
                                    MessageBox.show("q11369");
                                } else {
                                    this.addConstraint((Constraint) this.pendingConstraint.clone());
                                }
                            } else if ((length = opText.indexOf(">=")) > 0) {
                                sStart = opText.substring(0, length);
                                sEnd = opText.substring(length + 2);
                                if (parseConstraint(sStart, 2, sEnd) != 0) {
                                    MessageBox.show("q11369");
                                } else {
                                    this.addConstraint((Constraint) this.pendingConstraint.clone());
                                }
                            } else if ((length = opText.lastIndexOf('=')) > 0) {
                                sStart = opText.substring(0, length);
                                sEnd = opText.substring(length + 1);
                                CellRange leftRange = CellReferenceParser.parseReferenceDefault(sStart, sheet);
                                SheetStorage right = FormulaUtil.evaluateRange(sEnd, sheet, row, col);
                                // A left side that is not a plain reference can only be the binary
                                // pattern.
                                if (leftRange == null) {
                                    // 二进制约束：(A1=0)+(A1=1)=1
                                    int open = sStart.indexOf('(');
                                    if (open < 0) {
                                        MessageBox.show("q11369");
                                    } else {
                                        int binIdx = sStart.indexOf("=0)+(");
                                        if (binIdx < 0) {
                                            MessageBox.show("q11369");
                                        } else {
                                            int idx = sStart.indexOf('=');
                                            int idx2 = sStart.lastIndexOf('=');
                                            // For "(R=0)+(R=1)": open is 0 and idx is 2, so
                                            // firstText is "R"; binIdx is 2 and binIdx + 5 skips
                                            // "=0)+(", so secondText runs from 7 to idx2 = 8 and
                                            // is also "R".
                                            String firstText = sStart.substring(open + 1, idx);
                                            String secondText = sStart.substring(binIdx + 5, idx2);
                                            CellRange first = CellReferenceParser.parseReferenceDefault(firstText, sheet);
                                            CellRange second = CellReferenceParser.parseReferenceDefault(secondText, sheet);
                                            // Both halves must name the same range, or the
                                            // constraint is rejected with a message.
                                            if (first != null && first.isSameRange(second)) {
                                                int sRowStart = first.startRow;
                                                int sColStart = first.startColumn;
                                                int sRowEnd = first.endRow;
                                                if (sRowEnd == -1) {
                                                    sRowEnd = sRowStart;
                                                }
                                                int sColEnd = first.endColumn;
                                                if (sColEnd == -1) {
                                                    sColEnd = sColStart;
                                                }
                                                CellRange scope = new CellRange(sRowStart, sColStart, sRowEnd, sColEnd);
                                                this.pendingConstraint.setSource(scope);
                                                this.pendingConstraint.setMode(4);
                                                this.pendingConstraint.setTarget(right);
                                                addConstraint((Constraint) pendingConstraint.clone());
                                            } else {
                                                MessageBox.show("q11369");
                                            }
                                        }
                                    }
                                } else if (sEnd.startsWith(intLabel)
                                        && leftRange.isSameRange(CellReferenceParser.parseReferenceDefault(sEnd.substring(intLabel.length() + 1,
                                        sEnd.length() - 1), sheet))) {
                                    // 整数约束
                                    int sRowStart = leftRange.startRow;
                                    int sColStart = leftRange.startColumn;
                                    int sRowEnd = leftRange.endRow;
                                    if (sRowEnd == -1) {
                                        sRowEnd = sRowStart;
                                    }
                                    int sColEnd = leftRange.endColumn;
                                    if (sColEnd == -1) {
                                        sColEnd = sColStart;
                                    }
                                    CellRange scope = new CellRange(sRowStart, sColStart, sRowEnd, sColEnd);
                                    this.pendingConstraint.setSource(scope);
                                    this.pendingConstraint.setMode(3);
                                    this.pendingConstraint.setTarget(right);
                                    addConstraint((Constraint) pendingConstraint.clone());
                                } else if (this.parseConstraint(sStart, 1, sEnd) != 0) {
                                    MessageBox.show("q11369");
                                } else {
                                    addConstraint((Constraint) pendingConstraint.clone());
                                }
                            } else if (opText.startsWith("{") && opText.endsWith("}")) {
                                // 选项数组，共12项
                                ArrayList list = new ArrayList(12);
                                // p starts on the "{" and each pass takes the text after p up to
                                // the next comma; the last item stops before "}". For example,
                                // "{a,b}" gives "a" and "b". Commas inside an item would split it.
                                int p = 0;
                                for (;;) {
                                    int q = p + 1;
                                    p = opText.indexOf(',', q);
                                    if (p < 0) {
                                        list.add(opText.substring(q, opText.length() - 1));
                                        break;
                                    }
                                    list.add(opText.substring(q, p));
                                }

                                if (list.size() != 12) {
                                    return 23;
                                }
                                byte options = 0;
                                double d = FormulaUtil.parseNumber(this.targetSheet.getSheet().getDocument(), (String) list.get(0));
                                int iterations = (int)d;
                                // Must be a whole number from 1 to 32767, the range that
                                // saveSolverState's Short cast keeps.
                                if (d != iterations || iterations <= 0 || iterations >= 32768) {
                                    return 23;
                                }

                                d = FormulaUtil.parseNumber(this.targetSheet.getSheet().getDocument(), (String) list.get(1));
                                int subIterations = (int)d;
                                if (d != subIterations || subIterations <= 0 || subIterations >= 32768) {
                                    return 23;
                                }

                                d = FormulaUtil.parseNumber(this.targetSheet.getSheet().getDocument(), (String) list.get(2));
                                // Precision must lie strictly between 0 and 1; 0 or 1 themselves
                                // return 23.
                                if (!(0.0 < d && d < 1.0)) {
                                    return 23;
                                }
                                double newPrecision = d;

                                d = FormulaUtil.parseNumber(this.targetSheet.getSheet().getDocument(), (String) list.get(3));
                                // Step size accepts 0 to 100 inclusive and is stored as read.
                                if (!(0.0 <= d && d <= 100.0)) {
                                    return 23;
                                }
                                double newStepSize = d;
                                String item = (String) list.get(4);
                                if (this.trueText.equalsIgnoreCase(item)) {
                                    options = (byte)(options | 0x1);
                                } else if (!this.falseText.equalsIgnoreCase(item)) {
                                    return 23;
                                }
                                item = (String) list.get(5);
                                if (this.trueText.equalsIgnoreCase(item)) {
                                    options = (byte)(options | 0x8);
                                } else if (!this.falseText.equalsIgnoreCase(item)) {
                                    return 23;
                                }
                                item = (String) list.get(6);
                                if (this.trueText.equalsIgnoreCase(item)) {
                                    options = (byte)(options | 0x4);
                                } else if (!this.falseText.equalsIgnoreCase(item)) {
                                    return 23;
                                }
                                item = (String) list.get(7);
                                if ("2".equals(item)) {
                                    options = (byte)(options | 0x10);
                                } else if (!"1".equals(item)) {
                                    return 23;
                                }
                                item = (String) list.get(8);
                                if ("2".equals(item)) {
                                    options = (byte)(options | 0x20);
                                } else if (!"1".equals(item)) {
                                    return 23;
                                }
                                item = (String) list.get(9);
                                if ("2".equals(item)) {
                                    options = (byte)(options | 0x40);
                                } else if (!"1".equals(item)) {
                                    return 23;
                                }
                                item = (String) list.get(10);
                                d = FormulaUtil.parseNumber(this.targetSheet.getSheet().getDocument(), item);
                                if (!(0.0 < d && d < 1.0)) {
                                    return 23;
                                }
                                double newTolerance = d;
                                item = (String) list.get(11);
                                if (this.trueText.equalsIgnoreCase(item)) {
                                    options = (byte)(options | 0x2);
                                } else if (!this.falseText.equalsIgnoreCase(item)) {
                                    return 23;
                                }
                                // Fields are assigned only after all 12 items pass, so a bad array
                                // leaves the defaults from reset().
                                maxIterations = iterations;
                                maxSubIterations = subIterations;
                                precision = newPrecision;
                                stepSize = newStepSize;
                                tolerance = newTolerance;
                                this.options = options;
                                parsed = true;
                                // The option array ends the scan; this break leaves the column
                                // loop, and the parsed checks below leave the outer loops, so
                                // later cells are ignored.
                                break;
                            } else {
                                return 24;
                            }
                        }
                    }
                }
                if (parsed) {
                    break;
                }
            }
            if (parsed) {
                break;
            }
        }
        this.loaded = true;
        // Saving here replaces the stored record with whatever was read, even when some
        // constraints were skipped.
        this.saveSolverState();
        return 0;
    }

    /**
     * Returns a print name covering just this cell when one exists. Otherwise it takes the nearest
     * text found moving left from the cell, then the nearest text moving up, and joins them with a
     * space. For example, "Cost" to the left and "Q1" above give "Cost Q1". Formula cells count
     * when their payload is a String.
     */
    private String findLabel(SpreadsheetView workbook, SheetModel2 sheet, int row, int col) {
        String title = null;
        PrintNames printNames = PrintNames.find(workbook);
        if (printNames != null) {
            title = printNames.nameAt(sheet, row, col, row, col);
        }
        if (title == null) {
            // find the label in the left column.
            Object obj;
            for (int c = col; c >= 0; --c) {
                obj = sheet.getCellObject(row, c);
                if (obj instanceof SheetStorage) {
                    obj = ((SheetStorage) obj).getPayload();
                } else if (obj instanceof TextRun) {
                    obj = SheetUtils.getTrimmedText((TextRun) obj);
                }
                if (obj instanceof String) {
                    title = (String) obj;
                    break;
                }
            }
            // find the label in the top row.
            for (int r = row; r >= 0; --r) {
                obj = sheet.getCellObject(r, col);
                if (obj instanceof SheetStorage) {
                    obj = ((SheetStorage) obj).getPayload();
                } else if (obj instanceof TextRun) {
                    obj = SheetUtils.getTrimmedText((TextRun) obj);
                }
                if (obj instanceof String) {
                    if (title != null) {
                        title = title + " " + (String) obj;
                    } else {
                        title = (String) obj;
                    }
                    break;
                }
            }
        }
        return title;
    }

    /**
     * Inserts a report sheet in front of the solved sheet and fills it with a header, the
     * objective block, a changing-cell block and a constraint block with slack values, then fits
     * columns and reselects the solved sheet. Needs runSolver for solver and resultCells and
     * createEvaluator for the slack values.
     */
    protected void exportReport() {
        int sheetIdx = this.workbook.indexOfSheet(this.sheet);
        SheetModel2 resultSheet = this.workbook.insertSheet(sheetIdx);
        int sheetCount = this.workbook.getSheets().size();
        // Tries "运算结果报告 1", "运算结果报告 2" and so on up to the sheet count; the first rename that
        // succeeds stops the loop.
        for (int i = 0; i < sheetCount; ++i) {
            StringBuilder name = new StringBuilder("运算结果报告 ");
            name.append(Integer.toString(i + 1));
            if (this.workbook.renameSheet(resultSheet, name.toString())) {
                break;
            }
        }
        resultSheet.setGridVisible(false);
        // The "MM" text is written only so its width can be measured for column 0; the report
        // title overwrites it below.
        resultSheet.setCellValue(0, 0, "MM");
        double width = 0.75 * RowAutoFit.measureWidth(resultSheet, 0, 0, false);
        resultSheet.setColumnWidth(0, (int)width, true, null);
        CellStyle2 style = new CellStyle2(this.workbook.getStyleDefaults());
        style.fontStyleSet = true;
        style.fontStyle = 1;
        // Applies fontStyle 1 to rows 0 to 2 of column 0, where the three header lines go.
        RangeStyler.applyStyle(this.workbook, resultSheet, 0, 0, 2, 0, style, null);
        int topRow = 0;
        int leftCol = 0;
        this.buffer.setLength(0);
        this.buffer.append("Nimbus Suite");
        this.buffer.append(" (");
        this.buffer.append(AppConfig.get(7));
        this.buffer.append(") ");
        this.buffer.append("运算结果报告");
        resultSheet.setCellValue(topRow++, leftCol, this.buffer.toString());
        this.buffer.setLength(0);
        this.buffer.append("工作表");
        this.buffer.append(": [");
        this.buffer.append(this.workbook.getTitle());
        this.buffer.append("]");
        this.buffer.append(this.sheet.getName());
        resultSheet.setCellValue(topRow++, leftCol, this.buffer.toString());
        this.buffer.setLength(0);
        this.buffer.append("报告的建立: ");
        int[] now = DateUtil.currentParts();
        this.buffer.append(now[0]);
        this.buffer.append('-');
        this.buffer.append(now[1]);
        this.buffer.append('-');
        this.buffer.append(now[2]);
        this.buffer.append(' ');
        this.buffer.append(now[3]);
        this.buffer.append(':');
        // Minutes and seconds below 10 get a leading zero, so minute 5 prints as "05"; hours are
        // not padded.
        if (now[4] < 10) {
            this.buffer.append('0');
        }
        this.buffer.append(now[4]);
        this.buffer.append(':');
        if (now[5] < 10) {
            this.buffer.append('0');
        }
        this.buffer.append(now[5]);
        resultSheet.setCellValue(topRow, leftCol, this.buffer.toString());
        // style is reused from the header with more attributes set, and it now formats the
        // column-title rows of each block.
        style.fontStyleSet = true;
        style.fontStyle = 1;
        style.backgroundSet = true;
        style.background = ColorUtil.HEADER_FILL;
        style.alignmentSet = true;
        style.alignment = 2;
        style.borderSet = true;
        style.borderStyle = 0;
        style.borderWidth = 1.0f;
        style.borderColor = ColorUtil.BORDER_COLOR;
        style.edgeBorderSet = true;
        style.edgeBorderStyle = 0;
        style.edgeBorderWidth = 1.0f;
        style.edgeBorderColor = ColorUtil.BORDER_COLOR;
        CellStyle2 headerStyle = new CellStyle2(this.workbook.getStyleDefaults());
        headerStyle.borderSet = true;
        headerStyle.borderStyle = 0;
        headerStyle.borderWidth = 0.5f;
        headerStyle.borderColor = ColorUtil.BORDER_COLOR;
        CellStyle2 topBorder = new CellStyle2(this.workbook.getStyleDefaults());
        topBorder.borderSet = true;
        topBorder.borderStyle = 0;
        topBorder.borderWidth = 0.5f;
        topBorder.borderColor = ColorUtil.BORDER_COLOR;
        topBorder.edgeBorderSet = true;
        topBorder.edgeBorderStyle = 0;
        topBorder.edgeBorderWidth = 1.0f;
        topBorder.edgeBorderColor = ColorUtil.BORDER_COLOR;
        // From row 2 this moves to row 5, leaving blank rows after the header.
        topRow += 3;
        leftCol = 0;
        this.buffer.setLength(0);
        this.buffer.append("目标单元格");
        this.buffer.append(" (");
        String title = null;
        switch (this.objectiveType) {
            case 0:
                title = "最大值";
                break;
            case 1:
                title = "最小值";
                break;
            case 2:
                title = "目标值";
                break;
        }
        this.buffer.append(title);
        this.buffer.append(")");
        resultSheet.setCellValue(topRow++, leftCol++, this.buffer.toString());
        RangeStyler.applyStyle(this.workbook, resultSheet, topRow, leftCol, topRow, leftCol + 3, style, null);
        resultSheet.setCellValue(topRow, leftCol++, "单元格");
        resultSheet.setCellValue(topRow, leftCol++, "名字");
        resultSheet.setCellValue(topRow, leftCol++, "初值");
        resultSheet.setCellValue(topRow, leftCol++, "终值");
        ++topRow;
        // Data columns start at 1 because column 0 holds only the block titles.
        int f1 = 1;
        RangeStyler.applyStyle(this.workbook, resultSheet, topRow, f1, topRow, f1 + 3, topBorder, null);
        this.cellRef.reset();
        this.cellRef.startRow = this.targetRow;
        this.cellRef.startColumn = this.targetCol;
        this.cellRef.startRowAbsolute = true;
        this.cellRef.startColumnAbsolute = true;
        resultSheet.setCellValue(topRow, f1++, FormulaFormatter.renderReference(this.cellRef, this.sheet, this.row, this.col));
        String label = this.findLabel(this.workbook, this.sheet, this.targetRow, this.targetCol);
        resultSheet.setCellValue(topRow, f1++, label);
        // Initial objective from runSolver beside the final one, which setCell writes from the
        // solver.
        resultSheet.setCellValue(topRow, f1++, this.solution);
        resultSheet.setCell(topRow, f1++, this.solver.getFinalTarget());
        topRow += 3;
        int column = 0;
        resultSheet.setCellValue(topRow++, column++, "可变单元格");
        RangeStyler.applyStyle(this.workbook, resultSheet, topRow, column, topRow, column + 3, style, null);
        resultSheet.setCellValue(topRow, column++, "单元格");
        resultSheet.setCellValue(topRow, column++, "名字");
        resultSheet.setCellValue(topRow, column++, "初值");
        resultSheet.setCellValue(topRow, column++, "终值");
        int num = this.resultCells.length;
        // For num cells, the rows before the last get the thin-border style, and the last row,
        // topRow + num, gets the edge-border style.
        RangeStyler.applyStyle(this.workbook, resultSheet, topRow + 1, 1, topRow + num - 1, 4, headerStyle, null);
        RangeStyler.applyStyle(this.workbook, resultSheet, topRow + num, 1, topRow + num, 4, topBorder, null);

        double[] result = this.solver.getInitialValues();
        for (int i = 0; i < num; ++i) {
            ++topRow;
            int leftColumn = 1;
            long packed = this.resultCells[i];
            // Unpacks each result cell: high 32 bits are the row, low 32 bits the column.
            int cellRow = (int) (packed >>> 32);
            int cellCol = (int) packed;
            this.cellRef.reset();
            this.cellRef.startRow = cellRow;
            this.cellRef.startColumn = cellCol;
            this.cellRef.startRowAbsolute = true;
            this.cellRef.startColumnAbsolute = true;
            resultSheet.setCellValue(topRow, leftColumn++, FormulaFormatter.renderReference(this.cellRef, this.sheet, this.row, this.col));
            String nameLabel = this.findLabel(this.workbook, this.sheet, cellRow, cellCol);
            resultSheet.setCellValue(topRow, leftColumn++, nameLabel);
            resultSheet.setCellValue(topRow, leftColumn++, new Double(result[i]));
            resultSheet.setCell(topRow, leftColumn++, this.solver.getFinalValue(i));
        }

        topRow += 2;
        column = 0;
        resultSheet.setCellValue(topRow++, column++, "约束");
        int cellCount = this.constraints.size();
        if (cellCount > 0) {
            RangeStyler.applyStyle(this.workbook, resultSheet, topRow, column, topRow, column + 5, style, null);
            resultSheet.setCellValue(topRow, column++, "单元格");
            resultSheet.setCellValue(topRow, column++, "名字");
            resultSheet.setCellValue(topRow, column++, "单元格值");
            resultSheet.setCellValue(topRow, column++, "公式");
            resultSheet.setCellValue(topRow, column++, "状态");
            resultSheet.setCellValue(topRow, column++, "型数值");
            int k = 0;
            // One slack value per cell of each constraint range, consumed in list order through k;
            // a value of 0 is reported as "到达限制值" (limit reached) and anything else as "未到限制值"
            // (not reached).
            double[] limitFlags = this.evaluator.engine.getSlackValues();
            for (int j = 0; j < cellCount; ++j) {
                Constraint constraint = (Constraint)this.constraints.get(j);
                CellRange range = constraint.getSource();
                int sRowStart = range.getStartRow();
                int sRowEnd = range.getEndRow();
                // Ends below the start, such as -1, are treated as a single row or column.
                if (sRowEnd < sRowStart) {
                    sRowEnd = sRowStart;
                }
                int sColStart = range.getStartColumn();
                int sColEnd = range.getEndColumn();
                if (sColEnd < sColStart) {
                    sColEnd = sColStart;
                }
                // Styles one row per covered cell; for example, a 2 by 3 constraint styles 6 rows
                // below the header.
                RangeStyler.applyStyle(this.workbook, resultSheet, topRow + 1, 1, topRow + (sRowEnd - sRowStart + 1) * (sColEnd - sColStart + 1), 6, headerStyle, null);
                String eqText = this.formatConstraint(constraint);
                for (int r = sRowStart; r <= sRowEnd; ++r) {
                    for (int c = sColStart; c <= sColEnd; ++c) {
                        ++topRow;
                        column = 1;
                        this.cellRef.reset();
                        this.cellRef.startRow = r;
                        this.cellRef.startColumn = c;
                        this.cellRef.startRowAbsolute = true;
                        this.cellRef.startColumnAbsolute = true;
                        String refText = FormulaFormatter.renderReference(this.cellRef, this.sheet, this.row, this.col);
                        resultSheet.setCellValue(topRow, column++, refText);
                        String nameLabel2 = this.findLabel(this.workbook, this.sheet, r, c);
                        resultSheet.setCellValue(topRow, column++, nameLabel2);
                        Object value = this.sheet.getCellObject(r, c);
                        if (value instanceof SheetStorage) {
                            value = ((SheetStorage) value).getPayload();
                        } else if (value == null) {
                            value = ColorUtil.EMPTY_VALUE;
                        }
                        resultSheet.setCellValue(topRow, column++, value);
                        // Cell reference followed by the operator part, such as the reference,
                        // "<=", a space and the right side.
                        resultSheet.setCellValue(topRow, column++, refText.concat(eqText));
                        double check = limitFlags[k++];
                        resultSheet.setCellValue(topRow, column++, (check == 0.0 ? "到达限制值" : "未到限制值"));
                        resultSheet.setCellValue(topRow, column++, new Double(check));
                    }
                }
            }
            RangeStyler.applyStyle(this.workbook, resultSheet, topRow, 1, topRow, 6, topBorder, null);
        } else {
            resultSheet.setCellValue(topRow, column++, "无");
        }

        resultSheet.autoFit(1, 6, 6, topRow, null);
        // The inserted sheet moved the solved sheet one index later, so its index is looked up
        // again before selecting it.
        this.workbook.selectSheets(new int[]{this.workbook.indexOfSheet(this.sheet)});
    }

    @Override
    public int getLayoutMode() {
        return 17;
    }

    @Override
    public void applyStyle(CalcEvent event, CompoundEdit edit) {
        // Only event type 46 from the source string "InsertList", where the first old and new
        // ranges differ, changes anything; ignored events return at once.
        int code= event.getType();
        if( event.isIgnored() ){
            return;
        }
        SheetModel2[] oldSheets = event.getSheets();
        CellRange[] oldRanges = event.getRanges();
        CellRange[] newRanges = event.getNewRanges();
        SheetModel2[] newSheets = event.getNewSheets();
        Object src = event.getSource();
        switch ( code ) {
            case 46:
                if ( !oldRanges[0].isSameRange( newRanges[0] ) ) {
                    if ( src == "InsertList" ) {
                        onInsertRows( oldSheets[0], oldRanges[0], newSheets[0], newRanges[0] );
                    }
                }
                break;
        }
    }

    // 插入行后调整目标、可变单元格和约束的引用
    private void onInsertRows( SheetModel2 oldSheet, CellRange oldRange, SheetModel2 newSheet, CellRange newRange ) {
        // The insert area spans from the old first row down to the new last row, over the old
        // columns. Every reference it touches moves down by exactly one row, whatever the number
        // of rows inserted. The target moves only its start row, the changing cells and constraint
        // ranges move both rows, and constraint right sides shift their area (type 3) and
        // rectangle (type 4) tokens in place. The result is saved at the end.
        CellRange targetRange = null;
        if ( targetRef != null && targetRef.length() > 0 ) {
            targetRange = CellReferenceParser.parseReferenceDefault( targetRef, oldSheet );
        }
        CellRange insertRange = new CellRange( oldRange.getFirstRow(), oldRange.getFirstColumn(), newRange.getLastRow(), oldRange.getLastColumn() );
        if ( targetRange != null ) {
            if ( insertRange.coversStart( targetRange.startRow, targetRange.startColumn, targetRange.endRow, targetRange.endColumn ) ) {
                targetRange.startRow++;
                targetRef = targetRange.toString();
            }
        }
        CellRange changeRange = null;
        if ( constraintText != null && constraintText.length() > 0 ) {
            // constraintText is parsed as one reference; a text that does not parse gives null and
            // is left unchanged.
            changeRange = CellReferenceParser.parseReferenceDefault( constraintText, oldSheet );
        }
        if ( changeRange != null ) {
            if ( insertRange.intersects( changeRange.startRow, changeRange.startColumn, changeRange.endRow, changeRange.endColumn ) ) {
                changeRange.startRow++;
                changeRange.endRow++;
                constraintText = changeRange.toString();
            }
        }
        if ( constraints != null && constraints.size() > 0 ) {
            CellRange range;
            int len = constraints.size();
            Constraint constraint;
            SheetStorage storage;
            for ( int i = 0; i < len; ++i ) {
                constraint = (Constraint)constraints.get( i );
                range = constraint.getSource();
                if ( insertRange.intersects( range ) ) {
                    range.setStartRow( range.getFirstRow() + 1 );
                    range.setEndRow( range.getLastRow() + 1 );
                }
                storage = constraint.getTarget();
                // Right sides with no tokens are skipped; only the range of such a constraint can
                // move.
                if ( storage.getItems() != null ) {
                    FormulaToken[] token = storage.getItems();
                    for ( int j = 0, jLen = token.length; j < jLen; ++j ) {
                        switch ( token[j].getType() ) {
                            case 3: {
                                AreaToken areaToken = (AreaToken)token[j];
                                if ( insertRange.intersects( areaToken.row, areaToken.col, areaToken.row, areaToken.col ) ) {
                                    areaToken.row++;
                                }
                                break;
                            }
                            case 4: {
                                RectObject rectToken = (RectObject)token[j];
                                if ( insertRange.intersects( rectToken.firstRow, rectToken.firstCol, rectToken.lastRow, rectToken.lastCol ) ) {
                                    rectToken.firstRow++;
                                    rectToken.lastRow++;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
        saveSolverState();
    }

    @Override
    public void markFlags(int[] sheet, boolean[][] frozen) {
    }

    /**
     * Supplies no value for any event.
     */
    @Override
    public Object fetchValue(CalcEvent event, boolean clear) {
        return null;
    }

    @Override
    public void dispose() {
    }
}
