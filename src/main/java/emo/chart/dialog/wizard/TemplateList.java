/*
 * Icon list of chart template names, each added with the same icon. Selections made through
 * setSelectedIndex are passed on to the wizard dialog, and a plain left double-click is ignored
 * while nothing is selected.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;

import emo.ebeans.EDialog;
import emo.file.io.newbook.IconPanel;
import emo.system.ImageLoader;

import java.awt.event.MouseEvent;

public class TemplateList extends IconPanel {

    private String[] templateNames;// 模板名字数组
    private ChartWizardDialog wizardDialog;// 图表向导所在的主对话框

    public TemplateList(EDialog owner, String[] templateNames) {
        super(LayoutMetrics.listWidth,
                LayoutMetrics.listHeight, true, owner);
        this.templateNames = templateNames;
        wizardDialog = (ChartWizardDialog) owner;
        addTemplates();
    }

    /**
     * 选中指定项并通知对话框
     */
    @Override
    public void setSelectedIndex(int index) {

        // Negative indexes stop here, so they never reach the dialog. Otherwise the dialog gets
        // the index the superclass actually kept.
        if (index < 0)
            return;

        super.setSelectedIndex(index);
        wizardDialog.setUserSelectIndex(getSelectedIndex());
        requestFocus();
    }

    @Override
    public void setBorderPainted(boolean b) {
    }

    @Override
    public void adjustRowHeight(boolean complete) {
        super.adjustRowHeight(complete);
        // Rows are fixed at one fifth of the list height, replacing the superclass value, so the
        // list height holds five rows.
        rowHeight = LayoutMetrics.listHeight / 5;
    }

    private void addTemplates() {
        if (templateNames != null)
            for (int i = 0; i < templateNames.length; i++)
                addItem(ImageLoader.getIcon(2345), templateNames[i]);
    }

    /**
     * 未选中任何项时忽略左键双击
     */
    @Override
    protected void processMouseEvent(MouseEvent evt) {
        if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
            if (evt.getClickCount() == 2) {
                // The modifiers must equal the left-button mask exactly, so a double-click with a
                // modifier key held still goes through.
                if (evt.getModifiers() == MouseEvent.BUTTON1_MASK) {
                    if (super.getSelectedIndex() == -1) {
                        return;
                    }
                }
            }
        }
        super.processMouseEvent(evt);
    }

}
