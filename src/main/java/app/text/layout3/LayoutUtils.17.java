package app.text.layout3;

import app.barcode.ShapeLayoutUtil;
import app.border2.CursorFinder;
import app.constants2.GlyphSpacing;
import app.doc.border.BorderUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.TextEditor;
import app.doc.view.ViewContext;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.GroupNode;
import app.geom.render.LayoutNode;
import app.text.caret.CaretHelper;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Layout utility class.
 *
 * <p>Provides static methods for layout tree queries, node-to-offset lookups,
 * caret geometry and the drawing of vertical text runs.</p>
 */
public final class LayoutUtils {
    private static float dpiScale = UIConstants.DPIAdjust(4.0068607F);
    public static final char[] tatweelChars = {'\u0640'};
    private static CellRef[] cellRefs = new CellRef[2];
    private static Rectangle tempRect = new Rectangle();

    /**
     * Draws one vertical run from startPos and returns the position after the last character
     * drawn.
     */
    private static final float drawCharacters(char[] text, int len, float x,
            float startPos, FontConfig dc2, CompositeFontMetrics fm,
            GlyphLayout gl, int gStart, int charCount, byte softHyphenPolicy,
            boolean isNonBreakingSpace, int aScriptSymbol, int fontflag, int compatible, float zoom) {
        FillStyle vfi = dc2.getStyle();

        float vw = fm.romanHeight(vfi);
        float vcw = fm.cjk.advance(vfi);
        float pos = startPos;
        float space = fm.romanLeading(vfi);

        // The clip top is divided by zoom, which puts it in the same unzoomed units as pos.
        int cy = (int) (dc2.getClipBounds().y / zoom);

        int dChar = 0;
        float spaceStart = 0.0F;
        float charWidth = 0.0F;
        float advance = fm.romanHeight(vfi);

        boolean isclefChar = false;
        boolean iskeysChar = false;
        if (gl != null) {
            // A glyph layout of length 3 or 4 adds per-character widths in the CJK and space
            // branches, but in the digit and other branches only length 4 does.
            isclefChar = gl.getLength() == 3;
            iskeysChar = gl.getLength() == 4;
        }
        float clefDistance = 0.0F;
        boolean isRTLM = FontLayoutUtil.testBit(compatible, (byte) 1);
        boolean isHPA = FontLayoutUtil.testBit(compatible, (byte) 0);
        // drawing stops once the position has left the visible clip area
        for (int index = 0; index < len && !(pos < cy); index++) {
            char ch = text[index];
            boolean isLast = index == len - 1;
            char nextCh;
            if (isLast) {
                nextCh = '\0';
            } else {
                nextCh = text[index + 1];
            }

            // Digits take their script mode from the low nibble of softHyphenPolicy and CJK text
            // takes it from the high nibble. Example: 0x32 gives mode 2 for digits and 3 for CJK.
            if (aScriptSymbol == 2 && Character.isDigit(ch)) {
                dc2.setScriptMode((byte) (softHyphenPolicy & 0xf));

                float cw = 0.0F;
                if (iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                if (gl != null && vfi.linked) {
                    clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                }
                // Unless fontflag is 512, the digit is rewritten in the caller's array in place,
                // so ch is read again after the conversion.
                if (fontflag != 512) {
                    FontUtils.convertDigits(text, index, 1, aScriptSymbol);
                    ch = text[index];
                }

                // Vertical runs advance toward smaller positions, so every advance is subtracted
                // from pos, while the glyph is still drawn at startPos, the position before this
                // advance.
                pos -= advance + cw + clefDistance;

                if (FontUtils.usesRomanMetrics(ch)) {
                    charWidth = fm.roman.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                } else {
                    charWidth = fm.glyphWidth(ch, vfi, isNonBreakingSpace, fontflag);
                }

                if (FontUtils.isRotatedDigit(ch)) {
                    // The glyph is shifted left by a third of advance and a third of its width.
                    // Example: an advance of 12 and a width of 6 move it 6 units left.
                    dc2.drawRotatedChars(text, index, 1, x - advance / 3f - charWidth / 3f, startPos, charWidth, cw,
                            (short) 2, fontflag, compatible, zoom);
                } else if (FontUtils.usesRomanMetrics(ch)) {
                    dc2.drawChars(text, index, 1, x - advance / 3f - charWidth / 3f, startPos, charWidth, cw,
                            (short) 2, fontflag, compatible, zoom);
                } else {
                    dc2.drawChars(text, index, 1, x - advance / 3f - charWidth / 3f,
                            (int) startPos, charWidth, cw, (short) 2,
                            fontflag, compatible, zoom);
                }
                startPos = pos;
                dc2.setScriptMode((byte) 0);
            }
            else if (FontUtils.isCjk(ch, isNonBreakingSpace, fontflag)) {
                if (FontUtils.isFullWidthSymbol(ch))
                    dc2.setScriptMode((byte) 0x10);
                else
                    dc2.setScriptMode((byte) (softHyphenPolicy >> 4));

                float cw = 0;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                pos -= advance + cw;

                // The ideographic space and the em space draw a full-width space mark spanning
                // startPos - pos, the advance already taken.
                if (ch != 0x3000 && ch != 0x2003) {
                    charWidth = fm.cjk.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                    // A high nibble of 3, or a full-width symbol, draws the glyph at x and
                    // startPos without the leading offset.
                    if (!FontUtils.isFullWidthSymbol(ch) && (softHyphenPolicy >> 4) != 3)
                        dc2.drawRotatedChars(text, index, 1, x - space, startPos + space, charWidth, 0f, (short) 2, fontflag, compatible, zoom);
                    else
                        dc2.drawRotatedChars(text, index, 1, x, startPos, charWidth, 0f, (short) 2, fontflag, compatible, zoom);
                }
                else {
                    dc2.drawFullWidthSpace(x, startPos, 1, true, charCount, startPos - pos, zoom);
                }

                startPos = pos;
                dc2.setScriptMode((byte) 0);
            }
            else if (ch == ' ') {
                float cw = 0f;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                // dChar counts a run of consecutive spaces and spaceStart keeps pos at its first
                // one; the marks are drawn once, at the last space of the run. Example: three
                // spaces with vw 5 from pos 100 are drawn at the third space with pos 90 and a
                // span of 10.
                dChar++;
                if (dChar == 1) {
                    spaceStart = pos;
                }
                // The index test is checked first so that text[index + 1] is never read past the
                // end.
                if (index == len - 1 || text[index + 1] != ' ') {
                    dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 0, (short) 2, zoom);
                    dChar = 0;
                }

                char chPre = 0;
                if (index != 0) {
                    chPre = text[index - 1];
                }

                // When neither bit 0 nor bit 1 of compatible is set, a space advances by the CJK
                // advance if the glyph layout joins its neighbours, otherwise by the roman height;
                // with either bit set it takes the fallback font's space advance.
                if (!isRTLM && !isHPA) {
                    if (gl != null && gl.canJoin(chPre, nextCh, gStart + index, fm.roman.font)) {
                        pos -= vcw + cw;
                    } else {
                        pos -= vw + cw;
                    }
                } else {
                    pos -= fm.fallback.charAdvance(' ', vfi, isNonBreakingSpace, fontflag) + cw;
                }

                startPos = pos;
            }
            else if (FontUtils.isSpaceVariant(ch)) {
                float cw = 0f;
                if (isclefChar || iskeysChar) {
                    cw = gl.getCharWidth(gStart + index);
                }

                dChar++;
                if (dChar == 1) {
                    spaceStart = pos;
                }
                // Space variants share dChar with plain spaces but draw mark kind 1.
                if (index == len - 1 || !FontUtils.isSpaceVariant(text[index + 1])) {
                    dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 1, (short) 2, zoom);
                    dChar = 0;
                }

                pos -= vw + cw;
                startPos = pos;
            }
            else if (ch == '\t') {
                float tabPos = pos;
                dc2.drawTabMark(tabPos, startPos, tabPos - pos, (short) 3, 0, zoom);
                pos -= vw;
                startPos = pos;
            }
            else if (ch == '\n' || ch == '\r') {
                dc2.drawParagraphMark((int) x, (int) pos, (short) 3, zoom);
                pos -= (float) GlyphSpacing.lineAdvance;
                startPos = pos;
            }
            else if (ch == 11) {
                // Shift + Enter
                dc2.drawLineBreakMark(x, pos, (short) 3, zoom);
                pos -= (float) GlyphSpacing.lineAdvance;
                startPos = pos;
            }
            else if (ch == 0xffff) {
                startPos = pos;
            }
            else if (ch == (char) 0x10) {
                startPos = pos;
            }
            else if (ch == (char) 0xc) {
                startPos = pos;
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index,
                            (byte) 2, (short) 3, softHyphenPolicy, zoom, compatible);
                }
            }
            else if (ch == (char) 0xe) {
                startPos = pos;
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index,
                            (byte) 1, (short) 3, softHyphenPolicy, zoom, compatible);
                }
            }
            else if (ch == (char) 0xf) {
                if (gl != null) {
                    gl.drawGlyph(dc2, x, startPos, gStart + index, (byte) 0,
                            (short) 3, softHyphenPolicy, zoom, compatible);

                    // nextCh is '\0' on the last character, so the break advance is added only
                    // when a break character follows inside this run.
                    if (nextCh == '\n' || nextCh == '\r' || nextCh == '\f') {
                        pos -= (float) GlyphSpacing.breakAdvance;
                    }
                }
                startPos = pos;
            }
            else if (FontUtils.isMarkChar(ch)) {
                dc2.drawSpecialChar(ch, x, pos, false, true, zoom);
                startPos = pos;
            }
            else {
                float cw = 0f;
                dc2.setScriptMode((byte) (softHyphenPolicy & 0xf));
                // Arabic characters, and all characters when bit 0 of compatible is set, take the
                // upright path below using CJK advances.
                if (!FontUtils.isArabic(ch) && !isHPA) {
                    if (FontUtils.isRotatableSymbol(ch)) {
                        if (iskeysChar) {
                            cw = gl.getCharWidth(gStart + index);
                        }

                        if (gl != null && vfi.linked) {
                            clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                        }
                        advance += cw + clefDistance;
                        charWidth = fm.fallback.charWidth(ch, vfi, isNonBreakingSpace, fontflag);
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    } else {
                        if (iskeysChar) {
                            cw = gl.getCharWidth(gStart + index);
                        }

                        if (gl != null && vfi.linked) {
                            clefDistance = gl.measureChar(gStart + index, ch, nextCh, vfi, fm.roman, isLast);
                        }
                        advance += cw + clefDistance;
                        if ((fontflag & 0x10) != 0) {
                            charWidth = fm.extendedAdvance(ch, vfi, isNonBreakingSpace);
                        } else {
                            charWidth = fm.glyphAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        }
                        dc2.drawChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, cw, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    }
                }
                else {
                    int tatweelFlag = gl != null ? gl.getCharGlyph(gStart + index) : 0;
                    if (tatweelFlag != 0) {
                        // high byte: number of tatweels, next byte: 2 = before the char, 1 = after it
                        int tatweelCount = (tatweelFlag & ~0xffffff) >> 24;
                        int repeatMode = (tatweelFlag & 0xff0000) >> 16;

                        if (repeatMode == 2) {
                            for (int j = 0; j < tatweelCount; j++) {
                                float tatw = fm.cjkAdvance(tatweelChars[0], vfi, isNonBreakingSpace, fontflag);
                                dc2.drawUprightChars(tatweelChars, 0, 1, (int) (x - advance / 2f - tatw / 3f),
                                        (int) startPos - (int) (startPos - pos), tatw, (short) 2,
                                        fontflag, compatible, zoom);
                                pos -= advance;
                                startPos = pos;
                            }
                        }

                        charWidth = fm.cjkAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        // After the base character, pos moves by the roman height instead of
                        // advance.
                        pos -= fm.romanHeight(vfi);
                        startPos = pos;

                        if (repeatMode == 1) {
                            for (int j = 0; j < tatweelCount; j++) {
                                charWidth = fm.cjkAdvance(tatweelChars[0], vfi, isNonBreakingSpace, fontflag);
                                dc2.drawUprightChars(tatweelChars, 0, 1, (int) (x - advance / 2f - charWidth / 3f),
                                        (int) startPos - (int) (startPos - pos), charWidth,
                                        (short) 2, fontflag, compatible, zoom);
                                pos -= advance;
                                startPos = pos;
                            }
                        }
                    } else {
                        // A combining mark keeps the previous charWidth, so it is placed using the
                        // width of the character before it.
                        if (!FontUtils.isCombiningMark(ch)) {
                            charWidth = fm.cjkAdvance(ch, vfi, isNonBreakingSpace, fontflag);
                        }
                        dc2.drawUprightChars(text, index, 1, (int) (x - advance / 2f - charWidth / 3f),
                                (int) startPos - (int) (startPos - pos), charWidth, (short) 2,
                                fontflag, compatible, zoom);
                        pos -= advance;
                        startPos = pos;
                    }
                }
                dc2.setScriptMode((byte) 0);
            }
        }

        // A space run that was still open when the clip test ended the loop is drawn here, always
        // with mark kind 0, even if it was a run of space variants.
        if (dChar > 0)
            dc2.drawSpaceMarks(x - space, pos, dChar, true, charCount, spaceStart - pos, 0,
                    (short) 2, zoom);
        return pos;
    }

    public static final LayoutNode getNodeByIndex(TextEditor manager,
            int index) {
        int docIndex = resolveKind(manager, 0);
        Container2 frm = EditorHelper.getNavigationService().getContainer(manager.getDocument(), docIndex);
        // A node is returned only when the container's node type equals the resolved kind.
        if (frm != null && frm.getNodeType() == docIndex) {
            return ((PageLayoutView) frm).getPrimaryStore().getNodeAt(index);
        }
        return null;
    }

    public static final LayoutElement findNodeBefore(ElementMap astore,
            DocumentModel aDoc, long offset) {
        return findNodeBeforeChecked(astore, aDoc, offset, false);
    }

    public static final LayoutElement findNodeBeforeChecked(ElementMap astore,
            DocumentModel aDoc, long offset, boolean isRtl) {
        // A negative offset is clamped to 0. At a paragraph end, or in right-to-left text, the
        // element before the offset is taken, so offset 0 at a paragraph end becomes -1.
        if (offset < 0)
            offset = 0;
        if ((isRtl && offset > 0) || offset == aDoc.getParagraphEnd(offset))
            offset--;
        return (LayoutElement) astore.getAt(offset, aDoc);
    }

    public static final LayoutElement findLeafAt2(TextEditor manager,
            long offset, boolean isRtl) {
        // The anchor cache is tried first and the layout tree is walked only when the cache gives
        // nothing.
        LayoutElement node = (LayoutElement) findCachedNode(manager, offset, isRtl);
        if (node != null)
            return node;
        LayoutNode root = manager.getDocManager().getLayoutContext().getRoot();
        if (root instanceof Container2) {
            node = (LayoutElement) ((Container2) root).findElement(offset, isRtl);
        }
        return node;
    }

    public static final LayoutNode findNodeAt(TextEditor manager,
            long offset, boolean isRtl, boolean searchParent) {
        LayoutNode node = findCachedNode(manager, offset, isRtl);
        if (node != null)
            return node;
        LayoutNode root = manager.getDocManager().getLayoutContext().getRoot();
        if (root instanceof Container2) {
            node = ((Container2) root).findElement(offset, isRtl);
        }
        return node;
    }

    public static final LayoutElement findNodeAtPoint(
            TextEditor aViewManager, long offset, boolean isRtl, Point2D.Float point) {
        LayoutNode frm = aViewManager.getDocManager().getLayoutContext().getRoot();
        if (frm instanceof PageLayoutView) {
            return (LayoutElement) ((PageLayoutView) frm).findItem(offset, isRtl, point);
        }
        if (frm instanceof Container2)
            return (LayoutElement) ((Container2) frm).findElement(offset, isRtl);
        return null;
    }

    public static final LayoutElement findTopmostNode(TextEditor manager,
            long offset, boolean isRtl) {
        LayoutElement element = findLeafAt2(manager, offset, isRtl);
        // For a node of type 4, the path down by offset is followed and the deepest node of type 4
        // on it is kept.
        if (element != null && element.getNodeType() == 4) {
            for (LayoutNode node = element.getChildAtOffset(offset, isRtl); node != null;
                    node = node.getChildAtOffset(offset, isRtl)) {
                if (node.getNodeType() == 4) {
                    element = (LayoutElement) node;
                }
            }
        }

        // walks the children of the parent; nothing is collected
        for (LayoutNode preSibling = element.getParent().getFirst(); preSibling != null;
                preSibling = preSibling.getPrevious()) {
            for (LayoutNode lastChild = preSibling.getFirst(); lastChild != null;
                    lastChild = lastChild.getPrevious()) {
            }
        }
        return element;
    }

    public static final LayoutNode findCachedNode(TextEditor manager,
            long offset, boolean isRtl) {
        // In simple mode the cache is skipped and callers fall back to the tree walk.
        if (AppContext2.simpleMode)
            return null;
        Anchor cellptr = getFirstAt(manager, offset);
        ViewContext view = manager.getViewContext();
        AnchorGroup group = AnchorCache.getInstance().findGroup(cellptr, offset, view.getLayoutMode());
        if (group != null) {
            // The first node in the group that contains the offset wins.
            for (LayoutNode node = group.getFirst(); node != null; node = node.getPrevious()) {
                if (node.containsOffset(offset, isRtl)) {
                    return node;
                }
            }
            return null;
        }
        return null;
    }

    public final static float measureSpanInFrame(TextEditor pmanager,
            long pstart, long pend, boolean isRtl) {
        LayoutNode aNode = pmanager.getDocManager().getLayoutContext().getRoot();
        if (aNode instanceof Container2) {
            return measureSpan((Container2) aNode, pstart, pend, isRtl);
        }
        return 0;
    }

    public final static float measureSpan(Container2 aframe,
            long pstart, long pend, boolean isRtl) {
        float r = 0;
        LayoutNode aNode = aframe.findElement(pstart, isRtl);
        if (aNode != null) {
            Bounds bds = DrawObjectFactory.defaultInstance();
            Bounds bds1 = DrawObjectFactory.defaultInstance();
            while (aNode != null) {
                // The walk descends by offset to the first node of type 3 and then measures once;
                // if no such node is reached the result stays 0.
                if (aNode.getNodeType() != 3) {
                    aNode = aNode.getChildAtOffset(pstart, isRtl);
                    continue;
                }
                bds = aNode.splitAt(pstart, isRtl, bds);
                bds1 = aNode.splitAt(pend, isRtl, bds1);
                if (bds != null && bds1 != null) {
                    short type = aNode.getType();
                    // Type 1 measures along y, type 0 along y reversed because positions decrease,
                    // and type 2 and any other type along x.
                    switch (type) {
                    case 2:
                        r = bds1.x - bds.x;
                        break;
                    case 1:
                        r = bds1.y - bds.y;
                        break;
                    case 0:
                        r = bds.y - bds1.y;
                        break;
                    default:
                        r = bds1.x - bds.x;
                    }
                }
                break;
            }
            bds.resetAndUpdate();
            bds1.resetAndUpdate();
        }
        return MathUtil.convertUnit(r);
    }

    public final static float measureOffsetInFrame(TextEditor pmanager,
            long pstart, boolean isRtl) {
        LayoutNode aNode = pmanager.getDocManager().getLayoutContext().getRoot();
        if (aNode instanceof Container2)
            return measureOffset((Container2) aNode, pstart, isRtl);
        return 0;
    }

    public final static float measureOffset(Container2 aframe,
            long pstart, boolean isRtl) {
        float r = 0;
        LayoutNode aNode = aframe.findElement(pstart, isRtl);
        if (aNode != null) {
            Bounds bds = DrawObjectFactory.defaultInstance();
            while (aNode != null) {
                if (aNode.getNodeType() != 3) {
                    aNode = aNode.getChildAtOffset(pstart, isRtl);
                    continue;
                }
                bds = aNode.splitAt(pstart, isRtl, bds);
                if (bds != null) {
                    short type = aNode.getType();
                    switch (type) {
                    case 2:
                        r = bds.x - aNode.getX() + aNode.getInsetX();
                        break;
                    case 1:
                        r = bds.y - aNode.getY() + aNode.getInsetY();
                        break;
                    case 0:
                        // For type 0 the spacing before the node counts from the far edge, because
                        // vertical positions decrease.
                        r = aNode.getSpacingBefore((byte) 1) - bds.y - aNode.getY() + aNode.getInsetY();
                        break;
                    default:
                        r = bds.x - aNode.getX() + aNode.getInsetX();
                    }
                }
                break;
            }
            bds.resetAndUpdate();
        }
        return MathUtil.convertUnit(r);
    }

    public final static LayoutElement findLeafNode(TextEditor pmanager,
            long pstart, boolean isRtl) {
        LayoutNode aLayoutNode = pmanager.getDocManager().getLayoutContext().getRoot();
        while (aLayoutNode != null) {
            // The descent stops at a node of type 3 or at a node without children. A
            // non-container, or a group that is not expanded, is stepped into one child at a time,
            // while other containers jump straight to the element at the offset.
            if (aLayoutNode.getNodeType() == 3 || aLayoutNode.getFirst() == null) {
                break;
            } else if (!(aLayoutNode instanceof Container2)
                    || aLayoutNode instanceof GroupNode
                    && !((GroupNode) aLayoutNode).isExpanded()) {
                aLayoutNode = aLayoutNode.getChildAtOffset(pstart, isRtl);
            } else {
                aLayoutNode = ((Container2) aLayoutNode).findElement(
                        pstart, isRtl);
            }
        }
        // null is returned when the descent ends on something other than a LayoutElement.
        if (aLayoutNode instanceof LayoutElement)
            return (LayoutElement) aLayoutNode;
        else
            return null;
    }

    public final static LayoutElement findNodeInLayer(TextEditor pmanager,
            long pstart, boolean isRtl) {
        int docIndex = resolveKind(pmanager, 0);
        Container2 frm = EditorHelper.getNavigationService().getContainer(pmanager.getDocument(), docIndex);
        if (frm instanceof Container2) {
            return (LayoutElement) frm.findElement(pstart, isRtl);
        }
        return null;
    }

    public final static Bounds computeHitBounds(TextEditor aViewManager,
            long charOffset, float x, float y, boolean isRtl, float zoom,
            Bounds hit) {
        long pos = CaretHelper.getInlineKind(charOffset);
        LayoutNode node = null;
        float offX = 0, offY = 0;
        // For a special marker, the position kind comes from the marker's solid object, and an
        // object of type 23 uses its comment end offset.
        if (EditorHelper.isSpecialMarker(charOffset)) {
            DocumentModel aDoc = aViewManager.getDocument();
            ISolidObject so = BorderUtil.findSolidObject(aDoc, charOffset, false, isRtl);
            if (so != null) {
                if (so.getObjectType() == 23) {
                    pos = CaretHelper.getInlineKind(aDoc.toDocOffset(so.getWpCommentEnd()));
                } else {
                    pos = CaretHelper.getInlineKind(ShapeLayoutUtil.getPositionOf(aDoc, so));
                }
            }
        }
        // Two inline kinds are resolved through the anchor under the point instead of by offset;
        // the first takes the anchor's left node and the second its right node.
        if (pos != 1152921504606846976L && pos != 2305843009213693952L) {
            node = findAt(aViewManager, charOffset, isRtl);
        } else {
            // The point arrives in zoomed coordinates and is divided by zoom to match the layout's
            // unzoomed units.
            Anchor anchor = findAnchorAtPoint(aViewManager, x / zoom, y / zoom);
            if (anchor != null) {
                node = pos == 1152921504606846976L ? anchor.getLeftNode() : anchor.getRightNode();
                if (node != null) {
                    LayoutNode parent = node.getParent();
                    if (parent != null && parent != anchor) {
                        offX = anchor.getX() - parent.getX();
                        offY = anchor.getY() - parent.getY();
                    }
                    node = node.getChildAtOffset(charOffset, isRtl);
                    if (node != null) {
                        if (node.getNodeType() == 4) {
                            node = CursorFinder.findCell(node, charOffset, isRtl);
                        } else if (node.getNodeType() == 66) {
                            node = node.getChildAtOffset(charOffset, isRtl);
                        }
                        if (node == null || node.getNodeType() != 3) {
                            // hit is returned unchanged when the lookup does not reach a node of
                            // type 3.
                            return hit;
                        }
                        node = node.getFirst();
                        DocumentModel aDoc = aViewManager.getDocument();
                        while (node != null) {
                            long start = node.getStartOffset(aDoc);
                            long end = node.getEndOffset(aDoc);
                            // A child matches when it covers the offset in the half-open range
                            // [start, end); in right-to-left text an offset equal to its end also
                            // matches.
                            if ((start <= charOffset && end > charOffset)
                                    || (end == charOffset && isRtl)) {
                                break;
                            }
                            node = node.getPrevious();
                        }
                    }
                }
            }
        }
        // Anchor offsets are in unzoomed units, so they are added before scaling. Example: x 10,
        // offX 2 and zoom 1.5 give 18.
        Bounds bounds = accumulateAnchorOffset(node, hit);
        if (bounds != null) {
            bounds.x += offX;
            bounds.y += offY;
            bounds.x *= zoom;
            bounds.y *= zoom;
            bounds.width *= zoom;
            bounds.height *= zoom;
            return bounds;
        }
        return hit;
    }

}
