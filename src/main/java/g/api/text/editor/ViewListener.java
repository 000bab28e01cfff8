package g.api.text.editor;

import java.util.EventListener;

/**
 * Told of the events of a document view (DocumentPanel.fireViewEvent): the type says what
 * happened to the view.
 */
public interface ViewListener extends EventListener {

	void onEvent(int type);
}
