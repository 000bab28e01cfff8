/*
 * Contract for one drawable mark on the screenshot: a type code, an anchor position that mouse
 * points reshape, a layer number and a draw call. The TYPE_ constants double as the panel's tool
 * codes.
 */
package app.textedit;

import java.awt.Graphics2D;
import java.awt.Point;
import java.io.Serializable;

public interface Annotation extends Serializable { 
    
    public static final int TYPE_PEN = 0;
    public static final int TYPE_LINE = 1;
    public static final int TYPE_RECT = 2;
    public static final int TYPE_ARROW = 3;
    public static final int TYPE_TEXT = 4;
    
    public int getType();
    
    public Point getPosition();
    
    public void setPosition(Point p);
    
    public void updatePoint(Point p);
    
    public void updateEndPoint(Point p);
    
    public void draw(Graphics2D g2);
    
    public int getLayer();
}
