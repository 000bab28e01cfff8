/*
 * Builds small vector pictograms: for a numeric id, createShapes returns an array of java.awt
 * Shapes, and homeTab picks a second, usually larger or simpler layout wherever a case branches on
 * it. Each case writes parts as flat x,y integer lists, turns them into GeneralPath outlines
 * through the private builders, and copies them with helpers that clone and then translate, so the
 * source parts are never moved. Most cases end with centerShapes, which moves the whole group so
 * its combined bounding box sits in the middle of the canvas sized by ShapeRenderer.iconWidth and
 * iconHeight. Arrays given to centerShapes or translateShapes must hold GeneralPath objects,
 * because translateShapes casts each slot and transforms it in place. getPlacedShapes reuses the
 * fixed item pairs from createItemShapes and moves them onto the bounds of a preset's shape.
 */
package app.jalsalio.style;

import emo.ebeans.UIConstants;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

/**
 * Static-only holder with no fields: every call builds its own arrays and paths, so calls share no
 * state beyond the ShapeRenderer canvas size read while centering.
 */
public class GlyphShapes {
    /**
     * Private so the class cannot be instantiated; all entry points are static.
     */
    private GlyphShapes() {
    }

    /**
     * Returns a new array on every call, so callers may transform the shapes without affecting
     * later calls. homeTab matters only in cases that branch on it; ids such as 4, 8, 12, 13, 15,
     * 22, 25 and 32 ignore it. An id with no case leaves result null, and the method then calls
     * itself with id 1, whose case always assigns an array, so that fallback recurses exactly
     * once.
     */
    public static Shape[] createShapes(int id, boolean homeTab) {
        Shape[] result = null;

        // Ids 1 to 134 have cases; 116 and 117 share one block and differ only in a final
        // inversion step.
        switch (id) {
            case 1: {
                int[] outline;
                // The outline is a rectangle listed as four corners: 22 by 13 for the non-home
                // layout and 34 by 20 for the home one, each value passed through
                // UIConstants.DPIAdjust.
                if (!homeTab) {
                    outline = new int[]{0, 0, UIConstants.DPIAdjust(22), 0, UIConstants.DPIAdjust(22),
                            UIConstants.DPIAdjust(13), 0, UIConstants.DPIAdjust(13)};
                } else {
                    outline = new int[]{0, 0, UIConstants.DPIAdjust(34), 0, UIConstants.DPIAdjust(34),
                            UIConstants.DPIAdjust(20), 0, UIConstants.DPIAdjust(20)};
                }
                int[] offsets;
                // Each pair in offsets is where the outline's first corner lands, so the non-home
                // list gives six rectangles in two columns 25 apart and three rows 15 apart, and
                // the home list gives two rectangles stacked 24 apart.
                if (!homeTab) {
                    offsets = new int[]{0, 0, UIConstants.DPIAdjust(25), 0, 0, UIConstants.DPIAdjust(15),
                            UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(15), 0, UIConstants.DPIAdjust(30),
                            UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(30)};
                } else {
                    offsets = new int[]{0, 0, 0, UIConstants.DPIAdjust(24)};
                }
                // buildShapes centers the group itself, so no separate centerShapes call follows
                // in this case.
                result = buildShapes(outline, offsets);
                break;
            }
            case 2: {
                int[] outline;
                if (!homeTab) {
                    // An 11-by-12 octagon for the non-home layout; the home outline is a 14-by-16
                    // hexagon with pointed top and bottom.
                    outline = new int[]{0, 3, 5, 0, 6, 0, 11, 3, 11, 9, 6, 12, 5, 12, 0, 9, 0, 3};
                } else {
                    outline = new int[]{0, 4, 7, 0, 14, 4, 14, 12, 7, 16, 0, 12, 0, 4};
                }
                int[] offsets;
                if (!homeTab) {
                    // offsetCoordinates shifts the whole outline so its first vertex (0,3) lands
                    // on each pair: (12,3) moves it by (12,0), (0,3) leaves it in place and (6,14)
                    // moves it by (6,11), giving eight staggered octagons in four rows.
                    offsets = new int[]{12, 3, 0, 3, 6, 14, 18, 14, 12, 24, 0, 24, 6, 35, 18, 35};
                } else {
                    offsets = new int[]{15, 4, 0, 4, 7, 18, 22, 18};
                }
                result = buildShapes(outline, offsets);
                break;
            }
            case 3: {
                int[] outline;
                if (!homeTab) {
                    // A 20-by-14 rectangle with 2-unit clipped corners (non-home) or 28 by 19
                    // (home).
                    outline = new int[]{0, 2, 2, 0, 18, 0, 20, 2, 20, 12, 18, 14, 2, 14, 0, 12};
                } else {
                    outline = new int[]{0, 2, 2, 0, 26, 0, 28, 2, 28, 17, 26, 19, 2, 19, 0, 17};
                }
                int[] offsets;
                if (!homeTab) {
                    // The first vertex is (0,2), so these pairs give a 2-by-2 grid 21 across and
                    // 23 down; the home pairs give two outlines side by side 31 apart.
                    offsets = new int[]{0, 2, 21, 2, 0, 25, 21, 25};
                } else {
                    offsets = new int[]{0, 2, 31, 2};
                }
                result = buildShapes(outline, offsets);
                // buildShapes has already centered the group, so this extra shift lifts it 5
                // (non-home) or 8 (home) units above the vertical middle.
                translateShapes(result, 0, !homeTab ? -5 : -8);
                break;
            }
            case 4: {
                // Each two-point list is closed by createPolygon, so every element is a straight
                // segment traced out and back. No centerShapes call follows, so these three lines
                // keep the absolute coordinates given here rather than being moved to the middle
                // of the canvas.
                result = new Shape[]{
                        // 折线
                        createPolygon(new int[]{UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(66), UIConstants.DPIAdjust(4)}),
                        createPolygon(new int[]{UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(25), UIConstants.DPIAdjust(66), UIConstants.DPIAdjust(25)}),
                        createPolygon(new int[]{UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(47), UIConstants.DPIAdjust(66), UIConstants.DPIAdjust(47)})
                };

                break;
            }
            case 5: {
                int[] outline;
                // A long bar with 2-unit clipped corners, 55 wide and 10 high in the non-home
                // layout and 56 by 18 in the home one.
                if (!homeTab) {
                    outline = new int[]{0, UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), 0,
                            UIConstants.DPIAdjust(53), 0, UIConstants.DPIAdjust(55), 2, UIConstants.DPIAdjust(55),
                            UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(53), UIConstants.DPIAdjust(10),
                            UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(0),
                            UIConstants.DPIAdjust(8)};
                } else {
                    outline = new int[]{UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(3),
                            UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(1),
                            UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(57),
                            UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(19),
                            UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(1),
                            UIConstants.DPIAdjust(17)};
                }
                int[] offsets;
                if (!homeTab) {
                    // The pairs match the outline's own first vertex, so the first bar stays where
                    // it is drawn and the others repeat down one column: four bars 12 apart from y
                    // 2 (non-home), or two bars 23 apart (home).
                    offsets = new int[]{0, UIConstants.DPIAdjust(2), 0, UIConstants.DPIAdjust(14), 0,
                            UIConstants.DPIAdjust(26), 0, UIConstants.DPIAdjust(38)};
                } else {
                    offsets = new int[]{UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(1),
                            UIConstants.DPIAdjust(26)};
                }
                result = buildShapes(outline, offsets);
                break;
            }
            case 6: {
                if (!homeTab) {
                    // Each row is a full-width rectangle plus a rounded tab overlapping its top
                    // edge; the tab's corner arc diameter is the last createRoundRect argument.
                    Shape[] parts = {createRectangle(0, UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(9)),
                            createRoundRect(UIConstants.DPIAdjust(3), 0, UIConstants.DPIAdjust(41), UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(4))};
                    int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(11), 0, UIConstants.DPIAdjust(22), 0, UIConstants.DPIAdjust(33)};
                    // copyShapesAtOffsets emits both parts once per offset pair in offset order,
                    // so the array alternates rectangle, tab, rectangle, tab: eight shapes for the
                    // four rows 11 apart.
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // The home layout uses taller parts in two rows 22 apart, giving four shapes.
                Shape[] parts = {createRectangle(0, UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(20)),
                        createRoundRect(UIConstants.DPIAdjust(3), 0, UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(4))};
                int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(22)};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 7: {
                if (!homeTab) {
                    // A 5-high cap over a body from y 5 to 14, repeated in four columns 14 apart
                    // for eight shapes.
                    Shape[] parts = {createRectangle(0, 0, UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(5)),
                            createRectangle(0, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(14))};
                    int[] offsets = {0, 0, UIConstants.DPIAdjust(14), 0, UIConstants.DPIAdjust(28), 0, UIConstants.DPIAdjust(42), 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // The home layout has two wider columns 31 apart, each an 11-high cap over a body
                // running to y 32.
                Shape[] parts = {createRectangle(0, 0, UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(11)),
                        createRectangle(0, UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(32))};
                int[] offsets = {0, 0, UIConstants.DPIAdjust(31), 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 8: {
                // Two 3-high bars side by side with a 2-unit gap between x 27 and 29.
                Shape[] bars = new Shape[2];
                bars[0] = createPolygon(new int[]{0, 0, 27, 0, 27, 3, 0, 3});
                bars[1] = createPolygon(new int[]{29, 0, 56, 0, 56, 3, 29, 3});
                // A 2-by-2 square whose first vertex is (0,1); each pair in markerOffsets is where
                // that vertex lands, giving one marker under each bar end and three more down each
                // side.
                int[] marker = {0, 1, 2, 1, 2, 3, 0, 3};
                int[] markerOffsets = {0, 1, 29, 1, 0, 5, 0, 10, 0, 15, 29, 5, 29, 10, 29, 15};
                // buildPositionedShapes is called with false so the markers keep their coordinates
                // relative to the bars; the single centerShapes call below then moves all ten
                // shapes together.
                result = concatShapes(bars, buildPositionedShapes(marker, markerOffsets, false));
                centerShapes(result);
                break;
            }
            case 9: {
                if (!homeTab) {
                    // A tall body with a small square overlapping its top-left corner, repeated in
                    // four columns 15 apart for eight shapes.
                    Shape[] parts = {createRectangle(2, 2, 12, 36), createRectangle(0, 0, 4, 3)};
                    int[] offsets = {0, 0, 15, 0, 30, 0, 45, 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // The home layout has two larger columns 32 apart, giving four shapes.
                Shape[] parts = {createRectangle(5, 6, 26, 40), createRectangle(0, 0, 9, 9)};
                int[] offsets = {0, 0, 32, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 10: {
                if (!homeTab) {
                    Shape[] parts = new Shape[3];
                    // A sheet top with 1-unit clipped corners, a body below it from y 13 to 19,
                    // and a 6-unit circle at (14,14) overlapping the lower-right corner.
                    parts[0] = createPolygon(new int[]{0, 1, 1, 0, 17, 0, 18, 1, 18, 13, 0, 13});
                    parts[1] = createRectangle(0, 13, 18, 19);
                    Arc2D.Float arc = new Arc2D.Float(14.0F, 14.0F, 6.0F, 6.0F, 0.0F, 360.0F, Arc2D.OPEN);
                    parts[2] = new GeneralPath(arc);
                    // The three parts are copied to a 2-by-2 grid 22 across and 24 down, giving
                    // twelve shapes ordered top, body, circle for each cell.
                    int[] offsets = {0, 0, 22, 0, 0, 24, 22, 24};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[3];
                // Home version of the same three parts with larger sizes, placed twice 31 apart
                // for six shapes.
                parts[0] = createPolygon(new int[]{0, 2, 2, 0, 24, 0, 26, 2, 26, 19, 0, 19});
                parts[1] = createRectangle(0, 19, 26, 28);
                Arc2D.Float arc = new Arc2D.Float(19.0F, 21.0F, 10.0F, 10.0F, 0.0F, 360.0F, Arc2D.OPEN);
                parts[2] = new GeneralPath(arc);
                int[] offsets = {0, 0, 31, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 11: {
                if (!homeTab) {
                    // buildPositionedShapes places an 11-by-8 box so its first vertex (6,3) lands
                    // at y 3, 11, 19 and 27, uncentered, forming one column of four boxes.
                    Shape[] lines = buildPositionedShapes(new int[]{6, 3, 17, 3, 17, 11, 6, 11},
                            new int[]{6, 3, 6, 11, 6, 19, 6, 27}, false);
                    int[] offsets = {0, 0, 19, 0, 38, 0};
                    // The column is copied three times 19 apart, giving twelve boxes, and below an
                    // 8-unit circle is copied to the top of each column, for 12 + 3 = 15 shapes.
                    Shape[] columns = copyShapesAtOffsets(lines, offsets);
                    Arc2D.Float arc = new Arc2D.Float(0.0F, 0.0F, 8.0F, 8.0F, 0.0F, 360.0F, Arc2D.OPEN);
                    GeneralPath circle = new GeneralPath(arc);
                    Shape[] circles = {circle};
                    int[] circleOffsets = {0, 0, 19, 0, 38, 0};
                    result = concatShapes(columns, copyShapesAtOffsets(circles, circleOffsets));
                    centerShapes(result);
                    break;
                }
                // The home layout has only two shapes: a rectangle from (20,10) to (58,36) and a
                // 26-unit circle overlapping its left edge.
                result = new Shape[2];
                result[0] = createRectangle(20, 10, 58, 36);
                Arc2D.Float arc = new Arc2D.Float(0.0F, 0.0F, 26.0F, 26.0F, 0.0F, 360.0F, Arc2D.OPEN);
                result[1] = new GeneralPath(arc);
                centerShapes(result);
                break;
            }
            case 12: {
                result = new Shape[4];
                int bigSize = 6;
                int cutSize = 4;
                int innerSize = 4;
                // A full 360-degree open arc traces a whole circle of diameter bigSize.
                Arc2D.Float arc = new Arc2D.Float(0.0F, 0.0F, bigSize, bigSize, 0.0F, 360.0F, Arc2D.OPEN);
                result[0] = new GeneralPath(arc);
                // A CHORD arc starting at 30 degrees with a negative extent of -240 sweeps
                // clockwise, giving a partial disc cut off by a straight chord inside the first
                // circle.
                Arc2D.Float cutArc = new Arc2D.Float(1.0F, 2.0F, cutSize, cutSize, 30.0F, -240.0F, Arc2D.CHORD);
                result[1] = new GeneralPath(cutArc);
                Arc2D.Float arc2 = new Arc2D.Float(30.0F, 0.0F, bigSize, bigSize, 0.0F, 360.0F, Arc2D.OPEN);
                result[2] = new GeneralPath(arc2);
                // The inner circle at (31,1) with diameter 4 sits 1 unit inside the second 6-unit
                // circle at x 30, forming a ring pair.
                Arc2D.Float innerArc = new Arc2D.Float(31.0F, 1.0F, innerSize, innerSize, 0.0F, 360.0F, Arc2D.OPEN);
                result[3] = new GeneralPath(innerArc);
                // This case uses a fixed shift of (5,2) instead of centerShapes, so the result is
                // not centered on the canvas.
                translateShapes(result, 5, 2);
                break;
            }
            case 13: {
                // Four left-half discs (CHORD from 90 degrees through 180) spaced 11 apart, each
                // holding a wedge 1 unit inside it whose sweep grows from 45 to 90 to 135 degrees,
                // with the last replaced by a full 180-degree half disc.
                result = new Shape[]{new GeneralPath(new Arc2D.Float(0.0F, 0.0F, 12.0F, 12.0F, 90.0F, 180.0F, Arc2D.CHORD)),
                        new GeneralPath(new Arc2D.Float(1.0F, 1.0F, 10.0F, 10.0F, 90.0F, 45.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(11.0F, 0.0F, 12.0F, 12.0F, 90.0F, 180.0F, Arc2D.CHORD)),
                        new GeneralPath(new Arc2D.Float(12.0F, 1.0F, 10.0F, 10.0F, 90.0F, 90.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(22.0F, 0.0F, 12.0F, 12.0F, 90.0F, 180.0F, Arc2D.CHORD)),
                        new GeneralPath(new Arc2D.Float(23.0F, 1.0F, 10.0F, 10.0F, 90.0F, 135.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(33.0F, 0.0F, 12.0F, 12.0F, 90.0F, 180.0F, Arc2D.CHORD)),
                        new GeneralPath(new Arc2D.Float(34.0F, 1.0F, 10.0F, 10.0F, 90.0F, 180.0F, Arc2D.CHORD))};
                // A fixed shift of (16,6) places the group instead of centering it.
                translateShapes(result, 16, 6);
                break;
            }
            case 14: {
                if (!homeTab) {
                    // Four 13-by-16 blocks side by side 14 apart, overlapping by nothing but
                    // touching at shared x values.
                    Shape center = createRectangle(0, 0, 13, 16);
                    Shape[] parts = {center};
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    // Three small closed triangles follow the blocks; their outline's first vertex
                    // (12,13) is moved to (12,13), (26,13) and (40,13), each near a block's
                    // lower-right corner, uncentered, giving 4 + 3 = 7 shapes.
                    result = concatShapes(copyShapesAtOffsets(parts, offsets),
                            buildPositionedShapes(new int[]{12, 13, 15, 14, 12, 15}, new int[]{12, 13, 26, 13, 40, 13}, false));
                    centerShapes(result);
                    break;
                }
                result = new Shape[3];
                // A page outline with 1-unit corner cuts; the pairs (0,1) and (31,1) match its
                // first vertex, so the pages land at x 0 and 31.
                int[] outline = {0, 1, 1, 0, 28, 0, 29, 1, 29, 33, 28, 34, 1, 34, 0, 33};
                int[] offsets = {0, 1, 31, 1};
                Shape[] pages = buildPositionedShapes(outline, offsets, false);
                result[0] = pages[0];
                result[1] = pages[1];
                // A small triangle pointing right from the first page's right edge, kept as the
                // third slot.
                result[2] = createPolygon(new int[]{28, 27, 32, 30, 28, 33});
                centerShapes(result);
                break;
            }
            case 15: {
                // radius is passed as the corner arc width and height, so it is a diameter of 4,
                // not a radius.
                int radius = 4;
                Shape rect = createRoundRect(0, 0, 18, 43, radius);
                Shape[] columns = {rect};
                int[] offsets = {0, 0, 20, 0, 40, 0};
                // Three tall rounded columns 20 apart.
                Shape[] columnShapes = copyShapesAtOffsets(columns, offsets);
                Shape inner = createRoundRect(2, 13, 16, 26, radius);
                Shape[] inners = {inner};
                // Each column gets two inserts 15 apart vertically, so the result lists the three
                // columns first and then six inserts, nine shapes in all.
                int[] innerOffsets = {0, 0, 0, 15, 20, 0, 20, 15, 40, 0, 40, 15};
                result = concatShapes(columnShapes, copyShapesAtOffsets(inners, innerOffsets));
                centerShapes(result);
                break;
            }
            case 16: {
                if (!homeTab) {
                    // A wide rounded header, four narrow cells copied 13 apart under its top, and
                    // four legs placed 13 apart below the cells.
                    Shape header = createRoundRect(0, 0, 55, 20, 6);
                    Shape[] cells = {createRoundRect(2, 3, 14, 17, 4)};
                    int[] offsets = {0, 0, 13, 0, 26, 0, 39, 0};
                    Shape[] cellShapes = copyShapesAtOffsets(cells, offsets);
                    // The leg outline's first vertex (2,20) is moved to x 2, 15, 28 and 41, so
                    // each leg shifts by 0, 13, 26 and 39.
                    Shape[] legs = buildPositionedShapes(new int[]{2, 20, 14, 20, 14, 43, 13, 44, 3, 44, 2, 43},
                            new int[]{2, 20, 15, 20, 28, 20, 41, 20}, false);
                    // Concatenated header first, then cells, then legs: 1 + 4 + 4 = 9 shapes.
                    result = concatShapes(concatShapes(new Shape[]{header}, cellShapes), legs);
                    centerShapes(result);
                    break;
                }
                result = new Shape[5];
                result[0] = createRoundRect(0, 0, 59, 20, 6);
                result[1] = createRoundRect(2, 3, 28, 17, 4);
                result[2] = createRoundRect(31, 3, 57, 17, 4);
                int[] points = {2, 20, 28, 20, 28, 43, 27, 44, 3, 44, 2, 43};
                result[3] = createPolygon(points);
                // The second leg reuses the same point list shifted right by 29 and closed, so
                // both legs share one definition.
                result[4] = createOffsetPolygon(points, 29, 0, true);
                centerShapes(result);
                break;
            }
            case 17: {
                if (!homeTab) {
                    Shape[] cards = {createRoundRect(0, 0, 13, 44, 4)};
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    Shape[] cardShapes = copyShapesAtOffsets(cards, offsets);
                    // The dot is a plain Arc2D, which translateShapes could not cast;
                    // copyShapesAtOffsets clones it into a GeneralPath first, so the copies can be
                    // moved by centerShapes.
                    Shape[] dots = {new Arc2D.Float(1.0F, 3.0F, 12.0F, 12.0F, 0.0F, 360.0F, Arc2D.OPEN)};
                    int[] dotOffsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    Shape[] dotShapes = copyShapesAtOffsets(dots, dotOffsets);
                    // A horizontal arrow with heads at both ends, spanning x 2 to 53 across the
                    // lower part of the cards.
                    Shape arrow = createPolygon(new int[]{2, 39, 6, 35, 6, 37, 49, 37, 49, 35, 53, 39, 49, 43, 49, 41, 6, 41, 6, 43});
                    // Nine shapes in order: four cards, four dots, then the arrow.
                    result = concatShapes(concatShapes(cardShapes, dotShapes), new Shape[]{arrow});
                    centerShapes(result);
                    break;
                }
                result = new Shape[5];
                // The home layout is two cards, two 16-unit circles near their tops, and one
                // double-headed arrow, five slots filled by index.
                result[0] = createRoundRect(0, 0, 28, 44, 6);
                result[1] = createRoundRect(30, 0, 58, 44, 6);
                result[2] = new GeneralPath(new Arc2D.Float(6.0F, 4.0F, 16.0F, 16.0F, 0.0F, 360.0F, Arc2D.OPEN));
                result[3] = new GeneralPath(new Arc2D.Float(36.0F, 4.0F, 16.0F, 16.0F, 0.0F, 360.0F, Arc2D.OPEN));
                result[4] = createPolygon(new int[]{1, 38, 5, 34, 5, 36, 51, 36, 51, 34, 55, 38, 51, 41, 51, 39, 5, 39, 5, 41});
                centerShapes(result);
                break;
            }
            case 18: {
                if (!homeTab) {
                    // Both series use the same four offsets 10 apart vertically, so the wide bar
                    // at index i has its small square at index i + 4.
                    int[] offsets = {0, 0, 0, 10, 0, 20, 0, 30};
                    result = concatShapes(repeatShape(createRectangle(1, 1, 27, 9), offsets),
                            repeatShape(createRectangle(0, 0, 6, 8), offsets));
                    centerShapes(result);
                    break;
                }
                result = new Shape[4];
                // The home layout has two bars and two tall squares overlapping their left ends.
                result[0] = createRectangle(3, 3, 58, 20);
                result[1] = createRectangle(3, 24, 58, 42);
                result[2] = createRectangle(0, 0, 13, 18);
                result[3] = createRectangle(0, 22, 13, 40);
                centerShapes(result);
                break;
            }
            case 19: {
                if (!homeTab) {
                    // Same pattern as the id 18 layout but with rounded parts and DPIAdjust on
                    // every value: four rows 11 apart.
                    int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(11), 0, UIConstants.DPIAdjust(22), 0, UIConstants.DPIAdjust(33)};
                    result = concatShapes(repeatShape(createRoundRect(0, 0, UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(10),
                            UIConstants.DPIAdjust(4)), offsets),
                            repeatShape(createRoundRect(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(12),
                            UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(4)), offsets));
                    centerShapes(result);
                    break;
                }
                // Two rows 23 apart, each a wide rounded bar with a rounded square over its left
                // end.
                int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(23)};
                result = concatShapes(repeatShape(createRoundRect(0, 0, UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(21),
                        UIConstants.DPIAdjust(4)), offsets),
                        repeatShape(createRoundRect(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(14),
                        UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(4)), offsets));
                centerShapes(result);
                break;
            }
            case 20: {
                if (!homeTab) {
                    // Both buildShapes calls center their own group; they stay aligned only
                    // because both groups have the same bounds, 0 to 33 across and 0 to 44 down.
                    // The squares land at (0,0), (23,11), (0,23) and (23,34); the bars, from first
                    // vertex (11,0), land at (11,0), (0,11), (11,23) and (0,34).
                    Shape[] left = buildShapes(new int[]{0, 0, 10, 0, 10, 10, 0, 10}, new int[]{0, 0, 23, 11, 0, 23, 23, 34});
                    Shape[] right = buildShapes(new int[]{11, 0, 33, 0, 33, 10, 11, 10}, new int[]{11, 0, 0, 11, 11, 23, 0, 34});
                    // The eight slots are reordered row by row, each row listed left to right:
                    // square then bar for rows 0 and 2, bar then square for rows 1 and 3.
                    result = new Shape[8];
                    result[0] = left[0];
                    result[1] = right[0];
                    result[2] = right[1];
                    result[3] = left[1];
                    result[4] = left[2];
                    result[5] = right[2];
                    result[6] = right[3];
                    result[7] = left[3];
                    centerShapes(result);
                    break;
                }
                result = new Shape[4];
                // The home layout is a 2-by-2 arrangement of rectangles with a short and a long
                // piece in each row, the long piece on the right in the top row and on the left in
                // the bottom row.
                result[0] = createRectangle(0, 0, 18, 17);
                result[1] = createRectangle(20, 0, 58, 17);
                result[2] = createRectangle(0, 20, 39, 38);
                result[3] = createRectangle(41, 20, 58, 38);
                centerShapes(result);
                break;
            }
            case 21: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // A bar with a slanted left end, and a 10-unit circle overlapping that end,
                    // copied to four rows 12 apart for eight shapes.
                    parts[0] = createPolygon(new int[]{5, 5, 9, 0, 41, 0, 41, 10, 10, 10});
                    parts[1] = new GeneralPath(new Arc2D.Float(0.0F, 0.0F, 10.0F, 10.0F, 0.0F, 360.0F, Arc2D.OPEN));
                    int[] offsets = {0, 0, 0, 12, 0, 24, 0, 36};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Larger home version, placed in two rows 25 apart.
                parts[0] = createPolygon(new int[]{10, 10, 20, 0, 48, 0, 48, 20, 20, 20});
                parts[1] = new GeneralPath(new Arc2D.Float(0.0F, 0.0F, 20.0F, 20.0F, 0.0F, 360.0F, Arc2D.OPEN));
                int[] offsets = {0, 0, 0, 25};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 22: {
                // A rounded header bar 53 wide.
                Shape[] header = {createRoundRect(0, 0, 53, 10, 4)};
                // One row made of a short rounded box and a long one from y 12 to 22; copying it
                // at 0, 11 and 22 gives rows at y 12, 23 and 34, for 1 + 6 = 7 shapes.
                Shape[] row = {createRoundRect(0, 12, 9, 22, 4), createRoundRect(10, 12, 53, 22, 4)};
                int[] offsets = {0, 0, 0, 11, 0, 22};
                result = concatShapes(header, copyShapesAtOffsets(row, offsets));
                centerShapes(result);
                break;
            }
            case 23: {
                if (!homeTab) {
                    // The long rounded bar starts at x 20, where the square tab ends; both are
                    // repeated in four rows 11 apart, with every value passed through DPIAdjust.
                    Shape[] parts = {createRoundRect(UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(1),
                            UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(4)),
                            createRoundRect(0, 0, UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(4))};
                    int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(11), 0, UIConstants.DPIAdjust(22), 0, UIConstants.DPIAdjust(33)};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // A bar with one clipped corner on the right, starting at x 21 where the rounded
                // square tab ends.
                Shape[] parts = {createPolygon(new int[]{UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(2),
                        UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(58),
                        UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(18),
                        UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(21),
                        UIConstants.DPIAdjust(19)}),
                        createRoundRect(0, 0, UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(6))};
                int[] offsets = {0, 0, 0, UIConstants.DPIAdjust(23)};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 24: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // A tab with a V notch at its top and a point at its bottom, beside a bar
                    // starting at x 9; copied to four rows 11 apart.
                    parts[0] = createPolygon(new int[]{0, 0, 4, 4, 5, 4, 9, 0, 9, 8, 5, 12, 4, 12, 0, 8});
                    parts[1] = createPolygon(new int[]{9, 0, 54, 0, 55, 1, 55, 7, 54, 8, 9, 8});
                    int[] offsets = {0, 0, 0, 11, 0, 22, 0, 33};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Larger home version with a smoothed right end made from short line segments.
                parts[0] = createPolygon(new int[]{0, 0, 11, 11, 12, 11, 23, 0, 23, 32, 12, 43, 11, 43, 0, 32});
                parts[1] = createPolygon(new int[]{23, 0, 53, 0, 55, 1, 56, 1, 57, 2, 57, 3, 58, 4, 58, 28, 57, 30, 56, 31,
                        54, 32, 23, 32});
                // The home layout has one row, so the two parts are used directly without copying.
                result = parts;
                centerShapes(result);
                break;
            }
            case 25: {
                // A 5-point marker pointing right, 11 wide; its first vertex is (0,0), so the
                // offsets place seven markers 7 apart, overlapping along one row.
                int[] marker = {0, 0, 5, 0, 11, 5, 5, 9, 0, 9};
                int[] markerOffsets = {0, 0, 7, 0, 14, 0, 21, 0, 28, 0, 35, 0, 42, 0};
                Shape[] markers = buildPositionedShapes(marker, markerOffsets, false);
                int[] rowOffsets = {0, 0, 0, 15, 0, 30};
                // The marker row is copied three times 15 apart (21 markers), and three 50-wide
                // bars are appended, one behind each row, for 24 shapes.
                result = concatShapes(copyShapesAtOffsets(markers, rowOffsets), new Shape[]{createRectangle(0, 1, 50, 8),
                        createRectangle(0, 16, 50, 23), createRectangle(0, 31, 50, 38)});
                centerShapes(result);
                break;
            }
            case 26: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // A right-pointing arrow whose shaft starts at x 22 and whose head reaches x
                    // 55, after a rounded box at the left.
                    parts[0] = createPolygon(new int[]{22, 1, 50, 1, 50, 0, 55, 5, 50, 10, 50, 9, 22, 9});
                    parts[1] = createRoundRect(0, 0, 22, 10, 4);
                    // Four rows at y 0, 11, 23 and 34.
                    int[] offsets = {0, 0, 0, 11, 0, 23, 0, 34};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Larger home version in two rows 23 apart.
                parts[0] = createPolygon(new int[]{23, 3, 47, 3, 47, 0, 58, 11, 47, 21, 47, 18, 23, 18});
                parts[1] = createRoundRect(0, 0, 23, 21, 6);
                int[] offsets = {0, 0, 0, 23};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 27: {
                if (!homeTab) {
                    // A trapezoid 44 high at x 0 and 27 high at x 13, narrowing to the right.
                    int[] outline = {0, 0, UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(13),
                            UIConstants.DPIAdjust(35), 0, UIConstants.DPIAdjust(44)};
                    int[] offsets = {0, 0, UIConstants.DPIAdjust(14), 0, UIConstants.DPIAdjust(28), 0,
                            UIConstants.DPIAdjust(42), 0};
                    // buildShapes already centers the four copies 14 apart, so the following
                    // centerShapes call finds the group centered and moves it by zero.
                    result = buildShapes(outline, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // The home layout is two wider trapezoids side by side, x 0 to 28 and 30 to 58,
                // each passed through DPIAdjust.
                parts[0] = createPolygon(new int[]{0, 0, UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(9),
                        UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(34), 0, UIConstants.DPIAdjust(44)});
                parts[1] = createPolygon(new int[]{UIConstants.DPIAdjust(30), 0, UIConstants.DPIAdjust(58),
                        UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(58), UIConstants.DPIAdjust(35),
                        UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(44)});
                result = parts;
                centerShapes(result);
                break;
            }
            case 28: {
                if (!homeTab) {
                    // Four bars 12 wide whose tops start at y 0, 4, 7 and 11 on a common base at y
                    // 30, so their heights fall from 30 to 19.
                    result = new Shape[]{createRectangle(0, 0, 12, 30), createRectangle(13, 4, 25, 30),
                            createRectangle(26, 7, 38, 30), createRectangle(39, 11, 51, 30)};
                    centerShapes(result);
                    break;
                }
                // Two taller bars, the second starting 5 lower.
                result = new Shape[]{createRectangle(0, 0, 17, 44), createRectangle(19, 5, 36, 44)};
                centerShapes(result);
                break;
            }
            case 29: {
                if (!homeTab) {
                    // A header bar across the top.
                    Shape[] top = {createRectangle(0, 0, UIConstants.DPIAdjust(54), UIConstants.DPIAdjust(12))};
                    Shape column = createRectangle(0, UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(41));
                    // Column x offsets are 0, 14, 28 and 41, so the last step is 13 rather than
                    // 14.
                    int[] offsets = {0, 0, UIConstants.DPIAdjust(14), 0, UIConstants.DPIAdjust(28), 0, UIConstants.DPIAdjust(41), 0};
                    // Header, four columns, then a thin base strip from y 41 to 43: 1 + 4 + 1 = 6
                    // shapes.
                    result = concatShapes(concatShapes(top, repeatShape(column, offsets)),
                            new Shape[]{createRectangle(0, UIConstants.DPIAdjust(41), UIConstants.DPIAdjust(54),
                            UIConstants.DPIAdjust(43))});
                    centerShapes(result);
                    break;
                }
                // Home version: header, two half-width columns meeting at x 29, and the base
                // strip.
                result = new Shape[]{createRectangle(0, 0, UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(12)),
                        createRectangle(0, UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(41)),
                        createRectangle(UIConstants.DPIAdjust(29), UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(58),
                        UIConstants.DPIAdjust(41)),
                        createRectangle(0, UIConstants.DPIAdjust(41), UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(43))};
                centerShapes(result);
                break;
            }
            case 30: {
                if (!homeTab) {
                    // The bottom pair is a bar and, as a separate overlapping shape, its lower
                    // half from y 40 to 44.
                    Shape[] bottom = {createRectangle(0, 36, 55, 44), createRectangle(0, 40, 55, 44)};
                    Shape[] parts = new Shape[2];
                    // A band with a small downward pointer in its middle, between x 24 and 31 and
                    // down to y 12.
                    parts[0] = createPolygon(new int[]{0, 0, 55, 0, 55, 8, 29, 8, 29, 9, 31, 9, 28, 12, 27, 12, 24, 9,
                            26, 9, 26, 8, 0, 8});
                    // The band's lower half as a second overlapping shape; the pair is copied to
                    // rows 12 apart and then the bottom pair is appended, for 6 + 2 = 8 shapes.
                    parts[1] = createRectangle(0, 4, 55, 8);
                    int[] offsets = {0, 0, 0, 12, 0, 24};
                    result = concatShapes(copyShapesAtOffsets(parts, offsets), bottom);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[4];
                // Home version with four shapes filled by index: the bottom bar and its lower half
                // first, then the pointed band and its lower half.
                parts[0] = createRectangle(0, 27, 58, 43);
                parts[1] = createRectangle(0, 35, 58, 43);
                parts[2] = createPolygon(new int[]{0, 0, 58, 0, 58, 17, 32, 17, 32, 20, 36, 20, 29, 27, 22, 20, 26, 20,
                        26, 17, 0, 17});
                parts[3] = createRectangle(0, 9, 58, 17);
                result = parts;
                centerShapes(result);
                break;
            }
            case 31: {
                if (!homeTab) {
                    Shape[] parts = new Shape[5];
                    // The bracket is a zigzag point list down the left side from y 0 to 42.
                    int[] bracket = {0, 0, 2, 2, 6, 10, 7, 11, 9, 20, 9, 21, 7, 31, 6, 32, 2, 40, 0, 42};
                    // Passing false leaves the bracket path unclosed, unlike createPolygon.
                    parts[0] = createOffsetPolygon(bracket, 0, 0, false);
                    parts[1] = createRectangle(2, 2, 53, 9);
                    parts[2] = createRectangle(9, 13, 53, 19);
                    parts[3] = createRectangle(9, 23, 53, 29);
                    parts[4] = createRectangle(2, 33, 53, 40);
                    GeneralPath dot = new GeneralPath(new Arc2D.Float(0.0F, 2.0F, 8.0F, 8.0F, 0.0F, 360.0F, Arc2D.OPEN));
                    // An 8-unit dot at (0,2) moved by these pairs ends with its box at (0,2),
                    // (4,12), (4,22) and (0,32), following the bracket's bends.
                    int[] offsets = {0, 0, 4, 10, 4, 20, 0, 30};
                    // Five parts followed by four dots, nine shapes.
                    result = concatShapes(parts, repeatShape(dot, offsets));
                    centerShapes(result);
                    break;
                }
                // Home version: a short open bracket, two bars and two 16-unit dots 18 apart.
                Shape[] parts = {createOffsetPolygon(new int[]{1, 1, 9, 10, 9, 34, 1, 41}, 0, 0, false),
                        createRectangle(8, 5, 58, 18), createRectangle(8, 24, 58, 37)};
                GeneralPath dot = new GeneralPath(new Arc2D.Float(0.0F, 4.0F, 16.0F, 16.0F, 0.0F, 360.0F, Arc2D.OPEN));
                int[] offsets = {0, 0, 0, 18};
                result = concatShapes(parts, repeatShape(dot, offsets));
                centerShapes(result);
                break;
            }
            case 32: {
                Shape[] parts = new Shape[4];
                // A triangle with its apex at (22,0) and base from x 0 to 44 on y 43.
                parts[0] = createPolygon(new int[]{0, UIConstants.DPIAdjust(43), UIConstants.DPIAdjust(22), 0,
                        UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(43)});
                // Three rounded bars from x 22 to 50, starting at the apex line, at y 3, 16 and
                // 28.
                parts[1] = createRoundRect(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(50),
                        UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(4));
                parts[2] = createRoundRect(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(50),
                        UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(4));
                parts[3] = createRoundRect(UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(50),
                        UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(4));
                result = parts;
                centerShapes(result);
                break;
            }
            case 33: {
                // width is each bar's length: 38 non-home and 40 home, so the bars reach x 56 or
                // 58.
                int width = !homeTab ? 38 : 40;
                // Three circles of diameter 36, 24 and 12 share the center line x 18. Each bar
                // starts at that center line and spans exactly its circle's height: 0 to 36, 11 to
                // 35 and 21 to 33.
                result = new Shape[]{createCircle(0.0F, 0.0F, 36.0F), createCircle(6.0F, 11.0F, 24.0F),
                        createCircle(12.0F, 21.0F, 12.0F), createRectangle(18, 0, width + 18, 36),
                        createRectangle(18, 11, width + 18, 35), createRectangle(18, 21, width + 18, 33)};
                centerShapes(result);
                break;
            }
            case 34: {
                if (!homeTab) {
                    // The middle part is an open two-point path from (1,6) to (1,10) linking the
                    // two small rounded boxes; the group is copied to four columns 14 apart for
                    // twelve shapes.
                    Shape[] parts = {createRoundRect(0, 0, 12, 6, 2), createOffsetPolygon(new int[]{1, 6, 1, 10}, 0, 0, false),
                            createRoundRect(2, 8, 12, 14, 2)};
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // Home version: an open L-shaped connector from (2,13) down to (2,23) and right to
                // (4,23) between two larger boxes, copied 32 apart.
                Shape[] parts = {createRoundRect(0, 0, 26, 13, 4),
                        createOffsetPolygon(new int[]{2, 13, 2, 23, 4, 23}, 0, 0, false), createRoundRect(5, 17, 26, 30, 4)};
                int[] offsets = {0, 0, 32, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 35: {
                // A 24-unit ball with two small circles inside its upper left.
                Shape[] balls = {createCircle(0.0F, 0.0F, 24.0F), createCircle(1.0F, 1.0F, 4.0F), createCircle(3.0F, 11.0F, 2.0F)};
                // The second copy sits 22 lower, so the two 24-unit balls overlap by 2 units.
                int[] offsets = {0, 0, 0, 22};
                result = copyShapesAtOffsets(balls, offsets);
                centerShapes(result);
                break;
            }
            case 36: {
                if (!homeTab) {
                    // Two boxes side by side with a 3-unit gap.
                    Shape[] boxes = {createRoundRect(0, 11, 26, 22, 4), createRoundRect(29, 11, 55, 22, 4)};
                    // The pair is copied to rows at y 11, 22 and 33 under a header, giving 1 + 6 =
                    // 7 shapes.
                    int[] offsets = {0, 0, 0, 11, 0, 22};
                    Shape[] rows = copyShapesAtOffsets(boxes, offsets);
                    result = concatShapes(new Shape[]{createRoundRect(0, 0, 55, 10, 4)}, rows);
                    centerShapes(result);
                    break;
                }
                // Home version: a full-width header over two half-width boxes.
                result = new Shape[]{createRoundRect(0, 0, 58, 21, 6), createRoundRect(0, 23, 28, 44, 6),
                        createRoundRect(30, 23, 58, 44, 6)};
                centerShapes(result);
                break;
            }
            case 37: {
                if (!homeTab) {
                    // A box and a tiny square to its right, copied three times 15 apart.
                    Shape[] parts = {createRectangle(0, 0, 11, 6), createRectangle(12, 2, 14, 4)};
                    int[] offsets = {0, 0, 15, 0, 30, 0};
                    // A final box at x 45 closes the row without a trailing square: 3 × 2 + 1 = 7
                    // shapes.
                    result = concatShapes(copyShapesAtOffsets(parts, offsets), new Shape[]{createRectangle(45, 0, 56, 6)});
                    centerShapes(result);
                    break;
                }
                // Home version: two rounded boxes joined by a small right-pointing arrow between x
                // 26 and 32.
                result = new Shape[]{createRoundRect(0, 0, 24, 14, 4),
                        createPolygon(new int[]{26, 5, 28, 5, 28, 3, 32, 7, 28, 11, 28, 9, 26, 9}),
                        createRoundRect(34, 0, 58, 14, 4)};
                centerShapes(result);
                break;
            }
            case 38: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // An L outline 13 wide and 9 tall with a 2-unit stroke.
                    int[] points = {0, 11, 13, 11, 13, 13, 2, 13, 2, 20, 0, 20};
                    parts[0] = createPolygon(points);
                    // A small triangle at the L's right end.
                    parts[1] = createPolygon(new int[]{13, 7, 13, 9, 11, 9});
                    // Each step moves 14 right and 5 up, so the copies climb like stairs.
                    int[] offsets = {0, 0, 14, -5, 28, -10};
                    // The last L at (42,-15) has no triangle, giving 6 + 1 = 7 shapes; its
                    // negative y is moved back onto the canvas by centerShapes.
                    result = concatShapes(copyShapesAtOffsets(parts, offsets),
                            new Shape[]{createOffsetPolygon(points, 42, -15, true)});
                    centerShapes(result);
                    break;
                }
                // Home L outline: 28 wide, 17 tall, 3-unit stroke.
                int[] points = {0, 0, 28, 0, 28, 3, 3, 3, 3, 17, 0, 17};
                Shape[] parts = new Shape[3];
                // The same outline drawn shifted down 7, and again shifted right 31, with a small
                // triangle at the first L's corner between them.
                parts[0] = createOffsetPolygon(points, 0, 7, true);
                parts[1] = createPolygon(new int[]{28, 0, 28, 5, 23, 5});
                parts[2] = createOffsetPolygon(points, 31, 0, true);
                result = parts;
                centerShapes(result);
                break;
            }
            case 39: {
                if (!homeTab) {
                    // An elbow arrow pointing right below a rounded box.
                    Shape[] parts = {createPolygon(new int[]{1, 10, 4, 10, 4, 16, 8, 16, 8, 14, 11, 17, 8, 20, 8, 18, 1, 18}),
                            createRoundRect(0, 0, 14, 10, 4)};
                    // Each copy steps (11,11) diagonally, and a last box at (33,33) ends the
                    // chain: 3 × 2 + 1 = 7 shapes.
                    int[] offsets = {0, 0, 11, 11, 22, 22};
                    result = concatShapes(copyShapesAtOffsets(parts, offsets), new Shape[]{createRoundRect(33, 33, 47, 43, 4)});
                    centerShapes(result);
                    break;
                }
                // Home version: one elbow arrow between two larger rounded boxes.
                result = new Shape[]{createPolygon(new int[]{4, 21, 10, 21, 10, 31, 18, 31, 18, 29, 24, 34, 18, 39, 18, 37, 4, 37}),
                        createRoundRect(0, 0, 30, 21, 6), createRoundRect(25, 23, 54, 44, 6)};
                centerShapes(result);
                break;
            }
            case 40: {
                if (!homeTab) {
                    // A box, a tiny square to its right and a second box overlapping its lower
                    // right, every value through DPIAdjust.
                    Shape[] parts = {createRectangle(0, 0, UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(6)),
                            createRectangle(UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(13),
                            UIConstants.DPIAdjust(3)),
                            createRectangle(UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(11),
                            UIConstants.DPIAdjust(12))};
                    // Three groups 15 apart, then a final overlapping box pair at x 45 without the
                    // tiny square: 3 × 3 + 2 = 11 shapes.
                    int[] offsets = {0, 0, UIConstants.DPIAdjust(15), 0, UIConstants.DPIAdjust(30), 0};
                    result = concatShapes(copyShapesAtOffsets(parts, offsets),
                            new Shape[]{createRectangle(UIConstants.DPIAdjust(45), 0, UIConstants.DPIAdjust(54),
                            UIConstants.DPIAdjust(6)),
                            createRectangle(UIConstants.DPIAdjust(47), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(56),
                            UIConstants.DPIAdjust(12))});
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[5];
                // Home version: two overlapping box pairs with a small right-pointing arrow
                // between them; the first and fourth boxes start at y -1, which centering absorbs.
                parts[0] = createRoundRect(0, UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(13),
                        UIConstants.DPIAdjust(4));
                parts[1] = createPolygon(new int[]{UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(27),
                        UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(27), 0, UIConstants.DPIAdjust(31),
                        UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(8),
                        UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(6), UIConstants.DPIAdjust(23),
                        UIConstants.DPIAdjust(6)});
                parts[2] = createRoundRect(UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(25),
                        UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(4));
                parts[3] = createRoundRect(UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(54),
                        UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(4));
                parts[4] = createRoundRect(UIConstants.DPIAdjust(38), UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(58),
                        UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(4));
                result = parts;
                centerShapes(result);
                break;
            }
            case 41: {
                if (!homeTab) {
                    // Rounded version of the id 40 pattern: three groups 15 apart plus a final
                    // pair, 11 shapes.
                    Shape[] parts = {createRoundRect(0, 0, 9, 10, 4), createRectangle(11, 3, 13, 5), createRoundRect(2, 6, 11, 16, 4)};
                    int[] offsets = {0, 0, 15, 0, 30, 0};
                    result = concatShapes(copyShapesAtOffsets(parts, offsets),
                            new Shape[]{createRoundRect(45, 0, 54, 10, 4), createRoundRect(47, 6, 56, 16, 4)});
                    centerShapes(result);
                    break;
                }
                // Home version: two overlapping rounded pairs with a small arrow between them,
                // five shapes.
                result = new Shape[]{createRoundRect(0, 0, 22, 21, 4),
                        createPolygon(new int[]{26, 8, 28, 8, 28, 7, 30, 10, 28, 12, 28, 11, 26, 11}),
                        createRoundRect(4, 13, 25, 34, 4), createRoundRect(33, 0, 55, 21, 4), createRoundRect(37, 13, 58, 34, 4)};
                centerShapes(result);
                break;
            }
            case 42: {
                if (!homeTab) {
                    // Each button pair is a larger rounded box with a smaller one overlapping its
                    // bottom (left) or top (right).
                    Shape[] leftButtons = {createRoundRect(0, 5, 12, 15, 4), createRoundRect(3, 13, 13, 17, 4)};
                    Shape[] rightButtons = {createRoundRect(14, 5, 26, 15, 4), createRoundRect(17, 3, 27, 7, 4)};
                    // The lower arc runs from 210 to 330 degrees along the bottom of its circle;
                    // the upper arc runs from 30 to 150 along the top.
                    GeneralPath lowerArc = new GeneralPath(new Arc2D.Float(7.0F, 7.0F, 12.0F, 12.0F, 210.0F, 120.0F, Arc2D.OPEN));
                    GeneralPath upperArc = new GeneralPath(new Arc2D.Float(22.0F, 0.0F, 12.0F, 12.0F, 30.0F, 120.0F, Arc2D.OPEN));
                    Shape[] leftGroup = concatShapes(new Shape[]{lowerArc}, leftButtons);
                    Shape[] rightGroup = concatShapes(new Shape[]{upperArc}, rightButtons);
                    int[] offsets = {28, 0};
                    // leftCopy copies the whole left group, arc and both buttons, 28 to the right.
                    Shape[] leftCopy = copyShapesAtOffsets(leftGroup, offsets);
                    int[] rightOffsets = {28, 0};
                    // rightCopy copies only the right buttons, not the upper arc, so the result
                    // holds 3 + 3 + 3 + 2 = 11 shapes and the upper arc appears once.
                    Shape[] rightCopy = copyShapesAtOffsets(rightButtons, rightOffsets);
                    result = concatShapes(concatShapes(leftGroup, rightGroup), concatShapes(leftCopy, rightCopy));
                    centerShapes(result);
                    break;
                }
                // Home version: one lower arc between two button pairs, five shapes.
                result = new Shape[]{new GeneralPath(new Arc2D.Float(16.0F, 14.0F, 22.0F, 22.0F, 210.0F, 120.0F, Arc2D.OPEN)),
                        createRoundRect(0, 5, 25, 25, 4), createRoundRect(6, 21, 28, 30, 4), createRoundRect(31, 5, 56, 25, 4),
                        createRoundRect(36, 0, 58, 9, 4)};
                centerShapes(result);
                break;
            }
            case 43: {
                if (!homeTab) {
                    // A rounded box from y 13 to 31, repeated in four columns 14 apart.
                    Shape box = createRoundRect(0, 13, 12, 31, 4);
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    Shape[] boxes = repeatShape(box, offsets);
                    Shape[] arrow = new Shape[1];
                    // A wide right-pointing arrow spanning x 4 to 51; it goes in slot 0 and the
                    // four boxes follow.
                    arrow[0] = createPolygon(new int[]{4, 11, 29, 11, 29, 0, 51, 21, 29, 43, 29, 33, 4, 33});
                    result = concatShapes(arrow, boxes);
                    centerShapes(result);
                    break;
                }
                // Home version: two boxes 21 apart and a larger arrow.
                Shape box = createRoundRect(6, 13, 24, 31, 6);
                int[] offsets = {0, 0, 21, 0};
                Shape[] boxes = repeatShape(box, offsets);
                Shape[] arrow = new Shape[1];
                arrow[0] = createPolygon(new int[]{0, 11, 28, 11, 28, 0, 50, 22, 28, 44, 28, 33, 0, 33});
                result = concatShapes(arrow, boxes);
                centerShapes(result);
                break;
            }
            case 44: {
                if (!homeTab) {
                    Shape[] dirs = new Shape[6];
                    // Three steps, each a right-pointing arrow over a block; each arrow sits a
                    // little lower (shaft from y 2, 4 and 7) and each block starts at the previous
                    // block's right edge, x 0, 17 and 34.
                    dirs[0] = createPolygon(new int[]{0, 2, 51, 2, 51, 0, 55, 4, 51, 8, 51, 6, 0, 6});
                    dirs[1] = createRectangle(0, 6, 17, 21);
                    dirs[2] = createPolygon(new int[]{17, 4, 51, 4, 51, 2, 55, 6, 51, 9, 51, 8, 17, 8});
                    dirs[3] = createRectangle(17, 8, 34, 24);
                    dirs[4] = createPolygon(new int[]{34, 7, 51, 7, 51, 5, 55, 9, 51, 13, 51, 11, 34, 11});
                    dirs[5] = createRectangle(34, 11, 51, 26);
                    result = dirs;
                    centerShapes(result);
                    break;
                }
                Shape[] dirs = new Shape[4];
                // Home version with two steps, the second block starting at x 27.
                dirs[0] = createPolygon(new int[]{0, 2, 54, 2, 54, 0, 58, 4, 54, 7, 54, 6, 0, 6});
                dirs[1] = createRectangle(0, 6, 27, 25);
                dirs[2] = createPolygon(new int[]{27, 5, 54, 5, 54, 3, 58, 7, 54, 11, 54, 9, 27, 9});
                dirs[3] = createRectangle(27, 9, 54, 28);
                result = dirs;
                centerShapes(result);
                break;
            }
            case 45: {
                Shape[] shapes = new Shape[1];
                Shape arrow;
                if (!homeTab) {
                    // One wide right-pointing arrow; the home outline is slightly wider and
                    // shorter.
                    arrow = createPolygon(new int[]{0, 11, 33, 11, 33, 0, 55, 22, 33, 44, 33, 33, 0, 33});
                } else {
                    arrow = createPolygon(new int[]{0, 11, 37, 11, 37, 0, 58, 21, 37, 42, 37, 31, 0, 31});
                }
                shapes[0] = arrow;
                result = shapes;
                centerShapes(result);
                break;
            }
            case 46: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // A small right-pointing arrow with a 6-unit circle over its tail, copied four
                    // times 14 apart.
                    parts[0] = createPolygon(new int[]{3, 1, 8, 1, 8, 0, 13, 5, 8, 10, 8, 9, 3, 9});
                    parts[1] = createCircle(0.0F, 2.0F, 6.0F);
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Home version: larger arrow and 12-unit circle, copied 30 apart.
                parts[0] = createPolygon(new int[]{6, 3, 18, 3, 18, 0, 28, 10, 18, 20, 18, 17, 6, 17});
                parts[1] = createCircle(0.0F, 4.0F, 12.0F);
                int[] offsets = {0, 0, 30, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 47: {
                GeneralPath circle1 = createCircle(0.0F, 0.0F, 14.0F);
                GeneralPath circle2 = createCircle(3.0F, 3.0F, 8.0F);
                // Subtracting the 8-unit circle placed 3 units in from the 14-unit one leaves a
                // ring 3 units thick.
                Area area = new Area(circle1);
                area.subtract(new Area(circle2));
                GeneralPath ring = new GeneralPath(area);
                // The ring and a 6-unit dot to its right are copied at x 0 and 22, four shapes.
                Shape[] shapes = {ring, createCircle(15.0F, 4.0F, 6.0F)};
                int[] offsets = {0, 0, 22, 0};
                result = copyShapesAtOffsets(shapes, offsets);
                centerShapes(result);
                break;
            }
            case 48: {
                if (!homeTab) {
                    Shape[] shapes = new Shape[5];
                    // An arrow band whose tail is notched by the last vertex (4,9), cutting into
                    // the left edge.
                    shapes[0] = createPolygon(new int[]{0, 4, 46, 4, 46, 0, 54, 9, 46, 17, 46, 13, 0, 13, 4, 9});
                    // Four 4-unit circles along the band's middle line at y 7.
                    shapes[1] = createCircle(4.0F, 7.0F, 4.0F);
                    shapes[2] = createCircle(16.0F, 7.0F, 4.0F);
                    shapes[3] = createCircle(29.0F, 7.0F, 4.0F);
                    shapes[4] = createCircle(41.0F, 7.0F, 4.0F);
                    result = shapes;
                    centerShapes(result);
                    break;
                }
                Shape[] shapes = new Shape[3];
                // Home version: a slightly longer band with two circles.
                shapes[0] = createPolygon(new int[]{0, 4, 49, 4, 49, 0, 57, 9, 49, 17, 49, 13, 0, 13, 4, 9});
                shapes[1] = createCircle(11.0F, 7.0F, 4.0F);
                shapes[2] = createCircle(38.0F, 7.0F, 4.0F);
                result = shapes;
                centerShapes(result);
                break;
            }
            case 49: {
                if (!homeTab) {
                    // A chevron 15 wide with a notched tail.
                    Shape chevron = createPolygon(new int[]{0, 0, 12, 0, 15, 3, 12, 6, 0, 6, 3, 3});
                    // The gaps alternate 13, 15 and 13, so the space between the second and third
                    // chevrons is wider.
                    int[] offsets = {0, 0, 13, 0, 28, 0, 41, 0};
                    result = repeatShape(chevron, offsets);
                    centerShapes(result);
                    break;
                }
                // Home version: a larger chevron copied 28 apart.
                Shape chevron = createPolygon(new int[]{0, 0, 25, 0, 31, 6, 25, 12, 0, 12, 6, 6});
                int[] offsets = {0, 0, 28, 0};
                result = repeatShape(chevron, offsets);
                centerShapes(result);
                break;
            }
            case 50: {
                if (!homeTab) {
                    // A notched chevron that starts at x 13, where the flat-tailed first segment
                    // ends.
                    Shape chevron = createPolygon(new int[]{13, 0, 26, 0, 29, 3, 26, 6, 13, 6, 16, 3});
                    int[] offsets = {0, 0, 13, 0, 26, 0};
                    Shape[] chevrons = repeatShape(chevron, offsets);
                    Shape[] first = new Shape[1];
                    first[0] = createPolygon(new int[]{0, 0, 13, 0, 16, 3, 13, 6, 0, 6});
                    // The flat-tailed piece comes first, then three chevrons at x 13, 26 and 39:
                    // four pieces forming one segmented arrow.
                    result = concatShapes(first, chevrons);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Home version: a flat-tailed segment and one notched chevron whose notch fits the
                // first segment's point.
                parts[0] = createPolygon(new int[]{0, 0, 26, 0, 33, 7, 26, 14, 0, 14});
                parts[1] = createPolygon(new int[]{26, 0, 51, 0, 58, 7, 51, 14, 26, 14, 33, 7});
                result = parts;
                centerShapes(result);
                break;
            }
            case 51: {
                if (!homeTab) {
                    Shape[] parts = new Shape[2];
                    // A short chevron on the right and a longer one on the left, copied to four
                    // rows at y 0, 11, 23 and 34.
                    parts[0] = createPolygon(new int[]{22, 1, 39, 1, 43, 5, 39, 9, 22, 9, 26, 5});
                    parts[1] = createPolygon(new int[]{0, 0, 20, 0, 25, 5, 20, 10, 0, 10, 5, 5});
                    int[] offsets = {0, 0, 0, 11, 0, 23, 0, 34};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = new Shape[2];
                // Home version: the same pair, larger, in one row.
                parts[0] = createPolygon(new int[]{30, 1, 52, 1, 58, 7, 52, 13, 30, 13, 36, 7});
                parts[1] = createPolygon(new int[]{0, 0, 27, 0, 34, 7, 27, 14, 0, 14, 7, 7});
                result = parts;
                centerShapes(result);
                break;
            }
            case 52: {
                if (!homeTab) {
                    // The path holds two open brackets as separate subpaths because of the second
                    // moveTo: a < from x 14 back to 10, and a > from x 22 out to 26.
                    GeneralPath path = new GeneralPath();
                    path.moveTo(14.0F, 3.0F);
                    path.lineTo(12.0F, 3.0F);
                    path.lineTo(10.0F, 5.0F);
                    path.lineTo(12.0F, 7.0F);
                    path.lineTo(14.0F, 7.0F);
                    path.moveTo(22.0F, 3.0F);
                    path.lineTo(24.0F, 3.0F);
                    path.lineTo(26.0F, 5.0F);
                    path.lineTo(24.0F, 7.0F);
                    path.lineTo(22.0F, 7.0F);
                    GeneralPath circle = createCircle(0.0F, 0.0F, 10.0F);
                    // Circles of diameter 10 at x 0, 26, 36 and 46: the first sits left of the <
                    // and the rest lie to the right of the >.
                    int[] offsets = {0, 0, 26, 0, 36, 0, 46, 0};
                    Shape[] circles = repeatShape(circle, offsets);
                    // The bracket path fills slot 0 and the four circles follow.
                    result = concatShapes(new Shape[]{path}, circles);
                    centerShapes(result);
                    break;
                }
                // Home version: larger brackets between x 16 and 42, with 16-unit circles at x 0
                // and 42.
                GeneralPath path = new GeneralPath();
                path.moveTo(22.0F, 4.0F);
                path.lineTo(20.0F, 4.0F);
                path.lineTo(16.0F, 8.0F);
                path.lineTo(20.0F, 12.0F);
                path.lineTo(22.0F, 12.0F);
                path.moveTo(36.0F, 4.0F);
                path.lineTo(38.0F, 4.0F);
                path.lineTo(42.0F, 8.0F);
                path.lineTo(38.0F, 12.0F);
                path.lineTo(36.0F, 12.0F);
                GeneralPath circle = createCircle(0.0F, 0.0F, 16.0F);
                int[] offsets = {0, 0, 42, 0};
                Shape[] circles = repeatShape(circle, offsets);
                result = concatShapes(new Shape[]{path}, circles);
                centerShapes(result);
                break;
            }
            case 53: {
                // Each tail is the 90-degree wedge of a circle slightly larger than an oval, minus
                // that oval, leaving a thin crescent: the left tail covers -45 to 45 degrees on
                // the right side of its oval.
                GeneralPath leftOval = new GeneralPath(new Arc2D.Float(-0.4F, -1.0F, 16.0F, 16.0F, 0.0F, 360.0F, Arc2D.PIE));
                GeneralPath leftArc = new GeneralPath(new Arc2D.Float(-2.0F, -2.0F, 18.0F, 18.0F, -45.0F, 90.0F, Arc2D.PIE));
                Area leftOvalArea = new Area(leftOval);
                Area leftArcArea = new Area(leftArc);
                leftArcArea.subtract(leftOvalArea);
                GeneralPath leftTail = new GeneralPath(leftArcArea);
                GeneralPath rightOval = new GeneralPath(new Arc2D.Float(17.4F, -1.0F, 16.0F, 16.0F, 0.0F, 360.0F, Arc2D.PIE));
                // The right tail mirrors it on the left side of its oval, from 135 to 225 degrees.
                GeneralPath rightArc = new GeneralPath(new Arc2D.Float(17.0F, -2.0F, 18.0F, 18.0F, 135.0F, 90.0F, Arc2D.PIE));
                Area rightOvalArea = new Area(rightOval);
                Area rightArcArea = new Area(rightArc);
                rightArcArea.subtract(rightOvalArea);
                GeneralPath rightTail = new GeneralPath(rightArcArea);
                Shape[] shapes = new Shape[13];
                shapes[0] = createCircle(39.0F, 1.0F, 12.0F);
                shapes[1] = createCircle(19.0F, 2.0F, 10.0F);
                shapes[2] = createCircle(24.0F, 2.0F, 10.0F);
                shapes[3] = createCircle(3.0F, 0.0F, 6.0F);
                shapes[4] = createCircle(0.0F, 5.0F, 4.0F);
                shapes[5] = createPolygon(new int[2]);
                shapes[6] = createCircle(8.0F, 4.0F, 6.0F);
                shapes[7] = createPolygon(new int[2]);
                shapes[8] = createCircle(3.0F, 7.0F, 6.0F);
                shapes[9] = leftTail;
                shapes[10] = rightTail;
                // Slots 11 and 12 are copies of the two tails moved 20 to the right; slots 9 and
                // 10 keep the originals.
                int[] offsets = {20, 0};
                shapes[11] = repeatShape(leftTail, offsets)[0];
                int[] offsets2 = {20, 0};
                shapes[12] = repeatShape(rightTail, offsets2)[0];
                result = shapes;
                centerShapes(result);
                break;
            }
            case 54: {
                // A notched chevron pointing right; the second copy is the same point list shifted
                // 6 right and closed.
                int[] tree = {24, 4, 27, 4, 32, 11, 27, 18, 24, 18, 29, 11};
                // Eighteen small circles of diameter 2 to 6 clustered on the left, the two
                // chevrons, and an 18-unit circle at x 39: 21 shapes.
                result = new Shape[]{createCircle(1.0F, 6.0F, 2.0F), createCircle(3.0F, 3.0F, 2.0F), createCircle(5.0F, 4.0F, 4.0F),
                        createCircle(8.0F, 1.0F, 2.0F), createCircle(11.0F, 0.0F, 2.0F), createCircle(15.0F, 2.0F, 2.0F),
                        createCircle(17.0F, 3.0F, 4.0F), createCircle(21.0F, 6.0F, 2.0F), createCircle(22.0F, 8.0F, 2.0F),
                        createCircle(10.0F, 4.0F, 6.0F), createCircle(0.0F, 12.0F, 2.0F), createCircle(2.0F, 15.0F, 4.0F),
                        createCircle(5.0F, 17.0F, 6.0F), createCircle(12.0F, 21.0F, 2.0F), createCircle(11.0F, 17.0F, 4.0F),
                        createCircle(14.0F, 21.0F, 2.0F), createCircle(16.0F, 16.0F, 4.0F), createCircle(21.0F, 15.0F, 2.0F),
                        createPolygon(tree), createOffsetPolygon(tree, 6, 0, true), createCircle(39.0F, 2.0F, 18.0F)};
                centerShapes(result);
                break;
            }
            case 55: {
                if (!homeTab) {
                    // A 15-by-8 box with a small diamond under its middle.
                    Shape[] parts = {createRectangle(0, 0, 15, 8), createPolygon(new int[]{7, 9, 6, 10, 8, 12, 10, 10, 9, 9})};
                    int[] offsets = {0, 0, 0, 12, 0, 24};
                    // The pair is copied to rows 12 apart and a final box at y 36 closes the
                    // column without a diamond: 3 × 2 + 1 = 7 shapes.
                    result = concatShapes(copyShapesAtOffsets(parts, offsets), new Shape[]{createRectangle(0, 36, 15, 44)});
                    centerShapes(result);
                    break;
                }
                // Home version: two rounded boxes with a down arrow between them.
                result = new Shape[]{createRoundRect(0, 0, 32, 18, 6),
                        createPolygon(new int[]{14, 19, 14, 21, 12, 21, 16, 25, 20, 21, 18, 21, 18, 19}),
                        createRoundRect(0, 26, 32, 44, 6)};
                centerShapes(result);
                break;
            }
            case 56: {
                if (!homeTab) {
                    Shape row = createRoundRect(0, 0, 44, 10, 4);
                    // Rows shift right by 4, 7 and 11 as they go down, forming a slanting stack.
                    int[] offsets = {0, 0, 4, 11, 7, 23, 11, 34};
                    // Small down arrows from an outline whose first vertex is (39,7) land at
                    // (39,7), (42,19) and (46,30), uncentered, between rows: 4 rows + 3 arrows.
                    result = concatShapes(repeatShape(row, offsets),
                            buildPositionedShapes(new int[]{39, 7, 39, 10, 37, 10, 41, 14, 46, 10, 44, 10, 44, 7},
                            new int[]{39, 7, 42, 19, 46, 30}, false));
                    centerShapes(result);
                    break;
                }
                // Home version: two rounded bars, the lower shifted 9 right, with one down arrow
                // between them.
                result = new Shape[]{createRoundRect(0, 0, 50, 20, 6), createRoundRect(9, 24, 58, 44, 6),
                        createPolygon(new int[]{40, 15, 40, 22, 37, 22, 43, 28, 49, 22, 46, 22, 46, 15})};
                centerShapes(result);
                break;
            }
            case 57: {
                if (!homeTab) {
                    Shape[] parts = {createRectangle(0, 0, 12, 3), createPolygon(new int[2]), createRectangle(0, 5, 12, 8)};
                    // Three parts copied four times 14 apart, twelve shapes.
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // The home connector is an open two-point path from (13,7) to (13,8) between the
                // two bars; the group is copied 31 apart.
                Shape[] parts = {createRectangle(0, 0, 27, 7), createOffsetPolygon(new int[]{13, 7, 13, 8}, 0, 0, false),
                        createRectangle(0, 9, 27, 16)};
                int[] offsets = {0, 0, 31, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 58: {
                if (!homeTab) {
                    int startAngle = -60;
                    // With startAngle -60, the outer arc starts at -60 degrees with extent 180 -
                    // (-60) = 240, ending at 180.
                    GeneralPath outer = new GeneralPath(new Arc2D.Float(5.0F, 0.0F, 14.0F, 14.0F, startAngle, 180 - startAngle, Arc2D.OPEN));
                    // The inner arc starts at 180 and sweeps -240 back to -60, retracing the outer
                    // arc on a smaller circle.
                    GeneralPath inner = new GeneralPath(new Arc2D.Float(7.0F, 2.0F, 10.0F, 10.0F, 180.0F,
                            -(180 - startAngle), Arc2D.OPEN));
                    GeneralPath hook = new GeneralPath(outer);
                    hook.lineTo(7.0F, 7.0F);
                    // append with connect true turns the inner arc's initial move into a line, so
                    // the outline runs out along the outer edge and back along the inner one,
                    // forming a thick curved band.
                    hook.append(inner, true);
                    hook.lineTo(14.0F, 11.0F);
                    hook.lineTo(13.0F, 13.0F);
                    hook.lineTo(15.0F, 14.0F);
                    hook.closePath();
                    int startAngle2 = 30;
                    // startAngle2 30 gives extent 270 - 30 = 240, from 30 to 270 degrees; the
                    // inner arc then retraces it backwards.
                    GeneralPath outer2 = new GeneralPath(new Arc2D.Float(0.0F, 10.0F, 14.0F, 14.0F, startAngle2, 270 - startAngle2, Arc2D.OPEN));
                    GeneralPath inner2 = new GeneralPath(new Arc2D.Float(2.0F, 12.0F, 10.0F, 10.0F, 270.0F,
                            -(270 - startAngle2), Arc2D.OPEN));
                    GeneralPath curl = new GeneralPath(outer2);
                    curl.lineTo(7.0F, 23.0F);
                    curl.append(inner2, true);
                    curl.closePath();
                    // hook2 is a copy of hook moved by (1,18); hook itself is left where it is.
                    GeneralPath hook2 = new GeneralPath(hook);
                    hook2.transform(AffineTransform.getTranslateInstance(1.0, 18.0));
                    int startAngle3 = 30;
                    // The ring's outer arc starts at 0 and sweeps clockwise by -(360 - 30) = -330,
                    // ending at 30 degrees.
                    GeneralPath outer3 = new GeneralPath(new Arc2D.Float(1.0F, 29.0F, 14.0F, 14.0F, 0.0F,
                            -(360 - startAngle3), Arc2D.OPEN));
                    // The inner arc sweeps 330 from 30 back around to 0, so the ring leaves an
                    // opening between 0 and 30 degrees.
                    GeneralPath inner3 = new GeneralPath(new Arc2D.Float(3.0F, 31.0F, 10.0F, 10.0F, startAngle3, 360 - startAngle3, Arc2D.OPEN));
                    GeneralPath ring = new GeneralPath(outer3);
                    ring.lineTo(13.0F, 33.0F);
                    ring.append(inner3, true);
                    ring.closePath();
                    result = new Shape[]{hook, curl, hook2, ring};
                    centerShapes(result);
                    break;
                }
                int startAngle = -60;
                // Home hook: outer arc from -60 with extent 240 and inner arc from 180 with extent
                // -240, on larger circles.
                GeneralPath outer = new GeneralPath(new Arc2D.Float(8.0F, 0.0F, 26.0F, 26.0F, startAngle, 180 - startAngle, Arc2D.OPEN));
                GeneralPath inner = new GeneralPath(new Arc2D.Float(12.0F, 4.0F, 18.0F, 18.0F, 180.0F, -240.0F, Arc2D.OPEN));
                GeneralPath hook = new GeneralPath(outer);
                hook.lineTo(12.0F, 13.0F);
                hook.append(inner, true);
                hook.lineTo(24.0F, 18.0F);
                hook.lineTo(22.0F, 23.0F);
                hook.lineTo(24.0F, 27.0F);
                hook.lineTo(25.0F, 25.0F);
                hook.closePath();
                int startAngle2 = 50;
                // startAngle2 50 gives an outer sweep of -310 from 0 and an inner sweep of 310
                // from 50, leaving a 50-degree opening.
                GeneralPath outer2 = new GeneralPath(new Arc2D.Float(2.0F, 17.0F, 26.0F, 26.0F, 0.0F, -(360 - startAngle2), Arc2D.OPEN));
                GeneralPath inner2 = new GeneralPath(new Arc2D.Float(6.0F, 21.0F, 18.0F, 18.0F, startAngle2, 360 - startAngle2, Arc2D.OPEN));
                GeneralPath ring = new GeneralPath(outer2);
                ring.lineTo(21.0F, 23.0F);
                ring.append(inner2, true);
                ring.closePath();
                result = new Shape[]{hook, ring};
                centerShapes(result);
                break;
            }
            case 59: {
                if (!homeTab) {
                    // Three rounded boxes and one plain rectangle arranged in a square, linked by
                    // three small arrows: right along the top, down on the right and left along
                    // the bottom.
                    result = new Shape[]{createRoundRect(0, 0, 23, 13, 4),
                            createPolygon(new int[]{25, 5, 27, 5, 27, 4, 30, 7, 27, 9, 27, 8, 25, 8}), createRoundRect(32, 0, 55, 13, 4),
                            createPolygon(new int[]{42, 15, 42, 17, 41, 17, 43, 20, 45, 17, 44, 17, 44, 15}),
                            createRoundRect(32, 23, 55, 36, 4),
                            createPolygon(new int[]{30, 28, 28, 28, 28, 27, 25, 30, 28, 32, 28, 31, 30, 31}),
                            createRectangle(0, 23, 23, 36)};
                    centerShapes(result);
                    break;
                }
                // Home version: two rounded boxes with a down arrow between them.
                result = new Shape[]{createRoundRect(0, 0, 27, 16, 6),
                        createPolygon(new int[]{11, 19, 11, 22, 10, 22, 13, 25, 17, 22, 16, 22, 16, 19}),
                        createRoundRect(0, 27, 27, 44, 6)};
                centerShapes(result);
                break;
            }
            case 60: {
                if (!homeTab) {
                    // Three open connectors: the first and third each draw a small > that doubles
                    // back through its middle point, and the second runs from the right box down
                    // and left to a down-pointing head at (12,20).
                    result = new Shape[]{createOffsetPolygon(new int[]{26, 6, 29, 8, 26, 8, 29, 8, 26, 10}, 0, 0, false),
                            createRectangle(0, 0, 25, 15),
                            createOffsetPolygon(new int[]{42, 16, 42, 18, 12, 18, 12, 20, 14, 16, 12, 20, 10, 16}, 0, 0, false),
                            createRectangle(30, 0, 55, 15),
                            createOffsetPolygon(new int[]{26, 27, 29, 29, 26, 29, 29, 29, 26, 31}, 0, 0, false),
                            createRectangle(0, 21, 25, 36), createRectangle(30, 21, 55, 36)};
                    centerShapes(result);
                    break;
                }
                // Home version: one open V-shaped connector between two stacked rectangles.
                result = new Shape[]{createOffsetPolygon(new int[]{13, 19, 15, 23, 15, 19, 15, 23, 17, 19}, 0, 0, false),
                        createRectangle(0, 0, 31, 18), createRectangle(0, 25, 31, 44)};
                centerShapes(result);
                break;
            }
            case 61: {
                if (!homeTab) {
                    // Two columns of three rounded boxes at x 0 and 28, linked by thin 2-wide
                    // vertical bars and one horizontal bar from y 34 to 36.
                    result = new Shape[]{createRectangle(3, 3, 5, 19), createRoundRect(0, 0, 21, 13, 4),
                            createRectangle(3, 20, 5, 34), createRoundRect(0, 16, 21, 28, 4), createRectangle(4, 34, 32, 36),
                            createRoundRect(0, 31, 21, 44, 4), createRectangle(31, 19, 33, 34), createRoundRect(28, 31, 49, 44, 4),
                            createRectangle(31, 3, 33, 18), createRoundRect(28, 16, 49, 28, 4), createRoundRect(28, 0, 49, 13, 4)};
                    centerShapes(result);
                    break;
                }
                // Home version: one thin bar between two stacked rounded boxes.
                result = new Shape[]{createRectangle(6, 6, 8, 29), createRoundRect(0, 0, 32, 19, 6), createRoundRect(0, 24, 32, 44, 6)};
                centerShapes(result);
                break;
            }
            case 62: {
                // smallDot and bigDot are diameters used only by the home layout below.
                float smallDot = 1.8F;
                float bigDot = 2.0F;
                if (!homeTab) {
                    float dot = 1.0F;
                    // Thirteen 1-unit dots; their top-left corners trace a short line and a small
                    // cluster.
                    Shape[] dots = {createCircle(16.0F, 34.0F, dot), createCircle(14.0F, 35.0F, dot), createCircle(12.0F, 36.0F, dot),
                            createCircle(10.0F, 37.0F, dot), createCircle(25.0F, 27.0F, dot), createCircle(31.0F, 16.0F, dot),
                            createCircle(29.0F, 2.0F, dot), createCircle(30.0F, 1.0F, dot), createCircle(32.0F, 0.0F, dot),
                            createCircle(34.0F, 1.0F, dot), createCircle(36.0F, 2.0F, dot), createCircle(32.0F, 2.0F, dot),
                            createCircle(32.0F, 4.0F, dot)};
                    // A 20-wide base bar with an 8-unit circle overlapping its left end.
                    Shape[] body = {createRectangle(5, 39, 25, 44), createCircle(0.0F, 34.0F, 8.0F)};
                    // The body pair is copied at four positions that climb up and to the right, so
                    // the result is 13 dots followed by 8 body shapes.
                    int[] offsets = {0, 0, 17, -7, 25, -16, 28, -28};
                    result = concatShapes(dots, copyShapesAtOffsets(body, offsets));
                    centerShapes(result);
                    break;
                }
                // Home version: fourteen shapes, three 2-unit dots and seven 1.8-unit dots
                // followed by the larger parts.
                result = new Shape[]{createCircle(30.0F, 35.0F, bigDot), createCircle(28.0F, 38.0F, bigDot),
                        createCircle(26.0F, 40.0F, bigDot), createCircle(28.0F, 15.0F, smallDot), createCircle(30.0F, 14.0F, smallDot),
                        createCircle(32.0F, 13.0F, smallDot), createCircle(34.0F, 14.0F, smallDot), createCircle(36.0F, 15.0F, smallDot),
                        createCircle(32.0F, 15.0F, smallDot), createCircle(32.0F, 18.0F, smallDot), createRoundRect(20, 45, 52, 53, 4),
                        createCircle(11.0F, 36.0F, 16.0F), createRectangle(33, 28, 65, 37), createCircle(25.0F, 20.0F, 16.0F)};
                centerShapes(result);
                break;
            }
            case 63: {
                GeneralPath path = new GeneralPath();
                path.moveTo(0.0F, 35.0F);
                // A curved arrow: one quadratic edge runs from (0,35) out to (48,4), the head has
                // its tip at (57,8), and a second quadratic edge returns through control point
                // (15,18) to the start.
                path.quadTo(10.0F, 13.0F, 48.0F, 4.0F);
                path.lineTo(48.0F, -1.0F);
                path.lineTo(57.0F, 8.0F);
                path.lineTo(49.0F, 19.0F);
                path.lineTo(49.0F, 14.0F);
                path.quadTo(15.0F, 18.0F, 0.0F, 35.0F);
                path.closePath();
                if (!homeTab) {
                    float size = 4.0F;
                    // The non-home layout adds four dots along the curve; the home layout keeps
                    // two.
                    result = new Shape[]{path, createCircle(5.0F, 27.0F, 2.0F), createCircle(14.0F, 18.0F, size),
                            createCircle(26.0F, 12.0F, size), createCircle(38.0F, 9.0F, size)};
                    centerShapes(result);
                    break;
                }
                result = new Shape[]{path, createCircle(14.0F, 20.0F, 2.0F), createCircle(32.0F, 10.0F, 4.0F)};
                centerShapes(result);
                break;
            }
            case 64: {
                GeneralPath path = new GeneralPath();
                path.moveTo(0.0F, 35.0F);
                // The same kind of curved arrow with a longer head reaching x 60.
                path.quadTo(10.0F, 15.0F, 48.0F, 5.0F);
                path.lineTo(48.0F, -1.0F);
                path.lineTo(60.0F, 8.0F);
                path.lineTo(49.0F, 19.0F);
                path.lineTo(49.0F, 13.0F);
                path.quadTo(15.0F, 18.0F, 0.0F, 35.0F);
                path.closePath();
                double scalex = 0.7;
                double scaley = 0.7;
                AffineTransform transform = new AffineTransform();
                // scale is called before rotate, so each point is rotated by the given radian
                // angle first and scaled by 0.7 second; both act about the origin, which is why
                // centerShapes follows.
                transform.scale(scalex, scaley);
                transform.rotate(1.2740903539558606);
                path.transform(transform);
                result = new Shape[]{path, createCircle(-7.0F, 19.0F, 1.2F)};
                centerShapes(result);
                break;
            }
            case 65: {
                if (!homeTab) {
                    // Three small triangles defined near the origin, pointing down, up and right,
                    // placed later with copyShapeAt.
                    Shape downArrow = createPolygon(new int[]{-1, 0, 5, 0, 2, 4});
                    Shape upArrow = createPolygon(new int[]{-1, 3, 2, -1, 5, 3});
                    Shape rightArrow = createPolygon(new int[]{0, -1, 4, 2, 0, 5});
                    // Triangles and circles alternate; each copyShapeAt clones, so the same
                    // triangle outline is reused at several spots without being moved.
                    result = new Shape[]{copyShapeAt(downArrow, 5, 16), createCircle(0.0F, 0.0F, 14.0F), copyShapeAt(rightArrow, 16, 24),
                            createCircle(2.0F, 21.0F, 10.0F), copyShapeAt(upArrow, 26, 15), createCircle(23.0F, 21.0F, 10.0F),
                            copyShapeAt(rightArrow, 37, 5), createCircle(23.0F, 2.0F, 10.0F), copyShapeAt(downArrow, 47, 14),
                            createCircle(44.0F, 2.0F, 10.0F), createCircle(42.0F, 19.0F, 14.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: two 24-unit circles with a right-pointing triangle between them.
                result = new Shape[]{createPolygon(new int[]{27, 8, 32, 12, 27, 15}), createCircle(0.0F, 0.0F, 24.0F),
                        createCircle(35.0F, 0.0F, 24.0F)};
                centerShapes(result);
                break;
            }
            case 66: {
                if (!homeTab) {
                    // stack holds two thin bars in one path, so they count as a single slot.
                    GeneralPath stack = new GeneralPath();
                    stack.append(createRectangle(UIConstants.DPIAdjust(41), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(44),
                            UIConstants.DPIAdjust(3)), true);
                    stack.append(createRectangle(UIConstants.DPIAdjust(41), UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(44),
                            UIConstants.DPIAdjust(5)), true);
                    // A plus outline with 1-unit arms, every value through DPIAdjust; the cast
                    // holds because createPolygon returns a GeneralPath.
                    GeneralPath plus = (GeneralPath) createPolygon(new int[]{UIConstants.DPIAdjust(11),
                            UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(3),
                            UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(13),
                            UIConstants.DPIAdjust(2), UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(3),
                            UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(3), UIConstants.DPIAdjust(14),
                            UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(4),
                            UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(12),
                            UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(4),
                            UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(4)});
                    // The plus is placed twice and the stacked bars once, each followed by an
                    // 8-unit circle, with a last circle at x 45: seven shapes.
                    result = new Shape[]{copyShapeAt(plus, UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(1)),
                            createCircle(0.0F, 0.0F, UIConstants.DPIAdjust(8)),
                            copyShapeAt(plus, UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(1)),
                            createCircle(UIConstants.DPIAdjust(15), 0.0F, UIConstants.DPIAdjust(8)),
                            copyShapeAt(stack, UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(1)),
                            createCircle(UIConstants.DPIAdjust(30), 0.0F, UIConstants.DPIAdjust(8)),
                            createCircle(UIConstants.DPIAdjust(45), 0.0F, UIConstants.DPIAdjust(8))};
                    centerShapes(result);
                    break;
                }
                GeneralPath stack = new GeneralPath();
                stack.append(createRectangle(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(33),
                        UIConstants.DPIAdjust(10)), true);
                stack.append(createRectangle(UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(33),
                        UIConstants.DPIAdjust(14)), true);
                // Home version: the stacked bars between two 20-unit circles.
                result = new Shape[]{stack, createCircle(0.0F, 0.0F, UIConstants.DPIAdjust(20)),
                        createCircle(UIConstants.DPIAdjust(37), 0.0F, UIConstants.DPIAdjust(20))};
                centerShapes(result);
                break;
            }
            case 67: {
                if (!homeTab) {
                    // The same plus outline with plain values.
                    GeneralPath plus = (GeneralPath) createPolygon(new int[]{11, 3, 12, 3, 12, 2, 13, 2, 13, 3, 14, 3, 14, 4, 13, 4,
                            13, 5, 12, 5, 12, 4, 11, 4});
                    // Three 10-unit circles in a column at y 0, 17 and 34, two with a plus copy, a
                    // small arrow pointing right and a 20-unit circle to its right: seven shapes.
                    result = new Shape[]{copyShapeAt(plus, -7, 10), createCircle(0.0F, 0.0F, 10.0F), copyShapeAt(plus, -7, 27),
                            createCircle(0.0F, 17.0F, 10.0F),
                            createPolygon(new int[]{12, 21, 13, 21, 13, 20, 15, 22, 13, 24, 13, 23, 12, 23}),
                            createCircle(0.0F, 34.0F, 10.0F), createCircle(16.0F, 12.0F, 20.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: two 22-unit circles with a right-pointing arrow between them.
                result = new Shape[]{createPolygon(new int[]{26, 8, 29, 8, 29, 7, 33, 11, 29, 14, 29, 13, 26, 13}),
                        createCircle(0.0F, 0.0F, 22.0F), createCircle(36.0F, 0.0F, 22.0F)};
                centerShapes(result);
                break;
            }
            case 68: {
                // eye is a 34-by-12 ellipse inset 2 units inside the 38-by-16 box of the funnel.
                GeneralPath eye = new GeneralPath(new Arc2D.Float(2.0F, 2.0F, 34.0F, 12.0F, 0.0F, 360.0F, Arc2D.OPEN));
                // funnel is the upper half (0 to 180 degrees) of the 38-by-16 ellipse, closed down
                // to a spout between x 16 and 22 at y 31.
                GeneralPath funnel = new GeneralPath(new Arc2D.Float(0.0F, 0.0F, 38.0F, 16.0F, 0.0F, 180.0F, Arc2D.OPEN));
                funnel.lineTo(16.0F, 31.0F);
                funnel.lineTo(22.0F, 31.0F);
                funnel.closePath();
                Area area = new Area(funnel);
                // Subtracting the eye leaves a rim band around the top and the funnel body below
                // the eye.
                area.subtract(new Area(eye));
                GeneralPath rim = new GeneralPath(area);
                Shape arrow = createPolygon(new int[]{18, 33, 18, 35, 15, 35, 20, 38, 25, 35, 22, 35, 22, 33});
                if (!homeTab) {
                    // Non-home: the arrow moved 1 left, the eye, three 12-unit circles over it and
                    // the rim, six shapes.
                    result = new Shape[]{copyShapeAt(arrow, -1, 0), eye, createCircle(15.0F, 15.0F, 12.0F),
                            createCircle(6.0F, 6.0F, 12.0F), createCircle(18.0F, 3.0F, 12.0F), rim};
                    centerShapes(result);
                    break;
                }
                // Home: the same parts with one 20-unit circle instead of three.
                result = new Shape[]{copyShapeAt(arrow, -1, 0), eye, createCircle(7.0F, 2.0F, 20.0F), rim};
                centerShapes(result);
                break;
            }
            case 69: {
                // The tooth is a trapezoid narrowing upward from the origin, 6 wide at y 0 and 2
                // wide at y -12.
                Shape tooth = createPolygon(new int[]{-1, -12, 1, -12, 3, 0, -3, 0});
                Area area = new Area(tooth);
                double angle = 0.6981317007977318;
                // The tooth is united with eight copies rotated about the origin by whole
                // multiples of angle, so nine teeth surround the origin.
                for (int index = 0; index < 8; index++) {
                    AffineTransform rotateInstance = AffineTransform.getRotateInstance(angle * (index + 1));
                    GeneralPath rotated = new GeneralPath(tooth);
                    rotated.transform(rotateInstance);
                    area.add(new Area(rotated));
                }
                int size = 18;
                // -size / 2 is -9, so the 18-unit hub circle is centered on the origin, the same
                // point the teeth were rotated about.
                area.add(new Area(createCircle(-size / 2, -size / 2, size)));
                GeneralPath gear = new GeneralPath(area);
                Shape smallGear = createPolygon(new int[]{9, 5, 10, 2, 12, 2, 13, 5, 15, 6, 18, 5, 19, 7, 17, 9, 17, 12, 19, 14,
                        17, 16, 15, 15, 13, 16, 12, 19, 10, 19, 9, 16, 7, 15, 4, 16, 3, 14, 5, 12, 5, 9, 3, 7, 4, 5,
                        7, 6});
                // createArcRing(30, 19, 14, 12, -50, 140) is a 2-unit band of radius 14 around
                // (30,19) from -50 to 90 degrees; the small ring covers 120 to 180 degrees around
                // (11,10).
                GeneralPath bigRing = createArcRing(30, 19, 14, 12, -50, 140);
                GeneralPath smallRing = createArcRing(11, 10, 12, 10, 120, 60);
                if (!homeTab) {
                    GeneralPath rotatedGear = new GeneralPath(smallGear);
                    rotatedGear.transform(AffineTransform.getRotateInstance(6.021385919380437));
                    // Centering the single-element array moves rotatedGear in place to the canvas
                    // middle; the next translate then offsets it by (-15,-20) from there.
                    centerShapes(new Shape[]{rotatedGear});
                    rotatedGear.transform(AffineTransform.getTranslateInstance(-15.0, -20.0));
                    // Six shapes: the big ring, the toothed gear at (28,30), the small ring and
                    // small gear each moved (0,10), an extra ring band around (20,6), and the
                    // rotated gear.
                    result = new Shape[]{copyShapeAt(bigRing, 0, 11), copyShapeAt(gear, 28, 30), copyShapeAt(smallRing, 0, 10),
                            copyShapeAt(smallGear, 0, 10), createArcRing(20, 6, 12, 10, 120, 60), rotatedGear};
                    centerShapes(result);
                    break;
                }
                // Home: four shapes, with only the gear moved by (28,20).
                result = new Shape[]{bigRing, copyShapeAt(gear, 28, 20), smallRing, copyShapeAt(smallGear, 0, 0)};
                centerShapes(result);
                break;
            }
            case 70: {
                // A polygon with a point at the left and a body to x 31.
                GeneralPath pen = (GeneralPath) createPolygon(new int[]{0, 10, 12, 0, 12, 4, 30, 4, 31, 5, 31, 16, 12, 16, 12, 20});
                // The arrow is left open with false; its head reaches x 58.
                GeneralPath arrow = (GeneralPath) createOffsetPolygon(new int[]{30, 6, 28, 6, 28, 7, 27, 7, 27, 8, 46, 8, 46, 4, 58,
                        14, 46, 24, 46, 20, 28, 20, 27, 19, 27, 8}, 0, 0, false);
                // append with connect false adds the arrow as a separate subpath of pen, so the
                // arrow outline is present both inside pen and as the second slot.
                pen.append(arrow, false);
                result = new Shape[]{pen, arrow};
                centerShapes(result);
                break;
            }
            case 71: {
                // An upward block arrow with its tip at (10,0).
                GeneralPath line = (GeneralPath) createPolygon(new int[]{0, 10, 10, 0, 19, 10, 14, 10, 14, 21, 5, 21, 5, 10});
                GeneralPath line2 = new GeneralPath(line);
                // line2 is turned half a circle about the origin, which puts all its coordinates
                // at or below zero.
                line2.transform(AffineTransform.getRotateInstance(3.141592653589793));
                // Centering it alone moves it to the canvas middle before it is copied 20 left and
                // 7 down from there.
                centerShapes(new Shape[]{line2});
                result = new Shape[]{line, copyShapeAt(line2, -20, 7)};
                centerShapes(result);
                // After the pair is centered it is shifted 20 left, so this layout is not
                // centered.
                translateShapes(result, -20, 0);
                break;
            }
            case 72: {
                if (!homeTab) {
                    // The pen outline lies around the origin, from y -22 to -3, so rotations about
                    // the origin keep the copies evenly around it.
                    GeneralPath pen = (GeneralPath) createPolygon(new int[]{-4, -22, 4, -22, 4, -10, 8, -10, 0, -3, -8, -10, -4, -10});
                    result = new Shape[4];
                    result[0] = pen;
                    for (int index = 1; index < 4; index++) {
                        GeneralPath rotated = new GeneralPath(pen);
                        // Quarter turns in screen coordinates move the copy in slot 1 to the
                        // right, slot 2 below and slot 3 to the left.
                        rotated.transform(AffineTransform.getRotateInstance(1.5707963267948966 * index));
                        result[index] = rotated;
                    }
                    centerShapes(result);
                    break;
                }
                // A right-pointing block arrow with its head from x 18 to 28.
                GeneralPath arrow = (GeneralPath) createPolygon(new int[]{0, 8, 18, 8, 18, 1, 28, 15, 18, 30, 18, 22, 0, 22});
                GeneralPath arrow2 = new GeneralPath(arrow);
                arrow2.transform(AffineTransform.getRotateInstance(3.141592653589793));
                // The half-turned copy lies at negative coordinates, so it is centered alone
                // before being placed at (9,-12) from the canvas middle, pointing the opposite
                // way.
                centerShapes(new Shape[]{arrow2});
                result = new Shape[]{arrow, copyShapeAt(arrow2, 9, -12)};
                centerShapes(result);
                break;
            }
            case 73: {
                if (!homeTab) {
                    // An up-pointing arrow above the origin, from y -22 to -4; quarter-turn copies
                    // point the same way in the other three directions.
                    GeneralPath arrow = (GeneralPath) createPolygon(new int[]{0, -22, 8, -16, 4, -16, 4, -4, -4, -4, -4, -16, -8, -16});
                    result = new Shape[4];
                    result[0] = arrow;
                    for (int index = 1; index < 4; index++) {
                        GeneralPath rotated = new GeneralPath(arrow);
                        rotated.transform(AffineTransform.getRotateInstance(1.5707963267948966 * index));
                        result[index] = rotated;
                    }
                    centerShapes(result);
                    break;
                }
                // A left-pointing block arrow; its half-turned copy points right and is placed at
                // (9,-13) after being centered alone.
                GeneralPath arrow = (GeneralPath) createPolygon(new int[]{0, 14, 10, 0, 10, 7, 28, 7, 28, 21, 10, 21, 10, 28});
                GeneralPath arrow2 = new GeneralPath(arrow);
                arrow2.transform(AffineTransform.getRotateInstance(3.141592653589793));
                centerShapes(new Shape[]{arrow2});
                result = new Shape[]{arrow, copyShapeAt(arrow2, 9, -13)};
                centerShapes(result);
                break;
            }
            case 74: {
                if (!homeTab) {
                    // A small arrowhead about 15 units from the origin on the positive x axis.
                    GeneralPath arrow = (GeneralPath) createPolygon(new int[]{14, -2, 16, -2, 16, -1, 17, -1, 15, 1, 13, -1, 14, -1});
                    Shape[] arrows = new Shape[6];
                    arrows[0] = arrow;
                    for (int index = 1; index < 6; index++) {
                        GeneralPath rotated = new GeneralPath(arrow);
                        // 60 × index / 180 × π converts multiples of 60 degrees to radians, so the
                        // six heads sit every 60 degrees around the origin.
                        rotated.transform(AffineTransform.getRotateInstance(60.0 * index / 180.0 * 3.141592653589793));
                        arrows[index] = rotated;
                    }
                    // Arrowheads and 10-unit circles alternate, twelve shapes; three heads get
                    // 1-unit nudges through copyShapeAt.
                    result = new Shape[]{copyShapeAt(arrows[5], 1, 0), createCircle(-4.0F, -22.0F, 10.0F), arrows[0],
                            createCircle(9.0F, -14.0F, 10.0F), arrows[1], createCircle(9.0F, 3.0F, 10.0F), arrows[2],
                            createCircle(-4.0F, 11.0F, 10.0F), copyShapeAt(arrows[3], 1, -1), createCircle(-19.0F, 3.0F, 10.0F),
                            copyShapeAt(arrows[4], 1, -1), createCircle(-19.0F, -14.0F, 10.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: three 18-unit circles with three small arrows between them.
                result = new Shape[]{createPolygon(new int[]{28, 21, 31, 19, 33, 21, 34, 20, 33, 24, 29, 24, 30, 23}),
                        createCircle(15.0F, 0.0F, 18.0F),
                        createPolygon(new int[]{27, 32, 24, 32, 24, 31, 21, 34, 24, 37, 24, 36, 27, 36}),
                        createCircle(29.0F, 25.0F, 18.0F),
                        createPolygon(new int[]{17, 25, 14, 23, 16, 21, 15, 20, 19, 20, 20, 24, 19, 23}),
                        createCircle(0.0F, 25.0F, 18.0F)};
                centerShapes(result);
                break;
            }
            case 75: {
                if (!homeTab) {
                    int sweep = 30;
                    // arc is a 2-unit band between radii 20 and 22 around (20,22), from 15 to 45
                    // degrees.
                    GeneralPath arc = createArcRing(20, 22, 22, 20, 15, sweep);
                    // The tip triangle is moved (1,-1) and then united with the band.
                    GeneralPath tip = (GeneralPath) copyShapeAt((GeneralPath) createPolygon(new int[]{36, 18, 42, 16, 40, 19}), 1, -1);
                    Area area = new Area(arc);
                    area.add(new Area(tip));
                    GeneralPath arrow = new GeneralPath(area);
                    // Translating by (-20,-22) moves the band's center to the origin, so
                    // rotatePath turns each copy about that center.
                    arrow.transform(AffineTransform.getTranslateInstance(-20.0, -22.0));
                    result = new Shape[6];
                    result[0] = arrow;
                    for (int index = 1; index < 6; index++) {
                        // Slots 1 to 5 are the arrow rotated by 60, 120, 180, 240 and 300 degrees.
                        result[index] = rotatePath(arrow, 60 * index);
                    }
                    GeneralPath arc2 = createArcRing(20, 22, 22, 20, 15, sweep);
                    arc2.transform(AffineTransform.getTranslateInstance(-20.0, -22.0));
                    GeneralPath rotatedArc = rotatePath(arc2, 180.0);
                    // The replacement tip is drawn near the origin and moved by (-22,-22), so its
                    // points become (-23,7), (-21,4) and (-18,5).
                    GeneralPath tip2 = (GeneralPath) copyShapeAt((GeneralPath) createPolygon(new int[]{-1, 29, 1, 26, 4, 27}), -22, -22);
                    Area area2 = new Area(rotatedArc);
                    area2.add(new Area(tip2));
                    // Slot 3, the 180-degree copy, is replaced by the half-turned band with this
                    // separate tip.
                    result[3] = new GeneralPath(area2);
                    centerShapes(result);
                    break;
                }
                // Three curved arrows built from quadratic edges, each closed into a filled
                // outline.
                GeneralPath arrow1 = new GeneralPath();
                arrow1.moveTo(12.0F, 3.0F);
                arrow1.quadTo(16.0F, 2.0F, 22.0F, 2.0F);
                arrow1.lineTo(23.0F, 0.0F);
                arrow1.lineTo(25.0F, 4.0F);
                arrow1.lineTo(20.0F, 9.0F);
                arrow1.lineTo(21.0F, 5.0F);
                arrow1.quadTo(16.0F, 5.0F, 13.0F, 6.0F);
                arrow1.closePath();
                GeneralPath arrow2 = new GeneralPath();
                arrow2.moveTo(36.0F, 20.0F);
                arrow2.quadTo(36.0F, 29.0F, 30.0F, 33.0F);
                arrow2.lineTo(31.0F, 35.0F);
                arrow2.lineTo(26.0F, 34.0F);
                arrow2.lineTo(27.0F, 29.0F);
                arrow2.lineTo(28.0F, 31.0F);
                arrow2.quadTo(33.0F, 29.0F, 33.0F, 20.0F);
                arrow2.closePath();
                GeneralPath arrow3 = new GeneralPath();
                arrow3.moveTo(11.0F, 32.0F);
                arrow3.quadTo(6.0F, 29.0F, 5.0F, 23.0F);
                arrow3.lineTo(7.0F, 23.0F);
                arrow3.lineTo(3.0F, 19.0F);
                arrow3.lineTo(-1.0F, 22.0F);
                arrow3.lineTo(2.0F, 23.0F);
                arrow3.quadTo(3.0F, 31.0F, 9.0F, 34.0F);
                arrow3.closePath();
                // Order in the array is arrow2, arrow3, arrow1.
                result = new Shape[]{arrow2, arrow3, arrow1};
                centerShapes(result);
                break;
            }
            case 76: {
                if (!homeTab) {
                    // Each arrow is an open path: a quadratic curve, then a new moveTo and two
                    // line segments forming a small corner head at the curve's end.
                    GeneralPath arrow1 = new GeneralPath();
                    arrow1.moveTo(29.0F, 5.0F);
                    arrow1.quadTo(31.0F, 6.0F, 32.0F, 8.0F);
                    arrow1.moveTo(32.0F, 5.0F);
                    arrow1.lineTo(32.0F, 8.0F);
                    arrow1.lineTo(29.0F, 8.0F);
                    GeneralPath arrow2 = new GeneralPath();
                    arrow2.moveTo(39.0F, 20.0F);
                    arrow2.quadTo(40.0F, 22.0F, 39.0F, 25.0F);
                    arrow2.moveTo(41.0F, 22.0F);
                    arrow2.lineTo(39.0F, 25.0F);
                    arrow2.lineTo(38.0F, 22.0F);
                    GeneralPath arrow3 = new GeneralPath();
                    arrow3.moveTo(32.0F, 37.0F);
                    arrow3.quadTo(30.0F, 39.0F, 28.0F, 40.0F);
                    arrow3.moveTo(29.0F, 37.0F);
                    arrow3.lineTo(28.0F, 40.0F);
                    arrow3.lineTo(32.0F, 40.0F);
                    GeneralPath arrow4 = new GeneralPath();
                    arrow4.moveTo(15.0F, 40.0F);
                    arrow4.quadTo(13.0F, 39.0F, 11.0F, 37.0F);
                    arrow4.moveTo(14.0F, 37.0F);
                    arrow4.lineTo(11.0F, 37.0F);
                    arrow4.lineTo(12.0F, 40.0F);
                    GeneralPath arrow5 = new GeneralPath();
                    arrow5.moveTo(3.0F, 25.0F);
                    arrow5.quadTo(2.0F, 23.0F, 3.0F, 20.0F);
                    arrow5.moveTo(1.0F, 23.0F);
                    arrow5.lineTo(3.0F, 20.0F);
                    arrow5.lineTo(5.0F, 23.0F);
                    GeneralPath arrow6 = new GeneralPath();
                    arrow6.moveTo(10.0F, 8.0F);
                    arrow6.quadTo(11.0F, 6.0F, 14.0F, 5.0F);
                    arrow6.moveTo(10.0F, 5.0F);
                    arrow6.lineTo(14.0F, 5.0F);
                    arrow6.lineTo(13.0F, 8.0F);
                    // Six arrows and six rounded boxes alternate around a loop, twelve shapes.
                    result = new Shape[]{arrow1, createRoundRect(16, 0, 27, 8, 4), arrow2, createRoundRect(31, 9, 43, 17, 4), arrow3,
                            createRoundRect(31, 27, 43, 35, 4), arrow4, createRoundRect(16, 36, 27, 44, 4), arrow5,
                            createRoundRect(0, 27, 12, 35, 4), arrow6, createRoundRect(0, 9, 12, 17, 4)};
                    centerShapes(result);
                    break;
                }
                // Home version: three open curved arrows between three larger rounded boxes.
                GeneralPath arrow1 = new GeneralPath();
                arrow1.moveTo(38.0F, 13.0F);
                arrow1.quadTo(42.0F, 15.0F, 43.0F, 22.0F);
                arrow1.moveTo(40.0F, 19.0F);
                arrow1.lineTo(43.0F, 22.0F);
                arrow1.lineTo(44.0F, 18.0F);
                GeneralPath arrow2 = new GeneralPath();
                arrow2.moveTo(30.0F, 41.0F);
                arrow2.quadTo(26.0F, 43.0F, 21.0F, 41.0F);
                arrow2.moveTo(25.0F, 40.0F);
                arrow2.lineTo(21.0F, 41.0F);
                arrow2.lineTo(24.0F, 44.0F);
                GeneralPath arrow3 = new GeneralPath();
                arrow3.moveTo(8.0F, 22.0F);
                arrow3.quadTo(8.0F, 17.0F, 12.0F, 14.0F);
                arrow3.moveTo(8.0F, 15.0F);
                arrow3.lineTo(12.0F, 14.0F);
                arrow3.lineTo(12.0F, 17.0F);
                result = new Shape[]{arrow1, createRoundRect(15, 0, 35, 13, 6), arrow2, createRoundRect(30, 26, 50, 39, 6), arrow3,
                        createRoundRect(0, 26, 20, 39, 6)};
                centerShapes(result);
                break;
            }
            case 77: {
                if (!homeTab) {
                    int x = 3;
                    int y = 4;
                    int size = 36;
                    int sweep = 25;
                    // All arcs share the circle bounded at (3,4) with size 36, centered at (21,22)
                    // with radius 18; each spans 25 or 30 degrees in a gap between neighbouring
                    // boxes, and arcs and boxes alternate.
                    result = new Shape[]{new GeneralPath(new Arc2D.Float(x, y, size, size, 45.0F, sweep, Arc2D.OPEN)),
                            createRoundRect(16, 0, 27, 8, 4), new GeneralPath(new Arc2D.Float(x, y, size, size, -15.0F, 30.0F, Arc2D.OPEN)),
                            createRoundRect(31, 9, 43, 17, 4), new GeneralPath(new Arc2D.Float(x, y, size, size, -45.0F, -sweep, Arc2D.OPEN)),
                            createRoundRect(31, 27, 43, 35, 4), new GeneralPath(new Arc2D.Float(x, y, size, size, -105.0F, -sweep, Arc2D.OPEN)),
                            createRoundRect(16, 36, 27, 44, 4),
                            new GeneralPath(new Arc2D.Float(x, y, size, size, 165.0F, 30.0F, Arc2D.OPEN)), createRoundRect(0, 27, 12, 35, 4),
                            new GeneralPath(new Arc2D.Float(x, y, size, size, 108.0F, sweep, Arc2D.OPEN)), createRoundRect(0, 9, 12, 17, 4)};
                    centerShapes(result);
                    break;
                }
                int x = 7;
                int y = 6;
                int size = 36;
                // Home version: the circle is bounded at (7,6), centered at (25,24), with three
                // 60-degree arcs between three boxes.
                result = new Shape[]{new GeneralPath(new Arc2D.Float(x, y, size, size, -5.0F, 60.0F, Arc2D.OPEN)),
                        createRoundRect(15, 0, 35, 13, 6), new GeneralPath(new Arc2D.Float(x, y, size, size, -120.0F, 60.0F, Arc2D.OPEN)),
                        createRoundRect(30, 26, 50, 39, 6), new GeneralPath(new Arc2D.Float(x, y, size, size, 125.0F, 60.0F, Arc2D.OPEN)),
                        createRoundRect(0, 26, 20, 39, 6)};
                centerShapes(result);
                break;
            }
            case 78: {
                if (!homeTab) {
                    // A 2-unit band between radii 19 and 21 around (24,22) sweeping 315 degrees
                    // from 120, drawn behind six small rounded boxes placed on it.
                    result = new Shape[]{createArcRing(24, 22, 21, 19, 120, 315), createRoundRect(15, 0, 32, 8, 4),
                            createRoundRect(31, 9, 47, 17, 4), createRoundRect(31, 27, 47, 35, 4), createRoundRect(15, 36, 32, 44, 4),
                            createRoundRect(0, 27, 16, 35, 4), createRoundRect(0, 9, 16, 17, 4)};
                    centerShapes(result);
                    break;
                }
                // Home version: a band around (30,22) sweeping 280 degrees from 135, with three
                // boxes.
                result = new Shape[]{createArcRing(30, 22, 21, 19, 135, 280), createRoundRect(17, 0, 41, 12, 6),
                        createRoundRect(35, 30, 58, 42, 6), createRoundRect(0, 30, 24, 42, 6)};
                centerShapes(result);
                break;
            }
            case 79: {
                if (!homeTab) {
                    // Six short connector polygons alternate with six bars placed around a ring,
                    // twelve shapes.
                    result = new Shape[]{createPolygon(new int[]{29, 6, 33, 9, 32, 10, 28, 7}), createRectangle(17, 0, 28, 6),
                            createPolygon(new int[]{40, 19, 40, 25, 38, 25, 38, 19}), createRectangle(33, 10, 45, 15),
                            createPolygon(new int[]{32, 34, 28, 37, 29, 38, 33, 35}), createRectangle(33, 29, 45, 34),
                            createPolygon(new int[]{12, 34, 17, 38, 16, 39, 11, 35}), createRectangle(17, 38, 28, 44),
                            createRectangle(5, 19, 7, 25), createRectangle(0, 29, 12, 34),
                            createPolygon(new int[]{16, 5, 17, 6, 12, 10, 11, 9}), createRectangle(0, 10, 12, 15)};
                    centerShapes(result);
                    break;
                }
                // An arrow pointing right with heads at both ends, from x 23 to 35.
                GeneralPath arrow = (GeneralPath) createPolygon(new int[]{23, 36, 25, 33, 25, 35, 33, 35, 33, 33, 35, 36, 33, 39,
                        33, 37, 25, 37, 25, 39});
                // rotatePath turns about the origin, far from the arrow, so each rotated copy is
                // centered alone before being offset near the boxes.
                GeneralPath arrow60 = rotatePath(arrow, 60.0);
                centerShapes(new Shape[]{arrow60});
                GeneralPath arrow120 = rotatePath(arrow, 120.0);
                centerShapes(new Shape[]{arrow120});
                result = new Shape[]{copyShapeAt(arrow60, 3, -6), createRoundRect(18, 0, 40, 11, 4), arrow,
                        createRoundRect(36, 31, 58, 42, 4), copyShapeAt(arrow120, -15, -6), createRoundRect(0, 31, 22, 42, 4)};
                centerShapes(result);
                break;
            }
            case 80: {
                if (!homeTab) {
                    int cx = 19;
                    int cy = 19;
                    int x = 0;
                    int y = 0;
                    int outer = 20;
                    int inner = 18;
                    int size = 38;
                    // Five 72-degree pie slices of a 38-unit circle (5 × 72 = 360), from 90 down
                    // to 18, 18 to -54, -54 to -126, and 162 to 234 and 90 to 162.
                    GeneralPath slice1 = new GeneralPath(new Arc2D.Float(x, y, size, size, 90.0F, -72.0F, Arc2D.PIE));
                    // Each slice has a matching 2-unit band, radius 20 minus 18 around (19,19),
                    // over the same angles.
                    GeneralPath ring1 = createArcRing(cx, cy, outer, inner, 90, -72);
                    GeneralPath slice2 = new GeneralPath(new Arc2D.Float(x, y, size, size, 18.0F, -72.0F, Arc2D.PIE));
                    GeneralPath ring2 = createArcRing(cx, cy, outer, inner, 18, -72);
                    GeneralPath slice3 = new GeneralPath(new Arc2D.Float(x, y, size, size, -54.0F, -72.0F, Arc2D.PIE));
                    GeneralPath ring3 = createArcRing(cx, cy, outer, inner, -54, -72);
                    GeneralPath slice4 = new GeneralPath(new Arc2D.Float(x, y, size, size, 162.0F, 72.0F, Arc2D.PIE));
                    GeneralPath ring4 = createArcRing(cx, cy, outer, inner, 162, 72);
                    GeneralPath slice5 = new GeneralPath(new Arc2D.Float(x, y, size, size, 90.0F, 72.0F, Arc2D.PIE));
                    GeneralPath ring5 = createArcRing(cx, cy, outer, inner, 90, 72);
                    // Each slice and band pair is nudged 1 unit outward from the center: (1,-1)
                    // for the upper right, (1,0) right, (0,1) bottom, (-1,0) left and (0,-1) upper
                    // left, opening gaps between slices.
                    result = new Shape[]{copyShapeAt(slice1, 1, -1), copyShapeAt(ring1, 1, -1), copyShapeAt(slice2, 1, 0),
                            copyShapeAt(ring2, 1, 0), copyShapeAt(slice3, 0, 1), copyShapeAt(ring3, 0, 1), copyShapeAt(slice4, -1, 0),
                            copyShapeAt(ring4, -1, 0), copyShapeAt(slice5, 0, -1), copyShapeAt(ring5, 0, -1)};
                    centerShapes(result);
                    break;
                }
                int cx = 19;
                int cy = 19;
                int x = 0;
                int y = 0;
                int outer = 20;
                int inner = 18;
                int size = 38;
                // Home version: three 120-degree slices and bands, nudged (1,0), (0,2) and (-1,0).
                GeneralPath slice1 = new GeneralPath(new Arc2D.Float(x, y, size, size, 90.0F, -120.0F, Arc2D.PIE));
                GeneralPath ring1 = createArcRing(cx, cy, outer, inner, 90, -120);
                GeneralPath slice2 = new GeneralPath(new Arc2D.Float(x, y, size, size, -30.0F, -120.0F, Arc2D.PIE));
                GeneralPath ring2 = createArcRing(cx, cy, outer, inner, -30, -120);
                GeneralPath slice3 = new GeneralPath(new Arc2D.Float(x, y, size, size, -150.0F, -120.0F, Arc2D.PIE));
                GeneralPath ring3 = createArcRing(cx, cy, outer, inner, -150, -120);
                result = new Shape[]{copyShapeAt(slice1, 1, 0), copyShapeAt(ring1, 1, 0), copyShapeAt(slice2, 0, 2),
                        copyShapeAt(ring2, 0, 2), copyShapeAt(slice3, -1, 0), copyShapeAt(ring3, -1, 0)};
                centerShapes(result);
                break;
            }
            case 81: {
                if (!homeTab) {
                    int x = 0;
                    int y = 0;
                    int outer = 20;
                    int inner = 18;
                    int size = 38;
                    // Six 60-degree slices covering the whole 38-unit circle.
                    GeneralPath slice1 = new GeneralPath(new Arc2D.Float(x, y, size, size, 30.0F, 60.0F, Arc2D.PIE));
                    GeneralPath slice2 = new GeneralPath(new Arc2D.Float(x, y, size, size, -30.0F, 60.0F, Arc2D.PIE));
                    GeneralPath slice3 = new GeneralPath(new Arc2D.Float(x, y, size, size, -90.0F, 60.0F, Arc2D.PIE));
                    GeneralPath slice4 = new GeneralPath(new Arc2D.Float(x, y, size, size, -150.0F, 60.0F, Arc2D.PIE));
                    GeneralPath slice5 = new GeneralPath(new Arc2D.Float(x, y, size, size, -210.0F, 60.0F, Arc2D.PIE));
                    GeneralPath slice6 = new GeneralPath(new Arc2D.Float(x, y, size, size, 90.0F, 60.0F, Arc2D.PIE));
                    // Only the first slice is pulled out by (2,-2); the other five stay in place.
                    result = new Shape[]{copyShapeAt(slice1, 2, -2), slice2, slice3, slice4, slice5, slice6};
                    centerShapes(result);
                    break;
                }
                int x = 0;
                int y = 0;
                int outer = 20;
                int inner = 18;
                int size = 38;
                // Home version: three 120-degree slices with the first pulled out by (2,-2).
                GeneralPath slice1 = new GeneralPath(new Arc2D.Float(x, y, size, size, 90.0F, -120.0F, Arc2D.PIE));
                GeneralPath slice2 = new GeneralPath(new Arc2D.Float(x, y, size, size, -30.0F, -120.0F, Arc2D.PIE));
                GeneralPath slice3 = new GeneralPath(new Arc2D.Float(x, y, size, size, -150.0F, -120.0F, Arc2D.PIE));
                result = new Shape[]{copyShapeAt(slice1, 2, -2), slice2, slice3};
                centerShapes(result);
                break;
            }
            case 82: {
                if (!homeTab) {
                    int outer = 18;
                    int inner = 16;
                    int cx = 22;
                    int cy = 24;
                    // A central 16-unit circle, six 60-degree bands of radius 18 minus 16 around
                    // (22,24), and six 10-unit circles around them: 13 shapes.
                    result = new Shape[]{createCircle(14.0F, 16.0F, 16.0F), createArcRing(cx, cy, outer, inner, 90, -60),
                            createArcRing(cx, cy, outer, inner, -30, 60), createArcRing(cx, cy, outer, inner, -90, 60),
                            createArcRing(cx, cy, outer, inner, -90, -60), createArcRing(cx, cy, outer, inner, 150, 60),
                            createArcRing(cx, cy, outer, inner, 90, 60), createCircle(17.0F, 2.0F, 10.0F),
                            createCircle(31.0F, 10.0F, 10.0F), createCircle(31.0F, 27.0F, 10.0F), createCircle(17.0F, 36.0F, 10.0F),
                            createCircle(2.0F, 27.0F, 10.0F), createCircle(2.0F, 10.0F, 10.0F)};
                    centerShapes(result);
                    break;
                }
                int outer = 19;
                int inner = 17;
                // Home version: three 120-degree bands with radius 19 minus 17 and three 12-unit
                // circles.
                result = new Shape[]{createCircle(14.0F, 16.0F, 16.0F), createArcRing(22, 24, outer, inner, -30, 120),
                        createArcRing(22, 24, outer, inner, -150, 120), createArcRing(22, 24, outer, inner, 90, 120),
                        createCircle(16.0F, 0.0F, 12.0F), createCircle(31.0F, 27.0F, 12.0F), createCircle(0.0F, 27.0F, 12.0F)};
                centerShapes(result);
                break;
            }
            case 83: {
                if (!homeTab) {
                    int size = 12;
                    // Each two-point closed polygon is a short spoke from the center toward one of
                    // the six outer circles.
                    result = new Shape[]{createPolygon(new int[]{19, 12, 19, 16}), createPolygon(new int[]{27, 17, 24, 19}),
                            createPolygon(new int[]{28, 27, 25, 25}), createPolygon(new int[]{19, 28, 19, 32}),
                            createPolygon(new int[]{11, 27, 14, 25}), createPolygon(new int[]{14, 19, 11, 17}),
                            createCircle(13.0F, 0.0F, size), createCircle(27.0F, 8.0F, size), createCircle(27.0F, 24.0F, size),
                            createCircle(13.0F, 32.0F, size), createCircle(0.0F, 24.0F, size), createCircle(0.0F, 8.0F, size),
                            createCircle(13.0F, 16.0F, size)};
                    centerShapes(result);
                    break;
                }
                int outer = 19;
                int inner = 17;
                // Home version: three spokes, three 16-unit outer circles and a 14-unit center
                // circle.
                result = new Shape[]{createPolygon(new int[]{22, 13, 22, 17}), createPolygon(new int[]{28, 27, 32, 29}),
                        createPolygon(new int[]{16, 27, 12, 29}), createCircle(14.0F, -3.0F, 16.0F), createCircle(31.0F, 26.0F, 16.0F),
                        createCircle(-3.0F, 26.0F, 16.0F), createCircle(15.0F, 17.0F, 14.0F)};
                centerShapes(result);
                break;
            }
            case 84: {
                if (!homeTab) {
                    // A small arrowhead about 15 units from the origin, every value through
                    // DPIAdjust.
                    GeneralPath arrow = (GeneralPath) createPolygon(new int[]{UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(-2),
                            UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(-2), UIConstants.DPIAdjust(16),
                            UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(-1),
                            UIConstants.DPIAdjust(15), UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(13),
                            UIConstants.DPIAdjust(-1), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(-1)});
                    Shape[] arrows = new Shape[6];
                    arrows[0] = arrow;
                    for (int index = 1; index < 6; index++) {
                        GeneralPath rotated = new GeneralPath(arrow);
                        rotated.transform(AffineTransform.getRotateInstance(60.0 * index / 180.0 * 3.141592653589793));
                        arrows[index] = rotated;
                    }
                    // Centering the six rotated heads together keeps their ring shape; each is
                    // then placed with its own offset from that centered ring.
                    centerShapes(arrows);
                    // A 12-unit center circle, six placed arrowheads and six 12-unit outer
                    // circles: 13 shapes.
                    result = new Shape[]{createCircle(UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(16),
                            UIConstants.DPIAdjust(12)), copyShapeAt(arrows[3], 0, UIConstants.DPIAdjust(-14)),
                            copyShapeAt(arrows[4], 0, UIConstants.DPIAdjust(3)),
                            copyShapeAt(arrows[5], UIConstants.DPIAdjust(-15), UIConstants.DPIAdjust(13)),
                            copyShapeAt(arrows[0], UIConstants.DPIAdjust(-30), UIConstants.DPIAdjust(4)),
                            copyShapeAt(arrows[1], UIConstants.DPIAdjust(-30), UIConstants.DPIAdjust(-14)),
                            copyShapeAt(arrows[2], UIConstants.DPIAdjust(-15), UIConstants.DPIAdjust(-22)),
                            createCircle(UIConstants.DPIAdjust(14), 0.0F, UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(12)),
                            createCircle(0.0F, UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(12)),
                            createCircle(0.0F, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(12))};
                    centerShapes(result);
                    break;
                }
                // Home version: a 14-unit center circle, three small arrows and three outer
                // circles.
                result = new Shape[]{createCircle(UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(14)),
                        createPolygon(new int[]{UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(22),
                        UIConstants.DPIAdjust(18), UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(18),
                        UIConstants.DPIAdjust(23), UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(26),
                        UIConstants.DPIAdjust(19), UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(18),
                        UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(18), UIConstants.DPIAdjust(25),
                        UIConstants.DPIAdjust(16)}),
                        createPolygon(new int[]{UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(34),
                        UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(31),
                        UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(31),
                        UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(33),
                        UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(34)}),
                        createPolygon(new int[]{UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(15),
                        UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(30),
                        UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(33), UIConstants.DPIAdjust(17),
                        UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(33),
                        UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(32)}),
                        createCircle(UIConstants.DPIAdjust(17), 0.0F, UIConstants.DPIAdjust(14)),
                        createCircle(UIConstants.DPIAdjust(34), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(14)),
                        createCircle(0.0F, UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(14))};
                centerShapes(result);
                break;
            }
            case 85: {
                if (!homeTab) {
                    // A 26-unit center circle and six 12-unit circles around it.
                    result = new Shape[]{createCircle(UIConstants.DPIAdjust(7), UIConstants.DPIAdjust(10),
                            UIConstants.DPIAdjust(26)), createCircle(UIConstants.DPIAdjust(13), 0.0F, UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(27), UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(12)),
                            createCircle(UIConstants.DPIAdjust(13), UIConstants.DPIAdjust(32), UIConstants.DPIAdjust(12)),
                            createCircle(0.0F, UIConstants.DPIAdjust(24), UIConstants.DPIAdjust(12)),
                            createCircle(0.0F, UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(12))};
                    centerShapes(result);
                    break;
                }
                // Home version: a 28-unit center circle and three 14-unit circles.
                result = new Shape[]{createCircle(UIConstants.DPIAdjust(9), UIConstants.DPIAdjust(11), UIConstants.DPIAdjust(28)),
                        createCircle(UIConstants.DPIAdjust(15), 0.0F, UIConstants.DPIAdjust(14)),
                        createCircle(UIConstants.DPIAdjust(31), UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(14)),
                        createCircle(0.0F, UIConstants.DPIAdjust(26), UIConstants.DPIAdjust(14))};
                centerShapes(result);
                break;
            }
            case 86: {
                int size = 38;
                int left = 9;
                int top = 3;
                int ringWidth = 4;
                int ringHeight = 2;
                // Four rounded boxes at the corners. The four quarter pies share size 38, but the
                // right quarters start 1 unit further right and the upper quarters 1 unit higher,
                // so a 1-unit gap separates them. The last two shapes are upper and lower half
                // bands from createArcRing with ringWidth and ringHeight as outer and inner radii.
                result = new Shape[]{createRoundRect(0, 0, UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(14),
                        UIConstants.DPIAdjust(4)),
                        createRoundRect(UIConstants.DPIAdjust(35), 0, UIConstants.DPIAdjust(57), UIConstants.DPIAdjust(14),
                        UIConstants.DPIAdjust(4)),
                        createRoundRect(UIConstants.DPIAdjust(35), UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(57),
                        UIConstants.DPIAdjust(44), UIConstants.DPIAdjust(4)),
                        createRoundRect(0, UIConstants.DPIAdjust(30), UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(44),
                        UIConstants.DPIAdjust(4)),
                        new GeneralPath(new Arc2D.Float(UIConstants.DPIAdjust(left), UIConstants.DPIAdjust(top - 1),
                        UIConstants.DPIAdjust(size), UIConstants.DPIAdjust(size), 90.0F, 90.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(UIConstants.DPIAdjust(left + 1),
                        UIConstants.DPIAdjust(top - 1), UIConstants.DPIAdjust(size), UIConstants.DPIAdjust(size), 0.0F,
                        90.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(UIConstants.DPIAdjust(left + 1), UIConstants.DPIAdjust(top),
                        UIConstants.DPIAdjust(size), UIConstants.DPIAdjust(size), -90.0F, 90.0F, Arc2D.PIE)),
                        new GeneralPath(new Arc2D.Float(UIConstants.DPIAdjust(left), UIConstants.DPIAdjust(top),
                        UIConstants.DPIAdjust(size), UIConstants.DPIAdjust(size), -180.0F, 90.0F, Arc2D.PIE)),
                        createArcRing(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(ringWidth),
                        UIConstants.DPIAdjust(ringHeight), 0, 180),
                        createArcRing(UIConstants.DPIAdjust(28), UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(ringWidth),
                        UIConstants.DPIAdjust(ringHeight), 180, 180)};
                centerShapes(result);
                break;
            }
            case 87: {
                // Three spokes from a central rounded square to three rounded satellites; the last
                // satellite starts at x -1, which centering absorbs.
                result = new Shape[]{createPolygon(new int[]{23, 9, 23, 18}), createPolygon(new int[]{30, 28, 36, 32}),
                        createPolygon(new int[]{16, 28, 9, 32}), createRoundRect(16, 18, 30, 32, 6), createRoundRect(18, 0, 28, 9, 4),
                        createRoundRect(36, 30, 46, 39, 4), createRoundRect(-1, 30, 9, 39, 4)};
                centerShapes(result);
                break;
            }
            case 88: {
                if (!homeTab) {
                    // createPolylines draws the connector as open subpaths, a stem from y 8 to 21
                    // and a crossbar at y 21; the three leaf rectangles are joined into one slot,
                    // so the result has four shapes.
                    result = new Shape[]{createPolylines(new int[][]{{28, 8, 28, 21}, {8, 21, 47, 21}}), createRectangle(19, 0, 36, 8),
                            createRectangle(10, 11, 26, 19), joinShapes(new Shape[]{createRectangle(0, 22, 16, 30),
                            createRectangle(19, 22, 36, 30), createRectangle(39, 22, 55, 30)})};
                    centerShapes(result);
                    break;
                }
                // Home version: a short stem and a bracketed crossbar, a top box and two joined
                // leaf boxes, three shapes.
                result = new Shape[]{createPolylines(new int[][]{{29, 13, 29, 16}, {13, 18, 13, 16, 45, 16, 45, 17}}),
                        createRectangle(16, 0, 42, 13), joinShapes(new Shape[]{createRectangle(0, 19, 26, 32),
                        createRectangle(32, 19, 58, 32)})};
                centerShapes(result);
                break;
            }
            case 89: {
                if (!homeTab) {
                    // Open connector lines, five boxes, then five thinner strips overlapping the
                    // lower edge of each box, eleven slots in all.
                    result = new Shape[]{createPolylines(new int[][]{{26, 8, 26, 24}, {23, 16, 26, 16},
                            {7, 24, 7, 22, 45, 22, 45, 24}}), createRectangle(19, 0, 33, 8), createRectangle(9, 12, 23, 19),
                            createRectangle(0, 24, 14, 31), createRectangle(19, 24, 33, 31), createRectangle(38, 24, 52, 31),
                            createRectangle(22, 6, 34, 8), createRectangle(12, 18, 25, 20), createRectangle(2, 29, 15, 32),
                            createRectangle(22, 29, 34, 32), createRectangle(41, 29, 53, 32)};
                    centerShapes(result);
                    break;
                }
                // Home version: three boxes and three strips.
                result = new Shape[]{createPolylines(new int[][]{{27, 13, 27, 16}, {11, 19, 11, 16, 43, 16, 43, 19}}),
                        createRectangle(15, 0, 39, 12), createRectangle(0, 19, 23, 31), createRectangle(31, 19, 54, 31),
                        createRectangle(20, 9, 41, 13), createRectangle(4, 28, 25, 32), createRectangle(36, 28, 57, 32)};
                centerShapes(result);
                break;
            }
            case 90: {
                if (!homeTab) {
                    int angle = 30;
                    int size = 8;
                    // eye joins two arcs of an 8-unit circle: one from 30 to 150 degrees (extent
                    // 180 - 30 - 30 = 120) and one from -30 to -150 on a box 1 unit lower, forming
                    // a lens outline.
                    GeneralPath eye = joinShapes(new Shape[]{new Arc2D.Float(19.0F, -1.0F, size, size, angle, 180 - angle - angle, Arc2D.OPEN),
                            new Arc2D.Float(19.0F, 0.0F, size, size, -angle, -(180 - angle - angle), Arc2D.OPEN)});
                    // The five lens copies are merged into one path, so all eyes share one slot.
                    GeneralPath eyes = joinShapes(new Shape[]{eye, copyShapeAt(eye, -10, 11), copyShapeAt(eye, -20, 24),
                            copyShapeAt(eye, 0, 24), copyShapeAt(eye, 19, 24)});
                    // Two shapes: the open connector lines and the merged eyes.
                    result = new Shape[]{createPolylines(new int[][]{{22, 8, 22, 23}, {23, 8, 23, 23}, {16, 12, 22, 12},
                            {3, 23, 3, 21, 42, 21, 42, 23}}), eyes};
                    centerShapes(result);
                    break;
                }
                int angle = 30;
                int size = 12;
                // Home version: larger 12-unit lenses, three of them.
                GeneralPath eye = joinShapes(new Shape[]{new Arc2D.Float(17.0F, -2.0F, size, size, angle, 180 - angle - angle, Arc2D.OPEN),
                        new Arc2D.Float(17.0F, 0.0F, size, size, -angle, -(180 - angle - angle), Arc2D.OPEN)});
                GeneralPath eyes = joinShapes(new Shape[]{eye, copyShapeAt(eye, -17, 21), copyShapeAt(eye, 17, 21)});
                result = new Shape[]{createPolylines(new int[][]{{23, 12, 23, 16}, {6, 19, 6, 16, 40, 16, 40, 19}}), eyes};
                centerShapes(result);
                break;
            }
            case 91: {
                if (!homeTab) {
                    int size = 8;
                    // Three rows of open connectors and circles; each pair of 8-unit circles per
                    // row is joined into one slot.
                    result = new Shape[]{createPolylines(new int[][]{{16, 9, 16, 11}, {4, 13, 4, 11, 28, 11, 28, 13}}),
                            createPolylines(new int[][]{{4, 21, 4, 23}, {28, 21, 28, 23}}),
                            createPolylines(new int[][]{{4, 31, 4, 33}, {28, 31, 28, 33}}), createCircle(12.0F, 1.0F, size),
                            joinShapes(new Shape[]{createCircle(0.0F, 13.0F, size), createCircle(24.0F, 13.0F, size)}),
                            joinShapes(new Shape[]{createCircle(0.0F, 23.0F, size), createCircle(24.0F, 23.0F, size)}),
                            joinShapes(new Shape[]{createCircle(0.0F, 33.0F, size), createCircle(24.0F, 33.0F, size)})};
                    centerShapes(result);
                    // After centering, the group is moved 8 left, so it is not centered.
                    translateShapes(result, -8, 0);
                    break;
                }
                // Home version: one connector, a top circle and a joined pair of 12-unit circles,
                // also moved 8 left.
                result = new Shape[]{createPolylines(new int[][]{{21, 11, 21, 13}, {6, 15, 6, 13, 36, 13, 36, 15}}),
                        createCircle(15.0F, -1.0F, 12.0F),
                        joinShapes(new Shape[]{createCircle(0.0F, 15.0F, 12.0F), createCircle(30.0F, 15.0F, 12.0F)})};
                centerShapes(result);
                translateShapes(result, -8, 0);
                break;
            }
            case 92: {
                if (!homeTab) {
                    // boxes holds one single box and three joined pairs, four slots.
                    Shape[] boxes = {createRoundRect(8, 0, 20, 8, 4),
                            joinShapes(new Shape[]{createRoundRect(0, 12, 12, 20, 4), createRoundRect(15, 12, 28, 20, 4)}),
                            joinShapes(new Shape[]{createRoundRect(0, 23, 12, 31, 4), createRoundRect(15, 23, 28, 31, 4)}),
                            joinShapes(new Shape[]{createRoundRect(0, 35, 12, 43, 4), createRoundRect(15, 35, 28, 43, 4)})};
                    // Three open connectors, then the four box slots, then copyShapesAt adds a
                    // copy of every box slot moved one unit down and right: 3 + 4 + 4 = 11 shapes.
                    result = concatShapes(concatShapes(new Shape[]{createPolylines(new int[][]{{14, 8, 14, 11}, {6, 12, 6, 11, 22, 11, 22, 12}}),
                            createPolylines(new int[][]{{6, 20, 6, 23}, {22, 20, 22, 23}}),
                            createPolylines(new int[][]{{6, 31, 6, 35}, {22, 31, 22, 35}})}, boxes), copyShapesAt(boxes, 1, 1));
                    centerShapes(result);
                    break;
                }
                // Home version: one connector, two box slots and their copies moved (3,3), five
                // shapes.
                Shape[] boxes = {createRoundRect(15, 0, 40, 16, 6),
                        joinShapes(new Shape[]{createRoundRect(0, 23, 25, 39, 6), createRoundRect(31, 23, 56, 39, 6)})};
                result = concatShapes(concatShapes(new Shape[]{createPolylines(new int[][]{{28, 16, 28, 21}, {13, 23, 13, 21, 44, 21, 44, 23}})},
                        boxes), copyShapesAt(boxes, 3, 3));
                centerShapes(result);
                break;
            }
            case 93: {
                if (!homeTab) {
                    int radius = 2;
                    // Four full-width rounded bars joined into one slot, then open connectors and
                    // small rounded boxes over the bars; radius is passed as the corner arc
                    // diameter.
                    result = new Shape[]{joinShapes(new Shape[]{createRoundRect(0, 0, 54, 10, radius), createRoundRect(0, 11, 54, 21, radius),
                            createRoundRect(0, 23, 54, 33, radius), createRoundRect(0, 34, 54, 44, radius)}),
                            createPolylines(new int[][]{{35, 9, 35, 11}, {27, 11, 43, 11}}),
                            createPolylines(new int[][]{{27, 20, 27, 24}, {43, 20, 43, 24}}),
                            createPolylines(new int[][]{{27, 32, 27, 35}, {43, 32, 43, 35}}), createRoundRect(29, 1, 41, 9, radius),
                            joinShapes(new Shape[]{createRoundRect(21, 12, 33, 20, radius), createRoundRect(37, 12, 49, 20, radius)}),
                            joinShapes(new Shape[]{createRoundRect(21, 24, 33, 32, radius), createRoundRect(37, 24, 49, 32, radius)}),
                            joinShapes(new Shape[]{createRoundRect(21, 35, 33, 43, radius), createRoundRect(37, 35, 49, 43, radius)})};
                    centerShapes(result);
                    break;
                }
                int radius = 4;
                // Home version: two joined bars, one connector, one box and a joined pair of
                // boxes.
                result = new Shape[]{joinShapes(new Shape[]{createRoundRect(0, 0, 57, 14, radius), createRoundRect(0, 16, 57, 30, radius)}),
                        createPolylines(new int[][]{{37, 13, 37, 15}, {26, 17, 26, 15, 48, 15, 48, 17}}), createRoundRect(29, 1, 46, 13, radius),
                        joinShapes(new Shape[]{createRoundRect(18, 17, 35, 29, radius), createRoundRect(40, 17, 57, 29, radius)})};
                centerShapes(result);
                break;
            }
            case 94: {
                if (!homeTab) {
                    // Open connectors, two rectangles and three stacked rectangles joined into one
                    // slot, four shapes.
                    result = new Shape[]{createPolylines(new int[][]{{16, 9, 39, 9}, {39, 2, 37, 2, 37, 16, 39, 16}}),
                            createRectangle(0, 7, 16, 11), createRectangle(19, 3, 36, 8),
                            joinShapes(new Shape[]{createRectangle(39, 0, 55, 5), createRectangle(39, 7, 55, 11),
                            createRectangle(39, 13, 55, 18)})};
                    centerShapes(result);
                    break;
                }
                // Slot 2 is the pair from createItemShapes joined into one path; getPlacedShapes
                // looks up the same pair with j = 2.
                result = new Shape[]{createPolylines(new int[][]{{27, 10, 29, 10}, {32, 4, 29, 4, 29, 16, 32, 16}}),
                        createRectangle(0, 6, 27, 14), joinShapes(createItemShapes(id, 2))};
                centerShapes(result);
                break;
            }
            case 95: {
                if (!homeTab) {
                    // Open bracket connector, a tall left bar and three stacked rectangles joined
                    // into one slot.
                    result = new Shape[]{createPolylines(new int[][]{{8, 22, 14, 22}, {14, 12, 11, 12, 11, 32, 14, 32}}),
                            createRectangle(0, 0, 8, 44), joinShapes(new Shape[]{createRectangle(14, 7, 41, 16),
                            createRectangle(14, 18, 41, 26), createRectangle(14, 28, 41, 37)})};
                    centerShapes(result);
                    break;
                }
                // Slot 2 again holds the joined item pair for this id.
                result = new Shape[]{createPolylines(new int[][]{{8, 22, 11, 22}, {13, 17, 11, 17, 11, 27, 13, 27}}),
                        createRectangle(0, 0, 8, 44), joinShapes(createItemShapes(id, 2))};
                centerShapes(result);
                break;
            }
            case 96: {
                if (!homeTab) {
                    // Open connectors, a left box and three stacked pairs, each pair joined into
                    // one slot: seven shapes.
                    result = new Shape[]{createPolylines(new int[][]{{15, 3, 12, 6, 15, 9}}),
                            createPolylines(new int[][]{{25, 3, 30, 3}, {25, 9, 30, 9}}),
                            createPolylines(new int[][]{{40, 3, 44, 3}, {40, 9, 44, 9}}), createRectangle(0, 3, 11, 9),
                            joinShapes(new Shape[]{createRectangle(15, 0, 25, 6), createRectangle(15, 6, 25, 12)}),
                            joinShapes(new Shape[]{createRectangle(30, 0, 40, 6), createRectangle(30, 6, 40, 12)}),
                            joinShapes(new Shape[]{createRectangle(44, 0, 55, 6), createRectangle(44, 6, 55, 12)})};
                    centerShapes(result);
                    break;
                }
                // Slot 2 holds the joined item pair for this id.
                result = new Shape[]{createPolylines(new int[][]{{34, 5, 25, 12, 25, 13, 34, 20}}), createRoundRect(0, 7, 24, 19, 4),
                        joinShapes(createItemShapes(id, 2))};
                centerShapes(result);
                break;
            }
            case 97: {
                if (!homeTab) {
                    // Four tall rounded panels joined into slot 0, then connectors and boxes drawn
                    // over them.
                    result = new Shape[]{joinShapes(new Shape[]{createRoundRect(0, 0, 12, 43, 4), createRoundRect(14, 0, 26, 43, 4),
                            createRoundRect(29, 0, 41, 43, 4), createRoundRect(43, 0, 55, 43, 4)}),
                            createPolylines(new int[][]{{15, 25, 12, 27, 12, 28, 15, 31}}),
                            createPolylines(new int[][]{{25, 25, 30, 25}, {25, 31, 30, 31}}),
                            createPolylines(new int[][]{{40, 25, 44, 25}, {40, 31, 44, 31}}), createRectangle(1, 25, 11, 30),
                            joinShapes(new Shape[]{createRectangle(15, 22, 25, 27), createRectangle(15, 28, 25, 33)}),
                            joinShapes(new Shape[]{createRectangle(30, 22, 40, 27), createRectangle(30, 28, 40, 33)}),
                            joinShapes(new Shape[]{createRectangle(44, 22, 54, 27), createRectangle(44, 28, 54, 33)})};
                    centerShapes(result);
                    break;
                }
                // Slot 3 holds the joined item pair for this id, matching j = 3 in
                // createItemShapes.
                result = new Shape[]{joinShapes(new Shape[]{createRoundRect(0, 0, 27, 43, 6), createRoundRect(31, 0, 58, 43, 6)}),
                        createPolylines(new int[][]{{34, 20, 26, 27, 34, 34}}), createRoundRect(2, 22, 25, 33, 4),
                        joinShapes(createItemShapes(id, 3))};
                centerShapes(result);
                break;
            }
            case 98: {
                if (!homeTab) {
                    int radius = 4;
                    // Two top tabs, a triangular foot, a horizontal bar from y 35 to 37 and two
                    // columns of three rounded boxes: ten shapes.
                    result = new Shape[]{createRoundRect(0, 0, 16, 9, radius), createRoundRect(23, 0, 39, 9, radius),
                            createPolygon(new int[]{19, 38, 15, 44, 23, 44}), createRectangle(0, 35, 39, 37),
                            createRoundRect(23, 27, 39, 34, radius), createRoundRect(23, 19, 39, 26, radius),
                            createRoundRect(23, 11, 39, 18, radius), createRoundRect(0, 27, 16, 34, radius),
                            createRoundRect(0, 19, 16, 26, radius), createRoundRect(0, 11, 16, 18, radius)};
                    centerShapes(result);
                    break;
                }
                // Home version with two columns of two boxes, eight shapes.
                result = new Shape[]{createRoundRect(0, 0, 16, 9, 4), createRoundRect(23, 0, 38, 9, 4),
                        createPolygon(new int[]{19, 38, 16, 44, 22, 44}), createRectangle(-1, 34, 39, 37),
                        createRoundRect(23, 23, 38, 34, 6), createRoundRect(23, 11, 38, 22, 6), createRoundRect(0, 23, 16, 34, 6),
                        createRoundRect(0, 11, 16, 22, 6)};
                centerShapes(result);
                break;
            }
            case 99: {
                // A 32-unit circle with thirteen smaller circles around and over it.
                result = new Shape[]{createCircle(11.0F, 1.0F, 32.0F), createCircle(29.0F, 0.0F, 4.0F), createCircle(21.0F, 30.0F, 4.0F),
                        createCircle(45.0F, 14.0F, 2.0F), createCircle(32.0F, 34.0F, 4.0F), createCircle(22.0F, 5.0F, 2.0F),
                        createCircle(13.0F, 19.0F, 2.0F), createCircle(1.0F, 7.0F, 12.0F), createCircle(25.0F, 6.0F, 4.0F),
                        createCircle(2.0F, 23.0F, 6.0F), createCircle(46.0F, 1.0F, 12.0F), createCircle(41.0F, 9.0F, 4.0F),
                        createCircle(0.0F, 31.0F, 2.0F), createCircle(25.0F, 27.0F, 2.0F)};
                centerShapes(result);
                break;
            }
            case 100: {
                // A hexagon outline whose first vertex is (0,23).
                int[] points = {0, 23, 4, 16, 12, 16, 16, 23, 12, 30, 4, 30};
                // Each pair is where that vertex lands, so (14,31) shifts the hexagon by (14,8),
                // (0,23) leaves it in place and (28,7) shifts it by (28,-16).
                int[] offsets = {14, 31, 28, 23, 14, 15, 0, 23, 42, 31, 28, 7};
                Shape[] hexagons = buildPositionedShapes(points, offsets, false);
                int size = 2;
                // Six hexagons and six 2-unit dots, twelve shapes.
                result = new Shape[]{hexagons[0], hexagons[1], hexagons[2], hexagons[3], hexagons[4], hexagons[5],
                        createCircle(15.0F, 30.0F, size), createCircle(11.0F, 28.0F, size), createCircle(39.0F, 28.0F, size),
                        createCircle(43.0F, 30.0F, size), createCircle(24.0F, 9.0F, size), createCircle(29.0F, 6.0F, size)};
                centerShapes(result);
                break;
            }
            case 101: {
                // A box from x 7 to 51 whose top-right and bottom-left corners are rounded by
                // quadratic curves.
                GeneralPath path = new GeneralPath();
                path.moveTo(7.0F, 6.0F);
                path.lineTo(45.0F, 6.0F);
                path.quadTo(51.0F, 6.0F, 51.0F, 12.0F);
                path.lineTo(51.0F, 30.0F);
                path.lineTo(13.0F, 30.0F);
                path.quadTo(7.0F, 30.0F, 7.0F, 24.0F);
                path.closePath();
                Shape[] shapes = new Shape[4];
                shapes[0] = path;
                // A divider line at x 29, closed as a two-point polygon.
                shapes[1] = createPolygon(new int[]{29, 9, 29, 27});
                // An up arrow on the left and a down arrow on the right.
                shapes[2] = createPolygon(new int[]{3, 0, 0, 4, 2, 4, 2, 26, 5, 26, 5, 4, 7, 4, 4, 0});
                shapes[3] = createPolygon(new int[]{53, 10, 53, 32, 51, 32, 54, 36, 55, 36, 58, 32, 56, 32, 56, 10});
                result = shapes;
                centerShapes(result);
                break;
            }
            case 102: {
                Shape[] shapes = new Shape[4];
                shapes[0] = createRectangle(5, 5, 56, 32);
                shapes[1] = createPolygon(new int[]{31, 9, 31, 30});
                // A plus outline 10 units across at the top left, and a small bar at the top
                // right.
                shapes[2] = createPolygon(new int[]{3, 0, 7, 0, 7, 3, 10, 3, 10, 7, 7, 7, 7, 10, 3, 10, 3, 7, 0, 7, 0, 3, 3, 3});
                shapes[3] = createRectangle(49, 4, 58, 7);
                result = shapes;
                centerShapes(result);
                break;
            }
            case 103: {
                // Each page is a rounded rect united with a plain rect over its inner side, so
                // only the outer corners stay rounded.
                GeneralPath leftRound = (GeneralPath) createRoundRect(0, 7, 17, 35, 6);
                Area leftArea = new Area(leftRound);
                leftArea.add(new Area(createRectangle(6, 7, 17, 35)));
                GeneralPath leftPage = new GeneralPath(leftArea);
                GeneralPath rightRound = (GeneralPath) createRoundRect(18, 7, 35, 35, 6);
                Area rightArea = new Area(rightRound);
                rightArea.add(new Area(createRectangle(18, 7, 30, 35)));
                GeneralPath rightPage = new GeneralPath(rightArea);
                int outer = 8;
                int inner = 5;
                // The two bands around (17,8) and (17,34), between radii 5 and 8, form an upper
                // and a lower half ring over the spine.
                result = new Shape[]{leftPage, rightPage, createArcRing(17, 8, outer, inner, 0, 180),
                        createArcRing(17, 34, outer, inner, 0, -180)};
                centerShapes(result);
                break;
            }
            case 104: {
                // A down-pointing block arrow within x 0 to 18 and y 0 to 18.
                Shape arrow = createPolygon(new int[]{4, 0, 4, 9, 0, 9, 9, 18, 18, 9, 14, 9, 14, 0});
                // Turning half a circle about the origin maps it to x -18 to 0 and y -18 to 0.
                Shape rotated = AffineTransform.getRotateInstance(3.141592653589793).createTransformedShape(arrow);
                // Moving by (43,40) then places it at x 25 to 43 and y 22 to 40, pointing up at
                // the lower right.
                Shape moved = AffineTransform.getTranslateInstance(43.0, 40.0).createTransformedShape(rotated);
                GeneralPath arrow2 = new GeneralPath(moved);
                Shape[] shapes = new Shape[3];
                shapes[0] = arrow;
                shapes[1] = arrow2;
                // A thin slanted band between the two arrows.
                shapes[2] = createPolygon(new int[]{0, 21, 43, 17, 43, 19, 0, 23});
                result = shapes;
                centerShapes(result);
                break;
            }
            case 105: {
                Shape[] shapes = new Shape[4];
                // Four triangles forming a larger triangle split at the midpoints of its sides;
                // the middle one is inverted and trimmed at its bottom.
                shapes[0] = createPolygon(new int[]{22, 0, 11, 22, 33, 22});
                shapes[1] = createPolygon(new int[]{11, 22, 0, 44, 22, 44});
                shapes[2] = createPolygon(new int[]{11, 22, 21, 43, 23, 43, 33, 22});
                shapes[3] = createPolygon(new int[]{33, 22, 22, 44, 44, 44});
                result = shapes;
                centerShapes(result);
                break;
            }
            case 106: {
                if (!homeTab) {
                    // Three nested rounded panels, each starting 11 further right and down, with
                    // narrow side strips and a bottom strip.
                    result = new Shape[]{createRoundRect(0, 0, 55, 44, 6), createRoundRect(11, 11, 54, 42, 6),
                            createRoundRect(22, 22, 52, 40, 6), createRoundRect(1, 11, 10, 42, 4), createRoundRect(12, 22, 21, 39, 4),
                            createRoundRect(22, 30, 51, 38, 4)};
                    centerShapes(result);
                    break;
                }
                // Home version: two nested panels and two strips.
                result = new Shape[]{createRoundRect(0, 0, 58, 44, 6), createRoundRect(12, 11, 57, 42, 6),
                        createRoundRect(1, 11, 10, 42, 4), createRoundRect(13, 25, 56, 39, 4)};
                centerShapes(result);
                break;
            }
            case 107: {
                if (!homeTab) {
                    int radius = 2;
                    // A 14-unit center circle with six arrows pointing toward it, each arrow
                    // followed by a rounded box: 13 shapes.
                    result = new Shape[]{createCircle(20.0F, 18.0F, 14.0F),
                            mergeShapes(createRectangle(4, 24, 17, 26), createPolygon(new int[]{17, 27, 19, 25, 17, 23})),
                            createRoundRect(0, 21, 10, 29, radius),
                            createPolygon(new int[]{8, 13, 18, 20, 20, 20, 20, 18, 10, 11}), createRoundRect(4, 8, 15, 16, radius),
                            createPolygon(new int[]{19, 5, 23, 16, 25, 16, 25, 15, 21, 4}), createRoundRect(15, 0, 26, 8, radius),
                            createPolygon(new int[]{34, 4, 29, 15, 29, 16, 31, 16, 36, 5}), createRoundRect(29, 0, 40, 8, radius),
                            createPolygon(new int[]{44, 11, 34, 18, 34, 20, 36, 20, 46, 13}), createRoundRect(40, 8, 51, 16, radius),
                            mergeShapes(createRectangle(38, 24, 52, 26), createPolygon(new int[]{38, 23, 36, 25, 38, 27})),
                            createRoundRect(45, 21, 55, 29, radius)};
                    centerShapes(result);
                    break;
                }
                // Home version: an 18-unit circle with two merged arrows and two boxes, five
                // shapes.
                result = new Shape[]{createCircle(20.0F, 12.0F, 18.0F),
                        mergeShapes(createPolygon(new int[]{8, 8, 18, 15, 20, 13, 10, 6}), createPolygon(new int[]{17, 16, 21, 16, 20, 12})),
                        createRoundRect(0, 0, 18, 14, 4),
                        mergeShapes(createPolygon(new int[]{48, 5, 50, 7, 40, 15, 38, 13}), createPolygon(new int[]{37, 12, 37, 15, 40, 15})),
                        createRoundRect(41, 0, 58, 14, 4)};
                centerShapes(result);
                break;
            }
            case 108: {
                if (!homeTab) {
                    // The four spokes are joined into slot 0; a 16-unit hub and four 10-unit
                    // circles follow.
                    result = new Shape[]{joinShapes(new Shape[]{createPolygon(new int[]{15, 9, 10, 17}), createPolygon(new int[]{20, 18, 14, 20}),
                            createPolygon(new int[]{20, 27, 15, 24}), createPolygon(new int[]{16, 35, 12, 29})}),
                            createCircle(0.0F, 14.0F, 16.0F), createCircle(13.0F, 0.0F, 10.0F), createCircle(19.0F, 11.0F, 10.0F),
                            createCircle(19.0F, 23.0F, 10.0F), createCircle(13.0F, 34.0F, 10.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: two spokes, an 18-unit hub and two circles.
                result = new Shape[]{joinShapes(new Shape[]{createPolygon(new int[]{29, 7, 18, 14}), createPolygon(new int[]{30, 28, 18, 22})}),
                        createCircle(0.0F, 9.0F, 18.0F), createCircle(29.0F, 0.0F, 10.0F), createCircle(29.0F, 25.0F, 10.0F)};
                centerShapes(result);
                break;
            }
            case 109: {
                int shift = -10;
                if (!homeTab) {
                    Shape[] shapes = new Shape[5];
                    // Four circles whose top-left corners step inward, all of them resting near
                    // the same bottom.
                    shapes[0] = createCircle(0.0F, 7.0F, 32.0F);
                    shapes[1] = createCircle(5.0F, 12.0F, 22.0F);
                    shapes[2] = createCircle(9.0F, 16.0F, 14.0F);
                    shapes[3] = createCircle(13.0F, 20.0F, 6.0F);
                    Shape[] labels = new Shape[4];
                    // Open leader lines from inside the circles out to the right, joined into one
                    // slot.
                    labels[0] = createOffsetPolygon(new int[]{16, 23, 34, 0, 39, 0}, 0, 0, false);
                    labels[1] = createOffsetPolygon(new int[]{20, 26, 34, 8, 39, 8}, 0, 0, false);
                    labels[2] = createOffsetPolygon(new int[]{23, 29, 34, 15, 39, 15}, 0, 0, false);
                    labels[3] = createOffsetPolygon(new int[]{27, 32, 34, 23, 39, 23}, 0, 0, false);
                    shapes[4] = joinShapes(labels);
                    result = shapes;
                    centerShapes(result);
                    // After centering the group is moved 10 left by shift.
                    translateShapes(result, shift, 0);
                    break;
                }
                Shape[] shapes = new Shape[3];
                // Home version: two circles and two leader lines, also moved 10 left.
                shapes[0] = createCircle(0.0F, 4.0F, 32.0F);
                shapes[1] = createCircle(11.0F, 15.0F, 10.0F);
                Shape[] labels = new Shape[2];
                labels[0] = createOffsetPolygon(new int[]{38, 0, 34, 0, 17, 21}, 0, 0, false);
                labels[1] = createOffsetPolygon(new int[]{38, 14, 34, 14, 25, 26}, 0, 0, false);
                shapes[2] = joinShapes(labels);
                result = shapes;
                centerShapes(result);
                translateShapes(result, shift, 0);
                break;
            }
            case 110: {
                if (!homeTab) {
                    int size = 22;
                    // Four 22-unit circles arranged in a diamond, overlapping in the middle.
                    result = new Shape[]{createCircle(10.0F, 0.0F, size), createCircle(20.0F, 11.0F, size),
                            createCircle(10.0F, 21.0F, size), createCircle(0.0F, 11.0F, size)};
                    centerShapes(result);
                    break;
                }
                // Home version: three 26-unit circles overlapping in a triangle.
                result = new Shape[]{createCircle(9.0F, 0.0F, 26.0F), createCircle(19.0F, 16.0F, 26.0F), createCircle(0.0F, 16.0F, 26.0F)};
                centerShapes(result);
                break;
            }
            case 111: {
                if (!homeTab) {
                    // Four 16-unit circles 13 apart, so each overlaps the next by 3.
                    result = new Shape[]{createCircle(0.0F, 0.0F, 16.0F), createCircle(13.0F, 0.0F, 16.0F),
                            createCircle(26.0F, 0.0F, 16.0F), createCircle(39.0F, 0.0F, 16.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: two 32-unit circles 26 apart, overlapping by 6.
                result = new Shape[]{createCircle(0.0F, 0.0F, 32.0F), createCircle(26.0F, 0.0F, 32.0F)};
                centerShapes(result);
                break;
            }
            case 112: {
                if (!homeTab) {
                    // Each circle's box starts further in by as much as its diameter shrinks, so
                    // all four share the center line x 22 and end at y 44, nesting against the
                    // bottom.
                    result = new Shape[]{createCircle(0.0F, 0.0F, 44.0F), createCircle(5.0F, 10.0F, 34.0F),
                            createCircle(9.0F, 18.0F, 26.0F), createCircle(13.0F, 26.0F, 18.0F)};
                    centerShapes(result);
                    break;
                }
                // Home version: two circles on the same center line x 22.
                result = new Shape[]{createCircle(0.0F, 0.0F, 44.0F), createCircle(6.0F, 11.0F, 32.0F)};
                centerShapes(result);
                break;
            }
            case 113: {
                int radius = 6;
                Shape[] shapes = new Shape[5];
                // A diamond with four rounded squares over its quadrants.
                shapes[0] = createPolygon(new int[]{23, 0, 0, 23, 23, 45, 45, 23});
                shapes[1] = createRoundRect(5, 5, 23, 22, radius);
                shapes[2] = createRoundRect(24, 5, 41, 22, radius);
                shapes[3] = createRoundRect(5, 24, 23, 41, radius);
                shapes[4] = createRoundRect(24, 24, 41, 41, radius);
                result = shapes;
                centerShapes(result);
                break;
            }
            case 114: {
                Shape frame = createRoundRect(0, 0, 58, 44, 6);
                // The inner call keeps the part of the quarter rectangle outside the rounded
                // frame; subtracting that from the quarter again leaves quarter minus (quarter
                // minus frame), which is the part of the quarter inside the frame, so each slot is
                // one rounded corner quadrant.
                result = new Shape[]{clipShape(createRectangle(0, 0, 29, 22), clipShape(createRectangle(0, 0, 29, 22), frame)),
                        clipShape(createRectangle(29, 0, 58, 22), clipShape(createRectangle(29, 0, 58, 22), frame)),
                        clipShape(createRectangle(0, 22, 29, 44), clipShape(createRectangle(0, 22, 29, 44), frame)),
                        clipShape(createRectangle(29, 22, 58, 44), clipShape(createRectangle(29, 22, 58, 44), frame)),
                        createRoundRect(20, 16, 38, 27, 4)};
                centerShapes(result);
                break;
            }
            case 115: {
                // A horizontal and a vertical bar united with four triangular tips into one cross
                // with arrowheads at each end.
                Area area = new Area(createRectangle(3, 22, 45, 24));
                area.add(new Area(createRectangle(23, 2, 25, 44)));
                area.add(new Area(createPolygon(new int[]{24, 1, 22, 3, 26, 3})));
                area.add(new Area(createPolygon(new int[]{24, 45, 22, 43, 26, 43})));
                area.add(new Area(createPolygon(new int[]{2, 23, 4, 21, 4, 25})));
                area.add(new Area(createPolygon(new int[]{46, 23, 44, 21, 44, 25})));
                GeneralPath cross = new GeneralPath(area);
                int radius = 6;
                // The cross and four rounded squares in its quadrants.
                result = new Shape[]{cross, createRoundRect(5, 4, 22, 21, radius), createRoundRect(26, 4, 43, 21, radius),
                        createRoundRect(5, 25, 22, 42, radius), createRoundRect(26, 25, 43, 42, radius)};
                centerShapes(result);
                break;
            }
            case 116:
            case 117: {
                if (!homeTab) {
                    Shape[] layers = new Shape[4];
                    // Four stacked layers sharing edges at y 11, 22 and 33, the last reaching from
                    // x -1 to 55.
                    layers[0] = createPolygon(new int[]{27, 0, 20, 11, 34, 11});
                    layers[1] = createPolygon(new int[]{20, 11, 34, 11, 41, 22, 13, 22});
                    layers[2] = createPolygon(new int[]{41, 22, 13, 22, 6, 33, 48, 33});
                    layers[3] = createPolygon(new int[]{6, 33, 48, 33, 55, 44, -1, 44});
                    result = layers;
                } else {
                    Shape[] layers = new Shape[2];
                    // Home version: two layers meeting at y 22.
                    layers[0] = createPolygon(new int[]{29, 0, 15, 22, 44, 22});
                    layers[1] = createPolygon(new int[]{15, 22, 44, 22, 58, 44, 0, 44});
                    result = layers;
                }
                if (id == 117) {
                    // The inverted pyramid swaps the layers while rotating each by 180 degrees.
                    int length = result.length;
                    // Turning half a circle about the origin leaves every layer at negative
                    // coordinates; centerShapes below moves them back onto the canvas.
                    AffineTransform rotateInstance = AffineTransform.getRotateInstance(3.141592653589793);
                    // Both layer sets have an even count, 4 or 2, so each swap covers one pair and
                    // every layer is rotated once.
                    for (int index = 0; index < length / 2; index++) {
                        Shape layer = result[index];
                        result[index] = new GeneralPath(rotateInstance.createTransformedShape(result[length - 1 - index]));
                        result[length - 1 - index] = new GeneralPath(rotateInstance.createTransformedShape(layer));
                    }
                }
                centerShapes(result);
                break;
            }
            case 118: {
                // A tall rounded panel with corner diameter 10 and three 10-unit circles along its
                // right edge.
                result = new Shape[]{createRoundRect(0, 2, 31, 42, 10), createCircle(26.0F, 0.0F, 10.0F),
                        createCircle(26.0F, 13.0F, 10.0F), createCircle(26.0F, 26.0F, 10.0F)};
                centerShapes(result);
                break;
            }
            case 119: {
                int size = 8;
                // Three open lines joined into slot 0, a 30-unit circle and three 8-unit dots at
                // the lines' right ends.
                result = new Shape[]{joinShapes(new Shape[]{createOffsetPolygon(new int[]{26, 5, 39, 5}, 0, 0, false),
                        createOffsetPolygon(new int[]{30, 15, 35, 15}, 0, 0, false),
                        createOffsetPolygon(new int[]{26, 25, 39, 25}, 0, 0, false)}),
                        createCircle(0.0F, 0.0F, 30.0F), createCircle(39.0F, 0.0F, size), createCircle(35.0F, 11.0F, size),
                        createCircle(39.0F, 21.0F, size)};
                centerShapes(result);
                break;
            }
            case 120: {
                // Two open line paths joined into one slot, forming a right edge and an L under a
                // rectangle.
                result = new Shape[]{joinShapes(new Shape[]{createOffsetPolygon(new int[]{57, 3, 57, 27}, 0, 0, false),
                        createOffsetPolygon(new int[]{35, 3, 37, 3, 37, 27, 1, 27, 1, 24}, 0, 0, false)}),
                        createRectangle(0, 0, 35, 24)};
                centerShapes(result);
                break;
            }
            case 121: {
                // Five groups of 1, 2, 3, 4 and 5 short line segments drawn with createLine.
                Shape[] group1 = {createLine(2, 37, 3, 37)};
                Shape[] group2 = {createLine(12, 37, 13, 37), createLine(13, 37, 14, 37)};
                Shape[] group3 = {createLine(24, 38, 24, 37), createLine(25, 36, 25, 37), createLine(25, 36, 26, 36)};
                Shape[] group4 = {createLine(35, 36, 36, 36), createLine(37, 36, 37, 37), createLine(35, 37, 35, 38),
                        createLine(36, 38, 37, 38)};
                Shape[] group5 = {createLine(47, 37, 47, 38), createLine(47, 37, 48, 37), createLine(49, 36, 49, 37),
                        createLine(47, 36, 48, 36), createLine(48, 38, 49, 38)};
                // base holds five rectangles followed by all five groups at their own coordinates.
                Shape[] base = concatShapes(concatShapes(concatShapes(concatShapes(concatShapes(new Shape[]{createRectangle(0, 0, 36, 35),
                        createRectangle(37, 0, 58, 21), createRectangle(45, 22, 58, 35), createRectangle(37, 28, 44, 35),
                        createRectangle(37, 22, 44, 27)}, group1), group2), group3), group4), group5);
                // Each group is also copied to a second position by copyShapesAt, so every segment
                // appears twice.
                Shape[] moved1 = copyShapesAt(group1, 32, -3);
                Shape[] moved2 = copyShapesAt(group2, 43, -17);
                Shape[] moved3 = copyShapesAt(group3, 31, -4);
                Shape[] moved4 = copyShapesAt(group4, 6, -4);
                Shape[] moved5 = copyShapesAt(group5, -6, -12);
                result = concatShapes(concatShapes(concatShapes(concatShapes(concatShapes(base, moved1), moved2), moved3), moved4), moved5);
                centerShapes(result);
                break;
            }
            case 122: {
                if (!homeTab) {
                    // A frame, a large inner area and a lower strip, copied to a 2-by-2 grid for
                    // twelve shapes.
                    Shape[] parts = {createRectangle(0, 0, 17, 21), createRectangle(1, 1, 16, 15), createRectangle(1, 17, 16, 20)};
                    int[] offsets = {0, 0, 20, 0, 0, 23, 20, 23};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = {createRectangle(0, 0, 27, 32), createRectangle(1, 1, 26, 22), createRectangle(1, 25, 26, 31)};
                // Home version: the three parts and their copy 31 to the right, six shapes.
                result = concatShapes(parts, copyShapesAt(parts, 31, 0));
                centerShapes(result);
                break;
            }
            case 123: {
                if (!homeTab) {
                    Shape page = createRectangle(0, 0, 26, 19);
                    Shape caption = createRectangle(6, 16, 27, 21);
                    int[] offsets = {0, 0, 29, 0, 0, 23, 29, 23};
                    // All four pages are joined into one slot and all four captions into another,
                    // so the result has two shapes.
                    result = new Shape[]{joinShapes(repeatShape(page, offsets)), joinShapes(repeatShape(caption, offsets))};
                    centerShapes(result);
                    break;
                }
                Shape page = createRectangle(0, 0, 27, 20);
                Shape caption = createRectangle(6, 17, 29, 23);
                int dx = 31;
                int dy = 0;
                // Home version: two pages and two captions joined the same way, 31 apart.
                result = new Shape[]{joinShapes(new Shape[]{page, copyShapeAt(page, dx, dy)}),
                        joinShapes(new Shape[]{caption, copyShapeAt(caption, dx, dy)})};
                centerShapes(result);
                break;
            }
            case 124: {
                if (!homeTab) {
                    Shape page = createRectangle(0, 0, 25, 22);
                    Shape caption = createRectangle(0, 15, 25, 21);
                    int[] offsets = {0, 0, 27, 0, 0, 23, 27, 23};
                    // Same two-slot pattern with the caption strip inside the page.
                    result = new Shape[]{joinShapes(repeatShape(page, offsets)), joinShapes(repeatShape(caption, offsets))};
                    centerShapes(result);
                    break;
                }
                Shape page = createRectangle(0, 0, 29, 25);
                Shape caption = createRectangle(0, 17, 29, 23);
                int dx = 31;
                int dy = 0;
                result = new Shape[]{joinShapes(new Shape[]{page, copyShapeAt(page, dx, dy)}),
                        joinShapes(new Shape[]{caption, copyShapeAt(caption, dx, dy)})};
                centerShapes(result);
                break;
            }
            case 125: {
                if (!homeTab) {
                    // Two overlapping rectangles, the smaller one at the lower left, copied to a
                    // 2-by-2 grid for eight shapes.
                    Shape[] parts = {createRectangle(7, 0, 24, 15), createRectangle(0, 6, 10, 16)};
                    int[] offsets = {0, 0, 27, 0, 0, 18, 27, 18};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = {createRectangle(8, 0, 28, 17), createRectangle(0, 7, 11, 18)};
                int[] offsets = {0, 0, 0, 21};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 126: {
                if (!homeTab) {
                    // A frame and a closed strip with a small peak at its top, copied to a 2-by-2
                    // grid.
                    Shape[] parts = {createRectangle(0, 0, 20, 17),
                            createOffsetPolygon(new int[]{1, 15, 13, 15, 15, 14, 17, 15, 20, 15, 20, 21, 1, 21}, 0, 0, true)};
                    int[] offsets = {0, 0, 23, 0, 0, 23, 23, 23};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = {createRectangle(0, 0, 28, 22),
                        createOffsetPolygon(new int[]{3, 20, 18, 20, 20, 19, 22, 20, 27, 20, 27, 28, 3, 28}, 0, 0, true)};
                int[] offsets = {0, 0, 31, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 127: {
                if (!homeTab) {
                    // A header strip, a body and a rounded tab overlapping the right edge, copied
                    // to four positions for twelve shapes.
                    Shape[] parts = {createRectangle(0, 0, 20, 3), createRectangle(0, 3, 20, 20), createRoundRect(17, 5, 26, 15, 4)};
                    int[] offsets = {0, 0, 29, 0, 0, 22, 29, 22};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                Shape[] parts = {createRectangle(0, 0, 21, 3), createRectangle(0, 4, 21, 21), createRoundRect(18, 6, 28, 16, 4)};
                int[] offsets = {0, 0, 31, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 128: {
                if (!homeTab) {
                    // Four rectangles in a 2-by-2 grid.
                    result = new Shape[]{createRectangle(0, 0, 18, 17), createRectangle(19, 0, 37, 17), createRectangle(0, 22, 18, 40),
                            createRectangle(19, 22, 37, 40)};
                    centerShapes(result);
                    break;
                }
                result = new Shape[]{createRectangle(0, 0, 28, 27), createRectangle(31, 0, 58, 27)};
                centerShapes(result);
                break;
            }
            case 129: {
                if (!homeTab) {
                    result = new Shape[]{createRectangle(0, 18, 15, 33), createRectangle(18, 18, 34, 33), createRectangle(18, 0, 34, 16),
                            createRectangle(37, 0, 52, 16)};
                    centerShapes(result);
                    break;
                }
                // Home version: after centering, the pair is moved (5,10), so it is not centered.
                result = new Shape[]{createRectangle(0, 0, 24, 24), createRectangle(29, 0, 53, 24)};
                centerShapes(result);
                translateShapes(result, 5, 10);
                break;
            }
            case 130: {
                if (!homeTab) {
                    int outerSize = 8;
                    int innerSize = 6;
                    int dotSize = 2;
                    // Each row uses an 8-unit outer circle, a 6-unit inner circle and a 2-unit dot
                    // below it.
                    GeneralPath outer = createCircle(7.0F, 0.0F, outerSize);
                    GeneralPath inner = createCircle(8.0F, 1.0F, innerSize);
                    GeneralPath dot = createCircle(10.0F, 9.0F, dotSize);
                    Shape box = createRectangle(0, 0, 10, 8);
                    // Four rows at y 0, 12, 24 and 36; the box shifts 13 right in rows 1 and 3 and
                    // the last row has no dot, giving 15 shapes.
                    result = new Shape[]{outer, box, inner, dot, copyShapeAt(outer, 0, 12), copyShapeAt(box, 13, 12),
                            copyShapeAt(inner, 0, 12), copyShapeAt(dot, 0, 12), copyShapeAt(outer, 0, 24), copyShapeAt(box, 0, 24),
                            copyShapeAt(inner, 0, 24), copyShapeAt(dot, 0, 24), copyShapeAt(outer, 0, 36), copyShapeAt(box, 13, 36),
                            copyShapeAt(inner, 0, 36)};
                    centerShapes(result);
                    break;
                }
                // Home version: two rows of circle and box with one dot, seven shapes.
                result = new Shape[]{createCircle(17.0F, 0.0F, 20.0F), createRectangle(0, 1, 22, 19), createCircle(20.0F, 3.0F, 14.0F),
                        createCircle(25.0F, 22.0F, 4.0F), createCircle(17.0F, 28.0F, 20.0F), createRectangle(31, 29, 52, 47),
                        createCircle(20.0F, 31.0F, 14.0F)};
                centerShapes(result);
                break;
            }
            case 131: {
                if (!homeTab) {
                    // A header strip, an open vertical line down the left side and a body, copied
                    // four times 14 apart.
                    Shape[] parts = {createRectangle(0, 0, 13, 3), createLine(0, 3, 0, 26), createRectangle(1, 4, 13, 14)};
                    int[] offsets = {0, 0, 14, 0, 28, 0, 42, 0};
                    result = copyShapesAtOffsets(parts, offsets);
                    centerShapes(result);
                    break;
                }
                // Home version: larger parts copied 25 apart.
                Shape[] parts = {createRectangle(0, 0, 22, 4), createLine(0, 4, 0, 44), createRectangle(1, 6, 22, 23)};
                int[] offsets = {0, 0, 25, 0};
                result = copyShapesAtOffsets(parts, offsets);
                centerShapes(result);
                break;
            }
            case 132: {
                if (!homeTab) {
                    // Four cells in a row and their vertical lines joined into one slot.
                    result = new Shape[]{createRectangle(0, 0, 14, 14), createRectangle(14, 0, 28, 14), createRectangle(28, 0, 42, 14),
                            createRectangle(42, 0, 56, 14),
                            joinShapes(new Shape[]{createLine(0, 0, 0, 28), createLine(14, 0, 14, 28), createLine(28, 0, 28, 28),
                            createLine(42, 0, 42, 28)})};
                    centerShapes(result);
                    break;
                }
                result = new Shape[]{createRectangle(0, 0, 22, 22), createRectangle(22, 0, 44, 22),
                        joinShapes(new Shape[]{createLine(0, 0, 0, 44), createLine(22, 0, 22, 44)})};
                centerShapes(result);
                break;
            }
            case 133: {
                // A rectangle and four corner brackets around a second, empty area.
                result = new Shape[]{createRectangle(0, 0, 23, 15), createPolygon(new int[]{29, 13, 21, 13, 21, 21, 23, 19, 23, 15, 27, 15}),
                        createPolygon(new int[]{51, 13, 58, 13, 58, 20, 56, 18, 56, 15, 53, 15}),
                        createPolygon(new int[]{21, 30, 21, 38, 28, 38, 26, 36, 23, 36, 23, 32}),
                        createPolygon(new int[]{51, 38, 58, 38, 58, 30, 56, 32, 56, 36, 53, 36})};
                centerShapes(result);
                break;
            }
            case 134: {
                // Circles and full bands; createArcRing(25, 22, 1, 0, 0, 360) subtracts a
                // zero-size circle, so it leaves a solid disc of radius 1.
                result = new Shape[]{createCircle(0.0F, 10.0F, 14.0F), createArcRing(11, 2, 2, 1, 0, 360), createCircle(16.0F, 13.0F, 8.0F),
                        createCircle(12.0F, 2.0F, 10.0F), createArcRing(22, 1, 2, 1, 0, 360), createArcRing(25, 22, 1, 0, 0, 360),
                        createCircle(1.0F, 11.0F, 12.0F), createCircle(17.0F, 14.0F, 6.0F), createCircle(13.0F, 3.0F, 8.0F)};
                centerShapes(result);
                break;
            }
            default:
                break;
        }
        // Only the default branch leaves result null.
        if (result != null) {
            return result;
        }
        // Id 1 always builds an array, so this fallback returns after one recursive call.
        return createShapes(1, homeTab);
    }

  /**
   * Returns the area of shape minus shape1 as a new path; neither input is changed, and without
   * overlap the result covers all of shape.
   */
  private static GeneralPath clipShape( Shape shape, Shape shape1 )
  {
    Area area = new Area( shape );
    area.subtract( new Area( shape1 ) );
    return new GeneralPath( area );
  }

  /**
   * Returns the union of the two shapes as one new path, so a shaft and its head fill one array
   * slot.
   */
  private static GeneralPath mergeShapes( Shape shape, Shape shape1 )
  {
    Area area = new Area( shape );
    area.add( new Area( shape1 ) );
    return new GeneralPath( area );
  }

  /**
   * Fixed item pairs for four (id, slot) combinations: (94,2), (95,2), (96,2) and (97,3), the same
   * slots where createShapes joins them. Any other pair gives null, which getPlacedShapes returns
   * unchanged.
   */
  private static Shape[] createItemShapes( int i, int j )
  {
    if( i == 94 &&  j == 2 )
      return new Shape[]{ createRectangle( 32, 0, 58, 8 ), createRectangle( 32, 12, 58, 20 ) };
    if( i == 95 &&  j == 2 )
      return new Shape[]{ createRectangle( 13, 13, 41, 21 ), createRectangle( 13, 23, 41, 31 ) };
    if( i == 96 &&  j == 2 )
      return new Shape[]{ createRoundRect( 34, 0, 58, 12, 4 ), createRoundRect( 34, 14, 58, 26, 4 ) };
    if( i == 97 &&  j == 3 )
      return new Shape[]{ createRoundRect( 34, 15, 57, 27, 4 ), createRoundRect( 34, 28, 57, 40, 4 ) };
    return null;
  }

  /**
   * Moves both item shapes by one vector chosen so the first shape's bounding-box corner lands on
   * the corner of the preset's shape at index j; the second keeps its offset from the first. For
   * (94, 2) the first rectangle's bounds start at (32,0), so a preset shape whose bounds start at
   * (40,10) moves both by (8,10). The preset must return at least j + 1 shapes.
   */
  public static Shape[] getPlacedShapes( JalsaLioPreset corefontbinder, int i, int j )
  {
    Shape ashape[] = createItemShapes( i, j );
    if( ashape == null )
      return null;
    // getBounds gives the integer box enclosing the shape; only its top-left corner is used.
    Rectangle rectangle = ashape[0].getBounds();
    int k = rectangle.x;
    int l = rectangle.y;
    Shape ashape1[] = corefontbinder.getShapes();
    rectangle = ashape1[j].getBounds();
    AffineTransform affinetransform = AffineTransform.getTranslateInstance( rectangle.x - k, rectangle.y - l );
    // createTransformedShape returns new shapes, so the pair from createItemShapes is not
    // modified.
    return new Shape[]{ affinetransform.createTransformedShape( ashape[0] ), affinetransform.createTransformedShape( ashape[1] ) };
  }

  /**
   * Appends every shape without connecting, so each stays a separate subpath of one GeneralPath
   * and the group occupies a single slot; an empty array yields an empty path.
   */
  private static GeneralPath joinShapes( Shape ashape[] )
  {
    GeneralPath generalpath = new GeneralPath();
    for( int i = 0; i < ashape.length; i++ )
      generalpath.append( ashape[i], false );

    return generalpath;
  }

  /**
   * A single open segment from (i, j) to (k, l).
   */
  private static GeneralPath createLine( int i, int j, int k, int l )
  {
    GeneralPath generalpath = new GeneralPath();
    generalpath.moveTo( i, j );
    generalpath.lineTo( k, l );
    return generalpath;
  }

  /**
   * Each inner array is a flat x,y list that starts its own open subpath: the first pair is a
   * moveTo and the rest are lineTo. Nothing is closed, so polylines stay lines, and an odd-length
   * inner array throws when l + 1 runs past its end.
   */
  private static GeneralPath createPolylines( int ai[][] )
  {
    int i = ai.length;
    GeneralPath generalpath = new GeneralPath();
    for( int j = 0; j < i; j++ )
    {
      int ai1[] = ai[j];
      int k = ai1.length;
      for( int l = 0; l < k; l += 2 )
      {
        int i1 = ai1[l];
        int j1 = ai1[l + 1];
        if( l == 0 )
          generalpath.moveTo( i1, j1 );
        else
          generalpath.lineTo( i1, j1 );
      }

    }

    return generalpath;
  }

  private static GeneralPath rotatePath( GeneralPath generalpath, double d )
  {
    // Converts degrees to radians; for example 60 becomes about 1.047.
    double d1 = ( d * 3.1415926535897931D ) / 180D;
    AffineTransform affinetransform = AffineTransform.getRotateInstance( d1 );
    // The rotation acts on a copy about the origin, so the input path is left unchanged.
    GeneralPath generalpath1 = new GeneralPath( generalpath );
    generalpath1.transform( affinetransform );
    return generalpath1;
  }

  /**
   * Builds a ring segment: a PIE wedge (type 2) of radius k centered on (i, j) from angle i1
   * sweeping j1, minus a full disc of radius l on the same center. For (19, 19, 20, 18, 90, -72)
   * it keeps the 2-unit band between radii 18 and 20 from 90 down to 18 degrees. With l of 0
   * nothing is removed and the whole wedge remains.
   */
  private static GeneralPath createArcRing( int i, int j, int k, int l, int i1, int j1 )
  {
    // The box corner is the center minus the radius, and its side is twice the radius.
    java.awt.geom.Arc2D.Float float1 = new java.awt.geom.Arc2D.Float( i - k, j - k, k * 2, k * 2, i1, j1, 2 );
    GeneralPath generalpath = new GeneralPath( float1 );
    java.awt.geom.Arc2D.Float float2 = new java.awt.geom.Arc2D.Float( i - l, j - l, l * 2, l * 2, 0.0F, 360F, 2 );
    GeneralPath generalpath1 = new GeneralPath( float2 );
    Area area = new Area( generalpath );
    area.subtract( new Area( generalpath1 ) );
    return new GeneralPath( area );
  }

  /**
   * Positions copies of the outline at each offset pair and centers the group.
   */
  private static Shape[] buildShapes( int ai[], int ai1[] )
  {
    return buildPositionedShapes( ai, ai1, true );
  }

  /**
   * Places one closed copy of the outline ai for each x,y pair in ai1 so that its first vertex
   * sits on that pair; flag decides whether the copies are centered as a group. ai1 needs an even
   * length, since each step reads a pair.
   */
  private static Shape[] buildPositionedShapes( int ai[], int ai1[], boolean flag )
  {
    int i = ai1.length;
    int j = i / 2;
    int ai2[][] = new int[j][];
    for( int i1 = 0; i1 < i; i1 += 2 )
    {
      int j1 = ai1[i1];
      int k1 = ai1[i1 + 1];
      // Every vertex moves by the same amount, so the outline keeps its shape.
      int ai3[] = offsetCoordinates( ai, j1, k1 );
      ai2[i1 / 2] = ai3;
    }

    Shape ashape[] = new Shape[j];
    // Polygons are built only after all coordinate lists exist, in the same order as the pairs.
    for( int l = 0; l < j; l++ )
      ashape[l] = createPolygon( ai2[l] );

    if( flag )
      centerShapes( ashape );
    return ashape;
  }

  // Moves the shapes so that their combined bounds sit in the middle of the canvas.
  private static void centerShapes( Shape ashape[] )
  {
    // The canvas size is read from ShapeRenderer's static fields at call time.
    int i = ShapeRenderer.iconWidth;
    int j = ShapeRenderer.iconHeight;
    GeneralPath generalpath = new GeneralPath();
    for( int k = 0; k < ashape.length; k++ )
      generalpath.append( ashape[k], false );

    // closePath adds no coordinates, so it does not change the bounds measured next.
    generalpath.closePath();
    Rectangle rectangle = generalpath.getBounds();
    int l = rectangle.x;
    int i1 = rectangle.y;
    int j1 = rectangle.width;
    int k1 = rectangle.height;
    // The shift puts the box's left edge at (iconWidth - width) / 2 with integer division. With an
    // illustrative canvas 60 wide and bounds starting at x 3 with width 55, dx = (60 - 55) / 2 - 3
    // = -1; odd leftover space leaves the extra unit on the right or bottom.
    translateShapes( ashape, ( ( i - j1 ) / 2 ) - l, ( ( j - k1 ) / 2 ) - i1 );
  }

  /**
   * Moves every slot in place by (i, j). Each slot must be a GeneralPath or the cast throws
   * ClassCastException, and any caller holding a reference to one of these shapes sees it moved.
   */
  private static void translateShapes( Shape ashape[], int i, int j )
  {
    AffineTransform affinetransform = AffineTransform.getTranslateInstance( i, j );
    for( int k = 0; k < ashape.length; k++ )
      ((GeneralPath)ashape[k]).transform( affinetransform );

  }

  /**
   * Takes opposite corners, not width and height: createRectangle(0, 0, 12, 5) spans 12 by 5. The
   * result is a closed four-vertex path, so it can be moved by translateShapes.
   */
  private static Shape createRectangle( int i, int j, int k, int l )
  {
    return createPolygon( new int[]{ i, j, k, j, k, l, i, l } );
  }

  /**
   * Also takes opposite corners and converts them to width k - i and height l - j; i1 is the
   * corner arc's width and height, a diameter, so 4 rounds each corner with radius 2.
   */
  private static Shape createRoundRect( int i, int j, int k, int l, int i1 )
  {
    java.awt.geom.RoundRectangle2D.Float float1 = new java.awt.geom.RoundRectangle2D.Float( i, j, k - i, l - j, i1, i1 );
    return new GeneralPath( float1 );
  }

  /**
   * Reads ai as x,y pairs with no shift and closes the outline.
   */
  private static Shape createPolygon( int ai[] )
  {
    return createOffsetPolygon( ai, 0, 0, true );
  }

  /**
   * Adds (i, j) to each pair, moves to the first point and draws lines to the rest; flag closes
   * the outline, and false leaves an open polyline. Two values give a lone point, and an odd
   * length throws when the missing y is read.
   */
  private static Shape createOffsetPolygon( int ai[], int i, int j, boolean flag )
  {
    int k = ai.length;
    GeneralPath generalpath = new GeneralPath();
    for( int l = 0; l < k; l += 2 )
    {
      int i1 = ai[l] + i;
      int j1 = ai[l + 1] + j;
      if( l == 0 )
        generalpath.moveTo( i1, j1 );
      else
        generalpath.lineTo( i1, j1 );
    }

    if( flag )
      generalpath.closePath();
    return generalpath;
  }

  /**
   * Returns a translated copy of the x,y list whose first vertex becomes (i, j): the shift is (i -
   * ai[0], j - ai[1]). A list starting at (0,3) with target (12,3) shifts every point by (12,0).
   * ai needs at least one pair.
   */
  private static int[] offsetCoordinates( int ai[], int i, int j )
  {
    int k = ai.length;
    int ai1[] = new int[k];
    int l = i - ai[0];
    int i1 = j - ai[1];
    for( int j1 = 0; j1 < k; j1 += 2 )
    {
      int k1 = ai[j1];
      int l1 = ai[j1 + 1];
      ai1[j1] = k1 + l;
      ai1[j1 + 1] = l1 + i1;
    }

    return ai1;
  }

  /**
   * Returns a new array holding the first array's elements then the second's; the shapes
   * themselves are shared, not copied.
   */
  private static Shape[] concatShapes( Shape ashape[], Shape ashape1[] )
  {
    int i = ashape.length;
    int j = ashape1.length;
    Shape ashape2[] = new Shape[i + j];
    for( int k = 0; k < i; k++ )
      ashape2[k] = ashape[k];

    int l = i;
    for( int i1 = 0; i1 < j; i1++ )
    {
      ashape2[l] = ashape1[i1];
      l++;
    }

    return ashape2;
  }

  /**
   * One translated clone of shape per offset pair.
   */
  private static Shape[] repeatShape( Shape shape, int ai[] )
  {
    return copyShapesAtOffsets( new Shape[]{ shape }, ai );
  }

  /**
   * One clone of shape moved by (i, j); the original stays where it is.
   */
  private static Shape copyShapeAt( Shape shape, int i, int j )
  {
    return repeatShape( shape, new int[]{ i, j } )[0];
  }

  /**
   * One clone of each shape, all moved by the same (i, j).
   */
  private static Shape[] copyShapesAt( Shape ashape[], int i, int j )
  {
    return copyShapesAtOffsets( ashape, new int[]{ i, j } );
  }

  /**
   * Output length is shapes times pairs. For each pair it clones the whole input and translates
   * the clones, appending them in input order, so {a, b} with offsets {0,0, 5,0} gives a, b, a
   * moved 5, b moved 5. Inputs are never moved, and any Shape may be passed because the clones are
   * GeneralPath.
   */
  private static Shape[] copyShapesAtOffsets( Shape ashape[], int ai[] )
  {
    int i = ashape.length;
    // Integer division drops an odd trailing value, so such a value is ignored rather than read.
    int j = ai.length / 2;
    int k = i * j;
    Shape ashape1[] = new Shape[k];
    int l = 0;
    int i1 = 0;
    while( l < k )
    {
      // A fresh clone set per pair keeps each copy independent of the others.
      Shape ashape2[] = cloneShapes( ashape );
      translateShapes( ashape2, ai[i1], ai[i1 + 1] );
      for( int j1 = 0; j1 < i; j1++ )
      {
        ashape1[l] = ashape2[j1];
        l++;
      }

      i1 += 2;
    }
    return ashape1;
  }

  /**
   * Copies each shape's geometry into a new GeneralPath, which also turns non-path shapes such as
   * Arc2D into paths translateShapes can cast.
   */
  private static Shape[] cloneShapes( Shape ashape[] )
  {
    int i = ashape.length;
    Shape[] ashape1 = new Shape[ i ];
    for( int j = 0; j < i; j++ )
      ashape1[j] = new GeneralPath( ashape[j] );

    return ashape1;
  }

  /**
   * (f, f1) is the top-left of the bounding square and f2 its diameter, not a center and radius;
   * type 0 is Arc2D.OPEN, and a 360-degree open arc traces a full circle. For example
   * createCircle(-9, -9, 18) is centered on the origin.
   */
  private static GeneralPath createCircle( float f, float f1, float f2 )
  {
    java.awt.geom.Arc2D.Float float1 = new java.awt.geom.Arc2D.Float( f, f1, f2, f2, 0.0F, 360F, 0 );
    return new GeneralPath( float1 );
  }
}
