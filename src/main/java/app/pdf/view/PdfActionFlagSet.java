/*
 * Supplies the PDF view's eighteen flag actions, ids 28672 to 28689, with flag words read from a
 * packaged resource. Ids below that range go to the context's own action manager, and ids above it
 * get a new, uncached command on each call.
 */
package app.pdf.view;

import emo.ebeans.EAction;
import emo.system.ActionCommand;
import emo.system.ActionManager;
import emo.system.AppContext2;

public class PdfActionFlagSet extends ActionManager {
    private int[] flags;

    public PdfActionFlagSet(AppContext2 appContext2) {
        super(appContext2, 18, 0);
        baseIndex = 28672;

        this.owner = appContext2;

        byte[] datas = (byte[]) appContext2.loadResource(14, "pdf", null, "/g/y/g/pdfactionFlag");
        flags = new int[18];
        // one little-endian 32-bit flag word per action
        if ((datas != null) && (datas.length >= 72)) {
            for (int i = 0; i < 18; i++) {
                flags[i] = 
                ((datas[(i << 2)] & 0xFF) + ((datas[((i << 2) + 1)] & 0xFF) << 8) + ((datas[((i << 2) + 2)] & 0xFF) << 16) + (datas[((i << 2) + 3)] << 24));
            }
        }
    }

    @Override
    public EAction getAction(int n) {
        EAction eAction;
        int n2;
        char c = (char) n;
        if (c < 28672) {
            eAction = owner.getActionManager().getAction(n);
        }
        else if (c >= 28690) {
            eAction = new ActionCommand(owner, c, 1744830464, 0);
        }
        else {
            n2 = c - 28672;
            // A slot is only filled when n carries bits beyond its low 16, so a plain in-range id
            // returns null until such a call has created the entry.
            if (actions[n2] == null && n != c) {
                actions[n2] = new ActionCommand(owner, c, flags[n2], defaultStatus[n2]);
            }
            eAction = actions[n2];
        }
        return eAction;
    }
}
