package emo.ebeans;

import javax.swing.ListCellRenderer;

public abstract class EListCellRenderer extends ELabel implements ListCellRenderer {
}
