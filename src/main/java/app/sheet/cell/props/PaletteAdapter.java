package app.sheet.cell.props;

import app.api.format.rule.ColorScaleRule;
import app.api.format.rule.ColorTable;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.ColorScaleFormat;
import app.sheet.selection2.WorksheetImpl;

/**
 * Colour-scale rule backed by the color scale format that the rule's range selection holds; text is
 * not supported.
 */
public class PaletteAdapter extends CellPropertyModel implements ColorScaleRule {
    private ColorTable colorTable;

    public PaletteAdapter(WorksheetImpl context, RangeSelection ranges) {
        super(context, ranges);
    }

    @Override
    public ColorTable getColorTable() {
        // Built once around the format current at first use; later calls reuse that table even if
        // the current format changes.
        if (this.colorTable == null) {
            this.colorTable = new ColorSlots((ColorScaleFormat) this.range.getFormat());
        }
        return this.colorTable;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void setText(String s) {
    }
}
