/*
 * Holds one chart label's text, value and box; measure sizes the box and draw paints it, using the
 * owning AxisDescriptor's chart, fonts and options. With font metrics, measure wraps the text into
 * wrappedText and derives the box from the rotation angle. Otherwise it lays the text out in the
 * chart's shared JalsaLio object and takes that object's bounds. draw scales the box set by
 * measure or setBounds by fu and fv. With textReturn it paints wrappedText line by line; otherwise
 * it repeats the shared layout. A metrics-based measure must run before a textReturn draw, since
 * draw otherwise finds wrappedText null and paints nothing.
 */
package chart.render;

import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;
import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.doc.util.TextEditor;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 图表文本标签。
 * 
 */
public class TextLabel {

    // =====================================================================
    // 成员变量
    // =====================================================================

    /**
     * 标签的位置与尺寸。
     */
    private int x;
    private int y;
    /**
     * Width and height are set by measure or the setters in unscaled units; draw multiplies the
     * width by fu and the height by fv.
     */
    private int width;
    private int height;

    /**
     * 是否在布局中。
     */
    public boolean enabled = true;

    /**
     * 标签对应的值。
     */
    public double angle;

    /**
     * 标签的文本内容。
     */
    public String text;

    /**
     * Wrapped or cut form of text built by the font-metrics path of measure. It is reset to null
     * by each measure that passes the empty check, so the layout path leaves it null.
     */
    private String wrappedText;

    /**
     * 所属的坐标轴对象
     */
    private AxisDescriptor owner;

    /**
     * 是否高亮（以红色绘制）
     */
    private boolean highlighted;

    // =====================================================================
    // 构造函数
    // =====================================================================

    /**
     * 创建一个新标签。
     */
    public TextLabel() {
    }

    /**
     * 创建一个新标签。
     * 
     * @param owner 所属的坐标轴对象
     * @param columnIndex 刻度值
     * @param percents 格式化参数
     */
    public TextLabel(AxisDescriptor owner, double columnIndex, int percents) {
        // The formatted value, with a line break appended, becomes the text, and the raw value is
        // stored in angle.
        this(columnIndex, ChartColors.formatValue(columnIndex, percents).concat("\n"), owner);
    }

    /**
     * 创建一个新标签。
     * 
     * @param angle 标签对应的值
     * @param text 文本内容
     * @param owner 所属的坐标轴对象
     */
    public TextLabel(double angle, String text, AxisDescriptor owner) {
        this.angle = angle;
        this.text = text;
        this.owner = owner;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Plain setText always puts the label back into the layout.
        setTextWithFlag(text, true);
    }

    /**
     * 设置标签文本。
     * 
     * @param text 文本内容
     * @param enable 是否支持布局
     */
    public void setTextWithFlag(String text, boolean enable) {
        this.text = text;
        this.enabled = enable;
    }

    /**
     * 设置坐标轴。
     * 
     * @param owner 所属的 AxisDescriptor 对象
     */
    public void setOwner(AxisDescriptor owner) {
        this.owner = owner;
    }

    /**
     * 测量标签尺寸。
     * 
     * @param width 可用宽度
     * @param height 可用高度
     * @param flowSize 旋转角度（度）
     * @param unitType 是否按字体度量测量
     * @param axisIndex 为 false 时，90 度标签可按选项截为一行
     * @param flag 对齐方式选项
     */
    public void measure(int width, int height, double flowSize, boolean unitType,
            boolean axisIndex, int flag) {
        // Disabled labels, and text that is null, empty or only a line break, keep their previous
        // width and height.
        if (!enabled || text == null || text.length() < 1 || text.equals("\n")) {
            return;
        }

        int iniWidth = width;
        int iniHeight = height;

        wrappedText = null;
        if (unitType) {
            // Only the size of the angle matters here; the sign of flowSize is dropped.
            double angle = Math.abs(flowSize);
            double rad = Math.toRadians(angle);
            int idx = owner.getFontId(true);
            CompositeFontMetrics metrics = ChartColors.getFontMetrics(idx, owner.chart.document);
            FillStyle fs = ChartColors.getFillStyle(StyleUtil.getFontStyle(idx, owner.chart.document.getSettings().getLanguage(), ChartAccess.DEFAULT_MODE));
            CompositeFont compositeFont = (CompositeFont) metrics.getFont();
            int ch = metrics.getHeight();
            if (angle != 0.0D) {
                // At 90 degrees the text runs along the available height, so the two limits swap.
                if (angle == 90.0D) {
                    width = iniHeight;
                    height = iniWidth;
                } else {
                    boolean defaultKind = iniWidth == Integer.MAX_VALUE && owner.context.getKind() == 8;
                    if (!defaultKind) {
                        // For other angles, the line width is what fits along the slant within the
                        // available height: height 100, font height 20 and 30 degrees give (100 -
                        // 17.3) / 0.5 = 165, with a one-line height of 22. This step is skipped
                        // when the width is unbounded and the owner's context kind is 8.
                        width = Math.abs((int) ((iniHeight - ch * Math.cos(rad)) / Math.sin(rad)));
                        height = ch + 2;
                    }
                }
            }

            // Below, sdd[0] is used as the text's width and sdd[1] as its height.
            float[] sdd = ChartColors.measureChars(text.toCharArray(), fs, metrics, width, height, false, 0, compositeFont.styleFlags, true);
            // In mode 4, a result wider than half the available width is measured again at half
            // that width, so a limit of 300 becomes 150.
            if (owner.mode == 4 && sdd[0] > iniWidth / 2) {
                int min = iniWidth / 2;
                sdd = ChartColors.measureChars(text.toCharArray(), fs, metrics, min, height, false, 0, compositeFont.styleFlags, true);
            }

            wrappedText = ChartColors.wrapText(text, sdd);
            // This option, read through CommonKit.getOption, decides whether 90 degree labels are
            // also cut to one line when axisIndex is false.
            boolean flag1 = CommonKit.getOption(
                    owner.chart.document,
                    owner.chart.chartIndex,
                    131072, owner.mode, 26, -149) == 1;
            // 倾斜标签只保留第一行，被截断时加省略号
            if (angle > 0.0D && angle != 90.0D || flag1 && angle == 90.0D && !axisIndex) {
                int cch = wrappedText.indexOf("\n");
                if (cch < 0) {
                    cch = wrappedText.indexOf("\r");
                }

                // The character before the cut is read first; if it is a high surrogate it is
                // dropped as well, so no half of a surrogate pair is kept.
                char lastChar = cch > 0 ? wrappedText.charAt(cch - 1) : '\000';
                wrappedText = wrappedText.substring(0, cch);
                if (Character.isHighSurrogate(lastChar)) {
                    wrappedText = wrappedText.substring(0, cch - 1);
                }

                // The ellipsis is added only when the cut falls before the last character of the
                // full text, so a single line followed by one line break is not marked.
                if (cch < text.length() - 1) {
                    wrappedText = wrappedText.concat("\u2026");
                }
            }

            if (angle == 0.0D) {
                int dw = 0;
                if (!owner.isCompact()) {
                    int lineCount = ObjectRenderUtil.splitString(wrappedText, '\n').length;
                    // Unless the owner is compact, each extra line adds 3 pixels, matching the gap
                    // draw puts between lines; three lines add 6.
                    dw = (lineCount - 1) * 3;
                }
                this.width = (int) sdd[0];
                this.height = (int) sdd[1] + dw;
            } else if (angle == 90.0D) {
                // At 90 degrees the measured width and height trade places, with one pixel added
                // to the height.
                this.width = (int) sdd[1];
                this.height = (int) sdd[0] + 1;
            } else {
                // Other angles take the box around the rotated line: length 100, font height 20
                // and 30 degrees give 86.6 + 10 = 96 wide and 50 + 17.3 = 67 high.
                this.width = (int) (sdd[0] * Math.cos(rad) + ch * Math.sin(rad));
                this.height = (int) (sdd[0] * Math.sin(rad) + ch * Math.cos(rad));
            }

        } else {
            // This path lays out the text through the shared JalsaLio object. Alignment is 5 or 1
            // when flag is 1 and 0 otherwise; draw uses the same choice.
            this.owner.chart.getTextBuffer().setChars(text.toCharArray());
            JalsaLioData so = owner.chart.getRendererA();
            so.layoutText(owner.chart.getTextBuffer(), width, height, Math.toRadians(flowSize), false);
            if (flag == 1) {
                if (owner.getAxisMode() == 1) {
                    so.setAlignment(5);
                } else {
                    so.setAlignment(1);
                }
            } else {
                so.setAlignment(0);
            }

            // The box is the layout bounds plus one, truncated, so 40.2 becomes 41.
            float[] bounds = so.getBounds(width, height);
            this.width = (int) (bounds[0] + 1.0F);
            this.height = (int) (bounds[1] + 1.0F);
        }

    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(int posx, int posy, int width, int height) {
        this.x = posx;
        this.y = posy;
        this.width = width;
        this.height = height;
    }

    /**
     * 得到描述字符串。
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * 绘制标签。
     */
    public void draw(Graphics g, double angle, int ha, int va, boolean wordWrap,
            int flag,
            int gx,
            boolean textReturn,
            CompositeFontMetrics metrics,
            FontConfig fontGraphics,
            Color color,
            CompositeFont cf, FillStyle fs, boolean wrap, byte tableRenderMode, boolean useSuperscript, int selected, float fu, float fv) {

        if (!enabled || text == null || text.length() < 1 || text.equals("\n")) {
            return;
        }

        // Position and size are scaled separately on each axis; x 50 with fu 2 starts at 100.
        int startX = (int) (this.x * fu);
        int startY = (int) (this.y * fv);
        int w = (int) (width * fu);
        int h = (int) (height * fv);

        if (textReturn) {
            // This path draws only wrappedText, so a label that was not measured with font metrics
            // draws nothing here.
            if (!(wrappedText == null || wrappedText.length() < 1 || wrappedText.equals("\n"))) {

                fontGraphics.setStroke(new BasicStroke(1.0f));

                // A non-zero selected state draws in black; otherwise highlighted labels are red
                // and the rest use the given color.
                if (selected == 0) {
                    if (highlighted) {
                        fontGraphics.setColor(Color.red);
                    } else {
                        fontGraphics.setColor(color);
                    }
                } else {
                    fontGraphics.setColor(Color.black);
                }

                int chartHeight = metrics.getHeight();
                int space = 0;
                if (!owner.isCompact()) {
                    space = 3;
                }
                int dh = 0;

                // For rotated text, the origin moves to the label's left edge, lowered to the
                // bottom less dh when gx is positive, and then turns by -angle in radians. The
                // inverse steps at the end restore fontGraphics in reverse order.
                if (gx != 0) {
                    dh = (int) (chartHeight * Math.cos(angle));
                    fontGraphics.translate(startX, gx > 0 ? startY + h - dh : startY);
                    fontGraphics.rotate(-angle);
                }
                String[] strs = ObjectRenderUtil.splitString(wrappedText, '\n');
                int size = strs.length;

                if (!wrap) {
                    if (gx == 0) {
                        int currStartX = 0;
                        for (int i = 0; i < size; i++) {
                            currStartX = (int) (this.x * fu);
                            char[] first = strs[0].toCharArray();
                            FontUtils.prepareChars(first, 0, first.length, 0);
                            float ow = ChartColors.charsWidth(first, fs, metrics, false, cf.styleFlags);
                            float cw = 0;

                            if (i != 0) {
                                char[] current = strs[i].toCharArray();
                                FontUtils.prepareChars(current, 0, current.length, 0);
                                cw = ChartColors.charsWidth(current, fs, metrics, false, cf.styleFlags);
                                currStartX -= (int) (ow / 2 - cw / 2);
                            }

                            FlagUtil.drawChars(strs[i].toCharArray(), currStartX + (w - (i == 0 ? ow : cw)), startY + i * (chartHeight + space), fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);

                        }

                    } else {
                        for (int i = 0; i < size; i++) {
                            // At 90 degrees each line is centred on the line before it, with the
                            // offset clamped at 0 so a wider line stays at the left.
                            if (gx == 90) {
                                int x = 0;
                                if (i != 0) {
                                    float ow = 0.0F;
                                    float cw = 0.0F;
                                    char[] previous = strs[i - 1].toCharArray();
                                    FontUtils.prepareChars(previous, 0, previous.length, 0);
                                    ow = ChartColors.charsWidth(previous, fs, metrics, false, cf.styleFlags);
                                    char[] current = strs[i].toCharArray();
                                    FontUtils.prepareChars(current, 0, current.length, 0);
                                    cw = ChartColors.charsWidth(current, fs, metrics, false, cf.styleFlags);
                                    x = (int) (ow / 2 - cw / 2);
                                    x = x > 0 ? x : 0;
                                }
                                FlagUtil.drawChars(strs[i].toCharArray(), x, i * chartHeight, fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);
                            } else if (gx > 0) {// 倾斜向上
                                int currentY = 0;
                                // Lines slanting up are raised by one font height times
                                // sin(angle), except when the owner's context kind is 7.
                                if (owner.context.getKind() == 7) {
                                    currentY = i * chartHeight;
                                    FlagUtil.drawChars(strs[i].toCharArray(), 0.0F, currentY, fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);
                                } else {
                                    currentY = i * chartHeight - (int) (chartHeight * Math.sin(angle));
                                    FlagUtil.drawChars(strs[i].toCharArray(), 0.0F, currentY, fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);
                                }

                            } else {// 倾斜向下
                                // Lines slanting down are lowered by the same amount.
                                int currentY = i * chartHeight + (int) (chartHeight * Math.sin(angle));

                                FlagUtil.drawChars(strs[i].toCharArray(), 0.0F, currentY, fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);
                            }
                        }
                    }
                } else {
                    if (gx == 0) {
                        for (int i = 0; i < size; i++) {
                            char[] chars = strs[i].toCharArray();
                            FontUtils.prepareChars(chars, 0, chars.length, 0);
                            float cw = ChartColors.charsWidth(chars, fs, metrics, false, cf.styleFlags);
                            float currentx = startX + w - (w - cw) / 2f;
                            FlagUtil.drawChars(strs[i].toCharArray(), currentx, startY + i * (chartHeight + space), fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);

                        }

                    } else {
                        // Rotated wrapped lines are stacked one font height apart from the rotated
                        // origin.
                        for (int i = 0; i < size; i++) {
                            char[] chars = strs[i].toCharArray();
                            FontUtils.prepareChars(chars, 0, chars.length, 0);
                            int currentY = i * chartHeight;
                            FlagUtil.drawChars(strs[i].toCharArray(), 0.0F, currentY, fontGraphics, metrics, null, (byte) 0, false, 0, tableRenderMode, cf.styleFlags | 0x200, 1.0F);

                        }
                    }
                }

                if (gx != 0) {
                    fontGraphics.rotate(angle);
                    fontGraphics.translate(-startX, gx > 0 ? -startY - h + dh : -startY);
                }
            }
        } else {
            ((Graphics2D) g).setStroke(new BasicStroke(1.0f));

            owner.chart.getTextBuffer().setChars(text.toCharArray());
            owner.chart.getRendererA();
            JalsaLioData so = owner.chart.getRendererA();

            // The text buffer and layout object belong to the chart and are shared, so each draw
            // refills them and lays the full text out again at the given alignment and angle
            // before painting.
            so.layoutAt(owner.chart.getTextBuffer(), ha, va, angle);

            TextEditor editor = so.getEditor();
            if (editor != null) {
                DocumentModel document = editor.getModel();
                if (document != null) {
                    // A new, empty attribute set is applied through the model's editor and then
                    // laid over the layout's content range.
                    AttributeSet2 attr = new AttributeSet2();

                    document.getEditor().applyAttrs(attr, 1);
                    RowSpanElement range = so.getContent();
                    if (range != null) {
                        document.applyLayout(range.getStartPosition(document), range.getSpanLength(document), attr);
                    }
                }
            }

            // Alignment follows the same choice as the layout path of measure.
            if (flag == 1) {
                if (owner.getAxisMode() == 1) {
                    so.setAlignment(5);
                } else {
                    so.setAlignment(1);
                }
            } else {
                so.setAlignment(0);
            }
            // The scaled box and the angle, cast to float, are passed on; selected and
            // useSuperscript go through unchanged.
            so.paint(g, startX, startY, w, h,

                    (float) angle, -1, 1.0F, 1.0F, false,

                    selected, useSuperscript);
        }

    }

    /**
     * 设置是否高亮。
     */
    public void setHighlighted(boolean hl) {
        // Highlighting affects only the textReturn path of draw, and only when selected is 0.
        highlighted = hl;
    }

    /**
     * 是否高亮。
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * 解除对象资源引用。
     */
    public void clear() {
        // After clear, measure and draw return at once because text is null; a later setText
        // re-enables the label, but owner must be set again before measure or draw.
        text = null;
        owner = null;
    }

    public String getDisplayText() {
        // Prefers the wrapped or cut text from the last metrics-based measure and falls back to
        // the raw text.
        return wrappedText == null ? text : wrappedText;
    }
}
