package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.common.data.ImageStyle;
import app.common.text.LineBreaker;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.DecodedText;
import app.core.format.BorderUtil;
import app.fields.CharInfo;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.core.view.LayoutElementAlias;
import app.view.text.caret.CaretState;
import app.geom.render.LayoutNode;
import app.doc.api.layout.TextLeaf;
import app.doc.api.model.Attributes;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.link.CommentManager;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import app.barcode.ShapeLayoutUtil;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.util.List;
import java.util.Vector;

public class LineBreakLayout {
    private static LineBreakLayout instance = new LineBreakLayout();
    // opening and closing brackets, indexed by bracket type * 2
    public static final char[][] bracketPairs = {{'('}, {')'}, {'['}, {']'}, {'<'}, {'>'}, {'{'}, {'}'}};
    private static int controlCharLimit = 16;
    private float fitHeight;
    private long savedOffset;
    private float padding = 0.0F;

    private LineBreakLayout() {}

    public static LineBreakLayout getInstance() {
        if (instance == null) {
            instance = new LineBreakLayout();
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    protected int layoutLineMode1(DocumentModel doc, AttrStyleManager attrs, TextRun textRun, LayoutElement element,
            LayoutNode parent, ParagraphBox line, LayoutNode first, TextObject textObject, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle shapeStyle, Vector runList, Vector breakList, float left, float top,
            float width, float height, float indent, long baseOffset, long endOffset, long stopOffset, int flags,
            boolean collect, int state) {
        RulerIndentMarker pending = null;
        if (first.getPrevious() != null) {
            first.getPrevious().setNext(null);
        } else {
            parent.setFirst(null);
        }
        parent.appendChild(line);
        line.setX(left);
        line.setY(top);
        line.setMarginLeft(first.getMarginLeft());
        line.setMarginTop(first.getMarginTop());
        line.setDirectionValue((short) 0);
        float firstWidth = first.getWidth();
        float start = 0.0F;
        if (!(first.getWidth() > 0.0F) && (first.getFirstChild() == null || first.getFirstChild().getNodeType() != 68)) {
            // an empty first run hands its pending markers over to the next run
            for (RulerIndentMarker marker = ((WideBlockLayout) first).getFrame(); marker != null;
                    marker = (RulerIndentMarker) marker.getNext()) {
                if (marker.getShapeType() == 2 && marker.getRangeStart(doc) <= first.getRangeStart(doc)) {
                    pending = ((WideBlockLayout) first).getFrame();
                    break;
                }
            }
            first.setParent(null);
            firstWidth = 0.0F;
        } else {
            line.appendChild(first);
            first.setY(0.0F);
            ((WideBlockLayout) first).setInsets(0.0F, 0.0F, 0.0F, 0.0F);
            first.setX(0.0F);
        }
        boolean emptyLine = line.getChildCount() == 0 && !FlagUtil.isSet(flags, 12);
        float remaining = width - firstWidth;
        float available = remaining <= 0.0F ? 1.0F : remaining;
        byte savedBullet = paraStyle.bulletType;
        byte savedLineStyle = shapeStyle.lineStyle;
        shapeStyle.lineStyle = 0;
        TextSpan span = null;
        LayoutNode previous = first;
        float position = start + firstWidth;
        long lastEnd = 0L;
        char lastChar = '\0';
        shapeStyle.zOrder = false;
        while (state != 2 && state != 1 && state != 3 && state != 4 && state != 11 && available > 0.0F
                && lastEnd < endOffset && !shapeStyle.zOrder) {
            if (state == 6) {
                span = (TextSpan) DrawObjectFactory.createFromType(textRun, (short) 15, null);
                line.appendChild(span);
                span.setX(position);
                span.setY(0.0F);
                span.setDirectionValue((short) 0);
                long spanStart = previous.getRangeEnd(doc);
                WideBlockLayout upperRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                upperRun.setBaseOffset((int) (spanStart - baseOffset));
                upperRun.setExtraOffset((int) (endOffset - baseOffset));
                upperRun.setDirectionValue((short) 0);
                upperRun.setPosition(0.0F, 0.0F);
                span.appendChild(upperRun);
                shapeStyle.startTime = true;
                paraStyle.bulletType = 0;
                byte savedArrow = shapeStyle.arrowType;
                shapeStyle.arrowType = 0;
                long boundary = findBoundaryOffset(doc, attrs, textRun, spanStart);
                long startOffset = findStartOffset(doc, attrs, spanStart);
                state = FlowPainter.layoutRun(doc, upperRun, attrs, textRun, charStyle, paraStyle, shapeStyle, null,
                        collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, top,
                        available * 4.0F, height, baseOffset, endOffset, boundary, flags, 2);
                upperRun.setMarginRight(0.0F);
                upperRun.setMarginBottom(0.0F);
                upperRun.setHeight(upperRun.getWidth() + upperRun.getExtraHeight());
                upperRun.setExtraOffset(0.0F);
                float bracketWidth = getBracketWidth(doc, attrs, span);
                float spanHeight = upperRun.getHeight() * 2.0F;
                int bracketCount = startOffset == spanStart ? 2 : 1;
                int breakKind = measureBreakKind(doc, charStyle, paraStyle, shapeStyle, span, upperRun, spanStart,
                        upperRun.getRangeEnd(doc), available, bracketWidth, bracketCount, indent);
                float upperLimit = 0.0F;
                float lowerLimit = 0.0F;
                float lead = 0.0F;
                long upperEnd = 0L;
                long lowerEnd = 0L;
                if (startOffset == spanStart) {
                    span.setMarginLeft(bracketWidth);
                    span.setFlag(0, true);
                    lead = bracketWidth;
                }
                if (breakKind == 0) {
                    if (startOffset == spanStart) {
                        upperRun.setX(bracketWidth);
                    }
                    if (charStyle.endOffset == 1) {
                        spanHeight = upperRun.measure((byte) 1);
                    } else {
                        upperRun.setMarginRight(upperRun.getHeight());
                        upperRun.setY(upperRun.getHeight());
                    }
                    span.setMarginTop(bracketWidth);
                    span.setFlag(1, true);
                } else if (breakKind == 1) {
                    if (charStyle.endOffset == 1) {
                        upperLimit = lowerLimit = available - bracketWidth;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    } else {
                        span.setMarginTop(bracketWidth);
                        span.setFlag(1, true);
                        upperLimit = lowerLimit = available - bracketWidth * 2.0F;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    }
                } else if (breakKind == 2) {
                    upperLimit = lowerLimit = available - bracketWidth;
                    upperEnd = boundary;
                    lowerEnd = boundary - 4L;
                } else if (breakKind == 3) {
                    upperLimit = available - bracketWidth * bracketCount;
                    lowerLimit = available - bracketWidth * bracketCount - padding * 2.0F;
                    upperEnd = boundary;
                    lowerEnd = boundary - 2L;
                } else if (breakKind == 4) {
                    upperLimit = lowerLimit = fitHeight;
                    span.setMarginTop(bracketWidth);
                    span.setFlag(1, true);
                    upperEnd = this.savedOffset;
                    lowerEnd = boundary;
                } else if (breakKind == 5) {
                    lowerLimit = available;
                    upperLimit = available;
                    lowerEnd = startOffset;
                    upperEnd = startOffset;
                }
                if (breakKind != 0) {
                    if (!collect) {
                        shapeStyle.lineStyle = 3;
                    } else if (savedLineStyle == 4 || savedLineStyle == 3) {
                        shapeStyle.lineStyle = 3;
                    }
                    // lay the span out again as two stacked lines
                    span.removeChild(upperRun, true);
                    WideBlockLayout secondRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    secondRun.setBaseOffset((int) (spanStart - baseOffset));
                    secondRun.setExtraOffset((int) (endOffset - baseOffset));
                    secondRun.setDirectionValue((short) 0);
                    secondRun.setPosition(lead, 0.0F);
                    span.appendChild(secondRun);
                    state = FlowPainter.layoutRun(doc, secondRun, attrs, textRun, charStyle, paraStyle, shapeStyle,
                            null, collect ? runList : null, collect ? breakList : null, indent + position, lead, 0.0F,
                            upperLimit, height, baseOffset, endOffset, upperEnd, flags, 1);
                    secondRun.setMarginRight(0.0F);
                    secondRun.setMarginBottom(0.0F);
                    secondRun.setHeight(secondRun.getWidth() + secondRun.getExtraHeight());
                    secondRun.setExtraOffset(0.0F);
                    if (breakKind == 1 && charStyle.endOffset != 1) {
                        secondRun.setMarginRight(secondRun.getHeight());
                        secondRun.setY(secondRun.getHeight());
                    }
                    RulerIndentMarker next;
                    for (; pending != null; pending = next) {
                        next = (RulerIndentMarker) pending.getNext();
                        secondRun.attachToFrame(pending);
                    }
                    long upperRangeEnd = secondRun.getRangeEnd(doc);
                    if (charStyle.endOffset == 1) {
                        spanHeight = secondRun.measure((byte) 1);
                    }
                    if (state != 3 && upperRangeEnd < boundary && (charStyle.endOffset != 1 || breakKind != 1)) {
                        float upperSize = secondRun.measure((byte) 1);
                        WideBlockLayout lowerRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        lowerRun.setBaseOffset((int) (upperRangeEnd - baseOffset));
                        lowerRun.setExtraOffset((int) (endOffset - baseOffset));
                        lowerRun.setDirectionValue((short) 0);
                        lowerRun.setPosition(lead, upperSize);
                        span.appendChild(lowerRun);
                        state = FlowPainter.layoutRun(doc, lowerRun, attrs, textRun, charStyle, paraStyle, shapeStyle,
                                null, collect ? runList : null, collect ? breakList : null, indent + position, lead,
                                upperSize, lowerLimit, height, baseOffset, endOffset, lowerEnd, flags, 1);
                        lowerRun.setMarginRight(0.0F);
                        lowerRun.setMarginBottom(0.0F);
                        spanHeight = upperSize + lowerRun.getHeight();
                        lowerRun.setHeight(lowerRun.getWidth() + lowerRun.getExtraHeight());
                        lowerRun.setExtraOffset(0.0F);
                    }
                    paraStyle.bulletType = savedBullet;
                    shapeStyle.lineStyle = 0;
                    if (charStyle.endOffset == 1) {
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginTop(bracketWidth);
                            span.setFlag(1, true);
                        }
                        if (span.measure((byte) 0) - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                    } else {
                        if (span.measure((byte) 0) - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginTop(bracketWidth);
                            span.setFlag(1, true);
                        }
                    }
                }
                if (charStyle.endOffset == 1) {
                    span.mergeChildren((byte) 0);
                } else {
                    adjustRunPosition(span, paraStyle, shapeStyle, findTextRun(span), (short) 2);
                }
                float spanExtent = span.measure((byte) 0) - span.getExtraHeight();
                available -= spanExtent;
                position += spanExtent;
                lastChar = doc.getCharAt(span.getRangeEnd(doc));
                span.setMarginRight(0.0F);
                span.setMarginBottom(0.0F);
                span.setWidth(spanHeight);
                emptyLine = false;
                shapeStyle.arrowType = savedArrow;
                shapeStyle.startTime = false;
            }
            long spanEnd = span.getRangeEnd(doc);
            if (spanEnd >= stopOffset) {
                break;
            }
            if (shapeStyle.zOrder || (state == 2 || state == 1 || state == 3 || !(available > 0.0F))
                    && !isLineBreakChar(lastChar)) {
                continue;
            }
            paraStyle.bulletType = savedBullet;
            WideBlockLayout tailRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
            tailRun.setDisabled(true);
            line.appendChild(tailRun);
            tailRun.setBaseOffset((int) (spanEnd - baseOffset));
            tailRun.setExtraOffset((int) (endOffset - baseOffset));
            tailRun.setDirectionValue((short) 0);
            tailRun.setPosition(position, 0.0F);
            if (state == 0) {
                RulerIndentMarker next;
                for (; pending != null; pending = next) {
                    next = (RulerIndentMarker) pending.getNext();
                    tailRun.attachToFrame(pending);
                }
            }
            state = FlowPainter.layoutRun(doc, tailRun, attrs, textRun, charStyle, paraStyle, shapeStyle, null,
                    collect ? runList : null, collect ? breakList : null, line.getX(), position, 0.0F, available,
                    height, baseOffset, endOffset, stopOffset, flags, 0);
            float tailWidth = tailRun.measure((byte) 0);
            int level = TextEditUtil.getRunLevel(tailRun.getRangeStart(doc), doc);
            boolean keepRun = level == 76 || level == 80;
            if (tailWidth - tailRun.getExtraHeight() > available + 0.02 && !isLineBreakChar(lastChar) && !keepRun) {
                line.removeChild(tailRun, true);
                break;
            }
            tailRun.setMarginRight(0.0F);
            tailRun.setMarginBottom(0.0F);
            tailRun.setY(0.0F);
            lastEnd = tailRun.getRangeEnd(doc);
            available -= tailWidth;
            position += tailWidth;
            previous = tailRun;
            tailRun.setDisabled(tailRun.getFirstChild() == null);
            if (charStyle.effects.flags == 98 && tailRun.getRangeEnd(doc) == stopOffset) {
                break;
            }
        }
        if (line.measure((byte) 1) == 0.0F) {
            parent.removeChild(line, true);
            line.setDisabled(true);
            if (first.getParent() == null) {
                parent.appendChild(first);
                return state;
            }
        } else {
            line.setDisabled(false);
        }
        if (first.getParent() == null) {
            first.dispose();
        }
        paraStyle.bulletType = savedBullet;
        shapeStyle.lineStyle = savedLineStyle;
        line.layoutLine(charStyle, paraStyle, shapeStyle, textObject, width, (short) 2, !FlagUtil.isSet(flags, 9),
                doc);
        return state;
    }

    protected int layoutLineMode2(DocumentModel doc, AttrStyleManager attrs, TextRun textRun, LayoutElement element,
            LayoutNode parent, ParagraphBox line, LayoutNode first, TextObject textObject, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle shapeStyle, Vector runList, Vector breakList, float left, float top,
            float width, float height, float indent, long baseOffset, long endOffset, long stopOffset, int flags,
            boolean collect, int state) {
        if (first.getPrevious() != null) {
            first.getPrevious().setNext(null);
        } else {
            parent.setFirst(null);
        }
        RulerIndentMarker pending = null;
        parent.appendChild(line);
        line.setX(first.getX());
        line.setY(top);
        line.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
        line.setDirectionValue((short) 2);
        float extent = first.getHeight();
        float start = 0.0F;
        if (!(first.getHeight() > 0.0F)) {
            for (RulerIndentMarker marker = ((WideBlockLayout) first).getFrame(); marker != null;
                    marker = (RulerIndentMarker) marker.getNext()) {
                if (marker.getShapeType() == 2 && marker.getRangeStart(doc) <= first.getRangeStart(doc)) {
                    pending = ((WideBlockLayout) first).getFrame();
                    break;
                }
            }
            first.setParent(null);
        } else {
            line.appendChild(first);
            first.setPosition(0.0F, 0.0F);
            first.setRight(0.0F);
            first.setBottom(0.0F);
        }
        boolean emptyLine = line.getChildCount() == 0;
        float remaining = height - extent;
        float available = remaining <= 0.0F ? 1.0F : remaining;
        byte savedBullet = paraStyle.bulletType;
        byte savedLineStyle = shapeStyle.lineStyle;
        shapeStyle.lineStyle = 0;
        TextSpan span = null;
        LayoutNode previous = first;
        float position = start + extent;
        char lastChar = '\0';
        shapeStyle.zOrder = false;
        boolean sideBySide = charStyle.endOffset == 1;
        while (state != 2 && state != 1 && state != 3 && state != 4 && available > 0.0F && !shapeStyle.zOrder) {
            if (state == 6) {
                span = (TextSpan) DrawObjectFactory.createFromType(textRun, (short) 15, null);
                line.appendChild(span);
                span.setX(0.0F);
                span.setY(position);
                span.setDirectionValue((short) 2);
                long spanStart = previous.getRangeEnd(doc);
                WideBlockLayout upperRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                upperRun.setBaseOffset((int) (spanStart - baseOffset));
                upperRun.setExtraOffset((int) (endOffset - baseOffset));
                upperRun.setDirectionValue((short) 2);
                upperRun.setPosition(0.0F, 0.0F);
                span.appendChild(upperRun);
                shapeStyle.startTime = true;
                paraStyle.bulletType = 0;
                byte savedArrow = shapeStyle.arrowType;
                shapeStyle.arrowType = 0;
                shapeStyle.locked = true;
                long boundary = findBoundaryOffset(doc, attrs, textRun, spanStart);
                long startOffset = findStartOffset(doc, attrs, spanStart);
                state = FlowPainter.layoutFlowBlock(doc, upperRun, attrs, textRun, charStyle, paraStyle, shapeStyle,
                        null, collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, position,
                        width, available * 4.0F, baseOffset, endOffset, boundary, flags, 2);
                upperRun.setWidth(upperRun.getHeight() + upperRun.getExtraHeight());
                upperRun.setExtraOffset(0.0F);
                upperRun.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                float spanWidth = upperRun.getWidth() * 2.0F;
                float bracketWidth = getBracketWidth(doc, attrs, span);
                int bracketCount = startOffset == spanStart ? 2 : 1;
                int breakKind = measureBreakKind(doc, charStyle, paraStyle, shapeStyle, span, upperRun, spanStart,
                        upperRun.getRangeEnd(doc), available, bracketWidth, bracketCount, indent);
                float upperLimit = 0.0F;
                float lowerLimit = 0.0F;
                float lead = 0.0F;
                long upperEnd = 0L;
                long lowerEnd = 0L;
                if (startOffset == spanStart) {
                    span.setMarginRight(bracketWidth);
                    span.setFlag(2, true);
                    lead = bracketWidth;
                }
                if (breakKind == 0) {
                    if (startOffset == spanStart) {
                        upperRun.setY(bracketWidth);
                    }
                    if (sideBySide) {
                        spanWidth = upperRun.measure((byte) 0);
                    } else {
                        upperRun.setMarginTop(upperRun.getWidth());
                    }
                    span.setMarginBottom(bracketWidth);
                    span.setFlag(3, true);
                } else if (breakKind == 1) {
                    if (charStyle.endOffset == 1) {
                        upperLimit = lowerLimit = available - bracketWidth;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    } else {
                        span.setMarginBottom(bracketWidth);
                        span.setFlag(3, true);
                        upperLimit = lowerLimit = available - bracketWidth * bracketCount;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    }
                } else if (breakKind == 2) {
                    upperLimit = lowerLimit = available - bracketWidth;
                    upperEnd = boundary;
                    lowerEnd = boundary - 4L;
                } else if (breakKind == 3) {
                    upperLimit = available - bracketWidth * bracketCount;
                    lowerLimit = available - bracketWidth * bracketCount - padding * 2.0F;
                    upperEnd = boundary;
                    lowerEnd = boundary - 2L;
                } else if (breakKind == 4) {
                    upperLimit = lowerLimit = fitHeight;
                    span.setMarginBottom(bracketWidth);
                    span.setFlag(3, true);
                    upperEnd = savedOffset;
                    lowerEnd = boundary;
                } else if (breakKind == 5) {
                    lowerLimit = available;
                    upperLimit = available;
                    lowerEnd = startOffset;
                    upperEnd = startOffset;
                }
                if (breakKind != 0) {
                    if (!collect) {
                        shapeStyle.lineStyle = 3;
                    } else if (savedLineStyle == 4 || savedLineStyle == 3) {
                        shapeStyle.lineStyle = 3;
                    }
                    span.removeChild(upperRun, true);
                    WideBlockLayout secondRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    secondRun.setBaseOffset((int) (spanStart - baseOffset));
                    secondRun.setExtraOffset((int) (endOffset - baseOffset));
                    secondRun.setDirectionValue((short) 2);
                    secondRun.setPosition(0.0F, lead);
                    span.appendChild(secondRun);
                    state = FlowPainter.layoutFlowBlock(doc, secondRun, attrs, textRun, charStyle, paraStyle,
                            shapeStyle, null, collect ? runList : null, collect ? breakList : null, indent + position,
                            0.0F, lead, width, upperLimit, baseOffset, endOffset, upperEnd, flags, 1);
                    secondRun.setMarginLeft(0.0F);
                    secondRun.setMarginTop(0.0F);
                    secondRun.setWidth(secondRun.getHeight() + secondRun.getExtraHeight());
                    secondRun.setExtraOffset(0.0F);
                    if (breakKind == 1 && charStyle.endOffset != 1) {
                        secondRun.setMarginTop(secondRun.getWidth());
                    }
                    RulerIndentMarker next;
                    for (; pending != null; pending = next) {
                        next = (RulerIndentMarker) pending.getNext();
                        secondRun.attachToFrame(pending);
                    }
                    WideBlockLayout lowerRun = null;
                    long upperRangeEnd = secondRun.getRangeEnd(doc);
                    if (sideBySide) {
                        spanWidth = secondRun.measure((byte) 0);
                    }
                    if (state != 3 && upperRangeEnd < boundary && (charStyle.endOffset != 1 || breakKind != 1)) {
                        float upperSize = secondRun.measure((byte) 0);
                        lowerRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        lowerRun.setBaseOffset((int) (upperRangeEnd - baseOffset));
                        lowerRun.setExtraOffset((int) (endOffset - baseOffset));
                        lowerRun.setDirectionValue((short) 2);
                        lowerRun.setPosition(secondRun.getOrigin((byte) 0) - upperSize, lead);
                        span.appendChild(lowerRun);
                        state = FlowPainter.layoutFlowBlock(doc, lowerRun, attrs, textRun, charStyle, paraStyle,
                                shapeStyle, null, collect ? runList : null, collect ? breakList : null,
                                indent + position, upperSize, lead, width, lowerLimit, baseOffset, endOffset, lowerEnd,
                                flags, 1);
                        if (sideBySide) {
                            lowerRun.setMarginLeft(0.0F);
                            lowerRun.setMarginTop(0.0F);
                        } else {
                            lowerRun.setMarginRight(0.0F);
                            lowerRun.setMarginBottom(0.0F);
                        }
                        lowerRun.setWidth(lowerRun.getHeight() + lowerRun.getExtraHeight());
                        lowerRun.setExtraOffset(0.0F);
                        spanWidth = upperSize + lowerRun.getWidth();
                    }
                    paraStyle.bulletType = savedBullet;
                    shapeStyle.lineStyle = 0;
                    if (!span.isCollapsed()) {
                        if (sideBySide) {
                            secondRun.setX(lowerRun.measure((byte) 0));
                            lowerRun.setX(0.0F);
                        } else {
                            secondRun.setX(secondRun.getOrigin((byte) 0) + lowerRun.measure((byte) 0));
                            lowerRun.setX(lowerRun.getOrigin((byte) 0) + secondRun.measure((byte) 0));
                        }
                    }
                    if (sideBySide) {
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginBottom(bracketWidth);
                            span.setFlag(3, true);
                        }
                        if (span.measure((byte) 1) - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                    } else {
                        if (extent - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginBottom(bracketWidth);
                            span.setFlag(3, true);
                        }
                    }
                }
                if (sideBySide) {
                    span.mergeChildren((byte) 1);
                } else {
                    adjustRunPosition(span, paraStyle, shapeStyle, findTextRun(span), (short) 1);
                }
                extent = span.measure((byte) 1) - span.getExtraHeight();
                available -= extent;
                position += extent;
                lastChar = doc.getCharAt(span.getRangeEnd(doc));
                span.setMarginLeft(0.0F);
                span.setMarginTop(0.0F);
                span.setHeight(spanWidth);
                emptyLine = false;
                shapeStyle.arrowType = savedArrow;
                shapeStyle.startTime = false;
            }
            long spanEnd = span.getRangeEnd(doc);
            if (spanEnd == stopOffset) {
                break;
            }
            if (shapeStyle.zOrder || (state == 2 || state == 1 || state == 3 || !(available > 0.0F))
                    && !isLineBreakChar(lastChar)) {
                continue;
            }
            paraStyle.bulletType = savedBullet;
            WideBlockLayout tailRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
            tailRun.setDisabled(true);
            line.appendChild(tailRun);
            tailRun.setBaseOffset((int) (spanEnd - baseOffset));
            tailRun.setExtraOffset((int) (endOffset - baseOffset));
            tailRun.setDirectionValue((short) 2);
            tailRun.setPosition(0.0F, position);
            if (state == 0) {
                RulerIndentMarker next;
                for (; pending != null; pending = next) {
                    next = (RulerIndentMarker) pending.getNext();
                    tailRun.attachToFrame(pending);
                }
            }
            state = FlowPainter.layoutFlowBlock(doc, tailRun, attrs, textRun, charStyle, paraStyle, shapeStyle, null,
                    collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, position, width,
                    available, baseOffset, endOffset, stopOffset, flags, 0);
            tailRun.setMarginBottom(0.0F);
            extent = tailRun.measure((byte) 1);
            if (extent - tailRun.getExtraHeight() > available + 0.0 && !isLineBreakChar(lastChar)) {
                line.removeChild(tailRun, true);
                break;
            }
            available -= extent;
            position += extent;
            tailRun.setDisabled(tailRun.getFirstChild() == null);
            previous = tailRun;
        }
        if (line.measure((byte) 0) == 0.0F) {
            parent.removeChild(line, true);
            line.setDisabled(true);
            if (first.getParent() == null) {
                parent.appendChild(first);
                return state;
            }
        } else {
            line.setDisabled(false);
        }
        if (first.getParent() == null) {
            first.dispose();
        }
        paraStyle.bulletType = savedBullet;
        shapeStyle.lineStyle = savedLineStyle;
        line.layoutLine(charStyle, paraStyle, shapeStyle, textObject, height, (short) 1, !FlagUtil.isSet(flags, 9),
                doc);
        return state;
    }

    protected int layoutLineMode3(DocumentModel doc, AttrStyleManager attrs, TextRun textRun, LayoutElement element,
            LayoutNode parent, ParagraphBox line, LayoutNode first, TextObject textObject, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle shapeStyle, Vector runList, Vector breakList, float left, float top,
            float width, float height, float indent, long baseOffset, long endOffset, long stopOffset, int flags,
            boolean collect, int state) {
        if (first.getPrevious() != null) {
            first.getPrevious().setNext(null);
        } else {
            parent.setFirst(null);
        }
        RulerIndentMarker pending = null;
        parent.appendChild(line);
        if (charStyle.endOffset == 1) {
            line.setPosition(left, parent.getNodeType() == 2 ? parent.getY() : top);
        } else {
            line.setPosition(first.getX(), parent.getNodeType() == 2 ? parent.getY() : top);
        }
        line.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
        line.setDirectionValue((short) 3);
        float firstHeight = first.getHeight();
        float start = 0.0F;
        if (!(firstHeight > 0.0F)) {
            for (RulerIndentMarker marker = ((WideBlockLayout) first).getFrame(); marker != null;
                    marker = (RulerIndentMarker) marker.getNext()) {
                if (marker.getShapeType() == 2 && marker.getRangeStart(doc) <= first.getRangeStart(doc)) {
                    pending = ((WideBlockLayout) first).getFrame();
                    break;
                }
            }
            first.setParent(null);
        } else {
            line.appendChild(first);
            first.setPosition(0.0F, 0.0F);
            first.setRight(0.0F);
            first.setBottom(0.0F);
        }
        boolean emptyLine = line.getChildCount() == 0;
        float remaining = height - firstHeight;
        float available = remaining <= 0.0F ? 1.0F : remaining;
        float position = start + firstHeight;
        byte savedBullet = paraStyle.bulletType;
        byte savedLineStyle = shapeStyle.lineStyle;
        shapeStyle.lineStyle = 0;
        TextSpan span = null;
        LayoutNode previous = first;
        char lastChar = '\0';
        shapeStyle.zOrder = false;
        while (state != 2 && state != 1 && state != 3 && state != 4 && available > 0.0F && !shapeStyle.zOrder) {
            if (state == 6) {
                span = (TextSpan) DrawObjectFactory.createFromType(textRun, (short) 15, null);
                line.appendChild(span);
                span.setX(0.0F);
                span.setDirectionValue((short) 3);
                long spanStart = previous.getRangeEnd(doc);
                WideBlockLayout upperRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                upperRun.setBaseOffset((int) (spanStart - baseOffset));
                upperRun.setExtraOffset((int) (endOffset - baseOffset));
                upperRun.setDirectionValue((short) 3);
                if (charStyle.endOffset == 1) {
                    upperRun.setPosition(0.0F, 0.0F);
                }
                span.appendChild(upperRun);
                paraStyle.bulletType = 0;
                byte savedArrow = shapeStyle.arrowType;
                shapeStyle.arrowType = 0;
                long boundary = findBoundaryOffset(doc, attrs, textRun, spanStart);
                long startOffset = findStartOffset(doc, attrs, spanStart);
                shapeStyle.startTime = true;
                state = FlowPainter.layoutFlowEnd(doc, upperRun, attrs, textRun, charStyle, paraStyle, shapeStyle,
                        null, collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, position,
                        width, available * 4.0F, baseOffset, endOffset, boundary, flags, 2);
                upperRun.setWidth(upperRun.getHeight() + upperRun.getExtraHeight());
                upperRun.setExtraOffset(0.0F);
                upperRun.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                float spanWidth = upperRun.getWidth() * 2.0F;
                float bracketWidth = getBracketWidth(doc, attrs, span);
                int bracketCount = startOffset == spanStart ? 2 : 1;
                int breakKind = measureBreakKind(doc, charStyle, paraStyle, shapeStyle, span, upperRun, spanStart,
                        upperRun.getRangeEnd(doc), available, bracketWidth, bracketCount, indent);
                float upperLimit = 0.0F;
                float lowerLimit = 0.0F;
                float lead = 0.0F;
                long upperEnd = 0L;
                long lowerEnd = 0L;
                if (startOffset == spanStart) {
                    span.setMarginBottom(bracketWidth);
                    span.setFlag(2, true);
                    lead = bracketWidth;
                }
                if (breakKind == 0) {
                    if (startOffset == spanStart) {
                        upperRun.setY(bracketWidth);
                    }
                    if (charStyle.endOffset == 1) {
                        spanWidth = upperRun.measure((byte) 0);
                    } else {
                        upperRun.setMarginLeft(upperRun.getWidth());
                        upperRun.setX(upperRun.getWidth());
                    }
                    span.setMarginRight(bracketWidth);
                    span.setFlag(3, true);
                } else if (breakKind == 1) {
                    if (charStyle.endOffset == 1) {
                        upperLimit = lowerLimit = available - bracketWidth;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    } else {
                        span.setMarginRight(bracketWidth);
                        span.setFlag(2, true);
                        upperLimit = lowerLimit = available + bracketWidth * bracketCount;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    }
                } else if (breakKind == 2) {
                    upperLimit = lowerLimit = available - bracketWidth;
                    upperEnd = boundary;
                    lowerEnd = boundary - 4L;
                } else if (breakKind == 3) {
                    upperLimit = available - bracketWidth * bracketCount;
                    lowerLimit = available - bracketWidth * bracketCount - padding * 2.0F;
                    upperEnd = boundary;
                    lowerEnd = boundary - 2L;
                } else if (breakKind == 4) {
                    upperLimit = lowerLimit = fitHeight;
                    span.setMarginRight(bracketWidth);
                    span.setFlag(3, true);
                    upperEnd = savedOffset;
                    lowerEnd = boundary;
                } else if (breakKind == 5) {
                    lowerLimit = available;
                    upperLimit = available;
                    lowerEnd = startOffset;
                    upperEnd = startOffset;
                }
                if (upperLimit < 0.0F && lowerLimit < 0.0F) {
                    lowerLimit = height;
                    upperLimit = height;
                }
                if (breakKind != 0) {
                    span.removeChild(upperRun, true);
                    WideBlockLayout secondRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    secondRun.setBaseOffset((int) (spanStart - baseOffset));
                    secondRun.setExtraOffset((int) (endOffset - baseOffset));
                    secondRun.setDirectionValue((short) 3);
                    secondRun.setPosition(0.0F, lead);
                    span.appendChild(secondRun);
                    state = FlowPainter.layoutFlowEnd(doc, secondRun, attrs, textRun, charStyle, paraStyle,
                            shapeStyle, null, collect ? runList : null, collect ? breakList : null, indent + position,
                            0.0F, lead, width, upperLimit, baseOffset, endOffset, upperEnd, flags, 1);
                    secondRun.setY(span.getContentY());
                    secondRun.setMarginRight(0.0F);
                    secondRun.setMarginLeft(0.0F);
                    secondRun.setMarginTop(0.0F);
                    secondRun.setWidth(secondRun.getHeight() + secondRun.getExtraHeight());
                    secondRun.setExtraOffset(0.0F);
                    if (breakKind == 1 && charStyle.endOffset != 1) {
                        secondRun.setMarginLeft(secondRun.getWidth());
                        secondRun.setX(secondRun.getWidth());
                    }
                    RulerIndentMarker next;
                    for (; pending != null; pending = next) {
                        next = (RulerIndentMarker) pending.getNext();
                        secondRun.attachToFrame(pending);
                    }
                    long upperRangeEnd = secondRun.getRangeEnd(doc);
                    if (state != 3 && upperRangeEnd < boundary && (charStyle.endOffset != 1 || breakKind != 1)) {
                        float upperSize = secondRun.measure((byte) 0);
                        WideBlockLayout lowerRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        lowerRun.setBaseOffset((int) (upperRangeEnd - baseOffset));
                        lowerRun.setExtraOffset((int) (endOffset - baseOffset));
                        lowerRun.setDirectionValue((short) 3);
                        lowerRun.setPosition(upperSize, lead);
                        span.appendChild(lowerRun);
                        state = FlowPainter.layoutFlowEnd(doc, lowerRun, attrs, textRun, charStyle, paraStyle,
                                shapeStyle, null, collect ? runList : null, collect ? breakList : null,
                                indent + position, upperSize, lead, width, lowerLimit, baseOffset, endOffset, lowerEnd,
                                flags, 1);
                        lowerRun.setY(span.getContentY());
                        lowerRun.setMarginRight(0.0F);
                        lowerRun.setMarginLeft(0.0F);
                        lowerRun.setMarginTop(0.0F);
                        lowerRun.setWidth(lowerRun.getHeight() + lowerRun.getExtraHeight());
                        lowerRun.setExtraOffset(0.0F);
                        spanWidth = upperSize + lowerRun.getWidth();
                    }
                    paraStyle.bulletType = savedBullet;
                    shapeStyle.lineStyle = 0;
                    if (charStyle.endOffset == 1) {
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginRight(bracketWidth);
                            span.setFlag(3, true);
                        }
                        if (span.measure((byte) 1) - span.getExtraHeight() - span.getExtraHeight() > available
                                && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                    } else {
                        if (span.measure((byte) 1) - span.getExtraHeight() - span.getExtraHeight() > available
                                && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginRight(bracketWidth);
                            span.setFlag(3, true);
                        }
                    }
                }
                if (charStyle.endOffset == 1) {
                    span.mergeChildren((byte) 2);
                } else {
                    adjustRunPosition(span, paraStyle, shapeStyle, findTextRun(span), (short) 0);
                }
                float spanExtent = span.measure((byte) 1) - span.getExtraHeight();
                position += spanExtent;
                available -= spanExtent;
                lastChar = doc.getCharAt(span.getRangeEnd(doc));
                span.setMarginLeft(0.0F);
                span.setMarginTop(0.0F);
                span.setHeight(spanWidth);
                emptyLine = false;
                shapeStyle.arrowType = savedArrow;
                shapeStyle.startTime = false;
            }
            long spanEnd = span.getRangeEnd(doc);
            if (spanEnd == stopOffset) {
                break;
            }
            if (shapeStyle.zOrder || (state == 2 || state == 1 || state == 3 || !(available > 0.0F))
                    && !isLineBreakChar(lastChar)) {
                continue;
            }
            paraStyle.bulletType = savedBullet;
            WideBlockLayout tailRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
            tailRun.setDisabled(true);
            line.appendChild(tailRun);
            tailRun.setBaseOffset((int) (spanEnd - baseOffset));
            tailRun.setExtraOffset((int) (endOffset - baseOffset));
            tailRun.setDirectionValue((short) 3);
            tailRun.setPosition(0.0F, position);
            if (state == 0) {
                RulerIndentMarker next;
                for (; pending != null; pending = next) {
                    next = (RulerIndentMarker) pending.getNext();
                    tailRun.attachToFrame(pending);
                }
            }
            state = FlowPainter.layoutFlowEnd(doc, tailRun, attrs, textRun, charStyle, paraStyle, shapeStyle, null,
                    collect ? runList : null, collect ? breakList : null, indent + position, left, 0.0F, width,
                    available, baseOffset, endOffset, stopOffset, flags, 0);
            tailRun.setMarginRight(0.0F);
            tailRun.setY(0.0F);
            float tailSize = tailRun.measure((byte) 1);
            if (tailSize - tailRun.getExtraHeight() > available + 0.0 && !isLineBreakChar(lastChar)) {
                line.removeChild(tailRun, true);
                break;
            }
            position += tailSize;
            available -= tailSize;
            tailRun.setDisabled(tailRun.getFirstChild() == null);
            previous = tailRun;
        }
        if (line.measure((byte) 0) == 0.0F) {
            parent.removeChild(line, true);
            line.setDisabled(true);
            if (first.getParent() == null) {
                parent.appendChild(first);
                return state;
            }
        } else {
            line.setDisabled(false);
        }
        if (first.getParent() == null) {
            first.dispose();
        }
        paraStyle.bulletType = savedBullet;
        shapeStyle.lineStyle = savedLineStyle;
        line.layoutLine(charStyle, paraStyle, shapeStyle, textObject, height, (short) 0, !FlagUtil.isSet(flags, 9),
                doc);
        return state;
    }

    protected int layoutLineMode4(DocumentModel doc, AttrStyleManager attrs, TextRun textRun, LayoutElement element,
            LayoutNode parent, ParagraphBox line, LayoutNode first, TextObject textObject, CharStyle charStyle,
            ParaStyle paraStyle, ShapeStyle shapeStyle, Vector runList, Vector breakList, float left, float top,
            float width, float height, float indent, long baseOffset, long endOffset, long stopOffset, int flags,
            boolean collect, int state) {
        if (first.getPrevious() != null) {
            first.getPrevious().setNext(null);
        } else {
            parent.setFirst(null);
        }
        RulerIndentMarker pending = null;
        parent.appendChild(line);
        boolean sideBySide = charStyle.endOffset == 1;
        if (sideBySide) {
            line.setX(left);
        } else {
            line.setX(first.getX());
        }
        line.setY(top);
        line.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
        line.setDirectionValue((short) 2);
        float firstHeight = first.getHeight();
        float start = 0.0F;
        if (!(first.getHeight() > 0.0F)) {
            for (RulerIndentMarker marker = ((WideBlockLayout) first).getFrame(); marker != null;
                    marker = (RulerIndentMarker) marker.getNext()) {
                if (marker.getShapeType() == 2 && marker.getRangeStart(doc) <= first.getRangeStart(doc)) {
                    pending = ((WideBlockLayout) first).getFrame();
                    break;
                }
            }
            first.setParent(null);
        } else {
            line.appendChild(first);
            first.setPosition(0.0F, 0.0F);
            first.setRight(0.0F);
            first.setBottom(0.0F);
        }
        boolean emptyLine = line.getChildCount() == 0;
        float remaining = height - firstHeight;
        float available = remaining <= 0.0F ? 1.0F : remaining;
        byte savedBullet = paraStyle.bulletType;
        byte savedLineStyle = shapeStyle.lineStyle;
        shapeStyle.lineStyle = 0;
        TextSpan span = null;
        LayoutNode previous = first;
        float position = start + firstHeight;
        char lastChar = '\0';
        shapeStyle.zOrder = false;
        while (state != 2 && state != 3 && state != 4 && available > 0.0F && !shapeStyle.zOrder) {
            if (state == 6) {
                span = (TextSpan) DrawObjectFactory.createFromType(textRun, (short) 15, null);
                line.appendChild(span);
                span.setX(0.0F);
                span.setY(position);
                span.setDirectionValue((short) 2);
                long spanStart = previous.getRangeEnd(doc);
                WideBlockLayout upperRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                upperRun.setBaseOffset((int) (spanStart - baseOffset));
                upperRun.setExtraOffset((int) (endOffset - baseOffset));
                upperRun.setDirectionValue((short) 2);
                upperRun.setPosition(0.0F, 0.0F);
                span.appendChild(upperRun);
                shapeStyle.startTime = true;
                paraStyle.bulletType = 0;
                byte savedArrow = shapeStyle.arrowType;
                shapeStyle.arrowType = 0;
                shapeStyle.locked = true;
                long boundary = findBoundaryOffset(doc, attrs, textRun, spanStart);
                long startOffset = findStartOffset(doc, attrs, spanStart);
                state = FlowPainter.layoutFlowBlock(doc, upperRun, attrs, textRun, charStyle, paraStyle, shapeStyle,
                        null, collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, position,
                        width, available * 4.0F, baseOffset, endOffset, boundary, flags, 2);
                upperRun.setWidth(upperRun.getHeight() + upperRun.getExtraHeight());
                upperRun.setExtraOffset(0.0F);
                upperRun.setInsets(0.0F, 0.0F, 0.0F, 0.0F);
                float spanWidth = upperRun.getWidth() * 2.0F;
                float bracketWidth = getBracketWidth(doc, attrs, span);
                int bracketCount = startOffset == spanStart ? 2 : 1;
                int breakKind = measureBreakKind(doc, charStyle, paraStyle, shapeStyle, span, upperRun, spanStart,
                        upperRun.getRangeEnd(doc), available, bracketWidth, bracketCount, indent);
                float upperLimit = 0.0F;
                float lowerLimit = 0.0F;
                float lead = 0.0F;
                long upperEnd = 0L;
                long lowerEnd = 0L;
                if (startOffset == spanStart) {
                    span.setMarginRight(bracketWidth);
                    span.setFlag(2, true);
                    lead = bracketWidth;
                }
                if (breakKind == 0) {
                    if (startOffset == spanStart) {
                        upperRun.setY(bracketWidth);
                    }
                    if (sideBySide) {
                        spanWidth = upperRun.measure((byte) 0);
                    } else {
                        upperRun.setMarginTop(upperRun.getWidth());
                    }
                    span.setMarginBottom(bracketWidth);
                    span.setFlag(3, true);
                } else if (breakKind == 1) {
                    if (sideBySide) {
                        upperLimit = lowerLimit = available - bracketWidth;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    } else {
                        span.setMarginBottom(bracketWidth);
                        span.setFlag(3, true);
                        upperLimit = lowerLimit = available - bracketWidth * bracketCount;
                        lowerEnd = boundary;
                        upperEnd = boundary;
                    }
                } else if (breakKind == 2) {
                    upperLimit = lowerLimit = available - bracketWidth;
                    upperEnd = boundary;
                    lowerEnd = boundary - 4L;
                } else if (breakKind == 3) {
                    upperLimit = available - bracketWidth * bracketCount;
                    lowerLimit = available - bracketWidth * bracketCount - padding * 2.0F;
                    upperEnd = boundary;
                    lowerEnd = boundary - 2L;
                } else if (breakKind == 4) {
                    upperLimit = lowerLimit = fitHeight;
                    span.setMarginBottom(bracketWidth);
                    span.setFlag(3, true);
                    upperEnd = savedOffset;
                    lowerEnd = boundary;
                } else if (breakKind == 5) {
                    lowerLimit = available;
                    upperLimit = available;
                    lowerEnd = startOffset;
                    upperEnd = startOffset;
                }
                if (upperLimit < 0.0F && lowerLimit < 0.0F) {
                    lowerLimit = height;
                    upperLimit = height;
                }
                if (breakKind != 0) {
                    if (!collect) {
                        shapeStyle.lineStyle = 3;
                    } else if (savedLineStyle == 4 || savedLineStyle == 3) {
                        shapeStyle.lineStyle = 3;
                    }
                    span.removeChild(upperRun, true);
                    WideBlockLayout secondRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    secondRun.setBaseOffset((int) (spanStart - baseOffset));
                    secondRun.setExtraOffset((int) (endOffset - baseOffset));
                    secondRun.setDirectionValue((short) 2);
                    secondRun.setPosition(0.0F, lead);
                    span.appendChild(secondRun);
                    state = FlowPainter.layoutFlowBlock(doc, secondRun, attrs, textRun, charStyle, paraStyle,
                            shapeStyle, null, collect ? runList : null, collect ? breakList : null, indent + position,
                            0.0F, lead, width, upperLimit, baseOffset, endOffset, upperEnd, flags, 1);
                    secondRun.setMarginLeft(0.0F);
                    secondRun.setMarginTop(0.0F);
                    secondRun.setWidth(secondRun.getHeight() + secondRun.getExtraHeight());
                    secondRun.setExtraOffset(0.0F);
                    if (breakKind == 1 && !sideBySide) {
                        secondRun.setMarginTop(secondRun.getWidth());
                    }
                    RulerIndentMarker next;
                    for (; pending != null; pending = next) {
                        next = (RulerIndentMarker) pending.getNext();
                        secondRun.attachToFrame(pending);
                    }
                    WideBlockLayout lowerRun = null;
                    long upperRangeEnd = secondRun.getRangeEnd(doc);
                    if (sideBySide) {
                        spanWidth = secondRun.measure((byte) 0);
                    }
                    if (state != 3 && upperRangeEnd < boundary && (!sideBySide || breakKind != 1)) {
                        float upperSize = secondRun.measure((byte) 0);
                        lowerRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        lowerRun.setBaseOffset((int) (upperRangeEnd - baseOffset));
                        lowerRun.setExtraOffset((int) (endOffset - baseOffset));
                        lowerRun.setDirectionValue((short) 2);
                        lowerRun.setPosition(secondRun.getOrigin((byte) 0) - upperSize, lead);
                        span.appendChild(lowerRun);
                        state = FlowPainter.layoutFlowBlock(doc, lowerRun, attrs, textRun, charStyle, paraStyle,
                                shapeStyle, null, collect ? runList : null, collect ? breakList : null,
                                indent + position, upperSize, lead, width, lowerLimit, baseOffset, endOffset, lowerEnd,
                                flags, 1);
                        if (sideBySide) {
                            lowerRun.setMarginLeft(0.0F);
                            lowerRun.setMarginTop(0.0F);
                        } else {
                            lowerRun.setMarginRight(0.0F);
                            lowerRun.setMarginBottom(0.0F);
                        }
                        lowerRun.setWidth(lowerRun.getHeight() + lowerRun.getExtraHeight());
                        lowerRun.setExtraOffset(0.0F);
                        spanWidth = upperSize + lowerRun.getWidth();
                    }
                    paraStyle.bulletType = savedBullet;
                    shapeStyle.lineStyle = 0;
                    // size before the two lines are shifted against each other
                    float spanSize = span.measure((byte) 1);
                    if (!span.isCollapsed()) {
                        if (sideBySide) {
                            secondRun.setX(lowerRun.measure((byte) 0));
                            lowerRun.setX(0.0F);
                        } else {
                            secondRun.setX(secondRun.getOrigin((byte) 0) + lowerRun.measure((byte) 0));
                            lowerRun.setX(lowerRun.getOrigin((byte) 0) + secondRun.measure((byte) 0));
                        }
                    }
                    if (sideBySide) {
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginBottom(bracketWidth);
                            span.setFlag(3, true);
                        }
                        if (span.measure((byte) 1) - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                    } else {
                        if (spanSize - span.getExtraHeight() > available && !emptyLine) {
                            line.removeChild(span, true);
                            break;
                        }
                        if (span.getRangeEnd(doc) == boundary) {
                            span.setMarginBottom(bracketWidth);
                            span.setFlag(3, true);
                        }
                    }
                }
                if (sideBySide) {
                    span.mergeChildren((byte) 1);
                } else {
                    adjustRunPosition(span, paraStyle, shapeStyle, findTextRun(span), (short) 1);
                }
                float spanExtent = span.measure((byte) 1) - span.getExtraHeight();
                available -= spanExtent;
                position += spanExtent;
                lastChar = doc.getCharAt(span.getRangeEnd(doc));
                span.setMarginLeft(0.0F);
                span.setMarginTop(0.0F);
                span.setHeight(spanWidth);
                emptyLine = false;
                shapeStyle.arrowType = savedArrow;
                shapeStyle.startTime = false;
            }
            long spanEnd = span.getRangeEnd(doc);
            if (spanEnd == stopOffset) {
                break;
            }
            if (shapeStyle.zOrder || (state == 2 || state == 3 || !(available > 0.0F)) && !isLineBreakChar(lastChar)) {
                continue;
            }
            paraStyle.bulletType = savedBullet;
            WideBlockLayout tailRun = (WideBlockLayout) DrawObjectFactory.createFromType(textRun, (short) 2, null);
            tailRun.setDisabled(true);
            line.appendChild(tailRun);
            tailRun.setBaseOffset((int) (spanEnd - baseOffset));
            tailRun.setExtraOffset((int) (endOffset - baseOffset));
            tailRun.setDirectionValue((short) 2);
            tailRun.setPosition(0.0F, position);
            if (state == 0) {
                RulerIndentMarker next;
                for (; pending != null; pending = next) {
                    next = (RulerIndentMarker) pending.getNext();
                    tailRun.attachToFrame(pending);
                }
            }
            state = FlowPainter.layoutFlowBlock(doc, tailRun, attrs, textRun, charStyle, paraStyle, shapeStyle, null,
                    collect ? runList : null, collect ? breakList : null, indent + position, 0.0F, position, width,
                    available, baseOffset, endOffset, stopOffset, flags, 0);
            tailRun.setMarginBottom(0.0F);
            float tailSize = tailRun.measure((byte) 1);
            if (tailSize - tailRun.getExtraHeight() > available + 0.0 && !isLineBreakChar(lastChar)) {
                line.removeChild(tailRun, true);
                break;
            }
            available -= tailSize;
            position += tailSize;
            tailRun.setDisabled(tailRun.getFirstChild() == null);
            previous = tailRun;
        }
        if (line.measure((byte) 0) == 0.0F) {
            parent.removeChild(line, true);
            line.setDisabled(true);
            if (first.getParent() == null) {
                parent.appendChild(first);
                return state;
            }
        } else {
            line.setDisabled(false);
        }
        if (first.getParent() == null) {
            first.dispose();
        }
        paraStyle.bulletType = savedBullet;
        shapeStyle.lineStyle = savedLineStyle;
        line.layoutLine(charStyle, paraStyle, shapeStyle, textObject, height, (short) 1, !FlagUtil.isSet(flags, 9),
                doc);
        return state;
    }

    public long findStartOffset(DocumentModel doc, AttrStyleManager attrs, long offset) {
        long lineEnd = doc.getLineEndOffset(offset);
        long result = offset;
        CellCursor cursor = doc.createCursor(offset);
        CellCursor last = cursor;
        TextRun previousRun = cursor != null ? cursor.getRun() : null;
        if (TextEditUtil.getRunLevel(offset, doc) > -1) {
            return offset;
        }
        while (cursor != null) {
            if (cursor.getStart() > lineEnd) {
                cursor = cursor.previous();
                last = cursor != null ? cursor : last;
                continue;
            }
            TextRun current = cursor.getRun();
            String text = current.getText();
            boolean breakChar = isLineBreakChar(text.charAt(0)) || text.charAt(0) == '\b';
            boolean hasTypeTwo = false;
            boolean hasTypeOne = false;
            int[] order = ((WpDocument) doc).getDocumentSettings().getCurrent().getOrder();
            int[] ids = attrs.getRevisions(current);
            if (ids != null) {
                int count = attrs.countRecords(ids);
                for (int i = 0; i < count; i++) {
                    if (attrs.getRecordValue(ids, i) == 2) {
                        hasTypeTwo = true;
                    } else if (attrs.getRecordValue(ids, i) == 1) {
                        hasTypeOne = true;
                    }
                }
            }
            int mode = ((WpDocument) doc).getLayoutSettings().getMode();
            if (current != null && (attrs.getBorderWidth(current) != 2 || attrs.resolveShortValue(current, cursor.index) > 0
                    || attrs.getBorderStyle3(current) != attrs.getBorderStyle3(previousRun)
                    || attrs.isHidden(current) && !attrs.isHidden(previousRun)
                    || order[9] == 0 && hasTypeTwo && mode == 1 || hasTypeOne && (mode == 2 || mode == 3))
                    || breakChar) {
                break;
            }
            result = cursor.getStart();
            cursor = cursor.previous();
            last = cursor != null ? cursor : last;
            previousRun = current;
        }
        CellCursor.release(last);
        return result;
    }

    public long findNearEndOffset(DocumentModel doc, AttrStyleManager attrs, long offset) {
        return findBoundaryOffset(doc, attrs, null, offset);
    }

    public long findBoundaryOffset(DocumentModel doc, AttrStyleManager attrs, TextRun textRun, long offset) {
        long result = 0L;
        CellCursor cursor = doc.createCursor(offset);
        CellCursor last = cursor;
        TextRun previousRun = cursor != null ? cursor.getRun() : null;
        while (cursor != null) {
            if (cursor.getEnd() <= offset) {
                cursor = cursor.next();
                last = cursor != null ? cursor : last;
                continue;
            }
            TextRun current = cursor.getRun();
            if (current != null && (attrs.getBorderWidth(current) != 2 || attrs.resolveShortValue(current, cursor.index) > 0
                    || attrs.getBorderStyle3(current) != attrs.getBorderStyle3(previousRun))) {
                break;
            }
            result = cursor.getEnd();
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
            previousRun = current;
        }
        if (textRun != null && result == textRun.getStartOffset(doc)) {
            result -= 1L;
        }
        CellCursor.release(last);
        return result;
    }

    public int measureBreakKind(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
            TextSpan span, WideBlockLayout runView, long start, long end, float available, float bracketWidth,
            int bracketCount, float indent) {
        if (start == end) {
            return 0;
        }
        DecodedText text = doc.getText(start, end - start);
        float total = runView.getExtraHeight()
                + (runView.getKind() != 0 && runView.getKind() != 1 ? runView.measure((byte) 1) : runView.measure((byte) 0));
        LineBreaker breaker = FontUtils.createLineBreaker();
        try {
            breaker.reset();
            breaker.setRange(shapeStyle.breakMode, shapeStyle.breakOption);
            breaker.setText(text, text.getBeginIndex());
            int index = breaker.following(text.getEndIndex());
            char before = index - 1 > text.getBeginIndex() ? text.charAt(index - 1) : '\0';
            if (before == '-' || before == '+') {
                index--;
            }
            LayoutNode firstChild = runView.getFirstChild();
            if (index == text.getBeginIndex()) {
                if (total + bracketWidth * bracketCount <= available) {
                    return 0;
                }
                return 1;
            }
            if (runView.getChildCount() == 1 && (firstChild.getNodeType() == 13 || firstChild.getNodeType() == 19)) {
                return 0;
            }
            if (total + bracketWidth * bracketCount > 2.0F * available) {
                return 2;
            }
            LayoutNode lastChild = runView.getLastChild();
            float borderSize = 0.0F;
            if (lastChild != null && lastChild.getBorderDecor() != null) {
                borderSize = ((PooledFrameBorder) lastChild.getBorderDecor()).getLeftSize();
            }
            FlowPainter.layoutSegment(doc, charStyle, paraStyle, shapeStyle, runView, indent,
                    index + start - text.getBeginIndex(), false);
            runView.relayout(runView, charStyle, shapeStyle, null);
            LayoutNode splitChild = runView.getLastChild();
            if (splitChild != null && splitChild.getBorderDecor() != null) {
                borderSize = ((PooledFrameBorder) splitChild.getBorderDecor()).getRightSize();
            }
            if (splitChild != null) {
                this.savedOffset = splitChild.getRangeEnd(doc);
            }
            float segmentWidth = getSegmentWidth(doc, charStyle, shapeStyle, runView);
            float previousWidth = total - segmentWidth + borderSize * 2.0F;
            padding = total - segmentWidth;
            long previousOffset = this.savedOffset;
            // move the break forward until both halves are balanced
            for (; LayoutUtils.compareLengthsTwips(segmentWidth - borderSize * 2.0F, total / 2.0F - borderSize, 5);
                    segmentWidth = getSegmentWidth(doc, charStyle, shapeStyle, runView)) {
                previousOffset = this.savedOffset;
                index = breaker.following(index);
                char previousChar = index - 1 > text.getBeginIndex() ? text.charAt(index - 1) : '\0';
                if (previousChar == '-' || previousChar == '+') {
                    index--;
                }
                if (index == -1 || index == text.getBeginIndex()) {
                    break;
                }
                FlowPainter.layoutSegment(doc, charStyle, paraStyle, shapeStyle, runView, indent,
                        index + start - text.getBeginIndex(), false);
                LayoutNode nextChild = runView.getLastChild();
                if (nextChild != null && nextChild.getBorderDecor() != null) {
                    borderSize = ((PooledFrameBorder) nextChild.getBorderDecor()).getRightSize();
                }
                if (nextChild != null) {
                    this.savedOffset = nextChild.getRangeEnd(doc);
                }
                runView.relayout(runView, charStyle, shapeStyle, null);
                previousWidth = segmentWidth;
            }
            if (LayoutUtils.compareLengthsTwips(previousWidth - total / 2.0F - borderSize,
                    total / 2.0F - segmentWidth + borderSize, 2)) {
                segmentWidth = previousWidth;
                this.savedOffset = previousOffset;
            }
            if (segmentWidth + bracketWidth * bracketCount > available) {
                return 3;
            }
            fitHeight = Math.max(previousWidth, total - previousWidth + borderSize * 2.0F);
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        } finally {
            breaker.last();
            breaker.close();
            breaker.release();
        }
    }

    private float getSegmentWidth(DocumentModel doc, CharStyle charStyle, ShapeStyle shapeStyle, WideBlockLayout runView) {
        if (runView != null && runView.getNodeType() == 1) {
            float width = runView.getWidth();
            LayoutNode child = runView.getFirstChild();
            float sum = 0.0F;
            for (; child != null && child instanceof TextLeaf; child = child.getNext()) {
                sum += runView.getKind() == 0 ? child.getWidth() : child.getHeight();
            }
            return sum == 0.0F ? width != 0.0F ? width : 1000.0F : sum;
        }
        return 1000.0F;
    }

    private float getBracketWidth(DocumentModel doc, AttrStyleManager attrs, TextSpan span) {
        LayoutNode nested = null;
        TextSpan current = span;
        while (current.getNodeType() == 41 && current.getParent().getPrevious() != null
                && current.getPrevious() == null && current.getParent().getPrevious().getNodeType() == 40
                && current.getParent().getPrevious().getLastChild().getNodeType() == 41) {
            current = (TextSpan) current.getParent().getPrevious().getLastChild();
            nested = current.getFirstChild();
        }
        LayoutNode node;
        for (node = nested != null ? nested : span.getFirstChild(); node != null && !(node instanceof TextLeaf);
                node = node.getFirstChild()) {}
        if (node != null && node.getFormat() != null) {
            int bracketType = attrs.getBorderColor(node.getFormat());
            if (bracketType > 0) {
                TextLeaf leaf = (TextLeaf) node;
                int index = bracketType - 1;
                span.setLineIndex(index);
                TextFontMetrics metrics;
                if (leaf.getNodeType() == 19
                        && (((ScaledRunView) leaf).getSegmentCount() == 2 || ((ScaledRunView) leaf).isWrapped())) {
                    metrics = FontCache.getFamilyMetrics(
                            (FamilyFont) FontCache.scaleFont(((ScaledRunView) leaf).getScaledFont().getBaseFont(), 2.0F));
                } else {
                    metrics = FontCache.getFamilyMetrics(
                            (FamilyFont) FontCache.scaleFont(leaf.getFontHolder().getFont(), 2.0F));
                }
                FillStyle fillStyle = leaf.getFillStyle();
                byte savedMode = fillStyle.mode;
                fillStyle.mode = 0;
                float advance = metrics.getGlyphAdvance(bracketPairs[index * 2][0], fillStyle, true, 0);
                fillStyle.mode = savedMode;
                return advance;
            }
            return 0.0F;
        }
        return 0.0F;
    }

    private static TextLeaf findTextRun(TextSpan span) {
        LayoutNode node;
        for (node = span.getFirstChild(); node != null && !(node instanceof TextLeaf); node = node.getFirstChild()) {}
        if (node != null && node.getFormat() != null) {
            return (TextLeaf) node;
        }
        return null;
    }

    public static TextFontMetrics getRunFont(TextSpan span) {
        TextLeaf leaf = findTextRun(span);
        if (leaf == null) {
            return null;
        }
        return FontCache.getFamilyMetrics((FamilyFont) FontCache.scaleFont(leaf.getFontHolder().getFont(), 2.0F));
    }

    private void adjustRunPosition(TextSpan span, ParaStyle paraStyle, ShapeStyle shapeStyle, TextLeaf leaf,
            short direction) {
        TextFontMetrics metrics = getRunFont(span);
        if (metrics == null) {
            return;
        }
        if (leaf == null) {
            return;
        }
        FillStyle fillStyle = leaf.getFillStyle();
        float base = 0.0F;
        WideBlockLayout firstRun = (WideBlockLayout) span.getFirstChild();
        WideBlockLayout lastRun = (WideBlockLayout) span.getLastChild();
        float offset;
        if (direction == 2) {
            switch (shapeStyle.fillStyle) {
                case 0:
                    base = metrics.getAscentMetric(fillStyle);
                    break;
                case 1:
                    base = span.measure((byte) 1) - lastRun.getBaseline();
                    break;
                case 2:
                case 4:
                    base = span.getBaseline();
                    break;
                case 3:
                    base = span.measure((byte) 1) - metrics.getAscentMetric(fillStyle) * 0.2F;
                    break;
                default:
                    break;
            }
            offset = base - fillStyle.shiftY;
        } else if (direction == 1) {
            switch (shapeStyle.fillStyle) {
                case 0:
                    base = span.measure((byte) 0) - metrics.getAscentMetric(fillStyle) * 0.2F;
                    break;
                case 1:
                    base = span.getBaseline() + metrics.getAscentMetric(fillStyle) * 0.4F;
                    break;
                case 2:
                    base = span.getBaseline() + metrics.getAscentMetric(fillStyle) * 0.2F;
                    break;
                case 3:
                    base = span.measure((byte) 0) - metrics.getAscentMetric(fillStyle) * 0.8F;
                    break;
                case 4:
                    if (paraStyle.writingMode == 3) {
                        base = span.getBaseline() + metrics.getAscentMetric(fillStyle) * 0.2F;
                        break;
                    }
                    base = span.getBaseline() + metrics.getAscentMetric(fillStyle) * 0.4F;
                    break;
                default:
                    break;
            }
            offset = base - fillStyle.shiftY;
        } else {
            switch (shapeStyle.fillStyle) {
                case 0:
                    base = metrics.getAscentMetric(fillStyle);
                    break;
                case 1:
                    base = span.measure((byte) 0) - lastRun.getBaseline();
                    break;
                case 2:
                case 4:
                    base = span.getBaseline();
                    break;
                case 3:
                    base = span.getBaseline() - lastRun.getBaseline();
                    break;
                default:
                    break;
            }
            offset = base - fillStyle.shiftY;
        }
        span.setOffset(offset);
    }

    public boolean isAtLineStart(LayoutElementAlias view) {
        return isAtBoundary(view, 2);
    }

    public boolean isAtLineEnd(LayoutElementAlias view) {
        return isAtBoundary(view, 1);
    }

    private boolean isAtBoundary(LayoutElementAlias view, int mode) {
        long[] selection = view.getSelectionArray();
        view.commit();
        long start = selection[2];
        long end = selection[3];
        long length = end - start;
        CaretState caret = view.getCaretState();
        DocumentModel doc = view.getDocument();
        String text = doc.getString(start, length);
        if (text == null) {
            end = doc.getRunEnd(start);
            text = doc.getString(start, end - start);
        }
        int textLength = text.length();
        // skip leading embedded objects that take part in the text flow
        for (int i = 0; i < textLength && text.charAt(i) == '\b'; i++) {
            ISolidObject object = ShapeLayoutUtil.getObjectAt(doc, start);
            if (object == null || object.getLayoutType() == 6) {
                break;
            }
            start += 1L;
        }
        TextRun startRun = doc.getLeafElement(start);
        TextRun endRun = doc.getLeafElement(end);
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        long originalStart = start;
        long originalEnd = end;
        boolean sameImage = false;
        boolean sameField = false;
        if (startRun != null && attrs.getBorderWidth(startRun) == 2) {
            if (isSameRangeKind(doc, originalStart, originalEnd)) {
                start = doc.getRunStart(originalStart);
                end = doc.getRunEnd(originalStart);
                sameImage = true;
            } else if (isSameFieldAt(doc, originalStart, originalEnd)) {
                CharInfo field = ((FieldManager) doc.getHandler(5)).fieldNear(originalStart, true);
                start = field.getStart(doc);
                end = field.getEnd(doc);
                sameField = true;
            } else {
                start = snapOffset(doc, findStartOffset(doc, attrs, originalStart), start);
                end = snapOffset(doc, findNearEndOffset(doc, attrs, originalStart), start);
            }
        } else if (endRun != null && attrs.getBorderWidth(endRun) == 2) {
            if (isSameRangeKind(doc, originalStart, originalEnd)) {
                start = doc.getRunStart(originalStart);
                end = doc.getRunEnd(originalStart);
                sameImage = true;
            } else if (isSameFieldAt(doc, originalStart, originalEnd)) {
                CharInfo field = ((FieldManager) doc.getHandler(5)).fieldNear(originalStart, true);
                start = field.getStart(doc);
                end = field.getEnd(doc);
                sameField = true;
            } else {
                long startOffset = findStartOffset(doc, attrs, originalEnd);
                if (originalStart == originalEnd || startOffset != originalEnd) {
                    start = snapOffset(doc, startOffset, end);
                    end = snapOffset(doc, findNearEndOffset(doc, attrs, originalEnd), end);
                }
                if (start == end) {
                    start = originalStart;
                }
            }
        }
        return cutAttrRange(doc, start, end, caret, sameImage, sameField, mode);
    }

    private long snapOffset(DocumentModel doc, long offset, long anchor) {
        long result;
        if (offset < anchor) {
            CellCursor cursor = doc.createCursor(anchor - 1L);
            CellCursor last = cursor;
            String text = doc.getString(offset, anchor - offset);
            int length = text.length();
            for (int i = 0; i < controlCharLimit; i++) {
                int lastIndex = text.lastIndexOf(String.valueOf((char) i));
                if (lastIndex != -1) {
                    length = Math.min(length, text.length() - 1 - lastIndex);
                }
            }
            result = anchor - length;
            while (cursor != null) {
                TextRun run = cursor.getRun();
                if (run != null && hasAnyAttr(run, doc, false, false)) {
                    result = cursor.getEnd();
                    break;
                }
                if (doc.hasHandler(1) && ((CommentManager) doc.getHandler(1)).hasCommentAt(cursor.getStart())
                        && cursor.getEnd() <= anchor) {
                    result = cursor.getEnd();
                    break;
                }
                if (cursor.getStart() <= result) {
                    break;
                }
                cursor = cursor.previous();
                last = cursor != null ? cursor : last;
            }
            CellCursor.release(last);
            return result;
        }
        CellCursor cursor = doc.createCursor(anchor);
        CellCursor last = cursor;
        String text = doc.getString(anchor, offset - anchor);
        int length = text.length();
        for (int i = 0; i < controlCharLimit; i++) {
            int index = text.indexOf(String.valueOf((char) i));
            if (index != -1) {
                length = Math.min(length, index);
            }
        }
        result = anchor + length;
        while (cursor != null) {
            TextRun run = cursor.getRun();
            if (run != null && hasAnyAttr(run, doc, false, false)) {
                result = cursor.getStart();
                break;
            }
            if (doc.hasHandler(1) && ((CommentManager) doc.getHandler(1)).hasCommentAt(cursor.getStart())
                    && cursor.getStart() >= anchor) {
                result = cursor.getStart();
                break;
            }
            if (cursor.getEnd() >= result) {
                break;
            }
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }
        CellCursor.release(last);
        return result;
    }

    private boolean isSameRangeKind(DocumentModel doc, long start, long end) {
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        if (attrs.getImageStyle(doc.getLeafElement(start > DocumentViewUtils.getStartPosition(doc, start) ? start - 1L : start)) != null
                && end > start) {
            end -= 1L;
        }
        ImageStyle startStyle = attrs.getImageStyle(doc.getLeafElement(start));
        ImageStyle endStyle = attrs.getImageStyle(doc.getLeafElement(end));
        if (startStyle != null && startStyle == endStyle) {
            return true;
        }
        return false;
    }

    private boolean isSameFieldAt(DocumentModel doc, long start, long end) {
        long paragraphStart = DocumentViewUtils.getStartPosition(doc, start);
        CharInfo before = ((FieldManager) doc.getHandler(5)).fieldNear(start > paragraphStart ? start - 1L : start, true);
        CharInfo atStart = ((FieldManager) doc.getHandler(5)).fieldNear(start, true);
        if (before != null && before == atStart && end > start) {
            end -= 1L;
        }
        CharInfo atEnd = ((FieldManager) doc.getHandler(5)).fieldNear(end, true);
        if (atStart != null && atStart == atEnd) {
            return true;
        }
        return false;
    }

    private boolean cutAttrRange(DocumentModel doc, long start, long end, CaretState caret, boolean sameImage,
            boolean sameField, int mode) {
        doc.setUpdateFlag("DoubleLineDlg cutAttr", true);
        TextRun run = doc.getLeafElement(start);
        boolean imageRange = sameImage || isSameRangeKind(doc, start, end);
        boolean fieldRange = sameField || isSameFieldAt(doc, start, end);
        if (!hasAnyAttrInRange(start, start, run, doc, imageRange, fieldRange, mode)) {
            CellCursor cursor = doc.createCursor(start);
            CellCursor last = cursor;
            while (cursor != null) {
                TextRun current = cursor.getRun();
                if (current != null && hasAnyAttrInRange(start, cursor.getStart(), current, doc, imageRange, fieldRange, mode)) {
                    end = cursor.getStart();
                    break;
                }
                if (doc.hasHandler(1) && ((CommentManager) doc.getHandler(1)).hasCommentAt(cursor.getStart())
                        && cursor.getStart() >= start) {
                    end = cursor.getStart();
                    break;
                }
                if (cursor.getEnd() >= end) {
                    break;
                }
                cursor = cursor.next();
                last = cursor != null ? cursor : last;
            }
            CellCursor.release(last);
            String text = doc.getString(start, end - start);
            long length = text.length();
            for (int i = 0; i < controlCharLimit; i++) {
                int index = text.indexOf(String.valueOf((char) i));
                if (index != -1) {
                    length = Math.min(length, index);
                }
            }
            end = start + length;
            int level = TextEditUtil.getRunLevel(start, doc);
            if (level == 76 || level == 80) {
                doc.setUpdateFlag("DoubleLineDlg cutAttr", null);
                return true;
            }
            boolean selecting = caret.isSelecting();
            caret.setSelecting(false);
            caret.setPosition(start);
            caret.setSelecting(selecting);
            caret.moveDot(end);
        } else {
            caret.setPosition(start);
        }
        doc.setUpdateFlag("DoubleLineDlg cutAttr", null);
        if (end - start > 254L) {
            MessageBox.showMessage(doc.getOwner().getControl().getFrame().getDialogParent(), "w11251");
            return false;
        }
        return true;
    }

    private boolean hasAnyAttr(TextRun run, DocumentModel doc, boolean ignoreImage, boolean ignoreField) {
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        boolean flagA = attrs.isFlagA(run);
        boolean image = !ignoreImage && attrs.getImageStyle(run) != null;
        boolean spanObject = attrs.getPinyinElement(run) != null;
        boolean textIndex = attrs.hasTextIndex(run);
        boolean attr282 = attrs.getAttr282(run) > 0;
        boolean flag277 = attrs.isFlag277(run);
        if (!flagA && !image && !spanObject && !textIndex && !attr282 && !flag277) {
            return false;
        }
        return true;
    }

    private boolean hasAnyAttrInRange(long start, long offset, TextRun run, DocumentModel doc, boolean imageRange,
            boolean fieldRange, int mode) {
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        CharInfo field = ((FieldManager) doc.getHandler(5)).fieldNear(start, true);
        boolean fieldBoundary;
        if (!fieldRange && field == null) {
            fieldBoundary = attrs.isFlagA(run);
        } else if (start == offset) {
            if (offset == DocumentViewUtils.getStartPosition(doc, start)) {
                fieldBoundary = true;
            } else {
                fieldBoundary = field != ((FieldManager) doc.getHandler(5)).fieldNear(offset - 1L, true);
            }
        } else {
            fieldBoundary = field != ((FieldManager) doc.getHandler(5)).fieldNear(offset, true);
        }
        boolean image = !imageRange && attrs.getImageStyle(run) != null;
        boolean spanObject = attrs.getPinyinElement(run) != null;
        boolean textIndex = attrs.hasTextIndex(run);
        boolean attr282 = attrs.getAttr282(run) > 0;
        boolean flag277 = mode == 1 ? attrs.isFlag277(run) : false;
        boolean twoLines = mode == 2 ? attrs.getBorderWidth(run) > 0 : false;
        boolean attrLevel = attrs.getAttrLevel(run) > 0;
        if (!fieldBoundary && !image && !spanObject && !textIndex && !attr282 && !flag277 && !twoLines && !attrLevel) {
            return false;
        }
        return true;
    }

    public List getClipList(LayoutElementAlias view) {
        return buildClipData(view, view.getSelectionArray());
    }

    public List buildClipData(LayoutElementAlias view, long[] selection) {
        WpDocument doc = (WpDocument) view.getDocument();
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        List list = new Vector<>(3);
        Attributes attributes = doc.getLeafElement(selection[2]).getCellRef();
        String text = doc.getString(selection[2], selection[3] - selection[2]);
        FieldManager fields = (FieldManager) doc.getHandler(5);
        if (fields.fieldNear(selection[2], true) != null) {
            text = fields.getTextInRange(selection[2], selection[3] - selection[2]);
        }
        ClipItem item = view.getView().getClipboardManager().createClipItem(view.getView());
        doc.copyRange(selection[2], selection[3] - selection[2], item);
        ((ObjectNode) item.getAssistant()).setFlagTAll(false);
        list.add(0, text);
        list.add(1, Boolean.valueOf(attrs.getBorderWidth(attributes) == 2));
        list.add(2, Integer.valueOf(attrs.getBorderColor(attributes)));
        list.add(3, item);
        return list;
    }

    public void insertAt(LayoutElementAlias view, long offset, long length, String text, int type) {
        DocumentModel doc = view.getDocument();
        if (text != null) {
            if (text.length() == 0) {
                return;
            }
            doc.insertString(offset, text, buildInsertStyle(view, offset, length));
            doc.removeText(offset + text.length(), length);
            length = text.length();
        }
        int index = doc.getLayoutCache().insert(offset, false);
        ContentControls.refreshControl(doc, offset);
        long position = doc.getLayoutCache().getPosition(index);
        doc.getLayoutCache().removeMark(index);
        view.getCaretState().setPosition(position);
        refreshLayout(doc, position, position + length, type);
    }

    public void pasteList(LayoutElementAlias view, List list) {
        long[] range = ContentControls.getControlRanges(view, false);
        if (range == null) {
            range = view.getSelectionArray();
        }
        long offset = range[2];
        long length = range[3] - offset;
        DocumentModel doc = view.getDocument();
        if (list.get(0) instanceof String) {
            String text = (String) list.get(0);
            if (text.length() == 0) {
                return;
            }
            doc.insertString(offset, text, buildInsertStyle(view, offset, length));
            doc.removeText(offset + text.length(), length);
            length = text.length();
        }
        int index = doc.getLayoutCache().insert(offset, false);
        ContentControls.refreshControl(doc, offset);
        long position = doc.getLayoutCache().getPosition(index);
        doc.getLayoutCache().removeMark(index);
        view.getCaretState().setPosition(position);
        refreshLayout(doc, position, position + length, (Integer) list.get(1));
    }

    private AttributeSet2 buildInsertStyle(LayoutElementAlias view, long offset, long length) {
        DocumentModel doc = view.getDocument();
        long paragraphStart = DocumentViewUtils.getStartPosition(doc, offset);
        long styleOffset;
        AttributeSet2 style;
        // take the style from the previous character unless the text starts a paragraph or follows a shape
        if (offset != paragraphStart
                && doc.getNodeAt(offset).getEndOffset(doc) != DocumentViewUtils.snapToShapeStart(view, offset)) {
            styleOffset = offset - 1L;
            style = SelectionUtil.createAttributeSet(doc, doc.getLeafElement(offset - 1L));
        } else {
            styleOffset = offset + length;
            style = SelectionUtil.createAttributeSet(doc, doc.getLeafElement(offset + length));
        }
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        if (attrs.getObjectIndex(style) != -2) {
            style.removeAttribute(32732);
        }
        attrs.setFlagB(style, false);
        if (attrs.isFlagA(style) && styleOffset >= 0L) {
            CharInfo field = ((FieldManager) doc.getHandler(5)).fieldAt(styleOffset);
            if (field != null && (field.getStart(doc) == offset || field.getEnd(doc) == offset)) {
                attrs.setFlagA(style, false);
            }
        }
        if (attrs.getImageStyle(style) != null) {
            style.removeAttribute(32728);
            style.removeAttribute(-307);
            style.removeAttribute(32727);
            style.removeAttribute(32726);
        }
        attrs.setAttr16370(style, 0);
        attrs.setPinyinElement(style, null);
        if (attrs.getRevisions(style) != null) {
            style.removeAttribute(16042);
        }
        if (attrs.getAttr282(style) > 0) {
            style.removeAttribute(-282);
            style.removeAttribute(-292);
        }
        if (attrs.isFlag277(style)) {
            style.removeAttribute(-277);
            style.removeAttribute(111);
            style.removeAttribute(110);
            style.removeAttribute(-276);
        }
        if (attrs.isFlagC(style)) {
            style.removeAttribute(-141);
        }
        if (attrs.getFlags16040(style) > 0 || attrs.getLayoutBits(style) > 0) {
            attrs.setLayoutBitsShifted(style, 0);
            attrs.setLayoutBits(style, 0);
            attrs.setAttr297(style, 0);
        }
        return style;
    }

    public void refreshLayout(DocumentModel doc, long start, long end, int type) {
        BorderUtil.applyBorder(doc, start, end, type);
    }

    public void clearAttrs(LayoutElementAlias view, List list) {
        long start = view.getSelectionStart();
        long length = view.getSelectionEnd() - start;
        DocumentModel doc = view.getDocument();
        long[] range = new long[4];
        range[0] = 1L;
        range[2] = start;
        range[3] = start + length;
        if (!SelectionUtil.isSelectionInRange(view, SelectionUtil.getSelectionFrame(doc), range)) {
            return;
        }
        AttributeSet2 style = new AttributeSet2();
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        attrs.setBorderWidth(style, Integer.MIN_VALUE);
        attrs.setBorderColor(style, Integer.MIN_VALUE);
        attrs.setBorderStyle3(style, Integer.MIN_VALUE);
        doc.applyAttributes(start, length, style);
        view.getCaretState().setPosition(start);
    }

    public void resetStyles(DocumentModel doc, long start, long end) {
        AttrStyleManager attrs = (AttrStyleManager) doc.getEditor();
        TextRun run = doc.getLeafElement(start);
        AttributeSet2 style = new AttributeSet2();
        long runStart = doc.getRunStart(start);
        long runEnd = doc.getRunEnd(start);
        while (runStart < end) {
            long from = Math.max(start, runStart);
            long to = Math.min(end, runEnd);
            if (attrs.getBorderWidth(run) == 2) {
                attrs.setBorderWidth(style, Integer.MIN_VALUE);
                attrs.setBorderColor(style, Integer.MIN_VALUE);
                attrs.setBorderStyle3(style, Integer.MIN_VALUE);
                doc.applyAttributes(from, to - from, style);
            }
            runStart = runEnd;
            if (runStart >= end) {
                break;
            }
            run = doc.getLeafElement(runStart);
            runEnd = doc.getRunEnd(runStart);
        }
    }

    public void adjustShape(Attributes attributes, DocumentModel doc) {
        if (attributes instanceof AttributeSet2 && SprmUtil.hasSprm(attributes, -487, doc)) {
            short[] sprms = SprmUtil.remove(
                    SprmUtil.remove(SprmUtil.remove(attributes.getSprms(doc), -487), -488), -489);
            ((AttributeSet2) attributes).setSprms(sprms);
        }
    }

    public boolean isLineBreakChar(char c) {
        if (c != '\n' && c != '\u000b' && c != '\f' && c != '\u000f' && c != '\r') {
            return false;
        }
        return true;
    }
}
