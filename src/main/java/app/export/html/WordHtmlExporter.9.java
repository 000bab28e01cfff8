package app.export.html;

import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.page.ShapeNode;
import app.layout.text.model.CellRef;
import app.layout.text.model.TextRun;
import app.border2.TableHelper;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {

    private WpDocument docContext;

    private Document2 docContext2;

    private AttrStyleManager attrQuery;

    private FontStyleWriter cssWriter;

    private IntObjectTable bufferPool = new IntObjectTable(24);

    private IntList cellMap;

    private Vector frames;

    private Vector colorStack = new Vector();

    private IntList cellBorders2 = new IntList();

    private int colCount;

    private int rowCount;

    private RowHeader rowHeader;

    private Vector anchorIds = new Vector();

    private int headerCnt;

    private boolean isHiddenRow;

    private boolean firstRow;

    protected boolean compactMode2;

    private SheetFlags docProps;

    private long lastPosition = -1L;

    protected AttrTable attributeSet;

    private void writeMisalignedSpacer(final Element tableElement) {
        try {
            Element ifTag = tableElement.addIFElement("[if !supportMisalignedRows]", (short)15);
            Element cell = ifTag.addElement("td");
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(2);
            style.addAttribute("border", "none");
            cell.add(new CompoundAttribute("style", style));
            cell.addAttribute("width", "0");
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private DefaultIValue writePlaceholderCell(final Element rowElement, final int twipsWidth, final int spanCount, final String cssWidthAttr, final DefaultIValue parentStyle) {
        Element td = rowElement.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            td.addAttribute("width", Integer.toString(twipsWidth));
            if (spanCount > 1) {
                td.addAttribute("colspan", Integer.toString(spanCount));
            }
            cellStyle.addAttribute("mso-cell-special", "placeholder");
            cellStyle.addAttribute("border", "none");
            cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");
            Element pEl = td.addElement("p");
            pEl.addAttribute("class", "MsoNormal");
            pEl.addText(" ");
            // Converts the pixel width to points. The value is scaled by 1000 before the integer
            // cast so that three decimal places survive, and divided by 1000 again afterwards.
            final float widthPt = DocUtil.toTwips((int)(twipsWidth / DlgUtility.POINT_TO_PIXEL * 1000.0f)) / 1000.0f;
            parentStyle.addAttribute(cssWidthAttr, widthPt + "pt");
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            // The style is attached in finally, so the cell still carries whatever was set before
            // an exception.
            td.add(new CompoundAttribute("style", cellStyle));
        }
        return cellStyle;
    }

    private void applyBorders(final DefaultIValue style, final CellStyle2 ci, CellStyle2 parentCi, final int col, final int row, final int endCol, final int endRow, final DoorData wrapper, final boolean firstRowOfSpan, final int endColOfSpan, final int endRowOfSpan) {
        if (parentCi == null) {
            parentCi = DocUtil.styleOf(wrapper);
        }
        float borderWidth = 0.0f;
        Color borderColor = null;
        // -2 means "no inner horizontal line"; it is still passed to addBorderLine when a parent
        // exists and this is not an outer edge.
        int borderLineStyle = -2;
        Integer intValue = (Integer)wrapper.getAt(203, 18);
        if (intValue != null && intValue != -2) {
            borderLineStyle = intValue;
            intValue = (Integer)wrapper.getAt(203, 19);
            if (intValue != null) {
                borderColor = TableHelper.toColor(intValue);
            }
            Float floatValue = (Float)wrapper.getAt(203, 20);
            if (floatValue != null) {
                borderWidth = floatValue;
            }
        }
        float leftWidth = 0.0f;
        Color leftColor = null;
        int leftStyle = -2;
        intValue = (Integer)wrapper.getAt(203, 21);
        if (intValue != null && intValue != -2) {
            leftStyle = intValue;
            intValue = (Integer)wrapper.getAt(203, 22);
            if (intValue != null) {
                leftColor = TableHelper.toColor(intValue);
            }
            Float floatValue2 = (Float)wrapper.getAt(203, 23);
            if (floatValue2 != null) {
                leftWidth = floatValue2;
            }
        }
        if (ci.hasTopBorder && ci.topStyle != -1) {
            this.cssWriter.addBorderLine(ci.topColor, this.flipBorderIndex(ci.topStyle), ci.topWidth, style, "border-top", "mso-border-top-alt");
        }
        else if (parentCi != null) {
            // On the first row the outer top border comes from the parent style, unless
            // firstRowOfSpan is set; in that case the inner horizontal line is written instead.
            if (row == 0 && !firstRowOfSpan) {
                if (parentCi.hasTopBorder) {
                    this.cssWriter.addBorderLine(parentCi.topColor, this.flipBorderIndex(parentCi.topStyle), parentCi.topWidth, style, "border-top", "mso-border-top-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(borderColor, this.flipBorderIndex(borderLineStyle), borderWidth, style, "border-top", "mso-border-top-alt");
            }
        }
        else {
            style.addAttribute("border-top", "none");
        }
        if (ci.hasLeftBorder && ci.leftStyle != -1) {
            this.cssWriter.addBorderLine(ci.leftColor, this.flipBorderIndex(ci.leftStyle), ci.leftWidth, style, "border-left", "mso-border-left-alt");
        }
        else if (parentCi != null) {
            // On the first column the outer left border comes from the parent style, unless
            // firstRowOfSpan is set; in that case the inner vertical line is written instead.
            if (col == 0 && !firstRowOfSpan) {
                if (parentCi.hasLeftBorder) {
                    this.cssWriter.addBorderLine(parentCi.leftColor, this.flipBorderIndex(parentCi.leftStyle), parentCi.leftWidth, style, "border-left", "mso-border-left-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(leftColor, this.flipBorderIndex(leftStyle), leftWidth, style, "border-left", "mso-border-left-alt");
            }
        }
        else {
            style.addAttribute("border-left", "none");
        }
        if (ci.hasBottomBorder && ci.bottomStyle != -1) {
            this.cssWriter.addBorderLine(ci.bottomColor, this.flipBorderIndex(ci.bottomStyle), ci.bottomWidth, style, "border-bottom", "mso-border-bottom-alt");
        }
        else if (parentCi != null) {
            // The bottom edge takes the parent's bottom border only when this cell's span ends on
            // the table's last row (span end equals endRow); otherwise the inner horizontal line
            // is used.
            if (endRowOfSpan == endRow && !firstRowOfSpan) {
                if (parentCi.hasBottomBorder) {
                    this.cssWriter.addBorderLine(parentCi.bottomColor, this.flipBorderIndex(parentCi.bottomStyle), parentCi.bottomWidth, style, "border-bottom", "mso-border-bottom-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(borderColor, this.flipBorderIndex(borderLineStyle), borderWidth, style, "border-bottom", "mso-border-bottom-alt");
            }
        }
        else {
            style.addAttribute("border-bottom", "none");
        }
        if (ci.hasRightBorder && ci.rightStyle != -1) {
            this.cssWriter.addBorderLine(ci.rightColor, this.flipBorderIndex(ci.rightStyle), ci.rightWidth, style, "border-right", "mso-border-right-alt");
        }
        else if (parentCi != null) {
            // The right edge takes the parent's right border only when this cell's span ends on
            // the table's last column; otherwise the inner vertical line is used.
            if (endColOfSpan == endCol && !firstRowOfSpan) {
                if (parentCi.hasRightBorder) {
                    this.cssWriter.addBorderLine(parentCi.rightColor, this.flipBorderIndex(parentCi.rightStyle), parentCi.rightWidth, style, "border-right", "mso-border-right-alt");
                }
            }
            else {
                this.cssWriter.addBorderLine(leftColor, this.flipBorderIndex(leftStyle), leftWidth, style, "border-right", "mso-border-right-alt");
            }
        }
        else {
            style.addAttribute("border-right", "none");
        }
        // Diagonals fall back to the parent only when the parent's own diagonal is present with a
        // non-negative style; nothing is written when neither has one.
        if (ci.hasDiagDown && ci.diagDownStyle > -1) {
            this.cssWriter.addBorderLine(ci.diagDownColor, this.flipBorderIndex(ci.diagDownStyle), ci.diagDownWidth, style, "mso-diagonal-down", "mso-diagonal-down");
        }
        else if (parentCi != null && parentCi.hasDiagDown && parentCi.diagDownStyle > -1) {
            this.cssWriter.addBorderLine(parentCi.diagDownColor, this.flipBorderIndex(parentCi.diagDownStyle), parentCi.diagDownWidth, style, "mso-diagonal-down", "mso-diagonal-down");
        }
        if (ci.hasDiagUp && ci.diagUpStyle > -1) {
            this.cssWriter.addBorderLine(ci.diagUpColor, this.flipBorderIndex(ci.diagUpStyle), ci.diagUpWidth, style, "mso-diagonal-up", "mso-diagonal-up");
        }
        else if (parentCi != null && parentCi.hasDiagUp && parentCi.diagUpStyle > -1) {
            this.cssWriter.addBorderLine(parentCi.diagUpColor, this.flipBorderIndex(parentCi.diagUpStyle), parentCi.diagUpWidth, style, "mso-diagonal-up", "mso-diagonal-up");
        }
    }

    // Swaps the two mirrored line styles 22 and 23; others pass through unchanged.
    private int flipBorderIndex(final int index) {
        if (index == 22) {
            return 23;
        }
        if (index == 23) {
            return 22;
        }
        return index;
    }

    /**
     * Writes "transparent" only when the cell has a background with index 0. A non-zero index is
     * written as fill, pattern and shade only when that entry is flagged and sits at level 2;
     * every other case writes nothing.
     */
    private void applyBackground(final DefaultIValue cellStyle, final CellStyle2 ci) {
        if (ci == null || !ci.hasBackground || ci.backgroundIndex != 0) {
            if (ci != null && ci.hasBackground && ci.backgroundIndex != 0 && CellAttributes3.isFlag(this.attributeSet, 268435479, ci.backgroundIndex) && CellAttributes3.getLevel(this.attributeSet, 268435479, ci.backgroundIndex) == 2) {
                this.cssWriter.addBackground(cellStyle, CellAttributes3.getFillColor(this.attributeSet, 268435479, ci.backgroundIndex), CellAttributes3.getPatternColor(this.attributeSet, 268435479, ci.backgroundIndex), CellAttributes3.getFirstLineIndent(this.attributeSet, 268435479, ci.backgroundIndex), "");
            }
            return;
        }
        cellStyle.addAttribute("background", "transparent");
    }

    private String writeTableStyle(final Element tableEl, final DoorData wrapper, final SheetModel2 m, final int leftX, final int[] cellSpace, final CellRef startRef, final ShapeNode imgData, final boolean posFlag, final boolean firstRowOfSpan) {
        final DefaultIValue tableStyle = new DefaultIValue();
        tableStyle.setQuoteStrategy(2);
        float leftPt = 0.0f;
        Integer intValue = (Integer)wrapper.getAt(203, 10);
        if (intValue != null) {
            leftPt = DocUtil.toTwips(intValue) / 1000.0f;
        }
        String strCellSpace = null;
        try {
            if (this.attrQuery.getRowSpan(startRef) == 1) {
                tableEl.addAttribute("dir", "rtl");
                tableStyle.addAttribute("mso-table-dir", "bidi");
            }
            if (!posFlag && leftX == 0) {
                tableStyle.addAttribute("margin-left", Float.toString(leftPt));
            }
            tableEl.addAttribute("border", Integer.toString(1));
            tableStyle.addAttribute("border", "none");
            int[] iArr = (int[])wrapper.getAt(203, 7);
            // The look flags are read only from a 7-element array. Elements 1, 2, 4 and 5 equal to
            // 2 set bits 0x20-0x100, and elements 3 and 6 equal to 0 set 0x400 and 0x200. For
            // example, [_,2,0,1,2,2,0] gives 0x20|0x80|0x100|0x400 = 0x5A0 = 1440.
            if (iArr != null && iArr.length == 7) {
                int bitValue = 0;
                if (iArr[1] == 2) {
                    bitValue |= 0x20;
                }
                if (iArr[2] == 2) {
                    bitValue |= 0x40;
                }
                if (iArr[4] == 2) {
                    bitValue |= 0x80;
                }
                if (iArr[5] == 2) {
                    bitValue |= 0x100;
                }
                if (iArr[3] == 0) {
                    bitValue |= 0x200;
                }
                if (iArr[6] == 0) {
                    bitValue |= 0x400;
                }
                tableStyle.addAttribute("mso-yfti-tbllook", Integer.toString(bitValue));
            }
            intValue = (Integer)wrapper.getAt(203, 0);
            if (intValue != null && intValue != 0) {
                float spacing = DocUtil.toTwips(intValue) / 1000.0f;
                // -1 forces zero spacing, so "cellspacing" is still emitted rather than collapsing
                // the borders; 0 or a missing value takes the collapse branch.
                if (intValue == -1) {
                    spacing = 0.0f;
                }
                if (spacing >= 0.0f) {
                    tableStyle.addAttribute("mso-cellspacing", spacing + "pt");
                    tableEl.addAttribute("cellspacing", Integer.toString(Math.round(spacing * DlgUtility.POINT_TO_PIXEL)));
                }
            }
            else {
                tableEl.addAttribute("cellspacing", "0");
                tableStyle.addAttribute("border-collapse", "collapse");
            }
            intValue = (Integer)wrapper.getAt(203, 6);
            if (intValue != null && intValue == 0) {
                tableStyle.addAttribute("mso-table-layout-alt", "fixed");
            }
            CellStyle2 referenceStyle = this.docProps.getCellStyle(m.getStyleIndex());
            if (referenceStyle == null) {
                referenceStyle = DocUtil.styleOf(wrapper);
            }
            this.cssWriter.addBorders(tableStyle, referenceStyle, firstRowOfSpan);
            this.applyBackground(tableStyle, this.docProps.getCellStyle(m.getStyleIndex()));
            tableEl.addAttribute("cellpadding", "0");
            intValue = (Integer)wrapper.getAt(203, 5);
            if (intValue != null) {
                final int wVal = intValue;
                intValue = (Integer)wrapper.getAt(203, 8);
                if (intValue != null && intValue == 1) {
                    // When the unit flag is 1 the width is a percentage scaled by 1000 and capped
                    // at 600%. For example, 50000 becomes 50.0%.
                    float percent = wVal / 1000.0f;
                    if (percent > 600.0f) {
                        percent = 600.0f;
                    }
                    tableStyle.addAttribute("width", percent + "%");
                    tableEl.addAttribute("width", Math.round(percent) + "%");
                }
                else if (wVal > 0) {
                    float width = DocUtil.toTwips(wVal) / 1000.0f;
                    // Absolute widths are capped at 1584pt, the same cap as the 1584000 limit on
                    // cell widths.
                    if (width > 1584.0f) {
                        width = 1584.0f;
                    }
                    tableStyle.addAttribute("width", width + "pt");
                    tableEl.addAttribute("width", Integer.toString(Math.round(width * DlgUtility.POINT_TO_PIXEL)));
                }
            }
            if (cellSpace != null) {
                final StringBuffer paddingStr = new StringBuffer();
                // Padding order is top, right, bottom, left, taken from cellSpace indices 0, 3, 2
                // and 1. Values are thousandths of a point; zero or negative values print as "0".
                paddingStr.append((cellSpace[0] > 0) ? Float.toString(cellSpace[0] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[3] > 0) ? Float.toString(cellSpace[3] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[2] > 0) ? Float.toString(cellSpace[2] / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append((cellSpace[1] > 0) ? Float.toString(cellSpace[1] / 1000.0f) : "0");
                paddingStr.append("pt");
                final String paddingValue = paddingStr.toString();
                tableStyle.addAttribute("mso-padding-alt", paddingValue);
                if (cellSpace[0] > 0 || cellSpace[1] > 0 || cellSpace[2] > 0 || cellSpace[3] > 0) {
                    strCellSpace = paddingValue;
                }
            }
            // This is written after "margin-left" at line 265 and replaces it with a value
            // carrying a "pt" unit, but only when the margin is non-zero. The smallest indent seen
            // is also recorded.
            if (!posFlag && leftPt != 0.0f && leftX == 0) {
                tableStyle.addAttribute("margin-left", leftPt + "pt");
                this.cssWriter.minTextIndent = Math.min(this.cssWriter.minTextIndent, leftPt);
            }
            if (posFlag && Integer.valueOf(1).equals(wrapper.getAt(203, 11))) {
                tableEl.addAttribute("align", "left");
                // Anchors for a positioned table: 0 maps to margin, 1 to page, and any other value
                // to column horizontally or paragraph vertically.
                byte hto = imgData.getHorAlignTo();
                tableStyle.addAttribute("mso-table-anchor-horizontal", (hto == 0) ? "margin" : ((hto == 1) ? "page" : "column"));
                byte vto = imgData.getVerAlignTo();
                tableStyle.addAttribute("mso-table-anchor-vertical", (vto == 0) ? "margin" : ((vto == 1) ? "page" : "paragraph"));
                byte ha = imgData.getHorAlignType();
                String val;
                if (ha == -1) {
                    // -1 means an explicit offset, converted from pixels to points.
                    val = imgData.getAngle() / DlgUtility.POINT_TO_PIXEL + "pt";
                }
                else {
                    switch (ha) {
                        case 3: {
                            val = "inside";
                            break;
                        }
                        case 1: {
                            val = "center";
                            break;
                        }
                        case 4: {
                            val = "outside";
                            break;
                        }
                        case 2: {
                            val = "right";
                            break;
                        }
                        default: {
                            val = "left";
                            break;
                        }
                    }
                }
                tableStyle.addAttribute("mso-table-left", val);
                byte va = imgData.getVerAlignType();
                // A vertical keyword is used only when it is set and the anchor is not paragraph
                // (2); otherwise the offset is used, with a 0.05pt nudge.
                if (va != -1 && vto != 2) {
                    switch (va) {
                        case 2: {
                            val = "bottom";
                            break;
                        }
                        case 3: {
                            val = "inside";
                            break;
                        }
                        case 1: {
                            val = "middle";
                            break;
                        }
                        case 4: {
                            val = "outside";
                            break;
                        }
                        default: {
                            val = "top";
                            break;
                        }
                    }
                }
                else {
                    val = 0.05f + imgData.getScaleX() / DlgUtility.POINT_TO_PIXEL + "pt";
                }
                tableStyle.addAttribute("mso-table-top", val);
                float lLeft = imgData.getLevelLeft();
                if (lLeft > 0.0f) {
                    lLeft /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-lspace", lLeft + "pt");
                    // Each wrap distance is written both as an mso space and as a CSS margin
                    // reduced by 2.25pt.
                    tableStyle.addAttribute("margin-left", lLeft - 2.25f + "pt");
                }
                float lRight = imgData.getLevelRight();
                if (lRight > 0.0f) {
                    lRight /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-rspace", lRight + "pt");
                    tableStyle.addAttribute("margin-right", lRight - 2.25f + "pt");
                }
                float lUp = imgData.getLevelUp();
                if (lUp > 0.0f) {
                    lUp /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-tspace", lUp + "pt");
                    tableStyle.addAttribute("margin-top", lUp - 2.25f + "pt");
                }
                float lDown = imgData.getLevelDown();
                if (lDown > 0.0f) {
                    lDown /= (float)DlgUtility.POINT_TO_PIXEL;
                    tableStyle.addAttribute("mso-table-bspace", lDown + "pt");
                    tableStyle.addAttribute("margin-bottom", lDown - 2.25f + "pt");
                }
                if (!imgData.isAllowOverlap()) {
                    tableStyle.addAttribute("mso-table-overlap", "never");
                }
            }
            return strCellSpace;
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            tableEl.add(new CompoundAttribute("style", tableStyle));
        }
        return strCellSpace;
    }

    private Element addRowElement(final Element tableElement, final int index, final SheetModel2 m, final DefaultIValue rowStyle, final int trh, final boolean misAligned) throws Exception {
        Element trElement = tableElement.addElement("tr");
        try {
            if (m.getRowAttribute(index, 16261) == 0) {
                rowStyle.addAttribute("page-break-inside", "avoid");
            }
            if (trh > 0 && trh != Integer.MAX_VALUE) {
                rowStyle.addAttribute("height", trh / 1000.0f + "pt");
                if (misAligned) {
                    rowStyle.addAttribute("mso-height-rule", "exactly");
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        return trElement;
    }

    private void writeCell(final AppContext2 ac, final Element trEl, final DoorData wrapper, final SheetModel2 m, final int startRow, final int startCol, final int endRow, final int endCol, final CellStyle2 sourceCi, final CellRange range, final float cellWidthPt, final boolean percentModel, final boolean firstRowOfSpan, final String cellPadding, final CellStyle2 parentCi, final int trh, final boolean misAligned) throws Exception {
        Element cellElement = trEl.addElement("td");
        final DefaultIValue tcStyle = new DefaultIValue();
        tcStyle.setQuoteStrategy(2);
        try {
            if (cellWidthPt > 0.0f) {
                final int cellWidth = Math.round(cellWidthPt * DlgUtility.POINT_TO_PIXEL);
                cellElement.addAttribute("width", Integer.toString(cellWidth));
            }
            // These default to one past the start and are widened by the range's spans, so they
            // are exclusive end indices. They are passed to applyBorders for the outer-edge tests.
            int lastCol = startCol + 1;
            int lastRow = startRow + 1;
            int cellWidth = m.getCellAttribute(startRow, startCol, 16265);
            // Integer.MAX_VALUE means unset. Percent widths are thousandths of a percent capped at
            // 100%; absolute widths are capped at 1584pt.
            if (cellWidth != Integer.MAX_VALUE && cellWidth > 0) {
                if (!percentModel) {
                    int cw = DocUtil.toTwips(cellWidth);
                    if (cw > 1584000) {
                        cw = 1584000;
                    }
                    tcStyle.addAttribute("width", cw / 1000.0f + "pt");
                }
                else {
                    if (cellWidth > 100000) {
                        cellWidth = 100000;
                    }
                    tcStyle.addAttribute("width", cellWidth / 1000.0f + "%");
                    cellElement.addAttribute("width", Math.round(cellWidth / 1000.0f) + "%");
                }
            }
            if (range != null) {
                final int cc = range.getColSpan();
                if (cc > 1) {
                    cellElement.addAttribute("colspan", Integer.toString(cc));
                    lastCol = startCol + cc;
                }
                final int cr = range.getRowSpan();
                if (cr > 1) {
                    cellElement.addAttribute("rowspan", Integer.toString(cr));
                    lastRow = startRow + cr;
                }
            }
            if (!sourceCi.wrapAllowed || !sourceCi.wrapEnabled) {
                cellElement.addAttribute("nowrap", "");
            }
            int valign = 0;
            if (sourceCi.hasValign) {
                valign = sourceCi.valign;
            }
            else if (parentCi != null && parentCi.hasValign) {
                valign = parentCi.valign;
            }
            cellElement.addAttribute("valign", (valign == 0) ? "top" : ((valign == 1) ? "middle" : "bottom"));
            this.applyBackground(tcStyle, sourceCi);
            this.applyBorders(tcStyle, sourceCi, parentCi, startCol, startRow, endCol, endRow, wrapper, firstRowOfSpan, lastCol, lastRow);
            // Attribute value 0 selects the cell's own per-side padding (top right bottom left).
            // Otherwise the table-level padding string is used, if there is one.
            if (m.getCellAttribute(startRow, startCol, 16267) == 0) {
                final StringBuffer paddingStr = new StringBuffer();
                paddingStr.append(sourceCi.hasPadTop ? Float.toString(DocUtil.toTwips(sourceCi.padTop) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadRight ? Float.toString(DocUtil.toTwips(sourceCi.padRight) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadBottom ? Float.toString(DocUtil.toTwips(sourceCi.padBottom) / 1000.0f) : "0");
                paddingStr.append("pt");
                paddingStr.append(" ");
                paddingStr.append(sourceCi.hasPadLeft ? Float.toString(DocUtil.toTwips(sourceCi.padLeft) / 1000.0f) : "0");
                paddingStr.append("pt");
                tcStyle.addAttribute("padding", paddingStr.toString());
            }
            else if (cellPadding != null && cellPadding.length() > 0) {
                tcStyle.addAttribute("padding", cellPadding);
            }
            if (sourceCi.textFitFull && sourceCi.hasTextFit) {
                tcStyle.addAttribute("text-fit", "100%");
            }
            // Codes 1, 4 and 7 select a layout flow, and 2 and 3 select a rotation of ±90. Any
            // other code writes nothing, and the parent is then not consulted.
            if (sourceCi.hasLayoutFlow) {
                if (sourceCi.layoutFlow == 1) {
                    tcStyle.addAttribute("layout-flow", "vertical-ideographic");
                }
                else if (sourceCi.layoutFlow == 4) {
                    tcStyle.addAttribute("layout-flow", "horizontal-ideographic");
                }
                else if (sourceCi.layoutFlow == 2) {
                    tcStyle.addAttribute("mso-rotate", "90");
                }
                else if (sourceCi.layoutFlow == 3) {
                    tcStyle.addAttribute("mso-rotate", "-90");
                }
                else if (sourceCi.layoutFlow == 7) {
                    tcStyle.addAttribute("layout-flow", "vertical");
                }
            }
            else if (parentCi != null && parentCi.hasLayoutFlow) {
                if (parentCi.layoutFlow == 1) {
                    tcStyle.addAttribute("layout-flow", "vertical-ideographic");
                }
                else if (parentCi.layoutFlow == 4) {
                    tcStyle.addAttribute("layout-flow", "horizontal-ideographic");
                }
                else if (parentCi.layoutFlow == 2) {
                    tcStyle.addAttribute("mso-rotate", "90");
                }
                else if (parentCi.layoutFlow == 3) {
                    tcStyle.addAttribute("mso-rotate", "-90");
                }
                else if (parentCi.layoutFlow == 7) {
                    tcStyle.addAttribute("layout-flow", "vertical");
                }
            }
            if (trh > 0 && trh != Integer.MAX_VALUE) {
                tcStyle.addAttribute("height", trh / 1000.0f + "pt");
                if (misAligned) {
                    tcStyle.addAttribute("mso-height-rule", "exactly");
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
        finally {
            cellElement.add(new CompoundAttribute("style", tcStyle));
        }
        Object protoVal = TableHelper.getCellValue(m, startRow, startCol);
        if (protoVal instanceof CellRange && wrapper != null) {
            boolean multiParagraph = false;
            final CellRange cv = (CellRange)protoVal;
            int curRow = cv.getFirstRow();
            // Walks the rows of the cell's content range and stops at the first empty row.
            for (int nY = curRow + cv.getRowSpan(); curRow < nY; ++curRow) {
                final Object[] cellVal2 = wrapper.getAllAsArray(curRow);
                final int pIndex = wrapper.getIndexAt(curRow);
                if (cellVal2[0] == null) {
                    break;
                }
                // On the last row the end offset is computed: the range end plus the length of
                // each following leaf, up to the first null leaf. It is reset to -1 after each
                // row.
                if (curRow == nY - 1) {
                    final FtRangeAttr tra = (FtRangeAttr)cellVal2[0];
                    this.lastPosition = tra.computeEnd(this.docContext);
                    for (int len2 = cellVal2.length, j = 1; j < len2; ++j) {
                        final TextLeaf ta = (TextLeaf)cellVal2[j];
                        if (ta == null) {
                            break;
                        }
                        this.lastPosition += ta.getLength();
                    }
                }
                if (TableHelper.hasTableIndex((TextRun)cellVal2[0], this.docContext)) {
                    // cellElement is reassigned to whatever the nested writer returns, so later
                    // rows append there.
                    cellElement = this.writeTable(ac, cellElement, cellVal2, null, true);
                    // A nested table in the second-to-last row marks the next, final paragraph as
                    // multi-paragraph.
                    if (curRow == nY - 2) {
                        multiParagraph = true;
                    }
                }
                else {
                    cellElement = this.emitRun(ac, cellElement, cellVal2, pIndex, null, multiParagraph, true);
                }
                this.lastPosition = -1L;
            }
            this.addBookmarkSpans(cellElement.getParent());
            return;
        }
    }

}
