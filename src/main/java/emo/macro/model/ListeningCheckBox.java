package emo.macro.model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Sample component whose bean info lists event sets; its own item callback does nothing.
 */
class ListeningCheckBox
extends JCheckBox
implements ItemListener {
    public ListeningCheckBox() {
        this.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
    }
}
