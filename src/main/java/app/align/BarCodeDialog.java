/*
 * Shows a dialog for creating or reformatting a barcode shape. It fills the dialog's controls from
 * a positional parameter Vector and, on OK, writes the user's choices back into that same Vector.
 * When no barcode object is attached, the Vector goes to the DocumentController as command 61.
 * Otherwise the new values are compared with the shape's existing BarcodeData, which is then
 * re-encoded or recoloured, resized, and recorded as a CompoundEdit for undo. The constructor runs
 * loadParams, buildControls, layout and show in that order. The format sub-dialog lazily creates a
 * helper and formatter that are reused on later openings, and extraAction drops listeners and
 * references when the dialog closes.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ColorBox;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.dialog.ComponentSizes;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

import app.clipboard.SelectionEvent;
import app.doc.util.TextEditor;
import app.layout3.BarcodeState;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ResizeAction;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.style2.AttrStyleManager;
import dialog.secrecy.BarcodeInfo;

import app.render3.BarcodeData;
import app.render3.BarcodeDataWrapper;

import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

public class BarCodeDialog extends EDialog implements ActionListener, FocusListener, EButtonGroupListener {
    /**
     * Combo entries: index 0 is the automatic level and indexes 1 to 9 are explicit levels. The
     * selected index, not its text, is what gets stored as the error level.
     */
    String[] errorLevels = {"自动", "0", "1", "2", "3", "4", "5", "6", "7", "8"};
    /**
     * Created by the first showSizeDialog call and reused on later calls. buildEdit and the OK
     * path dereference it whenever inSheet is true, and inSheet only becomes true after this has
     * been created.
     */
    private ShapeAttrState helper;
    /**
     * Settings taken from the formatter after the format dialog closes; passed back in when that
     * dialog is reopened.
     */
    private BarcodeState savedState;
    private TextLayoutPanel formatter;
    private AppContext2 application;
    /**
     * Positional parameters. Slot 0 is the use-defaults flag, 1 the input mode, 2 the text or
     * BarcodeInfo, 3 the size mode, 4 and 5 the module height and width, 6 and 7 the rows and
     * columns, 8 and 9 the foreground and background colours, 10 the error level and 11 the keep
     * or wrap flag.
     */
    private Vector paramList;
    private DocumentController callback;
    /**
     * Passed to the format dialog, and compared with 1 when deciding whether the move check box
     * may be enabled.
     */
    private int editMode;
    /**
     * Static, so the value returned by init carries over from one dialog instance to the next.
     */
    private static int layoutState;
    /**
     * Running vertical offset: each control block adds its height, and the final total sizes the
     * dialog.
     */
    private int yPos;
    private boolean useDefaults;
    /**
     * 0 means free text typed into the text area; 1 means a structured BarcodeInfo record, for
     * which the text area is read-only.
     */
    private int inputMode;
    /**
     * Restored when the user switches back to text mode, and compared by isChanged with the
     * current text.
     */
    private String originalText = "";
    private int sizeMode;
    private int moduleHeight;
    private int moduleWidth;
    private int rows;
    private int columns;
    private Color foreColor;
    private Color backColor;
    /**
     * Each input mode keeps its own error level; the combo box shows whichever one belongs to the
     * active mode.
     */
    private int errorLevel;

    private int symbolErrorLevel;
    private boolean keepBounds;
    private EButtonGroup modeGroup;
    private ERadioButton autoSizeButton;
    private ERadioButton fixedSizeButton;
    private EButtonGroup sizeGroup;
    private ETextArea textArea;
    private EButton dataButton;
    private EButton formatButton;
    private ESpinner heightSpinner;
    private ESpinner widthSpinner;
    private ESpinner rowsSpinner;
    private ESpinner columnsSpinner;
    private ColorBox foreColorBox;
    private ColorBox backColorBox;
    private EComboBox errorLevelBox;
    private ECheckBox moveCheckBox;
    private BarcodeInfo barCodeData;
    public Frame owner;
    private ISolidObject barCodeObject;
    /**
     * This flag and linkChanged are both set by collectParams and read by actionPerformed to
     * choose which update branch runs.
     */
    private boolean colorChanged;
    /**
     * Becomes true once the format dialog is confirmed and is never reset, so later OK presses
     * always include the sheet-format edits.
     */
    private boolean inSheet;
    private TextEditor editor;
    private boolean allowLink;
    private boolean linkChanged;

    protected AppContext2 getApplication() {
        return this.application;
    }

    /**
     * Every argument is stored before setupDialog runs, because setupDialog reads editor,
     * paramList and barCodeObject; the dialog is shown from inside the constructor.
     */
    public BarCodeDialog(AppContext2 app, Frame par, boolean modal, Vector list, DocumentController ctrl, int layoutType, TextEditor sheet, ISolidObject object) {
        super(par, modal);
        this.application = app;
        this.owner = par;
        this.paramList = list;
        this.barCodeObject = object;
        this.callback = ctrl;
        this.editMode = layoutType;
        this.editor = sheet;
        setTitle("条码");
        setupDialog();
    }

    private void setupDialog() {
        // When editing inside a document whose style manager flag is set, the dialog starts in
        // structured mode. loadParams overrides this when slot 0 of the vector is false, but keeps
        // it when defaults are used.
        if (this.editor != null) {
            AttrStyleManager styleManager = (AttrStyleManager) this.editor.getDocument().getStyleManager();
            if (styleManager.getFlagAttr((CellRef) this.editor.getDocument())) {
                this.inputMode = 1;
            }
        }
        loadParams();
        buildControls();
        // Height is the final yPos plus 3, so this must run after buildControls has accumulated
        // every row.
        layoutState = init(layoutState, ComponentSizes.DIALOG_WIDTH, this.yPos + 3);
        addDialog();
        show();
    }

    /**
     * With a null vector, every field keeps its Java default: zeros, null colours and an empty
     * text. With a defaults flag of false, every field is read from the vector, and slots 2 and 10
     * are interpreted according to the input mode. With a flag of true, fixed defaults are applied
     * instead.
     */
    private void loadParams() {
        if (this.paramList != null) {
            this.useDefaults = ((Boolean) this.paramList.get(0)).booleanValue();
            if (!this.useDefaults) {
                this.inputMode = ((Integer) this.paramList.get(1)).intValue();
                if (this.inputMode == 0) {
                    this.originalText = (String) this.paramList.get(2);
                    this.errorLevel = ((Integer) this.paramList.get(10)).intValue();
                } else {
                    this.barCodeData = (BarcodeInfo) this.paramList.get(2);
                    this.symbolErrorLevel = ((Integer) this.paramList.get(10)).intValue();
                }
                this.sizeMode = ((Integer) this.paramList.get(3)).intValue();
                this.moduleHeight = ((Integer) this.paramList.get(4)).intValue();
                this.moduleWidth = ((Integer) this.paramList.get(5)).intValue();
                this.rows = ((Integer) this.paramList.get(6)).intValue();
                this.columns = ((Integer) this.paramList.get(7)).intValue();
                Object tObj = this.paramList.get(8);
                // A null slot leaves the colour field null. collectParams later relies on this
                // when it compares an empty colour box with the old colour.
                if (tObj != null) {
                    this.foreColor = (Color) tObj;
                }
                Object backObj = this.paramList.get(9);
                if (backObj != null) {
                    this.backColor = (Color) backObj;
                }
                this.keepBounds = ((Boolean) this.paramList.get(11)).booleanValue();
                return;
            }
            // Defaults are scaled for screen DPI. If DPIAdjust returned its argument unchanged,
            // the height would be 6 - 3 = 3 and the width 2 - 1 = 1, the same values selected for
            // multi-line data.
            this.moduleHeight = UIConstants.DPIAdjust(6) - 3;
            this.moduleWidth = UIConstants.DPIAdjust(2) - 1;
            this.rows = 3;
            this.columns = 3;
            this.foreColor = Color.BLACK;
            this.backColor = Color.WHITE;
            this.symbolErrorLevel = 4;
        }
    }

    /**
     * Builds four titled blocks from top to bottom (data, size, colour, other) followed by the OK
     * and Cancel row. Each block advances yPos by its own height.
     */
    private void buildControls() {
        TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        fm.stringWidth("类型");
        fm.stringWidth("数据");
        new ETitle("数据", ComponentSizes.DIALOG_WIDTH).added(this.panel, 0, this.yPos);
        this.yPos += LayoutMetrics.titleHeight;
        this.textArea = new ETextArea("", ComponentSizes.DIALOG_WIDTH - LayoutMetrics.indent, ComponentSizes.AREA_HEIGHT, true);
        this.textArea.added(this.panel, LayoutMetrics.indent, this.yPos, new ELabel("条码内容(T):", 'T'), -1, this);
        this.textArea.setEditable(this.inputMode == 0);
        if (this.inputMode == 0) {
            this.textArea.setText(this.originalText);
        } else {
            // In structured mode with no record in the vector, the record is read from the stored
            // application options.
            if (this.barCodeData == null) {
                this.barCodeData = loadData(this.application);
            }
            this.textArea.setText(this.barCodeData.toString());
        }
        this.yPos += LayoutMetrics.titleHeight;
        this.yPos += ComponentSizes.AREA_HEIGHT + LayoutMetrics.gap;
        fm.stringWidth("尺寸");
        new ETitle("尺寸", ComponentSizes.DIALOG_WIDTH).added(this.panel, 0, this.yPos);
        this.yPos += LayoutMetrics.titleHeight;
        this.autoSizeButton = new ERadioButton("自动尺寸(A)", this.sizeMode == 0, 'A');
        this.autoSizeButton.added(this.panel, LayoutMetrics.indent, this.yPos);
        fm.stringWidth("公文二维条码(D)");
        int labelWidth = Math.max(fm.stringWidth("模块高度(H):"), fm.stringWidth("模块宽度(W):"));
        // Module height accepts 1 to 76. Along with module width, it is editable only in text
        // mode.
        this.heightSpinner = new ESpinner(this.moduleHeight, 1.0d, LayoutMetrics.spinnerWidth + 8 + 0, 1, DlgUtility.getSpinnerFormat(), null);
        this.heightSpinner.setLimit(1.0d, 76.0d, false, false, 3.0d);
        this.heightSpinner.enableCheck();
        this.heightSpinner.added(this.panel, (ComponentSizes.DIALOG_WIDTH / 3) - (2 * LayoutMetrics.gap) + 0, this.yPos, new ELabel("模块高度(H):", 'H'), labelWidth + LayoutMetrics.gap, this);
        this.heightSpinner.getEditor().addFocusListener(this);
        this.heightSpinner.setEnabled(this.inputMode == 0);
        int rowLabelWidth = Math.max(fm.stringWidth("行(R):"), fm.stringWidth("列(C):"));
        // Rows accept 3 to 90 and columns 3 to 32; both are enabled only when fixed size (mode 1)
        // is chosen.
        this.rowsSpinner = new ESpinner(this.rows, 1, LayoutMetrics.spinnerWidth);
        this.rowsSpinner.setLimit(3.0d, 90.0d, false, false, 3.0d);
        this.rowsSpinner.enableCheck();
        this.rowsSpinner.added(this.panel, (ComponentSizes.DIALOG_WIDTH - rowLabelWidth) - LayoutMetrics.spinnerWidth - LayoutMetrics.gap, this.yPos, new ELabel("行(R):", 'R'), rowLabelWidth + LayoutMetrics.gap, this);
        this.rowsSpinner.setEnabled(this.sizeMode == 1);
        this.yPos += LayoutMetrics.radioRowHeight + LayoutMetrics.gap;
        this.fixedSizeButton = new ERadioButton("固定尺寸(X)", this.sizeMode == 1, 'X');
        this.fixedSizeButton.added(this.panel, LayoutMetrics.indent, this.yPos);
        // Registering this dialog as the group listener makes selected() toggle the rows and
        // columns spinners when the size mode changes.
        this.sizeGroup = new EButtonGroup(new ERadioButton[]{this.autoSizeButton, this.fixedSizeButton}, this, this);
        this.widthSpinner = new ESpinner(this.moduleWidth, 1.0d, LayoutMetrics.spinnerWidth + 8 + 0, 1, DlgUtility.getSpinnerFormat(), null);
        this.widthSpinner.setLimit(1.0d, 76.0d, false, false, 1.0d);
        this.widthSpinner.enableCheck();
        this.widthSpinner.added(this.panel, (ComponentSizes.DIALOG_WIDTH / 3) - (2 * LayoutMetrics.gap) + 0, this.yPos, new ELabel("模块宽度(W):", 'W'), labelWidth + LayoutMetrics.gap, this);
        this.widthSpinner.getEditor().addFocusListener(this);
        this.widthSpinner.setEnabled(this.inputMode == 0);
        this.columnsSpinner = new ESpinner(this.columns, 1, LayoutMetrics.spinnerWidth);
        this.columnsSpinner.setLimit(3.0d, 32.0d, false, false, 3.0d);
        this.columnsSpinner.enableCheck();
        this.columnsSpinner.added(this.panel, (ComponentSizes.DIALOG_WIDTH - rowLabelWidth) - LayoutMetrics.spinnerWidth - LayoutMetrics.gap, this.yPos, new ELabel("列(C):", 'C'), rowLabelWidth + LayoutMetrics.gap, this);
        this.columnsSpinner.setEnabled(this.sizeMode == 1);
        this.yPos += LayoutMetrics.rowHeight + LayoutMetrics.gap;
        fm.stringWidth("颜色");
        new ETitle("颜色", ComponentSizes.DIALOG_WIDTH).added(this.panel, 0, this.yPos);
        this.yPos += LayoutMetrics.titleHeight;
        int foreLabelWidth = fm.stringWidth("前景色(F):") + LayoutMetrics.gap;
        this.foreColorBox = new ColorBox(LayoutMetrics.colorBoxWidth);
        this.foreColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
        this.foreColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.foreColorBox.added(this.panel, LayoutMetrics.indent, this.yPos, new ELabel("前景色(F):", 'F'), foreLabelWidth, this);
        this.foreColorBox.setColor(this.foreColor);
        int backLabelWidth = fm.stringWidth("背景色(B):") + LayoutMetrics.gap;
        this.backColorBox = new ColorBox(LayoutMetrics.colorBoxWidth);
        this.backColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
        this.backColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
        this.backColorBox.added(this.panel, (ComponentSizes.DIALOG_WIDTH - LayoutMetrics.colorBoxWidth) - backLabelWidth, this.yPos, new ELabel("背景色(B):", 'B'), backLabelWidth, this);
        this.backColorBox.setColor(this.backColor);
        this.yPos += LayoutMetrics.colorRowHeight + LayoutMetrics.gap;
        fm.stringWidth("其他");
        new ETitle("其他", ComponentSizes.DIALOG_WIDTH).added(this.panel, 0, this.yPos);
        this.yPos += LayoutMetrics.titleHeight + LayoutMetrics.smallGap;
        int levelLabelWidth = fm.stringWidth("容错等级(E):") + LayoutMetrics.gap;
        this.errorLevelBox = new EComboBox(this.errorLevels, ComponentSizes.SMALL_COMBO_WIDTH);
        this.errorLevelBox.added(this.panel, LayoutMetrics.indent, this.yPos, new ELabel("容错等级(E):", 'E'), levelLabelWidth, this);
        // Preselects the error level stored for the current input mode.
        this.errorLevelBox.setSelectedIndex(this.inputMode == 0 ? this.errorLevel : this.symbolErrorLevel);
        int formatButtonWidth = Math.max(fm.stringWidth("设置格式(O)...") + (2 * LayoutMetrics.indent), LayoutMetrics.buttonWidth);
        this.formatButton = new EButton("设置格式(O)...", 'O', this.panel, ComponentSizes.DIALOG_WIDTH - formatButtonWidth, this.yPos, formatButtonWidth, this);
        // Formatting is unavailable when the vector asks for defaults.
        this.formatButton.setEnabled(!this.useDefaults);
        this.yPos += LayoutMetrics.rowHeight;
        new ETitle("", ComponentSizes.DIALOG_WIDTH).added(this.panel, 0, this.yPos);
        this.yPos += LayoutMetrics.titleHeight;
        this.ok = new EButton("确定", this.panel, ComponentSizes.DIALOG_WIDTH - (2 * LayoutMetrics.buttonWidth) - LayoutMetrics.indent, this.yPos, this);
        this.cancel = new EButton("取消", this.panel, ComponentSizes.DIALOG_WIDTH - LayoutMetrics.buttonWidth, this.yPos, this);
        this.yPos += LayoutMetrics.buttonHeight;
        this.formatButton.addActionListener(this);
        this.ok.addActionListener(this);
    }

    /**
     * Handles three sources: OK applies the changes and closes the dialog, the data button edits
     * the structured record, and the format button opens the shape format dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        DocumentModel sheet = null;
        Object src = e.getSource();
        IShapeMediator model = null;
        if (src.equals(this.ok)) {
            // Without a callback nothing is applied, but the input mode is still saved and the
            // dialog closes.
            if (this.callback != null) {
                boolean doLink = false;
                BarcodeData code = null;
                if (this.editor == null) {
                    model = this.application.getShapeMediator();
                } else {
                    model = this.editor.getShapeMediator();
                }
                if (this.barCodeObject != null) {
                    code = (BarcodeData) this.barCodeObject.getDataByPointer();
                }
                // collectParams rewrites the vector. It returns true when content-affecting values
                // differ from the existing code, or when there is no existing code at all.
                if (this.paramList != null) {
                    doLink = collectParams(code);
                }
                // validateInput returns true when it rejects the input; returning here keeps the
                // dialog open. Input is only validated when content changed.
                if (doLink && validateInput()) {
                    return;
                }
                if (this.editor != null) {
                    int flag = this.editor.getEditState();
                    // An editor in edit state 1 or 2 is reset to 0 before the shape is changed.
                    if (flag == 2 || flag == 1) {
                        this.editor.setEditState(0);
                    }
                }
                // No existing barcode: creation is delegated to the callback with the freshly
                // filled vector.
                if (doLink && code == null) {
                    this.callback.execute(this.paramList, 61, 0);
                } else if (doLink && code != null) {
                    if (this.editor != null) {
                        this.editor.beginEdit();
                        sheet = this.editor.getDocument();
                    }
                    // The edit is built before the data is reloaded and re-encoded; the reload,
                    // encoding and resizing then follow in that order.
                    CompoundEdit edit = buildEdit(model, new BarcodeDataWrapper(code), new ResizeAction(this.application, this.barCodeObject), this.inSheet);
                    code.loadFromVector(this.paramList);
                    code.encodeAndLayout();
                    float w = code.getImageWidth();
                    float h = code.getImageHeight();
                    if (this.inSheet) {
                        // Scales the new image by the format helper's percentages. For example, a
                        // 200-wide image with a getPercentY of 50 ends up 100 wide.
                        w *= this.helper.getPercentY() / 100.0f;
                        h *= this.helper.getPercentX() / 100.0f;
                    }
                    this.barCodeObject.setSize(w, h);
                    BarcodeUtils.updateAnchor(model, BarcodeUtils.getAnchor(this.barCodeObject), this.barCodeObject);
                    ISolidObject link = BarcodeUtils.getLinkedObject(this.barCodeObject);
                    if (link != null) {
                        link.setRecalcBounds(true);
                    }
                    // The tag flag is cleared unless the move check box exists, is enabled and is
                    // selected; in that case the barcode is moved instead.
                    if (this.moveCheckBox == null || !this.moveCheckBox.isEnabled() || !this.moveCheckBox.isSelected()) {
                        code.setTagFlag(false);
                    } else {
                        model.moveBarCode(this.editor, this.barCodeObject);
                    }
                    // For layout type 6 the check box is disabled and the tag flag is cleared,
                    // whatever the previous step did.
                    if (!(this.moveCheckBox == null || this.barCodeObject.getLayoutType() != 6)) {
                        this.moveCheckBox.setEnabled(false);
                        code.setTagFlag(false);
                    }
                    // A non-null sheet means an editor path was taken. There the edit goes to the
                    // document, closes the editor's edit and marks the document modified;
                    // otherwise it is posted as an undoable edit on the shape model.
                    if (sheet != null) {
                        sheet.fireCommand(edit);
                        this.editor.endEdit("条码格式");
                        sheet.getDocument().setModified(true);
                    } else {
                        model.getModel().fireUndoableEditUpdate(edit, "条码格式");
                    }
                    model.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(model.getView(), this.barCodeObject, true));
                    model.synchronizeState(this.barCodeObject);
                } else if (this.linkChanged && this.colorChanged && code != null) {
                    if (this.editor != null) {
                        this.editor.beginEdit();
                        sheet = this.editor.getDocument();
                    }
                    CompoundEdit edit = buildEdit(model, new BarcodeDataWrapper(code), new ResizeAction(this.application, this.barCodeObject), this.inSheet);
                    Color t1 = (Color) this.paramList.get(8);
                    Color t2 = (Color) this.paramList.get(9);
                    if (t1 != null) {
                        code.setForegroundRgb(t1.getRGB());
                    }
                    if (t2 != null) {
                        code.setBackgroundRgb(t2.getRGB());
                    }
                    code.renderBitmap();
                    if (this.moveCheckBox == null || !this.moveCheckBox.isEnabled() || !this.moveCheckBox.isSelected()) {
                        code.setTagFlag(false);
                    } else {
                        model.moveBarCode(this.editor, this.barCodeObject);
                        code.setTagFlag(true);
                    }
                    if (sheet != null) {
                        sheet.fireCommand(edit);
                        this.editor.endEdit("条码格式");
                        sheet.getDocument().setModified(true);
                    } else {
                        model.getModel().fireUndoableEditUpdate(edit, "条码格式");
                    }
                    model.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(model.getView(), this.barCodeObject));
                    model.synchronizeState(this.barCodeObject);
                } else if (this.linkChanged && code != null) {
                    if (this.editor != null) {
                        this.editor.beginEdit();
                        sheet = this.editor.getDocument();
                    }
                    CompoundEdit edit = buildEdit(model, new BarcodeDataWrapper(code), new ResizeAction(this.application, this.barCodeObject), this.inSheet);
                    if (this.moveCheckBox == null || !this.moveCheckBox.isEnabled() || !this.moveCheckBox.isSelected()) {
                        code.setTagFlag(false);
                    } else {
                        model.moveBarCode(this.editor, this.barCodeObject);
                        code.setTagFlag(true);
                    }
                    if (sheet != null) {
                        sheet.fireCommand(edit);
                        this.editor.endEdit("条码格式");
                        sheet.getDocument().setModified(true);
                    } else {
                        model.getModel().fireUndoableEditUpdate(edit, "条码格式");
                    }
                    model.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(model.getView(), this.barCodeObject));
                    model.synchronizeState(this.barCodeObject);
                } else if (this.colorChanged && code != null) {
                    CompoundEdit edit = buildEdit(model, new BarcodeDataWrapper(code), null, this.inSheet);
                    code.loadFromVector(this.paramList);
                    code.encodeAndLayout();
                    model.getModel().fireUndoableEditUpdate(edit, "条码格式");
                    model.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(model.getView(), this.barCodeObject));
                } else if (this.inSheet) {
                    CompoundEdit edit = buildEdit(model, null, null, this.inSheet);
                    if (!(this.moveCheckBox == null || !this.moveCheckBox.isEnabled() || !this.moveCheckBox.isSelected() || this.formatter == null || !this.formatter.isWrapAroundSelected() || this.formatter == null || !this.formatter.isWrapAroundSelected())) {
                        model.moveBarCode(this.editor, this.barCodeObject);
                    }
                    model.getModel().fireUndoableEditUpdate(edit, "条码格式");
                    model.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(model.getView(), this.barCodeObject, true));
                    model.synchronizeState(this.barCodeObject);
                }
            }
            // Saves the current input mode to option slot 0, 82, 18 on every OK path that reaches
            // this point.
            this.application.getOptions().setValue(0, 82, 18, this.inputMode);
            close();
        } else if (src.equals(this.dataButton)) {
            // The dialog hides while the record editor runs, and that editor receives a clone
            // rather than barCodeData itself.
            setVisible(false);
            if (this.barCodeData == null) {
                this.barCodeData = loadData(this.application);
            }
            new BarcodeInfoDialog(this.owner, this, false, (BarcodeInfo) this.barCodeData.clone());
        } else if (src.equals(this.formatButton)) {
            setVisible(false);
            if (this.editor == null) {
                model = this.application.getShapeMediator();
            } else {
                model = this.editor.getShapeMediator();
            }
            showSizeDialog(model);
            // After a confirmed format dialog with wrap-around off, the settings are saved for
            // reuse and keepBounds is cleared, which also unticks the move check box.
            if (this.inSheet && this.formatter != null && !this.formatter.isWrapAroundSelected()) {
                this.formatter.saveSettings();
                this.savedState = this.formatter.getSettings();
                this.keepBounds = false;
                if (this.moveCheckBox != null) {
                    this.moveCheckBox.setSelected(this.keepBounds);
                }
            }
            setVisible(true);
        }
    }

    /**
     * Assembles the undo edit in a fixed order: the barcode command, then the optional data
     * snapshot, then a shape snapshot with the resize, then the sheet-format edits. The shape
     * snapshot is only added together with a resize action. end() closes the edit before it is
     * returned.
     */
    private final CompoundEdit buildEdit(IShapeMediator model, ActionList snap, ActionList resize, boolean inSheet) {
        ISolidObject[] shps = {this.barCodeObject};
        CompoundEdit snapLast = new BarcodeEditCommand(model, shps, shps, true);
        if (snap != null) {
            snapLast.addEdit(snap);
        }
        if (resize != null) {
            snapLast.addEdit(new ShapeSnapshot(model, shps, 10));
            snapLast.addEdit(resize);
        }
        if (inSheet) {
            snapLast.addEdit(ShapeUtils.createEdit(shps));
            snapLast.addEdit(this.helper.fetchUndoCommand(shps));
            snapLast.addEdit(this.helper.applyEdits(null, this.formatter, shps));
        }
        snapLast.end();
        return snapLast;
    }

    /**
     * Does nothing without a barcode object. The first call creates the helper and opens the
     * dialog without saved state; later calls pass savedState so earlier choices reappear. A
     * confirmed dialog sets inSheet, and a cancelled one never clears it.
     */
    private final void showSizeDialog(IShapeMediator model) {
        if (this.barCodeObject != null) {
            ShapeStyleDialog formatDlg = new ShapeStyleDialog(this.application, this.application.getMainFrame(), true, false);
            ISolidObject[] selection = {this.barCodeObject};
            AttrTable table = model.getActiveCellSheet().getBinder().getAttrTable();
            if (this.helper == null) {
                this.helper = new ShapeAttrState(table, model.getView());
                formatDlg.open(table, this.helper, selection, false, this.editMode, null);
            } else {
                formatDlg.open(table, this.helper, selection, false, this.editMode, null, true, this.savedState);
            }
            this.formatter = formatDlg.getLayoutPanel();
            formatDlg.show();
            this.inSheet = this.inSheet ? this.inSheet : formatDlg.isConfirmed();
        }
    }

    /**
     * Returns true and focuses the offending control when the input is rejected. Length is the
     * byte count of String.getBytes() in the platform charset. The checks run in order: blank
     * data, the 500-byte limit in structured mode, checkLength for an automatic or level-0 choice
     * (index 1 or lower), and the 10840-byte limit for higher levels. After that, layout,
     * fixed-size capacity and error level are checked.
     */
    private boolean validateInput() {
        String data = this.textArea.getText();
        int word8count = data.getBytes().length;
        if (word8count == 0 || isBlank(data)) {
            MessageBox.show("w10974");
            this.textArea.requestFocus();
            return true;
        }
        if (this.inputMode == 1) {
            if (word8count > 500) {
                MessageBox.show("w10968");
                this.textArea.requestFocus();
                return true;
            }
        } else if (this.errorLevelBox.getSelectedIndex() <= 1) {
            if (checkLength(word8count, data)) {
                return true;
            }
        } else if (word8count >= 10840) {
            MessageBox.show("w10968");
            this.textArea.requestFocus();
            return true;
        }
        // Works on a trial BarcodeData built from the vector that collectParams has just filled,
        // not on the shape's own data.
        BarcodeData code = new BarcodeData();
        code.loadFromVector(this.paramList);
        if (!code.calculateLayout()) {
            this.textArea.requestFocus();
            return true;
        }
        int[] sorts = code.getCodewords();
        // The first codeword drives the error-level check; it is 0 when no codewords exist.
        int number = sorts != null ? sorts[0] : 0;
        if (this.fixedSizeButton.isSelected() && isChanged() && checkTooLarge(code)) {
            return true;
        }
        if (this.inputMode == 0 && checkErrorLevel(code, number)) {
            return true;
        }
        return false;
    }

    /**
     * Treats tab, space, U+3000, LF, CR and vertical tab (11) as blank. An empty string returns
     * true, and the loop always scans the whole string.
     */
    private boolean isBlank(String str) {
        int strLen = str.length();
        boolean isBlankStr = true;
        for (int i = 0; i < strLen; i++) {
            char c = str.charAt(i);
            if (!(c == '\t' || c == ' ' || c == 12288 || c == '\n' || c == '\r' || c == 11)) {
                isBlankStr = false;
            }
        }
        return isBlankStr;
    }

    /**
     * Rejects when the layout's rows times columns exceed the spinner rows times (spinner columns
     * - 2). For example, a 10 x 5 layout needs 50; spinner values of 9 and 8 give 9 * 6 = 54 and
     * pass, while 9 and 7 give 45 and fail.
     */
    private boolean checkTooLarge(BarcodeData code) {
        int width = code.getRows();
        int columnIndex = code.getColumns();
        if (width * columnIndex > ((int) this.rowsSpinner.getValue()) * (((int) this.columnsSpinner.getValue()) - 2)) {
            MessageBox.show("w10976");
            this.rowsSpinner.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Computes a minimum level from the first codeword: below 41 gives 2, below 161 gives 3, below
     * 321 gives 4, otherwise 5. This is capped by eccLevelFor(928 - number). It rejects only when
     * number exceeds 161 and the selected index is between 1 and that minimum. For example, number
     * 200 gives 4 if the cap allows, so index 2 is rejected, while index 5 or automatic (0)
     * passes.
     */
    private boolean checkErrorLevel(BarcodeData code, int number) {
        int defaultLevel;
        code.calculate();
        // minimum error correction level grows with the number of codewords
        if (number < 41) {
            defaultLevel = 2;
        } else if (number < 161) {
            defaultLevel = 3;
        } else if (number < 321) {
            defaultLevel = 4;
        } else {
            defaultLevel = 5;
        }
        if (defaultLevel < 0) {
            defaultLevel = 0;
        } else {
            int maxLevel = code.eccLevelFor(928 - number);
            if (defaultLevel > maxLevel) {
                defaultLevel = maxLevel;
            }
        }
        int selectedIndex = this.errorLevelBox.getSelectedIndex();
        if (selectedIndex <= 0 || selectedIndex >= defaultLevel + 1 || number <= 161) {
            return false;
        }
        MessageBox.show("w10995");
        this.errorLevelBox.requestFocus();
        return true;
    }

    /**
     * Byte limits are 1850 for all-letter text, 2710 for all-digit text and 1108 otherwise.
     * Character.isLetter also accepts CJK letters, so such text is checked against 1850 bytes.
     */
    public boolean checkLength(int length, String data) {
        if (isLetters(data)) {
            if (length > 1850) {
                MessageBox.show("w10968");
                this.textArea.requestFocus();
                return true;
            }
        } else if (isDigits(data)) {
            if (length > 2710) {
                MessageBox.show("w10968");
                this.textArea.requestFocus();
                return true;
            }
        } else if (length > 1108) {
            MessageBox.show("w10968");
            this.textArea.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the rows, columns and text match the loaded values and the selected
     * index equals both stored error levels.
     */
    private boolean isChanged() {
        if (this.rows == ((int) this.rowsSpinner.getValue()) && this.columns == ((int) this.columnsSpinner.getValue()) && this.originalText.equals(this.textArea.getText()) && this.errorLevel == this.errorLevelBox.getSelectedIndex() && this.symbolErrorLevel == this.errorLevelBox.getSelectedIndex()) {
            return false;
        }
        return true;
    }

    private boolean isLetters(String st) {
        int strLens = st.length();
        for (int i = 0; i < strLens; i++) {
            if (!Character.isLetter(st.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDigits(String st) {
        int strLens = st.length();
        for (int i = 0; i < strLens; i++) {
            if (!Character.isDigit(st.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the current control values into vector positions 1 to 11 with Vector.add, so the
     * vector is always updated before anything is compared. Returns true at once when there is no
     * existing code. Otherwise it sets colorChanged and linkChanged as a side effect, even when it
     * returns false.
     */
    private boolean collectParams(BarcodeData code) {
        if (this.modeGroup != null) {
            this.inputMode = this.modeGroup.getSelectIndex();
        } else {
            this.inputMode = 0;
        }
        this.paramList.add(1, Integer.valueOf(this.inputMode));
        if (this.inputMode == 0) {
            this.paramList.add(2, this.textArea.getText().trim());
        } else {
            this.paramList.add(2, this.barCodeData);
        }
        int sizeMode = this.sizeGroup.getSelectIndex();
        int moduleHeight = (int) this.heightSpinner.getValue();
        int moduleWidth = (int) this.widthSpinner.getValue();
        int rows = (int) this.rowsSpinner.getValue();
        int columns = (int) this.columnsSpinner.getValue();
        Color tColor = this.foreColorBox.getColor();
        Color backColor = this.backColorBox.getColor();
        int errorLevel = this.errorLevelBox.getSelectedIndex();
        boolean wrap = false;
        if (this.moveCheckBox != null) {
            wrap = this.moveCheckBox.isSelected();
        }
        this.paramList.add(3, Integer.valueOf(sizeMode));
        this.paramList.add(4, Integer.valueOf(moduleHeight));
        this.paramList.add(5, Integer.valueOf(moduleWidth));
        this.paramList.add(6, Integer.valueOf(rows));
        this.paramList.add(7, Integer.valueOf(columns));
        if (tColor != null) {
            this.paramList.add(8, tColor);
        } else {
            this.paramList.add(8, null);
        }
        if (backColor != null) {
            this.paramList.add(9, backColor);
        } else {
            this.paramList.add(9, null);
        }
        this.paramList.add(10, Integer.valueOf(errorLevel));
        this.paramList.add(11, Boolean.valueOf(wrap));
        if (code == null) {
            return true;
        }
        boolean isText = code.isMultiLine();
        String text = null;
        BarcodeInfo barCodeData2 = null;
        if (isText) {
            text = code.getContentLines()[0];
        } else {
            barCodeData2 = code.getContentModel();
        }
        boolean isAutoSize = code.isAutoSize();
        int height = code.getModuleHeight();
        int width = code.getModuleWidth();
        int rows2 = code.getRows();
        // Adds 2 so the code's column count lines up with the spinner value, using the same offset
        // of two seen in checkTooLarge.
        int columns2 = code.getColumns() + 2;
        int backColors = code.getBackgroundRgb();
        int colors = code.getForegroundRgb();
        // An automatic level on the code compares as 0, which matches combo index 0.
        int errors = code.isAutoEccLevel() ? 0 : code.getTagValue();
        boolean wraps = code.isTagFlag();
        boolean isSamType = isText == (this.inputMode == 0);
        boolean isSams;
        if (isText) {
            isSams = text.equals(this.textArea.getText().trim());
        } else {
            isSams = barCodeData2.equals(this.barCodeData);
        }
        boolean isSamAutoSize = isAutoSize == (this.sizeGroup.getSelectIndex() == 0);
        boolean isSamHeight = height == moduleHeight;
        boolean isSamWidth = width == moduleWidth;
        boolean isSamRows = rows2 == rows;
        boolean isSamColumns = columns2 == columns;
        // An empty colour box counts as unchanged only when the loaded colour was also null;
        // otherwise the RGB values are compared.
        boolean isSamBackColor = backColor != null ? backColor.getRGB() == backColors : this.backColor == null;
        boolean isSamTColor = tColor != null ? tColor.getRGB() == colors : this.foreColor == null;
        boolean isSamErrorLevel = errors == errorLevel;
        this.colorChanged = !isSamBackColor || !isSamTColor;
        // True when the code's stored tag flag differs from the move check box state.
        this.linkChanged = wraps ^ wrap;
        // Colours and the link flag are left out here, because the branches in actionPerformed
        // handle those through colorChanged and linkChanged.
        if (isSamType && isSams && isSamAutoSize && isSamHeight && isSamWidth && isSamRows && isSamColumns && isSamErrorLevel) {
            return false;
        }
        return true;
    }

    /**
     * Replaces the structured record and shows its text; the info must be non-null because
     * toString is called on it.
     */
    public void setBarCodeData(BarcodeInfo info) {
        this.barCodeData = info;
        this.textArea.setText(info.toString());
    }

    /**
     * Reads the stored barcode fields from the application options; returns an empty info when none is stored.
     */
    public static BarcodeInfo loadData(AppContext2 app) {
        int sheet = 0;
        int section = 82;
        String temp = (String) app.getOptions().getValue(sheet, section, 1);
        if (temp != null) {
            BarcodeInfo info = new BarcodeInfo();
            info.setField(0, temp);
            // Option keys 2 to 14 fill fields 1 to 13, after key 1 has filled field 0. They are
            // read only when key 1 is present.
            for (int i = 2; i <= 14; i++) {
                info.setField(i - 1, (String) app.getOptions().getValue(sheet, section, i));
            }
            return info;
        }
        return new BarcodeInfo();
    }

    /**
     * The size group enables rows and columns only for fixed size. The mode group switches
     * editability, text, module sizes and error level between text mode (0) and structured mode
     * (1).
     */
    @Override
    public void selected(EButtonGroup group, int index) {
        if (group.equals(this.sizeGroup)) {
            this.rowsSpinner.setEnabled(index == 1);
            this.columnsSpinner.setEnabled(index == 1);
        } else if (group.equals(this.modeGroup)) {
            this.heightSpinner.setEnabled(index == 0);
            this.widthSpinner.setEnabled(index == 0);
            if (this.moveCheckBox != null) {
                // The move check box can be enabled only in edit mode 1, in structured mode, with
                // allowLink set, and when the shape has no linked object yet.
                boolean b1 = this.editMode == 1 && index == 1 && this.allowLink;
                if (b1) {
                    b1 = BarcodeUtils.getLinkedObject(this.barCodeObject) == null;
                }
                this.moveCheckBox.setEnabled(b1);
                if (this.moveCheckBox.isEnabled()) {
                    this.moveCheckBox.setSelected(index == 1);
                } else {
                    this.moveCheckBox.setSelected(false);
                }
            }
            this.textArea.setEditable(index == 0);
            if (index == 0) {
                this.textArea.setText(this.originalText);
                this.heightSpinner.setValue(this.moduleHeight);
                this.widthSpinner.setValue(this.moduleWidth);
            } else {
                // An existing multi-line barcode switches to module height 3 and width 1;
                // otherwise the loaded module sizes are restored.
                if (this.barCodeObject == null || !((BarcodeData) this.barCodeObject.getDataByPointer()).isMultiLine()) {
                    this.heightSpinner.setValue(this.moduleHeight);
                    this.widthSpinner.setValue(this.moduleWidth);
                } else {
                    this.heightSpinner.setValue(3.0d);
                    this.widthSpinner.setValue(1.0d);
                }
                if (this.barCodeData == null) {
                    this.barCodeData = loadData(this.application);
                }
                this.textArea.setText(this.barCodeData.toString());
            }
            if (this.dataButton != null) {
                this.dataButton.setEnabled(index == 1);
            }
            // Each mode shows its own stored error level when the user switches.
            this.errorLevelBox.setSelectedIndex(index == 0 ? this.errorLevel : this.symbolErrorLevel);
        }
    }

    protected void setSheet(TextEditor sheet) {
        this.editor = sheet;
    }

    @Override
    protected void extraAction() {
        if (this.modeGroup != null) {
            this.modeGroup.removeEButtonGroupListener(this);
            this.modeGroup = null;
        }
        this.fixedSizeButton = null;
        this.autoSizeButton = null;
        this.sizeGroup.removeEButtonGroupListener(this);
        this.sizeGroup = null;
        this.textArea = null;
        this.ok.removeActionListener(this);
        if (this.dataButton != null) {
            this.dataButton.removeActionListener(this);
        }
        this.formatButton.removeActionListener(this);
        this.formatButton = null;
        this.dataButton = null;
        this.heightSpinner.removeFocusListener(this);
        this.widthSpinner.removeFocusListener(this);
        this.columnsSpinner = null;
        this.rowsSpinner = null;
        this.widthSpinner = null;
        this.heightSpinner = null;
        this.backColorBox = null;
        this.foreColorBox = null;
        this.errorLevelBox = null;
        this.moveCheckBox = null;
        this.barCodeData = null;
        this.barCodeObject = null;
        this.owner = null;
        this.editor = null;
        if (this.helper != null) {
            this.helper.clear();
            this.helper = null;
        }
        this.formatter = null;
        this.savedState = null;
        this.application = null;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Writes each module spinner's current value back into it whenever either editor loses
        // focus; both spinners are refreshed, whichever one fired.
        this.heightSpinner.setValue(this.heightSpinner.getValue());
        this.widthSpinner.setValue(this.widthSpinner.getValue());
    }
}
