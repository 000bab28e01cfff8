package emo.system;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The progress shown in the status bar of a context while a long task runs (recalculation,
 * import, repagination): a bar between a minimum and a maximum and the text of the task. It
 * shows when started and hides once the value reaches the maximum.
 */
public class ProgressPanel extends JPanel {

    private final JProgressBar bar = new JProgressBar();
    private final JLabel label = new JLabel();
    /** Set while the task runs on the event thread, so the bar is painted at once on each step. */
    private boolean paintNow;

    public ProgressPanel() {
        super(new BorderLayout(4, 0));
        add(label, BorderLayout.WEST);
        add(bar, BorderLayout.CENTER);
        setVisible(false);
    }

    /**
     * Starts a task: the range, the colours of the bar and its ground, the text drawn on the bar,
     * whether the bar only shows activity (no amount), and the text of the task.
     */
    public void start(int min, int max, Color fg, Color bg, String barText, boolean indeterminate, String message) {
        bar.setMinimum(min);
        bar.setMaximum(max);
        bar.setValue(min);
        bar.setForeground(fg);
        bar.setBackground(bg);
        bar.setString(barText);
        bar.setStringPainted(barText != null && barText.length() > 0);
        bar.setIndeterminate(indeterminate);
        label.setText(message);
        paintNow = false;
        setVisible(true);
    }

    /** The task holds the event thread: from now on each step paints the bar at once. */
    public void deferRepaints() {
        paintNow = true;
    }

    /** Moves the bar; at the maximum the task is over and the panel hides. */
    public void setValue(int value) {
        bar.setValue(value);
        if (value >= bar.getMaximum()) {
            paintNow = false;
            setVisible(false);
        } else if (paintNow && isShowing()) {
            bar.paintImmediately(0, 0, bar.getWidth(), bar.getHeight());
        }
    }

}
