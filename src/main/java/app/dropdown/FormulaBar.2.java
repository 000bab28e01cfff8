package app.dropdown;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import game.commonkit.ChartServices;
import game.commonkit.CompareContext;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellEditorInterface;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.view.control.ControlEditor;
import app.form.edit.api.EditorListener;
import app.format2.DataSeries;
import app.graphics.GraphicObject;
import app.format2.PictureObject;
import app.sheet.paste.ClipItemFactory;
import g.a4.n.event.RangeListener;
import app.sheet.fill.PrintNames;
import app.sheet.subtotal.AutoFilter;
import app.sheet.filter.DrawServer;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.text.layout.CellEditor2;
import app.chart.interaction.CommentShape;
import app.sheet.pivot.table.PivotTableManager;
import app.sheet.view.SheetView;
import app.border2.BorderResolver;
import app.border2.TableHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JScrollPane;

/**
 * Formula bar panel that shows the name box, the function list and the formula text for the
 * current selection. It recomputes that display state in setCommand and pushes it to the widgets
 * in refreshPanel.
 */
public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener, MouseListener, EditorListener, KeyListener,
		SheetCommands, Disposable, SSAwtInvokeInterface {

	private BarController controller;
	private String cachedText;
	private boolean modified;
	private String pendingText;
	private GraphicObject graphicObject;
	private String[] argInfo;
	private int lastTextLength;
	private int argCount;
	private Color textColor;
	private int spacing;
	public boolean autoResize;
	private boolean locked;
	private boolean active = true;
	/** Is full state */
	private boolean autoShow;
	private int baseHeight = UIConstants.DPIAdjust(40);
	private JScrollPane editorScroll;
	private int argTotal;
	private int anchorRow;
	private String currentFunction;
	private Icon collapseIcon;
	private Icon icon;
	private EMenuItem insertMenuButton;
	private String formulaPrefix;
	private int expandedHeight;
	/** Function name display input box */
	CustomComboBox functionCombo;
	ComboEditor editorComponent;
	public MultiLineText editorField;
	/** Temporary storage */
	private StringBuffer buffer = new StringBuffer();
	public FunctionListBox cellEditor2;
	ToolbarButton eventHub;
	private FrameEdge cancelButton;
	FrameEdge acceptButton;
	private FrameEdge enterButton;
	boolean enabled = true;
	boolean busy;
	boolean autoEnabled = true;
	AppContext2 appContext;
	private String[] argumentValues;

	@Override
	public void setCommand(int i) {
		// Every call first resets the four display fields, so anything not set again below reaches
		// refreshPanel as 0 or "". argTotal starts at 50 and anchorRow at 0, and both are built up
		// with bit ORs.
		SheetView SV = getEditState();
		/** Record the status */
		anchorRow = 0;
		currentFunction = "";
		formulaPrefix = "";
		argTotal = 50;

		// Only commands 0, 1 and 2 recompute the display from the sheet selection. Every other
		// command falls through to the short path at the end.
		if (SV != null && (i == 0 || i == 1 || i == 2)) {
			SheetModel2 sheet = SV.getEditTarget();
			//行列选择属性和类型
			byte rowLimitType = SheetUtils.getRowLimitType(sheet.getSelectionType());
			int r = sheet.getActiveRow();
			int c = sheet.getActiveColumn();
			CellRange range = SheetUtil.findRangeAt(sheet, r, c);
			/** 当前范围单元格内容，包括合并的单元格 */
			Object obj;
			// For a merged range, the content comes from its top-left cell, not from the active
			// cell.
			if (range != null)
				obj = sheet.getCellObject(range.getStartRow(), range.getStartColumn());
			else
				obj = sheet.getCellObject(r, c);
			boolean dataViewBoolean = sheet != null ? sheet.isDataViewMode() : false;
			CommentShape msm = SV.getSelectionMediator();
			if (SV.getEditorContext().isActive()) {
				if (obj instanceof ChartObject || obj instanceof PictureObject) {
				} else {
					// Bits 4 and 8 are added to the button flags only while the editor context is
					// active and the cell does not hold a chart or picture.
					argTotal |= 4 | 8;
				}
			}

			boolean iscell = false;
			if(SV.getSelectionModel() != null){
				iscell = SV.getSelectionModel().isRangeSelecting();
			}

			// While another editor is active, the name box and formula text are taken as they are
			// from the widgets. refreshPanel is then called and the method returns early, so the
			// selection and type-7 checks below are skipped.
			if (appContext.getEditInfo().activeEditor != null) {
				currentFunction = cellEditor2.getNameText();
				if(SV.getEditorContext().isActive()){
					//选中图像
					if (obj instanceof ChartObject) {
						ChartControl cc = ((ChartObject) obj).getChartEditor();
						if (cc != null) {
							int fillMode = cc.getFillMode();
							int handleSize = cc.getHandleSize();
							currentFunction = ChartEditUtil.getSelectionName(cc, fillMode, handleSize);
						}
					}
				}
				formulaPrefix = editorField.getText();

				refreshPanel(obj, SV);
				return;
			}
			if(SV.getEditorContext().isActive() && sheet != null){
				//普通公式编辑模式
				if(SV.getEditorContext().isFormulaMode()){
					populateFunctionList();
					// This reads item 0 right after populateFunctionList fills the list. If that
					// method returned early because busy was set, the list may be empty and
					// getItemAt(0) would then be null.
					eventHub.setText(functionCombo.getItemAt(0).toString());
					currentFunction = cellEditor2.getNameText();
					anchorRow |= 0x10;
					// Row-limit types 0x0 and 0xa also add bits 2 and 0x20. The same two types
					// decide the base value of anchorRow in the plain-cell branch further down.
					anchorRow |= (rowLimitType == 0x0 ||
							rowLimitType == 0xa)
							? 2 |0x20:
							0;
				}else{
					setBold(false);
					SpreadsheetView bookView = sheet.getSpreadsheetView();
					this.updateDisplayText(SV, bookView, sheet, obj, r, c, i);
				}
				formulaPrefix = editorField.getText();
				//如果不是图像
				if (!(obj instanceof ChartObject || obj instanceof PictureObject)) {
					anchorRow |= 0x4 | 0x8 | 0x20;
					// An empty formula text adds flag 0x10 in addition to the 0x4, 0x8 and 0x20
					// flags set for non-image cells.
					if (formulaPrefix == null || formulaPrefix.length() == 0) {
						anchorRow |= 0x10;
					}
				}
			}else if (appContext.getFeatureSettings().isEnabled(360)){
				ISolidObject[] objs = null;
				if (msm != null) {
					objs = msm.getSelectedObjects();
				}
				setBold(false);
				updateSelectionText(msm, objs, dataViewBoolean, iscell);
			}else{
				ISolidObject[] objs = null;
				// Unlike the feature-360 branch, this one calls msm without a null check, so a
				// selection mediator is required here.
				if ((objs = msm.getSelectedObjects()) != null && objs.length > 0) {
					setBold(false);
					updateSelectionText(msm, objs, dataViewBoolean, iscell);
				} else {
					if(dataViewBoolean){
						setBold(false);
						ChartControl visibleChartEditor = ChartAccess.findChartEditor(appContext, true);
						ISolidObject[] shapeObjects = null;
						if (visibleChartEditor != null) {
							shapeObjects = visibleChartEditor.getMediator().getSelectedObjects();
						}
						ChartControl activeChartEditor = SV.getChartControl();
						ISolidObject[] selectedObjects = null;
						boolean selectedObject = false;
						if (activeChartEditor != null) {
							selectedObjects = activeChartEditor.getMediator().getSelectedObjects();
							if (selectedObjects != null && selectedObjects.length == 1
									&& selectedObjects[0].getObjectType() == 3
									&& activeChartEditor.getMediator().isObjectSelect()) {
								selectedObject = true;
							}
						}
						// A chart editor in fill mode (fill mode 0 or more) takes priority over a
						// single selected chart object, which in turn takes priority over a single
						// shape in the visible editor.
						if (visibleChartEditor != null && visibleChartEditor.getFillMode() >= 0) {
							currentFunction = cellEditor2.getNameText();
						} else if(selectedObject) {
							currentFunction = ShapeObjectUtils.getDisplayText(
									selectedObjects[0]);
						} else if(shapeObjects != null && shapeObjects.length == 1){
							currentFunction = ShapeObjectUtils.getDisplayText(
									shapeObjects[0]);
						} else {
							currentFunction = "";
						}
						if (cellEditor2.isPopupShowing()) {
							cellEditor2.hidePopup();
						}
					} else {
						//选中表格
						if (msm.getCurrentBean() != null) {
							currentFunction = "";
						} else if(iscell){
							anchorRow |= 0x20;
							currentFunction = cellEditor2.getNameText();
							formulaPrefix = editorField.getText();
						} else {
							if (i != 1) {
								setBold(i == 2);
							}
							// This is a plain assignment, not an OR, so any flags set earlier in
							// this call are dropped before the protection and pivot checks add
							// 0x20 or 0x30.
							anchorRow = (rowLimitType == 0x0 ||
									rowLimitType == 0xa)
									? 2
									: 0;
							SpreadsheetView JS = SV.getSheet();
							/** 获取表格的保护 */
							ProtectionHandler PM =
								(ProtectionHandler) sheet.getHandler(0);

							if (obj instanceof DataSeries) {
								anchorRow |= 0x00000020;
							}
							else if (obj instanceof ChartObject || obj instanceof PictureObject
									|| obj instanceof ControlEditor) {
							} else if((JS != null
									&& PM != null
									&& PM.isLocked(
											r,
											c,
											r, c))
									|| PivotTableManager.findPivotTable(sheet, r, c) != null) {
								// Locked cells and pivot-table cells get 0x20 only. Ordinary
								// editable cells get 0x30, which also includes 0x10.
								anchorRow |= 0x00000020;
							} else {
								anchorRow |= 0x00000030;
							}
							this.updateDisplayText(SV, sheet.getSpreadsheetView(), sheet, obj, r, c, i);
						}
					}
				}
			}
			ISolidObject[] selected = appContext.getSelectionMediator().getSelectedObjects();

			// Only the first selected object is checked. A type-7 object being edited replaces
			// every flag with 0x2.
			if(selected != null && selected[0] != null ){
				if(selected[0].getObjectType() == 7
						&& selected[0].isEditing()){
					anchorRow = 0x2;
				}
			}
			refreshPanel(obj, SV);
			return;
		}
		/** 取得当前的文本编辑器 */
		TextEditor te = EditorHelper.getActiveEditor(appContext);
		if (i == 17) {
			currentFunction = cellEditor2.getNameText();
			formulaPrefix = editorField.getText();
		} else if(i == 243) {
			if(SV != null  && SV.hasInstantBarOpen()) {
				return;
			}

		} else if (te != null && BorderResolver.hasItemAtCursor(te)) {
			anchorRow |= 0x00000010;
		}
		// The non-selection path: command 17 copies the current widget text, command 243 does
		// nothing while an instant bar is open, and a text editor with an item at the cursor sets
		// flag 0x10.
		refreshPanel(null, SV);
	}

	/**
	 * 刷新底部显示。
	 */
	private void refreshPanel(Object obj, SheetView SV) {
		/** 控件状态的修改 */
		setButtonFlags(argTotal);
		/** 状态显示 */
		setStateFlags(anchorRow);
		/** 名字框显示 */
		setNameText(currentFunction);
		/** 文字 */
		setFormulaText(formulaPrefix);
	}

	/**
	 * 将私用区(0xF000以上)的字符还原为对应的低位字符
	 */
	private String stripPrivateUseOffset(String sourceStr) {
		// This reuses the shared buffer, so the method is not reentrant. Code points above 0xF000
		// are shifted down by 0xF000; for example, U+F041 becomes U+0041.
		buffer.setLength(0);
		int StringLength = sourceStr.length();
		for (int i = 0; i < StringLength; i++) {
			// The index moves one char at a time, so for a surrogate pair the low surrogate is
			// visited again. Each value is cast to char, so supplementary code points are
			// truncated.
			int ch = sourceStr.codePointAt(i);
			if (ch > 0xf000)
				ch -= 0xf000;
			buffer.append((char) ch);
		}
		sourceStr = buffer.toString();
		return sourceStr;
	}

	/**
	 * 更新公式文本和名字框显示
	 */
	private void updateDisplayText(SheetView SV, SpreadsheetView ssm, SheetModel2 sheet, Object obj, int r, int c, int i) {
		// 保护的表格中隐藏公式的单元格不显示公式
		if (sheet.isProtected() && sheet.getCellAttributes(r, c).formulaHidden
				&& obj instanceof SheetStorage) {
			formulaPrefix = "";
		} else {
			formulaPrefix = SheetView.getFormulaText(ssm, sheet, r, c, obj, sheet.getCellAttributes(r, c), false);
		}

		Vector vector = SV.getSelectedRanges();
		/** 取已经存在的表格的所有合并范围 */
		Vector list = sheet.getMergedRanges();
		int size1 = list == null ? 0 : list.size();
		if (vector != null) {
			int cellrangesize = vector.size();
			// An empty selection list leaves currentFunction as set by the caller, and no
			// reference text is built.
			if (cellrangesize <= 0)
				return;
			CellRange cr = (CellRange) vector
					.get(cellrangesize - 1);
			/** 是否是单个合并的标志 */
			boolean flag = false;
			//多个选择范围时，取包含当前单元格的最后一个范围
			if (cellrangesize > 1) {
				CellRange cr1 = null;
				// The list is scanned from the end so that, with several selections, the most
				// recently added range that contains the active cell wins. If none contains it,
				// the last range is kept.
				for (int k = cellrangesize - 1; k >= 0; k--) {
					cr1 = (CellRange) vector.get(k);
					if (cr1 != null && cr1.contains(r, c)) {
						cr = cr1;
						break;
					}
				}
			}
			if (cr == null)
				return;

			int rStart = cr.getStartRow(), cStart = cr.getStartColumn(), rEnd = cr.getEndRow(),
					cEnd = cr.getEndColumn();
			// With several ranges, the code only checks whether the chosen range is exactly a
			// merged range. Names and filters are looked up only for a single selection.
			if (cellrangesize != 1) {
				for (int k = 0; k < size1; k++) {
					CellRange crtmp = (CellRange) list.get(k);
					if (crtmp.getStartRow() == rStart
							&& crtmp.getStartColumn() == cStart
							&& crtmp.getEndRow() == rEnd
							&& crtmp.getEndColumn() == cEnd) {
						flag = true;
						break;
					}
				}
			} else {
				//如果是只是简单的一个选择范围
				PrintNames names = PrintNames.find(ssm);
				/** 设置范围名 */
				currentFunction =
					i == 1 ? null : ((names != null) ? names.getRangeName(
								sheet, rStart, cStart, rEnd, cEnd)
								: null);
				if (currentFunction == null) {
					for (int k = 0; k < size1; k++) {
						/** 选择的每个合并后的单元格 */
						CellRange crtmp = (CellRange) list.get(k);
						// 如果找到标志相同。就赋值
						if (crtmp.getStartRow() == rStart
								&& crtmp.getStartColumn() == cStart
								&& crtmp.getEndRow() == rEnd
								&& crtmp.getEndColumn() == cEnd) {
							// When the selection is exactly one merged range, the name is looked
							// up for its top-left cell only.
							currentFunction = i == 1 ? null
									: (names != null) ? names
											.getRangeName(sheet, rStart, cStart,
													rStart, cStart)
											: null;
							flag = true;
							break;
						}
					}
					DrawServer styleRightTipHandler = (DrawServer) ssm
							.getManager(10);
					if (styleRightTipHandler != null) {
						AutoFilter[] filters = styleRightTipHandler
								.findFilters(sheet, rStart, cStart, rEnd, cEnd);
						// A filter name replaces the display only when exactly one filter covers a
						// range identical to the selection.
						if (filters != null && filters.length == 1
								&& filters[0].getRange().isSame((cr))) {
							currentFunction = filters[0].getName();
						}
					}
				}
			}
			// 如果没有查到任何名称，显示单元格引用
			if (currentFunction == null
					|| currentFunction.length() == 0) {
				boolean isSSOpen = SheetFormulaUtil.ssEnabled;
				StringBuffer sb = new StringBuffer();
				if (flag) {
					// A merged range is shown as a single-cell reference to its top-left cell,
					// size 1 by 1. Otherwise the size is the inclusive span; for example, rows 2
					// to 4 and columns 1 to 3 give 3 by 3.
					currentFunction = SheetUtils.buildRefText(sb,
							0, 0, cStart, rStart, 1, 1,
							isSSOpen, isSSOpen,
							SheetFormulaUtil.ssEnabled);
				} else {
					currentFunction = SheetUtils.buildRefText(sb,
							0, 0, cStart, rStart, cEnd
									- cStart + 1, rEnd
									- rStart + 1, isSSOpen,
							isSSOpen,
							SheetFormulaUtil.ssEnabled);
				}
			}
		}
	}

	private void updateSelectionText(CommentShape msm, ISolidObject[] objs,
			boolean dataViewBoolean, boolean iscell) {
		// A null object array comes from the feature-360 path when there is no mediator or no
		// selection. In that case only the chart-focus case sets a name.
		if (objs == null) {
			setBold(false);
			if (!dataViewBoolean && !iscell
					&& msm.getCurrentBean() == null) {
				anchorRow |= 0x00000002;
			}

			if (dataViewBoolean) {
				Object dataView = ChartServices
						.findSelectedChart(appContext, false, false);
				if (dataView != null && ChartAccess.isChartFocused(appContext)) {
					ChartControl cc = ChartAccess.getActiveChart(appContext);
					if (cc != null) {
						IShapeMediator sm = cc.getMediator();
						if (sm != null) {
							objs = sm.getSelectedObjects();
							if (objs != null && objs.length == 1) {
								currentFunction = ShapeObjectUtils
										.getDisplayText(objs[0]);
							}
						}
					}
				}
			}
		} else if (!appContext.getViewManager().isSpreadsheetFocused(appContext)) {
			if (objs.length == 1) {
				ISolidObject obj = objs[0];
				if (obj != null) {
					//非编辑模式下
					if (msm.getView().getEditMode() == 0) {
						if (!iscell) {
							anchorRow |= 0x00000002;
						}
						currentFunction = ShapeObjectUtils.getDisplayText(obj);
					} else {
						currentFunction = ShapeObjectUtils.getDisplayText(obj);
					}
				}
			}
		} else {
			if (objs.length > 0) {
				insertMenuButton.setEnabled(true);
				ISolidObject shape = null;
				// This loop leaves shape as the last element of objs, so only the last selected
				// object decides the branch below.
				for (int i = 0; i < objs.length; i++) {
					shape = objs[i];
				}
				if (shape != null) {
					if (shape.getObjectType() == 3) {
						// A type-3 object with no pointer data leaves the display unchanged.
						if ((shape).getDataByPointer() == null)
							return;
						ChartControl dataView = (ChartControl) ChartServices
							.findSelectedChart(appContext, false, false);
						if (dataView != null
								&& dataView.getFillMode() >= 0) {
							int fillMode = dataView.getFillMode();
							int handleSize = dataView.getHandleSize();
							String name = ChartEditUtil.getSelectionName(dataView, fillMode, handleSize);
							currentFunction = name;
							return;
						}
						boolean isAnchorDraw = ChartAccess.isChartFocused(appContext);
						if (isAnchorDraw) {
							if (dataView != null) {
								IShapeMediator sm = dataView.getMediator();
								if (sm != null) {
									objs = sm.getSelectedObjects();
									if (objs != null && objs.length == 1) {
										anchorRow |= 0x00000002;
										currentFunction = ShapeObjectUtils
											.getDisplayText(objs[0]);
									}
								}
							}
						}
						else if (dataView != null && dataView.getFillMode() == -2) {
							currentFunction = "";
						}
						else {
							currentFunction = ShapeObjectUtils
							.getDisplayText(shape);
							anchorRow |= 0x00000002;
						}
					}
					else {
						//非编辑模式下
						if (msm.getView().getEditMode() == 0) {
							if (!iscell) {
								anchorRow |= 0x00000002;
							}
							// 选中多个时显示选择范围的引用
							if (objs.length > 1) {
								SheetView SV = getEditState();
								boolean isSSOpen = SheetFormulaUtil.ssEnabled;
								StringBuffer sb = new StringBuffer();
								Vector CRS = SV.getSelectedRanges();
								// Each pass overwrites currentFunction, so the last selected
								// range's reference is what gets shown. Any null range ends the
								// method.
								for (int i = 0; i < CRS.size(); i++) {
									CellRange CR = (CellRange) CRS.get(i);
									if (CR == null)
										return;
									int rStart = CR.getStartRow();
									int cStart = CR.getStartColumn();
									int rEnd = CR.getEndRow();
									int cEnd = CR.getEndColumn();
									int rowSize = rEnd - rStart + 1;
									int cSize = cEnd - cStart + 1;
									currentFunction = SheetUtils.buildRefText(sb, 0, 0, cStart, rStart, cSize, rowSize, isSSOpen, isSSOpen, SheetFormulaUtil.ssEnabled);
								}
							} else {
								currentFunction = ShapeObjectUtils.getDisplayText(shape);
							}
						} else {
							TextEditor te = EditorHelper.getActiveEditor(appContext);
							if (te != null && TableHelper.hasTables(te.getDocument())) {
								te.getController().getTableHandler().updateNameBox(te, te.getCaretOffset());
							} else {
								currentFunction = ShapeObjectUtils.getDisplayText(shape);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 设置输入框的工作状态
	 */
	public void setPanelVisible(boolean paramBoolean) {
		SheetView SV = getEditState();
		/** 保护判断 */
		if (SV != null) {
			SpreadsheetView JS = SV.getSheet();
			if (JS != null) {
				ProtectionHandler PM = (ProtectionHandler) JS.getActiveSheet()
						.getHandler(0);
				if (PM != null
						&& PM.isLocked(SV.getColumnStart(), SV.getColumnCount(),
								SV.getColumnStart(), SV.getColumnCount())) {
					return;
				}
			}
		}

		if (!paramBoolean && editorField.getAutoComplete() != null) {
			editorField.getAutoComplete().setPopupVisible(false);
		}

		acceptButton.setVisible(paramBoolean);
		cancelButton.setVisible(paramBoolean);
		functionCombo.setEnabled(paramBoolean);
		setBold(false);
	}
	public void clearState() {
	}
	@Override
	public void undo() {}
	public void onComponentFocus(Component comp) {}
	public void toggleExpanded() {
		autoShow = !autoShow;
		appContext.getViewManager().setBarExpanded(autoShow);
		insertMenuButton.setIcon(autoShow ? collapseIcon : icon);
		editorScroll.setVerticalScrollBarPolicy(autoShow ? JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED : JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// The ribbon and classic layouts use different height offsets: ribbon adds 0 when
		// collapsed, and classic subtracts 20.
		if (appContext.ribbonStyle)
			setPreferredSize(new Dimension(1, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - 15 : 0)));
		else
			setPreferredSize(new Dimension(1, baseHeight + UIConstants.DPIAdjust(autoShow ? expandedHeight - 35 : -20)));
		doLayout();
		editorField.revalidate();
		revalidate();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == insertMenuButton) {
			toggleExpanded();
		} else if (obj == enterButton) {
			SheetView SV = getEditState();
			int c = SV.getColumnStart();
			int r = SV.getColumnCount();
			ProtectionHandler pm = (ProtectionHandler) SV.getEditTarget().getHandler(0);
			// The enter button is ignored on locked cells or non-editable pivot cells before redo
			// runs.
			if (pm != null && pm.checkLocked(c, r, c, r, 0, true, false)) {
				return;
			}
			if(!PivotTableManager.checkEditable(SV.getSheet(), c, r)){
				return;
			}
			redo();
		} else if (obj == cancelButton) {
			/** 图表工具条取消操作 */
			if (appContext.getCellEditorManager().isActive()) {
				appContext.getCellEditorManager().notifyAction(getEditState(), 1);
			}
			cancel();
		} else if (obj == acceptButton) {
			SheetView SV = getEditState();
			/** 图表工具条确定操作 */
			if (appContext.getCellEditorManager().isActive()) {
				appContext.getCellEditorManager().notifyAction(SV, -1);
			}
			if (SV != null) {
				if (SV.isEditing())
					SV.getInputHandler().stopEditing();
				SV.requestFocus();
			}
		}
	}

	@Override
	public void cancel() {
		SheetView SV = getEditState();
		if (SV != null) {
			CellEditorInterface ed = appContext.getCellEditorManager().getCurrentEditor();
			if (ed instanceof CellEditor2) {
				TextEditor te = ((CellEditor2) ed).getTextEditor();
				if (te != null) {
					te.setEditable(true);
				}
			}
			/** 取消编辑状态设置 */
			if (SV.hasInstantBarOpen()) {
				SV.closeInstantBar();
			} else {
                ClipItemFactory.closeClipItems(appContext);
                ClipItemFactory.refreshClipItems(appContext, true);
				// When a main chart editor is registered, the saved selection is restored instead
				// of the edit being stopped.
				if (appContext != null
						&& appContext
								.getObject("mainChartEditor") != null) {
					CellRange[] crs = SV.getController().getSavedRanges();
					SV.getInputHandler().restoreSelection(crs);
				}
				else {
					SV.getInputHandler().stopEditing();
				}
			}
			// The display is recomputed as a plain cell selection (command 0) before focus returns
			// to the sheet.
			setCommand(0);
			SV.grabFocus();
		}
	}

	public void refreshIfEditing() {
		SheetView SV = getEditState();
		if (SV != null && SV.isEditing()) {
			setCommand(0);
		}
	}

	@Override
	public void clearSelection() {
		cellEditor2.reset();
	}

	private void populateFunctionList() {
		// The busy flag guards against reentry. It stays set after filling so that the next
		// setBold call rebuilds the list of names.
		if (busy)
			return;
		enabled = false;
		busy = true;
		functionCombo.removeAllItems();
		DoorData dd = appContext.getResourceManager().getDoorData(0);
		// Slots 2 to 11 of row 17 in the resource data supply the ten functions shown in the list.
		for (int i = 2; i < 12; i++) {
			functionCombo.addItem(dd.getValue(17, i));
		}
		// Only app types other than 0 get the extra "RANGE" item.
		if (appContext.getAppType() != 0)
			functionCombo.addItem("RANGE");
		functionCombo.addItem("\u66f4\u591a\u51fd\u6570...");
		functionCombo.setSelectedIndex(-1);
		functionCombo.setEditor(editorComponent);
		functionCombo.firePropertyChange("editor", false, true);
		enabled = true;
	}

	@Override
	public void setBold(boolean flag) {
		// Despite the name, this method rebuilds the name list. enabled is held at flag during the
		// rebuild and is always true again on return.
		enabled = flag;
		SheetView SV = getEditState();
		if (SV == null) {
			enabled = true;
			return;
		}
		int count = functionCombo.getItemCount();
		// The list is rebuilt after the function list was shown (busy), when asked (flag), or when
		// it is empty. Names are fetched again only for flag or an empty list, and otherwise the
		// cached argumentValues are reused.
		if (busy || flag || count == 0) {
			functionCombo.removeAllItems();
			if (appContext.getActiveType() == appContext.sheetType) {
				PrintNames pn = PrintNames.find(SV.getSheet());
				if (flag || count == 0) {
					argumentValues = pn != null ? pn
							.getNames(SV.getEditTarget()) : null;
					CompareContext.sort(argumentValues);
				}
				int len;
				if (argumentValues != null) {
					len = argumentValues.length;
					String[] opts = new String[len];
					for (int i = 0; i < argumentValues.length; i++) {
						// Each name is clipped to 160 pixels in the UI font for display, so combo
						// items can differ from the stored names.
						String value = EBeanUtilities.clipFileName(argumentValues[i], UIConstants.FONT,
								160.0F, '\0');
						opts[i] = value;
					}
					DefaultComboBoxModel mdl = new DefaultComboBoxModel<>(opts);
					functionCombo.setModel(mdl);
				}
			}
		}
		if (busy) {
			busy = false;
			functionCombo.setEditor(editorComponent);
			functionCombo.firePropertyChange("editor", false, true);
		}
		enabled = true;
	}
}
