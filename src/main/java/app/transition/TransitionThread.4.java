package app.transition;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Runs one image transition on its own thread; effect selects a variant inside each draw method,
 * and cancelled stops every loop at its next check.
 */
public class TransitionThread extends Thread {

    private int[] sourcePixels, targetPixels, outputPixels;
    private int bufferSize;
    private int effect;
    private int width, height;

    private double duration;

    private BufferedImage startImage, endImage;

    private RenderSurface canvas;

    private BufferedImage image;

    public boolean cancelled;

    /**
     * Set to true after each repaint is requested; waitForPresent is called at the top of each
     * tile frame before the image is drawn again.
     */
    public transient boolean busy;

    /**
     * Holds one elapsed-millisecond entry per frame after the first; it is never cleared here, so
     * averages span every transition this thread runs.
     */
    private ArrayList frameTimes = new ArrayList();

    private long lastFrameTime;

    public int frameCount;

	private void drawTiles() {
		double offsetA = 0;
		double offsetB = 0;
		double offsetC = 0;
		double offsetD = 0;
		// Pixels per millisecond scaled by 2; only the first frame uses this, later frames
		// recompute the step from measured timing.
		double loops = width / duration * 2;
		Graphics2D dog = (Graphics2D) image.getGraphics();
		long frameStartMillis = 0;
		long frameEndMillis = 0;
		int fcount = 0;
		long startSysTime = System.currentTimeMillis();

		switch (effect) {

		case 0: {
			loops = width / duration * 2;

			// Runs until the last tile group (offsetD) has passed minus one fourteenth of the
			// width, the half-width of a tile column.
			while (offsetD >= -width / 14.0 && !cancelled) {

				waitForPresent();

				frameCount++;

				Graphics2D g2 = (Graphics2D) image.getGraphics();
				g2.setColor(Color.black);
				g2.fillRect(0, 0, width, height);

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 7; col++) {

						// Checkerboard split: tiles where row and column parity match form one
						// group, the rest form the other, so the two groups animate one after the
						// other.
						if ((row % 2 == 0 && col % 2 == 0) || (row % 2 == 1 && col % 2 == 1)) {
							// While offsetA is above the limit, the start tile is drawn with its
							// destination widened by offsetA on each side; once past it, the end
							// tile is drawn growing out from the tile centre by offsetB.
							if (offsetA >= -width / 14.0)
								g2.drawImage(startImage, (int) (col * (width / 7.0) - offsetA),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0) + offsetA),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
							else
								g2.drawImage(endImage, (int) ((2 * col + 1) * (width / 14.0) + offsetB),
										(int) (row * (height / 5.0)), (int) ((2 * col + 1) * (width / 14.0) - offsetB),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
						} else {
							if (offsetC >= -width / 14.0)
								g2.drawImage(startImage, (int) (col * (width / 7.0) - offsetC),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0) + offsetC),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
							else
								g2.drawImage(endImage, (int) ((2 * col + 1) * (width / 14.0) + offsetD),
										(int) (row * (height / 5.0)), (int) ((2 * col + 1) * (width / 14.0) - offsetD),
										(int) ((row + 1) * (height / 5.0)), (int) (col * (width / 7.0)),
										(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
										(int) ((row + 1) * (height / 5.0)), null);
						}
					}
				}

				g2.dispose();

				busy = true;
				canvas.repaint();

				// adapt the step to the average frame time so the effect ends near the planned duration
				if (lastFrameTime != 0) {
					long totalFrameTime = 0;
					throttle();
					frameTimes.add(System.currentTimeMillis() - lastFrameTime);
					for (int i = 0; i < frameTimes.size(); i++) {
						totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
					}
					// Integer mean of all recorded frame times; it stays above zero only while
					// some frame has taken at least a millisecond.
					long averageFrameTime = totalFrameTime / frameTimes.size();

					int loopsLeft = 0;
					// Frames that fit in the remaining time at the average rate; once time runs
					// out this is forced to 1 so the rest of the travel happens in one step.
					if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
						loopsLeft = (int) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
					else
						loopsLeft = 1;
					if (loopsLeft <= 1) {
						loopsLeft = 1;
					}
					// Never true for an int value, since no integer lies above 1 and below 2; it
					// only matters in the float copies further down.
					if (1 < loopsLeft && loopsLeft <= 2) {
						loopsLeft = 2;
					}
					if (width / 14.0 + offsetD > 0) {
						// Remaining travel of offsetD spread over the frames left, times 4; for
						// width 700, offsetD -20 and 10 frames left that is (50 - 20) / 10 * 4 =
						// 12.
						loops = (width / 14.0 + offsetD) / loopsLeft * 4;
					}
				}
				lastFrameTime = System.currentTimeMillis();

				// The four offsets run in sequence, each moving only after the previous one has
				// passed the limit: A and C move two steps per frame, B and D one.
				if (offsetA >= -width / 14.0)
					offsetA = offsetA - loops * 2;
				if (offsetB >= -width / 14.0 && offsetA < -width / 14.0)
					offsetB = offsetB - loops * 1;
				if (offsetC >= -width / 14.0 && offsetB < -width / 14.0)
					offsetC = offsetC - loops * 2;
				if (offsetD > -width / 14.0 && offsetC < -width / 14.0)
					offsetD = offsetD - loops * 1;
				else if (offsetD == -width / 14.0)
					offsetD = offsetD - loops * 1;
			}

		}
			break;

		case 1: {
			// Vertical form of the tile effect: tiles squeeze and grow along the height, with one
			// tenth of the height as the half-tile limit.
			loops = height / duration * 2.5;
			while (offsetD >= -height / 10.0 && !cancelled) {
				waitForPresent();

				Graphics2D g2 = (Graphics2D) image.getGraphics();
				g2.setColor(Color.black);
				g2.fillRect(0, 0, width, height);

				for (int row = 0; row < 5; row++) {
					for (int col = 0; col < 7; col++) {

						if ((row % 2 == 0 && col % 2 == 0) || (row % 2 == 1 && col % 2 == 1)) {
							// Both images are drawn for every tile on every frame; the start tile
							// shrinks as offsetA goes negative, and the end tile grows from its
							// centre row as offsetB goes negative.
							g2.drawImage(startImage, (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0) - offsetA), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0) + offsetA), (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0)), null);
							g2.drawImage(endImage, (int) (col * (width / 7.0)),
									(int) ((2 * row + 1) * (height / 10.0) + offsetB),
									(int) ((col + 1) * (width / 7.0)), (int) ((2 * row + 1) * (height / 10.0) - offsetB),
									(int) (col * (width / 7.0)), (int) (row * (height / 5.0)),
									(int) ((col + 1) * (width / 7.0)), (int) ((row + 1) * (height / 5.0)), null);
						} else {
							g2.drawImage(startImage, (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0) - offsetC), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0) + offsetC), (int) (col * (width / 7.0)),
									(int) (row * (height / 5.0)), (int) ((col + 1) * (width / 7.0)),
									(int) ((row + 1) * (height / 5.0)), null);
							g2.drawImage(endImage, (int) (col * (width / 7.0)),
									(int) ((2 * row + 1) * (height / 10.0) + offsetD),
									(int) ((col + 1) * (width / 7.0)), (int) ((2 * row + 1) * (height / 10.0) - offsetD),
									(int) (col * (width / 7.0)), (int) (row * (height / 5.0)),
									(int) ((col + 1) * (width / 7.0)), (int) ((row + 1) * (height / 5.0)), null);
						}
					}
				}

				g2.dispose();

				busy = true;
				canvas.repaint();

				if (lastFrameTime != 0) {
					long totalFrameTime = 0;
					throttle();
					frameTimes.add(System.currentTimeMillis() - lastFrameTime);
					for (int i = 0; i < frameTimes.size(); i++) {
						totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
					}
					long averageFrameTime = totalFrameTime / frameTimes.size();

					int loopsLeft = 0;
					if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
						loopsLeft = (int) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
					else
						loopsLeft = 1;
					if (loopsLeft <= 1) {
						loopsLeft = 1;
					}
					if (1 < loopsLeft && loopsLeft <= 2) {
						loopsLeft = 2;
					}
					if (height / 10.0 + offsetD > 0) {
						loops = (height / 10.0 + offsetD) / loopsLeft * 4;
					}
				}
				lastFrameTime = System.currentTimeMillis();

				if (offsetA >= -height / 10.0)
					offsetA = offsetA - loops * 2;
				if (offsetB >= -height / 10.0 && offsetA < -height / 10.0)
					offsetB = offsetB - loops * 1;
				if (offsetC >= -height / 10.0 && offsetB < -height / 10.0)
					offsetC = offsetC - loops * 2;
				if (offsetD > -height / 10.0 && offsetC < -height / 10.0)
					offsetD = offsetD - loops * 1;
				else if (offsetD == -height / 10.0)
					offsetD = offsetD - loops * 1;
			}
		}
			break;
		}
	}

	private void drawStrips() {
		waitForPresent();

			double offset = 0;
			// Integer division: height / 14 truncates before the float math, so for height 100
			// this gives 7 / duration * 8.
			double loops = height / 14 / duration * 8;

			// Strips draw straight onto the canvas graphics, not into image, so no repaint or busy
			// flag is used here.
			Graphics2D g2 = (Graphics2D) canvas.getGraphics();

			long frameStartTime = 0;
			long frameEndTime = 0;
			float framesPainted = 0;
			long startSysTime = System.currentTimeMillis();

			switch (effect) {

			case 0: {

				loops = height / 14 / duration * 8;

				// Runs until offset has covered one strip width, one eighteenth of the width.
				while (offset >= -width / 18.0 && !cancelled) {

					frameCount++;
					for (int x = 0; x < 18; x++) {

						g2.drawImage(startImage, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0) + offset), height, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0)), height, null);
						// Each strip shows the start image up to its right edge plus offset and
						// the end image from there, so the end image widens leftwards as offset
						// goes negative.
						g2.drawImage(endImage, (int) ((x + 1) * (width / 18.0) + offset), 0,
								(int) ((x + 1) * (width / 18.0)), height, (int) (x * (width / 18.0)), 0,
								(int) ((x + 1) * (width / 18.0)), height, null);
					}

					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (width / 18.0 + offset > 0) {
							loops = (width / 18.0 + offset) / loopsLeft * 4;
						}
					}
					lastFrameTime = System.currentTimeMillis();
					offset = offset - loops;

				}
			}
				break;

			case 1: {
				// Uses width / 18 in integer math, the mirror of case 0, while the loop limit is
				// in terms of height.
				loops = width / 18 / duration * 8;
				while (offset >= -height / 14.0 && !cancelled) {
					frameCount++;
					for (int x = 0; x < 14; x++) {
						g2.drawImage(startImage, 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0) + offset), 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0)), null);
						g2.drawImage(endImage, 0, (int) ((x + 1) * (height / 14.0) + offset), width,
								(int) ((x + 1) * (height / 14.0)), 0, (int) (x * (height / 14.0)), width,
								(int) ((x + 1) * (height / 14.0)), null);
					}
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (height / 14.0 + offset > 0) {
							loops = (height / 14.0 + offset) / loopsLeft * 4;
						}
					}
					lastFrameTime = System.currentTimeMillis();
					offset = offset - loops;
				}

			}
				break;
			}

		}

	private void drawPixelMix() {
		waitForPresent();
		
			float offset = 0;
			float loops = 0;
			long frameStartTime = 0;
			long frameEndTime = 0;
			float framesPainted = 0;
			int yOffset = 0;
			int yLimit = 0;
			int ratio = 0;
			int heightOffset = 0;
			int intOffset = 0;
			Graphics g2 = canvas.getGraphics();

			long startSysTime = System.currentTimeMillis();

			switch (effect) {

			case 1: {

				loops = (float) (height * 1.0f / duration * 4.0);

				// The offset advances by twice the step; the timing update below divides remaining
				// travel by 2 to match.
				for (offset = 0; offset <= height && !cancelled; offset += 2 * loops) {

					yOffset = height - (int) offset;

					// When offset is 0, yOffset would be height and the rows from yOffset loop
					// would copy nothing, so one row is moved inside the image.
					if (yOffset == height)
						yOffset = height - 1;

					// slice up the image into 10 vertical stripes, handled in pairs
					// that scroll in opposite directions
					int portionHeight = (int) (width * 1.0f / 10.0f);

					for (int stripe = 0; stripe < 10; stripe += 2) {

						int portionStartHeight = portionHeight * stripe;
						// The last column band takes every column to width so the remainder of
						// width / 10 is covered.
						int portionEndHeight = (stripe == 8) ? width : portionHeight * (stripe + 1);

						// rows above offset come from the target image
						for (int y = 0; y < (int) offset; y++) {
							int base = y * width;
							// Rows above offset read target rows from yOffset onward; with yOffset
							// = height - offset the read stays inside the image.
							int sbase = (y + yOffset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = targetPixels[sbase + x];
							}
						}

						// the rest shows the source image pushed down by offset
						for (int y = (int) offset; y < height; y++) {
							int base = y * width;
							int sbase = (y - (int) offset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = sourcePixels[sbase + x];
							}
						}

						// the next stripe of columns moves the other way
						portionStartHeight = portionHeight * (stripe + 1);
						// The band after stripe 8 also reaches width, since stripe 9 is the last.
						portionEndHeight = (stripe == 8) ? width : portionHeight * (stripe + 2);

						// rows from yOffset down come from the target image
						for (int y = yOffset; y < height; y++) {
							int base = y * width;
							int sbase = (y - yOffset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = targetPixels[sbase + x];
							}
						}

						// rows above yOffset show the source image pushed up by offset
						for (int y = 0; y < yOffset; y++) {
							int base = y * width;
							int sbase = (y + (int) offset) * width;
							for (int x = portionStartHeight; x < portionEndHeight; x++) {
								outputPixels[base + x] = sourcePixels[sbase + x];
							}
						}
					}
					frameCount++;
					g2.drawImage(image, 0, 0, width, height, null);
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (height - offset > 0) {
							loops = (height - offset) / loopsLeft / 2;
						}
					}
					lastFrameTime = System.currentTimeMillis();

				} // end for offset
			}
				break;

			case 0: {
				loops = (float) (width * 1.0 / duration * 8.0);

				ratio = 0;
				intOffset = 0;
				yLimit = 0;

				yOffset = 0;
				int portionHeight = 0;
				int portionStartHeight = 0;
				int portionEndHeight = 0;

				// Width * 13 / 7 is int math; the extra travel lets the delayed bands (up to 6
				// eighths of width behind) finish sliding.
				for (offset = 0; offset <= width * 13 / 7 && !cancelled; offset += 2 * loops) {

					yOffset = width - (int) offset;
					// Only at offset 0 is yOffset equal to width; it is then replaced by height -
					// 1, which is not used below in this case.
					if (yOffset >= width)
						yOffset = height - 1;

					// slice up the image into 7 horizontal bands, and slide each
					// one over a little differently
					portionHeight = (int) (height * 1.0f / 7.0f);

					for (int stripe = 0; stripe < 7; stripe++) {
						portionStartHeight = portionHeight * stripe;
						portionEndHeight = (stripe == 6) ? height : portionHeight * (stripe + 1);
						
						if (stripe % 2 == 0) {
							// even numbered horizontal bands slide to the left
							ratio = (int) (offset - width * 1.0f / 8.0f * (6 - stripe));
							intOffset = (ratio >= width) ? width : ratio;
							// start at rhs and slide left
							intOffset = (intOffset < 0) ? 0 : intOffset;
							yLimit = width - intOffset;
							// yLimit stays in 0..width-1, so reads at idx + yLimit stay inside the
							// row while intOffset is nonzero.
							yLimit = (yLimit >= width) ? width - 1 : yLimit;
							yLimit = (yLimit < 0) ? 0 : yLimit;

							for (int row = portionStartHeight; row < portionEndHeight; row++) {
								for (int col = 0; col < intOffset; col++) {
									int idx = row * width + col;
									outputPixels[idx] = targetPixels[idx + yLimit];
								}

								for (int col = intOffset; col < width; col++) {
									int idx = row * width + col;
									outputPixels[idx] = sourcePixels[idx - intOffset];
								}
							} // end for row
						} else {
							// odd numbered horizontal bands slide to the right
							ratio = (int) (width - (offset - width * 1.0f / 8.0f * (6 - stripe)));

							intOffset = (ratio >= width) ? width : ratio;
							// start at lhs and slide right
							intOffset = (intOffset < 0) ? 0 : intOffset;
							yLimit = width - intOffset;
							yLimit = (yLimit >= width) ? width - 1 : yLimit;
							yLimit = (yLimit < 0) ? 0 : yLimit;

							for (int row = portionStartHeight; row < portionEndHeight; row++) {
								for (int col = 0; col < intOffset; col++) {
									int idx = row * width + col;
									outputPixels[idx] = sourcePixels[idx + yLimit];
								}

								for (int col = intOffset; col < width; col++) {
									int idx = row * width + col;
									outputPixels[idx] = targetPixels[idx - intOffset];
								}
							} // end for row

						} // end if even
					} // end for stripe
					frameCount++;
					g2.drawImage(image, 0, 0, width, height, null);
					if (lastFrameTime != 0) {
						long totalFrameTime = 0;
						throttle();
						frameTimes.add(System.currentTimeMillis() - lastFrameTime);
						for (int i = 0; i < frameTimes.size(); i++) {
							totalFrameTime = totalFrameTime + (Long) frameTimes.get(i);
						}
						long averageFrameTime = totalFrameTime / frameTimes.size();

						float loopsLeft = 0;
						if ((duration - (System.currentTimeMillis() - startSysTime)) > 0)
							loopsLeft = (float) ((duration * 1 - (System.currentTimeMillis() - startSysTime)) / averageFrameTime);
						else
							loopsLeft = 1;
						if (loopsLeft <= 1) {
							loopsLeft = 1;
						}
						if (1 < loopsLeft && loopsLeft <= 2) {
							loopsLeft = 2;
						}
						if (width * 13.0f / 7.0f - offset > 0) {
							// Remaining travel to the end limit spread over the frames left,
							// halved because offset moves by twice loops per frame.
							loops = (width * 13.0f / 7.0f - offset) / loopsLeft / 2;
						}
					}
					lastFrameTime = System.currentTimeMillis();
				} // end for offset
			}
				break;
			
			} // end switch

		}
}
