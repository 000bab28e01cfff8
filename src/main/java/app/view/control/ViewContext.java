package app.view.control;

/**
 * The view whose selected object a property grid shows: the element selected in it and the class
 * its properties are read from.
 */
public interface ViewContext {

    /** The class whose properties the grid lists for the selected element. */
    Class getObjectClass();

    /** The element selected in the view. */
    DoorsElement getObject();
}
