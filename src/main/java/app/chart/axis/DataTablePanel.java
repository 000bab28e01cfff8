/*
 * Hosts the data-table options in a scroll pane: a collapsible toggle button at the top and, while
 * it is selected, a LevelCommand detail area below it. refreshData binds new axis settings into
 * the detail area and rebuilds the content; pressing the toggle rebuilds and then resizes. The
 * expanded state is mirrored in the shared UiState hovered flag, so refreshData re-selects the
 * toggle if it was left open. willBeRemoved releases the children, after which the panel cannot be
 * refreshed or laid out.
 */
package app.chart.axis;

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
 * 数据表选项面板。
 *
 * <p>“数据表选项”的主容器，负责管理可折叠的选项区域及其滚动容器，
 * 并委托子控件 {@link LevelCommand} 呈现细节项。</p>
 */
public class DataTablePanel extends EPanel implements ActionListener, ITaskPanel {

    private AppContext2 system;

    /** “数据表选项”折叠按钮。 */
    private ToggleButton tableCheckBox;
    /** 滚动面板的实际内容容器。 */
    private EPanel contentPanel;
    /** 可滚动的窗格，确保内容溢出时可以访问。 */
    private JScrollPane scrollPane;
    /** 数据表详细设置区。 */
    private LevelCommand detailContent;

    /**
     * 创建数据表面板并初始化子控件。
     *
     * @param system 应用上下文
     */
    public DataTablePanel(AppContext2 system) {
        this.system = system;
        initComponents();
    }

    private void initComponents() {
        int x = LayoutMetrics.INSET_X;
        int y = LayoutMetrics.INSET_Y;

        // 初始化内容容器，尺寸稍后在布局阶段修正
        contentPanel = new EPanel();
        // The content panel and the scroll pane start at the same inset and size; doLayout later
        // resizes the scroll pane to the panel minus the margins.
        EBeanUtilities.added(contentPanel, this, x, y, SizeConstants.metric31, SizeConstants.metric32);

        scrollPane = new ScrollPane(contentPanel);
        scrollPane.setBounds(x, y, SizeConstants.metric31, SizeConstants.metric32);
        // Each unit step scrolls 20 pixels on either bar.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        add(scrollPane);

        tableCheckBox = new ToggleButton("数据表选项", null, false);
        tableCheckBox.setActive(true);
        tableCheckBox.addActionListener(this);

        detailContent = new LevelCommand(this, system);
    }

    /**
     * 使用最新的轴设置刷新详细内容，并重新布局。
     *
     * @param settings 当前轴配置
     */
    public void refreshData(AxisSettings settings) {
        // Restores the expanded state left in UiState, so the detail area reappears after a
        // rebind.
        if (UiState.isHovered()) {
            tableCheckBox.setSelected(true);
        }
        if (detailContent != null) {
            detailContent.bindSettings(settings);
        }
        updateLayout();
    }

    /**
     * 根据选中状态计算内容面板的首选尺寸，并调整滚动区域与详细内容的尺寸。
     */
    @Override
    public void doLayout() {
        // When expanded, w (160 scaled) becomes the content's preferred height and the width basis
        // is 150 scaled; when collapsed, the height is 0 and the width basis is 97 scaled.
        int w = tableCheckBox.isSelected() ? UIConstants.DPIAdjust(160) : 0;

        // 根据缩放比例设置基础宽度
        int interfaceWidth;
        if (tableCheckBox.isSelected()) {
            interfaceWidth = UIConstants.DPIAdjust(150);
        } else {
            interfaceWidth = UIConstants.DPIAdjust(97);
        }

        // 计算内容所需的最小宽度和高度
        int contentWidth = Integer.max(this.getWidth(), interfaceWidth + LayoutMetrics.WIDTH_MARGIN);
        int contentHeight = Integer.max(this.getHeight(), 0 + w + LayoutMetrics.HEIGHT_MARGIN);

        // 设置主组件尺寸
        setSize(this.getWidth(), this.getHeight());

        // 设置滚动面板尺寸
        scrollPane.setSize(this.getWidth() - LayoutMetrics.WIDTH_MARGIN, this.getHeight() - LayoutMetrics.HEIGHT_MARGIN);

        // 设置内容面板的首选尺寸
        contentPanel.setPreferredSize(new Dimension(interfaceWidth, w));

        // 设置复选框尺寸
        int checkboxWidth = Integer.max(this.getWidth() - LayoutMetrics.WIDTH_MARGIN * 2, interfaceWidth - LayoutMetrics.BUTTON_MARGIN);
        tableCheckBox.setSize(checkboxWidth, LayoutMetrics.BUTTON_HEIGHT);

        // 设置详细内容的尺寸
        detailContent.updateSize(contentWidth, contentHeight);
    }

    /**
     * 禁用详细内容区。
     */
    public void disableContent() {
        detailContent.setEnabled(false);
    }

    /**
     * 根据折叠按钮的状态重组内容区。
     */
    private void updateLayout() {
        // The toggle is re-added at the top each time. When expanded, the detail area sits 19
        // scaled units below it; otherwise the detail area is removed. The UiState flag records
        // which case applied.
        tableCheckBox.added(contentPanel, 0, 0);
        if (tableCheckBox.isSelected()) {
            UiState.setHovered(true);
            detailContent.added(contentPanel, 0, UIConstants.DPIAdjust(19));
        } else {
            UiState.setHovered(false);
            contentPanel.remove(detailContent);
        }
        contentPanel.updateUI();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Rebuilding first means the detail area is attached or removed before doLayout resizes
        // it.
        updateLayout();
        doLayout();
    }

    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public int getMinHeight(int minWidth) {
        return 0;
    }

    @Override
    public void willBeRemoved() {
        // Clears the references and detaches the listener, so refreshData, doLayout or
        // disableContent must not run afterwards.
        system = null;
        contentPanel = null;
        scrollPane = null;
        if (tableCheckBox != null) {
            tableCheckBox.removeActionListener(this);
            tableCheckBox = null;
        }
        detailContent = null;
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object info) {
        return null;
    }
}
