package app.filter.dialog;

import app.chart.interaction.SheetShapeModel;
import app.filter.view.RangeLayout;
import app.format2.IntList;
import app.format2.ShapePaintCache;
import app.numfmt.DoubleUtil;
import app.props.ErrorValue;
import app.range.model.AutoFilterRange;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.FormatUndoCommand;
import app.range.model.Layout;
import app.range.model.RangeEditHandler;
import app.sheet.range.ConditionalFormat;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import app.shape.sync.RangeHelper;
import app.value.CellValue;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import sheet.edit.CompoundEdit;
import sheet.formula.text.tokens.FormulaToken;
import sheet.formula.text.tokens.ShapeFormulaRef;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class ConditionState implements Layout, ConditionRenderer, Serializable
{
	private SheetGrid range;

	public boolean dirty2;

	private int row;

	private int lastIndex;

	private boolean blankCell;

	private boolean filterActive;

	private boolean locked;

	boolean active;

	private boolean[] hiddenRows;

	private IntList fillIndexes;

	private Vector colorList;

	private Vector items;

	private boolean fillColorSet;

	private boolean enabled;

	private boolean blankIncluded;

	private boolean colorUseful;

	private boolean byRow;

	private boolean autoColor;

	private boolean checked;

	private boolean customFilter;

	private boolean autoApply;

	private boolean pendingChange;

	private int listSize;

	private boolean done;

	private int dialogMode;

	private boolean averageInvalid;

	private double threshold;

	TreeMap valueMap;

	public void applyCommand(SheetModel2 sheetModel, int row, int column, int command, int[][] operands, Object options, boolean preserveCase, boolean caseSensitive)
	{

		TableStyleManager sm = (TableStyleManager) sheetModel.getView().getManager(10);

		// A table autofilter at the cell takes precedence over the range held by the edit handler.
		this.range = null;
		done = false;
		AutoFilter autoFilter = null;
		if (sm != null)
		{ 
			autoFilter = sm.findAutoFilter(sheetModel, row, column, row, column);
			if(autoFilter != null)
			{			
				range = autoFilter.getFilterState();
				done = true;
			}			
		}
		
		if(range == null)
		{
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getHandler(5);
			range = erm!= null?erm.getRange():null;
		}

		if (range == null)
			return;
		// From here on, row is the last visible header row for this column, not the parameter.
		this.row = ((AutoFilterRange) range).findLastVisibleRow(column);

		lastIndex = range.getFrozenColumn();


		SpreadsheetView sv= sheetModel.getView();
		int sheetIndex = sheetModel.getSheetIndex();
		// Only a sheet-level filter records its header row and last row under key 216.
		if(!done)
			sv.putObject(sheetIndex, 216, 1, new int[] { row, lastIndex });
		// A last row holding a marked formula cell is left out of the filter range.
		if(!done && hasMarkedCell(sheetModel, lastIndex, range.getHiddenRows(), range.getHiddenColumns()))
			lastIndex--;

		// Allocated once, after lastIndex may have shrunk. There is one slot per data row below
		// the frozen row.
		if (hiddenRows == null)
			hiddenRows = new boolean[lastIndex - range.getFrozenRow()];
		((SheetShapeModel) sheetModel.getShapeModel()).getSelectionModel().setSelection(null);

		// This is the same column offset getRule and setRule use, so fc is this column's
		// condition.
		int realRow = this.row - range.getHiddenRows();
		// Saved so the type can be rolled back if filtering turns out invalid.
		int oldHeight = range.getRowSize(realRow);
		FilterCondition fc = getRule();
		
		switch (command)
		{
		
		case 0:
		case 7:
			fc.setCompare1(1);
			fc.setComData1("");
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			fc.setRangeOnly(false);
			fc.setPriority(0);
			range.setSize(realRow, 0);      //清除
			boolean clearBySelf=true;
			int[] rowHeights = range.getRowHeights();
			// The whole filter is cleared only if every column's type is 0 or 7. Any other active
			// column keeps the filter and just re-applies the flags below.
			for (int i = 0; i < rowHeights.length; i++)
			{
				if (rowHeights[i] == 0 || rowHeights[i] == 7)
					continue;
				clearBySelf = false;
				break;
			}
			if (clearBySelf)
			{
				if (done)
					showFilteredRows(sheetModel, this.range, autoFilter);
				else
					clearFilter(sheetModel);
				if(!done)
				{
					RangeEditHandler erm = (RangeEditHandler) sheetModel.getHandler(5);
					if (erm == null)
						erm = new RangeEditHandler(sheetModel);
					erm.setRange(this.range);
				}
				else
					sheetModel.resetRange((row + 1), 0, this.lastIndex, 16383, 34359738368L);
				(sv.getControl()).refresh();
				return;
			}
			if(!done)
			{
			sv.putObject(sheetIndex, 216, 2, null);
			sv.putObject(sheetIndex, 216, 0, null);
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getHandler(5);
			if (erm == null)
				erm = new RangeEditHandler(sheetModel);
			erm.setRange(this.range);
			}
			else
			{
				sheetModel.resetRange((row + 1), 0, this.lastIndex, 16383, 34359738368L);				
			}

			IntList hidden = new IntList();
			IntList shown = new IntList();
			// Rows row+1..lastIndex inclusive map to slots 0..lastIndex-row-1, so the flag array
			// must be at least that long.
			for (int i = row + 1; i <= this.lastIndex; i++)
			{
				if (hiddenRows[i - row - 1])
				{
					sheetModel.setRowHidden(i, true, null);
					hidden.add(i);
				}
				else
				{
					shown.add(i);
					sheetModel.setRowHidden(i, false, null);
					sheetModel.setRowColor(i, Color.blue);
				}
			}
			if (done)
				if(autoFilter!=null)
				commitResult(sheetModel, hidden, shown, this.range, autoFilter);
			if (caseSensitive)
				sheetModel.fireChange(70368744177664L); 
			reportMatchCount(sheetModel, row, lastIndex, hidden, shown);
			return;
		case 16:
			range.setSize(realRow, command);
			Integer in = (Integer) options;
			fc.setCount(in);
			break;
		case 10:
		case 24:
		case 25:
			// listSize counts single-element operand paths. It accumulates across calls and is not
			// reset here.
			int count = operands == null ? 0 : operands.length;
			for (int i = 0; i < count; i++)
			{
				if (operands[i].length == 1)
					listSize++;
			}
			if (options != null)
			{
				String[] values = (String[]) options;

				int length = values.length;
				count = length;
				int oopLen = operands.length;
				if (length>0 ) 
				{
					// a leading "add current selection to filter" entry merges the new choice into the existing one
					if (values[0] == "\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668" && (fc.getTable() != null || fc.getValues() != null))
					{
						ArrayList afterValues = new ArrayList(Arrays.asList(values));
						if (length > 1)
						{
							// Old values not already chosen are appended after the new ones,
							// compared with equals.
							String outer[] = fc.getValues();
							if (outer != null && outer.length > 0)
							{
								for (int i = 0; i < outer.length; i++)
								{
									if (outer[i] != null && !afterValues.contains(outer[i]))
									{
										afterValues.add(outer[i]);
									}
								}									
							}
						}
						else if (oopLen > 0)
						{
							ArrayList afterTable = new ArrayList(Arrays.asList(operands));
							ArrayList oldTable = new ArrayList(Arrays.asList(fc.getTable()));
							// A new path that extends an old one is dropped, and an old path that
							// extends or equals a new one is removed. The shorter path therefore
							// wins, and equal paths are kept once after the union below.
							if (afterTable != null && oldTable != null && afterTable.size() > 0 && oldTable.size() > 0)
							{
								for (Iterator it = afterTable.iterator(); it.hasNext();)
								{
									int[] aa = (int[]) it.next();
									for (Iterator it1 = oldTable.iterator(); it1.hasNext();)
									{
										int[] ob = (int[]) it1.next();

										if (aa != null && ob != null)
										{
											if (aa.length > ob.length)
											{
												boolean allExist = true;
												for (int i = 0; i < ob.length; i++)
												{
													if (aa[i] != ob[i])
													{
														allExist = false;
														break;
													}
												}
												if (allExist)
												{
													it.remove();
													break;
												}
											}
											if (aa.length < ob.length)
											{
												boolean allExist = true;
												for (int i = 0; i < aa.length; i++)
												{
													if (aa[i] != ob[i])
													{
														allExist = false;
														break;
													}
												}
												if (allExist)
												{
													it1.remove();
												}
											}
											if (aa.length == ob.length)
											{
												boolean NoSame = true;
												for (int i = 0; i < ob.length; i++)
												{
													if (aa[i] != ob[i])
													{
														NoSame = false;
														break;
													}
												}
												if (NoSame)
												{
													it1.remove();
												}
											}
										}
									}
								}
							}
							afterTable.addAll(oldTable);
							operands = new int[afterTable.size()][];
							operands = (int[][]) afterTable.toArray(operands);
						}
						// The marker entry must not reach the condition values.
						afterValues.remove("\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668");
						values = new String[afterValues.size()];
						values = (String[]) afterValues.toArray(values);
						count = values.length;
					}
					else if (values[0] == "\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668")
					{
						// The marker with no existing condition is simply dropped. A list holding
						// only the marker becomes empty.
						if (length != 1)
						{
							String temp[] = new String[length - 1];
							for (int i = 1; i < length; i++)
							{
								temp[i - 1] = values[i];
							}
							values = temp;
							count = values.length;
						}
						else
						{
							values = new String[0];
							count = 0;
						}
					}
				}
				
				if (blankCell)
					;
				// The blank entry takes one slot. With one chosen value, count becomes 2, so
				// ComData1 holds the value and ComData2 stays empty.
				if (preserveCase)
				{
					count++;
				}
				// One value gives a single equals test, and two give two equals tests joined by
				// setAndOrOr(true). With more, both comparisons are cleared and only the values
				// list carries the choice.
				if (count == 1)
				{
					// With preserveCase, count 1 means values is empty, so values[0] must not be
					// read.
					fc.setComData1(preserveCase ? "" : values[0]);
					fc.setComData2("");
					fc.setCompare1(1);
					fc.setCompare2(0);
					fc.setAndOrOr(false);
				}
				else if (count == 2)
				{
					String s1 = values[0];
					String s2 = preserveCase ? "" : values[1];
					fc.setComData1(s1);
					fc.setComData2(s2);
					fc.setCompare1(1);
					fc.setCompare2(1);
					fc.setAndOrOr(true);
				}
				else
				{
					fc.setComData1("");
					fc.setComData2("");
					fc.setCompare1(1);
					fc.setCompare2(0);
					fc.setAndOrOr(false);
				}
				fc.setValues(values);
			}
			fc.setTable(operands);
			fc.setEnabled(preserveCase);
			range.setSize(realRow, command);
			break;
		case 11:
		case 12:
		case 17:
			if(options!=null)
			{
				int rgb;
				// A Color always wins. Command 17 parses the option from its text, and the other
				// commands expect a Number.
				if (options instanceof Color)
					rgb = ((Color) options).getRGB();
				else if (command == 17)
					rgb = Integer.valueOf(options.toString()).intValue();
				else
					rgb = ((Number) options).intValue();
				fc.setHidden(command == 11);
				fc.setRangeOnly(command == 17);
				fc.setPriority(rgb);
			}
			// With no option the condition becomes exclusive, and the old priority is left as it
			// was.
			fc.setExclusive(options == null);
			range.setSize(realRow, command);
			break;
		default:
			range.setSize(realRow, command);
			break;
		}
		this.averageInvalid = false;
		// filter may set averageInvalid. In that case the column type is restored to oldHeight and
		// nothing is written back to the condition.
		filter(sheetModel, range, realRow, done ? autoFilter : null, caseSensitive);
		if (this.averageInvalid)
		{
			range.setSize(realRow, oldHeight);
			return;
		}
		switch (command)
		{
		case 2:
		case 3:
		case 5:
		case 6:
			// Commands 2 and 3 store compare type 6, and 5 and 6 store type 4. Each stores the
			// threshold that filter just computed.
			if (command == 2 || command == 3)
				fc.setCompare1(6);
			else
				fc.setCompare1(4);
			fc.setComData1(DoubleUtil.format(this.threshold));
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			break;
		case 13:
		case 14:
			if (command == 13)
				fc.setCompare1(3);
			else
				fc.setCompare1(5);
			fc.setComData1(DoubleUtil.format(this.threshold));
			fc.setCompare2(0);
			fc.setComData2("");
			fc.setAndOrOr(false);
			break;
		default:
			break;
		}
		// The condition is written back only after filtering, so any threshold stored above is
		// current.
		range.setMerge(realRow, fc);
		
		if(!done)
		{
			RangeEditHandler erm = (RangeEditHandler) sheetModel.getHandler(5);
			if (erm == null)
				erm = new RangeEditHandler(sheetModel);
			erm.setRange(range);
		}
		else
		{
			sheetModel.fireChange(34359738368L);
		}
		(sv.getControl()).refresh();
	}

	private boolean hasMarkedCell(SheetModel2 sheetModel, int row, int lineCol, int lastCol)
	{
		for (int k = lineCol; k <= lastCol; k++)
		{
			Object o = sheetModel.getCellValue(row, k);
			if (o instanceof CellValue)
			{
				CellValue value = (CellValue) o;
				FormulaToken[] fs = value.getItems();
				if(fs!=null&&fs.length>=3)
				{
					// Only a formula of exactly three tokens counts as marked.
					if(fs.length == 3 && fs[2].getCode() == 469
						&& fs[0] instanceof ShapeFormulaRef)
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setRule(FilterCondition r)
	{
		range.setMerge(row - range.getHiddenRows(), r);
	}

	@Override
	public FilterCondition getRule()
	{
		return ((AutoFilterRange) range).getConditionAt(row - range.getHiddenRows());
	}

	int getCurrentType()
	{
		return range.getRowHeights()[row - range.getHiddenRows()];
	}

	public int getCount(SheetModel2 sheetModel, int row, int operator)
	{
		fillIndexes = new IntList();
		colorList = new Vector();
		RangeEditHandler erm = (RangeEditHandler) sheetModel.getHandler(5);
		range = erm!= null?erm.getRange():null;
		if (range == null)
			return -1;
		int frameRow = range.getFrozenRow();
		lastIndex = range.getFrozenColumn();
		// The row argument is relative here. Adding getHiddenRows gives the absolute row, the
		// reverse of the offset used in applyCommand.
		int realRow = range.getHiddenRows() + row;
		hiddenRows = new boolean[lastIndex - frameRow];
		int h = range.getRowSize(row);
		// With no type set for this column, the flags are copied from the sheet's current hidden
		// rows.
		boolean fill = h > 0;
		if (!fill)
			copyHiddenFlags(sheetModel, hiddenRows, frameRow, lastIndex);
		
		updateColorFlags(sheetModel, fillIndexes, colorList, frameRow + 1, realRow, lastIndex, range.getRowSize(row));
		
		switch (operator)
		{
		case 0:
			// byRow adds one extra entry to the count, and autoColor does the same for colors.
			return byRow ? fillIndexes.size() + 1 : fillIndexes.size();
		case 1:
			return autoColor ? colorList.size() + 1 : colorList.size();
		default:
			return -1;
		}
	}

	private void filterByValue(SheetModel2 sheetModel, int rowIdx, int maxrow, int firstline, FilterCondition fc, IntList hiddenRows, IntList stuff, boolean blanks)
	{
		// With priority -1 a row is hidden only when its joined value exceeds cond. Otherwise any
		// row whose value differs from cond is hidden.
		boolean conditionFilter = fc.getPriority() == -1;
		int cond = 0;
		if (!fc.getExclusive())
		{
			// When the condition is exclusive, cond stays 0, so only rows with no format index
			// (match 0) stay visible.
			cond = Integer.valueOf(String.valueOf(fc.getPriority()));
		}
		int[] hidden = new int[] { -1, -1 };
		ConditionalFormat cf = (ConditionalFormat) sheetModel.getHandler(4);
		for (int i = getRange().getFrozenRow() + 1; i <= maxrow; i++)
		{
			hidden[0] = -1;hidden[1] = -1;
			sheetModel.setRowColor(i, Color.blue);
			if (cf != null)
				hidden = cf.getFormatIndex(sheetModel, i, firstline, true);

			// both format indexes joined as decimal digits give the value to compare
			int match;
			if (hidden[0] == -1 && hidden[1] == -1)
			{
				hidden[1] = 0;
				match = 0;
			}
			else
			{
				// Both indexes are joined as decimal text and parsed back. For example, {3, 0}
				// gives "30", which is 30, and {-1, 5} gives "-15", which is -15.
				match = Integer.valueOf(new StringBuilder(String.valueOf(String.valueOf(hidden[0]))).append(String.valueOf(hidden[1])).toString());
			}

			// Slot 0 of the flag array is row rowIdx + 1. A row already flagged stays hidden and
			// is not tested again.
			if (this.hiddenRows[(i - rowIdx - 1)])
			{
				if (!this.locked)
					if (!sheetModel.isRowHidden(i))
						sheetModel.setRowHidden(i, true, null);
			}
			else if (!conditionFilter && match != cond || conditionFilter && match > cond)
			{
				this.hiddenRows[(i - rowIdx - 1)] = true;
				if (!this.locked)
				{
					hiddenRows.add(i);
					sheetModel.setRowHidden(i, true, null);
				}
			}
			else if (!this.locked)
			{
				stuff.add(i);
				sheetModel.setRowHidden(i, false, null);
				// Each visible row overwrites priority and level, so the condition keeps the
				// indexes of the last visible row.
				fc.setPriority(hidden[1]);
				fc.setLevel(hidden[0]);
			}
		}
		// Rows are updated only when the sheet data reports a nonzero count for 80.
		if(sheetModel.getSheetData().getCount(80)>0)
		{
			RangeHelper.updateRows((rowIdx+1),maxrow,sheetModel);
		}
		if (blanks)
		{
			// fireChange runs only when blanks is set.
			sheetModel.fireChange(70368744177664L);
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.filterActive = visible;
	}

	@Override
	public boolean isEnabled()
	{
		return this.fillColorSet;
	}

	@Override
	public boolean isLocked()
	{
		return enabled;
	}

	@Override
	public boolean isReversed()
	{
		return this.byRow;
	}

	@Override
	public boolean isAutoFit()
	{
		return this.autoColor;
	}

	@Override
	public boolean isBold()
	{
		return this.customFilter;
	}

	@Override
	public boolean isItalic()
	{
		return this.autoApply;
	}

	@Override
	public Paint[] createPaints(SheetModel2 sheetModel2, int cellIndex)
	{
		int count = fillIndexes.size();
		AttrTable attrView=sheetModel2.getView().getAttrTable();
		ArrayList page = new ArrayList();
		ShapePaintCache[] shapes = new ShapePaintCache[count];
		AttributeStore as = (AttributeStore) sheetModel2.getAttributeStore();
		for (int k = 0; k < count; k++)
		{
			shapes[k] = as.getShape(fillIndexes.get(k));
			// Null paints are skipped, so the result can be shorter than fillIndexes.
			Paint p = shapes[k].getPaint(attrView,268435479, fillIndexes.get(k));
			if (p != null)
			{
				page.add(p);
			}
		}
		
		int size = page.size();
		Paint[] data = new Paint[size];
		for(int i=0;i<size;i++)
		{
			data[i] = (Paint) page.get(i);
		}
		return data;
	}

	
	public void reload(SheetModel2 sheetModel)
	{
		SpreadsheetView sv = sheetModel.getView();
		// The previous repaint state is restored in finally even if loading fails.
		boolean repainting = sv.isRepaintEnabled();
		try
		{
			sv.setRepaintEnabled(false);
			int key=210;
			Object data = sheetModel.getObject(key, 9);
			if (data instanceof int[])
			{
				int[] indexes = (int[]) data;
				SheetGrid grid = new AutoFilterRange(sheetModel, indexes[0]);
				
				RangeEditHandler rh = (RangeEditHandler) sheetModel.getHandler(5);
				if (rh == null)
					rh = new RangeEditHandler(sheetModel);
				rh.setRange(grid);
				
				CellRange cr = expandRect(sheetModel, grid, null);
				lastIndex = grid.getFrozenColumn();
				// lastIndex is extended to cover the expanded rectangle's last row.
				if(lastIndex<cr.getEndRow())
				{
					lastIndex = cr.getEndRow();
				}
				hiddenRows = new boolean[lastIndex - grid.getFrozenRow()];
				refreshRows(sheetModel, grid, -1, null);
			}
		}
		finally
		{
			sv.setRepaintEnabled(repainting);
		}
	}

	@SuppressWarnings("unused")
	private Vector createVector()
	{
		return new Vector();
	}

	public void setRange(SheetGrid r)
	{
		this.range = r;
	}

	public boolean isChecked(int index)
	{
		return this.hiddenRows[index];
	}
	public boolean hasFilterValues(SheetModel2 sheetModel2)
	{
		int key=216;
		// Only the presence of slot 2 under key 216 matters. A sheet-level clear with other
		// columns still active removes it.
		Object r = sheetModel2.getObject(key, 2);
		if(r!=null)
			return true;
		else
			return false;
		
	}

	@SuppressWarnings("unused")
	private double averageValue(SheetModel2 sheetModel, int first, int last, int col)
	{
		double sum = 0.0;
		int count = 0;
		for (int r = first + 1; r <= last; r++)
		{
			Object obj = sheetModel.getCellValue(r, col);
			obj = FilterUtils.getValue(obj);
			if (obj instanceof ErrorValue)
				return Double.NaN;
			if (obj instanceof Number)
			{
				double d = ((Number) obj).doubleValue();
				sum += d;
				count++;
			}
		}
		return count == 0 || Double.isInfinite(sum) ? Double.NaN : sum / count;
	}

	public int getCellIndex()
	{
		return this.row;
	}

	public void setCellIndex(int i)
	{
		this.row = i;
	}

	public SheetGrid getRange()
	{
		return this.range;
	}

	public void setLastIndex(int i)
	{
		lastIndex = i;
	}

	public boolean[] getChecked()
	{
		return this.hiddenRows;
	}

	public void setChecked(boolean[] r)
	{
		this.hiddenRows = r;
	}

	public boolean isHeaderRow()
	{
		return this.blankCell;
	}

	public int getMaxIndex()
	{
		return this.dialogMode;
	}

	public TreeMap getSortedValues()
	{
		return this.valueMap;
	}

	public HashMap toPropertyMap()
	{
		HashMap p = new HashMap();
		p.put("fillIndexs", getSelectedIndices(fillIndexes));
		p.put("fontColors", toColorArray(colorList));
		p.put("hasFillColor", fillColorSet);
		p.put("hasFontColor", enabled);
		p.put("isColorUseful", colorUseful);
		p.put("hasNoFill", byRow);
		p.put("hasAutoColor", autoColor);
		return p;
	}

	
	public ConditionState copy()
	{
		ConditionState r = new ConditionState();
		r.range = this.range;
		r.lastIndex = this.lastIndex;
		// Flags are cloned so the copy can change them independently, while range stays shared.
		r.hiddenRows = (this.hiddenRows != null ? (boolean[]) this.hiddenRows.clone() : null);
		r.threshold = this.threshold;
		r.locked = this.locked;
		r.dirty2 = this.dirty2;
		r.row = this.row;
		r.averageInvalid = this.averageInvalid;
		r.byRow = this.byRow;
		r.done=isDone();
		// If the shared range points at this state, it is repointed to the copy.
		if(r.range!=null&&r.range.getFilter()!=null && r.range.getFilter().equals(this)){
			r.range.setFilter(r);
		}
		return r;
	}
	private void loadRange(SheetModel2 sheet, SheetGrid newRange,boolean mTable,CompoundEdit edit)
	{
		SpreadsheetView sv=sheet.getView();
		TableStyleManager sm = (TableStyleManager) sv.getManager(10);
		Vector selection = sheet.getSelection();
		AutoFilter filter = null;
	
		if(sm != null)
			if(selection != null && selection.size() > 0)
				filter = sm.findAutoFilter(sheet, sheet.getActiveRow(), sheet.getActiveColumn(),sheet.getActiveRow(),sheet.getActiveColumn());
		if(filter != null)
			mTable = true;
		// done is forced true when the active cell lies in a table autofilter.
		done=mTable;
		range = newRange;
		if (edit != null && newRange!=null)
		{
			ConditionState c=newRange.getFilter();
			SheetGrid newR=null;
			boolean[] flags;
			if(mTable){
			if(filter!=null)
			{
				// The undo command gets a clone taken before this range is reset below.
				newR=(AutoFilterRange) ((AutoFilterRange)filter.getFilterState()).clone();
			}}
			else{
				RangeEditHandler erm= (RangeEditHandler) sheet.getHandler(5);
				newR = erm!=null?(AutoFilterRange) ((AutoFilterRange) erm.getRange()).clone():null;
			}
			// Without saved flags, an all-false array sized to the cloned range is used.
			if(c==null||c.getChecked()==null)
				flags=new boolean[newR.getFrozenColumn()-newR.getFrozenRow()];
			else
				flags=(boolean[]) c.getChecked().clone();
			//提交记录命令
			edit.addEdit(new FormatUndoCommand(c,newR,sheet,filter,flags,2));
		}
		
		((SheetShapeModel) sheet.getShapeModel()).getSelectionModel().setSelection(null);
		RangeEditHandler erm = (RangeEditHandler) sheet.getHandler(5);
		if (range != null) 
		{
			int len = range.getHiddenColumns() - range.getHiddenRows() + 1;
			int[] saveSpan = new int[len];
			// Each column's size is read before its span is set to -1.
			for (int h = 0; h < len; h++)
			{
				saveSpan[h] = range.getColumnSize(h);
				range.setSpan(h, -1);
			}
			FilterCondition[] conditions = ((AutoFilterRange) range).getConditions();
			if (conditions != null && conditions.length > 0)
			{
				// Every condition's type, data item and formats are cleared.
				for (int i = 0; i < conditions.length; i++)
				{
					conditions[i].setType(((byte) -1));
					conditions[i].setDataItem(null);
					conditions[i].setFormats(null);
				}
			}
			if(!mTable){
				if (erm == null)
					erm = new RangeEditHandler(sheet);
	
				erm.setRange(range);
			}
		}
		RangeLayout rl = null;
		if (mTable)
		{
			if (filter != null&&filter.getFilterState()!=null)
			{
				rl = filter.getPopup();	
			}
		}
		else
		{
			SheetView view=(SheetView) sv.getControl().getActiveFrame().getActiveView();
			if(view!=null)
			{
				rl = view.getFloatingBar();
			}
		}
		if(rl!=null){
			// The cell index is reset before the layout takes the new range.
			rl.setCellIndex(-1, -1);
			rl.applyModel(range);
		}

	
	}
}
