package emo.chart.control;

import chart.render.ChartColors;
import app.ui.kit.common.PaintSupport;
import app.chart.interaction.EmbeddedShapeView;
import game.commonkit.CommonKit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.SwingUtilities;

// Painting helpers for the chart selection frame and the XOR feedback drawn while moving or resizing.
public class ChartAccess implements PaintSupport {

    /**
     * Inset used when clamping the hit rectangle in drawResizeFeedback.
     */
    public static int margin = 3;
    private static Color fillColor = new Color(0xd4, 0xd4, 0xd4);
    private static Color borderColor = new Color(0xb9, 0xb9, 0xb9);

    private static Color selectionColor = new Color(87, 124, 164);

    private static Rectangle cachedBounds;


    /**
     * Paints the selection frame with eight handles around the control. The clip is widened so
     * parts drawn outside the frame survive.
     */
    public static void drawSelectionFrame(Graphics graphics, ChartControl control) {
        // The border width in pixels at the current scale. Shrinking by the full width and
        // shifting by half keeps an equal inset on both sides. Example: 200 with handleSize 4
        // gives innerWidth 196, drawn from 2 to 198.
        int handleSize = (int) ChartColors.toPixels(ChartColors.getBorderWidth(control.chartModel, -1, control.getFrameStyle()),
                control.getScale());
        int innerWidth = control.getDragMode() - handleSize;
        int innerHeight = control.getSnapMode() - handleSize;
        int offsetX = handleSize / 2;
        int offsetY = offsetX;
        int midX = innerWidth / 2;
        int midY = innerHeight / 2;
        int handleBox = 8;
        int cornerLen = 6;
        int lineInset = 2;
        int borderOffset = 4;
        int markHalf = 4;
        Color prevColor = graphics.getColor();
        // Taken before the translate so the exact clip can be put back at the end.
        Shape prevClip = graphics.getClip();
        graphics.translate(offsetX, offsetY);
        Rectangle bounds = prevClip.getBounds();
        // The border and handles reach 6 pixels beyond the frame, so the clip grows by 10 on each
        // side.
        bounds.x -= 10;
        bounds.y -= 10;
        bounds.width += 20; // add 10+10
        bounds.height += 20;
        if (control.chartModel.getViewer() != null) {
            // In layout mode 1, the upward extension is undone when the widened clip starts below
            // the top and its bottom stays under getHeight() + 10.
            if (control.chartModel.getViewer().getLayoutSettings().getLayoutMode() == 1) {
                if (bounds.y > 0 && bounds.y < control.getHeight() - bounds.height + 10) {
                    bounds.y += 10;
                    bounds.height -= 10;
                }
            } else if (control.chartModel.getViewer().getLayoutSettings().getLayoutMode() == 0) {
                if (bounds.y > -10 && prevClip.getBounds().y > bounds.y) {
                    // Line 64 reads bounds.y after this line has changed it. For clip y 15,
                    // bounds.y goes 5 to 15 and height drops by 10. For clip y 5, bounds.y goes -5
                    // to 0 and height still drops by 10.
                    bounds.y += bounds.y > 0 ? 10 : bounds.y + 10;
                    bounds.height -= bounds.y > 0 ? 10 : bounds.y + 10;
                }
                if (bounds.x > -10 && prevClip.getBounds().x > bounds.x) {
                    bounds.x += bounds.x > 0 ? 10 : bounds.x + 10;
                    bounds.width -= bounds.x > 0 ? 10 : bounds.x + 10;
                }
                // When the clip ends short of the control's bottom or right edge, that extension
                // is trimmed. Each term is capped at 10.
                int clipBottom = prevClip.getBounds().y + prevClip.getBounds().height;
                int clipRight = prevClip.getBounds().x + prevClip.getBounds().width;
                if (control.getHeight() > clipBottom) {
                    if (prevClip.getBounds().y > 0) {
                        bounds.height -= prevClip.getBounds().y > 10 ? 10 : 10 - prevClip.getBounds().y;
                        bounds.height -= control.getHeight() - clipBottom > 10 ? 10 : control.getHeight() - clipBottom;
                    } else {
                        bounds.height -= 10;
                    }
                }
                if (control.getWidth() > clipRight) {
                    if (prevClip.getBounds().x > 0) {
                        bounds.width -= prevClip.getBounds().x > 10 ? 10 : 10 - prevClip.getBounds().x;
                        bounds.width -= control.getWidth() - clipRight > 10 ? 10 : control.getWidth() - clipRight;
                    } else {
                        bounds.width -= 10;
                    }
                }
            }
        }

        Object placeholder = null;
        Component parent = control.getParent();
        // Finds the nearest EmbeddedShapeView ancestor. A round trip through its coordinates pins
        // x or y to 0 when the clip starts left of or above that view.
        while (parent != null) {
            if (!(parent instanceof EmbeddedShapeView)) {
                parent = parent.getParent();
                continue;
            }

            EmbeddedShapeView shapeView = (EmbeddedShapeView) parent;
            Rectangle rectangle = SwingUtilities.convertRectangle(control, bounds, shapeView);
            bounds = SwingUtilities.convertRectangle(shapeView, rectangle, control);
            if (rectangle.x < 0) {
                bounds.x = 0;
            }

            if (rectangle.y < 0) {
                bounds.y = 0;
            }
            break;
        }

        // With no such ancestor, rectangle is the same object as bounds. x and y move 10 right and
        // down only when the result is positive, and width and height are not reduced.
        if (parent == null) {
            Rectangle rectangle = bounds;
            rectangle.y = bounds.y + 10 > 0 ? (bounds.y += 10) : bounds.y;
            rectangle = bounds;
            rectangle.x = bounds.x + 10 > 0 ? (bounds.x += 10) : bounds.x;
        }

        graphics.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        // Top-left points of the eight handles, clockwise from the top-left corner. A corner
        // handle spans -6 to 2, so it straddles the frame edge at 0. Edge handles start at mid -
        // 4, so they sit centered on the midpoint.
        Point[] corners = new Point[8];
        corners[0] = new Point(-cornerLen, -cornerLen);
        corners[1] = new Point(midX - markHalf, -cornerLen);
        corners[2] = new Point(innerWidth - lineInset, -cornerLen);
        corners[3] = new Point(innerWidth - lineInset, midY - markHalf);
        corners[4] = new Point(innerWidth - lineInset, innerHeight - lineInset);
        corners[5] = new Point(midX - markHalf, innerHeight - lineInset);
        corners[6] = new Point(-cornerLen, innerHeight - lineInset);
        corners[7] = new Point(-cornerLen, midY - markHalf);
        graphics.setColor(fillColor);
        graphics.drawRect(0, 0, innerWidth, innerHeight);
        graphics.drawLine(0, lineInset, lineInset, lineInset);
        graphics.drawLine(lineInset, 0, lineInset, lineInset);
        graphics.drawLine(midX - markHalf, 0, midX - markHalf, lineInset);
        graphics.drawLine(midX - markHalf, lineInset, midX + markHalf, lineInset);
        graphics.drawLine(midX + markHalf, 0, midX + markHalf, lineInset);
        graphics.drawLine(innerWidth - lineInset, 0, innerWidth - lineInset, lineInset);
        graphics.drawLine(innerWidth - lineInset, lineInset, innerWidth, lineInset);
        graphics.drawLine(innerWidth - lineInset, midY - markHalf, innerWidth, midY - markHalf);
        graphics.drawLine(innerWidth - lineInset, midY - markHalf, innerWidth - lineInset, midY + markHalf);
        graphics.drawLine(innerWidth - lineInset, midY + markHalf, innerWidth, midY + markHalf);
        graphics.drawLine(innerWidth - lineInset, innerHeight - lineInset, innerWidth, innerHeight - lineInset);
        graphics.drawLine(innerWidth - lineInset, innerHeight - lineInset, innerWidth - lineInset, innerHeight);
        graphics.drawLine(midX - markHalf, innerHeight - lineInset, midX - markHalf, innerHeight);
        graphics.drawLine(midX - markHalf, innerHeight - lineInset, midX + markHalf, innerHeight - lineInset);
        graphics.drawLine(midX + markHalf, innerHeight - lineInset, midX + markHalf, innerHeight);
        graphics.drawLine(0, innerHeight - lineInset, lineInset, innerHeight - lineInset);
        graphics.drawLine(lineInset, innerHeight - lineInset, lineInset, innerHeight);
        graphics.drawLine(0, midY - markHalf, lineInset, midY - markHalf);
        graphics.drawLine(lineInset, midY - markHalf, lineInset, midY + markHalf);
        graphics.drawLine(0, midY + markHalf, lineInset, midY + markHalf);
        graphics.setColor(borderColor);
        graphics.drawRect(-borderOffset, -borderOffset, innerWidth + borderOffset * 2, innerHeight + borderOffset * 2);
        graphics.drawLine(-cornerLen, lineInset, -borderOffset, lineInset);
        graphics.drawLine(-cornerLen, -cornerLen, -cornerLen, lineInset);
        graphics.drawLine(-cornerLen, -cornerLen, lineInset, -cornerLen);
        graphics.drawLine(lineInset, -cornerLen, lineInset, -borderOffset);
        graphics.drawLine(midX - markHalf, -cornerLen, midX - markHalf, -borderOffset);
        graphics.drawLine(midX - markHalf, -cornerLen, midX + markHalf, -cornerLen);
        graphics.drawLine(midX + markHalf, -cornerLen, midX + markHalf, -borderOffset);
        graphics.drawLine(innerWidth - lineInset, -cornerLen, innerWidth - lineInset, -borderOffset);
        graphics.drawLine(innerWidth - lineInset, -cornerLen, innerWidth + cornerLen, -cornerLen);
        graphics.drawLine(innerWidth + cornerLen, -cornerLen, innerWidth + cornerLen, lineInset);
        graphics.drawLine(innerWidth + borderOffset, lineInset, innerWidth + cornerLen, lineInset);
        graphics.drawLine(innerWidth + borderOffset, midY - markHalf, innerWidth + cornerLen, midY - markHalf);
        graphics.drawLine(innerWidth + cornerLen, midY - markHalf, innerWidth + cornerLen, midY + markHalf);
        graphics.drawLine(innerWidth + borderOffset, midY + markHalf, innerWidth + cornerLen, midY + markHalf);
        graphics.drawLine(innerWidth + borderOffset, innerHeight - lineInset, innerWidth + cornerLen, innerHeight - lineInset);
        graphics.drawLine(innerWidth + cornerLen, innerHeight - lineInset, innerWidth + cornerLen, innerHeight + cornerLen);
        graphics.drawLine(innerWidth - lineInset, innerHeight + cornerLen, innerWidth + cornerLen, innerHeight + cornerLen);
        graphics.drawLine(innerWidth - lineInset, innerHeight + borderOffset, innerWidth - lineInset, innerHeight + cornerLen);
        graphics.drawLine(midX - markHalf, innerHeight + borderOffset, midX - markHalf, innerHeight + cornerLen);
        graphics.drawLine(midX - markHalf, innerHeight + cornerLen, midX + markHalf, innerHeight + cornerLen);
        graphics.drawLine(midX + markHalf, innerHeight + borderOffset, midX + markHalf, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, innerHeight - lineInset, -borderOffset, innerHeight - lineInset);
        graphics.drawLine(-cornerLen, innerHeight - lineInset, -cornerLen, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, innerHeight + cornerLen, lineInset, innerHeight + cornerLen);
        graphics.drawLine(lineInset, innerHeight + borderOffset, lineInset, innerHeight + cornerLen);
        graphics.drawLine(-cornerLen, midY - markHalf, -borderOffset, midY - markHalf);
        graphics.drawLine(-cornerLen, midY - markHalf, -cornerLen, midY + markHalf);
        graphics.drawLine(-cornerLen, midY + markHalf, -borderOffset, midY + markHalf);
        // White strips fill the 3-pixel gap between the inner rectangle and the outer border at
        // offset 4.
        graphics.setColor(Color.white);
        graphics.fillRect(-borderOffset + 1, -borderOffset + 1, innerWidth + cornerLen - 1, borderOffset - 1);
        graphics.fillRect(innerWidth + 1, 1, borderOffset - 1, innerHeight + cornerLen - 1);
        graphics.fillRect(-borderOffset + 1, innerHeight + 1, innerWidth + cornerLen - 1, borderOffset - 1);
        graphics.fillRect(-borderOffset + 1, -borderOffset + 1, borderOffset - 1, innerHeight + cornerLen - 1);

        int idx = 0;

        // The return inside the loop is the only exit. Translation, color and clip are restored
        // only after all eight handles are filled.
        do {
            if (idx >= 8) {
                graphics.translate(-offsetX, -offsetY);
                graphics.setColor(prevColor);
                graphics.setClip(prevClip);
                return;
            }

            graphics.fillRect(corners[idx].x + 1, corners[idx].y + 1, handleBox - 1, handleBox - 1);
            ++idx;
        } while (true);
    }

    /**
     * Draws a dashed XOR line, so drawing it again erases it. Endpoints are held 3 pixels inside
     * getDragMode() horizontally and getSnapMode() vertically. Paint mode is restored afterwards.
     */
    public static void drawXorLine(Graphics graphics, ChartControl control, int x1, int y1, int x2, int y2) {
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setStroke(ChartColors.dashStroke);
        g2d.setXORMode(Color.white);
        if (x1 < 3) {
            x1 = 3;
        }

        if (x1 > control.getDragMode() - 3) {
            x1 = control.getDragMode() - 3;
        }

        if (x2 < 3) {
            x2 = 3;
        }

        if (x2 > control.getDragMode() - 3) {
            x2 = control.getDragMode() - 3;
        }

        if (y1 < 3) {
            y1 = 3;
        }

        if (y2 < 3) {
            y2 = 3;
        }

        if (y1 > control.getSnapMode() - 3) {
            y1 = control.getSnapMode() - 3;
        }

        if (y2 > control.getSnapMode() - 3) {
            y2 = control.getSnapMode() - 3;
        }

        g2d.drawLine(x1, y1, x2, y2);
        g2d.setPaintMode();
    }

    /**
     * Changes the caller's rectangle. x moves left 2 only when non-zero, and width grows by 4 only
     * when non-zero; height is untouched. Stroke and paint are restored after drawing.
     */
    public static void drawWidenedRect(Graphics graphics, Rectangle rectangle) {
        int inset = 2;
        Graphics2D g2d = (Graphics2D) graphics;
        Paint paint = g2d.getPaint();
        Stroke stroke = g2d.getStroke();

        if (rectangle.x != 0) {
            rectangle.x -= 2;
        }

        if (rectangle.width != 0) {
            rectangle.width += 2 * inset;
        }

        g2d.setStroke(ChartColors.dashStroke);
        g2d.draw(rectangle);
        g2d.setStroke(stroke);
        g2d.setPaint(paint);
    }

    /**
     * Clamps the move rectangle to a 3-pixel inset inside limitW x limitH and draws it in XOR
     * mode. A zero limit draws nothing. In fill modes 1, 2 and 7 the coordinates are the control's
     * own; otherwise the aux handle offsets are added before each test.
     */
    private static void drawClampedRect(Graphics graphics, int x, int y, int width, int height, int limitW, int limitH, ChartControl control) {
        if (limitW == 0 || limitH == 0) {
            return;
        }

        int fillMode = control.getFillMode();

        if (fillMode == 1 || fillMode == 2 || fillMode == 7) {
            if (x + width + 4 > limitW) {
                x = limitW - width - 3;
            }

            if (y + height > limitH) {
                y = limitH - height - 3;
            }

            if (x < 0) {
                x = 3;
            }

            if (y < 0) {
                y = 3;
            }

            // Position is clamped before size. Example: limitW 100 and width 120 move x to -23,
            // which resets to 3, and then width is capped at 94.
            if (width > limitW - 6) {
                width = limitW - 6;
            }

            if (height > limitH - 6) {
                height = limitH - 6;
            }
        } else {
            if (x + control.getAuxHandles().getOffsetX() + width + 4 > limitW) {
                x = limitW - width - 3 - control.getAuxHandles().getOffsetX();
            }

            if (y + control.getAuxHandles().getOffsetY() + height > limitH) {
                y = limitH - height - 3 - control.getAuxHandles().getOffsetY();
            }

            if (x + control.getAuxHandles().getOffsetX() < 0) {
                x = 3 - control.getAuxHandles().getOffsetX();
            }

            if (y + control.getAuxHandles().getOffsetY() < 0) {
                y = 3 - control.getAuxHandles().getOffsetY();
            }

            if (width > limitW - 6) {
                width = limitW - 6;
            }

            if (height > limitH - 6) {
                height = limitH - 6;
            }
        }

        Graphics2D g2d = (Graphics2D) graphics;
        Stroke stroke = g2d.getStroke();
        g2d.setStroke(ChartColors.dashStroke);
        g2d.setXORMode(Color.white);
        int originX = control.getOriginX();
        int kind = CommonKit.getHostType(control.chartModel, control.hostObject);
        if (!control.getAuxHandles().usesInnerBounds()) {
            // The plot outline is skipped for the same host type 1 with origin 3, 6 or 7 case that
            // drawResizeFeedback handles through computeDragBounds.
            if (control.getFillMode() == 1 && (kind != 1 || originX != 3 && originX != 6 && originX != 7)) {
                // Cloned so adding x and y does not move the rectangle returned by
                // getPlotBounds().
                Rectangle rectangle = (Rectangle) control.getAuxHandles().getPlotBounds().clone();
                rectangle.x += x;
                rectangle.y += y;
                drawBoundsOutline(g2d, rectangle, control);
            }
        }

        g2d.drawRect(x, y, width, height);
        g2d.setStroke(stroke);
    }

    /**
     * Nothing is drawn when from is null or the rectangle has zero width or height.
     */
    public static void drawDragRect(ChartControl control, Point from, Point to) {
        if (from == null || from.x == to.x || from.y == to.y) {
            return;
        }

        // x is scaled by getScale() and y by getRotationAngle().
        float scaleX = control.getScale();
        float scaleY = control.getRotationAngle();
        int left = (int) ((float) to.x * scaleX);
        int top = (int) ((float) to.y * scaleY);
        int right = (int) ((float) from.x * scaleX);
        int bottom = (int) ((float) from.y * scaleY);
        // Swaps so left <= right and top <= bottom. Example: from (10,10) to (2,50) at scale 1
        // becomes left 2, top 10, right 10, bottom 50, and left then clamps to 3.
        if (right - left < 0) {
            int tmp = right;
            right = left;
            left = tmp;
        }

        if (bottom - top < 0) {
            int tmp = bottom;
            bottom = top;
            top = tmp;
        }

        Graphics2D graphics = (Graphics2D) control.getGraphics();
        graphics.setStroke(ChartColors.dashStroke);
        graphics.setXORMode(Color.white);
        if (left < 3) {
            left = 3;
        }

        if (left > control.getDragMode() - 3) {
            left = control.getDragMode() - 3;
        }

        if (right < 3) {
            right = 3;
        }

        if (right > control.getDragMode() - 3) {
            right = control.getDragMode() - 3;
        }

        if (top < 3) {
            top = 3;
        }

        if (bottom < 3) {
            bottom = 3;
        }

        if (top > control.getSnapMode() - 3) {
            top = control.getSnapMode() - 3;
        }

        if (bottom > control.getSnapMode() - 3) {
            bottom = control.getSnapMode() - 3;
        }

        graphics.drawRect(left, top, right - left, bottom - top);
        graphics.setPaintMode();
    }

    /**
     * Origin 1 leaves the top open. Ring types get a full rectangle. Otherwise left and bottom are
     * always drawn, the top only when either axis is crossed, and the right only when width
     * remains past the layout bounds.
     */
    private static void drawBoundsOutline(Graphics graphics, Rectangle rectangle, ChartControl control) {
        if (control.getOriginX() == 1) {
            graphics.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x + rectangle.width, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y);
        } else if (control.isRingType()) {
            graphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else {
            AxisDescriptor axis0 = (AxisDescriptor) control.getAuxHandles().getAxis(0);
            AxisDescriptor axis1 = (AxisDescriptor) control.getAuxHandles().getAxis(1);
            boolean crossed = axis0 != null && axis0.isCrossed() || axis1 != null && axis1.isCrossed();
            if (crossed) {
                graphics.drawLine(rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y);
            }

            graphics.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
            graphics.drawLine(rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            // space left to the right of the layout bounds
            int isOverlap = control.getAuxHandles().getTotalWidth() - control.getAuxHandles().getLayoutBounds().x - control.getAuxHandles().getLayoutBounds().width;
            if (isOverlap > 0) {
                graphics.drawLine(rectangle.x + rectangle.width, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y);
            }
        }

    }

    /**
     * Erases and redraws the XOR move rectangle. A non-zero stateFlag means a rectangle was drawn
     * at x,y earlier, and drawing it again in XOR mode removes it. A zero flag draws only the new
     * rectangle and stores 1 through setOffsetZ. The drawn position is then stored through
     * setOffsetX/setOffsetY.
     */
    public static void moveWithOffset(Graphics graphics, int x, int y, int baseX, int baseY, int stateFlag, int deltaX, int deltaY, int boxW, int boxH, ChartControl control) {
        if (stateFlag != 0) {
            drawClampedRect(graphics, x, y, boxW, boxH, control.getDragMode(), control.getSnapMode(), control);
        }

        if (stateFlag == 0) {
            ++stateFlag;
            control.setOffsetZ(stateFlag);
        }

        drawClampedRect(graphics, deltaX + baseX, deltaY + baseY, boxW, boxH, control.getDragMode(), control.getSnapMode(), control);
        control.setOffsetX(deltaX + baseX);
        control.setOffsetY(deltaY + baseY);
    }

    /**
     * A null Graphics or point draws nothing. The host type 1, fill mode 1, origin 3/6/7 case
     * sizes the dirty rectangle through computeDragBounds. Every other case goes through
     * applyResizeDelta.
     */
    public static void drawResizeFeedback(Graphics graphics, Point point, ChartControl control, int corner) {
        Graphics2D g2d = (Graphics2D) graphics;
        if (g2d == null || point == null) {
            return;
        }

        int originX = control.getOriginX();
        int originY = control.getOriginY();

        int fillMode = control.getFillMode();
        if (CommonKit.getHostType(control.chartModel, control.hostObject) == 1
                && fillMode == 1
                && (originX == 6 || originX == 7 || originX == 3)) {
            Rectangle auxRect = control.getAuxHandles().getPlotBounds();
            Rectangle dirtyRect = control.getDirtyRect();
            // The last argument is true only for origin 3 with originY other than 0 or 4.
            if (originX == 3 && originY != 0 && originY != 4) {
                computeDragBounds(auxRect, dirtyRect, point, corner, control, true);
            } else {
                computeDragBounds(auxRect, dirtyRect, point, corner, control, false);
            }

            Stroke stroke = g2d.getStroke();
            g2d.setStroke(ChartColors.dashStroke);
            g2d.setXORMode(Color.white);
            g2d.drawRect(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
            g2d.setStroke(stroke);
            g2d.setPaintMode();
        } else {
            // The rectangle from getBoundsRect() is clamped in place, keeping margin pixels inside
            // the control on every side.
            Rectangle hitRect = control.getHitElement().getBoundsRect();

            if (hitRect.x < margin) {
                hitRect.x = margin;
            }

            if (hitRect.y < margin) {
                hitRect.y = margin;
            }

            if (hitRect.y + hitRect.height > control.getSnapMode() - margin) {
                hitRect.height = control.getSnapMode() - margin - hitRect.y;
            }

            if (hitRect.x + hitRect.width > control.getDragMode() - margin) {
                hitRect.width = control.getDragMode() - margin - hitRect.x;
            }

            Rectangle aux = control.getAuxHandles().getPlotBounds();
            if (control.getAuxHandles().usesInnerBounds()) {
                aux = control.getAuxHandles().getInnerBounds();
            }

            Rectangle dirty = control.getDirtyRect();
            Rectangle marks = null;
            // The inner plot outline is computed only in fill mode 1. It is drawn only when plot
            // bounds exist and inner bounds are not in use.
            if (fillMode == 1) {
                marks = getScratchRect();
            }

            applyResizeDelta(hitRect, dirty, marks, point, corner, control);
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(ChartColors.dashStroke);
            g2d.setXORMode(Color.white);
            g2d.drawRect(dirty.x, dirty.y, dirty.width, dirty.height);
            if (aux != null && marks != null) {
                if (!control.getAuxHandles().usesInnerBounds()) {
                    drawBoundsOutline(g2d, marks, control);
                }
            }

            g2d.setStroke(stroke);
            g2d.setPaintMode();
        }
    }

    /**
     * One rectangle for the whole class, created on first use. Each resize call overwrites it.
     */
    public static Rectangle getScratchRect() {
        if (cachedBounds == null) {
            cachedBounds = new Rectangle();
        }

        return cachedBounds;
    }

    /**
     * Turns a pointer position into the dragged outer rectangle (rectangle1) and, when rectangle2
     * is given, the inner plot rectangle. The gaps are the plot area's margins inside the total
     * size, and they stay 0 unless fill mode is 1. Example: plot bounds (20,5,170,130) in a
     * 200x150 total give left 20, top 5, bottom 15, right 10.
     */
    private static void applyResizeDelta(Rectangle rectangle, Rectangle rectangle1, Rectangle rectangle2, Point point, int corner, ChartControl control) {
        int leftGap = 0;
        int topGap = 0;
        int bottomGap = 0;
        int rightGap = 0;
        if (control.getFillMode() == 1) {
            AuxHandleSet aux = control.getAuxHandles();
            Rectangle auxRect = aux.getPlotBounds();
            if (aux.usesInnerBounds()) {
                auxRect = aux.getInnerBounds();
            }

            leftGap = auxRect.x;
            topGap = auxRect.y;
            bottomGap = aux.getTotalHeight() - topGap - auxRect.height;
            rightGap = aux.getTotalWidth() - leftGap - auxRect.width;
        }

        // With origin 1 the top gap is ignored, matching the open top drawn by drawBoundsOutline.
        if (control.getOriginX() == 1) {
            topGap = 0;
        }

        // Each corner code anchors the side opposite the one being dragged. Codes 1-4 move a
        // corner (1 anchors bottom-right, 4 anchors top-left) and codes 5-8 move one edge. The
        // pointer is shifted by the gap on the dragged side, so the pointer marks the plot edge
        // rather than the outer edge. The caller's Point is changed in place.
        int cornerX = 0;
        int cornerY = 0;
        if (corner == 1) {
            point.x -= leftGap;
            point.y -= topGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 2) {
            point.x -= leftGap;
            point.y += bottomGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = rectangle.y;
        } else if (corner == 3) {
            point.x += rightGap;
            point.y -= topGap;
            cornerX = rectangle.x;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 4) {
            point.x += rightGap;
            point.y += bottomGap;
            cornerX = rectangle.x;
            cornerY = rectangle.y;
        } else if (corner == 5) {
            point.y -= topGap;
            cornerX = (rectangle.x + rectangle.width) / 2;
            cornerY = rectangle.y + rectangle.height;
        } else if (corner == 6) {
            point.x -= leftGap;
            cornerX = rectangle.x + rectangle.width;
            cornerY = (rectangle.y + rectangle.height) / 2;
        } else if (corner == 7) {
            point.y += bottomGap;
            cornerX = (rectangle.x + rectangle.width) / 2;
            cornerY = rectangle.y;
        } else if (corner == 8) {
            point.x += rightGap;
            cornerX = rectangle.x;
            cornerY = (rectangle.y + rectangle.height) / 2;
        }

        int absDx = Math.abs(point.x - cornerX);
        int absDy = Math.abs(point.y - cornerY);
        // Only codes 1-4 go through setCornerRect. Any other code, including one outside 1-8, goes
        // to computeResizedBounds with an anchor of (0,0) if unmatched.
        if (corner != 1 && corner != 2 && corner != 3 && corner != 4) {
            computeResizedBounds(rectangle, rectangle1, absDx, absDy, point, corner, cornerX, cornerY);
        } else {
            setCornerRect(rectangle1, absDx, absDy, point, cornerX, cornerY);
        }

        clampBounds(control, rectangle1, cornerX, cornerY, leftGap, topGap, bottomGap, rightGap);
        // The inner rectangle is the clamped outer one minus the gaps. Example: outer
        // (10,10,200,150) with the gaps above gives (30,15,170,130). If either size comes out
        // negative, both collapse to 0.
        if (rectangle2 != null) {
            rectangle2.x = rectangle1.x + leftGap;
            rectangle2.y = rectangle1.y + topGap;
            rectangle2.width = rectangle1.width - leftGap - rightGap;
            rectangle2.height = rectangle1.height - topGap - bottomGap;
            if (rectangle2.width < 0 || rectangle2.height < 0) {
                rectangle2.width = 0;
                rectangle2.height = 0;
            }
        }

    }

    /**
     * Places a width x height rectangle with one corner on the anchor, on the side where the
     * pointer lies. If the pointer shares the anchor's x or y, no branch matches and x and y keep
     * their old values; only the size is set.
     */
    private static void setCornerRect(Rectangle rectangle, int width, int height, Point point, int cornerX, int cornerY) {
        if (point.x < cornerX && point.y < cornerY) {
            rectangle.x = cornerX - width;
            rectangle.y = cornerY - height;
        } else if (point.x > cornerX && point.y < cornerY) {
            rectangle.x = cornerX;
            rectangle.y = cornerY - height;
        } else if (point.x < cornerX && point.y > cornerY) {
            rectangle.x = cornerX - width;
            rectangle.y = cornerY;
        } else if (point.x > cornerX && point.y > cornerY) {
            rectangle.x = cornerX;
            rectangle.y = cornerY;
        }

        rectangle.width = width;
        rectangle.height = height;
    }

}
