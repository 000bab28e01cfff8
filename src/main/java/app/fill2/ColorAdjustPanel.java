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

import emo.dialog.texture.MnemonicLabel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import game.commonkit.ShapeObjectUtils;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import constants.ShapeTypeTable;
import app.clipboard.SelectionEvent;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeHelper;
import app.shape.connector.IconStyles;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;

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

/**
 * 这类将用于创建图形属性――填充――颜色调整面板，详见 {@link ColorAdjustPanel#ColorAdjustPanel(EPanel, HheaTable, ISolidObject[])}
 */
public class ColorAdjustPanel extends EPanel implements
        ITaskPanel, AdjustmentListener, ChangeListener, ActionListener, MouseListener, KeyListener, FocusListener {
    /**
     * 父任务窗格
     */
    private EPanel parentPanel;
    /**
     * 任务窗格
     */
    private HheaTable host;

    /**
     * 创建 "饱和度"标签
     */
    private MnemonicLabel saturationLabel;
    /**
     * 用于设置饱和度值的文本框和微调按钮
     */
    private ESpinner saturationSpinner;
    /**
     * 用于调整饱和度的滑块
     */
    private Slider saturationSlider;

    /**
     * 创建 "色温" 标签
     */
    private MnemonicLabel temperatureLabel;
    /**
     * 用于选择色温值的文本框和微调按钮
     */
    private ESpinner temperatureSpinner;
    /**
     * 用于调整色温的滑块
     */
    private Slider temperatureSlider;
    /**
     * 若饱和度框的值为空时，为true，否则为false
     */
    private boolean saturationBlank;
    /**
     * 若色温框的值为空时，为true，否则为false
     */
    private boolean temperatureBlank;

    /**
     * 创建 "预设" 标签
     */
    private MnemonicLabel presetLabel;
    /**
     * 创建 "色调" 标签
     */
    private MnemonicLabel toneLabel;
    /**
     * 创建 "重新着色" 标签
     */
    private MnemonicLabel recolorLabel;
    /**
     * 用于显示饱和度预设的菜单
     */
    private TaskPaneMenu saturationPresetButton;
    /**
     * 用于显示色调预设的菜单
     */
    private TaskPaneMenu tonePresetButton;
    /**
     * 用于显示重新着色预设的菜单
     */
    private TaskPaneMenu recolorPresetButton;
    /**
     * 重置按钮
     */
    private EButton resetButton;

    /**
     * 饱和度预设的数据类
     */
    private EAction saturationAction;
    /**
     * 表示色温预设的数据类
     */
    private EAction temperatureAction;
    /**
     * 表示重新着色预设的数据类
     */
    private EAction recolorAction;

    /**
     * 饱和度预设的选项名称
     */
    private String[] saturationNames = {"饱和度: 0%", "饱和度: 33%", "饱和度: 66%", "饱和度: 100%",
            "饱和度: 200%", "饱和度: 300%", "饱和度: 400%"};
    /**
     * 色温预设的选项名称
     */
    private String[] temperatureNames = {"色温: 4700 K", "色温: 5300 K", "色温: 5900 K", "色温: 6500 K", "色温: 7200 K", "色温: 8800 K", "色温: 11200 K"};
    /**
     * 重新着色预设的选项名称
     */
    private String[] recolorNames = {"不重新着色", "灰度", "褐色", "冲蚀", "黑白: 25%", "黑白: 50%",
            "黑白: 75%", "深蓝, 深色", "蓝色, 深色", "红色, 深色", "橄榄色, 深色", "紫色, 深色", "水绿色, 深色", "橙色, 深色",
            "茶色, 浅色", "蓝色, 浅色", "红色, 浅色", "橄榄色, 浅色", "紫色, 浅色", "水绿色, 浅色", "橙色, 浅色"};
    /**
     * 预设的选项值
     */
    private Object[] saturationIcons = ShapeTypeTable.saturationLevels;
    private Object[] temperatureIcons = ShapeTypeTable.temperatureLevels;

    /**
     * 下面这几个为上一次同步数据时的值
     */
    private int savedSaturationIndex;
    private int savedTemperatureIndex;
    private int savedRecolorIndex;
    private float savedSaturation;
    private int savedTemperature;
    private boolean savedResetEnabled;

    /**
     * 选择预设所在行中每个控件的Y轴坐标
     */
    private int presetRowY;
    /**
     * 饱和度行中每个控件的Y轴坐标
     */
    private int saturationRowY;
    /**
     * 调整色调行中每个控件的Y轴坐标
     */
    private int toneRowY;
    /**
     * 色温行中每个控件的Y轴坐标
     */
    private int temperatureRowY;
    /**
     * 重新着色行中每个控件的Y轴坐标
     */
    private int recolorRowY;
    /**
     * Panel整体的高度
     */
    private int panelHeight;

    private ISolidObject[] selectedObjects;
    private ShapePropertyState stateHelper;
    private AppContext2 editor;

    private MenuData saturationMenuData;
    private MenuData temperatureMenuData;
    private MenuData recolorMenuData;
    private MenuGroup saturationMenuGroup;
    private MenuGroup temperatureMenuGroup;
    private MenuGroup recolorMenuGroup;

    /**
     * Whether it ignores temperature spinner<br>
     * if yes, it is true, otherwise false.
     */
    private boolean ignoreTemperature = false;

    /**
     * 创建“颜色饱和度”控制面板<br>
     * This panel includes the following components:<br>
     * <ul>
     * <li>“预设”、“色调”、“重新着色” label/title 标题</li>
     * <li>三个 {@link TaskPaneMenu} button：分别对应“预设”、“色调”、“重新着色” 右侧
     *     对应的小三角</li>
     * <li>“饱和度(S)：” 标签，其右边是一个 {@link ESpinner} spinner和一个 {@link Slider} slider </li>
     * <li>“色温(M)：”标签，和饱和度一样，包括 {@link ESpinner} 和 {@link Slider}</li>
     * <li>“重置(R)” button 按钮</li>
     * </ul>
     * @param parentPanel 父面板
     * @param host 父任务窗格
     * @param objects 当前“图形属性”所选图形对象
     */
    public ColorAdjustPanel(EPanel parentPanel, HheaTable host, ISolidObject[] objects) {
        this.parentPanel = parentPanel;
        this.host = host;
        this.selectedObjects = objects;
        this.editor = host.getEditor();
        this.stateHelper = new ShapePropertyState(objects, editor);

        buildUI();
    }

    /**
     * Build the components of UI
     */
    private void buildUI() {
        layoutControls();
        refreshFromSelection();
        registerListeners();
    }

    /**
     * 布局各个控件
     */
    private void layoutControls() {
        setLayout(null);

        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        final int LABEL_X = LayoutMetrics.titleHeight;
        int pointY = LayoutMetrics.vGap + LayoutMetrics.topMargin;
        ETitle tempTitle = new ETitle("颜色饱和度", fm.stringWidth("颜色饱和度"));
        tempTitle.added(this, LABEL_X, pointY);

        pointY += LayoutMetrics.titleHeight + LayoutMetrics.vGap;

        presetRowY = pointY;

        // "预设(P):"标签的宽度，预设按钮根据这个宽度来定位坐标
        int presetButtonX = fm.stringWidth("预设(P):") + LayoutMetrics.hGap * 2;

        // 计算“饱和度(S)：”和“色温(M)：”两个字符串中比较大一个的宽度
        int maxStringWidth = SwingUtils.maxStringWidth(new String[] {"饱和度(S):", "色温(M):"}, fm, 0);
        // 滑块左侧的X坐标
        int x2 = maxStringWidth + LayoutMetrics.hGap * 5;

        // 设置“预设(P)”标签
        presetLabel = new MnemonicLabel("预设(P):");
        presetLabel.setDisplayedMnemonic('P');
        presetLabel.added(this, LABEL_X + LayoutMetrics.hGap, pointY);

        // 设置饱和度预设按钮
        saturationPresetButton = new TaskPaneMenu(ImageLoader.getIcon(5896),
                0, 0, 1073741824);
        saturationPresetButton.setToolTipText("颜色饱和度");
        saturationPresetButton.putClientProperty("help", "颜色饱和度");
        EBeanUtilities.added(saturationPresetButton, this,
                presetButtonX + LayoutMetrics.hGap * 2, pointY,
                Config.presetButtonWidth, Config.presetButtonHeight);
        // 将“预设(P)”标签与其后面的饱和度预设按钮相关联
        presetLabel.setLabelFor(saturationPresetButton);

        saturationAction = new EAction();

        pointY += Config.presetButtonHeight + LayoutMetrics.vGap;
        saturationRowY = pointY;

        // 设置“饱和度(S)：”标签
        saturationLabel = new MnemonicLabel("饱和度(S):");
        saturationLabel.setDisplayedMnemonic('S');
        EBeanUtilities.added(saturationLabel, this,
                LABEL_X + LayoutMetrics.hGap, pointY,
                saturationLabel.getWidth(), LayoutMetrics.titleHeight);

        // 设置饱和度滑块
        saturationSlider = new Slider(0, 0, 400, 0);

        saturationSlider.setPaintTicks(true); // 显示刻度
        saturationSlider.addChangeListener(this); // 状态改变监听
        saturationSlider.addMouseListener(this); // 鼠标监听

        // 修改背景渐变色
        saturationSlider.setUI(new SliderUI(saturationSlider));
        saturationSlider.setOpaque(false);
        EBeanUtilities.added(saturationSlider, this, x2, pointY,
                SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        int spinnerX = x2 + ComboSizes.comboRadius + LayoutMetrics.hGap * 2; // 在滑块后面设置微调按钮

        // 设置饱和度微调按钮
        saturationSpinner = new ESpinner(
                        0.0, 1.0, SizeConstants.spinnerWidth,
                        2, "%", this);
        saturationSpinner.setToolTipText("输入从 10% 到 400% 的值");
        saturationSpinner.setLimit(0.0, 400.0,
                true, false, 0.0);
        saturationSpinner.enableCheck();
        saturationSpinner.enableBlank();
        saturationSpinner.addDocumentListener();
        saturationSpinner.added(this, spinnerX, pointY);

        // 将饱和度标签与微调框关联
        saturationLabel.setLabelFor(saturationSpinner);

        pointY += LayoutMetrics.rowHeight + LayoutMetrics.vGap;

        ETitle tempTitle2 = new ETitle("色调", fm.stringWidth("色调"));
        tempTitle2.added(this, LABEL_X, pointY);

        pointY += LayoutMetrics.titleHeight + LayoutMetrics.vGap;
        toneRowY = pointY;

        toneLabel = new MnemonicLabel("预设(E):");
        toneLabel.setDisplayedMnemonic('E');
        toneLabel.added(this, LABEL_X + LayoutMetrics.hGap, pointY);

        tonePresetButton = new TaskPaneMenu(
                ImageLoader.getIcon(5894),
                0, 0, 1073741824);
        tonePresetButton.setToolTipText("色调");
        EBeanUtilities.added(tonePresetButton, this,
                presetButtonX + LayoutMetrics.hGap * 2, pointY,
                Config.presetButtonWidth, Config.presetButtonHeight);

        toneLabel.setLabelFor(tonePresetButton);

        Object[] data = new Object[2 + temperatureNames.length];
        data[1] = 6;

        temperatureAction = new EAction(); // 色温预设标识符

        pointY += Config.presetButtonHeight + LayoutMetrics.vGap;
        temperatureRowY = pointY;

        temperatureLabel = new MnemonicLabel("色温(M):");
        temperatureLabel.setDisplayedMnemonic('M');
        EBeanUtilities.added(temperatureLabel, this,
                LABEL_X + LayoutMetrics.hGap, pointY,
                temperatureLabel.getWidth(), LayoutMetrics.titleHeight);

        temperatureSlider = new Slider(0, 1500, 11500, 1500);
        temperatureSlider.setPaintTicks(true);
        temperatureSlider.addChangeListener(this);
        temperatureSlider.addMouseListener(this);

        // 修改背景渐变色
        temperatureSlider.setUI(new SliderUI(temperatureSlider));
        temperatureSlider.setOpaque(false);
        EBeanUtilities.added(temperatureSlider, this,
                x2, pointY, SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        temperatureSpinner = new ESpinner(1500.0, 1.0, SizeConstants.spinnerWidth, 2, "", this);
        temperatureSpinner.setLimit(1500.0, 11500.0, true, false, 0.0);
        temperatureSpinner.enableCheck();
        temperatureSpinner.enableBlank();
        temperatureSpinner.addDocumentListener();
        temperatureSpinner.added(this, spinnerX, pointY);

        temperatureLabel.setLabelFor(temperatureSpinner);

        pointY += Config.presetButtonHeight + LayoutMetrics.vGap;
        recolorRowY = pointY;

        recolorLabel = new MnemonicLabel("重新着色(R)");
        recolorLabel.setDisplayedMnemonic('R');
        recolorLabel.added(this, LABEL_X, pointY);

        recolorPresetButton = new TaskPaneMenu(ImageLoader.getIcon(5897),
                0, 0, 1073741824);
        recolorPresetButton.setToolTipText("重新着色");
        EBeanUtilities.added(recolorPresetButton, this,
                presetButtonX + LayoutMetrics.hGap * 2, pointY,
                Config.presetButtonWidth, Config.presetButtonHeight);

        recolorLabel.setLabelFor(recolorPresetButton);

        recolorAction = new EAction();

        pointY += Config.presetButtonHeight + LayoutMetrics.vGap;

        resetButton = new EButton("重置(R)", 'R');
        EBeanUtilities.added(resetButton, this,
                LABEL_X, pointY, Config.resetButtonWidth, Config.resetButtonHeight);

        panelHeight = pointY + Config.resetButtonHeight;
    }

    /**
     * 根据当前所选图形更新控件状态
     */
    public void refreshFromSelection() {
        selectedObjects = editor.getMediator().getSelectedObjects();
        ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if (children == null) {
            setControlsEnabled(true);

            return;
        }

        boolean falseForControls = true;
        boolean isCondition = false;
        boolean isCondition2Temp = AttLibUtil.containsContentObject(children);

        if (children.length != 1) { // 若选择的图形数量多于一个
            ISolidObject[] visibles = AttLibUtil.getContentObjects(children);
            // 判断首个对象的顶层父对象是否为组合
            ISolidObject rootParent = ShapeObjectUtils.getRootParent(children[0]);
            if (rootParent != null && rootParent.isGroup()) {
                if (visibles != null) {
                    falseForControls = false;
                }
            } else {
                if (visibles != null) {
                    int size = 0;
                    for (int i = 0, len = selectedObjects.length; i < len; i++) { // visible objects num
                        if (AttLibUtil.isPicture(selectedObjects[i])) {
                            ++size;

                            if (selectedObjects[i].getObjectType() == 5 || selectedObjects[i].getObjectType() == 6) {
                                isCondition = true;
                                break;
                            }
                        }
                    }
                    falseForControls = isCondition || size != 1;
                }
            }
        } else if (isCondition2Temp && children[0] != null && !children[0].isGroup()) {
            falseForControls = false;
        }

        setControlsEnabled(falseForControls);
        stateHelper.populateColorPanel(this);

        if (isCondition2Temp) {
            ISolidObject[] visibles = AttLibUtil.getContentObjects(children);
            if (visibles != null) {
                recolorLabel.setEnabled(true);
                recolorPresetButton.setEnabled(true);
            }
        }

        if (editor.getMode() == 1) {
            // 在文字编辑状态设置控件不可编辑
            TextEditor textEditor = EditorHelper.getActiveEditor(editor);

            if (textEditor != null && !LockedTextHelper.canEditSelection(textEditor, false)) {
                setControlsEnabled(true);
            }
        }

        updateResetButton();
        saveState();
    }

    /**
     * 给各组件添加事件监听<br>
     * 在所有组件被创建之后调用
     */
    private void registerListeners() {
        temperatureSpinner.getEditor().addFocusListener(this);
        temperatureSpinner.getEditor().addKeyListener(this);
        saturationSpinner.getEditor().addFocusListener(this);
        saturationSpinner.getEditor().addKeyListener(this);
        resetButton.addActionListener(this);

        saturationPresetButton.setActionListener(this);
        tonePresetButton.setActionListener(this);
        recolorPresetButton.setActionListener(this);
    }

    /**
     * 重新调整（布局）各个子控件
     * <p>
     * When the task pane is resizing, this method will be called.
     */
    public void relayout(int nWidth) {
        if (host.getExpandButton().isSelected()) {
            setSize(nWidth, panelHeight); // 重设Panel大小

            int paneWidth = getWidth() - UIConstants.DPIAdjust(46); // 减去面板两侧的间距

            // 调整可变化宽度的组件
            FontMetrics fm = getFontMetrics(UIConstants.FONT);
            int sizeOfParts = SwingUtils.maxStringWidth(new String[] {"饱和度(S):", "色温(M):"}, fm, 0)
                    + LayoutMetrics.hGap * 4; // 滑块左侧的x坐标

            int spinnerX = paneWidth - SizeConstants.spinnerWidth - sizeOfParts; // 可用于滑块的宽度

            // 宽度不足时，滑块宽度取最小值
            if (spinnerX <= SizeConstants.minSliderWidth) {
                spinnerX = SizeConstants.minSliderWidth;
            }

            int sliderWidth = spinnerX;
            if (sliderWidth <= SizeConstants.minSliderWidth) { // 滑块为最小宽度时，微调框紧跟在滑块后面
                spinnerX = sizeOfParts + sliderWidth;
            } else { // 微调框位于最右侧
                spinnerX = paneWidth - SizeConstants.spinnerWidth;
            }

            int presetButtonX = spinnerX;
            if (sliderWidth <= SizeConstants.minSliderWidth) {
                presetButtonX += SizeConstants.spinnerWidth; // 与微调框右边对齐
                presetButtonX = presetButtonX - Config.presetButtonWidth;
            } else {
                presetButtonX = paneWidth - Config.presetButtonWidth; // 预设位于最右侧
            }

            // 将所有可变大小的组件位置重新定位

            EBeanUtilities.setBounds(saturationPresetButton, this,
                    presetButtonX, presetRowY - UIConstants.DPIAdjust(2),
                    Config.presetButtonWidth, Config.presetButtonHeight);

            EBeanUtilities.setBounds(saturationSlider, this,
                    sizeOfParts, saturationRowY + UIConstants.DPIAdjust(4),
                    sliderWidth, SizeConstants.sliderHeight);
            EBeanUtilities.setBounds(saturationSpinner, this,
                    spinnerX, saturationRowY - UIConstants.DPIAdjust(1),
                    SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);

            EBeanUtilities.setBounds(tonePresetButton, this,
                    presetButtonX, toneRowY - UIConstants.DPIAdjust(2),
                    Config.presetButtonWidth, Config.presetButtonHeight);

            EBeanUtilities.setBounds(temperatureSlider, this,
                    sizeOfParts, temperatureRowY + UIConstants.DPIAdjust(4),
                    sliderWidth, SizeConstants.sliderHeight);
            EBeanUtilities.setBounds(temperatureSpinner, this,
                    spinnerX, temperatureRowY - UIConstants.DPIAdjust(1),
                    SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
            EBeanUtilities.setBounds(recolorPresetButton, this,
                    presetButtonX, recolorRowY - UIConstants.DPIAdjust(2),
                    Config.presetButtonWidth, Config.presetButtonHeight);
        }
    }

    /**
     * 获得整个 Panel 的高度
     * @return 该 Panel 的高
     */
    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * {@link AdjustmentListener} 接口的方法，未使用
     */
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {}

    /**
     * {@link ChangeListener} 接口的方法:当滑块或微调框改变时触发<br>
     * Change status when slider or spinner is modified.
     * 更新图形当前饱和度(或色温)值，并设置图形当前属性为设置的新值
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        UiState.setApplying(true);
        if (e.getSource() instanceof ESpinner) {
            if (e.getSource() == saturationSpinner) { // 更新饱和度滑块
                syncSaturationSlider();
                selectSaturationPreset(); // 更新预设菜单选中项

                ignoreTemperature = false;
            } else if (e.getSource() == temperatureSpinner) { // 更新色温滑块
                temperatureSpinner.getValue(); // 更新色温微调框及相关属性
                int errorType = temperatureSpinner.getErrorType();
                if (errorType == 1) {
                    temperatureSpinner.showError(errorType);
                    UiState.setApplying(false);
                    UiState.setInputError(true);
                    return;
                } else if (errorType == 3) {
                    String text = temperatureSpinner.getEditorValue();
                    int tempVal = Integer.parseInt(text);
                    if (tempVal >= 0 && tempVal <= 11500) {
                        if (tempVal >= 0 && tempVal < 1500) {
                            ignoreTemperature = true;
                        }
                    } else {
                        temperatureSpinner.showError(errorType);
                        UiState.setApplying(false);
                        UiState.setInputError(true);
                        return;
                    }
                } else {
                    syncTemperatureSlider();
                    selectTemperaturePreset(); // 更新预设菜单选中项

                    ignoreTemperature = false;
                }
            }

            if (!ignoreTemperature) {
                applyChanges();
            }
        } else if (e.getSource() instanceof Slider) {
            UiState.setApplying(false);
            if (e.getSource() == saturationSlider) { // 当调整饱和度滑块时
                int tempInt = saturationSlider.getValue();
                saturationSpinner.setValue(tempInt);
                saturationBlank = "".equals(saturationSpinner.getEditor().getText());

                selectSaturationPreset(); // 更新预设菜单选中项
            } else if (e.getSource() == temperatureSlider) { // 当调整色温滑块时
                int tempInt2 = temperatureSlider.getValue();
                temperatureSpinner.setValue(tempInt2);
                temperatureBlank = "".equals(temperatureSpinner.getEditor().getText());

                selectTemperaturePreset(); // 更新预设菜单选中项
            }

            applyChanges();
        }

        saveState();
    }

    /**
     * 更新重置按钮的状态：<br>
     * 若饱和度的值为100，色温值为6500，重新着色类型为“不重新着色”则不可用
     */
    protected void updateResetButton() {
        double dSaturation = saturationSpinner.getValue(); // 获取当前饱和度值
        double dTemperature = temperatureSpinner.getValue(); // 获取当前色温值
        int ridx = recolorAction.getSelectedIndex(); // 获得当前重新着色预设索引

        if (dSaturation != 100.0 || dTemperature != 6500.0 || ridx != 200) { // 可用
            resetButton.setEnabled(true);
        } else { // 不可用
            resetButton.setEnabled(false);
        }
    }

    /**
     * 更新饱和度滑块的值为当前饱和度微调控件所显示的值
     */
    private void syncSaturationSlider() {
        // 修改饱和度滑块的值为当前饱和度输入框的值
        int tempInt = (int) saturationSpinner.getValue();
        saturationBlank = "".equals(saturationSpinner.getEditor().getText());
        saturationSlider.removeChangeListener(this);
        saturationSlider.setValue(tempInt);
        saturationSlider.addChangeListener(this);
    }

    /**
     * 更新色温滑块的值为当前色温微调控件所显示的值
     */
    private void syncTemperatureSlider() {
        // 修改色温滑块的值为当前色温输入框的值
        int tempInt2 = (int) temperatureSpinner.getValue(); // 滑块新值
        temperatureBlank = "".equals(temperatureSpinner.getEditor().getText());
        temperatureSlider.removeChangeListener(this);
        temperatureSlider.setValue(tempInt2);
        temperatureSlider.addChangeListener(this);
    }

    /**
     * 根据当前饱和度控件值选择相应的预设菜单项
     */
    private void selectSaturationPreset() {
        int tempInt = (int) saturationSpinner.getValue();
        switch (tempInt) { // 下拉饱和度菜单的高亮选项与当前值对应的预设一致
            case 0:
                saturationAction.setSelectedIndex(1);
                break;
            case 33:
                saturationAction.setSelectedIndex(2);
                break;
            case 66:
                saturationAction.setSelectedIndex(3);
                break;
            case 100:
                saturationAction.setSelectedIndex(4);
                break;
            case 200:
                saturationAction.setSelectedIndex(5);
                break;
            case 300:
                saturationAction.setSelectedIndex(6);
                break;
            case 400:
                saturationAction.setSelectedIndex(7);
                break;
            default: // 菜单项都不选中
                saturationAction.setSelectedIndex(-1);
                break;
        }
    }

    /**
     * 根据当前色温控件值选择相应的预设菜单项
     */
    private void selectTemperaturePreset() {
        //  根据色温控件的当前值选择预设菜单
        int tempInt2 = (int) temperatureSpinner.getValue();

        switch (tempInt2) { // 根据对应的预设值高亮相应的预设菜单项
            case 4700:
                temperatureAction.setSelectedIndex(100);
                break;
            case 5300:
                temperatureAction.setSelectedIndex(101);
                break;
            case 5900:
                temperatureAction.setSelectedIndex(102);
                break;
            case 6500:
                temperatureAction.setSelectedIndex(103);
                break;
            case 7200:
                temperatureAction.setSelectedIndex(104);
                break;
            case 8800:
                temperatureAction.setSelectedIndex(105);
                break;
            case 11200:
                temperatureAction.setSelectedIndex(106);
                break;
            default: // 不选中
                temperatureAction.setSelectedIndex(-1);
                break;
        }
    }

    /**
     * 保存当前各控件的值
     */
    private void saveState() {
        savedSaturationIndex = saturationAction.getSelectedIndex();
        savedTemperatureIndex = temperatureAction.getSelectedIndex();
        savedRecolorIndex = recolorAction.getSelectedIndex();

        savedSaturation = (float) saturationSpinner.getValue();
        savedTemperature = (int) temperatureSpinner.getValue();

        savedResetEnabled = resetButton.isEnabled();
    }

    /**
     * {@link ActionListener}接口的方法:当按钮或菜单项单击时触发
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        UiState.setApplying(true);
        Object eSource = e.getSource();
        if (eSource == resetButton) { // 重新设置饱和度，色温和重新着色为原始值
            temperatureBlank = false;
            saturationBlank = false;
            recolorAction.setSelectedIndex(200);

            saturationSpinner.removeChangeListener(this);
            saturationSpinner.removeDocumentListener();
            saturationSpinner.setValue(100.0);
            saturationSpinner.addChangeListener(this);
            saturationSpinner.addDocumentListener();

            saturationSlider.removeChangeListener(this);
            saturationSlider.setValue(100);
            saturationSlider.addChangeListener(this);

            temperatureSpinner.removeChangeListener(this);
            temperatureSpinner.removeDocumentListener();
            temperatureSpinner.setValue(6500.0);
            temperatureSpinner.addChangeListener(this);
            temperatureSpinner.addDocumentListener();
            temperatureSlider.removeChangeListener(this);
            temperatureSlider.setValue(6500);
            temperatureSlider.addChangeListener(this);
            resetButton.setEnabled(false);

            selectSaturationPreset(); // 更新预设菜单选中项

            selectTemperaturePreset(); // 更新预设菜单选中项

            applyChanges();
        } else if (eSource instanceof EMenuItem) { // 若单击的是 EMenuItem 菜单，包括预设表
            int actionID = ((EMenuItem) eSource).order;
            if (eSource instanceof TaskPaneMenu) {
                buildMenus(this.selectedObjects);
                host.getOwnerPane().setObjects(this.selectedObjects);
            }
            
            if (actionID < 100 && actionID > 0) { // 单击饱和度预设菜单项时，根据下拉预设表设置
                saturationSpinner.setValue(this.saturationIcons[actionID - 1]);
                syncSaturationSlider();

                saturationAction.setSelectedIndex(actionID);
                saturationAction.setProperty(2, actionID, true);
                saturationPresetButton.updateUI();
                applyChanges();
            } else if (actionID >= 100 && actionID < 200) { // 单击色温预设菜单项时，根据下拉预设图标菜单设置
                temperatureSpinner.setValue(this.temperatureIcons[actionID - 100]);
                syncTemperatureSlider();

                temperatureAction.setSelectedIndex(actionID);
                temperatureAction.setProperty(2, actionID, true);
                applyChanges();
            } else if (actionID >= 200) { // 根据下拉重新着色菜单设置重新着色类型
                recolorAction.setSelectedIndex(actionID);
                recolorAction.setProperty(2, actionID, true);
                applyChanges();
            }
        }

        TextEditor textEditor = EditorHelper.getActiveEditor(editor);
        if (textEditor != null) {
            textEditor.requestFocusInWindow();
        } else {
            editor.getMediator().restoreFocus();
        }

        saveState();
    }

    /**
     * 设置 Panel 各控件的可用和不可用：<br>
     * @param falseForControls 若为false，则各控件均可用；否则不可用
     */
    private void setControlsEnabled(boolean falseForControls) {
        saturationLabel.setEnabled(!falseForControls);
        toneLabel.setEnabled(!falseForControls);
        recolorLabel.setEnabled(!falseForControls);

        saturationPresetButton.setEnabled(!falseForControls);
        temperatureLabel.setEnabled(!falseForControls);
        tonePresetButton.setEnabled(!falseForControls);
        presetLabel.setEnabled(!falseForControls);
        recolorPresetButton.setEnabled(!falseForControls);

        saturationSpinner.setEnabled(!falseForControls);
        temperatureSpinner.setEnabled(!falseForControls);
        saturationSlider.setEnabled(!falseForControls);
        temperatureSlider.setEnabled(!falseForControls);
        resetButton.setEnabled(!falseForControls);
    }

    /**
     * 释放本面板所使用的资源。
     */
    protected void releaseResources() {
        removeAll();
        parentPanel = null;
        host = null;

        if (saturationLabel != null) {
            saturationLabel.removeAll();
        }
        saturationLabel = null;

        if (saturationSpinner != null) {
            saturationSpinner.removeChangeListener(this);
            saturationSpinner.getEditor().removeFocusListener(this);
            saturationSpinner.removeDocumentListener();
            saturationSpinner.clearReference();
            saturationSpinner.removeAll();
        }
        saturationSpinner = null;

        if (saturationSlider != null) {
            saturationSlider.removeChangeListener(this);
            saturationSlider.removeMouseListener(this);
            saturationSlider.removeAll();
        }
        saturationSlider = null;

        if (temperatureLabel != null) {
            temperatureLabel.removeAll();
        }
        temperatureLabel = null;

        if (temperatureSpinner != null) {
            temperatureSpinner.removeChangeListener(this);
            temperatureSpinner.getEditor().removeFocusListener(this);
            temperatureSpinner.removeDocumentListener();
            temperatureSpinner.clearReference();
            temperatureSpinner.removeAll();
        }
        temperatureSpinner = null;

        if (temperatureSlider != null) {
            temperatureSlider.removeChangeListener(this);
            temperatureSlider.removeMouseListener(this);
            temperatureSlider.removeAll();
        }
        temperatureSlider = null;

        if (presetLabel != null) {
            presetLabel.removeAll();
        }
        presetLabel = null;

        if (toneLabel != null) {
            toneLabel.removeAll();
        }
        toneLabel = null;

        if (recolorLabel != null) {
            recolorLabel.removeAll();
        }
        recolorLabel = null;

        if (saturationPresetButton != null) {
            saturationPresetButton.removeActionListener(this);
            saturationPresetButton.removeAll();
        }
        saturationPresetButton = null;

        if (tonePresetButton != null) {
            tonePresetButton.removeActionListener(this);
            tonePresetButton.removeAll();
        }
        tonePresetButton = null;

        if (recolorPresetButton != null) {
            recolorPresetButton.removeActionListener(this);
            recolorPresetButton.removeAll();
        }
        recolorPresetButton = null;

        if (resetButton != null) {
            resetButton.removeActionListener(this);
            resetButton.clearReference();
            resetButton.removeAll();
        }
        resetButton = null;

        saturationAction = null;
        temperatureAction = null;
        recolorAction = null;

        saturationNames = null;
        temperatureNames = null;
        recolorNames = null;
        saturationIcons = null;
        temperatureIcons = null;

        selectedObjects = null;

        if (stateHelper != null) {
            stateHelper.release();
            stateHelper = null;
        }

        editor = null;

        saturationMenuData = null;
        temperatureMenuData = null;
        recolorMenuData = null;

        if (saturationMenuGroup != null) {
            saturationMenuGroup.clearReference();
            saturationMenuGroup.removeAll();
        }
        saturationMenuGroup = null;

        if (temperatureMenuGroup != null) {
            temperatureMenuGroup.clearReference();
            temperatureMenuGroup.removeAll();
        }
        temperatureMenuGroup = null;

        if (recolorMenuGroup != null) {
            recolorMenuGroup.clearReference();
            recolorMenuGroup.removeAll();
        }
        recolorMenuGroup = null;

        ignoreTemperature = false;
    }

    /**
     * 设置控件启用或禁用
     * @param falseForControls 若为 true，则各控件均可用，否则不可用
     */
    public void setControlsActive(boolean falseForControls) {
        setControlsEnabled(!falseForControls);
    }

    /**
     * 比较上次保存的值与当前控件的值是否相同，有不同则返回 true，否则 false<br>
     * @return 该 Panel 中饱和度、色温、色调或重新着色属性有改变则返回true；若没有改变则返回false
     */
    protected boolean hasChanges() {
        if ((savedSaturationIndex != saturationAction.getSelectedIndex()) && !saturationBlank) { // 下拉饱和度菜单选项变化
            return true;
        } else if ((savedTemperatureIndex != temperatureAction.getSelectedIndex()) && !temperatureBlank) {  // 下拉色温菜单选项变化
            return true;
        } else if (savedRecolorIndex != recolorAction.getSelectedIndex()) { // 下拉重新着色菜单变化
            return true;
        } else if (savedSaturation != (float)(saturationSpinner.getValue()) && !saturationBlank) { // 饱和度值改变
            return true;
        } else if (savedTemperature != (int)(temperatureSpinner.getValue()) && !temperatureBlank) { // 色温值改变
            return true;
        } else if (savedResetEnabled != resetButton.isEnabled()) { // 重设按钮状态
            return true;
        } else { // 所有设置无改变
            return false;
        }
    }

    /**
     * 返回当前色温值
     * @return 如果色温框中的值为空，则返回-1；否则返回色温的当前设置值
     */
    public int getTemperatureValue() {
        if (temperatureBlank) {
            return -1;
        }
        return (int)temperatureSpinner.getValue();
    }

    /**
     * 设置当前色温<br>
     * @param nTemperature 新的色温值, 若为负值，则清空色温微调框的值
     */
    public void setTemperature(int nTemperature) {
        if (nTemperature < 0) { // 若传入值为负值，表示清空色温微调框的值
            temperatureSpinner.getEditor().setText("");
        } else {
            temperatureSpinner.setValue(nTemperature);
            temperatureBlank = false;
        }

        syncTemperatureSlider();
        selectTemperaturePreset();
    }

    /**
     * 返回当前饱和度值<br>
     * @return 如果饱和度框中值为空，则返回 -1，否则返回饱和度的值
     */
    public float getSaturation() {
        if (saturationBlank) {
            return -1.0f;
        }
        return (float)(saturationSpinner.getValue() / 100.0);
    }

    /**
     * 设置新的饱和度<br>
     * @param fSaturation 新的饱和度值，若为负值，则清空饱和度微调框的值
     */
    public void setSaturation(float fSaturation) {
        if (fSaturation < 0.0f) { // 若传入值为负值，表示清空饱和度微调框的值
            saturationSpinner.getEditor().setText("");
        } else {
            saturationSpinner.setValue(fSaturation * 100.0f);
            saturationBlank = false;
        }
        syncSaturationSlider();

        selectSaturationPreset(); // 更新预设菜单选中项
    }

    /**
     * 返回重新着色预设表当前选项
     */
    public EAction getRecolorAction() {
        return recolorAction;
    }

    /**
     * 根据下拉重新着色菜单的预设类型构造参数数组
     * @return 未选中时返回 null；否则返回 {预设颜色, {类型, 参数}}
     */
    protected Object[] getRecolorParams() {
        int selectedIndex = recolorAction.getSelectedIndex();
        selectedIndex = selectedIndex - 200;

        if (selectedIndex < 0) {
            return null;
        }

        int concrete = -1;

        float extra = -1.0f;

        // 灰度、冲蚀和三种黑白预设有各自的类型
        switch(selectedIndex) {
            case 1:
                concrete = 1;
                break;
            case 3:
                concrete = 3;
                break;
            case 4:
                concrete = 2;
                extra = 0.25F;
                break;
            case 5:
                concrete = 2;
                extra = 0.5F;
                break;
            case 6:
                concrete = 2;
                extra = 0.75F;
        }

        Color presetColor = IconStyles.getPresetColor(selectedIndex);

        return new Object[] {presetColor, new float[]{concrete, extra}};
    }

    /**
     * 返回重新着色预设表当前选中选项索引<br>
     * 0 ~ 20：对应重新着色预设表的 "不重新着色 / 灰度 / ... / 橙色，浅色" 21项,
     * 若为负值则无选中项
     */
    public int getRecolorIndex() {
        return recolorAction.getSelectedIndex() - 200;
    }

    /**
     * 设置重新着色预设表选中选项<br>
     * @param nIndex 新的预设值索引号，合法取值为 0~20，负值表示不选中
     */
    public void setRecolorIndex(int nIndex) {
        int actionId = (nIndex < 0) ? nIndex : nIndex + 200;
        recolorAction.setSelectedIndex(actionId);
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int availableWidth) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        releaseResources();
    }

    @Override
    public void hasBeenAdded() {}

    @Override
    public Object checkInfo(int id, Object info) {
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {
        TextEditor textEditor = EditorHelper.getActiveEditor(editor);
        if (textEditor != null) {
            textEditor.requestFocusInWindow();
        } else {
            editor.getMediator().restoreFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    /**
     * Create saturation、tone、recolor preset menu by a collection of icons and the
     * effects corresponding to the icons. 创建饱和度、色调和重新着色预设菜单，由图标集合及其对应的效果定义。
     */
    public void buildMenus(ISolidObject[] shapes) {
        ISolidObject[] svis = AttLibUtil.getContentObjects(editor.getMediator().getSelectedObjects());
        ImageIcon[] saturations = IconStyles.renderIconVariants(svis, 2, saturationIcons);
        ImageIcon[] temperature = IconStyles.renderIconVariants(svis, 3, temperatureIcons);
        ImageIcon[] recolors = IconStyles.renderIconVariants(svis, 4, null);

        int saturationLength = saturationNames.length;
        int temperLength = temperatureNames.length;
        int recolorLength = recolorNames.length;

        Object[] saturation = new Object[saturationLength + 2];
        Object[] temper = new Object[temperLength + 2];
        Object[] recolor = new Object[recolorLength + 2];

        saturation[1] = 6;
        temper[1] = 6;
        recolor[1] = 6;

        if (saturations != null) {
            for (int i = 2; i < saturation.length; i++) {
                saturation[i] = new Object[] {saturations[i - 2], saturationNames[i - 2]};
            }
        }
        if (temperature != null) {
            for (int i = 2; i < temper.length; i++) {
                temper[i] = new Object[] {temperature[i - 2], temperatureNames[i - 2]};
            }
        }
        if (recolors != null) {
            for (int i = 2; i < recolor.length; i++) {
                recolor[i] = new Object[] {recolors[i - 2], recolorNames[i - 2]};
            }
        }

        // 饱和度预设菜单
        if (saturationMenuGroup != null) {
            saturationPresetButton.removeAll();
        }

        saturationMenuData = MenuData.create(-1, -1, 32768,
                null, 0x100, 0, saturation);
        saturationMenuData.modify(0, 30, '\u0001');
        saturationMenuData.modify(1, saturationAction, '\0'); // 下拉预设各菜单项连接到数据表

        saturationMenuGroup = new MenuGroup(null, saturationMenuData, this);

        saturationPresetButton.add(saturationMenuGroup);

        // 色温预设菜单
        if (temperatureMenuGroup != null) {
            tonePresetButton.removeAll();
        }
        temperatureMenuData = MenuData.create(-1, -1, 32768,
                null, 0x6400, 0, temper);
        temperatureMenuData.modify(0, 30, '\u0001');
        temperatureMenuData.modify(1, temperatureAction, '\0'); // 将下拉预设各菜单项连接到数据表
        temperatureMenuGroup = new MenuGroup(null, temperatureMenuData, this);

        tonePresetButton.add(temperatureMenuGroup);

        // 重新着色预设菜单
        if (recolorMenuGroup != null) {
            recolorPresetButton.removeAll();
        }
        recolorMenuData = MenuData.create(-1, -1, 32768,
                null, 0xC800, 0, recolor);
        recolorMenuData.modify(0, 30, '\u0001');
        recolorMenuData.modify(1, recolorAction, '\0'); // 将下拉预设各菜单项连接到数据表

        recolorMenuGroup = new MenuGroup(null, recolorMenuData, this);
        recolorPresetButton.add(recolorMenuGroup); // 将“重新着色”预设菜单添加到“重新着色”预设按钮上
    }

    /**
     * 将当前属性设置应用到所有图形对象
     */
    private void applyChanges() {
        if (!ShapePropertyState.showSpinnerError(saturationSpinner) && !ShapePropertyState.showSpinnerError(temperatureSpinner)) {
            if (hasChanges()) { // 判断当前设置是否有改变
                IShapeMediator eaimp = editor.getMediator();
                stateHelper.applyColorPanel(this); // 将面板设置应用到图形
                updateResetButton(); // 更新重置按钮状态
                eaimp.getModel().fireStateChangeEvent(
                        SelectionEvent.obtainMultiFlaggedAtLevel(eaimp.getView(),
                                selectedObjects, false,
                                144));
                eaimp.synchronizeState(selectedObjects);
            } else {
                UiState.setApplying(false);
            }
        } else {
            UiState.setInputError(true);
        }
    }

    /**
     * FocusListener 接口方法，未使用
     */
    @Override
    public void focusGained(FocusEvent e) {}

    /**
     * FocusListener 接口方法:当输入框失去焦点时，重新设置其值
     */
    @Override
    public void focusLost(FocusEvent e) {
        Object eSource = e.getSource();
        if (eSource == temperatureSpinner.getEditor()) {
            if (temperatureSpinner.getErrorType() == 0) {
                temperatureSpinner.setValue(temperatureSpinner.getValue());
            } else if (temperatureSpinner.getErrorType() == 3) {
                int val = Integer.parseInt(temperatureSpinner.getEditorValue());
                if (val >= 0 && val < 1500) {
                    temperatureSpinner.setValue(ShapeHelper.getColorTemperature(this.selectedObjects));
                }
            }
        } else if (eSource == saturationSpinner.getEditor()) {
            if (saturationSpinner.getErrorType() == 0) {
                saturationSpinner.setValue(saturationSpinner.getValue());
            }
        }
    }

    /**
     * {@link KeyListener} 接口的方法:当输入框按下回车键时触发
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object eSource = e.getSource();
        if (keyCode == 10) {
            if (eSource == temperatureSpinner.getEditor()) {
                if (ShapePropertyState.showSpinnerError(temperatureSpinner)) {
                    UiState.setInputError(true);
                }
            } else if (eSource == saturationSpinner.getEditor()) {
                saturationSpinner.setValue(saturationSpinner.getValue());
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}
}
