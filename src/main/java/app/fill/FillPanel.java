/*
 * Lets the user choose among four background fills (solid colour, gradient, picture or texture,
 * pattern) with a radio group, and shows the matching sub-editor in one shared content panel. The
 * radio group's 0-based index becomes panel number 1 to 4 in showContent, syncPanel and applyFill.
 * actionPerformed looks up the active sheet's attribute table and switches panels through
 * selected. It then encodes the choice into an effect code with applyFill and the sub-editors,
 * writes that code to the sheet, and copies it into the host's BackgroundSpec. reloadFill reads
 * the stored spec back to preselect a type, restoreState and saveState trade state with
 * StyleAttributes, and releaseResources detaches everything.
 */
package app.fill;

import app.align.StyleAttributes;
import app.chart.style.ColorPalette;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.drawing.reader.PictureWriter;
import app.dialog.line.widget.SwingUtils;
import app.fill2.FillColorPanel;
import app.fill2.GradientEditPanel;
import app.fill2.ObjectTaskPane;
import app.fill2.PictureFillPanel;
import app.fill2.SizeConstants;
import app.format2.BackgroundSpec;
import app.imagecache.DocumentModel;
import app.props.ColorScheme;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeController;
import app.slide.layout.SheetModel;
import app.slide.view.SlideEditorPanel;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.page.taskpane.ColorSchemePanel;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class FillPanel extends EPanel implements EButtonGroupListener, ActionListener {
    private FillOptionPanel optionPanel;

    private AttrTable sheet;

    private ERadioButton solidRadio;

    private ERadioButton gradientRadio;

    private ERadioButton imageRadio;

    private ERadioButton patternRadio;

    public ECheckBox ignoreBackgroundBox;

    /**
     * Copy of the ignore-background checkbox as 0 or 1; it is written into the spec as the
     * ignore-background value.
     */
    private int ignoreBackgroundValue = 0;

    private ERadioButton extraRadio;

    private EButtonGroup fillTypeGroup;

    /**
     * Group index set by reloadFill as lookupResult + 1. isChanged, applyFill and the
     * pendingAutoColor check compare the current selection against it.
     */
    private int initialIndex;

    /**
     * Last index passed to showPanel; setPanelEnabled reuses it only if it still equals the
     * current selection.
     */
    private int savedIndex;

    private AppContext2 app;

    private EPanel contentPanel;

    public EButton applyAllButton;

    public EButton resetButton;

    public FillColorPanel solidPanel;

    public GradientEditPanel gradientPanel;

    protected TextureImagePanel texturePanel;

    /**
     * Spec taken from fillHost each time it is needed. A fresh BackgroundSpec stands in when the
     * host has none, except in reloadFill, which stops instead.
     */
    private BackgroundSpec fillSettings;

    /**
     * Effect code being edited. syncPanel loads it from the spec, actionPerformed recomputes it
     * from the active sub-editor, and it is written to the sheet and the solid panel.
     */
    private int currentEffect;

    private int contentHeight;

    private int contentWidth;

    /**
     * True only while reloadFill runs selected(). It makes syncPanel load stored values instead of
     * applying default selections or auto colours.
     */
    private boolean restoring;

    private ObjectTaskPane sheetContext;

    protected PictureFillPanel patternPanel;

    private ConfigHolder fillHost;

    /**
     * Set once Apply All or Reset is clicked. Afterwards syncPanel passes true as the changed flag
     * when loading the solid effect, unless it is restoring.
     */
    private boolean applyAllPressed = false;

    /**
     * Index selected when Apply All was last clicked. It is compared with initialIndex to decide
     * pendingAutoColor.
     */
    private int appliedIndex;

    /**
     * When true, the Reset button stays disabled after actionPerformed updates the spec.
     */
    private boolean dirty = false;

    private boolean enabled;

    private boolean readOnly;

    private EPanel parentPanel;

    private SlideEditorPanel document;

    private int documentType;

    private DocumentModel cellModel;

    private SheetModel cellInfo;

    /**
     * True when the current page is protected, read-only or hidden. It disables Reset and is
     * passed to the gradient, texture and pattern editors.
     */
    private boolean locked;

    /**
     * Result of ColorSchemePanel.isApplicable for the document type and view mode; false when
     * there is no document model.
     */
    private boolean canReset;

    private ColorPalette palette;

    /**
     * Fill type read from the sheet in reloadFill. Values outside -1..3 become -2, and 3 becomes
     * 1.
     */
    private int lookupResult = -1;

    /**
     * Set when the type changes while initialIndex differs from appliedIndex and Reset is
     * disabled. The next user switch to the solid panel consumes it by resolving the colour from
     * the sheet.
     */
    private boolean pendingAutoColor;

    /**
     * True when the last action came from a fill-type radio. Only then does the texture panel
     * preselect its first menu entry for an empty image.
     */
    private boolean fromRadio;

    /**
     * Stores the collaborators before bindApp, because buildUi reads optionPanel, parentPanel,
     * sheetContext and fillHost while building the sub-editors.
     */
    public FillPanel(FillOptionPanel optionPanel, AppContext2 appContext, AttrTable sheet, ColorPalette colorPalette, EPanel ePanel, boolean readOnly, boolean enabled, ObjectTaskPane sheetContext,
                     ConfigHolder fillHost) {
        this.optionPanel = optionPanel;
        this.sheet = sheet;
        this.palette = colorPalette;
        this.parentPanel = ePanel;
        this.readOnly = readOnly;
        this.enabled = enabled;
        this.sheetContext = sheetContext;
        this.fillHost = fillHost;
        bindApp(appContext);
    }

    /**
     * Builds widgets, then derives document state, then attaches listeners last. Widget setup such
     * as setSelectIndex(0) therefore runs before this panel listens for action events.
     */
    private void bindApp(AppContext2 appContext) {
        this.app = appContext;
        buildUi();
        refreshState();
        addListeners();
    }

    /**
     * Uses a null layout with absolute positions. Each radio row moves down by rowHeight +
     * rowSpacing/2. For example, with sectionGap 10, rowHeight 20 and rowSpacing 8, the radios sit
     * at y 34, 58, 82 and 106, the checkbox at 136, and the buttons at 156.
     */
    private void buildUi() {
        setLayout(null);
        int x = LayoutMetrics.startX;
        int y1 = LayoutMetrics.sectionGap;
        int halfGap = LayoutMetrics.rowSpacing / 2;
        int y2 = y1 + (LayoutMetrics.rowHeight + halfGap);
        solidRadio = new ERadioButton("\u7eaf\u8272\u586b\u5145(S)", false, 'S');
        solidRadio.added(this, x, y2);
        y2 = y2 + (LayoutMetrics.rowHeight + halfGap);
        gradientRadio = new ERadioButton("\u6e10\u53d8\u586b\u5145(G)", false, 'G');
        gradientRadio.added(this, x, y2);
        y2 = y2 + (LayoutMetrics.rowHeight + halfGap);
        imageRadio = new ERadioButton("\u56fe\u7247\u6216\u7eb9\u7406\u586b\u5145(P)", false, 'P');
        imageRadio.added(this, x, y2);
        y2 = y2 + (LayoutMetrics.rowHeight + halfGap);
        patternRadio = new ERadioButton("\u56fe\u6848\u586b\u5145(A)", false, 'A');
        patternRadio.added(this, x, y2);
        y2 += LayoutMetrics.rowHeight;
        // The group gets this panel as its listener, so selection changes reach selected().
        fillTypeGroup = new EButtonGroup(
                new ERadioButton[] { this.solidRadio, this.gradientRadio, this.imageRadio, this.patternRadio },
                null, this);
        y1 = y2 + LayoutMetrics.sectionGap;
        ignoreBackgroundBox = new ECheckBox("\u5ffd\u7565\u6bcd\u7248\u7684\u80cc\u666f\u56fe\u5f62(G)", false, 'G', null);
        ignoreBackgroundBox.added(this, x + UIConstants.DPIAdjust(1), y1);
        // The checkbox starts enabled only if the action manager reports action 1104 as enabled.
        this.ignoreBackgroundBox.setEnabled(app.getActionManager().isEnabled3(1104));
        y2 = y1 + LayoutMetrics.rowHeight;
        // Preselects the first radio, so the solid editor is the starting content.
        this.fillTypeGroup.setSelectIndex(0);
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        // Both buttons share one width, the wider label plus buttonGap, so they line up.
        int w = SwingUtils.maxStringWidth(new String[] { "\u5168\u90e8\u5e94\u7528(T)", "\u91cd\u7f6e\u80cc\u666f(B)" }, fm, 0) + LayoutMetrics.buttonGap;
        this.applyAllButton = new EButton("\u5168\u90e8\u5e94\u7528(T)", 'T');
        // The buttons are added to optionPanel, not this panel, but are placed using this panel's
        // x and y values.
        this.applyAllButton.added(this.optionPanel, x, y2);
        this.applyAllButton.setBounds(x, y2, w, SizeConstants.metric9);
        this.resetButton = new EButton("\u91cd\u7f6e\u80cc\u666f(B)", 'B');
        // Reset sits to the right of Apply All, one sectionGap past its width.
        this.resetButton.added(this.optionPanel, x + this.applyAllButton.getWidth() + LayoutMetrics.sectionGap, y2);
        this.resetButton.setBounds(this.resetButton.getX(), this.resetButton.getY(), w, SizeConstants.metric9);
        this.contentPanel = new EPanel();
        this.contentPanel.added(this, x + LayoutMetrics.rowHeight, y2);
        this.contentPanel.added(this, x + LayoutMetrics.indentX, y2 - LayoutMetrics.indentX);

        // The content panel's size comes from combo metrics here; setContentSize resizes it later.
        this.contentPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.rightMargin - LayoutMetrics.rowHeight,
                ComboSizes.comboPopupWidth + ComboSizes.comboIconGap);

        // Only the solid editor is attached now; the other three are created here and attached by
        // showContent on demand.
        this.solidPanel = new FillColorPanel(this.app, this.parentPanel, this.sheetContext, this.fillHost);
        this.solidPanel.added(this.contentPanel, 0, 0);

        gradientPanel = new GradientEditPanel(this.app, this.parentPanel, this.sheetContext, this.fillHost);
        this.texturePanel = new TextureImagePanel(this.optionPanel, this.app, this.parentPanel, this.sheetContext, this.fillHost);
        patternPanel = new PictureFillPanel(app, parentPanel, this.sheetContext, this.fillHost);
        setSize(this.parentPanel.getWidth(), ComboSizes.comboListWidth + ComboSizes.comboIconGap);

        // Document state that decides whether the reset button may be enabled
        this.document = (SlideEditorPanel)this.app.getActiveView();
        // With no active view the mode falls back to 0, and the model and page become null. That
        // leaves locked and canReset false, so Reset stays disabled.
        this.documentType = (this.document != null) ? this.document.getCurrentMode() : 0;
        this.cellModel = (this.document != null) ? this.document.getDocument() : null;
        this.cellInfo = (this.cellModel != null) ? this.cellModel.getCurrentPage() : null;

        // A page counts as locked if any of the three page checks is true.
        this.locked =
            (this.cellInfo != null) ? ((this.cellInfo.isProtected() || this.cellInfo.isReadOnly() || this.cellInfo.isHidden()) ? true : false) : false;

        this.canReset =
                (this.cellModel != null) ? ColorSchemePanel.isApplicable(this.cellModel.getDocumentType(), this.documentType) : false;

    }

    /**
     * Height never drops below the parent's height: a parent of 300 and a request of 250 give 300.
     * All four sub-editors are resized, not just the visible one.
     */
    public void setContentSize(int width, int height) {
        int minH = (this.parentPanel.getHeight() > height) ? this.parentPanel.getHeight() : height;
        setSize(width, minH);
        this.contentPanel.setSize(width, minH);
        this.solidPanel.applyWidth(width, minH);
        this.gradientPanel.layoutContents(width, minH);
        this.patternPanel.resizeContents(width, minH);
        this.texturePanel.resizeTo(width, minH);
    }

    /**
     * Returns the solid editor's right edge, not a colour value.
     */
    public int getSolidValue() {
        return this.solidPanel.getRightEdge();
    }

    public FillColorPanel getSolidPanel() {
        return this.solidPanel;
    }

    public EButton getApplyAllButton() {
        return this.applyAllButton;
    }

    public EButton getResetButton() {
        return this.resetButton;
    }

    /**
     * Re-reads the active view each time, so locked and canReset follow a switch to another
     * document. The derivation matches buildUi and setPanelEnabled.
     */
    public void refreshState() {
        this.fillTypeGroup.setEnabled(this.enabled);
        this.solidPanel.refresh();
        this.document = (SlideEditorPanel)this.app.getActiveView();
        this.documentType = (this.document != null) ? this.document.getCurrentMode() : 0;
        this.cellModel = (this.document != null) ? this.document.getDocument() : null;
        this.cellInfo = (this.cellModel != null) ? this.cellModel.getCurrentPage() : null;

        this.locked =
            (this.cellInfo != null) ? ((this.cellInfo.isProtected() || this.cellInfo.isReadOnly() || this.cellInfo.isHidden()) ? true : false) : false;

        this.canReset =
                (this.cellModel != null) ? ColorSchemePanel.isApplicable(this.cellModel.getDocumentType(), this.documentType) : false;

    }

    /**
     * Handles the fill-type radios, the ignore-background checkbox and both buttons. It derives
     * the target index, switches content, encodes the fill, writes the effect to the sheet,
     * updates the spec and Reset's state, then returns focus to the editing area.
     */
    public void actionPerformed(ActionEvent e) {
        ShapeController controller = (ShapeController)this.app.getActiveController();
        // The attribute table is fetched again on every event. Without an active controller
        // nothing is changed and the method returns.
        this.sheet = (controller == null)
                ? null
                : controller.getActiveCellSheet().getBinder().getAttrTable();
        if (this.sheet == null) {
            return;
        }

        // The colour chooser is pointed at the current table before anything is encoded into it.
        this.solidPanel.colorChooser.setDocument(this.sheet, false, false);

        int index = -1;
        Object source = e.getSource();

        // Each radio maps to group index 0..3, and the checkbox value is refreshed so the spec
        // gets the current choice.
        if (source instanceof ERadioButton) {
            this.fromRadio = true;

            if (source == this.solidRadio) {
                index = 0;
                if (this.ignoreBackgroundBox.isSelected()) {
                    this.ignoreBackgroundValue = 1;
                } else {
                    this.ignoreBackgroundValue = 0;
                }
            }

            if (source == this.gradientRadio) {
                index = 1;
                if (this.ignoreBackgroundBox.isSelected()) {
                    this.ignoreBackgroundValue = 1;
                } else {
                    this.ignoreBackgroundValue = 0;
                }
            }

            if (source == this.imageRadio) {
                index = 2;
                if (this.ignoreBackgroundBox.isSelected()) {
                    this.ignoreBackgroundValue = 1;
                } else {
                    this.ignoreBackgroundValue = 0;
                }
            }

            if (source == this.patternRadio) {
                index = 3;
                if (this.ignoreBackgroundBox.isSelected()) {
                    this.ignoreBackgroundValue = 1;
                } else {
                    this.ignoreBackgroundValue = 0;
                }
            }

            // dirty becomes true only when the clicked radio is already the selection and equals
            // appliedIndex. Clicking the already selected radio then returns without re-encoding.
            this.dirty = (this.fillTypeGroup.getSelectIndex() == index && this.appliedIndex == index);
            if (this.fillTypeGroup.getSelectIndex() == index) {
                return;
            }

            // Flags the solid editor to resolve its colour from the sheet on its next user-driven
            // load.
            if (this.initialIndex != this.appliedIndex && !this.resetButton.isEnabled()) {
                this.pendingAutoColor = true;
            }
        } else if (source instanceof ECheckBox) {
            this.fromRadio = false;
            if (source == this.ignoreBackgroundBox) {
                if (this.ignoreBackgroundBox.isSelected()) {
                    this.ignoreBackgroundValue = 1;
                } else {
                    this.ignoreBackgroundValue = 0;
                }
                index = this.fillTypeGroup.getSelectIndex();
            }
        } else if (source instanceof EButton) {
            this.fromRadio = false;

            // Apply All sets the chooser's auto colour to white when solid is selected and clears
            // it otherwise, then records the index in appliedIndex.
            if (source == this.applyAllButton) {
                this.dirty = true;
                this.solidPanel.colorChooser.setAutoColor(
                        this.solidRadio.isSelected() ? new Color(255, 255, 255) : null);

                this.applyAllPressed = true;
                index = this.fillTypeGroup.getSelectIndex();
                this.appliedIndex = index;
            } else if (source == this.resetButton && this.document != null) {
                this.dirty = true;
                this.applyAllPressed = true;
                this.document.getInputHandler().execute(-1);
                return;
            }
        }
        // Selection is set and selected() is called directly, so the content panel switches for
        // every source, including checkbox and button clicks.
        this.fillTypeGroup.setSelectIndex(index);
        selected(this.fillTypeGroup, index);

        applyFill();

        // currentEffect is recomputed only for radio sources. For the checkbox and Apply All it
        // keeps the value syncPanel just loaded from the spec.
        if (source == this.solidRadio || source == this.gradientRadio
                || source == this.imageRadio || source == this.patternRadio) {
            if (this.solidRadio.isSelected()) {
                // Solid gives -1 when the chooser has no scheme and uses its auto colour;
                // otherwise it takes the chooser's effect code.
                if (this.solidPanel.colorChooser.getScheme() == -1 &&
                        this.solidPanel.colorChooser.isAutoColor()) {
                    this.currentEffect = -1;
                } else {
                    this.currentEffect = this.solidPanel.colorChooser.getEffectLib();
                }
            } else {
                // Gradient uses applyToSheet, picture uses buildFillCode and pattern uses
                // getPatternCode; with no selection the code is -1.
                this.currentEffect = this.gradientRadio.isSelected() ?
                        this.gradientPanel.applyToSheet() : this.imageRadio.isSelected() ?
                        this.texturePanel.buildFillCode() : (this.patternRadio.isSelected()) ? this.patternPanel
                        .getPatternCode() : -1;
            }
        }


        this.fillSettings = (this.fillHost != null) ? this.fillHost.getConfig() : null;
        if (this.fillSettings == null) {
            this.fillSettings = new BackgroundSpec();
        }
        // The effect goes into the sheet under key 268435479, the same key every encoding call in
        // this class uses.
        this.sheet.setActive(268435479, this.currentEffect, true);
        this.solidPanel.currentEffect = this.currentEffect;

        // The spec is rewritten when the fill changed and the effect differs from the stored one,
        // or whenever Apply All or the checkbox fired. A checkbox toggle with the same effect
        // still writes the new ignore value.
        if (((isChanged() || source == this.resetButton) && this.currentEffect != this.fillSettings
                .getEffect()) ||
                source == this.applyAllButton || source == this.ignoreBackgroundBox) {
            this.fillSettings.setEffect(this.currentEffect);
            this.fillSettings.setApplyAll(source == this.applyAllButton);
            this.fillSettings.setChanged(isChanged());
            this.fillSettings.setIgnoreBackground(this.ignoreBackgroundValue);
            // A checkbox toggle keeps any pending reset in the spec; every other source clears it.
            if (source != this.ignoreBackgroundBox) {
                this.fillSettings.setResetPending(false);
            }
            if (this.fillHost != null) {
                this.fillHost.setConfig(this.fillSettings);
            }

            // View modes 7 and 8 always disable Reset. In other modes it needs no dirty flag, no
            // lock, canReset, a page, and either a border or no background on the page.
            if (this.documentType == 7 || this.documentType == 8) {
                this.resetButton.setEnabled(false);
            } else {

                this.resetButton.setEnabled(!this.dirty && !this.locked && this.canReset && this.cellInfo != null &&
                        (!ShapeUtil.isNotBordered(this.cellInfo) || !this.cellInfo.hasBackground()));
            }
        }
        // Focus goes to the active text editor first. Otherwise, in view mode 2 it goes to the
        // text panel (document mode 4) or the outline (current mode 0). In all other cases the
        // shape mediator restores focus.
        TextEditor editor = EditorHelper.getActiveEditor(app);

        if (editor != null) {
            editor.requestFocusInWindow();
        } else if (this.app.viewMode == 2 && this.documentType == 4 && this.document.getTextPanel() != null) {
            this.document.getTextPanel().requestFocusInWindow();
        } else if (this.app.viewMode == 2 && this.document.getCurrentMode() == 0) {
            this.document.showOutlineMode();
        } else {
            this.app.getShapeMediator().restoreFocus();
        }
    }

    /**
     * Rebuilds the selection from the spec held by fillHost. Unlike actionPerformed, it returns
     * without changes when the host has no spec.
     */
    public void reloadFill() {
        ShapeController controller = (ShapeController)this.app.getActiveController();
        this.sheet = (controller == null)
                ? null
                : controller.getActiveCellSheet().getBinder().getAttrTable();

        if (this.sheet == null) {
            return;
        }
        this.solidPanel.colorChooser.setDocument(this.sheet, false, false);

        this.fillSettings = (this.fillHost != null) ? this.fillHost.getConfig() : null;

        if (this.fillSettings == null) {
            return;
        }

        // The checkbox is selected only when the stored ignore value is exactly 1.
        this.ignoreBackgroundBox.setSelected((this.fillSettings.getIgnoreBackground() == 1));

        this.currentEffect = this.fillSettings.getEffect();

        // The radio selection is restored only when the sheet reports a visible fill that is not a
        // pattern fill. Otherwise the selection stays as it was.
        if (CellAttributes3.isFillVisible(this.sheet, 268435479, this.currentEffect) &&
                !CellAttributes3.isPatternFill(this.sheet, 268435479, this.currentEffect)) {
            this.lookupResult = CellAttributes3.getFillType(this.sheet, 268435479, this.currentEffect);
            // Tracing the mapping: getFillType 3 becomes 1, so initialIndex is 2. A value of 7
            // becomes -2, so initialIndex is -1 and nothing is selected. A value of -1 gives
            // initialIndex 0.
            this.lookupResult =
                    (this.lookupResult >= -1 && this.lookupResult <= 3) ?
                            this.lookupResult : -2;
            if (this.lookupResult == 3) {
                this.lookupResult = 1;
            }
            this.initialIndex = this.lookupResult + 1;
            // Here the table is re-fetched through the shape mediator rather than the controller,
            // and the pattern editor is loaded from it.
            this.sheet = (this.app.getShapeMediator().getActiveCellSheet().getBinder()).getAttrTable();

            this.patternPanel.loadFromDocument(this.sheet, this.solidPanel.colorChooser.getEffectLib());

            this.fillTypeGroup.setSelectIndex(this.initialIndex);

            // restoring wraps only this call, so syncPanel loads stored values without default
            // picks or auto-colour changes.
            this.restoring = true;
            selected(this.fillTypeGroup, this.initialIndex);
            this.restoring = false;

            if (this.initialIndex != this.appliedIndex && !this.resetButton.isEnabled())
                this.pendingAutoColor = true;
        }
    }

    /**
     * Reset and Apply All sit on optionPanel but still report their clicks to this panel.
     */
    private void addListeners() {
        this.solidRadio.addActionListener(this);
        this.gradientRadio.addActionListener(this);
        this.imageRadio.addActionListener(this);
        this.patternRadio.addActionListener(this);
        this.ignoreBackgroundBox.addActionListener(this);
        this.resetButton.addActionListener(this);
        this.applyAllButton.addActionListener(this);
    }

    /**
     * Called by the group and directly by actionPerformed and reloadFill. Events from any other
     * group are ignored.
     */
    public void selected(EButtonGroup e, int index) {
        if (e == this.fillTypeGroup) {
            this.contentPanel.removeAll();
            showPanel(index, false);
        }
    }

    /**
     * Turns the 0-based group index into the 1-based panel number used by showContent and
     * syncPanel. fromState is true only when called from restoreState.
     */
    private void showPanel(int index, boolean fromState) {
        setSavedIndex(index);
        showContent(index + 1);
        syncPanel(index + 1, fromState);
    }

    /**
     * Attaches the editor for panel number i (1 solid, 2 gradient, 3 picture, 4 pattern) and
     * records the content height and width. Any other i, such as -1 from setPanelEnabled, leaves
     * the panel empty and contentHeight unchanged.
     */
    public void showContent(int i) {
        this.contentPanel.removeAll();
        // Content height counts from the checkbox bottom. With the checkbox at y 136 and 20 high,
        // y is 156; a solid editor bottom of 180 then gives 336.
        int y = this.ignoreBackgroundBox.getY() + this.ignoreBackgroundBox.getHeight();
        if (i == 1) {

            if (this.solidPanel != null) {
                this.solidPanel.added(this.contentPanel, 0, 0);
            }
            this.contentHeight = y + this.solidPanel.getBottomEdge();
            this.contentWidth = UIConstants.DPIAdjust(227);
        } else if (i == 2) {
            if (this.gradientPanel != null) {
                this.gradientPanel.enabledFlag = true;
                this.gradientPanel.added(this.contentPanel, 0, 0);
            }

            this.gradientPanel.applyOptions(this.readOnly, true, this.locked);
            this.contentHeight = y + this.gradientPanel.getRotateBottom();
            this.contentWidth = UIConstants.DPIAdjust(231);

        } else if (i == 3) {
            if (this.texturePanel != null) {
                this.texturePanel.added(this.contentPanel, 0, 0);
            }
            this.texturePanel.updateEnabledState(this.readOnly, this.locked);
            this.contentHeight = y + this.texturePanel.getPanelHeight();
            this.contentWidth = UIConstants.DPIAdjust(273);

        } else if (i == 4) {
            if (this.patternPanel != null) {
                this.patternPanel.added(this.contentPanel, 0, 0);
            }
            // The pattern editor is rebound to the palette with the lock state each time it is
            // shown.
            this.patternPanel.bindSheet(this.palette, 1, null, this.locked);
            this.contentHeight = y + this.patternPanel.getBottomBound() + LayoutMetrics.sectionGap;
            this.contentWidth = UIConstants.DPIAdjust(263);
        }

        setContentHeight(this.contentHeight);

        // Restarts or stops the texture timer for the new selection before the layout is
        // refreshed.
        updateAnimation(true);
        this.contentPanel.updateUI();
        this.optionPanel.doLayout();
    }

    /**
     * Loads the selected editor from the spec's current effect. fromState and restoring hold back
     * the default picks that a user-driven switch would make.
     */
    private void syncPanel(int panelIndex, boolean fromState) {
        this.fillSettings = (this.fillHost != null) ? this.fillHost.getConfig() : null;
        if (this.fillSettings == null) {
            this.fillSettings = new BackgroundSpec();
        }
        this.currentEffect = this.fillSettings.getEffect();

        if (panelIndex == 1) {
            if (this.solidPanel != null) {
                // The changed flag comes from the spec while restoring. Otherwise it is forced to
                // true once Apply All or Reset has been clicked.
                this.solidPanel.colorChooser.loadEffect(this.currentEffect, this.restoring ?
                        this.fillSettings
                                .isChanged() :
                        this.applyAllPressed ? true : this.fillSettings.isChanged());
                this.solidPanel.currentEffect = this.currentEffect;
                // While restoring an Apply All spec that marks a change with solid selected, the
                // chooser's auto colour is set to white again.
                if (this.restoring && this.fillSettings.isApplyAll() && this.fillSettings.isChanged() &&
                        this.fillTypeGroup.getSelectIndex() + 1 == 1) {
                    this.solidPanel.colorChooser.setAutoColor(
                            this.solidRadio.isSelected() ? new Color(255, 255, 255) : null);
                }

                // On a user switch to solid: with no real colour, the colour is resolved from the
                // sheet. With a real colour but no colour set, pendingAutoColor chooses between
                // resolving from the sheet once and clearing the colour.
                if (!fromState && !this.restoring) {
                    if (this.solidPanel.colorChooser.getRealColor() == null) {
                        applyEffectColor();
                    } else if (this.solidPanel.colorChooser.getColor() == null) {
                        if (this.pendingAutoColor) {
                            applyEffectColor();
                            this.pendingAutoColor = false;
                        } else {
                            this.solidPanel.colorChooser.setColor(null);
                            this.solidPanel.colorChooser.setEffectColor(null, this.solidPanel.colorChooser.getScheme(),
                                    this.solidPanel.colorChooser.getExtra());

                            this.solidPanel.setControlsEnabled(true);
                            this.solidPanel.colorChooser.getRealColor();
                        }
                    }
                }
            }
        } else if (panelIndex == 2) {
            if (this.gradientPanel != null) {
                boolean batchMode = app.batchMode;
                // The gradient editor is only synced when the task pane has a chart panel. Outside
                // a restore it first writes itself and its code becomes currentEffect.
                if (this.sheetContext != null && this.sheetContext.getChartPanel() != null) {
                    if (!this.restoring) {
                        this.currentEffect = this.gradientPanel.applyToSheet();
                    }
                    this.gradientPanel.loadFromSheet(this.currentEffect);
                }
                this.gradientPanel.enabledFlag = true;

            }
        } else if (panelIndex == 3) {
            if (this.texturePanel != null) {
                this.texturePanel.loadFromFill(this.currentEffect);
                this.texturePanel.ready = true;
                // After a user radio click to the picture panel with no menu choice and no image
                // path, the first menu entry is selected.
                if (!fromState && !this.restoring && this.fromRadio &&
                        this.texturePanel.getMenuAction().getSelectedIndex() == -1 &&
                        (this.texturePanel.getImagePath() == null ||
                        this.texturePanel.getImagePath() == ""))
                    this.texturePanel.getMenuAction().setSelectedIndex(0);
            }
        } else if (panelIndex == 4 && this.patternPanel != null) {
            this.patternPanel.loadFromDocument(this.sheet, this.currentEffect);
            // A user switch to the pattern panel with nothing selected picks the first pattern.
            if (!fromState && !this.restoring && this.patternPanel.patternList.getSelection() == -1) {
                this.patternPanel.patternList.select(0);
            }
        }
    }

    /**
     * Resolves the fill colour for currentEffect from the sheet and palette. Scheme 0 is used when
     * no colour resolves; otherwise the chooser keeps its scheme. The result is pushed into the
     * chooser and its controls are enabled.
     */
    public void applyEffectColor() {
        Color realColor = CellAttributes3.resolveFillColor(this.sheet, 268435479, this.currentEffect, this.palette, null);
        int scheme = (realColor == null) ? 0 : this.solidPanel.colorChooser.getScheme();
        this.solidPanel.colorChooser.setColor(realColor);
        this.solidPanel.colorChooser.setSchemeIndex(scheme, null);
        this.solidPanel.colorChooser.setEffectColor(realColor, scheme, this.solidPanel.colorChooser.getExtra());
        this.solidPanel.setControlsEnabled(true);
        this.solidPanel.colorChooser.getRealColor();
    }

    /**
     * Returns the solid editor's spinner value when the group index is 1, and -1 otherwise.
     */
    public int getSolidState() {
        return (this.fillTypeGroup.getSelectIndex() == 1) ? this.solidPanel.getSpinnerValue() : -1;
    }

    public int getFillType() {
        return this.fillTypeGroup.getSelectIndex();
    }

    /**
     * At group index 1 the result is the solid editor's isSpinnerBlank; any other index gives
     * true.
     */
    public boolean isSolidValid() {
        return (this.fillTypeGroup.getSelectIndex() == 1) ? this.solidPanel.isSpinnerBlank() : true;
    }

    /**
     * The texture editor's timer runs only when flag is true and the group index is 3. Every other
     * case stops it, so switching panels halts it.
     */
    public void updateAnimation(boolean flag) {
        if (flag && this.fillTypeGroup.getSelectIndex() == 3) {
            this.texturePanel.refreshTimer.start();
        } else {
            this.texturePanel.refreshTimer.stop();
        }
    }

    /**
     * Encodes the selected fill type (group index + 1) into an effect code and hands it to the
     * colour chooser. Each encoding helper takes the previous code, starting from -1, and returns
     * the next one.
     */
    public void applyFill() {
        int type = this.fillTypeGroup.getSelectIndex();
        type++;
        // Type 0 means no radio is selected; the chooser's effect is reset unless initialIndex is
        // also 0.
        if (type == 0) {
            if (this.initialIndex != type) {
                this.solidPanel.colorChooser.resetEffect();
            }
        } else if (type == 1) {
        } else if (type == 2) {
            int code = -1;
            // Slots 0 to 3 feed the four setters and slots 4 to 8 feed the stop encoding. Nothing
            // is written when slot 4 holds no colours.
            Object values[] = this.gradientPanel.collectState();

            if (values[4] != null) {
                code = CellAttributes3.setShadingIndex(this.sheet, 268435479, code, (Integer)values[0]);
                code = CellAttributes3.setPatternBits(this.sheet, 268435479, code, (int[])values[1]);
                code = CellAttributes3.setBorderWidth(this.sheet, 268435479, code, (Integer)values[2]);
                code = CellAttributes3.setBorderOffset(this.sheet, 268435479, code, (Integer)values[3]);

                code = CellAttributes3.encodeStopsGradient(
                        this.sheet, 268435479, code,
                        type, (Color[])values[4], (int[])values[
                                7], (ColorScheme[])values[8], (
                        int[])values[6], (float[])values[5],
                        0, 0, 0, 0);

                // Pairs queued in the sheet's buffer are merged into the code by flushTo, which
                // returns the final code. The -213 pair is added only for rotate states 0 and 1.
                ShortPairBuffer gradientBuffer = this.sheet.getPairBuffer();
                gradientBuffer.putPair(-231, 0);
                gradientBuffer.putPair(-104, 0);
                int rotateState = this.gradientPanel.getRotateState();

                if (rotateState == 0 || rotateState == 1) {
                    gradientBuffer.putPair(-213, rotateState);
                }

                code = gradientBuffer.flushTo(268435479, code);
                this.solidPanel.colorChooser.setTextureIndex(code, null);
            }
        } else if (type == 3) {
            int code = -1;
            boolean useImageSource = this.texturePanel.isUseImageSource();
            boolean typeChanged = (this.initialIndex != this.fillTypeGroup.getSelectIndex());
            String imageSource = useImageSource ? this.texturePanel.getImageName() : this.texturePanel.getImagePath();
            // A mode of -1 after a type change defaults to 1 when a built-in source is in use, and
            // 0 otherwise.
            int mode = this.texturePanel.getFlattenState();
            if (typeChanged && mode == -1) {
                mode = (useImageSource) ? 1 : 0;
            }
            if (mode == 0) {
                String path;
                if (useImageSource) {
                    int iconIndex = this.texturePanel.getSelectedIconIndex();
                    // Built-in indexes 0..23 are exported as resource 1170 + index to a png named
                    // by the current time under AppPaths.getPath(6). For example, index 5 exports
                    // resource 1175. A failed export leaves path null, so the simpler encoding
                    // below is used.
                    if (iconIndex >= 0 && iconIndex <= 23) {
                        // Built-in texture: export it to a temporary image file first
                        path = AppPaths.getPath(6) + File.separator + System.currentTimeMillis() + ".png";
                        if (!PictureWriter.exportResource(1170 + iconIndex, path)) {
                            path = null;
                        }
                    } else if (iconIndex == 800) {
                        path = this.texturePanel.getImagePath();
                    } else
                        path = imageSource;
                } else {
                    path = this.texturePanel.getImagePath();
                }
                if (path != null && !path.equals("")) {
                    code = CellAttributes3.encodeLabel(this.sheet, 268435479, -1, path, -1, 0);
                } else {
                    code = CellAttributes3.encodeLabelSimple(this.sheet, 268435479, -1, -1, 0);
                }
            } else if (mode == 1 || useImageSource) {
                int iconIndex = this.texturePanel.getSelectedIconIndex();
                // A negative index becomes 800. A path is read only for indexes outside 0..23, so
                // index 5 takes encodeTextSimple while 800 with a path takes encodeText.
                iconIndex = (iconIndex < 0) ? 800 : iconIndex;
                String path = null;

                if (iconIndex < 0 || iconIndex > 23) {
                    path = useImageSource ? this.texturePanel.getImageName() : this.texturePanel.getImagePath();
                }
                if (path != null && !path.equals("")) {
                    code = CellAttributes3.encodeText(this.sheet, 268435479, -1, iconIndex, "", path, 0);
                } else {
                    code = CellAttributes3.encodeTextSimple(this.sheet, 268435479, -1, iconIndex, "", 0);
                }
            }

            ShortPairBuffer textureBuffer = this.sheet.getPairBuffer();
            textureBuffer.putPair(-104, 0);
            int rotateState = this.texturePanel.getRotateState();
            if (rotateState == 0 || rotateState == 1) {
                textureBuffer.putPair(-213, rotateState);
            }
            textureBuffer.putPair(-213, this.texturePanel.getRotateState());
            code = textureBuffer.flushTo(268435479, code);

            int flattenState = this.texturePanel.getFlattenState();
            // Flatten state 1 writes tile mode 1, state 0 writes 3, and other states leave the
            // tile mode untouched.
            if (flattenState == 0 || flattenState == 1) {
                code = CellAttributes3.setTileMode(this.sheet, 268435479, code, flattenState == 1 ? 1 : 3);
            }
            if (mode == 1) {
                float[] tileValues = this.texturePanel.getTileValues();
                // a NaN entry means the value is not set
                if (tileValues[0] == tileValues[0]) {
                    code = CellAttributes3.setOffsetY(this.sheet, 268435479, code, tileValues[0]);
                }
                if (tileValues[1] == tileValues[1]) {
                    code = CellAttributes3.setSkew(this.sheet, 268435479, code, tileValues[1]);
                }
                if (tileValues[2] == tileValues[2]) {
                    code = CellAttributes3.setTileWidth(this.sheet, 268435479, code, tileValues[2]);
                }
                if (tileValues[3] == tileValues[3]) {
                    code = CellAttributes3.setTileHeight(this.sheet, 268435479, code, tileValues[3]);
                }
                if (tileValues[4] == tileValues[4]) {
                    code = CellAttributes3.setLeftInset(this.sheet, 268435479, code, (int)tileValues[4]);
                }
                if (tileValues[5] == tileValues[5]) {
                    code = CellAttributes3.setRightInset(this.sheet, 268435479, code, (int)tileValues[5]);
                }
            } else if (mode == 0) {
                float[] shadowValues = this.texturePanel.getShadowValues();
                if (shadowValues[0] == shadowValues[0]) {
                    code = CellAttributes3.setOpacity(this.sheet, 268435479, code, shadowValues[0]);
                }
                if (shadowValues[1] == shadowValues[1]) {
                    code = CellAttributes3.setScaleX(this.sheet, 268435479, code, shadowValues[1]);
                }
                if (shadowValues[2] == shadowValues[2]) {
                    code = CellAttributes3.setScaleY(this.sheet, 268435479, code, shadowValues[2]);
                }
                if (shadowValues[3] == shadowValues[3]) {
                    code = CellAttributes3.setOffsetX(this.sheet, 268435479, code, shadowValues[3]);
                }
            }
            // Any non-null image name or path also sets text flag 1 in the code.
            if (imageSource != null) {
                code = CellAttributes3.setTextFlag(this.sheet, 268435479, code, 1);
            }

            this.solidPanel.colorChooser.setTextureIndex(code, null);
        } else if (type == 4) {

            // Pattern codes of 0 or below are not written to the chooser.
            int code = patternPanel.getPatternCode();
            if (code > 0) {
                ShortPairBuffer patternBuffer = this.sheet.getPairBuffer();

                patternBuffer.putPair(-231, 2);
                patternBuffer.putPair(-104, 0);
                patternBuffer.putPair(-213, 0);
                code = patternBuffer.flushTo(268435479, code);
                this.solidPanel.colorChooser.setTextureIndex(code, null);
            }
        } else if (type == 5) {
            this.solidPanel.colorChooser.applyDefault();
        }
    }

    /**
     * Disabling clears the selection and empties the content panel. Re-enabling keeps savedIndex
     * only if it still equals the selection. For example, after a disable the selection is -1, so
     * a savedIndex of 2 falls back to 0.
     */
    public void setPanelEnabled(boolean enabled) {
        if (!enabled) {
            this.fillTypeGroup.setSelectIndex(-1);
            showContent(-1);
        } else {
            this.savedIndex = (this.savedIndex == this.fillTypeGroup.getSelectIndex()) ? this.savedIndex : 0;
            this.fillTypeGroup.setSelectIndex(this.savedIndex);
            showContent(this.savedIndex + 1);

        }

        this.applyAllButton.setEnabled(enabled);
        this.solidRadio.setEnabled(enabled);
        this.gradientRadio.setEnabled(enabled);
        this.imageRadio.setEnabled(enabled);
        this.patternRadio.setEnabled(enabled);

        // Document state is re-derived here just as in refreshState, so the checkbox and Reset
        // match the active view.
        this.document = (SlideEditorPanel)this.app.getActiveView();
        this.documentType = (this.document != null) ? this.document.getCurrentMode() : 0;
        this.cellModel = (this.document != null) ? this.document.getDocument() : null;
        this.cellInfo = (this.cellModel != null) ? this.cellModel.getCurrentPage() : null;
        this.locked = (this.cellInfo != null) ? ((this.cellInfo
                .isProtected() || this.cellInfo.isReadOnly() || this.cellInfo.isHidden()) ? true : false) : false;

        this.canReset = (this.cellModel != null) ? ColorSchemePanel.isApplicable(this.cellModel.getDocumentType(), this.documentType) : false;
        boolean allowIgnore = true;
        if (this.documentType == 7 || this.documentType == 8) {
            allowIgnore = false;
        }

        // The checkbox depends on action 1104 in view modes 5 and 6, is always disabled in modes 7
        // and 8, and otherwise follows enabled.
        if (this.documentType == 5 || this.documentType == 6) {
            this.ignoreBackgroundBox.setEnabled(app.getActionManager().isEnabled3(1104) && enabled);
        } else {
            this.ignoreBackgroundBox.setEnabled(allowIgnore && enabled);
        }

        if (this.documentType == 7 || this.documentType == 8) {
            this.resetButton.setEnabled(false);
        } else {
            // Same Reset rule as actionPerformed, except the dirty flag is not checked and the
            // panel must be enabled.
            this.resetButton.setEnabled(this.canReset && !this.locked && this.cellInfo != null &&
                    (!ShapeUtil.isNotBordered(this.cellInfo) || !this.cellInfo.hasBackground()) && enabled);
        }
        if (this.fillTypeGroup != null) {
            this.fillTypeGroup.setEnabled(enabled);
        }

        if (this.extraRadio != null) {
            this.extraRadio.setEnabled(enabled);
        }
    }

    /**
     * Listeners are removed before each widget is nulled so they stop calling back. It also
     * empties parentPanel and optionPanel, which other code may share. Any later call that touches
     * the sub-editors or the group will fail.
     */
    protected void releaseResources() {
        removeAll();

        if (this.solidRadio != null) {
            this.solidRadio.removeActionListener(this);
            this.solidRadio = null;
        }
        if (this.gradientRadio != null) {
            this.gradientRadio.removeActionListener(this);
            this.gradientRadio = null;
        }
        if (this.imageRadio != null) {
            this.imageRadio.removeActionListener(this);
            this.imageRadio = null;
        }
        if (this.patternRadio != null) {
            this.patternRadio.removeActionListener(this);
            this.patternRadio = null;
        }
        if (this.ignoreBackgroundBox != null) {
            this.ignoreBackgroundBox.removeActionListener(this);
            this.ignoreBackgroundBox = null;
        }

        if (this.resetButton != null) {
            this.resetButton.removeActionListener(this);
            this.resetButton = null;
        }

        if (this.applyAllButton != null) {
            this.applyAllButton.removeActionListener(this);
            this.applyAllButton = null;
        }

        if (this.resetButton != null) {
            this.resetButton.removeActionListener(this);
            this.resetButton = null;
        }

        if (this.extraRadio != null) {
            this.extraRadio.removeActionListener(this);
            this.extraRadio = null;
        }
        if (this.fillTypeGroup != null) {
            this.fillTypeGroup.removeEButtonGroupListener(this);
            this.fillTypeGroup = null;
        }
        if (this.solidPanel != null) {
            this.solidPanel.release();
            this.solidPanel.clearReference();
            this.solidPanel.removeAll();
            this.solidPanel = null;
        }
        if (this.gradientPanel != null) {
            this.gradientPanel.release();
            this.gradientPanel.clearReference();
            this.gradientPanel.removeAll();
            this.gradientPanel = null;
        }
        if (this.texturePanel != null) {
            this.texturePanel.releaseAll();
            this.texturePanel.clearReference();
            this.texturePanel.removeAll();
            this.texturePanel = null;
        }

        if (this.patternPanel != null) {
            this.patternPanel.release();
            this.patternPanel.clearReference();
            this.patternPanel.removeAll();
            this.patternPanel = null;
        }
        this.app = null;
        this.document = null;
        this.cellModel = null;
        this.cellInfo = null;
        this.sheetContext = null;
        this.sheet = null;
        this.palette = null;
        this.fillHost = null;
        this.fillSettings = null;

        if (this.parentPanel != null) {
            this.parentPanel.clearReference();
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }
        if (this.contentPanel != null) {
            this.contentPanel.clearReference();
            this.contentPanel.removeAll();
            this.contentPanel = null;
        }
        if (this.optionPanel != null) {
            this.optionPanel.removeAll();
            this.optionPanel = null;
        }
    }

    /**
     * The checks run in order and stop at the first change: selection versus initialIndex, then
     * solid, gradient, picture and pattern. The four sub-editors must still exist.
     */
    protected boolean isChanged() {
        if (this.fillTypeGroup != null && this.initialIndex != this.fillTypeGroup.getSelectIndex()) {
            return true;
        }
        if (this.solidPanel.isChanged()) {
            return true;
        }
        if (this.gradientPanel.isDirty()) {
            return true;
        }
        if (this.texturePanel.hasChanged()) {
            return true;
        }
        return this.patternPanel.isChanged() ? true : false;
    }

    /**
     * The selection index is kept in the attributes' spacing value. showPanel runs with fromState
     * true so no default picks are made, then all four editors load from the attributes whether
     * shown or not.
     */
    protected void restoreState(StyleAttributes attrs) {
        int index = attrs.getSpacing();
        this.fillTypeGroup.setSelectIndex(index);
        showPanel(index, true);
        this.solidPanel.loadFromFormat(attrs);
        this.gradientPanel.loadFromEffect(attrs);
        this.texturePanel.loadSettings(attrs);
        this.patternPanel.applyState(attrs);
    }

    /**
     * Saves the selection into spacing, then lets only the editor for that index (1 to 4) write
     * its settings. Index 0 or -1 stores just the index.
     */
    protected void saveState(StyleAttributes attrs) {
        int index = this.fillTypeGroup.getSelectIndex();
        attrs.setSpacing(index);
        if (index == 1) {
            this.solidPanel.handleEvent(attrs);
        } else if (index == 2) {
            this.gradientPanel.writeToEffect(attrs);
        } else if (index == 3) {
            this.texturePanel.saveSettings(attrs);
        } else if (index == 4) {
            this.patternPanel.storeState(attrs);
        }
    }

    /**
     * Only swaps the reference; the new panel is not attached or resized until showContent or
     * setContentSize runs.
     */
    public void setTexturePanel(TextureImagePanel texturePanel) {
        this.texturePanel = texturePanel;
    }

    public TextureImagePanel getTexturePanel() {
        return this.texturePanel;
    }

    /**
     * showContent overwrites this value whenever it attaches an editor.
     */
    public void setContentHeight(int height) {
        this.contentHeight = height;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    /**
     * Written by showPanel for every selection and read by setPanelEnabled when re-enabling.
     */
    public void setSavedIndex(int index) {
        this.savedIndex = index;
    }

    public int getSavedIndex() {
        return this.savedIndex;
    }
}
