package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;

import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import doc.edit.ShapeEditor;
import app.editor.input.LockedTextHelper;
import app.quaverio.format.FormatUtil;
import app.props.ColorScheme;
import app.clipboard.SelectionEvent;
import app.align.ChartPreview;
import app.align.StyleAttributes;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.shape.connector.IconStyles;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeToolbarState;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.listformat.ListFormatUtil;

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

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShadowTaskPanel extends EPanel implements ITaskPanel, ChangeListener, AdjustmentListener, ActionListener, FocusListener, MouseListener, KeyListener {
    
    ObjectTaskPane owner;
    EffectTaskPanel parentPanel;
    private Object[] savedParams;
    private EffectTaskPanel host;
    private EPanel parentPane;
    private boolean isLightMode;
    private TaskPaneMenu shadowToggle;
    private MenuGroup noShadowMenu;
    private MenuGroup externalMenu;
    private MenuGroup innerMenu;
    private MenuGroup perspectiveMenu;
    private ChartPreview optionsPanel;
    private MnemonicLabel presetLabel;
    private MnemonicLabel colorLabel;
    private MnemonicLabel transparencyLabel;
    private ESpinner transparencySpinner;
    private Slider transparencySlider;
    private MnemonicLabel sizeLabel;
    private ESpinner sizeSpinner;
    private Slider sizeSlider;
    private MnemonicLabel blurLabel;
    private ESpinner blurSpinner;
    private Slider blurSlider;
    private MnemonicLabel angleLabel;
    private ESpinner angleSpinner;
    private Slider angleSlider;
    private MnemonicLabel distanceLabel;
    private ESpinner distanceSpinner;
    private Slider distanceSlider;
    private EAction presetAction;
    private String[] noneOptionLabels = new String[]{"无阴影"};

    private String[] externalOptionLabels = new String[]{
        "右下斜偏移", "向下偏移", "左下斜偏移", "向右偏移", "居中偏移", "向左偏移", "右上斜偏移", "向上偏移", "左上斜偏移"
    };

    private String[] innerOptionLabels = new String[]{
        "内部左上角", "内部上方", "内部右上角", "内部左侧", "内部居中", "内部向右", "内部左下角", "内部下方", "内部右下角"
    };

    private String[] perspectiveOptionLabels = new String[]{
        "左上对角透视", "右上对角透视", "靠下", "左下对角透视", "右下对角透视"
    };

    private Object[] presetTransparencies = new Object[]{"", 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 50.0, 50.0, 50.0, 50.0, 0.0, 50.0, 50.0, 50.0, 50.0, 80.0, 80.0, 85.0, 80.0, 80.0};
    private Object[] presetSizes = new Object[]{"", 100.0, 100.0, 100.0, 100.0, 102.0, 100.0, 100.0, 100.0, 100.0, "", "", "", "", "", "", "", "", "", 100.0, 100.0, 90.0, 100.0, 100.0};
    private Object[] presetBlurs = new Object[]{"", 4.0, 4.0, 4.0, 4.0, 5.0, 4.0, 4.0, 4.0, 4.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 6.0, 6.0, 12.0, 6.0, 6.0};
    private Object[] presetAngles = new Object[]{"", 45.0, 90.0, 135.0, 0.0, 0.0, 180.0, 315.0, 270.0, 225.0, 225.0, 270.0, 315.0, 180.0, 0.0, 0.0, 135.0, 90.0, 45.0, 225.0, 315.0, 90.0, 135.0, 45.0};
    private Object[] presetDistances = new Object[]{"", 3.0, 3.0, 3.0, 3.0, 0.0, 3.0, 3.0, 3.0, 3.0, 4.0, 4.0, 4.0, 4.0, 0.0, 4.0, 4.0, 4.0, 4.0, 0.0, 0.0, 25.0, 1.0, 1.0};

    private Object[] altPresetTransparencies = new Object[]{"", 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 60.0, 50.0, 50.0, 50.0, 50.0, 0.0, 50.0, 50.0, 50.0, 50.0, 68.0, 68.0, 75.0, 80.0, 80.0};
    private Object[] altPresetSizes = new Object[]{"", 100.0, 100.0, 100.0, 100.0, 102.0, 100.0, 100.0, 100.0, 100.0, "", "", "", "", "", "", "", "", "", 100.0, 100.0, 100.0, 100.0, 100.0};
    private Object[] altPresetBlurs = new Object[]{"", 4.0, 4.0, 4.0, 4.0, 5.0, 4.0, 4.0, 4.0, 4.0, 5.0, 5.0, 5.0, 5.0, 9.0, 5.0, 5.0, 5.0, 5.0, 4.73, 4.73, 5.91, 4.73, 4.73};
    private Object[] altPresetAngles = new Object[]{"", 45.0, 90.0, 135.0, 0.0, 0.0, 180.0, 315.0, 270.0, 225.0, 225.0, 270.0, 315.0, 180.0, 0.0, 0.0, 135.0, 90.0, 45.0, 128.0, 250.0, 90.0, 25.0, 33.3};
    private Object[] altPresetDistances = new Object[]{"", 3.0, 3.0, 3.0, 3.0, 0.0, 3.0, 3.0, 3.0, 3.0, 4.0, 4.0, 4.0, 4.0, 0.0, 4.0, 4.0, 4.0, 4.0, 24.4, 15.8, 3.0, 0.0, 0.0};
    TaskPaneMenu colorButton;
    AppContext2 appContext;
    Color currentColor;
    IndexMarker colorChooser;
    private int selectedPreset = -1;
    private int lastSelectedPreset;
    int lastColorIndex;
    private int lastTransparency;
    private int lastMappedTransparency;
    private float lastSize;
    private float lastBlur;
    private float lastAngle;
    private float lastDistance;
    private int shadowToggleRowY;
    private int colorRowY;
    private int transparencyRowY;
    private int sizeRowY;
    private int blurRowY;
    private int angleRowY;
    private int distanceRowY;
    private int panelHeight;
    private int sliderWidth;
    public static final int CUSTOM_PRESET_INDEX = 1000;
    private boolean controlsEnabled = true;
    private int shadowMode;
    private boolean isTextureMode;
    private ShapeEditor shadowInfo;

    public ShadowTaskPanel(AppContext2 context, EPanel parent, EffectTaskPanel effectPanel, boolean isLight, ObjectTaskPane owner) {
        this.appContext = context;
        this.parentPane = parent;
        this.host = effectPanel;
        this.isLightMode = isLight;
        this.parentPanel = (effectPanel instanceof EffectTaskPanel) ? (EffectTaskPanel)effectPanel : null;
        this.owner = owner;
        this.init();
    }

    public ShadowTaskPanel(AppContext2 context, EPanel parent, boolean isLight, ObjectTaskPane owner) {
        this.appContext = context;
        this.parentPane = parent;
        this.isLightMode = isLight;
        this.owner = owner;
        this.init();
    }

    private void init() {
        this.buildControls();
    }

    private void buildControls() {
        this.setLayout(null);
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int x = LayoutMetrics.margin;
        int y1;
        this.shadowToggleRowY = y1 = LayoutMetrics.rowGap + LayoutMetrics.margin;
        int buttonX = SwingUtils.maxStringWidth(new String[]{"预设(P):", "颜色(C)"}, fm, 0) + LayoutMetrics.columnGap * 3;
        int sliderStartX = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "虚化(B):", "距离(D):", "角度(A):"}, fm, 0) + LayoutMetrics.columnGap * 5 + 0;
        this.presetLabel = new MnemonicLabel("预设(P):");
        this.presetLabel.setDisplayedMnemonic('\u0050');
        this.presetLabel.added(this, x, y1);
        ImageIcon defaultIcon = null;
        defaultIcon = this.isLightMode ? SwingUtils.scaleIcon(ImageLoader.getIcon(5812), LayoutMetrics.iconSize, LayoutMetrics.iconSize) : SwingUtils.scaleIcon(ImageLoader.getIcon(5855), LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        this.shadowToggle = new TaskPaneMenu(defaultIcon, 0, 0, 0x40000000);
        this.shadowToggle.setToolTipText("阴影");
        this.shadowToggle.putClientProperty("help", "阴影");
        EBeanUtilities.added(this.shadowToggle, this, buttonX + LayoutMetrics.columnGap * 2, y1 - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        this.presetLabel.setLabelFor(this.shadowToggle);
        Object[] noneItems = new Object[this.noneOptionLabels.length + 2];
        noneItems[1] = 1;
        for (int i = 2; i < noneItems.length; ++i) {
            noneItems[i] = new Object[]{this.isLightMode ? ImageLoader.getIcon(5811) : ImageLoader.getIcon(5854), this.noneOptionLabels[i - 2]};
        }
        MenuData someMenuData = MenuData.create(-1, -1, 32768, null, 51200, 0, noneItems);
        someMenuData.modify(0, 30, '\u0001');
        this.presetAction = new EAction();
        someMenuData.modify(1, this.presetAction, '\u0000');
        someMenuData.modify(5, 11565, '\u0001');
        this.noShadowMenu = new MenuGroup("无阴影", someMenuData, this);
        Object[] externalItems = new Object[this.externalOptionLabels.length + 2];
        externalItems[1] = 3;
        for (int i = 2; i < externalItems.length; ++i) {
            externalItems[i] = new Object[]{this.isLightMode ? ImageLoader.getIcon(5810 + i) : ImageLoader.getIcon(5853 + i), this.externalOptionLabels[i - 2]};
        }
        someMenuData = MenuData.create(-1, -1, 32768, null, 51456, 0, externalItems);
        someMenuData.modify(0, 30, '\u0001');
        someMenuData.modify(1, this.presetAction, '\u0000');
        someMenuData.modify(5, 11565, '\u0001');
        this.externalMenu = new MenuGroup("外部", someMenuData, this);
        Object[] innerItems = new Object[this.innerOptionLabels.length + 2];
        innerItems[1] = 3;
        for (int i = 2; i < innerItems.length; ++i) {
            innerItems[i] = new Object[]{this.isLightMode ? ImageLoader.getIcon(5819 + i) : ImageLoader.getIcon(5862 + i), this.innerOptionLabels[i - 2]};
        }
        someMenuData = MenuData.create(-1, -1, 32768, null, 53760, 0, innerItems);
        someMenuData.modify(0, 30, '\u0001');
        someMenuData.modify(1, this.presetAction, '\u0000');
        someMenuData.modify(5, 11565, '\u0001');
        this.innerMenu = new MenuGroup("内部", someMenuData, this);
        Object[] perspectiveItems = new Object[this.perspectiveOptionLabels.length + 2];
        perspectiveItems[1] = 3;
        for (int i = 2; i < perspectiveItems.length; ++i) {
            perspectiveItems[i] = new Object[]{this.isLightMode ? ImageLoader.getIcon(5828 + i) : ImageLoader.getIcon(5871 + i), this.perspectiveOptionLabels[i - 2]};
        }
        someMenuData = MenuData.create(-1, -1, 32768, null, 56064, 0, perspectiveItems);
        someMenuData.modify(0, 30, '\u0001');
        someMenuData.modify(1, this.presetAction, '\u0000');
        someMenuData.modify(5, 11565, '\u0001');
        this.perspectiveMenu = new MenuGroup("透视", someMenuData, this);
        this.colorRowY = y1 += SizeConstants.buttonHeight + LayoutMetrics.rowGap;
        this.colorLabel = new MnemonicLabel("颜色(C)");
        this.colorLabel.setDisplayedMnemonic('\u0043');
        this.colorLabel.added(this, x, y1);
        this.colorButton = new TaskPaneMenu(ImageLoader.getIcon(204), 4, 0, 0x40000000);
        this.colorButton.setToolTipText("颜色");
        this.colorButton.setProperty(9, Color.BLACK);
        IAutoShapeManager manager = this.appContext.getSelectionState();
        this.colorChooser = new IndexMarker(this);
        manager.getShadowSettingColor2010(this.colorButton, this.colorChooser);
        EBeanUtilities.added(this.colorButton, this, buttonX + LayoutMetrics.columnGap * 2, y1 - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        this.colorLabel.setLabelFor(this.colorButton);
        this.transparencyRowY = y1 += SizeConstants.buttonHeight + LayoutMetrics.rowGap;
        this.transparencyLabel = new MnemonicLabel("透明度(T):");
        this.transparencyLabel.setDisplayedMnemonic('\u0054');
        EBeanUtilities.added(this.transparencyLabel, this, x, y1, this.transparencyLabel.getWidth(), LayoutMetrics.margin);
        int defaultTransparency = 0;
        this.transparencySlider = new Slider(0, 0, 100, 0);
        this.transparencySlider.setPaintTicks(true);
        this.transparencySlider.addChangeListener(this);
        this.transparencySlider.addMouseListener(this);
        this.transparencySlider.setUI(new SliderUI(this.transparencySlider));
        this.transparencySlider.setOpaque(false);
        EBeanUtilities.added(this.transparencySlider, this, sliderStartX, y1 + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
        int spinnerX = sliderStartX + ComboSizes.comboRadius + LayoutMetrics.columnGap * 2;
        this.transparencySpinner = new ESpinner(0.0, 1.0, SizeConstants.spinnerWidth, 0, "%", this);
        this.transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.transparencySpinner.enableCheck();
        this.transparencySpinner.enableBlank();
        this.transparencySpinner.getEditor().addKeyListener(this);
        this.transparencySpinner.addDocumentListener();
        this.transparencySpinner.added(this, spinnerX, y1);
        this.transparencyLabel.setLabelFor(this.transparencySpinner);
        this.sizeRowY = y1 += SizeConstants.spinnerHeight + LayoutMetrics.rowGap;
        this.sizeLabel = new MnemonicLabel("大小(S):");
        this.sizeLabel.setDisplayedMnemonic('\u0053');
        EBeanUtilities.added(this.sizeLabel, this, x, y1, this.sizeLabel.getWidth(), LayoutMetrics.margin);
        this.sizeSlider = new Slider(0, 0, 200, 0);
        this.sizeSlider.setPaintTicks(true);
        this.sizeSlider.addChangeListener(this);
        this.sizeSlider.addMouseListener(this);
        this.sizeSlider.setUI(new SliderUI(this.sizeSlider));
        this.sizeSlider.setOpaque(false);
        EBeanUtilities.added(this.sizeSlider, this, sliderStartX, y1 + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
        this.sizeSpinner = new ESpinner(1.0, 1.0, SizeConstants.spinnerWidth, 2, "%", this);
        this.sizeSpinner.setLimit(1.0, 200.0, true, false, 0.0);
        this.sizeSpinner.enableCheck();
        this.sizeSpinner.enableBlank();
        this.sizeSpinner.getEditor().addKeyListener(this);
        this.sizeSpinner.addDocumentListener();
        this.sizeSpinner.added(this, spinnerX, y1);
        this.sizeLabel.setLabelFor(this.sizeSpinner);
        this.blurRowY = y1 += SizeConstants.spinnerHeight + LayoutMetrics.rowGap;
        this.blurLabel = new MnemonicLabel("模糊(B):");
        this.blurLabel.setDisplayedMnemonic('\u0042');
        EBeanUtilities.added(this.blurLabel, this, x, y1, this.blurLabel.getWidth(), LayoutMetrics.margin);
        this.blurSlider = new Slider(0, 0, 100, 0);
        this.blurSlider.setPaintTicks(true);
        this.blurSlider.addChangeListener(this);
        this.blurSlider.addMouseListener(this);
        this.blurSlider.setUI(new SliderUI(this.blurSlider));
        this.blurSlider.setOpaque(false);
        EBeanUtilities.added(this.blurSlider, this, sliderStartX, y1 + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
        this.blurSpinner = new ESpinner(0.0, 1.0, SizeConstants.spinnerWidth, 2, " 磅", this);
        this.blurSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        this.blurSpinner.enableCheck();
        this.blurSpinner.enableBlank();
        this.blurSpinner.getEditor().addKeyListener(this);
        this.blurSpinner.addDocumentListener();
        this.blurSpinner.added(this, spinnerX, y1);
        this.blurLabel.setLabelFor(this.blurSpinner);
        this.angleRowY = y1 += SizeConstants.spinnerHeight + LayoutMetrics.rowGap;
        this.angleLabel = new MnemonicLabel("角度(A):");
        this.angleLabel.setDisplayedMnemonic('\u0041');
        EBeanUtilities.added(this.angleLabel, this, x, y1, this.angleLabel.getWidth(), LayoutMetrics.margin);
        this.angleSlider = new Slider(0, 0, 359, 0);
        this.angleSlider.setPaintTicks(true);
        this.angleSlider.addChangeListener(this);
        this.angleSlider.addMouseListener(this);
        this.angleSlider.setUI(new SliderUI(this.angleSlider));
        this.angleSlider.setOpaque(false);
        EBeanUtilities.added(this.angleSlider, this, sliderStartX, y1 + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
        this.angleSpinner = new ESpinner(0.0, 10.0, SizeConstants.spinnerWidth, 2, "\u00b0", this);
        this.angleSpinner.setLimit(0.0, 359.0, true, false, 0.0);
        this.angleSpinner.enableCheck();
        this.angleSpinner.enableBlank();
        this.angleSpinner.getEditor().addKeyListener(this);
        this.angleSpinner.addDocumentListener();
        this.angleSpinner.added(this, spinnerX, y1);
        this.angleLabel.setLabelFor(this.angleSpinner);
        this.distanceRowY = y1 += SizeConstants.spinnerHeight + LayoutMetrics.rowGap;
        this.distanceLabel = new MnemonicLabel("距离(D):");
        this.distanceLabel.setDisplayedMnemonic('\u0044');
        EBeanUtilities.added(this.distanceLabel, this, x, y1, this.distanceLabel.getWidth(), LayoutMetrics.margin);
        this.distanceSlider = new Slider(0, 0, 200, 0);
        this.distanceSlider.setPaintTicks(true);
        this.distanceSlider.addChangeListener(this);
        this.distanceSlider.addMouseListener(this);
        this.distanceSlider.setUI(new SliderUI(this.distanceSlider));
        this.distanceSlider.setOpaque(false);
        EBeanUtilities.added(this.distanceSlider, this, sliderStartX, y1 + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);
        this.distanceSpinner = new ESpinner(0.0, 1.0, SizeConstants.spinnerWidth, 2, " 磅", this);
        this.distanceSpinner.setLimit(0.0, 200.0, true, false, 0.0);
        this.distanceSpinner.enableCheck();
        this.distanceSpinner.enableBlank();
        this.distanceSpinner.getEditor().addKeyListener(this);
        this.distanceSpinner.addDocumentListener();
        this.distanceSpinner.added(this, spinnerX, y1);
        this.distanceLabel.setLabelFor(this.distanceSpinner);
        this.panelHeight = y1 += SizeConstants.spinnerHeight;
        this.transparencySpinner.getEditor().addFocusListener(this);
        this.sizeSpinner.getEditor().addFocusListener(this);
        this.blurSpinner.getEditor().addFocusListener(this);
        this.angleSpinner.getEditor().addFocusListener(this);
        this.distanceSpinner.getEditor().addFocusListener(this);
    }

    public void updateFromSelection() {
        this.presetAction.setSelectedIndex(200);
        this.transparencySpinner.setValue("");
        this.sizeSpinner.setValue("");
        this.blurSpinner.setValue("");
        this.angleSpinner.setValue("");
        this.distanceSpinner.setValue("");
        this.controlsEnabled = true;
        this.isTextureMode = UiState.getAnchorX() == 2;
        IAutoShapeManager manager = this.appContext.getSelectionState();
        IShapeMediator shapeMediator = this.appContext.getMediator();
        if (shapeMediator instanceof ChartMediator) {
            shapeMediator = ((ChartMediator)shapeMediator).getTargetMediator();
        }
        ISolidObject[] selectedItems = shapeMediator != null ? shapeMediator.getSelectedObjects() : null;
        this.shadowInfo = ChartUtils.getSelectedChart(this.appContext);
        this.shadowToggle.removeAll();
        if (selectedItems == null || selectedItems[0].getObjectType() != 10) {
            this.shadowToggle.add(this.noShadowMenu);
            this.shadowToggle.add(this.externalMenu);
            this.shadowToggle.add(this.innerMenu);
            this.shadowToggle.add(this.perspectiveMenu);
        } else {
            this.shadowToggle.add(this.noShadowMenu);
            this.shadowToggle.add(this.innerMenu);
        }
        this.shadowMode = this.owner.getAppType();
        boolean freeTableSelected = AttLibUtil.isFreeTableSelection(selectedItems);
        if (this.shadowMode == 1 && selectedItems == null) {
            TextEditor win = EditorHelper.getActiveEditor(this.appContext);
            if (win != null) {
                boolean isInk = false;
                isInk = win.getShapeMediator().getView().isInkMark();
                if (LockedTextHelper.canEditSelection(win, false) && !isInk) {
                    this.setControlsEnabled(true);
                    this.controlsEnabled = true;
                } else {
                    this.setControlsEnabled(false);
                    this.controlsEnabled = false;
                }
            } else {
                this.setControlsEnabled(false);
                this.controlsEnabled = false;
            }
        } else if (this.shadowMode == 0 && selectedItems == null) {
            this.setControlsEnabled(false);
            this.controlsEnabled = false;
        } else if (this.shadowMode == 1) {
            TextEditor win = EditorHelper.getActiveEditor(this.appContext);
            if (win != null) {
                boolean isInk = win.getShapeMediator().getView().isInkMark();
                if (LockedTextHelper.canEditSelection(win, false) && (!isInk || !this.isTextureMode)) {
                    boolean panelReady = this.shadowInfo == null || this.shadowInfo.getFillMode() <= -1;
                    boolean enabled = this.isTextureMode || manager.isShadowEnabled() || !panelReady;
                    this.setControlsEnabled(enabled);
                } else {
                    this.setControlsEnabled(false);
                    this.controlsEnabled = false;
                }
            }
        } else {
            this.setControlsEnabled(this.isTextureMode || manager.isShadowEnabled() || freeTableSelected || this.shadowInfo != null && this.shadowInfo.getFillMode() == 0);
            this.controlsEnabled = this.isTextureMode || manager.isShadowEnabled() || freeTableSelected;
        }
    }

    public void setPanelWidth(int width) {
        this.setSize(width, this.getPanelHeight());
        int availableWidth = this.getWidth() - UIConstants.DPIAdjust(46);
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int sliderX = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "虚化(B):", "距离(D):", "角度(A):"}, fm, 0) + LayoutMetrics.columnGap * 3 + 0;
        this.sliderWidth = availableWidth - SizeConstants.spinnerWidth - sliderX;
        this.sliderWidth = this.sliderWidth <= SizeConstants.minSliderWidth ? SizeConstants.minSliderWidth : this.sliderWidth;
        int sliderRight = sliderX + this.sliderWidth;
        // when the slider hits its minimum width, spinners and buttons follow the slider instead of the right edge
        int spinnerX = this.sliderWidth <= SizeConstants.minSliderWidth ? sliderRight : availableWidth - SizeConstants.spinnerWidth;
        int buttonX = this.sliderWidth <= SizeConstants.minSliderWidth ? spinnerX + SizeConstants.spinnerWidth - SizeConstants.buttonWidth : availableWidth - SizeConstants.buttonWidth;
        EBeanUtilities.setBounds(this.shadowToggle, this, buttonX, this.shadowToggleRowY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        EBeanUtilities.setBounds(this.colorButton, this, buttonX, this.colorRowY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        EBeanUtilities.setBounds(this.transparencySlider, this, sliderX, this.transparencyRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.transparencySpinner, this, spinnerX, this.transparencyRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.sizeSlider, this, sliderX, this.sizeRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.sizeSpinner, this, spinnerX, this.sizeRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.blurSlider, this, sliderX, this.blurRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.blurSpinner, this, spinnerX, this.blurRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.angleSlider, this, sliderX, this.angleRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.angleSpinner, this, spinnerX, this.angleRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.distanceSlider, this, sliderX, this.distanceRowY + UIConstants.DPIAdjust(4), this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.distanceSpinner, this, spinnerX, this.distanceRowY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
    }

    public int getPanelHeight() {
        return this.panelHeight;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        UiState.setFlagB(true);
        int panelState = UiState.getAnchorX();
        Object sourceComp = e.getSource();
        Slider sourceSlider = null;
        IShapeMediator medaitor = this.appContext.getMediator();
        if (medaitor instanceof ChartMediator && this.shadowInfo != null && this.shadowInfo.getFillMode() != -2) {
            medaitor = ((ChartMediator)medaitor).getTargetMediator();
        }
        ISolidObject[] selectedEntities = medaitor != null ? medaitor.getSelectedObjects() : null;
        if (sourceComp instanceof Slider) {
            UiState.setFlagB(false);
            sourceSlider = (Slider)sourceComp;
            if (sourceSlider == this.transparencySlider) {
                int value = sourceSlider.getValue();
                if (value == 0 && this.transparencySpinner.getEditor().getText().length() == 0) {
                    return;
                }
                this.transparencySpinner.setValue(value);
            } else if (sourceSlider == this.sizeSlider) {
                int value = sourceSlider.getValue();
                if (value == 0 && this.sizeSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                this.sizeSpinner.setValue(value);
            } else if (sourceSlider == this.blurSlider) {
                int value = sourceSlider.getValue();
                if (value == 0 && this.blurSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                this.blurSpinner.setValue(value);
            } else if (sourceSlider == this.angleSlider) {
                int value = sourceSlider.getValue();
                if (value == 0 && this.angleSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                this.angleSpinner.setValue(value);
            } else if (sourceSlider == this.distanceSlider) {
                int value = sourceSlider.getValue();
                if (value == 0 && this.distanceSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                this.distanceSpinner.setValue(value);
            }
            this.applyShadowParams(null);
        } else {
            int stringCode;
            if (sourceComp == this.transparencySpinner) {
                stringCode = this.transparencySpinner.getErrorType();
                if (stringCode != 0) {
                    this.transparencySpinner.showError(stringCode);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    if (panelState == 3) {
                        medaitor.synchronizeState(selectedEntities);
                    }
                    return;
                }
                this.syncTransparencySlider();
            } else if (sourceComp == this.sizeSpinner) {
                stringCode = this.sizeSpinner.getErrorType();
                if (stringCode != 0) {
                    this.sizeSpinner.showError(stringCode);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    if (panelState == 3) {
                        medaitor.synchronizeState(selectedEntities);
                    }
                    return;
                }
                this.syncSizeSlider();
            } else if (sourceComp == this.blurSpinner) {
                stringCode = this.blurSpinner.getErrorType();
                if (stringCode != 0) {
                    this.blurSpinner.showError(stringCode);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    if (panelState == 3) {
                        medaitor.synchronizeState(selectedEntities);
                    }
                    return;
                }
                this.syncBlurSlider();
            } else if (sourceComp == this.angleSpinner) {
                stringCode = this.angleSpinner.getErrorType();
                if (stringCode != 0) {
                    this.angleSpinner.showError(stringCode);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    if (panelState == 3) {
                        medaitor.synchronizeState(selectedEntities);
                    }
                    return;
                }
                this.syncAngleSlider();
            } else if (sourceComp == this.distanceSpinner) {
                stringCode = this.distanceSpinner.getErrorType();
                if (stringCode != 0) {
                    this.distanceSpinner.showError(stringCode);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    if (panelState == 3) {
                        medaitor.synchronizeState(selectedEntities);
                    }
                    return;
                }
                this.syncDistanceSlider();
            }
            this.applyShadowParams(sourceComp instanceof ESpinner ? (ESpinner)sourceComp : null);
        }
        if (this.parentPanel != null && panelState == 2 && !EffectTaskPanel.isUpdating()) {
            StyleAttributes attrs = FormatUtil.getStyleAttributes(this.appContext);
            this.loadFromShape(attrs);
            FormatUtil.applyStyleAttributes(this.appContext, attrs);
        }
        ShapeView shapeView = medaitor.getView();
        if (shapeView != null && shapeView.isPictureClip()) {
            shapeView.setPictureClip(false);
            shapeView.setIsPCChange(true);
        }
        if ((panelState == 0 || panelState == 1 || panelState == 3) && selectedEntities != null) {
            Object[] paramValues = this.buildShadowParams();
            if (this.hasChanged()) {
                this.setSavedParams(paramValues);
                Binder.applyShadow(this.appContext, selectedEntities, paramValues, null, null, null);
                medaitor.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(medaitor.getView(), selectedEntities, false, 147));
                if (panelState == 3) {
                    IAutoShapeManager manager = this.appContext.getSelectionState();
                    if (manager != null && manager.objectInfo != null) {
                        manager.objectInfo.setSelectedObject(selectedEntities);
                    }
                } else {
                    medaitor.synchronizeState(selectedEntities);
                }
            }
        }
        if (shapeView != null && shapeView.isPCChange()) {
            shapeView.setPictureClip(true);
            shapeView.setIsPCChange(false);
            medaitor.pictureClip();
        }
        this.saveState();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent arg0) {
    }

    private void syncTransparencySlider() {
        int sliderValue;
        if (this.transparencySpinner.isEnabled()) {
            sliderValue = (int)this.transparencySpinner.getValue();
            this.transparencySlider.removeChangeListener(this);
        } else {
            sliderValue = 0;
            this.transparencySlider.removeChangeListener(this);
        }
        this.transparencySlider.setValue(sliderValue);
        this.transparencySlider.addChangeListener(this);
    }

    private void syncSizeSlider() {
        int sliderValue;
        if (this.sizeSpinner.isEnabled()) {
            sliderValue = (int)this.sizeSpinner.getValue();
            this.sizeSlider.removeChangeListener(this);
        } else {
            sliderValue = 0;
            this.sizeSlider.removeChangeListener(this);
        }
        this.sizeSlider.setValue(sliderValue);
        this.sizeSlider.addChangeListener(this);
    }

    private void syncBlurSlider() {
        int sliderValue;
        if (this.blurSpinner.isEnabled()) {
            sliderValue = (int)this.blurSpinner.getValue();
            this.blurSlider.removeChangeListener(this);
        } else {
            sliderValue = 0;
            this.blurSlider.removeChangeListener(this);
        }
        this.blurSlider.setValue(sliderValue);
        this.blurSlider.addChangeListener(this);
    }

    private void syncAngleSlider() {
        int sliderValue;
        if (this.angleSpinner.isEnabled()) {
            sliderValue = (int)this.angleSpinner.getValue();
            this.angleSlider.removeChangeListener(this);
        } else {
            sliderValue = 0;
            this.angleSlider.removeChangeListener(this);
        }
        this.angleSlider.setValue(sliderValue);
        this.angleSlider.addChangeListener(this);
    }

    private void syncDistanceSlider() {
        int sliderValue;
        if (this.distanceSpinner.isEnabled()) {
            sliderValue = (int)this.distanceSpinner.getValue();
            this.distanceSlider.removeChangeListener(this);
        } else {
            sliderValue = 0;
            this.distanceSlider.removeChangeListener(this);
        }
        this.distanceSlider.setValue(sliderValue);
        this.distanceSlider.addChangeListener(this);
    }

    final void applyShadowParams(ESpinner sourceSpinner) {
        float transparency = (float)this.transparencySpinner.getValue();
        float size = (float)this.sizeSpinner.getValue();
        float blur = (float)this.blurSpinner.getValue();
        float angle = (float)this.angleSpinner.getValue();
        float distance = (float)this.distanceSpinner.getValue();
        this.enforceDefaults(sourceSpinner);
        int layer = this.sizeSpinner.isEnabled() ? 1 : 2;
        int targetIndex = matchPresetByColor(this.currentColor, layer, transparency, size, blur, angle, distance, this.isLightMode);
        this.presetAction.setSelectedIndex(targetIndex >= 0 ? targetIndex + 200 : targetIndex);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TextEditor win;
        int targetIndex;
        UiState.setFlagB(true);
        int appType2 = UiState.getAnchorX();
        Object sourceItem = e.getSource();
        win = EditorHelper.getActiveEditor(this.appContext);
        IShapeMediator medaitor = this.appContext.getMediator();
        if (medaitor instanceof ChartMediator && this.shadowInfo != null && this.shadowInfo.getFillMode() != -2) {
            medaitor = ((ChartMediator)medaitor).getTargetMediator();
        }
        // preset menu items are numbered from 200 upwards
        if (sourceItem instanceof EMenuItem && (targetIndex = ((EMenuItem)sourceItem).order) >= 200) {
            this.presetAction.setSelectedIndex(targetIndex);
            this.presetAction.setProperty(2, targetIndex, true);
            this.selectedPreset = targetIndex - 200;
            this.colorChooser.setColor(targetIndex == 200 ? null : Color.black);
            this.colorChooser.outlineIndex = -1;
            this.colorButton.setProperty(9, targetIndex == 200 ? null : Color.black);
            if (this.isLightMode) {
                this.transparencySpinner.setValue(this.presetTransparencies[targetIndex - 200]);
                this.sizeSpinner.setValue(this.presetSizes[targetIndex - 200]);
                this.blurSpinner.setValue(this.presetBlurs[targetIndex - 200]);
                this.angleSpinner.setValue(this.presetAngles[targetIndex - 200]);
                this.distanceSpinner.setValue(this.presetDistances[targetIndex - 200]);
            } else {
                this.transparencySpinner.setValue(this.altPresetTransparencies[targetIndex - 200]);
                this.sizeSpinner.setValue(this.altPresetSizes[targetIndex - 200]);
                this.blurSpinner.setValue(this.altPresetBlurs[targetIndex - 200]);
                this.angleSpinner.setValue(this.altPresetAngles[targetIndex - 200]);
                this.distanceSpinner.setValue(this.altPresetDistances[targetIndex - 200]);
            }
            if (targetIndex < 210 || targetIndex > 218) {
                this.sizeSpinner.setEnabled(true);
                this.sizeSlider.setEnabled(true);
            } else {
                this.sizeSpinner.setEnabled(false);
                this.sizeSlider.setEnabled(false);
            }
            this.syncTransparencySlider();
            this.syncSizeSlider();
            this.syncBlurSlider();
            this.syncAngleSlider();
            this.syncDistanceSlider();
            if (this.parentPanel != null && appType2 == 2 && !EffectTaskPanel.isUpdating()) {
                StyleAttributes attrs = FormatUtil.getStyleAttributes(this.appContext);
                this.loadFromShape(attrs);
                FormatUtil.applyStyleAttributes(this.appContext, attrs);
            }
        }
        ISolidObject[] selectedEntities = medaitor.getSelectedObjects();
        ShapeView shapeView = medaitor.getView();
        if (shapeView != null && shapeView.isPictureClip()) {
            shapeView.setPictureClip(false);
            shapeView.setIsPCChange(true);
        }
        if ((appType2 == 0 || appType2 == 1 || appType2 == 3) && selectedEntities != null) {
            Object[] paramValues = this.buildShadowParams();
            if (this.hasChanged()) {
                this.setSavedParams(paramValues);
                Binder.applyShadow(this.appContext, selectedEntities, paramValues, null, null, null);
                medaitor.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(medaitor.getView(), selectedEntities, false, 147));
                if (appType2 == 3) {
                    IAutoShapeManager manager = this.appContext.getSelectionState();
                    if (manager != null && manager.objectInfo != null) {
                        manager.objectInfo.setSelectedObject(selectedEntities);
                    }
                } else {
                    medaitor.synchronizeState(selectedEntities);
                }
            } else {
                UiState.setFlagB(false);
            }
        }
        win = EditorHelper.getActiveEditor(this.appContext);
        if (win != null) {
            if (appType2 != 3) {
                this.owner.getTextPanel().refresh();
            }
            if (!FillLinePanel.isUpdating()) {
                win.requestFocusInWindow();
            }
        } else {
            this.appContext.getMediator().restoreFocus();
        }
        if (shapeView != null && shapeView.isPCChange()) {
            shapeView.setPictureClip(true);
            shapeView.setIsPCChange(false);
            medaitor.pictureClip();
        }
        this.saveState();
    }

    public void setControlsEnabled(boolean enabled) {
        if (this.shadowToggle != null) {
            this.shadowToggle.setEnabled(enabled);
        }
        if (this.optionsPanel != null) {
            this.optionsPanel.setEnabled(enabled);
        }
        if (this.colorButton != null) {
            this.colorButton.setEnabled(enabled);
        }
        this.presetLabel.setEnabled(enabled);
        this.colorLabel.setEnabled(enabled);
        this.transparencyLabel.setEnabled(enabled);
        this.sizeLabel.setEnabled(enabled);
        this.blurLabel.setEnabled(enabled);
        this.angleLabel.setEnabled(enabled);
        this.distanceLabel.setEnabled(enabled);
        if (this.transparencySpinner != null) {
            this.transparencySpinner.setEnabled(enabled);
        }
        if (this.sizeSpinner != null) {
            this.sizeSpinner.setEnabled(enabled);
        }
        if (this.blurSpinner != null) {
            this.blurSpinner.setEnabled(enabled);
        }
        if (this.angleSpinner != null) {
            this.angleSpinner.setEnabled(enabled);
        }
        if (this.distanceSpinner != null) {
            this.distanceSpinner.setEnabled(enabled);
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.setEnabled(enabled);
        }
        if (this.sizeSlider != null) {
            this.sizeSlider.setEnabled(enabled);
        }
        if (this.blurSlider != null) {
            this.blurSlider.setEnabled(enabled);
        }
        if (this.angleSlider != null) {
            this.angleSlider.setEnabled(enabled);
        }
        if (this.distanceSlider != null) {
            this.distanceSlider.setEnabled(enabled);
        }
        this.controlsEnabled = enabled;
    }

    protected void dispose() {
        this.removeAll();
        this.appContext = null;
        if (this.shadowToggle != null) {
            this.shadowToggle.setActionListener(null);
            this.shadowToggle.removeAll();
        }
        this.shadowToggle = null;
        if (this.parentPane != null) {
            this.parentPane.clearReference();
            this.parentPane.removeAll();
            this.parentPane = null;
        }
        if (this.optionsPanel != null) {
            this.optionsPanel.removeActionListener(this);
            this.optionsPanel.clearReference();
            this.optionsPanel = null;
        }
        this.presetLabel = null;
        this.colorLabel = null;
        this.transparencyLabel = null;
        this.sizeLabel = null;
        this.blurLabel = null;
        this.angleLabel = null;
        this.distanceLabel = null;
        if (this.transparencySpinner != null) {
            this.transparencySpinner.removeChangeListener(this);
            this.transparencySpinner.getEditor().removeKeyListener(this);
            this.transparencySpinner.getEditor().removeFocusListener(this);
            this.transparencySpinner.removeDocumentListener();
            this.transparencySpinner.clearReference();
            this.transparencySpinner = null;
        }
        if (this.sizeSpinner != null) {
            this.sizeSpinner.removeChangeListener(this);
            this.sizeSpinner.getEditor().removeKeyListener(this);
            this.sizeSpinner.getEditor().removeFocusListener(this);
            this.sizeSpinner.removeDocumentListener();
            this.sizeSpinner.clearReference();
            this.sizeSpinner = null;
        }
        if (this.blurSpinner != null) {
            this.blurSpinner.removeChangeListener(this);
            this.blurSpinner.getEditor().removeKeyListener(this);
            this.blurSpinner.getEditor().removeFocusListener(this);
            this.blurSpinner.removeDocumentListener();
            this.blurSpinner.clearReference();
            this.blurSpinner = null;
        }
        if (this.angleSpinner != null) {
            this.angleSpinner.removeChangeListener(this);
            this.angleSpinner.getEditor().removeKeyListener(this);
            this.angleSpinner.getEditor().removeFocusListener(this);
            this.angleSpinner.removeDocumentListener();
            this.angleSpinner.clearReference();
            this.angleSpinner = null;
        }
        if (this.distanceSpinner != null) {
            this.distanceSpinner.removeChangeListener(this);
            this.distanceSpinner.getEditor().removeKeyListener(this);
            this.distanceSpinner.getEditor().removeFocusListener(this);
            this.distanceSpinner.removeDocumentListener();
            this.distanceSpinner.clearReference();
            this.distanceSpinner = null;
        }
        if (this.transparencySlider != null) {
            this.transparencySlider.removeChangeListener(this);
            this.transparencySlider.removeMouseListener(this);
        }
        if (this.sizeSlider != null) {
            this.sizeSlider.removeChangeListener(this);
            this.sizeSlider.removeMouseListener(this);
        }
        if (this.blurSlider != null) {
            this.blurSlider.removeChangeListener(this);
            this.blurSlider.removeMouseListener(this);
        }
        if (this.angleSlider != null) {
            this.angleSlider.removeChangeListener(this);
            this.angleSlider.removeMouseListener(this);
        }
        if (this.distanceSlider != null) {
            this.distanceSlider.removeChangeListener(this);
            this.distanceSlider.removeMouseListener(this);
        }
        this.transparencySlider = null;
        this.sizeSlider = null;
        this.blurSlider = null;
        this.angleSlider = null;
        this.distanceSlider = null;
        this.owner = null;
        if (this.parentPanel != null) {
            this.parentPanel.removeAll();
            this.parentPanel = null;
        }
        this.savedParams = null;
        if (this.host != null) {
            this.host.clearReference();
            this.host.removeAll();
            this.host = null;
        }
        this.presetAction = null;
        this.noneOptionLabels = null;
        this.externalOptionLabels = null;
        this.innerOptionLabels = null;
        this.perspectiveOptionLabels = null;
        this.presetTransparencies = null;
        this.presetSizes = null;
        this.presetBlurs = null;
        this.presetAngles = null;
        this.presetDistances = null;
        this.altPresetTransparencies = null;
        this.altPresetSizes = null;
        this.altPresetBlurs = null;
        this.altPresetAngles = null;
        this.altPresetDistances = null;
        if (this.colorButton != null) {
            this.colorButton.setActionListener(null);
            this.colorButton.removeAll();
        }
        this.colorButton = null;
        this.currentColor = null;
        this.colorChooser = null;
    }

    public void refreshShadowColor() {
        this.colorButton.removeAll();
        this.appContext.getSelectionState().getShadowSettingColor2010(this.colorButton, this.colorChooser);
    }

    public void loadShadowState() {
        Color savedColor;
        if (this.getSelectionShadowType() != 2 && (this.getSelectionShadowType() != -1 && this.controlsEnabled || this.shadowInfo != null && (this.shadowInfo == null || this.shadowInfo.getFillMode() != -1))) {
            this.sizeLabel.setEnabled(true);
            this.sizeSpinner.setEnabled(true);
            this.sizeSlider.setEnabled(true);
        } else {
            this.sizeLabel.setEnabled(false);
            this.sizeSpinner.setEnabled(false);
            this.sizeSlider.setEnabled(false);
        }
        Object[] shadowData = ((ShapeToolbarState)this.appContext.getSelectionState().objectInfo).getPatternSettings();
        Color defaultC = (Color)shadowData[1];
        float[] paramsDefault = (float[])shadowData[2];
        ColorScheme schemeObj = (ColorScheme)shadowData[3];
        int presetNum = (Integer)shadowData[0];
        if (presetNum < 0 || presetNum > 23) {
            presetNum = -1;
            this.presetAction.setSelectedIndex(presetNum);
            this.selectedPreset = -1;
            this.lastSelectedPreset = presetNum;
        } else {
            this.presetAction.setSelectedIndex(presetNum + 200);
            this.selectedPreset = presetNum;
            this.lastSelectedPreset = presetNum + 200;
        }
        IShapeMediator medaitor = this.appContext.getMediator();
        if (medaitor instanceof ChartMediator) {
            medaitor = ((ChartMediator)medaitor).getTargetMediator();
        }
        ISolidObject[] selectedObjects = medaitor != null ? medaitor.getSelectedObjects() : null;
        if (selectedObjects == null) {
            return;
        }
        if (presetNum == 0 || presetNum == -1 && selectedObjects[0].getObjectType() == 33) {
            savedColor = null;
            this.currentColor = savedColor;
            this.colorChooser.setColor(savedColor);
            this.transparencySpinner.setValue("");
            this.sizeSpinner.setValue("");
            this.blurSpinner.setValue("");
            this.angleSpinner.setValue("");
            this.distanceSpinner.setValue("");
            this.syncTransparencySlider();
            this.syncSizeSlider();
            this.syncBlurSlider();
            this.syncAngleSlider();
            this.syncDistanceSlider();
            return;
        }
        Color savedColor2 = defaultC;
        if (savedColor2 != null) {
            savedColor2 = new Color(savedColor2.getRed(), savedColor2.getGreen(), savedColor2.getBlue());
        }
        this.currentColor = savedColor2;
        this.colorChooser.setColor(savedColor2);
        if (this.appContext.getApplicationType() == 2 && Color.gray.equals(this.currentColor)) {
            this.colorChooser.setSelectedIndex(40);
        }
        // a NaN entry means the value is not set
        if (paramsDefault[0] == paramsDefault[0]) {
            this.lastMappedTransparency = (int)paramsDefault[0];
            paramsDefault[0] = IconStyles.alphaToPercent((int)paramsDefault[0]);
            this.lastTransparency = (int)paramsDefault[0];
            this.transparencySpinner.setValue(this.lastTransparency);
        }
        if (paramsDefault[1] == paramsDefault[1] && this.getSelectionShadowType() != 2 && this.getSelectionShadowType() != -1) {
            this.sizeSpinner.setValue(paramsDefault[1]);
            this.lastSize = paramsDefault[1];
        }
        if (paramsDefault[2] == paramsDefault[2]) {
            this.blurSpinner.setValue(paramsDefault[2]);
            this.lastBlur = paramsDefault[2];
        }
        if (paramsDefault[3] == paramsDefault[3]) {
            this.angleSpinner.setValue(paramsDefault[3]);
            this.lastAngle = paramsDefault[3];
        }
        if (paramsDefault[4] == paramsDefault[4]) {
            this.distanceSpinner.setValue(paramsDefault[4]);
            this.lastDistance = paramsDefault[4];
        }
        int outlineIndex = (int)paramsDefault[5];
        this.colorChooser.setOutline(outlineIndex, schemeObj);
        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();
        presetNum = (Integer)shadowData[0];
        if (presetNum > 9 && presetNum < 19) {
            this.sizeSpinner.setValue("");
            this.sizeSpinner.setEnabled(false);
            this.sizeSlider.setEnabled(false);
        }
        this.saveState();
    }

    final void saveState() {
        this.lastSelectedPreset = this.presetAction.getSelectedIndex();
        this.lastTransparency = (int)this.transparencySpinner.getValue();
        this.lastMappedTransparency = IconStyles.percentToAlpha(this.lastTransparency);
        this.lastSize = (float)this.sizeSpinner.getValue();
        this.lastDistance = (float)this.distanceSpinner.getValue();
        this.lastBlur = (float)this.blurSpinner.getValue();
        this.lastAngle = (float)this.angleSpinner.getValue();
        this.lastColorIndex = this.colorChooser.getSelectedIndex();
    }

    protected int getSelectionShadowType() {
        IShapeMediator medaitor = this.appContext.getMediator();
        if (medaitor instanceof ChartMediator) {
            medaitor = ((ChartMediator)medaitor).getTargetMediator();
        }
        ISolidObject[] selectedObjects = medaitor != null ? medaitor.getSelectedObjects() : null;
        selectedObjects = ShapeObjectUtils.flattenGroupArray(selectedObjects);
        if (selectedObjects == null) {
            return -1;
        }
        int result = -1;
        int held = 0;
        int actualLength = selectedObjects != null ? selectedObjects.length : 0;
        if (actualLength > 0) {
            int firstAlignment = this.getObjectShadowType(selectedObjects[0]);
            for (int i = 1; i < actualLength; ++i) {
                int alignment = this.getObjectShadowType(selectedObjects[i]);
                if (alignment != firstAlignment) continue;
                ++held;
            }
            return held == actualLength - 1 ? firstAlignment : -2;
        }
        return result;
    }

    protected int getObjectShadowType(ISolidObject obj) {
        AttrTable share = obj.getShareAttLib();
        int sat = obj.getShadowAttRow();
        int si = obj.getShadowAttLib();
        int result = 0;
        int wanted = 1;
        int opposite = 2;
        int actual = ListFormatUtil.getListAlignment(share, sat, si);
        result = actual == 1 || actual == 2 ? actual : 0;
        if (result == 0 && ListFormatUtil.isListEnabled(share, sat, si)) {
            result = -1;
        }
        return result;
    }

    public Object[] buildShadowParams() {
        int presetType = this.selectedPreset == 0 ? 0 : (this.selectedPreset >= 1 && this.selectedPreset <= 9 ? 1 : (this.selectedPreset >= 10 && this.selectedPreset <= 18 ? 2 : (this.selectedPreset >= 19 && this.selectedPreset <= 23 ? 1 : (this.selectedPreset == 1000 ? 1000 : -1))));
        float[] internalVec = new float[9];
        Color color = this.currentColor;
        if (presetType == -1 || presetType == 1000) {
            internalVec[0] = Float.NaN;
            internalVec[1] = Float.NaN;
            internalVec[2] = Float.NaN;
            internalVec[3] = Float.NaN;
            internalVec[4] = Float.NaN;
            internalVec[5] = Float.NaN;
            internalVec[6] = Float.NaN;
            internalVec[7] = Float.NaN;
            internalVec[8] = Float.NaN;
        } else {
            Object[] result = IconStyles.getStyleEntry(this.selectedPreset);
            internalVec = (float[])result[2];
            if (presetType == 0) {
                color = (Color)result[1];
            }
        }
        if (presetType == 1000) {
            internalVec[0] = 4.0f;
            internalVec[3] = 1.0f;
            internalVec[4] = 0.0f;
            internalVec[5] = 0.0f;
        }
        if (internalVec == null) {
            internalVec = new float[9];
        }
        internalVec[1] = this.getSpinnerValueOrNaN(this.transparencySpinner);
        float sizeVal = this.getSpinnerValueOrNaN(this.sizeSpinner);
        if (sizeVal == sizeVal) {
            internalVec[2] = sizeVal / 100.0f;
        } else {
            internalVec[2] = 1.0f;
        }
        internalVec[6] = this.getSpinnerValueOrNaN(this.blurSpinner);
        internalVec[7] = this.getSpinnerValueOrNaN(this.angleSpinner);
        internalVec[8] = this.getSpinnerValueOrNaN(this.distanceSpinner);
        internalVec[1] = this.lastTransparency != 0 && this.lastTransparency != -1 && this.lastTransparency == (int)internalVec[1] ? (float)this.lastMappedTransparency : (float)IconStyles.percentToAlpha((int)internalVec[1]);
        int _outlineIndex = this.colorChooser.outlineIndex;
        ColorScheme _outlineImage = this.colorChooser.outlineImage;
        float[] nv = internalVec;
        float[] vec = new float[10];
        for (int i = 0; i < 9; ++i) {
            vec[i] = nv[i];
        }
        vec[9] = _outlineIndex;
        return new Object[]{presetType, color, vec, _outlineImage};
    }

    protected void setSavedParams(Object[] v) {
        this.savedParams = v;
    }

    private float getSpinnerValueOrNaN(ESpinner spinner) {
        return spinner.getEditorValue().trim().length() == 0 ? Float.NaN : (float)spinner.getValue();
    }

    public int getSelectedPresetIndex() {
        return this.presetAction.getSelectedIndex() - 200;
    }

    public int getPanelWidth() {
        return this.sliderWidth;
    }

    private void enforceDefaults(ESpinner src) {
        if (this.currentColor == null) {
            this.colorChooser.setColor(Color.black);
        }
        if (src == null) {
            this.setSpinnerDefault(this.transparencySpinner, 57.0f);
            this.setSpinnerDefault(this.sizeSpinner, 100.0f);
            this.setSpinnerDefault(this.blurSpinner, 4.0f);
            this.setSpinnerDefault(this.angleSpinner, 90.0f);
            this.setSpinnerDefault(this.distanceSpinner, 4.0f);
        } else {
            if (src != this.transparencySpinner) {
                this.setSpinnerDefault(this.transparencySpinner, 57.0f);
            }
            if (src != this.sizeSpinner) {
                this.setSpinnerDefault(this.sizeSpinner, 100.0f);
            }
            if (src != this.blurSpinner) {
                this.setSpinnerDefault(this.blurSpinner, 4.0f);
            }
            if (src != this.angleSpinner) {
                this.setSpinnerDefault(this.angleSpinner, 90.0f);
            }
            if (src != this.distanceSpinner) {
                this.setSpinnerDefault(this.distanceSpinner, 4.0f);
            }
        }
        if (this.selectedPreset <= 0) {
            this.selectedPreset = 1000;
        }
        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();
    }

    private void setSpinnerDefault(ESpinner spinner, float defaultValue) {
        if (spinner.isEnabled() && spinner.getEditorValue().trim().length() == 0) {
            spinner.setValue(defaultValue);
        }
    }

    protected boolean hasChanged() {
        if (this.lastSelectedPreset != this.presetAction.getSelectedIndex()) {
            return true;
        }
        if (this.lastColorIndex != this.colorChooser.getSelectedIndex()) {
            return true;
        }
        if (this.lastTransparency != (int)this.transparencySpinner.getValue()) {
            return true;
        }
        if (Math.abs(this.lastSize - (float)this.sizeSpinner.getValue()) >= 0.01f) {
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

    public static int getPresetIndex(StyleAttributes attrs) {
        int layer = attrs.getLayer();
        float transparency = attrs.getRadius();
        float size = attrs.getInnerRadius();
        float blur = attrs.getStartAngle();
        float angle = attrs.getEndAngle();
        float distance = attrs.getSpread();
        Color color = attrs.getHighlight();
        return ShadowTaskPanel.matchPresetByColor(color, layer, transparency, size, blur, angle, distance, false);
    }

    private static int matchPresetByColor(Color color, int layer, float transparency, float size, float blur, float angle, float distance, boolean secondPass) {
        if (layer == 0) {
            return 0;
        }
        if (layer < 0) {
            return -1;
        }
        if (!Color.black.equals(color)) {
            return -1;
        }
        float md = transparency;
        float he = size;
        float vt = blur;
        float al = angle;
        float dt = distance;
        int rs = -1;
        if (layer == 1) {
            if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 45.0f && dt == 3.0f) {
                rs = 1;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 90.0f && dt == 3.0f) {
                rs = 2;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 135.0f && dt == 3.0f) {
                rs = 3;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 0.0f && dt == 3.0f) {
                rs = 4;
            } else if (md == 60.0f && he == 102.0f && vt == 5.0f && al == 0.0f && dt == 0.0f) {
                rs = 5;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 180.0f && dt == 3.0f) {
                rs = 6;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 315.0f && dt == 3.0f) {
                rs = 7;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 270.0f && dt == 3.0f) {
                rs = 8;
            } else if (md == 60.0f && he == 100.0f && vt == 4.0f && al == 225.0f && dt == 3.0f) {
                rs = 9;
            } else if (secondPass) {
                if (md == 80.0f && he == 100.0f && vt == 6.0f && al == 225.0f && dt == 0.0f) {
                    rs = 19;
                } else if (md == 80.0f && he == 90.0f && vt == 6.0f && al == 315.0f && dt == 0.0f) {
                    rs = 20;
                } else if (md == 80.0f && he == 90.0f && vt == 12.0f && al == 90.0f && dt == 25.0f) {
                    rs = 21;
                } else if (md == 80.0f && he == 100.0f && vt == 6.0f && al == 135.0f && dt == 1.0f) {
                    rs = 22;
                } else if (md == 80.0f && he == 100.0f && vt == 6.0f && al == 45.0f && dt == 1.0f) {
                    rs = 23;
                }
            } else if (md == 68.0f && he == 100.0f && vt == 4.73f && al == 128.0f && dt == 24.4f) {
                rs = 19;
            } else if (md == 68.0f && he == 100.0f && vt == 4.73f && al == 250.0f && dt == 15.8f) {
                rs = 20;
            } else if (md == 75.0f && he == 100.0f && vt == 5.91f && al == 90.0f && dt == 3.0f) {
                rs = 21;
            } else if (md == 80.0f && he == 100.0f && vt == 4.73f && al == 25.0f && dt == 0.0f) {
                rs = 22;
            } else if (md == 80.0f && he == 100.0f && vt == 4.73f && al == 33.3f && dt == 0.0f) {
                rs = 23;
            } else if (md == 0.0f && he == 0.0f && vt == 0.0f && al == 0.0f && dt == 0.0f) {
                rs = 0;
            } else {
                rs = 1000;
            }
        } else if (layer == 2) {
            if (md == 50.0f && vt == 5.0f && al == 225.0f && dt == 4.0f) {
                rs = 10;
            } else if (md == 50.0f && vt == 5.0f && al == 270.0f && dt == 4.0f) {
                rs = 11;
            } else if (md == 50.0f && vt == 5.0f && al == 315.0f && dt == 4.0f) {
                rs = 12;
            } else if (md == 50.0f && vt == 5.0f && al == 180.0f && dt == 4.0f) {
                rs = 13;
            } else if (md == 0.0f && vt == 9.0f && al == 0.0f && dt == 0.0f) {
                rs = 14;
            } else if (md == 50.0f && vt == 5.0f && al == 0.0f && dt == 4.0f) {
                rs = 15;
            } else if (md == 50.0f && vt == 5.0f && al == 135.0f && dt == 4.0f) {
                rs = 16;
            } else if (md == 50.0f && vt == 5.0f && al == 90.0f && dt == 4.0f) {
                rs = 17;
            } else if (md == 50.0f && vt == 5.0f && al == 45.0f && dt == 4.0f) {
                rs = 18;
            }
        }
        return rs;
    }

    protected void applyToShape(StyleAttributes attrs) {
        if (attrs != null) {
            int layer = attrs.getLayer();
            float transparency = attrs.getRadius();
            float size = attrs.getInnerRadius();
            float blur = attrs.getStartAngle();
            float angle = attrs.getEndAngle();
            float distance = attrs.getSpread();
            int presetIdx = ShadowTaskPanel.getPresetIndex(attrs);
            if (layer == 0) {
                presetIdx = 0;
            }
            this.colorChooser.setColor(attrs.getHighlight());
            boolean limitedEnvironment = false;
            if (this.appContext.getApplicationType() == 1) {
                TextEditor win = EditorHelper.getActiveEditor(this.appContext);
                if (win != null) {
                    limitedEnvironment = !LockedTextHelper.canEditSelection(win, false);
                }
            }
            boolean isInk = false;
            if (this.appContext.getApplicationType() == 1) {
                TextEditor win = EditorHelper.getActiveEditor(this.appContext);
                if (win != null) {
                    isInk = win.getShapeMediator().getView().isInkMark();
                }
            }
            if (presetIdx >= 10 && presetIdx <= 18 || limitedEnvironment || isInk) {
                this.sizeSpinner.setEnabled(false);
                this.sizeSlider.setEnabled(false);
            } else {
                this.sizeSpinner.setEnabled(this.controlsEnabled);
                this.sizeSlider.setEnabled(this.controlsEnabled);
            }
            if (presetIdx >= 0 && presetIdx <= 23) {
                this.presetAction.setSelectedIndex(presetIdx + 200);
                this.selectedPreset = presetIdx;
                this.lastSelectedPreset = presetIdx + 200;
            } else {
                presetIdx = -1;
                this.presetAction.setSelectedIndex(presetIdx);
                this.selectedPreset = -1;
                this.lastSelectedPreset = presetIdx;
            }
            if (layer == 2) {
                this.sizeSpinner.setEnabled(false);
                this.sizeSlider.setEnabled(false);
            }
            if (size == 0.0f && transparency == 0.0f && blur == 0.0f && angle == 0.0f && distance == 0.0f) {
                presetIdx = 0;
            }
            if (presetIdx == 0) {
                this.currentColor = null;
                this.colorChooser.setColor(null);
                this.transparencySpinner.setValue(this.altPresetTransparencies[0]);
                this.sizeSpinner.setValue(this.altPresetSizes[0]);
                this.blurSpinner.setValue(this.altPresetBlurs[0]);
                this.angleSpinner.setValue(this.altPresetAngles[0]);
                this.distanceSpinner.setValue(this.altPresetDistances[0]);
            } else {
                if (transparency >= 0.0f && (this.transparencySpinner.getValue() != transparency || this.transparencySpinner.getEditor().getText().equals("") && layer != 0 && transparency == 0.0f) && !this.transparencySpinner.getEditor().hasFocus()) {
                    this.transparencySpinner.setValue((int)transparency);
                }
                if (size >= 0.0f) {
                    if (layer == 2) {
                        this.sizeSpinner.setValue("");
                    } else if (size >= 1.0f) {
                        if (this.sizeSpinner.getValue() != size && !this.sizeSpinner.getEditor().hasFocus()) {
                            this.sizeSpinner.setValue(size);
                        }
                    } else {
                        this.sizeSpinner.setValue(this.altPresetSizes[0]);
                    }
                }
                if (blur >= 0.0f && (blur == 0.0f || this.blurSpinner.getValue() != blur) && !this.blurSpinner.getEditor().hasFocus()) {
                    this.blurSpinner.setValue(blur);
                }
                String curAngle = this.angleSpinner.getEditor().getText();
                if ((angle >= 0.0f && this.angleSpinner.getValue() != angle || curAngle.equals("") && layer != 0 && angle == 0.0f) && !this.angleSpinner.getEditor().hasFocus()) {
                    this.angleSpinner.setValue(angle);
                }
                if ((distance >= 0.0f && this.distanceSpinner.getValue() != distance || this.distanceSpinner.getEditor().getText().equals("") && layer != 0 && distance == 0.0f) && !this.distanceSpinner.getEditor().hasFocus()) {
                    this.distanceSpinner.setValue(distance);
                }
                int idx = attrs.getOutlineIndex();
                if (idx >= 0) {
                    this.colorChooser.setOutline(idx, attrs.getOutlineImage());
                }
            }
        }
        this.syncAllSliders();
    }

    public void syncAllSliders() {
        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();
    }

    protected void loadFromShape(StyleAttributes attrs) {
        float[] params = null;
        int matchedPreset = ShadowTaskPanel.getPresetIndex(attrs);
        if (matchedPreset == 1000 && (this.presetAction.getSelectedIndex() < 200 || this.presetAction.getSelectedIndex() > 223)) {
            this.selectedPreset = 1000;
        }
        int presetType = this.selectedPreset == 0 ? 0 : (this.selectedPreset >= 1 && this.selectedPreset <= 9 ? 1 : (this.selectedPreset >= 10 && this.selectedPreset <= 18 ? 2 : (this.selectedPreset >= 19 && this.selectedPreset <= 23 ? 1 : (this.selectedPreset == 1000 ? 1000 : -1))));
        Color color = this.currentColor;
        if (!(presetType == -1 || presetType == 1000)) {
            Object[] result = IconStyles.getStyleEntryOrDefault(this.selectedPreset);
            params = (float[])result[2];
            if (presetType == 0) {
                color = (Color)result[1];
            }
        }
        boolean isTexture = false;
        if (presetType != -1) {
            int altType = attrs.getLayer();
            if (presetType == 1000) {
                isTexture = true;
                presetType = altType > 0 ? altType : 1;
            }
        }
        if (presetType >= 0) {
            attrs.setLayer(presetType);
        }
        if (params != null) {
            attrs.setPriority((int)params[0]);
            attrs.setKerning(params[2]);
            attrs.setTracking(params[3]);
            attrs.setLeading(params[4]);
            attrs.setOffsetX(params[5]);
        } else if (isTexture && attrs.getPriority() <= 0) {
            attrs.setPriority(0);
            attrs.setKerning(1.0f);
            attrs.setTracking(1.0f);
        } else if (this.getSpinnerValueOrNaN(this.sizeSpinner) != 100.0f && attrs.getLayer() >= 0) {
            attrs.setKerning(1.0f);
            attrs.setTracking(1.0f);
        }
        attrs.setHighlight(color);
        float _val = this.getSpinnerValueOrNaN(this.transparencySpinner);
        if (_val == _val) {
            attrs.setRadius(_val);
        }
        if ((_val = this.getSpinnerValueOrNaN(this.sizeSpinner)) == _val) {
            attrs.setInnerRadius(_val);
            attrs.setKerning(_val /= 100.0f);
            float x = attrs.getTracking();
            _val = x != 0.0f ? _val * x : _val;
            attrs.setTracking(_val);
        }
        if ((_val = this.getSpinnerValueOrNaN(this.blurSpinner)) == _val) {
            attrs.setStartAngle(_val);
        }
        if ((_val = this.getSpinnerValueOrNaN(this.angleSpinner)) == _val) {
            attrs.setEndAngle(_val);
        }
        if ((_val = this.getSpinnerValueOrNaN(this.distanceSpinner)) == _val) {
            attrs.setSpread(_val);
        }
        attrs.setOutlineIndexAndImage(this.colorChooser.outlineIndex, this.colorChooser.outlineImage);
    }

    private static int matchPresetByValues(float md, float hi, float vt, float al, float dt) {
        int rs = -1;
        if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 45.0f && dt == 3.0f) {
            rs = 1;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 90.0f && dt == 3.0f) {
            rs = 2;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 135.0f && dt == 3.0f) {
            rs = 3;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 0.0f && dt == 3.0f) {
            rs = 4;
        } else if (md == 60.0f && hi == 102.0f && vt == 5.0f && al == 0.0f && dt == 0.0f) {
            rs = 5;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 180.0f && dt == 3.0f) {
            rs = 6;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 315.0f && dt == 3.0f) {
            rs = 7;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 270.0f && dt == 3.0f) {
            rs = 8;
        } else if (md == 60.0f && hi == 100.0f && vt == 4.0f && al == 225.0f && dt == 3.0f) {
            rs = 9;
        }
        if (md == 68.0f && hi == 100.0f && vt == 4.73f && al == 128.0f && dt == 24.4f) {
            rs = 19;
        } else if (md == 68.0f && hi == 100.0f && vt == 4.73f && al == 250.0f && dt == 15.8f) {
            rs = 20;
        } else if (md == 75.0f && hi == 100.0f && vt == 5.91f && al == 90.0f && dt == 3.0f) {
            rs = 21;
        } else if (md == 80.0f && hi == 100.0f && vt == 4.73f && al == 25.0f && dt == 0.0f) {
            rs = 22;
        } else if (md == 80.0f && hi == 100.0f && vt == 4.73f && al == 33.3f && dt == 0.0f) {
            rs = 23;
        }
        return rs;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        int actionCode = this.presetAction.getSelectedIndex();
        Object source = e.getSource();
        int appType2 = UiState.getAnchorX();
        if (actionCode > 200 && (appType2 == 0 || appType2 == 1 || appType2 == 3)) {
            if (source == this.transparencySpinner.getEditor() && this.transparencySpinner.getErrorType() == 0) {
                this.setSpinnerDefault(this.transparencySpinner, 57.0f);
                this.syncTransparencySlider();
            } else if (source == this.sizeSpinner.getEditor() && this.sizeSpinner.getErrorType() == 0) {
                this.setSpinnerDefault(this.sizeSpinner, 100.0f);
                this.syncSizeSlider();
            } else if (source == this.angleSpinner.getEditor() && this.angleSpinner.getErrorType() == 0) {
                this.setSpinnerDefault(this.angleSpinner, 90.0f);
                this.syncBlurSlider();
            } else if (source == this.blurSpinner.getEditor() && this.blurSpinner.getErrorType() == 0) {
                this.setSpinnerDefault(this.blurSpinner, 4.0f);
                this.syncAngleSlider();
            } else if (source == this.distanceSpinner.getEditor() && this.distanceSpinner.getErrorType() == 0) {
                this.setSpinnerDefault(this.distanceSpinner, 4.0f);
                this.syncDistanceSlider();
            }
        } else if ((appType2 == 0 || appType2 == 1 || appType2 == 3) && actionCode == -1) {
            if (source == this.transparencySpinner.getEditor() && this.transparencySpinner.getErrorType() == 0) {
                this.transparencySpinner.setValue(this.transparencySpinner.getValue());
            } else if (source == this.sizeSpinner.getEditor() && this.sizeSpinner.getErrorType() == 0) {
                this.sizeSpinner.setValue(this.sizeSpinner.getValue());
            } else if (source == this.blurSpinner.getEditor() && this.blurSpinner.getErrorType() == 0) {
                this.blurSpinner.setValue(this.blurSpinner.getValue());
            } else if (source == this.angleSpinner.getEditor() && this.angleSpinner.getErrorType() == 0) {
                this.angleSpinner.setValue(this.angleSpinner.getValue());
            } else if (source == this.distanceSpinner.getEditor() && this.distanceSpinner.getErrorType() == 0) {
                this.distanceSpinner.setValue(this.distanceSpinner.getValue());
            }
        } else {
            StyleAttributes attrs = FormatUtil.getStyleAttributes(this.appContext);
            if (attrs == null) {
                return;
            }
            if (UiState.getAnchorX() != 2) return;
            float transparency = attrs.getRadius();
            float size = attrs.getInnerRadius();
            float blur = attrs.getStartAngle();
            float angle = attrs.getEndAngle();
            float distance = attrs.getSpread();
            if (source == this.transparencySpinner.getEditor() && this.transparencySpinner.getErrorType() == 0) {
                this.transparencySpinner.setValue(transparency);
                this.syncTransparencySlider();
            } else if (source == this.sizeSpinner.getEditor() && this.sizeSpinner.getErrorType() == 0) {
                this.sizeSpinner.setValue(size);
                this.syncSizeSlider();
            } else if (source == this.angleSpinner.getEditor() && this.angleSpinner.getErrorType() == 0) {
                this.angleSpinner.setValue(angle);
                this.syncBlurSlider();
            } else if (source == this.blurSpinner.getEditor() && this.blurSpinner.getErrorType() == 0) {
                this.blurSpinner.setValue(blur);
                this.syncAngleSlider();
            } else if (source == this.distanceSpinner.getEditor() && this.distanceSpinner.getErrorType() == 0) {
                this.distanceSpinner.setValue(distance);
                this.syncDistanceSlider();
            }
        }
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        this.dispose();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object value) {
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        TextEditor win = EditorHelper.getActiveEditor(this.appContext);
        if (win != null) {
            if (!FillLinePanel.isUpdating()) {
                win.requestFocusInWindow();
            }
        } else {
            this.appContext.getMediator().restoreFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object source = e.getSource();
        if (keyCode == 10) {
            if (source == this.transparencySpinner.getEditor()) {
                this.transparencySpinner.setValue(this.transparencySpinner.getValue());
            } else if (source == this.sizeSpinner.getEditor()) {
                this.sizeSpinner.setValue(this.sizeSpinner.getValue());
            } else if (source == this.blurSpinner.getEditor()) {
                this.blurSpinner.setValue(this.blurSpinner.getValue());
            } else if (source == this.angleSpinner.getEditor()) {
                this.angleSpinner.setValue(this.angleSpinner.getValue());
            } else if (source == this.distanceSpinner.getEditor()) {
                this.distanceSpinner.setValue(this.distanceSpinner.getValue());
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
