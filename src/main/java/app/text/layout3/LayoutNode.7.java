package app.text.layout3;

import app.attrs.DecodedText;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.doc.graphics.Drawable;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.view.RunSpan;
import app.doc.view.ViewNode;
import app.draw.pattern.PooledFrameBorder;
import app.constants2.GlyphSpacing;
import app.pool.Poolable;
import app.style2.WpDocument;
import app.text.run.BaseLayout;
import app.text.run.BufferState;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import emo.system.AppContext2;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import java.util.ArrayList;
import java.util.Vector;

// This file shows one part of the class: child layout and alignment, decoration placement,
// leading-item placement and range text extraction. Members used here but declared elsewhere:
// public int getType()
// public long getStartX(DocumentModel model)
// public long getEndX(DocumentModel model)
// protected RunSpan breakAndJustify(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float amount)
// protected RunSpan breakLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float amount)
// public float getRatio()
// public BufferState getRangeInfo()
// public void drawFontText(FontConfig font, float x, float y, float w, long start, long end, AttributeSet2 attrs)
// public void measureFontText(FontConfig font, float x, float y, float w, AttributeSet2 attrs)
// protected void layoutChildren(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject textObj, float amount, short kind)
// public float getLeading()
public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, Drawable {
    private byte direction;
    private byte alignment;
    private boolean breakable;
    private int decorationFlags;

    /**
     * Flat list of boxed Integer pairs: even index is a start offset, the next is its exclusive
     * end. inExcludedRange reads it two at a time, so the size must stay even.
     */
    private Vector breakOffsets;
    /**
     * Gates the non-layout path of layoutLine. layoutLine clears it after every pass that reaches
     * alignment.
     */
    private boolean closing;

    private int firstLine;
    private int layoutMode;
    protected int startOffset;
    protected float indent;
    protected float fixedExtent;
    private float baseline;
    private long cursorOffset;

    private BufferState breakInfo;

    /**
     * Marks line-end runs in child with style flags 5 and 6, and keeps flag 0 in decorationFlags
     * only while no run carries style flag 0.
     */
    private void applyDecorations_layout(LayoutNode child, CharStyle charStyle,
                                                ParaStyle paraStyle, ShapeStyle shapeStyle) {
        RunSpan first = (RunSpan) child.getFirstChild();
        if (first == null) {
            return;
        }
        boolean needJustify = charStyle.bulletType < 15
                && (!shapeStyle.flagHighlight || paraStyle.bulletType == 0)
                && shapeStyle.arrowType != 3;

        // Set up front and removed at the first run that carries flag 0, so it survives only when
        // no run has that flag.
        this.decorationFlags = FontFeatureUtil.addFlag(this.decorationFlags, (byte) 0);

        boolean needJustify2 = false;
        for (RunSpan run = first; run != null; run = (RunSpan) run.getNextSibling()) {
            int sf = run.getStyleFlags();
            if (!FontFeatureUtil.hasFlag(sf, (byte) 0)) {
                continue;
            }
            // Every run carrying flag 0 also gets flag 5, whatever the outcome below.
            run.setStyleFlags(FontFeatureUtil.addFlag(sf, (byte) 5));
            if (!needJustify2) {
                // Becomes true on the first flagged run unless needJustify holds and that run is
                // type 22. Once true, later flagged runs are still marked but this test is
                // skipped.
                needJustify2 = !needJustify || run.getType() != 22;
                this.decorationFlags = FontFeatureUtil.removeFlag(this.decorationFlags, (byte) 0);
            }
        }

        // The tail marking below runs only when no run had flag 0, or when every flagged run was
        // type 22 with needJustify set.
        if (needJustify2) {
            return;
        }
        // Cannot be null here, because first was non-null.
        RunSpan last = (RunSpan) child.getLastChild();
        if (!needJustify) {
            last.setStyleFlags(FontFeatureUtil.addFlag(last.getStyleFlags(), (byte) 5));
        } else {
            boolean foundBreak = false;
            boolean breakMarked = false;
            boolean prevBreak = false;
            // Walks from the end backwards. The non-22 run just before each stretch of type-22
            // runs gets flag 6. For A, 22, B, 22, 22 this marks B and A.
            while (last != null) {
                if (last.getType() == 22) {
                    breakMarked = true;
                    foundBreak = true;
                } else if (breakMarked) {
                    breakMarked = false;
                    last.setStyleFlags(FontFeatureUtil.addFlag(last.getStyleFlags(), (byte) 6));
                    prevBreak = true;
                }
                last = (RunSpan) last.getPreviousSibling();
            }
            // No run was marked. That happens when there are no type-22 runs, or when they all
            // lead the list. The last run then gets 6 if any type-22 run exists, else 5.
            if (!prevBreak) {
                RunSpan lastAgain = (RunSpan) child.getLastChild();
                lastAgain.setStyleFlags(FontFeatureUtil.addFlag(lastAgain.getStyleFlags(),
                        foundBreak ? (byte) 6 : (byte) 5));
            }
        }
    }

    private void alignOwnChildren(CharStyle charStyle, ShapeStyle shapeStyle, TextObject textObj) {
        alignChildren(this, charStyle, shapeStyle, textObj);
    }

    /**
     * Two passes over the bordered children. The first splits each child's border spacing between
     * the two sides of the border. The second computes the border box, merges it with matching
     * neighbours, clips it and stores it.
     */
    protected void alignChildren(ViewNode parent, CharStyle charStyle, ShapeStyle shapeStyle, TextObject textObj) {
        byte pad = shapeStyle.navAlign;
        short insetType = getDirection();
        boolean isSeparator = charStyle.textFlow == 1;

        // In separator flow the split is skipped, and the side offsets keep whatever values the
        // border already holds.
        if (!isSeparator) {
            // Declared outside the loop and assigned, not summed. A child whose insetMode test
            // fails reuses the previous bordered child's spacing.
            float totalInset = 0.0f;
            for (ViewNode child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                PooledFrameBorder g = (PooledFrameBorder) child.getBorder();
                if (g == null) {
                    continue;
                }

                if (charStyle != null) {
                    if (charStyle.insetMode == 0
                            || (charStyle.insetMode == 1 && (((RunSpan) child).getFlags() & 0x10) != 0)) {
                        totalInset = ((RunSpan) child).getBorderSpacing();
                    }
                }

                // pad 0 puts everything on one side and pad 3 on the other. pad 1 halves it. Any
                // other pad splits 2/5 and 3/5, so a spacing of 10 gives 4 and 6. Type 3 mirrors
                // type 2.
                if (insetType != 0 && insetType != 1) {
                    if (insetType == 2) {
                        if (pad == 0) {
                            g.offsetY = totalInset;
                        } else if (pad == 1) {
                            g.offsetZ = totalInset / 2.0f;
                            g.offsetY = totalInset / 2.0f;
                        } else if (pad == 3) {
                            g.offsetZ = totalInset;
                        } else {
                            g.offsetZ = (totalInset * 2.0f) / 5.0f;
                            g.offsetY = (totalInset * 3.0f) / 5.0f;
                        }
                    } else if (insetType == 3) {
                        if (pad == 0) {
                            g.offsetZ = totalInset;
                        } else if (pad == 1) {
                            g.offsetZ = totalInset / 2.0f;
                            g.offsetY = totalInset / 2.0f;
                        } else if (pad == 3) {
                            g.offsetY = totalInset;
                        } else {
                            g.offsetY = (totalInset * 2.0f) / 5.0f;
                            g.offsetZ = (totalInset * 3.0f) / 5.0f;
                        }
                    }
                } else {
                    if (pad == 0) {
                        g.offsetX = totalInset;
                    } else if (pad == 1) {
                        g.insetScale = totalInset / 2.0f;
                        g.offsetX = totalInset / 2.0f;
                    } else if (pad == 3) {
                        g.insetScale = totalInset;
                    } else {
                        g.insetScale = (totalInset * 2.0f) / 5.0f;
                        g.offsetX = (totalInset * 3.0f) / 5.0f;
                    }
                }
            }
        }

        for (ViewNode child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            PooledFrameBorder g = (PooledFrameBorder) child.getBorder();
            if (g == null) {
                continue;
            }

            float x = child.getX();
            float y = child.getY();
            float endX = x + child.getWidth();
            float endY = y + child.getHeight();

            if (insetType != 0 && insetType != 1) {
                // Added to the far x edge for type 2 and taken from the near x edge for type 3.
                float leftInset = ((RunSpan) child).getBaselineOffset(true) - g.getVerticalInset();

                // A type-19 run with fragments is measured over its fragment span, which starts at
                // the lower of its own start and the fragment start.
                if (isSeparator && child.getType() == 19 && ((TextRun4) child).getFragmentCount() > 0) {
                    x = Math.min(child.getX(), ((TextRun4) child).getFragmentStart());
                    endX = x + ((TextRun4) child).getFragmentExtent();
                }

                if (insetType == 2) {
                    endX += leftInset;
                    y -= child.getTopExtent();
                    endY += child.getBottomExtent();
                } else if (insetType == 3) {
                    x -= leftInset;
                    y -= child.getTopExtent();
                    endY += child.getBottomExtent();
                }

                if (!isSeparator) {
                    x -= g.offsetY;
                    endX += g.offsetZ;
                }
            } else {
                if (isSeparator && child.getType() == 19 && ((TextRun4) child).getFragmentCount() > 0) {
                    y = Math.min(child.getY(), ((TextRun4) child).getFragmentStart());
                    endY = y + ((TextRun4) child).getFragmentExtent();
                }

                float topInset = ((RunSpan) child).getBaselineOffset(true);
                // Subtracting (topInset - horizontalInset) moves the top edge up by the baseline
                // offset, less the border's own inset.
                y -= topInset - g.getHorizontalInset();

                if (!isSeparator) {
                    y -= g.insetScale;
                    endY += g.offsetX;
                }

                x -= child.getLeftExtent();
                endX += child.getRightExtent();

                RunSpan child1 = (RunSpan) child;
                byte hint = child1.getLineStyle().kind;

                PooledFrameBorder prevGlyph = null;
                PooledFrameBorder nextGlyph = null;
                if (child.getPreviousSibling() != null) {
                    prevGlyph = (PooledFrameBorder) child.getPreviousSibling().getBorder();
                }
                if (child.getNextSibling() != null) {
                    nextGlyph = (PooledFrameBorder) child.getNextSibling().getBorder();
                }

                // A lone bordered run with a line style needs room below for the line itself.
                if (child instanceof RunSpan0 && prevGlyph == null && nextGlyph == null && hint > 0) {
                    RunSpan0 child0 = (RunSpan0) child;
                    if (hint == 3) {
                        endY += child0.getLineThickness() + child0.posX * 4.0f;
                    } else if (hint == 4) {
                        endY += child0.getLineThickness() * 2.0f + child0.posX / 2.0f;
                    } else {
                        if (hint == 15 || hint == 16) {
                            endY += child0.getLineThickness() + child0.posX;
                        } else if (hint == 17) {
                            endY += child0.getLineThickness() * 2.0f + child0.posX * 2.0f;
                        } else {
                            endY += child0.getLineThickness() * 2.0f + child0.posX;
                        }
                    }
                }
            }

            // Widen the bounds over neighbouring runs that share the same border.
            for (ViewNode sibling = child.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
                PooledFrameBorder g1 = (PooledFrameBorder) sibling.getBorder();
                if (insetType == 0 || insetType == 1) {
                    if (g1 == null || !g.getHorizontalStyle().equals(g1.getHorizontalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float val = ((RunSpan) sibling).getBaselineOffset(true) - g1.getHorizontalInset() + g1.insetScale;

                    float x1 = sibling.getY();
                    float x2 = x1 + sibling.getHeight();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getY(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (x1 - val < y) {
                        y = x1 - val;
                    }
                    if (x2 + g1.offsetX > endY) {
                        endY = x2 + g1.offsetX;
                    }
                } else {
                    if (g1 == null || !g.getVerticalStyle().equals(g1.getVerticalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float inseter = ((RunSpan) sibling).getBaselineOffset(true) - g1.getVerticalInset();

                    float x1 = sibling.getX();
                    float x2 = x1 + sibling.getWidth();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getX(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    // This tests the child's own direction, not insetType. In direction 3 the
                    // sibling's inset widens the near edge; otherwise it widens the far edge,
                    // mirroring the type 2 and 3 cases above.
                    if (child.getDirection() == 3) {
                        inseter = g1.offsetY + inseter;
                        if (x1 - inseter < x) {
                            x = x1 - inseter;
                        }
                        if (x2 + g1.offsetZ > endX) {
                            endX = x2 + g1.offsetZ;
                        }
                    } else {
                        if (x1 - g1.offsetY < x) {
                            x = x1 - g1.offsetY;
                        }
                        if (x2 + inseter + g1.offsetZ > endX) {
                            endX = x2 + inseter + g1.offsetZ;
                        }
                    }
                }
            }

            for (ViewNode sibling = child.getNextSibling(); sibling != null; sibling = sibling.getNextSibling()) {
                PooledFrameBorder g1 = (PooledFrameBorder) sibling.getBorder();
                if (insetType == 0 || insetType == 1) {
                    if (g1 == null || !g.getHorizontalStyle().equals(g1.getHorizontalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float val = ((RunSpan) sibling).getBaselineOffset(true) - g1.getHorizontalInset() + g1.insetScale;

                    float x1 = sibling.getY();
                    float x2 = x1 + sibling.getHeight();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getY(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (x1 - val < y) {
                        y = x1 - val;
                    }
                    if (x2 + g1.offsetX > endY) {
                        endY = x2 + g1.offsetX;
                    }
                } else {
                    if (g1 == null || !g.getVerticalStyle().equals(g1.getVerticalStyle())
                            || g1.getThickness() != g.getThickness()) {
                        break;
                    }

                    float inseter = ((RunSpan) sibling).getBaselineOffset(true) - g1.getVerticalInset();

                    float x1 = sibling.getX();
                    float x2 = x1 + sibling.getWidth();

                    if (isSeparator) {
                        if (sibling.getType() == 19 && ((TextRun4) sibling).getFragmentCount() > 0) {
                            x1 = Math.min(sibling.getX(), ((TextRun4) sibling).getFragmentStart());
                            x2 = x1 + ((TextRun4) sibling).getFragmentExtent();
                        }
                    }

                    if (child.getDirection() == 3) {
                        inseter = g1.offsetY + inseter;
                        if (x1 - inseter < x) {
                            x = x1 - inseter;
                        }
                        if (x2 + g1.offsetZ > endX) {
                            endX = x2 + g1.offsetZ;
                        }
                    } else {
                        if (x1 - g1.offsetY < x) {
                            x = x1 - g1.offsetY;
                        }
                        if (x2 + inseter + g1.offsetZ > endX) {
                            endX = x2 + inseter + g1.offsetZ;
                        }
                    }
                }
            }

            // totalWidth holds the extent along y and totalHeight the extent along x. The margin
            // fields at the end receive them in that crossed form.
            float totalWidth = endY - y;
            // Clamped before the x extent is taken, so a box that starts left of 0 is cut on that
            // side rather than shifted.
            if (x < 0.0f) {
                x = 0.0f;
            }
            float totalHeight = endX - x;

            // With a null charStyle or fitToParent, the limit may grow past this node's own size,
            // up to the ancestor's extent.
            boolean linePopup = charStyle == null || charStyle.fitToParent;
            ViewNode root = getParent();
            boolean navSelected = ((RunSpan) child).getPlacement() == 1;
            boolean tabNear = root != null && root.getRoot().getType() == 18;

            if (insetType == 0 || insetType == 1) {
                float maxWidth = getWidth();
                if (linePopup) {
                    // A type-2 root limits to fixedExtent when it is positive, otherwise to its
                    // parent's width less the root's x. Any other root limits to its own width.
                    float maxLeft = (root == null || root.getType() != 2) ? root.getWidth()
                            : ((fixedExtent > 0.0f) ? fixedExtent : root.getParent().getWidth() - root.getX());
                    if (maxWidth + getX() > maxLeft) {
                        float subtract = 0.0f;
                        if (getType() == 1) {
                            subtract = getLeading();
                        }
                        // Example: x 10, width 100, limit 80, leading 5 gives max(80, 105) - 10 =
                        // 95. The leading is deducted only when the node overruns the limit.
                        maxWidth = Math.max(maxLeft, (maxWidth + getX()) - subtract) - getX();
                    }
                } else if (getType() == 1) {
                    maxWidth -= getLeading();
                }

                // A box that starts past the limit is hidden on all four sides. One that crosses
                // the limit is truncated to it.
                if (x > maxWidth) {
                    g.setTopHidden(true);
                    g.setRightHidden(true);
                    g.setLeftHidden(true);
                    g.setBottomHidden(true);
                } else if (x + totalHeight > maxWidth) {
                    totalHeight = maxWidth - x;
                    g.setRightHidden(false);
                    // A truncated box thinner than 2 along the other axis collapses, unless the
                    // child has placement 1 and the root's root is type 18.
                    if (totalWidth < 2.0f && (!navSelected || !tabNear)) {
                        totalHeight = 0.0f;
                        g.setTopHidden(true);
                        g.setRightHidden(true);
                        g.setLeftHidden(true);
                        g.setBottomHidden(true);
                    }
                }
            } else {
                if (insetType == 2) {
                    float maxHeight = getHeight();
                    if (linePopup) {
                        float maxTop;
                        if (root != null && root.getType() == 2) {
                            maxTop = (fixedExtent > 0.0f) ? fixedExtent : root.getParent().getHeight() - root.getY();
                        } else {
                            maxTop = root.getHeight();
                        }

                        if (maxHeight + getY() > maxTop) {
                            float subtract = 0.0f;
                            if (getType() == 1) {
                                subtract = getLeading();
                            }
                            maxHeight = Math.max(maxTop, (maxHeight + getY()) - subtract) - getY();
                        }
                    } else if (getType() == 1) {
                        maxHeight -= getLeading();
                    }

                    if (y > maxHeight) {
                        g.setTopHidden(true);
                        g.setRightHidden(true);
                        g.setLeftHidden(true);
                        g.setBottomHidden(true);
                    } else if (y + totalWidth > maxHeight) {
                        totalWidth = maxHeight - y;
                        g.setBottomHidden(false);
                        if (totalHeight < 2.0f && (!navSelected || !tabNear)) {
                            totalWidth = 0.0f;
                            g.setTopHidden(true);
                            g.setRightHidden(true);
                            g.setLeftHidden(true);
                            g.setBottomHidden(true);
                        }
                    }
                } else if (linePopup) {
                    // With a node above the parent's origin, only a box with no part left below
                    // the origin is hidden.
                    if (y + getY() < 0.0f) {
                        float overflow = Math.abs(y + getY());
                        totalWidth -= -getY() - y;
                        y = -getY();
                        if (totalWidth <= 0.0f) {
                            g.setTopHidden(true);
                            g.setRightHidden(true);
                            g.setLeftHidden(true);
                            g.setBottomHidden(true);
                        } else {
                            y -= overflow;
                            totalWidth += overflow;
                            if (totalHeight < 2.0f && (!navSelected || !tabNear)) {
                                totalWidth = 0.0f;
                                g.setTopHidden(true);
                                g.setRightHidden(true);
                                g.setLeftHidden(true);
                                g.setBottomHidden(true);
                            }
                        }
                    }
                } else if (getType() == 1) {
                    float leading = getLeading();
                    // For a type-1 node the leading works as the top limit, under the same rule as
                    // the linePopup case.
                    if (y < leading) {
                        float shift = leading - y;
                        totalWidth -= leading - y;
                        y = leading;
                        if (totalWidth <= 0.0f) {
                            g.setTopHidden(true);
                            g.setRightHidden(true);
                            g.setLeftHidden(true);
                            g.setBottomHidden(true);
                        } else {
                            y -= shift;
                            totalWidth += shift;
                        }
                    }
                }
            }

            // The horizontal start goes to marginTop and the vertical start to marginLeft.
            // marginBottom takes the x extent and marginRight the y extent.
            g.marginTop = x;
            g.marginLeft = y;
            g.marginBottom = totalHeight;
            g.marginRight = totalWidth;
        }
    }

    public void layoutLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                           TextObject textObj, float width, short availWidth) {
        // Kinds 0 and 1 always lay out. Any other kind does work only while closing is set, and
        // returns without aligning or clearing the flag otherwise.
        if (availWidth == 0 || availWidth == 1) {
            layoutChildren(charStyle, paraStyle, shapeStyle, textObj, width, availWidth);
        } else if (!closing) {
            return;
        } else {
            placeLeadingItem(charStyle, paraStyle, shapeStyle, textObj, width);
        }
        alignOwnChildren(charStyle, shapeStyle, textObj);
        closing = false;
    }

    /**
     * Returns the text for [startTick, startTick + length). A clean level-1 anchor yields
     * placeholder text, and whole text boxes with a title are replaced by that title. In that case
     * the result length can differ from length.
     */
    private DecodedText extractRangeText(DocumentModel doc, long startTick, long length) {
        WpDocument wpDoc = (WpDocument) doc;
        AppContext2 ctx = wpDoc.getContext();

        if (doc.getFormat().getLevelE(anchorObject) == 1 && !((FtRangeAttr) anchorObject).isDirty()) {
            long anchorOff = anchorObject.getOffset(doc);
            // The placeholder is a single newline in plain mode, otherwise a fixed label followed
            // by a newline.
            char[] defaultText = (ctx.plainMode ? "\n" : "[文本]\n").toCharArray();
            int len = ctx.plainMode ? 1 : "[文本]\n".length();
            // s is clamped to [0, len - 1] and e to [0, len]. With a non-negative length, e - s is
            // never negative. For an anchor at 100, startTick 98 and length 5, s goes from -2 to 0
            // and e is 3.
            int s = (int) (startTick - anchorOff);
            if (s < 0) {
                s = 0;
            } else if (s >= len) {
                s = len - 1;
            }

            int e = (int) ((startTick + length) - anchorOff);
            if (e < 0) {
                e = 0;
            } else if (e > len) {
                e = len;
            }

            return DecodedText.obtain().set(defaultText, startTick, s, e - s);
        }

        MarkManager markMgr = (MarkManager) doc.getManager(0);
        ShapeElement[] textBoxes = markMgr.getShapesInRange(startTick, startTick + length);
        if (textBoxes != null) {
            CellFormat attrSet = doc.getFormat();
            ArrayList innerBoxes = new ArrayList();
            for (int i = 0; i < textBoxes.length; i++) {
                if (textBoxes[i].getKind() != 15) {
                    continue;
                }
                long ms = textBoxes[i].readStart(doc);
                long me = textBoxes[i].readEnd(doc);
                // Only kind-15 boxes lying wholly inside the range count. Each must also have a
                // title for which selectIf returns non-null at its indent level.
                if (startTick <= ms && me <= startTick + length) {
                    TextRun innerAnchor = doc.getRunAt(ms);
                    int nestLevel = attrSet.getIndentLevel(innerAnchor);
                    String boxTitle = attrSet.getTitleText(innerAnchor);
                    if (FlowPainter.selectIf(nestLevel, boxTitle) != null) {
                        innerBoxes.add(textBoxes[i]);
                    }
                }
            }
            int boxCount = innerBoxes.size();
            if (boxCount > 0) {
                ArrayList pieces = new ArrayList();
                int totalLen = 0;
                long cursor = startTick;
                // Boxes are consumed in the order getShapesInRange returns them. Gap text is
                // copied only when a box starts after the cursor, so an overlapping box adds its
                // title and no gap.
                for (int bi = 0; bi < boxCount; bi++) {
                    ShapeElement box = (ShapeElement) innerBoxes.get(bi);
                    long ms = box.readStart(doc);
                    long me = box.readEnd(doc);
                    TextRun anchor = doc.getRunAt(ms);
                    // The inserted text is selected at level 1, whatever indent level passed the
                    // filter above.
                    String boxText = FlowPainter.selectIf(1, attrSet.getTitleText(anchor));
                    if (cursor < ms) {
                        DecodedText dt = doc.getText(cursor, ms - cursor);
                        char[] content = dt.getChars();
                        pieces.add(content);
                        totalLen += content.length;
                    }
                    char[] boxChars = boxText.toCharArray();
                    pieces.add(boxChars);
                    totalLen += boxChars.length;
                    cursor = me;
                }
                if (cursor < startTick + length) {
                    DecodedText dt = doc.getText(cursor, (startTick + length) - cursor);
                    char[] tail = dt.getChars();
                    pieces.add(tail);
                    totalLen += tail.length;
                }
                char[] result = new char[totalLen];
                int pos = 0;
                for (int pi = 0; pi < pieces.size(); pi++) {
                    char[] chunk = (char[]) pieces.get(pi);
                    System.arraycopy(chunk, 0, result, pos, chunk.length);
                    pos += chunk.length;
                }
                return DecodedText.obtain().set(result, startTick, 0, totalLen);
            }
        }

        return doc.getText(startTick, length);
    }

    /**
     * Spreads remaining space over break characters and returns what is left. Each kinds entry
     * holds a priority in bits 2 and up and a break class in bits 0-1. Class 0 is never stretched.
     */
    private float distributeSpace(DocumentModel doc, float remaining, BufferState info,
                                   byte paraAlign, ShapeStyle sStyle) {
        float initial = remaining;
        long startP = getStartX(doc);
        long endP = getEndX(doc);
        DecodedText chars = extractRangeText(doc, startP, endP - startP);
        byte[] kinds = FontUtils.classify(chars.getContent());

        int lastPaint = 0;

        if (kinds != null) {
            int arrLen = kinds.length;
            // Per character: low 16 bits index, bits 16-17 break class, top byte hit count.
            int[] hitInfos = new int[arrLen];

            // Priorities run 3 down to 0, characters right to left. The first node that yields no
            // expansion ends every round.
            for (int pri = 3; pri >= 0; --pri) {
                for (int i = arrLen - 1; i >= 0; --i) {
                    if ((kinds[i] >> 2) != pri || (kinds[i] & 3) == 0) {
                        continue;
                    }

                    ViewNode gNode = getNodeAt(startP + i);
                    if (gNode != null) {
                        RunSpan printNode = (RunSpan) gNode;
                        float leng = printNode.getExpansion(paraAlign, remaining);

                        if (leng > 0.0f) {
                            if (hitInfos[i] == 0) {
                                hitInfos[i] = i;
                                ++lastPaint;
                                // The break class is non-zero here, so even index 0 leaves a
                                // non-zero entry. Example: index 5, class 2, hit twice gives
                                // 0x02020005.
                                hitInfos[i] |= (kinds[i] & 0x00000003) << 16;
                            }
                            // The count lives in the top byte, so more than 255 hits on one
                            // character carry into the sign bit.
                            hitInfos[i] += 1 << 24;
                            remaining -= leng;

                        } else {
                            pri = -1;
                            break;
                        }
                    }
                }

                // If space is still left after priority 0, setting 4 restarts the rounds at
                // priority 3 once the loop decrements it.
                if (lastPaint > 0 && pri == 0 && remaining > 0) {
                    pri = 4;
                }
            }

            if (lastPaint > 0) {
                int[] actualInfo = new int[lastPaint];
                int j = 0;

                // Compacted in character order, not in hit order.
                for (int i = 0; i < arrLen; ++i) {
                    if (hitInfos[i] != 0) {
                        actualInfo[j] = hitInfos[i];
                        j++;
                    }
                }
                info.values = actualInfo;
            }
        }

        // A values array left over from an earlier call also triggers the repositioning below.
        if (info.values == null) {
            return remaining;
        }

        ViewNode entry1 = getFirstChild();
        float offset = 0;

        // Children are restacked along x or y from offset 0, and the space consumed is added to
        // extraWidth or extraHeight.
        if (paraAlign == 0) {
            for (; entry1 != null; entry1 = entry1.getNextSibling()) {
                entry1.setX(offset);
                float size = entry1.getSize((byte) 0);
                offset += size;
            }
            extraWidth = extraWidth + (initial - remaining);
        } else {
            for (; entry1 != null; entry1 = entry1.getNextSibling()) {
                entry1.setY(offset);
                float size = entry1.getSize(paraAlign);
                offset += size;
            }
            extraHeight = extraHeight + (initial - remaining);
        }

        return remaining;
    }

    private boolean containsMark(int offset) {
        if (breakInfo == null || breakInfo.indices == null) {
            return false;
        }

        // Linear scan over every index.
        int count = breakInfo.indices.length;
        for (int i = 0; i < count; ++i) {
            if (breakInfo.indices[i] == offset) {
                return true;
            }
        }
        return false;
    }

    private boolean inExcludedRange(int offset) {
        if (breakOffsets == null) {
            return false;
        }

        int pairCount = breakOffsets.size();
        for (int i = 0; i < pairCount; i += 2) {
            int start = (Integer) breakOffsets.get(i);
            int end = (Integer) breakOffsets.get(i + 1);

            if (offset >= start && offset < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Types 72 and 74 place nothing. Other types break the line, then set the trailing space on
     * the resulting run and position textObj. Content is shifted by however far contentStart
     * moved.
     */
    protected void placeLeadingItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                     TextObject textObj, float width) {
        switch (getType()) {
            case 72:
                return;

            case 74: {
                return;
            }

            default: {
                float old = contentStart;
                RunSpan renderLine;
                // Vertical flows (1 and 2) only break. Horizontal flow breaks and justifies, and
                // only horizontal flow gets a trailing space.
                boolean usVert = charStyle.textFlow == 1 || charStyle.textFlow == 2;

                if (usVert) {
                    renderLine = breakLine(charStyle, paraStyle, shapeStyle, width);
                } else {
                    renderLine = breakAndJustify(charStyle, paraStyle, shapeStyle, width);
                }

                if (renderLine != null && !usVert) {
                    // Nearest type-3 ancestor, unless it sits directly in a type-29 node.
                    ViewNode parentNode = getParent();
                    while (parentNode != null) {
                        if (parentNode.getType() != 3) {
                            parentNode = parentNode.getParent();
                            continue;
                        }
                        if (parentNode.getParent().getType() == 29) {
                            parentNode = null;
                        } else {
                            for (parentNode = getParent(); parentNode != null && parentNode.getType() != 3;
                                 parentNode = parentNode.getParent()) {
                            }
                        }
                        break;
                    }

                    if (parentNode != null) {
                        float fixedLeft;
                        float lineWidth = width + leftPadding + rightPadding;

                        if (parentNode.getType() == 2) {
                            fixedLeft = contentStart + parentNode.getX();
                            lineWidth = parentNode.getParent().getWidth();
                        } else {
                            fixedLeft = contentStart;
                        }

                        // Example: width 200 with paddings of 10 each and contentStart 30 gives
                        // fixedLeft 30. With extraWidth 15 the excess is 175, and a negative
                        // excess is stored as 0.
                        float excess = lineWidth - fixedLeft - extraWidth;
                        DocumentModel doc = getDocument();
                        char[] strBuffer = ((TextRun7) renderLine).getChars(doc, renderLine.getStartX(doc), renderLine
                                .getEndX(doc));

                        // Reads strBuffer[0], so the run is expected to hold at least one char.
                        if (strBuffer != null && strBuffer[0] == 15
                                && PageLayout3.getInstance().isRegistered(renderLine)) {
                            excess += (float) GlyphSpacing.MARK_WIDTH;
                        }

                        renderLine.setTrailingSpace(excess > 0.0F ? excess : 0.0F);
                    }
                }

                if (textObj != null) {
                    if (shapeStyle.shapeType == 0) {
                        // With shapeType 0, textObj sits left of this node by its own size.
                        // Otherwise it follows the extra width and its own left extent.
                        textObj.setX(getX() + (-textObj.getSize((byte) 0)));
                    } else {
                        textObj.setX(extraWidth + textObj.getLeftExtent() + getX());
                    }
                }
                // The breaking calls above may move contentStart. A delta of zero means no shift.
                shiftContent(contentStart - old);
            }
            break;
        }
    }
}
