/*
 * Paints a small fixed diagram: gray horizontal strokes two pixels thick, split by a black central
 * divider, plus vertical marks in a chosen color placed according to a mode. The horizontal
 * offsets scale with the width passed to the constructor while the stroke rows sit at fixed y
 * values; only the divider and the marks use the height. setColor and setMode only store their
 * values, so a repaint is needed to show a change.
 */
package app.backup.settings;

import app.doc.util.CellUtil;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.font.TextLayout;

public class MarkerPanel extends EPanel {
    private int width = 240;
    private int height = 20;
    protected TextLayout layout;
    private Color color = Color.black;
    private int mode;

    public MarkerPanel(int width, int height) {
        this.width = width;
        this.height = height;
        setBackground(UIConstants.WINDOW_BACKCOLOR);
        setOpaque(true);
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        drawMarks(graphics);
    }

    /**
     * With width 240: center 119, inset 40, rightStart 160, leftEnd 80 and rightEnd 200. The top
     * pair of rows then runs from 40 to 117 and from 160 to 238, and the second pair from 1 to 80
     * and from 122 to 200.
     */
    private void drawMarks(Graphics graphics) {
        int w = this.width;
        int center = (w / 2) - 1;
        int inset = w / 6;
        int rightStart = w - (inset * 2);
        graphics.setColor(CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR));
        graphics.drawLine(inset, 2, center - 2, 2);
        graphics.drawLine(inset, 3, center - 2, 3);
        graphics.drawLine(rightStart, 2, this.width - 2, 2);
        graphics.drawLine(rightStart, 3, this.width - 2, 3);
        int leftEnd = inset * 2;
        int rightEnd = this.width - inset;
        graphics.drawLine(1, 6, leftEnd, 6);
        graphics.drawLine(1, 7, leftEnd, 7);
        graphics.drawLine(center + 3, 6, rightEnd, 6);
        graphics.drawLine(center + 3, 7, rightEnd, 7);
        graphics.drawLine(inset, 12, center - 2, 12);
        graphics.drawLine(inset, 13, center - 2, 13);
        graphics.drawLine(rightStart, 12, this.width - 2, 12);
        graphics.drawLine(rightStart, 13, this.width - 2, 13);
        graphics.drawLine(2, 16, this.width - 2, 16);
        graphics.drawLine(2, 17, this.width - 2, 17);
        graphics.drawLine(1, 20, leftEnd, 20);
        graphics.drawLine(1, 21, leftEnd, 21);
        graphics.drawLine(center + 3, 20, rightEnd, 20);
        graphics.drawLine(center + 3, 21, rightEnd, 21);
        graphics.setColor(Color.black);
        // The divider is two pixels wide, at center and center + 1, and is drawn in black whatever
        // the chosen color.
        graphics.drawLine(center, 1, center, this.height - 1);
        graphics.drawLine(center + 1, 1, center + 1, this.height - 1);
        graphics.setColor(this.color);
        int currentMode = this.mode;
        // Mode 1 marks the left end at the top and just right of the divider at the bottom. Mode 2
        // marks just left of the divider at the top and the right end at the bottom. Mode 3 marks
        // both outer ends. Any other mode, including the default 0, draws no mark.
        if (currentMode == 1) {
            graphics.drawLine(3, 3, 3, 10);
            graphics.drawLine(center + 4, this.height - 11, center + 4, this.height - 4);
        } else if (currentMode == 2) {
            graphics.drawLine(center - 3, 3, center - 3, 10);
            graphics.drawLine(this.width - 4, this.height - 11, this.width - 4, this.height - 4);
        } else if (currentMode == 3) {
            graphics.drawLine(3, 3, 3, 10);
            graphics.drawLine(this.width - 4, this.height - 11, this.width - 4, this.height - 4);
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void clearReference() {
        this.layout = null;
        this.color = null;
    }
}
