/*
 * Builds a null-layout panel with a list of preset names, a preview and six content checkboxes,
 * all bound to one ViewSettings obtained from the provider. The constructor lays out the controls,
 * and then loadState copies the level and six flags from the settings into them. After that the
 * data flows the other way: each list selection or checkbox click writes its value into the same
 * settings object, hands it to the preview and repaints it. Checkbox clicks also keep the dialog's
 * OK button enabled only while at least one box is checked.
 */
package emo.ss.dialog.format;

import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import app.panel.geometry.PrintDialogGeometry;
import app.sheet.format.ViewSettings;
import app.sheet.format.ViewSettingsProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// 预设格式选择面板：预设格式列表、预览及格式内容选项
public class CellFormatPanel extends EPanel implements ActionListener, ListSelectionListener
        {

    private EDialog dialog;
    public EList presetList;

    /** 格式内容 */
    private ECheckBox numberBox;
    private ECheckBox fontBox;
    private ECheckBox alignBox;
    private ECheckBox borderBox;
    private ECheckBox patternBox;
    private ECheckBox sizeBox;
    private FormatPreview preview; // 样式预览效果
    /**
     * The provider's settings object; loadState reads it, and every list or checkbox change writes
     * into it before the preview is refreshed.
     */
    private ViewSettings formatState;

    public CellFormatPanel(AppContext2 mf, EDialog dialog, ViewSettingsProvider provider) {
        this.dialog = dialog;
        setLayout(null);

        formatState = provider.getSettings();

        // Seventeen preset names; a name's position is the level stored through setLevel and read
        // back through getLevel.
        String simples[] = { "(无)", "简易", "经典 1", "经典 2", "经典 3", "会计 1", "会计 2", "会计 3", "会计 4", "彩色 1", "彩色 2", "彩色 3", "序列 1", "序列 2", "序列 3",
            "三维效果 1", "三维效果 2", };

        // ----样式列表----
        presetList = new EList(simples, PrintDialogGeometry.e, PrintDialogGeometry.f, true);
        presetList.added(this, PrintDialogGeometry.g, 0, new ELabel("预设格式(T):", 't'), -1, dialog);
        presetList.addListSelectionListener(this);

        // ---- 样式预览 ----
        new ETitle("预览", PrintDialogGeometry.h).added(this, PrintDialogGeometry.i, 0);
        preview = new FormatPreview(mf, provider);
        preview.added(this, PrintDialogGeometry.j, PrintDialogGeometry.k);

        // ---- 格式内容 ----
        new ETitle("格式内容", PrintDialogGeometry.m).added(this, PrintDialogGeometry.g, PrintDialogGeometry.l);
        numberBox = new ECheckBox("数值(N)", false, 'N', dialog);
        // The checkboxes form two rows of three at l + f and l + 2f, in the columns n, o and p.
        numberBox.added(this, PrintDialogGeometry.n, PrintDialogGeometry.l + LayoutMetrics.f);
        numberBox.addActionListener(this);
        fontBox = new ECheckBox("字体(F)", false, 'F', dialog);
        fontBox.added(this, PrintDialogGeometry.o, PrintDialogGeometry.l + LayoutMetrics.f);
        fontBox.addActionListener(this);
        alignBox = new ECheckBox("对齐(A)", false, 'A', dialog);
        alignBox.added(this, PrintDialogGeometry.p, PrintDialogGeometry.l + LayoutMetrics.f);
        alignBox.addActionListener(this);

        borderBox = new ECheckBox("边框(B)", false, 'B', dialog);
        borderBox.added(this, PrintDialogGeometry.n, PrintDialogGeometry.l + LayoutMetrics.f * 2);
        borderBox.addActionListener(this);
        patternBox = new ECheckBox("图案(P)", false, 'P', dialog);
        patternBox.added(this, PrintDialogGeometry.o, PrintDialogGeometry.l + LayoutMetrics.f * 2);
        patternBox.addActionListener(this);
        sizeBox = new ECheckBox("宽度/高度(W)", false, 'W', dialog);
        sizeBox.added(this, PrintDialogGeometry.p, PrintDialogGeometry.l + LayoutMetrics.f * 2);
        sizeBox.addActionListener(this);

        // Called last, once every checkbox exists, because it sets all of them.
        loadState();
    }

    /**
     * Each box is paired with one ViewSettings flag, and actionPerformed writes the same pairs
     * back, so the two methods must stay in step.
     */
    private void loadState() {
        presetList.setSelectedIndex(formatState.getLevel());

        numberBox.setSelected(formatState.isShowGrid());
        fontBox.setSelected(formatState.isShowHeaders());
        alignBox.setSelected(formatState.isShowFormulas());
        borderBox.setSelected(formatState.isShowValues());
        patternBox.setSelected(formatState.isAutoFit());
        sizeBox.setSelected(formatState.isShowComments());
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == numberBox) {
            formatState.setShowGrid(numberBox.isSelected());
        }

        if (source == fontBox) {
            formatState.setShowHeaders(fontBox.isSelected());
        }

        if (source == alignBox) {
            formatState.setShowFormulas(alignBox.isSelected());
        }

        if (source == borderBox) {
            formatState.setShowValues(borderBox.isSelected());
        }

        if (source == patternBox) {
            formatState.setAutoFit(patternBox.isSelected());
        }

        if (source == sizeBox) {
            formatState.setShowComments(sizeBox.isSelected());
        }

        // Runs whatever the source: with all six boxes cleared the OK button is disabled, and
        // checking any one box re-enables it.
        if (!numberBox.isSelected() && !fontBox.isSelected() && !alignBox.isSelected() && !borderBox.isSelected() && !patternBox.isSelected()
                && !sizeBox.isSelected()) {
            ((EDialog)dialog).ok.setEnabled(false);
        } else {
            ((EDialog)dialog).ok.setEnabled(true);
        }
        // The preview receives the updated settings before the repaint, so the repaint shows them.
        preview.update(formatState);
        preview.repaint();
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == presetList) {
            formatState.setLevel(presetList.getSelectedIndex());
            preview.update(formatState);
            preview.repaint();
        }
    }

    /**
     * Returns the preview's settings rather than formatState, so callers see what the preview last
     * received through update.
     */
    ViewSettings getState() {
        return preview.getSettings();
    }
}
