package emo.chart.dialog.wizard;

import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * The preview area of a wizard page: shows the chart previews it is given (ChartPreviewPanel and
 * other components), one under the other with gap between them and scrolling when they do not
 * fit, or, while it has none, the hint set last (the series order a stock chart needs, say).
 */
class FileBrowser extends JScrollPane {

    /** The space around and between the previews. */
    private final int gap;
    /** The width and height the area is laid out for until it is shown at another size. */
    private final int areaWidth;
    private final int areaHeight;
    private final JPanel content;
    private final JTextArea hintArea;
    private Vector charts;

    /**
     * @param owner the wizard dialog the area belongs to
     * @param width the width of the area
     * @param height the height of the area
     * @param gap the space around and between the previews
     */
    FileBrowser(EDialog owner, int width, int height, int gap) {
        this.gap = gap;
        this.areaWidth = width;
        this.areaHeight = height;
        content = new JPanel(null);
        content.setBackground(Color.white);
        hintArea = new JTextArea();
        hintArea.setEditable(false);
        hintArea.setFocusable(false);
        hintArea.setLineWrap(true);
        hintArea.setWrapStyleWord(true);
        hintArea.setOpaque(false);
        hintArea.setFont(UIConstants.FONT);
        setViewportView(content);
        setBorder(null);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        getViewport().setBackground(Color.white);
        setPreferredSize(new Dimension(width, height));
        setSize(width, height);
    }

    /**
     * Shows the previews of charts in place of the ones shown before; null or an empty vector
     * shows none. null also clears the hint; with an empty vector a hint set before stays shown,
     * and it goes when there are previews.
     */
    public void setCharts(Vector charts) {
        this.charts = charts;
        if (charts == null) {
            hintArea.setText("");
        } else if (!charts.isEmpty()) {
            hintArea.setText("");
        }
        refresh();
    }

    /** Shows text while no chart previews are shown, in place of any hint before. */
    public void setHint(String text) {
        hintArea.setText(text == null ? "" : text);
        refresh();
    }

    /** Lays the previews (or the hint) out again for the area's current size and repaints it. */
    public void refresh() {
        content.removeAll();
        int width = getViewport().getWidth() > 0 ? getViewport().getWidth() : areaWidth;
        int height = getViewport().getHeight() > 0 ? getViewport().getHeight() : areaHeight;
        int cellWidth = Math.max(0, width - 2 * gap);
        int y = gap;
        int count = charts == null ? 0 : charts.size();
        for (int i = 0; i < count; i++) {
            Object item = charts.get(i);
            if (!(item instanceof Component)) {
                continue;
            }
            Component preview = (Component) item;
            Dimension size = preview.getPreferredSize();
            // A single preview takes the whole area; several keep their own heights, the preview
            // centring its chart in the width it gets.
            int cellHeight = count == 1 ? Math.max(size.height, height - 2 * gap) : size.height;
            content.add(preview);
            preview.setBounds(gap, y, cellWidth, cellHeight);
            y += cellHeight + gap;
        }
        if (content.getComponentCount() == 0 && hintArea.getText().length() > 0) {
            content.add(hintArea);
            hintArea.setBounds(gap, gap, cellWidth, Math.max(0, height - 2 * gap));
            y = height;
        }
        content.setPreferredSize(new Dimension(width, Math.max(y, height)));
        content.revalidate();
        revalidate();
        repaint();
    }
}
