/*
 * A headerless JTable grid with fixed DPI-scaled row height, cell selection rather than row
 * selection, no editing, and ActionTarget2 as its UI delegate.
 */
package app.symbol;

import emo.ebeans.UIConstants;

import javax.swing.JTable;

public class SymbolTable extends JTable
{

    public SymbolTable(int i, int j)
    {
        super(i, j);
        setTableHeader(null);
        setRowSelectionAllowed(false);
        setRowHeight(rowHeight);
        setUI(new ActionTarget2());
    }

    public boolean isCellEditable(int i, int j)
    {
        return false;
    }

    public static final int rowHeight = UIConstants.DPIAdjust(33);
}
