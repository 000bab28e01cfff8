package app.office.ooxml.filter3;
import emo.doors.CellRange;
import emo.doors.IntObjectTable;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import app.format2.CellStyle2;
import app.attrs.CellFormat;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.office.color.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.export.biff.FormatUtil;
import app.export.biff.RichTextBuilder;
import app.sheet.filter3.PivotTableWriter;
import doc.parse.rtf.ResourceMap;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.io.EXMLWriter;
import org.milato.io.OutputFormat;

public class BinderImpl extends DocumentContext {
    private int fileCounter = 1;
    private String outputDir;
    public Namespace mainNamespace;
    public Namespace x14acNamespace;
    private Namespace x14Namespace;
    private SpreadsheetView workbook;
    private SheetFlags styleTable;
    protected Vector cellStyles;
    private Vector columnList;
    private Vector cellMap;
    private Vector cellRefs;
    private Vector borderList;
    private Object[] cacheArray;
    private Hashtable cellStyleIndexMap;
    private Vector pendingCells;
    private Vector extraParts;
    private Vector drawings;
    private Hashtable borderIndexMap;
    private IntObjectTable cellXfIndex;
    private IntObjectTable cellXfIndexCopy;
    private Color[] indexedColors;
    private int maxColorIndex;
    private int defaultColorIndex;
    private Vector dxfList;
    private CellStyle2 defaultCellFormat;
    private PivotTableWriter dataValidationWriter;
    private RichTextBuilder autoFilter;
    private Vector sharedStrings;
    private Element currentElement;
    private ArrayList cellList;
    private Hashtable cellStyles2;
    private Vector cellXfs;
    private Vector dataValidations;
    private Hashtable definedNameMap;
    private Hashtable hyperlinkMap;

    private void writePane(Element pane, int position, int type, int dir, float dpiX) {
        int xSplit = 0;
        Object temp = this.doorData.getAt(position, 0);
        if (temp != null) {
            if (dir == 1) {
                if (temp instanceof Integer) {
                    xSplit = ((Integer) temp).intValue();
                } else if (temp instanceof Float) {
                    xSplit = (int) ((Float) temp).floatValue();
                }
            } else if (temp instanceof Float) {
                // A non-frozen split is rounded to the nearest whole unit and reduced by 4, unless
                // that leaves zero or less. For example, 25.6 gives 22, but 3.2 gives 3 because 3
                // - 4 would be negative.
                xSplit = ((int) (((Float) temp).floatValue() + 0.5d)) - 4;
                if (xSplit <= 0) {
                    xSplit = (int) (((Float) temp).floatValue() + 0.5d);
                }
            }
        }
        int ySplit = 0;
        Object temp2 = this.doorData.getAt(position, 1);
        if (temp2 != null) {
            if (temp2 instanceof Integer) {
                ySplit = ((Integer) temp2).intValue();
            } else if (temp2 instanceof Float) {
                ySplit = (int) ((Float) temp2).floatValue();
            }
        }
        byte activePaneIndex = 0;
        Object temp3 = this.doorData.getAt(position, 2);
        if (temp3 != null && (temp3 instanceof Integer) && type < 4) {
            activePaneIndex = (byte) ((Integer) temp3).intValue();
            // Panes 0 and 3 are numbered the other way round in the file format
            if (activePaneIndex == 0) {
                activePaneIndex = (byte) 3;
            } else if (activePaneIndex == 3) {
                activePaneIndex = 0;
            }
        } else if (type == 4) {
            activePaneIndex = 2;
        } else if (type == 8) {
            activePaneIndex = (byte) 1;
        }
        int index = FormatUtil.getCellIntAttribute(type, position, this.doorData);
        int topRow = 0;
        Object temp4 = this.doorData.getAt(index, 0);
        if (temp4 != null && (temp4 instanceof Integer)) {
            topRow = ((Integer) temp4).intValue();
        }
        int firstCol = 0;
        Object temp5 = this.doorData.getAt(index, 1);
        if (temp5 != null && (temp5 instanceof Integer)) {
            firstCol = ((Integer) temp5).intValue();
        }
        if (type <= 0 || type >= 4) {
            int ySplit_ori = 0;
            int xSplit_ori = 0;
            Object nState = this.doorData.getEntry(position, 13);
            if (nState != null && (nState instanceof Integer)) {
                int activePos = ((Integer) this.doorData.getEntry(position, 13)).intValue();
                Object temp6 = this.doorData.getEntry(activePos, 0);
                if (temp6 != null && (temp6 instanceof Integer)) {
                    ySplit_ori = ((Integer) temp6).intValue();
                }
                Object temp7 = this.doorData.getEntry(activePos, 1);
                if (temp7 != null && (temp7 instanceof Integer)) {
                    xSplit_ori = ((Integer) temp7).intValue();
                }
            }
            // A frozen pane's top-left cell is never placed inside the frozen area, so it is
            // pushed out to at least the split row and column.
            if (firstCol < xSplit) {
                firstCol = xSplit;
            }
            if (topRow < ySplit) {
                topRow = ySplit;
            }
            // The split becomes relative to the row and column found through entry 13. For
            // example, xSplit 5 with xSplit_ori 2 writes xSplit="3". A zero split is left alone so
            // the attribute stays omitted.
            if (xSplit > 0) {
                xSplit -= xSplit_ori;
            }
            if (ySplit > 0) {
                ySplit -= ySplit_ori;
            }
        } else {
            // Split panes are stored in twips
            xSplit = (int) ((((float) xSplit) * 20 * dpiX) + 0.5d);
            // Both axes are scaled by dpiX. For example, 2 units at dpiX 0.75 give 2 * 20 * 0.75 =
            // 30, plus 0.5 rounds to 30.
            ySplit = (int) ((((float) ySplit) * 20 * dpiX) + 0.5d);
        }
        // No pane element is written without a positive split. Only dir == 1 marks the pane as
        // frozen.
        if (xSplit > 0 || ySplit > 0) {
            Element element = pane.addElement("pane");
            if (xSplit > 0) {
                element.addAttribute("xSplit", String.valueOf(xSplit));
            }
            if (ySplit > 0) {
                element.addAttribute("ySplit", String.valueOf(ySplit));
            }
            String topLeftCell = ColorMapReader.toCellReference(topRow, firstCol);
            element.addAttribute("topLeftCell", topLeftCell);
            element.addAttribute("activePane", ColorMapReader.getCornerName(activePaneIndex));
            if (dir == 1) {
                element.addAttribute("state", "frozen");
            }
        }
    }

    private void writeSelections(Element view, int position, int type) {
        // Maps loop slot i to the pane corner used in the file, e.g. slot 0 becomes pane index 3.
        byte[] paneOrder = new byte[]{3, 1, 2, 0};
        for (int i = 0; i < 4; i++) {
            // Types 1 and 4 skip slots 1 and 3. Types 2 and 8 skip slots 2 and 3.
            if (((type != 1 && type != 4) || !(i == 1 || i == 3))) {
                if ((type != 2 && type != 8) || !(i == 2 || i == 3)) {
                    Object oin = this.doorData.getAt(position, i + 13);
                    if (oin != null && (oin instanceof Integer)) {
                        int npos = ((Integer) oin).intValue();
                        if (npos >= 250) {
                            int ro = 0;
                            Object temp = this.doorData.getAt(npos, 2);
                            if (temp != null && (temp instanceof Integer)) {
                                ro = ((Integer) temp).intValue();
                            }
                            int co = 0;
                            Object temp2 = this.doorData.getAt(npos, 3);
                            if (temp2 != null && (temp2 instanceof Integer)) {
                                co = ((Integer) temp2).intValue();
                            }
                            Object orin = this.doorData.getAt(npos, 4);
                            if (orin != null && (orin instanceof CellRange[])) {
                                CellRange[] ref = (CellRange[]) orin;
                                Element pe = view.addElement("selection");
                                pe.addAttribute("pane", ColorMapReader.getCornerName(paneOrder[i]));
                                // An empty range list still yields a selection, made of just the
                                // active cell.
                                if (ref.length == 0) {
                                    String aRef = ColorMapReader.toCellReference(ro, co);
                                    pe.addAttribute("activeCell", aRef);
                                    pe.addAttribute("sqref", aRef);
                                } else {
                                    int index = findSelectionIndex(ref, ro, co);
                                    if (index >= 0) {
                                        pe.addAttribute("activeCell", ColorMapReader.toCellReference(ro, co));
                                        pe.addAttribute("activeCellId", String.valueOf(index));
                                    } else {
                                        // When the active cell lies in none of the ranges, the
                                        // first cell of the first range is used. For example,
                                        // "B2:C4 E5" gives "B2".
                                        String aRef2 = ColorMapReader.toReferenceStrings(ref);
                                        int ix = aRef2.indexOf(" ");
                                        if (ix > 0) {
                                            aRef2 = aRef2.substring(0, ix);
                                        }
                                        if (aRef2.contains(":")) {
                                            aRef2 = aRef2.substring(0, aRef2.indexOf(":"));
                                        }
                                        pe.addAttribute("activeCell", aRef2);
                                    }
                                    pe.addAttribute("sqref", ColorMapReader.toReferenceStrings(ref));
                                }
                            }
                        } else {
                            // Slot values below 250 are skipped here without reaching the type 0
                            // return.
                            continue;
                        }
                    }
                    // For type 0 only the first slot that is not skipped is handled, whether or
                    // not it held a selection.
                    if (type == 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first range containing the cell, or -1 if none does.
     */
    private int findSelectionIndex(CellRange[] range, int ro, int co) {
        int size = range.length;
        for (int i = 0; i < size; i++) {
            if (range[i].contains(ro, co)) {
                return i;
            }
        }
        return -1;
    }

    private void writeSheetProperties(Element element) {
        Element sheetPr = null;
        Element outlinePr = null;
        Object temp = this.doorData.getAt(201, 27);
        if (temp != null && (temp instanceof Integer)) {
            sheetPr = ensureChild(element, sheetPr, "sheetPr");
            sheetPr.addElement("tabColor").addAttribute("rgb", ColorMapReader.intToHex8(((Integer) temp).intValue()));
        }
        Object temp2 = this.doorData.getAt(201, 41);
        if (temp2 != null && (temp2 instanceof Boolean)) {
            if (!((Boolean) temp2).booleanValue()) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("showOutlineSymbols", "0");
            } else {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("showOutlineSymbols", "1");
            }
        }
        Object temp3 = this.doorData.getAt(217, 1);
        if (temp3 != null && (temp3 instanceof byte[])) {
            byte[] value = (byte[]) temp3;
            // Bit 0 holds summaryBelow and bit 1 holds summaryRight. Only a cleared bit is
            // written, since both attributes default to true in SpreadsheetML.
            boolean summaryBelow = (value[0] & 1) > 0;
            boolean summaryRight = (value[0] & 2) > 0;
            if (!summaryBelow) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                outlinePr = ensureChild(sheetPr, outlinePr, "outlinePr");
                outlinePr.addAttribute("summaryBelow", "0");
            }
            if (!summaryRight) {
                sheetPr = ensureChild(element, sheetPr, "sheetPr");
                ensureChild(sheetPr, outlinePr, "outlinePr").addAttribute("summaryRight", "0");
            }
        }
        PageSetup pageSettings = this.sheet.getPageSetup();
        // A locked page setup is written as fit-to-page.
        if (pageSettings != null && pageSettings.isLocked()) {
            sheetPr = ensureChild(element, sheetPr, "sheetPr");
            sheetPr.addElement("pageSetUpPr").addAttribute("fitToPage", "1");
        }
        if (this.extraParts != null && this.pendingCells != null) {
            String sheetName = this.sheet.getName();
            String codeName = null;
            int index = this.extraParts.indexOf(sheetName);
            // extraParts and pendingCells are parallel lists. The code name is nulled once taken,
            // so each sheet name hands out its code name only once.
            if (index >= 0 && index < this.pendingCells.size()) {
                codeName = (String) this.pendingCells.get(index);
                this.pendingCells.set(index, null);
            }
            // sheetPr is created whenever both lists exist, even when this sheet has no code name.
            Element pr = ensureChild(element, sheetPr, "sheetPr");
            if (codeName != null) {
                pr.addAttribute("codeName", codeName);
            }
        }
    }

    private void writeDimension(Element element) {
        Element dim = element.addElement("dimension");
        // Zero counts are clamped, so an empty sheet gets the single-cell range at the origin
        // instead of a negative bound.
        int right = this.sheet.getRowCount() > 0 ? this.sheet.getRowCount() - 1 : 0;
        int bottom = this.sheet.getColumnCount() > 0 ? this.sheet.getColumnCount() - 1 : 0;
        dim.addAttribute("ref", ColorMapReader.toReferenceString(new CellRange(0, 0, right, bottom)));
    }

    private void writeSharedStrings(Document docu) throws Exception {
        // With no strings, no sharedStrings part, override or relationship is produced.
        if (this.sharedStrings == null) {
            return;
        }
        int count = this.sharedStrings.size();
        if (count == 0) {
            return;
        }
        // count is taken from defaultColorIndex, while uniqueCount is the number of distinct
        // entries.
        this.currentElement.addAttribute("count", String.valueOf(this.defaultColorIndex));
        this.currentElement.addAttribute("uniqueCount", String.valueOf(count));
        try {
            String file = new StringBuilder(String.valueOf(this.outputDir)).append(File.separator).append("sharedStrings.xml").toString();
            // Newlines and trimming are turned off so whitespace inside string items is written
            // unchanged.
            if (!(file == null || docu == null)) {
                EXMLWriter xmlw = new EXMLWriter(new FileOutputStream(new File(file)), "UTF-8");
                OutputFormat format = xmlw.getOutputFormat();
                format.setNewlines(false);
                format.setTrimText(false);
                format.setOOXML(true);
                xmlw.isSharedString(true);
                xmlw.write(docu);
                xmlw.close();
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        this.contentTypes.addAltPair("/xl/sharedStrings.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");
        this.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings", "sharedStrings.xml", null);
    }

    public void writeFont(DocumentModel document, CellFormat format, Element font, CellRef target, boolean fixedFont) {
        if (format.isBold(target)) {
            font.addElement("b");
        }
        if (format.isItalic(target)) {
            font.addElement("i");
        }
        if (format.getAttr298(target) > 0) {
            font.addElement("strike");
        }
        byte underline = ColorMapReader.toFontFamilyCode(format.getUnderlineType(target));
        // Underline codes other than 1 and 2 add no u element.
        if (underline == 1 || underline == 2) {
            Element s = font.addElement("u");
            if (underline == 1) {
                s.addAttribute("val", "single");
            } else if (underline == 2) {
                s.addAttribute("val", "double");
            }
        }
        int subscript = format.getAttr297(target);
        if (subscript == 1 || subscript == 2) {
            Element vs = font.addElement("vertAlign");
            if (subscript == 1) {
                vs.addAttribute("val", "superscript");
            } else if (subscript == 2) {
                vs.addAttribute("val", "subscript");
            }
        }
        float size = format.getFontSize(target);
        // Font size is capped at 409 points.
        if (size > 409.0f) {
            size = 409.0f;
        }
        font.addElement("sz").addAttribute("val", String.valueOf(size));
        Color color = format.getColor303(target);
        if (color != null) {
            font.addElement("color").addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
        }
        String fontName;
        // A symbol primary font wins unless fixedFont is set. Next comes a symbol secondary font
        // when attribute 109 is present. After that, fixedFont selects the Asian font name and
        // anything else the primary name.
        if (!fixedFont && ColorMapReader.isSymbolFont(format.getFontName(target))) {
            fontName = format.getFontName(target);
        } else if (SprmUtil.hasSprm(target, 109, document) && ColorMapReader.isSymbolFont(format.getSymbolFontName(target))) {
            fontName = format.getSymbolFontName(target);
        } else if (fixedFont) {
            fontName = format.getAsianFontName(target);
        } else {
            fontName = format.getFontName(target);
        }
        if (fontName != null) {
            font.addElement("rFont").addAttribute("val", fontName);
            int[] attrs = ColorMapReader.getFontFamilyInfo(fontName);
            // family and charset are written only when positive.
            if (attrs[0] > 0) {
                font.addElement("family").addAttribute("val", String.valueOf(attrs[0]));
            }
            if (attrs[1] > 0) {
                font.addElement("charset").addAttribute("val", String.valueOf(attrs[1]));
            }
        }
    }

    public int findPaletteIndex(int color) {
        // Alpha is dropped. Colours match on their RGB bits only.
        color &= 0xffffff;
        int index = -1;
        // indexedColors is indexed by palette index minus 8, so slots 24..39 here are palette
        // indices 32..47. A match returns at once without storing anything.
        for (int i = 24; i < 40; i++) {
            if ((this.indexedColors[i].getRGB() & 0xffffff) == color) {
                return i + 8;
            }
        }
        for (int i2 = 8; i2 < this.maxColorIndex; i2++) {
            if ((BitFlags.DEFAULT_COLORS[i2].getRGB() & 0xffffff) == color) {
                index = i2;
                break;
            }
        }
        if (index == -1) {
            // Only slots above maxColorIndex can hold colours added by earlier calls, so only they
            // are searched.
            for (int i3 = this.maxColorIndex + 1; i3 < 64; i3++) {
                Color c = this.indexedColors[i3 - 8];
                if (!(c == null || (c.getRGB() & 0xffffff) != color)) {
                    index = i3;
                    break;
                }
            }
        }
        if (index == -1) {
            // No free palette slot left: the last entry is overwritten
            if (this.maxColorIndex < 8) {
                this.indexedColors[55] = new Color(0xffffff & color);
                return 63;
            }
            // The new colour takes the slot at maxColorIndex. maxColorIndex then moves down past
            // every slot that is already filled, so the next free slot is ready for the next new
            // colour.
            this.indexedColors[this.maxColorIndex - 8] = new Color(0xffffff & color);
            index = this.maxColorIndex;
            this.maxColorIndex--;
            while (this.maxColorIndex > 7 && this.indexedColors[this.maxColorIndex - 8] != null) {
                this.maxColorIndex--;
            }
        } else if (this.indexedColors[index - 8] == null) {
            this.indexedColors[index - 8] = new Color(0xffffff & color);
        }
        return index;
    }

    public SpreadsheetView getWorkbook() {
        return this.workbook;
    }

    public SheetModel2 getSheet() {
        return this.sheet;
    }

    public String getSheetDir() {
        return this.outputDir;
    }

    public int nextId() {
        // The first call returns 1, and each call returns one more than the last.
        int count = this.fileCounter;
        this.fileCounter = count + 1;
        return count;
    }

    // Maps a code onto its counterpart in another numbering; -1 for codes without one
    private int mapTypeCode(int code) {
        switch (code) {
            case 1:
                return 2;
            case 2:
                return 14;
            case 3:
                return 13;
            case 7:
                return 16;
            case 8:
                return 5;
            case 10:
                return 15;
            case 11:
                return 12;
            case 16:
                return 4;
            case 17:
                return 1;
            case 18:
                return 8;
            case 23:
                return 10;
            case 24:
                return 3;
            case 26:
                return 9;
            case 32:
                return 17;
            case 35:
                return 7;
            case 38:
                return 11;
            case 43:
                return 6;
            default:
                return -1;
        }
    }

    @Override
    public void release() {
        // The base class is released first, then every collection is cleared and nulled. The
        // instance cannot be used afterwards.
        super.release();
        this.workbook = null;
        this.sheet = null;
        this.styleTable = null;
        if (this.autoFilter != null) {
            this.autoFilter.release();
            this.autoFilter = null;
        }
        if (this.x14acNamespace != null) {
            this.x14acNamespace.dispose();
            this.x14acNamespace = null;
        }
        if (this.mainNamespace != null) {
            this.mainNamespace.dispose();
            this.mainNamespace = null;
        }
        if (this.x14Namespace != null) {
            this.x14Namespace.dispose();
            this.x14Namespace = null;
        }
        if (this.cellMap != null) {
            this.cellMap.clear();
            this.cellMap = null;
        }
        if (this.borderList != null) {
            this.borderList.clear();
            this.borderList = null;
        }
        if (this.cellRefs != null) {
            this.cellRefs.clear();
            this.cellRefs = null;
        }
        if (this.cellStyles != null) {
            this.cellStyles.clear();
            this.cellStyles = null;
        }
        if (this.columnList != null) {
            this.columnList.clear();
            this.columnList = null;
        }
        if (this.dxfList != null) {
            this.dxfList.clear();
            this.dxfList = null;
        }
        this.cacheArray = null;
        if (this.cellStyleIndexMap != null) {
            this.cellStyleIndexMap.clear();
            this.cellStyleIndexMap = null;
        }
        if (this.cellXfIndex != null) {
            this.cellXfIndex.clear();
            this.cellXfIndex = null;
        }
        if (this.cellXfIndexCopy != null) {
            this.cellXfIndexCopy.clear();
            this.cellXfIndexCopy = null;
        }
        if (this.borderIndexMap != null) {
            this.borderIndexMap.clear();
            this.borderIndexMap = null;
        }
        if (this.sharedStrings != null) {
            this.sharedStrings.clear();
            this.sharedStrings = null;
        }
        if (this.drawings != null) {
            this.drawings.clear();
            this.drawings = null;
        }
        if (this.cellList != null) {
            this.cellList.clear();
            this.cellList = null;
        }
        if (this.dataValidationWriter != null) {
            this.dataValidationWriter.dispose();
            this.dataValidationWriter = null;
        }
        if (this.cellXfs != null) {
            this.cellXfs.clear();
            this.cellXfs = null;
        }
        if (this.escapeBuffer != null) {
            this.escapeBuffer.dispose();
            this.escapeBuffer = null;
        }
        if (this.dataValidations != null) {
            this.dataValidations.clear();
            this.dataValidations = null;
        }
        if (this.definedNameMap != null) {
            this.definedNameMap.clear();
            this.definedNameMap = null;
        }
        if (this.hyperlinkMap != null) {
            this.hyperlinkMap.clear();
            this.hyperlinkMap = null;
        }
        this.encoder = null;
        if (this.cellStyles2 != null) {
            this.cellStyles2.clear();
            this.cellStyles2 = null;
        }
        this.currentElement = null;
        if (this.defaultCellFormat != null) {
            this.defaultCellFormat.dispose();
            this.defaultCellFormat = null;
        }
        if (this.extraParts != null) {
            this.extraParts.clear();
            this.extraParts = null;
        }
        if (this.pendingCells != null) {
            this.pendingCells.clear();
            this.pendingCells = null;
        }
        this.indexedColors = null;
        this.outputDir = null;
    }
}
