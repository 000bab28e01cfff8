package doc.parse.rtf;

import app.attrs.RowSpanElement;
import app.document.format.DocumentConstants;
import app.doc.util.DocUtil;
import app.draw.color.ColorHelper;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.core.io.Exporter;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.wp.model.SheetModel;
import app.style2.WpDocument;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.Color;
import java.util.Vector;

/**
 * Writes table row and cell definitions as RTF control words, using the document model and shading
 * lookups in docContext2.
 */
public class RtfExporter implements Exporter {

    private int lastFieldIndex = -1;
    /**
     * 文档模型。
     */
    private WpDocument document;

    private SheetModel tableModel;

    private SheetFlags docContext;

    /** rtf输出的上下文对象. */
    protected AttrTable docContext2;

    private RtfWriter rtfWriter;

    private PageContext pageContext;

    private IntList bufferedText = new IntList();

    /**
     * Builds the row-level RTF keywords for one row. rowStyle may be null, which skips row
     * borders. shapeDesctiption is read only when the table is floating and property 11 equals 1.
     */
    private String buildRowProperties(SheetModel2 sheetModel, DoorData table,
            int[] tableExtendedMargins, ShapeNode shapeDesctiption,
            CellRef ref, CellStyle2 rowStyle, boolean hasWrap) {
        StringBuffer rowProperties = new StringBuffer();

        if (tableModel.isRtlRow(ref) == 1) {
            rowProperties.append("\\rtlrow");
        }

        if (rowStyle != null) {
            appendRowBorders(rowProperties, rowStyle, table);
        }

        // row's alignment
        boolean isFloatingTable = tableModel.isFloatingTable(ref);
        int alignType = DocUtil.getAlignIndex(ref, table, hasWrap, document, tableModel);
        // Floating tables and out-of-range alignment indexes get no row alignment keyword.
        if (isFloatingTable == false && alignType >= 0 && alignType < BorderKeywords.ALIGN_KEYWORDS.length) {
            rowProperties.append(BorderKeywords.ALIGN_KEYWORDS[alignType]);
        }

        // table style
        int tableStyleIndex = -1;
        int[] tableViewFlags = (int[]) table.getAt(203, 7);
        // Table look flags are read only from an array of exactly 7 entries; otherwise the style
        // index stays -1. A value of 2 turns a header or last-row/column look on. A value of 0 in
        // slot 3 or 6 turns banding off.
        if (tableViewFlags != null && tableViewFlags.length == 7) {
            tableStyleIndex = tableViewFlags[0];
            if (tableStyleIndex != -1) {
                rowProperties.append("\\ts");
                rowProperties.append(tableStyleIndex);
            }
            // flags
            if (tableViewFlags[1] == 2) {
                rowProperties.append("\\tbllkhdrrows");
            }
            if (tableViewFlags[2] == 2) {
                rowProperties.append("\\tbllklastrow");
            }
            if (tableViewFlags[4] == 2) {
                rowProperties.append("\\tbllkhdrcols");
            }
            if (tableViewFlags[5] == 2) {
                rowProperties.append("\\tbllklastcol");
            }
            if (tableViewFlags[3] == 0) {
                rowProperties.append("\\tbllknorowband");
            }
            if (tableViewFlags[6] == 0) {
                rowProperties.append("\\tbllknocolband");
            }
        }
        // The style index is recorded on every call, including -1 when there is no flags array.
        lastFieldIndex = tableStyleIndex;
        bufferedText.add(tableStyleIndex);

        // cell spacing
        Integer cellspacing = (Integer) table.getAt(203, 0);
        if (cellspacing != null && (cellspacing.intValue() > 0 || cellspacing.intValue() == -1)) {
            // A stored spacing of -1 writes 0 but still emits the side and unit keywords. Positive
            // values are converted and halved per side. For example, a toTwips result of 2000
            // gives 2000 / 50 / 2 = 20.
            int spacing = cellspacing.intValue() == -1 ? 0 : (int) (DocUtil.toTwips(cellspacing.intValue()) / 50.f / 2);
            rowProperties.append("\\trspdl").append(spacing);
            rowProperties.append("\\trspdt").append(spacing);
            rowProperties.append("\\trspdr").append(spacing);
            rowProperties.append("\\trspdb").append(spacing);
            // Unit 3 marks the \trspd values as twips.
            int stype = 3;
            rowProperties.append("\\trspdfl").append(stype);
            rowProperties.append("\\trspdft").append(stype);
            rowProperties.append("\\trspdfr").append(stype);
            rowProperties.append("\\trspdfb").append(stype);
        }

        // table autofit
        Integer autofit = (Integer) table.getAt(203, 6);
        // Autofit is on when the property is missing or equal to 1.
        if (autofit == null || autofit.intValue() == 1) {
            rowProperties.append("\\trautofit").append(1);
        }

        // cell margin
        for (int i = 0; i < 4; i++) {
            // Only positive margins are written, each with unit 3 (twips), in the order of
            // CELL_MARGIN_KEYWORDS.
            if (tableExtendedMargins[i] > 0) {
                rowProperties.append(BorderKeywords.CELL_MARGIN_KEYWORDS[i]).append(Math.round(tableExtendedMargins[i] / 50.f));
            }
            if (tableExtendedMargins[i] > 0) {
                rowProperties.append(BorderKeywords.CELL_MARGIN_UNIT_KEYWORDS[i]).append(3);
            }
        }

        // table width
        Integer tableWidth = (Integer) table.getAt(203, 5);
        if (tableWidth != null && tableWidth.intValue() > 0) {
            int width = tableWidth.intValue();
            Object widthValueType = table.getAt(203, 8);

            if (widthValueType != null && ((Integer) widthValueType).intValue() == 1) { // percent
                // Percent widths are written in fiftieths of a percent, capped at 30000. For
                // example, 100000 * 50 / 1000 = 5000.
                width = Math.round(width * 50 / 1000.f);
                if (width > 30000)
                    width = 30000;
                rowProperties.append("\\trftsWidth").append(2);
                rowProperties.append("\\trwWidth").append(width);
            }
            else {
                // Absolute widths are capped at 31680 twips, which is 22 inches.
                width = Math.round(DocUtil.toTwips(width) / 50.f);
                if (width > 31680)
                    width = 31680;
                rowProperties.append("\\trftsWidth").append(3);
                rowProperties.append("\\trwWidth").append(width);
            }
        }
        else {
            // A missing or non-positive width makes the table width auto.
            rowProperties.append("\\trftsWidth").append(1);
        }

        // floating table properties
        if (tableModel.isFloatingTable(ref)
                && Integer.valueOf(1).equals(table.getAt(203, 11))) {

            // relative object
            byte horAlignTo = shapeDesctiption.getHorAlignTo();
            // Anchor values other than 0 and 1 write no horizontal anchor keyword.
            if (horAlignTo == 0)
                rowProperties.append("\\tphmrg");
            else if (horAlignTo == 1)
                rowProperties.append("\\tphpg");

            byte positionType = shapeDesctiption.getHorAlignType();
            if (positionType == -1) {
                rowProperties.append("\\tposx").append(Math.round(shapeDesctiption.getAngle() / DocumentConstants.LENGTH_UNIT));
            }
            else { // 对齐指定的位置
                switch (positionType) {
                    case 1:
                        rowProperties.append("\\tposxc");
                        break;
                    case 2:
                        rowProperties.append("\\tposxr");
                        break;
                    case 3:
                        rowProperties.append("\\tposxi");
                        break;
                    case 4:
                        rowProperties.append("\\tposxo");
                        break;
                    default:
                        break;
                }
            }
            byte alignYTo = shapeDesctiption.getVerAlignTo();
            if (alignYTo == 1) {
                rowProperties.append("\\tpvpg");
            }
            else if (alignYTo == 2) {
                rowProperties.append("\\tpvpara");
            }
            positionType = shapeDesctiption.getVerAlignType();

            // A paragraph-anchored table (alignYTo 2) always gets an absolute \tposy, even when an
            // alignment type is set.
            if (positionType == -1 || alignYTo == 2) {
                rowProperties.append("\\tposy").append(Math.round(shapeDesctiption.getScaleX() / DocumentConstants.LENGTH_UNIT));
            }
            else { // 对齐指定的位置
                switch (positionType) {
                    case 0:
                        rowProperties.append("\\tposyt");
                        break;
                    case 1:
                        rowProperties.append("\\tposyc");
                        break;
                    case 2:
                        rowProperties.append("\\tposyb");
                        break;
                    case 3:
                        rowProperties.append("\\tposyin");
                        break;
                    case 4:
                        rowProperties.append("\\tposyout");
                        break;
                    default:
                        break;
                }
            }
            // Each text distance is written only when it is positive.
            float margin = shapeDesctiption.getLevelLeft();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtLeft").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelRight();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtRight").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelUp();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtTop").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));

            margin = shapeDesctiption.getLevelDown();
            if (margin > 0)
                rowProperties.append("\\tdfrmtxtBottom").append(Math.round(margin / DocumentConstants.LENGTH_UNIT));
            //重叠
            if (!shapeDesctiption.isAllowOverlap())
                rowProperties.append("\\tabsnoovrlp").append(1);
        }
        return rowProperties.toString();
    }

    /**
     * Builds the row keywords and then one cell definition per entry of cellStyles.
     * spanEndPositions needs one more entry than cellStyles, and columnEnds, spanPositionArray and
     * previousSplitCells need at least as many.
     */
    protected String buildCellProperties(SheetModel2 sheetModel, DoorData table, int pageLineIndex, short[] spanStartPositions,
            short[] spanEndPositions, int offsetNum, int offsetPageNum,
            int[] columnEnds, int[] tableExtendedMargins, CellStyle2[] cellStyles,
            Vector previousSplitCells, int[] spanPositionArray, CellStyle2 rowStyle, boolean hasWrap, boolean isFloatingTable,
            IntList spanExtendedPositions, int cellSpacing) {

        StringBuffer rowProps = new StringBuffer();

        // widths before and after the cells of this row
        if (columnEnds[0] > 0) {
            short widthBefore = sumColumnWidths(sheetModel, 0, columnEnds[0]);

            rowProps.append("\\trftsWidthB").append(3); // unit
            rowProps.append("\\trwWidthB").append(widthBefore);
        }

        if (columnEnds[columnEnds.length - 1] < offsetNum) {
            short widthAfter = sumColumnWidths(sheetModel, columnEnds[columnEnds.length - 1], offsetNum);

            rowProps.append("\\trftsWidthA").append(3); // unit
            rowProps.append("\\trwWidthA").append(widthAfter);
        }

        boolean isTableHead = sheetModel.getProp(pageLineIndex, 16262) == 1;
        if (isTableHead)
            rowProps.append("\\trhdr");

        // \trkeep is written when property 16261 is 0.
        boolean isRowKeepOnSplit = sheetModel.getProp(pageLineIndex, 16261) != 0;
        if (isRowKeepOnSplit == false) {
            rowProps.append("\\trkeep");
        }

        int rowHeight = sheetModel.getProp(pageLineIndex, 16260);
        // Integer.MAX_VALUE means no stored height, so no \trrh is written.
        if (rowHeight == Integer.MAX_VALUE) {
            rowHeight = 0;
        }
        if (rowHeight != 0) {
            if (Integer.valueOf(sheetModel.getProp(pageLineIndex, 16269)).intValue() == 1) {
                // RTF reads a negative \trrh as an exact height and a positive one as a minimum.
                // The sign is flipped when property 16269 is 1.
                rowHeight = -rowHeight;
            }
            // The cast truncates toward zero for negative heights as well.
            rowHeight = (int) (DocUtil.toTwips(rowHeight) / 50.f);
            rowProps.append("\\trrh").append(rowHeight);
        }

        // The row's left edge is the first span end position.
        rowProps.append("\\trleft").append(spanEndPositions[0]);

        int size = cellStyles.length;
        for (int i = 0; i < size; i++) {
            CellStyle2 cellStyle = cellStyles[i];

            // A cell is treated as vertically merged only when both merge flags are set and its
            // span position is non-zero. A RowSpanElement in the matching slot of
            // previousSplitCells starts the merge (\clvmgf); anything else continues it (\clvmrg).
            if (cellStyle.vertMerge && cellStyle.vertMergeStart) {
                if (spanPositionArray[i] != 0) {
                    if (previousSplitCells.elementAt(i) instanceof RowSpanElement) {
                        rowProps.append("\\clvmgf");
                    }
                    else {
                        rowProps.append("\\clvmrg");
                    }
                }
            }
            if (cellStyle.hasVertAlign) {
                int type = cellStyle.vertAlign;
                // A vertical alignment outside the keyword table falls back to index 0.
                if (type >= BorderKeywords.VERT_ALIGN_KEYWORDS.length || type < 0) {
                    type = 0;
                }
                rowProps.append(BorderKeywords.VERT_ALIGN_KEYWORDS[type]);
            }
            else if (rowStyle != null && rowStyle.hasVertAlign) {
                int type = rowStyle.vertAlign;
                if (type >= BorderKeywords.VERT_ALIGN_KEYWORDS.length || type < 0) {
                    type = 0;
                }
                rowProps.append(BorderKeywords.VERT_ALIGN_KEYWORDS[type]);
            }

            // The border column defaults to the cell's column end plus 1, unless
            // spanExtendedPositions holds an entry for this cell.
            int currentCol = columnEnds[i] + 1;
            if (spanExtendedPositions != null && i < spanExtendedPositions.size()) {
                currentCol = spanExtendedPositions.get(i);
            }
            appendCellBorders(rowProps, cellStyle, rowStyle, columnEnds[i], pageLineIndex, offsetNum, offsetPageNum,
                    table, isFloatingTable, currentCol);

            Color backgroundColor = null;
            Color foregroundColor = null;
            int pattern = 0;
            boolean hasShading = false;
            // The cell's own shading wins when its index is 0 or the entry is flagged with level 2
            // (&& binds tighter than ||). The row's shading is used only as a fallback and needs a
            // non-zero index.
            if (cellStyle.hasShading
                    && (cellStyle.shadingIndex == 0 || CellAttributes3.isFlag(docContext2,
                            268435479,
                            cellStyle.shadingIndex) && CellAttributes3.getLevel(docContext2,
                            268435479, cellStyle.shadingIndex) == 2)) {
                hasShading = true;
                backgroundColor = CellAttributes3.getFillColor(docContext2, 268435479, cellStyle.shadingIndex);
                foregroundColor = CellAttributes3.getPatternColor(docContext2, 268435479, cellStyle.shadingIndex);
                pattern = CellAttributes3.getFirstLineIndent(docContext2, 268435479, cellStyle.shadingIndex);
            }
            else if (rowStyle != null && rowStyle.hasShading && rowStyle.shadingIndex != 0 && CellAttributes3.isFlag(docContext2, 268435479, rowStyle.shadingIndex) && CellAttributes3.getLevel(docContext2, 268435479, rowStyle.shadingIndex) == 2) {
                hasShading = true;
                backgroundColor = CellAttributes3.getFillColor(docContext2, 268435479, rowStyle.shadingIndex);
                foregroundColor = CellAttributes3.getPatternColor(docContext2, 268435479, rowStyle.shadingIndex);
                pattern = CellAttributes3.getFirstLineIndent(docContext2, 268435479, rowStyle.shadingIndex);
            }
            // A pattern of -1 suppresses all shading output, colors included. A color index of 0
            // is the color table's default entry, so no keyword is written for it.
            if (hasShading && pattern != -1) {
                if (backgroundColor != null) {
                    int index = rtfWriter.getColorIndex(backgroundColor);
                    if (index != 0)
                        rowProps.append("\\clcfpat").append(index);
                    backgroundColor = null;
                }
                if (foregroundColor != null) {
                    int index = rtfWriter.getColorIndex(foregroundColor);
                    if (index != 0)
                        rowProps.append("\\clcbpat").append(index);
                    foregroundColor = null;
                }

                // Patterns 1 to 24 go through EncodingTables.sizeCodes, so that table needs at
                // least 25 entries. Patterns 25 to 60 map onto the closest RTF hatch keyword.
                // Pattern 0 and values above 60 write only the colors.
                if (pattern > 0 && pattern <= 24)
                    rowProps.append("\\clshdng").append(EncodingTables.sizeCodes[pattern]);
                else {
                    // 替换灰色图案
                    switch (pattern) {
                        case 25:
                        case 37:
                            rowProps.append("\\clbgfdiag");
                            break;
                        case 26:
                        case 38:
                            rowProps.append("\\clbgbdiag");
                            break;

                        case 27:
                        case 29:
                            rowProps.append("\\clbgdkfdiag");
                            break;
                        case 28:
                        case 30:
                            rowProps.append("\\clbgdkbdiag");
                            break;
                        case 31:
                        case 39:
                            rowProps.append("\\clbgvert");
                            break;
                        case 32:
                        case 40:
                            rowProps.append("\\clbghoriz");
                            break;
                        case 33:
                        case 35:
                            rowProps.append("\\clbgdkvert");
                            break;
                        case 34:
                        case 36:
                            rowProps.append("\\clbgdkhor");
                            break;
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 54:
                        case 57:
                        case 58:
                        case 60:
                            rowProps.append("\\clbgdkcross");
                            break;
                        case 53:
                            rowProps.append("\\clbgdkdcross");
                            break;
                        case 55:
                        case 56:
                            rowProps.append("\\clbgcross");
                            break;
                        case 59:
                            rowProps.append("\\clbgdcross");
                            break;
                        default:
                            break;
                    }
                }
            }

            // text flow
            if (cellStyle.hasTextFlow) {
                // The cell's text flow overrides the row's. Values 5 and 6 write nothing.
                if (cellStyle.textFlow == 0) {
                    rowProps.append("\\cltxlrtb");
                }
                else if (cellStyle.textFlow == 1) {
                    rowProps.append("\\cltxtbrlv");
                }
                else if (cellStyle.textFlow == 2) {
                    rowProps.append("\\cltxbtlr");
                }
                else if (cellStyle.textFlow == 3) {
                    rowProps.append("\\cltxtbrl");
                }
                else if (cellStyle.textFlow == 4) {
                    rowProps.append("\\cltxlrtbv");
                }
                else if (cellStyle.textFlow == 7) {
                    rowProps.append("\\cltxtblrv");
                }
            }
            else if (rowStyle != null && rowStyle.hasTextFlow) {
                if (rowStyle.textFlow == 0) {
                    rowProps.append("\\cltxlrtb");
                }
                else if (rowStyle.textFlow == 1) {
                    rowProps.append("\\cltxtbrlv");
                }
                else if (rowStyle.textFlow == 2) {
                    rowProps.append("\\cltxbtlr");
                }
                else if (rowStyle.textFlow == 3) {
                    rowProps.append("\\cltxtbrl");
                }
                else if (rowStyle.textFlow == 4) {
                    rowProps.append("\\cltxlrtbv");
                }
                else if (rowStyle.textFlow == 7) {
                    rowProps.append("\\cltxtblrv");
                }
            }

            // Clearing either wrap flag is enough to write \clNoWrap.
            if (!cellStyle.wrapAllowed || !cellStyle.wrapAllowed2) {
                rowProps.append("\\clNoWrap");
            }
            // cell autofit
            if (cellStyle.fitTextSet && cellStyle.fitText) {
                rowProps.append("\\clFitText");
            }

            // cell width
            int cellWidth = sheetModel.getPropAt(pageLineIndex, columnEnds[i], 16265);
            // A width of 0 or Integer.MAX_VALUE leaves the cell on auto width (\clftsWidth1).
            // Otherwise the width is the span difference minus the cell spacing, never below 0.
            // For example, edges 1440 and 3600 with spacing 100 give 2060 twips.
            if (cellWidth != Integer.MAX_VALUE && cellWidth != 0) {
                int colWidth = spanEndPositions[i + 1] - spanEndPositions[i];
                if (colWidth > cellSpacing)
                    colWidth = colWidth - cellSpacing;
                else
                    colWidth = 0;

                rowProps.append("\\clftsWidth").append(3); // unit
                rowProps.append("\\clwWidth").append(colWidth);
            }
            else {
                rowProps.append("\\clftsWidth").append(1);
            }

            // padding
            boolean hasTableStyleChanged = sheetModel.getPropAt(pageLineIndex, columnEnds[i], 16267) != 0;
            // Per-cell padding is written only when property 16267 is 0. A side whose padding
            // equals the table margin is left out so the table value applies. The margins are
            // compared in the order left, top, bottom, right.
            if (!hasTableStyleChanged) {
                int pad = DocUtil.toTwips(cellStyle.padLeft);
                if (cellStyle.hasPadLeft && pad != tableExtendedMargins[0]) {
                    rowProps.append("\\clpadl").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfl").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padTop);
                if (cellStyle.hasPadTop && pad != tableExtendedMargins[1]) {
                    rowProps.append("\\clpadt").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadft").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padBottom);
                if (cellStyle.hasPadBottom && pad != tableExtendedMargins[2]) {
                    rowProps.append("\\clpadb").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfb").append(3);
                }
                pad = DocUtil.toTwips(cellStyle.padRight);
                if (cellStyle.hasPadRight && pad != tableExtendedMargins[3]) {
                    rowProps.append("\\clpadr").append(Math.round(pad / 50.f));
                    rowProps.append("\\clpadfr").append(3);
                }
            }
            // \cellx must come after every other property of the cell, because it closes that
            // cell's definition in RTF.
            short cellEdge = spanEndPositions[i + 1];

            rowProps.append("\\cellx").append(cellEdge);
        }
        return rowProps.toString();
    }

    /**
     * 根据行属性创建行边框属性。
     */
    private void appendRowBorders(StringBuffer rowProps, CellStyle2 rowStyle, DoorData table) {
        // A border style of -2 suppresses that side even when the has-border flag is set.
        if (rowStyle.hasTopBorder && rowStyle.topBorderStyle != -2) {
            rowProps.append("\\trbrdrt");
            appendBorderSpec(rowProps, rowStyle.topBorderStyle, rowStyle.topBorderWidth, rowStyle.topBorderColor);
        }
        if (rowStyle.hasLeftBorder && rowStyle.leftBorderStyle != -2) {
            rowProps.append("\\trbrdrl");
            appendBorderSpec(rowProps, rowStyle.leftBorderStyle, rowStyle.leftBorderWidth, rowStyle.leftBorderColor);
        }
        if (rowStyle.hasBottomBorder && rowStyle.bottomBorderStyle != -2) {
            rowProps.append("\\trbrdrb");
            appendBorderSpec(rowProps, rowStyle.bottomBorderStyle, rowStyle.bottomBorderWidth, rowStyle.bottomBorderColor);
        }
        if (rowStyle.hasRightBorder && rowStyle.rightBorderStyle != -2) {
            rowProps.append("\\trbrdrr");
            appendBorderSpec(rowProps, rowStyle.rightBorderStyle, rowStyle.rightBorderWidth, rowStyle.rightBorderColor);
        }

        // inside horizontal border
        Color lineColor = null;
        Integer horizontalStyle = (Integer) table.getAt(203, 18);
        // Inside borders come from table properties. A missing or negative style writes nothing,
        // and a missing width becomes 0.
        if (horizontalStyle != null && horizontalStyle.intValue() >= 0) {
            Integer colorValue = (Integer) table.getAt(203, 19);
            if (colorValue != null) {
                lineColor = ColorHelper.toColor(colorValue);
            }
            Float widthValue = (Float) table.getAt(203, 20);
            float lineWidth = 0.0f;
            if (widthValue != null) {
                lineWidth = widthValue;
            }
            rowProps.append("\\trbrdrh");
            appendBorderSpec(rowProps, horizontalStyle, lineWidth, lineColor);
        }

        // inside vertical border
        Integer verticalStyle = (Integer) table.getAt(203, 21);
        if (verticalStyle != null && verticalStyle.intValue() >= 0) {
            Integer colorValue = (Integer) table.getAt(203, 22);
            if (colorValue != null) {
                lineColor = ColorHelper.toColor(colorValue);
            }
            Float widthValue = (Float) table.getAt(203, 23);
            float lineWidth = 0.0f;
            if (widthValue != null) {
                lineWidth = widthValue;
            }
            rowProps.append("\\trbrdrv");
            appendBorderSpec(rowProps, verticalStyle, lineWidth, lineColor);
        }
    }
}
