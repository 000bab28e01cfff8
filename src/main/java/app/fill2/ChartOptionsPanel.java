/*
 * Builds the tab strip at the top of an object side pane, which switches between shape, text and
 * chart option panels and offers a drop-down for picking a chart element. refreshLayout decides
 * which buttons belong in the strip from the chart view's fill mode and the host's popup state.
 * doLayout positions those buttons, the scroll arrows and the selected option panel.
 * actionPerformed swaps option panels inside contentPanel and then calls doLayout. The chart menu
 * is filled from the chart's element names: applyMenuSelection maps a chosen label to an edit mode
 * on the chart, and selectMatchingMenuItem maps the chart's current fill mode back to a menu
 * index.
 */
package app.fill2;

import ui.LayoutMetrics;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartSeriesItem;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartPropertyUtil;
import game.commonkit.ChartUtils;
import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import chart.render.ChartColors;
import doc.edit.ShapeEditor;
import app.shape.picture.ui.ExpandableButtonMenu;
import app.shape.picture.ui.ToggleButton;
import app.text.style.format.FormatUtil;
import layout.Spacing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import emo.chart.control.ChartAccess;

/**
 * Handles clicks from its arrows, option toggle buttons and chart menu items in one
 * actionPerformed method, telling them apart by event source. As an ITaskPanel, its removal from
 * the pane triggers release.
 */
public class ChartOptionsPanel extends EPanel implements ITaskPanel, ActionListener {
    /**
     * Workbook context used to fetch the chart view, the shape mediator holding the current
     * selection, text attributes and the element-name display; release sets it to null.
     */
    AppContext2 workbook;
    /**
     * Selection type read from the host in refreshLayout; the value 2 with no selected objects is
     * treated as inserting a shape.
     */
    private int chartKind;

    /**
     * Strip holding the arrows and option buttons; refreshLayout adds it to this panel and
     * doLayout sizes it to the content width minus a scroll bar.
     */
    private EPanel layoutPanel;
    /**
     * Area that shows the chosen option panel; each tab handler removes the other host panels from
     * it before adding the chosen one at the origin.
     */
    private EPanel contentPanel;
    private EPanel auxPanel;
    private ObjectTaskPane sidePanelHost;
    public ToggleButton shapeOptionButton;
    public ToggleButton textOptionButton;
    private ToggleButton chartOptionButton;
    private ExpandableButtonMenu chartMenu;
    private EAction selectAction;
    /**
     * Chart view fetched anew in each refreshLayout and null when no chart is active; the chart
     * menu methods cast it to ChartControl, so refreshLayout has to run before them.
     */
    private ShapeEditor chartModel;
    private MenuArrowButton leftArrow;
    private MenuArrowButton rightArrow;
    /**
     * Strip scroll position: 0 means no arrow has been clicked, 1 is set by the left arrow and 2
     * by the right arrow; doLayout reads it and resets it to 0 whenever the buttons fit.
     */
    private int scrollState;
    /**
     * Chart menu labels in menu order, filled by buildChartMenu; selectMatchingMenuItem turns a
     * label's position z into selection index z + 1. Starts empty, so matching does nothing before
     * the first menu build.
     */
    private String[] menuItemNames = new String[0];
    /**
     * Shared by all instances: 0 after the shape tab, 1 after the text tab, and -1 after the chart
     * tab or a chart menu item.
     */
    private static int currentMode = -1;//当前位于图表选项面板的模式

    /**
     * Stores the host and the two panels and creates the child controls; nothing is placed in the
     * strip until refreshLayout runs.
     */
    public ChartOptionsPanel(AppContext2 workbook, ObjectTaskPane sidePanelHost, EPanel contentPanel, EPanel auxPanel, boolean enabled) {
        this.workbook = workbook;
        this.sidePanelHost = sidePanelHost;
        this.contentPanel = contentPanel;
        this.auxPanel = auxPanel;
        initComponents();
    }

    /**
     * Creates each control only if it is missing and registers this panel as listener on the two
     * arrows and the three toggle buttons; the chart menu gets no listener here.
     */
    private void initComponents() {
        // Clears earlier children so the build starts from an empty panel.
        removeAll(); //清除面板中的组件
        revalidate();

        if (layoutPanel == null) {
            layoutPanel = new EPanel();
        }
        if (leftArrow == null) {
            leftArrow = new MenuArrowButton(this, 3);
        }
        leftArrow.addActionListener(this);
        if (rightArrow == null) {
            rightArrow = new MenuArrowButton(this, 2);
        }
        rightArrow.addActionListener(this);

        if (shapeOptionButton == null) {
            shapeOptionButton = new ToggleButton("形状选项", null, false);
        }
        shapeOptionButton.addActionListener(this);

        if (chartOptionButton == null) {
            chartOptionButton = new ToggleButton("图表选项", null, false);
        }
        chartOptionButton.addActionListener(this);

        if (chartMenu == null) {
            chartMenu = new ExpandableButtonMenu(null, 0, 0, 1073741824);
        }
        if (selectAction == null) {
            selectAction = new EAction();
        }
        if (textOptionButton == null) {
            textOptionButton = new ToggleButton("文本选项", null, false);
        }
        textOptionButton.addActionListener(this);
    }

    /**
     * Decides which controls the strip contains for the current selection, and refreshes chartKind
     * and chartModel, which doLayout and the chart menu methods then rely on. The chart button and
     * menu appear when a chart view exists and its fill mode passes the test below; otherwise the
     * shape button appears, unless a shape is being inserted. The text and shape buttons are
     * removed whenever a chart view has a fill mode of -1 or more. So in popup mode with fill mode
     * -1, the shape button added just above is taken out again.
     */
    public void refreshLayout() {
        int x = 0, y = 0;
        // Every added call here places its control at the origin; real bounds come later from
        // doLayout.
        layoutPanel.added(this, x, y);
        leftArrow.added(layoutPanel, x, y);
        rightArrow.added(layoutPanel, x, y);
        chartKind = sidePanelHost.getSelectionType();
        chartModel = ChartAccess.getChartView(workbook);

        IShapeMediator shapeMediator = workbook.getShapeMediator();
        ISolidObject[] selectedObjects = shapeMediator != null ? shapeMediator.getSelectedObjects() : null;
        // Neither the shape button nor the text button is shown while inserting a shape.
        boolean isInsertShape = (chartKind == 2) && selectedObjects == null;

        boolean isSelected = sidePanelHost.isPopupMode();
        // In popup mode the chart controls need a fill mode of 0 or more; outside popup mode, -1
        // is also enough. For example, fill mode -1 shows the chart controls outside popup mode
        // but not in it. doLayout repeats the same test, so both must change together.
        if (chartModel != null && (isSelected && chartModel.getFillMode() > -1 || !isSelected && chartModel.getFillMode() >= -1)) {
            EBeanUtilities.added(chartOptionButton, layoutPanel, x, y,
                    EBeanUtilities.getTextWidth("图表选项", UIConstants.FONT, 0, 0), PaneMetrics.buttonHeight);
            EBeanUtilities.added(chartMenu, layoutPanel, PaneMetrics.menuX, y, PaneMetrics.menuSize,
                    PaneMetrics.menuSize);
            // The menu is rebuilt each time the chart controls are shown, so its labels follow the
            // chart's current elements.
            buildChartMenu();
        } else if (!isInsertShape) {
            EBeanUtilities.added(shapeOptionButton, layoutPanel, x, y,
                    EBeanUtilities.getTextWidth("形状选项", UIConstants.FONT, 0, 0) + LayoutMetrics.buttonGap,
                    PaneMetrics.buttonHeight);
        }

        textOptionButton.setDivider(true);
        if (chartModel != null && chartModel.getFillMode() >= -1) {
            //移除文本选项和形状选项
            layoutPanel.remove(textOptionButton);
            layoutPanel.remove(shapeOptionButton);
        } else {
            // The text button is placed right after the shape button's current width.
            if (!isInsertShape) {
                EBeanUtilities.added(textOptionButton, layoutPanel, x + shapeOptionButton.getWidth(),
                        y, EBeanUtilities.getTextWidth("文本选项", UIConstants.FONT, 0, 0) + LayoutMetrics.buttonGap,
                        PaneMetrics.buttonHeight);
            }
        }
    }

    @Override
    public void doLayout() {
        int x = 0, y = 0;
        layoutPanel.setSize(contentPanel.getWidth() - LayoutMetrics.scrollBarWidth, getHeight());

        if (shapeOptionButton.isSelected() && sidePanelHost.getFormatPanel() != null) {
            EBeanUtilities.setBounds(sidePanelHost.getFormatPanel(), contentPanel, x, y, layoutPanel.getWidth(),
                    sidePanelHost.getFormatPanel().getPanelHeight());
        }
        if (textOptionButton.isSelected() && sidePanelHost.getTextPanel() != null) {
            EBeanUtilities.setBounds(sidePanelHost.getTextPanel(), contentPanel, x, y, layoutPanel.getWidth(),
                    sidePanelHost.getTextPanel().getPanelHeight());
        }
        if (chartOptionButton.isSelected() && sidePanelHost.getChartPanel() != null) {
            EBeanUtilities.setBounds(sidePanelHost.getChartPanel(), contentPanel, x, y, layoutPanel.getWidth(),
                    sidePanelHost.getChartPanel().getPanelHeight());
            // Keeps the chart menu's highlighted item in step with the element selected on the
            // chart whenever the chart panel is laid out.
            selectMatchingMenuItem();
        }
        int count = 0, maxWidth = 0;

        //计算按钮区域的总宽度
        boolean isPopup = sidePanelHost.isPopupMode();
        // The total button width uses the same chart test as refreshLayout. It measures the chart
        // button, menu and menu gap when those are shown, and the shape and text buttons
        // otherwise.
        if (chartModel != null && (isPopup && chartModel.getFillMode() > -1 || !isPopup && chartModel.getFillMode() >= -1)) {
            maxWidth = chartOptionButton.getWidth() + chartMenu.getWidth() + LayoutMetrics.menuGap;
        } else {
            maxWidth = shapeOptionButton.getWidth() + textOptionButton.getWidth();
        }

        // Each doLayout gives the left arrow the first 12 pixels at full strip height; its
        // visibility, set below, decides whether it is seen.
        EBeanUtilities.setBounds(leftArrow, layoutPanel, 0, 0, 12, layoutPanel.getHeight());
        //任务窗格的宽度小于按钮区域的宽度时，显示滚动按钮
        if (contentPanel.getWidth() - LayoutMetrics.sideMargin * 2 < maxWidth) {
            //左滚动按钮
            if (scrollState == 1) {
                // After a left-arrow click the buttons start at the left inset, so the start of
                // the strip is visible and only the right arrow is offered.
                leftArrow.setVisible(false);
                rightArrow.setVisible(true);
                if (chartModel != null && (isPopup && chartModel.getFillMode() > -1 || !isPopup && chartModel.getFillMode() >= -1)) {
                    EBeanUtilities.setBounds(chartOptionButton, layoutPanel, x + LayoutMetrics.leftInset, y,
                            chartOptionButton.getWidth(), PaneMetrics.buttonHeight);
                    EBeanUtilities.setBounds(chartMenu, layoutPanel, x + chartOptionButton.getWidth(), y,
                            chartMenu.getWidth(), PaneMetrics.buttonHeight);
                } else {
                    EBeanUtilities.setBounds(shapeOptionButton, layoutPanel, x + LayoutMetrics.leftInset, y,
                            shapeOptionButton.getWidth(), PaneMetrics.buttonHeight);
                    EBeanUtilities.setBounds(textOptionButton, layoutPanel, x + shapeOptionButton.getWidth(),
                            y, textOptionButton.getWidth(), PaneMetrics.buttonHeight);
                }
            }
            //右滚动按钮
            else if (scrollState == 2) {
                // After a right-arrow click the last control is aligned to the right edge and the
                // one before it sits directly to its left, so the end of the strip becomes
                // visible; only the left arrow is offered.
                rightArrow.setVisible(false);
                leftArrow.setVisible(true);
                if (chartModel != null && (isPopup && chartModel.getFillMode() > -1 || !isPopup && chartModel.getFillMode() >= -1)) {
                    EBeanUtilities.setBounds(chartMenu, layoutPanel, contentPanel.getWidth() - chartMenu.getWidth() -
                                    PaneMetrics.rightMargin, y, chartMenu.getWidth(), PaneMetrics.buttonHeight);
                    // Reads chartMenu.getX() as just set above, so the menu must be positioned
                    // before the button.
                    EBeanUtilities.setBounds(chartOptionButton, layoutPanel, chartMenu.getX() - chartOptionButton.getWidth(),
                            y, chartOptionButton.getWidth(), PaneMetrics.buttonHeight);
                } else {
                    EBeanUtilities.setBounds(textOptionButton, layoutPanel, contentPanel.getWidth() -
                            textOptionButton.getWidth() - LayoutMetrics.rightInset, y, textOptionButton.getWidth(),
                            PaneMetrics.buttonHeight);
                    EBeanUtilities.setBounds(shapeOptionButton, layoutPanel, textOptionButton.getX() -
                                    shapeOptionButton.getWidth(), y, shapeOptionButton.getWidth(),
                            PaneMetrics.buttonHeight);
                }
            }
            //不滚动
            else {
                // With no arrow clicked yet only the right arrow shows, and the button bounds are
                // left as they were.
                rightArrow.setVisible(true);
                leftArrow.setVisible(false);
            }
            // In all three scroll states the right arrow sits at the strip's right edge, pulled in
            // by Spacing.arrowOffset.
            EBeanUtilities.setBounds(rightArrow, layoutPanel, layoutPanel.getWidth() - Spacing.arrowOffset, 0, 12,
                    layoutPanel.getHeight());
        }
        //隐藏滚动按钮
        else {
            leftArrow.setVisible(false);
            rightArrow.setVisible(false);
            // Resetting here means that a later narrowing of the pane starts again from the
            // unclicked state.
            scrollState = 0;
            //在图表中
            if (chartModel != null && (isPopup && chartModel.getFillMode() > -1 || !isPopup && chartModel.getFillMode() >= -1)) {
                EBeanUtilities.setBounds(chartOptionButton, layoutPanel, x + LayoutMetrics.leftInset, y,
                        chartOptionButton.getWidth(), PaneMetrics.buttonHeight);
                // Unscrolled, the chart menu sits six DPI-adjusted pixels after the chart button,
                // while the text button follows the shape button by buttonGap.
                EBeanUtilities.setBounds(chartMenu, layoutPanel, x + chartOptionButton.getWidth()
                                + UIConstants.DPIAdjust(6), y, chartMenu.getWidth(), PaneMetrics.buttonHeight);
            } else {
                EBeanUtilities.setBounds(shapeOptionButton, layoutPanel, x + LayoutMetrics.leftInset, y,
                        shapeOptionButton.getWidth(), PaneMetrics.buttonHeight);
                EBeanUtilities.setBounds(textOptionButton, layoutPanel, x + shapeOptionButton.getWidth()
                                + LayoutMetrics.buttonGap, y, textOptionButton.getWidth(), PaneMetrics.buttonHeight);
            }
        }
    }

    /**
     * Returns true only when getOriginX() is not 2, hasNoData() on the ChartControl returns true
     * and getOriginY() lies from 3 to 6 inclusive; any other combination gives false. Requires
     * chartModel to be set.
     */
    public boolean isSupportedChart() {
        int subType = chartModel.getOriginX();
        int mainType = chartModel.getOriginY();
        boolean hasData = ((ChartControl) chartModel).hasNoData();

        if (subType == 2 || !hasData || mainType < 3 || mainType > 6) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the drop-down from the chart's element names. The menu data array holds two leading
     * slots, the second set to 1, then one two-element entry per label with the label in slot 1,
     * so three labels give an array of five. selectAction is attached to the menu data, and
     * selectMatchingMenuItem and actionPerformed set the highlighted item through it.
     */
    public void buildChartMenu() {
        chartMenu.removeAll();
        Vector tempVector = ChartEditUtil.getElementNames((ChartControl) chartModel);
        // With no element names the menu stays empty and menuItemNames keeps its previous labels.
        if (tempVector.size() > 0) {
            menuItemNames = new String[tempVector.size()];
            Object[] tempMenuObjects, temp;
            for (int i = 0; i < tempVector.size(); ++i) {
                menuItemNames[i] = tempVector.get(i).toString();
            }
            tempMenuObjects = new Object[menuItemNames.length + 2];
            tempMenuObjects[1] = 1;
            for (int j = 2; j < tempMenuObjects.length; ++j) {
                temp = new Object[2];
                temp[1] = menuItemNames[j - 2];
                tempMenuObjects[j] = temp;
            }
            MenuData data = MenuData.create(-1, -1, 32768, null, 256, 0, tempMenuObjects);
            data.modify(0, 31, (char) 1);
            data.modify(1, selectAction, (char) 0);
            // This panel is passed to the menu group; actionPerformed handles item clicks in its
            // EMenuItem branch.
            MenuGroup popupMenu = new MenuGroup(null, data, this);
            chartMenu.add(popupMenu);
        }
    }

    /**
     * Finds the menu label naming the chart element currently selected, using the fill mode as the
     * element index, and sets selectAction to that label's position plus one. The loop stops at
     * the first match and skips labels that match no rule. Modes 3, 14 and 18 clear the selection
     * to -1 on the first label checked. Modes 13, 17, 21 and 32 compare against the element name
     * the chart produces for its current fill mode and handle size, because series, data-label and
     * trendline labels vary with the chart.
     */
    public void selectMatchingMenuItem() {
        int count = menuItemNames.length;
        ChartControl chartModel=(ChartControl)this.chartModel;
		// Nothing is matched without a chart document, and the selection is then left as it was.
		if(this.chartModel!=null&&chartModel.document!=null)
		{
			// The chart type decides between axis labels: type 7 matches fill modes 6 and 20 to
			// the category-label entry, while other types match mode 6 to the category-axis entry.
			int chartType=sidePanelHost.getChartPanel().getChartView().getChartType();
            int modeIndex = chartModel.getFillMode();//图表元素的索引值
            String title = ChartEditUtil.getElementName(chartModel, modeIndex, chartModel.getHandleSize());
            for (int z = 0; z < count; z++) {
                // Each match selects z + 1, the label's position counted from one; every branch
                // uses the same offset.
                if (modeIndex == 0 && "图表区".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 1 && "绘图区".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 2 && "图例".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 5 && "数值轴".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 6 && "分类轴".equals(menuItemNames[z])
                        && chartType != 7) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 5 && "数值 (Y) 轴".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                    break;
                } else if (modeIndex == 6 && "数值 (X) 轴".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 7 && "图表标题".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 8 && ("数值轴标题".equals(menuItemNames[z])
                        || "数值 (Y) 轴标题".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 9 && ("分类轴标题".equals(menuItemNames[z])
                        || "数值 (X) 轴标题".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 10 && "Y轴主要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 11 && "X轴主要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 12 && "数据表".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 15 && "数值 (X) 轴 显示单位标志".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 16 && ("数值轴 显示单位标志".equals(menuItemNames[z])
                        || "数值 (Y) 轴 显示单位标志".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 19 && ("次数值轴".equals(menuItemNames[z])
                        || "次数值 (Y) 轴".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 20 && ("次数值 (X) 轴".equals(menuItemNames[z])
                        || "次分类轴".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 21 && menuItemNames[z].equals(title)) {
                    selectAction.setSelectedIndex(z + 1);

                } else if ((modeIndex == 6 || modeIndex == 20)
                        && ("分类标志".equals(menuItemNames[z]) && chartType == 7)) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 23 && "次数值轴标题".equals(
                        menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 24 && "次数值 (X) 轴 显示单位标志".equals(
                        menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 25 && ("次数值轴 显示单位标志".equals(
                        menuItemNames[z])
                        || "次数值 (Y) 轴 显示单位标志".equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 26 && "上涨柱线 1".equals(menuItemNames[z])) {
                    // Modes 26, 27, 41 and 44 each have two labels ending in 1 and 2; whichever
                    // appears first in the menu is selected.
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 26 && "上涨柱线 2".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 27 && "下跌柱线 1".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 27 && "下跌柱线 2".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 30 && "Y轴次要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 31 && "X轴次要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 32
                        && title.equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 33
                        && "系列轴".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 34
                        && "系列轴标题".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 35
                        && "系列轴主要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 36
                        && "系列轴次要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 37 && "基底".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 38
                        && "背景墙".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 39 && "侧面墙".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 40
                        && "背面墙".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 41 && "高低点连线 1".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 41 && "高低点连线 2".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 44 && "垂直线 1".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 44 && "垂直线 2".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 45 && "次Y轴主要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 46 && "次X轴主要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 47 && "次Y轴次要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 48 && "次X轴次要网格线".equals(menuItemNames[z])) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 17
                        && (title.equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if (modeIndex == 13
                        && (title.equals(menuItemNames[z]))) {
                    selectAction.setSelectedIndex(z + 1);
                } else if ((modeIndex == 18
                        || modeIndex == 14
                        || modeIndex == 3)) {
                    // These modes have no menu entry, so the selection is cleared and the loop
                    // ends on the first label.
                    selectAction.setSelectedIndex(-1);
                } else {
                    //没有匹配项时继续查找下一项
                    continue;
                }
                // Every matching branch reaches this break, so only the first matching label is
                // selected; labels that match nothing skip it through continue.
                break;
            }
        }
    }

    public ToggleButton getShapeOptionButton() {
        return shapeOptionButton;
    }

    public ToggleButton getTextOptionButton() {
        return textOptionButton;
    }

    public ToggleButton getChartOptionButton() {
        return chartOptionButton;
    }

    /**
     * Drops references, empties the contained panels and unhooks this listener from the toggle
     * buttons and the chart menu; willBeRemoved calls it. Methods that use the panels, buttons or
     * chart view must not run afterwards, since those fields are then null.
     */
    public void release() {
        this.workbook = null;
        if (sidePanelHost != null) {
            sidePanelHost = null;
        }
        if (contentPanel != null) {
            contentPanel.removeAll();
            contentPanel = null;
        }
        if (auxPanel != null) {
            auxPanel.removeAll();
            auxPanel = null;
        }
        if (layoutPanel != null) {
            layoutPanel.removeAll();
            layoutPanel = null;
        }
        if (shapeOptionButton != null) {
            shapeOptionButton.removeActionListener(this);
            shapeOptionButton = null;
        }
        if (textOptionButton != null) {
            textOptionButton.removeActionListener(this);
            textOptionButton = null;
        }
        if (chartOptionButton != null) {
            chartOptionButton.removeActionListener(this);
            chartOptionButton = null;
        }
        if (chartMenu != null) {
            chartMenu.removeActionListener(this);
            chartMenu = null;
        }
        selectAction = null;
        chartModel = null;
    }

    /**
     * Arrow clicks only change scrollState. A tab click selects one toggle button, swaps the
     * matching host panel into contentPanel, deactivates the others and updates currentMode and
     * the UiState anchor. A chart menu item also applies the chosen element to the chart. Every
     * path ends with updateUI, doLayout and refreshPane, so the new scroll state or tab is laid
     * out within the same event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        int x = 0, y = 0;
        if (source == leftArrow) {
            scrollState = 1;
        }
        if (source == rightArrow) {
            scrollState = 2;
        }
        if (source == shapeOptionButton) {//形状选项
            // The shape tab uses mode 0 and anchor 1; the text tab uses 1 and 2, and the chart tab
            // -1 and 3.
            currentMode = 0;
            UiState.setAnchorX(1);//记录当前界面的状态为形状选项

            shapeOptionButton.setSelected(true);
            textOptionButton.setSelected(false);
            chartOptionButton.setSelected(false);
            // The other panels are removed before the format panel is added, so contentPanel shows
            // one option panel at a time.
            contentPanel.remove(sidePanelHost.getTextPanel());
            if (sidePanelHost.getChartPanel() != null) {
                contentPanel.remove(sidePanelHost.getChartPanel());
            }
            sidePanelHost.getFormatPanel().added(contentPanel, x, y);
            sidePanelHost.getFormatPanel().updateUI();
            sidePanelHost.getTextPanel().deactivate();
            if (sidePanelHost.getChartPanel() != null) {
                sidePanelHost.getChartPanel().deactivate();
            }
            if (sidePanelHost.getFormatPanel() != null) {
                // The selection is refreshed before initButtons, so the button states are built
                // from the current selection.
                sidePanelHost.refreshSelection();
                sidePanelHost.getFormatPanel().initButtons();//初始化按钮状态
            }
        } else if (source == textOptionButton) {
            currentMode = 1;
            // showTextPanel does the toggle and panel swap; this branch adds a format refresh,
            // done only when the workbook has text attributes.
            showTextPanel(x, y);
            TextTaskPanel panel = sidePanelHost.getTextPanel();
            if (panel != null) {
                if (FormatUtil.getTextAttributes(workbook) != null) {
                    panel.refreshFormat();
                }
                sidePanelHost.refreshSelection();
            }
        } else if (source == chartOptionButton) {
            currentMode = -1;
            UiState.setAnchorX(3);//记录当前界面的状态为图表选项

            chartOptionButton.setSelected(true);
            textOptionButton.setSelected(false);
            shapeOptionButton.setSelected(false);
            if (sidePanelHost.getFormatPanel() != null) {
                contentPanel.remove(sidePanelHost.getFormatPanel());
            }
            if (sidePanelHost.getTextPanel() != null) {
                contentPanel.remove(sidePanelHost.getTextPanel());
            }
            // Precondition: the host has a chart panel whenever the chart button is clicked.
            sidePanelHost.getChartPanel().added(contentPanel, x, y);
            sidePanelHost.getChartPanel().updateUI();

            if (sidePanelHost.getFormatPanel() != null) {
                sidePanelHost.getFormatPanel().deactivate();
            }
            if (sidePanelHost.getTextPanel() != null) {
                sidePanelHost.getTextPanel().deactivate();
            }
        } else if (source instanceof EMenuItem) {//图表选项菜单项
            currentMode = -1;
            // The item's order becomes both the selected index and the action property index; the
            // menu is rebuilt first, so its labels are current when the index is applied.
            int index = ((EMenuItem) source).order;
            buildChartMenu();
            selectAction.setSelectedIndex(index);
            selectAction.setProperty(2, index, true);
            // Removing and then re-adding the chart panel puts it in contentPanel whether or not
            // it was shown before.
            contentPanel.remove(sidePanelHost.getChartPanel());
            sidePanelHost.getChartPanel().added(contentPanel, x, y);
            sidePanelHost.getChartPanel().updateUI();
            // Runs after the chart panel is in place, because applyMenuSelection reloads and lays
            // out that panel.
            applyMenuSelection(source);
            UiState.setAnchorX(3);//记录当前界面的状态为图表选项

            chartOptionButton.setSelected(true);
            sidePanelHost.getChartPanel().relayout();
        }

        // doLayout runs after updateUI, so controls are repositioned for the state changed above.
        contentPanel.updateUI();
        doLayout();
        sidePanelHost.refreshPane();
    }

    /**
     * Selects the text tab, shows the host's text panel in contentPanel at (x, y), removes and
     * deactivates the format and chart panels, and initialises the text panel's buttons. Sets
     * anchor 2 but not currentMode, so callers set that themselves.
     */
    public void showTextPanel(int x, int y) {
        UiState.setAnchorX(2);//记录当前界面的状态为文本选项

        textOptionButton.setSelected(true);
        shapeOptionButton.setSelected(false);
        chartOptionButton.setSelected(false);
        if (sidePanelHost.getFormatPanel() != null) {
            contentPanel.remove(sidePanelHost.getFormatPanel());
        }
        if (sidePanelHost.getChartPanel() != null) {
            contentPanel.remove(sidePanelHost.getChartPanel());
        }
        sidePanelHost.getTextPanel().added(contentPanel, x, y);
        sidePanelHost.getTextPanel().updateUI();
        if (sidePanelHost.getFormatPanel() != null) {
            sidePanelHost.getFormatPanel().deactivate();
        }
        if (sidePanelHost.getChartPanel() != null) {
            sidePanelHost.getChartPanel().deactivate();
        }
        if (sidePanelHost.getTextPanel() != null) {
            sidePanelHost.getTextPanel().initButtons();
        }

    }

    /**
     * Maps a chart element label to an edit mode on the chart, then refreshes the chart panel and
     * the chart. The label is the clicked menu item's text, or the chart button's text for any
     * other source. Fixed labels map straight to a mode. Trendline, data-label and series labels
     * are matched by rebuilding each candidate label from the chart's series and comparing
     * case-insensitively, with an encoded key stored as the handle size.
     */
    private void applyMenuSelection(Object source) {
        ChartControl chartModel = (ChartControl) this.chartModel;
        String type = null;
        if (source instanceof EMenuItem) {
            type = ((EMenuItem) source).getText();
        } else {
            type = chartOptionButton.getText();
        }
        // Any edit in progress is stopped before the mode changes.
        if (chartModel.isEditing()) {
            chartModel.stopEditing();
        }
        // Handle size 0 is the default for elements not tied to a series; branches that address a
        // series or a numbered bar or line overwrite it.
        chartModel.setHandleSize(0);//没有选中图表元素
        if (type.equalsIgnoreCase("图表区")) {
            chartModel.setEditMode(0);
            // The chart area and plot area also sync the area format from the chart's surface.
            ChartHelper.syncAreaFormat(chartModel.getSurface(), chartModel);
        } else if (type.equalsIgnoreCase("绘图区")) {
            chartModel.setEditMode(1);
            ChartHelper.syncAreaFormat(chartModel.getSurface(), chartModel);
        } else if (type.equalsIgnoreCase("图例")) {
            chartModel.setEditMode(2);
        } else if (type.equalsIgnoreCase("数值轴")) {
            chartModel.setEditMode(5);
        } else if (type.equalsIgnoreCase("分类轴")) {
            chartModel.setEditMode(6);
        } else if (type.equalsIgnoreCase("数值 (Y) 轴")) {
            chartModel.setEditMode(5);
        } else if (type.equalsIgnoreCase("数值 (X) 轴")) {
            chartModel.setEditMode(6);
        } else if (type.equalsIgnoreCase("图表标题")) {
            chartModel.setEditMode(7);
        } else if (type.equalsIgnoreCase("数值轴标题") || type.equalsIgnoreCase("数值 (Y) 轴标题")) {
            chartModel.setEditMode(8);
        } else if (type.equalsIgnoreCase("分类轴标题") || type.equalsIgnoreCase("数值 (X) 轴标题")) {
            chartModel.setEditMode(9);
        } else if (type.equalsIgnoreCase("Y轴主要网格线")) {
            chartModel.setEditMode(10);
        } else if (type.equalsIgnoreCase("X轴主要网格线")) {
            chartModel.setEditMode(11);
        } else if (type.equalsIgnoreCase("数据表")) {
            chartModel.setEditMode(12);
        } else if (type.equalsIgnoreCase("数值 (X) 轴 显示单位标志")) {
            chartModel.setEditMode(15);
        } else if (type.equalsIgnoreCase("数值轴 显示单位标志") || type.equalsIgnoreCase("数值 (Y) 轴 显示单位标志")) {
            chartModel.setEditMode(16);
        } else if (type.equalsIgnoreCase("次数值轴") || type.equalsIgnoreCase("次数值 (Y) 轴")) {
            chartModel.setEditMode(19);
        } else if (type.equalsIgnoreCase("次数值 (X) 轴") || type.equalsIgnoreCase("次分类轴")) {
            chartModel.setEditMode(20);
        } else if (type.equalsIgnoreCase("分类标志")) {
            //根据主、次坐标轴的情况设置不同的模式
            AxisDescriptor a1 = chartModel.getAuxHandles().getAxis(0);
            AxisDescriptor a2 = chartModel.getAuxHandles().getAxis(1);
            // Picks mode 6 when the first axis is visible and document attribute 58 equals 1.
            // Otherwise it picks mode 20 when a second axis exists, is visible and attribute 59
            // equals 1. If neither holds, no edit mode is set.
            if (a1.isVisible() && ChartPropertyUtil.getIntAttribute(chartModel.document, chartModel.chartIndex,
                    196608, 58, -460) == 1) {
                chartModel.setEditMode(6);
            } else if (a2 != null && a2.isVisible()
                    && ChartPropertyUtil.getIntAttribute(chartModel.document, chartModel.chartIndex, 196608,
                    59, -460) == 1) {
                chartModel.setEditMode(20);
            }

        } else if (type.equalsIgnoreCase("次数值轴标题")) {
            chartModel.setEditMode(23);
        } else if (type.equalsIgnoreCase("次数值 (X) 轴 显示单位标志")) {
            chartModel.setEditMode(24);
        } else if (type.equalsIgnoreCase("次数值轴 显示单位标志") || type.equalsIgnoreCase("次数值 (Y) 轴 显示单位标志")) {
            chartModel.setEditMode(25);
        } else if (type.equalsIgnoreCase("上涨柱线 1")) {
            chartModel.setEditMode(26);
            // Labels ending in 1 use handle size -58 and those ending in 2 use -59; high-low lines
            // and drop lines below follow the same pairing.
            chartModel.setHandleSize(-58);
        } else if (type.equalsIgnoreCase("上涨柱线 2")) {
            chartModel.setEditMode(26);
            chartModel.setHandleSize(-59);
        } else if (type.equalsIgnoreCase("下跌柱线 1")) {
            chartModel.setEditMode(27);
            chartModel.setHandleSize(-58);
        } else if (type.equalsIgnoreCase("下跌柱线 2")) {
            chartModel.setEditMode(27);
            chartModel.setHandleSize(-59);
        } else if (type.equalsIgnoreCase("Y轴次要网格线")) {
            chartModel.setEditMode(30);
        } else if (type.equalsIgnoreCase("X轴次要网格线")) {
            chartModel.setEditMode(31);
        } else if (type.indexOf("趋势线") != -1 && type.indexOf("公式") != -1) {
            int selectRank[] = ChartUtil.getTrendlineKeys(chartModel.document, chartModel.chartIndex);
            ArrayList tendArr = chartModel.getAuxHandles().getTrendlines();
            // Reuses a shared text buffer, which is cleared at the start of each iteration.
            StringBuffer buffer = ChartColors.textBuffer;
            int trendCount = tendArr.size();
            for (int i = 0; i < trendCount; i++) {
                buffer.setLength(0);
                int key = selectRank[i];
                // A trendline key holds the series in its upper 16 bits and the trendline number
                // in its lower 16 bits, shown one-based: key 0x00020001 builds the label of series
                // 2, then the trendline word, 2 and the formula word.
                buffer.append(chartModel.getSeriesLabel(key >> 16, 3, true));
                buffer.append(" ");
                buffer.append("趋势线");
                buffer.append(" ");
                buffer.append((key & 0xFFFF) + 1);
                buffer.append(" ");
                buffer.append("公式");
                ChartSeriesItem handle = (ChartSeriesItem) tendArr.get(i);
                int rank = handle.getRank();
                if (type.equalsIgnoreCase(buffer.toString()) && rank == key) {
                    rank = handle.getRank();
                    // Both halves of the rank are raised by one to form the handle size: rank
                    // 0x00020001 gives 0x00030002.
                    key = ((rank >> 16) + 1 << 16) + (rank & 0xFFFF) + 1;
                    chartModel.setHandleSize(key);
                    chartModel.setEditMode(32);
                    break;
                }
            }
        } else if (type.contains("趋势线")) {
            // Plain trendline labels are built the same way without the formula suffix and select
            // mode 21.
            int selectRank[] = ChartUtil.getTrendlineKeys(chartModel.document, chartModel.chartIndex);
            ArrayList tendArr = chartModel.getAuxHandles().getTrendlines();
            StringBuffer buffer = ChartColors.textBuffer;
            int trendCount = tendArr.size();
            for (int i = 0; i < trendCount; i++) {
                buffer.setLength(0);
                int key = selectRank[i];
                buffer.append(chartModel.getSeriesLabel(key >> 16, 3, true));
                buffer.append(" ");
                buffer.append("趋势线");
                buffer.append(" ");
                buffer.append((key & 0xFFFF) + 1);
                ChartSeriesItem handle = (ChartSeriesItem) tendArr.get(i);
                int rank = handle.getRank();
                // Unlike the formula branch, this loop does not stop at a match, so if several
                // entries match, the last one sets the handle size.
                if (type.equalsIgnoreCase(buffer.toString()) && rank == key) {
                    rank = handle.getRank();
                    key = ((rank >> 16) + 1 << 16) + (rank & 0xFFFF) + 1;
                    chartModel.setHandleSize(key);
                    chartModel.setEditMode(21);
                }
            }
        } else if (type.equalsIgnoreCase("系列轴")) {
            chartModel.setEditMode(33);
        } else if (type.equalsIgnoreCase("系列轴标题")) {
            chartModel.setEditMode(34);
        } else if (type.equalsIgnoreCase("系列轴主要网格线")) {
            chartModel.setEditMode(35);
        } else if (type.equalsIgnoreCase("系列轴次要网格线")) {
            chartModel.setEditMode(36);
        } else if (type.equalsIgnoreCase("基底")) {
            chartModel.setEditMode(37);
        } else if (type.equalsIgnoreCase("背景墙")) {
            chartModel.setEditMode(38);
        } else if (type.equalsIgnoreCase("侧面墙")) {
            chartModel.setEditMode(39);
        } else if (type.equalsIgnoreCase("背面墙")) {
            chartModel.setEditMode(40);
        } else if (type.equalsIgnoreCase("高低点连线 1")) {
            chartModel.setEditMode(41);
            chartModel.setHandleSize(-58);
        } else if (type.equalsIgnoreCase("高低点连线 2")) {
            chartModel.setEditMode(41);
            chartModel.setHandleSize(-59);
        } else if (type.equalsIgnoreCase("垂直线 1")) {
            chartModel.setEditMode(44);
            chartModel.setHandleSize(-58);
        } else if (type.equalsIgnoreCase("垂直线 2")) {
            chartModel.setEditMode(44);
            chartModel.setHandleSize(-59);
        } else if (type.equalsIgnoreCase("次Y轴主要网格线")) {
            chartModel.setEditMode(45);
        } else if (type.equalsIgnoreCase("次X轴主要网格线")) {
            chartModel.setEditMode(46);
        } else if (type.equalsIgnoreCase("次Y轴次要网格线")) {
            chartModel.setEditMode(47);
        } else if (type.equalsIgnoreCase("次X轴次要网格线")) {
            chartModel.setEditMode(48);
        } else if (type.indexOf("数据标签") != -1) {
            // For each item id, compares the series label followed by the data-label word against
            // the trimmed menu label.
            int selectRank[] = ChartUtil.getItemIds(chartModel.document, chartModel.chartIndex);
            int key = -1;
            for (int i = 0, count = selectRank.length; i < count; i++) {
                String tempStr = new StringBuilder().append(
                        chartModel.getSeriesLabel(selectRank[i], 3, true)).append(" ").append("数据标签").toString();
                if (type.trim().equalsIgnoreCase(tempStr.trim())) {
                    // The handle key puts the one-based id in the upper 16 bits: id 4 gives 5 <<
                    // 16 = 327680.
                    key = selectRank[i] + 1;
                    key <<= 16;
                    chartModel.setHandleSize(key);
                    int bound = chartModel.getAuxHandles().getRenderers().size();
                    for (int s = 0; s < bound; s++) {
                        // The first renderer that reports this key as visible becomes the selected
                        // renderer.
                        if (((AbstractCellRenderer) chartModel.getAuxHandles().getRenderers().get(s)).isSeriesVisible(key)) {
                            chartModel.selectRenderer(s);
                            break;
                        }
                    }
                    chartModel.setLabelKey(key);
                    chartModel.refreshLabels();
                    chartModel.setEditMode(17);
                    break;
                }
                // Reaching the last id without a match falls back to the chart area mode; with no
                // ids at all, the edit mode is left unchanged.
                if (i == count - 1) {
                    chartModel.setEditMode(0);
                    type = "图表区";
                }
            }
        } else {
            // Any remaining label is treated as a series name made of the series prefix and the
            // series label; on a match, that series is selected with mode 13 and its format is
            // synced.
            int selectRank[] = ChartUtil.getItemIds(chartModel.document, chartModel.chartIndex);
            int key = -1;
            for (int i = 0, count = selectRank.length; i < count; i++) {
                String tempStr = new StringBuilder(
                        "系列 ").append(chartModel.getSeriesLabel(selectRank[i], 1)).toString();
                if (type.trim().equalsIgnoreCase(tempStr.trim())) {
                    key = selectRank[i] + 1;
                    key <<= 16;
                    chartModel.setHandleSize(key);
                    int bound = chartModel.getAuxHandles().getRenderers().size();
                    for (int s = 0; s < bound; s++) {
                        AbstractCellRenderer r = (AbstractCellRenderer) chartModel.getAuxHandles().getRenderers().get(
                                s);
                        if (r.isSeriesVisible(key)) {
                            chartModel.selectRenderer(s);
                            break;
                        }
                    }
                    // Series selection is set before the edit mode and updated after it, and the
                    // series format is synced last.
                    chartModel.getAuxHandles().selectSeries(key);
                    chartModel.setEditMode(13);
                    chartModel.getAuxHandles().updateSeriesSelection();
                    ChartHelper.syncSeriesFormat(chartModel.getSurface(), chartModel, 13, key);
                    break;
                }
                if (i == count - 1) {
                    chartModel.setEditMode(0);
                    type = "图表区";
                }
            }
        }
        //刷新任务窗格
        sidePanelHost.getChartPanel().reloadElement();
        // The chart panel is reloaded, rebuilt and laid out in this order, so it shows the new
        // element before the chart is refreshed and repainted.
        sidePanelHost.getChartPanel().deactivate();
        sidePanelHost.getChartPanel().rebuild();
        sidePanelHost.getChartPanel().initButtons();
        sidePanelHost.getChartPanel().updateControls();
        sidePanelHost.getChartPanel().relayout();
        ChartUtils.refresh(chartModel);
        // The displayed element name comes from the chart's fill mode and handle size as they
        // stand after the changes above.
        ChartEditUtil.showElementName(workbook, chartModel,
                ChartEditUtil.getElementName(chartModel, chartModel.getFillMode(), chartModel.getHandleSize()));
        chartModel.repaint();
    }

    public EAction getSelectAction() {
        return selectAction;
    }

    public String getChartButtonText() {
        return chartOptionButton.getText();
    }

    public ExpandableButtonMenu getChartMenu() {
        return chartMenu;
    }

    //设置图表选项按钮的宽度
    public void setChartButtonWidth(int length) {
        // Places the chart button at the strip origin with the DPI-scaled text width plus the icon
        // width, then puts the chart menu immediately after it.
        EBeanUtilities.setBounds(chartOptionButton, layoutPanel, 0, 0, UIConstants.DPIAdjust(length) +
                LayoutMetrics.iconWidth, PaneMetrics.buttonHeight);
        EBeanUtilities.setBounds(chartMenu, layoutPanel, chartOptionButton.getWidth(), 0, PaneMetrics.menuSize,
                PaneMetrics.menuSize);
    }

    /**
     * Empties this panel and takes the option buttons and chart menu out of the strip; the arrows
     * stay, and refreshLayout adds the controls back.
     */
    public void clearPanels() {
        removeAll();
        layoutPanel.remove(shapeOptionButton);
        layoutPanel.remove(textOptionButton);
        layoutPanel.remove(chartOptionButton);
        layoutPanel.remove(chartMenu);
        layoutPanel.updateUI();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int width) {
        // No minimum height is requested at any width.
        return 0;
    }

    /**
     * Removal from the task pane releases every reference through release.
     */
    @Override
    public void willBeRemoved() {
        release();
    }

    @Override
    public void hasBeenAdded() {
    }

    /**
     * Answers no information for any id.
     */
    @Override
    public Object checkInfo(int id, Object info) {
        return null;
    }

    /**
     * Static access to the tab mode shared by all instances; actionPerformed overwrites the value
     * on the next tab or menu click.
     */
    public static int getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(int currentMode) {
        ChartOptionsPanel.currentMode = currentMode;
    }
}
