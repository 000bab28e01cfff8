package app.text.layout3;

import app.api.doc.content.CellRef;
import app.api.doc.content.DocumentModel;
import app.api.doc.node.GroupNode;
import app.attrs.RowSpanElement;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.editor.input.DocumentViewUtils;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.StrokeUtil;
import emo.doors.Document2;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;

public class CellBorder extends BaseLayout implements GroupNode, Anchor {

    private float anchorPos;
    private boolean clipToPage;
    private int pageIndex;

    private static Anchor defaultHandler;

    private boolean dirty = false;
    protected float bottomEdge;
    protected float left;
    protected float spacingLeft;
    protected float leftGap;

    /**
     * Get the current render state from the page layout view.
     */
    public CharStyle getState() {
        return ((PageLayoutView) getView()).renderState;
    }

    /**
     * Returns the grid mode of the document; mode 3 resolves to 1 or 2,
     * alternating by index.
     */
    public int resolveStyle(DocumentModel doc) {
        AttrStyleManager styles = (AttrStyleManager) doc.getStyles();
        int docType = doc.getType();
        // Document types 1 and 3 never get a grid.
        if (docType == 1 || docType == 3) {
            return 0;
        }
        // A mode of 0 disables the grid. Modes 1 and 2 are returned unchanged.
        int style = ((WpDocument) doc).getGridSettings().getMode();
        if (style == 0) {
            return 0;
        }
        if (style == 3) {
            // For mode 3, only cells in a table alternate. Odd indexes get 2 and even ones get 1,
            // and any non-table cell gets 1.
            boolean isSpreadsheet = styles.isInTable((CellRef) doc) || styles.getTableKind((CellRef) doc) == 1;
            if (isSpreadsheet && (getIndex() % 2 == 1)) {
                style = 2;
            } else {
                style = 1;
            }
        }
        return style;
    }

    /**
     * Draw the light gray grid lines. The text flow decides which spacing
     * runs along which axis.
     */
    protected void drawGridLines(FontConfig g, float scale,
                                  DocumentModel doc) {
        if (attrs == null) return;
        int[] merged = (int[]) ((RowSpanElement) attrs).getExtra(1);
        // A cell with nonzero ruler marks skips the gray grid; drawRulerMarks handles that cell
        // instead.
        if (merged != null && merged[0] != 0) return;

        // Owners of object type 47 never get grid lines.
        if (this.getOwner() != null && this.getOwner().getObjectType() == 47) {
            return;
        }

        CharStyle rs = ((PageLayoutView) getView()).renderState;

        // Check grid-line visibility flags from document settings
        boolean hGridVisible = false;
        boolean vGridVisible = false;
        Document2 docSvr = doc.getContext().getDocument();
        // Each direction is shown only when the view setting is on and its line count is positive.
        if (docSvr != null && docSvr.getWtDocument().getViewSettings().isGridVisible()) {
            hGridVisible = rs.alignment > 0;
            vGridVisible = rs.verticalAlign > 0;
        }
        // A nonzero baseline, or no visible direction, suppresses the grid entirely.
        if (rs.baseline != 0 || (!hGridVisible && !vGridVisible)) return;

        byte textFlow = (byte) doc.getStyles().getTextFlow(
                (RowSpanElement) attrs);

        float startX = 0, startY = 0, endX, endY;
        float spacingX = 0, spacingY = 0;

        // The insets narrow the grid only when justified; otherwise they are zero.
        float leftEdge   = this.spacingLeft;
        float rightEdge  = this.bottomEdge;
        float topEdge    = this.left;
        float bottomEdge = this.leftGap;
        if (!rs.justified) {
            leftEdge   = 0;
            rightEdge  = 0;
            topEdge    = 0;
            bottomEdge = 0;
        }
        switch (textFlow) {
            case 0:
            case 4:
            {
                if (hGridVisible) {
                    spacingY = rs.firstLineIndent * rs.alignment;
                    startY = rs.justified ? leftEdge : rs.letterSpacing;
                    // This snaps startY onto the grid so that it is the first line at or below
                    // leftEdge. For example, with startY 13, leftEdge 0 and spacing 5, pos steps
                    // 8, 3, -2 and startY becomes 3.
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                if (vGridVisible) {
                    spacingX = rs.rightIndent * rs.verticalAlign;
                    startX = rs.justified ? topEdge : rs.wordSpacing;
                    // This snaps startX onto the grid in the same way, so it is the first line at
                    // or after topEdge.
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                break;
            }
            case 1:
            case 3:
            case 5:
            {
                // spacingX is set here even when hGridVisible is false. The vertical pass then
                // tests it against the 4.5 pixel threshold.
                spacingX = rs.firstLineIndent * rs.alignment;
                if (hGridVisible) {
                    // In flows 1, 3 and 5 the start is measured back from the right side of the
                    // cell, not from the left inset.
                    startX = rs.justified ? getWidth() - bottomEdge : getWidth() - rs.wordSpacing;
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                if (vGridVisible) {
                    spacingY = rs.rightIndent * rs.verticalAlign;
                    startY = rs.justified ? leftEdge : rs.letterSpacing;
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                break;
            }
            case 2:
            case 7:
            {
                if (hGridVisible) {
                    spacingX = rs.firstLineIndent * rs.alignment;
                    startX = rs.justified ? topEdge : rs.wordSpacing;
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                if (vGridVisible) {
                    spacingY = rs.rightIndent * rs.verticalAlign;
                    // In flows 2 and 7 the start is measured up from the bottom of the cell, not
                    // from the top inset.
                    startY = rs.justified ? getHeight() - rightEdge : getHeight() - rs.letterSpacing;
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                break;
            }
            default:
                break;
        }

        Color oldColor = g.getColor();
        g.setColor(Color.LIGHT_GRAY);

        endX = getWidth() - bottomEdge;
        // With clipToPage the grid ends at anchorPos past the top inset instead of at the cell
        // bottom.
        endY = this.clipToPage
                ? (leftEdge + this.anchorPos)
                : (getHeight() - rightEdge);

        // Horizontal lines are drawn only when their on-screen spacing is over 4 pixels, so
        // zoomed-out views are not flooded with lines. A spacing of zero also skips the loop.
        if (spacingY * scale > 4.0) {
            // The +1 and -2 keep each line inside the inset box in device pixels.
            int ix = (int) (topEdge * scale) + 1;
            int ex = (int) (endX * scale) - 2;
            int py = (int) (startY * scale);
            Rectangle cr = g.getClipBounds();
            // Lines above the clip top are stepped over without drawing. The loop stops at the
            // clip bottom, so only lines in the visible band are drawn.
            while (startY <= endY) {
                if (py <= cr.y) {
                    startY += spacingY;
                    py = (int) (startY * scale);
                } else if (py >= cr.y + cr.height) {
                    break;
                } else {
                    g.drawLine(ix, py, ex, py);
                    startY += spacingY;
                    py = (int) (startY * scale);
                }
            }
        }
        // The threshold is 4.5 pixels here but 4 for horizontal lines, so at the boundary zoom
        // only one direction may draw.
        if (spacingX * scale >= 4.5) {
            int px = (int) (startX * scale);
            int iy = (int) (leftEdge * scale) + 1;
            int ey = (int) (endY * scale) - 2;
            Rectangle cr = g.getClipBounds();
            while (startX <= endX) {
                if (px <= cr.x) {
                    startX += spacingX;
                    px = (int) (startX * scale);
                } else if (px >= cr.x + cr.width) {
                    break;
                } else {
                    g.drawLine(px, iy, px, ey);
                    startX += spacingX;
                    px = (int) (startX * scale);
                }
            }
        }
        // The previous color is restored so that the caller's painting is not tinted gray.
        g.setColor(oldColor);
    }

    /**
     * Draw ruler marks for a table cell.
     *
     * @param g     the graphics context
     * @param scale the current zoom scale
     */
    private void drawRulerMarks(FontConfig g, float scale) {
        int[] extraMarks = (int[]) ((RowSpanElement) attrs).getExtra(1);
        if (extraMarks == null || extraMarks[0] == 0) return;

        // 获取基本数据
        int m0 = extraMarks[0]; // marksflag: 1=框标记, 2=轴线标记
        int m1 = extraMarks[1]; // marksnum

        Color markColor;
        // This sentinel value selects the window font color instead of an RGB conversion.
        if (extraMarks[2] == -2147483647) {
            markColor = UIConstants.WINDOW_FONTCOLOR;
        } else {
            markColor = ColorUtil.toColor(extraMarks[2]);
        }
        int drawStyle = extraMarks[3];

        Color oldColor = g.getColor();
        g.setColor(markColor);

        // 保存原始Stroke
        Stroke oldStroke = g.getStroke();
        // When the default-font check passes, the stroke width scales with zoom and is never below
        // 1 pixel. Otherwise it is fixed at 1.
        g.setStroke(StrokeUtil.createStroke(0, DocumentViewUtils.shouldUseDefaultFont(g, this)
                ? Math.max(Math.round(1.0F * scale), 1) : 1, null));

        int i0, i1;
        float x0 = this.left * scale, y0 = this.spacingLeft * scale;
        float x1 = (this.width - this.leftGap) * scale, y1 = (this.height - this.bottomEdge) * scale;
        float startX, startY, endX, endY;
        float step1, step2;

        // 判断是否垂直文本流方向
        boolean isVertFlow = (this.direction == 0 || this.direction == 1);

        if (m0 == 1) {
            // 1. 框标记
            // 绘制外框
            g.drawRect((int)x0, (int)y0, (int)(x1-x0+ 0.5), (int)(y1-y0+ 0.5));

            // 根据标记数量设置细分
            int step1Num, step2Num;
            // The m1 values 2 and 4 both give 20 by 20. Any other unlisted value gives 20 by 25.
            if (m1 == 0) {
                step1Num = 10;
                step2Num = 20;
            } else if (m1 == 1) {
                step1Num = 15;
                step2Num = 20;
            } else if (m1 != 2 && m1 != 4) {
                step1Num = 20;
                step2Num = 25;
            } else {
                step1Num = 20;
                step2Num = 20;
            }
            step1 = isVertFlow ? ((y1 - y0) / step1Num) : ((x1 - x0) / step1Num);
            step2 = isVertFlow ? ((x1 - x0) / step2Num) : ((y1 - y0) / step2Num);

            // mm is the gap trimmed from each side of a row so that rows are separated. For
            // example, with a height of 200 over 10 rows and a width of 100 over 20 columns, step1
            // is 20 and step2 is 5, so mm is 7.5.
            float mm = 0f;
            if(step2 < step1){
                mm = (step1 - step2) / 2;
            }
            // 保证刻度最小线程宽度
            if(mm < 2 * scale){
                mm = 2 * scale;
            }
            // 起始位置根据方向调整
            startX = isVertFlow ? x0 : y0;
            startY = isVertFlow ? y0 : x0;
            endX = isVertFlow ? x1 : y1;

            Rectangle cr = g.getClipBounds();

            float clipStart = isVertFlow ? cr.y : cr.x;
            float clipEnd = isVertFlow ? (cr.y + cr.height) : (cr.x + cr.width);

            for (i0 = 0; i0 < step1Num; i0++, startY += step1) {
                // 在裁剪范围内才绘制
                float currentY = startY;
                // A row whose top line would fall past the clip end stops the loop. A row that
                // ends before the clip start is skipped.
                if (currentY + mm > clipEnd) break;
                if (currentY + step1 - mm < clipStart) continue;

                if (isVertFlow) {
                    // 垂直文本：画两条线，然后在两线之间画网格线
                    g.drawLine((int)startX, (int)(currentY + mm), (int)endX, (int)(currentY + mm));
                    g.drawLine((int)startX, (int)(currentY + step1 - mm), (int)endX, (int)(currentY + step1 - mm));

                    // 在两条线之间画中间刻度
                    float gridX = startX + step2;
                    // The inner ticks start at index 1, so the outer frame supplies the first and
                    // last dividers.
                    for(i1 = 1; i1 < step2Num; i1++, gridX += step2){
                        g.drawLine((int)gridX, (int)(currentY + mm), (int)gridX, (int)(currentY + step1 - mm));
                    }
                } else {
                    // 水平文本：画两条线
                    g.drawLine((int)(currentY + mm), (int)startX, (int)(currentY + mm), (int)endX);
                    g.drawLine((int)(currentY + step1 - mm), (int)startX, (int)(currentY + step1 - mm), (int)endX);

                    // 在两条线之间画中间刻度
                    float gridY = startX + step2;
                    for(i1 = 1; i1 < step2Num; i1++, gridY += step2){
                        g.drawLine((int)(currentY + mm), (int)gridY, (int)(currentY + step1 - mm), (int)gridY);
                    }
                }
            }
        }
        else if (m0 == 2) {
            // 2. 轴线标记
            int step1Num;
            if (m1 == 0) {
                step1Num = 10;
            } else if (m1 == 1) {
                step1Num = 15;
            } else if (m1 == 2) {
                step1Num = 20;
            } else {
                step1Num = 24;
            }

            // 起始线位置根据方向调整
            float lineStart = isVertFlow ? x0 : y0;
            float lineEnd = isVertFlow ? x1 : y1;

            if (isVertFlow) {
                // 垂直文本：上下两边各画两条水平线
                g.drawLine((int)lineStart, (int)y0, (int)lineEnd, (int)y0);
                // Each side gets a second rule 5*scale outside the cell: above the top and below
                // the bottom, or left and right of the sides.
                g.drawLine((int)lineStart, (int)(y0 - 5 * scale), (int)lineEnd, (int)(y0 - 5 * scale));
                g.drawLine((int) lineStart, (int) (y1), (int) lineEnd, (int) (y1));
                g.drawLine((int) lineStart, (int) (y1 + 5 * scale), (int) lineEnd, (int) (y1 + 5 * scale));
            } else {
                // 水平文本：左右两边各画两条垂直线
                g.drawLine((int)x0, (int)lineStart, (int)x0, (int)lineEnd);
                g.drawLine((int)(x0 - 5 * scale), (int)lineStart, (int)(x0 - 5 * scale), (int)lineEnd);
                g.drawLine((int) (x1), (int) lineStart, (int) (x1), (int) lineEnd);
                g.drawLine((int) (x1 + 5 * scale), (int) lineStart, (int) (x1 + 5 * scale), (int) lineEnd);
            }

            // 计算每个标记的位置
            step1 = isVertFlow ? ((y1 - y0) / step1Num) : ((x1 - x0) / step1Num);
            // The first mark sits one step in, and the loop runs to step1Num-1, so the cell edges
            // get no mark.
            float markPos = (isVertFlow ? y0 : x0) + step1;

            Rectangle clipRect = g.getClipBounds();
            float clipStart = isVertFlow ? clipRect.y : clipRect.x;
            float clipEnd = isVertFlow ? (clipRect.y + clipRect.height) : (clipRect.x + clipRect.width);

            // drawStyle 0 draws one line per mark. Any other value draws a pair spaced mmStart on
            // either side.
            if (drawStyle == 0) {
                // 每个标记画一条线
                for (i0 = 1; i0 < step1Num; i0++, markPos += step1)
                {
                    if (markPos < clipStart) {
                        continue;
                    }
                    if (markPos > clipEnd) {
                        break;  // 超出裁剪区域，直接退出
                    }

                    if (isVertFlow) {
                        g.drawLine((int)lineStart, (int)markPos, (int)lineEnd, (int)markPos);
                    } else {
                        g.drawLine((int)markPos, (int)lineStart, (int)markPos, (int)lineEnd);
                    }
                }
            } else {
                // 每个标记画两条线
                float mmStart = DocumentViewUtils.shouldUseDefaultFont(g, this)
                        ? Math.max(Math.round(2 * scale), 2) : 2;
                for (i0 = 1; i0 < step1Num; i0++, markPos += step1)
                {
                    // 在裁剪范围内才绘制
                    if (markPos - mmStart > clipEnd) break;
                    if (markPos + mmStart < clipStart) continue;

                    if (isVertFlow) {
                        // 垂直文本：画水平短线
                        g.drawLine((int)x0, (int)(markPos - mmStart), (int)x1, (int)(markPos - mmStart));
                        g.drawLine((int)x0, (int)(markPos + mmStart), (int)x1, (int)(markPos + mmStart));
                    } else {
                        // 水平文本：画垂直短线
                        g.drawLine((int) (markPos - mmStart), (int) y0, (int) (markPos - mmStart), (int) y1);
                        g.drawLine((int) (markPos + mmStart), (int) y0, (int) (markPos + mmStart), (int) y1);
                    }
                }
            }
        }
        else if (m0 == 3)
        {
            // 3. 五等分线标记
            endX = x1;
            endY = y1;

            int step1Num;
            // Mode 3 always divides the cell width, whatever the flow direction.
            if(m1 == 0)
                step1Num = 12;
            else
                step1Num = 18;

            step1 = (endX - x0) / step1Num;
            startX = x0 + step1;
            startY = y0;

            Rectangle cr = g.getClipBounds();
            float clipStart = cr.x;
            float clipEnd = cr.x + cr.width;

            // startX is the right edge of each division, so the clip checks test the division's
            // span.
            for(i0 = 1; i0 <= step1Num; i0++, startX += step1)
            {
                if (startX < clipStart) continue;
                if (startX - step1 > clipEnd) break;

                // Five lines are drawn per division, clustered near its middle. For example, with
                // step1 20 the centre is 9.8 before the right edge, and the lines sit at offsets
                // -5.2, -2.6, 0, 2.6 and 5.2 from it.
                float firstMove = startX - step1 * 0.49f;
                float secondMove = step1 * 0.26f;
                g.drawLine((int)(firstMove - secondMove), (int)startY, (int)(firstMove - secondMove), (int)endY);
                g.drawLine((int)(firstMove + secondMove), (int)startY, (int)(firstMove + secondMove), (int)endY);
                g.drawLine((int)(firstMove - secondMove / 2f), (int)startY, (int)(firstMove - secondMove / 2f), (int)endY);
                g.drawLine((int)(firstMove + secondMove / 2f), (int)startY, (int)(firstMove + secondMove / 2f), (int)endY);
                g.drawLine((int)firstMove, (int)startY, (int)firstMove, (int)endY);
            }
        }

        // 恢复原始Stroke
        g.setStroke(oldStroke);
        // Both stroke and color are restored, so later painting with the shared context is
        // unaffected.
        g.setColor(oldColor);
    }
}
