package app.print.sheet;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.DoorsConfig;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.spreadsheet.FormulaRefs;
import emo.interfaces.spreadsheet.SheetModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellOperations;
import emo.system.AppContext2;

import app.format2.CellStyle2;
import app.layout.RowAutoFit;
import app.props.CellAddress;
import app.jalsalio.JalsaLioData;
import app.print.pagebreak.PageNumberPrinter;
import formula.eval.FormulaFormatter;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.CellSizeUtils;
import app.sheet.edit.SheetUtil;
import app.sheet.border.PrintJobUtil;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.text.run.FillStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collections;
import java.util.Vector;

public class SheetPageLayout implements SheetModel {
	private int[] targetIndices;
	private int pageCount;
	private boolean modeSet;
	private static Vector mergedRanges;
	private int mode;
	private boolean fastPath;
	private FormulaRefs[] pages;
	private SheetViewport[] pagePool;
	private int poolTop = -1;

	public SheetPageLayout() {
	}

	public SheetPageLayout(final PrintController printctrl, final SpreadsheetView bookview, final boolean flag) {
		targetIndices = chooseLayoutSource(bookview, printctrl, false, -1);
		if (targetIndices != null) {
			layoutSheetsOpt(printctrl, bookview, targetIndices, false, flag);
		}
	}

	public SheetPageLayout(final PrintController printctrl, final SpreadsheetView bookview, final boolean flag,
			final boolean flag2) {
		targetIndices = chooseLayoutSource(bookview, printctrl, false, -1);
		if (targetIndices != null) {
			layoutSheetsOpt(printctrl, bookview, targetIndices, flag, flag2);
		}
	}

	public SheetPageLayout(final PrintController printctrl, final SpreadsheetView bookview) {
		targetIndices = chooseLayoutSource(bookview, printctrl, false, -1);
		if (targetIndices != null) {
			layoutSheets(printctrl, bookview, targetIndices, false);
		}
	}

	public SheetPageLayout(final PrintController printctrl, final SpreadsheetView bookview, final int[] array) {
		if (SheetFormulaUtil.isPaused()) {
			collectRanges(bookview, array);
		}
		if (SheetFormulaUtil.isPaused() || (fastPath && mode == 2)) {
			layoutByGrid(bookview, array, null, false, false, bookview.getSheetByIndex(array[0]).getPageSetup().getOffsetX());
		} else {
			layoutRanges(bookview, array, -1.0f, false, false, bookview.getSheetByIndex(array[0]).getPageSetup().getOffsetX());
		}
	}

	@Override
	public boolean canLayout(final PrintController printctrl, final PrintSettings pageSet, final SpreadsheetView bookview) {
		int[] array = null;
		if (pageSet != null && pageSet.isPrintSelection()) {
			array = PrintJobUtil.getSelectionSheets(bookview);
		} else {
			array = this.getSortedSheetIndices(bookview);
		}
		if (array != null && new SheetPageLayout().layoutSheets(printctrl, bookview, array, true) != null) {
			return true;
		}
		return false;
	}

	private int[] layoutSheets(final PrintController printctrl, final SpreadsheetView bookview, final int[] entries,
			final boolean flag) {
		return this.layoutSheetsOpt(printctrl, bookview, entries, flag, false);
	}

	private int[] layoutSheetsOpt(final PrintController printctrl, final SpreadsheetView bookview, final int[] entries,
			final boolean onlyCount, final boolean flag) {
		if (SheetFormulaUtil.isPaused()) {
			collectRanges(bookview, entries);
		}
		return dispatchLayout(printctrl, bookview, entries, onlyCount, flag);
	}

	@Override
	public float computeFitScale(final PageSetup pageSet, final SheetModel2 layout) {
		if (!pageSet.isLocked()) {
			return pageSet.getScale() / 100.0f;
		}
		final int pageRows = pageSet.getSheetCount();
		final int pageCols = pageSet.getColorDepth();
		final int paperW = pageSet.getPrintableWidthInt();
		final int paperH = pageSet.getPrintableHeightInt();
		final int layoutIndex = layout.getIndex();
		final int[] cellBounds = RangeBounds.getFirstCellBounds(layout);
		final int[] dimRange = layout.getPageSetup().getColumnIndexes();
		final String members = layout.getPageSetup().getSheetName();
		int[] dataBounds;
		if (members != null && members.length() > 0 || dimRange == null || !SheetFormulaUtil.isPrinting()
				|| dimRange[0] <= 0 && dimRange[1] <= 0) {
			dataBounds = RangeBounds.getDrawBounds(layout);
		} else {
			dataBounds = dimRange;
		}
		if (cellBounds == null || dataBounds == null) {
			return 1.0f;
		}
		final CellAddress rowTitles = pageSet.getSheetNoteStyle();
		final CellAddress colTitles = pageSet.getSheetLabelStyle();
		final int titleRowFirst = (rowTitles == null) ? -1 : rowTitles.getFirst();
		final int titleRowLast = (rowTitles == null) ? -1 : rowTitles.getThird();
		final int titleColFirst = (colTitles == null) ? -1 : colTitles.getSecond();
		final int titleColLast = (colTitles == null) ? -1 : colTitles.getFourth();
		int titleWidth = 0;
		if (titleColFirst != -1 && titleColLast != -1) {
			titleWidth = SheetUtil.getColumnsWidth(layout, titleColFirst, titleColLast);
		}
		int titleHeight = 0;
		if (titleRowFirst != -1 && titleRowLast != -1) {
			titleHeight = SheetUtil.getRowsHeight(layout, titleRowFirst, titleRowLast);
		}
		int sizeW = 0;
		int sizeH = 0;
		int[][] pageBounds = null;
		if (!SheetFormulaUtil.isPaused()) {
			if (members != null && members.length() > 0) {
				final CellAddress[] items = PrintNames.getPrintAreaRanges(layout.getSheet(), layout);
				final int length = items.length;
				for (int i = 0; i < length; i++) {
					int[] usedBounds = null;
					if (items[i].getFourth() == 16383 && items[i].getSecond() == 0) {
						usedBounds = RangeBounds.computeBounds(layout);
						sizeW = Math.max(sizeW, SheetUtil.getColumnsWidth(layout, items[i].getSecond(),
								RangeBounds.expandForMerges(layout, usedBounds[0], usedBounds[1])[1]));
					} else {
						sizeW = Math.max(sizeW, SheetUtil.getColumnsWidth(layout, items[i].getSecond(), items[i].getFourth()));
					}
					if (items[i].getThird() == 1048575 && items[i].getFirst() == 0) {
						if (usedBounds == null) {
							usedBounds = RangeBounds.computeBounds(layout);
						}
						sizeH = Math.max(sizeH, SheetUtil.getRowsHeight(layout, items[i].getFirst(),
								RangeBounds.expandForMerges(layout, usedBounds[0], usedBounds[1])[0]));
					} else {
						sizeH = Math.max(sizeH, SheetUtil.getRowsHeight(layout, items[i].getFirst(), items[i].getThird()));
					}
				}
			} else {
				sizeW = SheetUtil.getColumnsWidth(layout, cellBounds[1], dataBounds[1]);
				float rowHeight = 0.0f;
				boolean hasHeights = true;
				for (int row = cellBounds[0]; row <= dataBounds[0]; row++) {
					final SheetNumber info = layout.getRowInfo(row);
					if (info == null) {
						hasHeights = false;
						sizeH = SheetUtil.getRowsHeight(layout, cellBounds[0], dataBounds[0]);
						break;
					}
					rowHeight += info.getRatio() * DlgUtility.POINT_TO_PIXEL;
				}
				if (hasHeights) {
					sizeH = (int) rowHeight;
				}
			}
		} else {
			pageBounds = findLargestBlock(layout);
			sizeW = pageBounds[0][0];
			sizeH = pageBounds[0][1];
		}
		int totalW = sizeW + ((pageSet.isHalftone() ? lineNumberWidth(dataBounds[0]) : 0) + titleWidth) * pageCols - titleWidth;
		int totalH = sizeH + ((pageSet.isHalftone() ? headerHeight(layout) : 0) + titleHeight) * pageRows - titleHeight;
		final float colScale = PageBreakEditor.getRowFontAdjust(layout)[1];
		final float rowScale = PageBreakEditor.getColFontAdjust(layout)[1];
		if (pageCols > 0) {
			if (pageRows > 0) {
				totalW = (int) (totalW * colScale);
				totalH = (int) (totalH * rowScale);
			} else {
				totalW = (int) (totalW * colScale);
			}
		} else {
			totalH = (int) (totalH * rowScale);
		}
		final float[] fittingScales = new float[2];
		if (pageCols > 0 && totalW > 0) {
			fittingScales[0] = (float) paperW * pageCols / totalW;
		} else {
			fittingScales[0] = Float.MAX_VALUE;
		}
		if (pageRows > 0 && totalH > 0) {
			fittingScales[1] = (float) paperH * pageRows / totalH;
		} else {
			fittingScales[1] = Float.MAX_VALUE;
		}
		final boolean widthLimited = fittingScales[0] < fittingScales[1];
		float calcScale = (int) ((widthLimited ? fittingScales[0] : fittingScales[1]) * 100.0f) / 100.0f;
		if (calcScale > 1.0f) {
			calcScale = 1.0f;
		}
		int boundsIndex = 0;
		int pageLimit = 0;
		if (SheetFormulaUtil.isPaused()) {
			if (widthLimited) {
				boundsIndex = 1;
				pageLimit = pageCols;
			} else {
				boundsIndex = 2;
				pageLimit = pageRows;
			}
		}
		// shrink the scale step by step until the pages fit
		while (calcScale > 0.1) {
			pageSet.setScale((int) (calcScale * 100.0f));
			PageBreakEditor.create(layout).refreshPageBreaks();
			pageSet.setVisible(false);
			if (SheetFormulaUtil.isPaused()) {
				final int[] counts = layoutByGrid(layout.getSheet(), new int[] { layoutIndex }, pageBounds[boundsIndex], true, false, 0);
				if ((boundsIndex == 1 ? counts[1] : counts[0]) <= pageLimit) {
					break;
				}
			} else {
				final int savedCount = pageCount;
				final int[] counts = layoutRanges(layout.getSheet(), new int[] { layoutIndex }, calcScale, true, false, 0);
				pageCount = savedCount;
				if (counts == null || (pageCols == -1 || counts[1] <= pageCols) && (pageRows == -1 || counts[0] <= pageRows)) {
					break;
				}
			}
			calcScale = (float) (calcScale - 0.01);
			if (calcScale == 0.1) {
				pageSet.setVisible(true);
			}
		}
		if (calcScale < 0.1) {
			calcScale = 0.1f;
		}
		return calcScale;
	}

	/**
	 * Wraps the text to the given width; the last char of the result holds the line count.
	 */
	@Override
	public String wrapText(final String value, final int width, final FontMetrics fm, final boolean flag) {
		final String txt = (value == null ? "" : value).replaceAll("\t", "    ");
		if (fm.stringWidth(txt) <= width) {
			int lines = 1;
			for (int j = txt.length() - 1; j >= 0; j--) {
				if (txt.charAt(j) == '\n') {
					lines++;
				}
			}
			final StringBuffer sb = new StringBuffer(txt);
			if (!flag) {
				sb.append('\n');
				lines++;
			}
			sb.append((char) lines);
			return sb.toString();
		}
		if (width < fm.charWidth(' ')) {
			return flag ? String.valueOf('\u0001') : String.valueOf('\n').concat(String.valueOf('\u0002'));
		}
		final StringBuffer sb = new StringBuffer();
		int wordStart = -1;
		int lineWidth = 0;
		final int length = txt.length();
		int lineCount = 1;
		final char[] charArray = txt.toCharArray();
		for (int k = 0; k < length; k++) {
			final char chr = charArray[k];
			final int charWidth = fm.charWidth(chr);
			final boolean singleByte = (chr & 0xff) == chr;
			if (chr != '\n') {
				lineWidth += charWidth;
				if (lineWidth > width) {
					if (chr != ' ' && singleByte) {
						if (wordStart != -1) {
							while (k + 1 < length) {
								k++;
								if ((charArray[k] & 0xff) != charArray[k] || charArray[k] == ' ' || charArray[k] == '\n') {
									break;
								}
							}
							if (sb.length() >= 1 && sb.charAt(sb.length() - 1) != '\n') {
								sb.append('\n');
								lineCount++;
							}
							lineWidth = 0;
							for (int l = wordStart; l < k; l++) {
								final int charWidth2 = fm.charWidth(charArray[l]);
								lineWidth += charWidth2;
								if (lineWidth > width) {
									sb.append('\n');
									lineCount++;
									lineWidth = charWidth2;
								}
								sb.append(charArray[l]);
							}
							wordStart = -1;
							k--;
							continue;
						}
						if (lineWidth == charWidth) {
							sb.append(chr).append('\n');
							lineCount++;
							lineWidth = 0;
							continue;
						}
						sb.append('\n');
						lineCount++;
						lineWidth = charWidth;
					} else {
						if (wordStart != -1) {
							sb.append(charArray, wordStart, k - wordStart);
							wordStart = -1;
						}
						if (lineWidth != charWidth) {
							sb.append('\n');
							lineCount++;
						}
						if (chr == ' ') {
							while (k + 1 < length) {
								k++;
								if (charArray[k] != ' ') {
									break;
								}
							}
							k--;
							lineWidth = 0;
							wordStart = -1;
							continue;
						}
						lineWidth = charWidth;
					}
				} else if ((chr == ' ' || !singleByte) && wordStart != -1) {
					sb.append(charArray, wordStart, k - wordStart);
					wordStart = -1;
				}
				if (chr != ' ' && singleByte) {
					if (wordStart == -1 && chr != ' ') {
						wordStart = k;
					}
				} else {
					sb.append(chr);
					wordStart = -1;
				}
			} else {
				if (wordStart != -1) {
					sb.append(charArray, wordStart, k - wordStart);
					wordStart = -1;
				}
				sb.append('\n');
				lineCount++;
				lineWidth = 0;
			}
		}
		if (wordStart != -1) {
			sb.append(charArray, wordStart, length - wordStart);
		}
		if (!flag) {
			sb.append('\n');
			lineCount++;
		}
		sb.append((char) lineCount);
		return sb.toString();
	}

	private String wrapCellText(final String value, final int width, final CompositeFontMetrics fm, final FillStyle fs,
			final Boolean bold, final int style, final boolean flag) {
		final String txt = (value == null ? "" : value).replaceAll("\t", "    ");
		if (fm.charsAdvance(txt.toCharArray(), 0, txt.length(), fs, bold, style) <= width) {
			int lines = 1;
			for (int j = txt.length() - 1; j >= 0; j--) {
				if (txt.charAt(j) == '\n') {
					lines++;
				}
			}
			final StringBuffer sb = new StringBuffer(txt);
			if (!flag) {
				sb.append('\n');
				lines++;
			}
			sb.append((char) lines);
			return sb.toString();
		}
		if (width < fm.glyphWidth(' ', fs, bold, style)) {
			return flag ? String.valueOf('\u0001') : String.valueOf('\n').concat(String.valueOf('\u0002'));
		}
		final StringBuffer sb = new StringBuffer();
		int wordStart = -1;
		int lineWidth = 0;
		final int length = txt.length();
		int lineCount = 1;
		final char[] charArray = txt.toCharArray();
		for (int k = 0; k < length; k++) {
			final char chr = charArray[k];
			final float charWidth = fm.glyphWidth(chr, fs, bold, style);
			final boolean singleByte = (chr & 0xff) == chr;
			if (chr != '\n') {
				lineWidth = (int) (lineWidth + charWidth);
				if (lineWidth > width) {
					if (chr != ' ' && singleByte) {
						if (wordStart != -1) {
							while (k + 1 < length) {
								k++;
								if ((charArray[k] & 0xff) != charArray[k] || charArray[k] == ' ' || charArray[k] == '\n') {
									break;
								}
							}
							if (sb.length() >= 1 && sb.charAt(sb.length() - 1) != '\n') {
								sb.append('\n');
								lineCount++;
							}
							lineWidth = 0;
							for (int l = wordStart; l < k; l++) {
								final float charWidth2 = fm.glyphWidth(charArray[l], fs, bold, style);
								lineWidth = (int) (lineWidth + charWidth2);
								if (lineWidth > width) {
									sb.append('\n');
									lineCount++;
									lineWidth = (int) (charWidth2 + 1.0f);
								}
								sb.append(charArray[l]);
							}
							wordStart = -1;
							k--;
							continue;
						}
						if (lineWidth == charWidth) {
							sb.append(chr).append('\n');
							lineCount++;
							lineWidth = 0;
							continue;
						}
						sb.append('\n');
						lineCount++;
						lineWidth = (int) (charWidth + 1.0f);
					} else {
						if (wordStart != -1) {
							sb.append(charArray, wordStart, k - wordStart);
							wordStart = -1;
						}
						if (lineWidth != charWidth) {
							sb.append('\n');
							lineCount++;
						}
						if (chr == ' ') {
							while (k + 1 < length) {
								k++;
								if (charArray[k] != ' ') {
									break;
								}
							}
							k--;
							lineWidth = 0;
							wordStart = -1;
							continue;
						}
						lineWidth = (int) charWidth + 1;
					}
				} else if ((chr == ' ' || !singleByte) && wordStart != -1) {
					sb.append(charArray, wordStart, k - wordStart);
					wordStart = -1;
				}
				if (chr != ' ' && singleByte) {
					if (wordStart == -1 && chr != ' ') {
						wordStart = k;
					}
				} else {
					sb.append(chr);
					wordStart = -1;
				}
			} else {
				if (wordStart != -1) {
					sb.append(charArray, wordStart, k - wordStart);
					wordStart = -1;
				}
				sb.append('\n');
				lineCount++;
				lineWidth = 0;
			}
		}
		if (wordStart != -1) {
			sb.append(charArray, wordStart, length - wordStart);
		}
		if (!flag) {
			sb.append('\n');
			lineCount++;
		}
		sb.append((char) lineCount);
		return sb.toString();
	}

	/**
	 * Splits wrapped text into page chunks; returns the lines left on the last page and the open chunk list.
	 */
	private Vector splitTextLines(final char[] txtLine, int lines, final int maxLines, final Vector v, Vector split, final boolean flag) {
		final int length = txtLine.length;
		final char lineTotal = txtLine[length - 1];
		if (lines < (flag ? (int) lineTotal : lineTotal - 1)) {
			int pos = 0;
			boolean first = true;
			while (pos < length - 1) {
				int count = 1;
				final int start = pos;
				while (pos < length - 1 && count <= lines) {
					if (txtLine[pos++] == '\n') {
						count++;
					}
				}
				final char[] array = new char[pos - start + 1];
				if (first) {
					array[0] = (char) (flag ? 1 : 2);
					first = false;
				}
				System.arraycopy(txtLine, start, array, 1, pos - start);
				split.add(array);
				lines -= count;
				if (lines <= 0) {
					v.add(split);
					split = new Vector();
					lines = maxLines;
				}
			}
		} else {
			final char[] array = new char[length];
			array[0] = (char) (flag ? 1 : 2);
			System.arraycopy(txtLine, 0, array, 1, length - 1);
			split.add(array);
			lines -= lineTotal;
		}
		final Vector result = new Vector(2);
		result.add(ColorUtil.box(lines));
		result.add(split);
		return result;
	}

	private SheetViewport[] createPrintPages(final int width, final int height, final SheetModel2 layout, final int[][] set,
			final PageSetup pageSet, final boolean flag) {
		final SpreadsheetView bookview = layout.getSheet();
		final float scale = layout.getPageSetup().getScale() / 100.0f;
		if (flag) {
			sortCellRanges(set, 0, set.length - 1);
		}
		CellStyle2 cellStyle = null;
		CellOperations styleSet;
		if ((styleSet = bookview.getStyleSet(1)) != null) {
			final ObjectAttribute attribute = ((StyleManager) styleSet).findStyleByName("\u5e38\u89c4");
			cellStyle = bookview.getStyleRegistry().findStyle(attribute);
		}
		if (cellStyle == null) {
			cellStyle = bookview.getDefaultStyle();
		}
		final Font font = RowAutoFit.createFont(cellStyle, scale);
		final CompositeFontMetrics metrics = FontCache.getCompositeMetrics(font);
		final boolean legalName = SheetUtils.isLegalName(font.getFamily());
		final FillStyle fillStyle = cellStyle.getFillStyle(null);
		final int style = ((CompositeFont) font).styleFlags;
		final float cellLabelWidth = metrics.charsAdvance("\u5355\u5143\u683c:".toCharArray(), 0, "\u5355\u5143\u683c:".length(), fillStyle, legalName, style);
		final float noteLabelWidth = metrics.charsAdvance("\u5907\u6ce8:".toCharArray(), 0, "\u5907\u6ce8:".length(), fillStyle, legalName, style);
		final int lines = height / metrics.getHeight();
		final int maxLines = lines < 1 ? 1 : lines;
		final int textWidth = (int) (width - Math.max(cellLabelWidth, noteLabelWidth));
		int remaining = maxLines;
		final Vector pagesText = new Vector();
		if (set != null) {
			final int length = set.length;
			Vector current = new Vector();
			for (int i = 0; i < length; i++) {
				final JalsaLioData art = (JalsaLioData) layout.getRowData(set[i][0]).getDataByPointer();
				if (art != null) {
					String reference;
					if (SheetFormulaUtil.ssEnabled) {
						reference = new StringBuilder("R").append(set[i][1] + 1).append("C").append(set[i][2] + 1).toString();
					} else {
						reference = FormulaFormatter.columnLabel(set[i][2]).concat(String.valueOf(set[i][1] + 1));
					}
					final Vector referenceLines = splitTextLines(
							wrapCellText(reference, textWidth, metrics, fillStyle, legalName, style, true).toCharArray(),
							remaining, maxLines, pagesText, current, true);
					final String text = wrapCellText(art.getContentText(), textWidth, metrics, fillStyle, legalName, style, false);
					int left = (Integer) referenceLines.elementAt(0);
					Vector part = (Vector) referenceLines.elementAt(1);
					if (left <= 0) {
						pagesText.add(part);
						part = new Vector();
						left = maxLines;
					}
					final Vector textLines = splitTextLines(text.toCharArray(), left, maxLines, pagesText, part, false);
					remaining = (Integer) textLines.elementAt(0);
					current = (Vector) textLines.elementAt(1);
					if (remaining <= 0) {
						pagesText.add(current);
						current = new Vector();
						remaining = maxLines;
					}
				}
			}
			if (current.size() != 0) {
				pagesText.add(current);
			}
		}
		int rowOffset;
		int colOffset;
		if (pageSet.getBindingMode() == 1) {
			rowOffset = pageSet.getInnerMargin();
			colOffset = Math.max(pageSet.getLeftBoundInt(), pageSet.getHeaderHeightInt()) + pageSet.getGutterInt();
		} else if (pageSet.getBindingMode() == 0) {
			rowOffset = pageSet.getInnerMargin() + pageSet.getGutterInt();
			colOffset = Math.max(pageSet.getLeftBoundInt(), pageSet.getHeaderHeightInt());
		} else {
			rowOffset = pageSet.getInnerMargin();
			colOffset = Math.max(pageSet.getLeftBoundInt(), pageSet.getHeaderHeightInt());
		}
		final int size = pagesText.size();
		final SheetViewport[] array = new SheetViewport[size];
		for (int k = 0; k < size; k++) {
			final Vector pageLines = (Vector) pagesText.elementAt(k);
			final int lineCount = pageLines.size();
			final char[][] cells = new char[lineCount][];
			for (int l = 0; l < lineCount; l++) {
				cells[l] = (char[]) pageLines.elementAt(l);
			}
			array[k] = (SheetViewport) ReflectUtil.newInstanceWithArgs("g.a4.n.b.b", layout.getSheet().getDocSettings());
			array[k].setAutoFit(true);
			array[k].setScale(pageSet.getScale() / 100.0f);
			array[k].attach(layout.getSheet().getDocSettings(), layout.getSheet().getSourceName());
			array[k].setSheetIndex(layout.getIndex());
			array[k].setHeaderRow(true);
			array[k].setRowOffset(rowOffset);
			array[k].setColOffset(colOffset);
			array[k].setTextCells(cells);
			array[k].setAutoHeight(true);
		}
		return array;
	}

	// quick sort by row, then by column
	private static void sortCellRanges(final int[][] cellRange, final int low, final int high) {
		if (low < high) {
			int i = low;
			int j = high;
			final int[] tempValue = cellRange[i];
			while (i < j) {
				while (i < j && (cellRange[j][1] > tempValue[1] || cellRange[j][1] == tempValue[1] && cellRange[j][2] > tempValue[2])) {
					j--;
				}
				cellRange[i] = cellRange[j];
				while (i < j && (cellRange[i][1] < tempValue[1] || cellRange[i][1] == tempValue[1] && cellRange[i][2] < tempValue[2])) {
					i++;
				}
				cellRange[j] = cellRange[i];
			}
			cellRange[i] = tempValue;
			sortCellRanges(cellRange, low, i - 1);
			sortCellRanges(cellRange, i + 1, high);
		}
	}

	private int[] layoutRanges(final SpreadsheetView book, final int[] sheetIdx, final float initScale, final boolean pagesOnly,
			final boolean onlyCell, int targetPage) {
		final int length = sheetIdx.length;
		final Vector printAreas = new Vector();
		int areaCount = 0;
		final int[] titleRowFirst = new int[length];
		final int[] titleRowLast = new int[length];
		final int[] titleColFirst = new int[length];
		final int[] titleColLast = new int[length];
		final float[] scales = new float[length];
		final boolean[] showGrid = new boolean[length];
		final int[] resolutions = new int[length];
		final boolean[] halftone = new boolean[length];
		final int[] qualities = new int[length];
		final int[] colorModes = new int[length];
		final boolean[] notSmooth = new boolean[length];
		final int[] printableWidths = new int[length];
		final int[] printableHeights = new int[length];
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			final String areaName = setup.getSheetName();
			if (areaName != null && areaName.length() > 0) {
				final CellAddress[] areas = PrintNames.getPrintAreaRanges(sheet.getSheet(), sheet);
				if (areas != null) {
					areaCount += areas.length;
					printAreas.add(areas);
				}
			} else {
				printAreas.add(null);
				areaCount++;
			}
			final CellAddress rowTitles = setup.getSheetNoteStyle();
			final CellAddress colTitles = setup.getSheetLabelStyle();
			titleRowFirst[s] = (rowTitles == null) ? -1 : rowTitles.getFirst();
			titleColFirst[s] = (colTitles == null) ? -1 : colTitles.getSecond();
			titleRowLast[s] = (rowTitles == null) ? -1 : rowTitles.getThird();
			titleColLast[s] = (colTitles == null) ? -1 : colTitles.getFourth();
			if (initScale < 0.0f) {
				if (setup.isLocked()) {
					scales[s] = computeFitScale(setup, sheet);
				} else {
					scales[s] = setup.getScale() / 100.0f;
				}
			} else {
				scales[s] = initScale;
			}
			setup.setScale((int) (scales[s] * 100.0f));
			showGrid[s] = setup.isShowGrid();
			resolutions[s] = setup.getResolution();
			halftone[s] = setup.isHalftone();
			qualities[s] = setup.getQuality();
			colorModes[s] = setup.getColorMode();
			notSmooth[s] = !setup.isSmoothFlag();
			printableWidths[s] = setup.getPrintableWidthInt();
			printableHeights[s] = setup.getPrintableHeightInt();
		}
		final Vector[] rowStart = new Vector[areaCount];
		final Vector[] rowEnd = new Vector[areaCount];
		final Vector[] columnStart = new Vector[areaCount];
		final Vector[] columnEnd = new Vector[areaCount];
		for (int i = 0; i < areaCount; i++) {
			rowStart[i] = new Vector();
			rowEnd[i] = new Vector();
			columnStart[i] = new Vector();
			columnEnd[i] = new Vector();
		}
		final int[] columnPages = new int[areaCount];
		final int[] rowPages = new int[areaCount];
		final int[] areaSheet = new int[areaCount];
		int area = 0;
		for (int s = 0; s < length && area < areaCount; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			if (setup.isVisible()) {
				PageBreakEditor.create(sheet).refreshPageBreaks();
				setup.setVisible(false);
			}
			final int[] lastCell = setup.getColumnIndexes();
			columnPages[area] = 0;
			rowPages[area] = 0;
			if (sheet.isChartSheet()) {
				areaSheet[area] = sheetIdx[s];
				columnPages[area] = 1;
				rowPages[area] = 1;
				rowStart[area].add(ColorUtil.UNSET);
				columnStart[area].add(ColorUtil.UNSET);
				rowEnd[area].add(ColorUtil.UNSET);
				columnEnd[area].add(ColorUtil.UNSET);
				area++;
			} else if (lastCell == null) {
				rowStart[area].add(ColorUtil.UNSET);
				columnStart[area].add(ColorUtil.UNSET);
				rowEnd[area].add(ColorUtil.UNSET);
				columnEnd[area].add(ColorUtil.UNSET);
				area++;
			} else {
				final int firstRow = 0;
				final int firstCol = 0;
				final int[] expanded = RangeBounds.expandForMerges(sheet, lastCell[0], lastCell[1]);
				int lastRow = expanded[0];
				int lastCol = expanded[1];
				while (sheet.isRowHidden(lastRow) && lastRow > firstRow) {
					lastRow--;
				}
				while (sheet.isColumnHidden(lastCol) && lastCol > firstCol) {
					lastCol--;
				}
				final int headerHeight = CellSizeUtils.getScaledDefaultSize(sheet.getSheet(), scales[s]);
				final int rowHeaderWidth = CellSizeUtils.computeRowHeaderWidth(sheet.getSheet(), lastRow, scales[s]);
				int availWidth;
				if (halftone[s]) {
					availWidth = printableWidths[s] - rowHeaderWidth;
				} else {
					availWidth = printableWidths[s];
				}
				int availHeight;
				if (halftone[s]) {
					availHeight = printableHeights[s] - headerHeight;
				} else {
					availHeight = printableHeights[s];
				}
				if (printAreas.elementAt(s) != null) {
					final CellAddress[] areas = (CellAddress[]) printAreas.elementAt(s);
					final int areaLen = areas.length;
					setup.getSheetCount();
					setup.getColorDepth();
					int maxColPages = -1;
					int maxRowPages = -1;
					final Vector rowSegments = sheet.getRowSegments();
					final Vector colSegments = sheet.getColumnSegments();
					final int rowSegCount = (rowSegments != null) ? rowSegments.size() : 0;
					final int colSegCount = (colSegments != null) ? colSegments.size() : 0;
					for (int k = 0; k < areaLen && area < areaCount; area++, k++) {
						areaSheet[area] = sheetIdx[s];
						if (k < rowSegCount && k < colSegCount) {
							final Vector rowSeg = (Vector) rowSegments.get(k);
							final Vector colSeg = (Vector) colSegments.get(k);
							final int rowSegSize = rowSeg.size();
							final int colSegSize = colSeg.size();
							for (int m = 0; m < rowSegSize && m + 1 < rowSegSize; m++) {
								rowPages[area]++;
								rowEnd[area].add(ColorUtil.box(((Integer) rowSeg.get(m + 1)).intValue() - 1));
								rowStart[area].add(ColorUtil.box(((Integer) rowSeg.get(m)).intValue()));
							}
							for (int m = 0; m < colSegSize && m + 1 < colSegSize; m++) {
								columnPages[area]++;
								columnEnd[area].add(ColorUtil.box(((Integer) colSeg.get(m + 1)).intValue() - 1));
								columnStart[area].add(ColorUtil.box(((Integer) colSeg.get(m)).intValue()));
							}
						} else {
							columnPages[area] = 1;
							rowPages[area] = 1;
							final int areaFirstRow = areas[k].getFirst();
							final int areaFirstCol = areas[k].getSecond();
							int areaLastRow = areas[k].getThird();
							int areaLastCol = areas[k].getFourth();
							if (areaLastCol == -1) {
								areaLastCol = areaFirstCol;
							}
							if (areaLastRow == -1) {
								areaLastRow = areaFirstRow;
							}
							rowStart[area].add(ColorUtil.box(areaFirstRow));
							columnStart[area].add(ColorUtil.box(areaFirstCol));
							int titleWidth = 0;
							if (widthIfVisible(sheet, titleColFirst[s], sheet.getColumnWidthAt(titleColFirst[s])) >= availWidth) {
								titleColFirst[s] = -1;
							}
							if (titleColFirst[s] >= 0) {
								boolean done = false;
								for (int c = titleColFirst[s]; c <= titleColLast[s] && !done; c++) {
									titleWidth += widthIfVisible(sheet, c, sheet.getColumnWidthAt(c));
									if (titleWidth >= availWidth) {
										titleWidth = titleWidth - widthIfVisible(sheet, c, sheet.getColumnWidthAt(c))
												- widthIfVisible(sheet, c - 1, sheet.getColumnWidthAt(c - 1));
										if (titleWidth < 0) {
											titleWidth = 0;
										}
										titleColLast[s] = c - 2;
										if (titleColLast[s] < 0) {
											titleColLast[s] = titleColFirst[s];
										}
										done = true;
									}
								}
								if (titleColFirst[s] < areaFirstCol) {
									availWidth -= titleWidth;
								}
							}
							int usedWidth = 0;
							final float colScale = PageBreakEditor.getRowFontAdjust(sheet)[1];
							for (int c = areaFirstCol; c <= areaLastCol; c++) {
								int colWidth = Math.round(widthIfVisible(sheet, c, sheet.getColumnWidthAt(c)) * colScale * scales[s]);
								if (colWidth > availWidth) {
									colWidth = availWidth;
								}
								usedWidth += colWidth;
								if (usedWidth > availWidth) {
									columnPages[area]++;
									columnEnd[area].add(ColorUtil.box(c - 1));
									columnStart[area].add(ColorUtil.box(c));
									if (titleColFirst[s] >= 0 && titleColFirst[s] < c) {
										int base;
										if (halftone[s]) {
											base = printableWidths[s] - rowHeaderWidth;
										} else {
											base = printableWidths[s];
										}
										availWidth = base - titleWidth;
									}
									usedWidth = 0;
									c--;
								}
							}
							columnEnd[area].add(ColorUtil.box(areaLastCol));
							int usedHeight = 0;
							int titleHeight = 0;
							if (titleRowFirst[s] >= 0) {
								boolean done = false;
								for (int r = titleRowFirst[s]; r <= titleRowLast[s] && !done; r++) {
									titleHeight += heightIfVisible(sheet, r, sheet.getRowHeight(r));
									if (titleHeight >= availHeight) {
										titleHeight = titleHeight - heightIfVisible(sheet, r, sheet.getRowHeight(r))
												- heightIfVisible(sheet, r - 1, sheet.getRowHeight(r - 1));
										titleRowLast[s] = r - 2;
										if (titleRowLast[s] < 0) {
											titleRowLast[s] = titleRowFirst[s];
										}
										done = true;
									}
								}
								if (titleRowFirst[s] < areaFirstRow) {
									availHeight -= titleHeight;
								}
							}
							final float rowScale = PageBreakEditor.getColFontAdjust(sheet)[1];
							for (int r = areaFirstRow; r <= areaLastRow; r++) {
								int rowHeight = Math.round(heightIfVisible(sheet, r, sheet.getRowHeight(r)) * rowScale * scales[s]);
								if (rowHeight > availHeight) {
									rowHeight = availHeight;
								}
								usedHeight += rowHeight;
								if (usedHeight > availHeight) {
									rowPages[area]++;
									rowEnd[area].add(ColorUtil.box(r - 1));
									rowStart[area].add(ColorUtil.box(r));
									if (titleRowFirst[s] >= 0 && titleRowFirst[s] < r) {
										int base;
										if (halftone[s]) {
											base = printableHeights[s] - headerHeight;
										} else {
											base = printableHeights[s];
										}
										availHeight = base - titleHeight;
									}
									usedHeight = 0;
									r--;
								}
							}
							rowEnd[area].add(ColorUtil.box(areaLastRow));
						}
						maxColPages = Math.max(maxColPages, columnPages[area]);
						maxRowPages = Math.max(maxRowPages, rowPages[area]);
					}
					if (setup.isLocked() && pagesOnly) {
						return new int[] { maxRowPages, maxColPages };
					}
				} else {
					areaSheet[area] = sheetIdx[s];
					if (hasMergedCells(sheet)) {
						final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
						final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
						final int rowBreakCount = rowBreaks.length;
						final int colBreakCount = colBreaks.length;
						for (int k = 0; k < rowBreakCount && k + 1 < rowBreakCount; k++) {
							rowPages[area]++;
							rowEnd[area].add(ColorUtil.box(rowBreaks[k + 1] - 1));
							rowStart[area].add(ColorUtil.box(rowBreaks[k]));
						}
						for (int k = 0; k < colBreakCount && k + 1 < colBreakCount; k++) {
							columnPages[area]++;
							columnEnd[area].add(ColorUtil.box(colBreaks[k + 1] - 1));
							columnStart[area].add(ColorUtil.box(colBreaks[k]));
						}
					} else {
						columnPages[area] = 1;
						rowPages[area] = 1;
						int titleWidth = 0;
						int titleHeight = 0;
						if (widthIfVisible(sheet, titleColFirst[s], sheet.getColumnWidthAt(titleColFirst[s])) >= availWidth) {
							titleColFirst[s] = -1;
						}
						if (titleColFirst[s] >= 0) {
							boolean done = false;
							for (int c = titleColFirst[s]; c <= titleColLast[s] && !done; c++) {
								titleWidth += widthIfVisible(sheet, c, sheet.getColumnWidthAt(c));
								if (titleWidth >= availWidth) {
									titleWidth = titleWidth - widthIfVisible(sheet, c, sheet.getColumnWidthAt(c))
											- widthIfVisible(sheet, c - 1, sheet.getColumnWidthAt(c - 1));
									if (titleWidth < 0) {
										titleWidth = 0;
									}
									titleColLast[s] = c - 2;
									if (titleColLast[s] < 0) {
										titleColLast[s] = titleColFirst[s];
									}
									done = true;
								}
							}
							if (titleColFirst[s] < firstCol) {
								availWidth -= titleWidth;
							}
						}
						if (titleRowFirst[s] >= 0) {
							boolean done = false;
							for (int r = titleRowFirst[s]; r <= titleRowLast[s] && !done; r++) {
								titleHeight += heightIfVisible(sheet, r, sheet.getRowHeight(r));
								if (titleHeight >= availHeight) {
									titleHeight = titleHeight - heightIfVisible(sheet, r, sheet.getRowHeight(r))
											- heightIfVisible(sheet, r - 1, sheet.getRowHeight(r - 1));
									titleRowLast[s] = r - 2;
									if (titleRowLast[s] < 0) {
										titleRowLast[s] = titleRowFirst[s];
									}
									done = true;
								}
							}
							if (titleRowFirst[s] < firstRow) {
								availHeight -= titleHeight;
							}
						}
						final float colScale = PageBreakEditor.getRowFontAdjust(sheet)[1];
						int usedWidth = 0;
						rowStart[area].add(ColorUtil.box(firstRow));
						columnStart[area].add(ColorUtil.box(firstCol));
						for (int c = firstCol; c <= lastCol; c++) {
							float colWidth = widthIfVisible(sheet, c, sheet.getColumnWidthAt(c)) * scales[s] * colScale;
							if (colWidth > availWidth) {
								colWidth = availWidth;
							}
							usedWidth = (int) (usedWidth + colWidth);
							if (usedWidth > availWidth) {
								columnPages[area]++;
								columnEnd[area].add(ColorUtil.box(c - 1));
								columnStart[area].add(ColorUtil.box(c));
								if (titleColFirst[s] >= 0 && titleColFirst[s] < c) {
									int base;
									if (halftone[s]) {
										base = printableWidths[s] - rowHeaderWidth;
									} else {
										base = printableWidths[s];
									}
									availWidth = base - titleWidth;
								}
								usedWidth = 0;
								c--;
							}
						}
						columnEnd[area].add(ColorUtil.box(lastCol));
						int usedHeight = 0;
						final float rowScale = PageBreakEditor.getColFontAdjust(sheet)[1];
						for (int r = firstRow; r <= lastRow; r++) {
							float rowHeight = heightIfVisible(sheet, r, sheet.getRowHeight(r)) * rowScale * scales[s];
							if (rowHeight > availHeight) {
								rowHeight = availHeight;
							}
							usedHeight = (int) (usedHeight + rowHeight);
							if (usedHeight > availHeight) {
								rowPages[area]++;
								rowEnd[area].add(ColorUtil.box(r - 1));
								rowStart[area].add(ColorUtil.box(r));
								if (titleRowFirst[s] >= 0 && titleRowFirst[s] < r) {
									int base;
									if (halftone[s]) {
										base = printableHeights[s] - headerHeight;
									} else {
										base = printableHeights[s];
									}
									availHeight = base - titleHeight;
								}
								usedHeight = 0;
								r--;
							}
						}
						rowEnd[area].add(ColorUtil.box(lastRow));
					}
					area++;
				}
			}
		}
		pageCount = 0;
		final SheetViewport[][] notePages = new SheetViewport[length][];
		final int[] pageTotals = new int[length];
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			if (resolutions[s] == 1) {
				setup.getSheetName();
				if (printAreas.elementAt(s) != null) {
					final CellAddress[] areas = (CellAddress[]) printAreas.elementAt(s);
					if (areas != null) {
						final int areaLen = areas.length;
						final int[][] objects = new int[((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel()).getCellObjectIds().length * areaLen][];
						int count = 0;
						for (int k = 0; k < areaLen; k++) {
							final int[][] inRange = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel())
									.getCellObjectIdsInRange(areas[k].getFirst(), areas[k].getSecond(), areas[k].getThird(), areas[k].getFourth());
							if (inRange != null) {
								final int inRangeLen = inRange.length;
								sortCellRanges(inRange, 0, inRangeLen - 1);
								for (int m = 0; m < inRangeLen; m++) {
									objects[count] = inRange[m];
									count++;
								}
							}
						}
						final int[][] trimmed = new int[count][];
						System.arraycopy(objects, 0, trimmed, 0, count);
						if (trimmed != null) {
							notePages[s] = createPrintPages(printableWidths[s], printableHeights[s], sheet, trimmed, setup, false);
							if (notePages[s] != null && !pagesOnly) {
								pageCount += notePages[s].length;
							}
						}
					}
				} else {
					final int[][] objects = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel()).getCellObjectIds();
					if (objects != null && objects.length > 0) {
						notePages[s] = createPrintPages(printableWidths[s], printableHeights[s], sheet, objects, setup, true);
						if (notePages[s] != null && !pagesOnly) {
							pageCount += notePages[s].length;
						}
					}
				}
			}
			pageCount += book.getSheetByIndex(sheetIdx[s]).getShapeCount();
			pageTotals[s] = pageCount;
		}
		for (int s = 0; s < length; s++) {
			book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			if (targetPage > pageCount) {
				setup.setOffsetX(pageCount);
			}
			setup.setOffsetY(pageCount);
		}
		if (targetPage > pageCount) {
			targetPage = pageCount;
		}
		if (pagesOnly) {
			return new int[] { rowPages[0], columnPages[0] };
		}
		if (onlyCell) {
			return null;
		}
		this.pages = new SheetLayout[area];
		int pageBase = 0;
		final int target = targetPage;
		for (int l = 0; l < area; l++) {
			final int pos = target;
			this.pages[l] = new SheetLayout();
			this.pages[l].setHandler(this);
			int[] rowStarts = new int[rowPages[l]];
			int[] rowEnds = new int[rowPages[l]];
			int[] colStarts = new int[columnPages[l]];
			int[] colEnds = new int[columnPages[l]];
			final SheetModel2 sheet = book.getSheetByIndex(areaSheet[l]);
			for (int m = 0; m < columnPages[l]; m++) {
				colStarts[m] = (Integer) columnStart[l].elementAt(m);
				colEnds[m] = (Integer) columnEnd[l].elementAt(m);
			}
			for (int m = 0; m < rowPages[l]; m++) {
				rowStarts[m] = (Integer) rowStart[l].elementAt(m);
				rowEnds[m] = (Integer) rowEnd[l].elementAt(m);
			}
			this.pages[l].setDimensions(rowPages[l], columnPages[l]);
			final int index = indexOfSheet(sheetIdx, areaSheet[l]);
			if (index < 0) {
				this.pages[l] = null;
			} else {
				final boolean lastOfSheet = l + 1 < area && index != indexOfSheet(sheetIdx, areaSheet[l + 1]) || l + 1 == area;
				if (pos != 0 && SheetFormulaUtil.printing && (rowPages[l] != 0 || columnPages[l] != 0)) {
					int notes = 0;
					if (lastOfSheet && notePages[index] != null) {
						notes = notePages[index].length;
					}
					if (index < length && pos > pageTotals[index]) {
						pageBase = pageTotals[index];
						this.pages[l] = null;
					} else {
						final int offset = pos - pageBase;
						if (offset > 0 && offset <= notes + rowPages[l] * columnPages[l]) {
							sheet.getPageSetup().setSortIndex(pageBase);
							pageBase += notes + rowPages[l] * columnPages[l];
							int rowPage;
							int colPage;
							if (sheet.getPageSetup().isSmoothFlag()) {
								rowPage = offset / columnPages[l];
								if (offset % columnPages[l] != 0) {
									rowPage++;
								}
								colPage = offset - columnPages[l] * (rowPage - 1);
							} else {
								colPage = offset / rowPages[l];
								if (offset % rowPages[l] != 0) {
									colPage++;
								}
								rowPage = offset - rowPages[l] * (colPage - 1);
							}
							if (colPage - 1 < colEnds.length && rowPage - 1 < rowStarts.length) {
								rowStarts = new int[] { rowStarts[rowPage - 1] };
								rowEnds = new int[] { rowEnds[rowPage - 1] };
								colStarts = new int[] { colStarts[colPage - 1] };
								colEnds = new int[] { colEnds[colPage - 1] };
							}
							this.pages[l].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, lastOfSheet ? notePages[index] : null, scales[index]);
							this.pages[l].setSpan(titleRowFirst[index], titleRowLast[index], titleColFirst[index], titleColLast[index]);
						} else {
							pageBase += notes + rowPages[l] * columnPages[l];
							this.pages[l] = null;
						}
					}
				} else {
					this.pages[l].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, lastOfSheet ? notePages[index] : null, scales[index]);
					this.pages[l].setSpan(titleRowFirst[index], titleRowLast[index], titleColFirst[index], titleColLast[index]);
				}
			}
		}
		return null;
	}

	private int[] layoutSequential(final SpreadsheetView book, final int[] sheetIdx, final float initScale, final boolean pagesOnly,
			final boolean onlyCell) {
		int titleHeight = 0;
		int titleWidth = 0;
		int firstCol = 0;
		this.pageCount = 0;
		final int length = sheetIdx.length;
		final SheetViewport[][] notePages = new SheetViewport[length][];
		final int[] columnPages = new int[length];
		final int[] rowPages = new int[length];
		final Vector[] rowStart = new Vector[length];
		final Vector[] rowEnd = new Vector[length];
		final Vector[] columnStart = new Vector[length];
		final Vector[] columnEnd = new Vector[length];
		final int[] pageLimits = new int[length];
		for (int s = 0; s < length; s++) {
			rowStart[s] = new Vector();
			rowEnd[s] = new Vector();
			columnStart[s] = new Vector();
			columnEnd[s] = new Vector();
			pageLimits[s] = Integer.MAX_VALUE;
		}
		final boolean[] notSmooth = new boolean[length];
		final float[] scales = new float[length];
		final int[] titleRowFirst = new int[length];
		final int[] titleRowLast = new int[length];
		final int[] titleColFirst = new int[length];
		final int[] titleColLast = new int[length];
		final boolean[] showGrid = new boolean[length];
		final boolean[] halftone = new boolean[length];
		final int[] qualities = new int[length];
		final int[] colorModes = new int[length];
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			final byte resolution = setup.getResolution();
			final CellAddress rowTitles = setup.getSheetNoteStyle();
			final CellAddress colTitles = setup.getSheetLabelStyle();
			titleRowFirst[s] = (rowTitles == null) ? -1 : rowTitles.getFirst();
			titleColFirst[s] = (colTitles == null) ? -1 : colTitles.getSecond();
			titleRowLast[s] = (rowTitles == null) ? -1 : rowTitles.getThird();
			titleColLast[s] = (colTitles == null) ? -1 : colTitles.getFourth();
			halftone[s] = setup.isHalftone();
			showGrid[s] = setup.isShowGrid();
			notSmooth[s] = !setup.isSmoothFlag();
			qualities[s] = setup.getQuality();
			colorModes[s] = setup.getColorMode();
			final int printableWidth = setup.getPrintableWidthInt();
			final int printableHeight = setup.getPrintableHeightInt();
			if (initScale < 0.0f) {
				if (setup.isLocked()) {
					scales[s] = computeFitScale(setup, sheet);
				} else {
					scales[s] = setup.getScale() / 100.0f;
				}
			} else {
				scales[s] = initScale;
			}
			setup.setScale((int) (scales[s] * 100.0f));
			if (setup.isVisible()) {
				PageBreakEditor.create(sheet).refreshPageBreaks();
				setup.setVisible(false);
			}
			final String areaName = setup.getSheetName();
			final int[] drawBounds = RangeBounds.getDrawBounds(sheet);
			CellAddress printArea;
			if (areaName != null && areaName.length() != 0 && (printArea = PrintNames.findPrintArea(book, areaName)) != null) {
				printArea.setThird(drawBounds[0]);
				printArea.setFourth(drawBounds[1]);
				final Vector areas = new Vector();
				areas.add(printArea);
				final Vector[] split = collectSplitPoints(book, printableWidth, printableHeight, sheet, setup, scales[s], areas);
				rowStart[s] = split[0];
				rowEnd[s] = split[1];
				columnStart[s] = split[2];
				columnEnd[s] = split[3];
				rowPages[s] = (Integer) split[4].elementAt(0);
				columnPages[s] = (Integer) split[4].elementAt(1);
				areas.clear();
				if (resolution == 1) {
					final int[][] objects = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel())
							.getCellObjectIdsInRange(printArea.getFirst(), printArea.getSecond(), printArea.getThird(), printArea.getFourth());
					if (objects != null) {
						notePages[s] = createPrintPages(printableWidth, printableHeight, sheet, objects, setup, true);
						if (notePages[s] != null && !pagesOnly) {
							pageCount += notePages[s].length;
						}
					}
				}
			} else if (sheet.isChartSheet()) {
				columnPages[s] = 1;
				rowPages[s] = 1;
				rowStart[s].add(ColorUtil.UNSET);
				columnStart[s].add(ColorUtil.UNSET);
				rowEnd[s].add(ColorUtil.UNSET);
				columnEnd[s].add(ColorUtil.UNSET);
			} else {
				if (resolution == 1) {
					final int[][] objects = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel()).getCellObjectIds();
					if (objects != null && objects.length > 0) {
						notePages[s] = createPrintPages(printableWidth, printableHeight, sheet, objects, setup, true);
						if (notePages[s] != null && !pagesOnly) {
							pageCount += notePages[s].length;
						}
					}
				}
				if (sheet.hasCustomRanges() && !pagesOnly) {
					columnPages[s] = 0;
					rowPages[s] = 0;
					if (drawBounds != null) {
						final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
						final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
						final int rowBreakCount = rowBreaks.length;
						final int colBreakCount = colBreaks.length;
						for (int k = 0; k < rowBreakCount && k + 1 < rowBreakCount; k++) {
							rowPages[s]++;
							rowEnd[s].add(ColorUtil.box(rowBreaks[k + 1] - 1));
							rowStart[s].add(ColorUtil.box(rowBreaks[k]));
						}
						for (int k = 0; k < colBreakCount && k + 1 < colBreakCount; k++) {
							columnPages[s]++;
							columnEnd[s].add(ColorUtil.box(colBreaks[k + 1] - 1));
							columnStart[s].add(ColorUtil.box(colBreaks[k]));
						}
					}
				} else {
					columnPages[s] = 1;
					rowPages[s] = 1;
					float usedWidth = 0.0f;
					if (drawBounds == null) {
						columnPages[s]--;
						rowPages[s]--;
						final int emptyRowEnd = 0;
						final int emptyColEnd = 0;
						rowStart[s].add(ColorUtil.box(0));
						columnStart[s].add(ColorUtil.box(firstCol));
						rowEnd[s].add(ColorUtil.box(emptyRowEnd));
						columnEnd[s].add(ColorUtil.box(emptyColEnd));
					} else {
						final int firstRow = 0;
						firstCol = 0;
						final int[] expanded = RangeBounds.expandForMerges(sheet, drawBounds[0], drawBounds[1]);
						int lastRow = expanded[0];
						int lastCol = expanded[1];
						while (sheet.isRowHidden(lastRow) && lastRow > firstRow) {
							lastRow--;
						}
						while (sheet.isColumnHidden(lastCol) && lastCol > firstCol) {
							lastCol--;
						}
						rowStart[s].add(ColorUtil.box(firstRow));
						columnStart[s].add(ColorUtil.box(firstCol));
						if (!hasMergedCells(sheet)) {
							final int headerHeight = CellSizeUtils.getScaledDefaultSize(sheet.getSheet(), scales[s]);
							final int rowHeaderWidth = CellSizeUtils.computeRowHeaderWidth(sheet.getSheet(), lastRow, scales[s]);
							int availWidth;
							if (halftone[s]) {
								availWidth = printableWidth - rowHeaderWidth;
							} else {
								availWidth = printableWidth;
							}
							if (widthIfVisible(sheet, titleColFirst[s], sheet.getColumnWidthAt(titleColFirst[s])) >= availWidth) {
								titleColFirst[s] = -1;
							}
							if (titleColFirst[s] >= 0) {
								boolean done = false;
								for (int c = titleColFirst[s]; c <= titleColLast[s] && !done; c++) {
									titleWidth += widthIfVisible(sheet, c, sheet.getColumnWidthAt(c));
									if (titleWidth >= availWidth) {
										titleWidth = titleWidth - widthIfVisible(sheet, c, sheet.getColumnWidthAt(c))
												- widthIfVisible(sheet, c - 1, sheet.getColumnWidthAt(c - 1));
										if (titleWidth < 0) {
											titleWidth = 0;
										}
										titleColLast[s] = c - 2;
										if (titleColLast[s] < 0) {
											titleColLast[s] = titleColFirst[s];
										}
										done = true;
									}
								}
								if (titleColFirst[s] < firstCol) {
									availWidth -= titleWidth;
								}
							}
							final float colScale = PageBreakEditor.getRowFontAdjust(sheet)[1];
							for (int c = firstCol; c <= lastCol; c++) {
								float colWidth = widthIfVisible(sheet, c, sheet.getColumnWidthAt(c)) * scales[s] * colScale;
								if (colWidth > availWidth) {
									colWidth = availWidth;
								}
								usedWidth += colWidth;
								if (usedWidth > availWidth) {
									columnPages[s]++;
									columnEnd[s].add(ColorUtil.box(c - 1));
									columnStart[s].add(ColorUtil.box(c));
									if (titleColFirst[s] >= 0 && titleColFirst[s] < c) {
										int base;
										if (halftone[s]) {
											base = printableWidth - rowHeaderWidth;
										} else {
											base = printableWidth;
										}
										availWidth = base - titleWidth;
									}
									usedWidth = 0.0f;
									c--;
								}
							}
							columnEnd[s].add(ColorUtil.box(lastCol));
							float usedHeight = 0.0f;
							int availHeight;
							if (halftone[s]) {
								availHeight = printableHeight - headerHeight;
							} else {
								availHeight = printableHeight;
							}
							if (titleRowFirst[s] >= 0) {
								boolean done = false;
								for (int r = titleRowFirst[s]; r <= titleRowLast[s] && !done; r++) {
									titleHeight += heightIfVisible(sheet, r, sheet.getRowHeight(r));
									if (titleHeight >= availHeight) {
										titleHeight = titleHeight - heightIfVisible(sheet, r, sheet.getRowHeight(r))
												- heightIfVisible(sheet, r - 1, sheet.getRowHeight(r - 1));
										titleRowLast[s] = r - 2;
										if (titleRowLast[s] < 0) {
											titleRowLast[s] = titleRowFirst[s];
										}
										done = true;
									}
								}
								if (titleRowFirst[s] < firstRow) {
									availHeight -= titleHeight;
								}
							}
							final float rowScale = PageBreakEditor.getColFontAdjust(sheet)[1];
							for (int r = firstRow; r <= lastRow; r++) {
								float rowHeight = heightIfVisible(sheet, r, sheet.getRowHeight(r)) * rowScale * scales[s];
								if (rowHeight > availHeight) {
									rowHeight = availHeight;
								}
								usedHeight += rowHeight;
								if (usedHeight > availHeight) {
									rowPages[s]++;
									rowEnd[s].add(ColorUtil.box(r - 1));
									rowStart[s].add(ColorUtil.box(r));
									if (titleRowFirst[s] >= 0 && titleRowFirst[s] < r) {
										int base;
										if (halftone[s]) {
											base = printableHeight - headerHeight;
										} else {
											base = printableHeight;
										}
										availHeight = base - titleHeight;
									}
									usedHeight = 0.0f;
									r--;
								}
							}
							rowEnd[s].add(ColorUtil.box(lastRow));
							continue;
						}
						final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
						final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
						if (colBreaks != null) {
							for (int k = 0; k < colBreaks.length; k++) {
								if (colBreaks[k] > firstCol && colBreaks[k] < lastCol + 1) {
									columnPages[s]++;
									columnEnd[s].add(ColorUtil.box(colBreaks[k] - 1));
									columnStart[s].add(ColorUtil.box(colBreaks[k]));
								}
								if (colBreaks[k] > lastCol) {
									break;
								}
							}
							columnEnd[s].add(ColorUtil.box(lastCol));
						} else {
							columnEnd[s].add(ColorUtil.box(firstCol));
						}
						if (rowBreaks != null) {
							for (int k = 0; k < rowBreaks.length; k++) {
								if (rowBreaks[k] > firstRow && rowBreaks[k] < lastRow + 1) {
									rowPages[s]++;
									rowEnd[s].add(ColorUtil.box(rowBreaks[k] - 1));
									rowStart[s].add(ColorUtil.box(rowBreaks[k]));
								}
								if (rowBreaks[k] > lastRow) {
									break;
								}
							}
							rowEnd[s].add(ColorUtil.box(lastRow));
							continue;
						}
						rowEnd[s].add(ColorUtil.box(firstRow));
					}
				}
			}
		}
		this.pageCount = 0;
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			final int printableWidth = setup.getPrintableWidthInt();
			final int printableHeight = setup.getPrintableHeightInt();
			if (setup.getResolution() == 1) {
				final int[][] objects = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel()).getCellObjectIds();
				if (objects != null && objects.length > 0) {
					notePages[s] = createPrintPages(printableWidth, printableHeight, sheet, objects, setup, true);
					if (notePages[s] != null && !pagesOnly) {
						pageCount += notePages[s].length;
					}
				}
			}
			pageCount += book.getSheetByIndex(sheetIdx[s]).getShapeCount();
		}
		if (pagesOnly) {
			return new int[] { rowPages[0], columnPages[0] };
		}
		if (onlyCell) {
			return null;
		}
		this.pages = new SheetLayout[length];
		for (int s = 0; s < length; s++) {
			this.pages[s] = new SheetLayout();
			this.pages[s].setHandler(this);
			final int[] rowStarts = new int[rowPages[s]];
			final int[] rowEnds = new int[rowPages[s]];
			final int[] colStarts = new int[columnPages[s]];
			final int[] colEnds = new int[columnPages[s]];
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			for (int m = 0; m < columnPages[s]; m++) {
				colStarts[m] = (Integer) columnStart[s].elementAt(m);
				colEnds[m] = (Integer) columnEnd[s].elementAt(m);
			}
			for (int m = 0; m < rowPages[s]; m++) {
				rowStarts[m] = (Integer) rowStart[s].elementAt(m);
				rowEnds[m] = (Integer) rowEnd[s].elementAt(m);
			}
			this.pages[s].setDimensions(rowPages[s], columnPages[s]);
			this.pages[s].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, notePages[s], scales[s]);
			this.pages[s].setSpan(titleRowFirst[s], titleRowLast[s], titleColFirst[s], titleColLast[s]);
		}
		return null;
	}

	@Override
	public int[] paginate(final SpreadsheetView bookview, final int[] entries, final float fScale, final boolean flag) {
		return this.layoutSequential(bookview, entries, fScale, flag, false);
	}

	@Override
	public int indexOfSheet(final int[] sheetIndices, final int nIndex) {
		if (sheetIndices == null) {
			return -1;
		}
		for (int i = sheetIndices.length - 1; i >= 0; i--) {
			if (sheetIndices[i] == nIndex) {
				return i;
			}
		}
		return -1;
	}

	private int[] layoutRangePagesOpt(final SpreadsheetView book, final int[] sheetIdx, final int[] firstRange,
			final boolean pagesOnly, final boolean onlyCell) {
		double widthBase = 0.0;
		double heightBase = 0.0;
		int titleHeight = 0;
		int titleWidth = 0;
		this.pageCount = 0;
		final int size = mergedRanges.size();
		final int[] sheets = sheetIdx;
		final int[] columnPages = new int[size];
		final int[] rowPages = new int[size];
		final int[] rangeSheet = new int[size];
		final Vector[] rowStart = new Vector[size];
		final Vector[] rowEnd = new Vector[size];
		final Vector[] columnStart = new Vector[size];
		final Vector[] columnEnd = new Vector[size];
		for (int k = 0; k < size; k++) {
			rowStart[k] = new Vector();
			rowEnd[k] = new Vector();
			columnStart[k] = new Vector();
			columnEnd[k] = new Vector();
		}
		int range = 0;
		final int length = sheets.length;
		final SheetViewport[][] notePages = new SheetViewport[length][];
		final boolean[] notSmooth = new boolean[length];
		final float[] scales = new float[length];
		final int[] titleRowFirst = new int[length];
		final int[] titleRowLast = new int[length];
		final int[] titleColFirst = new int[length];
		final int[] titleColLast = new int[length];
		final boolean[] showGrid = new boolean[length];
		final boolean[] halftone = new boolean[length];
		final int[] qualities = new int[length];
		final int[] colorModes = new int[length];
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheets[s]);
			final PageBreakEditor editor = PageBreakEditor.create(sheet);
			final PageSetup setup = sheet.getPageSetup();
			final float[] colScales = PageBreakEditor.getRowFontAdjust(sheet);
			final float[] rowScales = PageBreakEditor.getColFontAdjust(sheet);
			final byte resolution = setup.getResolution();
			final CellAddress rowTitles = setup.getSheetNoteStyle();
			final CellAddress colTitles = setup.getSheetLabelStyle();
			titleRowFirst[s] = (rowTitles == null) ? -1 : rowTitles.getFirst();
			titleColFirst[s] = (colTitles == null) ? -1 : colTitles.getSecond();
			titleRowLast[s] = (rowTitles == null) ? -1 : rowTitles.getThird();
			titleColLast[s] = (colTitles == null) ? -1 : colTitles.getFourth();
			halftone[s] = setup.isHalftone();
			showGrid[s] = setup.isShowGrid();
			notSmooth[s] = !setup.isSmoothFlag();
			qualities[s] = setup.getQuality();
			colorModes[s] = setup.getColorMode();
			if (setup.isLocked() && !pagesOnly) {
				scales[s] = computeFitScale(setup, sheet);
				setup.setScale((int) (scales[s] * 100.0f));
				PageBreakEditor.create(sheet).refreshPageBreaks();
			} else {
				scales[s] = setup.getScale() / 100.0f;
			}
			if (!sheet.isChartSheet()) {
				int[][] objects = new int[100][];
				int objectCount = 0;
				final Vector ranges = sheet.getDoorRanges();
				int rangeCount;
				if (pagesOnly) {
					rangeCount = 1;
				} else {
					rangeCount = ranges.size();
				}
				for (int k = 0; k < rangeCount; k++) {
					rangeSheet[range] = sheet.getIndex();
					int firstRow;
					int firstCol;
					int lastRow;
					int lastCol;
					if (pagesOnly && firstRange != null) {
						firstRow = firstRange[0];
						firstCol = firstRange[1];
						lastRow = firstRange[2];
						lastCol = firstRange[3];
						widthBase = editor.sumRowsBefore(firstCol, titleColFirst[s], titleColLast[s]) + colScales[0];
						heightBase = editor.sumColsBefore(firstRow, titleRowFirst[s], titleRowLast[s]) + rowScales[0];
					} else {
						final CellRange cellRange = (CellRange) ranges.elementAt(k);
						firstRow = cellRange.getFirst();
						firstCol = cellRange.getSecond();
						lastRow = cellRange.getThird();
						lastCol = cellRange.getFourth();
						widthBase = editor.sumRowsBefore(firstCol, titleColFirst[s], titleColLast[s]) + colScales[0];
						heightBase = editor.sumColsBefore(firstRow, titleRowFirst[s], titleRowLast[s]) + rowScales[0];
					}
					if (resolution == 1) {
						final int[][] inRange = ((SheetShapeModel) book.getSheetByIndex(rangeSheet[s]).getShapeModel())
								.getCellObjectIdsInRange(firstRow, firstCol, lastRow, lastCol);
						if (inRange != null) {
							if (objects.length - objectCount <= inRange.length) {
								final int[][] grown = new int[objects.length * 2][];
								System.arraycopy(objects, 0, grown, 0, objectCount);
								objects = grown;
							}
							System.arraycopy(inRange, 0, objects, objectCount, inRange.length);
							objectCount += inRange.length;
						}
					}
					columnPages[range] = 1;
					rowPages[range] = 1;
					int usedWidth = 0;
					rowStart[range].add(ColorUtil.box(firstRow));
					columnStart[range].add(ColorUtil.box(firstCol));
					final int headerHeight = CellSizeUtils.getScaledDefaultSize(sheet.getSheet(), scales[s]);
					final int rowHeaderWidth = CellSizeUtils.computeRowHeaderWidth(sheet.getSheet(), lastRow, scales[s]);
					double availWidth;
					if (halftone[s]) {
						availWidth = widthBase - rowHeaderWidth;
					} else {
						availWidth = widthBase;
					}
					if (widthIfVisible(sheet, titleColFirst[s], sheet.getColumnWidthAt(titleColFirst[s])) >= availWidth) {
						titleColFirst[s] = -1;
					}
					if (titleColFirst[s] >= 0) {
						boolean done = false;
						for (int c = titleColFirst[s]; c <= titleColLast[s] && !done; c++) {
							titleWidth += widthIfVisible(sheet, c, sheet.getColumnWidthAt(c));
							if (titleWidth >= availWidth) {
								titleWidth = titleWidth - widthIfVisible(sheet, c, sheet.getColumnWidthAt(c))
										- widthIfVisible(sheet, c - 1, sheet.getColumnWidthAt(c - 1));
								if (titleWidth < 0) {
									titleWidth = 0;
								}
								titleColLast[s] = c - 2;
								if (titleColLast[s] < 0) {
									titleColLast[s] = titleColFirst[s];
								}
								done = true;
							}
						}
						if (titleColLast[s] < firstCol) {
							availWidth -= (double) titleWidth;
						} else if (titleColFirst[s] < firstCol) {
							int hiddenTitleWidth = 0;
							for (int c = firstCol - 1; c >= titleColFirst[s]; c--) {
								hiddenTitleWidth += sheet.isColumnHidden(c) ? 0 : sheet.getColumnWidthAt(c);
							}
							availWidth -= (double) hiddenTitleWidth;
						}
					}
					final Vector columnBreakList = sheet.getVerticalBreaks();
					final Vector rowBreakList = sheet.getHorizontalBreaks();
					int breakIndex = -1;
					if (columnBreakList != null) {
						final int breakCount = columnBreakList.size();
						for (int b = 0; b < breakCount; b++) {
							if (firstCol < ((Integer) columnBreakList.get(b)).intValue()) {
								breakIndex = b;
								break;
							}
						}
					}
					for (int c = firstCol; c <= lastCol; c++) {
						double colWidth = Math.round(widthIfVisible(sheet, c, sheet.getColumnWidthAt(c)) * scales[s]);
						if (colWidth > availWidth) {
							colWidth = availWidth;
						}
						usedWidth = (int) (usedWidth + colWidth);
						final boolean atBreak = breakIndex != -1 && breakIndex < columnBreakList.size()
								&& c == ((Integer) columnBreakList.elementAt(breakIndex)).intValue();
						if (usedWidth > availWidth || atBreak) {
							if (atBreak) {
								breakIndex++;
							}
							columnPages[range]++;
							columnEnd[range].add(ColorUtil.box(c - 1));
							columnStart[range].add(ColorUtil.box(c));
							if (titleColFirst[s] >= 0 && titleColFirst[s] < c) {
								double base;
								if (halftone[s]) {
									base = widthBase - rowHeaderWidth;
								} else {
									base = widthBase;
								}
								availWidth = base - titleWidth;
							}
							usedWidth = 0;
							c--;
						}
					}
					columnEnd[range].add(ColorUtil.box(lastCol));
					int usedHeight = 0;
					double availHeight;
					if (halftone[s]) {
						availHeight = heightBase - headerHeight;
					} else {
						availHeight = heightBase;
					}
					if (titleRowFirst[s] >= 0) {
						boolean done = false;
						for (int r = titleRowFirst[s]; r <= titleRowLast[s] && !done; r++) {
							titleHeight += heightIfVisible(sheet, r, sheet.getRowHeight(r));
							if (titleHeight >= availHeight) {
								titleHeight = titleHeight - heightIfVisible(sheet, r, sheet.getRowHeight(r))
										- heightIfVisible(sheet, r - 1, sheet.getRowHeight(r - 1));
								titleRowLast[s] = r - 2;
								if (titleRowLast[s] < 0) {
									titleRowLast[s] = titleRowFirst[s];
								}
								done = true;
							}
						}
						if (titleRowFirst[s] < firstRow) {
							availHeight -= (double) titleHeight;
						}
					}
					int rowBreakIndex = -1;
					if (rowBreakList != null) {
						final int breakCount = rowBreakList.size();
						for (int b = 0; b < breakCount; b++) {
							if (firstRow < ((Integer) rowBreakList.get(b)).intValue()) {
								rowBreakIndex = b;
								break;
							}
						}
					}
					for (int r = firstRow; r <= lastRow; r++) {
						double rowHeight = Math.round(heightIfVisible(sheet, r, sheet.getRowHeight(r)) * scales[s]);
						if (rowHeight > availHeight) {
							rowHeight = availHeight;
						}
						usedHeight = (int) (usedHeight + rowHeight);
						final boolean atBreak = rowBreakIndex != -1 && rowBreakIndex < rowBreakList.size()
								&& r == ((Integer) rowBreakList.elementAt(rowBreakIndex)).intValue();
						if (usedHeight > availHeight || atBreak) {
							if (atBreak) {
								rowBreakIndex++;
							}
							rowPages[range]++;
							rowEnd[range].add(ColorUtil.box(r - 1));
							rowStart[range].add(ColorUtil.box(r));
							if (titleRowFirst[s] >= 0 && titleRowFirst[s] < r) {
								double base;
								if (halftone[s]) {
									base = heightBase - headerHeight;
								} else {
									base = heightBase;
								}
								availHeight = base - titleHeight;
							}
							usedHeight = 0;
							r--;
						}
					}
					rowEnd[range].add(ColorUtil.box(lastRow));
					range++;
				}
				sheet.setShapeCount(columnPages[s] * rowPages[s]);
				if (objectCount != 0) {
					if (objectCount != objects.length) {
						final int[][] trimmed = new int[objectCount][];
						System.arraycopy(objects, 0, trimmed, 0, objectCount);
						objects = trimmed;
					}
					final SheetViewport[] notes = createPrintPages((int) (widthBase / scales[s]), (int) (heightBase / scales[s]), sheet, objects, setup, true);
					if (notes != null && !pagesOnly) {
						pageCount += notes.length;
						notePages[s] = notes;
					}
				}
			} else {
				columnPages[s] = 1;
				rowPages[s] = 1;
				rowStart[s].add(ColorUtil.UNSET);
				columnStart[s].add(ColorUtil.UNSET);
				rowEnd[s].add(ColorUtil.UNSET);
				columnEnd[s].add(ColorUtil.UNSET);
			}
		}
		for (int k = 0; k < size; k++) {
			pageCount += columnPages[k] * rowPages[k];
		}
		if (pagesOnly) {
			return new int[] { rowPages[0], columnPages[0] };
		}
		if (onlyCell) {
			return null;
		}
		this.pages = new SheetLayout[size];
		for (int k = 0; k < size; k++) {
			this.pages[k] = new SheetLayout();
			this.pages[k].setHandler(this);
			final int[] rowStarts = new int[rowPages[k]];
			final int[] rowEnds = new int[rowPages[k]];
			final int[] colStarts = new int[columnPages[k]];
			final int[] colEnds = new int[columnPages[k]];
			final SheetModel2 sheet = book.getSheetByIndex(rangeSheet[k]);
			for (int m = 0; m < columnPages[k]; m++) {
				colStarts[m] = (Integer) columnStart[k].elementAt(m);
				colEnds[m] = (Integer) columnEnd[k].elementAt(m);
			}
			for (int m = 0; m < rowPages[k]; m++) {
				rowStarts[m] = (Integer) rowStart[k].elementAt(m);
				rowEnds[m] = (Integer) rowEnd[k].elementAt(m);
			}
			this.pages[k].setDimensions(rowPages[k], columnPages[k]);
			final int index = indexOfSheet(sheets, rangeSheet[k]);
			this.pages[k].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, null, scales[index]);
			this.pages[k].setSpan(titleRowFirst[index], titleRowLast[index], titleColFirst[index], titleColLast[index]);
			if (notePages[index] != null && (k == size - 1 || index != indexOfSheet(sheets, rangeSheet[k + 1]))) {
				this.pages[k].setCells(notePages[index]);
			}
		}
		return null;
	}

	private int[] layoutByGrid(final SpreadsheetView book, final int[] sheetIdx, final int[] firstRange, final boolean pagesOnly,
			final boolean onlyCell, int targetPage) {
		final int size = mergedRanges.size();
		final Vector[] rowStart = new Vector[size];
		final Vector[] rowEnd = new Vector[size];
		final Vector[] columnStart = new Vector[size];
		final Vector[] columnEnd = new Vector[size];
		final int[] columnPages = new int[size];
		final int[] rowPages = new int[size];
		final int[] rangeSheet = new int[size];
		int range = 0;
		for (int k = 0; k < size; k++) {
			rowStart[k] = new Vector();
			rowEnd[k] = new Vector();
			columnStart[k] = new Vector();
			columnEnd[k] = new Vector();
		}
		final int length = sheetIdx.length;
		final SheetViewport[][] notePages = new SheetViewport[length][];
		final float[] scales = new float[length];
		final int[] titleRowFirst = new int[length];
		final int[] titleRowLast = new int[length];
		final int[] titleColFirst = new int[length];
		final int[] titleColLast = new int[length];
		final boolean[] halftone = new boolean[length];
		final boolean[] showGrid = new boolean[length];
		final boolean[] notSmooth = new boolean[length];
		final int[] colorModes = new int[length];
		final int[] qualities = new int[length];
		for (int s = 0; s < length; s++) {
			final SheetModel2 sheet = book.getSheetByIndex(sheetIdx[s]);
			final PageBreakEditor editor = PageBreakEditor.create(sheet);
			final PageSetup setup = sheet.getPageSetup();
			final float[] colScales = PageBreakEditor.getRowFontAdjust(sheet);
			final float[] rowScales = PageBreakEditor.getColFontAdjust(sheet);
			final byte resolution = setup.getResolution();
			final CellAddress rowTitles = setup.getSheetNoteStyle();
			final CellAddress colTitles = setup.getSheetLabelStyle();
			titleRowFirst[s] = (rowTitles == null) ? -1 : rowTitles.getFirst();
			titleColFirst[s] = (colTitles == null) ? -1 : colTitles.getSecond();
			titleRowLast[s] = (rowTitles == null) ? -1 : rowTitles.getThird();
			titleColLast[s] = (colTitles == null) ? -1 : colTitles.getFourth();
			halftone[s] = setup.isHalftone();
			showGrid[s] = setup.isShowGrid();
			notSmooth[s] = !setup.isSmoothFlag();
			qualities[s] = setup.getQuality();
			colorModes[s] = setup.getColorMode();
			final String areaName = setup.getSheetName();
			if (setup.isLocked() && !pagesOnly) {
				final int savedCount = pageCount;
				scales[s] = computeFitScale(setup, sheet);
				setup.setScale((int) (scales[s] * 100.0f));
				PageBreakEditor.create(sheet).refreshPageBreaks();
				pageCount = savedCount;
			} else {
				scales[s] = setup.getScale() / 100.0f;
			}
			if (!sheet.isChartSheet()) {
				int rowHeaderWidth = 0;
				int headerHeight = 0;
				int titleHeight = 0;
				int titleWidth = 0;
				int[][] objects = new int[100][];
				int objectCount = 0;
				int sheetPages = 0;
				final Vector ranges = sheet.getDoorRanges();
				int rangeCount;
				if (pagesOnly) {
					rangeCount = 1;
				} else {
					rangeCount = ranges.size();
				}
				for (int k = 0; k < rangeCount; k++) {
					rangeSheet[range] = sheet.getIndex();
					int firstRow;
					int firstCol;
					int lastRow;
					int lastCol;
					double widthBase;
					double heightBase;
					if (pagesOnly && firstRange != null) {
						firstRow = firstRange[0];
						firstCol = firstRange[1];
						lastRow = firstRange[2];
						lastCol = firstRange[3];
						widthBase = editor.sumRowsBefore(firstCol, titleColFirst[s], titleColLast[s]) + colScales[0];
						heightBase = editor.sumColsBefore(firstRow, titleRowFirst[s], titleRowLast[s]) + rowScales[0];
					} else {
						final CellRange cellRange = (CellRange) ranges.elementAt(k);
						firstRow = cellRange.getFirst();
						firstCol = cellRange.getSecond();
						if (firstRow == 0 && cellRange.getThird() == 1048575) {
							lastRow = RangeBounds.getRowSpanEnd(sheet, cellRange.getSecond(), cellRange.getFourth()) - 1;
						} else {
							lastRow = cellRange.getThird();
						}
						if (firstCol == 0 && cellRange.getFourth() == 16383) {
							lastCol = RangeBounds.getColSpanEnd(sheet, cellRange.getFirst(), cellRange.getThird()) - 1;
						} else {
							lastCol = cellRange.getFourth();
						}
						if (lastRow < 0 || lastCol < 0) {
							continue;
						}
						widthBase = editor.sumRowsBefore(firstCol, titleColFirst[s], titleColLast[s]) + colScales[0];
						heightBase = editor.sumColsBefore(firstRow, titleRowFirst[s], titleRowLast[s]) + rowScales[0];
					}
					double availWidth;
					double availHeight;
					if (halftone[s]) {
						rowHeaderWidth = CellSizeUtils.computeRowHeaderWidth(sheet.getSheet(), lastRow, scales[s]);
						headerHeight = CellSizeUtils.getScaledDefaultSize(sheet.getSheet(), scales[s]);
						availWidth = widthBase - rowHeaderWidth;
						availHeight = heightBase - headerHeight;
					} else {
						availWidth = widthBase;
						availHeight = heightBase;
					}
					if (availWidth <= 0.0) {
						titleColFirst[s] = -1;
					}
					if (titleColFirst[s] >= 0) {
						boolean done = false;
						for (int c = titleColFirst[s]; c <= titleColLast[s] && !done; c++) {
							titleWidth += widthIfVisible(sheet, c, sheet.getColumnWidthAt(c));
							if (titleWidth >= availWidth) {
								titleWidth = titleWidth - widthIfVisible(sheet, c, sheet.getColumnWidthAt(c))
										- widthIfVisible(sheet, c - 1, sheet.getColumnWidthAt(c - 1));
								if (titleWidth < 0) {
									titleWidth = 0;
								}
								titleColLast[s] = c - 2;
								if (titleColLast[s] < 0) {
									titleColLast[s] = titleColFirst[s];
								}
								done = true;
							}
						}
						if (titleColLast[s] < firstCol) {
							availWidth -= (double) titleWidth;
						} else if (titleColFirst[s] < firstCol) {
							int hiddenTitleWidth = 0;
							for (int c = firstCol - 1; c >= titleColFirst[s]; c--) {
								hiddenTitleWidth += sheet.isColumnHidden(c) ? 0 : sheet.getColumnWidthAt(c);
							}
							availWidth -= (double) hiddenTitleWidth;
						}
					}
					if (titleRowFirst[s] >= 0) {
						boolean done = false;
						for (int r = titleRowFirst[s]; r <= titleRowLast[s] && !done; r++) {
							titleHeight += heightIfVisible(sheet, r, sheet.getRowHeight(r));
							if (titleHeight >= availHeight) {
								titleHeight = titleHeight - heightIfVisible(sheet, r, sheet.getRowHeight(r))
										- heightIfVisible(sheet, r - 1, sheet.getRowHeight(r - 1));
								titleRowLast[s] = r - 2;
								if (titleRowLast[s] < 0) {
									titleRowLast[s] = titleRowFirst[s];
								}
								done = true;
							}
						}
						if (titleRowFirst[s] < firstRow) {
							availHeight -= (double) titleHeight;
						}
					}
					Vector columnBreakList = new Vector();
					Vector rowBreakList = new Vector();
					if (areaName != null && areaName.length() > 0) {
						// collect the breaks that fall inside this range
						final Vector columnRanges = sheet.getColumnBreakRanges();
						int columnRangeCount = 0;
						if (columnRanges != null) {
							columnRangeCount = columnRanges.size();
						}
						for (int b = 0; b < columnRangeCount; b++) {
							if (((int[]) columnRanges.get(b))[0] >= firstCol
									&& (((int[]) columnRanges.get(b))[0] <= lastCol || ((int[]) columnRanges.get(b))[1] < lastRow)
									&& ((int[]) columnRanges.get(b))[2] > firstRow) {
								columnBreakList.add(Integer.valueOf(((int[]) columnRanges.get(b))[0]));
							}
						}
						final Vector rowRanges = sheet.getRowBreakRanges();
						int rowRangeCount = 0;
						if (rowRanges != null) {
							rowRangeCount = rowRanges.size();
						}
						for (int b = 0; b < rowRangeCount; b++) {
							if (((int[]) rowRanges.get(b))[0] >= firstRow
									&& (((int[]) rowRanges.get(b))[0] <= lastRow || ((int[]) rowRanges.get(b))[1] < lastCol)
									&& ((int[]) rowRanges.get(b))[2] > firstCol) {
								rowBreakList.add(Integer.valueOf(((int[]) rowRanges.get(b))[0]));
							}
						}
						Collections.sort(columnBreakList);
						Collections.sort(rowBreakList);
					} else {
						columnBreakList = sheet.getVerticalBreaks();
						rowBreakList = sheet.getHorizontalBreaks();
					}
					int breakIndex = -1;
					double usedWidth = 0.0;
					columnPages[range] = 1;
					rowPages[range] = 1;
					if (columnBreakList != null) {
						final int breakCount = columnBreakList.size();
						for (int b = 0; b < breakCount; b++) {
							if (firstCol < ((Integer) columnBreakList.get(b)).intValue()) {
								breakIndex = b;
								break;
							}
						}
					}
					columnStart[range].add(ColorUtil.box(firstCol));
					for (int c = firstCol; c <= lastCol; c++) {
						if (breakIndex >= 0 && breakIndex < columnBreakList.size()) {
							final int breakCol = (Integer) columnBreakList.elementAt(breakIndex);
							if (c == breakCol && breakCol < lastCol) {
								columnEnd[range].add(ColorUtil.box(c - 1));
								columnStart[range].add(ColorUtil.box(c));
								columnPages[range]++;
								breakIndex++;
								usedWidth = 0.0;
								continue;
							}
						}
						usedWidth += (double) Math.round(widthIfVisible(sheet, c, sheet.getColumnWidthAt(c)) * scales[s]);
						if (usedWidth > availWidth) {
							columnEnd[range].add(ColorUtil.box(c - 1));
							columnStart[range].add(ColorUtil.box(c));
							columnPages[range]++;
							if (titleColFirst[s] >= 0 && titleColFirst[s] < c) {
								double base;
								if (halftone[s]) {
									base = widthBase - rowHeaderWidth;
								} else {
									base = widthBase;
								}
								availWidth = base - titleWidth;
							}
							usedWidth = 0.0;
							c--;
						}
					}
					columnEnd[range].add(ColorUtil.box(lastCol));
					int rowBreakIndex = -1;
					double usedHeight = 0.0;
					if (rowBreakList != null) {
						final int breakCount = rowBreakList.size();
						for (int b = 0; b < breakCount; b++) {
							if (firstRow < ((Integer) rowBreakList.get(b)).intValue()) {
								rowBreakIndex = b;
								break;
							}
						}
					}
					rowStart[range].add(ColorUtil.box(firstRow));
					for (int r = firstRow; r <= lastRow; r++) {
						if (rowBreakIndex >= 0 && rowBreakIndex < rowBreakList.size()) {
							final int breakRow = (Integer) rowBreakList.elementAt(rowBreakIndex);
							if (r == breakRow && breakRow < lastRow) {
								rowEnd[range].add(ColorUtil.box(r - 1));
								rowStart[range].add(ColorUtil.box(r));
								rowPages[range]++;
								rowBreakIndex++;
								usedHeight = 0.0;
								continue;
							}
						}
						usedHeight += (double) Math.round(heightIfVisible(sheet, r, sheet.getRowHeight(r)) * scales[s]);
						if (usedHeight > availHeight) {
							rowEnd[range].add(ColorUtil.box(r - 1));
							rowStart[range].add(ColorUtil.box(r));
							rowPages[range]++;
							if (titleRowFirst[s] >= 0 && titleRowFirst[s] < r) {
								double base;
								if (halftone[s]) {
									base = heightBase - headerHeight;
								} else {
									base = heightBase;
								}
								availHeight = base - titleHeight;
							}
							usedHeight = 0.0;
							r--;
						}
					}
					rowEnd[range].add(ColorUtil.box(lastRow));
					if (resolution == 1) {
						final int[][] inRange = ((SheetShapeModel) book.getSheetByIndex(sheetIdx[s]).getShapeModel())
								.getCellObjectIdsInRange(firstRow, firstCol, lastRow, lastCol);
						if (inRange != null) {
							if (objects.length - objectCount <= inRange.length) {
								final int[][] grown = new int[objects.length * 2][];
								System.arraycopy(objects, 0, grown, 0, objectCount);
								objects = grown;
							}
							System.arraycopy(inRange, 0, objects, objectCount, inRange.length);
							objectCount += inRange.length;
						}
					}
					sheetPages += columnPages[range] * rowPages[range];
					range++;
				}
				sheet.setShapeCount(sheetPages);
				if (objectCount != 0) {
					if (objectCount != objects.length) {
						final int[][] trimmed = new int[objectCount][];
						System.arraycopy(objects, 0, trimmed, 0, objectCount);
						objects = trimmed;
					}
					final SheetViewport[] notes = createPrintPages(setup.getPrintableWidthInt(), setup.getPrintableHeightInt(), sheet, objects, setup, false);
					if (notes != null && !pagesOnly) {
						pageCount += notes.length;
						notePages[s] = notes;
					}
				}
			} else {
				columnPages[s] = 1;
				rowPages[s] = 1;
				rowStart[s].add(ColorUtil.UNSET);
				columnStart[s].add(ColorUtil.UNSET);
				rowEnd[s].add(ColorUtil.UNSET);
				columnEnd[s].add(ColorUtil.UNSET);
			}
		}
		for (int k = 0; k < size; k++) {
			pageCount += columnPages[k] * rowPages[k];
		}
		for (int s = 0; s < length; s++) {
			book.getSheetByIndex(sheetIdx[s]);
			final PageSetup setup = book.getSheetByIndex(sheetIdx[s]).getPageSetup();
			if (targetPage > pageCount) {
				setup.setOffsetX(pageCount);
			}
			setup.setOffsetY(pageCount);
		}
		if (targetPage > pageCount) {
			targetPage = pageCount;
		}
		if (pagesOnly) {
			return new int[] { rowPages[0], columnPages[0] };
		}
		if (onlyCell) {
			return null;
		}
		final int rangeTotal = range;
		this.pages = new SheetLayout[rangeTotal];
		int pageBase = 0;
		final int target = targetPage;
		for (int l = 0; l < rangeTotal; l++) {
			final int pos = target;
			this.pages[l] = new SheetLayout();
			this.pages[l].setHandler(this);
			int[] rowStarts = new int[rowPages[l]];
			int[] rowEnds = new int[rowPages[l]];
			int[] colStarts = new int[columnPages[l]];
			int[] colEnds = new int[columnPages[l]];
			final SheetModel2 sheet = book.getSheetByIndex(rangeSheet[l]);
			for (int m = 0; m < columnPages[l]; m++) {
				colStarts[m] = (Integer) columnStart[l].elementAt(m);
				colEnds[m] = (Integer) columnEnd[l].elementAt(m);
			}
			for (int m = 0; m < rowPages[l]; m++) {
				rowStarts[m] = (Integer) rowStart[l].elementAt(m);
				rowEnds[m] = (Integer) rowEnd[l].elementAt(m);
			}
			this.pages[l].setDimensions(rowPages[l], columnPages[l]);
			final int index = indexOfSheet(sheetIdx, rangeSheet[l]);
			if (index < 0) {
				this.pages[l] = null;
			} else {
				final boolean lastOfSheet = l + 1 < rangeTotal && index != indexOfSheet(sheetIdx, rangeSheet[l + 1]) || l + 1 == rangeTotal;
				if (pos != 0 && SheetFormulaUtil.printing && (rowPages[l] != 0 || columnPages[l] != 0)) {
					int notes = 0;
					if (lastOfSheet && notePages[index] != null) {
						notes = notePages[index].length;
					}
					final int offset = pos - pageBase;
					if (offset > 0 && offset - notes - rowPages[l] * columnPages[l] <= 0) {
						sheet.getPageSetup().setSortIndex(pageBase);
						pageBase += rowPages[l] * columnPages[l] + notes;
						int rowPage;
						int colPage;
						if (sheet.getPageSetup().isSmoothFlag()) {
							rowPage = offset / columnPages[l];
							if (offset % columnPages[l] != 0) {
								rowPage++;
							}
							colPage = offset - columnPages[l] * (rowPage - 1);
						} else {
							colPage = offset / rowPages[l];
							if (offset % rowPages[l] != 0) {
								colPage++;
							}
							rowPage = offset - rowPages[l] * (colPage - 1);
						}
						if (colPage - 1 < colEnds.length && rowPage - 1 < rowStarts.length) {
							rowStarts = new int[] { rowStarts[rowPage - 1] };
							rowEnds = new int[] { rowEnds[rowPage - 1] };
							colStarts = new int[] { colStarts[colPage - 1] };
							colEnds = new int[] { colEnds[colPage - 1] };
						}
						this.pages[l].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, lastOfSheet ? notePages[index] : null, scales[index]);
						this.pages[l].setSpan(titleRowFirst[index], titleRowLast[index], titleColFirst[index], titleColLast[index]);
					} else {
						pageBase += rowPages[l] * columnPages[l] + notes;
						this.pages[l] = null;
					}
				} else {
					this.pages[l].setLayout(sheet, rowStarts, rowEnds, colStarts, colEnds, lastOfSheet ? notePages[index] : null, scales[index]);
					this.pages[l].setSpan(titleRowFirst[index], titleRowLast[index], titleColFirst[index], titleColLast[index]);
				}
			}
		}
		return null;
	}

	private int[] layoutRangePages(final SpreadsheetView book, final int[] sheetIdx, final int[] firstRange, final boolean pagesOnly) {
		return layoutRangePagesOpt(book, sheetIdx, firstRange, pagesOnly, false);
	}

	private Vector[] collectSplitPoints(final SpreadsheetView book, final int availWidthBase, final int availHeightBase,
			final SheetModel2 sheet, final PageSetup pageSet, final float initScale, final Vector v) {
		int titleHeight = 0;
		int titleWidth = 0;
		final int n3 = v.size();
		final int[] columnPages = new int[n3];
		final int[] rowPages = new int[n3];
		final Vector[] rowStart = new Vector[n3];
		final Vector[] rowEnd = new Vector[n3];
		final Vector[] colStart = new Vector[n3];
		final Vector[] colEnd = new Vector[n3];
		final int notSmooth = pageSet.isSmoothFlag() ? 0 : 1;
		final boolean halftone = pageSet.isHalftone();
		pageSet.isShowGrid();
		final CellAddress rowTitles = pageSet.getSheetNoteStyle();
		final CellAddress colTitles = pageSet.getSheetLabelStyle();
		int titleColFirst = (colTitles == null) ? -1 : colTitles.getSecond();
		final int titleRowFirst = (rowTitles == null) ? -1 : rowTitles.getFirst();
		int titleColLast = (colTitles == null) ? -1 : colTitles.getFourth();
		int titleRowLast = (rowTitles == null) ? -1 : rowTitles.getThird();
		pageSet.getQuality();
		pageSet.getColorMode();
		for (int record = 0; record < n3; record++) {
			rowStart[record] = new Vector();
			rowEnd[record] = new Vector();
			colStart[record] = new Vector();
			colEnd[record] = new Vector();
		}
		for (int record = 0; record < n3; record++) {
			if (!sheet.hasCustomRanges()) {
				columnPages[record] = 1;
				rowPages[record] = 1;
				int usedWidth = 0;
				final CellAddress cellAddress = (CellAddress) v.elementAt(record);
				final int first = cellAddress.getFirst();
				final int second = cellAddress.getSecond();
				int third = cellAddress.getThird();
				if (third == -1) {
					third = first;
				}
				int fourth = cellAddress.getFourth();
				if (fourth == -1) {
					fourth = second;
				}
				if (!sheet.isFlagged()) {
					rowStart[record].add(ColorUtil.box(first));
					colStart[record].add(ColorUtil.box(second));
					if (!hasMergedCells(sheet)) {
						final int charHeight = headerHeight(sheet);
						final int charWidth = lineNumberWidth(third);
						int availWidth;
						if (halftone) {
							availWidth = availWidthBase - charWidth;
						} else {
							availWidth = availWidthBase;
						}
						if (widthIfVisible(sheet, titleColFirst, sheet.getColumnWidthAt(titleColFirst)) >= availWidth) {
							titleColFirst = -1;
						}
						if (titleColFirst >= 0) {
							boolean done = false;
							for (int k = titleColFirst; k <= titleColLast && !done; k++) {
								titleWidth += widthIfVisible(sheet, k, sheet.getColumnWidthAt(k));
								if (titleWidth >= availWidth) {
									titleWidth = titleWidth - widthIfVisible(sheet, k, sheet.getColumnWidthAt(k))
											- widthIfVisible(sheet, k - 1, sheet.getColumnWidthAt(k - 1));
									if (titleWidth < 0) {
										titleWidth = 0;
									}
									titleColLast = k - 2;
									if (titleColLast < 0) {
										titleColLast = titleColFirst;
									}
									done = true;
								}
							}
							if (titleColFirst < second) {
								availWidth -= titleWidth;
							}
						}
						for (int k = second; k <= fourth; k++) {
							int round = Math.round(widthIfVisible(sheet, k, sheet.getColumnWidthAt(k)) * initScale);
							if (round > availWidth) {
								round = availWidth;
							}
							usedWidth += round;
							if (usedWidth > availWidth) {
								columnPages[record]++;
								colEnd[record].add(ColorUtil.box(k - 1));
								colStart[record].add(ColorUtil.box(k));
								if (titleColFirst >= 0 && titleColFirst < k) {
									int base;
									if (halftone) {
										base = availWidthBase - charWidth;
									} else {
										base = availWidthBase;
									}
									availWidth = base - titleWidth;
								}
								usedWidth = 0;
								k--;
							}
						}
						colEnd[record].add(ColorUtil.box(fourth));
						int usedHeight = 0;
						int availHeight;
						if (halftone) {
							availHeight = availHeightBase - charHeight;
						} else {
							availHeight = availHeightBase;
						}
						if (titleRowFirst >= 0) {
							boolean done = false;
							for (int k = titleRowFirst; k <= titleRowLast && !done; k++) {
								titleHeight += heightIfVisible(sheet, k, sheet.getRowHeight(k));
								if (titleHeight >= availHeight) {
									titleHeight = titleHeight - heightIfVisible(sheet, k, sheet.getRowHeight(k))
											- heightIfVisible(sheet, k - 1, sheet.getRowHeight(k - 1));
									titleRowLast = k - 2;
									if (titleRowLast < 0) {
										titleRowLast = titleRowFirst;
									}
									done = true;
								}
							}
							if (titleRowFirst < first) {
								availHeight -= titleHeight;
							}
						}
						for (int k = first; k <= third; k++) {
							int round = Math.round(heightIfVisible(sheet, k, sheet.getRowHeight(k)) * initScale);
							if (round > availHeight) {
								round = availHeight;
							}
							usedHeight += round;
							if (usedHeight > availHeight) {
								rowPages[record]++;
								rowEnd[record].add(ColorUtil.box(k - 1));
								rowStart[record].add(ColorUtil.box(k));
								if (titleRowFirst >= 0 && titleRowFirst < k) {
									int base;
									if (halftone) {
										base = availHeightBase - charHeight;
									} else {
										base = availHeightBase;
									}
									availHeight = base - titleHeight;
								}
								usedHeight = 0;
								k--;
							}
						}
						rowEnd[record].add(ColorUtil.box(third));
						continue;
					}
					final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
					final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
					if (colBreaks != null) {
						for (int k = 0; k < colBreaks.length && (colBreaks[k] > second && colBreaks[k] < fourth + 1); k++) {
							columnPages[record]++;
							colEnd[record].add(ColorUtil.box(colBreaks[k] - 1));
							colStart[record].add(ColorUtil.box(colBreaks[k]));
						}
						colEnd[record].add(ColorUtil.box(fourth));
					} else {
						colEnd[record].add(ColorUtil.box(second));
					}
					if (rowBreaks != null) {
						for (int k = 0; k < rowBreaks.length && (rowBreaks[k] > first && rowBreaks[k] < third + 1); k++) {
							rowPages[record]++;
							rowEnd[record].add(ColorUtil.box(rowBreaks[k] - 1));
							rowStart[record].add(ColorUtil.box(rowBreaks[k]));
						}
						rowEnd[record].add(ColorUtil.box(third));
						continue;
					}
					rowEnd[record].add(ColorUtil.box(first));
				} else {
					final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
					final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
					columnPages[record] = 1;
					rowPages[record] = 1;
					rowStart[record].add(ColorUtil.box(first));
					if (rowBreaks != null) {
						for (int k = 0; k < rowBreaks.length; k++) {
							if (rowBreaks[k] > first && rowBreaks[k] < third + 1) {
								rowPages[record]++;
								rowEnd[record].add(ColorUtil.box(rowBreaks[k] - 1));
								rowStart[record].add(ColorUtil.box(rowBreaks[k]));
							}
							if (rowBreaks[k] > third) {
								break;
							}
						}
						rowEnd[record].add(ColorUtil.box(third));
					} else {
						rowEnd[record].add(ColorUtil.box(first));
					}
					colStart[record].add(ColorUtil.box(second));
					if (colBreaks != null) {
						for (int k = 0; k < colBreaks.length; k++) {
							if (colBreaks[k] > second && colBreaks[k] < fourth + 1) {
								columnPages[record]++;
								colEnd[record].add(ColorUtil.box(colBreaks[k] - 1));
								colStart[record].add(ColorUtil.box(colBreaks[k]));
							}
							if (colBreaks[k] > fourth) {
								break;
							}
						}
						colEnd[record].add(ColorUtil.box(fourth));
						continue;
					}
					colEnd[record].add(ColorUtil.box(second));
				}
			} else {
				final int[] rowBreaks = PageNumberPrinter.getAllRowBreaks(sheet);
				final int[] colBreaks = PageNumberPrinter.getAllColumnBreaks(sheet);
				final CellAddress cellAddress = (CellAddress) v.elementAt(record);
				final int first = cellAddress.getFirst();
				final int second = cellAddress.getSecond();
				int third = cellAddress.getThird();
				if (third == -1) {
					third = first;
				}
				int fourth = cellAddress.getFourth();
				if (fourth == -1) {
					fourth = second;
				}
				columnPages[record] = 1;
				rowPages[record] = 1;
				rowStart[record].add(ColorUtil.box(first));
				if (rowBreaks != null) {
					for (int k = 0; k < rowBreaks.length; k++) {
						if (rowBreaks[k] > first && rowBreaks[k] < third + 1) {
							rowPages[record]++;
							rowEnd[record].add(ColorUtil.box(rowBreaks[k] - 1));
							rowStart[record].add(ColorUtil.box(rowBreaks[k]));
						}
						if (rowBreaks[k] > third) {
							break;
						}
					}
					rowEnd[record].add(ColorUtil.box(third));
				} else {
					rowEnd[record].add(ColorUtil.box(first));
				}
				colStart[record].add(ColorUtil.box(second));
				if (colBreaks != null) {
					for (int k = 0; k < colBreaks.length; k++) {
						if (colBreaks[k] > second && colBreaks[k] < fourth + 1) {
							columnPages[record]++;
							colEnd[record].add(ColorUtil.box(colBreaks[k] - 1));
							colStart[record].add(ColorUtil.box(colBreaks[k]));
						}
						if (colBreaks[k] > fourth) {
							break;
						}
					}
					colEnd[record].add(ColorUtil.box(fourth));
					continue;
				}
				colEnd[record].add(ColorUtil.box(second));
			}
		}
		for (int record = 0; record < n3; record++) {
			pageCount += columnPages[record] * rowPages[record];
		}
		final Vector counts = new Vector(2);
		counts.add(ColorUtil.box(rowPages[0]));
		counts.add(ColorUtil.box(columnPages[0]));
		return new Vector[] { rowStart[0], rowEnd[0], colStart[0], colEnd[0], counts };
	}

	private int[][] findLargestBlock(final SheetModel2 model) {
		final Vector doorRanges = model.getDoorRanges();
		int maxWidth = 0;
		int maxHeight = 0;
		final int[] widest = new int[4];
		final int[] tallest = new int[4];
		final int size = doorRanges.size();
		for (int ii = 0; ii < size; ii++) {
			final CellRange range = (CellRange) doorRanges.elementAt(ii);
			final int first = range.getFirst();
			final int second = range.getSecond();
			int third = range.getThird();
			int fourth = range.getFourth();
			final int rowSpan = third - first + 1;
			final int colSpan = fourth - second + 1;
			final int[] drawBounds = RangeBounds.getDrawBounds(model);
			if (drawBounds != null) {
				if (rowSpan == 1048576 && colSpan == 16384) {
					third = drawBounds[0];
					fourth = drawBounds[1];
				} else if (rowSpan == 1048576) {
					third = drawBounds[0];
				} else if (colSpan == 16384) {
					fourth = drawBounds[1];
				}
			}
			final int height = SheetUtil.getRowsHeight(model, first, third);
			if (height > maxHeight) {
				maxHeight = height;
				tallest[0] = first;
				tallest[1] = second;
				tallest[2] = third;
				tallest[3] = fourth;
			}
			final int width = SheetUtil.getColumnsWidth(model, second, fourth);
			if (width > maxWidth) {
				maxWidth = width;
				widest[0] = first;
				widest[1] = second;
				widest[2] = third;
				widest[3] = fourth;
			}
		}
		return new int[][] { { maxWidth, maxHeight }, widest, tallest };
	}

	private void collectRanges(final SpreadsheetView bookview, final int[] sheets) {
		mergedRanges = new Vector();
		for (final int sheet : sheets) {
			this.addRanges(bookview.getSheetByIndex(sheet));
		}
	}

	private void addRanges(final SheetModel2 model) {
		final Vector doorRanges = model.getDoorRanges();
		final int size = doorRanges.size();
		for (int i = 0; i < size; i++) {
			final CellRange range = (CellRange) doorRanges.elementAt(i);
			mergedRanges.add(range);
		}
	}

	@Override
	public void onPrintModeChanged(final boolean printing) {
		final boolean printing2 = printing;
	}

	@Override
	public void setDataRanges(final Vector ranges) {
		if (ranges == null) {
			return;
		}
		final Vector dataRanges = ranges;
	}

	@Override
	public int[] findSingleTarget(final SpreadsheetView bookview) {
		final SheetModel2 activeSheet = bookview.getActiveSheet();
		if (activeSheet.isChartSheet()) {
			final int[] result = new int[1];
			result[0] = activeSheet.getIndex();
			return result;
		}
		if (RangeBounds.getDrawBounds(activeSheet) != null) {
			final int[] result = new int[1];
			result[0] = activeSheet.getIndex();
			return result;
		}
		if (activeSheet.getPageSetup().getResolution() == 1 && ((SheetShapeModel) activeSheet.getShapeModel()).hasPrintableObjects()) {
			final int[] result = new int[1];
			result[0] = activeSheet.getIndex();
			return result;
		}
		return null;
	}

	private int[] chooseLayoutSource(final SpreadsheetView bookview, final PrintController printctrl, final boolean flag, final int n) {
		if (!printctrl.getSettingsFor(0).isPrintSelection() && (!flag || n != 0)) {
			if (flag && n == 1) {
				return this.findSingleTarget(bookview);
			}
			return this.getSortedSheetIndices(bookview);
		}
		return PrintJobUtil.getSelectionSheets(bookview);
	}

	@Override
	public int[] getSortedSheetIndices(final SpreadsheetView bookview) {
		final int[] selectedSheets = bookview.getSelectedIndices();
		int[] result = null;
		if (selectedSheets != null && selectedSheets.length > 0) {
			final int length = selectedSheets.length;
			final int[] orders = new int[length];
			final int[] sheets = new int[length];
			int n = 0;
			for (int i = 0; i < length; i++) {
				final SheetModel2 sheetAt = bookview.getSheetByIndex(selectedSheets[i]);
				final PageSetup pageSet = sheetAt.getPageSetup();
				if (sheetAt.isChartSheet()) {
					sheets[n] = selectedSheets[i];
					orders[n++] = bookview.getSheetOrder(selectedSheets[i]);
				} else {
					int[] bounds = pageSet.getColumnIndexes();
					if (pageSet.hasDrawingOnly() || bounds == null || !SheetFormulaUtil.isPrinting() || bounds[0] <= 0 && bounds[1] <= 0) {
						bounds = RangeBounds.getDrawBounds(sheetAt);
					}
					if (bounds != null) {
						sheetAt.getPageSetup().setColumnIndexes(bounds);
						sheets[n] = selectedSheets[i];
						orders[n++] = bookview.getSheetOrder(selectedSheets[i]);
					}
				}
			}
			if (n == 0) {
				return null;
			}
			final int[] sortedOrders = new int[n];
			result = new int[n];
			System.arraycopy(orders, 0, sortedOrders, 0, n);
			System.arraycopy(sheets, 0, result, 0, n);
			// selection sort by sheet order
			for (int j = 0; j < n - 1; j++) {
				int min = j;
				for (int k = j + 1; k < n; k++) {
					if (sortedOrders[k] < sortedOrders[min]) {
						min = k;
					}
				}
				if (min != j) {
					final int order = sortedOrders[min];
					sortedOrders[min] = sortedOrders[j];
					sortedOrders[j] = order;
					final int sheet = result[min];
					result[min] = result[j];
					result[j] = sheet;
				}
			}
			return result;
		}
		return result;
	}

	private int[] dispatchLayout(final PrintController printctrl, final SpreadsheetView bookview, final int[] entries,
			final boolean flag, final boolean flag2) {
		int[] result;
		final PrintSettings settings = printctrl.getSettingsFor(0);
		if (bookview.getDocSettings().viewMode == 0 && settings.isPrintSelection()) {
			result = this.layoutSequential(bookview, entries, -1.0f, flag, flag2);
		} else if (!settings.isPrintSelection() && (!this.fastPath || this.mode != 0) && (!this.fastPath || this.mode != 1)) {
			if (!SheetFormulaUtil.isPaused() && (!this.fastPath || this.mode != 2)) {
				result = this.layoutSequential(bookview, entries, -1.0f, flag, flag2);
			} else if (this.modeSet) {
				result = this.layoutSequential(bookview, entries, -1.0f, flag, flag2);
			} else {
				result = this.layoutRangePagesOpt(bookview, entries, null, flag, flag2);
			}
		} else {
			result = this.layoutSequential(bookview, entries, -1.0f, flag, flag2);
		}
		return result;
	}

	private int heightIfVisible(final SheetModel2 sheet, final int nRow, int nHeight) {
		if (sheet.isRowHidden(nRow)) {
			nHeight = 0;
		}
		return nHeight;
	}

	private int widthIfVisible(final SheetModel2 sheet, final int nCol, int nWidth) {
		if (sheet.isColumnHidden(nCol)) {
			nWidth = 0;
		}
		return nWidth;
	}

	private int lineNumberWidth(final int lastRow) {
		final Font appFont = DoorsConfig.getDefaultFontFamily();
		final Font font = new Font(appFont.getName(), 1, appFont.getSize() + 2);
		final int len = String.valueOf(lastRow + 1).length();
		int ret;
		if (len > 3) {
			ret = Math.round((float) SheetUtils.getFontMetrics(font).stringWidth("0") * (len + 2));
		} else {
			ret = Math.round(SheetUtils.getFontMetrics(font).stringWidth("0") * 5.0F);
		}
		return ret;
	}

	private int headerHeight(final SheetModel2 model) {
		int height = 0;
		if (model.hasHeader()) {
			height = model.getSheet().getHeaderHeight();
		}
		return height;
	}

	private boolean hasMergedCells(final SheetModel2 model) {
		final Vector rowBreaks = model.getHorizontalBreaks();
		final Vector colBreaks = model.getVerticalBreaks();
		final Vector rowBreakFlags = model.getRowBreakFlags();
		final Vector colBreakFlags = model.getColBreakFlags();
		boolean result = false;
		if (rowBreaks != null && rowBreaks.size() > 0 || colBreaks != null && colBreaks.size() > 0
				|| rowBreakFlags != null && rowBreakFlags.size() > 0 || colBreakFlags != null && colBreakFlags.size() > 0) {
			result = true;
		}
		return result;
	}

	@Override
	public int getPageCount() {
		return this.pageCount;
	}

	@Override
	public int[] getTargetIndices() {
		return this.targetIndices;
	}

	@Override
	public FormulaRefs[] getRefs() {
		return this.pages;
	}

	/** The pages as getRefs hands them; PrintJobUtil reads them under this name. */
	public FormulaRefs[] getPages() {
		return getRefs();
	}

	@Override
	public void release() {
		if (this.pages != null) {
			for (int i = this.pages.length - 1; i >= 0; i--) {
				if (this.pages[i] != null) {
					this.pages[i].release();
					this.pages[i] = null;
				}
			}
			this.pages = null;
		}
		if (this.pagePool != null) {
			final int length = this.pagePool.length;
			for (int i = 0; i < length && this.pagePool[i] != null; i++) {
				this.pagePool[i].dispose();
				this.pagePool[i] = null;
			}
			this.pagePool = null;
			this.poolTop = 0;
		}
	}

	@Override
	public SheetViewport acquirePage(final AppContext2 context) {
		if (this.poolTop >= 0) {
			final SheetViewport old = this.pagePool[this.poolTop];
			this.pagePool[this.poolTop] = null;
			this.poolTop--;
			return old;
		}
		return (SheetViewport) ReflectUtil.newInstanceWithArgs("g.a4.n.b.b", context);
	}

	@Override
	public void recycleViewport(final SheetViewport page) {
		if (page == null) {
			return;
		}
		page.getSettingsHolder();
		if (this.pagePool == null) {
			this.pagePool = new SheetViewport[5];
		} else {
			final int length = this.pagePool.length;
			if (this.poolTop + 1 >= length) {
				final SheetViewport[] old = this.pagePool;
				this.pagePool = new SheetViewport[length + 5];
				System.arraycopy(old, 0, this.pagePool, 0, length);
			}
		}
		this.poolTop++;
		this.pagePool[this.poolTop] = page;
	}

	@Override
	public int getTotalRows() {
		int total = 0;
		final FormulaRefs[] array = this.pages;
		final int length = array.length;
		for (int i = 0; i < length; i++) {
			final FormulaRefs layout = array[i];
			if (layout != null) {
				total += layout.getRowCount();
			}
		}
		return total;
	}

	@Override
	public void setPages(final FormulaRefs[] outPages) {
		this.pages = outPages;
	}
}
