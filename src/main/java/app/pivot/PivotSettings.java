package app.pivot;

import app.filter.rule.CellAnchor;
import app.filter.rule.DataItem;
import app.filter.rule.ItemGroup;
import app.filter.rule.SheetView;
import app.sheet.filter.CellRangeResolver;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.cell.Expression;

import java.util.Vector;

/**
 * What a pivot table is built from, as an undo step saves and puts it back: its source data
 * (CellAnchor), its layout (SheetView), its field settings (CellRangeResolver) and the sheet it
 * stands on.
 */
public class PivotSettings {

    private CellAnchor anchor;
    private SheetView view;
    private CellRangeResolver resolver;
    private SheetModel2 model;
    private boolean printAllFilterPages;
    /** Minutes between two refreshes of the table by its refresh timer. */
    private int refreshMinutes;

    public PivotSettings(CellAnchor anchor, SheetView view, CellRangeResolver resolver, SheetModel2 model) {
        this.anchor = anchor;
        this.view = view;
        this.resolver = resolver;
        this.model = model;
        if (view != null) {
            view.setResolver(resolver);
        }
    }

    /** A copy with its own layout, so that the copy and this change apart. */
    public PivotSettings duplicate() {
        PivotSettings copy = new PivotSettings(anchor, view != null ? view.copy() : null, resolver, model);
        copy.printAllFilterPages = printAllFilterPages;
        copy.refreshMinutes = refreshMinutes;
        return copy;
    }

    /** These settings over other source data. */
    public PivotSettings withAnchor(CellAnchor anchor) {
        PivotSettings copy = duplicate();
        copy.anchor = anchor;
        return copy;
    }

    /** Moves the settings to the sheet model the table now stands on. */
    public void bindModel(SheetModel2 model) {
        this.model = model;
    }

    public SheetModel2 getModel() {
        return model;
    }

    public CellAnchor getCellAnchor() {
        return anchor;
    }

    public SheetView getView() {
        return view;
    }

    /** A copy of the layout for a dialog to edit. */
    public SheetView copy() {
        return view.copy();
    }

    public CellRangeResolver getResolver() {
        return resolver;
    }

    public Vector getPageItems() {
        return view.getPageFields();
    }

    public Vector getRowItems() {
        return view.getRowFields();
    }

    public Vector getColumnItems() {
        return view.getColumnFields();
    }

    /** The fields that the data fields sum up, one entry per data field. */
    public Vector getDataItems() {
        ItemGroup group = view.getItemGroup();
        Vector<DataItem> items = new Vector<DataItem>();
        for (int i = 0; i < group.getGroupCount(); i++) {
            items.add(group.getFieldAt(i));
        }
        return items;
    }

    public boolean isCompactForm() {
        return view.compactForm;
    }

    /** The shown value of item item of cache field field. */
    public Object getItemName(int field, int item, boolean keepDate) {
        Expression f = anchor.getPivotTable().getField(field);
        return f.getDisplayValue(item, keepDate);
    }

    public boolean getPrintAllFilterPages() {
        return printAllFilterPages;
    }

    public void setPrintAllFilterPages(boolean all) {
        this.printAllFilterPages = all;
    }

    public int getRefreshMinutes() {
        return refreshMinutes;
    }
}
