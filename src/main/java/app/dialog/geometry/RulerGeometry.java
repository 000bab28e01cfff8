package app.dialog.geometry;

import emo.ebeans.UIConstants;

/**
 * DPI-scaled sizes of the version list: the list is indented by indent, its three columns (date
 * and time, saved by, note) have their headings at columnWidth and 2 * columnWidth in the dialog.
 */
public interface RulerGeometry {
    int indent = UIConstants.DPIAdjust(20);
    int listWidth = UIConstants.DPIAdjust(360);
    int listHeight = UIConstants.DPIAdjust(150);
    int columnWidth = UIConstants.DPIAdjust(130);
    /**
     * The renderer draws inside the list, so a column starts at n * columnStep - columnShift:
     * the headings' positions less the list's indent.
     */
    int columnStep = columnWidth;
    int columnShift = indent;
    /** The width the renderer's columns share: the list's. */
    int totalWidth = listWidth;
}
