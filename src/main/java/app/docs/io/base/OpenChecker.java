package app.docs.io.base;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Asks the user whether content may be taken from a document whose security level restricts
 * it, with a box to remember the answer for later copies.
 */
public class OpenChecker {

    private final Frame owner;
    private final boolean modal;
    private final JCheckBox rememberBox = new JCheckBox("\u8bb0\u4f4f\u6211\u7684\u9009\u62e9");
    private boolean remembered;

    public OpenChecker(Frame owner, boolean modal) {
        this.owner = owner;
        this.modal = modal;
    }

    /**
     * Shows the question and waits for the answer: true when the user lets the content be
     * taken. Without a screen to ask on, the content is refused.
     */
    public boolean confirm() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        Object[] message = {
            "\u6b64\u6587\u6863\u7684\u5b89\u5168\u7ea7\u522b\u9650\u5236\u5176\u5185\u5bb9\u3002\u662f\u5426\u7ee7\u7eed\uff1f",
            rememberBox };
        JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
        JDialog dialog = pane.createDialog(owner, "\u5b89\u5168\u68c0\u67e5");
        dialog.setModal(modal);
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        boolean confirmed = value instanceof Integer && ((Integer) value).intValue() == JOptionPane.YES_OPTION;
        remembered = rememberBox.isSelected() && value != null;
        return confirmed;
    }

    /** Whether the user asked for the last answer to be kept. */
    public boolean isRemembered() {
        return remembered;
    }
}
