package app.export.html;

import app.format2.CellRange;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.numfmt.ArgSeparator;

import game.commonkit.CellReferenceParser;
import game.commonkit.ColorUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.spreadsheet.AttributeCell;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

import sun.text.IntHashtable;

public class HtmlSheetImporter implements IProcessor, MailCallback {
    emo.interfaces.spreadsheet.SpreadsheetView workbook;
    emo.interfaces.spreadsheet.StyleTable styleTable;
    private emo.doors.DoorData dataStore;
    private int sheetCount;
    emo.interfaces.spreadsheet.SheetModel sheet;
    private app.export.style.cell.CellFormatter cellFormatter;
    private emo.doors.DoorData document;
    private int baseIndex;
    private emo.doors.DoorData fontAttributes;
    private CellBuilder cellBuilder;
    private Object[] autoFilterData;
    private int[] filterTypes;
    private int[] filterIndexes;
    private int filterColumn;
    private IntList filterTarget;
    private IntHashtable mergedCells;
    private Vector cache2;
    private Vector frameRefs;
    private Vector cellElements;
    private String[][] cellTexts;
    private ISolidObject[][] cellObjects;
    private emo.doors.DoorData cellStyles;
    private ImportContext context;
    Vector pendingTexts;
    Vector pendingStyles;
    Vector cellSpans;
    private IntList formatSet;
    private Hashtable namedStyles = new Hashtable<>();
    private Hashtable cssStyles;
    private WStyleSheet styleSheet;
    WStyleSheet styleSheet2;
    private Color[] palette;
    private Hashtable lookupTable = new Hashtable<>();
    private Vector pending;
    private StringBuffer textBuffer;
    private String[] columnNames;
    private String baseFolder;
    private String currentFormula;
    private String basePath;
    private app.render.kit.core.BaseFormat baseFormat;
    private boolean autoFilterStarted;
    private Vector fontFamilies = new Vector<>();
    private Vector fontNames;
    private int rowIndex;
    private int sheetIndex;
    private int documentType;
    int tableLevel;
    private boolean tableOpen;
    private int rowCount;
    private emo.doors.BorderStyle borderStyle;
    private Hashtable cache;
    private IntList cellFormats;
    private IntList fontCache;
    private boolean inHeader;
    private boolean inCaption;
    private boolean inList;
    private Hashtable pictureMap;
    private String borderKeywords;
    private boolean styleLoaded;
    private boolean bodyStarted;
    private Hashtable fontMap;
    private Vector fonts;
    private IntList rowList;
    private float scale;
    private Hashtable colSpanLimits;
    private Hashtable borderMap;
    private Hashtable borderMap2;
    private Hashtable alignMap;
    private Vector imageList = new Vector<>();
    private Vector pendingImages = new Vector<>();
    Stack tagStack = new Stack<>();
    String currentTag = null;
    private int tagDepth;
    private Hashtable tagStyles;
    private CellStyle2 currentStyle;
    private int styleCount;

    /**
     * Reads auto-filter settings from one element. The first element carrying "autofilterrange"
     * fixes the filtered area; every later element carrying "autofilter" fills the criteria for
     * the next column in order, counted by filterColumn.
     */
    private void applyAutoFilter(Element element) {
        String value = element.attributeValue("autofilterrange", true);
        if (value == null && this.autoFilterData == null) {
            return;
        }
        // The range is parsed only once. Once autoFilterData exists, later "autofilterrange"
        // values are ignored.
        if (this.autoFilterData == null) {
            CellRange rangeAddress = CellReferenceParser.parseReferenceDefault(value, this.sheet);
            if (rangeAddress == null) {
                return;
            }

            int startRow = rangeAddress.startRow;
            int startColumn = rangeAddress.startCol;
            int endRow = rangeAddress.endRow;
            int endColumn = rangeAddress.endCol;
            // An end of -1 means the reference named a single row or column, so the range
            // collapses to the start. For example, "B2" gives rows 2..2 and columns B..B.
            if (endRow == -1) {
                endRow = startRow;
            }
            if (endColumn == -1) {
                endColumn = startColumn;
            }

            if (this.autoFilterData == null) {
                this.autoFilterData = new Object[3];
            }

            this.autoFilterData[0] = new emo.doors.AreaRef(startRow, startColumn, endRow, endColumn);

            // There is one criteria slot per filtered column. For example, columns B..D give (4 -
            // 2) + 1 = 3 slots, so at most three "autofilter" elements can be stored.
            int length = (endColumn - startColumn) + 1;
            if (this.filterTypes == null) {
                this.filterTypes = new int[length];
            }
            if (this.filterIndexes == null) {
                this.filterIndexes = new int[length];
            }
            // A fresh target list per range; autoFilterStarted gates all criteria parsing below.
            this.filterTarget = new IntList();
            this.autoFilterStarted = true;
        }

        String s2 = element.attributeValue("autofilter", true);

        // Criteria are taken only after a range has started. An "autofilter" attribute that comes
        // before any range is dropped.
        if (s2 != null && this.autoFilterStarted) {

            // Slot layout: [0] top rather than bottom, [1] item count, [2] count is a percent,
            // [3]/[4] first operator and text, [5] second condition is OR-ed, [6]/[7] second
            // operator and text. The defaults stand for a bottom-10 item filter with empty
            // conditions.
            Object[] autoFilterValue = new Object[8];

            autoFilterValue[0] = Boolean.FALSE;
            autoFilterValue[1] = 10;
            autoFilterValue[2] = Boolean.FALSE;
            autoFilterValue[3] = ColorUtil.DEFAULT_OPERATOR;
            autoFilterValue[4] = "";
            autoFilterValue[5] = Boolean.FALSE;
            autoFilterValue[6] = ColorUtil.DEFAULT_OPERATOR_2;
            autoFilterValue[7] = "";

            String s3 = element.attributeValue("autofiltervalue", true);
            if (s3 != null) {
                if ("custom".equalsIgnoreCase(s2)) {
                    // Two conditions arrive comma-separated. The first is the text before the
                    // first comma and the second is the text after the last comma, so anything
                    // between extra commas is skipped.
                    int index = s3.indexOf(',');
                    if (index != -1) {
                        parseFilterCriterion(s3.substring(0, index), autoFilterValue, true);
                        int lastComma = s3.lastIndexOf(',');
                        parseFilterCriterion(s3.substring(lastComma + 1), autoFilterValue, false);
                        // "and" is tested before "or". A value containing both is treated as AND.
                        // A value containing neither leaves the type unset for this column.
                        if (s3.indexOf("and") != -1) {
                            this.filterTypes[this.filterColumn] = 1;
                        } else
                        {
                            if (s3.indexOf("or") != -1)
                            {
                                autoFilterValue[5] = Boolean.TRUE;
                                this.filterTypes[this.filterColumn] = 4;
                            }
                        }
                    }
                    else
                    {
                        parseFilterCriterion(s3, autoFilterValue, true);
                        // A single "=value" condition gets type 10, the same type used below for
                        // plain value filters. "==" and the other operators get type 1.
                        if (s3.startsWith("=") && !s3.startsWith("=="))
                        {
                            this.filterTypes[this.filterColumn] = 10;
                        } else {
                            this.filterTypes[this.filterColumn] = 1;
                        }
                    }
                }
                else if (!"top".equalsIgnoreCase(s2) && !"bottom".equalsIgnoreCase(s2))
                {
                    if ("blank".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 8;
                    }
                    else if ("nonblank".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 9;
                    }
                    else if ("all".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 0;
                    }
                    else
                    {
                        this.filterTypes[this.filterColumn] = 10;
                    }
                }

                else
                {
                    // A '%' switches the count to a percent. For example, top "25%" gives count
                    // 25, slot [2] true and type 6; top "25" gives type 5; bottom gives 3 or 2 in
                    // the same way.
                    int i = s3.indexOf('%');

                    if ("top".equalsIgnoreCase(s2))
                    {
                        autoFilterValue[0] = Boolean.TRUE;

                        if (i != -1)
                        {
                            this.filterTypes[this.filterColumn] = 6;
                        }
                        else
                        {
                            this.filterTypes[this.filterColumn] = 5;
                        }
                    }
                    else
                    {

                        this.filterTypes[this.filterColumn] = (i != -1) ? 3 : 2;

                    }

                    // The count must be an integer, with the '%' stripped. Non-numeric text makes
                    // parseInt throw NumberFormatException.
                    autoFilterValue[1] = (i == -1) ? Integer.parseInt(s3) : Integer.parseInt(s3.substring(0, i));

                    autoFilterValue[2] = (i != -1);
                }

            }
            // The criteria array is stored in the document even when "autofiltervalue" is absent;
            // the column then keeps the defaults above. The column counter advances either way.
            this.filterIndexes[this.filterColumn] = this.document.addEntry(autoFilterValue);
            this.filterColumn++;
        }
    }


    /**
     * Splits one condition such as ">=5" into an operator code and its operand, and writes them to
     * slots [3]/[4] for the first condition or [6]/[7] for the second.
     */
    private void parseFilterCriterion(String condString, Object[] filterValues, boolean isFirst) {
        // If no operator matches, the code stays 0 and the text is kept whole. Empty text also
        // ends here, because charAt is only reached after a startsWith test has succeeded.
        int relop = 0;
        int len = condString.length();
        // The branch order matters. Longer patterns must be tried before their prefixes: "!=*x*"
        // before "!=x*" before "!=*x", ">=" before ">", and "<=" before "<". Otherwise "!=*abc*"
        // would read as "!=" with operand "*abc*". With this order, "!=*abc*" gives "abc" with
        // code 12.
        if (condString.startsWith("!=*") && condString.charAt(len - 1) == '*') {
            condString = condString.substring(3, len - 1);
            relop = 12;

        }

        else if (condString.startsWith("!=") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(2, len - 1);
            relop = 8;
        }

        else if (condString.startsWith("=*") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(2, len - 1);
            relop = 11;
        }

        else if (condString.startsWith("!=*"))
        {
            condString = condString.substring(3);
            relop = 10;
        }

        else if (condString.indexOf("!=") != -1)
        {
            condString = condString.substring(2);
            relop = 2;
        }

        else if (condString.indexOf(">=") != -1)
        {
            condString = condString.substring(2);
            relop = 4;
        }

        else if (condString.indexOf(">") != -1)
        {
            condString = condString.substring(1);
            relop = 3;
        }

        else if (condString.indexOf("<=") != -1)
        {
            condString = condString.substring(2);
            relop = 6;
        }

        else if (condString.indexOf("<") != -1)
        {
            condString = condString.substring(1);
            relop = 5;
        }

        else if (condString.indexOf("=*") != -1)
        {
            // A bare "=*" of three or fewer characters keeps "*" as the operand.
            relop = 9;
            condString = (len > 3) ? condString.substring(2) : "*";
        }

        else if (condString.startsWith("=") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(1, len - 1);
            relop = 7;
        }

        else if (condString.startsWith("="))
        {
            condString = condString.substring(1);
            relop = 1;
        }

        if (isFirst)
        {
            filterValues[3] = relop;
            filterValues[4] = condString;
        }
        else
        {
            filterValues[6] = relop;
            filterValues[7] = condString;
        }
    }


    /**
     * Builds the lookup key for the element's style rules. The fields hold the lower-cased tag
     * name, ".class" and "#id"; class and id are set only when present and non-empty.
     */
    final FontAttributes buildSelector(Element element) {
        FontAttributes filter = new FontAttributes();
        filter.fontFamily = element.getName().toLowerCase();
        String cls = element.attributeValue("class", false);
        if (ColorNames.isNonEmpty(cls)) {
            filter.fontSize = "." + cls.toLowerCase();
        }
        String id = element.attributeValue("id", false);
        if (ColorNames.isNonEmpty(id)) {
            filter.fontColor = "#" + id.toLowerCase();
        }
        return filter;
    }


    public Vector getRules() {
        return this.fontFamilies;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }


    @Override
    public boolean stopParser() {
        return false;
    }

    @Override
    public int getParsingFileType() {
        return 17;
    }

    /**
     * Parses one sheet. A default workbook style is created only for the first sheet that finds
     * none.
     */
    @Override
    public void parser(Document doc) {
        try {
            startNextSheet(doc, doc.getFileName());

            if (this.workbook.getDefaultStyle() == null) {

                CellStyle2 defStyle = new CellStyle2(this.workbook.getSheetFlags());

                defStyle.fontDefault = true;

                defStyle.alignDefault = true;

                defStyle.borderDefault = true;
                // applyDefaultStyle runs with the font, align and border flags already set and
                // before the fill and wrap flags are set. Keep this order unless applyDefaultStyle
                // is checked.
                applyDefaultStyle(defStyle);

                defStyle.fillDefault = true;
                defStyle.wrapDefault = true;

                this.workbook.setDefaultStyle(defStyle);
            }
            registerHandlers(doc);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * Handlers are keyed by absolute upper-case element paths, so only these exact nestings are
     * imported. Document type 0 is ordinary HTML, type 1 handles only BODY/XML, and any other type
     * registers nothing.
     */
    public void registerHandlers(Document doc) {
        // The MHTML source is read before the handlers are added, so that they can resolve parts
        // of the fragment.
        if (this.context.fragmentMode) {

            this.context.readMhtmlSource(doc);
        }

        if (this.documentType == 0) {


            doc.addHandler("/HTML/BODY/IMG", new ParagraphEndHandler3(this));


            doc.addHandler("/HTML/BODY/STYLE", new BodyStyleEndHandler(this, doc));


            doc.addHandler("/HTML/BODY/TABLE/STYLE", new TableStyleEndHandler(this, doc));


            doc.addHandler("/HTML/STYLE", new StyleSheetEndHandler(this, doc));


            doc.addHandler("/HTML/BODY/TABLE/COL", new DivEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/COLGROUP/COL", new ParagraphEndHandler2(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/COLGROUP/COL", new ClassEndHandler(this));


            doc.addHandler("/HTML/BODY/HEADER/TABLE/TR", new TableCellHandler(this));


            doc.addHandler("/HTML/BODY/TD/TABLE/TR", new TableCellEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/TR", new TableEndHandler2(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/TBODY/TR", new TableRowsEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/THEAD/TR", new TableRowsCopyEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/TBODY/TR", new BorderedTableEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/THEAD/TR", new BorderedTableCopyEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/DIV", new BreakEndHandler(this));


            doc.addHandler("/HTML/BODY/P", new ParagraphEndHandler(this));


            doc.addHandler("/HTML/BODY/CENTER/TABLE/TR", new NestedTableEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/TBODY/TR", new TableEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/THEAD/TR", new TableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/ISSUETABLE-WEB-COMPONENT/TABLE/TBODY/TR", new NestedTableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/ISSUETABLE-WEB-COMPONENT/TABLE/THEAD/TR", new NestedTableCellEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FONT/TABLE/TR", new ElementEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/TBODY/TR", new ElementRowEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV", new TextEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV/DIV", new ListItemEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/COL", new ContentEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/P", new NestedParagraphEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/TR", new DeepTableEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FIELDSET/TABLE/TR", new DeeperTableEndHandler(this));


            doc.addHandler("/HTML/BODY/BLOCKQUOTE/P/FONT/TABLE/TBODY/TR", new DeepestTableEndHandler(this));


            doc.addHandler("/HTML/BODY/BLOCKQUOTE/P/FONT/TABLE/TBODY/TBODY/TR", new DeepestTableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FIELDSET/LEGEND", new StrongTextEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/TR", new TableCellTextEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/DIV", new BlockEndHandler(this));


            doc.addHandler("/HTML/BODY/CENTER", new SpanEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/CAPTION", new StyledBlockHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/CAPTION", new StyledSpanHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/THEAD/B/TR", new TableRowHandler(this));


            doc.addHandler("/HTML/BODY/UL", new ListItemHandler(this));


            doc.addHandler("/HTML/BODY/SPAN", new PendingObjectHandler(this));


            doc.addHandler("/HTML/BODY/TABLE", new SkipStartHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE", new SkipElementHandler(this));


            doc.addHandler("/HTML/BODY", new BodyEndHandler(this));

        } else if (this.documentType == 1) {


            doc.addHandler("/HTML/BODY/XML", new TextEndHandler2(this));

        }


    }

    private void applyFace(CellStyle2 style, Element element) {
        String value = element.attributeValue("face");
        applyFontFamily(style, value);
    }


    /**
     * Keeps a copy of only the first style that has any font-style, color, size or spacing group.
     * Later calls do nothing while currentStyle is set. Each group is copied only when its flag is
     * true, and the other groups stay at their defaults.
     */
    final void cacheStyleState(CellStyle2 style) {
        if (this.currentStyle != null) {
            return;
        }
        if (!style.hasFontStyle && !style.hasColor && !style.hasSize && !style.hasSpacing) {
            return;
        }
        this.currentStyle = new CellStyle2(this.workbook.getSheetFlags());
        if (style.hasFontStyle) {
            this.currentStyle.hasFontStyle = true;
            this.currentStyle.fontStyleA = style.fontStyleA;
            this.currentStyle.fontStyleB = style.fontStyleB;
            this.currentStyle.fontStyleC = style.fontStyleC;
        }
        if (style.hasColor) {
            this.currentStyle.hasColor = true;
            this.currentStyle.colorA = style.colorA;
            this.currentStyle.colorB = style.colorB;
            this.currentStyle.colorC = style.colorC;
        }
        if (style.hasSize) {
            this.currentStyle.hasSize = true;
            this.currentStyle.sizeA = style.sizeA;
            this.currentStyle.sizeB = style.sizeB;
            this.currentStyle.sizeC = style.sizeC;
        }
        if (style.hasSpacing) {
            this.currentStyle.hasSpacing = true;
            this.currentStyle.spacingA = style.spacingA;
            this.currentStyle.spacingB = style.spacingB;
            this.currentStyle.spacingC = style.spacingC;
        }
    }


    /**
     * Maps spreadsheet error text to an error code, or returns -1. Input must be 4 to 7 characters
     * long and start with '*' or '#'.
     */
    private int parseErrorCode(String code) {
        if (code == null || code.length() > 7 || code.length() < 4) {
            return -1;
        }
        if (code.charAt(0) != '*' && code.charAt(0) != '#') {
            return -1;
        }
        String s = ArgSeparator.strip(code).toUpperCase();
        // Each check needs both the suffix and the exact length after strip. This means the text
        // matches when exactly one character sits before the error name. For example, "#VALUE!"
        // has length 7 and gives 7, and "#N/A" gives 9.
        if (s.endsWith("VALUE!")) {
            if (s.length() == 7) {
                return 7;
            }
            return -1;
        }
        if (s.endsWith("NAME?")) {
            if (s.length() == 6) {
                return 11;
            }
            return -1;
        }
        if (s.endsWith("DIV/0!")) {
            if (s.length() == 7) {
                return 8;
            }
            return -1;
        }
        if (s.endsWith("N/A")) {
            if (s.length() == 4) {
                return 9;
            }
            return -1;
        }
        if (s.endsWith("NULL!")) {
            if (s.length() == 6) {
                return 10;
            }
            return -1;
        }
        if (s.endsWith("NUM!")) {
            if (s.length() == 5) {
                return 12;
            }
            return -1;
        }
        if (s.endsWith("REF!")) {
            if (s.length() == 5) {
                return 13;
            }
            return -1;
        }
        return -1;
    }


    @Override
    public void endDocument(Document doc) {
        finishDocument(doc);
    }

    public emo.interfaces.spreadsheet.SpreadsheetView getWorkbook() {
        return this.workbook;
    }

    public void setFileMode(int mode) {
        this.sheetIndex = mode;
    }

    @Override
    public void handleError() {
    }

    /**
     * Returns one shared AttributeCell per non-negative index and creates it on first use. A
     * negative index gives null and caches nothing.
     */
    private emo.interfaces.spreadsheet.CellData getSheetStyle(int index) {
        if (index < 0) {
            return null;
        }
        if (this.pictureMap == null) {
            this.pictureMap = new Hashtable<>();
        }
        emo.interfaces.spreadsheet.CellData value = (emo.interfaces.spreadsheet.CellData) this.pictureMap.get(index);
        if (value != null) {
            return value;
        }
        AttributeCell attrCell = new AttributeCell(index);
        this.pictureMap.put(index, attrCell);
        return attrCell;
    }

    @Override
    public void setValue(String value, String data) {
    }

    /**
     * Drops every reference held for the import and disposes the owned builder and style sheets.
     * The instance cannot be used afterwards.
     */
    public void releaseResources() {
        this.workbook = null;
        this.styleTable = null;
        this.dataStore = null;
        this.sheet = null;
        this.cellFormatter = null;
        this.document = null;
        this.fontAttributes = null;
        this.autoFilterData = null;
        this.filterTypes = null;
        this.filterIndexes = null;
        this.cellTexts = null;
        this.cellObjects = null;
        this.cellStyles = null;
        this.context = null;
        this.mergedCells = null;
        this.palette = null;
        this.textBuffer = null;
        this.columnNames = null;
        this.baseFolder = null;
        this.currentFormula = null;
        this.basePath = null;
        this.baseFormat = null;
        this.fontNames = null;
        this.borderStyle = null;
        this.borderKeywords = null;
        if (this.cellBuilder != null) {
            this.cellBuilder.dispose();
            this.cellBuilder = null;
        }
        if (this.filterTarget != null) {
            this.filterTarget.clear();
            this.filterTarget = null;
        }
        if (this.cache2 != null) {
            this.cache2.clear();
            this.cache2 = null;
        }
        if (this.frameRefs != null) {
            this.frameRefs.clear();
            this.frameRefs = null;
        }
        if (this.cellElements != null) {
            this.cellElements.clear();
            this.cellElements = null;
        }
        if (this.pendingTexts != null) {
            this.pendingTexts.clear();
            this.pendingTexts = null;
        }
        if (this.pendingStyles != null) {
            this.pendingStyles.clear();
            this.pendingStyles = null;
        }
        if (this.cellSpans != null) {
            this.cellSpans.clear();
            this.cellSpans = null;
        }
        if (this.formatSet != null) {
            this.formatSet.clear();
            this.formatSet = null;
        }
        if (this.namedStyles != null) {
            this.namedStyles.clear();
            this.namedStyles = null;
        }
        if (this.cssStyles != null) {
            this.cssStyles.clear();
            this.cssStyles = null;
        }
        if (this.lookupTable != null) {
            this.lookupTable.clear();
            this.lookupTable = null;
        }
        if (this.pending != null) {
            this.pending.clear();
            this.pending = null;
        }
        if (this.fontFamilies != null) {
            this.fontFamilies.clear();
            this.fontFamilies = null;
        }
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        if (this.cellFormats != null) {
            this.cellFormats.clear();
            this.cellFormats = null;
        }
        if (this.fontCache != null) {
            this.fontCache.clear();
            this.fontCache = null;
        }
        if (this.pictureMap != null) {
            this.pictureMap.clear();
            this.pictureMap = null;
        }
        if (this.fontMap != null) {
            this.fontMap.clear();
            this.fontMap = null;
        }
        if (this.fonts != null) {
            this.fonts.clear();
            this.fonts = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.imageList != null) {
            this.imageList.clear();
            this.imageList = null;
        }
        if (this.colSpanLimits != null) {
            this.colSpanLimits.clear();
            this.colSpanLimits = null;
        }
        if (this.borderMap != null) {
            this.borderMap.clear();
            this.borderMap = null;
        }
        if (this.borderMap2 != null) {
            this.borderMap2.clear();
            this.borderMap2 = null;
        }
        if (this.alignMap != null) {
            this.alignMap.clear();
            this.alignMap = null;
        }
        // tagStack is not null-checked here.
        this.tagStack.clear();
        this.tagStack = null;
    }
}
