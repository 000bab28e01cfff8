package app.dropdown;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.ConfigStore;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.hyperlink.dialog.WrappedObject;
import app.numfmt.ArgSeparator;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.border2.CalcContext;
import app.filter.view.CellFormat;
import app.sheet.dialog.function.FormulaHelpDialog;
import app.formula.dialog.FunctionArgsDialog;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.SheetUtil;
import app.text.layout.CellEditor2;
import formula.eval.FormulaFillUtil;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaSupport;
import app.sheet.border2.ListTableView;
import g.a4.n.event.RangeEvent;
import g.a4.n.event.RangeListener;
import app.sheet.drawing2.AttributeTable;
import app.sheet.view.SheetView;
import app.text.input.api.CellEditorInterface;
import app.text.input.ref.CellRef;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener,
		MouseListener, CellEditorInterface, KeyListener, SheetCommands, Disposable, SSAwtInvokeInterface {

	private boolean disposed;
	private String[] suggestions;
	private CompletionPopup completionPopup;
	private PopupController functionPopup;
	private String cellName;
	private IntList fontMetricsCache;
	private boolean active = true;
	private boolean autoShow;
	private int anchorRow;
	private String formulaPrefix;
	private Icon collapseIcon;
	private Icon icon;
	private int caretPosition;
	private DragHandle dropdownModel;
	private int expandedHeight;
	private CellFormat cellFormat;
	private boolean composing;
	private String nameFilter = "";
	private String formulaFilter = "";
	public FunctionArgsDialog cellEditor;
	/** Set while a cell is being edited from the formula bar */
	private boolean editing;
	CustomComboBox functionCombo;
	ComboEditor editorComponent;
	/** The edit field of the formula bar */
	public MultiLineText editorField;
	/** The function list box */
	public FunctionListBox cellEditor2;
	ToolbarButton eventHub;
	JPanel buttonArea;
	private WhiteIconButton cancelButton;
	WhiteIconButton acceptButton;
	boolean enabled = true;
	boolean allowInput = true;
	boolean dirty;
	boolean active2 = true;
	AppContext2 appContext;
	private LineBorder bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
	private boolean dirtyFlag;
	private String[] argumentValues;
	private boolean caretMovedLeft;

	/**
	 * Shows the content of the given cell in the edit field.
	 * 
	 * @param row
	 *            the row
	 * @param col
	 *            the column
	 * @param formulaText
	 *            the text; only whether it is <code>null</code> is used
	 */
	@Override
	public void setCellText(int row, int col, String formulaText) {
		SheetView sheetView = getEditState();
		if (sheetView != null) {
			SpreadsheetView view = sheetView.getSheet();
			SheetModel2 model = sheetView.getEditTarget();
			Object cellValue = model.getCellValue(row, col);
			CellStyle2 cellStyle = model.getCellStyle(row, col);
			String cellText = "";
			boolean isFormula = formulaText == null;
			if (sheetView.hasInstantBarOpen() && getActions() != null) {
				cellText = this.getActions().getText().trim();
			} else {
				cellText = SheetView.formatDisplayText(view, model, row, col, cellValue, cellStyle, isFormula);
			}
			// A single trailing carriage return is removed so the edit field shows one line per
			// cell value.
			if (cellText != null && cellText.length() != 0 && cellText.charAt(cellText.length() - 1) == '\r') {
				cellText = cellText.substring(0, cellText.length() - 1);
			}
			ISolidObject[] selectedObjects = sheetView.getSelectionMediator().getSelectedObjects();
			// With no selected drawing objects the cell text is shown; with more than one the
			// field is emptied; with exactly one it keeps its current text.
			if (selectedObjects == null) {
				this.editorField.setText(cellText);
				// 如果单元格正处于编辑状态时，不需要setSelectionRange,否则会退出编辑状态
				if (!sheetView.hasInstantBarOpen() && this.editorField.isVisible()) {
					this.editorField.setSelectionRange(0L, 0L);
				}
			} else if (selectedObjects.length > 1) {
				this.editorField.setText("");
			}
			this.editorField.setEnabled(true);
		}
	}

	/**
	 * Removes the specified text from the function list.
	 * 
	 * @param text
	 *            the text to remove
	 */
	@Override
	public void deleteText(String text) {
		cellEditor2.removeText(text);
	}

	/**
	 * Set new string into the input field.
	 * 
	 * @param path
	 *            the new input value
	 */
	@Override
	public void setPath(String path) {
		editorField.setText(path);
	}

	/**
	 * 根据传入的文本设置其在公式面板的显示
	 * 
	 * @param text
	 */
	public void setTextSilently(String text, boolean notify) {
		// The field named disposed is used here as a flag for the duration of setText and is
		// always reset to false afterwards.
		disposed = notify;
		editorField.setText(text);
		disposed = false;
	}

	/**
	 * 替换文本
	 */
	@Override
	public void replaceText(String text, String stylePath) {
		// Symbol-font text is converted by stripPrivateUseOffset before display.
		if (FontUtils.isSymbolFont(stylePath)) {
			text = stripPrivateUseOffset(text);
		}
		editorField.setText(text);
	}

	@Override
	public boolean canRedo() {
		return editorField.isFocusOwner();
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return the selection start position
	 */
	@Override
	public long getSelectionStart() {
		return editorField.getSelectionStart();
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return the selection end position
	 */
	@Override
	public long getSelectionEnd() {
		return editorField.getSelectionEnd();
	}

	/**
	 * Selects the specified text area.
	 * 
	 * @param selectionStart
	 *            the start of the selection
	 * @param selectionEnd
	 *            the end of the selection
	 */
	@Override
	public void setSelectionRange(long selectionStart, long selectionEnd) {
		editorField.setSelectionRange(selectionStart, selectionEnd);
	}

	/**
	 * Returns the popup visibility state.
	 * 
	 * @return true if popup is visible
	 */
	@Override
	public boolean isPopupVisible() {
		return cellEditor2.isListShowing();
	}

	/** Hides the popup. */
	@Override
	public void hidePopup() {
		cellEditor2.hideList();
	}

	private boolean isOperatorPair(char first, char second) {
	    
		// True when the first character starts a formula and the second is an operator, separator,
		// parenthesis, space or full-width counterpart; '@' and '＠' match whatever the first
		// character is.
		if (SheetUtil.isFormulaStart(first) &&
		        (second == '+' || second == '-' || second == '=' ||
		        second == '*' || second == '^' || second == '/' ||
		        second == '&' || second == ArgSeparator.getSeparator() ||
		        second == '<' || second == '>' || second == '(' ||
		        second == '!' || second == '.' || second == ':' ||
		        second == ' ' || second == '＋' || second == '－' ||
		        second == '＝' || second == '＊' || second == '＾' ||
		        second == '／' || second == '＆' || second == '，' ||
		        second == '＜' || second == '＞' || second == '（' ||
		        second == '！' || second == '．' || second == '：' ||
		        second == '\ue5b5'
		        ) || second == '@' || second == '＠'
		        ) {
			return true;
		}
		return false;
	}

	private boolean isOperatorSymbol(char ch) {
		if (ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '＠' || ch == '#' || ch == '$' || ch == '%'
				|| ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+'
				|| ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':'
				|| ch == ';' || ch == '"' || ch == '\'' || ch == '<' || ch == ArgSeparator.getSeparator() || ch == '>' || ch == '?'
				|| ch == '/') {
			return true;
		}
		return false;
	}

	@Override
	public void commit() {
		nameFilter = "";
		formulaFilter = "";
		editing = false;
		cellName = "";
		closeFunctionPopup();
		suggestions = null;
	}

	/**
	 * 设置单元格是否可编辑
	 * 
	 * @param editable
	 *            true：可编辑
	 *            false：不可编辑
	 */
	@Override
	public void setEditable(boolean editable) {
		if (cellFormat != null) {
			cellFormat.setActive(editable);
			composing = false;
			cellFormat.setCellVisible(false);
		}
	}

	/**
	 * 关闭函数弹出窗口
	 */
	public void closeFunctionPopup() {
		if (completionPopup != null) {
			completionPopup.hidePopup();
		}
	}

	/**
	 * 关闭提示弹出窗口
	 */
	public void closeTipPopup() {
		if (functionPopup != null) {
			functionPopup.close();
		}
	}

	/**
	 * 恢复默认视图
	 */
	@Override
	public void resetView() {
		closeFunctionPopup();
		closeTipPopup();
		hideCompletionList();
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	@Override
	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Inserts the selected range reference into the formula being edited.
	 */
	@Override
	public void rangeChanged(AppContext2 app, RangeEvent event) {
		SheetView sheetView = getEditState();
		if (sheetView == null)
			return;
		AttributeTable table = (AttributeTable) sheetView.getEditTarget().getTableAt(sheetView.getActiveSheet());
		int activeIndex = table.getActiveIndex();
		// References are inserted only while the grid being edited is the table's active grid.
		if (sheetView.getGridIndex() != activeIndex) {
			return;
		}
		String content = editorField.getText();
		long linPos = 0L;
		int offset = 0;
		int mode = event.getMode();
		TextEditor editor = null;
		Component component = null;
		component = sheetView.getActiveEditor() == null ? null : sheetView.getActiveEditor().getEditorComponent();
		if (component != null && component instanceof TextEditor) {
			editor = (TextEditor) component;
		}
		// Without a text editor in the active cell there is nowhere to put the reference, so
		// nothing changes.
		if (editor == null) {
			return;
		}
		setFormulaPrefix(event.getText());
		linPos = ((CellEditor2) sheetView.getActiveEditor()).getCurrentOffset();
		offset = (int) editorField.getSelectionEnd();
		((CellEditor2) sheetView.getActiveEditor()).getEditor().getTextDocument().getAttributes().clearRange(linPos,
				linPos + offset);
		CellRef cellRef = editor.getCellRef();
		editing = true;
		if (mode == RangeEvent.initialMode) {
			long lePos = linPos + event.getOffset();
			long rePos = lePos + event.getLength();
			int leftIndex = (int) (lePos - linPos);
			int rightIndex = (int) (rePos - linPos);
			leftIndex = leftIndex < 0 ? 0 : leftIndex;
			// The right index is clamped to the last character so substring never runs past the
			// text; an empty field yields -1, which the next check turns into an early return.
			rightIndex = (rightIndex >= content.length()) ? content.length() - 1 : rightIndex;
			if (rightIndex == -1) {
				return;
			}
			// Index of the first '!' inside the referenced span, or -1 when there is none; lePos
			// then moves just past the sheet prefix, or stays put when -1 (the +1 cancels it).
			// Example: span "Sheet2!A1" with length 9 gives exclamIndex 6, so lePos moves 7 right
			// and rePos keeps only "A1".
			int exclamIndex = content.substring(leftIndex, rightIndex).indexOf('!');
			lePos = lePos + exclamIndex + 1;
			rePos = lePos + event.getLength() - exclamIndex - 1;
			String replacement = event.getText();
			exclamIndex = replacement.indexOf('!');
			// Only the part after the sheet prefix is written back, because the prefix already in
			// the text was skipped above.
			if (exclamIndex != -1) {
				replacement = replacement.substring(exclamIndex + 1);
			}
			((UndoManager2) editor.getUndoManager()).clear();
			editor.beginEdit();
			editor.replaceRange(replacement, lePos, rePos, cellRef);
			content = editor.getText();
			editor.getCaret().setPosition(content.length() + linPos);
			clearCell();
		} else if (mode == RangeEvent.defaultMode) {
			if (event.getText().equals("")) {
				editing = false;
				return;
			}
			String formulaBefore = null;
			String formulaAfter = null;
			formulaBefore = nameFilter;
			formulaAfter = formulaFilter;
			if (cellEditor != null) {
				formulaBefore = cellEditor.buildFormulaBefore();
				formulaAfter = cellEditor.buildFormulaAfter();
			}
			if (formulaBefore == null || formulaBefore.length() == 0) {
				formulaBefore = "=";
			}
			// 如果最后面不是符号，则补符号
			if (!isDelimiterChar(formulaBefore.charAt(formulaBefore.length() - 1))) {
				formulaBefore = formulaBefore
						+ (ArgSeparator.getSeparator() + event.getText());
			} else {
				formulaBefore = formulaBefore + event.getText();
			}
			// The edit-field caret is later placed at this offset, just after the inserted
			// reference.
			offset = formulaBefore.length();
			// 如果最前面不是符号，则补符号
			String tail;
			// formulaAfter is dereferenced in the else branch, so this path expects
			// nameFilter/formulaFilter or the dialog to give a non-null tail.
			if (formulaAfter != null && formulaAfter.length() != 0 && !isDelimiterChar(formulaAfter.charAt(0))) {
				tail = ArgSeparator.getSeparator() + formulaAfter.trim();
			} else {
				tail = formulaAfter.trim();
			}
			content = formulaBefore + tail;
			long contentLength = editor.getText().length() + linPos;
			((UndoManager2) editor.getUndoManager()).clear();
			editor.beginEdit();
			editor.replaceRange(content, linPos, contentLength, cellRef);
			if (formulaAfter != null) {
				// When only the closing parenthesis follows, the caret goes just before it;
				// otherwise it goes before the whole trimmed tail.
				if (formulaAfter.trim().equals(")")) {
					editor.getCaret().setPosition(linPos + editor.getText().trim().length() - 1L);
				} else {
					editor.getCaret().setPosition(linPos + editor.getText().trim().length()
							- formulaAfter.trim().length());
				}
			}
			clearCell();
			sheetView.updateEditorBounds();
			sheetView.restoreFocusState();
		}
		if (content.endsWith("\r")) {
			content = content.substring(0, content.length() - 1);
		}
		editorField.setText(content);
		sheetView.updateEditorBounds();
		if (app.getActiveView().hasSelection()) {
			app.getActiveView().setSelectionStatus(sheetView.getSheet().getModel(), "选取");
		}
		editor.repaint();
		editorField.getCaret().setPosition(offset);
		editing = false;
	}

	/**
	 * Sets new formula prefix.
	 * 
	 * @param prefix
	 *            prefix to set
	 */
	@Override
	public void setFormulaPrefix(String prefix) {
		formulaPrefix = prefix;
	}

	/**
	 * Returns the formula prefix.
	 * 
	 * @return the formula prefix
	 */
	public String getFormulaSource() {
		return formulaPrefix;
	}

	/**
	 * Puts the given text at the top of the recently used entries.
	 * 
	 * @param text
	 *            the text to add
	 */
	@Override
	public void addRecentEntry(String text) {
		if (SheetUtils.equalsNormalized(text, "RANGE")) {
			return;
		}
		ConfigStore store = appContext.getConfig();
		// Slot 2 of this config group holds the most recent entry and slots 3 to 11 the older
		// ones; "RANGE" and a repeat of the newest entry leave the list unchanged.
		String oldText = store.getValue(0, 0x11, 2).toString();
		if (SheetUtils.equalsNormalized(text, oldText)) {
			return;
		}
		// Each older entry shifts down one slot; the loop stops once the slot that held the new
		// text has been overwritten, so the text is never stored twice. If it was not present, the
		// entry in slot 11 drops off.
		for (int i = 3; i < 12; ++i) {
			String label = store.getValue(0, 0x11, i).toString();
			store.setValue(0, 0x11, i, oldText);
			oldText = label;
			if (!SheetUtils.equalsNormalized(text, oldText))
				continue;
			break;
		}
		store.setValue(0, 0x11, 2, text);
	}

	/**
	 * Opens the function arguments dialog for the given function name.
	 * 
	 * @param text
	 */
	@Override
	public void setDisplayText(String text) {
		if (ArgStateHolder.getState() == null) {
			return;
		}
		SheetModel2 model = null;
		int rowIndex = 0;
		int columnIndex = 0;
		Object cellValue = null;
		SheetView sheetView = getEditState();
		Component component = null;
		if (sheetView != null) {
			SpreadsheetView view = sheetView.getSheet();
			model = view.getModel();
			rowIndex = model.getActiveRow();
			columnIndex = model.getActiveColumn();
			cellValue = model.getCellValue(rowIndex, columnIndex);
			if (cellValue instanceof WrappedObject) {
				cellValue = ((WrappedObject) cellValue).getValue();
			}
			component = appContext.getActiveView().getFocusComponent();
		} else {
			CalcContext.setup(appContext.getDocument(), appContext.getView());
			component = CalcContext.current();
		}
		cellEditor = null;
		String getSource = "";
		int[] sel = new int[2];
		if (component != null && component instanceof TextEditor) {
			getSource = ((TextEditor) component).getText();
			sel[0] = (int) ((TextEditor) component).getSelectionStart();
			sel[1] = (int) ((TextEditor) component).getSelectionEnd();
			if (model != null) {
				sel = adjustSelectionForFunction(model, getSource, sel);
			}
			if (text.length() > 0 && !text.equals("=")) {
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
			} else {
				new FormulaHelpDialog(appContext, appContext.getOwnerFrame(), true);
			}
		} else if (cellValue instanceof SheetStorage) {
			getSource = FormulaFormatter.format((SheetStorage) cellValue, model, rowIndex, columnIndex);
			if (getSource == null) {
				return;
			}
			// A leading '{' means an array formula; both the opening and closing brace are
			// removed. An empty formatted string would throw here.
			if (getSource.charAt(0) == '{') {
				getSource = getSource.substring(1, getSource.length() - 1);
			}
			String[] value = FormulaSupport.splitFunctionArguments(getSource, null,
					getSource.length() - 1, false, model, false);
			// When the text does not split into a known function, the selection is placed after
			// the whole formula, so the new function is appended.
			if (value == null || SheetUtils.getCodeValue(value[0]) == -1) {
				sel[0] = getSource.length();
				sel[1] = getSource.length() + 1;
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
			} else {
				String[] nameValues = getNamesList();
				// args has one slot per name; for the aggregate functions slot 0 stays null and
				// names shift up one, dropping the last name.
				String[] args = new String[nameValues.length];
				if (text.length() > 0 && !text.equals("=")) {
					value[0] = text;
				}
				if (isAggregateFunction(text)) {
					int len = 0;
					for (int i = 0; i < value.length; ++i) {
						len += value[i].length();
					}
					for (int j = 0; j < nameValues.length - 1; ++j) {
						args[j + 1] = nameValues[j];
					}
				}
				sel[0] = getSource.length();
				sel[1] = getSource.length() + 1;
				eventHub.setText(value[0]);
				cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), value[0], args,
						sel, getSource);
			}
		} else if (text.length() > 0 && !text.equals("=")) {
			cellEditor = new FunctionArgsDialog(appContext, appContext.getOwnerFrame(), text, null);
		}
		// After a dialog is built, the formula is rebuilt from its arguments and written into the
		// source before the dialog is shown.
		if (cellEditor != null && !text.equals("=")) {
			setEditable(true);
			String funcName = cellEditor.getFuncName();
			eventHub.setText(funcName);
			EBeanUtilities.setHelpMessage("function/" + funcName, "function/" + funcName);
			cellEditor.setSourceInfo(sel, getSource);
			String newSource = cellEditor.buildFormula();
			applyChange(sel, newSource, getSource, false);
			if (getEditState() != null) {
				getEditState().onSheetEvent(getEditState(), -1);
			}
			if (cellEditor != null) {
				cellEditor.show();
			}
		}
	}

	private int[] adjustSelectionForFunction(SheetModel2 model, String source, int[] selection) {
		int[] sel = selection;
		String[] value = FormulaSupport.splitFunctionArguments(source, null, selection[0], true, model,
				false);
		int len = 0;
		if (value != null) {
			// The last element of value is the start offset of the function call; a selection at
			// or past the end of the function name leaves the selection as given.
			if (selection[0] >= Integer.parseInt(value[value.length - 1]) + value[0].length()) {
				return sel;
			}
			for (int i = 0; i < value.length - 1; ++i) {
				len += value[i].length();
			}
			// The selection is widened to cover the whole call: start at the call and span the
			// summed argument lengths, plus value.length - 4 separators unless the call starts
			// right after the leading '='. sel is the same array as selection, so the caller's
			// array changes too.
			sel[0] = Integer.parseInt(value[value.length - 1]);
			sel[1] = sel[0] + len;
			if (sel[0] != 1) {
				sel[1] += value.length - 4;
			}
			return sel;
		}
		return sel;
	}

	private boolean isAggregateFunction(String functionName) {
		if (!("SUM".equals(functionName) || "AVERAGE".equals(functionName) || "COUNTA".equals(functionName)
				|| "MAX".equals(functionName) || "MIN".equals(functionName) || "COUNT".equals(functionName))) {
			return false;
		}
		return true;
	}

	/**
	 * Applies the given function to the current selection.
	 * 
	 * @param name
	 *            函数名称
	 */
	@Override
	public void setTitle(String name) {
		setFont(name, true);
	}

	@Override
	public void setFont(String funcName, boolean notify) {
		applyStyle(funcName, notify, null);
	}

	/**
	 * 应用填充
	 * 
	 * @param functionName
	 *            函数名
	 * @param selected
	 *            whether a new compound edit is created when none is given
	 * @param compound
	 *            复合操作
	 */
	@Override
	public void applyStyle(String functionName, boolean selected, CompoundEdit compound) {
		SheetView sheetView = getEditState();
		if (sheetView == null || !allowInput) {
			return;
		}
		EBeanUtilities.setHelpMessage("function/" + functionName, //$NON-NLS-1$
				"function/" + functionName); //$NON-NLS-1$
		SpreadsheetView view = sheetView.getSheet();
		SheetModel2 model = sheetView.getEditTarget();
		if (sheetView.hasInstantBarOpen()) {
			refreshIfEditing();
		} else {
			boolean isCl = false;
			// A compound edit is created only when selected is true and none was passed; a
			// passed-in one is left for the caller to finish, so no new undo step is named here.
			if (compound == null) {
				if (selected) {
					compound = new CompoundEdit();
				}
			} else {
				isCl = true;
			}
			Vector oldRange = model.getRanges();
			int oldCol = model.getActiveColumn();
			int oldRow = model.getActiveRow();
			Object obj = FormulaFillUtil.autoFill(model, functionName, compound);
			// An Object[] result means autoFill already wrote the formulas; a HashMap means a
			// single cell must be put into edit mode with the suggested function.
			if (obj instanceof Object[]) {
				if (compound != null && !compound.isEmpty() && !isCl) {
					compound.start();
					String name = "";
					if (functionName.equals("SUM")) { //$NON-NLS-1$
						name = "自动求和";
					} else if (functionName.equals("AVERAGE")) {
						name = "平均值";
					} else if (functionName.equals("COUNT")) { //$NON-NLS-1$
						name = "计数";
					} else if (functionName.equals("COUNTA")) { //$NON-NLS-1$
						name = "计数值";
					} else if (functionName.equals("MAX")) { //$NON-NLS-1$
						name = "最大值";
					} else if (functionName.equals("MIN")) {
						name = "最小值";
					}
					SheetFormulaUtil.applyToSheet(compound, view, name);
					// The newest undo item is reused to remember the previous selection and active
					// cell, so undo restores them.
					CompoundEdit lastEdit = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(appContext).findUndoItem();
					((ListTableView) lastEdit).applyRanges(oldRange, model.getRanges());
					((ListTableView) lastEdit).setCurrentCell(oldRow, oldCol);
				}
				appContext.actionState.setState(0);
			} else if (obj instanceof HashMap) {
				HashMap values = (HashMap) obj;
				Vector dashedRange = (Vector) values.get("dashedRange"); //$NON-NLS-1$
				if (dashedRange != null) {
					for (int i = 0; i < dashedRange.size(); ++i) {
						CellRange ref = (CellRange) dashedRange.get(i);
						sheetView.getInputHandler().addDashedRange(ref.getStartRow(), ref.getStartColumn(),
								ref.getEndRow(), ref.getEndColumn(), true);
					}
				}
				int editRow = ((Integer) values.get("editRow")).intValue(); //$NON-NLS-1$
				int editCol = ((Integer) values.get("editCol")).intValue(); //$NON-NLS-1$
				String fName = (String) values.get("fName"); //$NON-NLS-1$
				String address = (String) values.get("address"); //$NON-NLS-1$
				CellRange oldSelRef = (CellRange) values.get("lastRange"); //$NON-NLS-1$
				// active is false only during getEditorAt, which opens the editor for the target
				// cell.
				active = false;
				TextEditor editor = getEditorAt(editRow, editCol);
				active = true;
				// If no editor could be opened the dashed ranges are cleared and nothing is
				// inserted.
				if (editor == null) {
					clearCell();
					return;
				}
				if (cellEditor2.isListShowing()) {
					cellEditor2.hideList();
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != sheetView) {
						sheetView.requestFocusInWindow();
					}
				}
				if (oldSelRef != null) {
					Vector temp = new Vector();
					temp.add(oldSelRef);
					sheetView.getEditTarget().selectRanges(temp, true);
				}
				ObjectView objView = appContext.getActiveView().getActiveObject();
				if (objView != null && objView instanceof CellEditor2) {
					StringBuilder funcStr = new StringBuilder();
					funcStr.append(fName);
					// The cell gets function name, address and ")", with the address selected in
					// both fields so the next range pick replaces it; the filters record the text
					// before and after it for later range events.
					funcStr.append(address);
					funcStr.append(")"); //$NON-NLS-1$
					long editPos = ((CellEditor2) objView).getCurrentOffset();
					((CellEditor2) objView).replaceTextAtEnd(funcStr.toString());
					nameFilter = fName;
					formulaFilter = ")";
					editorField.setSelectionRange(fName.length(), funcStr.length() - 1);
					editor.setSelectionRange(editPos + editorField.getSelectionStart(),
							editPos + editorField.getSelectionEnd());
				}
				clearCell();
			}
		}
	}
}
