/*
 * Caches a panel's document, a new attribute set and the document's editor format when built from
 * a panel, and works out the display flag from the panel's context options and mode.
 */
package app.sheet.input2;

import emo.system.AppContext2;

import app.doc.util.EditorEvent;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.doc.model.DocumentModel;

public class PanelHelper extends EditorEvent {
    protected DocumentPanel panel;
    protected DocumentModel context;
    protected AttributeSet2 buffer;
    protected CellFormat attributes;

    public PanelHelper() {
    }

    public PanelHelper(DocumentPanel panel) {
        this.panel = panel;
        this.initState();
    }

    public void setPanel(DocumentPanel panel) {
        this.panel = panel;
    }

    /**
     * Requires a non-null panel with a document; setPanel later swaps the panel without refreshing
     * these cached values.
     */
    private void initState() {
        this.context = this.panel.getDocument();
        this.buffer = new AttributeSet2();
        this.attributes = this.context.getEditor();
    }

    @Override
    public int getDisplayFlag() {
        AppContext2 ctx = this.panel.getContext();
        if (ctx == null) {
            return 0;
        } else {
            // Returns 0 when option 288 is off, when the mode is in group E, or when the mode is
            // 7; otherwise returns the inherited activeCode.
            return !ctx.getOptions().isEnabled(288) || EditorHelper.isGroupE(this.panel.getMode()) || this.panel.getMode() == 7 ?
                    0 : activeCode;
        }
    }
}
