package app.docprops;

import emo.ebeans.EPanel;
import emo.ebeans.ETextField;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * One single-line descriptive property of DocPropsPanel (title, category, subject, keywords, unit,
 * manager, author), edited in place. Out of an edit the field shows what DocPropsPanel.loadField
 * puts into it: the stored value shortened to the field width, or the hint when the value is
 * empty. A click starts the edit with the full value (a hint is cleared); Enter or stopEditing
 * ends it, writes the value back through DocPropsPanel.saveField and shows it shortened again.
 */
public class ActionTarget extends EPanel implements ActionListener {

    /** The field itself; DocPropsPanel.loadField writes the text to show into it. */
    public ETextField textField;

    private final DocPropsPanel owner;

    /** Shown while the property is empty; never stored as a value. */
    private final String hint;

    private boolean editing;

    public ActionTarget(DocPropsPanel owner, String hint, int width) {
        super(new BorderLayout());
        this.owner = owner;
        this.hint = hint == null ? "" : hint;
        textField = new ETextField(this.hint, width);
        textField.setEditable(false);
        textField.addActionListener(this);
        textField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                startEditing();
            }
        });
        add(textField, BorderLayout.CENTER);
    }

    /** Caps the text the field takes at length characters. */
    public void setMaxLength(int length) {
        textField.setLimit(length);
    }

    /** The text in the field; the hint while the property is empty and not being edited. */
    public String getValue() {
        return textField.getText();
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The panel's own constructor sets a font before the field exists.
        if (textField != null) {
            textField.setFont(font);
        }
    }

    /** Starts an in-place edit: the full stored value comes back, a hint is cleared. */
    private void startEditing() {
        if (editing) {
            return;
        }
        editing = true;
        int index = getFieldIndex();
        if (owner.document != null && index > 0) {
            owner.loadField(owner.document, true, owner.docInfo, index, false);
        }
        if (textField.getText().equals(hint)) {
            textField.setText("");
        }
        textField.setEditable(true);
        textField.requestFocus();
    }

    /**
     * Ends the edit: the value is written back through the panel and shown shortened again, or as
     * the hint when it was left empty.
     */
    public void stopEditing() {
        if (!editing) {
            return;
        }
        editing = false;
        textField.setEditable(false);
        int index = getFieldIndex();
        // saveField's docInfo branch reads the document's context, so a value is stored only
        // where there is a document, as loadField reads it.
        if (owner.document != null && index > 0) {
            owner.saveField(owner.document, true, owner.displayName, owner.docInfo, index);
            owner.loadField(owner.document, true, owner.docInfo, index, true);
        } else if (textField.getText().length() == 0) {
            textField.setText(hint);
        }
    }

    /** Enter in the field ends the edit. */
    @Override
    public void actionPerformed(ActionEvent e) {
        stopEditing();
    }

    /**
     * The field's index in DocPropsPanel's loadField/saveField mapping (1 title, 3 category,
     * 4 subject, 5 keywords, 6 unit, 7 manager, 8 author; 2 is the note area), or -1.
     */
    private int getFieldIndex() {
        if (this == owner.titleInput) {
            return 1;
        } else if (this == owner.categoryInput) {
            return 3;
        } else if (this == owner.themeInput) {
            return 4;
        } else if (this == owner.keywordInput) {
            return 5;
        } else if (this == owner.unitInput) {
            return 6;
        } else if (this == owner.managerInput) {
            return 7;
        } else if (this == owner.authorInput) {
            return 8;
        }
        return -1;
    }
}
