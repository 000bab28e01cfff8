/*
 * Builds a panel for choosing a fill color from a scheme chooser and a transparency level with a
 * 0–100 slider paired with a percent spinner. Construction runs buildUi, which lays out the
 * components and then calls refresh, which shows or hides the transparency row depending on the
 * host mode and the selection. Chooser actions go to actionPerformed and slider or spinner changes
 * go to stateChanged. When AllChartsPanel reports type 2, both write into StyleAttributes through
 * FormatUtil. Otherwise they can sync the shape selection and, when nothing is selected, store an
 * effect index in an AttrTable and a BackgroundSpec through applyColor. loadFromFormat copies a
 * format back into the controls, and release drops listeners and references.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.align.StyleAttributes;
import app.align.ChartPreview;
import app.align.SpinnerUtil;
import app.slide.view.SlideEditorPanel;
import app.quaverio.format.FormatUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.fill.ConfigHolder;
import app.format2.BackgroundSpec;
import app.props.ColorScheme;
import app.clipboard.SelectionEvent;
import app.shape.picture.ui.EventHandler;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.system.AppContext2;
import emo.dialog.texture.MnemonicLabel;
import game.commonkit.CellAttributes3;
import game.commonkit.AttrStyleApplier;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FillColorPanel extends EPanel implements ChangeListener, AdjustmentListener, ActionListener,ITaskPanel, EventHandler, MouseListener, KeyListener, FocusListener {

    protected int attrKey = 268435479;

    private AppContext2 app;
    private AttrTable sheet;
    private ETitle title;
    private ESpinner transparencySpinner;
    private Slider transparencySlider;
    private MnemonicLabel transparencyLabel;
    /**
     * colorMode is re-read from host.getMode() by layoutComponents and refresh. lastEffect stays
     * -1 until applyEffect runs, and the chooser preview only follows the slider after that.
     */
    private int colorMode, lastEffect = -1;
    private ObjectTaskPane host;
    private FillLinePanel sourceView;
    private StyleAttributes fillFormat;
    public ChartPreview colorChooser;
    private int panelWidth;
    private ISolidObject[] selectedObjects;
    /**
     * Holds the effect last applied through applyEffect. isChanged compares the chooser's current
     * effect against it.
     */
    public int currentEffect;
    /**
     * Written by applyColor, where -1 means no effect. actionPerformed reuses it for the sheet in
     * the type-2 path.
     */
    private int effectLibIndex;
    private BackgroundSpec colorSettings;
    private ConfigHolder colorProvider;
    /**
     * Holds the value last passed to setSpinnerValue, including -1 for a blank spinner.
     */
    private int sliderValue;
    private IShapeMediator mediator;
    /**
     * rightEdge is set by applyWidth and bottomEdge by refresh. The getters return whatever was
     * last computed.
     */
    private int rightEdge;
    private int bottomEdge;
    private SlideEditorPanel docView;
    private DocumentModel sheetModel;
    private SheetModel cellInfo;
    /**
     * Only recomputed by refresh when colorMode is 2. Otherwise it keeps its earlier value.
     */
    private boolean autoColorAllowed;
    /**
     * Holds the chooser color cached by actionPerformed for types other than 2.
     */
    private Color color;

    /**
     * 构造方法
     */
    public FillColorPanel(AppContext2 app, FillLinePanel panel, ObjectTaskPane host){
        // This constructor keeps the FillLinePanel as sourceView, which enables the type-2
        // formatting and selection-sync branches. The panel must be non-null because its width is
        // read straight away.
        this.app = app;
        sourceView = panel;
        panelWidth = this.sourceView.getWidth();
        this.host = host;
        buildUi();
    }

    public FillColorPanel(AppContext2 app, EPanel panel, ObjectTaskPane host, ConfigHolder colorProvider){
        // sourceView stays null here, so the sourceView-guarded branches in actionPerformed and
        // stateChanged are skipped. colorProvider supplies and receives the BackgroundSpec in
        // applyColor.
        this.app = app;

        panelWidth = panel.getWidth();
        this.host = host;
        this.colorProvider = colorProvider;
        buildUi();
    }

    /**
     * 构建 UI：setLayout -> layoutComponents -> refresh -> onInit
     */
    private void buildUi() {
        // With a null layout, every child is placed with absolute bounds, both here and in
        // applyWidth. layoutComponents must run before refresh because refresh re-adds the
        // controls at the positions set there.
        this.setLayout(null);
        layoutComponents();
        refresh();
        onInit();
    }

    /**
     * Create UI components
     */
    private void layoutComponents() {
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);

        int labelWidth = ComboSizes.comboTextWidth;
        int x_offset = labelWidth - LayoutMetrics.rightInset;
        int spinnerWidth = SizeConstants.spinnerWidth;
        int x_rowTop = 0;
        int y_rowColorChooser = x_rowTop + LayoutMetrics.rowHeight / 2;
        int x_rowTransProg =  fm.stringWidth("透明度(T):") + LayoutMetrics.hGap*2;

        // Components are created only when missing, so a second layout pass reuses the existing
        // instances.
        if (this.title == null) {
            this.title = new ETitle("", labelWidth);
        }
        this.title.added(this, 0, 0);

        // 颜色
        y_rowColorChooser += LayoutMetrics.topGap + LayoutMetrics.smallGap;
        MnemonicLabel colorLabel = new MnemonicLabel("颜色(C)");
        colorLabel.setDisplayedMnemonic('C');
        colorLabel.added(this, LayoutMetrics.indent, y_rowColorChooser);

        colorMode = host.getMode();
        mediator = app.getMediator();
        selectedObjects = mediator != null ? mediator.getSelectedObjects() : null;
        // A selection whose first object has type 20 counts as no selection, the same rule refresh
        // applies. Only the first object's type is checked.
        if (selectedObjects != null && selectedObjects[0] != null) {
            selectedObjects = selectedObjects[0].getObjectType() == 20 ? null : selectedObjects;
        }
        // b is true only in mode 2 when an object is selected.
        boolean b = colorMode == 2 && selectedObjects != null;

        if (colorChooser== null){
            colorChooser = new ChartPreview(ComboSizes.comboGap, !b);
        }

        colorChooser.setFillMode(0, true, false);
        colorChooser.setToolTipText("颜色");
        final ColorPalette palette = app.getColorPalette();
        final int[] selectionIndexes = ShapeUtil.getSelectionIndexes(app);
        // The chooser's scheme is loaded only while the slide view is active and the app has a
        // palette.
        if(ShapeUtil.isSlideViewActive() && palette != null){
            colorChooser.refreshScheme(palette, selectionIndexes);
        }

        colorLabel.setLabelFor(colorChooser);
        // The chooser is raised by a quarter row so it lines up with the label row.
        EBeanUtilities.added(colorChooser, this, x_offset, y_rowColorChooser - LayoutMetrics.rowHeight/4, Config.chooserWidth, Config.chooserHeight);
        colorChooser.addActionListener(this);

        if (transparencyLabel == null) {
            transparencyLabel = new MnemonicLabel("透明度(T)");
        }

        transparencyLabel.setDisplayedMnemonic('T');

        // 透明度
        int y_rowTransProg = y_rowColorChooser + LayoutMetrics.rowGap + LayoutMetrics.titleHeight;
        transparencyLabel.added(this, LayoutMetrics.indent, y_rowTransProg - LayoutMetrics.labelOffset);

        // This local, not the field, seeds a newly created slider at 0 within the range 0–100.
        int sliderValue = 0;
        if (this.transparencySlider == null) {
            transparencySlider = new Slider(Adjustable.HORIZONTAL, 0, 100, sliderValue);
        }
        transparencySlider.setPaintTicks(true);
        transparencySlider.addChangeListener(this);
        transparencySlider.addMouseListener(this);

        transparencySlider.setUI(new SliderUI(this.transparencySlider));
        transparencySlider.setOpaque(false);
        // The slider starts just to the right of the transparency label, one smallGap away.
        EBeanUtilities.added(transparencySlider, this, transparencyLabel.getX() + transparencyLabel.getWidth() + LayoutMetrics.smallGap, y_rowTransProg - LayoutMetrics.smallGap, SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        if (this.transparencySpinner == null) {
            transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 0, "%", this);
        }
        // Spinner input is limited to 0–100, matching the slider's range.
        transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
        transparencySpinner.enableCheck();
        transparencySpinner.enableBlank();
        transparencySpinner.getEditor().addKeyListener(this);
        transparencySpinner.getEditor().addFocusListener(this);
        transparencySpinner.addDocumentListener();

        // The spinner is right-aligned at labelWidth and placed one row height above the
        // transparency row.
        EBeanUtilities.added(transparencySpinner, this, labelWidth - spinnerWidth, y_rowTransProg - LayoutMetrics.rowHeight, spinnerWidth, SizeConstants.spinnerHeight);
        transparencyLabel.setLabelFor(transparencySpinner);

        this.setSize(panelWidth, ComboSizes.comboPopupWidth);

    }

    public void refresh(){
        // Mode and selection are re-read because they can change between calls.
        this.colorMode = this.host.getMode();

        selectedObjects =app.getMediator() != null ? app.getMediator().getSelectedObjects() :null;
        if (selectedObjects != null && selectedObjects[0] != null) {
            selectedObjects = selectedObjects[0].getObjectType() == 20 ? null : selectedObjects;
        }

        // The transparency row is shown unless the host is in mode 2 with no usable selection.
        if (colorMode != 2 || selectedObjects != null) {
            // show the transparency controls
            this.transparencyLabel.added(this, transparencyLabel.getX(), transparencyLabel.getY());
            EBeanUtilities.added(this.transparencySlider, this,  this.transparencySlider.getX(),  this.transparencySlider.getY(), transparencySlider.getWidth(), transparencySlider.getHeight());
            this.transparencySpinner.added(this,  transparencySpinner.getX(),  transparencySpinner.getY());
            // The bottom edge is the spinner's bottom minus a DPI-scaled 2. With the row hidden it
            // falls back to the chooser's bottom.
            this.bottomEdge = transparencySpinner.getY() + transparencySpinner.getHeight() - UIConstants.DPIAdjust(2);
        } else {
            // hide the transparency controls
            remove(this.transparencyLabel);
            remove(this.transparencySlider);
            remove(this.transparencySpinner);
            this.bottomEdge = this.colorChooser.getY() + this.colorChooser.getHeight();
        }

        // In mode 2, auto color is allowed only when the current page has a theme, master or
        // layout color. If the view, document or page is missing, it is false.
        if (this.colorMode == 2) {
            docView = (SlideEditorPanel) this.app.getActiveView();
            sheetModel = docView != null ? docView.getDocument() : null;
            cellInfo = sheetModel != null ? sheetModel.getCurrentPage() : null;
            autoColorAllowed = cellInfo != null ? cellInfo.hasThemeColor() || cellInfo.hasMasterColor() || cellInfo.hasLayoutColor() : false;
        }
    }

    /**
     * Widths below LayoutMetrics.minWidth are raised to the minimum. The spinner is right-aligned with
     * the chooser, and the slider fills the space between its own left edge and the spinner, less
     * smallGap. Because the slider width depends on the spinner position, the spinner is placed
     * first.
     */
    public void applyWidth(int w,int h){
        w = Integer.max(w, LayoutMetrics.minWidth);
        int x_offset = w - Config.chooserInset;

        EBeanUtilities.setBounds(title,  this, 0,  0, w - LayoutMetrics.titleInset, LayoutMetrics.titleHeight);

        EBeanUtilities.setBounds(colorChooser, this, x_offset, this.colorChooser.getY(), Config.chooserWidth, Config.chooserHeight);
        // For example, with x_offset 100, a chooser width of 80 and a spinner width of 50, the
        // spinner's x is 130. A slider at x 40 with a smallGap of 4 then gets a width of 86.
        EBeanUtilities.setBounds(transparencySpinner, this, (x_offset + colorChooser.getWidth() - SizeConstants.spinnerWidth), (transparencySpinner.getY()), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(transparencySlider, this, transparencySlider.getX(), transparencySlider.getY(), (transparencySpinner.getX() - transparencySlider.getX() - LayoutMetrics.smallGap), SizeConstants.sliderHeight);
        this.setSize(w, h);

        // Read back through getRightEdge.
        rightEdge = colorChooser.getX() + colorChooser.getWidth();
    }

    public int getRightEdge() {
        return rightEdge;
    }

    /**
     * Reflects whether the last refresh showed or hid the transparency row.
     */
    public int getBottomEdge() {
        return bottomEdge;
    }

    public void updateSliderUI(){
        this.transparencySlider.updateUI();
    }

    private void onInit() {
    }

    /**
     * 响应组件事件
     *
     * @param event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The busy flag is raised first. type then picks the path: 2 writes style attributes,
        // while 0 and 1 sync the selection.
        AllChartsPanel.setBusy(true);
        int type = AllChartsPanel.getType();

        this.fillFormat = FormatUtil.getStyleAttributes(this.app);

        // The type-2 path needs both a sourceView and an event coming from the chooser.
        if ((this.sourceView != null) && (type == 2) && (event.getSource() == this.colorChooser)) {
            Color color = this.colorChooser.getColor();
            int effectLib = this.colorChooser.getScheme();
            ColorScheme scheme = this.colorChooser.getExtra();
            // b marks the state with neither an exact color nor a scheme. For example, color null
            // with scheme -1 gives b true, so validated becomes true and level 1 replaces the -1.
            boolean b = (color == null) && effectLib < 0;

            // When isFontSet is false, the attributes are written here first. This pass also sets
            // the spacing flag when a previously set color is cleared.
            if (!this.fillFormat.isFontSet()) {
                if (((!this.fillFormat.isSpacingSet())
                        && (color != null) && (!color.equals(this.fillFormat.getColor())))
                        || (this.fillFormat.getLineHeight() != ((Double) this.transparencySpinner.getValue()).floatValue())
                        || ((color == null) && (this.fillFormat.getColor() != null))) {
                    this.fillFormat.setSpacingSet(true);
                }
                this.fillFormat.setValidated(b);
                this.fillFormat.setColor(color);
                effectLib = b ? 1 : effectLib;
                this.fillFormat.setLevelAndFont(effectLib, scheme);
            }

            // Transparency is carried in the line-height slot of StyleAttributes. A change there,
            // or a new color that differs from the old one, sets the spacing flag.
            if (((!this.fillFormat.isSpacingSet()) && (color != null) && (!color.equals(this.fillFormat.getColor())))
                    || (this.fillFormat.getLineHeight() != ((Double) this.transparencySpinner.getValue()).floatValue())) {
                this.fillFormat.setSpacingSet(true);
            }
            this.fillFormat.setValidated(b);
            this.fillFormat.setColor(color);

            this.fillFormat.setLineHeight(((Double) this.transparencySpinner.getValue()).floatValue());
            effectLib = b ? 1 : effectLib;
            this.fillFormat.setLevelAndFont(effectLib, scheme);

            // sheet is non-null only after applyColor or setSheet has run.
            if (this.sheet != null) {
                this.sheet.setActive(268435479, this.effectLibIndex, true);
            }

            // Writing back is skipped while FillLinePanel is updating, so pushing values into the
            // controls does not re-apply them.
            if (!FillLinePanel.isUpdating()) {
                FormatUtil.applyStyleAttributes(this.app, this.fillFormat);
            }
        }else if ((this.sheet != null) && (event.getSource() == this.colorChooser)) {
            // For other types, the transparency controls are enabled only when the current effect
            // is not an auto fill and has an attribute in the sheet.
            boolean defaultColor = CellAttributes3.isAutoFill(this.sheet, 268435479, this.currentEffectLib());
            if ((!defaultColor) && (CellAttributes3.hasAttr(this.sheet, 268435479, this.currentEffectLib()))) {
                setControlsEnabled(true);
            } else {
                setControlsEnabled(false);
            }
        }
        if ((type != 2) && (event.getSource() == this.colorChooser)) {
            this.setColor(colorChooser.getColor());
        }

        // Sync the selection to the shape controller.
        if (this.sourceView != null && this.sourceView.selectionHelper != null) {
            // Only types 0 and 1 sync the selection, and only when isChanged reports a difference.
            switch (type) {
                case 0:
                case 1:
                    if (this.isChanged()) {
                        syncSelection();
                    }
                    break;
            }
        }

        // When no objects are selected, the value changed and the mode is not 1, the choice goes
        // to the sheet and settings through applyColor.
        if (this.selectedObjects == null && this.isChanged() && colorMode != 1) {
            applyColor();
            AllChartsPanel.setBusy(false);
        }

        // Focus returns to the active text editor when there is one. Otherwise the mediator
        // restores it, and in app mode 2 with a view in mode 4 the text panel takes focus.
        TextEditor activeEditor = EditorHelper.getActiveEditor(app);
        if (activeEditor != null) {
            activeEditor.requestFocusInWindow();
        } else {
            app.getMediator().restoreFocus();
            if (app.mode == 2 && docView != null && docView.getCurrentMode() == 4 && docView.getTextPanel() != null) {
                docView.getTextPanel().requestFocusInWindow();
            }
        }
    }

    private void syncSelection() {
        // This assumes the mediator is a ShapeController. Binder receives the helper and objects,
        // then the model fires a state change for them, and finally the controller syncs and the
        // editor bounds are reset.
        ShapeController controller = (ShapeController) app.getMediator();
        if (selectedObjects != null) {
            Binder.setHelper(sourceView.selectionHelper);
            Binder.setObjects(selectedObjects);
            controller.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(controller.getView(), selectedObjects, false, 147));
            controller.synchronizeState(selectedObjects);
            if (controller.getView() != null) {
                controller.getView().resetEditorBounds();
            }
        }
    }

    private void applyColor(){
        // The attribute table comes from the active cell sheet's binder on every call.
        sheet = app.getMediator().getActiveCellSheet().getBinder().getAttrTable();

        colorChooser.setDocument(sheet, false, false);

        // A fresh BackgroundSpec is used when there is no provider or the provider has no config.
        colorSettings = colorProvider != null ? colorProvider.getConfig() : null;
        if (colorSettings == null) {
            colorSettings = new BackgroundSpec();
        }

        // For an auto color with no scheme, the index comes from the settings' auto index when the
        // page allows auto color, and is -1 otherwise. Any other choice uses the chooser's effect
        // index.
        if (colorChooser.getScheme() == -1 && colorChooser.isAutoColor()) {
            if (autoColorAllowed) {
                effectLibIndex = colorSettings.getAutoIndex();
                colorChooser.applyEffectIndex(effectLibIndex);
            } else {
                effectLibIndex = -1;
            }
        } else {
            effectLibIndex = colorChooser.getEffectLib();
        }
        // The index is written even when it is -1.
        sheet.setActive(268435479, effectLibIndex, true);

        // The settings are only updated when isChanged holds. Scope is 1 when the scope box is
        // checked and 0 when it is not.
        if (isChanged()) {
            colorSettings.setEffectIndex(effectLibIndex);

            colorSettings.setApplyAll(host.getDialogPanel().getOptions().panel.applyAllBox.isSelected());
            colorSettings.setChanged(isChanged());
            colorSettings.setScope(host.getDialogPanel().getOptions().panel.scopeBox.isSelected() ? 1 : 0);
            colorSettings.setPictureMode(false);

            if (colorProvider != null) {
                colorProvider.setConfig(colorSettings);
            }
            // The apply button is enabled only for a real index on a page without an auto color.
            host.getDialogPanel().getOptions().panel.applyButton.setEnabled(effectLibIndex != -1 && !autoColorAllowed);

        }

        // With no effect chosen, the options panel is reset.
        if (effectLibIndex == -1) {
            host.getDialogPanel().getOptions().panel.reset();
        }
    }

    /**
     * 改变事件
     *
     * @param event
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        AllChartsPanel.setBusy(true);
        // A spinner error is shown, the busy flag is cleared and the state is marked invalid. The
        // method then returns before any slider sync or write-back.
        if (event.getSource() == this.transparencySpinner) {
            int err = this.transparencySpinner.getErrorType();
            if (err != 0) {
                this.transparencySpinner.showError(err);
                AllChartsPanel.setBusy(false);
                AllChartsPanel.setInvalid(true);
                return;
            } else {
                syncSpinnerToSlider();
            }
        }
        if (event.getSource() == this.transparencySlider) {
            syncSliderToSpinner();
        }
        // The chooser preview follows the slider only after an effect has been applied.
        int value = this.transparencySlider.getValue();
        if (this.lastEffect != -1) {
            this.colorChooser.setPreviewValue(value);
        }

        int i = AllChartsPanel.getType();

        // Type 2 writes the current controls into the fetched attributes through handleEvent and
        // then applies them.
        if (i == 2) {
            this.fillFormat = FormatUtil.getStyleAttributes(this.app);
            if ((this.sourceView != null)
                    && (i == 2) && (this.fillFormat != null)
                    && (!FillLinePanel.isUpdating())) {
                this.handleEvent(this.fillFormat);
                FormatUtil.applyStyleAttributes(this.app, this.fillFormat);
            }
        }

        // Sync the selection to the shape controller.
        if (this.sourceView != null && this.sourceView.selectionHelper != null) {
            // This is the same selection sync as in actionPerformed, limited to types 0 and 1.
            switch (i) {
                case 0:
                case 1:
                    if (this.isChanged()) {
                        syncSelection();
                    }
                    break;
            }
        }
    }

    /**
     * 设置组件状态
     *
     */
    public void setColorEnabled(boolean b) {
        // Unlike setPickerEnabled, this method also works after release has set the chooser to
        // null.
        if (this.colorChooser != null) {
            this.colorChooser.setEnabled(b);
        }
    }

    private void syncSpinnerToSlider() {
        // intValue truncates, so for example 37.6 becomes 37. The panel detaches from the slider
        // during the write so the change does not come back into stateChanged.
        int v = ((Double) this.transparencySpinner.getValue()).intValue();
        if (v != this.transparencySlider.getValue()) {
            this.transparencySlider.removeChangeListener(this);
            this.transparencySlider.setValue(v);
            this.transparencySlider.addChangeListener(this);
        }
        // When AllChartsPanel needs a refresh, the spinner's current value is assigned back to it.
        if (AllChartsPanel.needsRefresh()) {
            this.transparencySpinner.setValue(this.transparencySpinner.getValue());
        }
    }

    private void syncSliderToSpinner() {
        int v = this.transparencySlider.getValue();

        // The panel is detached during the write so the spinner's change does not call
        // stateChanged again.
        this.transparencySpinner.removeChangeListener(this);
        this.transparencySpinner.setValue((double) v);
        this.transparencySpinner.addChangeListener(this);

    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
    }

    /** 释放资源 */
    public void release() {
        // Listeners are removed before each control reference is dropped. sourceView's own
        // children are removed as well. After this, methods that touch the controls or app must
        // not be called.
        removeAll();
        title = null;
        transparencyLabel= null;
        sheetModel = null;
        mediator = null;
        selectedObjects = null;
        if (this.transparencySpinner != null) {
            this.transparencySpinner.removeChangeListener(this);
            this.transparencySpinner.getEditor().removeKeyListener(this);
            this.transparencySpinner.removeDocumentListener();
            this.transparencySpinner.getEditor().removeFocusListener(this);
            this.transparencySpinner.clearReference();
            this.transparencySpinner = null;
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.removeMouseListener(this);
            this.transparencySlider.removeChangeListener(this);
            this.transparencySlider = null;
        }

        if (this.colorChooser != null) {
            this.colorChooser.removeActionListener(this);
            this.colorChooser.clearReference();
            this.colorChooser.removeAll();
            this.colorChooser = null;
        }
        if (this.sourceView != null) {
            this.sourceView.removeAll();
            this.sourceView = null;
        }
        host = null;
        colorProvider = null;
        colorSettings = null;
        app = null;
        sheet = null;
        fillFormat = null;
        docView = null;
        cellInfo = null;
    }

    /** 设置颜色库 */
    public void setTextureLib(ColorPalette texs, int[] texIndexes) {
        this.colorChooser.refreshScheme(texs, texIndexes);
    }

    /** 判断透明度选择框的值是否空 */
    public boolean isSpinnerBlank() {
        // Whitespace-only text counts as blank.
        return (this.transparencySpinner.getEditor().getText().trim()).equals("");
    }

    /**
     * 设置颜色选择器是否可用
     *
     * @param enable true可用
     */
    public void setPickerEnabled(boolean enable) {
        this.colorChooser.setEnabled(enable);
    }

    /**
     * 设置组件状态
     *
     * @param enable true可用
     */
    public void setControlsEnabled(boolean enable) {
        this.transparencyLabel.setEnabled(enable);
        this.transparencySlider.setEnabled(enable);
        this.transparencySpinner.setEnabled(enable);
        // In doc type 2 with no selection, the transparency row is always disabled, whatever
        // enable is.
        if (app.getDocType() == 2 && selectedObjects == null) {
            this.transparencyLabel.setEnabled(false);
            this.transparencySlider.setEnabled(false);
            this.transparencySpinner.setEnabled(false);
        }
    }

    protected int currentEffectLib() {
        return this.colorChooser.getEffectLib();
    }

    /**
     * 选中指定的效果.
     *
     * @param effectLib 效果的索引号.
     */
    protected void selectEffect(int effectLib) {
        applyEffect(effectLib, false);
    }

    protected void applyEffect(int effectLib, boolean forceUpdate) {
        // lastEffect is recorded first so that later slider changes update the chooser preview.
        this.lastEffect = effectLib;
        this.colorChooser.setDocument(this.sheet, false, forceUpdate);
        // 否则先清除选中状态, 再选中该索引
        if (effectLib != -1 && DoorsUtil.isValid(AttrStyleApplier.findAttributeInRange(this.sheet, 268435479, effectLib, -233))) {
            colorChooser.applyEffectIndex(effectLib);

        } else {
            this.colorChooser.clearSelected();
            this.colorChooser.applyEffectIndex(effectLib);
        }
        // This becomes the baseline that isChanged compares against.
        this.currentEffect = effectLib;
    }

    /**
     * 获取透明度选择框的值
     */
    public int getSpinnerValue() {
        // Returns -1 while the spinner is disabled, the same code setSpinnerValue uses for blank.
        if (!this.transparencySpinner.isEnabled()) {
            return -1;
        }
        return ((Double) this.transparencySpinner.getValue()).intValue();
    }

    /**
     * 给透明度选择框赋值
     *
     * @param value 0 ～ 100, -1 表示空
     */
    protected void setSpinnerValue(int value) {
        int i = AllChartsPanel.getType();
        // Types 0 and 1 set the spinner directly, clearing it for -1, and then mirror it to the
        // slider. Other types hand both controls to SpinnerUtil.
        if ((i == 0) || (i == 1)) {
            if (value == -1) {
                (this.transparencySpinner).setValue(null);
            } else {
                (this.transparencySpinner).setValue((double) value);
            }
            this.syncSpinnerToSlider();
        } else {
            SpinnerUtil.updateValue(this.transparencySlider, this.transparencySlider, this.transparencySpinner, value);
        }
        // The preview is updated only for a real value and only once an effect has been applied.
        if ((value != -1) && (this.lastEffect != -1)) {
            this.colorChooser.setPreviewValue(value);
        }

        sliderValue = value;

    }

    public void setSheet(AttrTable sheet) {
        this.sheet = sheet;

        // The doc type is read from the context that AppContext2.findContext(null) returns, not
        // from this.app.
        AppContext2 temp = AppContext2.findContext(null);


        int docType = temp.getDocType();
        boolean selectedShape = docType == 2;
        
        // The auto color is white unless doc type is 2 and objects are selected. In that case it
        // is palette entry 0 of the chooser's scheme, or the window background color when there is
        // no scheme.
        if (!selectedShape){
            colorChooser.setAutoColor(new Color(255, 255, 255));
        } else if(selectedObjects == null && selectedShape){
            colorChooser.setAutoColor(new Color(255, 255, 255));
        }else if(selectedObjects != null && selectedShape){
            ColorPalette cp = colorChooser.getColorScheme();
            colorChooser.setAutoColor(cp == null ? UIConstants.WINDOW_BACKCOLOR : cp.colorAt(colorChooser.getPaletteIndex(),0));
        }
    }

    public void setSelectedObjects(ISolidObject[] objs) {
        this.selectedObjects = objs;
    }

    public boolean isChanged() {
        // Any effect change or any non-blank spinner text counts as a change. For example, with
        // currentEffect 3 and the chooser on 3, a spinner showing "" gives false and one showing
        // "20" gives true.
        if (currentEffect != colorChooser.getEffectLib()) {
            return true;
        }
        if (!isSpinnerBlank()) {
            return true;
        }
        return false;
    }

    public void loadFromFormat(StyleAttributes format){
        int effectLib = format.getEffectLib();
        Color exactColor = format.getColor();
        ColorScheme extra = format.getExtra();

        // The scheme index is reset to -1 before the palette indexes are read.
        this.colorChooser.setSchemeIndex(-1, extra);
        int[] palette = this.colorChooser.getPaletteIndex();

        final ColorPalette colorPalette = this.colorChooser.getColorScheme();

        Color autoColor = null;
        boolean sameObj = AttLibUtil.isSameObject(selectedObjects);

        // Outside the slide view, the auto color is the window font color. Inside it, a
        // non-negative auto-color order takes the color from the theme. Otherwise it is the window
        // background color when AttLibUtil.isSameObject holds, or else palette entry 1 or the font
        // color.
        if (!ShapeUtil.isSlideViewActive()) {
            this.colorChooser.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
        } else {
            int autoColorOrder = format.getAutoColorOrder();
            if (autoColorOrder >= 0) {
                autoColor = AttrStyleApplier.getAutoColor(AppContext2.findContext(null).getTheme(), palette, autoColorOrder);
                this.colorChooser.setAutoColor(autoColor);
            } else {
                autoColor = sameObj ? UIConstants.WINDOW_BACKCOLOR : colorPalette != null ? colorPalette.colorAt(palette, 1) : UIConstants.WINDOW_FONTCOLOR;
                this.colorChooser.setAutoColor(autoColor);
            }
        }

        // The exact color goes into chooser property 9 whenever the format has one.
        if (exactColor != null) {
            this.colorChooser.setProperty(9, exactColor);
        }

        // When isFontSet is true, the exact color is shown directly and all scheme handling is
        // skipped.
        if (format.isFontSet()) {
            this.colorChooser.setColor(exactColor);
        } else {
            Color tomColor = null;
            int type = this.app == null ? 0 : this.app.getDocType();
            // Scheme handling needs doc type 2 and a palette. Otherwise this branch does nothing.
            if (type != 2 || colorPalette == null) {

            } else if (effectLib >= 0) {
                this.colorChooser.applyScheme(colorPalette, effectLib, palette, extra);
                // The palette color at the effect index is adjusted by extra when present. Without
                // an exact color, it is replaced by the auto color.
                tomColor = colorPalette.colorAt(palette, effectLib);

                if (extra != null) {
                    tomColor = extra.applyColor(tomColor, 0);
                }
                tomColor = exactColor == null ? autoColor : tomColor;
                this.colorChooser.setProperty(9, tomColor);
            } else {
                this.colorChooser.applyScheme(colorPalette, -1, palette, extra);
                if (exactColor == null) {
                    this.colorChooser.setProperty(9, autoColor);
                } else {
                    this.colorChooser.setProperty(9, exactColor);
                }
            }
            // Without an exact color, a non-type-2 document or a missing palette clears the
            // chooser. Scheme 1 in type 2 is reset to -1, and the transparency controls are
            // enabled.
            if (exactColor == null) {
                if (type != 2 || colorPalette == null) {
                    this.colorChooser.setColor(null);
                    tomColor = null;
                } else if (this.colorChooser.getScheme() == 1 && AllChartsPanel.getType() == 2) {
                    this.colorChooser.setSchemeIndex(-1, extra);
                }
                this.colorChooser.setEffectColor(tomColor, this.colorChooser.getScheme(), extra);
                this.colorChooser.setColor(tomColor);
                setControlsEnabled(true);
            } else {
                this.colorChooser.setColor(exactColor);
            }
        }

        // A negative value from q() means no transparency is given, so the spinner keeps its
        // value. The spinner is written only when the value differs, and then the slider is
        // synced.
        float transparency = format.q();
        if (transparency >= 0 && (transparency != (Double) this.transparencySpinner.getValue())) {
            this.transparencySpinner.setValue((double) format.q());
        }

        this.syncSpinnerToSlider();
    }

    @Override
    public void handleEvent(StyleAttributes panel) {
        // Writes the same values that the type-2 branch of actionPerformed writes, with
        // transparency in the line-height slot.
        Color color = this.colorChooser.getColor();
        int effectLib = this.colorChooser.getScheme();
        ColorScheme scheme = this.colorChooser.getExtra();
        boolean b = (color == null) && effectLib < 0;

        if (((!panel.isSpacingSet()) && (color != null) && (!color.equals(panel.getColor())))
                || (panel.getLineHeight() != ((Double) transparencySpinner.getValue()).floatValue())) {
            panel.setSpacingSet(true);
        }
        panel.setValidated(b);
        panel.setColor(color);

        panel.setLineHeight(((Double) this.transparencySpinner.getValue()).floatValue());
        effectLib = b ? 1 : effectLib;
        panel.setLevelAndFont(effectLib, scheme);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }


    @Override
    public JComponent getComponent() {
        return null;
    }

    /**
     * The transparency controls are only listened to for mouse events on the slider.
     */
    public int getMinHeight(int width) {  //__ 不支持收缩，返回0
        return 0;
    }

    /**
     * Releases the panel when the host removes it, so it cannot be reused afterward.
     */
    public void willBeRemoved() {
        release();
    }

    public void hasBeenAdded() {
        
    }

    public Object checkInfo(int infoType, Object oldValue) {
        return null;
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    /**
     * After a slider drag, focus goes back to the active editor or to the mediator.
     */
    public void mouseReleased(MouseEvent e) {
        TextEditor activeEditor = EditorHelper.getActiveEditor(app);
        if (activeEditor != null) {
            activeEditor.requestFocusInWindow();
        } else {
            app.getMediator().restoreFocus();
        }
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object source = e.getSource();
        // Pressing Enter in the spinner's editor assigns the spinner's current value back to it,
        // the same step focusLost takes.
        if (keyCode == KeyEvent.VK_ENTER && source == this.transparencySpinner.getEditor()) {
            (this.transparencySpinner).setValue((this.transparencySpinner).getValue());
        }
    }

    public void keyReleased(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {
        
    }

    @Override
    public void focusGained(FocusEvent e) {

    }

    @Override
    public void focusLost(FocusEvent e) {
        // The value is re-assigned only when the spinner reports no error. Invalid text is left
        // for the error handling in stateChanged.
        if (e.getSource() == this.transparencySpinner.getEditor() && this.transparencySpinner.getErrorType() == 0) {
            this.transparencySpinner.setValue(this.transparencySpinner.getValue());
        }
    }
}
