/*
 * Wraps one chart settings panel in a single tab sized from layout metrics. The wizard dialog can
 * reach that panel, refresh it, or detach and release it through dispose.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;

import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import app.office.labels.ChartDialogLabels;

import java.awt.Dimension;

/**
 * 图表设置选项卡
 */
public class ChartTabPane extends ETabbedPane {

    private ChartSettingsPanel chartPanel; // 图表属性配置面板
    private ChartWizardDialog wizardDialog; // 图表向导主对话框

    /**
     * The owner must be a ChartWizardDialog, or the cast throws ClassCastException; the settings
     * panel is built against that dialog.
     */
    public ChartTabPane(EDialog panel) {

        super();
        setPreferredSize(new Dimension(LayoutMetrics.tabPaneWidth, LayoutMetrics.tabPaneHeight));
        setFont(UIConstants.FONT);
        wizardDialog = (ChartWizardDialog) panel;
        chartPanel = new ChartSettingsPanel(wizardDialog);
        chartPanel.setOpaque(false);
        this.add(ChartDialogLabels.positionLabels[0], chartPanel);
    }

    protected void refreshChart() {
        chartPanel.refresh();
    }

    protected ChartSettingsPanel getChartPanel() {
        return chartPanel;
    }

    public void dispose() {
        if (chartPanel != null) {
            this.remove(chartPanel);
            chartPanel.release();
            chartPanel = null;
        }
        wizardDialog = null;
    }
}
