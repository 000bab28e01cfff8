/*
 * Holds an application context model and sets an index for it, then loads, refreshes and releases
 * it.
 */
package app.ui.panel;

import emo.system.AppContext2;

public interface ModelHolder {

	public void setIndex(int index);

	public void loadModel();

	public void refreshModel();

	public void releaseModel();

	public AppContext2 getModel();

	public void setModel(AppContext2 model);
}
