package app.export.html;

import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import game.commonkit.ReflectUtil;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.tablestyle.ObjectAttribute;
import app.numfmt.NumberParser;
import app.drawing.reader.ObjectLayouter;
import g.export.sheet.datatable.DataTableHandler;
import app.format2.CellStyle2;
import app.format2.IntList;
import g.format2.RangeAddress;

import java.awt.Color;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

/**
 * Reads spreadsheet-flavoured HTML into the workbook: CSS style rules become named cell styles,
 * and embedded workbook XML supplies defined names, conditional formats, validations and data
 * tables.
 */
public class HtmlSheetImporter implements IProcessor, MailCallback {
    SpreadsheetView workbook;
    SheetFlags styleTable;
    private DoorData dataStore;
    SheetModel2 sheet;
    private DataTableHandler cellFormatter;
    private DoorData document;
    private int baseIndex;
    private Vector cache2;
    private Vector cellElements;
    private String[][] cellTexts;
    private ISolidObject[][] cellObjects;
    private boolean dirty;
    private DoorData cellStyles;
    private HtmlDocumentLoader context;
    Vector pendingTexts;
    Vector pendingStyles;
    Vector cellSpans;
    private boolean hasOutline;
    private boolean hasLeftBorder;
    private IntList formatSet;
    private Hashtable namedStyles = new Hashtable();
    private Hashtable cssStyles;
    private WStyleSheet styleSheet;
    WStyleSheet styleSheet2;
    private Color[] palette;
    private Hashtable colorByName = new Hashtable();
    private Vector pending;
    private StringBuffer textBuffer;
    private String[] columnNames;
    private String baseFolder;
    boolean compatMode;
    private boolean dirtyFlag;
    private boolean autoFit;
    private String borderKeywords;
    private boolean contentStarted;
    Stack tagStack = new Stack();
    private boolean hasSameCellPlacement;
    private int filterFirstRow;
    private int filterFirstCol;

    private void applySheetType(String type, DoorData sheetData) {
        if ("Chart".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 1);
            return;
        }
        if ("Module".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 3);
            sheetData.setAt(201, 4, 4);
            return;
        }
        if ("MacroSheet".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 2);
            sheetData.setAt(201, 4, 4);
            return;
        }
        if ("Dialog".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 4);
            sheetData.setAt(201, 4, 4);
            return;
        }
        sheetData.setAt(201, 3, (byte) 0);
    }

    private int[] setupDefaultFormats(DoorData data) {
        Integer colorValue = ColorUtil.DEFAULT_VALUE;
        data.setAt(201, 3, (byte) 0);
        Object[] props = new Object[17];
        props[3] = Boolean.FALSE;
        props[5] = Boolean.TRUE;
        props[6] = Boolean.FALSE;
        props[7] = colorValue;
        props[8] = Boolean.FALSE;
        props[9] = Boolean.TRUE;
        props[12] = colorValue;
        Object[] rangeProps = new Object[6];
        rangeProps[0] = colorValue;
        rangeProps[1] = colorValue;
        rangeProps[2] = colorValue;
        rangeProps[3] = colorValue;
        rangeProps[4] = new CellRange(1, 1, 1, 1);
        rangeProps[5] = colorValue;
        props[13] = data.indexOfAll(rangeProps);
        int[] slots = {data.indexOfAll(props)};
        data.setAt(210, 1, slots);
        return slots;
    }

    private void readDataTable(Node node, SheetModel2 sheetModel) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        CellRange range = null;
        int rowInputRow = 0;
        int colInputRow = 0;
        int rowInputCol = 0;
        int colInputCol = 0;
        int hasRowInput = 0;
        int hasColInput = 0;
        int size = list.size();
        // Children are walked from last to first, so when an element name repeats, the first
        // occurrence in document order is processed last and wins.
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            String name = child.getName();
            RangeAddress parsed = CellReferenceParser.parseReferenceDefault(child.getText(), sheetModel);
            if (parsed == null) {
                continue;
            }
            if ("Range".equalsIgnoreCase(name)) {
                // The stored range starts one before the parsed start row and column but keeps the
                // parsed end row and column unchanged.
                range = new CellRange(parsed.startRow - 1, parsed.startColumn - 1, parsed.endRow, parsed.endColumn);
                continue;
            }
            if ("RowInputCell".equalsIgnoreCase(name)) {
                hasRowInput = 1;
                rowInputRow = parsed.startRow;
                rowInputCol = parsed.startColumn;
                continue;
            }
            if ("ColumnInputCell".equalsIgnoreCase(name)) {
                hasColInput = 1;
                colInputRow = parsed.startRow;
                colInputCol = parsed.startColumn;
            }
        }
        // A data table is only built when a range and at least one input cell were both found;
        // otherwise nothing is written and dirtyFlag stays unchanged.
        if (range != null && (hasRowInput != 0 || hasColInput != 0)) {
            dirtyFlag = true;
            // Table type: 2 = row and column input, 1 = row input only, 0 = column input only
            if (hasRowInput != 0 && hasColInput != 0) {
                cellFormatter.fillRegion(range, 2, rowInputRow, rowInputCol, colInputRow, colInputCol, workbook);
            } else if (hasColInput == 0 && hasRowInput != 0) {
                cellFormatter.fillRegion(range, 1, rowInputRow, rowInputCol, 0, 0, workbook);
            } else if (hasColInput != 0 && hasRowInput == 0) {
                // With only a column input cell, its coordinates go in the first input slot and
                // the second slot is zeroed.
                cellFormatter.fillRegion(range, 0, colInputRow, colInputCol, 0, 0, workbook);
            }
        }
    }

    private void readWorkbookElement(Node node) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        IntList conditionalFormats = null;
        IntList validations = null;
        String pageBreaksName = "PageBreaks";
        int size = list.size();
        // Children are visited in reverse document order, so conditional formats and validations
        // reach their lists last-first.
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            String name = child.getName();
            if ("ExcelName".equalsIgnoreCase(name)) {
                readNamedRange(child);
            } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                applySheetView(child, sheet);
            } else if (pageBreaksName.equalsIgnoreCase(name)) {
                importPageBreaks(child, document);
            } else if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                if (conditionalFormats == null) {
                    conditionalFormats = new IntList();
                }
                parseConditionalFormats(child, conditionalFormats);
            } else if ("DataValidation".equalsIgnoreCase(name)) {
                if (validations == null) {
                    validations = new IntList();
                }
                parseDataValidation(child, validations);
            } else if ("DataTable".equalsIgnoreCase(name)) {
                readDataTable(child, sheet);
            } else if ("SHAPELAYOUT".equalsIgnoreCase(name)) {
                context.getResourceCache().readShapeLayout(child);
            }
            // This check sits outside the else-if chain, so ExcelWorkbook is tested for every
            // child regardless of the branches above.
            if ("ExcelWorkbook".equalsIgnoreCase(name)) {
                readWorksheetsNode(child, sheet);
            }
        }
        // The lists are only written to the document when non-empty, so an element with no usable
        // entries leaves slots 7 and 10 of group 210 untouched.
        if (conditionalFormats != null && conditionalFormats.size() > 0) {
            document.setAt(210, 7, conditionalFormats.toArray());
            conditionalFormats.clear();
            Object unused = null;
        }
        if (validations != null && validations.size() > 0) {
            document.setAt(210, 10, validations.toArray());
            validations.clear();
            Object unused = null;
        }
    }

    private void readWorksheetsNode(Node node, SheetModel2 sheetModel) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        int size = list.size();
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            if ("ExcelWorksheets".equalsIgnoreCase(child.getName())) {
                readWorksheetFormats(child, sheetModel);
                break;
            }
        }
    }

    private void readWorksheetFormats(Node node, SheetModel2 sheetModel) throws Exception {
        // Nothing is read in compatMode or when the node is not an element.
        if (node.getNodeType() == 1 && !compatMode) {
            List list = ((Element) node).content(false);
            if (list == null) {
                return;
            }
            IntList conditionalFormats = null;
            IntList validations = null;
            int size = list.size();
            while (--size >= 0) {
                Node child = (Node) list.get(size);
                // Only ExcelWorksheet element children are read; any other name or node type is
                // skipped.
                if (!"ExcelWorksheet".equalsIgnoreCase(child.getName()) || child.getNodeType() != 1) {
                    continue;
                }
                List list1 = ((Element) child).content(false);
                if (list1 == null) {
                    // An ExcelWorksheet with no content list ends the whole method, so formats
                    // already collected from other worksheets are not stored.
                    return;
                }
                int size1 = list1.size();
                for (int index = 0; index < size1; index++) {
                    Node item = (Node) list1.get(index);
                    String name = item.getName();
                    if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                        if (conditionalFormats == null) {
                            conditionalFormats = new IntList();
                        }
                        parseConditionalFormats(item, conditionalFormats);
                    } else if ("DataValidation".equalsIgnoreCase(name)) {
                        if (validations == null) {
                            validations = new IntList();
                        }
                        parseDataValidation(item, validations);
                    }
                }
            }
            if (conditionalFormats != null && conditionalFormats.size() > 0) {
                // Unlike readWorkbookElement, results go to the sheet's own data rather than to
                // the document.
                sheetModel.getSheetData().setAt(210, 7, conditionalFormats.toArray());
                conditionalFormats.clear();
                Object unused = null;
            }
            if (validations != null && validations.size() > 0) {
                sheetModel.getSheetData().setAt(210, 10, validations.toArray());
                validations.clear();
                Object unused = null;
            }
            return;
        }
    }

    private void readNamedRange(Node node) {
        if (compatMode) {
            return;
        }
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        try {
            String nameText = null;
            String formulaText = null;
            int sheetIndex = -1;
            SheetStorage storage = null;
            int size = list.size();
            while (--size >= 0) {
                Node child = (Node) list.get(size);
                String name = child.getName();
                if ("Name".equalsIgnoreCase(name)) {
                    nameText = child.getText();
                    // The Formula text is only known here if its element was visited before Name;
                    // the children are walked backwards, so Formula must come after Name in the
                    // source.
                    if ("_FilterDatabase".equalsIgnoreCase(nameText)) {
                        nameText = "DataBase";
                        // The first character of the formula text is dropped before the reference
                        // is parsed.
                        RangeAddress parsed = CellReferenceParser.parseReferenceStrict(formulaText.substring(1), sheet, false);
                        filterFirstRow = parsed.startRow;
                        filterFirstCol = parsed.endRow;
                    }
                    continue;
                }
                if ("Formula".equalsIgnoreCase(name)) {
                    formulaText = child.getText();
                    // If a Formula does not parse to a SheetStorage, the whole name is dropped
                    // without being registered.
                    Object value = workbook.getFormulaParser().parseFormula(formulaText, 0, 0);
                    if (value instanceof SheetStorage) {
                        storage = (SheetStorage) value;
                        continue;
                    }
                    return;
                }
                if ("SheetIndex".equalsIgnoreCase(name)) {
                    sheetIndex = NumberParser.parseInt(child.getText());
                }
            }
            // A name is only registered when both its text and a SheetStorage source were found; a
            // sheet index of 0 or below leaves the sheet index unset.
            if (nameText != null && storage != null) {
                g.a4.n.b.c definedName = (g.a4.n.b.c) ReflectUtil.newInstance2("g.a4.n.b.c");
                definedName.setName(nameText);
                definedName.setSource(storage);
                if (sheetIndex > 0) {
                    definedName.setSheetIndex(sheetIndex);
                }
                int count = dataStore.getColumnCount(21);
                // Appends after the current last entry of group 21, so repeated imports add
                // duplicate names instead of replacing them.
                dataStore.setAt(21, count, definedName);
                return;
            }
            return;
        } catch (Exception ignored) {}
    }

    public void loadStyles(WStyleSheet sheet) {
        // In compatMode the linked stylesheet replaces the argument as the source of rules.
        WStyleSheet source = compatMode ? styleSheet2 : sheet;
        Enumeration styleNames = source.getStyleNames();
        Vector names = new Vector();
        pending = new Vector();
        hasSameCellPlacement = false;
        while (styleNames.hasMoreElements()) {
            String styleName = styleNames.nextElement().toString();
            // The BR rule is never turned into a cell style; it only records whether
            // mso-data-placement is same-cell.
            if ("BR".equals(styleName)) {
                if (source.getStyle(styleName).containsAttribute("mso-data-placement", "same-cell")) {
                    hasSameCellPlacement = true;
                }
                continue;
            }
            pending.addElement(styleName);
            cssStyles.put(styleName, source.getStyle(styleName));
            names.addElement(styleName);
        }
        createStyleEntries(names);
        // When a body rule exists, the td rule is layered onto the body style, and that body style
        // becomes the base. Otherwise td alone is used.
        CellStyle2 cellStyle = (CellStyle2) namedStyles.get("body");
        if (cellStyle != null) {
            applyStyle(cellStyle, "td");
        } else {
            cellStyle = (CellStyle2) namedStyles.get("td");
        }
        // style0 takes priority over body/td as the workbook's default style.
        long defaultStyleIndex = addStyle(namedStyles.get("style0") != null ? (CellStyle2) namedStyles.get("style0") : cellStyle);
        ObjectAttribute normalAttr = new ObjectAttribute("\u5e38\u89c4", (short) 0);
        normalAttr.setStyle((short) 63);
        normalAttr.setColor((short) (int) defaultStyleIndex);
        normalAttr.setMapIndex(0);
        workbook.setObjectAt(0, 18, 0, normalAttr);
        if (columnNames != null) {
            workbook.setStringsAt(0, 22, columnNames);
        }
        // autoFit is set on the first pass, so only the first loadStyles call sets the workbook
        // default cell style; later calls return here.
        if (autoFit) {
            return;
        }
        int styleIndex = addStyle(cellStyle);
        autoFit = true;
        if (styleIndex >= 0) {
            workbook.setDefaultCellStyle(styleTable.getCellStyle(styleIndex));
        } else {
            CellStyle2 defaultCellStyle = new CellStyle2(workbook.getBook());
            defaultCellStyle.hasFont = true;
            defaultCellStyle.hasAlignment = true;
            defaultCellStyle.hasPattern = true;
            applyDefaultStyle(defaultCellStyle);
            workbook.setDefaultCellStyle(defaultCellStyle);
        }
    }

    private void createStyleEntries(Vector vector) {
        if (vector == null) {
            return;
        }
        int size = vector.size();
        // First pass: builds the base styles (".styleN" class rules, td, body) from their own CSS
        // only, so the inheritance pass below can clone them.
        while (--size >= 0) {
            String styleName = (String) vector.elementAt(size);
            int dotIndex = styleName.indexOf(46);
            if (dotIndex != -1) {
                String key = styleName.substring(dotIndex + 1, styleName.length());
                // Only class rules whose class name contains "style" are taken here, and only the
                // first rule for a key is kept.
                if ((CellStyle2) namedStyles.get(key) == null && key.indexOf("style") != -1) {
                    CellStyle2 cellStyle = new CellStyle2(workbook.getBook());
                    applyStyle(cellStyle, styleName);
                    namedStyles.put(key, cellStyle);
                }
                continue;
            }
            if ("td".equals(styleName)) {
                if ((CellStyle2) namedStyles.get(styleName) == null) {
                    CellStyle2 cellStyle = new CellStyle2(workbook.getBook());
                    applyStyle(cellStyle, styleName);
                    namedStyles.put(styleName, cellStyle);
                }
                continue;
            }
            if ("body".equals(styleName) && (CellStyle2) namedStyles.get(styleName) == null) {
                CellStyle2 cellStyle = new CellStyle2(workbook.getBook());
                applyStyle(cellStyle, styleName);
                namedStyles.put(styleName, cellStyle);
            }
        }
        String defaultStyleName = "style0";
        int size1 = vector.size();
        // Second pass: every dotted rule not yet mapped is built from a clone of its
        // mso-style-parent. Without a parent it clones style0, and falls back to td when either is
        // missing. The clone keeps the shared base unchanged.
        while (--size1 >= 0) {
            String entryName = (String) vector.elementAt(size1);
            int dotIndex = entryName.indexOf(46);
            if (dotIndex == -1) {
                continue;
            }
            String key = entryName.substring(dotIndex + 1, entryName.length());
            CellStyle2 cellStyle = (CellStyle2) namedStyles.get(key);
            if (cellStyle != null) {
                continue;
            }
            Style style = (Style) cssStyles.get(entryName);
            Object parent = style != null ? style.getAttribute("mso-style-parent") : null;
            if (parent != null) {
                cellStyle = (CellStyle2) namedStyles.get(parent.toString());
                if (cellStyle == null) {
                    cellStyle = (CellStyle2) namedStyles.get("td");
                }
                if (cellStyle != null) {
                    cellStyle = (CellStyle2) cellStyle.clone();
                }
            } else if (parent == null) {
                cellStyle = (CellStyle2) namedStyles.get(defaultStyleName);
                if (cellStyle == null) {
                    cellStyle = (CellStyle2) namedStyles.get("td");
                }
                if (cellStyle != null) {
                    cellStyle = (CellStyle2) cellStyle.clone();
                }
            }
            // With no parent, style0 or td available, the rule starts from a blank style.
            if (cellStyle == null) {
                cellStyle = new CellStyle2(workbook.getBook());
            }
            applyStyle(cellStyle, entryName);
            namedStyles.put(key, cellStyle);
        }
    }

    private void importLinkedStyleSheet(Node node) {
        if (node.getNodeType() != 1) {
            return;
        }
        String href = ((Element) node).attributeValue("href", true);
        if (href == null) {
            return;
        }
        // Only the file name is kept, after normalising '/' to '\'. Example: "css/sheet.css" gives
        // "sheet.css", which is then resolved in the MHTML package or in baseFolder.
        String fileName = href.replace('/', '\\');
        int lastSeparator = fileName.lastIndexOf(92);
        if (lastSeparator >= 0) {
            fileName = fileName.substring(lastSeparator + 1);
        }
        String path;
        if (context.isMhtml()) {
            path = context.getMhtmlParser().getFilePath(fileName);
        } else {
            textBuffer.setLength(0);
            textBuffer.append(baseFolder);
            textBuffer.append(File.separator);
            textBuffer.append(fileName);
            path = textBuffer.toString();
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A missing file is ignored and no style is loaded from it; a malformed URL is only
        // logged.
        if (file.exists()) {
            try {
                styleSheet2.importStyleSheet(file.toURL());
                loadStyles(styleSheet2);
                // Each newly loaded rule name is passed through styleIndex, last-loaded first.
                if (pending != null) {
                    int size = pending.size();
                    while (--size >= 0) {
                        styleIndex((String) pending.elementAt(size));
                    }
                }
            } catch (MalformedURLException ex) {
                ObjectLayouter.logException(ex);
            }
        }
        if (!compatMode && columnNames != null) {
            workbook.setStringsAt(0, 22, columnNames);
        }
    }

    final void applyStyle(CellStyle2 cellStyle, String name) {
        Style style = (Style) cssStyles.get(name);
        // Falls back to a lower-case lookup so rule names that differ only in case still match.
        if (style == null) {
            style = (Style) cssStyles.get(name.toLowerCase());
        }
        if (style != null) {
            applyCellAttributes(cellStyle, style);
            applyBorders(cellStyle, style);
        }
    }

    private void applyBorders(CellStyle2 cellStyle, AttributeSet set) {
        // Order matters: the shorthand "border" (side 0) is applied before the per-side
        // properties, and the longhand width/style/colour properties come last. This lets more
        // specific declarations override it.
        applyBorderSide(5, cellStyle, set.getAttribute("mso-diagonal-up"));
        applyBorderSide(6, cellStyle, set.getAttribute("mso-diagonal-down"));
        applyBorderSide(0, cellStyle, set.getAttribute("border"));
        applyBorderSide(1, cellStyle, set.getAttribute("border-left"));
        applyBorderSide(2, cellStyle, set.getAttribute("border-right"));
        applyBorderSide(3, cellStyle, set.getAttribute("border-top"));
        applyBorderSide(4, cellStyle, set.getAttribute("border-bottom"));
        Object widthValue = set.getAttribute("border-width");
        Object styleValue = set.getAttribute("border-style");
        Object colorValue = set.getAttribute("border-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            // A longhand group with only some parts given uses defaults: width 0.5, style 0, and
            // no colour.
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            int style = styleValue != null ? parseBorderStyle(styleValue.toString()) : 0;
            Color color = colorValue != null ? parseColor(colorValue.toString()) : null;
            applyBorder(1, cellStyle, style, width, color);
            applyBorder(2, cellStyle, style, width, color);
            applyBorder(3, cellStyle, style, width, color);
            applyBorder(4, cellStyle, style, width, color);
        }
        applyLeftBorder(cellStyle, set);
        applyRightBorder(cellStyle, set);
        applyTopBorder(cellStyle, set);
        applyBottomBorder(cellStyle, set);
    }

    private void applyLeftBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-left-width");
        Object styleValue = set.getAttribute("border-left-style");
        Object colorValue = set.getAttribute("border-left-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(1, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyRightBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-right-width");
        Object styleValue = set.getAttribute("border-right-style");
        Object colorValue = set.getAttribute("border-right-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(2, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyTopBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-top-width");
        Object styleValue = set.getAttribute("border-top-style");
        Object colorValue = set.getAttribute("border-top-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(3, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyBottomBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-bottom-width");
        Object styleValue = set.getAttribute("border-bottom-style");
        Object colorValue = set.getAttribute("border-bottom-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(4, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    // Side 0 is the shorthand for all four sides, 5 and 6 are the diagonals.
    private void applyBorderSide(int side, CellStyle2 cellStyle, Object value) {
        if (value == null) {
            return;
        }
        String text = value.toString();
        // "none" on a single side leaves that side unchanged; only the all-sides shorthand turns
        // every border off.
        if (text.indexOf("none") != -1) {
            if (side == 0) {
                cellStyle.leftBorderOn = false;
                cellStyle.rightBorderOn = false;
                cellStyle.topBorderOn = false;
                cellStyle.bottomBorderOn = false;
            }
            return;
        }
        int spaceIndex = text.indexOf(32);
        // A single-token value can only switch all borders off, and only when it is 0pt or 0px;
        // any other single token is ignored.
        if (spaceIndex < 0) {
            if (text.equalsIgnoreCase("0pt") || text.equalsIgnoreCase("0px")) {
                cellStyle.leftBorderOn = false;
                cellStyle.rightBorderOn = false;
                cellStyle.topBorderOn = false;
                cellStyle.bottomBorderOn = false;
            }
            return;
        }
        int lastSpace = text.lastIndexOf(32);
        // Only values with at least three space-separated tokens are applied. The text between the
        // first and last space counts as one token, so "solid 1pt" does nothing.
        if (lastSpace >= 0 && lastSpace > spaceIndex) {
            String first = text.substring(0, spaceIndex);
            String second = text.substring(spaceIndex + 1, lastSpace);
            String third = text.substring(lastSpace + 1);
            Color color = null;
            int borderStyle = 0;
            float width = 0.5F;
            if (borderKeywords == null) {
                borderKeywords = "solidhairlinedotteddasheddot-dashdot-dash-slantedDashDotDashDotDotGrey50Grey25Grey75dot-dot-dashdouble";
            }
            // Each token is classified independently, so order is free. Example: "1.0pt solid
            // black" gives width 1.5, the solid style, and colour from "black".
            if (first.length() > 0 && borderKeywords.indexOf(first) != -1) {
                borderStyle = parseBorderStyle(first);
            } else if (!first.endsWith("pt") && !first.endsWith("px")) {
                color = parseColor(first);
            } else {
                width = parseBorderWidth(first);
            }
            if (second.length() > 0 && borderKeywords.indexOf(second) != -1) {
                borderStyle = parseBorderStyle(second);
            } else if (!second.endsWith("pt") && !second.endsWith("px")) {
                color = parseColor(second);
            } else {
                width = parseBorderWidth(second);
            }
            if (third.length() > 0 && borderKeywords.indexOf(third) != -1) {
                borderStyle = parseBorderStyle(third);
            } else if (!third.endsWith("pt") && !third.endsWith("px")) {
                color = parseColor(third);
            } else {
                width = parseBorderWidth(third);
            }
            switch (side) {
                case 0:
                    applyBorder(1, cellStyle, borderStyle, width, color);
                    applyBorder(2, cellStyle, borderStyle, width, color);
                    applyBorder(3, cellStyle, borderStyle, width, color);
                    applyBorder(4, cellStyle, borderStyle, width, color);
                    break;
                case 1:
                    applyBorder(1, cellStyle, borderStyle, width, color);
                    break;
                case 2:
                    applyBorder(2, cellStyle, borderStyle, width, color);
                    break;
                case 3:
                    applyBorder(3, cellStyle, borderStyle, width, color);
                    break;
                case 4:
                    applyBorder(4, cellStyle, borderStyle, width, color);
                    break;
                case 5:
                    applyBorder(5, cellStyle, borderStyle, width, color);
                    break;
                case 6:
                    applyBorder(6, cellStyle, borderStyle, width, color);
                    break;
                default:
                    break;
            }
            return;
        }
    }

    private float parseBorderWidth(String text) {
        // Fixed widths map to internal values: 1.0pt and 1pt give 1.5, 1.5pt gives 2.25, 0.5pt and
        // .5pt give 0.75, and 1px gives 1.25. 2pt and 2.0pt give 0.5.
        if (text.length() == 5) {
            if ("1.0pt".equalsIgnoreCase(text)) {
                return 1.5F;
            }
            if ("1.5pt".equalsIgnoreCase(text)) {
                return 2.25F;
            }
            if ("2.0pt".equalsIgnoreCase(text)) {
                return 0.5F;
            }
        }
        if (!".5pt".equalsIgnoreCase(text) && !"0.5pt".equalsIgnoreCase(text)) {
            if ("1pt".equalsIgnoreCase(text)) {
                return 1.5F;
            }
            if ("1px".equalsIgnoreCase(text)) {
                return 1.25F;
            }
            if ("2pt".equalsIgnoreCase(text)) {
                return 0.5F;
            }
            // Any other width is delegated to ColorParser.parseWidth with 1.0 as the fallback.
            return ColorParser.parseWidth(text, 1.0F);
        }
        return 0.75F;
    }
}
