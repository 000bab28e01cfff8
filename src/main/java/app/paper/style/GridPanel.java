/*
 * Draws a small page preview: a box with a drop shadow, sized to the CellStyle preview area and
 * filled with one of several ruling patterns. The pattern is chosen by style and shaped by layout.
 * updateLayout derives the box, cell and grid sizes from layout and positions the panel.
 * paintComponent reads those sizes and dispatches to drawCorners, drawGrid, drawStripes or
 * drawBars, and the last three also center the optional text over the pattern. Only setStyle
 * repaints; the other setters just store state that shows on the next paint.
 */
package app.paper.style;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import app.panel.geometry.CellStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class GridPanel extends EPanel{
    /**
     * Distance between the two lines of a doubled stripe when lineMode is 0.
     */
    private int lineGap = UIConstants.DPIAdjust(3);
    private int boxWidth;
    private int boxHeight;
    /**
     * Cell size and grid size are recomputed together by updateLayout whenever layout changes, and
     * the painters rely on them matching.
     */
    private int cellWidth;
    private int cellHeight;
    private int screenWidth = CellStyle.previewWidth;
    private int screenHeight = CellStyle.previewHeight;
    private int gridWidth;
    private int gridHeight;
    /**
     * Layouts 0 and 5 give a 5-column by 7-row arrangement; any other value gives 4 columns by 8
     * rows.
     */
    private int layout;
    /**
     * 0 and -1 draw corner marks, 1 a cell grid, 2 stripes and 3 bars; any other value leaves only
     * the shadowed box.
     */
    private int style;
    private Color lineColor;
    /**
     * Read only by drawStripes: 0 doubles each stripe, and any other value draws single lines.
     */
    private int lineMode;
    private String text;
    private Font labelFont;
    private FontMetrics labelMetrics;

    public GridPanel(int style, int layout){
        this.style = style;
        this.layout = layout;
        init();
    }
    private void init(){
        updateLayout();
        setOpaque(true);
        setBackground(UIConstants.WINDOW_BACKCOLOR);
        this.labelFont = UIConstants.FONT;
        // Metrics are taken once here from the same font that the painters set before drawing, so
        // label measurements match the drawn text.
        this.labelMetrics = getFontMetrics(this.labelFont);
    }
    private  void updateLayout(){
        // The box takes the full preview height and a fixed 90-unit width.
        boxHeight = screenHeight;
        boxWidth = UIConstants.DPIAdjust(90);
        if(layout==0||layout==5){
            cellWidth = UIConstants.DPIAdjust(12);
            cellHeight = UIConstants.DPIAdjust(15);
            // If DPIAdjust returned its input, this gives 5*12+6=66 by 7*15+3=108, and the other
            // branch gives 4*15+2=62 by 8*13+6=110. paintComponent centers these inside the
            // 90-wide box, for example (90-66)/2=12.
            gridWidth = 5 * cellWidth + UIConstants.DPIAdjust(6);
            gridHeight = 7 * cellHeight + UIConstants.DPIAdjust(3);
        }
        else{
            cellWidth = UIConstants.DPIAdjust(15);
            cellHeight = UIConstants.DPIAdjust(13);
            gridWidth = 4 * cellWidth + UIConstants.DPIAdjust(2);
            gridHeight = 8 * cellHeight + UIConstants.DPIAdjust(6);
        }

        // Centers the box in the preview area widened by a 10-unit margin. It also adds 3 units to
        // both sizes so the shadow strips drawn past the box edge stay inside the bounds.
        setBounds((screenWidth + UIConstants.DPIAdjust(10) - boxWidth)/2, (screenHeight + UIConstants.DPIAdjust(10)- boxHeight)/2, boxWidth + UIConstants.DPIAdjust(3), boxHeight + UIConstants.DPIAdjust(3));
    }
    @Override
    protected void paintComponent(Graphics g) {
        // The super call fills the opaque background first, which also wipes the previous pattern.
        super.paintComponent(g);
        g.setColor(Color.black);
        // The outline plus the black strips along the right and bottom edges form a drop shadow,
        // and the gray squares below mark the two ends where the strips start.
        g.drawRect(0,0,boxWidth,boxHeight);
        g.fillRect(boxWidth,UIConstants.DPIAdjust(2),UIConstants.DPIAdjust(3),boxHeight + 1);
        g.fillRect(UIConstants.DPIAdjust(2),boxHeight,boxWidth - UIConstants.DPIAdjust(2),UIConstants.DPIAdjust(3));

        g.setColor(Color.gray);
        g.fillRect(boxWidth,0,UIConstants.DPIAdjust(3),UIConstants.DPIAdjust(2));
        g.fillRect(0,boxHeight,UIConstants.DPIAdjust(2),UIConstants.DPIAdjust(3));

        // Patterns are centered in the box using the sizes computed by updateLayout, while corner
        // marks use the whole box.
        if(style == 0||style == -1){
            drawCorners(g,0,0,boxWidth,boxHeight);
        }
        else if(style == 1){
            drawGrid(g,(boxWidth - gridWidth)/2,(boxHeight - gridHeight)/2,gridWidth,gridHeight);
        }
        else if(style == 2){
            drawStripes(g,(boxWidth - gridWidth)/2,(boxHeight - gridHeight)/2,gridWidth,gridHeight);
        }
        else if(style == 3){
            drawBars(g,(boxWidth - gridWidth)/2,(boxHeight - gridHeight)/2,gridWidth,gridHeight);
        }
    }
    private void drawCorners(Graphics g, int x,int y,int width,int height){
        // Each corner gets an L of two 10-unit lines meeting 16 units in from both box edges.
        g.setColor(Color.lightGray);
        //top left
        g.drawLine(x + UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(6), x + UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(16));
        g.drawLine(x + UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(16), x + UIConstants.DPIAdjust(6), y + UIConstants.DPIAdjust(16));
        //top right
        g.drawLine(x + width - UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(6), x + width - UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(16));
        g.drawLine(x + width - UIConstants.DPIAdjust(16), y + UIConstants.DPIAdjust(16), x + width - UIConstants.DPIAdjust(6), y + UIConstants.DPIAdjust(16));

        //bottom left
        g.drawLine(x + UIConstants.DPIAdjust(6), y + height - UIConstants.DPIAdjust(16), x + UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(16));
        g.drawLine(x + UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(16), x + UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(6));

        //bottom right
        g.drawLine(x + width - UIConstants.DPIAdjust(6), y + height - UIConstants.DPIAdjust(16), x + width - UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(16));
        g.drawLine(x + width - UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(16), x + width - UIConstants.DPIAdjust(16), y + height - UIConstants.DPIAdjust(6));

    }
    private void drawGrid(Graphics g, int x, int y, int width, int height){
        // Falls back to black when no line color was set, unlike drawStripes and drawBars, which
        // pass lineColor as is.
        if(lineColor == null){
            g.setColor(Color.black);
        }
        else{
            g.setColor(lineColor);
        }
        if(layout!=0&&layout!=5){
            // The outer and inner rectangles, 3 units apart, make a double border, and all cell
            // lines below are measured from the inner rectangle's corner.
            g.drawRect(x, y, width, height);
            g.drawRect(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(3), width - UIConstants.DPIAdjust(6), height - UIConstants.DPIAdjust(6));
            //vertical line 3
            for(int i = 1; i <= 3; i++){
                // Each pair, 4 units apart, forms a gutter between columns, so the 3 pairs
                // separate 4 columns.
                g.drawLine(x + UIConstants.DPIAdjust(3) + i * cellWidth - UIConstants.DPIAdjust(4), y + UIConstants.DPIAdjust(3), x + UIConstants.DPIAdjust(3) + i * cellWidth - UIConstants.DPIAdjust(4), y + height - UIConstants.DPIAdjust(3));
                g.drawLine(x + UIConstants.DPIAdjust(3) + i * cellWidth, y + UIConstants.DPIAdjust(3), x + UIConstants.DPIAdjust(3) + i * cellWidth, y + height - UIConstants.DPIAdjust(3));
            }

            //horizontal line 8
            for( int i = 1; i <= 4; i++){
                for(int j = 1; j <= 8; j++){
                    // Row lines are drawn per column and stop 4 units short of the column end, so
                    // they never cross a gutter.
                    g.drawLine(x + UIConstants.DPIAdjust(3) +(i - 1) * cellWidth, y + UIConstants.DPIAdjust(3) + j * cellHeight, x + UIConstants.DPIAdjust(3) + i * cellWidth - UIConstants.DPIAdjust(4), y + UIConstants.DPIAdjust(3) + j * cellHeight);

                }
            }
        }
        else{
            g.drawRect(x, y, width, height);
            g.drawRect(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(3), width - UIConstants.DPIAdjust(6), height - UIConstants.DPIAdjust(6));
            for(int i = 1; i <= 6; i++){
                // For i from 1 to 6 the pair lies at y+i*cellHeight and 4 units below it, giving
                // horizontal gutters between the 7 rows.
                g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(4) + i * cellHeight - UIConstants.DPIAdjust(4), x + width - UIConstants.DPIAdjust(5), y + UIConstants.DPIAdjust(4) + i * cellHeight - UIConstants.DPIAdjust(4));
                g.drawLine(x + UIConstants.DPIAdjust(3), y + UIConstants.DPIAdjust(4) + i * cellHeight, x + width - UIConstants.DPIAdjust(5), y + UIConstants.DPIAdjust(4) + i * cellHeight);
            }

            for(int i = 1; i <= 7; i++){
                for(int j = 1; j <= 4; j++){
                    // Column separators run within a single row, from 1 pixel below its top to 4
                    // units above its bottom, so they stop at the row gutters.
                    g.drawLine(x + UIConstants.DPIAdjust(3) + j * cellWidth, y + UIConstants.DPIAdjust(3) + (i - 1) * cellHeight + 1, x + UIConstants.DPIAdjust(3)+ j * cellWidth, y + UIConstants.DPIAdjust(3) + i * cellHeight - UIConstants.DPIAdjust(4));
                }
            }
        }

        // Blanks a font-height patch behind the centered label so lines do not run through the
        // text, and puts the baseline 5 units below the pattern's middle.
        if(text != null&&!text.isEmpty()){
            g.setFont(labelFont);
            int labelWidth = labelMetrics.stringWidth(text);
            int labelHeight = labelMetrics.getHeight();
            g.setColor(UIConstants.WINDOW_BACKCOLOR);
            g.fillRect(x + (width - labelWidth)/2, y + (height - labelHeight)/2, labelWidth, labelHeight);
            g.setColor(Color.black);
            g.drawString(text,x +(width - labelWidth)/2, y + height/2 + UIConstants.DPIAdjust(5));
        }
    }
    private void drawStripes(Graphics g, int x, int y, int width, int height){
        g.setColor(lineColor);
        if(layout!=0&&layout!=5){
            // With the 62-wide grid from the example above, the gap is 12, so the six positions
            // i=0..5 fall at 0, 12, ..., 60.
            int gap = width/5;
            if(lineMode==0){
                for(int i = 0; i <= 5; i++ ){
                    g.drawLine(x + i * gap, y + UIConstants.DPIAdjust(6), x + i * gap, y + height -UIConstants.DPIAdjust(8));
                    g.drawLine(x + i * gap + lineGap, y + UIConstants.DPIAdjust(6), x +  i * gap + lineGap, y + height -UIConstants.DPIAdjust(8));
                }
            }
            else{
                for(int i = 0; i <= 5; i++ ){
                    g.drawLine(x + i * gap, y + UIConstants.DPIAdjust(6), x + i * gap, y + height -UIConstants.DPIAdjust(8));
                }
            }
        }
        else{
            // Splits the height into 8 bands and puts each line in the middle of its band. With a
            // height of 108 the gap is 13, so lines fall at 6, 19, ..., 97.
            int gap = height/8;
            if(lineMode==0){
                for(int i = 0; i < 8; i++){
                    g.drawLine(x, y + i * gap + gap/2, x + width, y + i * gap + gap/2);
                    // The second line of each pair sits lineGap below the first.
                    g.drawLine(x, y + i * gap + gap/2 + lineGap, x + width, y + i * gap + gap/2 + lineGap);
                }
            }
            else {
                for(int i = 0; i < 8; i++){
                    // Single lines are shifted 1 pixel down from the band middle.
                    g.drawLine(x, y + i * gap + gap/2 + 1, x + width, y + i * gap + gap/2+ 1);
                }
            }
        }

        if(text != null&&!text.isEmpty()){
            g.setFont(labelFont);
            int labelWidth = labelMetrics.stringWidth(text);
            int labelHeight = labelMetrics.getHeight();
            g.setColor(UIConstants.WINDOW_BACKCOLOR);
            g.fillRect(x + (width - labelWidth)/2, y + (height - labelHeight)/2, labelWidth, labelHeight);
            g.setColor(Color.black);
            g.drawString(text,x +(width - labelWidth)/2, y + height/2 + UIConstants.DPIAdjust(5));
        }
    }
    private void drawBars(Graphics g, int x, int y, int width, int height){
        g.setColor(lineColor);
        int gap = width/2;
        for(int i = 0; i < 2; i++ ){
            g.drawLine(x + i * gap + UIConstants.DPIAdjust(5), y + UIConstants.DPIAdjust(6), x + i * gap + UIConstants.DPIAdjust(5), y + height -UIConstants.DPIAdjust(6));
            g.drawLine(x + i * gap +  UIConstants.DPIAdjust(10), y + UIConstants.DPIAdjust(6), x +  i * gap + UIConstants.DPIAdjust(10), y + height - UIConstants.DPIAdjust(6));
            g.drawLine(x + i * gap +  UIConstants.DPIAdjust(15), y + UIConstants.DPIAdjust(6), x +  i * gap + UIConstants.DPIAdjust(15), y + height -UIConstants.DPIAdjust(6));
            g.drawLine(x + i * gap +  UIConstants.DPIAdjust(20), y + UIConstants.DPIAdjust(6), x +  i * gap + UIConstants.DPIAdjust(20), y + height -UIConstants.DPIAdjust(6));
            g.drawLine(x + i * gap +  UIConstants.DPIAdjust(25), y + UIConstants.DPIAdjust(6), x +  i * gap + UIConstants.DPIAdjust(25), y + height -UIConstants.DPIAdjust(6));
        }

        // Same label treatment as in drawGrid, so the text stays readable over the bars.
        if(text != null&&!text.isEmpty()){
            g.setFont(labelFont);
            int labelWidth = labelMetrics.stringWidth(text);
            int labelHeight = labelMetrics.getHeight();
            g.setColor(UIConstants.WINDOW_BACKCOLOR);
            g.fillRect(x + (width - labelWidth)/2, y + (height - labelHeight)/2, labelWidth, labelHeight);
            g.setColor(Color.black);
            g.drawString(text,x +(width - labelWidth)/2, y + height/2 + UIConstants.DPIAdjust(5));
        }
    }
    /**
     * Null is accepted, and drawGrid then draws in black; nothing is repainted here.
     */
    public void setLineColor(Color color){
        this.lineColor = color;
    }
    /**
     * Recomputes sizes and bounds only when the mode actually changes, and leaves repainting to
     * the caller.
     */
    public void setLayoutMode(int mode){
        if(this.layout!=mode){
            this.layout = mode;
            updateLayout();
        }
    }
    public void setLineMode(int mode){
        this.lineMode = mode;
    }
    /**
     * Only styles 1 to 3 draw this text, and null or empty text draws no label.
     */
    @Override
    public void setText(String text){
        this.text = text;
    }
    /**
     * Reruns updateLayout before repainting so the sizes and bounds are current when the new
     * pattern is painted.
     */
    public void setStyle(int style){
        this.style = style;
        updateLayout();
        repaint();
    }

}
