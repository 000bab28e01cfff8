package emo.system;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program's message box: a modal dialog with a message, its icon and its buttons, which gives
 * back the button chosen: 0 for yes or OK, 1 for no, 2 for cancel (or closing the box). A message
 * is named by a code whose first letter tells its kind: q a question (yes, no, cancel), c a
 * confirmation (yes, no), e an error, w a warning; the confirming calls always offer yes and no.
 * The code is shown with its arguments, for the texts of the codes are not part of the program.
 * Any other text is shown as it is. While the box is silent (or there is no screen) nothing is
 * shown and the first button is taken.
 */
public class MessageBox extends JDialog {

    /** Messages are not shown while set; the first button is taken. */
    private static boolean silent;
    /** Set while a box is open. */
    private static boolean showing;


    private MessageBox(Window owner, String title, JOptionPane pane) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        setContentPane(pane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (JOptionPane.VALUE_PROPERTY.equals(e.getPropertyName()) && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    dispose();
                }
            }
        });
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }

    /** The window a box belongs to: that of a component or context, else the primary window. */
    private static Window ownerOf(Object owner) {
        if (owner instanceof AppContext2) {
            owner = ((AppContext2) owner).getFrame();
        }
        if (owner instanceof Window) {
            return (Window) owner;
        }
        if (owner instanceof Component) {
            return SwingUtilities.getWindowAncestor((Component) owner);
        }
        return AppContext2.primaryWindow;
    }

    /** True when the text is the code of a message rather than the message itself. */
    private static boolean isCode(String text) {
        return text != null && text.matches("[a-z][0-9]{4,6}");
    }

    /** The text shown: the text itself, or the code followed by its arguments. */
    private static String textOf(String text, String[] args) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && args[i].length() > 0) {
                sb.append(i == 0 && isCode(text) ? ": " : ", ").append(args[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Shows a message and waits for the answer: 0 yes or OK, 1 no, 2 cancel or closed. A confirming
     * call offers yes and no at least.
     */
    private static int open(Object owner, String title, String text, String[] args, boolean confirm) {
        char kind = isCode(text) ? text.charAt(0) : 0;
        int type = kind == 'e' ? JOptionPane.ERROR_MESSAGE : kind == 'w' ? JOptionPane.WARNING_MESSAGE
                : kind == 'q' || kind == 'c' || confirm ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
        int buttons = kind == 'q' ? JOptionPane.YES_NO_CANCEL_OPTION
                : kind == 'c' || confirm ? JOptionPane.YES_NO_OPTION : JOptionPane.DEFAULT_OPTION;
        if (silent || AppContext2.noWindow || GraphicsEnvironment.isHeadless()) {
            ErrorLog.trace(textOf(text, args));
            return 0;
        }
        JOptionPane pane = new JOptionPane(textOf(text, args), type, buttons);
        MessageBox box = new MessageBox(ownerOf(owner), title != null ? title : AppConfig.get(6), pane);
        boolean was = showing;
        showing = true;
        try {
            box.setVisible(true);
        } finally {
            showing = was;
        }
        Object v = pane.getValue();
        return v instanceof Integer && ((Integer) v).intValue() >= 0 ? ((Integer) v).intValue() : 2;
    }

    public static int show(String a0) {
        return open(null, null, a0, new String[] {}, false);
    }

    public static int showMessage(Object a0, String a1) {
        return open(a0, null, a1, new String[] {}, false);
    }

    public static int showMessage(String a0, String a1, String a2) {
        return open(null, null, a0, new String[] {a1, a2}, false);
    }

    public static int prompt(String a0) {
        return open(null, null, a0, new String[] {}, true);
    }

    public static int showMessage(Object a0, String a1, String a2, String a3) {
        return open(a0, null, a1, new String[] {a2, a3}, false);
    }

    public static void setSilent(boolean a0) {
        silent = a0;
    }

    public static int prompt(Object a0, String a1) {
        return open(a0, null, a1, new String[] {}, true);
    }

    public static int showConfirm(String a0, String a1, String a2, boolean a3) {
        return open(null, null, a0, new String[] {a1, a2}, true);
    }

    public static boolean isSilent() {
        return silent;
    }

    public static void setShowing(boolean a0) {
        showing = a0;
    }

    public static int showPathMessage(Object a0, String a1, String a2, String a3, boolean a4) {
        return open(a0, null, a1, new String[] {a2, a3}, false);
    }

    public static int show(String a0, int a1, int a2, String a3) {
        return open(null, a0, a3, new String[] {}, false);
    }

    public static int ask(String a0, String a1, String a2) {
        return open(null, null, a0, new String[] {a1, a2}, true);
    }

    public static int showConfirm(Object a0, String a1, String a2, String a3) {
        return open(a0, null, a1, new String[] {a2, a3}, true);
    }

    public static int showMessageWith(Object a0, String a1, String a2) {
        return open(a0, null, a1, new String[] {a2}, false);
    }

    /** Whether a box is open (Component.isShowing keeps its own meaning on a box). */
    public static boolean isBoxShowing() {
        return showing;
    }

    public static int confirmWith(Object a0, String a1, String a2, int a3) {
        return open(a0, null, a1, new String[] {a2}, true);
    }

    public static int warnWithArgs(String a0, String a1, String a2, boolean a3) {
        return open(null, null, a0, new String[] {a1, a2}, false);
    }

    public static void setAlertsOn(boolean a0) {
        silent = !a0;
    }

    public static int showFrameMessage(Object a0, String a1, int a2, Object a3) {
        return open(a0, null, a1, new String[] {}, false);
    }

    public static int showDialogMessage(Object a0, String a1, String a2, int a3) {
        return open(a0, a2, a1, new String[] {}, false);
    }

    public static int showDialogMessage(Object a0, String a1, Object a2, int a3) {
        return open(a0, null, a1, new String[] {}, false);
    }

    public static int showConfirm(Object a0, String a1, int a2) {
        return open(a0, null, a1, new String[] {}, true);
    }

    public static int showOptionMessage(Object a0, String a1, String a2, String a3, boolean a4) {
        return open(a0, null, a1, new String[] {a2, a3}, true);
    }

    public static int confirm(Object a0, String a1, String a2, String a3, int a4) {
        return open(a0, null, a1, new String[] {a2, a3}, true);
    }

    public static boolean showFormattedDialog(String a0, String a1, String a2) {
        return open(null, null, a0, new String[] {a1, a2}, false) == 0;
    }

    public static void reset() {
        silent = false;
        showing = false;
    }

    public static int showConfirm(String a0, int a1, int a2, String a3, int a4) {
        return open(null, a0, a3, new String[] {}, true);
    }

    public static int showMessage(Object a0, String a1, String a2, int a3) {
        return open(a0, null, a1, new String[] {a2}, false);
    }

    public static int showOptionDialog(String a0, int a1, String a2, String a3, char a4, String a5, char a6, int a7) {
        return open(null, a0, a2, new String[] {a3, a5}, true);
    }

    public static int show(String a0, String a1, Object a2) {
        return open(null, null, a0, new String[] {a1}, false);
    }

    public static int showConfirm(Object a0, String a1, String a2) {
        return open(a0, null, a1, new String[] {a2}, true);
    }

    public static int showMessage(String a0, int a1, int a2, String a3, int a4) {
        return open(null, a0, a3, new String[] {}, false);
    }

    public static boolean isAlertsOn() {
        return !silent;
    }

    public static int showFrameMessage(Object a0, String a1, int a2, String a3) {
        return open(a0, a1, a3, new String[] {}, false);
    }

}
