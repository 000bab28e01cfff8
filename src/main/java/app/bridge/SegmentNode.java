/*
 * Wraps an editor position as a form control that supplies text runs and keeps the selection in
 * step with it. The constructor's last argument goes to the superclass and is also kept as a
 * selector. getRuns uses that selector to pick one TextEditUtil lookup for the leaf element at the
 * control's offset.
 */
package app.bridge;

import app.attrs.BitMaskUtil;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.editor.input.SelectionUtil;
import app.style2.TextEditUtil;
import app.doc.util.TextEditor;

public class SegmentNode extends FormControl implements app.api.text.SegmentSource {

    private int kind;

    public SegmentNode(TextEditor editor, int line, int x) {
        super(editor, line, x);
        // Kept so getRuns can branch on it. Any value other than 0 or 2 falls through to the
        // level-1 lookup.
        this.kind = x;
    }

    @Override
    public TextRun[] getRuns() {
        TextRun[] ret = new TextRun[1];
        DocumentModel doc = document.getDocument();
        TextRun par = doc.getLeafElement(offset);
        if (kind == 2) {
            ret[0] = TextEditUtil.getRunAfterLevel2(doc, par);
        } else if (kind == 0) {
            ret[0] = TextEditUtil.getRunAfterLevel0(doc, par);
        } else {
            ret[0] = TextEditUtil.getRunAfterLevel1(doc, par);
        }
        return ret;
    }

    @Override
    public void updateSelection() {
        long p = getOffset();
        long q = editor.getCaret().getPosition();
        // The selection is collapsed to an empty range at the control's offset only when control
        // and caret lie in different sections. Within one section the caret is left alone.
        if (BitMaskUtil.sectionIndex(p) != BitMaskUtil.sectionIndex(q)) {
            SelectionUtil.selectRange(editor, p, p, false);
        }
        // The view is refreshed on both paths, even when the selection did not change.
        editor.getView().update();
    }

}
