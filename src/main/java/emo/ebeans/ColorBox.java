package emo.ebeans;

import javax.swing.JComponent;

public class ColorBox extends JComponent {
}
