/*
 * Supplies a single text run through getSegments(). With a fixed run given at construction, it
 * returns that run. Otherwise it looks up, on each call, the runs spanning the owner section's run
 * and picks the one at index kind. Callbacks are not supported: setting one does nothing and
 * getting one returns null.
 */
package app.bridge;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.style2.TextEditUtil;
import app.doc.util.TextEditor;

public class LayerNode extends BinderImpl implements app.api.text.LayerSource {

    private int kind;
    protected TableSection owner;
    private TextRun fixedSegment;

    public LayerNode(TextEditor editor, int line, int x, TableSection owner) {
        super(editor, line);
        this.kind = x;
        this.owner = owner;
    }

    public LayerNode(TextEditor editor, int line, TextRun fixedSegment, TableSection owner) {
        super(editor, line);
        // Kind -1 marks the fixed-run form; getSegments() never uses it as an index.
        this.kind = -1;
        this.fixedSegment = fixedSegment;
    }

    @Override
    public TextRun[] getSegments() {
        if (fixedSegment == null) {
            DocumentModel doc = document.getDocument();
            TextRun par = owner.getRun();
            long start = par.getStart(doc);
            // Runs are fetched from the owner run's start over its length; for a run from 100 to
            // 160 that is start 100, length 60, and a kind outside the result throws
            // ArrayIndexOutOfBoundsException.
            TextRun[] pars = TextEditUtil.getRunsBetween(doc, start, par.getEnd(doc)
                    - start);
            TextRun[] ret = new TextRun[] { pars[kind] };
            return ret;
        } else {
            TextRun[] ret = new TextRun[] { fixedSegment };
            return ret;
        }
    }

    @Override
    public void setCallback(app.api.text.ChartStyleLayout callback) {
    }

    @Override
    public app.api.text.ChartStyleLayout getCallback() {
        return null;
    }

}
