/*
 * Fills the punctuation panel's fields from the active document: when the active view yields an
 * editor, the document and its own editor supply three layout flags and two text values, and with
 * no editor only the two text values are set, from FontUtils defaults.
 */
package print.settings;

import app.doc.util.TextEditor;
import app.options.proofing.PunctuationPanel;
import app.shape.draw.SelectionUtil;

import app.doc.model.CellRef;

import emo.commonkit.font.FontUtils;
import emo.ebeans.EDialog;
import emo.system.AppContext2;

/**
 * Document options panel.
 */
public class DocumentPrintOptions extends PunctuationPanel {

    public DocumentPrintOptions(AppContext2 context, EDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void loadSettings() {
        TextEditor activeEditor = SelectionUtil.getDocumentFromHandler(AppContext2.getActiveView());
        if (activeEditor != null) {
            this.settings = activeEditor.getDocument();
            this.settingsEditor = settings.getEditor();
            // Each query casts the document to CellRef, so a document of another type fails here
            // with ClassCastException.
            this.sortEnabled = settingsEditor.isReversed((CellRef) settings);
            this.ignoreMode = settingsEditor.isVertical((CellRef) settings);
            this.customMode = settingsEditor.isRightToLeft((CellRef) settings);
            // Right-to-left being on also marks the panel as modified.
            if (this.customMode) {
                super.modified = true;
            }
            this.postPunctValue = settingsEditor.getText((CellRef) settings);
            this.prePunctValue = settingsEditor.getAltText((CellRef) settings);
        } else {
            this.postPunctValue = FontUtils.DEFAULT_POST_PUNCT;
            this.prePunctValue = FontUtils.DEFAULT_PRE_PUNCT;
        }
    }
}
