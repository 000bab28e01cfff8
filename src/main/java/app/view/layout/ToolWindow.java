package app.view.layout;

import emo.ebeans.EButtonMenu;
import emo.interfaces.graphics.ISize;
import emo.system.AppContext2;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * A small tool window (a drop-down tool bar or palette) that pops up at a point of its invoker,
 * runs one action, and takes its size from a size list shared with the windows of its group.
 */
public interface ToolWindow {

	void setAction(Action action);

	Action getAction();

	void setWindowSize(ISize size);

	ISize getWindowSize();

	void setSizeList(SizeList sizes);

	SizeList getSizeList();

	/** Sets property typeId of the window (its tool items, their states) to values. */
	void setWindowProperty(int typeId, Object values);

	void show(Object invoker, int x, int y);

	boolean isWindowVisible();

	void activateWindow();

	void deactivateWindow();

	int getWindowState();

	void setWindowState(int state);

	void dispose();

	/** The drop-down list the window shows its items in. */
	void setButtonMenu(EButtonMenu menu);

	EButtonMenu getButtonMenu();

	/** The application the window's action runs in. */
	AppContext2 getWindowResult();

	boolean isWindowResizable();

	void setWindowResizable(boolean resize);

	/** The component that shows the window. */
	JComponent getComponent();
}
