package emo.spreadsheet;

import app.chart.data.ChartObject;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import app.data.numfmt.FormatException;
import app.numfmt.FormatTypeParser;
import g.i.sheetselect.RowRangeInsertDialog;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.macro.record.sheet.CellEntryRecorder;
import app.macro.record.sheet.FormulaWriter;
import app.layout.CellRangeComparator;
import app.layout.RangeStyler;
import app.range.undo.CellEditor2Edit;
import app.task.CellRangeUndo;
import app.value.CellValue;
import app.view.control.ControlEditor;
import app.rich.kit.text.TextRun;
import sheet.formula.text.FormulaUtil;
import formula.eval.FunctionCalculator;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.RangeHelper;
import emo.interfaces.spreadsheet.Updatable;
import app.sheet.paste.ChangeBuilder;
import app.sheet.paste.ClipItemFactory;
import app.sheet.frame.SheetView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.CellTextBuilder;
import app.pivot.SheetInteractions;
import app.sheet.view.panel.CellFormat;
import app.format2.CellStyle2;
import app.dalsavia.CellSyncSender;
import app.sync.event.cell.ConditionalFormatting;
import game.commonkit.InsertQueue;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.doors.IntObjectTable;
import emo.spreadsheet.SheetContext;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.Arrays;
import java.util.Vector;

public class CellEditor2 extends SheetModelBase implements Disposable,SpreadsheetView,Runnable{
	
	SheetContext se;
	
	public SheetFlags styles;
	
	private IntObjectTable intTable;
	
	private SheetModel2 activeCell;
	
	public CellStyle2 baseStyle;
	
	private int[] indices;
	
	private int[] altIndices;
	
	private ConditionalFormatting conditionalFormatting;
	
	public int activeIndex2 = -1;
	
	public int lastIndex = -1;
	
	private int counter;
	
	private int mode;
	
	private Updatable chartEditor;
	
	private Object extraData;
	
	private boolean stateFlag;
	
	private Vector pending = new Vector();
	
	boolean busy;
	
	private int stateCode;
	
	boolean locked = false;
	
	public transient boolean dirty2;
	
	@Override
	public Object commitInput(SheetModel2[] allcell,
			CellRange[] allrange, Object setValue, int desRowLen,
			int desColLen, int excludeType, CellStyle2 newStyle,
			boolean useOwnRec, int invokeState) {
		AppContext2.setBusyFlag(true);
		boolean canSetValue = isEnabled();
		try {
			// -1 means the value was refused and Boolean false is returned. 1 means the setter
			// dealt with it and there is nothing more to do.
			int MVLen = SheetInteractions.setCellValue(allcell[0], desRowLen, desColLen, setValue);
			if (MVLen == -1)
				return false;
			if (MVLen == 1)
				return null;

			if (setValue == null) {
				RecalcController.notifyEdit(getAppContext(), this);
				return null;
			}

			boolean fromTextRun = false;
			String setValueString;
			
			if (setValue instanceof TextRun) {
				setValueString = SheetUtils.getTrimmedText((TextRun) setValue);
				fromTextRun = true;
			} else {
				setValueString = setValue.toString();
			}
			// Entering an empty string into a single empty cell, with no exclusion type, changes
			// nothing. The view is only notified.
			if (setValueString.length() == 0 && excludeType == 0 && allcell.length == 1 && allcell[0].getCellObject(desRowLen,desColLen) == null) {
				RecalcController.notifyEdit(getAppContext(), this);
				return null;
			}
			
			setSuppressed(false);

			boolean hasBorder = false;
			if (excludeType == 0) {
				// While a door hit is active, a clear placement is needed. Otherwise the w10203
				// message key is returned, and also shown when useOwnRec is set. A clear placement
				// sets hasBorder, so door windows are checked again before writing.
				if (DoorStateCache.isDoorHit(this)) {
					if (!DoorStateCache.isDoorPlacementClear(getName(), allcell, allrange)) {
						if (useOwnRec) {
							MessageBox.show("w10203");
						}
						return "w10203";
					} else {
						hasBorder = true;
					}
				}
			}

			// On a sheet for which isLocked2 is true, mode 2 is handled as mode 1.
			if ((isLocked2() && (excludeType == 2))) {
				excludeType = 1;
			}

			String p1 = "";
			String setValueStringSave = "";
			clearPending();
			CompoundEdit comEdit = new CompoundEdit();
			Object price = null;
			
			if (setValueString != null && setValueString.length() > 0) {
				try {
					setValueStringSave = setValueString;
					p1 = setValueStringSave;
					// The undo label is cut to 29 characters plus "...". A 40-character entry
					// becomes 32 characters. p1 keeps the full text for the recorders.
					if (setValueStringSave.length() > 32) {
						setValueStringSave = setValueStringSave.substring(0, 29);
						setValueStringSave += "...";
					}
					SheetModel2 currentSgt = getActiveSheet();
					boolean f1 = SheetUtils.isTextLiteral(setValueString);
					boolean f2 = false;
					// Text literals and cells accepted by isCellWritable keep the entered value unparsed
					if (f1 || (f2 = isCellWritable(currentSgt, desRowLen, desColLen))) {
						if (newStyle == null) {
							newStyle = new CellStyle2(this);
						}
						newStyle.explicitFormat = true;
						newStyle.textFlag = f1;
						if (f2 && fromTextRun) {
							Object localObject3 = FormulaUtil.parseOperand(setValueString, currentSgt);
							if ((localObject3 instanceof SheetStorage))
								price = setValueString;
							else
								price = setValue;
						} else {
							price = setValue;
						}
					} else {
						boolean f3 = isR1C1();
						price = FormulaUtil.parseFormula(setValueString, currentSgt, excludeType == 2 ? (short) 2 : (short) 0, desRowLen,
								desColLen, f3);
						// An "=" entry that did not parse to a SheetStorage, or that was parsed as
						// R1C1 while containing no R or C, is parsed again in the other reference
						// style.
						if (setValueString.startsWith("=")
								&& ((!(price instanceof SheetStorage))
										|| (f3 && setValueString.toUpperCase().indexOf("R") == -1
												&& setValueString.toUpperCase().indexOf("C") == -1))) {
							price = FormulaUtil.parseFormula(setValueString, currentSgt, excludeType == 2 ? (short) 2 : (short) 0, desRowLen,
									desColLen, !f3);
						}
						// Numbers get a fresh style, discarding any style passed in, so only
						// formula-derived format info is merged below.
						if ((price instanceof Number)) {
							newStyle = new CellStyle2(this);
							newStyle.explicitFormat = true;
						} else {
							if (newStyle == null) {
								newStyle = new CellStyle2(this);
							}
							newStyle.explicitFormat = true;
							if ((price instanceof String)) {
								if (((String) price).length() == 0) {
									price = null;
								} else {
									newStyle.textFlag = SheetUtils.isTextLiteral((String) price);
									// A parse that returned the input text unchanged keeps the
									// original object, so TextRun attributes are not lost.
									if (price.equals(setValueString)) {
										price = setValue;
									}
								}
							}
						}
						CellStyle2 sObj = FormulaUtil.buildFormulaInfo(this, null);
						newStyle.mergeFrom(sObj);
					}
					int p2;
					if (fromTextRun) {
						if(setValueString.indexOf('\n') != -1 || setValueString.indexOf('\r') != -1){
							newStyle.multiLine = true;
							newStyle.multiLineWrap = true;
						}
					}
					if (newStyle.textFlag) {
						if ((price instanceof String)) {
							// Text literal strings lose their first character, the literal marker
							// detected by isTextLiteral.
							price = ((String) price).substring(1);
						} else {
							if ((price instanceof RowSpanElement)) {
								CellTextBuilder.applyAttrsTo(currentSgt, (RowSpanElement) price);
							}
						}
					}
					// Reconciles the format detected while parsing with the cell's existing one.
					// formatSet is cleared where the existing format is kept. When the existing
					// kind is 9, the raw string is stored instead of the number.
					if ((price instanceof Number)) {
						CellStyle2 origStyle = RangeStyler.resolveStyle(styles,
								getActiveSheet(), desRowLen, desColLen);
						if ((origStyle != null) && (origStyle.formatSet)) {
							int nType = origStyle.formatKind;
							if (nType == 11) {
								nType = FormatTypeParser.resolveType(origStyle.formatCode);
							}
							if (nType == 11) {
								if ((newStyle.formatSet) && (newStyle.formatKind != 0)
										&& (newStyle.formatKind != 4)
										&& (newStyle.formatKind != 5)) {
									newStyle.formatKind = nType;
									newStyle.formatCode = origStyle.formatCode;
								}
							} else if (nType == 9) {
								price = setValueString;
							} else if (nType == newStyle.formatKind) {
								newStyle.formatSet = false;
							} else if ((nType == 1) && (newStyle.formatKind == 8)) {
								newStyle.formatSet = false;
							} else if (nType == 5) {
								p2 = FormatTypeParser.resolveType(newStyle.formatCode);
								if (p2 == 4) {
									newStyle.formatSet = false;
								}
							} else if (nType == 3) {
								newStyle.formatSet = false;
							} else if (newStyle.formatSet) {
								int p3 = newStyle.formatKind;
								if (newStyle.formatKind == 11) {
									p3 = FormatTypeParser.resolveType(newStyle.formatCode);
								}
								if ((p3 == 4) && (nType == 4)) {
									newStyle.formatSet = false;
								}
							}
						}
					}
				} catch (FormatException formatExce) {
					// A format error shows the format panel when it has tooltip text. If a text
					// editor overlay is active, focus is moved back to the sheet. The exception's
					// value is returned to the caller.
					if(getAppContext().viewManager != null && getAppContext().getActiveView() != null){
						CellFormat cellFormat = getAppContext().viewManager.findPanel((SheetView)getAppContext().getActiveView());
						
						if(cellFormat.getToolTipText() != null){
							cellFormat.setVisible(true);
							getAppContext().viewManager.setPanelFlag(true);
						}
					}
					
					ObjectView overlay = getSheetModel().getActiveObject();
					if(overlay != null){
						Object doc = overlay.getOwner();
						if (doc instanceof TextEditor){
							getSheetModel().setActiveTarget(getActiveSheet(), 1);
						}
					}
					
					return formatExce.getValue();
				}
			}
			boolean isOK = true;
			// Mode 2 with a storage value or array goes through the object-range path, after the
			// check with code 26 or 28 passes. A non-null check result is returned as is.
			if ((excludeType == 2) && (((price instanceof SheetStorage)) || ((price instanceof SheetStorage[])))) {
				Object result = getCellValuesChecked(allcell, allrange, 28, useOwnRec);
				if (result != null)
					return result;
				isOK = RangeHelper.applyObjectRange(this, allcell, allrange, price,
						desRowLen, desColLen, setValueStringSave, comEdit);
				FormulaWriter.writeEntry(getAppContext(),p1,price,2);
			} else if ((excludeType == 1) || (excludeType == 2)) {
				isOK = ChangeBuilder.buildChange(this, allcell, allrange, desRowLen,
						desColLen, price, newStyle, setValueStringSave, comEdit);
				FormulaWriter.writeEntry(getAppContext(),p1,price,1);
			} else {
				boolean oskA = false;
				// If any range is not the single destination cell, the edit is narrowed to that
				// one cell. Only the destination cell is written in each sheet.
				int bgno = allrange.length -1;
				for (; bgno >= 0; bgno--) {
					CellRange cellRange = allrange[bgno];
					if ((cellRange.getLeft() != cellRange.getRight())
							|| (cellRange.getTop() != cellRange.getBottom())
							|| ((cellRange.getLeft() != desRowLen) || (cellRange
									.getTop() != desColLen))) {
						oskA = true;
						break;
					}
				}
				CellRange[] mergedRange = (!(oskA)) ? allrange : new CellRange[] { new CellRange(desRowLen,
						desColLen, desRowLen,desColLen) };
				Object result = getCellValuesChecked(allcell, mergedRange, 26,
						useOwnRec);
				if (result != null) {
					return result;
				}
				recordRangeChange(allcell, mergedRange, 26, true, comEdit);
                
				CellData[] prevDatas = null;
				if (hasBorder) {
					if (!DoorStateCache.checkDoorsClearWindows(getAppContext(), getName(), getSortedNames(),
							desRowLen, desColLen, desRowLen, desColLen)) {
						return false;
					} else {
						comEdit.add(DoorStateCache.takeRecord(this));
					}
				}
				int bgno2 = allcell.length;
				prevDatas = new CellData[bgno2];
				Object localObject1 = price;
				for (int i2 = 0; i2 < bgno2; i2++) {
					SheetModel2 sgt1 = allcell[i2];
                    if (!sgt1.isSkipped()) {
					// With an array value, each sheet takes the element at its own index, so the
					// array must be at least as long as allcell.
					if ((localObject1 instanceof SheetStorage[])) {
						price = ((SheetStorage[]) localObject1)[i2];
					}
					comEdit.add(new CellEditor2Edit(sgt1, desRowLen, desColLen, desRowLen, desColLen));
					
					CellStyle2 sObj = sgt1.getEffectiveCellFormat(desRowLen, desColLen);
					if (newStyle != null) {
						if (sObj == null) {
							int styleIndex = styles.indexOfStyle(newStyle);
							if (styleIndex != -1) {
								sgt1.setFormatIndex(desRowLen, desColLen, styleIndex);
							}
						} else {
							sObj = (CellStyle2) sObj.clone();
							sObj.mergeFrom(newStyle);
							int styleIndex = styles.indexOfStyle(sObj);
							if (styleIndex == -1) {
								// An unknown merged style is normally written as index -2. It
								// keeps -1 only when the column, row and activeId indices are all
								// -1 too.
								if ((styleIndex != sgt1
										.getColumnFormatIndex(desRowLen))
										|| (styleIndex != sgt1
												.getRowFormatIndex(desColLen))
										|| (styleIndex != ((SheetContent) sgt1).activeId)) {
									styleIndex = -2;
								}

							}
							if (styleIndex !=  sgt1.getFormatIndex(desRowLen, desColLen)){
								sgt1.setFormatIndex(desRowLen, desColLen, styleIndex);
							}
							
						}
					}
					prevDatas[i2] = sgt1.getCellObject(desRowLen, desColLen);
					
					Object oldData = prevDatas[i2] != null ? prevDatas[i2].getData() : null;

					if ((price == null) && (sgt1.getCellObject(desRowLen, desColLen) == null)) {
						applyCellValue(sgt1, desRowLen, desColLen, price, comEdit);
					} else {
						if ((price instanceof SheetStorage)) {
							// Storage values are cloned for each sheet, so sheets never share one
							// instance.
							price = ((DoorsObject) price).clone();
						} else {
							if ((price instanceof RowSpanElement)) {
								RowSpanElement string1 = (RowSpanElement) price;
								// Rich text belonging to another sheet is cloned into this sheet
								// before it is stored.
								if (string1.getSheet() != sgt1.copy()) {
									price = string1
											.clone(string1.getSheet(), -1,
													sgt1.copy(), -1,
													0);
								}
							}
						}
						applyCellValue(sgt1, desRowLen, desColLen, price, comEdit);
						if ((price instanceof SheetStorage)) {
							((SheetStorage) price).setCompressed(sgt1
									.isFlag1());
						} else if (price == null){
							sgt1.clearCellFormat(desRowLen, desColLen);
						}
						
					}

					// The isvba attribute carries invokeState only during the change notification
					// and is cleared right after.
					getAppContext().setAttribute("isvba", Integer.valueOf(invokeState));
					RecalcController.notifyCellChange(this, getAppContext(), oldData, se.getDocument(), ((SheetContent) sgt1).sheetIndex, desRowLen, desColLen,
							price, price instanceof SheetStorage);
					getAppContext()
							.setAttribute("isvba", null);
					
					sgt1.setColumnWidth(desRowLen, desRowLen);

					if (isCalcValue(price) && (sObj == null || (sObj != null && !sObj.linked))){
                        sgt1.adjustRowHeight(desRowLen, desColLen, comEdit);
                    }
					
					// Only invokeState 0 marks the sheet dirty with flag 2.
					if (invokeState == 0) {
						sgt1.markDirty(2L);
					}
				}
                }
				recordCellChange(allcell, mergedRange, prevDatas, 26, false, comEdit);
				comEdit.finish();
				SheetFormulaUtil.recordUndoStep(getAppContext(), comEdit, InsertQueue.describeInsertRanges(setValueStringSave, allrange, 0), se.getDocument(), allcell);
				ClipItemFactory.refreshViews(getAppContext());
				CellEntryRecorder.recordEntry(getAppContext(),p1,price);
			}
			// Success returns null. Failure returns Boolean false.
			return isOK ? null : isOK;
		} finally {
			// The finally block always restores the suppression state, resets every sheet to mode
			// 4, flushes document state and clears the busy flag, even on early returns.
			setSuppressed(canSetValue);
			if (allcell != null) {
				for (int k = allcell.length - 1; k >= 0; k--) {
					allcell[k].setMode(4);
				}
			}
			SheetContext host = getAppContext().getState().getBinder();
			if (host != null) {
				host.getDocumentStateFlush();
				getAppContext().getState().flush();

				if (chartEditor != null) {
					chartEditor.update();
				}
			}
			AppContext2.setBusyFlag(false);
		}
	}
	
	@Override
	public boolean isCalcValue(Object value) {
		Object source = null;
		SheetStorage sobj;
		if ((value instanceof SheetStorage)) {
			sobj = (SheetStorage) value;
			source = sobj.getPayload();
		} else {
			if ((value instanceof ControlEditor)) {
				SheetOps.markDirty();
			} else{
                source = value;
            }
		}
		if ((source instanceof ChartObject)){
            return true;
        }
		if ((source instanceof Number)){
            return true;
        }
		if (source != null) {
			Object obj = FunctionCalculator.unwrapValue(source);
			if ((obj instanceof ErrorValue)
					|| (obj instanceof SheetViewport))
				return true;
		}
		return false;
	}
	
	/**
	 * The parameter names are swapped against the callers: the first int is passed as the row
	 * argument. The undo record is added before the value is set, and the change is then sent to
	 * sync with the cell's effective format.
	 */
	private void applyCellValue(SheetModel2 allcell, int desColLen, int desRowLen, Object setValue, CompoundEdit comEdit) {
		if(comEdit != null){
			comEdit.add(new CellRangeUndo(allcell, desColLen, desRowLen, desColLen, desRowLen));
		}
		allcell.setCellObject(desColLen, desRowLen, setValue);
		
		CellStyle2 sObj = allcell.getEffectiveCellFormat(desColLen, desRowLen);
		Object[] tempVector;
		if (setValue instanceof RowSpanElement) {
			
			String string = SheetUtils.getTrimmedText((RowSpanElement) setValue);
			tempVector = new Object[] { string, sObj, null };
		} else if ((setValue instanceof SheetStorage)) {
			tempVector = new Object[] { setValue, sObj, ((SheetStorage) setValue).getItems() };
		} else {
			tempVector = new Object[] { setValue, sObj };
		}
		Vector vector = new Vector();
		vector.add(new CellRange(desColLen, desRowLen, desColLen, desRowLen));
		CellSyncSender.sendPlainVectors(this, String.valueOf('\0'),
				new int[] { allcell.size() }, vector, null, tempVector);
	}
	
	@Override
	public void deleteContent(int desRowLen){
		DoorStateCache.clearRecords(this);
		SheetModel2[] allcell = getSelectedCells();
		CellRange[] allrange = getActiveSheetRanges();
		if (allcell == null || allrange == null){
            return;
        }
		Object rssState = getCellValues(getSelectedCells(), allrange, desRowLen);
		if (rssState != null){
            return;
        }
		CompoundEdit comEdit = new CompoundEdit();
		
		// Mode 7 also deletes comments through the shape model, within the same undo step.
		if((desRowLen == 7) && (activeCell.getSheetShapeModel() instanceof SheetShapeModel)){
			CalcEvent msgPack = new CalcEvent();
			msgPack.setCells(allcell);
			msgPack.setRanges(allrange);
			msgPack.setAction("deleteComment");
			msgPack.setCode(95);
			msgPack.setFlag(true);
			((SheetShapeModel)activeCell.getSheetShapeModel()).applyStyle(msgPack, comEdit);
		}
		
		clearCells(allcell, allrange, desRowLen, comEdit);
		// When nothing changed, no undo step is recorded and no notification is sent.
		if (comEdit.isEmpty()){
            return;
        }
		comEdit.finish();
		
		ClipItemFactory.refreshViews(getAppContext());
		
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "删除单元格", getName(), getIndices(allcell), true, false);
		notifyUpdate(this, new Object[] { Integer.valueOf(1), Integer.valueOf(desRowLen) });
	}
	
	@Override
	public Object clearCellsIn(CellRange[] allrange, int desRowLen, CompoundEdit comEdit){
		SheetModel2[] allcell = getSelectedCells();
		// With no selection or ranges, Boolean false is returned. A non-null check result is
		// passed back. null means the cells were cleared.
		if ((allcell == null || allrange == null)){
            return false;
        }
		Object rssState = getCellValues(getSelectedCells(), allrange, desRowLen);
		if (rssState != null){
            return rssState;
        }
		ClipItemFactory.refreshViews(getAppContext());
		clearCells(allcell, allrange, desRowLen, comEdit);
		return null;
	}
	
	@Override
	public void clearCells(SheetModel2[] allcell,
			CellRange[] allrange, int desRowLen, CompoundEdit comEdit) {
		clearCellRange(allcell, allrange, desRowLen, comEdit, true);
	}
	
	@Override
	public void clearCellRange(SheetModel2[] allcell, CellRange[] allrange,
			int desRowLen, CompoundEdit comEdit, boolean i) {
		if (allcell == null || allrange == null){
            return;
        }
		boolean b = isEnabled();
		setSuppressed(false);
		
		try {
			
			CellRange[] tmpRaes = null;
			// Expanded ranges are only built for mode 3 with a single sheet when i is true.
			if ((i == true) && (allcell.length == 1)
					&& (desRowLen == 3)) {
				tmpRaes = getExpandedRanges(allcell[0], allrange, null,
						3);
			}
			
			// A single range is swapped for its expanded form and then sorted.
			if (allrange.length < 2) {
				if (tmpRaes != null) {
					allrange = tmpRaes;
					Arrays.sort(allrange, new CellRangeComparator(true));
				}
			} else {
				// Two or more ranges are merged. Expanded ranges, when built, replace the caller's
				// ones first.
				allrange = mergeOverlappingDoors(tmpRaes != null ? tmpRaes : allrange, desRowLen);
			}
			
			if (allrange != null && (desRowLen == 3)) {
				for (SheetModel2 content : allcell){
					long cellRangeSize = content.getMaxSize();
					int columnCount = content.getMaxRow();
					long cellCount = 0;
					for (CellRange range : allrange) {
						int frPos = range.getFirstRow();
						int foPos = range.getLastRow();
						int tmpColumnCount = foPos < columnCount ? foPos
								: columnCount;
						// When a range starts beyond the max row, this count is zero or negative
						// and is skipped.
						long tmpCount = tmpColumnCount - frPos + 1;
						if (tmpCount > 0)
							cellCount += tmpCount;
					}
					// Very large clears are not kept for undo
					if (cellCount * cellRangeSize > 179999999) {
						comEdit = null;
						SheetFormulaUtil.getDefaultUndoManager(getAppContext()).trimHistory();
					}
				}
			}
			for (int i_ = 0; i_ < allcell.length; i_++) {
				allcell[i_].applyDoorsAction(allrange, desRowLen, comEdit);
			}
			switch (desRowLen) {
			case 3:
				FormulaWriter.noteClearA(getAppContext());
				break;
			case 5:
				FormulaWriter.noteClearB(getAppContext());
				break;
			case 7:
				FormulaWriter.noteClearC(getAppContext());
				break;
			case 9:
				FormulaWriter.noteClearD(getAppContext());
				break;
			default:
				break;
			}
			clearPending();
		} finally {
			setSuppressed(b);
		}
	}
	
	@Override
	public void insertRow(){
		runInsertCommand(0);
	}
	
	@Override
	public void runInsertCommand(int desRowLen){
		// 0 inserts whole rows directly. 1 and 2 open the range insert dialog, which takes the
		// flag true or false. Other values do nothing.
		switch (desRowLen) {
		case 0:
			CompoundEdit comEdit = new CompoundEdit();
			insertCellsAt(getActiveSheetRanges(), 2, false, comEdit);
			comEdit.finish();
			SheetFormulaUtil.recordUndoNamed(this.getAppContext(), comEdit, "插入行", getName(), this.getCellIndices(), true, false);
			ClipItemFactory.refreshViews(this.getAppContext());
			notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(2) });
			break;
		case 1:
			new RowRangeInsertDialog(this.getAppContext().getWindow(), true,getAppContext().getState().getSheetState().getZoomMode());
			break;
		case 2:
			new RowRangeInsertDialog(this.getAppContext().getWindow(), false,getAppContext().getState().getSheetState().getZoomMode());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void insertEvenRows(int beginRow, int endRow, int step, int nRowsIn) {
		CompoundEdit comEdit = new CompoundEdit();
		insertWithPattern(beginRow, endRow, step, nRowsIn, getActiveSheetRanges(), 101, false, comEdit);
		comEdit.finish();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "等距插入行", getName(), getCellIndices(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
	}
	
	@Override
	public void insertGroupedRows(int beginRow, int endRow, int step, int nRowsIn) {
		CompoundEdit comEdit = new CompoundEdit();
		insertWithPattern(beginRow, endRow, step, nRowsIn, getActiveSheetRanges(), 102, false, comEdit);
		comEdit.finish();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "分类插入行", getName(), getCellIndices(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
	}
	
	@Override
	public void insertColumn(){
		CompoundEdit comEdit = new CompoundEdit();
		insertCellsAt(getActiveSheetRanges(), 4, false, comEdit);
		comEdit.finish();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "插入列", getName(), getCellIndices(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
		notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(4) });
	}
	
	@Override
	public void insertCells(int insertOption) {
		CompoundEdit comEdit = new CompoundEdit();
		insertCellsAt(getActiveSheetRanges(), insertOption, false, comEdit);
		comEdit.finish();
		SheetFormulaUtil.recordUndoNamed(getAppContext(), comEdit, "插入单元格", getName(), getCellIndices(), true, false);
		ClipItemFactory.refreshViews(getAppContext());
		notifyUpdate(this, new Object[] { Integer.valueOf(0), Integer.valueOf(insertOption) });
	}
	
	@Override
	public boolean insertCellsAt(CellRange[] allrange, final int desRowLen, boolean useOwnRec, CompoundEdit comEdit) {
		CellRange[] inserCellRanges = allrange;
		if (inserCellRanges == null) { 
            return false;
        }
		// A non-null check result cancels the insert and returns false.
		Object rssState = getCellValues(getSelectedCells(), inserCellRanges, desRowLen);
		if (rssState != null){
            return false;
        }
		
		applyToCells(getSelectedCells(), inserCellRanges, desRowLen, useOwnRec, comEdit);
		return true;
	}
	
	@Override
	public void insertWithPattern(int beginRow, int endRow, int step, int nRowsIn, CellRange[] allrange, int desRowLen, boolean useOwnRec, CompoundEdit comEdit) {
		if (allrange == null) { 
            return;
        }
		CellRange[] inserCellRanges = allrange;
		switch (desRowLen) {
		case 101:
			int columnCount = getActiveSheet().getRowCount();
			// Nothing is inserted when the pattern starts at or past the sheet's row count. endRow
			// is clamped to that count.
			if (beginRow >= columnCount){
                return;
            }
			if (endRow > columnCount){
                endRow = columnCount;
            }
			int operandsCount = beginRow;
			// Slot count is ceil((endRow - beginRow + 1) / step) + 1. For example, beginRow 0,
			// endRow 9 and step 3 give ceil(10/3) + 1 = 5 slots.
			int offset = (int) Math.ceil((double) 1 * (endRow - beginRow + 1) / step) + 1;
			inserCellRanges = new CellRange[offset];
			for (int i = 0; i < offset; i++) {
				// Each slot covers nRowsIn rows, starting step - 1 rows past the cursor, across
				// columns 0 to 1048576. With step 3 and nRowsIn 2, starting at row 0, the first
				// slot is rows 2 to 3.
				inserCellRanges[i] = new CellRange(operandsCount + step -1, 0, operandsCount + step - 1 + nRowsIn - 1, 1048576);
				// The cursor advances past both the skipped step rows and the rows just added, so
				// the next slot is placed as it will sit once the earlier inserts have shifted the
				// sheet down.
				operandsCount += step + nRowsIn;
			}
			break;
		case 102:
			SheetModel2 currentSgt = getActiveSheet();
			Vector orederedRangeList = new Vector();
			// The group key is read from column step. In this mode step is reused as a column
			// index, not as a row stride.
			Object prePrice = currentSgt.getCellObject2(beginRow - 1, step);
			if ((prePrice instanceof CellValue)) {
				prePrice = ((CellValue) prePrice).getDependent();
			}
			for (int i = beginRow + 1; i <= endRow; i++) {
				Object price = currentSgt.getCellObject2(i - 1, step);
				if ((price instanceof CellValue)) {
					price = ((CellValue) price).getDependent();
				}
				// A new group starts where the value in the key column changes
				if (((prePrice != null) || (price != null))
						&& ((prePrice == null)
								|| ((price != null || !currentSgt
										.containsCell(i - 1, step))
										&& ((price == null) || (!prePrice
												.toString().equals(
														price.toString())))))) {
					prePrice = price;
					orederedRangeList
							.add(new CellRange(i - 1, 0, i - 1 + nRowsIn - 1, 1048576));
					// The rows about to be inserted push the rest down by nRowsIn. Skipping them
					// here, and widening endRow by the same amount, keeps the scan and the ranges
					// lined up with the shifted rows.
					i += nRowsIn;
					endRow += nRowsIn;
				}
			}
			// If no key change is found, inserCellRanges stays as the passed-in selection ranges.
			if (orederedRangeList.size() > 0) {
				inserCellRanges = new CellRange[orederedRangeList.size()];
				orederedRangeList.toArray(inserCellRanges);
			}
			break;
		default:
			break;
		}
		Object rssState = getCellValues(getSelectedCells(), inserCellRanges, desRowLen);
		if (rssState != null)
			return;
		applyToRange(beginRow, endRow, step, nRowsIn, getSelectedCells(), inserCellRanges, desRowLen, useOwnRec, comEdit);
	}
}
