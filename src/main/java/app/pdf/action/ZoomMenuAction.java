/*
 * Handles PDF page navigation, zoom, rotation and windowlet commands for the current page, and
 * takes the results of the page-number and zoom dialogs it opens. perform either acts on the page
 * overlay directly or opens PageCountDialog or ScaleDialog with this object. execute turns the
 * list those dialogs fill into a page jump (execute 1) or a zoom change (execute 2). The zoom
 * dialog is seeded with the current zoom, shown as a fit label or a percentage.
 */
package app.pdf.action;

import app.doc.api.control.DocumentController;
import app.zoom.ZoomController;
import app.zoom.ZoomValue;
import app.print.dialog.PageCountDialog;
import app.print.dialog.ScaleDialog;
import app.pdf.view.PageView;
import app.pdf.view.PdfActionFlagSet;
import app.pdf.view.PdfSupport;
import app.pdf.view.PdfViewController;
import app.shape.menu.ViewMenuActions;
import emo.ebeans.EMenuItem;
import emo.system.ActionManager;

import java.util.List;
import java.util.Vector;

public class ZoomMenuAction extends ViewMenuActions implements DocumentController{

	@Override
	public boolean perform(int id, int execute, EMenuItem menuItem, int hashcode, int isPrefer) {
		PageView context = PdfSupport.getCurrentPage(mainControl);
		switch (id) {
		case 63://显示隐藏Windowlet
			mainControl.getWindowlet().setShown(isPrefer != 0);
			return false;
		case 28673://首页
			if(context != null){
				context.getOverlay().firstPage(context);
				return true;
			}
		case 28675://末页
			if(context != null){
				context.getOverlay().lastPage(context);
				return true;
			}
		case 28674://上一页
			if(context != null){
				context.getOverlay().previousPage(context);
				return true;
			}
		case 28677:					//页码调整
			if(context != null){
				List paramList = new Vector();
				// Pre-incrementing turns the 0-based index into the 1-based number shown, so index
				// 2 of a 10-page file gives the list [3, 10].
				int cursor = PdfSupport.getCurrentPageIndex(context);
				paramList.add(Integer.valueOf(++cursor));
				paramList.add(Integer.valueOf(context.getPageCount()));
				new PageCountDialog(mainControl.getMainFrame(), true, paramList, this);
				return true;
			}
		case 28676://下一页
			if(context != null){
				context.getOverlay().nextPage(context);
				return true;
			}
		case 28678://缩放
			if(context != null){
				showZoomOptions(context);
				return true;
			}
		case 28679://1:1
			if(context != null){
				// With isPrefer 1 a fixed scale of 1.0 is set with mode -1; any other value only
				// marks this command's flag as selected in the PDF action set.
				if(isPrefer == 1)
					context.getOverlay().setZoomValue(context, -1, 1.0f);
				else{
					ActionManager am = (ActionManager) mainControl.getActions(PdfActionFlagSet.class);
					am.setSelectedFlag(id, true);
				}
				return true;
			}
		case 28680://只匹配页面
			if(context != null){
				// With isPrefer 1, modes 0, 1 and 2 (fit page, width and height, as labelled in
				// showZoomOptions) are set with scale -1; any other isPrefer fits the page to the
				// window.
				if(isPrefer == 1)
					context.getOverlay().setZoomValue(context, 0, -1f);
				else
					context.getOverlay().fitToWindow(context);
				return true;
			}
		case 28681:
			if(context != null){
				if(isPrefer == 1)
					context.getOverlay().setZoomValue(context, 1, -1f);
				else
					context.getOverlay().fitToWindow(context);
				return true;
			}
		case 28682:
			if(context != null){
				if(isPrefer == 1)
					context.getOverlay().setZoomValue(context, 2, -1f);
				else
					context.getOverlay().fitToWindow(context);
				return true;
			}
		case 76:
			// Shows or hides the current handler's view, then refreshes the windowlet with the
			// same flag even when no handler exists.
			PdfViewController handler = PdfSupport.getCurrentHandler(mainControl);
			if (handler != null) {
				handler.getView().setVisible(isPrefer != 0);
			}
			//更新windowlet
			mainControl.getWindowlet().refresh(isPrefer != 0);
			return false;
		case 85:
			// With a page open this opens the zoom dialog; without one it sets the windowlet's
			// visibility instead.
			if(context != null){
				showZoomOptions(context);
				return false;
			}
			mainControl.getWindowlet().setShown(isPrefer != 0);
			return false;
		case 28688:
			context.getOverlay().rotateClockwise(context);
			return true;
		case 28689:
			context.getOverlay().rotateCounterclockwise(context);
			return true;
		}
		return false;
	}

	@Override
	public Object execute(Object obj, int execute, int type) {
		
		PageView context = PdfSupport.getCurrentPage(mainControl);
		if(execute == 1 && type == 1){	//页码调整
			// The dialog returns a 1-based page, which is decremented to the overlay's 0-based
			// index.
			int value = ((Integer)((List) obj).get(0)).intValue();
			context.getOverlay().goToPage(context, --value);
		}else if(execute == 2 && type == 1){	//缩放
			List param = (List) obj;
			// A preset name in slot 0 wins; otherwise slot 1 holds a percentage Float, so 150
			// becomes a scale of 1.5.
			if(param.get(0) != null)
				context.getOverlay().setZoomPreset(context, (String) param.get(0));
			else if(param.size() > 1   && param.get(1) != null){
				context.getOverlay().setZoomValue(context, -1, ((Float) param.get(1)).floatValue() / 100);
			}
		}

		return null;
	}
	
	/**
	 * 弹出缩放设置对话框
	 */
	private void showZoomOptions(PageView context) {

		List paramList = new Vector();
		ZoomValue zoom = context.getZoomState().getZoomModel().getZoomValue();
		int zoomPreset = zoom.getMode();
		String param = "";
		// Modes 0 to 2 map to the fit labels; any other mode leaves param empty and falls through
		// to the percentage below.
		switch (zoomPreset) {
			case 0:// 适合页面
				param = "适合页面";
				break;
			case 1:// 适合宽度
				param = "适合宽度";
				break;
			case 2:// 适合高度
				param = "适合高度";
				break;
		}
		if (param.equals("")) {
			// scaling * 10000 / 100 equals scaling * 100 truncated to an int, so a scaling of 1.25
			// shows as 125%.
			int percent = (int) (zoom.getScaling() * 10000 / 100);
			param = percent + "%";
		}

		paramList.add(param);
		// The dialog is limited to ZoomController's minimum and maximum zoom and is given this
		// object as its callback.
		new ScaleDialog(mainControl.getMainFrame(), true, paramList, this, ZoomController.minZoom, ZoomController.maxZoom);
	}
}
