/*
 * Paints into given bounds, either from an image source or from a watermark. paint runs prepare
 * first, and an image source takes precedence. Otherwise the watermark is drawn either as a
 * picture loaded from its path and centered, or as text that is centered or laid along a diagonal.
 * The picture loader is kept between calls and rebuilt only when the path changes.
 */
package app.text.layout3;

import app.geom.render.Bounds;
import app.doc.model.DocumentModel;
import app.format2.BackgroundSpec;
import app.format2.PictureObject;
import app.format2.style.WatermarkSpec;
import emo.system.AppContext2;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class TextPainter{
	
	private boolean drawImage;
	private boolean drawText;
	private BufferedImage image;
	private BackgroundSpec source;	
	private PictureObject imageLoader;	
	private String lastPath = "";
	private WatermarkSpec text;
	private String imagePath;

	/**
	 * A watermark picture that loads is drawn instead of the text.
	 */
	public void paint(Graphics g, Bounds b, DocumentModel doc){
		prepare(doc);
		if(source != null){			
			drawImage = true;
		}
		if(text != null){
			drawText = true;
		}
		if(drawImage && source != null){
			drawText = false;
			paintPending(g, b);
		}else if(drawText && text != null){
			drawImage = false;
			if(text.usesPicture()){
				image = loadImage(doc.getOwnerView().getMainControl(), b);
				if(image != null){
					paintImage(g, b, image);
					return;
				}
			}
			paintText(g, b);
		}
	}

	private void paintPending(Graphics g, Bounds b) {

	}

	/**
	 * Draws the watermark text in its own font at size 12 and its own color, clipped to the bounds
	 * less one pixel on the left and two on the right, then restores color, font and clip.
	 */
	private void paintText(Graphics g, Bounds b) {
		Graphics2D g2d = (Graphics2D)g;
		Color oldColor = g2d.getColor();
		Font oldFont = g2d.getFont();
		Shape oldClip = g2d.getClip();
		AffineTransform oldTransform = g2d.getTransform();
		
		//draw text
		String value = text.getText();
		String fontName = text.getFontName();
		Font currFont = new Font(fontName, Font.PLAIN, 12);
		Rectangle2D dstRect = currFont.getStringBounds(
		value, g2d.getFontRenderContext());			
		//calc value's pos
		float currW = b.getWidth();
		float currH = b.getHeight();
		// The text is centered horizontally with its baseline at mid-height: bounds at x 0 and 200
		// wide with text 80 wide start the string at 60.
		float originX = (float)b.x + (currW-(float)dstRect.getWidth())/2;
		float originY = (float)b.y + (float)currH / 2;
		g2d.setColor(text.getColor());
		g2d.setFont(currFont);
		g2d.setClip((int)b.x + 1, (int)b.y, (int)b.width - 3, (int)b.height);
		if(text.isDiagonal()){
			Point pt = new Point();
			computeCenter(pt, b);
			double w = dstRect.getWidth();
			// The start point sits w·√2/4 left of and below the center, so after the 45° rotation
			// the middle of a string w long falls on the center; for w 100 that offset is about
			// 35.36.
			double startX = (double)pt.x - Math.sqrt(2)*w/4;
			double startY  = (double)pt.y + Math.sqrt(2)*w/4;
			double angle = Math.PI/4;
			g2d.rotate(-angle, startX, startY);
			g2d.drawString(value, (float)startX, (float)startY);
			g2d.rotate(angle, -startX, -startY);
			g2d.setTransform(oldTransform);
		}else{
			g2d.drawString(value, originX, originY);	
		}
		g2d.setClip(oldClip);
		
		//recover paint setting
		g2d.setColor(oldColor);
		g2d.setFont(oldFont);
	}
	
	private void paintImage(Graphics g, Bounds b, BufferedImage bg){
		Point pt = new Point();
		computeCenter(pt, b);
		// The image's center lands one pixel up and left of the bounds' center.
		g.drawImage(bg, pt.x - bg.getWidth(null)/2 - 1, 
						pt.y - bg.getHeight(null)/2 - 1, null);
	}

	/**
	 * Reuses the loader while the path matches the last one. An image wider than the bounds is cut
	 * to the bounds' width less 3 starting at b.x; otherwise an image taller than the bounds is
	 * cut to the height less 3 starting at b.y.
	 */
	private BufferedImage loadImage(AppContext2 context, Bounds b){
		imagePath = text.getPicturePath();
		if(imagePath != null){
			if(!lastPath.equals(imagePath)){
				imageLoader = new PictureObject(context, imagePath);
				lastPath = imagePath;
			}
			image = imageLoader.getImage();
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			if(w > b.width){
				image = image.getSubimage((int)b.x, 0, 
					(int)b.width - 3, h);
			}else if(h > b.height){
				image = image.getSubimage(0, (int)b.y, 
					w, (int)b.height - 3);
			}
		}
		return image;
    }

	private void prepare(DocumentModel doc){
		
	}
	
	/**
	 * Rounds half up by adding 0.5 before truncating: x 10 and width 25 give 10 + 12.5 + 0.5 = 23.
	 */
	private void computeCenter(Point pt, Bounds b) {
		pt.x = (int)(b.x
				+ b.getWidth()
				/ 2.0F + 0.5D);
		pt.y = (int)(b.y
				+ b.getHeight()
				/ 2.0F + 0.5D);
	}
}
