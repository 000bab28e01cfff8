package app.info;

import emo.system.AppContext2;

/**
 * Shows the revisions of the document in front when a web launch asks for its revision view: for a
 * text document the revision pane, for a workbook the dialog that highlights the tracked changes.
 * Both go through the context's commands, so they open only while those commands are enabled.
 */
public class AboutDialog {

    /** The command that opens the revision pane of a text document. */
    private static final int TEXT_REVISIONS = 166;

    /** The command that opens the dialog highlighting the revisions of a workbook. */
    private static final int SHEET_REVISIONS = 173;

    private final AppContext2 context;

    public AboutDialog(AppContext2 context) {
        this.context = context;
    }

    /** Opens the revision pane of the text document in front; false when the command is not enabled. */
    public boolean openForText() {
        return this.context.executeCommand(TEXT_REVISIONS, null);
    }

    /** Opens the revision highlighting of the workbook in front; false when the command is not enabled. */
    public boolean openForSheet() {
        return this.context.executeCommand(SHEET_REVISIONS, null);
    }
}
