/*
 * Image content for an embedded object, decoded once from a byte block in the constructor and then
 * drawn scaled, and optionally rotated, into a given box. The decoded image stays null when any
 * length or offset check fails. Nearly every editing, sizing and event method is empty or returns
 * a fixed value.
 */
package emo.doors;

import emo.ebeans.data.IPluginObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ImageObject implements SolidContentInterface, IPluginObject {

	private int type;

	private byte[] data;

	/**
	 * Not part of serialized state; only the constructor fills it.
	 */
	private transient BufferedImage image;
	
	private AffineTransform transform;

	/**
	 * All fields are read big-endian: an 8-byte offset at byte 68 and another at 76, each plus 21
	 * pointing at a 4-byte length followed by its payload. Blocks under 84 bytes, negative values
	 * and lengths running past the array end stop decoding. Example: an offset of 100 gives a
	 * length at bytes 121 to 124 and a payload from 125.
	 */
	public ImageObject(int type, byte[] data) {
		this.type = type;
		this.data = data;
		transform = new AffineTransform();
		long size = 0;
		int width = 0;
		int height = 0;
		int len = 0;

		int gifsize = 0;

		long png = 0;
		if (data.length < 84) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			size = (size << 8) + (data[68 + i] & 0xff);
		}
		if (size < 0 || size > data.length - 25) {
			return;
		}

		int pos = (int) size + 21;
		for (int i = 0; i < 4; i++) {
			len = (len << 8) + (data[pos + i] & 0xff);
		}
		if (len < 0 || len > data.length - pos - 4) {
			return;
		}

		for (int i = 0; i < 8; i++) {
			png = (png << 8) + (data[76 + i] & 0xff);
		}
		if (png < 0 || png > data.length - 25) {
			return;
		}

		int specPos = (int) png + 21;
		for (int i = 0; i < 4; i++) {
			gifsize = (gifsize << 8) + (data[specPos + i] & 0xff);
		}
		if (gifsize < 0 || gifsize > data.length - specPos - 4) {
			return;
		}

		int[] pixels = null;
		FileOutputStream os = null; 
		File file = null;
		// With an empty spec, the payload is read as 4-byte ARGB words. The first two words give
		// width and height, and width times height must fit within the word count. The image is
		// built as RGB, so alpha bytes are dropped.
		if (gifsize == 0) {
			pixels = new int[len / 4];
			if (len > 0) {
				pos += 4;
				for (int i = 0; i < pixels.length; i++) {
					int a = (data[pos] & 0xff) << 24;
					int r = (data[pos + 1] & 0xff) << 16;
					int g = (data[pos + 2] & 0xff) << 8;
					int b = data[pos + 3] & 0xff;
					pos += 4;
					pixels[i] = a | r | g | b;

				}
			}
			if (pixels.length < 2) {
				return;
			}
			width = pixels[0];
			height = pixels[1];
			if (width <= 0 || height <= 0 || (long) width * height > pixels.length) {
				return;
			}
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, width, height, pixels, 0, width);
		} else {

			// Otherwise the spec bytes are compared with a fixed string. On a match, the payload
			// is written to a temporary PNG file, read back with ImageIO and the file is deleted.
			// Other spec values leave image null, and read errors are only printed.
			String spec = new String(data, specPos + 4, gifsize);

			if ("1.1".equals(spec)) {

				byte b[] = new byte[len];
				System.arraycopy(data, pos + 4, b, 0, len);
				try {
					file = File.createTempFile("temp", ".png");
					os = new FileOutputStream(file);
					os.write(b);
					os.flush();
					os.close();
					image = ImageIO.read(file);
					file.delete();
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {

						}
					}

				}
			}
		}

	}
	
	public void applyFormat(int format) {
	}

	 
	public void beginEdit(JComponent editor, float x, float y, float width,
			float height, double angle, float zoom) {
	}

	 
	public boolean canEdit() {
		return false;
	}

	 
	public void clearContent() {
	}

	 
	public void dispose() {
		
	}

	 
	public void fireAttrChange(int type) {
	}

	 
	public int getClickMode() {
		return 0;
	}

	 
	public int getContentType() {
		return type;
	}

	 
	public JComponent getEditor() {
		return null;
	}

	 
	public Image getImage() {
		return image;
	}

	 
	public Object getSolidObject() {
		return null;
	}

	 
	public boolean hasContent() {
		return true;
	}

	 
	public boolean isEditing() {
		return false;
	}

	 
	public void paint(Graphics g, float x, float y, float width, float height,
			float rotation, int angle, float xZoom, float yZoom, boolean cliping,
			int layer, boolean paintBack) {
		Graphics2D g2d = (Graphics2D) g;
		int rx, ry, rw, rh;
		rx = Math.round(x * xZoom);
		ry = Math.round(y * yZoom);
		rw = Math.round(width * xZoom);
		rh = Math.round(height * yZoom);
		// Rotation is in degrees and turns about the centre of the zoomed box. The second rotate
		// undoes the first, so later drawing on the same Graphics is not rotated.
		if(rotation != 0){
 		    Rectangle bounds = new Rectangle(rx, ry, rw, rh);
			transform.setToRotation(Math.PI * rotation/180, rx + rw/2, ry + rh/2);
			Shape s2 = transform.createTransformedShape(bounds);
			bounds = s2.getBounds();
			g2d.rotate(Math.PI * rotation/180, rx + rw/2, ry + rh/2);
			g.drawImage(image, rx, ry, rw, rh, null);
			g2d.rotate(-Math.PI * rotation/180, rx + rw/2, ry + rh/2);
		}else
			g.drawImage(image, rx, ry, rw, rh, null);
	}

	 
	public void resetSize(float x, float y) {
	}

	 
	public void resetSize(float x, float y, float width, float height,
			double angle) {
	}

	 
	public void setSolidObject(Object rec) {
	}

	 
	public void stopEdit(JComponent oldEditor) {
	}

	 
	public void addComponent(JComponent c, double x, double y, double iwidth,
			double iheight) {
		
	}

	 
	public Object clonePluginObject() {
		ImageObject result = null;
		try {
			result = (ImageObject) super.clone();
		} catch (CloneNotSupportedException e) {
			result = new ImageObject(type, (byte[]) data.clone());
		}
		return result;
	}

	 
	public byte[] getData() {
		return data;
	}

	 
	public void readData(byte[] bytes) {
	}

	 
	public void removeComponent(JComponent c) {
	}

	 
	public void dispatchEvent(MouseEvent e, JComponent host, float xzoom,
			float yzoom, float beginx, float beginy, double cosValue,
			float sinValue, float angle) {
	}
	public Point2D getEditorOffset(){
		return new Point2D.Float(0, 0);
	}

}
