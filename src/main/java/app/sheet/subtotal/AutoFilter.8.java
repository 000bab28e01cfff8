package app.sheet.subtotal;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CellOperations;
import emo.system.MessageBox;

import app.numfmt.ArgSeparator;
import app.numfmt.FormatTypeParser;
import app.sheet.edit.AddressFormat;
import app.sheet.edit2.MergeRegionManager;
import app.names.DefinedName;
import app.sheet.calc.RecalcController;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.sync.RangeHelper;
import app.sheet.view.SheetView;
import app.format2.CellStyle2;
import app.task.CellRangeUndo;
import app.format.presets.FormatConstants;
import sheet.edit.CompoundEdit;
import java.util.Vector;

/**
 * Inserts a SUBTOTAL row or column into the current table selection and keeps the table selection
 * in step with any column the step adds.
 */
public class AutoFilter extends DefinedName implements CellOperations {

    SheetModel2 sheet;
    private CellRange selection;
    
    boolean anchorLeft = true;
    boolean anchorTop;
    public int mode = -1;
    
    private CellData[] filterItems;
    boolean dirty2;
    public SheetGrid attributeHolder;
    boolean autoFit2 = true;
    private CellRange lastRange;

    /**
     * changeRow picks where the results go: true writes one result per data row into the column
     * just past the selection, false writes one per column into a single row. mode is set before
     * any early return, so it changes even when nothing is inserted.
     */
    public void insertSubtotal(String func, boolean changeRow, boolean skipRender, boolean addTitle){
    	if (changeRow) {
    		mode = 1;
		}
    	else {
    		mode = 3;
		}
    	SheetView view = (SheetView) sheet.getSpreadsheetView().getMainControl().getActiveView();
		if (view == null) {
			return;
		}
		SpreadsheetView spreadsheet = sheet.getSpreadsheetView();
        SheetModel2 model = spreadsheet.getActiveSheet();
        if (model == null) {
			return;
		}
		// A negative function code means func is not recognized, and nothing is changed.
		int funcCode = this.functionCode(func);
		if (funcCode < 0) {
			return;
		}
		Vector range = SheetUtils.getSelectedRanges(model, view.getSelectedRegion());
		// Only a single contiguous selected range is handled. An empty or multi-area selection
		// returns without changes.
		if (range == null || range.size() != 1) {
			return;
		}
		// The recalc and event flags are read before events are switched off. The finally block
		// restores the event flag; the early return on a cancelled prompt has to restore it by
		// itself because it is still outside the try.
		boolean all = spreadsheet.isAutoRecalc();
    	boolean enable = spreadsheet.isEventsEnabled();
    	spreadsheet.setEventsEnabled(false);
		
		String titleName = this.localizedFunctionName(func);	
		Object result = null;
		CellRange cellRange = (CellRange) range.get(0);
		// The getters differ by orientation: in column mode startRow holds a column index, the
		// last column, and endRow holds the last row. Callers must not read them as row numbers.
		int startRow = changeRow ? cellRange.getLastCol() : cellRange.getLastRow() ;
		int endRow = changeRow ? cellRange.getLastRow() : cellRange.getLastCol();
		int startCol = changeRow ? cellRange.getFirstRow() : cellRange.getFirstCol();
		
		boolean exitRowContnet = false;
        if (changeRow) {
        	// The target column is the first visible column to the right. Hidden columns are
        	// skipped, so with the last selected column at 5 and column 6 hidden, the target is 7.
        	startRow ++;
        	while (model.isHidden(startRow)) {
        		startRow++;
        	}
        	exitRowContnet = hasAnyCell(startCol, startRow, endRow, startRow);
        }
        // The warning is shown only when the target already holds data and auto recalculation is
        // off. A result of 2 cancels the whole step.
        if (exitRowContnet && !all) {
            int i = MessageBox.showMessage("w20121");
            if (i ==  2){
            	spreadsheet.setEventsEnabled(enable);
                return;
            }
        }
		
        try {
            
            CompoundEdit edit = new CompoundEdit();
            int fromRow = cellRange.getStartRow(), fromCol = cellRange.getStartCol(), toRow = cellRange.getEndRow(), toCol = cellRange.getEndCol();
            		
            // addOne is the first column that is summed. When a title takes the first column, the
            // sums start one column to the right.
            int addOne = fromCol;
            if (addTitle) {
				addOne++;
			}
            if (!changeRow) {
            	 if (!anchorTop) {
                     // When the table is not top-anchored, cells are shifted first to free a row.
                     // If the shift fails, the method stops before anything is written; the
                     // finally block still restores events.
                     if (!shiftCells(true, edit)) {
                         return;
                     }
                 }
            	// In row mode, col holds the row index that receives the results, the last row of
            	// the selection. It is passed as the row argument of setCellValue.
            	int col = selection.getLastRow();
            	
            	// A header row at the top of the selection is left out of the summed rows, unless
            	// it is the only row.
            	if (anchorLeft && fromRow == selection.getFirstRow()) {
                    if(toRow != selection.getFirstRow()){
                    	fromRow += 1;
                    }
                }
            	
             	// A total row at the bottom of the selection is left out, unless it is the only
             	// row, so the new formula does not count itself.
             	if (anchorTop && toRow == selection.getLastRow()) {
                    if(fromRow != selection.getLastRow()){
                    	toRow -= 1;
                    }
                }
            	
             	for (int i = fromCol; i <= toCol; i++) {
        			
        			String functionParams = null;
        			String functionParams2 = null;
        			if ("QA_SUBTOTAL".equals(func)) {
        				// When the summed rows match the whole table, a reference relative to the
        				// table is used. Otherwise an explicit address is built from addOne.
        				if (fromRow == getTableRange().getStartRow() && toRow == getTableRange().getEndRow()) {
							functionParams =  SheetUtils.rangeReference(fromRow, addOne, toRow, i, col, i, model, true);
						}
						else {
							functionParams = SheetUtils.cellReference(addOne, fromRow, 1, 1) + ":" + SheetUtils.areaReference(i, selection.getEndRow(), i, toRow, 1, 1, false,
									SheetFormulaUtil.isR1C1Style());
	
						}
					}
        			else if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
        				functionParams = SheetUtils.rangeReference(fromRow, i, toRow, i, col, i, model, true);
						if (getTableRange().getStartRow() == fromRow && getTableRange().getEndRow() == toRow) {
							functionParams2 = SheetUtils.rangeReference(fromRow, fromCol, toRow, toCol, col, i, model, true);
							}
						else if (SheetFormulaUtil.isR1C1Style()) {
							functionParams2 = SheetUtils.rangeReference(fromRow, fromCol, toRow, toCol, col, i, model, true);
						}else {
							functionParams2 = AddressFormat.rangeAddress(fromRow, fromCol, toRow, toCol);
						}
					}
					else if (!"QA_SUBTOTAL".equals(func)) {
						functionParams = SheetUtils.rangeReference(fromRow, i, toRow, i, col, i,
								model, true);
					}
        			
        			Object value = null;
        			try {
        				String formula;
        				if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
        					formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")"+"/"+"SUBTOTAL"+'('+funcCode+ArgSeparator.separator()+functionParams2+")";
						}
						else {
							formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")";
						}
        				// When addTitle is set and there is more than one column, the first column
        				// gets the title text instead of a formula.
        				if (i == fromCol && addTitle && fromCol != toCol) {
        					value = titleName;
        				}
        				else {
        					value = FormulaUtil.parseFormula(formula, model, selection.getEndRow(),
        							i);
        				}
					} catch (Exception e) {
						// a formula that cannot be parsed leaves the cell empty
					}
        			// With auto recalc on, the parsed formula is evaluated right away. Its
        			// computed value is what gets stored, not the formula object.
        			if (all) {
        				if (value instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) value, model,
        							toRow, i);
        					
        					model.setCellValue(col, i,
	    							((SheetStorage) value)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellValue(col, i, value,
	    							edit);
						}
					}
        			else {
        				model.setCellValue(col, i, value,
    							edit);
					}
        			CellStyle2 property = new CellStyle2(model);
    				CellStyle2 pro2 = model.getCellStyle(col, i);
    				if (pro2 != null) {
    					property.copyFrom(pro2);
    				}
    				//计数特殊处理
    				if (value instanceof SheetStorage) {
    					if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 6;
    						property.formatCode = "0.00%";
    					}
    					else if ("COUNTA".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 0;
    						property.formatCode = "General";
						}
					}
        			property.setModified(true);
        			model.setCellStyle(col, i, property, false, edit);
				}
				 
				// With auto recalc off, the written row is recalculated explicitly here so it does
				// not keep stale values.
				if(!all){
	            	RecalcController.recalcRange(
							spreadsheet, model, col, fromCol,
							col, toCol,true);
	            }
				
				RangeHelper.refreshRange(spreadsheet, model,
						col, fromCol, 1, toCol - fromCol + 1, true);
				//是否可以合并单元格
				if (model.getRowAttribute(selection.getLastRow())!=model.getRowAttribute(selection.getLastRow()-1)) {
					CellRange range2 = new CellRange(col, fromCol, col, toCol);
					model.mergeCells(new CellRange[] { range2 }, edit);
				}
                
			}
            else {
            	// The selection is copied before it is widened further down, so lastRange keeps
            	// the old bounds.
            	lastRange = new CellRange(selection);
            	// flag is worked out before fromRow is moved past a header, because the later
            	// tests need the original header position.
            	boolean flag = anchorLeft && fromRow == selection.getFirstRow() ? true : false;
                int row = startRow;
				String tableName = "QA";
            	if (anchorLeft && fromRow == selection.getFirstRow()) {
                    if(toRow != selection.getFirstRow()){
                    	fromRow += 1;
                    }
                }
            	if (anchorTop && toRow == selection.getLastRow()) {
                    if(fromRow != selection.getLastRow()){
                    	toRow -= 1;
                    }
                }
            	// When the selection is reduced to one interior row and the target is the column
            	// just past it, the whole table's rows are summed instead.
            	if (startRow == toCol + 1 && fromRow==toRow && selection.getLastCol() == toCol && (!anchorTop || fromRow != selection.getLastRow()) && (!anchorLeft || fromRow != selection.getFirstRow())) {
                    fromRow = getTableRange().getStartRow();
                    toRow = getTableRange().getEndRow();
                }
	
            	MergeRegionManager mm = (MergeRegionManager) model.getRegionManager(2);
				if (mm == null) {
					mm = new MergeRegionManager(model);
				}
				// Merges in the target column are removed over the rows that will be written, so
				// each row can hold its own formula.
				mm.unmerge(fromRow, row, toRow, row, true, edit);
				if (fromRow == getTableRange().getStartRow() && toRow == getTableRange().getEndRow()) {
					
					int formatIndex3 = model.getStyleIndex(selection.getFirstRow(), row);
					CellStyle2 property2 = model.getSpreadsheetView().getStylePool()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
					// When the target column sits just past the table, the table is about to grow
					// by one column. The undo for the new header cell is recorded before the
					// header is written.
					if (row == getTableRange().getEndCol()+1) {
						edit.addEdit(new CellRangeUndo(model, selection.getFirstRow(), selection.getLastCol()+1,
								selection.getFirstRow(), selection.getLastCol()+1));
						model.setCellValue(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireSheetChanged(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol()+1,
												selection.getFirstRow(), selection.getLastCol()+1) },
										tableName, 26, false, edit);
					}
					else if (flag) {
						model.setCellValue(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireRangeChanged(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
                    }
				}
				else if (anchorLeft && fromRow == selection.getFirstRow()
						&& toRow == selection.getFirstRow()) {
					String functionParams = null;
					if ("COUNTA".equals(func)) {
						functionParams = SheetUtils.rangeReference(fromRow, fromCol, fromRow,
                                toCol, fromRow, row, model, true);
					}
					
					try {
						if ("COUNTA".equals(func)) {
							result = FormulaUtil
									.parseFormula("=" + func +"("+ functionParams +")", model,
											fromRow, toCol);
						}
					} catch (Exception e) {
						result = null;
					}
					
					if (all) {
        				if (result instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) result, model,
        							selection.getFirstRow(), toCol);
        					
        					model.setCellValue(selection.getFirstRow(), row,
	    							((SheetStorage) result)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellValue(selection.getFirstRow(), row, result,
	    							edit);
						}
					}
        			else {
        				// Without auto recalc, a header placed inside or just next to the table
        				// shows "0" until it is recalculated.
        				if (row <= getTableRange().getEndCol() +1) {
        					model.setCellValue(selection.getFirstRow(), row, "0", edit);
						}
        				else {
        					model.setCellValue(selection.getFirstRow(), row, result,
    								edit);
						}
					}
					int formatIndex3 = model.getStyleIndex(fromRow, row);
					CellStyle2 property2 = model.getSpreadsheetView().getStylePool()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
					model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
					
					if (row == getTableRange().getEndCol() + 1) {
						// The selection swap is recorded before setBounds widens it by one column,
						// so undo can bring back the earlier bounds.
						edit.addEdit(new SettingSwapAction(this, selection, 0));
						edit.addEdit(insertOrDeleteRange(attributeHolder.getState(), selection.getFirstRow(), selection.getFirstCol(), selection
								.getLastRow(), selection.getLastCol() + 1, false));
						selection.setBounds(selection.getFirstRow(), selection.getFirstCol(), selection
								.getLastRow(), selection.getLastCol() + 1);
						
						fillSeries(edit, fromCol, row, 2);
						spreadsheet
								.fireSheetChanged(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol() + 1,
												selection.getFirstRow(), selection.getLastCol() + 1) },
										tableName, 26, false, edit);
					}
					else  {
						spreadsheet
								.fireRangeChanged(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
					}

                    // After the header row is filled in, the data rows start one row lower.
                    fromRow++;
				}
				else {
					int formatIndex3 = model.getStyleIndex(selection.getFirstRow(), row);
					CellStyle2 property2 = model.getSpreadsheetView().getStylePool()
							.getStyle(formatIndex3);
					CellStyle2 pro2 = new CellStyle2(model);
					pro2.copyFrom(property2);
					pro2.setModified(true);
				
					if (row == getTableRange().getEndCol()+1) {
						// The table is widened only when the target column was empty. An occupied
						// column keeps the current table bounds.
						if (!exitRowContnet) {
							edit.addEdit(new SettingSwapAction(this, selection, 0));
							edit.addEdit(insertOrDeleteRange(attributeHolder.getState(), selection.getFirstRow(), selection.getFirstCol(), selection
									.getLastRow(), selection.getLastCol() + 1, false));
							selection.setBounds(selection.getFirstRow(), selection.getFirstCol(), selection
									.getLastRow(), selection.getLastCol() + 1);
							
							fillSeries(edit, selection.getFirstCol(), row, 2);
							spreadsheet
									.fireSheetChanged(
											new SheetModel2[] { model },
											new CellRange[] { new CellRange(
													selection.getFirstRow(), selection.getLastCol() + 1,
													selection.getFirstRow(), selection.getLastCol() + 1) },
											tableName, 26, false, edit);
						}
					}
					else if (flag) {
						model.setCellValue(selection.getFirstRow(), row, titleName, edit);
						model.setCellStyle(selection.getFirstRow(), row, pro2, false, edit);
						spreadsheet
								.fireRangeChanged(
										new SheetModel2[] { model },
										new CellRange[] { new CellRange(
												selection.getFirstRow(), selection.getLastCol(),
												selection.getFirstRow(), selection.getLastCol()) },
										25,
										edit);
                    }
				}
				
				// The style index of the first data cell is read once. It is the fallback number
				// format when auto recalc is off.
				int formatIndex = model.getStyleIndex(fromRow, fromCol);
				
				for (int i = fromRow; i <= toRow; i++) {
					
					String functionParams = null;
        			String functionParams2 = null;
        			
        			if (func.equals("QA_SUBTOTAL")) {
        				functionParams = SheetUtils.cellReference(addOne, fromRow, 1, 1) + ":" + SheetUtils.areaReference(row, i, toCol, i, 1, 1, false,
								SheetFormulaUtil.isR1C1Style());
					}
        			else if (func.equals("QA_SUBTOTAL_PERCENTAGE")) {
        				functionParams = SheetUtils.rangeReference(i, fromCol, i, toCol, i, row, model, true);
        				if (getTableRange().getFirstRow() == fromRow && getTableRange().getLastRow() == toRow) {
							functionParams2 = SheetUtils.rangeReference(fromRow, fromCol, toRow, toCol, i, row, model, true);
						}
						else if (SheetFormulaUtil.isR1C1Style()) {
							functionParams2 = SheetUtils.rangeReference(fromRow, fromCol, toRow, toCol, i, row, model, true);
						}else {
							functionParams2 = AddressFormat.rangeAddress(fromRow, fromCol, toRow, toCol);
						}
					}
					else {
						functionParams = SheetUtils.rangeReference(i, fromCol, i, toCol, i, row, model, true);
					}
					
					Object value = null;
					try {
						String formula;
						if ("QA_SUBTOTAL".equals(func)) {
							// A target column that lies outside the table, more than one column
							// past its end, gets SUM instead of SUBTOTAL.
							if (row <= getTableRange().getEndCol() +1) {
								formula = "=SUBTOTAL("+funcCode+ArgSeparator.separator()+functionParams+")";
							}
							else {
								formula = "=SUM("+functionParams+")";
							}
						}
						else if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
							// The SUBTOTAL denominator is used only when the target column was
							// empty and lies inside the table or just next to it. Otherwise both
							// parts use SUM.
							if (!exitRowContnet && row <= getTableRange().getEndCol() +1) {
								formula = "=SUM("+functionParams+")"+"/"+"SUBTOTAL"+'('+funcCode+ArgSeparator.separator()+functionParams2+")";
							}
							else {
								formula  = "=SUM("+functionParams+")"+"/"+"SUM"+'('+functionParams2+")";
							}
						}
						else {
							formula = "=" + func +"("+ functionParams +")";
						}
						value = FormulaUtil.parseFormula(formula, model, i, selection.getEndCol());
					
					} catch (Exception e) {
						// a formula that cannot be parsed leaves the cell empty
					}
					
					if (all) {
        				if (value instanceof SheetStorage) {
        					CellEvaluator.recalcCell(
        							(SheetStorage) value, model,
        							i, toCol);
        					
        					model.setCellValue(i, row,
	    							((SheetStorage) value)
	    									.getValue(), edit);
						}
        				else {
        					model.setCellValue(i, row, value,
	    							edit);
						}
					}
        			else {
    					model.setCellValue(i, row, value,
								edit);
					}
        			CellStyle2 property = new CellStyle2(model);
    				CellStyle2 pro2 = model.getCellStyle(i, row);
    				if (pro2 != null) {
    					property.copyFrom(pro2);
    				}
    				if (value instanceof SheetStorage) {
    					if ("QA_SUBTOTAL_PERCENTAGE".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 6;
    						property.formatCode = "0.00%";
    					}
    					else if ("COUNTA".equals(func)) {
    						property.hasFormat = true;
    						property.formatType = 0;
    						property.formatCode = "General";
						}
						else {
							// For other functions, the number format is taken from the source data
							// cell. With auto recalc on, each row's own first cell is used;
							// otherwise the format read before the loop is used.
							int formatIndex2 = -1;
							if (all) {
								formatIndex2 = model.getStyleIndex(i, fromCol);
    						}else {
    							formatIndex2 = formatIndex;
							}
	    					CellStyle2 property2 = model.getSpreadsheetView().getStylePool()
	    								.getStyleAt(formatIndex2);
							
							// pickNumberFormat may return null. In that case the target cell keeps
							// its copied format.
							property2 = pickNumberFormat(model, i, row, property2);
							if (property2 != null) {
								property.hasFormat = property2.hasFormat;
	    						property.formatType = property2.formatType;
	    						property.formatCode = property2.formatCode;
							}
								
						}
						
    				}
    				property.setModified(true);
    				model.setCellStyle(i, row, property, false, edit);
    				
    			}
				if(!all){
	            	RecalcController.recalc(
							spreadsheet, model, fromRow, row,
							toRow, row);
	            }
				RangeHelper.refreshRange(spreadsheet, model,
						fromRow, row, toRow - fromRow + 1, 1, true);
			}
            
            // The compound edit is closed before it is committed, so the whole insertion undoes as
            // one step.
            edit.end();
			view.getController().notifyChange(33554432L);
			if (edit != null) {
				SheetFormulaUtil.commitEdit(edit, spreadsheet,
						"\u6dfb\u52a0\u603b\u8ba1\u516c\u5f0f");
			}
            model.getSpreadsheetView().getMainControl().indicator.setState(0);
            
		} finally {
			spreadsheet.setEventsEnabled(enable);
		}
    }
    
    /**
     * Picks between the existing format of the target cell and the format from the source cell.
     * Type 11 is first resolved from its format code. If the target format is a non-default custom
     * one, it is kept. Otherwise the source type decides. Null means neither one is chosen.
     */
    private CellStyle2 pickNumberFormat(SheetModel2 model, int row, int col, CellStyle2 currentFormat) {
    	if (currentFormat == null) {
			return null;
		}
    	CellStyle2 property2 = model.getCellStyle(row, col);
    	if (property2 == null) {
			return currentFormat;
		}
    	int type = property2.formatType;
        if (type == 11) {
        	type = FormatTypeParser.parseType(property2.formatCode);
        }
        
        int type2 = currentFormat.formatType;
        if (type2 == 11) {
        	type2 = FormatTypeParser.parseType(currentFormat.formatCode);
        }
        
    	switch (type) {
		case 0:
			return currentFormat;
		case 1:
			return property2;
		case 2:
			return property2;
		case 4:
			// A target cell that still has the default code for its type is treated as
			// unformatted. The break lets the source format decide.
			String formatCode = FormatConstants.formatCodes[0];
			if (property2.formatCode.equals(formatCode)) {
				break;
			}
			return property2;
		case 3:
			String formatCode2 = "_ [$\u00a5-804]* #,##0.00_ ;_ [$\u00a5-804]* -#,##0.00_ ;_ [$\u00a5-804]* \"-\"??_ ;_ @_ ";
			if (property2.formatCode.equals(formatCode2)) {
				break;
			}
			return property2;
		case 5:
			return property2;
		case 6:
			if (property2.formatCode.equals("0.00%")) {
				break;
			}
			return property2;
		case 7:
			if (property2.formatCode.equals("# ?/?")) {
				break;
			}
			return property2;
		case 8:
			if (property2.formatCode.equals("0.00E+00")) {
				break;
			}
			return property2;
		case 10:
			return property2;
		case 11:
			return property2;
		default:
			break;
		}
    	
		// The second switch compares the source type. When both types match, the target cell's own
		// variant is kept.
		switch (type2) {
		case 1:
			return property2;
		case 2:
			return currentFormat;
		case 4:
			if (type == 4) {
				return property2;
			}
			return currentFormat;
		case 3:
			if (type == 3) {
				return property2;
			}
			return currentFormat;
		case 0:
			return property2;
		case 5:
			return currentFormat;
		case 6:
			if (type == 6) {
				return property2;
			}
			return currentFormat;
		case 7:
			if (type == 7) {
				return property2;
			}
			return currentFormat;
		case 8:
			if (type == 8) {
				return property2;
			}
			return currentFormat;
		case 10:
			return currentFormat;
		case 9:
			return currentFormat;
		case 11:
			return currentFormat;
		default:
			break;
		}
    	return null;
    }
    
    public void applySubtotalQuick(String func, boolean changeRow) {
        applySubtotal(func, changeRow, null);
    }
}
