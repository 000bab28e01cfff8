package emo.macro.model;

import emo.doors.DoorData;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

/**
 * A control placed on a sheet (or another part of a document), as a node of the macro tree: it
 * wraps the control's container and has a module of its own for the control's handlers.
 */
public class ComponentItem extends BeanHolder {

	/**
	 * @param part the sheet or part the control is on
	 * @param objectId the control's id among the objects of the part
	 * @param container the container that wraps the control
	 */
	public ComponentItem(AppContext2 app, DoorData part, int objectId, MacroComponentContainer container) {
		super(app, container, objectId);
		level = part instanceof SheetModel2 ? ((SheetModel2) part).getIndex() : part.size();
		setContainer(container);
		if (macro == null) {
			macro = new MacroDocument2(app, getObjectName(), part.getBinder(), level, this, null);
		}
	}
}
