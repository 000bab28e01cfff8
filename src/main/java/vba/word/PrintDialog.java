/*
 * Print dialog whose copy count and execution both work on the active document's layout binder.
 * When there is no active document or no binder, it falls back to 0 copies or takes no action.
 */
package vba.word;

import core.model.view.Binder;
import core.model.view.DelayTimer;
import app.api.dialog.DialogController;

public class PrintDialog extends Dialog {
    
    private final static short clsid = 163;
    
    public PrintDialog(Object appliaction, Object parent, DialogController ctl) {
        super(appliaction, parent, ctl, 88);
    }

    public int getNumCopies() { 
        return ((Integer)invoke(this, "getNumCopiesImpl", null, null)).intValue();
    }

    public int getNumCopiesImpl() { 
        writeLog("PrintDialog::getNumCopies");
        Document document = ((Application) getApplication()).getDocuments().getActiveDocument();
        if (document != null) {
            Binder binder = document.getMDocument().getLayout().getBinder();
            if (binder != null) {
                // Copies come from the binder's settings entry 1; with no active document or no
                // binder, the method returns 0.
                return binder.getSettings(1).getCopies();
            } 
        }
        return 0; 
    }
    
    @Override
    public void execute() { 
        invoke(this, "executeImpl", null, null);
    }
    
    @Override
    public void executeImpl() { 
        writeLog("PrintDialog::execute");
        Document document = ((Application) getApplication()).getDocuments().getActiveDocument();
        if (document != null) {
            Binder binder = document.getMDocument().getLayout().getBinder();
            if (binder != null) {
                // Each execute creates a timer from the document model, marks the binder active
                // and then runs the binder with that timer, in that order.
                DelayTimer printCanvas = binder.createTimer(document.getMDocument());
                binder.setActive(true);
                binder.run(printCanvas);
            } 
        }
    }
}
