package app.export.html;

import game.commonkit.DlgUtility;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.border2.TableHelper;
import app.border2.data.attrs.AttrIndexLookup;
import doc.parse.rtf.ResourceMap;
import app.drawing.reader.ObjectLayouter;
import app.export.util.DocUtil;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.text.run.CellRef;
import app.layout.text.run.TextRun;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Color;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.HTMLWriter;
import org.milato.io.OutputFormat;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class HtmlTableExporter {
	private WpDocument document;
	private DoorData context;
	private Document2 context2;
	private SpreadsheetView sheetModel;
	private AttrStyleManager cellAttributes;

	private OutputFormat outputFormat;
	private long rangeStart;
	private long rangeEnd;
	private FontStyleWriter context3;
	private boolean aborted;

	private FtRangeAttr currentCell;
	private long bookmarkPosition = -1;

	private boolean enabled;
	private boolean hasPendingText;

	private Vector bookmarkList = new Vector();
	private Vector anchorList = new Vector();
	private Vector linkList = new Vector();
	
	private FieldState htmlState;

	private IntList colRangeB;
	private IntList pendingFlags;
	private int borderCount;
	private int spanEnd;
	
	private ResourceMap borderStyleHelper = new ResourceMap();
	
	private boolean atLineBreak;

	private Vector cellTexts = new Vector();
	private Vector endnotes = new Vector();

	private int columnCount;

	private boolean emitted;
	private ShapeNode currentParagraph;

	private SheetFlags borderLookup;
	private BackgroundWriter noteWriter;
	private Vector blockRows;

	private int writeDepth;
	
	private long carryOffset;
	private int pendingBottomPad;
	
	private void writeCells(Element parentElement, Object element, DoorData sourceData, HTMLWriter htmlOutput, boolean inEndnote) {
		try {
			if (element instanceof RowSpanElement && sourceData != null) {
				RowSpanElement rowSpan = (RowSpanElement) element;
				long itemStart = rowSpan.getStartPosition(document);
				long itemEnd = rowSpan.getEndPosition(document);
				// Only spans that overlap the export range [rangeStart, rangeEnd) are written;
				// touching at an endpoint does not count as overlap.
				if ((rangeStart < itemEnd) && (rangeEnd > itemStart)) {
					int firstIndex = rowSpan.getFirstIndex();
					int lastIndex = (firstIndex + rowSpan.getSpanCount());

					for (; firstIndex < lastIndex; firstIndex++) {
						Object[] runs = sourceData.getAllAsArray(firstIndex);
						if (runs[0] == null) {
							continue;
						}
						currentCell = (FtRangeAttr) runs[0];
						long runStart = currentCell.getStartPosition(document);
						long runEnd;
						// The last run of the span has no following run to end it, so it ends at
						// the span end, and bookmarkPosition is moved past every text leaf that
						// follows the run in the array, stopping at the first null.
						if (firstIndex == lastIndex - 1) {
							bookmarkPosition = runStart;
							for (int i = 1, m = runs.length; i < m; i++) {
								TextLeaf segment = (TextLeaf) runs[i];
								if (segment == null) {
									break;
								}
								bookmarkPosition += segment.getLength();
							}
							runEnd = itemEnd;
						} else {
							Object[] next = sourceData.getAllAsArray(firstIndex + 1);
							if (next[0] == null) {
								continue;
							}
							runEnd = ((FtRangeAttr) next[0]).getStartPosition(document);
						}
						if ((rangeStart < runEnd) && (rangeEnd > runStart)) {
							parentElement = appendTextRun(parentElement, runs, sourceData.getIndexAt(firstIndex), htmlOutput,
									inEndnote);
							// Once appendTextRun sets aborted, the remaining runs of this span are
							// not written.
							if (aborted) {
								break;
							}
						}
					}
					
					// The bookmark position only holds while a span is being written and is reset
					// to -1 afterwards.
					bookmarkPosition = -1;
				}
				
				if (enabled) {
					emitClosedBookmarks(parentElement.getParent());
				}					
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	
	private Element writeTable(Element tableParentElement, Object[] runs, HTMLWriter HTMLWriter, boolean inEndnote) {
		try {
			// The table is found through the attribute index stored on the first run; an index
			// outside [0, context.getFlags(89)] or an entry that is not a ShapeNode leaves the
			// parent unchanged.
			int ftTableFinalIdx = AttrIndexLookup.lookup(((TextRun) runs[0]).getRuns(), 16048);
			if (ftTableFinalIdx >= 0 && ftTableFinalIdx <= context.getFlags(89)) {
				Object obj = context.getAt(89, ftTableFinalIdx);
				if(!(obj instanceof ShapeNode)) return tableParentElement;
				ShapeNode shape = (ShapeNode)obj;
				
				if (context2 == null) {
					return tableParentElement;
				}
				if (sheetModel == null) {
					sheetModel = context2.getSpreadsheetView();
					if (sheetModel == null) {
						return tableParentElement;
					}
				}
				SheetModel2 sheetModel2 = sheetModel.getSheetModel(shape.getSheetIndex());
				if (sheetModel2 == null) {
					return tableParentElement;
				}
				DoorData tableIPropertytable = sheetModel2.getRowData();
				if (tableIPropertytable == null) {
					return tableParentElement;
				}
				if (borderLookup == null) {
					borderLookup = sheetModel.getColor299();
				}
				Vector mergeRegions = null;
				if (sheetModel2.getMergeList() != null) {
					mergeRegions = (Vector) sheetModel2.getMergeList().clone();
				}
				long tableBegin = (((TextRun) runs[0]).getStartPosition(document));  
				// The table end is taken 2 positions before the run end, and each row end below is
				// trimmed the same way.
				long tableEnd = (((TextRun) runs[0]).getEndPosition(document)) - 2;
				long attrEnd = adjustEndForSdt(tableBegin, tableEnd);
				// Content before carryOffset has already been written, so the table and row starts
				// are moved up to it.
				if (carryOffset > tableBegin) {
					tableBegin = carryOffset;
				}
				tableParentElement = emitSdtStartAt(tableParentElement, tableBegin, attrEnd);
				// The pending bottom pad is used only for this table, shortening the last row's
				// end, and is cleared at once so it cannot reach a later table.
				int rowEndFixup = pendingBottomPad; pendingBottomPad = 0;
				CellRef caction = ((TextRun) runs[0]).getCellRef();
				int tableRowCount = shape.getFlipCount();
				int tableColumnCount = shape.getAnchor() - 1;
				float[] colWidth = new float[tableColumnCount];
				for (int i1 = 0; i1 < tableColumnCount; i1++) {
					int m = (sheetModel2.getColumnWidth(i1, 16263));
					// An unset column width (Integer.MAX_VALUE) is treated as 25000, which becomes
					// 25.0 after the division by 1000.
					if (Integer.MAX_VALUE == m) {
						m = 25000;
					}
					colWidth[i1] = (m / 1000f);
				}
				Element tableElement = tableParentElement.addElement("table");
				int spanTableColumnCount = DocUtil.resolveCellIndex(caction, tableIPropertytable,
						cellAttributes.getCellMode(caction) == 1, document, cellAttributes);
				boolean hasBorder = false;
				Integer a = ((Integer) tableIPropertytable.getAt(203, 0));
				if (a == null || a.intValue() == 0) {
					hasBorder = false;
				} else {
					hasBorder = true;
				}
				int[] m = DocUtil.getTableMetrics(tableIPropertytable);
				CellStyle2 tableCellStyle = borderLookup.getCellStyle(sheetModel2.getDefaultStyleId());
				String leftMargin = writeTableStyle(tableElement, tableIPropertytable, sheetModel2, spanTableColumnCount, m, caction, shape, true, cellAttributes
						.hasCellOption(caction), hasBorder);
				// At depth 0 the table is streamed: the start tag is written now, each row is
				// written and detached as it is completed, and the end tag is written at the end,
				// so the full table is never kept in memory.
				if (HTMLWriter != null && writeDepth == 0) {
					HTMLWriter.writeBeginElement(tableElement);
				}

				// set once any row needs spacer cells or its merged columns overlap
				int errorOccurred = 0;
				IntList gridWidthAfter = new IntList();
				boolean hasHeading = false;
				if (Integer.valueOf(1).equals(tableIPropertytable.getAt(203, 12))) {
					hasHeading = true;
				}

				Element currentRowParent = tableElement;
				for (int rowIndex = 0; rowIndex < tableRowCount; rowIndex++) {
					int cellCount = DocUtil.getRowEndColumn(rowIndex, tableColumnCount, sheetModel2);
					Object firstCellElement = null;
					// The row's start is taken from its first cell that is a RowSpanElement; if
					// none exists, the cell at cellCount is used.
					for (int j1 = 0; j1 < cellCount; j1++) {
						firstCellElement = TableHelper.getCellElement(sheetModel2, rowIndex, j1);
						if (firstCellElement instanceof RowSpanElement) {
							break;
						}
					}
					RowSpanElement lastCellElement = ((RowSpanElement) TableHelper.getCellElement(sheetModel2, rowIndex, cellCount));
					if (firstCellElement == null) {
						firstCellElement = lastCellElement;
					}
					long rowFtTableBegin = ((RowSpanElement) firstCellElement).getStartPosition(document);
					long rowFtTableEnd = (lastCellElement.getEndPosition(document)) - 2;
					if (carryOffset > rowFtTableBegin) rowFtTableBegin = carryOffset;
					if (rowIndex == tableRowCount - 1) rowFtTableEnd -= rowEndFixup;
					long rowAttrEnd = adjustEndForSdt(rowFtTableBegin, rowFtTableEnd);
					Element sdtParent = emitSdtBlock(currentRowParent, rowFtTableBegin, rowAttrEnd);
					DefaultIValue prevRowMarginRight = null;
					DefaultIValue nextRowMarginLeft = null;
					int prevNextRowCellCount = -1;
					int nextRowCellCount = -1;
					CellStyle2 prevRowCellStyle = null;
					CellStyle2 nextRowCellStyle = null;
					DefaultIValue currentRowStyle = new DefaultIValue();
					Element currentRowElement;
					Element currentRowTdParentElement;
					// A row marked as a heading row gets its cells under a THEAD element instead
					// of directly under the row parent.
					if (sheetModel2.getRowFlag(rowIndex, 16262) == 1) {
						currentRowElement = sdtParent.addElement("THEAD");
						currentRowTdParentElement = writeRowStyle(currentRowElement, rowIndex, sheetModel2, currentRowStyle);
					} else {
						currentRowElement = writeRowStyle(sdtParent, rowIndex, sheetModel2, currentRowStyle);
						currentRowTdParentElement = currentRowElement;
					}
					boolean hasMissCell = false;
					int preColCount = 0;
					boolean currentRowHasCell = false;
					int colIndex = 0;
					while (colIndex < tableColumnCount) {
						CellData tableCell = sheetModel2.getCellAt(rowIndex, colIndex);
						if (tableCell != null && TableHelper.getCellElement(sheetModel2, rowIndex, colIndex) instanceof RowSpanElement
								&& colIndex < cellCount) {
							CellStyle2 cellStyle = borderLookup.getCellStyle(tableCell.getStyleId());
							// at the first cell of the row, columns skipped before it get a spacer cell
							if (!hasMissCell) {
								hasMissCell = true;
								// Columns before the first real cell, minus those counted by
								// preColCount as merge starts, are covered by one spacer cell; for
								// example, two skipped columns of 30 and 45 give a spacer of
								// (int)(30·POINT_TO_PIXEL) + (int)(45·POINT_TO_PIXEL) pixels with
								// colspan 2.
								int spanTableLeftMargin = colIndex - preColCount;
								if (spanTableLeftMargin > 0) {
									int misCellWidth = 0;
									for (int j1 = 0; j1 < spanTableLeftMargin; j1++) {
										misCellWidth += (int) (colWidth[j1] * DlgUtility.POINT_TO_PIXEL);
									}
									errorOccurred = 1;
									DefaultIValue marginStyle = addSpacerCell(currentRowTdParentElement, misCellWidth,
											spanTableLeftMargin, "mso-row-margin-left", currentRowStyle);

									try {
										// If the next row starts at column 0 and has a cell next
										// to this spacer, that cell's style is saved so the spacer
										// can share its bottom border.
										int lastRowIndex = rowIndex + 1;
										if (lastRowIndex < tableRowCount) {
											PageLayout tableAfterRow = shape.getCell(lastRowIndex, colIndex - 1);
											if (tableAfterRow != null && !tableAfterRow.isEmpty()
													&& DocUtil.getRowStartColumn(lastRowIndex, tableColumnCount, sheetModel2) == 0) {
												prevRowCellStyle = TableHelper.getCellStyleAt(sheetModel2, tableAfterRow.getCellRef().getFirstRow(),
														tableAfterRow.getCellRef().getFirstCol());
												prevRowMarginRight = marginStyle;
												prevNextRowCellCount = lastRowIndex;
											}
										}
									} catch (Exception ex) {
										ObjectLayouter.logException(ex);
									}
								}
							}
						
							if (cellStyle == null) {
								cellStyle = new CellStyle2(context);
							}
							
							// Merged regions are matched on the current column; the region's first
							// column gives the row where the merged cell is written with the
							// combined width of its columns, rows inside the region only skip its
							// columns, and the last row also removes the region.
							if (mergeRegions != null && cellStyle.merged && cellStyle.mergedStart) {
								boolean newRegion = false;
								for (int i1 = 0, s = mergeRegions.size(); i1 < s; i1++) {
									CellRange r = (CellRange) mergeRegions.get(i1);
									if (r == null || colIndex != r.getFirstRow()) {
										continue;
									}
									
									int lastCol = r.getLastRow() + 1;
									int j1 = r.getFirstCol();
									
									if (rowIndex == j1) {
										float cellWidth = 0.0f;
										for (int n = colIndex; n < lastCol; n++) {
											cellWidth += colWidth[n];
										}
										// The merged cell uses the bottom border of the cell in
										// the region's last row, set on a clone so the shared
										// style is left unchanged.
										CellData cell = sheetModel2.getCellAt(r.getCol(), colIndex);
										if (cell != null) {
											CellStyle2 rcs = borderLookup.getCellStyle(cell.getStyleId());
											if (rcs != null) {
												cellStyle = (CellStyle2) cellStyle.clone();
												cellStyle.bottomBorder = rcs.bottomBorder;
												cellStyle.bottomColor = rcs.bottomColor;
												cellStyle.bottomWidth = rcs.bottomWidth;
												cellStyle.bottomStyle = rcs.bottomStyle;
											}
										}
										cellStyle = DocUtil.adjustMergedCellStyle(cellStyle, borderLookup, sheetModel2, rowIndex, r
												.getLastRow());
										writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
												cellStyle, r, cellWidth, hasHeading, hasBorder, leftMargin, tableCellStyle);
										if (errorOccurred == 0 && r.getSpan() > 1) {
											int w = gridWidthAfter.size() / 2;
											// gridWidthAfter holds [start, end) column pairs of
											// merged spans written so far; a new span whose start
											// or end falls strictly inside an earlier pair means
											// the columns cannot line up, so the list is dropped
											// and errorOccurred is set.
											for (int j = 0; j < w; j++) {
												if ((colIndex > gridWidthAfter.get(j) && colIndex < gridWidthAfter
														.get(j + 1))
														|| (lastCol > gridWidthAfter.get(j) && lastCol < gridWidthAfter
																.get(j + 1))) {
													errorOccurred = 1;
													gridWidthAfter.removeLast();
													gridWidthAfter = null;
													break;
												}
											}
											if (errorOccurred == 0) {
												gridWidthAfter.add(colIndex);
												gridWidthAfter.add(lastCol);
											}
										}

										colIndex += r.getSpan();
										if (j1 == r.getCol()) {
											currentRowHasCell = true;
											mergeRegions.remove(i1);
										}
										
										newRegion = true;
										break;
									} else if (rowIndex > j1 && rowIndex < r.getCol()) {
										colIndex += r.getSpan();
										newRegion = true;
										break;
									} else if (rowIndex == r.getCol()) {
										colIndex += r.getSpan();
										mergeRegions.remove(i1);
										newRegion = true;
										break;
									}
								}
								
								// A merge start with no matching region is written as an ordinary
								// one-column cell, using a clone with the merge flags cleared.
								if (!newRegion) {
									currentRowHasCell = true;
									CellStyle2 rcs = (CellStyle2) cellStyle.clone();
									rcs.mergedStart = false;
									rcs.merged = false;
									
									writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
											rcs, null, colWidth[colIndex], hasHeading, hasBorder, leftMargin, tableCellStyle);
									colIndex++;
								}
								continue;
							}
							
							currentRowHasCell = true;
							writeCell(currentRowTdParentElement, tableIPropertytable, sheetModel2, rowIndex, colIndex, tableRowCount, cellCount,
									cellStyle, null, colWidth[colIndex], hasHeading, hasBorder, leftMargin, tableCellStyle);
							colIndex++;
							continue;
						}
						
						if (hasMissCell) {
							// After the first real cell, columns that still hold cells inside the
							// row are skipped; the first gap ends the row with a right spacer
							// covering all remaining columns.
							if (tableCell != null && colIndex < cellCount) {
								colIndex++;
								continue;
							}
							// the rest of the row has no cells: fill it with a spacer cell
							int misCellWidth = 0;
							for (int j1 = colIndex; j1 < tableColumnCount; j1++) {
								misCellWidth += (int) (colWidth[j1] * DlgUtility.POINT_TO_PIXEL);
							}
							errorOccurred = 1;
							DefaultIValue marginStyle = addSpacerCell(currentRowTdParentElement, misCellWidth, tableColumnCount - colIndex,
									"mso-row-margin-right", currentRowStyle);

							try {
								int i1 = rowIndex + 1;
								if (i1 < tableRowCount) {
									PageLayout tableAfterRowIndex = shape.getCell(i1, colIndex);
									if (tableAfterRowIndex != null && !tableAfterRowIndex.isEmpty()
											&& DocUtil.getRowEndColumn(i1, tableColumnCount, sheetModel2) == tableColumnCount) {
										nextRowCellStyle = TableHelper
												.getCellStyleAt(sheetModel2, tableAfterRowIndex.getCellRef()
														.getFirstRow(), tableAfterRowIndex.getCellRef()
														.getFirstCol());
										nextRowMarginLeft = marginStyle;
										nextRowCellCount = i1;
									}
								}
							} catch (Exception ex) {
								ObjectLayouter.logException(ex);
							}
							
							break;
						}
						
						// Columns before the first real cell are counted in preColCount when they
						// start a merge, so they are not also covered by the left spacer.
						colIndex++;
						if (tableCell != null && borderLookup.getCellStyle(tableCell.getStyleId()) != null
								&& borderLookup.getCellStyle(tableCell.getStyleId()).mergedStart) {
							preColCount++;
						}
					}
					
					// A row with no written cell gets a zero-width cell inside an "[if
					// !supportMisalignedRows]" conditional, so it is not empty.
					if (!currentRowHasCell) {
						addMisalignedRowSpacer(currentRowTdParentElement);
					}
					if (currentRowStyle.size() > 0) {
						currentRowStyle.setQuoteStrategy(2);
						currentRowTdParentElement.add(new CompoundAttribute("style", currentRowStyle));
					}
					try {
						// A spacer's bottom border comes from the neighbouring cell's own border
						// if it has one; otherwise it comes from the table default style for row 0
						// of a borderless table, or else from the table border in entries 18–20,
						// where style -2 writes "none".
						if (prevRowMarginRight != null || nextRowMarginLeft != null) {
							CellStyle2 rowDefaultCellStyle = borderLookup.getCellStyle(sheetModel2
									.getDefaultStyleId());
							if (rowDefaultCellStyle == null) {
								rowDefaultCellStyle = DocUtil.createTableCellStyle(tableIPropertytable);
							}
							Integer borderType = (Integer) tableIPropertytable.getAt(203, 18);
							Color borderColor = null;
							float borderWidth = 0;
							int borderStyle = -2;
							if (borderType != null && borderType.intValue() != -2) {
								borderStyle = borderType;
								borderType = (Integer) tableIPropertytable.getAt(203, 19);
								if (borderType != null)
									borderColor = TableHelper.toColor(borderType);
								Float obbyWidth = (Float) tableIPropertytable.getAt(203, 20);
								if (obbyWidth != null)
									borderWidth = obbyWidth.floatValue();
							}
							if (prevRowMarginRight != null && prevRowCellStyle != null) {
								if (prevRowCellStyle.hasBorder && prevRowCellStyle.borderStyle != -1) {
									addBorderAttribute(prevRowCellStyle.borderColor, prevRowCellStyle.borderStyle,
											prevRowCellStyle.borderWidth, prevRowMarginRight, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultCellStyle != null) {
									if (prevNextRowCellCount == 0 && !hasBorder) {
										if (rowDefaultCellStyle.hasBorder) {
											addBorderAttribute(rowDefaultCellStyle.borderColor,
													rowDefaultCellStyle.borderStyle, rowDefaultCellStyle.borderWidth,
													prevRowMarginRight, "border-bottom", "mso-border-bottom-alt");
										}
									} else {
										addBorderAttribute(borderColor, borderStyle, borderWidth, prevRowMarginRight,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}

							if (nextRowMarginLeft != null && nextRowCellStyle != null) {
								if (nextRowCellStyle.hasBorder && nextRowCellStyle.borderStyle != -1) {
									addBorderAttribute(nextRowCellStyle.borderColor, nextRowCellStyle.borderStyle,
											nextRowCellStyle.borderWidth, nextRowMarginLeft, "border-bottom",
											"mso-border-bottom-alt");
								} else if (rowDefaultCellStyle != null) {
									if (nextRowCellCount == 0 && !hasBorder) {
										if (rowDefaultCellStyle.hasBorder) {
											addBorderAttribute(rowDefaultCellStyle.borderColor,
													rowDefaultCellStyle.borderStyle, rowDefaultCellStyle.borderWidth,
													nextRowMarginLeft, "border-bottom", "mso-border-bottom-alt");
										}
									} else {
										addBorderAttribute(borderColor, borderStyle, borderWidth, nextRowMarginLeft,
												"border-bottom", "mso-border-bottom-alt");
									}
								}
							}
						}
					} catch (Exception ex) {
						ObjectLayouter.logException(ex);
					}
					Element rowEndElement = closeSdtAt(currentRowElement, rowFtTableEnd);
					currentRowParent = rowEndElement.getParent();
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.write(rowEndElement, true);
						rowEndElement.detach();
					}
				}
				// When any row used spacer cells or overlapping merges, an extra zero-height row
				// gives one borderless cell per grid column, inside an "[if
				// !supportMisalignedColumns]" conditional, so the column widths are still fixed in
				// renderers that honour it.
				if (errorOccurred != 0) {
					Element nonSupportRowParentElement = tableElement
							.addIFElement("[if !supportMisalignedColumns]", (short) 15);
					Element nonSupportRowElement = nonSupportRowParentElement.addElement("tr");
					nonSupportRowElement.addAttribute("height", "0");
					DefaultIValue nonSupportedRowStyle = new DefaultIValue();
					nonSupportedRowStyle.setQuoteStrategy(2);
					nonSupportedRowStyle.addAttribute("border", "none");
					for (int j123 = 0, n = colWidth.length; j123 < n; j123++) {
						Element e = nonSupportRowElement.addElement("td");
						e.addAttribute("width", Integer.toString((int) (colWidth[j123] * DlgUtility.POINT_TO_PIXEL)));
						e.add(new CompoundAttribute("style", nonSupportedRowStyle));
					}
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.writeNode(nonSupportRowParentElement, false, true);
						nonSupportRowParentElement.detach();
					}
				}
				// When this table is nested (writeDepth > 0), it is closed and returned to the
				// caller for writing; the streaming branch inside cannot run at that depth.
				if (writeDepth > 0) {
					Element tableEndElement = closeSdtAt(tableElement, tableEnd);
					tableParentElement = tableEndElement.getParent();
					if (HTMLWriter != null && writeDepth == 0) {
						HTMLWriter.write(tableEndElement, true);
						HTMLWriter.flush();
						tableEndElement.detach();
					}
					return tableParentElement;
				} else if (HTMLWriter != null) {
					HTMLWriter.writeEndElement(tableElement);
					HTMLWriter.flush();
					tableElement.detach();
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
		return tableParentElement;
	}
	
	
	/**
	 * Adds a border attribute of the form <code>&lt;style&gt; &lt;color&gt; &lt;size&gt;pt</code>
	 * to the style value, or <code>none</code> when the thickness is not positive
	 * or the style is -2.
	 *
	 * @param rgb
	 *            the border color
	 * @param style
	 *            the border style
	 * @param thickness
	 *            the thickness of the border
	 * @param e
	 *            the style value added to
	 * @param side
	 *            the attribute name
	 * @param altStyle
	 *            an alternate border attribute name
	 */
	protected void addBorderAttribute(Color rgb, int style, float thickness, DefaultIValue e, String side, String altStyle) {
		// A thickness that is zero or negative, or style -2, always gives "none".
		if (thickness <= 0f || style == -2) {
			e.addAttribute(side, "none");
		} else {
			// The thickness is scaled by the font style writer before it is written in points, and
			// a missing color falls back to "windowtext".
			float scale = context3.adjustFontSize(thickness,false,style);
			String color = ColorParser.formatColor(rgb, "windowtext");
			StringBuffer buf = new StringBuffer();
			buf.append(borderStyleName(style));
			buf.append(" ");
			buf.append(color);
			buf.append(" ");
			buf.append(Float.toString(scale));
			buf.append("pt");
			e.addAttribute(side, buf.toString());
		}
	}

	/**
	 * Return the CSS name of the given border style.
	 */
	private String borderStyleName(int style) {
		switch (style) {
		case 0:
			return "solid";
		case 1:
			return "dotted";
		case 2:
			return "dash-small-gap";
		case 3:
			return "dashed";
		case 4:
			return "dot-dash";
		case 5:
			return "dot-dot-dash";
		case 6:
			return "double";
		case 7:
			return "triple";
		case 8:
			return "thin-thick-small-gap";
		case 9:
			return "thick-thin-small-gap";
		case 10:
			return "thin-thick-thin-small-gap";
		case 11:
			return "thin-thick-medium-gap";
		case 12:
			return "thick-thin-medium-gap";
		case 13:
			return "thin-thick-thin-medium-gap";
		case 14:
			return "thin-thick-large-gap";
		case 15:
			return "thick-thin-large-gap";
		case 16:
			return "thin-thick-thin-large-gap";
		case 17:
			return "wave";
		case 18:
			return "double-wave";
		case 19:
			return "dash-dot-stroked";
		case 20:
			return "three-d-emboss";
		case 21:
			return "three-d-engrave";
		case 22:
			return "inset";
		case 23:
			return "outset";
		}
		// Style codes outside 0–23 are written as "solid".
		return "solid";
	}
	
	private void addMisalignedRowSpacer(Element row) {
		try {
			Element e = row.addIFElement("[if !supportMisalignedRows]", (short) 15);
			Element td = e.addElement("td");
			DefaultIValue style = new DefaultIValue();
			style.setQuoteStrategy(2);
			style.addAttribute("border", "none");
			td.add(new CompoundAttribute("style", style));
			td.addAttribute("width", "0");
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}
	
	/**
	 * The spacer cell has no border or padding, holds one blank paragraph, and also adds its width
	 * in points to the row style under the given margin name; the style is attached in finally so
	 * the cell keeps it even when a step fails.
	 */
	private DefaultIValue addSpacerCell(Element tRow, int width, int eightColSpan,String borderCss,DefaultIValue rowStyle) {
		Element td = tRow.addElement("td");
		DefaultIValue attr = new DefaultIValue();
		attr.setQuoteStrategy(2);

		try {
			td.addAttribute("width", Integer.toString(width));
			if (eightColSpan > 1) {
				td.addAttribute("colspan", Integer.toString(eightColSpan));
			}
			attr.addAttribute("mso-cell-special", "placeholder");
			attr.addAttribute("border", "none");
			attr.addAttribute("padding", "0pt 0pt 0pt 0pt");
			Element p = td.addElement("p");
			p.addAttribute("class", "MsoNormal");
			p.addText(" ");
			// The pixel width is converted to points rounded to thousandths; for example, 96 px at
			// POINT_TO_PIXEL 4/3 gives 72000/1000 = 72.0pt.
			float points = DocUtil.roundThousandths((int) (width / DlgUtility.POINT_TO_PIXEL * 1000)) / 1000f;
			rowStyle.addAttribute(borderCss, Float.toString(points) + "pt");
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		} finally {
			td.add(new CompoundAttribute("style", attr));
		}
		return attr;
	}

}
