/*
 * Adds no members to DocumentView and only gives that interface another type name.
 */
package app.ui.handle;

import doc.api.DocumentView;

public interface ViewHandle extends DocumentView {

}
