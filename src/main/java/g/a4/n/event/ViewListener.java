/*
 * Callbacks for setting up a SheetView, attaching a CellStyle2 to it, and resetting.
 */
package g.a4.n.event;

import app.format2.CellStyle2;
import app.sheet.view.SheetView;

public interface ViewListener {
	
	public abstract void initView(SheetView view);

	public abstract void attach(SheetView view, CellStyle2 style);

	public abstract void reset();

}
