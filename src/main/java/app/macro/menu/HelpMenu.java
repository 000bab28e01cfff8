/*
 * Handles help menu tags 87 to 89: it checks that the help archive from buildHelpPath exists and
 * then either reports it missing or hands off to numbered special commands, while tag 89 opens a
 * HelpDialog.
 */
package app.macro.menu;

import emo.doors.DoorsConfig;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.Methods;
import emo.system.MessageBox;

import app.desktop.AppContext2;
import app.macro.ui.dialog.HelpDialog;

public class HelpMenu extends Methods {

	/**
	 * Builds a suffix from "R" for the retail edition plus the locale suffix, and substitutes it
	 * for each "(?)" found after index 0; the fixed path here has no such marker, so it is
	 * returned unchanged.
	 */
	private String buildHelpPath() {
		String helpFilePath = "HelpFiles/HelpFiles.jar";
		String postfix = "";
		if (mainControl.retailEdition) {
			postfix += "R";
		}
		String locale = mainControl.getLocaleSuffix();
		if (locale != null) {
			postfix += locale;
		}
		// 将路径中的 "(?)" 替换为后缀
		int prefix;
		while ((prefix = helpFilePath.indexOf("(?)")) > 0) {
			String file = helpFilePath.substring(0, prefix);
			String file1 = file + postfix;
			helpFilePath = file1 +
					helpFilePath
							.substring(prefix + 3);
		}
		return helpFilePath;
	}

	public void openHelp() {
		if (!DoorsConfig.fileExistsForType(0, 0, buildHelpPath())) {
			if (UIConstants.OS == 1) {
				MessageBox.showMessage(
						AppContext2.getMainFrame(mainControl),
						"w11018"
				);
			} else {
				MessageBox.showMessage(
						AppContext2.getMainFrame(mainControl),
						"w10599"
				);
			}
			return;
		}
		mainControl.getCommands().doSpecial(
						10,
						279, -1, null
				);
	}

	@Override
	public boolean perform(int tag, int subItemID, EMenuItem item, int index,
			int mask) {
		switch (tag) {
		case 87: {
			mainControl.commandCenter.execute(9, true);
			return true;
		}
		// If the archive is missing, OS value 1 shows w11018 and other systems fall back to
		// command 9; index 0 passes argument 1 and any other index passes 362.
		case 88: {
			if (!DoorsConfig.fileExistsForType(0, 0, buildHelpPath())) {
				if (UIConstants.OS != 1) {
					mainControl.commandCenter.execute(9, true);
				} else
					MessageBox.showMessage(
							AppContext2.getMainFrame(mainControl),
							"w11018"
					);
				return true;
			} else if (index == 0) {
				mainControl
						.getCommands()
						.doSpecial(
								10,
								280, 1,
								null);
				return true;
			}
			mainControl
					.getCommands()
					.doSpecial(
							10,
							280,
							362,
							null);
			return true;
		}
		case 89: {
			new HelpDialog(AppContext2.getMainFrame(mainControl), true);
			return true;
		}
		}
		return false;
	}
}
