package app.sheet.selection2;

import emo.system.AppContext2;

import app.format2.CellStyle2;
import app.layout.BorderMatcher;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SheetSelection;

import java.awt.Color;
import java.util.Vector;

/**
 * Implements SheetSelection. It gathers the border and format state shared by every cell in the
 * selection, so each field holds either one common value or a "mixed" mark.
 */
public class CellSelection implements SheetSelection {

    private AppContext2 application;
    private Vector ranges; // selected ranges (emo.doors.CellRange)

    private boolean enabled = true;
    // marks a border whose style differs across the selection
    private int borderStyle = -2;

    // Flags describing the resolved style of all cells in the selection.
    // Each flag starts true and is cleared whenever a cell disagrees with the
    // stored value for that property.
    private boolean active = true;
    private boolean hasWrapFlag = true;
    private boolean hasLevel = true;
    private boolean hasStyleIndex = true;
    private boolean hasFlagC = true;
    private boolean hasFlagS = true;
    private boolean hasIndent = true;
    private boolean bottomBorderFlag = true;
    private boolean diagonalFlag = true;
    private boolean hasExtra = true;
    private boolean hasText = true;
    private boolean quotePrefixFlag = true;
    private boolean hasSelectedIndex = true;
    private boolean hasFlagR = true;
    private boolean hasVFlag = true;
    private boolean flagU = false;
    private boolean flagV = false;
    private int anchorRow;
    private int anchorCol = -1;
    private int firstLevel = 0;
    private int colorIndex = 1;
    private boolean changed = false;
    private boolean flagS = false;
    private boolean flagAt = false;
    private boolean flagAu = false;
    private boolean flagAv = false;
    private int alignCode = 0;
    private int firstRow = 0;
    private int extra = 0;
    private String label = "";

    private void resolveLeftEdge(SheetModel2 model, int top, int left, CellStyle2[] styles,
                                    int[] alphas, Color[] colors, float[] thicknesses) {
        // Once an edge has been marked mixed, no further cell can change that, so the scan stops
        // here. Callers can feed the same arrays in range after range.
        if (alphas[2] == this.borderStyle) return;

        CellStyle2 neighbor;

        int i = 0;

        // -3 means this edge has no value yet. The first cell seeds it, and the loop below then
        // only compares later cells against that seed.
        if (alphas[2] == -3) {
            if (styles[0] != null && styles[0].leftSet && styles[0].leftStyle != -1) {
                // 1048575 is the upper bound for left + 1. The neighbour lookup runs only while
                // left is below it, so left + 1 never goes past the largest index this model
                // accepts.
                if (left < 1048575) {
                    // The neighbour's right border and this cell's left border draw the same line.
                    // Both have to be looked at to know what is actually shown.
                    neighbor = model.getStyleAt(left + 1, top);
                    if (neighbor != null && neighbor.rightSet && neighbor.rightStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        // A null border colour is drawn with this fallback, so both sides are
                        // compared with their effective colours and not with null.
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        // When the two sides match, the neighbour's values win and are stored as
                        // they are, including a null colour.
                        if (BorderMatcher.matches(neighbor.rightStyle, neighbor.rightWidth,
                                neighbor.rightColor != null ? neighbor.rightColor : bg,
                                styles[0].leftStyle, styles[0].leftWidth,
                                styles[0].leftColor != null ? styles[0].leftColor : bg)) {
                            alphas[2] = neighbor.rightStyle;
                            colors[2] = neighbor.rightColor;
                            thicknesses[2] = neighbor.rightWidth;
                        } else {
                            alphas[2] = styles[0].leftStyle;
                            colors[2] = styles[0].leftColor;
                            thicknesses[2] = styles[0].leftWidth;
                        }
                    } else {
                        alphas[2] = styles[0].leftStyle;
                        colors[2] = styles[0].leftColor;
                        thicknesses[2] = styles[0].leftWidth;
                    }
                } else {
                    alphas[2] = styles[0].leftStyle;
                    colors[2] = styles[0].leftColor;
                    thicknesses[2] = styles[0].leftWidth;
                }
            } else if (left < 1048575) {
                neighbor = model.getStyleAt(left + 1, top);
                if (neighbor != null && neighbor.rightSet && neighbor.rightStyle != -1) {
                    alphas[2] = neighbor.rightStyle;
                    colors[2] = neighbor.rightColor;
                    thicknesses[2] = neighbor.rightWidth;
                } else {
                    alphas[2] = -1;
                }
            } else {
                alphas[2] = -1;
            }
            // The first cell has already been used as the seed, so the loop starts at the second
            // one.
            i = 1;
        }

        int len = styles.length;
        while (i < len) {
            if (styles[i] != null && styles[i].leftSet && styles[i].leftStyle != -1) {
                if (left < 1048575) {
                    neighbor = model.getStyleAt(left + 1, top + i);
                    if (neighbor != null && neighbor.rightSet && neighbor.rightStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        // The neighbour must first equal the stored edge exactly, with null
                        // colours counted equal only to null. Only then is it compared with this
                        // cell's own border.
                        if (neighbor.rightStyle == alphas[2]
                                && neighbor.rightWidth == thicknesses[2]
                                && (neighbor.rightColor != null || colors[2] == null)
                                && (neighbor.rightColor == null || neighbor.rightColor.equals(colors[2]))) {
                            if (BorderMatcher.matches(neighbor.rightStyle, neighbor.rightWidth,
                                    neighbor.rightColor != null ? neighbor.rightColor : bg,
                                    styles[i].leftStyle, styles[i].leftWidth,
                                    styles[i].leftColor != null ? styles[i].leftColor : bg)) {
                                alphas[2] = neighbor.rightStyle;
                                colors[2] = neighbor.rightColor;
                                thicknesses[2] = neighbor.rightWidth;
                            } else {
                                alphas[2] = styles[i].leftStyle;
                                colors[2] = styles[i].leftColor;
                                thicknesses[2] = styles[i].leftWidth;
                            }
                        } else {
                            // The neighbour's border is set but differs from the stored one, so
                            // the edge is mixed. The scan stops, because no later cell can undo
                            // that.
                            alphas[2] = this.borderStyle;
                            return;
                        }
                    } else if (styles[i].leftStyle != alphas[2]
                            || styles[i].leftWidth != thicknesses[2]
                            || (styles[i].leftColor == null && colors[2] != null)
                            || (styles[i].leftColor != null && !styles[i].leftColor.equals(colors[2]))) {
                        alphas[2] = this.borderStyle;
                        return;
                    }
                } else if (styles[i].leftStyle != alphas[2]
                        || styles[i].leftWidth != thicknesses[2]
                        || (styles[i].leftColor == null && colors[2] != null)
                        || (styles[i].leftColor != null && !styles[i].leftColor.equals(colors[2]))) {
                    alphas[2] = this.borderStyle;
                    return;
                }
            } else {
                if (left < 1048575) {
                    neighbor = model.getStyleAt(left + 1, top + i);
                    // This cell shows no left border. Its neighbour shows none either, so the line
                    // is absent. That is mixed only if earlier cells had a real border (a value
                    // above -1).
                    if (neighbor == null || !neighbor.rightSet || neighbor.rightStyle == -1) {
                        if (alphas[2] > -1) {
                            alphas[2] = this.borderStyle;
                            return;
                        }
                    } else if (neighbor.rightStyle != alphas[2]
                            || neighbor.rightWidth != thicknesses[2]
                            || (neighbor.rightColor == null && colors[2] != null)
                            || (neighbor.rightColor != null && !neighbor.rightColor.equals(colors[2]))) {
                        alphas[2] = this.borderStyle;
                        return;
                    }
                } else if (alphas[2] > -1) {
                    alphas[2] = this.borderStyle;
                    return;
                }
            }
            i++;
        }
    }

    private void resolveTopEdge(SheetModel2 model, int top, int left, CellStyle2[][] styles,
                                   int[] alphas, Color[] colors, float[] thicknesses) {
        // This follows the same pattern as resolveLeftEdge, using slot 3 and a neighbour's bottom
        // border paired with this cell's top. The neighbour is looked up at (top, left - 1), with
        // its coordinates swapped compared with the left-edge lookup.
        if (alphas[3] == this.borderStyle) return;

        CellStyle2 neighbor;

        int i = 0;

        // -3 means slot 3 is still unseeded. The first row's first cell, or its neighbour,
        // supplies the starting value.
        if (alphas[3] == -3) {
            if (styles[0][0] != null && styles[0][0].topSet && styles[0][0].topStyle != -1) {
                // left > 0 keeps left - 1 from going below zero. On the first line there is no
                // neighbour, and the cell's own top border counts.
                if (left > 0) {
                    neighbor = model.getStyleAt(top, left - 1);
                    if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        if (BorderMatcher.matches(neighbor.bottomStyle, neighbor.bottomWidth,
                                neighbor.bottomColor != null ? neighbor.bottomColor : bg,
                                styles[0][0].topStyle, styles[0][0].topWidth,
                                styles[0][0].topColor != null ? styles[0][0].topColor : bg)) {
                            alphas[3] = neighbor.bottomStyle;
                            colors[3] = neighbor.bottomColor;
                            thicknesses[3] = neighbor.bottomWidth;
                        } else {
                            alphas[3] = styles[0][0].topStyle;
                            colors[3] = styles[0][0].topColor;
                            thicknesses[3] = styles[0][0].topWidth;
                        }
                    } else {
                        alphas[3] = styles[0][0].topStyle;
                        colors[3] = styles[0][0].topColor;
                        thicknesses[3] = styles[0][0].topWidth;
                    }
                } else {
                    alphas[3] = styles[0][0].topStyle;
                    colors[3] = styles[0][0].topColor;
                    thicknesses[3] = styles[0][0].topWidth;
                }
            } else if (left > 0) {
                neighbor = model.getStyleAt(top, left - 1);
                if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle != -1) {
                    alphas[3] = neighbor.bottomStyle;
                    colors[3] = neighbor.bottomColor;
                    thicknesses[3] = neighbor.bottomWidth;
                } else {
                    alphas[3] = -1;
                }
            } else {
                alphas[3] = -1;
            }
            // Row 0 has already seeded the edge, so the comparison starts from row 1.
            i = 1;
        }

        // Only column 0 of each row is looked at (styles[i][0]). That is the cell that lies along
        // this outer edge.
        int len = styles.length;
        while (i < len) {
            if (styles[i][0] != null && styles[i][0].topSet && styles[i][0].topStyle != -1) {
                if (left > 0) {
                    neighbor = model.getStyleAt(top + i, left - 1);
                    if (neighbor != null && neighbor.bottomSet && neighbor.bottomStyle > -1) {
                        Color bg = model.getDefaultBackground();
                        if (bg == null) bg = SheetUtils.getWindowFontColor();
                        // The neighbour's bottom border must equal the stored edge exactly before
                        // it is reconciled with this cell's top border. If it doesn't, the edge is
                        // mixed.
                        if (neighbor.bottomStyle == alphas[3]
                                && neighbor.bottomWidth == thicknesses[3]
                                && (neighbor.bottomColor != null || colors[3] == null)
                                && (neighbor.bottomColor == null || neighbor.bottomColor.equals(colors[3]))) {
                            if (BorderMatcher.matches(neighbor.bottomStyle, neighbor.bottomWidth,
                                    neighbor.bottomColor != null ? neighbor.bottomColor : bg,
                                    styles[i][0].topStyle, styles[i][0].topWidth,
                                    styles[i][0].topColor != null ? styles[i][0].topColor : bg)) {
                                alphas[3] = neighbor.bottomStyle;
                                colors[3] = neighbor.bottomColor;
                                thicknesses[3] = neighbor.bottomWidth;
                            } else {
                                alphas[3] = styles[i][0].topStyle;
                                colors[3] = styles[i][0].topColor;
                                thicknesses[3] = styles[i][0].topWidth;
                            }
                        } else {
                            alphas[3] = this.borderStyle;
                            return;
                        }
                    } else if (styles[i][0].topStyle != alphas[3]
                            || styles[i][0].topWidth != thicknesses[3]
                            || (styles[i][0].topColor == null && colors[3] != null)
                            || (styles[i][0].topColor != null && !styles[i][0].topColor.equals(colors[3]))) {
                        alphas[3] = this.borderStyle;
                        return;
                    }
                } else if (styles[i][0].topStyle != alphas[3]
                        || styles[i][0].topWidth != thicknesses[3]
                        || (styles[i][0].topColor == null && colors[3] != null)
                        || (styles[i][0].topColor != null && !styles[i][0].topColor.equals(colors[3]))) {
                    alphas[3] = this.borderStyle;
                    return;
                }
            } else {
                if (left > 0) {
                    neighbor = model.getStyleAt(top + i, left - 1);
                    // There is no visible line from either side. That is mixed only if earlier
                    // rows had a real border.
                    if (neighbor == null || !neighbor.bottomSet || neighbor.bottomStyle == -1) {
                        if (alphas[3] > -1) {
                            alphas[3] = this.borderStyle;
                            return;
                        }
                    } else if (neighbor.bottomStyle != alphas[3]
                            || neighbor.bottomWidth != thicknesses[3]
                            || (neighbor.bottomColor == null && colors[3] != null)
                            || (neighbor.bottomColor != null && !neighbor.bottomColor.equals(colors[3]))) {
                        alphas[3] = this.borderStyle;
                        return;
                    }
                } else if (alphas[3] > -1) {
                    alphas[3] = this.borderStyle;
                    return;
                }
            }
            i++;
        }
    }

    /**
     * Slot 4 is compared across every cell in the grid with no neighbour lookup, since only the
     * cell itself holds this border.
     */
    private void resolveEdgeFour(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[4] == this.borderStyle) return;
        // Seed from the top-left cell. If that cell has no border, the slot becomes -1, meaning
        // "none" shared so far.
        if (alphas[4] == -3) {
            if (styles[0][0] != null && styles[0][0].edgeFourSet && styles[0][0].edgeFourStyle != -1) {
                alphas[4] = styles[0][0].edgeFourStyle;
                colors[4] = styles[0][0].edgeFourColor;
                thicknesses[4] = styles[0][0].edgeFourWidth;
            } else {
                alphas[4] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (styles[i][j] != null && styles[i][j].edgeFourSet
                        && styles[i][j].edgeFourStyle != -1) {
                    if (styles[i][j].edgeFourStyle != alphas[4]
                            || styles[i][j].edgeFourWidth != thicknesses[4]
                            || (styles[i][j].edgeFourColor == null && colors[4] != null)
                            || (styles[i][j].edgeFourColor != null && !styles[i][j].edgeFourColor.equals(colors[4]))) {
                        alphas[4] = this.borderStyle;
                        return;
                    }
                } else if (alphas[4] > -1) {
                    alphas[4] = this.borderStyle;
                    return;
                }
            }
        }
    }

    /**
     * This works like resolveEdgeFive's twin, resolveEdgeFour, but on slot 5 and the edgeFive
     * fields.
     */
    private void resolveEdgeFive(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        if (alphas[5] == this.borderStyle) return;
        if (alphas[5] == -3) {
            if (styles[0][0] != null && styles[0][0].edgeFiveSet && styles[0][0].edgeFiveStyle != -1) {
                alphas[5] = styles[0][0].edgeFiveStyle;
                colors[5] = styles[0][0].edgeFiveColor;
                thicknesses[5] = styles[0][0].edgeFiveWidth;
            } else {
                alphas[5] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                if (styles[i][j] != null && styles[i][j].edgeFiveSet
                        && styles[i][j].edgeFiveStyle != -1) {
                    if (styles[i][j].edgeFiveStyle != alphas[5]
                            || styles[i][j].edgeFiveWidth != thicknesses[5]
                            || (styles[i][j].edgeFiveColor == null && colors[5] != null)
                            || (styles[i][j].edgeFiveColor != null && !styles[i][j].edgeFiveColor.equals(colors[5]))) {
                        alphas[5] = this.borderStyle;
                        return;
                    }
                } else if (alphas[5] > -1) {
                    alphas[5] = this.borderStyle;
                    return;
                }
            }
        }
    }

    private void resolveInnerVertical(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        // With a single column there are no inner lines between columns, so slot 6 is left as it
        // is.
        if (styles[0].length == 1) return;
        if (alphas[6] == this.borderStyle) return;
        // The inner vertical slot is seeded from the top-left cell's bottom fields. Cells are
        // matched by bottomStyle on one side and topStyle on the other, which is how this class
        // pairs its inner lines.
        if (alphas[6] == -3) {
            if (styles[0][0] != null && styles[0][0].bottomSet && styles[0][0].bottomStyle != -1) {
                alphas[6] = styles[0][0].bottomStyle;
                colors[6] = styles[0][0].bottomColor;
                thicknesses[6] = styles[0][0].bottomWidth;
            } else {
                alphas[6] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                // Every cell except the last in its row supplies the near side of an inner line,
                // read from its bottom fields.
                if (j + 1 < styles[i].length) {
                    if (styles[i][j] != null && styles[i][j].bottomSet
                            && styles[i][j].bottomStyle != -1) {
                        if (styles[i][j].bottomStyle != alphas[6]
                                || styles[i][j].bottomWidth != thicknesses[6]
                                || (styles[i][j].bottomColor == null && colors[6] != null)
                                || (styles[i][j].bottomColor != null && !styles[i][j].bottomColor.equals(colors[6]))) {
                            alphas[6] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[6] > -1) {
                        alphas[6] = this.borderStyle;
                        return;
                    }
                }
                // Every cell except the first in its row supplies the far side of the same kind of
                // inner line, read from its top fields. Both sides of each line must agree with
                // the stored value.
                if (j > 0) {
                    if (styles[i][j] != null && styles[i][j].topSet
                            && styles[i][j].topStyle != -1) {
                        if (styles[i][j].topStyle != alphas[6]
                                || styles[i][j].topWidth != thicknesses[6]
                                || (styles[i][j].topColor == null && colors[6] != null)
                                || (styles[i][j].topColor != null && !styles[i][j].topColor.equals(colors[6]))) {
                            alphas[6] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[6] > -1) {
                        alphas[6] = this.borderStyle;
                        return;
                    }
                }
            }
        }
    }

    private void resolveInnerHorizontal(CellStyle2[][] styles, int[] alphas, Color[] colors, float[] thicknesses) {
        // With a single row there are no inner lines between rows, so slot 7 is left as it is.
        if (styles.length == 1) return;
        if (alphas[7] == this.borderStyle) return;
        if (alphas[7] == -3) {
            if (styles[0][0] != null && styles[0][0].leftSet && styles[0][0].leftStyle != -1) {
                alphas[7] = styles[0][0].leftStyle;
                colors[7] = styles[0][0].leftColor;
                thicknesses[7] = styles[0][0].leftWidth;
            } else {
                alphas[7] = -1;
            }
        }
        int len = styles.length;
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < styles[i].length; j++) {
                // Every row except the last supplies the near side from its left fields. Every row
                // except the first (checked below) supplies the far side from its right fields.
                if (i + 1 < len) {
                    if (styles[i][j] != null && styles[i][j].leftSet
                            && styles[i][j].leftStyle != -1) {
                        if (styles[i][j].leftStyle != alphas[7]
                                || styles[i][j].leftWidth != thicknesses[7]
                                || (styles[i][j].leftColor == null && colors[7] != null)
                                || (styles[i][j].leftColor != null && !styles[i][j].leftColor.equals(colors[7]))) {
                            alphas[7] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[7] > -1) {
                        alphas[7] = this.borderStyle;
                        return;
                    }
                }
                if (i > 0) {
                    if (styles[i][j] != null && styles[i][j].rightSet
                            && styles[i][j].rightStyle != -1) {
                        if (styles[i][j].rightStyle != alphas[7]
                                || styles[i][j].rightWidth != thicknesses[7]
                                || (styles[i][j].rightColor == null && colors[7] != null)
                                || (styles[i][j].rightColor != null && !styles[i][j].rightColor.equals(colors[7]))) {
                            alphas[7] = this.borderStyle;
                            return;
                        }
                    } else if (alphas[7] > -1) {
                        alphas[7] = this.borderStyle;
                        return;
                    }
                }
            }
        }
    }

    /**
     * This clears every "uniform" flag back to true and sets the values to their defaults. It then
     * loads the values from style when one is given. The flags themselves are not touched by
     * style.
     */
    private void resetFrom(CellStyle2 style) {
        this.active = true;
        this.hasWrapFlag = true;
        this.hasLevel = true;
        this.hasStyleIndex = true;
        this.hasFlagC = true;
        this.hasFlagS = true;
        this.hasIndent = true;
        this.bottomBorderFlag = true;
        this.diagonalFlag = true;
        this.hasExtra = true;
        this.hasText = true;
        this.quotePrefixFlag = true;
        this.hasSelectedIndex = true;
        this.hasFlagR = true;
        this.hasVFlag = true;

        // anchorRow takes its default from the application and not from a constant. Every other
        // value is reset to a fixed literal.
        this.anchorRow = SheetUtils.getDefaultAnchorRow(this.application);
        this.anchorCol = -1;
        this.flagU = false;
        this.flagV = false;
        this.firstLevel = 0;
        this.colorIndex = 1;
        this.changed = false;
        this.flagS = false;
        this.flagAt = false;
        this.flagAu = false;
        this.flagAv = false;
        this.alignCode = 0;
        this.firstRow = 0;
        this.extra = 0;
        this.label = "";

        // When style is null the defaults stay in place, and the next comparison treats them as
        // the first cell's values.
        if (style == null) return;

        this.firstLevel = style.level;
        this.colorIndex = style.colorIndex;
        this.flagAt = style.flagAt;
        this.alignCode = style.alignCode;
        this.firstRow = style.firstRow;
        this.changed = style.changed;
        this.flagS = style.flagS;
        this.extra = style.extra;
        this.label = style.label;
    }

    /**
     * A row at or past lastRow gives 0 and the model is not asked. For example, with lastRow 10,
     * row 10 gives 0.
     */
    private int rowValueOrZero(int row, int lastRow, SheetModel2 model) {
        return row >= lastRow ? 0 : model.getRowValue(row);
    }

    /**
     * A column at or past lastCol gives 0 and the model is not asked.
     */
    private int colValueOrZero(int col, int lastCol, SheetModel2 model) {
        return col >= lastCol ? 0 : model.getColValue(col);
    }

    // Copies previous's properties into the fields, then clears each flag whose
    // property differs between the fields and current.
    private void compareAndClear(CellStyle2 previous, CellStyle2 current) {
        // These start at the same defaults that resetFrom uses, except anchorRow, which starts at
        // 1 here. When current is null they stay at these values.
        int prevColorIndex = 1, prevFirstRow = 0, prevExtra = 0;
        int prevAnchorRow = 1, prevAnchorCol = -1, prevFirstLevel = 0, prevAlignCode = 0;
        boolean prevFlagS = false, prevFlagAt = false, prevFlagAu = false, prevFlagAv = false;
        boolean prevChanged = false, prevFlagU = false, prevFlagV = false;
        String prevLabel = "";

        if (current != null) {
            prevFirstLevel = current.level;
            prevColorIndex = current.colorIndex;
            prevFlagAt = current.flagAt;
            prevAlignCode = current.alignCode;
            prevFirstRow = current.firstRow;
            prevChanged = current.changed;
            prevFlagS = current.flagS;
            prevExtra = current.extra;
            prevLabel = current.label;
            prevFlagAu = current.flagAu;
            prevFlagAv = current.flagAv;
            prevAnchorRow = current.anchorRow;
            prevAnchorCol = current.anchorCol;
            prevFlagU = current.flagU;
            prevFlagV = current.flagV;
        }

        if (previous != null) {
            this.firstLevel = previous.level;
            this.colorIndex = previous.colorIndex;
            this.flagAt = previous.flagAt;
            this.alignCode = previous.alignCode;
            this.firstRow = previous.firstRow;
            this.changed = previous.changed;
            this.flagS = previous.flagS;
            this.extra = previous.extra;
            this.label = previous.label;
            this.flagAu = previous.flagAu;
            this.flagAv = previous.flagAv;
            this.anchorRow = previous.anchorRow;
            this.anchorCol = previous.anchorCol;
            this.flagU = previous.flagU;
            this.flagV = previous.flagV;
        }

        // When current is null, the fields (now previous's values) are checked against the
        // defaults. Any value that isn't the default clears its flag.
        if (current == null) {
            if (this.hasLevel && this.firstLevel != 0) this.hasLevel = false;
            if (this.hasStyleIndex && this.colorIndex != 1) this.hasStyleIndex = false;
            if (this.hasFlagC && this.changed) this.hasFlagC = false;
            if (this.active && this.flagAu) this.active = false;
            if (this.hasWrapFlag && this.flagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && this.flagS) this.hasFlagS = false;
            if (this.hasIndent && this.firstRow != 0) this.hasIndent = false;
            if (this.bottomBorderFlag && this.flagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && this.alignCode != 0) this.diagonalFlag = false;
            if (this.hasExtra && this.extra != 0) this.hasExtra = false;
            // label is compared by reference throughout this method. The default is "", yet here
            // any non-null label, "" included, clears hasText.
            if (this.hasText && this.label != null) this.hasText = false;
            if (this.quotePrefixFlag && this.anchorRow != 1) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && this.anchorCol != -1) this.hasSelectedIndex = false;
            if (this.hasFlagR && this.flagU) this.hasFlagR = false;
            if (this.hasVFlag && this.flagV) this.hasVFlag = false;
            return;
        }

        // When previous is null, the fields keep whatever they held before, and current's values
        // are checked against the defaults.
        if (previous == null) {
            if (this.hasLevel && prevFirstLevel != 0) this.hasLevel = false;
            if (this.hasStyleIndex && prevColorIndex != 1) this.hasStyleIndex = false;
            if (this.hasFlagC && prevChanged) this.hasFlagC = false;
            if (this.active && prevFlagAu) this.active = false;
            if (this.hasWrapFlag && prevFlagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && prevFlagS) this.hasFlagS = false;
            if (this.hasIndent && prevFirstRow != 0) this.hasIndent = false;
            // This test is reversed from the others. bottomBorderFlag is cleared when current's
            // flagAt is false, not when it is true.
            if (this.bottomBorderFlag && !prevFlagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && prevAlignCode != 0) this.diagonalFlag = false;
            if (this.hasExtra && prevExtra != 0) this.hasExtra = false;
            if (this.hasText && prevLabel != null) this.hasText = false;
            if (this.quotePrefixFlag && prevAnchorRow != 1) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && prevAnchorCol != -1) this.hasSelectedIndex = false;
            if (this.hasFlagR && prevFlagU) this.hasFlagR = false;
            if (this.hasVFlag && prevFlagV) this.hasVFlag = false;
        } else {
            // When both cells are present, any property that differs clears its flag. Once a flag
            // is false it is never set back to true here.
            if (this.hasLevel && prevFirstLevel != this.firstLevel) this.hasLevel = false;
            if (this.hasStyleIndex && prevColorIndex != this.colorIndex) this.hasStyleIndex = false;
            if (this.hasFlagC && prevChanged != this.changed) this.hasFlagC = false;
            if (this.active && prevFlagAu != this.flagAu) this.active = false;
            if (this.hasWrapFlag && prevFlagAv != this.flagAv) this.hasWrapFlag = false;
            if (this.hasFlagS && prevFlagS != this.flagS) this.hasFlagS = false;
            if (this.hasIndent && prevFirstRow != this.firstRow) this.hasIndent = false;
            if (this.bottomBorderFlag && prevFlagAt != this.flagAt) this.bottomBorderFlag = false;
            if (this.diagonalFlag && prevAlignCode != this.alignCode) this.diagonalFlag = false;
            if (this.hasExtra && prevExtra != this.extra) this.hasExtra = false;
            // Labels are compared with != (reference identity). Equal strings held in different
            // objects count as different.
            if (this.hasText && prevLabel != this.label) this.hasText = false;
            if (this.quotePrefixFlag && prevAnchorRow != this.anchorRow) this.quotePrefixFlag = false;
            if (this.hasSelectedIndex && prevAnchorCol != this.anchorCol) this.hasSelectedIndex = false;
            if (this.hasFlagR && prevFlagU != this.flagU) this.hasFlagR = false;
            if (this.hasVFlag && prevFlagV != this.flagV) this.hasVFlag = false;
        }
    }

    // 0: no model range lies inside the selection; 2: exactly one does and it equals
    // the only selected range; 1: otherwise.
    private int classifyContainment(SheetModel2 model) {
        Vector targets = model.getSelectedRanges();
        // A null list on either side counts the same as no contained range.
        if (targets == null || this.ranges == null) return 0;

        int targetCount = targets.size();
        if (targetCount == 0) return 0;

        int sourceCount = this.ranges.size();
        int containCount = 0;
        emo.doors.CellRange lastMatch = null, lastSource = null;

        for (int i = 0; i < sourceCount; i++) {
            lastSource = (emo.doors.CellRange) this.ranges.elementAt(i);
            for (int j = 0; j < targetCount; j++) {
                emo.doors.CellRange target = (emo.doors.CellRange) targets.elementAt(j);
                // The target is contained when all four of its sides lie on or inside the source
                // range. Matching sides count as contained.
                if (lastSource.left() <= target.left()
                        && lastSource.top() <= target.top()
                        && lastSource.right() >= target.right()
                        && lastSource.bottom() >= target.bottom()) {
                    containCount++;
                    // A second contained target settles the answer at 1, so the scan stops early.
                    if (containCount >= 2) return 1;
                    // The match is copied into a new CellRange. The comparison below reads this
                    // copy and not the model's object.
                    lastMatch = new emo.doors.CellRange(target);
                }
            }
        }

        if (containCount == 0) return 0;
        // A single contained range can only give 2 when there is just one selected range.
        if (containCount == 1 && sourceCount > 1) return 1;

        // With one source range, lastSource is that range. It gives 2 only when the contained
        // target has exactly the same bounds as it.
        if (lastMatch != null
                && lastSource.left() == lastMatch.left() && lastSource.top() == lastMatch.top()
                && lastSource.right() == lastMatch.right() && lastSource.bottom() == lastMatch.bottom()) {
            return 2;
        }
        return 1;
    }
}
