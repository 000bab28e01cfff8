package sheet.edit;

import emo.system.AppContext2;

/**
 * The undo settings of the applications, by application number (the mode the options keep their
 * undo limit under).
 */
public final class ItemTypes {

	private ItemTypes() {
	}

	/**
	 * The number of undo steps the options allow for one application.
	 * @param document 文档上下文
	 * @param appId 应用编号
	 * @return the undo limit set in the options of the document's application
	 */
	public static int getUndoLimit(AppContext2 document, int appId) {
		return document.getOptions().getUndoLimit(appId);
	}
}
