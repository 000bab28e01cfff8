package emo.system;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar along the bottom of a context's window: the message on the left (a hint, the
 * command in progress, "就绪"), the edit-mode cell after it, the information on the right (such as
 * the sum of the selected cells) and the command items after it (page, zoom, printer, locked
 * text), each keyed by its command id with its text, its state and whether it is
 * enabled.
 */
public class StatusBar extends JPanel {

    /** The text of the edit-mode cell; refresh shows it. */
    public String text;

    private final JLabel messageLabel = new JLabel(" ");
    private final JLabel modeLabel = new JLabel();
    private final JLabel infoLabel = new JLabel();
    private final JPanel itemPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
    private final Map<Integer, Item> items = new LinkedHashMap<Integer, Item>();
    private String message = "";
    private int editMode;
    private Object activeSheet;

    /** One command item: its label and its text. */
    private static class Item {
        final JLabel label = new JLabel();
        String text = "";
        int state;

        void show() {
            label.setText(text);
        }
    }

    public StatusBar() {
        super(new BorderLayout(8, 0));
        setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        left.setOpaque(false);
        left.add(messageLabel);
        left.add(modeLabel);
        itemPanel.setOpaque(false);
        itemPanel.add(infoLabel);
        add(left, BorderLayout.CENTER);
        add(itemPanel, BorderLayout.EAST);
    }

    /** Whether the program is busy (a document is being opened). */
    public boolean isBusy() {
        return AppContext2.isBusy();
    }

    /** Shows the text as the message; null clears it. */
    public void setStatusText(String s) {
        message = (s != null ? s : "");
        messageLabel.setText(message.length() > 0 ? message : " ");
    }

    /** Shows the text that sums up count values (such as the values of a selection). */
    public void setStatusText(int count, String s) {
        setStatusText(s);
    }

    /** Shows the text on the right, before the items (such as the sum of the selected cells). */
    public void setRightText(String s) {
        infoLabel.setText(s != null ? s : "");
    }

    /** The message shown, "" where none. */
    public String getMessage() {
        return message;
    }

    /** Notes the edit mode the context is in and shows the mode cell's text. */
    public void showEditMode(int mode) {
        editMode = mode;
        refresh();
    }

    public int getEditMode() {
        return editMode;
    }

    /** The sheet whose values the bar sums up. */
    public void setActiveSheet(Object sheet) {
        activeSheet = sheet;
        refresh();
    }

    public Object getActiveSheet() {
        return activeSheet;
    }

    private Item item(int id) {
        Item it = items.get(id);
        if (it == null) {
            it = new Item();
            items.put(id, it);
            itemPanel.add(it.label);
            itemPanel.revalidate();
        }
        return it;
    }

    /** Sets the main text of item id. */
    public void setItemText(int id, String s) {
        Item it = item(id);
        it.text = (s != null ? s : "");
        it.show();
    }

    /** Sets the state value of item id. */
    public void setItemState(int id, int state) {
        item(id).state = state;
    }

    public int getItemState(int id) {
        Item it = items.get(id);
        return (it != null ? it.state : 0);
    }

    public void setItemEnabled(int id, boolean enabled) {
        item(id).label.setEnabled(enabled);
    }

    /** Shows the mode cell's text and lays the bar out again. */
    public void refresh() {
        modeLabel.setText(text != null ? text : "");
        modeLabel.setVisible(text != null && text.length() > 0);
        revalidate();
        repaint();
    }

    /** Refreshes the bar; flags name what changed and all of it is shown anew. */
    public void refresh(int flags) {
        refresh();
    }

    /** Shows a scale (1 is 100%) in item id as a whole percentage, such as the zoom item 294. */
    public void update(int id, float scale) {
        setItemText(id, (int) (scale * 100.0f) + "%");
    }

    /** Clears the message and the information on the right before a new action starts. */
    public void reset() {
        setStatusText(null);
        setRightText(null);
        refresh();
    }
}
