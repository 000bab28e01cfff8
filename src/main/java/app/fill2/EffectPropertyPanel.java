package app.fill2;

import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;

import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.dialog.texture.MnemonicLabel;
import game.commonkit.ColorUtil2;
import game.commonkit.ShapeObjectUtils;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDActions;
import app.shape.edit.ShapeToolbarState;
import app.shape.edit.AttLibUtil;
import app.shape.connector.IconStyles;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.office.labels.PresetTables;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import sheet.edit.CompoundEdit;
import ui.LayoutMetrics;
import app.ui.style.StyleMetrics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * 效果属性面板类
 * 该类用于显示对选中对象的阴影，映像，发光、柔化边缘、三维效果等操作属性
 */
public class EffectPropertyPanel extends EPanel implements ActionListener {

    /** 主持人接口 */
    private AppContext2 host;

    private Binder binder;

    /** 阴影效果标签 */
    private MnemonicLabel shadowLabel;

    /** 阴影效果按钮 */
    private TaskPaneMenu shadowButton;

    /** 阴影效果选中值 */
    private int shadowSelected;

    /** 阴影所需效果参数 */
    private Object[] shadowParams;

    /** 映像效果标签 */
    private MnemonicLabel imageLabel;

    /** 映像效果按钮 */
    private TaskPaneMenu imageButton;

    /** 映像效果选中值 */
    private int imageSelected;

    /** 映像所需效果参数 */
    private float[] imageParams;

    /** 发光效果标签 */
    private MnemonicLabel glowLabel;

    /** 发光效果按钮 */
    private TaskPaneMenu glowButton;

    /** 发光效果选中值 */
    private int glowSelected;

    /** 发光所需效果参数 */
    private Object[] glowParams;

    /** 柔化边缘效果标签 */
    private MnemonicLabel softLabel;

    /** 柔化边缘效果按钮 */
    private TaskPaneMenu softButton;

    /** 柔化边缘效果选中值 */
    private int softSelected;

    /** 柔化边缘 所需效果参数 */
    private float[] softParams;

    /** 三维效果标签 */
    private MnemonicLabel threeDLabel;

    /** 三维效果按钮 */
    private TaskPaneMenu threeDButton;

    private EAction shadowAction;
    private EAction imageAction;
    private EAction glowAction;
    private EAction softAction;
    private EAction threeDAction;

    /** 阴影的标签内容 */
    private String[] noShadowLabels = {"\u65e0\u9634\u5f71"};

    private String[] shadowOffsetLabels = {"\u53f3\u4e0b\u659c\u504f\u79fb", "\u5411\u4e0b\u504f\u79fb",
            "\u5de6\u4e0b\u659c\u504f\u79fb", "\u5411\u53f3\u504f\u79fb", "\u5c45\u4e2d\u504f\u79fb",
            "\u5411\u5de6\u504f\u79fb", "\u53f3\u4e0a\u659c\u504f\u79fb", "\u5411\u4e0a\u504f\u79fb",
            "\u5de6\u4e0a\u659c\u504f\u79fb"};

    private String[] innerPositionLabels = {"\u5185\u90e8\u5de6\u4e0a\u89d2", "\u5185\u90e8\u4e0a\u65b9",
            "\u5185\u90e8\u53f3\u4e0a\u89d2", "\u5185\u90e8\u5de6\u4fa7", "\u5185\u90e8\u5c45\u4e2d",
            "\u5185\u90e8\u5411\u53f3", "\u5185\u90e8\u5de6\u4e0b\u89d2", "\u5185\u90e8\u4e0b\u65b9",
            "\u5185\u90e8\u53f3\u4e0b\u89d2"};

    private String[] perspectiveLabels = {"\u5de6\u4e0a\u5bf9\u89d2\u900f\u89c6", "\u53f3\u4e0a\u5bf9\u89d2\u900f\u89c6",
            "\u9760\u4e0b", "\u5de6\u4e0b\u5bf9\u89d2\u900f\u89c6", "\u53f3\u4e0b\u5bf9\u89d2\u900f\u89c6"};

    /** 映像的标签内容 */
    private String[] noImageLabels = {"\u65e0\u6620\u50cf"};

    private String[] imageVariantLabels = {"\u7d27\u5bc6\u6620\u50cf, \u63a5\u89e6", "\u534a\u6620\u50cf, \u63a5\u89e6",
            "\u5168\u6620\u50cf, \u63a5\u89e6", "\u7d27\u5bc6\u6620\u50cf, 4 pt \u504f\u79fb\u91cf",
            "\u534a\u6620\u50cf, 4 pt \u504f\u79fb\u91cf", "\u5168\u6620\u50cf, 4 pt \u504f\u79fb\u91cf",
            "\u7d27\u5bc6\u6620\u50cf, 8 pt \u504f\u79fb\u91cf", "\u534a\u6620\u50cf, 8 pt \u504f\u79fb\u91cf",
            "\u5168\u6620\u50cf, 8 pt \u504f\u79fb\u91cf"};

    /** 发光的标签内容 */
    public static String[] noGlowLabels = {"\u65e0\u53d1\u5149"};

    public static String[] glowVariantLabels = {"\u84dd\u8272, 5 pt \u53d1\u5149", "\u7ea2\u8272, 5 pt \u53d1\u5149",
            "\u6a44\u6984\u8272, 5 pt \u53d1\u5149", "\u7d2b\u8272, 5 pt \u53d1\u5149",
            "\u6c34\u7eff\u8272, 5 pt \u53d1\u5149", "\u6a59\u8272, 5 pt \u53d1\u5149",
            "\u84dd\u8272, 8 pt \u53d1\u5149", "\u7ea2\u8272, 8 pt \u53d1\u5149",
            "\u6a44\u6984\u8272, 8 pt \u53d1\u5149", "\u7d2b\u8272, 8 pt \u53d1\u5149",
            "\u6c34\u7eff\u8272, 8 pt \u53d1\u5149", "\u6a59\u8272, 8 pt \u53d1\u5149",
            "\u84dd\u8272, 11 pt \u53d1\u5149", "\u7ea2\u8272, 11 pt \u53d1\u5149",
            "\u6a44\u6984\u8272, 11 pt \u53d1\u5149", "\u7d2b\u8272, 11 pt \u53d1\u5149",
            "\u6c34\u7eff\u8272, 11 pt \u53d1\u5149", "\u6a59\u8272, 11 pt \u53d1\u5149",
            "\u84dd\u8272, 18 pt \u53d1\u5149", "\u7ea2\u8272, 18 pt \u53d1\u5149",
            "\u6a44\u6984\u8272, 18 pt \u53d1\u5149", "\u7d2b\u8272, 18 pt \u53d1\u5149",
            "\u6c34\u7eff\u8272, 18 pt \u53d1\u5149", "\u6a59\u8272, 18 pt \u53d1\u5149"};

    /** 柔化边缘的标签内容 */
    private String[] softEdgeLabels = {"\u65e0\u67d4\u5316\u8fb9\u7f18", "1 \u78c5", "2.5 \u78c5", "5 \u78c5", "10 \u78c5",
            "25 \u78c5", "50 \u78c5"};

    private float[] softEdgeWidths = {0f, 1f, 2.5f, 5f, 10f, 25f, 50f};

    /** 三维效果的标签内容 */
    private String[] no3DLabels = {"\u65e0\u4e09\u7ef4\u6548\u679c"};

    private String[] parallelLabels;

    private String[] perspectiveViewLabels;

    private String[] rotateLabels;

    /** 阴影中选中的索引号 */
    private int shadowPreset = -1;

    /** 映像中选中的索引号 */
    private int imagePreset = 0;

    /** 发光中选中的索引号 */
    private int glowPreset = -1;

    /** 柔化边缘中选中的索引号 */
    private int softPreset = -1;

    /** 是否显示三维效果 */
    private boolean threeDEnabled;

    /** 外部传入的面板 */
    private EPanel parentPanel;

    /* 自定义标记 */
    public static final int CUSTOM_INDEX = 1000;


    public EffectPropertyPanel(AppContext2 host, EPanel panel, boolean openThreeD) {
        this.host = host;
        this.parentPanel = panel;
        this.threeDEnabled = openThreeD;
        binder = new Binder(host);
        buildControls();
        syncSelections();
    }

    /**
     * 添加控件
     */
    private void buildControls() {

        setLayout(null);

        shadowLabel = new MnemonicLabel("\u9634\u5f71");
        shadowLabel.setDisplayedMnemonic('P');
        ImageIcon picture = null;
        picture = ImageLoader.getIcon(5812);
        picture = SwingUtils.scaleIcon(picture, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        shadowButton = new TaskPaneMenu(picture, 0, 0, 1073741824);
        shadowButton.setToolTipText("\u9634\u5f71");
        shadowButton.putClientProperty("help", "\u9634\u5f71");
        shadowLabel.setLabelFor(shadowButton);

        Object[] data = new Object[noShadowLabels.length + 2];
        data[1] = Integer.valueOf(1);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5811), noShadowLabels[i - 2] };
        }
        MenuData menu = MenuData.create(-1, -1, 32768, null, 51200, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        shadowAction = new EAction();
        menu.modify(1, shadowAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        MenuGroup group = new MenuGroup("\u65e0\u9634\u5f71", menu, this);
        shadowButton.add(group);
        data = new Object[shadowOffsetLabels.length + 2];
        data[1] = Integer.valueOf(3);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5810 + i), shadowOffsetLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 51456, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, shadowAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        group = new MenuGroup("\u5916\u90e8", menu, this);
        shadowButton.add(group);
        data = new Object[innerPositionLabels.length + 2];
        data[1] = Integer.valueOf(3);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5819 + i), innerPositionLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 53760, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, shadowAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        group = new MenuGroup("\u5185\u90e8", menu, this);
        shadowButton.add(group);
        data = new Object[perspectiveLabels.length + 2];
        data[1] = Integer.valueOf(3);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5828 + i), perspectiveLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 56064, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, shadowAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        group = new MenuGroup("\u900f\u89c6", menu, this);
        shadowButton.add(group);
        imageLabel = new MnemonicLabel("\u6620\u50cf");
        imageLabel.setDisplayedMnemonic('P');
        picture = null;
        picture = ImageLoader.getIcon(5837);
        picture = SwingUtils.scaleIcon(picture, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        imageButton = new TaskPaneMenu(picture, 0, 0, 1073741824);
        imageButton.setToolTipText("\u6620\u50cf");
        imageButton.putClientProperty("help", "\u6620\u50cf");
        imageLabel.setLabelFor(imageButton);
        data = new Object[noImageLabels.length + 2];
        data[1] = Integer.valueOf(1);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5811), noImageLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 0, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        imageAction = new EAction();
        menu.modify(1, imageAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        group = new MenuGroup("\u65e0\u6620\u50cf", menu, this);
        imageButton.add(group);
        data = new Object[imageVariantLabels.length + 2];
        data[1] = Integer.valueOf(3);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5835 + i), imageVariantLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 256, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, imageAction, '\0');
        menu.modify(5, Integer.valueOf(11565), '\u0001');
        group = new MenuGroup("\u6620\u50cf\u53d8\u4f53", menu, this);
        imageButton.add(group);
        glowLabel = new MnemonicLabel("\u53d1\u5149");
        glowLabel.setDisplayedMnemonic('P');
        picture = ImageLoader.getIcon(5898);
        picture = SwingUtils.scaleIcon(picture, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        glowButton = new TaskPaneMenu(picture, 0, 0, 1073741824);
        glowButton.setToolTipText("\u53d1\u5149");
        glowButton.putClientProperty("help", "\u53d1\u5149");
        glowLabel.setLabelFor(glowButton);
        ImageIcon icons[][] = IconStyles.loadSmallTextIcons(false);
        data = new Object[noGlowLabels.length + 2];
        data[1] = Integer.valueOf(1);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { icons[0][i - 2], noGlowLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 0, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        glowAction = new EAction();
        menu.modify(1, glowAction, '\0');
        group = new MenuGroup("\u65e0\u53d1\u5149", menu, this);
        glowButton.add(group);
        data = new Object[glowVariantLabels.length + 2];
        data[1] = Integer.valueOf(6);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { icons[1][i - 2], glowVariantLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 256, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, glowAction, '\0');
        group = new MenuGroup("\u53d1\u5149\u53d8\u4f53", menu, this);
        glowButton.add(group);
        softLabel = new MnemonicLabel("\u67d4\u5316\u8fb9\u7f18");
        softLabel.setDisplayedMnemonic('R');
        picture = ImageLoader.getIcon(5846);
        picture = SwingUtils.scaleIcon(picture, LayoutMetrics.iconSize, LayoutMetrics.iconSize);
        softButton = new TaskPaneMenu(picture, 0, 0, 1073741824);
        softButton.setToolTipText("\u67d4\u5316\u8fb9\u7f18");
        softLabel.setLabelFor(softButton);
        data = new Object[softEdgeLabels.length + 2];
        data[1] = Integer.valueOf(1);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5844 + i), softEdgeLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 25600, 0, data);
        menu.modify(0, Integer.valueOf(31), '\u0001');
        softAction = new EAction();
        menu.modify(1, softAction, '\0');
        group = new MenuGroup(null, menu, this);
        softButton.add(group);

        if (!threeDEnabled) {
            return;
        }
        threeDLabel = new MnemonicLabel("\u4e09\u7ef4\u6548\u679c");
        threeDLabel.setDisplayedMnemonic('D');
        threeDButton = new TaskPaneMenu(ImageLoader.getIcon(20529), 0, 0, 1073741824);
        threeDButton.setToolTipText("\u4e09\u7ef4\u6548\u679c");
        threeDButton.putClientProperty("help", "\u4e09\u7ef4\u6548\u679c");
        threeDLabel.setLabelFor(threeDButton);
        parallelLabels = buildParallelLabels();
        perspectiveViewLabels = buildPerspectiveViewLabels();
        rotateLabels = buildRotateLabels();
        data = new Object[no3DLabels.length + 2];
        data[1] = Integer.valueOf(1);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5322), no3DLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 25600, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        threeDAction = new EAction();
        menu.modify(1, threeDAction, '\0');
        group = new MenuGroup("\u65e0\u4e09\u7ef4\u6548\u679c", menu, this);
        threeDButton.add(group);
        data = new Object[parallelLabels.length + 2];
        data[1] = Integer.valueOf(4);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5781 + i), parallelLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 25856, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, threeDAction, '\0');
        group = new MenuGroup("\u5e73\u884c", menu, this);
        threeDButton.add(group);
        data = new Object[perspectiveViewLabels.length + 2];
        data[1] = Integer.valueOf(4);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5785 + i), perspectiveViewLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 26880, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, threeDAction, '\0');
        group = new MenuGroup("\u900f\u89c6", menu, this);
        threeDButton.add(group);
        data = new Object[rotateLabels.length + 2];
        data[1] = Integer.valueOf(4);
        for (int i = 2; i < data.length; i++) {
            data[i] = new Object[] { ImageLoader.getIcon(5793 + i), rotateLabels[i - 2] };
        }
        menu = MenuData.create(-1, -1, 32768, null, 28928, 0, data);
        menu.modify(0, Integer.valueOf(30), '\u0001');
        menu.modify(1, threeDAction, '\0');
        group = new MenuGroup("\u5728\u900f\u89c6\u56fe\u4e2d\u65cb\u8f6c", menu, this);
        threeDButton.add(group);
    }

    /**
     * 布局
     * @Method -doLayout
     */
    @Override
    public void doLayout() {
        removeAll();
        int y = LayoutMetrics.rowGap;
        int w = LayoutMetrics.columnWidth * 3;
        int x = LayoutMetrics.leftMargin;
        shadowLabel.added(this, x, y);
        x = x + getWidth() - SizeConstants.buttonWidth - w;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        EBeanUtilities.added(shadowButton, this, x, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        y = y + (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2);
        x = LayoutMetrics.leftMargin;
        imageLabel.added(this, x, y);
        x = x + getWidth() - SizeConstants.buttonWidth - w;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        EBeanUtilities.added(imageButton, this, x, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        y = y + (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2);
        x = LayoutMetrics.leftMargin;
        glowLabel.added(this, x, y);
        x = x + getWidth() - SizeConstants.buttonWidth - w;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        EBeanUtilities.added(glowButton, this, x, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        y = y + (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2);
        x = LayoutMetrics.leftMargin;
        softLabel.added(this, x, y);
        x = x + getWidth() - SizeConstants.buttonWidth - w;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        EBeanUtilities.added(softButton, this, x, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
        if (!threeDEnabled) {
            return;
        }
        y = y + (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2);
        x = LayoutMetrics.leftMargin;
        threeDLabel.added(this, x, y);
        x = x + getWidth() - SizeConstants.buttonWidth - w;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        EBeanUtilities.added(threeDButton, this, x, y, SizeConstants.buttonWidth, SizeConstants.buttonHeight);
    }

    /**
     * 处理效果菜单项的动作事件,并应用到选中的对象
     * @Method -actionPerformed
     * @Param e - 事件对象
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // 获取选中的对象
        IShapeMediator am = host.getShapeMediator();
        ISolidObject nodes[] = am != null ? am.getSelectedObjects() : null;
        if (nodes == null) {
            return;
        }
        nodes = nodes[0].getObjectType() == 22 ? ShapeObjectUtils.getSelectedChildren(nodes) : host
                .getShapeMediator().getSelectedObjects();

        // 对于组合对象可进行展开操作，将嵌套的组合对象展开
        if ((nodes != null) && (nodes[0].getObjectType() == 22)) {
            nodes = ShapeObjectUtils.flattenGroupArray(nodes);
        }

        // 分类的动作事件
        Object source = e.getSource();
        Action action = ((EMenuItem) source).getAction();
        if (source instanceof EMenuItem) {
            int itemCount = ((EMenuItem) source).order;

            // 阴影的动作事件
            if ((action == shadowAction) && (itemCount >= 200)) {
                shadowAction.setSelectedIndex(itemCount);
                shadowAction.setProperty(2, itemCount, true);
                shadowPreset = itemCount - 200;// 200 是工具条中阴影效果预设和面板预设的偏移量
                setShadowParams(getShadowParams());

            } else if ((action == imageAction) && (itemCount >= 0) && (itemCount <= 9)) {
                imageAction.setSelectedIndex(itemCount);
                imageAction.setProperty(2, itemCount, true);
                imagePreset = itemCount;
                setImageParams(getImageParams());

            } else if ((action == glowAction) && (itemCount >= 0) && (itemCount <= 24)) {
                glowAction.setSelectedIndex(itemCount);
                glowAction.setProperty(2, itemCount, true);
                glowPreset = itemCount;
                setGlowParams(getGlowParams());

            } else if ((action == softAction) && (itemCount >= 100)) {
                softAction.setSelectedIndex(itemCount);
                softAction.setProperty(2, itemCount, true);
                softPreset = itemCount;
                setSoftParams(getSoftParams());

            } else if (threeDEnabled) {
                // 三维效果按钮的点击事件
                if (action == threeDAction) {
                    if ((itemCount >= 100) && (itemCount <= 120)) {
                        threeDAction.setSelectedIndex(itemCount);
                        threeDAction.setProperty(2, itemCount, true);
                        // 得到与工具条对应的索引号
                        int materialIndex = itemCount == 100 ? 20 // 无效果预设
                                : itemCount > 100 && itemCount <= 104 ? itemCount - 101 // 平行
                                : itemCount == 105 ? 10
                                : itemCount == 106 ? 11
                                : itemCount == 107 ? 6
                                : itemCount == 108 ? 7
                                : itemCount == 109 ? 18
                                : itemCount == 110 ? 19
                                : itemCount == 111 ? 14
                                : itemCount == 112 ? 15
                                : itemCount == 113 ? 8
                                : itemCount == 114 ? 9
                                : itemCount == 115 ? 4
                                : itemCount == 116 ? 5
                                : itemCount == 117 ? 16
                                : itemCount == 118 ? 17
                                : itemCount == 119 ? 12
                                : itemCount == 120 ? 13
                                : -1;
                        CompoundEdit edit = new BarcodeEditCommand(am, nodes, nodes, true);
                        edit.addEdit(ThreeDActions.buildMaterial(am, nodes, materialIndex));
                        edit.end();
                        am.fireUndoableEditUpdate(edit, (materialIndex == 20) ? "\u65e0\u4e09\u7ef4\u6548\u679c"
                                : "\u4e09\u7ef4\u6548\u679c");
                    }
                }
            }
        }

        if (action == shadowAction) {// 阴影的动作解释器
            Binder.applyEffects(host, nodes, shadowParams, null, null, null);

        } else if (action == imageAction) {// 映像的动作解释器
            Binder.applyEffects(host, nodes, null, imageParams, null, null);

        } else if (action == glowAction) {// 发光的动作解释器
            Binder.applyEffects(host, nodes, null, null, glowParams, null);

        } else if (action == softAction) {// 柔化边缘的动作解释器
            Binder.applyEffects(host, nodes, null, null, null, softParams);
        }

        am.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(am.getView(), nodes, false, 147));
        am.synchronizeState(nodes);

        TextEditor editor = EditorHelper.getActiveEditor(host);
        if (editor != null) {
            editor.requestFocusInWindow();
        } else {
            host.getShapeMediator().restoreFocus();
        }
    }

    /**
     * 同步所有的工具条效果属性,并更新控件的可用状态
     * @Method -syncSelections
     */
    public void syncSelections() {
        IToolbarInfo info = host.getSelectionState().objectInfo;
        syncShadow(info);
        syncImage(info);
        syncGlow(info);
        syncSoft(info);
        if (threeDEnabled) {
            sync3D(info);
        }
        updateEnabledState();
    }

    /**
     * 阴影属性的同步<br>
     * 范围在0-23,否则不选中
     * @Method -syncShadow
     * @Param info - 阴影属性对于的工具条数据模型
     */
    private void syncShadow(IToolbarInfo info) {
        int mapping = ((Integer) ((ShapeToolbarState) info).getPatternSettings()[0]).intValue();
        if (mapping >= 0 && mapping <= 23) {
            shadowAction.setSelectedIndex(mapping + 200);
            shadowPreset = mapping; // 转换
            shadowSelected = mapping + 200;
        } else { // 未知的状态
            shadowAction.setSelectedIndex(-1);
            shadowPreset = -1;
            shadowSelected = -1;
        }
    }

    /**
     * 映像属性的同步<br>
     * 范围在0-9,否则不选中
     * @Method -syncImage
     * @Param info - 影像属性对于的工具条数据模型
     */
    private void syncImage(IToolbarInfo info) {
        int mapping = (int) (((ShapeToolbarState) info).getReflectSettings()[0]);
        if (mapping >= 0 && mapping <= 9) {
            imageAction.setSelectedIndex(mapping);
            imageSelected = mapping;
        }else{ // 未知
            imageAction.setSelectedIndex(-1);
            imageSelected = -1;
        }
    }

    /**
     * 发光属性的同步<br>
     * 范围在0-24,否则不选中
     * @Method -syncGlow
     * @Param info - 发光属性对于的工具条数据模型
     */
    private void syncGlow(IToolbarInfo info) {
        int mapping = (int) (((float[]) (((ShapeToolbarState) info).getFillSettings()[1]))[0]);
        if (mapping < 0 || mapping > 24) {
            glowAction.setSelectedIndex(-1);
            glowSelected = -1;
        } else {
            int index = mapping;
            glowAction.setSelectedIndex(index); // 与面板上预设对应
            glowSelected = index;
        }
    }

    /**
     * 柔化边缘属性的同步<br>
     * 范围在0-6,否则不选中
     * @Method -syncSoft
     * @Param info - 柔化边缘属性对于的工具条数据模型
     */
    private void syncSoft(IToolbarInfo info) {
        int mapping = (int) (((ShapeToolbarState) info).getLineWidthSettings()[0]);
        if (mapping < 0 || mapping > 6) {
            softAction.setSelectedIndex(-1);
            softSelected = -1;
        } else {
            int index = mapping + 100;
            softAction.setSelectedIndex(index);// 与面板上预设对应
            softSelected = index;
        }
    }

    /**
     * 同步三维效果与工具条的状态<br>
     * @Method -sync3D
     * @Param info - 工具条数据模型
     */
    private void sync3D(IToolbarInfo info) {
        int materialIndex = ((ShapeToolbarState) info).get3DType();
        if (materialIndex >= 0 && materialIndex <= 20) {
            int mapping = materialIndex >= 0 && materialIndex <= 3 ? materialIndex + 101 // 平行
                    : materialIndex >= 10 && materialIndex <= 11 ? materialIndex + 95
                    : materialIndex >= 6 && materialIndex <= 7 ? materialIndex + 101
                    : materialIndex >= 18 && materialIndex <= 19 ? materialIndex + 91
                    : materialIndex >= 14 && materialIndex <= 15 ? materialIndex + 97
                    : materialIndex >= 8 && materialIndex <= 9 ? materialIndex + 105
                    : materialIndex >= 4 && materialIndex <= 5 ? materialIndex + 111
                    : materialIndex >= 12 && materialIndex <= 13 ? materialIndex + 107
                    : materialIndex >= 16 && materialIndex <= 17 ? materialIndex + 101
                    : 100; // 无效果
            threeDAction.setSelectedIndex(mapping);
        } else { // 未知选中状态
            threeDAction.setSelectedIndex(-1);
        }
    }

    /**
     * 对象状态的控制<br>
     * 根据选中的对象更新各控件的可用状态
     * @Method -updateEnabledState
     */
    public void updateEnabledState() {
        ISolidObject nodes[] = host.getShapeMediator() == null ? null : host.getShapeMediator().getSelectedObjects();
        nodes = nodes == null ? null : nodes[0].getObjectType() == 22 ? ShapeObjectUtils.getSelectedChildren(nodes)
                : nodes;
        nodes = (nodes != null) && (nodes[0] != null) && (nodes[0].getObjectType() == 22) ? ShapeObjectUtils
                .flattenGroupArray(nodes)
                : nodes;
        // 判断是不是空的图片
        boolean isEmptyImg = nodes != null && nodes[0] != null && nodes[0].getObjectType() == 21
                && (AttLibUtil.getCommonFillPattern(nodes) == 0)
                && !host.getStateFlags().isSet(1145);
        // 没有工具条时的默认可用状态
        boolean isChart = true;
        if (nodes != null && nodes[0] != null && nodes[0].getObjectType() == 15) {
            isChart = false;
        }
        boolean isEnable = host.getSelectionState() != null ? host.getSelectionState().isShadowEnabled()
                || AttLibUtil.isSingleFreeTableWithContent(nodes) : isChart;
        boolean isSpecial = AttLibUtil.isSingleSpecial(nodes);
        nodes = isSpecial ? nodes : ShapeObjectUtils.normalizeObjects(nodes);
        boolean isText = true;
        boolean isWhile = true;
        if (host.getMainView() instanceof DocumentPanel) {
            isText = host.getStateFlags().isSet(830);
            isWhile = host.getStateFlags().isSet(374);
        }
        int count = nodes == null ? 0 : nodes.length;
        if (count != 0) {
            isSpecial = ShapeUtils.isEligible(nodes[0]);
            for (int i = 1; i < count && !isSpecial; i++) {
                isSpecial = ShapeUtils.isEligible(nodes[i]);
            }
        }
        if (shadowLabel != null) {
            shadowLabel.setEnabled((!isEmptyImg) && isEnable);
        }
        if (shadowButton != null) {
            shadowButton.setEnabled((!isEmptyImg) && isEnable && isText);
        }
        if (imageLabel != null) {
            imageLabel.setEnabled((!isEmptyImg) && isEnable);
        }
        if (imageButton != null) {
            imageButton.setEnabled((!isEmptyImg) && isEnable && isText);
        }
        if (glowLabel != null) {
            glowLabel.setEnabled((!isEmptyImg) && isEnable);
        }
        if (glowButton != null) {
            glowButton.setEnabled((!isEmptyImg) && isEnable && isText);
        }
        if (softLabel != null) {
            softLabel.setEnabled((!isEmptyImg) && isEnable);
        }
        if (softButton != null) {
            softButton.setEnabled((!isEmptyImg) && isEnable && isText);
        }
        if (threeDLabel != null) {
            threeDLabel.setEnabled((!isEmptyImg) && isEnable);
        }
        if (threeDButton != null) {
            threeDButton.setEnabled((!isEmptyImg) && isEnable && isSpecial && isWhile);
        }
    }

    /**
     * 清理资源持有.
     * @Method -clearReferences
     */
    protected void clearReferences() {
        host = null;
        binder = null;
        if (parentPanel != null) {
            parentPanel.clearReference();
            parentPanel.removeAll();
            parentPanel = null;
        }
        shadowLabel = null;
        if (shadowButton != null) {
            shadowButton.removeAll();
        }
        shadowButton = null;
        imageLabel = null;
        if (imageButton != null) {
            imageButton.removeAll();
        }
        imageButton = null;
        glowLabel = null;
        if (glowButton != null) {
            glowButton.removeAll();
        }
        glowButton = null;
        softLabel = null;
        if (softButton != null) {
            softButton.removeAll();
        }
        softButton = null;
        threeDLabel = null;
        if (threeDButton != null) {
            threeDButton.removeAll();
        }
        threeDButton = null;
        shadowParams = null;
        imageParams = null;
        glowParams = null;
        softParams = null;
        shadowAction = null;
        imageAction = null;
        glowAction = null;
        softAction = null;
        threeDAction = null;
    }

    /**
     * 将获取的阴影参数放入到缓存区
     * @Method -setShadowParams
     * @Param params - 阴影参数
     */
    protected void setShadowParams(Object[] params) {
        this.shadowParams = params;
    }

    /**
     * 将获取的影像参数放入到缓存区
     * @Method -setImageParams
     * @Param params - 映像参数
     */
    protected void setImageParams(float[] params) {
        this.imageParams = params;
    }

    /**
     * 将获取的发光参数放入到缓存区
     * @Method -setGlowParams
     * @Param params - 发光参数
     */
    protected void setGlowParams(Object[] params) {
        this.glowParams = params;
    }

    /**
     * 将获取的柔化边缘参数放入到缓存区
     * @Method -setSoftParams
     * @Param params - 柔化边缘参数
     */
    protected void setSoftParams(float[] params) {
        this.softParams = params;
    }

    /**
     * 获取配置控件产生的阴影参数
     * @Method -getShadowParams
     * @Return Object[] - 返回阴影参数
     */
    public Object[] getShadowParams() {
        // 得到索引值
        int presetIndex = shadowPreset;
        // 得到阴影类型
        int shadowType = presetIndex == 0 ? 0 : // 无阴影效果
           presetIndex >= 1 && presetIndex <= 9 ? 1 : // 外部效果
           presetIndex >= 10 && presetIndex <= 18 ? 2 : // 位于内部效果
           presetIndex >= 19 && presetIndex <= 23 ? 1 : // 透视效果
           presetIndex == CUSTOM_INDEX ? CUSTOM_INDEX : -1; // 自定义效果
        float[] params = new float[9];
        Color color = Color.black;
        if ((shadowType != -1) && (shadowType != CUSTOM_INDEX)) {
            Object[] data = IconStyles.getStyleEntry(presetIndex);
            params = (float[]) data[2];
            if (shadowType == 0) {
                color = (Color) data[1];
            }
        } else {
            params[0] = Float.NaN;
            params[1] = Float.NaN;
            params[2] = Float.NaN;
            params[3] = Float.NaN;
            params[4] = Float.NaN;
            params[5] = Float.NaN;
            params[6] = Float.NaN;
            params[7] = Float.NaN;
            params[8] = Float.NaN;
        }
        if (shadowType == CUSTOM_INDEX) {
            params[0] = 4f;
            params[3] = 1f;
            params[4] = 0f;
            params[5] = 0f;
        }
        if (params == null) {
            params = new float[9];
        }
        Object[] returnParams = new Object[4];
        returnParams[0] = Integer.valueOf(shadowType);
        returnParams[1] = color;
        returnParams[2] = params;
        return returnParams;
    }

    /**
     * 获取配置控件产生的影像参数
     * @Method -getImageParams
     * @Return float[] - 返回影像参数
     */
    public float[] getImageParams() {
        // 影像的类型
        int imageType = imagePreset == 0 ? 0 : // 无效果映像
           imagePreset >= 0 && imagePreset <= 9 ? 1 : // 映像
           -1;
        float[] params = new float[5];
        if ((imageType != -1) && (imageType != CUSTOM_INDEX)) {
            params = IconStyles.getThicknessParams(imagePreset);
        } else {
            params[0] = imageType;
            params[1] = Float.NaN;
            params[2] = Float.NaN;
            params[3] = Float.NaN;
            params[4] = Float.NaN;
        }
        return params;
    }

    /**
     * 获取配置控件产生的发光参数
     * @Method -getGlowParams
     * @Return Object[] - 返回发光参数
     */
    public Object[] getGlowParams() {
        Object[] returnParams = new Object[3];
        // 发光的类型
        int glowType = glowPreset == 0 ? 0 : // 无效果
           glowPreset >= 1 && glowPreset <= 24 ? 1 : -1;
        int[][] table = IconStyles.buildColorTable();
        Color color = ColorUtil2.colorFromIndex(table[glowPreset][0] & 0xffffff);
        float width = table[glowPreset][1];
        float trancparency = table[glowPreset][2];
        if (glowPreset == 0) {
            color = null;
            width = Float.NaN;
            trancparency = Float.NaN;
        }
        if ((color != null) || (width == width) || (trancparency == trancparency)) {
            glowType = 1;
        }
        int dashLine = -1;
        returnParams[0] = color;
        returnParams[1] = new float[] { glowType, width, trancparency, dashLine };
        returnParams[2] = null;
        return returnParams;
    }

    /**
     * 获取配置控件产生的柔化边缘参数
     * @Method -getSoftParams
     * @Return float[] - 返回柔化边缘参数
     */
    public float[] getSoftParams() {
        float[] params = new float[2];
        int softType = softPreset == 100 ? 0 : softPreset >= 101 && softPreset <= 106 ? 1 : -1;
        float width = softEdgeWidths[softPreset - 100];
        if (softType == 0) {
            width = Float.NaN;
        }
        if (width == width) { // 不是NaN
            softType = 1;
        }
        params[0] = softType;
        params[1] = width;
        return params;
    }

    /**
     * 获取面板的高度.
     * @Method -getPanelHeight
     * @Return int - 面板高度
     */
    int getPanelHeight() {
        int height = 0;
        if (threeDEnabled) {
            height = (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2) * 5;
        } else {
            height = (SizeConstants.buttonHeight + LayoutMetrics.rowGap * 2) * 4;
        }
        return height;
    }

    /**
     * 返回控件右边缘的X坐标
     * @Method -getControlX
     * @Return int - 控件右边缘的X坐标
     */
    int getControlX() {
        int x = LayoutMetrics.leftMargin + getWidth() - SizeConstants.buttonWidth - LayoutMetrics.columnWidth * 3;
        x = (x < StyleMetrics.editorWidth ? StyleMetrics.editorWidth : x);
        return x + SizeConstants.buttonWidth;
    }

    /**
     * 构建平行标签内容
     * @Method -buildParallelLabels
     * @Return String[] - 返回平行标签内容
     */
    private String[] buildParallelLabels() {
        parallelLabels = new String[4];
        System.arraycopy(PresetTables.presetValues, 0, parallelLabels, 0, parallelLabels.length);
        return parallelLabels;
    }

    /**
     * 构建透视标签内容
     * @Method -buildPerspectiveViewLabels
     * @Return String[] - 返回透视标签内容
     */
    private String[] buildPerspectiveViewLabels() {
        perspectiveViewLabels = new String[8];
        System.arraycopy(PresetTables.presetValues, 4, perspectiveViewLabels, 0, perspectiveViewLabels.length);
        return perspectiveViewLabels;
    }

    /**
     * 构建旋转标签内容
     * @Method -buildRotateLabels
     * @Return String[] - 返回旋转标签内容
     */
    private String[] buildRotateLabels() {
        rotateLabels = new String[8];
        System.arraycopy(PresetTables.presetValues, 12, rotateLabels, 0, rotateLabels.length);
        return rotateLabels;
    }
}
