package app.sheet.filter3;

import app.numfmt.NumberParser;
import app.format2.CellStyle;
import app.export.biff.FormatUtil;
import app.export.html.ColorParser;
import app.export.html.MailCallback;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.xml.nodes.NodeListParser;
import app.props.ErrorValue;
import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Reads workbook-level parts of an XLSX package into the document.
 */
public class PartContext implements MailCallback
{
    private DrawingContext context;
    private Relationships relations;
    private CellEditor2 workbook;
    private SheetContent sheet;
    private DoorData styleTable;
    private Document2 docFlags;
    private int sheetCount;
    private Vector namesList;
    private Vector sheetNames;
    private Vector sheetStates;
    private Vector hyperlinkList;
    private DoorData attrStore;
    private int externalBookIndex;
    private int activeSheet;
    public Vector connections;
    private HashMap cellProps = new HashMap();
    private NodeListParser fillStyle;
    private NodeListParser fontStyle;
    private NodeListParser bookViews;
    private Vector colorStops;
    private Hashtable customViewIds;
    private Hashtable dataValidations;
    private Object[][] attributeTable;
    private HashMap cellBorderMap;
    private int externalBookCounter;
    private Vector definedNames;

    private void readSheets(KXmlParser parser) throws Exception {
        // Event 2 is a start tag and 3 an end tag. Reads forward to the closing sheets tag,
        // keeping the workbookPr, workbookProtection and bookViews nodes for later and recording
        // each sheet.
        while (parser.getEventType() != 3 || !parser.equalsName("sheets")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("workbookPr")) {
                    this.fillStyle = new NodeListParser(parser, "workbookPr");
                } else if (parser.equalsName("workbookProtection")) {
                    this.fontStyle = new NodeListParser(parser, "workbookProtection");
                } else if (parser.equalsName("bookViews")) {
                    this.bookViews = new NodeListParser(parser, "bookViews");
                } else if (parser.equalsName("sheet")) {
                    // The four vectors are created together and grow by one element per sheet, so
                    // one index addresses the same sheet in each.
                    if (this.namesList == null) {
                        this.namesList = new Vector();
                        this.sheetNames = new Vector();
                        this.sheetStates = new Vector();
                        this.hyperlinkList = new Vector();
                    }
                    this.namesList.addElement(parser.getAttributeValueINS("id"));
                    String name = parser.getAttributeValue("name");
                    // Sheet names containing a hyphen are also kept in definedNames.
                    if (name.contains("-")) {
                        if (this.definedNames == null) {
                            this.definedNames = new Vector();
                        }
                        this.definedNames.addElement(name);
                    }
                    this.sheetNames.addElement(name);
                    String state = parser.getAttributeValue("state");
                    // A sheet without a state attribute gets the placeholder "state".
                    if (state == null) {
                        state = "state";
                    }
                    this.sheetStates.addElement(state);
                    this.hyperlinkList.addElement(parser.getAttributeValue("sheetId"));
                    this.sheetCount = this.namesList.size();
                }
            }
            parser.next();
        }
    }

    private void applyWorkbookProtection() {
        if (this.fontStyle == null) {
            return;
        }
        // Bit 1 marks a locked structure and bit 2 locked windows; both together give 3.
        int code = 0;
        if ("1".equalsIgnoreCase(this.fontStyle.getAttributeValue("lockStructure"))) {
            code = 0 | 1;
        }
        if ("1".equalsIgnoreCase(this.fontStyle.getAttributeValue("lockWindows"))) {
            code |= 2;
        }
        int password = -1;
        String passwordHex = this.fontStyle.getAttributeValue("workbookPassword");
        // A hex password takes precedence over hashed protection. If it fails to parse, property
        // 11 is not set at all, even when lock bits are present.
        if (passwordHex != null && passwordHex.length() > 0) {
            password = NumberParser.parseInt("0x" + passwordHex, -1);
            if (password != -1) {
                this.workbook.setBookProperty(0, 1, 11, new int[] { code, password });
            }
        } else if (this.fontStyle.getAttributeValue("workbookAlgorithmName") != null) {
            String hash = this.fontStyle.getAttributeValue("workbookHashValue");
            String salt = this.fontStyle.getAttributeValue("workbookSaltValue");
            String iterations = this.fontStyle.getAttributeValue("workbookSpinCount");
            // Hashed protection is recorded only when spin count, hash and salt are all present;
            // the password slot then holds -1.
            if (ColorParser.hasValue(iterations) && ColorParser.hasValue(hash) && ColorParser.hasValue(salt)) {
                this.workbook.setBookProperty(0, 1, 11, new int[] { code, -1 });
                this.workbook.setBookProperty(0, 1, 16, new String[] { hash, salt, iterations });
            }
        } else if (code > 0) {
            this.workbook.setBookProperty(0, 1, 11, new int[] { code, 0 });
        }
        // Revision locking follows the same precedence: hex password, then hashed values with the
        // algorithm name, then no password.
        if (this.fontStyle.getAttributeValue("lockRevision") != null) {
            password = -1;
            passwordHex = this.fontStyle.getAttributeValue("revisionsPassword");
            if (passwordHex != null && passwordHex.length() > 0) {
                password = NumberParser.parseInt("0x" + passwordHex, -1);
                if (password != -1) {
                    this.workbook.setBookProperty(0, 1, 15, new int[] { 1, password, 0 });
                }
            } else if (this.fontStyle.getAttributeValue("revisionsAlgorithmName") != null) {
                String algorithm = this.fontStyle.getAttributeValue("revisionsAlgorithmName");
                String hash = this.fontStyle.getAttributeValue("revisionsHashValue");
                String salt = this.fontStyle.getAttributeValue("revisionsSaltValue");
                String iterations = this.fontStyle.getAttributeValue("revisionsSpinCount");
                if (ColorParser.hasValue(iterations) && ColorParser.hasValue(hash) && ColorParser.hasValue(salt)) {
                    this.workbook.setBookProperty(0, 1, 15, new int[] { 1, -1, 0 });
                    this.workbook.setBookProperty(0, 1, 17, new String[] { algorithm, hash, salt, iterations });
                }
            } else {
                this.workbook.setBookProperty(0, 1, 15, new int[] { 1, 0, 0 });
            }
        }
        // Closing and clearing the node makes a second call a no-op.
        this.fontStyle.close();
        this.fontStyle = null;
    }

    private void readExternalBook(Relationships relationships, String path) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(path), "UTF-8");
        parser.next();
        // Anything is read only when the second parser event is a start tag.
        if (parser.next() == 2) {
            if (parser.equalsName("externalBook")) {
                // The counter is bumped before the lookup, so a book without an entry in
                // cellBorderMap still uses up its number. cellBorderMap is keyed by these 1-based
                // counters.
                if (!this.cellBorderMap.containsKey(++this.externalBookCounter)) {
                    return;
                }
                if (this.attrStore == null) {
                    this.attrStore = this.workbook.getLinkManager().newLinkData();
                    // Slots are shared by all external books. The first book's header lands at
                    // slot 4, and each later book continues from where the previous one stopped.
                    this.externalBookIndex = 4;
                }
                this.attrStore.setAt(this.externalBookIndex, 0, ((String[])this.cellBorderMap.get(externalBookCounter))[0]);
                this.attrStore.setAt(this.externalBookIndex, 1, ((String[])this.cellBorderMap.get(externalBookCounter))[1]);
                this.attrStore.setAt(this.externalBookIndex, 2, externalBookCounter);
                this.readExternalSheetData(parser);
            } else if (parser.equalsName("oleLink")) {
                String target = relationships.getTargetById(parser.getAttributeValueINS("id"));
                if (target == null) {
                    return;
                }
                while (parser.next() != 3 || !parser.equalsName("oleLink")) {
                    if (parser.getEventType() == 2 && parser.equalsName("oleItem")) {
                        String name = parser.getAttributeValue("name");
                        if (name != null) {
                            if ("'".equals(name)) {
                                int pos = path.lastIndexOf(".");
                                if (pos > 0) {
                                    // A lone quote as item name is replaced by one built from the
                                    // character before the last dot in the path. A path ending
                                    // "externalLink3.xml" gives "[3]!''''".
                                    name = "[" + path.substring(pos - 1, pos) + "]!''''";
                                }
                            }
                            if (this.dataValidations == null) {
                                this.dataValidations = new Hashtable();
                                this.dataValidations.put(name, target);
                                continue;
                            } else {
                                // The first target recorded for an item name wins; later
                                // duplicates are ignored.
                                if (!this.dataValidations.containsKey(name)) {
                                    this.dataValidations.put(name, target);
                                }
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills consecutive attrStore slots for one external book: the header slot, then one slot per
     * row of each cached sheet. Each row slot holds the zero-based row, the first and last column,
     * and values from column 3 on.
     */
    private void readExternalSheetData(KXmlParser parser) throws Exception {
        int sheetId = 0;
        int sheetsIndex = 0;
        int sheetIndex = 0;
        int rowNumber = -1;
        int currentRow = 0;
        boolean firstCell = true;
        int firstColumn = -1;
        int lastColumn = -1;
        Object value = null;
        boolean inRow = false;
        boolean hasSheetData = false;
        String type = null;
        Object cachedValue = null;
        Vector sheetNames = null;
        String text = "";
        while (parser.next() != 3 || !parser.equalsName("externalBook")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("row")) {
                    rowNumber = NumberParser.toInt(parser.getAttributeValue("r"));
                } else if (parser.equalsName("cell")) {
                    inRow = true;
                    // On a row's first cell, a row number above the last one closes the previous
                    // slot with its first and last columns and opens a new slot holding the
                    // zero-based row. A row number that does not increase steps back to reuse the
                    // previous slot and keeps its first column.
                    if (firstCell) {
                        if (rowNumber > currentRow) {
                            if (firstColumn > -1) {
                                this.attrStore.setAt(this.externalBookIndex - 1, 1, firstColumn);
                            }
                            if (lastColumn > -1) {
                                this.attrStore.setAt(this.externalBookIndex - 1, 2, lastColumn);
                            }
                            if (firstColumn > -1 && lastColumn > -1) {
                                FormatUtil.copyCellRange(this.attrStore, this.externalBookIndex - 1, 1);
                            }
                            currentRow = rowNumber;
                            this.attrStore.setAt(this.externalBookIndex, 0, rowNumber - 1);
                        } else {
                            --this.externalBookIndex;
                            firstCell = false;
                        }
                    }
                    String cellRef = parser.getAttributeValue("r");
                    // digitCount is one less than the number of digits in the row, so pos is the
                    // count of column letters. For "AB12" in row 12, log10 gives 1, pos is 2 and
                    // the column is 1*26+2-1 = 27, counting A as 0. The row's r attribute must
                    // match the row in the cell reference.
                    int digitCount = (int)Math.log10(rowNumber);
                    int pos;
                    // number of column letters in the cell reference
                    if ((pos = cellRef.length() - digitCount - 1) == 3) {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) * 26 * 26 + (cellRef.charAt(1) - 65 + 1) * 26 + (cellRef.charAt(2) - 65 + 1) - 1;
                    } else if (pos == 2) {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) * 26 + (cellRef.charAt(1) - 65 + 1) - 1;
                    } else {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) - 1;
                    }
                    if (firstCell) {
                        firstCell = false;
                        firstColumn = lastColumn;
                    }
                    type = parser.getAttributeValue("t");
                } else if (firstColumn > -1 && lastColumn > -1 && parser.equalsName("v") && parser.next() == 4) {
                    String cellText = parser.getText();
                    // A cached value of "-" is read as 0.
                    if ("-".equals(cellText)) {
                        cellText = "0";
                    }
                    // An untyped value is numeric and ends up as a Double in both branches.
                    if (type == null) {
                        double dv = Double.parseDouble(cellText);
                        if ((long)dv == dv) {
                            cachedValue = Long.valueOf((long)dv).doubleValue();
                        } else {
                            cachedValue = Double.valueOf(dv).doubleValue();
                        }
                    } else if ("str".equalsIgnoreCase(type)) {
                        cachedValue = cellText;
                    } else if ("b".equalsIgnoreCase(type)) {
                        cachedValue = NumberParser.toInt(cellText) != 0;
                    } else if ("e".equalsIgnoreCase(type)) {
                        cachedValue = this.parseErrorValue(cellText);
                    }
                    // Values sit after the three leading columns, offset from the row's first
                    // cell. With the first cell in B and this cell in D, the value goes to column
                    // 3+3-1 = 5.
                    this.attrStore.setAt(this.externalBookIndex, 3 + lastColumn - firstColumn, cachedValue);
                } else if (parser.equalsName("sheetName")) {
                    if (sheetNames == null) {
                        sheetNames = new Vector();
                    }
                    sheetNames.addElement(parser.getAttributeValue("val"));
                } else if (parser.equalsName("sheetDataSet")) {
                    if (sheetNames == null) {
                        // A sheetDataSet with no preceding sheetName stops reading the book here.
                        return;
                    }
                    hasSheetData = true;
                    // The header is the slot readExternalBook just filled; rows start in the slot
                    // after it.
                    sheetsIndex = this.externalBookIndex;
                    ++this.externalBookIndex;
                    this.activeSheet = 0;
                } else if (parser.equalsName("sheetData")) {
                    lastColumn = firstColumn = -1;
                    currentRow = 0;
                    sheetIndex = this.externalBookIndex;
                    sheetId = NumberParser.parseInt(parser.getAttributeValue("sheetId"), -1);
                }
                continue;
            } else if (parser.getEventType() == 3) {
                // A row end advances to a new slot only if the row had a cell.
                if (inRow && parser.equalsName("row")) {
                    inRow = false;
                    firstCell = true;
                    ++this.externalBookIndex;
                } else if (parser.equalsName("sheetNames")) {
                    // Names go to column 3 of the header slot; this runs before sheetDataSet
                    // advances the index.
                    this.attrStore.setAt(this.externalBookIndex, 3, sheetNames.toArray(new String[sheetNames.size()]));
                } else if (parser.equalsName("sheetData")) {
                    if (rowNumber > -1) {
                        if (firstColumn > -1) {
                            this.attrStore.setAt(this.externalBookIndex - 1, 1, firstColumn);
                        }
                        if (lastColumn > -1) {
                            this.attrStore.setAt(this.externalBookIndex - 1, 2, lastColumn);
                        }
                        if (firstColumn > -1 && lastColumn > -1) {
                            FormatUtil.copyCellRange(this.attrStore, this.externalBookIndex - 1, 1);
                        }
                        // Each sheet takes header columns starting at 6 in steps of three: the
                        // sheet id, then the number of row slots written for it, counted from
                        // sheetIndex.
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3, sheetId);
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3 + 1, this.externalBookIndex - sheetIndex);
                        ++this.activeSheet;
                        // Resetting the row number lets a following sheetData without rows take
                        // the EMPTY_ROWS branch.
                        rowNumber = -1;
                    } else {
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3, sheetId);
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3 + 1, ColorUtil.EMPTY_ROWS);
                        ++this.activeSheet;
                    }
                } else if (parser.equalsName("sheetDataSet")) {
                    // Column 4 holds the slots used by the whole book, header included;
                    // externalBookIndex now points past the book's last row.
                    this.attrStore.setAt(sheetsIndex, 4, this.externalBookIndex - sheetsIndex);
                    this.attrStore.setAt(sheetsIndex, 5, Boolean.FALSE);
                }
            }
        }
        // Without a sheetDataSet the book occupies only its header slot, which records a count of
        // 1.
        if (sheetNames == null) {
            this.attrStore.setAt(this.externalBookIndex, 3, new String[0]);
            this.attrStore.setAt(this.externalBookIndex, 4, 1);
            this.attrStore.setAt(this.externalBookIndex, 5, Boolean.FALSE);
        } else if (!hasSheetData) {
            this.attrStore.setAt(this.externalBookIndex, 4, 1);
            this.attrStore.setAt(this.externalBookIndex, 5, Boolean.FALSE);
        }
    }

    private ErrorValue parseErrorValue(String err) {
        // Matching is by substring and in this order, so text containing "NULL" wins over any
        // later code. Unrecognized text falls back to #NULL!.
        if (err.indexOf("NULL") != -1) {
            return ErrorValue.fromText("#NULL!");
        }
        if (err.indexOf("DIV") != -1) {
            return ErrorValue.fromText("#DIV/0!");
        }
        if (err.indexOf("VALUE") != -1) {
            return ErrorValue.fromText("#VALUE!");
        }
        if (err.indexOf("REF") != -1) {
            return ErrorValue.fromText("#REF!");
        }
        if (err.indexOf("NAME") != -1) {
            return ErrorValue.fromText("#NAME?");
        }
        if (err.indexOf("NUM") != -1) {
            return ErrorValue.fromText("#NUM!");
        }
        if (err.indexOf("N/A") != -1) {
            return ErrorValue.fromText("#N/A");
        }
        return ErrorValue.fromText("#NULL!");
    }

    private String mapDefinedName(String name) {
        // Comparisons ignore case. Both filter database names map to "DataBase" and both print
        // titles spellings to "Print_Titles". A bare "Print_Title" without the prefix yields null.
        // Other names pass through unchanged.
        if (!"_xlnm._FilterDatabase".equalsIgnoreCase(name) && !"_xlnm.Database".equalsIgnoreCase(name)) {
            if ("_xlnm.Criteria".equalsIgnoreCase(name)) {
                return "Criteria";
            } else if ("_xlnm.Extract".equalsIgnoreCase(name)) {
                return "Extract";
            } else if ("_xlnm.Print_Area".equalsIgnoreCase(name)) {
                return "Print_Area";
            } else if (!"_xlnm.Print_Titles".equalsIgnoreCase(name) && !"_xlnm.Print_Title".equalsIgnoreCase(name)) {
                return "Print_Title".equalsIgnoreCase(name) ? null : name;
            } else {
                return "Print_Titles";
            }
        } else {
            return "DataBase";
        }
    }

    private void applyBookViews() throws Exception {
        if (this.bookViews == null) {
            return;
        }
        DoorData array = this.workbook.getDataById(600001);
        int index = 0;
        CellStyle viewPool = new CellStyle(5);
        while (this.bookViews.next() != 3 || !this.bookViews.equalsName("bookViews")) {
            if (this.bookViews.getEventType() == 2 && this.bookViews.equalsName("workbookView")) {
                int id = this.writeWorkbookView(this.bookViews, array, index);
                viewPool.add(id);
                ++index;
            }
        }
        // The view count and the collected entry ids are written only after every workbookView has
        // been read. The ids are stored only if at least one view exists.
        array.setAt(5, 1, index);
        if (viewPool.size() > 0) {
            this.styleTable.setAt(11, 1, viewPool.toArray());
            viewPool.clear();
            viewPool = null;
        }
        this.bookViews.close();
        this.bookViews = null;
    }

    /**
     * Builds one workbook view entry and its size row. sizeData[1] ends as 1 for normal, 5 for
     * hidden unless settings show hidden windows, 2 for minimized, and 4 whenever the context is
     * verified; each later rule overrides the earlier ones.
     */
    private int writeWorkbookView(NodeListParser parser, DoorData array, int index) {
        int[] sizeData = new int[8];
        Object[] dataObj = new Object[8];
        dataObj[3] = dataObj[2] = dataObj[1] = true;
        sizeData[1] = sizeData[0] = 1;
        sizeData[6] = index;
        String value = parser.getAttributeValue("visibility");
        if ("hidden".equalsIgnoreCase(value) && !workbook.getApplication().getSettings().showsHiddenWindows()) {
            sizeData[1] = 5;
        }
        String boolValue = parser.getAttributeValue("minimized");
        if ("true".equalsIgnoreCase(boolValue)) {
            sizeData[1] = 2;
        }
        value = parser.getAttributeValue("showHorizontalScroll");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[1] = false;
        }
        value = parser.getAttributeValue("showVerticalScroll");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[2] = false;
        }
        value = parser.getAttributeValue("showSheetTabs");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[3] = false;
        }
        int numValue = NumberParser.parseInt(parser.getAttributeValue("xWindow"), 0);
        // Window coordinates are scaled down by about 15, so an xWindow of 1502 becomes 100.
        // Scaled positions of 1015 or more for x, or 536 or more for y, reset to 0. Width and
        // height are not limited.
        int ivalue = (int)(numValue / 15.02);
        if (ivalue >= 1015) {
            ivalue = 0;
        }
        sizeData[2] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("yWindow"), 0);
        ivalue = (int)(numValue / 15.45);
        if (ivalue >= 536) {
            ivalue = 0;
        }
        sizeData[3] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("windowWidth"), 0);
        ivalue = (int)(numValue / 15.04);
        sizeData[4] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("windowHeight"), 0);
        ivalue = (int)(numValue / 15.45);
        sizeData[5] = ivalue;
        value = parser.getAttributeValue("tabRatio");
        // tabRatio is in thousandths, so 600 gives 0.6. A missing value or one below 1 falls back
        // to 0.6.
        if (value != null && (int)NumberParser.toDouble(value) > 0) {
            dataObj[5] = NumberParser.toInt(value) / 1000.0;
        } else {
            dataObj[5] = 0.6;
        }
        value = parser.getAttributeValue("firstSheet");
        dataObj[4] = NumberParser.toInt(value == null ? "0" : value);
        value = parser.getAttributeValue("activeTab");
        value = value == null ? "0" : value;
        dataObj[0] = this.workbook.getActiveSheetIdFor(NumberParser.toInt(value));
        dataObj[7] = index;
        // Every view writes here, so the last view's index remains.
        this.styleTable.setAt(1, 8, index);
        int pos = this.workbook.addEntry(0, dataObj);
        if (this.context.isVerified()) {
            sizeData[1] = 4;
        }
        // Size rows start at column 2 of row 5, after the view count that applyBookViews writes at
        // column 1.
        array.setAt(5, index + 2, sizeData);
        return pos;
    }

    private void readCustomWorkbookViews(KXmlParser parser, Vector suffixOrigins) throws Exception {
        int viewIndex = 1;
        if (this.customViewIds == null) {
            this.customViewIds = new Hashtable();
        }
        while (parser.next() != 3 || !parser.equalsName("customWorkbookViews")) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("customWorkbookView")) {
                this.readCustomWorkbookView(parser, viewIndex, suffixOrigins);
                // The index advances even when a view is skipped for lacking a guid, so indexes
                // follow element order.
                ++viewIndex;
            }
        }
    }

    private void readCustomWorkbookView(KXmlParser parser, int viewIndex, Vector suffixOrigins) throws Exception {
        String id = parser.getAttributeValue("guid");
        if (id == null) {
            return;
        }
        Object[] dataValues = new Object[10];
        Object[] pool = new Object[8];
        int[] rectData = new int[4];
        // Takes the sheet count from readSheets, so sheets must be read first.
        dataValues[4] = this.sheetCount;
        pool[7] = 0;
        // The map is keyed by the raw guid, braces included, before it is normalized.
        this.customViewIds.put(id, viewIndex);
        if (id.startsWith("{") && id.endsWith("}")) {
            // "{AB-CD}" becomes "AB_CD", the form matched against suffixOrigins keys.
            id = id.substring(1, id.length() - 1).replace('-', '_');
        }
        if (suffixOrigins != null && suffixOrigins.size() > 0) {
            this.colorStops = new Vector();
            int pos = 0;
            // suffixOrigins is read as triples of a key and two values. A matching triple is
            // removed and yields four entries: the first value, the view index, whether the key
            // ends in "Rows", and the second value. pos stays put after a removal because the list
            // shrank.
            while (pos < suffixOrigins.size() - 2) {
                if (((String)suffixOrigins.elementAt(pos)).startsWith(id)) {
                    this.colorStops.add(suffixOrigins.remove(pos + 1));
                    this.colorStops.add(viewIndex);
                    this.colorStops.add(((String)suffixOrigins.elementAt(pos)).endsWith("Rows") ? true : false);
                    this.colorStops.add(suffixOrigins.remove(pos + 1));
                    suffixOrigins.remove(pos);
                } else {
                    pos += 3;
                }
            }
        }
        dataValues[1] = parser.getAttributeValue("name");
        // Unlike workbookView, custom view positions are not scaled; only the same 1015 and 536
        // limits apply.
        int numValue = NumberParser.parseInt(parser.getAttributeValue("xWindow"), 0);
        if (numValue >= 1015) {
            numValue = 0;
        }
        rectData[0] = numValue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("yWindow"), 0);
        if (numValue >= 536) {
            numValue = 0;
        }
        rectData[1] = numValue;
        rectData[2] = NumberParser.parseInt(parser.getAttributeValue("windowWidth"), 0);
        rectData[3] = NumberParser.parseInt(parser.getAttributeValue("windowHeight"), 0);
        dataValues[3] = rectData;
        String value = parser.getAttributeValue("showHorizontalScroll");
        // Display flags are true unless the attribute is "false" in any case or "0", so an absent
        // attribute counts as true.
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[1] = true;
        } else {
            pool[1] = false;
        }
        value = parser.getAttributeValue("showVerticalScroll");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[2] = true;
        } else {
            pool[2] = false;
        }
        value = parser.getAttributeValue("showSheetTabs");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[3] = true;
        } else {
            pool[3] = false;
        }
        value = parser.getAttributeValue("showFormulaBar");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[6] = true;
        } else {
            dataValues[6] = false;
        }
        value = parser.getAttributeValue("showStatusBar");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[7] = true;
        } else {
            dataValues[7] = false;
        }
        pool[0] = NumberParser.parseInt(parser.getAttributeValue("activeSheetId"), 0);
        dataValues[5] = pool[0];
        value = parser.getAttributeValue("tabRatio");
        if (value != null && (int)NumberParser.toDouble(value) > 0) {
            pool[5] = NumberParser.toInt(value) / 1000.0;
        } else {
            pool[5] = 0.6;
        }
        value = parser.getAttributeValue("includeHiddenRowCol");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[2] = true;
        } else {
            dataValues[2] = false;
        }
        // The pool is added as its own entry and its position is kept in dataValues[8]. The view
        // itself is stored under 600009 at its index.
        dataValues[8] = this.workbook.addEntry(0, pool);
        this.workbook.setEntry(600009, viewIndex, dataValues);
    }

}
