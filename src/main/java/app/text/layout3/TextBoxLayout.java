/*
 * Lays out a box of text lines and cells, answers caret and hit-test queries against its child
 * lines, and aligns or spaces runs of cells. getCaretBounds and hitTest pick one child line, by
 * offset or by adding up line extents along the axis set by the box orientation, and hand the
 * query to it, converting between box and child coordinates. justifyLine and alignLine walk a cell
 * chain from first to last through getPrevious, add up per-cell metrics, and write an averaged
 * offset and height back to the cells. adjustLineSpacing does the same kind of walk to build one
 * height and offset for a run of cells. clampToBounds is shared by the alignment code to pull a
 * position back inside the box and its margins.
 */
package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.pool.Poolable;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.view.layout.TextRenderer;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;

public class TextBoxLayout extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {
    /**
     * Read back only through getIndent in the code shown.
     */
    protected int startOffset;
    /**
     * Read back only through getTrailingIndent in the code shown.
     */
    protected int length;
    public float ascent4;

    private boolean breakable;
    private int layoutMode;

    /**
     * Finds the child at offset on the side given by forward, and falls back to the other side; if
     * neither side has a child, the passed caretBounds comes back unchanged. The child's bounds
     * are then stretched to cover this box across the line axis and shifted into its coordinates.
     */
    @Override
    public synchronized Bounds getCaretBounds(long offset, boolean forward, Bounds caretBounds) {
        LayoutNode cur = getChildAtOffset(offset, forward);

        if (cur == null) {
            cur = getChildAtOffset(offset, !forward);
            if (cur == null) {
                return caretBounds;
            }
        }

        caretBounds = cur.getCaretBounds(offset, forward, caretBounds);

        // For orientations other than 0 and 1, the caret spans the box width with x pinned to the
        // box, and only y is shifted; the else branch mirrors this with height and x.
        if (this.orientation != 0 && this.orientation != 1) {
            caretBounds.x = this.x;
            caretBounds.y += this.y;
            caretBounds.width = this.width;

            LayoutNode next = getNext();
            // A following sibling of index 41 takes over the caret extent when offset is at or
            // before the first child's start and at or after that sibling's end. For example, with
            // the first child starting at 10 and the sibling ending at 10, offset 10 adopts the
            // sibling's width and x.
            if (next != null && next.getIndex() == 41) {
                DocumentModel model = getDocument();
                if (model != null && getFirst() != null && offset <= getFirst().getStartOffset(model) && next.getEndOffset(model) <= offset) {
                    caretBounds.width = next.getWidth();
                    caretBounds.x = next.getX();
                }
            }

        } else {
            caretBounds.x += this.x;
            caretBounds.y = this.y;
            caretBounds.height = this.height;

            LayoutNode next = getNext();
            // Same rule as the other branch, but the sibling's height and y replace the caret's.
            if (next != null && next.getIndex() == 41) {
                DocumentModel model = getDocument();
                if (model != null && getFirst() != null && offset <= getFirst().getStartOffset(model) && next.getEndOffset(model) <= offset) {
                    caretBounds.height = next.getHeight();
                    caretBounds.y = next.getY();
                }
            }
        }

        return caretBounds;
    }

    /**
     * Converts the point to box-relative coordinates, chooses a line by orientation, and passes
     * those box-relative values on to the line unchanged. With no lines at all, it returns
     * getStartX of the document, or 0 when there is no document.
     */
    @Override
    public synchronized long hitTest(float x, float y, boolean[] trailing, boolean fuzzy) {
        float lastx = x - this.x;
        float lasty = y - this.y;
        float maxx = this.width;
        float maxy = this.height;
        LayoutNode line = null;

        // Orientations 0 and 1 stack lines along x. A point left of the box snaps to the first
        // line, and one beyond the width snaps to the last.
        if (this.orientation == 0 || this.orientation == 1) {
            if (lastx <= 0) {
                line = getFirst();

            } else if (lastx > maxx) {
                line = getLast();

            } else {
                line = getFirst();
                float tmpx = 0;
                while (line != null) {
                    // Each line's extent includes its width plus the getHeight6 and getWidth9
                    // amounts. For example, with three lines of extent 10 and lastx 25, tmpx goes
                    // 0, 10, 20, and the third line is chosen because 25 < 30.
                    float linewidth = line.getWidth() + line.getHeight6() + line.getWidth9();
                    if (lastx < tmpx + linewidth) {
                        break;
                    }
                    tmpx += linewidth;
                    line = line.getPrevious();
                }

                // Reached when the point lies past the sum of all line extents.
                if (line == null) {
                    line = getLast();
                }
            }

        } else if ((this.orientation == 2)) {
            // Orientation 2 stacks lines from the top along y, using each line's height plus getX4
            // and getY4.
            if (lasty <= 0) {
                line = getFirst();

            } else if (lasty > maxy) {
                line = getLast();

            } else {
                line = getFirst();
                float tmpy = 0;
                while (line != null) {
                    float lineheight = line.getHeight() + line.getX4() + line.getY4();
                    if (lasty < tmpy + lineheight) {
                        break;
                    }
                    tmpy += lineheight;
                    line = line.getPrevious();
                }
            }
            if (line == null) {
                line = getLast();
            }

        } else {
            // The remaining orientations stack lines from the bottom: tmpy starts at the box
            // height and shrinks, so a point above the box maps to the last line and one below
            // maps to the first. For example, with height 30, lines of 10 and lasty 25, tmpy
            // becomes 20 and the first line is chosen.
            if (lasty <= 0) {
                line = getLast();

            } else if (lasty > maxy) {
                line = getFirst();

            } else {
                line = getFirst();
                float tmpy = maxy;
                while (line != null) {
                    float lineheight = line.getHeight() + line.getX4() + line.getY4();
                    tmpy -= lineheight;
                    if (lasty >= tmpy) {
                        break;
                    }

                    line = line.getPrevious();
                }
            }
            if (line == null) {
                line = getFirst();
            }
        }

        if (line == null) {
            DocumentModel model = getDocument();
            return (model != null ? getStartX(model) : 0);
        } else {
            return line.hitTest(lastx, lasty, trailing, fuzzy);
        }
    }

    public int getIndent() {
        return this.startOffset;
    }

    public int getTrailingIndent() {
        return this.length;
    }

    public void justifyLine(CellRef first, CellRef last,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float[] oldundtyvalue,
            boolean option, boolean center) {
        // A char style endOffset of 2 hands the whole range to alignLine with recalc false.
        if (charStyle.endOffset == 2) {
            alignLine(first, last, charStyle,
                    paraStyle, shapeStyle, oldundtyvalue, false, center);
            return;
        }

        FillStyle fillStyle = first.getFill();
        // horizontal chooses x rather than y as each cell's position on the offset axis, and it
        // selects the branch taken in clampToBounds.
        boolean horizontal = (this.orientation == 2 || this.orientation == 3);
        // Writing modes 1, 3, 5 and 7 flip the sign of every half-height adjustment below.
        boolean bottomto = (paraStyle.writingMode == 1 || paraStyle.writingMode == 3
                || paraStyle.writingMode == 7 || paraStyle.writingMode == 5);
        // force stays false throughout this method, so every branch testing it takes the
        // non-forced path.
        boolean force = false;
        CellRef cell = first;
        // state tracks split type-19 cells: 0 is a normal cell, 1 is the first part of a split
        // cell and 2 is its second part.
        byte rangeAlign = FontLayoutUtil.normalizeDirection(shapeStyle.fillStyle, paraStyle.writingMode);
        int state = 0;
        byte type = FontUtils.getAlignMode(fillStyle.fillType);
        DocumentModel model = getDocument();
        // computeMetrics fills three slots that feed the offset sum, the height sum and the sample
        // count.
        float[] values = new float[3];
        float totalvalue = 0;
        float totalwidth = 0;
        float totalcount = 0;

        // Reference extent; only cells whose own extent equals it contribute to the totals.
        float linewidth = LayoutUtils.computeExtent(first, last, this, charStyle, paraStyle, shapeStyle, force, rangeAlign, bottomto);

        while (cell != null) {
            int celltype = cell.getIndex();
            int flags = cell.getStyleFlags();
            CompositeFontMetrics metrics = cell.getFontMetrics();
            FillStyle style = cell.getFill();
            float cellOffsetY = (horizontal ? cell.getX() : cell.getY());

            if (celltype == 19) {
                FrameEdge drawing = (FrameEdge) cell;
                // Type-19 cells with segments are placed on their own, and state returns to 0 so
                // they are then measured like ordinary cells.
                if (drawing.getSegmentCount() > 0) {
                    oldundtyvalue = FontUtils.shapeRunRange(metrics.secondary, oldundtyvalue,
                            style, charStyle.doubleStrike, force, flags);
                    float sx = FontUtils.computeSpanOffset(metrics.secondary, (byte) 2, horizontal, charStyle.boxed, charStyle.doubleStrike, bottomto);
                    float ex = FontUtils.computeSpanOffset(metrics.secondary, rangeAlign, horizontal, charStyle.boxed, charStyle.doubleStrike, bottomto);
                    float dx = sx - ex;
                    // The cursor starts from the drawing's baseline plus its extra spacing and the
                    // span difference dx, then oldundtyvalue[0] is added, or subtracted for
                    // bottom-to modes.
                    float cursor = (!bottomto || force ? drawing.getBaseline() + drawing.getExtraSpacing() + dx
                            + oldundtyvalue[0] : drawing.getBaseline() + drawing.getExtraSpacing()
                            + dx - oldundtyvalue[0]);
                    float inlineheight = oldundtyvalue[1] * FontUtils.getAlignMode(drawing.getAltStyle().fillType);
                    cursor = clampToBounds(cursor, inlineheight, horizontal, bottomto, force);
                    // The stored offset is the clamped cursor moved by half the inline height,
                    // measured back from the baseline and spacing.
                    drawing.setOffsetM(cursor + (bottomto ? -inlineheight / 2.0F : inlineheight / 2.0F) - drawing.getExtraSpacing() - drawing.getBaseline());
                    drawing.setOffsetL(inlineheight);
                    FontCache.getCompositeFontMetrics(drawing.getScaledFont());
                    state = 0;

                } else {
                    CompositeFontMetrics inlinemetrics = FontCache.getCompositeFontMetrics(drawing.getScaledFont());
                    // A segment-free type-19 cell is handled in two visits: the first sets state
                    // 1, and the revisit after the continue below draws its second-part chars and
                    // moves to state 2.
                    if (state == 1) {
                        char[] sign = drawing.getSecondPart();
                        if (sign != null) {
                            FontUtils.drawChars(sign, 0, sign.length, inlinemetrics, drawing.isSplit(),
                                    drawing.getRenderFlags(), 0, true, true);
                        }
                        state = 2;
                    } else {
                        drawing.getFlags();
                        state = 1;
                    }
                }
            }

            // state only takes 0, 1 or 2, so this block runs on every pass.
            if (state > -1) {
                float cellwidth = LayoutUtils.nodeExtent(cell, this, charStyle,
                        paraStyle, shapeStyle, force, rangeAlign, bottomto);
                // Cells are skipped when their extent differs from the line's, or when their fill
                // mode is 1 and option is set.
                if ((cellwidth != linewidth) || (style.mode == 1 && option)) {
                    cell = (CellRef) cell.getPrevious();
                    continue;
                }

                cell.computeMetrics(values, model, charStyle, paraStyle, shapeStyle, this, horizontal, force, rangeAlign, bottomto, oldundtyvalue, (byte) state);
                totalvalue += values[0];
                totalwidth += values[1];
                totalcount += values[2];
                // For split parts, the running height sum is scaled by the align mode and the
                // offset moved by half of it, then both are averaged. For example, offsets summing
                // to 20, heights to 8 and count 2 with type 1 give height 4 and an offset of 12,
                // less spacing and position.
                if (state > 0) {
                    totalwidth *= type;
                    totalvalue += (bottomto ? -totalwidth / 2.0F : totalwidth / 2.0F);
                    if (state == 1) {
                        cell.setHeight(totalwidth / totalcount);
                        cell.setOffsetX(totalvalue / totalcount - cell.getSpacing() - cellOffsetY);
                        totalvalue = totalwidth = totalcount = 0;
                        // the same cell is visited again for its second part
                        continue;
                    } else if (state == 2) {
                        ((FrameEdge) cell).setOffsetL(totalwidth / totalcount);
                        ((FrameEdge) cell).setOffsetM(totalvalue / totalcount - cell.getSpacing() - cellOffsetY);
                    }
                }
            }
            if (cell == last) {
                break;
            }
            state = 0;
            cell = (CellRef) cell.getPrevious();
        }
        float newcellwidth;
        float newcellheight;
        // With no contributing cells, totalcount is 0 and these float divisions give NaN instead
        // of throwing.
        newcellwidth = totalvalue / totalcount;
        newcellheight = totalwidth / totalcount;

        // When the walk ends on a second part, that cell already holds its values, so the shared
        // averages are not applied.
        if (state != 2) {
            newcellheight *= type;
            newcellwidth = clampToBounds(newcellwidth, newcellheight, horizontal, bottomto, force)
                    + (bottomto ? -newcellheight / 2.0F : newcellheight / 2.0F);
        }

        // The averages go to every cell from first to last, including cells skipped for an extent
        // mismatch, each made relative to its own spacing and axis position.
        CellRef clean = first;
        while (clean != null) {
            float cellOffsetY = (horizontal ? clean.getX() : clean.getY());
            if (state != 2) {
                clean.setOffsetX(newcellwidth - clean.getSpacing() - cellOffsetY);
                clean.setHeight(newcellheight);
            }
            if (clean == last) {
                break;
            }
            clean = (CellRef) clean.getPrevious();
        }
    }

    /**
     * Averages the metrics of the cells from first up to the first type-19 cell or last, whichever
     * comes first, then writes the result to the whole range. mul is 1 when center is set,
     * otherwise the fill's align mode.
     */
    public void alignLine(CellRef first, CellRef last,
            CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, float[] values,
            boolean recalc, boolean center) {
        FillStyle fillStyle = first.getFill();
        boolean horizontal = (this.orientation == 2 || this.orientation == 3);
        boolean bottomto = (paraStyle.writingMode == 1 || paraStyle.writingMode == 3
                || paraStyle.writingMode == 7 || paraStyle.writingMode == 5);
        boolean force = false;
        CellRef cell = first;
        byte rangeAlign = FontLayoutUtil.normalizeDirection(shapeStyle.fillStyle, paraStyle.writingMode);
        byte mul = (center ? (byte) 1 : FontUtils.getAlignMode(fillStyle.fillType));
        DocumentModel model = getDocument();
        float[] tmp = new float[3];
        float totalvalue = 0;
        float totalwidth = 0;
        float totalcount = 0;

        float linewidth = LayoutUtils.computeExtent(first, last, this, style, paraStyle, shapeStyle, force, rangeAlign, bottomto);

        while (cell != null) {
            int type = cell.getIndex();
            int flags = cell.getStyleFlags();
            FillStyle space = cell.getFill();

            float cellOffsetY = (horizontal ? cell.getX() : cell.getY());
            // Accumulation stops at a type-19 cell, but the write-back loop below still reaches
            // the cells after it.
            if (type == 19) {
                break;
            }

            float cellwidth = LayoutUtils.nodeExtent(cell, this, style, paraStyle, shapeStyle, force, rangeAlign, bottomto);
            // The same skip rule as in justifyLine, with recalc in place of option.
            if ((cellwidth != linewidth) || (space.mode == 1 && recalc)) {
                cell = (CellRef) cell.getPrevious();
                continue;
            }

            // Cells with flag bit 26 are measured as ActionTarget2 through computeSelectedMetrics,
            // which also receives their extent; tmp is passed as both the output and the input
            // array.
            if (FontLayoutUtil.testBit(flags, (byte) 26)) {
                ActionTarget2 item = (ActionTarget2) cell;
                item.computeSelectedMetrics(tmp, model, style, paraStyle, shapeStyle, this, horizontal, force, rangeAlign, tmp, (byte) 0, cellwidth);

            } else {
                cell.computeMetrics(tmp, model, style, paraStyle, shapeStyle, this, horizontal, force, rangeAlign, bottomto, tmp, (byte) 0);
            }

            totalvalue += tmp[0];
            totalwidth += tmp[1];
            totalcount += tmp[2];
            if (cell == last) {
                break;
            }
            cell = (CellRef) cell.getPrevious();
        }

        float newcellwidth;
        float newcellheight;
        // For example, two cells reporting offsets 10 and 14, heights 6 and 6 and one sample each,
        // with mul 1 and no bottom-to mode, give height 6 and offset 12 + 3 = 15.
        newcellwidth = totalvalue / totalcount;
        newcellheight = totalwidth / totalcount;
        newcellheight = newcellheight * mul;
        newcellwidth += (bottomto ? -newcellheight / 2.0F : newcellheight / 2.0F);

        CellRef clean = first;

        while (clean != null) {
            float cellOffsetY = (horizontal ? clean.getX() : clean.getY());
            // In center mode, the results go into the cell fill's opacity and scaleX fields, and
            // the cell's own offset and height are left untouched.
            if (center) {
                clean.getFill().opacity = newcellwidth - clean.getSpacing() - cellOffsetY;
                clean.getFill().scaleX = newcellheight;
            } else {
                clean.setOffsetX(newcellwidth - clean.getSpacing() - cellOffsetY);
                clean.setHeight(newcellheight);
            }
            if (clean == last) {
                break;
            }
            clean = (CellRef) clean.getPrevious();
        }
    }

    /**
     * Moves base just enough that a span of inlineheight starting at it stays inside the box, with
     * the matching margin counted as extra room.
     */
    public float clampToBounds(float base, float inlineheight, boolean horizontal,
            boolean bottomto, boolean force) {
        if (horizontal) {
            // Bottom-to horizontal layout checks the near edge: with base 2, inlineheight 5 and
            // marginLeft 1, span is -2 and base becomes 4.
            if (bottomto && !force) {
                float span = base - inlineheight + marginLeft;
                if (span < 0) {
                    base -= span;
                }
            } else {
                // Otherwise it checks the far edge; force leaves the height out. With width 100,
                // base 98, inlineheight 5 and marginRight 0, span is -3 and base becomes 95.
                float span = width - (base + (force ? 0 : inlineheight)) + marginRight;
                if (span < 0) {
                    base += span;
                }
            }
        } else {
            float span = height - (base + inlineheight) + marginBottom;
            if (span < 0) {
                base += span;
            }
        }
        return base;
    }

    /**
     * Walks the cells from first to last to gather a weighted ascent, the largest descent and size
     * corrections, then writes one height and offset to every cell. In block kinds accepted by
     * EditorHelper.isGroupG, it also sets a baseline on type-0 cells.
     */
    public void adjustLineSpacing(DocumentModel model, LayoutNode first, LayoutNode last) {
        float totalheight = 0;
        float totalperst = 0;
        float totalamount = 0;
        float totalsize = 0;
        LayoutNode start = first;
        // A null first returns before the model is touched; past this point, model and the parent
        // chain are dereferenced.
        if (first == null) {
            return;
        }

        // The first cell's fill and metrics supply the base font size and the shiftY used after
        // the loop.
        FillStyle fillStyle = ((CellRef) first).getFill();
        CompositeFontMetrics metrics = ((CellRef) first).getFontMetrics();
        boolean scale = false;
        boolean empty = false;
        boolean noShift = false;
        boolean shifted = false;

        // Subtracted from the final offset. It is non-zero only for script type 4 with a non-zero
        // scale; for example, a box extent of 44 with scale 2 gives 22 / 2.2 = 10.
        float cellheightR2 = 0;

        LayoutNode parag = getParent();
        if (model.getMetricsProvider().getScriptType(parag.getAnchorInfo()) == 4) {
            float scale2 = model.getMetricsProvider().getScriptScale(parag.getAnchorInfo());
            if (scale2 != 0) {
                boolean vline = (this.orientation == 2 || this.orientation == 3);
                float defaultfontheight = (vline ? width / scale2 : height / scale2);
                cellheightR2 = defaultfontheight / 2.2F;
            }
        }

        // The alignment comes from the nearest ancestor of index 3.
        while (parag.getIndex() != 3) {
            parag = parag.getParent();
        }

        short align = parag.getAlignment();

        float para = 1;
        boolean special = false;
        boolean breakline = false;
        // the size corrections below are applied only once per line
        int index = 1;
        while (first != null) {
            CellRef cell = (CellRef) first;
            // breakline changes only at type-0 cells and carries over to the cells after them.
            if (cell.getIndex() == 0) {
                breakline = ((ActionTarget2) cell).isBreakOnly();
            }
            FillStyle style = cell.getFill();
            CompositeFontMetrics metrics2 = cell.getFontMetrics();
            int script = metrics2.primary.script;
            float romanfontsize = metrics.primary.size;
            float ascentScale = 1;
            float lineheight = 1;
            float paralineheight;

            // The orientation selects which spacing value is read before each cell.
            if (this.orientation != 0 && this.orientation != 1) {
                paralineheight = first.getSpacingBefore((byte) 1);
            } else {
                paralineheight = first.getSpacingBefore((byte) 0);
            }

            // empty and shifted reflect only the last cell visited, while scale and noShift stay
            // true once any cell sets them.
            empty = (style.mode == 1);
            boolean absolute = (style.mode == 2);
            shifted = (style.shiftY > 0);
            if (style.mode == 0) {
                scale = true;
            } else if (absolute) {
                ascentScale = 0.5F;
            }
            if (absolute) {
                lineheight = 2;
            }
            if (style.shiftY == 0) {
                noShift = true;
            }

            boolean mark = false;
            // Cells with fill type above 1 that don't follow a break-only cell add
            // spacing-weighted ascent. A descent above 24% of the ascent is halved and marks the
            // cell; for example, ascent 10 and descent 4 give 4 > 2.4, so the descent becomes 2.
            if (style.fillType > 1 && !breakline) {
                float romanascent = metrics2.romanAscent(style);
                float romandescent = metrics2.romanDescent(style);
                totalheight += romanascent * paralineheight * ascentScale;
                if (romandescent > romanascent * 0.24F) {
                    romandescent /= 2;
                    mark = true;
                    totalsize = Math.max(0, cell.getTextWidth4());
                }
                totalamount = Math.max(totalamount, romandescent * lineheight);
                totalperst += paralineheight;
            }

            // With no measured text width, a size is estimated from the font's internal leading.
            // locale is fixed at 256, so the first branch below applies whenever halfdescent is at
            // most 60.
            if (mark && totalsize == 0) {
                int romanascent = (int) metrics2.romanAscent(style);
                int halfdescent = (int) metrics2.romanDescent(style) / 2;
                int locale = 256;
                float leading = FontFileParseKit.calculateInternalLeading(paralineheight, romanascent,
                        halfdescent, DlgUtility.screenResolution, locale);
                // this.height is overwritten with the estimate and restored afterwards, so the box
                // keeps its real height.
                float savedheight = this.height;
                float inchincrement = paralineheight * 1.7266667F * DlgUtility.screenResolution / 96.0F;
                float inchorderwise;
                if (locale != 1000 && halfdescent <= 60) {
                    inchorderwise = leading * 1.7F;
                } else if (halfdescent == 62) {
                    inchorderwise = 0;
                } else {
                    inchorderwise = leading * 1.58F;
                }

                // The estimate is built in screen units and converted to points with 72 /
                // screenResolution.
                this.height = (inchincrement + inchorderwise) * 72.0F / DlgUtility.screenResolution;

                // The excess of the estimate over the spacing is shared out according to
                // neighbouring nodes of index 69: halved, or divided by the text length (plus 8
                // for type-0 cells).
                if (first.getParent().getFirst().getIndex() == 69) {
                    if (first.getIndex() != 0) {
                        totalsize = Math.max(0, this.height - paralineheight) * 0.5F;
                    } else {
                        totalsize = Math.max(0, this.height - paralineheight) / first.getAnchorInfo().getText().length() + 8.0F;
                    }
                } else if (first.getPrevious() != null && first.getPrevious().getIndex() == 69) {
                    totalsize = Math.max(0, this.height - paralineheight) / first.getAnchorInfo().getText().length();
                }
                this.height = savedheight;

            } else {
                totalsize = Math.max(totalsize, cell.getTextWidth4());
            }

            // Descent relative to the base size, scaled by 16, picks a one-time multiplier. For
            // example, descent 1.7 at size 16 gives 1.7, which is in the 1.5 to 2 band, so
            // totalsize is tripled.
            float lineheightvalue = metrics2.romanDescent(style) * 16.0F / romanfontsize;
            if (lineheightvalue > 1.5F && lineheightvalue < 2.0F && index != 0) {
                totalsize = totalsize * 3.0F;
                index = 0;
            } else if (lineheightvalue > 1.1359F && lineheightvalue < 1.1361F && index != 0) {
                totalsize = totalsize * 1.7F;
                index = 0;
            }

            // specific font families, matched by the hash code of their family name
            if (((metrics2.getFont().getFamily().hashCode() == 803258827) || (metrics2.getFont().getFamily().hashCode() == 802939651)) && index != 0) {
                totalsize = totalsize * 0.3F;
                index = 0;
            }
            // This second family group also shrinks the accumulated ascent by a quarter.
            if (((metrics2.getFont().getFamily().hashCode() == 766224877) || (metrics2.getFont().getFamily().hashCode() == 849943811)) && index != 0) {
                totalsize = totalsize * 0.35F;
                totalheight *= 0.75F;
                index = 0;
            }

            // For cells with a non-zero fill mode, special flips at each type-0 cell, and para
            // becomes the smaller of the two faces' script values at index 3.
            if (style.mode != 0) {
                if (cell.getIndex() == 0) {
                    special ^= ((ActionTarget2) cell).getSpecialFlag();
                }

                if ((align == 2) && !special && empty
                        && !scale && lineheightvalue > 3.47F && lineheightvalue < 3.473 && index != 0) {
                    totalamount = totalamount + romanfontsize * 0.1F;
                    index = 0;
                } else if ((align == 2) && !special && absolute
                        && lineheightvalue > 3.47F && lineheightvalue < 3.473 && index != 0) {
                    totalamount = totalamount + romanfontsize * 0.15F;
                    index = 0;
                }

                float[] horizontalscript = FontFileParseKit.getScriptData(metrics2.secondary.face, script);
                float[] verticalscript = FontFileParseKit.getScriptData(metrics2.primary.face, script);
                para = Math.min(horizontalscript[3], verticalscript[3]);
            }

            // This check also covers mode-0 cells; because index is shared, only one correction of
            // the whole chain applies per call.
            if ((align == 2) && !special && lineheightvalue > 3.47F && lineheightvalue < 3.473 && index != 0) {
                totalamount = totalamount + romanfontsize * 0.1F;
                index = 0;
            }
            // The walk ends at last, matched with equals, or at the end of the chain.
            if (first.equals(last)) {
                break;
            }
            first = first.getPrevious();
        }

        // Weighted average ascent; totalperst is the sum of the spacing values of the contributing
        // cells.
        totalheight /= totalperst;
        // Applies when the last cell has fill mode 1 and no cell had mode 0; the amount then moves
        // by a fraction of the first cell's size chosen by alignment and orientation.
        if (empty && !scale) {
            totalheight *= 0.5F;
            float defaultfontheightR2 = metrics.primary.size;
            if (align == 2) {
                if (special) {
                    totalamount -= defaultfontheightR2 * para * 1.85F;
                } else {
                    totalamount -= defaultfontheightR2 * para * 1.9F;
                }

            } else if (align != 0 && align != 3) {
                totalamount = totalamount + (defaultfontheightR2 * 0.45F);
            } else if (this.orientation == 2) {
                totalamount = totalamount + (defaultfontheightR2 * 0.48F);
            } else {
                totalamount = totalamount - (defaultfontheightR2 * 0.4F);
            }
        }
        boolean ifindonesian = EditorHelper.isGroupG(model.getBlockKind());
        // The shift applies only when the last cell has a positive shiftY and no cell had shiftY
        // 0; it uses the first cell's shiftY and is added for alignment 1, subtracted otherwise.
        if (!(align == 2 && ifindonesian) && shifted && !noShift) {
            if (align != 1) {
                totalamount -= fillStyle.shiftY / 0.55F;
            } else {
                totalamount += fillStyle.shiftY / 0.55F;
            }
        }

        // For example, totalamount 4 and totalsize 10 give (4 + 6) * 0.5 = 5, less cellheightR2.
        float newoffset = ((totalamount + (totalsize * 0.6F)) * 0.5F) - cellheightR2;
        float newheight = 0;
        boolean centerAligned = (align == 2);
        // First pass: finds the farthest edge of the run. With centre alignment this is the
        // largest y plus ascent (or plus height for type-22 cells) plus offset; otherwise it is
        // the largest right edge less ascent and offset. Values below 0 are ignored because
        // newheight starts at 0.
        if (ifindonesian) {
            for (LayoutNode cursor = start; cursor != null; cursor = cursor.getPrevious()) {
                CellRef cell = (CellRef) cursor;
                boolean rubymode = false;
                if (cell.getIndex() == 0) {
                    rubymode = (((ActionTarget2) cell).getRunMode() == 1);
                }
                TextFontMetrics fontmetrics = FontUtils.createFontMetrics(cursor, cell.getFontMetrics(),
                        cell.getFill(), cell.getSpaceFlag(), (cell.getIndex() == 0 ? ((ActionTarget2) cell).getDefaultIndex() : 0), rubymode);
                boolean checking = (cell.getIndex() == 22);
                if (centerAligned) {
                    newheight = Math.max(newheight, (cursor.getY() + (checking ? cursor.getHeight() : fontmetrics.getAscent()) + newoffset));
                } else {
                    newheight = Math.max(newheight, (cursor.getX() + cursor.getWidth() - fontmetrics.getAscent() - newoffset));
                }

                if (cursor.equals(last)) {
                    break;
                }
            }
        }

        for (LayoutNode cursor = start; cursor != null; cursor = cursor.getPrevious()) {
            CellRef cell = (CellRef) cursor;
            boolean rubymode = false;
            if (cell.getIndex() == 0) {
                rubymode = (((ActionTarget2) cell).getRunMode() == 1);
            }

            int typefaceindex = FontUtils.getAlignMode(cell.getFill().fillType);
            // For example, totalheight 28.5 gives 2.0; in the isGroupG block kinds, cells with
            // align mode 2 get at least 2.
            float totalheightfinal = totalheight / 14.25F;
            if (ifindonesian && (typefaceindex == 2)) {
                totalheightfinal = (totalheightfinal < 2 ? 2 : totalheightfinal);
            }

            cell.setHeight(totalheightfinal);
            cell.setOffsetX(newoffset);
            // Type-0 cells get a baseline that carries them to the common edge found above. When
            // not centre-aligned and the orientation is 3 or the alignment is -1, the baseline is
            // 0.
            if (ifindonesian && cell.getIndex() == 0) {
                TextFontMetrics fontmetrics = FontUtils.createFontMetrics(cursor, cell.getFontMetrics(),
                        cell.getFill(), cell.getSpaceFlag(), ((ActionTarget2) cell).getDefaultIndex(), rubymode);
                float newoffsetfin = 0;
                if (centerAligned) {
                    newoffsetfin = newheight - newoffset - fontmetrics.getAscentMetric(null) - cursor.getY();
                } else if (!centerAligned && this.orientation != 3 && align != -1) {
                    newoffsetfin = newheight + newoffset + fontmetrics.getAscentMetric(null) - cursor.getX() - cursor.getWidth();
                }
                ((ActionTarget2) cell).baseline = newoffsetfin;
            }
            if (cursor.equals(last)) {
                break;
            }
        }
    }

}
