/*
 * Shows basic facts about the selected process: pid, VM version, JVM arguments and system
 * properties. Each non-null process starts a background thread that builds the text and puts it in
 * the text area; null empties the area instead.
 */
package yozo.diagnostic;

import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;

import office.shell.OfficeProcess;

import java.awt.Component;

/**
 * FileName: InfoPanel.java
 * Description:  显示基本信息的panel
 */
public class InfoPanel extends EPanel implements Runnable {

    private OfficeProcess process;
    private ETextArea textArea;

    InfoPanel() {

        textArea = new ETextArea("", 1, 1, false);
        textArea.added(this, 5, 5, null, 0, null);
        textArea.setMode(-1);
    }

    @Override
    public void doLayout() {
        // Sizes the text area's grandparent container, not the area itself, so it fills the panel
        // with a 5-pixel margin on every side.
        Component pane = textArea.getParent().getParent();
        pane.setBounds(5, 5, getWidth() - 10, getHeight() - 10);
    }

    public void setProcess(OfficeProcess process) {
        this.process = process;
        if (process == null) {
            textArea.setText("");
        } else {
            new Thread(this).start();
        }
    }

    public String getText() {
        return textArea.getText();
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder(8192);
        sb.append("Process: ").append(process.pid).append('\n');
        sb.append("VMVerion: ").append(process.vmVersion).append('\n');
        sb.append("VMArgs: ").append(process.jvmArgs).append('\n');
        // Request code 1 supplies the system properties, which are appended as returned.
        sb.append("SystemProperties: ").append(process.request(1, null));

        textArea.setText(sb.toString());
    }
}
