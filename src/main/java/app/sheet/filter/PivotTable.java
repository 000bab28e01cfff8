/*
 * Holds one pivot table's model: an ordered list of Expression fields, a FrameEdge result cache of
 * source values, and CellLink entries for calculated items. It can be built from a sheet region,
 * an auto filter, a database query or a persisted record. Construction reads header names, made
 * unique, and per-column value types, or runs the query and buffers its rows column by column.
 * refresh re-reads the source, then rebuildFields calls mergeFields to match old fields to new
 * columns by case-insensitive name and rebinds each evaluator's filter columns through the
 * returned old-to-new index map. persist writes the table to a record whose handle is reused on
 * later saves, release frees that record and its parts, and two constructors restore the current
 * and an older record layout.
 */
package app.sheet.filter;

import game.commonkit.BitUtil;
import game.commonkit.CellPool;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetObject;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.ss.dialog.pivot.PivotDialogs;
import emo.system.MessageBox;

import sheet.edit.CompoundEdit;
import app.props.CellAddress;
import app.format2.CellStyle2;
import app.format2.IntList;
import sheet.formula.text.FormulaUtil;
import app.filter.menu.TableDataDialog;
import app.datasource.dialog2.BrowserException;
import app.datasource.dialog2.CellOverlaySet;
import app.datasource.dialog2.ImportSource;
import app.format.QueryParams;
import app.filter.rule.CellAnchor;
import app.sheet.pivot.control.PivotLink;
import app.filter.ui.FilterRule;
import app.pivot.FormulaEvaluator;
import app.sheet.pivot.edit.PivotAreaUtil;
import app.pivot.ViewEdit;
import app.sheet.pivot.filter.field.AnimationListCell;
import sheet.cell.AttrValue;
import sheet.cell.CellInfo;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.pivot.filter.field.Join;
import app.sheet.pivot.filter.border.BorderEdge;
import app.sheet.pivot.filter.border.RecordItem;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Series;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.numfmt.CellTextUtil;

import java.io.BufferedReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Represents one pivot table on a sheet.
 *
 * This includes:
 * - the fields of the source region
 * - the calculated data items
 */
public class PivotTable {

  /**
   * Ordered field list, one Expression per source column first and extra fields after them; list
   * positions are the field indexes used by CellLink, by the binder's filter columns and by colMap
   * in mergeFields.
   */
  private Vector fields;
  /**
   * Source area of the table; getRegion overwrites its bounds from the auto filter source on every
   * call, and refresh may replace it through the defined name.
   */
  private CellAddress region;
  /**
   * Column-wise cache of source values; its column count marks where the source fields end in the
   * field list, which mergeFields and rebuildFields rely on.
   */
  private FrameEdge resultCache;
  /**
   * CellLink entries for calculated items; a link's position here is the link index stored in the
   * item's AttrValue by addItem and addItemFormat, so removing an entry shifts the positions of
   * later ones.
   */
  private Vector dataFields = new Vector();
  private boolean compact;
  /**
   * Auto filter the table reads from; when set, header texts come from it and the data scan
   * includes its first row, and swapRegion drops it when the new region no longer matches its
   * range.
   */
  private AutoFilter source;
  private String name;  // 报表名称
  /**
   * Name of a defined range or auto filter; refresh resolves it to find the current source area,
   * and the restore constructor uses it to reattach the auto filter.
   */
  private String definedName;
  private int tableIndex = -1;  // 报表的下标
  // 持久化的句柄
  private int handle;
  // 1 表示数据来自数据库查询，2 表示没有可刷新的源区域
  private int loadState;
  private int reserved;

  /**
   * Query definition used when the data comes from a database; when set, refresh re-runs the query
   * instead of reading a sheet region.
   */
  private ImportSource queryInfo;
  private QueryParams queryParams;
  /**
   * Owning anchor; mergeFields compares against the region of the owner's table, and rebuildFields
   * looks up field names in the owner's field list.
   */
  private CellAnchor owner;
  private AnimationListCell animationCell;

  /**
   * Styles read by the older-layout constructor; addItemFormat indexes into it by type, and no
   * other code assigns it.
   */
  private SheetStorage[] extraItems;
  /**
   * Set by initFields when a column that holds type 4 or 5 values has inconsistent types or
   * formats; read through isInvalid.
   */
  private boolean invalid;

  /**
   * Group base indexes read by the older-layout constructor and returned by getFieldIndexes.
   */
  private int[] fieldIndexes;

  // 最后刷新的时间
  private double lastUpdateTime;
  /**
   * Persisted as bit 2 of the flags; while set and not expanding, rebuildFields clears the filters
   * of retained columns, and a successful sheet refresh resets it.
   */
  private boolean rebuildHead;
  // 主要用于显示行总计 true表示显示，false表示不显示
  private boolean showRowTotals = true;
  // 主要用于显示列总计 true表示显示，false表示不显示
  private boolean showColTotals = true;

  /**
   * Constructor.
   *
   * @param sheet   该区域所在的表。
   * @param region  工作表中的哪个区域作为一个数据透视表。
   * @param owner   the owner of this pivot table.
   */
  public PivotTable(SheetModel2 sheet, CellAddress region, CellAnchor owner) {
    // initFields runs before region is assigned, so it works from the parameter; source is still
    // null here, so header names come from the region's first row or from a matching auto filter.
    initFields(region, sheet);
    this.region = region;
    // The FrameEdge receives this table together with the region and sheet; the fields are already
    // filled at this point.
    resultCache = new FrameEdge(region, sheet, this);
    this.lastUpdateTime = currentTime();
    this.owner = owner;
  }

  /**
   * Initialize from an auto filter.
   */
  public PivotTable(SheetModel2 sheet, AutoFilter autoFilter, CellAnchor owner) {
    CellRange cr = autoFilter.getRange();

    // Setting source before initFields makes it take header texts from the filter and start the
    // type scan at the filter's first row.
    source = autoFilter;
    // The region copies the filter's row and column bounds and the sheet's document title and
    // alternate name.
    region = new CellAddress(autoFilter.getSheetId(), sheet.getIndex(), cr.getFirstRow(), cr.getLastRow(),
        cr.getFirstColumn(), cr.getLastColumn(), sheet.getSheet().getDocument().getTitle(), sheet.getSheet().getAltName());

    initFields(region, sheet);
    resultCache = new FrameEdge(region, sheet, this);
    this.lastUpdateTime = currentTime();
    this.owner = owner;
  }

  /**
   * Initialize from an ImportSource.
   */
  public PivotTable(ImportSource queryInfo, SpreadsheetView host, IntList typeList)
    throws BrowserException, SQLException
  {
    this.queryInfo = queryInfo;
    queryParams = new QueryParams();
    // Naming happens before any connection is opened, so queryParams and the ImportSource share a
    // name unused on the active sheet.
    registerQuery(host, host.getActiveSheet(), queryInfo);

    Connection conn = null;

    try {
      // The finally block closes the connection whether or not reading succeeds and ignores close
      // failures, while query and read errors propagate to the caller.
      conn = queryInfo.getConnection().connect(host);

      String command = queryInfo.getQuery();

      ResultSet rs = conn.createStatement().executeQuery(command);

      // Names come from the result-set metadata and are made unique before fields are created, one
      // per column in result order.
      String[] names = readColumnNames(rs);
      initFieldsFromNames(names);
      // typeList, when given, receives one java.sql.Types code per column.
      Object[][] columns = readRows(rs, names.length, typeList);
      resultCache = new FrameEdge(columns, this, host);
      lastUpdateTime = currentTime();
      // Load state 1 marks the data as coming from a query, so refresh re-runs it.
      loadState = 1;
    }
    finally {
      if (conn != null) {
        try { conn.close(); } catch (Exception ex) { }
      }
    }
  }

  /**
   * Reads every remaining row into column arrays indexed columns[c][r], growing them by doubling
   * in setCell, with column types taken from the metadata while the first row is read. Example: 5
   * rows grow the capacity 2 -> 4 -> 8, then each column is cut to length 5 before returning.
   */
  private Object[][] readRows(ResultSet rs, int columnCount, IntList typeList)
    throws SQLException
  {
    int rowsRead = 0;
    Object[][] columns = new Object[columnCount][2];

    ResultSetMetaData rsmd = rs.getMetaData();

    int[] columnTypes = new int[columnCount];   // java.sql.Types
    boolean firstRow = true;

    while (rs.next()) {
      for (int column = 1; column <= columnCount; ++column) {
        if (firstRow) {
          columnTypes[column-1] = rsmd.getColumnType(column);
        }
        // setCell may return a larger array, so columns is reassigned on every call.
        columns = setCell(columns, rowsRead, column-1, readValue(rs, column, columnTypes[column-1]));
      }
      firstRow = false;
      rowsRead++;
    }

    // When no row was read, columnTypes was never filled and each appended code is 0, which is
    // Types.NULL.
    if (typeList != null) {
      for (int i = 0; i < columnCount; ++i) {
        typeList.add(columnTypes[i]);   // java.sql.Types
      }
    }

    // Shrinks the buffers down to the number of rows actually read.
    if (rowsRead < columns[0].length) {
      // All columns share one length, so checking columns[0] is enough; with zero rows every
      // column becomes empty.
      for (int i = 0; i < columns.length; ++i) {
        Object[] shrunk = new Object[rowsRead];
        System.arraycopy(columns[i], 0, shrunk, 0, rowsRead);
        columns[i] = shrunk;
      }
      return columns;
    }

    return columns;
  }

  /**
   * Stores one value and grows every column together once the row is past the current capacity, so
   * all columns keep the same length. Rows arrive in order, so row equals the old length when
   * growth happens and row * 2 doubles it; callers must keep the returned array.
   */
  private Object[][] setCell(Object[][] columns, int row, int col, Object value) {
    if (columns[col].length <= row) {
      Object[][] newColumns = new Object[columns.length][row * 2];
      int column = columns.length;
      while (column-- > 0) {
        System.arraycopy(columns[column], 0, newColumns[column], 0, columns[column].length);
      }
      columns = newColumns;
    }
    columns[col][row] = value;
    return columns;
  }

  /**
   * Converts one JDBC value to a cell value by the column's SQL type: dates and timestamps become
   * whole-day counts since the epoch handed to ColorUtil, integer types are parsed from their
   * text, VARCHAR is read from the character stream, and other objects are normalized below. Any
   * exception, including the one from wrapping a null stream for SQL NULL, yields null.
   */
  private Object readValue(ResultSet rs, int column, int type) {
    try {
      if (type == Types.TIMESTAMP) {
        Timestamp v = rs.getTimestamp(column);
        if (v != null) {
          // getTime() is milliseconds since the epoch; long division by 86400000, the milliseconds
          // in a day, keeps whole days, so 1.5 days gives 1.
          return ColorUtil.toDateTime(v.getTime() / 86400000L);
        }
        return null;
      }
      if (type == Types.DATE) {
        Date d = rs.getDate(column);
        if (d != null) {
          return ColorUtil.toDate(d.getTime() / 86400000L);
        }
        return null;
      }
      if (type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT) {
        String s = rs.getString(column);
        return s == null ? null : ColorUtil.toNumber(s);
      }
      if (type == Types.VARCHAR) {
        StringBuilder s = new StringBuilder();
        Reader cs = rs.getCharacterStream(column);
        BufferedReader br = new BufferedReader(cs);
        String line;
        // readLine strips line terminators, so multi-line text is joined without them.
        while ((line = br.readLine()) != null) {
          s.append(line);
        }
        br.close();
        cs.close();
        return s.toString();
      }
      // Remaining types: Integer widens to Long, BigInteger and BigDecimal become long or double
      // when they fit and their text otherwise, Float widens to Double, and anything that is not a
      // String, Number or Boolean becomes its toString text.
      Object ret = rs.getObject(column);

      if (ret instanceof Integer) {
        ret = ((Integer) ret).longValue();
      }
      else if (ret instanceof BigInteger) {
        // bitLength excludes the sign bit, so up to 63 bits fits in a long; for example 2^63 has
        // bitLength 64 and is kept as text.
        if (((BigInteger) ret).bitLength() > 63) {
          ret = ((BigInteger) ret).toString();
        } else {
          ret = ((BigInteger) ret).longValue();
        }
      }
      else if (ret instanceof BigDecimal) {
        // doubleValue returns infinity for magnitudes beyond the double range, and those values
        // keep their exact decimal text instead.
        double dValue = ((BigDecimal) ret).doubleValue();
        if (Double.isInfinite(dValue)) {
          ret = ((BigDecimal) ret).toString();
        } else {
          ret = dValue;
        }
      }
      else if (ret instanceof Float) {
        ret = ((Float) ret).doubleValue();
      }
      else if (ret != null
               && !(ret instanceof String)
               && !(ret instanceof Number)
               && !(ret instanceof Boolean))
      {
        ret = ret.toString();
      }

      return ret;
    } catch (SQLException ex) {
      return null;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Returns the unique names of the columns as an array of Strings.
   *
   * @param rs - a valid ResultSet.
   * @return all of the column names
   */
  private String[] readColumnNames(ResultSet rs) throws SQLException {
    ResultSetMetaData rsmd = rs.getMetaData();
    int cc = rsmd.getColumnCount();
    String[] columns = new String[cc];
    for (int i = 1; i <= cc; ++i) {
      // Names are trimmed, so ' id' and 'id' collide and makeUniqueNames numbers the second one.
      columns[i-1] = rsmd.getColumnName(i).trim();
    }

    return makeUniqueNames(columns);
  }

  /**
   * Picks the first name of the form source text + '_' + n that this sheet's overlay set does not
   * use, and gives it to both queryParams and the source. Without an overlay set n is 1; otherwise
   * counting starts at the item count + 1, so with two items and 'q_3' taken the result is 'q_4'.
   */
  public void registerQuery(SpreadsheetView host, SheetModel2 sheetModel, ImportSource source) {
    CellOverlaySet overlaySet;
    String name = source.toString() + '_';

    overlaySet = CellOverlaySet.find(host, sheetModel);

    String nameCandidate;

    if (overlaySet == null) {
      nameCandidate = name + 1;
    } else {
      int i = overlaySet.getItems().size() + 1;
      do {
        nameCandidate = name + i;
        ++i;
      } while (overlaySet.containsName(nameCandidate));
    }

    queryParams.setName(nameCandidate);
    source.setName(nameCandidate);
  }

  /**
   * Builds one field per region column with its header name and, when all data cells agree, a
   * value type and format: the first styled cell's valueType and format are recorded, type 11
   * being resolved through the format text, and later cells are compared against them.
   */
  private void initFields(CellAddress region, SheetModel2 sheet) {
    fields = new Vector();

    int startRow = region.getStartRow();
    int startCol = region.getStartColumn();
    int endCol = region.getEndColumn();
    int endRow = region.getEndRow();

    // Service 10 is cast to TableStyleManager; when it is missing, no auto filter is looked up and
    // headers come from the sheet.
    TableStyleManager manager = (TableStyleManager) sheet.getSheet().findEntry(10);
    // The auto filter covering the region is used for header names only when the table has no
    // source and the last formula from TableDataDialog starts with that filter's name.
    AutoFilter autoFilter = (manager != null)
                            ? manager.findCellAt(sheet, region.getFirstRow(), region.getFirstColumn(),
                                                 region.getLastRow(), region.getLastColumn())
                            : null;

    String lastFormula = TableDataDialog.getLastFormula();
    boolean fromAutoFilter = source == null &&
                             autoFilter != null &&
                             lastFormula != null &&
                             !"".equals(lastFormula) &&
                             lastFormula.startsWith(autoFilter.getName());

    // Header source: the table's own filter, else the matching filter's texts, else the region's
    // first row read from the sheet, which is null when any header cell is empty.
    String[] columnNames = source == null
                           ? ((autoFilter != null && fromAutoFilter) ? autoFilter.getHeaderTexts() : readHeaderNames(sheet, endCol, startCol, startRow))
                           : source.getHeaderTexts();

    for (int col = startCol, i = 0; col <= endCol; col++, i++) {
      int dataType = 0;
      String formatStr = null;
      boolean first = false;
      boolean valid = true;
      boolean isNumber = false;
      // Without a source the first region row is the header and is skipped; with one,
      // getHeaderTexts supplies the names and scanning starts at the range's first row.
      for (int row = source == null ? startRow + 1 : startRow; row <= endRow; row++) {
        if (sheet.getCellObject(row, col) != null) {
          if (!first) {
            CellStyle2 cellStyle2 = sheet.getCellStyle(row, col);
            if (cellStyle2 != null) {
              dataType = cellStyle2.valueType;
              formatStr = cellStyle2.format;
              if (dataType == 11) {
                dataType = CellTextUtil.getFormatType(formatStr);
              }
              if (!isNumber && (dataType == 4 || dataType == 5)) isNumber = true;
              first = true;
            }
          } else {
            CellStyle2 cellStyle2 = sheet.getCellStyle(row, col);
            if (cellStyle2 == null) {
              valid = false;
              break;
            }
            int currentType = cellStyle2.valueType;
            String currentFormatStr = cellStyle2.format;
            if (currentType == 11) {
              currentType = CellTextUtil.getFormatType(formatStr);
            }
            if (!isNumber && (currentType == 4 || currentType == 5)) isNumber = true;
            // A type-0 cell, a different type or a different format ends the scan: if the recorded
            // type is 4 or 5 the field keeps that type with format 'yyyy/m/d', otherwise the field
            // becomes typeless.
            if (currentType == 0 || currentType != dataType || !currentFormatStr.equals(formatStr)) {
              // 对日期的格式做适当简化
              if (dataType != 4 && dataType != 5) {
                valid = false;
                break;
              }
              formatStr = "yyyy/m/d";
              break;
            }
          }
        } else {
          // An empty cell clears the recorded type and format, so a column whose last cell is
          // blank gets type 0 and no format.
          dataType = 0;
          formatStr = null;
        }
      }
      if (!valid && isNumber) {
        // 暂时不允许报表中存在不一致的数字格式
        invalid = true;
      }
      // Headers from the matched filter span the whole filter, so the name index is the column's
      // offset from the filter's first column; otherwise it is the loop position i.
      Expression expField = valid
                            ? new Expression(true, columnNames[fromAutoFilter ? col - autoFilter.getRange().getStartColumn() : i],
                                             dataType, formatStr, this)
                            : new Expression(true, columnNames[i], 0, null, this);
      fields.add(expField);
    }
  }

  // 报表是否非法，false为合法，true为非法
  public boolean isInvalid() {
    return invalid;
  }

  public void setInvalid(boolean invalid) {
    this.invalid = invalid;
  }

  /**
   * Query-backed fields start without a type or format.
   */
  private void initFieldsFromNames(String[] names) {
    fields = new Vector();
    int length = names.length;
    for (int i = 0; i < length; ++i) {
      fields.add(new Expression(true, names[i], 0, null, this));
    }
  }

  /**
   * Adds a field. Row fields are inserted before the trailing calculated fields.
   *
   * @param field A field.
   */
  public void addField(Expression field) {
    // Calculated fields go to the end, row fields just before the trailing run of calculated
    // fields, and any other field is ignored. Example: with [A, B, C1, C2] where C1 and C2 are
    // calculated, count is 2 and a row field R lands at index 2, giving [A, B, R, C1, C2].
    if (field.isCalculatedField()) {
      fields.add(field);
    } else if (field.isRowField()) {
      int count = 0;
      int i = fields.size();
      while (i-- > 0 && ((Expression) fields.get(i)).isCalculatedField()) {
        count++;
      }
      int fieldsSize = fields.size();
      fields.add(fieldsSize - count, field);
    }
  }

  /**
   * Null fields, non-row fields and positions outside 0..size are ignored without an exception.
   */
  public void insertFieldAt(Expression field, int position) {
    if (field != null && position >= 0 && position <= fields.size() && field.isRowField()) {
      fields.add(position, field);
    }
  }

  /**
   * Unlike insertFieldAt, the position is not checked, so Vector.add throws for a position beyond
   * the size; calculated fields ignore the position and are appended.
   */
  public void addFieldAt(Expression field, int position) {
    if (field.isCalculatedField()) {
      fields.add(field);
    } else if (field.isRowField()) {
      fields.add(position, field);
    }
  }

  /**
   * Formats the current local time to whole seconds and parses it back through
   * FormulaUtil.parseDate, returning that numeric time; it feeds lastUpdateTime.
   */
  public double currentTime() {
    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
    return FormulaUtil.parseDate(simpleDate.format(new java.util.Date()), null);
  }

  /**
   * Reads the display texts of the header row across the columns; one empty header makes the whole
   * result null, which refresh reports as an error.
   */
  private String[] readHeaderNames(SheetModel2 sheet, int endColumn, int startColumn, int headerRow) {
    String[] names = new String[endColumn - startColumn + 1];
    int i = 0;
    SpreadsheetView host = sheet.getSheet();

    for (int j = startColumn; j <= endColumn; ++j) {
      String name = SheetUtils.toDisplayString(host, sheet.getCellObject(headerRow, j),
                                               sheet.getCellStyle(headerRow, j));
      if (name.length() == 0) {
        return null;
      }

      names[i++] = name;
    }

    return makeUniqueNames(names);
  }

  /**
   * Each name gets the count of equal earlier names plus one appended, so the first occurrence
   * keeps its text, and the pass repeats until nothing changes. Example: [A, A, A2] gives [A, A2,
   * A2] on the first pass, then [A, A2, A22]. Names must be non-null.
   */
  private String[] makeUniqueNames(String[] names) {
    // Field names must be unique in a pivot table.

    int length = names.length;
    String[] names2 = new String[length];
    boolean conflict = false;
    int occurence;
    for (int q = 0; q < length; ++q) {
      occurence = 1;
      int r = q;
      while (r-- > 0) {
        if (names[q].equals(names[r]))
          ++occurence;
      }
      if (occurence == 1) {
        names2[q] = names[q];
      } else {
        conflict = true;
        names2[q] = names[q].concat(String.valueOf(occurence));
      }
    }

    if (conflict) {
      return makeUniqueNames(names2);
    } else {
      return names2;
    }
  }

  /**
   * Returns the fields.
   *
   * @return Vector
   */
  public Vector getFields() {
    return fields;
  }

  /**
   * Returns the names of the fields, in field order.
   *
   * @return String[]
   */
  public String[] getFieldNames() {
    String[] names = new String[fields.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = ((Expression) fields.get(i)).getName();
    }
    return names;
  }

  /**
   * Used only by duplicate, which fills in the rest.
   */
  private PivotTable() {
    fields = new Vector();
  }

  /**
   * Copies the table for another owner: fields through copyTo with the clone, region deep-cloned,
   * data-field links copied, the cache copied for the clone and the source filter shared. handle
   * stays 0 in the clone, so its first persist creates a new record instead of overwriting this
   * table's.
   */
  public PivotTable duplicate(CellAnchor owner) {
    PivotTable clone = new PivotTable();

    int j = fields.size();

    for (int i = 0; i < j; ++i) {
      clone.fields.add(((Expression) fields.get(i)).copyTo(clone));
    }

    clone.region = (CellAddress) SheetUtils.deepClone(region);

    if (dataFields != null && !dataFields.isEmpty()) {
      for (int i = 0, size = dataFields.size(); i < size; ++i) {
        clone.dataFields.add(((CellLink) dataFields.get(i)).copy());
      }
    }

    clone.compact = compact;
    clone.lastUpdateTime = this.lastUpdateTime;
    clone.name = this.name;
    clone.tableIndex = this.tableIndex;
    clone.definedName = this.definedName;
    clone.resultCache = this.resultCache.copyTo(clone);
    clone.source = this.source;
    clone.owner = owner;
    clone.showRowTotals = this.showRowTotals;
    clone.loadState = this.loadState;
    return clone;
  }

  /**
   * Returns a field.
   *
   * @param index The index of the field.
   * @return Expression
   */
  public Expression getField(int index) {
    return (Expression) fields.get(index);
  }

  public Vector getCells(int fieldIndex) {
    return resultCache.getColumn(fieldIndex);
  }

  // 根据行列找到分组字段
  public Expression findField(int row, int col) {
    // Scans from the last field and returns the last group-source field whose group info has base
    // field index row and whose join groups by col; null when none match.
    int i = fields.size();
    while (i-- > 0) {
      Expression field = (Expression) fields.get(i);
      if (field.isGroupSource()) {
        CellInfo info = field.getGroupInfo();
        if (info.getBaseFieldIndex() == row && info.getJoin().getGroupBy() == col) {
          return field;
        }
      }
    }
    return null;
  }

  /**
   * Writes the calculated fields and items with their formulas to a new sheet.
   *
   * @param thisObject
   */
  public void writeFormulaSheet(SheetObject thisObject) {
    // Lays out a new sheet in three columns, 0 for the solve order, 1 for the field or item name
    // and 2 for the formula: a calculated-fields block, a calculated-items block, then the notes.
    SheetModel2 sheet = thisObject.getSheet();
    SpreadsheetView view = sheet.getSheet();
    // The new sheet is added at the index of the table's sheet, and the compound edit wrapping a
    // ViewEdit for it is passed to SheetFormulaUtil.applyToSheet with a fixed string.
    SheetModel2 newSheet = view.addSheet(view.indexOfSheet(sheet));

    CompoundEdit edit = new CompoundEdit();
    edit.addEdit(new ViewEdit(newSheet));
    edit.end();

    SheetFormulaUtil.applyToSheet(edit, view, "数据透视列表公式");

    newSheet.setColumnWidth(0, 105, false, null);

    int r = 0;

    // One style object is registered twice, bold italic for the block titles and then bold,
    // non-italic with alignment 0 for the column headers; each int from countStyle is passed to
    // CellPool as the style of a text.
    CellStyle2 style = new CellStyle2(view.getStyleContext());

    style.setBold(true);
    style.setItalic(true);

    int boldStyle = view.getSheetFlags().countStyle(style);

    style.setItalic(false);
    style.alignmentSet = true;
    style.alignment = 0;

    int leftStyle = view.getSheetFlags().countStyle(style);

    // The hint row sits 11 rows down plus one per calculated field and per data-field item.
    // Example: 2 calculated fields and 1 item give row 14, one row below the last note line at row
    // 13.
    int offset = 11;
    IntList fieldIndices = new IntList();

    for (int col = 0, count = fields.size(); col < count; col++) {
      if (((Expression) fields.get(col)).isCalculatedField()) {
        fieldIndices.add(col);
      }
    }
    if (fieldIndices != null) {
      offset += fieldIndices.size();
    }
    if (dataFields != null) {
      offset += dataFields.size();
    }
    newSheet.setValue(r + offset, 1, "请使用“数据透视表”命令栏中的“求解次序”命令。");

    CellData title = CellPool.findOrCreateCell("计算字段", boldStyle);
    newSheet.setCellData(r++, 0, title);

    CellData formulaHeader = CellPool.findOrCreateCell("公式", leftStyle);
    newSheet.setCellData(r, 2, formulaHeader);
    CellData orderHeader = CellPool.findOrCreateCell("求解次序", leftStyle);
    newSheet.setCellData(r, 0, orderHeader);
    CellData fieldHeader = CellPool.findOrCreateCell("字段", leftStyle);
    newSheet.setCellData(r++, 1, fieldHeader);
    CellData itemHeader = CellPool.findOrCreateCell("数据项", leftStyle);

    int size;

    // Formulas have single quotes removed, and solve-order numbers start at 1.
    if (fieldIndices != null && (size = fieldIndices.size()) > 0) {
      int displayNumber = 1;
      for (int b = 0; b < size; ++b) {
        Expression f = (Expression) fields.get(fieldIndices.get(b));
        newSheet.setValue(r, 2, f.getFormulaText(0).replace("'", ""));
        newSheet.setValue(r, 0, (long) displayNumber++);
        newSheet.setValue(r++, 1, f.getName());
      }
    }

    // One blank row separates the two blocks.
    ++r;

    CellData itemTitle = CellPool.findOrCreateCell("计算数据项", boldStyle);
    newSheet.setCellData(r++, 0, itemTitle);

    newSheet.setCellData(r, 2, formulaHeader);
    newSheet.setCellData(r, 0, orderHeader);
    newSheet.setCellData(r++, 1, itemHeader);

    // For each calculated item the name column is auto-fitted, and its width never falls below the
    // widest seen so far: a narrower result is reset to maxWidth, a wider one becomes the new
    // maxWidth.
    if ((size = dataFields.size()) > 0) {
      int displayNumber = 1;
      int maxWidth = 0;

      for (int b = 0; b < size; ++b) {
        CellLink link = (CellLink) dataFields.get(b);
        Expression f = (Expression) fields.get(link.getFieldIndex());
        newSheet.setValue(r, 2, link.getFormulaText(thisObject));
        newSheet.setValue(r, 0, (long) displayNumber++);
        newSheet.setValue(r, 1, ((AttrValue) f.getItems().get(link.getItemIndex())).getValue().toString());
        newSheet.autoFit(1, r - 1, 1, r - 1, edit);
        int width = newSheet.getColumnWidthAt(1, true);
        if (b == 0) {
          maxWidth = width;
        }
        if (width <= maxWidth) {
          newSheet.setColumnWidth(1, maxWidth, false, null);
        } else {
          maxWidth = width;
        }
        ++r;
      }
    }

    // Two blank rows precede the notes, and another blank row separates the second and third note
    // lines.
    r += 2;

    CellData note = CellPool.findOrCreateCell("注释:", boldStyle);
    newSheet.setValue(r, 1, "当有多个公式可以导致单元格被更新时，");
    newSheet.setCellData(r++, 0, note);

    newSheet.setValue(r, 1, "单元格数值取决于最终的求解次序。");

    r += 2;
    newSheet.setValue(r, 1, "要更改公式求解次序，");

    // The sheet is shown only after all cells are written.
    newSheet.getSheet().getAppContext().getWindowManager().showSheet(view.getStyleContext(), newSheet);
  }

  /**
   * Used when Expressions are replaced.
   *
   * @param i
   * @param j
   */
  public void updateIndexes(int i, int[] j) {
    // Forwards the field index and link array to the cache's setLinks.
    resultCache.setLinks(i, j);
  }

  /**
   * A non-null filter also replaces region with one built from the filter's range, using the sheet
   * index for both sheet arguments and empty book and alternate names; null only clears the source
   * and keeps region.
   */
  public void setSource(AutoFilter source) {
    this.source = source;
    if (source != null) {
      CellRange range = source.getRange();
      SheetModel2 sheet = source.getView();
      region = new CellAddress(sheet.getIndex(), sheet.getIndex(), range.getFirstRow(), range.getLastRow(),
          range.getFirstColumn(), range.getLastColumn(), "", "");
    }
  }

  /**
   * Get an item.
   *
   * @param field
   * @param index
   * @return
   */
  public AttrValue getItem(int field, int index) {
    // Cached items of type 0 are resolved through the field's resolveItem; others come straight
    // from the cache.
    AttrValue av = resultCache.getItem(field, index);
    if (av.getType() == 0) {
      return getField(field).resolveItem(av);
    }
    return av;
  }

  /**
   * Gets value at the specified index.
   *
   * @param column the column index.
   * @param row    the row index (for the column).
   */
  public Object getValue(int column, int row) {
    // Outside of the cached rows the value comes from the field itself.
    if (row >= resultCache.getRowCount()) {
      // Row fields read the group info's items array here and other fields their item list, both
      // indexed directly by row.
      if (((Expression) fields.get(column)).isRowField()) {
        return ((Expression) fields.get(column)).getGroupInfo().getItems()[row];
      }
      return ((Expression) fields.get(column)).getItems().get(row);
    }
    // Within the cache, type-0 items are resolved through the field as in getItem.
    AttrValue av = resultCache.getItem(column, row);
    if (av.getType() == 0) {
      return getField(column).resolveItem(av).getValue();
    }
    return av.getValue();
  }

  public Vector getDataFields() {
    return dataFields;
  }

  /**
   * Finds a region's sheet by the id the region resolves: in the named open book when the region
   * has a book name, else in the current view. A missing book or sheet shows a message and returns
   * null, so callers must check.
   */
  private SheetModel2 resolveSheet(SpreadsheetView appView, CellAddress region)
  {
    String bookName = region.getBookName();
    SheetModel2 sheet2;
    if (bookName != null) {
      Document2 document = appView.getAppContext().getBooks().findBook(bookName, true);
      if (document == null && bookName != null) {
        MessageBox.show("W10646");
        return null;
      }
      if (document == null) {
        String currentBook = appView.getDocument().getTitle();
        document = appView.getAppContext().getBooks().findBook(currentBook, true);
      }
      if (document == null) {
        MessageBox.show("W10939");
        return null;
      }
      sheet2 = document.getSheetById(region.resolveSheetId(appView.getAppContext()));
    } else {
      sheet2 = appView.getSheetById(region.resolveSheetId(appView.getAppContext()));
    }

    if (sheet2 == null) {
      MessageBox.show("W10939");
      return null;
    }

    return sheet2;
  }

  /**
   * Reloads the data and rebuilds the fields, the cache and each evaluator in newFields; returns
   * true on success or when there is nothing to reload, false on a locked view or any failure,
   * showing a message for most sheet-region failures.
   */
  public boolean refresh(SheetModel2 sheet, Vector newFields, FormulaEvaluator thisObject, boolean expanded, CellAnchor owner) {
    // Load state 2 marks a table with no refreshable source, so it counts as refreshed.
    if (loadState == 2) {
      return true;
    }

    SpreadsheetView appView = sheet.getSheet();

    // A locked view is left untouched and reported as not refreshed.
    if (appView.isLocked()) {
      return false;
    }

    // Query path: any exception while connecting, reading or rebuilding returns false, the
    // connection is still closed, and the region checks below are skipped.
    if (queryInfo != null) {
      Connection conn = null;
      try {
        conn = queryInfo.getConnection().connect(appView);
        String command = queryInfo.getQuery();
        ResultSet rs = conn.createStatement().executeQuery(command);
        String[] names = readColumnNames(rs);
        Object[][] columns = readRows(rs, names.length, new IntList());
        rebuildFields(appView, names, new FrameEdge(columns, this, sheet.getSheet()), new Vector(), newFields, expanded, null);
        lastUpdateTime = currentTime();
        return true;
      } catch (Exception ex) {
        return false;
      } finally {
        if (conn != null) {
          try { conn.close(); } catch (Exception ex) { }
        }
      }
    }

    // A copy of the current region is kept so the failure paths below can restore it.
    CellAddress oldRegion = this.region != null ? (CellAddress) this.region.clone() : null;

    // With a defined name the region is looked up again: through the auto filter of that name when
    // the manager has one, otherwise as a named range.
    if (definedName != null) {
      TableStyleManager manager = (TableStyleManager) appView.findEntry(10);
      if (manager != null) {
        AutoFilter autoFilter = manager.findCellByName(definedName);
        if (autoFilter != null) {
          // setSource rebuilds region from the filter; the bounds and sheet index are then set
          // again from the same range and the filter's view.
          setSource(autoFilter);
          CellRange range = autoFilter.getRange();
          region.setFirstRow(range.getFirstRow());
          region.setFirstColumn(range.getFirstColumn());
          region.setLastRow(range.getLastRow());
          region.setLastColumn(range.getLastColumn());
          if (autoFilter.getView() != null) {
            region.setSheetId(autoFilter.getView().getIndex());
          }
        } else {
          // A null result is caught by the check below, which restores the old region.
          region = PivotDialogs.findNamedRange(definedName, sheet);
        }
      } else {
        // Without the manager, batch mode resolves the name on the region's own sheet after
        // stripping the built-in prefix; otherwise the region's book, when named, supplies the
        // sheet.
        String name = definedName;
        if (thisObject.getSheetLink().isBatchMode()) {
          SheetModel2 realsheet = resolveSheet(appView, region).getSheet().getSheetById(region.getSheetId());
          // 去掉内置名称的 _xlnm. 前缀
          if (name.length() >= 6 && name.substring(0, 6).equals("_xlnm.") && region != null) {
            name = name.substring(6);
          }
          if (realsheet != null) {
            region = PivotDialogs.findNamedRange(name, realsheet);
          }
        } else {
          SheetModel2 sheetModel1 = region.getBookName() != null
              ? appView.getAppContext().getBooks().findBook(region.getBookName(), true).getSheetById(region.getSheetId())
              : sheet;
          region = PivotDialogs.findNamedRange(definedName, sheetModel1);
        }
      }
    }

    // No region: restore the old one and, outside batch mode, tell the user.
    if (region == null) {
      region = oldRegion;
      if (!thisObject.getSheetLink().isBatchMode()) {
        MessageBox.show("w10071");
      }
      return false;
    }

    // The sheet is resolved from the possibly updated region; resolveSheet has already reported a
    // missing book or sheet.
    SheetModel2 rsheet = resolveSheet(appView, region);
    if (rsheet == null) {
      return false;
    }

    int startRow = region.getStartRow();
    int endRow = region.getEndRow();
    int startCol = region.getStartColumn();
    int endCol = region.getEndColumn();

    SheetModel2 realSheet = rsheet.getSheet().getSheetById(region.getSheetId());

    String lastFormula = TableDataDialog.getLastFormula();

    TableStyleManager manager = (TableStyleManager) sheet.getSheet().findEntry(10);
    // found is the filter covering the region on its real sheet; named is the filter carrying the
    // defined name.
    AutoFilter found = manager != null
        ? manager.findCellAt(realSheet, region.getFirstRow(), region.getFirstColumn(), region.getLastRow(), region.getLastColumn())
        : null;
    AutoFilter named = manager != null ? (definedName != null ? manager.findCellByName(definedName) : null) : null;
    // A single-row region has headers but no data and is rejected, restoring the old region,
    // unless the named filter spans more than one row or the last TableDataDialog formula starts
    // with the covering filter's name.
    if (endRow == startRow
        && (named == null || named.getRange().getStartRow() == named.getRange().getEndRow())
        && (found == null || lastFormula == null || "".equals(lastFormula) || !lastFormula.startsWith(found.getName())))
    {
      region = oldRegion;
      MessageBox.show("w10927");
      return false;
    }
    // Without a sheet or a filter there is nothing to read headers from; the message is skipped in
    // quiet mode.
    if (realSheet == null && source == null) {
      if (thisObject != null && !thisObject.getSheetLink().isQuiet()) {
        MessageBox.show("w10071");
      }
      return false;
    }

    // Reversed bounds, missing headers and any empty header name all fail with the same message.
    if (endCol < startCol || endRow < startRow) {
      MessageBox.show("w10929");
      return false;
    }

    // Headers come from the filter when there is one, else from the region's first row on its real
    // sheet.
    String[] names = source == null ? readHeaderNames(realSheet, endCol, startCol, startRow) : source.getHeaderTexts();

    if (names == null) {
      MessageBox.show("w10929");
      return false;
    }

    for (int i1 = names.length; i1-- > 0;) {
      if (names[i1] == null || names[i1].length() == 0) {
        MessageBox.show("w10929");
        return false;
      }
    }

    // Nothing is rebuilt until every check has passed; the new cache reads the region from the
    // resolved sheet.
    rebuildFields(appView, names, new FrameEdge(region, rsheet, this), new Vector(), newFields, expanded, owner);
    lastUpdateTime = currentTime();
    // A successful sheet refresh clears rebuildHead and turns column totals back on.
    rebuildHead = false;
    showColTotals = true;
    return true;
  }

  /**
   * Replaces the fields and cache with ones built from the new headers and cache, then rebinds
   * every evaluator's filter columns. Before merging, matching group-source fields are checked
   * against the new data and their filters or groups dropped when the types no longer fit;
   * evaluators must hold at least one FormulaEvaluator whenever such a match exists, since index 0
   * is read.
   */
  private void rebuildFields(SpreadsheetView thisTable, String[] names, FrameEdge newCache, Vector links, Vector evaluators, boolean expanded, CellAnchor owner) {
    Vector oldFields = fields;
    int oldLen = resultCache.getColumnCount();

    // Each new header is matched case-insensitively against the old source-column fields only,
    // those below the old cache's column count.
    for (int i = names.length; --i >= 0;) {
      for (int m = 0; m < oldLen; m++) {
        Expression expField = (Expression) fields.get(m);
        if (!expField.isGroupSource() || !names[i].equalsIgnoreCase(((Expression) fields.get(m)).getName())) {
          continue;
        }
        Vector vc = newCache.getColumn(i);
        Vector vals = m >= 0 ? ((Expression) fields.get(m)).getItems() : null;
        if (vals == null) {
          continue;
        }
        int valsLen = vals.size();
        int vcLen = vc.size();
        boolean hasType5 = false;
        boolean sameType = true;
        boolean hasOtherType = false;
        // If every new value but the last has type 5, the field's filter in the first evaluator is
        // cleared.
        for (int k = 0; k < vcLen - 1; ++k) {
          if (((AttrValue) vc.get(k)).getType() != 5) {
            hasOtherType = true;
          }
        }
        if (!hasOtherType) {
          FilterColumn fc = ((FormulaEvaluator) evaluators.get(0)).getDefinition().setType(m);
          if (fc.hasFilter()) {
            fc.clearFilter();
          }
        }
        // For row fields the new column must be of one type for the grouping to stay: when old
        // items include type 5, a pair conflicts only if the types differ and the first is not
        // type 5; otherwise any difference or a type-5 first value conflicts. Example: new types
        // [5, 2, 2] keep the group when old items include type 5 and drop it otherwise.
        if (expField.isRowField()) {
          for (int k = 0; k < valsLen; k++) {
            if (((AttrValue) vals.get(k)).getType() == 5) {
              hasType5 = true;
              break;
            }
          }
          if (hasType5 && expField.isGroupSource()) {
            compare:
            for (int k = 0; k < vcLen - 1; k++) {
              for (int k2 = k + 1; k2 < vcLen; k2++) {
                if (((AttrValue) vc.get(k)).getType() != ((AttrValue) vc.get(k2)).getType()
                    && ((AttrValue) vc.get(k)).getType() != 5) {
                  sameType = false;
                  break compare;
                }
              }
            }
          } else {
            compare:
            for (int k = 0; k < vcLen - 1; k++) {
              for (int k2 = k + 1; k2 < vcLen; k2++) {
                if (((AttrValue) vc.get(k)).getType() != ((AttrValue) vc.get(k2)).getType()
                    || ((AttrValue) vc.get(k)).getType() == 5) {
                  sameType = false;
                  break compare;
                }
              }
            }
          }
          // A mixed column removes the group keyed by the field's base index from the first
          // evaluator.
          if (!sameType) {
            int index = expField.getGroupInfo().getBaseFieldIndex();
            ((FormulaEvaluator) evaluators.get(0)).removeGroup(index);
          }
        }
      }
    }

    // Snapshot of the fields before mergeFields replaces them; cf.rebind below receives it.
    Vector previousFields = (Vector) fields.clone();
    // colMap[old] is each old field's new position, or -1 when it was dropped.
    int[] colMap = mergeFields(thisTable, names, newCache, links, expanded, owner);
    resultCache = newCache;

    int newLen = colMap.length;
    if (fields.size() > resultCache.getColumnCount()) {
      int k = fields.size();
      while (k-- > resultCache.getColumnCount()) {
        if (((Expression) fields.get(k)).isCalculatedField()) {
        }
      }
    }

    // Data-field links are pointed at this table again after the merge.
    Vector currentDataFields = getDataFields();
    if (currentDataFields != null) {
      for (int k = 0; k < currentDataFields.size(); k++) {
        ((CellLink) currentDataFields.get(k)).setTable(this);
      }
    }

    // Each evaluator's binder is rebuilt with one FilterColumn per new field, carrying kept
    // columns over and recording what the dropped columns held.
    for (int k = evaluators.size(); k-- > 0;) {
      BinderImpl binder = ((FormulaEvaluator) evaluators.get(k)).getFilterData().getBinder();
      FilterColumn[] fc = new FilterColumn[fields.size()];
      Vector series = binder.getRowSeries();
      Vector rowfns = binder.getRowFilters();
      Vector colfns = binder.getColumnFilters();
      Vector oldFilterColumns = binder.getSeriesList();
      Vector nc = (Vector) oldFilterColumns.clone();
      Vector onameList = new Vector();
      HashMap onmap = new HashMap();
      Vector typeList = new Vector();
      FilterRule[] orules = null;
      boolean r = false;
      boolean c = false;
      int rf = -1;
      int rc = -1;
      int oldRowCol = -1;
      int oldR = -1;
      // Walks old columns from the last; a kept column is rebound to its new field and placed at
      // its new index.
      for (int l = newLen; l-- > 0;) {
        int m = colMap[l];
        if (m != -1) {
          FilterColumn cf = binder.getColumn(l);
          // With rebuildHead set and not expanding, kept columns lose their filters before
          // rebinding.
          if (rebuildHead && !expanded) {
            cf.clearFilter();
          }
          cf.rebind((Expression) fields.get(m), expanded, previousFields, owner);
          fc[m] = cf;
          continue;
        }
        FilterColumn cf = binder.getColumn(l);
        if (cf == null) {
          continue;
        }
        // For a dropped column, the first rule and the field of its series are saved so the rule
        // can follow the column if its name comes back.
        if (cf.hasRules()) {
          orules = cf.getRules();
          rc = orules[0].getSeriesIndex();
          rf = ((Series) nc.get(rc)).getFieldIndex();
          oldRowCol = l;
        }
        // Axis 1 removes the series from the row series, 2 the column from the row filters and 3
        // from the column filters; each records the axis code and old name, and axes 2 and 3 also
        // the expanded state by name. onameList and typeList grow in step, so one index pairs a
        // name with its code.
        int flag = cf.getAxis();
        if (flag == 1) {
          series.remove(cf.getSeries());
          typeList.add(Integer.valueOf(1));
          onameList.add(((Expression) oldFields.get(cf.findIndex())).getName());
        } else if (flag == 2) {
          rowfns.remove(cf);
          typeList.add(Integer.valueOf(2));
          onameList.add(((Expression) oldFields.get(cf.findIndex())).getName());
          onmap.put(((Expression) oldFields.get(cf.findIndex())).getName(), cf.isExpanded());
        } else if (flag == 3) {
          colfns.remove(cf);
          typeList.add(Integer.valueOf(3));
          onameList.add(((Expression) oldFields.get(cf.findIndex())).getName());
          onmap.put(((Expression) oldFields.get(cf.findIndex())).getName(), cf.isExpanded());
        }
        // A column with series also loses its entries in the series list and records code 4.
        if (cf.hasSeries()) {
          int seriesSize = oldFilterColumns.size();
          for (int x = seriesSize; x-- > 0;) {
            Series series_ = (Series) oldFilterColumns.get(x);
            if (series_.getColumn() == cf) {
              oldFilterColumns.remove(series_);
            }
          }
          // Dropping from two or more series to fewer than two turns totals off and removes the
          // total filter, the one whose findIndex is -2, from the row or column filters according
          // to the binder's orientation.
          int remaining = oldFilterColumns.size();
          if (seriesSize > 1 && remaining < 2) {
            // 只剩一个系列时去掉总计过滤器
            Vector vec = binder.isRowOriented() ? rowfns : colfns;
            binder.setShowTotals(false);
            for (Iterator it = vec.iterator(); it.hasNext();) {
              FilterColumn f = (FilterColumn) it.next();
              if (f.findIndex() == -2) {
                vec.remove(f);
                break;
              }
            }
          }
          typeList.add(Integer.valueOf(4));
          onameList.add(((Expression) oldFields.get(cf.findIndex())).getName());
        }
      }

      // New fields without a carried-over column get a fresh FilterColumn on this binder.
      for (int i1 = fc.length; i1-- > 0;) {
        if (fc[i1] != null) continue;
        fc[i1] = new FilterColumn((Expression) fields.get(i1), binder);
      }
      Vector cfs = new Vector();
      for (int i1 = 0; i1 < fc.length; ++i1) {
        cfs.add(fc[i1]);
      }
      Vector bindings = binder.getBindings();
      binder.setColumns(cfs);
      // Names that were dropped but exist again among the new fields are put back with their
      // expanded state, and the saved rule is reattached once both its field name and its old
      // column name have matched.
      if (onameList != null && !onameList.isEmpty() && typeList != null && !typeList.isEmpty()) {
        for (int i1 = 0; i1 < fields.size(); i1++) {
          for (int i2 = 0; i2 < onameList.size(); i2++) {
            if (((String) onameList.get(i2)).equals(((Expression) fields.get(i1)).getName())) {
              if (onmap.containsKey(((FilterColumn) cfs.get(i1)).getFieldName())) {
                ((FilterColumn) cfs.get(i1)).setExpanded((Boolean) onmap.get(((FilterColumn) cfs.get(i1)).getFieldName()));
              }
              if (rf >= 0 && ((Expression) owner.getFieldList().get(rf)).getName()
                  .equals(((Expression) fields.get(i1)).getName())) {
                r = true;
              }
              if (oldRowCol >= 0 && ((Expression) owner.getFieldList().get(oldRowCol)).getName()
                  .equals(((Expression) fields.get(i1)).getName())) {
                c = true;
                oldR = i1;
              }
              if (r && c) {
                ((FilterColumn) cfs.get(oldR)).addRule(orules[0]);
              }
              // The recorded axis code is reused, so a name recorded for both an axis and the
              // series list is added once per code.
              binder.addAxisField(0, i1, (Integer) typeList.get(i2), -1, false);
            } else if (bindings != null) {
              // For a new field not carrying the dropped name, bindings whose edge points at a
              // field with that old name are removed, as are record items in other edges that
              // refer to it.
              Iterator bi = bindings.iterator();
              while (bi.hasNext()) {
                BorderEdge bde = ((Binding) bi.next()).getEdge();
                int fIndex = bde.getFieldIndex();
                if (fIndex >= 0) {
                  String name = ((Expression) oldFields.get(fIndex)).getName();
                  if (((String) onameList.get(i2)).equals(name)) {
                    bi.remove();
                  }
                  continue;
                }
                Vector items = bde.getItems();
                if (items != null) {
                  Iterator it = items.iterator();
                  while (it.hasNext()) {
                    int id = ((RecordItem) it.next()).getFieldIndex();
                    if (id > 0) {
                      String name = ((Expression) oldFields.get(id)).getName();
                      if (((String) onameList.get(i2)).equals(name)) {
                        it.remove();
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      Vector dfs = new Vector();
      // The saved rule's series index is lowered until it falls inside the shrunken series list;
      // with no saved rule rc is -1 and the loop does not run.
      while (rc >= binder.getSeriesList().size()) {
        orules[0].setSeriesIndex(--rc);
      }
      // Record items are remapped from old to new item positions through the fields' item orders,
      // and a binding whose item keeps no index is removed.
      if (bindings != null) {
        for (int i1 = 0; i1 < bindings.size(); i1++) {
          Binding binding = (Binding) bindings.get(i1);
          Vector items = binding.getEdge().getItems();
          if (items != null) {
            for (int i2 = 0; i2 < items.size(); i2++) {
              RecordItem item = (RecordItem) items.get(i2);
              int[] refIssues = item.getItemIndexes();
              ArrayList rtn = new ArrayList();
              int pid = item.getFieldIndex();
              if (pid >= 0) {
                int[] was = ((Expression) oldFields.get(pid)).getItemOrder();
                int[] ois = ((Expression) fields.get(pid)).getItemOrder();
                // An old position survives when its order value is below the new order length and
                // maps to the new position with the same value. Example: old order [2, 0, 1], new
                // order [0, 1], indexes [0, 1]: position 0 (value 2) is dropped and position 1
                // (value 0) maps to 0, giving [0].
                if (refIssues != null && refIssues.length > 0) {
                  for (int l = 0; l < refIssues.length; l++) {
                    if (was[refIssues[l]] < ois.length) {
                      rtn.add(Integer.valueOf(refIssues[l]));
                    }
                  }
                  if (rtn.isEmpty()) {
                    dfs.add(binding);
                  } else {
                    int[] nis = new int[rtn.size()];
                    for (int l = 0; l < rtn.size(); l++) {
                      for (int x = 0; x < ois.length; x++) {
                        if (was[((Integer) rtn.get(l)).intValue()] == ois[x]) {
                          nis[l] = x;
                          break;
                        }
                      }
                    }
                    item.setItemIndexes(nis);
                  }
                }
              }
            }
          }
        }
        if (!dfs.isEmpty()) {
          bindings.removeAll(dfs);
        }
      }
    }
  }

  // 返回旧字段在新字段列表中的位置，没有则为-1
  private int[] mergeFields(SpreadsheetView thisObject, String[] names,
                            FrameEdge newCache, Vector links, boolean expanded, CellAnchor owner)
  {
    // Builds the new field list from the new header names and cache, reusing old fields whose
    // names match, and returns colMap indexed by old field position.
    int newLength = fields.size();
    int oldLength = resultCache.getColumnCount();

    int[] colMap = new int[newLength];
    int[] indexMap = new int[newLength];

    int i = newLength;
    while (--i >= 0) {
      colMap[i] = -1;
      indexMap[i] = -1;
    }
    // Slots: every old field past the old cache plus one per new cache column. Example: 5 old
    // fields over 3 cache columns and a new cache of 4 columns give 6 slots.
    Expression[] newFields = new Expression[newLength - oldLength + newCache.getColumnCount()];
    int[][] columns = new int[newFields.length][];

    boolean regionChanged = false;
    // When expanding, the region counts as changed if it names a book, lies on another sheet than
    // the owner's table, or has a header row not intersecting the owner's while the defined names
    // do not match case-insensitively; a changed region matches no old field by name.
    if (expanded) {
      if (region.getBookName() != null && !"".equals(region.getBookName())) {
        regionChanged = true;
      } else {
        CellAddress address = owner.getPivotTable().getRegion();
        if (address.getSheetId() != region.getSheetId()) {
          regionChanged = true;
        } else {
          CellRange range1 = new CellRange(region.getFirstRow(), region.getFirstColumn(), region.getFirstRow(), region.getLastColumn());
          CellRange range2 = new CellRange(address.getFirstRow(), address.getFirstColumn(), address.getFirstRow(), address.getLastColumn());
          String oldName = owner.getPivotTable().getDefinedName();
          String newName = definedName;
          if (!range1.intersects(range2) && (oldName == null || newName == null || !newName.equalsIgnoreCase(oldName))) {
            regionChanged = true;
          }
        }
      }
    }

    // Names are processed from the last; a match reuses the old field's items through copyField
    // and records both maps.
    for (int k2 = names.length; --k2 >= 0;) {
      boolean exist = false;
      for (int k = 0; k < oldLength; k++) {
        if (regionChanged || !names[k2].equalsIgnoreCase(((Expression) fields.get(k)).getName())) {
          continue;
        }
        exist = true;
        columns[k2] = new int[newCache.getRowCount()];
        Expression exp = copyField(newCache.getColumn(k2), columns[k2], k, links, (Expression) fields.get(k), expanded);
        newFields[k2] = exp;
        colMap[k] = k2;
        indexMap[k] = k;
        // A reused row field's base index is translated through colMap.
        if (exp.isRowField()) {
          exp.getGroupInfo().setBaseFieldIndex(colMap[exp.getGroupInfo().getBaseFieldIndex()]);
        }
        break;
      }
      // An unmatched name gets a new field from its own column, lastColumn - names.length + k2 +
      // 1. Example: columns 2 to 6 with five names give column 2 for k2 0 and column 6 for k2 4.
      if (!exist) {
        Expression field;
        if (source != null) {
          CellRange cr = getSource().getRange();
          cr.setLastColumn(cr.getLastColumn() - names.length + k2 + 1);
          cr.setFirstColumn(cr.getLastColumn() - names.length + k2 + 1);
          field = createField(source.getView(), cr.getFirstRow(), cr.getLastRow(), cr.getFirstColumn(), cr.getLastColumn(), names[k2], this);
        } else {
          CellRange cr = new CellRange();
          cr.setFirstRow(region.getFirstRow() + 1);
          cr.setLastRow(region.getLastRow());
          cr.setLastColumn(region.getLastColumn() - names.length + k2 + 1);
          cr.setFirstColumn(region.getLastColumn() - names.length + k2 + 1);
          field = createField(resolveSheet(thisObject, region), cr.getFirstRow(), cr.getLastRow(), cr.getFirstColumn(), cr.getLastColumn(), names[k2], this);
        }
        columns[k2] = new int[newCache.getRowCount()];
        newFields[k2] = field;
        // setItems returns the link array stored for this new cache column.
        columns[k2] = field.setItems(newCache.getColumn(k2));
      }
    }

    // When expanding, the calculated-item links of old source fields move to the field's new
    // index, and links pointing past the new row count or belonging to a moved field get their
    // format reset to '='; fields whose names vanished lose their links from dataFields.
    if (expanded) {
      for (int k22 = oldLength; --k22 >= 0;) {
        if (k22 >= fields.size()) {
          continue;
        }
        Expression expression = (Expression) fields.get(k22);
        boolean found = false;
        if (!expression.isSourceField()) {
          continue;
        }
        for (int k = 0; k < names.length; k++) {
          if (regionChanged || !names[k].equalsIgnoreCase(expression.getName())) {
            continue;
          }
          found = true;
          Vector linkList = expression.getFormulaInfo().getLinks();
          if (linkList != null) {
            for (int k3 = linkList.size() - 1; k3 >= 0; k3--) {
              CellLink cLink = (CellLink) linkList.get(k3);
              cLink.setFieldIndex(k);
              if (((CellLink) linkList.get(k3)).getItemIndex() > newCache.getRowCount() || k != k22) {
                cLink.setFormat(null, "=");
              }
            }
          }
          break;
        }
        if (!found) {
          Vector linkList = expression.getFormulaInfo().getLinks();
          if (linkList != null) {
            for (int i3 = linkList.size() - 1; i3 >= 0; i3--) {
              if (dataFields != null) {
                dataFields.remove(linkList.get(i3));
              }
            }
          }
        }
      }
    }

    // Columns whose field has links enabled hand their link arrays to the new cache.
    for (int k = 0; k < newFields.length; k++) {
      if (columns[k] != null && newFields[k].isLinkEnabled()) {
        newCache.setLinks(k, columns[k]);
      }
    }

    // Old fields after the cache columns split into label fields (non-calculated), which are
    // counted, and calculated fields, which are kept in labels to fill empty slots at the end.
    int newLabelCount = 0;
    Vector labels = null;
    for (int k = oldLength; k < fields.size(); ++k) {
      if (!((Expression) fields.get(k)).isCalculatedField()) {
        newLabelCount++;
      } else {
        if (labels == null) {
          labels = new Vector();
        }
        labels.add((Expression) fields.get(k));
      }
    }
    // Label fields are placed from the old cache length, or the last slot when that is past the
    // array, or from the new cache's column count when expanding.
    int newIndex = oldLength >= newFields.length
                   ? newFields.length - 1
                   : oldLength;
    if (expanded) {
      newIndex = newCache.getColumnCount();
    }
    int oldIndex = oldLength;

    if (newLabelCount > 0) {
      for (int n = 0; n < newLabelCount; ++n) {
        Expression expr = (Expression) fields.get(oldIndex);
        CellInfo info = expr.getGroupInfo();

        if (info == null) {
          // 没有分组信息的字段不计入
          n--;
          oldIndex++;
          newIndex++;
          continue;
        }

        // For a label field with group info, the reused column it was based on is found and the
        // group is rebased to that column's new index.
        oldIndex++;
        int oldColumnIndex = info.getBaseFieldIndex();

        for (int j = colMap.length; j-- > 0;) {
          if (indexMap[j] != oldColumnIndex) {
            continue;
          }

          info.setBaseFieldIndex(colMap[j]);
          int newLength2 = newFields[colMap[j]].getItems().size();
          int oldLength2 = ((Expression) fields.get(oldColumnIndex)).getItems().size();
          // If the base column gained items, the group's items and item refs grow by the
          // difference, and each new ref is the largest old ref plus one.
          if (newLength2 > oldLength2 && info.getItemRefs() != null) {
            AttrValue[] items = info.getItems();

            AttrValue[] newItems = new AttrValue[items.length + newLength2 - oldLength2];
            int oi = 0;
            for (int r = 0; r < items.length; ++r) {
              newItems[r] = items[r];
            }
            for (int r = oldLength2; r < newLength2; ++r) {
              newItems[items.length + oi] = (AttrValue) newFields[j].getItems().get(newLength2 - 1);
              ++oi;
            }

            info.setItems(newItems);

            int[] rowIndexes_ = info.getItemRefs();
            int[] newRowIndexes = new int[rowIndexes_.length + newLength2 - oldLength2];

            for (int r = 0; r < rowIndexes_.length; ++r) {
              newRowIndexes[r] = rowIndexes_[r];
            }

            Arrays.sort(rowIndexes_);
            for (int r = rowIndexes_.length; r < newRowIndexes.length; ++r) {
              newRowIndexes[r] = rowIndexes_[rowIndexes_.length - 1] + 1;
            }

            info.setItemRefs(newRowIndexes);
          }

          Expression labelField = expr.cloneField();
          labelField.setGroupInfo(info);

          // If a reused field based on the same old column already carries a label index, that
          // index moves to the label's new slot; otherwise the base column's group info receives
          // it.
          boolean exists = false;
          for (int k = newFields.length - 1; k >= 0; --k) {
            if (newFields[k] == null) {
              continue;
            }
            CellInfo info_ = newFields[k].getGroupInfo();
            if (info_ == null || info_.getBaseFieldIndex() == -1
                || info_.getBaseFieldIndex() != indexMap[j] || info_.getLabelIndex() == -1) {
              continue;
            }
            info_.setLabelIndex(newIndex);
            exists = true;
            break;
          }

          newFields[newIndex] = labelField;
          if (newFields[colMap[j]].getGroupInfo() == null) {
            continue;
          }
          if (!exists) {
            newFields[colMap[j]].getGroupInfo().setLabelIndex(newIndex);
          }
          // colMap records where the label went, keyed by the label field's own index.
          colMap[expr.getIndex()] = newIndex;
          ++newIndex;
          break;
        }
      }
    }

    // If the last slot is empty and newIndex is before it, later fields start no earlier than the
    // new cache's column count.
    if (newIndex < newFields.length - 1 && newFields[newFields.length - 1] == null) {
      newIndex = newIndex < newCache.getColumnCount() ? newCache.getColumnCount() : newIndex;
    }
    // The remaining old fields are cloned into the following slots while slots remain, and colMap
    // records their positions even past the end.
    for (; oldIndex <= newLength - 1; oldIndex++) {
      if (newIndex < newFields.length) {
        newFields[newIndex] = ((Expression) fields.get(oldIndex)).cloneField();
      }
      colMap[oldIndex] = newIndex;
      ++newIndex;
    }

    // The slots are compacted into fields: empty slots take the saved calculated fields in order,
    // and colMap gets their final positions while the slot index is within it.
    fields = new Vector();
    int matched = 0;
    for (i = 0; i < newFields.length; ++i) {
      if (newFields[i] == null) {
        if (labels != null && labels.size() > matched) {
          if (i < colMap.length) {
            colMap[i] = fields.size();
          }
          fields.add((Expression) labels.get(matched++));
        }
      } else {
        fields.add(newFields[i]);
      }
    }

    return colMap;
  }

  /**
   * Returns a field for the last column in the range; a column keeps its type and format only when
   * every non-empty row after firstRow has a uniform style with the same valueType and no
   * conflicting format, else the type is -1. A range with no columns returns null.
   */
  public Expression createField(SheetModel2 rsheet2, int firstRow, int lastRow, int firstColumn, int lastColumn, String fname, PivotTable table)
  {
    Expression toUse = null;
    for (int c = firstColumn; c <= lastColumn; ++c) {
      int expType = -1;
      String expFormat = null;
      for (int r = firstRow + 1; r <= lastRow; ++r) {
        if (rsheet2.getCellObject(r, c) == null) {
          continue;
        }
        CellStyle2 cellStyle = rsheet2.getCellStyle(r, c);
        if (cellStyle == null || !cellStyle.uniform) {
          expType = -1;
          break;
        }
        if (expType == -1) {
          expType = cellStyle.valueType;
          expFormat = cellStyle.format;
        } else if (expType != cellStyle.valueType
                   || expFormat != null && cellStyle.format != null && !expFormat.equals(cellStyle.format)) {
          expType = -1;
          expFormat = null;
          break;
        }
      }
      toUse = new Expression(true, fname, expType, expFormat, this);
    }
    return toUse;
  }

  /**
   * Makes a fresh field with the old name, type and format, fills it with the new column nf, and
   * writes the link array for that column into oldLink.
   */
  private Expression copyField(Vector nf,
                               int[] oldLink,
                               int oldPivot,
                               Vector nfs,
                               Expression old,
                               boolean expanded)
  {
    Expression newField = new Expression(true, old.getName(), old.getDataType(), old.getFormat(), this);

    Vector oldItems = oldPivot >= 0
                      ? ((Expression) fields.get(oldPivot)).getItems()
                      : null;

    // A fixed field without links is returned with no items, leaving oldLink untouched.
    if (old.isFixed() && !old.isLinkEnabled()) {
      return newField;
    }

    // For a group source, the numeric range of the new column resets the range and grouping of
    // every field with group info, keeping the base field's order and order list.
    if (old.isGroupSource()) {
      int seriesInstance = nf.size();
      // The first value seeds min and max, or 0.0 when it is not a number, so the range then
      // includes 0.0. Example: values ['x', 5, 9] give min 0.0 and max 9.
      double first = ((AttrValue) nf.get(0)).getValue() instanceof Number
                     ? ((Number) ((AttrValue) nf.get(0)).getValue()).doubleValue()
                     : 0.0;
      double min = first;
      double max = first;
      int[] oldRowIndexes = null;
      IntList oldArrayFields = new IntList();
      for (int y = 1; y < seriesInstance; ++y) {
        Object cell = ((AttrValue) nf.get(y)).getValue();
        if (cell instanceof Number) {
          double value = ((Number) cell).doubleValue();
          if (value > max) {
            max = value;
          }
          if (value < min) {
            min = value;
          }
        }
      }

      // 用新数据的数值范围更新所有分组
      for (int y = 0; y < fields.size(); ++y) {
        Expression expression = (Expression) fields.get(y);
        CellInfo info = expression.getGroupInfo();
        if (info == null) {
          continue;
        }
        if (y == info.getBaseFieldIndex()) {
          int[] order = info.getOrder();
          if (order != null) {
            oldRowIndexes = (int[]) order.clone();
          }
          if (info.getOrderList() != null) {
            oldArrayFields = info.getOrderList();
          }
        }
        Join join = info.getJoin();
        join.setRange(min, max);
        expression.setGrouping(join.getStart(), join.getEnd(), join.getInterval(), join.getGroupBy(), info.getBaseFieldIndex());
        if (y == info.getBaseFieldIndex()) {
          if (oldRowIndexes != null) {
            expression.getGroupInfo().setOrder(oldRowIndexes);
          }
          if (oldArrayFields != null) {
            expression.getGroupInfo().setOrderList(oldArrayFields);
          }
        }
      }
    }

    // Old items are kept ahead of the new ones, each hidden when no new item matches: numbers
    // compare by double value, other values by toString, nulls only with nulls, and any blank new
    // item counts as a match.
    if (oldItems != null && !expanded || old.isRowField()) {
      int oli = oldItems.size();

      Vector allItems = new Vector();
      int oldLength = oldItems.size();
      int newLength = nf.size();

      // 旧项在新数据中不存在时标记为隐藏
      for (int k = 0; k < oldLength; ++k) {
        AttrValue oldItem = (AttrValue) oldItems.get(k);
        Object oldObject = oldItem.getValue();
        if (oldItem != null) {
          boolean unmatched = true;
          for (int l = 0; l < newLength; ++l) {
            AttrValue item = (AttrValue) nf.get(l);
            Object itemL = item.getValue();
            if (oldObject != null && itemL != null) {
              if (oldObject instanceof Number && itemL instanceof Number) {
                if (((Number) oldObject).doubleValue() == ((Number) itemL).doubleValue()) {
                  unmatched = false;
                  break;
                }
              } else if (oldObject.toString().equals(itemL.toString())) {
                unmatched = false;
                break;
              }
            } else if (oldObject == null && itemL == null) {
              unmatched = false;
              break;
            }
            if (item != null && item.isBlank()) {
              unmatched = false;
            }
          }
          if (unmatched) {
            oldItem.setHidden(true);
          } else {
            oldItem.setHidden(false);
          }
        }
      }

      for (int w = 0; w < oldLength; ++w) {
        allItems.add((AttrValue) oldItems.get(w));
      }
      for (int y = 0; y < newLength; ++y) {
        allItems.add((AttrValue) nf.get(y));
      }

      // setItems returns links for all items; only the part after the old items, which belongs to
      // the new column values, is copied. Example: 3 old and 4 new items copy returned positions
      // 3..6 into oldLink 0..3.
      System.arraycopy(newField.setItems(allItems), oli, oldLink, 0, newLength);

      if (old.getGroupInfo() != null) {
        newField.setGroupInfo(old.getGroupInfo());
      }

      return newField;
    }

    // Otherwise the field holds only the new values, merging settings from the old field when
    // expanding.
    int[] newLinks = newField.setItems(nf);

    if (expanded && old != null) {
      newField.mergeFrom(old, expanded);
    }

    if (old.getGroupInfo() != null) {
      newField.setGroupInfo(old.getGroupInfo());
    }

    System.arraycopy(newLinks, 0, oldLink, 0, newLinks.length);
    return newField;
  }

  public FrameEdge getResultCache() {
    return resultCache;
  }

  public boolean hasDataFields() {
    return dataFields != null && dataFields.size() != 0;
  }

  public boolean hasDataFieldItems() {
    int i = fields.size();

    while (i-- > 0) {
      if (((Expression) fields.get(i)).isCalculatedField()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasRowFields() {
    int i = fields.size();

    while (i-- > 0) {
      if (((Expression) fields.get(i)).isRowField()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any field is a group source.
   */
  public boolean hasColFields() {
    int i = fields.size();

    while (i-- > 0) {
      if (((Expression) fields.get(i)).isGroupSource()) {
        return true;
      }
    }
    return false;
  }

  public AutoFilter getSource() {
    return source;
  }

  /**
   * Each call copies the source filter's current range, and with a view its sheet id and book
   * name, into region, so the stored region is changed in place to the filter's live bounds.
   */
  public CellAddress getRegion() {
    if (source != null) {
      CellRange range = source.getRange();
      region.setFirstRow(range.getFirstRow());
      region.setFirstColumn(range.getFirstColumn());
      region.setLastRow(range.getLastRow());
      region.setLastColumn(range.getLastColumn());
      if (source.getView() != null) {
        region.setSheetId(source.getSheetId());
        region.setBookName(source.getView().getSheet().getBookName());
      }
    }
    return region;
  }

  public void setDefinedName(String definedName) {
    this.definedName = definedName;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  public boolean isCompact() {
    return compact;
  }

  public void setTableIndex(int index) {
    this.tableIndex = index;
  }

  public int getTableIndex() {
    return this.tableIndex;
  }

  public String getName() {
    return this.name;
  }

  /** Sets the report name (BorderPainter.assignTableName gives each table a name unused on its sheet). */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Searches from the last link, so when two links share a field and item the one added later
   * wins; null when there are none.
   */
  public SheetStorage getFormatAt(int field, int index) {
    if (dataFields == null || dataFields.size() == 0) {
      return null;
    }
    int i = dataFields.size();
    while (i-- > 0) {
      CellLink link = (CellLink) dataFields.get(i);
      if (link.getFieldIndex() == field
          && link.getItemIndex() == index)
      {
        return link.getFormula();
      }
    }

    return null;
  }

  /**
   * Same search as getFormatAt, returning that link's formula text for the given evaluator.
   */
  public String getItemText(int field, int index, FormulaEvaluator table) {
    if (dataFields == null || dataFields.size() == 0) {
      return null;
    }
    int i = dataFields.size();
    while (i-- > 0) {
      CellLink link = (CellLink) dataFields.get(i);
      if (link.getFieldIndex() == field
          && link.getItemIndex() == index)
      {
        return link.getFormulaText(table);
      }
    }

    return null;
  }

  public int getLoadState() {
    return loadState;
  }

  public CellLink findDataFieldItem(int field, int element) {
    if (dataFields != null && dataFields.size() != 0) {
      int i = dataFields.size();
      while (i-- > 0) {
        CellLink link = (CellLink) dataFields.get(i);
        if (link.getFieldIndex() == field
            && link.getItemIndex() == element)
        {
          return link;
        }
      }

      return null;
    } else {
      return null;
    }
  }

  /**
   * Returns false when no link matches, leaving everything unchanged.
   */
  public boolean setItemFormat(SheetStorage format, String formatStr, int field, int index) {
    CellLink link = findDataFieldItem(field, index);
    if (link != null) {
      link.setFormat(format, formatStr);
      return true;
    }
    return false;
  }

  public CellAnchor getOwner() {
    return owner;
  }

  /**
   * Adds a calculated item: a CellLink for the field and the next item index, then an AttrValue
   * whose link index is the new link's position. Each pivot of the sheet link that renders this
   * table gets a read-only ItemFlags for that index, inserted at position itemIndex.
   */
  public void addItem(FormulaEvaluator s, int field, String item, String fieldText, SheetStorage style) {
    if (dataFields == null) dataFields = new Vector();
    Vector itemList = getField(field).getItems();
    int itemIndex = itemList.size();
    dataFields.add(new CellLink(field, itemIndex, style, this, fieldText));
    int linkIndex = dataFields.size() - 1;

    itemList.add(new AttrValue(linkIndex, item));
    SheetObject[] sheets = s.getSheetLink().getAllPivots();
    // 添加完的统计项一律为“隐藏”
    ItemFlags newItem = new ItemFlags(itemIndex);
    newItem.setReadOnly(true);
    int i = sheets.length;
    while (i-- > 0) {
      FormulaEvaluator s2 = (FormulaEvaluator) sheets[i];
      if (s2.getRenderer() == this) {
        s2.insertItem(field, newItem, itemIndex);
      }
    }
  }

  /**
   * Same as addItem, but the position in each evaluator comes from the selected cell: the row
   * header for area type 2, the column header for type 3; an ItemFlags there gives an item index
   * mapped to its position in the field's item list, otherwise position 0 is used.
   */
  public void addItemWithDate(FormulaEvaluator s, int field, String item, String fieldText, SheetStorage style, CellRange range) {
    if (dataFields == null) dataFields = new Vector();
    Vector itemList = getField(field).getItems();
    int itemIndex = itemList.size();
    dataFields.add(new CellLink(field, itemIndex, style, this, fieldText));
    int linkIndex = dataFields.size() - 1;

    itemList.add(new AttrValue(linkIndex, item));
    SheetObject[] sheets = s.getSheetLink().getAllPivots();
    // 添加完的统计项一律为“隐藏”
    ItemFlags newItem = new ItemFlags(itemIndex);
    newItem.setReadOnly(true);
    int i = sheets.length;
    while (i-- > 0) {
      FormulaEvaluator s2 = (FormulaEvaluator) sheets[i];
      if (s2.getRenderer() == this) {
        // 插入位置取选中单元格对应项的位置
        int position = 0;
        int row = range.getStartRow();
        int col = range.getStartColumn();
        int type = PivotAreaUtil.getAreaType(PivotAreaUtil.getAreaKey(s, row, col));
        Object property = null;
        if (type == 2) {
          property = s.getRowHeaderAt(row, col, false);
        }
        if (type == 3) {
          property = s.getColumnHeaderAt(row, col, false);
        }
        if (property instanceof ItemFlags) {
          position = ((ItemFlags) property).getIndex();
          Vector items = s.getDefinition().setType(field).getItems();
          int j = items.size();
          for (int k = 0; k < j; k++) {
            if (position == ((ItemFlags) items.get(k)).getIndex()) {
              position = k;
              break;
            }
          }
        }
        s2.insertItem(field, newItem, position);
      }
    }
  }

  public void setDataFields(Vector fields) {
    dataFields = fields;
  }

  public void setResultCache(FrameEdge cache) {
    resultCache = cache;
  }

  public void setRegion(CellAddress region) {
    this.region = region;
  }

  public void setFields(Vector newFields) {
    fields = newFields;
  }

  /**
   * Returns the previous region; the source filter is dropped unless its range equals the new
   * region.
   */
  public CellAddress swapRegion(CellAddress newRegion) {
    CellAddress oldRegion = region;
    region = newRegion;
    if (source != null && !source.getRange().isSameRange(newRegion)) {
      source = null;
    }
    return oldRegion;
  }

  public ImportSource getQueryInfo() {
    return queryInfo;
  }

  public QueryParams getQueryParams() {
    return queryParams;
  }

  public String getDefinedName() {
    return definedName;
  }

  /**
   * indices[0] is the field and indices[1] the item; the item's link index is set to the size
   * before adding, which is the new link's position. The style comes from extraItems[type], which
   * only the older-layout constructor assigns.
   */
  public void addItemFormat(int[] indices, int type) {
    if (dataFields == null) {
      dataFields = new Vector();
    }
    ((AttrValue) ((Expression) fields.get(indices[0])).getItems().get(indices[1])).setLinkIndex(dataFields.size());
    dataFields.add(new CellLink(indices[0], indices[1], extraItems[type], this, null));
  }

  public int[] getFieldIndexes() {
    return fieldIndexes;
  }

  /**
   * Persists this PivotTable.
   *
   * @param view The containing SpreadsheetView.
   * @return The persisted handle.
   */
  public int persist(SpreadsheetView view) {
    // Slots: 0 handle, 1 field ids, 2 region, 4 link ids, 5 flags, 6 update time, 7 name, 8 table
    // index, 9 defined name, 10 cache id, 11 query id, 12 params id; the restore constructor reads
    // the same slots. Children are persisted first to obtain their ids.
    Object[] pivotData = new Object[13];
    pivotData[0] = handle;
    pivotData[1] = collectIndexes(view);
    pivotData[2] = region;
    pivotData[4] = collectItemIds(view);
    pivotData[5] = encodeFlags();
    pivotData[6] = lastUpdateTime;
    pivotData[7] = name;
    pivotData[8] = tableIndex;
    pivotData[9] = definedName;
    pivotData[10] = resultCache.persist(view);
    pivotData[11] = queryInfo == null ? null : Integer.valueOf(queryInfo.persist(view, 0));
    pivotData[12] = queryParams == null ? null : Integer.valueOf(queryParams.saveToCache(view, 0));

    // A stored handle overwrites its record; otherwise the record is added and linked, and the new
    // handle is kept so later saves overwrite it.
    if (handle != 0) {
      view.setDoorValues(0, handle, pivotData);
    } else {
      handle = view.indexOfDoorValue(0, pivotData);
      view.linkObject(0, handle, 0, handle);
    }

    return handle;
  }

  private int[] collectIndexes(SpreadsheetView thisObject) {
    int[] collector = new int[fields.size()];
    int i = collector.length;
    while (i-- > 0) {
      collector[i] = ((Expression) fields.get(i)).persist(thisObject);
    }
    return collector;
  }

  /**
   * Flag bits stored in slot 5; the restore constructor reads bits 0, 1 and 2 back with the same
   * meaning.
   */
  private static final int FLAGS_COMPACT = 1;
  private static final int FLAGS_SHOW_ROW_TOTALS = 1 << 1;
  private static final int FLAGS_REBUILD_HEAD = 1 << 2;

  /**
   * Encode the flags int for this PivotTable.
   */
  private int encodeFlags() {
    // Example: compact with row totals and no rebuild gives 1 | 2 = 3.
    int flags = 0;
    if (compact)         flags |= FLAGS_COMPACT;
    if (showRowTotals)   flags |= FLAGS_SHOW_ROW_TOTALS;
    if (rebuildHead)     flags |= FLAGS_REBUILD_HEAD;
    return flags;
  }

  public boolean isRebuildHead() {
    return rebuildHead;
  }

  /**
   * Returns null rather than an empty array when there are no links; the restore constructor then
   * leaves dataFields as initially created.
   */
  private int[] collectItemIds(SpreadsheetView view) {
    if (dataFields != null && !dataFields.isEmpty()) {
      int count = dataFields.size();
      int[] ids = new int[count];
      int i = count;
      while (i-- > 0) {
        ids[i] = ((CellLink) dataFields.get(i)).persist(view);
      }
      return ids;
    }
    return null;
  }

  /**
   * Restores a persisted PivotTable.
   */
  public PivotTable(int handle, SpreadsheetView view, CellAnchor owner) {
    // Rebuilds a table from the record persist wrote under handle, creating the fields, links,
    // cache, query and params from their stored ids.
    this.owner = owner;
    Object[] data = view.getDoorValues(0, handle);
    this.handle = handle;
    fields = new Vector();
    int[] ids = (int[]) data[1];
    for (int i = 0; i < ids.length; i++) {
      fields.add(new Expression(ids[i], view, this));
    }
    region = (CellAddress) data[2];
    // A null region sets load state 2, so refresh treats the table as having nothing to reload.
    if (region == null) {
      loadState = 2;
    }
    animationCell = null;
    // Slot 4 holds link ids only when persist had links; otherwise dataFields stays the initial
    // empty Vector.
    if (data[4] instanceof int[]) {
      int[] linkIds = (int[]) data[4];
      dataFields = new Vector();
      for (int i = 0; i < linkIds.length; i++) {
        dataFields.add(new CellLink(linkIds[i], view, this));
      }
    }
    // Column totals are turned off only when both row totals and compact are off; otherwise they
    // keep their default of on.
    if (data[5] instanceof Integer) {
      int flags = (Integer) data[5];
      compact = BitUtil.getIntBit(flags, 0);
      showRowTotals = BitUtil.getIntBit(flags, 1);
      if (!showRowTotals && !compact) {
        showColTotals = false;
      }
      rebuildHead = BitUtil.getIntBit(flags, 2);
    }
    if (data[6] instanceof Double) {
      lastUpdateTime = (Double) data[6];
    }
    if (data[7] instanceof String) {
      name = (String) data[7];
    }
    if (data[8] instanceof Integer) {
      tableIndex = (Integer) data[8];
    }
    // A defined name matching an auto filter reattaches it as the source, which also rebuilds
    // region from the filter.
    if (data[9] instanceof String) {
      definedName = (String) data[9];
      TableStyleManager manager = (TableStyleManager) view.findEntry(10);
      if (manager != null) {
        AutoFilter autoFilter = manager.findCellByName(definedName);
        if (autoFilter != null) {
          setSource(autoFilter);
        }
      }
    }
    // The cache must exist before the hidden-item check below, which reads its item table.
    resultCache = new FrameEdge(((Integer) data[10]).intValue(), this, view);
    for (int i = 0; i < fields.size(); i++) {
      Expression field = (Expression) fields.get(i);
      // Filtered fields with hidden items restore them through a clone when row totals are off,
      // rebuildHead is set or the field's first cached item is not type 0, and the field count
      // equals the item table's width or row fields exist.
      if (field.isFiltered() && field.getHiddenItems() != null && !field.getHiddenItems().isEmpty()) {
        AttrValue[][] table = resultCache.getItemTable();
        if ((!showRowTotals || isRebuildHead()
             || table != null && table[0] != null && table[0][i] != null && table[0][i].getType() != 0)
            && (fields.size() == table[0].length || hasRowFields())) {
          field.cloneField().restoreItems(field.getIndex());
        }
      }
    }
    // A query id switches the table to load state 1, and slot 12 must then hold the params id.
    if (data.length > 11 && data[11] instanceof Integer) {
      queryInfo = new ImportSource(view, 0, ((Integer) data[11]).intValue());
      loadState = 1;
      queryParams = new QueryParams(view, 0, ((Integer) data[12]).intValue());
    }
  }

  /**
   * Restores a PivotTable persisted in the older layout.
   */
  public PivotTable(int id, SpreadsheetView view) {
    // Reads the older record layout: per-column item indexes, value columns, names, region, query,
    // group data, calculated and item styles, defined name, params and name, checking each slot's
    // type and the record length before use.
    Object[] data = view.getDoorValues(0, id);
    int[][] itemIndexes = null;
    String[] names = null;
    Object[][] columns = null;
    int[] groupBases = null;
    int[][] groupRefs = null;
    double[][] groupRanges = null;
    SheetStorage[] calcStyles = null;
    SheetStorage[] itemStyles = null;
    if (data[1] instanceof int[][]) {
      itemIndexes = (int[][]) data[1];
    }
    // Slot 2 refers to another record whose entries are the value arrays of each column.
    if (data[2] instanceof Integer) {
      Object[] raw = view.getDoorValues(0, (Integer) data[2]);
      columns = new Object[raw.length][];
      int k = raw.length;
      while (k-- > 0) {
        if (raw[k] instanceof Object[]) {
          columns[k] = (Object[]) raw[k];
        }
      }
    }
    // Indexes and columns are padded first so every index points inside its column.
    padRows(itemIndexes, columns);
    if (data[3] instanceof String[]) {
      names = (String[]) data[3];
    }
    // Failures while reading the region or the query leave those members unset and do not stop the
    // restore.
    try {
      if (data[4] instanceof CellAddress) {
        region = (CellAddress) data[4];
        // A book name equal to the current document title is cleared, making the region local.
        if (region.getBookName().equals(view.getDocument().getTitle())) {
          region.setBookName("");
        }
      }
      if (data[5] instanceof Integer) {
        int queryId = (Integer) data[5];
        if (queryId > 0) {
          queryInfo = new ImportSource(view, 0, queryId);
          loadState = 1;
        }
      }
    } catch (Exception e) {}
    int length = data.length;
    if (length > 8 && data[8] instanceof int[]) {
      groupBases = (int[]) data[8];
    }
    if (length > 9 && data[9] instanceof int[][]) {
      groupRefs = (int[][]) data[9];
    }
    if (length > 10 && data[10] instanceof double[][]) {
      groupRanges = (double[][]) data[10];
    }
    if (length > 12 && data[12] instanceof Integer) {
      Object[] raw = view.getDoorValues(0, (Integer) data[12]);
      if (raw != null && raw.length > 0) {
        calcStyles = new SheetStorage[raw.length];
        int k = raw.length;
        while (--k >= 0) {
          if (raw[k] instanceof SheetStorage) {
            calcStyles[k] = (SheetStorage) raw[k];
          }
        }
      }
    }
    if (length > 13 && data[13] instanceof Integer) {
      Object[] raw = view.getDoorValues(0, (Integer) data[13]);
      if (raw != null && raw.length > 0) {
        itemStyles = new SheetStorage[raw.length];
        int k = raw.length;
        while (--k >= 0) {
          if (raw[k] instanceof SheetStorage) {
            itemStyles[k] = (SheetStorage) raw[k];
          }
        }
      }
    }
    if (length > 15 && data[15] instanceof String) {
      definedName = (String) data[15];
    }
    if (length > 16 && data[16] instanceof Integer) {
      int paramsId = (Integer) data[16];
      if (paramsId > 0) {
        this.queryParams = new QueryParams(view, 0, paramsId);
      }
    }
    if (length > 17 && data[17] instanceof Double && ((Double) data[17]).doubleValue() == 0.0) {
      currentTime();
    }
    if (length > 18 && data[18] instanceof String) {
      name = (String) data[18];
    }
    // A positive id in slot 11 loads a PivotLink, and its presence sets load state 2.
    PivotLink link = data.length > 11
        ? data[11] instanceof Integer && ((Integer) data[11]).intValue() > 0
          ? new PivotLink(view, ((Integer) data[11]).intValue()) : null
        : null;
    if (link != null) {
      loadState = 2;
    }
    if (region != null || link != null) {
      // The source column count is the region's width, or 4 when only a link exists; the cache and
      // the first fields use that many index and value arrays.
      int count = region != null ? region.getEndColumn() - region.getStartColumn() + 1 : 4;
      int[][] cacheIndexes = new int[count][];
      Object[][] cacheColumns = new Object[count][];
      int k = count;
      while (k-- > 0) {
        cacheIndexes[k] = itemIndexes[k];
        cacheColumns[k] = columns[k];
      }
      resultCache = new FrameEdge(view, cacheIndexes, this);
      fields = new Vector();
      for (int i = 0; i < count; i++) {
        fields.add(new Expression(this, names[i], cacheColumns[i], view));
      }
      // Columns past the source columns are group fields with bases from slot 8: a column without
      // a range gets discrete grouping from its refs, one with a range gets range grouping set on
      // its base field.
      if (columns.length > count && groupBases != null && groupBases.length > 0) {
        fieldIndexes = groupBases;
        for (int i = count; i < columns.length; i++) {
          Object[] values = columns[i];
          int base = groupBases[i - count];
          if (groupRanges == null || groupRanges.length <= i - count || groupRanges[i - count] == null) {
            int[] refs = groupRefs[i - count];
            IntList seen = new IntList();
            IntList duplicates = new IntList();
            AttrValue key = null;
            // Collects the positions of repeated refs under one key, the value of the first
            // repeated ref. Example: refs [0, 1, 0, 2, 0] give duplicates [0, 2, 4] and key
            // values[0].
            for (int r = 0; r < refs.length; r++) {
              if (seen.size() > 0 && seen.contains(refs[r])) {
                if (duplicates.size() == 0) {
                  int b = seen.size();
                  while (b-- > 0) {
                    if (seen.get(b) == refs[r]) {
                      duplicates.add(b);
                      key = new AttrValue((short) 4, values[refs[r]]);
                      break;
                    }
                  }
                }
                duplicates.add(r);
              } else {
                seen.add(refs[r]);
              }
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put(key, duplicates);
            CellInfo info = new CellInfo(base, refs, values, hashtable);
            // The group field is appended, and its base field gets a CellInfo built from the group
            // field's index i.
            fields.add(new Expression(names[i], info, this));
            ((Expression) fields.get(base)).setGroupInfo(new CellInfo(i));
          } else {
            double[] range = groupRanges[i - count];
            CellInfo info = new CellInfo(base, range, values);
            ((Expression) fields.get(base)).setGroupInfo(info);
          }
        }
      }
      // Each stored style becomes an extra field appended after the source and group fields.
      if (calcStyles != null && calcStyles.length > 0) {
        for (int i = 0; i < calcStyles.length; i++) {
          fields.add(new Expression(calcStyles[i], this, null, null));
        }
      }
      if (itemStyles != null && itemStyles.length > 0) {
        extraItems = itemStyles;
      }
    }
  }

  /**
   * Extends the row arrays so that every item index fits, and
   * turns -1 indexes into references to a new empty slot.
   *
   * @return True if any of the arrays were expanded.
   */
  private boolean padRows(int[][] is, Object[][] os) {
    // The row count comes from the first index array; in each column, -1 indexes are pointed at a
    // new slot at the end, and the column is lengthened to fit its largest index. Example: a
    // 3-value column with indexes [0, -1, 4] gets the -1 changed to 3 and ends with length 5.
    int length = is[0].length;
    boolean expanded = false;

    for (int k = os.length; k-- > 0;) {
      boolean additionalElement = false;
      int maxIndex = 0;

      if (os[k] != null && is[k] != null) {
        int length2 = os[k].length;

        for (int l = length; l-- > 0;) {
          if (is[k][l] == -1) {
            additionalElement = true;
            is[k][l] = length2;
          } else if (is[k][l] > maxIndex) {
            maxIndex = is[k][l];
          }
        }

        if (additionalElement) {
          Object[] os2 = new Object[length2 + 1];
          System.arraycopy(os[k], 0, os2, 0, length2);
          os[k] = os2;
          expanded = true;
        }

        if (maxIndex >= length2) {
          Object[] os2 = new Object[maxIndex + 1];
          System.arraycopy(os[k], 0, os2, 0, length2);
          os[k] = os2;
          expanded = true;
        }
      }
    }
    return expanded;
  }

  /**
   * Release all persisted resources associated with this object.
   */
  public void release(SpreadsheetView thisView) {
    // Only a persisted table has records to free; handle 0 means nothing was stored.
    if (handle == 0) {
      return;
    }

    if (dataFields != null && dataFields.size() > 0) {
      for (Iterator dataFieldIter = dataFields.iterator(); dataFieldIter.hasNext();) {
        CellLink link = (CellLink) dataFieldIter.next();
        link.release(thisView);
      }
    }

    for (Iterator fieldIter = fields.iterator(); fieldIter.hasNext();) {
      Expression field = (Expression) fieldIter.next();
      field.release(thisView);
    }

    resultCache.release(thisView);

    if (queryInfo != null) {
      queryInfo.release(thisView.getStore(0));
    }

    if (queryParams != null) {
      queryParams.releaseCache(thisView.getStore(0));
    }

    // The handle is cleared last, so a second call returns at once and a later persist creates a
    // new record.
    thisView.removeRecord(0, handle);
    handle = 0;
  }

  public boolean isShowRowTotals() {
    return showRowTotals;
  }

  public void setShowRowTotals(boolean show) {
    showRowTotals = show;
  }

  /**
   * True only when both row and column totals are off.
   */
  public boolean hasNoTotals() {
    if (!showRowTotals && !showColTotals) {
      return true;
    }
    return false;
  }

  public boolean isShowColTotals() {
    return showColTotals;
  }

  public void setShowColTotals(boolean showColTotals) {
    this.showColTotals = showColTotals;
  }
}
