/*
 * Menu action whose effect depends on the actionID given at construction: 10 does nothing, 11
 * opens a ControlHelper on the main frame, and any other ID falls through without effect.
 */
package vba.office;

import emo.ebeans.EAction;
import emo.system.AppContext2;
import app.menu2.PopupMenuPanel;

import java.awt.event.ActionEvent;

public class ControlAction extends EAction
{
	private static final short clsid = 10123;
	private int actionID;
	private PopupMenuPanel ribbonpanel;
	private AppContext2 mainControl;

	public ControlAction(AppContext2 c , PopupMenuPanel r, int actionID)
	{
		this.actionID = actionID;
		mainControl = c;
		ribbonpanel = r;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (actionID == 10) {
			return;
		}

		if (actionID == 11) {
			new tools.script.editor.view.ControlHelper(mainControl.getFrame());
			return;
		}
	}
}
