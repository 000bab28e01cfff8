/*
 * Offers three buttons, one row apart, that send request code 4 to the selected process with
 * argument 1, 2 or 3 for Object, Method or Stack. Nothing is shown here, and with no process the
 * buttons do nothing.
 */
package yozo.diagnostic;

import emo.ebeans.EButton;
import emo.ebeans.EPanel;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FileName: JvmtiPanel.java
 * Description: 从JVMTI获得相关信息
 */
public class JvmtiPanel extends EPanel implements ActionListener {

    private OfficeProcess process;
    private EButton objectButton;
    private EButton methodButton;
    private EButton stackButton;

    JvmtiPanel() {
        objectButton = new EButton("Object");
        objectButton.addActionListener(this);
        objectButton.added(this, 5, 5);
        
        methodButton = new EButton("Method");
        methodButton.addActionListener(this);
        // Each button sits one row height plus 10 pixels below the last: y is 5, then 15 plus one
        // row height, then 25 plus two row heights.
        methodButton.added(this, 5, 5 + 10 + LayoutMetrics.rowHeight );
        
        stackButton = new EButton("Stack");
        stackButton.addActionListener(this);
        stackButton.added(this, 5, 5 + 20 + LayoutMetrics.rowHeight * 2 );
    }

    /**
     * Only stores the process; nothing is sent until a button is pressed.
     */
    public void setProcess(OfficeProcess process) {
        this.process = process;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (process == null) {
            return;
        }

        Object source = e.getSource();
        if (source == objectButton) {
            process.request(4, 1);
        } else if (source == methodButton) {
            process.request(4, 2);
        } else if (source == stackButton) {
            process.request(4, 3);
        }
    }
}
