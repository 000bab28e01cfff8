/*
 * Builds a task-pane panel for the selected pictures with three rows that each pair a spinner with
 * a slider: sharpness from -100 to 100, and brightness and contrast from 0 to 100. It also has two
 * preset pickers, a reset button and a compress button. The constructor lays out the controls,
 * loads their values from the selection through ShapePropertyState, and then binds listeners. Any
 * edit from a spinner, slider, preset or reset goes through stateChanged or actionPerformed, which
 * syncs the partner control and the preset highlight and then calls applyChanges. applyChanges
 * writes back only when isModified differs from the snapshot that captureState takes after every
 * apply. A blank spinner means no single value; its getter then returns a sentinel instead of a
 * number.
 */
package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.dialog.texture.MnemonicLabel;
import game.commonkit.ShapeObjectUtils;

import constants.ShapeTypeTable;
import app.clipboard.SelectionEvent;
import app.shape.edit.AttLibUtil;
import app.align.CompressPictureDialog;
import app.shape.connector.IconStyles;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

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

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as listener on its own controls. Change events come from the sliders and
 * spinners, action events from the buttons and pickers, focus and key events from the spinner text
 * fields, and mouse releases from the sliders.
 */
public class SharpenSoftenPanel extends EPanel
        implements ITaskPanel, AdjustmentListener, ChangeListener, ActionListener, FocusListener, MouseListener, KeyListener {

    private EPanel host;
    /**
     * The owner's toggle button decides whether resizeLayout moves anything, and its menu
     * controller prepares the preset menus when a picker fires.
     */
    private HheaTable owner;
    private AppContext2 application;

    private MnemonicLabel presetLabel;
    private TaskPaneMenu presetPicker;
    private MnemonicLabel effectLabel;
    private TaskPaneMenu effectPicker;

    private ESpinner sharpenSpinner;
    private Slider sharpenSlider;

    private ESpinner brightnessSpinner;
    private Slider brightnessSlider;

    private ESpinner contrastSpinner;
    private Slider contrastSlider;

    /**
     * Each flag is true when its spinner's editor text is empty. While it is set, the matching
     * getter returns a sentinel, isModified ignores differences in that field, and the slider is
     * left where it was.
     */
    private boolean sharpenBlank;
    private boolean brightnessBlank;
    private boolean contrastBlank;

    private EButton resetButton;
    private EButton compressButton;

    private EAction sharpenAction;
    private EAction brightnessAction;

    /**
     * Five entries, in the same order as sharpenIcons and as the sharpen preset indices 1 to 5
     * that syncSharpenPreset assigns.
     */
    private String[] sharpenLabels = new String[]{"柔化: 50%", "柔化: 25%", "锐化: 0%", "锐化: 25%", "锐化: 50%"};
    /**
     * Twenty-five entries ordered by contrast in the outer loop and brightness in the inner loop,
     * both from 30 to 70 in steps of 10. Entry k is preset 100 + k, so brightness 60 with contrast
     * 40 is entry 8 and preset 108.
     */
    private String[] brightnessLabels = new String[]{
            "亮度: 30% 对比度: 30%", "亮度: 40% 对比度: 30%", "亮度: 50%(正常) 对比度: 30%", "亮度: 60% 对比度: 30%", "亮度: 70% 对比度: 30%",
            "亮度: 30% 对比度: 40%", "亮度: 40% 对比度: 40%", "亮度: 50%(正常) 对比度: 40%", "亮度: 60% 对比度: 40%", "亮度: 70% 对比度: 40%",
            "亮度: 30% 对比度: 50%(正常)", "亮度: 40% 对比度: 50%(正常)", "亮度: 50%(正常) 对比度: 50%(正常)", "亮度: 60% 对比度: 50%(正常)", "亮度: 70% 对比度: 50%(正常)",
            "亮度: 30% 对比度: 60%", "亮度: 40% 对比度: 60%", "亮度: 50%(正常) 对比度: 60%", "亮度: 60% 对比度: 60%", "亮度: 70% 对比度: 60%",
            "亮度: 30% 对比度: 70%", "亮度: 40% 对比度: 70%", "亮度: 50%(正常) 对比度: 70%", "亮度: 60% 对比度: 70%", "亮度: 70% 对比度: 70%"};

    /**
     * Preset values read by actionPerformed: sharpenIcons[index - 1] for sharpen presets, and
     * brightnessIcons and contrastIcons at [index - 100] for the grid. buildMenus also passes them
     * to IconStyles to render preview icons.
     */
    private Object[] sharpenIcons = ShapeTypeTable.sharpenValues;
    private Object[] brightnessIcons = ShapeTypeTable.brightnessLevels;
    private Object[] contrastIcons = ShapeTypeTable.contrastLevels;

    /**
     * Snapshot written by captureState and compared by isModified. It decides whether applyChanges
     * writes anything back.
     */
    private int savedSharpenIndex;
    private int savedBrightnessIndex;
    private float savedSharpenValue;
    private int savedBrightness;
    private int savedContrast;
    private boolean savedResetEnabled;

    /**
     * Row tops recorded while buildLayout stacks controls downward. resizeLayout reuses them so
     * only x and width change on resize.
     */
    private int presetRowY;
    private int sharpenRowY;
    private int effectRowY;
    private int brightnessRowY;
    private int contrastRowY;
    private int panelHeight;

    /**
     * Replaced from the shape mediator on each refreshFromSelection, so the constructor argument
     * only matters until the first refresh.
     */
    private ISolidObject[] selectedObjects;
    /**
     * Copies selection properties into this panel (populateSharpenPanel) and writes the panel's
     * values back to the selection (applySharpenPanel).
     */
    private ShapePropertyState stateController;

    /**
     * Rebuilt by buildMenus each time a picker fires; releaseResources clears them.
     */
    private MenuData sharpenMenuData;
    private MenuData brightnessMenuData;
    private MenuGroup sharpenMenuGroup;
    private MenuGroup brightnessMenuGroup;

    /**
     * stateController must exist before initialize runs, because refreshFromSelection calls
     * populateSharpenPanel on it.
     */
    public SharpenSoftenPanel(AppContext2 app, EPanel host, HheaTable owner, ISolidObject[] selectedObjects) {
        this.host = host;
        this.owner = owner;
        this.selectedObjects = selectedObjects;
        this.stateController = new ShapePropertyState(selectedObjects, app);
        initialize(app);
    }

    /**
     * Controls must exist before refreshFromSelection fills them. The focus, key and action
     * listeners are attached only after the initial values are in place.
     */
    private void initialize(AppContext2 app) {
        this.application = app;
        buildLayout();
        refreshFromSelection();
        bindListeners();
    }

    /**
     * Places every control at absolute coordinates (null layout) while y accumulates downward. The
     * final y becomes panelHeight. The x positions and widths are only starting values, because
     * resizeLayout recomputes them for the real panel width.
     */
    private void buildLayout() {
        this.setLayout(null);
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int x = LayoutMetrics.lineHeight;
        int y = LayoutMetrics.rowGap + LayoutMetrics.topMargin;
        String title = "锐化和柔化";
        final ETitle eTitle = new ETitle(title, EBeanUtilities.getTextWidth(title, UIConstants.FONT, 0, 0));
        eTitle.added(this, x, y);
        y += LayoutMetrics.lineHeight + LayoutMetrics.rowGap;

        presetRowY = y;
        // Both pickers sit at this x, which is the width of the preset label plus two indents, so
        // the two preset rows line up.
        int presetRowLabelWidth = fm.stringWidth("预设(P):") + LayoutMetrics.indent * 2;
        String[] sliders =new String[]{"亮度(B):", "对比度(C):"};
        // Sliders start after the wider of the brightness and contrast labels plus five indents.
        int sliderRowLabelWidth = SwingUtils.maxStringWidth(sliders, fm, 0) + LayoutMetrics.indent * 5;
        presetLabel = new MnemonicLabel("预设(P):");
        presetLabel.setDisplayedMnemonic('P');
        presetLabel.added(this, x + LayoutMetrics.indent, y);
        this.presetPicker = new TaskPaneMenu(ImageLoader.getIcon(5893), 0, 0, 0x40000000);
        this.presetPicker.setToolTipText("锐化和柔化");
        this.presetPicker.putClientProperty("help", "锐化和柔化");
        EBeanUtilities.added(this.presetPicker, this, presetRowLabelWidth + LayoutMetrics.indent * 2, y, SizeConstants.metric1, SizeConstants.metric2);
        presetLabel.setLabelFor(this.presetPicker);
        sharpenAction = new EAction();
        y += SizeConstants.metric2 + LayoutMetrics.rowGap;
        sharpenRowY = y;
        final MnemonicLabel sharpenNameLabel = new MnemonicLabel("清晰度");
        EBeanUtilities.added(sharpenNameLabel, this, x + LayoutMetrics.indent, y, fm.stringWidth("清晰度"), LayoutMetrics.lineHeight);
        int baseX = sliderRowLabelWidth;
        int sliderW = ComboSizes.comboRadius - LayoutMetrics.indent * 2;
        // The sharpen slider covers the signed range, so it gets a centered slider UI, unlike the
        // brightness and contrast sliders below.
        sharpenSlider = new Slider(0, -100, 100, -100);
        sharpenSlider.setPaintTicks(true);
        sharpenSlider.addChangeListener(this);
        sharpenSlider.addMouseListener(this);
        final SliderUI sliderUI = new SliderUI(sharpenSlider);
        sliderUI.setCentered(true);
        sharpenSlider.setUI(sliderUI);
        sharpenSlider.setOpaque(false);
        EBeanUtilities.added(sharpenSlider, this, baseX, y, SizeConstants.metric5, SizeConstants.metric6);
        sharpenSpinner = new ESpinner(0.0, 1.0, SizeConstants.metric3, 2, "%", this);
        // Limits typed sharpness to -100..100 percent, matching the slider and the ±50 preset
        // values.
        sharpenSpinner.setLimit(-100.0, 100.0, true, false, 0.0);
        sharpenSpinner.enableCheck();
        sharpenSpinner.enableBlank();
        sharpenSpinner.addDocumentListener();
        sharpenSpinner.added(this, x * 2 + baseX + sliderW + LayoutMetrics.indent * 2, y);
        sharpenNameLabel.setLabelFor(sharpenSpinner);

        y += LayoutMetrics.lineHeight + LayoutMetrics.rowGap;
        String title2 = "亮度和对比度";
        final ETitle eTitle2 = new ETitle(title2, EBeanUtilities.getTextWidth(title2, UIConstants.FONT, 0, 0));
        eTitle2.added(this, x, y);
        y += LayoutMetrics.lineHeight + LayoutMetrics.rowGap;
        effectRowY = y;
        effectLabel = new MnemonicLabel("预设(E):");
        effectLabel.setDisplayedMnemonic('E');
        effectLabel.added(this, x + LayoutMetrics.indent, y);
        effectPicker = new TaskPaneMenu(ImageLoader.getIcon(5892), 0, 0, 0x40000000);
        effectPicker.setToolTipText("亮度和对比度");
        EBeanUtilities.added(effectPicker, this, presetRowLabelWidth + LayoutMetrics.indent * 2, y, SizeConstants.metric1, SizeConstants.metric2);
        effectLabel.setLabelFor(effectPicker);
        brightnessAction = new EAction();
        y += SizeConstants.metric2 + LayoutMetrics.rowGap;
        brightnessRowY = y;
        final MnemonicLabel brightnessLabel = new MnemonicLabel("亮度(B):");
        brightnessLabel.setDisplayedMnemonic('B');
        EBeanUtilities.added(brightnessLabel, this, x + LayoutMetrics.indent, y, brightnessLabel.getWidth(), LayoutMetrics.lineHeight);
        int baseXb = sliderRowLabelWidth;
        int sliderWb = 0;
        brightnessSlider = new Slider(0, 0, 100, sliderWb);
        brightnessSlider.setPaintTicks(true);
        brightnessSlider.addChangeListener(this);
        brightnessSlider.addMouseListener(this);
        brightnessSlider.setUI(new SliderUI(brightnessSlider));
        brightnessSlider.setOpaque(false);
        EBeanUtilities.added(brightnessSlider, this, baseXb, y, SizeConstants.metric5, SizeConstants.metric6);
        // Stored so the contrast spinner lands at the same x as the brightness spinner and the two
        // columns align.
        int brightnessSpinnerX = baseXb + ComboSizes.comboRadius + LayoutMetrics.indent * 2;
        brightnessSpinner = new ESpinner(0.0, 1.0, SizeConstants.metric3, 2, "%", this);
        brightnessSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        brightnessSpinner.enableCheck();
        brightnessSpinner.enableBlank();
        brightnessSpinner.addDocumentListener();
        brightnessSpinner.added(this, baseXb + ComboSizes.comboRadius + LayoutMetrics.indent * 2, y);
        brightnessLabel.setLabelFor(brightnessSpinner);
        // The contrast row is spaced by field height plus two gaps, while the other rows use line
        // height plus one gap.
        y += LayoutMetrics.fieldHeight + LayoutMetrics.rowGap * 2;
        contrastRowY = y;
        final MnemonicLabel contrastLabel = new MnemonicLabel("对比度(C):");
        contrastLabel.setDisplayedMnemonic('C');
        EBeanUtilities.added(contrastLabel, this, x + LayoutMetrics.indent, y, contrastLabel.getWidth(), LayoutMetrics.lineHeight);
        contrastSlider = new Slider(0, 0, 100, sliderWb);
        contrastSlider.setPaintTicks(true);
        contrastSlider.addChangeListener(this);
        contrastSlider.addMouseListener(this);
        contrastSlider.setUI(new SliderUI(contrastSlider));
        contrastSlider.setOpaque(false);
        EBeanUtilities.added(contrastSlider, this, baseXb, y, SizeConstants.metric5, SizeConstants.metric6);
        contrastSpinner = new ESpinner(0.0, 1.0, SizeConstants.metric3, 2, "%", this);
        contrastSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        contrastSpinner.enableCheck();
        contrastSpinner.enableBlank();
        contrastSpinner.addDocumentListener();
        contrastSpinner.added(this, brightnessSpinnerX, y);
        contrastLabel.setLabelFor(contrastSpinner);
        // Reset and compress buttons are stacked at the left margin. The y after the compress
        // button is the panel's fixed height.
        y += SizeConstants.metric4 + LayoutMetrics.rowGap;
        resetButton = new EButton("重置(R)", 'R');
        EBeanUtilities.added(resetButton, this, x, y, SizeConstants.metric8, SizeConstants.metric9);
        y += SizeConstants.metric9 + UIConstants.DPIAdjust(8);
        compressButton = new EButton("压缩(M)", 'M');
        EBeanUtilities.added(compressButton, this, x, y, SizeConstants.metric8, SizeConstants.metric9);
        y += SizeConstants.metric9;
        panelHeight = y;
    }

    /**
     * Decides whether the controls are usable for the current selection, loads the values, and
     * then resets the modification baseline. When getSelectedChildren returns null, everything is
     * disabled and the method returns before populating or capturing, so the previous snapshot
     * stays.
     */
    public void refreshFromSelection() {
        selectedObjects = application.getShapeMediator().getSelectedObjects();
        ISolidObject[] selectedChildren = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if (selectedChildren == null) {
            setControlsEnabled(true);
            return;
        }
        boolean disabled = true;
        // A single child enables the controls only when it is a content object and not a group.
        if (selectedChildren.length == 1) {
            if (AttLibUtil.containsContentObject(selectedChildren) && selectedChildren[0] != null && !selectedChildren[0].isGroup()) {
                disabled = false;
            }
        } else {
            ISolidObject[] contentObjects = AttLibUtil.getContentObjects(selectedChildren);
            // With several children whose root parent is not a group, the top-level selection is
            // scanned for pictures. Controls stay enabled only when exactly one picture is found,
            // so two pictures give validCount 2 and stay disabled.
            ISolidObject parent = ShapeObjectUtils.getRootParent(selectedChildren[0]);
            if (parent == null || !parent.isGroup()) {
                if (contentObjects != null) {
                    compressButton.setEnabled(true);
                    int validCount = 0;
                    boolean hasCameraOrScan = false;
                    int i = 0;
                    for (int j = selectedObjects.length; i < j; i++) {
                        if (AttLibUtil.isPicture(selectedObjects[i])) {
                            validCount++;
                            // Hitting a picture with object type 5 or 6 stops the scan and keeps
                            // everything disabled, whatever the count so far.
                            if (selectedObjects[i].getObjectType() == 5 || selectedObjects[i].getObjectType() == 6) {
                                hasCameraOrScan = true;
                                break;
                            }
                        }
                    }
                    if (hasCameraOrScan) {
                        disabled = true;
                    } else {
                        disabled = validCount != 1;
                    }
                }
            } else if (contentObjects != null) {
                disabled = false;
            }
        }
        // This call also sets the compress button again, so its final state follows disabled, not
        // the earlier setEnabled(true).
        setControlsEnabled(disabled);
        stateController.populateSharpenPanel(this);
        // For application type 1, if the active text editor refuses edits to the selection, every
        // control is disabled after population.
        if (application.getAppType() == 1) {
            TextEditor editor = EditorHelper.getActiveEditor(application);
            if (editor != null && !LockedTextHelper.canEditSelection(editor, false)) {
                setControlsEnabled(true);
            }
        }
        // The reset button reflects the loaded values. captureState makes those values the
        // baseline, so isModified reports only what the user changes afterwards.
        updateResetButton();
        captureState();
    }

    /**
     * Focus and key listeners go on each spinner's editor field, not the spinner itself, because
     * focusLost and keyPressed compare the source against getEditor(). Menu choices from both
     * pickers arrive in actionPerformed.
     */
    private void bindListeners() {
        resetButton.addActionListener(this);
        compressButton.addActionListener(this);
        sharpenSpinner.getEditor().addFocusListener(this);
        brightnessSpinner.getEditor().addFocusListener(this);
        contrastSpinner.getEditor().addFocusListener(this);
        sharpenSpinner.getEditor().addKeyListener(this);
        brightnessSpinner.getEditor().addKeyListener(this);
        contrastSpinner.getEditor().addKeyListener(this);
        presetPicker.setActionListener(this);
        effectPicker.setActionListener(this);
    }

    /**
     * Repositions only while the owner's toggle button is selected. The slider width is what
     * remains after the label gap and the spinner, but never less than metric7. For example, a
     * component width of 300, a spinner width of 60 and a gap of 80 give a 160 slider with the
     * spinner at 240, right-aligned.
     */
    public void resizeLayout(int maxWidth) {
        if (owner.getToggleButton().isSelected()) {
            setSize(maxWidth, panelHeight);
            int componentWidth = getWidth() - UIConstants.DPIAdjust(46);
            final FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
            String[] sliders = new String[]{"清晰度", "亮度(B):", "对比度(C):"};
            int gap = SwingUtils.maxStringWidth(sliders, fontMetrics, 0) + LayoutMetrics.indent * 4;
            int sliderWidth = componentWidth - SizeConstants.metric3 - gap;
            // Clamping makes the two branches below meet: at exactly metric7, gap + sliderWidth
            // equals componentWidth - metric3, so both give the same x.
            if (sliderWidth <= SizeConstants.metric7) {
                sliderWidth = SizeConstants.metric7;
            }
            int spinnerX;
            int pickerX;
            // When clamped, the spinner follows the slider and may overflow the right edge. The
            // picker keeps its right edge aligned with the spinner's.
            if (sliderWidth <= SizeConstants.metric7) {
                spinnerX = gap + sliderWidth;
                pickerX = spinnerX + SizeConstants.metric3 - SizeConstants.metric1;
            } else {
                spinnerX = componentWidth - SizeConstants.metric3;
                pickerX = componentWidth - SizeConstants.metric1;
            }
            // Small DPI-scaled offsets (pickers 2 up, sliders 4 down, spinners 1 up) line the
            // taller and shorter controls up against the same row top.
            EBeanUtilities.setBounds(presetPicker, this, pickerX, presetRowY - UIConstants.DPIAdjust(2), SizeConstants.metric1, SizeConstants.metric2);
            EBeanUtilities.setBounds(sharpenSlider, this, gap, sharpenRowY + UIConstants.DPIAdjust(4), sliderWidth, SizeConstants.metric6);
            EBeanUtilities.setBounds(sharpenSpinner, this, spinnerX, sharpenRowY - UIConstants.DPIAdjust(1), SizeConstants.metric3, SizeConstants.metric4);
            EBeanUtilities.setBounds(effectPicker, this, pickerX, effectRowY - UIConstants.DPIAdjust(2), SizeConstants.metric1, SizeConstants.metric2);
            EBeanUtilities.setBounds(brightnessSlider, this, gap, brightnessRowY + UIConstants.DPIAdjust(4), sliderWidth, SizeConstants.metric6);
            EBeanUtilities.setBounds(brightnessSpinner, this, spinnerX, brightnessRowY - UIConstants.DPIAdjust(1), SizeConstants.metric3, SizeConstants.metric4);
            EBeanUtilities.setBounds(contrastSlider, this, gap, contrastRowY + UIConstants.DPIAdjust(4), sliderWidth, SizeConstants.metric6);
            EBeanUtilities.setBounds(contrastSpinner, this, spinnerX, contrastRowY - UIConstants.DPIAdjust(1), SizeConstants.metric3, SizeConstants.metric4);
        }
    }

    /**
     * Fixed height set by buildLayout; resizeLayout never changes it.
     */
    public int getPanelHeight() {
        return panelHeight;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
    }

    /**
     * Spinner edits push their value into the slider and update the preset highlight. Slider moves
     * push into the spinner, recompute its blank flag, clear flag B and refresh the reset button.
     * Both paths then apply and re-snapshot. Flag B is set first and cleared again on the slider
     * path or when applyChanges finds nothing modified.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        UiState.setFlagB(true);
        if (e.getSource() instanceof ESpinner) {
            if (e.getSource() == sharpenSpinner) {
                syncSharpenSlider();
                syncSharpenPreset();
            } else {
                if (e.getSource() == brightnessSpinner) {
                    syncBrightnessSlider();
                } else if (e.getSource() == contrastSpinner) {
                    syncContrastSlider();
                }
                // Brightness and contrast share one preset grid, so a change to either spinner
                // re-evaluates the combined preset.
                syncBrightnessPreset();
            }
        } else if (e.getSource() instanceof Slider) {
            UiState.setFlagB(false);
            if (e.getSource() == sharpenSlider) {
                int sharpenValue = sharpenSlider.getValue();
                sharpenSpinner.setValue(sharpenValue);
                // Setting a value from the slider normally fills the text, so the blank state is
                // recomputed here instead of assumed.
                sharpenBlank = "".equals(sharpenSpinner.getEditor().getText());
                syncSharpenPreset();
            } else {
                if (e.getSource() == brightnessSlider) {
                    int brightnessValue = brightnessSlider.getValue();
                    brightnessSpinner.setValue(brightnessValue);
                    brightnessBlank = "".equals(brightnessSpinner.getEditor().getText());
                } else if (e.getSource() == contrastSlider) {
                    int contrastValue = contrastSlider.getValue();
                    contrastSpinner.setValue(contrastValue);
                    contrastBlank = "".equals(contrastSpinner.getEditor().getText());
                }
                syncBrightnessPreset();
            }
            updateResetButton();
        }
        // captureState runs after applyChanges so the next event is compared against the values
        // just applied, not the ones loaded at refresh.
        applyChanges();
        captureState();
    }

    /**
     * Maps the sharpen value to preset 1..5 for -50, -25, 0, 25 and 50. The double is truncated
     * toward zero first, so 25.7 selects 4 and -25.5 selects 2. Any other value, such as 10,
     * selects -1 and no preset is highlighted.
     */
    private void syncSharpenPreset() {
        double sharpenValue = (double) sharpenSpinner.getValue();
        switch ((int) sharpenValue) {
            case -50:
                sharpenAction.setSelectedIndex(1);
                return;
            case -25:
                sharpenAction.setSelectedIndex(2);
                return;
            case 0:
                sharpenAction.setSelectedIndex(3);
                return;
            case 25:
                sharpenAction.setSelectedIndex(4);
                return;
            case 50:
                sharpenAction.setSelectedIndex(5);
                return;
            default:
                sharpenAction.setSelectedIndex(-1);
        }
    }

    /**
     * The chain is equivalent to 100 + 5 * (contrast / 10 - 3) + (brightness / 10 - 3) for values
     * 30..70 in steps of 10. Brightness 60 with contrast 40 gives 108. Any pair off that grid
     * selects -1. Both values are truncated to int before comparing.
     */
    private void syncBrightnessPreset() {
        final int brightnessValue = (int) brightnessSpinner.getValue();
        final int contrastValue = (int) contrastSpinner.getValue();

        if (brightnessValue == 30 && contrastValue == 30) {
            brightnessAction.setSelectedIndex(100);
        } else if (brightnessValue == 40 && contrastValue == 30) {
            brightnessAction.setSelectedIndex(101);
        } else if (brightnessValue == 50 && contrastValue == 30) {
            brightnessAction.setSelectedIndex(102);
        } else if (brightnessValue == 60 && contrastValue == 30) {
            brightnessAction.setSelectedIndex(103);
        } else if (brightnessValue == 70 && contrastValue == 30) {
            brightnessAction.setSelectedIndex(104);
        } else if (brightnessValue == 30 && contrastValue == 40) {
            brightnessAction.setSelectedIndex(105);
        } else if (brightnessValue == 40 && contrastValue == 40) {
            brightnessAction.setSelectedIndex(106);
        } else if (brightnessValue == 50 && contrastValue == 40) {
            brightnessAction.setSelectedIndex(107);
        } else if (brightnessValue == 60 && contrastValue == 40) {
            brightnessAction.setSelectedIndex(108);
        } else if (brightnessValue == 70 && contrastValue == 40) {
            brightnessAction.setSelectedIndex(109);
        } else if (brightnessValue == 30 && contrastValue == 50) {
            brightnessAction.setSelectedIndex(110);
        } else if (brightnessValue == 40 && contrastValue == 50) {
            brightnessAction.setSelectedIndex(111);
        } else if (brightnessValue == 50 && contrastValue == 50) {
            brightnessAction.setSelectedIndex(112);
        } else if (brightnessValue == 60 && contrastValue == 50) {
            brightnessAction.setSelectedIndex(113);
        } else if (brightnessValue == 70 && contrastValue == 50) {
            brightnessAction.setSelectedIndex(114);
        } else if (brightnessValue == 30 && contrastValue == 60) {
            brightnessAction.setSelectedIndex(115);
        } else if (brightnessValue == 40 && contrastValue == 60) {
            brightnessAction.setSelectedIndex(116);
        } else if (brightnessValue == 50 && contrastValue == 60) {
            brightnessAction.setSelectedIndex(117);
        } else if (brightnessValue == 60 && contrastValue == 60) {
            brightnessAction.setSelectedIndex(118);
        } else if (brightnessValue == 70 && contrastValue == 60) {
            brightnessAction.setSelectedIndex(119);
        } else if (brightnessValue == 30 && contrastValue == 70) {
            brightnessAction.setSelectedIndex(120);
        } else if (brightnessValue == 40 && contrastValue == 70) {
            brightnessAction.setSelectedIndex(121);
        } else if (brightnessValue == 50 && contrastValue == 70) {
            brightnessAction.setSelectedIndex(122);
        } else if (brightnessValue == 60 && contrastValue == 70) {
            brightnessAction.setSelectedIndex(123);
        } else if (brightnessValue == 70 && contrastValue == 70) {
            brightnessAction.setSelectedIndex(124);
        } else {
            brightnessAction.setSelectedIndex(-1);
        }
    }

    /**
     * Reset is disabled only at exactly 0, 50 and 50, which are the values the reset action
     * writes, so pressing reset always leaves it disabled.
     */
    public void updateResetButton() {
        if (sharpenSpinner.getValue() == 0.0 && brightnessSpinner.getValue() == 50.0 && contrastSpinner.getValue() == 50.0) {
            resetButton.setEnabled(false);
        } else {
            resetButton.setEnabled(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        UiState.setFlagB(true);
        Object source = e.getSource();
        // Each control's change listener, and each spinner's document listener, is removed around
        // its setValue. This keeps the six writes from re-entering stateChanged and applying
        // intermediate states; one applyChanges runs at the end.
        if (source == resetButton) {
            this.sharpenBlank = false;
            this.brightnessBlank = false;
            this.contrastBlank = false;
            sharpenSpinner.removeChangeListener(this);
            sharpenSpinner.removeDocumentListener();
            sharpenSpinner.setValue(0.0);
            sharpenSpinner.addChangeListener(this);
            sharpenSpinner.addDocumentListener();
            sharpenSlider.removeChangeListener(this);
            sharpenSlider.setValue(0);
            sharpenSlider.addChangeListener(this);
            brightnessSpinner.removeChangeListener(this);
            brightnessSpinner.removeDocumentListener();
            brightnessSpinner.setValue(50.0);
            brightnessSpinner.addChangeListener(this);
            brightnessSpinner.addDocumentListener();
            brightnessSlider.removeChangeListener(this);
            brightnessSlider.setValue(50);
            brightnessSlider.addChangeListener(this);
            contrastSpinner.removeChangeListener(this);
            contrastSpinner.removeDocumentListener();
            contrastSpinner.setValue(50.0);
            contrastSpinner.addChangeListener(this);
            contrastSpinner.addDocumentListener();
            contrastSlider.removeChangeListener(this);
            contrastSlider.setValue(50);
            contrastSlider.addChangeListener(this);
            resetButton.setEnabled(false);
            syncSharpenPreset();
            syncBrightnessPreset();
            applyChanges();
        } else if (source == compressButton) {
            ISolidObject[] selChildren = this.selectedObjects;
            CompressPictureDialog dialog = new CompressPictureDialog(this.application, this.application.getMainFrame(), selChildren);
            dialog.show();
            dialog.dispose();
            dialog = null;
        } else if (source instanceof EMenuItem) {
            int index = ((EMenuItem)source).order;
            // When the picker itself is the source, its menus are rebuilt so the preview icons and
            // checked entry match the current selection.
            if (source instanceof TaskPaneMenu) {
                buildMenus(selectedObjects);
                this.owner.getMenuController().prepareMenu(selectedObjects);
            }
            // Sharpen presets are numbered from 1, brightness/contrast presets from 100
            if (index < '\u0064' && index > 0) {
                // Preset 4, for example, reads sharpenIcons[3] and sets the spinner to that value
                // before the slider is synced from it.
                sharpenSpinner.setValue(this.sharpenIcons[index - 1]);
                syncSharpenSlider();
                sharpenAction.setSelectedIndex(index);
                sharpenAction.setProperty(2, index, true);
                applyChanges();
            } else if (index >= '\u0064') {
                // Preset 108 reads element 8 from both the brightness and contrast tables, so one
                // choice sets both spinners.
                brightnessSpinner.setValue(this.brightnessIcons[index - 100]);
                syncBrightnessSlider();
                contrastSpinner.setValue(this.contrastIcons[index - 100]);
                syncContrastSlider();
                brightnessAction.setSelectedIndex(index);
                brightnessAction.setProperty(2, index, true);
                applyChanges();
            }
            updateResetButton();
        }
        // After every action, focus returns to the active text editor, or else to the shape view,
        // so keyboard input goes back to the document.
        captureState();
        final TextEditor editor = EditorHelper.getActiveEditor(this.application);
        if (editor != null) {
            editor.requestFocusInWindow();
        } else {
            this.application.getShapeMediator().restoreFocus();
        }
    }

    /**
     * Records the values, preset indices and reset state that isModified compares against. It must
     * run after each apply or load, or old differences would be applied again.
     */
    private void captureState() {
        savedSharpenValue = (float) sharpenSpinner.getValue();
        savedBrightness = (int) brightnessSpinner.getValue();
        savedContrast = (int) contrastSpinner.getValue();
        savedSharpenIndex = sharpenAction.getSelectedIndex();
        savedBrightnessIndex = brightnessAction.getSelectedIndex();
        savedResetEnabled = resetButton.isEnabled();
    }

    /**
     * Recomputes the blank flag from the editor text and leaves the slider alone while the text is
     * empty. The change listener is removed around setValue so the slider's event does not loop
     * back into the spinner.
     */
    private void syncSharpenSlider() {
        int value = (int) sharpenSpinner.getValue();
        sharpenBlank = "".equals(sharpenSpinner.getEditor().getText());
        if (sharpenBlank) {
            return;
        }
        sharpenSlider.removeChangeListener(this);
        sharpenSlider.setValue(value);
        sharpenSlider.addChangeListener(this);
    }

    private void syncBrightnessSlider() {
        int value = (int) brightnessSpinner.getValue();
        brightnessBlank = "".equals(brightnessSpinner.getEditor().getText());
        if (brightnessBlank) {
            return;
        }
        brightnessSlider.removeChangeListener(this);
        brightnessSlider.setValue(value);
        brightnessSlider.addChangeListener(this);
    }

    private void syncContrastSlider() {
        int value = (int) contrastSpinner.getValue();
        contrastBlank = "".equals(contrastSpinner.getEditor().getText());
        if (contrastBlank) {
            return;
        }
        contrastSlider.removeChangeListener(this);
        contrastSlider.setValue(value);
        contrastSlider.addChangeListener(this);
    }

    /**
     * The argument means disabled: true turns all twelve labels, pickers, spinners, sliders and
     * buttons off, and false turns them on.
     */
    private void setControlsEnabled(boolean disabled) {
        presetLabel.setEnabled(!disabled);
        effectLabel.setEnabled(!disabled);
        presetPicker.setEnabled(!disabled);
        effectPicker.setEnabled(!disabled);
        sharpenSpinner.setEnabled(!disabled);
        brightnessSpinner.setEnabled(!disabled);
        contrastSpinner.setEnabled(!disabled);
        sharpenSlider.setEnabled(!disabled);
        brightnessSlider.setEnabled(!disabled);
        contrastSlider.setEnabled(!disabled);
        resetButton.setEnabled(!disabled);
        compressButton.setEnabled(!disabled);
    }

    /**
     * Detaches every listener this panel added and drops all references, including the state
     * controller and menu groups. Afterwards most methods here would fail on null fields, so it
     * must be the last call on the panel; willBeRemoved triggers it.
     */
    protected void releaseResources() {
        removeAll();
        this.application = null;
        this.host = null;
        this.owner = null;
        if (this.presetLabel != null) {
            this.presetLabel.removeAll();
        }
        this.presetLabel = null;
        if (this.presetPicker != null) {
            this.presetPicker.removeActionListener(this);
            this.presetPicker.removeAll();
        }
        this.presetPicker = null;
        if (this.effectLabel != null) {
            this.effectLabel.removeAll();
        }
        this.effectLabel = null;
        if (this.effectPicker != null) {
            this.effectPicker.removeActionListener(this);
            this.effectPicker.removeAll();
        }
        this.effectPicker = null;
        if (this.sharpenSpinner != null) {
            this.sharpenSpinner.removeChangeListener(this);
            this.sharpenSpinner.getEditor().removeFocusListener(this);
            this.sharpenSpinner.getEditor().removeKeyListener(this);
            this.sharpenSpinner.removeDocumentListener();
            this.sharpenSpinner.clearReference();
            this.sharpenSpinner.removeAll();
        }
        this.sharpenSpinner = null;
        if (this.sharpenSlider != null) {
            this.sharpenSlider.removeChangeListener(this);
            this.sharpenSlider.removeMouseListener(this);
            this.sharpenSlider.removeAll();
        }
        this.sharpenSlider = null;
        if (this.brightnessSlider != null) {
            this.brightnessSlider.removeChangeListener(this);
            this.brightnessSlider.removeMouseListener(this);
            this.brightnessSlider.removeAll();
        }
        this.brightnessSlider = null;
        if (this.brightnessSpinner != null) {
            this.brightnessSpinner.removeChangeListener(this);
            this.brightnessSpinner.getEditor().removeFocusListener(this);
            this.brightnessSpinner.getEditor().removeKeyListener(this);
            this.brightnessSpinner.removeDocumentListener();
            this.brightnessSpinner.clearReference();
            this.brightnessSpinner.removeAll();
        }
        this.brightnessSpinner = null;
        if (this.contrastSlider != null) {
            this.contrastSlider.removeChangeListener(this);
            this.contrastSlider.removeMouseListener(this);
            this.contrastSlider.removeAll();
        }
        this.contrastSlider = null;
        if (this.contrastSpinner != null) {
            this.contrastSpinner.removeChangeListener(this);
            this.contrastSpinner.getEditor().removeFocusListener(this);
            this.contrastSpinner.getEditor().removeKeyListener(this);
            this.contrastSpinner.removeDocumentListener();
            this.contrastSpinner.clearReference();
            this.contrastSpinner.removeAll();
        }
        this.contrastSpinner = null;
        if (this.resetButton != null) {
            this.resetButton.removeActionListener(this);
            this.resetButton.clearReference();
            this.resetButton.removeAll();
        }
        this.resetButton = null;
        if (this.compressButton != null) {
            this.compressButton.removeActionListener(this);
            this.compressButton.clearReference();
            this.compressButton.removeAll();
        }
        this.compressButton = null;
        this.sharpenAction = null;
        this.brightnessAction = null;
        this.sharpenLabels = null;
        this.brightnessLabels = null;
        this.sharpenIcons = null;
        this.brightnessIcons = null;
        this.contrastIcons = null;
        this.selectedObjects = null;
        if (this.stateController != null) {
            this.stateController.release();
            this.stateController = null;
        }
        this.sharpenMenuData = null;
        this.brightnessMenuData = null;
        if (this.sharpenMenuGroup != null) {
            this.sharpenMenuGroup.clearReference();
            this.sharpenMenuGroup.removeAll();
        }
        this.sharpenMenuGroup = null;
        if (this.brightnessMenuGroup != null) {
            this.brightnessMenuGroup.clearReference();
            this.brightnessMenuGroup.removeAll();
        }
        this.brightnessMenuGroup = null;
    }

    /**
     * Inverts its argument for setControlsEnabled, so true makes the controls usable.
     */
    public void setInteractive(boolean editable) {
        setControlsEnabled(!editable);
    }

    /**
     * Takes a fraction: 0.25 shows 25 percent. Anything below -1, such as the -1000 that
     * getSharpenValue returns for blank, empties the editor, and syncSharpenSlider then sets the
     * blank flag from that empty text.
     */
    public void setSharpenValue(float value) {
        if (value < -1.0f) {
            this.sharpenSpinner.getEditor().setText("");
        } else {
            this.sharpenSpinner.setValue(value * 100.0f);
            this.sharpenBlank = false;
        }
        syncSharpenSlider();
        syncSharpenPreset();
        updateResetButton();
    }

    /**
     * Inverse of setSharpenValue: 25 in the spinner returns 0.25, and a blank field returns -1000.
     */
    public float getSharpenValue() {
        return this.sharpenBlank ? -1000.0f : (float) this.sharpenSpinner.getValue() / 100.0f;
    }

    /**
     * Returns -1 for a blank field, which setBrightnessValue in turn treats as blank.
     */
    public int getBrightnessValue() {
        return this.brightnessBlank ? -1 : (int) this.brightnessSpinner.getValue();
    }

    public int getContrastValue() {
        return this.contrastBlank ? -1 : (int) this.contrastSpinner.getValue();
    }

    /**
     * A negative value empties the field. Unlike setContrastValue, this does not refresh the
     * preset highlight, so callers setting both should set contrast last.
     */
    public void setBrightnessValue(int value) {
        if (value < 0) {
            this.brightnessSpinner.getEditor().setText("");
        } else {
            this.brightnessSpinner.setValue((double) value);
            this.brightnessBlank = false;
        }
        syncBrightnessSlider();
    }

    /**
     * A negative value empties the field. It refreshes the combined brightness and contrast
     * preset, which reads both spinners.
     */
    public void setContrastValue(int value) {
        if (value < 0) {
            this.contrastSpinner.getEditor().setText("");
        } else {
            this.contrastSpinner.setValue((double) value);
            this.contrastBlank = false;
        }
        syncContrastSlider();
        syncBrightnessPreset();
    }

    /**
     * Returns true when a non-blank field's preset index or integer value differs from the last
     * captureState, or when the reset button's enabled state changed. Spinner values are truncated
     * to int before comparing, and blank fields never count.
     */
    protected boolean isModified() {
        if (this.savedSharpenIndex != this.sharpenAction.getSelectedIndex() && !this.sharpenBlank) {
            return true;
        }
        if (this.savedBrightnessIndex != this.brightnessAction.getSelectedIndex() && !this.brightnessBlank) {
            return true;
        }
        if (this.savedSharpenValue != (double) ((int) this.sharpenSpinner.getValue()) && !this.sharpenBlank) {
            return true;
        }
        if (this.savedBrightness != (double) ((int) this.brightnessSpinner.getValue()) && !this.brightnessBlank) {
            return true;
        }
        if ((double) this.savedContrast != (int) this.contrastSpinner.getValue() && !this.contrastBlank) {
            return true;
        }
        return this.savedResetEnabled != this.resetButton.isEnabled();
    }

    @Override
    public JComponent getComponent() {
        // No separate component is supplied; null is returned.
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        // Removal from the task pane is the point at which this panel releases its controls and
        // listeners.
        releaseResources();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int key, Object value) {
        return null;
    }

    /**
     * Reads the selection again from the mediator instead of using selObjs. It renders preview
     * icons for the content objects, and each menu array keeps two leading slots before the
     * icon-and-label pairs. If rendering returns null, those entries stay null. Existing groups
     * are removed from the pickers before the new ones are added.
     */
    public void buildMenus(ISolidObject[] selObjs) {
        ISolidObject[] objs = AttLibUtil.getContentObjects(ShapeObjectUtils.getSelectedChildren(this.application.getShapeMediator().getSelectedObjects()));
        ImageIcon[] icons = IconStyles.renderIconVariants(objs, 0, sharpenIcons);
        ImageIcon[] brightContrastIcons = IconStyles.renderIconVariants(objs, 1, new Object[]{brightnessIcons, contrastIcons});
        int numSharpen = sharpenLabels.length;
        int numBrightness = brightnessLabels.length;
        Object[] sharpenArray = new Object[numSharpen + 2];
        Object[] brightnessArray = new Object[numBrightness + 2];
        // Slot 1 of both arrays holds 6 when UIConstants.OS is 1 and 5 otherwise.
        if (UIConstants.OS == 1) {
            sharpenArray[1] = 6;
            brightnessArray[1] = 6;
        } else {
            sharpenArray[1] = 5;
            brightnessArray[1] = 5;
        }
        if (icons != null) {
            for (int i = 2; i < sharpenArray.length; i++) {
                sharpenArray[i] = new Object[]{icons[i - 2], sharpenLabels[i - 2]};
            }
        }
        if (brightContrastIcons != null) {
            for (int j = 2; j < brightnessArray.length; j++) {
                brightnessArray[j] = new Object[]{brightContrastIcons[j - 2], brightnessLabels[j - 2]};
            }
        }
        if (this.sharpenMenuGroup != null) {
            this.presetPicker.removeAll();
        }
        if (this.brightnessMenuGroup != null) {
            this.effectPicker.removeAll();
        }
        // The action objects are attached to the menu data, so the entry that setSelectedIndex
        // chooses is the one the menu marks. This panel is the group's listener, so choices come
        // back to actionPerformed.
        this.sharpenMenuData = MenuData.create(-1, -1, 0x8000, null, 256, 0, sharpenArray);
        this.sharpenMenuData.modify(0, 30, (char)1);
        this.sharpenMenuData.modify(1, this.sharpenAction, (char)0);
        this.sharpenMenuGroup = new MenuGroup(null, this.sharpenMenuData, this);
        this.brightnessMenuData = MenuData.create(-1, -1, 0x8000, null, 25600, 0, brightnessArray);
        this.brightnessMenuData.modify(0, 30, (char)1);
        this.brightnessMenuData.modify(1, this.brightnessAction, (char)0);
        this.brightnessMenuGroup = new MenuGroup(null, this.brightnessMenuData, this);
        this.effectPicker.add(this.brightnessMenuGroup);
        this.presetPicker.add(this.sharpenMenuGroup);
    }

    /**
     * Checks contrast, then brightness, then sharpen; the || chain stops at the first spinner
     * reporting an error. A sharpen field holding only "-" is not checked, so a negative value can
     * be typed a character at a time. On error flag A is set and nothing is written.
     */
    private void applyChanges() {
        boolean hasError = ShapePropertyState.showSpinnerError(contrastSpinner)
                || ShapePropertyState.showSpinnerError(brightnessSpinner)
                || (!sharpenSpinner.getEditor().getText().equals("-") && ShapePropertyState.showSpinnerError(sharpenSpinner));
        if (hasError) {
            UiState.setFlagA(true);
            return;
        }
        // Only a real difference from the snapshot writes to the selection, fires a state change
        // event for it and resynchronizes the mediator. Otherwise flag B is cleared.
        if (this.isModified()) {
            IShapeMediator shapeMediator = this.application.getShapeMediator();
            stateController.applySharpenPanel(this);
            updateResetButton();
            shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(shapeMediator.getView(), this.selectedObjects, false, 0x90));
            shapeMediator.synchronizeState(this.selectedObjects);
        } else {
            UiState.setFlagB(false);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * When the field losing focus has error type 0, its spinner's value is set to itself, so the
     * typed value goes through the same setValue path as other edits.
     */
    @Override
    public void focusLost(FocusEvent e) {
        Object s = e.getSource();
        if (s == sharpenSpinner.getEditor() && sharpenSpinner.getErrorType() == 0) {
            sharpenSpinner.setValue(sharpenSpinner.getValue());
        } else if (s == brightnessSpinner.getEditor() && brightnessSpinner.getErrorType() == 0) {
            brightnessSpinner.setValue(brightnessSpinner.getValue());
        } else if (s == contrastSpinner.getEditor() && contrastSpinner.getErrorType() == 0) {
            contrastSpinner.setValue(contrastSpinner.getValue());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Releasing a slider hands focus back to the active text editor, or else to the shape view, as
     * actionPerformed does.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        TextEditor editorActive = EditorHelper.getActiveEditor(this.application);
        if (editorActive != null) {
            editorActive.requestFocusInWindow();
        } else {
            this.application.getShapeMediator().restoreFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object source = e.getSource();
        // Key code 10 is Enter (KeyEvent.VK_ENTER). An empty field first takes its slider's value,
        // then the spinner's value is set to itself as in focusLost.
        if (keyCode == 10) {
            if (source == sharpenSpinner.getEditor()) {
                if ("".equals(sharpenSpinner.getEditor().getText())) {
                    sharpenSpinner.setValue((double)sharpenSlider.getValue());
                }
                sharpenSpinner.setValue(sharpenSpinner.getValue());
            } else if (source == brightnessSpinner.getEditor()) {
                if ("".equals(brightnessSpinner.getEditor().getText())) {
                    brightnessSpinner.setValue((double) brightnessSlider.getValue());
                }
                brightnessSpinner.setValue(brightnessSpinner.getValue());
            } else if (source == contrastSpinner.getEditor()) {
                if ("".equals(contrastSpinner.getEditor().getText())) {
                    contrastSpinner.setValue((double) contrastSlider.getValue());
                }
                contrastSpinner.setValue(contrastSpinner.getValue());
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
