/*
 * Paints a small 5×5 table preview for one of the numbered styles 0–104 and serves both as a Swing
 * panel, which sizes itself and shows a tooltip, and as an Icon, which draws the preview.
 * paintIcon maps each block of seven styles to one fill helper and one edge helper and runs each
 * over all 25 cells. Most helpers reload the shared flags array from
 * BorderApplier.getDefaultFormat(cellState) and treat an entry equal to 2 as switching on a
 * variant: entries 1, 2, 4 and 5 mostly act on row 0, row 4, column 0 and column 4, and entries 3
 * and 6 on alternating rows and columns. Colours come from five palette helpers indexed by style %
 * 7. A disabled component routes every colour through grayLevel and ColorUtil.getColor.
 */
package app.layout.align;

import game.commonkit.ColorUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.TextEditor;

import app.doc.model.DocumentModel;

import ui.metrics.DialogLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JPanel;

public class BinderImpl extends JPanel implements Icon {

    /**
     * Filled from the first element of the constructor's options array when that array is
     * non-null. Because of the cast, a non-String first element throws ClassCastException, and an
     * empty array throws ArrayIndexOutOfBoundsException. getTooltip returns the value unchanged.
     */
    private String tooltip;
    /**
     * Only stored and handed back by getHost; none of the drawing code in this class reads it.
     */
    private AppContext2 host;
    /**
     * Read on every paint: paintIcon checks model.getDocument() and draws nothing while it returns
     * null, so a preview appears only once the model holds a document.
     */
    private DocumentModel model;

    /**
     * Selects the preview. paintIcon accepts 0–104 in blocks of seven, and the palette helpers use
     * style % 7 as the colour slot inside a block; for example, style 38 lies in block 35–41 and
     * uses slot 38 % 7 = 3. A value outside 0–104 matches no branch in paintIcon, so nothing is
     * drawn.
     */
    private int style;
    /**
     * Passed to BorderApplier.getDefaultFormat by nearly every cell helper, so the format it
     * carries at paint time decides which flag-driven variants appear. getState returns this same
     * object.
     */
    private TextEditor cellState;

    /**
     * Scratch array shared by all helpers and replaced on each BorderApplier.getDefaultFormat
     * call, so its contents always belong to the cell most recently drawn. The shown code reads
     * indexes 1 to 6 and compares each with 2. An array shorter than seven entries throws
     * ArrayIndexOutOfBoundsException as soon as an index past its end is read.
     */
    private int[] flags;

    /**
     * Stores the collaborators, sets the tooltip and a fixed preferred size, and turns off opacity
     * so the parent's background shows around and beneath the painted preview. options may be
     * null, in which case the tooltip stays null.
     */
    public BinderImpl(AppContext2 host, Object[] options, DocumentModel model, int style, TextEditor state) {
        this.host = host;
        if (options != null) {
            tooltip = (String) options[0];
        }
        // Runs even when options was null; Swing treats null tooltip text as no tooltip, so the
        // panel then shows none.
        setToolTipText(tooltip);
        setOpaque(false);

        // The preferred size subtracts DPIAdjust(5) from the width and DPIAdjust(6) from the
        // height. getIconWidth and getIconHeight both subtract DPIAdjust(7), so the panel and the
        // icon use different margins on each axis.
        setPreferredSize(new Dimension(DialogLayout.itemWidth - UIConstants.DPIAdjust(5),
                DialogLayout.itemHeight - UIConstants.DPIAdjust(6)));

        // style is stored as given and not range-checked here; paintIcon alone decides which
        // values produce a drawing. model and state are dereferenced later, by paintIcon and the
        // cell helpers.
        this.style = style;
        this.model = model;
        this.cellState = state;
    }

    // Each range of seven styles draws a 5x5 preview grid: cell fills first, then the borders on top.
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Returns before any drawing when the model holds no document, leaving the area
        // transparent because the panel is non-opaque.
        if (model.getDocument() == null) return;

        // Both offsets come from DPIAdjust(4), so the cell at (row, col) starts at (offsetX +
        // col·cellWidth, offsetY + row·cellHeight). For example, row 1, column 2 starts at
        // (offsetX + 2·cellWidth, offsetY + cellHeight), and the grid spans 5·cellWidth by
        // 5·cellHeight.
        int offsetX = UIConstants.DPIAdjust(4);
        int offsetY = UIConstants.DPIAdjust(4);

        // Styles 0–6: drawCellLightGrid fills each cell either white or with the fixed (242, 242,
        // 242), then drawBorderOutline adds lines whose colour depends on the exact style. Both
        // helpers get c.isEnabled() for every cell, so enabled and disabled previews share a
        // layout and differ only in colour.
        if (style >= 0 && style <= 6) {
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellLightGrid(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            // The edge pass starts only after all 25 fills. A cell's right or bottom edge lies on
            // the first pixel column or row of its neighbour, so the neighbour's fillRect would
            // paint over it if fills and edges were interleaved.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawBorderOutline(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 7 && style <= 13) {
            // Styles 7–13: drawCellPlain leaves every cell white with a black dash, so all
            // variation comes from drawDiagonalCell's softFillColor outlines; for example, style
            // 10 uses slot 10 % 7 = 3.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellPlain(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawDiagonalCell(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 14 && style <= 20) {
            // Styles 14–20: drawCellTopShade bands rows or columns with lightFillColor, and
            // drawCellEdgeTop draws horizontal rules and inner verticals in softFillColor.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellTopShade(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellEdgeTop(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 21 && style <= 27) {
            // Styles 21–27: drawCellLeftShade bands the cells and whitens the flagged outer rows
            // and columns. drawCellCorner then outlines each cell in softFillColor and whitens the
            // outer sides of those same rows and columns.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellLeftShade(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellCorner(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 28 && style <= 34) {
            // Styles 28–34: drawCellHeaderTop can fill row 0 with accentFillColor and give it a
            // white dash. drawCellDoubleTop outlines each cell in softFillColor and, under flags,
            // frames row 0 and thickens the top of row 4 in the accent colour.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellHeaderTop(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellDoubleTop(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 35 && style <= 41) {
            // Styles 35–41 are the only ones for which lightAccentColor changes its input.
            // drawCellInnerBorder uses it for bands on a lightFillColor base, then
            // drawCellSideLines boxes cells in white, or in the accent colour for flagged outer
            // rows.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellInnerBorder(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellSideLines(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 42 && style <= 48) {
            // Styles 42–48: drawCellOuterBorder bands with lightFillColor and writes its dash in
            // darkAccentColor. drawCellOpenBox repeats drawDiagonalCell's softFillColor outline
            // logic for this range.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellOuterBorder(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellOpenBox(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 49 && style <= 55) {
            // Styles 49–55: drawCellBottomBorder uses drawCellLeftShade's fill rules with a
            // darkAccentColor dash, and drawCellRightSide repeats drawCellCorner's outline logic.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellBottomBorder(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellRightSide(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 56 && style <= 62) {
            // Styles 56–62: drawCellRightBorder bands with lightFillColor. drawCellThinEdges draws
            // nothing unless flags[1] or flags[2] is 2, in which case it adds a single rule above
            // row 1 or above row 4.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellRightBorder(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellThinEdges(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 63 && style <= 69) {
            // Styles 63–69: drawCellFrame shares drawCellRightBorder's fill rules, and
            // drawCellTopBottom draws only horizontal softFillColor rules, with no verticals and
            // no flag reads.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellFrame(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellTopBottom(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 70 && style <= 76) {
            // Styles 70–76: drawCellTopLeft keeps cells white except for an accent-filled row 0
            // under flags[1], and drawCellLeftRight draws an accent frame plus flag-controlled
            // inner lines.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellTopLeft(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellLeftRight(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 77 && style <= 83) {
            // Styles 77–83: drawCellTopRight follows drawCellHeaderTop's fill rules, and
            // drawCellBottomEdge draws accent horizontals on every cell with verticals only on the
            // outer columns.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellTopRight(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellBottomEdge(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 84 && style <= 90) {
            // Styles 84–90: drawCellBlank fills all 25 cells with the accent colour and a white
            // dash, so drawCellCornerRight's white lines become separators drawn across a solid
            // block.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellBlank(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellCornerRight(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 91 && style <= 97) {
            // Styles 91–97: drawCellBottomLeft shares drawCellRightBorder's banding with a
            // darkAccentColor dash, and drawCellDiagonalEdge adds accent horizontals only.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellBottomLeft(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellDiagonalEdge(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        } else if (style >= 98 && style <= 104) {
            // Styles 98–104: drawCellBottomRight shares drawCellLeftShade's fill rules with a
            // darkAccentColor dash. drawCellAltEdges draws accent lines that set off column 0,
            // column 4, row 0 and row 4 when their flags are on.
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellBottomRight(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
            for (int row = 0; row <= 4; row++) {
                for (int col = 0; col <= 4; col++) {
                    drawCellAltEdges(g, offsetX + col * DialogLayout.cellWidth, offsetY + row * DialogLayout.cellHeight, c.isEnabled(), row, col);
                }
            }
        }
    }

    /**
     * For style 7 or more, returns one of seven fixed RGB colours picked by style % 7; below 7,
     * returns the caller's baseColor unchanged, so the caller's fallback survives. Example: style
     * 15 gives 15 % 7 = 1 and returns (222, 234, 246). Because style % 7 lies in 0–6 for any
     * non-negative style, some case always matches once the guard passes.
     */
    private Color lightFillColor(int style, Color baseColor) {
        if (style >= 7) {
            switch (style % 7) {
                case 0: baseColor = new Color(204, 204, 204); break;
                case 1: baseColor = new Color(222, 234, 246); break;
                case 2: baseColor = new Color(251, 228, 213); break;
                case 3: baseColor = new Color(237, 237, 237); break;
                case 4: baseColor = new Color(255, 242, 204); break;
                case 5: baseColor = new Color(217, 226, 243); break;
                case 6: baseColor = new Color(226, 239, 217); break;
            }
        }
        return baseColor;
    }

    /**
     * Maps only styles 28–41 and 70–104, using the same style % 7 slotting; any other style gets
     * its argument back, so a caller passing WHITE there keeps WHITE. Example: style 33 gives 33 %
     * 7 = 5 and returns (68, 114, 196). Several callers pass a colour they have already set to
     * white and rely on this method to bring the accent back, which happens only inside the mapped
     * ranges.
     */
    private Color accentFillColor(int style, Color baseColor) {
        if ((style >= 28 && style <= 41) || (style >= 70 && style <= 104)) {
            switch (style % 7) {
                case 0: baseColor = Color.BLACK; break;
                case 1: baseColor = new Color(91, 155, 213); break;
                case 2: baseColor = new Color(237, 125, 49); break;
                case 3: baseColor = new Color(165, 165, 165); break;
                case 4: baseColor = new Color(255, 192, 0); break;
                case 5: baseColor = new Color(68, 114, 196); break;
                case 6: baseColor = new Color(112, 173, 71); break;
            }
        }
        return baseColor;
    }

    /**
     * Maps only styles 35–41, the range drawn by drawCellInnerBorder and drawCellSideLines;
     * anywhere else, baseColor comes back unchanged. Example: style 37 gives 37 % 7 = 2 and
     * returns (247, 202, 172).
     */
    private Color lightAccentColor(int style, Color baseColor) {
        if (style >= 35 && style <= 41) {
            switch (style % 7) {
                case 0: baseColor = new Color(153, 153, 153); break;
                case 1: baseColor = new Color(189, 214, 238); break;
                case 2: baseColor = new Color(247, 202, 172); break;
                case 3: baseColor = new Color(219, 219, 219); break;
                case 4: baseColor = new Color(255, 229, 153); break;
                case 5: baseColor = new Color(180, 198, 231); break;
                case 6: baseColor = new Color(197, 224, 179); break;
            }
        }
        return baseColor;
    }

    /**
     * Has no range guard, so every non-negative style maps to one of seven colours. A negative
     * style gives a negative remainder in Java, no case matches, and baseColor is returned.
     * Example: style 44 gives 44 % 7 = 2 and returns (196, 89, 17), which becomes
     * drawCellOuterBorder's dash for that style.
     */
    private Color darkAccentColor(int style, Color baseColor) {
        switch (style % 7) {
            case 0: baseColor = Color.BLACK; break;
            case 1: baseColor = new Color(46, 116, 181); break;
            case 2: baseColor = new Color(196, 89, 17); break;
            case 3: baseColor = new Color(123, 123, 123); break;
            case 4: baseColor = new Color(191, 143, 0); break;
            case 5: baseColor = new Color(47, 84, 150); break;
            case 6: baseColor = new Color(83, 129, 53); break;
        }
        return baseColor;
    }

    /**
     * Uses the same guard as lightFillColor: styles 7 and above map through style % 7, and lower
     * styles return baseColor. Example: style 21 gives slot 0 and returns (102, 102, 102). Every
     * caller in this class uses it only for styles 7–69, so the mapped branch is the one taken.
     */
    private Color softFillColor(int style, Color baseColor) {
        if (style >= 7) {
            switch (style % 7) {
                case 0: baseColor = new Color(102, 102, 102); break;
                case 1: baseColor = new Color(156, 194, 229); break;
                case 2: baseColor = new Color(244, 176, 131); break;
                case 3: baseColor = new Color(201, 201, 201); break;
                case 4: baseColor = new Color(255, 217, 102); break;
                case 5: baseColor = new Color(142, 170, 219); break;
                case 6: baseColor = new Color(168, 208, 141); break;
            }
        }
        return baseColor;
    }

    /**
     * Fill helper for styles 0–6 that picks only WHITE or (242, 242, 242). Styles 0, 1 and 3 match
     * none of the style tests below, so they always fill white. The checks run in sequence and
     * each may overwrite color, so the last matching rule decides the cell. Example: style 2 with
     * only flags[3] set shades rows 0, 2 and 4; adding flags[1] flips this, so rows 1 and 3 are
     * shaded and rows 0, 2 and 4 turn white.
     */
    private void drawCellLightGrid(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        // Reloads the format for every cell and replaces the flags field, so the values used here
        // are the ones current when this particular cell is drawn.
        flags = BorderApplier.getDefaultFormat(cellState);

        // For styles 2, 4, 5 and 6, flags[3] alone bands rows 0, 2 and 4, and flags[6] alone bands
        // columns 0, 2 and 4. When both are set the rules add up, shading every cell in an even
        // row or an even column.
        if (flags[3] == 2 && (style == 2 || style == 4 || style == 5 || style == 6) && (row == 0 || row == 2 || row == 4)) {
            color = new Color(242, 242, 242);
        }
        if (flags[6] == 2 && (style == 2 || style == 4 || style == 5 || style == 6) && (col == 0 || col == 2 || col == 4)) {
            color = new Color(242, 242, 242);
        }

        // flags[4] inverts the column banding: columns 1 and 3 take the grey and columns 0, 2 and
        // 4 turn white. Style 6 also whitens column 0 on its own.
        if (flags[4] == 2) {
            if (style == 6 && col == 0) {
                color = Color.WHITE;
            }
            if (flags[6] == 2 && (style == 2 || style == 4 || style == 5 || style == 6)) {
                if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                } else if (col == 1 || col == 3) {
                    color = new Color(242, 242, 242);
                }
            }
        }

        // flags[5] only ever whitens column 4: unconditionally for style 6, and for styles 2, 4
        // and 5 when column banding is on. Columns 0–3 keep whatever the earlier rules gave them.
        if (flags[5] == 2) {
            if (style == 6 && col == 4) {
                color = Color.WHITE;
            }
            if (flags[6] == 2 && (style == 2 || style == 4 || style == 5)) {
                if (col == 4) {
                    color = Color.WHITE;
                }
            }
        }

        // flags[1] reworks the banding. With flags[3], the shaded rows move to 1 and 3. With
        // flags[6], the even columns are shaded again before the side flags whiten their columns,
        // and style 6 keeps row 0 white.
        if (flags[1] == 2) {
            if (style == 2 || style == 4 || style == 5 || style == 6) {
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = Color.WHITE;
                    } else if (row == 1 || row == 3) {
                        color = new Color(242, 242, 242);
                    }
                }
                if (flags[6] == 2) {
                    if (col == 0 || col == 2 || col == 4) {
                        color = new Color(242, 242, 242);
                    }
                    if (style == 6 && row == 0) {
                        color = Color.WHITE;
                    }
                    if (flags[5] == 2) {
                        if (col == 4) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[4] == 2) {
                        if (col == 0 || col == 2 || col == 4) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
            if (flags[4] == 2 && style == 6 && col == 0) {
                color = Color.WHITE;
            }
            if (flags[5] == 2 && style == 6 && col == 4) {
                color = Color.WHITE;
            }
            // With flags 1, 3, 4 and 6 all set, styles 2, 4 and 5 get a crossed pattern: any cell
            // in row 1 or 3, or in column 1 or 3, is grey. Example: row 2, column 1 is grey
            // because of its column, while row 2, column 2 stays white as the earlier flags[4]
            // rule left it.
            if (flags[3] == 2 && flags[6] == 2 && flags[4] == 2) {
                if (style == 2 || style == 4 || style == 5) {
                    if (row == 1 || row == 3) {
                        color = new Color(242, 242, 242);
                    }
                    if (col == 1 || col == 3) {
                        color = new Color(242, 242, 242);
                    }
                }
                // Style 6 keeps its outer cells white. With flags[5], the grey of rows 1 and 3
                // stops short of columns 0 and 4; without it, only column 0 is excluded. Columns 1
                // and 3 are shaded in every row except row 0.
                if (style == 6) {
                    if (flags[5] == 2) {
                        if ((row == 1 && col != 0 && col != 4) || (row == 3 && col != 0 && col != 4)) {
                            color = new Color(242, 242, 242);
                        }
                        if ((row != 0 && col == 1) || (row != 0 && col == 3)) {
                            color = new Color(242, 242, 242);
                        }
                    } else {
                        if ((row == 1 && col != 0) || (row == 3 && col != 0)) {
                            color = new Color(242, 242, 242);
                        }
                        if ((row != 0 && col == 1) || (row != 0 && col == 3)) {
                            color = new Color(242, 242, 242);
                        }
                    }
                }
            }
        }

        // flags[2] affects this fill only together with flags[4], and then only by whitening
        // column 0 for style 6.
        if (flags[2] == 2 && flags[4] == 2) {
            if (style == 6 && col == 0) {
                color = Color.WHITE;
            }
        }

        // When the component is disabled, the colour is replaced by ColorUtil.getColor applied to
        // grayLevel's packed value; every draw in this class repeats the same conversion.
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);

        // The dash runs from x + DPIAdjust(3) to x + DPIAdjust(9) at height y + DPIAdjust(5). It
        // is drawn after the fill so the fill cannot hide it.
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        // Puts back the caller's colour. All 50 helper calls of one paint share the same Graphics,
        // so each helper restores its colour before returning.
        g.setColor(oldColor);
    }

    /**
     * Ignores row, column and flags: every cell in styles 7–13 gets a white fill and a black dash,
     * so those seven styles differ only in the colour of drawDiagonalCell's lines.
     */
    private void drawCellPlain(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 14–20 that uses only lightFillColor and WHITE; each later rule may
     * overwrite an earlier one. Example: style 16 with only flags[3] set fills rows 0, 2 and 4
     * with slot 16 % 7 = 2, that is (251, 228, 213), and leaves rows 1 and 3 white.
     */
    private void drawCellTopShade(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        // flags[3] bands rows 0, 2 and 4. With flags[1] as well, the band moves to rows 1 and 3,
        // though row 0 stays shaded until the flags[1] rule further down whitens it.
        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        // Column banding: flags[6] shades columns 0, 2 and 4, flags[5] then whitens column 4, and
        // flags[4] inverts the pattern so columns 1 and 3 are shaded. This runs after the row
        // rules, so it can clear a cell the row band chose. For example, row 0, column 2 with
        // flags 3, 4 and 6 is white at this point until the combined block at the end shades it
        // again.
        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[5] == 2) {
                if (col == 4) {
                    color = Color.WHITE;
                }
            }
            if (flags[4] == 2) {
                if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                } else if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                }
            }
        }

        // After every block below has also run, flags[1] leaves row 0 white and flags[2] leaves
        // row 4 white: the combined blocks that reshade those rows check the same flags again
        // before they finish.
        if (flags[1] == 2) {
            if (row == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = Color.WHITE;
            }
        }

        // Combined case flags 3, 5 and 6: column 4 is reshaded in the banded rows, undoing the
        // flags[5] whitening there. Under flags[1] the shaded cells of column 4 shift to rows 1
        // and 3, and under flags[2] the bottom-right cell is cleared again.
        if (flags[3] == 2 && flags[5] == 2 && flags[6] == 2) {
            if (col == 4) {
                if (row == 0 || row == 2 || row == 4) {
                    color = lightFillColor(style, color);
                }
            }
            if (flags[1] == 2) {
                if (col == 4) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = Color.WHITE;
                    } else if (row == 1 || row == 3) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            if (flags[2] == 2) {
                if (row == 4 && col == 4) {
                    color = Color.WHITE;
                }
            }
        }

        // Combined case flags 3, 4 and 6: the row bands win over the inverted column bands.
        // Example with flags[1] also set and style 14 (slot 0, (204, 204, 204)): row 0 is white,
        // rows 1 and 3 are shaded, and rows 2 and 4 are shaded only in columns 1 and 3.
        if (flags[3] == 2 && flags[4] == 2 && flags[6] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                }
                if (row == 0) {
                    color = Color.WHITE;
                }
            }
            if (flags[2] == 2) {
                if (row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 21–27, built like drawCellTopShade but with the column rules nested
     * more deeply and four unconditional side rules at the end. Example: style 23 with only
     * flags[6] set fills columns 0, 2 and 4 with slot 2, (251, 228, 213), and leaves every other
     * cell white.
     */
    private void drawCellLeftShade(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        // With flags[4], the column band moves to columns 1 and 3 and columns 2 and 4 go white;
        // column 0 keeps its shade here but is cleared by the flags[4] rule below. With flags[3]
        // as well, rows 0, 2 and 4 are reshaded across all columns, and flags[1] then swaps which
        // rows are shaded in columns 2 and 4.
        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 2 || row == 4) && (col == 2 || col == 4)) {
                            color = Color.WHITE;
                        } else if ((row == 1 || row == 3) && (col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        }
                    }
                }
            }
        }

        // These four checks run last, so whichever of column 0, column 4, row 0 and row 4 is
        // flagged always ends white, whatever the banding rules above chose.
        if (flags[4] == 2) {
            if (col == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                color = Color.WHITE;
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = Color.WHITE;
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 28–34 with a separate dash colour, colorTwo. Under flags[1], row 0
     * becomes a header filled with accentFillColor and given a white dash. Example: style 29 uses
     * slot 1, giving a header fill of (91, 155, 213) and bands of (222, 234, 246).
     */
    private void drawCellHeaderTop(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        // The column rules apply only while flags[6] is set, and the flags[5] rules for column 4
        // are nested inside them, so flags[5] has no effect on this fill when flags[6] is off.
        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        } else if ((row == 1 || row == 3) && (col == 0 || col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        }
                    }
                }
            }
            // Under flags[5], column 4 goes white, then is reshaded in rows 0, 2 and 4 when row
            // bands are on. flags[1] whitens rows 1–4 of column 4 and, together with flags[3],
            // reshades rows 1 and 3 to match the shifted row band.
            if (flags[5] == 2) {
                if (col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (col == 4 && (row == 0 || row == 2 || row == 4)) {
                        color = lightFillColor(style, color);
                    }
                }
                if (flags[1] == 2) {
                    if (col == 4 && (row == 1 || row == 2 || row == 3 || row == 4)) {
                        color = Color.WHITE;
                    }
                    if (flags[3] == 2) {
                        if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        }
                    }
                }
            }
        }

        // Runs after all banding, so the header fill wins in row 0; the dash turns white only in
        // these header cells.
        if (flags[1] == 2) {
            if (row == 0) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        // flags[2] clears row 4, but only while column bands are off. With row bands, it clears
        // columns 1 and 3 of row 4; with flags 3, 4 and 6 together, row 4 inverts so columns 0, 2
        // and 4 are white and columns 1 and 3 shaded. flags[5] finally clears the bottom-right
        // cell.
        if (flags[2] == 2) {
            if (flags[6] != 2 && row == 4) {
                color = Color.WHITE;
            }
            if (flags[3] == 2) {
                if (row == 4 && (col == 1 || col == 3)) {
                    color = Color.WHITE;
                }
                if (flags[6] == 2 && flags[4] == 2) {
                    if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                        color = Color.WHITE;
                    } else if (row == 4 && (col == 1 || col == 3)) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            if (flags[5] == 2) {
                if (col == 4 && row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        // The dash takes colorTwo, which is black except in header cells.
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 35–41 with three palette tones: every cell starts at lightFillColor,
     * bands use lightAccentColor, and flagged outer rows or columns use accentFillColor with a
     * white dash. Example: style 36 uses slot 1, giving a base of (222, 234, 246), bands of (189,
     * 214, 238) and edges of (91, 155, 213).
     */
    private void drawCellInnerBorder(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        // Every cell starts from lightFillColor rather than WHITE, so unbanded cells are tinted
        // too, and rules that clear a band fall back to this tone rather than to white.
        color = lightFillColor(style, color);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightAccentColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightAccentColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = lightFillColor(style, color);
                }
            }
            if (flags[6] == 2) {
                if (row >= 1 && (col == 0 || col == 2 || col == 4)) {
                    color = lightAccentColor(style, color);
                }
            }
        }

        // flags[6] bands columns 0, 2 and 4. flags[4] moves the band to columns 1 and 3 and
        // returns columns 2 and 4 to the base tone; column 0 keeps the band until the flags[4]
        // edge rule below. With flags[3], rows 0, 2 and 4 are banded from column 1 onward.
        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightAccentColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightAccentColor(style, color);
                } else if (col == 2 || col == 4) {
                    color = lightFillColor(style, color);
                }
                if (flags[3] == 2) {
                    if (col >= 1 && (row == 0 || row == 2 || row == 4)) {
                        color = lightAccentColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 1 || row == 3) && (col == 2 || col == 4)) {
                            color = lightAccentColor(style, color);
                        } else if ((row == 2 || row == 4) && (col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        }
                    }
                }
            }
        }

        // The outer rules run last, in the order column 0, column 4, row 0, row 4, and each
        // switches the dash to white. All four write the same accent, so a corner such as (0, 0)
        // under flags[1] and flags[4] ends the same whichever rule fires last.
        if (flags[4] == 2) {
            if (col == 0) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 42–48 whose dash comes from darkAccentColor and whose fill uses only
     * lightFillColor and WHITE. The deepest nesting, under flags 6, 5, 3, 2 and 4, settles the
     * bottom row last. Example: style 45 uses slot 3, giving bands of (237, 237, 237) and a dash
     * of (123, 123, 123).
     */
    private void drawCellOuterBorder(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        colorTwo = darkAccentColor(style, colorTwo);

        // Within the row bands, flags[1] leaves rows 0, 2 and 4 white and shades rows 1 and 3, and
        // flags[2] clears row 4 inside the same block.
        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 0 || row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
            if (flags[2] == 2) {
                if (row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 1 || row == 3) && (col == 0 || col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
            // flags[5] is nested under flags[6]. Column 4 goes white, and with flags[3] rows 0, 2
            // and 4 are reshaded across every column, not only column 4. With flags[4] and
            // flags[1] also set, columns 1 and 3 are shaded in every row, while columns 0 and 2
            // are cleared in rows 0 and 2.
            if (flags[5] == 2) {
                if (col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        } else if ((row == 0 || row == 2 || row == 4) && (col == 1 || col == 3 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && (col == 1 || col == 3 || col == 4)) {
                            color = Color.WHITE;
                        }
                        if (flags[4] == 2) {
                            if (row == 4 && (col == 0 || col == 2)) {
                                color = Color.WHITE;
                            } else if (row == 4 && (col == 1 || col == 3)) {
                                color = lightFillColor(style, color);
                            }
                            if (flags[1] == 2) {
                                if (col == 1 || col == 3) {
                                    color = lightFillColor(style, color);
                                } else if ((row == 0 || row == 2) && (col == 0 || col == 2)) {
                                    color = Color.WHITE;
                                }
                            }
                        }
                    }
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Uses the same fill rules as drawCellLeftShade, here for styles 49–55; only the dash differs,
     * taken from darkAccentColor. Example: style 50 uses slot 1, giving bands of (222, 234, 246)
     * and a dash of (46, 116, 181).
     */
    private void drawCellBottomBorder(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        colorTwo = darkAccentColor(style, colorTwo);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 1 || row == 3) && (col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        } else if ((row == 2 || row == 4) && (col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
        }

        // As in drawCellLeftShade, these final rules leave every flagged outer row and column
        // white, whatever the bands chose.
        if (flags[4] == 2) {
            if (col == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                color = Color.WHITE;
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = Color.WHITE;
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 56–62 with a black dash. The column-4 rules split on flags[3]:
     * without row bands, flags[5] simply clears column 4; with them, the cleared cells of column 4
     * follow the row pattern. drawCellFrame and drawCellBottomLeft use the same rules.
     */
    private void drawCellRightBorder(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        // Here flags[2] is tested before flags[1]. With flags[1] set, rows 1 and 3 end shaded and
        // rows 0, 2 and 4 white.
        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[2] == 2) {
                if (row == 4) {
                    color = Color.WHITE;
                }
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 0 || row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            // Without row bands, flags[5] whitens all of column 4. With row bands, only rows 1 and
            // 3 of column 4 are whitened at first, and flags[2] and flags[1] then adjust that
            // column to the row pattern.
            if (flags[3] != 2) {
                if (flags[5] == 2) {
                    if (col == 4) {
                        color = Color.WHITE;
                    }
                }
            } else {
                if (flags[5] == 2) {
                    if (col == 4 && (row == 1 || row == 3)) {
                        color = Color.WHITE;
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && col == 4) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[1] == 2) {
                        if (col == 4 && (row == 0 || row == 2 || row == 4)) {
                            color = Color.WHITE;
                        } else if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        }
                        if (flags[4] == 2) {
                            if (row == 1 || row == 3) {
                                color = lightFillColor(style, color);
                            } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2)) {
                                color = Color.WHITE;
                            }
                        }
                    }
                }
                // With row bands and flags[4], flags[1] shades rows 1 and 3 across all columns and
                // clears the cells that lie in both an even row and an even column. Without
                // flags[1], flags[2] clears only the even columns of row 4.
                if (flags[4] == 2) {
                    if (flags[1] == 2) {
                        if (row == 1 || row == 3) {
                            color = lightFillColor(style, color);
                        } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    } else if (flags[2] == 2) {
                        if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Styles 63–69 use exactly the fill rules and black dash of drawCellRightBorder; the two
     * blocks differ only in their edge pass, drawCellTopBottom here versus drawCellThinEdges
     * there. Example: style 65 uses slot 2, giving bands of (251, 228, 213).
     */
    private void drawCellFrame(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[2] == 2) {
                if (row == 4) {
                    color = Color.WHITE;
                }
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 0 || row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            if (flags[3] != 2) {
                if (flags[5] == 2) {
                    if (col == 4) {
                        color = Color.WHITE;
                    }
                }
            } else {
                if (flags[5] == 2) {
                    if (col == 4 && (row == 1 || row == 3)) {
                        color = Color.WHITE;
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && col == 4) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[1] == 2) {
                        if (col == 4 && (row == 0 || row == 2 || row == 4)) {
                            color = Color.WHITE;
                        } else if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        }
                        if (flags[4] == 2) {
                            if (row == 1 || row == 3) {
                                color = lightFillColor(style, color);
                            } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2)) {
                                color = Color.WHITE;
                            }
                        }
                    }
                }
                if (flags[4] == 2) {
                    if (flags[1] == 2) {
                        if (row == 1 || row == 3) {
                            color = lightFillColor(style, color);
                        } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    } else if (flags[2] == 2) {
                        if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.BLACK;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Fill helper for styles 70–76 that reads only flags[1]: row 0 gets the accent fill and a
     * white dash, and every other cell is white with a black dash. Example: style 71 fills row 0
     * with slot 1, (91, 155, 213).
     */
    private void drawCellTopLeft(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[1] == 2) {
            if (row == 0) {
                colorTwo = Color.WHITE;
                color = accentFillColor(style, color);
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Uses the same fill rules as drawCellHeaderTop, here for styles 77–83, where accentFillColor
     * is still mapped. Example: style 80 uses slot 3, giving a header of (165, 165, 165) and bands
     * of (237, 237, 237).
     */
    private void drawCellTopRight(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 1 || row == 3) && (col == 0 || col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        } else if ((row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
            if (flags[5] == 2) {
                if (col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (col == 4 && (row == 0 || row == 2 || row == 4)) {
                        color = lightFillColor(style, color);
                    }
                }
                if (flags[1] == 2) {
                    if (col == 4 && (row == 1 || row == 2 || row == 3 || row == 4)) {
                        color = Color.WHITE;
                    }
                    if (flags[3] == 2) {
                        if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        }
                    }
                }
            }
        }

        // The header rule again comes after all banding, so under flags[1] row 0 always ends with
        // the accent fill and a white dash.
        if (flags[1] == 2) {
            if (row == 0) {
                color = accentFillColor(style, color);
                colorTwo = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (flags[6] != 2 && row == 4) {
                color = Color.WHITE;
            }
            if (flags[3] == 2) {
                if (row == 4 && (col == 1 || col == 3)) {
                    color = Color.WHITE;
                }
                if (flags[6] == 2 && flags[4] == 2) {
                    if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                        color = Color.WHITE;
                    } else if (row == 4 && (col == 1 || col == 3)) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            if (flags[5] == 2) {
                if (col == 4 && row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Ignores flags, row and column: every cell of styles 84–90 is filled with accentFillColor and
     * given a white dash. Example: style 88 uses 88 % 7 = 4 and fills with (255, 192, 0).
     */
    private void drawCellBlank(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        color = accentFillColor(style, color);
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        color = Color.WHITE;
        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Styles 91–97 share drawCellRightBorder's fill rules but take their dash from
     * darkAccentColor. Example: style 93 uses slot 2, giving a dash of (196, 89, 17).
     */
    private void drawCellBottomLeft(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        colorTwo = darkAccentColor(style, colorTwo);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[2] == 2) {
                if (row == 4) {
                    color = Color.WHITE;
                }
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 0 || row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 0 || col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                }
            }
            if (flags[3] != 2) {
                if (flags[5] == 2) {
                    if (col == 4) {
                        color = Color.WHITE;
                    }
                }
            } else {
                if (flags[5] == 2) {
                    if (col == 4 && (row == 1 || row == 3)) {
                        color = Color.WHITE;
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && col == 4) {
                            color = Color.WHITE;
                        }
                    }
                    if (flags[1] == 2) {
                        if (col == 4 && (row == 0 || row == 2 || row == 4)) {
                            color = Color.WHITE;
                        } else if (col == 4 && (row == 1 || row == 3)) {
                            color = lightFillColor(style, color);
                        }
                        if (flags[4] == 2) {
                            if (row == 1 || row == 3) {
                                color = lightFillColor(style, color);
                            } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2)) {
                                color = Color.WHITE;
                            }
                        }
                    }
                }
                if (flags[4] == 2) {
                    if (flags[1] == 2) {
                        if (row == 1 || row == 3) {
                            color = lightFillColor(style, color);
                        } else if ((row == 0 || row == 2 || row == 4) && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    } else if (flags[2] == 2) {
                        if (row == 4 && (col == 0 || col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Uses the same fill rules as drawCellLeftShade, here for styles 98–104, with a
     * darkAccentColor dash; drawCellAltEdges adds the accent lines afterwards. Example: style 104
     * uses slot 6, giving bands of (226, 239, 217) and a dash of (83, 129, 53).
     */
    private void drawCellBottomRight(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        colorTwo = darkAccentColor(style, colorTwo);

        if (flags[3] == 2) {
            if (row == 0 || row == 2 || row == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[1] == 2) {
                if (row == 1 || row == 3) {
                    color = lightFillColor(style, color);
                } else if (row == 2 || row == 4) {
                    color = Color.WHITE;
                }
            }
        }

        if (flags[6] == 2) {
            if (col == 0 || col == 2 || col == 4) {
                color = lightFillColor(style, color);
            }
            if (flags[4] == 2) {
                if (col == 1 || col == 3) {
                    color = lightFillColor(style, color);
                } else if (col == 2 || col == 4) {
                    color = Color.WHITE;
                }
                if (flags[3] == 2) {
                    if (row == 0 || row == 2 || row == 4) {
                        color = lightFillColor(style, color);
                    }
                    if (flags[1] == 2) {
                        if ((row == 1 || row == 3) && (col == 2 || col == 4)) {
                            color = lightFillColor(style, color);
                        } else if ((row == 2 || row == 4) && (col == 2 || col == 4)) {
                            color = Color.WHITE;
                        }
                    }
                }
            }
        }

        // As in drawCellLeftShade, these last four checks override the banding for every flagged
        // outer row and column.
        if (flags[4] == 2) {
            if (col == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                color = Color.WHITE;
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                color = Color.WHITE;
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = Color.WHITE;
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.fillRect(x, y, DialogLayout.cellWidth, DialogLayout.cellHeight);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(5), x + UIConstants.DPIAdjust(9), y + UIConstants.DPIAdjust(5));
        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 0–6. Styles 0–2 box every cell, and style 3 closes only the top of row
     * 0 and the bottom of row 4, then adds inner lines by flag. Styles 4 and 6 draw only
     * flag-driven lines, and style 5 matches no branch below, so it draws no edges at all.
     */
    private void drawBorderOutline(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;

        Color oldColor = g.getColor();
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        // Line colour by style: 1 and 2 use (191, 191, 191), 3, 4 and 6 use (127, 127, 127), and 0
        // and 5 keep BLACK.
        if (style == 1 || style == 2) {
            colorTwo = new Color(191, 191, 191);
        } else if (style == 3 || style == 4 || style == 6) {
            colorTwo = new Color(127, 127, 127);
        }

        if (style >= 0 && style <= 2) {
            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        } else if (style == 3) {
            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
            if (row == 0) {
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            } else if (row == 4) {
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        // For style 3, flags[3] draws the top edge of rows 1–4, giving a rule between every pair
        // of rows.
        if (flags[3] == 2 && style == 3 && row >= 1 && row <= 4) {
            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        }

        // For style 3, flags[6] draws both vertical sides of every cell, giving all the column
        // lines.
        if (flags[6] == 2 && style == 3) {
            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[4] == 2) {
            if ((style == 4 || style == 6) && col == 1) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            // Paints the left edge of column 0 white under flags[4], covering the line the
            // flags[6] rule just drew there. colorTwo is then reset to (127, 127, 127) so later
            // branches in this call do not inherit white.
            if (style == 3 && col == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                colorTwo = new Color(127, 127, 127);
            }
        }

        if (flags[5] == 2) {
            if (style == 6 && col == 4) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            // Mirrors the column-0 case for column 4's right edge under flags[5], with the same
            // reset of colorTwo afterwards.
            if (style == 3 && col == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                colorTwo = new Color(127, 127, 127);
            }
        }

        // flags[1] sets off row 0 with a rule at the top of row 1. For styles 4 and 6, the
        // vertical sides of row 0 cells are painted white, covering any column line an earlier
        // branch in the same call drew there.
        if (flags[1] == 2) {
            if ((style == 3 || style == 4 || style == 6) && row == 1) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
            if ((style == 4 || style == 6) && row == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        // At the top of row 4, styles 3 and 6 draw a default-width rule and style 2 a 1.51-wide
        // rule.
        if (flags[2] == 2) {
            if ((style == 3 || style == 6) && row == 4) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            } else if (style == 2 && row == 4) {
                // The wider stroke is set on the shared Graphics and replaced by a fresh default
                // BasicStroke right after the line, so later lines draw at the default width. The
                // stroke the caller had is not saved; oldColor restores only the colour.
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
            // For style 6 in row 4, the sides are painted white first, then the top is drawn in
            // the grey, so the grey top line is drawn last and ends up over the white sides where
            // they meet.
            if (style == 6 && row == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                colorTwo = new Color(127, 127, 127);
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 7–13 in softFillColor: a 1.51-wide rule above row 1 under flags[1] and
     * above row 4 under flags[2], then a box around every cell in the same colour. Example: style
     * 12 uses slot 5, (142, 170, 219).
     */
    private void drawDiagonalCell(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;
        Color oldColor = g.getColor();
        Color colorTwo = Color.BLACK;
        flags = BorderApplier.getDefaultFormat(cellState);

        colorTwo = softFillColor(style, colorTwo);

        if (flags[1] == 2) {
            if (row == 1) {
                g2d = (Graphics2D) g;
                // Sets a 1.51 stroke for this one line and afterwards replaces it with a default
                // BasicStroke; the caller's stroke is not kept.
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        // The box is drawn on every cell, so the edges shared by neighbouring cells are drawn
        // twice in the same colour.
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 14–20. Each cell draws its top edge only in row 0, its left edge only
     * from column 1 onward, and its bottom edge always. No right edges are drawn, so the grid's
     * outer left and right sides stay open. Example: style 18 uses slot 4, (255, 217, 102).
     */
    private void drawCellEdgeTop(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        // colorTwo starts as the style's soft colour and turns white for every line of row 0 under
        // flags[1] and of row 4 under flags[2].
        Color colorTwo = softFillColor(style, color);

        if (flags[1] == 2) {
            if (row == 0) {
                colorTwo = Color.WHITE;
            } else if (row == 1) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                colorTwo = Color.WHITE;
            } else if (row == 3) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g2d.setStroke(new BasicStroke());
            }
        }

        // Every line below uses the colour settled above, so one cell's lines all share a colour.
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        if (row == 0) {
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        }
        if (col >= 1) {
            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        }
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 21–27: each cell is boxed in softFillColor, then the outer sides of
     * flagged outer rows and columns are painted white. Example: style 24 uses slot 3, (201, 201,
     * 201).
     */
    private void drawCellCorner(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = softFillColor(style, color);

        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        // Under flags[4], column 0's top, left and bottom go white; its right edge, shared with
        // column 1, stays in the soft colour.
        if (flags[4] == 2) {
            if (col == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
            // Rows are drawn top to bottom, so by the time row 1 runs, the white bottom edges from
            // row 0's columns 0 and 4 are already in place. Redrawing row 1's top in the soft
            // colour restores that shared line. softFillColor replaces the white in colorTwo
            // because style is at least 21.
            if (flags[4] == 2 || flags[5] == 2) {
                if (row == 1) {
                    colorTwo = softFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
            // Row 3's side cells, and this cell's own flags[4] or flags[5] branch, may have
            // whitened the top of row 4; it is drawn again in the soft colour computed from the
            // white colorTwo.
            if (flags[4] == 2 || flags[5] == 2) {
                if (row == 4) {
                    Color colorThree = softFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 28–34: a soft box around every cell, an accent box around row 0 under
     * flags[1], and a 1.51-wide accent rule above row 4 under flags[2]. Example: style 31 uses
     * slot 3, giving a box of (201, 201, 201) and an accent of (165, 165, 165).
     */
    private void drawCellDoubleTop(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = softFillColor(style, color);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        if (flags[1] == 2) {
            if (row == 0) {
                // accentFillColor replaces the soft colour because 28–34 lies in its mapped range.
                colorTwo = accentFillColor(style, colorTwo);
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        // This thick rule is drawn after the cell's soft box, so it lies over the default-width
        // top line.
        if (flags[2] == 2) {
            if (row == 4) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                Color colorThree = accentFillColor(style, colorTwo);
                g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 35–41: each cell is boxed in white, or in the accent colour for row 0
     * under flags[1] and row 4 under flags[2], then row 4's top line is repainted white.
     */
    private void drawCellSideLines(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[1] == 2) {
            if (row == 0) {
                color = accentFillColor(style, color);
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                color = accentFillColor(style, color);
            }
        }

        g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        // Every row-4 cell ends with a white top line, even when flags[2] boxed it in the accent
        // colour. Row 4 is drawn after row 3, so this also covers row 3's bottom line.
        if (row == 4) {
            color = Color.WHITE;
            g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        }

        g.setColor(oldColor);
    }

    /**
     * Same line logic as drawDiagonalCell, applied to styles 42–48. Example: style 47 uses slot 5,
     * (142, 170, 219).
     */
    private void drawCellOpenBox(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = softFillColor(style, color);

        if (flags[1] == 2) {
            if (row == 1) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.setColor(oldColor);
    }

    /**
     * Same logic as drawCellCorner, applied to styles 49–55. Example: style 55 uses slot 6, (168,
     * 208, 141).
     */
    private void drawCellRightSide(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = softFillColor(style, color);

        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        if (flags[4] == 2) {
            if (col == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        if (flags[1] == 2) {
            if (row == 0) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
            // As in drawCellCorner, redraws row 1's top in the soft colour after row 0's side
            // cells whitened their bottom edges.
            if (flags[4] == 2 || flags[5] == 2) {
                if (row == 1) {
                    colorTwo = softFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
            if (flags[4] == 2 || flags[5] == 2) {
                if (row == 4) {
                    Color colorThree = softFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 56–62 that draws only a default-width soft rule above row 1 under
     * flags[1] and above row 4 under flags[2]; with neither flag set, the preview shows only the
     * fill pass. Example: style 60 uses slot 4, (255, 217, 102).
     */
    private void drawCellThinEdges(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = softFillColor(style, color);

        if (flags[1] == 2) {
            if (row == 1) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Reads no flags: the top and bottom lines of each cell form continuous soft rules across
     * every row, with no vertical lines. Example: style 63 uses slot 0, (102, 102, 102).
     */
    private void drawCellTopBottom(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;

        Color colorTwo = softFillColor(style, color);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 70–76: an accent frame around the whole grid, inner horizontals under
     * flags[3] and inner verticals under flags[6]. With flags[5] as well, some lines turn white
     * and the frame is redrawn. Passing a white colorTwo through accentFillColor always gives back
     * the accent here, because 70–76 is mapped.
     */
    private void drawCellLeftRight(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = accentFillColor(style, color);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));

        if (row == 0) {
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        } else if (row == 4) {
            g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (col == 0) {
            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        } else if (col == 4) {
            g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[3] == 2 && row >= 1) {
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        }

        // Inner verticals come from each cell's left edge from column 1 on, so column 0's left
        // edge stays the outer frame line.
        if (flags[6] == 2) {
            if (col >= 1) {
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            if (flags[5] == 2) {
                if (col == 4) {
                    // Column 4's left edge is the boundary shared with column 3; under flags 6 and
                    // 5 it is painted white.
                    colorTwo = Color.WHITE;
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                }
                if (row == 0) {
                    // Restores the accent for the outer horizontals of row 0 and row 4 after the
                    // column-4 branch may have set colorTwo to white.
                    colorTwo = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                } else if (row == 4) {
                    colorTwo = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                }
                if (flags[3] == 2 && row >= 1) {
                    colorTwo = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
                if (flags[4] == 2) {
                    if (col == 4) {
                        colorTwo = accentFillColor(style, colorTwo);
                        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                    }
                    if (flags[2] == 2) {
                        if (row == 4 && (col == 1 || col == 4)) {
                            // Under flags 6, 5, 4 and 2, row 4's left edges in columns 1 and 4
                            // turn white, then the accent is restored for row 4's top and bottom.
                            colorTwo = Color.WHITE;
                            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                        }
                        if (row == 4) {
                            colorTwo = accentFillColor(style, colorTwo);
                            g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                            g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                        }
                    }
                }
                if (flags[1] == 2) {
                    if (row == 0 && col == 4) {
                        g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                    }
                }
            }
        }

        // A 1.51-wide rule above row 4 in the current colorTwo. Under flags[4], column 1's left
        // edge in row 4 is then whitened, and the top and bottom are redrawn in the accent at
        // default width.
        if (flags[2] == 2) {
            if (row == 4) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g2d.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
            if (flags[4] == 2) {
                if (row == 4 && col == 1) {
                    colorTwo = Color.WHITE;
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                }
                if (row == 4) {
                    Color colorThree = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                    g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
                }
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 77–83: every cell gets accent top and bottom lines, column 0 a left
     * line and column 4 a right line, so the grid has full horizontal rules and no inner
     * verticals. Example: style 78 uses slot 1, (91, 155, 213).
     */
    private void drawCellBottomEdge(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Graphics2D g2d;
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = accentFillColor(style, color);
        g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
        g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);

        if (col == 0) {
            g.drawLine(x, y, x, y + DialogLayout.cellHeight);
        }
        if (col == 4) {
            g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[2] == 2 && row == 4) {
            g2d = (Graphics2D) g;
            g2d.setStroke(new BasicStroke(1.51f));
            // colorThree equals colorTwo, since accentFillColor returns the same slot colour for
            // this range whatever its argument.
            Color colorThree = accentFillColor(style, colorTwo);
            g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            g2d.setStroke(new BasicStroke());
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 84–90. The fill pass left every cell in the accent colour, and these
     * lines start WHITE: flags[3] draws each cell's bottom edge and flags[6] each right edge,
     * giving white separators. Once color switches to the accent in a cell, the later draws in
     * that call use the accent too.
     */
    private void drawCellCornerRight(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        if (flags[3] == 2) {
            g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
            g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[6] == 2) {
            g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
            g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[4] == 2) {
            if (col == 0) {
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
            // Column 1 is drawn after column 0 in the same row, so its left line lands on column
            // 0's right edge. Under flags 4 and 1, row 0's copy of that line goes back to the
            // accent, joining cells (0, 0) and (0, 1).
            if (flags[1] == 2 && row == 0 && col == 1) {
                color = accentFillColor(style, color);
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            // For row 4, column 0 under flags 4 and 2, the top and right lines turn accent, and
            // color stays accent. The flags[2] rule at the end therefore draws this cell's top in
            // the accent, while other row-4 cells get white.
            if (flags[2] == 2 && row == 4 && col == 0) {
                color = accentFillColor(style, color);
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x + DialogLayout.cellWidth, y, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            // Mirrors the column-0 case for column 4: its left edge goes white, then back to the
            // accent in row 0 under flags[1] and in row 4 under flags[2].
            if (flags[1] == 2 && row == 0 && col == 4) {
                color = accentFillColor(style, color);
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            if (flags[2] == 2 && row == 4 && col == 4) {
                color = accentFillColor(style, color);
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
        }

        // For row 1, color is still white here, because every accent branch above requires row 0
        // or row 4, so this wide rule is a white separator.
        if (flags[1] == 2) {
            if (row == 1) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                g.setColor(isEnabled ? color : ColorUtil.getColor(grayLevel(color)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 91–97 that draws only accent horizontals: the top of row 0, the bottom
     * of row 4, the top of row 1 under flags[1], and a 1.51-wide top of row 4 under flags[2]. No
     * vertical lines are drawn. Example: style 94 uses slot 3, (165, 165, 165).
     */
    private void drawCellDiagonalEdge(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color colorTwo = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorThree = accentFillColor(style, colorTwo);

        if (row == 0) {
            g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
            g.drawLine(x, y, x + DialogLayout.cellWidth, y);
        } else if (row == 4) {
            g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
            g.drawLine(x, y + DialogLayout.cellHeight, x + DialogLayout.cellWidth, y + DialogLayout.cellHeight);
        }

        if (flags[1] == 2) {
            if (row == 1) {
                g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                Graphics2D g2d = (Graphics2D) g;
                g2d.setStroke(new BasicStroke(1.51f));
                g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                g2d.drawLine(x, y, x + DialogLayout.cellWidth, y);
                g2d.setStroke(new BasicStroke());
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Edge pass for styles 98–104 that draws accent lines only where flags ask: column 1's left
     * edge under flags[4], column 4's left edge under flags[5], row 1's top under flags[1] and row
     * 4's top under flags[2]. Under flags[1], row 0's copies of those verticals are painted white,
     * so the header row shows no column breaks. Example: style 101 uses slot 3, (165, 165, 165).
     */
    private void drawCellAltEdges(Graphics g, int x, int y, boolean isEnabled, int row, int col) {
        Color oldColor = g.getColor();
        Color color = Color.WHITE;
        flags = BorderApplier.getDefaultFormat(cellState);

        Color colorTwo = accentFillColor(style, color);

        if (flags[4] == 2) {
            if (col == 1) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            if (flags[1] == 2 && row == 0 && col == 1) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
        }

        if (flags[5] == 2) {
            if (col == 4) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
            if (flags[1] == 2 && row == 0 && col == 4) {
                colorTwo = Color.WHITE;
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x, y + DialogLayout.cellHeight);
            }
        }

        if (flags[1] == 2) {
            if (row == 1) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
        }

        if (flags[2] == 2) {
            if (row == 4) {
                g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                g.drawLine(x, y, x + DialogLayout.cellWidth, y);
            }
            // In row 4 under flags 4 and 2, column 1's left edge goes white, then colorTwo is
            // mapped back to the accent and the top line is drawn again.
            if (flags[4] == 2) {
                if (row == 4 && col == 1) {
                    colorTwo = Color.WHITE;
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                }
                if (row == 4) {
                    colorTwo = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
            // Column 4 gets the same treatment under flags 5 and 2, using a separate colorThree so
            // the accent is recomputed from the white colorTwo.
            if (flags[5] == 2) {
                if (row == 4 && col == 4) {
                    colorTwo = Color.WHITE;
                    g.setColor(isEnabled ? colorTwo : ColorUtil.getColor(grayLevel(colorTwo)));
                    g.drawLine(x, y, x, y + DialogLayout.cellHeight);
                }
                if (row == 4) {
                    Color colorThree = accentFillColor(style, colorTwo);
                    g.setColor(isEnabled ? colorThree : ColorUtil.getColor(grayLevel(colorThree)));
                    g.drawLine(x, y, x + DialogLayout.cellWidth, y);
                }
            }
        }

        g.setColor(oldColor);
    }

    // Packs the colour's alpha with its luminance-weighted grey level, used for the disabled look.
    private int grayLevel(Color color) {
        // Each channel is extracted as (rgb >> shift) & 0xff, because & binds more loosely than
        // >>. The weights 0.3, 0.59 and 0.11 are applied and the sum is truncated. Example: (200,
        // 100, 50) gives 60 + 59 + 5.5 = 124.5, which truncates to 124.
        int average = (int) ((color.getRGB() >> 0x10 & 0xff) * 0.3 + (color.getRGB() >> 0x08 & 0xff) * 0.59 + (color.getRGB() & 0xff) * 0.11);
        int result = 0;
        // Alpha first goes into bits 8–15 and is shifted up by 8 twice more, ending in bits 24–31
        // with the grey repeated in the three bytes below. For an opaque colour and grey 124 the
        // result is 0xFF7C7C7C, which is negative as an int.
        result += color.getAlpha() << 0x08;
        result += average;
        result <<= 0x08;
        result += average;
        result <<= 0x08;
        result += average;
        return result;
    }

    /**
     * Reports itemHeight minus DPIAdjust(7), while the panel asks for itemHeight minus
     * DPIAdjust(6).
     */
    @Override
    public int getIconHeight() {
        return DialogLayout.itemHeight - UIConstants.DPIAdjust(7);
    }

    /**
     * Reports itemWidth minus DPIAdjust(7), while the panel asks for itemWidth minus DPIAdjust(5).
     */
    @Override
    public int getIconWidth() {
        return DialogLayout.itemWidth - UIConstants.DPIAdjust(7);
    }

    /**
     * Returns the host given to the constructor, which this class only stores.
     */
    public AppContext2 getHost() {
        return host;
    }

    public DocumentModel getModel() {
        return model;
    }

    /**
     * Returns the same object whose format, read through BorderApplier.getDefaultFormat, drives
     * the flags in every paint.
     */
    public TextEditor getState() {
        return cellState;
    }

    public String getTooltip() {
        return tooltip;
    }

    /**
     * Only stores the value. The shown code requests no repaint, so the new preview appears at the
     * next paint, and a value outside 0–104 then draws nothing.
     */
    public void setStyle(int style) {
        this.style = style;
    }

}
