/*
 * Translates numeric action codes into objects and ribbon/command states for the spreadsheet view.
 * Most entry points take an int action whose low 16 bits pick the case and whose high 16 bits
 * carry an argument. resolve and getCommandValue answer queries or create helpers such as
 * EditSessionHandler, sheet views and SheetMenuProvider. applyAction changes the packed stateBits,
 * currentMode and selection state; updateCommandStates later reads them back and enables, disables
 * or sets hundreds of numbered items on the ActionManager and CommandStateController, based on
 * selection, protection, charts, shapes and selectedRanges. The last* fields keep the previous
 * inputs, so several blocks rerun only when an input changes or when force is passed.
 */
package app.sheet.view;

import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.enative.EClient;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.net.co.ChartModel;
import emo.system.CommandStateController;
import emo.system.ActionManager;
import emo.system.ValueResolver;
import emo.system.AppContext2;
import emo.system.ViewState;

import app.doc.util.TextEditor;
import app.pivot.FormulaEvaluator;
import app.shape.edit.ShapeUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds the state shared between the action handlers and the command-state refresh:
 * selectedRanges, attachedData, currentMode and stateBits are written by one method and read by
 * others. Item states are passed either as a positive flag or as its bitwise complement (4 and ~4
 * = -5, 8 and -9, 536870912 and -536870913); one call site spells this out as flag and ~flag.
 */
public class ObjectStateController extends Methods implements ValueResolver, ChartModel {

	/**
	 * Created on the first resolve call with case 4186 and returned unchanged by every later call
	 * with that case.
	 */
	public SheetMenuProvider menuProvider;

	/**
	 * Written only by updateFullSelection: 0 when no range spans a whole row or column, 1 when
	 * some range covers all 16384 columns (also when both kinds occur), 2 when ranges cover only
	 * all 1048576 rows.
	 */
	public int selectionKind;

	/**
	 * Last value used for item 86 by updateFullSelection; the state is pushed again only when the
	 * newly computed value differs.
	 */
	public int lastTabValue;

	/**
	 * Read by updateConditionStates: a value of 1 gives item 105 state 2, anything else gives
	 * state 0.
	 */
	public int editMode;

	public int pendingState;

	/**
	 * Copied into the state of item 48 (1 or 0) on every updateSheetStates call.
	 */
	public boolean hideFlag;

	/**
	 * Gives item 47 the state -2 when true and 1 when false, at the start of each
	 * updateCommandStates call.
	 */
	public boolean isReadOnly;

	/**
	 * When this differs from lastFlagValue, updateCommandStates resets the formula bar mode and
	 * currentMode to 0. Together with mode 32768 it also selects the branch that sets status flag
	 * 8 and clears items 17, 279 and 280.
	 */
	public boolean flagValue;

	/**
	 * Copy of flagValue from the previous updateCommandStates call, used only to detect a change.
	 */
	private boolean lastFlagValue;

	/**
	 * Current cell selection. Several readers index element 0 whenever the array is non-null, so a
	 * non-null value is expected to hold at least one range.
	 */
	public emo.doors.CellRange[] selectedRanges;

	/**
	 * Set by resolve case 4170 and tested against FormControl, CellValue, ReferenceValue,
	 * CellReference and ChartObject to choose item states and the edit type. updateCommandStates
	 * drops a ChartObject here while in mode 8192, and clear() resets the field.
	 */
	public Object attachedData;

	/**
	 * Sheet protection flags seen by the last updateSheetStates run that rebuilt the
	 * protection-driven states.
	 */
	private int lastFx;

	/**
	 * Select mode passed to the last updateSheetStates run that rebuilt the protection-driven
	 * states.
	 */
	private int lastSelectMode;

	/**
	 * viewState.protectionMode at the last rebuild in updateSheetStates; together with lastFx and
	 * lastSelectMode it decides whether the large protection block runs again.
	 */
	private int lastTypeState;

	/**
	 * Last viewOnly value seen by updateCommandStates; the view-only updates run only when it
	 * changes or force is set.
	 */
	private boolean lastSheetFlag;

	/**
	 * Recomputed on every updateCommandStates call as 1 when the view is protected and 0
	 * otherwise. Later checks in the same call read it, such as item 798 and the -34 enable.
	 */
	private int protectedFlag;

	/**
	 * Last viewState.penMode; the pen-related status flag is rewritten only when this changes or
	 * force is set.
	 */
	private boolean lastStyleFlag;

	/**
	 * Expected to hold 8192, 16384, 32768 or 65536 once updateCommandStates has run. resolve case
	 * 4171 and applyAction case 17 (which stores -1) write it directly, and any value that differs
	 * from the mode derived from stateBits makes the next update rerun its mode block.
	 */
	public int currentMode;

	// low nibble selects the edit mode, the bits from 8 up keep the last action
	protected int stateBits;

	/**
	 * Identity hash of the sheet for which items 42 and 150 were last updated. It compares sheet
	 * object identity, not equality.
	 */
	private int lastHashCode;

	private Vector cachedList;

	/**
	 * Command state from the AppContext2 passed to the constructor; used for edit type, selection
	 * clearing and refresh.
	 */
	private CommandStateController commandBar;

	/**
	 * Action manager from the AppContext2 passed to the constructor; most item enable and state
	 * calls in this class go through it.
	 */
	private ActionManager ribbonState;

	/**
	 * Set to false by updateRangeCommands. While false, updateCommandStates asks PivotSelection to
	 * select the active cell.
	 */
	public boolean busy;

	/**
	 * Cleared near the end of every updateCommandStates run that gets past the closing check.
	 */
	public boolean inTransition;

	/**
	 * Stores the context in the mainControl field declared on Methods. It caches the command state
	 * and action manager, so every later call works on those same instances.
	 */
	public ObjectStateController(AppContext2 m) {
		this.mainControl = m;
		this.commandBar = m.getCommandState();
		this.ribbonState = m.getActionManager();
	}

	@Override
	public Object resolve(int action, Object data) {
		switch ((short) action) {
		case 4096: {
			// A negative action would give a negative argument after the arithmetic shift, so
			// negative codes are treated as mode 0.
			int mode = action < 0 ? 0 : action >> 16;
			return new EditSessionHandler(data, this, mode, mainControl, null);
		}
		case 4097:
			return this;
		case 4098:
			// Builds a bit set from the document state: a locked sheet view starts at 119, a
			// hidden or matching name adds 0x30, protection adds 0x1c, and a non-zero edit state
			// adds 0x16. For example, an entry that is only protected returns 28. When nothing
			// applies, the code falls through to null rather than returning 0.
			if (data instanceof emo.spreadsheet.WorkbookEntry || data instanceof emo.doors.DocumentModel) {
				int state = 0;
				emo.spreadsheet.WorkbookEntry view = data instanceof emo.spreadsheet.WorkbookEntry ? (emo.spreadsheet.WorkbookEntry) data : null;
				emo.doors.DocumentModel doc1 = view != null ? view.getDocument() : (emo.doors.DocumentModel) data;
				if (doc1.getSheetView().isLocked()) {
					state = 119;
				}
				if (view != null) {
					if (view.isHidden() || "".equalsIgnoreCase(view.getName())) {
						state |= 0x30;
					}
					if (view.isProtected()) {
						state |= 0x1c;
					}
				}
				if (commandBar.getEditState(doc1) != 0) {
					state |= 0x16;
				}
				if (state != 0) {
					return state;
				}
			}
			return null;
		case 4099: {
			// The data must be an Object[] with the DocumentModel at index 0 and the extra handler
			// argument at index 1.
			Object[] datas = (Object[]) data;
			int mode = action < 0 ? 0 : action >> 16;
			return new EditSessionHandler((emo.doors.DocumentModel) datas[0], this, mode, mainControl, datas[1]);
		}
		case 4104: {
			emo.interfaces.spreadsheet.SpreadsheetView sview = ((emo.doors.DocumentModel) data).getSheetView();
			// Answers yes or no through null: this is returned only when the document has a sheet
			// view and that view is locked.
			return sview != null && sview.isLocked() ? this : null;
		}
		case 4111:
			// Only argument 54 qualifies, and only when input mode is off or the drawing accepts
			// checkEdit(null).
			if (action >> 16 == 54 && (!mainControl.getViewState().inputMode || mainControl.getDrawing().checkEdit(null))) {
				return this;
			}
			return null;
		case 4112:
			return this;
		case 4161:
			if (action >> 16 == -20) {
				// action >> 16 is negative only when the sign bit of action is set, so argument
				// -20 needs a negative action code.
				return new short[]{};
			}
			return null;
		case 4165:
			switch (action >> 16) {
			case 8234: {
				emo.interfaces.spreadsheet.SpreadsheetView sview = mainControl.getBook().getActiveDocument().getSheetView();
				emo.interfaces.spreadsheet.SheetModel2 ssheet = sview.getActiveSheet();
				app.pivot.PivotStyleManager manager = (app.pivot.PivotStyleManager) sview.findEntry(14);
				Object found = null;
				// Both outcomes return an empty array. When the active cell is not inside a pivot
				// region, a TableStyleManager is first constructed for the view if entry 10 is
				// absent.
				if (manager != null && (FormulaEvaluator) manager.findRegionAt(sview.getActiveSheet(), ssheet.getActiveRow(), ssheet.getActiveColumn()) != null) {
					return new Object[]{};
				}
				if ((app.sheet.subtotal.TableStyleManager) sview.findEntry(10) == null) {
					new app.sheet.subtotal.TableStyleManager(sview);
				}
				return new Object[]{};
			}
			default:
				return null;
			}
		case 4170:
			// Only stores the object. updateCommandStates, computeEditType, getCommandValue and
			// applyDrawData read it later.
			this.attachedData = data;
			return null;
		case 4171:
			// data must be an Integer; unboxing a null throws a NullPointerException.
			currentMode = (Integer) data;
			return null;
		case 4173: {
			emo.doors.DocumentModel doc = (emo.doors.DocumentModel) data;
			int mode = action >> 16;
			// A negative argument, including every negative action code, falls back to
			// DocDefaults.VIEW_MODE.
			if (mode < 0) {
				mode = emo.doors.DocDefaults.VIEW_MODE;
			}
			// The overlay view is used while a ChartObject attribute is set on the context. A
			// missing view is created with the mode, and an existing view receives the mode only
			// when its own mode is still 0.
			emo.interfaces.spreadsheet.SpreadsheetView sview = mainControl.getAttribute(app.chart.data.ChartObject.class) != null ? doc.getOverlayView() : doc.getSheetView();
			if (sview == null) {
				sview = new emo.spreadsheet.DefaultSheetView(doc, mode);
			} else if (sview.getMode() == 0) {
				sview.setMode(mode);
			}
			return sview;
		}
		case 4186: {
			SheetMenuProvider provider;
			if (this.menuProvider != null) {
				provider = this.menuProvider;
			} else {
				this.menuProvider = provider = new SheetMenuProvider(mainControl, this);
			}
			return provider;
		}
		case 4224:
			// Resets the static edit state, releases navigation for this context and clears the
			// document cache; nothing is returned.
			app.sheet.edit.EditState.reset();
			app.doc.util.EditorHelper.getNavigationService().release(mainControl);
			app.doc.core.DocCache.clear();
			return null;
		case 4233:
			// Removes the document key with argument 2 from both the row and column caches, then
			// refreshes the search panel.
			game.commonkit.CacheRegistry.getRowCache(mainControl).remove(((emo.doors.DocumentModel) data).getKey(), 2);
			game.commonkit.CacheRegistry.getColumnCache(mainControl).remove(((emo.doors.DocumentModel) data).getKey(), 2);
			app.office.dialog.search.SearchPanel.refresh(mainControl);
			return null;
		case 4236:
			app.sheet.review.links.ReviewHelper.update(mainControl);
			return null;
		default:
			return null;
		}
	}

	@Override
	protected Object getMethodsClass(int action) {
		// Only the low 5 bits select the result, so for example 0x21 behaves like 1. Codes 0 to 7
		// and 11 to 13 yield a string; 8 to 10 and 14 to 31 yield null.
		switch (action & 0x1f) {
		case 0:
			return "";
		case 1:
			return "";
		case 2:
			return "";
		case 3:
			return "";
		case 4:
			return "";
		case 5:
			return "";
		case 6:
			return "";
		case 7:
			return "";
		case 11:
			return "";
		case 12:
			return "";
		case 13:
			return "";
		default:
			return null;
		}
	}

	public Object getCommandValue(int action, Object data, EditSessionHandler handler) {
		// Uses the same encoding as resolve: the low 16 bits pick the case and action >> 16 is an
		// id. The handler is used only by case 10.
		switch ((short) action) {
		case 5:
			// Mode 8192 passes the outer test but never returns anything; only mode 32768 with a
			// ChartObject attached returns that object.
			if (currentMode == 8192 || currentMode == 32768) {
				Object thing = this.attachedData;
				if (currentMode == 32768 && thing instanceof app.chart.data.ChartObject) {
					return thing;
				}
			}
			return null;
		case 8: {
			int id = action >> 16;
			if (id == 1607) {
				// Native info is requested only when UIConstants.OS is 0, and its first row is
				// returned. Other platforms, and a null reply, give null.
				if (UIConstants.OS == 0) {
					String[][] list = (String[][]) EClient.getInfo(1L, 1, null);
					if (list != null) {
						return list[0];
					}
				}
				return null;
			}
			if (id == 397) {
				return new String[]{"", "", "", "", "", "", ""};
			}
			if (id == 1343) {
				return getReferenceTexts(mainControl.getBook().getActiveDocument().getSheetView(), mainControl);
			}
			if (id == 4211) {
				return emo.file.print.PrintSettings.PAGE_SIZES;
			}
			if (id == 8408) {
				return app.sheet.ui.funcs.FunctionList.getList(mainControl.getBook());
			}
			if (id == 8411) {
				// Each of the following ids follows one pattern: read the "FunctionType" list,
				// take one entry, append "_Type" and read that key. The indexes are 8411→2,
				// 8426→3, 8430→4, 8436→5, 8420→6, 8433→7, 8439→8, 8414→9, 8423→10, 8417→11, so the
				// list needs at least 12 entries.
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[2])).append("_Type").toString());
			}
			if (id == 8426) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[3])).append("_Type").toString());
			}
			if (id == 8439) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[8])).append("_Type").toString());
			}
			if (id == 8436) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[5])).append("_Type").toString());
			}
			if (id == 8433) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[7])).append("_Type").toString());
			}
			if (id == 8430) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[4])).append("_Type").toString());
			}
			if (id == 8414) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[9])).append("_Type").toString());
			}
			if (id == 8417) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[11])).append("_Type").toString());
			}
			if (id == 8420) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[6])).append("_Type").toString());
			}
			if (id == 8423) {
				app.sheet.edit.FunctionTypeReader reader = new app.sheet.edit.FunctionTypeReader();
				String[] types = reader.read(mainControl, "FunctionType");
				return reader.read(mainControl, new StringBuilder(String.valueOf(types[10])).append("_Type").toString());
			}
			if (id == 8386) {
				return app.format.presets.line.LineStyles.STYLES;
			}
			if (id == 8385) {
				return app.format.presets.line.LineStyles.STYLES;
			}
			// Only ids 8204 and 401 reach the number formats, and they also clear
			// FunctionDialog.active as a side effect; every other unmatched id returns null.
			if (id != 8204 && id != 401) {
				return null;
			}
			app.value.dialog.FunctionDialog.active = false;
			return app.format.presets.number.NumberFormats.FORMATS;
		}
		case 10:
			// Returns the handler's panel as a SheetView only for id 416, and only when its edit
			// target exists and SheetUtil reports it editable.
			if (action >> 16 == 416) {
				SheetView sview = (SheetView) handler.getPanel();
				if (sview != null) {
					emo.interfaces.spreadsheet.SheetModel2 sheet = sview.getEditTarget();
					if (sheet != null && app.sheet.edit.SheetUtil.isEditable(sheet)) {
						return sview;
					}
				}
			}
			return null;
		case 13:
			// Returns the range only when exactly one range is selected and it starts and ends on
			// the same cell.
			if (selectedRanges != null && selectedRanges.length == 1) {
				emo.doors.CellRange seld = selectedRanges[0];
				int r1 = seld.getStartRow();
				int c1 = seld.getStartColumn();
				if (r1 == seld.getEndRow() && c1 == seld.getEndColumn()) {
					return seld;
				}
			}
			return null;
		default:
			return null;
		}
	}

	public int applyAction(emo.interfaces.spreadsheet.SpreadsheetView view, int action, Object data, SheetView sview) {
		// Returns 1 for cases 4, 5, 6, 12, 13 and 38, and 0 for the rest, including unknown codes.
		switch ((short) action) {
		case 4:
			setModeFlag(action >> 16);
			return 1;
		case 5:
			// The edit type comes from the argument. A negative action clears everything through
			// resetMode; otherwise the argument is stored as the last action above bit 8 with mode
			// nibble 1. For example, argument 12 gives (12 << 8) | 1 = 3073, which
			// updateCommandStates reads as mode 16384 and last action 12.
			commandBar.setEditType(mapActionType(action >> 16));
			if (action < 0) {
				resetMode();
			} else {
				stateBits = action >> 16 << 8 | 1;
				commandBar.refresh();
			}
			return 1;
		case 6:
			// Only negative codes do anything: an object selection keeps mode nibble 2 through
			// resetSelection, and otherwise resetMode returns to nibble 0.
			if (action < 0) {
				if (sview.getSelectionModel().hasObject()) {
					resetSelection();
				} else {
					resetMode();
				}
			}
			return 1;
		case 12:
			// Passing null makes updateFullSelection use selectedRanges.
			updateFullSelection(null, 0);
			return 1;
		case 13:
			applyDrawData(view, data);
			return 1;
		case 14:
			mainControl.getSelectionState().objectInfo.setMediator(sview.getShapeController());
			return 0;
		case 17: {
			// With null data the formula bar enters mode 17 and in-cell formula input is switched
			// off. currentMode becomes -1, which never equals a derived mode, so the next
			// updateCommandStates reruns its mode block.
			emo.interfaces.spreadsheet.FormulaBar command = mainControl.formulaBar;
			if (data == null) {
				if (sview != null) {
					sview.setFormulaEditing(true);
				}
				if (command != null) {
					command.setMode(17);
					if (sview != null) {
						command.getPane(sview).setPopupEnabled(true);
					}
				}
				currentMode = -1;
				app.sheet.ui.input.FormulaInput.setEditing(sview, false);
				mainControl.formulaBar.getField().setEnabled(false);
			} else if (command != null && sview != null) {
				sview.setFormulaEditing(false);
				// Carries the in-cell editor's caret, or its selection when the start differs from
				// the end, over to the formula bar before the bar returns to mode 0.
				if (sview.isCellEditing() && sview.getActiveEditor() != null && sview.getActiveEditor() instanceof app.sheet.shape.text.CellEditor2) {
					TextEditor editor = ((app.sheet.shape.text.CellEditor2) sview.getActiveEditor()).getEditor();
					if (editor != null) {
						if (editor.getSelectionStart() == editor.getSelectionEnd()) {
							mainControl.formulaBar.getField().getCursor().moveTo((int) editor.getCursor().getOffset());
						} else {
							mainControl.formulaBar.getEditor().select((int) editor.getSelectionStart(), (int) editor.getSelectionEnd());
						}
					}
				}
				command.setMode(0);
			}
			return 0;
		}
		case 25:
			if (data != null) {
				// Only non-null data resets the input state. Bit value 8 in the argument also
				// clears the review marks.
				view.getInputState().setText("");
				view.getInputState().setActive(false);
				if ((action >> 16 & 8) != 0) {
					app.sheet.review.links.ReviewHelper.clearMarks(mainControl);
				}
			}
			return 0;
		case 26: {
			app.chart.interaction.CommentShape editor = sview.getShapeController();
			ISolidObject[] par = null;
			if (editor != null) {
				// Null data switches the shape controller's app and repaints the canvas. A single
				// selected object of type 3 whose data is a ChartObject then has its own chart
				// view activated; otherwise the sheet's chart view is activated, and a single
				// chart object inside it is activated too.
				if (data == null) {
					editor.switchApp();
					sview.getCanvas().repaintAll();
				}
				par = editor.getSelectedObjects();
				if (par != null && par.length == 1 && par[0] != null && par[0].getObjectType() == 3) {
					if (par[0].getDataByPointer() instanceof app.chart.data.ChartObject) {
						((app.chart.data.ChartObject) par[0].getDataByPointer()).getChartView().activate();
					}
				} else if (sview.getChartView() != null) {
					sview.getChartView().activate();
					ISolidObject[] selectedObjects = sview.getChartView().getMediator().getSelectedObjects();
					if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] != null
							&& selectedObjects[0].getObjectType() == 3
							&& selectedObjects[0].getDataByPointer() instanceof app.chart.data.ChartObject) {
						((app.chart.data.ChartObject) selectedObjects[0].getDataByPointer()).getChartView().activate();
					}
				}
			}
			// The scroll panel is locked while data is non-null and unlocked when it is null, but
			// neither happens while a dialog is active.
			if (data != null) {
				if (mainControl.getWindowManager().activeDialog == null) {
					sview.getScrollPanel().setLocked(true);
				}
			} else {
				if (mainControl.getWindowManager().activeDialog == null) {
					sview.getScrollPanel().setLocked(false);
				}
				// On the null-data path any grid drag in progress is stopped, the scroller halted
				// and the view refreshed, so no drag survives.
				if (sview.getGrid().isDragging()) {
					sview.getScroller().stop();
					sview.getGrid().stopDrag();
					sview.getGrid().setDragging(false);
					sview.refresh();
				}
			}
			// All formula-bar handling below is skipped while item 360 is selected.
			if (!ribbonState.isSelected(360)) {
				if (editor != null && par != null && par.length > 0) {
					if (mainControl.formulaBar != null) {
						mainControl.formulaBar.closeTips();
					}
				} else if (data == null) {
					sview.setFormulaMode(false);
					if (mainControl.formulaBar != null && mainControl.formulaBar.isTipVisible()) {
						mainControl.formulaBar.getPane(sview).setVisible(false);
					}
					if (mainControl.formulaBar != null && mainControl.formulaBar.isListVisible()) {
						mainControl.formulaBar.closeList();
					}
					if (mainControl.formulaBar != null) {
						mainControl.formulaBar.closeTips();
					}
					sview.getGrid().focus();
				} else {
					if (mainControl.formulaBar != null && !mainControl.formulaBar.isEditing()) {
						emo.interfaces.spreadsheet.SheetModel2 sheet = sview.getEditTarget();
						if (sheet != null && sheet.getShapeModel() != null) {
							// locked is 0 only when the shape model is unlocked, the context is
							// not in locked mode, item 360 is not selected and the controller has
							// no current bean.
							int locked = !((app.chart.interaction.SheetShapeModel) sheet.getShapeModel()).isLocked() && !mainControl.lockedMode
									&& !ribbonState.isSelected(360) && editor.getCurrentBean() == null ? 0 : 1;
							// Cell editing is ended only when no input is active, when input is in
							// a cell of the same sheet and pane, or when the active window's sheet
							// belongs to the current sheet index. The sheet must also be unlocked
							// and not a chart sheet.
							if ((!view.getInputState().isEditing() || view.getInputState().isEditing() && view.getInputState().isInCell()
									&& view.getInputState().getSheetIndex() == sheet.getIndex()
									&& view.getInputState().getPane() == sview.getGridIndex() || mainControl.getWindowManager().activeView != null
									&& ((SheetView) mainControl.getWindowManager().activeView).getSheet().getBookIndex() == mainControl.getWindowManager().sheetIndex)
									&& locked == 0 && !sheet.isChartSheet()) {
								sview.endEdit(false, data == mainControl.getMainComponent());
								sview.getGrid().focus();
							}
						}
					}
					if (mainControl.formulaBar != null && mainControl.formulaBar.isTipVisible()) {
						app.sheet.ui.input.FormulaPane pane = mainControl.formulaBar.getPane(sview);
						String str = mainControl.formulaBar.getField().getText();
						int inx = (int) mainControl.formulaBar.getField().getCursor().getOffset();
						// One case that hides the popup and list is a caret directly after a
						// closing parenthesis at the very end of the text; when no case matches,
						// the pane is shown again.
						if (str != null && inx >= 1 && (str.substring(0, inx).equalsIgnoreCase("")
								|| str.substring(0, inx).equalsIgnoreCase("")
								|| str.charAt(inx - 1) == ')' && inx == str.length())) {
							pane.setPopupEnabled(false);
							pane.setListShown(false);
						} else {
							mainControl.formulaBar.getPane(sview).setVisible(true);
						}
					}
					if (mainControl.formulaBar.getHint() != null) {
						mainControl.formulaBar.showHint(true);
					}
				}
			}
			return 0;
		}
		case 38:
			// Case 38 only enables item 81.
			ribbonState.setEnabled3(81, true);
			return 1;
		default:
			return 0;
		}
	}

	public void resetSelection() {
		// Leaves mode nibble 2 with last action 0, so the next update derives mode 8192 << 2 =
		// 32768.
		commandBar.clearSelection();
		IAutoShapeManager manager = getIMainControl() != null ? getIMainControl().getSelectionState() : null;
		if (manager != null && manager.getObjectInfo() != null) {
			manager.getObjectInfo().setSelectedObject(null);
		}
		stateBits = 2;
		commandBar.refresh();
	}

	public void setModeFlag(int action) {
		int state;
		// A negative argument only moves nibble 3 back to 1 and leaves every other state alone.
		// Any other argument sets nibble 3. Masking with ~0xff keeps the last action stored above
		// bit 8; for example, 3073 becomes 3075, which gives mode 65536.
		if (action < 0) {
			if ((stateBits & 0xf) != 3) {
				return;
			}
			state = 1;
		} else {
			state = 3;
		}
		stateBits = stateBits & ~0xff | state;
		commandBar.refresh();
	}

	public void resetMode() {
		// Has no effect in view mode 4. Otherwise it clears the selection and sets stateBits to 0,
		// which means mode 8192 with no last action.
		if (mainControl.getViewMode() != 4) {
			commandBar.clearSelection();
			IAutoShapeManager manager = getIMainControl() != null ? getIMainControl().getSelectionState() : null;
			if (manager != null && manager.getObjectInfo() != null) {
				manager.getObjectInfo().setSelectedObject(null);
			}
			stateBits = 0;
			commandBar.refresh();
		}
	}

	public void enableItem(int id) {
		// 4 together with its complement -5 in disableItem forms the pair used to toggle a whole
		// item.
		ribbonState.setEnabledState(id, 4);
	}

	public void disableItem(int id) {
		ribbonState.setEnabledState(id, -5);
	}

	private void updateSelectionState(emo.interfaces.spreadsheet.SheetModel2 ctrl) {
		// isSelect is true when shapes are selected with a selection size of 0, or when a comment
		// is selected; the in-frame flag is written back into the shared ViewState.
		ViewState default_ = mainControl.getViewState();
		IAutoShapeManager manager = mainControl.getSelectionState();
		boolean isSelect = default_.shapeSelected && manager.selectSize == 0 || manager.selectComment != -1;
		default_.inFrame = ((app.chart.interaction.SheetShapeModel) ctrl.getShapeModel()).isInFrame();
		ribbonState.setEnabled3(393, default_.shapeSelected || default_.canvasSelected);
		ribbonState.setEnabled3(114, manager.selectSize == 0 || manager.selectComment != -1);
		ribbonState.setEnabled3(391, isSelect && mainControl.getDrawing().getObjectCount() != 0);
		ribbonState.setEnabled3(409, default_.inFrame);
		ribbonState.setEnabled3(410, default_.inFrame);
		// On a sheet with a selected shape and protection bit 0x2000, items 1147 and 1148 get the
		// 536870912 flag or its complement instead of a plain enable.
		if (ctrl.isShapeSelected() && (ctrl.getProtectionFlags() & 0x2000) != 0) {
			ribbonState.setEnabledState(1147, isSelect && mainControl.getDrawing().getObjectCount() != 0 ? -536870913 : 536870912);
			ribbonState.setEnabledState(1148, default_.inFrame ? -536870913 : 536870912);
		} else {
			ribbonState.setEnabled3(1147, isSelect && mainControl.getDrawing().getObjectCount() != 0);
			ribbonState.setEnabled3(1148, default_.inFrame);
		}
		ribbonState.setState(114, default_.shapeSelected ? 1 : 0);
		ribbonState.setState(391, default_.commentShown ? 0 : 1);
		// Protection bits 0 to 1 drive item 277 and bits 2 to 3 drive item 278.
		ribbonState.setState(277, (ctrl.getProtectionFlags() & 3) != 0 ? 1 : 0);
		ribbonState.setState(278, (ctrl.getProtectionFlags() & 0xc) != 0 ? 1 : 0);
	}

	public void updateCommandStates(emo.interfaces.spreadsheet.SpreadsheetView view, EditSessionHandler handler, boolean force) {
		// A closing view returns before any item is touched.
		if (view.isClosing()) {
			return;
		}
		AppContext2 mainControl = this.mainControl;
		ViewState viewState = mainControl.getViewState();
		ActionManager ribbon = ribbonState;
		ribbon.setEnabledState(47, this.isReadOnly ? -2 : 1);
		disableItem(20);
		disableItem(21);
		// The low nibble of stateBits selects the mode by shifting 8192: 0→8192, 1→16384, 2→32768,
		// 3→65536. lastAction is the argument stored by applyAction case 5.
		int mode = 8192 << (stateBits & 0xf);
		int lastAction = stateBits >> 8;
		ribbon.setState(141, mode != 65536 ? 0 : 1);
		ribbon.setState(142, 0);
		mainControl.getActionManager().setProperty(927, 8, 0, mainControl.getDrawing().isGridSnap());
		ribbon.setSelectedFlag(927, mainControl.getDrawing().isGridSnap());
		mainControl.getActionManager().setProperty(755, 8, 0, mainControl.getDrawing().isAlignEnabled());
		updateChartEditState(mainControl);
		mainControl.getActionManager().setSelectedFlag(755, mainControl.getDrawing().isAlignEnabled());
		// A change of flagValue resets the formula bar mode and sets currentMode to 0, so the mode
		// block below runs in the same call.
		if (lastFlagValue != flagValue) {
			lastFlagValue = flagValue;
			if (mainControl.formulaBar != null) {
				mainControl.formulaBar.setMode(0);
			}
			currentMode = 0;
		}
		boolean viewOnly = viewState.viewOnly;
		if (viewOnly != this.lastSheetFlag || force) {
			this.lastSheetFlag = viewOnly;
			ribbon.setStatusByFlag(4194304, this.lastSheetFlag ? 268435456 : -268435457);
			mainControl.getWindowManager().updateView(handler, 0, viewOnly);
			ribbon.setEnabled3(32, viewOnly);
		}
		emo.interfaces.spreadsheet.SheetModel2 sheet = view.getActiveSheet();
		// Storing currentMode here means later calls skip this block until the mode changes or
		// force is set.
		if (mode != currentMode || force) {
			currentMode = mode;
			if (mode == 32768 && flagValue) {
				ribbon.orStatus(8);
				ribbon.setEnabledState(17, -9);
				ribbon.setEnabledState(279, -9);
				ribbon.setEnabledState(280, -9);
			} else {
				ribbon.setStatusByMask(mode, 8);
			}
			if (mode != 65536) {
				ribbon.setEnabledState(38, -2);
			}
			// Any mode change stops chart editing that is still running.
			if (game.commonkit.ChartLookup.find(mainControl, false, false) != null && emo.chart.control.ChartCommands.isEditing(mainControl)) {
				emo.chart.control.ChartCommands.stopEditing(mainControl);
			}
			// In mode 32768 the attached object decides the status and chart menus; every
			// attachment except a ChartObject enables item 120.
			if (mode == 32768) {
				Object attached = this.attachedData;
				if (attached instanceof app.object.form.FormControl || attached instanceof app.value.CellValue
						|| attached instanceof app.chart.data.ChartObject) {
					ribbon.setStatusChars("", 8);
					if (attached instanceof app.chart.data.ChartObject) {
						ribbon.setEnabledState(330, -9);
						emo.chart.control.ChartCommands.updateMenus((emo.chart.control.ChartView) game.commonkit.ChartLookup.find(mainControl, false, false));
					}
				}
				if (!(attached instanceof app.chart.data.ChartObject)) {
					enableItem(120);
				}
				// When the active cell lies in a table style region and the cell editor is a
				// CellEditor2, its text direction sets viewState.verticalText (1 means vertical).
				app.sheet.subtotal.TableStyleManager tableStyles = (app.sheet.subtotal.TableStyleManager) view.findEntry(10);
				if (tableStyles != null) {
					int row = sheet.getActiveRow();
					int column = sheet.getActiveColumn();
					if (tableStyles.find(sheet, row, column, row, column) != null) {
						emo.interfaces.spreadsheet.CellTextEditor cellEditor = view.getInputState().getEditor();
						if (cellEditor != null && cellEditor instanceof app.sheet.shape.text.CellEditor2) {
							viewState.verticalText = ((app.sheet.shape.text.CellEditor2) cellEditor).getTextModel().getDirection() == 1;
						}
					}
				}
			}
		}
		// The status flag 8 is set only when exactly one equation is selected and the equation
		// editor is editable; otherwise flag 128 is cleared.
		IAutoShapeManager manager = mainControl.getSelectionState();
		if (manager.selectSize == 1 && manager.selectEquation != -1 && mainControl.getEquationEditor() != null
				&& mainControl.getEquationEditor().isEditable()) {
			ribbon.setStatusChars("", -9);
		} else {
			ribbon.setStatusChars("", -129);
		}
		if (mainControl.getSelectionState().selectSize == 1 && mainControl.getSelectionState().selectEquation != -1) {
			ribbon.setEnabledState(154, -33);
		}
		// Items 18 and 19 stay enabled only when a shape selection exists that is not chart-only.
		// handler.getPanel() is cast to SheetView here and below.
		app.chart.interaction.SheetShapeModel shapeModel = (app.chart.interaction.SheetShapeModel) sheet.getShapeModel();
		if (shapeModel.getSelectedState(false, ((SheetView) handler.getPanel()).getShapeController()) != 0L) {
			if (shapeModel.isChartOnly()) {
				disableItem(18);
				disableItem(19);
			}
		} else {
			disableItem(18);
			disableItem(19);
		}
		if (((SheetView) handler.getPanel()).getCanvas().isReadMode()) {
			ribbon.setEnabled3(299, false);
			enableItem(319);
			enableItem(320);
			enableItem(322);
		} else {
			ribbon.setEnabled3(299, true);
			disableItem(319);
			disableItem(320);
			disableItem(322);
		}
		if (((SheetView) handler.getPanel()).getCanvas().isZoomed()) {
			enableItem(895);
		} else {
			disableItem(895);
		}
		// Items 778 and 779 are selected only on an editable sheet whose forward or backward
		// drawing state is 0.
		ribbon.setSelectedFlag(778, !sheet.isReadOnly() && mainControl.getDrawing().getForwardState(mainControl) == 0);
		ribbon.setSelectedFlag(779, !sheet.isReadOnly() && mainControl.getDrawing().getBackwardState(mainControl) == 0);
		viewState.dirty = false;
		boolean frozen = sheet.isFrozen();
		// The frozen flag is written only when it differs from the item's current selection.
		if (ribbon.isSelected(327) != frozen) {
			ribbon.setSelectedFlag(327, frozen);
		}
		// With no current command target, the navigator is updated for the current window's
		// document; the active sheet is passed only when that document is this view's.
		if (commandBar.current == null) {
			emo.doors.DocumentModel doc = mainControl.getWindowManager().getCurrent().getDocument();
			mainControl.getNavigator().update(doc, doc == view.getDocument() ? sheet : null);
		}
		protectedFlag = view.isProtected() ? 1 : 0;
		// Mode 8192 items depend on the attached value. An unwrapped CellValue or ChartObject
		// enables 558, 151, 783 and 798. An unwrapped ObjectValue disables 151, 783 and 798, and
		// any other value leaves them as they are. An attachment that is not a CellReference
		// disables all four.
		if (mode == 8192) {
			if (this.attachedData instanceof emo.interfaces.spreadsheet.CellReference) {
				Object value = app.sheet.calc.formula.SheetContentUtil.unwrap(this.attachedData);
				if (!(value instanceof app.value.CellValue) && !(value instanceof app.chart.data.ChartObject)) {
					if (value instanceof emo.interfaces.spreadsheet.ObjectValue) {
						ribbon.setEnabledState(151, -9);
						ribbon.setEnabledState(783, -9);
						ribbon.setEnabledState(798, -9);
					}
				} else {
					ribbon.setEnabledState(558, 8);
					ribbon.setEnabledState(151, 8);
					ribbon.setEnabledState(783, 8);
					ribbon.setEnabledState(798, 8);
				}
			} else {
				ribbon.setEnabledState(558, -9);
				ribbon.setEnabledState(151, -9);
				ribbon.setEnabledState(783, -9);
				ribbon.setEnabledState(798, -9);
			}
			if (this.selectedRanges != null && this.selectedRanges.length >= 1) {
				emo.doors.CellRange seld = this.selectedRanges[0];
				int r1 = seld.getStartRow();
				int c1 = seld.getStartColumn();
				int r2 = seld.getEndRow();
				int c2 = seld.getEndColumn();
				if (this.selectedRanges.length != 1 || r1 != r2 || c1 != c2) {
					sheet.getActiveRow();
					sheet.getActiveColumn();
				}
			}
			ribbon.setEnabledState(125, -33);
			ribbon.setEnabledState(571, -33);
			ribbon.setState(300, 0);
			ribbon.setState(301, 0);
			ribbon.setState(317, 0);
			ribbon.setState(318, 0);
			// Applying the line drawer also closes any open auto-complete popup, because
			// applyDrawData does so on every call.
			applyDrawData(view, mainControl.lineDrawer);
			ribbon.setSelectedFlag(595, sheet.isGridVisible());
			if (app.macro.debug.watch.WatchManager.isEnabled()) {
				app.macro.debug.watch.WatchItem[] items = app.macro.debug.watch.WatchManager.getItems(mainControl);
				app.macro.debug.watch.WatchManager.setActive(mainControl, items != null && items.length > 0);
			}
			app.sheet.review.links.ReviewHelper.updateCommands(view, mainControl, ribbon);
			app.value.CellContent content = sheet.getCellContent(sheet.getActiveRow(), sheet.getActiveColumn());
			Object cellValue = null;
			String typeName;
			if (content != null) {
				int type = content.type;
				// Content type 11 is first mapped through TypeMapper from its sub type, and -1
				// uses index 0 of TYPE_NAMES, so every other type must be a valid index there.
				if (type == 11) {
					type = app.cell.type.TypeMapper.map(content.subType);
				}
				int index = type == -1 ? 0 : type;
				typeName = app.format.presets.FormatConstants.TYPE_NAMES[index];
			} else {
				typeName = "";
			}
			ribbon.setLabel(137, typeName);
		}
		if (mainControl.compactMode) {
			// In compact mode, items 687 and 688 are disabled whenever window 686 is both enabled
			// and selected, even when windows exist.
			emo.system.WindowInfo[] windows = mainControl.getWindowManager().getWindows(-1);
			ribbon.setSelectedFlag(686, windows != null);
			ribbon.setEnabledState(687, windows != null ? -17 : 16);
			ribbon.setEnabledState(688, windows != null ? -17 : 16);
			if (ribbon.isEnabled3(686) && ribbon.isSelected(686)) {
				ribbon.setEnabledState(687, -17);
				ribbon.setEnabledState(688, -17);
			}
		}
		emo.doors.CellRange[] ranges = this.selectedRanges;
		int count = ranges != null ? ranges.length : 0;
		// Item 861 is enabled only for exactly one range that is 1 by 1 or that
		// SheetUtil.isSingleCell accepts.
		if (count == 1 && (ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1 || app.sheet.edit.SheetUtil.isSingleCell(sheet, ranges[0]))) {
			ribbon.setEnabled3(861, true);
		} else {
			ribbon.setEnabled3(861, false);
		}
		if (mode == 8192 && count > 0) {
			int identityHashCode = System.identityHashCode(sheet);
			// Items 42 and 150 are reconsidered only when a different sheet object becomes active
			// or force is set.
			if (identityHashCode != lastHashCode || force) {
				lastHashCode = identityHashCode;
				if (sheet != null && protectedFlag != 0 && "".equalsIgnoreCase(sheet.getName())) {
					ribbon.setEnabledState(42, 8);
					ribbon.setEnabledState(150, 8);
				} else {
					ribbon.setEnabledState(42, -9);
					ribbon.setEnabledState(150, -9);
				}
			}
			ribbon.setEnabledState(136, count > 1 ? 8 : -9);
			// Order matters: updateRangeCommands runs last and resets busy to false, which the
			// pivot selection step further down reads.
			updateEdgeStates(ranges, count);
			updateFullSelection(ranges, count);
			updateRangeCommands(sheet, ranges);
		}
		updateProtectionStates(view);
		// A protected, editable sheet with a selected shape in modes 65536 or 16384 hands
		// protection mode 0 to updateSheetStates and then sets flag 536870912 on the listed items.
		int sheetProtected = !sheet.isReadOnly() && sheet.isShapeSelected() && (sheet.getProtectionFlags() & 0x2000) != 0
				&& (mode == 65536 || mode == 16384) ? 1 : 0;
		ribbon.setState(683, sheet.isShapeSelected() ? 1 : 0);
		updateSheetStates(handler, sheet, sheetProtected != 0 ? 0 : viewState.protectionMode, force, viewState);
		if (viewState.protectionMode == 1 && sheetProtected != 0) {
			ribbon.setEnabledState(684, 536870912);
			ribbon.setEnabledState(678, 536870912);
			ribbon.setEnabledState(659, 536870912);
			ribbon.setEnabledState(136, 536870912);
			ribbon.setEnabledState(26, 536870912);
			ribbon.setEnabledState(135, 536870912);
			ribbon.setEnabledState(344, 536870912);
			ribbon.setEnabledState(345, 536870912);
			ribbon.setEnabledState(797, 536870912);
		}
		// These blanket disables run before the mode branches, so any enable in those branches
		// overrides them; moving them later would silently disable items again.
		disableItem(130);
		if (sheet.hasEditingObject()) {
			ISolidObject[] selectedObjects = mainControl.getMediator().getSelectedObjects();
			if (selectedObjects != null && selectedObjects[0] != null && selectedObjects[0].getObjectType() == 7
					&& selectedObjects[0].isEditing()) {
				enableItem(130);
			}
			enableItem(561);
		}
		disableItem(131);
		disableItem(133);
		ribbon.setEnabledState(56, -3);
		disableItem(294);
		disableItem(85);
		disableItem(278);
		disableItem(277);
		disableItem(684);
		disableItem(783);
		disableItem(136);
		disableItem(26);
		disableItem(135);
		disableItem(1015);
		app.shape.edit.ShapeController controller = handler.getShapeController();
		if (controller.getCurrentBean() == null) {
			disableItem(343);
		}
		disableItem(344);
		disableItem(345);
		disableItem(56);
		disableItem(83);
		disableItem(55);
		disableItem(277);
		disableItem(278);
		disableItem(38);
		disableItem(141);
		disableItem(1163);
		if (((SheetView) handler.getPanel()).getSheet().isAutoFilterOn()) {
			disableItem(249);
		} else {
			enableItem(249);
		}
		disableItem(81);
		ribbon.setEnabledState(317, -9);
		ribbon.setEnabledState(746, -1025);
		ribbon.setStatusChars("", view.getInputState().isEditing() ? 1073741824 : -1073741825);
		ribbon.setEnabled3(-34, protectedFlag == 0);
		// Items 51, 52 and 107 are enabled only in the shape modes 16384 and 65536. A selected
		// comment clears the 134217728 flag on item 798 in protected views, and any other
		// selection sets it.
		if (mode != 16384 && mode != 65536) {
			disableItem(51);
			disableItem(52);
			disableItem(107);
		} else {
			ribbon.setEnabledState(846, -9);
			ribbon.setEnabledState(595, -9);
			if (manager.selectComment != -1) {
				if (protectedFlag == 1) {
					ribbon.setEnabledState(798, -134217729);
				}
			} else if (protectedFlag == 1) {
				ribbon.setEnabledState(798, 134217728);
			}
			enableItem(51);
			enableItem(52);
			if (sheet.isReadOnly()) {
				ribbon.setEnabledState(571, 32);
			}
			enableItem(107);
			ribbon.setEnabledState(232, -9);
		}
		// In every mode except 65536 this branch handles chart sheets, the 16384 shape selection
		// rules and the shared resets; mode 65536 is handled in the else branch.
		if (mode != 65536) {
			// Move items 20 and 21 are enabled in mode 16384 only when no last action is stored or
			// a seal is selected; later rules may still change them.
			if (mode == 16384 && (lastAction == 0 || manager.selectSeal != -1)) {
				enableItem(20);
				enableItem(21);
			}
			if (sheet.isChartSheet()) {
				enableItem(343);
				enableItem(344);
				enableItem(345);
				enableItem(667);
				enableItem(659);
				enableItem(678);
				enableItem(686);
				ribbon.setEnabledState(689, 16);
				enableItem(12);
				enableItem(11);
				enableItem(773);
				enableItem(813);
				enableItem(814);
				enableItem(778);
				enableItem(779);
				enableItem(926);
				enableItem(120);
			} else {
				disableItem(667);
				disableItem(659);
				disableItem(678);
				disableItem(686);
				if (ribbon.isEnabled3(686) && ribbon.isSelected(686)) {
					ribbon.setEnabledState(687, -17);
					ribbon.setEnabledState(688, -17);
				}
				ribbon.setEnabledState(689, -17);
				disableItem(12);
				disableItem(11);
				disableItem(773);
				disableItem(813);
				disableItem(814);
				disableItem(778);
				disableItem(779);
				disableItem(926);
			}
			if (mode == 16384) {
				ribbon.setEnabled3(151, !viewOnly);
				ribbon.setEnabled3(783, !viewOnly);
				ribbon.setEnabled3(798, !viewOnly);
				ribbon.setEnabledState(294, -33);
				ribbon.setEnabledState(85, -33);
				ribbon.setEnabledState(36, -9);
				ribbon.setEnabledState(317, 8);
				// The normalized selection decides item 136 (object type 35) and the chart checks
				// below; objects[0] is read whenever the array is non-null.
				ISolidObject[] objects = game.commonkit.ObjectFilter.normalize(controller == null ? null : controller.getSelectedObjects());
				if (objects != null && objects[0].getObjectType() == 35) {
					enableItem(136);
				}
				if (emo.chart.control.ChartCommands.getEditingChart(mainControl) == null) {
					enableItem(38);
				}
				if (sheet.isChartSheet()) {
					enableItem(130);
					enableItem(131);
					enableItem(133);
					ribbon.setEnabledState(56, 2);
					enableItem(55);
					enableItem(278);
					enableItem(277);
					enableItem(684);
				}
				if (manager.selectComment != -1) {
					viewState.commentShown = true;
				}
				if (manager.selectChart != -1) {
					if (objects == null || objects[0].getObjectType() != 3) {
						ribbon.setEnabledState(277, -33);
						ribbon.setEnabledState(278, -33);
					}
					enableItem(684);
					// Item 38 is disabled for a single ungrouped chart and enabled for any other
					// chart selection.
					if (manager.selectChart != -1 && manager.selectSize == 1 && !manager.groupObject) {
						disableItem(38);
					} else {
						enableItem(38);
					}
					if (manager.selectSize == 1) {
						enableItem(783);
					}
				}
				// For a sheet chart that is not locked, 20 is enabled when nothing inside the
				// chart is selected or no drawing object is active, and 21 follows the selected
				// element (above 0 on, 0 off). The chart toolbar is reset while the edit state is
				// 1 and updated from the chart otherwise.
				if (manager.selectChart != -1 && manager.objectInfo.isSheetChart()) {
					app.object.base.BaseObject object = view.getObject(sheet.getIndex());
					if (object instanceof app.object.base.BaseObject) {
						emo.chart.control.ChartView chartView = ((app.chart.data.ChartObject) object).findChartView(sheet.getIndex());
						if (chartView != null && !chartView.isLocked()) {
							if (chartView.getMediator().getSelectedObjects() == null || !mainControl.getDrawing().isObjectActive(mainControl)) {
								enableItem(20);
								if (chartView.getSelectedElement() > 0) {
									enableItem(21);
								} else if (chartView.getSelectedElement() == 0) {
									disableItem(21);
								}
							}
							if (commandBar.getEditState(view.getDocument()) == 1) {
								emo.chart.control.ChartToolbar.getInstance(mainControl).reset();
							} else {
								emo.chart.control.ChartToolbar.getInstance(mainControl).update(chartView);
							}
						}
					}
				} else if (lastAction == 277) {
					ribbon.setEnabledState(552, UIConstants.OS == 1 ? 8 : -9);
				} else if (lastAction == 12 && !manager.objectInfo.isInCANVAS()) {
					ribbon.setEnabledState(523, 8);
					ribbon.setEnabledState(524, 8);
					ribbon.setEnabledState(525, 8);
				} else if (manager.objectInfo.isInCANVAS()) {
					ribbon.setEnabledState(523, -9);
					ribbon.setEnabledState(524, -9);
					ribbon.setEnabledState(525, -9);
				}
				// Item 360 selected with nothing selected disables both move items; otherwise the
				// text objects and chart selection decide them below.
				if (ribbon.isSelected(360) && manager.selectSize == 0) {
					ribbon.setEnabled3(20, false);
					ribbon.setEnabled3(21, false);
				} else {
					ISolidObject[] selectedObjects = controller.getSelectedObjects();
					ISolidObject[] textObjects = ShapeUtil.getTextObjects(game.commonkit.ObjectFilter.expand(selectedObjects));
					int jalsaLioText = mainControl.getSelectionState().objectInfo.getContainJalsaLioType() == 2 ? 1 : 0;
					// Item 931 gets flag 8 only when the selection has no text objects and the
					// JalsaLio type is not 2.
					if (textObjects == null && jalsaLioText == 0) {
						ribbon.setEnabledState(931, 8);
					} else {
						ribbon.setEnabledState(931, -9);
					}
					// On a chart sheet with a chart selected, the chart mediator's selection
					// replaces the controller's selection for the checks that follow.
					if (manager.selectChart != -1 && sheet.isChartSheet()) {
						app.object.base.BaseObject object = view.getObject(sheet.getIndex());
						if (object instanceof app.object.base.BaseObject) {
							emo.chart.control.ChartView chartView = ((app.chart.data.ChartObject) object).findChartView(sheet.getIndex());
							if (chartView != null && !chartView.isLocked()) {
								selectedObjects = chartView.getMediator().getSelectedObjects();
							}
						}
					}
					if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0] != null
							&& selectedObjects[0].getObjectType() == 3 && !controller.isObjectSelect()) {
						if (selectedObjects[0].getDataByPointer() instanceof app.chart.data.ChartObject) {
							app.chart.data.ChartObject dataByPointer = (app.chart.data.ChartObject) selectedObjects[0].getDataByPointer();
							if (dataByPointer != null) {
								emo.chart.control.ChartView chartView = dataByPointer.getChartView();
								if (chartView != null && !chartView.isLocked()) {
									int element = chartView.getSelectedElement();
									// A selected chart element (element >= 0) enables both move
									// items. Otherwise a mediator selection enables them and also
									// 277, 278 and 684, while element -2 disables only item 20.
									if (element >= 0) {
										ribbon.setEnabled3(20, true);
										ribbon.setEnabled3(21, true);
									} else if (chartView.getMediator().getSelectedObjects() != null) {
										ribbon.setEnabled3(20, true);
										ribbon.setEnabled3(21, true);
										enableItem(277);
										enableItem(278);
										enableItem(684);
									} else if (element == -2) {
										ribbon.setEnabled3(20, false);
									}
								}
								ribbon.setEnabledState(571, 32);
							}
						}
					} else {
						int hidden = 0;
						int jalsaLio = 0;
						if (selectedObjects != null && selectedObjects.length > 0) {
							int length = selectedObjects.length;
							// The JalsaLio scan runs only when the first object is not
							// isJalsaLioCan. Item 20 needs both no JalsaLio object and no hidden
							// undrawn object; item 21 needs only the first.
							if (!selectedObjects[0].isJalsaLioCan()) {
								for (int i = 0; i < length; i++) {
									if (selectedObjects[i].isJalsaLio()) {
										jalsaLio = 1;
										break;
									}
								}
							}
							for (int i = 0; i < length; i++) {
								if (selectedObjects[i].getHide() == 1 && !selectedObjects[i].getDrawSelectFlag()) {
									hidden = 1;
									break;
								}
							}
						}
						ribbon.setEnabled3(20, jalsaLio == 0 && hidden == 0);
						ribbon.setEnabled3(21, jalsaLio == 0);
					}
				}
			} else {
				// Modes 8192 and 32768 clear flag 4 on item 284, and 32768 also sets flag 8 on
				// item 317.
				ribbon.setEnabledState(284, -5);
				if (mode == 32768) {
					ribbon.setEnabledState(317, 8);
				}
			}
			ribbon.setEnabledState(313, 1);
			ribbon.setEnabledState(314, 1);
			if (sheet.isChartSheet()) {
				enableItem(778);
				enableItem(779);
			} else {
				disableItem(778);
				disableItem(779);
			}
			// Item 595 is disabled on an editable sheet with no chart selected and enabled
			// otherwise.
			ribbon.setEnabledState(595, !sheet.isReadOnly() && manager.selectChart == -1 ? -5 : 4);
			disableItem(76);
			disableItem(63);
			disableItem(829);
			disableItem(927);
			disableItem(85);
			disableItem(84);
			disableItem(294);
			disableItem(125);
			disableItem(655);
			disableItem(113);
			disableItem(1118);
			disableItem(936);
			disableItem(935);
			disableItem(361);
			disableItem(364);
			disableItem(104);
		} else {
			// Mode 65536: a single selection that is neither a text box nor an equation enables
			// the move items.
			if (manager.selectSize == 1 && manager.selectTextBox == -1 && manager.selectEquation == -1) {
				ribbon.setEnabled3(20, true);
				ribbon.setEnabled3(21, true);
			}
			ISolidObject editObject = ((SheetView) handler.getPanel()).getShapeController().getEditObject();
			// An edited object of type 10 re-enables the large group of drawing items that the
			// other branch disables.
			if (editObject != null && editObject.getObjectType() == 10) {
				enableItem(1015);
				enableItem(778);
				enableItem(76);
				enableItem(595);
				enableItem(779);
				enableItem(63);
				enableItem(829);
				enableItem(927);
				enableItem(85);
				enableItem(84);
				enableItem(294);
				enableItem(125);
				enableItem(655);
				enableItem(113);
				enableItem(1118);
				enableItem(926);
				enableItem(936);
				enableItem(935);
				enableItem(361);
				enableItem(364);
				enableItem(667);
				enableItem(104);
				enableItem(81);
				enableItem(1163);
			} else {
				disableItem(84);
				// For an edited object of type 7, a document type of 106 pushes ribbon data, and a
				// zero indent at position slot 3 of the current paragraph sets flag 8 on item 317.
				if (editObject != null && editObject.getObjectType() == 7) {
					TextEditor editor = app.shape.draw.SelectionUtil.findDocument(new ISolidObject[]{editObject});
					if (editor != null) {
						if (editor.getDocument().getType(editor) == 106) {
							controller.setRibbonObjectData();
						}
						app.object.text.style.TextStyleSheet styleSheet = editor.getStyleSheet();
						long position = editor.getPositions()[3];
						app.doc.core.TextAttributes attributes = styleSheet != null ? styleSheet.getAttributes() : null;
						app.object.text.style.ParagraphStyle paragraph = styleSheet != null ? styleSheet.getParagraph(position) : null;
						short[] formats = paragraph != null ? paragraph.getFormats(styleSheet) : null;
						if ((attributes != null ? attributes.getIndent(formats) : 0.0F) == 0.0F) {
							ribbon.setEnabledState(317, 8);
						}
					}
				}
			}
			enableItem(25);
			if (editObject != null && editObject.getObjectType() == 3) {
				enableItem(277);
				enableItem(278);
				ribbon.setEnabledState(571, 32);
			}
			ribbon.setEnabledState(313, -2);
			ribbon.setEnabledState(314, -2);
			// Items 583, 143 and 144 get -2 when no text art, control, picture or bar code is
			// selected, and 1 otherwise.
			if (manager.selectTextArt == -1 && manager.selectControl == -1 && manager.selectPicture == -1
					&& manager.selectBarCode == -1) {
				if (manager.selectTextArt == -1 && manager.selectControl == -1 && manager.selectPicture == -1
						&& manager.selectBarCode == -1) {
					ribbon.setEnabledState(583, -2);
					ribbon.setEnabledState(143, -2);
					ribbon.setEnabledState(144, -2);
				}
			} else {
				ribbon.setEnabledState(583, 1);
				ribbon.setEnabledState(143, 1);
				ribbon.setEnabledState(144, 1);
			}
			if (sheet.isChartSheet()) {
				enableItem(56);
				enableItem(55);
				enableItem(277);
				enableItem(278);
			}
			ribbon.setEnabledState(294, -33);
			ribbon.setEnabledState(85, -33);
			enableItem(141);
			if (manager.selectChart != -1 && mode == 65536) {
				enableItem(1163);
			}
		}
		if (mainControl.getState() == 0) {
			// Only in context state 0 do items 25 and 54 follow the mode: on in 65536 and off in
			// every other mode.
			if (mode == 65536) {
				ribbon.setEnabledState(25, 1);
				ribbon.setEnabledState(54, 1);
			} else {
				ribbon.setEnabledState(25, -2);
				ribbon.setEnabledState(54, -2);
			}
		}
		boolean penMode = viewState.penMode;
		// The pen-mode status flag is rewritten only when penMode changes or force is set.
		if (lastStyleFlag != penMode || force) {
			lastStyleFlag = penMode;
			ribbon.setStatusChars("", lastStyleFlag ? -33554433 : 33554432);
		}
		// Document flag bit value 4 sets flag 536870912 on these items. The complement is applied
		// only when the bit is clear and the protection mode is 0; in other protection modes the
		// items are left untouched.
		if ((view.getDocument().getFlags() & 4) == 0 && viewState.protectionMode == 0) {
			ribbon.setEnabledState(142, -536870913);
			ribbon.setEnabledState(651, -536870913);
			ribbon.setEnabledState(320, -536870913);
			ribbon.setEnabledState(81, -536870913);
			ribbon.setEnabledState(32, -536870913);
			ribbon.setEnabledState(462, -536870913);
			ribbon.setEnabledState(295, -536870913);
		} else if ((view.getDocument().getFlags() & 4) != 0) {
			ribbon.setEnabledState(142, 536870912);
			ribbon.setEnabledState(651, 536870912);
			ribbon.setEnabledState(320, 536870912);
			ribbon.setEnabledState(81, 536870912);
			ribbon.setEnabledState(462, 536870912);
			ribbon.setEnabledState(32, 536870912);
			ribbon.setEnabledState(295, 536870912);
		}
		// Item 120: with no command target it is disabled unless this is a chart sheet or mode
		// 32768 with a non-chart attachment. With a target, an inactive drawing enables it, and an
		// active one disables it under the same mode condition.
		if (commandBar.current == null) {
			disableItem(254);
			if (!sheet.isChartSheet() && (mode != 32768 || this.attachedData instanceof app.chart.data.ChartObject)) {
				disableItem(120);
			}
		} else if (!mainControl.getDrawing().isObjectActive(mainControl)) {
			enableItem(120);
		} else if (mode != 32768 || this.attachedData instanceof app.chart.data.ChartObject) {
			disableItem(120);
		}
		Object attached = this.attachedData;
		// Flag 64 is set for cell value, reference or chart attachments and cleared (~64 = -65)
		// otherwise; item 110 keeps it cleared in mode 65536.
		int flag = 64;
		if (!(attached instanceof app.value.CellValue) && !(attached instanceof app.cell.link.ReferenceValue)
				&& !(attached instanceof app.chart.data.ChartObject)) {
			ribbon.setEnabledState(106, ~flag);
			ribbon.setEnabledState(110, ~flag);
			ribbon.setEnabledState(111, ~flag);
			ribbon.setEnabledState(284, ~flag);
		} else {
			ribbon.setEnabledState(106, flag);
			ribbon.setEnabledState(110, mode != 65536 ? flag : ~flag);
			ribbon.setEnabledState(111, flag);
			ribbon.setEnabledState(284, flag);
		}
		app.sheet.fill.PrintNames printNames = app.sheet.fill.PrintNames.find(view);
		// The print area items need an enabled PrintNames object that has either a current entry
		// or one found for this sheet.
		boolean hasPrintArea = printNames != null && printNames.isEnabled() ? printNames.getCurrent() != null ? true : printNames.find(sheet) != null : false;
		ribbon.setEnabled3(108, hasPrintArea);
		ribbon.setEnabled3(109, hasPrintArea);
		ribbon.setEnabled3(869, !sheet.isReadOnly());
		ribbon.setSelectedFlag(224, false);
		app.pivot.PivotStyleManager pivotManager = (app.pivot.PivotStyleManager) view.findEntry(14);
		boolean hasPivotData = false;
		if (pivotManager != null) {
			FormulaEvaluator table = (FormulaEvaluator) pivotManager.findRegionAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn());
			if (table != null) {
				// Item 225 is enabled when the pivot table at the active cell has row fields or
				// PivotUtil reports data.
				hasPivotData = !table.getFields().getRows().isEmpty() || app.sheet.pivot.util.PivotUtil.hasData(table);
			}
		}
		ribbon.setEnabled3(225, hasPivotData);
		ribbon.setSelectedState(1139, 0, false);
		ribbon.setProperty(1139, 8, 0, false);
		updateSelectionState(sheet);
		// A chart attachment is dropped once mode 8192 is reached, so it cannot carry over into
		// cell selection states.
		if (mode == 8192 && this.attachedData instanceof app.chart.data.ChartObject) {
			this.attachedData = null;
		}
		if (mode == 32768 && this.attachedData instanceof app.chart.data.ChartObject) {
			emo.chart.control.ChartView chartView = ((app.chart.data.ChartObject) this.attachedData).getChartView();
			if (chartView != null && chartView.isLocked()) {
				ribbon.setEnabledState(20, -9);
				ribbon.setEnabledState(21, -9);
			}
		}
		ribbon.setItemData(294, viewState.arrangeData);
		// computeEditType reads currentMode, which was synchronized with the derived mode earlier
		// in this call, and attachedData after the chart drop above.
		commandBar.setEditType(computeEditType(controller));
		mainControl.getViewState().pendingUpdate = false;
		inTransition = false;
		disableItem(33);
		if (this.selectedRanges != null) {
			view.updateSelection(sheet, this.selectedRanges, sheet.getActiveRow(), sheet.getActiveColumn(), mode, (SheetView) handler.getPanel());
			// singleCell starts at 1 and becomes 0 for more than one range, a null or multi-column
			// range, item 304 being selected, or the shape modes. With no pivot and no CellBlock
			// at the active cell it disables item 1098, otherwise it enables it.
			int singleCell = 1;
			if (this.selectedRanges.length > 1) {
				singleCell = 0;
			} else {
				emo.doors.CellRange rect = this.selectedRanges[0];
				if (rect == null) {
					singleCell = 0;
				} else if (rect.getColumnCount() > 1) {
					singleCell = 0;
				} else if (ribbon.isSelected(304)) {
					singleCell = 0;
				}
			}
			if (mode == 16384 || mode == 65536) {
				singleCell = 0;
				ISolidObject[] objects = shapeModel.getObjects();
				if (objects != null && objects.length == 1 && objects[0] != null && objects[0].getObjectType() == 3) {
					enableItem(895);
					ribbon.setEnabled3(869, false);
				}
			}
			// The pivot check uses only the first selected range.
			boolean inPivot = pivotManager == null ? false
					: pivotManager.findPivot(sheet, this.selectedRanges[0].getStartRow(), this.selectedRanges[0].getStartColumn(),
							this.selectedRanges[0].getEndRow(), this.selectedRanges[0].getEndColumn()) != null;
			boolean inBlock = sheet.getCellObject(sheet.getActiveRow(), sheet.getActiveColumn()) instanceof app.grid.cell.CellBlock;
			ribbon.setEnabledState(1098, singleCell != 0 && !inPivot && !inBlock ? -5 : 4);
			// Pivot selection follows the active cell only while busy is false, which
			// updateRangeCommands sets in mode 8192 with a selection.
			if (!busy) {
				app.sheet.pivot.model.PivotSelection.select((SheetView) mainControl.getCurrentView(), sheet.getActiveRow(), sheet.getActiveColumn(), true);
			}
			if (2 == viewState.protectionMode) {
				enableItem(223);
				enableItem(1018);
			}
		}
		ribbon.setEnabled3(714, !view.getInputState().isInCell());
		if (controller.getView() != null) {
			ribbon.setEnabled3(529, controller.getView().isInkMark());
			// The mark pen state subtracts 2 in compact mode and 1 otherwise; for example, pen
			// type 3 gives state 1 compact and 2 normal.
			int markPenType = controller.getMarkPenType();
			mainControl.getActionManager().setState(526, markPenType - (mainControl.compactMode ? 2 : 1));
			boolean markRubberMode = controller.getMarkRubberMode();
			mainControl.getActionManager().setSelectedFlag(527, markRubberMode);
		}
		if (mainControl.statusPanel != null) {
			mainControl.statusPanel.setDirty(true);
		}
		updateJalsaLioStates();
		String fileName = mainControl.getBook().getFileName();
		if (!fileName.toLowerCase().endsWith("") && !fileName.toLowerCase().endsWith("") && !fileName.toLowerCase().endsWith("")
				&& !fileName.toLowerCase().endsWith("") && !fileName.toLowerCase().endsWith("")
				&& !fileName.toLowerCase().endsWith("") && !fileName.toLowerCase().endsWith("")
				&& !fileName.toLowerCase().endsWith("")) {
			ribbon.setEnabled3(1028, false);
		} else {
			ribbon.setEnabled3(1028, true);
		}
	}

	private void updateJalsaLioStates() {
		// Updates items for JalsaLio selections and returns early unless the contained type, after
		// removing the offset, is positive.
		IAutoShapeManager manager = mainControl.getSelectionState();
		int containJalsaLioType = manager.objectInfo.getContainJalsaLioType();
		boolean inGroup = manager.objectInfo.isInGroup();
		// values above 1000 carry an offset of 1100
		int shifted = containJalsaLioType > 1000 ? 1 : 0;
		if (shifted != 0) {
			containJalsaLioType -= 1100;
		}
		if (containJalsaLioType <= 0) {
			return;
		}
		ActionManager actions = mainControl.getActionManager();
		CommandStateController commands = mainControl.getCommandState();
		int type1 = containJalsaLioType == 1 ? 1 : 0;
		boolean type1or2 = containJalsaLioType == 1 || containJalsaLioType == 2;
		int type2 = containJalsaLioType == 2 ? 1 : 0;
		boolean type3 = containJalsaLioType == 3;
		// The editing test uses the text status mode while a text session exists and the mediator
		// toolbar otherwise.
		boolean editing = app.text.edit.TextSession.current != null ? app.text.edit.TextStatus.mode == 1
				: mainControl.getMediator().getToolbarInfo().isEditing();
		commands.setEnabledFlag(288, type1 != 0 && editing);
		commands.setEnabledFlag(325, !type3);
		commands.setEnabledFlag(161, !type3);
		commands.setEnabledFlag(300, type1or2);
		commands.setEnabledFlag(103, mainControl.getMediator().getToolbarInfo().isEditing());
		commands.setEnabledFlag(136, type1or2);
		commands.setEnabledFlag(921, type1 != 0 || type3);
		// This block runs for types 1, 2 and 3, so larger type values skip it.
		if (type2 != 0 || type3 || type1or2) {
			commands.setEnabledFlag(166, false);
			commands.setEnabledFlag(299, true);
			commands.setEnabledFlag(514, true);
			commands.setEnabledFlag(513, true);
			if (mainControl.getMediator().getToolbarInfo().canEditText() || type2 != 0) {
				commands.setEnabledFlag(515, true);
				commands.setEnabledFlag(322, true);
			}
			commands.setEnabledFlag(317, false);
			commands.setEnabledFlag(318, false);
			commands.setEnabledFlag(144, false);
			commands.setEnabledFlag(578, false);
			commands.setEnabledFlag(583, false);
			commands.setEnabledFlag(576, false);
			commands.setEnabledFlag(92, false);
			commands.setEnabledFlag(587, false);
			commands.setEnabledFlag(690, false);
			commands.setEnabledFlag(691, false);
			commands.setEnabledFlag(357, type2 == 0);
		}
		commands.setEnabledFlag(293, type1 == 0);
		if (type1 == 0 && shifted == 0) {
			commands.disableItemRaw(349);
		} else {
			commands.enableItem(349);
		}
		commands.setEnabledFlag(346, type3);
		commands.setEnabledFlag(347, containJalsaLioType == -3 || inGroup);
		actions.setEnabled3(313, !type1or2 && type2 == 0 && !type3);
		actions.setEnabled3(314, !type1or2 && type2 == 0 && !type3);
		actions.setEnabled3(311, !type1or2 && type2 == 0 && !type3);
		commands.setEnabledFlag(25, false);
		commands.setEnabledFlag(27, false);
		commands.setEnabledFlag(26, false);
		commands.setEnabledFlag(85, type3 || type1or2);
		commands.setEnabledFlag(84, type3 || type1or2);
		commands.setEnabledFlag(294, type3 || type1or2);
		commands.setEnabledFlag(43, true);
		commands.setEnabledFlag(44, true);
		IShapeMediator mediator = mainControl.getMediator();
		ISolidObject[] selectedObjects = mediator.getSelectedObjects();
		// A single selected group is replaced by its own selected children, so the move check
		// looks at the grouped objects.
		if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isGroup()) {
			ISolidObject[] groupObjects = selectedObjects[0].getSelectedObjects();
			if (groupObjects != null) {
				selectedObjects = groupObjects;
			}
		}
		boolean canMove = true;
		// Moving is blocked by any JalsaLio object of type 7 or 1 that is not being edited.
		for (int i = 0; selectedObjects != null && selectedObjects.length > 0 && i < selectedObjects.length; i++) {
			if ((selectedObjects[i].getObjectType() == 7 || selectedObjects[i].getObjectType() == 1)
					&& !selectedObjects[i].isEditing() && selectedObjects[i].isJalsaLio()) {
				canMove = false;
				break;
			}
		}
		// For type 1, the active editor's content holder selects the same objects.
		if (type1 != 0) {
			TextEditor editor = app.doc.util.EditorHelper.getActiveEditor(mainControl);
			if (mediator != null && editor != null && editor.getContentHolder() != null) {
				editor.getContentHolder().select(selectedObjects);
			}
		}
		actions.setEnabled3(20, canMove);
		actions.setEnabled3(21, canMove);
		// The text art check applies the same result to six command items; with no selection those
		// items keep their earlier values.
		if (selectedObjects != null) {
			boolean canTextArt = manager.canTextArt(selectedObjects, false);
			commands.setEnabledFlag(297, canTextArt);
			commands.setEnabledFlag(298, canTextArt);
			commands.setEnabledFlag(299, canTextArt);
			commands.setEnabledFlag(322, canTextArt);
			commands.setEnabledFlag(325, canTextArt);
			commands.setEnabledFlag(515, canTextArt);
		}
		actions.setEnabledState(286, selectedObjects != null ? 3 : -5);
	}

	protected void applyDrawData(emo.interfaces.spreadsheet.SpreadsheetView view, Object data) {
		// data must be a LineDrawTemp. The form data is passed only when it is attached and item
		// 341 is selected. The auto-complete popup is closed on every call, including null data.
		if (data != null && view != null) {
			Object attach = attachedData;
			if (attach instanceof app.object.form.FormData && ribbonState.isSelected(341)) {
				((app.object.form.LineDrawTemp) data).apply(view.getActiveSheet(), (app.object.form.FormData) attach);
			} else {
				((app.object.form.LineDrawTemp) data).apply(view.getActiveSheet(), null);
			}
		}
		if (app.value.edit.auto.AutoComplete.get(mainControl) != null) {
			app.value.edit.auto.AutoComplete.close(mainControl, mainControl.getMainComponent(), null);
		}
	}

	/**
	 * Only CellReference values are unwrapped; everything else is returned as it is.
	 */
	private Object unwrapObject(Object data) {
		if (data instanceof emo.interfaces.spreadsheet.CellReference) {
			return app.sheet.calc.formula.SheetContentUtil.unwrap(data);
		}
		return data;
	}

	private int computeEditType(app.shape.edit.ShapeController ctrl) {
		// In mode 8192 the attached value gives 4 for a directly attached form control whose type
		// is outside 2 to 12, 7 for an ObjectValue, and 5 for a CellValue or 6 for another
		// non-reference CompositeValue. Anything else falls through to -1.
		if (currentMode == 8192) {
			Object attached = this.attachedData;
			Object value = attached;
			if (attached instanceof emo.interfaces.spreadsheet.CellReference) {
				value = app.sheet.calc.formula.SheetContentUtil.unwrap(attached);
			} else if (attached instanceof app.cell.dde.WrappedValue) {
				value = unwrapObject(attached);
			}
			if (value == "") {
				ribbonState.setEnabledState(136, 1);
				return -1;
			}
			ribbonState.setEnabledState(136, -2);
			ribbonState.setEnabled3(295, true);
			ribbonState.setEnabled3(895, true);
			if (value != null) {
				if (value instanceof app.object.form.FormControl) {
					ribbonState.setEnabledState(136, 1);
					int type = ((app.object.form.FormControl) value).getControlType();
					// Types 2 to 12 fall through to -1, as does a form control reached by
					// unwrapping, because attached then differs from value.
					if (attached == value && type != 3 && type != 2 && type != 6 && type != 12 && type != 11 && type != 5 && type != 4
							&& type != 8 && type != 7 && type != 9 && type != 10) {
						return 4;
					}
				} else {
					if (value instanceof emo.interfaces.spreadsheet.ObjectValue) {
						return 7;
					}
					if (value instanceof emo.interfaces.spreadsheet.CompositeValue && !(value instanceof app.cell.link.ReferenceValue)) {
						return value instanceof app.value.CellValue ? 5 : 6;
					}
				}
			}
		} else if (currentMode == 16384 || currentMode == 65536) {
			// Both shape modes return mapActionType of the last action stored in stateBits, after
			// updating items as side effects.
			int mode = stateBits >> 8;
			if (currentMode == 16384) {
				// Last action 382 sets status flag 8; any other last action clears it.
				ribbonState.setStatusChars("", mode == 382 ? 8 : -9);
				ISolidObject[] objs = game.commonkit.ObjectFilter.normalize(ctrl.getSelectedObjects());
				boolean hasMethods;
				if (ctrl == null) {
					hasMethods = commandBar.hasMethods(mode);
				} else if (objs != null && objs.length == 1 && objs[0].isComposite()
						&& objs[0].getObjectType() == 21 && !objs[0].isJalsaLio()) {
					hasMethods = false;
				} else {
					hasMethods = app.shape.draw.SelectionUtil.findDocument(objs) != null;
				}
				// otherObj becomes 0 when the chart's ChartMediator has a selection. The chart
				// objects then replace objs, and the method check is made against them.
				int otherObj = 1;
				emo.chart.control.ChartView chart = (emo.chart.control.ChartView) game.commonkit.ChartLookup.find(mainControl, false, false);
				if (chart != null) {
					IShapeMediator mediator = chart.getMediator();
					if (mediator != null && mediator instanceof app.chart.mouse.ChartMediator && mediator.getSelectedObjects() != null) {
						otherObj = 0;
						ISolidObject[] chartObjs = game.commonkit.ObjectFilter.normalize(chart.getMediator().getSelectedObjects());
						if (chartObjs != null) {
							if (chartObjs != null && chartObjs.length == 1 && chartObjs[0].isComposite()
									&& chartObjs[0].getObjectType() == 21) {
								hasMethods = false;
							} else {
								hasMethods = app.shape.draw.SelectionUtil.findDocument(chartObjs) != null;
							}
						}
						objs = chartObjs;
					}
				}
				ribbonState.setStatusChars("", hasMethods ? -9 : 8);
				if (objs != null) {
					commandBar.setEnabledFlag(515, mainControl.getSelectionState().canTextArt(objs, false));
				}
				// A multi-object selection enables item 160; otherwise the chart menus are
				// refreshed only when no chart selection took over.
				if (mainControl.getSelectionState().selectSize > 1) {
					ribbonState.setEnabledState(160, 8);
				} else if (otherObj != 0) {
					emo.chart.control.ChartCommands.updateMenus((emo.chart.control.ChartView) game.commonkit.ChartLookup.find(mainControl, false, false));
				}
				if (mainControl.getViewType() == 0 && chart != null
						&& (mainControl.getSelectionState().selectChart != -1 || mainControl.getSelectionState().isChartEdit())) {
					ribbonState.setEnabled3(103, false);
					ribbonState.setEnabled3(154, false);
				}
			} else {
				// Item 295 follows an editable selected equation. Item 895 is enabled only without
				// an equation, chart, chart mediator or comment.
				boolean equation = mainControl.getSelectionState().selectEquation != -1 && mainControl.getEquationEditor().isEditable();
				ribbonState.setEnabled3(295, equation);
				if (mainControl.getViewType() == 0
						&& (game.commonkit.ChartLookup.find(mainControl, false, false) == null || mainControl.getSelectionState().selectChart == -1)) {
					ribbonState.setEnabled3(103, true);
					ribbonState.setEnabled3(154, true);
				}
				ribbonState.setEnabled3(895, !equation && mainControl.getSelectionState().selectChart == -1 && !mainControl.getSelectionState().isChartEdit()
						&& !(mainControl.getMediator() instanceof app.chart.mouse.ChartMediator) && mainControl.getSelectionState().selectComment == -1);
				boolean textEffects = mainControl.getSelectionState().selectTextArt != -1;
				if (textEffects) {
					commandBar.enableItem(515);
					commandBar.enableItem(322);
				}
				if (mainControl.getViewType() == 0 && mainControl.getMediator() != null && mainControl.getMediator().getView().isEditing()) {
					ribbonState.setEnabled3(136, false);
				}
			}
			return mapActionType(mode);
		}
		return -1;
	}

	private int mapActionType(int action) {
		// 275 maps to 2. Values below 9 and 11, 12, 13, 14, 15 and 17 return unchanged, as do
		// negative values. 271 and 272 map to 5, other values up to 287 map to 1, and higher
		// values map to -1. For example, 100 gives 1 and 300 gives -1.
		if (action == 275) {
			return 2;
		}
		if (action >= 9 && action != 13 && action != 14 && action != 11 && action != 12 && action != 15 && action != 17) {
			if (action != 271 && action != 272) {
				if (action <= 287) {
					return 1;
				}
				return -1;
			}
			return 5;
		}
		return action;
	}

	private void updateProtectionStates(emo.interfaces.spreadsheet.SpreadsheetView view) {
		emo.doors.DocumentModel[] docs = mainControl.getBook().getDocuments();
		int full = 0;
		int protectSheet = 0;
		// full counts documents with open windows. protectSheet sticks at 1 once any of their
		// views carries FLAG_WINDOWS. The loop stops at the first such flag or when full exceeds
		// 2, first counting the next document when only one was seen.
		for (int i = 0; i < docs.length; i++) {
			if (mainControl.getWindowManager().countWindows(docs[i], 0, null) > 0) {
				full++;
				emo.interfaces.spreadsheet.SpreadsheetView wview = docs[i].getSheetView();
				if (wview != null) {
					int[] data = (int[]) wview.getAttr(0, 1, 11);
					protectSheet = protectSheet == 0 && (data == null || (data[0] & app.protect.dialog.ProtectWorkbookDialog.FLAG_WINDOWS) == 0) ? 0 : 1;
				}
				if (protectSheet != 0 || full > 2) {
					if (full == 1 && docs.length >= 2 && i < docs.length - 1 && mainControl.getWindowManager().countWindows(docs[i + 1], 0, null) > 0) {
						full++;
					}
					break;
				}
			}
		}
		int[] data = (int[]) view.getAttr(0, 1, 11);
		// Window items are flagged 1024 only when exactly two documents were counted and the
		// windows flag was found; otherwise flag 1024 is cleared on items 686 to 689.
		int protectWorkbook = full == 2 && protectSheet != 0 ? 1 : 0;
		if (protectWorkbook == 0) {
			emo.system.WindowInfo[] list = mainControl.getWindowManager().windows;
			int count = 0;
			int length = list.length;
			while (length-- > 0) {
				if (list[length].state == 0 && !list[length].hidden) {
					count++;
				}
			}
			if (count > 1) {
				ribbonState.setEnabledState(686, -17);
			}
			ribbonState.setEnabledState(686, -1025);
			ribbonState.setEnabledState(687, -1025);
			ribbonState.setEnabledState(688, -1025);
			ribbonState.setEnabledState(689, -1025);
		}
		// Item 694 reflects whether the view carries the workbook protection attribute; the
		// structure and windows bits of its first value set or clear status flag 1024.
		ribbonState.setState(694, data != null ? 1 : 0);
		ribbonState.setStatusChars("", data != null && (data[0] & app.protect.dialog.ProtectWorkbookDialog.FLAG_STRUCTURE) != 0 ? 1024 : -1025);
		ribbonState.setStatusChars("",
				data != null && (data[0] & app.protect.dialog.ProtectWorkbookDialog.FLAG_WINDOWS) != 0 ? 1024 : -1025);
		if (protectWorkbook != 0) {
			ribbonState.setEnabledState(686, 1024);
			ribbonState.setEnabledState(687, 1024);
			ribbonState.setEnabledState(688, 1024);
			ribbonState.setEnabledState(689, 1024);
		}
		// Item 746 receives the first zoom value, or 0 when the attribute is absent.
		int[] zoom = (int[]) view.getAttr(0, 1, 15);
		ribbonState.setState(746, zoom != null ? zoom[0] : 0);
	}

	private void updateSheetStates(emo.system.CallbackHandler handler, emo.interfaces.spreadsheet.SheetModel2 sheet, int selectMode,
			boolean full, ViewState default_) {
		ribbonState.setState(48, hideFlag ? 1 : 0);
		// selectMode is the protection mode supplied by the caller, or 0 for protected shape
		// selections; only mode 1 applies the fx bit rules.
		boolean edit = selectMode == 1;
		int fx = sheet.getProtectionFlags();
		// The large block below reruns only when the protection mode, the select mode or the sheet
		// flags change, or when full is set.
		if (lastTypeState != default_.protectionMode || lastSelectMode != selectMode || lastFx != fx || full) {
			lastFx = fx;
			lastTypeState = default_.protectionMode;
			lastSelectMode = selectMode;
			// isCanvas requires select mode 1 or 2 and either mode 8192 or a read-only sheet.
			boolean isCanvas = (edit || selectMode == 2) && (currentMode == 8192 || sheet.isReadOnly());
			ribbonState.setStatusByFlag(1048576, isCanvas ? 536870912 : -536870913);
			if (selectMode == 2) {
				ribbonState.setEnabledState(141, -536870913);
				ribbonState.setEnabledState(319, -536870913);
			} else if (selectMode == 1) {
				// Each protection bit clears flag 536870912 on its own group: 1 one item, 4 the
				// formatting group, 8, 0x10, 0x20 and 0x40 single items, 0x100 and 0x200 row and
				// column pairs, 0x800 pivot items, 0x2000 drawing items, and 0x1000 another group.
				if (edit && (fx & 1) != 0) {
					ribbonState.setEnabledState(40, -536870913);
				}
				if (edit && (fx & 4) != 0) {
					ribbonState.setEnabledState(110, -536870913);
					ribbonState.setEnabledState(137, -536870913);
					ribbonState.setEnabledState(149, -536870913);
					ribbonState.setEnabledState(939, -536870913);
					ribbonState.setEnabledState(932, -536870913);
					ribbonState.setEnabledState(933, -536870913);
					ribbonState.setEnabledState(138, -536870913);
					ribbonState.setEnabledState(141, -536870913);
					ribbonState.setEnabledState(142, -536870913);
					ribbonState.setEnabledState(150, -536870913);
					ribbonState.setEnabledState(148, -536870913);
					ribbonState.setEnabledState(768, -536870913);
					ribbonState.setEnabledState(769, -536870913);
					ribbonState.setEnabledState(770, -536870913);
					ribbonState.setEnabledState(152, -536870913);
					ribbonState.setEnabledState(154, -536870913);
					ribbonState.setEnabledState(295, -536870913);
					ribbonState.setEnabledState(297, -536870913);
					ribbonState.setEnabledState(298, -536870913);
					ribbonState.setEnabledState(299, -536870913);
					ribbonState.setEnabledState(300, -536870913);
					ribbonState.setEnabledState(301, -536870913);
					ribbonState.setEnabledState(302, -536870913);
					ribbonState.setEnabledState(303, -536870913);
					ribbonState.setEnabledState(308, -536870913);
					ribbonState.setEnabledState(572, -536870913);
					ribbonState.setEnabledState(307, -536870913);
					ribbonState.setEnabledState(309, -536870913);
					ribbonState.setEnabledState(310, -536870913);
					ribbonState.setEnabledState(312, -536870913);
					ribbonState.setEnabledState(317, -536870913);
					ribbonState.setEnabledState(318, -536870913);
					ribbonState.setEnabledState(319, -536870913);
					ribbonState.setEnabledState(320, -536870913);
					ribbonState.setEnabledState(322, -536870913);
					ribbonState.setEnabledState(324, -536870913);
					ribbonState.setEnabledState(325, -536870913);
					ribbonState.setEnabledState(651, -536870913);
					ribbonState.setEnabledState(514, -536870913);
					ribbonState.setEnabledState(149, -536870913);
					ribbonState.setEnabledState(515, -536870913);
					ribbonState.setEnabledState(516, -536870913);
					ribbonState.setEnabledState(513, -536870913);
					ribbonState.setEnabledState(517, -536870913);
					ribbonState.setEnabledState(518, -536870913);
					ribbonState.setEnabledState(701, -536870913);
					ribbonState.setEnabledState(988, -536870913);
					ribbonState.setEnabledState(989, -536870913);
					ribbonState.setEnabledState(990, -536870913);
					ribbonState.setEnabledState(991, -536870913);
					ribbonState.setEnabledState(985, -536870913);
					ribbonState.setEnabledState(986, -536870913);
					ribbonState.setEnabledState(1087, -536870913);
					ribbonState.setEnabledState(1090, -536870913);
					ribbonState.setEnabledState(1088, -536870913);
					ribbonState.setEnabledState(1089, -536870913);
					ribbonState.setEnabledState(530, -536870913);
					ribbonState.setEnabledState(1001, -536870913);
					ribbonState.setEnabledState(1002, -536870913);
					ribbonState.setEnabledState(1003, -536870913);
					ribbonState.setEnabledState(1004, -536870913);
				}
				if (edit && (fx & 8) != 0) {
					ribbonState.setEnabledState(146, -536870913);
				}
				if (edit && (fx & 0x10) != 0) {
					ribbonState.setEnabledState(145, -536870913);
				}
				if (edit && (fx & 0x20) != 0) {
					ribbonState.setEnabledState(88, -536870913);
				}
				if (edit && (fx & 0x40) != 0) {
					ribbonState.setEnabledState(87, -536870913);
				}
				if (edit && (fx & 0x200) != 0) {
					ribbonState.setEnabledState(705, -536870913);
					ribbonState.setEnabledState(706, -536870913);
				}
				if (edit && (fx & 0x100) != 0) {
					ribbonState.setEnabledState(705, -536870913);
					ribbonState.setEnabledState(707, -536870913);
				}
				if (edit && (fx & 0x800) != 0) {
					ribbonState.setEnabledState(226, -536870913);
					ribbonState.setEnabledState(225, -536870913);
				}
				if (edit && (fx & 0x2000) != 0) {
					ribbonState.setEnabledState(895, -536870913);
					ribbonState.setEnabledState(926, -536870913);
					ribbonState.setEnabledState(361, -536870913);
					ribbonState.setEnabledState(128, -536870913);
					ribbonState.setEnabledState(1015, -536870913);
					ribbonState.setEnabledState(125, -536870913);
					ribbonState.setEnabledState(114, -536870913);
					ribbonState.setEnabledState(124, -536870913);
					ribbonState.setEnabledState(126, -536870913);
					ribbonState.setEnabledState(364, -536870913);
					ribbonState.setEnabledState(104, -536870913);
					ribbonState.setEnabledState(363, -536870913);
					ribbonState.setEnabledState(589, -536870913);
					ribbonState.setEnabledState(360, -536870913);
					ribbonState.setEnabledState(103, -536870913);
					ribbonState.setEnabledState(571, -536870913);
					ribbonState.setEnabledState(113, -536870913);
					ribbonState.setEnabledState(120, -536870913);
					ribbonState.setEnabledState(127, -536870913);
					ribbonState.setEnabledState(129, -536870913);
					ribbonState.setEnabledState(667, -536870913);
					ribbonState.setEnabledState(655, -536870913);
					ribbonState.setEnabledState(409, -536870913);
					ribbonState.setEnabledState(410, -536870913);
					ribbonState.setEnabledState(391, -536870913);
					ribbonState.setEnabledState(393, -536870913);
					ribbonState.setEnabledState(82, -536870913);
					ribbonState.setEnabledState(1118, -536870913);
					ribbonState.setEnabledState(936, -536870913);
					ribbonState.setEnabledState(935, -536870913);
				}
				if (edit && (fx & 0x1000) != 0) {
					ribbonState.setEnabledState(533, -536870913);
					ribbonState.setEnabledState(534, -536870913);
					ribbonState.setEnabledState(535, -536870913);
					ribbonState.setEnabledState(536, -536870913);
					ribbonState.setEnabledState(537, -536870913);
					ribbonState.setEnabledState(538, -536870913);
					ribbonState.setEnabledState(539, -536870913);
					ribbonState.setEnabledState(540, -536870913);
					ribbonState.setEnabledState(541, -536870913);
					ribbonState.setEnabledState(542, -536870913);
					ribbonState.setEnabledState(544, -536870913);
					ribbonState.setEnabledState(543, -536870913);
					ribbonState.setEnabledState(647, -536870913);
					ribbonState.setEnabledState(648, -536870913);
					ribbonState.setEnabledState(649, -536870913);
					ribbonState.setEnabledState(650, -536870913);
					ribbonState.setEnabledState(704, -536870913);
					ribbonState.setEnabledState(890, -536870913);
					ribbonState.setEnabledState(879, -536870913);
				}
			}
			// A locked sheet in canvas state sets status 512 and clears it on item 340. Every
			// other case clears 512 across all states.
			if (isCanvas && sheet.isLocked()) {
				if (isCanvas) {
					ribbonState.setEnabledState(105, -2);
					ribbonState.setEnabledState(162, -536870913);
				}
				ribbonState.orStatus(512);
				ribbonState.setStatusChars("", -513);
				ribbonState.setEnabledState(340, -513);
			} else {
				ribbonState.updateAllStates(-513);
			}
		}
		if (selectMode == 1) {
			ribbonState.setEnabled3(-76, false);
			boolean xpointAct = false;
			boolean ypointAct = false;
			boolean annotationAct = false;
			boolean alertAct = false;
			// xpointAct means columns 0 to 16383, the whole width, and ypointAct means rows 0 to
			// 1048575, the whole height. The ProtectionHandler decides annotationAct (protected or
			// uneditable range) and alertAct (uneditable active cell).
			if (selectedRanges != null && selectedRanges.length == 1) {
				emo.doors.CellRange seld = selectedRanges[0];
				int r1 = seld.getStartRow();
				int c1 = seld.getStartColumn();
				int r2 = seld.getEndRow();
				int c2 = seld.getEndColumn();
				xpointAct = c1 == 0 && c2 == 16383;
				ypointAct = r1 == 0 && r2 == 1048575;
				app.sheet.edit.ProtectionHandler ph = (app.sheet.edit.ProtectionHandler) sheet.getOperations(0);
				if (ph != null) {
					emo.interfaces.spreadsheet.ProtectedRange range = ph.findRange(r1, c1, r2, c2);
					boolean locked = !ph.isEditable(r1, c1, r2, c2);
					annotationAct = range != null ? true : locked;
					alertAct = !ph.isEditable(sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(), sheet.getActiveColumn());
				}
			}
			if (alertAct) {
				ribbonState.setEnabledState(106, -536870913);
				ribbonState.setEnabledState(575, -536870913);
				ribbonState.setEnabledState(992, -536870913);
				ribbonState.setEnabledState(285, -536870913);
				ribbonState.setEnabledState(286, -536870913);
				ribbonState.setEnabledState(24, -536870913);
				ribbonState.setEnabledState(26, -536870913);
			}
			// Item 86 is locked when editing and either a full-height selection has bit 0x20 or a
			// full-width selection has bit 0x40; item 41 uses 0x100 and 0x200 in the same way.
			if (edit && (ypointAct && (fx & 0x20) != 0 || xpointAct && (fx & 0x40) != 0)) {
				ribbonState.setEnabledState(86, -536870913);
			} else {
				ribbonState.setEnabledState(86, 536870912);
			}
			if (edit && (ypointAct && (fx & 0x100) != 0 || xpointAct && (fx & 0x200) != 0)) {
				ribbonState.setEnabledState(41, -536870913);
			} else {
				ribbonState.setEnabledState(41, 536870912);
			}
			if (edit && (fx & 0x400) != 0) {
				ribbonState.setEnabledState(223, -536870913);
				ribbonState.setEnabledState(1018, -536870913);
			} else {
				ribbonState.setEnabledState(223, 536870912);
				ribbonState.setEnabledState(1018, 536870912);
			}
			if (edit && annotationAct && (fx & 0x80) != 0) {
				ribbonState.setEnabledState(136, -536870913);
				ribbonState.setEnabledState(26, -536870913);
				ribbonState.setEnabledState(135, -536870913);
			} else {
				ribbonState.setEnabledState(136, 536870912);
				ribbonState.setEnabledState(135, 536870912);
			}
		} else {
			ribbonState.setEnabled3(895, !sheet.isReadOnly());
			ribbonState.setEnabledState(223, -536870913);
			ribbonState.setEnabledState(1018, -536870913);
			ribbonState.setEnabledState(120, -536870913);
			ribbonState.setEnabled3(-76, true);
			ribbonState.setEnabledState(106, -536870913);
			ribbonState.setEnabledState(797, -536870913);
		}
		// Element 0 is read whenever selectedRanges is non-null.
		boolean havePreSpanAct = selectedRanges != null ? selectedRanges[0].isFullRows() : false;
		boolean haveFollowSpanAct = selectedRanges != null ? selectedRanges[0].isFullColumns() : false;
		emo.interfaces.spreadsheet.SheetModel2[] scenes = sheet.getSheet().getSelectedCells();
		if (scenes != null) {
			boolean has = false;
			boolean showResultEnable = true;
			boolean addScenEnable = true;
			boolean protectScenEnable = true;
			boolean hideScenEnable = true;
			// Each enable boolean turns false at the first selected model that lacks its bit and
			// stays false for later models. Without any selected model, the items get the
			// complement flags below.
			for (int i = 0; i < scenes.length; i++) {
				if (scenes[i].isShapeSelected()) {
					has = true;
					int fx_ = scenes[i].getProtectionFlags();
					if ((fx_ & 0x40) != 0 && showResultEnable) {
						ribbonState.setEnabledState(87, -536870913);
					} else {
						ribbonState.setEnabledState(87, 536870912);
						showResultEnable = false;
					}
					if ((fx_ & 0x20) != 0 && addScenEnable) {
						ribbonState.setEnabledState(88, -536870913);
					} else {
						ribbonState.setEnabledState(88, 536870912);
						addScenEnable = false;
					}
					if ((fx_ & 0x200) != 0 && protectScenEnable) {
						ribbonState.setEnabledState(706, -536870913);
					} else {
						ribbonState.setEnabledState(706, 536870912);
						protectScenEnable = false;
					}
					if ((fx_ & 0x100) != 0 && hideScenEnable) {
						ribbonState.setEnabledState(707, -536870913);
					} else {
						ribbonState.setEnabledState(707, 536870912);
						hideScenEnable = false;
					}
					if (havePreSpanAct && (fx & 0x100) != 0 || haveFollowSpanAct && (fx & 0x200) != 0) {
						ribbonState.setEnabledState(41, -536870913);
					} else {
						ribbonState.setEnabledState(41, 536870912);
					}
				}
			}
			if (!has) {
				ribbonState.setEnabledState(87, -536870913);
				ribbonState.setEnabledState(88, -536870913);
				ribbonState.setEnabledState(86, -536870913);
				ribbonState.setEnabledState(706, -536870913);
				ribbonState.setEnabledState(707, -536870913);
				ribbonState.setEnabledState(41, -536870913);
			}
		}
	}

	private void updateRangeCommands(emo.interfaces.spreadsheet.SheetModel2 sheet, emo.doors.CellRange[] rectArray) {
		// A closing book returns before anything is reset, busy included.
		if (sheet.getSheet().isClosing()) {
			return;
		}
		// Resets busy and the range items to their base states; updateCommandStates and
		// updateSheetStates may change them afterwards.
		busy = false;
		ribbonState.setEnabledState(875, -262145);
		ribbonState.setEnabledState(695, -262145);
		ribbonState.setStatusChars("", -262145);
		ribbonState.setEnabledState(1018, -262145);
		ribbonState.setEnabledState(757, -262145);
		ribbonState.setEnabledState(767, -262145);
		ribbonState.setEnabledState(223, -262145);
		ribbonState.setEnabledState(229, -262145);
		ribbonState.setEnabledState(253, -262145);
		ribbonState.setEnabledState(1139, -262145);
		ribbonState.setEnabled3(103, true);
		ribbonState.setEnabled3(154, true);
		ribbonState.setEnabledState(532, 262144);
		ribbonState.setEnabledState(994, -262145);
		ribbonState.setEnabledState(544, 262144);
		ribbonState.setEnabledState(541, 262144);
		ribbonState.setEnabledState(543, 262144);
		ribbonState.setEnabledState(533, 262144);
		ribbonState.setEnabledState(540, 262144);
		ribbonState.setEnabledState(539, 262144);
		ribbonState.setEnabledState(542, 262144);
		ribbonState.setEnabledState(538, 262144);
		ribbonState.setEnabledState(993, 262144);
		ribbonState.setEnabledState(534, 262144);
		ribbonState.setEnabledState(535, 262144);
		ribbonState.setEnabledState(536, 262144);
		ribbonState.setEnabledState(537, 262144);
		ribbonState.setEnabledState(581, 262144);
		ribbonState.setEnabledState(580, 262144);
		ribbonState.setEnabledState(582, 262144);
		ribbonState.setEnabledState(252, 8);
		ribbonState.setEnabledState(588, 262144);
		ribbonState.setEnabledState(647, 262144);
		ribbonState.setEnabledState(648, 262144);
		ribbonState.setEnabledState(649, 262144);
		ribbonState.setEnabledState(650, 262144);
		ribbonState.setEnabled3(1110, false);
		ribbonState.setEnabled3(1111, false);
		disableItem(41);
		// Item 695 needs more than one range. With a single selection it is disabled along with
		// item 150.
		if (rectArray != null && rectArray.length > 1) {
			enableItem(695);
		} else {
			disableItem(695);
			disableItem(150);
		}
		disableItem(224);
		disableItem(1139);
		disableItem(226);
		disableItem(223);
		disableItem(1098);
		disableItem(1018);
		disableItem(228);
		disableItem(233);
		disableItem(255);
		disableItem(579);
		disableItem(229);
		enableItem(705);
		enableItem(696);
		enableItem(697);
		enableItem(698);
		enableItem(699);
		enableItem(709);
		enableItem(708);
		enableItem(712);
		enableItem(710);
		enableItem(711);
		enableItem(713);
		disableItem(87);
		disableItem(88);
		disableItem(38);
		disableItem(36);
		disableItem(37);
		if (selectedRanges != null && selectedRanges.length == 1) {
			emo.doors.CellRange seld = selectedRanges[0];
			int r1 = seld.getStartRow();
			int c1 = seld.getStartColumn();
			int r2 = seld.getEndRow();
			int c2 = seld.getEndColumn();
			// A single range spanning every column (0 to 16383) enables 707, and one spanning
			// every row (0 to 1048575) enables 706.
			boolean xpointAct = c1 == 0 && c2 == 16383;
			boolean ypointAct = r1 == 0 && r2 == 1048575;
			if (xpointAct) {
				enableItem(707);
			} else {
				disableItem(707);
			}
			if (ypointAct) {
				enableItem(706);
			} else {
				disableItem(706);
			}
		}
		disableItem(703);
		disableItem(26);
		disableItem(304);
		disableItem(29);
		disableItem(31);
		disableItem(35);
		disableItem(86);
		disableItem(106);
		disableItem(123);
		disableItem(701);
		disableItem(702);
		disableItem(704);
		disableItem(700);
		disableItem(22);
		disableItem(52);
		disableItem(173);
		disableItem(83);
		disableItem(766);
		disableItem(757);
		disableItem(767);
		ribbonState.setStatusByFlag(8388608, -134217729);
		ribbonState.setEnabledState(174, 134217728);
		disableItem(125);
		disableItem(655);
		disableItem(113);
		disableItem(1118);
		disableItem(926);
		disableItem(936);
		disableItem(935);
		disableItem(361);
		disableItem(364);
		disableItem(667);
		disableItem(104);
	}

	private void updateEdgeStates(emo.doors.CellRange[] rects, int length) {
		boolean horLeft = false, horRight = false, verTop = false, verBottom = false;
		// Walks the ranges from the given length down to 0. A single-row range on row 0 or row
		// 0xfffff (1048575) sets horLeft or horRight, and a single-column range on column 0 or
		// 0x3fff (16383) sets verTop or verBottom. For example, A1:C1 sets horLeft.
		for (; length-- > 0;) {
			emo.doors.CellRange rect = rects[length];
			int test;
			if ((test = rect.getStartRow()) == rect.getEndRow()) {
				if (test == 0) {
					horLeft = true;
				}
				if (test == 0xfffff) {
					horRight = true;
				}
			}
			if ((test = rect.getStartColumn()) == rect.getEndColumn()) {
				if (test == 0) {
					verTop = true;
				}
				if (test == 0x3fff) {
					verBottom = true;
				}
			}
		}
		ribbonState.setEnabledState(0x1c, horLeft ? 1 : -2);
		ribbonState.setEnabledState(0x1d, verTop ? 1 : -2);
		ribbonState.setEnabledState(0x1e, horRight ? 1 : -2);
		ribbonState.setEnabledState(0x1f, verBottom ? 1 : -2);
	}

	public void updateFilterState(emo.interfaces.spreadsheet.SheetModel2 sheet, boolean clear, boolean autoFilter) {
		app.sheet.filter.FilterManager advManager = (app.sheet.filter.FilterManager) sheet.getOperations(5);
		emo.interfaces.spreadsheet.FilterRange afManager = advManager != null ? advManager.getFilterRange() : null;
		// The clear flag goes to item 1139 for an advanced filter range and to item 224 otherwise;
		// item 1139's property gets it in both cases.
		if (afManager != null && ((app.range.model.AutoFilterRange) afManager).isAdvanced()) {
			ribbonState.setSelectedFlag(1139, clear);
		} else {
			ribbonState.setSelectedFlag(224, clear);
		}
		ribbonState.setProperty(1139, 8, 0, clear);
		ribbonState.setEnabled3(225, autoFilter);
	}

	public void updateFullSelection(emo.doors.CellRange[] rects, int length) {
		// Does nothing while the context is busy, when no document is active, or when no ranges
		// are passed and none are stored.
		if (mainControl.busyLevel != 0 || mainControl.getBook().getActiveDocument() == null) {
			return;
		}
		if (rects == null) {
			rects = selectedRanges;
			if (rects == null) {
				return;
			}
			length = rects.length;
		}
		int result = 0;
		// The loop stops once both bits are set. Rows equal to 0x100000 (all 1048576 rows) mark a
		// full column and enable item 87; columns equal to 0x4000 (all 16384 columns) mark a full
		// row and enable item 88.
		for (; length-- > 0 && result != 3;) {
			emo.doors.CellRange srect = rects[length];
			int columns = srect.getColumnCount(), rows = srect.getRowCount();
			if (columns == 0x4000) {
				result |= 1;
			}
			if (rows == 0x100000) {
				result |= 2;
			}
		}
		ribbonState.setEnabledState(87, (result & 2) > 0 ? 1 : -2);
		ribbonState.setEnabledState(88, (result & 1) > 0 ? 1 : -2);
		if (result == 3) {
			result = 1;
		}
		selectionKind = result;
		// Item 41 gets 1 for any full selection, because 2 maps to 1, and 0 otherwise. A positive
		// review state replaces the result with state + 2. For example, review state 1 gives 3,
		// and item 86 then receives 2.
		ribbonState.setState(41, result == 2 ? 1 : result);
		int value = app.sheet.review.links.ReviewHelper.getState(mainControl);
		if (value > 0) {
			result = value + 2;
		}
		if (result != lastTabValue) {
			lastTabValue = result;
			ribbonState.setState(86, result > 1 ? result - 1 : result);
		}
	}

	public static boolean isRecordMissing(emo.interfaces.spreadsheet.SpreadsheetView view, emo.interfaces.spreadsheet.SheetModel2 sheet) {
		// True when the view has no attribute 216 for this sheet's index.
		if (view.getAttr(sheet.getIndex(), 216, 0) == null) {
			return true;
		}
		return false;
	}

	private void updateConditionStates(emo.interfaces.spreadsheet.SheetModel2 sheet) {
		emo.doors.CellRange seld;
		emo.doors.CellRange[] range = selectedRanges;
		int length = 0;
		// Returns when there are no ranges or the last range is null; otherwise that last range is
		// the one tested.
		if (range == null || (length = range.length) <= 0 || (seld = range[length - 1]) == null) {
			return;
		}
		boolean condiAct = sheet.getConditionRules() != null && sheet.getConditionRules().size() > 0
				|| sheet.getDataBarRules() != null && sheet.getDataBarRules().size() > 0
				|| sheet.getColorScaleRules() != null && sheet.getColorScaleRules().size() > 0
				|| sheet.getIconSetRules() != null && sheet.getIconSetRules().size() > 0
				|| sheet.getTopRules() != null && sheet.getTopRules().size() > 0
				|| sheet.getAverageRules() != null && sheet.getAverageRules().size() > 0
				|| sheet.getDuplicateRules() != null && sheet.getDuplicateRules().size() > 0
				|| sheet.getTextRules() != null && sheet.getTextRules().size() > 0;
		ribbonState.setEnabled3(682, condiAct);
		int r1 = seld.getStartRow(), c1 = seld.getStartColumn();
		// Item 105 is updated only when the last range does not start at row 0, column 0, so a sum
		// of 0 skips it.
		if (r1 + c1 > 0) {
			ribbonState.setState(105, editMode == 1 ? 2 : 0);
			ribbonState.setEnabled3(105, r1 + c1 > 0);
		}
		if (sheet.isFormulaView() && sheet.getMaxRow() == 0 && sheet.getMaxColumn() == 0
				&& sheet.getShapeModel().getAllObjects(false) == null) {
			String cformula = app.sheet.fill.PrintNames.getPrintAreaRef(sheet.getSheet(), sheet);
			ribbonState.setEnabled3(105, cformula != null && cformula != "");
		}
	}

	public String[] getReferenceTexts(emo.interfaces.spreadsheet.SpreadsheetView view, AppContext2 m) {
		// Returns null when no references are collected. One CellRange is reused for every entry,
		// with the sheet name set only for positions on other sheets and the book name only for
		// other views, then adjusted and formatted against the active sheet.
		ArrayList list = app.sheet.calc.refs.ReferenceCollector.collect(view, m);
		int count = list.size();
		String[] list2 = null;
		emo.interfaces.spreadsheet.SpreadsheetView sSheet = null;
		emo.interfaces.spreadsheet.SheetModel2 adjn = null;
		app.value.CellRange range = null;
		if (count > 0) {
			sSheet = m.getBook().getActiveDocument().getSheetView();
			adjn = sSheet.getActiveSheet();
			range = new app.value.CellRange(0, true, 0, true);
			list2 = new String[count];
		}
		for (int i = 0; i < count; i++) {
			app.sheet.calc.ModelCellPos rPos = (app.sheet.calc.ModelCellPos) list.get(i);
			emo.interfaces.spreadsheet.SheetModel2 nadjn = rPos.getSheet();
			emo.interfaces.spreadsheet.SpreadsheetView nAdjn = nadjn.getSheet();
			range.row = rPos.getRow();
			range.column = rPos.getColumn();
			if (nadjn == adjn) {
				range.sheetName = "";
			} else {
				range.sheetName = nadjn.getName();
			}
			if (nAdjn == sSheet) {
				range.bookName = "";
			} else {
				range.bookName = nAdjn.getName();
			}
			range.adjust();
			range.update();
			list2[i] = formula.eval.FormulaFormatter.format(range, adjn, -1, -1);
		}
		return list2;
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean isInTransition() {
		return inTransition;
	}

	public void clear() {
		// Drops the selection and attachment, so the next updates behave as if nothing were
		// selected.
		selectedRanges = null;
		attachedData = null;
		cachedList = null;
	}

	@Override
	public void onDataChanged(emo.doors.DocumentModel doc, Object handle, int model, String name, Object data) {
		Object[] datas = (Object[]) data;
		// Models 0 and 1 write datas[0] as a String key and datas[1] through LinkWriter; data must
		// already be an Object[] at this point.
		if (model == 0 || model == 1) {
			app.io.link.data.LinkWriter.write(doc, (String) datas[0], datas[1]);
			if (data == null && model == 0) {
				app.sheet.fill.RangeHighlighter th = (app.sheet.fill.RangeHighlighter) doc.getSheetView().getHandler(30);
				if (th != null) {
					th.removeUser(name);
				}
			}
		}
	}

	@Override
	public void onSelectionChanged(emo.doors.DocumentModel doc, Object handler, boolean add, int c) {
		emo.interfaces.spreadsheet.SpreadsheetView view = doc.getSheetView();
		// The highlighter is created when entry 30 is missing and always receives the new view
		// mode, and the sheet cache is cleared before either path runs.
		app.sheet.fill.RangeHighlighter th = (app.sheet.fill.RangeHighlighter) view.findEntry(30);
		if (th == null) {
			th = new app.sheet.fill.RangeHighlighter(view);
		}
		th.setViewMode(c);
		game.commonkit.CacheRegistry.getSheetCache(mainControl).clear();
		if (add) {
			// Adding with bit value 8 protects each sheet model that has no selected shape,
			// creating its ProtectionHandler when absent; a successful protect invalidates that
			// sheet's cache entry.
			if ((c & 8) != 0) {
				Vector models = view.getSheets();
				int size = models.size();
				for (int i = 0; i < size; i++) {
					emo.interfaces.spreadsheet.SheetModel2 model = (emo.interfaces.spreadsheet.SheetModel2) models.get(i);
					if (!model.isShapeSelected()) {
						int length = app.sheet.edit.ProtectionHandler.FLAGS.length;
						boolean[] flags = new boolean[length];
						int flags2 = 0;
						for (int j = 0; j < length; j++) {
							if (flags[j]) {
								flags2 |= app.sheet.edit.ProtectionHandler.FLAGS[j];
							}
						}
						app.sheet.edit.ProtectionHandler handler2 = (app.sheet.edit.ProtectionHandler) model.getOperations(0);
						if (handler2 == null) {
							handler2 = new app.sheet.edit.ProtectionHandler(model);
						}
						if (handler2.protect("", flags2)) {
							game.commonkit.CacheRegistry.getSheetCache(mainControl).invalidate(view.getBookIndex(), model.getIndex());
						}
					}
				}
			} else {
				((SheetView) ((EditSessionHandler) handler).getPanel()).getGrid().getLayers().add(th);
				// Adding without bit 8 adds the highlighter as a grid layer and sets group 600010
				// with keys 1 and 2 true. The removal path sets the same keys but with 1 and 2
				// false.
				doc.setProperty(600010, 1, 10, null);
				doc.setProperty(600010, 1, 11, app.storage.BoxCache.boxInt(0));
				doc.setProperty(600010, 1, 1, Boolean.TRUE);
				doc.setProperty(600010, 1, 2, Boolean.TRUE);
				doc.setProperty(600010, 1, 3, Boolean.FALSE);
				doc.setProperty(600010, 1, 6, Boolean.TRUE);
				doc.setProperty(600010, 1, 8, app.storage.BoxCache.boxInt(0));
				doc.setProperty(600010, 1, 9, app.storage.BoxCache.boxInt(0));
				doc.setProperty(600010, 1, 4, Boolean.FALSE);
				doc.setProperty(600010, 1, 5, Boolean.FALSE);
				doc.setProperty(600010, 1, 12, app.format.presets.FontOptions.NAMES[0]);
				doc.setProperty(600010, 1, 13, app.storage.BoxCache.boxInt(-1));
				mainControl.getRefresher().refresh();
				view.repaint();
			}
			ribbonState.setStatusChars("", 536870912);
		} else if ((c & 8) != 0) {
			Vector models = view.getSheets();
			int size = models.size();
			for (int i = 0; i < size; i++) {
				emo.interfaces.spreadsheet.SheetModel2 model = (emo.interfaces.spreadsheet.SheetModel2) models.get(i);
				// Removing with bit 8 clears the password of each sheet with a selected shape and
				// unprotects it when the check passes.
				if (model.isShapeSelected()) {
					app.sheet.edit.ProtectionHandler handler2 = (app.sheet.edit.ProtectionHandler) model.getOperations(0);
					if (handler2 == null) {
						handler2 = new app.sheet.edit.ProtectionHandler(model);
					}
					handler2.setPassword(null);
					if (handler2.checkPassword("")) {
						handler2.unprotect("");
					}
				}
			}
		} else {
			((SheetView) ((EditSessionHandler) handler).getPanel()).getGrid().getLayers().remove(th);
			doc.setProperty(600010, 1, 10, null);
			doc.setProperty(600010, 1, 11, app.storage.BoxCache.boxInt(0));
			doc.setProperty(600010, 1, 1, Boolean.FALSE);
			doc.setProperty(600010, 1, 2, Boolean.FALSE);
			doc.setProperty(600010, 1, 3, Boolean.FALSE);
			doc.setProperty(600010, 1, 6, Boolean.TRUE);
			doc.setProperty(600010, 1, 8, app.storage.BoxCache.boxInt(0));
			doc.setProperty(600010, 1, 9, app.storage.BoxCache.boxInt(0));
			doc.setProperty(600010, 1, 4, Boolean.FALSE);
			doc.setProperty(600010, 1, 5, Boolean.FALSE);
			doc.setProperty(600010, 1, 12, app.format.presets.FontOptions.NAMES[0]);
			doc.setProperty(600010, 1, 13, app.storage.BoxCache.boxInt(-1));
			mainControl.getRefresher().refresh();
			// Track changes entry 19 is stopped and cleared without a null check, so the view must
			// have that entry on this path.
			app.sheet.edit2.TrackChanges tChanges = (app.sheet.edit2.TrackChanges) view.findEntry(19);
			tChanges.stop();
			tChanges.clear();
			th.clear();
			view.repaint();
		}
		ribbonState.setStatusChars("", -536870913);
	}

	private void updateChartEditState(AppContext2 m) {
		// Runs only when a ChartObject attribute is set: an attached editor sets flag 16 on the
		// chart items, otherwise the flag is cleared with -17.
		Object o1 = m.getAttribute(app.chart.data.ChartObject.class);
		if (o1 != null) {
			if (((app.chart.data.ChartObject) o1).getEditor() != null) {
				setChartItems(m, 16);
			} else {
				setChartItems(m, -17);
			}
		}
	}

	private void setChartItems(AppContext2 m, int state) {
		// Applies the same state to eight items, so a single flag change switches them together.
		ActionManager ribbon = m.getActionManager();
		ribbon.setEnabledState(1, state);
		ribbon.setEnabledState(0, state);
		ribbon.setEnabledState(4, state);
		ribbon.setEnabledState(6, state);
		ribbon.setEnabledState(14, state);
		ribbon.setEnabledState(187, state);
		ribbon.setEnabledState(189, state);
		ribbon.setEnabledState(63, state);
	}
}
