package app.sheet.filter3;

import game.commonkit.CellPool;
import game.commonkit.CellReferenceParser;
import emo.doors.AttrTable;
import emo.doors.Binder;
import emo.doors.CellRect;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.AttributeCell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.Cell;
import emo.spreadsheet.CellEditor;
import emo.spreadsheet.SheetContent;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.value.CellValue;
import app.style2.WpDocument;
import app.style.defaults.DefaultValues;
import app.numfmt.NumberParser;
import app.export.html.MailCallback;
import app.export.html.ColorParser;
import app.format2.CellRange;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.xml.nodes.NodeListParser;
import app.sheet.edit2.RangeHelper;
import app.names.DefinedName;
import app.export.biff.CellStore;
import color.ColumnLayout;
import sheet.formula.text.FormulaUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Holds the state used while cells of one sheet are filled: shared-value caches, external link
 * tables, and the rich-text document behind formatted cell text.
 */
public class PartContext implements MailCallback {

    private DrawingContext context;
    private Relationships rels;
    private String filePath;
    private CellEditor workbook;
    private SheetContent sheet;
    private DoorData docModel;
    private Binder docFlags;

    private StringBuffer textBuffer = new StringBuffer();

    private AttributeStore styleSheet;
    private Vector rangeList;
    private CellStore cellGrid;
    private IntObjectTable cellCache;
    /**
     * Maps a style index to one shared style-only cell.
     */
    private IntObjectTable cache = new IntObjectTable(5);
    private Hashtable cellCache2;
    private Hashtable cellObjects;
    private WpDocument dataRangeHelper;
    private AttrTable cellStore2;
    private int borderBaseId;
    private ColumnLayout baseLayout;
    private ColumnLayout runLayout;
    private int cellRow;
    private int bodyFontId;

    private boolean dirty;

    private boolean dataBaseFound;
    private Integer[] columnStyles;
    private int columnIndex2;
    private int activeCol;
    private IntList externalRefs;

    private Vector borderList;
    private Vector externalNames;
    private IntObjectTable externalLinkUrls;
    private IntObjectTable colMap;
    public Vector connections;

    private int anchorMode = -1;
    private boolean autoRecalc;
    private int linkCount;
    private IntList cellStore3;

    private Object[][] attributeTable;
    private IntObjectTable cellCache3;
    private Map bookmarks;
    private int customPropCount;
    private HashMap cellFontMap;

    private String[] timeFormats = new String[]{"[$-10850]h:mm:ss;@", "[$-450]h:mm:ss;@"};
    private int cachedNumFmtCode;
    private String lastText = "";
    private boolean hasCustomHeight;
    private boolean customHeightApplied;

    private HashMap cellBorderMap;
    private int pendingCount;
    private Vector pendingList;


    // Converts a yyyy-MM-dd date into a spreadsheet serial day number.
    private double dateToSerial(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date baseDate = null;
        Date date = null;

        try {
            // The date format is lenient, so day 0 rolls back to 1899-12-31. For example,
            // "1900-01-02" is 2 days later, and adding 1 gives 3.0.
            baseDate = format.parse("1900-1-0");
            date = format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (double) (date.getTime() - baseDate.getTime()) / 24.0 / 60.0 / 60.0 / 1000.0 + 1.0;
    }

    // Converts an hh:mm:ss time into a fraction of a day.
    private double timeToFraction(String text) {
        // Requires at least 8 characters in the form hh:mm:ss, and anything after them is dropped.
        // For example, "12:30:15" gives 45015 / 86400 ≈ 0.521.
        text = text.substring(0, 8);
        String[] parts = text.split(":");
        int[] values = new int[parts.length];

        for (int i = 0; i < parts.length; ++i) {
            values[i] = Integer.parseInt(parts[i]);
        }

        return (double) (values[0] * 60 * 60 + values[1] * 60 + values[2]) / 86400.0;
    }


    public CellRange resolveRef(String ref, SheetModel2 model) {
        if (ColorParser.isReference(ref)) {
            if (ref.indexOf("$") == -1) {
                String sheetName = "";
                int bangIndex = ref.indexOf("!");
                if (bangIndex > 0 && bangIndex < ref.length()) {
                    sheetName = ref.substring(0, bangIndex);
                    ref = ref.substring(bangIndex + 1);
                }

                // When no names are loaded, the unanchored reference falls through and the method
                // returns null.
                if (this.connections != null && this.connections.size() > 0) {
                    int sheetIndex = model.getBook().getSheetTable().getSheetIndex(sheetName);
                    int count = this.connections.size();

                    for (int i = 0; i < count; ++i) {
                        DefinedName name = (DefinedName) this.connections.elementAt(i);
                        if (name != null && ref.equals(name.source())) {
                            int nameSheet = name.getSheetIndex();
                            // A name with sheet index -1 matches any sheet, as does a lookup
                            // result of -100. Only the first range of the first matching name is
                            // returned.
                            if (nameSheet == -1 || sheetIndex == -100 || nameSheet == sheetIndex) {
                                CellRange[] ranges = name.getRanges(model);
                                if (ranges != null && ranges.length > 0) {
                                    return ranges[0];
                                }
                            }
                        }
                    }

                    return null;
                }
            } else if (ref.indexOf("[") == -1) {
                return this.toRange(ref);
            }
        }

        return null;
    }

    private CellRange toRange(String ref) {
        return CellReferenceParser.parseReferenceStrict(ref, this.sheet, false);
    }


    // Replaces external workbook indexes such as [1] with the linked workbook path.
    public String resolveSheetRefs(String ref) {
        // Without link tables, only the "[0]!" prefix is removed and every other bracket is left
        // alone.
        if (this.externalLinkUrls == null) {
            if (ref.contains("[0]!")) {
                ref = ref.replaceAll("\\[0\\]!", "");
            }

            return ref;
        } else {
            // textBuffer is an instance field reused on every call, so this method must not be
            // re-entered while a result is still being built.
            this.textBuffer.setLength(0);
            this.textBuffer.append(ref);
            // set while an opening quote is waiting for its closing quote before the next '!'
            boolean openQuote = false;
            boolean quoted = false;

            for (int i = 0; i < this.textBuffer.length(); ++i) {
                char ch = this.textBuffer.charAt(i);
                // A '[' starts an external index unless it follows a path separator or the
                // two-character sequence with codes 82 and 67. Code 39 just before the bracket
                // marks the reference as already quoted, so no extra quote is opened.
                if (ch == '[' && (i == 0 || i > 0 && this.textBuffer.charAt(i - 1) != File.separatorChar && (i <= 2 || this.textBuffer.charAt(i - 2) != 82 || this.textBuffer.charAt(i - 1) != 67))) {
                    if (i > 0) {
                        quoted = this.textBuffer.charAt(i - 1) == 39;
                    }

                    int endRef = i;

                    for (int j = i; j < this.textBuffer.length(); ++j) {
                        if (this.textBuffer.charAt(j) == ']') {
                            ++endRef;
                            break;
                        }

                        ++endRef;
                    }

                    // endRef is one past the closing ']'. If no ']' exists, or ']' is the last
                    // character, the partly edited buffer is returned as it stands, because
                    // charAt(endRef) below needs one more character.
                    if (endRef >= this.textBuffer.length()) {
                        return this.textBuffer.toString();
                    }

                    Object value = FormulaUtil.evaluateReference(this.textBuffer.substring(i + 1, endRef - 1), this.sheet, -1, -1);
                    boolean hasBang = this.textBuffer.charAt(endRef) == '!';
                    int bracketLen;
                    // Only whole-number results count as link indexes. The brackets and their
                    // content are deleted, and the linked path is inserted where '[' stood.
                    if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
                        bracketLen = i;

                        while (bracketLen < this.textBuffer.length()) {
                            if (this.textBuffer.charAt(bracketLen) == ']') {
                                this.textBuffer.deleteCharAt(bracketLen);
                                break;
                            }

                            this.textBuffer.deleteCharAt(bracketLen);
                        }

                        // A negative index is clamped to 0. An index with no entry in
                        // externalLinkUrls discards every edit made so far and returns the input
                        // unchanged.
                        int idx = NumberParser.toInt(value.toString(), 0);
                        if (idx < 0) {
                            idx = 0;
                        }

                        String prePath = "";
                        if (this.externalLinkUrls.containsKey(idx)) {
                            String externalPath = (String) this.externalLinkUrls.get(idx);
                            // An unquoted reference followed by '!' takes its path from colMap
                            // rather than externalLinkUrls, and opens a quote. The matching
                            // closing quote is inserted just before the next '!' further down the
                            // loop.
                            if (hasBang && !quoted) {
                                externalPath = (String) this.colMap.get(idx);
                                prePath = "'" + externalPath;
                                this.textBuffer.insert(i, prePath);
                                openQuote = true;
                                bracketLen = 0;
                            } else if (externalPath.indexOf(":\\") != -1 || externalPath.indexOf(":/") != -1 || externalPath.startsWith("\\\\") || externalPath.startsWith("/")) {
                                if (!quoted) {
                                    this.textBuffer.insert(i, "'" + externalPath);
                                    openQuote = true;
                                } else {
                                    this.textBuffer.insert(i, externalPath);
                                }
                            } else {
                                this.textBuffer.insert(i, externalPath);
                            }

                            // Skips the inserted text so the scan resumes after it and never
                            // re-reads the new path as a reference.
                            i += externalPath.length();
                            continue;
                        }

                        return ref;
                    } else {
                        // A bracketed name listed in externalNames is kept, prefixed with a quote
                        // and the directory of filePath, including its trailing separator. The
                        // name and its two brackets are then skipped.
                        if (this.externalNames != null && value instanceof String) {
                            bracketLen = this.externalNames.contains(value) ? 1 : 0;
                            if (bracketLen != 0) {
                                String prePath = this.filePath.substring(0, this.filePath.lastIndexOf(File.separator) + 1);
                                this.textBuffer.insert(i, "'" + prePath);
                                i = i + prePath.length() + String.valueOf(value).length() + 2;
                                openQuote = true;
                            }
                        }
                    }
                } else if (ch == '!' && openQuote) {
                    this.textBuffer.insert(i, "'");
                    openQuote = false;
                }
            }

            return this.textBuffer.toString();
        }
    }

    private void putFormulaCell(String ref, String cellFormula, String cachedValue, int linkRefId, int rowIndex1, int rowIndex2, int colIndex1, boolean calcImmediately, String valueType) {

        if (this.externalRefs == null) {
            this.externalRefs = new IntList();
        }

        CellRange refRange = this.toRange(ref);
        // rowIndex2 is used as the column throughout this method. If the target cell lies after
        // the start of ref, the anchor moves to the target cell. An end of -1 means a single-cell
        // range.
        if (rowIndex1 > refRange.startRow || rowIndex2 > refRange.startCol) {
            refRange.startRow = rowIndex1;
            refRange.startCol = rowIndex2;
        }

        CellRect cellRange = new CellRect(refRange.startRow, refRange.startCol, refRange.endRow == -1 ? refRange.startRow : refRange.endRow, refRange.endCol == -1 ? refRange.startCol : refRange.endCol);
        Object newCellValue = FormulaUtil.evaluateReference("=" + cellFormula, this.sheet, rowIndex1, rowIndex2);
        // Any result that is not a CellValue is replaced by the evaluation of "=A1".
        if (!(newCellValue instanceof CellValue)) {
            newCellValue = FormulaUtil.evaluateReference("=" + "A1", this.sheet, rowIndex1, rowIndex2);
        }

        Object[] cellValueTuple = new Object[]{refRange.startRow, refRange.startCol, cellRange, newCellValue};
        int valueIndex = this.docModel.indexOfAll(cellValueTuple);
        this.externalRefs.add(valueIndex);
        // The first time linkRefId reaches the list size, ids switch to mapped mode. linkCount
        // records the offset and cellStore3 records the order of ids from then on, which
        // putValueCell uses to translate them back.
        if (!this.autoRecalc && linkRefId >= this.externalRefs.size()) {
            this.autoRecalc = true;
            this.linkCount = this.externalRefs.size() - 1;
            if (this.cellStore3 == null) {
                this.cellStore3 = new IntList();
            }
        }

        valueIndex = this.externalRefs.size();
        // When an id differs from its slot in externalRefs, cellCache3 maps the id to the slot so
        // putValueCell can find it.
        if (linkRefId != valueIndex - 1) {
            if (this.cellCache3 == null) {
                this.cellCache3 = new IntObjectTable();
            }

            this.cellCache3.put(linkRefId, valueIndex - 1);
        }

        CellValue cellValue = new CellValue(1);
        cellValue.setCount(valueIndex - 1);
        if (this.autoRecalc) {
            this.cellStore3.add(linkRefId);
        }

        // For valueType "str", the cached text is stored verbatim. Any other type is evaluated as
        // a formula.
        if ("str".equalsIgnoreCase(valueType)) {
            cellValue.setPayload(cachedValue);
        } else {
            cellValue.setPayload(this.sheet.evaluateFormula(cachedValue, -1, -1));
        }

        cellValue.setCalcImmediately(calcImmediately);
        CellData existingCell = this.sheet.getCellObject(rowIndex1, rowIndex2);
        Object newCell;
        // A new cell comes from CellPool. With colIndex1 >= 0, an existing cell is replaced by a
        // restyled copy. Otherwise the existing cell is changed in place.
        if (existingCell == null) {
            newCell = CellPool.findOrCreateCell(cellValue, colIndex1);
        } else if (colIndex1 >= 0) {
            newCell = existingCell.withStyledValue(cellValue, colIndex1);
        } else {
            newCell = existingCell;
            existingCell.setValue(cellValue);
        }

        this.sheet.putCellObject(rowIndex1, rowIndex2, (CellData) newCell);
    }

    private void putValueCell(String rawValue, int linkRefId, int rowIndex, int colIndex2, int formatCode, boolean calcImmediately, String valueType) {
        if (this.externalRefs != null) {
            CellValue cellValue = new CellValue(1);
            // Must run after the putFormulaCell call that registered linkRefId. In mapped mode,
            // the id is replaced by its position in cellStore3 plus linkCount, and then remapped
            // through cellCache3.
            if (this.autoRecalc) {
                linkRefId = this.cellStore3.indexOf(linkRefId) + this.linkCount;
            }

            if (this.cellCache3 != null && this.cellCache3.containsKey(linkRefId)) {
                linkRefId = (Integer) this.cellCache3.get(linkRefId);
            }

            cellValue.setCount(linkRefId);
            if ("str".equalsIgnoreCase(valueType)) {
                cellValue.setPayload(rawValue);
            } else {
                cellValue.setPayload(this.sheet.evaluateFormula(rawValue, -1, -1));
            }

            cellValue.setCalcImmediately(calcImmediately);
            Object newCell = formatCode < 0 ? new Cell(cellValue) : new AttributeCell(cellValue, formatCode);
            this.sheet.putCellObject(rowIndex, colIndex2, (CellData) newCell);
        } else {
            Object newCell = formatCode < 0 ? new Cell(rawValue) : new AttributeCell(rawValue, formatCode);
            this.sheet.putCellObject(rowIndex, colIndex2, (CellData) newCell);
        }
    }

    private void readDataTable(KXmlParser reader) {
        CellRange refInfo = this.toRange(reader.getAttributeValue("ref"));
        if (refInfo != null) {
            int rowIncrement = 0;
            int colIncrement = 0;
            // dt2D sets both directions and selects fill mode 2 with both r1 and r2. dtr alone
            // selects mode 0, and anything else selects mode 1. A missing r1 or r2 defaults to row
            // 0, column 0.
            if ("1".equals(reader.getAttributeValue("dt2D"))) {
                rowIncrement = 1;
                colIncrement = 1;
            } else if ("1".equals(reader.getAttributeValue("dtr"))) {
                rowIncrement = 1;
            } else {
                colIncrement = 1;
            }

            // The region starts one row and one column before ref so that it takes in the cells
            // just above and to the left. It is recorded in borderList after filling.
            CellRect region = new CellRect(refInfo.startRow - 1, refInfo.startCol - 1, refInfo.endRow, refInfo.endCol);
            int firstRow = 0;
            int firstCol = 0;
            CellRange firstRef = this.toRange(reader.getAttributeValue("r1"));
            if (firstRef != null) {
                firstRow = firstRef.startRow;
                firstCol = firstRef.startCol;
            }

            int secondRow = 0;
            int secondCol = 0;
            CellRange secondRef = this.toRange(reader.getAttributeValue("r2"));
            if (secondRef != null) {
                secondRow = secondRef.startRow;
                secondCol = secondRef.startCol;
            }

            if (rowIncrement != 0 || colIncrement != 0) {
                if (rowIncrement != 0 && colIncrement != 0) {
                    this.cellGrid.fillRegion(region, 2, firstRow, firstCol, secondRow, secondCol, this.workbook);
                } else if (colIncrement == 0 && rowIncrement != 0) {
                    this.cellGrid.fillRegion(region, 0, firstRow, firstCol, 0, 0, this.workbook);
                } else if (colIncrement != 0 && rowIncrement == 0) {
                    this.cellGrid.fillRegion(region, 1, firstRow, firstCol, 0, 0, this.workbook);
                }

                if (this.borderList == null) {
                    this.borderList = new Vector();
                }

                this.borderList.addElement(region);
            }
        }

    }

    private void fillStyleRange(String ref, CellValue cellValue, int styleIndex) {
        CellRange range = this.toRange(ref);
        if (range != null) {
            int startRow = range.startRow;
            int startCol = range.startCol;
            int endRow = range.endRow;
            int endCol = range.endCol;
            // An end of -1 means a single row or column.
            if (endRow < 0) {
                endRow = startRow;
            }

            if (endCol < 0) {
                endCol = startCol;
            }

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    CellData cell = this.sheet.getCellObject(row, col);
                    // Every cell gets its own clone so that no two cells share a mutable value. An
                    // existing cell keeps its style, and styleIndex applies only to newly created
                    // cells.
                    if (cell == null) {
                        cell = CellPool.findOrCreateCell((CellValue) cellValue.clone(), styleIndex);
                    } else {
                        cell.setValue((CellValue) cellValue.clone());
                    }

                    this.sheet.putCellObject(row, col, cell);
                }
            }

            RangeHelper.appendRect(this.sheet, startRow, startCol, endRow, endCol);
        }

    }

    private CellValue getCellValueObject(int row, int col) {
        CellData cell = this.sheet.getCellObject(row, col);
        if (cell != null) {
            Object value = cell.getValue();
            if (value instanceof CellValue) {
                return (CellValue) value;
            }
        }

        return null;
    }

    private void putCachedCell(int row, int col, int styleIndex, int valueIndex) {
        // Nothing is written while rangeList is null.
        if (this.rangeList != null) {
            Object cell = null;
            if (this.cellCache == null) {
                this.cellCache = new IntObjectTable();
            }

            // The first sighting of a valueIndex builds its value and caches it in cellCache.
            // Later sightings reuse cached cell objects, so one object can sit at several
            // positions, and setValue on it affects all of them.
            Object value = this.cellCache.get(valueIndex);
            if (value == null) {
                value = this.rangeList.get(valueIndex);
                // A missing shared value with a style yields a style-only cell, shared through
                // cache per styleIndex.
                if (value == null && styleIndex >= 0) {
                    cell = (AttributeCell) this.cache.get(styleIndex);
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new AttributeCell(styleIndex);
                            this.cache.put(styleIndex, cell);
                        } else {
                            ((Cell) cell).setStyleIndex(styleIndex);
                        }
                    }

                    this.sheet.putCellObject(row, col, (CellData) cell);
                    return;
                }

                cell = (Cell) this.sheet.getCellObject(row, col);
                if (value instanceof ArrayList) {
                    RowSpanElement richText = this.buildRichText((ArrayList) value);
                    this.cellCache.put(valueIndex, richText);
                    if (this.cellObjects == null) {
                        this.cellObjects = new Hashtable();
                    }

                    if (styleIndex >= 0) {
                        if (cell == null) {
                            cell = new AttributeCell(richText, styleIndex);
                            // Cache key rule: valueIndex * 10000 + styleIndex + 1 for styled cells
                            // and valueIndex * 10000 for unstyled ones. For example, value 3 with
                            // style 7 gives 30008, and unstyled gives 30000. Keys stay distinct
                            // only while styleIndex is below 9999.
                            this.cellObjects.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(richText, styleIndex);
                        }
                    } else if (cell == null) {
                        cell = new Cell(richText);
                        this.cellObjects.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(richText);
                    }
                } else {
                    if (this.cellCache2 == null) {
                        this.cellCache2 = new Hashtable();
                    }

                    this.cellCache.put(valueIndex, value);
                    if (styleIndex >= 0) {
                        // Numeric text in a style without a fixed format gets a cloned style with
                        // formatType 4, registered through indexOfStyle. The cell is cached under
                        // the original styleIndex, so later lookups with that key find the
                        // restyled cell.
                        double number = FormulaUtil.evaluateNumberWith(value.toString(), this.sheet, 1);
                        // NaN means the text is not numeric
                        if (number == number) {
                            CellStyle2 style = (CellStyle2) this.styleSheet.getCellStyle(styleIndex).clone();
                            if (!style.fixedFormat) {
                                style.formatChanged = true;
                                style.formatType = 4;
                                int newStyle = this.styleSheet.indexOfStyle(style);
                                if (cell == null) {
                                    cell = new AttributeCell(value, newStyle);
                                    this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                                } else {
                                    cell = ((Cell) cell).withStyledValue(value, newStyle);
                                }
                            } else if (cell == null) {
                                cell = new AttributeCell(value, styleIndex);
                                this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                            } else {
                                cell = ((Cell) cell).withStyledValue(value, styleIndex);
                            }
                        } else if (cell == null) {
                            cell = new AttributeCell(value, styleIndex);
                            this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(value, styleIndex);
                        }
                    } else if (cell == null) {
                        cell = new AttributeCell(value, styleIndex);
                        this.cellCache2.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(value);
                    }
                }
            } else if (value instanceof String) {
                if (styleIndex >= 0) {
                    cell = (Cell) this.cellCache2.get((long) (valueIndex * 10000 + styleIndex + 1));
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new AttributeCell(value, styleIndex);
                            this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(value, styleIndex);
                        }
                    }
                } else {
                    cell = (Cell) this.cellCache2.get((long) (valueIndex * 10000));
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new Cell(value);
                            this.cellCache2.put((long) (valueIndex * 10000), cell);
                        } else {
                            ((Cell) cell).setValue(value);
                        }
                    }
                }
            } else if (styleIndex >= 0) {
                cell = (Cell) this.cellObjects.get((long) (valueIndex * 10000 + styleIndex + 1));
                if (cell == null) {
                    cell = (Cell) this.sheet.getCellObject(row, col);
                    if (cell == null) {
                        cell = new AttributeCell(value, styleIndex);
                        this.cellObjects.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                    } else {
                        cell = ((Cell) cell).withStyledValue(value, styleIndex);
                    }
                }
            } else {
                cell = (Cell) this.cellObjects.get((long) (valueIndex * 10000));
                if (cell == null) {
                    cell = (Cell) this.sheet.getCellObject(row, col);
                    if (cell == null) {
                        cell = new Cell(value);
                        this.cellObjects.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(value);
                    }
                }
            }

            this.sheet.putCellObject(row, col, (CellData) cell);
        }
    }

    public RowSpanElement buildRichText(ArrayList runs) {
        // Lazily created once and shared by both rich-text builders. The three style ids and the
        // attribute table stay fixed for the rest of this object's life.
        if (this.dataRangeHelper == null) {
            this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
            this.borderBaseId = this.dataRangeHelper.getStyles().createStyle(-1, 268435468);
            this.cellRow = this.dataRangeHelper.getStyles().createStyleFrom(DefaultValues.BASE, 268435469);
            this.bodyFontId = this.dataRangeHelper.getStyles().createStyleFrom(DefaultValues.BASE, 268435470);
            if (this.cellStore2 == null) {
                // Attributes go to the main door's table only when the context is verified and has
                // a pending result. Otherwise they go to docFlags.
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.cellStore2 = this.docModel.getMainDoor().getAttrTable();
                } else {
                    this.cellStore2 = this.docFlags.getAttrTable();
                }
            }

            if (this.runLayout == null) {
                this.runLayout = new ColumnLayout(36);
            }

            this.runLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
            if (this.baseLayout == null) {
                this.baseLayout = new ColumnLayout(36);
            }

            this.baseLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
        }

        // Each call writes to the next row of docModel, never below 251. Column 0 holds the range
        // attribute and columns 1 onward hold one leaf per run.
        int row = this.docModel.getRowCount();
        if (row < 250) {
            row = 251;
        }

        int elementIndex = this.docModel.nextIndex(23);
        FtRangeAttr rangeAttr = new FtRangeAttr(this.cellRow, 0L, 1L, this.dataRangeHelper);
        rangeAttr.bindTo(elementIndex, this.docModel);
        this.docModel.setAt(row, 0, rangeAttr);
        int size = runs.size();
        TextLeaf[] leaves = new TextLeaf[size];
        int lastIndex = size - 1;

        for (int i = 0; i < size; ++i) {
            Object[] runInfo = (Object[]) runs.get(i);
            // A null run leaves a null leaf, which is still written into its column below.
            if (runInfo != null) {
                Object fontValue = runInfo[0];
                char[] chars = runInfo[1].toString().toCharArray();
                int fontId = this.bodyFontId;
                // A run's font is used only if it is an Integer. Otherwise the body font applies.
                if (fontValue != null && fontValue instanceof Integer) {
                    fontId = (Integer) fontValue;
                }

                Object placeholder = null;
                TextLeaf leaf;
                if (i != lastIndex) {
                    leaf = new TextLeaf(fontId, chars, this.docModel);
                } else {
                    // the last run must end with a paragraph mark
                    char[] endedChars = null;
                    int length = chars.length;
                    if (length > 0) {
                        char lastChar = chars[length - 1];
                        // A trailing code 10 is rewritten to 13 in place, and any other ending
                        // gets a 13 appended. For example, "ab" becomes "ab" plus 13, and empty
                        // text becomes a lone 13.
                        if (lastChar == 13 || lastChar == 10) {
                            if (lastChar == 10) {
                                chars[length - 1] = 13;
                            }

                            endedChars = chars;
                        } else {
                            endedChars = new char[length + 1];
                            System.arraycopy(chars, 0, endedChars, 0, length);
                            endedChars[length] = 13;
                        }
                    } else {
                        endedChars = new char[1];
                        endedChars[0] = 13;
                    }

                    leaf = new TextLeaf(fontId, endedChars, this.docModel);
                }

                leaves[i] = leaf;
            }
        }

        for (int i = leaves.length - 1; i >= 0; --i) {
            this.docModel.setAt(row, i + 1, leaves[i]);
        }

        RowSpanElement element = new RowSpanElement(this.docModel, row, row + 1, this.borderBaseId, (short) 350, false);
        // The element is stored at the index reserved from table 23 before the runs were written,
        // and then registered with the shared document.
        this.docModel.setAt(23, elementIndex, element);
        this.dataRangeHelper.addElement(this.dataRangeHelper, element);
        return element;
    }


    public RowSpanElement buildRichTextWithRun(ArrayList run, int cellStyleId) {
        if (this.dataRangeHelper == null) {
            this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
            this.borderBaseId = this.dataRangeHelper.getStyles().createStyle(-1, 268435468);
            this.cellRow = this.dataRangeHelper.getStyles().createStyleFrom(DefaultValues.BASE, 268435469);
            this.bodyFontId = this.dataRangeHelper.getStyles().createStyleFrom(DefaultValues.BASE, 268435470);
            if (this.cellStore2 == null) {
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.cellStore2 = this.docModel.getMainDoor().getAttrTable();
                } else {
                    this.cellStore2 = this.docFlags.getAttrTable();
                }
            }

            if (this.runLayout == null) {
                this.runLayout = new ColumnLayout(36);
            }

            this.runLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
            if (this.baseLayout == null) {
                this.baseLayout = new ColumnLayout(36);
            }

            this.baseLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
        }

        int row = this.docModel.getRowCount();
        if (row < 250) {
            row = 251;
        }

        int col = 0;
        int lastRow = run.size();
        int lastRunIndex = lastRow - 1;
        if (lastRow > 0) {
            col = this.docModel.nextIndex(23);
            // The paragraph style is rebuilt from cellStyleId on every call. An empty run list
            // writes no range attribute.
            int cellStyleId_2 = this.cellRow;
            this.baseLayout.reset();
            this.baseLayout.applyStyle(cellStyleId);
            int cellStyleId_3 = this.cellStore2.findOrAdd(this.baseLayout.getAttributes(), 268435469);
            FtRangeAttr ftRangeAttr = new FtRangeAttr(cellStyleId_3, 0L, 1L, this.dataRangeHelper);
            ftRangeAttr.bindTo(col, this.docModel);
            this.docModel.setAt(row, 0, ftRangeAttr);
        }

        for (int i = 0; i < lastRow; ++i) {
            Object[] rInfo = (Object[]) run.get(i);
            Object rPr = rInfo[0];
            if (rInfo[1] != null) {
                char[] runText = rInfo[1].toString().toCharArray();
                int cellStyleId_4 = this.bodyFontId;
                // Runs with properties get a font style resolved through runLayout. Runs without
                // them use the body font. Runs with null text leave their column unset.
                if (rPr != null) {
                    this.runLayout = this.readFont((NodeListParser) rPr, this.runLayout, "rPr");
                    this.runLayout.setRunLevel(true);
                    cellStyleId_4 = this.cellStore2.findOrAdd(this.runLayout.getAttributes(), 268435470);
                }

                TextLeaf text_leaf = null;
                if (i != lastRunIndex) {
                    text_leaf = new TextLeaf(cellStyleId_4, runText, this.docModel);
                } else {
                    char[] newRunText = null;
                    int lastCharIndex = runText.length;
                    if (lastCharIndex > 0) {
                        char lastChar = runText[lastCharIndex - 1];
                        if (lastChar != 13 && lastChar != 10) {
                            newRunText = new char[lastCharIndex + 1];
                            System.arraycopy(runText, 0, newRunText, 0, lastCharIndex);
                            newRunText[lastCharIndex] = 10;
                        } else {
                            // As in buildRichText, a trailing code 10 becomes 13, and empty text
                            // becomes a lone 13.
                            if (lastChar == 10) {
                                runText[lastCharIndex - 1] = 13;
                            }
                            newRunText = runText;
                        }
                    } else {
                        newRunText = new char[1];
                        newRunText[0] = 13;
                    }

                    text_leaf = new TextLeaf(cellStyleId_4, newRunText, this.docModel);
                }

                this.docModel.setAt(row, i + 1, text_leaf);
            }
        }

        RowSpanElement rsElement = new RowSpanElement(this.docModel, row, row + 1, (int) this.borderBaseId, (short) 350, false);
        this.docModel.setAt(23, col, rsElement);
        this.dataRangeHelper.addElement(this.dataRangeHelper, rsElement);
        return rsElement;

    }
}
