package app.ui.sheetselect;

import emo.interfaces.spreadsheet.SheetModel2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress window of a sheet export or split. The worker thread reports each step with
 * setProgress and polls isCancelled; the window closes itself once the last step is reached.
 */
public class ExportProgressDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JProgressBar bar;
    private final JLabel message;
    private final int maximum;
    private volatile boolean cancelled;

    /**
     * @param toFiles true when each part is written to its own file, false when parts are added
     *        as sheets of the same book
     */
    public ExportProgressDialog(Frame owner, boolean modal, boolean toFiles, int min, int max) {
        super(owner, toFiles ? "\u5bfc\u51fa" : "\u62c6\u5206", modal);
        this.maximum = max;
        this.bar = new JProgressBar(min, Math.max(min, max));
        this.bar.setStringPainted(true);
        this.message = new JLabel(" ");
        JButton cancel = new JButton("\u53d6\u6d88");
        cancel.addActionListener(e -> cancel());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(this.message, BorderLayout.NORTH);
        content.add(this.bar, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setSize(360, 140);
        setLocationRelativeTo(owner);
    }

    private void cancel() {
        this.cancelled = true;
        dispose();
    }

    /**
     * Whether the user cancelled; the worker stops before its next step once this is true.
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Moves the bar to value; may be called from any thread. Reaching the maximum closes the window.
     */
    public void setProgress(int value) {
        SwingUtilities.invokeLater(() -> {
            this.bar.setValue(value);
            if (value >= this.maximum) {
                dispose();
            }
        });
    }

    /**
     * Shows text above the bar, such as the folder the output goes to.
     */
    public void setMessage(String text) {
        SwingUtilities.invokeLater(() -> this.message.setText(text == null || text.isEmpty() ? " " : text));
    }

    /**
     * Names the first sheet added to the book by an in-book split.
     */
    public void setFirstSheet(SheetModel2 sheet) {
        setMessage(sheet == null ? null : sheet.getName());
    }
}
