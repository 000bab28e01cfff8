/*
 * Paints a border either as one rectangle, solid or textured, or as a frame built from two or
 * three cell rectangles, and reports the width and height it covers at a given scale. Callers set
 * the geometry with configure or with setSize and setCellBounds, add style, level and colors
 * through the setters, then call paint. The number of cells decides whether paint goes through
 * paintScaled and paintSingle or through the two- or three-cell painters. The cell painters first
 * turn cellBounds into scaled whole-pixel rectangles in the reused rects array, then fill the bars
 * of the chosen style; level 20 or 21 hands two-cell frames to paintFills for per-part colors.
 * paintSingle and the styled painters save the graphics color and set it back before returning,
 * and the pixel measure methods follow the same cell rounding as the painters.
 */
package app.draw.pattern;

import ext.awt.api.export.OutputDevice;

import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.file.print.LineChain;

import app.text.layout3.LayoutUtils;
import g.x.b.OfdExporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import static emo.ebeans.UIConstants.WINDOW_FONTCOLOR;

/**
 * Holds one border's geometry, colors and pattern settings; Cloneable, with the shallow copy
 * described at clone.
 */
public class BorderPainter implements Cloneable {

    /**
     * Size used by the single-rectangle path when no cells are set; measureWidth and measureHeight
     * also return it as is at scale 1.
     */
    protected float width;
    protected float height;
    /**
     * Color for solid and cell fills; null falls back to WINDOW_FONTCOLOR there, while the texture
     * path passes the field to PatternFactory unchanged.
     */
    private java.awt.Color color;
    /**
     * Cell rectangles in unscaled units; painting uses only their sizes and the gaps between
     * consecutive cells, each turned into whole pixels of at least 1.
     */
    private java.awt.geom.Rectangle2D.Float[] cellBounds;
    /**
     * Per-part colors used by paintFills; when non-null, each array needs entries up to index 2,
     * since the styles read lineColors 0 to 2 and fillColors 0 to 2.
     */
    private java.awt.Color[] lineColors;
    private java.awt.Color[] fillColors;
    /**
     * Mirror of cellBounds.length, 0 when it is null; setCellBounds and configure keep it in step,
     * and paint and the measure methods read it.
     */
    private int segmentCount;
    /**
     * Layout selector for the cell painters, cases 0 to 10; any other value draws no bars. The
     * texture path in paintSingle passes style + 4.
     */
    private int style;
    /**
     * Pattern level: 64 and above paints a texture instead of a solid fill, and 20 or 21 makes the
     * two-cell path use the per-part colors.
     */
    private int level;
    /**
     * Scratch rectangles reused across paints; allocated on the first two- or three-cell paint
     * with that many entries and cleared only by reset.
     */
    private Rectangle[] rects;

    /**
     * Does not touch cellBounds, so this size is painted only while segmentCount is 0.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setColor(java.awt.Color c) {
        color = c;
    }

    /**
     * Stores the array itself, so later changes to its rectangles show in the next paint or
     * measure; segmentCount follows its length.
     */
    public void setCellBounds(java.awt.geom.Rectangle2D.Float[] cb) {
        segmentCount = 0;
        cellBounds = cb;
        if (cellBounds != null) {
            segmentCount = cellBounds.length;
        }
    }

    /**
     * Keeps references to both arrays; paintFills may overwrite their entries with black in render
     * mode 2.
     */
    public void setColors(java.awt.Color[] lineColor, java.awt.Color[] fillColor) {
        lineColors = lineColor;
        fillColors = fillColor;
    }

    /**
     * Sets geometry, style and color in one call; level, the per-part colors and the rects cache
     * keep their old values, so use reset first for a fresh state.
     */
    public void configure(float w, float h, int style, java.awt.Color color,
                          java.awt.geom.Rectangle2D.Float[] cellBounds) {
        segmentCount = 0;
        this.cellBounds = cellBounds;
        if (cellBounds != null) {
            segmentCount = cellBounds.length;
        }
        this.color = color;
        this.style = style;
        width = w;
        height = h;
    }

    /**
     * Chooses a path by segmentCount: 2 and 3 go to the cell painters, 0 with a positive size goes
     * to paintScaled, and any other count, or 0 with an empty size, draws nothing. x and y are
     * unscaled and s scales both positions and sizes.
     */
    public void paint(java.awt.Graphics g, float x, float y, float s, boolean b) {
        if (segmentCount == 2) {
            // The cache is built once; its length is fixed by the count seen on this first call
            // until reset clears it.
            if (rects == null) {
                rects = new Rectangle[2];
                for (int i = 0; i < 2; i++)
                    rects[i] = new Rectangle();
            }
            paintTwoCells(g, x, y, s, b);
        } else if (segmentCount == 3) {
            if (rects == null) {
                rects = new Rectangle[3];
                for (int i = 0; i < 3; i++)
                    rects[i] = new Rectangle();
            }
            paintThreeCells(g, x, y, s, b);
        } else if (segmentCount == 0 && width > 0 && height > 0) {
            Graphics2D g2 = (Graphics2D) g;

            // For graphics that OfdExporter.isOfdGraphics accepts, only textured levels (64 and
            // up) are painted here and solid fills are skipped; any other graphics paints both
            // kinds.
            if (!OfdExporter.isOfdGraphics(g2) || level >= 64) {
                paintScaled(g, x, y, s, b);
            }
        }
    }

    /**
     * Scales position and size by s and keeps both sizes at least 1 unit so a thin border still
     * shows; for example s = 0.5 with width 1.5 gives 0.75, raised to 1.
     */
    private void paintScaled(java.awt.Graphics g, float x, float y, float s, boolean b) {
        // Comparing s * 1000 as an int treats any s from 1.0 up to just under 1.001 as unscaled,
        // so those values pass the raw position and size through.
        if ((int) (s * 1000) != 1000) {
            float xs = x * s;
            float ys = y * s;
            float ws = width * s;
            float hs = height * s;

            if (ws < 1)
                ws = 1;
            if (hs < 1)
                hs = 1;
            paintSingle(g, xs, ys, ws, hs, b);
        } else
            paintSingle(g, x, y, width, height, b);
    }

    /**
     * Fills one w by h rectangle at x, y with sizes rounded to whole pixels of at least 1; the
     * fill is a texture for level 64 and up and a snapped solid rectangle otherwise.
     */
    private void paintSingle(Graphics g, float x, float y, float w, float h, boolean b) {
        // The caller's color is saved here and put back on both exits, so the border color does
        // not carry into later drawing.
        java.awt.Color cc = g.getColor();
        // render mode 2 paints in black
        if (g instanceof FontConfig) {
            if (((FontConfig) g).getRenderMode() == 2) {
                g.setColor(Color.BLACK);
            } else {
                g.setColor(color == null ? WINDOW_FONTCOLOR : color);
            }
        } else {
            g.setColor(color == null ? WINDOW_FONTCOLOR : color);
        }
        // Adding 0.5 before the int cast rounds to the nearest pixel for these positive sizes,
        // e.g. 2.5 becomes 3 and 2.4 becomes 2.
        int nw = (int) (w + 0.5f);
        int nh = (int) (h + 0.5f);
        if (nw < 1)
            nw = 1;
        if (nh < 1)
            nh = 1;
        if (level >= 64) {

            Graphics2D g2 = (java.awt.Graphics2D) g;
            // Render mode and paint state are read only from FontConfig graphics; for others
            // font_ss stays 0, so the texture takes the field color.
            int font_ss = 0;
            boolean qb = false;
            if (g instanceof FontConfig) {
                font_ss = ((FontConfig) g2).getRenderMode();
                qb = ((FontConfig) g2).getPaintState();
                ((FontConfig) g2).setPaintState(false);
            }

            // The texture takes the field color only in render mode 0 and black in any other mode,
            // unlike the setColor choice above, which turns black only in mode 2.
            java.awt.TexturePaint texture = PatternFactory.createTexturePaint(level, style + 4,
                    font_ss == 0 ? color : java.awt.Color.black, false, nw, nw);

            // With no texture, the saved color is put back and nothing is drawn.
            if (texture == null) {
                g.setColor(cc);
                return;
            }

            // Paint and transform are saved before the texture fill and set back after it, so the
            // caller's graphics state is unchanged on this path.
            java.awt.Paint old = g2.getPaint();
            g2.setPaint(texture);
            java.awt.geom.AffineTransform at = g2.getTransform();
            // Translating to the truncated origin lets both the plain fill and the LineChain clip
            // start at 0,0.
            g2.translate((int) x, (int) y);
            // LineChain.enabled picks between a plain fillRect and LineChain.fill with a clip of
            // the same nw by nh size.
            if (!LineChain.enabled) {
                g.fillRect(0, 0, nw, nh);
            } else {
                java.awt.Rectangle clip = new Rectangle(0, 0, nw, nh);

                // forceMode is set only for pooled graphics whose target is an OutputDevice that
                // reports no support, and it is cleared right after the fill so it does not affect
                // later LineChain calls.
                if (g2 instanceof PooledGraphics && ((FontConfig) g2).getTarget() instanceof OutputDevice
                        && !OutputDevice.isSupported()) {
                    LineChain.forceMode = true;
                }
                LineChain.fill(g2, clip);
                LineChain.forceMode = false;
            }
            // Paint state goes back to the value saved in qb before the fill.
            if (g instanceof FontConfig) {
                ((FontConfig) g2).setPaintState(qb);
            }
            g2.setTransform(at);
            g2.setPaint(old);
        } else {
            // Levels below 64 paint a solid rectangle in the color chosen above; b is passed to
            // LayoutUtils.fillRectSnapped unchanged.
            LayoutUtils.fillRectSnapped(g, x, y, nw, nh, b);
        }
        g.setColor(cc);
    }

    /**
     * Turns the two cells into pixel rectangles: rects[0] sits at the origin and rects[1] after
     * it, so the frame's full size is the far corner of rects[1]. For example at s = 1 with
     * cellBounds (0,0,2,2) and (5,5,1,1), rects[1] becomes x 5, y 5, width 1, height 1, giving w =
     * h = 6.
     */
    private void paintTwoCells(Graphics g, float x, float y, float s, boolean b) {

        // Only the origin is scaled here; cell sizes and gaps are scaled one by one in the loop.
        x *= s;
        y *= s;
        for (int i = 0; i < 2; i++) {
            // Each size is rounded to whole pixels with a floor of 1 so a thin line still paints.
            rects[i].setRect(0, 0, (int) (cellBounds[i].width * s + 0.5f), (int) (cellBounds[i].height * s + 0.5f));
            if (rects[i].width < 1)
                rects[i].width = 1;
            if (rects[i].height < 1)
                rects[i].height = 1;
            if (i > 0) {
                // The gap before cell 1 is cellBounds[1].x minus cellBounds[0].width, without
                // subtracting cellBounds[0].x; it is rounded and kept at least 1, so rects[1]
                // starts at least one pixel past rects[0].
                int dest = (int) ((cellBounds[i].x - cellBounds[0].width) * s + 0.5f);
                if (dest < 1)
                    dest = 1;
                rects[i].x = dest + rects[0].width;
                dest = (int) ((cellBounds[i].y - cellBounds[0].height) * s + 0.5f);
                if (dest < 1)
                    dest = 1;
                rects[i].y = dest + rects[0].height;
            }
        }
        paintTwoCellsStyled(g, x, y, rects[1].x + rects[1].width, rects[1].y + rects[1].height, rects, b);
    }

    /**
     * Each style case fills a set of bars whose thickness comes from rects[0] or rects[1] and
     * whose length reaches w or h; for example style 4 paints two full-height columns and style 5
     * two full-width rows. Styles outside 0 to 10 fill nothing.
     */
    private void paintTwoCellsStyled(Graphics g, float x, float y, float w, float h, Rectangle[] rects, boolean b) {
        java.awt.Color cc = g.getColor();
        if (g instanceof FontConfig) {
            if (((FontConfig) g).getRenderMode() == 2) {
                g.setColor(Color.BLACK);
            } else {
                g.setColor(color == null ? WINDOW_FONTCOLOR : color);
            }
        } else {
            g.setColor(color == null ? WINDOW_FONTCOLOR : color);
        }
        // only levels 20 and 21 are painted with the per-part colors
        int level = this.level >= 22 ? 0 : this.level;
        // Because levels 22 and up become 0, this branch is taken only for 20 and 21; paintFills
        // then sets its own colors over the one chosen above.
        if (level >= 20) {
            paintFills((java.awt.Graphics2D) g, x, y, w, h, rects);
        } else
            switch (style) {
                // Style 0: a full-height bar of cell 0's width, a top bar of cell 0's height from
                // there to w, and cell 1's own block.
                case 0:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[0].width, y, w - rects[0].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y,
                            rects[1].width, rects[1].height, b);
                    break;
                // Style 1: a full-width top bar, a bar of cell 1's width from below it to the
                // bottom, and a block of cell 0's width in cell 1's row.
                case 1:
                    LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[0].height,
                            rects[1].width, rects[1].height + rects[1].y - rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, rects[0].width, rects[1].height, b);
                    break;
                // Style 2: a full-height left bar, a bar in cell 1's row from cell 0's right edge
                // to w, and a block in cell 1's column within cell 0's row.
                case 2:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[0].width, y + rects[1].y,
                            rects[1].width + rects[1].x - rects[0].width, rects[1].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[0].height, b);
                    break;
                // Style 3: a top-left block of cell 0's size, a full-width bar in cell 1's row,
                // and a bar in cell 1's column from the top down to that row.
                case 3:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[1].y, b);
                    break;
                case 4:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                    break;
                case 5:
                    LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                    break;
                // Style 6: a full-width top bar plus blocks in cell 1's row under cell 0's column
                // and cell 1's column.
                case 6:
                    LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, rects[0].width, rects[1].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y,
                            rects[1].width, rects[1].height, b);
                    break;
                // Style 7: a full-height left bar plus blocks in cell 1's column in both rows.
                case 7:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y,
                            rects[1].width, rects[1].height, b);
                    break;
                // Style 8: blocks in cell 0's column in both rows and a full-height bar in cell
                // 1's column.
                case 8:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, rects[0].width, rects[1].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                    break;
                // Style 9: blocks in cell 0's row in both columns and a full-width bar in cell 1's
                // row.
                case 9:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                    break;
                // Style 10: only the four corner blocks, one for each pairing of the two columns
                // and two rows.
                case 10:
                    LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[0].height, b);
                    LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, rects[0].width, rects[1].height, b);
                    LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y, rects[1].width, rects[1].height, b);
                    break;
            }
        g.setColor(cc);
    }

    /**
     * Paints the two-cell layouts with per-part colors, using int-cast coordinates and plain
     * fillRect, so no snapping applies here. For example in style 4 lineColors[0] fills cell 0's
     * column, [1] the gap between the columns and [2] cell 1's column; a null array or entry falls
     * back to WINDOW_FONTCOLOR. The parts inside the level < 22 checks lie in the gap bands.
     */
    public void paintFills(Graphics2D g, float x, float y, float w, float h, Rectangle[] rects) {
        // Render mode 2 overwrites every entry of both arrays with black in place, so those
        // entries stay black for later calls and for any other holder of the arrays.
        if (g instanceof FontConfig && ((FontConfig) g).getRenderMode() == 2) {
            for (int i = 0; lineColors != null && i < lineColors.length; i++) {
                lineColors[i] = Color.BLACK;
            }
            for (int i = 0; fillColors != null && i < fillColors.length; i++) {
                fillColors[i] = Color.BLACK;
            }
        }
        // Reached from paintTwoCellsStyled the level is 20 or 21, so the level < 22 blocks always
        // run on that route; the check matters only for direct callers with higher levels.
        switch (style) {
            // Style 0: fillColors[0] for the full-height left bar, then the top row, the gap row
            // and the gap column, and lineColors[2] for cell 1's block.
            case 0:
                g.setColor(fillColors != null && fillColors[0] != null ? fillColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, (int) h);
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[0].width, (int) y, rects[1].width + rects[1].x - rects[0].width, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[0].height, rects[1].width + rects[1].x - rects[0].width,
                            rects[1].y - rects[0].height);
                    g.setColor(fillColors != null && fillColors[1] != null ? fillColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[1].y,
                            rects[1].x - rects[0].width, rects[1].height);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y + rects[1].y,
                        rects[1].width, rects[1].height);
                break;
            case 1:
                g.setColor(fillColors != null && fillColors[2] != null ? fillColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y + rects[0].height,
                        rects[1].width, rects[1].height + rects[1].y - rects[0].height);
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, (int) w, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, rects[1].x, rects[1].y - rects[0].height);
                    g.setColor(fillColors != null && fillColors[1] != null ? fillColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[1].y,
                            rects[1].x - rects[0].width, rects[1].height);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, rects[0].width, rects[1].height);
                break;
            case 2:
                g.setColor(fillColors != null && fillColors[0] != null ? fillColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, (int) h);
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[0].width, (int) y + rects[1].y,
                        (int) w - rects[0].width, rects[1].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[0].height, (int) w - rects[0].width
                            , rects[1].y - rects[0].height);
                    g.setColor(fillColors != null && fillColors[1] != null ? fillColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, rects[0].height);
                }
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, rects[0].height);
                break;
            // Style 3 ends with a full-height bar in cell 1's column in fillColors[2]; the earlier
            // bars stop at rects[1].x, short of that column.
            case 3:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, rects[1].x, rects[1].y - rects[0].height);
                    g.setColor(fillColors != null && fillColors[1] != null ? fillColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, rects[0].height);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, rects[1].x, rects[1].height);
                g.setColor(fillColors != null && fillColors[2] != null ? fillColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, (int) h);
                break;
            case 4:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, (int) h);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, (int) h);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, (int) h);
                break;
            case 5:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, (int) w, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, (int) w, rects[1].y - rects[0].height);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, (int) w, rects[1].height);
                break;
            case 6:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, (int) w, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, (int) w, rects[1].y - rects[0].height);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[1].y,
                            rects[1].x - rects[0].width, rects[1].height);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, rects[0].width, rects[1].height);
                g.fillRect((int) x + rects[1].x, (int) y + rects[1].y,
                        rects[1].width, rects[1].height);
                break;
            case 7:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, (int) h);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x + rects[1].x, (int) y + rects[0].height,
                            rects[1].width, rects[1].y - rects[0].height);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, (int) h);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y + rects[1].y,
                        rects[1].width, rects[1].height);
                break;
            case 8:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, rects[0].height);
                g.fillRect((int) x, (int) y + rects[1].y, rects[0].width, rects[1].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, rects[1].width, rects[1].y - rects[0].height);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, (int) h);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, (int) h);
                break;
            case 9:
                g.setColor(lineColors != null && lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, rects[0].height);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, (int) w, rects[1].y - rects[0].height);
                    // Width and height are taken as differences of truncated ends, so the block
                    // runs exactly between the truncated edges; e.g. x = 0.6, rects[0].width 2, w
                    // 10, rects[1].width 1 gives start 2, end 9, width 7.
                    g.fillRect((int) (x + rects[0].width), (int) y, (int) (w - rects[1].width + x) - (int) (x + rects[0].width), (int) (rects[0].height + y) - (int) y);
                }
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, (int) w, rects[1].height);
                break;
            case 10:
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y, rects[0].width, rects[0].height);
                g.fillRect((int) x + rects[1].x, (int) y, rects[1].width, rects[0].height);
                if (this.level < 22) {
                    g.setColor(lineColors != null && lineColors[1] != null ? lineColors[1] : WINDOW_FONTCOLOR);
                    g.fillRect((int) x, (int) y + rects[0].height, (int) w, rects[1].y - rects[0].height);
                    g.fillRect((int) x + rects[0].width, (int) y, rects[1].x - rects[0].width, rects[0].height);
                    g.fillRect((int) x + rects[0].width, (int) y + rects[1].y, rects[1].x - rects[0].width, rects[1].height);
                }
                // The bottom-left corner block takes lineColors[0], the same as the top-left one.
                g.setColor(lineColors != null && lineColors[0] != null ? lineColors[0] : WINDOW_FONTCOLOR);
                g.fillRect((int) x, (int) y + rects[1].y, rects[0].width, rects[1].height);
                g.setColor(lineColors != null && lineColors[2] != null ? lineColors[2] : WINDOW_FONTCOLOR);
                g.fillRect((int) x + rects[1].x, (int) y + rects[1].y, rects[1].width, rects[1].height);
                break;
        }
    }

    /**
     * Lays out three cells in a chain: each gap is measured from the previous cell's far edge,
     * rounded with a floor of 1, and added to the previous rectangle's pixel end. For example at s
     * = 1 with x spans 0–2, 4–5 and 7–9 the rectangles start at 0, 4 and 7, and w = 9.
     */
    private void paintThreeCells(Graphics g, float x, float y, float s, boolean b) {

        x *= s;
        y *= s;
        for (int i = 0; i < 3; i++) {
            rects[i].setRect(0, 0, (int) (cellBounds[i].width * s + 0.5f), (int) (cellBounds[i].height * s + 0.5f));
            if (rects[i].width < 1)
                rects[i].width = 1;
            if (rects[i].height < 1)
                rects[i].height = 1;
            if (i > 0) {
                int dest = (int) ((cellBounds[i].x - cellBounds[i - 1].x - cellBounds[i - 1].width) * s + 0.5f);
                if (dest < 1)
                    dest = 1;
                // Building on the previous rectangle's pixel end makes w the sum of rounded widths
                // and gaps, the same total measureWidthPixels returns.
                rects[i].x = dest + rects[i - 1].x + rects[i - 1].width;
                dest = (int) ((cellBounds[i].y - cellBounds[i - 1].y - cellBounds[i - 1].height) * s + 0.5f);
                if (dest < 1)
                    dest = 1;
                rects[i].y = dest + rects[i - 1].y + rects[i - 1].height;
            }
        }
        paintThreeCellsStyled(g, x, y, rects[2].x + rects[2].width, rects[2].y + rects[2].height, rects, b);

    }

    /**
     * Fills the bars of a three-cell frame for the current style; level is not read, so three-cell
     * frames always use the single color. Style 4 paints three full-height columns and style 5
     * three full-width rows, and styles outside 0 to 10 draw nothing.
     */
    private void paintThreeCellsStyled(Graphics g, float x, float y, float w, float h, Rectangle[] rects, boolean b) {
        java.awt.Color cc = g.getColor();
        if (g instanceof FontConfig) {
            if (((FontConfig) g).getRenderMode() == 2) {
                g.setColor(Color.BLACK);
            } else {
                g.setColor(color == null ? WINDOW_FONTCOLOR : color);
            }
        } else {
            g.setColor(color == null ? WINDOW_FONTCOLOR : color);
        }
        switch (style) {
            case 0:
                LayoutUtils.fillRectSnapped(g, x + rects[0].width, y, w - rects[0].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x + rects[1].width, y + rects[1].y,
                        rects[1].x, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y,
                        rects[1].width, h - rects[1].y, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y + rects[2].y,
                        rects[2].width, rects[2].height, b);
                break;
            case 1:
                LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y,
                        rects[1].x + rects[1].width, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y,
                        rects[0].width, rects[2].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y + rects[0].height,
                        rects[2].width, h - rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y + rects[1].height,
                        rects[1].width, h - rects[1].y - rects[1].height, b);
                break;
            case 2:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width,
                        rects[1].y + rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x + rects[1].width, y + rects[1].y,
                        w - rects[1].x - rects[1].width, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[0].width, y + rects[2].y,
                        w - rects[0].width, rects[2].height, b);
                break;
            case 3:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y,
                        rects[1].x + rects[1].width, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, w, rects[2].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, rects[1].y, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, h - rects[2].height, b);
                break;
            case 4:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, h, b);
                break;
            case 5:
                LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, w, rects[2].height, b);
                break;
            case 6:
                LayoutUtils.fillRectSnapped(g, x, y, w, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, rects[0].width, rects[2].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y + rects[1].y + rects[1].height,
                        rects[1].width, h - rects[1].y - rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y + rects[2].y,
                        rects[2].width, rects[2].height, b);
                break;
            case 7:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x + rects[1].width, y + rects[1].y,
                        w - rects[1].x - rects[1].width, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y + rects[2].y,
                        rects[2].width, rects[2].height, b);
                break;
            case 8:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, h, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y,
                        rects[1].x, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, rects[0].width, rects[2].height, b);
                break;
            case 9:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width,
                        rects[1].y, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width,
                        rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y, w, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, w, rects[2].height, b);
                break;
            // Style 10 paints four corner blocks and a cross through cell 1: a full-height column
            // and its row on both sides of that column.
            case 10:
                LayoutUtils.fillRectSnapped(g, x, y, rects[0].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x, y, rects[1].width, h, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y, rects[2].width, rects[0].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[1].y,
                        rects[1].x, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[1].x + rects[1].width, y + rects[1].y,
                        w - rects[1].x - rects[1].width, rects[1].height, b);
                LayoutUtils.fillRectSnapped(g, x, y + rects[2].y, rects[0].width, rects[2].height, b);
                LayoutUtils.fillRectSnapped(g, x + rects[2].x, y + rects[2].y,
                        rects[2].width, rects[2].height, b);
                break;
        }
        g.setColor(cc);
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares cellBounds, both color arrays and
     * the rects cache with this painter; replace those arrays rather than edit them to change one
     * painter alone. Returns null if cloning fails.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * At s == 1 returns the stored width as is; otherwise, with cells, sums scaled cell widths and
     * the gaps from each cell's left edge back to the previous cell's right edge, and without
     * cells returns width * s. For example cells at x 0 width 2 and x 5 width 1 at s = 2 give 4 +
     * 2 + 6 = 12.
     */
    public float measureWidth(float s) {
        if (s == 1)
            return width;
        float nw = 0;

        // The loop also runs when width is not positive or is NaN; with no cells it then returns
        // 0.
        if (segmentCount != 0 || !(width > 0)) {
            for (int i = 0; i < segmentCount; i++) {
                nw = nw + cellBounds[i].width * s;
                if (i > 0)
                    nw = nw + (cellBounds[i].x - cellBounds[i - 1].x - cellBounds[i - 1].width) * s;
            }
        } else
            nw = width * s;
        return nw;
    }

    /**
     * Whole-pixel width with the cell painters' rounding and floor of 1: for three cells it equals
     * paintThreeCells's w, and for two cells it equals paintTwoCells's w when cellBounds[0].x is
     * 0. E.g. s = 0.5 with two 1-wide cells 1 apart gives 1 + 1 + 1 = 3.
     */
    public float measureWidthPixels(float s) {
        int nw = 0;

        if (segmentCount != 0 || !(width > 0)) {
            for (int i = 0; i < segmentCount; i++) {
                int w = (int) (cellBounds[i].width * s + 0.5f);
                if (w < 1)
                    w = 1;
                nw += w;
                if (i > 0) {
                    int dest = (int) ((cellBounds[i].x - cellBounds[i - 1].x - cellBounds[i - 1].width) * s + 0.5f);
                    if (dest < 1)
                        dest = 1;
                    nw += dest;
                }
            }
        } else {
            // Without cells, width * s is rounded with a floor of 1, the same as paintSingle's
            // rounding of the scaled width.
            nw = (int) (width * s + 0.5f);
            if (nw < 1)
                nw = 1;
        }
        return nw;
    }

    /**
     * Height counterpart of measureWidth, using y positions and heights; at s == 1 it returns the
     * stored height even when cells are set.
     */
    public float measureHeight(float s) {
        if (s == 1)
            return height;
        float nh = 0;

        if (segmentCount != 0 || !(height > 0)) {
            for (int i = 0; i < segmentCount; i++) {
                nh = nh + cellBounds[i].height * s;
                if (i > 0)
                    nh = nh + (cellBounds[i].y - cellBounds[i - 1].y - cellBounds[i - 1].height) * s;
            }
        } else
            nh = height * s;
        return nh;
    }

    /**
     * Height counterpart of measureWidthPixels; for three cells it equals the h that
     * paintThreeCells passes on, and with no cells and a non-positive height it returns 0.
     */
    public float measureHeightPixels(float s) {
        int nh = 0;

        if (segmentCount != 0 || !(height > 0)) {
            for (int i = 0; i < segmentCount; i++) {
                int h = (int) (cellBounds[i].height * s + 0.5f);
                if (h < 1)
                    h = 1;
                nh += h;
                if (i > 0) {
                    int dest = (int) ((cellBounds[i].y - cellBounds[i - 1].y - cellBounds[i - 1].height) * s + 0.5f);
                    if (dest < 1)
                        dest = 1;
                    nh += dest;
                }
            }
        } else {
            nh = (int) (height * s + 0.5f);
            if (nh < 1)
                nh = 1;
        }
        return nh;
    }

    /**
     * Read only at paint time, so a change takes effect on the next paint.
     */
    public void setLevel(int l) {
        level = l;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int s) {
        style = s;
    }

    /**
     * Returns to the freshly built state; clearing rects lets the next paint size it for the new
     * segment count.
     */
    public void reset() {
        width = height = 0;
        color = null;
        cellBounds = null;
        lineColors = fillColors = null;
        segmentCount = style = level = 0;
        rects = null;
    }
}
