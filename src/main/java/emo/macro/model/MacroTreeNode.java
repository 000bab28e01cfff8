package emo.macro.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the macro project tree: a document, a group (spreadsheets, forms, modules, ...), a
 * sheet, form, module, control or macro. It carries its kind, the label the tree shows, and the
 * object it stands for (a bean, a binding, a control's id).
 */
public class MacroTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * The kind of node: 1 document or workbook, 2 spreadsheets, 3 sheet, 4 word processor, 5
     * entry, 6 presentation, 7 item, 8 forms, 9 form, 11 binding, 14 control, 15 bean, 22 class
     * modules, 23 module.
     */
    private int type;

    private String name;

    public MacroTreeNode(int type, String name, Object userObject) {
        super(userObject);
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getNodeType() {
        return type;
    }

    public int getKind() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return name;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public String getText() {
        return name;
    }

    /**
     * @return the name that the node's object is registered under
     */
    public String getKey() {
        return name;
    }

    /**
     * @return the labels from the root down to this node, joined by '/': the key that tells this
     *         node from all others of the tree
     */
    public String getNodeKey() {
        StringBuilder sb = new StringBuilder();
        TreeNode[] path = getPath();
        for (int i = 0; i < path.length; i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(path[i] instanceof MacroTreeNode ? ((MacroTreeNode) path[i]).name : String.valueOf(path[i]));
        }
        return sb.toString();
    }

    /**
     * Lets go of the node's object, leaving the node in its place in the tree.
     */
    public void detach() {
        setUserObject(null);
    }

    /**
     * Removes the node's children and lets go of its object.
     */
    public void clear() {
        removeAllChildren();
        setUserObject(null);
    }

    @Override
    public String toString() {
        return name;
    }
}
