package app.docx.drawing;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.chart.style.ColorPalette;
import doc.api.DocumentView;
import app.doc.model.DocumentModel;
import app.editor.input.TextContent;
import app.graphics.tools.Defaults;
import app.export.html.ColorParser;
import app.doc.field.FormatUtils;
import app.office.kit.DocUtil;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.tablestyle2.PresentationExporter;
import app.drawing.reader.ObjectLayouter;
import app.props.ColorScheme;
import app.sheet.edit4.TableObject;
import app.sheet.style.CellStyle;
import app.sheet.style.StyleRecordAdapter;
import app.sheet.style.StyleUtil;
import app.slide.layout.SheetModel;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.io.EXMLWriter;

public class ShapeWriter {
    private int appType;
    protected DocumentContext context;
    protected ShapeXmlWriter2 defaults;
    private PresentationExporter document;
    private ChartRelations chartRelations;
    private Namespace namespace;
    protected Relationships drawingContext;
    private Relationships layout;
    private HashMap styleMap;
    private HashMap elementCache;
    private ArrayList pendingElements;
    private Element rootElement;
    protected boolean copyMode;
    private ArrayList collectedItems;
    private int currentIndex = -1;
    private DocumentModel chartModel;
    private boolean hasExtension;
    private int depth;
    private boolean mongolianEnabled = false;
    private SheetModel canvasContext;
    private EXMLWriter xmlWriter;

    private void writeTableObject(Element tblElement, ISolidObject object) {
        try {
            Element body = context.addDrawingElement(tblElement, "tbl");
            TextContent textContent = (TextContent) object.getDataByPointer();
            int tableIndex = -1;
            DoorData sheet = object.getCellObjectSheet();
            if (textContent != null) {
                RowSpanElement rowSpan = textContent.getOrCreateModel();
                if (rowSpan != null) {
                    FtRangeAttr rangeAttr = (FtRangeAttr) sheet.getAt(rowSpan.getStartRow(null), 0);
                    if (rangeAttr != null) {
                        tableIndex = ShortPairTable.lookup(rangeAttr.getPairKey(), 16048);
                        // The index must fall between 0 and sheet.getFlags(89), with both ends
                        // allowed. Outside that range the method returns at once, and the "tbl"
                        // element added above is left with no children.
                        if (tableIndex < 0 || tableIndex > sheet.getFlags(89)) {
                            return;
                        }
                    }
                }
            }
            // tableIndex stays -1 when there is no text content, no model, or no attribute at the
            // start row. In that case no table body is written.
            if (tableIndex != -1) {
                writeTableBody(tableIndex, sheet, body, textContent, object.getHeight());
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeTableBody(int tableIndex, DoorData sheet, Element body, TextContent textContent, float height) {
        TableObject table = (TableObject) sheet.getAt(89, tableIndex);
        if (table == null) {
            return;
        }
        SpreadsheetView view = sheet.getData().getView();
        SheetModel2 sheetModel = view.getSheetByIndex(table.getSheetIndex());
        if (sheetModel == null) {
            return;
        }
        DoorData tableData = sheetModel.getDoorData();
        if (tableData == null) {
            return;
        }
        int rowCount = table.getRowCount();
        // One fewer column than getColumnCount() reports is used. The width array, the gridCol
        // loop and the per-row tc loop all share this count, so each row gets as many tc elements
        // as there are gridCol entries.
        int colCount = table.getColumnCount() - 1;
        float[] rowHeights = new float[rowCount];
        float[] colWidths = new float[colCount];
        for (int i = 0; i < colCount; i++) {
            colWidths[i] = table.getColumnWidthAt(i);
        }
        for (int i = 0; i < rowCount; i++) {
            rowHeights[i] = table.getRowHeightAt(i);
        }
        // The relations are set on defaults before defaults.writeFill is called below.
        defaults.setPptRelations(layout);
        ISolidObject solidObject = textContent.getSolidObject();
        Element tblPr = context.addDrawingElement(body, "tblPr");
        int[] borderFlags = canvasContext.getBorderFlags();
        ColorPalette palette = canvasContext.getPalette();
        int[] styleFlags = table.getStyleData().getSettings();
        AttrTable shareAttLib = solidObject.getShareAttLib();
        // Each fill/effect group is checked the same way. Output is written only when at least one
        // attribute triple has a lead value outside the set listed in hasOnlyNoneBorders.
        if (!hasOnlyNoneBorders(shareAttLib, solidObject.getFillAttRow(), solidObject.getFillAttLib(), styleFlags[0])) {
            defaults.writeFill(tblPr, solidObject);
        }
        if (!hasOnlyNoneBorders(shareAttLib, solidObject.getShadowAttRow(), solidObject.getShadowAttLib(), styleFlags[0])
                || !hasOnlyNoneBorders(shareAttLib, solidObject.getReflectAttRow(), solidObject.getReflectAttLib(), styleFlags[0])
                || !hasOnlyNoneBorders(shareAttLib, solidObject.getShineAttRow(), solidObject.getShineAttLib(), styleFlags[0])) {
            context.getTagHelper().writeStyleRefs(solidObject, tblPr);
        }
        // The returned style index is passed on to writeCellBorders. There, values of 500 and
        // above turn off the fallback edges for cells without an explicit line.
        int styleIndex = writeTableStyleOptions(tblPr, styleFlags, canvasContext.getParam());
        Element tblGrid = context.addDrawingElement(body, "tblGrid");
        for (int i = 0; i < colCount; i++) {
            Element gridCol = context.addDrawingElement(tblGrid, "gridCol");
            // The width is divided by POINT_TO_PIXEL and multiplied by 12700 EMU per point, then
            // truncated. A column that comes to 10 points after the division is written as
            // w="127000".
            gridCol.addAttribute("w", String.valueOf((int) (colWidths[i] * 12700.0f / DlgUtility.POINT_TO_PIXEL)));
        }
        writeTableCells(body, view, rowHeights, rowCount, colCount, sheetModel, tableData, palette, borderFlags, styleIndex);
    }

    /**
     * Attributes are read as triples, and only the first short of each triple is tested. The
     * result is true when every lead value is in the listed set, and also when there are no
     * attributes or fewer than three entries.
     */
    private boolean hasOnlyNoneBorders(AttrTable share, int att, int library, int styleIndex) {
        short[] attributes = share.getBorderAttrs(att, library);
        if (attributes == null || attributes.length < 3) {
            return true;
        }
        for (int i = 0, length = attributes.length; i < length; i += 3) {
            short borderX = attributes[i];
            if (borderX != 195 && borderX != -32766 && borderX != -32765 && borderX != -32767 && borderX != -229 && borderX != -104) {
                return false;
            }
        }
        return true;
    }

    /**
     * A flag value of exactly 2 turns an option on. Note the index mapping: [1] firstRow, [4]
     * firstCol, [2] lastRow, [5] lastCol, [3] bandRow, [6] bandCol. tableStyleId is added after
     * the attributes, and only when the helper returns a non-empty id.
     */
    private int writeTableStyleOptions(Element tblPr, int[] styleFlags, DocumentView sheet) {
        int indx = styleFlags[0];
        if (styleFlags[1] == 2) {
            tblPr.addAttribute("firstRow", "1");
        }
        if (styleFlags[4] == 2) {
            tblPr.addAttribute("firstCol", "1");
        }
        if (styleFlags[2] == 2) {
            tblPr.addAttribute("lastRow", "1");
        }
        if (styleFlags[5] == 2) {
            tblPr.addAttribute("lastCol", "1");
        }
        if (styleFlags[3] == 2) {
            tblPr.addAttribute("bandRow", "1");
        }
        if (styleFlags[6] == 2) {
            tblPr.addAttribute("bandCol", "1");
        }
        String tableStyleId = document.getHelper().resolveTableStyleId(sheet, indx);
        if (ColorParser.isNonEmptyString(tableStyleId)) {
            context.addDrawingElement(tblPr, "tableStyleId").addText(tableStyleId);
        }
        return indx;
    }

    private void writeTableCells(Element body, SpreadsheetView view, float[] rowHeights, int rowCount, int colCount, SheetModel2 sheet, DoorData table, ColorPalette palette, int[] borders, int tableStyle) {
        StyleRecordAdapter styleRecord = StyleUtil.getStyleTable(sheet);
        CellStyle defaultStyle = styleRecord.getCellStyle(sheet.getStyleIndex());
        int[] borderIndexes = DocUtil.getCellBorderFlags(table);
        // Slots 0 and 2 fall back to 1000 * Defaults.defaultLineWidth, and slots 1 and 3 fall back
        // to 0. Each slot uses the default cell style's value only when its matching hasWidth flag
        // is set.
        int[] defaultWidths = new int[4];
        CellStyle defaultCellStyle = defaultStyle;
        if (defaultCellStyle != null && defaultCellStyle.hasWidth0) {
            defaultWidths[0] = defaultCellStyle.width0;
        } else {
            defaultWidths[0] = (int) (1000.0f * Defaults.defaultLineWidth);
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth1) {
            defaultWidths[1] = defaultCellStyle.width1;
        } else {
            defaultWidths[1] = 0;
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth2) {
            defaultWidths[2] = defaultCellStyle.width2;
        } else {
            defaultWidths[2] = (int) (1000.0f * Defaults.defaultLineWidth);
        }
        if (defaultCellStyle != null && defaultCellStyle.hasWidth3) {
            defaultWidths[3] = defaultCellStyle.width3;
        } else {
            defaultWidths[3] = 0;
        }
        Vector mergedRanges;
        // The merge list is cloned, so the cell loop iterates over its own Vector rather than the
        // one held by the sheet.
        if (sheet.getMergedRanges() != null) {
            mergedRanges = (Vector) sheet.getMergedRanges().clone();
        } else {
            mergedRanges = new Vector();
        }
        // A missing value or -2 leaves the style at -1, and writeBorderLine writes nothing for -1.
        // Color and width are read only when a style is present. In writeCellBorders the top
        // settings feed the horizontal edges (lnT/lnB) and the bottom settings feed the vertical
        // edges (lnL/lnR).
        Integer topBorderItem = (Integer) table.getAt(203, 18);
        Color topBorderColor = null;
        float topBorderWidth = 0.0f;
        int topBorderStyle = -1;
        if (topBorderItem != null && topBorderItem != -2) {
            topBorderStyle = topBorderItem;
            topBorderItem = (Integer) table.getAt(203, 19);
            if (topBorderItem != null) {
                topBorderColor = TableHelper.toColor(topBorderItem);
            }
            Float topBorderWidthObj = (Float) table.getAt(203, 20);
            if (topBorderWidthObj != null) {
                topBorderWidth = topBorderWidthObj;
            }
        }
        Integer bottomBorderItem = (Integer) table.getAt(203, 21);
        int bottomBorderStyle = -1;
        float bottomBorderWidth = 0.0f;
        Color bottomBorderColor = null;
        if (bottomBorderItem != null && bottomBorderItem != -2) {
            bottomBorderStyle = bottomBorderItem;
            bottomBorderItem = (Integer) table.getAt(203, 22);
            if (bottomBorderItem != null) {
                bottomBorderColor = TableHelper.toColor(bottomBorderItem);
            }
            Float bottomBorderWidthObj = (Float) table.getAt(203, 23);
            if (bottomBorderWidthObj != null) {
                bottomBorderWidth = bottomBorderWidthObj;
            }
        }
        for (int i = 0; i < rowCount; i++) {
            Element tr = context.addDrawingElement(body, "tr");
            tr.addAttribute("h", String.valueOf((int) (rowHeights[i] * 12700.0f / DlgUtility.POINT_TO_PIXEL)));
            // Columns at or beyond max read no cell data. They get a fresh CellStyle built from
            // the table.
            int max = DocUtil.getMergedRowCount(i, colCount, sheet);
            for (int j = 0; j < colCount; j++) {
                Element tc = context.addDrawingElement(tr, "tc");
                CellData cell = null;
                Element txBody = context.addDrawingElement(tc, "txBody");
                Element tcPr = context.addDrawingElement(tc, "tcPr");
                if (max > j) {
                    cell = sheet.getCellAt(i, j);
                }
                CellStyle style = null;
                if (cell != null) {
                    style = styleRecord.getCellStyle(cell.getStyleIndex());
                }
                if (style == null) {
                    style = new CellStyle(table);
                }
                boolean mainCell = false;
                CellRange copyMainRange = null;
                // Worked example for a range covering rows 1-2 and cols 0-1. (1,0) gets rowSpan=2
                // and gridSpan=2 and is the main cell. (2,0) gets gridSpan=2 and vMerge. (1,1)
                // gets rowSpan=2 and hMerge. (2,1) matches no branch that sets isSet, so it ends
                // up with hMerge and vMerge. The first range that sets isSet wins.
                if (style.isMergeable && style.hasMergeInfo) {
                    boolean isSet = false;
                    boolean isInRange = false;
                    for (int size = mergedRanges.size(), k = 0; k < size; k++) {
                        CellRange range = (CellRange) mergedRanges.get(k);
                        if (range != null) {
                            int startRow = range.getStartRow();
                            int endRow = range.getEndRow();
                            int startCol = range.getStartCol();
                            int endCol = range.getEndCol();
                            if (j == startCol) {
                                if (i == startRow) {
                                    mainCell = true;
                                    copyMainRange = range;
                                    int rSize = endRow - startRow;
                                    if (rSize > 0) {
                                        tc.addAttribute("rowSpan", String.valueOf(rSize + 1));
                                    }
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    isSet = true;
                                    break;
                                }
                                // Together with the endRow branch below, this covers startRow < i
                                // <= endRow in the range's first column. Such rows are
                                // continuation cells that repeat the column span.
                                if (i > startRow && i < endRow) {
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    tc.addAttribute("vMerge", "1");
                                    isSet = true;
                                    break;
                                }
                                if (i == endRow) {
                                    int cSize = endCol - startCol;
                                    if (cSize > 0) {
                                        tc.addAttribute("gridSpan", String.valueOf(cSize + 1));
                                    }
                                    tc.addAttribute("vMerge", "1");
                                    isSet = true;
                                    break;
                                }
                            } else {
                                if (i == startRow) {
                                    if (j > startCol && j <= endCol) {
                                        int rSize = endRow - startRow;
                                        if (rSize > 0) {
                                            tc.addAttribute("rowSpan", String.valueOf(rSize + 1));
                                        }
                                        tc.addAttribute("hMerge", "1");
                                        isSet = true;
                                        break;
                                    }
                                    continue;
                                }
                                if (i < startRow || i > endRow || j < startCol || j > endCol) {
                                    continue;
                                }
                                // Inside a range but not on its first row or first column. The
                                // loop keeps checking the remaining ranges before this is used as
                                // the fallback.
                                isInRange = true;
                            }
                        }
                    }
                    if (!isSet) {
                        if (isInRange) {
                            tc.addAttribute("hMerge", "1");
                            tc.addAttribute("vMerge", "1");
                        } else {
                            // A cell in no merged range is written as its own main cell.
                            mainCell = true;
                        }
                    }
                    writeTextBody(txBody, cell, mainCell, sheet, i, j);
                } else {
                    // Cells whose style is not mergeable, or has no merge info, always write their
                    // text as a main cell.
                    writeTextBody(txBody, cell, true, sheet, i, j);
                }
                writeBodyProperties(tcPr, style, i, j, sheet, borderIndexes, defaultWidths, defaultCellStyle);
                CellStyle backStyle = style;
                // copyMainRange is set only at a range's top-left cell. Borders there use the
                // top-left cell's style, whose bottom and right fields are assigned directly below
                // so the span's outer edges are drawn on it.
                if (mainCell && copyMainRange != null) {
                    int copyStartRow = copyMainRange.getStartRow();
                    int copyStartCol = copyMainRange.getStartCol();
                    CellData mainCellData = sheet.getCellAt(copyStartRow, copyStartCol);
                    if (mainCellData != null) {
                        CellStyle mainCellStyle = styleRecord.getCellStyle(mainCellData.getStyleIndex());
                        if (mainCellStyle != null) {
                            backStyle = mainCellStyle;
                        }
                        int endRow = copyMainRange.getEndRow();
                        int endCol = copyMainRange.getEndCol();
                        CellStyle tmpStyle = null;
                        // i is the range's start row here, so this branch means the range begins
                        // on the last table row. The main style takes this cell's bottom edge only
                        // if its own is -1.
                        if (i == rowCount - 1) {
                            if (mainCellStyle.bottomLineStyle == -1) {
                                mainCellStyle.bottomLineWidth = style.bottomLineWidth;
                                mainCellStyle.bottomLineStyle = style.bottomLineStyle;
                                mainCellStyle.bottomColor = style.bottomColor;
                            }
                        } else if (endRow != rowCount - 1) {
                            tmpStyle = styleRecord.getCellStyle(sheet.getCellAt(endRow + 1, j).getStyleIndex());
                            if (tmpStyle != null) {
                                if (endRow != 0) {
                                    mainCellStyle.bottomColor = tmpStyle.topColor;
                                    mainCellStyle.bottomLineWidth = tmpStyle.topLineWidth;
                                    mainCellStyle.bottomLineStyle = tmpStyle.topLineStyle;
                                } else if (mainCellStyle.bottomLineStyle != tmpStyle.topLineStyle && mainCellStyle.bottomLineStyle == -2) {
                                    mainCellStyle.bottomColor = tmpStyle.topColor;
                                    mainCellStyle.bottomLineWidth = tmpStyle.topLineWidth;
                                    mainCellStyle.bottomLineStyle = tmpStyle.topLineStyle;
                                }
                            }
                        }
                        // This mirrors the bottom-edge rule for the right edge. It reads the left
                        // edge of the cell just right of the range (same row, endCol + 1).
                        if (j == colCount - 1) {
                            if (mainCellStyle.rightLineStyle == -1) {
                                mainCellStyle.rightLineWidth = style.rightLineWidth;
                                mainCellStyle.rightLineStyle = style.rightLineStyle;
                                mainCellStyle.rightColor = style.rightColor;
                            }
                        } else if (endCol != colCount - 1) {
                            tmpStyle = styleRecord.getCellStyle(sheet.getCellAt(i, endCol + 1).getStyleIndex());
                            if (tmpStyle != null) {
                                if (endCol != 0) {
                                    mainCellStyle.rightColor = tmpStyle.leftColor;
                                    mainCellStyle.rightLineWidth = tmpStyle.leftLineWidth;
                                    mainCellStyle.rightLineStyle = tmpStyle.leftLineStyle;
                                } else if (mainCellStyle.rightLineStyle != tmpStyle.leftLineStyle && mainCellStyle.rightLineStyle == -2) {
                                    mainCellStyle.rightColor = tmpStyle.leftColor;
                                    mainCellStyle.rightLineWidth = tmpStyle.leftLineWidth;
                                    mainCellStyle.rightLineStyle = tmpStyle.leftLineStyle;
                                }
                            }
                        }
                    }
                }
                writeCellBorders(backStyle, tcPr, defaultCellStyle, i, j, rowCount, colCount, topBorderColor, topBorderWidth, topBorderStyle, bottomBorderColor, bottomBorderWidth, bottomBorderStyle, tableStyle);
                writeFill(styleRecord, tcPr, style, sheet, i, j, palette, borders);
                // Only flag values 1 through 7 produce the tcDH extension. Other values, including
                // 0 and negatives, add no extLst.
                int idValue = sheet.getCellFlag(i, j, 16270);
                if (idValue > 0 && idValue <= 7) {
                    Element extLst = context.addDrawingElement(tcPr, "extLst");
                    Element ext = context.addDrawingElement(extLst, "ext");
                    ext.addAttribute("uri", "{0D108BD9-81ED-4DB2-BD59-A6C34878D82A}");
                    Element tcDH = context.addDrawingElement(ext, "tcDH");
                    tcDH.addAttribute("val", Integer.toString(idValue));
                }
            }
        }
    }

    /**
     * Edge codes: 0 left, 1 right, 2 top, 3 bottom, 4 top-left to bottom-right, 5 bottom-left to
     * top-right. A line style of -1 means no explicit line for the edge, and -2 becomes noFill in
     * writeBorderLine.
     */
    private void writeCellBorders(CellStyle cellStyle, Element tcPr, CellStyle mergeStyle, int i, int j, int rowCount, int colCount, Color topBorderColor, float topBorderWidth, int topBorderStyle, Color bottomBorderColor, float bottomBorderWidth, int bottomBorderStyle, int tableStyle) {
        if (cellStyle.hasLeftLine) {
            // An explicit left flag with style -1: interior columns take the table-wide setting,
            // and the first column takes the default cell style's left line.
            if (cellStyle.leftLineStyle == -1) {
                if (j != 0) {
                    writeBorderLine(tcPr, 0, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasLeftLine) {
                    writeBorderLine(tcPr, 0, mergeStyle.leftLineStyle, mergeStyle.leftLineWidth, mergeStyle.leftColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 0, cellStyle.leftLineStyle, cellStyle.leftLineWidth, cellStyle.leftColor, cellStyle);
            }
        } else if (cellStyle.leftLineStyle == -1) {
            // Without an explicit line, fallback edges are written only for style indexes below
            // 500. They are also skipped when the cell carries the flag with value -2.
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (j != 0 && bottomBorderStyle != -1) {
                    writeBorderLine(tcPr, 0, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (j == 0 && mergeStyle != null && mergeStyle.hasLeftLine) {
                    writeBorderLine(tcPr, 0, mergeStyle.leftLineStyle, mergeStyle.leftLineWidth, mergeStyle.leftColor, mergeStyle);
                }
            }
        }
        if (cellStyle.hasRightLine) {
            if (cellStyle.rightLineStyle == -1) {
                if (j != colCount - 1) {
                    writeBorderLine(tcPr, 1, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasRightLine) {
                    writeBorderLine(tcPr, 1, mergeStyle.rightLineStyle, mergeStyle.rightLineWidth, mergeStyle.rightColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 1, cellStyle.rightLineStyle, cellStyle.rightLineWidth, cellStyle.rightColor, cellStyle);
            }
        } else if (cellStyle.rightLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (j == colCount - 1 && mergeStyle != null && mergeStyle.hasRightLine) {
                    writeBorderLine(tcPr, 1, mergeStyle.rightLineStyle, mergeStyle.rightLineWidth, mergeStyle.rightColor, mergeStyle);
                } else if (j != colCount - 1 && bottomBorderStyle != -1) {
                    writeBorderLine(tcPr, 1, bottomBorderStyle, bottomBorderWidth, bottomBorderColor, null);
                }
            }
        }
        if (cellStyle.hasTopLine) {
            if (cellStyle.topLineStyle == -1) {
                if (i != 0) {
                    writeBorderLine(tcPr, 2, topBorderStyle, topBorderWidth, topBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasTopLine) {
                    writeBorderLine(tcPr, 2, mergeStyle.topLineStyle, mergeStyle.topLineWidth, mergeStyle.topColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 2, cellStyle.topLineStyle, cellStyle.topLineWidth, cellStyle.topColor, cellStyle);
            }
        } else if (cellStyle.topLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (i == 0 && mergeStyle != null && mergeStyle.hasTopLine) {
                    writeBorderLine(tcPr, 2, mergeStyle.topLineStyle, mergeStyle.topLineWidth, mergeStyle.topColor, mergeStyle);
                } else if (i != 0 && topBorderStyle != -1) {
                    writeBorderLine(tcPr, 2, topBorderStyle, topBorderWidth, topBorderColor, null);
                }
            }
        }
        if (cellStyle.hasBottomLine) {
            if (cellStyle.bottomLineStyle == -1) {
                if (i != rowCount - 1) {
                    writeBorderLine(tcPr, 3, topBorderStyle, topBorderWidth, topBorderColor, null);
                } else if (mergeStyle != null && mergeStyle.hasBottomLine) {
                    writeBorderLine(tcPr, 3, mergeStyle.bottomLineStyle, mergeStyle.bottomLineWidth, mergeStyle.bottomColor, mergeStyle);
                }
            } else {
                writeBorderLine(tcPr, 3, cellStyle.bottomLineStyle, cellStyle.bottomLineWidth, cellStyle.bottomColor, cellStyle);
            }
        } else if (cellStyle.bottomLineStyle == -1) {
            if (tableStyle < 500 && (!cellStyle.hasFlag || cellStyle.flagValue != -2)) {
                if (i == rowCount - 1 && mergeStyle != null && mergeStyle.hasBottomLine) {
                    writeBorderLine(tcPr, 3, mergeStyle.bottomLineStyle, mergeStyle.bottomLineWidth, mergeStyle.bottomColor, mergeStyle);
                } else if (i != rowCount - 1 && topBorderStyle != -1) {
                    writeBorderLine(tcPr, 3, topBorderStyle, topBorderWidth, topBorderColor, null);
                }
            }
        }
        // Diagonals have no fallback. They are written only when flagged and the style is neither
        // -1 nor -2.
        if (cellStyle.hasDiagonalDown && cellStyle.diagonalDownStyle != -2 && cellStyle.diagonalDownStyle != -1) {
            writeBorderLine(tcPr, 4, cellStyle.diagonalDownStyle, cellStyle.diagonalDownWidth, cellStyle.diagonalDownColor, cellStyle);
        }
        if (cellStyle.hasDiagonalUp && cellStyle.diagonalUpStyle != -2 && cellStyle.diagonalUpStyle != -1) {
            writeBorderLine(tcPr, 5, cellStyle.diagonalUpStyle, cellStyle.diagonalUpWidth, cellStyle.diagonalUpColor, cellStyle);
        }
    }

    /**
     * type must be 0-5. Any other value adds no element and returns.
     */
    private void writeBorderLine(Element tcPr, int type, int style, float lineWidth, Color color, CellStyle cellStyle) {
        if (style == -1) {
            return;
        }
        Element ln = null;
        switch (type) {
            case 0:
                ln = context.addDrawingElement(tcPr, "lnL");
                break;
            case 1:
                ln = context.addDrawingElement(tcPr, "lnR");
                break;
            case 2:
                ln = context.addDrawingElement(tcPr, "lnT");
                break;
            case 3:
                ln = context.addDrawingElement(tcPr, "lnB");
                break;
            case 4:
                ln = context.addDrawingElement(tcPr, "lnTlToBr");
                break;
            case 5:
                ln = context.addDrawingElement(tcPr, "lnBlToTr");
                break;
        }
        if (ln == null) {
            return;
        }
        // && binds tighter than ||. So noFill is written for any edge whose style is -2, and for a
        // diagonal whose width is 0.
        if ((type == 4 || type == 5) && lineWidth == 0.0f || style == -2) {
            context.addDrawingElement(ln, "noFill");
            return;
        }
        // The width is given in points and stored as EMU at 12700 per point, truncated. A width of
        // 0.5 becomes "6350".
        ln.addAttribute("w", String.valueOf((int) (12700.0f * lineWidth)));
        // The fill, then prstDash, then headEnd and tailEnd are added in this order because the
        // DrawingML line element expects its children in this sequence.
        writeBorderFill(ln, type, color, cellStyle);
        Element prstDash = context.addDrawingElement(ln, "prstDash");
        prstDash.addAttribute("val", toDashType(style));
        Element headEnd = context.addDrawingElement(ln, "headEnd");
        headEnd.addAttribute("type", "none");
        headEnd.addAttribute("w", "med");
        headEnd.addAttribute("len", "med");
        Element tailEnd = context.addDrawingElement(ln, "tailEnd");
        tailEnd.addAttribute("type", "none");
        tailEnd.addAttribute("w", "med");
        tailEnd.addAttribute("len", "med");
    }

    /**
     * With a cellStyle, the color argument is replaced by that style's color for the edge. The
     * argument is used only for table-wide borders, where cellStyle is null. A null color falls
     * back to black.
     */
    private void writeBorderFill(Element ln, int type, Color color, CellStyle cellStyle) {
        ColorScheme blipImage = null;
        int theme = -1;
        if (cellStyle != null) {
            switch (type) {
                case 0:
                    blipImage = cellStyle.leftColorScheme;
                    theme = cellStyle.leftSchemeIndex;
                    color = cellStyle.leftColor;
                    break;
                case 1:
                    blipImage = cellStyle.rightColorScheme;
                    theme = cellStyle.rightSchemeIndex;
                    color = cellStyle.rightColor;
                    break;
                case 2:
                    blipImage = cellStyle.topColorScheme;
                    theme = cellStyle.topSchemeIndex;
                    color = cellStyle.topColor;
                    break;
                case 3:
                    blipImage = cellStyle.bottomColorScheme;
                    theme = cellStyle.bottomSchemeIndex;
                    color = cellStyle.bottomColor;
                    break;
                case 4:
                    blipImage = cellStyle.diagonalDownColorScheme;
                    theme = cellStyle.diagonalDownSchemeIndex;
                    color = cellStyle.diagonalDownColor;
                    break;
                case 5:
                    blipImage = cellStyle.diagonalUpColorScheme;
                    theme = cellStyle.diagonalUpSchemeIndex;
                    color = cellStyle.diagonalUpColor;
                    break;
            }
        }
        if (color == null) {
            color = Color.BLACK;
        }
        // A valid, non-negative scheme index is written as a theme color, with any scheme
        // adjustments applied. Otherwise the RGB value is written.
        if (DoorsUtil.isValidSchemeIndex(theme) && theme >= 0) {
            Element solidFill = context.addDrawingElement(ln, "solidFill");
            Element schemeClr = context.addDrawingElement(solidFill, "schemeClr");
            schemeClr.addAttribute("val", FormatUtils.getThemeColorName(theme));
            if (blipImage != null) {
                context.getElementBuilder().applyBlipImage(blipImage, schemeClr);
            }
        } else {
            Element solidFill2 = context.addDrawingElement(ln, "solidFill");
            Element srgbClr = context.addDrawingElement(solidFill2, "srgbClr");
            srgbClr.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
        }
    }

    /**
     * Codes 1-5 map to preset dashes. Every other code, 0 included, is written as "solid".
     */
    private String toDashType(int n) {
        String dashType = "solid";
        switch (n) {
            case 1:
                dashType = "sysDot";
                break;
            case 2:
                dashType = "sysDash";
                break;
            case 3:
                dashType = "dash";
                break;
            case 4:
                dashType = "dashDot";
                break;
            case 5:
                dashType = "lgDash";
                break;
        }
        return dashType;
    }
}
