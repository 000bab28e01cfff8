package g.x.b;

import app.pdf.ProgressDialog;

/**
 * Shows the export's progress dialog. The dialog is modal, so the export hands this to the event
 * queue and goes on with the pages, updating the dialog as they are written.
 */
class CheckBoxUtility implements Runnable {

    private final ProgressDialog progressDialog;

    CheckBoxUtility(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void run() {
        progressDialog.show();
    }
}
