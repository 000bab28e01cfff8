/*
 * Lays out, paints and edits one chart title, reading and writing all of its settings as CommonKit
 * entries keyed by the chart, the record code 786432 and titleIndex. computePreferredSize measures
 * the title's text and stores a preferred size or size ratios, which draw then clamps inside the
 * chart before painting a frame, a fill and the text. The text comes either from a plain TextLeaf
 * or from an editor-type JalsaLioData object. onMouse starts in-place editing and setSelected ends
 * it, writing text, font and position back to the document, while onStateChange re-centres the
 * editor box as the text changes. The fields width2/height2, text, cachedEditor and the saved*
 * bounds are shared between these steps, so computePreferredSize must run before draw can use its
 * simple text path, and setTitleIndex must be set before any document access.
 */
package emo.chart.control;

import game.commonkit.CellAttributes3;
import app.jalsalio.JalsaLioData;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.DoorObject;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ValueResolver;

import g.a9.attr.TextAttributeReader;
import app.editor.input.SelectionUtil;
import g.api.chart.BorderSettings;
import g.api.chart.ElementProperties;
import g.api.chart.LabelStyle;
import app.model.attr.AttributeSink;
import app.text.attrs.FontAttributes;
import app.chart.edit.ChartEditAction;
import app.chart.data.ChartUtil;
import g.chart.paint.ChartPainter;
import chart.render.ChartColors;
import app.chart.props.LineStyle;
import g.chart.style.TitleStyle;
import app.slide.view.EditMediator;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.chart.style2.CharacterStyle;
import app.fill2.ObjectTaskPane;
import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.StyleSettings;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import g.text.render.FillStyle;
import g.text.render.TextBox;
import g.text.render.TextPainter;
import g.text.view.EditorMetrics;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import sheet.edit.UndoManager2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import vba.office.Utilities;

/**
 * Implements StateListener so the in-place editor registered in onMouse can call onStateChange on
 * every text change, and ElementProperties for the accessor methods near the end of the class.
 */
public class ChartTitle extends ChartElement implements StateListener,
        ElementProperties {
    /**
     * Selects which title's entries are read under record 786432. 0 is the main title: it gets its
     * own default placement, font target 7, and no auxiliary-handle depth offsets. Other values
     * add getAuxHandles offsets, and -1 makes getDoorsObject return null.
     */
    private int titleIndex; // 标题索引
    /**
     * True from onMouse until setSelected or setEditing(false). isMovable and isTextEditing return
     * it, and while it is set draw paints only the frame behind the editor.
     */
    private boolean editing; // 标题编辑状态

    /**
     * Editor used during in-place editing. onMouse creates it for plain leaf titles, getEditor
     * falls back to it when the document object is not editor-type, and setSelected reassigns it
     * from getEditor.
     */
    private JalsaLioData activeEditor; // 文本编辑器
    /**
     * Display text fitted by computePreferredSize for plain leaf titles, with lines split by '\n'
     * and possibly ending in an ellipsis. Draw's simple path paints it line by line, and
     * collectTextRuns reports it.
     */
    private String text; // 标题显示文本
    /**
     * Maximum layout width in pixels before chart scaling. For title 0 computePreferredSize resets
     * it to 80% of the chart width on each call; other titles keep what setTitleWidth stored.
     */
    private int width2; // 文本最大宽度
    /**
     * Maximum layout height in pixels before scaling. For title 0 it is reset to 40% of the chart
     * height, otherwise it comes from setTitleHeight; it caps both line fitting and preferred
     * height.
     */
    private int height2; // 文本最大高度
    /**
     * Renderer obtained from chart.attachRendererA(null) and reused to lay out and paint rotated,
     * vertical or non-centred leaf titles, and set up for vertical editor-type titles.
     */
    private JalsaLioData cachedEditor; // 存储文本编辑器
    /**
     * Created lazily by getTextStyle and refilled from the document on each call, so every caller
     * receives the same instance.
     */
    private TitleStyle textStyle; // 标题文本样式
    /**
     * Created lazily by getBorderSettings and refilled on each call; release clears its color and
     * drops it.
     */
    private LineStyle borderSettings; // 边框设置

    /**
     * savedX..savedHeight hold the editor bounds last applied by onStateChange. A savedX of 0
     * means no bounds have been captured yet, which is why onMouse resets it to 0 before editing
     * starts.
     */
    private int savedX;
    private int savedY;
    private int savedWidth;
    private int savedHeight;

    /**
     * titleIndex keeps its default of 0, so a new instance behaves as the main title until
     * setTitleIndex is called.
     */
    public ChartTitle(ChartControl chart) {
        super(chart);
    }

    /**
     * 更新标题编辑器区域大小。
     */
    public void updateEditorBounds() {
        // Measuring first also refreshes width2/height2 for the main title, and its result centres
        // the title below.
        Dimension d = computePreferredSize();
        // Both scale values at -1 mean no stored relative position. The main title is then placed
        // at horizontal centre, 8 px from the top: a 500 px chart and a 200 px preferred width
        // give 250 - 100 = 150.
        if ((titleIndex == 0)
                && (this.getScaleX() == -1f && this.getScaleY() == -1f)) {
            this.setWidth(chart.getWidthPixels() / 2 - d.width / 2);
            this.setHeight(8);
            this.setPreferredWidth(d.width);
            this.setPreferredHeight(d.height);
        }

        // The editor is resized only while editing (isMovable) and only if one was created.
        if (isMovable() && activeEditor != null) {
            int width = this.getViewWidth();
            int height = this.getViewHeight();
            // Non-main titles sit inside the plot area, so the auxiliary handles' depth offsets
            // are added to get chart coordinates, the same adjustment that onMouse makes.
            if (titleIndex != 0) {
                width += chart.getAuxHandles().getDepthX();
                height += chart.getAuxHandles().getDepthY();
            }
            // A negative position is pulled to 3 px so the editor never starts off the chart.
            if (width < 0)
                width = 3;
            if (height < 0)
                height = 3;
            // The limits are scaled per axis: width2 by getScale and height2 by getRotationAngle,
            // the same horizontal/vertical pair used by the other layout calls in this class.
            activeEditor.resetSize(width, height, width2 * chart.getScale(),
                    height2 * chart.getRotationAngle(), chart.getScale());
        }
    }

    /**
     * 获得标题编辑器控件首选大小。
     */
    public Dimension computePreferredSize() {
        // Example: a 500 x 300 px chart gives the main title limits of 400 x 120 px.
        if (titleIndex == 0) {
            width2 = (int) (chart.getWidthPixels() * 0.8);
            height2 = (int) (chart.getHeightPixels() * 0.4);
        }
        // Padding is the value getPadding returns; a negative value counts as none.
        int padding = this.getPadding();
        if (padding < 0)
            padding = 0;
        // Any exception during measurement is swallowed. The preferred size or ratios then keep
        // their previous values, and only the clamping after the try block runs.
        try {
            DoorObject temp = getDoorsObject();
            float[] size = new float[2];
            // Editor-type titles (object type 3670016) are measured through their own JalsaLioData
            // layout.
            if (temp != null
                    && temp.getDoorsObjectType() == 3670016) {
                // Vertical text sets writing direction 1 as the trailing style. This also
                // refreshes cachedEditor, which draw uses for leaf titles.
                if (this.isVertical()) {
                    cachedEditor = chart.attachRendererA(null);
                    TextEditor te = ((JalsaLioData) temp).getEditor();
                    ((JalsaLioData) temp)
                            .setTrailingStyle(buildDirectionLayout(te, 1));
                } else {
                    JalsaLioData holder = (JalsaLioData) temp;
                    // Layout mode 0 is tried first. If it throws and the span starts at offset 0
                    // with a non-negative length, the alignment styles are rebuilt from the title
                    // settings and the mode is set again.
                    try {
                        holder.setLayoutMode(0);
                    } catch (Exception e) {
                        TextEditor te = ((JalsaLioData) temp).getEditor();
                        if (holder.getStartOffset() == 0L
                                && holder.getEndOffset() >= holder.getStartOffset()) {
                            holder.setLeadingStyle(buildStartTextLayout(te));
                            holder.setTrailingStyle(buildEndTextLayout(te));
                            holder.setLayoutMode(0);
                        }
                    }
                }
                // 角度
                if (((JalsaLioData) temp).getStyleSettings() != null) {
                    ((StyleSettings) ((JalsaLioData) temp)
                            .getStyleSettings()).setRotation(Math
                            .toRadians(this.getRotationDegrees()));
                }
                // computeSize returns {width, height} of the laid-out text within the unscaled
                // limits.
                size = ((JalsaLioData) temp).computeSize(width2,
                        height2);
                // On retina scale both dimensions shrink by 0.78125, so a 200 px wide text reports
                // 156.25.
                if (chart.isRetinaScale()) {
                    size[0] *= 0.78125F;
                    size[1] *= 0.78125F;
                }
                // With zoom enabled the size is multiplied by the zoom scale, or by 1 when the
                // zoom is ignored.
                if (chart.isZoomEnabled()) {
                    float ss = chart.getZoomScale();
                    if (chart.isZoomIgnored())
                        ss = 1f;
                    size[0] *= ss;
                    size[1] *= ss;
                }
            } else if (temp != null) {
                // Plain-text path. temp2 is the chart's shared TextLeaf from getTransform, loaded
                // with this title's unscaled font and text so that measuring does not alter the
                // stored leaf.
                TextLeaf tl = (TextLeaf) temp;
                // Reads sub-field 26 as a whole; -1 sends the title down the simple wrapping path
                // whatever its rotation.
                int angle = CommonKit.read(chart.document, chart.chartIndex, 786432, titleIndex, 26);
                TextLeaf temp2 = chart.getTransform();
                int fontIndex = getFontIndex(true);
                temp2.attachLevel(fontIndex, chart.document);
                temp2.setText(tl.getText().toCharArray());
                // A renderer is needed when the title is rotated, vertical, or not horizontally
                // aligned with value 1; otherwise text is wrapped by hand below.
                if (angle != -1
                        && (getRotationDegrees() != 0
                        || this.isVertical() || getHorizontalAlignment() != 1)) {
                    cachedEditor = chart.attachRendererA(null);
                    // The first layout uses unscaled limits to get the size and the formatted
                    // text. It is then redone with the font scaled by the smaller of getScale and
                    // getRotationAngle and with scaled limits, so draw paints the zoomed layout.
                    // For example, 1.25 and 1.0 give a font scaled by 1.0.
                    cachedEditor.layoutText(temp2, width2, height2,
                            Math.toRadians(getRotationDegrees()), false);
                    if (this.isVertical()) {
                        TextEditor te = cachedEditor.getEditor();
                        cachedEditor.setTrailingStyle(buildDirectionLayout(te, 1));
                    } else {
                        cachedEditor.setLayoutMode(0);
                    }
                    size = cachedEditor.computeSize(width2, height2);
                    text = ChartPainter.formatText(tl.getText(),
                            cachedEditor.getScaleFactor());
                    float ss = chart.getScale();
                    float ra = chart.getRotationAngle();
                    fontIndex = this
                            .computeFontIndex(false, ss < ra ? ss : ra);
                    temp2.attachLevel(fontIndex, chart.document);
                    temp2.setText(((TextLeaf) temp).getText().toCharArray());
                    cachedEditor.layoutText(temp2, width2 * ss, height2 * ra,
                            Math.toRadians(getRotationDegrees()), false);

                } else {
                    // Manual path: wrap the text at the unscaled font, then cut lines that do not
                    // fit height2 and end the kept text with an ellipsis.
                    CompositeFontMetrics fm = ChartColors.getFontMetrics(fontIndex,
                            chart.document);
                    FillStyle style = ChartPainter.getRunStyle(StyleUtil.createStyledNode(
                            fontIndex, chart.document.getBinder()
                                    .getAttrTable(), ChartAccess.borderInfo));

                    CompositeFont font = (CompositeFont) fm.getFont();
                    // The ellipsis appended to cut text; its width w is measured once here and
                    // reused for the single-line case.
                    String s = "\u2026";
                    char chars[] = s.toCharArray();
                    FontUtils.fixChars(chars, 0, chars.length, 0);
                    float w = SelectionUtil
                            .measureChars(chars, 0, chars.length, fm, style,
                                    false, font.styleFlags);
                    // wrapText returns the wrapped block size and fitText produces the matching
                    // text with line breaks.
                    size = ChartPainter
                            .wrapText(temp2.getText().toCharArray(), style, fm,
                                    width2, height2, false, 0, font.styleFlags,
                                    true);
                    text = ChartPainter.fitText(temp2.getText(), size);
                    if (text != null) {
                        // count is the number of wrapped lines; the loop below walks them against
                        // height2.
                        int count = ObjectRenderUtil.splitString(text, '\n').length;
                        float lineHeight = fm.romanHeight(style);
                        // Superscript and subscript runs need taller lines: a line height of 18
                        // becomes 18 + 5 = 23.
                        if (style.index > 0) { // 上下标时增加行高
                            lineHeight += lineHeight / 3.6F;
                        }
                        lineHeight = lineHeight + Math.abs(style.shiftY);
                        // index tracks the position of the line break ending the last line that
                        // still fits.
                        int index = 0;
                        // Example: with lineHeight 16 and height2 48, i = 0 and i = 1 fit (16 and
                        // 32 < 48) and advance index to the second '\n'. At i = 2, 48 >= 48, so
                        // the text is cut there, two lines are kept, and the height becomes 2 * 16
                        // = 32.
                        for (int i = 0; i < count; i++) {
                            if ((int) ((i + 1) * lineHeight) >= height2
                                    && count > 1) {
                                if (index < 0) {
                                    index = text.indexOf("\r");
                                }
                                text = text.substring(0, index);
                                char[] data = text.toCharArray();
                                int start = 0, end = data.length;

                                // Trailing spaces and control characters (anything <= ' ') are
                                // dropped before the ellipsis so that it sits right after the last
                                // visible character.
                                while (start < end && data[end - 1] <= ' ') {
                                    end--;
                                }
                                if (start <= 0 && end >= data.length) {
                                    text = new String(data);
                                } else {
                                    text = new String(data).substring(start,
                                            end);
                                }
                                // The width is re-measured with the ellipsis included, and the
                                // height becomes the i kept lines.
                                if (text.length() != 0) {
                                    text += s;
                                    char[] test = text.toCharArray();
                                    FontUtils.fixChars(test, 0, test.length, 0);
                                    size[0] = SelectionUtil
                                            .measureChars(test, 0, test.length,
                                                    fm, style, false,
                                                    font.styleFlags);

                                    size[1] = i * lineHeight;
                                } else {
                                    size[0] = 10;
                                    size[1] = lineHeight;
                                }
                                break;
                            } else if ((int) ((i + 1) * lineHeight) >= height2
                                    && count == 1
                                    && !temp2.getText().equals(text)) {
                                // A single line that fitText shortened and that still hits the
                                // limit is cut at its first line break. The ellipsis width w is
                                // added to the measured width instead of re-measuring.
                                index = text.indexOf("\n");
                                if (index < 0) {
                                    index = text.indexOf("\r");
                                }
                                text = text.substring(0, index).trim();
                                if (text.length() != 0) {
                                    size[0] += w;
                                    size[1] = lineHeight;
                                    text += s;
                                } else {
                                    size[0] = 10;
                                    size[1] = lineHeight;
                                }
                            } else {
                                // The line fits, so index moves to the next line break after the
                                // current one.
                                index = text.indexOf("\n", index + 1);
                            }
                        }
                    }
                }

            }

            // Without stored ratios the size is kept in pixels; otherwise it is kept as a fraction
            // of the chart. For example, 150 + 4 + 1 = 155 px on a 500 px chart gives 0.31.
            if (getWidthRatio() == -1f && getHeightRatio() == -1f) {
                this.setPreferredWidth((int) size[0] + 4 + padding);
                this.setPreferredHeight((int) size[1] + 4 + padding);
            } else {
                this.setWidthRatio(((int) size[0] + 4 + padding) * 1f
                        / chart.getWidthPixels());
                this.setHeightRatio(((int) size[1] + 4 + padding) * 1f
                        / chart.getHeightPixels());
            }
        } catch (Exception e) {
        }

        // The preferred width never exceeds width2; in ratio mode the cap is stored as width2
        // divided by the chart width.
        int w = width2;
        if (this.getPreferredWidth() > w) {
            if (getWidthRatio() == -1f && getHeightRatio() == -1f) {
                this.setPreferredWidth(w);
            } else {
                this.setWidthRatio(w * 1f / chart.getWidthPixels());
            }
        }

        // The height is capped to height2 the same way.
        int h = height2;
        if (this.getPreferredHeight() > h) {
            if (getWidthRatio() == -1f && getHeightRatio() == -1f) {
                this.setPreferredHeight(h);
            } else {
                this.setHeightRatio(h * 1f / chart.getHeightPixels());
            }
        }
        // Built from the stored preferred size, so it reflects the clamping even when measurement
        // threw.
        return new Dimension(this.getPreferredWidth(), this.getPreferredHeight());
    }

    /**
     * Reads sub-field -153 of entry 27, the same field getBorderSettings reports as style. Callers
     * treat negative results as zero padding.
     */
    private int getPadding() {
        return CommonKit.read(chart.document, chart.chartIndex, 786432, titleIndex,
                27, -153);
    }

    /**
     * 绘制图表标题
     *
     * @param g        Graphics
     * @param printing 是否为打印输出
     * @param tint     颜色模式，为 0 时使用文本原有颜色
     * @param scaleX   水平缩放比例
     * @param scaleY   垂直缩放比例
     */
    @Override
    public void draw(Graphics g, boolean printing, int tint, float scaleX,
                     float scaleY) {
        // While editing, the editor paints the text, so only a frame behind the editor is drawn
        // and normal painting is skipped.
        if (editing) {
            // 编辑状态下只绘制编辑器所在区域的背景
            int anchor = getAnchorX();
            // n is the style-record value at the title's anchor and noBg is bit 2 of the title's
            // -187 value, the same bit isWrapText reports. Either one causes a frame to be drawn.
            int n = CommonKit.getStyleValue(chart.document, 268435479, anchor, -210);
            boolean noBg = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 786432, titleIndex,
                    -187), 2);
            if (n > 1 || noBg) {
                JalsaLioData holder = getEditor();
                if (holder != null) {
                    TextEditor te = holder.getEditor();
                    if (te != null) {
                        // The frame follows the editor's own geometry, extended 2 px above and
                        // below.
                        float x = te.getX();
                        float y = te.getY() - 2;
                        float width = te.getWidth();
                        float height = te.getHeight() + 4;
                        // Subtracting the depth offsets undoes the shift that onMouse and
                        // onStateChange add for non-main titles.
                        if (titleIndex != 0) {
                            x -= (float) chart.getAuxHandles().getDepthX();
                            y -= (float) chart.getAuxHandles().getDepthY();
                        }
                        // Example: x 50 and width 100 become 48 and 104. A zero x or zero width is
                        // left unchanged.
                        int margin = 2;
                        if (x != 0.0F) {
                            x -= (float) margin;
                        }
                        if (width != 0.0F) {
                            width += (float) (2 * margin);
                        }
                        ChartPainter.paintFrame(chart.document, -3, getAnchorX(), g,
                                x, y, width, height, -1, printing, tint, false);
                    }
                }
            }
            return;
        }

        // The style type is the top 16 bits of the first selected series' attribute; if nothing is
        // selected, a single slot holding 0 is used.
        int[] seriesIndexes = ChartUtil.selectIndices(chart.document,
                chart.chartIndex, true, false, false);
        if (seriesIndexes == null) {
            seriesIndexes = new int[1];
        }
        int pos = seriesIndexes[0];
        int styleType = CommonKit.getSeriesAttribute(chart.document, chart.chartIndex, pos) >> 16;
        // styleC is the same value for the other series selection, or -1 if that selection is
        // empty.
        int[] seriesIndexesC = ChartUtil.selectIndices(chart.document, chart.chartIndex, false, false, false);
        int styleC = -1;
        if (seriesIndexesC != null) {
            int posC = seriesIndexesC[0];
            styleC = CommonKit.getSeriesAttribute(chart.document, chart.chartIndex, posC) >> 16;
        }
        // Style types 3 and 6 hide titles 1 and 2. They also hide every non-main title when the
        // other selection shares that type or is empty.
        if ((this.titleIndex == 1 || this.titleIndex == 2) && (styleType == 3 || styleType == 6)) {
            return;
        }
        if ((styleType == 3 || styleType == 6) && (styleC != -1 && (styleC == 3 || styleC == 6) || styleC == -1) && this.titleIndex != 0) {
            return;
        }
        // Style type 7 hides titles 1 and 2, and every non-main title except 6 when the other
        // selection is also 7 or empty.
        if ((this.titleIndex == 1 || this.titleIndex == 2) && styleType == 7) {
            return;
        }
        if (styleType == 7 && (styleC != -1 && styleC == 7 || styleC == -1) && this.titleIndex != 0 && this.titleIndex != 6) {
            return;
        }

        // The paint and stroke are restored at the end and after the background steps, because the
        // frame and fill helpers change them.
        Paint oldPaint = ((Graphics2D) g).getPaint();
        Stroke oldStroke = ((Graphics2D) g).getStroke();
        // Position and size are clamped into the chart with a 3 px margin. For example, a 400 px
        // chart, width 150 and x 300 give 453 > 400, so x becomes 247.
        int x = getWidth3();
        int y = getHeight2();
        int width = getPreferredWidth();
        int height = getPreferredHeight();
        int scaleWidth = chart.getWidthPixels();
        int scaleHeight = chart.getHeightPixels();
        // For non-main titles the handle offsets are added before testing, so the title stays
        // inside the chart as a whole.
        if (titleIndex != 0) {
            AuxHandleSet handles = chart.getAuxHandles();
            int offsetX = handles.getWidth3();
            int offsetY = handles.getHeight2();
            if ((x + offsetX) < 0) {
                x = 3 - offsetX;
            }
            if ((y + offsetY) < 0) {
                y = 3 - offsetY;
            }
            if ((x + width + offsetX + 3) > scaleWidth) {
                x = scaleWidth - width - offsetX - 3;
            }
            if ((y + height + offsetY + 3) > scaleHeight) {
                y = scaleHeight - height - offsetY - 3;
            }
        } else {
            // The main title's bottom test omits the 3 px margin, but an overflow still moves it
            // to 3 px above the bottom.
            if (x < 0) {
                x = 3;
            }
            if (y < 0) {
                y = 3;
            }
            if ((x + width + 3) > scaleWidth) {
                x = scaleWidth - width - 3;
            }
            if ((y + height) > scaleHeight) {
                y = scaleHeight - height - 3;
            }
        }

        // 绘制背景、边框
        Graphics2D d2d = (Graphics2D) g;
        // When printing (except on OS type 1), coordinates are scaled by 72 / dpi; at 96 dpi that
        // is 0.75. The graphics is enlarged by 1 / 0.75 and the coordinate scales reduced by 0.75,
        // which keeps device positions unchanged.
        float scale = 1f;
        boolean reset = false;
        if (printing && UIConstants.OS != 1) {
            scale = 72.0F / EditorMetrics.dpi[0];
            reset = true;
        }
        float scaleX1 = scaleX;
        float scaleY1 = scaleY;

        int i = getAnchorX();
        int n = CommonKit.getStyleValue(chart.document, 268435479, i, -210);
        boolean noBg = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 786432, titleIndex,
                -187), 2);
        // The frame is drawn when the anchor style value exceeds 1 or bit 2 of -187 is set.
        if (n > 1 || noBg) {
            if (reset) {
                // The temporary scale must be undone after painting, or every later draw on this
                // Graphics would be enlarged.
                d2d.scale(1.0F / scale, 1.0F / scale);
                scaleX1 = scaleX * scale;
                scaleY1 = scaleY * scale;
            }

            // With bit 2 set, an outline of width 3 scaled by scaleX is stroked first (scaleX 2
            // gives 6), and then the frame is drawn at the same rectangle.
            if (noBg) {
                int w = 3;
                if (reset) {
                    w = (int) (w * scaleX * scale);
                } else {
                    w = (int) (w * scaleX);
                }
                float x2 = x * scaleX1, y2 = y * scaleY1;
                float w2 = width * scaleX1, h2 = height * scaleY1;
                ChartColors.scratchRect.setRect(x2, y2, w2, h2);
                ChartColors.strokeWithWidth(d2d,
                        ChartColors.scratchRect, 2, w, tint);
                ChartPainter.paintFrame(chart.document, -3, getAnchorX(), g,
                        x2, y2, w2, h2, -1, printing, tint, false);
            } else {
                // Otherwise the frame is drawn alone, offset by 1 px in both directions.
                ChartPainter.paintFrame(chart.document, -3, getAnchorX(), g,
                        x * scaleX1 + 1.0F, y * scaleY1 + 1.0F, width * scaleX1,
                        height * scaleY1, -1, printing, tint, false);
            }
            if (reset) {
                d2d.scale(scale, scale);
            }
        }
        // 绘制填充
        int j = getAnchorY();
        int n2 = CommonKit.getStyleValue(chart.document, 268435487, j, -155);
        boolean reset2 = ChartColors.needsScaling(chart.document, j, reset);
        float scaleX2 = scaleX;
        float scaleY2 = scaleY;
        if (n2 > 1 || noBg) {
            if (reset2) {
                d2d.scale(1.0F / scale, 1.0F / scale);
                scaleX2 = scaleX * scale;
                scaleY2 = scaleY * scale;
            }
            ChartColors.drawBorder(true, chart.document, -3, j, g,
                    x * scaleX2, y * scaleY2, width * scaleX2, height * scaleY2,
                    -1.0f, -1, null, -1, printing, tint, scaleX2);
            if (reset2) {
                d2d.scale(scale, scale);
            }
        }

        ((Graphics2D) g).setStroke(oldStroke);

        // Without a document object there is no text to paint, so only the background is drawn.
        DoorObject temp = getDoorsObject();
        if (temp == null)
            return;
        // lWidth is the same padding computePreferredSize adds, used here to inset the text.
        int lWidth = getPadding();
        if (lWidth < 0)
            lWidth = 0;
        // Plain-text titles (type 4325376) recompute position and size at the requested scale and
        // clamp them again in those view units.
        if (temp.getDoorsObjectType() == 4325376) {
            int x2 = getViewWidth(scaleX);
            int y2 = getViewHeight(scaleY);
            int width2 = getViewPreferredWidth(scaleX);
            int height2 = getViewPreferredHeight(scaleY);
            int scaleWidth2 = chart.scaleWidth(scaleX);
            int scaleHeight2 = chart.scaleHeight(scaleY);
            if (titleIndex != 0) {
                AuxHandleSet handles = chart.getAuxHandles();
                int offsetX = handles.getDepthX();
                int offsetY = handles.getDepthY();
                if ((x2 + offsetX) < 0) {
                    x2 = 3 - offsetX;
                }
                if ((y2 + offsetY) < 0) {
                    y2 = 3 - offsetY;
                }
                if ((x2 + width2 + offsetX + 3) > scaleWidth2) {
                    x2 = scaleWidth2 - width2 - offsetX - 3;
                }
                if ((y2 + height2 + offsetY + 3) > scaleHeight2) {
                    y2 = scaleHeight2 - height2 - offsetY - 3;
                }
            } else {
                if (x2 < 0) {
                    x2 = 3;
                }
                if (y2 < 0) {
                    y2 = 3;
                }
                if ((x2 + width2 + 3) > scaleWidth2) {
                    x2 = scaleWidth2 - width2 - 3;
                }
                if ((y2 + height2) > scaleHeight2) {
                    y2 = scaleHeight2 - height2 - 3;
                }
            }
            // Sub-field 26 read as a whole, as in computePreferredSize, to decide between simple
            // and renderer painting.
            int angle = CommonKit.read(chart.document, chart.chartIndex, 786432, titleIndex, 26);
            StyleUtil.createStyledNode(computeFontIndex(false, scaleX < scaleY ? scaleX : scaleY),
                    chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo);

            // The simple path needs the text fitted by computePreferredSize; when it is null, a
            // renderer path is used instead.
            if ((angle == -1
                    || (this.getRotationDegrees() == 0
                    && !this.isVertical() && this.getHorizontalAlignment() == 1))
                    && text != null) {
                // The font is scaled by the smaller of the two draw scales, so the text keeps its
                // proportions under uneven scaling.
                int fontIndex = computeFontIndex(false,
                        scaleX < scaleY ? scaleX : scaleY);

                CompositeFontMetrics fm = ChartColors.getFontMetrics(fontIndex,
                        chart.document);
                FontConfig fc = FontConfig
                        .fromGraphics((Graphics2D) g);
                // 修正x,width
                Shape clip = fc.getClip();
                int d = width2;
                // The clip is widened by one eighth of the line height plus 1 px so italic or
                // overhanging glyphs are not cut: a 16 px line adds 3 px.
                fc.clipRect(x2, y2, d + fm.getHeight() / 8 + 1, height2 + 1);

                CharacterStyle cStyle = StyleUtil.createStyledNode(fontIndex,
                        chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo);
                FillStyle style2 = ChartPainter.getRunStyle(cStyle);

                CompositeFont font = (CompositeFont) fm.getFont();

                fc.setFont(font, style2);

                // Tint 0 keeps the run's own foreground; any other tint, or a missing foreground,
                // paints black.
                if (tint == 0 && cStyle != null && cStyle.getForeground() != null) {
                    fc.setColor(cStyle.getForeground());
                } else { // 非原色输出时使用黑色
                    fc.setColor(Color.black);
                }

                // Example: a 200 px box with padding 2 leaves 196 px of usable line width.
                int stringWidth = d - 2 * lWidth;
                int lineHeight = fm.getHeight();
                int row = 0;
                int rowFlag = row != 0 ? 1 : 0;
                // Lines start 2 px per unit of vertical scale below the inset, except when the run
                // style mode is 2.
                float rotateHeight = 2.0F * scaleY;
                if (style2.mode == 2) {
                    rotateHeight = 0.0F;
                }
                String[] strings = ObjectRenderUtil.splitString(text, '\n');
                int count = strings.length;
                // row is 0 here, so each line is centred: a 96 px line in 196 px starts (196 - 96)
                // / 2 = 50 px after x2 + lWidth + 1. Longer lines are treated as full width.
                if (row == 0) {
                    // 逐行居中绘制
                    for (int i2 = 0; i2 < count; i2++) {
                        float stringlength = fm.stringWidth(strings[i2]);
                        if (stringlength > stringWidth) {
                            stringlength = stringWidth;
                        }
                        TextPainter.drawChars(strings[i2].toCharArray(),
                                x2 + lWidth + 1
                                        + (stringWidth - stringlength) / 2.0F,
                                y2 + lWidth + rotateHeight + i2
                                        * lineHeight, fc, fm,
                                null, (byte) 0, false, 0,
                                (byte) rowFlag, font.styleFlags | 0x200, 1.0F);
                    }
                } else {
                    for (int i2 = 0; i2 < count; i2++) {
                        float stringlength = 0;
                        char[] data = strings[i2].toCharArray();
                        FontUtils.fixChars(data, 0, data.length, 0);
                        for (char single : data) {
                            stringlength += fm.glyphWidth(single, style2,
                                    false, font.styleFlags);
                        }
                        TextPainter.drawChars(strings[i2].toCharArray(), x2
                                        + stringWidth - lWidth - 1
                                        - (stringWidth - stringlength) / 2.0F,
                                y2 + lWidth + rotateHeight + i2
                                        * lineHeight, fc, fm,
                                null, (byte) 0, false, 0,
                                (byte) rowFlag, font.styleFlags | 0x200, 1.0F);
                    }
                }
                // The clip is restored before dispose so that the Graphics shared with the caller
                // is left as it was received.
                fc.setClip(clip);
                fc.dispose();
            } else if (cachedEditor != null
                    && cachedEditor.getSpan().getRoot() != null) {
                // The cached renderer from computePreferredSize is reused: the shared leaf is
                // reloaded at the draw font, alignment styles are refreshed, and it paints inside
                // the padding plus 2 px.
                TextLeaf tl = chart.getTransform();
                TextEditor te = cachedEditor.getEditor();
                int fontIndex = computeFontIndex(false, (scaleX < scaleY ? scaleX : scaleY));
                tl.attachLevel(fontIndex, chart.document);
                tl.setText(((TextLeaf) temp).getText().toCharArray());
                cachedEditor.setLeadingStyle(buildStartTextLayout(te));
                cachedEditor.setTrailingStyle(buildEndTextLayout(te));
                cachedEditor.paint(g, x2 + lWidth + 2, y2 + lWidth
                        + 2, width2 - lWidth * 2, height2 - lWidth
                        * 2, (float) Math
                        .toRadians(getRotationDegrees()), -1, 1f, 1f, false,
                        tint, printing);
            } else {
                // With no usable cached renderer, a fresh one is created and laid out at scaled
                // limits. Its start and end alignment attributes are saved first so they can be
                // put back after painting.
                cachedEditor = chart.attachRendererA(null);
                TextEditor te = cachedEditor.getEditor();
                DocumentModel model = te.getModel();
                // 保存原有的对齐属性，绘制后恢复
                long startOffset = cachedEditor.getSpan()
                        .getStartPosition(model);
                // Saves the format id at the span start; it is restored as the leading style after
                // painting.
                CellRef asr = cachedEditor.getCellRef(startOffset);
                AttributeSet2 old = new AttributeSet2(asr, model);
                CellFormat ascm = model.getEditor();
                ascm.setFormatId(old, ascm.getFormatId(old));

                // Saves the vertical alignment at the span end; it is restored as the trailing
                // style.
                asr = cachedEditor.getEndRef();
                AttributeSet2 ascs = new AttributeSet2(asr, model);
                ascm.setVerticalAlignment(ascs, ascm.getVerticalAlignment(ascs));

                int fontIndex = computeFontIndex(false, (scaleX < scaleY ? scaleX : scaleY));
                TextLeaf tl = chart.getTransform();
                tl.attachLevel(fontIndex, chart.document);
                tl.setText(((TextLeaf) temp).getText().toCharArray());
                // The layout uses the scaled limits so it matches the painted size.
                cachedEditor.layoutText(tl, this.width2 * chart.getScale(),
                        this.height2 * chart.getRotationAngle(),
                        Math.toRadians(getRotationDegrees()), false);
                cachedEditor.setLeadingStyle(buildStartTextLayout(te));
                cachedEditor.setTrailingStyle(buildEndTextLayout(te));
                // Vertical text gets writing direction 1, title 5 gets layout mode 3, and all
                // others get mode 0.
                if (this.isVertical()) {
                    cachedEditor.setTrailingStyle(buildDirectionLayout(te, 1));
                } else if (titleIndex == 5) {
                    cachedEditor.setLayoutMode(3);
                } else {
                    cachedEditor.setLayoutMode(0);
                }

                cachedEditor.paint(g, x2 + lWidth + 2, y2 + lWidth
                        + 2, width2 - lWidth * 2, height2 - lWidth
                        * 2, (float) Math
                        .toRadians(getRotationDegrees()), -1, 1f, 1f, false,
                        tint, printing);
                cachedEditor.setLeadingStyle(old);
                cachedEditor.setTrailingStyle(ascs);
            }

        } else {
            // Editor-type titles are re-styled from the current alignment, direction and rotation
            // before each paint, and any exception skips painting their text.
            JalsaLioData holder = (JalsaLioData) temp;
            try {
                TextEditor te = holder.getEditor();
                holder.setLeadingStyle(buildStartTextLayout(te));
                holder.setTrailingStyle(buildEndTextLayout(te));
                if (this.isVertical()) {
                    holder.setTrailingStyle(buildDirectionLayout(te, 1));
                } else {
                    holder.setLayoutMode(0);
                }
                ((StyleSettings) holder.getStyleSettings()).setRotation(Math
                        .toRadians(getRotationDegrees()));
                // od1/od2 divide the coordinates so that after the renderer multiplies them by
                // scaleX/scaleY they land on the original pixel positions.
                float od1 = 1f;
                float od2 = 1f;
                // On retina scale the incoming scales are replaced by 0.78125, not multiplied by
                // it.
                if (chart.isRetinaScale()) {
                    scaleX = 0.78125f;
                    scaleY = 0.78125f;
                    od1 = 0.78125f;
                    od2 = 0.78125f;
                }
                // Example: zoom 1.5 with retina gives scaleX = od1 = 1.171875; x + lWidth + 2 =
                // 100 is passed as about 85.33.
                if (chart.isZoomEnabled()) {
                    float ss = chart.getZoomScale();
                    if (chart.isZoomIgnored())
                        ss = 1f;
                    scaleX *= ss;
                    scaleY *= ss;
                    od1 *= ss;
                    od2 *= ss;
                }
                holder.paint(g, (x + lWidth + 2) / od1,
                        (y + lWidth + 2) / od2,
                        (width - 2 * lWidth) / od1,
                        (height - 2 * lWidth) / od2,
                        (float) Math.toRadians(getRotationDegrees()), -1,
                        scaleX, scaleY, false, tint, printing);
            } catch (Exception e) {
            }
        }

        ((Graphics2D) g).setPaint(oldPaint);
    }

    /**
     * 返回当前的X向距左缩放比例
     *
     * @return 当前的X向距左缩放比例
     */
    @Override
    public float getScaleX() {
        // Stored relative horizontal position (float field 16215). updateEditorBounds treats -1 in
        // this and getScaleY together as no stored position.
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex,
                786432, titleIndex, 16215);
    }

    /**
     * 返回当前的Y向距顶缩放比例。
     *
     * @return 当前的Y向距顶缩放比例
     */
    @Override
    public float getScaleY() {
        // Stored relative vertical position (float field 16216). setSelected rewrites it when the
        // title would extend past the chart bottom.
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex,
                786432, titleIndex, 16216);
    }

    /**
     * 返回当前的相对宽度比例。
     *
     * @return 当前的相对宽度比例
     */
    @Override
    public float getWidthRatio() {
        // Width as a fraction of the chart (field 16217). Together with getHeightRatio at -1 it
        // selects pixel sizing in computePreferredSize.
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex,
                786432, titleIndex, 16217);
    }

    /**
     * 返回当前的相对高度比例。
     *
     * @return 当前的相对高度比例
     */
    @Override
    public float getHeightRatio() {
        // Height as a fraction of the chart (field 16218), written by computePreferredSize in
        // ratio mode.
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex,
                786432, titleIndex, 16218);
    }

    @Override
    public void setScaleX(float f) {
        // Written by setSelected from the editor's final x, and by setRelativeWidthPoints.
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16215, f);
    }

    /**
     * 设置水平的当前偏移。
     *
     * @param offsetX 水平偏移
     */
    public void setOffsetX(float offsetX) {
        // Offsets use their own fields 16395 and 16396, separate from the relative-position
        // fields.
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16395, offsetX);
    }

    /**
     * 获取水平当前偏移的值。
     *
     * @return 水平偏移
     */
    public float getOffsetX() {
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 16395);
    }

    /**
     * 获取垂直当前偏移的值。
     *
     * @return 垂直偏移
     */
    public float getOffsetY() {
        return CommonKit.getIndexedFloatAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 16396);
    }

    /**
     * 设置垂直的当前偏移。
     *
     * @param percent 垂直偏移
     */
    public void setOffsetY(float percent) {
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16396, percent);
    }

    /**
     * 设置当前Y向距顶缩放比例。
     *
     * @param f 图表的y向距顶缩放比例
     */
    @Override
    public void setScaleY(float f) {
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16216, f);
    }

    /**
     * 设置当前的相对宽度比例。
     *
     * @param f 当前的相对宽度比例
     */
    @Override
    public void setWidthRatio(float f) {
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16217, f);
    }

    /**
     * 设置当前的相对高度比例。
     *
     * @param f 当前的相对高度比例
     */
    @Override
    public void setHeightRatio(float f) {
        CommonKit.setObjectFloat(chart.document, chart.chartIndex, 786432,
                titleIndex, 16218, f);
    }

    /**
     * 返回当前标题的索引。
     *
     * @return 当前标题的索引
     */
    public int getTitleIndex() {
        return titleIndex;
    }

    /**
     * 设置当前标题索引。
     *
     * @param i 当前标题索引
     */
    public void setTitleIndex(int i) {
        titleIndex = i;
    }

    /**
     * 返回保存的水平位置。
     *
     * @return 保存的水平位置
     */
    public int getSavedX() {
        return savedX;
    }

    /**
     * 返回保存的垂直位置。
     *
     * @return 保存的垂直位置
     */
    public int getSavedY() {
        return savedY;
    }

    /**
     * 返回保存的宽度值。
     *
     * @return 保存的宽度值
     */
    public int getSavedWidth() {
        return savedWidth;
    }

    /**
     * 返回保存的高度值。
     *
     * @return 保存的高度值
     */
    public int getSavedHeight() {
        return savedHeight;
    }

    /**
     * 获得标题的文本对象实例。
     *
     * @return 文本对象
     */
    public DoorObject getDoorsObject() {
        // Returns null when titleIndex is -1 or the chart has no document; otherwise the stored
        // object, which may be a TextLeaf or a JalsaLioData.
        DoorObject temp = null;
        if (titleIndex != -1 && chart.document != null) {
            temp = ChartUtil.getDoorsObjectOf(chart.document, chart.chartIndex,
                    786432, titleIndex);
        }
        return temp;
    }

    /**
     * 设置编辑状态。
     *
     * @param flag 是否处于编辑状态
     */
    public void setEditing(boolean flag) {
        // Only the flag changes here; no editor is created or closed.
        editing = flag;
    }

    /**
     * 图表元素是否是可移动的。
     *
     * @return true-该图表元素可移动/false-该图表元素不可移动
     */
    @Override
    public boolean isMovable() {
        // A title counts as movable exactly while it is being edited.
        return editing;
    }

    /**
     * 处理图表标题的鼠标事件。
     *
     * @param e 鼠标事件句柄
     */
    @Override
    public void onMouse(MouseEvent e) {
        // The whole edit start runs inside a try whose catch returns silently; the finally block
        // still updates the action states.
        try {
            // Clearing savedX makes the onStateChange call below capture the editor's current
            // bounds as a fresh baseline.
            savedX = 0;
            // Editing is flagged before resetView so that a repaint triggered there already draws
            // only the frame.
            editing = true;
            chart.resetView();
            DoorObject temp = getDoorsObject();
            ChartEditAction ec = null;
            // An edit action exists only on the drawing layer and is passed to the formula bar
            // later.
            if (chart.isDrawingLayer()) {
                ec = ChartActions.createEditAction(chart);
            }

            // 获取宽度系数
            float defaultW = this.chart.getScale();
            // 消息集合
            ObjectMediatorHub msgHub = null;
            if (chart.isDrawingLayer()) {
                msgHub = chart.getSurface().getMediatorHub();
            }
            // For plain-text titles a new editor is built by reflection from a class name with the
            // document and 19, then filled with the leaf at the unscaled font and the current
            // limits.
            if (temp != null
                    && temp.getDoorsObjectType() == 4325376) {
                activeEditor = (JalsaLioData) ReflectUtil
                        .newInstanceWithArgs("g.a9.c.ah", chart.document,
                                19);
                TextEditor te = activeEditor.getEditor();

                TextLeaf tl = (TextLeaf) temp;
                tl.attachLevel(getFontIndex(true), chart.document);
                activeEditor.setTextContent(tl, width2, height2, 0.0);
                activeEditor.setLeadingStyle(buildStartTextLayout(te));

                if (this.isVertical()) {
                    activeEditor.setTrailingStyle(buildDirectionLayout(te, 1));
                } else {
                    activeEditor.setLayoutMode(0);
                }

                // The editor area uses the same position rules as updateEditorBounds: depth
                // offsets for non-main titles, and negatives pulled to 3.
                int width = this.getViewWidth();
                int height = this.getViewHeight();
                if (titleIndex != 0) {
                    width += chart.getAuxHandles().getDepthX();
                    height += chart.getAuxHandles().getDepthY();
                }
                if (width < 0)
                    width = 3;
                if (height < 0)
                    height = 3;
                activeEditor.beginEdit(chart, width, height, width2, height2,
                        0.0, defaultW);
                // The triggering click is re-targeted to the editor's coordinates so the caret
                // lands where the user clicked.
                if (e != null)
                    te.dispatchEvent(SwingUtilities.convertMouseEvent(chart, e,
                            te));
                // The listener is removed again in setSelected, which keeps onStateChange tied to
                // one editing session.
                te.addPreviewListener(this);
                // With a mediator hub the editor is announced through call 35; otherwise the caret
                // is shared with an EditMediator when one is present.
                if (msgHub != null) {
                    msgHub.invoke(35, te);
                } else {
                    IShapeMediator mediator = chart.getSurface().getMediator();
                    if (mediator instanceof EditMediator) {
                        CaretState state = ((EditMediator) mediator).getCaret();
                        te.setCaret(state);
                        te.getModel().setCaretPosition(state);
                    }
                }
            } else if (temp != null) {
                JalsaLioData holder = (JalsaLioData) temp;
                TextEditor te = holder.getEditor();
                if (this.isVertical()) {
                    holder.setTrailingStyle(buildDirectionLayout(te, 1));
                } else {
                    holder.setLayoutMode(0);
                }
                holder.setLeadingStyle(buildStartTextLayout(te));

                int width = this.getViewWidth();
                int height = this.getViewHeight();
                if (titleIndex != 0) {
                    width += chart.getAuxHandles().getDepthX();
                    height += chart.getAuxHandles().getDepthY();
                }
                if (width < 0)
                    width = 3;
                if (height < 0)
                    height = 3;
                holder.beginEdit(chart, width, height, width2, height2, 0.0,
                        defaultW);
                if (e != null)
                    te.dispatchEvent(SwingUtilities.convertMouseEvent(chart, e,
                            te));
                te.addPreviewListener(this);
                te.setBackground(ChartAccess.getBackgroundColor(chart.document,
                        getAnchorX()));

                if (msgHub != null)
                    msgHub.invoke(35, te);
            }
            // Positions the editor box immediately instead of waiting for the first text change.
            onStateChange(null);

            // 更新相应的style
            if (titleIndex == 0) {
                // Starting to edit the main title clears bit 0 of its -187 value; setText and
                // setSelected clear the same bit.
                int style = CommonKit.setBit(CommonKit.read(chart.document, chart.chartIndex,
                        786432, 0, -187), false, 0);
                CommonKit.setSubValue(chart.document, chart.chartIndex,
                        786432, 0, -187, style);
            }
            chart.getSurface().getStatusPanel().refresh();
            chart.repaint();

            // inSheet requires a mediator hub, no selected objects, an unprotected or missing
            // sheet, and an unlocked chart; setSelected uses the same test.
            boolean inSheet = msgHub != null
                    && ((IShapeMediator) msgHub.invoke(21, null)).getSelectedObjects() == null
                    && ((SheetModel2) msgHub.invoke(11, null) == null
                    || !((SheetModel2) msgHub.invoke(11, null)).isProtectedSheet())
                    && !chart.isEditLocked();
            // Action states are changed for in-sheet editing only; otherwise the status panel
            // switches to view 4 and the formula bar shows the title's text.
            if (inSheet) {
                ChartEditUtil.refreshNameBox(chart.getSurface());
                chart.getSurface().getActionManager()
                        .setEnabledState(20, -9);
                chart.getSurface().getActionManager()
                        .setEnabledState(21, -9);
                chart.getSurface().getActionManager()
                        .setEnabledState(22, -9);

                chart.getSurface().getActionManager()
                        .setCheckStatus(162, 8);
                chart.getSurface().getActionManager()
                        .setCheckStatus(169, 8);
                chart.getSurface().getActionManager()
                        .setCheckStatus(286, 8);
                chart.getSurface().getActionManager()
                        .setCheckStatus(285, 8);

                ChartAccess.applyDefaultFlags(chart.getSurface());
            } else {
                chart.getSurface().getStatusPanel().select(4);

                // 设置公式面板内容
                if (chart.isDrawingLayer()) {
                    SpreadsheetView tempview = chart.document
                            .getBinder().getActiveSheet();
                    SheetFormulaUtil.applyFormula(chart.getSurface(), ec,
                            "图表标题", tempview.getTitleText(),
                            tempview.getSelectionRange(), true, true, true);
                }
            }
        } catch (Exception ep) {
            // Any failure abandons the edit start without reporting it; the flags already set,
            // such as editing, stay as they are.
            return;
        } finally {
            // In mode 1 these actions are set to 8 while editing; setSelected's finally block sets
            // ids 125, 655, 113, 1118, 775 and 9 back to -9.
            AppContext2 context = chart.getSurface();
            if (context != null && context.getMode() == 1) {
                ActionManager am = context.getActionManager();
                am.setEnabledState(125, 8);
                am.setEnabledState(655, 8);
                am.setEnabledState(113, 8);
                am.setEnabledState(1118, 8);
                am.setEnabledState(775, 8);
                am.setEnabledState(9, 8);
                am.setEnabledState(112, -9);
                am.setEnabledState(110, -9);
            }
        }
    }

    /**
     * 选中图表区元素
     */
    @Override
    public void select() {
        // Selecting a title ends any edit and saves it through setSelected(true).
        setSelected(true);
    }

    /**
     * 结束标题编辑并保存编辑结果。
     *
     * @param flag 是否同时更新编辑界面状态
     */
    @Override
    public void setSelected(boolean flag) {
        // Ends editing: it stops the editor, decides whether the title was emptied or changed,
        // writes the text, font and position back, and refreshes the chart and the UI.
        try {
            editing = false;
            chart.applyMode(0, false, 0);
            // Re-resolved through getEditor so editor-type titles use their stored object rather
            // than a stale activeEditor.
            activeEditor = getEditor();
            TextEditor te = activeEditor.getEditor();
            // 去除选中控件
            te.clearPreview();
            // Paired with the registration in onMouse so later text changes no longer move a
            // closed editor.
            te.removePreviewListener(this);

            activeEditor.stopEdit(chart);
            boolean keepTitle = true; // 标题未被删除
            boolean modified = false;
            if (activeEditor.hasText()) {

                TextLeaf tl = (TextLeaf) activeEditor.getTextLeaf();
                char[] data = tl.getChars();
                // A title counts as empty when it has no characters or just a single line break;
                // it is then handled as deleted.
                if (data == null || data.length == 0
                        || (data.length == 1 && data[0] == '\n')) {
                    if (titleIndex == 0) {
                        int styleValue = CommonKit
                                .read(chart.document, chart.chartIndex,
                                        786432, 0, -187);
                        styleValue = CommonKit.setBit(styleValue, false, 0);
                        CommonKit.setSubValue(chart.document, chart.chartIndex,
                                786432, 0, -187, styleValue);
                    }
                    // When flag is true, the edit mode and status text are also reset for the UI.
                    ChartAccess.updateFlagsForSelection(chart);
                    ChartEditUtil.clearEditState(chart.getSurface(), chart);
                    if (flag) {
                        chart.setEditMode(-2, false);
                        ChartEditUtil
                                .restoreEditState(chart.getSurface(), chart);
                        chart.getSurface().statusBar.setStatusText("");
                    }
                    // A deleted title gets a zero preferred size, and keepTitle = false skips
                    // updateEditorBounds below.
                    setPreferredWidth(0);
                    setPreferredHeight(0);
                    keepTitle = false;
                    modified = true; // 删除文本
                } else {
                    // When flag is true, the element name is shown and the object task pane
                    // rebuilds its panels so they reflect the edited title.
                    if (flag) {

                        ChartEditUtil.showElementName(chart.getSurface(), chart,
                                ChartEditUtil.getElementName(chart,
                                        chart.getFillMode(),
                                        chart.getHandleSize()));

                        // 刷新任务窗格状态
                        ITaskPanel panel = chart.getSurface()
                                .getTaskPaneManager().getTaskPanel(67);
                        if (panel instanceof ObjectTaskPane) {
                            ((ObjectTaskPane) panel).rebuildPanels();
                        }

                    }
                    // The editor's font index is stored only when it differs from the title's
                    // unscaled default and is not 0. Under zoom it is first converted back through
                    // ChartAccess.styleIndex.
                    int fontStyle = tl.getFontIndex();
                    if (fontStyle != getFontIndex(true) && fontStyle != 0) {
                        if (chart.getZoomScale() != 1.0f) {
                            fontStyle = ChartAccess.styleIndex(chart,
                                    chart.getZoomScale(), fontStyle);
                        }
                        CommonKit.setSubValue(chart.document, chart.chartIndex,
                                786432, titleIndex, 10, fontStyle);
                    }
                    // The text is written back only when the editor reports a refresh is needed.
                    // The drawing layer stores the edited leaf; otherwise the editor object itself
                    // is stored.
                    if (activeEditor.isRefreshNeeded()) {
                        if (titleIndex == 0) {
                            int styleValue = CommonKit.read(
                                    chart.document, chart.chartIndex,
                                    786432, titleIndex, -187);
                            styleValue = CommonKit.setBit(styleValue, false, 0);
                            CommonKit.setSubValue(chart.document, chart.chartIndex,
                                    786432, titleIndex, -187, styleValue);
                        }
                        if (chart.isDrawingLayer()) {
                            app.chart.data.BinderImpl.setObjectValue(chart.document,
                                    chart.chartIndex, 786432,
                                    titleIndex, tl);
                        } else {
                            app.chart.data.BinderImpl.setObjectValue(chart.document,
                                    chart.chartIndex, 786432,
                                    titleIndex, activeEditor);
                        }
                        modified = true;
                    } else if (chart.isDrawingLayer()) {
                        SheetFormulaUtil.getCurrentUndoManager(chart.getSurface())
                                .releaseResources();
                    }
                }
            } else {
                // For editors without a leaf, emptiness is judged from the plain text with the
                // same rule as above.
                String temp = activeEditor.getPlainText();
                if (temp == null || temp.length() == 0
                        || (temp.length() == 1 && temp.equals("\n"))) {
                    // An emptied editor-type title goes through ChartUtil.applyAction, the same
                    // call setText makes for empty input.
                    ChartUtil.applyAction(chart.document, chart.chartIndex,
                            786432, titleIndex);
                    if (titleIndex == 0) {
                        int styleValue = CommonKit.read(chart.document,
                                chart.chartIndex, 786432, 0, -187);
                        styleValue = CommonKit.setBit(styleValue, false, 0);
                        CommonKit.setSubValue(chart.document, chart.chartIndex,
                                786432, 0, -187, styleValue);
                    }
                    ChartEditUtil.clearEditState(chart.getSurface(), chart);
                    if (flag) {
                        chart.setEditMode(-2, false);
                        ChartEditUtil
                                .restoreEditState(chart.getSurface(), chart);
                        chart.getSurface().statusBar.setStatusText("");
                    }
                    setPreferredWidth(0);
                    setPreferredHeight(0);
                    keepTitle = false;
                    modified = true; // 删除文本
                } else {
                    if (flag) {
                        ChartEditUtil.showElementName(chart.getSurface(), chart,
                                ChartEditUtil.getElementName(chart,
                                        chart.getFillMode(),
                                        chart.getHandleSize()));
                    }
                    // Changed editor-type text is stored as the editor object.
                    if (activeEditor.isRefreshNeeded()) {
                        if (titleIndex == 0) {
                            int styleValue = CommonKit.read(
                                    chart.document, chart.chartIndex,
                                    786432, titleIndex, -187);
                            styleValue = CommonKit.setBit(styleValue, false, 0);
                            CommonKit.setSubValue(chart.document, chart.chartIndex,
                                    786432, titleIndex, -187, styleValue);
                        }
                        app.chart.data.BinderImpl.setObjectValue(chart.document,
                                chart.chartIndex, 786432, titleIndex,
                                activeEditor);
                        modified = true;
                    }
                }
            }

            // On the drawing layer any undo manager from call 29 is cleared, and the editor is
            // handed to call 49.
            ObjectMediatorHub msgHub = null;
            if (chart.isDrawingLayer()) {
                msgHub = chart.getSurface().getMediatorHub();
            }
            if (msgHub != null) {
                if (msgHub.invoke(29, null) != null) {
                    ((UndoManager2) msgHub.invoke(29, null)).clear();
                }
                msgHub.invoke(49, te);
            }

            // 更新图表坐标值
            if (this.isScaled()) {
                // Example: editor x 130, depth offset 10, chart width 480 give scaleX = 120 / 480
                // = 0.25.
                int offsetX = titleIndex == 0 ? 0 : chart
                        .getAuxHandles().getDepthX();
                int offsetY = titleIndex == 0 ? 0 : chart
                        .getAuxHandles().getDepthY();
                setScaleX((te.getX() - offsetX) * 1f
                        / chart.getWidthPixels());
                int height = te.getHeight();
                int margin = 0;
                // The height used is capped at the scaled layout limit, height2 times
                // getRotationAngle.
                if (height > (int) (height2 * chart.getRotationAngle())) {
                    height = (int) (height2 * chart.getRotationAngle());
                }
                // If the title would extend past the bottom, scaleY is chosen so its bottom edge
                // meets the chart bottom.
                if (getViewHeight() + offsetY + height + margin > chart
                        .getHeightPixels()) { // 超出底端的部分
                    setScaleY((chart.getHeightPixels() - offsetY
                            - height - margin) * 1f / chart.getHeightPixels());
                }
            }

            // Surviving titles are re-measured so the stored size follows the edited text.
            if (keepTitle) {
                updateEditorBounds();
            }
            // The chart is marked modified even when nothing changed; only a real change refreshes
            // the document view.
            CommonKit.setModified(chart.document, chart.chartIndex, true);
            ChartHelper.refreshCharts(chart.getSurface());
            if (modified) {
                chart.document.getBinder().refreshDocumentView();
            }
            chart.getSurface().getStatusPanel().refresh();
            // The same inSheet test as in onMouse picks the status panel and resolver updates for
            // leaving the edit.
            boolean inSheet = msgHub != null
                    && ((IShapeMediator) msgHub.invoke(21, null)).getSelectedObjects() == null
                    && ((SheetModel2) msgHub.invoke(11, null) == null
                    || !((SheetModel2) msgHub.invoke(11, null)).isProtectedSheet())
                    && !chart.isEditLocked();
            if (!inSheet) {
                chart.getSurface().getStatusPanel().select(-1);
                if (msgHub != null) {
                    ((ValueResolver) msgHub.invoke(28, null)).resolve(4171,
                            ColorUtil.toColorValue(-1));
                }
            } else {
                ChartAccess.applyCellFlags(chart.getSurface());
            }

            // 通知图表发生改变
            ChartAccess.refreshChart(chart);
            // Flags and chart menus are updated after the chart refresh so they reflect the saved
            // title.
            ChartAccess.updateFlagsForState(chart);
            ChartAccess.updateChartMenuState(chart.getSurface());
        } catch (Exception ep) {
            // Failures are dropped silently; the finally block still resets the actions that
            // onMouse enabled.
            return;
        } finally {
            // Resets the same action ids that onMouse set to 8 while editing in mode 1.
            AppContext2 context = chart.getSurface();
            if (context != null && context.getMode() == 1) {
                ActionManager am = context.getActionManager();
                am.setEnabledState(125, -9);
                am.setEnabledState(655, -9);
                am.setEnabledState(113, -9);
                am.setEnabledState(1118, -9);
                am.setEnabledState(775, -9);
                am.setEnabledState(9, -9);
            }
        }
    }

    /**
     * 设置标题的宽度。
     *
     * @param titleWidth 标题的宽度值/像素单位
     */
    public void setTitleWidth(int titleWidth) {
        // For the main title this value is replaced by computePreferredSize on its next call.
        width2 = titleWidth;
    }

    /**
     * 设置标题的高度。
     *
     * @param titleHeight 标题的高度值/像素单位
     */
    public void setTitleHeight(int titleHeight) {
        // As with the width, the main title's value is recomputed from the chart height.
        height2 = titleHeight;
    }

    /**
     * 释放图表标题所占用的内存空间。
     */
    public void release() {
        // Drops the editor references and cached text and styles; the border color is cleared
        // before the shared border object is released.
        if (activeEditor != null) {
            activeEditor = null;
        }
        if (cachedEditor != null) {
            cachedEditor = null;
        }
        if (borderSettings != null) {
            borderSettings.clearColor();
            borderSettings = null;
        }
        text = null;
        textStyle = null;
    }

    /**
     * 返回图表标题编辑器。
     *
     * @return 图表标题编辑器
     */
    public JalsaLioData getEditor() {
        // Editor-type document objects are their own editor; otherwise the editor created in
        // onMouse is returned, which may be null.
        DoorObject temp = getDoorsObject();
        JalsaLioData shape = null;
        if (temp != null
                && temp.getDoorsObjectType() == 3670016) {
            shape = (JalsaLioData) temp;
        } else {
            shape = activeEditor;
        }
        return shape;
    }

    /** True while the title's text is being edited. */
    public boolean isTextEditing() {
        // Reports the same flag as isMovable.
        return editing;
    }

    /**
     * 返回当前标题的旋转角度值。
     *
     * @return 标题旋转角度值
     */
    public int getRotationDegrees() {
        // Rotation sub-key -255 of entry 26; setRotationValue and applyTextStyle write the same
        // field.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 26, -255);
    }

    /**
     * 判断当前标题与单元格是否链接显示。
     *
     * @return true-当前标题与单元格链接显示/false-当前标题与单元格没有链接
     */
    public boolean isDataLinked() {
        // A title is data-linked only when its object exists, the matching series group entry
        // (record 131072) has bit 6 of sub-key -140 set, and its sub-key -138 is positive.
        int[] seriesIndexes = ChartUtil.selectIndices(chart.document,
                chart.chartIndex, true, true, false);
        int styleCode = -1;
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            styleCode = CommonKit.getSeriesAttribute(chart.document, chart.chartIndex, seriesIndexes[0]) >> 16;
        }
        int[] seriesCIndexes = ChartUtil.selectIndices(chart.document, chart.chartIndex, false, true, false);
        int styleCCode = -1;
        if (seriesCIndexes != null && seriesCIndexes.length > 0) {
            styleCCode = CommonKit.getSeriesAttribute(chart.document, chart.chartIndex, seriesCIndexes[0]) >> 16;
        }

        // Title 5 uses group entry 0 and also requires the primary style code to be 4 or 8.
        if (titleIndex == 5 && (styleCode != -1 && (styleCode != 3 && styleCode != 6) && (styleCode == 4 || styleCode == 8))) {
            boolean use = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
                    131072, 0, 29, -140), 6);
            int href = CommonKit.read(chart.document, chart.chartIndex, 131072, 0,
                    29, -138);
            if (ChartUtil.getObject(chart.document, chart.chartIndex, 786432, 5) != null
                    && href > 0 && use) {
                return true;
            }
        }
        // Title 6 uses group entry 1 and needs a primary style code other than 3 or 6.
        if (titleIndex == 6 && (styleCode != -1 && (styleCode != 3 && styleCode != 6))) {
            boolean use = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
                    131072, 1, 29, -140), 6);
            int href = CommonKit.read(chart.document, chart.chartIndex, 131072, 1,
                    29, -138);
            if (ChartUtil.getObject(chart.document, chart.chartIndex, 786432, 6) != null
                    && href > 0 && use) {
                return true;
            }
        }
        // Title 8 uses group entry 3 and checks the secondary selection's style code.
        if (titleIndex == 8 && (styleCCode != -1 && (styleCCode != 3 && styleCCode != 6))) {
            boolean use = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
                    131072, 3, 29, -140), 6);
            int href = CommonKit.read(chart.document, chart.chartIndex, 131072, 3,
                    29, -138);
            if (ChartUtil.getObject(chart.document, chart.chartIndex, 786432, 8) != null
                    && href > 0 && use) {
                return true;
            }
        }
        // Title 7 uses group entry 2, also checked against the secondary style code.
        if (titleIndex == 7 && (styleCCode != -1 && (styleCCode != 3 && styleCCode != 6))) {
            boolean use = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
                    131072, 2, 29, -140), 6);
            int href = CommonKit.read(chart.document, chart.chartIndex, 131072, 2,
                    29, -138);
            if (ChartUtil.getObject(chart.document, chart.chartIndex, 786432, 7) != null
                    && href > 0 && use) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getAnchorX() {
        // Field 19 is the style index for the frame and background passes; getFillPaint and
        // setFillPaint use the same field.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 19);
    }

    @Override
    public int getAnchorY() {
        // Field 27 is the style index for the fill and line pass and also holds the sub-fields for
        // padding and border.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 27);
    }

    /**
     * Scales by the smaller of getScale and getRotationAngle: 1.25 and 0.8 give 0.8.
     */
    public int getFontIndex(boolean resize) {
        float ss = chart.getScale();
        float ra = chart.getRotationAngle();
        return computeFontIndex(resize, ss < ra ? ss : ra);
    }

    /**
     * 返回缩放至指定比例的字体索引。
     *
     * @param resize 为 true 时按原始大小计算
     * @param i      缩放比例
     * @return 缩放至指定比例的字体索引
     */
    public int computeFontIndex(boolean resize, float i) {
        // resize = true forces a scale of 1 in the unit-type and default branches, but not in the
        // retina branch or when no font is stored.
        float scale = i;
        if (resize) {
            scale = 1;
        }
        int attr = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 10);
        // The main title uses style target 7 and all other titles use 9.
        int target = titleIndex == 0 ? 7 : 9;
        // With no stored font (-1) the chart computes one from the original scale argument.
        if (attr == -1) {
            return chart.computeLength(resize, i, true,
                    target);
        } else {
            // On retina the stored font is scaled by zoom times 0.78125, and the scale argument is
            // ignored.
            if (chart.isRetinaScale()) {
                return ChartAccess.scaledStyleIndex(chart, chart.getZoomScale()
                                * 0.78125F,
                        attr, target);
            } else if (this.getUnitType() == 0) {
                return ChartAccess.scaledStyleIndex(chart, scale, attr, target);
            } else {
                return ChartAccess.scaledStyleIndex(chart, chart.getZoomScale() * scale,
                        attr, target);
            }
        }
    }

    @Override
    public int getUnitType() {
        // Sub-key -186 selects which scaling rule computeFontIndex applies.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, -186);
    }

    /**
     * No work is needed when the editor enters a state; only onStateChange reacts.
     */
    @Override
    public void onStateEnter(TextEvent e) {
    }

    /**
     * Leaving a state needs no action either.
     */
    @Override
    public void onStateExit(TextEvent e) {
    }

    // 文档改变时调整文本编辑器可视区域
    @Override
    public void onStateChange(TextEvent e) {
        // Keeps the editor box centred on its previous centre as the text grows or shrinks, and
        // inside the chart.
        if (getEditor() == null)
            return;
        TextEditor te = getEditor().getEditor();
        // The text box gives the content size, which is scaled by getScale for both axes.
        TextBox box = te.getRootView().getTextBox();
        int prevX = te.getX();
        int prevY = te.getY();
        // A negative editor y is treated as 0 when it is captured.
        if (prevY < 0)
            prevY = 0;
        int prevWidth = (int) (box.getPixelWidth() * this.chart.getScale());
        int prevHeight = (int) (box.getPixelHeight() * this.chart.getScale());
        // The first call after onMouse (savedX == 0) captures the current bounds as the baseline.
        if (savedX == 0) {
            savedX = prevX;
            savedY = prevY;
            savedWidth = prevWidth;
            savedHeight = prevHeight;
        }
        // Example: savedX 100 and savedWidth 200 put the centre at 200; a new width of 240 gives x
        // = 200 - 120 = 80.
        prevX = savedX + savedWidth / 2 - prevWidth / 2;
        // The box is kept inside the chart with a 3 px margin; the left check runs last, so it
        // wins for very wide text.
        if (prevX + prevWidth > chart.getWidthPixels()) {
            prevX = chart.getWidthPixels() - prevWidth - 3;
        }
        if (prevX < 3) {
            prevX = 3;
        }
        // A bottom margin of 10 px times the chart scale; overflow pins the box above it.
        int off = (int) (10.0F * chart.getScale());
        if (prevY + prevHeight + off > chart.getHeightPixels()) {
            prevY = chart.getHeightPixels() - off - prevHeight;
        } else {
            // Otherwise y follows the title's view position, plus the depth offset for non-main
            // titles, and a negative y becomes 3.
            if (titleIndex != 0) {
                prevY = getViewHeight()
                        + chart.getAuxHandles().getDepthY();
            } else {
                prevY = getViewHeight();
            }
            if (prevY < 0) {
                prevY = 3;
            }
        }

        float temp = chart.getScale();
        float rt = chart.getRotationAngle();
        temp = temp < rt ? temp : rt;
        CompositeFontMetrics fm = ChartColors.getFontMetrics(
                computeFontIndex(false, temp), chart.document);
        // The width gets one eighth of the line height extra so the caret and italics fit, and the
        // height gets 1 px.
        te.setBounds(prevX, prevY, prevWidth + fm.getHeight() / 8, prevHeight
                + 1);
        // The applied bounds become the baseline for the next change, so re-centring is relative
        // to the last box.
        savedX = prevX;
        savedY = prevY;
        savedWidth = prevWidth;
        savedHeight = prevHeight;
    }

    @Override
    public void onStateReset(TextEvent e) {
    }

    /**
     * 返回标题水平对齐方式
     *
     * @return 水平对齐方式
     */
    public int getHorizontalAlignment() {
        // Horizontal alignment is sub-key -259 of entry 26. Value 1 is the centred case that
        // allows draw's simple path.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 26, -259);
    }

    /**
     * 返回标题垂直对齐方式
     *
     * @return 垂直对齐方式
     */
    public int getVerticalAlignment() {
        // Vertical alignment is sub-key -258 of entry 26.
        return CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 26, -258);
    }

    /**
     * 检查标题文字是否按竖向排版
     *
     * @return true - 竖向排版 / false - 横向排版
     */
    public boolean isVertical() {
        // Only a direction value of exactly 1 counts as vertical.
        int direct = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 26, -256);
        if (direct != 1) {
            return false;
        }
        return true;
    }

    /**
     * Builds the leading attribute set: format ids 0 to 4 follow the alignment, which is taken
     * from the vertical alignment for vertical text. Other values leave the id unset, but the set
     * is always marked filled.
     */
    private AttributeSet2 buildStartTextLayout(TextEditor te) {

        DocumentModel tm = te.getModel();
        CellFormat cfm = tm.getEditor();
        AttributeSet2 edge = new AttributeSet2();
        int hAlign = isVertical() ? getVerticalAlignment()
                : getHorizontalAlignment();
        if (hAlign == 0) {
            cfm.setFormatId(edge, 0);
        } else if (hAlign == 1) {
            cfm.setFormatId(edge, 1);
        } else if (hAlign == 2) {
            cfm.setFormatId(edge, 2);
        } else if (hAlign == 3) {
            cfm.setFormatId(edge, 3);
        } else if (hAlign == 4) {
            cfm.setFormatId(edge, 4);
        }
        cfm.setFilled(edge, true);
        return edge;
    }

    /**
     * Builds the trailing set from the cross-axis alignment: 0 to 3 map directly, 4 also maps to
     * 3, and other values add nothing.
     */
    private AttributeSet2 buildEndTextLayout(TextEditor te) {

        DocumentModel tm = te.getModel();
        CellFormat cfm = tm.getEditor();
        AttributeSet2 edge = new AttributeSet2();
        int vAlign = isVertical() ? getHorizontalAlignment()
                : getVerticalAlignment();
        if (vAlign == 0) {
            cfm.setVerticalAlignment(edge, 0);
        } else if (vAlign == 1) {
            cfm.setVerticalAlignment(edge, 1);
        } else if (vAlign == 2) {
            cfm.setVerticalAlignment(edge, 2);
        } else if (vAlign == 3) {
            cfm.setVerticalAlignment(edge, 3);
        } else if (vAlign == 4) {
            cfm.setVerticalAlignment(edge, 3);
        }
        return edge;
    }

    /**
     * A set carrying only the writing mode; it replaces the trailing alignment set when text is
     * vertical.
     */
    private AttributeSet2 buildDirectionLayout(TextEditor te, int direction) {

        DocumentModel tm = te.getModel();
        CellFormat cfm = tm.getEditor();
        AttributeSet2 edge = new AttributeSet2();
        cfm.setWritingMode(edge, direction);
        return edge;
    }

    @Override
    public void setText(String str) {
        // Non-empty text clears bit 0 of the main title's -187 value, whichever title this is, and
        // is stored as a new leaf.
        if (str != null && str.length() != 0) {
            int styleValue = CommonKit.read(chart.document,
                    chart.chartIndex, 786432, 0, -187);
            styleValue = CommonKit.setBit(styleValue, false, 0);
            CommonKit.setSubValue(chart.document, chart.chartIndex,
                    786432, 0, -187, styleValue);
            // The leaf takes its font from field 10 of record 196608, and the text gets a trailing
            // line break.
            TextLeaf leaf = new TextLeaf(CommonKit.read(chart.document,
                    chart.chartIndex, 196608, 10),
                    str.concat("\n").toCharArray(), chart.document);
            app.chart.data.BinderImpl.setObjectValue(chart.document, chart.chartIndex,
                    786432, titleIndex, leaf);
        } else {
            // Null or empty text goes through ChartUtil.applyAction instead of storing a leaf.
            ChartUtil.applyAction(chart.document, chart.chartIndex,
                    786432, titleIndex);
        }
        CommonKit.setModified(chart.document, chart.chartIndex, true);
        chart.refreshTitle();
    }

    @Override
    public String getText() {
        // Returns an empty string when there is no object or the type is neither leaf nor editor.
        DoorObject temp = getDoorsObject();
        String text = "";
        if (temp == null) {
            return text;
        }
        if (temp.getDoorsObjectType() == 4325376) {
            text = ((TextLeaf) temp).getText();
        } else if (temp.getDoorsObjectType() == 3670016) {
            text = ((JalsaLioData) temp).getPlainText();
        }
        return text;
    }

    /**
     * 设置文本显示风格。
     *
     * @param style 文本风格设置
     */
    @Override
    public void applyTextStyle(LabelStyle style) {
        // Null styles are ignored. The sub-keys written here are the same ones getTextStyle,
        // getRotationDegrees and the alignment getters read.
        if (style == null) {
            return;
        }
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -149, style.isFlagSet() ? 1 : 0);
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -255, style.getRotation());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -148, style.getWrapMode());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -259, style.getHAlign());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -258, style.getVAlign());
    }

    /**
     * 获取文本显示风格。
     *
     * @return 文本风格对象。
     */
    @Override
    public LabelStyle getTextStyle() {
        // The returned object is shared and refilled on each call, so a held reference changes on
        // the next call.
        if (textStyle == null) {
            textStyle = new TitleStyle();
        }
        textStyle.setFlagSet(CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 26, -149) == 1);
        textStyle.setRotation(this.getRotationDegrees());
        textStyle.setWrapMode(CommonKit.read(chart.document,
                chart.chartIndex, 786432, titleIndex, 26, -148));
        textStyle.setHAlign(this.getHorizontalAlignment());
        textStyle.setVAlign(this.getVerticalAlignment());

        return textStyle;
    }

    @Override
    public void setFillColor(FontAttributes c) {
        // Non-CharacterStyle input is ignored. The style is registered in the attribute table, and
        // its index goes to field 10, the field computeFontIndex reads.
        if (!(c instanceof CharacterStyle))
            return;

        AttrTable table = chart.document.getBinder().getAttrTable();
        int indexP = StyleUtil.measureText((CharacterStyle) c, table);
        CommonKit.setSubValue(chart.document, chart.chartIndex,
                786432, titleIndex, 10, indexP);
    }

    @Override
    public FontAttributes getFillColor() {
        // With no stored font (-1) the document default attribute is used.
        int fontIndex = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 10);
        if (fontIndex == -1) {
            fontIndex = CommonKit.getDefaultAttr(chart.document);
        }
        AttrTable table = chart.document.getBinder().getAttrTable();
        return StyleUtil.createDefaultStyle(fontIndex, table);
    }

    @Override
    public BorderSettings getBorderSettings() {
        // The shared LineStyle is refilled from entry 27: sub-keys -155 width, -154 dash, -153
        // style and -151 color.
        if (borderSettings == null) {
            borderSettings = new LineStyle();
        }
        borderSettings.setWidth(CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 27, -155));
        borderSettings.setDash(CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 27, -154));
        borderSettings.setStyle(CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 27, -153));
        borderSettings.setColor(ColorUtil.getColor(CommonKit.read(chart.document,
                chart.chartIndex, 786432, titleIndex, 27, -151)));
        return borderSettings;
    }

    @Override
    public void setBorderSettings(BorderSettings b) {
        // Null is ignored; the color must be set because its RGB value is read directly.
        if (b == null) {
            return;
        }
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 27, -155, b.getWidth());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 27, -154, b.getDash());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 27, -153, b.getStyle());
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 27, -151, b.getColor().getRGB());
    }

    @Override
    public AttributeSink getFillPaint() {
        // Reads from field 19, the same anchor the frame pass uses.
        int index = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 19);
        return StyleUtils.readDefaultStyle(chart.document.getBinder().getAttrTable(), index);
    }

    /**
     * Like getFillPaint, but reads the field-19 style into the given FormatAttributes.
     */
    public AttributeSink buildFillPaint(FormatAttributes f) {
        int index = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, 19);
        return StyleUtils.readStyleInto(chart.document.getBinder().getAttrTable(),
                268435479, index, null, f, 2);
    }

    @Override
    public void setFillPaint(AttributeSink p) {
        // Only FormatAttributes are accepted; the new style index replaces field 19.
        if (!(p instanceof FormatAttributes))
            return;

        int index = StyleUtils.applyDefaultStyle((FormatAttributes) p,
                chart.document.getBinder().getAttrTable());
        CommonKit.setSubValue(chart.document, chart.chartIndex, 786432,
                titleIndex, 19, index);
    }

    @Override
    public void setWrapText(boolean flag) {
        // Bit 2 of -187 is also the bit draw treats as noBg, so wrapping changes how the frame is
        // painted.
        int chartStyle = CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, -187);
        CommonKit.setSubValue(chart.document, chart.chartIndex,
                786432, titleIndex, -187,
                CommonKit.setBit(chartStyle, flag, 2));
    }

    @Override
    public boolean isWrapText() {
        return CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex,
                786432, titleIndex, -187), 2);
    }

    /**
     * 设置标题的旋转角度。
     *
     * @param rotation 旋转角度
     */
    public void setRotationValue(int rotation) {
        // Written as sub-key -255 of entry 26, the field getRotationDegrees reads.
        CommonKit.setSubAttr(chart.document, chart.chartIndex, 786432,
                titleIndex, 26, -255, rotation);
    }

    @Override
    public void setActive(boolean flag) {
        // Maps each title index to its chart mode code; isActive must use the same pairs. Other
        // indexes set nothing when flag is true.
        if (flag) {
            if (titleIndex == 0) {
                chart.setStrokeWidth(7);
            } else if (titleIndex == 1) {
                chart.setStrokeWidth(9);
            } else if (titleIndex == 2) {
                chart.setStrokeWidth(8);
            } else if (titleIndex == 5) {
                chart.setStrokeWidth(15);
            } else if (titleIndex == 6) {
                chart.setStrokeWidth(16);
            } else if (titleIndex == 3) {
                chart.setStrokeWidth(22);
            } else if (titleIndex == 4) {
                chart.setStrokeWidth(23);
            } else if (titleIndex == 7) {
                chart.setStrokeWidth(24);
            } else if (titleIndex == 8) {
                chart.setStrokeWidth(25);
            }
        } else {
            chart.setStrokeWidth(-1);
        }
        // The handle size is reset whether the title is activated or not.
        chart.setHandleSize(0);
    }

    @Override
    public boolean isActive() {
        // The inverse of setActive's mapping: true only when the chart mode matches this title's
        // code.
        int mode = chart.getFillMode();
        if ((titleIndex == 0 && mode == 7)
                || (titleIndex == 1 && mode == 9)
                || (titleIndex == 2 && mode == 8)
                || (titleIndex == 5 && mode == 15)
                || (titleIndex == 6 && mode == 16)
                || (titleIndex == 3 && mode == 22)
                || (titleIndex == 4 && mode == 23)
                || (titleIndex == 7 && mode == 24)
                || (titleIndex == 8 && mode == 25))
            return true;
        return false;
    }

    @Override
    public void onFocusChange(boolean focus) {
        // Gaining focus does nothing; losing it re-activates the title and updates the selection
        // flags.
        if (focus)
            return;
        this.setActive(true);
        ChartAccess.updateFlagsForSelection(chart);
    }

    @Override
    public boolean isEditable() {
        // Titles are always editable.
        return true;
    }

    /**
     * 设置标题倾斜向上。
     */
    @Override
    public void setSlantedUp(boolean slanted) {
        // true stores -45, false resets the rotation to 0.
        setRotationValue(slanted ? -45 : 0);
    }

    /**
     * 设置标题倾斜向下。
     */
    @Override
    public void setSlantedDown(boolean slanted) {
        // true stores 45, false resets to 0, the same reset as setSlantedUp.
        setRotationValue(slanted ? 45 : 0);
    }

    @Override
    public void activate() {
        // Same steps as losing focus in onFocusChange.
        this.setActive(true);
        ChartAccess.updateFlagsForSelection(chart);
    }

    /**
     * 标题控件边界的高度(磅)
     */
    @Override
    public double getBoundsHeightPoints() {
        // The bounds height in pixels converted to points.
        return Utilities.pixelToPoint((float) this.getBounds().getHeight());
    }

    /**
     * 标题边界的宽度(磅)
     */
    @Override
    public double getBoundsWidthPoints() {
        return Utilities.pixelToPoint((float) this.getBounds().getWidth());
    }

    /**
     * 标题相对图表编辑区域的水平位置(磅)
     */
    @Override
    public double getRelativeWidthPoints() {
        // Example: scaleX 0.25 on a 480 px chart is 120 px, which is then converted to points.
        return Utilities.pixelToPoint(this.getScaleX()
                * getChart().getWidthPixels());
    }

    @Override
    public void setRelativeWidthPoints(double width) {
        // The inverse of the getter: points go to pixels and are divided by the chart width. The
        // chart is then flushed.
        this.setScaleX((float) ((double) Utilities.pointToPixel((float) width)
                / getChart().getWidthPixels()));
        getChart().flush();
    }

    /**
     * 标题相对图表编辑区域的垂直位置(磅)
     */
    @Override
    public double getRelativeHeightPoints() {
        return Utilities.pixelToPoint(this.getScaleY()
                * getChart().getHeightPixels());
    }

    @Override
    public void setRelativeHeightPoints(double height) {
        this.setScaleY((float) ((double) Utilities.pointToPixel((float) height)
                / getChart().getHeightPixels()));
        getChart().flush();
    }

    /**
     * 设置标题的文字方向。
     */
    @Override
    public void setRotationObject(Object rotationObject) {
        // Four codes map to fixed angles (-4166 and -4128 to 0, -4170 to -90, -4171 to 90); any
        // other Integer is stored as degrees. Non-Integer values change nothing, but the chart is
        // still flushed.
        if (rotationObject instanceof Integer) {
            if (((Integer) rotationObject).intValue() == -4166) {
                this.setRotationValue(0);
            } else if (((Integer) rotationObject).intValue() == -4170) {
                this.setRotationValue(-90);
            } else if (((Integer) rotationObject).intValue() == -4128) {
                this.setRotationValue(0);
            } else if (((Integer) rotationObject).intValue() == -4171) {
                this.setRotationValue(90);
            } else {
                this.setRotationValue((Integer) rotationObject);
            }
        }
        getChart().flush();
    }

    /**
     * 返回图表标题旋转角。
     */
    @Override
    public int getAngle() {
        return this.getRotationDegrees();
    }

    /**
     * Returns one map per text run: a single map for plain leaves, or one per run for rich editor
     * text. It returns null for a null object.
     */
    public ArrayList collectTextRuns(DoorObject object) {
        if (object == null)
            return null;
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        if (object.getDoorsObjectType() == 4325376) {
            // 单一格式文本
            int fontIndex = this.computeFontIndex(false, 1.0f);
            CharacterStyle style = StyleUtil.createStyledNode(fontIndex,
                    chart.document.getBinder().getAttrTable(), ChartAccess.borderInfo);
            CompositeFont font = (CompositeFont) ChartColors.getFontMetrics(fontIndex, chart.document).getFont();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Reports the fitted text from computePreferredSize, not the leaf's stored text, so it
            // may be null or shortened.
            map.put("text", this.text);
            map.put("font_asiaName", style.getAsiaFontName());
            map.put("font_latinName", style.getLatinFontName());
            map.put("font_size", style.getFontSize());
            Color c = style.getForeground();
            // A missing foreground is reported as {0, 0, 0}.
            if (c == null) {
                map.put("font_color", new int[3]);
            } else {
                map.put("font_color",
                        new int[]{c.getRed(), c.getGreen(), c.getBlue()});
            }

            map.put("bold", font.isBold());
            map.put("italic", font.isItalic());
            map.put("underlineType", style.getUnderlineTypeValue());
            Color uc = style.getUnderlineColorValue();
            if (uc != null) {
                map.put("underlineColor", new int[]{uc.getRed(), uc.getGreen(), uc.getBlue()});
            }
            // Single strike maps to 1, double strike to 2, and none to 0.
            if (style.getStrikeThroughMode() == 2) {
                map.put("strikeType", 1);
            } else if (style.getDoubleStrikeMode() == 2) {
                map.put("strikeType", 2);
            } else {
                map.put("strikeType", 0);
            }
            result.add(map);
            return result;
        }
        // 多格式文本
        g.a9.c.ah helper = (g.a9.c.ah) object;
        // The editor model's span is walked from its start to its end position with cursors.
        DocumentModel dm = helper.getEditor().getModel();
        TextAttributeReader temp = (TextAttributeReader) dm.getEditor();
        RowSpanElement span = helper.getSpan();
        long start = span.getStartPosition(dm);
        long end = span.getEndPosition(dm);
        CellCursor begin = dm.createCursor(start);
        CellCursor last = begin;
        // Each cursor's attribute range yields its text runs, and each run gets a map with the
        // same keys as the plain case.
        while (begin != null && begin.getPosition() < end) {
            last = begin != null ? begin : last;
            FtRangeAttr attr = (FtRangeAttr) begin.getAttrObject();
            TextRun[] runs = Searcher.getRuns(dm, attr);
            for (TextRun textRun : runs) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("text", textRun.getText());
                map.put("font_asiaName", temp.getAsianFontName(textRun, attr));
                map.put("font_latinName", temp.getLatinFontName(textRun, attr));
                map.put("font_size", temp.getFontSizeOf(textRun, attr));
                Color c = temp.getColorOf(textRun, attr);
                // A missing run color is reported as black.
                if (c == null) {
                    c = Color.BLACK;
                }
                map.put("font_color",
                        new int[]{c.getRed(), c.getGreen(), c.getBlue()});
                map.put("bold", temp.isBoldOf(textRun, attr));
                map.put("italic", temp.isItalicOf(textRun, attr));
                map.put("underlineType", temp.getUnderlineTypeOf(textRun, attr));
                Color uc = temp.getUnderlineColorOf(textRun, attr);
                if (uc != null) {
                    map.put("underlineColor", new int[]{uc.getRed(), uc.getGreen(), uc.getBlue()});
                }
                map.put("strikeType", temp.getStrikeTypeOf(textRun, attr));
                result.add(map);
            }
            begin = begin.next();
        }
        // Only the last cursor reached is released.
        CellCursor.release(last);
        return result;
    }

    /**
     * Collects the title's geometry, frame and fill, padding, text runs, direction, alignment and
     * angle into one map.
     */
    public HashMap buildPropertiesMap() {
        int xOffset = chart.getAuxHandles().getWidth3();
        int yOffset = chart.getAuxHandles().getHeight2();
        HashMap<String, Object> map = new HashMap<String, Object>();
        // titleIndex is reported one-based.
        map.put("titleIndex", titleIndex + 1);
        // Non-main titles add the auxiliary handle offsets so x and y are chart coordinates.
        if (titleIndex == 0) {
            map.put("x", this.getWidth3());
            map.put("y", this.getHeight2());
        } else {
            map.put("x", this.getWidth3() + xOffset);
            map.put("y", this.getHeight2() + yOffset);
        }
        map.put("width", this.getPreferredWidth());
        map.put("height", this.getPreferredHeight());

        HashMap<String, Object> style = new HashMap<String, Object>();
        HashMap<String, Object> lineMap = null;
        HashMap<String, Object> fillMap = null;

        // count comes from the fill-and-line record at the anchor from getAnchorY, and countx from
        // the frame record at the anchor from getAnchorX.
        int anchorY = this.getAnchorY();
        int count = CommonKit.getStyleValue(chart.document, 268435487, anchorY, -155);
        int anchorX = getAnchorX();
        int countx = CommonKit.getStyleValue(chart.document, 268435479, anchorX, -210);

        int dashType = -1;
        Color color = null;
        float width = 0.0f;
        // Line data is added only when the style value exceeds 1, the same threshold draw uses.
        if (count > 1) {
            lineMap = new HashMap<String, Object>();
            dashType = CommonKit.getStyleValue(chart.document, 268435487, anchorY, -154);
            color = ChartColors.getLineColor(chart.document, -1, anchorY, count, -1, -1, -1, -1);
            width = ChartColors.getLineWidth(chart.document, -1, anchorY);
        }
        if (lineMap != null) {
            lineMap.put("pattern", dashType);
            lineMap.put("color", new int[]{color.getRed(), color.getGreen(), color.getBlue()});
            lineMap.put("width", width);
            style.put("line", lineMap);
        }

        Paint paint = null;
        // Fill is resolved as a paint over the title bounds. Solid colors are reported as RGB; any
        // other paint is marked "others".
        if (countx > 1) {
            fillMap = new HashMap<String, Object>();
            AttrTable table = chart.document.getBinder().getAttrTable();
            Rectangle2D bounds = new Rectangle2D.Float();
            bounds.setRect(getWidth3(), getHeight2(), getPreferredWidth(), this.getPreferredHeight());
            paint = CellAttributes3.resolveTexturedPaint(table, 268435479, anchorX, bounds, false, null, 0, null);
        }

        if (paint != null) {
            if (paint instanceof Color) {
                fillMap.put("pureColor", new int[]{((Color) paint).getRed(), ((Color) paint).getGreen(), ((Color) paint).getBlue()});
            } else {
                fillMap.put("others", "others");
            }
            style.put("fill", fillMap);
        }
        map.put("style", style);

        DoorObject object = getDoorsObject();
        // Padding is clamped to 0 as elsewhere in the class.
        map.put("lw", this.getPadding() < 0 ? 0 : this.getPadding());
        map.put("leaves", collectTextRuns(object));
        map.put("isVertical", this.isVertical());
        map.put("aligment", this.isVertical() ? this.getVerticalAlignment() : this.getHorizontalAlignment());
        // The rotation is reported with its sign flipped: a stored 45 becomes -45.
        map.put("degree", -1 * this.getRotationDegrees());
        return map;
    }

}
