package emo.ebeans;

import javax.swing.JTree;

public class ETree extends JTree {
}
