/*
 * Keeps FileToolBar in step with keyboard navigation: after the base group handles a key, the
 * focused button becomes selected and the owner's selected method receives the group and index.
 */
package app.docprops;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EListener;

public class PreviewButtonGroup extends EButtonGroup {
	final FileToolBar owner;

	public PreviewButtonGroup(FileToolBar self, int rows, EListener focusChecker, EButton edge, EButtonGroupListener listener) {
		super(rows, focusChecker, edge, listener);
		owner = self;
	}

	@Override
	public void checkKey(int key) {
		super.checkKey(key);
		setSelectIndex(this.focus);
		owner.selected(this, this.focus);
	}
}
