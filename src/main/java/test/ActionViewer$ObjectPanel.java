/*
 * Shows an object graph as a DiagTree inside a scroll pane that doLayout stretches over the whole
 * panel. The tree and pane are built on the first initComponents call; prepare makes sure they
 * exist, then roots the tree at lastObject.
 */
package test;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;

import app.diagnose.DiagTree;

import javax.swing.JScrollPane;

/**
 *  对象树的展示界面
 */
class ActionViewer$ObjectPanel extends ActionViewer$AbstractPanel {

    private JScrollPane pane;
    private DiagTree tree;

    @Override
    protected void initComponents(EDialog dlg) {
        // Guarded so repeated calls from prepare reuse the existing tree.
        if (pane == null) {
            this.tree = new DiagTree();
            this.pane = EBeanUtilities.getPane(tree, 0);
            this.add(pane);
        }
        this.displayPanel = this;
    }

    @Override
    void initComponents() {

    }

    @Override
    public void doLayout() {
        if (pane != null) {
            pane.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected Object prepare(Object root, Object lastObject) {
        initComponents(null);
        tree.setRoot(lastObject);
        return null;
    }

    @Override
    void valueChanged(int index) {

    }
}
