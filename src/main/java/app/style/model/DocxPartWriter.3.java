package app.style.model;
import game.commonkit.CellAttributes3;
import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetFlags;
import app.style2.CellAttr;
import app.style2.WpDocument;
import app.style2.SprmUtil;
import app.style2.AttrStyleManager;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.StreamReader.DrawingWriter;
import app.fileio.color.DocUtil;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.attrs.RowSpanElement;
import app.border2.TableHelper;
import text.lookup.ShortPairTable;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import doc.parse.rtf.ResourceMap;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.io.EXMLWriter;

public class DocxPartWriter extends DocumentContext {

	private int[] colWidths;
	public WpDocument docModel;
	private int bookFoldMode;
	private boolean gutterAtTop;
	private int borderFlags;
	private Object[] cellValues;
	private Object[] rowValues;
	/** Characters of the current run, collected before the run is written. */
	private ResourceMap textBuffer;
	/** When true, a trailing paragraph mark is not written as text. */
	private boolean hasFootnotes;
	private float columnWidth;
	private Vector bookmarkPositions;
	/** Next id for revision (ins/del) elements. */
	private int revisionId;
	private IntList indexList;
	private float defaultFontSize = 10.5F;
	private int fontScale;
	private float fontSizeRatio;
	private Vector pendingItems;
	/** Spreadsheet view providing the models of embedded tables. */
	private SpreadsheetView documentModel;
	private SheetFlags docParagraphs;
	public DrawingWriter fieldRangeBuilder;
	private int colIndex;
	/** Nesting depth of the tables being written. */
	private int fontIndex;
	private CellAttr defaultParaFormat;
	private boolean tableRightToLeft;
	private boolean inLevelOverride;
	private int defaultCharStyleRef;
	/** Selection start position for copy/print range calculation. */
	private long clipStart;
	private int tableEndOffset;
	/** Current shape being written (text box or floating object). */
	public ISolidObject currentShape;
	/** Map of shape objects to the image style of their text. */
	public HashMap attributeMap;

	/**
	 * Writes the run properties of the given character range as attributes and children of a DrawingML rPr element.
	 * @param i    the output XML element to write into
	 * @param p   the character range whose properties are written
	 * @param hyperlink    whether the text carries an image style; it is underlined when no underline is set
	 * @param footnoteRef   whether to write the font size
	 */

	private void writeRunProperties(Element i, CellRef p, boolean hyperlink, boolean footnoteRef) {
		try {
			short[] sp = p.getSprms(wpsDocument);
			if (textRange.isEastAsianLang(p)) {
				i.addAttribute("lang", languageTag);
				i.addAttribute("altLang", "en-US");
			} else {
				i.addAttribute("lang", "en-US");
				i.addAttribute("altLang", languageTag);
			}

			float ratio = textRange.getFontSizeRatio(p);
			// The font size is in hundredths of a point and truncated, so a ratio of 10.5 gives
			// 1050. It is written only for footnoteRef, and values under 100 are dropped.
			int fontSizeCentipts = (int) (ratio * 100);
			if (footnoteRef && fontSizeCentipts >= 100) {
				i.addAttribute("sz", Integer.toString(fontSizeCentipts));
			}

			if (SprmUtil.hasSprm(sp, -306)) {
				boolean hasBold = textRange.isBold(p);
				if (hasBold) {
					i.addAttribute("b", "1");
				} else {
					i.addAttribute("b", "0");
				}
			}
			if (SprmUtil.hasSprm(sp, -305)) {
				boolean italic = textRange.isItalic(p);
				if (italic) {
					i.addAttribute("i", "1");
				} else {
					i.addAttribute("i", "0");
				}
			}

			// The text color is left out when the tag helper reports a special style.
			if (getTagHelper().hasSpecialStyle(textRange, p)) {} else if (SprmUtil.hasSprm(sp, -303)) {
				Color color = textRange.getTextColor(p);
				if (color != null) {
					Element iter = addDrawingElement(i, "solidFill");

					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
				}
			}

			if (SprmUtil.hasSprm(sp, -296)) {
				int it = textRange.getShadowType(p);
				// Only shadow types 1 and 3 produce an effect; any other value writes nothing.
				if (it == 1 || it == 3) {
					Element iter = addDrawingElement(i, "effectLst");

					iter = addDrawingElement(iter, "outerShdw");
					// blurRad and dist are in EMUs, where 38100 is 3 pt. dir is in 60000ths of a
					// degree, so 2700000 is 45°.
					iter.addAttribute("blurRad", "38100");
					iter.addAttribute("dist", "38100");
					iter.addAttribute("dir", "2700000");
					iter.addAttribute("algn", "tl");
					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", "000000");
					iter = addDrawingElement(iter, "alpha");
					iter.addAttribute("val", "43137");
				}
			}

			if (SprmUtil.hasSprm(sp, -301)) {
				int type = textRange.getUnderlineType(p);
				// An underline type outside 0..17 falls back to entry 0. Hyperlink text gets entry
				// 2 only when no underline is set.
				if (type >= 0 && type < 18) {
					i.addAttribute("u", ColorNames.underlineNames[type]);
				} else {
					i.addAttribute("u", ColorNames.underlineNames[0]);
				}
			} else if (hyperlink) {
				i.addAttribute("u", ColorNames.underlineNames[2]);
			}

			if (SprmUtil.hasSprm(sp, -298)) {
				int it = textRange.getStrikeType(p);
				if (it >= 0 && it < 3)
					i.addAttribute("strike", ColorNames.strikeNames[it]);
				else {
					i.addAttribute("strike", ColorNames.strikeNames[0]);
				}
			}

			if (SprmUtil.hasSprm(sp, -288)) {
				float fpts = textRange.getKerning(p);
				// kern is in hundredths of a point, so 1.5 gives 150.
				int pts = (int) (fpts * 100f);
				i.addAttribute("kern", Integer.toString(pts));
			}

			if (SprmUtil.hasSprm(sp, -295)) {
				int it = textRange.getCapType(p);
				if (it >= 0 && it < 3)
					i.addAttribute("cap", ColorNames.capNames[it]);
				else {
					i.addAttribute("cap", ColorNames.capNames[0]);
				}
			}

			if (SprmUtil.hasSprm(sp, -293)) {
				int av = textRange.getSpacing(sp, -293);
				i.addAttribute("spc", Integer.toString(av));
			}

			if (SprmUtil.hasSprm(sp, -297)) {
				int it = textRange.getBaselineType(p);
				// baseline is in thousandths of a percent. Type 1 raises the text by 30%, type 2
				// lowers it by 25%, and any other type resets it to 0.
				if (it == 1) {
					i.addAttribute("baseline", "30000");
				} else if (it == 2) {
					i.addAttribute("baseline", "-25000");
				} else {
					i.addAttribute("baseline", "0");
				}
			}

			getTagHelper().getStyleWriter().writeRunEffects(i, textRange, p, partRelationships);

			if (SprmUtil.hasSprm(sp, -299)) {
				Color color = textRange.getUnderlineColor(p);
				if (color != null) {
					Element iter = addDrawingElement(i, "uFill");

					iter = addDrawingElement(iter, "solidFill");
					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
				}
			}

			// Children follow the rPr schema order: fill, effects, underline fill, then latin, ea,
			// cs and sym. Reordering them can make the part invalid.
			Element iter = addDrawingElement(i, "latin");
			iter.addAttribute("typeface", textRange.getLatinFont(p));

			iter = addDrawingElement(i, "ea");
			iter.addAttribute("typeface", textRange.getEastAsiaFont(p));

			if (SprmUtil.hasSprm(sp, 108)) {
				iter = addDrawingElement(i, "cs");
				iter.addAttribute("typeface", textRange.getComplexFont(p));
			}

			if (SprmUtil.hasSprm(sp, 109)) {
				iter = addDrawingElement(i, "sym");
				iter.addAttribute("typeface", textRange.getSymbolFont(p));
			}
		} catch (Exception ex) {
			ObjectLayouter.handleException(ex);
		}
	}
	/**
	 * Writes the buffered text as a run element with its properties and empties the buffer.
	 * @param i  the output XML element to write into
	 * @param p   the character range whose properties are written
	 * @param hyperlink    whether the text carries an image style
	 * @param footnoteRef   whether to write the font size
	 */
	private void writeRun(Element i, CellRef p, boolean hyperlink, boolean footnoteRef) {
		// An empty buffer writes nothing, so flushing twice never yields an empty r.
		if (textBuffer.length() > 0) {
			Element r = addDrawingElement(i, "r");
			Element rPr = addDrawingElement(r, "rPr");

			writeRunProperties(rPr, p, hyperlink, footnoteRef);

			Element t = addDrawingElement(r, "t");
			t.addText(textBuffer.toString());

			textBuffer.clear();
		}
	}
	private void writeText(Element element, TextRun run, long pos, String fieldType, boolean fieldFlag)
			throws Exception {
		CellRef ref = run.getRef();

		// Hidden text writes nothing and records no image style.
		if (textRange.getHideLevel(ref) >= 0 || textRange.isHidden(ref)) {
			return;
		}

		int n = fieldType.length();
		if (n == 1) {
			char ch = fieldType.charAt(0);
			// By precedence a lone character 7 is always skipped, while a lone paragraph, carriage
			// or page mark is skipped only when hasFootnotes is set.
			if (hasFootnotes && (ch == '\n' || ch == '\r' || ch == '\f') || ch == 7)
				return;
		}

		Object l = textRange.getImageStyle(ref);
		boolean p = l != null;

		for (int j = 0; j < n; j++) {
			char ch = fieldType.charAt(j);

			if (hasFootnotes && j == n - 1 && (ch == '\n' || ch == '\r' || ch == '\f'))
				break;

			// line and page breaks end the current run
			if (ch == 11 || ch == 14 || ch == 15) {
				// Pending text is flushed first so the br follows it. The br carries the same run
				// properties.
				writeRun(element, ref, p, fieldFlag);

				Element pr = addDrawingElement(element, "br");
				Element rr = addDrawingElement(pr, "rPr");
				writeRunProperties(rr, ref, p, fieldFlag);
			} else
				textBuffer.append(ch);
		}
		writeRun(element, ref, p, fieldFlag);

		// The first image style seen for a shape is kept; later runs do not replace it.
		if (p && currentShape != null) {
			if (attributeMap == null) {
				attributeMap = new HashMap();
			}
			if (!attributeMap.containsKey(currentShape)) {
				attributeMap.put(currentShape, textRange.getImageStyle(ref));
			}
		}
	}
	private void writeShape(Element i, ISolidObject shape) {
		if (shape != null && !inLevelOverride) {
			// Objects of type 7 are skipped only when writerMode is 5.
			if (!(shape.getObjectType() == 7 && writerMode == 5)) {
				fieldRangeBuilder.writeObject(i, shape);
			}
		}
	}
	/**
	 * Writes the table embedded at the given text runs as a tbl element.
	 * @param i  the output XML element to write into
	 * @param nodes   text runs; the first one refers to the table
	 * @param nodes3  the output XML writer, or null
	 * @return  the element to continue writing into
	 */
	private Element writeTable(Element i, Object[] nodes, EXMLWriter nodes3) {
		try {
			// The view is fetched once and kept. Without it the table is skipped and i is returned
			// unchanged.
			if (documentModel == null) {
				documentModel = documentSource.getSpreadsheetView();
			}

			if (documentModel == null) {
				return i;
			}

			if (docParagraphs == null)
				docParagraphs = documentModel.getSheetFlags();

			int shapeIdx = ShortPairTable.lookup(((TextRun) nodes[0]).getKey(), 16048);

			if (shapeIdx < 0 || shapeIdx > pageSource.sizeOf(89)) {
				return i;
			}

			Object shapeObj = pageSource.getItem(89, shapeIdx);

			if (!(shapeObj instanceof ShapeNode)) {
				return i;
			}

			ShapeNode shape = (ShapeNode) shapeObj;
			SheetModel2 model2 = documentModel.getSheetModel(shape.getRefKey());
			if (model2 == null) {
				return i;
			}
			DoorData doorData = model2.getDoorData();
			if (doorData == null) {
				return i;
			}

			// The depth rises only after every early return above, so those returns leave it
			// untouched; it is lowered again at the end of the try block.
			fontIndex++;
			CellRange[] mergeSpan = null;
			int mergeSpanCount = 0;
			Vector spans = model2.getSpans();
			if (spans != null) {
				mergeSpanCount = spans.size();
				mergeSpan = (CellRange[]) spans.toArray(new CellRange[mergeSpanCount]);
			}
			long startValue = ((TextRun) nodes[0]).getStartPos(wpsDocument);
			long endValue = ((TextRun) nodes[0]).getEndPos(wpsDocument);
			endValue -= 2;

			long startPosition = adjustEndPosition(startValue, endValue);

			// The start is clamped to clipStart, so nothing before the selection start is written.
			if (clipStart > startValue) {
				startValue = clipStart;
			}

			i = writeZeroWidthRanges(i, startValue, startPosition, nodes3);

			// The outer tableEndOffset is kept for this table's last row and zeroed, so nested
			// tables start from 0.
			int savedEndOffset = tableEndOffset;
			tableEndOffset = 0;

			Element tbl = addWordElement(i, "tbl");

			// With a stream writer and defaultCharStyleRef of 0, each finished piece is written at
			// once and then detached, so the tree never holds the whole table.
			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.writeBeginElement(tbl);
			}
			CellRef ref = ((TextRun) nodes[0]).getRef();

			int[] columns1 = DocUtil.getColumnGrid(doorData);
			CellStyle2 defaultCellStyle = docParagraphs.getCellStyleFor(model2.getStyleKey());
			if (defaultCellStyle == null) {
				defaultCellStyle = DocUtil.getDefaultCellStyle(doorData);
			}
			Element pr = writeTableProperties(tbl, doorData, model2, columns1, ref, shape, defaultCellStyle);

			// Only the outermost table records the direction and the default paragraph format.
			// Nested tables reuse them, and both are cleared when the outermost table ends.
			if (fontIndex == 1) {
				tableRightToLeft = textRange.isRightToLeft(ref);
				defaultParaFormat = ((AttrStyleManager) textRange).getWrappedArray((TextRun) nodes[0]);
			}

			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.write(pr);
				pr.detach();
			}

			int rows = shape.getFlipCount();
			int cols = shape.getAnchor() - 1;

			// cols is one less than getAnchor(); a value below zero makes this allocation throw.
			int[] gridW = new int[cols];
			Element grid = addWordElement(tbl, "tblGrid");
			for (int j = 0; j < cols; j++) {
				int widthInMMs = model2.getColumnWidth(j, 16263);
				int twips;
				// Integer.MAX_VALUE marks a column without a width, which becomes 500. Otherwise
				// the points are divided by 50 with truncation, so 7225 gives 144.
				if (widthInMMs == Integer.MAX_VALUE)
					twips = 500; 
				else {
					int pts = DocUtil.toPoints(widthInMMs);
					twips = pts / 50; 
				}
				gridW[j] = twips;

				Element gridCol = addWordElement(grid, "gridCol");
				addWordAttribute(gridCol, "w", Integer.toString(twips));
			}

			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.write(grid);
				grid.detach();
			}

			boolean reverseRowHeight = Integer.valueOf(1).equals(doorData.getAt(203, 12));

			Element prevElement = tbl;
			for (int row = 0; row < rows; row++) {
				boolean isFirst = true;

				int rowSpan = DocUtil.getRowSpan(row, cols, model2);

				Object colVal0 = null;
				for (int k = 0; k < rowSpan; k++) {
					colVal0 = TableHelper.getCellValue(model2, row, k);
					if (colVal0 instanceof RowSpanElement) {
						break;
					}
				}

				// The value just past the row's cells is cast as the row end marker. Any other
				// type throws, and the whole table is abandoned through the catch below.
				Object colValN = TableHelper.getCellValue(model2, row, rowSpan);
				RowSpanElement rowSE = (RowSpanElement) colValN;

				// The row start falls back to the marker itself only when no cell value was read.
				if (colVal0 == null) {
					colVal0 = rowSE;
				}

				long start = ((RowSpanElement) colVal0).getStartPosition(wpsDocument);
				long end = rowSE.getEndPosition(wpsDocument);
				// end is the row marker end minus one, and adjEnd is one less again. A marker
				// ending at 100 gives end 99 for writeRunRange and adjEnd 98 for the range ends.
				end -= 1; 
				long adjEnd = end - 1; 

				if (clipStart > start) {
					start = clipStart;
				}

				// Only the last row gives back the saved offset: a marker end of 100 and an offset
				// of 3 give an adjEnd of 95.
				if (row == rows - 1) {
					adjEnd -= savedEndOffset;
				}

				Element tr = addWordElement(writeOpenRanges(prevElement, start, adjustEndPosition(start, adjEnd), nodes3), "tr");

				pr = writeRowProperties(tr, row, model2);

				int col = 0;
				while (col < rowSpan) {
					CellData cell = model2.getCell(row, col);
					if (cell == null) {
						col++;
						continue;
					}

					CellStyle2 type = docParagraphs.getCellStyleFor(cell.getStyleRef());
					// By precedence this reads (type != null && type.horzMerged) || value is
					// RowSpanElement. A cell without a style is still written when its value is a
					// RowSpanElement; all other cells are skipped.
					if (type != null && type.horzMerged || TableHelper.getCellValue(model2, row, col) instanceof RowSpanElement) {
						// Only the first written cell of a row reports the columns skipped before
						// it, together with their summed grid width. Starting at col 2 with widths
						// 500 and 720 gives gridBefore 2 and wBefore 1220.
						if (isFirst) {
							isFirst = false;
							if (col > 0) {
								Element gridBefore = addWordElement(pr, "gridBefore");
								addWordAttribute(gridBefore, "val", Integer.toString(col));

								int wBeforeAttr = 0;
								for (int q = 0; q < col; q++) {
									wBeforeAttr += gridW[q];
								}

								Element wBefore = addWordElement(pr, "wBefore");
								addWordAttribute(wBefore, "w", Integer.toString(wBeforeAttr));
								addWordAttribute(wBefore, "type", "dxa");
							}
						}

						if (type == null) {
							type = new CellStyle2(documentSource);
						}

						// Cells merged both ways are matched to the span that starts in this
						// column. The last writeCell argument is 0 when the span covers one row, 1
						// on its first row and 2 on every later row. col then skips the span's
						// spanW columns.
						if (type.vertMerged && type.horzMerged && mergeSpanCount > 0) {
							boolean written = false;
							for (int t = 0; t < mergeSpanCount; t++) {
								CellRange ms = mergeSpan[t];
								if (ms != null && col == ms.getColumn()) {
									int spanW = ms.getSpan();
									int startRow = ms.getStartRow();
									int endRow = ms.getEndRow();
									if (row == startRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
										if (startRow == endRow) {
                                            writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 0);
											// Once its last row is written, a span is dropped by
											// shifting later entries left over it, so later rows
											// search only the spans still open. With a count of 3
											// and t of 0, two entries move; when t is the last
											// entry, only the count shrinks.
											if (t < --mergeSpanCount) {
												System.arraycopy(mergeSpan, t + 1, mergeSpan, t, mergeSpanCount - t);
											}
										} else {
                                            writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 1);
										}
										written = true;
										col += spanW;
										break;
									} else if (row > startRow && row < endRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
                                        writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 2);
										written = true;
										col += spanW;
										break;
									} else if (row == endRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
                                        writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 2);
										written = true;
										col += spanW;
										if (t < --mergeSpanCount) {
											System.arraycopy(mergeSpan, t + 1, mergeSpan, t, mergeSpanCount - t);
										}
										break;
									}
								}
							}

							// No open span starts in this column, so the cell is written as a
							// single plain cell. The flags are cleared on the clone, so type keeps
							// its own values.
							if (!written) {
								CellStyle2 tmpType = (CellStyle2) type.clone();
								tmpType.horzMerged = false;
								tmpType.vertMerged = false;
                                writeCell(tr, doorData, model2, row, col, 1, tmpType, reverseRowHeight, columns1, defaultCellStyle, 0);
								col++;
							}
						} else {
                            writeCell(tr, doorData, model2, row, col, 1, type, reverseRowHeight, columns1, defaultCellStyle, 0);
							col++;
						}
					} else {
						col++;
					}
				}

				// Columns missing at the end of the row become gridAfter. With 5 columns and a
				// rowSpan of 3 it is 2, and wAfter is gridW[3] plus gridW[4].
				if (rowSpan < cols) {
					Element gridAfter = addWordElement(pr, "gridAfter");
					addWordAttribute(gridAfter, "val", Integer.toString(cols - rowSpan));

					int wAfterAttr = 0;
					for (int q = rowSpan; q < cols; q++) {
						wAfterAttr += gridW[q];
					}

					Element wAfter = addWordElement(pr, "wAfter");
					addWordAttribute(wAfter, "w", Integer.toString(wAfterAttr));
					addWordAttribute(wAfter, "type", "dxa");
				}

				Object colVal = TableHelper.getCellValue(model2, row, rowSpan);

				if (colVal instanceof RowSpanElement) {
					RowSpanElement rowE = (RowSpanElement) colVal;
					Object[] datas = doorData.getAllAsArray(rowE.getSpanValue());

					if (datas != null && datas.length >= 2) {
						TextRun p = (TextRun) datas[1];

						if (textRange.isFieldHidden(p)) {
							addWordElement(pr, "hidden");
						}

						int[] revData = textRange.getRevisionData(p);

						if (revData != null) {
							int count = textRange.getRevisionCount(revData);
							int type = -1;

							// the latest insertion and deletion revisions of the row
							for (int t = count - 1; t >= 0; t--) {
								type = textRange.getRevisionType(revData, t);
								if (type == 1) {
									Element ins = addWordElement(pr, "ins");
									// Ids come from revisionId and rise across the whole part, so
									// every ins and del gets its own.
									setRevisionAttributes(ins, Integer.toString(revisionId++), textRange.getRevisionAuthor(revData, t), ColorParser.toHex(textRange.getRevisionDate(revData, t)));
									break;
								}
							}

							for (int t = count - 1; t >= 0; t--) {
								type = textRange.getRevisionType(revData, t);
								if (type == 2) {
									Element del = addWordElement(pr, "del");
									setRevisionAttributes(del, Integer.toString(revisionId++), textRange.getRevisionAuthor(revData, t), ColorParser.toHex(textRange.getRevisionDate(revData, t)));
									break;
								}
							}
						}
						writeRunRange(tr, p, end, -1L, null, null, false);
					}
				}

				// An empty trPr is removed instead of being written.
				if (pr.elements().size() == 0) {
					pr.detach();
				}

				// The element returned for the closing ranges decides where the next row is
				// attached.
				pr = writeEndRanges(tr, adjEnd, nodes3, false);
				prevElement = pr.getParent();

				if (nodes3 != null && defaultCharStyleRef == 0) {
					pr.detach();
				}
			}
			// After the last row, writing continues in the parent of the table's closing ranges,
			// and that parent is returned to the caller.
			pr = writeEndRanges(tbl, endValue, nodes3, true);
			i = pr.getParent();

			if (nodes3 != null && defaultCharStyleRef == 0) {
				pr.detach();
			}

			if (fontIndex == 1) {
				tableRightToLeft = false;
				defaultParaFormat = null;
			}
			fontIndex--;
		} catch (Exception ex2) {
			ObjectLayouter.handleException(ex2);
		}
		return i;
	}
	/**
	 * Writes the attributes of a border element from its style index, color and width.
	 * @param i  the border element to write into
	 * @param index   the border style index into the ColorNames border names table
	 * @param lineWidth    the color of the border
	 * @param type1   the width of the border in points
	 * @param type2    whether a missing border is written as "nil"
	 */
	private void writeBorder(Element i, int index, Color lineWidth, float type1, boolean type2) {
		// A width of zero or less, or a style index outside 0..23, writes no border. sz is in
		// eighths of a point, so 1.5 gives 12.
		if (index >= 0 && index < 24 && !(type1 <= 0)) {
			addWordAttribute(i, "val", ColorNames.borderNames[index]);

			addWordAttribute(i, "sz", Integer.toString(Math.round(type1 * 8)));

			addWordAttribute(i, "space", "0");

			addWordAttribute(i, "color", ColorMapReader.colorToHexOrAuto(lineWidth));
		} else {
			// With type2 set, only val="nil" is written; otherwise an explicit none border is
			// written.
			if (type2) {
				addWordAttribute(i, "val", "nil");
			} else {
				addWordAttribute(i, "val", "none");
				addWordAttribute(i, "sz", "0");
				addWordAttribute(i, "space", "0");
				addWordAttribute(i, "color", "auto");
			}
		}
	}
	/**
	 * Writes the shading of a cell, taken from the first of the two styles that has one.
	 * @param i  the output XML element containing the shading
	 * @param color  the primary cell style containing shading definition
	 * @param l    the fallback cell style used when primary has no shading
	 */
	private void writeCellShading(Element i, CellStyle2 color, CellStyle2 l) {
		// color must not be null. l is read only when color has no shading.
		if (color.hasShading) {
			writeShadingElement(i, color);
		} else if (l.hasShading) {
			writeShadingElement(i, l);
		}
	}

	/**
	 * 写入 Word XML 元素
	 */

	private void writeShadingElement(Element i, CellStyle2 cellStyle) {
		// Shading type 0 writes clear. A fill type of 2 writes its pattern, falling back to clear
		// outside 0..60. A fill type of -1 writes only a fill color, and anything else writes
		// nothing.
		if (cellStyle.shadingType == 0) {
			Element iter = addWordElement(i, "shd");
			addWordAttribute(iter, "val", "clear");
			addWordAttribute(iter, "color", "auto");
			addWordAttribute(iter, "fill", "auto");
		} else if (CellAttributes3.hasAttribute(cellAttributes, 268435479, cellStyle.shadingType) && CellAttributes3.getFillType(cellAttributes, 268435479, cellStyle.shadingType) == 2) {
			Element iter = addWordElement(i, "shd");

			int type = CellAttributes3.getPatternIndex(cellAttributes, 268435479, cellStyle.shadingType);
			if (type >= 0 && type <= 60) {
				addWordAttribute(iter, "val", ColorMapReader.patternTypeName(type));

				addWordAttribute(iter, "color", ColorMapReader.colorToHexOrAuto(CellAttributes3.getPatternColor(cellAttributes, 268435479, cellStyle.shadingType)));

				addWordAttribute(iter, "fill", ColorMapReader.colorToHexOrAuto(CellAttributes3.getFillBackColor(cellAttributes, 268435479, cellStyle.shadingType)));
			} else {
				addWordAttribute(iter, "val", "clear");
				addWordAttribute(iter, "color", "auto");
				addWordAttribute(iter, "fill", "auto");
			}
		} else {
			if (CellAttributes3.hasAttribute(cellAttributes, 268435479, cellStyle.shadingType) && CellAttributes3.getFillType(cellAttributes, 268435479, cellStyle.shadingType) == -1) {
				Element iter = addWordElement(i, "shd");
				addWordAttribute(iter, "fill", ColorMapReader.colorToHexOrAuto(CellAttributes3.getFillColor(cellAttributes, 268435479, cellStyle.shadingType)));
			}
		}
	}

}
