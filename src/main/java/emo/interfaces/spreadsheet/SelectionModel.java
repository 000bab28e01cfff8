package emo.interfaces.spreadsheet;

/**
 * A selection of a sheet view that tells its {@link SelectionListener}s when it changes
 * (app.ui.autocomplete.CellSelection, the sheet tab bar's selection). No caller reaches a
 * selection through this type; it marks the kind only.
 */
public abstract interface SelectionModel
{
}
