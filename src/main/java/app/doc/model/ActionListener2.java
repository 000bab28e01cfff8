/*
 * An EventListener with four callbacks: an executed ObjectChangeCommand, new text, a list change
 * that carries an ActionList, and an int key answered with a boolean.
 */
package app.doc.model;

import app.attrs.ObjectChangeCommand;
import sheet.edit.ActionList;

import java.util.EventListener;

public interface ActionListener2 extends EventListener {
    void commandExecuted(ObjectChangeCommand command);

    void textChanged(String text);

    void listChanged(String name, String value, long position, boolean added, ActionList actions);

    boolean handleKey(int key);
}
