package app.sheet.selection2;

import app.format2.CellStyle2;
import app.chart.style2.ChartStyle;
import app.layout.BorderMatcher;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.SelectionHandler;

import java.awt.Color;
import java.util.Vector;

/**
 * Gathers the border state shared by every selected range and copies it into a chart style object,
 * so that borders that differ across the selection show as mixed.
 */
public class CellSelection implements SelectionHandler{
	
	private SheetModel2 sheet;
	private SpreadsheetView sheetContext;
	private Vector ranges;
	private boolean enabled = true;
	
	// 标记: 选区某一边上的边框不一致
	private int borderStyle = -2;
	/**
	 * Reset to true on each applyBorders call, then set to false as soon as any edge ends up
	 * mixed.
	 */
	public boolean allowFlagV = true;
	
	/**
	 * 遍历所有选区，获取其效果边框，应用到图表样式对象中
	 * @param style
	 *        图表的样式对象
	 */
	private void applyBorders(ChartStyle style) {
		
		CellStyle2 attrs = this.sheetContext.getDefaultCellStyle();
		
		// Cells whose style index is -1 use this default style, but only when the default has a
		// border.
		boolean cellAttr = (attrs != null && attrs.hasBorder()) ? true : false;
		
		// -3 表示尚未确定
		int[] borders = new int[8];
		
		for(int i = 0; i < borders.length; i++) {
			borders[i] = -3;
		}
		
		// 边框的颜色: 上 右 下 左 斜线1 斜线2 纵内 横内
		Color[] colors = new Color[8];
		
		// 边框的粗细: 顺序同上
		float[] widths = new float[8];
		
		// status sets the preview mode: 1 single cell, 2 several columns, 3 several rows, 4 a
		// block. It is carried across all ranges and only moves toward 4 unless a merged region
		// resets it.
		int status = 1, type;
		
		SheetFlags flags = this.sheetContext.getStyleTable();
		
		int count = this.ranges.size();
		
		for(int i = 0; i < count; i++) {
			
			CellRange r = (CellRange) this.ranges.get(i);
			
			int r0 = r.getStartRow(), c0 = r.getStartColumn(), r1 = r.getEndRow(), c1 = r.getEndColumn();
			
			int nr = r1 - r0 + 1, nc = c1 - c0 + 1;
			
			//获得部分选区的边框类别
			type = findBorderEdge(r0, c0);
			
			// A range taller than one row moves 1 to 3, or 2 to 4. A range wider than one column
			// moves 1 to 2, or 3 to 4. For example, a 3x1 range followed by a 1x3 range gives
			// status 4.
			if(status != 4) {
				
				if(nr != 1) {
					if(status == 2) status = 4;
					else status = 3;
				}
				
				if(nc != 1) {
					if(status == 3) status = 4;
					else status = 2;
				}
			}
			
			// When the range is exactly one merged region whose shape matches the mode, it is
			// treated as a single cell. Examples: a one-row merge in column mode, a one-column
			// merge in row mode, or a block merge in block mode.
			if((status == 2 && type == 0)
					|| (status == 3 && type == 1)
					|| (status == 4 && type == 2)) {

				status = 1;
			}
			
			// A whole-column selection spans all 1048576 rows. It is clamped to the used rows so
			// the style grid does not need a million rows. If nothing lies below r0, two rows are
			// kept so the inner horizontal edge can still be compared.
			if(nr == 1048576) { //点了全选，行号最多,取实际使用的行
				
				r1 = Math.min(Math.min(r1, this.sheet.getLastDataRow()), this.sheet.getLastRow());
				
				if(r1 <= r0) {
					r1 = r0 + 1;
					nr = 2;
				} else {
					nr = r1 - r0 + 1;
				}
			}
			
			// Same clamping for a whole-row selection across all 16384 columns. This clamp uses
			// only the last data column.
			if(nc == 16384) { //点了全选，列号最多,取实际使用的列
				
				c1 = Math.min(c1, this.sheet.getLastDataColumn());
				
				if(c1 <= c0) {
					c1 = c0 + 1;
					nc = 2;
				} else {
					nc = c1 - c0 + 1;
				}
			}
			
			// Neighbouring cells often share a style index, so the style is only looked up again
			// when the index changes. With a run of equal indexes, every cell shares the same
			// cloned attr object.
			int prevXF = -1;
			
			CellStyle2[][] cellAttrs = new CellStyle2[nr][nc];
			
			CellStyle2 attr = null;
			
			for(int row = 0; row < nr; row++) {
				
				for(int col = 0; col < nc; col++) {
					
					int xf = this.sheet.getStyleIndex(r0 + row, c0 + col);
					
					if(xf != prevXF) {
						
						prevXF = xf;
						
						attr = flags.getStyle(xf);
						
						if(attr != null && attr.hasBorder()) {
							// Only styles that carry a border are kept. A cell with no border
							// becomes null in the grid.
							attr = (CellStyle2) attr.clone();
						} else {
							attr = null;
						}
					}
					
					cellAttrs[row][col] = (xf == -1 && cellAttr)? attrs: attr;
				}
			}
			
			//上边框
			resolveTopBorder(this.sheet, r0, c0, cellAttrs[0], borders, colors, widths);
			
			//右边框
			resolveRightBorder(this.sheet, r0, c0, c1, cellAttrs, borders, colors, widths);
			
			//下边框
			resolveBottomBorder(this.sheet, c0, r1, cellAttrs[nr - 1], borders, colors, widths);
			
			//左边框
			resolveLeftBorder(this.sheet, r0, c0, cellAttrs, borders, colors, widths);
			
			//斜边框1
			resolveDiagonalUpBorder(cellAttrs, borders, colors, widths);
			
			//斜边框2
			resolveDiagonalDownBorder(cellAttrs, borders, colors, widths);
			
			//纵内边框
			resolveInnerVertical(cellAttrs, borders, colors, widths);
			
			//横内边框
			resolveInnerHorizontal(cellAttrs, borders, colors, widths);
			
			//按合并区域的形状去掉内边框
			switch(type) {
			
			case 0:
				borders[6] = -1;
				break;
	
			case 1:
				borders[7] = -1;
				break;
	
			case 2:
				borders[7] = -1;
				borders[6] = -1;
				break;

			default:
				break;
			}
		}
		
		style.setBorderMode(2);
		
		// Exactly one mode is switched on, based on the final status.
		if(status == 1) {
			style.setSingleCellMode(true);
			style.setSingleCellPreview(true);
		
		} else if(status == 2) {
			style.setColumnsMode(true);
			style.setColumnsPreview(true);
		
		} else if(status == 3) {
			style.setRowsMode(true);
			style.setRowsPreview(true);
		
		} else if(status == 4) {
			style.setBlockMode(true);
			style.setBlockPreview(true);
		
		}
		
		//上右下左, 斜线1, 斜线2, 纵内, 横内
		Color c = null;
		
		// A slot still at -3 was never reached by any cell, so it is reported as no border.
		if(borders[0] == -3) {
			borders[0] = -1;
		} else if(borders[0] > -1) {
			
			if(colors[0] == null) {
				if(attrs != null && attrs.hasTopBorder && attrs.topBorderColor != null) {
					colors[0] = attrs.topBorderColor;
				} else {
					colors[0] = c;
				}
			}
		}
		
		if(borders[1] == -3) {
			borders[1] = -1;
		} else if(borders[1] > -1) {
			
			if(colors[1] == null) {
				
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[1] = attrs.rightBorderColor;
				} else {
					colors[1] = c;
				}
			}
		}
		
		if(borders[2] == -3) {
			borders[2] = -1;
		} else if(borders[2] > -1) {
			
			if(colors[2] == null) {
				
				if(attrs != null && attrs.hasBottomBorder && attrs.bottomBorderColor != null) {
					colors[2] = attrs.bottomBorderColor;
				} else {
					colors[2] = c;
				}
			}
		}
		
		if(borders[3] == -3) {
			borders[3] = -1;
		} else if(borders[3] > -1) {
			
			if(colors[3] == null) {
				
				if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[3] = attrs.leftBorderColor;
				} else {
					colors[3] = c;
				}
			}
		}
		
		if(borders[4] == -3) {
			borders[4] = -1;
		} else if(borders[4] > -1) {
			
			if(colors[4] == null) {
				
				if(attrs != null && attrs.hasDiagonalUp && attrs.diagonalUpColor != null) {
					colors[4] = attrs.diagonalUpColor;
				} else {
					colors[4] = c;
				}
			}
		}
		
		if(borders[5] == -3) {
			borders[5] = -1;
		} else if(borders[5] > -1) {
			
			if(colors[5] == null) {
				
				if(attrs != null && attrs.hasDiagonalDown && attrs.diagonalDownColor != null) {
					colors[5] = attrs.diagonalDownColor;
				} else {
					colors[5] = c;
				}
			}
		}
		
		//纵内
		if(borders[6] == -3) {
			borders[6] = -1;
		} else if(borders[6] > -1) {
			
			if(colors[6] == null) {
				
				// The inner edges take their fallback color from the default style's right border,
				// then its left border. Both inner lines reuse these side colors.
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[6] = attrs.rightBorderColor;
				} else if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[6] = attrs.leftBorderColor;
				} else {
					colors[6] = c;
				}
			}
		}
		
		//横内
		if(borders[7] == -3) {
			borders[7] = -1;
		} else if(borders[7] > -1) {
			
			if(colors[7] == null) {
				
				if(attrs != null && attrs.hasRightBorder && attrs.rightBorderColor != null) {
					colors[7] = attrs.rightBorderColor;
				} else if(attrs != null && attrs.hasLeftBorder && attrs.leftBorderColor != null) {
					colors[7] = attrs.leftBorderColor;
				} else {
					colors[7] = c;
				}
			}
		}
		
		this.allowFlagV = true;
		
		//上
		if(borders[0] == this.borderStyle) {
			style.setTopBorderMixed(true);
			this.allowFlagV = false;
		} else if(borders[0] >= 0) {
			style.setTopBorderEnabled(true);
			style.setTopBorderStyle(borders[0]);
			style.setTopBorderColor(colors[0]);
			style.setTopBorderWidth(widths[0]);
		}
		
		//右
		if(borders[1] == this.borderStyle) {
			style.setRightBorderMixed(true);
			this.allowFlagV = false;
		} else if(borders[1] >= 0) {
			
			// On a right-to-left sheet, the right edge as stored maps onto the visual left of the
			// chart style. The left edge further down maps onto the visual right.
			if(this.sheet.isRightToLeft()) {
				style.setLeftBorderEnabled(true);
				style.setLeftBorderStyle(borders[1]);
				style.setLeftBorderColor(colors[1]);
				style.setLeftBorderWidth(widths[1]);
			} else {
				style.setRightBorderEnabled(true);
				style.setRightBorderStyle(borders[1]);
				style.setRightBorderColor(colors[1]);
				style.setRightBorderWidth(widths[1]);
			}
		}
		
		//下
		if(borders[2] == this.borderStyle) {
			style.setBottomBorderMixed(true);
			this.allowFlagV = false;
		} else if(borders[2] >= 0) {
			style.setBottomBorderEnabled(true);
			style.setBottomBorderStyle(borders[2]);
			style.setBottomBorderColor(colors[2]);
			style.setBottomBorderWidth(widths[2]);
		}
		
		//左
		if(borders[3] == this.borderStyle) {
			style.setLeftBorderMixed(true);
			this.allowFlagV = false;
		} else if(borders[3] >= 0) {
			
			if(this.sheet.isRightToLeft()) {
				style.setRightBorderEnabled(true);
				style.setRightBorderStyle(borders[3]);
				style.setRightBorderColor(colors[3]);
				style.setRightBorderWidth(widths[3]);
			} else {
				style.setLeftBorderEnabled(true);
				style.setLeftBorderStyle(borders[3]);
				style.setLeftBorderColor(colors[3]);
				style.setLeftBorderWidth(widths[3]);
			}
		}

		//斜线2
		if(borders[5] == this.borderStyle) {
			style.setDiagonalDownMixed(true);
			this.allowFlagV = false;
		} else if(borders[5] >= 0) {
			style.setDiagonalDownEnabled(true);
			style.setDiagonalDownStyle(borders[5]);
			style.setDiagonalDownColor(colors[5]);
			style.setDiagonalDownWidth(widths[5]);
		}
		
		//斜线1
		if(borders[4] == this.borderStyle) {
			style.setDiagonalUpMixed(true);
			this.allowFlagV = false;
		} else if(borders[4] >= 0) {
			style.setDiagonalUpEnabled(true);
			style.setDiagonalUpStyle(borders[4]);
			style.setDiagonalUpColor(colors[4]);
			style.setDiagonalUpWidth(widths[4]);
		}
		
		//纵内
		if(borders[6] == this.borderStyle) {
			style.setInnerVerticalMixed(true);
			this.allowFlagV = false;
		} else if(borders[6] >= 0) {
			style.setInnerVerticalEnabled(true);
			style.setInnerVerticalStyle(borders[6]);
			style.setInnerVerticalColor(colors[6]);
			style.setInnerVerticalWidth(widths[6]);
		}
		
		//横内
		if(borders[7] == this.borderStyle) {
			style.setInnerHorizontalMixed(true);
			this.allowFlagV = false;
		} else if(borders[7] >= 0) {
			style.setInnerHorizontalEnabled(true);
			style.setInnerHorizontalStyle(borders[7]);
			style.setInnerHorizontalColor(colors[7]);
			style.setInnerHorizontalWidth(widths[7]);
		}
		
		// Run this only after every edge has been set, because the kind is derived from those
		// flags.
		style.setKind(style.computeKind());
	}

	/**
	 * 获取选区所在合并区域的形状
	 * @param r
	 *        行
	 *        
	 * @param c
	 *        列
	 *        
	 * @return 0 单行合并区域, 1 单列合并区域, 2 多行多列合并区域, 3 其它
	 */
	private int findBorderEdge(int r, int c) {
		
		Vector region = this.sheet.getMergedRanges();
		
		if(region == null)	return 3;
		
		CellRange r1;
		
		int count = this.ranges.size();
		
		int max_row = 0, max_col = 0;
		
		for(int i = 0; i < count; i++) {
			r1 = (CellRange)this.ranges.get(i);
			max_row = r1.getEndRow();
			max_col = r1.getEndColumn();
		}
		
		count = region.size();
		
		for(int j = 0; j < count; j++) {
			r1 = (CellRange) region.get(j);
			
			final int e = r1.getEndRow();
			
			if(r1.getStartRow() <= r && e >= r && r1.getStartColumn() <= c && r1.getEndColumn() >= c) {
				
				if(r1.getEndRow() == max_row && r1.getEndColumn() == max_col) {
					
					if(r1.getStartRow() == r1.getEndRow() && r1.getEndColumn() == max_col) {
						return 0;
					} else if(r1.getStartColumn() != r1.getEndColumn() && r1.getEndColumn() == max_col) {
						return 2;
					} else {
						return 1;
					}
				}
			}
		}
		
		return 3;
	}

	/**
	 * Top edge of one range. The first cell seeds slot 0 unless an earlier range already set it.
	 * Each later cell must match style, width and color exactly, otherwise the slot becomes mixed
	 * and the scan stops.
	 */
	private void resolveTopBorder(SheetModel2 sheet, final int row,
			final int col, CellStyle2 attrs[], int borders[], Color colors[],
			float widths[]) {

		if(borders[0] == this.borderStyle) {
			return;
		}

		int rindex = 0;

		if(borders[0] == -3) {

			if(attrs[0] != null && attrs[0].hasTopBorder && attrs[0].topBorderStyle != -1) {
				
				// For row 0 there is no row above, so the cell's own top border is used without
				// comparison.
				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor != null? attr.bottomBorderColor: color;
					
					// When the row above also has a bottom border, the two lines share the same
					// edge. The one that dominates is kept, and a null color counts as the sheet's
					// default border color, or the window font color when none is set.
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor,
							attrs[0].topBorderStyle, attrs[0].topBorderWidth, attrs[0].topBorderColor != null ? attrs[0].topBorderColor: color)) {
						
						borders[0] = attr.bottomBorderStyle;
						colors[0] = attr.bottomBorderColor;
						widths[0] = attr.bottomBorderWidth;
						
					} else {
						
						borders[0] = attrs[0].topBorderStyle;
						colors[0] = attrs[0].topBorderColor;
						widths[0] = attrs[0].topBorderWidth;
					}
				} else {
					borders[0] = attrs[0].topBorderStyle;
					colors[0] = attrs[0].topBorderColor;
					widths[0] = attrs[0].topBorderWidth;
				}
				} else {
					borders[0] = attrs[0].topBorderStyle;
					colors[0] = attrs[0].topBorderColor;
					widths[0] = attrs[0].topBorderWidth;
				}
			} else {

				// With no top border of its own, the cell shows the bottom border of the row
				// above, if that cell has one.
				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle != -1) {
					
					borders[0] = attr.bottomBorderStyle;
					colors[0] = attr.bottomBorderColor;
					widths[0] = attr.bottomBorderWidth;
				} else {
					borders[0] = -1;
				}
				} else {
					borders[0] = -1;
				}
			}

			rindex = 1;
		}

		for(int i = rindex, length = attrs.length; i < length; i++) {

			if(attrs[i] != null && attrs[i].hasTopBorder && attrs[i].topBorderStyle != -1) {
				
				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col + i);
				
				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor != null? attr.bottomBorderColor: color;

					// A neighbour's raw border is compared before the dominance choice. So two
					// cells that render the same, but through different neighbours, still count as
					// mixed.
					if(bstyle != borders[0] || bwidth != widths[0]
							|| (attr.bottomBorderColor == null && colors[0] != null)
							|| (attr.bottomBorderColor != null && !attr.bottomBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
					
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[i].topBorderStyle, attrs[i].topBorderWidth, attrs[i].topBorderColor != null ? attrs[i].topBorderColor: color)) {
							
						borders[0] = attr.bottomBorderStyle;
						colors[0] = attr.bottomBorderColor;
						widths[0] = attr.bottomBorderWidth;
					} else {
						borders[0] = attrs[i].topBorderStyle;
						colors[0] = attrs[i].topBorderColor;
						widths[0] = attrs[i].topBorderWidth;
					}
				} else {

					if(attrs[i].topBorderStyle != borders[0] || attrs[i].topBorderWidth != widths[0]
							|| (attrs[i].topBorderColor == null && colors[0] != null)
							|| (attrs[i].topBorderColor != null && !attrs[i].topBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				}
				} else {
					if(attrs[i].topBorderStyle != borders[0] || attrs[i].topBorderWidth != widths[0]
							|| (attrs[i].topBorderColor == null && colors[0] != null)
							|| (attrs[i].topBorderColor != null && !attrs[i].topBorderColor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				}
			} else {

				if(row > 0) {
				
				CellStyle2 attr = sheet.getCellStyle(row - 1, col + i);

				if(attr != null && attr.hasBottomBorder && attr.bottomBorderStyle != -1) {
					
					final int bstyle = attr.bottomBorderStyle;
					final float bwidth = attr.bottomBorderWidth;
					final Color bcolor = attr.bottomBorderColor;
					
					if(bstyle != borders[0] || bwidth != widths[0]
							|| (bcolor == null && colors[0] != null)
							|| (bcolor != null && !bcolor.equals(colors[0]))) {

						borders[0] = this.borderStyle;
						break;
					}
				} else {

					// A cell with no line at all is mixed only if a real border was already
					// recorded. Two borderless cells stay at -1.
					if(borders[0] > -1) {
						borders[0] = this.borderStyle;
						break;
					}
				}
				} else {
					if(borders[0] > -1) {
						borders[0] = this.borderStyle;
						break;
					}
				}
			}
		}
	}

	/**
	 * Right edge of one range. Column j = c1 - col is the last column of the grid, and each row is
	 * compared against the left border of column c1 + 1.
	 */
	private void resolveRightBorder(SheetModel2 sheet, final int row,
			final int col, final int c1, CellStyle2 attrs[][], int borders[],
			Color colors[], float widths[]) {

		if(borders[1] == this.borderStyle) {
			return;
		}

		int j = c1 - col;
		int rindex = 0;

		if(borders[1] == -3) {

			if(attrs[0][j] != null && attrs[0][j].hasRightBorder && attrs[0][j].rightBorderStyle != -1) {
				
				// Column 16383 is the last column, so there is no neighbour to its right to read.
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row, c1 + 1);
				
				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor != null? attr.leftBorderColor: color;
					
					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[0][j].rightBorderStyle, attrs[0][j].rightBorderWidth, attrs[0][j].rightBorderColor != null ? attrs[0][j].rightBorderColor: color)) {
						
						borders[1] = attr.leftBorderStyle;
						colors[1] = attr.leftBorderColor;
						widths[1] = attr.leftBorderWidth;
					} else {
						borders[1] = attrs[0][j].rightBorderStyle;
						colors[1] = attrs[0][j].rightBorderColor;
						widths[1] = attrs[0][j].rightBorderWidth;
					}
				} else {
					borders[1] = attrs[0][j].rightBorderStyle;
					colors[1] = attrs[0][j].rightBorderColor;
					widths[1] = attrs[0][j].rightBorderWidth;
				}
				} else {
					borders[1] = attrs[0][j].rightBorderStyle;
					colors[1] = attrs[0][j].rightBorderColor;
					widths[1] = attrs[0][j].rightBorderWidth;
				}
			} else {
				
				if(c1 < 16383) {
				
				CellStyle2 attr = sheet.getCellStyle(row, c1 + 1);

				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle != -1) {
					borders[1] = attr.leftBorderStyle;
					colors[1] = attr.leftBorderColor;
					widths[1] = attr.leftBorderWidth;
				} else {
					borders[1] = -1;
				}
				} else {
					borders[1] = -1;
				}
			}

			rindex = 1;
		}

		for(int i = rindex, length = attrs.length; i < length; i++) {

			if(attrs[i][j] != null && attrs[i][j].hasRightBorder && attrs[i][j].rightBorderStyle != -1) {
				
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row + i, c1 + 1);
				
				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle > -1) {
					
					Color color = sheet.getDefaultBorderColor();
					color = color != null? color: SheetUtils.getWindowFontColor();
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor != null? attr.leftBorderColor: color;

					if(bstyle != borders[1] || bwidth != widths[1]
							|| (attr.leftBorderColor == null && colors[1] != null)
							|| (attr.leftBorderColor != null && !attr.leftBorderColor.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}

					if(BorderMatcher.dominates(bstyle, bwidth, bcolor, 
							attrs[i][j].rightBorderStyle, attrs[i][j].rightBorderWidth, attrs[i][j].rightBorderColor != null ? attrs[i][j].rightBorderColor: color)) {
					
						borders[1] = attr.leftBorderStyle;
						colors[1] = attr.leftBorderColor;
						widths[1] = attr.leftBorderWidth;
					} else {
						borders[1] = attrs[i][j].rightBorderStyle;
						colors[1] = attrs[i][j].rightBorderColor;
						widths[1] = attrs[i][j].rightBorderWidth;
					}
				} else {

					if(attrs[i][j].rightBorderStyle != borders[1]
							|| attrs[i][j].rightBorderWidth != widths[1]
							|| (attrs[i][j].rightBorderColor == null && colors[1] != null)
							|| (attrs[i][j].rightBorderColor != null && !attrs[i][j].rightBorderColor
									.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				}
				} else {
					if(attrs[i][j].rightBorderStyle != borders[1]
							|| attrs[i][j].rightBorderWidth != widths[1]
							|| (attrs[i][j].rightBorderColor == null && colors[1] != null)
							|| (attrs[i][j].rightBorderColor != null && !attrs[i][j].rightBorderColor
									.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				}
			} else {
				
				if(c1 < 16383) {
				CellStyle2 attr = sheet.getCellStyle(row + i, c1 + 1);

				if(attr != null && attr.hasLeftBorder && attr.leftBorderStyle != -1) {
					
					final int bstyle = attr.leftBorderStyle;
					final float bwidth = attr.leftBorderWidth;
					final Color bcolor = attr.leftBorderColor;
					
					if(bstyle != borders[1] || bwidth != widths[1]
							|| (bcolor == null && colors[1] != null)
							|| (bcolor != null && !bcolor.equals(colors[1]))) {

						borders[1] = this.borderStyle;
						break;
					}
				} else {
					if(borders[1] > -1) {
						borders[1] = this.borderStyle;
						break;
					}
				}
				} else {
					if(borders[1] > -1) {
						borders[1] = this.borderStyle;
						break;
					}
				}
			}
		}
	}
}
