package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.shape.draw.ShapeUtil;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.view.core.node.ViewNode;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Rectangle;

/**
 * 排版/布局工具集。
 *
 * <h3>方法摘要</h3>
 * <ul>
 *   <li>{@link #segmentStart} — 计算 run 的起点坐标</li>
 *   <li>{@link #drawDecoration} — 绘制下划线等装饰线</li>
 *   <li>{@link #drawSpan} — 绘制 span 底纹</li>
 *   <li>{@link #computeExtent} / {@link #nodeExtent} — 计算 run 各组字体的极值</li>
 * </ul>
 *
 */
public final class LayoutUtils {

    /**
     * 计算 run 的起点坐标（水平排版为 X，垂直排版为 Y）。
     *
     * <p>对垂直排版且类型为 13 的 run，使用其自身的内边距与字体高度；
     * 其余情况为 {@code baseline + 偏移 + leading}，再加上（垂直）或减去（水平）
     * 字体偏移量的第一个值。</p>
     *
     * @param fontSet      字体度量
     * @param scaleFactors 传给字体偏移计算的数值
     * @param run          文本运行
     * @param style        字符样式
     * @param isVertical   是否垂直排版
     * @param subScript    未使用
     * @param baseline     基准坐标
     * @param leading      附加偏移
     * @return 起点坐标
     */
    public static float segmentStart(TextFontMetrics fontSet,
                                      float[] scaleFactors,
                                      CellRef run,
                                      CharStyle style, boolean isVertical,
                                      byte subScript, float baseline, float leading) {
        float shiftX = 0.0F;

        FillStyle fillStyle = run.getFillStyle();
        int segmentType = run.getIndex();
        int runProps = run.getProps();

        // The offsets are computed on every path, although vertical runs of type 13 do not use
        // them.
        float[] positions = FontUtils.computeOffsets(fontSet, scaleFactors, fillStyle, style.doubleStrike, isVertical, runProps);

        float coord;
        if (isVertical) {
            // A vertical run with index 13 is cast to TextRun2, so such runs must be of that
            // class.
            if (segmentType == 13)
                coord = ((TextRun2) run).getPad()
                        + ((TextRun2) run).getTrailing()
                        + FontUtils.measureHeight(((TextRun2) run).bodyFontSet.roman, FontLayoutUtil.unpackLevel(runProps), false, false, style.doubleStrike, false);
            else {
                shiftX = baseline + run.getShift() + leading;
                shiftX += positions[0];
                coord = shiftX;
            }
        } else {
            // Horizontal layout subtracts the first offset; the vertical path adds it.
            coord = baseline + run.getShift() + leading - positions[0];
        }

        return coord;
    }

    /**
     * 在 scale 缩放下绘制 run 的下划线等装饰线。
     *
     * <p>若 {@code fillType > 1} 则绘制线条（含阴影、浮凸/雕刻效果与部分绘制），
     * 若 {@code kind} 为 1 或 2 则另外绘制对应的标记。</p>
     *
     * @param run            所属运行
     * @param fillStyle      装饰样式 (决定装饰线有无以及线型)
     * @param g              绘图上下文
     * @param fontSet        字体度量 (提供 script 偏移量)
     * @param x1             起点 X
     * @param y1             起点 Y
     * @param clipWidth      未使用
     * @param verticalSpace  未使用
     * @param beforeSpace    水平排版时的长度
     * @param clipHeight     垂直排版时的长度
     * @param lineWidth      线宽
     * @param verticalOffset 线条偏移
     * @param subScript      排版方向 (2/3 为垂直)
     * @param alignment      上下标对齐模式 (高 4 位 / 低 4 位)
     * @param runProps       run 属性位
     * @param scaleFactor    绘制缩放
     */
    public static void drawDecoration(CellRef run,
                                      FillStyle fillStyle,
                                      FontConfig g,
                                      CompositeFontMetrics fontSet,
                                      float x1, float y1,
                                      float clipWidth, float verticalSpace,
                                      float beforeSpace, float clipHeight,
                                      float lineWidth, float verticalOffset,
                                      short subScript, byte alignment,
                                      int runProps, float scaleFactor) {
        // Nothing is drawn when there is no line (fillType 1 or less) and no mark (kind 0), so the
        // clip is never touched in that case.
        if (fillStyle.fillType <= 1 && fillStyle.kind == 0) {
            return;
        }
        int j;
        ViewNode line = run.getParent();
        /**
         * 上下标修正
         */
        float x2 = x1;
        float y2 = y1;

        int defaultResolution = 0;
        int fontStyle = fontSet.roman.style;
        // When the roman style is 1 or 3 the line is 5% thicker: lineWidth 2 becomes 2.1.
        defaultResolution = ((fontStyle == 1 || fontStyle == 3) ? 1 : 0)
                | defaultResolution;
        float lw = lineWidth;
        if (defaultResolution != 0) {
            lw *= 1.05f;
        }
        float down = verticalOffset;
        // lineAlign comes from the line's parent. It decides which way shiftY moves the line and
        // is passed to the mark drawing.
        short lineAlign = line.getParent().getType();

        float offsetX = 0.0F;
        float fcHeight = 0;

        if (fillStyle.fillType > 1) {
            if (fillStyle.mode == 2) {
                float delta = fontSet.getFont().getSize();
                offsetX = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
            }
            // shiftY is skipped only when layout mode is 1 and lineAlign is 2. Otherwise it moves
            // the line down, or up when lineAlign is 1.
            if (AppContext2.getInstance(null).getLayoutMode() != 1 || lineAlign != 2) {
                if (fillStyle.shiftY > 0.0F)
                    if (lineAlign != 1)
                        down += fillStyle.shiftY;
                    else
                        down -= fillStyle.shiftY;
            }
        }
        boolean isV = subScript == 2 || subScript == 3;
        boolean superScript = (run.getIndex() == 19);
        boolean subScript_ = (run.getIndex() == 13);
        if (isV) {
            if (subScript == 3) {
                // j is the line length in whole units, truncated differently per direction:
                // clipHeight 10.7 and y1 3.4 give 7 + 3 = 10 for subScript 3, but 14 - 3 = 11
                // otherwise.
                j = (int) (clipHeight - y1) + (int) y1;
            } else
                j = (int) (clipHeight + y1) - (int) y1;
            // alignment is a signed byte, so for values of 0x80 and above (alignment >> 4) is
            // negative and none of these nibble cases match.
            if ((byte) (alignment >> 4) == 1 && (byte) (alignment & 0xF) == 1) {
                if (fillStyle.mode == 2) {
                    x1 = (float) (x1 + 0.4D * down);
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
                    x2 -= (fcHeight * 2);
                    if (superScript)
                        x2 -= (fcHeight * 2);
                } else if (fillStyle.mode == 1) {
                    x1 = (float) (x1 + 1.95D * down);
                }
            } else if ((byte) (alignment >> 4) == 3 && (byte) (alignment & 0xF) == 3) {
                if (fillStyle.mode == 2) {
                    if (!superScript) {
                        float delta = fontSet.getFont().getSize();
                        offsetX = (delta * FontFileParseKit.SCRIPT[0]) / 5.0F;
                        x2 += (offsetX * 2);
                    }
                } else if (fillStyle.mode == 1) {
                    x1 = x1 + 2.5F * down;
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[3]) / 5.0F;
                    x2 -= (fcHeight * 8);
                }
            } else if ((byte) (alignment >> 4) == 0 && (byte) (alignment & 0xF) == 1) {
                if (fillStyle.mode == 2) {
                    float delta = fontSet.getFont().getSize();
                    offsetX = (delta * FontFileParseKit.SCRIPT[0]);
                    if (superScript) {
                        x2 -= offsetX * 0.87F;
                        y1 += offsetX * 0.13F;
                        y2 += offsetX * 0.13F;
                    } else {
                        x2 -= offsetX * 0.5F;
                    }
                } else if (fillStyle.mode == 1) {
                    float delta = fontSet.getFont().getSize();
                    fcHeight = (delta * FontFileParseKit.SCRIPT[3]) / 5.0F;

                    if (lineAlign == 0) {
                        if (superScript) {
                            y1 += 0.85F * fcHeight;
                            y2 += 0.85F * fcHeight;
                        } else {
                            x1 -= 1.7F * down;
                            x2 -= fcHeight * 0.5F;
                        }
                    } else if (superScript) {
                        y1 += 0.85F * fcHeight;
                        y2 += 0.85F * fcHeight;
                    } else {
                        x1 += 1.7F * down;
                    }
                    x2 -= fcHeight * 2;
                }
            } else if ((byte) (alignment >> 4) == 0 && (byte) (alignment & 0xF) == 0) {
                x1 += 1;
            }
            if (fillStyle.fillType > 1) {

                // For lines of type 2, the start is moved back by the roman ascent and the offset,
                // plus a further 1.5 inside a table cell.
                if (line.getType() == 2) {
                    x1 -= fontSet.romanAscent(fillStyle);
                    x1 += fontSet.roman.size / 4.5F;
                    x1 -= down;
                    if (run.getDocument() != null
                            && TableHelper.isInTableCell(run.getDocument(),
                            run.getStartOffset(run.getDocument()))) {
                        x1 -= 1.5F;
                    }
                    CharStyle vs = null;
                    Container2 container = run.getContainer();
                    if (container != null) {
                        vs = container.getBounds();
                    }
                    int convert_type = vs.shapeInfo.shapeType;
                    if (vs.startOffset == 1
                            && convert_type == 7
                            && fillStyle.fillType == 3 &&
                            FontUtils.highNibble(alignment) == 1
                            && FontUtils.lowNibble(alignment) == 1) {
                        x1 += 1.5F;
                    }
                } else {
                    if (subScript != 3 || fillStyle.mode != 1) {
                        x1 += 2.5F * down;
                    }
                    if (run.getIndex() == 19) {
                        x1 -= 0.4F * down;
                    }
                }
            }
        } else {
            if (subScript == 1) {
                // Same truncation as the vertical case: beforeSpace 10.7 and x1 3.4 give 10 for
                // subScript 1 and 11 otherwise.
                j = (int) (beforeSpace - x1) + (int) x1;
            } else
                j = (int) (beforeSpace + x1) - (int) x1;
            if (fillStyle.mode == 1 && superScript) {
                float delta = fontSet.getFont().getSize();
                fcHeight = (delta * FontFileParseKit.SCRIPT[3]) * 0.75F;
                y2 -= fcHeight;
            }
            if (fillStyle.fillType > 1) {
                if ((fillStyle.fillType & 0x20) != 0) {
                    y1 += down;
                } else {
                    CharStyle vs = null;
                    Container2 container = run.getContainer();
                    if (container != null) {
                        vs = container.getBounds();
                    }
                    int convert_type = vs.shapeInfo.shapeType;
                    if (vs.startOffset == 1
                            && convert_type == 10
                            && fillStyle.fillType == 3)
                        y1 += down * 1.8F;
                    else if (fillStyle.mode == 2 && (superScript || subScript_)) {
                        y1 += down * 0.5F;
                    } else {
                        y1 += down;
                    }
                }
            }
            // Both the line start and the mark start move by the run's horizontal offset, so they
            // stay aligned.
            x1 -= run.getHorizontalOffset();
            x2 -= run.getHorizontalOffset();
        }
        Rectangle clip = null;
        CharStyle vs = null;
        Container2 container = run.getContainer();
        boolean adjustClip = EditorHelper.isGroupF(line.getScaleInfo().getScaleType());
        if (container != null) {
            vs = container.getBounds();
        }
        if (vs != null && !ShapeUtil.isSimpleView() && vs.shapeInfo.shapeType != 98) {
            clip = g.getClipBounds();
            // Extra clip room grows with zoom: below scale 2 it is 4, otherwise 3 * scaleFactor
            // truncated, so scale 2.5 gives 7.
            int dela = adjustClip ? scaleFactor < 2.0F ? 4 : (int) (3.0F * scaleFactor) : 0;
            // Vertical lines widen the clip on both sides (x moves back dela / 2, width grows by
            // dela); horizontal lines only extend the clip downward.
            if (adjustClip)
                if (isV) {
                    g.setClip(clip.x - (int) (dela / 2), clip.y, clip.width + (int) dela, clip.height);
                } else {
                    g.setClip(clip.x, clip.y, clip.width, clip.height + (int) dela);
                }
        }
        // For subScript 1 and 3 the line runs backward from the start point, so the start is moved
        // back by the full length before drawing.
        if (j > 0) {
            if (subScript == 1) {
                x1 -= beforeSpace;
                x2 -= beforeSpace;
            } else if (subScript == 3) {
                y1 -= clipHeight;
                y2 -= clipHeight;
                // A start above 0 is clamped to 0 and the length shrinks by the same amount: y1 -5
                // with j 20 gives j 15.
                if (y1 < 0.0F) {
                    j = (int) (j + y1);
                    y1 = 0.0F;
                    y2 = 0.0F;
                }
            }
            // flag 为 true 时按外层容器的范围截断线条长度
            boolean startsAtFirst = false;
            boolean flag;
            // flag is false when startOffset is 2, or when startOffset is not 1 and outline is
            // off; in every other case it is true, including vs null, where startsAtFirst keeps
            // false because the assignment inside the condition never runs.
            if (vs != null && (!(startsAtFirst = (vs.startOffset == 1)) && !vs.outline || vs.startOffset == 2)) {
                flag = false;
            } else {
                flag = true;
            }
            if (!isV) {
                float fa = run.getPosition((byte) 0);
                float fb = run.getSize((byte) 0);
                clipWidth = line.getWidth();
                if (flag) {
                    ViewNode layoutNode = line.getParent();
                    ViewNode rf = line;
                    // rf moves in step one level below layoutNode, so when the loop stops rf is
                    // the direct child of the first ancestor with index 3 and rf.getX() is the
                    // line's offset inside it.
                    while (layoutNode != null && layoutNode.getIndex() != 3) {
                        layoutNode = layoutNode.getParent();
                        rf = rf.getParent();
                    }
                    float maxwidth = layoutNode.getWidth();
                    if (clipWidth + rf.getX() > maxwidth) {
                        float leading = 0.0F;
                        if (!startsAtFirst && line.getIndex() == 1) {
                            leading = ((LayoutNode) line).getLeading();
                        }
                        // The clip never shrinks below the ancestor's width: maxwidth 100,
                        // clipWidth 90, rf x 20 and leading 5 give max(100, 105) - 20 = 85.
                        clipWidth = Math.max(maxwidth, clipWidth + rf.getX() - leading) - rf.getX();
                    }
                } else if (line.getIndex() == 1) {
                    clipWidth -= ((LayoutNode) line).getLeading();
                }
                // The length is cut to what is left of the clip after the run's position; fa 80,
                // fb 15 and clipWidth 85 give j 5. ShapeUtil.noTruncate turns this off.
                if (fa + fb > clipWidth && !ShapeUtil.noTruncate) {
                    j = (int) (clipWidth - fa);
                }
            } else if (line.getType() == 2) {
                float fa = run.getPosition((byte) 1);
                float fb = run.getSize((byte) 1);
                clipHeight = line.getHeight();
                if (flag) {
                    ViewNode layoutNode = line.getParent();
                    ViewNode rf = line;
                    while (layoutNode != null && layoutNode.getIndex() != 3) {
                        layoutNode = layoutNode.getParent();
                        rf = rf.getParent();
                    }
                    float maxheight = layoutNode.getHeight();
                    if (clipHeight + rf.getY() > maxheight) {
                        float leading = 0.0F;
                        if (line.getIndex() == 1) {
                            leading = ((LayoutNode) line).getLeading();
                        }
                        clipHeight = Math.max(maxheight, clipHeight + rf.getY() - leading) - rf.getY();
                    }
                } else if (line.getIndex() == 1) {
                    clipHeight -= ((LayoutNode) line).getLeading();
                }
                // Same cut as the horizontal case, measured along the height of the line.
                if (fa + fb > clipHeight && !ShapeUtil.noTruncate) {
                    j = (int) (clipHeight - fa);
                }
            } else {
                float leftWidth = run.getPosition((byte) 1);
                if (flag) {
                    line.getParent().getHeight();
                    if (leftWidth + line.getY() < 0.0F) {
                        y1 -= line.getY();
                        y2 -= line.getY();
                        j = (int) (j + line.getY());
                    }
                } else if (line.getIndex() == 1) {
                    float leading = ((LayoutNode) line).getLeading();
                    if (leftWidth < leading) {
                        float rightWidth = clipHeight - (leading - leftWidth);
                        float limit = leading;
                    }
                }
            }
            // Border insets along the drawing direction are taken off the length; if nothing is
            // left, the method returns.
            PooledFrameBorder frameBorderDecoration = (PooledFrameBorder) run.getBorder();
            if (frameBorderDecoration != null) {
                if (isV) {
                    j = (int) (j - (frameBorderDecoration.getTopInset() + frameBorderDecoration.getBottomInset()));
                } else {
                    j = (int) (j - (frameBorderDecoration.getLeftInset() + frameBorderDecoration.getRightInset()));
                }
            }
            if (j <= 0) {
                return;
            }

            // Marks are drawn from x2/y2, which only get the mark-specific adjustments, while the
            // line below uses x1/y1.
            if (fillStyle.kind == 1) {
                g.drawPrimaryMark(x2, y2, j, lineAlign, isV, scaleFactor);
            } else if (fillStyle.kind == 2) {
                g.drawSecondaryMark(x2, y2, j, lineAlign, isV, scaleFactor);
            }

            if (fillStyle.fillType > 1) {
                int mode = g.getRenderMode();
                // The shadow is drawn first so the main line covers it. Its offset is roman.size /
                // 25 with a floor of 1, so size 12 gives 1 and size 50 gives 2.
                if (fillStyle.enabled && mode != 2) {
                    float offset = fontSet.roman.size / 25.0F;
                    offset = (offset < 1.0F) ? 1.0F : offset;
                    if (FontUtils.hasFlag(runProps, 24)) {
                        g.setColor(Color.BLACK);
                    } else
                        g.setColor(Color.lightGray);
                    g.drawUnderline(x1 + offset, y1 + offset, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                }
                // For fadeMode 2 or 3 the base line is gray unless render mode is 1, and a
                // coloured copy is then drawn one device pixel away. In render mode 2 the line is
                // always black.
                if ((fillStyle.fadeMode != 2 && fillStyle.fadeMode != 3) || mode == 1) {
                    if (mode == 2) {
                        g.setColor(Color.BLACK);
                    } else if (fillStyle.antialias && fillStyle.paint != null) {
                        g.setPaint(fillStyle.paint);
                    } else {
                        g.setColor(fillStyle.fillColor);
                    }
                } else {
                    g.setColor(DrawingDefaults.grayLine);
                }
                g.drawUnderline(x1, y1, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                if (mode != 2) {
                    if (fillStyle.fadeMode == 2) {
                        if (fillStyle.antialias && fillStyle.paint != null) {
                            g.setPaint(fillStyle.paint);
                        } else {
                            g.setColor(fillStyle.fillColor);
                        }
                        // At scaleFactor 2 the copy moves 0.5 units up and left, which is one
                        // pixel after scaling; fadeMode 3 moves it down and right.
                        g.drawUnderline(x1 - 1.0F / scaleFactor, y1 - 1.0F / scaleFactor, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                    } else if (fillStyle.fadeMode == 3) {
                        if (fillStyle.antialias && fillStyle.paint != null) {
                            g.setPaint(fillStyle.paint);
                        } else {
                            g.setColor(fillStyle.fillColor);
                        }
                        g.drawUnderline(x1 + 1.0F / scaleFactor, y1 + 1.0F / scaleFactor, j, lw, fillStyle.fillType, false, isV, scaleFactor);
                    }
                }
                // With flag 0x20 the line is split at the offset stored in getLongArrayCache()[0].
                // A negative offset stops drawing, and only runs with index 0 are split.
                if ((fillStyle.fillType & 0x20) != 0) {
                    float gcw = 0.0F;
                    long offset = getLongArrayCache()[0];
                    if (offset < 0L)
                        return;
                    if (run.getIndex() == 0) {
                        DocumentModel doc = run.getDocument();
                        long startPos = run.getStartOffset(doc);
                        // If the offset is at or past the run's end, the whole line is drawn as
                        // the first part.
                        if (offset >= run.getEndOffset(doc)) {
                            g.drawUnderlinePart(x1, y1, j, lw, fillStyle.fillType, false, isV, scaleFactor, true);
                        } else {
                            long len = offset - startPos;
                            if (len > 0L) {
                                String text = doc.getText(startPos, len);
                                int offset_ = 0;
                                if (text != null) {
                                    for (offset_ = 0; offset_ < text.length(); offset_++) {
                                        // The width of the first part is the sum of the character
                                        // widths from the run start up to the offset; with no text
                                        // it stays 0 and only the second part is drawn.
                                        gcw += fontSet.charWidth(text.charAt(offset_), fillStyle, false, 0);
                                    }
                                }
                                if (gcw > 0.0F) {
                                    g.drawUnderlinePart(x1, y1, gcw, lw, fillStyle.fillType, false, isV, scaleFactor, true);
                                }
                            }
                            // Gap between the two parts: 2 at scale 1 or less, otherwise 2 /
                            // scaleFactor, so it stays 2 pixels. Only horizontal lines shift their
                            // second part by this gap.
                            float ff = (scaleFactor <= 1.0F) ? 2.0F : (2.0F / scaleFactor);
                            if (isV) {
                                g.drawUnderlinePart(x1, y1 + gcw, j - gcw + ff, lw, fillStyle.fillType, false, isV, scaleFactor, false);
                            } else
                                g.drawUnderlinePart(x1 + gcw + ff, y1, j - gcw + ff, lw, fillStyle.fillType, false, isV, scaleFactor, false);
                        }
                    }
                }
            }
        }
        // Restores the clip that was widened above.
        if (clip != null)
            g.setClip(clip);
    }

    /**
     * 绘制一个 span 的底纹。
     *
     * <p>由 {@link FillStyle#fillType} 决定是否绘制，并通过
     * {@link FontConfig#drawShading} 渲染；带 0x20 标志时再按位置分段绘制。</p>
     *
     * @param run            文本运行（可为 null 表示无 span 上下文）
     * @param line           所在的布局对象
     * @param fillStyle      填充样式
     * @param g              绘图上下文
     * @param fontSet        字体度量 (用于计算字符宽度)
     * @param x              起点 X
     * @param y              起点 Y
     * @param fragmentWidth  水平排版时的长度
     * @param boundingHeight 垂直排版时的长度
     * @param verticalSpace  底纹厚度
     * @param lineindex      附加偏移
     * @param subScript      排版方向 (2/3 为垂直)
     * @param alignment      对齐模式
     * @param runProps       run 属性位
     * @param imgType        传给底纹绘制的类型
     * @param outsideMargin  附加偏移
     * @param adjustPadding  是否扣除边框内边距
     * @param insideMargin   绘制缩放
     */
    public static void drawSpan(CellRef run,
                                GlyphLayout line,
                                FillStyle fillStyle,
                                FontConfig g,
                                CompositeFontMetrics fontSet,
                                float x, float y,
                                float fragmentWidth,
                                float boundingHeight,
                                float verticalSpace,
                                float lineindex,
                                short subScript,
                                byte alignment,
                                int runProps,
                                int imgType,
								float outsideMargin,
                                boolean adjustPadding,
                                float insideMargin) {
        // Nothing is drawn unless fillType is at least 1 and all three sizes are positive,
        // including the one not used for the current direction.
        if (fillStyle.fillType >= 1 && !(verticalSpace <= 0.0F) && !(fragmentWidth <= 0.0F) &&
                !(boundingHeight <= 0.0F)) {
            FontConfig graphics2 = g;
            short s1 = subScript;
            // A null run gives flags 0, which skips the floating offset, the border insets and the
            // split drawing.
            int categoryId = (run != null) ? run.getLayoutFlags() : 0;
            boolean vText = (s1 == 2 || s1 == 3);
            float length = vText ? boundingHeight : fragmentWidth;
            // The floating offset is taken off the length only for LayoutNode lines whose run
            // flags have bit 1 or 3.
            if (line instanceof LayoutNode && (FontFeatureUtil.hasFlag(categoryId, (byte) 1) || FontFeatureUtil.hasFlag(categoryId, (byte) 3))) {
                float floatingOffset = LayoutUtils.computeFloatingOffset(run, (LayoutNode) line, fragmentWidth, boundingHeight);
                length -= floatingOffset;
            }
            PooledFrameBorder frameBorder = null;
            if (adjustPadding && run != null) {
                frameBorder = (PooledFrameBorder) run.getBorder();
            }

            if (vText) {
                x += outsideMargin + lineindex;
                if (frameBorder != null)
                    length -= (frameBorder.getTopInset() + frameBorder.getBottomInset());
                // For subScript 3 the shading runs upward, so y moves back by the full length; for
                // subScript 1 x moves back instead.
                if (s1 == 3) {
                    y -= length;
                }
            } else {
                y += outsideMargin + lineindex;
                if (frameBorder != null)
                    length -= (frameBorder.getLeftInset() + frameBorder.getRightInset());
                if (s1 == 1) {
                    x -= length;
                }
            }
            // Shading shorter than half a unit, for example after the insets are taken off, is
            // skipped.
            if (length < 0.5D) {
                return;
            }

            // The seventh argument is true only for vertical text whose alignment low nibble is 3.
            graphics2.drawShading(x, y, length, verticalSpace, fillStyle.fillType, vText, vText && FontUtils.lowNibble(alignment) == 3, runProps, imgType, insideMargin);

            // This is the same split at the cached offset as in drawDecoration, but without a gap
            // between the two parts.
            if ((fillStyle.fillType & 0x20) != 0) {
                float gcw = 0.0F;
                long offset = getLongArrayCache()[0];
                if (offset < 0L)
                    return;
                if (run != null && run.getIndex() == 0) {
                    DocumentModel doc = run.getDocument();
                    long startPos = run.getStartOffset(doc);
                    if (offset >= run.getEndOffset(doc)) {
                        graphics2.drawUnderlinePart(x, y, length, verticalSpace, fillStyle.fillType, false, vText, insideMargin, true);
                    } else {
                        long len = offset - startPos;

                        if (len > 0L) {
                            String text = doc.getText(startPos, len);
                            int offset_ = 0;
                            if (text != null) {
                                for (offset_ = 0; offset_ < text.length(); offset_++) {
                                    gcw += fontSet.charWidth(text.charAt(offset_), fillStyle, false, 0);
                                }
                            }
                            if (gcw > 0.0F) {
                                graphics2.drawUnderlinePart(x, y, gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, true);
                            }
                        }
                        if (vText) {
                            graphics2.drawUnderlinePart(x, y + gcw, length - gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, false);
                        } else
                            graphics2.drawUnderlinePart(x + gcw, y, length - gcw, verticalSpace, fillStyle.fillType, false, vText, insideMargin, false);
                    }
                }
            }
        }
    }

    /**
     * 对从 {@code startRun} 到 {@code endRun} 的各个 run 计算 {@link #nodeExtent}，
     * 并合并为一个值：{@code isVertical ^ graphicsMode} 时取最小值，否则取最大值。
     *
     * @param startRun     起始 run
     * @param endRun       结束 run（包含在内）
     * @param compNode     布局节点
     * @param compChild    字符样式
     * @param composite    段落样式
     * @param shape        图形样式
     * @param isVertical   排版(横/纵)
     * @param subScript    对齐模式
     * @param graphicsMode 为 true 时取负值
     * @return 合并后的极值
     */
    public static float computeExtent(CellRef startRun,
                                      CellRef endRun,
                                      LayoutNode compNode,
                                      CharStyle compChild,
                                      ParaStyle composite,
                                      ShapeStyle shape,
                                      boolean isVertical,
                                      byte subScript,
                                      boolean graphicsMode) {
        boolean isExt = isVertical ^ graphicsMode;
        float min = nodeExtent(startRun, compNode, compChild, composite, shape, isVertical, subScript, graphicsMode);
        // endRun is included and must be reachable from startRun through getNext. When startRun
        // equals endRun, only startRun is measured.
        for (CellRef run = startRun; run != endRun; ) {
            run = (CellRef) run.getNext();
            float min2 = nodeExtent(run, compNode, compChild, composite, shape, isVertical, subScript, graphicsMode);
            // Values are combined with the same rule as in nodeExtent: minimum when isVertical
            // differs from graphicsMode, otherwise FontUtils.pickMax.
            if (isExt) {
                min = Math.min(min, min2);
                continue;
            }
            min = FontUtils.pickMax(min, min2);
        }


        return min;
    }

    /**
     * 计算单个 run 的字体极值。
     *
     * <p>分两路走：属性位 26 置位时交由 {@link TextRun7#getMinWidth}；
     * 否则对属性位中标出的各组字体取值，{@code isVertical ^ graphicsMode}
     * 时取最小值，否则取最大值。</p>
     *
     * @param run          文本运行
     * @param compNode     布局节点
     * @param child        字符样式
     * @param composite    段落样式
     * @param shape        图形样式
     * @param isVertical   排版(横/纵)
     * @param subScript    对齐模式
     * @param graphicsMode 为 true 时取负值
     * @return 极值
     */
    public static float nodeExtent(CellRef run,
                                   LayoutNode compNode,
                                   CharStyle child,
                                   ParaStyle composite,
                                   ShapeStyle shape,
                                   boolean isVertical,
                                   byte subScript,
                                   boolean graphicsMode) {
        int p = run.getProps();
        // When bit 26 is set, the run is cast to TextRun7 and the font groups are not examined.
        if (FontLayoutUtil.testBit(p, (byte) 26))
            return ((TextRun7) run).getMinWidth(compNode, child, composite, shape, isVertical, subScript);
        // TextRun4 runs take their metrics from the shared group cache; other runs use their own
        // metrics.
        CompositeFontMetrics fontSet = (run instanceof TextRun4) ? FontCache.getGroupFontMetrics(((TextRun4) run).getFontGroup()) : run.getFontMetrics();

        // The start value is +infinity when taking a minimum and -infinity otherwise, so with no
        // group bit set that infinity is returned.
        float min = Float.POSITIVE_INFINITY;
        boolean isExt = isVertical ^ graphicsMode;
        if (!isExt) {
            min = Float.NEGATIVE_INFINITY;
        }
        // Bits 0 to 4 select the cjk, roman, eudc, fallback and extended fonts. Each selected
        // extent is negated when graphicsMode is true.
        if (FontLayoutUtil.testFlagAt(p, (byte) 0))
            if (isExt) {
                min = Math.min(min,
                        graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p)
                                : FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.pickMax(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.cjk, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 1))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.pickMax(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.roman, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 2))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.pickMax(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.eudc, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 3))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.pickMax(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.fallback, 0, subScript, FillStyle.DEFAULT, p));
            }
        if (FontLayoutUtil.testFlagAt(p, (byte) 4))
            if (isExt) {
                min = Math.min(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p));
            } else {
                min = FontUtils.pickMax(min, graphicsMode ? -FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p)
                        : FontFeatureUtil.glyphExtent(fontSet.extended, 0, subScript, FillStyle.DEFAULT, p));
            }
        return min;
    }

}
