package emo.ebeans;

import javax.swing.JTabbedPane;

public class ETabbedPane extends JTabbedPane {
}
