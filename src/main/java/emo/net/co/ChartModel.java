package emo.net.co;

/**
 * Listener of a shared spreadsheet's changes from other users (ObjectStateController is one):
 * told when shared data of a document changes and when another user's selection changes.
 */
public interface ChartModel {

    /**
     * Shared data of doc changed. handle is the source, model the kind of data (0 and 1: linked
     * data, carried in data as {String key, Object value}), name the user it came from.
     */
    void onDataChanged(emo.doors.DocumentModel doc, Object handle, int model, String name, Object data);

    /**
     * Another user's selection in doc changed; add is true when it was added, flags the view mode
     * bits it is shown with.
     */
    void onSelectionChanged(emo.doors.DocumentModel doc, Object handler, boolean add, int flags);
}
