/*
 * Builds and runs a task-pane panel with a preset menu button and four slider-and-spinner rows
 * (transparency, size, blur, distance) that set a reflection effect on the current selection. A
 * slider move or spinner edit arrives in stateChanged, and a menu pick arrives in actionPerformed.
 * Both keep the paired control in step, re-match the four values against the preset tables, and
 * then either write them into StyleAttributes (anchor state 2) or apply them to the selected
 * objects through Binder.applyEffects (anchor states 0 and 1). Each event ends with saveState,
 * whose snapshot isChanged compares against, so an event that changes nothing applies nothing.
 * updateFromSelection, loadFromObject and loadFromInfo refresh the controls from outside, and
 * releaseResources, run from willBeRemoved, nulls the fields so the panel cannot be used again.
 */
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
import emo.dialog.texture.MnemonicLabel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.align.StyleAttributes;
import app.clipboard.SelectionEvent;
import app.contentcontrol.ContentControls;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.shape.connector.IconStyles;
import app.shape.draw.SelectionUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeToolbarState;
import app.shape.picture.ui.EventHandler;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.quaverio.format.FormatUtil;
import app.ui.toolbar.ComboSizes;
import ui.LayoutMetrics;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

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
 * 映像任务窗格面板，包含透明度/大小/模糊/距离四组滑块与预设按钮
 */
public class TextureTaskPane extends EPanel implements ITaskPanel, AdjustmentListener,
        ChangeListener, ActionListener, FocusListener,
        MouseListener, KeyListener {

    /** 外层宿主容器 */
    private EPanel hostContainer;
    /** 本面板所属的事件处理宿主 */
    private EventHandler hostPane;
    /** 本面板所属的任务窗格管理器（用于刷新） */
    private ObjectTaskPane parentPane;

    /** 预设下拉菜单按钮 */
    private TaskPaneMenu variantButton;
    // 左侧标签
    private MnemonicLabel presetLabel;
    private MnemonicLabel transparencyLabel;
    private MnemonicLabel sizeLabel;
    private MnemonicLabel distanceLabel;
    private MnemonicLabel blurLabel;

    // 透明度滑块与微调
    private Slider transparencySlider;
    private ESpinner transparencySpinner;
    /**
     * Set to true in stateChanged when the transparency slider pushes its value into the spinner;
     * the size, distance and blur flags below follow the same pattern for their own sliders.
     */
    private boolean transparencyChanged;

    // 大小滑块与微调
    private Slider sizeSlider;
    private ESpinner sizeSpinner;
    private boolean sizeChanged;

    // 距离滑块与微调
    private Slider distanceSlider;
    private ESpinner distanceSpinner;
    private boolean distanceChanged;

    // 模糊滑块与微调
    private Slider blurSlider;
    private ESpinner blurSpinner;
    private boolean blurChanged;

    // 旧版本样式下各预设索引对应的参数表
    private Object[] presetTransparencies = {"", 48.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0};
    /**
     * These tables are indexed by the clicked menu item's order in actionPerformed. Slot 0 is an
     * empty string rather than a number, so order 0 hands an empty string to every spinner. Slots
     * 1 to 9 hold the values that the legacy branch of selectMatchingPreset matches again, for
     * example slot 4 is 50, 38.5, 4 and 0.5.
     */
    private Object[] presetSizes = {"", 35.0, 55.0, 90.0, 38.5, 55.5, 90.0, 40.0, 55.5, 92.0};
    private Object[] presetDistances = {"", 0.0, 0.0, 0.0, 4.0, 4.0, 4.0, 8.0, 8.0, 8.0};
    private Object[] presetBlurs = {"", 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};

    // 新版本样式下各预设索引对应的参数表
    private Object[] altTransparencies = {"", 45.0, 40.0, 45.0, 50.0, 40.0, 45.0, 50.0, 40.0, 45.0};
    /**
     * Newer-layout tables with the same slot layout; selectMatchingPreset's newer branch checks
     * the same numbers, for example slot 4 is 50, 50, 2.4 and 0.5, and slot 1 is 45, 45.5, 0 and
     * 0.5.
     */
    private Object[] altSizes = {"", 45.5, 58.0, 85.0, 50.0, 60.0, 85.0, 50.0, 60.0, 85.0};
    private Object[] altDistances = {"", 0.0, 0.0, 0.0, 2.4, 2.4, 2.4, 4.7, 4.7, 4.7};
    private Object[] altBlurs = {"", 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5};

    /** 预设菜单的动作 */
    private EAction presetAction;
    /** 所属的形状编辑器（文档上下文） */
    private AppContext2 document;
    /** 宿主为 EventHandler 时对它的引用 */
    private EventHandler ownerPanel;
    /** 当前选中对象集合 */
    private ISolidObject[] selectedObjects;
    /** 当前参数快照 */
    private float[] textureParams;
    /** 是否为旧版本样式布局 */
    private boolean legacyLayout;
    /** 是否处于 AnchorX==2 的模式 */
    private boolean inkMode;

    /**
     * Labels for the first menu group; its length plus two sets the size of that group's item
     * array.
     */
    private String[] noReflectionLabels = {"无映像"};
    /**
     * Nine names, one per item of the second menu group; the loop in buildControls derives each
     * item's icon number from the same position.
     */
    private String[] reflectionVariantNames = {"紧密映像, 接触", "半映像, 接触", "全映像, 接触",
            "紧密映像, 4 pt 偏移量", "半映像, 4 pt 偏移量",
            "全映像, 4 pt 偏移量", "紧密映像, 8 pt 偏移量", "半映像, 8 pt 偏移量",
            "全映像, 8 pt 偏移量"};

    /** 被选中的预设索引（-1 表示无预设被选中） */
    private int selectedPreset;
    /** 上一次保存的预设索引 */
    private int lastPreset;
    /** 上一次保存的透明度 */
    private int lastTransparency;
    /** 上一次保存的大小 */
    private float lastSize;
    /** 上一次保存的距离 */
    private float lastDistance;
    /** 上一次保存的模糊 */
    private float lastBlur;

    // 各行 Y 坐标
    private int row1Y;
    /**
     * Row positions are recorded by buildControls so that resizeTo can move the controls sideways
     * while keeping each row's vertical position.
     */
    private int row2Y;
    private int row3Y;
    private int row4Y;
    private int row5Y;
    /** 面板首选高度 */
    private int contentHeight;
    /** 滑块宽度 */
    private int sliderWidth;

    /**
     * 构造函数
     *
     * @param document       形状编辑器（文档）
     * @param hostContainer  外层宿主容器
     * @param ownerPanel     本面板所属的事件宿主
     * @param isLegacyLayout 是否使用旧版本样式
     * @param parentPane     所属任务窗格管理器
     */
    public TextureTaskPane(AppContext2 document, EPanel hostContainer, EventHandler ownerPanel,
                         boolean isLegacyLayout, ObjectTaskPane parentPane) {
        this.document = document;
        this.hostContainer = hostContainer;
        this.hostPane = ownerPanel;
        this.legacyLayout = isLegacyLayout;
        // The parameter is already an EventHandler, so ownerPanel ends up the same object as
        // hostPane, or null when null is passed; StyleAttributes are only written when it is
        // non-null.
        this.ownerPanel = ownerPanel instanceof EventHandler ? ownerPanel : null;
        this.parentPane = parentPane;
        // initialize must come after the assignments above, because buildControls reads
        // legacyLayout to pick icons and menu images.
        initialize();
    }

    /**
     * 初始化，构建布局与监听器
     */
    private void initialize() {
        // The controls are created before prepareHooks, whose body is empty.
        buildControls();
        prepareHooks();
    }

    /**
     * 构建布局控件结构
     */
    private void buildControls() {
        // With a null layout, every child is placed by explicit coordinates here and moved again
        // by resizeTo once the width is known.
        setLayout(null);
        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
        int x = LayoutMetrics.pad;
        int y;
        // The first row starts one row height plus padding from the top; each later row adds the
        // previous control's height plus a row gap.
        row1Y = y = LayoutMetrics.rowHeight + LayoutMetrics.pad;
        // The slider column starts after the widest of the four label texts plus five column gaps,
        // so all four sliders line up on one x.
        int sliderX = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "距离(D):", "虚化(B):"},
                fontMetrics, 0) + LayoutMetrics.colGap * 5;

        presetLabel = new MnemonicLabel("预设(P):");
        presetLabel.setDisplayedMnemonic('P');
        presetLabel.added(this, x, y);

        // 构建预设按钮（旧/新样式使用不同图标）
        Object oldIcon = null;
        ImageIcon icon = null;
        // The icon depends only on legacyLayout, and either icon is scaled to a square of
        // LayoutMetrics.iconSize.
        if (this.legacyLayout) {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5837),
                    LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        } else {
            icon = SwingUtils.scaleIcon(ImageLoader.getIcon(5888),
                    LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        }

        variantButton = new TaskPaneMenu(icon, 0, 0, 1 << 30);
        variantButton.setToolTipText("映像");
        variantButton.putClientProperty("help", "映像");
        // The button sits to the right of the preset label, at the label text width plus five
        // column gaps (three plus two).
        EBeanUtilities.added(variantButton, this,
                fontMetrics.stringWidth("预设(P):") + LayoutMetrics.colGap * 3 + LayoutMetrics.colGap * 2, y,
                SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        presetLabel.setLabelFor(variantButton);

        // 构建预设菜单一
        Object[] items = new Object[noReflectionLabels.length + 2];
        // The array is two longer than the label list. Slot 0 stays null, slot 1 holds a number,
        // and each later slot gets an {icon, label} pair, so i - 2 indexes the labels.
        items[1] = 1;
        for (int i = 2; i < items.length; i++) {
            Object[] args = new Object[2];
            if (this.legacyLayout) {
                args[0] = ImageLoader.getIcon(5811);
            } else {
                args[0] = ImageLoader.getIcon(5879);
            }
            args[1] = noReflectionLabels[i - 2];
            items[i] = args;
        }
        MenuData menuData1 = MenuData.create(-1, -1, 1 << 15, null, 0, 0, items);
        menuData1.modify(0, 30, (char) 1);
        // One EAction is shared by both menu groups, so a single selected index covers the first
        // group and the nine variants; the rest of the class reads and writes the chosen preset
        // only through it.
        presetAction = new EAction();
        menuData1.modify(1, presetAction, (char) 0);
        menuData1.modify(5, 11565, (char) 1);
        MenuGroup menuGroup1 = new MenuGroup("无映像", menuData1, this);
        variantButton.add(menuGroup1);

        // 构建预设菜单二
        Object[] items2 = new Object[reflectionVariantNames.length + 2];
        // The second group uses the same item layout. Its icon number is a base plus i, so each of
        // the nine variants gets a different icon.
        items2[1] = 3;
        for (int i = 2; i < items2.length; i++) {
            Object[] args = new Object[2];
            if (this.legacyLayout) {
                args[0] = ImageLoader.getIcon(5835 + i);
            } else {
                args[0] = ImageLoader.getIcon(5878 + i);
            }
            args[1] = reflectionVariantNames[i - 2];
            items2[i] = args;
        }
        MenuData menuData2 = MenuData.create(-1, -1, 1 << 15, null, 1 << 8, 0, items2);
        menuData2.modify(0, 30, (char) 1);
        menuData2.modify(1, presetAction, (char) 0);
        menuData1.modify(5, 11565, (char) 1);
        MenuGroup menuGroup2 = new MenuGroup("映像变体", menuData2, this);
        variantButton.add(menuGroup2);

        // 透明度行
        row2Y = y = y + (SizeConstants.buttonHeight + LayoutMetrics.rowHeight);
        String transLabel = "透明度(T)";
        transparencyLabel = new MnemonicLabel(transLabel);
        transparencyLabel.setDisplayedMnemonic('T');
        EBeanUtilities.added(transparencyLabel, this, x, y, transparencyLabel.getWidth(), LayoutMetrics.pad);
        int tmp = 0;

        transparencySlider = new Slider(0, 0, 100, 0);
        transparencySlider.setPaintTicks(true);
        transparencySlider.addChangeListener(this);
        transparencySlider.addMouseListener(this);
        transparencySlider.setUI(new SliderUI(transparencySlider));
        transparencySlider.setOpaque(false);
        EBeanUtilities.added(transparencySlider, this, sliderX, y + UIConstants.DPIAdjust(4),
                SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // Initial spinner x; resizeTo replaces it with a right-aligned position.
        int spinnerX = sliderX + ComboSizes.comboRadius + LayoutMetrics.colGap * 2;
        transparencySpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 0, "%", this);
        // All four spinners are limited to the range 0 through 100.
        transparencySpinner.setLimit(0.0, 100.0, true, false, 0.0);
        transparencySpinner.enableCheck();
        // Blank text matters in this class: readSpinnerValue turns it into NaN, fillIfEmpty only
        // fills blank fields, and a zero slider next to a blank spinner is ignored in
        // stateChanged.
        transparencySpinner.enableBlank();
        // Enter in this editor is handled by keyPressed.
        transparencySpinner.getEditor().addKeyListener(this);
        transparencySpinner.added(this, spinnerX, y);
        transparencyLabel.setLabelFor(transparencySpinner);

        // 大小行
        row3Y = y = y + (SizeConstants.spinnerHeight + LayoutMetrics.rowHeight);
        sizeLabel = new MnemonicLabel("大小(S):");
        sizeLabel.setDisplayedMnemonic('S');
        EBeanUtilities.added(sizeLabel, this, x, y, sizeLabel.getWidth(), LayoutMetrics.pad);
        sizeSlider = new Slider(0, 0, 100, 0);
        sizeSlider.setPaintTicks(true);
        sizeSlider.addChangeListener(this);
        sizeSlider.addMouseListener(this);
        sizeSlider.setUI(new SliderUI(sizeSlider));
        sizeSlider.setOpaque(false);
        EBeanUtilities.added(sizeSlider, this, sliderX, y + UIConstants.DPIAdjust(4),
                SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // Size shares the percent suffix with transparency, while blur and distance use the " 磅"
        // suffix.
        sizeSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, "%", this);
        sizeSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        sizeSpinner.enableCheck();
        sizeSpinner.enableBlank();
        sizeSpinner.getEditor().addKeyListener(this);
        sizeSpinner.added(this, spinnerX, y);
        sizeLabel.setLabelFor(sizeSpinner);

        // 模糊行
        row4Y = y = y + (SizeConstants.spinnerHeight + LayoutMetrics.rowHeight);
        this.blurLabel = new MnemonicLabel("模糊(B):");
        this.blurLabel.setDisplayedMnemonic('B');
        EBeanUtilities.added(this.blurLabel, this, x, y, this.blurLabel.getWidth(),
                LayoutMetrics.pad);
        blurSlider = new Slider(0, 0, 100, 0);
        blurSlider.setPaintTicks(true);
        blurSlider.addChangeListener(this);
        blurSlider.addMouseListener(this);
        blurSlider.setUI(new SliderUI(blurSlider));
        blurSlider.setOpaque(false);
        EBeanUtilities.added(blurSlider, this, sliderX, y + UIConstants.DPIAdjust(4),
                SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        blurSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " 磅", this);
        blurSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        blurSpinner.enableCheck();
        blurSpinner.enableBlank();
        blurSpinner.getEditor().addKeyListener(this);
        blurSpinner.added(this, spinnerX, y);
        this.blurLabel.setLabelFor(blurSpinner);

        // 距离行
        row5Y = y = y + (SizeConstants.spinnerHeight + LayoutMetrics.rowHeight);
        distanceLabel = new MnemonicLabel("距离(D):");
        distanceLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(distanceLabel, this, x, y,
                distanceLabel.getWidth(), LayoutMetrics.pad);
        distanceSlider = new Slider(0, 0, 100, 0);
        distanceSlider.setPaintTicks(true);
        distanceSlider.addChangeListener(this);
        distanceSlider.addMouseListener(this);
        distanceSlider.setUI(new SliderUI(distanceSlider));
        distanceSlider.setOpaque(false);
        EBeanUtilities.added(distanceSlider, this, sliderX, y + UIConstants.DPIAdjust(4),
                SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        distanceSpinner = new ESpinner(0.0, 1.0, ComboSizes.comboLabelGap, 2, " 磅", this);
        distanceSpinner.setLimit(0.0, 100.0, true, false, 0.0);
        distanceSpinner.enableCheck();
        distanceSpinner.enableBlank();
        distanceSpinner.getEditor().addKeyListener(this);
        distanceSpinner.added(this, spinnerX, y);
        distanceLabel.setLabelFor(distanceSpinner);

        // This is the bottom of the distance spinner; getPreferredHeight returns it, and resizeTo
        // uses it as the panel height.
        contentHeight = y + SizeConstants.spinnerHeight;

        // 注册焦点监听器与文档监听器
        transparencySpinner.getEditor().addFocusListener(this);
        sizeSpinner.getEditor().addFocusListener(this);
        distanceSpinner.getEditor().addFocusListener(this);
        blurSpinner.getEditor().addFocusListener(this);

        // Document listeners are added only after all four spinners exist; releaseResources
        // removes them again.
        transparencySpinner.addDocumentListener();
        sizeSpinner.addDocumentListener();
        distanceSpinner.addDocumentListener();
        blurSpinner.addDocumentListener();
    }
    /**
     * Clears all four spinners and then decides only whether the controls are enabled; values are
     * loaded by loadFromObject or loadFromInfo. Selection mode 0 with no selected shapes disables
     * everything. In mode 1 an active text editor must exist, otherwise the method returns with
     * the spinners blank and the enabled state unchanged. That editor's selection must also be
     * editable, and an ink-marked view is refused while inkMode is on. Other modes enable the
     * controls in inkMode, when the shadow flag is set, or when AttLibUtil accepts the selection.
     */
    public void updateFromSelection() {
        IAutoShapeManager autoShapeManager = document.getSelectionState();
        IShapeMediator shapeController = document.getShapeMediator();
        ISolidObject[] selectedShapes = shapeController == null ? null : shapeController.getSelectedObjects();

        transparencySpinner.setValue("");
        sizeSpinner.setValue("");
        distanceSpinner.setValue("");
        blurSpinner.setValue("");
        // inkMode is recomputed on every call from the current anchor state, and the enabling
        // rules below depend on it.
        inkMode = UiState.getAnchorX() == 2;
        boolean flag = AttLibUtil.canApplyEffect(selectedShapes);

        if (document.getSelectionMode() != 0 || selectedShapes != null) {
            if (document.getSelectionMode() == 1) {
                TextEditor activeEditor = EditorHelper.getActiveEditor(document);
                if (activeEditor == null) {
                    return;
                }
                boolean inkActive = activeEditor.getShapeMediator().getView().isInkMark();
                if (LockedTextHelper.canEditSelection(activeEditor, false) && (!inkActive || !inkMode)) {
                    // Here inkMode forces the controls on; otherwise the selection state's shadow
                    // flag decides.
                    setControlsEnabled(inkMode ? true : autoShapeManager.isShadowEnabled());
                } else {
                    setControlsEnabled(false);
                }
            } else {
                setControlsEnabled(inkMode ? true : autoShapeManager.isShadowEnabled() || flag);
            }
        } else {
            setControlsEnabled(false);
        }
    }

    private void prepareHooks() {}
    /**
     * Does nothing unless the host's toggle button is selected. Otherwise it sizes the panel to
     * the given width and contentHeight. The sliders get whatever width is left after the labels,
     * the column gaps and one spinner column. The spinners and preset button are placed against a
     * right edge set DPIAdjust(46) in from the panel width.
     */
    public void resizeTo(int width) {
        EventHandler handler = this.hostPane;
        if (!handler.getToggleButton().isSelected()) {
            return;
        }
        setSize(width, getPreferredHeight());
        int panelWidth = getWidth() - UIConstants.DPIAdjust(46);
        int maxLabelWidth = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "距离(D):", "虚化(B):"},
                getFontMetrics(UIConstants.FONT),
                0);
        int offset = LayoutMetrics.colGap * 3;
        int spacing = panelWidth - SizeConstants.spinnerWidth;
        this.sliderWidth = spacing - (offset + maxLabelWidth);
        // The slider width never goes below SizeConstants.minSliderWidth. For example, with a panel width
        // of 300, a spinner width of 60, an offset of 15 and labels 70 wide, the width is 300 - 60
        // - 85 = 155, kept unless it falls below the minimum.
        this.sliderWidth = this.sliderWidth <= SizeConstants.minSliderWidth ? SizeConstants.minSliderWidth : this.sliderWidth;
        // sliderX is the slider's right edge and is used only when the width is clamped: the
        // spinners then sit right after the slider instead of at the right edge. In both branches
        // the preset button's right edge equals the spinners' right edge.
        int sliderX = offset + maxLabelWidth + this.sliderWidth;
        int spinnerX = this.sliderWidth <= SizeConstants.minSliderWidth ? sliderX : panelWidth - SizeConstants.spinnerWidth;
        int variantX = this.sliderWidth <= SizeConstants.minSliderWidth ?
                spinnerX + SizeConstants.spinnerWidth - SizeConstants.buttonWidth :
                panelWidth - SizeConstants.buttonWidth;
        // The button is raised by DPIAdjust(2) and the spinners by DPIAdjust(1) relative to the
        // stored row y. The sliders drop by DPIAdjust(4), the same offset buildControls used.
        EBeanUtilities.setBounds(this.variantButton, this, variantX, this.row1Y - UIConstants.DPIAdjust(2),
                SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        EBeanUtilities.setBounds(this.transparencySlider, this, offset + maxLabelWidth, this.row2Y + UIConstants.DPIAdjust(4),
                this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.transparencySpinner, this, spinnerX, this.row2Y - UIConstants.DPIAdjust(1),
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.sizeSlider, this, offset + maxLabelWidth, this.row3Y + UIConstants.DPIAdjust(4),
                this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.sizeSpinner, this, spinnerX, this.row3Y - UIConstants.DPIAdjust(1),
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.blurSlider, this, offset + maxLabelWidth, this.row4Y + UIConstants.DPIAdjust(4),
                this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.blurSpinner, this, spinnerX, this.row4Y - UIConstants.DPIAdjust(1),
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        EBeanUtilities.setBounds(this.distanceSlider, this, offset + maxLabelWidth, this.row5Y + UIConstants.DPIAdjust(4),
                this.sliderWidth, SizeConstants.sliderHeight);
        EBeanUtilities.setBounds(this.distanceSpinner, this, spinnerX, this.row5Y - UIConstants.DPIAdjust(1),
                SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
    }

    /**
     * The same value at any width, because contentHeight is fixed once in buildControls.
     */
    public int getPreferredHeight() {
        return contentHeight;
    }

    /**
     * Handles changes from all four sliders and spinners. A slider copies its integer value into
     * its spinner. A spinner first checks its error type; on an error it shows the error and
     * stops, otherwise it moves its slider. Both paths then re-match the preset (filling blanks
     * with defaults), push the values to StyleAttributes or to the selected objects, and finish
     * with saveState. UiState flag B is raised on entry and lowered on the slider path or on a
     * spinner error; flag A is raised only on a spinner error.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        UiState.setFlagB(true);
        Object source = event.getSource();

        if (source instanceof Slider) {
            UiState.setFlagB(false);
            if (source == transparencySlider) {
                int value = transparencySlider.getValue();
                // A slider at 0 next to an empty spinner is ignored completely, including the
                // apply step and saveState, so a blank field stays blank until the slider moves
                // off zero.
                if (value == 0 && transparencySpinner.getEditor().getText().length() == 0) {
                    return;
                }
                fillIfEmpty(transparencySpinner, value);
                transparencySpinner.setValue(value);
                transparencyChanged = true;
            } else if (source == sizeSlider) {
                int value = sizeSlider.getValue();
                if (value == 0 && sizeSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                fillIfEmpty(sizeSpinner, value);
                sizeSpinner.setValue(value);
                sizeChanged = true;
            } else if (source == distanceSlider) {
                int value = distanceSlider.getValue();
                if (value == 0 && distanceSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                fillIfEmpty(distanceSpinner, value);
                distanceSpinner.setValue(value);
                distanceChanged = true;
            } else if (source == blurSlider) {
                int value = blurSlider.getValue();
                if (value == 0 && blurSpinner.getEditor().getText().length() == 0) {
                    return;
                }
                fillIfEmpty(blurSpinner, value);
                blurSpinner.setValue(value);
                blurChanged = true;
            }

            // The slider path passes null, so applyDefaults considers all four spinners when
            // filling blanks.
            selectMatchingPreset(null);
        } else {
            // 检查微调框错误
            if (source == transparencySpinner) {
                // A non-zero error type means the typed text failed the spinner's check. The error
                // is shown and the method returns before any value is applied or saved.
                int errorType = transparencySpinner.getErrorType();
                if (errorType != 0) {
                    transparencySpinner.showError(errorType);  // 显示错误
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    return;
                }
                syncTransparencySlider();
            } else if (source == sizeSpinner) {
                int errorType = sizeSpinner.getErrorType();
                if (errorType != 0) {
                    sizeSpinner.showError(errorType);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    return;
                }
                syncSizeSlider();
            } else if (source == distanceSpinner) {
                int errorType = distanceSpinner.getErrorType();
                if (errorType != 0) {
                    distanceSpinner.showError(errorType);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    return;
                }
                syncDistanceSlider();
            } else if (source == blurSpinner) {
                int errorType = blurSpinner.getErrorType();
                if (errorType != 0) {
                    blurSpinner.showError(errorType);
                    UiState.setFlagB(false);
                    UiState.setFlagA(true);
                    return;
                }
                syncBlurSlider();
            }

            // The edited spinner is passed along, so a blank in that field is kept while the other
            // three may receive defaults.
            selectMatchingPreset(source instanceof ESpinner ? (ESpinner) source : null);
        }

        // The anchor state picks the target. State 2 writes into StyleAttributes, states 0 and 1
        // change the selected objects, and any other value only syncs the controls and saves the
        // snapshot.
        int anchorState = UiState.getAnchorX();
        StyleAttributes styleAttributes = FormatUtil.getStyleAttributes(document);

        // 更新外观信息
        if (ownerPanel != null && anchorState == 2 && styleAttributes != null) {
            if (!EventHandler.isUpdating()) {
                // saveToInfo runs before applyStyleAttributes, so the applied attributes carry the
                // current preset index and all four values.
                saveToInfo(styleAttributes);
                FormatUtil.applyStyleAttributes(document, styleAttributes);
            }
        }

        // 处理图片裁剪
        ShapeController controller = (ShapeController) document.getShapeMediator();
        // selectedObjects is read again on every event instead of being kept from an earlier
        // selection update.
        selectedObjects = document.getShapeMediator().getSelectedObjects();
        ShapeView shapeView = controller.getView();
        // Picture-clip mode is switched off around the apply step and marked with setIsPCChange.
        // The block after the apply step sees that mark, switches clipping back on and calls
        // pictureClip.
        if (shapeView != null && shapeView.isPictureClip()) {
            shapeView.setPictureClip(false);
            shapeView.setIsPCChange(true);
        }

        // 应用参数变更
        if ((anchorState == 0 || anchorState == 1) && selectedObjects != null) {
            // Example: with no preset chosen, selectedPreset was -1, but applyDefaults inside
            // selectMatchingPreset has already raised it to 1. collectParams therefore returns
            // type 1 followed by the four spinner values.
            float[] params = collectParams();
            // isChanged compares against the snapshot from the previous saveState, so an event
            // that leaves the preset and values as they were applies nothing.
            if (isChanged()) {
                setParams(params);
                Binder.applyEffects(document, selectedObjects, null, params, null, null);
                // After the effect is applied, the model's listeners are notified for the selected
                // objects, and then the controller syncs its own state to them.
                controller.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(controller.getView(), selectedObjects, false, 147));
                controller.synchronizeState(selectedObjects);
            }
        }

        // 恢复图片裁剪
        if (shapeView != null && shapeView.isPCChange()) {
            shapeView.setPictureClip(true);
            shapeView.setIsPCChange(false);
            controller.pictureClip();
        }

        // 保存当前状态
        saveState();
    }

    @Override
    public void focusGained(FocusEvent e) {}

    /**
     * Asks the parent task pane to refresh and returns true only when all of the following hold:
     * ContentControls reports no ranges (or no text editor is found), there is no selection with a
     * non-zero text box state, the caret's leaf run does not end one past the caret, and the
     * anchor state is 0 or 2. Otherwise it returns false and changes nothing.
     */
    public boolean refreshIfStale() {
        TextEditor textEditor = EditorHelper.getActiveEditor(document);
        IShapeMediator controller = document.getShapeMediator();
        int anchorState = UiState.getAnchorX();
        ISolidObject[] selectedObjects = controller != null ? controller.getSelectedObjects(2) : null;
        // Without an active editor, the editor that owns the selected objects is used, so the
        // caret check also works when shapes are selected.
        if (textEditor == null) {
            textEditor = SelectionUtil.findDocument(selectedObjects);
        }
        boolean flag0 = controller != null && selectedObjects != null && controller.getTextBoxState() != 0;
        long[] res = textEditor == null ? null
                : ContentControls.getRanges(textEditor, true);
        boolean flag1 = false;
        if (textEditor != null) {
            long docOffset = textEditor.getCaret().getDot();
            DocumentModel model = textEditor.getDocument();
            TextRun run = model.getLeafElement(docOffset);
            // Example: a caret dot of 10 inside a run ending at 11 leaves flag1 false, because the
            // end equals dot + 1; with the run ending at 15, flag1 becomes true.
            if (run != null && run.getEndOffset(model) != docOffset + 1) {
                flag1 = true;
            }
        }
        if ((res == null && selectedObjects == null || !flag0 && res == null) && flag1
                && (anchorState == 2 || anchorState == 0)) {
            parentPane.getTaskPane().refresh();
            return true;
        }
        return false;
    }

    /**
     * Three cases, chosen by the shared preset index. Above 200, blank fields get the same
     * defaults applyDefaults uses (55, 65, 4 and 0) and their sliders are resynced; fillIfEmpty
     * leaves filled or disabled fields alone. At -1 outside anchor state 2, the error-free spinner
     * whose editor lost focus is set to its own reported value. Otherwise, in anchor state 2 with
     * StyleAttributes present, that spinner is reset to the stored reflection value, replacing the
     * typed text, and its slider follows.
     */
    @Override
    public void focusLost(FocusEvent e){
        int preset = presetAction.getSelectedIndex();
        Object source = e.getSource();
        if (preset > 200) {
            if (source == transparencySpinner.getEditor()) {
                fillIfEmpty(transparencySpinner, 55.0F);
                syncTransparencySlider();
            }
            if (source == sizeSpinner.getEditor()) {
                fillIfEmpty(sizeSpinner, 65.0F);
                syncSizeSlider();
            }
            if (source != distanceSpinner.getEditor()) {
                fillIfEmpty(distanceSpinner, 4.0F);
                syncDistanceSlider();
            }
            if (source != blurSpinner.getEditor()) {
                fillIfEmpty(blurSpinner, 0.0F);
                syncBlurSlider();
            }
        } else if ((UiState.getAnchorX() != 2) && (preset == -1)) {
            if ((source == transparencySpinner.getEditor()) && (transparencySpinner.getErrorType() == 0)) {
                transparencySpinner.setValue(transparencySpinner.getValue());
            } else if ((source == sizeSpinner.getEditor()) && (sizeSpinner.getErrorType() == 0)) {
                sizeSpinner.setValue(sizeSpinner.getValue());
            } else if ((source == distanceSpinner.getEditor()) && (distanceSpinner.getErrorType() == 0)) {
                distanceSpinner.setValue(distanceSpinner.getValue());
            } else if ((source == blurSpinner.getEditor()) && (blurSpinner.getErrorType() == 0)) {
                blurSpinner.setValue(blurSpinner.getValue());
            }
        } else {
            StyleAttributes info = FormatUtil.getStyleAttributes(document);
            if ((info != null) && (UiState.getAnchorX() == 2)) {
                if ((source == transparencySpinner.getEditor()) && (transparencySpinner.getErrorType() == 0)) {
                    transparencySpinner.setValue(info.getReflectionTransparency());
                    syncTransparencySlider();
                }
                if ((source == sizeSpinner.getEditor()) && (sizeSpinner.getErrorType() == 0)) {
                    sizeSpinner.setValue(info.getReflectionSize());
                    syncSizeSlider();
                }
                if ((source == distanceSpinner.getEditor()) && (distanceSpinner.getErrorType() == 0)) {
                    distanceSpinner.setValue(info.getReflectionDistance());
                    syncDistanceSlider();
                }
                if ((source == blurSpinner.getEditor()) && (blurSpinner.getErrorType() == 0)) {
                    blurSpinner.setValue(info.getReflectionBlur());
                    syncBlurSlider();
                }
            }
        }
    }

    /**
     * Moves the slider to the spinner value truncated to int, so 38.5 shows as 38. The panel is
     * removed as change listener during setValue, so this programmatic move does not re-enter
     * stateChanged and its apply path.
     */
    private void syncTransparencySlider()  {
        int intValue = (int)transparencySpinner.getValue();
        transparencySlider.removeChangeListener(this);
        transparencySlider.setValue((int)intValue);
        transparencySlider.addChangeListener(this);
    }

    private void syncSizeSlider()  {
        int intValue = (int)sizeSpinner.getValue();
        sizeSlider.removeChangeListener(this);
        sizeSlider.setValue((int)intValue);
        sizeSlider.addChangeListener(this);
    }

    /**
     * The same detach-set-reattach pattern as above; the newer presets' distances of 2.4 and 4.7
     * show as 2 and 4 on the slider.
     */
    private void syncDistanceSlider()  {
        int intValue = (int)distanceSpinner.getValue();
        distanceSlider.removeChangeListener(this);
        distanceSlider.setValue((int)intValue);
        distanceSlider.addChangeListener(this);
    }

    /**
     * The 0.5 blur used by every preset truncates to 0 on the slider.
     */
    private void syncBlurSlider()  {
        int intValue = (int)blurSpinner.getValue();
        blurSlider.removeChangeListener(this);
        blurSlider.setValue((int)intValue);
        blurSlider.addChangeListener(this);
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)  {}

    /**
     * 在用户修改某个参数时，将尚未填写的其余参数填入默认值
     *
     * @param changed 被修改的微调框（为 null 时填入四项全部默认值）
     */
    private void applyDefaults(ESpinner changed) {
        if (selectedPreset <= 0) {
            selectedPreset = 1;
        }
        if (changed == null) {
            // 直接填入所有默认值
            fillIfEmpty(transparencySpinner, 55.0F);
            fillIfEmpty(sizeSpinner, 65.0F);
            fillIfEmpty(distanceSpinner, 4.0F);
            fillIfEmpty(blurSpinner, 0.0F);
        } else {
            // 填入被修改项以外的默认值
            if (changed != transparencySpinner) fillIfEmpty(transparencySpinner, 55.0F);
            if (changed != sizeSpinner) fillIfEmpty(sizeSpinner, 65.0F);
            if (changed != distanceSpinner) fillIfEmpty(distanceSpinner, 4.0F);
            if (changed != blurSpinner) fillIfEmpty(blurSpinner, 0.0F);
        }
        syncTransparencySlider();
        syncSizeSlider();
        syncDistanceSlider();
        syncBlurSlider();
    }

    /**
     * 保存当前参数状态
     */
    private void saveState() {
        // Transparency is truncated to int and the other three are narrowed to float, the same
        // conversions isChanged uses, so a spinner left untouched compares equal on the next
        // event.
        lastPreset = presetAction.getSelectedIndex();
        lastTransparency = (int) transparencySpinner.getValue();
        lastSize = (float) sizeSpinner.getValue();
        lastDistance = (float) distanceSpinner.getValue();
        lastBlur = (float) blurSpinner.getValue();
    }

    /**
     * 若微调框可用且为空，填入指定默认值
     *
     * @param spinner   目标微调框
     * @param fillValue 默认值
     */
    private void fillIfEmpty(ESpinner spinner, float fillValue) {
        // Whitespace-only text counts as empty. A disabled spinner is never filled, so
        // setControlsEnabled(false) also stops defaults from appearing.
        if (spinner.isEnabled() && spinner.getEditorValue().trim().length() == 0) {
            spinner.setValue((float) fillValue);
        }
    }

    /**
     * 根据当前四项参数选中与之完全相同的预设
     *
     * @param changed 已修改了其值的微调框（用于后续填入默认值）
     */
    private void selectMatchingPreset(ESpinner changed) {
        // The four values are read before applyDefaults runs, so defaults filled during this call
        // do not take part in this match. Transparency is compared after truncation, so 50.9
        // counts as 50. Example in the legacy layout: 50, 55.5, 4 and 0.5 select index 5, while
        // 50, 55.5, 4 and 0.4 match nothing and select -1. Only the newer layout recognises 100,
        // 0, 0, 0, as index 0.
        int transparency = (int) transparencySpinner.getValue();
        double size = sizeSpinner.getValue();
        double distance = distanceSpinner.getValue();
        double blur = blurSpinner.getValue();
        applyDefaults(changed);

        if (legacyLayout) {
            // 旧版本样式预设匹配
            if ((transparency == 48) && (size == 35) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(1);
            } else if ((transparency == 50) && (size == 55) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(2);
            } else if ((transparency == 50) && (size == 90) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(3);
            } else if ((transparency == 50) && (size == 38.5) && (distance == 4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(4);
            } else if ((transparency == 50) && (size == 55.5) && (distance == 4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(5);
            } else if ((transparency == 50) && (size == 90) && (distance == 4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(6);
            } else if ((transparency == 50) && (size == 40) && (distance == 8) && (blur == 0.5)) {
                presetAction.setSelectedIndex(7);
            } else if ((transparency == 50) && (size == 55.5) && (distance == 8) && (blur == 0.5)) {
                presetAction.setSelectedIndex(8);
            } else if ((transparency == 50) && (size == 92) && (distance == 8) && (blur == 0.5)) {
                presetAction.setSelectedIndex(9);
            } else {
                presetAction.setSelectedIndex(-1);
            }
        } else {
            // 新版本样式预设匹配
            if ((transparency == 100) && (size == 0.0) && (distance == 0.0) && (blur == 0.0)) {
                presetAction.setSelectedIndex(0);
            } else if ((transparency == 45) && (size == 45.5) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(1);
            } else if ((transparency == 40) && (size == 58) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(2);
            } else if ((transparency == 45) && (size == 85) && (distance == 0.0) && (blur == 0.5)) {
                presetAction.setSelectedIndex(3);
            } else if ((transparency == 50) && (size == 50) && (distance == 2.4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(4);
            } else if ((transparency == 40) && (size == 60) && (distance == 2.4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(5);
            } else if ((transparency == 45) && (size == 85) && (distance == 2.4) && (blur == 0.5)) {
                presetAction.setSelectedIndex(6);
            } else if ((transparency == 50) && (size == 50) && (distance == 4.7) && (blur == 0.5)) {
                presetAction.setSelectedIndex(7);
            } else if ((transparency == 40) && (size == 60) && (distance == 4.7) && (blur == 0.5)) {
                presetAction.setSelectedIndex(8);
            } else if ((transparency == 45) && (size == 85) && (distance == 4.7) && (blur == 0.5)) {
                presetAction.setSelectedIndex(9);
            } else {
                presetAction.setSelectedIndex(-1);
            }
        }
    }

    /**
     * A menu click loads a preset. The item's order becomes the selected index and selectedPreset,
     * the four spinners take that slot from the layout's tables, and the sliders follow. Every
     * source then goes through the same apply path as stateChanged, using the anchor state read on
     * entry. Focus returns to the document, and saveState runs last. Example: order 4 in the newer
     * layout sets 50, 50, 2.4 and 0.5.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        UiState.setFlagB(true);
        int anchorState = UiState.getAnchorX();
        Object source = e.getSource();

        if (source instanceof EMenuItem) {
            int order = ((EMenuItem) source).order;

            // 选中菜单项
            presetAction.setSelectedIndex(order);
            presetAction.setProperty(2, order, true);
            selectedPreset = order;

            // 应用预设数据
            if (legacyLayout) {
                // Order 0 passes the empty-string slot to every spinner; collectParams then
                // reports type 0 because selectedPreset is 0.
                transparencySpinner.setValue(presetTransparencies[order]);
                sizeSpinner.setValue(presetSizes[order]);
                distanceSpinner.setValue(presetDistances[order]);
                blurSpinner.setValue(presetBlurs[order]);
            } else {
                transparencySpinner.setValue(altTransparencies[order]);
                sizeSpinner.setValue(altSizes[order]);
                distanceSpinner.setValue(altDistances[order]);
                blurSpinner.setValue(altBlurs[order]);
            }

            syncTransparencySlider();
            syncSizeSlider();
            syncDistanceSlider();
            syncBlurSlider();

            // 更新外观信息
            int newAnchorState = UiState.getAnchorX();
            StyleAttributes styleAttributes = FormatUtil.getStyleAttributes(document);

            if (ownerPanel != null) {
                if ((styleAttributes != null) && (newAnchorState == 2) && !EventHandler.isUpdating()) {
                    saveToInfo(styleAttributes);
                    FormatUtil.applyStyleAttributes(document, styleAttributes);
                }
            }
        }

        // 获取当前选中的对象
        ShapeController shapeController = (ShapeController) document.getShapeMediator();
        selectedObjects = document.getShapeMediator().getSelectedObjects();

        // 处理图片裁剪
        ShapeView shapeView = shapeController.getView();
        if (shapeView != null){
            if (shapeView.isPictureClip()) {
                shapeView.setPictureClip(false);
                shapeView.setIsPCChange(true);
            }
        }

        // 应用参数变更
        if ((anchorState == 0 || anchorState == 1) && selectedObjects != null) {
            float[] params = collectParams();
            boolean flag = isChanged();

            if (flag) {
                setParams(params);
                Binder.applyEffects(document, selectedObjects, null, params, null, null);
                shapeController.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(shapeController.getView(), selectedObjects, false, 147));
                shapeController.synchronizeState(selectedObjects);
            } else {
                // When nothing differs, flag B is lowered again, since no effect was applied.
                UiState.setFlagB(false);
            }
        }

        // Focus goes back to the active text editor, or to the shape mediator when there is none,
        // so keyboard input continues in the document after a menu pick.
        TextEditor textEditor = EditorHelper.getActiveEditor(document);
        if (textEditor != null) {
            textEditor.requestFocusInWindow();
        } else {
            document.getShapeMediator().restoreFocus();
        }

        // 恢复图片裁剪
        if (shapeView != null){
            if (shapeView.isPCChange()) {
                shapeView.setPictureClip(true);
                shapeView.setIsPCChange(false);
                shapeController.pictureClip();
            }
        }

        // 保存当前状态
        saveState();
    }

    /**
     * Applies one enabled state to the button, all labels, sliders and spinners. Disabling also
     * stops fillIfEmpty from writing defaults. The labels are used without a null check, so this
     * must run before releaseResources.
     */
    public void setControlsEnabled(boolean enabled) {
        if (variantButton != null) {
            variantButton.setEnabled(enabled);
        }

        // 设置标签状态
        presetLabel.setEnabled(enabled);
        transparencyLabel.setEnabled(enabled);
        sizeLabel.setEnabled(enabled);
        distanceLabel.setEnabled(enabled);
        blurLabel.setEnabled(enabled);

        // 设置滑块状态
        if (transparencySlider != null){
            transparencySlider.setEnabled(enabled);
        }
        if (sizeSlider != null){
            sizeSlider.setEnabled(enabled);
        }
        if (distanceSlider != null){
            distanceSlider.setEnabled(enabled);
        }
        if (blurSlider != null){
            blurSlider.setEnabled(enabled);
        }

        // 设置微调框状态
        if (sizeSpinner != null){
            sizeSpinner.setEnabled(enabled);
        }
        if (transparencySpinner != null){
            transparencySpinner.setEnabled(enabled);
        }
        if (distanceSpinner != null){
            distanceSpinner.setEnabled(enabled);
        }
        if (blurSpinner != null){
            blurSpinner.setEnabled(enabled);
        }
    }

    /**
     * Detaches the panel from each slider, spinner editor and spinner document listener registered
     * in buildControls, and clears both host containers. It then nulls the controls, preset
     * tables, menu action and references. After this, any method that touches the controls or
     * presetAction would dereference null, so the panel is finished; willBeRemoved is the caller.
     */
    protected void releaseResources() {
        removeAll();

        // 清理预设按钮
        if (variantButton != null) {
            variantButton.setActionListener(null);
            variantButton.removeAll();
        }
        variantButton = null;

        // 清理外层容器
        if (hostContainer != null) {
            hostContainer.clearReference();
            hostContainer.removeAll();
            hostContainer = null;
        }

        // 清理标签
        presetLabel = null;
        transparencyLabel = null;
        sizeLabel = null;
        distanceLabel = null;
        blurLabel = null;

        // 清理滑块控件
        if (transparencySlider != null) {
            transparencySlider.removeChangeListener(this);
            transparencySlider.removeMouseListener(this);
        }
        if (sizeSlider != null) {
            sizeSlider.removeChangeListener(this);
            sizeSlider.removeMouseListener(this);
        }
        if (distanceSlider != null) {
            distanceSlider.removeChangeListener(this);
            distanceSlider.removeMouseListener(this);
        }
        if (blurSlider != null) {
            blurSlider.removeChangeListener(this);
            blurSlider.removeMouseListener(this);
        }

        transparencySlider = null;
        sizeSlider = null;
        distanceSlider = null;
        blurSlider = null;

        // 清理微调框
        if (sizeSpinner != null) {
            sizeSpinner.removeChangeListener(this);
            sizeSpinner.getEditor().removeKeyListener(this);
            sizeSpinner.getEditor().removeFocusListener(this);
            sizeSpinner.removeDocumentListener();
            sizeSpinner.clearReference();
            sizeSpinner = null;
        }

        if (transparencySpinner != null) {
            transparencySpinner.removeChangeListener(this);
            transparencySpinner.getEditor().removeKeyListener(this);
            transparencySpinner.getEditor().removeFocusListener(this);
            transparencySpinner.removeDocumentListener();
            transparencySpinner.clearReference();
            transparencySpinner = null;
        }

        if (distanceSpinner != null) {
            distanceSpinner.removeChangeListener(this);
            distanceSpinner.removeDocumentListener();
            distanceSpinner.getEditor().removeKeyListener(this);
            distanceSpinner.getEditor().removeFocusListener(this);
            distanceSpinner.clearReference();
            distanceSpinner = null;
        }

        if (blurSpinner != null) {
            blurSpinner.removeChangeListener(this);
            blurSpinner.getEditor().removeKeyListener(this);
            blurSpinner.getEditor().removeFocusListener(this);
            blurSpinner.removeDocumentListener();
            blurSpinner.clearReference();
            blurSpinner = null;
        }

        // 清理事件宿主
        if (ownerPanel != null) {
            ownerPanel.removeAll();
            ownerPanel = null;
        }

        if (hostPane != null) {
            hostPane.clearReference();
            hostPane.removeAll();
            hostPane = null;
        }

        // 清理所属窗格
        parentPane = null;

        // 清除所属形状
        selectedObjects = null;
        textureParams = null;
        document = null;

        // 清理预设数据组
        presetAction = null;
        noReflectionLabels = null;
        reflectionVariantNames = null;
        presetTransparencies = null;
        presetSizes = null;
        presetDistances = null;
        presetBlurs = null;
        altTransparencies = null;
        altSizes = null;
        altDistances = null;
        altBlurs = null;
    }

    /**
     * Returns true as soon as the preset index or any spinner value differs from the saveState
     * snapshot. Transparency is compared as an int, so a snapshot of 50 against a spinner at 50.6
     * counts as unchanged; the other three are compared as floats.
     */
    protected boolean isChanged() {
        if (lastPreset != presetAction.getSelectedIndex()) {
            return true;
        }

        if (lastTransparency != (int) transparencySpinner.getValue()) {
            return true;
        }

        if (lastSize != (float) sizeSpinner.getValue()) {
            return true;
        }

        if (lastDistance != (float) distanceSpinner.getValue()) {
            return true;
        }

        if (lastBlur != (float) blurSpinner.getValue()) {
            return true;
        }

        return false;
    }

    /**
     * params[0] is 0 for preset 0 and 1 for presets 1 to 9; the method returns null for -1 or any
     * index above 9. Slots 1 to 4 hold transparency, size, distance and blur, with NaN for a blank
     * spinner. Example: selectedPreset 3 with spinners at 50, 90, blank and 0.5 gives {1, 50, 90,
     * NaN, 0.5}.
     */
    public float[] collectParams() {
        int type = selectedPreset == 0 ? 0 : ((selectedPreset < 0 || selectedPreset > 9) ? -1 : 1);
        if (type == -1) return null;

        float[] params = new float[5];
        params[0] = type;
        params[1] = readSpinnerValue(transparencySpinner);
        params[2] = readSpinnerValue(sizeSpinner);
        params[3] = readSpinnerValue(distanceSpinner);
        params[4] = readSpinnerValue(blurSpinner);
        return params;
    }

    /**
     * The array itself is stored as textureParams, not a copy of it.
     */
    protected void setParams(float[] params)  {
        textureParams = params;
    }
    /**
     * Reads the reflect settings from the selection state's objectInfo: slot 0 is the preset and
     * slots 1 to 4 are transparency, size, distance and blur. A preset outside 0 to 9 selects -1.
     * Preset 0 blanks all four spinners, syncs the sliders and returns early. Otherwise each
     * non-NaN value fills its spinner and its snapshot field, while a NaN blanks the field and
     * keeps the old snapshot value.
     */
    public void loadFromObject()  {
        ShapeToolbarState state = (ShapeToolbarState) document.getSelectionState().objectInfo;
        float[] reflectSettings = state.getReflectSettings();
        int preset = (int) reflectSettings[0];
        int selectedIndex;

        if (preset < 0 || preset > 9) {
            selectedIndex = -1;
            presetAction.setSelectedIndex(selectedIndex);
            lastPreset = -1;
            selectedPreset = -1;
        } else {
            presetAction.setSelectedIndex(preset);
            lastPreset = preset;
            selectedPreset = preset;
            selectedIndex = preset;
        }

        if (selectedIndex == 0) {
            transparencySpinner.getEditor().setText("");
            sizeSpinner.getEditor().setText("");
            distanceSpinner.getEditor().setText("");
            blurSpinner.getEditor().setText("");
            syncTransparencySlider();
            syncSizeSlider();
            syncBlurSlider();
            syncDistanceSlider();
            return;
        }

        // x == x is false only for NaN, so a NaN value, such as the one collectParams produces for
        // a blank spinner, leaves the field blank. Transparency must also be non-negative to be
        // shown.
        if ((reflectSettings[1] == reflectSettings[1]) && reflectSettings[1] >= 0) {
            transparencySpinner.setValue(reflectSettings[1]);
            lastTransparency = (int) reflectSettings[1];
        } else {
            transparencySpinner.getEditor().setText("");
        }

        if (reflectSettings[2] == reflectSettings[2]) {
            sizeSpinner.setValue(reflectSettings[2]);
            lastSize = reflectSettings[2];
        } else {
            sizeSpinner.getEditor().setText("");
        }

        if (reflectSettings[3] == reflectSettings[3]) {
            distanceSpinner.setValue(reflectSettings[3]);
            lastDistance = reflectSettings[3];
        } else {
            distanceSpinner.getEditor().setText("");
        }

        if (reflectSettings[4] == reflectSettings[4]) {
            blurSpinner.setValue(reflectSettings[4]);
            lastBlur = reflectSettings[4];
        } else {
            blurSpinner.getEditor().setText("");
        }

        syncTransparencySlider();
        syncSizeSlider();
        syncBlurSlider();
        syncDistanceSlider();
    }

    /**
     * Blank or whitespace-only text yields NaN instead of the spinner's numeric value, so an unset
     * field stays distinguishable from a real 0.
     */
    private float readSpinnerValue(ESpinner spinner) {
        return spinner.getEditorValue().trim().length() == 0 ? Float.NaN : (float) spinner.getValue();
    }

    /**
     * Selects the preset index IconStyles finds for the attributes; index 0 blanks all four
     * spinners. For any other index, a negative stored value blanks its field. A non-negative
     * value is written only when that spinner's editor lacks focus, so text being typed is not
     * replaced. The sliders are resynced even when the attributes are null.
     */
    protected void loadFromInfo(StyleAttributes styleAttributes)  {
        if (styleAttributes != null) {
            presetAction.setSelectedIndex(IconStyles.findShadowStyleIndex(styleAttributes));

            if (IconStyles.findShadowStyleIndex(styleAttributes) == 0) {
                transparencySpinner.getEditor().setText("");
                sizeSpinner.getEditor().setText("");
                distanceSpinner.getEditor().setText("");
                blurSpinner.getEditor().setText("");
            } else {
                if (styleAttributes.getReflectionTransparency() >= 0) {
                    if (!transparencySpinner.getEditor().hasFocus()) {
                        transparencySpinner.setValue(styleAttributes.getReflectionTransparency());
                    }
                } else {
                    transparencySpinner.getEditor().setText("");
                }

                if (styleAttributes.getReflectionSize() >= 0) {
                    if (!sizeSpinner.getEditor().hasFocus()) {
                        sizeSpinner.setValue(styleAttributes.getReflectionSize());
                    }
                } else {
                    sizeSpinner.getEditor().setText("");
                }

                if (styleAttributes.getReflectionDistance() >= 0.0F) {
                    if (!distanceSpinner.getEditor().hasFocus()) {
                        distanceSpinner.setValue(styleAttributes.getReflectionDistance());
                    }
                } else {
                    distanceSpinner.getEditor().setText("");
                }

                if (styleAttributes.getReflectionBlur() >= 0.0F) {
                    if (!blurSpinner.getEditor().hasFocus()) {
                        blurSpinner.setValue(styleAttributes.getReflectionBlur());
                    }
                } else {
                    blurSpinner.getEditor().setText("");
                }
            }
        }

        syncTransparencySlider();
        syncSizeSlider();
        syncBlurSlider();
        syncDistanceSlider();
    }

    /**
     * Change listeners are removed before clearing, so the blanks do not reach stateChanged and
     * its apply path. The listeners are then restored, and the sliders follow the cleared
     * spinners.
     */
    void resetSpinners() {
        transparencySpinner.removeChangeListener(this);
        sizeSpinner.removeChangeListener(this);
        distanceSpinner.removeChangeListener(this);
        blurSpinner.removeChangeListener(this);
        transparencySpinner.setValue("");
        sizeSpinner.setValue("");
        distanceSpinner.setValue("");
        blurSpinner.setValue("");
        transparencySpinner.addChangeListener(this);
        sizeSpinner.addChangeListener(this);
        distanceSpinner.addChangeListener(this);
        blurSpinner.addChangeListener(this);
        syncTransparencySlider();
        syncSizeSlider();
        syncBlurSlider();
        syncDistanceSlider();
    }

    /**
     * stateChanged and actionPerformed call this before applyStyleAttributes. Transparency is
     * truncated to int, so 45.7 is stored as 45, while the other values are narrowed to float.
     */
    protected void saveToInfo(StyleAttributes styleAttributes) {
        styleAttributes.setReflectionPreset(presetAction.getSelectedIndex()); // 设置预设索引
        styleAttributes.setReflectionTransparency((int) transparencySpinner.getValue());
        styleAttributes.setReflectionSize((float) sizeSpinner.getValue());
        styleAttributes.setReflectionDistance((float) distanceSpinner.getValue());
        styleAttributes.setReflectionBlur((float) blurSpinner.getValue());
    }

    public int getSliderWidth() {
        return sliderWidth;
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int width) {
        return 0;
    }

    /**
     * Removal from the task pane runs releaseResources, which leaves the panel without its
     * controls.
     */
    @Override
    public void willBeRemoved() {
        releaseResources();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int infoType, Object info) {
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    /**
     * This listener is registered on each slider, so releasing the mouse after a drag sends focus
     * back to the active text editor, or to the shape mediator when there is none.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        TextEditor textEditor = EditorHelper.getActiveEditor(document);
        if (textEditor != null) {
            textEditor.requestFocusInWindow();
        } else {
            document.getShapeMediator().restoreFocus();
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    /**
     * Enter in one of the four editors sets that spinner to its own reported value, the same step
     * focusLost takes in its no-preset case; other keys are ignored.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        Object source = e.getSource();

        if (keyCode == KeyEvent.VK_ENTER) {
            if (source == transparencySpinner.getEditor()) {
                transparencySpinner.setValue(transparencySpinner.getValue());
            } else if (source == sizeSpinner.getEditor()) {
                sizeSpinner.setValue(sizeSpinner.getValue());
            } else if (source == distanceSpinner.getEditor()) {
                distanceSpinner.setValue(distanceSpinner.getValue());
            } else if (source == blurSpinner.getEditor()) {
                blurSpinner.setValue(blurSpinner.getValue());
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}
}
