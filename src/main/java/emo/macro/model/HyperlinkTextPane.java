/*
 * A text pane registered as its own, empty hyperlink listener; BeanHolder reads its event sets by
 * introspection.
 */
package emo.macro.model;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkTextPane
extends JTextPane
implements HyperlinkListener {
    public HyperlinkTextPane() {
        this.addHyperlinkListener(this);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
    }
}
