package app.dropdown;

import game.commonkit.CellReferenceParser;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.ConfigStore;
import emo.doors.Disposable;
import emo.doors.NumericDoorRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.calc.FormulaChars;
import app.sheet.calc.RecalcController;
import app.command.parse.FormulaParser;
import formula.eval.CellDrawing;
import app.doc.util.TextEditor;
import app.edit.text.api.CellEditorInterface;
import app.edit.text.model.DocumentModel;
import app.clipboard.SelectionEvent;
import app.formula.dialog.FunctionArgsDialog;
import app.filter.view.FunctionTipWindow;
import g.a4.n.event.RangeListener;
import app.sheet.fill.PrintNames;
import app.names.DefinedName;
import app.ref.CellRange;
import app.text.layout.CellEditor2;
import app.chart.interaction.EmbeddedShapeView;
import app.shape.select.SelectionMediator;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class FormulaBar extends EPanel implements ActionListener, RangeListener, FocusListener, ItemListener, MouseListener, CellEditorInterface, KeyListener, SheetCommands, Disposable, SSAwtInvokeInterface {
    private CompletionPopup completionPopup;
    private String command;
    private boolean busy2;
    private int row;
    private int col;
    private String lasttitle;
    private Icon icon;
    private EMenuItem abbrPanel;
    private String lastfname;
    private DragHandle insertButton;
    private DragHandle optionDropdown;
    private FunctionTipWindow assistPanel;
    private boolean visible;
    private String nameFilter = "";
    private String formulaFilter = "";
    public FunctionArgsDialog cellEditor;
    CustomComboBox functionCombo;
    EditorComponent editorComponent;
    public MultiLineText editorField;
    public FunctionListBox cellEditor2;
    ToolbarButton eventHub;
    JPanel buttonArea;
    private WhiteIconButton cancelButton;
    WhiteIconButton acceptButton;
    private WhiteIconButton toggleButton;
    private Component focusComponent;
    boolean active2 = true;
    AppContext2 appContext;
    private LineBorder bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
    private String[] functionNames;
    private boolean sync;
    private boolean fromview = false;

    // Resets the text to plain black and marks the two bracket positions.
    private void highlightRange(TextEditor formatter, long start, int form, int len2) {
        if (formatter == this.editorField) {
            return;
        }
        int length = formatter.getText().length();

        DocumentModel model = formatter.getDocument();
        CellFormat dAttrManager = model.getFormat();
        AttributeSet2 set = new AttributeSet2();
        short[] select = dAttrManager.setStyleAttr(0, dAttrManager.clearColorAttrs(null, dAttrManager.clearFontAttrs(null, new short[0])));

        dAttrManager.setBold(set, false);
        dAttrManager.setAttributes(set, select);
        dAttrManager.setColorValue(set, Color.BLACK);

        // All text is reset to non-bold black first, then the set is switched to bold so only the
        // two marked positions differ.
        model.applyAttributes(start, length, set);
        dAttrManager.setBold(set, true);

        // A position of 0 means "no mark", so a bracket at the very first character is never
        // emboldened.
        if (form != 0)
            model.applyAttributes(form + start, 1L, set);
        if (len2 != 0)
            model.applyAttributes(len2 + start, 1L, set);
        formatter.refresh();

    }

    @Override
    public void moveTo(int start, int end) {
        app.sheet.view.SheetView contView = this.getEditState();
        if (contView.getActiveEditor() != null && contView.getActiveEditor() instanceof CellEditor2) {
            CellEditor2 ebarText1 = (CellEditor2)contView.getActiveEditor();
            TextEditor formatter = ebarText1.getView();
            long currentRangePtr = ebarText1.currentOffset();
            // Set for the whole caret and selection update and cleared after it.
            this.busy2 = true;
            String str6;
            if (this.editorField.getCaret() != null) {
                if (start == end) {
                    this.editorField.getCaret().setPosition(start);
                } else {
                    this.editorField.setSelectionRange(start, end);
                }

                str6 = formatter.getText();
                // Drops the last character of the cell editor's text before it is compared with
                // formula-bar caret positions; an empty text here would throw.
                str6 = str6.substring(0, str6.length() - 1);

                int dotPosStart = (int)this.editorField.getCaret().getPosition();
                int composeIndexEnd = -1;
                // Compared by reference, so only the exact empty-string constant counts as "no
                // composition"; while text is being composed the selection bounds stand in for the
                // caret.
                if (this.editorField.getCompositionText() != "") {
                    if (str6 != null) {
                        dotPosStart = (int)this.editorField.getSelectionStart();
                        composeIndexEnd = (int)this.editorField.getSelectionEnd();
                    }
                }

                // When the caret sits at or before the start and no end was set, the end is pinned
                // to the caret so both filters split at the same point.
                if (dotPosStart <= 0 && composeIndexEnd < dotPosStart) {
                    composeIndexEnd = dotPosStart;
                }

                // Guards the substring calls below: the caret must lie within the trimmed text, so
                // a caret past the end skips the filter and tip update.
                if (str6.length() >= dotPosStart && dotPosStart >= 0) {
                    char first = 0;
                    char cursor;
                    if (str6.length() > 0) {
                        first = str6.charAt(0);
                    }

                    // The character just before the caret decides whether a function tip applies;
                    // at position 0 the first character is used instead.
                    if (dotPosStart >= 1) {
                        cursor = str6.charAt(dotPosStart - 1);
                    } else {
                        cursor = first;
                    }

                    // Text before the caret feeds getFormulaText and text after the selection end
                    // feeds getDisplayText; for "=SUM(A1)" with the caret at 4, these are "=SUM"
                    // and "(A1)".
                    this.nameFilter = str6.substring(0, dotPosStart);
                    if (composeIndexEnd != -1 && str6.length() >= composeIndexEnd) {
                        this.formulaFilter = str6.substring(composeIndexEnd);
                    } else {
                        this.formulaFilter = str6.substring(dotPosStart);
                    }

                    boolean formulaStart = FormulaChars.isFormulaStart(first);
                    // Both the ASCII and the full-width at sign suppress the tip.
                    boolean showTip = this.isFunctionContext(first, cursor) && cursor != '@' && cursor != '＠';
                    contView.getEditorContext().updateFormulaState(formulaStart, showTip, contView.getAppContext());
                }
            }

            // Formula-bar offsets are relative; the cell editor's own offset is added so the caret
            // lands at the same place in the in-cell text.
            if (start == end) {
                formatter.getCaret().setPosition(currentRangePtr + start);
            } else {
                formatter.setSelectionRange(currentRangePtr + start, currentRangePtr + end);
            }

            this.busy2 = false;
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        app.sheet.view.SheetView view = this.getEditState();
        if (view != null) {
            String str5;
            // Enter passes the trimmed name-box text on, after clearing the box and putting the
            // text back.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                str5 = this.cellEditor2.getInputText().trim();
                this.cellEditor2.clear();
                this.functionCombo.setPopupVisible(false);
                this.cellEditor2.setInputText(str5);
                this.applyInput(view, str5);
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                this.cellEditor2.clear();
                this.functionCombo.setPopupVisible(false);
                this.setCommand(0);
                view.requestFocus();
            } else if (e.getKeyCode() == KeyEvent.VK_TAB) {
                // Tab is consumed only while the name box has a selection.
                if (this.cellEditor2.hasSelection()) {
                    e.consume();
                }
            } else if (this.functionCombo.isPopupVisible()) {
                this.consumeKey(e);
            }

        }
    }

    private void applyInput(app.sheet.view.SheetView crlView, String fxName) {
        if (fxName.length() == 0) {
            this.setCommand(0);
            crlView.grabFocus();
            return;
        }
        // Full-width input is folded to half-width before any reference parsing so both forms
        // resolve the same way.
        fxName = SheetUtils.toHalfWidth(fxName);
        // Outside the default mode, a '!' past the first character is rejected before any parsing.
        if (appContext.getMode() != appContext.defaultMode && fxName.indexOf('!') > 0) {
            showInvalidInput(crlView);
            return;
        }
        SpreadsheetView sheet = crlView.getSheet();
        SheetModel2 model = sheet.getSheetModel();
        // Only one trailing line break is removed; "\r\n" keeps its "\r".
        if (fxName.endsWith("\r") || fxName.endsWith("\n")) {
            fxName = fxName.substring(0, fxName.length() - 1);
        }

        // Tried first as a formula body; if that yields no ranges, the text is parsed as a plain
        // reference.
        CellRange[] rv = FormulaParser.parseReferences("=".concat(fxName), model);
        if (rv == null) {
            rv = new CellRange[]{CellReferenceParser.parseFormula(fxName, model)};
        }

        if (rv != null && rv.length != 0 && rv[0] != null) {
            ConfigStore range1 = crlView.getAppContext().getConfigStore();
            if (rv.length != 1) {
                // All ranges must lie on one sheet.
                int mark = -100;
                int length = rv.length;
                // Walks the ranges from last to first; any failure stops the whole input with a
                // message.
                while (length-- > 0) {
                    CellRange range2 = rv[length];
                    short pmquery = range2.getType();
                    // Types 107 and 15 are names and must exist in the name table of the sheet
                    // they point to.
                    if (pmquery == 107 || pmquery == 15) {
                        PrintNames pm = PrintNames.find(sheet);
                        if (pm == null || pm.findName(sheet.getSheetAt(range2.getSheetIndex(range1)), range2.text) == null) {
                            showInvalidInput(crlView);
                            return;
                        }
                    }
                    if (range2.getSheetIndex(range1) == -100) {
                        showInvalidInput(crlView);
                        return;
                    }
                    if (mark == -100) {
                        mark = range2.getSheetIndex(range1);
                        continue;
                    }
                    if (mark != range2.getSheetIndex(range1)) {
                        showInvalidInput(crlView);
                        return;
                    }
                }
            } else {
                CellRange range2 = rv[0];
                short pmquery = range2.getType();
                if (pmquery == 107 || pmquery == 15) {
                    PrintNames pm = PrintNames.find(sheet);
                    // Type 107 is looked up in the workbook model, type 15 in its own sheet.
                    DefinedName name = pm != null ? pm.findName(pmquery == 107 ? model : sheet.getSheetAt(range2.getSheetIndex(range1)), range2.text) : null;
                    boolean found = false;
                    if (name != null) {
                        // A negative sheet index marks a workbook-level name, which is checked
                        // against the combo's function names; note the loop bound is the combo
                        // item count, so functionNames must hold at least that many entries.
                        if (name.getSheetIndex() < 0) {
                            for (int i = 0; i < this.functionCombo.getItemCount(); ++i) {
                                if (this.functionNames[i].equalsIgnoreCase(range2.text)) {
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            String[] names = pm != null ? pm.listNames(sheet.getSheetAt(name.getSheetIndex())) : null;
                            if (names != null && names.length > 0) {
                                for (int i = 0; i < names.length; ++i) {
                                    if (names[i].equalsIgnoreCase(range2.text)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Mode 2 only looks for a drawing object with this name; a match wins over a
                    // defined name.
                    if (this.trySelectObject(crlView, fxName, 2)) {
                        return;
                    }

                    // A name that did not resolve, or is not listed, is treated as new: on a
                    // protected sheet nothing happens and focus returns to the grid.
                    if (name == null || !found) {
                        if (model.isProtected()) {
                            this.setCommand(0);
                            crlView.requestFocus();
                            return;
                        }

                        // Unknown name: define it for the current selection.
                        if (!this.trySelectObject(crlView, fxName, 1) && this.appContext.getCommandState().isCommandEnabled(107)) {
                            PrintNames.setSink(new CompoundEdit());
                            PrintNames.setNameFormula(model, fxName);
                            RecalcController.refresh(crlView.getSheet());
                            this.appContext.getCommandState().setCommandEnabled(108, true);
                            this.appContext.getCommandState().setCommandEnabled(109, true);
                            PrintNames.setSink(null);
                        }

                        // Command 2 is set whether or not a name was actually created.
                        this.setCommand(2);
                        crlView.requestFocus();
                        return;
                    }
                }
            }

            int protect = model.getFlags();
            // A protected sheet blocks selection unless flag bit 1 or bit 2 is set.
            if (model.isProtected() && (protect & 1) == 0 && (protect & 2) == 0) {
                this.setCommand(0);
                crlView.requestFocus();
                return;
            }

            CellDrawing.applySelection(sheet, model, rv, crlView);
            this.getEditState().getInstantBarHost().setBarVisible(false);
            if (this.appContext.getCommandState().isCommandChecked(360)) {
                crlView.getAppContext().getCanvas().setSelectObjectMode();
                crlView.getTextEditor().requestFocusInWindow();
            }
            return;
        }

        // Text that is not a reference falls back to selecting an object by name in any mode.
        if (this.trySelectObject(crlView, fxName, 0)) {
            return;
        }

        showInvalidInput(crlView);
    }

    private boolean trySelectObject(app.sheet.view.SheetView view, String name, int mode) {
        if (view == null) {
            return false;
        } else if (name == null) {
            return false;
        } else {
            SpreadsheetView sheet = view.getSheet();
            SheetModel2 model = sheet.getSheetModel();
            // Object selection on a protected sheet needs flag bit 8192.
            if (model.isProtected() && (model.getFlags() & 8192) == 0) {
                return false;
            } else {
                SelectionMediator selection = view.getSelectionMediator();
                boolean hasSelection = selection != null && selection.getSelectedObjects() != null;
                // Mode 1 skips the object search and only renames; the search also needs no
                // settings and an unfrozen sheet.
                if (mode != 1 && sheet.getSettings().getCount() == 0 && !sheet.isFrozen()) {
                    ISolidObject[] objects = (ISolidObject[])model.getHandler().call(1, null);
                    if (objects != null) {
                        int i = objects.length;
                        // Objects are searched from last to first, so the last matching object in
                        // the array is chosen; type 10 is skipped.
                        while (i-- > 0) {
                            ISolidObject obj = objects[i];
                            if (obj != null && obj.getObjectType() != 10) {
                                int index = this.findObjectIndex(obj, name);
                                // -2 means neither the object nor its children match, so the
                                // search goes on.
                                if (index == -2) {
                                    continue;
                                }

                                // A match without permission still returns true, so the caller
                                // shows no second message.
                                if (!this.appContext.getPermissions().isAllowed(this.appContext)) {
                                    showInvalidInput(view);
                                    return true;
                                }

                                if (index != -1) {
                                    obj = obj.getObjects()[index];
                                }

                                selection.select(obj, true);
                                selection.setObjectSelected(obj.getObjectType() == 3);
                                view.setActiveCell(view.getGridIndex(), obj.getStartRow(), obj.getStartColumn());
                                SheetFormulaUtil.repaintAll(view.getAppContext());
                                return true;
                            }
                        }
                    }
                }

                // Mode 2 never renames; otherwise the first selected child takes the typed name
                // and stops being a default name.
                if (mode != 2 && hasSelection) {
                    ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(selection.getSelectedObjects());
                    if (children != null && children.length != 0) {
                        children[0].setName(name);
                        children[0].setIsDefaultName(false);
                        ((EmbeddedShapeView)selection.getView()).grabFocus();
                        selection.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(selection.getView(), children[0]));
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    // Returns the index of the matching child, -1 if the object itself matches, -2 if nothing matches.
    private int findObjectIndex(ISolidObject obj, String name) {
        ISolidObject[] children = obj.getObjects();
        if (children != null) {
            int index = 0;

            for (int i = children.length; index < i; ++index) {
                if (SheetUtils.equalsNormalized(ShapeObjectUtils.getDisplayText(children[index]), name)) {
                    return index;
                }
            }
        }

        return SheetUtils.equalsNormalized(ShapeObjectUtils.getDisplayText(obj), name) ? -1 : -2;
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    public static void showInvalidInput(app.sheet.view.SheetView crlView) {
        MessageBox.showMessage("w10225");
        crlView.grabFocus();
    }

    public static void addRangeFromEntry(Vector rangeset, CellRange range2) {
        int s_rw = range2.startRow;
        int s_cs = range2.startColumn;
        int e_rw = range2.endRow;
        int e_cs = range2.endColumn;
        // An end of -1 means a single row or column, so the range collapses to the start cell.
        if (e_rw == -1) {
            e_rw = s_rw;
        }
        if (e_cs == -1) {
            e_cs = s_cs;
        }

        rangeset.add(new NumericDoorRange(s_rw, s_cs, e_rw, e_cs));
    }

    @Override
    public void paint(Graphics g) {
        if (this.appContext.previewMode) {
            g.setColor(PaintGraphics.formulaBack);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            this.paintChildren(g);
            this.paintBorder(g);
        } else {
            // The border is rebuilt only when the toolbar colour constant has changed since it was
            // created, such as after a theme change.
            if (!this.bottomBorder.getLineColor().equals(UIConstants.TOOLBAR_BOTTOM_COLOR)) {
                this.bottomBorder = new LineBorder(UIConstants.TOOLBAR_BOTTOM_COLOR);
                this.setBorder(this.bottomBorder);
            }

            EBeanUtilities.drawPanelBackground(g, this, 2);
            this.paintChildren(g);
            this.paintBorder(g);
        }
    }

    @Override
    public boolean consumeKey(KeyEvent event) {
        // While the function popup is open, keys go to it and false is returned so the caller does
        // not handle them again.
        if (this.functionCombo != null && this.functionCombo.isPopupVisible()) {
            this.functionCombo.processKeyEvent(event);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public app.sheet.view.SheetView getEditState() {
        app.sheet.view.SheetView view = (app.sheet.view.SheetView)this.appContext.getCurrentView();
        // Returns null when there is no current view; callers like keyPressed check for this.
        return view != null ? view : null;
    }

    @Override
    public FunctionTipWindow getCellView(app.sheet.view.SheetView view) {
        // Created once for the first view passed and reused for later calls, even if a different
        // view is passed.
        if (this.assistPanel == null) {
            this.assistPanel = new FunctionTipWindow(view);
        }

        return this.assistPanel;
    }

    @Override
    public boolean isPasteEnabled() {
        return this.visible;
    }

    @Override
    public void setVisibleFlag(boolean value) {
        this.visible = value;
    }

    @Override
    public int getRowIndex() {
        return this.row;
    }

    @Override
    public int getColumnIndex() {
        return this.col;
    }

    @Override
    public String getSheetName() {
        return this.lasttitle;
    }

    @Override
    public String getFileName() {
        return this.lastfname;
    }

    @Override
    public String getTitle() {
        return this.assistPanel != null && this.assistPanel.isShowing() ? this.assistPanel.getText() : null;
    }

    @Override
    public Point getPoint() {
        return this.assistPanel != null && this.assistPanel.isShowing() ? this.assistPanel.getLocation() : null;
    }

    @Override
    public FunctionArgsDialog getSelectionModel() {
        return this.cellEditor;
    }

    @Override
    public void clearArgsDialog() {
        this.cellEditor = null;
    }

    @Override
    public String getFormulaText() {
        return this.nameFilter;
    }

    @Override
    public String getDisplayText() {
        return this.formulaFilter;
    }

    @Override
    public void setSheetName(String fname) {
        this.lasttitle = fname;
    }

    @Override
    public void setFileName(String fname) {
        this.lastfname = fname;
    }

    @Override
    public void dispose() {
        // Hides command 791 and clears all parts; the field is detached from listeners and this
        // panel before its reference is dropped.
        this.appContext.getCommandState().setCommandVisible(791, false);
        this.lasttitle = null;
        this.lastfname = null;
        if (this.assistPanel != null) {
            this.assistPanel.close();
            this.assistPanel = null;
            this.visible = false;
        }

        this.nameFilter = null;
        this.formulaFilter = null;
        if (this.functionCombo != null) {
            this.functionCombo.reset();
            this.functionCombo = null;
        }

        if (this.editorComponent != null) {
            this.editorComponent.release();
            this.editorComponent = null;
        }

        if (this.editorField != null) {
            this.editorField.setOwner(this);
            this.editorField.removeMouseListener(this);
            this.editorField.clearReference();
            this.remove(this.editorField);
            this.editorField.setActive(false);
            this.editorField = null;
        }

        if (this.completionPopup != null) {
            this.completionPopup.dispose();
            this.completionPopup = null;
        }

        this.cellEditor2 = null;
        this.eventHub = null;
        this.buttonArea = null;
        this.insertButton = null;
        this.optionDropdown = null;
        this.abbrPanel = null;
        this.cancelButton = null;
        this.acceptButton = null;
        this.toggleButton = null;
        this.focusComponent = null;
        this.bottomBorder = null;
    }

    @Override
    public MultiLineText getFormatter() {
        return this.editorField;
    }

    @Override
    public EComboBox getCombo() {
        return this.functionCombo;
    }

    @Override
    public void setLocked(boolean bl) {
        this.sync = bl;
    }

    @Override
    public boolean isLocked() {
        return this.sync;
    }

    public boolean isFromView() {
        return this.fromview;
    }

    @Override
    public void repaint_T(long tm, int x, int y, int width, int height) {
        super.repaint(tm, x, y, width, height);
    }

    /**
     * Each layout, paint and focus call is sent through an asynchronous invoke to its _T twin,
     * which runs the real Swing method, so callers on any thread stay off the component.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
        SheetFormulaUtil.invokeMethodAsync(this, "repaint_T", new Class[]{Long.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{tm, x, y, width, height}, true, -1, true);
    }

    @Override
    public void validate_T() {
        super.validate();
    }

    @Override
    public void validate() {
        SheetFormulaUtil.invokeMethodAsync(this, "validate_T", null, null, true, -1, true);
    }

    @Override
    public void revalidate_T() {
        super.revalidate();
    }

    @Override
    public void revalidate() {
        SheetFormulaUtil.invokeMethodAsync(this, "revalidate_T", null, null, true, -1, true);
    }

    @Override
    public void setBounds_T(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        SheetFormulaUtil.invokeMethodAsync(this, "setBounds_T", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, new Object[]{x, y, width, height}, true, -1, true);
    }

    @Override
    public void requestFocus_T() {
        super.requestFocus();
    }

    @Override
    public void requestFocus() {
        SheetFormulaUtil.invokeMethodAsync(this, "requestFocus_T", null, null, true, -1, true);
    }

    @Override
    public boolean requestFocusInWindow_T() {
        return super.requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow() {
        // Unlike the others, this waits for the result, because the caller needs the boolean.
        return (Boolean) SheetFormulaUtil.invokeMethod(this, "requestFocusInWindow_T", null, null, true, -1, true);
    }

    @Override
    public FunctionListBox getGrid() {
        return this.cellEditor2;
    }

}
