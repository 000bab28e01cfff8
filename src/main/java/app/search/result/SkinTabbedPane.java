/*
 * Installs a fresh TabPaneUI each time its UI is updated.
 */
package app.search.result;

import emo.ebeans.ETabbedPane;

public class SkinTabbedPane extends ETabbedPane {
	@Override
	public void updateUI() {
		setUI(new TabPaneUI());
	}
}
