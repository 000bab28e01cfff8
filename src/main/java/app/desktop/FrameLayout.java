package app.desktop;

import app.macro.ide.dialog.MacroRunDialog;
import app.script.engine.editor.MacroEditor;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDocument;
import emo.macro.model.MacroTreeNode;
import emo.system.ErrorLog;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The windows of the macro editor's desktop: the code and form windows open on it, the one in
 * front, whether they show maximized, which side panels of the editor's frame show, and the tree
 * node a window is opened for.
 */
public final class FrameLayout {

    /** Whether the code windows show maximized, as last saved or restored. */
    private static boolean maximized;

    private FrameLayout() {
    }

    /** The code or form window in front on the editor's desktop, or null when none is. */
    public static ActiveDocument2 getActiveDocument() {
        JInternalFrame f = AppContext2.getDesktopPane().getSelectedFrame();
        return f instanceof ActiveDocument2 ? (ActiveDocument2) f : null;
    }

    /** Every code and form window open on the editor's desktop, the one in front first. */
    public static ActiveDocument2[] getOpenFrames() {
        JInternalFrame[] all = AppContext2.getDesktopPane().getAllFrames();
        Vector v = new Vector();
        for (int i = 0; i < all.length; i++) {
            if (all[i] instanceof ActiveDocument2) {
                v.add(all[i]);
            }
        }
        ActiveDocument2[] frames = new ActiveDocument2[v.size()];
        v.copyInto(frames);
        return frames;
    }

    /** Whether the code windows show maximized: the window in front tells, else the state restored. */
    public static boolean isMaximized() {
        ActiveDocument2 f = getActiveDocument();
        return f != null ? f.isMaximum() : maximized;
    }

    /** Sets whether the code windows show maximized, from the saved settings. */
    public static void restoreState(boolean max) {
        maximized = max;
    }

    /**
     * Shows or hides a side panel of the editor's frame (0 the project tree, 1 the property
     * panel); before the frame is made, nothing changes.
     */
    public static void setPanelVisible(int panel, boolean show) {
        MainFrame frame = MainFrame.getMade();
        if (frame != null) {
            Component c = panel == 0 ? frame.getLeftSplit().getTopComponent() : frame.getLeftSplit().getBottomComponent();
            if (c != null) {
                c.setVisible(show);
            }
            frame.getLeftSplit().resetToPreferredSizes();
        }
    }

    /** Selects the node in the editor's project tree and scrolls it into view. */
    public static void showNode(emo.system.AppContext2 context, MacroTreeNode node) {
        MacroController controller = AppContext2.getController();
        if (controller == null || node == null) {
            return;
        }
        TreePath path = new TreePath(node.getPath());
        controller.getTreeSelectionModel().setSelectionPath(path);
        AppContext2.getMainFrame(context).getNavigator().scrollPathToVisible(path);
    }

    /**
     * Lays the macro editor's frame out again after projects, modules, classes or forms were added
     * or removed: the project tree with the property panel below it and the code windows on the
     * desktop; before the frame is made, nothing changes.
     */
    public static void refresh(emo.system.AppContext2 context) {
        MainFrame frame = AppContext2.getMainFrame(context, false);
        if (frame == null) {
            return;
        }
        frame.getLeftSplit().revalidate();
        frame.getLeftSplit().repaint();
        frame.getDesktop().revalidate();
        frame.getDesktop().repaint();
    }

    /**
     * Shows a renamed tree node under its new label: the tree is told the node changed and the
     * project tree repaints; before the frame is made, only the tree model is told.
     */
    public static void refreshNode(emo.system.AppContext2 context, MacroTreeNode node) {
        MacroController controller = AppContext2.getController();
        if (controller != null && node != null) {
            controller.getTreeModel().nodeChanged(node);
        }
        MainFrame frame = AppContext2.getMainFrame(context, false);
        if (frame != null) {
            frame.getLeftSplit().repaint();
        }
    }

    /**
     * Shows the frame again for the node after the bindings of its object changed: the node is
     * selected anew, so the property panel reads the object's present events, and the frame is
     * laid out again.
     */
    public static void arrange(MainFrame frame, MacroTreeNode node) {
        MacroController controller = AppContext2.getController();
        if (controller != null && node != null) {
            TreePath path = new TreePath(node.getPath());
            controller.getTreeSelectionModel().clearSelection();
            controller.getTreeSelectionModel().setSelectionPath(path);
        }
        if (frame != null) {
            frame.getLeftSplit().revalidate();
            frame.getLeftSplit().repaint();
        }
    }

    /**
     * Runs a module whose form shows nothing: the Run Macro dialog opens over the editor's frame
     * with the module's first procedure selected.
     */
    public static void run(emo.system.AppContext2 context, MacroDocument module) {
        int row = 0;
        MacroController controller = AppContext2.getController();
        if (controller != null && controller.getRootNode() != null) {
            Enumeration nodes = controller.getRootNode().depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                Object user = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
                if (user == module) {
                    break;
                }
                if (user instanceof MacroDocument) {
                    Vector names = ((MacroDocument) user).getProcedures();
                    if (names != null) {
                        row += names.size();
                    }
                }
            }
        }
        new MacroRunDialog(context, AppContext2.getMainFrame(context, false), true, row + 1);
    }

    /** Shows the text on the status line of the macro editor's frame; before the frame is made, nothing shows. */
    public static void showStatus(emo.system.AppContext2 context, String text) {
        MainFrame frame = AppContext2.getMainFrame(context, false);
        if (frame != null) {
            frame.setStatusText(text);
        }
    }

    /**
     * Shows a message of a macro run (the error it stopped on, say) in a box of the given kind (a
     * JOptionPane message type: 0 error, 1 information, 2 warning): over the editor's frame when
     * that is in front, else over the context's frame. While message boxes are silent, or there is
     * no screen, the message goes to the log.
     */
    public static void showMessage(emo.system.AppContext2 context, String text, int type) {
        if (MessageBox.isSilent() || GraphicsEnvironment.isHeadless()) {
            ErrorLog.trace(text);
            return;
        }
        MainFrame frame = AppContext2.getMainFrame(context, false);
        Frame parent = frame != null && frame.isActive() ? frame : context != null ? context.getFrame() : frame;
        JOptionPane.showMessageDialog(parent, text, parent != null ? parent.getTitle() : "", type);
    }

    /** Puts the code window on the editor's desktop when it is not there yet, and brings it to the front selected. */
    public static void showEditor(MacroEditor editor) {
        if (editor == null) {
            return;
        }
        JDesktopPane desktop = AppContext2.getDesktopPane();
        if (editor.getParent() != desktop) {
            desktop.add(editor);
        }
        if (!AppContext2.getOpenWindows().contains(editor)) {
            AppContext2.getOpenWindows().add(editor);
        }
        editor.setVisible(true);
        editor.toFront();
        editor.setActive(true);
    }

    /**
     * Opens the code window of a module that failed to compile, where the compiler marked its
     * errors, and tells so on the status line.
     */
    public static void showCompileErrors(emo.system.AppContext2 context, MacroDocument module) {
        showEditor(module.getWindowOptional(true));
        showStatus(context, "编译错误:" + module.getTarget().getTitle());
    }
}
