/*
 * A single default width, computed once through UIConstants.DPIAdjust(450).
 */
package app.ui.sizes;

import emo.ebeans.UIConstants;

public interface DefaultWidths {

    int defaultWidth = UIConstants.DPIAdjust(450);
}
