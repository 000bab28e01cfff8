/*
 * Zoom collection of a Pane: item casts the parent to Pane and returns a new Zoom for its view,
 * with index as the view type.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class Zooms extends OfficeBaseImpl {
	private static final short clsid = 0x0107;

	public Zooms(Application application, Object parent){
		super(application,parent);
	}

	public Zoom item(int index){
		writeLog("Zooms::item(" + index + ")");
		Pane pane = (Pane)getParent();
		View view = pane.getView();
		return new Zoom((Application) getApplication(),this,view,index);
	}
}
