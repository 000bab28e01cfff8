/*
 * Shows the totals, filter and sort options of a SheetView as five check boxes and reports them
 * back through package-private getters. The boxes are stacked by advancing the shared
 * cursorX/cursorY fields and then seeded from the settings. The filtered-subtotals box is checked
 * and enabled only when that setting is already on; otherwise it is unchecked and disabled.
 * Unchecking the multiple-filters box makes actionPerformed look for a filter column with exactly
 * two rules or a match, and show a message when one is found. Read the getters before
 * clearReference, which nulls every box.
 */
package app.filter.menu;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.system.MessageBox;

import app.filter.rule.SheetView;
import app.sheet.filter2.FilterColumn;
import app.format2.IntList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class SummaryOptionsPanel extends EPanel implements ActionListener
{
    /**
     * Running layout position: each added call advances cursorY, so the statement order is the
     * vertical order.
     */
    int cursorX, cursorY;
    private ECheckBox rowTotalBox, colTotalBox, filterTotalBox, multiFilterBox,
                      customSortBox;
	private SheetView settings;
    
    public SummaryOptionsPanel( SheetView settings )
    {
        this.settings = settings;
        setSize( UiMetrics.DialogMetrics.sizes.dialogWidth - LayoutMetrics.borderWidth , 0 );
        initComponents();
    }
    
    private void initComponents()
    {
        new ETitle( "\u603b\u8ba1" , 
            getWidth() - LayoutMetrics.indent * 2 ).added( this , 
            cursorX += LayoutMetrics.indent, cursorY += LayoutMetrics.gap);
        rowTotalBox = new ECheckBox( "\u663e\u793a\u884c\u603b\u8ba1(S)" , false , 'S' );
        // A second indent places the check boxes one indent right of the section title.
        rowTotalBox.added( this , cursorX += LayoutMetrics.indent , cursorY += LayoutMetrics.rowHeight );
        
        colTotalBox = new ECheckBox( "\u663e\u793a\u5217\u603b\u8ba1(G)" , false , 'G');
        colTotalBox.added(this, cursorX, cursorY += LayoutMetrics.rowHeight + LayoutMetrics.gap);
    
        // cursorX steps back one indent for the title and forward again for the next box, so every
        // box keeps the same left edge. The sort title uses cursorX - indent without changing
        // cursorX.
        new ETitle("\u7b5b\u9009", getWidth() - LayoutMetrics.indent * 2).added(this, cursorX -= LayoutMetrics.indent,
            cursorY += LayoutMetrics.itemHeight + LayoutMetrics.gap);
        filterTotalBox = new ECheckBox("\u7b5b\u9009\u7684\u5206\u7c7b\u6c47\u603b\u9879(F)", false, 'F');
        filterTotalBox.added(this, cursorX += LayoutMetrics.indent, cursorY += LayoutMetrics.rowHeight);

        multiFilterBox = new ECheckBox("每个字段允许多个筛选(A)", false , 'A');
        multiFilterBox.added(this, cursorX, cursorY += LayoutMetrics.itemHeight + LayoutMetrics.gap);
        multiFilterBox.addActionListener(this);

        new ETitle("\u6392\u5e8f", getWidth() - LayoutMetrics.indent * 2).added(this, cursorX - LayoutMetrics.indent,
                cursorY += LayoutMetrics.itemHeight + LayoutMetrics.gap);
        customSortBox = new ECheckBox("\u6392\u5e8f\u65f6\u4f7f\u7528\u81ea\u5b9a\u4e49\u5217\u8868(L)", false, 'L');
        customSortBox.added(this, cursorX, cursorY += LayoutMetrics.rowHeight);

        rowTotalBox.setSelected(settings.isShowRowTotals());
        colTotalBox.setSelected(settings.isShowColumnTotals());
        boolean isFilterTotal = settings.isFilteredSubtotals();
        // No setEnabled(true) appears in this class, so when the setting is off the user cannot
        // turn this box on here.
        if (isFilterTotal) {
            filterTotalBox.setSelected(true);
        }else {
            filterTotalBox.setEnabled(false);
        }
        multiFilterBox.setSelected(settings.isMultipleFilters());
        customSortBox.setSelected(settings.isCustomListSort());
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only unchecking the multiple-filters box is tested; checking it needs no action.
        if (e.getSource() == multiFilterBox) {
            if (!multiFilterBox.isSelected()) {
                boolean rangeSelect = false;
                Vector filterColumns = settings.getResolver().getFilterColumns();
                IntList arrayList = new IntList();
                int cnt = filterColumns.size();
                // Filter columns are scanned from the last index down, and the scan stops at the
                // first one with exactly two rules or hasMatch true, so at most one index is
                // recorded. Columns with null or empty rules are passed over.
                while (cnt-- > 0) {
                    if (((FilterColumn) (filterColumns.get(cnt))).getRules() != null && ((FilterColumn)
                        filterColumns.get(cnt)).getRules().length > 0) {
                        if (((FilterColumn) filterColumns.get(cnt)).getRules().length == 2 ||
                            ((FilterColumn) filterColumns.get(cnt)).hasMatch()) {
                            arrayList.add(cnt);
                            rangeSelect = true;
                            break;
                        }
                    }
                }
                // When such a column is found, a message box is shown and the box is set unchecked
                // before the clearing loop runs.
                if (rangeSelect) {
                    MessageBox.show("w11847");
                    multiFilterBox.setSelected(false);
                    for (int i = 0; i < arrayList.size(); i++) {
                        ((FilterColumn) filterColumns.get(i)).clearSelection();
                    }
                }
            }
        }
    }


    /**
     * Nulls all five boxes, so every getter throws NullPointerException if called afterwards.
     */
    @Override
    public void clearReference() 
    {
		rowTotalBox = null;
		colTotalBox = null;
		filterTotalBox = null;
		multiFilterBox = null;
        customSortBox = null;
	}
    boolean isRowTotalSelected(){ return rowTotalBox.isSelected(); }
    boolean isColTotalSelected(){ return colTotalBox.isSelected(); }
    boolean isFilterTotalSelected(){ return filterTotalBox.isSelected(); }
    boolean isMultiFilterSelected(){ return multiFilterBox.isSelected(); }
    boolean isCustomSortSelected(){ return customSortBox.isSelected(); }
}
