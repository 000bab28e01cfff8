package doc.parse.rtf;

import app.core.io.Exporter;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.attrs.RowSpanElement;
import app.attrs.FtRangeAttr;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.page.ShapeNode;
import app.drawing.reader.ObjectLayouter;
import app.border2.TableHelper;
import app.fileio.color.DocUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import java.util.Vector;

/**
 * Exports document content, including tables, as RTF markup.
 */
public class RtfExporter implements Exporter {

	// --- document model -----------------------------------------------------

	private WpDocument document;

	private DoorData defaultFormat;

	private AttrStyleManager tableModel;

	private Document2 context2;

	private SpreadsheetView sheet;

	/** Source of cell styles; fetched lazily from the sheet view. */
	private SheetFlags docContext;

	// --- RTF writer ---------------------------------------------------------

	private FrameEdge rtfWriter;

	private ErrorLogger bodyWriter;

	// --- range fields -------------------------------------------------------

	private IntObjectTable cellSource;

	private IntList bufferedText = new IntList();

	private Vector bookmarkNames;

	private boolean active;

	/** Selected ranges; a table is written only when exactly one is set. */
	private CellRange[] fieldRanges;

	// --- misc ---------------------------------------------------------------

	private long bodyLength;

	private long bodyOffset;

	private ShapeNode currentParagraph;

	private boolean hasFootnotes;

	private void writeCellsInRange(Object cells, DoorData cellData) {
		try {
			if (!(cells instanceof RowSpanElement))
				return;

			if (cellData == null)
				return;

			RowSpanElement rse = (RowSpanElement) cells;

			// Start and end positions of the row span
			long rowSpanStart = rse.getStartPosition(this.document);
			long rowSpanEnd = rse.getEndPosition(this.document);

			// Check if this row span is in the current export range
			if (bodyLength >= rowSpanEnd || bodyOffset <= rowSpanStart)
				return; // Row span is outside current export range

			// Row span is in range: iterate through all rows in the span
			int startRow = rse.getStartIndex();
			int endRow = startRow + rse.getSpanCount();

			for (int r = startRow; r < endRow; r++) {
				Object[] rowCells = cellData.getAllAsArray(r);
				if (rowCells[0] == null)
					continue;

				long rowStart = ((FtRangeAttr) rowCells[0]).getStartPosition(this.document);
				long rowEnd;

				// Determine row end position
				if (r == endRow - 1) {
					// For the last row in the span, use the span's end position
					rowEnd = rowSpanEnd;
				} else {
					// For middle/first rows, get the next row's start position
					Object[] nextRowCells = cellData.getAllAsArray(r + 1);
					if (nextRowCells[0] == null)
						continue;
					rowEnd = ((FtRangeAttr) nextRowCells[0]).getStartPosition(this.document);
				}

				// Check if this row is within export range
				if (bodyLength >= rowEnd || bodyOffset <= rowStart)
					continue;

				// Export this row's cells
				int cellColIndex = cellData.getIndexAt(r);
				this.processCell(rowCells, cellColIndex, false);
				// Once footnotes are flagged, no further rows of this span are exported.
				if (this.hasFootnotes) {
					break;
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	/** Scans backwards from one past the end for the first occupied position. */
	private int findRowEnd(int paraIndex, int row, int paraStartRow, int paraEndRow, int rotation, SheetModel2 sheet) {
		// The loop scans columns when called from writeTable. It returns paraStartRow when nothing
		// is occupied.
		for (int j = paraEndRow + 1; j >= paraStartRow; j--) {
			if (TableHelper.getCellValue(sheet, row, j) != null || j < rotation && j == paraIndex) {
				return j;
			}
		}
		return paraStartRow;
	}

	private void writeTable(Object[] currentCell) {
		try {
			// A table is written only when exactly one range is selected; otherwise nothing is
			// written.
			if (this.fieldRanges == null || this.fieldRanges.length != 1)
				return;

			if (this.currentParagraph == null)
				return;

			if (this.context2 == null)
				return;

			if (this.sheet == null) {
				this.sheet = this.context2.getSheetView();
				if (this.sheet == null)
					return;
			}
			// The nesting level decides the output layout. At level 1 the row properties are
			// written before the cells; deeper levels write them after the cells inside a
			// nesttableprops group.
			rtfWriter.nestingLevel++;

			SheetModel2 model = this.sheet.getSheetModel(this.currentParagraph.getIndex());
			if (model == null)
				return;
			DoorData cellRanges = model.copy();
			if (cellRanges == null)
				return;

			if (this.docContext == null)
				this.docContext = this.sheet.getDocContext();

			Vector mergedRanges = null;
			// The list is cloned because matched ranges are removed from it while rows are walked,
			// and the model's own list must stay unchanged.
			if (model.getFreeTables() != null)
				mergedRanges = (Vector) model.getFreeTables().clone();

			TextRun firstTr = (TextRun) currentCell[0];
			CellRef firstRef = firstTr.getRef();
			if (rtfWriter.nestingLevel == 1) {
				rtfWriter.inParagraphStyle = this.tableModel.hasParagraphStyle(firstRef);
				rtfWriter.styleArray = this.tableModel.getWrappedArray((TextRun) currentCell[0]);
			}

			int paraStartRow = this.fieldRanges[0].getStartRow();
			int paraEndRow = this.fieldRanges[0].getEndRow();
			int paraStartCol = this.fieldRanges[0].getStartCol();
			int paraEndCol = this.fieldRanges[0].getEndCol();
			int rotation = this.currentParagraph.getRotation();

			int totalRows = paraEndRow - paraStartRow + 1;
			int totalCols = paraEndCol - paraStartCol + 1;
			short xStartPos = 0;
			// Entry 0 stays 0, and entry k holds the right edge of column k-1 measured from the
			// range's first column, so there is one more entry than columns.
			short[] visibleStartPos = new short[totalCols + 1];
			boolean autoFitMode = false;
			for (int k = 1; k < visibleStartPos.length; ++k) {
				int curWidth = model.getColumnWidthValue(k + paraStartCol - 1, 16263);
				if (Integer.MAX_VALUE == curWidth)
					curWidth = 25000;
				// The model width is divided by 50 and capped at 31680. For example, 5000 becomes
				// 100, and the unbounded fallback 25000 becomes 500.
				int twipsVal = Math.round(curWidth / 50.0F);
				if (twipsVal > 31680) {
					twipsVal = 31680;
				}
				if (!autoFitMode) {
					// 判断是否超过了右边界
					xStartPos = (short) (visibleStartPos[k - 1]
							+ twipsVal);
					if (xStartPos >= 26000) {
						// Once the running edge reaches 26000, this column and every later one get
						// an equal share of 5680, divided by the columns left including this one.
						// For example, with 4 columns left each gets 1420.
						xStartPos = (short) (5680 / (visibleStartPos.length - k));
						visibleStartPos[k] = (short) (visibleStartPos[k - 1]
								+ xStartPos);
						autoFitMode = true;
					} else {
						visibleStartPos[k] = xStartPos;
					}
				} else {
					// In auto-fit mode each later column reuses the share computed when the limit
					// was hit, so the remaining columns end up equally wide.
					visibleStartPos[k] = (short) (visibleStartPos[k - 1]
							+ xStartPos);
				}
			}

			int[] colWidths = DocUtil.getColumnWidths(cellRanges);
			short baseLeft = DocUtil.getBaseOffset(cellRanges);
			CellStyle2 tableStyle = this.docContext.getCellStyle(model.getStyleIndex());
			if (tableStyle == null)
				tableStyle = DocUtil.getDefaultStyle(cellRanges);

			boolean rightToLeft = this.tableModel.getDirection(firstRef) == 1;
			String rowFormat = buildRowProperties(model, cellRanges, colWidths, currentParagraph, firstRef, tableStyle,
					rightToLeft);

			boolean tablePredefined = false;
			int userIndent = 0;
			Integer indentVal = (Integer) cellRanges.getAttr(203, 0);
			// A nonzero indent attribute marks the table as predefined. Only a positive indent is
			// converted and used as a user indent.
			if (indentVal != null && indentVal != 0) {
				tablePredefined = true;
				if (indentVal > 0)
					userIndent = Math.round(DocUtil.toTwips(indentVal) / 50.0F);
			}

			boolean autoFitDefault = false;
			Object layoutMode = cellRanges.getAttr(203, 12);
			if (Integer.valueOf(1).equals(layoutMode))
				autoFitDefault = true;

			Vector cellsInRow = new Vector();
			Vector cellstyles = new Vector();
			IntList spans = new IntList();
			IntList posStartCols = new IntList();
			IntList posStartCols2 = new IntList();
			IntList mergeStatusList = new IntList();
			int nextRow = 0;

			for (int row = paraStartRow; row <= paraEndRow; ++row) {
				cellsInRow.clear();
				cellstyles.clear();
				spans.clear();
				posStartCols.clear();
				posStartCols2.clear();
				mergeStatusList.clear();

				// The previous row's result is passed in as the index to keep. The value returned
				// is used as the exclusive end of the column loop, capped at one past the last
				// selected column.
				nextRow = findRowEnd(nextRow, row, paraStartCol, paraEndCol, rotation, model);

				if (nextRow > paraEndCol + 1) {
					nextRow = paraEndCol + 1;
				}

				int col = paraStartCol;
				while (col < nextRow) {
					CellData cellData = model.getCellData(row, col);
					if (cellData == null) {
						col++;
						continue;
					}
					CellStyle2 cs = this.docContext.getCellStyle(cellData.getStyleId());
					// A cell is written only if its style is linked or its value is a
					// RowSpanElement. Any other cell is skipped.
					if ((cs == null || !cs.isLinked)
							&& !(TableHelper.getCellValue(model, row, col) instanceof RowSpanElement)) {
						col++;
						continue;
					}
					if (cs == null)
						cs = new CellStyle2(this.defaultFormat);

					posStartCols.add(col - paraStartCol);

					if (mergedRanges != null && cs.isFirst && cs.isLinked) {
						boolean handled = false;
						int freeTableCount = mergedRanges.size();
						for (int i = 0; i < freeTableCount; ++i) {
							CellRange freeRange = (CellRange) mergedRanges.get(i);
							if ((freeRange == null) || (col != freeRange.getStartCol()))
								continue;
							int freeStartRow = freeRange.getStartRow();
							if (row == freeStartRow) {
								cellsInRow.add(TableHelper.getCellValue(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColSpan());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								// Span flag 1 marks the first row of a vertical merge, 2 marks a
								// continuing or last row, and 0 marks no vertical merge. A range
								// covering a single row is dropped at once and its flag reset to
								// 0.
								spans.add(1);
								col += freeRange.getColSpan();
								if (freeStartRow == freeRange.getEndRow()) {
									mergedRanges.remove(i);
									spans.setLast(0);
								}
								handled = true;
								break;
							} else if (((row > freeStartRow) && (row < freeRange.getEndRow()))) {
								cellsInRow.add(TableHelper.getCellValue(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColSpan());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								spans.add(2);
								col += freeRange.getColSpan();
								handled = true;
								break;
							} else if (row == freeRange.getEndRow()) {
								cellsInRow.add(TableHelper.getCellValue(model, row, col));
								cs = DocUtil.mergeCellStyle(cs, this.docContext, model, row, freeRange.getEndCol());
								cellstyles.add(cs);
								posStartCols2.add(col + freeRange.getColSpan());
								mergeStatusList.add(visibleStartPos[col - paraStartCol]);
								spans.add(2);
								col += freeRange.getColSpan();
								mergedRanges.remove(i);
								handled = true;
								break;
							}
						}

						if (!handled) {
							// The style is cloned before its merge flags are cleared, so the style
							// held by the style source is not modified.
							CellStyle2 csTemp2 = (CellStyle2) cs.clone();
							csTemp2.isLinked = false;
							csTemp2.isFirst = false;
							cellsInRow.add(TableHelper.getCellValue(model, row, col));
							cellstyles.add(csTemp2);
							posStartCols2.add(col + 1);
							mergeStatusList.add(visibleStartPos[col - paraStartCol]);
							spans.add(0);
							col += 1;
						}
					} else {
						cellsInRow.add(TableHelper.getCellValue(model, row, col));
						cellstyles.add(cs);
						posStartCols2.add(col + 1);
						mergeStatusList.add(visibleStartPos[col - paraStartCol]);
						spans.add(0);
						col += 1;
					}
				}
				// A trailing right edge is appended, so the edge list always has one more entry
				// than there are cells in the row.
				posStartCols.add(col - paraStartCol);
				mergeStatusList.add(visibleStartPos[col - paraStartCol]);
				CellStyle2[] tmpCss = new CellStyle2[cellstyles.size()];
				cellstyles.toArray(tmpCss);
				int[] flags = spans.toIntArray();
				int visibleCellCount = mergeStatusList.size();
				if (visibleCellCount == 0)
					continue;
				short[] startPoss = new short[visibleCellCount];
				// The left offset is adjusted only on the first row. Because baseLeft is declared
				// outside the loop, later rows reuse the adjusted value.
				if (row == paraStartRow) {
					int borderWidth = 0;
					if (tmpCss[0].hasSpacing && (tmpCss[0].spacingIndex != -1)) {
						// Spacing is scaled by 20. For example, 2.5 becomes 50.
						borderWidth = Math.round(tmpCss[0].spacingValue * 20.0F);
					} else if (tableStyle.hasSpacing) {
						borderWidth = Math.round((tableStyle.spacingValue) * 20.0F);
					}
					if (rtfWriter.nestingLevel > 1) {
						baseLeft += borderWidth / 2;
					} else {
						int firstColWidth = 0;
						if (model.getCellAttrValue(row, posStartCols.get(0), 16267) == 0) {
							firstColWidth = tmpCss[0].widthTwips;
						} else {
							Integer autoWidth = (Integer) cellRanges.getAttr(203, 3);
							if (autoWidth != null) {
								firstColWidth = (int) autoWidth;
							} else {
								firstColWidth = 5400;
							}
						}
						// The first column width is scaled the same way as the column edges. For
						// example, the 5400 fallback becomes 108.
						firstColWidth = (int) (firstColWidth / 50.0F);
						if (userIndent > 0) {
							baseLeft -= userIndent + firstColWidth + borderWidth;
						} else if (borderWidth <= firstColWidth * 2) {
							baseLeft -= firstColWidth;
						} else {
							baseLeft -= (borderWidth / 2);
						}
					}
				}
				startPoss[0] = baseLeft;
				for (int idx = 0; idx < startPoss.length; ++idx) {
					startPoss[idx] = (short) (baseLeft + mergeStatusList.valueAt(idx));
				}

				String rowDef = buildCellProperties(model, cellRanges, row, visibleStartPos, startPoss,
						totalCols, totalRows, posStartCols.toIntArray(),
						colWidths, tmpCss, cellsInRow, flags, tableStyle, autoFitDefault, tablePredefined,
						posStartCols2, userIndent);
				if (rtfWriter.nestingLevel == 1) {
					rtfWriter.writeKeyword("trowd");
					if (row == paraEndRow)
						rtfWriter.writeKeyword("lastrow");
					rtfWriter.writeRaw(rowFormat);
					rtfWriter.writeRaw(rowDef);
				}
				writeTableRows(cellRanges, cellsInRow);

				TextRun nestedParaRun = null;
				// If the cell right after the last written column holds a row span, the second
				// item stored for that span supplies the character properties written after intbl.
				if (TableHelper.getCellValue(model, row, nextRow) instanceof RowSpanElement) {
					Object[] mergedData = cellRanges
							.getAllAsArray(((RowSpanElement) TableHelper.getCellValue(model, row, nextRow))
									.getStartIndex());
					if (mergedData != null && mergedData.length >= 2)
						nestedParaRun = (TextRun) mergedData[1];
				}
				rtfWriter.writeKeyword("pard");
				rtfWriter.writeKeyword("intbl");

				if (rtfWriter.nestingLevel > 1) {
					rtfWriter.writeKeywordValue("itap", rtfWriter.nestingLevel);
				}

				rtfWriter.writeNewline();
				if (nestedParaRun != null) {
					this.writeCharProps(nestedParaRun.getRef());

				}
				if (rtfWriter.nestingLevel > 1) {
					rtfWriter.writeNewline();
					rtfWriter.writeKeyword("*");
					rtfWriter.writeKeyword("nesttableprops");
				}
				rtfWriter.writeKeyword("trowd");
				if (row == paraEndRow)
					rtfWriter.writeKeyword("lastrow");
				rtfWriter.writeRaw(rowFormat);
				rtfWriter.writeRaw(rowDef);
				if (rtfWriter.nestingLevel == 1) {
					rtfWriter.writeKeyword("row");
				} else {
					rtfWriter.writeKeyword("nestrow");
					rtfWriter.endGroup();
					rtfWriter.writeNewline();
					rtfWriter.writeKeyword("nonesttables");
					rtfWriter.endTableProps();
					rtfWriter.writeKeyword("par");
					rtfWriter.endGroup();
				}
				rtfWriter.endGroup();
			}

			if (bufferedText.size() > 0)
				bufferedText.reset();
			// The paragraph style state is cleared only at the outermost level, so that it does
			// not carry over into later paragraphs.
			if (rtfWriter.nestingLevel == 1) {
				rtfWriter.inParagraphStyle = false;
				rtfWriter.styleArray = null;
			}
			rtfWriter.nestingLevel--;
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

}
