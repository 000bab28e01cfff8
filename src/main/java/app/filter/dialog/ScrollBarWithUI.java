/*
 * Scroll bar that installs a new TrackScrollBarUI bound to itself each time its UI is updated.
 */
package app.filter.dialog;

import javax.swing.JScrollBar;

class ScrollBarWithUI extends JScrollBar {

    final ScrollablePane owner;
    ScrollBarWithUI(ScrollablePane owner, int orientation){
        super(orientation);
        this.owner = owner;
    }

    @Override
    public void updateUI() {
        setUI(new TrackScrollBarUI(this));
    }
}
