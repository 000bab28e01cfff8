/*
 * Routes PDF view menu commands to the current page's overlay: zoom input, zoom out and in,
 * jumping to a page typed into a menu item, and toggling a search side panel. doSpecial handles
 * zoom input passed as a plain parameter and leaves every other mode to the parent class.
 */
package app.pdf.action;

import app.doc.api.control.DocumentController;
import app.pdf.view.PageView;
import app.pdf.view.PdfSupport;
import app.shape.menu.ShapeToolbarMethods;
import emo.ebeans.EMenuItem;

public class ViewMenuAction extends ShapeToolbarMethods implements DocumentController{
	
	@Override
	public boolean perform(int id, int execute, EMenuItem menuItem, int type, int isPrefer) {
		PageView context = PdfSupport.getCurrentPage(mainControl);
		switch (id) {
		case 294:
			if(menuItem != null)
				context.getOverlay().applyZoomInput(context, menuItem);
			return true;
		case 28683://缩小
			context.getOverlay().zoomOut(context);
			return true;
		case 28684://放大
			context.getOverlay().zoomIn(context);
			return true;
		case 28685:
			if(isPrefer == 0){
				int pageNum = 0;
				try {
					// Property 7 holds a 1-based page number, so 5 becomes index 4; any parse
					// failure leaves index 0, the first page.
					pageNum = Integer.parseInt(menuItem.getProperty(7).toString()) - 1;
				} catch (Throwable e2) {}
				context.getOverlay().goToPage(context, pageNum);
				return true;
			}else
				return true;
		case 28686:
			int ishowid = mainControl.sidePanels.registerPanel("pdf", 1, "搜索");
			Object ac = mainControl.sidePanels.getPanel(ishowid);
			// Shows the panel when none is held under that id, otherwise hides the active panel;
			// this command returns false either way.
			if(ac == null) {
				mainControl.sidePanels.showPanel(ishowid, true);
			}
			else
				mainControl.sidePanels.hideActivePanel();
			return false;
		}
		return false;
	}

	@Override
	public Object execute(Object data, int execute, int hint) {
		
		return null;
	}

	@Override
	public Object doSpecial(int specialMode, int hint, Object param) {
		switch (specialMode) {
		case 294:
			PageView context = PdfSupport.getCurrentPage(mainControl);
			context.getOverlay().applyZoomInput(context, param);
			return this;
		}
		return super.doSpecial(specialMode, hint, param);
	}
}
