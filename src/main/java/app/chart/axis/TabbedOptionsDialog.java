/*
 * Modal dialog holding a single data-label tab built on the given settings, plus a close button;
 * lastHeight is shared by all instances, passed to init and replaced by its result.
 */
package app.chart.axis;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;

import app.office.labels.ChartDialogLabels;
import ui.LayoutMetrics;
import uimetrics.chart.DialogSize;

import java.awt.Frame;

// 图表数据标签对话框
public class TabbedOptionsDialog extends EDialog {
    /**
     * Static, so each new dialog starts from the height returned by the previous init call.
     */
    private static int lastHeight = 0;
    private DataLabelPanel dataTab;
    private AxisSettings settings;

    public TabbedOptionsDialog(AxisSettings settings, int index, boolean showAll, Frame p, boolean applyNow) {
        super(p, true);
        this.settings = settings;
        setTitle(ChartDialogLabels.chartMenuLabels[2]);
        int dialogWidth = DialogSize.WIDTH + 0;
        int dialogheight = DialogSize.HEIGHT + 0;
        ETabbedPane tabbedPane = new ETabbedPane();
        dataTab = new DataLabelPanel(this, this.settings);
        tabbedPane.add("数据标签", dataTab);
        tabbedPane.setBounds(0, 0, dialogWidth, dialogheight);
        panel.add(tabbedPane);
        cancel = new EButton("关闭", panel, dialogWidth - LayoutMetrics.BUTTON_OFFSET, dialogheight + LayoutMetrics.BUTTON_GAP, this);
        lastHeight = init(lastHeight, dialogWidth, dialogheight + LayoutMetrics.BUTTON_GAP + LayoutMetrics.SMALL_GAP);
    }

    @Override
    public void extraAction() {
        if (dataTab != null) {
            dataTab.dispose();
            dataTab = null;
        }
        settings = null;
    }

}
