package doc.api.text.event;

/**
 * A listener on the input of a text editor that holds state of its own; release drops what it
 * holds when the editor lets it go.
 */
public interface InputListener {

    void release();
}
