/*
 * Builds a tree of named nodes. Each node holds an array of ColorNames shapes and an array of
 * child nodes, and each child keeps a link to its parent. Items and children grow by
 * copy-on-append. clear tears down a whole subtree recursively, destroying every shape and
 * clearing every descendant.
 */
package app.model.shape;

/**
 * 树形结构节点，用于对形状树进行描述以及管理。
 * 
 */
public class TreeNode {
    /**
     * 节点名称
     */
    private String name;

    /**
     * 是否可见
     */
    private boolean visible = true;

    /**
     * 节点所描述的形状
     */
    private ColorNames[] items;

    /**
     * 形状树的子节点
     */
    private TreeNode[] children;

    /**
     * 父节点
     */
    private transient TreeNode parent;

    /**
     * 节点的构造函数
     * 
     * @param parent 父形状组
     * @param name 节点名称
     */
    public TreeNode(TreeNode parent, String name) {
        // The parent link is set only here. addChild does not set it, so a child's parent must be
        // passed when the child is built.
        this.parent = parent;
        this.name = name;
    }

    /**
     * 返回父形状组
     * 
     * @return TreeNode 父形状组
     */
    public TreeNode getParent() {
        return parent;
    }

    /**
     * 设置节点名称
     * 
     * @param name 节点名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回节点名称
     * 
     * @return {@link #name}
     */
    public String getName() {
        return name;
    }

    /**
     * 返回形状树子节点的个数
     * 
     * @return int 形状树子节点的个数
     */
    public int getChildCount() {
        // A null child array counts as zero children.
        return children != null ? children.length : 0;
    }

    /**
     * 设置节点所描述的形状
     * 
     * @param items 节点所描述的形状
     */
    public void setItems(ColorNames[] items) {
        this.items = items;
    }

    /**
     * 添加节点所描述的形状
     * 
     * @param item 节点所描述的形状
     */
    public void addItem(ColorNames item) {
        // Copy-on-append: each add allocates a new array one longer. Two items become a new array
        // of three with the new item last.
        if (items == null) {
            items = new ColorNames[] { item };
        }
        else {
            int length = items.length;
            ColorNames[] shapes = new ColorNames[length + 1];
            System.arraycopy(items, 0, shapes, 0, length);
            shapes[length] = item;
            items = shapes;
        }
    }

    /**
     * 返回节点所描述的形状
     * 
     * @return ColorNames[] 节点所描述的形状
     */
    public ColorNames[] getItems() {
        // Returns the internal array, so changes a caller makes to its entries change this node.
        return items;
    }

    /**
     * 设置形状树的子节点
     * 
     * @param children 形状树的子节点
     */
    public void setChildren(TreeNode[] children) {
        this.children = children;
    }

    /**
     * 添加形状树的子节点
     * 
     * @param child 形状树的子节点
     */
    public void addChild(TreeNode child) {
        // Same copy-on-append growth as addItem. Duplicates are not checked for.
        if (children == null) {
            children = new TreeNode[] { child };
        }
        else {
            int length = children.length;
            TreeNode[] shapeGroups = new TreeNode[length + 1];
            System.arraycopy(children, 0, shapeGroups, 0, length);
            shapeGroups[length] = child;
            children = shapeGroups;
        }
    }

    /**
     * 返回形状树的子节点
     * 
     * @return TreeNode[] 形状树的子节点
     */
    public TreeNode[] getChildren() {
        return children;
    }

    public void clear() {
        name = null;

        // Each shape is destroyed before its slot is nulled. Entries must be non-null.
        if (items != null) {
            int length = items.length;
            for (int i = 0; i < length; i++) {
                items[i].destroy();
                items[i] = null;
            }
            items = null;
        }

        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; i++) {
                // Recursion clears the entire subtree depth-first. Child entries must be non-null,
                // and the child arrays must not form a cycle.
                children[i].clear();
                children[i] = null;
            }
            children = null;
        }
        // Cutting the parent link last leaves the node fully detached.
        parent = null;
    }


}
