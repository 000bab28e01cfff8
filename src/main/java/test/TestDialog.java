/*
 * A modal test dialog. show wraps a caller's panel in a white 400 by 260 area with an OK button,
 * and any action on that button closes the dialog. getIndex returns the integer in a text field's
 * text, or 0.
 */
package test;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETextField;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 *  测试用的对话框响应
 */
public class TestDialog extends EDialog implements ActionListener {

    public static void show(Frame frame, JPanel panel) {
        show(frame, panel, null);
    }

    public static void show(Frame frame, JPanel panel, String title) {
        // A null panel opens nothing, and a null frame falls back to the current main frame.
        if (panel == null) {
            return;
        }
        frame = frame == null ? MainProcess.getFrame() : frame;
        TestDialog td = new TestDialog(frame, panel, null, title);
    }

    public static int getIndex(Frame frame) {
        frame = frame == null ? MainProcess.getFrame() : frame;
        String s = new ETextField().getText();
        // Empty or non-numeric text yields 0, so callers cannot tell it apart from a real 0.
        if (s == null || s.length() <= 0) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.close();
    }

    private TestDialog(Frame frame, JPanel panel, ETextField field, String title) {
        super(frame, true);
        if (panel != null) {
            this.setTitle(title == null ? "Test Dialog" : title);
            panel.setFocusable(true);
            panel.setBounds(0, 0, 400, 260);
            panel.setBackground(Color.white);
            this.panel.add(panel);
        } else {
            this.setTitle("Set Index");
            field.added(this.panel, 5, 5, null, 0, this);
        }
        ok = new EButton("确定");
        ok.added(this.panel, 320, 275);
        ok.addActionListener(this);
        // Base init with -1 as id and a 400 by 300 size; the OK button at 320, 275 lies in the
        // strip below the 260-high panel.
        init(-1, 400, 300);
        this.show();
    }
}
