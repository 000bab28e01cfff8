/*
 * Sets the enabled flag of the caret state given at construction every time an action event
 * arrives, whatever the event's source.
 */
package app.editor.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.view.text.caret.CaretState;

/**
 * 触发时启用对应项目
 */
class ButtonActionListener implements ActionListener {
    final AutoFormatAction owner;

    private final CaretState target;

    ButtonActionListener(AutoFormatAction autoFormatAction,
            CaretState item) {
        owner = autoFormatAction;
        target = item;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.setEnabledFlag(true);
    }
}
