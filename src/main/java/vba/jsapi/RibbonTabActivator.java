/*
 * Action that brings the main frame forward for a named JS add-in and re-selects the tab that
 * add-in has recorded as its tab to activate.
 */
package vba.jsapi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import vba.office.ribbon.JsRibbonUI;

class RibbonTabActivator implements ActionListener {
    final JsPluginHandler handler;
    private final boolean suppressShow;
    private final boolean forceShow;
    private final String addinName;

    RibbonTabActivator(JsPluginHandler handler_, boolean suppress, boolean force, String name) {
        this.handler = handler_;
        this.suppressShow = suppress;
        this.forceShow = force;
        this.addinName = name;
    }

    public void actionPerformed(ActionEvent e) {
        // Parsed as (!visible && !suppressShow) || forceShow. With forceShow set, the frame is
        // always shown. Otherwise a hidden frame is shown unless suppressShow is set, and an
        // already visible frame is left alone.
        if (!handler.app.getMainFrame().isVisible() && !suppressShow || forceShow) {
            handler.app.showMainFrame();
            JsRibbonUI ribbonUI = (JsRibbonUI) handler.app.getJsAddinMap().get(addinName);
            JsRibbonAddin jsRibbonAddin = ribbonUI.getRibbonAddin();
            if (jsRibbonAddin.activateTabControlID != null)
                jsRibbonAddin.activateTab(jsRibbonAddin.activateTabControlID);
        }
    }
}
