/*
 * Shows the clip art insert dialog, disposes it, and returns the last file name stored through
 * setLastSelection, or null when the dialog reports no insert.
 */
package game.commonkit;

import emo.dialog.clipart.InsertClipArt;
import emo.doors.Document2;

import java.awt.Frame;

public class ClipArtDialogHelper {

    private static String lastSelection;

    public static String showClipArtDialog(Frame frame, Object coreInterface, Document2 doc,
                                           int insertTarget, int mode, boolean option) {
        InsertClipArt dialog = new InsertClipArt(frame, coreInterface, doc,
                insertTarget, mode, option);
        dialog.show();

        if (!dialog.getInsertFlag()) {
            dialog.dispose();
            return null;
        } else {
            dialog.dispose();
            dialog = null;

            // lastSelection is static and never cleared here, so a confirmed dialog returns
            // whatever name was stored last, even one from an earlier call.
            if (lastSelection != null)
                return lastSelection;
            return null;
        }
    }

    public static void setLastSelection(String filename) {
        lastSelection = filename;
    }
}
