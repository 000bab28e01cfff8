package emo.interfaces.graphics;

/**
 * Solid content (the data of a chart, an OLE object) that tells the mediator of its sheet or
 * page when its state changes, so that the mediator repaints and updates its shape.
 */
public interface ISolidContentEvent {

    /**
     * Makes the mediator the one told of the content's state changes.
     */
    void addStateChangeListener(IShapeMediator mediator);

    /**
     * Lets go of the mediator: no one is told of the content's changes any more.
     */
    void removeStateChangeListener();
}
