package app.style.model;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import app.style.attr.AttributeStore;
import app.style2.CellAttr;
import app.format2.CellStyle2;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.document.format.DocumentConstants;
import app.drawing.reader.ObjectLayouter;
import app.office.util.DocUtil;
import app.border2.TableHelper;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.layout.page.ShapeNode;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;

public class DocxPartWriter extends DocumentContext {
    private int lastListLevel;
    private int bookFoldMode;
    private Object[] rowValues;
    private Object[] cellValues;
    private float fontScale;
    private Vector commentIdNames;
    private boolean convertMode;
    private Vector anchorList;
    private CellAttr defaultParaFormat;
    private boolean abstractNumsReady;

    /**
     * Builds tblPr for one table from the values stored under 203 in styleData. A property is
     * added only when its stored value is present and in range.
     */
    private Element writeTableProperties(Element tbl, DoorData styleData,
            SheetModel2 model, int[] styleDef, CellRef ref, ShapeNode shapeNode,
            CellStyle2 cellStyle) {
        try {
            Element tblPr = addWordElement(tbl, "tblPr");

            boolean hasFrame = false;
            boolean isRTL = textRange.getDirection(ref) == 1;
            if (textRange.isFloating(ref)) {
                Object posVal = styleData.getAt(203, 11);
                if (Integer.valueOf(1).equals(posVal)) {
                    hasFrame = true;
                    Element tblpPr = addWordElement(tblPr, "tblpPr");

                    float padLeft = shapeNode.getLevelLeft();
                    if (padLeft > 0F) {
                        addWordAttribute(tblpPr, "leftFromText",
                                Integer.toString(Math.round(padLeft / DocumentConstants.TWIP_SCALE)));
                    }
                    float padRight = shapeNode.getLevelRight();
                    if (padRight > 0F) {
                        addWordAttribute(tblpPr, "rightFromText",
                                Integer.toString(Math.round(padRight / DocumentConstants.TWIP_SCALE)));
                    }
                    float padUp = shapeNode.getLevelUp();
                    if (padUp > 0F) {
                        addWordAttribute(tblpPr, "topFromText",
                                Integer.toString(Math.round(padUp / DocumentConstants.TWIP_SCALE)));
                    }
                    float padDown = shapeNode.getLevelDown();
                    if (padDown > 0F) {
                        addWordAttribute(tblpPr, "bottomFromText",
                                Integer.toString(Math.round(padDown / DocumentConstants.TWIP_SCALE)));
                    }
                    byte vertAnchor = shapeNode.getVerAlignTo();
                    // Only anchors 1 and 2 are written vertically, while horizontally only 0 and 1
                    // are. Any other value leaves the attribute out rather than indexing past
                    // ANCHOR_VALUES.
                    if (vertAnchor > 0 && vertAnchor < 3) {
                        addWordAttribute(tblpPr, "vertAnchor", ColorNames.ANCHOR_VALUES[vertAnchor]);
                    }
                    byte horzAnchor = shapeNode.getHorAlignTo();
                    if (horzAnchor >= 0 && horzAnchor < 2) {
                        addWordAttribute(tblpPr, "horzAnchor", ColorNames.ANCHOR_VALUES[horzAnchor]);
                    }
                    byte horAlignType = shapeNode.getHorAlignType();
                    if (horAlignType >= 0 && horAlignType < 5) {
                        addWordAttribute(tblpPr, "tblpXSpec", ColorNames.X_SPEC_VALUES[horAlignType]);
                    } else {
                        // Absolute X is the offset in twips plus one. An offset that scales and
                        // rounds to 100 is written as 101.
                        addWordAttribute(tblpPr, "tblpX",
                                Integer.toString(Math.round(shapeNode.getHorOffset() / DocumentConstants.TWIP_SCALE) + 1));
                    }
                    byte verAlignType = shapeNode.getVerAlignType();
                    // A vertical anchor of 2 forces an absolute tblpY even when verAlignType is a
                    // valid index into Y_SPEC_VALUES.
                    if (vertAnchor == 2 || verAlignType < 0 || verAlignType >= 5) {
                        addWordAttribute(tblpPr, "tblpY",
                                Integer.toString(Math.round(shapeNode.getVerOffset() / DocumentConstants.TWIP_SCALE) + 1));
                    } else {
                        addWordAttribute(tblpPr, "tblpYSpec", ColorNames.Y_SPEC_VALUES[verAlignType]);
                    }
                    // tblOverlap goes on tblPr, not on tblpPr, and only for a positioned table.
                    if (!shapeNode.isAllowOverlap()) {
                        Element tblOverlap = addWordElement(tblPr, "tblOverlap");
                        addWordAttribute(tblOverlap, "val", "never");
                    }
                }
            }
            // Alignment and indent are skipped for a positioned table, which is placed by tblpPr
            // instead.
            if (!hasFrame) {
                int align = DocUtil.getTableAlignment(ref, styleData, isRTL, document, (AttributeStore) textRange);
                // The alignment is clamped so it always indexes JUSTIFICATION_VALUES within 0..2.
                if (align < 0 || align > 2) {
                    align = 0;
                }
                Element jc = addWordElement(tblPr, "jc");
                addWordAttribute(jc, "val", ColorNames.JUSTIFICATION_VALUES[align]);
                // An indent is written only when the table sits at its leading edge: index 0 for
                // left-to-right or index 2 for right-to-left. A centred or trailing table ignores
                // the stored indent.
                if ((!isRTL && align == 0) || (isRTL && align == 2)) {
                    Integer indent = (Integer) styleData.getAt(203, 10);
                    if (indent != null) {
                        Element tblInd = addWordElement(tblPr, "tblInd");
                        addWordAttribute(tblInd, "w", Integer.toString(DocUtil.scaleLength(indent.intValue()) / 50));
                        addWordAttribute(tblInd, "type", "dxa");
                    }
                }
            }
            if (isRTL) {
                addWordElement(tblPr, "bidiVisual");
            }
            Integer width = (Integer) styleData.getAt(203, 5);
            if (width != null && width > 0) {
                Element tblW = addWordElement(tblPr, "tblW");
                Integer wType = (Integer) styleData.getAt(203, 8);
                // A type of 1 means percentage. The value is capped at 600000 and divided by 20,
                // so 600000 becomes 30000, and 100000 becomes 5000. Any other type is scaled and
                // capped at 1584000, and dividing that by 50 writes at most 31680 dxa.
                if (wType != null && wType == 1) {
                    int w = width;
                    if (w > 600000) {
                        w = 600000;
                    }
                    addWordAttribute(tblW, "w", Integer.toString(w / 20));
                    addWordAttribute(tblW, "type", "pct");
                } else {
                    int w = DocUtil.scaleLength(width);
                    if (w > 1584000) {
                        w = 1584000;
                    }
                    addWordAttribute(tblW, "w", Integer.toString(w / 50));
                    addWordAttribute(tblW, "type", "dxa");
                }
            }
            Integer spacing = (Integer) styleData.getAt(203, 0);
            if (spacing != null) {
                // A positive spacing is scaled and divided by 100, and -1 writes an explicit zero.
                // Zero or any other negative value writes no element at all.
                if (spacing > 0) {
                    Element cellSpacing = addWordElement(tblPr, "tblCellSpacing");
                    addWordAttribute(cellSpacing, "w", Integer.toString(DocUtil.scaleLength(spacing.intValue()) / 100));
                    addWordAttribute(cellSpacing, "type", "dxa");
                } else if (spacing == -1) {
                    Element cellSpacing = addWordElement(tblPr, "tblCellSpacing");
                    addWordAttribute(cellSpacing, "w", "0");
                    addWordAttribute(cellSpacing, "type", "dxa");
                }
            }
            // Outer table borders from CellStyle2
            boolean hasBorders = false;
            Element topBorder = null;
            Element leftBorder = null;
            Element bottomBorder = null;
            Element rightBorder = null;
            Element insideHBorder = null;
            Element insideVBorder = null;

            // Border elements are created detached and attached only later, so tblBorders is never
            // added empty. A style of -1 means no border.
            if (cellStyle.hasTopBorder && cellStyle.topBorderStyle != -1) {
                hasBorders = true;
                topBorder = createWordElement("top");
                writeBorder(topBorder, cellStyle.topBorderStyle, cellStyle.topBorderColor, cellStyle.topBorderWidth, false);
            }
            if (cellStyle.hasLeftBorder && cellStyle.leftBorderStyle != -1) {
                hasBorders = true;
                leftBorder = createWordElement("left");
                writeBorder(leftBorder, cellStyle.leftBorderStyle, cellStyle.leftBorderColor, cellStyle.leftBorderWidth, false);
            }
            if (cellStyle.hasBottomBorder && cellStyle.bottomBorderStyle != -1) {
                hasBorders = true;
                bottomBorder = createWordElement("bottom");
                writeBorder(bottomBorder, cellStyle.bottomBorderStyle, cellStyle.bottomBorderColor, cellStyle.bottomBorderWidth, false);
            }
            if (cellStyle.hasRightBorder && cellStyle.rightBorderStyle != -1) {
                hasBorders = true;
                rightBorder = createWordElement("right");
                writeBorder(rightBorder, cellStyle.rightBorderStyle, cellStyle.rightBorderColor, cellStyle.rightBorderWidth, false);
            }

            // Inside horizontal/vertical borders from DoorData
            Integer insideHStyle = (Integer) styleData.getAt(203, 18);
            if (insideHStyle != null && insideHStyle >= 0) {
                hasBorders = true;
                // Colour and size are optional. A missing colour is passed as null and a missing
                // size as 0.
                Color insideHColor = null;
                Integer cv = (Integer) styleData.getAt(203, 19);
                if (cv != null) {
                    insideHColor = TableHelper.toColor(cv);
                }
                float insideHSize = 0;
                Float sv = (Float) styleData.getAt(203, 20);
                if (sv != null) insideHSize = sv;
                insideHBorder = createWordElement("insideH");
                writeBorder(insideHBorder, insideHStyle, insideHColor, insideHSize, false);
            }
            Integer insideVStyle = (Integer) styleData.getAt(203, 21);
            if (insideVStyle != null && insideVStyle >= 0) {
                hasBorders = true;
                Color insideVColor = null;
                Integer cv = (Integer) styleData.getAt(203, 22);
                if (cv != null) {
                    insideVColor = TableHelper.toColor(cv);
                }
                float insideVSize = 0;
                Float sv = (Float) styleData.getAt(203, 23);
                if (sv != null) insideVSize = sv;
                insideVBorder = createWordElement("insideV");
                writeBorder(insideVBorder, insideVStyle, insideVColor, insideVSize, false);
            }

            // Borders are attached in a fixed order: top, left, bottom, right, insideH, insideV.
            if (hasBorders) {
                Element tblBorders = addWordElement(tblPr, "tblBorders");
                if (topBorder != null) tblBorders.add(topBorder);
                if (leftBorder != null) tblBorders.add(leftBorder);
                if (bottomBorder != null) tblBorders.add(bottomBorder);
                if (rightBorder != null) tblBorders.add(rightBorder);
                if (insideHBorder != null) tblBorders.add(insideHBorder);
                if (insideVBorder != null) tblBorders.add(insideVBorder);
            }
            if (cellStyle.hasShading) {
                writeShadingElement(tblPr, cellStyle);
            }
            Integer layoutType = (Integer) styleData.getAt(203, 6);
            // Only layout type 0 produces a fixed layout. Any other value, or none, writes
            // nothing.
            if (layoutType != null && layoutType == 0) {
                Element tblLayout = addWordElement(tblPr, "tblLayout");
                addWordAttribute(tblLayout, "type", "fixed");
            }
            // The margins must be exactly four values in top, left, bottom, right order, each
            // divided by 50. For example, 5000 becomes 100 dxa.
            if (styleDef != null && styleDef.length == 4) {
                Element tblCellMar = addWordElement(tblPr, "tblCellMar");
                Element top = addWordElement(tblCellMar, "top");
                addWordAttribute(top, "w", Integer.toString(styleDef[0] / 50));
                addWordAttribute(top, "type", "dxa");
                Element left = addWordElement(tblCellMar, "left");
                addWordAttribute(left, "w", Integer.toString(styleDef[1] / 50));
                addWordAttribute(left, "type", "dxa");
                Element bottom = addWordElement(tblCellMar, "bottom");
                addWordAttribute(bottom, "w", Integer.toString(styleDef[2] / 50));
                addWordAttribute(bottom, "type", "dxa");
                Element right = addWordElement(tblCellMar, "right");
                addWordAttribute(right, "w", Integer.toString(styleDef[3] / 50));
                addWordAttribute(right, "type", "dxa");
            }
            // Conditional formatting switches, also packed into the tblLook bit mask
            int[] tableLooks = (int[]) styleData.getAt(203, 7);
            // Only a seven-entry array is used and index 0 is never read. Entries 1, 2, 4 and 5
            // turn on when equal to 2, while the band entries 3 and 6 are inverted: a 0 there sets
            // noHBand or noVBand. For example, first row and first column on with both bands off
            // gives 32|128|512|1024 = 1696 for the val mask.
            if (tableLooks != null && tableLooks.length == 7) {
                String firstRow = "0";
                String lastRow = "0";
                String firstColumn = "0";
                String lastColumn = "0";
                String noHBand = "0";
                String noVBand = "0";
                int looks = 0;
                if (tableLooks[1] == 2) {
                    looks |= 32;
                    firstRow = "1";
                }
                if (tableLooks[2] == 2) {
                    looks |= 64;
                    lastRow = "1";
                }
                if (tableLooks[4] == 2) {
                    looks |= 128;
                    firstColumn = "1";
                }
                if (tableLooks[5] == 2) {
                    looks |= 256;
                    lastColumn = "1";
                }
                if (tableLooks[3] == 0) {
                    looks |= 512;
                    noHBand = "1";
                }
                if (tableLooks[6] == 0) {
                    looks |= 1024;
                    noVBand = "1";
                }
                Element tblLook = addWordElement(tblPr, "tblLook");
                addWordAttribute(tblLook, "val", ColorMapReader.toHexString(looks));
                addWordAttribute(tblLook, "firstRow", firstRow);
                addWordAttribute(tblLook, "lastRow", lastRow);
                addWordAttribute(tblLook, "firstColumn", firstColumn);
                addWordAttribute(tblLook, "lastColumn", lastColumn);
                addWordAttribute(tblLook, "noHBand", noHBand);
                addWordAttribute(tblLook, "noVBand", noVBand);
            }

            Boolean tableDoc = (Boolean) styleData.getAt(203, 33);
            if (tableDoc != null && tableDoc.booleanValue()) {
                Element extLst = addWordElement(tblPr, "extLst");
                Element ext = addWordElement(extLst, "ext");
                Element tblDoc = addWordElement(ext, "tblDoc");
                addWordAttribute(tblDoc, "val", "1");
            }

            return tblPr;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    private Element writeRowProperties(Element tr, int row, SheetModel2 layout) {
        Element trPr = addWordElement(tr, "trPr");
        // Splitting across pages is forbidden only when attribute 16261 is exactly 0.
        boolean b = layout.getRowAttr(row, 16261) == 0;
        if (b) {
            addWordElement(trPr, "cantSplit");
        }
        int rowHeight = layout.getRowAttr(row, 16260);
        // Integer.MAX_VALUE marks an unset height, and it is treated like zero so that no trHeight
        // is written.
        if (rowHeight == Integer.MAX_VALUE) {
            rowHeight = 0;
        }
        if (rowHeight > 0) {
            Element trHeight = addWordElement(trPr, "trHeight");
            int rowHeightType = layout.getRowAttr(row, 16269);
            // Only type 1 adds hRule="exact". Any other type omits hRule. The height is divided by
            // 50, so 15000 becomes 300.
            if (rowHeightType == 1) {
                addWordAttribute(trHeight, "hRule", "exact");
            }
            addWordAttribute(trHeight, "val", Integer.toString(rowHeight / 50));
        }
        int isHeader = layout.getRowAttr(row, 16262);
        if (isHeader == 1) {
            addWordElement(trPr, "tblHeader");
        }
        return trPr;
    }

    private void writeCell(Element tr, DoorData d, SheetModel2 layout, int row, int col, int span, CellStyle2 cellStyle, boolean isRTL, int[] pad, CellStyle2 table, int state) throws Exception {
        Element tc = addWordElement(tr, "tc");
        Object data;
        Object[] obj;
        int size;
        writeTableCellProperties(tc, layout, row, col, span, cellStyle, isRTL, pad, table, state);
        // State 2 writes one empty paragraph so the cell still holds a paragraph. A pPr is added
        // only while abstractNumsReady is false and a default format exists.
        if (state == 2) {
            Element p = addWordElement(tc, "p");
            if (!this.abstractNumsReady && this.defaultParaFormat != null) {
                addFrameProperties(addWordElement(p, "pPr"), this.defaultParaFormat);
            }
        } else {
            data = TableHelper.getCellValue(layout, row, col);
            // Only a CellRange value writes content, and any other cell value leaves the cell with
            // properties only. The end index is inclusive, so start 4 and end 6 write paragraphs
            // 4, 5 and 6.
            if (data instanceof CellRange) {
                CellRange cr = (CellRange) data;
                int r = cr.getStartIndex();
                size = cr.getEndIndex() + 1;
                for (int i = r; i < size; i++) {
                    obj = d.getAllAsArray(i);
                    // writeParagraph returns the element to continue writing into, so tc is
                    // reassigned each time.
                    tc = writeParagraph(tc, obj, d.getFlags(i), null, null, true);
                }
                return;
            }
        }
    }

    private void writeCellObjects(Element p, CellRange cellRange, DoorData attrs) {
        try {
            int row = cellRange.getStartIndex();
            // The range is half-open: the start plus its length is the first index not visited.
            int length = row + cellRange.getLength();

            while (row < length) {
                Object[] cells = attrs.getAllAsArray(row);
                if (cells == null) {
                    ++row;
                    continue;
                }

                int flags = attrs.getFlags(row);

                // Column 0 is never read as a run. The scan stops at the flags count or at the
                // first null entry, whichever comes first.
                for (int col = 1; col < flags && cells[col] != null; ++col) {
                    TextRun autoShape = (TextRun) cells[col];
                    CellRef cellRef = autoShape.getCellRef();
                    int index = this.textRange.getObjectIndex(cellRef);
                    // An index of -2 means the reference has no object, so nothing is written for
                    // it.
                    if (index != -2) {
                        ISolidObject shape = (ISolidObject) this.pageSource.getAt(49, index);
                        // Objects that belong to a parent object are written with that parent
                        if (shape != null && shape.getParentObject() != null) {
                            continue;
                        }

                        // createRun may return a different element, and later shapes are written
                        // into it.
                        p = this.createRun(p, cellRef);
                        this.writeShape(p, shape);
                    }
                }

                ++row;
            }
        } catch (Exception e) {
            // An exception stops the remaining rows, but the runs already added stay in the
            // paragraph.
            ObjectLayouter.logException(e);
        }

    }
}
