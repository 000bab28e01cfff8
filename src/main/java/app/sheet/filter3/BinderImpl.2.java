package app.sheet.filter3;

import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;

import app.format2.CellStyle2;
import app.docx.drawing.ChartRelations;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.drawing.reader.ObjectLayouter;
import doc.parse.rtf.ResourceMap;
import app.sheet.range.RectRegion;
import app.sheet.subtotal.TableStyle;
import app.pivot.style.PivotTableStyle;

import java.awt.Color;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;

/**
 * Writes dxf and cell-format style elements into dom4j trees, built from the style records of
 * sheetView and the indexes held in styleTable.
 */
public class BinderImpl extends DocumentContext {

    public Namespace namespace;

    private SpreadsheetView sheetView;

    private SheetFlags styleTable;

    private Vector columnList;

    private Vector cellRefs;

    private Vector borderList;

    private Vector pendingCells;

    /**
     * Style indexes already written as dxf entries, in write order. Every write below that adds a
     * dxf element also appends one index here, so positions in this list line up with the order of
     * the written elements. Null until the first entry.
     */
    private Vector dxfList;

    public ChartRelations cellImageWriter;

    private Element currentElement;

    private ArrayList cellList;

    private Hashtable cellStyles2;

    private boolean includeCellData = true;

    private boolean dirty;

    private Vector cellXfs;

    private int fontCounter = 1;

    private ResourceMap escapeBuffer;

    private CharsetEncoder encoder;

    /**
     * Writes a dxf for each new style index or font color listed through the record at (210, 8).
     * Nothing is written when that record, its row or its color table is absent.
     */
    private void writeDxfColors(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 8);
        if (obj != null) {
            Object[] objs = dataContainer.getRow(((int[]) obj)[0]);
            if (objs != null && objs.length >= 7) {
                int[][] colorInfo = (int[][]) objs[6];
                if (colorInfo != null) {
                    for (int i = 0; i < colorInfo.length; i++) {
                        // Only five-element entries are read. [1] picks a fill (1) or a font color
                        // (2), [2] of -1 selects the color-only or automatic form, and [3] holds a
                        // style index for kind 1 or an RGB value for kind 2.
                        if (colorInfo[i].length == 5) {
                            if (colorInfo[i][1] == 1) {
                                int a = colorInfo[i][3];
                                // A negative style index means the entry has nothing to write.
                                if (a > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }

                                    if (dxfList.indexOf(Integer.valueOf(a)) < 0
                                            && styleTable.getStyle(a) != null) {
                                        if (colorInfo[i][1] == 1) {
                                            CellStyle2 style = new CellStyle2(sheetView.getBook());
                                            style.fillSet = true;
                                            style.fillIndex = a;
                                            writeFill(out.addElement("dxf"), style, -1,
                                                    colorInfo[i][2] == -1);
                                        } else {
                                            if (colorInfo[i][2] == -1) {
                                                ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                            } else {
                                                writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(a));
                                            }
                                        }
                                        dxfList.add(Integer.valueOf(a));
                                    }
                                }
                            } else if (colorInfo[i][1] == 2) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                CellStyle2 style = new CellStyle2(sheetView.getBook());
                                style.colorSet = true;
                                // new Color(int) reads only the low 24 bits as RGB and sets full
                                // opacity, so 0x00FF0000 gives opaque red.
                                style.color = new Color(colorInfo[i][3]);
                                writeCellFormatDxf(out.addElement("dxf"), style);
                                // Each pass through this branch writes a dxf. The list gets the
                                // index styleTable reports for the new style, keeping one list
                                // entry per written element.
                                dxfList.add(Integer.valueOf(styleTable.getStyleIndex(style)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes dxf entries for every record listed at (210, 16): rule fills, the first color list
     * found, then the index arrays in slots 7 to 10.
     */
    private void writeDxfStyles(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 16);
        Object data;

        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int a = 0;
                    Object[] record = dataContainer.getAllAsArray(es[i]);
                    if (record == null) {
                        continue;
                    }

                    // Slot 5 holds a record id. Zero or less means no rule data, and the color and
                    // index passes below are skipped for this record.
                    a = ((Number) record[5]).intValue();
                    if (a > 0) {
                        data = dataContainer.getAllAsArray(a);
                        a = 0;
                        int[] styleInfo = (int[]) ((Object[]) data)[1];
                        int[] indexInfo = (int[]) ((Object[]) data)[2];
                        int colorSize = styleInfo.length;
                        for (int j = 0; j < colorSize; j++) {
                            a = styleInfo[j];
                            // Only rule kinds 11 and 12 produce a fill entry; other kinds are left
                            // to the index pass below.
                            if (a == 11 || a == 12) {
                                Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                                boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                                int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                                if (dxfIndex > -1) {
                                    if (dxfList == null) {
                                        dxfList = new Vector();
                                    }
                                    if (columnList == null) {
                                        columnList = new Vector();
                                    }
                                    CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                                    if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                        if (a == 12) {
                                            Color color = cs2.color;
                                            // Only a non-null color is turned into a fill; with no
                                            // color the stored style is passed to writeFill
                                            // unchanged.
                                            if (color != null) {
                                                cs2 = new CellStyle2(sheetView.getBook());
                                                cs2.fillSet = true;
                                                cs2.fillIndex = CellAttributes3.setCellState(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                            }
                                        }
                                        writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                        dxfList.add(Integer.valueOf(dxfIndex));
                                    }
                                }
                            }
                        }
                        // indexs is walked with the same j as indexInfo, so slot 5 must be no
                        // longer than slot 2 or the lookup runs past indexInfo.
                        int[] indexs = (int[]) ((Object[]) data)[5];
                        int size3 = indexs.length;
                        for (int j = 0; j < size3; j++) {
                            if (indexs[j] >= 0) {
                                int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                                if (colorInfo != null) {
                                    for (int k = 0; k < colorInfo.length; k++) {
                                        if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                            int b = colorInfo[k][3];
                                            if (b > -1) {
                                                if (dxfList == null) {
                                                    dxfList = new Vector();
                                                }
                                                if (columnList == null) {
                                                    columnList = new Vector();
                                                }

                                                if (dxfList.indexOf(Integer.valueOf(b)) < 0) {
                                                    if (colorInfo[k][1] == 1) {
                                                        CellStyle2 style = new CellStyle2(sheetView.getBook());
                                                        style.fillSet = true;
                                                        style.fillIndex = b;
                                                        writeFill(out.addElement("dxf"), style, -1,
                                                                colorInfo[k][2] == -1);
                                                    } else {
                                                        if (colorInfo[k][2] == -1) {
                                                            ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                        } else {
                                                            CellStyle2 cs2 = styleTable.getStyle(b);
                                                            if (cs2 == null) {
                                                                // Skips this entry without recording b, so a later
                                                                // entry with the same index can still write it.
                                                                continue;
                                                            } else {
                                                                writeCellFormatDxf(out.addElement("dxf"), cs2);
                                                            }
                                                        }
                                                    }
                                                    dxfList.add(Integer.valueOf(b));
                                                }
                                            }
                                        }
                                    }
                                    // only the first entry with color info is written
                                    break;
                                }
                            }
                        }

                    }

                    // Slots 7 to 10 each hold an optional array of style indexes. Negative entries
                    // and indexes with no style in styleTable are ignored, as are indexes already
                    // written.
                    data = record[7];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }

                    data = record[8];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[9];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }


                    data = record[10];
                    if (data != null) {
                        for (int j = 0; j < ((int[]) data).length; j++) {
                            int dxfIndex = ((int[]) data)[j];
                            if (dxfIndex >= 0) {
                                if (dxfList == null) {
                                    dxfList = new Vector();
                                }
                                if (columnList == null) {
                                    columnList = new Vector();
                                }
                                if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                                    dxfList.add(Integer.valueOf(dxfIndex));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Writes dxf entries for the rules listed at (210, 9). Each style index is written at most
     * once across all calls that share dxfList.
     */
    private void writeDxfRules(Element out, DoorData dataContainer) {
        Object obj = dataContainer.getAt(210, 9);
        if (obj != null && obj instanceof int[]) {
            int[] es = (int[]) obj;
            int size = es.length;
            for (int i = 0; i < size; i++) {
                // Records that containsFilterColumn accepts are skipped before they are loaded, so
                // they add no dxf here.
                if (containsFilterColumn(es[i], dataContainer)) {
                    continue;
                }
                Object[] data = dataContainer.getAllAsArray(es[i]);
                if (data == null) {
                    continue;
                }

                int[] styleInfo = (int[]) data[1];
                int[] indexInfo = (int[]) data[2];
                int colorSize = styleInfo.length;
                for (int j = 0; j < colorSize; j++) {
                    int a = styleInfo[j];

                    if (a == 11 || a == 12) {
                        Object[] ruleInfo = dataContainer.getAllAsArray(indexInfo[j]);
                        boolean hasTint = ruleInfo[10] != null ? ((Boolean) ruleInfo[10]).booleanValue() : false;
                        int dxfIndex = ruleInfo[18] != null ? ((Integer) ruleInfo[18]).intValue() : -1;
                        // A tinted type-11 rule always uses style index 1, so every such rule
                        // shares one dxf entry, and that entry also takes the duplicate slot of a
                        // real style stored at index 1.
                        if (a == 11 && hasTint) dxfIndex = 1;
                        if (dxfIndex > -1) {
                            if (dxfList == null) {
                                dxfList = new Vector();
                            }
                            if (columnList == null) {
                                columnList = new Vector();
                            }
                            CellStyle2 cs2 = styleTable.getStyle(dxfIndex);
                            // The duplicate check keys on the original style index, even when type
                            // 12 swaps in a fill-only style below. An index first written for type
                            // 11 is never written again for type 12, and the reverse.
                            if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && cs2 != null) {
                                if (a == 12) {
                                    Color color = cs2.color;
                                    // For type 12 the stored style's color is turned into a new
                                    // fill entry in the attribute store, and only that fill is
                                    // written; the rest of the stored style is dropped.
                                    cs2 = new CellStyle2(sheetView.getBook());
                                    cs2.fillSet = true;
                                    cs2.fillIndex = CellAttributes3.setCellState(sheetView.getAttributeStore(), 268435479, -1, false, -1, color, 0);
                                }

                                writeFill(out.addElement("dxf"), cs2, a, hasTint);
                                dxfList.add(Integer.valueOf(dxfIndex));
                            }
                        }
                    }
                }
                int[] indexs = (int[]) data[5];
                int size3 = indexs.length;
                for (int j = 0; j < size3; j++) {
                    if (indexs[j] >= 0) {
                        int[][] colorInfo = (int[][]) dataContainer.getAllAsArray(indexInfo[j])[17];
                        if (colorInfo != null) {
                            for (int k = 0; k < colorInfo.length; k++) {
                                if (colorInfo[k].length == 5 && (colorInfo[k][1] == 1 || colorInfo[k][1] == 2)) {
                                    int b = colorInfo[k][3];
                                    if (b > -1) {
                                        if (dxfList == null) {
                                            dxfList = new Vector();
                                        }
                                        if (columnList == null) {
                                            columnList = new Vector();
                                        }

                                        if (dxfList.indexOf(Integer.valueOf(b)) < 0 && styleTable.getStyle(b) != null) {
                                            if (colorInfo[k][1] == 1) {
                                                writeFill(out.addElement("dxf"), styleTable.getStyle(b), -1,
                                                        colorInfo[k][2] == -1);
                                            } else {
                                                if (colorInfo[k][2] == -1) {
                                                    ensureChild(out.addElement("dxf"), null, "font").addElement("color").addAttribute("auto", "1");
                                                } else {
                                                    writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(b));
                                                }
                                            }
                                            dxfList.add(Integer.valueOf(b));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes a dxf for each new style index found in the rows that slot 5 of record recid points
     * to.
     */
    private void writeDxfFromRecord(Element out, DoorData dataContainer,
                                    int recid, RectRegion range) {
        // Any failure, including a missing record or a wrong type in slot 5, is logged and ends
        // the loop. Entries written before it stay in out and in dxfList.
        try {
            Object[] data = dataContainer.getRow(recid);
            int size = ((int[]) data[5]).length;
            for (int i = 0; i < size; i++) {
                Object[] row = dataContainer.getRow(((int[]) data[5])[i]);
                if (row != null) {
                    // Slot 5 of each row holds the style index, or null when the row has none.
                    int dxfIndex = row[5] != null ? ((Integer) row[5]).intValue() : -1;
                    if (dxfIndex > -1) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }

                        if (dxfList.indexOf(Integer.valueOf(dxfIndex)) < 0 && styleTable.getStyle(dxfIndex) != null) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(dxfIndex));
                            dxfList.add(Integer.valueOf(dxfIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeCellFormatDxf(Element out, CellStyle2 style) {
        // Children are added in the order the dxf schema fixes (font before fill before border).
        // Moving a call changes that order, and strict readers may reject the part.
        writeFont(out, style, false, false, 0, 0);
        if (style.colorFillSet) {
            writeColorFill(out, style, false, null, true);
        }
        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
    }

    private void writeCellXf(Element out, Object[] xf) {
        CellStyle2 style = styleTable.getStyle(((Integer) xf[1]));
        // A style index with no style writes nothing and leaves out empty.
        if (style == null) {
            return;
        }
        // Font, numFmt, fill, alignment, border and protection follow the schema sequence, so a
        // new child must go in its schema position.
        writeFont(out, style, false, true, ((Integer) xf[4]), ((Integer) xf[5]));

        if (ColorMapReader.hasNumberFormat(style)) {
            Element numFmt = out.addElement("numFmt");
            // The stored format index is offset by 176, so index 0 becomes numFmtId 176 and index
            // 5 becomes 181.
            numFmt.addAttribute("numFmtId", String.valueOf(findNumberFormatIndex(style) + 176));
            numFmt.addAttribute("formatCode", ColorMapReader.getFormatCode(style.numFmtType, style.numFmtValue, false, null));
        }

        if (style.hasFill()) {
            writeFillPattern(style, out.addElement("fill"));
        }
        writeCellAlignment(out, style, true, null);
        if (style.hasBorder()) {
            writeBorder(out.addElement("border"), style, false);
        }
        writeProtection(out, style);
    }

    /**
     * Writes the fill pattern of style into fill according to the level stored for its fill index.
     */
    private void writeFillPattern(CellStyle2 style, Element fill) {
        int mode = CellAttributes3.getLevel(attributeStore, 268435479, style.fillIndex);
        // Mode -1 writes a pattern with only a background color; a missing color leaves fill
        // empty.
        if (mode == -1) {
            Color color = CellAttributes3.getColor2(attributeStore, 268435479, style.fillIndex);
            if (color == null) return;
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", ColorNames.patternTypes[0]);
            pattern.addElement("bgColor").addAttribute("rgb", ColorMapReader.toArgbHex(color.getRGB()));
        } else if (mode == 0 || mode == 2) {
            cellImageWriter.writeFillElement(attributeStore, 268435479, style.fillIndex, fill);
        } else if (mode == Integer.MAX_VALUE) {
            Element pattern = fill.addElement("patternFill");
            pattern.addAttribute("patternType", "none");
            pattern.addElement("bgColor").addAttribute("auto", "1");
        }
    }

    private void writeFill(Element fill, CellStyle2 style, int type,
                           boolean onlyColor) {
        // This adds its own fill child, so callers pass the dxf element itself. writeFillPattern
        // instead expects the fill element to exist already.
        fill = fill.addElement("fill");
        if (style.hasFill()) {
            if (onlyColor) {
                Element pattern = fill.addElement("patternFill");
                // With onlyColor, type 11 or -1 gives no pattern and type 12 gives a solid
                // automatic foreground. Any other type leaves patternFill without attributes.
                if (type == 11 || type == -1) {
                    pattern.addAttribute("patternType", "none");
                    pattern.addElement("fgColor").addAttribute("indexed", "64");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                } else if (type == 12) {
                    pattern.addAttribute("patternType", "solid");
                    pattern.addElement("fgColor").addAttribute("auto", "1");
                    pattern.addElement("bgColor").addAttribute("indexed", "65");
                }
            } else {
                cellImageWriter.writeFillElement(attributeStore, 268435479, style.fillIndex, fill);
            }
        } else {
            Element pattern = fill.addElement("patternFill");
            // Without a fill, type 11 wins over any font color the style carries.
            if (type == 11) {
                pattern.addAttribute("patternType", "none");
                pattern.addElement("fgColor").addAttribute("indexed", "64");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            } else if (!onlyColor && style.color != null) {
                pattern.addAttribute("patternType", "solid");
                // FF is prefixed as the alpha byte ahead of the value from toRgbHex.
                pattern.addElement("fgColor").addAttribute("rgb",
                        "FF" + ColorMapReader.toRgbHex(style.color.getRGB()));
                pattern.addElement("bgColor").addAttribute("indexed", "64");
            } else {
                pattern.addAttribute("patternType", "solid");
                pattern.addElement("fgColor").addAttribute("auto", "1");
                pattern.addElement("bgColor").addAttribute("indexed", "65");
            }
        }
    }

    /**
     * Writes dxf entries for the indexes used by table styles (record kind 23) and then pivot
     * table styles (record kind 24).
     */
    private void writeDxfs(Element out) {
        Object[] objs = sheetView.getRecords(0, 23);
        // Slot 0 of the record array is not a style record. A null or one-element array gives no
        // styles, and a three-element array gives two styles at slots 1 and 2.
        int len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                TableStyle stRecord = (TableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // These positions of a table style's index list are never written here, so
                    // their indexes do not reach dxfList through this loop.
                    if (i == 2 || i == 4 || i == 6 || i == 8) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
        objs = sheetView.getRecords(0, 24);
        len = objs == null || objs.length == 1 ? 0 : objs.length - 1;
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                PivotTableStyle stRecord = (PivotTableStyle) objs[k + 1];
                int[] intdxf = stRecord.getDxfIndexes();
                for (int i = 0; i < intdxf.length; i++) {
                    // For pivot styles the skipped positions are 4, 6, 8 and 10 rather than the
                    // table-style set.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        continue;
                    }
                    if (intdxf[i] >= 0) {
                        if (dxfList == null) {
                            dxfList = new Vector();
                        }
                        if (columnList == null) {
                            columnList = new Vector();
                        }
                        if (dxfList.indexOf(Integer.valueOf(intdxf[i])) < 0) {
                            writeCellFormatDxf(out.addElement("dxf"), styleTable.getStyle(intdxf[i]));
                            dxfList.add(Integer.valueOf(intdxf[i]));
                        }
                    }
                }
            }
        }
    }
}
