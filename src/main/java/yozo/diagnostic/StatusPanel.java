/*
 * Shows the selected process's current status as text fetched with request code 2. The refresh
 * button and each non-null process change fetch it on a background thread; a null process empties
 * any existing text.
 */
package yozo.diagnostic;

import emo.ebeans.EButton;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FileName: StatusPanel.java
 * Description: 程序当前状态。
 */

public class StatusPanel extends EPanel
        implements ActionListener, Runnable {

    private OfficeProcess process;
    private ETextArea textArea;
    private EButton refreshButton;

    public StatusPanel() {
    }

    /**
     * The button is created on the first call, and the text area on the first non-null process;
     * both are reused afterwards.
     */
    public void setProcess(OfficeProcess process) {
        if (refreshButton == null) {
            refreshButton = new EButton("Refresh");
            refreshButton.addActionListener(this);
            refreshButton.added(this, 5, 5);
        }

        this.process = process;
        if (process != null) {
            if(textArea == null) {
                textArea = new ETextArea("", 1, 1, false);
                textArea.added(this, 5, 5, null, 0, null);
                textArea.setMode(-1);
            }

            actionPerformed(null);
        } else if (textArea != null) {
            textArea.setText("");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (process != null) {
            new Thread(this).start();
        }
    }

    @Override
    public void doLayout() {
        // Before any process arrives the panel holds only the button, so there is nothing to size.
        if (textArea != null) {
            int top = LayoutMetrics.rowHeight + 5;
            textArea.getParent().getParent().setBounds(5, top, getWidth() - 10, getHeight() - top - 5);
        }
    }

    @Override
    public void run() {
        // The reply is cast to String and shown as returned.
        String text = (String) process.request(2, null);
        textArea.setText(text);
    }

    public String getText() {
        return textArea.getText();
    }
}
