package tools.ui.ribbon;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;

/**
 * A group of controls of a ribbon tab: its id, its label, whether it shows, how its controls are
 * laid out, and the controls.
 */
public interface NativeRibbonGroup {

    int getId();

    String getText();

    void setText(String text);

    boolean isVisible();

    void setVisible(boolean visible);

    /**
     * Sets how the group lays its controls out.
     */
    void setLayout(int layout);

    /**
     * Sets the command that the group's launcher button runs.
     */
    void setAction(int action);

    ItemProvider getControls();

    CommandBarControlInfo findControl(String name);

    CommandBarControlInfo findControl(int id);

    /**
     * Gives the group back the controls the application defines.
     */
    void reset();
}
