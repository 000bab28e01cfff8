package emo.interfaces.ss.ma;

/**
 * The named custom views of a workbook as the macro object model sees them: each view keeps
 * the display settings of the sheets under its name, and showing it restores them.
 * app.sheet.viewdialog.SheetViewDialog implements it.
 */
public interface ViewRegistry {

    /**
     * Saves the current display settings as a view of that name, replacing one of the same name.
     *
     * @param refreshFlag whether the view keeps the filter settings too
     */
    void addNamedView(String viewName, boolean refreshFlag);

    /** Shows the view of that name. */
    void selectView(String viewName);

    void deleteNamedView(String viewName);

    void deleteAllViews();

    int getViewCount();

    /** @return the names of the views, in the order they were added */
    String[] getViewNames();

    /** @return whether the view of that name is the one showing */
    boolean isViewShown(String viewName);
}
