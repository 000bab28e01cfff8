package app.transition;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

/**
 * "Wipe" transition effects.
 */
public class TransitionThread extends Thread {
  private int[] s, t, buf; // pixel data for source, target and buffer images
  private int effect, width, height;
  private double duration;
  private RenderSurface canvas;
  private BufferedImage image;
  public boolean cancelled;

  /**
   * Wipes horizontally between the source and the target image with a soft
   * edge; the effect selects the direction and style.
   */
  private void transitionHorizontal(double pixelsPerFrame) {
    waitForPresent();
    long time = 0L;
    long now = 0L;
    int aux = 0;
    float timeToTransition = 0.0F;
    int lefternmost = 0;
    Graphics g = canvas.getGraphics();
    switch (effect) {
      case 0: {
        // soft edge moving from right to left
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 2.0F));
        float leftBoundary = width;
        // The soft band is width / 1.5 wide and starts fully off-screen to the right, so the first
        // frames only slide it in. With width 600 the band is 400 px wide and the sweep covers
        // 1000 px in all.
        float endB = leftBoundary + width / 1.5F;
        float previousEnd = endB;
        float distance = width + width / 1.5F;
        //used to ensure the "fading in / out" on the boundaries
        final float xb = 1.0F / (leftBoundary - endB);
        // The loop ends once the trailing end of the band passes column 0, or when cancelled is
        // set from outside. The loop reads cancelled without synchronization.
        for (; endB >= 0.0F && !cancelled; endB -= fastPixelsPerFrame) {
          //don't draw out of the image boundaries
          int left = (int) leftBoundary;
          // Every column range is clamped to [0, width], so the row loops never index outside a
          // row even while the band is partly off-screen.
          int ulx = left < 0 ? 0 : left;
          int edge = (int) endB;
          int edgeClamped = edge < 0 ? 0 : edge;
          int uly = edgeClamped > width ? width : edgeClamped;
          int right = (int) previousEnd;
          int brx = right > width ? width : right;
          for (int y = 0; y < height; y++) {
            int dj = y * width;
            // Columns between the leading boundary and the trailing end are blended. The trailing
            // end lags one band width behind, at the right.
            for (int j = ulx; j < uly; j++) {
              blendPixel(1.0F - Math.abs((j - endB) * xb), dj + j);
            }
            //behind the edge the target is fully shown
            for (int j = uly; j < brx; j++) {
              buf[dj + j] = t[dj + j];
            }
          }
          // Only the strip that changed this frame is repainted. The clip spans from the current
          // boundary to where the band ended on the previous frame.
          g.setClip((int) leftBoundary, 0, (int) (previousEnd - leftBoundary), height);
          g.drawImage(image, 0, 0, width, height, null);
          // Skipped on the first frame, because there is no earlier timestamp yet; the first step
          // comes from pixelsPerFrame.
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            // Adapts the step so the sweep finishes in about duration ms: distance divided by the
            // number of frames that still fit at the last frame time. With width 600 the distance
            // is 1000 px, so duration 1000 and 20 ms frames give 50 frames and 20 px per frame. If
            // a frame takes longer than duration, the int quotient is 0 and the float division
            // yields Infinity, which ends the loop at once. A 0 ms frame makes the quotient 0 as
            // well.
            fastPixelsPerFrame = distance / (int) (duration / timeElapsed);
          }
          // previousEnd is saved before the boundary moves, so the next frame's clip and copy
          // range cover the gap the band left behind.
          previousEnd = endB;
          time = System.currentTimeMillis();
          leftBoundary -= fastPixelsPerFrame;
        }
        break;
      }
      case 1: {
        // soft edge moving from left to right
        float fastPixelsPerFrame = (float) (pixelsPerFrame * width * 2.0);
        float rightBoundary = 0.0F;
        float startB = rightBoundary - width / 1.5F;
        float distance = width + width / 1.5F;
        float previousStart = startB;
        //used to ensure the "fading in / out" on the boundaries
        final float xb = 1.0F / (rightBoundary - startB);
        // Runs until the trailing start of the band passes the right edge.
        for (; startB <= width && !cancelled; startB += fastPixelsPerFrame) {
          int left = (int) previousStart;
          int ulx = left < 0 ? 0 : left;
          int edge = (int) startB;
          int edgeClamped = edge < 0 ? 0 : edge;
          int uly = edgeClamped > width ? width : edgeClamped;
          int right = (int) rightBoundary;
          int brx = right > width ? width : right;
          for (int y = 0; y < height; y++) {
            int dset = y * width;
            for (int x = ulx; x < uly; x++) {
              buf[dset + x] = t[dset + x];
            }
            for (int x = uly; x < brx; x++) {
              blendPixel(1.0F - Math.abs((x - startB) * xb), dset + x);
            }
          }
          g.setClip((int) previousStart, 0, (int) (rightBoundary - previousStart), height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            // Same adaptive step as in effect 0, with the same Infinity case when a frame takes
            // longer than duration.
            fastPixelsPerFrame = distance / (int) (duration / timeElapsed);
          }
          time = System.currentTimeMillis();
          previousStart = startB;
          rightBoundary += fastPixelsPerFrame;
        }
        break;
      }
      case 2: {
        // the source fades to black from the left, then the target fades in from the right
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 12.0F));
        float leftBoundary = width;
        float endB = leftBoundary + width;
        float rightBoundary = 0.0F;
        float startB = -width;
        // The adaptive step spreads width * 4 over the remaining frames, although each phase
        // travels about 2 * width. At width 600 that is 2400 px over duration for two 1200 px
        // phases.
        final float diff = width * 4;
        float previousEnd = endB;
        final float x11 = 1.0F / (leftBoundary - endB);
        float previousStart = startB;
        //do the buffer initialization
        for (int i = 0; i < buf.length; i++) {
          buf[i] = s[i];
        }
        while (endB >= 0.0F && !cancelled) {
          int ulx;
          int brx;
          //the block sliding over the source
          if (startB <= width) {
            int left = (int) previousStart;
            ulx = left < 0 ? 0 : left;
            int edge = (int) startB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) rightBoundary;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dset = y * width;
              for (int x = ulx; x < uly; x++) {
                buf[dset + x] = 0;
              }
              for (int x = uly; x < brx; x++) {
                // alpha grows towards the trailing start of the band, so (1 - alpha) scales the
                // source down towards black there. Columns already passed are set to 0, which is
                // black.
                float alpha = 1.0F - Math.abs((x - startB) * x11);
                //do the accurate drawing manually
                int col1 = s[dset + x];
                // Only the RGB bytes are kept; the alpha byte of the pixel is dropped, so the
                // result has alpha 0 in the top byte. The short products are truncated back by the
                // compound assignment and stay within 0 to 255.
                short r1 = (short) (col1 >> 16 & 0xFF);
                short g1 = (short) (col1 >> 8 & 0xFF);
                short b1 = (short) (col1 & 0xFF);
                r1 *= (1.0F - alpha);
                g1 *= (1.0F - alpha);
                b1 *= (1.0F - alpha);
                buf[dset + x] = r1 << 16 | g1 << 8 | b1;
              }
            }
          } else {
            //else the block sliding over the target
            int left = (int) leftBoundary;
            ulx = left < 0 ? 0 : left;
            int edge = (int) endB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) previousEnd;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                // Not inverted, unlike phase one: at endB alpha is 0, so the target shows at full
                // strength and dims to black towards the leading boundary.
                float alpha = Math.abs((j - endB) * x11);
                int col1 = t[dj + j];
                short r1 = (short) (col1 >> 16 & 0xFF);
                short g1 = (short) (col1 >> 8 & 0xFF);
                short b1 = (short) (col1 & 0xFF);
                r1 *= (1.0F - alpha);
                g1 *= (1.0F - alpha);
                b1 *= (1.0F - alpha);
                buf[dj + j] = r1 << 16 | g1 << 8 | b1;
              }
              for (int j = uly; j < brx; j++) {
                buf[dj + j] = t[dj + j];
              }
            }
          }
          // ulx and brx come from whichever phase ran, so the clip always matches the columns
          // written this frame.
          g.setClip(ulx, 0, brx - ulx, height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = diff / (int) (duration / timeElapsed);
          }
          time = System.currentTimeMillis();
          previousEnd = endB;
          previousStart = startB;
          if (startB <= width) {
            rightBoundary += fastPixelsPerFrame;
            startB += fastPixelsPerFrame;
          } else {
            leftBoundary -= fastPixelsPerFrame;
            endB -= fastPixelsPerFrame;
          }
        }
        break;
      }
      case 3: {
        // the source fades to black from the right, then the target fades in from the left
        float fastPixelsPerFrame = (float) (pixelsPerFrame * (width * 12.0F));
        float leftBoundary = width;
        float endB = leftBoundary + width;
        float rightBoundary = 0.0F;
        float startB = -width;
        //the diff that will be applied at some point
        final float diffi = width * 4;
        final float x1i = 1.0F / (leftBoundary - endB);
        float previousEnd = endB;
        float previousStart = startB;
        for (int i = 0; i < buf.length; i++) {
          buf[i] = s[i];
        }
        // The loop condition watches the second phase's boundary, so it keeps running while the
        // first phase moves endB below 0.
        while (startB <= width && !cancelled) {
          int ulx;
          int brx;
          // The phase is picked by the position of endB and checked again when advancing, so the
          // two never run in the same frame.
          if (endB >= 0.0F) {
            int left = (int) leftBoundary;
            ulx = left < 0 ? 0 : left;
            int edge = (int) endB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) previousEnd;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                float alphai = 1.0F - Math.abs((j - endB) * x1i);
                int col1i = s[dj + j];
                short r1i = (short) (col1i >> 16 & 0xFF);
                short g1i = (short) (col1i >> 8 & 0xFF);
                short b1i = (short) (col1i & 0xFF);
                r1i *= (1.0F - alphai);
                g1i *= (1.0F - alphai);
                b1i *= (1.0F - alphai);
                buf[dj + j] = r1i << 16 | g1i << 8 | b1i;
              }
              for (int j = uly; j < brx; j++) {
                buf[dj + j] = 0;
              }
            }
          } else {
            int left = (int) previousStart;
            ulx = left < 0 ? 0 : left;
            int edge = (int) startB;
            int edgeClamped = edge < 0 ? 0 : edge;
            int uly = edgeClamped > width ? width : edgeClamped;
            int right = (int) rightBoundary;
            brx = right > width ? width : right;
            for (int y = 0; y < height; y++) {
              int dj = y * width;
              for (int j = ulx; j < uly; j++) {
                buf[dj + j] = t[dj + j];
              }
              for (int j = uly; j < brx; j++) {
                // At startB alpha is 0, so the target shows fully there and darkens towards the
                // leading edge.
                float alphai = Math.abs((j - startB) * x1i);
                int col1i = t[dj + j];
                short r1i = (short) (col1i >> 16 & 0xFF);
                short g1i = (short) (col1i >> 8 & 0xFF);
                short b1i = (short) (col1i & 0xFF);
                r1i *= (1.0F - alphai);
                g1i *= (1.0F - alphai);
                b1i *= (1.0F - alphai);
                buf[dj + j] = r1i << 16 | g1i << 8 | b1i;
              }
            }
          }
          g.setClip(ulx, 0, brx - ulx, height);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long timeElapsed = System.currentTimeMillis() - time;
            fastPixelsPerFrame = diffi / (int) (duration / timeElapsed);
          }
          previousEnd = endB;
          previousStart = startB;
          time = System.currentTimeMillis();
          if (endB >= 0.0F) {
            leftBoundary -= fastPixelsPerFrame;
            endB -= fastPixelsPerFrame;
          } else {
            rightBoundary += fastPixelsPerFrame;
            startB += fastPixelsPerFrame;
          }
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Moves two soft-edged bands towards or away from the middle of the image,
   * vertically or horizontally depending on the effect.
   */
  private void transitionFromCenter(double pixelsPerFrame) {
    waitForPresent();
    long time = 0L;
    long now = 0L;
    int dig1x1 = 0;
    float timeToTransition = 0.0F;
    float timeElapsed = 0.0F;
    // from1x and from1y are the image centre; each band is half that, a quarter of the image,
    // wide. Most of the other from and now locals are set and never read.
    float from1x = width / 2.0F;
    float from1y = height / 2.0F;
    float from0x = 0.0F;
    float from0y = 0.0F;
    float from2x = 0.0F;
    float from2y = 0.0F;
    float from3y = from0y;
    float from4y = from2y;
    float from3x = 0.0F;
    float from4x = 0.0F;
    Graphics g = canvas.getGraphics();

    switch (effect) {
      case 0: {
        // bands from the top and bottom edges closing towards the middle
        float center = height / 2.0F;
        float ppsSpeed = (float) (pixelsPerFrame * height);
        float topFront = 0.0F;
        // The top band starts above row 0 and the bottom band below the last row; both close
        // towards height / 2. With height 400 a band is 100 rows wide and travels 300 rows.
        float topBack = topFront - from1y / 2.0F;
        float bottomFront = height;
        float bottomBack = bottomFront + from1y / 2.0F;
        float distance = height / 2.0F + from1y / 2.0F;
        float previousTop = topBack;
        float previousBottom = bottomBack;
        float fade = 1.0F / (topFront - topBack);
        while (topBack <= center && !cancelled) {
          int prevTop = (int) previousTop;
          int copyFrom = prevTop < 0 ? 0 : prevTop;
          int back = (int) topBack;
          int backRow = back < 0 ? 0 : back;
          // Each band is clamped to its own half at height / 2, so the two bands never write the
          // same row.
          int blendFrom = backRow > height / 2 ? height / 2 : backRow;
          int front = (int) topFront;
          int blendTo = front > height / 2 ? height / 2 : front;
          // The + 1 keeps the lower band from re-blending the row at its own front, which the
          // previous frame already covered.
          int lowFront = (int) bottomFront + 1;
          int lowBlendFrom = lowFront < height / 2 ? height / 2 : lowFront;
          int lowBack = (int) bottomBack;
          int lowBackRow = lowBack < height / 2 ? height / 2 : lowBack;
          int lowBlendTo = lowBackRow > height ? height : lowBackRow;
          int prevBottom = (int) previousBottom;
          int copyTo = prevBottom > height ? height : prevBottom;
          for (int y = copyFrom; y < blendFrom; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = blendFrom; y < blendTo; y++) {
            float alpha = 1.0F - Math.abs((y - topBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = lowBlendFrom; y < lowBlendTo; y++) {
            float alpha = 1.0F - Math.abs((y - bottomBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = lowBlendTo; y < copyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          // The clip joins the two changed strips in one path. The + 2 rows cover the loss from
          // truncating the float boundaries to int.
          GeneralPath myPath = new GeneralPath(new Rectangle(0, (int) previousTop, width,
              (int) (topFront - previousTop) + 2));
          myPath.append(new Rectangle(0, (int) bottomFront, width,
              (int) (previousBottom - bottomFront) + 2), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            // The speed adapts to the frame time exactly as in transitionHorizontal, including the
            // Infinity case when a frame exceeds duration.
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          time = System.currentTimeMillis();
          previousTop = topBack;
          previousBottom = bottomBack;
          topFront += ppsSpeed;
          topBack += ppsSpeed;
          bottomFront -= ppsSpeed;
          bottomBack -= ppsSpeed;
        }
        break;
      }
      case 1: {
        // bands opening from the middle towards the top and bottom edges
        float ppsSpeed = (float) (pixelsPerFrame * height);
        float upperFront = from1y;
        // The back starts below the centre and the band moves up, so the back row of the upper
        // band stays in the target part.
        float upperBack = upperFront + from1y / 2.0F;
        float lowerFront = from1y;
        // The lower band's back starts above the centre, so the lower band moves down with the
        // target behind it.
        float lowerBack = lowerFront - from1y / 2.0F;
        float distance = height / 2.0F + from1y / 2.0F;
        float previousUpper = upperBack;
        float previousLower = lowerBack;
        float fade = 1.0F / (upperBack - upperFront);
        // Ends once the back of the upper band passes row 0. The lower band is moved in step and
        // assumed to reach the bottom at the same moment.
        while (upperBack >= 0.0F && !cancelled) {
          int front = (int) upperFront + 1;
          int blendFrom = front < 0 ? 0 : front;
          int back = (int) upperBack;
          int backRow = back < 0 ? 0 : back;
          int blendTo = backRow > height / 2 ? height / 2 : backRow;
          int prevUpper = (int) previousUpper;
          int copyTo = prevUpper > height / 2 ? height / 2 : prevUpper;
          int prevLower = (int) previousLower;
          int lowCopyFrom = prevLower < height / 2 ? height / 2 : prevLower;
          int lowBack = (int) lowerBack;
          int lowBackRow = lowBack < height / 2 ? height / 2 : lowBack;
          int lowCopyTo = lowBackRow > height ? height : lowBackRow;
          int lowFront = (int) lowerFront;
          int lowBlendTo = lowFront > height ? height : lowFront;
          for (int y = blendFrom; y < blendTo; y++) {
            float alpha = 1.0F - Math.abs((y - upperBack) * fade);
            int row = y * width;
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          for (int y = blendTo; y < copyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = lowCopyFrom; y < lowCopyTo; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
              buf[row + x] = t[row + x];
            }
          }
          for (int y = lowCopyTo; y < lowBlendTo; y++) {
            int row = y * width;
            float alpha = 1.0F - Math.abs((y - lowerBack) * fade);
            for (int x = 0; x < width; x++) {
              blendPixel(alpha, row + x);
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle(0, (int) upperFront, width,
              (int) (previousUpper - upperFront) + 2));
          myPath.append(new Rectangle(0, (int) previousLower, width,
              (int) (lowerFront - previousLower) + 2), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          time = System.currentTimeMillis();
          previousUpper = upperBack;
          previousLower = lowerBack;
          upperFront -= ppsSpeed;
          upperBack -= ppsSpeed;
          lowerFront += ppsSpeed;
          lowerBack += ppsSpeed;
        }
        break;
      }
      case 2: {
        // bands from the left and right edges closing towards the middle
        float ppsSpeed = (float) (pixelsPerFrame * width);
        float leftFront = 0.0F;
        float leftBack = leftFront - from1x / 2.0F;
        float rightFront = width;
        float rightBack = rightFront + from1x / 2.0F;
        float distance = width / 2.0F + from1x / 2.0F;
        float previousLeft = leftBack;
        float previousRight = rightBack;
        float fade = 1.0F / (leftFront - leftBack);
        // Runs until the back of the left band reaches the horizontal centre.
        while (leftBack <= from1x && !cancelled) {
          int prevLeft = (int) previousLeft;
          int copyFrom = prevLeft < 0 ? 0 : prevLeft;
          int back = (int) leftBack;
          int backColumn = back < 0 ? 0 : back;
          int blendFrom = backColumn > width / 2 ? width / 2 : backColumn;
          int front = (int) leftFront;
          int blendTo = front > width / 2 ? width / 2 : front;
          int farFront = (int) rightFront + 1;
          int farBlendFrom = farFront < width / 2 ? width / 2 : farFront;
          int farBack = (int) rightBack;
          int farBackColumn = farBack < width / 2 ? width / 2 : farBack;
          int farBlendTo = farBackColumn > width ? width : farBackColumn;
          int prevRight = (int) previousRight;
          int copyTo = prevRight > width ? width : prevRight;
          // The rows are walked outermost, because these bands are vertical strips that span every
          // row.
          for (int yi = 0; yi < height; yi++) {
            int row = yi * width;
            for (int x = copyFrom; x < blendFrom; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = blendFrom; x < blendTo; x++) {
              blendPixel(1.0F - Math.abs((x - leftBack) * fade), row + x);
            }
            for (int x = farBlendFrom; x < farBlendTo; x++) {
              blendPixel(1.0F - Math.abs((x - rightBack) * fade), row + x);
            }
            for (int x = farBlendTo; x < copyTo; x++) {
              buf[row + x] = t[row + x];
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle((int) previousLeft, 0,
              (int) (leftFront - previousLeft) + 2, height));
          myPath.append(new Rectangle((int) rightFront, 0,
              (int) (previousRight - rightFront) + 2, height), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          previousLeft = leftBack;
          previousRight = rightBack;
          time = System.currentTimeMillis();
          leftFront += ppsSpeed;
          leftBack += ppsSpeed;
          rightFront -= ppsSpeed;
          rightBack -= ppsSpeed;
        }
        break;
      }
      case 3: {
        // bands opening from the middle towards the left and right edges
        float ppsSpeed = (float) (pixelsPerFrame * width);
        float leftFront = from1x;
        float leftBack = leftFront + from1x / 2.0F;
        float rightFront = from1x;
        float rightBack = rightFront - from1x / 2.0F;
        float distance = width / 2.0F + from1x / 2.0F;
        float previousLeft = leftBack;
        float previousRight = rightBack;
        // fade is negative here; the abs in the blend makes the sign irrelevant.
        float fade = 1.0F / (leftFront - leftBack);
        while (leftBack >= 0.0F && !cancelled) {
          int front = (int) leftFront + 1;
          int blendFrom = front < 0 ? 0 : front;
          int back = (int) leftBack;
          int backColumn = back < 0 ? 0 : back;
          int blendTo = backColumn > width / 2 ? width / 2 : backColumn;
          int prevLeft = (int) previousLeft;
          int copyTo = prevLeft > width / 2 ? width / 2 : prevLeft;
          int prevRight = (int) previousRight;
          int farCopyFrom = prevRight < width / 2 ? width / 2 : prevRight;
          int farBack = (int) rightBack;
          int farBackColumn = farBack < width / 2 ? width / 2 : farBack;
          int farCopyTo = farBackColumn > width ? width : farBackColumn;
          int farFront = (int) rightFront;
          int farBlendTo = farFront > width ? width : farFront;
          for (int yi = 0; yi < height; yi++) {
            int row = yi * width;
            for (int x = blendFrom; x < blendTo; x++) {
              blendPixel(1.0F - Math.abs((x - leftBack) * fade), row + x);
            }
            for (int x = blendTo; x < copyTo; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = farCopyFrom; x < farCopyTo; x++) {
              buf[row + x] = t[row + x];
            }
            for (int x = farCopyTo; x < farBlendTo; x++) {
              blendPixel(1.0F - Math.abs((x - rightBack) * fade), row + x);
            }
          }
          GeneralPath myPath = new GeneralPath(new Rectangle((int) leftFront, 0,
              (int) (previousLeft - leftFront) + 2, height));
          myPath.append(new Rectangle((int) previousRight, 0,
              (int) (rightFront - previousRight) + 2, height), false);
          //draw only that little part of the image
          g.setClip(myPath);
          g.drawImage(image, 0, 0, width, height, null);
          if (time != 0L) {
            long elapsed = System.currentTimeMillis() - time;
            ppsSpeed = distance / (int) (duration / elapsed);
          }
          previousLeft = leftBack;
          previousRight = rightBack;
          time = System.currentTimeMillis();
          leftFront -= ppsSpeed;
          leftBack -= ppsSpeed;
          rightFront += ppsSpeed;
          rightBack += ppsSpeed;
        }
        break;
      }
      default:
        break;
    }
  }
}
