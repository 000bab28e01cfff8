/*
 * Implements the range object that scripts and commands use for a selection on one sheet, turning
 * each MRange call into calls on the sheet model, its spreadsheet view and helper command classes.
 * An instance holds the host worksheet, that worksheet's sheet and view, and a Vector of
 * emo.doors.CellRange rectangles that most methods walk. The bounding box from getFirstRow,
 * getLastRow, getFirstColumn and getLastColumn drives the single-block operations. The bulk value
 * writers switch recalculation off, write, recompute the touched rectangle and restore the flag.
 * Formatting summaries reuse instance fields as scratch state that is reset before each scan, and
 * lookups return new CellSelection objects on the same host.
 */
package app.sheet.selection2;

import app.format2.EditAttrs;
import app.format2.IntList;
import app.layout.cell.CellAttributeApplier;
import app.layout.RangeStyler;
import app.props.CellAddress;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.calc.RecalcController;
import app.search.FindReplace;
import app.search.ReplaceCommand;
import app.sheet.edit2.ArrayFormulaOps;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit2.cells.CellFormatOps;
import app.sheet.edit2.cells.CellFrameOps;
import app.sheet.edit2.cells.CellGroupOps;
import app.sheet.edit2.cells.CellOffsetOps;
import app.sheet.edit2.cells.CellScaleOps;
import app.sheet.cells.CellTextRewrapper;
import app.sheet.fill.FillHandler;
import app.sheet.fill.PrintNames;
import app.bitset.RangeIterator;
import app.sheet.paste.CellClipboardOps;
import app.sheet.paste.CellPaster;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.RectRegion;
import app.ui.draw.RangeIteratorBase;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellEntrySource;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.RangeView;
import emo.interfaces.ss.ma.SearchOptions;
import emo.spreadsheet.CellGrid;
import emo.system.AppContext2;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.Vector;
import app.sheet.format.CellInputHandler;
import app.sheet.format.PictureInserter;
import app.sheet.cell.fill.FillRange;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.ProtectionHandler;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRule;
import app.sheet.view.SheetView;
import app.sheet.view.border.BorderAction;
import app.subtotal.SubtotalController;
import app.subtotal.SubtotalSettings;
import app.ixvator.IxvaTorUtil;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import app.media.MediaInserter;
import app.media.MediaObject;
import app.numfmt.CellTextUtil;
import app.layout.RowAutoFit;
import sheet.edit.CompoundEdit;
import app.view.control.ControlEditor;
import app.core.attr.StyleAttribute;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.ss.ma.CellAccess;
import emo.interfaces.ss.ma.CellAttributes;
import vba.excel.Range;
import emo.interfaces.ss.ma.RangeTarget;
import emo.interfaces.ss.ma.ValidationSettings;
import emo.interfaces.ss.ma.FormatStyle;
import java.util.Date;
import app.model.attr.AttributeSink;
import app.ui.api.BorderStyleModel;
import app.text.attrs.FontAttributes;
import app.chart.data.ChartObject;
import app.doors.model.ClipUtils;
import app.chart.style2.CharacterStyle;
import app.chart.style2.ChartStyle;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.chart.interaction.CommentShape;
import app.sheet.edit.SheetUtil;
import formula.eval.FormulaFormatter;
import app.sheet.paste.ClipItemFactory;
import app.sheet.ops.paste.RangeUtil;
import app.pivot.SheetInteractions;
import app.search.RangeHelper;
import app.sheet.border.PivotStyleBuilder;
import emo.chart.control.ChartControl;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import game.commonkit.CellPool;
import emo.ebeans.UIConstants;
import emo.interfaces.ss.ma.RangeHandler;
import emo.interfaces.ss.ma.SelectionInfo;
import app.sheet.data.DistributionItem;
import app.sheet.input.SheetDataHandler;
import app.outline.bar.OutlineController;
import app.outline.bar.OutlineModel;
import app.sheet.table.RangeFlagHelper;
import emo.commonkit.font.FontUtils;
import app.sheet.format.SheetFormatAction;
import java.util.ArrayList;
import app.attrs.CellFormat;
import app.layout.BorderMatcher;
import app.sheet.border.BorderCommand;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.doc.model.CellRef;
import emo.doors.DoorsConfig;
import emo.doors.DoorsObject;
import emo.spreadsheet.StyledCell;
import app.layout.RangeExpander;
import app.sheet.drawing2.AttributeTable;
import app.sheet.model.pane.PaneAttribute;
import g.a4.h.duplicate.LayoutHelper;
import game.commonkit.ReflectUtil;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.spreadsheet.ComponentListener;
import emo.interfaces.ss.ma.RangeTable;
import emo.system.MessageBox;
import game.commonkit.CellAttributes3;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.system.link.ClipItem;
import app.format2.CellRange3;
import app.doc.model.TextRun;
import app.range.model.RangeSet;
import app.filter.dialog.FilterController;
import app.search.CellRangeSelector;
import app.sheet.subtotal.AutoFilter;
import app.sheet.table.StyleInstaller;
import app.sheet.edit2.CellRefs;
import app.names.LinkRange;
import app.sheet.fill.PageBreakEditor;
import app.sheet.view.ObjectStateController;
import java.awt.Image;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import vba.excel.RangeValue;
import vba.office.MacroRunException;

/**
 * The two Vector constructors store the given Vector itself, so a caller that later edits that
 * Vector changes what every later call on this object sees. Many fields below are scratch state
 * for the formatting scans in buildAttributes, applyToWriter and applyBorders, and they hold
 * meaningful values only right after such a scan has run.
 */
public class CellSelection implements MRange {

    /**
	 * 应用环境
	 */
	private AppContext2 application;

    /**
     * Eight slots, each starting at -3, handed to PivotStyleBuilder.apply by
     * applyBorderAttributes. applyBorders keeps its own local eight-slot array in which -3 means a
     * side is not yet determined.
     */
    int[] cellFlags = new int[]{-3, -3, -3, -3, -3, -3, -3, -3};

    private boolean sort = false;

    /**
     * Created on the first getIterator call and reused afterwards, so every caller of getIterator
     * shares one RangeProvider bound to this selection.
     */
    private RangeIteratorBase drawContext;

    /**
     * Iterator opened by findFirst and advanced by findNext. It stays null until findFirst runs,
     * and findNext returns null while it is null.
     */
    private RangeIterator cellIterator;

    /**
     * Worksheet that owns the selection; every selection this class returns (find results,
     * offsets, edges, splits, whole rows and columns) is built on this same host.
     */
    private WorksheetImpl host;

    /**
     * Sheet index handed to pasteData by setValue and pasteContent; the constructors without an
     * index argument set it to 0.
     */
    private int sheetIndex;

    /**
	 * 当前工作表
	 */
	private SheetModel2 sheet;

    /**
	 * 当前表格视图
	 */
	private SpreadsheetView sheetContext;

    /**
	 * 选择区域
	 */
	private Vector ranges;

    /**
     * Clipboard handler created lazily by getRangeListener and built with the ranges Vector as it
     * is at that first call; later calls reuse it.
     */
    private SheetClipboard helper;

    private boolean canEdit = true;
    private boolean canSort = true;
    private boolean canFill = true;
    private boolean canMerge = true;
    // selected ranges (emo.doors.CellRange)

    private boolean enabled = true;
    private boolean canPaste = true;
    private boolean canClear = true;
    private boolean canInsert = true;
    private boolean canDelete = true;
    private boolean canFormat = true;
    private boolean canComment = true;
    private boolean canFilter = true;
    private boolean canHyperlink = true;
    private boolean canProtect = true;
    private boolean canResize = true;
    private boolean canHide = true;
    private boolean canShow = true;

    private String latinFontName;

    private String eastAsiaFontName;

    private String complexFontName;

    private int fontStyle;

    private float fontSize = 12.0F;

    private Color fontColor;

    private int alignment;

    private Color backColor;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    private boolean strike;

    private boolean dirty = false;

    private boolean bottomBorder;

    private boolean hidden;

    private boolean rightBorder;

    private boolean rotated;

    private boolean changed = false;

    // 标记: 选区某一边上的边框不一致
	private int borderStyle = -2;

    // Flags describing the resolved style of all cells in the selection.
    // Each flag starts true and is cleared whenever a cell disagrees with the
    // stored value for that property.
    private boolean active = true;
    private boolean hasWrapFlag = true;
    private boolean hasLevel = true;
    private boolean hasStyleIndex = true;
    private boolean hasIndent = true;
    private boolean bottomBorderFlag = true;
    private boolean diagonalFlag = true;
    private boolean hasExtra = true;
    private boolean hasText = true;
    private boolean quotePrefixFlag = true;
    private boolean hasSelectedIndex = true;
    private boolean canSelectLocked = true;
    private boolean canSelectUnlocked = true;
    private boolean canEditObjects = true;
    private boolean canEditScenarios = true;

    private boolean modified = false;

    private boolean pending = false;

    /**
     * Seeded from SheetUtils.getNumericCode in initialize, reset by resetFrom and overwritten by
     * compareAndClear during buildAttributes, where a value other than 1 clears quotePrefixFlag.
     */
    private int anchorRow;

    /**
     * Starts at -1. buildAttributes reports it through setSelectedIndex when hasSelectedIndex
     * survives the scan, and reports -1 when it does not.
     */
    private int anchorCol = -1;

    private int firstLevel = 0;

    private int colorIndex = 1;

    /**
     * Remembers findFirst's edited argument so that findNext applies the same rule: true returns
     * every cell the iterator visits, false skips cells whose content is null.
     */
    private boolean reverse = false;

    private boolean selected;

    private boolean locked;

    private boolean wrapped;

    private boolean shrinkToFit;

    private int alignCode = 0;

    private int firstRow = 0;

    private int extra = 0;

    private String label = "";

    private IntList cellFormat;

    /**
     * FillHandler from the most recent buildFormatArgs call. fillTo hands its target to this
     * helper only when it is non-null, so buildFormatArgs must run first for that step to happen.
     */
    private FillHandler formatHelper;

    public boolean updateEnabled = true;

    public boolean repaintEnabled = true;

    /**
     * Recomputed at the end of buildAttributes: true only when none of the nine uniformity flags
     * it combines was cleared by the scan.
     */
    public boolean allOpsEnabled = true;

    private RangeStyler helperCell;

    /**
     * Accumulator shared by subtractArea and subtractSelection. subtractArea appends to it without
     * clearing, while subtractSelection clears it first, so a caller that uses subtractArea
     * directly receives every intersection added since the last clear.
     */
    Vector collected = new Vector<>();
  private boolean visible = true;
  private String text;
  private String formula;
  private boolean strikethrough;
  private boolean shadow;
  private boolean allowFormatCells = true;
  private boolean allowFormatColumns = true;
  private boolean allowFormatRows = true;
  private boolean allowInsertColumns = true;
  private boolean allowInsertRows = true;
  private boolean allowInsertHyperlinks = true;
  private boolean allowDeleteColumns = true;
  private boolean allowDeleteRows = true;
  private boolean allowSort = true;
  private boolean allowFilter = true;
  private boolean allowPivotTables = true;
  private boolean allowEditObjects = true;
  private boolean allowEditScenarios = true;
  private int indentLevel;
  private boolean wrapText;
  private int orientation;
  Vector items = new Vector<>();
    private boolean hasChanged = true;
    private boolean hasMarked = true;
    private boolean hasReversed = true;
    private boolean hasVertical = true;
    private boolean reversed = false;
    private boolean vertical = false;
    private boolean marked;
    private boolean spanned;
    public boolean allowPrimary = true;
    public boolean allowSecondary = true;
    private boolean flagAv = false;
    private boolean flagR = true;
	/**
	 * 属性修改器
	 */
	private SheetFormatAction cellStyle;
	// 所选单元格的对应属性是否全部相同
	private boolean sameLatinFont = true;
	private boolean sameEastAsiaFont = true;
	private boolean sameFontStyle = true;
	private boolean sameFontSize = true;
	private boolean sameFontColor = true;
	private boolean sameUnderlineType = true;
	private boolean sameUnderlineColor = true;
	private boolean sameStrike = true;
	private boolean sameDoubleStrike = true;
	private boolean sameSuperScript = true;
	private boolean sameSubScript = true;
	private boolean sameShadow = true;
	private boolean sameOutline = true;
	private boolean sameEmboss = true;
	private boolean sameEngrave = true;
	private boolean sameAllCaps = true;
	private boolean sameSmallCaps = true;
	private int underlineType;
	private Color underlineColor;
	private boolean doubleStrike;
	private boolean superScript;
	private boolean subScript;
	private boolean outline;
	private boolean emboss;
	private boolean engrave;
	private boolean allCaps;
	private boolean smallCaps;
	private boolean updating;
	private boolean refreshing;
	/**
	 * Scratch list reused by getRowsHeight and getColumnsWidth to hold distinct row or column
	 * indexes; each of those calls clears it before returning.
	 */
	private IntList indexList;
	/**
	 * Written by applyToWriter, which getFontAttributes calls: true when every font property it
	 * checks matched across the whole selection.
	 */
	public boolean uniformFormat = true;
	/**
	 * Reset to true by applyBorders and set false there when any of the eight border slots ends up
	 * holding the mixed marker.
	 */
	public boolean allowFlagV = true;
    private boolean hasFlagC = true;
    private boolean hasFlagS = true;
    private boolean hasFlagR = true;
    private boolean hasVFlag = true;
    private boolean flagU = false;
    private boolean flagV = false;
    private boolean flagS = false;
    private boolean flagAt = false;
    private boolean flagAu = false;

    /**
     * The given Vector is stored as is, and index becomes the sheet index passed to pasteData.
     */
    public CellSelection(WorksheetImpl host, Vector ranges, int index) {
        initialize(host, ranges, index);
    }

    /**
     * Same as the three-argument constructor with sheet index 0.
     */
    public CellSelection(WorksheetImpl host, Vector ranges) {
        initialize(host, ranges, 0);
    }

    /**
     * Over a copy of the given ranges, as a sheet's getSelectedRanges gives them; null (no
     * selection) gives an empty list.
     */
    public CellSelection(WorksheetImpl host, CellRange[] ranges) {
        Vector list = new Vector();
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                list.add(ranges[i]);
            }
        }
        initialize(host, list, 0);
    }

    /**
     * Reads the sheet from host.sheet and takes the application context and the view from that
     * sheet. anchorRow is seeded from SheetUtils.getNumericCode here, before any formatting scan
     * resets it.
     */
    private void initialize(WorksheetImpl host, Vector ranges, int index) {
        this.host = host;
        sheet = this.host.sheet;
        this.sheetIndex = index;
        if (sheet != null) {
            this.application = sheet.getSpreadsheetView().getAppContext();
        }
        sheetContext = sheet.getSpreadsheetView();
        this.ranges = ranges;
        this.anchorRow = SheetUtils.getNumericCode(application);
    }

    public SheetModel2 getSheet2() {
        return sheet;
    }

    @Override
    public MWorksheet getWorksheet() {
        return host;
    }

    /**
     * Searches the ranges from last to first and, for the first one that contains (row, col),
     * makes that cell active while passing the whole range list to the sheet. A cell that lies
     * outside every range leaves the active cell unchanged.
     */
    @Override
    public void activateCell(int row, int col) {
        for (int i = ranges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) ranges.get(i);
            if (range.contains(row, col)) {
                sheet.setActiveCell(ranges, row, col, true);
                return;
            }
        }
    }

    /**
     * An address that PrintNames.parseRange cannot resolve is ignored. For a multi-cell address
     * only its start corner is used, and that cell still has to lie inside one of the ranges for
     * activateCell to act.
     */
    @Override
    public void activateReference(String text) {
        CellAddress address = PrintNames.parseRange(sheetContext, text);
        if (null == address) {
            return;
        }
        activateCell(address.getStartRow(), address.getStartColumn());
    }

    /**
     * Writes the same value into every cell of every range. Recalculation is suspended while the
     * ranges are filled so the fills do not each start their own recalculation;
     * RecalcController.applyRect recomputes each rectangle right after it is filled, and the rows
     * of that rectangle are refit. The earlier recalculation setting is put back at the end.
     */
    @Override
    public void setValueText(String value) {
        boolean flag = sheetContext.getAppContext().isRecalcEnabled();
        sheetContext.getAppContext().setRecalcEnabled(false);
        int size = this.ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) this.ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            sheet.fillRange(row1, col1, row2, col2, value, null);
            RecalcController.applyRect(sheetContext, sheet, row1, col1, row2, col2);
            sheet.fitRowsWithEdit(row1, row2, null);
        }
        sheetContext.getAppContext().setRecalcEnabled(flag);
    }

    @Override
    public void setValue(Object content) {
        boolean calculationEnabled = sheetContext.getAppContext().isRecalcEnabled();
        sheetContext.getAppContext().setRecalcEnabled(false);
        try {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            // A selection made of one single cell uses paste type 0; several ranges, or any range
            // larger than one cell, use type 1. For example one cell alone gives 0, two cells side
            // by side give 1.
            int type = 1;
            if (ranges.length == 1 && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1)
                type = 0;
            SheetModel2 key = this.sheet;
            SheetModel2[] sheets = {key};
            // The value goes through convertValue first, so Dates, RangeValues, Range objects and
            // Doubles arrive as text; the paste is anchored at the bounding box's top-left cell.
            sheetContext.pasteData(sheets, ranges, convertValue(content), this.getFirstRow(), this.getFirstColumn(), type, null, false, sheetIndex);
        } catch (Exception e) {
        } finally {
            // Any exception from the paste is swallowed, and this finally block restores the
            // recalculation flag whether the paste worked or not.
            sheetContext.getAppContext().setRecalcEnabled(calculationEnabled);
        }
    }

    /**
     * Writes a one- or two-dimensional array cell by cell over the bounding box, padding with the
     * text #N/A where the array is shorter than the selection, then recalculates the box once.
     * Null content returns at once; content that is not an array makes Array.getLength throw,
     * which the catch absorbs, so nothing is written.
     */
    public void pasteValues(Object content) {
        boolean calculationEnabled = sheetContext.getAppContext().isRecalcEnabled();
        sheetContext.getAppContext().setRecalcEnabled(false);
        try {
            if (content == null) {
                return;
            }
            int topRow = this.getFirstRow();
            int bottomRow = this.getLastRow();
            int leftCol = this.getFirstColumn();
            int rightCol = this.getLastColumn();
            int type = 0;
            // Array depth is found by stripping trailing "[]" pairs from the canonical class name:
            // Object[][] gives "java.lang.Object[][]" and depth 2, int[] gives depth 1, and a
            // plain value has no brackets and keeps depth 0.
            String className = content.getClass().getCanonicalName();
            if (className.length() > 2 && className.indexOf("[]") > 0) {
                while (className.length() > 2 && "[]".equals(className.substring(className.length() - 2))) {
                    className = className.substring(0, className.length() - 2);
                    type++;
                }
            }
            // a one-dimensional array is repeated on every row of the selection
            if (type == 1) {
                // For example {1, 2, 3} over a selection three rows tall becomes a 3x3 array in
                // which every row is 1, 2, 3.
                Object[][] multiValue = new Object[bottomRow - topRow + 1][Array.getLength(content)];
                for (int r = 0; r < multiValue.length; r++) {
                    for (int c = 0; c < multiValue[0].length; c++) {
                        multiValue[r][c] = Array.get(content, c);
                    }
                }
                content = multiValue;
            }
            // rows and cols come from the outer array and its first row, so the first row sets the
            // column count used for padding.
            int rows = Array.getLength(content);
            int cols = Array.getLength(Array.get(content, 0));
            for (int r = 0; r < getRowCount(); r++) {
                for (int c = 0; c < getColumnCount(); c++) {
                    int currentRow = topRow + r;
                    int currentCol = leftCol + c;
                    // Trace for a 2x2 array into a 3x3 selection: row index 2 has r >= rows and
                    // gets #N/A in all three columns; in rows 0 and 1, column index 2 has c >=
                    // cols and gets #N/A. A one-row array (rows == 1) is not padded by row: its
                    // row 0 is reused for every selection row.
                    if (rows > 1 && r >= rows) {
                        this.setCellValue(currentRow, currentCol, "#N/A");
                    } else if (getColumnCount() > cols && c >= cols) {
                        this.setCellValue(currentRow, currentCol, "#N/A");
                    } else if (currentRow <= bottomRow && currentCol <= rightCol) {
                        Object value = rows == 1 ? Array.get(Array.get(content, 0), c) : Array.get(Array.get(content, r), c);
                        this.setCellValue(currentRow, currentCol, convertValue(value));
                    }
                }
            }
            // One recalculation for the whole bounding box after all writes, while recalculation
            // is still suspended for the individual writes.
            RecalcController.applyRect(sheetContext, sheet, topRow, leftCol, bottomRow, rightCol);
        } catch (Exception e) {
        } finally {
            sheetContext.getAppContext().setRecalcEnabled(calculationEnabled);
        }
    }

    /**
     * Writes one cell. Text that SheetUtils.isTextLiteral accepts is stored as text with the
     * quote-prefix attribute, a cell the view reports as a text cell stores the value as given,
     * and anything else is parsed by FormulaUtil.evaluateRange. Exceptions are swallowed, so a
     * failed parse leaves the cell as the earlier steps left it.
     */
    public void setCellValue(int row, int column, Object value) {
        try {
            int r1 = row;
            int c1 = column;
            int r2 = row;
            int c2 = column;
            // Attribute bundle applied after the write; hasValue and quotePrefix are switched on
            // below depending on the value, and a null value applies it with neither set.
            EditAttrs style = new EditAttrs(sheet);
            if (value != null) {
                String str = value.toString();
                style.hasValue = true;
                // The first character is dropped from the stored text and quotePrefix is set, so
                // the literal marker is kept as an attribute rather than as part of the content.
                if (SheetUtils.isTextLiteral(str)) {
                    style.quotePrefix = true;
                    value = str.substring(1);
                    sheet.fillRange(r1, c1, r2, c2, value, null);
                } else if (sheetContext.isTextCell(sheet, row, column)) {
                    sheet.fillRange(r1, c1, r2, c2, value, null);
                } else {
                    // Parses the string relative to this cell; a SheetStorage result is evaluated
                    // in place right after it is stored.
                    value = FormulaUtil.evaluateRange(str, sheet, row, column);
                    sheet.fillRange(r1, c1, r2, c2, value, null);
                    if (value instanceof SheetStorage) {
                        CellEvaluator.evaluate((SheetStorage) value, sheet, row, column);

                        // When the stored object's flags equal 2752512 the text is parsed again
                        // with parseArrayFormula, with osArray true when the view is not in
                        // xls-compatible mode. The re-parsed object is evaluated and replaces the
                        // cell only if its own flags do not equal that value.
                        boolean xlsArray = ((SheetStorage) value).getFlags() == 2752512;
                        if (xlsArray) {
                            boolean osArray = !sheetContext.isXlsCompatible();
                            Object retValue = FormulaUtil.parseArrayFormula(str, sheet, row, column, osArray);
                            CellEvaluator.evaluate((SheetStorage) retValue, sheet, row, column);

                            boolean isOsArray = ((SheetStorage) retValue).getFlags() == 2752512;
                            if (!isOsArray) {
                                sheet.fillRange(r1, c1, r2, c2, retValue, null);
                            }
                        }
                    }
                }
            }
            // Attributes are applied and rows refit on every path that reaches here, including a
            // null value.
            CellAttributeApplier.apply(sheetContext, sheet, r1, c1, r2, c2, style, null);
            sheet.fitRowsWithEdit(r1, r2, null);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the formula relative to the bounding box's top-left cell and spreads it across the
     * whole box, so a 3x3 selection receives one array formula over nine cells; the sheet is then
     * marked dirty with flag 2.
     */
    @Override
    public void setArrayFormula(String str) {
        int row1 = getFirstRow();
        int col1 = getFirstColumn();
        int row2 = getLastRow();
        int col2 = getLastColumn();
        Object formula = FormulaUtil.evaluateRange(str, sheet, row1, col1);
        ArrayFormulaOps.apply(sheet, row1, col1, row2, col2, formula);
        sheet.markDirty(2L);
    }

    /**
     * Pastes content into the selected ranges with paste type 2, anchored at the bounding box's
     * top-left cell, without passing the content through convertValue first.
     */
    @Override
    public void pasteContent(Object content) {
        CellRange[] ranges = new CellRange[this.ranges.size()];
        this.ranges.toArray(ranges);
        int type = 1;
        if (ranges.length == 1 && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1)
            type = 0;
        SheetModel2 key = this.sheet;
        SheetModel2[] sheets = {key};
        sheetContext.pasteData(sheets, ranges, content, this.getFirstRow(), this.getFirstColumn(), 2, null, false, sheetIndex);
    }

    @Override
    public void select() {
        RangeView rangeView = getRangeView();
        rangeView.activate();
    }

    /**
     * The parameter carries the indent value despite its name; CellOffsetOps applies it to every
     * range, on this sheet only.
     */
    @Override
    public void setIndent(int quotePrefix) {
        int[] sheetIndexes = {sheet.getIndex()};
        CellOffsetOps.applyIndent(sheetContext, sheetIndexes, ranges, quotePrefix);
    }

    @Override
    public void setAlignment(boolean reverse, int type, int align, double degree, double rotation, boolean custom) {
        int[] sheetIndexes = {sheet.getIndex()};
        CellFormatOps.applyAlignment(sheetContext, sheetIndexes, ranges, reverse, type, align, degree, rotation, custom);
    }

    @Override
    public void rewrapText() {
        int[] sheetIndexes = {sheet.getIndex()};
        CellTextRewrapper.rewrap(sheetContext, sheetIndexes, ranges);
    }

    /**
     * Frames the area named by expr; the selection's own ranges are used only to collect groups.
     * An unresolvable name does nothing.
     */
    @Override
    public void applyFrame(String expr, int no) {
        CellAddress address = PrintNames.parseRange(sheetContext, expr);
        if (null == address) {
            return;
        }
        // This stores into the static CellGroupOps.groups field, which is state shared by every
        // caller, and it runs before the frame is set up and drawn.
        CellGroupOps.groups = CellGroupOps.collect(sheetContext, sheetContext.getActiveSheets(), ranges, false, false);
        CellRange range = new CellRange(address.getStartRow(), address.getStartColumn(), address.getEndRow(), address.getEndColumn());
        CellFrameOps.setupFrame(sheetContext, range, no);
        CellFrameOps.drawFrame(sheetContext, range, no, true);
    }

    @Override
    public void setScale(double angle, double spacing, int staff) {
        int[] sheetIndexes = {sheet.getIndex()};
        CellScaleOps.applyScale(sheetContext, sheetIndexes, ranges, angle, spacing, staff);
    }

    /**
     * Copies or transfers the selection's bounding box to the start corner of name1; an
     * unresolvable name does nothing. Types 0 and 1 call CellPaster.paste with its flag true and
     * false, types 2 and 3 call CellClipboardOps.transfer with true and false, and any other type
     * does nothing. For a source covering rows 4..6 and columns 1..2 the calls get height 3 and
     * width 2.
     */
    @Override
    public void copyTo(String name1, int type) {
        CellAddress range = PrintNames.parseRange(sheetContext, name1);
        if (null == range) {
            return;
        }
        int row1 = getFirstRow();
        int col1 = getFirstColumn();
        int height = getLastRow() - row1 + 1;
        int width = getLastColumn() - col1 + 1;
        int row2 = range.getStartRow();
        int col2 = range.getStartColumn();
        switch (type) {
            case 0:
                CellPaster.paste(row1, col1, height, width, row2, col2, true, sheetContext, sheetContext);
                break;
            case 1:
                CellPaster.paste(row1, col1, height, width, row2, col2, false, sheetContext, sheetContext);
                break;
            case 2:
                CellClipboardOps.transfer(row1, col1, height, width, row2, col2, true, sheetContext, sheetContext);
                break;
            case 3:
                CellClipboardOps.transfer(row1, col1, height, width, row2, col2, false, sheetContext, sheetContext);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 inserts cells shifting right, 1 shifting down, 2 deletes cells shifting left, and 3
     * clears each range the view's check allows; other types only mark the sheet dirty. After an
     * insert or delete the application clipboard is cleared.
     */
    @Override
    public void editCells(int type) {
        SheetModel2[] sheets = {sheet};
        if (type == 0) {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.insertCellsRight(sheets, ranges, null);
            sheetContext.getAppContext().getClipBoard().clear(application);
        } else if (type == 1) {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.insertCellsDown(sheets, ranges, null);
            sheetContext.getAppContext().getClipBoard().clear(application);
        } else if (type == 2) {
            // When no cell in any range holds a value there is nothing to shift, so the view is
            // refreshed, the sheet marked dirty and the delete skipped.
            if (isRangeEmpty(sheets, this.ranges)) {
                RecalcController.refreshAll(this.application, this.sheetContext);
                sheet.markDirty(33554432L);
                return;
            }
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.deleteCellsLeft(sheets, ranges, true, null);
            sheetContext.getAppContext().getClipBoard().clear(application);
        } else if (type == 3) {
            int size = this.ranges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) this.ranges.get(i);
                int row1 = range.getStartRow();
                int col1 = range.getStartColumn();
                int row2 = range.getEndRow();
                int col2 = range.getEndColumn();
                // Each range is checked on its own with code 23; a non-null answer skips clearing
                // that range only, and the loop goes on with the next one.
                if (sheetContext.getCellValue(sheet, range, 23) == null) {
                    CellEditor2.clearRange(sheet, row1, col1, row2, col2, null);
                }
            }
        }
        sheet.markDirty(33554432L);
    }

    /**
     * Scans the stored cells of every sheet and range and returns false at the first non-null
     * cell. The bottom row is cut to the grid's last row and, per row, the right column to the
     * count getColumnsInRow reports for row + 1, so positions past the grid are not read.
     */
    private boolean isRangeEmpty(SheetModel2[] sheets, Vector ranges) {
        int l = sheets.length;
        while (l-- > 0) {
            CellGrid grid = sheets[l].getCellTable();
            int m = grid.getRowCount() - 1;
            int size = ranges.size() - 1;
            while (size >= 0) {
                CellRange range = (CellRange) ranges.get(size);
                int row1 = range.getStartRow();
                int col1 = range.getStartColumn();
                int row2 = range.getEndRow();
                int col2 = range.getEndColumn();
                if (m < row2) {
                    row2 = m;
                }
                for (int row = row1; row <= row2; row++) {
                    int c2 = Math.min(grid.getColumnsInRow(row + 1), col2);
                    for (int column = col1; column <= c2; column++) {
                        Object val = grid.getCell(row, column);
                        if (val != null) {
                            return false;
                        }
                    }
                }
                size--;
            }
        }
        return true;
    }

    /**
     * Collects every matching cell as its own single-cell CellSelection; no match, or a blank
     * sheet, returns null rather than an empty array.
     */
    @Override
    public MRange[] findAll(SearchOptions sb) {
        if (sheet.isBlank()) {
            return null;
        }
        SearchSettings settings = (SearchSettings) sb;
        FindReplace FR = new FindReplace(sheet.getSpreadsheetView());
        // With no start range the sheet's last row and column bound the scan, otherwise the last
        // formatted row and column.
        int m = settings.getStartRange() == null ? sheet.getLastRow() : sheet.getLastFormattedRow();
        int c = settings.getStartRange() == null ? sheet.getLastColumn() : sheet.getLastFormattedColumn();
        int who = settings.getOrientation();
        boolean teamMatch = settings.isMultiline();
        boolean gamerMatch = settings.isShrink();
        String text = settings.getSearchText();
        EditAttrs find = settings.getStartRange();
        Vector vector = new Vector();
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            // The scan end is the larger of the range's own end and that sheet bound, so each
            // range is scanned from its start corner to at least the sheet bound. For a range
            // ending at row 3 on a sheet whose bound is row 10, rows up to 10 are scanned.
            if (row2 < m) {
                row2 = m;
            }
            if (col2 < c) {
                col2 = c;
            }
            for (int row = row1; row <= row2; row++) {
                for (int col = col1; col <= col2; col++) {
                    if (FindReplace.matchCell(sheet, who, teamMatch, gamerMatch, row, col, text, find, null)) {
                        Vector system = new Vector();
                        system.add(new CellRange(row, col, row, col));
                        vector.add(new CellSelection(this.host, system));
                    }
                }
            }
            size--;
        }
        if (vector.size() == 0) {
            return null;
        } else {
            MRange[] found = new MRange[vector.size()];
            vector.toArray(found);
            return found;
        }
    }

    @Override
    public MRange find(SearchOptions sb) {
        SearchSettings settings = (SearchSettings) sb;
        int row = sheet.getActiveRow();
        int col = sheet.getActiveRow();
        boolean contain = false;
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            if (range.contains(row, col)) {
                contain = true;
                break;
            }
            size--;
        }
        if (!contain) {
            CellRange range = (CellRange) ranges.get(0);
        }
        FindReplace FR = new FindReplace(sheet.getSpreadsheetView());
        // Direction 2 searches backwards with findPrevious, any other value forwards with
        // findNext, both given this selection's ranges. No match, or a match reported at row or
        // column -1, returns null; otherwise the found cell becomes a new single-cell selection.
        if (settings.getDirection() == 2) {
            if (FR.findPrevious(sheet, settings.getValues(), settings.getSearchText(),
                    settings.getStartRange(), ranges, settings.getLookIn())) {
                int targetRow = FR.getFoundRow();
                int targetCol = FR.getFoundCol();
                if ((targetRow != -1) && (targetCol != -1)) {
                    Vector vector = new Vector();
                    vector.add(new CellRange(targetRow, targetCol, targetRow, targetCol));
                    return new CellSelection(this.host, vector);
                }
                return null;
            }
        } else {
            if (FR.findNext(sheet, settings.getValues(), settings.getSearchText(),
                    settings.getStartRange(), ranges, settings.getLookIn())) {
                int targetRow = FR.getFoundRow();
                int targetCol = FR.getFoundCol();
                if ((targetRow != -1) && (targetCol != -1)) {
                    Vector vector = new Vector();
                    vector.add(new CellRange(targetRow, targetCol, targetRow, targetCol));
                    return new CellSelection(this.host, vector);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public MRange findAcrossSheets(SearchOptions sb) {
        SearchSettings settings = (SearchSettings) sb;
        int[] searchMode = settings.getValues();
        // Slot 10 of the value array is zeroed before the book-wide search; the found position
        // becomes the returned selection through cellSelectionAt, and no match returns null.
        if (searchMode[10] != 0) {
            searchMode[10] = 0;
        }
        FindReplace FR = new FindReplace(sheetContext);
        if (FR.findInBook(searchMode, settings.getSearchText(), settings.getStartRange())) {
            return this.cellSelectionAt(FR.getFoundRow(), FR.getFoundCol());
        }
        return null;
    }

    /**
     * Inside the selection the replacement is limited to these ranges on this sheet's index;
     * otherwise it runs through executeWithListener with no range list passed.
     */
    @Override
    public void replace(SearchOptions sb) {
        SearchSettings settings = (SearchSettings) sb;

        if (settings.isInSelection()) {
            ReplaceCommand rp2 = new ReplaceCommand(sheet.getSpreadsheetView());
            rp2.replaceInRanges(settings.getValues(), settings.getSearchText(), settings.getStartRange(),
                    settings.getReplaceText(), settings.getEndRange(), null, ranges, new int[]{sheet.getIndex()}, null, null);
        } else {
            ReplaceCommand rp2 = new ReplaceCommand(sheet.getSpreadsheetView());//替换
            rp2.executeWithListener(settings.getValues(), settings.getSearchText(), settings.getStartRange(), settings.getReplaceText(), settings.getEndRange(), null, null);//执行 替换
        }
    }

    /**
     * A null entry source removes conditional formatting from each range by subtracting its area;
     * otherwise one layout is built and added as a rule for every range. Ranges are walked from
     * last to first, and the sheet is marked dirty either way.
     */
    @Override
    public void setConditionalFormat(CellEntrySource hc) {
        ConditionalFormat cfrs = (ConditionalFormat) sheet.getOperations(4);
        int r = sheet.getActiveRow(), c = sheet.getActiveColumn();
        CellAttrs cs = null;
        if (hc != null) {
            // The layout is built once, relative to the active cell, and the same object is shared
            // by the rules of all ranges.
            cs = ((EntryList) hc).buildLayout(sheet, r, c);
        }
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            if (hc == null) {
                cfrs.subtractArea(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
            } else {
                cfrs.insertRule(new RectRegion(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), cs), true);
            }
            size--;
        }
        sheet.markDirty(33554432L);
    }

    /**
     * Sides 0 to 3 map to fill codes 8, 6, 2 and 4. For the chosen code the view is first asked
     * getCellValues; a non-null answer refuses the fill and returns false. A side outside 0..3
     * does nothing and still returns true.
     */
    @Override
    public boolean fill(int side) {
        SheetModel2[] sheets = {sheet};
        CellRange[] ranges = new CellRange[this.ranges.size()];
        this.ranges.toArray(ranges);
        if (side == 0) {
            if (sheetContext.getCellValues(sheets, ranges, 8) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 8, false, null);
        }
        else if (side == 1) {
            if (sheetContext.getCellValues(sheets, ranges, 6) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 6, false, null);
        }
        else if (side == 2) {
            if (sheetContext.getCellValues(sheets, ranges, 2) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 2, false, null);
        }
        else if (side == 3) {
            if (sheetContext.getCellValues(sheets, ranges, 4) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 4, false, null);
        }
        return true;
    }

    /**
     * Visits every cell of every range and returns true at the first non-null cell object; the
     * cost grows with the cell count, so a whole-column range can read over a million cells before
     * answering false.
     */
    @Override
    public boolean containsObjects() {
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            for (int row = row1; row <= row2; row++) {
                for (int col = col1; col <= col2; col++) {
                    Object cv = sheet.getCellObject(row, col);
                    if (cv != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hands all ranges to the view in one call, with insertone passed through unchanged.
     */
    @Override
    public void merge(boolean insertone) {
        CellRange[] range = new CellRange[this.ranges.size()];
        this.ranges.toArray(range);
        sheetContext.mergeCellRanges(new SheetModel2[]{sheet}, range, insertone, null);
    }

    /**
     * Each range is rebuilt from its start corner and its row and column counts, then checked with
     * getValuesWithData code 41. A non-null answer stops the whole loop, leaving ranges already
     * processed unmerged and later ones untouched.
     */
    @Override
    public void unmerge() {
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getRowCount();
            int col2 = range.getColumnCount();
            SheetModel2[] sheets = {sheet};
            CellRange[] range2 = {new CellRange(row1, col1, row1 + row2 - 1, col1 + col2 - 1)};
            if (sheetContext.getValuesWithData(sheets, range2, true, 41) != null) {
                return;
            }
            // The merge manager registered on the sheet is reused; when none is registered a new
            // one is built for this range.
            MergeRegionManager manager = (MergeRegionManager) sheet.getOperations(2);
            if (manager == null) {
                manager = new MergeRegionManager(sheet);
            }
            manager.tryRemoveMerges(range2, false, null);
        }
    }

  @Override
  public void handleInput(final String prefix, final String value) {
    new CellInputHandler(application).process(prefix, value);
  }

  @Override
  public void applyStyle(final FormatStyle subset) {
    new FormatRegistry(sheetContext, ranges).setStyle(subset);
  }

  /**
   * Applies a CellStyle2 to each range and refits its rows; a null style does nothing.
   */
  @Override
  public void setCellStyle(final StyleAttribute styleButton) {
    CellStyle2 style = (CellStyle2) styleButton;
    if (style == null) {
      return;
    }
    // A number type set without a pattern gets the default pattern of that type.
    if (style.numberFormatSet) {
      if (style.getPattern() == null || style.getPattern().equals("")) {
        // Type codes 0 to 10 each select a fixed built-in pattern and any other type falls back to
        // General; the pattern is written into the caller's style object, so the caller sees it
        // afterwards.
        switch (style.getType()) {
          case 0:
            style.setPattern("General");
            break;
          case 1:
            style.setPattern("0.00_ ");
            break;
          case 2:
            style.setPattern("\uffe5#,##0.00;\uffe5-#,##0.00");
            break;
          case 3:
            style.setPattern("_ \uffe5* #,##0.00_ ;_ \uffe5* -#,##0.00_ ;_ \uffe5* \"-\"??_ ;_ @_ ");
            break;
          case 4:
            style.setPattern("yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"");
            break;
          case 5:
            style.setPattern("h:mm");
            break;
          case 6:
            style.setPattern("0.00%");
            break;
          case 7:
            style.setPattern("# ?/?");
            break;
          case 8:
            style.setPattern("0.00E+00");
            break;
          case 9:
            style.setPattern("@");
            break;
          case 10:
            style.setPattern("000000");
            break;
          default:
            style.setPattern("General");
            break;
        }
      }
    }
    int rangeCount = ranges.size();
    for (int idx = 0; idx < rangeCount; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row1 = range.getStartRow();
      int col1 = range.getStartColumn();
      int row2 = range.getEndRow();
      int col2 = range.getEndColumn();
      // A merge request on a single-cell range clears mergeSet and mergeCells on the shared style
      // object, so every later range in the loop is applied without merging too. On a larger range
      // with mergeCells set, setMergeMode(false) runs before the style is applied.
      if (style.mergeSet) {
        if ((range.getRowCount() == 1) && (range.getColumnCount() == 1)) {
          style.mergeCells = false;
          style.mergeSet = false;
        } else if (style.mergeCells) {
          setMergeMode(false);
        }
      }
      // Row heights are refit per range, each time with a fresh CompoundEdit.
      sheet.applyStyle(row1, col1, row2, col2, style, null);
      RowAutoFit.fitRowsForDoors(sheet, new CellRange[]{range}, style, new CompoundEdit());
    }
  }

  /**
   * Works on the top-left cell of the first range. A plain String is wrapped into a one-leaf
   * element so the formatter has a text structure to address by start and length; any other
   * content that is not a RowSpanElement gives null.
   */
  @Override
  public CellAccess getCharacters(final int start, final int length) {
    int row = ((CellRange) ranges.get(0)).getStartRow();
    int col = ((CellRange) ranges.get(0)).getStartColumn();
    Object cell = sheet.getCellValue(row, col);
    if (cell instanceof String) {
      TextLeaf textLeaf = CellTextBuilder.createLeaf(sheet.getDoorData().getBinder(), sheet, (String) cell);
      cell = CellTextBuilder.createElement(sheet, new TextLeaf[]{textLeaf});
    }
    if (cell instanceof RowSpanElement) {
      return new CellFormatter(sheet, row, col, (RowSpanElement) cell, start, length);
    }
    return null;
  }

  @Override
  public StyleAttribute createCellStyle() {
    return new CellStyle2(application);
  }

  /**
   * Returns the sheet area found at the bounding box's top-left cell as a new one-range selection,
   * or null when the sheet reports none there.
   */
  public MRange firstCellRange() {
    CellRange firstCellRange = sheet.getAreaAt(getFirstRow(), getFirstColumn());
    Vector ranges = new Vector();
    if (firstCellRange == null) {
      return null;
    }
    ranges.add(firstCellRange);
    return new CellSelection(host, ranges);
  }

  /**
   * Returns 1 when a sheet area fully contains a selected range, -1 when one only intersects it,
   * and 0 when none touch. Selected ranges are checked in order and areas from last to first; the
   * first area that contains or intersects decides, so a partly overlapping area met before a
   * containing one yields -1.
   */
  public int countOverlaps() {
    Vector ranges = sheet.getAreas();
    if (ranges == null) {
      return 0;
    }
    int count = this.ranges.size();
    for (int idx = 0; idx < count; idx++) {
      CellRange range = (CellRange) this.ranges.get(idx);
      for (int idy = ranges.size() - 1; idy >= 0; idy--) {
        CellRange other = (CellRange) ranges.get(idy);
        if (other.contains(range)) {
          return 1;
        } else if (other.intersects(range)) {
          return -1;
        }
      }
    }
    return 0;
  }

  /**
   * Merges each range separately. A protection block on any range stops the loop, leaving earlier
   * ranges merged and later ones untouched.
   */
  @Override
  public void merge() {
    int count = ranges.size();
    ProtectionHandler protection = (ProtectionHandler) sheet.getOperations(0);
    for (int idx = 0; idx < count; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row = range.getStartRow();
      int col = range.getStartColumn();
      int bottomRow = range.getEndRow();
      int rightCol = range.getEndColumn();
      // The top-left value is read before the edit check and written back to the same cell just
      // before merging.
      Object cell = sheet.getCellValue(row, col);
      if (protection != null) {
        if (protection.isBlocked(row, col, bottomRow, rightCol, 0, true, false)) {
          return;
        }
      }
      sheetContext.canEditCellChecked(sheet, row, col, bottomRow, rightCol, true, null);
      sheet.setCellValue(row, col, cell);
      sheet.mergeRange(row, col, bottomRow, rightCol, false, null);
    }
  }

  /**
   * Each range is widened to columns 0 through 16383 while keeping its rows, so rows 2..4 in
   * columns 3..5 become rows 2..4 across every column.
   */
  @Override
  public CellSelection getEntireRow() {
    Vector newRanges = new Vector();
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row1 = range.getStartRow();
      int row2 = range.getEndRow();
      CellRange newRange = new CellRange(row1, 0, row2, 0 + 16383);
      newRanges.add(newRange);
    }
    if (newRanges == null) {
      return null;
    }
    CellSelection cr = new CellSelection(host, newRanges);
    return cr;
  }

  /**
   * Each range keeps its columns and is stretched over rows 0 through 1048575.
   */
  @Override
  public CellSelection getEntireColumn() {
    Vector newRanges = new Vector();
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int col1 = range.getStartColumn();
      int col2 = range.getEndColumn();
      CellRange newRange = new CellRange(0, col1, 0 + 1048575, col2);
      newRanges.add(newRange);
    }
    if (newRanges == null) {
      return null;
    }
    CellSelection cr = new CellSelection(host, newRanges);
    return cr;
  }

  /**
   * Works only with a single range; with two or more ranges it returns without change.
   * BorderAction receives the flags in the order style, insideH, top, left, insideV, bottom,
   * right.
   */
  @Override
  public void setBorders(final int style, final boolean insideH, final boolean insideV, final boolean top, final boolean left, final boolean bottom, final boolean right) {
    if (ranges.size() > 1) {
      return;
    }
    CellRange range = (CellRange) ranges.get(0);
    new BorderAction().applyBorder(new SheetModel2[]{sheet}, style, insideH, top, left, insideV, bottom, right, range, sheetContext);
  }

  /**
   * Only a single selected range can be used; the target's start row, row count, start column and
   * column count are overwritten from it.
   */
  @Override
  public void fillTo(final RangeTarget to) {
    if (ranges.size() != 1) {
      return;
    }
    CellRange srcRange = (CellRange) ranges.get(0);
    FillRange targetRange = (FillRange) to;
    boolean explicit = targetRange.isExplicit();
    // When the target is not explicit and has a header, the first row is treated as the header: a
    // source starting at row 2 with 9 rows gives a target starting at row 3 with 8 rows.
    if ((!explicit) && targetRange.hasHeader()) {
      int contentStart = srcRange.getStartRow() + 1;
      int contentCount = srcRange.getRowCount() - 1;
      targetRange.startRow = contentStart;
      targetRange.rowCount = contentCount;
    } else {
      targetRange.startRow = srcRange.getStartRow();
      targetRange.rowCount = srcRange.getRowCount();
    }
    targetRange.startColumn = srcRange.getStartColumn();
    targetRange.columnCount = srcRange.getColumnCount();
    // formatHelper exists only after buildFormatArgs has run, so the source plan is set only in
    // that case.
    if (formatHelper != null) {
      formatHelper.setSourcePlan(targetRange);
    }
    FillHandler.fillPlan(sheet, targetRange);
  }

  /**
   * Replaces formatHelper with a new FillHandler on every call, points it at the first range,
   * reads header names for the bounding columns in the first row and returns them; fillTo later
   * uses this helper.
   */
  public String[] buildFormatArgs() {
    formatHelper = new FillHandler();
    Vector ranges = this.getRanges();
    if (ranges != null && ranges.size() > 0) {
      formatHelper.setCurrentRange((CellRange) this.getRanges().get(0));
    }
    formatHelper.refreshHeaders(this.sheet, this.getFirstRow(), this.getFirstColumn(), this.getLastColumn());
    return formatHelper.getNames();
  }

  /**
   * A non-null setting becomes one rule, built with the sheet's max row and column, and added to
   * every range; a null setting removes rules from each range when the sheet already has an editor
   * registered.
   */
  @Override
  public void setValidation(final ValidationSettings style) {
    int maxRows = sheet.getMaxRow();
    int maxCols = sheet.getMaxColumn();
    ValidationRule rule = null;
    if (style != null) {
      rule = ((CellStyleAdapter) style).applyTo(sheet, maxRows, maxCols);
    }
    RangeEditor listener = (RangeEditor) sheet.getOperations(6);
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      if (rule != null) {
        // When the sheet has no editor registered, a new RangeEditor is created here for the
        // sheet.
        if (listener == null) {
          listener = new RangeEditor(sheet);
        }
        listener.addCellRange(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), rule, null);
      } else if (listener != null) {
        listener.removeRule(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), null);
      }
    }
  }

  @Override
  public void consolidate(String[] strs, int type, boolean canBigtoSmall, boolean canSmalltoBig, boolean noPassName) {
    IxvaTorUtil.consolidate(sheetContext, strs, type, canBigtoSmall, canSmalltoBig, noPassName);
  }

  /**
   * Inserts a SUM function through the application's function handler; the selected ranges are not
   * passed to it.
   */
  @Override
  public void autoSum() {
    application.functionHandler.insertFunction("SUM", false);
  }

  /**
   * Builds the settings, then prepares and applies subtotals on the first range only.
   */
  @Override
  public void subtotal(final int groupBy, final int function, final int[] columns, final boolean replaceData, final boolean pageBreak,
          final boolean summariesBelow, final String customNames) {
    SubtotalSettings settings = new SubtotalSettings();
    settings.setGroupBy(groupBy);
    settings.setFunction(function);
    settings.setColumns(columns);
    settings.setReplace(replaceData);
    settings.setPageBreaks(pageBreak);
    settings.setSummaryBelow(summariesBelow);
    // A single custom name becomes a one-element names array and switches custom names on.
    if (customNames != null) {
      settings.setUseCustomNames(true);
      settings.setCustomNames(new String[]{customNames});
    }
    SubtotalController controller = new SubtotalController();
    CellRange range = (CellRange) ranges.get(0);
    controller.prepare(sheet, range);
    controller.applySubtotal(settings, sheetContext, sheet, range);
    sheet.markDirty(0x2000000L);
  }

  @Override
  public void removeSubtotal() {
    new SubtotalController().remove(sheetContext, sheet, (CellRange) ranges.get(0));
    sheet.markDirty(0x2000000L);
  }

  /**
   * Two selections are equal when they use the same sheet object and hold the same number of
   * ranges with identical corners in the same order, so the same rectangles listed in a different
   * order compare unequal.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof CellSelection)) {
      return false;
    }
    CellSelection ra = (CellSelection) obj;
    if (ra.sheet != sheet) {
      return false;
    }
    int size = ranges.size();
    if (size != ra.ranges.size()) {
      return false;
    }
    for (int idx = 0; idx < size; idx++) {
      CellRange myRange = (CellRange) ranges.get(idx);
      CellRange otherRange = (CellRange) ra.ranges.get(idx);
      if (myRange.getStartRow() != otherRange.getStartRow() || myRange.getEndRow() != otherRange.getEndRow() ||
              myRange.getStartColumn() != otherRange.getStartColumn() || myRange.getEndColumn() != otherRange.getEndColumn() ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Needs exactly one range and a view. The picture is placed at the range's top-left cell;
   * particalMethod 2 leaves the cell's floating setting alone, 1 makes it floating and any other
   * value makes it non-floating, when the cell data supports attributes.
   */
  @Override
  public void insertPicture(final String path, final int particalMethod) {
    if (ranges.size() != 1) {
      return;
    }
    CellRange targetRange = (CellRange) ranges.get(0);
    SheetView view = (SheetView) application.getView();
    if (view == null) {
      return;
    }
    PictureInserter.placePicture(view, path, sheet, targetRange.getStartRow(), targetRange.getStartColumn(),
            true, false, null);
    if (particalMethod != 2) {
      CellData cellData = sheet.getCellData(targetRange.getStartRow(), targetRange.getStartColumn());
      if (cellData instanceof CellAttributes) {
        ((CellAttributes) cellData).setFloating(particalMethod == 1);
      }
    }
  }

  @Override
  public void insertMedia(final String path) {
    if (ranges.size() != 1) {
      return;
    }
    CellRange targetRange = (CellRange) ranges.get(0);
    MediaInserter.insertFileAt(path, sheet, targetRange.getStartRow(), targetRange.getStartColumn(), null);
  }

  @Override
  public void setNote(final int type, final String value) {
    sheet.markDirty(0x2000000L);
  }

  @Override
  public boolean matches(final String prefix) {
    return false;
  }

  /**
   * Smallest start row over all ranges; an empty range list gives 0.
   */
  @Override
  public int getFirstRow() {
    int min = 0;
    int size = ranges.size();
    for (int idx = 0; idx < size; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int curRow = range.getStartRow();
      if (idx == 0) {
        min = curRow;
      } else {
        if (min > curRow) {
          min = curRow;
        }
      }
    }
    return min;
  }

  /**
   * Largest end row over all ranges, starting from 0, so an empty list also gives 0.
   */
  @Override
  public int getLastRow() {
    int max = 0;
    int size = ranges.size();
    for (int idx = 0; idx < size; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int curRow = range.getEndRow();
      if (max < curRow) {
        max = curRow;
      }
    }
    return max;
  }

  /**
   * Same minimum rule as getFirstRow, over start columns.
   */
  @Override
  public int getFirstColumn() {
    int min = 0;
    int size = ranges.size();
    for (int idx = 0; idx < size; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int curCol = range.getStartColumn();
      if (idx == 0) {
        min = curCol;
      } else {
        if (min > curCol) {
          min = curCol;
        }
      }
    }
    return min;
  }

  @Override
  public int getLastColumn() {
    int max = 0;
    int size = ranges.size();
    for (int idx = 0; idx < size; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int curCol = range.getEndColumn();
      if (max < curCol) {
        max = curCol;
      }
    }
    return max;
  }

  /**
   * Height of the bounding box, gaps included: ranges over rows 0..1 and 4..5 give 6, while
   * countRows gives 4 for the same selection.
   */
  public int getRowCount() {
    return getLastRow() - getFirstRow() + 1;
  }

  /**
   * Width of the bounding box, gaps between ranges included.
   */
  public int getColumnCount() {
    return getLastColumn() - getFirstColumn() + 1;
  }

  /**
   * Type of the cell's display format, or 0 when the sheet reports no format for the cell.
   */
  @Override
  public int getFormatType(final int row, final int col) {
    CellStyle2 format = sheet.getDisplayFormat(row, col);
    if (format != null) {
      return format.getType();
    }
    return 0;
  }

  @Override
  public String getFormatPattern(final int row, final int col) {
    CellStyle2 format = sheet.getDisplayFormat(row, col);
    if (format != null) {
      return format.getPattern();
    }
    return null;
  }

  /**
   * Converts stored content to a script-level value: formula storage gives its payload, rich text
   * its display text or trimmed text depending on the useDisplayText option, media and pictures
   * their file paths, controls their component; other content is returned as stored.
   */
  @Override
  public Object getCellValue(final int row, final int col) {
    Object content = sheet.getCellValue(row, col);
    if (content instanceof SheetStorage) {
      content = ((SheetStorage) content).getPayload();
    } else if (content instanceof RowSpanElement) {
      AppContext2 app = application;
      if (app.getOptions().useDisplayText()) {
        content = SheetUtils.toDisplayText((RowSpanElement) content);
      } else {
        content = SheetUtils.getTrimmedText((RowSpanElement) content);
      }
    } else if (content instanceof MediaObject) {
      content = ((MediaObject) content).getFilePath();
    } else if (content instanceof PictureObject) {
      content = ((PictureObject) content).resolveImagePath();
    } else if (content instanceof ControlEditor) {
      content = ((ControlEditor) content).getComponent2();
    }
    return content;
  }

  /**
   * Returns the values of the first range, cut to the used range, as a flat row-major Vector that
   * includes nulls for empty cells; an empty selection gives null.
   */
  @Override
  public Vector getValues() {
    Vector data = new Vector();
    Range cr = host.getUsedRange();
    if (!ranges.isEmpty()) {
      CellRange range = (CellRange) ranges.get(0);
      // subtractArea on the used-range selection intersects it with the first range and returns
      // that object's accumulated list; its first entry is taken as the area to read.
      Vector resut = ((CellSelection) cr).subtractArea(range);
      if (resut != null) {
        range = (CellRange) resut.get(0);
      } else {
        return null;
      }
      if (range == null) {
        return null;
      }
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartColumn();
      int endCol = range.getEndColumn();
      for (int row = startRow; row <= endRow; row++) {
        for (int col = startCol; col <= endCol; col++) {
          if (sheet != null) {
            Object originValue = sheet.getCellValue(row, col);
            if (originValue instanceof SheetStorage) {
              originValue = ((SheetStorage) originValue).getPayload();
            } else if (originValue instanceof RowSpanElement) {
              AppContext2 app = application;
              if (app.getOptions().useDisplayText()) {
                originValue = SheetUtils.toDisplayText((RowSpanElement) originValue);
              } else {
                originValue = SheetUtils.getTrimmedText((RowSpanElement) originValue);
              }
            } else if (originValue instanceof MediaObject) {
              originValue = ((MediaObject) originValue).getFilePath();
            } else if (originValue instanceof PictureObject) {
              originValue = ((PictureObject) originValue).resolveImagePath();
            } else if (originValue instanceof ControlEditor) {
              originValue = ((ControlEditor) originValue).getComponent2();
            }
            if (originValue != null) {
              CellStyle2 format = sheet.getDisplayFormat(row, col);
              Date newDate = new Date();
              if (format != null) {
                format.getType();
                String pattern = format.getPattern();
                // Date-formatted serial numbers become Date objects.
                if (pattern != null && CellTextUtil.getFormatType(pattern) == 4 && !pattern.endsWith("aaa;@")) {
                  // getTimezoneOffset is in minutes and is negative east of UTC, so UTC+8 gives
                  // -480, i.e. -28,800,000 ms; adding it makes the resulting Date fall on local
                  // midnight of the serial's day.
                  long timezoneOffset = newDate.getTimezoneOffset() * 60 * 1000;
                  if (originValue instanceof Long) {
                    long longValue = (Long) originValue;
                    // Each serial unit is one day: 25569 maps to the epoch instant plus the offset
                    // and 25570 to 86,400,000 ms later. Patterns ending with "aaa;@" are skipped
                    // by the check above and their values stay numbers.
                    newDate.setTime((longValue - 25569) * 24 * 3600 * 1000 + timezoneOffset);
                    originValue = newDate;
                  } else if (originValue instanceof Double) {
                    double doubleValue = (Double) originValue;
                    newDate.setTime((long) ((doubleValue - 25569) * 24 * 3600 * 1000 + timezoneOffset));
                    originValue = newDate;
                  }
                }
              }
            }
            data.add(originValue);
          }
        }
      }
      return data;
    }
    return null;
  }

  /**
   * Returns the converted value of the first range's top-left cell only, since the loop returns
   * during its first pass; an empty selection gives null.
   */
  @Override
  public Object getValue() {
    int size = ranges.size();
    for (int idx = 0; idx < size; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row = range.getStartRow();
      int col = range.getStartColumn();
      Object val = sheet.getCellValue(row, col);
      if (val instanceof SheetStorage) {
        val = ((SheetStorage) val).getPayload();
      } else if (val instanceof RowSpanElement) {
        AppContext2 app = application;
        if (app.getOptions().useDisplayText()) {
          val = SheetUtils.toDisplayText((RowSpanElement) val);
        } else {
          val = SheetUtils.getTrimmedText((RowSpanElement) val);
        }
      } else if (val instanceof MediaObject) {
        val = ((MediaObject) val).getFilePath();
      } else if (val instanceof PictureObject) {
        val = ((PictureObject) val).resolveImagePath();
      } else if (val instanceof ControlEditor) {
        val = ((ControlEditor) val).getComponent2();
      }
      return val;
    }
    return null;
  }

    /**
     * Summarises the cell attributes shared by the whole selection. The first range's top-left
     * style is the baseline, each distinct style met in the scan is compared with it, and any
     * property that differs is reported as -1 (100 for the align code, empty text for the label).
     * An empty selection gives a blank style with an empty label.
     */
    @Override
    public CellAttributes buildAttributes() {
        if (ranges.size() < 1) {
            CellStyle2 cellStyle = new CellStyle2(application);
            cellStyle.setLabel("");
            return cellStyle;
        }
        int maxRow = sheet.getMaxRow();
        int maxColumn = sheet.getMaxColumn();
        boolean emptySheet = false;
        // A sheet with no used cells reports 0 for both bounds; they are treated as 1 for the
        // clamping below and set back to 0 afterwards.
        if (maxRow == 0 && maxColumn == 0) {
            maxRow = 1;
            maxColumn = 1;
            emptySheet = true;
        }
        CellRange firstRange = (CellRange) ranges.get(0);
        CellStyle2 cellFormat = sheet.getCellStyle(firstRange.getStartRow(), firstRange.getStartColumn());
        if (cellFormat != null) {
            cellFormat = (CellStyle2) cellFormat.clone();
        }
        // Resets every uniformity flag and seeds the compared values from the baseline clone;
        // because it is a clone, setting allCells on it below does not touch the sheet's style.
        this.resetFrom(cellFormat);
        SheetFlags styleTable = sheetContext.getSheetFlags();
        int lastStyleIndex = -1;
        boolean styleSeen = false;
        boolean allCellsDone = false;
        Vector mergedRanges = sheet.getMergedRanges();
        int mergedCount = 0;
        if (mergedRanges != null) {
            mergedCount = mergedRanges.size();
        }
        int containedCount = 0;
        int rangeCount = ranges.size();
        // Computed once for the whole selection; when it is 2 the loop compares only the baseline
        // itself, once, with allCells set.
        int containment = this.classifyContainment(sheet);
        for (int rangeIndex = 0; rangeIndex < rangeCount; rangeIndex++) {
            CellRange cellRange = (CellRange) ranges.get(rangeIndex);
            int startRow = cellRange.getStartRow();
            int endRow = cellRange.getEndRow();
            int startColumn = cellRange.getStartColumn();
            int endColumn = cellRange.getEndColumn();
            // Once two merged areas have been found lying wholly inside selected ranges, counting
            // across all ranges, active is cleared and the spanned value is reported as -1.
            if (this.active) {
                for (int mergedIndex = 0; mergedIndex < mergedCount; mergedIndex++) {
                    CellRange mergedRange = (CellRange) mergedRanges.get(mergedIndex);
                    int mergedStartRow = mergedRange.getStartRow();
                    int mergedStartColumn = mergedRange.getStartColumn();
                    int mergedEndRow = mergedRange.getEndRow();
                    int mergedEndColumn = mergedRange.getEndColumn();
                    if (mergedStartRow >= startRow && mergedEndRow <= endRow && mergedStartColumn >= startColumn
                            && mergedEndColumn <= endColumn && ++containedCount >= 2) {
                        this.active = false;
                    }
                }
            }
            // A range that starts inside the used area and runs past it is cut to one past the
            // last used row or column, so a whole-column selection is not scanned to the sheet's
            // end.
            if (startRow < maxRow && endRow > maxRow) {
                endRow = maxRow + 1;
            }
            if (startColumn < maxColumn && endColumn > maxColumn) {
                endColumn = maxColumn + 1;
            }
            if (emptySheet) {
                maxRow = 0;
                maxColumn = 0;
            }
            for (int row = startRow; row <= endRow; row++) {
                // Positions at or beyond maxRow yield 0 here without asking the model; a negative
                // answer from the model skips the row.
                int rowValue = this.rowValueOrZero(row, maxRow, sheet);
                int columnValue = this.colValueOrZero(row, maxRow, sheet);
                if (rowValue >= 0 && columnValue >= 0) {
                    int lastColumn = columnValue - 1;
                    // When the row's stored extent ends before the range's end column, the style
                    // at (row, endColumn) is also compared with the baseline.
                    if (lastColumn < startColumn || lastColumn < endColumn) {
                        this.compareAndClear(cellFormat, sheet.getCellStyle(row, endColumn));
                    }
                    if (lastColumn > endColumn) {
                        lastColumn = endColumn;
                    }
                    for (int column = startColumn; column <= lastColumn; column++) {
                        CellStyle2 cellStyle;
                        if (containment == 2) {
                            if (allCellsDone) {
                                continue;
                            }
                            cellStyle = cellFormat;
                            cellStyle.allCells = true;
                            allCellsDone = true;
                        } else {
                            // Runs of cells sharing one style index are compared only once: a cell
                            // whose index equals the previously compared index is skipped.
                            int styleIndex = sheet.resolveIndex(row, column);
                            if (styleSeen && styleIndex == lastStyleIndex) {
                                continue;
                            }
                            styleSeen = true;
                            lastStyleIndex = styleIndex;
                            cellStyle = styleTable.getStyle(styleIndex);
                        }
                        this.compareAndClear(cellFormat, cellStyle);
                    }
                }
            }
        }
        // Each property is reported with its baseline value when its flag survived the scan,
        // otherwise with the mixed marker.
        CellAttributes attributes = new CellStyle2(application);
        attributes.setLevel(this.hasLevel ? this.firstLevel : -1);
        attributes.setFirstRow(this.hasIndent ? this.firstRow : -1);
        attributes.setColorIndex(this.hasStyleIndex ? this.colorIndex : -1);
        attributes.setBottomBorder(this.bottomBorderFlag ? (this.bottomBorder ? 1 : 0) : -1);
        attributes.setChanged(this.hasChanged ? (this.changed ? 1 : 0) : -1);
        attributes.setMarked(this.hasMarked ? (this.marked ? 1 : 0) : -1);
        attributes.setSpanned(this.active ? (this.spanned ? 1 : 0) : -1);
        attributes.setAlignCode(this.diagonalFlag ? this.alignCode : 100);
        attributes.setExtra(this.hasExtra ? this.extra : -1);
        attributes.setLabel(this.hasText ? (this.label == null ? "" : this.label) : "");
        // The wrap state is set only when level is 7, firstRow is 0 and the bottom-border flag is
        // uniformly off; in other cases setWrapped is not called.
        if (this.hasLevel && this.firstLevel == 7 && this.hasIndent && this.firstRow == 0 && this.bottomBorderFlag && !this.bottomBorder) {
            attributes.setWrapped(this.hasWrapFlag ? (this.wrapped ? 1 : 0) : -1);
        }
        attributes.setSelectedIndex(this.hasSelectedIndex ? this.anchorCol : -1);
        attributes.setReversed(this.hasReversed ? (this.reversed ? 1 : 0) : -1);
        attributes.setVertical(this.hasVertical ? (this.vertical ? 1 : 0) : -1);
        this.allOpsEnabled = this.hasLevel && this.hasIndent && this.hasStyleIndex && this.bottomBorderFlag && this.hasChanged && this.hasMarked && this.active && this.diagonalFlag && this.hasWrapFlag;
        return attributes;
    }

    /**
     * Applies the supplied font attributes to this cell range.
     */
    @Override
    public void applyFontAttributes(FontAttributes fontAttributes) {
        // The character style is converted once into a CellStyle2, and that same object is applied
        // to every range.
        CellStyle2 cellStyle = buildCellFormat((CharacterStyle) fontAttributes);
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            int width = SheetUtil.getColumnsWidth(sheet, startColumn, endColumn);
            int height = SheetUtil.getRowsHeight(sheet, startRow, endRow);
            sheet.setRangeStyle(startRow, startColumn, endRow, endColumn, cellStyle, null);
            // The size checks run only when getSourceFilePath finds a media object, a picture or a
            // constant value in some range. The font size is then compared with the range's summed
            // row height, calling trimBottom when larger, otherwise with its summed column width,
            // calling trimTop when larger.
            if (this.getSourceFilePath() == null) continue;
            if (fontAttributes.getSize() > height) {
                this.trimBottom();
                continue;
            }
            if (fontAttributes.getSize() <= width) continue;
            this.trimTop();
        }
    }

    /**
     * Returns the font attributes currently in effect for this selection.
     */
    @Override
    public FontAttributes getFontAttributes() {
        // Starts from the default character style and fills it from a scan of the selection; an
        // empty selection returns the defaults unchanged.
        CharacterStyle characterStyle = CharacterStyle.createDefault();
        if (this.ranges != null && this.ranges.size() > 0) {
            this.applyToWriter(characterStyle);
        }
        return characterStyle;
    }

    /**
     * Applies the supplied border attributes to this cell range.
     */
    @Override
    public void applyBorderAttributes(BorderStyleModel borderAttributes) {
        // The cellFlags array goes along with this sheet and the live range list.
        new PivotStyleBuilder(application).apply(sheetContext, new SheetModel2[]{sheet}, (ChartStyle) borderAttributes, ranges, cellFlags);
    }

    /**
     * Returns the border attributes of this selection.
     */
    @Override
    public BorderStyleModel getBorderAttributes() {
        // Starts from an empty ChartStyle filled by applyBorders; an empty selection returns it
        // unfilled.
        ChartStyle chartStyle = new ChartStyle();
        if (ranges != null && ranges.size() > 0) {
            this.applyBorders(chartStyle);
        }
        return chartStyle;
    }

    /**
     * 将属性应用到选中区域，仅当所有区域都不为空且类型不小于2时才应用
     */
    @Override
    public void applyAttributes(AttributeSink attributes) {
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        int size = ranges.size();
        while (--size >= 0) {
            CellRange r = (CellRange) ranges.elementAt(size);
            // Ranges are checked from last to first, and one null range or one whose kind is below
            // 2 aborts the whole call before any style is built.
            if (r == null || r.getKind() < 2) {
                return;
            }
        }
        // 应用文本属性
        CellStyle2 formatAttribute = new CellStyle2(application);
        formatAttribute.useMask = true;
        int k = 268435479;

        // The attributes become a property mask computed by StyleUtils.applyStyleFlags against the
        // view's style context with mask 268435479; that mask goes on the masked style, and a
        // second style with mask -2 goes with it to the formatter.
        int props = StyleUtils.applyStyleFlags((FormatAttributes)attributes, sheetContext.getStyleContext(),k);
        formatAttribute.mask = props;
        CellStyle2 container = new CellStyle2(application);
        container.useMask = true;
        container.mask = -2;
        SheetFormatAction act = getFormatter();
        act.applyFormat(null, sheetContext, sheet, formatAttribute, container);
        return;
    }

    /**
     * Reports the number-format attributes shared by the selection. Every cell's stored number
     * format, or -1 when it has none, must equal that of the first range's anchor cell; the first
     * mismatch returns attributes marked mixed.
     */
    @Override
    public AttributeSink getAttributes() {
        if (ranges.size() == 0) {
            FormatAttributes formatAttributes = new FormatAttributes();
            return formatAttributes;
        }
        CellRange cellRange = (CellRange) ranges.elementAt(0);
        CellStyle2 cellFormat = sheet.getStoredStyle(cellRange.getAnchorRow(), cellRange.getAnchorColumn());
        int firstFormat = cellFormat != null && cellFormat.hasNumberFormat() ? cellFormat.numberFormat : -1;
        int rangeIndex = ranges.size();
        while (--rangeIndex >= 0) {
            cellRange = (CellRange) ranges.elementAt(rangeIndex);
            if (cellRange == null) continue;
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endColumn = cellRange.getEndColumn();
            for (int row = cellRange.getEndRow(); row >= startRow; --row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    cellFormat = sheet.getStoredStyle(row, column);
                    int format = cellFormat != null && cellFormat.hasNumberFormat() ? cellFormat.numberFormat : -1;
                    if (format == firstFormat) continue;
                    FormatAttributes formatAttributes = new FormatAttributes();
                    formatAttributes.setMixed(true);
                    return formatAttributes;
                }
            }
        }
        // StyleUtils.readStyle builds the attributes for the shared format; a null result falls
        // back to empty attributes.
        FormatAttributes formatAttributes = StyleUtils.readStyle(sheetContext.getDocument(), 268435479, firstFormat);
        if (formatAttributes == null) {
            formatAttributes = new FormatAttributes();
        }
        return formatAttributes;
    }

    /**
     * Both absolute-reference flags come from the same SheetFormulaUtil option, and no view or
     * sheet is passed.
     */
    @Override
    public String getRangeText() {
        return RangeHelper.formatRanges(null, null, ranges, 0, 0, SheetFormulaUtil.useAbsoluteReference(), SheetFormulaUtil.useAbsoluteReference());
    }

    /**
     * Arguments that are not Boolean keep the defaults: first and second true, third false. With
     * style -4150 and either option true, the text uses both flags true from origin 0,0; with both
     * false the origin is relativeTo's start cell when it is an MRange. Any other style goes to
     * formatRangesFull from origin 0,0 with its last flag false. third true passes the view and
     * sheet along, false passes nulls.
     */
    @Override
    public String formatRangeWith(Object first, Object second, int style, Object third, Object relativeTo) {
        boolean firstOption = true;
        boolean secondOption = true;
        boolean withSheet = false;
        int startRow = 0;
        int startColumn = 0;
        if (first instanceof Boolean) {
            firstOption = (Boolean) first;
        }
        if (second instanceof Boolean) {
            secondOption = (Boolean) second;
        }
        if (third instanceof Boolean) {
            withSheet = (Boolean) third;
        }
        if (style == -4150) {
            if (firstOption || secondOption) {
                return RangeHelper.formatRanges(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, startRow, startColumn, true, true);
            }
            if (relativeTo instanceof MRange) {
                startRow = ((MRange) relativeTo).getStartRow();
                startColumn = ((MRange) relativeTo).getStartColumn();
            }
            return RangeHelper.formatRangesFull(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, startRow, startColumn, firstOption, secondOption, true);
        }
        return RangeHelper.formatRangesFull(withSheet ? sheetContext : null, withSheet ? sheet : null, ranges, 0, 0, firstOption, secondOption, false);
    }

    /**
     * Shifts the indent of every selected cell by the given offset.
     *
     * <p>Each cell's current value comes from its own style when that style
     * sets one, otherwise from the default style. Nothing is changed unless
     * every shifted value lies within [0, 250].</p>
     *
     * @return true if the offset was applied; false if any resulting value
     *         falls outside the allowed range.
     */
    public boolean applyOffset(int offset) {
        // Style used when a cell has no indent of its own.
        CellStyle2 defaultStyle = sheetContext.getDefaultStyle();
        // Both passes walk cells bottom-up and right to left; each cell is handled on its own, so
        // the order does not change the result.
        int rangeCount;

        // First pass: validate that the offset keeps all values within [0, 250].
        for (rangeCount = ranges.size() - 1; rangeCount >= 0; --rangeCount) {
            CellRange cellRange = (CellRange) ranges.elementAt(rangeCount);
            if (cellRange == null) continue;
            int rangeTopRow = cellRange.getStartRow();
            int rangeLeftColumn = cellRange.getStartColumn();
            int rangeRightColumn = cellRange.getEndColumn();

            for (int bottomRow = cellRange.getEndRow(); bottomRow >= rangeTopRow; --bottomRow) {
                for (int col = rangeRightColumn; col >= rangeLeftColumn; --col) {
                    CellStyle2 cellStyle = sheet.getStoredStyle(bottomRow, col);
                    int curIndent = (cellStyle != null && cellStyle.indentSet)
                            ? cellStyle.indent
                            : defaultStyle.indent;
                    // For example a cell at indent 3 with offset -5 gives -2 and aborts; with
                    // offset 2 it gives 5. A cell without an indent of its own uses the default
                    // style's value.
                    int newIndent = curIndent + offset;
                    if (newIndent < 0 || newIndent > 250) {
                        return false;
                    }
                }
            }
        }

        // Second pass: apply the offset to every cell.
        CellStyle2 applyStyle = new CellStyle2(sheet);
        // One style object is reused for every cell; only its indent is rewritten before each
        // setCellStyle call.
        applyStyle.indentSet = true;
        for (rangeCount = ranges.size() - 1; rangeCount >= 0; --rangeCount) {
            CellRange cellRange = (CellRange) ranges.elementAt(rangeCount);
            if (cellRange == null) continue;
            int rangeTopRow = cellRange.getStartRow();
            int rangeLeftColumn = cellRange.getStartColumn();
            int rangeRightColumn = cellRange.getEndColumn();
            for (int bottomRow = cellRange.getEndRow(); bottomRow >= rangeTopRow; --bottomRow) {
                for (int col = rangeRightColumn; col >= rangeLeftColumn; --col) {
                    CellStyle2 cellStyle = sheet.getStoredStyle(bottomRow, col);
                    int curIndent = (cellStyle != null && cellStyle.indentSet)
                            ? cellStyle.indent
                            : defaultStyle.indent;
                    applyStyle.indent = curIndent + offset;
                    sheet.setCellStyle(bottomRow, col, applyStyle, null);
                }
            }
        }
        return true;
    }

    /**
     * Moves the picture held by the selected cell onto the sheet as a
     * positioned object and registers it with the sheet's drawing layer.
     */
    @Override
    public void insertPicture() {
        if (ranges.size() != 1) {
            return;
        }

        CellRange cellRange = (CellRange) ranges.get(0);
        int startRow = cellRange.getStartRow();
        int startCol = cellRange.getStartColumn();

        // Only a picture held in the single range's top-left cell is converted; any other content
        // leaves everything as it is.
        Object cellContent = sheet.getCellContent(startRow, startCol);
        PictureObject pictureObject;

        if (cellContent instanceof PictureObject) {
            pictureObject = (PictureObject) cellContent;

            // The solid object is looked up through the object manager, its data object linked
            // back to it, given cell position 1 and attached to the sheet's door data before it is
            // sized.
            DoorData doorData = sheet.getDoorData();
            ISolidObject solidObject = application.getObjectManager().getSolidObject(pictureObject);
            PictureObject implObject = (PictureObject) solidObject.getDataByPointer();

            implObject.setSolidObject(solidObject);
            solidObject.setCellPosition(1);

            implObject.setSheet(doorData);

            // Position is the width sum for columns 0 to startCol and the height sum for rows 0 to
            // startRow as SheetUtil reports them; the size is the picture's physical size.
            int x = SheetUtil.getColumnsWidth(sheet, 0, startCol);
            int y = SheetUtil.getRowsHeight(sheet, 0, startRow);
            int width = implObject.getPhysicalWidth();
            int height = implObject.getPhysicalHeight();

            solidObject.setBounds(x, y, width, height);

            // The shape is added to the shape model before the cell's content is cleared, then the
            // sheet is marked dirty and the shape's text posted to the notifier.
            sheet.getShapeModel().addObject(solidObject);
            sheet.setCellContent(startRow, startCol, null);
            sheet.markDirty(33554432L);

            application.notifier.post(ShapeObjectUtils.getDisplayText(solidObject));

            // When a sheet view is active, its selection moves from whatever was selected to the
            // new shape and the shape's state is synchronized; the clipboard items are refreshed
            // either way.
            SheetView sheetView = (SheetView) application.getActiveView();
            if (sheetView != null) {
                CommentShape commentShape = sheetView.getSelectionMediator();
                if (commentShape != null) {
                    commentShape.deSelectAll();
                    commentShape.select(solidObject, true);
                    solidObject.setSelected(application.getObjectManager().getView(), true);

                    commentShape.synchronizeState(solidObject);
                }
            }
            ClipItemFactory.refresh(application);
        }
    }

    /**
     * Converts a chart-backed cell in this range into a standalone graphic
     * object placed on the sheet.
     */
    @Override
    public void insertChart() {
        if (ranges.size() != 1) {
            return;
        }
        CellRange cellRange = (CellRange) ranges.get(0);
        int row = cellRange.getStartRow();
        int column = cellRange.getStartColumn();
        Object content = sheet.getCellContent(row, column);
        if (content instanceof ChartObject) {
            ChartObject chartObject = (ChartObject) content;
            // The chart is detached from the sheet's shape data first, then placed at the left and
            // top edges of its cell (the summed widths and heights of the columns and rows before
            // it) and sized to that single cell.
            chartObject.removeShape(sheet.getDoorData());
            ISolidObject iSolidObject = application.getObjectManager().getSolidObject(chartObject);
            iSolidObject.setBounds(SheetUtils.getColumnsWidth(sheet, 0, column - 1, 1.0f), SheetUtils.getRowsHeight(sheet, 0, row - 1, 1.0f), sheet.getColumnWidthAt(column), sheet.getRowHeight(row));
            iSolidObject.setCellPosition(0);
            iSolidObject.setSelected(application.getObjectManager().getView(), true);
            sheet.getShapeModel().addObject(iSolidObject);
            // The shape is attached to the cell position and that one cell redrawn before the
            // sheet is marked dirty and the notification posted.
            ClipUtils.attach(sheet.getDoorData(), iSolidObject, row, column);
            sheetContext.updateRange(sheet, row, column, row, column, false, null);
            sheet.markDirty(33554432L);
            application.notifier.post(ShapeObjectUtils.getDisplayText(iSolidObject));
            SheetView sheetView = (SheetView) application.getActiveView();
            if (sheetView != null) {
                CommentShape commentShape = sheetView.getSelectionMediator();
                if (commentShape != null) {
                    commentShape.deSelectAll();
                    commentShape.select(iSolidObject, true);
                    ChartControl chartControl = chartObject.getChartEditor();
                    if (chartControl != null) {
                        chartControl.setStrokeWidth(0);
                    }
                    commentShape.synchronizeState(iSolidObject);
                }
            }
            ClipItemFactory.refresh(application);
        }
    }

    /**
     * Returns the text tied to the first range whose top-left cell holds a
     * media object, a picture or a constant value; null if there is none.
     */
    @Override
    public String getSourceFilePath() {
        String text = null;
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int row = cellRange.getStartRow();
            int column = cellRange.getStartColumn();
            Object content = sheet.getCellContent(row, column);
            if (content instanceof MediaObject) {
                text = ((MediaObject) content).getFilePath();
                break;
            }
            if (content instanceof PictureObject) {
                text = ((PictureObject) content).resolveImagePath();
                break;
            }
            // A constant value is turned into its display string under that cell's style; a range
            // whose top-left cell holds none of these kinds is skipped.
            if (!SheetUtils.isConstantValue(content)) continue;
            text = SheetUtils.toDisplayString(sheetContext, content, sheet.getCellStyle(row, column));
            break;
        }
        return text;
    }

    /**
     * Returns {@code true} if the top-left cell of any range holds storage data.
     */
    @Override
    public boolean hasStorageCell() {
        boolean found = false;
        for (int i = ranges.size() - 1; i >= 0; --i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int row = cellRange.getStartRow();
            int column = cellRange.getStartColumn();
            Object cellResource = this.sheet.getCellContent(row, column);
            if (!(cellResource instanceof SheetStorage)) continue;
            found = true;
            break;
        }
        return found;
    }

    /**
     * Returns TRUE if every selected cell holds storage data, FALSE if none
     * does, and null if the selection mixes both.
     */
    public Object isAllSpecial() {
        // state is -1 before any cell, 1 after storage cells and 0 after other cells; meeting the
        // other kind returns null at once. With no cells at all, state stays -1 and Boolean.FALSE
        // is returned.
        int state = -1;
        int rangeCount = this.ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) this.ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            for (int row = startRow; row <= endRow; ++row) {
                for (int column = startColumn; column <= endColumn; ++column) {
                    if (this.sheet.getCellContent(row, column) instanceof SheetStorage) {
                        if (state < 0) {
                            state = 1;
                        } else if (state == 0) {
                            return null;
                        }
                    } else if (state < 0) {
                        state = 0;
                    } else if (state > 0) {
                        return null;
                    }
                }
            }
        }
        return state > 0;
    }

    /**
     * Returns the formula text for the cell at the given position, or null if
     * the cell does not contain a storage object.
     */
    @Override
    public String getFormulaText(int row, int col) {
        Object value = sheet.getCellContent(row, col);
        return (value instanceof SheetStorage)
                ? FormulaFormatter.toText((SheetStorage) value, sheet, row, col)
                : null;
    }

    /**
     * Selects this range's cells and then resets the application's notifier.
     */
    public void clearAndRefresh() {
        selectCells();
        application.notifier.reset();
    }

    @Override
    public MRange offsetRange(int rowOffset, int colOffset) {
        Vector newRanges = new Vector();
        int rangeCount = ranges.size();
        for (int i = 0; i < rangeCount; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();

            startRow = startRow + rowOffset;
            startCol = startCol + colOffset;
            endRow = endRow + rowOffset;
            endCol = endCol + colOffset;

            // When the shifted range leaves the sheet, coordinates below zero are clamped to zero.
            if (startRow < 0 || startCol < 0 || endRow > 1048575 || endCol > 16383) {
                if (startRow < 0) {
                    startRow = 0;
                }
                if (startCol < 0) {
                    startCol = 0;
                }
                if (endRow < 0) {
                    endRow = 0;
                }
                if (endCol < 0) {
                    endCol = 0;
                }
            }
            // For example rows 0..1 shifted by -1 become -1..0 and are clamped to 0..0; ends
            // beyond row 1048575 or column 16383 are kept as shifted.
            CellRange newRange = new CellRange(startRow, startCol, endRow, endCol);
            newRanges.add(newRange);
        }
        return new CellSelection(host, newRanges);
    }

    /**
     * Whether the specified object can be placed over this cell selection.
     *
     * @param object the object to evaluate for placement.
     *
     * @return {@code true} if the object can be placed over this cell selection;
     *       {@code false} otherwise.
     */
    @Override
    public boolean canPlaceObject(Object object) {
        // A read-only sheet, or a conflict the binder finds for these ranges, refuses the
        // placement at once.
        if (sheet.isReadOnly()) {
            return false;
        }
        int rangeCount = ranges.size();
        CellRange[] cellRangeArray = new CellRange[rangeCount];
        ranges.toArray(cellRangeArray);
        if (sheet.getBinder().findConflict(new SheetModel2[]{sheet}, cellRangeArray, 1) != null) {
            return false;
        }
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) ranges.get(i);
            int startRow = cellRange.getStartRow();
            int startColumn = cellRange.getStartColumn();
            int endRow = cellRange.getEndRow();
            int endColumn = cellRange.getEndColumn();
            // The result decides per range: -1 refuses, 1 accepts without looking at the remaining
            // ranges, and anything else goes on to the view hit test, where a hit refuses.
            int result = SheetInteractions.setCellValue(sheet, startRow, startColumn, object);
            if (result == -1) {
                return false;
            }
            if (result == 1) {
                return true;
            }
            if (!SheetInteractions.viewHitTest(sheet, startRow, startColumn, endRow, endColumn)) continue;
            return false;
        }
        return true;
    }

    /**
     * Moves one column right from the bounding box's top-left cell. When a shape is selected on
     * the sheet, locked cells are skipped and the first unlocked cell to the right in that row is
     * returned; beyond column 16383 the result is null.
     */
    public MRange nextRange() {
        int row = this.getFirstRow();
        int column = this.getFirstColumn();
        if (this.sheet.isShapeSelected()) {
            for (int i = column + 1; i <= 16383; ++i) {
                CellStyle2 cellStyle = this.sheet.getCellStyle(row, i);
                if (cellStyle.locked) continue;
                Vector<CellRange> vector = new Vector<CellRange>();
                vector.add(new CellRange(row, i, row, i));
                return new CellSelection(this.host, vector);
            }
        } else if (column + 1 <= 16383) {
            Vector<CellRange> vector = new Vector<CellRange>();
            vector.add(new CellRange(row, column + 1, row, column + 1));
            return new CellSelection(this.host, vector);
        }
        return null;
    }

    /**
     * Mirror of nextRange going left, stopping at column 0.
     */
    public MRange previousRange() {
        int row = this.getFirstRow();
        int column = this.getFirstColumn();
        if (this.sheet.isShapeSelected()) {
            for (int i = column - 1; i >= 0; --i) {
                CellStyle2 cellStyle = this.sheet.getCellStyle(row, i);
                if (cellStyle.locked) continue;
                Vector<CellRange> vector = new Vector<CellRange>();
                vector.add(new CellRange(row, i, row, i));
                return new CellSelection(this.host, vector);
            }
        } else if (column - 1 >= 0) {
            Vector<CellRange> vector = new Vector<CellRange>();
            vector.add(new CellRange(row, column - 1, row, column - 1));
            return new CellSelection(this.host, vector);
        }
        return null;
    }

    /**
     * A read-only sheet counts as locked; with no protection handler nothing is locked; otherwise
     * any range that checkCells flags makes the answer true.
     */
    @Override
    public boolean isLockedRanges() {
        if (this.sheet.isReadOnly()) {
            return true;
        }
        ProtectionHandler protectionHandler = (ProtectionHandler) this.sheet.getOperations(0);
        if (protectionHandler == null) {
            return false;
        }
        int rangeCount = this.ranges.size();
        for (int i = 0; i < rangeCount; ++i) {
            CellRange cellRange = (CellRange) this.ranges.get(i);
            if (!protectionHandler.checkCells(cellRange.getStartRow(), cellRange.getStartColumn(), cellRange.getEndRow(), cellRange.getEndColumn(), 0, false, false)) continue;
            return true;
        }
        return false;
    }

    /**
     * Selects the cells and sets the cell pointer accordingly.
     */
    @Override
    public void selectCells() {
        // Needs at least one range; the active cell is the first range's top-left cell, not the
        // bounding box corner.
        this.sheet.applySelections(this.ranges, true);
        int row = ((CellRange) this.ranges.get(0)).getStartRow();
        int column = ((CellRange) this.ranges.get(0)).getStartColumn();
        this.sheet.setActiveCell(row, column);
    }

    /**
     * Moves this range's block of cells to the position the given reference names.
     */
    @Override
    public void moveToRange(String reference) {
        // The bounding box moves as one block to the destination's row and column; a box spanning
        // rows 2..4 is passed as height 3.
        CellAddress cellAddress = PrintNames.parseRange(this.sheetContext, reference);
        if (cellAddress == null) {
            return;
        }
        int startRow = this.getFirstRow();
        int startColumn = this.getFirstColumn();
        RangeUtil.moveRange(startRow, startColumn, this.getLastRow() - startRow + 1, this.getLastColumn() - startColumn + 1,
                cellAddress.getRow(), cellAddress.getColumn(), this.sheetContext, this.sheetContext);
    }

    /**
     * 按 formatType 把选区内容放到 destToken 所指的位置 (0、1、2 三种方式).
     */
    @Override
    public void applyFormatOp(String destToken, int formatType) {
        // The destination uses only its start cell, and the source is the bounding box, so cells
        // in gaps between ranges are part of the source.
        CellAddress dest = PrintNames.parseRange(sheetContext, destToken);
        if (dest == null) return;

        int startRow = getFirstRow();
        int startCol = getFirstColumn();
        int sourceRows = getLastRow() - startRow + 1;
        int sourceCols = getLastColumn() - startCol + 1;
        int destRow = dest.getStartRow();
        int destCol = dest.getStartCol();

        switch (formatType) {
            case 0:
                app.sheet.paste.CellPaster3.dragCells(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            case 1:
                app.sheet.paste.CellDragDrop.dragCellRange(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            case 2:
                app.sheet.paste.CellPaster.dropCellsCopy(startRow, startCol, sourceRows, sourceCols,
                        destRow, destCol, sheetContext, sheetContext);
                break;
            default:
                break;
        }
    }

    /**
     * 把源选区粘贴到当前选区.
     *
     * <p>source 为 null 时，临时把当前选区设为工作表选区，交给 getRangeListener() 粘贴后再恢复原选区.
     */
    @Override
    public boolean pasteSelection(Object source) {
        // A CellRange source is pasted by items from its own workbook and sheet into a target
        // document described by this selection's book, sheet, top-left corner and row and column
        // counts.
        if (source instanceof emo.interfaces.ss.ma.CellRange) {
            CellRange sourceRange = (CellRange) source;
            emo.interfaces.spreadsheet.WorkbookModel sourceContext = sourceRange.getWorksheet().getWorkBook();
            emo.interfaces.spreadsheet.SheetModel sourceSheet = sourceRange.getWorksheet().getSheet();
            int[] sheetIds = new int[]{sourceSheet.getSheetId()};

            app.sheet.paste.ClipItemFactory.pasteItems(sourceContext, sourceSheet, sheetIds,
                    sourceRange.getRanges(),
                    app.sheet.paste.ClipItemFactory.createSheetDocument(
                            application,
                            sheetContext.getBookIndex(),
                            sheet.getIndex(),
                            getFirstRow(), getFirstColumn(), countRows(), countColumns()),
                    (byte) -1, null, null);
            return true;
        } else if (source == null) {
            // With no source, the current selection, as SheetKit.copyCellValue returns it, is
            // saved, this selection is set as the sheet's selection so the handler pastes into it,
            // and the saved one is restored after the view refresh.
            RangeHandler handler = getRangeListener();
            Vector savedRanges = (Vector) game.commonkit.SheetKit.copyCellValue(getWorksheet().getSheet().getSelectedRanges());
            getWorksheet().getSheet().getParent().setSelectedRanges(getRanges(), false);
            handler.paste(getRanges());
            application.getMainControl().getViewManager().refresh(1);
            getWorksheet().getSheet().getParent().setSelectedRanges(savedRanges, true);
            return true;
        }
        return false;
    }

    /**
     * 把选区内容移动到 destToken 所指的位置.
     */
    @Override
    public void moveSelection(String destToken) {
        CellAddress dest = PrintNames.parseRange(sheetContext, destToken);
        if (dest == null) return;
        int startRow = getFirstRow();
        int startCol = getFirstColumn();
        int sourceRows = getLastRow() - startRow + 1;
        int sourceCols = getLastColumn() - startCol + 1;
        app.sheet.paste.CellPaster2.moveCellsRecorded(
                startRow, startCol, sourceRows, sourceCols,
                dest.getStartRow(), dest.getStartCol(),
                sheetContext, sheetContext, false);
    }

    /**
     * 判断 name 能否解析为区域.
     */
    @Override
    public boolean isNamedRange(String name) {
        return PrintNames.parseRange(sheetContext, name) != null;
    }

    /**
     * Borders 0 to 3 map to preset codes 9, 7, 3 and 5; the preset is applied only when
     * checkPreset returns null, and any other value returns false without change.
     */
    @Override
    public boolean applyBorderPreset(int border) {
        emo.interfaces.spreadsheet.SheetModel[] sheets = new emo.interfaces.spreadsheet.SheetModel[]{sheet};
        emo.doors.CellRange[] areas = new emo.doors.CellRange[ranges.size()];
        ranges.toArray(areas);

        if (border == 0) {
            if (sheetContext.checkPreset(sheets, areas, 9) != null) return false;
            sheetContext.applyPreset(sheets, areas, 9, null);
        } else if (border == 1) {
            if (sheetContext.checkPreset(sheets, areas, 7) != null) return false;
            sheetContext.applyPreset(sheets, areas, 7, null);
        } else if (border == 2) {
            if (sheetContext.checkPreset(sheets, areas, 3) != null) return false;
            sheetContext.applyPreset(sheets, areas, 3, null);
        } else if (border == 3) {
            if (sheetContext.checkPreset(sheets, areas, 5) != null) return false;
            sheetContext.applyPreset(sheets, areas, 5, null);
        } else {
            return false;
        }
        return true;
    }

    public void onReset() {
    }

    /**
     * 获取 RangeHandler 实例，首次调用时创建.
     */
    @Override
    public RangeHandler getRangeListener() {
        // The handler is built once with the ranges Vector at that moment and reused by later
        // calls, including pasteSelection.
        if (helper == null) {
            helper = new SheetClipboard(host, ranges);
        }
        return helper;
    }

    /**
     * 本选区不提供单元格渲染对象，总是返回 null.
     */
    @Override
    public app.ui.render.RangeRenderer getCellAt(int row, int col) {
        return null;
    }

    /**
     * 返回作用于当前选区的新编辑对象.
     */
    @Override
    public RangeEditor getEditor() {
        return new SelectionRangeEditor(sheet, ranges);
    }

    /**
     * 应用格式设置：模式为 0 时连同六个开关一起应用，否则走另一组参数.
     */
    @Override
    public void applyFormatSettings(SelectionInfo s) {
        // A non-null font name switches on the multi-target mode in either branch.
        String fontName = s.getFontName();
        boolean useMultiTarget = (fontName != null);

        if (s.getMode() == 0) {
            // Mode 0 passes the six switches in this order: bold, italic, underline,
            // strikethrough, superscript, subscript.
            boolean[] vals = {s.isBold(), s.isItalic(), s.isUnderline(), s.isStrikethrough(), s.isSuperscript(), s.isSubscript()};
            SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, ranges);
            dh.applyFont(useMultiTarget, fontName, s.getFontSize(), s.getFontStyle(), s.getFontColor(), vals,
                    s.getUnderlineStyle(), s.getUnderlineColor(), s.getScope(), s.getApplyTarget(), s.getEffect());
        } else {
            SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, ranges);
            dh.applyFontAttributes(useMultiTarget, fontName, s.getFontSize(), s.getFontStyle(), s.getFontColor(), s.getAttributes(), s.getEffect(),
                    s.getScope(), s.getApplyTarget());
        }
    }

    /**
     * 选中 formulaRef 所指的区域，并在该区域插入以 operator 开头的文本.
     */
    @Override
    public void insertFormulaText(char operator, int formulaLen, int sheetId,
                                  String sheetName, String formulaRef) {
        // The reference is resolved before anything changes, and an unresolvable one does nothing.
        // The resolved area is selected, and the handler then works on that area alone rather than
        // on this selection's ranges.
        CellAddress refAddr = PrintNames.parseRange(sheetContext, formulaRef);
        if (refAddr == null) return;

        selectRange(formulaRef);

        emo.doors.CellRange fastRange = new emo.doors.CellRange(refAddr.getStartRow(), refAddr.getStartCol(),
                refAddr.getEndRow(), refAddr.getEndCol());
        Vector fastVector = new Vector();
        fastVector.addElement(fastRange);

        SheetDataHandler dh = new SheetDataHandler(sheetContext, sheet, fastVector);
        dh.insertText(String.valueOf(operator), true, formulaLen, sheetId,
                sheetName != null, sheetName);
    }

    /**
     * 对当前工作表应用格式.
     */
    @Override
    public void applyFormatting(String fmt, double spacing,
                                String text, int decimals, double angle) {
        app.sheet.numfmt.NumberFormatter.apply(sheetContext, sheet, fmt, text, spacing, decimals, angle);
    }

    /**
     * 按 startToken、endToken 所解析到的位置插入引用.
     *
     * @return 两者都无法解析时为 false
     */
    @Override
    public boolean insertRefsBetween(String startToken, String endToken) {
        CellAddress rt = PrintNames.parseRange(sheetContext, startToken);
        CellAddress rtv = PrintNames.parseRange(sheetContext, endToken);
        if (rt == null && rtv == null) {
            return false;
        }
        // Only a start gives mode 0 with the start corner, only an end gives mode 1 with the end
        // corner, and both together use insertRefsRect with both corners.
        if (rt != null && rtv == null) {
            int usePrevRow = rt.getStartRow();
            int usePrevCol = rt.getStartCol();
            app.sheet.edit2.RefCache.insertRefs(application, sheetContext.getBookIndex(),
                    sheet.getIndex(), ranges, 0, usePrevRow, usePrevCol);
        } else if (rt == null && rtv != null) {
            int nextRow = rtv.getStartRow();
            int nextCol = rtv.getStartCol();
            app.sheet.edit2.RefCache.insertRefs(application, sheetContext.getBookIndex(),
                    sheet.getIndex(), ranges, 1, nextRow, nextCol);
        } else if (rt != null && rtv != null) {
            app.sheet.edit2.RefCache.insertRefsRect(application, sheetContext.getBookIndex(),
                    sheet.getIndex(), ranges, rt.getStartRow(), rt.getStartCol(), rtv.getStartRow(), rtv.getStartCol());
        }
        return true;
    }

    /**
     * 把金额分摊到 amountTokens 所指的各区域；divTokens 所指单元格的金额先从总额中扣除.
     */
    @Override
    public void distributeAmounts(String[] amountTokens, double amountOfRanges,
                                  double rA, String[] divTokens, double[] divAmounts) {
        // Every amount token is parsed into a rectangle; each div token becomes a fixed item whose
        // amount is taken out of the total before the rest is spread. For a total of 1000 with div
        // amounts 100 and 50, 850 is distributed over the ranges.
        int countRanges = (amountTokens != null) ? amountTokens.length : 0;
        if (countRanges == 0) {
            return;
        }

        Vector nRangeAt = new Vector();
        for (int i = 0; i < countRanges; i++) {
            CellAddress addr = PrintNames.parseRange(sheetContext, amountTokens[i]);
            nRangeAt.addElement(new emo.doors.CellRange(addr.getStartRow(), addr.getStartCol(), addr.getEndRow(), addr.getEndCol()));
        }
        Vector divItem = null;
        double np = 0.0;
        if (divTokens != null && divTokens.length != 0) {
            int nRow = divTokens.length;
            divItem = new Vector();
            for (int i = 0; i < nRow; i++) {
                CellAddress addr = PrintNames.parseRange(sheetContext, divTokens[i]);
                DistributionItem item = new DistributionItem(
                        addr.getStartRow(), addr.getStartCol(), divAmounts[i]);
                divItem.addElement(item);
                np += divAmounts[i];
            }
        }
        SheetDataHandler dh = new SheetDataHandler(sheetContext);
        dh.distribute(sheet, nRangeAt, amountOfRanges - np, rA, divItem);
    }

    /**
     * 对整列或整行选区设置样式值 (大于 8 时不处理).
     */
    public void applyBorder(int style) {
        if (style > 8) {
            return;
        }
        // Only the first range is used. A range with 1048576 rows is a whole-column selection and
        // sets the column level plus the style on each column header; one with 16384 columns sets
        // the row level and row headers. Other shapes skip both steps.
        OutlineController oc = (OutlineController)sheet.getOperations(20);
        if (oc == null) {
            oc = new OutlineController(sheet);
        }
        emo.doors.CellRange ra = (emo.doors.CellRange)ranges.get(0);
        if (ra.getRowCount() == 1048576) {
            int l = ra.getStartCol();
            int r = ra.getEndCol();
            emo.doors.CellRange a = new emo.doors.CellRange(ra.getStartRow(), l, ra.getEndRow(), r);
            oc.applyColumnLevel(a, style, true);

            for(int i = l; i <= r; ++i) {
                emo.interfaces.spreadsheet.HeaderInfo oldF = sheet.getColumnHeader(i);
                emo.interfaces.spreadsheet.HeaderInfo newF;
                // A column without header info gets a pooled entry built with the menu font
                // colour; an existing entry is replaced by what withStyle returns.
                if (oldF == null) {
                    newF = CellPool.getBorderStyle(-1, 0, (byte)style, UIConstants.MENU_FONTCOLOR.getRGB());
                } else {
                    newF = oldF.withStyle((byte)style);
                }

                sheet.setColumnHeader(i, newF);
            }
        } else if (ra.getColumnCount() == 16384) {
            int t = ra.getStartRow();
            int b = ra.getEndRow();
            emo.doors.CellRange a = new emo.doors.CellRange(t, ra.getStartCol(), b, ra.getEndCol());
            oc.applyRowLevel(a, style, true);

            for(int i = t; i <= b; ++i) {
                emo.interfaces.spreadsheet.HeaderInfo oldF = sheet.getRowHeader(i);
                emo.interfaces.spreadsheet.HeaderInfo newF;
                if (oldF == null) {
                    newF = CellPool.getBorderStyle(-1, 0, (byte)style, UIConstants.MENU_FONTCOLOR.getRGB());
                } else {
                    newF = oldF.withStyle((byte)style);
                }

                sheet.setRowHeader(i, newF);
            }
        }
    }

    /**
     * 获取第一个选区 (整列或整行) 首列或首行的样式值，没有时为 0.
     */
    public int getCellStyleIndex() {
        emo.interfaces.spreadsheet.HeaderInfo f = null;
        emo.doors.CellRange ra = (emo.doors.CellRange)ranges.get(0);
        if (ra.getRowCount() == 1048576) {
            f = this.sheet.getColumnHeader(ra.getStartCol());
        } else if (ra.getColumnCount() == 16384) {
            f = this.sheet.getRowHeader(ra.getStartRow());
        }
        return f != null ? f.getStyleIndex() : 0;
    }

    /**
     * 对单个选区建立分组.
     */
    @Override
    public void groupRange(boolean isRow) {
        // Groups only when there is exactly one range; the sheet's outline controller is reused,
        // or a new one made when none is registered.
        if (this.ranges.size() == 1) {
            OutlineController c = (OutlineController)sheet.getOperations(20);
            if (c == null) {
                c = new OutlineController(sheet);
            }
            c.group(this.ranges, isRow, false);
        }

    }

    /**
     * 取消单个选区的分组.
     */
    @Override
    public void toggleGroupRange(boolean isRow) {
        if (this.ranges.size() == 1) {
            OutlineController oc = (OutlineController)sheet.getOperations(20);
            if (oc != null) {
                oc.ungroup((emo.doors.CellRange)this.ranges.get(0), isRow, false);
            }
        }
    }

    /**
     * 隐藏或显示选区的分组明细.
     */
    @Override
    public void applyGroupVisibility(boolean hide) {
        // Without an outline controller on the sheet nothing happens.
        OutlineController headsController = (OutlineController)sheet.getOperations(20);
        if (headsController == null) return;
        if (hide) {
            headsController.hideDetail(ranges, false);
        } else {
            headsController.showDetail(ranges, false);
        }
    }

    /**
     * 按分组方向检查选区的行或列状态；没有分组时为 true.
     */
    public boolean allAllowed() {
        // A row outline checks allRowsLocked, which tests that every selected row is hidden; a
        // column outline checks allRowsHidden, which tests every selected column.
        OutlineController c = (OutlineController)sheet.getOperations(20);
        if (c == null) {
            return true;
        } else if (c.isRowOutline()) {
            return this.allRowsLocked();
        } else if (c.isColumnOutline()) {
            return this.allRowsHidden();
        }
        return true;
    }

    /**
     * 对至多一个选区自动建立分级显示.
     */
    @Override
    public void groupVector() {
        // Returns at once for a null list or more than one range; an empty list still reaches
        // autoOutline.
        if (this.ranges == null || this.ranges.size() > 1) {
            return;
        }
        OutlineController oc = (OutlineController)sheet.getOperations(20);
        if (oc == null) {
            oc = new OutlineController(sheet);
        }
        oc.autoOutline(this.ranges);
    }

    /**
     * 清除选区的分级显示并通知工作表.
     */
    @Override
    public void groupVectorSelection() {
        OutlineController oc = (OutlineController)sheet.getOperations(20);
        if (oc != null) {
            oc.clearOutline(this.ranges);
        }
        sheet.markDirty(33554432L);
    }

    /**
     * 设置分级显示的方向与展开状态并通知工作表.
     */
    @Override
    public void toggleOutline(boolean byRow, boolean expand) {
        // The model is created over the sheet's door data and its flags set before the sheet is
        // marked dirty.
        OutlineModel outline = new OutlineModel(sheet.getDoorData(), true);
        outline.setFlags(byRow, expand);
        sheet.markDirty(274877906944L);
    }

    /**
     * Passes null names, while applyNamesCells passes the given names; both act on all ranges.
     */
    @Override
    public void fillSeries() {
        PrintNames.applyNames(this.sheetContext, this.sheet, null, this.ranges, null);
    }

    @Override
    public boolean applyNamesCells(String[] names) {
        return PrintNames.applyNames(this.sheetContext, this.sheet, names, this.ranges, null);
    }

    /**
     * 用四个可选的 Boolean 开关处理选区；非 Boolean 的参数按 false 处理.
     */
    public void applyFlags(Object first, Object second, Object third, Object fourth) {
        // Argument slots do not map in order: first and second go to flags 0 and 1, third to flags
        // 3 and fourth to flags 2.
        boolean[] flags = new boolean[4];
        if (first instanceof Boolean) {
            flags[0] = (Boolean)first;
        }
        if (second instanceof Boolean) {
            flags[1] = (Boolean)second;
        }
        if (third instanceof Boolean) {
            flags[3] = (Boolean)third;
        }
        if (fourth instanceof Boolean) {
            flags[2] = (Boolean)fourth;
        }
        int[][] indexes = null;
        String[][][] texts = null;
        // The collected data supplies index and text tables; an entry of an unexpected type is
        // left null and passed to apply as null.
        Object[] data = RangeFlagHelper.collect(this.sheet, this.ranges, false);
        if (data != null) {
            if (data[0] instanceof int[][]) {
                indexes = (int[][])data[0];
            }

            if (data[1] instanceof String[][][]) {
                texts = (String[][][])data[1];
            }
        }
        RangeFlagHelper.apply(indexes, texts, this.sheet, flags, false);
    }

    /**
     * 取与选区对应的名称的值，没有名称时为 null.
     */
    public Object getSelectionValue() {
        // The name is looked up by the bounding box's four corners.
        PrintNames names = PrintNames.find(sheet.getParent());
        String s = names.nameAt(sheet, getFirstRow(), getFirstColumn(), getLastRow(), getLastColumn());
        if (s != null) {
            return names.getNameValue(sheet, s);
        }
        return null;
    }

    /**
     * 设置选区内所有行的行高.
     */
    @Override
    public void setRowHeight(double height) {
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                // Each height is converted with UnitConverter mode 3; rows are set bottom-up
                // within each range.
                sheet.setRowHeight(k, game.commonkit.UnitConverter.convert(3, (float) height), true, null);
            }
        }
    }

    /**
     * 对选区各行区域调用工作表的行区域处理.
     */
    @Override
    public void clearCells() {
        emo.doors.CellRange[] areas = new emo.doors.CellRange[this.ranges.size()];
        this.ranges.toArray(areas);
        sheet.clearRowAreas(areas, null);
    }

    /**
     * 把选区内所有行恢复为默认行高.
     */
    public void resetRowFormat() {
        // Every selected row gets the sheet's default height; rows in several ranges are set more
        // than once.
        int head = sheet.getDefaultRowHeight();
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                sheet.setRowHeight(k, head, true, null);
            }
        }
    }

    /**
     * 判断选区内各行是否都是默认行高.
     *
     * @return 行高一致时为是否等于默认行高；行高不一致时为 {@code null}
     */
    public Object isDefaultRowFormat() {
        // The first row visited sets the reference height and any later difference returns null.
        // With heights 300, 300 and a default of 300 the result is TRUE; with no rows, -1 is
        // compared with the default.
        int head = -1;
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int starRole = r.getStartRow();
            for (int k = r.getEndRow(); k >= starRole; k--) {
                if (head < 0) {
                    head = sheet.getRowHeight(k);
                } else if (head != sheet.getRowHeight(k)) {
                    return null;
                }
            }
        }
        return head == sheet.getDefaultRowHeight() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 统计选区覆盖的行数，多个选区重叠的行只计一次.
     */
    @Override
    public int countRows() {
        // Overlapping ranges are counted once: rows 2..4 and 3..6 mark rows 2 to 6 and give 5. The
        // mark array is sized to the last row plus one.
        int start0 = getFirstRow();
        int end0 = getLastRow();
        int rs = this.ranges.size();
        if (rs == 1) {
            return end0 - start0 + 1;
        }
        // 先标记各选区覆盖的行，再统计
        boolean[] mark = new boolean[end0 + 1];
        for (int i = 0; i < rs; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int t = r.getStartRow();
            int b = r.getEndRow();
            for (int k = t; k <= b; k++) {
                mark[k] = true;
            }
        }
        int c = 0;
        for (int k = start0; k <= end0; k++) {
            if (mark[k]) {
                c++;
            }
        }
        return c;
    }

    /**
     * 是否不止一个选区.
     */
    @Override
    public boolean hasMultipleRanges() {
        // An empty range list also answers true.
        return this.ranges.size() != 1;
    }

    /**
     * 把每个区域拆成单独的选区对象.
     */
    @Override
    public emo.interfaces.ss.ma.CellRange[] splitIntoCells() {
        // Builds one selection per range, not per cell.
        int size = this.ranges.size();
        CellSelection[] result = new CellSelection[size];
        for (int i = 0; i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            Vector sub = new Vector();
            sub.add(r);
            result[i] = new CellSelection(this.host, sub);
        }
        return result;
    }

    /**
     * 设置选区内所有列的列宽.
     */
    @Override
    public void scaleColumnWidth(double c) {
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                sheet.setColumnWidth(k, game.commonkit.UnitConverter.convert(3, (float) c), true, null);
            }
        }
    }

    /**
     * 按比例 s 计算列宽并设置到选区的所有列.
     */
    public void scaleLayout(float s) {
        int[] f = app.sheet.edit.SheetUtil.adjustForVersion(game.commonkit.SheetKit.getUnitMetrics(sheet.getParent()), sheet.getParent());
        // Width is f[0] * s + f[1] truncated to int; with f = {7, 5} and s = 2 it is 19.
        int width = (int) (f[0] * s + f[1]);
        emo.doors.CellRange[] areas = new emo.doors.CellRange[this.ranges.size()];
        this.ranges.toArray(areas);
        if (areas != null) {
            // Column widths are reset before the new width is set on all areas.
            sheet.resetColumnWidths(areas, false, null);
            sheet.setColumnWidths(areas, width, true, null);
        }
    }

    /**
     * 选区首列到末列列宽一致时返回其格式化值，否则为 null.
     */
    public Object getColumnStyle() {
        // Compares every column of the bounding box, gaps included, with the first column's width.
        int start0 = getFirstColumn();
        int end0 = getLastColumn();
        int i1 = sheet.getColumnWidthAt(start0);
        for (int i = start0 + 1; i <= end0; i++) {
            if (i1 != sheet.getColumnWidthAt(i)) {
                return null;
            }
        }
        return game.commonkit.SheetKit.formatColumnWidth(sheet.getParent(), i1);
    }

    /**
     * 对选区各列区域调用工作表的列区域处理.
     */
    @Override
    public void clearColumnCells() {
        emo.doors.CellRange[] areas = new emo.doors.CellRange[this.ranges.size()];
        this.ranges.toArray(areas);
        sheet.clearColumnAreas(areas, null);
    }

    /**
     * 把选区内所有列恢复为默认列宽.
     */
    public void resetColumnFormat() {
        int head = sheet.getDefaultColumnWidth();
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                sheet.setColumnWidth(k, head, true, null);
            }
        }
    }

    /**
     * 判断选区内各列是否都是默认列宽.
     *
     * @return 列宽一致时为是否等于默认列宽；列宽不一致时为 {@code null}
     */
    public Object isDefaultColumnFormat() {
        // Same rule as isDefaultRowFormat, applied to column widths.
        int head = -1;
        for (int i = 0, size = this.ranges.size(); i < size; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int j = r.getStartCol();
            for (int k = r.getEndCol(); k >= j; k--) {
                if (head < 0) {
                    head = sheet.getColumnWidthAt(k);
                } else if (head != sheet.getColumnWidthAt(k)) {
                    return null;
                }
            }
        }
        return head == sheet.getDefaultColumnWidth() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * 设置选区内所有列的隐藏状态，期间暂时关闭工作簿的撤销记录.
     */
    @Override
    public void setRowHidden(boolean hidden) {
        // Hides or shows the selected columns. Undo recording is off for the loop and the earlier
        // setting is restored in the finally block, even if a call fails.
        boolean suppressRefresh = sheetContext.isUndoEnabled();
        sheetContext.setUndoEnabled(false);
        try {
            for (int i = 0, n = this.ranges.size(); i < n; i++) {
                emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
                int first = r.getStartCol();
                for (int last2 = r.getEndCol(); last2 >= first; last2--) {
                    sheet.setColumnHidden(last2, hidden, null);
                }
            }
        } finally {
            sheetContext.setUndoEnabled(suppressRefresh);
        }
    }

    /**
     * 选区内所有列是否都已隐藏.
     */
    @Override
    public boolean allRowsHidden() {
        // Checks the selected columns and returns false at the first visible one; an empty
        // selection gives true.
        for (int i = 0, n = this.ranges.size(); i < n; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int first = r.getStartCol();
            int last2 = r.getEndCol();
            for (int k = first; k <= last2; k++) {
                if (!sheet.isColumnHidden(k)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 统计选区覆盖的列数，多个选区重叠的列只计一次.
     */
    @Override
    public int countColumns() {
        // Same counting as countRows, applied to columns.
        int start0 = getFirstColumn();
        int end0 = getLastColumn();
        int rs = this.ranges.size();
        if (rs == 1) {
            return end0 - start0 + 1;
        }
        // 先标记各选区覆盖的列，再统计
        boolean[] mark = new boolean[end0 + 1];
        for (int i = 0; i < rs; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int l = r.getStartCol();
            int rg = r.getEndCol();
            for (int k = l; k <= rg; k++) {
                mark[k] = true;
            }
        }
        int c = 0;
        for (int k = start0; k <= end0; k++) {
            if (mark[k]) {
                c++;
            }
        }
        return c;
    }

    /**
     * 选区内所有行是否都处于该状态.
     */
    @Override
    public boolean allRowsLocked() {
        // Checks the hidden state of the selected rows and returns false at the first visible row.
        for (int i = 0, n = this.ranges.size(); i < n; i++) {
            emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
            int first = r.getStartRow();
            int last2 = r.getEndRow();
            for (int k = first; k <= last2; k++) {
                if (!sheet.isRowHidden(k)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 设置选区内所有行的状态，期间暂时关闭工作簿的撤销记录.
     */
    @Override
    public void setRowLocked(boolean locked) {
        // Sets the hidden state of each selected row to the locked argument, with undo recording
        // off as in setRowHidden.
        boolean suppressRefresh = sheetContext.isUndoEnabled();
        sheetContext.setUndoEnabled(false);
        try {
            for (int i = 0, n = this.ranges.size(); i < n; i++) {
                emo.doors.CellRange r = (emo.doors.CellRange) this.ranges.get(i);
                int first = r.getStartRow();
                for (int last2 = r.getEndRow(); last2 >= first; last2--) {
                    sheet.setRowHidden(last2, locked, null);
                }
            }
        } finally {
            sheetContext.setUndoEnabled(suppressRefresh);
        }
    }

    /**
     * 判断 token (可带前导 '=') 所指的单元格是否在第一个选区内.
     */
    @Override
    public boolean isFormulaRef(String token) {
        // A lone "=" is rejected; otherwise one leading "=" is dropped before the parser's
        // checkObject(38, ...) call.
        if (token == null) return false;
        String token2 = null;
        String token3 = null;
        if (token == null || token.length() <= 0) {
            return false;
        }
        char c = token.charAt(0);
        if (c == '=') {
            if (token.length() < 2) {
                return false;
            }
            token = token.substring(1, token.length());
        }
        CellAddress ra = (CellAddress) application.getParser()
                .checkObject(38, token);
        if (ra != null) {
            // Only the parsed reference's start cell is tested, and only against the first range.
            emo.doors.CellRange a = new emo.doors.CellRange(ra.getStartRow(), ra.getStartCol(),
                    ra.getStartRow(), ra.getStartCol());
            return ((emo.doors.CellRange) ranges.get(0)).contains(a);
        }
        return false;
    }

    @Override
    public void applyNamedBorder(int id) {
        getFormatAction().applyNamedBorder(this.sheetContext,
                new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges, id, null);
    }

    @Override
    public void applyPercentFormat() {
        getFormatAction().applyPercentFormat(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges);
    }

    @Override
    public void applyThousandsFormat() {
        getFormatAction().applyThousandsFormat(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges);
    }

    @Override
    public void applyAutoDecimal() {
        getFormatAction().applyAutoDecimal(this.sheetContext, new emo.interfaces.spreadsheet.SheetModel[]{sheet}, this.ranges, null);
    }

	/**
	 * Routes to the formatter's applyDecimalDecrease over all ranges of this sheet.
	 */
	@Override
	public void clearFormat() {
		getFormatter().applyDecimalDecrease(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void applyNoBorder() {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		SheetFormatAction.clearSelectionFormatsInRanges(sheetContext, new SheetModel2[] { sheet }, cellRanges);
	}

	@Override
	public void applyDefaultStyle() {
		SheetFormatAction.clearFormatsFromCells(sheetContext, new SheetModel2[] { sheet }, BorderMatcher.toArray(ranges), null);
	}

	/**
	 * The lookup goes through the view's entry 1; "comma" in any case is renamed to the manager's
	 * thousands-separator style name. An unknown name returns false without change.
	 */
	@Override
	public boolean applyNumberFormat(String cmdName) {
		StyleManager itc = (StyleManager)sheetContext.findEntry(1);

		if(cmdName.equalsIgnoreCase("comma")){
			cmdName = "千位分隔";
		}
		//取得指定名字的格式化样式项
		ObjectAttribute item = itc.findStyleByName(cmdName);

		if (item != null) {

			//应用样式
			itc.applyStyleToRanges(new SheetModel2[] { sheet }, ranges, item, null);
			return true;
		}
		return false;
	}

	@Override
	public void applyFillPattern(int fillPattern, Color fillColor) {
		BorderCommand bs = new BorderCommand();
		bs.applyBorderToCells(sheetContext, new SheetModel2[] { sheet }, ranges, fillPattern, fillColor, false, null);
	}

	/**
	 * Like the other setters below, copies the range list into an array and hands it to the cached
	 * formatter from getFormatter with a null final argument.
	 */
	@Override
	public void setFontColor(Color fontColor) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyFontColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, fontColor, null);
	}

	@Override
	public void setFontName(String fontName) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyFontName(sheetContext, new SheetModel2[] { sheet }, cellRanges, fontName, null);
	}

	@Override
	public void setRotation(double angle) {
	}

	@Override
	public void setBold(boolean bold) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyBold(sheetContext, new SheetModel2[] { sheet }, cellRanges, bold, null);
	}

	@Override
	public void setItalic(boolean italic) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyItalic(sheetContext, new SheetModel2[] { sheet }, cellRanges, italic, null);
	}

	/**
	 * Calls the formatter's applyUnderlineColor with the side and colour.
	 */
	@Override
	public void setBorderColor(int side, Color color) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyUnderlineColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, side, color, null);
	}

	@Override
	public void setBackColor(Color backColor) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyBackColor(sheetContext, new SheetModel2[] { sheet }, cellRanges, backColor, null);
	}

	/**
	 * Calls the formatter's applyUnderlineStyle with the side.
	 */
	@Override
	public void setBorderStyle(int side) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyUnderlineStyle(sheetContext, new SheetModel2[] { sheet }, cellRanges, side, null);
	}

	/**
	 * The next setters each map onto one fixed formatter method over the live range list:
	 * setUnderline, setStrike, setTopBorder and setBottomBorder use border presets 0 to 3.
	 */
	@Override
	public void setUnderline() {
		getFormatter().applyBorderPreset0Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setStrike() {
		getFormatter().applyBorderPreset1Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setTopBorder() {
		getFormatter().applyBorderPreset2Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setBottomBorder() {
		getFormatter().applyBorderPreset3Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	/**
	 * setAlignLeft and setAlignRight call setBorderStyle with 4 and 6.
	 */
	@Override
	public void setAlignLeft() {
		getFormatter().setBorderStyle(sheetContext, new SheetModel2[] { sheet }, ranges, 4, null);
	}

	@Override
	public void setJustify() {
		getFormatter().applyBorderPreset5Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setAlignRight() {
		getFormatter().setBorderStyle(sheetContext, new SheetModel2[] { sheet }, ranges, 6, null);
	}

	@Override
	public void setShrinkToFit() {
		getFormatter().applyBorderPreset7Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setWrapText(boolean wrap) {
		getFormatter().applyWrapText(sheetContext, new SheetModel2[] { sheet }, ranges, wrap, null);
	}

	/**
	 * setMergeCells, setCenterAcross, setLeftBorder and setRightBorder use side presets 0 to 3.
	 */
	@Override
	public void setMergeCells() {
		getFormatter().applySidePreset0Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setCenterAcross() {
		getFormatter().applySidePreset1Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setLeftBorder() {
		getFormatter().applySidePreset2Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	@Override
	public void setRightBorder() {
		getFormatter().applySidePreset3Cells(sheetContext, new SheetModel2[] { sheet }, ranges, null);
	}

	/**
	 * Calls the formatter's applyTextEffect with the border index and visibility.
	 */
	@Override
	public void setBorderVisible(int border, boolean visible) {
		emo.doors.CellRange[] cellRanges = new emo.doors.CellRange[ranges.size()];
		ranges.toArray(cellRanges);
		getFormatter().applyTextEffect(sheetContext, new SheetModel2[] { sheet }, cellRanges, border, visible, null);
	}

	/**
	 * The formatter is created on first use and its view refreshed from the application on every
	 * later call, so it follows the current sheet view.
	 */
	private SheetFormatAction getFormatter() {
		if (cellStyle == null) {
			cellStyle = new SheetFormatAction((SheetView)application.getSheetView());
		}else{
			cellStyle.setView((SheetView)application.getSheetView());
		}
		return cellStyle;
	}

	/**
	 * Sums each distinct selected row's height once: ranges over rows 0..2 and 1..3 sum rows 0, 1,
	 * 2 and 3.
	 */
	@Override
	public int getRowsHeight () {
		if (indexList==null) {
			indexList = new IntList();
		}
		int a = ranges.size();
		while (a-->0) {
			emo.doors.CellRange range = (emo.doors.CellRange)ranges.get(a);
			for (int r=range.getStartRow(); r<=range.getEndRow(); r++){
				if (!indexList.contains(r)){
					indexList.add(r);
				}
			}
		}
		int r = 0;
		for (a=indexList.size();a-->0;){
			r += sheet.getRowHeight(indexList.get(a));
		}
		indexList.clear();
		return r;
	}

	/**
	 * Same as getRowsHeight, for column widths.
	 */
	@Override
	public int getColumnsWidth () {
		if (indexList==null) {
			indexList = new IntList();
		}
		int a = ranges.size();
		while (a-->0) {
			emo.doors.CellRange range = (emo.doors.CellRange)ranges.get(a);
			for (int r=range.getStartCol(); r<=range.getEndCol(); r++){
				if (!indexList.contains(r)){
					indexList.add(r);
				}
			}
		}
		int r = 0;
		for (a=indexList.size();a-->0;){
			r += sheet.getColumnWidthAt(indexList.get(a));
		}
		indexList.clear();
		return r;
	}

	/**
	 * Returns the first range's top-left cell object when it is a StyledCell, otherwise null.
	 */
	@Override
	public CellAttributes getSelectedShape() {
		if (ranges != null && ranges.get(0) != null) {
			emo.doors.CellRange r = (emo.doors.CellRange)ranges.get(0);
			CellData c = sheet.getCellObject(r.getStartRow(), r.getStartCol());
			if (c instanceof StyledCell) {
				return (StyledCell)c;
			}
		}
		return null;
	}

	@Override
	public void setSelectedShape(CellAttributes shape) {
		if (ranges != null && ranges.get(0) != null && shape != null) {
			emo.doors.CellRange r = (emo.doors.CellRange)ranges.get(0);
			CellData c = sheet.getCellObject(r.getStartRow(), r.getStartCol());
			// Only cell data holding a DoorsObject of type 1703936 is changed.
			if (c != null && c.getData() instanceof DoorsObject && ((DoorsObject)c.getData()).getDoorsObjectType() == 1703936) {
				StyledCell sc;
				// A cell not already a StyledCell is wrapped in a new one built from its data and
				// style.
				if (!(c instanceof StyledCell)) {
					sc = new StyledCell(c.getData(), c.getStyle());
				}else{
					sc = (StyledCell)c;
				}
				sc.setBold(shape.isBold());
				sc.setItalic(shape.isItalic());
				sc.setUnderline(shape.isUnderline());
				sc.setStrike(shape.isStrike());
				sc.setAlign(shape.getAlign());
				// Scale and spacing arrive as percentages and are stored as factors: 150 becomes
				// 1.5.
				sc.setScaleX(shape.getScaleX() / 100f); // 水平缩放，原值为百分比值
				sc.setScaleY(shape.getScaleY() / 100f); // 垂直缩放
				sc.setSpacing(shape.getSpacing() / 100f); // 字距，原值为百分比
				sc.setRotation(shape.getRotation());
			}
		}
	}

	// 将选择区域汇总的字体属性写入字符样式，不一致的属性写入未定义值
	private void applyToWriter (CharacterStyle cha){
		// scanSelection refreshes the summary fields first; a font name that differs across the
		// selection is written as an empty string.
		scanSelection(sheet);
		cha.applyLatinFontName(sameLatinFont ? latinFontName : "");
		cha.applyAsiaFontName(sameEastAsiaFont ? eastAsiaFontName : "");
		String text = getSelectionText();
		int checkDoubleByte = 0;
		int m = 0;
		// The display font is the Latin font unless the first character of the selection text is a
		// word or full-width character by SheetUtils, which picks the East Asian font.
		if (text != null && text.length() > 0) {
			char c = text.charAt(0);
			if (SheetUtils.isWordChar(c) || SheetUtils.isFullWidthChar(c)) {
				m = 1;
			}else if (checkDoubleByte != 0 && FontUtils.isWideChar(c)) {
				m = 2;
			}
		}
		if (m == 2) {
			cha.setDisplayFontName(complexFontName);
		}else{
			cha.setDisplayFontName(m == 0 ? latinFontName : eastAsiaFontName);
		}
		// A mixed font style reports -1, a mixed size -1.0 and mixed colours null.
		cha.setFontStyle(sameFontStyle ? (byte)fontStyle : (byte)-1);
		cha.setFontSize(sameFontSize ? fontSize : -1.0F);
		if (sameFontColor) {
			cha.setForeground(fontColor);
		}else{
			cha.setForeground(null);
		}
		cha.setUnderlineType(sameUnderlineType ? underlineType : -1);
		if (sameUnderlineColor) {
			cha.setUnderlineColor(underlineColor);
		}else{
			cha.setUnderlineColor(null);
		}
		// On-off effects use three states: 2 on, 0 off, 1 mixed.
		cha.setStrikeThrough(sameStrike ? (byte)(strike ? 2 : 0) : (byte)1);
		// Double strike reports 0 when strike is already mixed, and subscript likewise when
		// superscript is mixed.
		cha.setDoubleStrike(!sameStrike ? (byte)0 : (sameDoubleStrike ? (byte)(doubleStrike ? 2 : 0) : (byte)1));
		cha.setSuperScript(sameSuperScript ? (byte)(superScript ? 2 : 0) : (byte)1);
		cha.setSubScript(!sameSuperScript ? (byte)0 : (sameSubScript ? (byte)(subScript ? 2 : 0) :
			(byte)1));
		cha.setFontShadow(sameShadow ? (byte)(shadow ? 2 : 0) : (byte)1);
		cha.setOutline(sameOutline ? (byte)(outline ? 2 : 0) : (byte)1);
		cha.setEmboss(sameEmboss ? (byte)(emboss ? 2 : 0) : (byte)1);
		cha.setEngrave(sameEngrave ? (byte)(engrave ? 2 : 0) : (byte)1);
		cha.setAllcaps(sameAllCaps ? (byte)(allCaps ? 2 : 0) : (byte)1);
		cha.setSmallcaps(sameSmallCaps ? (byte)(smallCaps ? 2 : 0) : (byte)1);
		// The complex-script name, size and style are written without a uniformity check.
		cha.applyComplexFontName(complexFontName);
		cha.applyComplexFontSize(fontSize);
		cha.setComplexFontStyle((byte)fontStyle);
		uniformFormat = sameLatinFont && sameEastAsiaFont && sameFontStyle && sameFontSize
			&& sameFontColor && sameUnderlineColor && sameStrike && sameStrike
			&& sameSuperScript && sameShadow && sameOutline
			&& sameEmboss && sameEngrave && sameAllCaps
			&& sameSmallCaps && sameSmallCaps;
	}

	// 汇总选择区域内各单元格的字体属性
	private void scanSelection (SheetModel2 sc){
		// The first range's active cell seeds the summary through loadStyle; every distinct style
		// met afterwards and every rich-text run are compared with it.
		CellFormat cf = SheetUtils.getCellStyle(sc);
		boolean multiStyle = false;
		int rows = sc.getRowCount();
		int cnt = ranges.size();
		emo.doors.CellRange r = (emo.doors.CellRange)ranges.elementAt(0);
		int lastStyle = sc.resolveIndex(r.getActiveRow(), r.getActiveCol());
		loadStyle(sc.getCellStyle2(r.getActiveRow(), r.getActiveCol()));
		for (int i=0; i<cnt; i++){
			r = (emo.doors.CellRange)ranges.elementAt(i);
			int rs = r.getStartRow();
			int re = r.getEndRow();
			int cs = r.getStartCol();
			int ce = r.getEndCol();
			// A range reaching past the sheet's row count stops at that count, but not before its
			// own start row.
			if (re > rows) {
				re = rows;
				if (re<rs) {
					re = rs;
				}
			}
			for (int y=rs; y<=re; y++) {
				// When the row's span value minus one is below the range's start or end column,
				// the style at the end column is compared as well.
				int merged = sc.getRowSpan(y) - 1;
				if (merged < cs || merged < ce){
					mergeStyle(sc.getCellStyle2(y, ce));
				}
				for (int x=cs; x<=ce; x++){
					// An index below 1 marks a cell without its own style; such cells are covered
					// by merging the view's active style, or its default style, once after the
					// scan. A repeat of the previous index is skipped.
					int version = sc.resolveIndex(y, x);
					if (version < 1) {
						multiStyle = true;
					}else if (version != lastStyle){
						mergeStyle(sc.getCellStyle2(y, x));
						lastStyle = version;
					}
					CellData data = sc.getCellObject(y, x);
					Object obj = data != null ? data.getData() : null;
					// Rich-text content is compared run by run through scanCell, since a run can
					// carry its own font settings.
					if (obj instanceof RowSpanElement){
						scanCell(cf, obj);
					}
				}
			}
		}
		if (multiStyle){
			if (sheetContext.getActiveStyle() != null) {
				mergeStyle(sheetContext.getActiveStyle());
			}else{
				mergeStyle(sheetContext.getDefaultStyle());
			}
		}
	}

	/**
	 * Each run collected from the element is compared with the summary, clearing the matching same
	 * flag on the first difference; content with no runs changes nothing.
	 */
	private void scanCell (CellFormat cf, Object data){
		ArrayList refs = CellTextBuilder.collectRefs(sheet, (RowSpanElement)data);
		if (refs == null || refs.size() == 0){
			return;
		}
		int a = refs.size();
		while (--a >= 0){
			CellRef ref = (CellRef)refs.get(a);
			if (sameLatinFont && !(latinFontName.equals(cf.getFontName(ref)))){
				sameLatinFont = false;
			}
			if (sameEastAsiaFont && !(eastAsiaFontName.equals(cf.getAsianFontName(ref)))){
				sameEastAsiaFont = false;
			}
			if (sameFontStyle && fontStyle != cf.getFontStyle(ref)){
				sameFontStyle = false;
			}
			if (sameFontSize && fontSize != cf.getFontSize(ref)){
				sameFontSize = false;
			}
			Color fc = cf.getColor303(ref);
			if (sameFontColor && ((fontColor != null && !fontColor.equals(fc))
				|| (fontColor == null && fc != null))){
				sameFontColor = false;
			}
			int al = cf.getUnderlineType(ref);
			if (sameUnderlineType && underlineType != al){
				sameUnderlineType = false;
			}
			// Underline colour stays uniform only while both the summary and the run have an
			// underline type of at least 1.
			if (underlineType < 1 | al < 1){
				sameUnderlineColor = false;
			}
			Color fc2 = cf.getColor299(ref);
			if (sameUnderlineColor && ((underlineColor != null && !underlineColor.equals(fc2))
				|| (underlineColor == null && fc2 != null))){
				sameUnderlineColor = false;
			}
			if (sameStrike && strike != ((cf.getAttr298(ref) & 1) != 0)){
				sameStrike = false;
			}
			if (sameDoubleStrike && doubleStrike != ((cf.getAttr298(ref) & 2) != 0)){
				sameDoubleStrike = false;
			}
			if (sameSuperScript && superScript != ((cf.getAttr297(ref) & 1) != 0)){
				sameSuperScript = false;
			}
			if (sameSubScript && subScript != ((cf.getAttr297(ref) & 2) != 0)){
				sameSubScript = false;
			}
			if (sameShadow && shadow != cf.isShadow(ref)){
				sameShadow = false;
			}
			if (sameOutline && outline != cf.isOutline(ref)){
				sameOutline = false;
			}
			if (sameEmboss && emboss != cf.isEmboss(ref)){
				sameEmboss = false;
			}
			if (sameEngrave && engrave != cf.isEngrave(ref)){
				sameEngrave = false;
			}
			if (sameAllCaps && allCaps != ((cf.getAttr295(ref) & 2) != 0)){
				sameAllCaps = false;
			}
			if (sameSmallCaps && smallCaps != ((cf.getAttr295(ref) & 1) != 0)){
				sameSmallCaps = false;
			}
		}
	}

	/**
	 * Compares one cell style with the summary. The underline type is read from the style's
	 * alignment field and the underline colour from its backColor field, the same fields loadStyle
	 * reads them from.
	 */
	private void mergeStyle (CellStyle2 style){
		if (style == null) {
			return;
		}
		if (sameLatinFont && !(latinFontName.equals(style.latinFontName))){
			sameLatinFont = false;
		}
		if (sameEastAsiaFont && !(eastAsiaFontName.equals(style.eastAsiaFontName))){
			sameEastAsiaFont = false;
		}
		if (sameFontStyle && fontStyle != style.fontStyle){
			sameFontStyle = false;
		}
		if (sameFontSize && fontSize != style.fontSize){
			sameFontSize = false;
		}
		if (sameFontColor && ((fontColor != null && !fontColor.equals(style.fontColor))
			|| (fontColor == null && style.fontColor != null))){
			sameFontColor = false;
		}
		if (sameUnderlineType && underlineType != style.alignment){
			sameUnderlineType = false;
		}
		if (underlineType < 1 || style.alignment < 1){
			sameUnderlineColor = false;
		}
		if (sameUnderlineColor && ((underlineColor != null && !underlineColor.equals(style.backColor))
			|| (underlineColor == null && style.backColor != null))){
			sameUnderlineColor = false;
		}
		if (sameStrike && strike != ((style.flagsC & 1) != 0)){
			sameStrike = false;
		}
		if (sameDoubleStrike && doubleStrike != ((style.flagsC & 2) != 0)){
			sameDoubleStrike = false;
		}
		if (sameSuperScript && superScript != ((style.flagsE & 1) != 0)){
			sameSuperScript = false;
		}
		if (sameSubScript && subScript != ((style.flagsE & 2) != 0)){
			sameSubScript = false;
		}
		if (sameShadow && shadow != ((style.flagsG & 1) != 0)){
			sameShadow = false;
		}
		if (sameOutline && outline != ((style.flagsG & 2) != 0)){
			sameOutline = false;
		}
		if (sameEmboss && emboss != ((style.flagsG & 4) != 0)){
			sameEmboss = false;
		}
		if (sameEngrave && engrave != ((style.flagsG & 8) != 0)){
			sameEngrave = false;
		}
		// Caps are compared by the whole flagsI value: 2 for all caps, 1 for small caps.
		if (sameAllCaps && allCaps != (style.flagsI == 2)){
			sameAllCaps = false;
		}
		if (sameSmallCaps && smallCaps != (style.flagsI == 1)){
			sameSmallCaps = false;
		}
	}

	/**
	 * Resets every same flag to true and the summary to the DoorsConfig defaults. A null style
	 * keeps those defaults; otherwise names and size are copied, and other properties only when
	 * the style marks them as set.
	 */
	private void loadStyle (CellStyle2 style){
		sameLatinFont = true;
		sameEastAsiaFont = true;
		sameFontStyle = true;
		sameFontSize = true;
		sameFontColor = true;
		sameUnderlineType = true;
		sameUnderlineColor = true;
		sameStrike = true;
		sameDoubleStrike = true;
		sameSuperScript = true;
		sameSubScript = true;
		sameShadow = true;
		sameOutline = true;
		sameEmboss = true;
		sameEngrave = true;
		sameAllCaps = true;
		sameSmallCaps = true;
		latinFontName = DoorsConfig.primaryFallbackName;
		eastAsiaFontName = DoorsConfig.secondaryFallbackName;
		fontSize = DoorsConfig.fontHeight;
		complexFontName = null;
		fontStyle = 0;
		fontColor = null;
		underlineType = 0;
		underlineColor = null;
		strike = false;
		doubleStrike = false;
		superScript = false;
		subScript = false;
		shadow = false;
		outline = false;
		emboss = false;
		engrave = false;
		allCaps = false;
		smallCaps = false;
		if (style == null){
			return;
		}
		latinFontName = style.latinFontName;
		eastAsiaFontName = style.eastAsiaFontName;
		complexFontName = style.complexFontName;
		if (style.hasFontStyle) {
			fontStyle = style.fontStyle;
		}
		fontSize = style.fontSize;
		if (style.hasFontColor) {
			fontColor = style.fontColor;
		}
		if (style.hasAlignment) {
			underlineType = style.alignment;
		}
		if (style.hasBackColor) {
			underlineColor = style.backColor;
		}
		if (style.hasFlagsC) {
			strike = (style.flagsC & 1) != 0;
			doubleStrike = (style.flagsC & 2) != 0;
		}
		if (style.hasFlagsE) {
			superScript = (style.flagsE & 1) != 0;
			subScript = (style.flagsE & 2) != 0;
		}
		if (style.hasFlagsG) {
			shadow = (style.flagsG & 1) != 0;
			outline = (style.flagsG & 2) != 0;
			emboss = (style.flagsG & 4) != 0;
			engrave = (style.flagsG & 8) != 0;
		}
		if (style.hasFlagsI) {
			allCaps = (style.flagsI & 2) != 0;
			smallCaps = (style.flagsI & 1) != 0;
		}
	}

	/**
	 * 遍历所有选区，获取其效果边框，应用到图表样式对象中
	 * @param style
	 *        图表的样式对象
	 */
	private void applyBorders(ChartStyle style) {
		
		// Base style of the view; it stands in for cells with index -1 when it carries borders,
		// and supplies fallback colours at the end.
		CellStyle2 attrs = this.sheetContext.getBaseStyle();
		
		boolean cellAttr = (attrs != null && attrs.hasBorder()) ? true : false;
		
		// -3 表示尚未确定
		int[] borders = new int[8];
		
		for(int i = 0; i < borders.length; i++) {
			borders[i] = -3;
		}
		
		// 边框的颜色: 上 右 下 左 斜线1 斜线2 纵内 横内
		Color[] colors = new Color[8];
		
		// 边框的粗细: 顺序同上
		float[] widths = new float[8];
		
		// status records the selection's shape across ranges: 1 no inner lines, 2 from ranges
		// wider than one column, 3 from ranges taller than one row, 4 both, and once 4 it stays 4.
		// A 3x1 range gives 3; adding a 1x3 range then gives 4.
		int status = 1, type;
		
		SheetFlags flags = this.sheetContext.getSheetFlags();
		
		int count = this.ranges.size();
		
		for(int i = 0; i < count; i++) {
			
			CellRange r = (CellRange) this.ranges.get(i);
			
			int r0 = r.getStartRow(), c0 = r.getStartColumn(), r1 = r.getEndRow(), c1 = r.getEndColumn();
			
			int nr = r1 - r0 + 1, nc = c1 - c0 + 1;
			
			//获得部分选区的边框类别
			type = findBorderEdge(r0, c0);
			
			if(status != 4) {
				
				if(nr != 1) {
					if(status == 2) status = 4;
					else status = 3;
				}
				
				if(nc != 1) {
					if(status == 3) status = 4;
					else status = 2;
				}
			}
			
			// A range covered by a merged area of matching shape (single row with status 2, single
			// column with status 3, block with status 4) resets status to 1.
			if((status == 2 && type == 0)
					|| (status == 3 && type == 1)
					|| (status == 4 && type == 2)) {

				status = 1;
			}
			
			// Whole-column ranges are cut to the used rows, at least two, and whole-row ranges to
			// the used columns the same way, so the per-cell style matrix below stays small.
			if(nr == 1048576) { //点了全选，行号最多,取实际使用的行
				
				r1 = Math.min(Math.min(r1, this.sheet.getUsedRowCount()), this.sheet.getLastRow());
				
				if(r1 <= r0) {
					r1 = r0 + 1;
					nr = 2;
				} else {
					nr = r1 - r0 + 1;
				}
			}
			
			if(nc == 16384) { //点了全选，列号最多,取实际使用的列
				
				c1 = Math.min(c1, this.sheet.getUsedColumns());
				
				if(c1 <= c0) {
					c1 = c0 + 1;
					nc = 2;
				} else {
					nc = c1 - c0 + 1;
				}
			}
			
			// Styles are fetched once per run of equal indexes and cloned only when they carry
			// borders; borderless styles become null.
			int prevXF = -1;
			
			CellStyle2[][] cellAttrs = new CellStyle2[nr][nc];
			
			CellStyle2 attr = null;
			
			for(int row = 0; row < nr; row++) {
				
				for(int col = 0; col < nc; col++) {
					
					int xf = this.sheet.resolveIndex(r0 + row, c0 + col);
					
					if(xf != prevXF) {
						
						prevXF = xf;
						
						attr = flags.getStyle(xf);
						
						if(attr != null && attr.hasBorder()) {
							attr = (CellStyle2) attr.clone();
						} else {
							attr = null;
						}
					}
					
					// A cell with index -1 uses the base style when that one carries borders.
					cellAttrs[row][col] = (xf == -1 && cellAttr)? attrs: attr;
				}
			}
			
			//上边框
			resolveTopBorder(this.sheet, r0, c0, cellAttrs[0], borders, colors, widths);
			
			//右边框
			resolveRightBorder(this.sheet, r0, c0, c1, cellAttrs, borders, colors, widths);
			
			//下边框
			resolveLeftEdge(this.sheet, c0, r1, cellAttrs[nr - 1], borders, colors, widths);
			
			//左边框
			resolveTopEdge(this.sheet, r0, c0, cellAttrs, borders, colors, widths);
			
			//斜边框1
			resolveEdgeFour(cellAttrs, borders, colors, widths);
			
			//斜边框2
			resolveEdgeFive(cellAttrs, borders, colors, widths);
			
			//纵内边框
			resolveInnerVertical(cellAttrs, borders, colors, widths);
			
			//横内边框
			resolveInnerHorizontal(cellAttrs, borders, colors, widths);
			
			//按合并区域的形状去掉内边框
			switch(type) {
			
			// Inner borders are dropped by merged shape: a single-row merge clears slot 6, a
			// single-column merge slot 7, a block merge both.
			case 0:
				borders[6] = -1;
				break;
	
			case 1:
				borders[7] = -1;
				break;
	
			case 2:
				borders[7] = -1;
				borders[6] = -1;
				break;

			default:
				break;
			}
		}
		
		// Mode 2 is set and the grid flags follow the final status.
		style.setMode(2);
		
		if(status == 1) {
			style.setRangeGrid(true);
			style.setBlockGrid(true);
		
		} else if(status == 2) {
			style.setRangeSecondInnerOnly(true);
			style.setBlockSecondInnerOnly(true);
		
		} else if(status == 3) {
			style.setRangeFirstInnerOnly(true);
			style.setBlockFirstInnerOnly(true);
		
		} else if(status == 4) {
			style.setRangeBothInner(true);
			style.setBlockBothInner(true);
		
		}
		
		//上右下左, 斜线1, 斜线2, 纵内, 横内
		Color c = null;
		
		// A slot never determined becomes -1; a present border with no colour of its own takes the
		// base style's matching colour, or stays null.
		if(borders[0] == -3) {
			borders[0] = -1;
		} else if(borders[0] > -1) {
			
			if(colors[0] == null) {
				if(attrs != null && attrs.hasTopBorder && attrs.topBorderColor != null) {
					colors[0] = attrs.topBorderColor;
				} else {
					colors[0] = c;
				}
			}
		}
		
		if(borders[1] == -3) {
			borders[1] = -1;
		} else if(borders[1] > -1) {
			
			if(colors[1] == null) {
				
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[1] = attrs.rightBorderColor;
				} else {
					colors[1] = c;
				}
			}
		}
		
		if(borders[2] == -3) {
			borders[2] = -1;
		} else if(borders[2] > -1) {
			
			if(colors[2] == null) {
				
				if(attrs != null && attrs.hasBottomBorder && attrs.bottomBorderColor != null) {
					colors[2] = attrs.bottomBorderColor;
				} else {
					colors[2] = c;
				}
			}
		}
		
		if(borders[3] == -3) {
			borders[3] = -1;
		} else if(borders[3] > -1) {
			
			if(colors[3] == null) {
				
				if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[3] = attrs.leftBorderColor;
				} else {
					colors[3] = c;
				}
			}
		}
		
		if(borders[4] == -3) {
			borders[4] = -1;
		} else if(borders[4] > -1) {
			
			if(colors[4] == null) {
				
				if(attrs != null && attrs.hasDiagonalUp && attrs.diagonalUpColor != null) {
					colors[4] = attrs.diagonalUpColor;
				} else {
					colors[4] = c;
				}
			}
		}
		
		if(borders[5] == -3) {
			borders[5] = -1;
		} else if(borders[5] > -1) {
			
			if(colors[5] == null) {
				
				if(attrs != null && attrs.hasDiagonalDown && attrs.diagonalDownColor != null) {
					colors[5] = attrs.diagonalDownColor;
				} else {
					colors[5] = c;
				}
			}
		}
		
		//纵内
		if(borders[6] == -3) {
			borders[6] = -1;
		} else if(borders[6] > -1) {
			
			// The inner slots borrow the base style's right colour first, then its left colour.
			if(colors[6] == null) {
				
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[6] = attrs.rightBorderColor;
				} else if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[6] = attrs.leftBorderColor;
				} else {
					colors[6] = c;
				}
			}
		}
		
		//横内
		if(borders[7] == -3) {
			borders[7] = -1;
		} else if(borders[7] > -1) {
			
			if(colors[7] == null) {
				
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[7] = attrs.rightBorderColor;
				} else if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[7] = attrs.leftBorderColor;
				} else {
					colors[7] = c;
				}
			}
		}
		
		// Any slot holding the mixed marker sets the matching Mixed flag and clears allowFlagV.
		this.allowFlagV = true;
		
		//上
		if(borders[0] == this.borderStyle) {
			style.setTopMixed(true);
			this.allowFlagV = false;
		} else if(borders[0] >= 0) {
			style.setTopPresent(true);
			style.setTopType(borders[0]);
			style.setTopColor(colors[0]);
			style.setTopWidth(widths[0]);
		}
		
		//右
		if(borders[1] == this.borderStyle) {
			style.setRightMixed(true);
			this.allowFlagV = false;
		} else if(borders[1] >= 0) {
			
			// On a right-to-left sheet the right slot is reported as the left side, and the left
			// slot as the right side.
			if(this.sheet.isRightToLeft()) {
				style.setLeftPresent(true);
				style.setLeftType(borders[1]);
				style.setLeftColor(colors[1]);
				style.setLeftWidth(widths[1]);
			} else {
				style.setRightPresent(true);
				style.setRightType(borders[1]);
				style.setRightColor(colors[1]);
				style.setRightWidth(widths[1]);
			}
		}
		
		//下
		if(borders[2] == this.borderStyle) {
			style.setBottomMixed(true);
			this.allowFlagV = false;
		} else if(borders[2] >= 0) {
			style.setBottomPresent(true);
			style.setBottomType(borders[2]);
			style.setBottomColor(colors[2]);
			style.setBottomWidth(widths[2]);
		}
		
		//左
		if(borders[3] == this.borderStyle) {
			style.setLeftMixed(true);
			this.allowFlagV = false;
		} else if(borders[3] >= 0) {
			
			if(this.sheet.isRightToLeft()) {
				style.setRightPresent(true);
				style.setRightType(borders[3]);
				style.setRightColor(colors[3]);
				style.setRightWidth(widths[3]);
			} else {
				style.setLeftPresent(true);
				style.setLeftType(borders[3]);
				style.setLeftColor(colors[3]);
				style.setLeftWidth(widths[3]);
			}
		}

		//斜线2
		if(borders[5] == this.borderStyle) {
			// Slot 5 fills the first-diagonal fields with the down-diagonal values, and slot 4 the
			// second-diagonal fields with the up-diagonal values.
			style.setFirstDiagonalMixed(true);
			this.allowFlagV = false;
		} else if(borders[5] >= 0) {
			style.setFirstDiagonalPresent(true);
			style.setDiagonalDownStyle(borders[5]);
			style.setDiagonalDownColor(colors[5]);
			style.setDiagonalDownWidth(widths[5]);
		}
		
		//斜线1
		if(borders[4] == this.borderStyle) {
			style.setSecondDiagonalMixed(true);
			this.allowFlagV = false;
		} else if(borders[4] >= 0) {
			style.setSecondDiagonalPresent(true);
			style.setDiagonalUpStyle(borders[4]);
			style.setDiagonalUpColor(colors[4]);
			style.setDiagonalUpWidth(widths[4]);
		}
		
		//纵内
		if(borders[6] == this.borderStyle) {
			style.setSecondInnerMixed(true);
			this.allowFlagV = false;
		} else if(borders[6] >= 0) {
			style.setSecondInnerPresent(true);
			style.setSecondInnerType(borders[6]);
			style.setSecondInnerColor(colors[6]);
			style.setSecondInnerWidth(widths[6]);
		}
		
		//横内
		if(borders[7] == this.borderStyle) {
			style.setFirstInnerMixed(true);
			this.allowFlagV = false;
		} else if(borders[7] >= 0) {
			style.setInnerPresent(true);
			style.setFirstInnerType(borders[7]);
			style.setFirstInnerColor(colors[7]);
			style.setFirstInnerWidth(widths[7]);
		}
		
		// The shape kind is computed after every flag above has been set.
		style.setShape(style.computeKind());
	}

	/**
	 * 获取选区所在合并区域的形状
	 * @param r
	 *        行
	 *        
	 * @param c
	 *        列
	 *        
	 * @return 0 单行合并区域, 1 单列合并区域, 2 多行多列合并区域, 3 其它
	 */
	private int findBorderEdge(int r, int c) {
		
		// The loop leaves max_row and max_col at the last range's end corner; a merged area
		// containing (r, c) counts only if it ends there. Areas one row tall give 0, other areas
		// wider than one column give 2, single-column areas give 1; no match or no merged areas
		// gives 3.
		Vector region = this.sheet.getMergedRanges();
		
		if(region == null)	return 3;
		
		CellRange r1;
		
		int count = this.ranges.size();
		
		int max_row = 0, max_col = 0;
		
		for(int i = 0; i < count; i++) {
			r1 = (CellRange)this.ranges.get(i);
			max_row = r1.getEndRow();
			max_col = r1.getEndColumn();
		}
		
		count = region.size();
		
		for(int j = 0; j < count; j++) {
			r1 = (CellRange) region.get(j);
			
			final int e = r1.getEndRow();
			
			if(r1.getStartRow() <= r && e >= r && r1.getStartColumn() <= c && r1.getEndColumn() >= c) {
				
				if(r1.getEndRow() == max_row && r1.getEndColumn() == max_col) {
					
					if(r1.getStartRow() == r1.getEndRow() && r1.getEndColumn() == max_col) {
						return 0;
					} else if(r1.getStartColumn() != r1.getEndColumn() && r1.getEndColumn() == max_col) {
						return 2;
					} else {
						return 1;
					}
				}
			}
		}
		
		return 3;
	}

	/**
	 * Settles slot 0 from the top row of styles. An undetermined slot is seeded from the first
	 * cell: its top border and the bottom border of the cell above are weighed with
	 * BorderMatcher.dominates and the winner kept, or -1 when neither has one. Every further cell
	 * must resolve to the same style, width and colour, or the slot takes the mixed marker and the
	 * scan stops. Row 0 has no cell above.
	 */
	private void resolveTopBorder(SheetModel2 sheet, final int row,
			final int col, CellStyle2 attrs[], int borders[], Color colors[],
			float widths[]) {

		if(borders[0] == this.borderStyle) {
			return;
		}

		int rindex = 0;

		if(borders[0] == -3) {

			if(attrs[0] != null && attrs[0].hasTopBorder && attrs[0].topBorderStyle != -1) {
				
				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle > -1) {
					
					// A missing colour on either side is compared as the sheet's default border
					// colour, or the window font colour when the sheet has none.
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor != null? attr.bottomBorderColor: color;
					
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor,
							attrs[0].topBorderStyle, attrs[0].topBorderWidth, attrs[0].topBorderColor != null ? attrs[0].topBorderColor: color)) {
						
						borders[0] = attr.bottomBorderStyle;
						colors[0] = attr.bottomBorderColor;
						widths[0] = attr.bottomBorderWidth;
						
					} else {
						
						borders[0] = attrs[0].topBorderStyle;
						colors[0] = attrs[0].topBorderColor;
						widths[0] = attrs[0].topBorderWidth;
					}
				} else {
					borders[0] = attrs[0].topBorderStyle;
					colors[0] = attrs[0].topBorderColor;
					widths[0] = attrs[0].topBorderWidth;
				}
				} else {
					borders[0] = attrs[0].topBorderStyle;
					colors[0] = attrs[0].topBorderColor;
					widths[0] = attrs[0].topBorderWidth;
				}
			} else {

				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle != -1) {
					
					borders[0] = attr.bottomBorderStyle;
					colors[0] = attr.bottomBorderColor;
					widths[0] = attr.bottomBorderWidth;
				} else {
					borders[0] = -1;
				}
				} else {
					borders[0] = -1;
				}
			}

			rindex = 1;
		}

		for(int i = rindex, length = attrs.length; i < length; i++) {

			if(attrs[i] != null && attrs[i].hasTopBorder && attrs[i].topBorderStyle != -1) {
				
				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col + i);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor != null? attr.bottomBorderColor: color;

					// An above-neighbour border that differs from the slot already makes the side
					// mixed, before dominance is checked.
					if(bstyle != borders[0] || bwidth != widths[0]
							|| (attr.bottomBorderColor == null && colors[0] != null)
							|| (attr.bottomBorderColor != null && !attr.bottomBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
					
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[i].topBorderStyle, attrs[i].topBorderWidth, attrs[i].topBorderColor != null ? attrs[i].topBorderColor: color)) {
							
						borders[0] = attr.bottomBorderStyle;
						colors[0] = attr.bottomBorderColor;
						widths[0] = attr.bottomBorderWidth;
					} else {
						borders[0] = attrs[i].topBorderStyle;
						colors[0] = attrs[i].topBorderColor;
						widths[0] = attrs[i].topBorderWidth;
					}
				} else {

					if(attrs[i].topBorderStyle != borders[0] || attrs[i].topBorderWidth != widths[0]
							|| (attrs[i].topBorderColor == null && colors[0] != null)
							|| (attrs[i].topBorderColor != null && !attrs[i].topBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				}
				} else {
					if(attrs[i].topBorderStyle != borders[0] || attrs[i].topBorderWidth != widths[0]
							|| (attrs[i].topBorderColor == null && colors[0] != null)
							|| (attrs[i].topBorderColor != null && !attrs[i].topBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				}
			} else {

				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col + i);

				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle != -1) {
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor;
					
					if(bstyle != borders[0] || bwidth != widths[0]
							|| (bcolor == null && colors[0] != null)
							|| (bcolor != null && !bcolor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				} else {

					// With no border on either side of this edge, the side becomes mixed only if
					// earlier cells gave one.
					if(borders[0] > -1) {
						borders[0] = this.borderStyle;
						break;
					}
				}
				} else {
					if(borders[0] > -1) {
						borders[0] = this.borderStyle;
						break;
					}
				}
			}
		}
	}

	/**
	 * Settles slot 1 the same way down column j, the last column of the matrix, weighing each
	 * cell's right border against the left border of the cell in column c1 + 1; at column 16383
	 * there is no neighbour to read.
	 */
	private void resolveRightBorder(SheetModel2 sheet, final int row,
			final int col, final int c1, CellStyle2 attrs[][], int borders[],
			Color colors[], float widths[]) {

		if(borders[1] == this.borderStyle) {
			return;
		}

		int j = c1 - col;
		int rindex = 0;

		if(borders[1] == -3) {

			if(attrs[0][j] != null && attrs[0][j].hasRightBorder && attrs[0][j].rightBorderStyle != -1) {
				
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row, c1 + 1);
				
				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor != null? attr.leftBorderColor: color;
					
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[0][j].rightBorderStyle, attrs[0][j].rightBorderWidth, attrs[0][j].rightBorderColor != null ? attrs[0][j].rightBorderColor: color)) {
						
						borders[1] = attr.leftBorderStyle;
						colors[1] = attr.leftBorderColor;
						widths[1] = attr.leftBorderWidth;
					} else {
						borders[1] = attrs[0][j].rightBorderStyle;
						colors[1] = attrs[0][j].rightBorderColor;
						widths[1] = attrs[0][j].rightBorderWidth;
					}
				} else {
					borders[1] = attrs[0][j].rightBorderStyle;
					colors[1] = attrs[0][j].rightBorderColor;
					widths[1] = attrs[0][j].rightBorderWidth;
				}
				} else {
					borders[1] = attrs[0][j].rightBorderStyle;
					colors[1] = attrs[0][j].rightBorderColor;
					widths[1] = attrs[0][j].rightBorderWidth;
				}
			} else {
				
				if(c1 < 16383) {
				
				CellStyle2 attr = sheet.getCellStyle(row, c1 + 1);

				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle != -1) {
					borders[1] = attr.leftBorderStyle;
					colors[1] = attr.leftBorderColor;
					widths[1] = attr.leftBorderWidth;
				} else {
					borders[1] = -1;
				}
				} else {
					borders[1] = -1;
				}
			}

			rindex = 1;
		}

		for(int i = rindex, length = attrs.length; i < length; i++) {

			if(attrs[i][j] != null && attrs[i][j].hasRightBorder && attrs[i][j].rightBorderStyle != -1) {
				
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row + i, c1 + 1);
				
				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor != null? attr.leftBorderColor: color;

					if(bstyle != borders[1] || bwidth != widths[1]
							|| (attr.leftBorderColor == null && colors[1] != null)
							|| (attr.leftBorderColor != null && !attr.leftBorderColor.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}

					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[i][j].rightBorderStyle, attrs[i][j].rightBorderWidth, attrs[i][j].rightBorderColor != null ? attrs[i][j].rightBorderColor: color)) {
					
						borders[1] = attr.leftBorderStyle;
						colors[1] = attr.leftBorderColor;
						widths[1] = attr.leftBorderWidth;
					} else {
						borders[1] = attrs[i][j].rightBorderStyle;
						colors[1] = attrs[i][j].rightBorderColor;
						widths[1] = attrs[i][j].rightBorderWidth;
					}
				} else {

					if(attrs[i][j].rightBorderStyle != borders[1]
							|| attrs[i][j].rightBorderWidth != widths[1]
							|| (attrs[i][j].rightBorderColor == null && colors[1] != null)
							|| (attrs[i][j].rightBorderColor != null && !attrs[i][j].rightBorderColor
									.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				}
				} else {
					if(attrs[i][j].rightBorderStyle != borders[1]
							|| attrs[i][j].rightBorderWidth != widths[1]
							|| (attrs[i][j].rightBorderColor == null && colors[1] != null)
							|| (attrs[i][j].rightBorderColor != null && !attrs[i][j].rightBorderColor
									.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				}
			} else {
				
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row + i, c1 + 1);

				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle != -1) {
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor;
					
					if(bstyle != borders[1] || bwidth != widths[1]
							|| (bcolor == null && colors[1] != null)
							|| (bcolor != null && !bcolor.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				} else {
					if(borders[1] > -1) {
						borders[1] = this.borderStyle;
						break;
					}
				}
				} else {
					if(borders[1] > -1) {
						borders[1] = this.borderStyle;
						break;
					}
				}
			}
		}
	}

    /**
     * Fills slot 2 from the given row of styles, using each element's left fields and the
     * neighbour's right fields, with the same seed-then-agree rule as resolveTopBorder but
     * BorderMatcher.matches choosing the winner. The call passes c0 as top and r1 as left, and the
     * neighbour is read with getStyleAt(left + 1, top + i).
     */
    private void resolveLeftEdge(SheetModel2 model, int top, int left, CellStyle2[] styles,
                                    int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[2] == this.borderStyle) return;

        CellStyle2 neighbor;

        int i = 0;

        if (alphas[2] == -3) {
            if (styles[0] != null && styles[0].leftSet && styles[0].leftStyle != -1) {
                if (left < 1048575) {
                    neighbor = model.getStyleAt(left + 1, top);
                    if (neighbor != null && neighbor.rightSet && neighbor.rightStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        if (BorderMatcher.matches(neighbor.rightStyle, neighbor.rightWidth,
                                neighbor.rightColor != null ? neighbor.rightColor : bg,
                                styles[0].leftStyle, styles[0].leftWidth,
                                styles[0].leftColor != null ? styles[0].leftColor : bg)) {
                            alphas[2] = neighbor.rightStyle;
                            colors[2] = neighbor.rightColor;
                            thicknesses[2] = neighbor.rightWidth;
                        } else {
                            alphas[2] = styles[0].leftStyle;
                            colors[2] = styles[0].leftColor;
                            thicknesses[2] = styles[0].leftWidth;
                        }
                    } else {
                        alphas[2] = styles[0].leftStyle;
                        colors[2] = styles[0].leftColor;
                        thicknesses[2] = styles[0].leftWidth;
                    }
                } else {
                    alphas[2] = styles[0].leftStyle;
                    colors[2] = styles[0].leftColor;
                    thicknesses[2] = styles[0].leftWidth;
                }
            } else if (left < 1048575) {
                neighbor = model.getStyleAt(left + 1, top);
                if (neighbor != null && neighbor.rightSet && neighbor.rightStyle != -1) {
                    alphas[2] = neighbor.rightStyle;
                    colors[2] = neighbor.rightColor;
                    thicknesses[2] = neighbor.rightWidth;
                } else {
                    alphas[2] = -1;
                }
            } else {
                alphas[2] = -1;
            }
            i = 1;
        }

        int len = styles.length;
        while (i < len) {
            if (styles[i] != null && styles[i].leftSet && styles[i].leftStyle != -1) {
                if (left < 1048575) {
                    neighbor = model.getStyleAt(left + 1, top + i);
                    if (neighbor != null && neighbor.rightSet && neighbor.rightStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        // A neighbour border must first equal the slot exactly; only then does
                        // matches pick which side's values are kept.
                        if (neighbor.rightStyle == alphas[2]
                                && neighbor.rightWidth == thicknesses[2]
                                && (neighbor.rightColor != null || colors[2] == null)
                                && (neighbor.rightColor == null || neighbor.rightColor.equals(colors[2]))) {
                            if (BorderMatcher.matches(neighbor.rightStyle, neighbor.rightWidth,
                                    neighbor.rightColor != null ? neighbor.rightColor : bg,
                                    styles[i].leftStyle, styles[i].leftWidth,
                                    styles[i].leftColor != null ? styles[i].leftColor : bg)) {
                                alphas[2] = neighbor.rightStyle;
                                colors[2] = neighbor.rightColor;
                                thicknesses[2] = neighbor.rightWidth;
                            } else {
                                alphas[2] = styles[i].leftStyle;
                                colors[2] = styles[i].leftColor;
                                thicknesses[2] = styles[i].leftWidth;
                            }
                        } else {
                            alphas[2] = this.borderStyle;
                            return;
                        }
                    } else if (styles[i].leftStyle != alphas[2]
                            || styles[i].leftWidth != thicknesses[2]
                            || (styles[i].leftColor == null && colors[2] != null)
                            || (styles[i].leftColor != null && !styles[i].leftColor.equals(colors[2]))) {
                        alphas[2] = this.borderStyle;
                        return;
                    }
                } else if (styles[i].leftStyle != alphas[2]
                        || styles[i].leftWidth != thicknesses[2]
                        || (styles[i].leftColor == null && colors[2] != null)
                        || (styles[i].leftColor != null && !styles[i].leftColor.equals(colors[2]))) {
                    alphas[2] = this.borderStyle;
                    return;
                }
            } else {
                if (left < 1048575) {
                    neighbor = model.getStyleAt(left + 1, top + i);
                    if (neighbor == null || !neighbor.rightSet || neighbor.rightStyle == -1) {
                        if (alphas[2] > -1) {
                            alphas[2] = this.borderStyle;
                            return;
                        }
                    } else if (neighbor.rightStyle != alphas[2]
                            || neighbor.rightWidth != thicknesses[2]
                            || (neighbor.rightColor == null && colors[2] != null)
                            || (neighbor.rightColor != null && !neighbor.rightColor.equals(colors[2]))) {
                        alphas[2] = this.borderStyle;
                        return;
                    }
                } else if (alphas[2] > -1) {
                    alphas[2] = this.borderStyle;
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Fills slot 3 from the first element of each row, using the element's top fields and the
     * bottom fields of the style from getStyleAt(top + i, left - 1), with the same seed-then-agree
     * rule; at left 0 there is no neighbour.
     */
    private void resolveTopEdge(SheetModel2 model, int top, int left, CellStyle2[][] styles,
                                   int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[3] == this.borderStyle) return;

        CellStyle2 neighbor;

        int i = 0;

        if (alphas[3] == -3) {
            if (styles[0][0] != null && styles[0][0].topSet && styles[0][0].topStyle != -1) {
                if (left > 0) {
                    neighbor = model.getStyleAt(top, left - 1);
                    if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        if (BorderMatcher.matches(neighbor.bottomStyle, neighbor.bottomWidth,
                                neighbor.bottomColor != null ? neighbor.bottomColor : bg,
                                styles[0][0].topStyle, styles[0][0].topWidth,
                                styles[0][0].topColor != null ? styles[0][0].topColor : bg)) {
                            alphas[3] = neighbor.bottomStyle;
                            colors[3] = neighbor.bottomColor;
                            thicknesses[3] = neighbor.bottomWidth;
                        } else {
                            alphas[3] = styles[0][0].topStyle;
                            colors[3] = styles[0][0].topColor;
                            thicknesses[3] = styles[0][0].topWidth;
                        }
                    } else {
                        alphas[3] = styles[0][0].topStyle;
                        colors[3] = styles[0][0].topColor;
                        thicknesses[3] = styles[0][0].topWidth;
                    }
                } else {
                    alphas[3] = styles[0][0].topStyle;
                    colors[3] = styles[0][0].topColor;
                    thicknesses[3] = styles[0][0].topWidth;
                }
            } else if (left > 0) {
                neighbor = model.getStyleAt(top, left - 1);
                if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle != -1) {
                    alphas[3] = neighbor.bottomStyle;
                    colors[3] = neighbor.bottomColor;
                    thicknesses[3] = neighbor.bottomWidth;
                } else {
                    alphas[3] = -1;
                }
            } else {
                alphas[3] = -1;
            }
            i = 1;
        }

        int len = styles.length;
        while (i < len) {
            if (styles[i][0] != null && styles[i][0].topSet && styles[i][0].topStyle != -1) {
                if (left > 0) {
                    neighbor = model.getStyleAt(top + i, left - 1);
                    if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        if (neighbor.bottomStyle == alphas[3]
                                && neighbor.bottomWidth == thicknesses[3]
                                && (neighbor.bottomColor != null || colors[3] == null)
                                && (neighbor.bottomColor == null || neighbor.bottomColor.equals(colors[3]))) {
                            if (BorderMatcher.matches(neighbor.bottomStyle, neighbor.bottomWidth,
                                    neighbor.bottomColor != null ? neighbor.bottomColor : bg,
                                    styles[i][0].topStyle, styles[i][0].topWidth,
                                    styles[i][0].topColor != null ? styles[i][0].topColor : bg)) {
                                alphas[3] = neighbor.bottomStyle;
                                colors[3] = neighbor.bottomColor;
                                thicknesses[3] = neighbor.bottomWidth;
                            } else {
                                alphas[3] = styles[i][0].topStyle;
                                colors[3] = styles[i][0].topColor;
                                thicknesses[3] = styles[i][0].topWidth;
                            }
                        } else {
                            alphas[3] = this.borderStyle;
                            return;
                        }
                    } else if (styles[i][0].topStyle != alphas[3]
                            || styles[i][0].topWidth != thicknesses[3]
                            || (styles[i][0].topColor == null && colors[3] != null)
                            || (styles[i][0].topColor != null && !styles[i][0].topColor.equals(colors[3]))) {
                        alphas[3] = this.borderStyle;
                        return;
                    }
                } else if (styles[i][0].topStyle != alphas[3]
                        || styles[i][0].topWidth != thicknesses[3]
                        || (styles[i][0].topColor == null && colors[3] != null)
                        || (styles[i][0].topColor != null && !styles[i][0].topColor.equals(colors[3]))) {
                    alphas[3] = this.borderStyle;
                    return;
                }
            } else {
                if (left > 0) {
                    neighbor = model.getStyleAt(top + i, left - 1);
                    if (neighbor == null || !neighbor.bottomSet || neighbor.bottomStyle == -1) {
                        if (alphas[3] > -1) {
                            alphas[3] = this.borderStyle;
                            return;
                        }
                    } else if (neighbor.bottomStyle != alphas[3]
                            || neighbor.bottomWidth != thicknesses[3]
                            || (neighbor.bottomColor == null && colors[3] != null)
                            || (neighbor.bottomColor != null && !neighbor.bottomColor.equals(colors[3]))) {
                        alphas[3] = this.borderStyle;
                        return;
                    }
                } else if (alphas[3] > -1) {
                    alphas[3] = this.borderStyle;
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Slot 4 is uniform only when every cell in the matrix carries the same diagonal style, width
     * and colour, or none does; a seeded style with any cell lacking it becomes mixed.
     */
    private void resolveEdgeFour(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[4] == this.borderStyle) return;
        if (alphas[4] == -3) {
            if (styles[0][0] != null && styles[0][0].edgeFourSet && styles[0][0].edgeFourStyle != -1) {
                alphas[4] = styles[0][0].edgeFourStyle;
                colors[4] = styles[0][0].edgeFourColor;
                thicknesses[4] = styles[0][0].edgeFourWidth;
            } else {
                alphas[4] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (styles[i][j] != null && styles[i][j].edgeFourSet
                        && styles[i][j].edgeFourStyle != -1) {
                    if (styles[i][j].edgeFourStyle != alphas[4]
                            || styles[i][j].edgeFourWidth != thicknesses[4]
                            || (styles[i][j].edgeFourColor == null && colors[4] != null)
                            || (styles[i][j].edgeFourColor != null && !styles[i][j].edgeFourColor.equals(colors[4]))) {
                        alphas[4] = this.borderStyle;
                        return;
                    }
                } else if (alphas[4] > -1) {
                    alphas[4] = this.borderStyle;
                    return;
                }
            }
        }
    }

    /**
     * Same rule as resolveEdgeFour, for slot 5.
     */
    private void resolveEdgeFive(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[5] == this.borderStyle) return;
        if (alphas[5] == -3) {
            if (styles[0][0] != null && styles[0][0].edgeFiveSet && styles[0][0].edgeFiveStyle != -1) {
                alphas[5] = styles[0][0].edgeFiveStyle;
                colors[5] = styles[0][0].edgeFiveColor;
                thicknesses[5] = styles[0][0].edgeFiveWidth;
            } else {
                alphas[5] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (styles[i][j] != null && styles[i][j].edgeFiveSet
                        && styles[i][j].edgeFiveStyle != -1) {
                    if (styles[i][j].edgeFiveStyle != alphas[5]
                            || styles[i][j].edgeFiveWidth != thicknesses[5]
                            || (styles[i][j].edgeFiveColor == null && colors[5] != null)
                            || (styles[i][j].edgeFiveColor != null && !styles[i][j].edgeFiveColor.equals(colors[5]))) {
                        alphas[5] = this.borderStyle;
                        return;
                    }
                } else if (alphas[5] > -1) {
                    alphas[5] = this.borderStyle;
                    return;
                }
            }
        }
    }

    /**
     * Skipped for single-column matrices. Each cell but the last in its row is checked through its
     * bottom fields, each but the first through its top fields, and all must match the seed or the
     * slot turns mixed.
     */
    private void resolveInnerVertical(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (styles[0].length == 1) return;
        if (alphas[6] == this.borderStyle) return;
        if (alphas[6] == -3) {
            if (styles[0][0] != null && styles[0][0].bottomSet && styles[0][0].bottomStyle != -1) {
                alphas[6] = styles[0][0].bottomStyle;
                colors[6] = styles[0][0].bottomColor;
                thicknesses[6] = styles[0][0].bottomWidth;
            } else {
                alphas[6] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (j + 1 < styles[i].length) {
                    if (styles[i][j] != null && styles[i][j].bottomSet
                            && styles[i][j].bottomStyle != -1) {
                        if (styles[i][j].bottomStyle != alphas[6]
                                || styles[i][j].bottomWidth != thicknesses[6]
                                || (styles[i][j].bottomColor == null && colors[6] != null)
                                || (styles[i][j].bottomColor != null && !styles[i][j].bottomColor.equals(colors[6]))) {
                            alphas[6] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[6] > -1) {
                        alphas[6] = this.borderStyle;
                        return;
                    }
                }
                if (j > 0) {
                    if (styles[i][j] != null && styles[i][j].topSet
                            && styles[i][j].topStyle != -1) {
                        if (styles[i][j].topStyle != alphas[6]
                                || styles[i][j].topWidth != thicknesses[6]
                                || (styles[i][j].topColor == null && colors[6] != null)
                                || (styles[i][j].topColor != null && !styles[i][j].topColor.equals(colors[6]))) {
                            alphas[6] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[6] > -1) {
                        alphas[6] = this.borderStyle;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Skipped for single-row matrices; rows except the last use left fields and rows except the
     * first use right fields.
     */
    private void resolveInnerHorizontal(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (styles.length == 1) return;
        if (alphas[7] == this.borderStyle) return;
        if (alphas[7] == -3) {
            if (styles[0][0] != null && styles[0][0].leftSet && styles[0][0].leftStyle != -1) {
                alphas[7] = styles[0][0].leftStyle;
                colors[7] = styles[0][0].leftColor;
                thicknesses[7] = styles[0][0].leftWidth;
            } else {
                alphas[7] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (i + 1 < len) {
                    if (styles[i][j] != null && styles[i][j].leftSet
                            && styles[i][j].leftStyle != -1) {
                        if (styles[i][j].leftStyle != alphas[7]
                                || styles[i][j].leftWidth != thicknesses[7]
                                || (styles[i][j].leftColor == null && colors[7] != null)
                                || (styles[i][j].leftColor != null && !styles[i][j].leftColor.equals(colors[7]))) {
                            alphas[7] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[7] > -1) {
                        alphas[7] = this.borderStyle;
                        return;
                    }
                }
                if (i > 0) {
                    if (styles[i][j] != null && styles[i][j].rightSet
                            && styles[i][j].rightStyle != -1) {
                        if (styles[i][j].rightStyle != alphas[7]
                                || styles[i][j].rightWidth != thicknesses[7]
                                || (styles[i][j].rightColor == null && colors[7] != null)
                                || (styles[i][j].rightColor != null && !styles[i][j].rightColor.equals(colors[7]))) {
                            alphas[7] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[7] > -1) {
                        alphas[7] = this.borderStyle;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Restores every buildAttributes uniformity flag to true and the compared values to defaults,
     * then seeds the values from the baseline style when there is one.
     */
    private void resetFrom(CellStyle2 style) {
        this.active = true;
        this.hasWrapFlag = true;
        this.hasLevel = true;
        this.hasStyleIndex = true;
        this.hasFlagC = true;
        this.hasFlagS = true;
        this.hasIndent = true;
        this.bottomBorderFlag = true;
        this.diagonalFlag = true;
        this.hasExtra = true;
        this.hasText = true;
        this.quotePrefixFlag = true;
        this.hasSelectedIndex = true;
        this.hasFlagR = true;
        this.hasVFlag = true;

        this.anchorRow = SheetUtils.getDefaultAnchorRow(this.application);
        this.anchorCol = -1;
        this.flagU = false;
        this.flagV = false;
        this.firstLevel = 0;
        this.colorIndex = 1;
        this.changed = false;
        this.flagS = false;
        this.flagAt = false;
        this.flagAu = false;
        this.flagAv = false;
        this.alignCode = 0;
        this.firstRow = 0;
        this.extra = 0;
        this.label = "";

        if (style == null) return;

        this.firstLevel = style.level;
        this.colorIndex = style.colorIndex;
        this.flagAt = style.flagAt;
        this.alignCode = style.alignCode;
        this.firstRow = style.firstRow;
        this.changed = style.changed;
        this.flagS = style.flagS;
        this.extra = style.extra;
        this.label = style.label;
    }

    /**
     * Positions at or past the limit answer 0 without a model lookup; colValueOrZero below follows
     * the same rule.
     */
    private int rowValueOrZero(int row, int lastRow, SheetModel2 model) {
        return row >= lastRow ? 0 : model.getRowValue(row);
    }

    private int colValueOrZero(int col, int lastCol, SheetModel2 model) {
        return col >= lastCol ? 0 : model.getColumnValue(col);
    }

    // Copies previous's properties into the fields, then clears each flag whose
    // property differs between the fields and current.
    private void compareAndClear(CellStyle2 previous, CellStyle2 current) {
        // Defaults used when current is null: colour index 1, anchor row 1, anchor column -1,
        // everything else 0, false or empty.
        int prevColorIndex = 1, prevFirstRow = 0, prevExtra = 0;
        int prevAnchorRow = 1, prevAnchorCol = -1, prevFirstLevel = 0, prevAlignCode = 0;
        boolean prevFlagS = false, prevFlagAt = false, prevFlagAu = false, prevFlagAv = false;
        boolean prevChanged = false, prevFlagU = false, prevFlagV = false;
        String prevLabel = "";

        if (current != null) {
            prevFirstLevel = current.level;
            prevColorIndex = current.colorIndex;
            prevFlagAt = current.flagAt;
            prevAlignCode = current.alignCode;
            prevFirstRow = current.firstRow;
            prevChanged = current.changed;
            prevFlagS = current.flagS;
            prevExtra = current.extra;
            prevLabel = current.label;
            prevFlagAu = current.flagAu;
            prevFlagAv = current.flagAv;
            prevAnchorRow = current.anchorRow;
            prevAnchorCol = current.anchorCol;
            prevFlagU = current.flagU;
            prevFlagV = current.flagV;
        }

        // The fields take previous's values on every call with a non-null previous, which in
        // buildAttributes is the baseline clone.
        if (previous != null) {
            this.firstLevel = previous.level;
            this.colorIndex = previous.colorIndex;
            this.flagAt = previous.flagAt;
            this.alignCode = previous.alignCode;
            this.firstRow = previous.firstRow;
            this.changed = previous.changed;
            this.flagS = previous.flagS;
            this.extra = previous.extra;
            this.label = previous.label;
            this.flagAu = previous.flagAu;
            this.flagAv = previous.flagAv;
            this.anchorRow = previous.anchorRow;
            this.anchorCol = previous.anchorCol;
            this.flagU = previous.flagU;
            this.flagV = previous.flagV;
        }

        // A null current compares the fields against the defaults, so any non-default field clears
        // its flag.
        if (current == null) {
            if (this.hasLevel && this.firstLevel != 0) this.hasLevel = false;
            if (this.hasStyleIndex && this.colorIndex != 1) this.hasStyleIndex = false;
            if (this.hasFlagC && this.changed) this.hasFlagC = false;
            if (this.active && this.flagAu) this.active = false;
            if (this.hasWrapFlag && this.flagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && this.flagS) this.hasFlagS = false;
            if (this.hasIndent && this.firstRow != 0) this.hasIndent = false;
            if (this.bottomBorderFlag && this.flagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && this.alignCode != 0) this.diagonalFlag = false;
            if (this.hasExtra && this.extra != 0) this.hasExtra = false;
            if (this.hasText && this.label != null) this.hasText = false;
            if (this.quotePrefixFlag && this.anchorRow != 1) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && this.anchorCol != -1) this.hasSelectedIndex = false;
            if (this.hasFlagR && this.flagU) this.hasFlagR = false;
            if (this.hasVFlag && this.flagV) this.hasVFlag = false;
            return;
        }

        if (previous == null) {
            if (this.hasLevel && prevFirstLevel != 0) this.hasLevel = false;
            if (this.hasStyleIndex && prevColorIndex != 1) this.hasStyleIndex = false;
            if (this.hasFlagC && prevChanged) this.hasFlagC = false;
            if (this.active && prevFlagAu) this.active = false;
            if (this.hasWrapFlag && prevFlagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && prevFlagS) this.hasFlagS = false;
            if (this.hasIndent && prevFirstRow != 0) this.hasIndent = false;
            // Here the bottom-border flag clears when the current value is false, while the other
            // properties clear when they differ from their default.
            if (this.bottomBorderFlag && !prevFlagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && prevAlignCode != 0) this.diagonalFlag = false;
            if (this.hasExtra && prevExtra != 0) this.hasExtra = false;
            if (this.hasText && prevLabel != null) this.hasText = false;
            if (this.quotePrefixFlag && prevAnchorRow != 1) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && prevAnchorCol != -1) this.hasSelectedIndex = false;
            if (this.hasFlagR && prevFlagU) this.hasFlagR = false;
            if (this.hasVFlag && prevFlagV) this.hasVFlag = false;
        } else {
            if (this.hasLevel && prevFirstLevel != this.firstLevel) this.hasLevel = false;
            if (this.hasStyleIndex && prevColorIndex != this.colorIndex) this.hasStyleIndex = false;
            if (this.hasFlagC && prevChanged != this.changed) this.hasFlagC = false;
            if (this.active && prevFlagAu != this.flagAu) this.active = false;
            if (this.hasWrapFlag && prevFlagAv != this.flagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && prevFlagS != this.flagS) this.hasFlagS = false;
            if (this.hasIndent && prevFirstRow != this.firstRow) this.hasIndent = false;
            if (this.bottomBorderFlag && prevFlagAt != this.flagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && prevAlignCode != this.alignCode) this.diagonalFlag = false;
            if (this.hasExtra && prevExtra != this.extra) this.hasExtra = false;
            if (this.hasText && prevLabel != this.label) this.hasText = false;
            if (this.quotePrefixFlag && prevAnchorRow != this.anchorRow) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && prevAnchorCol != this.anchorCol) this.hasSelectedIndex = false;
            if (this.hasFlagR && prevFlagU != this.flagU) this.hasFlagR = false;
            if (this.hasVFlag && prevFlagV != this.flagV) this.hasVFlag = false;
        }
    }

    // 0: no model range lies inside the selection; 2: exactly one does and it equals
    // the only selected range; 1: otherwise.
    private int classifyContainment(SheetModel2 model) {
        // Counts model selection ranges lying wholly inside any selected range. One selected range
        // equal to the single model range gives 2; the same range containing two model ranges
        // gives 1 at the second hit; two selected ranges with one hit give 1.
        Vector targets = model.getSelectionList();
        if (targets == null || this.ranges == null) return 0;

        int targetCount = targets.size();
        if (targetCount == 0) return 0;

        int sourceCount = this.ranges.size();
        int containCount = 0;
        emo.doors.CellRange lastMatch = null, lastSource = null;

        for (int i = 0; i < sourceCount; i++) {
            lastSource = (emo.doors.CellRange) this.ranges.elementAt(i);
            for (int j = 0; j < targetCount; j++) {
                emo.doors.CellRange target = (emo.doors.CellRange) targets.elementAt(j);
                if (lastSource.left() <= target.left()
                        && lastSource.top() <= target.top()
                        && lastSource.right() >= target.right()
                        && lastSource.bottom() >= target.bottom()) {
                    containCount++;
                    if (containCount >= 2) return 1;
                    lastMatch = new emo.doors.CellRange(target);
                }
            }
        }

        if (containCount == 0) return 0;
        if (containCount == 1 && sourceCount > 1) return 1;

        // With one selected range and one hit, 2 is returned only when the hit has exactly the
        // selected range's corners.
        if (lastMatch != null
                && lastSource.left() == lastMatch.left() && lastSource.top() == lastMatch.top()
                && lastSource.right() == lastMatch.right() && lastSource.bottom() == lastMatch.bottom()) {
            return 2;
        }
        return 1;
    }

    /**
     * Converts a character style into a CellStyle2 that marks only the properties the character
     * style specifies.
     */
    private CellStyle2 buildCellFormat(CharacterStyle style)
    {
        CellStyle2 newStyle = new CellStyle2(application);
        if(style == null){
            return newStyle;
        }
        // The Latin name wins; the East Asian name is used only when the Latin value is null, not
        // when it is empty.
        if(style.getLatinFontValue()!= null && style.getLatinFontValue().length() > 0){
            newStyle.fontNameSet = true; // 有西文名称的属性
            newStyle.fontName = style.getLatinFontValue();
        }
        if(style.getLatinFontValue() == null && style.getAsiaFontValue()!= null && style.getAsiaFontValue().length() > 0){
            newStyle.fontNameSet = true; // 有东亚字体名称的属性
            newStyle.fontName = style.getAsiaFontValue();
        }
        if(style.getComplexFontName()!= null && style.getComplexFontName().length() > 0){
            newStyle.complexFontSet = true;  //有复杂文字字体名称的属性
            newStyle.complexFontName = style.getComplexFontName();
        }
        if(style.getFontStyle() != -1){
            newStyle.fontStyleSet = true; // 字型属性
            newStyle.fontStyle = style.getFontStyle();
        }
        if(style.getFontSize()>0){
            newStyle.fontSizeSet = true; //字体大小属性
            newStyle.fontSize = style.getFontSize();
        }
        // resetFontState runs before the comparisons below, so underline, strike, effect and caps
        // are marked set only when they differ from the values it leaves.
        newStyle.resetFontState();
        if(style.getForeground()!= null){
            newStyle.colorSet = true; //字体颜色属性
            newStyle.color = style.getForeground();
        }
        if(style.getUnderlineType() != newStyle.underline){
            newStyle.underlineSet = true; // 下划线属性
            newStyle.underline = style.getUnderlineType();
        }
        if(style.getUnderlineColor() != null){
            newStyle.underlineColorSet = true; // 下划线颜色属性
            newStyle.underlineColor = style.getUnderlineColor();
        }
        int ss = newStyle.toStrikeType(style.getStrikeThrough(), style.getDoubleStrike());
        if(ss != newStyle.strike){
            newStyle.strikeSet = true; // 删除线属性
            newStyle.strike = ss;
        }
        // The script is always marked set; script 1 sets superscript and 2 subscript.
        int fss = newStyle.toScriptType(style.getSuperScript(), style.getSubScript());
        newStyle.scriptSet = true; // 上下标
        newStyle.script = fss;
        newStyle.superscript = newStyle.script == 1;
        newStyle.subscript = newStyle.script == 2;
        // 字体的特效属性: 阴影、空心、浮雕、阳纹
        int shadow = newStyle.toEffectType(style.getFontShadow(), style.getOutline(), style.
                getEmboss(), style.getEngrave());
        if(shadow != newStyle.effect){
            newStyle.effectSet = true; // 是否使用字体的特效属性
            newStyle.effect = shadow;
        }
        int allCaps = newStyle.toCapsType(style.getSmallcaps(), style.getAllcaps());
        if(allCaps != newStyle.caps){
            newStyle.capsSet = true; // 是否使用字母大小写属性
            newStyle.caps = allCaps;
        }
        return newStyle;
    }

    /**
     * extent中列出的偏移(相对区域起点)对应的行标记为1，其余为0，再交给LayoutHelper处理。
     * checkContent为false时，若LayoutHelper检查不通过则直接返回。
     */
    @Override
    public void setRowsHidden(int[] extent, boolean vertical, boolean del, boolean checkContent){
        // The range is built as (c, r, n, m), with the column values first.
        LayoutHelper h = new LayoutHelper();
        // With vertical true the column bound starts one past the first selected column.
        int c = vertical ? getFirstColumn() + 1 : getFirstColumn();
        int r = getFirstRow();
        int n = getLastColumn();
        int m = getLastRow();
        CellRange range = new CellRange(c,r,n,m);
        boolean old = MessageBox.isAlertsOn();
        try {
            // Alerts are forced on for the call and the earlier setting is restored in the finally
            // block, also on the early return.
            MessageBox.setAlertsOn(true);
            h.setRange(range);
            if (!checkContent
                    &&  !h.checkContent(sheet, c, r, n, m)){
                return;
            }
            h.setVertical(vertical);
            h.setDeleteFlag(del);
            IntList list = h.getRowList(sheet, c, r, m);
            int size = list.size();
            int i = 0, len = extent.length;
            int[] tmpList = new int[size];
            for(int k = 0; k < size; k++){
                // extent must hold ascending offsets from the first row: with r = 5, extent {0, 2}
                // and rows 5, 6, 7, the flags become 1, 0, 1.
                if(i < len && (extent[i] + r) == list.get(k)){
                    tmpList[k] = 1;
                    i++;
                }else {
                    tmpList[k] = 0;
                }
            }

            int[] lists = new int[size];
            for (int k = 0; k < size; k++){
                lists[k] = list.get(k);
            }
            // The helper restores the column before c, then c itself, before rows and flags are
            // set and applied.
            h.restoreBefore(sheet, c - 1, r, m);
            h.restore(sheet, c, r, m);
            h.setRows(lists);
            h.setFlags(tmpList);
            h.apply(sheet, !checkContent);
        }finally {
            MessageBox.setAlertsOn(old);
        }
    }

    /**
     * 在当前单元格插入一个宏组件
     */
    @Override
    public ControlEditor insertComponent(int helpId){
        // Creates a component container from the first column and first row, stores it at that
        // position and marks the sheet dirty with flag 2.
        int x = getFirstColumn();
        int y = getFirstRow();
        MacroComponentContainer comp = new MacroComponentContainer(sheet, x, y, helpId);
        sheet.setCellValue(x, y, comp);
        sheet.markDirty(2L);
        return comp;
    }

    /**
     * 把宏组件转化成一个窗体 form
     */
    @Override
    public ControlEditor placeComponent(){
        // Needs exactly one range, an active sheet view and a control in the range's start cell
        // with a selection controller; otherwise returns null.
        if (ranges.size() != 1) {
            return null;
        }
        CellRange cellRange = (CellRange) ranges.get(0);
        int colIndex = cellRange.getLeft();
        int rowIndex = cellRange.getStartRow();

        Object obj = sheet.getCellValue(colIndex, rowIndex);
        SheetView sheetView = (SheetView)application.getActiveView();
        if(sheetView != null){
            CommentShape controller = sheetView
                    .getSelectionMediator();

            if (obj instanceof ControlEditor && controller != null) {

                MacroComponentContainer macrocomp = (MacroComponentContainer)obj;
                ISolidObject shape = controller.getSolidObject(macrocomp);
                int w = macrocomp.getComponentWidth();
                int h = macrocomp.getComponentHeight();
                // A clone of the component becomes the floating shape's data while the cell is
                // emptied, and the clone is returned.
                MacroComponentContainer macrocomp1 = (MacroComponentContainer)macrocomp.clone();
                macrocomp1.setSolidObject(shape);
                macrocomp1.setFloating(true);
                shape.setDataByPointer(macrocomp1);
                shape.setCellPosition(0);
                shape.setBounds(SheetUtil.getColumnsWidth(sheet, 0, rowIndex - 1), //x
                        SheetUtil.getRowsHeight(sheet, 0, colIndex - 1),  //y
                        w, h);
                sheet.getShapeLayer().addObject(shape);
                sheet.setCellValue(colIndex, rowIndex, null);
                // A component listener registered as sheet operation 22 is told the component
                // moved.
                ComponentListener notifier = (ComponentListener)sheet.getOperations(22);
                if(notifier != null){
                    notifier.componentMoved(sheet, macrocomp);
                }
                sheet.markDirty(33554432L);
                application.statusBar.setStatusText(ShapeObjectUtils.getDisplayText(shape));
                if (sheetView != null && controller != null) {
                    controller.deSelectAll();
                    controller.select(shape, true);
                    controller.synchronizeState(shape);
                }
                ClipItemFactory.refresh(application);
                return macrocomp1;
            }
        }
        return null;
    }

    @Override
    public Vector getRanges() {
        return ranges;
    }

    /**
     * 获取选中区域单元格总数
     */
    @Override
    public int getCellCount(){
        // With several areas each area's cells are counted separately, so overlapping cells count
        // more than once; a single area uses the bounding box.
        int count = 0;
        if (isMultiArea()) {
            CellRange[] ranges = getAreas();
            for (int m = 0; m < ranges.length; m++) {
                int startCol = ranges[m].getStartColumn();
                int endCol = ranges[m].getEndColumn();
                int startRow = ranges[m].getStartRow();
                int endRow = ranges[m].getEndRow();
                count += (endCol - startCol + 1) * (endRow - startRow + 1);
            }
            return count;
        }
        else {
            // 选中区域
            int startCol = getFirstColumn();
            int endCol = getLastColumn();
            int startRow = getFirstRow();
            int endRow = getLastRow();
            count = (endCol - startCol + 1) * (endRow - startRow + 1);
        }
        return count;
    }

    /**
     * 获取选中区域包含的所有单元格range
     */
    @Override
    public emo.interfaces.ss.ma.CellRange[] getCells(){
        // The array is sized by getCellCount. Several areas fill it column by column per area; a
        // single area is first intersected with the used range and only those cells are filled, so
        // the remaining slots stay null.
        emo.interfaces.ss.ma.CellRange[] cellRanges = new emo.interfaces.ss.ma.CellRange[getCellCount()];
        int k = 0;
        emo.interfaces.ss.ma.CellRange selRange = host.getUsedRange();
        if(this.isMultiArea()){
            CellRange[] ranges = getAreas();
            for(int i = 0; i < ranges.length; i++){
                int startCol = ranges[i].getStartColumn();
                int startRow = ranges[i].getStartRow();
                int endCol =  ranges[i].getEndColumn();
                int endRow = ranges[i].getEndRow();
                for(int col = startCol; col <= endCol; col++){
                    for(int row = startRow; row <= endRow ; row++){
                        cellRanges[k++] = host.getRange(col, row, col, row);
                    }
                }
            }
            return cellRanges;
        }else{
            selRange = ((CellSelection)selRange).subtractSelection(this); //获取选中区域
            if(selRange!= null){
                int startCol = selRange.getStartColumn();
                int startRow = selRange.getStartRow();
                int endCol = selRange.getEndColumn();
                int endRow = selRange.getEndRow();
                for(int i = startCol; i <= endCol; i++){
                    for(int j = startRow; j <= endRow; j++){
                        emo.interfaces.ss.ma.CellRange cellRange = host.getRange(i,j,i,j);
                        cellRanges[k++] = cellRange;
                    }
                }
                return cellRanges;
            }else{
                return cellRanges;
            }
        }
    }

    @Override
    public RangeIteratorBase getIterator(){
        if(drawContext == null){
            drawContext = new RangeProvider(this);
        }
        return drawContext;
    }

    /**
     * 查找当前单元格沿某个方向的边缘单元格位置
     * @param direction - int，遍历方向：-4162或3、-4159或1 向起始方向遍历；
     *        -4121或4、-4161或2 向末尾方向遍历；其他值返回null
     * @return CellRange - 找到的单元格
     */
    @Override
    public emo.interfaces.ss.ma.CellRange findEdge(int direction){
        int startCol = getFirstColumn(), endColumn = getLastColumn();
        int startRow = getFirstRow(), endRow = getLastRow();

        CellRange r = null;
        Vector results = new Vector();
        switch(direction){
            case -4162 :
            case 3 :{
                // Scanning left, a filled cell stops the scan when the cell to its right is empty
                // or the cell to its left is empty; with none found, index 0 is returned.
                for(int i = startCol -1; i >= 0; i--){
                    boolean b_left = sheet.getCellValue(i + 1, startRow) == null ? false : true;
                    if(sheet.getCellValue(i, startRow) != null){
                        if(!b_left){
                            r = new CellRange(i, startRow, i, startRow);
                            results.add(r);
                            return new CellSelection(host,results);
                        }else{
                            if(sheet.getCellValue(i - 1, startRow) == null){
                                r = new CellRange(i, startRow, i, startRow);
                                results.add(r);
                                return new CellSelection(host,results);
                            }
                        }
                    }
                }
                r = new CellRange(0,startRow, 0, startRow);
                results.add(r);
                return new CellSelection(host,results);
            }

            case -4159 :
            case 1 :{
                // Scanning up, the first filled cell is returned, or index 0.
                for(int j = startRow - 1; j >=0; j--){
                    if(sheet.getCellValue(startCol, j)!= null){
                        r = new CellRange(startCol, j, startCol, j);
                        results.add(r);
                        return new CellSelection(host, results);
                    }
                }
                r = new CellRange(startCol, 0, startCol, 0);
                results.add(r);
                return new CellSelection(host,results);
            }

            case -4121 :
            case 4 :{
                // Scanning right uses the sheet's cell iterator and a similar neighbour test; with
                // no stop found, index 1048575 is returned.
                RangeIterator ri = sheet.getCellIterator(startCol + 1, startRow, 1048575, startRow, false);
                boolean b_left = false;
                while(ri.hasNext()){
                    CellData cd;
                    b_left = sheet.getCellValue(ri.endIndex() - 1, startRow) == null ? false : true;
                    cd = (CellData) ri.next();
                    if(cd.getContent()!= null){
                        int col = ri.endIndex();
                        if(!b_left){
                            r = new CellRange(col, startRow,col, startRow);
                            results.add(r);
                            return new CellSelection(host, results);
                        }else {
                            if(sheet.getCellValue(col + 1, startRow) == null){
                                r = new CellRange(col, startRow,col, startRow);
                                results.add(r);
                                return new CellSelection(host, results);
                            }
                        }
                    }
                }
                r = new CellRange(1048575, startRow, 1048575, startRow);
                results.add(r);
                return new CellSelection(host, results);
            }
            case -4161 :
            case 2 :{
                boolean bottomTemp = false;
                // Scanning down works the same way, with 16383 as the fallback index.
                RangeIterator it = sheet.getCellIterator(startCol, startRow + 1, startCol, 16383, false);
                while(it.hasNext()){
                    CellData cell;
                    bottomTemp = sheet.getCellValue(startCol,it.startIndex()-1) == null ? false : true;
                    cell = (CellData) it.next();
                    if(cell.getContent() != null){
                        int row = it.startIndex();
                        if(!bottomTemp){
                            r = new CellRange(startCol, row, startCol, row);
                            results.add(r);
                            return new CellSelection(host, results);
                        }else {
                            if(sheet.getCellValue(startCol, row + 1) == null){
                                r = new CellRange(startCol, row, startCol, row);
                                results.add(r);

                                return new CellSelection(host, results);
                            }
                        }
                    }
                }
                r = new CellRange(startCol, 16383, startCol, 16383);
                results.add(r);
                return new CellSelection(host, results);
            }
        }
        return null;
    }

    /**
     * The offset is applied to the bounding box's top-left cell, and the result is a single cell
     * rather than a shifted block.
     */
    @Override
    public emo.interfaces.ss.ma.CellRange offsetBy(int col_offset, int row_offset){
        int col = getFirstColumn() + col_offset;
        int row = getFirstRow() + row_offset;
        CellRange r = new CellRange(col, row, col, row);
        Vector results = new Vector();
        results.add(r);
        return new CellSelection(host, results);
    }

    /**
     * @param edited -  boolean, true——返回每个单元格，false——只返回有内容的单元格
     * @param searchForward - boolean, 传给单元格遍历器的遍历方式
     * @return CellRange 返回查找到的单元格
     */
    @Override
    public emo.interfaces.ss.ma.CellRange findFirst(boolean edited, boolean searchForward){
        // Opens an iterator over the bounding box; with edited true the first visited cell is
        // returned, otherwise the first with non-null content, and none gives null. findNext
        // continues from here.
        reverse = edited;
        int startCol = getFirstColumn(), endCol = getLastColumn();
        int startRow = getFirstRow(), endRow = getLastRow();
        cellIterator = sheet.getCellIterator(startCol, startRow,endCol,endRow,searchForward);
        while(cellIterator.hasNext()){
            if(edited){
                cellIterator.next();
                return cellAt(cellIterator.endIndex(),cellIterator.startIndex());
            }else {
                CellData cell = (CellData) cellIterator.next();
                if(cell.getContent()!= null){
                    return cellAt(cellIterator.endIndex(),cellIterator.startIndex());
                }
            }
        }
        return null;
    }

    /**
     * Continues findFirst's iterator under the same rule; before findFirst or after the end it
     * returns null.
     */
    @Override
    public emo.interfaces.ss.ma.CellRange findNext(){
        if(cellIterator != null){
            while(cellIterator.hasNext()){
                if(reverse){
                    cellIterator.next();
                    return cellAt(cellIterator.endIndex(),cellIterator.startIndex());
                }else {
                    CellData cell = (CellData) cellIterator.next();
                    if(cell.getContent()!= null){
                        return cellAt(cellIterator.endIndex(),cellIterator.startIndex());
                    }
                }
            }
            return null;
        }else {
            return null;
        }
    }

    /**
     * Wraps one position in a new single-cell selection on the host.
     */
    private emo.interfaces.ss.ma.CellRange cellAt(int x, int y){
        Vector results = new Vector();
        CellRange r = new CellRange(x, y, x,y);
        results.add(r);
        return new CellSelection(host, results);
    }

    /**
     * The table object is created reflectively by class name and initialised with the view's table
     * source.
     */
    @Override
    public RangeTable createTable(){
        RangeTable cellRange = (RangeTable) ReflectUtil.newInstance2("g.a4.l.a3");
        cellRange.init(sheetContext.getTableSource());
        return cellRange;
    }

    /**
     * 单元格所在行的高度
     */
    @Override
    public float getRowHeight(){
        // When the active view edits a different sheet, the result is the sheet's row offset from
        // the pane's level to the row above the first row; otherwise it is the view's screen Y of
        // the first row in its current grid.
        float size = 0.0f;
        SheetView sheetView = (SheetView)application.getActiveView();
        if(sheetView.getEditTarget()!= sheet){
            int y = ((PaneAttribute) ((AttributeTable) sheet.getRowModel(0)).getAttribute(0)).getLevel();
            size = sheet.getRowOffset(y, getFirstRow() - 1, sheet.getLayoutMode());
        }else{
            if(sheetView != null){
                size = sheetView.computeRowScreenY(sheetView.getGridIndex(),getFirstRow(), false);
            }
        }
        return size;
    }

    /**
     * Same choice as getRowHeight, using the pane's position and the first column.
     */
    @Override
    public float getColumnWidth(){
        float size = 0.0f;
        SheetView sheetView = (SheetView)application.getActiveView();
        if(sheetView.getEditTarget()!= sheet){
            int x = ((PaneAttribute) ((AttributeTable) sheet.getRowModel(0)).getAttribute(0)).getPosition();
            size = sheet.getColumnOffset(x, getFirstColumn() - 1, sheet.getLayoutMode());
        }else {
            if(sheetView != null){
                size = sheetView.computeColumnScreenX(sheetView.getGridIndex(),getFirstColumn(), false);
            }
        }
        return size;
    }

    /**
     * The bounding box's top-left cell is expanded by RangeExpander.expandCell and returned as a
     * one-range selection.
     */
    @Override
    public emo.interfaces.ss.ma.CellRange getActiveCell(){
        int col = getFirstColumn();
        int row = getFirstRow();
        CellRange r = RangeExpander.expandCell(sheet, col, row);
        Vector results = new Vector();
        results.add(r);
        return new CellSelection(host, results);
    }

    /**
     * 从当前单元格向两侧各最多查找100个单元格，取以txt开头(不区分大小写)的文本用于自动补全。
     * 找到不一致的匹配、或txt只含空白时返回空串；相邻单元格都为空时停止查找。
     */
    public String autoComplete(String txt) {
        if(txt == null || txt.length() == 0){
            return "";
        }
        String sub = txt;
        String str = "";
        String key = "";
        Object cmpValue = null;
        int x = getFirstColumn(); //列
        int y = getFirstRow();    //行
        int lastX = x;
        int execCount = 0;
        CellRange rg = null;
        boolean isMergeCell = false;
        //处理光标左边的内容
        Vector vec = sheet.getMergedRanges();
        // Left scan: moves one cell at a time from the current cell for at most 99 steps, stepping
        // over merged areas to their left edge and ignoring hidden cells.
        int size = vec == null ? 0 :vec.size();
        while(x >= 1 && Math.abs(x - lastX) < 100){
            isMergeCell = false;
            CellStyle2 fm = sheet.getCellStyle(x - 1, y);
            if(fm != null && fm.merged && size != 0) {
                for(int i = 0; i < size; i++){
                    rg = (CellRange) vec.get(i);
                    if(rg.contains(x - 1, y)){
                        isMergeCell = true;
                        break;
                    }
                }
            }
            cmpValue = null;
            // x moves to the merged area's left edge and one is added back, so the decrement at
            // the loop's end lands just left of the area.
            if(isMergeCell){  //向左移动的列需要退回到合并单元格左边的列
                x = rg.getLeft();
                if(rg.getStartRow() <= y && y <= rg.getEndRow()){
                    fm = sheet.getCellStyle(x, rg.getStartRow());
                    if(fm == null || (fm != null && !fm.hidden)){ //有合并的不能被隐藏
                        cmpValue = sheet.getCellValue(x, rg.getStartRow());
                    }
                    x++;
                } else { //表示合并的高度不一致，需要退回一列
                    x--;
                    continue;
                }
            } else {
                if(fm == null || (fm != null && !fm.hidden)){ //列不能被隐藏
                    cmpValue = sheet.getCellValue(x - 1, y);
                }
            }
            if(isMergeCell && rg.getStartRow() != y){
                //当合并单元格的高度不一致时会出现
            }
            else {
                if(cmpValue instanceof SheetStorage){
                    cmpValue = ((SheetStorage)cmpValue).getPayload();
                }
                if(cmpValue instanceof String || cmpValue instanceof RowSpanElement){
                    String tmpStr = "";
                    if(cmpValue instanceof RowSpanElement){
                        RowSpanElement span = (RowSpanElement)cmpValue;
                        tmpStr = span.getText();
                        // 多行文本末尾会带 '\r'，需去掉
                        if(tmpStr.endsWith("\r")){
                            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
                        }
                    }else{
                        tmpStr = (String)cmpValue;
                    }
                    // A case-insensitive prefix match records a completion; a later match with
                    // different text, or a blank prefix, clears key and stops. Typing "ap" beside
                    // "apple" gives "apple", but "apple" and "apricot" together give "".
                    if(tmpStr.toLowerCase().startsWith(sub.toLowerCase())){
                        if(execCount != 0 && !tmpStr.equalsIgnoreCase(key.substring(0, key.length() >= 1 ? key.length(): 0))
                                || sub.trim().length() == 0){
                            key = "";
                            break;
                        }
                        execCount++;
                        // key keeps the typed prefix followed by the rest of the match; str keeps
                        // the matched cell text as stored.
                        key = sub + tmpStr.substring(sub.length());
                        str = tmpStr;
                    }
                }
            }
            if(y >= 0 && y <= 16383){
                /**
                 * 当前、下面和上面单元格都为空时退出
                 */
                Object data = null;
                if(y != 16383){
                    fm = sheet.getCellStyle(x - 1, y + 1);
                    CellRange rang = fm != null && fm.merged ? sheet.getRangeAt(x - 1, y + 1) : null;
                    if(rang != null){ //下面为合并单元格
                        data = sheet.getCellValue(rang.getLeft(), rang.getStartRow());
                    }else{
                        data = sheet.getCellValue(x - 1, y + 1);
                    }
                }
                Object upper = null;
                if(y != 0){
                    fm = sheet.getCellStyle(x - 1, y - 1);
                    CellRange rang = fm != null && fm.merged ? sheet.getRangeAt(x - 1, y - 1) : null;
                    if(rang != null){  //上面为合并单元格
                        upper = sheet.getCellValue(rang.getLeft(), rang.getStartRow());
                    }else{
                        upper = sheet.getCellValue(x - 1, y - 1);
                    }
                }
                // The scan stops once the candidate cell and the cells just below and above it are
                // all empty.
                if(cmpValue == null && data == null && upper == null){
                    break;
                }
            }else if(cmpValue == null){
                break;
            }
            x--;
        }

        //处理光标右边的情况

        x = lastX;
        y = getFirstRow();
        // The right scan repeats the same steps from the starting column toward higher positions.
        while(x < 1048575 && Math.abs(x - lastX) < 100){
            isMergeCell = false;
            CellStyle2 fm = sheet.getCellStyle(x + 1, y);
            if(fm != null && fm.merged && size != 0){
                for(int i = 0; i < size; i++){
                    rg = (CellRange) vec.get(i);
                    if(rg.contains(x + 1, y)){
                        isMergeCell = true;
                        break;
                    }
                }
            }
            cmpValue = null;
            if(isMergeCell){  //向右移动的列需要退回到合并单元格右边的列
                x = rg.getRight();
                if(rg.getStartRow() <= y && y <= rg.getEndRow()){ //合并宽度一致
                    fm = sheet.getCellStyle(rg.getLeft(), rg.getStartRow());
                    if(fm == null || (fm != null && !fm.hidden)){ //有合并的不能被隐藏
                        cmpValue = sheet.getCellValue(rg.getLeft(), rg.getStartRow());
                    }

                    x--;
                } else {
                    x++;
                    continue;
                }
            } else {
                if(fm == null || (fm != null && !fm.hidden)){
                    cmpValue = sheet.getCellValue(x + 1, y);
                }
            }
            if(isMergeCell && rg.getStartRow() != y){
                //当合并单元格的高度不一致时会出现
            } else {
                if(cmpValue instanceof SheetStorage){
                    cmpValue = ((SheetStorage)cmpValue).getPayload();
                }
                if(cmpValue instanceof String || cmpValue instanceof RowSpanElement){
                    String tmpStr = "";
                    if(cmpValue instanceof RowSpanElement){
                        RowSpanElement span = (RowSpanElement)cmpValue;
                        tmpStr = span.getText();
                        // 多行文本末尾会带 '\r'，需去掉
                        if(tmpStr.endsWith("\r")){
                            tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
                        }
                    }else{
                        tmpStr = (String)cmpValue;
                    }
                    if(tmpStr.toLowerCase().startsWith(sub.toLowerCase())){
                        if(execCount != 0 && !tmpStr.equalsIgnoreCase(key.substring(0, key.length() >= 1 ? key.length(): 0))
                                || sub.trim().length() == 0){
                            key = "";
                            break;
                        }
                        execCount++;
                        key = sub + tmpStr.substring(sub.length());
                        str = tmpStr;
                    }
                }
            }
            if(y >= 0 && y <= 16383){
                /**
                 * 当前、下面和上面单元格都为空时退出
                 */
                Object data = null;
                if(y != 16383){
                    fm = sheet.getCellStyle(x + 1, y + 1);
                    CellRange rang = fm != null && fm.merged ? sheet.getRangeAt(x + 1, y + 1) : null;
                    if(rang != null){
                        data = sheet.getCellValue(rang.getLeft(), rang.getStartRow());
                    }else{
                        data = sheet.getCellValue(x + 1, y + 1);
                    }
                }
                Object upper = null;
                if(y != 0){
                    fm = sheet.getCellStyle(x + 1, y - 1);
                    CellRange rang = fm != null && fm.merged ? sheet.getRangeAt(x + 1, y - 1) : null;
                    if(rang != null){  //上面为合并单元格
                        upper = sheet.getCellValue(rang.getLeft(), rang.getStartRow());
                    }else{
                        upper = sheet.getCellValue(x + 1, y - 1);
                    }
                }
                if(cmpValue == null && data == null && upper == null){
                    break;
                }
            }
            else if(cmpValue == null){
                break;
            }
            x++;
        }
        // An empty key, from no match or a conflict, returns ""; otherwise the matched text is
        // returned in its stored case.
        if(key.equalsIgnoreCase("")){
            return key;
        }
        return str;
    }

	/**
	 * Sets the active view's active cell, on its active sheet, to the bounding box's top-left.
	 */
	public void repaintRegion() {
		SheetView sc = (SheetView) application.getActiveView();
		if (sc != null) {
			sc.setActiveCell(sc.getActiveSheet(), getFirstRow(), getFirstColumn());
		}
	}

	/**
	 * Looks up the table-style component and the entry covering the bounding box; null when either
	 * is missing.
	 */
	public CellStyle findRange() {
		StyleInstaller tsm = (StyleInstaller) sheet.getStyleHolder().getComponent(10);
		if (tsm == null) {
			return null;
		}
		int top = getFirstRow(), left = getFirstColumn(), bottom = getLastRow(),
				right = getLastColumn();
		AutoFilter as = tsm.findCellAt(sheet, top, left, bottom, right);
		if (as != null) {
			return new CellStyle(as);
		}
		return null;
	}

	/**
	 * Passes the bounding box, plus optional criteria and target areas, to a FilterController as a
	 * set of three areas; the criteria and target sheets are set only when the matching range is
	 * given.
	 */
	public void applyBorders(boolean relative, CellRange range,
                                  CellRange range2, boolean reset) { //边框边线~~~~~~~~~~~~~~~~~~~~
		FilterController bd = new FilterController();
		bd.setListSheet(sheet);
		// CellRange3 takes top, bottom, left and right in that order.
		CellRange3 cr = new CellRange3(getFirstRow(), getLastRow(),
				getFirstColumn(), getLastColumn());
		cr.attachTo(sheet);
		CellRange3 cr2;
		// A null range or range2 still produces an empty CellRange3 attached to the sheet, so
		// RangeSet always receives three areas.
		if (range != null) {
			bd.setCriteriaSheet(sheet);
			cr2 = new CellRange3(range.getStartRow(), range.getEndRow(),
					range.getStartColumn(), range.getEndColumn());
		}
		else {
			cr2 = new CellRange3();
		}
		cr2.attachTo(sheet);
		CellRange3 cr3;
		if (range2 != null) {
			bd.setTargetSheet(sheet);
			cr3 = new CellRange3(range2.getStartRow(), range2.getEndRow(),
					range2.getStartColumn(), range2.getEndColumn());
		}
		else {
			cr3 = new CellRange3();
		}
		cr3.attachTo(sheet);
		RangeSet ranges = new RangeSet(cr, cr2, cr3);
		bd.applyRange(ranges, relative, reset);
		// The controller's range is cleared right after applying.
		bd.clearRange();
	}

	/**
	 * Draws one line around the bounding box in four calls: top row, bottom row, left column and
	 * right column, each with a fresh copy of the base style and side masks 1, 2, 4 and 8. A
	 * single cell receives all four sides.
	 */
	public void setBorders(int style, float width, Color color) {//边框边线~~~~~~~~~~~~~~~~~~~~

		SheetModel2[] sheets = { sheet };
		int top = getFirstRow(), left = getFirstColumn(), bottom = getLastRow(), right = getLastColumn();
		CellStyle2 cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.topSet = true;
		cs.topStyle = style;
		cs.topColor = color;
		cs.topWeight = width;
		cs.sideMask = 1;
		sheetContext.applyToRect(sheets, top, left, top, right, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.bottomSet = true;
		cs.bottomStyle = style;
		cs.bottomColor = color;
		cs.bottomWeight = width;
		cs.sideMask = 2;
		sheetContext.applyToRect(sheets, bottom, left, bottom, right, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.leftSet = true;
		cs.leftStyle = style;
		cs.leftColor = color;
		cs.leftWeight = width;
		cs.sideMask = 4;
		sheetContext.applyToRect(sheets, top, left, bottom, left, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.rightSet = true;
		cs.rightStyle = style;
		cs.rightColor = color;
		cs.rightWeight = width;
		cs.sideMask = 8;
		sheetContext.applyToRect(sheets, top, right, bottom, right, cs, null);
	}

	/**
	 * The reference cell must lie inside the bounding box cut to the sheet limits, otherwise null.
	 * Every other cell whose display text differs from the reference cell's is collected, and none
	 * gives null.
	 */
	public emo.interfaces.ss.ma.CellRange findUnequalCells(emo.interfaces.ss.ma.CellRange range) {
		int spos = range.getStartRow();
		int epos = range.getStartColumn();
		int top = getFirstRow(), left = getFirstColumn();
		int bottom = Math.min(getLastRow(), sheet.getRowLimit() - 1);
		int right = Math.min(getLastColumn(), sheet.getColumnLimit() - 1);
		if (spos < top || spos > bottom || epos < left || epos > right) {
			return null;
		}
		Vector vec = null;
		String name = SheetUtils.getCellDisplayText(sheet, spos, epos);
		for (int i = top; i <= bottom; i++) {
			for (int j = left; j <= right; j++) {
				if (i == spos && j == epos) {
					continue;
				}
				if (!name.equals(SheetUtils.getCellDisplayText(sheet, i, j))) {
					if (vec == null) {
						vec = new Vector();
					}
					vec.add(new CellRange(i, j, i, j));
				}
			}
		}
		if (vec != null) {
			return new CellSelection(host, vec);
		}
		return null;
	}

	/**
	 * Same steps as findUnequalCells.
	 */
	public emo.interfaces.ss.ma.CellRange findUnequalCellsAlt(emo.interfaces.ss.ma.CellRange range) {
		int spos = range.getStartRow();
		int epos = range.getStartColumn();
		int top = getFirstRow(), left = getFirstColumn();
		int bottom = Math.min(getLastRow(), sheet.getRowLimit() - 1);
		int right = Math.min(getLastColumn(), sheet.getColumnLimit() - 1);
		if (spos < top || spos > bottom || epos < left || epos > right) {
			return null;
		}
		Vector vec = null;
		String name = SheetUtils.getCellDisplayText(sheet, spos, epos);
		for (int i = top; i <= bottom; i++) {
			for (int j = left; j <= right; j++) {
				if (i == spos && j == epos) {
					continue;
				}
				if (!name.equals(SheetUtils.getCellDisplayText(sheet, i, j))) {
					if (vec == null) {
						vec = new Vector();
					}
					vec.add(new CellRange(i, j, i, j));
				}
			}
		}
		if (vec != null) {
			return new CellSelection(host, vec);
		}
		return null;
	}

	/**
	 * Renders the bounding box at the sheet's zoom to an image and adds it to the document
	 * clipboard as an image clip.
	 */
	public void copyToClipboard(int height, int width) {
		int beginRow = getFirstRow(), beginCol = getFirstColumn();
		int endRow = getLastRow(), endCol = getLastColumn();

		float scale = sheet.getZoomScale();
		int rowsHeight = ClipItemFactory.computeRowsHeight(sheet,
				beginRow, endRow, scale);
		int colsWidth = ClipItemFactory.computeColumnsWidth(
				sheet, beginCol, endCol, scale);
		Image image = new LinkRange(sheetContext.getDocument(), sheetContext
				.getActiveSheet().getSheetName(), sheet.getIndex(), beginRow, beginCol,
				rowsHeight, colsWidth).getImage();
		ClipItem item = application.getClipBoard().createClipItem(
				application);
		ClipItemFactory.addImageClip(image, item, -1, sheet
				.getIndex());
		sheetContext.getDocument().getClipboard().addClip(
				sheetContext.getDocument(), item);
	}

	/**
	 * Cell count of the bounding box, gaps included, unlike getCellCount, which sums the areas.
	 */
	public int getCellCount2() {
		int rowCount = getRowCount();
		int columnCount = getColumnCount();

		int cellCount = rowCount * columnCount;
		return cellCount;
	}

	/**
	 * True when the bounding box spans 16383 columns past its first, i.e. columns 0 through 16383.
	 */
	public boolean isFullRow() {
		int count = getLastColumn() - getFirstColumn();
		if (count == 16383) {
			return true;
		}
		return false;
	}

	/**
	 * True when the bounding box spans 1048575 rows past its first.
	 */
	public boolean isFullColumn() {
		int count = getLastRow() - getFirstRow();
		if (count == 1048575) {
			return true;
		}
		return false;
	}

	/**
	 * Acts on the top-left cell's page-break editor. -4135 enables and refreshes only when
	 * isWrapped already reports true, and sets edit mode 1; -4142 disables and clears, setting
	 * edit mode 0; both return true, other values false.
	 */
	public boolean setWrapText(int bs) {
		int row = getFirstRow(), col = getFirstColumn();
		PageBreakEditor ps = PageBreakEditor.create(
				sheet, row, col);
		if (bs == -4135) {
			if (ps.isWrapped()) {
				ps.enableWrap();
				ps.refreshLayout();
				(
						(ObjectStateController) application.getCommandState()
								.getController(null, 0)).editMode = 1;
			}
			return true;
		} else if (bs == -4142) {
			ps.disableWrap();
			ps.clearWrap();
			(
					(ObjectStateController) application.getCommandState()
							.getController(null, 0)).editMode = 0;
			return true;
		}
		return false;
	}

	/**
	 * Wrapped reports -4142, otherwise -4135.
	 */
	public int getWrapState() {
		int row = getFirstRow(), col = getFirstColumn();
		PageBreakEditor ps = PageBreakEditor.create(
				sheet, row, col);
		if (ps.isWrapped()) {
			return -4142;
		}
		else {
			return -4135;
		}
	}

	// positive widths take that many characters into the next cell, negative ones skip them
	public void splitTextToCells(int[] positions, emo.interfaces.ss.ma.CellRange range) {
		// Splits the first column's text cells into consecutive cells, one output row per source
		// row. Positions {3, -1, 2} on "abc,de" give "abc", skip ",", then "de"; with no positions
		// the text splits on single spaces.
		int count = positions != null ? positions.length : 0;
		int col = getFirstColumn();
		// Source rows end at the last selected row or the row before findRow(col), whichever comes
		// first.
		int spos1 = getFirstRow(), spos2 = Math.min(getLastRow(), sheet.findRow(col) - 1);
		// Output starts at the given range's start cell, or over the source column itself when
		// range is null.
		int x = range != null ? range.getStartRow() : spos1;
		int y = range != null ? range.getStartColumn() : col;
		for (int i = spos1; i <= spos2; i++) {
			Object val = sheet.getCellValue(i, col);
			if (val instanceof String) {
				String s = (String) val;
				int y2 = y;
				if (count > 0) {
					for (int j = 0; j < count; j++) {
						int k = positions[j];
						if (k > 0) {
							Object o = null;
							// Once the text is used up, a positive width writes null into its
							// cell.
							if (s.length() > 0) {
								int end = Math.min(k, s.length());
								o = FormulaUtil.convertText(s.substring(0, end),
										sheet, x, y2);
								s = s.substring(end);
							}
							sheet.setCellValue(x, y2, o);
							y2++;
						}
						else {
							s = s.substring(Math.min(Math.abs(k), s.length()));
						}
					}
				}
				else {
					String[] ss = s.split(" ");
					for (String s1 : ss) {
						Object o = FormulaUtil.convertText(s1, sheet, x, y2);
						sheet.setCellValue(x, y2, o);
						y2++;
					}
				}
			}
			x++;
		}
		// Recalculation runs once after all cells are written.
		RecalcController.applyOpenNatural(sheetContext);
	}

	/**
	 * Collects the references CellRefs.findReferences reports for the top-left cell, keeping those
	 * on this sheet (same index and name) as single cells; none gives null.
	 */
	public emo.interfaces.ss.ma.CellRange findConnectedRegion() {
		Vector vec = null;
		String name = sheetContext.getActiveSheet().getSheetName();
		int sheetIndex = sheet.getIndex();
		Vector refs = CellRefs.findReferences(
				application, name, sheetIndex, getFirstRow(), getFirstColumn());
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int row = ref.getRow(), col = ref.getColumn();
			vec.add(new CellRange(row, col, row, col));
		}
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	/**
	 * Same filtering over CellRefs.getCellRefs.
	 */
	public emo.interfaces.ss.ma.CellRange findConnectedRegionAlt() {
		Vector vec = null;
		String name = sheetContext.getActiveSheet().getSheetName();
		int sheetIndex = sheet.getIndex();
		Vector refs = CellRefs.getCellRefs(
				application, name, sheetIndex, getFirstRow(), getFirstColumn());
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int row = ref.getRow(), col = ref.getColumn();
			vec.add(new CellRange(row, col, row, col));
		}
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	/**
	 * Collects references transitively: each one found is added and then searched in turn,
	 * depth-first.
	 */
	public emo.interfaces.ss.ma.CellRange findAllConnected() {
		Vector vec = collectConnected(application, sheetContext.getActiveSheet().getSheetName(),
				sheet.getIndex(), getFirstRow(), getFirstColumn(), null);
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	private Vector collectConnected(AppContext2 context, String name,
			int sheetIndex, int row, int col, Vector vec) {
		Vector refs = CellRefs.getCellRefs(context, name, sheetIndex, row, col);
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int rr = ref.getRow(), cc = ref.getColumn();
			vec.add(new CellRange(rr, cc, rr, cc));
			// The same Vector is passed down, so every level appends to one list.
			collectConnected(context, name, sheetIndex, rr, cc, vec);
		}
		return vec;
	}

	/**
	 * Non-empty cells with both prefix flags count as 1, others as 0. All 1 gives "'", all 0 or no
	 * cells gives "", a mix gives null.
	 */
	public Object getPrefixMark() {// flag 0 ：数值型 1：文本型
		int col = -1;
		int spos1 = getFirstRow(), epos1 = getFirstColumn();
		int spos2 = Math.min(getLastRow(), sheet.getRowLimit() - 1);
		int epos2 = Math.min(getLastColumn(), sheet.getColumnLimit() - 1);
		for (int row = spos1; row <= spos2; row++) {
			for (int i = epos1; i <= epos2; i++) {
				Object obj = sheet.getCellObject(row, i);
				if (obj != null) {
					CellStyle2 cs = sheet.getCellStyle(row, i);
					if (cs.textPrefixed && cs.numericPrefixed) {
						if (col == 0) {
							return null;
						}
						if (col != 1) {
							col = 1;
						}
					}
					else if (col != 0) {
						if (col == 1) {
							return null;
						}
						col = 0;
					}
				}
			}
		}
		return col == 1 ? "'" : "";
	}

	/**
	 * Kinds are remapped before collecting; no result gives null.
	 */
	public emo.interfaces.ss.ma.CellRange getCellsByIndex(int[] kinds) {
		int[] kinds0 = CellRangeSelector.remapSelectionKind(kinds);
		CellRangeSelector cgs = new CellRangeSelector(sheetContext);
		Vector vec = cgs.collectByKind(kinds0);
		if (vec != null) {
			return new CellSelection(host, vec);
		}
		return null;
	}

	/**
	 * The top-left cell's number format index, with -1 meaning the style found under the default
	 * name, sets the expected style; any other cell with a different explicit index returns null.
	 * Without a top-left format, the document default index is used.
	 */
	public String getStyleName() {
		StyleManager sm = (StyleManager) sheetContext
				.findEntry(1);
		int formatIndex = sheetContext.getDocSettings().defaultFormat;
		int defFmtIndex = sm.findStyleByName("常规").getIndex();
		int spos = getFirstRow(), epos = getFirstColumn();
		int spos2 = Math.min(getLastRow(), sheet.getRowLimit());
		int epos2 = Math.min(getLastColumn(), sheet.getMaxColumn());
		for (int i = spos; i <= spos2; i++) {
			for (int j = epos; j <= epos2; j++) {
				CellStyle2 cs = sheet.getCellStyle(i, j);
				if (i == spos && j == epos) {
					if (cs.hasNumberFormat) {
						formatIndex = cs.numberFormatIndex;
						if (formatIndex == -1) {
							formatIndex = defFmtIndex;
						}
					}
					continue;
				}
				if (cs.hasNumberFormat && cs.numberFormatIndex != -1
						&& cs.numberFormatIndex != formatIndex) {
					return null;
				}
			}
		}
		return sm.getStyleAt(formatIndex).getName();
	}

	/**
	 * For a full-row box: true when this row has no info or style byte 0 and the row above has a
	 * positive one. Full columns use the same test with the column to the left.
	 */
	public boolean isAtDataEdge() {
		if (isFullRow()) {
			int row = getFirstRow();
			SheetNumber sn1 = sheet.getRowInfo(row);
			if (sn1 == null || sn1 != null && sn1.getStyleByte() == 0) {
				sn1 = sheet.getRowInfo(row - 1);
				if (sn1 != null && sn1.getStyleByte() > 0) {
					return true;
				}
			}
		}
		else if (isFullColumn()) {
			int col = getFirstColumn();
			SheetNumber sn1 = sheet.getColumnNumber(col);
			if (sn1 == null || sn1 != null && sn1.getStyleByte() == 0) {
				sn1 = sheet.getColumnNumber(col - 1);
				if (sn1 != null && sn1.getStyleByte() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins the text of each line with ", " and writes it to the status bar with the count of
	 * joined values, each line replacing the previous message. A Boolean argument picks rows when
	 * true; otherwise rows are used when the box is wider than tall.
	 */
	public void concatRowText(Object o) {
		int spos = getFirstRow(), epos = getFirstColumn();
		int x = getLastRow(), y = getLastColumn();
		boolean isRow = false;
		if (o instanceof Boolean) {
			isRow = (Boolean) o;
		}
		else {
			isRow = getRowCount() < getColumnCount() ? true : false;
		}
		if (isRow) {
			for (int i = spos; i <= x; i++) {
				StringBuffer source = null;
				int count = 0;
				for (int j = epos; j <= y; j++) {
					Object o2 = sheet.getCellValue(i, j);
					CellStyle2 cs = sheet.getCellFormat(i, j);
					String val = toCellText(o2, cs);
					if (val == null) {
						continue;
					}
					if (source == null) {
						source = new StringBuffer();
					}
					else {
						source.append(", ");
					}
					source.append(val);
					count++;
				}
				if (source != null) {
					application.getStatusBar().setStatusText(count, source.toString());
				}
			}
		}
		else {
			for (int i = epos; i <= y; i++) {
				StringBuffer source = null;
				int count = 0;
				for (int j = spos; j <= x; j++) {
					Object o2 = sheet.getCellValue(j, i);
					CellStyle2 cs = sheet.getCellFormat(j, i);
					String val = toCellText(o2, cs);
					if (val == null) {
						continue;
					}
					if (source == null) {
						source = new StringBuffer();
					}
					else {
						source.append(", ");
					}
					source.append(val);
					count++;
				}
				if (source != null) {
					application.getStatusBar().setStatusText(count, source.toString());
				}
			}
		}
	}

	/**
	 * Strings and text runs give their text, numbers only when the style is preformatted with
	 * format type 9, and anything else null, which concatRowText skips.
	 */
	private String toCellText(Object o2, CellStyle2 cs) {
		String val = null;
		if (o2 instanceof String) {
			val = (String) o2;
		}
		else if (o2 instanceof TextRun) {
			val = ((TextRun) o2).getText();
		}
		else if (o2 instanceof Number) {
			if (cs != null && cs.isPreformatted) {
				int val2 = cs.formatType;
				if (val2 == 9) {
					val = o2.toString();
				}
			}
		}
		return val;
	}

	/**
	 * Intersects this selection with every range of the given selection; the pieces form a new
	 * selection, or null when nothing overlaps.
	 */
	public emo.interfaces.ss.ma.CellRange subtractSelection(CellRange range) {
		collected.clear();
		if (range == null) {
			return null;
		}
		Vector subtracted = range.getRanges();
		int size = subtracted.size();
		for (int i = 0; i < size; i++) {
			CellRange r = (CellRange) subtracted.get(i);
			if (r == null) {
				continue;
			}
			subtractArea(r);
		}
		if (collected == null || collected.isEmpty()) {
			return null;
		}
		return new CellSelection(host, collected);
	}

	public Vector subtractArea(CellRange area) {
		if (area == null) {
			return null;
		}
		int size = ranges.size();
		for (int i = 0; i < size; i++) {
			CellRange rr = (CellRange) ranges.get(i);
			// Each selected range is intersected with the area; null intersections are dropped.
			CellRange r = area.intersectWith(rr);
			if (r != null) {
				collected.add(r);
			}
		}
		return collected;
	}

	public String getSelectionAddress() {
		return PrintNames.getPrintAreaRef(sheetContext, sheet);
	}

	/**
	 * A null text is replaced by getDefaultText before the view applies it.
	 */
	public void setCellText(String text) {
		if (text == null) {
			text = getDefaultText();
		}
		sheetContext.applyText(sheet, text, false);
	}

	/**
	 * Returns the first non-null top-left value, in range order; null when all are empty.
	 */
	public Object getFirstValue() {
		int j = ranges.size();
		for (int i = 0; i < j; i++) {
			CellRange range = (CellRange) ranges.get(i);
			int row = range.getStartRow();
			int col = range.getLeft();
			Object o = sheet.getCellValue(row, col);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Reads the fill colour of every cell in the first range; a cell whose colour is not the same
	 * Color object as the first cell's throws MacroRunException.
	 */
	public Color getUniformColor() {
		Color c0 = Color.BLACK;
		CellRange range = (CellRange) ranges.get(0);
		int row1 = range.getStartRow();
		int col1 = range.getLeft();
		int row2 = range.getEndRow();
		int col2 = range.getRight();
		for (int i = row1; i <= row2; i++) {
			for (int j = col1; j <= col2; j++) {
				CellStyle2 cs = sheet.getCellStyle(i, j);
				Color c = CellAttributes3.getFillColor(sheetContext
						.getPalette(), 268435479, cs.getColorIndex());
				if (i == row1 && j == col1) {
					c0 = c;
				}
				else if (c0 != c) {
					throw new MacroRunException("无效使用 " + " NULL");
				}
			}
		}
		return c0;
	}

	/**
	 * A Date at exactly local midnight becomes "yyyy-MM-dd", any other time "yyyy-MM-dd HH:mm:ss";
	 * a RangeValue is unwrapped, with dates shown as date only; a Range gives its text; a Double
	 * its plain decimal form, so 1.0E10 gives "10000000000"; anything else is returned unchanged.
	 */
	@Override
	public Object convertValue(Object value2) {
		Object result = value2;
		if (value2 instanceof Date) {
			Date date = (Date) value2;
			int h = date.getHours();
			int m = date.getMinutes();
			int s = date.getSeconds();
			if (h == 0 && m == 0 && s == 0) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				result = sf.format(value2);
			} else {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				result = sf.format(value2);
			}
		} else if (value2 instanceof RangeValue) {
			RangeValue crv = (RangeValue) value2;
			value2 = crv.getValue();
			result = value2;
			if (value2 instanceof Date) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime((Date) value2);
				result = sf.format(calendar.getTime());
			}
		} else if (value2 instanceof Range) {
			result = ((Range) value2).getText();
		} else if (value2 instanceof Double) {
			result = BigDecimal.valueOf((double) value2).toPlainString();
		}
		return result;
	}
}
