/*
 * Mutable color and line format whose four values map one-to-one onto a ShapeStyle: width to the
 * style index, style to the line width, foreground to the line color and background to the fill
 * color. Both the constructor and toShapeStyle use this mapping, so converting back and forth
 * keeps each value in place.
 */
package app.bridge;

import app.api.format.ColorFormat;
import app.chart.style2.ShapeStyle;
import app.doc.util.TextEditor;

import java.awt.Color;

public class ColorStyle implements ColorFormat{
    private int width;
    private int style;
    private Color foreground;
    private Color background;

    public ColorStyle(){
    }

    public ColorStyle(ShapeStyle shapeStyle){
        this.width = shapeStyle.getStyleIndex();
        this.style = shapeStyle.getLineWidth();
        this.foreground = shapeStyle.getLineColor();
        this.background = shapeStyle.getFillColor();
    }

    @Override
    public void setWidth(int width){
        this.width = width;
    }

    @Override
    public int getWidth(){
        return this.width;
    }

    @Override
    public void setStyle(int style){
        this.style = style;
    }

    @Override
    public int getStyle(){
        return this.style;
    }

    @Override
    public void setForeground(Color foreground){
        this.foreground = foreground;
    }

    @Override
    public Color getForeground(){
        return this.foreground;
    }

    @Override
    public void setBackground(Color background){
        this.background = background;
    }

    @Override
    public Color getBackground(){
        return this.background;
    }

    @Override
    public ShapeStyle toShapeStyle(TextEditor editor){
        ShapeStyle shapeStyle = new ShapeStyle(editor.getDocument());
        // When either color is set and style is -1, style becomes 0 before copying. The change is
        // kept in this object, so later calls also see 0.
        if((this.foreground != null || this.background != null) && this.style == -1){
            this.style = 0;
        }

        shapeStyle.setStyleIndex(this.width);
        shapeStyle.setLineWidth(this.style);
        shapeStyle.setLineColor(this.foreground);
        shapeStyle.setFillColor(this.background);
        return shapeStyle;
    }
}
