package app.api.sheet;

import app.api.sheet.props.CellProperty;
import app.api.sheet.props.DocumentOptionsProperty;
import app.api.sheet.props.IndexProperty;
import app.api.sheet.props.IntProperty;
import app.api.sheet.props.NumericProperty;
import app.api.sheet.props.PaletteProperty;
import app.api.sheet.props.StyleProperty;

/**
 * The property rules of a range: rules added by kind (cell, int, palette, document options, style,
 * numeric, index), counted, read by index and cleared.
 */
public interface RangeIteratorBase {

    CellProperty addCellProperty(int mode, int opt, int colHint, String format, String key);

    void clearRules();

    int getRuleCount();

    CellProperty getRule(int index);

    IntProperty addIntProperty();

    PaletteProperty addPalette(int isBackground);

    DocumentOptionsProperty addDocumentOptions();

    StyleProperty addStyle();

    NumericProperty addNumeric();

    IndexProperty addIndex();
}
