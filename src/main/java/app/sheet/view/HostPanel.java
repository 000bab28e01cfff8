/*
 * Panel that only keeps a final reference to its QuickAnalysisBar host.
 */
package app.sheet.view;

import emo.ebeans.EPanel;

public class HostPanel extends EPanel {

    final QuickAnalysisBar host;

    public HostPanel(QuickAnalysisBar host)
    {
        this.host=host;
    }
}
