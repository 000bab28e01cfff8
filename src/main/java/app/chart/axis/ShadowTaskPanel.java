/*
 * Builds and drives the shadow section of a chart task pane: a preset button with four menu groups
 * (none, outer, inner, perspective), a color button, and five slider-plus-spinner rows for
 * transparency, size, blur, angle and distance. loadSettings and applyShapeSettings copy an
 * existing shadow into the controls and match it against the preset tables. User edits arrive
 * through stateChanged and actionPerformed, which keep each slider and spinner in step, re-match
 * the preset, gather values with collectSettings and apply them to the selected chart shape.
 * writeShapeSettings writes the same controls back into style attributes, and release tears
 * everything down.
 */
package app.chart.axis;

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
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.object.chart.ChartObjectHelper;
import app.props.ColorScheme;
import app.shape.connector.IconStyles;
import app.align.ChartPreview;
import app.align.StyleAttributes;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.fill2.FillLinePanel;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.Slider;
import app.shape.picture.ui.SliderUI;
import app.listformat.ListFormatUtil;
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
 * 阴影面板
 */
public class ShadowTaskPanel extends EPanel implements ITaskPanel, ChangeListener, AdjustmentListener, ActionListener, FocusListener, MouseListener, KeyListener {
    /**
     * Supplies the chart control that every apply path casts and edits, and the app type read in
     * reset; release sets it to null, so no apply path can run afterwards.
     */
    ObjectTaskPane chartHost;

    /**
     * Same object as parent whenever parent is non-null, because instanceof is false only for null
     * here; release empties it with removeAll before dropping it.
     */
    Dispatch owner;
    private Object[] lastResult;
    /**
     * Its header button gates layoutForWidth: controls are only repositioned while that button is
     * selected.
     */
    private Dispatch parent;
    private EPanel container;

    /**
     * Chooses the icon set for the preset button and menus, which of the two preset table sets a
     * menu pick loads, and the usePresetTable flag that updatePresetSelection passes to
     * matchPreset.
     */
    private boolean darkTheme;
    /**
     * Preset drop-down; its four menu groups are built in buildControls but only attached to it in
     * reset.
     */
    private TaskPaneMenu shadowToggle;
    /**
     * These four groups share presetAction, so one selected index covers all 24 presets across the
     * menus.
     */
    private MenuGroup presetNoneGroup;
    private MenuGroup presetOuterGroup;
    private MenuGroup presetInnerGroup;
    private MenuGroup presetPerspectiveGroup;

    private ChartPreview previewControl;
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
    private Slider blurSlider; //虚化的滑动条
    private MnemonicLabel angleLabel;
    private ESpinner angleSpinner;
    private Slider angleSlider;
    private MnemonicLabel distanceLabel;
    private ESpinner distanceSpinner;
    private Slider distanceSlider;
    /**
     * Holds the selected menu index: 200 plus the preset number for a match, or -1 for none;
     * getPresetIndex and actionPerformed recover the preset number by subtracting 200.
     */
    private EAction presetAction;

    // 无阴影-名称
    private String[] noneNames = new String[]{"无阴影"};
    // 外部-名称
    private String[] outerNames = new String[]{"右下斜偏移", "向下偏移", "左下斜偏移", "向右偏移", "居中偏移",
            "向左偏移", "右上斜偏移", "向上偏移", "左上斜偏移"};
    // 内部-名称
    private String[] innerNames = new String[]{"内部左上角", "内部上方", "内部右上角", "内部左侧",
            "内部居中", "内部向右", "内部左下角", "内部下方", "内部右下角"};
    // 透视-名称
    private String[] perspectiveNames = new String[]{"左上对角透视", "右上对角透视", "靠下", "左下对角透视", "右下对角透视"};

    // 预设 透明度
    private Object[] presetAlpha = new Object[]{"", 60d, 60d, 60d, 60d, 60d, 60d, 60d, 60d, 60d,
            50d, 50d, 50d, 50d, 0d, 50d, 50d, 50d, 50d, 80d, 80d, 85d, 80d, 80d};
    // 预设 大小
    private Object[] presetSize = new Object[]{"", 100d, 100d, 100d, 100d, 102d, 100d, 100d, 100d, 100d,
            "", "", "", "", "", "", "", "", "", 100d, 100d, 90d, 100d, 100d};
    // 预设 虚化
    private Object[] presetBlur = new Object[]{"", 4d, 4d, 4d, 4d, 5d, 4d, 4d, 4d, 4d,
            5d, 5d, 5d, 5d, 9d, 5d, 5d, 5d, 5d, 6d, 6d, 12d, 6d, 6d};
    // 预设 角度
    private Object[] presetAngle = new Object[]{"", 45d, 90d, 135d, 0d, 0d, 180d, 315d, 270d, 225d,
            225d, 270d, 315d, 180d, 0d, 0d, 135d, 90d, 45d, 225d, 315d, 90d, 135d, 45d};
    // 预设 距离
    private Object[] presetDistance = new Object[]{"", 3d, 3d, 3d, 3d, 0d, 3d, 3d, 3d, 3d,
            4d, 4d, 4d, 4d, 0d, 4d, 4d, 4d, 4d, 0d, 0d, 25d, 1d, 1d};

    // 另一套预设 透明度
    private Object[] altPresetAlpha = new Object[]{"", 60d, 60d, 60d, 60d, 60d, 60d, 60d, 60d, 60d,
            50d, 50d, 50d, 50d, 0d, 50d, 50d, 50d, 50d, 68d, 68d, 75d, 80d, 80d};
    // 另一套预设 大小
    private Object[] altPresetSize = new Object[]{"", 100d, 100d, 100d, 100d, 102d, 100d, 100d, 100d, 100d,
            "", "", "", "", "", "", "", "", "", 100d, 100d, 100d, 100d, 100d};
    // 另一套预设 虚化
    private Object[] altPresetBlur = new Object[]{"", 4d, 4d, 4d, 4d, 5d, 4d, 4d, 4d, 4d,
            5d, 5d, 5d, 5d, 9d, 5d, 5d, 5d, 5d, 4.73d, 4.73d, 5.91d, 4.73d, 4.73d};
    // 另一套预设 角度
    private Object[] altPresetAngle = new Object[]{"", 45d, 90d, 135d, 0d, 0d, 180d, 315d, 270d, 225d,
            225d, 270d, 315d, 180d, 0d, 0d, 135d, 90d, 45d, 128d, 250d, 90d, 25d, 33.3d};
    // 另一套预设 距离
    private Object[] altPresetDistance = new Object[]{"", 3d, 3d, 3d, 3d, 0d, 3d, 3d, 3d, 3d,
            4d, 4d, 4d, 4d, 0d, 4d, 4d, 4d, 4d, 24.4d, 15.8d, 3d, 0d, 0d};

    /**
     * Color drop-down whose menu content is filled by the selection state together with
     * colorPicker, both here in buildControls and again in refreshColorButton.
     */
    TaskPaneMenu colorButton;
    /**
     * Application context used for the selection state, the active editor, main-frame focus and
     * the product type checks in loadSettings and applyShapeSettings.
     */
    AppContext2 frame;
    /**
     * Shadow color read from the chart by loadSettings with alpha dropped; collectSettings and
     * writeShapeSettings send it out, and matchPreset only matches presets when it equals opaque
     * black. applyShapeSettings sets it to null for the no-shadow preset.
     */
    Color color;
    /**
     * Action behind the color menu; its colorIndex and shadowColorProvider become the theme slot
     * and scheme of collectSettings' result and the outline index and image written by
     * writeShapeSettings.
     */
    ColorMenuAction colorPicker;

    /**
     * 当前预设的选择：
     * 0 表示无阴影；
     * 1 - 9 表示外部阴影；
     * 10 - 18 表示内部阴影；
     * 19 - 23 表示透视阴影；
     * 1000 表示自定义效果；-1 表示没有对应的预设
     */
    private int presetIndex = -1;
    /**
     * Menu index recorded when a shadow is loaded (preset + 200, or -1); isChanged compares it
     * with presetAction's current index.
     */
    private int lastPresetIndex;
    /**
     * Compared with the picker's selected index in isChanged to detect a color change.
     */
    int colorIndex;
    /**
     * Transparency shown after a load, as the percent from IconStyles.toPercent; rawTransparency
     * keeps the value before conversion so collectSettings can send an untouched percent back as
     * the exact loaded value rather than re-converting it with fromPercent.
     */
    private int transparency;
    private int rawTransparency;
    /**
     * This field, lastBlur, lastAngle and lastDistance are the loaded values that isChanged
     * compares against the spinners.
     */
    private float lastSize;
    private float lastBlur;
    private float lastAngle;  // 前一次的角度属性
    private float lastDistance;


    private int labelY; // “预设：”标签的  y坐标

    /**
     * 记录各行控件的 y 坐标，方便重新布局
     */
    private int colorY;//  “颜色：“y 的坐标
    private int transparencyY; // “透明度：” y 的坐标
    private int sizeY;//  “大小：” y的坐标
    private int blurY; // “虚化：” y 的坐标
    private int angleY; // “角度：” y的坐标
    private int distanceY; // “距离：” y 的坐标

    /**
     * Set once in buildControls to the bottom of the distance row; layoutForWidth reuses it as the
     * panel height when resizing.
     */
    private int height; // 整个阴影面板高度
    /**
     * Recomputed in layoutForWidth and never below SizeConstants.minSliderWidth.
     */
    private int controlWidth; // slider 的宽度

    /**
     * Index for values that fit no preset but still form a shadow; the rest of the class writes
     * the literal 1000 with the same meaning.
     */
    public static final int PRESET_CUSTOM = 1000;
    /**
     * Whether setControlsEnabled last enabled the panel; loadSettings and applyShapeSettings only
     * re-enable the size row while it is true.
     */
    private boolean enabledState = true;
    /**
     * App type copied from the chart host each time reset runs.
     */
    private int shadowState;


    /**
     * Stores the collaborators and builds every control at once, so all control fields are
     * non-null when construction returns; the preset menus still need reset before the button
     * shows them.
     */
    public ShadowTaskPanel(AppContext2 frame, EPanel container, Dispatch parent, boolean darkTheme, ObjectTaskPane chartHost) {
        this.frame = frame;
        this.container = container;
        this.parent = parent;
        this.darkTheme = darkTheme;
        this.owner = (parent instanceof Dispatch) ? parent : null;
        this.chartHost = chartHost;
        init();
    }

    private void init() {
        buildControls();
    }

    /**
     * Lays controls out by absolute position: each row's y is the previous y plus a button or
     * spinner height and vGap, and those y values are stored so layoutForWidth can move controls
     * sideways without recomputing rows. Buttons start after the wider of the first two labels,
     * sliders after the widest of the five row labels. Every spinner reports to stateChanged and
     * to the key and focus handlers; every slider reports to stateChanged and mouseReleased.
     */
    private void buildControls() {
        setLayout(null);
        FontMetrics labelMetrics = this.getFontMetrics(UIConstants.FONT);

        // Every label starts one line height from the left edge.
        int xOffset = LayoutMetrics.lineHeight;
        // The first row sits one gap plus one line below the top; labelY keeps it for relayout.
        int currentY = labelY = LayoutMetrics.vGap + LayoutMetrics.lineHeight;

        // 预设，颜色标签的宽度
        int ev_logo_nx = SwingUtils.maxStringWidth(new String[]{"预设(P):", "颜色(C)"}, labelMetrics, 0) + LayoutMetrics.hGap * 3;
        // 透明度，大小，虚化，角度，距离 标签的宽度
        int theModel0Width = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "虚化(B):", "距离(D):", "角度(A):"}, labelMetrics, 0)
                + LayoutMetrics.hGap * 5 + 0;
        // Mnemonic P reaches the preset button through the setLabelFor call below.
        presetLabel = new MnemonicLabel("预设(P):");
        presetLabel.setDisplayedMnemonic('P');
        presetLabel.added(this, xOffset, currentY);

        // darkTheme picks between two icon sets here, and the menu items below follow the same
        // choice.
        ImageIcon logo;
        if (darkTheme) {
            logo = SwingUtils.scaleIcon(ImageLoader.getIcon(5812),
                    LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        } else {
            logo = SwingUtils.scaleIcon(ImageLoader.getIcon(5855),
                    LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        }
        // Created without menu content; reset adds the four preset groups.
        shadowToggle = new TaskPaneMenu(logo, 0, 0, 1073741824);
        shadowToggle.setToolTipText("阴影");
        shadowToggle.putClientProperty("help", "阴影");
        // Placed two scaled pixels above the row's y, as the color button is on its row.
        EBeanUtilities.added(shadowToggle, this, ev_logo_nx + LayoutMetrics.hGap * 2, currentY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        presetLabel.setLabelFor(shadowToggle);

        // 无阴影
        Object[] data = new Object[noneNames.length + 2];
        // Slot 1 holds 1 for this group and 3 for the other three; item entries start at slot 2,
        // each an icon and a display name, which is why the array is two longer than its name
        // list.
        data[1] = 1;
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[]{darkTheme ? ImageLoader.getIcon(5811) : ImageLoader.getIcon(5854), noneNames[i - 2]};
        }

        // Each of the four groups is built the same way: create the menu data, set the same three
        // properties with the shared presetAction, and wrap it in a MenuGroup with this panel
        // passed in.
        MenuData viewMenu = MenuData.create(-1, -1, 32768, null, 51200, 0, data);
        viewMenu.modify(0, 30, (char) 1);
        // One action across all groups keeps a single selected index no matter which group the
        // pick came from.
        presetAction = new EAction();
        viewMenu.modify(1, presetAction, (char) 0);
        viewMenu.modify(5, 11565, (char) 1);
        presetNoneGroup = new MenuGroup("无阴影", viewMenu, this);

        // 外部
        data = new Object[outerNames.length + 2];
        data[1] = 3;
        for (int i = 2; i < data.length; i++) {
            // Icon ids advance with the loop index, so the nine items take consecutive ids.
            data[i] = new Object[]{darkTheme ? ImageLoader.getIcon(5810 + i) : ImageLoader.getIcon(5853 + i), outerNames[i - 2]};
        }

        viewMenu = MenuData.create(-1, -1, 32768,
                null, 51456, 0, data);
        viewMenu.modify(0, 30, (char) 1);
        viewMenu.modify(1, presetAction, (char) 0);
        viewMenu.modify(5, 11565, (char) 1);
        presetOuterGroup = new MenuGroup("外部", viewMenu, this);

        // 内部
        data = new Object[innerNames.length + 2];
        data[1] = 3;
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[]{darkTheme ? ImageLoader.getIcon(5819 + i) : ImageLoader.getIcon(5862 + i), innerNames[i - 2]};
        }

        viewMenu = MenuData.create(-1, -1, 32768,
                null, 53760, 0, data);
        viewMenu.modify(0, 30, (char) 1);
        viewMenu.modify(1, presetAction, (char) 0);
        viewMenu.modify(5, 11565, (char) 1);
        presetInnerGroup = new MenuGroup("内部", viewMenu, this);

        // 透视
        data = new Object[perspectiveNames.length + 2];
        data[1] = 3;
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[]{darkTheme ? ImageLoader.getIcon(5828 + i) : ImageLoader.getIcon(5871 + i), perspectiveNames[i - 2]};
        }

        viewMenu = MenuData.create(-1, -1, 32768,
                null, 56064, 0, data);
        viewMenu.modify(0, 30, (char) 1);
        viewMenu.modify(1, presetAction, (char) 0);
        viewMenu.modify(5, 11565, (char) 1);
        presetPerspectiveGroup = new MenuGroup("透视", viewMenu, this);

        // 颜色： 标签和颜色按钮
        colorY = currentY = currentY + (SizeConstants.buttonHeight + LayoutMetrics.vGap);
        // Rows step down by one button height plus vGap after button rows, and by one spinner
        // height plus vGap after spinner rows.
        colorLabel = new MnemonicLabel("颜色(C)");
        colorLabel.setDisplayedMnemonic('C');
        colorLabel.added(this, xOffset, currentY);

        colorButton = new TaskPaneMenu(ImageLoader.getIcon(204), 4, 0, 1073741824);
        colorButton.setToolTipText("颜色");
        // Shows black until a color is loaded.
        colorButton.setProperty(9, Color.BLACK);
        // The selection state fills the color button's menu and connects it to colorPicker, which
        // holds a reference back to this panel.
        IAutoShapeManager sShadowAPI = this.frame.getSelectionState();
        colorPicker = new ColorMenuAction(this);
        sShadowAPI.getShadowSettingColor2010(colorButton, colorPicker);
        EBeanUtilities.added(colorButton, this, ev_logo_nx + LayoutMetrics.hGap * 2, currentY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        colorLabel.setLabelFor(colorButton);

        // 透明度： 标签
        transparencyY = currentY = currentY + (SizeConstants.buttonHeight + LayoutMetrics.vGap);
        transparencyLabel = new MnemonicLabel("透明度(T):");
        transparencyLabel.setDisplayedMnemonic('T');
        EBeanUtilities.added(transparencyLabel, this, xOffset, currentY, transparencyLabel.getWidth(), LayoutMetrics.lineHeight);

        // 透明度： 滑动条
        transparencySlider = new Slider(0, 0, 100, 0);
        // The 0–100 slider range matches the spinner limits below, so any slider value copies into
        // the spinner unchanged.
        transparencySlider.setPaintTicks(true);
        transparencySlider.addChangeListener(this);
        transparencySlider.addMouseListener(this);
        transparencySlider.setUI(new SliderUI(transparencySlider));
        transparencySlider.setOpaque(false);
        EBeanUtilities.added(transparencySlider, this, theModel0Width, currentY + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // 透明度： 标尺
        ev_logo_nx = theModel0Width + ComboSizes.comboRadius + LayoutMetrics.hGap * 2;
        // All five spinners share this x: the label column plus a combo radius and two gaps.
        // Limits bound transparency to 0–100, and its text may be left blank, which readSpinner
        // reads as NaN.
        transparencySpinner = new ESpinner(0d, 1.0d, SizeConstants.spinnerWidth, 0, "%", this);
        transparencySpinner.setLimit(0d, 100d, true, false, 0d);
        transparencySpinner.enableCheck();
        transparencySpinner.enableBlank();
        // The key listener commits a typed value on Enter; focus listeners for all five editors
        // are added after the last row.
        transparencySpinner.getEditor().addKeyListener(this);
        transparencySpinner.addDocumentListener();
        transparencySpinner.added(this, ev_logo_nx, currentY);
        transparencyLabel.setLabelFor(transparencySpinner);

        // 大小： 标签
        sizeY = currentY = currentY + (SizeConstants.spinnerHeight + LayoutMetrics.vGap);
        sizeLabel = new MnemonicLabel("大小(S):");
        sizeLabel.setDisplayedMnemonic('S');
        EBeanUtilities.added(sizeLabel, this, xOffset, currentY, sizeLabel.getWidth(), LayoutMetrics.lineHeight);

        // 大小： 滑动条
        sizeSlider = new Slider(0, 0, 200, 0);
        // The size slider spans 0–200 while its spinner is limited to 1–200.
        sizeSlider.setPaintTicks(true);
        sizeSlider.addChangeListener(this);
        sizeSlider.addMouseListener(this);
        sizeSlider.setUI(new SliderUI(sizeSlider));
        sizeSlider.setOpaque(false);
        EBeanUtilities.added(sizeSlider, this, theModel0Width, currentY + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // 大小： 标尺
        sizeSpinner = new ESpinner(1d, 1.0d, SizeConstants.spinnerWidth, 2, "%", this);
        sizeSpinner.setLimit(1d, 200d, true, false, 0d);
        sizeSpinner.enableCheck();
        sizeSpinner.enableBlank();
        sizeSpinner.getEditor().addKeyListener(this);
        sizeSpinner.addDocumentListener();
        sizeSpinner.added(this, ev_logo_nx, currentY);
        sizeLabel.setLabelFor(sizeSpinner);

        // 虚化： 标签
        blurY = currentY = currentY + (SizeConstants.spinnerHeight + LayoutMetrics.vGap);
        blurLabel = new MnemonicLabel("模糊(B):");
        blurLabel.setDisplayedMnemonic('B');
        EBeanUtilities.added(blurLabel, this, xOffset, currentY, blurLabel.getWidth(), LayoutMetrics.lineHeight);

        // 虚化： 滑动条
        blurSlider = new Slider(0, 0, 100, 0);
        blurSlider.setPaintTicks(true);
        blurSlider.addChangeListener(this);
        blurSlider.addMouseListener(this);
        blurSlider.setUI(new SliderUI(blurSlider));
        blurSlider.setOpaque(false);
        EBeanUtilities.added(blurSlider, this, theModel0Width, currentY + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // 虚化： 标尺
        blurSpinner = new ESpinner(0d, 1.0d, SizeConstants.spinnerWidth, 2, " 磅", this);
        blurSpinner.setLimit(0d, 100d, true, false, 0d);
        blurSpinner.enableCheck();
        blurSpinner.enableBlank();
        blurSpinner.getEditor().addKeyListener(this);
        blurSpinner.addDocumentListener();
        blurSpinner.added(this, ev_logo_nx, currentY);
        blurLabel.setLabelFor(blurSpinner);

        // 角度： 标签
        angleY = currentY = currentY + (SizeConstants.spinnerHeight + LayoutMetrics.vGap);
        angleLabel = new MnemonicLabel("角度(A):");
        angleLabel.setDisplayedMnemonic('A');
        EBeanUtilities.added(angleLabel, this, xOffset, currentY, angleLabel.getWidth(), LayoutMetrics.lineHeight);

        // 角度： 滑动条
        angleSlider = new Slider(0, 0, 359, 0);
        // Angle covers 0–359 on both slider and spinner, so 360 is never produced.
        angleSlider.setPaintTicks(true);
        angleSlider.addChangeListener(this);
        angleSlider.addMouseListener(this);
        angleSlider.setUI(new SliderUI(angleSlider));
        angleSlider.setOpaque(false);
        EBeanUtilities.added(angleSlider, this, theModel0Width, currentY + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // 角度： 标尺
        angleSpinner = new ESpinner(0d, 10.0d, SizeConstants.spinnerWidth, 2, "°", this);
        angleSpinner.setLimit(0d, 359d, true, false, 0d);
        angleSpinner.enableCheck();
        angleSpinner.enableBlank();
        angleSpinner.getEditor().addKeyListener(this);
        angleSpinner.addDocumentListener();
        angleSpinner.added(this, ev_logo_nx, currentY);
        angleLabel.setLabelFor(angleSpinner);

        // 距离: 标签
        distanceY = currentY = currentY + (SizeConstants.spinnerHeight + LayoutMetrics.vGap);
        distanceLabel = new MnemonicLabel("距离(D):");
        distanceLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(distanceLabel, this, xOffset, currentY, distanceLabel.getWidth(), LayoutMetrics.lineHeight);

        // 距离： 滑动条
        distanceSlider = new Slider(0, 0, 200, 0);
        // Distance spans 0–200 on both slider and spinner.
        distanceSlider.setPaintTicks(true);
        distanceSlider.addChangeListener(this);
        distanceSlider.addMouseListener(this);
        distanceSlider.setUI(new SliderUI(distanceSlider));
        distanceSlider.setOpaque(false);
        EBeanUtilities.added(distanceSlider, this, theModel0Width, currentY + UIConstants.DPIAdjust(4), SizeConstants.sliderWidth, SizeConstants.sliderHeight);

        // 距离： 标尺
        distanceSpinner = new ESpinner(0d, 1.0d, SizeConstants.spinnerWidth, 2, " 磅", this);
        distanceSpinner.setLimit(0d, 200d, true, false, 0d);
        distanceSpinner.enableCheck();
        distanceSpinner.enableBlank();
        distanceSpinner.getEditor().addKeyListener(this);
        distanceSpinner.addDocumentListener();
        distanceSpinner.added(this, ev_logo_nx, currentY);
        distanceLabel.setLabelFor(distanceSpinner);

        // 整个阴影面板的高度
        height = currentY + SizeConstants.spinnerHeight;

        // 对透明度，大小，虚化，角度，距离 的 editor 添加 焦点事件 监听器
        transparencySpinner.getEditor().addFocusListener(this);
        sizeSpinner.getEditor().addFocusListener(this);
        blurSpinner.getEditor().addFocusListener(this);
        angleSpinner.getEditor().addFocusListener(this);
        distanceSpinner.getEditor().addFocusListener(this);
    }

    /**
     * Returns the panel to the no-shadow state: index 200 selects the only item of the none group,
     * every spinner is cleared, the four groups are added to the preset button and all controls
     * are enabled.
     */
    public void reset() {
        presetAction.setSelectedIndex(200);
        transparencySpinner.setValue("");
        sizeSpinner.setValue("");
        blurSpinner.setValue("");
        angleSpinner.setValue("");
        distanceSpinner.setValue("");
        enabledState = true;
        shadowToggle.add(presetNoneGroup);
        shadowToggle.add(presetOuterGroup);
        shadowToggle.add(presetInnerGroup);
        shadowToggle.add(presetPerspectiveGroup);
        setControlsEnabled(true);
        enabledState = true;

        // The app type is sampled on each reset, not at construction.
        shadowState = this.chartHost.getAppType();
    }

    /**
     * 按给定宽度重新计算滑动条宽度，以及 spinner 和按钮的 x 坐标；各行的 y 坐标不变
     */
    public void layoutForWidth(int width) {
        // While the header button is not selected, sizes and positions stay as they were.
        if (parent.getHeaderButton().isSelected()) {
            setSize(width, getPanelHeight());
            // Right edge of the spinner column: the panel width less a scaled 46-pixel margin.
            int txt1lbl = this.getWidth() - UIConstants.DPIAdjust(46);

            FontMetrics labelMetrics = this.getFontMetrics(UIConstants.FONT);
            // The label column is measured again from the same five strings, here with three gaps
            // instead of the five used at build time.
            int theModel0Width = SwingUtils.maxStringWidth(new String[]{"透明度(T)", "大小(S):", "虚化(B):", "距离(D):", "角度(A):"}, labelMetrics, 0)
                    + LayoutMetrics.hGap * 3 + 0;

            // 重新调整 控件的长度，不小于最小宽度
            controlWidth = ((txt1lbl - SizeConstants.spinnerWidth) - theModel0Width);
            // Sliders fill what remains between the label column and the spinner. With a right
            // edge of 254, a 60-wide spinner and a 70-wide label column, controlWidth is 124; a
            // result at or below minSliderWidth is clamped up to it.
            controlWidth = (controlWidth <= SizeConstants.minSliderWidth) ? SizeConstants.minSliderWidth : controlWidth;
            // When clamped, spinners move to just past the slider's end instead of the right edge,
            // so they never overlap the slider; in both cases the preset and color buttons are
            // placed so their right edge meets the spinner's right edge.
            int ev_logo_nx = theModel0Width + controlWidth;

            // 重新调整 spinner x坐标
            int txtlbl2 = (controlWidth <= SizeConstants.minSliderWidth) ? ev_logo_nx : (txt1lbl - SizeConstants.spinnerWidth);
            // 重新调整 按钮 x坐标
            int logo_nx = (controlWidth <= SizeConstants.minSliderWidth) ? (txtlbl2 + SizeConstants.spinnerWidth - SizeConstants.buttonWidth) : (txt1lbl - SizeConstants.buttonWidth);


            // 重新调整 预设按钮和颜色按钮 的 x 坐标
            EBeanUtilities.setBounds(shadowToggle, this, logo_nx, labelY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);
            EBeanUtilities.setBounds(colorButton, this, logo_nx, colorY - UIConstants.DPIAdjust(2), SizeConstants.buttonWidth, SizeConstants.buttonHeight);

            // 重新调整 透明度 第一行 滑动条 x坐标
            ev_logo_nx = theModel0Width;
            // Sliders keep their offset of four scaled pixels below the row's y; spinners sit one
            // scaled pixel above it.
            EBeanUtilities.setBounds(transparencySlider, this, ev_logo_nx, transparencyY + UIConstants.DPIAdjust(4), controlWidth, SizeConstants.sliderHeight);
            // 重新调整 透明度 第一行 右侧边 spinner x坐标
            EBeanUtilities.setBounds(transparencySpinner, this, txtlbl2, transparencyY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);

            // 重新调整 大小 第二行 滑动条 x 坐标
            EBeanUtilities.setBounds(sizeSlider, this, ev_logo_nx, sizeY + UIConstants.DPIAdjust(4), controlWidth, SizeConstants.sliderHeight);
            // 重新调整 大小 第二行 右侧边 spinner x坐标
            EBeanUtilities.setBounds(sizeSpinner, this, txtlbl2, sizeY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);

            // 重新调整 模糊 第三行 滑动条 x 坐标
            EBeanUtilities.setBounds(blurSlider, this, ev_logo_nx, blurY + UIConstants.DPIAdjust(4), controlWidth, SizeConstants.sliderHeight);
            // 重新调整 模糊 第三行 右侧边 spinner x 坐标
            EBeanUtilities.setBounds(blurSpinner, this, txtlbl2, blurY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);

            // 重新调整 角度 第四行 滑动条的 x坐标
            EBeanUtilities.setBounds(angleSlider, this, ev_logo_nx, angleY + UIConstants.DPIAdjust(4), controlWidth, SizeConstants.sliderHeight);
            // 重新调整 角度 第四行 右侧边 spinner 的 x坐标
            EBeanUtilities.setBounds(angleSpinner, this, txtlbl2, angleY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);

            // 重新调整 距离 第五行 滑动条 x坐标
            EBeanUtilities.setBounds(distanceSlider, this, ev_logo_nx, distanceY + UIConstants.DPIAdjust(4), controlWidth, SizeConstants.sliderHeight);
            // 重新调整 距离 第五行 右侧 spinner x坐标
            EBeanUtilities.setBounds(distanceSpinner, this, txtlbl2, distanceY - UIConstants.DPIAdjust(1), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
        }
    }

    /**
     * Fixed at build time; layoutForWidth uses it when it resizes the panel.
     */
    public int getPanelHeight() {
        return height;
    }

    /**
     * Handles both slider and spinner changes and ends by applying the shadow to the chart. A
     * slider copies its integer value into its spinner and re-matches the preset with every blank
     * field filled; a spinner with a validation error shows it, flags the input invalid and
     * returns before anything is applied; a valid spinner moves its slider and re-matches without
     * filling its own field. The apply steps collect the settings, keep them if isChanged, apply
     * them through ChartUtil and refresh.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        UiState.setChanging(true);
        Object source = event.getSource();
        if (source instanceof Slider) {
            int value;
            if (source == transparencySlider) {
                value = this.transparencySlider.getValue();
                // A slider at 0 whose spinner text is empty is ignored, so the empty field is not
                // turned into 0 and nothing is applied.
                if (value == 0 && this.transparencySpinner.getEditor().getText().length() == 0) {
                    return;
                }

                this.transparencySpinner.setValue(value);
            } else if (source == sizeSlider) {
                value = this.sizeSlider.getValue();
                if (value == 0 && sizeSpinner.getEditor().getText().length() == 0) {
                    return;
                }

                this.sizeSpinner.setValue(value);
            } else if (source == blurSlider) {
                value = this.blurSlider.getValue();
                if (value == 0 && blurSpinner.getEditor().getText().length() == 0) {
                    return;
                }

                this.blurSpinner.setValue(value);
            } else if (source == angleSlider) {
                value = this.angleSlider.getValue();
                if (value == 0 && angleSpinner.getEditor().getText().length() == 0) {
                    return;
                }

                this.angleSpinner.setValue(value);
            } else if (source == distanceSlider) {
                value = this.distanceSlider.getValue();
                if (value == 0 && distanceSpinner.getEditor().getText().length() == 0) {
                    return;
                }

                this.distanceSpinner.setValue(value);
            }

            // A null source makes setDefaults fill every blank enabled spinner.
            this.updatePresetSelection((ESpinner) null);
        } else {
            // Errors come from each spinner's own check; returning here leaves the chart
            // untouched.
            int errorType;
            if (source == transparencySpinner) {
                errorType = this.transparencySpinner.getErrorType();
                if (errorType != 0) {
                    this.transparencySpinner.showError(errorType);
                    UiState.setChanging(false);
                    UiState.setInputInvalid(true);
                    return;
                }

                // The sync helper detaches this listener while moving the slider, so the slider's
                // own change event does not re-enter stateChanged.
                this.syncTransparencySlider();
            } else if (source == sizeSpinner) {
                errorType = this.sizeSpinner.getErrorType();
                if (errorType != 0) {
                    this.sizeSpinner.showError(errorType);
                    UiState.setChanging(false);
                    UiState.setInputInvalid(true);
                    return;
                }

                this.syncSizeSlider();
            } else if (source == blurSpinner) {
                errorType = this.blurSpinner.getErrorType();
                if (errorType != 0) {
                    this.blurSpinner.showError(errorType);
                    UiState.setChanging(false);
                    UiState.setInputInvalid(true);
                    return;
                }

                this.syncBlurSlider();
            } else if (source == angleSpinner) {
                errorType = this.angleSpinner.getErrorType();
                if (errorType != 0) {
                    this.angleSpinner.showError(errorType);
                    UiState.setChanging(false);
                    UiState.setInputInvalid(true);
                    return;
                }

                this.syncAngleSlider();
            } else if (source == distanceSpinner) {
                errorType = this.distanceSpinner.getErrorType();
                if (errorType != 0) {
                    this.distanceSpinner.showError(errorType);
                    UiState.setChanging(false);
                    UiState.setInputInvalid(true);
                    return;
                }

                this.syncDistanceSlider();
            }

            // Passing the spinner keeps setDefaults from filling that field while it is being
            // edited.
            this.updatePresetSelection(source instanceof ESpinner ? (ESpinner) source : null);
        }

        // Collected after matching, because setDefaults may have switched presetIndex to 1000 and
        // filled values that collectSettings reads.
        Object[] settings = this.collectSettings();
        if (this.isChanged()) {
            storeResult(settings);
        }
        ChartControl chart = (ChartControl) chartHost.getControl();

        ChartEditAction editHistory = ChartActions.createEditAction(chart);
        // The draw mode picks one of two values by the chart's fill mode, by the same rule
        // loadSettings uses.
        int drawmode = chart.getFillMode() == 1 ? 262144 : 196608;

        // The edit object is created before this call and committed after it under the label 阴影效果,
        // so the shadow change sits between the two.
        ChartUtil.applyShadow(chart.getSelectedShape(), this.chartHost.getControl().getDrawState(), drawmode, -1, settings);
        ChartHelper.applyChartEdit(chart, editHistory, "阴影效果");
        ChartAccess.refreshChart(chart);
        chart.repaint();
        // Marks the chart modified in its document and refreshes the document's view.
        CommonKit.setModified(chart.document, chart.chartIndex, true);
        chart.document.getBinder().refreshView();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent event) {
    }

    /**
     * Copies the spinner value, truncated to int, into the slider; a disabled spinner puts the
     * slider at 0. Detaching this listener around setValue stops the slider's event from calling
     * stateChanged and writing back into the spinner. Example: 57.6 in the spinner puts the slider
     * at 57.
     */
    private void syncTransparencySlider() {
        int value = this.transparencySpinner.isEnabled() ? (int) this.transparencySpinner.getValue() : 0;
        this.transparencySlider.removeChangeListener(this);
        this.transparencySlider.setValue(value);
        this.transparencySlider.addChangeListener(this);
    }

    /**
     * Same pattern as the transparency sync, here and for blur, angle and distance: truncated
     * value, 0 when disabled, listener detached during the move. A blur of 4.73 shows as 4.
     */
    private void syncSizeSlider() {
        int value = this.sizeSpinner.isEnabled() ? (int) this.sizeSpinner.getValue() : 0;
        this.sizeSlider.removeChangeListener(this);
        this.sizeSlider.setValue(value);
        this.sizeSlider.addChangeListener(this);
    }

    private void syncBlurSlider() {
        int value = this.blurSpinner.isEnabled() ? (int) this.blurSpinner.getValue() : 0;
        this.blurSlider.removeChangeListener(this);
        this.blurSlider.setValue(value);
        this.blurSlider.addChangeListener(this);
    }

    private void syncAngleSlider() {
        int value = this.angleSpinner.isEnabled() ? (int) this.angleSpinner.getValue() : 0;
        this.angleSlider.removeChangeListener(this);
        this.angleSlider.setValue(value);
        this.angleSlider.addChangeListener(this);
    }

    private void syncDistanceSlider() {
        int value = this.distanceSpinner.isEnabled() ? (int) this.distanceSpinner.getValue() : 0;
        this.distanceSlider.removeChangeListener(this);
        this.distanceSlider.setValue(value);
        this.distanceSlider.addChangeListener(this);
    }

    /**
     * 按当前各项数值重新选中对应的预设
     *
     * @param sourceSpinner 触发修改的 spinner，为 null 时表示由滑动条触发
     */
    final void updatePresetSelection(ESpinner sourceSpinner) {
        // Values are read before setDefaults runs, so fields that setDefaults fills are matched
        // with what they held before filling.
        float transparencyValue = (float) this.transparencySpinner.getValue();
        float sizeValue = (float) this.sizeSpinner.getValue();
        float blurValue = (float) this.blurSpinner.getValue();
        float angleValue = (float) this.angleSpinner.getValue();
        float distanceValue = (float) this.distanceSpinner.getValue();
        this.setDefaults(sourceSpinner);
        // 大小不可用时按内部阴影匹配
        int layer = this.sizeSpinner.isEnabled() ? 1 : 2;
        // Matching uses the color field and darkTheme as usePresetTable, so perspective presets
        // are compared with the same table set that actionPerformed loads for that theme.
        int preset = matchPreset(color, layer, transparencyValue, sizeValue, blurValue, angleValue, distanceValue, this.darkTheme);
        // Matches map to menu indexes: 0–23 become 200–223, -1 stays -1, and the custom result
        // 1000 becomes 1200, which getPresetIndex turns back into 1000.
        this.presetAction.setSelectedIndex(preset >= 0 ? preset + 200 : preset);
    }

    /**
     * Runs for picks from the preset menus and any other action delivered to this panel; only menu
     * items with an order of 200 or more load a preset, but every call applies the current
     * settings to the chart, synchronizes the shape mediator and returns focus.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        UiState.setChanging(true);
        Object source = event.getSource();
        EditorHelper.getActiveEditor(this.frame);
        if (source instanceof EMenuItem) {
            int order = ((EMenuItem) source).order;
            if (order >= 200) { // 预设菜单项的序号从 200 开始
                this.presetAction.setSelectedIndex(order);
                this.presetAction.setProperty(2, order, true);
                // presetIndex is the table row: order 200 is row 0 (no shadow), 210 is row 10, the
                // first inner preset.
                this.presetIndex = order - 200;
                // No shadow clears the color; every other preset resets it to black and drops the
                // theme index, matching matchPreset, which only recognizes black presets.
                this.colorPicker.setColor(order == 200 ? null : Color.black);
                this.colorPicker.colorIndex = -1;
                this.colorButton.setProperty(9, order == 200 ? null : Color.black);

                // darkTheme loads the presetXxx tables, otherwise the altPresetXxx tables. The two
                // sets agree on rows 0–18 and differ only in the perspective rows 19–23: order 219
                // loads 80/100/6/225/0 from one set or 68/100/4.73/128/24.4 from the other.
                if (this.darkTheme) {
                    this.transparencySpinner.setValue(presetAlpha[order - 200]);
                    this.sizeSpinner.setValue(presetSize[order - 200]);
                    this.blurSpinner.setValue(presetBlur[order - 200]);
                    this.angleSpinner.setValue(presetAngle[order - 200]);
                    this.distanceSpinner.setValue(presetDistance[order - 200]);
                } else {
                    this.transparencySpinner.setValue(altPresetAlpha[order - 200]);
                    this.sizeSpinner.setValue(altPresetSize[order - 200]);
                    this.blurSpinner.setValue(altPresetBlur[order - 200]);
                    this.angleSpinner.setValue(altPresetAngle[order - 200]);
                    this.distanceSpinner.setValue(altPresetDistance[order - 200]);
                }

                // Inner presets, rows 10–18, carry no numeric size, so the size row is disabled;
                // every other pick enables it.
                if (order >= 210 && order <= 218) {
                    this.sizeSpinner.setEnabled(false);
                    this.sizeSlider.setEnabled(false);
                } else {
                    this.sizeSpinner.setEnabled(true);
                    this.sizeSlider.setEnabled(true);
                }

                // Sliders follow once all spinners are set; a disabled size spinner sends its
                // slider to 0.
                this.syncTransparencySlider();
                this.syncSizeSlider();
                this.syncBlurSlider();
                this.syncAngleSlider();
                this.syncDistanceSlider();
            }
        }

        // Same apply steps as stateChanged, run whether or not a preset was picked.
        Object[] settings = this.collectSettings();
        if (this.isChanged()) {
            storeResult(settings);
        }

        ChartControl chart = (ChartControl) chartHost.getControl();
        ChartEditAction editHistory = ChartActions.createEditAction(chart);
        int drawmode = chart.getFillMode() == 1 ? 262144 : 196608;

        ChartUtil.applyShadow(chart.getSelectedShape(), this.chartHost.getControl().getDrawState(), drawmode, -1, settings);
        ChartHelper.applyChartEdit(chart, editHistory, "阴影效果");
        ChartAccess.refreshChart(chart);
        // A ChartMediator is unwrapped to its target mediator, which then synchronizes with the
        // chart editor's solid object.
        IShapeMediator mediator = chart.getSurface().getMediator();
        if (mediator instanceof ChartMediator) {
            mediator = ((ChartMediator) mediator).getTargetMediator();
        }

        if (mediator != null) {
            mediator.synchronizeState((ISolidObject) chart.getChartEditor().getSolidObject());
        }

        chart.repaint();
        CommonKit.setModified(chart.document, chart.chartIndex, true);
        chart.document.getBinder().refreshView();

        // Focus returns to the view, then to the active editor unless FillLinePanel is updating,
        // or to the main frame when no editor exists; with an editor, the task pane state is
        // refreshed first.
        chartHost.restoreFocusToView();
        TextEditor editor = EditorHelper.getActiveEditor(this.frame);
        if (editor != null) {
            this.chartHost.getTaskPane().refreshState();
            if (!FillLinePanel.isUpdating()) {
                editor.requestFocusInWindow();
            }
        } else {
            this.frame.getMainFrame().restoreFocus();
        }
    }

    /**
     * Enables or disables every label, button, spinner and slider together and records the choice
     * in enabledState, which later decides whether the size row may be re-enabled. Labels are used
     * directly, so this must run between construction and release.
     */
    public void setControlsEnabled(boolean enabled) {
        if (this.shadowToggle != null) {
            this.shadowToggle.setEnabled(enabled);
        }

        if (this.previewControl != null) {
            this.previewControl.setEnabled(enabled);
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

        this.enabledState = enabled;
    }

    /**
     * Detaches this panel's listeners and drops references, for willBeRemoved. It starts with
     * removeAll, clears the container, owner and parent it was given, and nulls the controls and
     * preset tables, so methods touching a control or table cannot run afterwards.
     */
    protected void release() {
        removeAll();
        this.frame = null;
        if (this.shadowToggle != null) {
            this.shadowToggle.setActionListener((ActionListener) null);
            this.shadowToggle.removeAll();
        }

        this.shadowToggle = null;
        if (this.container != null) {
            this.container.clearReference();
            this.container.removeAll();
            this.container = null;
        }

        if (this.previewControl != null) {
            this.previewControl.removeActionListener(this);
            this.previewControl.clearReference();
            this.previewControl = null;
        }

        this.presetLabel = null;
        this.colorLabel = null;
        this.transparencyLabel = null;
        this.sizeLabel = null;
        this.blurLabel = null;
        this.angleLabel = null;
        this.distanceLabel = null;
        // Each spinner loses this panel as change, key and focus listener and has its document
        // listener removed before it is cleared.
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
        this.chartHost = null;
        if (this.owner != null) {
            this.owner.removeAll();
            this.owner = null;
        }

        this.lastResult = null;
        if (this.parent != null) {
            this.parent.clearReference();
            this.parent.removeAll();
            this.parent = null;
        }

        this.presetAction = null;
        this.noneNames = null;
        this.outerNames = null;
        this.innerNames = null;
        this.perspectiveNames = null;
        this.presetAlpha = null;
        this.presetSize = null;
        this.presetBlur = null;
        this.presetAngle = null;
        this.presetDistance = null;
        this.altPresetAlpha = null;
        this.altPresetSize = null;
        this.altPresetBlur = null;
        this.altPresetAngle = null;
        this.altPresetDistance = null;
        if (this.colorButton != null) {
            this.colorButton.setActionListener((ActionListener) null);
            this.colorButton.removeAll();
        }

        this.colorButton = null;
        this.color = null;
        this.colorPicker = null;
    }

    /**
     * Empties the color menu and lets the selection state fill it again with the same picker; it
     * needs frame, so it must run before release.
     */
    public void refreshColorButton() {
        this.colorButton.removeAll();
        this.frame.getSelectionState().getShadowSettingColor2010(this.colorButton, this.colorPicker);
    }

    /**
     * Reads the selected shape's shadow into the controls and records the snapshot isChanged
     * compares against. The size row is enabled only for shadow types other than 2 and -1, and
     * only while the panel is enabled. The match uses the stored type and values with the
     * presetXxx perspective rows; non-NaN values are then shown, the theme color restored, sliders
     * synced, and inner layer types 10–18 get a cleared, disabled size row.
     */
    public void loadSettings() {
        ChartControl chart = (ChartControl) this.chartHost.getControl();
        int shadowType = this.getShadowState(chart, 262144);
        if (shadowType != 2 && shadowType != -1 && this.enabledState) {
            this.sizeLabel.setEnabled(true);
            this.sizeSpinner.setEnabled(true);
            this.sizeSlider.setEnabled(true);
        } else {
            this.sizeLabel.setEnabled(false);
            this.sizeSpinner.setEnabled(false);
            this.sizeSlider.setEnabled(false);
        }

        // 读取图表的阴影效果：[0] 阴影类型，[1] 颜色，[2] 各项数值，[3] 主题颜色
        int drawmode = chart.getFillMode() == 1 ? 262144 : 196608;

        // Slot 0 is read as an Integer and slot 2 as a float array, of which six entries are used
        // below: five values and the theme index.
        Object[] shadow = ChartUtil.getShadow(chart.document, chart.chartIndex, drawmode, 0);
        Color shadowColor = (Color) shadow[1];  // shadow[1] 返回阴影颜色
        float[] values = (float[]) shadow[2]; // values 数值 0 表示透明度； 1 表示大小； 2 表示模糊 ；3 表示 角度 ; 4 表示 距离
        ColorScheme scheme = (ColorScheme) shadow[3];
        int preset = 0;
        // A shadow type of 0 skips matching and keeps preset 0; transparency is converted to
        // percent first so it compares with the percent values in the tables.
        if (shadowType != 0) {
            preset = matchPreset(this.color, (Integer) shadow[0], IconStyles.toPercent((int) values[0]), values[1], values[2], values[3], values[4], true);
        }

        // Only 0–23 select a menu item; -1 and the custom 1000 both leave nothing selected.
        if (preset >= 0 && preset <= 23) {
            this.presetAction.setSelectedIndex(preset + 200);
            this.presetIndex = preset;
            this.lastPresetIndex = preset + 200;
        } else {
            int noPreset = -1;
            this.presetAction.setSelectedIndex(noPreset);
            this.presetIndex = -1;
            this.lastPresetIndex = noPreset;
        }

        if (shadowColor != null) {
            // Rebuilding from red, green and blue drops any alpha, so a black shadow with partial
            // alpha still equals Color.black in matchPreset.
            shadowColor = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue());
        }

        this.color = shadowColor;
        this.colorPicker.setColor(shadowColor);
        if (this.frame.getProductType() == 2 && Color.gray.equals(this.color)) {
            this.colorPicker.setSelectedIndex(40);
        }

        // x == x is false only for NaN, so each spinner is set only when the chart supplies that
        // value.
        if (values[0] == values[0]) {    // 透明度
            // Example: a raw value that toPercent turns into 60 leaves transparency at 60 and
            // rawTransparency at the raw value, which collectSettings sends back while the spinner
            // still shows 60.
            this.rawTransparency = (int) values[0];
            values[0] = (float) IconStyles.toPercent((int) values[0]);
            this.transparency = (int) values[0];
            this.transparencySpinner.setValue(this.transparency);
        }

        // Size is also skipped for shadow types 2 and -1, in line with the disabled size row.
        if (values[1] == values[1] && shadowType != 2 && shadowType != -1) {  // 大小
            this.sizeSpinner.setValue(values[1]);
            this.lastSize = values[1];
        }

        if (values[2] == values[2]) {  // 虚化（模糊）
            this.blurSpinner.setValue(values[2]);
            this.lastBlur = values[2];
        }

        if (values[3] == values[3]) {  // 角度
            this.angleSpinner.setValue(values[3]);
            this.lastAngle = values[3];
        }

        if (values[4] == values[4]) {  // 距离
            this.distanceSpinner.setValue(values[4]);
            this.lastDistance = values[4];
        }

        // The theme index from slot 5 and the scheme restore the picker's theme color.
        int themeIndex = (int) values[5];
        this.colorPicker.setThemeColor(themeIndex, scheme);
        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();

        int layerType = (Integer) shadow[0];
        // Layer types 10–18 are the inner range, which has no size.
        if (layerType > 9 && layerType < 19) {
            this.sizeSpinner.setValue("");
            this.sizeSpinner.setEnabled(false);
            this.sizeSlider.setEnabled(false);
        }
    }

    /**
     * 读取选中图形的阴影类型
     *
     * @param chart    图表控件
     * @param attrType 属性类别
     * @return 1 或 2 为阴影类型，0 为其它，-1 表示未定义
     */
    protected int getShadowState(ChartControl chart, int attrType) {
        AttrTable attrTable = chart.getSelectedShape().getBinder().getAttrTable();
        int attrId = 268435481;
        // Looks up the shape's attribute key for the current draw state and the given attribute
        // type, then reads the shadow type stored under attrId.
        int shadowVal = CommonKit.getAttrKey(chart.getSelectedShape(), chart.getDrawState(), attrType, 21);
        int shadowType = ListFormatUtil.getAttrValue(attrTable, attrId, shadowVal);
        // Values other than 1 and 2 collapse to 0, and a 0 becomes -1 when the attribute is not
        // defined at all, so -1 separates unset from set to another value.
        if (shadowType != 1 && shadowType != 2) {
            shadowType = 0;
        }

        if (shadowType == 0 && ListFormatUtil.isAttrUndefined(attrTable, attrId, shadowVal)) {
            shadowType = -1;
        }

        return shadowType;
    }

    /**
     * Builds the array ChartUtil.applyShadow receives: layer, color, ten floats and color scheme.
     * The layer follows presetIndex: 0 none, 1–9 and 19–23 give 1, 10–18 give 2, 1000 stays
     * custom, anything else -1. Known presets start from IconStyles.getPreset values; -1 and
     * custom start all NaN, custom then fixing slots 0, 3, 4 and 5. Spinners overwrite slots 1, 2,
     * 6, 7 and 8, and slot 9 holds the picker's theme index.
     */
    public Object[] collectSettings() {
        int index = this.presetIndex;
        int layer = index == 0 ? 0 : (index >= 1 && index <= 9 ? 1 : (index >= 10 && index <= 18 ? 2 : (index >= 19 && index <= 23 ? 1 : (index == 1000 ? 1000 : -1))));
        float[] values = new float[9];
        Color shadowColor = this.color;
        if (layer != -1 && layer != 1000) {
            Object[] preset = IconStyles.getPreset(index);
            values = (float[]) preset[2];
            if (layer == 0) {
                // Only the no-shadow preset takes its color from the preset data; every other
                // layer keeps the color field.
                shadowColor = (Color) preset[1];
            }
        } else {
            values[0] = Float.NaN;
            values[1] = Float.NaN;
            values[2] = Float.NaN;
            values[3] = Float.NaN;
            values[4] = Float.NaN;
            values[5] = Float.NaN;
            values[6] = Float.NaN;
            values[7] = Float.NaN;
            values[8] = Float.NaN;
        }

        if (layer == 1000) {
            values[0] = 4.0F;
            values[3] = 1.0F;
            values[4] = 0.0F;
            values[5] = 0.0F;
        }

        // Covers a preset that supplies no value array.
        if (values == null) {
            values = new float[9];
        }

        // 透明度
        values[1] = this.readSpinner(this.transparencySpinner);
        float sizeValue = this.readSpinner(this.sizeSpinner);
        if (sizeValue == sizeValue) {
            // Size goes out as a fraction: 150% becomes 1.5, and a blank size field sends 1.0.
            values[2] = sizeValue / 100.0F;
        } else {
            values[2] = 1.0F;
        }
        values[6] = this.readSpinner(this.blurSpinner);
        values[7] = this.readSpinner(this.angleSpinner);
        values[8] = this.readSpinner(this.distanceSpinner);
        // An unchanged percent that is not 0 or -1 is sent as the raw loaded value; otherwise the
        // spinner percent is converted with fromPercent. A blank field reads NaN, which the int
        // cast turns into 0 before conversion. Example: loaded 60, still 60, sends the raw value;
        // changed to 70, sends fromPercent(70).
        if (this.transparency != 0 && this.transparency != -1 && this.transparency == (int) values[1]) {
            values[1] = (float) this.rawTransparency;
        } else {
            values[1] = (float) IconStyles.fromPercent((int) values[1]);
        }

        int themeIndex = this.colorPicker.colorIndex;
        ColorScheme scheme = this.colorPicker.shadowColorProvider;
        // Copies the nine slots into a ten-slot array so slot 9 can carry the theme index.
        float[] copy = values;
        values = new float[10];

        for (int i = 0; i < 9; ++i) {
            values[i] = copy[i];
        }

        values[9] = (float) themeIndex;
        return new Object[]{layer, shadowColor, values, scheme};
    }

    protected void storeResult(Object[] result) {
        this.lastResult = result;
    }

    /**
     * Whitespace-only or empty editor text reads as NaN instead of the spinner's numeric value;
     * callers test the result with v == v to skip blank fields.
     */
    private float readSpinner(ESpinner spinner) {
        return spinner.getEditorValue().trim().length() == 0 ? Float.NaN : (float) spinner.getValue();
    }

    /**
     * Inverse of the +200 menu offset: 205 gives 5, 1200 gives 1000, and no selection (-1) gives
     * -201.
     */
    public int getPresetIndex() {
        return presetAction.getSelectedIndex() - 200;
    }

    public int getControlWidth() {
        return controlWidth;
    }

    /**
     * Fills blank enabled spinners with the defaults 57 transparency, 100 size, 4 blur, 90 angle
     * and 4 distance, skipping the spinner being edited. A missing color only sets the picker to
     * black, not the color field. A presetIndex of 0 or below becomes 1000, so editing from no
     * shadow or an unmatched state makes the shadow custom; all sliders are then synced.
     */
    private void setDefaults(ESpinner sourceSpinner) {
        if (this.color == null) {
            this.colorPicker.setColor(Color.black);
        }

        if (sourceSpinner == null) {
            this.setDefaultIfBlank(this.transparencySpinner, 57.0F);
            this.setDefaultIfBlank(this.sizeSpinner, 100.0F);
            this.setDefaultIfBlank(this.blurSpinner, 4.0F);
            this.setDefaultIfBlank(this.angleSpinner, 90.0F);
            this.setDefaultIfBlank(this.distanceSpinner, 4.0F);
        } else {
            if (sourceSpinner != this.transparencySpinner) {
                this.setDefaultIfBlank(this.transparencySpinner, 57.0F);
            }

            if (sourceSpinner != this.sizeSpinner) {
                this.setDefaultIfBlank(this.sizeSpinner, 100.0F);
            }

            if (sourceSpinner != this.blurSpinner) {
                this.setDefaultIfBlank(this.blurSpinner, 4.0F);
            }

            if (sourceSpinner != this.angleSpinner) {
                this.setDefaultIfBlank(this.angleSpinner, 90.0F);
            }

            if (sourceSpinner != this.distanceSpinner) {
                this.setDefaultIfBlank(this.distanceSpinner, 4.0F);
            }
        }

        if (this.presetIndex <= 0) {
            this.presetIndex = 1000;
        }

        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();
    }

    /**
     * Disabled fields are never filled, so the disabled size row of an inner shadow stays blank.
     */
    private void setDefaultIfBlank(ESpinner spinner, float value) {
        if (spinner.isEnabled() && spinner.getEditorValue().trim().length() == 0) {
            spinner.setValue(value);
        }
    }

    /**
     * Compares the menu index, the picker index and the five spinners against the snapshot from
     * the last load, returning true at the first difference. Transparency compares as int and the
     * rest as float, so 60.4 against a loaded 60 counts as unchanged for transparency only.
     */
    protected boolean isChanged() {
        if (this.lastPresetIndex != this.presetAction.getSelectedIndex()) {
            return true;
        } else if (this.colorIndex != this.colorPicker.getSelectedIndex()) {
            return true;
        } else if (this.transparency != (int) this.transparencySpinner.getValue()) {
            return true;
        } else if (this.lastSize != (float) this.sizeSpinner.getValue()) {
            return true;
        } else if (this.lastDistance != (float) this.distanceSpinner.getValue()) {
            return true;
        } else if (this.lastBlur != (float) this.blurSpinner.getValue()) {
            return true;
        } else {
            return this.lastAngle != (float) this.angleSpinner.getValue();
        }
    }

    /**
     * Reads the shadow from style attributes, where radius, inner radius, start angle, end angle
     * and spread carry transparency, size, blur, angle and distance and highlight carries the
     * color, then matches against the altPresetXxx perspective rows.
     */
    public static int presetIndexOf(StyleAttributes attributes) {
        int layer = attributes.getLayer();
        float transparencyValue = attributes.getRadius();
        float sizeValue = attributes.getInnerRadius();
        float blurValue = attributes.getStartAngle();
        float angleValue = attributes.getEndAngle();
        float distanceValue = attributes.getSpread();
        return matchPreset(attributes.getHighlight(), layer, transparencyValue, sizeValue, blurValue, angleValue, distanceValue, false);
    }

    /**
     * 按阴影类型和各项数值查找对应的预设
     *
     * @param shadowColor      阴影颜色，只有黑色才会匹配预设
     * @param layer            阴影类型：0 无阴影，1 外部或透视，2 内部
     * @param transparencyValue 透明度
     * @param sizeValue        大小
     * @param blurValue        虚化
     * @param angleValue       角度
     * @param distanceValue    距离
     * @param usePresetTable   为 true 时透视阴影按 presetXxx 一组数值匹配
     * @return 预设序号，-1 表示无匹配，1000 表示自定义
     */
    private static int matchPreset(Color shadowColor, int layer, float transparencyValue, float sizeValue, float blurValue, float angleValue, float distanceValue, boolean usePresetTable) {
        // Layer 0 returns 0 and a negative layer returns -1 before the color is checked.
        if (layer == 0) {
            return 0;
        } else if (layer < 0) {
            return -1;
        } else if (!Color.black.equals(shadowColor)) {
            return -1;
        } else {
            // Every test below is exact float equality, so 4.73 only matches a value that is that
            // same float.
            float t = transparencyValue;
            float s = sizeValue;
            float b = blurValue;
            float a = angleValue;
            float d = distanceValue;
            int preset = -1;
            // Layer 1 tries the nine outer presets first, then the perspective rows of the table
            // set usePresetTable selects. Example: 60/100/4/90/3 gives 2 with either flag.
            if (layer == 1) {
                if (t == 60.0F && s == 100.0F && b == 4.0F && a == 45.0F && d == 3.0F) {
                    preset = 1;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 90.0F && d == 3.0F) {
                    preset = 2;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 135.0F && d == 3.0F) {
                    preset = 3;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 0.0F && d == 3.0F) {
                    preset = 4;
                } else if (t == 60.0F && s == 102.0F && b == 5.0F && a == 0.0F && d == 0.0F) {
                    preset = 5;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 180.0F && d == 3.0F) {
                    preset = 6;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 315.0F && d == 3.0F) {
                    preset = 7;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 270.0F && d == 3.0F) {
                    preset = 8;
                } else if (t == 60.0F && s == 100.0F && b == 4.0F && a == 225.0F && d == 3.0F) {
                    preset = 9;
                } else if (usePresetTable) {
                    if (t == 80.0F && s == 100.0F && b == 6.0F && a == 225.0F && d == 0.0F) {
                        preset = 19;
                    } else if (t == 80.0F && s == 100.0F && b == 6.0F && a == 315.0F && d == 0.0F) {
                        preset = 20;
                    } else if (t == 85.0F && s == 90.0F && b == 12.0F && a == 90.0F && d == 25.0F) {
                        preset = 21;
                    } else if (t == 80.0F && s == 100.0F && b == 6.0F && a == 135.0F && d == 1.0F) {
                        preset = 22;
                    } else if (t == 80.0F && s == 100.0F && b == 6.0F && a == 45.0F && d == 1.0F) {
                        preset = 23;
                    } else {
                        preset = -1;
                    }
                } else if (t == 68.0F && s == 100.0F && b == 4.73F && a == 128.0F && d == 24.4F) {
                    preset = 19;
                } else if (t == 68.0F && s == 100.0F && b == 4.73F && a == 250.0F && d == 15.8F) {
                    preset = 20;
                } else if (t == 75.0F && s == 100.0F && b == 5.91F && a == 90.0F && d == 3.0F) {
                    preset = 21;
                } else if (t == 80.0F && s == 100.0F && b == 4.73F && a == 25.0F && d == 0.0F) {
                    preset = 22;
                } else if (t == 80.0F && s == 100.0F && b == 4.73F && a == 33.3F && d == 0.0F) {
                    preset = 23;
                } else if (t == 0.0F && s == 0.0F && b == 0.0F && a == 0.0F && d == 0.0F) {
                    preset = 0;
                } else {
                    preset = 1000;
                }
            } else if (layer == 2) {
                if (t == 50.0F && b == 5.0F && a == 225.0F && d == 4.0F) {
                    preset = 10;
                } else if (t == 50.0F && b == 5.0F && a == 270.0F && d == 4.0F) {
                    preset = 11;
                } else if (t == 50.0F && b == 5.0F && a == 315.0F && d == 4.0F) {
                    preset = 12;
                } else if (t == 50.0F && b == 5.0F && a == 180.0F && d == 4.0F) {
                    preset = 13;
                } else if (t == 0.0F && b == 9.0F && a == 0.0F && d == 0.0F) {
                    preset = 14;
                } else if (t == 50.0F && b == 5.0F && a == 0.0F && d == 4.0F) {
                    preset = 15;
                } else if (t == 50.0F && b == 5.0F && a == 135.0F && d == 4.0F) {
                    preset = 16;
                } else if (t == 50.0F && b == 5.0F && a == 90.0F && d == 4.0F) {
                    preset = 17;
                } else if (t == 50.0F && b == 5.0F && a == 45.0F && d == 4.0F) {
                    preset = 18;
                }
            }

            return preset;
        }
    }

    /**
     * Shows style attributes in the controls without overwriting a field being typed in. It
     * matches a preset, decides whether the size row is usable, records the preset as the load
     * snapshot, then either clears all fields for no shadow or copies each value that differs from
     * its spinner and whose editor lacks focus. Sliders are synced at the end, also when
     * attributes is null.
     */
    protected void applyShapeSettings(StyleAttributes attributes) {
        if (attributes != null) {
            int layer = attributes.getLayer();
            float transparencyValue = attributes.getRadius();
            float sizeValue = attributes.getInnerRadius();
            float blurValue = attributes.getStartAngle();
            float angleValue = attributes.getEndAngle();
            float distanceValue = attributes.getSpread();
            // Layer 0 forces preset 0 whatever the values are.
            int preset = presetIndexOf(attributes);
            if (layer == 0) {
                preset = 0;
            }

            this.colorPicker.setColor(attributes.getHighlight());
            TextEditor editor;
            // Locked text and ink marks are only checked for product type 1 and only while an
            // active editor exists.
            boolean locked = false;
            if (this.frame.getProductType() == 1) {
                editor = EditorHelper.getActiveEditor(this.frame);
                if (editor != null) {
                    locked = !LockedTextHelper.canEditSelection(editor, false);
                }
            }

            boolean inkMark = false;
            if (this.frame.getProductType() == 1) {
                editor = EditorHelper.getActiveEditor(this.frame);
                if (editor != null) {
                    inkMark = editor.getShapeMediator().getView().isInkMark();
                }
            }

            // Size is unavailable for inner presets, locked selections and ink marks; otherwise it
            // follows enabledState.
            if (preset >= 10 && preset <= 18 || locked || inkMark) {
                this.sizeSpinner.setEnabled(false);
                this.sizeSlider.setEnabled(false);
            } else {
                this.sizeSpinner.setEnabled(this.enabledState);
                this.sizeSlider.setEnabled(this.enabledState);
            }

            // Same snapshot rule as loadSettings: 0–23 select an item, anything else clears the
            // selection and records -1.
            if (preset >= 0 && preset <= 23) {
                this.presetAction.setSelectedIndex(preset + 200);
                this.presetIndex = preset;
                this.lastPresetIndex = preset + 200;
            } else {
                preset = -1;
                this.presetAction.setSelectedIndex(preset);
                this.presetIndex = -1;
                this.lastPresetIndex = preset;
            }

            if (layer == 2) {
                this.sizeSpinner.setEnabled(false);
                this.sizeSlider.setEnabled(false);
            }

            // This all-zero check runs after the selection is recorded, so it only changes how the
            // fields below are filled.
            if (sizeValue == 0.0F && transparencyValue == 0.0F && blurValue == 0.0F && angleValue == 0.0F && distanceValue == 0.0F) {
                preset = 0;
            }

            // No shadow drops the color and sets every spinner from row 0 of the alt tables, the
            // no-shadow row.
            if (preset == 0) {
                this.color = null;
                this.colorPicker.setColor((Color) null);
                this.transparencySpinner.setValue(this.altPresetAlpha[0]);
                this.sizeSpinner.setValue(this.altPresetSize[0]);
                this.blurSpinner.setValue(this.altPresetBlur[0]);
                this.angleSpinner.setValue(this.altPresetAngle[0]);
                this.distanceSpinner.setValue(this.altPresetDistance[0]);
            } else {
                String angleText;
                int outlineIndex;

                // Transparency is written as an int when non-negative and different from the
                // spinner, or when the field is empty for a shadowed layer with value 0; a focused
                // editor is never overwritten.
                if (transparencyValue >= 0.0F && (this.transparencySpinner.getValue() != transparencyValue || this.transparencySpinner.getEditor().getText().equals("") && layer != 0 && transparencyValue == 0.0F) && !this.transparencySpinner.getEditor().hasFocus()) {
                    this.transparencySpinner.setValue((int) transparencyValue);
                }

                // Inner shadows clear the size field, sizes below 1 take the no-shadow row value,
                // and other sizes are copied when they differ and the field lacks focus.
                if (sizeValue >= 0.0F) {
                    if (layer == 2) {
                        this.sizeSpinner.setValue("");
                    } else if (sizeValue >= 1.0F) {
                        if (this.sizeSpinner.getValue() != sizeValue && !this.sizeSpinner.getEditor().hasFocus()) {
                            this.sizeSpinner.setValue(sizeValue);
                        }
                    } else {
                        this.sizeSpinner.setValue(this.altPresetSize[0]);
                    }
                }

                // A blur of 0 is always rewritten; other blur values only when they differ from
                // the spinner.
                if (blurValue >= 0.0F && (blurValue == 0.0F || this.blurSpinner.getValue() != blurValue) && !this.blurSpinner.getEditor().hasFocus()) {
                    this.blurSpinner.setValue(blurValue);
                }

                angleText = this.angleSpinner.getEditor().getText();
                // Angle, and distance below, follow the transparency rule: differing value, or
                // empty field with 0 on a shadowed layer, and never into a focused editor.
                if ((angleValue >= 0.0F && this.angleSpinner.getValue() != angleValue || angleText.equals("") && layer != 0 && angleValue == 0.0F) && !this.angleSpinner.getEditor().hasFocus()) {
                    this.angleSpinner.setValue(angleValue);
                }

                if ((distanceValue >= 0.0F && this.distanceSpinner.getValue() != distanceValue || this.distanceSpinner.getEditor().getText().equals("") && layer != 0 && distanceValue == 0.0F) && !this.distanceSpinner.getEditor().hasFocus()) {
                    this.distanceSpinner.setValue(distanceValue);
                }

                // A non-negative outline index restores the theme color with the outline image as
                // its scheme.
                outlineIndex = attributes.getOutlineIndex();
                if (outlineIndex >= 0) {
                    this.colorPicker.setThemeColor(outlineIndex, attributes.getOutlineImage());
                }
            }
        }
        this.syncAllSliders();
    }

    /**
     * Runs all five slider syncs in row order.
     */
    public void syncAllSliders() {
        this.syncTransparencySlider();
        this.syncSizeSlider();
        this.syncBlurSlider();
        this.syncAngleSlider();
        this.syncDistanceSlider();
    }

    /**
     * Writes the panel's state into style attributes, the reverse of applyShapeSettings. The layer
     * comes from presetIndex as in collectSettings, with custom mapped to the attributes' current
     * positive layer or 1; known presets seed priority, kerning, tracking, leading and offset from
     * IconStyles.getShapePreset. Non-blank spinners then overwrite radius, inner radius, start
     * angle, end angle and spread, and kerning and tracking are rescaled by the size.
     */
    protected void writeShapeSettings(StyleAttributes attributes) {

        // When the attributes already hold a custom shadow and the menu shows no preset item from
        // 200 to 223, the write is treated as custom.
        if (presetIndexOf(attributes) == 1000 && (presetAction.getSelectedIndex() < 200 || presetAction.getSelectedIndex() > 223))
            this.presetIndex = 1000;

        int index = this.presetIndex;
        int layer = index == 0 ? 0 : (index >= 1 && index <= 9 ? 1 : (index >= 10 && index <= 18 ? 2 : (index >= 19 && index <= 23 ? 1 : (index == 1000 ? 1000 : -1))));
        Color shadowColor = this.color;
        float[] values = null;
        if (layer != -1 && layer != 1000) {
            Object[] preset = IconStyles.getShapePreset(index);
            values = (float[]) preset[2];
            if (layer == 0) {
                shadowColor = (Color) preset[1];
            }
        }

        boolean custom = false;
        if (layer != -1) {
            int currentLayer = attributes.getLayer();
            if (layer == 1000) {
                custom = true;
                // Custom keeps an existing positive layer, otherwise uses 1.
                layer = currentLayer > 0 ? currentLayer : 1;
            }
        }

        // A layer of -1 leaves the attributes' layer untouched.
        if (layer >= 0) {
            attributes.setLayer(layer);
        }

        if (values != null) {
            attributes.setPriority((int) values[0]);
            attributes.setKerning(values[2]);
            attributes.setTracking(values[3]);
            attributes.setLeading(values[4]);
            attributes.setOffsetX(values[5]);
        } else if (custom && attributes.getPriority() <= 0) {
            attributes.setPriority(0);
            attributes.setKerning(1.0F);
            attributes.setTracking(1.0F);
        } else if (this.readSpinner(this.sizeSpinner) != 100.0F && attributes.getLayer() >= 0) {
            attributes.setKerning(1.0F);
            attributes.setTracking(1.0F);
        }

        attributes.setHighlight(shadowColor);
        float value = this.readSpinner(this.transparencySpinner);
        if (value == value) {
            attributes.setRadius(value);
        }

        value = this.readSpinner(this.sizeSpinner);
        if (value == value) {
            attributes.setInnerRadius(value);
            // Kerning becomes the size fraction and tracking that fraction times the current
            // tracking unless it is 0. Example: size 150 with tracking 0.8 gives kerning 1.5 and
            // tracking 1.2; with tracking 0 both become 1.5.
            attributes.setKerning(value / 100.0F);
            float scale = value / 100.0F;
            float tracking = attributes.getTracking();
            if (tracking != 0.0F) {
                scale *= tracking;
            }

            attributes.setTracking(scale);
        }

        value = this.readSpinner(this.blurSpinner);
        if (value == value) {
            attributes.setStartAngle(value);
        }

        value = this.readSpinner(this.angleSpinner);
        if (value == value) {
            attributes.setEndAngle(value);
        }

        value = this.readSpinner(this.distanceSpinner);
        if (value == value) {
            attributes.setSpread(value);
        }

        // The picker's theme index and provider are written alongside the values.
        attributes.setOutlineIndexAndImage(this.colorPicker.colorIndex, this.colorPicker.shadowColorProvider);
    }

    /**
     * Matches by values alone, against the outer presets and the altPresetXxx perspective rows;
     * inner presets and custom are not covered, so anything else returns -1.
     */
    private static int matchPresetWithoutColor(float transparencyValue, float sizeValue, float blurValue, float angleValue, float distanceValue) {
        int preset = -1;
        if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 45.0F && distanceValue == 3.0F) {
            preset = 1;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 90.0F && distanceValue == 3.0F) {
            preset = 2;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 135.0F && distanceValue == 3.0F) {
            preset = 3;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 0.0F && distanceValue == 3.0F) {
            preset = 4;
        } else if (transparencyValue == 60.0F && sizeValue == 102.0F && blurValue == 5.0F && angleValue == 0.0F && distanceValue == 0.0F) {
            preset = 5;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 180.0F && distanceValue == 3.0F) {
            preset = 6;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 315.0F && distanceValue == 3.0F) {
            preset = 7;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 270.0F && distanceValue == 3.0F) {
            preset = 8;
        } else if (transparencyValue == 60.0F && sizeValue == 100.0F && blurValue == 4.0F && angleValue == 225.0F && distanceValue == 3.0F) {
            preset = 9;
        }

        // This chain runs after the first and overwrites its result only when a perspective row
        // matches.
        if (transparencyValue == 68.0F && sizeValue == 100.0F && blurValue == 4.73F && angleValue == 128.0F && distanceValue == 24.4F) {
            preset = 19;
        } else if (transparencyValue == 68.0F && sizeValue == 100.0F && blurValue == 4.73F && angleValue == 250.0F && distanceValue == 15.8F) {
            preset = 20;
        } else if (transparencyValue == 75.0F && sizeValue == 100.0F && blurValue == 5.91F && angleValue == 90.0F && distanceValue == 3.0F) {
            preset = 21;
        } else if (transparencyValue == 80.0F && sizeValue == 100.0F && blurValue == 4.73F && angleValue == 25.0F && distanceValue == 0.0F) {
            preset = 22;
        } else if (transparencyValue == 80.0F && sizeValue == 100.0F && blurValue == 4.73F && angleValue == 33.3F && distanceValue == 0.0F) {
            preset = 23;
        }

        return preset;
    }

    @Override
    public void focusGained(FocusEvent event) {
    }

    /**
     * Runs when a spinner editor loses focus, with behavior set by the menu index. Above 200,
     * including the custom 1200, the field is reset to its default (57, 100, 90, 4 or 4) and its
     * slider synced; with no selection the current valid value is set again; otherwise the field
     * is reloaded from the linked chart data when that exists and UiState.getAnchorX() is 2.
     */
    @Override
    public void focusLost(FocusEvent event) {
        int selectedIndex = this.presetAction.getSelectedIndex();
        Object source = event.getSource();
        if (selectedIndex > 200) {
            if (source == this.transparencySpinner.getEditor()) {
                this.transparencySpinner.setValue(57d);
                this.syncTransparencySlider();
            } else if (source == this.sizeSpinner.getEditor()) {
                this.sizeSpinner.setValue(100d);
                this.syncSizeSlider();
            } else if (source == this.angleSpinner.getEditor()) {
                this.angleSpinner.setValue(90d);
                this.syncAngleSlider();
            } else if (source == this.blurSpinner.getEditor()) {
                this.blurSpinner.setValue(4d);
                this.syncBlurSlider();
            } else if (source == this.distanceSpinner.getEditor()) {
                this.distanceSpinner.setValue(4d);
                this.syncDistanceSlider();
            }
        } else if (selectedIndex == -1) {
            // Setting a spinner to its own value commits what was typed; a spinner reporting an
            // error is skipped.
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
            StyleAttributes attributes = ChartObjectHelper.getLinkedChartData(this.frame);
            // Values are taken through the same attribute mapping presetIndexOf uses, and only the
            // field that lost focus is reloaded.
            if (attributes != null && UiState.getAnchorX() == 2) {
                float transparencyValue = attributes.getRadius();
                float sizeValue = attributes.getInnerRadius();
                float blurValue = attributes.getStartAngle();
                float angleValue = attributes.getEndAngle();
                float distanceValue = attributes.getSpread();
                if (source == this.transparencySpinner.getEditor() && this.transparencySpinner.getErrorType() == 0) {
                    this.transparencySpinner.setValue(transparencyValue);
                    this.syncTransparencySlider();
                } else if (source == this.sizeSpinner.getEditor() && this.sizeSpinner.getErrorType() == 0) {
                    this.sizeSpinner.setValue(sizeValue);
                    this.syncSizeSlider();
                } else if (source == this.angleSpinner.getEditor() && this.angleSpinner.getErrorType() == 0) {
                    this.angleSpinner.setValue(angleValue);
                    this.syncAngleSlider();
                } else if (source == this.blurSpinner.getEditor() && this.blurSpinner.getErrorType() == 0) {
                    this.blurSpinner.setValue(blurValue);
                    this.syncBlurSlider();
                } else if (source == this.distanceSpinner.getEditor() && this.distanceSpinner.getErrorType() == 0) {
                    this.distanceSpinner.setValue(distanceValue);
                    this.syncDistanceSlider();
                }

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

    /**
     * Removal from the task pane releases everything, so the panel cannot be shown again
     * afterwards.
     */
    @Override
    public void willBeRemoved() {
        release();
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object info) {
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    /**
     * Registered on every slider: when the mouse is released, focus returns to the active editor
     * unless FillLinePanel is updating, or to the main frame when there is no editor.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        TextEditor editor = EditorHelper.getActiveEditor(this.frame);
        if (editor != null) {
            if (!FillLinePanel.isUpdating()) {
                editor.requestFocusInWindow();
            }
        } else {
            this.frame.getMainFrame().restoreFocus();
        }

    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Key code 10 is KeyEvent.VK_ENTER; Enter sets the focused spinner to its own value,
     * committing the typed text.
     */
    @Override
    public void keyPressed(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Object source = event.getSource();

        if (keyCode == 10) {
            if (source == transparencySpinner.getEditor()) {
                transparencySpinner.setValue(transparencySpinner.getValue());
            } else if (source == sizeSpinner.getEditor()) {
                sizeSpinner.setValue(sizeSpinner.getValue());
            } else if (source == blurSpinner.getEditor()) {
                blurSpinner.setValue(blurSpinner.getValue());
            } else if (source == angleSpinner.getEditor()) {
                angleSpinner.setValue(angleSpinner.getValue());
            } else if (source == distanceSpinner.getEditor()) {
                distanceSpinner.setValue(distanceSpinner.getValue());
            }
        }

    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }
}
