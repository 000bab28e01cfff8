package emo.ebeans;

import javax.swing.tree.DefaultMutableTreeNode;

public class ETreeNode extends DefaultMutableTreeNode {
}
