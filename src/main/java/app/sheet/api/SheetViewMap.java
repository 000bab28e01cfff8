/*
 * Holds SheetView entries, read by index or by name, or found by key and role.
 */
package app.sheet.api;

public interface SheetViewMap {
    Object getOwner();

    int viewCount();

    SheetView getViewAt(int index);

    SheetView getViewByName(String name);

    SheetView findView(String key, String role);
}
