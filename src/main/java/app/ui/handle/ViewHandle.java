package app.ui.handle;

import app.kernel.doc.view.ContextProvider;

/**
 * Marker type that adds nothing to ContextProvider, the document handler (its document, kind and
 * disposal) that AutoFormatter is.
 */
public interface ViewHandle extends ContextProvider {

}
