/*
 * Listens to property changes fired by ActiveDocument2 internal frames. On "closed" it hides the
 * frame and turns DelayTimer off. If no internal frame is left selected, it refocuses the main
 * frame and shows the navigator's lead node, then copies the controller's macro beans into the
 * navigator selection. "icon" and "maximum" changes only turn DelayTimer off.
 */
package app.desktop;


import emo.macro.model.FormModelRef;
import emo.macro.model.MacroBean;
import emo.macro.model.MacroBinding;
import emo.macro.model.MacroController;
import emo.macro.model.MacroTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

class FrameStateListener implements PropertyChangeListener, Runnable {
    private emo.system.AppContext2 context;

    FrameStateListener(emo.system.AppContext2 sc) {
        this.context = sc;
    }

    public void propertyChange(PropertyChangeEvent e) {
        // Assumes the event source is an ActiveDocument2; any other source fails this cast.
        ActiveDocument2 frame = (ActiveDocument2)e.getSource();
        if (e.getPropertyName().equalsIgnoreCase("selected")) {
            boolean selected = frame.isSelected();
        } else if (e.getPropertyName().equals("closed")) {
            if (AppContext2.getMainFrame(context, false) == null)
                return;

            frame.setVisible(false);
            DelayTimer.setActive(false);
            JInternalFrame selected = AppContext2.getDesktopPane().getSelectedFrame();

            // Focus returns to the main frame only when closing left no internal frame selected.
            if (selected == null) {
                MainFrame mf = AppContext2.getMainFrame(context);
                mf.requestFocus();
                TreePath path = mf.getNavigator().getTreeComponent().getLeadSelectionPath();
                
                // With no lead path there is no node to show, and the bean selection below is
                // skipped too.
                if (path == null) {
                    return;
                }

                MacroTreeNode node = (MacroTreeNode) path.getLastPathComponent();
                MacroController ctrl = AppContext2.getController();
                // An active module lets FrameLayout show the node; otherwise DelayTimer is given
                // the state value 16777216.
                if (ctrl.getActiveModule() != null) {
                    FrameLayout.showNode(context, node);
                } else {
                    DelayTimer.updateState(context, 16777216);
                }
            }

            selectBeanPaths();
        } else if (e.getPropertyName().equals("icon")) {
            DelayTimer.setActive(false);
        } else if (e.getPropertyName().equals("maximum")) {
            DelayTimer.setActive(false);
        }
    }

    /**
     * Acts only for a FormModelRef binding whose object button is on and code button off. It
     * builds one tree path per bean, in the same order, then queues run() so the navigator gets
     * focus after the current event.
     */
    private void selectBeanPaths() {
        MacroController ctrl = AppContext2.getController();
        MacroBinding ba = ctrl.getBinding();
        if (!(ba instanceof FormModelRef))
            return;

        FormModelRef form = (FormModelRef) ba;
        if (form.getCodeButton().isSelected() || !form.getObjectButton().isSelected())
            return;

        MacroBean[] beans = ctrl.getMacroBeans();
        if (beans == null)
            return;

        int size = beans.length;
        TreePath[] paths = new TreePath[size];

        for (int i = 0; i < size; i++) {
            MacroTreeNode node = ctrl.findNodeForInstance(form, beans[i].getBeanInstance());
            paths[i] = new TreePath(node.getPath());
        }

        MainFrame mf = AppContext2.getMainFrame(context);
        mf.getNavigator().getSelectionModel().setSelectionPaths(paths);
        SwingUtilities.invokeLater(this);
    }

    public void run() {
        MainFrame mf = AppContext2.getMainFrame(context);
        mf.getNavigator().requestFocus();
    }
}
