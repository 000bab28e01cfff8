/*
 * Defines the callbacks a caller gets: one call before processing begins, then one call per sheet
 * model.
 */
package app.export.html;

import emo.interfaces.spreadsheet.SheetModel2;

public interface MailCallback {

	/**
	 * 该方法调用前调用
	 */
	public abstract void onStart();

	/**
	 * 该方法每处理一个表格时调用，在其中执行必须的的处理
	 *
	 * @param sheet
	 *            准备处理的表格
	 */
	public abstract void onItem(SheetModel2 sheet);

}
