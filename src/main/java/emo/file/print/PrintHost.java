package emo.file.print;

/**
 * The owner of a page setup dialog: the session whose document the dialog's settings are read
 * from and written to.
 */
public interface PrintHost {

    /**
     * The session of the document whose page setup the dialog edits.
     */
    PrintSession getSession();
}
