/*
 * Lets the user pick an object category and shows the selected process's reply as a tree whose
 * nodes load their children when expanded. Picking a category, or changing process, starts a
 * background thread that sends request code 3 with the chosen type and hands the reply to the
 * tree. The tree can be dumped as an indented outline for the saved report.
 */
package yozo.diagnostic;

import app.diagnose.DiagTree;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETreeNode;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import office.shell.OfficeProcess;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FileName: ObjectPanel.java
 * Description: 提供了观察和控制对象的机制。
 */

public class ObjectPanel extends EPanel
        implements ActionListener, Runnable {

    /**
     * Left package-visible so the tree view can send its own node requests to the same process.
     */
    OfficeProcess process;
    private EComboBox typeBox;
    private StackTreeView tree;
    /**
     * Null means no category is chosen; the tree then shows an empty root rather than a "null"
     * label.
     */
    Object selectedType;

    ObjectPanel() {

        typeBox = new EComboBox(DiagTree.commandNames, UIConstants.DPIAdjust(180));
        typeBox.setMaximumRowCount(DiagTree.commandNames.length);
        typeBox.addActionListener(this);
        typeBox.added(this, 5, 5, new ELabel("Select:"), UIConstants.DPIAdjust(60), null);

        tree = new StackTreeView(this);
        add(EBeanUtilities.getPane(tree, 0));
    }

    @Override
    public void doLayout() {
        int top = LayoutMetrics.rowHeight + 5;
        tree.getParent().getParent().setBounds(5, top, getWidth() - 10, getHeight() - top - 5);
    }

    public void setProcess(OfficeProcess process) {
        OfficeProcess oldProcess = this.process;
        if (oldProcess != process) {
            // run is called directly here, so the old process gets its null-type request before
            // this.process is replaced.
            if (oldProcess != null && selectedType != null) {
                // 切换前需要清理数据
                selectedType = null;
                run();
            }

            this.process = process;
            actionPerformed(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(process != null) {
            // A null event, as sent from setProcess, resets the type to null, so a new process
            // starts with no category even if the combo box still shows one.
            selectedType = (e == null) ? null : (String) typeBox.getSelectedItem();
            new Thread(this).start();
        }
    }

    @Override
    public void run() {

        // 初始化
        Object obj = process.request(3, selectedType);
        
        // A plain string reply becomes a single-node tree holding that text; a null reply is
        // passed on, and the tree turns it into a placeholder.
        if (obj instanceof String) {
            obj = new ETreeNode(obj);
        }

        tree.setRoot((ETreeNode) obj);
    }

    /**
     * Writes the node's text after one tab per level and then its children depth first: root at no
     * tabs, a child at one, a grandchild at two.
     */
    private void appendNode(StringBuilder out, ETreeNode node, int level) {
        for (int i = 0; i < level; i++) {
            out.append('\t');
        }
        out.append(node).append('\n');

        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            appendNode(out, (ETreeNode) node.getChildAt(i), level + 1);
        }
    }

    /**
     * Only children already loaded by expanding nodes appear in the dump.
     */
    public String dump() {
        StringBuilder sb = new StringBuilder(65536);
        sb.append("Object:").append(selectedType).append('\n');

        appendNode(sb, tree.getRoot(), 0);

        return sb.toString();
    }
}
