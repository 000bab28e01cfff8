/*
 * Paints a preview of five sample level lines. Each line is drawn in one of seven font and
 * placement styles and may carry a caption label, level number, page number and leader line.
 * Setters store the options, and setCaption fills items with five (text, level) pairs. paint needs
 * those pairs, so setCaption must run before the first paint. paint picks a draw method from
 * style, each draw method walks items in pairs and calls drawEntry per line. drawEntry looks up
 * the caption's number format in the active document's cross-reference handler to build the level
 * labels.
 */
package app.index.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.TextLayoutState;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.editor.input.SelectionUtil;
import app.fields.FieldCodeUtil;
import app.style.dialog.StyleDialogData;
import app.text.layout3.FlowPainter;
import app.text.layout3.GlyphLayout;
import app.text.layout3.LayoutUtils;
import app.text.run.FillStyle;
import app.writer.crossref.CaptionUtil;
import app.writer.crossref.CrossRefHandler;

import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;

import ui.LayoutMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Arrays;
import java.util.Vector;

public class LevelPreviewPanel extends EPanel{
    /**
     * style 0 to 6 selects a draw method in paint; other values leave only the white background.
     */
    private int style,width,height;
    int fontSize = UIConstants.DPIAdjust(13);

    /**
     * Vertical step between entries, added to the unscaled y before each DPIAdjust.
     */
    int lineSpacing=LayoutMetrics.lineHeight;
    /**
     * Leader pattern for drawLeaderLine: 0 draws none, 1 to 4 pick dash patterns.
     */
    private int lineStyle;
    /**
     * Caption name, used as the lookup key for the number format and drawn before each label;
     * "(无)" is replaced by "题注" when labels are used.
     */
    private String text;
    /**
     * numbered adds page numbers, rightAlign moves them to the right edge with a leader line,
     * useLabels prefixes the level label instead of appending "(level)".
     */
    private boolean rightAlign,numbered,useLabels;
    private Font font;
    private boolean showLabels=true;
    private StyleDialogData model;
    /**
     * Alternating String title and Integer level (1 to 5) entries, read two at a time.
     */
    private Object[] items;
    private String caption;
    private DocumentController host;
    /**
     * Rebuilt for every entry with the five formatted level numbers of the current caption type.
     */
    private Vector levelLabels=new Vector();
    public LevelPreviewPanel(int width,int height,DocumentController host) {
        this.width = width;
        this.height = height;
        this.host=host;
        setBackground(Color.WHITE);
        font = UIConstants.FONT;
    }




    @Override
    public void paint(Graphics g) {
        // Clears with white over the DPI-scaled size before drawing, so stale entries do not show
        // through.
        super.paintComponent(g);

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, UIConstants.DPIAdjust(width), UIConstants.DPIAdjust(height));
        // Text antialiasing is turned on only when the system issue text contains the checked
        // substring.
        if (SelectionUtil.isSystemIssueContaining("centos")) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); //消除中文字体的锯齿
        }
        g.setColor(Color.black);
        g.setFont(font);
        // Font styles use AWT values (0 plain, 1 bold, 2 italic, 3 bold italic). Style 0 starts at
        // x 30, styles 1 to 3 at 1 (style 3 also six pixels lower), style 4 is centred, and styles
        // 5 and 6 start at 0.
        if (style == 0) {
            drawPlainLevels(g);
        } else if (style == 3) {
            g.setColor(Color.black);
            drawBoldIndented(g);
        }else if (style == 1) {
            g.setColor(Color.black);
            drawPlainIndented(g);
        } else if (style == 2) {
            g.setColor(Color.black);
            drawItalicLevels(g);
        } else if (style == 4) {
            g.setColor(Color.black);
            drawCenteredLevels(g);
        } else if (style == 5) {
            g.setColor(Color.black);
            drawPlainAtEdge(g);
        } else if (style == 6) {
            g.setColor(Color.black);
            drawBoldAtEdge(g);
        }
    }

    private void drawPlainLevels(Graphics g) {
        Font plain = new Font(font.getFontName(), 0, fontSize);
        FontMetrics metrics = g.getFontMetrics(plain);
        int x =30 ;
        int y = LayoutMetrics.lineHeight;
        // With lineSpacing at its initial lineHeight L, the five entries land at DPIAdjust(L),
        // DPIAdjust(2L) and so on down to DPIAdjust(5L).
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(plain);
            drawEntry(g, title, mark, UIConstants.DPIAdjust(x), UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawPlainIndented(Graphics g) {
        Font plain = new Font(font.getFontName(), 0, fontSize);
        FontMetrics metrics = g.getFontMetrics(plain);
        int y = LayoutMetrics.lineHeight;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(plain);
            drawEntry(g, title, mark, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawItalicLevels(Graphics g) {
        Font italic = new Font(font.getFontName(), 2, fontSize);
        FontMetrics metrics = g.getFontMetrics(italic);
        int y = LayoutMetrics.lineHeight;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(italic);
            drawEntry(g, title, mark, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawBoldIndented(Graphics g) {
        Font bold = new Font(font.getFontName(), 1, fontSize);
        FontMetrics metrics = g.getFontMetrics(bold);
        // The extra 6 shifts the whole bold list down before scaling.
        int y = LayoutMetrics.lineHeight+6;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(bold);
            drawEntry(g, title, mark, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawCenteredLevels(Graphics g) {
        Font bolditalic = new Font(font.getFontName(), 3, fontSize);
        FontMetrics metrics = g.getFontMetrics(bolditalic);
        int y = LayoutMetrics.lineHeight;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(bolditalic);
            // Centring measures the caption text plus " 1" (and ",11" when numbered), not the
            // entry title. For width 300 and a measured 100 with no DPI scaling, x = (300 - 100) /
            // 2 = 100. text must be non-null here.
            String sample = text;
            sample = sample.concat(" 1");

            if (numbered) {
                sample = sample.concat(",11");
            }

            int markWidth = (int) metrics.getStringBounds(sample, g).getWidth();
            int x = (width - UIConstants.DPIAdjust(markWidth)) / 2;
            drawEntry(g, title, mark, x, UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawPlainAtEdge(Graphics g) {
        Font plain = new Font(font.getFontName(), 0, fontSize);
        FontMetrics metrics = g.getFontMetrics(plain);
        int y = LayoutMetrics.lineHeight;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(plain);
            // x is 0 and is not DPI-scaled, so entries touch the left edge.
            int x = 0;
            drawEntry(g, title, mark, x, UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    private void drawBoldAtEdge(Graphics g) {
        Font bold = new Font(font.getFontName(), 1, fontSize);
        FontMetrics metrics = g.getFontMetrics(bold);
        int y = LayoutMetrics.lineHeight;
        for (int i = 0; i < items.length; i += 2) {
            String title = (String) items[i];
            int mark = (Integer) items[i + 1];
            g.setFont(bold);
            int x = 0;
            drawEntry(g, title, mark, x, UIConstants.DPIAdjust(y), metrics);
            y += lineSpacing;
        }
    }

    /**
     * 画出当前条目
     */
    private void drawEntry(Graphics g, String str, int mark, int x, int y, FontMetrics metrics) {
        // rx keeps the starting x for the right-margin test, because x moves right while the
        // caption is drawn.
        int rx = x;
        DocumentModel model=EditorHelper.getActiveEditor(host.getIMainControl()).getModel();
        // Handler 17's types list runs parallel to its names, so the caption's position in names
        // selects its number-format code.
        CrossRefHandler handler= (CrossRefHandler) model.getHandler(17);
        Vector keys=handler.getNames();;
        byte type=(byte)CaptionUtil.getNumberFormat((Long) handler.getTypes().get(keys.indexOf(text)));
        // 只保留当前题注的级别标签
        levelLabels.clear();
        // Labels for levels 1 to 5; an entry's mark picks label mark - 1.
        for(int i=1;i<=5;i++){
            levelLabels.add(FieldCodeUtil.formatNumber(type,i));
        }
        if (useLabels) {
            // Builds " " + label + ":"; since levelLabels always holds five values here, the label
            // is used rather than the raw mark.
            String number = new StringBuilder(" ").append(levelLabels!=null&&levelLabels.size()>=1?(Comparable<? extends Comparable<?>>) levelLabels.get(mark - 1) : mark).append(":").toString();
            if("(无)".equals(text)){
                text="题注";
            }
            if (text != null) {
                // The caption is split into runs by layoutChars, and each run ends at
                // rstate.position. Runs with flags 0 are drawn one character at a time in the
                // plain font, advancing x by each character's width. Other runs are shaped into a
                // glyph layout and drawn through LayoutUtils. The whole array is reused when one
                // run covers it.
                char chars[] = text.toCharArray();
                TextLayoutState rstate = FontLayoutUtil.obtainLayoutState();
                byte direction = FlowPainter.getDirection((byte) 0, (byte)0);
                int offset=0;
                while (offset < chars.length) {
                    rstate = FontLayoutUtil.layoutChars(chars, offset, chars.length, rstate);
                    char[] carray;
                    if((offset == 0 )&&(rstate.position  == chars.length )) carray  =  chars;
                    else carray = Arrays.copyOfRange(chars, offset, (int)rstate.position);
                    if (rstate.flags == 0) {
                        g.setFont(new Font(font.getFontName(), 0, fontSize));
                        for (int i = 0; i < carray.length; i++) {
                            g.drawString(String.valueOf(carray[i]), x, y);
                            x += (int) metrics.getStringBounds(String.valueOf(carray[i]), g).getWidth();
                        }
                    }else{
                        FontConfig fc = new FontConfig();
                        fc.bind((Graphics2D)g);
                        fc.setFont(metrics.getFont());
                        GlyphLayout glyphlayout= FontLayoutUtil.createSimpleRun(metrics, carray,
                                carray.length, rstate.advances,
                                rstate.flags, 0, true);
                        // For flag 1 the advance comes from measureRun and the run is drawn at the
                        // advanced x; other flags take the new x from drawRun's return value.
                        if(rstate.flags == 1){
                            short style = FlowPainter.getStyle((byte) 0, (byte) 1);
                            x+= LayoutUtils.measureRun(glyphlayout, 0, glyphlayout.getEndOffset(), metrics,FillStyle.DEFAULT,  model, x, null, 0,
                                    direction, style, rstate.flags, 0);
                            LayoutUtils.drawRun(carray, glyphlayout, 0, glyphlayout.getEndOffset(), x,
                                    y, fc, FontCache.getCompositeMetrics(metrics.getFont()), null, 0,
                                    style,direction, 0, rstate.flags , 0,
                                    null, 0.0F, 1.0F);
                        }else{
                            short shortStyle = FlowPainter.getStyle((byte)0, (byte) 0);
                            x=(int) LayoutUtils.drawRun(carray, glyphlayout, 0, glyphlayout.getEndOffset(), x,
                                    y, fc, FontCache.getCompositeMetrics(metrics.getFont()), null, 0,
                                    shortStyle,direction, 0, rstate.flags , 0,
                                    null, 0.0F, 1.0F);
                        }
                    }
                    offset = (int) rstate.position;
                }
                // Returns the state obtained from obtainLayoutState once every run is drawn.
                FontLayoutUtil.releaseLayoutState(rstate);
            }

            // Restores the plain font, since the run drawing may have changed it.
            g.setFont(new Font(font.getFontName(), 0, fontSize));
            String str1 = number.concat(str);

            if (numbered) {
                // The page number is 2 * mark - 1 (mark 3 gives 5), drawn at width - lineHeight.
                // It and the leader line appear only if the text ends by width - max(rx,
                // lineHeight) - rightMargin.
                if (rightAlign) {
                    int textWidth = (int) metrics.getStringBounds(str1, g).getWidth();

                    if (textWidth + x <= width - (rx > LayoutMetrics.lineHeight ? rx : LayoutMetrics.lineHeight) - LayoutMetrics.rightMargin) {
                        g.drawString(new StringBuilder().append(2 * mark - 1).toString(), width - LayoutMetrics.lineHeight, y);
                    }

                    g.drawString(str1, x, y);

                    if (textWidth + x <= width - (rx > LayoutMetrics.lineHeight ? rx : LayoutMetrics.lineHeight) - LayoutMetrics.rightMargin){
                        drawLeaderLine((Graphics2D) g, lineStyle, textWidth + x + LayoutMetrics.textGap, y);
                    }
                } else {
                    // Without right alignment the page number is appended inline, e.g. " 1:文字,1".
                    str1 = str1.concat(",");
                    str1 = str1.concat(new StringBuilder().append(2 * mark - 1).toString());
                    g.drawString(str1, x, y);
                }
            } else {
                g.drawString(str1, x, y);
            }
        } else {
            // Without labels the level is appended in brackets, e.g. "文字(2)", and page numbers
            // follow the same rules as above.
            str = str.concat("(").concat(new StringBuilder().append(mark).toString()).concat(")");

            if (numbered) {
                if (rightAlign) {
                    int textWidth = (int) metrics.getStringBounds(str, g).getWidth();

                    if (textWidth + x <= width - (rx > LayoutMetrics.lineHeight ? rx : LayoutMetrics.lineHeight) - LayoutMetrics.rightMargin) {
                        g.drawString(new StringBuilder().append(2 * mark - 1).toString(), width - LayoutMetrics.lineHeight, y);
                    }

                    g.drawString(str, x, y);

                    if (textWidth + x <= width - (rx > LayoutMetrics.lineHeight ? rx : LayoutMetrics.lineHeight) - LayoutMetrics.rightMargin){
                        drawLeaderLine((Graphics2D) g, lineStyle, textWidth + x + LayoutMetrics.textGap, y);
                    }
                } else {
                    str = str.concat(",");
                    str = str.concat(new StringBuilder().append(2 * mark - 1).toString());
                    g.drawString(str, x, y);
                }
            } else {
                g.drawString(str, x, y);
            }
        }
    }

    /**
     * 画引导线
     */
    private void drawLeaderLine(Graphics2D g2, int leadLine, int x, int y) {
        // BasicStroke arguments are width, cap 2 (square), join 1 round or 0 miter, miter limit,
        // dash array and phase. 1 gives fine dots, 2 gives 5-pixel dashes, 3 gives dense dots and
        // 4 gives thicker dots. The stroke stays set on g2 after the call.
        if (leadLine == 1) {
            g2.setStroke(new BasicStroke(1.0F, 2, 1, 2.0F, new float[] { 1.0F, 3.0F }, 1.0F));
        } else if (leadLine == 2) {
            g2.setStroke(new BasicStroke(1.0F, 2, 0, 1.0F, new float[] { 5.0F, 5.0F }, 0.0F));
        } else if (leadLine == 3) {
            g2.setStroke(new BasicStroke(1.0F, 2, 1, 2.0F, new float[] { 1.0F, 1.0F }, 1.0F));
        } else if (leadLine == 4) {
            g2.setStroke(new BasicStroke(2.0F, 2, 1, 2.0F, new float[] { 1.0F, 3.0F }, 1.0F));
        }

        // The line runs from the given x to a DPI-scaled 30 pixels short of the panel width.
        if (leadLine > 0) {
            g2.drawLine(x, y, width - UIConstants.DPIAdjust(30), y);
        }
    }

    /**
     * 加载预览用的条目
     */
    private void loadSampleItems() {
        Vector v = new Vector();
        for (int i = 1; i <= 5; i++) {
            v.add("文字");
            v.add(i);
        }
        if (v.size() < 1) {
            for (int i = 1; i <= 5; i++) {
                v.add("文字");
                v.add(i);
            }
        }
        // Always ends with ten entries, "文字" paired with levels 1 to 5.
        items = v.toArray();
    }

    /**
     * 设置标题
     */
    public void setCaption(String t) {
        caption = t;
        // Refilling items here is what makes paint usable.
        loadSampleItems();
    }

    /**
     * 设置是否显示级别标签
     */
    public void setShowLabels(boolean b) {
        this.showLabels = b;
    }
    /**
     * 在页码和标签间添加右对齐制表符
     */
    public void setRightAlign(boolean b) {
        rightAlign = b;
    }
    /**
     * 采用级别标签替换级别原值
     */
    public void setUseLabels(boolean b) {
        useLabels = b;
    }

    /**
     * 目录与页码间设置引导线
     */
    public void setLineStyle(int b) {
        lineStyle=b;
    }

    /**
     * 显示题注
     */
    public void setText(String b){
        text = b;
    }

    /**
     * 样式
     */
    public void setStyle(int i) {
        style = i;
    }

    /**
     * 是否显示页码
     */
    public void setNumbered(boolean b) {
        numbered = b;
    }

    /**
     * 设置样式
     */
    public void setModel(StyleDialogData m) {
        model = m;
    }

    /**
     * Drops references; font and host are needed by paint, so the panel should not be painted
     * afterwards.
     */
    public void release(){
        font=null;
        model=null;
        caption=null;
        items=null;
        host=null;
    }
}
