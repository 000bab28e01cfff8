package app.export.html;

import app.attrs.RowSpanElement;
import app.doc.api.text.CellRef;
import app.doc.api.text.TextRun;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.drawing.reader.ObjectLayouter;
import doc.parse.rtf.ResourceMap;
import app.export.util.DocUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.border2.TableHelper;
import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.HTMLWriter;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class HtmlTableExporter {
    private Document2 context2;
    private BackgroundWriter noteWriter;
    private WpDocument document;
    private DoorData context;
    private AttrStyleManager cellAttributes;
    private CellRange[] docEntries;
    private FontStyleWriter context3;
    private boolean aborted;
    private boolean hasPendingText;
    private Vector bookmarkList = new Vector();
    private Vector anchorList = new Vector();
    private IntList commentAnchorIndexes;
    private Element rootElement;
    private int sectionIndex;
    private String[] rowNames;
    private int[] colIndexes;
    private IntObjectTable cellCache = new IntObjectTable(24);
    private IntList colRangeA;
    private IntList colRangeB;
    private int borderCount;
    private ResourceMap borderStyleHelper = new ResourceMap();
    private boolean atLineBreak;
    private Vector cellTexts = new Vector();
    private Vector endnotes = new Vector();
    private int columnCount;
    private boolean emitted;
    private Vector blockRows;
    private int writeDepth;
    private long carryOffset;
    private int pendingBottomPad;
    private SpreadsheetView sheetModel;
    private SheetFlags borderLookup;
    private ShapeNode currentParagraph;

    // Writes the "@page SectionN" and "div.SectionN" style rules of one section.
    private void addSectionStyles(TextRun tr, int s) {
        Element e = this.rootElement.addSpeicalElement("@page Section" + s, (short) 20);
        DefaultIValue style = new DefaultIValue(true);
        this.context3.writePageSetup(tr.getRange(), style);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            e.add(new CompoundAttribute("style", style));
        }
        e = this.rootElement.addSpeicalElement("div.Section" + s, (short) 20);
        e.addAttribute("page", "Section" + s);
        style = new DefaultIValue(true);
        int sectionNum = DocUtil.sectionNumber(tr, this.document);
        this.context3.applyNoteProps(tr.getRange(), style, sectionNum, false);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            e.add(new CompoundAttribute("style", style));
        }
    }

    /**
     * Returns the first column from startCol through endCol that has a value, or startCol if all
     * are empty, so the result always lies within the range.
     */
    private int findFirstNonNullCol(int r, int startCol, int endCol, SheetModel2 model) {
        for (int c = startCol; c <= endCol; ++c) {
            if (TableHelper.getCellValue(model, r, c) == null) continue;
            return c;
        }
        return startCol;
    }

    private int findLastNonNullCol(int startCol, int r, int leftCol, int rightCol, int firstCol, SheetModel2 model) {
        // The scan starts one column past rightCol, so the result may be rightCol + 1; leftCol is
        // returned when nothing matches.
        for (int c = rightCol + 1; c >= leftCol; --c) {
            CellData pc;
            CellStyle2 st;
            if (TableHelper.getCellValue(model, r, c) != null) {
                return c;
            }
            // A column before firstCol that equals startCol counts as the last column when its
            // style is merged both across rows and across columns.
            if (c >= firstCol || c != startCol || (pc = model.getCellData(r, c)) == null || (st = this.borderLookup.getCellStyle(pc.getStyleIndex())) == null || !st.mergedRow || !st.mergedCol) continue;
            return c;
        }
        return leftCol;
    }

    private void writeTable(Element parent, Object[] textRuns, HTMLWriter writer) {
        try {
            // Only a single cell range with a current paragraph is exported; otherwise nothing is
            // written.
            if (this.docEntries == null || this.docEntries.length != 1 || this.currentParagraph == null) return;
            if (this.context2 == null) {
                return;
            }
            if (this.sheetModel == null) {
                this.sheetModel = this.context2.getSheetView();
                if (this.sheetModel == null) {
                    return;
                }
            }
            SheetModel2 smodel = this.sheetModel.getSheetModel(this.currentParagraph.getSheetIndex());
            if (smodel == null) {
                return;
            }
            DoorData sheet = smodel.getSheetData();
            if (sheet == null) {
                return;
            }
            if (this.borderLookup == null) {
                this.borderLookup = this.sheetModel.getSheetFlags();
            }
            Vector tmprangeList2 = null;
            if (smodel.getRangeList() != null) {
                tmprangeList2 = (Vector)smodel.getRangeList().clone();
            }
            long startOffset = ((TextRun)textRuns[0]).getStartOffset(this.document);
            // The end offset is pulled back by 2, and each row's end below is trimmed the same
            // way.
            long rawEnd = ((TextRun)textRuns[0]).getEndOffset(this.document) - 2L;
            long clampedEnd = this.adjustEndForSdt(startOffset, rawEnd);
            // carryOffset moves the start forward past text already written, so the same content
            // is not emitted twice.
            if (this.carryOffset > startOffset) {
                startOffset = this.carryOffset;
            }
            Element tblSdt = this.emitSdtStartAt(parent, startOffset, clampedEnd);
            // The pending bottom pad is taken once and reset at once; it only shortens the last
            // row's end offset.
            int bottomPad = this.pendingBottomPad;
            this.pendingBottomPad = 0;
            CellRef cr = ((TextRun)textRuns[0]).getRange();
            int startRow = this.docEntries[0].getStartRow();
            int endRow = this.docEntries[0].getEndRow();
            int startCol = this.docEntries[0].getStartCol();
            int endCol = this.docEntries[0].getEndCol();
            int pageRight = this.currentParagraph.getRotation();
            float[] colWidths = new float[endCol - startCol + 1];
            int i = 0;
            while (i < colWidths.length) {
                int wa = smodel.getColumnSetting(i + startCol, 16263);
                // Integer.MAX_VALUE means no width is set; 25000 is used, and widths are stored in
                // thousandths, so 25000 becomes 25.0.
                if (Integer.MAX_VALUE == wa) {
                    wa = 25000;
                }
                // For example a stored width of 18500 gives 18.5, in the same unit that
                // POINT_TO_PIXEL converts below.
                colWidths[i] = (float)wa / 1000.0f;
                ++i;
            }
            Element tbl = tblSdt.addElement("table");
            int indent = DocUtil.computeIndent(cr, sheet, this.cellAttributes.getSpanRowCount(cr) == 1, this.document, this.cellAttributes);
            int[] allCols = DocUtil.collectColumnBounds(sheet);
            CellStyle2 parentStyle = this.borderLookup.getCellStyle(smodel.getDefaultStyleIndex());
            boolean linkedCell = this.cellAttributes.hasLinkedCell(cr);
            // The last argument compares the paragraph's column count (anchor minus 1) with the
            // number of exported columns.
            String tblStyle = this.writeTableStyle(tbl, sheet, smodel, indent, allCols, cr, this.currentParagraph, this.currentParagraph.getAnchor() - 1 == colWidths.length, linkedCell, false);
            if (writer != null && this.writeDepth == 0) {
                writer.writeBeginElement(tbl);
            }
            boolean isHeadRow = false;
            Integer headVal = (Integer)sheet.getAt(203, 0);
            if (headVal != null && headVal != 0) {
                isHeadRow = true;
            }
            boolean removeTable = false;
            IntList int_hscnRanges = new IntList();
            boolean isRtlTable = false;
            Object rtlVal = sheet.getAt(203, 12);
            if (Integer.valueOf(1).equals(rtlVal)) {
                isRtlTable = true;
            }
            Element cursorForNewTr = tbl;
            int lastCol = 0;
            int biggestFRowMergeLength = 0;
            long rowEndOffset = 0L;
            int r = startRow;
            while (r <= endRow) {
                lastCol = this.findLastNonNullCol(lastCol, r, startCol, endCol, pageRight, smodel);
                // Row offsets are only written when the last non-null column is the same with the
                // right edge at endCol and at pageRight - 1.
                if (lastCol == this.findLastNonNullCol(lastCol, r, startCol, pageRight - 1, pageRight, smodel)) {
                    Object obj = null;
                    int n = 0;
                    // The row's start offset comes from its first RowSpanElement left of lastCol;
                    // if there is none, the end cell is used for both ends.
                    while (n < lastCol) {
                        obj = TableHelper.getCellValue(smodel, r, n);
                        if (obj instanceof RowSpanElement) {
                            break;
                        }
                        ++n;
                    }
                    RowSpanElement endCell = (RowSpanElement)TableHelper.getCellValue(smodel, r, lastCol);
                    if (endCell == null) {
                        // When lastCol holds no value, the cell at pageRight is tried as the row's
                        // end cell.
                        endCell = (RowSpanElement)TableHelper.getCellValue(smodel, r, pageRight);
                    }
                    if (obj == null) {
                        obj = endCell;
                    }
                    long rowStartOffset = ((RowSpanElement)obj).getStartPosition(this.document);
                    rowEndOffset = endCell.getEndPosition(this.document) - 2L;
                    if (this.carryOffset > rowStartOffset) {
                        rowStartOffset = this.carryOffset;
                    }
                    // Only the table's last row is shortened by the bottom pad taken above.
                    if (r == endRow) {
                        rowEndOffset -= (long)bottomPad;
                    }
                    long clampedRowEnd = this.adjustEndForSdt(rowStartOffset, rowEndOffset);
                    cursorForNewTr = this.emitSdtBlock(cursorForNewTr, rowStartOffset, clampedRowEnd);
                }
                DefaultIValue padValue = null;
                DefaultIValue besideEnd = null;
                int padRow = -1;
                int besideEndRow = -1;
                CellStyle2 topLeftColor = null;
                CellStyle2 rightStyle = null;
                DefaultIValue rowStyle = new DefaultIValue();
                Element rowParent;
                Element tr;
                // A row flagged as a header row is wrapped in its own THEAD element, and its tr is
                // made inside it.
                if (smodel.getRowFlags(r, 16262) == 1) {
                    rowParent = cursorForNewTr.addElement("THEAD");
                    tr = this.writeRowStyle(rowParent, r, smodel, rowStyle);
                } else {
                    rowParent = this.writeRowStyle(cursorForNewTr, r, smodel, rowStyle);
                    tr = rowParent;
                }
                int mCol = startCol;
                boolean trOut = false;
                int mCol2 = startCol;
                boolean subMrdTmds = true;
                int c = startCol;
                while (c <= endCol) {
                    CellData pc = smodel.getCellData(r, c);
                    if (pc != null && TableHelper.getCellValue(smodel, r, c) instanceof RowSpanElement && c < lastCol) {
                        CellStyle2 st = this.borderLookup.getCellStyle(pc.getStyleIndex());
                        if (!trOut) {
                            trOut = true;
                            // mCol2 starts at startCol and moves right by one for each
                            // column-merged cell passed before the row's first real cell, so lCol
                            // counts the columns left empty.
                            int lCol = c - mCol2;
                            // the row starts right of the table's first column: pad it on the left
                            if (lCol > 0) {
                                int nonNullLength = 0;
                                int k2 = 0;
                                while (k2 < lCol) {
                                    // Each empty column's width is turned into pixels and added
                                    // up; for example widths 10.0 and 5.5 with a factor of 2 give
                                    // 20 + 11 = 31.
                                    nonNullLength += (int)(colWidths[k2] * DlgUtility.POINT_TO_PIXEL);
                                    ++k2;
                                }
                                // Once a spacer cell is added, removeTable is set, and the
                                // span-overlap tracking further on is switched off for the rest of
                                // the table.
                                removeTable = true;
                                DefaultIValue bElement = this.addSpacerCell(tr, nonNullLength, lCol, "mso-row-margin-left", rowStyle);
                                try {
                                    int r2 = r + 1;
                                    if (r2 <= endRow) {
                                        PageLayout pl = this.currentParagraph.getCellLayout(r2, c - 1);
                                        // The left spacer's bottom border is taken from the next
                                        // row's cell beside it, but only if that row starts at the
                                        // first column and the cell is not spanned.
                                        if (pl != null && !pl.isSpanned() && this.findFirstNonNullCol(r2, startCol, endCol, smodel) == startCol) {
                                            topLeftColor = TableHelper.getStyleAt(smodel, pl.getRange().getStartRow(), pl.getRange().getStartCol());
                                            padValue = bElement;
                                            padRow = r2;
                                        }
                                    }
                                }
                                catch (Exception x) {
                                    ObjectLayouter.logException(x);
                                }
                            }
                        }
                        if (st == null) {
                            st = new CellStyle2(this.context);
                        }
                        if (tmprangeList2 != null && st.mergedRow && st.mergedCol) {
                            boolean mrdCsTemp = false;
                            int mergeCount = tmprangeList2.size();
                            int d = 0;
                            while (d < mergeCount) {
                                CellRange range = (CellRange)tmprangeList2.get(d);
                                if (range != null && c == range.getStartCol()) {
                                    // The span's end is exclusive and capped at endCol, so a merge
                                    // reaching past the table is cut at the table's last column.
                                    int mcs = range.getEndCol() + 1;
                                    if (mcs > endCol) {
                                        mcs = endCol;
                                    }
                                    int mre = range.getStartRow();
                                    if (r == mre) {
                                        float width = 0.0f;
                                        int k = c;
                                        while (k < mcs) {
                                            width += colWidths[k - startCol];
                                            ++k;
                                        }
                                        CellData pc2 = smodel.getCellData(range.getEndRow(), c);
                                        if (pc2 != null) {
                                            CellStyle2 st2 = this.borderLookup.getCellStyle(pc2.getStyleIndex());
                                            if (st2 != null) {
                                                // The style is cloned before fill, pattern, format
                                                // and alignment are taken from the merge's last-row
                                                // cell, so the shared cached style is not altered.
                                                st = (CellStyle2)st.clone();
                                                st.fillColor = st2.fillColor;
                                                st.fillPattern = st2.fillPattern;
                                                st.numberFormat = st2.numberFormat;
                                                st.alignFlags = st2.alignFlags;
                                            }
                                        }
                                        st = DocUtil.styleForRange(st, this.borderLookup, smodel, r, range.getEndCol());
                                        this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st, range, width, isRtlTable, isHeadRow, tblStyle, parentStyle);
                                        // stop tracking column spans once two of them overlap
                                        if (!removeTable && range.getColSpan() > 1) {
                                            // int_hscnRanges holds flat (start, end) pairs, so
                                            // half its size is the number of spans recorded so
                                            // far.
                                            int hX = int_hscnRanges.size() / 2;
                                            int hk = 0;
                                            while (hk < hX) {
                                                // A column span overlaps an earlier one when its
                                                // start or its end falls strictly inside a recorded
                                                // [start, end) pair; touching edges do not count.
                                                if (c > int_hscnRanges.get(hk) && c < int_hscnRanges.get(hk + 1) || mcs > int_hscnRanges.get(hk) && mcs < int_hscnRanges.get(hk + 1)) {
                                                    removeTable = true;
                                                    int_hscnRanges.clear();
                                                    // The list is set to null once an overlap is found;
                                                    // the removeTable guard above keeps it from being
                                                    // read again.
                                                    int_hscnRanges = null;
                                                    break;
                                                }
                                                ++hk;
                                            }
                                            if (!removeTable) {
                                                int_hscnRanges.add(c);
                                                int_hscnRanges.add(mcs);
                                            }
                                        }
                                        c += range.getColSpan();
                                        // A merge that starts and ends on this row is used up here
                                        // and leaves the list; a taller merge stays until its last
                                        // row is reached.
                                        if (mre == range.getEndRow()) {
                                            subMrdTmds = false;
                                            tmprangeList2.remove(d);
                                        }
                                        mrdCsTemp = true;
                                        break;
                                    }
                                    // Rows inside a vertical merge write no cell; the columns it
                                    // covers are skipped because the merge's first row already
                                    // emitted the spanning cell.
                                    if (r > mre && r < range.getEndRow()) {
                                        c += range.getColSpan();
                                        mrdCsTemp = true;
                                        break;
                                    }
                                    // On the merge's last row the columns are skipped and the
                                    // range is dropped, so later rows never match it again.
                                    if (r == range.getEndRow()) {
                                        c += range.getColSpan();
                                        tmprangeList2.remove(d);
                                        mrdCsTemp = true;
                                        break;
                                    }
                                }
                                ++d;
                            }
                            // The cell is flagged as merged but no listed range starts at it, so
                            // it is written as a plain one-column cell with the merge flags
                            // cleared on a copy.
                            if (!mrdCsTemp) {
                                subMrdTmds = false;
                                CellStyle2 st2 = (CellStyle2)st.clone();
                                st2.mergedCol = false;
                                st2.mergedRow = false;
                                mergeCount = c + 1;
                                this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st2, null, colWidths[c - startCol], isRtlTable, isHeadRow, tblStyle, parentStyle);
                                c = mergeCount;
                            }
                            continue;
                        }
                        subMrdTmds = false;
                        int nX = c + 1;
                        this.writeCell(tr, sheet, smodel, r, c, endRow + 1, lastCol, st, null, colWidths[c - startCol], isRtlTable, isHeadRow, tblStyle, parentStyle);
                        c = nX;
                        continue;
                    }
                    // the row ends before the table's last column: pad it on the right
                    if (trOut) {
                        // After the first real cell, other cells left of lastCol are passed over
                        // here; the first column at or past lastCol starts the right-hand spacer.
                        if (pc != null && c < lastCol) {
                            ++c;
                            continue;
                        }
                        int nonNullLength = 0;
                        int lCol = 0;
                        int k2 = c;
                        while (k2 <= endCol) {
                            // The right spacer's width adds up the pixel widths of every column
                            // from c through endCol.
                            lCol += (int)(colWidths[k2 - startCol] * DlgUtility.POINT_TO_PIXEL);
                            ++k2;
                        }
                        removeTable = true;
                        DefaultIValue bElement = this.addSpacerCell(tr, lCol, endCol - c + 1, "mso-row-margin-right", rowStyle);
                        try {
                            int r2 = r + 1;
                            if (r2 <= endRow) {
                                PageLayout pl = this.currentParagraph.getCellLayout(r2, c);
                                // findLastNonNullCol returns endCol + 1 when the next row reaches
                                // one column past the table; only then is the right spacer's
                                // border taken from that row.
                                if (pl != null && !pl.isSpanned() && this.findLastNonNullCol(lastCol, r2, startCol, endCol, pageRight, smodel) == endCol + 1) {
                                    rightStyle = TableHelper.getStyleAt(smodel, pl.getRange().getStartRow(), pl.getRange().getStartCol());
                                    besideEnd = bElement;
                                    besideEndRow = r2;
                                }
                            }
                            // Adding the right spacer ends the row, so the loop stops whether or
                            // not the border lookup fails.
                            break;
                        }
                        catch (Exception x) {
                            ObjectLayouter.logException(x);
                            break;
                        }
                    }
                    ++c;
                    CellStyle2 st2;
                    // Only cells whose style is column-merged move mCol2 forward; empty cells or
                    // cells with no style leave it where it is.
                    if (pc == null || (st2 = this.borderLookup.getCellStyle(pc.getStyleIndex())) == null || !st2.mergedCol) continue;
                    ++mCol2;
                }
                // subMrdTmds stays true only if every cell on the row fell inside a continuing
                // vertical merge; such a row gets a spacer so it is not left empty.
                if (subMrdTmds) {
                    this.addMisalignedRowSpacer(tr);
                }
                if (rowStyle.size() > 0) {
                    rowStyle.setQuoteStrategy(2);
                    tr.add(new CompoundAttribute("style", rowStyle));
                }
                try {
                    if (padValue != null || besideEnd != null) {
                        CellStyle2 parentStyle_ = this.borderLookup.getCellStyle(smodel.getDefaultStyleIndex());
                        if (parentStyle_ == null) {
                            parentStyle_ = DocUtil.defaultStyle(sheet);
                        }
                        Integer border = (Integer)sheet.getAt(203, 18);
                        Color color = null;
                        float width_f = 0.0f;
                        int idx_q = -2;
                        // -2 means the table has no border of its own; then idx_q stays -2 and
                        // color and width keep their empty defaults.
                        if (border != null && border != -2) {
                            idx_q = border;
                            Integer ni_c = (Integer)sheet.getAt(203, 19);
                            if (ni_c != null) {
                                color = TableHelper.toColor(ni_c);
                            }
                            Float widthVal = (Float)sheet.getAt(203, 20);
                            if (widthVal != null) {
                                width_f = widthVal;
                            }
                        }
                        if (padValue != null && topLeftColor != null) {
                            if (topLeftColor.hasBorder && topLeftColor.borderStyle != -1) {
                                this.addBorderAttribute(topLeftColor.borderColor, topLeftColor.borderStyle, topLeftColor.borderWidth, padValue, "border-bottom", "mso-border-bottom-alt");
                            } else if (parentStyle_ != null) {
                                // On the first row of a table without a header row, the sheet's
                                // default border is used, and only if it has one; other rows use
                                // the table border.
                                if (padRow == 0 && !isHeadRow) {
                                    if (parentStyle_.hasBorder) {
                                        this.addBorderAttribute(parentStyle_.borderColor, parentStyle_.borderStyle, parentStyle_.borderWidth, padValue, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.addBorderAttribute(color, idx_q, width_f, padValue, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                        if (besideEnd != null && rightStyle != null) {
                            if (rightStyle.hasBorder && rightStyle.borderStyle != -1) {
                                this.addBorderAttribute(rightStyle.borderColor, rightStyle.borderStyle, rightStyle.borderWidth, besideEnd, "border-bottom", "mso-border-bottom-alt");
                            } else if (parentStyle_ != null) {
                                if (besideEndRow == 0 && !isHeadRow) {
                                    if (parentStyle_.hasBorder) {
                                        this.addBorderAttribute(parentStyle_.borderColor, parentStyle_.borderStyle, parentStyle_.borderWidth, besideEnd, "border-bottom", "mso-border-bottom-alt");
                                    }
                                } else {
                                    this.addBorderAttribute(color, idx_q, width_f, besideEnd, "border-bottom", "mso-border-bottom-alt");
                                }
                            }
                        }
                    }
                }
                catch (Exception x) {
                    ObjectLayouter.logException(x);
                }
                // Each row closes its own block, and the next tr is attached to that node's
                // parent.
                Element closeNode = this.closeSdtAt(rowParent, rowEndOffset);
                cursorForNewTr = closeNode.getParent();
                // At depth 0 each finished row is streamed out and detached, so the tree does not
                // keep growing during the export.
                if (writer != null && this.writeDepth == 0) {
                    writer.write(closeNode, true);
                    closeNode.detach();
                }
                // aborted is set once the last row has been written.
                if (r == endRow && !this.aborted) {
                    this.aborted = true;
                }
                ++r;
            }
            // Inside a nested write the table's block is closed at the raw end, and the function
            // returns before the table's end tag is written.
            if (this.writeDepth > 0) {
                Element closeNode3 = this.closeSdtAt(tbl, rawEnd);
                closeNode3.getParent();
                if (writer != null && this.writeDepth == 0) {
                    writer.write(closeNode3, true);
                    writer.flush();
                    closeNode3.detach();
                }
                return;
            }
            if (writer != null) {
                writer.writeEndElement(tbl);
                writer.flush();
                tbl.detach();
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeAllCells(Element parent, HTMLWriter writer) {
        try {
            if (this.currentParagraph == null) {
                return;
            }
            if (this.context2 == null) {
                return;
            }
            if (this.sheetModel == null) {
                this.sheetModel = this.context2.getSheetView();
                if (this.sheetModel == null) {
                    return;
                }
            }
            SheetModel2 smodel = this.sheetModel.getSheetModel(this.currentParagraph.getSheetIndex());
            if (smodel == null) {
                return;
            }
            DoorData sheet = smodel.getSheetData();
            if (sheet == null) {
                return;
            }
            if (this.borderLookup == null) {
                this.borderLookup = this.sheetModel.getSheetFlags();
            }
            Vector tmprangeList2 = null;
            if (smodel.getRangeList() != null) {
                tmprangeList2 = (Vector)smodel.getRangeList().clone();
            }
            int trCount = this.currentParagraph.getFlipCount();
            // trCls is the column count from the paragraph anchor minus 1, and it limits how many
            // cells are counted in each row.
            int trCls = this.currentParagraph.getAnchor() - 1;
            int r = 0;
            while (r < trCount) {
                int nonNullLength = DocUtil.countCellsInRow(r, trCls, smodel);
                int c = 0;
                while (c < nonNullLength) {
                    CellData pc = smodel.getCellData(r, c);
                    if (pc == null) {
                        ++c;
                        continue;
                    }
                    CellStyle2 st = this.borderLookup.getCellStyle(pc.getStyleIndex());
                    // Only cells that are column-merged or hold a RowSpanElement are written; all
                    // other cells are skipped.
                    if ((st == null || !st.mergedCol) && !(TableHelper.getCellValue(smodel, r, c) instanceof RowSpanElement)) {
                        ++c;
                        continue;
                    }
                    if (st == null) {
                        st = new CellStyle2(this.context);
                    }
                    // The same merge bookkeeping as in writeTable is used here, so each merged
                    // block's content is written only once, on its first row.
                    if (tmprangeList2 != null && st.mergedRow && st.mergedCol) {
                        boolean mrdCsTemp = false;
                        int mergeCount = tmprangeList2.size();
                        int d = 0;
                        while (d < mergeCount) {
                            CellRange range = (CellRange)tmprangeList2.get(d);
                            if (range != null && c == range.getStartCol()) {
                                int mrs = range.getStartRow();
                                if (r == mrs) {
                                    this.writeCells(parent, TableHelper.getCellValue(smodel, r, c), sheet, writer, false);
                                    c += range.getColSpan();
                                    if (mrs == range.getEndRow()) {
                                        tmprangeList2.remove(d);
                                    }
                                    mrdCsTemp = true;
                                    break;
                                }
                                if (r > mrs && r < range.getEndRow()) {
                                    c += range.getColSpan();
                                    mrdCsTemp = true;
                                    break;
                                }
                                if (r == range.getEndRow()) {
                                    c += range.getColSpan();
                                    tmprangeList2.remove(d);
                                    mrdCsTemp = true;
                                    break;
                                }
                            }
                            ++d;
                        }
                        // A merged cell that starts no listed range is still written, as a single
                        // cell.
                        if (!mrdCsTemp) {
                            this.writeCells(parent, TableHelper.getCellValue(smodel, r, c), sheet, writer, false);
                            ++c;
                        }
                        continue;
                    }
                    this.writeCells(parent, TableHelper.getCellValue(smodel, r, c), sheet, writer, false);
                    ++c;
                }
                ++r;
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

}
