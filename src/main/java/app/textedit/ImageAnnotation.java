/*
 * Annotation that draws a fixed image at its position. Committed text is stored this way, so it
 * reports TYPE_TEXT and ignores reshaping points.
 */
package app.textedit;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageAnnotation implements Annotation {
    
    private BufferedImage image;
    private Point position;
    
    public ImageAnnotation(BufferedImage image) {
        this.image = image;
    }
    
    public void draw(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // position must be set before the first draw.
        g2.drawImage(image, null, position.x, position.y);
    }
    
    public int getType() {
        return Annotation.TYPE_TEXT;
    }
    
    public Point getPosition() {
        return position;
    }
    
    public void setPosition(Point position) {
        this.position = position;
    }
    
    /**
     * Reshape calls are ignored, so the image keeps its size.
     */
    public void updatePoint(Point p) {}
    
    public void updateEndPoint(Point p) {}

    public int getLayer() {
        return 0;
    }
}
