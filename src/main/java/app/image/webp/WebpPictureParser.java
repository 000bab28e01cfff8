/*
 * Recognizes a WebP file by its 16-byte header and returns fixed metadata without reading the
 * dimensions from the file. The RandomAccessFile is a local variable and is closed in the finally
 * block on every path.
 */
package app.image.webp;

import emo.commonkit.image.PictureParamsImpl;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.PictureParser;

import app.office.graphics.format.common.ByteComparer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Scanner;

public class WebpPictureParser implements PictureParser {

	FileInputStream fis = null;
	Scanner scanner = null;
	BufferedReader br = null;

	@Override
	public ImageOptions getMetedata(String path) {
		RandomAccessFile is = null;
		try {
			is = new RandomAccessFile(path, "r");

			// 1.文件头
			byte[] tag = new byte[] { 'R', 'I', 'F', 'F', 0, 'W', 'E', 'B', 'P' };

			byte[] head = new byte[16];
			int read = is.read(head);

			// Files shorter than 16 bytes are rejected before any comparison.
			if (read != 16) {
				return null;
			}

			// Bytes 0–3 must be "RIFF", byte 7 must be zero and bytes 8–11 must be "WEBP"; bytes
			// 4–6 are not checked.
			if (!ByteComparer.regionEquals(head, 0, tag, 0, 4)
					|| !ByteComparer.regionEquals(head, 7, tag, 4, 5)) {
				return null;
			}

			// The positions that the PGM parser fills with width and height get a fixed 1000 here,
			// whatever the image really holds.
			return new PictureParamsImpl(18, 1000, 1000, new String[] {"webp"}, false, false, 96.0F,
					96.0F);

		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
					is = null;
				}
			} catch (IOException e) {
				// ignored
			}
		}
	}

	@Override
	public ImageOptions getMetedata(byte[] content) {
		return null;
	}

	@Override
	public BufferedImage getImage(String path, int frameIndex, int width, int height, double[] param) {
		return null;
	}

	@Override
	public void dispose() {
		try {
            if (fis != null) {
                fis.close();
                fis = null;
            }
            if (scanner != null) {
                scanner.close();
                scanner = null;
            }
            if (br != null) {
                br.close();
                br = null;
            }
		} catch (IOException e) {
			// ignored
		}
	}

}
