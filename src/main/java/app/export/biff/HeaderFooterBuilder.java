/*
 * Turns spreadsheet header and footer code strings into word-processor text stored in the
 * document's door data. Each string is split at its &L, &C and &R markers into left, center and
 * right parts and laid out as tab-separated lines; its &-codes become font changes, field runs or
 * anchored pictures, and each result is written as TextLeaf runs, FtRangeAttr paragraph ranges and
 * a RowSpanElement block. build drives the work: it normalizes the codes, writes every header
 * block, then every footer block, then the row numbering starts, and finally chains the page
 * fields together. The methods share a running text position, one StringBuffer and per-part
 * formatting arrays, so they depend on being called in the order build uses.
 */
package app.export.biff;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.ebeans.UIConstants;
import emo.uof.handlers.NameUtils;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.fields.CharInfo;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.barcode.ShapeEditor;

import app.format.presets.FontOptions;
import office.formatting.FormatLabels;
import app.chart.style2.NumberingStyle;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.office.ooxml.ColorNames;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

/**
 * One instance handles one conversion. The constructor prepares the tables and styles, build fills
 * them, and release drops the working buffers afterwards.
 */
public class HeaderFooterBuilder
{
    /**
     * Door data fetched from the document in the constructor. Every run, paragraph range and text
     * leaf this class makes is written into it.
     */
    private DoorData cellTable;
    /**
     * Copy of cellTable made in the constructor. Picture shapes go into its row 49 and field
     * records into its row 64, not into cellTable.
     */
    private DoorData fieldTable;
    private SpreadsheetView sheet;
    /**
     * Attribute id registered in the sheet's attribute table with no attributes. It styles tab
     * leaves and closing newline leaves, and it is the style a line starts with and falls back to
     * after each field.
     */
    private int defaultStyle;
    private DocumentModel context;
    /**
     * Style manager of the word-processor context. Every paragraph and character attribute set
     * here is built through it.
     */
    private AttrStyleManager styleBuilder;
    private AttrTable styleTable;

    /**
     * True during the header pass; build clears it before the footer pass. It selects the block
     * type written by buildRowObject, the picture slots read by getSectionObject and the vertical
     * alignment given to pictures.
     */
    private boolean headerSection = true;
    /**
     * One newline character, used as the text of the leaf that ends each paragraph.
     */
    private char[] newlineChars = new char[] { '\n' };
    /**
     * Record id registered with empty attributes in the constructor. It is the style given to
     * every RowSpanElement that buildRowObject creates.
     */
    private int baseStyle;
    /**
     * normalizeCodes, combineSections, splitNewlines, buildCells, readDigits and addPageField all
     * reuse this buffer, and each one resets it. The one exception is buildCells, which first
     * reads what is left in it to see whether a PAGE field code was just written.
     */
    private StringBuffer buffer = new StringBuffer(); //实现字符串拼接
    /**
     * Running text offset. Every emitted character advances it by one, so paragraph ranges, field
     * bounds and picture anchors all refer to the same coordinates.
     */
    private long position;
    private char[] tabChars = "\t".toCharArray(); // Tab符
    private char[] openBrace = "{".toCharArray(); // "{"
    private char[] closeBrace = "}".toCharArray(); // "}"
    private char[] separator = "|".toCharArray(); //"|"
    /**
     * Every CharInfo made by addPageField, in creation order. linkFields chains them once both
     * passes are done.
     */
    private Vector fieldsList = new Vector();
    /**
     * Next column in fieldTable row 64 for a field record. build resets it to zero.
     */
    private int fieldIndex;
    /**
     * Attributes with the field mark set but the field code mark cleared. addPageField puts them
     * on a field's displayed result.
     */
    private short[] plainStyle;
    /**
     * Attributes with both the field mark and the field code mark set. addPageField puts them on a
     * field's code text and its closing brace.
     */
    private short[] boldStyle;
    /**
     * Pictures for the entry being built. getSectionObject reads slots 0 to 2 as header left,
     * center and right, and slots 3 to 5 as the footer ones.
     */
    private ISolidObject[] sectionObjects;
    /**
     * Page-number shift for each entry, taken from a "+n" or "-n" that follows a PAGE field. A
     * value of -2 means no shift was found.
     */
    private int[] rowOffsets;
    /**
     * The three multi-line flags are set by combineSections when a part has more than one line.
     * buildCells then carries that part's formatting from one line to the next.
     */
    private boolean multiLineLeft;
    private boolean multiLineCenter;
    private boolean multiLineRight;
    /**
     * These per-part arrays (index 0 left, 1 center, 2 right) hold the formatting in force when a
     * part ends, so the next line of a multi-line section starts with it. parseSection creates
     * them anew only when some part spans several lines.
     */
    private String[] sectionFonts;
    private int[] sectionSizes;
    private Color[] sectionColors;
    private boolean[] sectionBold;
    private int[] sectionSpacing;
    private int[] sectionEffects;

    /**
     * cellTable has to be fetched before it is copied and before the WpDocument is built on it.
     * initStyles comes last because it needs styleBuilder.
     */
    public HeaderFooterBuilder(SpreadsheetView sheet) {
        cellTable = sheet.getDocument().getDoorData(22);
        fieldTable = cellTable.copy();
        this.sheet = sheet;
        styleTable = sheet.getDocument().getAttrTable();
        defaultStyle = styleTable.addAttrs(new short[0], 268435470);
        context = new WpDocument(cellTable, -1);
        styleBuilder = (AttrStyleManager) context.getStyleManager();
        baseStyle = styleBuilder.addRecord(new short[0], 268435468);
        initStyles();
    }

    /**
     * Writes rowCount + 1 paragraphs at cellTable rows 111 and up. Each gets a run in row 101 at
     * column i, a one-character range [i, i+1) in column 0 and a one-character leaf in column 1.
     */
    private void initRows(Integer[] sizes, int rowCount,int style) {
        AttributeSet2 builder = new AttributeSet2();
        // 没有默认样式时先初始化
        if (styleBuilder.findStyle(0) == null) {
            SprmUtil.initDefaults(builder);
            styleBuilder.setAsianFontName(builder, UIConstants.FONT_SCHEME[0]);
            styleBuilder.setFontSize(builder, 12.0F);
            styleBuilder.setCharSpacing(builder, 1.0F);
            styleBuilder.setLanguageId(builder, 1033);
            styleBuilder.setAsianLanguageId(builder, 2052);
            styleBuilder.setFormatId(builder, 3);
            styleBuilder.setPrinted(builder, false);
            styleBuilder.setLinkIndex(builder, 0);
            styleBuilder.addNamedStyle(builder.build(null), FormatLabels.styleNames[0],
                    0x0001, 0x00);
        }
        // writeRowNumbers walks the same rows starting at 111, so the two starting values must
        // stay equal.
        int rowId = 111;
        builder = new AttributeSet2();
        styleBuilder.setIndex(builder, 0);
        int rowStyleId = styleBuilder.addRecord(builder.build(context), 268435469);
        // Every paragraph but the last ends with a form feed, and the last ends with a newline.
        // For rowCount 2 the leaves are \f, \f and \n.
        char[] lineEnd = { '\f' };
        // The bound is <= so one extra paragraph is written for the extra index that build uses
        // after the last entry.
        for (int i = 0; i <= rowCount; i++) {
            RowSpanElement elem = TextEditUtil.createRun(context, builder, rowId, rowId + 1,
                    (short) 101);
            cellTable.setAt(101, i, elem);
            FtRangeAttr range = new FtRangeAttr(rowStyleId, i, i + 1, context);
            cellTable.setAt(rowId, 0, range); // 插入rowId表
            TextLeaf leaf = new TextLeaf(style,
                    (i == rowCount) ? newlineChars : lineEnd, context);
            cellTable.setAt(rowId, 1, leaf);
            rowId++;
        }

    }

    /**
     * headerFooter must not be null, because normalizeCodes reads its length. pictures may be
     * null, or it may be indexed by entry like headerFooter's columns.
     */
    public void build(String[][] headerFooter, ISolidObject[][] pictures, Integer[] rows)
    {
        normalizeCodes(headerFooter);
        fieldIndex = 0;
        // Header text is numbered from this constant. The footer pass restarts from a separate,
        // larger one, so header and footer offsets are counted apart.
        position = 1152921504606846976L;
        int sheetCount = sheet.getRowCount();
        // Every slot is set to -2 before any parsing, because buildCells only writes a slot when
        // it finds a shift and writeRowNumbers treats -2 as no shift.
        rowOffsets = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            rowOffsets[i] = -2;
        }
        // normalStyleId styles the one-character leaves of initRows and of the placeholder
        // paragraphs. blockStyleId styles the placeholder paragraph ranges.
        int normalStyleId = styleBuilder.addRecord(new short[0], 268435470);
        initRows(rows, sheetCount, normalStyleId);
        int blockStyleId = styleBuilder.addRecord(new short[0], 268435469);

        for (int i = 0; i < sheetCount; i++) {
            sectionObjects = pictures == null ? null : pictures[i];
            buildPrimaryLine(headerFooter, i, blockStyleId, normalStyleId);
        }

        // The extra call at index sheetCount passes null codes, so it writes only placeholder
        // paragraphs. These fill block slots 3*sheetCount to 3*sheetCount+2.
        buildPrimaryLine(null, sheetCount, blockStyleId, normalStyleId);
        // This must change before the footer pass, since getSectionObject, picture alignment and
        // the block type in buildRowObject all read it.
        headerSection = false;
        position = 2305843009213693952L;

        for (int i = 0; i < sheetCount; i++) {
            sectionObjects = pictures == null ? null : pictures[i];
            buildSecondaryLine(headerFooter, i, blockStyleId, normalStyleId);
        }

        buildSecondaryLine(null, sheetCount, blockStyleId, normalStyleId);
        // Row numbering runs after both passes because rowOffsets is filled only while sections
        // are parsed.
        writeRowNumbers(rows, sheetCount, normalStyleId);

        // Fields are linked last, once every header and footer field exists.
        linkFields();
    }

    /**
     * Rewrites the row 101 runs at indices 0 to sheetCount over the rows that initRows used, each
     * with a numbering start or none. The running value row starts at 1 and carries across
     * iterations. When rows[i] is given, it replaces that value before any shift is added.
     * Otherwise the shift adds to the carried value, and with no shift the run gets no spec.
     * Example with rows null and shifts [3, -2, 2]: index 0 starts at 4, index 1 gets none, and
     * index 2 starts at 6.
     */
    private void writeRowNumbers(Integer[] rows, int sheetCount, int normalStyleId) {

        int rowId = 111;
        // One builder is reused for every index; each iteration overwrites its numbering spec
        // before the run is made.
        AttributeSet2 builder = new AttributeSet2();
        NumberingStyle spec;
        styleBuilder.setIndex(builder, 0);
        int row = 1;
        for (int i = 0; i <= sheetCount; i++) {
            if (rows != null) {
                if (i < sheetCount && rows[i] != null) {
                    row = rows[i].intValue();
                    row = (rowOffsets[i] > -2) ? row + rowOffsets[i] : row;
                    // A start value outside -32765 to 32767 gets no numbering spec instead of an
                    // out-of-range start.
                    if (row < -32765 || row > 32767) {
                        styleBuilder.setBorderSpec(builder, null);
                    } else {
                        spec = new NumberingStyle();
                        spec.setStartAt(row);
                        spec.setRestart(false);
                        styleBuilder.setBorderSpec(builder, spec);
                    }
                } else if (i < sheetCount && rowOffsets[i] > -2) {
                    row += rowOffsets[i];
                    if (row < -32765 || row > 32767) {
                        styleBuilder.setBorderSpec(builder, null);
                    } else {
                        spec = new NumberingStyle();
                        spec.setStartAt(row);
                        spec.setRestart(false);
                        styleBuilder.setBorderSpec(builder, spec);
                    }
                } else {
                    styleBuilder.setBorderSpec(builder, null);
                }
            } else if (i < sheetCount && rowOffsets[i] > -2) {
                row += rowOffsets[i];
                if (row < -32765 || row > 32767) {
                    styleBuilder.setBorderSpec(builder, null);
                } else {
                    spec = new NumberingStyle();
                    spec.setStartAt(row);
                    spec.setRestart(false);
                    styleBuilder.setBorderSpec(builder, spec);
                }
            } else {
                styleBuilder.setBorderSpec(builder, null);
            }
            // The new run replaces the one initRows stored in the same row 101 slot, over the same
            // paragraph rows.
            RowSpanElement elem = TextEditUtil.createRun(context, builder, rowId, rowId + 1,
                    (short) 101);
            cellTable.setAt(101, i, elem);
            styleBuilder.applyBorderSpec(elem);
            rowId++;
        }
    }

    /**
     * Rewrites every non-null code string in place with its &G markers expanded. Each inner array
     * must be non-null, but the rows may differ in length.
     */
    private void normalizeCodes(String[][] headerFooter) {
        int entries = headerFooter.length;
        for (int i = 0; i < entries; i++) {
            int codes = headerFooter[i].length;
            for (int j = 0; j < codes; j++) {
                if (headerFooter[i][j] != null) {
                    buffer.setLength(0);
                    buffer.append(headerFooter[i][j]);
                    expandGroupMarkers();
                    headerFooter[i][j] = buffer.toString();
                }
            }
        }
    }

    /**
     * After each "&G" it inserts the letter of the closest earlier &L, &C or &R, or 'C' if there
     * is none. buildCells later reads that letter to choose the picture. For example, "&Lx&G&Ry&G"
     * becomes "&Lx&GL&Ry&GR", and "&G" alone becomes "&GC". The character after any '&' is read as
     * a code, so "&&" never starts a marker. A lone '&' at the end ends the scan.
     */
    private void expandGroupMarkers() {
        char prevChar = 67;
        char currChar;
        for (int i = 0; i < buffer.length(); i++) {
            currChar = buffer.charAt(i);
            if (currChar == '&') {
                i++;
                if (i >= buffer.length()) {
                    return;
                }
                currChar = buffer.charAt(i);
                if (currChar == 'G') {
                    i++;
                    if (i >= buffer.length()) {
                        buffer.append(prevChar);
                    }
                    else {
                        // The inserted letter sits at i, and the loop's i++ steps past it, so it
                        // is never read as text or as a marker.
                        buffer.insert(i, prevChar);
                    }
                } else if (currChar == 'C' || currChar == 'L' || currChar == 'R') {
                    prevChar = currChar;
                }
            }
        }
    }

    /**
     * Writes the three header blocks of entry row into row 102 slots 3*row, 3*row+1 and 3*row+2,
     * taken from codes [2], [0] and [4] in that order. Codes [2] and [4] are read only when
     * headerFooter has six rows. A block whose section parses to null gets a one-paragraph
     * placeholder instead. When the entry has 18 pictures, a six-slot array stands in before each
     * block, with header slots 0 to 2 taken from backup groups 6–8, 0–2 and 12–14 in turn. The
     * original array is put back at the end.
     */
    public void buildPrimaryLine(String[][] headerFooter, int row,
            int blockStyleId, int normalStyleId)
    {
        // Placeholder paragraphs are appended at the end of cellTable. rowId is read again before
        // the third block because a parsed block appends rows of its own.
        int rowId = cellTable.getRowCount();
        int columnId = 0;

        RowSpanElement elem;
        ISolidObject[] backup;
        backup = sectionObjects;
        if ( (backup != null) && (backup.length == 18)) {
            sectionObjects = new ISolidObject[6];
            for (int i = 0; i < 3; i++) {
                sectionObjects[i] = backup[6 + i];
            }
        }
        elem = (headerFooter != null)&&(headerFooter.length==6) ? parseSection(headerFooter[2][row], row) : null;
        if (elem != null) {
            cellTable.setAt(102, 3 * row + 0, elem);
        } else {
            elem = TextEditUtil.createRun(context, null, rowId, rowId + 1,
                    (short) 102);
            cellTable.setAt(102, (3 * row) + 0, elem);
            // A placeholder range covers one character at position, the newline leaf written next,
            // and position then moves past it.
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId, columnId, range);
            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId, columnId + 1, leaf);
        }
        if ( (backup != null) && (backup.length == 18)) {
            for (int i = 0; i < 3; i++) {
                sectionObjects[i] = backup[i];
            }
        }
        elem = (headerFooter != null) ? parseSection(headerFooter[0][row], row) : null;
        if (elem != null) {
            cellTable.setAt(102, 3 * row + 1, elem);
        } else {
            // The second placeholder uses the row after rowId, so that after two placeholders the
            // next read of the row count already covers both.
            elem = TextEditUtil.createRun(context, null, rowId + 1, rowId + 2,
                    (short) 102);
            cellTable.setAt(102, (3 * row) + 1, elem);
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId+ 1, columnId, range);
            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId+ 1, columnId + 1, leaf);
        }
        rowId = cellTable.getRowCount();
        if ( (backup != null) && (backup.length == 18)) {
            for (int i = 0; i < 3; i++) {
                sectionObjects[i] = backup[i + 12];
            }
        }
        elem = ( (headerFooter != null)&&(headerFooter.length==6)) ? parseSection(headerFooter[4][row], row) : null;
        if (elem != null) {
            cellTable.setAt(102, 3 * row + 2, elem);
        } else {
            elem = TextEditUtil.createRun(context, null, rowId, rowId + 1,
                    (short) 102);
            cellTable.setAt(102, (3 * row) + 2, elem);
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId, columnId, range);
            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId, columnId + 1, leaf);
        }
        // The entry's own picture array is restored so the footer pass gets the full set again.
        sectionObjects = backup;
    }

    /**
     * Works like buildPrimaryLine, but for footers. It writes row 103 slots from codes [3], [1]
     * and [5]. With 18 pictures, footer slots 3 to 5 are taken from backup groups 9–11, 3–5 and
     * 15–17 before each block.
     */
    public void buildSecondaryLine(String[][] headerFooter, int row,
            int blockStyleId, int normalStyleId)
    {
        int rowId = cellTable.getWidth();
        int columnId = 0;
        RowSpanElement elem;
        ISolidObject[] backup;
        backup = sectionObjects;
        if ( (backup != null) && (backup.length == 18)) {
            sectionObjects = new ISolidObject[6];
            for (int i = 3; i < 6; i++) {
                sectionObjects[i] = backup[6 + i];
            }
        }
        elem = ( (headerFooter != null)&&(headerFooter.length==6))? parseSection(headerFooter[3][row], row) : null;
        if (elem != null) {
            cellTable.setAt(103, 3 * row + 0, elem);
        } else {
            elem = TextEditUtil.createRun(context, null, rowId, rowId + 1,
                    (short) 103);
            cellTable.setAt(103, (3 * row) + 0, elem);
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId, columnId, range);
            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId, columnId + 1, leaf);
        }
        if ( (backup != null) && (backup.length == 18)) {
            for (int i = 3; i < 6; i++) {
                sectionObjects[i] = backup[i];
            }
        }
        elem = (headerFooter != null) ? parseSection(headerFooter[1][row], row) : null;
        if (elem != null) {
            cellTable.setAt(103, 3 * row + 1, elem);
        }
        else {
            elem = TextEditUtil.createRun(context, null, rowId + 1, rowId + 2,
                    (short) 103);
            cellTable.setAt(103, (3 * row) + 1, elem);
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId + 1, columnId, range);

            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId + 1, columnId + 1, leaf);
        }
        rowId = cellTable.getRowCount();
        if ( (backup != null) && (backup.length == 18)) {
            for (int i = 3; i < 6; i++) {
                sectionObjects[i] = backup[i + 12];
            }
        }
        elem = ( (headerFooter != null)&&(headerFooter.length==6)) ? parseSection(headerFooter[5][row], row) : null;
        if (elem != null) {
            cellTable.setAt(103, 3 * row + 2, elem);
        }
        else {
            elem = TextEditUtil.createRun(context, null, rowId, rowId + 1,
                    (short) 103);
            cellTable.setAt(103, (3 * row) + 2, elem);
            FtRangeAttr range = new FtRangeAttr(blockStyleId, position, (position + 1L),
                    context);
            cellTable.setAt(rowId, columnId, range);
            TextLeaf leaf = new TextLeaf(normalStyleId, newlineChars, context);
            position += 1L;
            cellTable.setAt(rowId, columnId + 1, leaf);
        }
        // The entry's original picture array is put back after the three footer blocks.
        sectionObjects = backup;
    }

    /**
     * Returns null for a null or empty section, and the caller then writes a placeholder.
     * Otherwise it splits the section into left, center and right text. Left runs from after &L up
     * to &C or &R, center from after &C up to &R, and right from after &R to the end. For example,
     * "&Lab&Ccd&Ref" gives "ab", "cd" and "ef", and "ab&Rcd" gives center "ab" and right "cd". A
     * string with no marker is all center.
     */
    private RowSpanElement parseSection(String section, int rowIndex)
    {
        if ( (section == null) || (section.length() == 0)) {
            return null;
        }
        // One trailing '&' is removed, since it has no code letter after it.
        if (section.endsWith("&")) {
            section = section.substring(0, section.length() - 1);
        }
        try {
            int lIndex = section.indexOf("&L");
            int cIndex = section.indexOf("&C");
            int rIndex = section.indexOf("&R");
            String left = null;
            if (lIndex >= 0) {
                left = section.substring(lIndex + 2);
                if ( (cIndex >= 2) && (cIndex - 2 < left.length())) {
                    left = left.substring(0, cIndex - 2);
                } else if ( (rIndex > 2) &&
                           (rIndex - 2 < left.length())) {
                    left = left.substring(0, rIndex - 2);
                }
            }
            String center = null;
            if (cIndex >= 0) {
                if ( (lIndex == -1) && (cIndex > 2) &&
                    (cIndex - 2 < section.length())) {
                    left = section.substring(0, cIndex - 2);
                }
                center = section.substring(cIndex + 2);
                int rIndex_prime = (center.indexOf("&R"));
                if (rIndex_prime > 0) {
                    center = center.substring(0, rIndex_prime);
                } else if (rIndex_prime == 0) {
                    // &R directly after &C leaves the center empty rather than holding an empty
                    // string.
                    center = null;
                }
            }

            String right = null;
            if (rIndex >= 0) {
                right = section.substring(rIndex + 2);
                if ( (cIndex == -1) && (rIndex > 0) &&
                    (lIndex == -1)) {
                    center = section.substring(0, rIndex);
                }
            }
            if ( (lIndex == -1) && (cIndex == -1) && (rIndex == -1)) {
                center = section;
            }
            // The start offset is saved before buildCells moves position, because buildRowObject
            // lays the paragraph ranges from this saved value.
            long headerFooterPosition = position;
            multiLineLeft = false;
            multiLineCenter = false;
            multiLineRight = false;
            String[] lines = combineSections(left, center, right);
            // The formatting arrays are made only when a part spans lines. Otherwise the flags
            // stay false and buildCells never reads the arrays.
            if (multiLineLeft || multiLineCenter || multiLineRight) {
                sectionFonts = new String[3];
                sectionSizes = new int[3];
                sectionColors = new Color[3];
                sectionBold = new boolean[3];
                sectionSpacing = new int[3];
                sectionEffects = new int[3];
            }
            int lineCount = lines.length;
            // No lines result when all three parts are empty or null, for example "&L&C". The
            // caller then writes a placeholder.
            if (lineCount == 0) {
                return null;
            }
            TextLeaf[][] cellData = new TextLeaf[lineCount][];
            for (int i = 0; i < lineCount; i++) {
                cellData[i] = buildCells(lines[i], rowIndex);
            }
            RowSpanElement ret = buildRowObject(cellData, headerFooterPosition, rowIndex, left, center,
                    right);
            return ret;
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
        return null;
    }

    /**
     * Builds one string per output line by joining that line's left, center and right pieces with
     * "&|", which buildCells turns into tabs. The line count is the largest piece count, and a
     * missing piece stays empty. For example, left "a\nb" and center "c" give "a\n&|c&|" and
     * "b&|&|". As a side effect it sets the multi-line flags.
     */
    private String[] combineSections(String left, String center, String right)
    {
        // All three parts are split before the loop starts, because splitNewlines uses the same
        // shared buffer that the loop clears for each line.
        Vector leftParts = splitNewlines(left);
        int leftCount = leftParts.size();
        if (leftCount > 1) {
            multiLineLeft = true;
        }

        Vector centerParts = splitNewlines(center);
        int centerCount = centerParts.size();
        if (centerCount > 1) {
            multiLineCenter = true;
        }

        Vector rightParts = splitNewlines(right);
        int rightCount = rightParts.size();
        if (rightCount > 1) {
            multiLineRight = true;
        }

        int lines = Math.max(Math.max(leftCount, centerCount), rightCount);
        String[] ret = new String[lines];

        for (int i = 0; i < lines; i++) {
            buffer.setLength(0);
            //left
            if ( (leftCount > 0) && (leftCount > i)) {
                String s = (String) leftParts.elementAt(i);
                if ( (s != null) && (s.length() > 0)) {
                    // A piece that is only a newline is written as a space, so the part still has
                    // visible content on that line.
                    if (s.equalsIgnoreCase("\n")) {
                        buffer.append(" ");
                    } else {
                        buffer.append(s);
                    }
                }
            }
            buffer.append("&|");
            //center
            if ( (centerCount > 0) && (centerCount > i)) {
                String s = (String) centerParts.elementAt(i);
                if ( (s != null) && (s.length() > 0)) {
                    if (s.equalsIgnoreCase("\n")) {
                        buffer.append(" ");
                    } else {
                        buffer.append(s);
                    }
                }
            }
            buffer.append("&|");
            //right
            if ( (rightCount > 0) && (rightCount > i)) {
                String s = (String) rightParts.elementAt(i);
                if ( (s != null) && (s.length() > 0)) {
                    if (s.equalsIgnoreCase("\n")) {
                        buffer.append(" ");
                    } else {
                        buffer.append(s);
                    }
                }
            }
            ret[i] = buffer.toString();
        }

        return ret;
    }

    /**
     * Splits text after each '\n' and keeps the newline at the end of its piece. A final piece
     * without a newline is added only if it is not empty. For example, "a\nb" gives ["a\n", "b"]
     * and "a\n" gives ["a\n"]. Null or empty input gives an empty list.
     */
    private Vector splitNewlines(String section)
    {
        Vector ret = new Vector();
        if ( (section == null) || (section.length() == 0)) {
            return ret;
        }
        int length = section.length();
        char ch;
        StringBuffer buffer2;
        buffer2 = buffer;
        buffer2.setLength(0);
        for (int i = 0; i < length; i++) {
            ch = section.charAt(i);
            if (ch != 10) { //\n
                buffer2.append(ch);
            } else {
                buffer2.append(ch);
                ret.addElement(buffer2.toString());
                buffer2.setLength(0);
            }
        }
        if (buffer2.length() > 0) {
            ret.addElement(buffer2.toString());
        }
        return ret;
    }

    /**
     * Reads one combined line. Runs of plain text become TextLeafs in the current style, and
     * &-codes change the formatting, emit a tab, insert a field or anchor a picture. The
     * formatting starts from the sheet's default font, or a fixed font at size 12 when there is
     * none. It returns the leaves followed by one newline leaf, and position grows by every
     * character emitted, the newline included.
     */
    private TextLeaf[] buildCells(String section, int rowIndex)
    {
        Vector cellsList = new Vector();
        int style = defaultStyle;
        String font = "宋体";
        int fontSize = 12;
        if (sheet.getDefaultFont() != null) {
            font = sheet.getDefaultFont().fontName;
            fontSize = (int) sheet.getDefaultFont().fontSize;
        }
        Color color = null;
        boolean bold = false;
        int effect = 0;
        int spacing = 0;
        int sectionIndex = 0;
        // 多行时沿用上一行左侧的格式
        if (multiLineLeft) {
            if (sectionFonts[0] != null) {
                font = sectionFonts[0];
            }
            if (sectionSizes[0] > 0) {
                fontSize = sectionSizes[0];
            }
            if (sectionColors[0] != null) {
                color = sectionColors[0];
            }
            if (sectionBold[0]) {
                bold = true;
            }
            if (sectionSpacing[0] > 0) {
                spacing = sectionSpacing[0];
            }
            if (sectionEffects[0] > 0) {
                effect = sectionEffects[0];
            }
        }
        int length = section.length();
        int lthMinus1 = length - 1;

        char ch;
        for (int i = 0; i < length; i++) {
            ch = section.charAt(i);
            if (ch != 38) { // 非&
                // This is read before the buffer is cleared. It is true when the buffer still
                // holds the code of a PAGE field just written by addPageField.
                boolean containsPageField = buffer.toString().indexOf("PAGE [\\* Format Switch ]") != -1;
                buffer.setLength(0);
                buffer.append(ch);
                // Collects characters up to the next '&'. On finding one, i steps back so the
                // outer loop's i++ lands on the '&'. A '&' at the very end is left unread.
                i++;
                while (i < length) {
                    ch = section.charAt(i);
                    if (ch != 38) {
                        buffer.append(ch);
                        i++;
                    } else {
                        if (i >= lthMinus1) {
                            break;
                        }
                        i--;
                        break;
                    }
                }
                char[] bufChars = buffer.toString().toCharArray();
                int pageOffset = -2;
                // A run right after a PAGE field that looks like '+' digits followed by a newline
                // is a page shift, not text. For example, "+3\n" stores 3 for this entry and emits
                // nothing. A trailing '\r' is removed before the digit check. If the text is not
                // all digits, it is emitted up to the newline.
                if ( (containsPageField) && (bufChars[0] == '+') &&
                    (bufChars[buffer.length() - 1] == '\n')) {
                    String sInt = buffer.toString();
                    sInt = sInt.substring(1, sInt.indexOf(10));
                    if (sInt.endsWith("\r")) {
                        sInt = sInt.substring(0, sInt.indexOf("\r"));
                    }
                    if (isDigits(sInt)) {
                        Object num = sheet.getActiveSheet().evaluateFormula(sInt, 0, 0);
                        if (num instanceof Number) {
                            pageOffset = ( (Number) num).intValue();
                            rowOffsets[rowIndex] = pageOffset;
                        }
                        // continue skips emitting the shift text. The shift is not added to the
                        // line.
                        continue;
                    } else {
                        String text = buffer.toString();
                        bufChars = text.substring(0, text.indexOf(10)).toCharArray();
                        style = resolveStyle(style, font, fontSize, bold, effect, spacing, color);
                        TextLeaf leaf = new TextLeaf(style, bufChars, cellTable);
                        position += bufChars.length;
                        cellsList.addElement(leaf);
                    }
                } else if ( (containsPageField) && (bufChars[0] == '-') &&
                           (bufChars[buffer.length() - 1] == '\n')) {
                    String sInt = buffer.toString();
                    sInt = sInt.substring(1, sInt.indexOf(10));
                    if (isDigits(sInt)) {
                        Object num = sheet.getActiveSheet().evaluateFormula(sInt, 0, 0);
                        if (num instanceof Number) {
                            pageOffset = ( (Number) num).intValue();
                            rowOffsets[rowIndex] = 0 - pageOffset;
                        }
                        continue;
                    } else {
                        String text = buffer.toString();
                        bufChars = text.substring(0, text.indexOf(10)).toCharArray();
                        style = resolveStyle(style, font, fontSize, bold, effect, spacing, color);
                        TextLeaf leaf = new TextLeaf(style, bufChars, cellTable);
                        position += bufChars.length;
                        cellsList.addElement(leaf);
                    }
                } else {
                    // Only the text before the first newline in a run is emitted. A run that is
                    // just a newline emits nothing.
                    String text = buffer.toString();
                    int newlineIndex = text.indexOf(10);
                    if (newlineIndex > -1) {
                        text = text.substring(0, newlineIndex);
                    }
                    if (text.length() > 0) {
                        if (text.length() > 0) {
                            bufChars = text.toCharArray();
                            style = resolveStyle(style, font, fontSize, bold, effect, spacing, color);
                            TextLeaf leaf = new TextLeaf(style, bufChars, cellTable);
                            position += bufChars.length;
                            cellsList.addElement(leaf);
                        }
                    }
                }
            } else {
                i++;
                if (i >= length) {
                    break;
                }
                ch = section.charAt(i);
                // "&|" is the part separator added by combineSections. It emits a tab, saves the
                // finished part's formatting if that part spans lines, resets to the default font,
                // and then loads the saved formatting of the next part if that part spans lines.
                if (ch == '|') {
                    TextLeaf leaf = new TextLeaf(defaultStyle, tabChars, cellTable);
                    position++;
                    cellsList.addElement(leaf);
                    if ( (sectionIndex == 0) && (multiLineLeft)) {
                        sectionFonts[0] = font;
                        sectionSizes[0] = fontSize;
                        sectionColors[0] = color;
                        sectionBold[0] = bold;
                        sectionSpacing[0] = spacing;
                        sectionEffects[0] = effect;
                    }
                    if ( (sectionIndex == 1) && (multiLineCenter)) {
                        sectionFonts[1] = font;
                        sectionSizes[1] = fontSize;
                        sectionColors[1] = color;
                        sectionBold[1] = bold;
                        sectionSpacing[1] = spacing;
                        sectionEffects[1] = effect;
                    }
                    font = "宋体";
                    fontSize = 12;
                    color = null;
                    if (sheet.getDefaultFont() != null) {
                        font = sheet.getDefaultFont().fontName;
                        fontSize = (int) sheet.getDefaultFont().fontSize;
                    }
                    bold = false;
                    effect = 0;
                    spacing = 0;
                    sectionIndex++;
                    if ( (sectionIndex == 1) && (multiLineCenter)) {
                        if (sectionFonts[1] != null) {
                            font = sectionFonts[1];
                        }
                        if (sectionSizes[1] > 0) {
                            fontSize = sectionSizes[1];
                        }
                        if (sectionColors[1] != null) {
                            color = sectionColors[1];
                        }
                        if (sectionBold[1]) {
                            bold = true;
                        }
                        if (sectionSpacing[1] > 0) {
                            spacing = sectionSpacing[1];
                        }
                        if (sectionEffects[1] > 0) {
                            effect = sectionEffects[1];
                        }
                    }
                    if ( (sectionIndex == 2) && (multiLineRight)) {
                        if (sectionFonts[2] != null) {
                            font = sectionFonts[2];
                        }
                        if (sectionSizes[2] > 0) {
                            fontSize = sectionSizes[2];
                        }
                        if (sectionColors[2] != null) {
                            color = sectionColors[2];
                        }
                        if (sectionBold[2]) {
                            bold = true;
                        }
                        if (sectionSpacing[2] > 0) {
                            spacing = sectionSpacing[2];
                        }
                        if (sectionEffects[2] > 0) {
                            effect = sectionEffects[2];
                        }
                    }
                } else if (ch > 47 && ch <= 57) {
                    i = readDigits(ch, i, section, lthMinus1, true);
                    String s = buffer.toString();
                    fontSize = Integer.parseInt(s);
                }

                else {
                    int endQuote;
                    switch (ch) {
                        // The font name is the text between this quote and the next one. With no
                        // closing quote the font is unchanged and only the quote is consumed.
                        case 34: // '"'

                            endQuote = section.indexOf("\"", i + 1);
                            if (endQuote > 0) {
                                font = section.substring(i + 1, endQuote);
                                i = endQuote;
                            }
                            break;
                        default:
                            break;
                        // Appends a style name after a comma. resolveStyle later splits it off and
                        // parseStyleType turns it into a style code.
                        case 66: // 'B'
                            if (font == null) {
                                font = "加粗";
                            } else {
                                font = font.concat(",加粗");
                            }
                            break;
                        // These letters insert a field in the current style. &P and &N may be
                        // followed by '+' or '-' and digits, which become the field's format. For
                        // example, "&P+2x" gives format "+2" and continues at 'x'. If the digits
                        // are followed straight by "&|", the format is dropped and i is left where
                        // it was, so "+2" is read again as text.
                        case 68: // 'D'
                        case 84: // 'T'
                        case 70: // 'F'
                        case 90: // 'Z'
                        case 80: // 'P'
                        case 78: // 'N'
                        case 65: // 'A'
                            style = resolveStyle(style, font, fontSize, bold, effect, spacing, color);
                            buffer.setLength(0);
                            endQuote = i + 1;
                            if ( (endQuote < length) && (ch == 80 || ch == 78) ) {
                                char op = section.charAt(endQuote);
                                if ( (endQuote + 1 < length) && (op == 43 || op == 45) ) {
                                    buffer.append(op);
                                    endQuote++;
                                    char digit = section.charAt(endQuote);
                                    while ( (endQuote + 1 < length) && (digit >= '0') &&
                                           (digit <= '9')) {
                                        buffer.append(digit);
                                        endQuote++;
                                        digit = section.charAt(endQuote);
                                    }
                                }
                                if ( (endQuote + 1 < length) &&
                                    ( (section.charAt(endQuote) == '&') && (section.charAt(endQuote + 1) == '|'))) {
                                    buffer.setLength(0);
                                }
                                else {
                                    i = endQuote - 1;
                                }
                            }

                            addPageField(ch, style, cellsList, rowIndex,
                                         buffer.length() == 0 ? null : buffer.toString());
                            // After a field the style goes back to the default, so the next text
                            // run is styled anew from the current formatting.
                            style = defaultStyle;
                            break;
                        // The six characters after 'K' are read as a color and skipped, unless the
                        // next character is '&'.
                        case 75: // 'K'
                            if (section.charAt(i + 1) != '&') {
                                color = parseColor(section.substring(i + 1, i + 1 + 6));
                                i += 6;
                            }
                            break;
                        // &U and &E both toggle the same value, to 2 and 3 respectively, which is
                        // later passed to setUnderline. &E after &U therefore replaces 2 with 3.
                        case 85: // 'U'
                            if (spacing == 2) {
                                spacing = 0;
                            } else {
                                spacing = 2;
                            }
                            break;
                        case 83: // 'S'
                            if (bold) {
                                bold = false;
                            } else {
                                bold = true;
                            }
                            break;
                        // &X and &Y share one value, set to 1 or 2, or back to 0 if repeated. It
                        // is passed to setAttr297.
                        case 88: // 'X'
                            if (effect == 1) {
                                effect = 0;
                            } else {
                                effect = 1;
                            }
                            break;
                        case 89: // 'Y'
                            if (effect == 2) {
                                effect = 0;
                            } else {
                                effect = 2;
                            }
                            break;
                        case 69: // 'E'
                            if (spacing == 3) {
                                spacing = 0;
                            } else {
                                spacing = 3;
                            }
                            break;
                        // The letter after G, placed there by expandGroupMarkers, chooses the
                        // picture. When a picture is found, it is anchored at the current position
                        // on a one-character leaf. It is aligned left, center or right by that
                        // letter, to the top in headers or the bottom in footers, and stored in
                        // fieldTable row 49 at the next free column, which the leaf's attributes
                        // point to. With no picture, nothing is emitted but the letter is still
                        // consumed.
                        case 71: // 'G'
                            i++;
                            char _section = section.charAt(i);
                            ISolidObject shape = getSectionObject(_section);
                            if (shape != null) {
                                style = resolveStyle(style, font, fontSize, bold, effect, spacing, color);
                                TextLeaf leaf = new TextLeaf(style, new char[] {
                                        8}, cellTable);
                                AttributeSet2 builder = new AttributeSet2();
                                int id = fieldTable.getRowLength(49);
                                shape.setLayoutType((byte) 6);
                                shape.setHorAlignTo((byte) 0);
                                shape.setHorAlignType((byte) 0);
                                if ('C' == _section) {
                                    shape.setHorAlignType((byte) 1);
                                } else if ('R' == _section) {
                                    shape.setHorAlignType((byte) 2);
                                }
                                shape.setVerAlignTo((byte) 2);
                                if (headerSection) {
                                    shape.setVerAlignType((byte) 0);
                                } else {
                                    shape.setVerAlignType((byte) 2);
                                }
                                shape.setPositionID(context.createPosition(position, true));
                                shape.setColumnNumber(id);
                                shape.setPrintMode(1);
                                ShapeEditor shapeEditor = (ShapeEditor) context.
                                        getEditor(2);
                                shapeEditor.addObjectId(id);
                                fieldTable.setAt(49, id, shape);
                                styleBuilder.setTextIndex(builder, id);
                                leaf.setFormatAttributes(builder.build(context));
                                position++;
                                cellsList.addElement(leaf);
                            }
                            break;
                    }
                }
            }
        }

        // The array has one extra slot for the newline leaf that ends the paragraph.
        TextLeaf[] ret = new TextLeaf[cellsList.size() + 1];
        for (int i = cellsList.size() - 1; i >= 0; i--) {
            ret[i] = (TextLeaf) cellsList.elementAt(i);
        }
        ret[cellsList.size()] = new TextLeaf(defaultStyle, newlineChars, cellTable);
        // The right part has no "&|" after it, so its formatting is saved here for the next line.
        if ( (sectionIndex == 2) && (multiLineRight)) {
            sectionFonts[2] = font;
            sectionSizes[2] = fontSize;
            sectionColors[2] = color;
            sectionBold[2] = bold;
            sectionSpacing[2] = spacing;
            sectionEffects[2] = effect;
        }
        position++;
        return ret;
    }

    /**
     * Null, empty or "auto" gives null, meaning no explicit color. Otherwise the text is cut at
     * its first space and lowercased. A known color name is looked up in the name table; any other
     * text is passed to the parser as it is.
     */
    private Color parseColor(String color)
    {
        if ( (color == null) || (color.length() == 0) ||
            ("auto".equalsIgnoreCase(color))) {
            return null;
        }
        int space = color.indexOf(' ');
        if ( (space < color.length()) && (space > 0)) {
            color = color.substring(0, space);
        }
        color = color.toLowerCase();
        int index = NameUtils.indexOf(ColorNames.COLOR_NAMES, color);
        if (index == -1) {
            return ColorParser.parseColor(color);
        } else {
            return ColorParser.parseColor(ColorNames.COLOR_VALUES[index]);
        }
    }

    /**
     * True when every character is a digit from 0 to 9, checked from the end.
     */
    private boolean isDigits(String sInt)
    {
        char ch;
        for (int i = sInt.length() - 1; i >= 0; i--) {
            ch = sInt.charAt(i);
            if ( (ch <= 47) || (ch > 57)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps L, C and R to slots 0 to 2 during the header pass and to slots 3 to 5 during the footer
     * pass. Any other letter, or no picture array, gives null.
     */
    private ISolidObject getSectionObject(char index)
    {
        if (sectionObjects == null) {
            return null;
        }
        if (headerSection) {
            if (index == 'L') {
                return sectionObjects[0];
            }
            if (index == 'C') {
                return sectionObjects[1];
            }
            if (index == 'R') {
                return sectionObjects[2];
            }
        } else {
            if (index == 'L') {
                return sectionObjects[3];
            }
            if (index == 'C') {
                return sectionObjects[4];
            }
            if (index == 'R') {
                return sectionObjects[5];
            }
        }
        return null;
    }

    /**
     * Leaves the buffer holding ch_init plus up to two more digits, so at most three. It returns
     * the index of the last digit used, so the caller's i++ moves past it. For example, with
     * "&123" the buffer ends as "123". At the end of the string it returns the length, which ends
     * the caller's loop.
     */
    private int readDigits(char ch_init, int index, String section, int end, boolean fontdata)
    {
        char ch;
        buffer.setLength(0);
        buffer.append(ch_init);
        index++;
        int length = section.length();
        if (index >= length) {
            return index;
        }
        ch = section.charAt(index);
        if (ch > 47 && ch <= 57) {
            buffer.append(ch);
        } else {
            return --index;
        }
        index++;
        if (index >= length) {
            return index;
        }
        ch = section.charAt(index);
        if (ch > 47 && ch <= 57) {
            buffer.append(ch);
        } else {
            return --index;
        }
        return --index;
    }

    /**
     * Appends one paragraph per line at the end of cellTable. Column 0 of each row holds the range
     * and the later columns hold the line's leaves. It returns a block spanning those rows.
     * Alignment code 0 is used when only left text exists, 2 when only right text exists, and 1
     * otherwise.
     */
    private RowSpanElement buildRowObject(TextLeaf[][] leaf, long offset2, int rowIndex,
            String left, String center, String right)
    {
        int lines = leaf.length;
        int row = cellTable.getRowCount();
        AttributeSet2 builder = new AttributeSet2();
        int styleId;
        if ( (left != null) && (left.length() > 0) && (center == null) &&
            (right == null)) {
            styleBuilder.setFormatId(builder, 0);
        } else if ( (right != null) && (right.length() > 0) && (left == null) &&
                   (center == null)) {
            styleBuilder.setFormatId(builder, 2);
        } else {
            styleBuilder.setFormatId(builder, 1);
        }
        PageSetup setup = sheet.getPrintOptions(rowIndex).getPageSetup();
        //按页宽减去边距计算位置
        double mm = setup.getWidth() - setup.getRightMargin() - setup.getBottomMargin();
        // A center tab stop at half the computed width and a right tab stop at the full width.
        // With a width of 160 they fall at 80 and 160.
        short[] left0 = SprmUtil.createTabStop((float) (mm / 2.0), 1, 0);
        short[] right0 = SprmUtil.createTabStop((float) (mm), 2, 0);
        short[] tab = SprmUtil.packShorts(left0, right0);

        styleBuilder.setTabs(builder, tab);
        styleId = styleBuilder.addRecord(builder.build(context), 268435469);
        for (int i = 0; i < lines; i++) {
            // Each line's range starts at offset2. offset2 then grows by each leaf's character
            // count, so the next line's range starts after this line's text.
            FtRangeAttr range = new FtRangeAttr(styleId, offset2, offset2 + leaf[i].length, context);
            cellTable.setAt(row + i, 0, range);
            TextLeaf[] line = leaf[i];
            for (int j = line.length - 1; j >= 0; j--) {
                TextLeaf cell = line[j];
                offset2 += cell.length();
                cellTable.setAt(row + i, j + 1, cell);
            }
        }
        // Headers use block type 102 and footers 103, matching the placeholders written by
        // buildPrimaryLine and buildSecondaryLine.
        RowSpanElement ret = headerSection ? new RowSpanElement(cellTable, row, row + lines,
                baseStyle, (short) 102, -1) :
            new RowSpanElement(cellTable, row, row + lines, baseStyle,
                               (short) 103, -1);
        ret.applyAttrsFrom(builder, cellTable);
        return ret;
    }

    /**
     * Writes a field as three leaves: the brace, code and separator; the displayed result; and the
     * closing brace. The CharInfo's first bound is the field's start, its second is just past the
     * separator, and its third is just past the closing brace. For example, 'F' with file name
     * "a.xls" starting at p emits "{FileName|" (10 characters), then "a.xls", then "}". That puts
     * bounds at p, p+10 and p+16.
     */
    private void addPageField(char ch, int style, Vector cellsList, int rowIndex, String format1)
    {
        CharInfo ret = new CharInfo();
        ret.setVisible(false);
        ret.setEditable(false);
        ret.setBound1(context.createPosition(position, true));
        buffer.setLength(0);
        buffer.append(openBrace);
        String s = " ";
        switch (ch) {
            case 'Z':
                buffer.append("FilePath");
                ret.setFieldType(46);
                s = sheet.getDocument().getFilePath();
                // For 'Z', the file path is cut after its last separator, so only the folder and
                // the trailing separator are shown.
                int index = s.lastIndexOf(File.separator);
                if (index != -1) {
                    s = s.substring(0, index + 1);
                }
                break;
            case 'P':
                buffer.append("PAGE [\\* Format Switch ]");
                if (format1 != null) {
                    buffer.append(" \\s \"");
                    buffer.append(format1);
                    buffer.append("\"");
                }
                ret.setFieldType(55);
                s = "1";
                break;
            case 'N':
                buffer.append("NUMPAGES");
                if (format1 != null) {
                    buffer.append(" \\s \"");
                    buffer.append(format1);
                    buffer.append("\"");
                }
                ret.setFieldType(98);
                s = "1";
                break;
            case 'F':
                buffer.append("FileName");
                ret.setFieldType(91);
                s = sheet.getDocument().getFileName();
                break;
            case 'A':
                buffer.append("WorksheetName");
                ret.setFieldType(49);
                s = sheet.getSheetName(rowIndex + 1);
                break;
            case 'D':
                buffer.append("Date");
                ret.setFieldType(76);
                buffer.append(" ");
                buffer.append("\\@ yyyy-M-d");
                s = "2007-8-1";
                break;
            case 'T':
                buffer.append("Time");
                ret.setFieldType(80);
                buffer.append(" ");
                buffer.append("\\@ h:mm");
                s = "14:10";
                break;
            default:
                break;
        }
        position += (long) buffer.length();
        ret.setBound2(context.createPosition(position + 1L, false));
        buffer.append(separator);
        TextLeaf cell = new TextLeaf(style, buffer.toString().toCharArray(), cellTable);
        cell.setFormatAttributes(boldStyle);
        cellsList.addElement(cell);
        position++;
        // A null result, such as a missing file name, emits no result leaf and adds nothing to
        // position.
        if (s != null) {
            cell = new TextLeaf(style, s.toCharArray(), cellTable);
            cell.setStyleAttributes(plainStyle);
            cellsList.addElement(cell);
            position += s.length();
        }
        cell = new TextLeaf(style, closeBrace, cellTable);
        cell.setStyleAttributes(boldStyle);
        cellsList.addElement(cell);
        position++;
        ret.setBound3(context.createPosition(position, false));
        // The field goes both into fieldsList for linking and into fieldTable row 64 at
        // fieldIndex, and it keeps that index.
        fieldsList.addElement(ret);
        ret.setIndex(fieldIndex);
        fieldTable.setAt(64, fieldIndex, ret);
        fieldIndex++;
    }

    /**
     * Registers character attributes built from the current formatting in the sheet's attribute
     * table and returns their id. If the builder produces nothing, it returns defaultStyle. base
     * is returned only in the early case checked first. A font such as "Arial,Bold" is split into
     * the font "Arial" and a style name with spaces removed, which parseStyleType maps to 1. A
     * size of zero or less becomes 12.
     */
    private int resolveStyle(int base, String font, int fontSize, boolean bold, int effect, int spacing, Color color)
    {
        if ( (font == null) && (fontSize == 0) && (bold == true) &&
            (effect == 0) && (spacing == 0) && (color == null)) {
            return base;
        }
        AttributeSet2 builder = new AttributeSet2();
        String fontStyle = null;
        if (font == null) {
            font = DoorsConfig.fontName;
        } else {
            int index = font.indexOf(",");
            if (index > 0) {
                fontStyle = font.substring(index + 1);
                fontStyle = fontStyle.replaceAll(" ", "");
                font = font.substring(0, index);
            }
        }
        // CJK fonts are also set as the Asian font name, and the font name is set in every case.
        if (FormatUtil.isCJKFont(font)) {
            styleBuilder.setAsianFontName(builder, font);
        }
        styleBuilder.setFontName(builder, font);
        styleBuilder.setFontStyle(builder, parseStyleType(fontStyle));
        if (fontSize <= 0) {
            fontSize = 12;
        }
        styleBuilder.setFontSize(builder, fontSize);
        if (color != null) {
            styleBuilder.setColor(builder, color);
        }
        if (bold) {
            styleBuilder.setAttr298(builder, 1);
        }
        if (effect > 0) {
            styleBuilder.setAttr297(builder, effect);
        }
        if (spacing > 0) {
            styleBuilder.setUnderline(builder, spacing);
        }
        short[] attr = builder.build(context);
        int ret = attr != null ? styleTable.addAttrs(attr, 268435470) : defaultStyle;
        return ret;
    }

    /**
     * Must run after styleBuilder is set. The two arrays differ only in the field code mark.
     */
    private void initStyles()
    {
        AttributeSet2 builder = new AttributeSet2();
        styleBuilder.setFieldMark(builder, true);
        styleBuilder.setFieldCodeMark(builder, true);
        boldStyle = builder.build(context);
        builder = new AttributeSet2();
        styleBuilder.setFieldMark(builder, true);
        styleBuilder.setFieldCodeMark(builder, false);
        plainStyle = builder.build(context);
    }

    /**
     * Maps the style names at indices 0 to 3 of the FontOptions table to codes 0 to 3, and also
     * accepts the English "Italic" and "Bold". Null or an unknown name gives 0.
     */
    private int parseStyleType(String style)
    {
        if (FontOptions.fontStyleNames[0].equalsIgnoreCase(style)) {
            return 0;
        } else if (FontOptions.fontStyleNames[3].equalsIgnoreCase(style)) {
            return 3;
        } else if (FontOptions.fontStyleNames[2].equalsIgnoreCase(style) ||
                   "Italic".equalsIgnoreCase(style)) {
            return 2;
        } else if (FontOptions.fontStyleNames[1].equalsIgnoreCase(style) ||
                   "Bold".equalsIgnoreCase(style)) {
            return 1;
        }
        return 0;
    }

    /**
     * Links neighbouring fields both ways, as f0 <-> f1 <-> f2. The first keeps no previous field
     * and the last no next. With zero or one field nothing is linked.
     */
    private void linkFields()
    {
        CharInfo previous;
        CharInfo next;
        int index = 0;
        int fieldCount = fieldsList.size();
        while (index < fieldCount) {
            previous = (CharInfo) fieldsList.elementAt(index++);
            if (index == fieldCount) {
                break;
            }
            next = (CharInfo) fieldsList.elementAt(index);
            previous.setNext(next);
            next.setPrev(previous);
        }
    }

    /**
     * Call only when building is done. After this the buffer and the character arrays are gone, so
     * build can no longer run on this instance.
     */
    public void release()
    {
        newlineChars = null;
        buffer = null;
        tabChars = null;
        openBrace = null;
        closeBrace = null;
        separator = null;
        fieldsList.clear();
        fieldsList = null;
        plainStyle = null;
        boldStyle = null;
        sectionFonts = null;
        sectionSizes = null;
        sectionColors = null;
        sectionBold = null;
        sectionSpacing = null;
        sectionEffects = null;
    }

}
