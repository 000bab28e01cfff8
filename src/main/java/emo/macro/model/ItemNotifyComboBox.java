/*
 * A combo box listening to its own item events without acting; BeanHolder takes its ItemListener
 * descriptor.
 */
package emo.macro.model;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

class ItemNotifyComboBox
extends JComboBox
implements ItemListener {
    public ItemNotifyComboBox() {
        this.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent e) {
    }
}
