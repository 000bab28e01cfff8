/*
 * Paints a preview of one header layout as an Icon inside a menu item, at the size given to the
 * constructor. paintIcon fills a white box below LayoutMetrics.ICON_TOP and outlines its top, left
 * and right sides. It then draws a horizontal rule from topOffset to rightEdge at height topOffset
 * and calls the draw method chosen by mode. Each draw method writes the title at the top left,
 * calls measureFont to switch to a small font and get its metrics, and places one, two or three
 * entries from ColorNames.headerFooterFormats on a baseline DPIAdjust(60), just above the rule.
 * setMode picks the layout for the next paint, and releaseFont clears the font.
 */
package app.header;

import static emo.ebeans.UIConstants.DPIAdjust;

import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.text.table.ColorNames;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * 自定页眉功能的菜单选项图标.
 *<p>
 * 此类继承EMenuItem,实现Icon接口,以图标形式显示在菜单中,绘制文本时手动计算坐标.
 *
 */
public class HeaderIcon extends EMenuItem implements Icon {

    private static final long serialVersionUID = 1L;
    private AppContext2 app;
    private int width;
    private int height;
    private String title;
    /**
     * Layout selector, 0 until setMode is called; only 0 to 7 draw the title and format text.
     */
    private int mode;
    /**
     * Base font family read by measureFont and by the final setFont in paintIcon, so it must be
     * non-null whenever the icon is painted.
     */
    private Font font;
    private int margin = LayoutMetrics.MARGIN;
    /**
     * topOffset is both the y of the rule and the x where left-zone text starts; rightEdge is
     * where the rule ends and where right-zone text ends.
     */
    private int topOffset = DPIAdjust(70), rightEdge =DPIAdjust(330);


    public HeaderIcon(AppContext2 app, String title, int width, int height) {
        super(null);
        this.app = app;
        this.title = title;
        this.width = width;
        this.height = height;
        this.font = UIConstants.FONT;
    }


    @Override
    public int getIconWidth() {
        return this.width;
    }


    @Override
    public int getIconHeight() {
        return this.height;
    }


    @Override
    public void paintIcon(Component com, Graphics g, int x, int y) {
        // The x and y arguments are ignored; all positions are relative to this icon's own size
        // and the LayoutMetrics constants.
        super.paintComponent(g);
        this.paintBorder(g);

        g.setColor(Color.WHITE);
        // The box spans the width minus a margin on each side; its left edge uses the margin field
        // and its width uses LayoutMetrics.MARGIN, which start equal.
        g.fillRect(margin, LayoutMetrics.ICON_TOP, width - LayoutMetrics.MARGIN * 2, height - LayoutMetrics.ICON_TOP);
        g.setColor(Color.BLACK);
        
//paint boards
        g.setColor(app.getActionManager().getAction(962).isEnabled() ? UIConstants.WINDOW_FONTCOLOR : UIConstants.OBJECT_DARKER_BACKCOLOR);      
        // The outline colour depends on whether action 962 is enabled, and because no draw method
        // sets a colour, all text below is drawn in that same colour; only top, left and right
        // sides are outlined.
        g.drawLine(margin, LayoutMetrics.ICON_TOP, margin + width - LayoutMetrics.MARGIN * 2, LayoutMetrics.ICON_TOP);
        g.drawLine(margin, LayoutMetrics.ICON_TOP, margin, height);
        g.drawLine(margin + width - LayoutMetrics.MARGIN * 2, LayoutMetrics.ICON_TOP, margin + width - LayoutMetrics.MARGIN * 2, height);
        // This is the rule the zone text sits above; taking DPIAdjust(70) and DPIAdjust(330) as 70
        // and 330, it spans x 70 to 330 at y 70.
        g.drawLine(topOffset, topOffset, rightEdge, topOffset);


        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Modes 0 and 1 both read headerFooterFormats[0]; from mode 2 on the index is mode minus
        // one, so mode 7 reads entry 6; any other mode draws no title or text.
        if (mode == 0) { //center aligned
            drawCentered(g,mode);
        } else if (mode == 1) { //right aligned
            drawRightAligned(g,mode);
        } else if (mode == 2) {//right aligned
            drawRightAlternate(g,mode);
        } else if (mode == 3) {//left and right
            drawSplitPair(g,mode);
        } else if (mode == 4) {//left and right
            drawSplitPairAlternate(g,mode);
        } else if (mode == 5) {//left, middle and right
            drawSplitTriple(g,mode);
        } else if (mode == 6) {//left, middle and right
            drawSplitTripleAlternate(g,mode);    
        } else if (mode == 7) {  //left, middle and right
            drawSplitTripleAlternateTwo(g,mode);
        }

        // Leaves g set to a plain 12-point font of the base family after all text is drawn; it
        // does not change what this call painted.
        g.setFont(new Font(font.getName(), Font.PLAIN, 12));
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

/**
 * 绘制居中显示的图标.
 * @param g
 * @param mode
 */
    private void drawCentered(Graphics g,int mode) {
        
            // The title is drawn in whatever font g carries on entry, because measureFont switches
            // to the small font only afterwards.
            g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));          
            FontMetrics fm = measureFont(g);       
            
            int zoneLeftWidth = fm.stringWidth(ColorNames.headerFooterFormats[0]);       
            // Centred by subtracting half the measured width from the icon's midpoint; e.g. width
            // 400 and text width 40 give x = 200 - 20 = 180.
            g.drawString(ColorNames.headerFooterFormats[0], width / 2 - zoneLeftWidth / 2, DPIAdjust(60));
                  
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

/**
 * 绘制靠右显示的图标.
 * @param g
 * @param mode
 */
    private void drawRightAligned(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));
          
        FontMetrics fm = measureFont(g);       
        
        int zoneLeftWidth = fm.stringWidth(ColorNames.headerFooterFormats[0]);       
        // Right-aligned so the text ends at rightEdge, the same x where the rule ends.
        g.drawString(ColorNames.headerFooterFormats[0], rightEdge - zoneLeftWidth , DPIAdjust(60));
              
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);           
    }
    
 /**
  * 绘制靠右显示图标.
  * @param g
  * @param mode
  */
  private void drawRightAlternate(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));
        FontMetrics fm = measureFont(g);       
            
        // Same placement as drawRightAligned, but reads format entry 1.
        int zoneLeftWidth = fm.stringWidth(ColorNames.headerFooterFormats[1]);       
        g.drawString(ColorNames.headerFooterFormats[1], rightEdge - zoneLeftWidth , DPIAdjust(60));
                  
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);             
    }

  /**
   * 绘制左右两段文字的图标.
   * @param g
   * @param mode
   */
    private void drawSplitPair(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));
        FontMetrics fm = measureFont(g);
        // The format entry must split on ';' into at least two parts, or reading index 1 below
        // goes out of range.
        String[] zoneWidth = ColorNames.headerFooterFormats[2].split(";");
        
        int zoneLeftWidth = fm.stringWidth(zoneWidth[1]);       
        // The left part starts at topOffset, level with the rule's left end; the right part is
        // measured so it ends at rightEdge.
        g.drawString(zoneWidth[0], topOffset, DPIAdjust(60));
        g.drawString(zoneWidth[1], rightEdge - zoneLeftWidth, DPIAdjust(60));
                  
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);    
    }
    
    /**
     * 绘制左右两段文字的图标.
     * @param g
     * @param mode
     */
    private void drawSplitPairAlternate(Graphics g, int mode) {
          
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));
        
        FontMetrics fm = measureFont(g);
        // Same two-part layout as drawSplitPair, reading format entry 3.
        String[] zoneWidth = ColorNames.headerFooterFormats[3].split(";");
            
        int zoneLeftWidth = fm.stringWidth(zoneWidth[1]);       
        g.drawString(zoneWidth[0], topOffset, DPIAdjust(60));
        g.drawString(zoneWidth[1], rightEdge - zoneLeftWidth , DPIAdjust(60));
            
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);    
    }
    
    /**
     * 绘制左中右三段文字的图标.
     * @param g
     * @param mode
     */
    private void drawSplitTriple(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));  
        
        FontMetrics fm = measureFont(g);
        // Needs at least three ';'-separated parts: the first starts at topOffset, the second is
        // centred on width / 2 and the third ends at rightEdge.
        String[] zoneWidth = ColorNames.headerFooterFormats[4].split(";");

        // zoneColumWidth measures the middle part and zoneLeftWidth measures the right-hand part.
        int zoneColumWidth = fm.stringWidth(zoneWidth[1]);     
        int zoneLeftWidth  = fm.stringWidth(zoneWidth[2]);
        
        g.drawString(zoneWidth[0], topOffset, DPIAdjust(60));
        g.drawString(zoneWidth[1], width / 2 - zoneColumWidth / 2, DPIAdjust(60));         
        g.drawString(zoneWidth[2], rightEdge - zoneLeftWidth , DPIAdjust(60));
              
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);      
    }
    
    /**
     * 绘制左中右三段文字的图标.
     * @param g
     * @param mode
     */
    private void drawSplitTripleAlternate(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));
        FontMetrics fm = measureFont(g);
        
        // Same three-part layout as drawSplitTriple, reading format entry 5.
        String[] zoneWidth = ColorNames.headerFooterFormats[5].split(";");
      
        int zoneColumWidth = fm.stringWidth(zoneWidth[1]);          
        int zoneLeftWidth  = fm.stringWidth(zoneWidth[2]);
        
        g.drawString(zoneWidth[0], topOffset, DPIAdjust(60));
        g.drawString(zoneWidth[1], width / 2 - zoneColumWidth / 2, DPIAdjust(60));
        g.drawString(zoneWidth[2], rightEdge - zoneLeftWidth, DPIAdjust(60));
            
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);      
    }
    
    /**
     * 绘制左中右三段文字的图标.
     * @param g
     * @param mode
     */
    private void drawSplitTripleAlternateTwo(Graphics g, int mode) {
        
        g.drawString(title, LayoutMetrics.TITLE_X, DPIAdjust(18));  
       
        FontMetrics fm = measureFont(g);
        // Same three-part layout again, reading format entry 6, the highest index paintIcon
        // reaches.
        String[] zoneWidth = ColorNames.headerFooterFormats[6].split(";");
                      
        int zoneColumWidth = fm.stringWidth(zoneWidth[1]);            
        int zoneLeftWidth  = fm.stringWidth(zoneWidth[2]);
               
        g.drawString(zoneWidth[0], topOffset, DPIAdjust(60));  
        g.drawString(zoneWidth[1], width / 2 - zoneColumWidth / 2, DPIAdjust(60));
        g.drawString(zoneWidth[2], rightEdge - zoneLeftWidth, DPIAdjust(60));
                 
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);              
    }
    
    
    /**
     * 设置小号字体并返回其度量,用于测量选项中文字内容长度
     * @param g
     * @return
     */
    public FontMetrics measureFont(Graphics g) {       
        // Builds a new plain font of the base family at DPIAdjust(10) and sets it on g so the
        // following drawString calls use it; it returns metrics for that same font, so measured
        // widths match the drawn text.
        Font f = new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10));
        g.setFont(f);
        return g.getFontMetrics(f);
    }

    /** 设置选项信息 */
    public void setMode(int mode) {
        // Only stores the value; the change appears on the next paintIcon.
        this.mode = mode;
    }

    /** 释放Font对象 */
    public void releaseFont() {
        // After this, measureFont and paintIcon would dereference a null font, so call it only
        // once the icon will no longer be painted.
        font = null;
    }

}
