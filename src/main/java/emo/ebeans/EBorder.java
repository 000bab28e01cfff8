package emo.ebeans;

import javax.swing.border.AbstractBorder;

public class EBorder extends AbstractBorder {
}
