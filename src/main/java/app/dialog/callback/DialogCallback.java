package app.dialog.callback;

/**
 * A find and replace dialog as the macro object model drives it: the text to find and the text
 * to put in its place are handed to the open dialog, which shows them in its fields.
 */
public interface DialogCallback {

    /** Sets the text to find and shows it in the dialog's find field. */
    void setFindContent(String pattern);

    /** Sets the replacement text and shows it in the dialog's replace field. */
    void setReplaceContent(String pattern);
}
