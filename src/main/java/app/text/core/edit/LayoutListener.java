package app.text.core.edit;

import java.util.EventListener;

/**
 * Listens to the layout of a text editor: registered with the editor's addLayoutListener, which
 * lays out in one pass and sends nothing to it.
 */
public interface LayoutListener extends EventListener {
}
