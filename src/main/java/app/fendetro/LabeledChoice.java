package app.fendetro;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 带标题的选择框<br>
 * A column of the font dialog: a title label, a text field and below it the list of choices. The
 * field and the list follow each other: picking an item puts its text in the field, and typing
 * selects the item of that text (or none). Each change hands the field's text to the dialog.
 */
class LabeledChoice implements DocumentListener, ListSelectionListener {

    /**
     * 输入框
     */
    final ETextField input;

    /**
     * 选择列表
     */
    private final EList list;

    /**
     * 所属对话框
     */
    private final FontDialog owner;

    /**
     * 选择项
     */
    private final Object[] items;

    /**
     * Set while one of the two controls is brought in line with the other, so that the change
     * is not echoed back.
     */
    private boolean syncing;

    /**
     * @param owner    the dialog the column stands in, told of every change
     * @param value    the text shown at first
     * @param items    the choices of the list
     * @param x        the left edge of the column in the dialog's panel
     * @param width    the width of the column
     * @param title    the label's text
     * @param mnemonic the key that moves the focus to the field
     */
    LabeledChoice(FontDialog owner, String value, Object[] items, int x, int width, String title, char mnemonic) {
        this.owner = owner;
        this.items = items != null ? items : new Object[0];
        ELabel label = new ELabel(title, mnemonic);
        int labelHeight = UIConstants.DPIAdjust(20);
        label.added(owner.panel, x, 0, width, labelHeight);
        input = new ETextField(value, width);
        label.setLabelFor(input);
        int inputHeight = input.getHeight();
        EBeanUtilities.added(input, owner.panel, x, labelHeight, width, inputHeight);
        int listTop = labelHeight + inputHeight;
        list = new EList(this.items, width, UIConstants.DPIAdjust(130) - listTop, true);
        list.added(owner.panel, x, listTop);
        selectText(value);
        input.getDocument().addDocumentListener(this);
        list.addListSelectionListener(this);
    }

    /**
     * The index of the selected choice, -1 where the field's text names none.
     */
    int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    /**
     * Selects the choice whose text is the given one (case aside) and scrolls to it; where none
     * is, clears the selection and scrolls to the first choice that begins with the text.
     */
    private void selectText(String text) {
        syncing = true;
        try {
            if (text == null || text.length() == 0) {
                list.clearSelection();
                return;
            }
            int prefix = -1;
            for (int i = 0; i < items.length; i++) {
                String item = String.valueOf(items[i]);
                if (item.equalsIgnoreCase(text)) {
                    list.setSelectedIndex(i);
                    list.ensureIndexIsVisible(i);
                    return;
                }
                if (prefix < 0 && item.toLowerCase().startsWith(text.toLowerCase())) {
                    prefix = i;
                }
            }
            list.clearSelection();
            if (prefix >= 0) {
                list.ensureIndexIsVisible(prefix);
            }
        } finally {
            syncing = false;
        }
    }

    private void textChanged() {
        if (syncing) {
            return;
        }
        String text = input.getText();
        selectText(text);
        owner.applyValue(this, text);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (syncing || e.getValueIsAdjusting()) {
            return;
        }
        int index = list.getSelectedIndex();
        if (index < 0) {
            return;
        }
        String text = String.valueOf(items[index]);
        syncing = true;
        try {
            input.setText(text);
        } finally {
            syncing = false;
        }
        owner.applyValue(this, text);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        textChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChanged();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChanged();
    }
}
