/*
 * Refreshes print-related action states for one sheet from its page setup on a separate thread,
 * between the sheet's beginTask and endTask calls, and then notifies any thread waiting on this
 * object.
 */
package app.sheet.border;

import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

class PrintStatusThread extends Thread {

	AppContext2 app;

	SheetModel2 sheet;

	public PrintStatusThread(AppContext2 app, SheetModel2 sheet) {
		this.app = app;
		this.sheet = sheet;
	}

	@Override
	public void run() {
		// All updates are skipped when the sheet, its inner sheet or the action manager is
		// missing, but the notify below is still reached.
		if (sheet != null && sheet.getSheet() != null && app.getActionManager() != null) {
			sheet.getSheet().beginTask(this);
			PageSetup page = sheet.getPageSetup();
			ActionTarget.updatePageActions(app, sheet, true);
			app.getActionManager().setSelectedState(814, 21,
					page.isShowGrid());
			app.getActionManager().setSelectedState(814, 22,
					page.isHalftone());
			app.getActionManager().setSelectedState(9, 13,
					page.isLandscape());
			app.getActionManager().setEnabled3(844,
                	!page.isLandscape());
			// Several margin checks can match; each match overwrites the selection, so the last
			// one wins, and the fallback index is used only when none matched.
			boolean matched = false;
			if (page.isStoredMargins()) {
				app.getActionManager().setSelectedIndex(777, 1);
				matched = true;
			}
			if (page.matchesPresetA()) {
				app.getActionManager().setSelectedIndex(777, 11);
				matched = true;
			}
			if (page.matchesPresetB()) {
				app.getActionManager().setSelectedIndex(777, 12);
				matched = true;
			}
			if (page.matchesPresetC()) {
				app.getActionManager().setSelectedIndex(777, 23);
				matched = true;
			}
			if (!matched) {
				app.getActionManager().setSelectedIndex(777, 3);
			}
			sheet.getSheet().endTask(this);
		}
		synchronized (this) {
			notify();
		}
	}
}
