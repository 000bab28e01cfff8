package app.chart.data;

import emo.chart.control.ChartAccess;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import chart.render.ChartColors;

import org.apache.commons.lang.StringUtils;

public class BorderEditor {

	/**
	 * Returns true as soon as one item is quoted or is non-numeric and not excused by the blank
	 * rule; null or empty arrays give false.
	 */
	private static boolean hasQuotedOrInvalidItem(DoorData doorData, int chartIndex, AdjustAttr attr) {
		String[] items = (String[]) DoorsUtil.getObject(attr.getAttributes(), 32759, doorData);
		if (items == null || items.length <= 0) return false;
		int docProps = CommonKit.getIntAttr(doorData, chartIndex, 131072, 0, -189);
		int i = 0;
		for (int n = items.length; i < n; ++i) {
			int len = (items[i] == null ? 0 : items[i].length());
			// Needs at least two characters, so a lone '"' is not treated as quoted.
			boolean quoted = (len > 1 && items[i].charAt(0) == '"' && items[i].charAt(len - 1) == '"');
			if (quoted) {
				return true;
			}
			boolean numeric = isNumeric(items[i]);
			boolean b = ((docProps >> 16 & 1) == 1);
			boolean bl2 = ((docProps >> 2 & 1) == 1);
			// A blank item counts as invalid unless bit 16 is clear and bit 2 is set in docProps,
			// matching the rule removeBlankItems uses to drop blanks.
			boolean blank = (b || !bl2 || !StringUtils.isBlank(items[i]));
			if (!numeric && blank) return true;
		}
		return false;
	}

	public static String[] removeBlankItems(DoorData doorData, int chartIndex, AdjustAttr attr, String[] items) {
		int docProps = CommonKit.getIntAttr(doorData, chartIndex, 131072, 0, -189);
		boolean b = ((docProps >> 16 & 1) == 1);
		boolean b2 = ((docProps >> 2 & 1) == 1);
		// Items are returned as given unless blanks may be dropped and no item is quoted or
		// invalid.
		boolean keepItems = (b || !b2 || hasQuotedOrInvalidItem(doorData, chartIndex, attr));
		if (keepItems) return items;
		String sxmk = "&sxmk&";
		// Null or empty input, and input whose every item is blank or the marker, both return null
		// rather than an empty array.
		if (items == null || items.length <= 0) return null;
		int count = items.length;
		for (int i = 0, i1 = items.length; i < i1; ++i) {
			// Items equal to the marker string are dropped the same way as blank ones.
			if (!StringUtils.isNotBlank(items[i]) || sxmk.equals(items[i])) {
				--count;
			}
		}
		if (count == 0) return null;
		String[] newItems = new String[count];
		int i = 0;
		int j = 0;
		for (int i1 = items.length; i < i1; ++i) {
			if (StringUtils.isNotBlank(items[i]) && !sxmk.equals(items[i])) {
				newItems[j++] = items[i];
			}
		}
		return newItems;
	}

	private static boolean searchRangeForMatch(DoorData doorData, int sheetIndex, SeriesRefAttr ref,
			int maxEntries, boolean filterHidden, boolean b) {
		SpreadsheetView gridView = ChartAccess.getSheetView(doorData, ref.getSheetName(), sheetIndex);
		if (gridView == null) return false;
		SheetModel2 sheetModel;
		if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0
				&& (sheetModel = gridView.getSheet(ref.getSheetIndex())) != null) {
			int[] firstRows = ref.getStartRows();
			int[] firstCols = ref.getStartColumns();
			int[] lastRows = ref.getEndRows();
			int[] lastCols = ref.getEndColumns();
			if (firstRows != null && firstCols != null && lastRows != null && lastCols != null) {
				int span = 0;
				int total = 0;
				int skippedCols = 0;
				int scanned = 0;
				boolean mergedRow = false;
				boolean mergedCol = false;
				// Hidden-line lookups may throw; the flags then stay false and no cell is skipped
				// as hidden.
				try {
					mergedRow = sheetModel.hasHiddenLines(true, -1);
					mergedCol = sheetModel.hasHiddenLines(false, -1);
				} catch (Exception ignored) {
				}
				// a single range is scanned first; the general scan below still runs when nothing was found
				if (firstRows.length == 1) {
					if (b) {
						if (firstCols[0] == lastCols[0]) {
							total = lastRows[0] - firstRows[0] + 1;
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(firstCols[0]);
							if (filterHidden && skipCol) return false;
							// A negative maxEntries means no cap; otherwise the cap is never below
							// the range length, so e.g. total 10 and maxEntries 4 still scans 10
							// cells.
							int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
							for (int r = firstRows[0]; r <= lastRows[0] && scanned < limit; r++) {
								if (filterHidden && mergedRow && sheetModel.isRowHidden(r)) {
									continue;
								}
								if (isTextCell(sheetModel, r, firstCols[0])) {
									return true;
								}
								scanned++;
							}
						} else {
							span = lastRows[0] - firstRows[0] + 1;
							total = lastCols[0] - firstCols[0] + 1;
							int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
							// Rows are walked bottom-up and each row is capped on its own, so a
							// later row can still return true after earlier rows hit the limit.
							for (int r = lastRows[0]; r >= firstRows[0]; r--) {
								boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(r);
								if (filterHidden && skipRow)
									continue;
								int count = 0;
								for (int c = firstCols[0]; c <= lastCols[0] && count < limit; c++) {
									if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
										continue;
									if (isTextCell(sheetModel, r, c)) {
										return true;
									}
									count++;
								}
								skippedCols++;
							}
						}
					} else if (firstRows[0] == lastRows[0]) {
						total = lastCols[0] - firstCols[0] + 1;
						boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(firstRows[0]);
						if (filterHidden && skipRow) return false;
						int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
						for (int c = firstCols[0]; c <= lastCols[0] && scanned < limit; c++) {
							if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
								continue;
							if (isTextCell(sheetModel, firstRows[0], c)) {
								return true;
							}
							scanned++;
						}
					} else {
						span = lastCols[0] - firstCols[0] + 1;
						total = lastRows[0] - firstRows[0] + 1;
						int limit = (maxEntries < 0) ? total : ((maxEntries < total) ? total : maxEntries);
						for (int c = lastCols[0]; c >= firstCols[0]; c--) {
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(c);
							if (filterHidden && skipCol)
								continue;
							int count = 0;
							for (int r = firstRows[0]; r <= lastRows[0] && count < limit; r++) {
								if (filterHidden && mergedRow && sheetModel.isRowHidden(r))
									continue;
								if (isTextCell(sheetModel, r, c)) {
									return true;
								}
								count++;
							}
							skippedCols++;
						}
					}
				}
				int partCount = firstRows.length;
				if (b) {
					for (int n2 = 0; n2 < partCount; ++n2) {
						span = Math.max(span, lastRows[n2] - firstRows[n2] + 1);
						total += lastCols[n2] - firstCols[n2] + 1;
					}
					int count = 0;
					int limit = maxEntries < 0 ? total : ((maxEntries < total) ? total : maxEntries);
					for (int n3 = 0; n3 < partCount; ++n3) {
						int lineCount = 0;
						int n4 = lastRows[n3] - firstRows[n3] + 1;
						for (int n6 = n4 - 1; n6 >= 0; --n6) {
							boolean skipRow = filterHidden && mergedRow && sheetModel.isRowHidden(n6 + firstRows[n3]);
							if (filterHidden && skipRow)
								continue;
							int countValid = count;
							for (int c = firstCols[n3]; c <= lastCols[n3] && countValid < limit; c++) {
								if (filterHidden && mergedCol && sheetModel.isColumnHidden(c))
									continue;
								if (isTextCell(sheetModel, n6 + firstRows[n3], c)) {
									return true;
								}
								countValid++;
								// count only grows while the last row of a part is scanned, so it
								// carries the first line's cell count into later parts' starting
								// countValid.
								if (n6 == n4 - 1) {
									count++;
								}
							}
							lineCount++;
						}
					}
				} else {
					for (int m2 = 0; m2 < partCount; ++m2) {
						span = Math.max(span, lastCols[m2] - firstCols[m2] + 1);
						total += lastRows[m2] - firstRows[m2] + 1;
					}
					int count = 0;
					int limit = maxEntries < 0 ? total : ((maxEntries < total) ? total : maxEntries);
					for (int m3 = 0; m3 < partCount; ++m3) {
						int lineCount = 0;
						int n4 = lastCols[m3] - firstCols[m3] + 1;
						for (int i5 = n4 - 1; i5 >= 0; --i5) {
							boolean skipCol = filterHidden && mergedCol && sheetModel.isColumnHidden(i5 + firstCols[m3]);
							if (filterHidden && skipCol)
								continue;
							int countValid = count;
							for (int m5 = firstRows[m3]; m5 <= lastRows[m3] && countValid < limit; m5++) {
								if ((filterHidden && mergedRow) && sheetModel.isRowHidden(m5))
									continue;
								if (isTextCell(sheetModel, m5, i5 + firstCols[m3])) {
									return true;
								}
								countValid++;
								if (i5 == n4 - 1) {
									count++;
								}
							}
							lineCount++;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean checkReferenceMatch(DoorData doorData, int chartIndex, int attrIndex, int maxEntries) {
		AdjustAttr attr = ChartUtil.getSeries(doorData, chartIndex, attrIndex);
		if (attr == null) return false;
		boolean b = ChartUtil.isLegacyFormat(doorData, chartIndex);
		boolean b2 = (CommonKit.getFlagAttr(doorData, chartIndex, 196608, -197) & 1) == 1;
		int seriesType = DoorsUtil.getInt(attr.getAttributes(), 16240);
		// Series types with bit 1 clear, and only these when the type is set, are judged from
		// their cached items, not from sheet cells.
		if (seriesType != Integer.MAX_VALUE && (seriesType >> 1 & 1) == 0) {
			return hasQuotedOrInvalidItem(doorData, chartIndex, attr);
		}
		int serieslabelrefindex = CommonKit.getIndexAttr(doorData, chartIndex, 196608, 16210);
		int seriesValuesRefIndex = DoorsUtil.getInt(attr.getAttributes(), 16237);
		int chart_num = CommonKit.getIndexAttr(doorData, chartIndex, 196608, 16697);
		// A missing label block or unset values index means there is nothing to check against.
		if (serieslabelrefindex == -1 || seriesValuesRefIndex == Integer.MAX_VALUE)
			return false;

		Object[] row = doorData.getRow(serieslabelrefindex);
		if (row == null || seriesValuesRefIndex < 0 || seriesValuesRefIndex >= row.length || row[seriesValuesRefIndex] == null) {
			return false;
		}
		SeriesRefAttr labelRef = (SeriesRefAttr) row[seriesValuesRefIndex];
		if (isSheetMissing(doorData, chart_num, labelRef) || isCellMissing(doorData, chart_num, labelRef))
			return hasQuotedOrInvalidItem(doorData, chartIndex, attr);

		String sheetName = labelRef.getSheetName();
		String contentSample = CommonKit.getStringAttr(doorData, chartIndex, 196608, 16698);
		Document2 chartDoc = resolveChartEditor(doorData, sheetName, chartIndex, contentSample);
		// The error-source sample forces the item check; otherwise cells are searched when the
		// chart document resolves or flag 65536 is clear on the reference.
		if (!"#YoZoErrorSource".equals(contentSample) && (chartDoc != null || (labelRef.getFlags() & 65536) != 65536)) {
			return searchCellsForMatch(doorData, chart_num, 0, (SeriesRefAttr) row[seriesValuesRefIndex],
					maxEntries, b2, b);
		}
		return hasQuotedOrInvalidItem(doorData, chartIndex, attr);
	}

	public static boolean searchCellsForMatch(DoorData doorData, int chartIndex, int headerMode, SeriesRefAttr ref,
			int maxEntries, boolean filterHidden, boolean legacyFormat) {
		boolean valueArrayMode = (headerMode == 0);
		SpreadsheetView gridView = ChartAccess.getSheetView(doorData, ref.getSheetName(), chartIndex);
		// gridView is dereferenced without a null check here, unlike the other lookups in this
		// class.
		SheetModel2 sheetModel = gridView.getSheet(ref.getSheetIndex());
		if ((ref.getFlags() & 0x60000) == 0 && ref.getSheetIndex() >= 0 && sheetModel != null) {
			int[] firstRows = ref.getStartRows();
			int[] firstCols = ref.getStartColumns();
			int[] lastRows = ref.getEndRows();
			int[] lastCols = ref.getEndColumns();
			if (firstRows != null && firstCols != null && lastRows != null && lastCols != null) {
				int i = 0;
				int size = 0;
				for (int partCount = firstRows.length, i2 = 0; i2 < partCount; ++i2) {
					// In value-array mode any part spanning more than one row and one column is
					// rejected outright.
					if (valueArrayMode) {
						if (lastRows[i2] > firstRows[i2]) {
							if (lastCols[i2] > firstCols[i2]) {
								return false;
							}
						}
					}
					size += (lastRows[i2] - firstRows[i2] + 1) * (lastCols[i2] - firstCols[i2] + 1);
				}
				int limit = size;
				// The hard cap wins over maxEntries: size 50000 in legacy format scans at most
				// 4000 cells even if maxEntries is larger.
				int actualLimit = legacyFormat ? 4000 : 32000;
				if (size > actualLimit) {
					limit = actualLimit;
				} else if (maxEntries >= 0) {
					limit = ((size > maxEntries) ? maxEntries : size);
				}
				boolean shouldSkipMergedRows = false;
				boolean shouldSkipMergedCols = false;
				try {
					shouldSkipMergedRows = sheetModel.hasHiddenLines(true, -1);
					shouldSkipMergedCols = sheetModel.hasHiddenLines(false, -1);
				} catch (Exception ignored) {
				}
				for (int n = 0; n < firstRows.length; ++n) {
					// A part whose start and end rows match is walked across its columns; any
					// other part is walked down its first column only.
					final boolean isRowMajorPart = (firstRows[n] == lastRows[n]);
					int minIndex;
					int maxIndex;
					int index;
					boolean skipped;
					if (isRowMajorPart) {
						minIndex = firstRows[n];
						maxIndex = firstCols[n];
						index = lastCols[n];
						skipped = filterHidden && shouldSkipMergedRows && sheetModel.isRowHidden(minIndex);
					} else {
						minIndex = firstCols[n];
						maxIndex = firstRows[n];
						index = lastRows[n];
						skipped = filterHidden && shouldSkipMergedCols && sheetModel.isColumnHidden(minIndex);
					}
					for (int j = maxIndex; j <= index; ++j) {
						if (i >= limit) {
							// Setting n past the end makes the outer loop stop too, so the limit
							// applies across all parts, not per part.
							n = firstRows.length;
							break;
						}
						if (isRowMajorPart) {
							// A hidden row on a row-major part skips every cell in it; otherwise
							// each column is checked for being hidden.
							boolean skipCol = filterHidden && (skipped || (shouldSkipMergedCols && sheetModel.isColumnHidden(j)));
							if (skipCol)
								continue;

							if (isTextCell(sheetModel, minIndex, j)) {
								return true;
							}
						} else {
							boolean skipRow = filterHidden && (skipped || (shouldSkipMergedRows && sheetModel.isRowHidden(j)));
							if (skipRow)
								continue;

							if (isTextCell(sheetModel, j, minIndex)) {
								return true;
							}
						}
					}
				}
			}
		} else {
			if (valueArrayMode) {
				return false;
			}
		}
		return false;
	}

	public static boolean isReferenceValid(DoorData doorData, int chartIndex, boolean b, boolean b2, int n, boolean b3, boolean b4) {
		int val1 = CommonKit.getBlockIndex(doorData, chartIndex, 720896);
		if (val1 == -1)
			return false;

		int[] chartIndices = ChartUtil.getSeriesIndices(doorData, chartIndex, b2);
		if (chartIndices == null || chartIndices.length == 0)
			return false;

		AdjustAttr adjustAttr;
		if (n < 0) {
			adjustAttr = ChartUtil.getSeries(doorData, chartIndex, chartIndices[0]);
		} else {
			// When b3 is false the series index is taken from the upper 16 bits of n, e.g. n =
			// 0x00030002 gives 3.
			int seriesIndex = (b3 ? n : (n >> 16 & 0xFFFF));
			int seriesRefIndex = ChartUtil.getSeriesEntry(doorData, chartIndex, seriesIndex).getIndex();
			adjustAttr = ChartUtil.getSeries(doorData, chartIndex, seriesRefIndex);
		}

		if (adjustAttr == null)
			return false;

		// Only chart types supporting the selected property (3 for b4, 2 for b, else 1) are
		// checked; any other type counts as valid.
		boolean chartTypeHasProperty = CommonKit.matchesType(ChartHelper.getChartType(adjustAttr), b4 ? 3 : (b ? 2 : 1));
		if (chartTypeHasProperty) {
			SeriesRefAttr seriesRefAttr;
			if (b4) {
				seriesRefAttr = ChartHelper.getSeriesRef(adjustAttr, 16239, doorData, chartIndex);
			} else if (b) {
				seriesRefAttr = ChartHelper.getSeriesRef(adjustAttr, 16238, doorData, chartIndex);
			} else {
				seriesRefAttr = ChartHelper.getSeriesRef(adjustAttr, 16237, doorData, chartIndex);
			}

			if (seriesRefAttr != null) {
				// A reference with error flags, no sheet name or sheet index 0 or below is
				// accepted without resolving its sheet.
				if ((seriesRefAttr.getFlags() & 0x60000) == 0 && seriesRefAttr.getSheetName() != null
						&& seriesRefAttr.getSheetIndex() > 0) {
					String sheetName = seriesRefAttr.getSheetName();
					Document2 chartDoc = resolveChartEditor(doorData, sheetName, chartIndex, null);
					return chartDoc != null;
				}
			}
		}

		return true;
	}

	public static String getRangeText(DoorData doorData, int chartIndex, SeriesRefAttr ref) {
		SpreadsheetView gridView = ChartAccess.getSheetView(doorData, ref.getSheetName(), chartIndex);
		if (gridView == null) {
			return "";
		}
		SheetModel2 sheetModel;
		if ((ref.getFlags() & 0x60000) != 0 || ref.getSheetIndex() < 0
				|| (sheetModel = gridView.getSheet(ref.getSheetIndex())) == null) {
			// Error-flagged references, a negative sheet index and a missing sheet all render as
			// the sheet error text.
			return "#REF!";
		}
		// The buffer is shared and cleared here, so the returned string must be taken before the
		// buffer is used again.
		StringBuffer bf = ChartColors.sharedBuffer;
		bf.setLength(0);
		int[] firstRows = ref.getStartRows();
		int[] firstCols = ref.getStartColumns();
		int[] lastRows = ref.getEndRows();
		int[] lastCols = ref.getEndColumns();
		for (int i = 0, n = firstRows.length; i < n; ++i) {
			int xRowStart = firstRows[i];
			int xColStart = firstCols[i];
			int xRowEnd = lastRows[i];
			int xColEnd = lastCols[i];
			boolean previousMerged = isInMergedRegion(sheetModel, xRowStart, xColStart);
			String cellText;
			if (xColStart == xColEnd) {
				boolean downRange = previousMerged && xRowStart != xRowEnd;
				for (int j = xRowStart; j <= xRowEnd; ++j) {
					// Only the first cell of a range that starts in a merged region reads the
					// merged region's text.
					cellText = ((downRange && j == xRowStart && isInMergedRegion(sheetModel, j, xColStart))
							? getMergedRegionText(sheetModel, j, xColStart)
							: getCellText(sheetModel, j, xColStart));
					// Empty cells in a column add nothing, so no double spaces appear; the last
					// cell gets no trailing space.
					if (cellText.length() > 0) {
						bf.append(cellText);
						if (j < xRowEnd) {
							bf.append(" ");
						}
					}
				}
			} else {
				boolean rightRange = previousMerged && xColStart != xColEnd;
				for (int j = xColStart; j <= xColEnd; ++j) {
					cellText = ((rightRange && j == xColStart && isInMergedRegion(sheetModel, xRowStart, j))
							? getMergedRegionText(sheetModel, xRowStart, j)
							: getCellText(sheetModel, xRowStart, j));
					// In a row, text is appended even when empty but the separator follows only
					// non-empty cells before the end.
					bf.append(cellText);
					if (cellText.length() > 0 && j < xColEnd) {
						bf.append(" ");
					}
				}
			}
		}
		return bf.toString();
	}

	public static boolean updateReferences(AppContext2 appContext, DoorData doorData, int sheetIndex,
			Object[] array, CellRange[] array2, CellRange[] range, String s, int n) {
		boolean b = false;
		if (array == null || doorData == null) {
			return false;
		}
		for (int i = 0; i < array.length; ++i) {
			AdjustAttr adjustAttr = (AdjustAttr) array[i];
			SeriesRefAttr ref = ChartHelper.getSeriesRef(adjustAttr, 16238, doorData, sheetIndex);
			if (ref != null) {
				// For "N" the end row of range[0] is grown by one each time a category reference
				// is found, so several series widen it several times.
				if ("N".equals(s)) {
					range[0].setEndRow(range[0].getEndRow() + 1);
				}
				// Every reference is adjusted even after one succeeded; b only records whether any
				// adjustment happened.
				boolean m5 = adjustSpans(ref, array2[0], range[0], s, n, true);
				if (m5 && !b) {
					b = true;
				}
			}
			ref = ChartHelper.getSeriesRef(adjustAttr, 16237, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
			ref = ChartHelper.getSeriesRef(adjustAttr, 16239, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
			ref = ChartHelper.getSeriesRef(adjustAttr, 16236, doorData, sheetIndex);
			if (ref != null &&
					adjustSpans(ref, array2[0], range[0], s, n, false) && !b) {
						b = true;
					}
		}
		return b;
	}
}
