package app.api.frame;

import app.api.control.Accelerator;

/**
 * The table of the keyboard accelerators of the application (app.control.AcceleratorTable).
 */
public interface LayoutHelper {

	void clear();
	Accelerator getAccelerator(int keyCode, int modifiers);
	Accelerator[] getAccelerators();
	int getAcceleratorCount();
	Accelerator findAccelerator(int keyCode, int modifiers);
}
