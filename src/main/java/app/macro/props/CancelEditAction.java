/*
 * Handles its action by clearing the suppressed flag in FormNames and making the current workbench
 * host editable again.
 */
package app.macro.props;

import app.macro.core.MacroWorkbench;

import emo.ebeans.EAction;

import java.awt.event.ActionEvent;

import emo.macro.modules.form.FormNames;

final class CancelEditAction extends EAction {
	
	@Override
	public final void actionPerformed(ActionEvent event) {
		FormNames.setSuppressed(false);
		
		MacroWorkbench.current().getHost().setEditable(true);
		
	}
	
}
