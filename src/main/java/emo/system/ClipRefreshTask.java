/*
 * Runnable that walks every window of a DocWindowManager after a clip change. Document panels have
 * their host selection fetched again. Sheet views lose their instant bar when clipFlag is false,
 * and otherwise only when the bar is idle, has a target and holds this clip item.
 */
package emo.system;

import emo.system.link.ClipItem;
import g.a9.view.DocumentPanel;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;

class ClipRefreshTask implements Runnable {
    final DocWindowManager owner;

    private final boolean clipFlag;
    private final ClipItem clipItem;

    ClipRefreshTask(DocWindowManager owner, boolean clipFlag, ClipItem clipItem) {
        this.owner = owner;
        this.clipFlag = clipFlag;
        this.clipItem = clipItem;
    }

    public void run() {
        // Reads owner.windows at run time, so it sees the array as it is when the task runs, not
        // when it was built.
        for (int i = 0; i < this.owner.windows.length; ++i) {
            CallbackHandler target = this.owner.windows[i].handler;
            if (target instanceof DocumentPanel) {
                ((DocumentPanel) target).getHost().getSelection(true);
            } else if (target instanceof EditSessionHandler) {
                SheetView view = (SheetView) ((EditSessionHandler) target).getPanel();
                if (view != null) {
                    if (!this.clipFlag) {
                        view.getSheet().hideInstantBar().dispose();
                    }

                    // State 0, a non-null target and the same ClipItem instance (compared by
                    // reference) must all hold before the bar is disposed.
                    if (view.getSheet().hideInstantBar().getState() == 0 && view.getSheet().hideInstantBar().getTarget() != null && view.getSheet().hideInstantBar().getClip() == this.clipItem) {
                        view.getSheet().hideInstantBar().dispose();
                    }
                }
            }
        }

    }
}
