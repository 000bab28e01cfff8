package app.dropdown;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.Disposable;
import emo.doors.MergedRegion;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.InstantBar;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;

import app.doc.util.EditEvent;
import app.doc.util.TextEditor;
import app.view.control.ControlEditor;
import app.editor.text.caret.CaretState;
import app.editor.text.caret.CellEditorInterface;
import app.editor.text.model.CellRef;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.media.MediaObject;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationRule;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.edit2.DoorStateCache;
import app.sheet.drawing2.AttributeTable;
import g.a4.n.event.RangeListener;
import app.filter.view.AutoCompletePopup;
import app.filter.view.CellFormat;
import app.filter.view.DataValidation;
import app.formula.dialog.FunctionArgsDialog;
import app.sheet.panel.formula.FunctionDialog;
import app.text.layout.CellEditor2;
import app.sheet.view.SheetView;
import app.ui3.ToolbarDirections;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The formula bar panel of the spreadsheet: the in-cell editing text field,
 * the function-name dropdown and the autocomplete popups.
 */
public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener,
        ItemListener, MouseListener, CellEditorInterface, KeyListener, SheetCommands, Disposable,
        SSAwtInvokeInterface {

    private int lineHeight;
    private String lastText;
    private long lastUpdateStamp;
    private long lastFlushStamp;
    private boolean disposed;
    private String[] suggestions;
    private CompletionPopup completionPopup;
    private PopupController functionPopup;
    private AutoCompletePopup completionPopup2;
    private String cachedText;
    private boolean autoEnabled;
    private String cellName;
    private boolean busy2;
    private boolean active = true;
    private Icon icon;
    private Icon collapseIcon;
    private int expandedHeight;
    private CellFormat cellFormat;
    private boolean composing;
    private String nameFilter = "";
    private String formulaFilter = "";
    public FunctionArgsDialog cellEditor;
    private boolean editing;
    CustomComboBox functionCombo;
    ComboEditor editorComponent;
    public MultiLineText editorField;
    public FunctionListBox cellEditor2;
    ToolbarButton eventHub;
    boolean busy;
    boolean allowInput = true;
    private Component focusComponent;
    boolean adjusting;
    boolean firstShow = true;
    AppContext2 appContext;
    private LineBorder bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
    private boolean caretMovedRight = false;

    @Override
    public void mousePressed(MouseEvent e) {
        SheetView editState = this.getEditState();
        if (editState == null) {
            return;
        }
        if (editState.getSelectionModel() != null && !editState.getSelectionModel().isActive()) {
            return;
        }
        Object eventSource = e.getSource();
        if (this.editorField.isEnabled() && eventSource == this.editorField && this.appContext.getMode() != 4) {
            if (!this.editorField.isFocusOwner()) {
                this.setPasteEnabled(false);
            }
            if (editState == null || !this.allowInput) {
                return;
            }
            SpreadsheetView spreadsheetView = editState.getSheet();
            SheetModel2 sheetModel = editState.getEditTarget();
            int row = sheetModel.getActiveRow();
            int col = sheetModel.getActiveColumn();
            Object cellValue = editState.getCellValue(row, col);
            ProtectionHandler protectionHandler = (ProtectionHandler) spreadsheetView.getModel().getHandler(0);
            if (DoorStateCache.checkDoorOpening(spreadsheetView, row, col) != 1 && (protectionHandler != null && protectionHandler.checkArea(row, col, row, col) || cellValue instanceof MediaObject || cellValue instanceof PictureObject || cellValue instanceof ControlEditor || cellValue instanceof DataSeries)) {
                if (sheetModel.isProtected() && sheetModel.getCellAttributes(row, col).locked
                        && (protectionHandler != null ? protectionHandler.findRangesAt(sheetModel, row, col, true) : null) == null) {
                    MessageBox.showMessage("w11392");
                }
                editState.grabFocus();
                return;
            }
            if (!editState.hasInstantBarOpen()) {
                MouseEvent mouseEvent = new MouseEvent(this.editorField, 501, System.currentTimeMillis(), 0, 0, 0, 2, false);
                boolean enableTracking = editState.getEditorContext().isTracking();
                editState.getEditorContext().setTracking(true);
                if (!editState.startEditing(row, col, mouseEvent)) {
                    editState.getEditorContext().setTracking(enableTracking);
                }
                this.attach(null);
                if (this.editorField.getText() != null) {
                    CaretState caretState = ((TextEditor) eventSource).getCaretState();
                    int textLength = this.editorField.getText().length();
                    if (caretState != null && caretState.getPosition() > textLength) {
                        caretState.setPosition(textLength);
                    }
                }
            } else {
                editState.getEditorContext().setTracking(true);
            }
            focusComponent = editState.getActiveEditor() == null ? null : editState.getActiveEditor().getComponent();
            if (focusComponent == null || !(focusComponent instanceof TextEditor)) {
                return;
            }
            editState.getEditorContext().setEditMode(sheetModel, 1);
            this.cellEditor2.setState(1);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Object source = e.getSource();
        if (EBeanUtilities.isPopupTrigger(e) && source == this.editorField && this.editorField.isEnabled()) {
            if (EBeanUtilities.isPopupTrigger(e) && source == this.editorField) {
                ShapeContextMenu popupMenu = new ShapeContextMenu(this.appContext);
                int contextMenuY = e.getY();
                if (this.appContext.hasMenuOffset()) {
                    contextMenuY += UIConstants.DPIAdjust(30);
                }
                popupMenu.showAt(14, this.editorField, e.getX(), contextMenuY);
                if (this.getEditState().getAppContext().popupEnabled) {
                    InstantBar instantBar = this.getEditState().showInstantBar(1, popupMenu);
                    if (instantBar != null) {
                        instantBar.show(e, e.getX(), e.getY());
                    }
                }
                return;
            }
        } else if (this.cellEditor2.isPopupMode() && !this.cellEditor2.isAdjusting() && source == this.cellEditor2.getTrigger() && EBeanUtilities.isLeftButton(e)) {
            if (this.appContext.getViewState().isBusy()) {
                return;
            }
            this.cellEditor2.close();
            SheetView editState = this.getEditState();
            if (editState != null && editState.isMirrored()) {
                this.cellEditor2.setState(2);
                editState.transferFocus();
            } else {
                this.cellEditor2.setState(0);
            }
            ((BasicComboBoxUI) this.functionCombo.getUI()).addEditor();
            this.cellEditor2.reset();
            this.functionCombo.revalidate();
        } else if (this.eventHub.isEnabled() && source == this.eventHub) {
            String menuItem = this.eventHub.getText();
            if (SheetUtils.equalsNormalized(menuItem, "\u66f4\u591a\u51fd\u6570...")) {
                this.functionCombo.setPopupVisible(false);
                if (ArgStateHolder.getInstance() != null) {
                    new FunctionDialog(this.appContext, this.appContext.getFrame(), true);
                }
            } else {
                this.setDisplayText(menuItem);
            }
        }
        if (source == this.editorField) {
            SheetView editState = this.getEditState();
            if (editState == null || !this.allowInput || !editState.hasInstantBarOpen()) {
                return;
            }
            this.setStatus(null);
            Component focusComponent = editState.getActiveEditor().getComponent();
            if (editState.getActiveEditor() instanceof CellEditor2) {
                long editorOffset = ((CellEditor2) editState.getActiveEditor()).getStartOffset();
                if (focusComponent != null && focusComponent instanceof TextEditor) {
                    try {
                        TextEditor textEditor = (TextEditor) focusComponent;
                        textEditor.getCaretState().setVisible(false);
                        long caretPos = (int) this.editorField.getCaretState().getPosition() + editorOffset;
                        long editorSelStart = (int) this.editorField.selectionStart() + editorOffset;
                        long editorSelEnd = (int) this.editorField.selectionEnd() + editorOffset;
                        if (textEditor.getCaretState().getPosition() != caretPos || textEditor.selectionStart() != editorSelStart || textEditor.selectionEnd() != editorSelEnd) {
                            textEditor.getCaretState().setPosition(caretPos);
                            textEditor.setSelection(editorSelStart, editorSelEnd);
                            if (editorSelStart != editorSelEnd && editState.getAppContext().popupEnabled && !EBeanUtilities.isPopupTrigger(e) && editState.getAppContext().getSettings().isMiniToolbarEnabled()) {
                                editState.showInstantBar(0, null).show(e, 5, this.editorField.getCaretState() != null ? this.editorField.getCaretState().getHeight() * 3 / 4 * -1 : 10);
                            }
                        }
                    }
                    catch (Exception exception) {
                    }
                }
            }
            editState.restoreFocusState();
        }
    }

    @Override
    public void clearCell() {
        this.setCursorVisible(false);
    }

    public void setCursorVisible(boolean focused) {
        if (this.active) {
            SheetView editState = this.getEditState();
            if (editState != null) {
                editState.commitEdit(focused);
            }
        }
    }

    @Override
    public void attach(EditEvent e) {
        if (this.disposed) {
            return;
        }
        if (!this.cellEditor2.isOpen()) {
            this.undo();
        }
        if (this.busy2) {
            return;
        }
        if (this.getEditState() != null && this.editorField.isEnabled()) {
            this.editing = !this.editing;
            if (this.getEditState() != null && this.getEditState().getActiveEditor() != null && this.getEditState().getActiveEditor() instanceof CellEditor2) {
                if (this.editorField.getCaretState() == null) {
                    this.editing = !this.editing;
                    return;
                }
                TextEditor textComp = ((CellEditor2) this.getEditState().getActiveEditor()).getTextEditor();
                String barText = textComp.getText();
                String text = barText.substring(0, barText.length() - 1);
                char firstChar = '\u0000';
                char prevChar = '\u0000';
                int offset0 = 0;
                int localOffset0 = (int) this.editorField.getCaretState().getPosition();
                int localSelectionEnd = -1;
                if (this.editorField.selectedText() != "" && text != null) {
                    localOffset0 = (int) this.editorField.selectionStart();
                    localSelectionEnd = (int) this.editorField.selectionEnd();
                }
                if (localOffset0 <= 0 && localSelectionEnd < localOffset0) {
                    localSelectionEnd = localOffset0;
                }
                if (text.length() >= localOffset0 && localOffset0 >= 0) {
                    if (text.length() > 0) {
                        firstChar = text.charAt(0);
                    }
                    if (localOffset0 >= 1) {
                        prevChar = text.charAt(localOffset0 - 1);
                    } else {
                        prevChar = firstChar;
                    }
                    if (firstChar == '=' && this.completionPopup != null && text.length() == 1) {
                        this.closeFunctionPopup();
                    }
                }
                SheetView editState = this.getEditState();
                boolean formulaStart = SheetUtil.isFormulaStart(firstChar);
                if (firstChar == '@' && text.length() <= 1) {
                    formulaStart = false;
                }
                if (this.editing) {
                    boolean prevComposing = editState.getEditorContext().isFormulaMode();
                    boolean operatorPair = this.isOperatorPair(firstChar, prevChar) && prevChar != '@' && prevChar != '\uff20';
                    if (text.length() >= localOffset0 && localOffset0 >= 0) {
                        this.nameFilter = text.substring(0, localOffset0);
                        if (localSelectionEnd != -1 && text.length() >= localSelectionEnd) {
                            this.formulaFilter = text.substring(localSelectionEnd);
                        } else {
                            this.formulaFilter = text.substring(localOffset0);
                        }
                    }
                    CallbackHandler[] sheetViews = this.appContext.getWindowManager().getViews(this.appContext, 0);
                    if (sheetViews != null) {
                        for (int k = 0; k < sheetViews.length; k++) {
                            Object queryData = sheetViews[k].queryValue(3, null);
                            if (queryData instanceof SheetView) {
                                ((SheetView) queryData).getRangeHighlighter().clear();
                            }
                        }
                    }
                    if (formulaStart && operatorPair && this.editorField.isFocusOwner()) {
                        this.setCursorVisible(true);
                    }
                    editState.getEditorContext().updateFormulaMode(formulaStart, operatorPair, editState.getAppContext());
                    if (prevComposing != formulaStart) {
                        if (formulaStart) {
                            if (e != null) {
                                this.clearCell();
                            }
                        } else {
                            editState.applyEdit();
                        }
                    }
                }
                boolean selectListed = false;
                boolean dataValidationShown = false;
                SheetModel2 model = editState.getSheet().getModel();
                RangeEditor dataValidation = (RangeEditor) model.getHandler(6);
                int row = model.getActiveRow();
                int col = model.getActiveColumn();
                if (dataValidation != null && dataValidation.findRangeAt(row, col) != null) {
                    ValidationRule dataValidationCell = dataValidation.getCellAt(row, col);
                    int lastResult = DataValidation.getLastResult();
                    if (dataValidationCell.getAllow() == 3) {
                        dataValidationShown = this.showCompletionList(text, dataValidation.suggestCompletions(row, col, text), lastResult);
                    }
                    DataValidation.setLastResult(-2);
                }
                if (text.length() > 0 && !dataValidationShown) {
                    selectListed = this.showFunctionHints(text);
                }
                if (!dataValidationShown && !selectListed && formulaStart) {
                    CellEditor2 editor = (CellEditor2) editState.getEditorContext().getCellEditor();
                    TextEditor textEditor = editor.getTextEditor();
                    textEditor.setEditorBounds(editor.getEditorBounds());
                    if (e != null) {
                        this.showSuggestions(editState, text, (int) e.getOffset(), textEditor, editor);
                        if (editState.getAppContext().getViewState().isEditingInBar()) {
                            long cellOffset = editor.getStartOffset();
                            this.highlightBrackets(editState, this.editorField.getText(), (int) e.getOffset(), this.editorField, this.editorField.getView().getOffset(0L), false, textEditor, cellOffset);
                        } else {
                            long xOffset = this.editorField.getView().getOffset(0L);
                            this.highlightBrackets(editState, text, (int) e.getOffset(), textEditor, editor.getStartOffset(), false, this.editorField, xOffset);
                        }
                        if (this.appContext.getSettings().isFunctionTipEnabled() && this.cellEditor == null && (int) e.getOffset() <= text.length()) {
                            int caretPos = (int) e.getOffset();
                            if (text != null && (int) textComp.selectionStart() == (int) textComp.selectionEnd() && this.autoEnabled) {
                                if (caretPos == (int) textComp.selectionStart() && !text.equals(this.cellName)) {
                                    this.cellName = text;
                                    this.updatePopup(editState, text, caretPos, textEditor, editor);
                                }
                            } else {
                                this.closeFunctionPopup();
                            }
                        }
                    }
                } else {
                    editState.closeInput();
                    this.setEditable(true);
                    this.closeFunctionPopup();
                }
                if (!SheetFormulaUtil.suspended) {
                    this.setCommand(0);
                }
            }
            this.editing = !this.editing;
            if (this.functionPopup != null && this.getEditState().getActiveEditor() == null) {
                this.functionPopup.dispose();
            }
        }
        if (this.busy && !this.appContext.popupEnabled && this.appContext.checkActive(true)) {
            this.showFunctionHelp();
        }
    }

    public boolean showFunctionHints(String text) {
        if (!this.appContext.getSettings().isAutoCompleteEnabled()) {
            return false;
        }
        SheetView editState = this.getEditState();
        String[] results = SheetUtil.getAutoCompleteList(editState.getEditTarget(), editState.getColumnStart(), editState.getColumnCount(), text);
        if (results.length > 1) {
            if (editState.hasInstantBarOpen()) {
                this.lastText = text;
                CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
                this.lastUpdateStamp = edit2.getStartOffset();
                this.lastFlushStamp = edit2.getTextEditor().getText().length() + this.lastUpdateStamp - 1L;
            }
            if (this.functionPopup == null) {
                this.functionPopup = new PopupController(this);
            }
            this.functionPopup.setItems(editState, results);
            this.functionPopup.updatePosition(false);
            return true;
        }
        if (this.functionPopup != null) {
            this.functionPopup.hide();
        }
        return false;
    }

    public boolean showCompletionList(String currentText, Vector completions, int lastResult) {
        SheetView editState = this.getEditState();
        if (lastResult == 3) {
            if (this.completionPopup2 != null) {
                this.completionPopup2.hidePopup();
            }
            return false;
        }
        if (completions.size() > 1 || completions.size() == 1 && ((String) completions.get(0)).indexOf(currentText) != 0) {
            if (editState.hasInstantBarOpen()) {
                this.lastText = currentText;
                CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
                this.lastUpdateStamp = edit2.getStartOffset();
                this.lastFlushStamp = edit2.getTextEditor().getText().length() + this.lastUpdateStamp - 1L;
            }
            if (this.completionPopup2 == null) {
                this.completionPopup2 = new AutoCompletePopup(this);
            }
            String[] tagStrings = (String[]) completions.toArray(new String[completions.size()]);
            this.completionPopup2.setSuggestions(currentText, editState, tagStrings);
            this.completionPopup2.showPopup(false);
            return true;
        }
        if (this.completionPopup2 != null) {
            this.completionPopup2.hidePopup();
        }
        return false;
    }

    public void hideCompletionList() {
        if (this.completionPopup2 != null) {
            this.completionPopup2.hidePopup();
        }
    }

    public void commitTextAndRecord(String text) {
        SheetView editState = this.getEditState();
        if (editState.hasInstantBarOpen() && text != null) {
            CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
            TextEditor textComp2 = edit2.getTextEditor();
            long caretStart = textComp2.getCaretState().getPosition();
            textComp2.getEditKit().attach(textComp2);
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            try {
                CellRef ref = textComp2.getInputAttributes();
                textComp2.startUndoGroup();
                textComp2.replaceRange(text, this.lastUpdateStamp, this.lastFlushStamp, ref);
                textComp2.endUndoGroup("\u952e\u5165");
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                if (!editState.getEditorContext().isTracking()) {
                    this.setTextSilently(text, true);
                }
                textComp2.updateLayout();
                textComp2.repaint();
                editState.updateEditorBounds();
            }
            catch (Exception e) {
                ErrorLog.log("SS036030", e);
            }
            if (this.lastText.length() == text.length()) {
                textComp2.getCaretState().setPosition(caretStart);
            } else {
                textComp2.setSelection(this.lastUpdateStamp + this.lastText.length(), this.lastUpdateStamp + text.length());
            }
            if (editState.computeColumnWidth(editState.getEditRow()) <= 0 || editState.getRowHeightPixels(editState.getEditRow2()) <= 0) {
                int start = (int) textComp2.selectionStart();
                int end2 = (int) textComp2.selectionEnd();
                if (start == end2) {
                    CaretState caretState = editState.getAppContext().focusEditor.getTextComponent().getCaretState();
                    if (caretState != null) {
                        caretState.moveTo(start);
                    }
                } else {
                    editState.getAppContext().focusEditor.select(start, end2);
                }
            }
        }
    }

    public void commitText(String text) {
        SheetView editState = this.getEditState();
        if (editState.hasInstantBarOpen() && text != null) {
            CellEditor2 edit2 = (CellEditor2) this.getEditState().getActiveEditor();
            TextEditor textComp2 = edit2.getTextEditor();
            long caretStart = textComp2.getCaretState().getPosition();
            textComp2.getEditKit().attach(textComp2);
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            try {
                textComp2.startUndoGroup();
                CellRef ref = textComp2.getInputAttributes();
                textComp2.replaceRange(text, this.lastUpdateStamp, this.lastFlushStamp, ref);
                textComp2.endUndoGroup("\u952e\u5165");
                if (text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1);
                }
                if (!editState.getEditorContext().isTracking()) {
                    this.setTextSilently(text, true);
                }
                textComp2.updateLayout();
                textComp2.repaint();
                editState.updateEditorBounds();
            }
            catch (Exception e) {
                ErrorLog.log("SS036030", e);
            }
            if (this.lastText.length() == text.length()) {
                textComp2.getCaretState().setPosition(caretStart);
            } else {
                textComp2.setSelection(this.lastUpdateStamp + this.lastText.length(), this.lastUpdateStamp + text.length());
            }
            if (editState.computeColumnWidth(editState.getEditRow()) <= 0 || editState.getRowHeightPixels(editState.getEditRow2()) <= 0) {
                int start = (int) textComp2.selectionStart();
                int end2 = (int) textComp2.selectionEnd();
                if (start == end2) {
                    CaretState caretState = editState.getAppContext().focusEditor.getTextComponent().getCaretState();
                    if (caretState != null) {
                        caretState.moveTo(start);
                    }
                } else {
                    editState.getAppContext().focusEditor.select(start, end2);
                }
            }
        }
    }

    @Override
    public AutoCompletePopup getFilterModel() {
        return this.completionPopup2;
    }

    @Override
    public void setBusy(boolean value) {
        this.autoEnabled = value;
    }

    @Override
    public String[] getRecentFiles() {
        return this.suggestions;
    }

    @Override
    public void clearHistory() {
        this.suggestions = null;
    }

    @Override
    public CompletionPopup getPrintSettings() {
        return this.completionPopup;
    }

    /**
     * Whether the character is accepted; when {@link SheetFormulaUtil#isEnabled()} holds,
     * r, R, c and C are accepted as well.
     */
    private boolean isInputChar(char ch) {
        if (SheetFormulaUtil.isEnabled()) {
            return this.isOperatorChar(ch) || ch == 'r' || ch == 'R' || ch == 'c' || ch == 'C';
        }
        return this.isOperatorChar(ch);
    }

    /**
     * Compute the screen position for the autocomplete popup, ensuring it stays
     * within the screen bounds and aligns with the cursor position in the editor.
     *
     * @param editState  the SheetView context
     * @param offset     the current caret position
     * @param textComp   the active TextEditor
     * @param editor     the CellEditor2
     * @return the computed screen Point (never null)
     */
    private Point computePopupLocation(SheetView editState, int offset, TextEditor textComp, CellEditor2 editor) {
        if (this.completionPopup == null) {
            return new Point(0, 0);
        }
        int i = 0;
        int scrolledYOffset = 0;
        int popupWidth = this.completionPopup.getPopupWidth();
        int popupHeight = this.completionPopup.getPopupHeight();
        Rectangle r2 = null;
        int dstX;
        int dstY;
        if (this.appContext.getViewState().isEditingInBar()) {
            int mergeOffsetX = this.editorField.positionToPoint(offset + 1, false).x;
            Point posRec = this.editorField.getLocationOnScreen();
            dstX = posRec.x + mergeOffsetX;
            dstY = posRec.y + this.editorField.getHeight() + ToolbarDirections.popupGap;
        } else if (editState.getEditingSheet() != editState.getEditTarget() && this.composing && !this.cellFormat.isFloating()) {
            Point posRec = editState.getLocationOnScreen();
            int mergeOffsetX = textComp.positionToPoint(editor.getStartOffset() + offset + 1L, false).x;
            dstX = posRec.x + this.getCellView(editState).x() + mergeOffsetX;
            dstY = posRec.y + this.getCellView(editState).y();
        } else {
            Point posRec = editState.getLocationOnScreen();
            int mergeOffsetX = textComp.positionToPoint(editor.getStartOffset() + offset + 1L, false).x;
            SheetModel2 model = editState.getEditTarget();
            int actRow = model.getActiveRow();
            int actCol = model.getActiveColumn();
            Vector regions = editState.getEditTarget().getMergedRegions();
            int sheetIdx = ((AttributeTable) editState.getEditTarget().getAttributeTable(editState.getActiveSheet())).getIndex();
            if (regions != null && regions.size() != 0) {
                for (int k = regions.size() - 1; k >= 0; k--) {
                    MergedRegion region = (MergedRegion) regions.get(k);
                    if (region.contains(actRow, actCol)) {
                        r2 = editState.computeCellRect(sheetIdx, region.getStartRow(), region.getStartColumn(), true)
                                .union(editState.computeCellRect(sheetIdx, region.getEndRow(), region.getEndColumn(), true));
                        break;
                    }
                }
            }
            if (r2 == null) {
                if (editState.getCellBounds(sheetIdx).intersects(textComp.getBounds())) {
                    r2 = textComp.getBounds();
                } else {
                    r2 = editState.computeCellRect(sheetIdx, actRow, actCol, true);
                }
            }
            r2.y = r2.y < 0 ? 0 : r2.y;
            r2.x = r2.x < 0 ? 0 : r2.x;
            dstX = posRec.x + r2.x + mergeOffsetX;
            dstY = posRec.y + r2.y + r2.height + ToolbarDirections.popupGap;
        }
        int gc = ScreenUtil.getScreen(editState);
        Rectangle[] bounds = ScreenUtil.getAllScreenBounds();
        Rectangle r = (Rectangle) bounds[gc].clone();
        Insets posInsets = ScreenUtil.getScreenInsets(gc, editState);
        for (i = 0; i < bounds.length; ++i) {
            if (!bounds[i].contains(dstX, dstY)) continue;
            if (i != gc) {
                r = (Rectangle) bounds[i].clone();
                posInsets = ScreenUtil.getScreenInsets(i, editState);
            }
            break;
        }
        r.setSize(r.width - posInsets.left - posInsets.right, r.height - posInsets.top - posInsets.bottom);
        if (this.composing) {
            dstY += this.getCellView(editState).getHeight();
        }
        if (dstY + popupHeight > r.y + r.height) {
            dstY = r.y + r.height - popupHeight;
        }
        if (dstY < r.y) {
            dstY = r.y;
        }
        if (dstX + popupWidth > r.x + r.width) {
            dstX = r.x + r.width - popupWidth;
        }
        if (dstX < r.x) {
            dstX = r.x;
        }
        return new Point(dstX, dstY);
    }
}
