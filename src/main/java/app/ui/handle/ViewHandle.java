package app.ui.handle;

import app.api.model.view.DocumentView;

/**
 * Marker type that adds nothing to DocumentView.
 */
public interface ViewHandle extends DocumentView {

}
