package app.macro.editor.navigator;

import app.desktop.AppContext2;

import emo.macro.model.MacroController;

import javax.swing.JTree;

/**
 * The project tree of the macro editor, on the left of its main frame: the documents with their
 * modules, forms and classes. It shows the macro controller's tree model and shares the
 * controller's selection model, so a node the controller selects (FrameLayout.showNode, the
 * controller's own moves) is the node selected here, and a node picked here is the controller's
 * selected node.
 */
public class NavigatorTree extends JTree {

    /** Made by the main frame once the macro controller exists. */
    public NavigatorTree() {
        MacroController controller = AppContext2.getController();
        setModel(controller.getTreeModel());
        setSelectionModel(controller.getTreeSelectionModel());
    }

    /** The component that shows the nodes and holds the selection: this tree. */
    public JTree getTreeComponent() {
        return this;
    }
}
