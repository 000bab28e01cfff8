package office.text.layout.element;

/**
 * A component that holds a document's editor: scroll viewports auto-scroll it, and their arrow
 * buttons scroll the editor it holds.
 */
public interface DocumentElement {

    /** The editor this element holds. */
    Object getContent();
}
