package app.transition;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Runs one transition between startImage and endImage. Each loop times its frames and resizes its
 * step so the effect ends close to duration milliseconds.
 */
public class TransitionThread extends Thread {
  private int[] sourcePixels;
  private int[] targetPixels;
  private int[] outputPixels;
  private int pixelCount, effect, width, height;
  private double duration;
  private BufferedImage startImage, endImage;
  private RenderSurface canvas;
  private BufferedImage image;
  public boolean cancelled;
  public transient boolean busy;
  private ArrayList<Long> frameTimes = new ArrayList<>();
  private long lastFrameTime;
  public int frameCount;

  /**
   * Draws into image and repaints canvas, so the per-frame content depends on the effect code: 0
   * grows endImage in, 1 shrinks it out, and 2 spins and scales endImage over startImage.
   */
  private void animate3() {
    AffineTransform origtrans = ((Graphics2D) image.getGraphics()).getTransform();
    long startTime = System.currentTimeMillis();
    switch (effect) {
      case 0: {
        // The first step assumes frames of about 16 ms. For example, a duration of 800 gives 0.5 /
        // 800 * 16 = 0.01 per frame, which is about 50 frames across the 0.5 to 1.0 range.
        // Measured timings replace this after the first frame.
        double dt = 0.5 / duration * 16.0;
        for (double t = 0.5; t <= 1.0 && !cancelled; t += dt) {
          frameCount++;
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          AffineTransform transform = g2.getTransform();
          // Maps t from 0.5..1.0 to an alpha of 0..1. For example, t = 0.75 gives 0.5. The clamp
          // guards the last step against overshoot, because AlphaComposite rejects alpha values
          // above 1.
          float comp = (float) (t - 0.5) * 2.0f <= 1.0f ? (float) (t - 0.5) * 2.0f : 1.0f;
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp));
          g2.clipRect(0, 0, width, height);
          if (t <= 1.0) {
            g2.drawImage(endImage, (width - (int) (width * t)) / 2, (height - (int) (height * t)) / 2,
                (int) (width * t), (int) (height * t), null);
          } else {
            g2.drawImage(endImage, 0, 0, null);
          }
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - comp));
          g2.clipRect(0, 0, width, height);
          if (t <= 1.0) {
            // startImage is drawn at 1.5x to 2x size while endImage grows from half size to full
            // size. Both stay centred through the (width - w) / 2 offset.
            g2.drawImage(startImage, (width - (int) (width * (t + 0.5))) / 2,
                (height - (int) (height * (t + 0.5))) / 2, (int) (width * (t + .5)),
                (int) (height * (t + .5)), null);
          } else {
            g2.drawImage(startImage, 0, 0, null);
          }
          g2.setTransform(transform);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            // Spread the remaining progress over the frames that still fit into the duration
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            // A count between 1 and 2 is raised to 2, so the remaining progress is split over two
            // frames instead of one overshooting step.
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (1.0 - t > 0.0) {
              dt = (1.0 - t) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      }
      case 1: {
        double dt = 0.5 / duration * 16.0;
        for (double t = 1.0; t >= 0.5 && !cancelled; t -= dt) {
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          // This case runs t backwards from 1.0 to 0.5. The alpha falls from 1 toward 0 and is
          // clamped at 0 because AlphaComposite rejects negative values.
          float comp = (float) (t - 0.5) * 2.0f >= 0.0f ? (float) (t - 0.5) * 2.0f : 0.0f;
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp));
          g2.clipRect(0, 0, width, height);
          g2.drawImage(startImage, (width - (int) (width * t)) / 2, (height - (int) (height * t)) / 2,
              (int) (width * t), (int) (height * t), null);
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - comp));
          g2.clipRect(0, 0, width, height);
          g2.drawImage(endImage, (width - (int) (width * (t + 0.5))) / 2,
              (height - (int) (height * (t + 0.5))) / 2, (int) (width * (t + .5)),
              (int) (height * (t + .5)), null);
          g2.setTransform(origtrans);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (t - 0.5 > 0.0) {
              dt = (t - 0.5) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      }
      case 2: {
        double t = 0.0;
        double scale = 0.0;
        // The angle covers a full turn and the scale covers 0..1, each starting with a 10 ms frame
        // guess. For example, a duration of 500 gives a first angle step of about 0.126 rad.
        double dt = 2 * Math.PI / duration * 10.0;
        double dScale = 1.0 / duration * 10.0;
        Rectangle startRect = new Rectangle(0, 0, width, height);
        while (t <= 2 * Math.PI && !cancelled) {
          waitForPresent();
          Graphics2D g2 = (Graphics2D) image.getGraphics();
          g2.setClip(0, 0, width, height);
          g2.drawImage(startImage, 0, 0, null);
          g2.translate(startRect.getCenterX(), startRect.getCenterY());
          g2.scale(scale, scale);
          g2.translate(-startRect.getCenterX(), -startRect.getCenterY());
          // On the final step the angle is pinned to exactly 2π, so the last frame shows endImage
          // unrotated.
          g2.rotate(t <= 2 * Math.PI ? t + dt > 2 * Math.PI ? 2 * Math.PI : t : 2 * Math.PI,
              width / 2, height / 2);
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
              (float) scale * 2.0f <= 1.0f ? (float) scale * 2.0f : 1.0f));
          g2.clipRect(0, 0, width, height);
          g2.drawImage(endImage, 0, 0, null);
          g2.setTransform(origtrans);
          g2.dispose();
          busy = true;
          canvas.repaint();
          if (lastFrameTime != 0) {
            long estimate = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              estimate += frameTimes.get(i);
            }
            estimate = estimate / frameTimes.size();
            float frame = duration - (System.currentTimeMillis() - startTime) > 0.0
                ? (float) ((duration * 1.0 - (System.currentTimeMillis() - startTime)) / (double) estimate)
                : 1.0f;
            frame = frame <= 1 ? 1.0f : frame;
            frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
            if (2 * Math.PI - t > 0.0) {
              dt = (2 * Math.PI - t) / frame;
            }
            if (1.0 - scale > 0.0) {
              dScale = (1.0 - scale) / frame;
            }
          }
          lastFrameTime = System.currentTimeMillis();
          t += dt;
          // The scale advances 1.3 times faster than the recalculated step, so it reaches 1 before
          // the angle finishes its turn.
          scale += dScale * 1.3;
        }
        break;
      }
      default:
        break;
    }
  }

  private void dissolve() {
    waitForPresent();
    float threshInc = 0.010f;
    Graphics g = canvas.getGraphics();
    float thresh = threshInc;
    // The image is split into a grid of blocks, 54 across the width and 42 down the height. Each
    // block size is at least 1 pixel, so small images still get a grid.
    int boxWidth = width / 54;
    int boxHeight = height / 42;
    boxWidth = boxWidth < 1 ? 1 : boxWidth;
    boxHeight = boxHeight < 1 ? 1 : boxHeight;
    // Per-pixel start offsets: block values from the table, random ones beyond its end
    float[][] rTable = new float[height][width];
    for (int ch = 0; ch < height; ch++) {
      for (int cw = 0; cw < width; cw++) {
        // The block index is row * 42 + column. Indices of 2568 and above fall outside the table
        // and get a random start offset in (-10, 0].
        if (2568 <= ch / boxHeight * 42 + cw / boxWidth) {
          rTable[ch][cw] = (float) (Math.random() * -10);
        } else {
          rTable[ch][cw] = ValueTable.largeRangeTable[ch / boxHeight * 42 + cw / boxWidth];
        }
      }
    }
    long startTime = System.currentTimeMillis();
    // The threshold runs to 11 so that a pixel with an offset near -10 still reaches a level of 1
    // and shows targetPixels by the end.
    for (; thresh < 11.0f && !cancelled; thresh += threshInc) {
      for (int y = 0; y < height; y++) {
        int offset = y * width;
        for (int x = 0; x < width; x++) {
          float norm = rTable[y][x] + thresh;
          // A level below 0 has not started yet. A level above 1 + threshInc was already copied in
          // an earlier frame, so it is skipped.
          if (norm < 0 || norm - threshInc > 1) {
            continue;
          }
          if (norm >= 1) {
            outputPixels[offset + x] = targetPixels[offset + x];
          } else if (norm >= 0 && norm < 1) {
            blendPixel(norm, offset + x);
          }
        }
      }
      g.drawImage(image, 0, 0, width, height, null);
      if (lastFrameTime != 0) {
        long estimate = 0;
        throttle();
        frameTimes
            .add(System.currentTimeMillis() - lastFrameTime > 1 ? (System.currentTimeMillis() - lastFrameTime) : 1L);
        for (int i = 0; i < frameTimes.size(); i++) {
          estimate += frameTimes.get(i);
        }
        estimate = estimate / frameTimes.size();
        float frame = duration - (System.currentTimeMillis() - startTime) > 0 ? (float) ((duration * 1.0
            - (System.currentTimeMillis() - startTime)) / (double) estimate) : 1.0f;
        frame = frame <= 1 ? 1.0f : frame;
        frame = 1.0f < frame && frame <= 2.0f ? 2.0f : frame;
        if (frame >= 1) {
          // The step is reset so the threshold reaches 11 in the frames that remain.
          threshInc = (11.0f - thresh) * 1.0f / frame;
        }
      }
      lastFrameTime = System.currentTimeMillis();
    }
  } // end of dissolve

  private void sweep(double amount) {
    waitForPresent();
    Graphics g = canvas.getGraphics();
    float guide = 0;
    float edge = 0;
    float reset = 0;
    double inc = 0.001;
    long startTime = System.currentTimeMillis();
    switch (effect) {
      case 0:
        // The band height depends on the image height: 8 rows below 200, 16 rows above 1600, and
        // 12 otherwise.
        int portion = height < 200 ? 8 : (height > 1600 ? 16 : 12);
        float[] avgTable = new float[height / portion + 1];
        for (int i = 0; i < height / portion + 1; i++) {
          avgTable[i] = ValueTable.smallRangeTable[i % 50];
          // edge tracks the lowest table value and starts at 0. Together with maxEdge, it sets how
          // far every offset must rise before the whole image shows the target.
          if (edge >= avgTable[i]) {
            edge = avgTable[i];
          }
        }
        float[] rTable = new float[height];
        for (int i = 0; i < height / portion; i++) {
          for (int z = 0; z < portion; z++) {
            if (avgTable[i] > 0) {
              // Each band forms a triangular profile. With portion 8 and a value v, row z gets v -
              // |v / 4 * (z - 4)|, so the rows run 0, v/4, v/2, 3v/4, v, 3v/4, v/2 and v/4.
              rTable[(i * portion) + z] = avgTable[i]
                  - Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            } else {
              rTable[(i * portion) + z] = avgTable[i]
                  + Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            }
          }
        }
        // maxEdge is the total rise the lowest offset needs to reach 1. For example, an edge of
        // -0.4 gives 1.4. When every table value is positive, edge stays 0 and the rise is 1.
        double maxEdge = edge < 0 ? Math.abs(edge) + 1 : 1 - edge;
        while (reset < maxEdge && !cancelled) {
          for (int y = 0; y < height; y++) {
            int offset = y * width, x = 0;
            // Every row level rises by the current step each frame. A level at or above 1 copies
            // the target row, and a level at or below 0 copies the source row.
            rTable[y] = (float) (rTable[y] + inc);
            float max = rTable[y];
            if (max >= 1) {
              for (x = 0; x < width; x++) {
                outputPixels[offset + x] = targetPixels[offset + x];
              }
              continue;
            } else if (max <= 0) {
              for (x = 0; x < width; x++) {
                outputPixels[offset + x] = sourcePixels[offset + x];
              }
              continue;
            }
            for (x = 0; x < width; x++) {
              blendPixel(max, offset + x);
            }
          }
          g.drawImage(image, 0, 0, width, height, null);
          if (lastFrameTime != 0) {
            long total = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              total += frameTimes.get(i);
            }
            double estimate = total * 1.0 / frameTimes.size();
            float framerate = duration - (System.currentTimeMillis() - startTime) > 0
                ? (float) ((duration - (System.currentTimeMillis() - startTime)) / estimate)
                : 1.0f;
            framerate = framerate <= 1 ? 1.0f : framerate;
            framerate = 1.0f < framerate && framerate <= 2.0f ? 2.0f : framerate;
            // inc is recomputed so that reset reaches maxEdge within the remaining duration. The
            // step never grows beyond what the frame count allows.
            inc = (maxEdge - reset) > 0 && framerate >= 1 ? (maxEdge - reset) / framerate : inc;
          }
          reset += inc;
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      case 1:
        // This is the column version of case 0. Bands are 8, 12 or 16 columns wide depending on
        // the image width, and one level per column is shared by every row.
        portion = width < 200 ? 8 : (width > 2000 ? 16 : 12);
        avgTable = new float[width / portion + 1];
        for (int i = 0; i < width / portion + 1; i++) {
          avgTable[i] = ValueTable.smallRangeTable[i % 50];
          if (edge >= avgTable[i]) {
            edge = avgTable[i];
          }
        }
        rTable = new float[width];
        for (int i = 0; i < width / portion; i++) {
          for (int z = 0; z < portion; z++) {
            if (avgTable[i] > 0) {
              rTable[(i * portion) + z] = avgTable[i]
                  - Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            } else {
              rTable[(i * portion) + z] = avgTable[i]
                  + Math.abs(avgTable[i] / (portion / 2) * (z - portion / 2));
            }
          }
        }
        maxEdge = edge < 0 ? Math.abs(edge) + 1 : 1 - edge;
        while (reset < maxEdge && !cancelled) {
          for (int x = 0; x < width; x++) {
            // The column levels are raised once per frame, before the rows are drawn, so every row
            // uses the same levels.
            rTable[x] = (float) (rTable[x] + inc);
          }
          for (int y = 0; y < height; y++) {
            int offset = y * width, x = 0;
            for (x = 0; x < width; x++) {
              guide = rTable[x];
              // Columns whose level is still below 0 are left unchanged in this frame.
              if (guide >= 1) {
                outputPixels[offset + x] = targetPixels[offset + x];
              } else if (guide >= 0 && guide < 1) {
                blendPixel(guide, offset + x);
              }
            }
          }
          g.drawImage(image, 0, 0, width, height, null);
          if (lastFrameTime != 0) {
            long total = 0;
            throttle();
            frameTimes.add(System.currentTimeMillis() - lastFrameTime);
            for (int i = 0; i < frameTimes.size(); i++) {
              total += frameTimes.get(i);
            }
            double estimate = total * 1.0 / frameTimes.size();
            float framerate = 1.0f;
            if (duration - (System.currentTimeMillis() - startTime) > 0) {
              framerate = (float) ((duration - (System.currentTimeMillis() - startTime)) / estimate);
            }
            framerate = framerate <= 1 ? 1.0f : framerate;
            framerate = 1.0f < framerate && framerate <= 2.0f ? 2.0f : framerate;
            inc = (maxEdge - reset) > 0 && framerate >= 1 ? (maxEdge - reset) / framerate : inc;
          }
          reset += inc;
          lastFrameTime = System.currentTimeMillis();
        }
        break;
      default:
        break;
    }
  }
}
