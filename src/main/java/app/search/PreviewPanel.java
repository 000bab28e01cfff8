/*
 * Paints a preview of the owner panel's current slide object through the owner's renderer. It uses
 * an origin and scale that are stored beforehand and read only when painting.
 */
package app.search;

import java.awt.Graphics;

import javax.swing.JPanel;

class PreviewPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private int paintX;
    private int paintY;
    private float scaleX;
    private float scaleY;
    final FindReplacePanel owner;

    public PreviewPanel(FindReplacePanel owner) {
        super();
        this.owner = owner;
    }

    /**
     * Only stores the values. The new position and scale appear on the next paint, which the
     * caller has to trigger.
     */
    public void setPaintParams(int x, int y, float sx, float sy) {
        this.paintX = x;
        this.paintY = y;
        this.scaleX = sx;
        this.scaleY = sy;
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.owner.slideManager != null && this.owner.slideManager.getCurrentObject() != null) {
            this.owner.slidePreviewRenderer.paintCell(g, 0, 0, this.paintX, this.paintY, 0.0F, -1, this.scaleX, this.scaleY, true, 0);
        }

    }
}
