/*
 * Paints the speech-bubble outline of a ChartElementPopup and serves as the container for its
 * label and the owner's panel. setArrow receives the popup's three values, so arrowX, arrowY and
 * arrowSide here are the popup's arrowSide, popupHeight and arrowPosition. paintComponent draws
 * the captured background if there is one, then fills the bubble white and strokes its border,
 * with the arrow cut into the edge chosen by arrowSide. On OS 1 with a JDK above 7 it also gives
 * the popup a slightly larger outline as the window shape.
 */
package emo.chart.control;

import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import ui.ChartLayoutMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.GeneralPath;

class ShapePanel extends EPanel {
    @Override
    public Cursor getCursor() {
        // Returns a new hand cursor on every call, whatever cursor was set on the panel.
        return new Cursor(Cursor.HAND_CURSOR);
    }

    final ChartElementBar owner;
    private ChartElementPopup popup;
    /**
     * Arrow tip coordinates within the panel, taken from the popup.
     */
    private int arrowY;   //箭头中心点的x,y坐标
    private int arrowX;
    /**
     * Chooses the edge that carries the arrow: 0 left, 1 right, 2 bottom, 3 top; any other value
     * builds an empty path.
     */
    private int arrowSide;
    private Insets insets;
    /**
     * Painting width for style 1; other styles paint with defaultWidth.
     */
    private int popupWidth; //格式化后的弹窗的宽度

    public ShapePanel(ChartElementBar owner, ChartElementPopup popup, int width, int height) {
        this.owner = owner;
        setFocusable(false);
        setPreferredSize(new Dimension(width, height));
        this.popup = popup;
        popupWidth = width;
        insets = getInsets();
        insets.right = ChartLayoutMetrics.sizes.margin;
        insets.top = ChartLayoutMetrics.sizes.arrowSize;
        insets.left = ChartLayoutMetrics.sizes.margin;
        insets.bottom = ChartLayoutMetrics.sizes.arrowSize;
    }

    /**
     * Takes {x, y, side} in that order, and the popup passes its arrowSide, popupHeight and
     * arrowPosition.
     */
    public void setArrow(int[] point) {
        arrowX = point[0];
        arrowY = point[1];
        arrowSide = point[2];
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        int width = owner.style == 1 ? popupWidth : ChartLayoutMetrics.sizes.defaultWidth;
        int height = this.getSize().height;
        // The snapshot, when present, is drawn first so the area outside the bubble shows what was
        // behind the window.
        if (null != popup && null != popup.getSnapshot())
            g2.drawImage(popup.getSnapshot(), 0, 0, this);

        GeneralPath shape = new GeneralPath();
        GeneralPath shape1 = null;
        // 窗体外形只在 OS 为 1 且 JDK 7 以上时另行设置
        boolean cross = UIConstants.OS == 1 && FontFileParseKit.isJDKAbove7();
        // Side 0: the body runs from x=arrowSize to width-margin. The arrow base on the left spans
        // arrowY±(arrowSize-1), with the tip at arrowX+1, which is x=1 since the popup passes 0.
        // With arrowSize 8 and arrowY 20, the base runs from y 13 to 27 and the tip sits at
        // (1,20).
        if (arrowSide == 0) {
            shape.moveTo(ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.arrowSize, arrowY + ChartLayoutMetrics.sizes.arrowSize - 1);
            shape.lineTo(arrowX + 1, arrowY);
            shape.lineTo(ChartLayoutMetrics.sizes.arrowSize, arrowY - ChartLayoutMetrics.sizes.arrowSize + 1);
            shape.lineTo(ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.margin);
            // shape1 traces the same outline one pixel further right and down, leaving room for
            // the stroked border inside the window shape.
            if (cross) {
                shape1 = new GeneralPath();
                shape1.moveTo(ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.margin + 1, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.margin + 1, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.arrowSize, arrowY + ChartLayoutMetrics.sizes.arrowSize);
                shape1.lineTo(arrowX + 1, arrowY);
                shape1.lineTo(ChartLayoutMetrics.sizes.arrowSize, arrowY - ChartLayoutMetrics.sizes.arrowSize + 2);
                shape1.lineTo(ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.margin);
            }
        } else if (arrowSide == 1) {
            shape.moveTo(ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.arrowSize, arrowY - ChartLayoutMetrics.sizes.arrowSize + 1);
            shape.lineTo(arrowX - 1, arrowY);
            shape.lineTo(width - ChartLayoutMetrics.sizes.arrowSize, arrowY + ChartLayoutMetrics.sizes.arrowSize - 1);
            shape.lineTo(width - ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.margin, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
            if (cross) {
                shape1 = new GeneralPath();
                shape1.moveTo(ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.arrowSize + 1, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.arrowSize + 1, arrowY - ChartLayoutMetrics.sizes.arrowSize + 1);
                shape1.lineTo(arrowX - 1, arrowY);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.arrowSize + 1, arrowY + ChartLayoutMetrics.sizes.arrowSize - 1);
                shape1.lineTo(width - ChartLayoutMetrics.sizes.arrowSize + 1, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
            }
        } else if (arrowSide == 2) {
            shape.moveTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.margin);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, height - ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(arrowX + ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(arrowX, arrowY);
            shape.lineTo(arrowX - ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(ChartLayoutMetrics.sizes.margin * 2, height - ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.margin);
            if (cross) {
                shape1 = new GeneralPath();
                shape1.moveTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width + ChartLayoutMetrics.sizes.margin - 1, ChartLayoutMetrics.sizes.margin);
                shape1.lineTo(width + ChartLayoutMetrics.sizes.margin - 1, height - ChartLayoutMetrics.sizes.arrowSize + 1);
                shape1.lineTo(arrowX + ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.arrowSize + 1);
                shape1.lineTo(arrowX, arrowY);
                shape1.lineTo(arrowX - ChartLayoutMetrics.sizes.arrowSize, height - ChartLayoutMetrics.sizes.arrowSize + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin * 2, height - ChartLayoutMetrics.sizes.arrowSize + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.margin);
            }
        } else if (arrowSide == 3) {
            shape.moveTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(arrowX - ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(arrowX, arrowY);
            shape.lineTo(arrowX + ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, ChartLayoutMetrics.sizes.arrowSize);
            shape.lineTo(width - ChartLayoutMetrics.sizes.margin, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.margin * 2, height - ChartLayoutMetrics.sizes.margin);
            shape.lineTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.arrowSize);
            if (cross) {
                shape1 = new GeneralPath();
                shape1.moveTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.arrowSize);
                shape1.lineTo(arrowX - ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.arrowSize);
                shape1.lineTo(arrowX, arrowY);
                shape1.lineTo(arrowX + ChartLayoutMetrics.sizes.arrowSize, ChartLayoutMetrics.sizes.arrowSize);
                shape1.lineTo(width + ChartLayoutMetrics.sizes.margin - 1, ChartLayoutMetrics.sizes.arrowSize);
                shape1.lineTo(width + ChartLayoutMetrics.sizes.margin - 1, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin * 2, height - ChartLayoutMetrics.sizes.margin + 1);
                shape1.lineTo(ChartLayoutMetrics.sizes.margin * 2, ChartLayoutMetrics.sizes.arrowSize);
            }
        }

        shape.closePath();
        // The fill comes before the stroke, so the border stays on top of the white body.
        g2.setColor(Color.WHITE);
        g2.fill(shape);
        g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(UIConstants.C2019_APPLICATION);
        g2.draw(shape);

        if (cross) {
            shape1.closePath();
            // The window shape is set on every paint, so a repaint after setArrow reshapes the
            // window to the new arrow position.
            popup.setShape(shape1);
        }
    }

    protected void release() {
        // Only style 1 has a panel whose own popup needs closing.
        if (owner.pane != null) {
            switch (owner.style) {
                case 1:
                    owner.pane.closePopup();
                    break;
                default:
                    break;
            }
        }
        // Called from ChartElementPopup.dispose; drops this panel's references to its insets and
        // popup.
        insets = null;
        popup = null;
    }
}
