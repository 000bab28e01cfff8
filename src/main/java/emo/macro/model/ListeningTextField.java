package emo.macro.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * Sample component whose bean info lists event sets; its own action callback does nothing.
 */
class ListeningTextField
extends JTextField
implements ActionListener {
    public ListeningTextField() {
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
