package app.doc.attrs.command;

import sheet.edit.ActionList;

/**
 * An undoable change to the marks, shapes or attributes of a document, put on the document's undo
 * list; each subclass undoes and redoes its own change and lets go of what it holds on dispose.
 */
public abstract class AttrCommand extends ActionList {
}
