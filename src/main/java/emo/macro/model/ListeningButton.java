package emo.macro.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Sample component whose bean info lists event sets; its own action callback does nothing.
 */
class ListeningButton
extends JButton
implements ActionListener {
    public ListeningButton() {
        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
    }
}
