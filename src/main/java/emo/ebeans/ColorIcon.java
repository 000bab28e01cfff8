package emo.ebeans;

import javax.swing.Icon;

public abstract class ColorIcon implements Icon {
}
