/*
 * Exposes zoom and page-layout settings for one view type through the view settings object (mview)
 * of the view's document model. The first constructor uses the view's own type; the second
 * converts an explicit type with View.changeViewTypeToEIO. Setters route the value through invoke
 * to the matching Impl method. Page layout and fit change only when type is 3, and getters derive
 * counts and fit codes from the zoom mode stored for viewType.
 */
package vba.word;

import game.commonkit.Binder;

import tools.word.model.DocumentBody;
import app.word.model.LeaderResolver;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Zoom extends OfficeBaseImpl {
	private static final short clsid = 0x0106;

	private LeaderResolver mview;
	private View view;
	private int type;
	private int viewType;
	public Zoom(Application application, Object parent, View view){
		super(application,parent);
		this.view = view;
		this.mview = view.getMDoc().getModel().getViewSettings();
		this.type = view.getType();
		this.viewType = mview.getViewType();
	}

	public Zoom(Application application, Object parent, View view,
			int type){
		super(application,parent);
		this.view = view;
		this.mview = view.getMDoc().getModel().getViewSettings();
		this.type = type;
		this.viewType = View.changeViewTypeToEIO(type);
	}

	/**
	 * 设定页面上显示的列数
	 */
	public void setPageColumns(int value){
		invoke(this, "setPageColumnsImpl", new Class<?>[]{int.class}, new Object[]{value});
	}

	public void setPageColumnsImpl(int value){
		writeLog("Zoom::setPageColumns(" + value + ")");
		if(type == 3) {
			// Rows come from getPageRows, which gives 1 or 99 unless the mode is 4. For example,
			// mode 3 and value 2 calls setPageLayout(viewType, 4, 1, 2).
			mview.setPageLayout(viewType, 4, getPageRows(), value);
		}
	}

	/**
	 * 当前页面上显示的列数（只读）
	 */
	public int getPageColumns(){
		writeLog("Zoom::getPageColumns");
		// This local type is the zoom mode and shadows the type field.
		int type = mview.getZoomMode(viewType);
		if(type == 3) {
			return 1;
		}
		else if(type == 4) {
			return mview.getPageColumns();
		}
		else {
			return 99;
		}
	}

	/**
	 * 设置文档在窗口中的显示方式，仅在 type 为 3 时生效
	 */
	public void setPageFit(int value){
		invoke(this, "setPageFitImpl", new Class<?>[]{int.class}, new Object[]{value});
	}

	public void setPageFitImpl(int value){
		writeLog("Zoom::setPageFit(" + value + ")");
		if(type == 3) {
			// Values map to zoom modes 0 to 0, 1 to 3, 2 to 1 (also setting the view to type 1),
			// and 3 to 2; any other value throws MacroRunException.
			switch(value) {
			case 0:
				mview.setZoomMode(0, 0);
				break;
			case 1:
				mview.setZoomMode(0, 3);
				break;
			case 2:
				mview.setZoomMode(0, 1);
				view.setType(1);
				break;
			case 3:
				mview.setZoomMode(0, 2);
				break;
			default:
				throw new MacroRunException("常量不存在: " + value);
			}
		}
	}

	public int getPageFit(){
		writeLog("Zoom::getPageFit");
		if(type == 3) {
			// Modes map back 1 to 2, 2 to 3 and 3 to 1; any other mode, or a type other than 3,
			// gives 0.
			switch(mview.getZoomMode(viewType)) {
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 1;
			default:
				return 0;
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * 设定页面上显示的行数
	 */
	public void setPageRows(int value){
		invoke(this, "setPageRowsImpl", new Class<?>[]{int.class}, new Object[]{value});
	}

	public void setPageRowsImpl(int value){
		writeLog("Zoom::setPageRows(" + value + ")");
		if(type == 3) {
			mview.setPageLayout(viewType, 4, value, getPageColumns());
		}
	}

	/**
	 * 当前页面上显示的行数（只读）
	 */
	public int getPageRows(){
		writeLog("Zoom::getPageRows");
		int type = mview.getZoomMode(viewType);
		if(type == 3) {
			return 1;
		}
		else if(type == 4) {
			return mview.getPageRows();
		}
		else {
			return 99;
		}
	}

	/**
	 * 设置当前视图的显示比例（百分比）
	 */
	public void setPercentage(int value){
		invoke(this, "setPercentageImpl", new Class<?>[]{int.class}, new Object[]{value});
	}

	public void setPercentageImpl(int value){
		writeLog("Zoom::setPercentage(" + value +")");

		DocumentBody dd = view.getMDoc();
		// The percentage becomes a factor, so 150 becomes 1.5f. The repaint flag and updateView
		// then redraw with it.
		mview.setZoom(viewType, value / 100.0f);
		dd.getEditor().getCaret().setRepaintFlag(true);
	    dd.getEditor().getActionHandler().updateView(dd.getEditor(), 15);
	}

	public int getPercentage(){
		writeLog("Zoom::getPercentage");
		// The factor is rounded with Binder.round and 2.0, scaled by 100 and truncated to int.
		return (int)(Binder.round(mview.getZoom(viewType), 2.0) * 100.0);
	}
}
