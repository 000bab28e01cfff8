package app.sheet.selection2;

import app.sheet.format.CellInputHandler;
import app.sheet.format.PictureInserter;
import app.sheet.fill.FillHandler;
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
import app.numfmt.FormatTypeParser;
import app.layout.RowAutoFit;
import sheet.edit.CompoundEdit;
import app.view.control.ControlEditor;
import app.core.attr.StyleAttribute;
import app.core.iter.RangeIteratorBase;
import game.commonkit.SheetUtils;
import emo.system.AppContext2;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellAccess;
import emo.interfaces.ss.ma.CellAttributes;
import emo.interfaces.ss.ma.Range;
import emo.interfaces.ss.ma.RangeTarget;
import emo.interfaces.ss.ma.StyleSource;
import emo.interfaces.ss.ma.StyleSpec;

import java.awt.Color;
import java.util.Date;
import java.util.Vector;

public class CellSelection implements Range {
  private AppContext2 application;
  private RangeIteratorBase drawContext;
  private WorksheetImpl host;
  private SheetModel2 sheet;
  private SpreadsheetView sheetContext;
  private Vector ranges;
  private boolean visible = true;
  private boolean enabled = true;
  private String text;
  private String formula;
  private int fontStyle;
  private float fontSize = 12.0F;
  private Color fontColor;
  private int colorIndex;
  private boolean bold;
  private boolean italic;
  private boolean underline;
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
  private boolean shrinkToFit;
  private int orientation;
  private FillHandler formatHelper;
  Vector items = new Vector<>();

  @Override
  public void handleInput(final String prefix, final String value) {
    new CellInputHandler(application).process(prefix, value);
  }

  @Override
  public void applyStyle(final StyleSpec subset) {
    new FormatRegistry(sheetContext, ranges).setStyle(subset);
  }

  @Override
  public void setCellStyle(final StyleAttribute styleButton) {
    CellStyle2 style = (CellStyle2) styleButton;
    if (style == null) {
      return;
    }
    // A number type set without a pattern gets the default pattern of that type.
    if (style.numberFormatSet) {
      if (style.getPattern() == null || style.getPattern().equals("")) {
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
    // The same style object is applied to every range in order, so a change made for one range
    // carries over to the ranges after it.
    int rangeCount = ranges.size();
    for (int idx = 0; idx < rangeCount; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row1 = range.getStartRow();
      int col1 = range.getStartColumn();
      int row2 = range.getEndRow();
      int col2 = range.getEndColumn();
      // A merge request on a single cell is cleared, so the style is applied without merging.
      // Clearing the flags changes the shared style object, so every later range in the loop sees
      // no merge.
      if (style.mergeSet) {
        if ((range.getRowCount() == 1) && (range.getColumnCount() == 1)) {
          style.mergeCells = false;
          style.mergeSet = false;
        } else if (style.mergeCells) {
          setMergeMode(false);
        }
      }
      sheet.applyStyle(row1, col1, row2, col2, style, null);
      // Each range gets its own CompoundEdit, so row auto-fit runs once per range, right after its
      // style is applied.
      RowAutoFit.onStyleChanged(sheet, new CellRange[]{range}, style, new CompoundEdit());
    }
  }

  @Override
  public CellAccess getCharacters(final int start, final int length) {
    // Only the top-left cell of the first range is used. A plain String is first rebuilt as rich
    // text, so it can also yield a formatter; other cell types give null.
    int row = ((CellRange) ranges.get(0)).getStartRow();
    int col = ((CellRange) ranges.get(0)).getStartColumn();
    Object cell = sheet.getCellValue(row, col);
    if (cell instanceof String) {
      TextLeaf textLeaf = CellTextBuilder.parse(sheet, (String) cell);
      cell = CellTextBuilder.build(sheet, new TextLeaf[]{textLeaf});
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

  public Range firstCellRange() {
    CellRange firstCellRange = sheet.getAreaAt(getFirstRow(), getFirstColumn());
    Vector ranges = new Vector();
    if (firstCellRange == null) {
      return null;
    }
    ranges.add(firstCellRange);
    return new CellSelection(host, ranges);
  }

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
        // Areas are checked from last to first, and the first hit decides the result: 1 means an
        // area wholly contains a selected range, and -1 means a partial overlap. 0 means no
        // overlap, or no areas at all.
        if (other.contains(range)) {
          return 1;
        } else if (other.overlaps(range)) {
          return -1;
        }
      }
    }
    return 0;
  }

  @Override
  public void merge() {
    // Each range in the selection is merged on its own; separate ranges are never joined into one
    // merge.
    int count = ranges.size();
    ProtectionHandler protection = (ProtectionHandler) sheet.getHandler(0);
    for (int idx = 0; idx < count; idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row = range.getStartRow();
      int col = range.getStartColumn();
      int bottomRow = range.getEndRow();
      int rightCol = range.getEndColumn();
      Object cell = sheet.getCellValue(row, col);
      if (protection != null) {
        // A blocked range stops the whole loop, so ranges earlier in the list stay merged and
        // later ones are left untouched.
        if (protection.isBlocked(row, col, bottomRow, rightCol, 0, true, false)) {
          return;
        }
      }
      // The top-left value is read before clearing and written back afterward, so only that value
      // survives the merge.
      sheetContext.clearRange(sheet, row, col, bottomRow, rightCol, true, null);
      sheet.setCellValue(row, col, cell);
      sheet.mergeRange(row, col, bottomRow, rightCol, false, null);
    }
  }

  @Override
  public CellSelection getEntireRow() {
    Vector newRanges = new Vector();
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int row1 = range.getStartRow();
      int row2 = range.getEndRow();
      // 16383 is the last zero-based column, so each range spans 16384 columns, the full row
      // width.
      CellRange newRange = new CellRange(row1, 0, row2, 0 + 16383);
      newRanges.add(newRange);
    }
    if (newRanges == null) {
      return null;
    }
    CellSelection cr = new CellSelection(host, newRanges);
    return cr;
  }

  @Override
  public CellSelection getEntireColumn() {
    Vector newRanges = new Vector();
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      int col1 = range.getStartColumn();
      int col2 = range.getEndColumn();
      // 1048575 is the last zero-based row, so each range covers 1,048,576 rows, the full column
      // height.
      CellRange newRange = new CellRange(0, col1, 0 + 1048575, col2);
      newRanges.add(newRange);
    }
    if (newRanges == null) {
      return null;
    }
    CellSelection cr = new CellSelection(host, newRanges);
    return cr;
  }

  @Override
  public void setBorders(final int style, final boolean insideH, final boolean insideV, final boolean top, final boolean left, final boolean bottom, final boolean right) {
    // Borders apply only to a single range; a multi-range selection is ignored. An empty selection
    // throws on get(0).
    if (ranges.size() > 1) {
      return;
    }
    CellRange range = (CellRange) ranges.get(0);
    new BorderAction().applyBorder(new SheetModel2[]{sheet}, style, insideH, top, left, insideV, bottom, right, range, sheetContext);
  }

  @Override
  public void fillTo(final RangeTarget to) {
    if (ranges.size() != 1) {
      return;
    }
    CellRange srcRange = (CellRange) ranges.get(0);
    FillRange targetRange = (FillRange) to;
    boolean explicit = targetRange.isExplicit();
    // When the target is not explicit and has a header, the source's first row is treated as the
    // header and left out. Example: rows 4 to 10 (7 rows) give startRow 5 and rowCount 6.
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
    // formatHelper is set only by buildFormatArgs, so the source plan is passed on only if that
    // method ran first.
    if (formatHelper != null) {
      formatHelper.setSourcePlan(targetRange);
    }
    FillHandler.fillPlan(sheet, targetRange);
  }

  /**
   * Creates a new FillHandler on each call, replacing any earlier one that fillTo would use, and
   * returns the header names across the columns from the first to the last selected column.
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

  @Override
  public void setValidation(final StyleSource style) {
    int maxRows = sheet.getMaxRow();
    int maxCols = sheet.getMaxColumn();
    ValidationRule rule = null;
    if (style != null) {
      rule = ((CellStyleAdapter) style).applyTo(sheet, maxRows, maxCols);
    }
    // Handler slot 6 holds the range editor. A null style removes rules from each range; if no
    // editor exists, nothing needs removing.
    RangeEditor listener = (RangeEditor) sheet.getHandler(6);
    for (int idx = 0; idx < ranges.size(); idx++) {
      CellRange range = (CellRange) ranges.get(idx);
      if (rule != null) {
        if (listener == null) {
          // The editor is created at most once and is then reused for the remaining ranges.
          listener = new RangeEditor(sheet);
        }
        listener.addRule(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), rule, null);
      } else if (listener != null) {
        listener.removeRule(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), null);
      }
    }
  }

  @Override
  public void consolidate(String[] strs, int type, boolean canBigtoSmall, boolean canSmalltoBig, boolean noPassName) {
    IxvaTorUtil.consolidate(sheetContext, strs, type, canBigtoSmall, canSmalltoBig, noPassName);
  }

  @Override
  public void autoSum() {
    application.functionHandler.insertFunction("SUM", false);
  }

  @Override
  public void subtotal(final int groupBy, final int function, final int[] columns, final boolean replaceData, final boolean pageBreak,
          final boolean summariesBelow, final String customNames) {
    SubtotalSettings settings = new SubtotalSettings();
    settings.setGroupBy(groupBy);
    settings.setFunction(function);
    settings.setColumns(columns);
    settings.setReplace(replaceData);
    settings.setPageBreak(pageBreak);
    settings.setSummaryBelow(summariesBelow);
    if (customNames != null) {
      settings.setUseCustomNames(true);
      settings.setCustomNames(new String[]{customNames});
    }
    SubtotalController controller = new SubtotalController();
    CellRange range = (CellRange) ranges.get(0);
    controller.prepare(sheet, range);
    controller.apply(settings, sheetContext, sheet, range);
    sheet.fireChange(0x2000000L);
  }

  @Override
  public void removeSubtotal() {
    new SubtotalController().remove(sheetContext, sheet, (CellRange) ranges.get(0));
    sheet.fireChange(0x2000000L);
  }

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
      // Ranges are compared by position as well as by bounds, so the same ranges in a different
      // order are not equal. hashCode is not overridden alongside this method.
      if (myRange.getStartRow() != otherRange.getStartRow() || myRange.getEndRow() != otherRange.getEndRow() ||
              myRange.getStartColumn() != otherRange.getStartColumn() || myRange.getEndColumn() != otherRange.getEndColumn() ) {
        return false;
      }
    }
    return true;
  }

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
    // Mode 2 leaves the cell's floating flag unchanged; mode 1 sets it to floating and any other
    // value sets it to not floating.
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
    sheet.fireChange(0x2000000L);
  }

  @Override
  public boolean matches(final String prefix) {
    return false;
  }

  @Override
  public int getFirstRow() {
    // Starts from the first range's value, so an empty selection returns 0.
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

  @Override
  public int getLastRow() {
    // Starts at 0 rather than the first range's value; since row indexes are zero-based, the
    // result is still the true maximum.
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

  @Override
  public int getFormatType(final int row, final int col) {
    CellStyle2 format = sheet.getFormat(row, col);
    if (format != null) {
      return format.getType();
    }
    return 0;
  }

  @Override
  public String getFormatPattern(final int row, final int col) {
    CellStyle2 format = sheet.getFormat(row, col);
    if (format != null) {
      return format.getPattern();
    }
    return null;
  }

  @Override
  public Object getCellValue(final int row, final int col) {
    Object content = sheet.getCellValue(row, col);
    if (content instanceof SheetStorage) {
      content = ((SheetStorage) content).getPayload();
    } else if (content instanceof RowSpanElement) {
      AppContext2 app = application;
      if (app.getSettings().useDisplayText()) {
        content = SheetUtils.toDisplayText((RowSpanElement) content);
      } else {
        content = SheetUtils.toText((RowSpanElement) content);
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
   * Returns the values of the first range only, clipped to the used range. Returns null when there
   * is no range or no overlap with the used range.
   */
  @Override
  public Vector getValues() {
    Vector data = new Vector();
    // This cast assumes the host's used range is a CellSelection; any other Range implementation
    // throws ClassCastException here.
    Range cr = host.getUsedRange();
    if (!ranges.isEmpty()) {
      CellRange range = (CellRange) ranges.get(0);
      // Only the part of the first range that falls inside the used range is read, so a
      // whole-column selection does not walk every empty row. A null result from subtractArea
      // means nothing to read, and null is returned.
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
          // With a null sheet no values are added at all, so the returned Vector may be shorter
          // than the row-by-column count.
          if (sheet != null) {
            Object originValue = sheet.getCellValue(row, col);
            if (originValue instanceof SheetStorage) {
              originValue = ((SheetStorage) originValue).getPayload();
            } else if (originValue instanceof RowSpanElement) {
              AppContext2 app = application;
              if (app.getSettings().useDisplayText()) {
                originValue = SheetUtils.toDisplayText((RowSpanElement) originValue);
              } else {
                originValue = SheetUtils.toText((RowSpanElement) originValue);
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
                if (pattern != null && FormatTypeParser.parseType(pattern) == 4 && !pattern.endsWith("aaa;@")) {
                  // getTimezoneOffset returns minutes local time is behind UTC, so this converts
                  // it to milliseconds; adding it makes the Date show the serial's wall-clock day
                  // and time in the local zone rather than in UTC.
                  long timezoneOffset = newDate.getTimezoneOffset() * 60 * 1000;
                  if (originValue instanceof Long) {
                    long longValue = (Long) originValue;
                    // Serial 25569 is 1970-01-01, the Java epoch, and each whole unit is one day
                    // of 86,400,000 ms. Example: serial 25570 gives 1 * 86,400,000 ms, one day
                    // after the epoch.
                    newDate.setTime((longValue - 25569) * 24 * 3600 * 1000 + timezoneOffset);
                    originValue = newDate;
                  } else if (originValue instanceof Double) {
                    double doubleValue = (Double) originValue;
                    // A fractional serial carries the time of day: 25569.5 gives 43,200,000 ms,
                    // noon on the epoch day. The cast truncates any sub-millisecond part.
                    newDate.setTime((long) ((doubleValue - 25569) * 24 * 3600 * 1000 + timezoneOffset));
                    originValue = newDate;
                  }
                }
              }
            }
            // Values are added row by row, left to right, so index = (row - startRow) * width +
            // (col - startCol). Null cells are kept as entries and hold their position.
            data.add(originValue);
          }
        }
      }
      return data;
    }
    return null;
  }

  @Override
  public Object getValue() {
    // Only the first range is read: the loop returns on its first pass and yields the top-left
    // cell's value after the same conversions as getCellValue.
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
        if (app.getSettings().useDisplayText()) {
          val = SheetUtils.toDisplayText((RowSpanElement) val);
        } else {
          val = SheetUtils.toText((RowSpanElement) val);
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

}
