/*
 * Hosts three tabs in a fixed order: recommended charts, all charts and templates. The constructor
 * loads the all-charts panel and passes its chart list to the recommendation browser, enabling the
 * dialog's OK button only when that list is non-empty. Each selection change first re-enables OK
 * and then refreshes only the newly selected panel. A static default-tab value, shared by every
 * instance, decides whether construction opens on the second tab.
 */
package emo.chart.dialog.wizard;
import ui.UiMetrics;

import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 图表向导选项卡：推荐图表、所有图表、图表模板
 */
public class ChartWizardTabs extends ETabbedPane implements ChangeListener {

    private FileBrowser recommendPanel; // 推荐图表面板
    private AllChartsPanel allChartsPanel; // 所有图表面板
    private TemplatePanel templatePanel; // 图表模板面板
    private ChartWizardDialog wizardDialog; // 图表向导主对话框
    /**
     * Static, so a value set through setDefaultTab carries over to every later instance. Any
     * non-zero value opens the all-charts tab; for example, 2 still selects index 1.
     */
    private static int defaultTab = 0; // 默认选中哪个标签

    /**
     * 构造函数
     */
    public ChartWizardTabs(EDialog owner) {

        super();
        setPreferredSize(new Dimension(
                UiMetrics.ChartLayoutMetrics.LayoutMetrics2.dialogWidth,
                UiMetrics.ChartLayoutMetrics.LayoutMetrics2.tabHeight));
        setFont(UIConstants.FONT);
        wizardDialog = (ChartWizardDialog) owner;

        allChartsPanel = new AllChartsPanel(wizardDialog);
        allChartsPanel.setOpaque(false);

        templatePanel = new TemplatePanel(wizardDialog);
        templatePanel.setOpaque(false);

        recommendPanel = new FileBrowser(
                wizardDialog,
                UiMetrics.ChartLayoutMetrics.LayoutMetrics2.dialogWidth
                        - UIConstants.DPIAdjust(20),
                UiMetrics.ChartLayoutMetrics.LayoutMetrics2.tabHeight
                        - (int) (1.0f * UIConstants.DPIAdjust(45)), 0);

        add("推荐图表",
                recommendPanel);
        add("所有图表",
                allChartsPanel);
        add("图表模板",
                templatePanel);

        addChangeListener(this);

        // The panel must be loaded before its charts are read. The list it returns feeds both the
        // recommendation browser and the initial OK state.
        allChartsPanel.load();
        Vector charts = allChartsPanel.getCharts();
        recommendPanel.setCharts(charts);

        ((ChartWizardDialog)wizardDialog).ok
                .setEnabled((charts != null && charts.size() > 0));

        if (ChartWizardTabs.defaultTab != 0)
            setSelectedIndex(1);
    }

    protected FileBrowser getRecommendPanel() {
        return recommendPanel;
    }

    protected AllChartsPanel getAllChartsPanel() {
        return allChartsPanel;
    }

    protected TemplatePanel getTemplatePanel() {
        return templatePanel;
    }

    /**
     * Returns the all-charts panel's inner component, whatever tab is selected.
     */
    protected Component getCurrentComponent() {
        return allChartsPanel.getPanel();
    }

    public void dispose() {
        if (allChartsPanel != null) {
            allChartsPanel.release();
            allChartsPanel = null;
        }
        wizardDialog = null;
    }

    /**
     * 监听事件
     */
    public void stateChanged(ChangeEvent e) {

        ((ChartWizardDialog)wizardDialog).ok.setEnabled(true);
        // Indexes follow the order in which the tabs were added in the constructor. Any other
        // index refreshes no panel but still revalidates and repaints.
        int index = this.getSelectedIndex();
        if (index == 0) {
            recommendPanel.refresh();
        } else if (index == 1) {
            allChartsPanel.refresh();
        } else if (index == 2) {
            templatePanel.refreshPreview();
        }
        revalidate();
        repaint();
    }

    public static void setDefaultTab(int index) {
        defaultTab = index;
    }

    public static int getDefaultTab() {
        return defaultTab;
    }
}
