/*
 * Tree for ObjectPanel that fetches a node's children from the process the first time the node is
 * expanded, naming the node by its chain of child indexes from the root.
 */
package yozo.diagnostic;

import app.diagnose.DiagTree;

import emo.ebeans.ETreeNode;

/**
 * FileName: StackTreeView.java
 * Description: ObjectPanel中显示数据的树图
 */

class StackTreeView extends DiagTree {
    
    private ObjectPanel objectPanel;
    
    StackTreeView(ObjectPanel pane) {
        objectPanel = pane;
    }

    void setRoot(ETreeNode root) {
        if (root == null) {
            // A null root becomes a placeholder: an empty node when no type is chosen, otherwise a
            // node labelled "null".
            root = new ETreeNode((objectPanel.selectedType == null) ? null : "null");
        }

        this.root = root;
        checkNodes(root, 0, true, true);
        ensureVisible(null, 0, true);
        revalidate();
        repaint();
    }

    @Override
    protected void nodeStateChanged(ETreeNode node, int flag) {
        // Only state flag 1 is handled. Flag 128 is set before the request, so a node whose reply
        // had no children is not asked for again.
        if (flag == 1) {
            // 子节点只加载一次
            if (node.getFlag(128) || node.getChildCount() > 0) {
                return;
            }
            node.setFlag(128);

            // path
            int id = 256, index[] = new int[id];
            ETreeNode node2 = node;
            while(true) {
                ETreeNode parent = (ETreeNode)node2.getParent();
                if(parent == null) {
                    break;
                }
                int n = parent.getIndex(node2);
                if(n < 0) {
                    return;
                }
                index[--id] = n;
                node2 = parent;
            }

            int n = 256 - id;
            int[] path = new int[n];
            System.arraycopy(index, id, path, 0, n);

            // get data
            Object obj = objectPanel.process.request(3, path);

            // Children are taken from last to first and each is inserted at position 0, so they
            // end up in the reply's order.
            if(obj instanceof ETreeNode) {
                ETreeNode root = (ETreeNode)obj;
                for(n=root.getChildCount()-1; n>=0; n--) {
                    node.insert((ETreeNode)root.getChildAt(n), 0);
                }
            }
        }
    }
}
