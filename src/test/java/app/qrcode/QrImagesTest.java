/*
 * Tests the QR image helpers. addQuietZone crops a ZXing bit matrix to its code and adds a fixed
 * white margin, and the framed code must still decode. parseColor reads hex colour strings.
 * roundCorners and addBorder are checked through single pixels of solid red test images.
 */
package app.qrcode;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

/** The QR code image job: quiet zone, colours, rounded logo panel. */
class QrImagesTest {

	@Test
	void quietZoneKeepsCodeReadable() throws Exception {
		// ZXing pads the 100 by 100 matrix with its own margin; getEnclosingRectangle gives left,
		// top, width and height of the set modules, used as the code's true size.
		BitMatrix raw = new QRCodeWriter().encode("https://example.org/q?id=42", BarcodeFormat.QR_CODE, 100, 100);
		int[] box = raw.getEnclosingRectangle();
		BitMatrix framed = QrImages.addQuietZone(raw, 4);
		// A margin of 4 on each side adds 8 to each dimension, and the code then starts at (4, 4).
		assertEquals(box[2] + 8, framed.getWidth());
		assertEquals(box[3] + 8, framed.getHeight());
		assertArrayEquals(new int[] { 4, 4, box[2], box[3] }, framed.getEnclosingRectangle());
		BufferedImage img = MatrixToImageWriter.toBufferedImage(framed);
		// Decoding the framed image with ZXing checks that the margin leaves the code readable.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new BufferedImageLuminanceSource(img)))).getText();
		assertEquals("https://example.org/q?id=42", text);
	}

	@Test
	void parseColorReadsHexWithOrWithoutHash() {
		assertEquals(new Color(0x808080), QrImages.parseColor("#808080"));
		assertEquals(Color.RED, QrImages.parseColor("FF0000"));
		// Empty and null both give white, while text that is not hex throws NumberFormatException.
		assertEquals(Color.WHITE, QrImages.parseColor(""));
		assertEquals(Color.WHITE, QrImages.parseColor(null));
		assertThrows(NumberFormatException.class, () -> QrImages.parseColor("red"));
	}

	/**
	 * A size by size image filled with opaque red, so any pixel not red shows what the helper
	 * changed.
	 */
	private static BufferedImage red(int size) {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, size, size);
		g.dispose();
		return img;
	}

	@Test
	void roundCornersClipsToEllipseWhenRadiusIsTheSide() {
		// A corner radius equal to the 40-pixel side rounds the square into an ellipse. The corner
		// pixel becomes fully transparent, while (1, 20) lies near an edge midpoint and stays red.
		BufferedImage round = QrImages.roundCorners(red(40), 40);
		assertEquals(0, round.getRGB(0, 0) >>> 24, "corner is transparent");
		assertEquals(0xFFFF0000, round.getRGB(20, 20));
		assertEquals(0xFFFF0000, round.getRGB(1, 20), "edge midpoint lies inside the ellipse");
	}

	@Test
	void addBorderPutsImageOnWhitePanelWithOutline() {
		// A 40-pixel image gives a 50-pixel panel, so the image sits 5 pixels in from each side.
		// Column 5 is the blue outline at the image edge, column 2 is white padding, and the panel
		// corner is transparent.
		BufferedImage out = QrImages.addBorder(red(40), 10, 2, "#0000FF", 0, 5);
		assertEquals(50, out.getWidth());
		assertEquals(50, out.getHeight());
		assertEquals(0xFFFF0000, out.getRGB(25, 25), "image in the middle");
		assertEquals(0xFF0000FF, out.getRGB(5, 25), "outline at the image edge");
		assertEquals(0xFFFFFFFF, out.getRGB(2, 25), "white padding");
		assertEquals(0, out.getRGB(0, 0) >>> 24, "rounded panel corner stays transparent");
	}
}
