/*
 * Paints a panel whose content is a rounded border with the shared coordinate system drawn over it
 * at unit scale on every repaint.
 */
package app.graph.formula;

import emo.ebeans.EPanel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import ruler.CoordinateSystem;

import java.awt.Graphics;

public class PreviewPanel extends EPanel {

    private CoordinateSystem graph;

    public PreviewPanel(String title, int width, int height, CoordinateSystem graph) {
        super(title, width, height);
        this.graph = graph;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Border radius and stroke are DPI-adjusted; the graph is painted after the border, so it
        // draws on top.
        UI2019.get(g, true).rect(0f, 0f, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1f));
        graph.paint(g, 1.0, 1.0, null);
    }
}
