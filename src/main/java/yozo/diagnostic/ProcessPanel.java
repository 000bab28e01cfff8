/*
 * Forms the top of the window: a combo box of processes found by OfficeProcess.listProcesses,
 * Refresh and Save buttons, and the tabs beneath them. Listing runs on a background thread when
 * the panel is built and on each refresh, and the first process found goes to the tabs; picking
 * another process in the box passes that one on. Save opens the report dialog for the chosen
 * process.
 */
package yozo.diagnostic;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * FileName: ProcessPanel.java
 * Description: 控制面板
 */
public class ProcessPanel extends EPanel
        implements ActionListener, Runnable {

    private EComboBox processBox;
    private EButton refreshButton, saveButton;
    private DiagnosticTabs tabs;

    public ProcessPanel() {

        processBox = new EComboBox(UIConstants.DPIAdjust(160));
        processBox.addActionListener(this);
        processBox.added(this, 5, 5, new ELabel("Acme Process:"), UIConstants.DPIAdjust(100), null);

        refreshButton = new EButton("Refresh");
        refreshButton.addActionListener(this);
        refreshButton.added(this, UIConstants.DPIAdjust(300), 5);

        saveButton = new EButton("Save...");
        saveButton.addActionListener(this);
        saveButton.added(this, UIConstants.DPIAdjust(400), 5);

        add(tabs = new DiagnosticTabs());

        // A null event counts as a refresh, so the process list is filled once when the panel is
        // built.
        actionPerformed(null);
    }

    @Override
    public void doLayout() {
        int width = getWidth();
        int height = getHeight();

        int top = LayoutMetrics.rowHeight + 10;

        tabs.setBounds(5, top, width - 10, height - top);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = (e != null) ? e.getSource() : refreshButton;

        // An event whose source is the panel itself is forwarded to the selected process as
        // request code 5 carrying the event id. Nothing is sent when no process is selected.
        if (source == ProcessPanel.this) {
            Object obj = processBox.getSelectedItem();
            if (obj != null) {
                OfficeProcess process = (OfficeProcess) obj;
                process.request(5, e.getID());
            }
        } else if (source == refreshButton) {
            new Thread(this).start();
        } else if (source == saveButton) {
            OfficeProcess process = (OfficeProcess) processBox.getSelectedItem();
            if (process != null) {
                new SaveDialog(tabs, process);
            }
        } else if (source == processBox) {
            tabs.setProcess((OfficeProcess) (processBox.getSelectedItem()));
        }
    }

    @Override
    public void run() {
        // 先枚举
        Vector v = OfficeProcess.listProcesses();
        processBox.setModel(new DefaultComboBoxModel(v));

        // An empty list hands null to the tabs, which empties the text panels.
        tabs.setProcess((v.size() > 0) ? (OfficeProcess) v.get(0) : null);
    }


}
