package app.text.core.edit;

/**
 * An element that a text editor holds beside its text (an object placed on the page, a group of
 * them): the editor's element methods (addElement, groupElement, resizeElement ...) take it, and the
 * text editor itself keeps none.
 */
public interface VirtualElement {
}
