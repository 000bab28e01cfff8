/*
 * Toolbar height, scaled for screen resolution by UIConstants.DPIAdjust.
 */
package app.ui.layout;

import emo.ebeans.UIConstants;

public interface ToolbarLayout {
    int toolbarHeight = UIConstants.DPIAdjust(235);
}
