/*
 * Builds the chart-type previews for a chart wizard and ranks them as suggestions. buildGrid
 * replaces renderContext with a task for the given sheet and validates its selected range.
 * allocateCells then fills a grid of Vectors indexed by main type and subtype. Each slot first
 * gets one default preview from createCell. When isFixedLayout is false, fillSelectedRegion adds
 * series-layout previews from createStyledCell, chosen by the shape and content of the one range
 * parsed from the formula text. Some previews get a rank of 1, 2 or 3; collectCells flattens them
 * in that order for getCellIndexes, getCellNames and selectCell, and selectCell copies the chosen
 * preview back onto the edited object.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.chart.data.ChartUtil;
import app.format2.CellStyle2;
import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import app.office.labels.ChartSampleData;

import java.util.Vector;

/**
 * 图表样式网格，负责生成各种图表类型的样式预览并管理网格布局。
 */
public class ChartSampleGrid {

	// 当前图表的编辑上下文
	private ChartEditTask renderContext;
	// 存储图表预览单元格
	private Vector[][] cells;
	// 各图表主类型的子类型数
	private int[] colCounts = { 7, 6, 7, 6, 5, 6, 2, 3, 2, 4, 7, 7, 7, 4 };
	// 参与预览的图表主类型的子类型数
	private int[] rowCounts = { 7, 6, 7, 6, 5, 6 };

	/**
	 * 默认构造函数。
	 */
	public ChartSampleGrid() {
	}

	/**
	 * 使用渲染数据实例化图表网格。
	 *
	 * @param data
	 *            渲染上下文
	 */
	public ChartSampleGrid(ChartEditTask data) {
		// Any later call to buildGrid replaces this task. With the no-argument constructor
		// renderContext stays null until buildGrid runs, and every preview method reads it.
		renderContext = data;
	}

	/**
	 * 构建图表预览网格。
	 *
	 * @param app
	 *            应用程序上下文
	 * @param sheet
	 *            数据表模型
	 */
	public boolean buildGrid(AppContext2 app, SheetModel2 sheet) {
		// A task given to the constructor is discarded here; the grid is always built from this
		// app and sheet.
		renderContext = new ChartEditTask(app, sheet, null);
		// Previews are built only when the task accepts the sheet's selected range. Otherwise
		// cells keeps its old value, which is null on a first call, so collectCells and everything
		// built on it return null or false.
		if (renderContext.validateSelection(sheet.getSelectedRange(), false)) {
			allocateCells();
			return true;
		}
		return false;
	}

	public static int[] defaultCellSize() {
		return new int[] { 30, 30 };
	}

	public int[] getCellIndexes() {
		// collectCells returns null when the layout is fixed or the grid was never built. Types
		// come back in its rank order: every rank-1 preview before rank 2, then rank 3.
		Vector cellVector = collectCells();
		if (cellVector == null || cellVector.size() == 0) {
			return null;
		}
		int count = cellVector.size();
		int[] types = new int[count];
		for (int idx = 0; idx < count; idx++) {
			ChartPreviewPanel cell = (ChartPreviewPanel) cellVector.elementAt(idx);
			// collectCells adds only non-null panels, so this skip never leaves a slot at its
			// default 0.
			if (cell == null)
				continue;
			ChartControl control = cell.getControl();
			types[idx] = control.getRawChartType();
		}

		return types;
	}

	/**
	 * Uses the same collectCells order as getCellIndexes, so names[i] and types[i] describe the
	 * same preview.
	 */
	public String[] getCellNames() {
		Vector cellVector = collectCells();
		if (cellVector == null || cellVector.size() == 0) {
			return null;
		}
		int count = cellVector.size();
		String[] names = new String[count];
		for (int idx = 0; idx < count; idx++) {
			ChartPreviewPanel cell = (ChartPreviewPanel) cellVector.elementAt(idx);
			if (cell == null)
				continue;
			names[idx] = cell.getName();
		}

		return names;
	}

	/**
	 * The index refers to the ranked list from collectCells, which is rebuilt on every call. It is
	 * therefore meant to come from the arrays returned by getCellIndexes or getCellNames.
	 */
	public boolean selectCell(int index) {
		Vector cellVector = collectCells();
		if (cellVector == null || cellVector.size() == 0) {
			return false;
		}
		int count = cellVector.size();

		// An out-of-range index returns false before anything in the chart document is touched.
		if (index < 0 || index >= count) {
			return false;
		}
		ChartPreviewPanel preview = (ChartPreviewPanel) cellVector.elementAt(index);
		if (preview == null) {
			return false;
		}
		// Copies the chosen preview's row onto renderContext.objectIndex in the same chart
		// document, passing the same flag that createCell and createStyledCell use to clone it.
		DoorsUtil.copyRow(renderContext.chartDocument, preview.getControl().chartIndex, renderContext.chartDocument, renderContext.objectIndex, 33554432);

		// The method returns exactly what insertObject reports for the current object's content.
		return renderContext.insertObject(renderContext.currentObject.getContent());
	}

	private void allocateCells() {
		// The outer array has colCounts.length (14) slots, but only the first rowCounts.length (6)
		// get Vector arrays. Slots 6 to 13 stay null, which is why every loop over cells is
		// bounded by rowCounts; for example, cells[0] has 7 Vectors, cells[4] has 5, and cells[6]
		// is null.
		cells = new Vector[colCounts.length][];
		for (int idx = 0; idx < rowCounts.length; idx++) {
			cells[idx] = new Vector[rowCounts[idx]];
			for (int idy = 0; idy < rowCounts[idx]; idy++) {
				cells[idx][idy] = new Vector();
			}
		}

		// Default previews are added first, so element 0 of a slot is its createCell preview
		// whenever that succeeded. The ranking branches in the addCells methods promote get(0) on
		// that basis.
		fillCells();
		// Series-layout previews are added only in formula-driven mode, i.e. when isFixedLayout is
		// false.
		if (!isFixedLayout()) {
			fillSelectedRegion();
		}
	}

	/**
	 * 为图表类型生成默认项。
	 */
	private void fillCells() {
		for (int idx = 0; idx < rowCounts.length; idx++) {
			for (int idy = 0; idy < rowCounts[idx]; idy++) {
				// createCell returns null on an invalid state or a zero-size reference control.
				// The slot then stays empty, which is why later code checks size() > 0 before
				// calling get(0).
				ChartPreviewPanel cell = createCell(idx, idy);
				if (cell != null) {
					cells[idx][idy].addElement(cell);
				}
			}
		}
	}

	/**
	 * 当存在插入的公式区域时，根据该区域再次刷新图表样式种类
	 *
	 */
	private void fillSelectedRegion() {
		Vector formulaRanges = new Vector();
		// 解析公式中的区域
		ChartHelper.parseRanges(renderContext.formulaText, formulaRanges, renderContext.sheetView);
		// Only a formula holding exactly one range adds extra previews; with zero or several
		// ranges only the defaults remain.
		if (formulaRanges.size() != 1) {
			return;
		}
		CellRange range = (CellRange) formulaRanges.get(0);
		SheetModel2 sheet = renderContext.sheetView;
		// autoFormat sets the starting orientation: true runs the X pass (addCellsAlongX), false
		// runs the Y pass.
		boolean asColumn = renderContext.autoFormat;
		int startCol = range.getStartCol();
		int startRow = range.getStartRow();
		int endCol = range.getEndCol();
		int endRow = range.getEndRow();
		// The product uses spans, not cell counts, so a one-row or one-column range gives 0 and is
		// never cut off. Columns 0..200 by rows 0..200 give 200*200 = 40000, which is at least
		// 25000, so no previews are added.
		if ((endCol - startCol) * (endRow - startRow) >= 25000)// 区域过大时不自动应用系列标签
		{
			return;
		}
		// Switches to the Y pass when the top-left cell has a value, the bottom-right cell is
		// text, and the range is wider than tall. For columns 0..5 and rows 0..1 the row span 1 is
		// less than the column span 5.
		if (sheet.getCellValue(startCol, startRow) != null && ChartHelper.isTextCell(sheet, endCol, endRow) && (endRow - startRow) < (endCol - startCol)) {
			asColumn = false;
		}
		boolean isSale = renderContext.mode == 4;
		// One orientation is chosen for the whole grid, and every (main type, subtype) slot from
		// rowCounts is visited in that pass.
		if (asColumn) {
			for (int idx = 0; idx < rowCounts.length; idx++) {
				for (int idy = 0; idy < rowCounts[idx]; idy++) {
					addCellsAlongX(idx, idy, sheet, startCol, startRow, endCol, endRow, isSale);
				}
			}
			return;
		}
		for (int idx = 0; idx < rowCounts.length; idx++) {
			for (int idy = 0; idy < rowCounts[idx]; idy++) {
				addCellsAlongY(idx, idy, sheet, startCol, startRow, endCol, endRow, isSale);
			}
		}

	}

	/**
	 * 根据区域在X方向判断如何增加图表样式
	 */
	private void addCellsAlongX(int x, int y, SheetModel2 model, int startCol, int startRow, int endCol, int endRow, boolean isSale) {
		// Chooses styled previews from the range shape: a single cell, a single column, or several
		// rows and columns. A range with one row and several columns matches no branch, so this
		// pass adds nothing for it.
		Object data = model.getCellValue(startCol, startRow);
		int tempRow = -1;
		// A single numeric cell adds no previews. It only promotes the default preview to rank 1
		// for main types 0, 1 and 3 at subtype 0.
		if (startCol == endCol && startRow == endRow) {
			// 如果是单个单元格
			if (data != null && !ChartHelper.isTextCell(model, startCol, startRow)) {
				if (((x == 0) || (x == 1) || (x == 3)) && (y == 0) && (cells[x][y].size() > 0)) {
					((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
				}
			}

		} else if (startCol == endCol) {
			// 只有一列
			if (data == null) {
				// Scans down from the second row for the first non-null cell. If every cell below
				// the top is empty, tempRow stays -1 and nothing is added.
				for (int idx = startRow + 1; idx <= endRow; idx++) {
					if (model.getCellValue(startCol, idx) != null) {
						tempRow = idx;
						break;
					}
				}
				if (tempRow != -1) {
					// A text cell as the first value leads to styled previews with series codes 12
					// and 13; a non-text first value leads to codes 10 and 11.
					if (ChartHelper.isTextCell(model, startCol, tempRow)) {
						// 一列第一个单元格是空，第一个非空单元格是字符串。
						ChartPreviewPanel cell = createStyledCell(x, y, true, 12);
						if (cell != null) {
							cells[x][y].addElement(cell);
							// Only the first new preview is ranked, and only for main types 0 to 3
							// at subtype 0. The second preview is added without a rank from this
							// method, so collectCells lists it only if the panel already carries a
							// rank of 1 to 3.
							if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
								cell.setIndex(1);
							}
						}
						cell = createStyledCell(x, y, true, 13);
						if (cell != null) {
							cells[x][y].addElement(cell);
						}
					} else {
						// 一列第一个单元格是空，第一个非空单元格不是字符串。
						ChartPreviewPanel cell = createStyledCell(x, y, true, 10);
						if (cell != null) {
							cells[x][y].addElement(cell);
							if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
								cell.setIndex(1);
							}
						}
						cell = createStyledCell(x, y, true, 11);
						if (cell != null) {
							cells[x][y].addElement(cell);
						}
					}

				}
			} else if (ChartHelper.isTextCell(model, startCol, startRow)) {
				// 一列第一个单元格是字符串
				ChartPreviewPanel cell = createStyledCell(x, y, true, 12);
				if (cell != null) {
					cells[x][y].addElement(cell);
					if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
						cell.setIndex(1);
					}
				} else if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
					// checkColumn starts at startRow + 1, so the text header itself is left out of
					// the test.
					if (ChartHelper.checkColumn(model, startCol, startRow + 1, endRow) && cells[x][y].size() > 0) {
						((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
					}
				}
				cell = createStyledCell(x, y, true, 13);
				if (cell != null) {
					cells[x][y].addElement(cell);
				}
			} else {
				// 一列第一个单元格不是字符串
				ChartPreviewPanel cell = createStyledCell(x, y, true, 11);
				if (cell != null) {
					cells[x][y].addElement(cell);
				}
				if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0) && cells[x][y].size() > 0) {
					((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
				}
			}

		} else if (startRow != endRow) {
			// 多行多列
			addCoveredCellsAlongX(x, y, model, startCol, startRow, endCol, endRow, isSale);
		}

	}

	/**
	 * 根据区域在Y方向判断如何增加图表样式
	 */
	private void addCellsAlongY(int x, int y, SheetModel2 model, int startCol, int startRow, int endCol, int endRow, boolean isSale) {
		// Mirrors addCellsAlongX with rows and columns swapped and false passed as the row-series
		// flag. A single column of several rows matches no branch, so this pass adds nothing for
		// it.
		Object data = model.getCellValue(startCol, startRow);
		int tempCol = -1;
		if (startCol == endCol && startRow == endRow) {
			// 如果是单个单元格
			if (data != null && !ChartHelper.isTextCell(model, startCol, startRow)) {
				if (((x == 0) || (x == 1) || (x == 3)) && (y == 0) && (cells[x][y].size() > 0)) {
					((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
				}
			}

		} else if (startCol != endCol) {
			if (startRow == endRow) {
				// 只有一行
				if (data == null) {
					// Scans right from the second column for the first non-null cell in the row;
					// an all-empty remainder adds nothing.
					for (int idx = startCol + 1; idx <= endCol; idx++) {
						if (model.getCellValue(idx, startRow) != null) {
							tempCol = idx;
							break;
						}
					}
					if (tempCol != -1) {
						if (ChartHelper.isTextCell(model, tempCol, startRow)) {
							// 一行第一个单元格是空，第一个非空单元格是字符串。
							ChartPreviewPanel cell = createStyledCell(x, y, false, 12);
							// The same 12/13 versus 10/11 choice as in the column case, ranking
							// only the first preview for main types 0 to 3 at subtype 0.
							if (cell != null) {
								cells[x][y].addElement(cell);
								if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
									cell.setIndex(1);
								}
							}
							cell = createStyledCell(x, y, false, 13);
							if (cell != null) {
								cells[x][y].addElement(cell);
							}
						} else {
							// 一行第一个单元格是空，第一个非空单元格不是字符串。
							ChartPreviewPanel cell = createStyledCell(x, y, false, 10);
							if (cell != null) {
								cells[x][y].addElement(cell);
								if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
									cell.setIndex(1);
								}
							}
							cell = createStyledCell(x, y, false, 11);
							if (cell != null) {
								cells[x][y].addElement(cell);
							}
						}

					}
				} else if (ChartHelper.isTextCell(model, startCol, startRow)) {
					// 一行第一个单元格是字符串
					ChartPreviewPanel cell = createStyledCell(x, y, false, 12);
					if (cell != null) {
						cells[x][y].addElement(cell);
						if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
							cell.setIndex(1);
						}
					} else if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0)) {
						// checkRow starts at startCol + 1, so the header cell is left out,
						// matching the column case.
						if (ChartHelper.checkRow(model, startRow, startCol + 1, endCol) && cells[x][y].size() > 0) {
							((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
						}
					}
					cell = createStyledCell(x, y, false, 13);
					if (cell != null) {
						cells[x][y].addElement(cell);
					}
				} else {
					// 一行第一个单元格不是字符串
					ChartPreviewPanel cell = createStyledCell(x, y, false, 11);
					if (cell != null) {
						cells[x][y].addElement(cell);
					}
					// The ranking falls on element 0, which is the default preview when one exists
					// and otherwise the code-11 preview added just above.
					if (((x == 0) || (x == 1) || (x == 2) || (x == 3)) && (y == 0) && cells[x][y].size() > 0) {
						((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
					}
				}
			} else {
				// 多行多列
				addCoveredCellsAlongY(x, y, model, startCol, startRow, endCol, endRow, isSale);
			}
		}

	}

	/**
	 * 多行多列区域按X方向增加图表样式
	 */
	private void addCoveredCellsAlongX(int x, int y, SheetModel2 model, int startCol, int startRow, int endCol, int endRow, boolean isSale) {
		// An empty top-left corner leads to styled previews with codes 23 and 24; a filled corner
		// leads to codes 20, 22 and 21.
		if (model.getCellValue(startCol, startRow) == null) {
			ChartPreviewPanel cell = createStyledCell(x, y, true, 23);
			if (cell != null) {
				cells[x][y].addElement(cell);
				// Rank 1 goes to main 0 subtypes 0 to 2, main 1 subtypes 0 and 1, main 2 subtype
				// 0, and main 5 subtype 1.
				if (x == 0 && y < 3 || x == 1 && y < 2 || x == 2 && y == 0 || x == 5 && y == 1) {
					cell.setIndex(1);
				}
			} else if (startCol == endCol - 1) {
				if ((x == 0 || x == 1 || x == 3) && y == 0 && cells[x][y].size() > 0) {
					((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
				}
			} else if ((x == 0 && y < 3 || x == 1 && y < 2 || x == 2 && y == 0 || x == 5 && y == 1)
					&& cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
			}
			cell = createStyledCell(x, y, true, 24);
			if (cell != null) {
				cells[x][y].addElement(cell);
			}
		} else {
			// The result of checkColumn over the whole first column sets the ranks of codes 20 and
			// 22. When it is true, code 20 gets 1 and code 22 gets 2; when it is false the ranks
			// swap.
			boolean columnMatched = ChartHelper.checkColumn(model, startCol, startRow, endRow);
			ChartPreviewPanel cell = createStyledCell(x, y, true, 20);
			if (cell != null) {
				cells[x][y].addElement(cell);
				// && binds tighter than ||, so main 0/1 subtypes 0/1 and main 2 subtype 0 always
				// qualify. Main 5 subtype 1 and main 0 subtype 2 qualify only when the range spans
				// more than two columns.
				if ((x == 0 || x == 1) && y < 2 || x == 2 && y == 0
						|| (x == 5 && y == 1 || x == 0 && y == 2) && startCol < endCol - 1) {
					cell.setIndex(columnMatched ? 1 : 2);
				}
			} else if (((x == 0 || x == 1) && y < 2 || x == 2 && y == 0
					|| (x == 5 && y == 1 || x == 0 && y == 2) && startCol < endCol - 1) && cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(columnMatched ? 1 : 2);
			}
			// Code 22 is ranked for main 0/1 subtype 0 always, for main 0/1 subtype 1 when wider
			// than two columns, and for main 3 subtype 0 when exactly two columns wide.
			cell = createStyledCell(x, y, true, 22);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if ((x == 0 || x == 1) && y == 0 || (x == 0 || x == 1) && y == 1 && startCol < endCol - 1
						|| x == 3 && y == 0 && startCol == endCol - 1) {
					cell.setIndex(columnMatched ? 2 : 1);
				}
			} else if (((x == 0 || x == 1) && y == 0 || (x == 0 || x == 1) && y == 1 && startCol < endCol - 1
					|| x == 3 && y == 0 && startCol == endCol - 1) && cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(columnMatched ? 2 : 1);
			}
			// Code 21 gets rank 3 only for main 0/1 subtype 0 on ranges wider than two columns. It
			// has no get(0) fallback when it fails.
			cell = createStyledCell(x, y, true, 21);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if ((x == 0 || x == 1) && y == 0 && startCol < endCol - 1) {
					cell.setIndex(3);
				}
			}
		}
	}

	/**
	 * 多行多列区域按Y方向增加图表样式
	 */
	private void addCoveredCellsAlongY(int x, int y, SheetModel2 model, int startCol, int startRow, int endCol, int endRow, boolean isSale) {
		// Mirror of addCoveredCellsAlongX with codes 23/24 and 20/22/21 and the false row-series
		// flag. Width tests become height tests: startRow == endRow - 1 means exactly two rows.
		if (model.getCellValue(startCol, startRow) == null) {
			ChartPreviewPanel cell = createStyledCell(x, y, false, 23);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if (x == 0 && y < 3 || x == 1 && y < 2 || x == 2 && y == 0 || x == 5 && y == 1) {
					cell.setIndex(1);
				}
			} else if (startRow == endRow - 1) {
				if ((x == 0 || x == 1 || x == 3) && y == 0 && cells[x][y].size() > 0) {
					((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
				}
			} else if ((x == 0 && y < 3 || x == 1 && y < 2 || x == 2 && y == 0 || x == 5 && y == 1)
					&& cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(1);
			}
			cell = createStyledCell(x, y, false, 24);
			if (cell != null) {
				cells[x][y].addElement(cell);
			}
		} else {
			// checkRow over the first row across all columns sets the order of ranks 1 and 2 for
			// codes 20 and 22, as columnMatched does in the X pass.
			boolean rowMatched = ChartHelper.checkRow(model, startRow, startCol, endCol);
			ChartPreviewPanel cell = createStyledCell(x, y, false, 20);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if ((x == 0 || x == 1) && y < 2 || x == 2 && y == 0
						|| (x == 5 && y == 1 || x == 0 && y == 2) && startRow < endRow - 1) {
					cell.setIndex(rowMatched ? 1 : 2);
				}
			} else if (((x == 0 || x == 1) && y < 2 || x == 2 && y == 0
					|| (x == 5 && y == 1 || x == 0 && y == 2) && startRow < endRow - 1) && cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(rowMatched ? 1 : 2);
			}
			cell = createStyledCell(x, y, false, 22);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if ((x == 0 || x == 1) && y == 0 || (x == 0 || x == 1) && y == 1 && startRow < endRow - 1
						|| x == 3 && y == 0 && startRow == endRow - 1) {
					cell.setIndex(rowMatched ? 2 : 1);
				}
			} else if (((x == 0 || x == 1) && y == 0 || (x == 0 || x == 1) && y == 1 && startRow < endRow - 1
					|| x == 3 && y == 0 && startRow == endRow - 1) && cells[x][y].size() > 0) {
				((ChartPreviewPanel) cells[x][y].get(0)).setIndex(rowMatched ? 2 : 1);
			}
			cell = createStyledCell(x, y, false, 21);
			if (cell != null) {
				cells[x][y].addElement(cell);
				if ((x == 0 || x == 1) && y == 0 && startRow < endRow - 1) {
					cell.setIndex(3);
				}
			}
		}
	}

	/**
	 * 返回图表样式种类是否是固定不变的，如果有公式插入，则为不固定样式
	 *
	 * @return boolean
	 */
	protected boolean isFixedLayout() {
		// The layout is variable only when all four hold: a formula flag, non-null and non-empty
		// formula text, and no selected index (below 0). In every other case collectCells returns
		// null, even though default previews exist.
		if (renderContext.hasFormula && renderContext.formulaText != null && !"".equals(renderContext.formulaText) && renderContext.selectedIndex < 0) {
			return false;
		}
		return true;
	}

	/**
	 * 刷新右边网格中指定的图标样式
	 *
	 * @param x
	 * @param y
	 */
	protected void refreshCell(int x, int y) {
		// Repeats the range parsing and orientation choice of fillSelectedRegion for one slot, but
		// without the 25000 size limit. It needs cells[x][y] to exist, so x must be below
		// rowCounts.length after allocation.
		Vector formulaRanges = new Vector();
		// 解析公式中的区域
		ChartHelper.parseRanges(renderContext.formulaText, formulaRanges, renderContext.sheetView);
		if (formulaRanges.size() != 1) {
			return;
		}
		CellRange range = (CellRange) formulaRanges.get(0);
		SheetModel2 sheet = renderContext.sheetView;
		boolean asColumn = renderContext.autoFormat;
		int startCol = range.getStartCol();
		int startRow = range.getStartRow();
		int endCol = range.getEndCol();
		int endRow = range.getEndRow();
		if (sheet.getCellValue(startCol, startRow) != null && ChartHelper.isTextCell(sheet, endCol, endRow) && (endRow - startRow) < (endCol - startCol)) {
			asColumn = false;
		}
		boolean isSale = renderContext.mode == 4;
		if (asColumn) {
			// Appends to the slot's existing Vector rather than replacing it, so previews already
			// there are kept.
			addCellsAlongX(x, y, sheet, startCol, startRow, endCol, endRow, isSale);
		} else {
			addCellsAlongY(x, y, sheet, startCol, startRow, endCol, endRow, isSale);
		}

	}

	/**
	 * 填充图表数据。
	 *
	 * @param subType
	 *            图表子类型
	 */
	protected ChartEditTask fillSampleData(ChartEditTask task, int type, int subType) {
		SheetModel2 sheet = renderContext.sheetView;
		// Sample values are written into renderContext's sheetView, not into a sheet owned by the
		// task that is passed in.
		sheet.clearCells(0, 10);
		int rows;
		int cols;
		String[] qRow = null;
		String[] seriesNames = null;
		double data[][] = null;
		// Picks header, label and value arrays by main type. Type 9 sets them only for subtypes 0
		// to 3, so it needs one of those subtypes before data.length is read.
		switch (type)
		{
		case 3:
		case 6:
			qRow = ChartSampleData.salesLabel;
			seriesNames = ChartSampleData.quarterHeaders;
			data = ChartSampleData.singleValueSample;
			break;
		case 4:
			qRow = ChartSampleData.xyAxisLabels;
			seriesNames = ChartSampleData.emptyLabels;
			data = ChartSampleData.matrixSampleB;
			break;
		case 5:
		case 7:
			qRow = ChartSampleData.twoSeriesNames;
			seriesNames = ChartSampleData.seriesCodesA;
			data = ChartSampleData.matrixSampleC;
			break;
		case 8:
			qRow = ChartSampleData.bubbleHeaders;
			seriesNames = ChartSampleData.noLabels;
			data = ChartSampleData.bubbleSampleData;
			break;
		case 9:
			switch (subType) {
			case 0:
				qRow = ChartSampleData.stockHeaders;
				seriesNames = ChartSampleData.stockCodesA;
				data = ChartSampleData.stockValuesA;
				break;
			case 1:
				qRow = ChartSampleData.stockHeaders2;
				seriesNames = ChartSampleData.stockCodesB;
				data = ChartSampleData.stockValuesB;
				break;
			case 2:
				qRow = ChartSampleData.volumeStockHeaders;
				seriesNames = ChartSampleData.volumeCodesA;
				data = ChartSampleData.volumeStockValues;
				break;
			case 3:
				qRow = ChartSampleData.volumeStockHeaders2;
				seriesNames = ChartSampleData.volumeCodesB;
				data = ChartSampleData.volumeStockValues2;
				break;
			}
			
			break;
		default:
			qRow = ChartSampleData.seriesNames;
			seriesNames = ChartSampleData.categoryNames;
			data = ChartSampleData.sampleMatrixA;
			break;
		}
		// The loops below run to <= rows and <= cols, so the written table has one header row and
		// one label column on top of the data.
		rows = data.length;
		cols = data[0].length;
		// 没有行标签时，列数减一
		if (seriesNames.length == 0) {
			cols = cols - 1;
		}
		// 面积图、雷达图和股价图的首列按日期格式处理
		boolean isAreaChartDay = type == 5 || type == 7 || type == 9;
		for (int row = 0; row <= rows; row++) {
			for (int col = 0; col <= cols; col++) {
				if (seriesNames.length == 0) {
					if (row == 0) {
						sheet.setCellValue(row, col, qRow[col]);
					} else {
						sheet.setCellValue(row, col, data[row - 1][col]);
					}
				} else if (row != 0 && col != 0) {
					// Body cells are offset by one in each direction to leave room for the header
					// row and the label column.
					sheet.setCellValue(row, col, data[row - 1][col - 1]);

				} else {
					// Row 0, column 0 matches neither branch below, so the top-left corner is
					// written as null.
					Object obj = null;
					if (row > 0) {
						obj = seriesNames[row - 1];
					} else if (col > 0) {
						obj = qRow[col - 1];
					}

					if ((col == 0) && isAreaChartDay) {
						CellStyle2 style = sheet.getCellStyle(row, col);
						// The style is cloned and reformatted only when the cell has one; a
						// missing style skips formatting, but the numeric conversion still
						// happens.
						if (style != null) {
							CellStyle2 newStyle = (CellStyle2) style.clone();
							newStyle.setFormatCategory(4);
							newStyle.setFormatPattern("yyyy/m/d");
							sheet.setCellStyle(row, col, newStyle, false);
						}
						if (obj != null) {
							obj = Double.parseDouble(obj.toString());
						}
					}

					sheet.setCellValue(row, col, obj);

				}

			}
		}
		Vector area = new Vector();
		// The selection covers (0,0) through (rows, cols), the full written block including
		// headers.
		area.addElement(new CellRange(0, 0, rows, cols));
		task.settings = renderContext.settings;
		task.canUseSelection(area);
		// Returns the same task that was passed in, now carrying renderContext's settings and the
		// sample selection.
		return task;
	}

	/**
	 * 构造组件。
	 *
	 * @param mainType
	 *            图表主类型
	 * @param subType
	 *            图表子类型
	 * @return component
	 */
	protected ChartPreviewPanel createCell(int mainType, int subType) {
		// Clones the edited object's row with target -1; the returned index is the row the preview
		// task works on. This happens before validity is known, so the row is cloned even when the
		// method returns null.
		int newIndex = DoorsUtil.copyRow(renderContext.chartDocument, renderContext.objectIndex, renderContext.chartDocument, -1, 33554432);
		// The clone shares renderContext's document, current object, sheet, formula state and
		// mode, so calculate and the preview see the same data as the edited chart.
		ChartEditTask cloneTask = new ChartEditTask(renderContext.chartDocument, newIndex);
		cloneTask.baseIndex = renderContext.baseIndex;
		cloneTask.document = renderContext.document;
		cloneTask.currentObject = renderContext.currentObject;
		cloneTask.sheetView = renderContext.sheetView;
		cloneTask.selectedIndex = renderContext.selectedIndex;
		cloneTask.autoFormat  = renderContext.autoFormat;
		cloneTask.hasFormula = renderContext.hasFormula;
		cloneTask.formulaText = renderContext.formulaText;
		cloneTask.chartControl2 = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
		cloneTask.mode = renderContext.mode;

		// Sample data is written only when the document's binder is not a SheetModel2 and the mode
		// is 4.
		if (!(renderContext.document.getBinder() instanceof SheetModel2)) {
			cloneTask.setSelectedIndex(renderContext.getSelectedIndex());
			if (cloneTask.mode == 4) {
				fillSampleData(cloneTask, mainType, subType);
			}
		}

		// calculate applies the main type and subtype to the clone; an invalid state yields no
		// preview.
		cloneTask.calculate(mainType, subType);
		if (cloneTask.isInvalidState()) {
			return null;
		}

		// Without a reference chart control, the preview uses a fixed scale of 0.78125 at the full
		// wizard size.
		if (renderContext.chartControl == null) {
			ChartControl control = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
			control.setScale(0.78125F);
			control.setRotationAngle(0.78125F);
			return new ChartPreviewPanel(control, WizardConstants.WIZARD_WIDTH, WizardConstants.WIZARD_HEIGHT);
		}

		int w = renderContext.chartControl.getWidthPixels();
		int h = renderContext.chartControl.getHeightPixels();
		// A zero or negative reference size returns null instead of dividing by that height.
		if (w <= 0 || h <= 0) {
			return null;
		}

		ChartControl control = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
		// Scales to the wizard height first; if the resulting width is too large, it scales to the
		// wizard width instead. A chart twice as wide as tall first gets showW = 2 *
		// WIZARD_HEIGHT; if that exceeds WIZARD_WIDTH, showH becomes WIZARD_WIDTH / 2.
		float ratio = 1.0f * WizardConstants.WIZARD_HEIGHT / h;
		// The int cast truncates, so the shown width can be up to one pixel less than the exact
		// scaled width.
		int showW = (int) (w * ratio);
		int showH = WizardConstants.WIZARD_HEIGHT;
		if (showW > WizardConstants.WIZARD_WIDTH) {
			ratio = 1.0f * WizardConstants.WIZARD_WIDTH / w;
			showW = WizardConstants.WIZARD_WIDTH;
			showH = (int) (h * ratio);
		}

		// The same ratio is given to both setScale and setRotationAngle.
		control.setScale(ratio);
		control.setRotationAngle(ratio);
		return new ChartPreviewPanel(control, showW, showH);
	}

	/**
	 * Works like createCell, but it always copies the selected index and never writes sample data.
	 * After calculate it applies the formula text with orientation 1 when isRowSeries is true (the
	 * X passes) or 2 otherwise, together with the series code.
	 */
	protected ChartPreviewPanel createStyledCell(int mainType, int subType, boolean isRowSeries, int series) {
		int newIndex = DoorsUtil.copyRow(renderContext.chartDocument, renderContext.objectIndex, renderContext.chartDocument, -1, 33554432);

		ChartEditTask cloneTask = new ChartEditTask(renderContext.chartDocument, newIndex);
		cloneTask.baseIndex = renderContext.baseIndex;
		cloneTask.document = renderContext.document;
		cloneTask.currentObject = renderContext.currentObject;
		cloneTask.sheetView = renderContext.sheetView;
		cloneTask.selectedIndex = renderContext.selectedIndex;
		cloneTask.autoFormat = renderContext.autoFormat;
		cloneTask.hasFormula = renderContext.hasFormula;
		cloneTask.formulaText = renderContext.formulaText;
		cloneTask.chartControl2 = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
		cloneTask.mode = renderContext.mode;
		cloneTask.setSelectedIndex(renderContext.getSelectedIndex());
		cloneTask.calculate(mainType, subType);
		int result = cloneTask.applyFormulaInternal(cloneTask.formulaText, isRowSeries ? 1 : 2, true, series);

		// Any non-zero result from applyFormulaInternal drops the preview, even when the chart
		// state itself is valid.
		if (result != 0) {
			return null;
		}
		if (cloneTask.isInvalidState()) {
			return null;
		}

		if (renderContext.chartControl == null) {
			ChartControl control = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
			control.setScale(0.78125F);
			control.setRotationAngle(0.78125F);
			return new ChartPreviewPanel(control, WizardConstants.WIZARD_WIDTH, WizardConstants.WIZARD_HEIGHT);
		}

		int w = renderContext.chartControl.getWidthPixels();
		int h = renderContext.chartControl.getHeightPixels();
		if (w <= 0 || h <= 0) {
			return null;
		}

		ChartControl control = new ChartControl(cloneTask.chartDocument, cloneTask.objectIndex);
		float ratio = 1.0f * WizardConstants.WIZARD_HEIGHT / h;
		int showW = (int) (w * ratio);
		int showH = WizardConstants.WIZARD_HEIGHT;

		if (showW > WizardConstants.WIZARD_WIDTH) {
			ratio = 1.0f * WizardConstants.WIZARD_WIDTH / w;
			showW = WizardConstants.WIZARD_WIDTH;
			showH = (int) (h * ratio);
		}
		control.setScale(ratio);
		control.setRotationAngle(ratio);
		return new ChartPreviewPanel(control, showW, showH);
	}

	/**
	 * 将每种图表类型创建组成一个Vector对象。
	 *
	 * @return Vector
	 */
	public Vector collectCells() {
		// Returns null when the grid was never built or the layout is fixed.
		if (cells == null || isFixedLayout()) {
			return null;
		}
		Vector totals = new Vector();
		Vector autoCheckCells = new Vector();
		Vector inited = new Vector();
		Vector hint = new Vector();
		for (int idx = 0; idx < rowCounts.length; idx++) {
			for (int idy = 0; idy < rowCounts[idx]; idy++) {
				int count = cells[idx][idy].size();
				// Within each rank, panels follow grid order: main type, then subtype, then
				// position in the slot. Panels with a rank other than 1, 2 or 3 are left out. If
				// cells[0][0] holds A (rank 1) and B (rank 2) and cells[1][0] holds C (rank 1),
				// the result is A, C, B.
				for (int idz = 0; idz < count; idz++) {
					ChartPreviewPanel content = (ChartPreviewPanel) cells[idx][idy].get(idz);
					if (content != null) {
						int kind = content.getIndex();
						if (kind == 1) {
							autoCheckCells.addElement(content);
						} else if (kind == 2) {
							inited.addElement(content);
						} else if (kind == 3) {
							hint.addElement(content);
						}
					}
				}
			}
		}
		// Concatenates the groups in the order 1, then 2, then 3; selectCell and the two array
		// getters index into this order.
		totals.addAll(autoCheckCells);
		totals.addAll(inited);
		totals.addAll(hint);

		return totals;
	}

	/**
	 * 返回图标样式的Vector对象的二维数组。
	 *
	 * @return cells
	 */
	protected Vector[][] getCells() {
		// Builds the grid lazily on first access. This needs renderContext to be set already,
		// because every preview is cloned from it.
		if (cells == null) {
			allocateCells();
		}
		return cells;
	}

	/**
	 * 返回给定图表主类型和子类型指定的图表类型名。
	 * 
	 * @param mainType
	 *            图表主类型
	 * @param subType
	 *            图表子类型
	 * @return chartTypeName
	 */
	protected static String getChartTypeName(int mainType, int subType) {
		// Returns a fixed string for each main type 0 to 13 and each subtype below that type's
		// count in colCounts, for example 7 for main 0 and 4 for main 13. Any other pair gets the
		// empty string.
		if (mainType == 0) {
			if (subType == 0) {
				return "\u7c07\u72b6\u67f1\u5f62\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u67f1\u5f62\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u56fe";
			} else if (subType == 3) {
				return "\u4e09\u7ef4\u7c07\u72b6\u67f1\u5f62\u56fe";
			} else if (subType == 4) {
				return "\u4e09\u7ef4\u5806\u79ef\u67f1\u5f62\u56fe";
			} else if (subType == 5) {
				return "\u4e09\u7ef4\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u56fe";
			} else if (subType == 6) {
				return "\u4e09\u7ef4\u67f1\u5f62\u56fe";
			}
		} else if (mainType == 1) {
			if (subType == 0) {
				return "\u7c07\u72b6\u6761\u5f62\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u6761\u5f62\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u56fe";
			} else if (subType == 3) {
				return "\u4e09\u7ef4\u7c07\u72b6\u6761\u5f62\u56fe";
			} else if (subType == 4) {
				return "\u4e09\u7ef4\u5806\u79ef\u6761\u5f62\u56fe";
			} else if (subType == 5) {
				return "\u4e09\u7ef4\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u56fe";
			}
		} else if (mainType == 2) {
			if (subType == 0) {
				return "\u6298\u7ebf\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u6298\u7ebf\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6298\u7ebf\u56fe";
			} else if (subType == 3) {
				return "\u6570\u636e\u70b9\u6298\u7ebf\u56fe";
			} else if (subType == 4) {
				return "\u5806\u79ef\u6570\u636e\u70b9\u6298\u7ebf\u56fe";
			} else if (subType == 5) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6570\u636e\u70b9\u6298\u7ebf\u56fe";
			} else if (subType == 6) {
				return "\u4e09\u7ef4\u6298\u7ebf\u56fe";
			}
		} else if (mainType == 3) {
			if (subType == 0) {
				return "\u997c\u56fe";
			} else if (subType == 1) {
				return "\u4e09\u7ef4\u997c\u56fe";
			} else if (subType == 2) {
				return "\u590d\u5408\u997c\u56fe";
			} else if (subType == 3) {
				return "\u4e09\u7ef4\u5206\u79bb\u578b\u997c\u56fe";
			} else if (subType == 4) {
				return "\u5206\u79bb\u578b\u997c\u56fe";
			} else if (subType == 5) {
				return "\u590d\u5408\u6761\u997c\u56fe";
			}
		} else if (mainType == 4) {
			if (subType == 0) {
				return "\u6563\u70b9\u56fe";
			} else if (subType == 1) {
				return "\u6298\u7ebf\u6563\u70b9\u56fe";
			} else if (subType == 2) {
				return "\u65e0\u6570\u636e\u70b9\u6298\u7ebf\u6563\u70b9\u56fe";
			} else if (subType == 3) {
				return "\u5e73\u6ed1\u7ebf\u6563\u70b9\u56fe";
			} else if (subType == 4) {
				return "\u65e0\u6570\u636e\u70b9\u5e73\u6ed1\u7ebf\u6563\u70b9\u56fe";
			}
		} else if (mainType == 5) {
			if (subType == 0) {
				return "\u9762\u79ef\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u9762\u79ef\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u9762\u79ef\u56fe";
			} else if (subType == 3) {
				return "\u4e09\u7ef4\u9762\u79ef\u56fe";
			} else if (subType == 4) {
				return "\u4e09\u7ef4\u5806\u79ef\u9762\u79ef\u56fe";
			} else if (subType == 5) {
				return "\u4e09\u7ef4\u767e\u5206\u6bd4\u5806\u79ef\u9762\u79ef\u56fe";
			}
		} else if (mainType == 6) {
			if (subType == 0) {
				return "\u5706\u73af\u56fe";
			} else if (subType == 1) {
				return "\u5206\u79bb\u5706\u73af\u56fe";
			}
		} else if (mainType == 7) {
			if (subType == 0) {
				return "\u96f7\u8fbe\u56fe";
			} else if (subType == 1) {
				return "\u6570\u636e\u70b9\u96f7\u8fbe\u56fe";
			} else if (subType == 2) {
				return "\u586b\u5145\u96f7\u8fbe\u56fe";
			}
		} else if (mainType == 8) {
			if (subType == 0) {
				return "\u6c14\u6ce1\u56fe";
			} else if (subType == 1) {
				return "\u4e09\u7ef4\u6c14\u6ce1\u56fe";
			}
		} else if (mainType == 9) {
			if (subType == 0) {
				return "\u76d8\u9ad8-\u76d8\u4f4e-\u6536\u76d8\u56fe";
			} else if (subType == 1) {
				return "\u5f00\u76d8-\u76d8\u9ad8-\u76d8\u4f4e-\u6536\u76d8\u56fe";
			} else if (subType == 2) {
				return "\u6210\u4ea4\u91cf-\u76d8\u9ad8-\u76d8\u4f4e-\u6536\u76d8\u56fe";
			} else if (subType == 3) {
				return "\u6210\u4ea4\u91cf-\u5f00\u76d8-\u76d8\u9ad8-\u76d8\u4f4e-\u6536\u76d8\u56fe";
			}
		} else if (mainType == 10) {
			if (subType == 0) {
				return "\u67f1\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u67f1\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 3) {
				return "\u6761\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 4) {
				return "\u5806\u79ef\u6761\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 5) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u5706\u67f1\u56fe";
			} else if (subType == 6) {
				return "\u4e09\u7ef4\u67f1\u5f62\u5706\u67f1\u56fe";
			}
		} else if (mainType == 11) {
			if (subType == 0) {
				return "\u67f1\u5f62\u5706\u9525\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u67f1\u5f62\u5706\u9525\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u5706\u9525\u56fe";
			} else if (subType == 3) {
				return "\u6761\u5f62\u5706\u9525\u56fe";
			} else if (subType == 4) {
				return "\u5806\u79ef\u6761\u5f62\u5706\u9525\u56fe";
			} else if (subType == 5) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u5706\u9525\u56fe";
			} else if (subType == 6) {
				return "\u4e09\u7ef4\u67f1\u5f62\u5706\u9525\u56fe";
			}
		} else if (mainType == 12) {
			if (subType == 0) {
				return "\u67f1\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 1) {
				return "\u5806\u79ef\u67f1\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 3) {
				return "\u6761\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 4) {
				return "\u5806\u79ef\u6761\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 5) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u68f1\u9525\u56fe";
			} else if (subType == 6) {
				return "\u4e09\u7ef4\u67f1\u5f62\u68f1\u9525\u56fe";
			}
		} else if (mainType == 13) {
			if (subType == 0) {
				return "\u4e09\u7ef4\u66f2\u9762\u56fe";
			} else if (subType == 1) {
				return "\u4e09\u7ef4\u66f2\u9762\u56fe(\u6846\u67b6\u56fe)";
			} else if (subType == 2) {
				return "\u66f2\u9762\u56fe(\u4fef\u89c6)";
			} else if (subType == 3) {
				return "\u66f2\u9762\u56fe(\u4fef\u89c6\u6846\u67b6\u56fe)";
			}
		}
		return "";
	}

	/**
	 * 返回给定图表主类型和子类型指定的图表类型描述。
	 *
	 * @param mainType
	 *            图表主类型
	 * @param subType
	 *            图表子类型
	 * @return chartTypeInfo
	 */
	protected static String getChartTypeDescription(int mainType, int subType) {
		// Only main 0 and 1 subtypes 0 to 2, main 2 and 3 subtype 0, main 4 subtypes 0 and 1, and
		// main 5 subtype 1 have text. Every other pair returns the empty string.
		if (mainType == 0) {
			if (subType == 0) {
				return "\u7c07\u72b6\u67f1\u5f62\u56fe\u4f7f\u7528\u5782\u76f4\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u4e0a\u7684\u6570\u503c\u5927\u5c0f\u3002\u5982\u679c\u7c7b\u522b\u8f74\u7684\u987a\u5e8f\u4e0d\u91cd\u8981\u6216\u4e0d\u7528\u4e8e\u663e\u793a\u9879\u76ee\u8ba1\u6570\uff0c\u8bf7\u4f7f\u7528\u8be5\u56fe\u3002";
			} else if (subType == 1) {
				return "\u5806\u79ef\u67f1\u5f62\u56fe\u4f7f\u7528\u5782\u76f4\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u4e0a\u7684\u6bcf\u4e2a\u6570\u503c\u5360\u603b\u6570\u503c\u7684\u5927\u5c0f\u3002\u4f7f\u7528\u8be5\u56fe\u53ef\u5f3a\u8c03\u4e00\u4e2a\u7c7b\u522b\u76f8\u4ea4\u4e8e\u7cfb\u5217\u8f74\u4e0a\u7684\u603b\u6570\u503c\u3002";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u67f1\u5f62\u56fe\u4f7f\u7528\u5782\u76f4\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u4e0a\u6bcf\u4e2a\u6570\u503c\u5360\u603b\u6570\u503c\u7684\u767e\u5206\u6bd4\u3002\u4f7f\u7528\u8be5\u56fe\u53ef\u5f3a\u8c03\u6bcf\u4e2a\u6570\u636e\u7cfb\u5217\u7684\u6bd4\u4f8b\u3002";
			}
		} else if (mainType == 1) {
			if (subType == 0) {
				return "\u7c07\u72b6\u6761\u5f62\u56fe\u4f7f\u7528\u6c34\u5e73\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u7684\u6570\u503c\u3002\u5982\u679c\u56fe\u8868\u4e0a\u7684\u6570\u503c\u8868\u793a\u6301\u7eed\u65f6\u95f4\uff0c\u6216\u8005\u7c7b\u522b\u6587\u672c\u5f88\u957f\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			} else if (subType == 1) {
				return "\u5806\u79ef\u6761\u5f62\u56fe\u4f7f\u7528\u6c34\u5e73\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u4e0a\u7684\u6bcf\u4e2a\u6570\u503c\u5360\u603b\u6570\u503c\u7684\u5927\u5c0f\u3002\u5982\u679c\u56fe\u8868\u4e0a\u7684\u6570\u503c\u8868\u793a\u6301\u7eed\u65f6\u95f4\uff0c\u6216\u8005\u7c7b\u522b\u6587\u672c\u5f88\u957f\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			} else if (subType == 2) {
				return "\u767e\u5206\u6bd4\u5806\u79ef\u6761\u5f62\u56fe\u4f7f\u7528\u6c34\u5e73\u77e9\u5f62\u6bd4\u8f83\u76f8\u4ea4\u4e8e\u7c7b\u522b\u8f74\u4e0a\u7684\u6bcf\u4e2a\u6570\u503c\u5360\u603b\u6570\u503c\u7684\u767e\u5206\u6bd4\u3002\u5982\u679c\u56fe\u8868\u4e0a\u7684\u6570\u503c\u8868\u793a\u6301\u7eed\u65f6\u95f4\uff0c\u6216\u8005\u7c7b\u522b\u6587\u672c\u5f88\u957f\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			}
		} else if (mainType == 2) {
			if (subType == 0) {
				return "\u6298\u7ebf\u56fe\u663e\u793a\u968f\u65f6\u95f4(\u5e74\u3001\u6708\u3001\u65e5)\u6216\u6709\u5e8f\u7c7b\u522b\u53d8\u5316\u7684\u8d8b\u52bf\u7ebf\u3002\u5982\u679c\u6709\u8bb8\u591a\u6570\u636e\u70b9\uff0c\u5e76\u4e14\u987a\u5e8f\u5f88\u91cd\u8981\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			}
		} else if (mainType == 3) {
			if (subType == 0) {
				return "\u997c\u56fe\u663e\u793a\u6bcf\u4e2a\u6570\u503c\u5360\u603b\u503c\u7684\u5927\u5c0f\u3002\u5982\u679c\u5404\u4e2a\u6570\u503c\u53ef\u4ee5\u76f8\u52a0\uff0c\u6216\u4ec5\u6709\u4e00\u4e2a\u6570\u636e\u7cfb\u5217\u4e14\u6240\u6709\u6570\u503c\u5747\u4e3a\u6b63\u503c\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			}
		} else if (mainType == 5) {
			if (subType == 1) {
				return "\u5806\u79ef\u9762\u79ef\u56fe\u663e\u793a\u6bcf\u4e2a\u6570\u503c\u6240\u5360\u5927\u5c0f\u968f\u65f6\u95f4\u6216\u7c7b\u522b\u53d8\u5316\u7684\u8d8b\u52bf\u7ebf\u3002\u4f7f\u7528\u8be5\u56fe\u53ef\u5f3a\u8c03\u67d0\u4e2a\u7c7b\u522b\u76f8\u4ea4\u4e8e\u7cfb\u5217\u8f74\u4e0a\u7684\u6570\u503c\u7684\u8d8b\u52bf\u7ebf\u3002";
			}
		} else if (mainType == 4) {
			if (subType == 0) {
				return "\u4ec5\u5e26\u6570\u636e\u6807\u8bb0\u7684\u6563\u70b9\u56fe\u7528\u4e8e\u6bd4\u8f83\u6210\u5bf9\u7684\u6570\u503c\u3002\u5982\u679c\u6570\u503c\u4e0d\u4ee5 X \u8f74\u4e3a\u987a\u5e8f\uff0c\u6216\u8005\u8868\u793a\u72ec\u7acb\u7684\u5ea6\u91cf\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			} else if (subType == 1) {
				return "\u5e26\u5e73\u6ed1\u7ebf\u548c\u6570\u636e\u6807\u8bb0\u7684\u6563\u70b9\u56fe\u7528\u4e8e\u6bd4\u8f83\u6210\u5bf9\u7684\u6570\u503c\u3002\u5982\u679c\u6570\u503c\u6709\u591a\u4e2a\u4ee5 X \u8f74\u4e3a\u987a\u5e8f\u7684\u6570\u636e\u70b9\uff0c\u5e76\u4e14\u8fd9\u4e9b\u6570\u636e\u8868\u793a\u51fd\u6570\uff0c\u5219\u53ef\u4f7f\u7528\u8be5\u56fe\u3002";
			}
		}
		return "";
	}

	/**
	 * 移除多余项
	 * 
	 * @param cellVector
	 *            图形Vector向量列表。
	 */
	protected void removeRedundantCells(Vector cellVector) {
		// A list shorter than two is left as is. Element 0 is never removed, because both loops
		// stop before index 0.
		if (cellVector == null || cellVector.size() < 2) {
			return;
		}

		ChartPreviewPanel previous;
		ChartPreviewPanel current;
		previous = (ChartPreviewPanel) cellVector.elementAt(0);
		if (previous == null) {
			return;
		}

		// 倒序查找并移除一个与第一项布局相同的项目
		for (int idx = cellVector.size() - 1; idx > 0; idx--) {
			current = (ChartPreviewPanel) cellVector.elementAt(idx);
			if (current != null && isSameLayout(previous, current)) {
				cellVector.removeElementAt(idx);
				break;
			}
		}

		// 移除没有可见数据的项
		for (int idx = cellVector.size() - 1; idx > 0; idx--) {
			current = (ChartPreviewPanel) cellVector.elementAt(idx);
			if (current != null && isEmptyCell(current)) {
				cellVector.removeElementAt(idx);
			}
		}
	}

	/**
	 * 判断推荐图表样式中是否存在重复布局。
	 *
	 * @param kind1
	 *            图表1。
	 * @param kind2
	 *            图表2。
	 * @return boolean
	 */
	private boolean isSameLayout(ChartPreviewPanel kind1, ChartPreviewPanel kind2) {
		// If the first panel is not a drawing layer, it counts as matching anything.
		if (!kind1.getControl().isDrawingLayer()) {
			return true;
		}

		Object[] adjs1 = ChartUtil.getObjects(kind1.getControl().document, kind1.getControl().chartIndex, 720896);
		Object[] adjs2 = ChartUtil.getObjects(kind2.getControl().document, kind2.getControl().chartIndex, 720896);

		// Both object lists missing counts as the same. Lists of different lengths, or only one
		// missing, count as different; otherwise items are compared pairwise by position.
		if (adjs1 == null && adjs2 == null) {
			return true;
		} else if (adjs1 != null && adjs2 != null && adjs1.length == adjs2.length) {
			for (int idx = 0; idx < adjs1.length; idx++) {
				AdjustAttr adj1 = (AdjustAttr) adjs1[idx];
				AdjustAttr adj2 = (AdjustAttr) adjs2[idx];
				// Each item pair is compared on four reference attributes in turn, and the first
				// mismatch returns false.
				SeriesRefAttr series1 = ChartHelper.getRefAttr(adj1, 16236, kind1.getControl().document, kind1.getControl().chartIndex);
				SeriesRefAttr series2 = ChartHelper.getRefAttr(adj2, 16236, kind2.getControl().document, kind2.getControl().chartIndex);
				if (!hasSameBounds(series1, series2)) {
					return false;
				}
				series1 = ChartHelper.getRefAttr(adj1, 16237, kind1.getControl().document, kind1.getControl().chartIndex);
				series2 = ChartHelper.getRefAttr(adj2, 16237, kind2.getControl().document, kind2.getControl().chartIndex);
				if (!hasSameBounds(series1, series2)) {
					return false;
				}

				series1 = ChartHelper.getRefAttr(adj1, 16238, kind1.getControl().document, kind1.getControl().chartIndex);
				series2 = ChartHelper.getRefAttr(adj2, 16238, kind2.getControl().document, kind2.getControl().chartIndex);
				if (!hasSameBounds(series1, series2)) {
					return false;
				}

				series1 = ChartHelper.getRefAttr(adj1, 16239, kind1.getControl().document, kind1.getControl().chartIndex);
				series2 = ChartHelper.getRefAttr(adj2, 16239, kind2.getControl().document, kind2.getControl().chartIndex);
				if (!hasSameBounds(series1, series2)) {
					return false;
				}

			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 判断两个区域引用的边界是否相同
	 * 
	 * @param series1
	 *            SeriesRefAttr
	 * @param series2
	 *            SeriesRefAttr
	 * @return boolean
	 */
	private boolean hasSameBounds(SeriesRefAttr series1, SeriesRefAttr series2) {
		// Both missing counts as equal and only one missing as different. When both exist, only
		// the first entries of the four index arrays are compared.
		if (series1 == null && series2 == null) {
			return true;
		} else if (series1 != null && series2 != null) {
			int[] indexes1 = series1.getPrimaryIndexes();
			int[] indexes2 = series2.getPrimaryIndexes();
			// A null primary array on one side only falls through to false.
			if (indexes1 == null && indexes2 == null) {
				return true;
			} else if (indexes1 != null && indexes2 != null) {
				if (series1.getPrimaryIndexes()[0] == series2.getPrimaryIndexes()[0] && series1.getSecondaryIndexes()[0] == series2.getSecondaryIndexes()[0] && series1.getTertiaryIndexes()[0] == series2.getTertiaryIndexes()[0] && series1.getExtraIndexes()[0] == series2.getExtraIndexes()[0]) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 判断推荐图表样式中是否存在没有可见数据的项
	 *
	 * @param kind
	 *            图形组件
	 * @return boolean
	 */
	private boolean isEmptyCell(ChartPreviewPanel kind) {
		// A panel that is not a drawing layer, or that has no objects, counts as empty.
		if (kind.getControl().isDrawingLayer() == false) {
			return true;
		}

		Object[] adjs = ChartUtil.getObjects(kind.getControl().document, kind.getControl().chartIndex, 720896);

		if (adjs == null) {
			return true;
		}

		int count = adjs.length;
		// When getOriginX returns 3, only the first object is checked.
		if (kind.getControl().getOriginX() == 3) {
			count = 1;
		}

		for (int idx = 0; idx < count; idx++) {
			AdjustAttr adj = (AdjustAttr) adjs[idx];
			SeriesRefAttr series = ChartHelper.getRefAttr(adj, 16238, kind.getControl().document, kind.getControl().chartIndex);

			// The panel counts as non-empty as soon as any checked reference points at visible
			// data.
			if (hasVisibleData(kind.getControl().document, series)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断指定的SeriesRefAttr对象是否指向可见数据。
	 * 
	 * @param doorData
	 *            DoorData
	 * @param series
	 *            SeriesRefAttr
	 * @return boolean
	 */
	private boolean hasVisibleData(DoorData doorData, SeriesRefAttr series) {
		if (series == null) {
			return false;
		}

		if (series.getPrimaryIndexes() == null) {
			return false;
		}

		// The sheet is resolved through the binder's document table by the reference's chart name,
		// then by its item index. A missing document, view or sheet each count as no visible data.
		Document2 chartDoc = doorData.getBinder().getActiveSheet().getDocumentTable().findDocument(series.getChartName());
		if (chartDoc == null) {
			return false;
		}

		SpreadsheetView sheetViews = chartDoc.getActiveSheet();
		if (sheetViews == null) {
			return false;
		}

		SheetModel2 sheet = sheetViews.getSheetByIndex(series.getItemIndex());
		if (sheet == null) {
			return false;
		}

		// Walks rows from the first primary index to the first tertiary index and columns from the
		// first secondary index to the first extra index. The first non-null, non-text cell
		// returns true, so a block holding only labels returns false.
		for (int row = series.getPrimaryIndexes()[0]; row <= series.getTertiaryIndexes()[0]; row++) {
			for (int col = series.getSecondaryIndexes()[0]; col <= series.getExtraIndexes()[0]; col++) {
				if (sheet.getCellValue(row, col) == null) {
					continue;
				}

				if (!ChartHelper.isTextCell(sheet, row, col)) {
					return true;
				}
			}
		}

		return false;
	}

}
