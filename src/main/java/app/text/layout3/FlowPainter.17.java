package app.text.layout3;

import game.commonkit.CellAttributes;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.shape.draw.ShapeUtil;
import app.text.base.field.FieldInfo;
import app.attrs.DecodedText;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import g.a9.e.fieldformat.FieldHandler;
import app.text.engine.select.SelectionUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.FillStyle;
import app.text.unit.UnitConverter;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;

/**
 * Static helpers that lay out, join and align the runs of a text line.
 */

public class FlowPainter {

    /**
     * Lays out one cell of a line. Returns 2 when the line must wrap at a tab, otherwise 0 for tab
     * cells or the value of layoutBreak.
     */
    public static int layoutElement( DocumentModel model, CharStyle style,
            ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun textRun, LineLayout parent, CellRef cell,
            float posY, float startOffset, float endOffset, float availableWidth,
            byte mode, int layoutMode, long charOffset, long textStyle, long paraStart,
            int charCount, boolean layoutNode, long justified, int fontChanged) {
        int result = 0;

        // When inserting a fresh layout node, register the cell with the line first.
        if (layoutNode) {
            parent.appendCell(cell);
        }

        // Apply paragraph-level text feature flags to the current cell run.
        cell.setFlags(FontFeatureUtil.resolveFeatures(model, style,
                paraStyle, shapeStyle, cell.getIndex(), cell.getFlags()));
        cell.setStyleMask(FontFeatureUtil.resolveFeatureFlags(style,
                cell.getStyleMask()));
        cell.setPropState(FontFeatureUtil.scaleFeature(cell.getPropState(), fontChanged));

        // Reuse the previous adjacent fragment when it still matches the same type and anchor.
        boolean needLayout = true;
        LayoutNode previous = cell.getPrevious();
        // A fragment is reused only when both cells have index 0 and share the very same anchor
        // object, compared with ==.
        if (previous != null && cell.getIndex() == 0 && previous.getIndex() == 0
                && previous.getAnchorInfo() == cell.getAnchorInfo()) {
            if (cell.getSpanState() > 0) {
                needLayout = true;
            } else {
                // These are set before the selection check so the cell carries its range there.
                // They are set again below on every path.
                cell.setStartOffset(( int ) ( charOffset - paraStart ));
                cell.setLength(( int ) ( textStyle - paraStart ));

                if ( SelectionUtil.hasEndpointAt( cell, model, charOffset ) ) {
                    needLayout = true;
                } else {
                    // Carry over the previous laid-out fragment's metrics.
                    needLayout = false;
                    ((TextRunBox) cell).updateFrom(model, textRun, style, (TextRunBox) previous);
                }
            }
        }
        cell.setPositionOffset( charOffset - justified );
        applyCharacterStyle( model, paraStyle, shapeStyle, mode, cell );
        cell.setAlignedFlag(layoutMode == 1);
        cell.setActive(mode == 1);

        // Both values are relative to paraStart. With paraStart 100, charOffset 120 and textStyle
        // 135 they become 20 and 35. The int casts assume paragraph-relative offsets fit in an
        // int.
        cell.setStartOffset(( int ) ( charOffset - paraStart ));
        cell.setLength(( int ) ( textStyle - paraStart ));
        float textWidth = 0.0f;

        // Lay out the fragment unless the previous fragment's metrics were carried over.
        if (needLayout) {
            // In mode 2 the cell copies its style and metrics from the previous cell instead of
            // measuring text, with black as the color.
            if ( layoutMode == 2 && previous != null ) {
                ((TextRunBox) cell).setStyle( Color.black,
                        ((CellRef) previous).getStyle(), ((CellRef) previous).getMetrics() );
            } else {
                cell.layoutText( model, textRun, style, shapeStyle,
                        paraStyle, charCount );
            }
        }
        // The ascent becomes the first argument of setSize at the end.
        float textW = cell.getAscent( model );
        cell.setPosition(startOffset, endOffset);

        float borderHeight = 0.0f;

        PooledFrameBorder cellBorder = ( PooledFrameBorder ) cell.getColorModel();
        if ( cellBorder != null ) {
            borderHeight = cellBorder.getTopSize() + cellBorder.getBottomSize();
            PooledFrameBorder prevBorder = previous == null ? null
                    : ( PooledFrameBorder ) previous.getColorModel();
            if ( prevBorder != null ) {
                // Adjacent fragments share the border between them.
                if ( (parent.getDirection() == 2)
                        ? ( prevBorder.isBottomEmpty() && cellBorder.isTopEmpty() )
                        : ( prevBorder.isTopEmpty() && cellBorder.isBottomEmpty() ) ) {
                    float offset = prevBorder.getRightSize();
                    availableWidth += offset;
                    previous.setHeight(previous.getHeight() - offset);
                    cell.setY(endOffset - offset);
                }
            }
        }

        if ( layoutMode == 1 ) {
            LayoutHelper.adjustStart(shapeStyle,
                    ( charOffset - paraStart ));

            float tabW = tabAdvance(model, cell, style, paraStyle, shapeStyle,
                    posY + endOffset, textRun,
                    ( int ) ( cell.getStartOffset( model ) - parent.getBoundWidth( model ) ), parent,
                    availableWidth, true, charCount);
            // Wrap when snapping makes the tab overrun the space, or when both the tab and the
            // space are used up. A tab at the very start of the line is kept, because charOffset
            // must be past the line start.
            if ( (shapeStyle.snapX && tabW > availableWidth)
                    || ( tabW <= 0 && availableWidth <= 0 )) {
                // Wrap at this tab, but only if there is already text on the line.
                if ( charOffset > parent.getStartOffset( model ) ) {
                    result = 2;
                    tabW = 0.0f;
                    // The cell is cut back to end at charOffset, and the tab gets zero width.
                    cell.setLength(( int ) ( charOffset - paraStart ));
                }
            }
            textWidth = tabW;
        } else {
            // The width given to the break is reduced by the border so the border still fits after
            // it is added below.
            result = cell.layoutBreak( model,
                    style, paraStyle, shapeStyle,
                    ( availableWidth - borderHeight ), charCount, textRun );
            textWidth = cell.getHeight();
        }
        // Fields of type 132 do not take the border size.
        FieldHandler fh = (FieldHandler) model.getHandler( 24 );
        boolean frag = false;
        if ( fh != null ) {
            FieldInfo field = fh.getFieldAt(model, charOffset);
            if ( field != null && field.getCharCode() == 132 ) {
                frag = true;
            }
        }
        if ( cellBorder != null && !frag ) {
            textWidth += borderHeight;
        }
        cell.setSize(textW, textWidth);

        return result;
    }

    public static void joinSimilarRuns( LineLayout container,
            DocumentModel model, ShapeStyle shapeStyle, long offset ) {
        LayoutNode joinEnd = null;
        LayoutNode nextCell = container.getFirstChild();
        while ( nextCell != null ) {
            FillStyle next = ((CellRef) nextCell).getStyle();
            if ( next.fillType > 1 ) {
                // Collect the following runs whose fill matches this one.
                LayoutNode markerRun = nextCell;
                for ( nextCell = nextCell.getNext(); nextCell != null; nextCell = nextCell.getNext() ) {
                    joinEnd = nextCell;
                    // A run made of a single break character is compared through its predecessor.
                    if ( nextCell.getIndex() == 0 && ((TextRunBox) nextCell).isBreakOnly() ) {
                        joinEnd = nextCell.getPrevious();
                    }
                    if ( joinEnd == null ) {
                        joinEnd = nextCell;
                    }

                    FillStyle tmp = ((CellRef) joinEnd).getStyle();

                    boolean next2 = (next.mode == 2);
                    boolean item = (tmp.mode == 2);
                    boolean item2 = (next2 != item);
                    boolean item3 = next.shiftY >= 0.0f ? tmp.shiftY < 0.0f : tmp.shiftY >= 0.0f;
                    boolean item4 = (next.mode == 1 && item);

                    // When the line's first child has index 19, every group shrinks to its opening
                    // run alone.
                    if ( ((CellRef) container.getFirstChild()).getIndex() == 19 ) {
                        joinEnd = markerRun;
                        container.adjustLineSpacing( model, markerRun, joinEnd );
                        break;
                    }

                    // A group closes at the first run whose fill type differs, whose mode-2 state
                    // differs from the opening run's, whose shiftY sign differs, that has mode 2
                    // after an opening run of mode 1, or that has mode 2 like the opening run but
                    // a different FillStyle object. The last case compares by identity, not by
                    // value.
                    if ( next.fillType != tmp.fillType || item2 || item3 || item4
                            || next2 && item && next != tmp ) {
                        joinEnd = joinEnd.getPrevious();
                        container.adjustLineSpacing( model, markerRun, joinEnd );
                        break;
                    }
                }
                // The loop ran off the end of the line, so the open group ends at the last run and
                // nothing is left to scan.
                if ( nextCell == null ) {
                    container.adjustLineSpacing( model, markerRun, joinEnd );
                    return;
                }
                // The scan resumes from the run that broke the group, so that run may open the
                // next group.
                continue;
            }
            nextCell = nextCell.getNext();
        }
    }

    /**
     * Justifies runs whose fill type is above 0, or whose alternate style's is for index 19, or
     * all runs when force is set. The extents array is created only when needed and is shared by
     * every justifyLine call.
     */
    public static void layoutRuns(LineLayout parent, DocumentModel model,
            CharStyle style, ParaStyle paraStyle,
            ShapeStyle shapeStyle, TextObject textWork, boolean force) {
        float[] extents = null;
        if ( textWork != null && textWork.getLayoutRun().fillType > 0 ) {
            extents = new float[2];
            textWork.computeSizes(style, paraStyle, shapeStyle, extents);
        }

        // Hide this line temporarily while its runs are justified.
        boolean visible = parent.isVisibleFlag();
        // This is restored only at the normal end of the method.
        parent.setVisibleFlag(false);

        CellRef cell = (CellRef) parent.getFirstChild();
        while (cell != null) {
            CellRef current = cell;
            int index = cell.getIndex();
            FillStyle fill = cell.getStyle();
            FillStyle alt = null;
            if (index == 19) {
                alt = ((CompositeRun) cell).getAltStyle();
            }
            if (fill.fillType > 0
                    || alt != null && alt.fillType > 0
                    || force) {
                if (extents == null) {
                    extents = new float[2];
                }

                if (isSkippableRun(index, cell, parent, style,
                        shapeStyle)) {
                    cell = (CellRef) current.getNext();
                    continue;
                }

                // Index 19 runs are justified on their own.
                if (index == 19) {
                    parent.justifyLine(cell, current, style,
                            paraStyle, shapeStyle, extents, false, force);
                } else {
                    byte spanState;
                    if ((spanState = cell.getSpanState()) <= 0) {
                        // Extend the range over following runs with a compatible fill.
                        CellRef rightmost = (CellRef) cell.getNext();
                        boolean shiftUp = (fill.shiftY < 0.0f);
                        boolean exacted = (fill.mode == 2);
                        boolean hasDefaultMode = (fill.mode == 0);
                        FillStyle tmp;

                        // The range is extended while the fill type matches, or always under
                        // force. It stops at index 19, at a change in mode-2 state or shiftY sign,
                        // at a raised run with a different shiftY, at a skippable run, or at a
                        // spanned run. hasDefaultMode becomes true if any covered run has mode 0.
                        for (; rightmost != null
                                && ((tmp = rightmost.getStyle()).fillType == fill.fillType || force);
                                rightmost = (CellRef) rightmost.getNext()) {
                            int fillIdx = rightmost.getIndex();
                            if (fillIdx == 19
                                    || exacted != (tmp.mode == 2)
                                    || shiftUp != (tmp.shiftY < 0.0f)
                                    || shiftUp && fill.shiftY != tmp.shiftY
                                    || isSkippableRun(fillIdx, rightmost, parent, style, shapeStyle)
                                    || rightmost.getSpanState() > 0) {
                                break;
                            }
                            hasDefaultMode = hasDefaultMode || tmp.mode == 0;
                            current = rightmost;
                        }
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, hasDefaultMode, force);
                    } else if (spanState == 3) {
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, false, force);
                    } else {
                        // Extend the range over following spanned runs that end within the same bounds.
                        boolean hasDefaultMode = (fill.mode == 0);
                        TextSpacingAdjuster avoider = (TextSpacingAdjuster) model.getHandler(21);
                        long[] range = avoider.findRunBounds(model, cell.getStartOffset(model), false);
                        // With no bounds found, the spanned run is justified alone.
                        if (range != null) {
                            long runEnd = range[1];
                            CellRef rightmost = (CellRef) cell.getNext();
                            boolean shiftUp = (fill.shiftY < 0.0f);
                            boolean exacted = (fill.mode == 2);
                            FillStyle tmp;

                            for (; rightmost != null
                                    && (tmp = rightmost.getStyle()).fillType == fill.fillType
                                    && rightmost.getSpanState() > 0
                                    && rightmost.getEndOffset(model) <= runEnd
                                    && (rightmost.getIndex() != 19
                                    && exacted == (tmp.mode == 2)
                                    && shiftUp == (tmp.shiftY < 0.0f)
                                    && (!shiftUp || fill.shiftY == tmp.shiftY));
                                    rightmost = (CellRef) rightmost.getNext()) {
                                hasDefaultMode = hasDefaultMode || tmp.mode == 0;
                                current = rightmost;
                            }
                        }
                        parent.justifyLine(cell, current, style,
                                paraStyle, shapeStyle, extents, hasDefaultMode, force);
                    }
                }
            }
            // The scan continues after the last covered run, so each run is justified at most
            // once.
            cell = (CellRef) current.getNext();
        }

        // Finally, change visible state back to where we started.
        parent.setVisibleFlag(visible);
    }

    /**
     * Feature 4 in propState always skips. Otherwise, when neither outline nor hiddenShape is set,
     * or endOffset is 2, bit 27 of the flags decides, which updateLeadingChars sets. The && binds
     * before the ||.
     */
    private static boolean isSkippableRun(int runType, CellRef prevRun, LineLayout parent,
                                          CharStyle style, ShapeStyle shapeStyle) {
        int nextChar = (prevRun != null) ? prevRun.getPropState() : 0;
        if (FontFeatureUtil.hasFeature(nextChar, (byte) 4)) {
            return true;
        } else if (!style.outline && !shapeStyle.hiddenShape || style.endOffset == 2) {
            return FontLayoutUtil.testBit(prevRun.getFlags(), (byte) 27);
        }
        return false;
    }

    /**
     * Sets bit 27 on the unbroken chain of runs carrying feature 1, 3 or 4 at the end of the line
     * when top is true, else at its start. It stops at the first run without them and never clears
     * a bit.
     */
    protected static void updateLeadingChars( LineLayout parent,
            boolean top ) {
        if ( top ) {
            // Flag the trailing run of feature 1, 3 or 4 runs, walking back from the last one.
            CellRef cell = (CellRef) parent.getLastChild();
            while ( cell != null ) {
                int flags = cell.getPropState();
                if ( FontFeatureUtil.hasFeature( flags, (byte) 1 ) || FontFeatureUtil.hasFeature(
                        flags, (byte) 3 )
                        || FontFeatureUtil.hasFeature( flags,
                                (byte) 4 ) ) {
                    cell.setFlags( FontLayoutUtil.setBit( cell.getFlags(),
                            (byte) 27 ) );
                } else {
                    return;
                }
                cell = (CellRef) cell.getPrevious();
            }
        } else {
            // Flag the leading run of feature 1, 3 or 4 runs, walking forward from the first one.
            CellRef cell = (CellRef) parent.getFirstChild();
            while ( cell != null ) {
                int flags = cell.getPropState();
                if ( FontFeatureUtil.hasFeature( flags, (byte) 1 ) || FontFeatureUtil.hasFeature(
                        flags, (byte) 3 )
                        || FontFeatureUtil.hasFeature( flags,
                                (byte) 4 ) ) {
                    cell.setFlags( FontLayoutUtil.setBit( cell.getFlags(),
                            (byte) 27 ) );
                } else {
                    return;
                }
                cell = (CellRef) cell.getNext();
            }
        }
    }

    public static LayoutNode createSegment( LayoutNode marker, DocumentModel model,
            AttrStyleManager styleManager, TextRun textRun, short version, boolean textSplitFix ) {
        return null;
    }

    private static void insertNodeAfter(LayoutNode parent, LayoutNode after,
            LayoutNode insert) {
        // Whatever followed after is unlinked, so insert becomes the last node.
        after.setNext(insert);
        insert.setPrevious(after);
        insert.setParent(parent);
        insert.setNext(null);
    }

    /**
     * Sums the spacing of the runs after run, up to target or to the last run. When include is
     * set, spacing replaces target's own. The total is then turned into run's width, and the
     * following runs are shifted by it.
     */
    public static void alignHorizontal(CellRef run,
            CellRef target, boolean include, float spacing,
            CharStyle style, float maxWidth) {
        float top = 0.0f;
        float bottom = run.getWidth();
        int direction = ((TextRunBox) run).getLevelBits();
        LayoutNode tail = run.getNext();
        LayoutNode last = null;
        while ( tail != null ) {
            if ( tail == target ) {
                if ( include ) {
                    top += spacing;
                }
                last = tail;
                break;
            } else {
                top += tail.getSpacingBefore( (byte) 0 );
            }
            // With no target found, the last run ends the span.
            if ( tail.getNext() == null ) {
                last = tail;
            }
            tail = tail.getNext();
        }

        // Measure trailing spaces, walking back over runs that hold nothing else.
        float correct = 0.0f;
        if ( last instanceof TextRunBox ) {
            TextRunBox lastRun = (TextRunBox) last;
            DocumentModel textModel = lastRun.getDocModel();
            boolean isLine = false;
            do {
                isLine = false;
                long off0 = lastRun.getStartOffset( textModel );
                long len0 = lastRun.getEndOffset( textModel ) - off0;
                DecodedText txt = textModel.decodeRange(off0, len0);
                float space = lastRun.getSpaceWidth( style.bold );
                // Spaces are counted from the end, CR and LF are passed over, and any other
                // character ends the count. A run holding only these sends the walk to the
                // previous TextRunBox.
                for ( int i = txt.getEndIndex() - 1; i >= txt.getBeginIndex(); --i ) {
                    char c = txt.charAt( i );
                    if ( c == '\u0020' ) {
                        correct += space;
                    } else {
                        if ( c == '\n' || c == '\r' ) {
                            continue;
                        }
                        isLine = true;
                        break;
                    }
                }
                DecodedText.release( txt );
                if ( !isLine && lastRun.getPrevious() instanceof TextRunBox ) {
                    lastRun = (TextRunBox) lastRun.getPrevious();
                    continue;
                }
                break;
            } while ( true );
        }
        long offset = TextEditUtil.highBits( run.getStartOffset( run.getDocModel() ) );
        // Trailing spaces are subtracted only when SheetFormulaUtil is not busy and the start
        // offset's high bits equal one of these two values.
        if ( !SheetFormulaUtil.isBusy() && (offset == 1152921504606846976L || offset == 2305843009213693952L) ) {
            top -= correct;
        }
        if ( direction == 1 ) {
            // Centering: with bottom 100 and a total of 40, this gives 80.
            float newTop = bottom - top / 2.0f;
            if ( top + newTop > maxWidth ) {
                top = maxWidth - top;
            } else {
                top = newTop;
            }
        } else if ( direction == 2
                || direction == 3 ) {
            // Right alignment: with bottom 100 and a total of 40, this gives 60.
            top = bottom - top;
        }
        // A result of zero or less sets the width to 0 and leaves the following runs in place.
        if ( top > 0.0f ) {
            run.setWidth( top );
            for ( tail = run.getNext(); tail != null; tail = tail.getNext() ) {
                tail.setX( tail.getX() + top );
            }
        } else {
            run.setWidth( 0.0f );
        }
    }

    /**
     * Trims the text that overflows the frame's default text size. It returns unchanged when any
     * input is missing, the sheet kind has no document, there is no shape or default size, or the
     * attribute is enabled.
     */
    protected static void fitTextInFrame(DocumentModel model,
            LineLayout parent, CellRef cell,
            boolean vertical, byte ascent) {
        if ( cell == null ) {
            return;
        }
        if ( model == null ) {
            return;
        }
        if ( parent == null ) {
            return;
        }
        else if ( !ShapeUtil.hasDocument( model.getSheetKind() ) ) {
            return;
        }
        TextFrame frame = LayoutUtils.findTextFrame(parent);
        ISolidObject solid = (frame == null ? null : frame.getShape());
        if ( solid == null ) {
            return;
        }
        AttrTable table = solid.getShareAttLib();
        int row = solid.getTextAttRow();
        int col = solid.getTextAttLib();
        if ( CellAttributes.isEnabled( table, row, col ) ) {
            return;
        }
        Rectangle2D defaultBounds = solid.getDefaultTextSize();
        if ( defaultBounds == null ) {
            return;
        }
        if ( vertical ) {
            float ascentPixel = UnitConverter.toPixels( CellAttributes
                    .getLeft( table, row, col ) );
            float descentPixel = UnitConverter.toPixels( CellAttributes
                    .getTop( table, row, col ) );
            float width = (parent.getHeight() - (float) defaultBounds.getHeight())
                    + ascentPixel + descentPixel;
            // Only the cell's own extent is taken. Any further overflow stays, and only TextRunBox
            // siblings move.
            if ( width > 0 ) {
                float itemWidth = cell.getHeight();
                if ( itemWidth > width ) {
                    itemWidth = width;
                }
                cell.setHeight( cell.getHeight() - itemWidth );
                parent.setHeight( parent.getHeight() - itemWidth );

                LayoutNode adj = cell.getNext();
                // With ascent 2 the shift is reversed.
                float pos = (ascent == 2 ? -itemWidth
                        : itemWidth);
                while ( adj != null ) {
                    if ( adj instanceof TextRunBox ) {
                        adj.setY( adj.getY() - pos);
                    }
                    adj = adj.getNext();
                }
            }
        } else {
            float ascentPixel = UnitConverter.toPixels( CellAttributes
                    .getRight( table, row, col ) );
            float descentPixel = UnitConverter.toPixels( CellAttributes
                    .getBottom( table, row, col ) );
            // The overflow is the line extent past the default size plus both insets. For width
            // 200, default 150 and insets 5 and 5 this gives 60, so an 80-wide cell drops to 20,
            // the line to 140, and later runs move left by 60.
            float width = (parent.getWidth() - (float) defaultBounds.getWidth())
                    + ascentPixel + descentPixel;
            if ( width > 0 ) {
                float cellWidth = cell.getWidth();
                float itemWidth = cellWidth;
                if ( itemWidth > width ) {
                    itemWidth = width;
                }
                cell.setWidth( cellWidth - itemWidth );
                parent.setWidth( parent.getWidth() - itemWidth );

                LayoutNode adj = cell.getNext();
                while ( adj != null ) {
                    if ( adj instanceof TextRunBox ) {
                        adj.setX( adj.getX() - itemWidth );
                    }
                    adj = adj.getNext();
                }
            }
        }
    }

    /**
     * Vertical form of alignHorizontal. It uses spacing kind 1, heights and Y, and it always
     * subtracts trailing spaces.
     */
    protected static void alignVertical(CellRef cell,
            CellRef target, boolean addTarget, float spacing,
            CharStyle charStyle, float end) {
        float bottom = cell.getHeight();
        int levelBits = ((TextRunBox) cell).getLevelBits();
        float currentHeight = 0f;
        LayoutNode prev = cell.getNext();
        LayoutNode stop = null;
        while (prev != null) {
            if (prev == target) {
                if (addTarget) {
                    currentHeight += spacing;
                }
                stop = prev;
                break;
            } else {
                currentHeight += prev.getSpacingBefore((byte) 1);
            }
            if (prev.getNext() == null) {
                stop = prev;
            }
            prev = prev.getNext();
        }
        // Measure trailing spaces, walking back over runs that hold nothing else.
        float tail = 0f;
        if (stop instanceof TextRunBox) {
            TextRunBox last = (TextRunBox) stop;
            DocumentModel model = last.getDocModel();
            boolean textFound = false;
            do {
                textFound = false;
                long start = last.getStartOffset(model);
                long length = last.getEndOffset(model) - start;
                DecodedText text = model.decodeRange( start, length);
                float spaceHeight = last.getSpaceWidth(charStyle.bold);
                for (int i = text.getEndIndex() - 1; i >= text.getBeginIndex(); --i) {
                    char ch = text.charAt(i);
                    if (ch == 32) {
                        tail += spaceHeight;
                    } else {
                        if (ch == (char) 10 || ch == (char) 13) {
                            continue;
                        }
                        textFound = true;
                        break;
                    }
                }
                DecodedText.release(text);
                if (!textFound && last.getPrevious() instanceof TextRunBox) {
                    last = (TextRunBox) last.getPrevious();
                } else {
                    break;
                }
            } while (true);
        }
        currentHeight -= tail;
        if (levelBits == 1) {
            float top = bottom - currentHeight / 2f;
            if (currentHeight + top > end) {
                currentHeight = end - currentHeight;
            } else {
                currentHeight = top;
            }
        } else if (levelBits == 2
                || levelBits == 3) {
            currentHeight = bottom - currentHeight;
        }
        if (currentHeight > 0f) {
            cell.setHeight(currentHeight);
            for (LayoutNode residual = cell.getNext(); residual != null; residual = residual.getNext()) {
                residual.setY(residual.getY() + currentHeight);
            }
        } else {
            cell.setHeight(0f);
        }
    }

    // Aligns the runs on the decimal point, or after the last digit group when there is none.
    protected static final boolean adjustNumericRun(DocumentModel model, CellRef run, CellRef target,
            DecodedText txtbase, ShapeStyle shapeStyle, CharStyle style, ParaStyle paraStyle, long start,
            long end, long textStart, boolean vertical) {
        boolean stat = false;

        int cIdx;
        int dotPos;

        int length = (int) (end - start);
        // This is the index of start inside txtbase.
        int posInStr = txtbase.base + (int) (start - textStart);
        char c;

        for (cIdx = 0, dotPos = -1; cIdx < length; ++cIdx) {
            if ((c = txtbase.charAt(posInStr + cIdx)) == (char) 46) {
                stat = true;
                dotPos = -1;
                break;
            }
            if ((c >= (char) 48 && c <= (char) 57) || (dotPos >= 0 && c == (char) 44) || (ShapeUtil.isSlideViewActive() && c == (char) 45)) {
                dotPos = cIdx;
                stat = true;
            } else if (dotPos >= 0) {
                break;
            }
        }

        if (stat) {
            if (dotPos >= 0) {
                // For "1,234 kg", dotPos is 4, so the width of "1,234" is measured. For "12.5" the
                // scan stops at the period, and the width of "12" is measured.
                cIdx = dotPos + 1;
            }
            float val = target.measureWidthWithSpacing(model, style, paraStyle, shapeStyle, start, start + cIdx, true);

            if (vertical) {
                alignVertical(run, target, true, val, style, 0f);
            } else {
                alignHorizontal(run, target, true, val, style, 0f);
            }
        }

        return stat;
    }
}
