/*
 * Sends a toolbar or menu action to the PathBar operation chosen by its action code, after moving
 * focus back to the path bar. Codes 0 to 14 each map to one operation; any other code only
 * requests focus.
 */
package app.filedialog;

import emo.ebeans.EAction;

import java.awt.event.ActionEvent;

public class FileBrowserAction extends EAction {
	int argument;
	int actionCode;
	PathBar owner;
	
	public FileBrowserAction(int ac, int arg, PathBar pb){
		argument = arg;
		actionCode = ac;
		owner = pb;
	}
	
	public void actionPerformed(ActionEvent e){
		owner.requestFocus();
		switch(actionCode){
			case 0: owner.syncFolderSelection();break;
			case 1: owner.deleteSelected();break;
			case 2: owner.navigateBack();break;
			case 3: owner.createNewFolder();break;
			case 4: owner.showHelp();break;
			case 5: owner.owner.fileTable.startEdit();break;
			case 6: owner.removeFtpSite();break;
			case 7: owner.showFtpSiteDialog(owner.owner.openMode);break;
			case 8: owner.showProperties();break;
			case 9: owner.showAccessDialog();break;
			case 10: owner.refresh();break; 
			// Only this code uses the argument, as the target passed to navigateBackTo.
			case 11: owner.navigateBackTo(argument);break;
			case 12: owner.navigateToDefaultCloud();break;
			case 13:owner.openCloudDialogWithFolder();break;
			case 14: 
			{
				// The new file's name comes from the event's action command. In grid mode the grid
				// view is shown again so the file appears.
				owner.owner.fileTable.createFile(e.getActionCommand());
				if(owner.owner.fileTable.isGridMode()) owner.owner.fileTable.showGridView();
				break;
			}
		}
	}
}
