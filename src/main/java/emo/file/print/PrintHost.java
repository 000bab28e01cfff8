package emo.file.print;

import emo.system.AppContext2;

/**
 * The owner of a page setup dialog: the application context the dialog's settings are read from
 * and written to.
 */
public interface PrintHost {

    /**
     * The context of the document whose page setup the dialog edits.
     */
    AppContext2 getSession();
}
