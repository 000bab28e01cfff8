package app.sheet.subtotal;

import app.format2.CellStyle2;
import app.filter.dialog.ConditionState;
import app.filter.view.RangeLayout;
import app.names.DefinedName;
import app.range.model.AutoFilterRange;
import app.tablestyle.StyleManager;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellOperations;

import java.awt.Color;
import java.util.Vector;

public class AutoFilter extends DefinedName implements CellOperations {
	/* 包含筛选区域的工作表 */
	SheetModel2 sheet;
	/* 筛选区域 */
	private CellRange selection;
	boolean anchorLeft = true, anchorTop, anchorRight, anchorBottom;
	private boolean dirty;
	BinderImpl cache;
	boolean enabled = true;
	/* 暂存的单元格数据 */
	private CellData[] filterItems;
	private String[] labels;
	boolean dirty2;
	private boolean deferUpdates;
	private RangeLayout styleCache;
	/* 保存属性的对象 */
	public SheetGrid attributeHolder;
	/* 缓存的样式管理器 */
	private StyleManager filterStyle;
	boolean autoFit2 = true;

	/* 插入条目 */
	private ActionList insertSpace(int p, int count) {
		if (attributeHolder == null || deferUpdates)
			return null;
		/* 保存原始属性 */
		int oldRows = attributeHolder.getFrozenRow();
		int oldCols = attributeHolder.getFrozenColumn();
		if (count == 0)
			return null;
		// The edit keeps a clone of the holder taken before any change, so undo can restore it.
		FrameEdge action = new FrameEdge((AutoFilterRange) ((Anchored) attributeHolder).clone(), this, false);
		// The frozen row moves only when the insert point is at or above it; the frozen column
		// always moves by count.
		if (p <= oldRows) {
			attributeHolder.setFrozenRow(oldRows + count);
		}
		attributeHolder.setFrozenColumn(oldCols + count);
		// Copies are shifted so the holder's arrays are only replaced through the setters.
		int[] cols = shiftIndices2(attributeHolder.getValidColumns() != null ? attributeHolder.getValidColumns().clone()
				: null, p, count);
		attributeHolder.setValidColumns(cols);
		int[] rows = shiftIndices2(attributeHolder.getValidRows() != null ? attributeHolder.getValidRows().clone()
				: null, p, count);
		attributeHolder.setValidRows(rows);
		if (styleCache != null)
			styleCache.setModel(attributeHolder);
		// Checked against the frozen row after it has been moved above.
		if (p >= attributeHolder.getFrozenRow()) {
			int[] rowHeight = attributeHolder.getRowHeights();
			int len = rowHeight != null ? rowHeight.length : 0;
			if (rowHeight != null && len != 0) {
				// The last entry of rowHeights is never checked.
				for (int i = 0; i < len - 1; i++) {
					if (rowHeight[i] > 0) {
						for (int row = p; row <= p + count - 1; row++) {
							sheet.setRowColor(row, Color.blue);
						}
						break;
					}
				}
			}
		}
		if (styleCache != null)
			styleCache.update(styleCache.getSheet());
		return action;
	}

	/**
	 * Every index at or after p moves by n. Example: [1,4,6] with p=4, n=2 gives [1,6,8]. Input
	 * that is not an int[] returns null, and an empty array is returned as given.
	 */
	private int[] shiftIndices2(Object indices, int p, int n) {
		if (indices instanceof int[]) {
			int[] positions = (int[]) indices;
			if (positions.length > 0) {
				int len = positions.length;
				// The array is changed in place.
				while (len-- > 0) {
					if (positions[len] >= p)
						positions[len] += n;
				}
				return positions;
			} else {
				return positions;
			}
		}
		return null;
	}

	/**
	 * 筛选器内有数据
	 */
	public boolean hasData() {
		boolean result = false;
		if (attributeHolder != null) {
			int[] mRowFlag = attributeHolder.getRowHeights();
			if (mRowFlag != null) {
				int len = mRowFlag.length;
				while (--len >= 0) {
					if (mRowFlag[len] != 0) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 表格数据是否包含p行
	 */
	public boolean containsRow(int p) {
		boolean result = false;
		if (attributeHolder != null) {
			int mRowStart = attributeHolder.getHiddenRows();
			int[] mRowFlag = attributeHolder.getRowHeights();
			if (mRowFlag != null) {
				int len = mRowFlag.length;
				while (--len >= 0) {
					// Row p matches the flag at index p minus the hidden-row count. Example: with
					// 3 hidden rows, row 5 checks index 2.
					if (mRowFlag[len] != 0 && len == p - mRowStart) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/* 返回state状态 */
	public int classifyRange(SheetModel2 sheet1, CellRange area) {
		return classifyRect(sheet1, area.getFirstRow(), area.getFirstColumn(), area.getLastRow(), area.getLastColumn());
	}

	/*
	 * 返回筛选区域与给定区域的关系: 1 筛选区域在给定区域内, 2 筛选区域包含给定区域, 0 相交, 3 无关或不在同一工作表
	 */
	public int classifyRect(SheetModel2 sheet1, int startRow, int startCol, int endRow, int endCol) {
		if (sheet1 != sheet) {
			return 3;
		}
		int left = selection.getStartColumn(), top = selection.getStartRow();
		int bottom = selection.getEndRow(), right = selection.getEndColumn();
		// Order matters: an exactly equal range satisfies both tests and is reported as 1.
		if (top >= startRow && left >= startCol && bottom <= endRow && right <= endCol) {
			return 1;
		} else if (top <= startRow && left <= startCol && bottom >= endRow && right >= endCol) {
			return 2;
		} else if (endCol >= left && endRow >= top && startCol <= right && startRow <= bottom) {
			return 0;
		} else {
			return 3;
		}
	}

	/*
	 * 复制源区域的单元格属性到目标区域. rowFirst为false时按源区域平铺复制;
	 * 为true时行列转置, 仅在mode为2时处理
	 */
	void copyRegion(SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1, int startRow,
			int startCol, int endRow, int endCol, int mode, boolean rowFirst) {
		// 只矩阵复制
		if (!rowFirst) {
			if (todity.getBook().findObject(todity, new CellRange(startRow, startCol, endRow, endCol), "C",
					46) != null)
				return;
			tileCopy(todity, startRow1, startCol1, endRow1, endCol1, startRow, startCol, endRow, endCol);
			return;
		}
		if (!enabled) {
			return;
		}
		// Transposed copy is only done for mode 2; any other mode returns without copying.
		if (mode != 2) {
			return;
		}
		int row1Src = -1, col1Src = -1;
		int row2Src = -1, col2Src = -1;
		if (mode == 2) {
			row1Src = startRow1;
			col1Src = startCol1;
			row2Src = endRow1;
			col2Src = endCol1;
		}
		SheetFlags flag = sheet.getBook().getStyles();

		for (int row = row1Src; row <= row2Src; row++) {
			for (int col = col1Src; col <= col2Src; col++) {
				int attrIndex2 = flag.indexOfStyle(buildStyleAt(row, col));
				CellStyle2 attr;
				CellStyle2 selfattr;
				int todityRow, todityCol;
				// rowFirst is always true here, so source rows become target columns. Example:
				// source cell (row1Src+1, col1Src+2) goes to (startRow+2, startCol+1).
				if (rowFirst) {
					todityRow = startRow + col - col1Src;
					todityCol = startCol + row - row1Src;
				} else {
					todityRow = startRow + row - row1Src;
					todityCol = startCol + col - col1Src;
				}
				// A free target cell takes the stored source attribute directly; otherwise the
				// source and target styles are merged.
				if (cache.isRangeFree(todity, todityRow, todityCol, todityRow, todityCol)) {
					todity.setAttrIndex(todityRow, todityCol, todity.getStoredAttr(row, col));
				} else {
					int pasteAttrIndex = todity.getAttrIndex(todityRow, todityCol);
					int newPasteAttrIndex = AttrTable.translateIndex(todity.getBook().getBookId(),
							sheet.getBook().getBookId(), 268435484, pasteAttrIndex, 0);
					selfattr = flag.getCellStyleFlag(newPasteAttrIndex, true);
					CellStyle2 todityStyle = new CellStyle2(todity);
					attr = buildStyleAt(row, col);
					if (selfattr != null && attr != null) {
						// 先叠加源样式, 再叠加目标样式
						todityStyle.apply(attr);
						todityStyle.apply(selfattr);
						if (selfattr.borderSet && selfattr.borderInherited == false) {
							todityStyle.applyBorders(attr);
						}
						if (row == selection.getFirstRow() && anchorLeft || row == selection.getLastRow() && anchorTop
								|| col == selection.getFirstColumn() && anchorRight
								|| col == selection.getLastColumn() && anchorBottom) {
							boolean fitFont = attr.fitFont;
							if (fitFont != selfattr.fitFont) {
								todityStyle.setFitFont(fitFont);
							}
						}
						CellStyle2 mergedStyle = mergeStyles(todityStyle, attr, selfattr);
						copyBorders(todityRow, todityCol, mergedStyle);
						newPasteAttrIndex = flag.indexOfStyle(mergedStyle);
					}
					// A target index below 1 keeps the source attribute unchanged.
					int filterAttrIndex = newPasteAttrIndex >= 1
							? ((AttributeStore) flag).mergeAttrs(attrIndex2, newPasteAttrIndex, (short) 255)
							: attrIndex2;
					filterAttrIndex = AttrTable.translateIndex(sheet.getBook().getBookId(), todity.getBook().getBookId(),
							268435484, filterAttrIndex, 0);
					todity.setAttrIndex(todityRow, todityCol, filterAttrIndex);
				}
			}
		}
	}

	/**
	 * 按源区域大小平铺复制属性
	 */
	void tileCopy(SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1, int startRow, int startCol,
			int endRow, int endCol) {
		// Copying a range onto itself on the same sheet changes nothing, so it returns at once.
		if (todity == sheet && startRow1 == startRow && startCol1 == startCol && endRow1 == endRow
				&& endCol1 == endCol) {
			return;
		}
		int srcRows = endRow1 - startRow1 + 1;
		int srcCols = endCol1 - startCol1 + 1;
		// Whole repeats of the source that fit in the target; integer division drops any partial
		// tile. Example: a 2-row source over a 5-row target gives 2, and the loops below also try
		// index 2, whose rows are cut off by the endRow check.
		int numRepeats = (endRow - startRow + 1) / srcRows;
		int numAcross = (endCol - startCol + 1) / srcCols;
		int totalAttr, pasteAttrIndex;
		CellStyle2 selfattr;
		SheetFlags flag = sheet.getBook().getStyles();
		for (int i = srcRows - 1; i >= 0; --i) {
			for (int j = srcCols - 1; j >= 0; --j) {
				int selfRow = startRow1 + i, selfCol = startCol1 + j;
				CellStyle2 attr = null;
				int originalAttr = -1;
				boolean targetBound = false;
				{
					BinderImpl sdtoperation = (BinderImpl) todity.getBook().getManager(10);
					// When the manager reports the whole target range as free, targetBound is set,
					// the merge below is skipped, and originalAttr stays -1.
					if (sdtoperation == null || !sdtoperation.isRangeFree(todity, startRow, startCol, endRow, endCol)) {
						originalAttr = flag.indexOfStyle(buildStyleAt(selfRow, selfCol));
					} else {
						targetBound = true;
					}
				}
				// 整列复制
				if (numRepeats == 1048576) {
					// A target narrower than the source gives 0 here; raising it to 1 still lets
					// the loop reach the columns that fit.
					if (numAcross == 0) {
						numAcross = 1;
					}

					// The count runs down to 0 inclusive, one more than numAcross; tiles past
					// endCol are skipped by the check below.
					for (int m = numAcross; m >= 0; m--) {
						int colTile = startCol + srcCols * m + j;
						if (colTile <= endCol) {
							pasteAttrIndex = todity.getColumnAttr(colTile);
							totalAttr = pasteAttrIndex >= 1
									? ((AttributeStore) flag).mergeAttrs(originalAttr, pasteAttrIndex, (short) 255)
									: originalAttr;
							totalAttr = AttrTable.translateIndex(
									sheet.getBook().getBookId(), todity.getBook().getBookId(), 268435484, totalAttr,
									0);
							todity.setColumnAttr(colTile, totalAttr);
						}
					}
				}
				// 整行复制
				else if (numAcross == 16384) {
					if (numRepeats == 0) {
						numRepeats = 1;
					}
					for (int k = numRepeats; k >= 0; k--) {
						int rowTile = startRow + srcRows * k + i;
						if (rowTile <= endRow) {
							pasteAttrIndex = todity.getRowAttr(rowTile);
							totalAttr = pasteAttrIndex >= 1
									? ((AttributeStore) flag).mergeAttrs(originalAttr, pasteAttrIndex, (short) 255)
									: originalAttr;
							totalAttr = AttrTable.translateIndex(
									sheet.getBook().getBookId(), todity.getBook().getBookId(), 268435484, totalAttr,
									0);
							todity.setRowAttr(rowTile, totalAttr);
						}
					}
					// 单元格复制
				} else {
					for (int k = numRepeats; k >= 0; k--) {
						int rowTile = startRow + srcRows * k + i;
						if (rowTile <= endRow) {
							for (int l = numAcross; l >= 0; l--) {
								int colTile = startCol + srcCols * l + j;
								if (colTile <= endCol) {
									pasteAttrIndex = todity.getAttrIndex(rowTile, colTile);
									// The target index belongs to the target book; it is
									// translated into this sheet's book before its style is looked
									// up, then translated back before it is stored.
									int sourceAttr = AttrTable.translateIndex(
											todity.getBook().getBookId(), sheet.getBook().getBookId(), 268435484,
											pasteAttrIndex, 0);
									selfattr = flag.getCellStyleFlag(sourceAttr, true);
									CellStyle2 todityStyle = new CellStyle2(todity);
									attr = buildStyleAt(selfRow, selfCol);
									if (!targetBound && selfattr != null && attr != null) {
										// 复制目标样式
										CellStyle2 sSelfattr = (CellStyle2) selfattr.clone();
										if (filterStyle == null) {
											filterStyle = (StyleManager) sheet.getBook().getManager(1);
										}
										CellStyle2 normalStyle = sheet.getBook().getStyles()
												.getCellStyle(filterStyle.getStyleIndex("\u5e38\u89c4"));
										// Only for shaded or patterned target styles, borders
										// matching the normal style are stripped from the copy, so
										// the merge does not take them from the target.
										if (((selfattr.shaded || selfattr.hasPattern()) && normalStyle != null)) {
											stripMatchingBorder(sSelfattr, normalStyle);
										}
										// 先叠加源样式, 再叠加目标样式
										todityStyle.apply(attr);
										todityStyle.apply(sSelfattr);
										// A border set directly on the target is overwritten again
										// by the source borders.
										if (selfattr.borderSet && selfattr.borderInherited == false) {
											todityStyle.applyBorders(attr);
										}
										// Cells on the filter's edges keep the source fitFont
										// setting when the anchor flag for that edge is set.
										if (selfRow == selection.getFirstRow() && anchorLeft
												|| selfRow == selection.getLastRow() && anchorTop
												|| selfCol == selection.getFirstColumn() && anchorRight
												|| selfCol == selection.getLastColumn() && anchorBottom) {
											boolean fitFont2 = attr.fitFont;
											if (fitFont2 != selfattr.fitFont) {
												todityStyle.setFitFont(fitFont2);
											}
										}
										CellStyle2 trailAttr = mergeStyles(todityStyle, attr, selfattr);
										copyBorders(selfRow, selfCol, trailAttr);
										totalAttr = flag.indexOfStyle(trailAttr);
									} else {
										totalAttr = sourceAttr >= 1
												? ((AttributeStore) flag).mergeAttrs(originalAttr, sourceAttr,
														(short) 255)
												: originalAttr;
									}
									totalAttr = AttrTable.translateIndex(
											sheet.getBook().getBookId(), todity.getBook().getBookId(), 268435484,
											totalAttr, 0);
									todity.setAttrIndex(rowTile, colTile, totalAttr);
								}
							}
						}
					}
				}
			}
		}
	}

	public AutoFilter press(SheetModel2 sheet1, SheetModel2 todity, int type, int startRow, int startCol, int endRow,
			int endCol, CompoundEdit b1) {
		if (sheet1 != sheet)
			return null;
		// Pending subtotal cells are written back once, by column offset from the left edge, and
		// then cleared so they are not written again.
		if (dirty2 && anchorTop && filterItems != null) {
			int left = selection.getStartColumn();
			for (int i = 0; i < filterItems.length; i++) {
				if (filterItems[i] == null) {
					continue;
				}
				setSubtotalCell(filterItems[i], i + left);
			}
			filterItems = null;
			dirty2 = false;
		}
		int state;
		state = classifyRect(sheet1, startRow, startCol, endRow, endCol);
		if (state == 0 || state == 2) {
			// A type 32 change that covers the header row refills the header columns, clamped to
			// the filter's own columns.
			if (startRow <= selection.getStartRow() && endRow >= selection.getStartRow() && type == 32)
				fillSeries(b1, startCol <= selection.getStartColumn() ? selection.getStartColumn() : startCol,
						endCol >= selection.getEndColumn() ? selection.getEndColumn() : endCol, 1);
		}
		if (state != 1)
			return null;
		// A type 32 move to another sheet records an undo entry and takes this filter out of the
		// cache.
		if (todity != sheet1 && type == 32) {
			b1.addEdit(new MoveAction(cache, this,
					false, this.hasListener()));
			if (attributeHolder != null)
				dirty = true;
			cache.removeCell(this);
		}
		return this;
	}

	public boolean adjustForDrop(Vector v, SheetModel2 todity, int startRow1, int startCol1, int endRow1, int endCol1,
			CompoundEdit b1, boolean insertRefs) {
		boolean ret = false;
		int top = selection.getStartRow(), left = selection.getStartColumn(), bottom = selection.getEndRow(),
				right = selection.getEndColumn();
		int state = classifyRect(todity, startRow1, startCol1, endRow1, endCol1);
		// An empty vector makes the result depend only on where the target lies relative to the
		// filter.
		if (v.size() == 0) {
			ret = true;
			switch (state) {
			case 0:
				if (!insertRefs)
					sheet.repaintRange(startRow1, startCol1, endRow1, endCol1, true, null);
				if (startRow1 <= top && !insertRefs)
					fillSeries(b1, startCol1, endCol1, 1);
				if (endRow1 > bottom && startCol1 >= left) {
					if (!insertRefs)
						shiftRange(top, left, endRow1, right, b1, false, false);
				} else if (endCol1 > right && startRow1 <= top && !insertRefs) {
					growRange(startRow1, startCol1, endRow1, endCol1, b1);
				}
				break;
			case 1:
				if (!insertRefs) {
					fillSeries(b1, startCol1, endCol1, 1);
				}
				break;
			case 2:
				if (!insertRefs)
					sheet.repaintRange(startRow1, startCol1, endRow1, endCol1, true, null);
				break;
			case 3:
				growRange(startRow1, startCol1, endRow1, endCol1, b1);
				break;
			default:
			}
		} else {
			// The vector holds pairs: a source range at each even index and its filter at the odd
			// index after it.
			int sz2 = v.size() / 2;
			for (int i = 0; i < sz2; i++) {
				CellRange src = (CellRange) v.get(i * 2);
				int row1Src = src.getStartRow(), col1Src = src.getStartColumn(), row2Src = src.getEndRow(),
						col2Src = src.getEndColumn();
				int state2 = classifyRect(todity, row1Src, col1Src, row2Src, col2Src);
				switch (state2) {
				case 0:
					ret = true;
					// An overlap that ends inside the filter only refills the header, clamped to
					// the filter's columns.
					if (row2Src <= bottom && col2Src <= right) {
						col1Src = col1Src < left ? left : col1Src;
						col2Src = col2Src > right ? right : col2Src;
						fillSeries(b1, col1Src, col2Src, 1);
					} else {
						// An overlap past the right or bottom edge grows the selection to reach
						// it.
						if (col2Src > right) {
							shiftRange(selection.getStartRow(), selection.getStartColumn(), selection.getEndRow(),
									col2Src, b1, false, false);
							fillSeries(b1, col1Src, col2Src, 1);
						}
						if (row2Src > bottom) {
							shiftRange(selection.getStartRow(), selection.getStartColumn(), row2Src,
									selection.getEndColumn(), b1, false, false);
						}
					}
					break;
				case 1:
					b1.addEdit(new MoveAction(cache, this,
							false, this.hasListener()));
					cache.removeCell(this);
					ret = false;
					break;
				case 2:
					if (!insertRefs) {
						Object o = v.get(2 * i + 1);
						AutoFilter frange = (AutoFilter) o;
						b1.addEdit(new MoveAction(frange.cache, frange, false, frange.hasListener()));
						frange.cache.removeCell(frange);
					}
					ret = false;
					break;
				}
			}
		}
		return ret;
	}

	/* 处理筛选事件 */
	public void handleEvent(CalcEvent eve, SheetModel2 todity, int startRow, int startCol, int endRow, int endCol,
			CellRange shiftRange, CompoundEdit b1, AutoFilter[] filters) {
		AutoFilter filter = null;
		int type = eve.getType();
		boolean flag = false;
		int operation = 0;
		Object o = eve.getValue();
		if (o instanceof Boolean)
			flag = ((Boolean) o).booleanValue();
		else if (o instanceof int[])
			operation = ((int[]) o)[0];
		// Type 32 on this filter's own sheet moves the selection; other filters that would overlap
		// the shifted range are dropped.
		if (type == 32 && todity == sheet) {
			if (cache != null) {
				CellRange focusedRange = null;
				if (eve.getRanges() != null)
					focusedRange = eve.getRanges()[0];
				if (filters != null) {
					for (int i = filters.length - 1; i >= 0; i--) {
						AutoFilter otherFilter = filters[i];
						if (otherFilter != this) {
							CellRange mFocused = null;
							if (focusedRange != null) {
								// The focused range is mapped onto the shift target by keeping
								// this selection's offsets from the focused range.
								mFocused = new CellRange(
										shiftRange.getFirstRow() + (selection.getFirstRow() - focusedRange.getFirstRow()),
										shiftRange.getFirstColumn()
												+ (selection.getFirstColumn() - focusedRange.getFirstColumn()),
										shiftRange.getLastRow() - (focusedRange.getLastRow() - selection.getLastRow()),
										shiftRange.getLastColumn()
												- (focusedRange.getLastColumn() - selection.getLastColumn()));
							}
							// mFocused is null when the event has no ranges.
							int state = otherFilter.classifyRange(sheet, mFocused);
							if (state < 3) {
								// Any overlap other than full containment drops this filter
								// instead, and nothing else runs.
								if (state != 1) {
									if (b1 != null) {
										b1.addEdit(new MoveAction(cache,
												this, false, this.hasListener()));
									}
									cache.removeCell(this);
									return;
								}
								if (b1 != null) {
									b1.addEdit(new MoveAction(cache,
											otherFilter, false, otherFilter.hasListener()));
								}
								cache.removeCell(otherFilter);
							}
						}
					}
				}
			}
			if (attributeHolder != null) {
				ConditionState cond = attributeHolder.getFilter();
				if (cond == null) {
					cond = new ConditionState();
					attributeHolder.setFilter(cond);
				}
				ActionList action = null;
				// The edit must be made before the selection is replaced below.
				action = insertCells(cond, startRow, startCol, endRow, endCol);
				if (b1 != null)
					b1.addEdit(action);
			}
			// The undo entry is added before the change, so it can capture the current selection.
			if (b1 != null)
				b1.addEdit(new SettingSwapAction(this, selection, 0));
			selection = new CellRange(startRow, startCol, endRow, endCol);
			updateBinding(sheet.getBook(), this.getFormulaText());
			sheet.fireChange(4194304L);
			return;
		}
		filter = cache.findCellAt(todity, startRow, startCol, endRow, endCol);
		if (filter != null) {
			int state = filter.classifyRect(todity, startRow, startCol, endRow, endCol);
			// A filter that holds the whole given range is left as it is.
			if (state == 2)
				return;
			if (state == 1) {
				if (b1 != null)
					b1.addEdit(new MoveAction(cache, filter, false,
						filter.hasListener()));
				cache.removeCell(filter);
			} else if (state == 0) {
				filter.fillSeries(b1, startCol, endCol, 3);
				CellRange mRange = filter.getRange();
				boolean flag1 = mRange.contains(startRow, startCol);
				boolean flag2;
				// True only when neither the start row nor the start column matches the filter's
				// top-left corner.
				flag2 = (mRange.getStartRow() != startRow && mRange.getStartColumn() != startCol);
				if (flag1 && (flag2 || (flag && type == 31))) {
					filter.dropCells(todity, startRow, startCol, endRow,
							endCol, b1, true, eve);
				}
				return;
			}
		}
		// The copy keeps the size of this selection; the given end row and end column are
		// replaced.
		endRow = startRow + (selection.getEndRow() - selection.getStartRow());
		endCol = startCol + (selection.getEndColumn() - selection.getStartColumn());
		// Operation 6 passes false for the third argument; every other operation passes true.
		AutoFilter f = (AutoFilter) this.copyWith(todity, new CellRange(startRow, startCol, endRow,
				endCol), operation != 6, false);
		if (dirty
				&& f.attributeHolder == null) {
			f.applyFilter();
			dirty = false;
		}
		f.updateBinding(todity.getBook(), f.getFormulaText());
		if (b1 != null)
			b1.addEdit(new MoveAction(f.cache, f,
					true, f.hasListener()));
	}
}
