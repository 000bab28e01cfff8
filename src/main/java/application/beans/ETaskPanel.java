/*
 * Re-declares the ITaskPanel methods as abstract under a public bean name. Implementers supply the
 * component, the minimum height, the add and remove hooks and the info check.
 */
package application.beans;

import emo.ebeans.taskpane.ITaskPanel;

import javax.swing.JComponent;

public abstract interface ETaskPanel extends ITaskPanel {
	@Override
	public abstract JComponent getComponent();

	@Override
	public abstract int getMinHeight(int width);

	@Override
	public abstract void willBeRemoved();

	@Override
	public abstract void hasBeenAdded();

	@Override
	public abstract Object checkInfo(int request, Object object);
}
