package app.editor.input;

import app.attrs.RowSpanElement;
import app.doc.model.DocumentModel;
import app.doc.util.ActionContext;
import app.doc.util.EditCommandHandler;
import app.doc.util.EditorHelper;
import app.doc.util.EditorRegistry;
import app.doc.util.TextEditor;
import app.jalsalio.JalsaLioData;
import app.ui.shape.ShapeElement;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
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

    /*
     * checkEditable and updateView for a view known only as an ActionContext: they act when the
     * view is a text editor (isActionEnabled is false otherwise, updateState does nothing).
     */

    public boolean isActionEnabled(ActionContext context, int modCode) {
        return context instanceof TextEditor && checkEditable((TextEditor) context, modCode);
    }

    public void updateState(ActionContext context, int hint) {
        if (context instanceof TextEditor) {
            updateView((TextEditor) context, hint);
        }
    }

    /**
     * Refreshes the view of the editor that owns the text of a shape whose content was put back
     * (an undo of a text box's edit).
     */
    public void notifyShapeChanged(ISolidObject shape) {
        SolidContentInterface data = shape == null ? null : shape.getDataByPointer();
        if (data instanceof JalsaLioData) {
            TextEditor owner = ((JalsaLioData) data).activeEditor();
            if (owner != null) {
                updateView(owner, 8);
            }
        }
    }

    /**
     * Tells the document that holds the element of a change of the given kind over the element's
     * text; with refresh set, the editor of that document is brought up to date too.
     */
    public void fireChange(byte type, RowSpanElement element, boolean refresh) {
        if (element == null || element.getSheet() == null) {
            return;
        }
        EditorRegistry registry = EditorHelper.getNavigationService();
        DocumentModel doc = registry.getDocument(element.getSheet());
        if (doc == null) {
            return;
        }
        long start = element.getStartPosition(doc);
        long end = element.getEndPosition(doc);
        doc.fireChangedUpdate(doc.createNode(doc, start, end - start, type, 0));
        if (refresh) {
            TextEditor editor = registry.getEditor(element.getSheet());
            if (editor != null) {
                updateView(editor, 8);
            }
        }
    }

    /**
     * Turns the notes of the editor's document into notes of the kind that value holds (0 the
     * endnotes, 1 the footnotes), then brings the editor up to date.
     */
    public void convertNotes(TextEditor editor, Object value) {
        editor.getNoteSettings().convertNotes(((Integer) value).intValue());
        updateView(editor, 8);
    }

    /**
     * Puts the tag picked from a tagged range's menu in place of the range's text, as one undo
     * edit, then brings the view up to date.
     */
    public void applyFormat(DocumentPane view, ShapeElement range, String tag) {
        DocumentModel doc = view.getDocument();
        long start = range.readStart(doc);
        long end = range.readEnd(doc);
        view.beginEdit();
        view.replaceRange(tag, start, end, null);
        view.endEdit();
        updateView(view, 8);
    }
}
