/*
 * Border that outlines a component with a one-pixel dashed rectangle in a fixed color;
 * EditTextArea uses it while text is being edited.
 */
package app.textedit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.border.AbstractBorder;

public class DashedBorder extends AbstractBorder {
    private Rectangle2D rect = new Rectangle2D.Float();
    /**
     * Dashes and gaps alternate at 5 pixels each.
     */
    private float[] dash = { 5.0f };
    private BasicStroke stroke = new BasicStroke(
        1.0f, // line width
        BasicStroke.CAP_BUTT, // cap style
        BasicStroke.JOIN_MITER, // join style
        10.0f, // miter limit
        dash, // dash array
        0.0f // starting offset
    );
    private Color color;
    
    public DashedBorder(Color color) {
        super();
        this.color = color;
    }
    
    public void paintBorder(Component c, Graphics g, int x, int y, int w,
        int h) {
            
        Graphics2D g2 = (Graphics2D) g;
        Color oldColor = g2.getColor();
        Stroke oldStroke = g2.getStroke();
        
        g2.setColor(color);
        g2.setStroke(stroke);
        
        // The rectangle starts at the component's own origin and is one pixel smaller than w by h,
        // so the stroke stays inside the painted area.
        rect.setRect(0, 0, w - 1, h - 1);
        g2.draw(rect);
        
        // Color and stroke are restored so later painting with the same Graphics is unaffected.
        g2.setColor(oldColor);
        g2.setStroke(oldStroke);
    }
}
