/*
 * Builds a panel of line-style controls and keeps their selections in step. It has a width
 * spinner, composite and dash menus, end-type and join-type combos, and four arrow menus for front
 * and back type and size, all placed at fixed coordinates. Each menu's choice is held in an
 * EAction, and menu items report an order ID in a range of 100 per menu. actionPerformed routes
 * each event by that ID, caches every current choice, and fills unset controls with defaults.
 * notifyChange can then move the owning LineTypePanel's line type group from item 0 to item 1.
 * Callers move values in and out through loadFrom/saveTo on StyleAttributes and through typed
 * setters and getters, which map between external codes, combo positions and menu IDs.
 */
package app.align;

import app.clipboard.ShapeFactory;
import app.dialog.line.widget.SwingUtils;
import app.dialog.line.widget.TaskPaneMenu;
import app.graphics.common.PointSizes;
import game.commonkit.DlgUtility;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.interfaces.graphics.ISolidObject;

import emo.dialog.texture.MnemonicLabel;
import emo.dialog.texture.TexturePaintFactory;
import emo.system.ImageLoader;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as ActionListener for the end and join combos and for every menu group built in
 * createControls. It is also the ChangeListener handed to the width spinner's constructor, which
 * dispose detaches.
 */
public class LineArrowPanel extends EPanel implements ActionListener,
        ChangeListener {

    /**
     * Starts at -1, so until setUnitMode is called, getLineWidth and setWidth treat the spinner as
     * holding system units and convert.
     */
    private int styleIndex = -1; // 单位模式：0-4 以磅为单位，其他值使用系统度量单位

    private ISolidObject[] solidObjects; // 图形对象数组

    private EDialog dialog;
    private ESpinner widthSpinner;
    private MnemonicLabel compositeLabel;
    private MnemonicLabel shortDashLabel;
    /**
     * The TaskPaneMenu fields only host menus; which item is chosen is always read from and
     * written to the EAction fields below.
     */
    private TaskPaneMenu compositeCombo;
    private TaskPaneMenu shortDashCombo;
    private EComboBox endTypeCombo; // 笔头类型
    private EComboBox joinTypeCombo; // 联接类型
    private MnemonicLabel frontArrowLabel;
    private MnemonicLabel backArrowLabel;
    private MnemonicLabel frontSizeLabel;
    private MnemonicLabel backSizeLabel;
    private TaskPaneMenu frontArrowCombo;
    private TaskPaneMenu frontSizeCombo;
    private int frontSizeCount;
    private TaskPaneMenu backArrowCombo;
    private TaskPaneMenu backSizeCombo;
    private int backSizeCount;

    /**
     * Pairing as built in createControls: compositeAction, shortDashAction, frontArrowAction and
     * backSizeAction follow the menus their names suggest, but frontSizeAction holds the
     * back-arrow-type menu and backArrowAction holds the front-size menu. actionPerformed,
     * setArrowsEnabled and the index setters all use this pairing.
     */
    private EAction compositeAction;
    private EAction shortDashAction;
    private EAction frontArrowAction;
    private EAction frontSizeAction;
    private EAction backArrowAction;
    private EAction backSizeAction;

    /**
     * Composite icons, paired by position with compositeLabels. Both arrays must keep the same
     * length because the menu-building loop reads both with one index.
     */
    private Object[] compositeNames = { ImageLoader.getIcon(138),
            ImageLoader.getIcon(144), ImageLoader.getIcon(146),
            ImageLoader.getIcon(145), ImageLoader.getIcon(147) };
    private Object[] compositeLabels = { "直线", "双线", "由粗到细", "由细到粗", "三线" };
    private Object[] shortDashNames = { ImageLoader.getIcon(123),
            ImageLoader.getIcon(124), ImageLoader.getIcon(125),
            ImageLoader.getIcon(126), ImageLoader.getIcon(127),
            ImageLoader.getIcon(128), ImageLoader.getIcon(129),
            ImageLoader.getIcon(130) };
    /**
     * Dash labels, paired by position with the eight icons in shortDashNames.
     */
    private String[] dashStyles = { "实线", "圆点线", "方点线", "虚线", "点虚线", "长虚线",
            "长点虚线", "长双点虚线" };
    private String[] endTypes = { "正方形", "圆形", "平面" };
    private String[] joinTypes = { "圆形", "棱台", "斜接" };
    /**
     * Six entries, matching the count 6 passed to createIcons for both arrow type menus; the first
     * entry, 无箭头, means no arrow.
     */
    private String[] arrowTypes = { "无箭头", "箭头", "开放型箭头", "燕尾箭头", "钻石型箭头",
            "圆型箭头" };
    /**
     * Nine labels for each size menu; createIcons(2, 9) and createIcons(3, 9) must supply at least
     * as many icons.
     */
    private String[] frontSizes = { "左箭头 1", "左箭头 2", "左箭头 3", "左箭头 4", "左箭头 5",
            "左箭头 6", "左箭头 7", "左箭头 8", "左箭头 9", };
    private String[] backSizes = { "右箭头 1", "右箭头 2", "右箭头 3", "右箭头 4", "右箭头 5",
            "右箭头 6", "右箭头 7", "右箭头 8", "右箭头 9", };
    private boolean lineMode; // 区别直线和轮廓样式
    /**
     * LineTypePanel whose line type group notifyChange may switch from item 0 to item 1.
     */
    private LineTypePanel owner;

    /**
     * The fields are stored before init because createControls reads lineMode for the heading text
     * and initState reads it to disable arrows.
     */
    public LineArrowPanel(EDialog ownerDialog, LineTypePanel ownerPanel,
            boolean lineMode) {
        this.dialog = ownerDialog;
        this.owner = ownerPanel;
        this.lineMode = lineMode;
        init();
    }

    /**
     * Order matters: initState and addListeners dereference controls that exist only after
     * createControls has run.
     */
    private void init() {
        createControls();
        initState();
        addListeners();
    }

    private void createControls() {
        // With a null layout, every control sits at explicit coordinates, and y grows by each
        // row's height plus LayoutMetrics.vGap.
        setLayout(null);
        FontMetrics fm = getFontMetrics(UIConstants.FONT);

        int x = LayoutMetrics.hGap, y = LayoutMetrics.vGap;
        ELabel sampleLabel = new ELabel(this.lineMode ? "线型" : "轮廓样式");
        sampleLabel.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
        sampleLabel.added(this, x, y);

        y += (LayoutMetrics.labelHeight + LayoutMetrics.vGap);

        String[] strs = { "宽度(W)", "复合类型(C)", "短划线类型(D)", "线端类型(A)",
                "联接类型(J)" };
        // Label column width is the widest of the five labels plus three gaps, so every control in
        // the upper block starts at x + lw and lines up.
        int lw = SwingUtils.maxStringWidth(strs, fm, 0)
                + LayoutMetrics.hGap * 3;
        // 线宽
        this.widthSpinner = new ESpinner(0.0, 0.25, ComboSizes.comboWidth, 2,
                " 磅", this);
        // Initial range of 0 to 1584; setUnitMode later replaces these limits and the unit text.
        this.widthSpinner.setLimit(0.0, 1584.0, true, false, 0.0);
        this.widthSpinner.enableCheck();
        this.widthSpinner.enableBlank();
        ELabel widthLabel = new ELabel("宽度(W)", 'W');
        this.widthSpinner.added(this, x, y, widthLabel, lw, this.dialog);
        y += LayoutMetrics.spinnerHeight + LayoutMetrics.vGap;

        // 复合和图案
        this.compositeLabel = new MnemonicLabel("复合类型(C)");
        this.compositeLabel.setDisplayedMnemonic('C');
        EBeanUtilities.added(this.compositeLabel, this, x, y, lw,
                LayoutMetrics.labelHeight);
        this.compositeCombo = new TaskPaneMenu(ImageLoader
                .getIcon(150), 0, 0, 1073741824);
        this.compositeCombo.setToolTipText("复合类型");
        EBeanUtilities.added(this.compositeCombo, this, lw + x, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.compositeLabel.setLabelFor(this.compositeCombo);

        // Menu data layout used for all six menus: slot 0 stays null, slot 1 holds an Integer (1
        // here, 3 for the arrow menus), and each later slot holds {icon, label}. Length is the
        // item count plus 2, so five composite items give seven slots.
        Object[] obj = new Object[this.compositeNames.length + 2];
        obj[1] = Integer.valueOf(1);
        for (int i = 2, len = obj.length; i < len; i++) {
            obj[i] = new Object[] { this.compositeNames[i - 2],
                    this.compositeLabels[i - 2] };
        }
        MenuData md = MenuData.create(-1, -1,
                32768, null, 0, 0, obj);
        // Slot 0 is set to 30, and slot 1 is given a fresh EAction. That EAction is the object the
        // rest of the class queries and sets to know this menu's choice.
        md.modify(0, 30, (char) 1);
        this.compositeAction = new EAction();
        md.modify(1, this.compositeAction, '\0');
        // Passing this panel as listener brings item clicks to actionPerformed, which tells the
        // menus apart by item order ranges.
        MenuGroup group = new MenuGroup(null, md, this);
        this.compositeCombo.add(group);
        y += LayoutMetrics.buttonHeight + LayoutMetrics.vGap;

        // 短划线类型
        this.shortDashLabel = new MnemonicLabel("短划线类型(D)");
        this.shortDashLabel.setDisplayedMnemonic('D');
        EBeanUtilities.added(this.shortDashLabel, this, x, y, lw,
                LayoutMetrics.labelHeight);

        this.shortDashCombo = new TaskPaneMenu(ImageLoader
                .getIcon(131), 0, 0, 1073741824);
        this.shortDashCombo.setToolTipText("短划线类型");
        EBeanUtilities.added(this.shortDashCombo, this, lw + x, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.shortDashLabel.setLabelFor(this.shortDashCombo);
        Object[] obj1 = new Object[this.dashStyles.length + 2];
        obj1[1] = Integer.valueOf(1);
        for (int i = 2, len = obj1.length; i < len; i++)
            obj1[i] = new Object[] { this.shortDashNames[i - 2],
                    this.dashStyles[i - 2] };
        // Built the same way as the composite menu, with its own fifth argument to
        // MenuData.create; actionPerformed treats orders 100 to 199 as this menu's items.
        md = MenuData.create(-1, -1,
                32768, null, 25600, 0, obj1);
        md.modify(0, 30, (char) 1);
        this.shortDashAction = new EAction();
        md.modify(1, this.shortDashAction, '\0');
        group = new MenuGroup(null, md, this);
        this.shortDashCombo.add(group);
        y += LayoutMetrics.buttonHeight + LayoutMetrics.vGap;

        // 线端类型
        this.endTypeCombo = new EComboBox();
        for (int i = 0, len = this.endTypes.length; i < len; i++)
            this.endTypeCombo.addItem(this.endTypes[i]);
        ELabel label1 = new ELabel("线端类型(A)", 'A');
        this.endTypeCombo.added(this, x, y, label1, lw, this.dialog);
        this.endTypeCombo.setSize(ComboSizes.comboWidth, LayoutMetrics.comboHeight);
        y += LayoutMetrics.comboHeight + LayoutMetrics.vGap;

        // 联接类型
        this.joinTypeCombo = new EComboBox();
        for (int i = 0, len = this.joinTypes.length; i < len; i++)
            this.joinTypeCombo.addItem(this.joinTypes[i]);
        ELabel joinLabel = new ELabel("联接类型(J)", 'J');
        this.joinTypeCombo.added(this, x, y, joinLabel, lw, this.dialog);
        this.joinTypeCombo.setSize(ComboSizes.comboWidth, LayoutMetrics.comboHeight);
        y += LayoutMetrics.comboHeight + LayoutMetrics.vGap;

        ETitle title = new ETitle("箭头设置", LayoutMetrics.titleWidth);
        title.added(this, x, y);
        y += LayoutMetrics.labelHeight + LayoutMetrics.vGap;

        String[] strs1 = { "箭头前端类型(B)", "箭头前端大小(S)" };
        String[] strs2 = { "箭头末端类型(E)", "箭头末端大小(N)" };
        // Arrow rows hold two label-and-button pairs, indented to x * 2. Each column's label width
        // is the wider of its two labels plus two gaps.
        int lw1 = SwingUtils.maxStringWidth(strs1, fm, 0)
                + LayoutMetrics.hGap * 2;
        int lw2 = SwingUtils.maxStringWidth(strs2, fm, 0)
                + LayoutMetrics.hGap * 2;

        // 箭头前端与后端类型
        this.frontArrowLabel = new MnemonicLabel("箭头前端类型(B)");
        this.frontArrowLabel.setDisplayedMnemonic('B');
        EBeanUtilities.added(this.frontArrowLabel, this, x * 2, y, lw1,
                LayoutMetrics.labelHeight);

        this.frontArrowCombo = new TaskPaneMenu(ImageLoader
                .getIcon(117), 0, 0, 1073741824);
        this.frontArrowCombo.setToolTipText("前端类型");
        EBeanUtilities.added(this.frontArrowCombo, this, x * 2 + lw1, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.frontArrowLabel.setLabelFor(this.frontArrowCombo);

        Object[] obj2 = new Object[this.arrowTypes.length + 2];
        obj2[1] = Integer.valueOf(3);
        // Six front-type icons, one per arrowTypes entry. The loop reads icons[i - 2], so fewer
        // icons than labels would index past the end.
        ImageIcon[] icons = createIcons(0, 6);
        for (int i = 2, len = obj2.length; i < len; i++)
            obj2[i] = new Object[] { icons[i - 2], this.arrowTypes[i - 2] };
        md = MenuData.create(-1, -1,
                32768, null, 51200, 0, obj2);
        md.modify(0, 30, (char) 1);
        this.frontArrowAction = new EAction();
        md.modify(1, this.frontArrowAction, '\0');
        group = new MenuGroup(null, md, this);
        this.frontArrowCombo.add(group);

        this.backArrowLabel = new MnemonicLabel("箭头末端类型(E)");
        this.backArrowLabel.setDisplayedMnemonic('E');

        // Start of the right column: the left indent, label column and button, then another double
        // gap. With x = 10, lw1 = 100 and buttonWidth = 40, w1 = 20 + 100 + 40 + 20 = 180.
        int w1 = x * 2 + lw1 + LayoutMetrics.buttonWidth + x * 2;
        EBeanUtilities.added(this.backArrowLabel, this, w1, y, lw2,
                LayoutMetrics.labelHeight);

        this.backArrowCombo = new TaskPaneMenu(ImageLoader
                .getIcon(117), 0, 0, 1073741824);
        this.backArrowCombo.setToolTipText("后端类型");
        EBeanUtilities.added(this.backArrowCombo, this, w1 + lw2, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.backArrowLabel.setLabelFor(this.backArrowCombo);
        Object[] obj3 = new Object[this.arrowTypes.length + 2];
        obj3[1] = Integer.valueOf(3);
        ImageIcon[] icons1 = createIcons(1, 6);
        for (int i = 2, len = obj3.length; i < len; i++)
            obj3[i] = new Object[] { icons1[i - 2], this.arrowTypes[i - 2] };
        md = MenuData.create(-1, -1,
                32768, null, 76800, 0, obj3);
        md.modify(0, 30, (char) 1);
        // This EAction for the back-arrow-type menu goes into frontSizeAction; the 300–399 branch
        // of actionPerformed and setArrowsEnabled read it there.
        this.frontSizeAction = new EAction();
        md.modify(1, this.frontSizeAction, '\0');
        group = new MenuGroup(null, md, this);
        this.backArrowCombo.add(group);
        y += LayoutMetrics.buttonHeight + LayoutMetrics.vGap;

        // 箭头前端与后端大小
        this.frontSizeLabel = new MnemonicLabel("箭头前端大小(S)");
        this.frontSizeLabel.setDisplayedMnemonic('S');
        EBeanUtilities.added(this.frontSizeLabel, this, x * 2, y, lw1,
                LayoutMetrics.labelHeight);

        this.frontSizeCombo = new TaskPaneMenu(ImageLoader
                .getIcon(150), 0, 0, 1073741824);
        this.frontSizeCombo.setToolTipText("前端大小");
        EBeanUtilities.added(this.frontSizeCombo, this, x * 2 + lw1, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.frontSizeLabel.setLabelFor(this.frontSizeCombo);

        // Taken from the label array; the icon count passed below (9) must be at least this value.
        this.frontSizeCount = this.frontSizes.length;
        Object[] obj4 = new Object[this.frontSizeCount + 2];
        obj4[1] = Integer.valueOf(3);
        ImageIcon[] icons2 = createIcons(2, 9);
        for (int i = 2, len = obj4.length; i < len; i++)
            obj4[i] = new Object[] { icons2[i - 2], this.frontSizes[i - 2] };
        md = MenuData.create(-1, -1,
                32768, null, 102400, 0, obj4);
        md.modify(0, 30, (char) 1);
        // This EAction for the front-size menu goes into backArrowAction, and the 400–499 branch
        // of actionPerformed handles it.
        this.backArrowAction = new EAction();
        md.modify(1, this.backArrowAction, '\0');
        group = new MenuGroup(null, md, this);
        this.frontSizeCombo.add(group);

        this.backSizeLabel = new MnemonicLabel("箭头末端大小(N)");
        this.backSizeLabel.setDisplayedMnemonic('N');
        EBeanUtilities.added(this.backSizeLabel, this, w1, y, lw2,
                LayoutMetrics.labelHeight);
        this.backSizeCombo = new TaskPaneMenu(ImageLoader
                .getIcon(150), 0, 0, 1073741824);
        this.backSizeCombo.setToolTipText("后端大小");
        EBeanUtilities.added(this.backSizeCombo, this, w1 + lw2, y,
                LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
        this.backSizeLabel.setLabelFor(this.backSizeCombo);
        this.backSizeCount = this.backSizes.length;
        Object[] obj5 = new Object[this.backSizeCount + 2];
        obj5[1] = Integer.valueOf(3);
        ImageIcon[] icons3 = createIcons(3, 9);
        for (int i = 2, len = obj5.length; i < len; i++)
            obj5[i] = new Object[] { icons3[i - 2], this.backSizes[i - 2] };
        md = MenuData.create(-1, -1,
                32768, null, 128000, 0, obj5);
        md.modify(0, 30, (char) 1);
        this.backSizeAction = new EAction();
        md.modify(1, this.backSizeAction, '\0');
        group = new MenuGroup(null, md, this);
        this.backSizeCombo.add(group);

        // The panel size comes from fixed ComboSizes values, not from the accumulated y.
        setSize(ComboSizes.comboDropWidth,
                ComboSizes.comboListWidth);
    }

    private void initState() {
        // Outline mode starts with every arrow label and menu disabled.
        if (!this.lineMode) {
            setArrowsEnabled(false);
        }
    }

    private void addListeners() {
        // Only the two combos are wired here. Menu items reach actionPerformed through their
        // MenuGroups, and the width spinner received this panel in its constructor.
        this.endTypeCombo.addActionListener(this);
        this.joinTypeCombo.addActionListener(this);
    }

    /**
     * @param flag 0:typeFront,1:typeBack,2:sizeFront,3:sizeBack
     */
    private ImageIcon[] createIcons(int flag, int count) {
        // Flags 0 and 1 draw arrow type i of count; flags 2 and 3 fix type 1 and vary size i from
        // 0 to count - 1. Callers here pass only 0 to 3.
        ImageIcon[] icons = new ImageIcon[count];
        BufferedImage image = null;
        Object brush = null;

        for (int i = 0, len = icons.length; i < len; i++) {
            if (flag == 0)
                image = TexturePaintFactory.createFrontArrowImage(i, count, Color.BLACK,
                        true);
            else if (flag == 1)
                image = TexturePaintFactory.createBackArrowImage(i, count, Color.BLACK,
                        true);
            else if (flag == 2)
                image = TexturePaintFactory.createFrontArrowImage(1, i, Color.BLACK, false);
            else if (flag == 3) {
                image = TexturePaintFactory.createBackArrowImage(1, i, Color.BLACK, false);
            }
            icons[i] = new ImageIcon(image);
        }
        return icons;
    }

    /**
     * First copies every control's current choice into the cache fields, so the defaults applied
     * below reflect the state just before this event; the combo that fired already shows its new
     * choice. It then handles end and join changes made while the width is blank, followed by menu
     * item clicks routed by item.order.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        currentValue = (float) widthSpinner.getValue();
        compositeIndex = compositeAction.getSelectedIndex();
        shortDashIndex = shortDashAction.getSelectedIndex();
        endTypeIndex = endTypeCombo.getSelectedIndex();
        joinTypeIndex = joinTypeCombo.getSelectedIndex();

        frontArrowIndex = frontArrowAction.getSelectedIndex();
        frontSizeIndex = frontSizeAction.getSelectedIndex();
        backArrowIndex = backArrowAction.getSelectedIndex();
        backSizeIndex = backSizeAction.getSelectedIndex();

        // When the end type changes while the width editor is blank, the other settings are filled
        // in so the style is complete. With a width present, this branch does nothing.
        if (src == endTypeCombo && endTypeCombo.getSelectedIndex() != -1
                && this.isWidthBlank()) {
            endTypeIndex = endTypeCombo.getSelectedIndex();
            // The cast binds to length(), so this reads: empty editor text gives NaN, otherwise
            // keep currentValue. The next test fails only for NaN, which never equals itself, so
            // an empty editor stays empty.
            currentValue = (float) widthSpinner.getEditorValue().trim().length() == 0 ? Float.NaN
                    : currentValue;
            if (currentValue == currentValue) {
                widthSpinner.setValue(currentValue < 0 ? 0 : currentValue);
            }
            // An unset composite choice (-1) becomes ID 0; in this branch an unset dash choice
            // becomes 0 as well.
            compositeAction.setSelectedIndex(compositeIndex == -1 ? 0 : compositeIndex);
            compositeAction.setProperty(2, compositeIndex == -1 ? 0 : compositeIndex,
                    true);
            shortDashAction.setSelectedIndex(shortDashIndex == -1 ? 0 : shortDashIndex);
            shortDashAction.setProperty(2, shortDashIndex == -1 ? 0 : shortDashIndex, true);
            // The listener is detached while selecting so that actionPerformed does not handle
            // this programmatic change as a new event.
            joinTypeCombo.removeActionListener(this);
            joinTypeCombo.setSelectedIndex(joinTypeIndex == -1 ? 2 : joinTypeIndex);
            joinTypeCombo.addActionListener(this);

            syncArrowActions();
            notifyChange();
        } else if (src == joinTypeCombo && endTypeCombo.getSelectedIndex() != -1
                && this.isWidthBlank()) {
            joinTypeIndex = joinTypeCombo.getSelectedIndex();
            currentValue = (float) widthSpinner.getEditorValue().trim().length() == 0 ? Float.NaN
                    : currentValue;
            if (currentValue == currentValue) {
                widthSpinner.setValue(currentValue < 0 ? 0 : currentValue);
            }
            compositeAction.setSelectedIndex(compositeIndex == -1 ? 0 : compositeIndex);
            compositeAction.setProperty(2, compositeIndex == -1 ? 0 : compositeIndex,
                    true);

            shortDashAction.setSelectedIndex(shortDashIndex == -1 ? 0 : shortDashIndex);
            shortDashAction.setProperty(2, shortDashIndex == -1 ? 0 : shortDashIndex, true);
            endTypeCombo.removeActionListener(this);
            endTypeCombo.setSelectedIndex(backSizeIndex == -1 ? 2 : endTypeIndex);
            endTypeCombo.addActionListener(this);

            syncArrowActions();
            notifyChange();
        }

        if (src instanceof EMenuItem) {
            EMenuItem item = (EMenuItem) src;
            // order is the item's ID. The 100-wide ranges below tell which of the six menus
            // produced it.
            int index = item.order;
            if (index < 100) { // 复合类型 ID: 0--99
                compositeAction.setSelectedIndex(index);
                compositeAction.setProperty(2, index, true);
                compositeIndex = index;
                // Other settings are filled in only when the width editor is blank. With a width
                // present, only the composite choice changes and notifyChange is not called.
                if (this.isWidthBlank()) {
                    widthSpinner.setValue(currentValue < 0 ? 0 : currentValue);
                    // Dash IDs start at 100, so an unset dash choice falls back to 100.
                    shortDashAction.setSelectedIndex(shortDashIndex == -1 ? 100
                            : shortDashIndex);
                    shortDashAction.setProperty(2,
                            shortDashIndex == -1 ? 100 : shortDashIndex, true);

                    syncJoinCombos();
                    syncArrowActions();
                    notifyChange();
                }
            } else if (index >= 100 && index < 200) { // 短划线类型 ID: 100--199
                shortDashAction.setSelectedIndex(index);
                shortDashAction.setProperty(2, index, true);
                shortDashIndex = index;
                if (this.isWidthBlank()) {
                    widthSpinner.setValue(currentValue < 0 ? 0 : currentValue);
                    compositeAction
                            .setSelectedIndex(compositeIndex == -1 ? 0 : compositeIndex);
                    compositeAction.setProperty(2,
                            compositeIndex == -1 ? 0 : compositeIndex, true);

                    syncJoinCombos();
                    syncArrowActions();
                    notifyChange();
                }
            } else if (index >= 200 && index < 300) { // 前端箭头样式 ID: 200--299
                // 200 is the lowest front-type ID, the one setFrontArrowIndex(0) sets. Like
                // setArrowsEnabled, it disables front size. Any other type enables front size, and
                // if backArrowAction (the front-size menu) reads 0, setBackArrowIndex(4) sets it
                // to 404.
                if (index == 200) {
                    setFrontSizeEnabled(false);
                } else {
                    setFrontSizeEnabled(true);
                    if (getBackArrowIndex() == 0) {
                        setBackArrowIndex(4);
                    }
                }
                frontArrowAction.setSelectedIndex(index);
                frontArrowIndex = index;

                resetSelection();
                // After resetSelection, each other arrow menu whose cached ID is 0 gets its
                // default: 302, 404 or 504.
                frontSizeAction
                        .setSelectedIndex(frontSizeIndex == 0 ? 302 : frontSizeIndex);
                backArrowAction.setSelectedIndex(backArrowIndex == 0 ? 404 : backArrowIndex);
                backSizeAction.setSelectedIndex(backSizeIndex == 0 ? 504 : backSizeIndex);
                notifyChange();
            } else if (index >= 300 && index < 400) { // 后端箭头样式 ID: 300--399
                // The back type lives in frontSizeAction. ID 300 disables back size; any other ID
                // enables it and turns a back size reading 0 into 504.
                if (index == 300) {
                    setBackSizeEnabled(false);
                } else {
                    setBackSizeEnabled(true);
                    if (getBackSizeIndex() == 0) {
                        setBackSizeIndex(4);
                    }
                }
                frontSizeAction.setSelectedIndex(index);
                frontSizeIndex = index;

                resetSelection();
                frontArrowAction
                        .setSelectedIndex(frontArrowIndex == 0 ? 200 : frontArrowIndex);
                backArrowAction.setSelectedIndex(backArrowIndex == 0 ? 404 : backArrowIndex);
                backSizeAction.setSelectedIndex(backSizeIndex == 0 ? 504 : backSizeIndex);
                notifyChange();
            } else if (index >= 400 && index < 500) { // 前端箭头大小 ID: 400--499
                // The front size lives in backArrowAction; the other three arrow menus get their
                // defaults if their cache is 0.
                backArrowAction.setSelectedIndex(index);
                backArrowIndex = index;

                resetSelection();
                frontArrowAction
                        .setSelectedIndex(frontArrowIndex == 0 ? 200 : frontArrowIndex);
                frontSizeAction
                        .setSelectedIndex(frontSizeIndex == 0 ? 302 : frontSizeIndex);
                backSizeAction.setSelectedIndex(backSizeIndex == 0 ? 504 : backSizeIndex);
                notifyChange();
            } else if (index >= 500) { // 后端箭头大小 ID: >=500
                // Back size IDs start at 500; every ID of 500 or more lands here.
                backSizeAction.setSelectedIndex(index);
                backSizeIndex = index;

                resetSelection();
                frontArrowAction
                        .setSelectedIndex(frontArrowIndex == 0 ? 200 : frontArrowIndex);
                frontSizeAction
                        .setSelectedIndex(frontSizeIndex == 0 ? 302 : frontSizeIndex);
                backArrowAction.setSelectedIndex(backArrowIndex == 0 ? 404 : backArrowIndex);
                notifyChange();
            }
        }
    }

    /** 前后端箭头改变时，重置线宽、复合类型和短划线类型 */
    private void resetSelection() {
        // Negative widths, such as -1 stored by setWidth(-1), are written back to the spinner as
        // 0.
        widthSpinner.setValue(currentValue < 0 ? 0 : currentValue);
        compositeAction.setSelectedIndex(compositeIndex == -1 ? 0 : compositeIndex);
        compositeAction.setProperty(2, compositeIndex == -1 ? 0 : compositeIndex, true);
        shortDashAction.setSelectedIndex(shortDashIndex == -1 ? 100 : shortDashIndex);
        shortDashAction
                .setProperty(2, shortDashIndex == -1 ? 100 : shortDashIndex, true);

        syncJoinCombos();
    }

    /** 同步端类型和联接类型 */
    private void syncJoinCombos() {
        // Each listener is removed around setSelectedIndex so these programmatic changes do not
        // re-enter actionPerformed. No selection (-1) falls back to position 2.
        endTypeCombo.removeActionListener(this);
        endTypeCombo.setSelectedIndex(endTypeIndex == -1 ? 2 : endTypeIndex);
        endTypeCombo.addActionListener(this);

        joinTypeCombo.removeActionListener(this);
        joinTypeCombo.setSelectedIndex(joinTypeIndex == -1 ? 2 : joinTypeIndex);
        joinTypeCombo.addActionListener(this);
    }

    /** 同步箭头 */
    private void syncArrowActions() {
        // The arrow caches start at 0, Java's default for int, and no arrow ID is 0, so 0 means
        // unset. A fresh panel therefore gets 200, 302, 404 and 504.
        frontArrowAction.setSelectedIndex(frontArrowIndex == 0 ? 200 : frontArrowIndex);
        frontSizeAction.setSelectedIndex(frontSizeIndex == 0 ? 302 : frontSizeIndex);
        backArrowAction.setSelectedIndex(backArrowIndex == 0 ? 404 : backArrowIndex);
        backSizeAction.setSelectedIndex(backSizeIndex == 0 ? 504 : backSizeIndex);
    }

    /**
     * Cached menu IDs and combo positions, refreshed at the top of actionPerformed and by the
     * setters; the handlers use them as fallbacks. -1 marks no choice for composite, dash, end and
     * join, while 0 marks unset for the four arrow IDs.
     */
    private int compositeIndex;
    private int shortDashIndex;
    private int endTypeIndex;
    private int joinTypeIndex;
    private int frontArrowIndex;
    private int frontSizeIndex;
    private int backArrowIndex;
    private int backSizeIndex;

    /**
     * Last width value seen. setWidth stores the converted value or -1, selectStyleForWidth stores
     * its argument, and the end/join branch can store NaN. Readers turn negatives into 0 before
     * writing the value back.
     */
    private float currentValue;

    @Override
    public void stateChanged(ChangeEvent e) {
        // Width edits refresh the cache and may switch the owner's line type.
        if (e.getSource() == widthSpinner) {
            currentValue = (float) widthSpinner.getValue();
            notifyChange();
        }
    }

    private void notifyChange() {
        // Acts only on a non-negative, non-empty width and only while the owner's group is on item
        // 0. It then selects item 1 and asks the owner to refresh for 1; any other group selection
        // is left alone.
        if (widthSpinner.getValue() >= 0 && widthSpinner.getEditorValue().trim().length() != 0
                && owner.getLineTypeGroup().getSelectIndex() == 0) {
            owner.getLineTypeGroup().setSelectIndex(1);
            owner.refreshPanel(1);
        }
    }

    protected void setControlsEnabled(boolean enabled) {
        // Covers width, composite, dash, end and join; setArrowsEnabled handles the arrow controls
        // separately.
        this.widthSpinner.setEnabled(enabled);
        this.compositeLabel.setEnabled(enabled);
        this.compositeCombo.setEnabled(enabled);
        this.endTypeCombo.setEnabled(enabled);
        this.joinTypeCombo.setEnabled(enabled);
        this.shortDashCombo.setEnabled(enabled);
        this.shortDashLabel.setEnabled(enabled);
    }

    protected void setArrowsEnabled(boolean enabled) {
        this.frontArrowLabel.setEnabled(enabled);
        this.backArrowLabel.setEnabled(enabled);
        this.frontSizeLabel.setEnabled(enabled);
        this.backSizeLabel.setEnabled(enabled);
        this.frontArrowCombo.setEnabled(enabled);
        this.backArrowCombo.setEnabled(enabled);
        // When enabling, each size menu follows its type menu. Front size stays off while
        // frontArrowAction reads 200, and back size stays off while frontSizeAction, which holds
        // the back type, reads 300.
        if (enabled) {
            this.frontSizeCombo.setEnabled(frontArrowAction.getSelectedIndex() != 200);
            this.backSizeCombo.setEnabled(frontSizeAction.getSelectedIndex() != 300);
        } else {
            this.frontSizeCombo.setEnabled(enabled);
            this.backSizeCombo.setEnabled(enabled);
        }
    }

    protected void dispose() {
        // Drops references and detaches the panel from the width spinner. Methods that touch
        // cleared fields would throw NullPointerException afterwards, so this must be the last
        // call.
        solidObjects = null;

        if (widthSpinner != null) {
            widthSpinner.removeChangeListener(this);
            widthSpinner.clearReference();
            widthSpinner = null;
        }

        compositeLabel = null;
        shortDashLabel = null;
        compositeCombo = null;
        shortDashCombo = null;
        joinTypeCombo = null;

        frontArrowLabel = null;
        backArrowLabel = null;
        frontSizeLabel = null;
        backSizeLabel = null;
        frontSizeCombo = null;
        backArrowCombo = null;
        frontSizeLabel = null;
        backSizeCombo = null;

    }

    public void setCompositeEnabled(boolean b) {
        this.compositeLabel.setEnabled(b);
        this.compositeCombo.setEnabled(b);
    }

    public void setShortDashEnabled(boolean b) {
        this.shortDashLabel.setEnabled(b);
        this.shortDashCombo.setEnabled(b);
    }

    public void setEndTypeEnabled(boolean b) {
        // Besides the end type combo, this also toggles the width spinner and the join combo.
        this.widthSpinner.setEnabled(b);
        this.endTypeCombo.setEnabled(b);
        this.joinTypeCombo.setEnabled(b);
    }

    public void setFrontArrowEnabled(boolean b) {
        this.frontArrowLabel.setEnabled(b);
        this.frontArrowCombo.setEnabled(b);
    }

    public void setFrontSizeEnabled(boolean b) {
        this.frontSizeLabel.setEnabled(b);
        this.frontSizeCombo.setEnabled(b);
    }

    public void setBackArrowEnabled(boolean b) {
        this.backArrowLabel.setEnabled(b);
        this.backArrowCombo.setEnabled(b);
    }

    public void setBackSizeEnabled(boolean b) {
        this.backSizeLabel.setEnabled(b);
        this.backSizeCombo.setEnabled(b);
    }

    public void listenShortDash() {
        // Sends shortDashCombo's own action events to actionPerformed; unlistenShortDash removes
        // the panel again.
        this.shortDashCombo.addActionListener(this);
    }

    public void unlistenShortDash() {
        this.shortDashCombo.removeActionListener(this);
    }

    protected int getFrontArrowIndex() {
        // The getters return raw menu IDs, while the matching setters take a zero-based position
        // and add the menu's base. setFrontArrowIndex(3) stores 203, and this getter then returns
        // 203.
        return frontArrowAction.getSelectedIndex();

    }

    protected void setFrontArrowIndex(int index) {
        frontArrowAction.setSelectedIndex(index + 200);
        frontArrowIndex = index + 200;

    }

    protected int getBackArrowIndex() {
        return this.backArrowAction.getSelectedIndex();

    }

    protected void setBackArrowIndex(int index) {
        // backArrowAction holds the front-size menu, so this sets the front size: 4 gives 404.
        backArrowAction.setSelectedIndex(index + 400);
        backArrowIndex = index + 400;

    }

    protected int getFrontSizeIndex() {
        return frontSizeAction.getSelectedIndex();

    }

    protected void setFrontSizeIndex(int index) {
        // frontSizeAction holds the back-type menu, so 0 here gives 300, the no-arrow back type.
        frontSizeAction.setSelectedIndex(index + 300);
        frontSizeIndex = index + 300;

    }

    protected int getBackSizeIndex() {
        return this.backSizeAction.getSelectedIndex();

    }

    protected void setBackSizeIndex(int index) {
        backSizeAction.setSelectedIndex(index + 500);
        backSizeIndex = index + 500;

    }

    /**
     * @describe 判断线宽是否为空
     * @return boolean [线宽是空返回true ; 不为空返回false]
     */
    public boolean isWidthBlank() {
        // Whitespace-only text also counts as blank.
        return widthSpinner.getEditor().getText().trim().equals("");
    }

    /** 获取短划线序号 */
    public int getShortDashIndex() {
        // Turns the dash ID back into a position: 103 gives 3, and -1 (no choice) is returned
        // unchanged.
        if (shortDashAction.getSelectedIndex() == -1) {
            return shortDashAction.getSelectedIndex();
        }
        return shortDashAction.getSelectedIndex() - 100;
    }

    public void setShortDashIndex(int index) {
        // The reverse of getShortDashIndex: 3 stores 103, and -1 stays -1 in both the action and
        // the cache.
        shortDashAction.setSelectedIndex((index == -1) ? -1 : index + 100);
        shortDashIndex = (index == -1) ? -1 : index + 100;
    }

    /** 获取复合类型序号 */
    public int getCompositeIndex() {
        // Composite IDs start at 0, so no offset is needed.
        return this.compositeAction.getSelectedIndex();
    }

    public void setCompositeIndex(int cindex) {
        // compositeStyle decides which arrowScaleTable slots selectStyleForWidth compares against.
        if (compositeStyle != cindex) {
            compositeStyle = cindex;
        }
        compositeAction.setSelectedIndex(cindex);
        compositeIndex = cindex;
    }

    public void selectStyleForWidth(float width) {
        // Selects in compositeAction the arrowScaleTable slot that matches width within 1e-6, or
        // -1 when none matches, and records width in currentValue. Style 0 scans all but the last
        // four slots. Styles 1, 3, 2 and 4 each test one fixed slot: 9, 10, 11 and 12. For
        // example, style 3 with width equal to arrowScaleTable[10] selects 10, and any other width
        // selects -1.
        int index = -1;
        if (compositeStyle == 0) {
            int temp = ShapeFactory.arrowScaleTable.length - 4;
            for (int i = 0; i < temp; i++) {
                if (Math.abs(width - ShapeFactory.arrowScaleTable[i]) <= 1e-6) {
                    index = i;
                    // Setting i to temp stops the scan at the first match.
                    i = temp;
                } else if (width > ShapeFactory.arrowScaleTable[i]) {
                    scanIndex = i;
                } else if (width == 0) {
                    scanIndex = 0;
                    index = 0;
                }
            }
        } else if (compositeStyle == 1) {
            scanIndex = 9;
            if (Math.abs(width - ShapeFactory.arrowScaleTable[9]) <= 1e-6) {
                index = 9;
            }
        } else if (compositeStyle == 3) {
            scanIndex = 10;
            if (Math.abs(width - ShapeFactory.arrowScaleTable[10]) <= 1e-6) {
                index = 10;
            }
        } else if (compositeStyle == 2) {
            scanIndex = 11;
            if (Math.abs(width - ShapeFactory.arrowScaleTable[11]) <= 1e-6) {
                index = 11;
            }
        } else if (compositeStyle == 4) {
            scanIndex = 12;
            if (Math.abs(width - ShapeFactory.arrowScaleTable[12]) <= 1e-6) {
                index = 12;
            }
        }
        // -1 表示没有对应的索引
        this.compositeAction.setSelectedIndex(index);
        currentValue = width;
    }

    /** 获取线宽 */
    public float getLineWidth() {
        float value = (float) widthSpinner.getValue();
        // Outside modes 0–4, including the initial -1, the spinner holds system units, so the
        // value is converted to points.
        if (this.styleIndex < 0 || this.styleIndex > 4) {
            value = DlgUtility.pixelToPoint(value);
        }
        return value;
    }

    /** 设置线宽 */
    public void setWidth(float width) {
        // -1 means no width, so both the spinner value and the editor text are cleared. Otherwise,
        // outside modes 0–4, points are converted to system units and rounded to a whole number by
        // Math.round.
        if (width == -1) {
            widthSpinner.setValue(null);
            widthSpinner.getEditor().setText("");
        } else {
            if (styleIndex < 0 || styleIndex > 4) {
                width = Math.round(width * DlgUtility.POINT_TO_PIXEL);
            }
            widthSpinner.setValue(width);
        }

        currentValue = width;
    }

    public void setUnitMode(int mode) {
        // Calling again with the same mode returns early, so limits and unit text change only when
        // the mode changes.
        if (mode == this.styleIndex) {
            return;
        }
        this.styleIndex = mode;
        float width;
        String unitStr;
        // Point modes cap the width at three quarters of PointSizes.maxWidth with a "磅" unit.
        // Other modes use the full maxWidth, the default unit name and a step of 1.
        if (this.styleIndex >= 0 && this.styleIndex <= 4) {
            width = PointSizes.maxWidth * 3.0F / 4.0F;
            unitStr = "磅";
            widthSpinner.setLimit(0, width, true, false, 0.75D);

        } else {
            width = PointSizes.maxWidth;
            unitStr = DlgUtility.getDefaultUnitName();
            widthSpinner.setLimit(0, width, true, false, 1.0D);
            widthSpinner.setIncrement(1.0);
        }
        widthSpinner.setUnitString(unitStr);
    }

    /** 设置端类型 */
    public void setEndType(int type) {
        // External end codes and combo positions differ only at 0 and 2, which swap; 1 and other
        // values pass through. setEndType(0) selects position 2 (平面), and getEndType maps it back
        // to 0.
        int index = type;
        if (index == 0) {
            index = 2;
        } else if (index == 2) {
            index = 0;
        }
        this.endTypeIndex = index;
        endTypeCombo.setSelectedIndex(index);
    }

    /** 获取端类型 */
    public int getEndType() {
        int index = endTypeCombo.getSelectedIndex();
        if (index == 0) {
            index = 2;
        } else if (index == 2) {
            index = 0;
        }
        return index;
    }

    /** 设置联接类型 */
    public void setJoinType(int type) {
        // Rotates codes to positions: 0 gives 2 (斜接), 1 gives 0 (圆形), 2 gives 1 (棱台). getJoinType
        // applies the inverse, so position 2 returns 0. Values outside 0–2 pass through unchanged.
        int index = type;
        if (index == 0) {
            index = 2;
        } else if (index == 1) {
            index = 0;
        } else if (index == 2) {
            index = 1;
        }
        joinTypeCombo.setSelectedIndex(index);
    }

    /** 获取联接类型 */
    public int getJoinType() {
        int index = joinTypeCombo.getSelectedIndex();
        if (index == 0) {
            index = 1;
        } else if (index == 1) {
            index = 2;
        } else if (index == 2) {
            index = 0;
        }
        return index;
    }

    public void setSolidObjects(ISolidObject[] objs) {
        this.solidObjects = objs;
    }

    protected void loadFrom(StyleAttributes attr) {
        // A non-negative width applies every value. The width is set only if the spinner is
        // enabled, composite takes columns directly, dash takes rows plus 100, and depth and
        // frames go straight to the combos as raw positions, without the end/join mapping. A
        // negative width clears every control to no choice with an empty editor, and adds the
        // panel as listener to the end and join combos.
        if (attr.getGamma() >= 0) {
            if (widthSpinner.isEnabled()) {
                this.widthSpinner.setValue(attr.getGamma());
            }
            this.compositeAction.setSelectedIndex(attr.getColumns());
            this.shortDashAction.setSelectedIndex(attr.getRows() + 100);
            this.endTypeCombo.setSelectedIndex(attr.getDepth());
            this.joinTypeCombo.setSelectedIndex(attr.getFrames());
        } else {
            this.widthSpinner.getEditor().setText("");
            this.compositeAction.setSelectedIndex(-1);
            this.shortDashAction.setSelectedIndex(-1);
            this.endTypeCombo.setSelectedIndex(-1);
            this.joinTypeCombo.setSelectedIndex(-1);
            this.endTypeCombo.addActionListener(this);
            this.joinTypeCombo.addActionListener(this);
        }
    }

    protected void saveTo(StyleAttributes attr) {
        int index;
        // An empty editor leaves the stored width as it was.
        if (widthSpinner.getEditor().getText().trim().length() > 0) {
            attr.setGamma((float) widthSpinner.getValue());
        }

        index = compositeAction.getSelectedIndex();
        // Columns, depth and frames are written only when they differ. Rows is always written, as
        // the dash ID minus 100, so 103 stores 3.
        if (index != attr.getColumns()) {
            attr.setColumns(index);
        }
        attr.setRows(shortDashAction.getSelectedIndex() - 100);

        index = endTypeCombo.getSelectedIndex();
        if (index != attr.getDepth()) {
            attr.setDepth(index);
        }

        index = joinTypeCombo.getSelectedIndex();
        if (index != attr.getFrames()) {
            attr.setFrames(index);
        }
    }

    public ESpinner getWidthSpinner() {
        return widthSpinner;
    }

    public EComboBox getEndTypeCombo() {
        return endTypeCombo;
    }

    public EComboBox getJoinTypeCombo() {
        return joinTypeCombo;
    }

    public EAction getCompositeAction() {
        return compositeAction;
    }

    public EAction getShortDashAction() {
        return shortDashAction;
    }

    public EAction getFrontArrowAction() {
        return frontArrowAction;
    }

    /**
     * Returns the EAction built for the back-arrow-type menu.
     */
    public EAction getFrontSizeAction() {
        return frontSizeAction;
    }

    /**
     * Returns the EAction built for the front-size menu.
     */
    public EAction getBackArrowAction() {
        return backArrowAction;
    }

    public EAction getBackSizeAction() {
        return backSizeAction;
    }

    /**
     * Starts at 0, so selectStyleForWidth scans the table until setCompositeIndex picks another
     * style.
     */
    private int compositeStyle = 0;
    private int scanIndex = -1;
}
