package app.editor.input;

import app.doc.util.EditCommandHandler;

import emo.system.AppContext2;

/**
 * The command handler of word-processor editors: the text commands of EditCommandHandler, run
 * against the application that owns the editor.
 */
public class FormatController extends EditCommandHandler {
    protected AppContext2 appContext;

    public FormatController() {
    }

    public FormatController(AppContext2 appContext) {
        super(appContext);
        this.appContext = appContext;
    }
}
