/*
 * Scroll pane that always shows its vertical bar and shows the horizontal bar only when needed;
 * both bars are ScrollBarWithUI, so they paint through TrackScrollBarUI.
 */
package app.filter.dialog;

import java.awt.Component;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ScrollablePane extends JScrollPane {

    final MainFrame owner;

    public ScrollablePane(MainFrame owner, Component view, int dp) {
        super(view , JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.owner = owner;
        // Steps scale with dp: with dp 2, one unit scrolls 2 and one block 20.
        getVerticalScrollBar().setUnitIncrement(1 * dp);
        getVerticalScrollBar().setBlockIncrement(10 * dp);
    }

    @Override
    public JScrollBar createVerticalScrollBar() {
        return new ScrollBarWithUI(this, JScrollBar.VERTICAL);
    }

    @Override
    public JScrollBar createHorizontalScrollBar() {
        return new ScrollBarWithUI(this, JScrollBar.HORIZONTAL);
    }


}
