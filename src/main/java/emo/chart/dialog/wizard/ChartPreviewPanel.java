/*
 * Swing component that draws a chart control as a preview, or a fixed sample image when both
 * imageMode and showImage are on. paint resizes the chart to the stored width and height when they
 * differ, then draws it centred in the component, and getPreferredSize follows the same
 * image-or-chart choice. Title and subtitle text are looked up from ChartSampleGrid by the chart's
 * origin X and Y. releaseChart disposes the chart and drops the reference, after which paint draws
 * nothing.
 */
package emo.chart.dialog.wizard;

import app.view.common.ChartLimits;
import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class ChartPreviewPanel extends JComponent{

    private int width, height;
    private int index;
    private  emo.chart.control.ChartControl chart;
    private boolean imageMode; // set by the second constructor
    private boolean showImage;
    /**
     * Loaded once and shared by all instances.
     */
    private static Image sampleImage = ImageLoader.getImage3(8821);

    public ChartPreviewPanel( emo.chart.control.ChartControl f, int width, int height) {
        super();
        setOpaque(true);
        setBorder(null);
        setBackground(Color.white);
        chart = f;
        this.width = width;
        this.height = height;
    }

    public ChartPreviewPanel( emo.chart.control.ChartControl f, int width, int height, boolean imageMode, boolean showImage) {
        super();
        setOpaque(true);
        setBorder(null);
        setBackground(Color.white);
        chart = f;
        this.width = width;
        this.height = height;
        this.imageMode = true;
        this.showImage = showImage;
    }

    public void paint(Graphics tz) {
        // draws the fixed sample image instead of the chart
        if(imageMode&&showImage){
            // Stretched to the fixed ChartLimits size whatever the component's own size.
            tz.drawImage(sampleImage,0,0,ChartLimits.maxWidth,ChartLimits.maxHeight,null);
            return;
        }
        // A zero or negative stored size draws nothing and leaves the chart's size untouched.
        if(width< 1 || height < 1) {return;}
        if(chart ==null){ return; }

        // Resizing only on a change avoids touching the chart's size on every repaint; a setWidth
        // or setHeight call takes effect here at the next paint.
        if(chart.getWidth()!=width||chart.getHeight()!=height){
            chart.setSize(width,height);
        }

        // center the chart, never shifting it left or up
        int wadd = (getWidth() - width)/2;
        // Example: component 300 wide, chart 200 gives 50 on each side; component 150 wide gives
        // -25, clamped to 0 below so the chart starts at the left edge and is clipped on the
        // right.
        int hadd = (getHeight() - height)/2;

        wadd = wadd < 0 ? 0 : wadd;
        hadd = hadd < 0 ? 0 : hadd;

        tz.translate(wadd,hadd);
        chart.paintComponent(tz);
        // Undo the shift so anything painted after this on the same Graphics is not offset.
        tz.translate(-wadd,-hadd);
    }

    /**
     * The size the preview is drawn at: the fixed sample size while it shows the sample image,
     * its width and height otherwise.
     */
    public Dimension getPreferredSize() {
        if (imageMode && showImage) {
            return new Dimension(ChartLimits.maxWidth, ChartLimits.maxHeight);
        }
        return new Dimension(width, height);
    }

    public  emo.chart.control.ChartControl getControl() {
        return this.chart;
    }
    protected void setChart( emo.chart.control.ChartControl f) {
        this.chart = f;
    }
    /**
     * Empty when the chart has been released or never set.
     */
    protected String getTitleText() {
        if(chart==null){return "";}
        return ChartSampleGrid.getChartTypeName(chart.getOriginX(),chart.getOriginY());
    }
    protected String getSubtitleText() {
        if(chart==null){return "";}
        return ChartSampleGrid.getChartTypeDescription(chart.getOriginX(),chart.getOriginY());
    }
    protected int getIndex() {
        return this.index;
    }
    protected void setIndex(int index) {
        this.index = index;
    }

    /**
     * A second call only sets the field to null again, since the chart is disposed only while it
     * is non-null.
     */
    public void releaseChart(){
        if(chart!=null){
            chart.dispose();
        }
        chart = null;
    }

    public void setWidth(int w){
        width = w;
    }

    public void setHeight(int h){
        height = h;
    }

    public void setShowImage(boolean isShow){
        showImage = isShow;
    }
}
