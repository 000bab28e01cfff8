package app.style.model;

import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;

import app.border2.TableHelper;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.WpDocument;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.export.html.ColorParser;
import app.office.common.FieldRecord;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.field.FieldRangeBuilder;
import app.office.table.DocUtil;
import app.office.text.buffer.TextBuffer;
import app.drawing.reader.ObjectLayouter;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.EXMLWriter;

// Writes table rows, cells and range markers into the document XML.
public class DocxPartWriter extends DocumentContext {
    private String[] styleNames;
    private int[] colWidths;
    public WpDocument docModel;
    private int index;
    private Object[] rowValues;
    private Object[] cellValues;
    private TextBuffer textBuffer;
    private Stack nodeStack;
    private float ratio;
    private CellRef currentStyle;
    private Vector borderList;
    private Vector commentEndPositions;
    private Vector collapsedMarks;
    private Vector commentIdNames;
    private Vector commentEndIds;
    private Vector anchors;
    private TreeSet usedIds;
    private int revisionId;
    private CellRef baseAttributes;
    private IntObjectTable charStack;
    private IntList clipRegion;
    private IntList clipBuffer;
    private float defaultFontSize = 10.5F;
    private int level;
    private float size;
    private Vector contentNodes;
    private Vector fieldList;
    private Vector bookmarkList;
    private Vector fieldEndPositions;
    private IntList headerBuffer;
    private IntList numIdMap;
    private Vector fieldEnds;
    private SpreadsheetView documentModel;
    private SheetFlags docParagraphs;
    public FieldRangeBuilder fieldRangeBuilder;
    private Vector bookmarkPositions;
    private Vector bookmarkStartPositions;
    private Vector bookmarkEndPositions;
    private Vector bookmarkNames;
    private Hashtable bookmarkEndNames;
    private Vector bookmarkIdMap;
    private Vector fieldStartPositions;
    private Vector drawList;
    private IntList fieldCharQueue;
    private Hashtable attrCache;
    private Vector anchorList;
    private IntList fieldRangeTypes;
    private IntList endPositions;
    private Vector childContainers;
    private int count;
    private FieldRecord currentField;
    private Vector extraElements;
    private Vector objectList;
    private IntList bulletIdMap;
    private IntList charStyleSet;
    private Vector abstractNumList;
    private int indentLevel;
    private CellAttr defaultParaFormat;
    private boolean abstractNumsReady;
    private Vector bulletList;
    private Vector headList;
    private Vector footList;
    private Vector elementList;
    private String currentPermId;
    private Element rootElement;
    private Vector fontNamesList;
    private Vector dataBindings;
    private Vector commentList;
    private Vector openedRanges;
    private int defaultDepth;
    private long clipStart;
    private int fontIndex;
    private IntList defaultColor;
    public Vector bookmarkList2;
    private Vector docPartValues;
    private Vector footnoteList;
    private Vector cellList;
    private Vector blockList;
    private Relationships printContext;
    private int depth;
    private Vector abstractNumElements;
    private Vector changeList;
    private IntList abstractNumMap;
    private IntObjectTable numMapping;
    private boolean active;
    private Vector docFieldStartPositions;
    private Vector columnList;
    private Vector borderRowList;
    private Vector docFieldIds;
    private Hashtable bookmarkIds;
    private Vector pendingList;
    private String baseUrl;
    private Class handlerClass;
    private Method hookMethod;
    private IntList levelStack;
    private IntList countStack;
    private IntList auxBuffer;
    private IntList flagStack;
    private IntList latentStyleSet;
    public boolean rangeDone;

    /**
     * Writes the paragraphs of every cell in the shown rows, but only those whose text overlaps
     * rangeFrom..rangeTo. Returns quietly when the sheet, its DoorData or paraProps is missing.
     */
    private void writeRangeCells(Element parent, final EXMLWriter writer) {
        try {
            if (paraProps == null) {
                return;
            }
            if (documentSource == null) return;
            if (documentModel == null) {
                documentModel = documentSource.getSpreadsheetView();
                if (documentModel == null) return;
            }
            SheetModel2 sheetModel = documentModel.getSheetModel(paraProps.getSheetIndex());
            if (sheetModel == null) return;
            DoorData doorData = sheetModel.getDoorData();
            if (doorData == null) return;
            if (this.docParagraphs == null) {
                this.docParagraphs = documentModel.getSheetFlags();
            }

            Object value;
            CellStyle2 style;
            int cellIndex;
            int mergedSpan;
            Vector mergedRanges = null;
            if (sheetModel.getMergedRanges() != null) {
                // The merged ranges are cloned so finished ranges can be removed here without
                // changing the sheet model's list. The clone is shallow, so the CellRange objects
                // are shared.
                mergedRanges = (Vector) sheetModel.getMergedRanges().clone();
            }

            // Row count comes from getFlipCount. The column limit passed to columnLimit is one
            // less than getAnchor.
            int rows = paraProps.getFlipCount();
            int cols = paraProps.getAnchor() - 1;
            for (int i = 0; i < rows; i++) {
                int columnCounts = DocUtil.columnLimit(i, cols, sheetModel);
                cellIndex = 0;
                while (cellIndex < columnCounts) {
                    final CellData cellAt = sheetModel.getCell(i, cellIndex);
                    if (cellAt == null) {
                        cellIndex++;
                    } else {
                        style = docParagraphs.getCellStyle(cellAt.getStyleKey());
                        // A cell is written when its style is renderable, or when it holds a
                        // row-span element even without a renderable style.
                        if ((style != null && style.renderable) || TableHelper.getCellValue(sheetModel, i, cellIndex) instanceof RowSpanElement) {
                            if (style == null) {
                                // Reached only for a row-span cell with no style. A default
                                // CellStyle2 is used so the merge checks below can read its flags.
                                style = new CellStyle2(this.pageSource);
                            }
                            if (mergedRanges != null && style.verticalMerge && style.renderable) {

                                mergedSpan = 0;
                                int mergedIndex = mergedRanges.size();
                                for (int j = 0; j < mergedIndex; j++) {
                                    final CellRange cellRange = (CellRange) mergedRanges.get(j);
                                    if (cellRange != null && cellIndex == cellRange.getFirstColumn()) {
                                        final int firstRow = cellRange.getFirstRow();
                                        // A merge writes its content once, on its first row, and
                                        // then skips all of its columns.
                                        if (i == firstRow) {
                                            value = TableHelper.getCellValue(sheetModel, i, cellIndex);
                                            writeCellRange(parent, value, doorData, writer);
                                            cellIndex += cellRange.getColumnSpan();
                                            if (firstRow == cellRange.getLastRow()) {
                                                // The range is removed immediately before break, so
                                                // shifting the Vector cannot skip an entry in this
                                                // scan.
                                                mergedRanges.remove(j);
                                            }
                                            mergedSpan = 1;
                                            break;
                                        } else if (i > firstRow && i < cellRange.getLastRow()) {
                                            mergedSpan = 1;
                                            cellIndex += cellRange.getColumnSpan();
                                            break;
                                        } else if (i == cellRange.getLastRow()) {
                                            cellIndex += cellRange.getColumnSpan();
                                            mergedRanges.remove(j);
                                            mergedSpan = 1;
                                            break;
                                        }
                                    }
                                }
                                // No merge starts at this column, so the cell is written as a
                                // single column.
                                if (mergedSpan == 0) {
                                    value = TableHelper.getCellValue(sheetModel, i, cellIndex);
                                    writeCellRange(parent, value, doorData, writer);

                                    cellIndex++;
                                }
                            } else {
                                value = TableHelper.getCellValue(sheetModel, i, cellIndex);
                                writeCellRange(parent, value, doorData, writer);
                                cellIndex++;
                            }
                        } else {
                            cellIndex++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Writes each row of a row-span cell that overlaps the half-open window rangeFrom..rangeTo.
     * Values of any other type, and a null doorData, write nothing.
     */
    private void writeCellRange(Element parent, Object value, DoorData doorData, EXMLWriter writer) {
        try {
            if (value instanceof RowSpanElement && doorData != null) {
                RowSpanElement rowSpanElement = (RowSpanElement) value;
                long cellStartPos = rowSpanElement.getStartPosition(wpsDocument);
                long cellEndPos = rowSpanElement.getEndPosition(wpsDocument);
                // Both ends are exclusive. Example: a cell spanning 100..140 is skipped for a
                // window of 140..200, and also for 40..100.
                if (this.rangeFrom >= cellEndPos || this.rangeTo <= cellStartPos) return;
                int startRow = rowSpanElement.getStartRow();
                int endRow = startRow + rowSpanElement.getRowSpan();
                for (; startRow < endRow; startRow++) {
                    Object[] rowData = doorData.getAllAsArray(startRow);
                    if (rowData[0] != null) {
                        long startCellRow = ((FtRangeAttr) rowData[0]).getStartPosition(wpsDocument);
                        long endRowPos;
                        // The last row ends where the cell ends. Any other row ends where the next
                        // row starts.
                        if (startRow == endRow - 1) {
                            endRowPos = cellEndPos;
                        } else {
                            Object[] nextRow = doorData.getAllAsArray(startRow + 1);
                            if (nextRow[0] != null) {
                                endRowPos = ((FtRangeAttr) nextRow[0]).getStartPosition(wpsDocument);
                            } else {
                                // A row whose successor has no start entry is skipped, because its
                                // end cannot be worked out.
                                continue;
                            }
                        }
                        if (this.rangeFrom >= endRowPos || this.rangeTo <= startCellRow) {
                            continue;
                        }
                        writeParagraph(parent, rowData, doorData.getIndexAt(startRow), false, writer, null, false);
                        // rangeDone is checked after each written paragraph and stops the
                        // remaining rows of this cell.
                        if (rangeDone) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }

    /**
     * Scans columns from endCol + 1 down to startCol. Returns the first one holding a value, or
     * lastCol if it lies below cols and has a renderable vertical-merge style.
     */
    private int findCellBoundary(int lastCol, int row, int startCol, int endCol, int cols, SheetModel2 sheetModel) {
        for (int i = endCol + 1; i >= startCol; i--) {
            Object checkCellValue = TableHelper.getCellValue(sheetModel, row, i);
            if (checkCellValue != null) {
                return i;
            }
            if (i < cols && i == lastCol) {
                CellData checkCell = sheetModel.getCell(row, i);
                if (checkCell != null) {
                    CellStyle2 checkStyle = docParagraphs.getCellStyle(checkCell.getStyleKey());
                    if (checkStyle != null && checkStyle.verticalMerge && checkStyle.renderable) {
                        return i;
                    }
                }
            }
        }
        // When nothing matches, the result is startCol, which is the same as a hit at startCol.
        return startCol;
    }


    private void writeTable2(Element paragraph, Object[] content, EXMLWriter out) {
        try {
            // Only a single selected range is written as a table. Null, zero or several ranges
            // produce nothing.
            if (drawingObjects == null || drawingObjects.length != 1) {
                return;
            }
            if (paraProps == null) return;
            if (documentSource == null) return;
            if (documentModel == null) {
                documentModel = documentSource.getSpreadsheetView();
                if (documentModel == null) return;
            }

            SheetModel2 sheetModel = documentModel.getSheetModel(paraProps.getSheetIndex());
            if (sheetModel == null) return;
            DoorData doorData = sheetModel.getDoorData();
            if (doorData == null) return;

            if (this.docParagraphs == null) {
                this.docParagraphs = documentModel.getSheetFlags();
            }
            // indentLevel counts nested tables. Only the outermost one (level 1) sets and later
            // clears abstractNumsReady and defaultParaFormat.
            this.indentLevel++;
            Object o;
            int i;
            int mergedIndex = 0;
            CellRange[] mergedArray = null;
            // Merged ranges are copied to an array. Finished ranges are dropped by shifting the
            // array and lowering mergedIndex, which leaves the sheet's Vector unchanged.
            Vector mergedRanges = sheetModel.getMergedRanges();
            if (mergedRanges != null) {
                mergedIndex = mergedRanges.size();
                mergedArray = new CellRange[mergedIndex];
                mergedRanges.toArray(mergedArray);
            }

            final long cellStartPos = ((TextRun) content[0]).getStartPosition(wpsDocument);
            // The table's own end excludes the run's last two positions. Example: a run spanning
            // 100..160 gives 158. Ranges are closed there after the last row.
            final long cellEndPos = ((TextRun) content[0]).getEndPosition(wpsDocument) - 2L;

            final long from = adjustEndPosition(cellStartPos, cellEndPos);
            long localFrom = cellStartPos;

            // Never start before clipStart, so ranges opened earlier in the clip are not reopened.
            if (clipStart > localFrom) {
                localFrom = clipStart;
            }


            // Ranges that open between the table start and the adjusted end are written first. The
            // returned element is where tbl is attached.
            Element body = writeZeroWidthRanges(paragraph, localFrom, from, out);
            // fontIndex is zeroed for the table and not restored here. Its old value only shortens
            // the last row's closing position.
            int oldNumFmt = this.fontIndex;
            this.fontIndex = 0;

            Element table = addWordElement(body, "tbl");
            // When out is given and defaultDepth is 0 the table is streamed: each finished piece
            // is written at once and then detached, so the in-memory tree holds only the part
            // still open.
            if (out != null && this.defaultDepth == 0) {
                out.writeBeginElement(table);
            }
            final CellRef cellRef = ((TextRun) content[0]).getCellRange();
            final int[] gridWidths = DocUtil.gridWidths(doorData);
            CellStyle2 tableStyle = docParagraphs.getCellStyle(sheetModel.getDefaultStyleKey());
            if (tableStyle == null) {
                tableStyle = DocUtil.defaultStyleFor(doorData);
            }
            Element tblPr = writeTableProperties(table, doorData, sheetModel, gridWidths, cellRef, paraProps, tableStyle);
            if (this.indentLevel == 1) {
                this.abstractNumsReady = textRange.isAnnotated(cellRef);

                this.defaultParaFormat = ((AttrStyleManager) textRange).getWrappedArray(
                        (TextRun) content[0]);
            }
            if (out != null && this.defaultDepth == 0) {
                out.write(tblPr);
                // tblPr is written before tblGrid, and tblGrid before any tr, which is the order
                // WordprocessingML requires inside tbl.
                tblPr.detach();
            }
            int startRow = drawingObjects[0].getFirstRow();
            int endRow = drawingObjects[0].getLastRow();
            int startColumn = drawingObjects[0].getFirstColumn();
            int endColumn = drawingObjects[0].getLastColumn();
            int rotation = paraProps.getRotation();
            int rows = endRow - startRow + 1;
            int cols = endColumn - startColumn + 1;
            int[] mappedColWidth = new int[cols];
            Element grid = addWordElement(table, "tblGrid");
            int mappedWidth;
            for (i = 0; i < cols; i++) {
                // Integer.MAX_VALUE means no width is stored for the column. Such a column gets
                // 500.
                mappedWidth = sheetModel.getCellAttr(i + startColumn, 16263);
                if (mappedWidth == Integer.MAX_VALUE) {
                    mappedWidth = 500;
                } else {
                    // Uses integer division. Example: 1440 from unitsToTwips gives 28.
                    mappedWidth = DocUtil.unitsToTwips(mappedWidth) / 50;
                }
                mappedColWidth[i] = mappedWidth;
                Element col = addWordElement(grid, "gridCol");
                addWordAttribute(col, "w", Integer.toString(mappedWidth));
            }

            if (out != null && this.defaultDepth == 0) {
                out.write(grid);
                grid.detach();
            }
            // True only when the stored value is the Integer 1. A null or any other type gives
            // false.
            boolean useFixedWidth = Integer.valueOf(1).equals(doorData.getAt(203, 12));
            Element tr;
            int firstGridCol;
            int lastGridCol;
            int leftLimit = 0;
            int rightLimit = 0;
            long trEndPos = 0L;
            long trEndPos2 = 0L;
            Object firstValue;
            Element currentTr;
            int firstBoundary;
            Element tableTr = table;
            boolean firstCol;
            for (int r = startRow; r <= endRow; r++) {
                firstCol = true;
                // rightLimit is passed back in as lastCol, so each row's search depends on the
                // previous row's result. It starts at 0 for the first row.
                rightLimit = this.findCellBoundary(rightLimit, r, startColumn, endColumn, rotation, sheetModel);
                // leftLimit scans down from rotation. Only when both searches land on the same
                // column is that column taken as the row's row-span anchor.
                leftLimit = this.findCellBoundary(rightLimit, r, startColumn, rotation - 1, rotation, sheetModel);
                if (rightLimit == leftLimit) {
                    firstValue = null;
                    // Looks for the first RowSpanElement left of rightLimit to mark the row start.
                    // If none is found, firstValue is left as the value at rightLimit - 1, and
                    // only a null there falls back to rsElm.
                    for (int j = 0; j < rightLimit; j++) {
                        firstValue = TableHelper.getCellValue(sheetModel, r, j);
                        if (firstValue instanceof RowSpanElement) {
                            break;
                        }
                    }
                    RowSpanElement rsElm = (RowSpanElement) TableHelper.getCellValue(sheetModel, r, rightLimit);
                    if (rsElm == null) {
                        // A missing anchor at rightLimit falls back to the element at column
                        // rotation.
                        rsElm = (RowSpanElement) TableHelper.getCellValue(sheetModel, r, rotation);
                    }
                    if (firstValue == null) {
                        firstValue = rsElm;
                    }
                    // The row ends one position before the anchor's end, and ranges are closed one
                    // position earlier still. Example: an anchor ending at 250 gives trEndPos 249
                    // and trEndPos2 248.
                    long trStartPos = ((RowSpanElement) firstValue).getStartPosition(wpsDocument);
                    trEndPos = rsElm.getEndPosition(wpsDocument) - 1L;
                    trEndPos2 = trEndPos - 1L;
                    if (clipStart > trStartPos) {
                        trStartPos = clipStart;
                    }
                    // Only the last row subtracts the fontIndex value saved before the table was
                    // opened.
                    if (r == endRow) {
                        trEndPos2 -= oldNumFmt;
                    }
                    tableTr = writeOpenRanges(tableTr, trStartPos, adjustEndPosition(trStartPos, trEndPos2), out);
                }

                tr = addWordElement(tableTr, "tr");

                Element trPr = this.writeRowProperties(tr, r, sheetModel);
                for (int c = startColumn; c < rightLimit; ) {

                    CellData checkCell = sheetModel.getCell(r, c);

                    if (checkCell == null) {
                        c++;
                        continue;
                    }

                    CellStyle2 style = docParagraphs.getCellStyle(checkCell.getStyleKey());

                    if ((style != null && style.renderable) || TableHelper.getCellValue(sheetModel, r, c) instanceof RowSpanElement) {
                        if (firstCol) {
                            firstCol = false;
                            // Columns skipped before the first written cell become gridBefore,
                            // with wBefore set to the sum of their mapped widths.
                            if (c > startColumn) {
                                Element gridBefore = addWordElement(trPr, "gridBefore");
                                addWordAttribute(gridBefore, "val", Integer.toString(c - startColumn));

                                firstGridCol = 0;
                                for (int gc = startColumn; gc < c; gc++) {
                                    firstGridCol += mappedColWidth[gc];
                                }
                                Element wBefore = addWordElement(trPr, "wBefore");
                                addWordAttribute(wBefore, "w", Integer.toString(firstGridCol));
                                addWordAttribute(wBefore, "type", "dxa");
                            }
                        }
                        if (style == null) {
                            style = new CellStyle2(documentSource);
                        }
                        // last writeCell argument: 0 unmerged, 1 start of a vertical merge, 2 continued merge
                        if (style.verticalMerge && style.renderable && mergedIndex > 0) {
                            firstBoundary = 0;
                            for (int j = 0; j < mergedIndex; j++) {
                                final CellRange cellRange = mergedArray[j];
                                if (cellRange != null && c == cellRange.getFirstColumn()) {
                                    lastGridCol = cellRange.getColumnSpan();
                                    final int firstRow = cellRange.getFirstRow();
                                    final int lastRow = cellRange.getLastRow();
                                    if (r == firstRow) {
                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        // A merge covering one row is written as unmerged (0) and
                                        // removed, since no later row continues it.
                                        if (firstRow == lastRow) {
                                            writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 0);
                                            mergedIndex--;
                                            if (j < mergedIndex) {
                                                // Closes the gap so the live ranges stay in slots
                                                // 0..mergedIndex-1. The scan breaks right after, so
                                                // no shifted entry is passed over.
                                                System.arraycopy(mergedArray, j + 1, mergedArray, j, mergedIndex - j);
                                            }
                                        } else {
                                            writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 1);
                                        }
                                        c += lastGridCol;
                                        firstBoundary = 1;
                                        break;
                                    } else if (r > firstRow && r < lastRow) {

                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        // Middle and last rows of a vertical merge are still
                                        // written, flagged 2. This way every row of the merge
                                        // emits a cell at that column.
                                        writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 2);
                                        firstBoundary = 1;
                                        c += lastGridCol;
                                        break;
                                    } else if (r == lastRow) {
                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 2);
                                        c += lastGridCol;
                                        mergedIndex--;
                                        if (j < mergedIndex) {
                                            System.arraycopy(mergedArray, j + 1, mergedArray, j, mergedIndex - j);
                                        }
                                        firstBoundary = 1;
                                        break;
                                    }
                                }
                            }
                            if (firstBoundary == 0) {
                                // The style is cloned before the merge flags are cleared so the
                                // shared style from docParagraphs keeps them. The cell is then
                                // written as a plain single column.
                                final CellStyle2 clonedStyle = (CellStyle2) style.clone();
                                clonedStyle.renderable = false;
                                clonedStyle.verticalMerge = false;
                                writeCell(tr, doorData, sheetModel, r, c, 1, clonedStyle, useFixedWidth, gridWidths, tableStyle, 0);
                                c++;
                            }
                        } else {
                            writeCell(tr, doorData, sheetModel, r, c, 1, style, useFixedWidth, gridWidths, tableStyle, 0);

                            c++;
                        }
                    } else {
                        c++;
                    }
                }
                // Columns after rightLimit are reported as gridAfter, with their summed mapped
                // widths in wAfter.
                if (rightLimit < cols) {
                    Element gridAfter = addWordElement(trPr, "gridAfter");
                    addWordAttribute(gridAfter, "val", Integer.toString(cols - rightLimit));

                    firstGridCol = 0;
                    for (int gc = rightLimit; gc < cols; gc++) {
                        firstGridCol += mappedColWidth[gc];
                    }
                    Element wAfter = addWordElement(trPr, "wAfter");
                    addWordAttribute(wAfter, "w", Integer.toString(firstGridCol));
                    addWordAttribute(wAfter, "type", "dxa");
                }
                // When there is no anchor, trEndPos and trEndPos2 keep the previous row's values,
                // or 0 before the first anchored row.
                if (rightLimit == leftLimit) {
                    o = TableHelper.getCellValue(sheetModel, r, rightLimit);
                    if (o instanceof RowSpanElement) {
                        RowSpanElement rsElm = (RowSpanElement) o;
                        Object[] values = doorData.getAllAsArray(rsElm.getStartRow());
                        if (values != null && values.length >= 2) {
                            TextRun operationRun = (TextRun) values[1];
                            if (textRange.isHiddenRun(operationRun)) {
                                addWordElement(trPr, "hidden");
                            }
                            int[] revInfo = textRange.getRevisionData(operationRun);
                            if (revInfo != null) {
                                final int revCount = textRange.countRevisions(revInfo);
                                // Revisions are scanned from the highest index down. At most one
                                // ins and one del are written, each taking a new revisionId so ids
                                // don't repeat within this writer.
                                for (i = revCount - 1; i >= 0; i--) {
                                    if (textRange.getRevisionType(revInfo, i) == 1) {
                                        final Element ins = addWordElement(trPr, "ins");
                                        setRevisionAttributes(ins,
                                                Integer.toString(revisionId++),
                                                textRange.getRevisionAuthor(revInfo, i),
                                                ColorParser.formatRevisionDate(textRange.getRevisionDate(revInfo, i)));

                                        break;
                                    }
                                }
                                for (i = revCount - 1; i >= 0; i--) {
                                    if (textRange.getRevisionType(revInfo, i) == 2) {
                                        final Element del = addWordElement(trPr, "del");
                                        setRevisionAttributes(del,
                                                Integer.toString(revisionId++),
                                                textRange.getRevisionAuthor(revInfo, i),
                                                ColorParser.formatRevisionDate(textRange.getRevisionDate(revInfo, i)));
                                        break;
                                    }
                                }
                            }
                            emitRangeMarkers(tr, operationRun, trEndPos, -1L, null, null, false);
                        }
                    }
                }
                // An empty trPr is dropped instead of being written as an empty element.
                if (trPr.elements().size() == 0) {
                    trPr.detach();
                }
                currentTr = closeRangesAt(tr, trEndPos2, out, false);
                // closeRangesAt may wrap or replace the row. The next row is attached to the
                // parent of what it returns.
                tableTr = currentTr.getParent();
                if (out != null && this.defaultDepth == 0) {
                    currentTr.detach();
                }
            }

            Element closeTbl = closeRangesAt(table, cellEndPos, out, true);
            tableTr = closeTbl.getParent();
            if (out != null && this.defaultDepth == 0) {
                closeTbl.detach();
            }
            // The outermost table resets the state it set at level 1 so text after the table does
            // not inherit it.
            if (this.indentLevel == 1) {
                this.abstractNumsReady = false;
                this.defaultParaFormat = null;
            }

            this.indentLevel--;

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Must be set before either table writer runs. Both return early while it is null, including
     * after release.
     */
    public ShapeNode paraProps;
    public HashMap attributeMap;
    /**
     * writeTable2 writes only when this holds exactly one range, which gives the table's first and
     * last rows and columns.
     */
    public CellRange[] drawingObjects;

    /**
     * rangeFrom and rangeTo bound the half-open window used by writeCellRange. Rows with no
     * position inside it are skipped.
     */
    public long rangeFrom;
    public long rangeTo;

    /**
     * Drops every cached model, list and buffer. Collections are emptied before being dropped, and
     * the IntList, builder and element fields are disposed. Afterwards paraProps and
     * drawingObjects are null, so the table writers produce nothing until they are set again.
     */
    @Override public void release() {
        super.release();
        styleNames = null;
        colWidths = null;
        docModel = null;
        rowValues = null;
        cellValues = null;
        textBuffer = null;
        baseAttributes = null;
        currentStyle = null;
        documentModel = null;
        docParagraphs = null;
        defaultParaFormat = null;
        currentPermId = null;
        baseUrl = null;
        handlerClass = null;
        hookMethod = null;
        drawingObjects = null;
        paraProps = null;
        if (nodeStack != null) {
            nodeStack.clear();
            nodeStack = null;
        }
        if (borderList != null) {
            borderList.clear();
            borderList = null;
        }
        if (commentEndPositions != null) {
            commentEndPositions.clear();
            commentEndPositions = null;
        }
        if (collapsedMarks != null) {
            collapsedMarks.clear();
            collapsedMarks = null;
        }
        if (commentIdNames != null) {
            commentIdNames.clear();
            commentIdNames = null;
        }
        if (commentEndIds != null) {
            commentEndIds.clear();
            commentEndIds = null;
        }
        if (anchors != null) {
            anchors.clear();
            anchors = null;
        }
        if (usedIds != null) {
            usedIds.clear();
            usedIds = null;
        }
        if (charStack != null) {
            charStack.clear();
            charStack = null;
        }
        if (clipRegion != null) {
            clipRegion.clear();
            clipRegion = null;
        }
        if (clipBuffer != null) {
            clipBuffer.clear();
            clipBuffer = null;
        }
        if (contentNodes != null) {
            contentNodes.clear();
            contentNodes = null;
        }
        if (fieldList != null) {
            fieldList.clear();
            fieldList = null;
        }
        if (bookmarkList != null) {
            bookmarkList.clear();
            bookmarkList = null;
        }
        if (headerBuffer != null) {
            headerBuffer.clear();
            headerBuffer = null;
        }
        if (fieldEnds != null) {
            fieldEnds.clear();
            fieldEnds = null;
        }
        if (numIdMap != null) {
            numIdMap.clear();
            numIdMap = null;
        }
        if (bookmarkPositions != null) {
            bookmarkPositions.clear();
            bookmarkPositions = null;
        }
        if (bookmarkStartPositions != null) {
            bookmarkStartPositions.clear();
            bookmarkStartPositions = null;
        }
        if (bookmarkEndPositions != null) {
            bookmarkEndPositions.clear();
            bookmarkEndPositions = null;
        }
        if (bookmarkNames != null) {
            bookmarkNames.clear();
            bookmarkNames = null;
        }
        if (bookmarkEndNames != null) {
            bookmarkEndNames.clear();
            bookmarkEndNames = null;
        }
        if (bookmarkIdMap != null) {
            bookmarkIdMap.clear();
            bookmarkIdMap = null;
        }
        if (fieldStartPositions != null) {
            fieldStartPositions.clear();
            fieldStartPositions = null;
        }
        if (drawList != null) {
            drawList.clear();
            drawList = null;
        }
        if (fieldEndPositions != null) {
            fieldEndPositions.clear();
            fieldEndPositions = null;
        }
        if (fieldCharQueue != null) {
            fieldCharQueue.clear();
            fieldCharQueue = null;
        }
        if (fieldRangeBuilder != null) {
            fieldRangeBuilder.dispose();
            fieldRangeBuilder = null;
        }
        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }
        if (anchorList != null) {
            anchorList.clear();
            anchorList = null;
        }
        if (fieldRangeTypes != null) {
            fieldRangeTypes.clear();
            fieldRangeTypes = null;
        }
        if (endPositions != null) {
            endPositions.clear();
            endPositions = null;
        }
        if (childContainers != null) {
            childContainers.clear();
            childContainers = null;
        }
        currentField = null;

        if (extraElements != null) {
            extraElements.clear();
            extraElements = null;
        }
        if (objectList != null) {
            objectList.clear();
            objectList = null;
        }

        if (bulletIdMap != null) {
            bulletIdMap.clear();
            bulletIdMap = null;
        }
        if (charStyleSet != null) {
            charStyleSet.clear();
            charStyleSet = null;
        }
        if (abstractNumList != null) {
            abstractNumList.clear();
            abstractNumList = null;
        }
        if (bulletList != null) {
            bulletList.clear();
            bulletList = null;
        }
        if (headList != null) {
            headList.clear();
            headList = null;
        }
        if (footList != null) {
            footList.clear();
            footList = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (rootElement != null) {
            rootElement.dispose();
            rootElement = null;
        }
        if (fontNamesList != null) {
            fontNamesList.clear();
            fontNamesList = null;
        }
        if (dataBindings != null) {
            dataBindings.clear();
            dataBindings = null;
        }

        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }

        if (openedRanges != null) {
            openedRanges.clear();
            openedRanges = null;
        }

        if (defaultColor != null) {
            defaultColor.clear();
            defaultColor = null;
        }
        if (bookmarkList2 != null) {
            bookmarkList2.clear();
            bookmarkList2 = null;
        }

        if (docPartValues != null) {
            docPartValues.clear();
            docPartValues = null;
        }


        if (footnoteList != null) {
            footnoteList.clear();
            footnoteList = null;
        }
        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }
        if (blockList != null) {
            blockList.clear();
            blockList = null;
        }
        if (printContext != null) {
            printContext.release();
            printContext = null;
        }
        if (abstractNumElements != null) {
            abstractNumElements.clear();
            abstractNumElements = null;
        }
        if (changeList != null) {
            changeList.clear();
            changeList = null;
        }

        if (abstractNumMap != null) {
            abstractNumMap.dispose();
            abstractNumMap = null;
        }

        if (numMapping != null) {
            numMapping.clear();
            numMapping = null;
        }

        if (docFieldStartPositions != null) {
            docFieldStartPositions.clear();
            docFieldStartPositions = null;
        }

        if (columnList != null) {
            columnList.clear();
            columnList = null;
        }

        if (borderRowList != null) {
            borderRowList.clear();
            borderRowList = null;
        }

        if (docFieldIds != null) {
            docFieldIds.clear();
            docFieldIds = null;
        }

        if (bookmarkIds != null) {
            bookmarkIds.clear();
            bookmarkIds = null;
        }

        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }

        if (latentStyleSet != null) {
            latentStyleSet.dispose();
            latentStyleSet = null;
        }

        if (levelStack != null) {
            levelStack.dispose();
            levelStack = null;
        }
        if (countStack != null) {
            countStack.dispose();
            countStack = null;
        }
        if (auxBuffer != null) {
            auxBuffer.dispose();
            auxBuffer = null;
        }
        if (flagStack != null) {
            flagStack.dispose();
            flagStack = null;
        }
        if (attributeMap != null) {
            attributeMap.clear();
            attributeMap = null;
        }

    }
}
