/*
 * Builds a chart-wizard page with two check boxes, where the second is usable only while the first
 * is ticked. loadState reads both boxes from the model's isFinished and isLogScale. Each click
 * re-derives the second box's enabled state and writes its tick through setWrapText only while it
 * is usable. It then writes the first box through setUnderline and starts the model's refresh
 * task.
 */
package emo.chart.dialog.wizard;

import app.office.labels.ChartDialogLabels;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SeriesOptionPanel extends JPanel implements ActionListener {
    private ECheckBox enableCheck;
    private ECheckBox leaderCheck;
    private ChartWizardDialog dialog;

    public SeriesOptionPanel(EDialog owner) {
        this.setLayout(null);
        this.setBorder(null);
        this.dialog = (ChartWizardDialog)owner;
        int x = ChartLayoutMetrics.baseX - ChartLayoutMetrics.indent;
        x += ChartLayoutMetrics.checkOffset;
        int firstY = ChartLayoutMetrics.topY;
        // The second box sits one group height plus two row gaps below the first.
        int secondY = firstY + LayoutMetrics.groupHeight + 2 * ChartLayoutMetrics.rowGap;
        this.enableCheck = new ECheckBox(ChartDialogLabels.dataTableLabels[1], false, 'd', this.dialog, this);
        this.enableCheck.added(this, x, firstY);
        this.leaderCheck = new ECheckBox(ChartDialogLabels.dataTableLabels[2], false, 'l', this.dialog, this);
        this.leaderCheck.added(this, x, secondY);
        this.loadState();
    }

    public void loadState() {
        this.enableCheck.setSelected(this.dialog.getModel().isFinished());
        this.leaderCheck.setSelected(this.dialog.getModel().isLogScale());
        // loadState only ever disables the second box; actionPerformed is what re-enables it.
        if (!this.dialog.getModel().isFinished()) {
            this.leaderCheck.setEnabled(false);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e != null) {
            this.leaderCheck.setEnabled(this.enableCheck.isSelected());
            if (this.enableCheck.isSelected() && this.leaderCheck.isEnabled()) {
                this.dialog.getModel().setWrapText(this.leaderCheck.isSelected());
            }

            // The first box's value is written on every click, even when only the second box
            // changed.
            this.dialog.getModel().setUnderline(this.enableCheck.isSelected());
            this.dialog.getModel().startRefreshTask();
        }

    }

    public void release() {
        if (this.enableCheck != null) {
            this.remove(this.enableCheck);
            this.enableCheck = null;
        }

        if (this.leaderCheck != null) {
            this.remove(this.leaderCheck);
            this.leaderCheck = null;
        }

        this.dialog = null;
    }
}
