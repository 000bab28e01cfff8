package g.a9.a.menu;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Lays the scroll bar out again when its state changes.
 */
class ScrollLayoutListener implements ChangeListener {

    final ScrollBarUI2 scrollBar;

    
    ScrollLayoutListener(ScrollBarUI2 scrollBar) {
        this.scrollBar = scrollBar;
    }


    /**
     * Each change lays out the whole bar so thumb and arrows match the new value.
     */
    public void stateChanged(ChangeEvent event) {
        scrollBar.layoutContainer(scrollBar.scrollBar);
    }

}
