package app.dropdown;

import emo.ebeans.ETextComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * The name box of the formula bar: a text field for the name or reference typed by the user, a
 * label that shows the current name while the box is not edited, and a popup list of the names
 * of the formula bar's list that start with the typed text.
 */
public class FunctionListBox {
    /** Style bit: the frame of the box follows its state (normal, inactive, read-only). */
    public static final int STYLE_FRAME = 1;

    /** Frame state: normal. */
    public static final int FRAME_NORMAL = 0;
    /** Frame state: the box has lost the focus. */
    public static final int FRAME_INACTIVE = 1;
    /** Frame state: the sheet is read-only. */
    public static final int FRAME_READ_ONLY = 2;

    private static final int VISIBLE_ROWS = 8;

    private final FormulaBar owner;
    private final ETextComponent textComponent;
    private final JLabel view;
    private final DefaultListModel<Object> names = new DefaultListModel<Object>();
    private final JList<Object> list = new JList<Object>(names);
    private final JPopupMenu popup = new JPopupMenu();
    private final boolean frameEnabled;
    private boolean listEnabled = true;
    private boolean switching;

    /**
     * @param owner the formula bar that holds the box
     * @param font the font of the field, the label and the list
     * @param style the style bits ({@link #STYLE_FRAME})
     */
    public FunctionListBox(FormulaBar owner, Font font, int style) {
        this.owner = owner;
        this.frameEnabled = (style & STYLE_FRAME) != 0;
        textComponent = new ETextComponent(10, 0, 0, 0, true);
        textComponent.setFont(font);
        textComponent.addFocusListener(owner);
        textComponent.addKeyListener(owner);
        textComponent.addMouseListener(owner);
        view = new JLabel();
        view.setFont(font);
        view.addMouseListener(owner);
        list.setFont(font);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setFocusable(false);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                confirmInput();
            }
        });
        popup.setFocusable(false);
        popup.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        popup.add(new JScrollPane(list));
        setFrameState(FRAME_NORMAL);
    }

    /** The text field of the box. */
    public ETextComponent getTextComponent() {
        return textComponent;
    }

    /** The label that shows the current name while the box is not edited. */
    public JLabel getView() {
        return view;
    }

    public String getText() {
        return textComponent.getText();
    }

    /** Sets the text of the field and of the label. */
    public void setText(String text) {
        textComponent.setText(text);
        view.setText(text);
    }

    /** Empties the field and the popup list. */
    public void clear() {
        textComponent.setText("");
        names.clear();
    }

    /** Puts the name shown by the label back into the field and hides the popup. */
    public void reset() {
        textComponent.setText(view.getText());
        hidePopup();
    }

    /** Removes a name from the popup list and from the formula bar's list. */
    public void removeText(String text) {
        names.removeElement(text);
        if (owner != null && owner.functionCombo != null) {
            owner.functionCombo.removeItem(text);
        }
    }

    /** The item selected in the popup list, else the typed text (null when empty). */
    public Object getCurrentItem() {
        Object item = list.getSelectedValue();
        if (item != null) {
            return item;
        }
        String text = textComponent.getText();
        return text == null || text.length() == 0 ? null : text;
    }

    /** Takes the selected item of the popup list into the field and hides the popup. */
    public void confirmInput() {
        Object item = list.getSelectedValue();
        if (item != null) {
            setText(item.toString());
        }
        hidePopup();
    }

    public boolean hasSelection() {
        return textComponent.getSelectionStart() != textComponent.getSelectionEnd();
    }

    /** True while the field holds the focus. */
    public boolean isActive() {
        return textComponent.isFocusOwner();
    }

    public boolean isListEnabled() {
        return listEnabled;
    }

    /** Enables the popup list; a disabled list is hidden. */
    public void setListEnabled(boolean flag) {
        listEnabled = flag;
        view.setEnabled(flag);
        if (!flag) {
            hidePopup();
        }
    }

    public boolean isPopupShowing() {
        return popup.isVisible();
    }

    public void hidePopup() {
        if (popup.isVisible()) {
            popup.setVisible(false);
        }
    }

    /**
     * Fills the popup list with the names of the formula bar's list that start with the typed
     * text (case ignored) and shows it under the field, or hides it when none matches.
     */
    public void refresh() {
        names.clear();
        String prefix = textComponent.getText() == null ? "" : textComponent.getText().trim().toLowerCase();
        if (owner != null && owner.functionCombo != null) {
            for (int i = 0; i < owner.functionCombo.getItemCount(); i++) {
                Object item = owner.functionCombo.getItemAt(i);
                if (item != null && item.toString().trim().toLowerCase().startsWith(prefix)) {
                    names.addElement(item);
                }
            }
        }
        if (!listEnabled || names.isEmpty() || prefix.length() == 0 || !textComponent.isShowing()) {
            hidePopup();
        } else {
            list.setVisibleRowCount(Math.min(VISIBLE_ROWS, names.size()));
            list.setSelectedIndex(0);
            popup.pack();
            popup.show(textComponent, 0, textComponent.getHeight());
        }
        textComponent.repaint();
        view.repaint();
    }

    /** Whether the frame of the box follows its state. */
    public boolean isFrameEnabled() {
        return frameEnabled;
    }

    /**
     * Sets the frame state: {@link #FRAME_NORMAL}, {@link #FRAME_INACTIVE} or
     * {@link #FRAME_READ_ONLY}. A read-only box takes no typing.
     */
    public void setFrameState(int state) {
        textComponent.setEditable(state != FRAME_READ_ONLY);
        textComponent.setForeground(state == FRAME_INACTIVE ? Color.GRAY : Color.BLACK);
        textComponent.repaint();
    }

    /**
     * Sets the text alignment of the field and the label: 0 from the left, 1 centred, 2 from the
     * right (a mirrored sheet).
     */
    public void setAlignment(int alignment) {
        int swing = alignment == 2 ? SwingConstants.RIGHT : alignment == 1 ? SwingConstants.CENTER : SwingConstants.LEFT;
        textComponent.setHorizontalAlignment(swing);
        view.setHorizontalAlignment(swing);
    }

    /** Whether the field can be put into the combo box in place of the label. */
    public boolean canSwitch() {
        return listEnabled && textComponent.getParent() == null;
    }

    public boolean isSwitching() {
        return switching;
    }

    /** Starts putting the field into the combo box; hides the popup. */
    public void prepareSwitch() {
        switching = true;
        hidePopup();
    }

    /** Ends the switch: the field shows the current name, selected, and takes the focus. */
    public void finishSwitch() {
        switching = false;
        textComponent.setText(view.getText());
        textComponent.selectAll();
        textComponent.requestFocusInWindow();
    }
}
