/*
 * Shows four text fields for the title, subject, issuer and issue date in a panel with no layout
 * manager, and copies their text to and from one document. initFields must run first, because it
 * creates the fields that readFields and writeFields use. readFields loads string values from four
 * cells of the document into the fields, and writeFields stores the field text back into the same
 * four cells.
 */
package app.recent;

import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.doors.Document2;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import ui.LayoutMetrics;
import app.dialog.geometry.DialogGeometry;

import javax.swing.JPanel;

public class DocInfoPanel extends JPanel {

    private ETextField titleField;
    private ETextField subjectField;
    private ETextField issuerField;
    private ETextField issueDateField;
    
    static final String SUMMARY_TEXT = "公文摘要";
    static final String TITLE_LABEL = "公文标题(T)";
    static final String SUBJECT_LABEL = "公文主题(S)";
    static final String ISSUER_LABEL = "签发人(I)";
    static final String ISSUE_DATE_LABEL = "签发日期(D)";

    public DocInfoPanel() {
        // A null layout means each field is placed only by the coordinates passed to added() in
        // initFields.
        super(null);
    }

    void initFields(EDialog parent, boolean isProtect) {
        // Fields are editable only when isProtect is true and the active editor is not read-only;
        // with isProtect false the editor is never looked up.
        boolean enabled = isProtect && !EditorHelper.getActiveEditor(AppContext2.findContext(parent)).isReadOnly();
        titleField = new ETextField("", LayoutMetrics.FIELD_WIDTH);
        titleField.setEditable(enabled);
        titleField.setLimit(3276);
        ELabel jLabel1 = new ELabel(TITLE_LABEL, 'T');
        titleField.added(this, DialogGeometry.FIELD_X,
                         DialogGeometry.FIELD_Y, jLabel1, LayoutMetrics.LABEL_WIDTH,
                         parent);
        // Each row after the first is shifted down by vIndex times (FIELD_HEIGHT + FIELD_GAP);
        // with a height of 20 and a gap of 5, the third row (vIndex 2) sits at FIELD_Y + 50.
        int vIndex = 1;
        subjectField = new ETextField("", LayoutMetrics.FIELD_WIDTH);
        subjectField.setMode( -2);
        subjectField.setEditable(enabled);
        subjectField.setLimit( -3276);
        ELabel jLabel2 = new ELabel(SUBJECT_LABEL, 's');
        subjectField.added(this, DialogGeometry.FIELD_X,
                           DialogGeometry.FIELD_Y + vIndex * 
                           (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_GAP), jLabel2,
                           LayoutMetrics.LABEL_WIDTH, parent);

        vIndex = 2;
        issuerField = new ETextField("", LayoutMetrics.FIELD_WIDTH);
        issuerField.setEditable(enabled);
        issuerField.setLimit(3276);
        ELabel jLabel3 = new ELabel(ISSUER_LABEL, 'I');
        issuerField.added(this, DialogGeometry.FIELD_X,
                          DialogGeometry.FIELD_Y + vIndex * 
                          (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_GAP), jLabel3,
                          LayoutMetrics.LABEL_WIDTH, parent);

        vIndex = 3;
        issueDateField = new ETextField("", LayoutMetrics.FIELD_WIDTH);
        issueDateField.setEditable(enabled);
        ELabel jLabel4 = new ELabel(ISSUE_DATE_LABEL, 'D');
        issueDateField.added(this, DialogGeometry.FIELD_X,
                             DialogGeometry.FIELD_Y + vIndex * 
                             (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.FIELD_GAP), jLabel4,
                             LayoutMetrics.LABEL_WIDTH, parent);

    }

    void writeFields(Document2 doc) {
        // The cell indices 26 to 29 must stay paired with the same fields that readFields uses, or
        // values end up in the wrong fields on the next load.
        doc.setCellData(600001, 1, 26, titleField.getText());
        doc.setCellData(600001, 1, 27, subjectField.getText());
        doc.setCellData(600001, 1, 28, issuerField.getText());
        doc.setCellData(600001, 1, 29, issueDateField.getText());
    }

    void readFields(Document2 doc) {
        Object object = doc.getCellData(600001, 1, 26);
        // Only String values are copied, so a null or non-string cell leaves the field's current
        // text unchanged.
        if (object instanceof String) {
            titleField.setText((String) object);
        }
        object = doc.getCellData(600001, 1, 27);
        if (object instanceof String) {
            subjectField.setText((String) object);
        }

        object = doc.getCellData(600001, 1, 28);
        if (object instanceof String) {
            issuerField.setText((String) object);
        }

        object = doc.getCellData(600001, 1, 29);
        if (object instanceof String) {
            issueDateField.setText((String) object);
        }

        // Moving each caret to 0 makes long values show from their start rather than their end.
        titleField.setCaretPosition(0);
        subjectField.setCaretPosition(0);
        issuerField.setCaretPosition(0);
        issueDateField.setCaretPosition(0);
    }

}
