/*
 * Hosts the trend-line options in a scroll pane: a toggle button at the top and, while it is
 * selected, a TrendLinePanel2 detail area. refresh binds axis settings into the detail area, then
 * attaches or removes it; the toggle's action does the same and then resizes. The expanded state
 * is kept in the shared UiState italic flag, which refresh reads to re-select the toggle. doLayout
 * resizes the detail area to the chosen width first and then sizes the content from its height.
 */
package app.chart.axis;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * 图表趋势线设置任务窗格。
 *
 * <p>该面板负责承载趋势线显示开关及详细参数区域，通过 {@link TrendLinePanel2}
 * 提供具体的趋势线配置项，统一管理布局与滚动。</p>
 */
public class TrendLinePanel extends EPanel implements ITaskPanel, ActionListener {

    private AppContext2 system;

    private EPanel contentPanel;
    private JScrollPane scrollPane;
    /** 显示/隐藏详细配置的切换按钮。 */
    private ToggleButton showCheckBox;

    /** 实际的趋势线配置面板。 */
    private TrendLinePanel2 trendContent;

    private ObjectTaskPane owner;

    /**
     * 创建趋势线面板。
     *
     * @param system 应用上下文
     * @param owner  面板容器
     */
    public TrendLinePanel(AppContext2 system, ObjectTaskPane owner) {
        this.system = system;
        this.owner = owner;
        initComponents();
    }

    private void initComponents() {
        int x = LayoutMetrics.INSET_X;
        int y = LayoutMetrics.INSET_Y;

        contentPanel = new EPanel();
        contentPanel.added(this, x, y);
        scrollPane = new ScrollPane(contentPanel);
        add(scrollPane);
        // The scroll pane is added to this panel, then bounded relative to contentPanel using its
        // own current size.
        EBeanUtilities.setBounds(scrollPane, contentPanel, x, y, scrollPane.getWidth(), scrollPane.getHeight());

        if (showCheckBox == null) {
            showCheckBox = new ToggleButton("趋势线选项", null, false);
        }
        showCheckBox.setActive(true);
        showCheckBox.added(contentPanel, 0, 0);
        showCheckBox.addActionListener(this);
        // The toggle starts selected, after UiState's row index is set to 4.
        UiState.setRowIndex(4);
        showCheckBox.setSelected(true);

        // The detail area is created once; refresh rebinds it and never replaces it.
        trendContent = new TrendLinePanel2(true, system, owner);
    }

    /**
     * 使用最新的轴配置刷新趋势线选项内容。
     *
     * @param axisSettings 当前轴配置
     */
    public void refresh(AxisSettings axisSettings) {
        if (UiState.isItalic()) {
            showCheckBox.setSelected(true);
        }
        if (trendContent != null) {
            trendContent.bindModel(axisSettings);
        }
        updateVisibility();
    }

    /**
     * 根据选中状态重新布局滚动区域和内容面板。
     */
    @Override
    public void doLayout() {
        int x = 0, y = 0;

        // contentPanel first takes this panel's size, so the scroll pane can be sized from it
        // before the content sizing below.
        contentPanel.setSize(getWidth(), getHeight());
        scrollPane.setSize(contentPanel.getWidth() - LayoutMetrics.WIDTH_MARGIN, contentPanel.getHeight() - LayoutMetrics.HEIGHT_MARGIN);

        int hUint = 0, wUint = 0;
        // Expanded uses units of 308 by 328 scaled, collapsed uses 122 by 142.
        if (showCheckBox.isSelected()) {
            hUint = UIConstants.DPIAdjust(308);
            wUint = UIConstants.DPIAdjust(328);
        } else {
            hUint = UIConstants.DPIAdjust(122);
            wUint = UIConstants.DPIAdjust(142);
        }

        // The content is never narrower than the width unit; a 200-wide panel, for example, gets
        // 328 scaled when expanded. resizeLayout runs first so that getContentHeight reflects that
        // width.
        int panelWidth = contentPanel.getWidth() <= wUint ? wUint : contentPanel.getWidth();
        trendContent.resizeLayout(panelWidth);
        // When collapsed, the content holds only the toggle row: INSET_Y plus metric13.
        int panelHeight = showCheckBox.isSelected() ? trendContent.getContentHeight()
            : LayoutMetrics.INSET_Y + SizeConstants.metric13;

        // The Swing values 20 and 30 are VERTICAL_SCROLLBAR_AS_NEEDED and
        // HORIZONTAL_SCROLLBAR_AS_NEEDED.
        scrollPane.setVerticalScrollBarPolicy(20);
        scrollPane.setHorizontalScrollBarPolicy(30);

        // When the content is at least as tall as the panel, hUint, which serves as the preferred
        // width, shrinks by LEFT_MARGIN.
        hUint = panelHeight >= contentPanel.getHeight() ? hUint - LayoutMetrics.LEFT_MARGIN : hUint;

        contentPanel.setSize(panelWidth, panelHeight);
        contentPanel.setPreferredSize(new Dimension(hUint, panelHeight));
        // The toggle is 46 scaled units narrower than the content.
        showCheckBox.setSize(panelWidth - UIConstants.DPIAdjust(46), SizeConstants.metric13);
    }

    /**
     * 调整趋势线详细面板的显示状态。
     *
     * <p>当开关选中时展示 {@link TrendLinePanel2}，否则仅保留开关按钮，并记录开关状态。</p>
     */
    private void updateVisibility() {
        int x = 0, y = 0;
        EBeanUtilities.setBounds(showCheckBox, contentPanel, x, y, contentPanel.getWidth() - LayoutMetrics.LEFT_MARGIN,
            SizeConstants.metric13);

        // The state is recorded in UiState so the next refresh restores it.
        if (showCheckBox.isSelected()) {
            UiState.setItalic(true);
            EBeanUtilities.added(trendContent, contentPanel, x, y, contentPanel.getWidth(),
                trendContent.getContentHeight());
        } else {
            UiState.setItalic(false);
            contentPanel.remove(trendContent);
        }
        contentPanel.updateUI();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        updateVisibility();
        doLayout();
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

    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object value) {
        return null;
    }
}
