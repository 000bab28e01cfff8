/*
 * Shows a thread dump of the selected process by running the JStack tool class with the java
 * binary under the install folder's Jre directory. The refresh button and each non-null process
 * change start a background thread that runs the command, collects its standard output and puts it
 * in the text area after the command line.
 */
package yozo.diagnostic;

import emo.ebeans.EButton;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.ebeans.data.ReadUtil;
import emo.product.install.InstallKit;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

/**
 * FileName: JstackPanel.java
 * Description: 限于Hopspot.
 */
public class JstackPanel extends EPanel implements ActionListener, Runnable {

    private OfficeProcess process;
    private ETextArea textArea;
    private EButton refreshButton;

    public JstackPanel(){}

    /**
     * The button is created on the first call and the text area on the first call with a non-null
     * process. A null process only empties text that already exists.
     */
    public void setProcess(OfficeProcess process) {
        this.process = process;
        if (refreshButton == null) {
            refreshButton = new EButton("Refresh");
            refreshButton.addActionListener(this);
            refreshButton.added(this, 5, 5);
        }

        this.process = process;
        if (process != null) {
            if (textArea == null) {
                textArea = new ETextArea("", 1, 1, false);
                textArea.setLimit(0);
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
        if(process != null) {
            new Thread(this).start();
        }
    }

    @Override
    public void doLayout() {
        if (textArea != null) {
            int top = LayoutMetrics.rowHeight + 5;
            textArea.getParent().getParent().setBounds(5, top, getWidth() - 10, getHeight() - top - 5);
        }
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder(256);
        int sep = '/'; // unix/linux/sunos etc.
        // OS 0 uses backslashes and wraps the java path in double quotes; every other OS uses
        // forward slashes.
        if(UIConstants.OS == 0) {
            sb.append('"');
            sep = '\\';
        }
        // 添加java命令
        sb.append(InstallKit.getInstallPath()).append("Jre").append((char)sep).
                append("bin").append((char)sep).append("java");
        
        if(UIConstants.OS == 0) {
            sb.append('"');
        }

        // 添加命令参数
        sb.append(" sun.tools.jstack.JStack ").append(process.pid);

        final String command = sb.toString();

        // The command line heads the output, so even a failed launch shows what was run.
        final StringBuilder out = new StringBuilder(16384).append(command).append('\n');
        try {

            Process prs = Runtime.getRuntime().exec(command);
            
            InputStream in = prs.getInputStream();

            // Polls every 5 ms, and a null read counts as empty. Before any data arrives, the
            // 101st empty read in a row ends the loop, after about half a second. Once data has
            // come, n drops to 2, so the third empty read in a row ends it.
            int n = 100;
            int retry = 0;
            while (true) {
                Thread.sleep(5);
                char[] data = (char[]) ReadUtil.readFile(in, 65);
                if (data == null) {
                    if(++retry > n) {
                        break;
                    }
                    continue;
                }

                n = 2;
                retry = 0;
                out.append(data);
            }

            in.close();
        } catch (Throwable e) {
            // Any failure, including a failed launch, is appended to the output instead of being
            // thrown.
            out.append(e);
        }

        textArea.setText(out.toString());
    }

    public String getText() {
        return textArea.getText();
    }
}
