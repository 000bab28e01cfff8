/*
 * Reads only the header of a binary PGM or PPM file to report its dimensions, without decoding any
 * pixels. getMetedata opens the file into the fis, br and scanner fields and leaves them open.
 * dispose closes and nulls those fields, so it belongs after each metadata call. Any failure, such
 * as a short file or a non-numeric token, makes getMetedata return null.
 */
package app.image.pnm;

import emo.commonkit.image.PictureParamsImpl;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.PictureParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Scanner;

public class PgmPictureParser implements PictureParser {

	FileInputStream fis = null;
	Scanner scanner = null;
	BufferedReader br = null;
	
	@Override
	public ImageOptions getMetedata(String path) {
		int w = -1;
		int h = -1;

		String firstLine = null;
		String secondLine = null;
		try {
			fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);

			// 文件头
			firstLine = br.readLine();
			// The magic line must be exactly P5 or P6; trailing spaces or other tokens on that
			// line fail the check.
			if (!(firstLine.equals("P5") || firstLine.equals("P6"))) {
				return null;
			}
			
			// width and height, after any comment lines
			secondLine = br.readLine();
			while (secondLine.startsWith("#")) {
				secondLine = br.readLine();
			}
			// Width and height must both sit on this one line, e.g. "640 480" gives w=640 and
			// h=480.
			scanner = new Scanner(secondLine);
			w = scanner.nextInt();
			h = scanner.nextInt();

			// maximum sample value
			secondLine = br.readLine();
			scanner = new Scanner(secondLine);
			// The maximum sample value is parsed only so that a bad value fails, then discarded.
			scanner.nextInt();

			if (firstLine.equals("P5")) {
				return new PictureParamsImpl(5,w,h,new String[] {"pgm"},false,false,-1,-1);
			} else if (firstLine.equals("P6")) {
				return new PictureParamsImpl(6,w,h,new String[] {"ppm"},false,false,-1,-1);
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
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
