package app.api.control;

import emo.interfaces.ss.ma.Workbook2;
import javax.swing.Action;

/**
 * One keyboard accelerator: its key, the command it runs and its state
 * (app.control.AcceleratorEntry).
 */
public interface Accelerator {

	void remove();
	void setEnabled(boolean flag);
	void fire();
	String getCommandDescription();
	Workbook2 getTarget();
	int getCommandId();
	int getKeyCode();
	int getModifiers();
	String getText();
	boolean isEnabled();
	void setCommand(int command, int type);
	void setCommandAction(int command, int type, Action action);
	void reset();
}
