/*
 * Receives toolbar info, clears it, reports visibility and applies toolbar state to a document.
 */
package doc.edit;

import emo.doors.Document2;
import emo.interfaces.graphics.IToolbarInfo;

public interface ToolbarListener
{
    void setToolbarInfo(IToolbarInfo drawtbinforw);

    void clearToolbar();

    boolean isToolbarVisible();

    void applyToolbarState(Document2 document);
}
