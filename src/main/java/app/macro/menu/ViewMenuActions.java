/*
 * Maps view-menu ids 75 to 79 to the view manager of mainControl, which shows its form, detail,
 * registry, style or report-print design view. Any other id returns false.
 */
package app.macro.menu;

import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;

import app.desktop.AppContext2;
public class ViewMenuActions extends Methods{
    @Override
    public boolean perform(int aId, int hint, EMenuItem item, int selFrameID, int frameCount){
        boolean returnValue = true;
        // Each case only forwards the request to the view manager and returns true; no state is
        // checked here first.
        switch (aId){
            case 75:
                AppContext2.getViewManager(mainControl).showFormDesign();
                break;
            case 76:
                AppContext2.getViewManager(mainControl).showDetailDesign();
                break;
            case 77:
                AppContext2.getViewManager(mainControl).showRegistryDesign();
                break;
            case 78:
                AppContext2.getViewManager(mainControl).showStyleDesign();
                break;
            case 79:
                AppContext2.getViewManager(mainControl).showReportPrintDesign();
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }
    
}
