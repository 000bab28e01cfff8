package print.settings;

import app.doc.util.TextEditor;
import app.options.proofing.BorderWidths;
import app.shape.draw.SelectionUtil;

import app.doc.model.CellRef;

import emo.commonkit.font.FontUtils;
import emo.ebeans.EDialog;
import emo.system.AppContext2;

/**
 * Document options panel.
 */
public class DocumentPrintOptions extends BorderWidths {

    public DocumentPrintOptions(AppContext2 context, EDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void loadDocumentOptions() {
        // With no active text editor only the two flags get defaults; element, state and the
        // visibility, lock and pending fields keep their earlier values.
        TextEditor activeEditor = SelectionUtil.getTextEditor(CellStyle.getActiveView());
        if (activeEditor != null) {
            this.element = activeEditor.getElement();
            this.elementState = element.getState();
            this.visible = elementState.isVisible((CellRef) element);
            this.locked = elementState.isLocked((CellRef) element);
            this.pending = elementState.isPending((CellRef) element);
            // A pending element marks the panel modified as soon as it is loaded, before the user
            // makes any change.
            if (this.pending) {
                super.modified = true;
            }
            this.firstFlag = elementState.getFirstFlag((CellRef) element);
            this.secondFlag = elementState.getSecondFlag((CellRef) element);
        } else {
            this.firstFlag = FontUtils.defaultFirstFlag;
            this.secondFlag = FontUtils.defaultSecondFlag;
        }
    }
}
