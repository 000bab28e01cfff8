package app.align;

import emo.dialog.texture.ScrollBarUI2;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.interfaces.graphics.IAutoShapeManager;

import emo.dialog.texture.MnemonicLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.props.ColorScheme;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.shape.connector.IconStyles;
import app.shape.edit.ShapeToolbarState;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShadowPanel
extends EPanel
implements ChangeListener,
AdjustmentListener,
ActionListener,
FocusListener {
    ShapeStyleDialog dialog;
    private boolean useAltIcons;
    private TaskPaneMenu presetButton;
    private AutoColorBox presetMenuHelper;
    private MnemonicLabel presetLabel;
    private MnemonicLabel colorLabel;
    private MnemonicLabel transparencyLabel;
    private ESpinner transparencySpinner;
    private JSlider transparencySlider;
    private JScrollBar transparencyScrollBar;
    private MnemonicLabel sizeLabel;
    private ESpinner sizeSpinner;
    private JSlider sizeSlider;
    private JScrollBar sizeScrollBar;
    private MnemonicLabel offsetLabel;
    private ESpinner blurSpinner;
    private JSlider blurSlider;
    private JScrollBar blurScrollBar;
    private MnemonicLabel angleLabel;
    private ESpinner angleSpinner;
    private JSlider angleSlider;
    private JScrollBar angleScrollBar;
    private MnemonicLabel distanceLabel;
    private ESpinner distanceSpinner;
    private JSlider distanceSlider;
    private JScrollBar distanceScrollBar;
    private EAction presetAction;
    private String[] noShadowLabels = new String[]{"\u65e0\u9634\u5f71"};
    private String[] outerPresetNames = new String[]{"\u53f3\u4e0b\u659c\u504f\u79fb", "\u5411\u4e0b\u504f\u79fb", "\u5de6\u4e0b\u659c\u504f\u79fb", "\u5411\u53f3\u504f\u79fb", "\u5c45\u4e2d\u504f\u79fb", "\u5411\u5de6\u504f\u79fb", "\u53f3\u4e0a\u659c\u504f\u79fb", "\u5411\u4e0a\u504f\u79fb", "\u5de6\u4e0a\u659c\u504f\u79fb"};
    private String[] innerPresetNames = new String[]{"\u5185\u90e8\u5de6\u4e0a\u89d2", "\u5185\u90e8\u4e0a\u65b9", "\u5185\u90e8\u53f3\u4e0a\u89d2", "\u5185\u90e8\u5de6\u4fa7", "\u5185\u90e8\u5c45\u4e2d", "\u5185\u90e8\u5411\u53f3", "\u5185\u90e8\u5de6\u4e0b\u89d2", "\u5185\u90e8\u4e0b\u65b9", "\u5185\u90e8\u53f3\u4e0b\u89d2"};
    private String[] perspectivePresetNames = new String[]{"\u5de6\u4e0a\u5bf9\u89d2\u900f\u89c6", "\u53f3\u4e0a\u5bf9\u89d2\u900f\u89c6", "\u9760\u4e0b", "\u5de6\u4e0b\u5bf9\u89d2\u900f\u89c6", "\u53f3\u4e0b\u5bf9\u89d2\u900f\u89c6"};
    private Object[] presetTransparencies = new Object[]{"", new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(0.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(80.0), new Double(80.0), new Double(85.0), new Double(80.0), new Double(80.0)};
    private Object[] presetSizes = new Object[]{"", new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0), new Double(102.0), new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0), "", "", "", "", "", "", "", "", "", new Double(100.0), new Double(100.0), new Double(90.0), new Double(100.0), new Double(100.0)};
    private Object[] presetBlurs = new Object[]{"", new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(5.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(9.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(6.0), new Double(6.0), new Double(12.0), new Double(6.0), new Double(6.0)};
    private Object[] presetAngles = new Object[]{"", new Double(45.0), new Double(90.0), new Double(135.0), new Double(0.0), new Double(0.0), new Double(180.0), new Double(315.0), new Double(270.0), new Double(225.0), new Double(225.0), new Double(270.0), new Double(315.0), new Double(180.0), new Double(0.0), new Double(0.0), new Double(135.0), new Double(90.0), new Double(45.0), new Double(225.0), new Double(315.0), new Double(90.0), new Double(135.0), new Double(45.0)};
    private Object[] presetDistances = new Object[]{"", new Double(3.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(0.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(0.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(0.0), new Double(0.0), new Double(25.0), new Double(1.0), new Double(1.0)};
    private Object[] altPresetTransparencies = new Object[]{"", new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(60.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(5.0), new Double(0.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(50.0), new Double(68.0), new Double(68.0), new Double(75.0), new Double(80.0), new Double(80.0)};
    private Object[] altPresetSizes = new Object[]{"", new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0), new Double(102.0), new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0), "", "", "", "", "", "", "", "", "", new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0), new Double(100.0)};
    private Object[] altPresetBlurs = new Object[]{"", new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(5.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(9.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(5.0), new Double(4.73), new Double(4.73), new Double(5.91), new Double(4.73), new Double(4.73)};
    private Object[] altPresetAngles = new Object[]{"", new Double(45.0), new Double(90.0), new Double(135.0), new Double(0.0), new Double(0.0), new Double(180.0), new Double(315.0), new Double(270.0), new Double(225.0), new Double(225.0), new Double(270.0), new Double(315.0), new Double(180.0), new Double(0.0), new Double(0.0), new Double(135.0), new Double(90.0), new Double(45.0), new Double(128.0), new Double(250.0), new Double(90.0), new Double(25.0), new Double(33.3)};
    private Object[] altPresetDistances = new Object[]{"", new Double(3.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(0.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(3.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(0.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(4.0), new Double(24.4), new Double(15.8), new Double(3.0), new Double(0.0), new Double(0.0)};
    TaskPaneMenu colorButton;
    AppContext2 documentContext;
    Color selectedColor;
    ColorMenuAction shadowColorChooser;
    private int presetIndex = -1;
    private int lastSelectedIndex;
    int lastColorIndex;
    private int lastTransparency;
    private int originalTransparency;
    private float lastSize = 1.0f;
    private float lastBlur;
    private float lastAngle;
    private float lastDistance;
    public static final int CUSTOM_INDEX = 1000;

    public ShadowPanel(AppContext2 userData, EDialog owner, boolean altIcons) {
        this.documentContext = userData;
        this.dialog = (ShapeStyleDialog)owner;
        this.useAltIcons = altIcons;
        this.initComponents();
    }

    private void initComponents() {
        this.createControls();
        this.setDefaults();
        this.initListeners();
    }

    private void createControls() {
        this.setLayout(null);
        FontMetrics fontMetrics = this.getFontMetrics(UIConstants.FONT);
        int x = LayoutMetrics.hGap;
        int y = LayoutMetrics.vGap;
        ELabel eLabel = new ELabel("\u9634\u5f71");
        eLabel.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
        eLabel.added(this, LayoutMetrics.hGap, y);
        y += LayoutMetrics.labelHeight + LayoutMetrics.vGap * 2;
        int buttonX = SwingUtils.maxStringWidth(new String[]{"\u9884\u8bbe(P):", "\u989c\u8272(C)"}, fontMetrics, 0) + LayoutMetrics.hGap * 3;
        String[] labels = new String[]{"\u900f\u660e\u5ea6(T)", "\u5927\u5c0f(S):", "\u865a\u5316(B):", "\u8ddd\u79bb(D):", "\u89d2\u5ea6(A):"};
        int scrollX = LayoutMetrics.hGap * 5 + SwingUtils.maxStringWidth(labels, fontMetrics, 0);
        this.presetLabel = new MnemonicLabel("\u9884\u8bbe(P):");
        this.presetLabel.setDisplayedMnemonic('P');
        this.presetLabel.added(this, x, y);
        ImageIcon icon;
        if (this.useAltIcons) {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5812), LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        } else {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5855), LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        }
        this.presetButton = new TaskPaneMenu(icon, 0, 0, 1073741824);
        this.presetButton.setToolTipText("\u9634\u5f71");
        this.dialog.addFocusListener((FocusListener) this.presetButton);
        this.presetButton.putClientProperty("help", "\u9634\u5f71");
        EBeanUtilities.added(this.presetButton, this, buttonX + LayoutMetrics.hGap * 2, y, ComboSizes.comboGap, ComboSizes.comboItemHeight);
        this.presetLabel.setLabelFor(this.presetButton);
        Object[] noShadowItems = new Object[this.noShadowLabels.length + 2];
        noShadowItems[1] = 1;
        int count = noShadowItems.length;
        for (int index = 2; index < count; ++index) {
            noShadowItems[index] = new Object[]{useAltIcons ? ImageLoader.getIcon(5811) : ImageLoader.getIcon(5854), this.noShadowLabels[index - 2]};
        }
        MenuData data = MenuData.create(-1, -1, 32768, null, 51200, 0, noShadowItems);
        data.modify(0, 30, '\u0001');
        this.presetAction = new EAction();
        data.modify(1, this.presetAction, '\u0000');
        data.modify(5, 11565, '\u0001');
        MenuGroup group = new MenuGroup("\u65e0\u9634\u5f71", data, this);
        this.presetButton.add(group);
        Object[] outerItems = new Object[this.outerPresetNames.length + 2];
        outerItems[1] = 3;
        count = outerItems.length;
        for (int index = 2; index < count; ++index) {
            outerItems[index] = new Object[]{useAltIcons ? ImageLoader.getIcon(5810 + index) : ImageLoader.getIcon(5853 + index), this.outerPresetNames[index - 2]};
        }
        data = MenuData.create(-1, -1, 32768, null, 51456, 0, outerItems);
        data.modify(0, 30, '\u0001');
        data.modify(1, this.presetAction, '\u0000');
        data.modify(5, 11565, '\u0001');
        group = new MenuGroup("\u5916\u90e8", data, this);
        this.presetButton.add(group);
        Object[] innerItems = new Object[this.innerPresetNames.length + 2];
        innerItems[1] = 3;
        count = innerItems.length;
        for (int index = 2; index < count; ++index) {
            innerItems[index] = new Object[]{useAltIcons ? ImageLoader.getIcon(5819 + index) : ImageLoader.getIcon(5862 + index), this.innerPresetNames[index - 2]};
        }
        data = MenuData.create(-1, -1, 32768, null, 53760, 0, innerItems);
        data.modify(0, 30, '\u0001');
        data.modify(1, this.presetAction, '\u0000');
        data.modify(5, 11565, '\u0001');
        group = new MenuGroup("\u5185\u90e8", data, this);
        this.presetButton.add(group);
        Object[] perspectiveItems = new Object[this.perspectivePresetNames.length + 2];
        perspectiveItems[1] = 3;
        count = perspectiveItems.length;
        for (int index = 2; index < count; ++index) {
            perspectiveItems[index] = new Object[]{useAltIcons ? ImageLoader.getIcon(5828 + index) : ImageLoader.getIcon(5871 + index), this.perspectivePresetNames[index - 2]};
        }
        data = MenuData.create(-1, -1, 32768, null, 56064, 0, perspectiveItems);
        data.modify(0, 30, '\u0001');
        data.modify(1, this.presetAction, '\u0000');
        data.modify(5, 11565, '\u0001');
        group = new MenuGroup("\u900f\u89c6", data, this);
        this.presetButton.add(group);
        y += ComboSizes.comboItemHeight + LayoutMetrics.vGap;
        this.colorLabel = new MnemonicLabel("\u989c\u8272(C)");
        this.colorLabel.setDisplayedMnemonic('C');
        this.colorLabel.added(this, x, y);
        this.colorButton = new TaskPaneMenu(ImageLoader.getIcon(204), 4, 0, 1073741824);
        this.colorButton.setToolTipText("\u989c\u8272");
        this.colorButton.setProperty(9, Color.BLACK);
        IAutoShapeManager manager = this.documentContext.getSelectionState();
        this.shadowColorChooser = new ColorMenuAction(this);
        manager.getShadowSettingColor2010(this.colorButton, this.shadowColorChooser);
        EBeanUtilities.added(this.colorButton, this, buttonX + LayoutMetrics.hGap * 2, y, ComboSizes.comboGap, ComboSizes.comboItemHeight);
        this.colorLabel.setLabelFor(this.colorButton);
        y += ComboSizes.comboItemHeight + LayoutMetrics.vGap * 2;
        this.transparencyLabel = new MnemonicLabel("\u900f\u660e\u5ea6(T):");
        this.transparencyLabel.setDisplayedMnemonic('T');
        EBeanUtilities.added(this.transparencyLabel, this, x, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.transparencyScrollBar = new JScrollBar(0, 0, 1, 0, 101);
        this.transparencyScrollBar.setUI(new ScrollBarUI2());
        this.transparencyScrollBar.setBlockIncrement(10);
        this.transparencyScrollBar.addAdjustmentListener(this);
        EBeanUtilities.added(this.transparencyScrollBar, this, scrollX, y, ComboSizes.comboRadius, this.transparencyScrollBar.getPreferredSize().height);
        int spinnerX = scrollX + (ComboSizes.comboRadius + LayoutMetrics.hGap * 2);
        this.transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, "%", this);
        this.transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.transparencySpinner.enableCheck();
        this.transparencySpinner.enableBlank();
        this.transparencySpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.transparencyLabel.setLabelFor(this.transparencySpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        this.sizeLabel = new MnemonicLabel("\u5927\u5c0f(S):");
        this.sizeLabel.setDisplayedMnemonic('S');
        EBeanUtilities.added(this.sizeLabel, this, x, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.sizeScrollBar = new JScrollBar(0, 1, 1, 1, 201);
        this.sizeScrollBar.setUI(new ScrollBarUI2());
        this.sizeScrollBar.setBlockIncrement(10);
        this.sizeScrollBar.addAdjustmentListener(this);
        EBeanUtilities.added(this.sizeScrollBar, this, scrollX, y, ComboSizes.comboRadius, this.sizeScrollBar.getPreferredSize().height);
        this.sizeSpinner = new ESpinner(1.0, 1.0, ComboSizes.comboLabelGap, 2, "%", this);
        this.sizeSpinner.setLimit(1.0, 200.0, true, false, 1.0);
        this.sizeSpinner.enableCheck();
        this.sizeSpinner.enableBlank();
        this.sizeSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.sizeLabel.setLabelFor(this.sizeSpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        this.offsetLabel = new MnemonicLabel("\u865a\u5316(B):");
        this.offsetLabel.setDisplayedMnemonic('B');
        EBeanUtilities.added(this.offsetLabel, this, x, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.blurScrollBar = new JScrollBar(0, 0, 1, 0, 101);
        this.blurScrollBar.setUI(new ScrollBarUI2());
        this.blurScrollBar.setBlockIncrement(10);
        this.blurScrollBar.addAdjustmentListener(this);
        EBeanUtilities.added(this.blurScrollBar, this, scrollX, y, ComboSizes.comboRadius, this.blurScrollBar.getPreferredSize().height);
        this.blurSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " \u78c5", this);
        this.blurSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.blurSpinner.enableCheck();
        this.blurSpinner.enableBlank();
        this.blurSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.offsetLabel.setLabelFor(this.blurSpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        this.angleLabel = new MnemonicLabel("\u89d2\u5ea6(A):");
        this.angleLabel.setDisplayedMnemonic('A');
        EBeanUtilities.added(this.angleLabel, this, x, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.angleScrollBar = new JScrollBar(0, 0, 1, 0, 360);
        this.angleScrollBar.setUI(new ScrollBarUI2());
        this.angleScrollBar.setBlockIncrement(10);
        this.angleScrollBar.addAdjustmentListener(this);
        EBeanUtilities.added(this.angleScrollBar, this, scrollX, y, ComboSizes.comboRadius, this.angleScrollBar.getPreferredSize().height);
        this.angleSpinner = new ESpinner(0.0, 10.0, ComboSizes.comboLabelGap, 2, "\u00b0", this);
        this.angleSpinner.setLimit(0.0, 359.0, true, false, 0.0);
        this.angleSpinner.enableCheck();
        this.angleSpinner.enableBlank();
        this.angleSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.angleLabel.setLabelFor(this.angleSpinner);
        y += LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2;
        this.distanceLabel = new MnemonicLabel("\u8ddd\u79bb(D):");
        this.distanceLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(this.distanceLabel, this, x, y, LayoutMetrics.labelWidth, LayoutMetrics.labelHeight);
        this.distanceScrollBar = new JScrollBar(0, 0, 1, 0, 201);
        this.distanceScrollBar.setUI(new ScrollBarUI2());
        this.distanceScrollBar.setBlockIncrement(10);
        this.distanceScrollBar.addAdjustmentListener(this);
        EBeanUtilities.added(this.distanceScrollBar, this, scrollX, y, ComboSizes.comboRadius, this.distanceScrollBar.getPreferredSize().height);
        this.distanceSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " \u78c5", this);
        this.distanceSpinner.setLimit(0.0, 200.0, true, false, 0.0);
        this.distanceSpinner.enableCheck();
        this.distanceSpinner.enableBlank();
        this.distanceSpinner.added(this, spinnerX, y, null, -1, this.dialog);
        this.distanceLabel.setLabelFor(this.distanceSpinner);
        this.transparencySpinner.getEditor().addFocusListener(this);
        this.sizeSpinner.getEditor().addFocusListener(this);
        this.blurSpinner.getEditor().addFocusListener(this);
        this.angleSpinner.getEditor().addFocusListener(this);
        this.distanceSpinner.getEditor().addFocusListener(this);
        this.transparencySpinner.addDocumentListener();
        this.sizeSpinner.addDocumentListener();
        this.blurSpinner.addDocumentListener();
        this.angleSpinner.addDocumentListener();
        this.distanceSpinner.addDocumentListener();
        this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
    }

    private void setDefaults() {
        this.presetAction.setSelectedIndex(200);
        this.transparencySpinner.setValue("");
        this.sizeSpinner.setValue("");
        this.blurSpinner.setValue("");
        this.angleSpinner.setValue("");
        this.distanceSpinner.setValue("");
    }

    private void initListeners() {
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        Object source = event.getSource();
        if (source == this.transparencySpinner) {
            this.syncTransparencyScroll();
        } else if (source == this.sizeSpinner) {
            this.syncSizeScroll();
        } else if (source == this.blurSpinner) {
            this.syncBlurScroll();
        } else if (source == this.angleSpinner) {
            this.syncAngleScroll();
        } else if (source == this.distanceSpinner) {
            this.syncDistanceScroll();
        }
        this.updatePreset(source instanceof ESpinner ? (ESpinner)source : null);
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
        Object source = event.getSource();
        if (source == this.transparencyScrollBar) {
            int value = this.transparencyScrollBar.getValue();
            if (value == 0 && this.transparencySpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.transparencySpinner.setValue(value);
        } else if (source == this.sizeScrollBar) {
            int value = this.sizeScrollBar.getValue();
            if (value == 0 && this.sizeSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.sizeSpinner.setValue(value);
        } else if (source == this.blurScrollBar) {
            int value = this.blurScrollBar.getValue();
            if (value == 0 && this.blurSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.blurSpinner.setValue(value);
        } else if (source == this.angleScrollBar) {
            int value = this.angleScrollBar.getValue();
            if (value == 0 && this.angleSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.angleSpinner.setValue(value);
        } else if (source == this.distanceScrollBar) {
            int value = this.distanceScrollBar.getValue();
            if (value == 0 && this.distanceSpinner.getEditor().getText().length() == 0) {
                return;
            }
            this.distanceSpinner.setValue(value);
        }
        this.updatePreset(null);
    }

    private void syncTransparencyScroll() {
        int value = (int)this.transparencySpinner.getValue();
        this.transparencyScrollBar.removeAdjustmentListener(this);
        this.transparencyScrollBar.setValue(value);
        this.transparencyScrollBar.addAdjustmentListener(this);
    }

    private void syncSizeScroll() {
        int value = (int)this.sizeSpinner.getValue();
        this.sizeScrollBar.removeAdjustmentListener(this);
        this.sizeScrollBar.setValue(value);
        this.sizeScrollBar.addAdjustmentListener(this);
    }

    private void syncBlurScroll() {
        int value = (int)this.blurSpinner.getValue();
        this.blurScrollBar.removeAdjustmentListener(this);
        this.blurScrollBar.setValue(value);
        this.blurScrollBar.addAdjustmentListener(this);
    }

    private void syncAngleScroll() {
        int value = (int)this.angleSpinner.getValue();
        this.angleScrollBar.removeAdjustmentListener(this);
        this.angleScrollBar.setValue(value);
        this.angleScrollBar.addAdjustmentListener(this);
    }

    private void syncDistanceScroll() {
        int value = (int)this.distanceSpinner.getValue();
        this.distanceScrollBar.removeAdjustmentListener(this);
        this.distanceScrollBar.setValue(value);
        this.distanceScrollBar.addAdjustmentListener(this);
    }

    final void updatePreset(ESpinner spinner) {
        float transparency = (float)this.transparencySpinner.getValue();
        float size = (float)this.sizeSpinner.getValue();
        float blur = (float)this.blurSpinner.getValue();
        float angle = (float)this.angleSpinner.getValue();
        float distance = (float)this.distanceSpinner.getValue();
        this.fillBlankSpinners(spinner);
        int layer = this.sizeSpinner.isEnabled() ? 1 : 2;
        int preset = ShadowPanel.matchPreset(this.selectedColor, layer, transparency, size, blur, angle, distance, this.useAltIcons);
        this.presetAction.setSelectedIndex(preset < 0 ? preset : preset + 200);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        int order;
        Object source = event.getSource();
        if (source instanceof EMenuItem && (order = ((EMenuItem)source).order) >= 200) {
            this.presetAction.setSelectedIndex(order);
            this.presetAction.setProperty(2, order, true);
            this.presetIndex = order - 200;
            this.shadowColorChooser.applyColor(order == 200 ? null : Color.black);
            this.colorButton.setProperty(9, order == 200 ? null : Color.black);
            if (this.useAltIcons) {
                this.transparencySpinner.setValue(this.presetTransparencies[order - 200]);
                this.sizeSpinner.setValue(this.presetSizes[order - 200]);
                this.blurSpinner.setValue(this.presetBlurs[order - 200]);
                this.angleSpinner.setValue(this.presetAngles[order - 200]);
                this.distanceSpinner.setValue(this.presetDistances[order - 200]);
            } else {
                this.transparencySpinner.setValue(this.altPresetTransparencies[order - 200]);
                this.sizeSpinner.setValue(this.altPresetSizes[order - 200]);
                this.blurSpinner.setValue(this.altPresetBlurs[order - 200]);
                this.angleSpinner.setValue(this.altPresetAngles[order - 200]);
                this.distanceSpinner.setValue(this.altPresetDistances[order - 200]);
            }
            if (order >= 210 && order <= 218) {
                this.sizeSpinner.setEnabled(false);
                this.sizeScrollBar.setEnabled(false);
            } else {
                this.sizeSpinner.setEnabled(true);
                this.sizeScrollBar.setEnabled(true);
            }
            this.syncTransparencyScroll();
            this.syncSizeScroll();
            this.syncBlurScroll();
            this.syncAngleScroll();
            this.syncDistanceScroll();
        }
    }

    protected void release() {
        this.documentContext = null;
        if (this.presetButton != null) {
            if (this.dialog != null) {
                this.dialog.removeFocusListener(this.presetButton);
            }
            this.presetButton.removeAll();
        }
        this.presetButton = null;
        this.dialog = null;
        if (this.presetMenuHelper != null) {
            this.presetMenuHelper.removeActionListener(this);
            this.presetMenuHelper.clearReference();
            this.presetMenuHelper = null;
        }
        this.presetLabel = null;
        this.colorLabel = null;
        this.transparencyLabel = null;
        this.sizeLabel = null;
        this.offsetLabel = null;
        this.angleLabel = null;
        this.distanceLabel = null;
        if (this.transparencySpinner != null) {
            this.transparencySpinner.removeChangeListener(this);
            this.transparencySpinner.getEditor().removeFocusListener(this);
            this.transparencySpinner.clearReference();
            this.transparencySpinner = null;
        }
        if (this.sizeSpinner != null) {
            this.sizeSpinner.removeChangeListener(this);
            this.sizeSpinner.getEditor().removeFocusListener(this);
            this.sizeSpinner.clearReference();
            this.sizeSpinner = null;
        }
        if (this.blurSpinner != null) {
            this.blurSpinner.removeChangeListener(this);
            this.blurSpinner.getEditor().removeFocusListener(this);
            this.blurSpinner.clearReference();
            this.blurSpinner = null;
        }
        if (this.angleSpinner != null) {
            this.angleSpinner.removeChangeListener(this);
            this.angleSpinner.getEditor().removeFocusListener(this);
            this.angleSpinner.clearReference();
            this.angleSpinner = null;
        }
        if (this.distanceSpinner != null) {
            this.distanceSpinner.removeChangeListener(this);
            this.distanceSpinner.getEditor().removeFocusListener(this);
            this.distanceSpinner.clearReference();
            this.distanceSpinner = null;
        }
        if (this.transparencyScrollBar != null) {
            this.transparencyScrollBar.removeAdjustmentListener(this);
        }
        if (this.sizeScrollBar != null) {
            this.sizeScrollBar.removeAdjustmentListener(this);
        }
        if (this.blurScrollBar != null) {
            this.blurScrollBar.removeAdjustmentListener(this);
        }
        if (this.angleScrollBar != null) {
            this.angleScrollBar.removeAdjustmentListener(this);
        }
        if (this.distanceScrollBar != null) {
            this.distanceScrollBar.removeAdjustmentListener(this);
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.removeChangeListener(this);
        }
        if (this.sizeSlider != null) {
            this.sizeSlider.removeChangeListener(this);
        }
        if (this.blurSlider != null) {
            this.blurSlider.removeChangeListener(this);
        }
        if (this.angleSlider != null) {
            this.angleSlider.removeChangeListener(this);
        }
        if (this.distanceSlider != null) {
            this.distanceSlider.removeChangeListener(this);
        }
        this.transparencyScrollBar = null;
        this.sizeScrollBar = null;
        this.blurScrollBar = null;
        this.angleScrollBar = null;
        this.distanceScrollBar = null;
    }

    public void applyShadowInfo() {
        int preset;
        float[] values;
        Color color;
        ShapeToolbarState shapeToolbarState = (ShapeToolbarState)this.dialog.getApp().getSelectionState().objectInfo;
        Object[] settings = shapeToolbarState.getPatternSettings();
        color = (Color)settings[1];
        values = (float[])settings[2];
        ColorScheme colorScheme = (ColorScheme)settings[3];
        preset = (Integer)settings[0];
        if (preset >= 0 && preset <= 23) {
            this.presetAction.setSelectedIndex(preset + 200);
            this.presetIndex = preset;
            this.lastSelectedIndex = preset + 200;
        } else {
            preset = -1;
            this.presetAction.setSelectedIndex(preset);
            this.presetIndex = -1;
            this.lastSelectedIndex = preset;
        }
        if (preset == 0) {
            color = null;
            this.selectedColor = color;
            this.shadowColorChooser.applyColor(color);
            return;
        }
        if (color != null) {
            color = new Color(color.getRed(), color.getGreen(), color.getBlue());
        }
        this.selectedColor = color;
        this.shadowColorChooser.applyColor(color);
        if (this.dialog.getApp().getAppType() == 2 && Color.gray.equals(this.selectedColor)) {
            this.shadowColorChooser.setSelectedIndex(40);
        }
        // value == value is false only for NaN, i.e. an unset entry
        if (values[0] == values[0]) {
            this.originalTransparency = (int)values[0];
            values[0] = IconStyles.alphaToPercent((int)values[0]);
            this.lastTransparency = (int)values[0];
            this.transparencySpinner.setValue(this.lastTransparency);
        }
        if (values[1] == values[1]) {
            if (values[1] == 0.0f) {
                this.sizeSpinner.setEnabled(false);
                this.sizeScrollBar.setEnabled(false);
            } else {
                this.sizeSpinner.setValue(values[1]);
                this.lastSize = values[1];
            }
        }
        if (values[2] == values[2]) {
            this.blurSpinner.setValue(values[2]);
            this.lastBlur = values[2];
        }
        if (values[3] == values[3]) {
            this.angleSpinner.setValue(values[3]);
            this.lastAngle = values[3];
        }
        if (values[4] == values[4]) {
            this.distanceSpinner.setValue(values[4]);
            this.lastDistance = values[4];
        }
        int paletteIndex = (int)values[5];
        this.shadowColorChooser.applyPaletteColor(paletteIndex, colorScheme);
        this.syncTransparencyScroll();
        this.syncSizeScroll();
        this.syncBlurScroll();
        this.syncAngleScroll();
        this.syncDistanceScroll();
        int storedPreset = (Integer)settings[0];
        if (storedPreset > 9 && storedPreset < 19) {
            this.sizeSpinner.setValue("");
            this.sizeSpinner.setEnabled(false);
            this.sizeScrollBar.setEnabled(false);
        }
    }

    public Object[] buildShadowParams() {
        Color color;
        int preset = this.presetIndex;
        int type = preset == 0 ? 0 : (preset >= 1 && preset <= 9 ? 1 : (preset >= 10 && preset <= 18 ? 2 : (preset >= 19 && preset <= 23 ? 1 : (preset == 1000 ? 1000 : -1))));
        float[] values = new float[9];
        color = this.selectedColor;
        if (type == -1 || type == 1000) {
            values[0] = Float.NaN;
            values[1] = Float.NaN;
            values[2] = Float.NaN;
            values[3] = Float.NaN;
            values[4] = Float.NaN;
            values[5] = Float.NaN;
            values[6] = Float.NaN;
            values[7] = Float.NaN;
            values[8] = Float.NaN;
        } else {
            Object[] entry = IconStyles.getStyleEntry(preset);
            values = (float[])entry[2];
            if (type == 0) {
                color = (Color)entry[1];
            }
        }
        if (type == 1000) {
            values[0] = 0.0f;
            values[3] = 1.0f;
            values[4] = 0.0f;
            values[5] = 0.0f;
        }
        if (values == null) {
            values = new float[9];
        }
        values[1] = this.spinnerValueOrNaN(this.transparencySpinner);
        float size = this.spinnerValueOrNaN(this.sizeSpinner);
        if (size == size) {
            values[2] = size / 100.0f;
        } else {
            values[2] = 1.0f;
        }
        values[6] = this.spinnerValueOrNaN(this.blurSpinner);
        values[7] = this.spinnerValueOrNaN(this.angleSpinner);
        values[8] = this.spinnerValueOrNaN(this.distanceSpinner);
        if (this.lastTransparency != 0 && this.lastTransparency != -1 && this.lastTransparency == (int)values[1]) {
            values[1] = this.originalTransparency;
        } else {
            values[1] = IconStyles.percentToAlpha((int)values[1]);
        }
        int colorIndex = this.shadowColorChooser.colorIndex;
        ColorScheme colorScheme = this.shadowColorChooser.colorTint;
        float[] source = values;
        float[] result = new float[10];
        for (int i = 0; i < 9; ++i) {
            result[i] = source[i];
        }
        result[9] = colorIndex;
        return new Object[]{type, color, result, colorScheme};
    }

    private float spinnerValueOrNaN(ESpinner spinner) {
        String text = spinner.getEditorValue();
        return text.trim().length() == 0 ? Float.NaN : (float)spinner.getValue();
    }

    public int getPresetIndex() {
        return this.presetAction.getSelectedIndex() - 200;
    }

    private void fillBlankSpinners(ESpinner spinner) {
        if (this.selectedColor == null) {
            this.shadowColorChooser.applyColor(Color.black);
        }
        if (spinner == null) {
            this.setDefaultIfBlank(this.transparencySpinner, 57.0f);
            this.setDefaultIfBlank(this.sizeSpinner, 100.0f);
            this.setDefaultIfBlank(this.blurSpinner, 4.0f);
            this.setDefaultIfBlank(this.angleSpinner, 90.0f);
            this.setDefaultIfBlank(this.distanceSpinner, 4.0f);
        } else {
            if (spinner != this.transparencySpinner) {
                this.setDefaultIfBlank(this.transparencySpinner, 57.0f);
            }
            if (spinner != this.sizeSpinner) {
                this.setDefaultIfBlank(this.sizeSpinner, 100.0f);
            }
            if (spinner != this.blurSpinner) {
                this.setDefaultIfBlank(this.blurSpinner, 4.0f);
            }
            if (spinner != this.angleSpinner) {
                this.setDefaultIfBlank(this.angleSpinner, 90.0f);
            }
            if (spinner != this.distanceSpinner) {
                this.setDefaultIfBlank(this.distanceSpinner, 4.0f);
            }
        }
        if (this.presetIndex <= 0) {
            this.presetIndex = 1000;
        }
        this.syncTransparencyScroll();
        this.syncSizeScroll();
        this.syncBlurScroll();
        this.syncAngleScroll();
        this.syncDistanceScroll();
    }

    private void setDefaultIfBlank(ESpinner spinner, float value) {
        if (!spinner.isEnabled()) {
            return;
        }
        String text = spinner.getEditorValue();
        if (text.trim().length() == 0) {
            spinner.setValue(value);
        }
    }

    protected boolean isModified() {
        if (this.lastSelectedIndex != this.presetAction.getSelectedIndex()) {
            return true;
        }
        if (this.lastColorIndex != this.shadowColorChooser.getSelectedIndex()) {
            return true;
        }
        if (this.lastTransparency != (int)this.transparencySpinner.getValue()) {
            return true;
        }
        if (this.lastSize != (float)this.sizeSpinner.getValue()) {
            return true;
        }
        if (this.lastDistance != (float)this.distanceSpinner.getValue()) {
            return true;
        }
        if (this.lastBlur != (float)this.blurSpinner.getValue()) {
            return true;
        }
        return this.lastAngle != (float)this.angleSpinner.getValue();
    }

    public static int presetIndexOf(StyleAttributes shadow) {
        int layer = shadow.getLayer();
        float transparency = shadow.getRadius();
        float size = shadow.getInnerRadius();
        float blur = shadow.getStartAngle();
        float angle = shadow.getEndAngle();
        float distance = shadow.getSpread();
        return ShadowPanel.matchPreset(shadow.getHighlight(), layer, transparency, size, blur, angle, distance, false);
    }

    private static int matchPreset(Color color, int layer, float transparency, float size, float blur, float angle, float distance, boolean altIcons) {
        if (layer == 0) {
            return 0;
        }
        if (layer < 0) {
            return -1;
        }
        if (!Color.black.equals(color)) {
            return -1;
        }
        int preset = -1;
        if (layer == 1) {
            if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 45.0f && distance == 3.0f) {
                preset = 1;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 90.0f && distance == 3.0f) {
                preset = 2;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 135.0f && distance == 3.0f) {
                preset = 3;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 0.0f && distance == 3.0f) {
                preset = 4;
            } else if (transparency == 60.0f && size == 102.0f && blur == 5.0f && angle == 0.0f && distance == 0.0f) {
                preset = 5;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 180.0f && distance == 3.0f) {
                preset = 6;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 315.0f && distance == 3.0f) {
                preset = 7;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 270.0f && distance == 3.0f) {
                preset = 8;
            } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 225.0f && distance == 3.0f) {
                preset = 9;
            } else if (altIcons) {
                if (transparency == 80.0f && size == 100.0f && blur == 6.0f && angle == 225.0f && distance == 0.0f) {
                    preset = 19;
                } else if (transparency == 80.0f && size == 90.0f && blur == 6.0f && angle == 315.0f && distance == 0.0f) {
                    preset = 20;
                } else if (transparency == 80.0f && size == 90.0f && blur == 12.0f && angle == 90.0f && distance == 25.0f) {
                    preset = 21;
                } else if (transparency == 80.0f && size == 100.0f && blur == 6.0f && angle == 135.0f && distance == 1.0f) {
                    preset = 22;
                } else if (transparency == 80.0f && size == 100.0f && blur == 6.0f && angle == 45.0f && distance == 1.0f) {
                    preset = 23;
                } else {
                    preset = -1;
                }
            } else if (transparency == 68.0f && size == 100.0f && blur == 4.73f && angle == 128.0f && distance == 24.4f) {
                preset = 19;
            } else if (transparency == 68.0f && size == 100.0f && blur == 4.73f && angle == 250.0f && distance == 15.8f) {
                preset = 20;
            } else if (transparency == 75.0f && size == 100.0f && blur == 5.91f && angle == 90.0f && distance == 3.0f) {
                preset = 21;
            } else if (transparency == 80.0f && size == 100.0f && blur == 4.73f && angle == 25.0f && distance == 0.0f) {
                preset = 22;
            } else if (transparency == 80.0f && size == 100.0f && blur == 4.73f && angle == 33.3f && distance == 0.0f) {
                preset = 23;
            } else {
                preset = -1;
            }
        } else if (layer == 2) {
            if (transparency == 50.0f && blur == 5.0f && angle == 225.0f && distance == 4.0f) {
                preset = 10;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 270.0f && distance == 4.0f) {
                preset = 11;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 315.0f && distance == 4.0f) {
                preset = 12;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 180.0f && distance == 4.0f) {
                preset = 13;
            } else if (transparency == 0.0f && blur == 9.0f && angle == 0.0f && distance == 0.0f) {
                preset = 14;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 0.0f && distance == 4.0f) {
                preset = 15;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 135.0f && distance == 4.0f) {
                preset = 16;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 90.0f && distance == 4.0f) {
                preset = 17;
            } else if (transparency == 50.0f && blur == 5.0f && angle == 45.0f && distance == 4.0f) {
                preset = 18;
            }
        }
        return preset;
    }

    protected void loadFromShadow(StyleAttributes shadow) {
        int layer = shadow.getLayer();
        float transparency = shadow.getRadius();
        float size = shadow.getInnerRadius();
        float blur = shadow.getStartAngle();
        float angle = shadow.getEndAngle();
        float distance = shadow.getSpread();
        int preset = ShadowPanel.presetIndexOf(shadow);
        if (layer == 0) {
            preset = 0;
        }
        this.shadowColorChooser.applyColor(shadow.getHighlight());
        if (preset >= 0 && preset <= 23) {
            this.presetAction.setSelectedIndex(preset + 200);
            this.presetIndex = preset;
            this.lastSelectedIndex = preset + 200;
        } else {
            preset = -1;
            this.presetAction.setSelectedIndex(preset);
            this.presetIndex = -1;
            this.lastSelectedIndex = preset;
        }
        if (layer == 2) {
            this.sizeSpinner.setEnabled(false);
            this.sizeScrollBar.setEnabled(false);
        }
        if (preset == 0) {
            this.selectedColor = null;
            this.shadowColorChooser.applyColor(null);
            return;
        }
        if (transparency >= 0.0f) {
            this.transparencySpinner.setValue((int)transparency);
        }
        if (size >= 0.0f) {
            if (layer == 2) {
                this.sizeSpinner.setValue("");
            } else if (size >= 1.0f) {
                this.sizeSpinner.setValue(size);
            }
        }
        if (blur >= 0.0f) {
            this.blurSpinner.setValue(blur);
        }
        if (angle >= 0.0f) {
            this.angleSpinner.setValue(angle);
        }
        if (distance >= 0.0f) {
            this.distanceSpinner.setValue(distance);
        }
        int paletteIndex = shadow.getOutlineIndex();
        if (paletteIndex >= 0) {
            this.shadowColorChooser.applyPaletteColor(paletteIndex, shadow.getOutlineImage());
        }
        this.syncTransparencyScroll();
        this.syncSizeScroll();
        this.syncBlurScroll();
        this.syncAngleScroll();
        this.syncDistanceScroll();
    }

    protected void saveToShadow(StyleAttributes shadow) {
        float[] values;
        int custom;
        Color color;
        int current = this.presetIndex;
        int type = current == 0 ? 0 : (current >= 1 && current <= 9 ? 1 : (current >= 10 && current <= 18 ? 2 : (current >= 19 && current <= 23 ? 1 : (current == 1000 ? 1000 : -1))));
        color = this.selectedColor;
        values = null;
        if (type != -1 && type != 1000) {
            Object[] entry = IconStyles.getStyleEntryOrDefault(current);
            values = (float[])entry[2];
            if (type == 0) {
                color = (Color)entry[1];
            }
        }
        custom = 0;
        if (type != -1) {
            int layer = shadow.getLayer();
            if (type == 1000) {
                custom = 1;
                type = layer > 0 ? layer : 1;
            }
        }
        if (type >= 0) {
            shadow.setLayer(type);
        }
        if (values != null) {
            shadow.setPriority((int)values[0]);
            shadow.setKerning(values[2]);
            shadow.setTracking(values[3]);
            shadow.setLeading(values[4]);
            shadow.setOffsetX(values[5]);
        } else if (custom != 0 && shadow.getPriority() <= 0) {
            shadow.setPriority(0);
            shadow.setKerning(1.0f);
            shadow.setTracking(1.0f);
        } else if (this.spinnerValueOrNaN(this.sizeSpinner) != 100.0f && shadow.getLayer() >= 0) {
            shadow.setKerning(1.0f);
            shadow.setTracking(1.0f);
        }
        shadow.setHighlight(color);
        float transparency = this.spinnerValueOrNaN(this.transparencySpinner);
        if (transparency == transparency) {
            shadow.setRadius(transparency);
        }
        float size = this.spinnerValueOrNaN(this.sizeSpinner);
        if (size == size) {
            shadow.setInnerRadius(size);
            shadow.setKerning(size / 100.0f);
            size /= 100.0f;
            float tracking = shadow.getTracking();
            if (tracking != 0.0f) {
                size *= tracking;
            }
            shadow.setTracking(size);
        }
        float blur = this.spinnerValueOrNaN(this.blurSpinner);
        if (blur == blur) {
            shadow.setStartAngle(blur);
        }
        float angle = this.spinnerValueOrNaN(this.angleSpinner);
        if (angle == angle) {
            shadow.setEndAngle(angle);
        }
        float distance = this.spinnerValueOrNaN(this.distanceSpinner);
        if (distance == distance) {
            shadow.setSpread(distance);
        }
        shadow.setOutlineIndexAndImage(this.shadowColorChooser.colorIndex, this.shadowColorChooser.colorTint);
    }

    private static int matchPresetValues(float transparency, float size, float blur, float angle, float distance) {
        int preset = -1;
        if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 45.0f && distance == 3.0f) {
            preset = 1;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 90.0f && distance == 3.0f) {
            preset = 2;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 135.0f && distance == 3.0f) {
            preset = 3;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 0.0f && distance == 3.0f) {
            preset = 4;
        } else if (transparency == 60.0f && size == 102.0f && blur == 5.0f && angle == 0.0f && distance == 0.0f) {
            preset = 5;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 180.0f && distance == 3.0f) {
            preset = 6;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 315.0f && distance == 3.0f) {
            preset = 7;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 270.0f && distance == 3.0f) {
            preset = 8;
        } else if (transparency == 60.0f && size == 100.0f && blur == 4.0f && angle == 225.0f && distance == 3.0f) {
            preset = 9;
        }
        if (transparency == 68.0f && size == 100.0f && blur == 4.73f && angle == 128.0f && distance == 24.4f) {
            preset = 19;
        } else if (transparency == 68.0f && size == 100.0f && blur == 4.73f && angle == 250.0f && distance == 15.8f) {
            preset = 20;
        } else if (transparency == 75.0f && size == 100.0f && blur == 5.91f && angle == 90.0f && distance == 3.0f) {
            preset = 21;
        } else if (transparency == 80.0f && size == 100.0f && blur == 4.73f && angle == 25.0f && distance == 0.0f) {
            preset = 22;
        } else if (transparency == 80.0f && size == 100.0f && blur == 4.73f && angle == 33.3f && distance == 0.0f) {
            preset = 23;
        }
        return preset;
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (this.presetAction.getSelectedIndex() > 200) {
            Object source = event.getSource();
            if (source == this.transparencySpinner.getEditor()) {
                this.setDefaultIfBlank(this.transparencySpinner, 57.0f);
                this.syncTransparencyScroll();
            } else if (source == this.sizeSpinner.getEditor()) {
                this.setDefaultIfBlank(this.sizeSpinner, 100.0f);
                this.syncSizeScroll();
            } else if (source == this.angleSpinner.getEditor()) {
                this.setDefaultIfBlank(this.angleSpinner, 90.0f);
                this.syncAngleScroll();
            } else if (source == this.blurSpinner.getEditor()) {
                this.setDefaultIfBlank(this.blurSpinner, 4.0f);
                this.syncBlurScroll();
            } else if (source == this.distanceSpinner.getEditor()) {
                this.setDefaultIfBlank(this.distanceSpinner, 4.0f);
                this.syncDistanceScroll();
            }
        }
    }

}
