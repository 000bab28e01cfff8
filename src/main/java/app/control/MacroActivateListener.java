/*
 * Runs the named macro each time the owner window's internal frame becomes active. Events from
 * other frames are ignored, because the frame is compared by reference.
 */
package app.control;

import application.util.Macro;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MacroActivateListener extends InternalFrameAdapter {
    final SheetWindow owner;

    private final String macroName;

    MacroActivateListener(SheetWindow owner, String macroName) {
        super();
        this.owner = owner;
        this.macroName = macroName;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        if (e.getInternalFrame() == owner.frame) {
            Macro.run(macroName);
        }
    }
}
