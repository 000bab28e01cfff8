package app.dialog.geometry;

import emo.ebeans.UIConstants;

/**
 * DPI-scaled position of the first labelled field of a document information page (DocInfoPanel);
 * the fields under it step down by a field height plus the field gap.
 */
public interface DialogGeometry {
    /** Left of the first field's label, the page margin. */
    int FIELD_X = UIConstants.DPIAdjust(12);
    /** Top of the first field. */
    int FIELD_Y = UIConstants.DPIAdjust(12);
}
