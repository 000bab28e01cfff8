package app.text.layout3;

import app.attrs.DecodedText;
import app.attrs.FtRangeAttr;
import app.constants2.GlyphSpacing;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.CellRef;
import app.geom.render.LineContainer;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FlagUtil;
import app.text.run.GlyphPainter;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import emo.commonkit.font.FontUtils;

public class FlowPainter {

    // Fills a line with runs, breaks it at the width limit and places any trailing items.
    private static int layoutLine2(DocumentModel doc, LayoutNode line, AttrStyleManager attrManager, TextRun startRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
            TextObject textObj, float lineWidth, float ascent, float spacing, float lineHeight, float width, long start, long end, long stopPos,
            int flags, int method) {
        int ret = 0;
        // Keeps the width at entry. Widening at line 196 does not update it.
        paraStyle.availableWidth = width;
        line.setTextStyle(charStyle.styleInfo);
        line.setHasRevision(false);
        byte oldAlign = shapeStyle.alignment;
        long runStart = startRun.getRunStart(doc);
        long lineStart = line.getStartOffset(doc);
        long cursor = lineStart;
        char[] chars = "[文本]\n".toCharArray();
        float usedWidth = 0.0F;
        long breakPos = -1L;
        boolean verticalFlag = false;
        CellRef inlineCell = null;
        TextRun positionedRun = doc.getBidiRun(cursor);
        long runEnd = Long.MAX_VALUE;
        byte positionedRunBidiLevel = 0;
        // With no bidi run at the cursor, the level is 0 and runEnd is unbounded, so the inner
        // loop makes one pass.
        if (positionedRun != null) {
            runEnd = end;
            positionedRunBidiLevel = positionedRun.getBidiLevel(doc);
        }
        long storyType = TextEditUtil.getStoryType(cursor);
        boolean emptyLine = true;
        boolean collectFlag = false;
        boolean firstLine = true;
        // Flag 13 turns wrapping off. Flag 4 marks the first piece and is cleared once that piece
        // is laid out (line 321).
        boolean wrapEnabled = !FlagUtil.isSet(flags, 13);
        flags = FlagUtil.set(flags, 4, true);
        long ruleStartA = paraStyle.ruleStartA;
        long ruleStartB = paraStyle.ruleStartB;
        // Rule positions in another story are treated as 0, meaning absent. Later checks test for
        // > 0 or != 0.
        long addrA = storyType == TextEditUtil.getStoryType(ruleStartA) ? ruleStartA : 0L;
        long addrB = storyType == TextEditUtil.getStoryType(ruleStartB) ? ruleStartB : 0L;
        long createPos = paraStyle.createPos;
        long ruleStartC = storyType == TextEditUtil.getStoryType(createPos) ? createPos : 0L;
        long divisionPos = doc.getDivisionPos(cursor);
        CellRef prevCell = null;
        boolean splitRequested = false;
        boolean hasFrameCandidate = false;
        boolean keepAligned = true;
        boolean pendingBreak = false;
        byte lastAlignment = 0;
        boolean y = false;
        boolean ignoreSpace = false;
        boolean widthAdjusted = false;
        shapeStyle.widthExtended = false;
        int runType = charStyle.layoutInfo.layoutType;
        // && binds tighter than ||. Frame wrap is allowed for grid text that is not type 23 and
        // not in vertical modes 1–3, for type 21, or for type 18 in a type-11 document.
        boolean allowFrameWrap = charStyle.layoutInfo.gridEnabled && runType != 23
                && paraStyle.verticalMode != 1 && paraStyle.verticalMode != 2 && paraStyle.verticalMode != 3 || runType == 21
                || doc.getDocumentType() == 11 && runType == 18;
        // The line may not cross ruleStartC. A piece reaching it ends the line with code 8 (line
        // 177).
        if (ruleStartC > 0L) {
            stopPos = Math.min(stopPos, ruleStartC);
        }
        // The loop keeps running after a break only while grid handling has cleared keepAligned.
        while (cursor < stopPos && (ret == 0 || !keepAligned)) {
            TextRun dec = doc.getRun(runStart);
            long currentEnd = end;
            // Run types 14, 16 and 27 skip range processing.
            boolean s16 = runType == 14 || runType == 16 || runType == 27;
            if (!s16) {
                PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, startRun, dec,
                        line, cursor, currentEnd, flags, method);
            }
            if (allowFrameWrap) {
                pendingBreak = false;
                short frameType = attrManager.getFrameType(dec, startRun);
                hasFrameCandidate = frameType > 0;
                if (hasFrameCandidate) {
                    int br = FrameLayoutHelper.computeGridFlags(doc, dec, startRun, attrManager, charStyle, line, currentEnd, start, frameType);
                    // The low five bits of br drive grid layout. Bit 4 moves to the next grid
                    // alignment, bit 3 asks for a pending break, bit 2 keeps the line aligned, bit
                    // 1 sets y and bit 0 ignores spaces. For example, br = 12 (binary 01100) sets
                    // pendingBreak and keepAligned and clears y and ignoreSpace.
                    if ((br >>> 4 & 1) == 1) {
                        ++lastAlignment;
                    }

                    pendingBreak = (br >>> 3 & 1) == 1;
                    keepAligned = (br >>> 2 & 1) == 1;
                    y = (br >>> 1 & 1) == 1;
                    ignoreSpace = (br & 1) == 1;
                }
            }

            DecodedText dctv = DecodedText.obtain().set(chars, start, (int) (cursor - start), chars.length - (int) (cursor - start));
            emptyLine = false;

            long pieceEnd = cursor;
            boolean inLoop = true;
            long drawStartSub = cursor;

            // Splits the run range at bidi run boundaries. The last pass is the one where runEnd
            // reaches currentEnd.
            while (inLoop) {
                long subEnd = currentEnd;
                if (runEnd < currentEnd) {
                    subEnd = runEnd;
                } else {
                    inLoop = false;
                }

                if (ruleStartC > 0L) {
                    subEnd = Math.min(subEnd, ruleStartC);
                }

                short lbreak = getBreakKind(doc, dec);

                pieceLoop:
                while (true) {
                    if (pieceEnd < subEnd) {
                        boolean single = false;
                        long lend = findBreakPoint(doc, dctv, charStyle, paraStyle, shapeStyle, dec, cursor, subEnd, drawStartSub, lbreak, wrapEnabled, flags);
                        pieceEnd = ruleStartC != 0L ? Math.min(lend, ruleStartC) : lend;

                        // With a pending break, a piece that reaches the run end is cut one
                        // character short so that the last character is laid out on its own next
                        // pass, which then sets y. A piece of at most one character sets y at
                        // once.
                        if (pendingBreak) {
                            if (splitRequested) {
                                y = true;
                                splitRequested = false;
                            } else if (pieceEnd == currentEnd) {
                                if (pieceEnd - cursor <= 1L) {
                                    y = true;
                                    splitRequested = false;
                                } else {
                                    --pieceEnd;
                                    splitRequested = true;
                                }
                            }
                        }

                        // A zero-length piece outside frame handling is forced to one character so
                        // that cursor always advances and the loop ends.
                        if (pieceEnd == cursor && !pendingBreak && !hasFrameCandidate) {
                            single = true;
                            ++pieceEnd;
                        }

                        if (single) {
                            inlineCell = (CellRef) DrawObjectFactory.createFromType(dec, (short) 1, doc);
                        } else {
                            inlineCell = (CellRef) DrawObjectFactory.createFromType(dec, (short) 0, doc);
                        }
                        if (inlineCell instanceof TextRun7) {
                            ((TextRun7) inlineCell).specialRun = startRun != null && attrManager.getAttrKind(startRun) == 1 && !((FtRangeAttr) startRun).isCollapsed();
                        }

                        if (single && prevCell != null) {
                            alignVertical(prevCell, inlineCell, false, 0.0F, charStyle, width - prevCell.getX());
                            usedWidth += prevCell.getAdvance();
                        }

                        if (hasFrameCandidate) {
                            inlineCell.setGridAlign(lastAlignment);
                        }

                        ret = layoutElement(doc, charStyle, paraStyle, shapeStyle, startRun, line, inlineCell, lineWidth,
                                0.0F, usedWidth, width - usedWidth, positionedRunBidiLevel, single ? 1 : 0,
                                cursor, pieceEnd, start, flags, true, divisionPos, 0);
                        if (inlineCell.getKind() == 23) {
                            ((FieldTextRun) inlineCell).finishField();
                        }

                        if (ret == 0 && ruleStartC != 0L && inlineCell.getEndOffset(doc) >= ruleStartC) {
                            ret = 8;
                        }

                        if (y && hasFrameCandidate) {
                            FrameLayoutHelper.adjustGridCell(doc, charStyle, paraStyle, shapeStyle, line, inlineCell, ignoreSpace, 1);
                        }

                        // layoutElement may move the cell, so usedWidth follows its x.
                        if (usedWidth != inlineCell.getX()) {
                            usedWidth = inlineCell.getX();
                        }

                        float runWidth = inlineCell.getAdvance();
                        // A single character that does not fit: widen the line once to the page width.
                        if (single && !shapeStyle.fixedWidth && FrameLayoutHelper.isLess(width - usedWidth, runWidth, 2) && !widthAdjusted && paraStyle.wrapMode == 0) {
                            shapeStyle.widthExtended = true;
                            widthAdjusted = true;
                            shapeStyle.alignment = 0;
                            float pageWidth = DrawingDefaults.pageWidth;
                            width = shapeStyle.direction == 1 ? pageWidth - line.getRightMargin() : pageWidth - line.getLeftMargin();
                        }

                        // A numbered single cell does not count its advance now. It stays as
                        // prevCell and is counted at line 163 by the next single cell, or aligned
                        // at the line end.
                        if (single) {
                            prevCell = null;
                            if (((TextRun7) inlineCell).getNumberType() > 0) {
                                runWidth -= inlineCell.getAdvance();
                                prevCell = inlineCell;
                            }
                        } else if (prevCell != null && ((TextRun7) prevCell).getNumberType() == 3
                                && adjustNumericRun(doc, prevCell, inlineCell, dctv, shapeStyle, charStyle, paraStyle, cursor, currentEnd, drawStartSub, true)) {
                            runWidth += prevCell.getAdvance();
                            prevCell = null;
                        }
                        usedWidth += runWidth;
                        cursor = pieceEnd;
                        // A grid-adjusted cell that overflows is reported as a width break (2).
                        if (y && hasFrameCandidate && ret == 0) {
                            ret = width - usedWidth < 0.0F ? 2 : ret;
                        }
                        if (ret != 0) {
                            breakPos = inlineCell.getEndOffset(doc);
                            verticalFlag = usedWidth >= width;

                            // A page break right after the break point belongs to this line.
                            if (ret == 3 && breakPos + 1L == paraStyle.sectionEnd && breakPos + 1L <= stopPos) {
                                if (!FlagUtil.isSet(flags, 5) && doc.charAt(breakPos) == '\f') {
                                    ++breakPos;
                                    verticalFlag = true;
                                    if (inlineCell.getKind() == 0) {
                                        ((TextRun7) inlineCell).truncateTo((int) (breakPos - start), true);
                                    } else {
                                        inlineCell.setCellEnd((int) (breakPos - start));
                                    }
                                }
                            }

                            // A page-type break at the very start of the cell leaves the cell
                            // empty on this line, so it and its followers are removed.
                            if (ret == 4 && breakPos == inlineCell.getStartOffset(doc)) {
                                line.removeChildrenFrom(inlineCell, true);
                            }

                            // Only a width overflow inside a frame keeps laying out pieces. ret
                            // returns to 0 while room remains.
                            if (ret != 2 || !hasFrameCandidate) {
                                inLoop = false;
                                break;
                            }
                            ret = width - usedWidth > 0.0F ? 0 : ret;
                        } else if (paraStyle.gridType == 3) {
                            cursor = inlineCell.getEndOffset(doc);
                            pieceEnd = cursor;
                            byte barVal = inlineCell.getAlignFlags();
                            if ((barVal & 16) == 16) {
                                byte m7 = (byte) (barVal & 15);
                                float acumSize = inlineCell.getAdvance() + inlineCell.getLeftMargin();
                                if ((m7 & 7) == 6) {
                                    acumSize += inlineCell.getRightMargin();
                                    usedWidth += inlineCell.getRightMargin();
                                }

                                int lowBits = 1;
                                CellRef nextCell = inlineCell;

                                // Collect the preceding cells of the same group and centre them on the grid.
                                while (true) {
                                    CellRef block = (CellRef) nextCell.getPrevious();
                                    if (block == null || block.getAlignFlags() != m7) {
                                        float acc = 0.0F;
                                        // Rounds the group size up to whole grid pitches. For
                                        // example, acumSize 25 with gridPitch 10 gives acc 30 and
                                        // rest 2.5. A size of 0 gives acc 0 and rest 0.
                                        for (float s = acumSize; s > 0.0F; s -= paraStyle.gridPitch) {
                                            acc += paraStyle.gridPitch;
                                        }

                                        float rest = (acc - acumSize) / 2.0F;
                                        byte high3Bits = (byte) (m7 & 7);
                                        boolean overflowed = false;

                                        // Walks the group forward from its first cell and shifts
                                        // every cell by rest. The first cell also gains rest as
                                        // left margin and the last cell gains it as right margin,
                                        // so the group grows by 2 * rest and sits centred.
                                        for (int i = 0; i < lowBits; ++i) {
                                            nextCell.setAlignFlags(high3Bits);
                                            if (i == 0) {
                                                nextCell.setLeftMargin(nextCell.getLeftMargin() + rest);
                                                usedWidth += rest;
                                            }

                                            nextCell.setX(nextCell.getX() + rest);
                                            if (i == lowBits - 1) {
                                                nextCell.setRightMargin(nextCell.getRightMargin() + rest);
                                                usedWidth += rest;
                                            }

                                            // A centred cell that now passes the width limit is
                                            // laid out again from its new x with the remaining
                                            // width. The line then ends at that cell and every
                                            // later child is dropped.
                                            if (nextCell.getOuterX((byte) 1) + nextCell.getOuterWidth((byte) 1) > width) {
                                                float tmpW = usedWidth - nextCell.getOuterWidth((byte) 1);
                                                divisionPos = doc.getDivisionPos(nextCell.getStartOffset(doc));
                                                ret = layoutElement(doc, charStyle, paraStyle, shapeStyle, startRun, line, nextCell,
                                                        lineWidth, 0.0F, nextCell.getX(), width - nextCell.getX(), positionedRunBidiLevel, single ? 1 : 0,
                                                        nextCell.getStartOffset(doc), nextCell.getEndOffset(doc), start, flags, false, divisionPos, 0);
                                                if (tmpW != nextCell.getX()) {
                                                    tmpW = nextCell.getX();
                                                }

                                                usedWidth = tmpW + nextCell.getOuterWidth((byte) 1);
                                                cursor = pieceEnd;
                                                breakPos = nextCell.getEndOffset(doc);
                                                verticalFlag = usedWidth >= width;
                                                inLoop = false;
                                                overflowed = true;
                                                inlineCell = nextCell;
                                                line.removeChildrenFrom(nextCell.getNext(), true);
                                                break;
                                            }

                                            nextCell = (CellRef) nextCell.getNext();
                                        }

                                        if (overflowed) {
                                            // Leaves the piece loop. inLoop is already false, so
                                            // control returns to the run loop.
                                            break pieceLoop;
                                        }
                                        break;
                                    }

                                    nextCell = block;
                                    ++lowBits;
                                    acumSize += block.getAdvance();
                                }
                            }
                        }

                        if (firstLine) {
                            firstLine = false;
                            flags = FlagUtil.set(flags, 4, false);
                        }
                        continue;
                    }
                    // After a sub-range is used up, the next bidi run supplies the boundary and
                    // level. If there is none, the level is 0 and the boundary is unbounded.
                    if (inLoop) {
                        TextRun nextRun = doc.getBidiRun(cursor);
                        if (nextRun != null) {
                            runEnd = nextRun.getRunEnd(doc);
                            positionedRunBidiLevel = nextRun.getBidiLevel(doc);
                        } else {
                            positionedRunBidiLevel = 0;
                            runEnd = Long.MAX_VALUE;
                        }
                    }
                    break;
                }
            }

            // Inside a grid frame, a break that lands on a vertical tab, LF or CR at the run end
            // is cleared so that the mark stays on this line.
            if (cursor == currentEnd) {
                divisionPos = currentEnd;
                if (hasFrameCandidate && y) {
                    if (ret != 0) {
                        char endChar = doc.charAt(currentEnd);
                        if (endChar == 11 || endChar == '\n' || endChar == '\r') {
                            ret = 0;
                        }
                    }
                }
            }

            if (breakPos != -1L && ret == 2) {
                DecodedText dctvLine = DecodedText.obtain().set(chars, lineStart, 0, chars.length);
                long number = lineStart;
                boolean breakAfter = FlagUtil.isSet(flags, 5);
                long zh = number + (long) (FontUtils.findLineBreak(doc, dctvLine, verticalFlag, (int) (breakPos - lineStart),
                        FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), positionedRunBidiLevel, shapeStyle.direction,
                        breakAfter, shapeStyle, charStyle) & 268435455);
            }
        }

        // Offsets are stored relative to start as int. A width break is resolved below, so the
        // cursor is kept for now.
        if (breakPos != -1L && ret != 2) {
            line.setLineEnd((int) (breakPos - start));
        } else {
            line.setLineEnd((int) (cursor - start));
        }

        // The loop never ran. The line gets width 1 and height 0 and keeps its original alignment.
        if (emptyLine) {
            line.setWidth(1.0F);
            line.setHeight(0.0F);
            shapeStyle.alignment = oldAlign;
            line.setBreakType(ret);
            return ret;
        }

        if (breakPos != -1L && ret == 2) {
            DecodedText dctvLine = DecodedText.obtain().set(chars, lineStart, 0, chars.length);
            if (collectFlag) {
                // Mask the text between laid-out children so it is not taken for a break point.
                dctvLine = dctvLine.copy();
                LineContainer child = line.getFirstChild();
                long pos = lineStart;

                for (; child != null; child = child.getNext()) {
                    long childStart = child.getStartOffset(doc);
                    if (childStart > pos) {
                        int index = dctvLine.offset + (int) (pos - lineStart);

                        while (pos < childStart) {
                            dctvLine.setChar(index, ',');
                            ++index;
                            ++pos;
                        }
                    }

                    pos = child.getEndOffset(doc);
                }

                if (pos < breakPos) {
                    int index = dctvLine.offset + (int) (pos - lineStart);

                    while (pos < breakPos) {
                        dctvLine.setChar(index, ',');
                        ++index;
                        ++pos;
                    }
                }
            }

            // Looks at the run holding the character just before the break.
            boolean frameAtBreak = attrManager.getFrameType(doc.getRun(breakPos - 1L), startRun) != 0;
            long number = TextEditUtil.getStoryType(start);
            boolean punctAtBreak = false;
            boolean zhPunc = paraStyle.gridType >= 3 && number != 1152921504606846976L && number != 2305843009213693952L;
            if (zhPunc) {
                int charType = Character.getType(doc.charAt(breakPos));
                // Character.getType 20–24 and 29–30 are the dash, open, close, connector, other
                // and initial/final quote punctuation classes.
                if (charType >= 20 && charType <= 24 || charType >= 29 && charType <= 30) {
                    punctAtBreak = true;
                }
            }

            // Punctuation after the break point hangs at the end of the line.
            if (punctAtBreak && inlineCell != null) {
                shapeStyle.compressPunctuation = false;
                shapeStyle.hangingPunctuation = true;
                // The cell is widened by 1 and extended by one character so that the punctuation
                // stays on this line.
                inlineCell.setWidth(inlineCell.getWidth() + 1.0F);
                inlineCell.setCellEnd((int) (inlineCell.getEndOffset(doc) - start + 1L));
                ++breakPos;
                verticalFlag = true;
            }

            long number2 = lineStart;
            if (allowFrameWrap && frameAtBreak) {
                // A break inside a frame grid range moves to the start of the range. If the line
                // already starts within the range, the break stays at breakPos so that the line is
                // not left empty.
                long[] range = FrameLayoutHelper.findGridRange(doc, breakPos, true);
                if (range != null) {
                    if (line.getFirstChild() != null && line.getFirstChild().getStartOffset(doc) >= range[0]) {
                        number2 = breakPos;
                    } else {
                        number2 = range[0];
                    }
                }
            } else {
                int packedBreak = FontUtils.findLineBreak(doc, dctvLine, verticalFlag, (int) (breakPos - lineStart),
                        FlagUtil.isSet(flags, 12) && !FlagUtil.isSet(flags, 30), positionedRunBidiLevel, shapeStyle.direction,
                        FlagUtil.isSet(flags, 5), shapeStyle, charStyle);
                // The low 28 bits (268435455 = 0x0FFFFFFF) hold the break offset from lineStart,
                // and the sign bit reports a forced break as ret 1. For example, 0x80000005 puts
                // the break 5 characters after lineStart with ret 1.
                number2 += (long) (packedBreak & 268435455);
                if ((packedBreak & Integer.MIN_VALUE) != 0) {
                    ret = 1;
                }

                // If the found break falls in a grid range that starts at lineStart, breakPos is
                // kept so that the line keeps some content.
                if (allowFrameWrap && FrameLayoutHelper.getGridCount(doc, number2) > 0) {
                    long[] range = FrameLayoutHelper.findGridRange(doc, number2, true);
                    if (range != null) {
                        if (range[0] == lineStart) {
                            number2 = breakPos;
                        } else {
                            number2 = range[0];
                        }
                    }
                }
            }

            // Nothing fits before the break, so all children are dropped and the line is returned
            // empty with its alignment restored.
            if (number2 == lineStart) {
                line.removeChildrenFrom(line.getFirstChild(), true);
                shapeStyle.alignment = oldAlign;
                shapeStyle.lineFilled = false;
                line.setBreakType(ret);
                return ret;
            }

            // The break lies past the last laid-out cell, so that cell is stretched to it and
            // remeasured with its border insets. A trailing vertical tab, LF or CR turns this into
            // a type-3 break without the paragraph mark width.
            if (number2 > breakPos && inlineCell != null) {
                PooledFrameBorder border = (PooledFrameBorder) inlineCell.getBorder();
                inlineCell.setCellEnd((int) (number2 - start));
                inlineCell.setWidth(inlineCell.measureWidth(doc, charStyle, paraStyle, shapeStyle) + (border != null
                        ? border.getLeftInset() + border.getRightInset()
                        : 0.0F));
                char lastChar = dctvLine.charAt((int) (number2 - lineStart - 1L) + dctvLine.offset);
                if (lastChar == 11 || lastChar == 10 || lastChar == 13) {
                    ret = 3;
                    inlineCell.setWidth(inlineCell.getWidth() - GlyphSpacing.paragraphMarkWidth);
                }
            }

            boolean bidiShift = false;
            // The bidi break adjustment applies only to right-to-left level-1 text in direction 1,
            // and never to type-3 or type-4 breaks.
            if (charStyle.bidiEnabled && ret != 4 && ret != 3 && positionedRunBidiLevel == 1 && shapeStyle.direction == 1) {
                int[] bidiBreak = FontUtils.adjustBidiBreak(dctvLine.getChars(), (int) (number2 - lineStart), (int) (breakPos - lineStart));
                if (bidiBreak != null) {
                    number2 = bidiBreak[0] + lineStart;
                    bidiShift = bidiBreak[1] == 1;
                }
            }

            LineContainer lc = null;
            lc = findBreakNode(doc, charStyle, paraStyle, shapeStyle, line, lineWidth, number2, true);
            // On a type-3 break, the last text cell gets break mark 2. A mark that was 1 is hidden
            // first.
            if (ret == 3) {
                LineContainer lastLine = line.getLastChild();
                if (lastLine != null && lastLine.getKind() == 0) {
                    if (((CellRef) lastLine).getBreakMark() == 1) {
                        ((TextRun7) lastLine).setMarkHidden(true);
                    }

                    ((CellRef) lastLine).setBreakMark((byte) 2);
                }
            }

            if (bidiShift && lc != null) {
                GlyphPainter glyphPainter = new GlyphPainter();
                glyphPainter.init(doc, paraStyle, shapeStyle, startRun, lc.getStyleKey());
                float childWidth = 0.0F;

                for (LineContainer child = line.getFirstChild(); child != null; child = child.getNext()) {
                    childWidth += child.getWidth();
                }

                // When the painter no longer fits beside the children, the line is broken again at
                // the adjusted position.
                if (lineHeight - childWidth - glyphPainter.getWidth() <= 0.0F) {
                    findBreakNode(doc, charStyle, paraStyle, shapeStyle, line, lineWidth,
                            FontUtils.adjustBidiBreak(dctvLine.getChars(), (int) (number2 - lineStart), (int) (breakPos - lineStart))[0] + lineStart, true);
                }

                glyphPainter.setPosition(line.getY(), line.getX());
                line.setGlyphPainter(glyphPainter);
                line.setLocation(glyphPainter.getWidth() + glyphPainter.getGap(), line.getX());
            }

            DecodedText.recycle(dctvLine);
        }

        if (prevCell != null) {
            alignVertical(prevCell, null, false, 0.0F, charStyle, width - prevCell.getX());
        }

        // Method 2 skips relayout.
        if (method != 2) {
            relayoutLines(line, doc, charStyle, paraStyle, shapeStyle);
        }

        line.finishLayout(charStyle, paraStyle, shapeStyle, textObj, width, (short) 1, !FlagUtil.isSet(flags, 9) || method == 1 || method == 2, doc);
        // Layout modes 1 and 2 lay the runs out again; other modes merge similar runs.
        if (charStyle.layoutMode != 1 && charStyle.layoutMode != 2) {
            joinSimilarRuns(line, doc, shapeStyle, start);
        } else {
            layoutRuns(line, doc, charStyle, paraStyle, shapeStyle, textObj, false);
        }

        // Drop the ruler markers that belong to the end of this line.
        if (paraStyle.rulerMarkers != null && paraStyle.rulerMarkers.size() > 0) {
            // Walks from the end and removes only trailing markers that are owned by this line,
            // lie at or after its end and share its story. The first marker that does not match
            // stops the walk.
            for (int markerIndex = paraStyle.rulerMarkers.size() - 1; markerIndex >= 0; --markerIndex) {
                RulerIndentMarker marker = (RulerIndentMarker) paraStyle.rulerMarkers.get(markerIndex);
                if (TextEditUtil.getStoryType(marker.getPosition(doc)) != TextEditUtil.getStoryType(line.getEndOffset(doc))) {
                    break;
                }

                if (marker.getOwner() != line || marker.getPosition(doc) < line.getEndOffset(doc)) {
                    break;
                }

                paraStyle.rulerMarkers.remove(marker);
            }
        }

        // Set only while tracking; line 32 cleared it beforehand.
        if (doc.isTrackingRevisions()) {
            line.setHasRevision(RevisionTips.hasRevision(lineStart, line.getEndOffset(doc), doc,
                    line.getPrevious() == null));
        }

        // Restored on every exit because line 194 may have set it to 0.
        shapeStyle.alignment = oldAlign;
        line.setBreakType(ret);
        return ret;
    }


}
