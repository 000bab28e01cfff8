package emo.ebeans;

import javax.swing.JList;

public class EList extends JList {
}
