package emo.ebeans;

import javax.swing.JPopupMenu;

public class EPopupMenu extends JPopupMenu {
}
