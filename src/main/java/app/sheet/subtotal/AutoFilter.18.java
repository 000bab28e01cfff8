package app.sheet.subtotal;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.spreadsheet.CellOperations;

import sheet.edit.CompoundEdit;
import app.range.model.FilterUtils;
import app.names.DefinedName;
import app.tablestyle.StyleManager;
import app.sheet.table.style.TableStyleManager;
import app.format2.CellStyle2;

public class AutoFilter extends DefinedName implements CellOperations {
	SheetModel2 sheet;
	private CellRange selection;
	boolean fixtop = true;
	boolean fixleft;
	public int mode = -1;
	private int[] sizes;
	private CellData[] cellDatas;
	private int[] borderIds;
	private int[] columnBorderIds;
	private String[] tlBorder;
	private String[] blBorder;
	private TableStyleManager blStyleManager;
	private StyleManager filterStyle;

	public void setRangeBorder(int r1, int c1, int r2, int c2, CompoundEdit edit) {
		// Six slots are made on first use and all start at -1, meaning no stored style. This
		// method writes slot 1 (the outer edge borders) and slot 3 (the bottom border of the first
		// row); fillBorders also reads slots 0 and 2.
		if (borderIds == null) {
			borderIds = new int[6]; 
			borderIds = fillInts(borderIds, -1);
		}
		int mdy1 = r1;
		int mdx1 = c1;
		int mdy2 = r2;
		int mdx2 = c2;

		SheetFlags flags = sheet.getBook().getSheetFlags();
		CellStyle2 lineNumCellStyle12 = flags.getStyle(borderIds[1]);
		if (lineNumCellStyle12 == null)
			lineNumCellStyle12 = new CellStyle2(sheet);
		// Works on a clone so the style already registered under borderIds[1] is not changed in
		// place; the result is registered again below.
		lineNumCellStyle12 = (CellStyle2) lineNumCellStyle12.clone();
		CellStyle2 cstyle = sheet.getCellStyle(mdy1, mdx1);
		CellStyle2 cstyle1;
		if (cstyle != null) {
			cstyle1 = (CellStyle2) cstyle.clone();
			// The stored cell style is laid over its virtual style, so borders the cell only shows
			// through a table style also count as the corner's border.
			cstyle1.overlay(FilterUtils.getVirtualStyle(mdy1, mdx1, sheet));
		} else {
			cstyle1 = FilterUtils.getVirtualStyle(mdy1, mdx1, sheet);
		}
		cstyle = sheet.getCellStyle(mdy2, mdx2);
		CellStyle2 cstyle2;
		if (cstyle != null) {
			cstyle2 = (CellStyle2) cstyle.clone();
			cstyle2.overlay(FilterUtils.getVirtualStyle(mdy2, mdx2, sheet));
		} else {
			cstyle2 = FilterUtils.getVirtualStyle(mdy2, mdx2, sheet);
		}

		// Count the cells along each edge whose border matches the corner cell's border.
		int cont = 0;
		if (cstyle1 != null && cstyle1.hasTopBorder) {
					for (int col = mdx1 + 1; col <= mdx2; col++) {
						CellStyle2	virtualHorizCellStyle = sheet.getBook().getSheetFlags().findStyle(sheet.getCellStyleIndex(mdy1, col),true);
						if (virtualHorizCellStyle != null && virtualHorizCellStyle.hasTopBorder) {
							if (cstyle1.topLineColor == virtualHorizCellStyle.topLineColor && cstyle1.topLineStyle == virtualHorizCellStyle.topLineStyle && cstyle1.topLineWidth == virtualHorizCellStyle.topLineWidth) {
								cont++;
							}
						}
					}
		}
		int cont1 = 0;
		if (cstyle1 != null && cstyle1.hasLeftBorder) {
					for (int row = mdy1 + 1; row <= mdy2; row++) {
						CellStyle2	virtualVertCellStyle1 = sheet.getBook().getSheetFlags().findStyle(sheet.getCellStyleIndex(row, mdx1),true);
						if (virtualVertCellStyle1 != null && virtualVertCellStyle1.hasLeftBorder) {
							if (cstyle1.leftLineColor == virtualVertCellStyle1.leftLineColor && cstyle1.leftLineStyle == virtualVertCellStyle1.leftLineStyle && cstyle1.leftLineWidth == virtualVertCellStyle1.leftLineWidth) {
								cont1++;
							}
						}
					}
		}
		int cont2 = 0;
		if (cstyle2 != null && cstyle2.hasRightBorder) {
			for (int row = mdy2 - 1; row >= mdy1; row--) {
				CellStyle2 virtualCellStyle = sheet.getBook().getSheetFlags().findStyle(
						sheet.getCellStyleIndex(row, mdx2), true); 
				if (virtualCellStyle != null && virtualCellStyle.hasRightBorder) {
					if (cstyle2.rightLineColor == virtualCellStyle.rightLineColor
							&& cstyle2.rightLineStyle == virtualCellStyle.rightLineStyle
							&& cstyle2.rightLineWidth == virtualCellStyle.rightLineWidth) {
						cont2++;
					}
				}
			}
		}
		int cont3 = 0;
		if (cstyle2 != null && cstyle2.hasBottomBorder) {
			for (int col = mdx2 - 1; col >= mdx1; col--) {
				CellStyle2 virtualCellStyle = sheet.getBook().getSheetFlags().findStyle(
						sheet.getCellStyleIndex(mdy2, col), true); 
				if (virtualCellStyle != null && virtualCellStyle.hasBottomBorder) {
					if (cstyle2.bottomLineColor == virtualCellStyle.bottomLineColor
							&& cstyle2.bottomLineStyle == virtualCellStyle.bottomLineStyle
							&& cstyle2.bottomLineWidth == virtualCellStyle.bottomLineWidth) {
						cont3++;
					}
				}
			}
		}

		// An edge whose border runs along its whole length is cleared and remembered.
		if (cont == mdx2 - mdx1) {
			CellStyle2 tempCellStyle1 = new CellStyle2(sheet);
			tempCellStyle1.hasTopBorder = true;
			// A line style of -1 together with borderMask 1 marks the top side as having no line;
			// masks 2, 4 and 8 do the same for bottom, left and right. Clearing goes through the
			// edit, so it can be undone.
			tempCellStyle1.topLineStyle = -1;
			tempCellStyle1.borderMask = 1;
			sheet.setRangeStyle(mdy1, mdx1, mdy1, mdx2, tempCellStyle1, edit);
			 // The cleared line is kept in the remembered style so the filter can put it back
			 // later.
			 lineNumCellStyle12.copyTopBorder(cstyle1);
			
		}

		if (cont1 == mdy2 - mdy1) {
			CellStyle2 tempCellStyle1 = new CellStyle2(sheet);
			tempCellStyle1.hasLeftBorder = true;
			tempCellStyle1.leftLineStyle = -1;
			tempCellStyle1.borderMask = 4;
			sheet.setRangeStyle(mdy1, mdx1, mdy2, mdx1, tempCellStyle1, edit);
			 lineNumCellStyle12.copyLeftBorder(cstyle1);
		}
		if (cont2 == mdy2 - mdy1) {
			CellStyle2 tempCellStyle2 = new CellStyle2(sheet);
			tempCellStyle2.hasRightBorder = true;
			tempCellStyle2.rightLineStyle = -1;
			tempCellStyle2.borderMask = 8;
			sheet.setRangeStyle(mdy1, mdx2, mdy2, mdx2, tempCellStyle2, edit);
			 lineNumCellStyle12.copyRightBorder(cstyle2);
		}


		if (cont3 == mdx2 - mdx1) {
			CellStyle2 tempCellStyle2 = new CellStyle2(sheet);
			tempCellStyle2.hasBottomBorder = true;
			tempCellStyle2.bottomLineStyle = -1;
			tempCellStyle2.borderMask = 2;
			sheet.setRangeStyle(mdy2, mdx1, mdy2, mdx2, tempCellStyle2, edit);
			 lineNumCellStyle12.copyBottomBorder(cstyle2);
		}

		// The style is registered again even when no edge was cleared, and the returned id
		// replaces the old one.
		borderIds[1] = flags
				.register(lineNumCellStyle12);
		int cont4 = 0;
				// Unlike the counts above, this one uses the stored cell styles without the
				// virtual layer. The method returns after this block in every path.
				if (cstyle1 != null && cstyle1.hasBottomBorder) {
								for (int row = mdx1 + 1; row <= mdx2; row++) {
									CellStyle2	virtualVertCellStyle1 = sheet.getCellStyle(mdy1, row);
									if (virtualVertCellStyle1 != null && virtualVertCellStyle1.hasBottomBorder) {
										if (cstyle1.bottomLineColor == virtualVertCellStyle1.bottomLineColor && cstyle1.bottomLineStyle == virtualVertCellStyle1.bottomLineStyle && cstyle1.bottomLineWidth == virtualVertCellStyle1.bottomLineWidth) {
											cont4++;
										}
									}
								}



				// Slot 3 keeps the first row's bottom border only when every cell of that row
				// repeats it.
				if (cont4 == mdx2 - mdx1) {
					lineNumCellStyle12 = flags
							.getStyle(borderIds[3]);
					if (lineNumCellStyle12 == null)
						lineNumCellStyle12 = new CellStyle2(sheet);

					lineNumCellStyle12.hasBottomBorder = cstyle1.hasBottomBorder;
					lineNumCellStyle12.bottomLineStyle = cstyle1.bottomLineStyle;
					lineNumCellStyle12.bottomLineColor = cstyle1.bottomLineColor;
					lineNumCellStyle12.bottomLineWidth = cstyle1.bottomLineWidth;

					borderIds[3] = flags
							.register(lineNumCellStyle12);

				}
				return;
				}
	}

	/**
	 * Records, for each column of the range, the borders that the column keeps. The results go
	 * into columnBorderIds and blBorder.
	 */
	public void mergeBorders(int r1, int c1, int r2, int c2) {
		StyleManager styleManager = (StyleManager) sheet.getBook().getManager(1);
		SheetFlags flag = sheet.getBook().getSheetFlags();
		// Both arrays take their size from the first call's column span and keep that size on
		// later calls.
		if (blBorder == null)
			blBorder = new String[c2 - c1 + 1];
		if (columnBorderIds == null) {
			columnBorderIds = new int[c2 - c1 + 1];
			columnBorderIds = fillInts(columnBorderIds, -1);
		}
		CellStyle2 overCellStyle, t = null, l = null, b = null, n = null;
		boolean hasChanged = false;
		CellStyle2 overCellStyle1;
		// With fewer than three rows between r1 and r2, each column takes its borders straight
		// from row r2.
		if (r2 - r1 < 3) {
			for (int i = c1; i <= c2; i++) {

				overCellStyle = sheet.getBook().getSheetFlags().findStyle(sheet.getCellStyleIndex(r2, i),true);

				if (overCellStyle != null && overCellStyle.hasTopBorder
						&& overCellStyle.topLineStyle != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyTopBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.register(overCellStyle1);

					// The style name is kept as well. When a cell has several sides, the last side
					// checked sets the name.
					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasLeftBorder
						&& overCellStyle.leftLineKind != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null) {
						overCellStyle1 = new CellStyle2(sheet);
					}
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyLeftBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.register(overCellStyle1);

					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasRightBorder
						&& overCellStyle.rightLineKind != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyRightBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.register(overCellStyle1);

					if (styleManager != null)
						blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
				if (overCellStyle != null && overCellStyle.hasBottomBorder
						&&overCellStyle.bottomLineStyle != -1) {
					hasChanged = true;
					overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
					if (overCellStyle1 == null)
						overCellStyle1 = new CellStyle2(sheet);
					overCellStyle1 = (CellStyle2) overCellStyle1.clone();

					overCellStyle1.copyBottomBorder(overCellStyle);
					columnBorderIds[i - c1] = flag.register(overCellStyle1);

					if (styleManager != null)
						 blBorder[i - c1] = styleManager
								.getStyleName(overCellStyle.styleIndex);
				}
			}
		}

			else {
				int lastCol = Math.min(c2, sheet.getColumnCount() - 1);

				for (int i = c1; i <= lastCol; i++) {
					int cont = 0;
					int cont1 = 0;
					int cont2 = 0;
					int cont3 = 0;
					// Each column is cut to its own row count, so short columns are scanned only
					// as far as they go.
					int lastRow = Math.min(r2, sheet.getRowCount(i) - 1);
					for (int j = r1; j <= lastRow; j++) {
						overCellStyle = sheet.getBook().getSheetFlags().findStyle(sheet.getCellStyleIndex(j, i),true);
						// Each row is compared with the row below it. A pair where either style is
						// missing is skipped and does not count.
						overCellStyle1 = sheet.getBook().getSheetFlags().findStyle(sheet.getCellStyleIndex(j + 1, i),true);
						if ((overCellStyle == null || overCellStyle1 == null))
							continue;

						if (overCellStyle.hasTopBorder
								&& overCellStyle1.topLineColor == overCellStyle.topLineColor
								&& overCellStyle1.topLineStyle == overCellStyle.topLineStyle
								&& overCellStyle1.topLineWidth == overCellStyle.topLineWidth) {
							t = overCellStyle;
							cont++;
						}
						if (overCellStyle.hasLeftBorder
								&& overCellStyle1.leftLineColor == overCellStyle.leftLineColor
								&& overCellStyle1.leftLineStyle == overCellStyle.leftLineStyle
								&& overCellStyle1.leftLineWidth == overCellStyle.leftLineWidth) {
							l = overCellStyle;
							cont1++;
						}
						if (overCellStyle.hasRightBorder
								&& overCellStyle1.rightLineColor == overCellStyle.rightLineColor
								&& overCellStyle1.rightLineStyle == overCellStyle.rightLineStyle
								&& overCellStyle1.rightLineWidth == overCellStyle.rightLineWidth) {
							b = overCellStyle;
							cont2++;
						}

						if (overCellStyle.hasBottomBorder
								&& overCellStyle1.bottomLineColor == overCellStyle.bottomLineColor
								&& overCellStyle1.bottomLineStyle == overCellStyle.bottomLineStyle
								&& overCellStyle1.bottomLineWidth == overCellStyle.bottomLineWidth) {
							n = overCellStyle;
							cont3++;
						}
					}

					// A border is kept for the column when it repeats in more than half of the rows.
					if (cont > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyTopBorder(t);
						columnBorderIds[i - c1] = flag.register(overCellStyle1);

						if (styleManager != null && t != null)
							blBorder[i - c1] = styleManager
									.getStyleName(t.styleIndex);
					}
					if (cont1 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null) {
							overCellStyle1 = new CellStyle2(sheet);
						}
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyLeftBorder(l);
						columnBorderIds[i - c1] = flag.register(overCellStyle1);

						if (styleManager != null && l != null)
							blBorder[i - c1] = styleManager
									.getStyleName(l.styleIndex);
					}
					if (cont2 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyRightBorder(b);
						columnBorderIds[i - c1] = flag.register(overCellStyle1);

						if (styleManager != null && b != null)
							blBorder[i - c1] = styleManager
									.getStyleName(b.styleIndex);
					}
					if (cont3 > (r2 - r1) / 2) {
						hasChanged = true;
						overCellStyle1 = flag.getStyle(columnBorderIds[i - c1]);
						if (overCellStyle1 == null)
							overCellStyle1 = new CellStyle2(sheet);
						overCellStyle1 = (CellStyle2) overCellStyle1
								.clone();

						overCellStyle1.copyBottomBorder(n);
						columnBorderIds[i - c1] = flag.register(overCellStyle1);

						if (styleManager != null && n != null)
							blBorder[i - c1] = styleManager
									.getStyleName(n.styleIndex);
					}
				}
			}
			// When no column kept a border, both arrays go back to null. A later call then sizes
			// them again.
			if (!hasChanged) {
				columnBorderIds = null;
				blBorder = null;
			}
		}

	/**
	 * flag 0 lays the remembered borders onto the columns r1..r2 of every selected row. flag 1
	 * copies the next-to-last column into the last column. flag 2 copies the row below the current
	 * row into the current row.
	 */
	public void fillBorders(int flag, CompoundEdit edit, int r1, int r2)
	{
	    int mdy1 = selection.getStartRow();
	    int mdx1 = selection.getStartColumn();
	    int mdy2 = selection.getEndRow();
	    int mdx2 = selection.getEndColumn();
	    int cc = r2 - r1 + 1;
	    int c1, c2;
	    c1 = r1;
	    c2 = r2;
	    int r=0, c=0;
		SheetFlags flags = sheet.getBook().getSheetFlags();
	    CellStyle2 ptr;
	    CellStyle2 overCellStyle1;
	    CellStyle2 t, l, b, n;
	    int t2 = -1, l2 = -1, b2 = -1, n2 = -1;
		if (flag == 0) {
	        // Only ids greater than 0 are used. For the top line, slot 2 is preferred over slot 0.
	        if (borderIds != null) {
	            if (borderIds[2] > 0)
	                t2 = borderIds[2];
	            else if (borderIds[0] > 0)
	                t2 = borderIds[0];
	            if (borderIds[3] > 0)
	                b2 = borderIds[3];
	            if (borderIds[1] > 0)
	                n2 = borderIds[1];
	        }
	        // The left border comes from the style name kept at index 1 of tlBorder.
	        if (tlBorder != null)
	            l2 = filterStyle.getStyleIndex(tlBorder[1]);
			for (r = mdy1; r <= mdy2; r++) {
	            // Only the first selected row, and only while fixtop is set, gets the top, left
	            // and bottom borders. Every other row gets the edge borders from slot 1.
	            boolean fillInLeft = (r == mdy1) && fixtop;
				// The base style is read from the column just past r2, at r1 + cc.
				ptr = flags.findStyle(sheet.getCellStyleIndex(r, r1 + cc), true);
				overCellStyle1 = new CellStyle2(sheet);
	            overCellStyle1.merge(ptr);

	            if (fillInLeft) {
					t = flags.findStyle(t2, true);
					l = flags.findStyle(l2, true);
					b = flags.findStyle(b2, true);
	                overCellStyle1.merge(l);
	                overCellStyle1.merge(t);
	                overCellStyle1.merge(b);
					for (c = c1; c <= c2; c++) {
	                    // A column within cc of the selection's start column gets the combined
	                    // style. Any other column gets a fresh copy of its own style.
	                    if (c - mdx1 + 1 <= cc)
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
						else {
							ptr = flags.findStyle(sheet.getCellStyleIndex(r, c), true);
							overCellStyle1 = new CellStyle2(sheet);
	                        overCellStyle1.merge(ptr);
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
	                    }
	                }
	            }
	            else {
					n = flags.findStyle(n2, true);
	                overCellStyle1.merge(n);
					for (c = c1; c <= c2; c++) {
	                    if (c - mdx1 + 1 <= cc)
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
						else {
							ptr = flags.findStyle(sheet.getCellStyleIndex(r, c), true);
							overCellStyle1 = new CellStyle2(sheet);
	                        overCellStyle1.merge(ptr);
	                        sheet.setCellStyle(r, c, overCellStyle1, edit);
	                    }
	                }
	            }
	        }
	    }
		if (flag == 1) {
			for (r = mdy1; r <= mdy2; r++) {
				// Cells with no style in the source column are left unchanged.
				overCellStyle1 = flags.findStyle(sheet.getCellStyleIndex(r, mdx2 - 1), true);//get the cell left of this cell
				if(overCellStyle1 != null)
					sheet.setCellStyle(r, mdx2, (CellStyle2)overCellStyle1.clone(), edit);
	        }
			return;
			}

		if (flag == 2) {
	        int ix = sheet.getCurrentRow();
			
			for (c = mdx1; c <= mdx2; c++) {
				// Depends on the sheet's current row. Nothing is copied into a cell when the cell
				// below has no style.
				overCellStyle1 = flags.findStyle(sheet.getCellStyleIndex(ix + 1, c), true);//get the cell below this cell
				if(overCellStyle1 != null)
					sheet.setCellStyle(ix, c, (CellStyle2)overCellStyle1.clone(), edit);
	        }
			return;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int[] getSizes() {
		return sizes;
	}

	public void setSizes(int[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * Returns the array given to setCellDatas.
	 */
	public CellData[] getStyles() {
		return this.cellDatas;
	}

	public void setCellDatas(CellData[] cellDatas) {
		this.cellDatas = cellDatas;
	}
}
