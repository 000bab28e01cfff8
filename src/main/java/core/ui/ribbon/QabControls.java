package core.ui.ribbon;

import app.ui.commandbar.CommandBarControlInfo;

/**
 * The controls of the quick access bar, in their order.
 */
public interface QabControls {

    CommandBarControlInfo[] getControls();

    /**
     * Adds the command id before the control at index before (-1 for the end).
     * @return the control added
     */
    CommandBarControlInfo addControl(int before, int id);

    /**
     * Gives the bar back the controls the application defines.
     */
    void reset();
}
