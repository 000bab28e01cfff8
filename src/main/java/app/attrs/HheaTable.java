package app.attrs;

import java.util.EventObject;

import sheet.edit.ActionList;

/**
 * The event a text document sends its command listener for each undoable edit it makes: the
 * document is the source, the command the edit that undoes and redoes the change.
 */
public class HheaTable extends EventObject {
    private final ActionList command;

    public HheaTable(TextDocument source, ActionList command) {
        super(source);
        this.command = command;
    }

    /** The undoable edit the document made. */
    public ActionList getCommand() {
        return command;
    }
}
