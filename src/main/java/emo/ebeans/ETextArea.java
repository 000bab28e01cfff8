package emo.ebeans;

import javax.swing.JTextArea;

public class ETextArea extends JTextArea {
}
