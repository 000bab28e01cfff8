/*
 * Keeps the enabled, selected and label states of the PDF viewer's actions and status-bar items in
 * step with one PageView. refresh either disables everything while the focused window is
 * iconified, or recomputes page, fit, zoom and view actions from the view's visible area and zoom
 * state. The ActionManager it writes to is fetched from the host context under
 * PdfActionFlagSet.class, the key PdfPluginMethods registers its flag set under, so updaters on
 * one host share one set of states.
 */
package app.pdf.view;

import emo.ebeans.UIConstants;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.zoom.ZoomController;

import javax.swing.Action;

public class ActionStateUpdater {
    private PageView pageView;
    private AppContext2 context;
    private ActionManager actions;

    public ActionStateUpdater(PageView panel){
        pageView = panel;
        context = panel.getHost();
        actions = (ActionManager) context.getAttribute(PdfActionFlagSet.class);
    }

    public void updateAll() {
        updateNavigationState();
        updatePageLabel();
    }

    /**
     * An iconified focused window disables everything and sets the panel app type to 0. Otherwise
     * all states are recomputed and the app type goes back to -1.
     */
    public void refresh() {
        if(context.getWindowManager().getFocusedWindow().isIcon()){
            disable();
        } else {
            updateAll();
            updateViewActions();
            setPanelVisible(false);
        }
    }

    private void updateNavigation(){
        updateNavigationState();
        updateViewActions();
    }

    private void updateViewActions(){
        context.getStatusBar().setItemEnabled(14, pageView.getZoomState().isZoomed());

        // 28672 stays disabled when UIConstants.OS is 1, and it is selected when a task panel
        // exists for the current mode.
        actions.setEnabled3(28672, UIConstants.OS != 1);
        actions.setSelectedFlag(28672, context.getTaskPaneManager().hasPanel(context.getMode()));
        actions.setEnabled3(28687, pageView!=null);
    }

    private void updateNavigationState() {

        // Update page buttons
        int currentPage = PdfSupport.getCurrentPageIndex(pageView);
        int pageCount = pageView.getPageCount();
        // The probed index is 0-based: with 5 pages and index 4, 28673 and 28674 are enabled while
        // 28675 and 28676 are disabled.
        actions.setEnabled3(28673, currentPage > 0);
        actions.setEnabled3(28674, currentPage > 0);
        actions.setEnabled3(28675, currentPage < pageCount - 1);
        actions.setEnabled3(28676, currentPage < pageCount - 1);
        actions.setEnabled3(28677, true);

        // Update fit mode toggles
        int fitMode = pageView.getZoomState().getZoomController().getZoomValue().getMode();
        // At most one fit toggle is selected: 28679 needs mode -1 with a scaling of exactly 1.0,
        // and the other three match modes 0, 1 and 2.
        actions.setSelectedFlag(28679,
                fitMode == -1 && pageView.getZoomState().getZoomController().getZoomValue().getScaling() == 1.0);
        actions.setSelectedFlag(28680, fitMode == 0);
        actions.setSelectedFlag(28681, fitMode == 1);
        actions.setSelectedFlag(28682, fitMode == 2);
        actions.setEnabled3(28679, true);
        actions.setEnabled3(28680, true);
        actions.setEnabled3(28681, true);
        actions.setEnabled3(28682, true);

        actions.setEnabled3(28678, true);

        actions.setEnabled3(28688, true);
        actions.setEnabled3(28689, true);
    }

    private void updatePageLabel() {
        context.getStatusBar().setItemState(85, -9);
        context.getStatusBar().setItemState(294, -9);
        // Rounds to a whole percent: a zoom of 1.234 gives 123.4 + 0.5, which is truncated to
        // "123%".
        context.getStatusBar().setItemText(294, Integer.toString((int) (pageView.getZoomState().getZoom() * 100.0F + 0.5)).concat("%"));
        float zoom = pageView.getZoom();
        actions.setEnabled3(28683, zoom < ZoomController.maxZoom);
        actions.setEnabled3(28684, zoom > ZoomController.minZoom);

        int pageIndex = PdfSupport.getCurrentPageIndex(pageView) + 1;  //当前页码
        // 28685 is enabled whenever pageAt returned 0 or more. Its name then shows a full-width
        // space and the page total, as in "/ 12".
        actions.setEnabled3(28685, pageIndex > 0);
        actions.setLabel(28685, pageIndex);
        actions.getAction(28685).putValue(Action.NAME, "\u3000" + "/ " + pageView.getPageCount());
    }

    private void setPanelVisible(boolean b) {
        context.getMainPanel().setAppType(b ? 0 : -1);
    }

    /**
     * Static path for when no updater is at hand: it syncs the task-pane flag, then disables all
     * page-bound actions when no PageView is active, or else has the active view's navigator
     * refresh.
     */
    public static void updateFor(AppContext2 context, PdfActionFlagSet actions) {
        actions.setSelectedFlag(28672, context.getTaskPaneManager().hasPanel(context.getMode()));
        PageView pageView = PdfSupport.getCurrentPage(context);
        if (pageView == null) {
            //disable all
            disableAll(actions);
        } else {
            pageView.getNavigator().refresh();
        }
    }

    private static void disableAll(ActionManager actions) {
        actions.setEnabled3(28673, false);
        actions.setEnabled3(28674, false);
        actions.setEnabled3(28675, false);
        actions.setEnabled3(28676, false);
        actions.setEnabled3(28677, false);
        actions.setEnabled3(28685, false);
        actions.setLabel(28685, 0);
        actions.getAction(28685).putValue(Action.NAME, "\u3000/ 0");
        actions.setEnabled3(28678, false);
        actions.setEnabled3(28679, false);
        actions.setEnabled3(28680, false);
        actions.setEnabled3(28681, false);
        actions.setEnabled3(28682, false);
        actions.setEnabled3(28683, false);
        actions.setEnabled3(28684, false);
        actions.setEnabled3(28685, false);

        actions.setEnabled3(28687, false);
        actions.setEnabled3(28688, false);
        actions.setEnabled3(28689, false);
    }

    public void disable() {
        disableAll(actions);
        setPanelVisible(true);
    }

    /**
     * refresh and the update methods dereference both fields, so they must not run after this.
     */
    public void release(){
        pageView = null;
        context = null;
    }

}
