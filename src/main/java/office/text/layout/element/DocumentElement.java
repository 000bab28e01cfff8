package office.text.layout.element;

import java.awt.Component;

/**
 * A component that holds a document's editor: scroll viewports auto-scroll it, and their arrow
 * buttons scroll the editor it holds.
 */
public interface DocumentElement {

    /** The editor this element holds. */
    Component getEditorComponent();

    /** Zooms the view one step by the mouse wheel: in when zoomIn is set, else out. */
    void zoomByWheel(boolean zoomIn);

    /** Turns the automatic scrolling of the element by its viewport on or off. */
    void setAutoScroll(boolean autoScroll);

    /**
     * The text the scroll bar's value tip shows while the thumb is dragged: where in the
     * document the view stands (the page, for example); null for no tip.
     */
    String getPositionText();
}
