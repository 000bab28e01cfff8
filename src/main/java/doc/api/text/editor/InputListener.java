package doc.api.text.editor;

/**
 * Listens to the input method of a text editor; reset drops what it holds.
 */
public interface InputListener {

    void reset();
}
