package app.chart.data;

import emo.chart.control.ChartAccess;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.text.run.FillStyle;
import app.format2.CellStyle2;
import app.model.attr.ItemData;
import app.attr.SeriesRefAttr;
import app.numfmt.NumberFormatter;
import java.util.ArrayList;

public class BorderEditor {

	/**
	 * 计算0,1轴向的最大跨度
	 */
	public static int[] calcSpanSizes(DoorData data, int index, boolean seriesChart)
	{
		int[] m = BinderImpl.getSeriesIds(data, index);
		int[] m2 = null;
		if(seriesChart)
		{
			m2 = BinderImpl.getSelectedSeriesIds(data, index, true);
		}
		// The default is {1, 0}, and it is returned when there are no series. Index 0 holds the
		// span of row-oriented series and index 1 the column-oriented span.
		int[] x = new int[]{1, 0};
		if(m == null || m.length == 0)
		{
			return x;
		}
		boolean row2col = (CommonKit.getFlagValue(data, index, 3 << 16, -197) & 1) == 1;
		int flag = CommonKit.getIntValue(data, index, 3<<16, 16697);
		// Each axis span is capped at 32000, or at 4000 in compatibility mode.
		int limit_len = 32000;
		if(BinderImpl.isCompatibilityMode(data, index))
		{
			limit_len = 4000;
		}
		// A series chart measures only its first selected series, m2[0]; this needs m2 to be
		// non-null with at least one entry.
		int length = seriesChart ? 1 : m.length;
		boolean hasCategory = false;
		boolean hasValue = false;
		boolean hasCategoryByReversal = false;
		boolean hasValueByReversal = false;
		boolean hasUnion = false;
		boolean hasUnionByReversal = false;
		for(int i=0; i<length; i++)
		{
			ItemData id = BinderImpl.getSeriesItem(data, index, seriesChart ? m2[i] : m[i]);
			if(id != null)
			{
				int len = 0;
				int size = DoorsUtil.getInt(id.getAttributes(), 16240);
				// Integer.MAX_VALUE means the attribute is absent, and that case falls to the
				// range branch. When it is present and bit 2 is clear, the length comes from the
				// cached number array.
				if(size != Integer.MAX_VALUE && (size>>2 & 1) == 0)
				{
					//数字型，d代表 double数组
					double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
					if(d != null)
					{
						len = d.length;
					}
				}
				else
				{
					int t = CommonKit.getIntValue(data, index, 196608, 16210);
					int col = DoorsUtil.getInt(id.getAttributes(), 16238);
					if(t != -1 && col != Integer.MAX_VALUE)
					{
						Object[] row = data.getRow(t);
						if(row != null && col >= 0 && col < row.length && row[col] != null)
						{
							SeriesRefAttr ser_data = (SeriesRefAttr)row[col];
							String caption = CommonKit.getStringValue(data, index, 196608, 16698);
							Document2 doc = resolveChartEditor(data, ser_data.getChartName(), index, caption);
							// With no source document and flag bit 0x10000 set, the cached numeric
							// values give the length instead of the sheet.
							if(doc == null && (ser_data.getFlags() & 0x10000) == 0x10000)
							{
								double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
								}
							}
							else
							if("#YoZoErrorSource".equals(caption) && flag == -1)
							{
								double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
								}
							}
                            else if(isSheetMissing(data, flag, ser_data))
                            {
                                double[] d = (double[])DoorsUtil.getObject(id.getAttributes(), 32760, data);
								if(d != null)
								{
									len = d.length;
                                } else
								{
									// A missing sheet with no cached values ends the whole scan
									// with a 1x1 span.
									return new int[]{1, 1};
								}
                            } 
							else if(isCellMissing(data, flag, ser_data)) 
							{
								// A missing cell range also ends the scan at once with a 1x1 span,
								// without looking at the other series.
								return new int[]{1, 1};
							}							
							else
							{
								len = countRangeCells(data, flag, ser_data, row2col);
							}
							// The extra point span is skipped when the high 16 bits of this chart
							// value equal 7.
							if(CommonKit.getIntValue(data, index, 3<<16, 16209) >> 16 != 7) 
							{
								int[] points = BinderImpl.getPointKeys(data, index);
								if(points != null && points.length > 0) {
									int ex = points.length;
									double top = 0;
									for (int j = 0; j < ex; j++) {
										// The high 16 bits of a point key hold the series id; only
										// keys for the current series count.
										if(m[i] == points[j] >> 16) {
											top = Math.max(top, CommonKit.getDoubleValue(data, index, 13 << 16, points[j], 141));
										}
									}
									
									// The largest value found across this series' point keys is
									// added to the length as extra span; the double is truncated
									// when added to the int.
									len += top;
								}
							}
							// A single point is counted as two when not in compatibility mode,
							// unless bit 9 of that setting is set or the chart needs data.
							if(len == 1 && !BinderImpl.isCompatibilityMode(data, index))
							{
								boolean needData = ChartAccess.needsData(data, index);
								if(!CommonKit.hasBit(CommonKit.getValue(data, index, 131072, 0, 29, -140), 9) && !needData)
								{
									++len;
								}
							}
						}
					}
				}
				boolean isRow = CommonKit.getSeriesIntValue(data, index, 655360, (seriesChart?m2[i]:m[i]), -180) == 1;
				int type = CommonKit.getSeriesType(data, index, seriesChart?m2[i]:m[i]) >> 16;
				if(isRow)
				{
					if(len > x[0])
					{
						x[0] = len;
					}
					if(x[0] >= limit_len)
					{
						x[0] = limit_len;
					}
					if(isSupportedType(type))
					{
						hasCategory = true;
					} 
					else if(type == 1)
					{
						hasCategoryByReversal = true;
					} 
					else
					{
						hasUnion = true;
					}
				} 
				else 
				{
					if(len > x[1])
					{
						x[1] = len;
					}
					if (x[1] >= limit_len)
					{
						x[1] = limit_len;
					}
					if(isSupportedType(type))
				   {
					    hasValue = true;
					} 
					else if(type == 1)
					{
						hasValueByReversal = true;
					} 
					else
					{
						hasUnionByReversal = true;
					}
				}
			}
		}
		// Each test pairs a type on one axis with a different type on the other axis; any such
		// pair keeps the two spans apart.
		if(!(hasCategory && (hasValueByReversal || hasUnionByReversal)) 
			&& !(hasCategoryByReversal && (hasValue || hasUnionByReversal)) 
			&& !(hasUnion && (hasValue || hasValueByReversal))) {
			// When no series on one axis conflicts in type with a series on the other, both axes
			// take the larger span. Spans of 3 and 7 both become 7.
			x[0] = Math.max(x[0], x[1]);
			x[1] = Math.max(x[0], x[1]);
		}
		return x;
	}

	public static double[] createSequence(int len) {
		return createSequenceOffset(len, true);
	}

	/**
	 * Returns null when len is 0 or less. Otherwise it returns 0..len-1, or 1..len when zeroBased
	 * is false; len 3 gives {0,1,2} or {1,2,3}.
	 */
	public static double[] createSequenceOffset(int len, boolean zeroBased) {
		if(len <= 0) {
			return null;
		} else {
			double[] d = new double[len];
			int v;
			if(zeroBased) {
				for(v = 0; v < len; ++v) {
					d[v] = (double)v;
				}
			} else {
				for(v = 0; v < len; ++v) {
					d[v] = (double)(v + 1);
				}
			}

			return d;
		}
	}

	private static String[] getFormattedStrings(boolean horizontal, DoorData data, int index, int seriesIndex, int limit, ArrayList validContainer, int depth) {
		return collectFormattedStrings(horizontal, data, index, seriesIndex, limit, validContainer, depth, false);
	}

	/**
	 * Returns labels for one series, taken from cached arrays or the sheet range. When limit is 0
	 * or more, the cached-array paths pad with "" up to limit and truncate beyond it, and a
	 * negative limit uses the full length.
	 */
	private static String[] collectFormattedStrings(boolean horizontal, DoorData data, int index, int seriesIndex, int limit, ArrayList validContainer, int depth, boolean filterEmpty) {
		ItemData id = BinderImpl.getSeriesItem(data, index, seriesIndex);
		if(id == null) return null;
		boolean row2col = (CommonKit.getFlagValue(data, index, 3<<16, -197) & 1) == 1;
		int category = DoorsUtil.getInt(id.getAttributes(), 16240);
		boolean stringArray = false;
		if(category != Integer.MAX_VALUE) {
			if(horizontal) {
				// The horizontal direction reads bit 2 and the vertical direction reads bit 1; a
				// clear bit means the values are held in the item, not read from the sheet.
				stringArray = (category >> 2 & 1) == 0;
			} else {
				stringArray = (category >> 1 & 1) == 0;
			}
		}
		if(stringArray) {
			if(horizontal) {
				//数字型
				double[] data_n = (double[]) DoorsUtil.getObject(id.getAttributes(), 32760, data);
				if(data_n != null) {
					CompositeFont font = NumberFormatter.getDefaultFont();
					FillStyle style = SheetUtils.getSharedFormatState();
					if(limit < 0) limit = data_n.length;
					int len = Math.min(data_n.length, limit);
					String[] string_n = new String[limit];
					for(int i=0; i<len; i++) {
						string_n[i] = NumberFormatter.format(0, data_n[i], null, font, style, 5000, false).getText();
					}
					
					for(int i=len; i<limit; i++) {
						string_n[i] = "";
					}
					
					return string_n;
				}
			} else {
				//文字型
				String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32759, data);
				c = removeBlankItems(data, index, id, c);
				if(c != null) {
					if(limit < 0) limit = c.length;
					int len = Math.min(c.length, limit);
					String[] string_c = new String[limit];
					for(int i=0; i<len; i++) {
						string_c[i] = c[i];
					}
					for(int i=len; i<limit; i++) {
						string_c[i] = "";
					}
					return string_c;
				}
			}
		} else {
			int t = CommonKit.getIntValue(data, index, 3<<16, 16210);
			int col = horizontal ? DoorsUtil.getInt(id.getAttributes(), 16238) : DoorsUtil.getInt(id.getAttributes(), 16237);
			int flag = CommonKit.getIntValue(data, index, 3<<16, 16697);
			String caption = CommonKit.getStringValue(data, index, 3<<16, 16698);
			if(t != -1 && col != Integer.MAX_VALUE) {
				Object[] row = data.getRow(t);
				Document2 doc = resolveChartEditor(data, ((SeriesRefAttr)row[col]).getChartName(), index, caption);
				if(doc != null && !isNameDefined(data, caption, flag)
						&& isCellMissing(data, flag, (SeriesRefAttr)row[col])) {
					if(horizontal) {
						String[] string_n = new String[limit < 0 ? 1 : limit];
						// The horizontal array has the length of limit, but only slot 0 is set to
						// "1"; the rest stay null.
						string_n[0] = "1";
						return string_n;
					} else {
						return new String[]{"1"};
					}
				}else if("#YoZoErrorSource".equals(caption) || 
						(doc == null && 
						(((SeriesRefAttr)row[col]).getFlags() & 0x10000) == 0x10000) || !isValidSheetIndex(data, flag)) {
					if(horizontal) {
						if(!"".equals(caption)) {
							String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32620, data);
							// The stored array ends with two extra entries, a format index and
							// format text, written below. Both are dropped here so only the labels
							// are returned.
							if (c != null && c.length > 2) {
								String[] nc = new String[c.length - 2];
								System.arraycopy(c, 0, nc, 0, nc.length);
								return nc;
							}
						}
						//数字型
						double[] data_n = (double[]) DoorsUtil.getObject(id.getAttributes(), 32760, data);
						if(data_n != null) {
							CompositeFont font = NumberFormatter.getDefaultFont();
							FillStyle style = SheetUtils.getSharedFormatState();
							if(limit < 0) limit = data_n.length;
							int len = Math.min(data_n.length, limit);
							String[] string_n = new String[limit];
							for(int i=0; i<len; i++) {
								string_n[i] = NumberFormatter.format(0, data_n[i], null, font, style, 5000, false).getText();
							}
							
							for(int i=len; i<limit; i++) {
								string_n[i] = "";
							}
							
							return string_n;
						}
					} else {
						//文字型
						String[] c = (String[])DoorsUtil.getObject(id.getAttributes(), 32759, data);
						c = removeBlankItems(data, index, id, c);
						if(c != null) {
							if(limit < 0) limit = c.length;
							int len = Math.min(c.length, limit);
							String[] string_c = new String[limit];
							for(int i=0; i<len; i++) {
								string_c[i] = c[i];
							}
							for(int i=len; i<limit; i++) {
								string_c[i] = "";
							}
							return string_c;
						}
					}
				}
				if(row != null && row[col] != null) {
					if(horizontal) {
						boolean reverse = CommonKit.getSeriesIntValue(data, index, 655360, seriesIndex, -180) == 1;
						CellStyle2 r = findCellRange(data, index, true, reverse, -1,
								false, false, false);

						String[] name = readRangeStrings(data, flag, (SeriesRefAttr)row[col],
								limit, row2col, validContainer, depth);

						if(name!=null) {
							int len = name.length;
							// Two extra entries, the format index and the format text, are added
							// after the labels and stored on the item for later reads; they stay
							// null when no range style is found.
							String[] names = new String[len + 2];
							System.arraycopy(name, 0, names, 0, len);
							if (r != null) {
								names[len] = Integer.toString(r.formatIndex);
								names[len + 1] = r.formatText;
							}
							ChartHelper.setItemProperty(data, id, 32620, names);
						}
						return name;
					} else {
						//文字型
						String[] c = buildRangeLabels(data, flag, (SeriesRefAttr)row[col],
										limit, row2col, validContainer, depth);
						return c;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns a rectangular grid of cell text, with one inner array per row or column depending on
	 * rowSeq. Returns null when the view or a bound array is missing.
	 */
	private static String[][] getRangeStrings(DoorData data, int index, boolean isNum, SeriesRefAttr sar, int limit, boolean ignoreCellError, boolean rowSeq) {
		SpreadsheetView sheet = ChartAccess.getSourceView(data, sar.getChartName(), index);
		if (sheet == null) {
			return null;
		}
		int flags = sar.getFlags();
		// These flag bits and a negative sheet index give a one-cell "1" result instead of null,
		// so callers still get a placeholder label.
		if((flags & 0x60000) != 0 || sar.getItemIndex() < 0) {
			return new String[][]{{"1"}};
		}
		SheetModel2 sheetModel = sheet.getSheet(sar.getItemIndex());
		if(sheetModel == null) {
			return new String[][]{{"1"}};
		}
		int[] startRows = sar.getPrimaryIndexes();
		int[] startCols = sar.getSecondaryIndexes();
		int[] endRows = sar.getTertiaryIndexes();
		int[] endCols = sar.getExtraIndexes();
		if(startRows == null || startCols == null || endRows == null || endCols == null) {
			return null;
		}
		int rs = 0;
		int r = 0;
		int c = 0;
		int ce = 0;
		boolean isRowFilter, isColFilter;
		isRowFilter = isColFilter = false;
		try {
			// Filter lookups that throw are ignored, and both filter flags then stay false, so no
			// hidden row or column is skipped.
			isRowFilter = sheetModel.hasFilter(true, -1);
			isColFilter = sheetModel.hasFilter(false, -1);
		} catch (Exception e) {
		}

		if(startRows.length == 1) {
			if(rowSeq) {
				//行
				if(startCols[0] == endCols[0]) {
					r = endRows[0] - startRows[0] + 1;
					boolean ignore = false;
					if (ignoreCellError && isColFilter) {
						ignore = sheetModel.isColumnHidden(startCols[0]);
					}
					if (ignoreCellError && ignore) {
						return null;
					}
					// The row width is the larger of limit and the cell count, so limit can only
					// widen the array. For a range of 5 cells and limit 8 the width is 8 and slots
					// 5 to 7 stay null.
					rs = limit < 0 ? r : (limit < r ? r : limit);
					String[][] res = new String[1][rs];
					for (int i = startRows[0]; i <= endRows[0] && ce < rs; i++) {
						if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(i)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, i, startCols[0]);
							res[0][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[0][ce].length() == 0 && val.length() > 0) {
								res[0][ce] = " ";
							}
							ce++;
						} else {
							res[0][ce++] = BorderEditor.getCellText(sheetModel, i, startCols[0]);
						}
					}
					return res;
				}
				r = endRows[0] - startRows[0] + 1;
				c = endCols[0] - startCols[0] + 1;
				rs = limit < 0 ? c : limit < c ? c : limit;
				String[][] res = new String[r][rs];
				int cc = 0;
				// Rows are read bottom to top, so res[0] is the last row of the range; cc counts
				// only rows that were not skipped, so skipped rows leave nulls at the end of res.
				for (int i = endRows[0]; i >= startRows[0]; i--) {
					boolean ignore = false;
					if (ignoreCellError && isRowFilter) {
						ignore = sheetModel.isRowHidden(i);
					}
					if (ignoreCellError && ignore) {
						continue;
					}
					ce = 0;
					for (int j = startCols[0]; j <= endCols[0] && ce < rs; j++) {
						if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(j)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, i, j);
							res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
							// In this branch a blank cell becomes a single space only when the raw
							// text is null; the other branches do this when trimming removed
							// non-empty text.
							if (res[cc][ce].length() == 0
									&& val == null) {
								res[cc][ce] = " ";
							}
							ce++;
						} else {
							res[cc][ce++] = BorderEditor.getCellText(sheetModel, i, j);
						}
					}
					cc++;
				}
				return res;
			} else {
				//列
				if(startRows[0] == endRows[0]) {
					r = endCols[0] - startCols[0] + 1;
					boolean ignore = false;
					if (ignoreCellError && isRowFilter) {
						ignore = sheetModel.isRowHidden(startRows[0]);
					}
					if (ignoreCellError && ignore) {
						return null;
					}
					rs = limit < 0 ? r : (limit < r ? r : limit);
					String[][] res = new String[1][rs];
					for (int i = startCols[0]; i <= endCols[0] && ce < rs; i++) {
						if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(i)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, startRows[0], i);
							res[0][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[0][ce].length() == 0 && val.length() > 0) {
								res[0][ce] = " ";
							}
							ce++;
						} else {
							res[0][ce++] = BorderEditor.getCellText(sheetModel, startRows[0], i);
						}
					}
					return res;
				}
				r = endCols[0] - startCols[0] + 1;
				c = endRows[0] - startRows[0] + 1;
				rs = limit < 0 ? c : limit < c ? c : limit;
				String[][] res = new String[r][rs];
				int cc = 0;
				for (int i = endCols[0]; i >= startCols[0]; i--) {
					boolean ignore = false;
					if (ignoreCellError && isColFilter) {
						ignore = sheetModel.isColumnHidden(i);
					}
					if (ignoreCellError && ignore) {
						continue;
					}
					ce = 0;
					for (int j = startRows[0]; j <= endRows[0] && ce < rs; j++) {
						if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(j)) {
							continue;
						}
						if (isNum) {
							String val = BorderEditor.getCellLabelText(sheetModel, j, i);
							res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
							if (res[cc][ce].length() == 0 && val.length() > 0) {
								res[cc][ce] = " ";
							}
							ce++;
						} else {
							res[cc][ce++] = BorderEditor.getCellText(sheetModel, j, i);
						}
					}
					cc++;
				}
				return res;
			}
		} else {
			int len = startRows.length;
			if (rowSeq) {
				//行
				for (int i = 0; i < len; i++) {
					r = Math.max(r, endRows[i] - startRows[i] + 1);
					c += endCols[i] - startCols[i] + 1;
				}
				int off = 0;
				rs = limit < 0 ? c : (limit < c ? c : limit);
				String[][] res = new String[r][rs];
				for (int i = 0; i < len; i++) {
					int cc = 0;
					int count = endRows[i] - startRows[i] + 1;
					for (int j = count - 1; j >= 0; j--) {
						boolean ignore = false;
						if (ignoreCellError && isRowFilter) {
							ignore = sheetModel.isRowHidden(j + startRows[i]);
						}
						if (ignoreCellError && ignore) {
							continue;
						}
						ce = off;
						for (int k = startCols[i]; k <= endCols[i] && ce < rs; k++) {
							if (ignoreCellError && isColFilter && sheetModel.isColumnHidden(k)) {
								continue;
							}
							if (isNum) {
								String val = BorderEditor.getCellLabelText(sheetModel, j + startRows[i], k);
								res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
								if (res[cc][ce].length() == 0 && val.length() > 0) {
									res[cc][ce] = " ";
								}
								ce++;
							} else {
								res[cc][ce++] = BorderEditor.getCellText(sheetModel, j + startRows[i], k);
							}
							// The column offset advances only while filling an area's first output
							// row, so the next area's cells start to the right of this one. For
							// areas 2 and 3 columns wide, the second area starts at column 2 and
							// the total width is 5.
							if (j == count - 1) {
								off++;
							}
						}
						cc++;
					}
				}
				return res;
			} else {
				//列
				for (int i = 0; i < len; i++) {
					r = Math.max(r, endCols[i] - startCols[i] + 1);
					c += endRows[i] - startRows[i] + 1;
				}
				int off = 0;
				rs = limit < 0 ? c : (limit < c ? c : limit);
				String[][] res = new String[r][rs];
				for (int i = 0; i < len; i++) {
					int cc = 0;
					int count = endCols[i] - startCols[i] + 1;
					// Rows are walked from the last row of each area back to the first, so output
					// row 0 holds the bottom row of the area and rows fill upward.
					for (int j = count - 1; j >= 0; j--) {
						boolean ignore = false;
						if (ignoreCellError && isColFilter) {
							ignore = sheetModel.isColumnHidden(j + startCols[i]);
						}
						if (ignoreCellError && ignore) {
							continue;
						}
						ce = off;
						for (int k = startRows[i]; k <= endRows[i] && ce < rs; k++) {
							if (ignoreCellError && isRowFilter && sheetModel.isRowHidden(k)) {
								continue;
							}
							if (isNum) {
								String val = BorderEditor.getCellLabelText(sheetModel, k, j + startCols[i]);
								res[cc][ce] = BorderEditor.trimTrailingSpaces(val);
								if (res[cc][ce].length() == 0 && val.length() > 0) {
									res[cc][ce] = " ";
								}
								ce++;
							} else {
								res[cc][ce++] = BorderEditor.getCellText(sheetModel, k, j + startCols[i]);
							}
							// The row offset advances only while filling an area's first output
							// row, so the next area's cells start after this one. Areas 2 and 3
							// rows tall give the second area a start of 2 and a total of 5.
							if (j == count - 1) {
								off++;
							}
						}
						cc++;
					}
				}
				return res;
			}
		}
	}

	public static boolean isSheetMissing(DoorData data, int def, SeriesRefAttr sar) {
		SpreadsheetView source = ChartAccess.getSourceView(data, sar.getChartName(), def);
		return source == null;
	}
	
	public static boolean isCellMissing(DoorData data, int def, SeriesRefAttr sar) {
		SpreadsheetView source = ChartAccess.getSourceView(data, sar.getChartName(), def);
		// A missing source view also counts as a missing cell range, so this is true whenever
		// isSheetMissing is.
		return (source == null ||
				(source != null && source.getSheet(sar.getItemIndex()) == null));
	}
	
	private static double[] computeDoubleValues(int source, DoorData data, int index, ItemData item, int limit, boolean byRow, boolean skipHidden) {
      return loadNumericValues(source, data, index, item, limit, byRow, skipHidden, true);
   }
}
