/*
 * Represents one named custom view in a ViewRegistry. The registry calls use the stored name as
 * their key. getName, delete and show work through that name; isRowColSettings asks the registry
 * whether the view is shown, while isPrintSettings always answers false. The name is kept after
 * delete, so later calls on the same wrapper still pass it to the registry.
 */
package vba.excel;

import emo.interfaces.ss.ma.ViewRegistry;

import vba.office.OfficeBaseImpl;

public class CustomView extends OfficeBaseImpl {
    /**
     * Key for every registry call; it is fixed at construction.
     */
    String viewName;
    /**
     * Shared registry owned by the caller; delete and show change it.
     */
    ViewRegistry views;

    private static final short clsid = 0x0800;

    public CustomView(Object application, Object parent, ViewRegistry views, String viewName) {
        super(application, parent);
        this.viewName = viewName;
        this.views = views;
    }

    public String getName() {
        return (String) invoke(this, "getNameImpl", null, null);
    }

    public String getNameImpl() {
        writeLog("CustomView::getName");
        return viewName;
    }

    public boolean isPrintSettings() {
        return (Boolean) invoke(this, "isPrintSettingsImpl", null, null);
    }

    /**
     * Fixed false and not read from the registry.
     */
    public boolean isPrintSettingsImpl() {
        writeLog("CustomView::isPrintSettings");
        return false;
    }

    public boolean isRowColSettings() {
        return (Boolean) invoke(this, "isRowColSettingsImpl", null, null);
    }

    public boolean isRowColSettingsImpl() {
        writeLog("CustomView::isRowColSettings");
        // Reports the registry's isViewShown answer for this name.
        return views.isViewShown(viewName);
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    public void deleteImpl() {
        writeLog("CustomView::delete");
        // Removes the view from the registry, but this wrapper keeps its name.
        views.deleteNamedView(viewName);
    }

    public void show() {
        invoke(this, "showImpl", null, null);
    }

    public void showImpl() {
        writeLog("CustomView::show");
        // Asks the registry to select the view by name.
        views.selectView(viewName);
    }
}
