package emo.ebeans;

import javax.swing.JToolTip;

public class ToolTip extends JToolTip {
}
