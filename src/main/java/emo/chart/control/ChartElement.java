/*
 * Computes where a chart part sits and how big it is, either from stored pixel values or from
 * ratios of the owning ChartControl's size. Ratio getters return -1 when no ratio applies; in that
 * case the stored width, height, fixedWidth and fixedHeight are used instead. In this class every
 * ratio getter returns 1, so sizes follow the chart's size and the setters do nothing. The bounds
 * methods combine these values into rectangles and push them back inside the chart, keeping a
 * ChartAccess.margin gap and, in some variants, offsets from the chart's aux handles.
 */
package emo.chart.control;

import chart.render.ChartColors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

public class ChartElement {

    public int margin = 8;

    /**
     * The owning surface, which supplies the pixel and chart sizes and the scale used in every
     * computation.
     */
    public ChartControl chart;

    /**
     * Holds the last value computed by getWidth3 or getViewWidth, or set by setWidth; it is used
     * only when getScaleX returns -1.
     */
    private int width;

    private int height;
    
    /**
     * Holds the last preferred width, used only when getWidthRatio returns -1.
     */
    private int fixedWidth;

    private int fixedHeight;

    public ChartElement(ChartControl chart) {

        this.chart = chart;
    }

    /**
     * Draws nothing in this class.
     */
    public void draw(Graphics g, boolean isLegendEvent, int mixedModel, float scale, float angle) {
    }

    /**
     * A return value of -1 means no scale; this class always returns 1.
     */
    public float getScaleX() {

        return 1;
    }

    public float getScaleY() {
        return 1;
    }

    public float getWidthRatio() {
        return 1;
    }

    public float getHeightRatio() {
        return 1;
    }

    public void setScaleX(float scaleX2) {

    }

    public void setScaleY(float scaleY) {

    }

    public void setWidthRatio(float widthRatio) {

    }

    public void setHeightRatio(float heightRatio) {

    }

    /**
     * Recomputes and caches the value whenever a scale applies; sx 0.25 on a chart 400 pixels wide
     * gives 100.
     */
    public int getWidth3() {
        float sx = getScaleX();
        if (sx != -1) {
            width = (int)(sx * chart.getWidthPixels());
        }
        return width;
    }

    public int getViewWidth() {
        return getViewWidth(chart.getScale());
    }

    /**
     * With a scale, the zoomed result also overwrites the cached width, so a later getWidth3 call
     * with sx -1 would return the zoomed value.
     */
    public int getViewWidth(float zoom) {

        float sx = getScaleX();
        if (sx != -1) {

            width = (int)(sx * chart.getWidthPixels() * zoom);
            return width;
        }

        return (int)(width * zoom);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 根据纵向比例计算高度
     *
     * @return
     */
    public int getHeight2() {
        float sy = getScaleY();
        if (sy != -1) {
            height = (int)(sy * chart.getHeightPixels());
        }

        return height;
    }

    public int getViewHeight() {
        return getViewHeight(chart.getRotationAngle());
    }

    public int getViewHeight(float zoom) {
        float sy = getScaleY();
        if (sy != -1) {
            height = (int)(sy * chart.getHeightPixels() * zoom);

            return height;
        }

        return (int)(height * zoom);
    }

    public void setHeight(int height) {

        this.height = height;
    }
    
    /**
     * Unit type 0 takes the ratio of getChartWidth; any other type, including this class's -1,
     * uses getWidthPixels. The result is cached in fixedWidth.
     */
    public int getPreferredWidth() {

        float rx = getWidthRatio();
        if (rx != -1) {
            if(getUnitType() == 0){
                fixedWidth = (int) (rx * chart.getChartWidth());
            }else{
			fixedWidth = (int) (rx * chart.getWidthPixels());
            }
        }
        
        return fixedWidth;
    }

    public int getViewPreferredWidth() {
        return getViewPreferredWidth(chart.getScale());
    }

    /**
     * Unlike getPreferredWidth, the zoomed result is not cached.
     */
    public int getViewPreferredWidth(float zoom) {

        float rx = getWidthRatio();
        if (rx != -1) {
            if(getUnitType() == 0){
                return (int) (rx * chart.getChartWidth() * zoom);
            }else{
			return (int) (rx * chart.getWidthPixels() * zoom);
            }
        }
        
        return (int)(fixedWidth * zoom);
    }

    public void setPreferredWidth(int width) {
        
        this.fixedWidth = width;
    }
    
    public int getPreferredHeight() {

        float ry = getHeightRatio();

        if (ry != -1) {

            if(getUnitType() == 0){
                fixedHeight = (int) (ry * chart.getChartHeight());
            }else{
            fixedHeight = (int) (ry * chart.getHeightPixels());
            }
        }
        
        return fixedHeight;
    }

    public int getViewPreferredHeight() {
        return getViewPreferredHeight(chart.getRotationAngle());        
    }

    public int getViewPreferredHeight(float zoom) {

        float ry = getHeightRatio();
        if (ry != -1) {
            if(getUnitType() == 0){
                return (int) (ry * chart.getChartHeight() * zoom);
            }else{
            return (int) (ry * chart.getHeightPixels() * zoom);
            }
        }

        return (int)(fixedHeight * zoom);        
    }
    
    public void setPreferredHeight(int height) {

        this.fixedHeight = height;
    }

    /**
     * -1 here, so ratios are applied to pixel sizes.
     */
    public int getUnitType(){
        
        return -1;
    }

    /**
     * getWidth3 and getHeight2 give the position; the preferred sizes give the width and height.
     */
    public Rectangle getBounds() {
        
        return new Rectangle(getWidth3(), getHeight2(), getPreferredWidth(), getPreferredHeight());
    }

    public Rectangle getViewBounds() {

        return new Rectangle(getViewWidth(), getViewHeight(),getViewPreferredWidth(),getViewPreferredHeight());
    }

    public Rectangle getDisplayBounds() {
        return getViewBounds();
    }

    /**
     * 获取当前对象允许显示的矩形区域
     * @return
     */
    public Rectangle getClampedBounds() {

        // The box is first pushed back inside the chart with margin from the far edges, then from
        // the near edges. If it is still too large, it is shrunk to fit. For example, with width
        // 500, x=450, w=100 and gap 2, x becomes 398.
        Rectangle rect = getBounds();
        
        // A box that overflows the far edge is moved so that it ends margin pixels before the
        // edge.
        if(rect.x + getPreferredWidth() > chart.getWidthPixels()) {
            
            rect.x = chart.getWidthPixels() - getPreferredWidth() - ChartAccess.margin;
        } 
        
        if(rect.y + getPreferredHeight() > chart.getHeightPixels()) {
                       
            rect.y = chart.getHeightPixels() - getPreferredHeight() - ChartAccess.margin;
        } 
        
        // A negative position becomes margin, not 0.
        if(rect.x < 0) {
            
            rect.x = ChartAccess.margin;
        } 
        
        if(rect.y < 0) {
            
            rect.y = ChartAccess.margin;
        } 

        if(rect.x + getPreferredWidth() > chart.getWidthPixels()) {

            rect.width = chart.getWidthPixels() - rect.x - ChartAccess.margin;
        }

        if(rect.y + getPreferredHeight() > chart.getHeightPixels()) {

            rect.height = chart.getHeightPixels() - rect.y - ChartAccess.margin;
        }

        return rect;
    }

    /**
     * 获取当前对象允许显示的矩形区域
     * @return
     */
    public Rectangle getClampedViewBounds() {

        // The same clamping as getClampedBounds, but on zoomed view values compared against the
        // chart's unzoomed pixel size.
        Rectangle rect = getViewBounds();

        if(rect.x + getViewPreferredWidth() > chart.getWidthPixels()) {

            rect.x = chart.getWidthPixels() - getViewPreferredWidth() - ChartAccess.margin;
        }

        if(rect.y + getViewPreferredHeight() > chart.getHeightPixels()) {

            rect.y = chart.getHeightPixels() - getViewPreferredHeight() - ChartAccess.margin;
        }

        if(rect.x < 0) {

            rect.x = ChartAccess.margin;
        }

        if(rect.y < 0) {

            rect.y = ChartAccess.margin;
        }

        if(rect.x + getViewPreferredWidth() > chart.getWidthPixels()) {

            rect.width = chart.getWidthPixels() - rect.x - ChartAccess.margin;
        }

        if(rect.y + getViewPreferredHeight() > chart.getHeightPixels()) {

            rect.height = chart.getHeightPixels() - rect.y - ChartAccess.margin;
        }

        return rect;
    }

    /**
     * Returns false only when all four scale and ratio values are -1, so this class always returns
     * true.
     */
    public boolean hasScale() {
        if(getScaleX() == -1 && getScaleY() == -1
                && getWidthRatio() == -1
                && getHeightRatio() == -1)
            return false;
        return true;
    }

    /**
     * 获取按缩放向内收缩6个单位后的显示区域
     * @return
     */
    public Rectangle getInnerBounds() {

        // The result is written into ChartColors.sharedRect, so the next call overwrites it; a
        // caller that keeps it must copy it. At scale 2 each side moves in by 12 and the width
        // shrinks by 24.
        Rectangle rect = getViewBounds();

        Rectangle r = ChartColors.sharedRect;

        r.x = (int)(rect.x + 6 * chart.getScale());
        r.y = (int)(rect.y + 6 * chart.getRotationAngle());

        r.width = (int)(rect.width - 12 * chart.getScale());
        r.height = (int)(rect.height - 12 * chart.getRotationAngle());

        return r;
    }

    public ChartControl getChart() {
        return chart;
    }

    /**
     * 当前对象是否允许移动
     * @return
     */
    public boolean isMovable(){
        
        // ChartMouseHandler reads this to choose a context menu; this class always returns false.
        return false;
    }

    /**
     * The view-mode form of getLabelBounds, without the clear padding.
     */
    public Rectangle getSelectionRect() {
        return getAdjustedBounds(true);
    }

    public int getAnchorX() {
        return -1;
    }

    public int getAnchorY() {
        return -1;
    }

    public void onMouse(MouseEvent e) {
    }

    /**
     * 选中当前对象
     */
    public void select() {
        setSelected(true);
    }

    public void setSelected(boolean b) {
    }

    public boolean isScaled() {
        if(getScaleX() == -1 && getScaleY() == -1 ) {
            return false;
        }
        return true;
    }

    /**
     * The handle-adjusted form of getLabelBounds.
     */
    public Rectangle getDefaultBounds() {
        return getAdjustedBounds(false);
    }

    public Rectangle getAdjustedBounds(boolean view) {
        return getLabelBounds(view, false);
    }

    public Rectangle getLabelBounds(boolean view, boolean clear) {
        
        // Both modes start from view bounds. View mode fixes the near edges before the far ones,
        // the reverse of getClampedBounds, and adds 3 pixels of slack only on the right.
        Rectangle rect = this.getViewBounds();

        if(view) {
            if(rect.x < 0) {

                rect.x = ChartAccess.margin;
            }

            if(rect.y < 0) {

                rect.y = ChartAccess.margin;
            }

            if (rect.x + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {

                rect.x = chart.getWidthPixels() - getViewPreferredWidth() - ChartAccess.margin;
            }

            if (rect.y + getViewPreferredHeight() > chart.getHeightPixels()) {

                rect.y = chart.getHeightPixels() - getViewPreferredHeight() - ChartAccess.margin;
            }
        } else {

            AuxHandleSet handles = chart.getAuxHandles();
            // Offsets from the aux handles are included, so the margin applies in handle-adjusted
            // space.
            if (rect.x + handles.getWidth3() < 0) {
                rect.x = ChartAccess.margin - handles.getWidth3();
            }
            if (rect.y + handles.getHeight2() < 0) {
                rect.y = ChartAccess.margin - handles.getHeight2();
            }

            if (rect.x + getViewPreferredWidth() + handles.getWidth3() + 3 > chart.getWidthPixels()) {

                rect.x = chart.getWidthPixels() - getViewPreferredWidth() - handles.getWidth3() - ChartAccess.margin;
            }

            if (rect.y + getViewPreferredHeight() + handles.getHeight2() + 3 > chart.getHeightPixels()) {

                rect.y = chart.getHeightPixels() - getViewPreferredHeight() - handles.getHeight2() - ChartAccess.margin;
            }
        }

        // Clear mode grows the box by 2 pixels on each side: (10, 10, 50, 20) becomes (8, 8, 54,
        // 24).
        if(clear) {

            rect.x = rect.x - 2;

            rect.y = rect.y - 2;
            rect.width = rect.width + 4;
            rect.height = rect.height + 4;
        }

        return rect;
    }

    /**
     * 获取调整位置后向内收缩6像素的显示区域
     * @return
     */
    public Rectangle getInnerAdjustedBounds() {

        // The same handle-adjusted clamping as getLabelBounds(false), except that the bottom check
        // has no 3-pixel slack. The result is then inset by a fixed 6 pixels, not scaled as in
        // getInnerBounds, into a new Rectangle.
        Rectangle rect = this.getViewBounds();

        AuxHandleSet handles = chart.getAuxHandles();

        if (rect.x + handles.getWidth3() < 0) {
            rect.x = ChartAccess.margin - handles.getWidth3();
        }
        if (rect.y + handles.getHeight2() < 0) {
            rect.y = ChartAccess.margin - handles.getHeight2();
        }

        if (rect.x + handles.getWidth3() + getViewPreferredWidth() + 3 > chart.getWidthPixels()) {
            rect.x = chart.getWidthPixels() - getViewPreferredWidth() - handles.getWidth3() - ChartAccess.margin;
        }

        if (rect.y + handles.getHeight2() + getViewPreferredHeight() > chart.getHeightPixels()) {
            rect.y = chart.getHeightPixels() - getViewPreferredHeight() - handles.getHeight2() - ChartAccess.margin;
        }

        Rectangle r = new Rectangle();
        
        r.x = rect.x + 6;
        r.y = rect.y + 6;

        r.width = rect.width - 12;
        r.height = rect.height - 12;

        return r;
    }

    /**
     * 获取我的边框区域
     * @return
     */
    public Area getBorderArea(){
        
        // Builds a ring 6 pixels either side of the view edge by subtracting the inner box from
        // the outer one; a 100x50 box gives a 112x62 outer and an 88x38 inner rectangle.
        Rectangle rect = getViewBounds();

        Area area = new Area(new Rectangle(rect.x - 6, rect.y - 6,
                rect.width + 12, rect.height + 12));
        
        Area area2 = new Area(new Rectangle(rect.x + 6, rect.y + 6,
                                        rect.width - 12, rect.height - 12));

        area.subtract(area2);

        return area;        
    }
}
