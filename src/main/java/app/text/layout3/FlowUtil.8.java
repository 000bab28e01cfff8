package app.text.layout3;
import java.awt.geom.Point2D;

public class FlowUtil
{
  // sorts the values at i, i + step, ... j in place; partition is declared with the other members
  private static void sortPairs(int[] list, int i, int j, int step)
  {
    // i >= j means one value or none and ends the recursion; otherwise both sides of the pivot
    // from partition are sorted.
    if (i < j) {
      int ppos = partition(list, i, j, step);
      sortPairs(list, i, ppos - step, step);
      sortPairs(list, ppos + step, j, step);
    }
  }

  // points[0] and points[1] hold the outline's bounding corners, the outline itself starts at points[2];
  // returns the extent of the outline inside the band, or null when there is none
  private static LinkedBounds clipRectSpan(float x, float y, float width, float height, Point2D.Float[] points, boolean doHeight)
  {
    int length = points.length;

    // With fewer than three points there is no outline point after the two corners.
    if (length < 3) {
      return null;
    }
    // points[0] is the low corner and points[1] the high corner; if the outline's box misses the
    // band, no point needs walking.
    if ((points[0].x > x + width) || (points[0].y > y + height) || (points[1].x < x) || (points[1].y < y))
    {
      return null;
    }

    float xm = x;
    float ym = y;
    float xx = x + width;
    float yx = y + height;

    // If no segment touches the band, outMaxX - outMinX stays negative and the method returns
    // null.
    float outMinX = 2147483647.0F;
    float outMaxX = -2147483648.0F;

    int yp = 0; int yc = 0;
    float px = 0.0F; float py = 0.0F; float cx = 0.0F; float cy = 0.0F;
    if (doHeight == true)
    {
      // zone of a point: 1 before the band, 2 inside it, 5 after it
      if (LayoutUtils.compareLengthsTwips(points[2].y, ym, 2))
        yp = 1;
      else if (LayoutUtils.compareLengthsTwips(points[2].y, yx, 5))
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if (LayoutUtils.compareLengthsTwips(points[k].y, ym, 2))
          yc = 1;
        else if (LayoutUtils.compareLengthsTwips(points[k].y, yx, 5))
          yc = 5;
        else {
          yc = 2;
        }
        // Zones 1, 2 and 5 make 2 * yp + yc unique for each pair of zones. 3 and 15 stay outside
        // on one side, 6 lies inside, 4 and 5 cross the near edge ym, 9 and 12 cross the far edge
        // yx, and 7 and 11 cross the whole band.
        int seg = yp + yp + yc;
        // A segment wholly before or wholly after the band adds nothing; only the previous zone
        // advances.
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else
        {
          if (seg == 6) {
            px = points[(k - 1)].x;
            cx = points[k].x;
            if (px > cx) {
              cx = px;
              px = points[k].x;
            }
            if (px < outMinX)
              outMinX = px;
            if (cx > outMaxX) {
              outMaxX = cx;
            }
          }
          else {
            px = points[(k - 1)].x;
            py = points[(k - 1)].y;
            cx = points[k].x;
            cy = points[k].y;

            if ((seg == 7) || (seg == 11)) {
              float t = yx;
              // A vertical segment meets both edges at px.
              if (px == cx) {
                t = px;
              } else {
                // This is x where the segment meets y = ym; from (0,0) to (10,20) with ym = 5 it
                // gives 10 * 5 / 20 + 0 = 2.5. It must come before the next line, which overwrites
                // px.
                t = (cx - px) * (ym - py) / (cy - py) + px;
                px = (cx - px) * (yx - py) / (cy - py) + px;
                if (t > px) {
                  float temp = t;
                  t = px;
                  px = temp;
                }
              }
              if (t < outMinX)
                outMinX = t;
              if (px > outMaxX)
                outMaxX = px;
            }
            else {
              float t = yx;
              // Only the crossing point is recorded here; 4 and 5 cross at ym, 9 and 12 at yx.
              if ((seg == 4) || (seg == 5))
                t = ym;
              if (px == cx)
                cx = px;
              else {
                cx = (cx - px) * (t - py) / (cy - py) + px;
              }
              if (cx < outMinX)
                outMinX = cx;
              if (cx > outMaxX) {
                outMaxX = cx;
              }
            }
          }
          yp = yc;

          // the band is already covered across its whole width
          if ((outMinX <= xm) && (outMaxX >= xx)) {
            break;
          }
          k++;
        }
      }
      // This is the width of the extent; zero or negative means nothing was found or the piece has
      // no width.
      float minX = outMaxX - outMinX;
      if (minX > 0.0F)
        return new LinkedBounds(outMinX, y, minX, height);
    } else {
      // The same walk with the axes swapped: zones are taken on x, the extent is gathered in y,
      // and the band keeps its x and width.
      if ((int)points[2].x < xm)
        yp = 1;
      else if ((int)points[2].x > xx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if (points[k].x < xm)
          yc = 1;
        else if (points[k].x > xx)
          yc = 5;
        else {
          yc = 2;
        }
        int seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          if (seg == 6) {
            px = points[(k - 1)].y;
            cx = points[k].y;
            if (px > cx) {
              cx = px;
              px = points[k].y;
            }
            if (px < outMinX)
              outMinX = px;
            if (cx > outMaxX) {
              outMaxX = cx;
            }
          }
          else {
            px = points[(k - 1)].x;
            py = points[(k - 1)].y;
            cx = points[k].x;
            cy = points[k].y;

            if ((seg == 7) || (seg == 11)) {
              float t = yx;
              if (py == cy) {
                t = py;
              } else {
                t = (cy - py) * (xm - px) / (cx - px) + py;
                py = (cy - py) * (xx - px) / (cx - px) + py;
                if (t > py) {
                  float temp = t;
                  t = py;
                  py = temp;
                }
              }
              if (t < outMinX)
                outMinX = t;
              if (py > outMaxX)
                outMaxX = py;
            }
            else {
              float t = xx;
              if ((seg == 4) || (seg == 5))
                t = xm;
              if (py == cy)
                cx = py;
              else {
                cx = (cy - py) * (t - px) / (cx - px) + py;
              }
              if (cx < outMinX)
                outMinX = cx;
              if (cx > outMaxX) {
                outMaxX = cx;
              }
            }
          }
          yp = yc;

          // the band is already covered across its whole height
          if ((outMinX <= ym) && (outMaxX >= yx)) {
            break;
          }
          k++;
        }
      }
      float minX = outMaxX - outMinX;
      if (minX > 0.0F) {
        return new LinkedBounds(x, outMinX, width, minX);
      }
    }return null;
  }

  // like clipRectSpan, but returns every separate piece of the outline inside the band as a chain of bounds
  private static LinkedBounds clipRectSpans(float x, float y, float width, float height, Point2D.Float[] points, boolean doHeight)
  {
    int length = points.length;
    if (length < 3) {
      return null;
    }
    if ((points[0].x > x + width) || (points[0].y > y + height) || (points[1].x < x) || (points[1].y < y))
    {
      return null;
    }

    int[] xlist = (int[])null; int xlistpos = 0;
    int[] ylist = (int[])null; int ylistpos = 0;
    int limitX1 = 2147483647; int limitX2 = -2147483648;
    int limitY1 = 2147483647; int limitY2 = -2147483648;
    // limitX1 and limitX2 record where the outline crosses the far edge yx going out and coming
    // back; sawY2 marks an outward crossing still waiting for its return.
    boolean sawY2 = false;
    boolean pairReady = false;
    int saveY2 = 0;
    int px = 0; int py = 0; int cx = 0; int cy = 0; int yp = 0; int yc = 0;
    int seg = 0;
    int ym;
    int yx;
    // Coordinates are cut to int here, so zones and crossings use whole units.
    if (doHeight == true) {
      ym = (int)y;
      yx = (int)(y + height);
      if ((int)points[2].y < ym)
        yp = 1;
      else if ((int)points[2].y > yx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if ((int)points[k].y < ym)
          yc = 1;
        else if ((int)points[k].y > yx)
          yc = 5;
        else {
          yc = 2;
        }
        seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          px = (int)points[(k - 1)].x;
          py = (int)points[(k - 1)].y;
          cx = (int)points[k].x;
          cy = (int)points[k].y;

          if (seg == 4) {
            if (px > cx) {
              // Integer division truncates toward zero: from (0,0) to (10,4) with ym = 1 this
              // gives 10 * 1 / 4 = 2, not 2.5. When entering across ym, the inside piece runs from
              // the crossing to the current point.
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = cx;
              cx = temp;
            }
            else if (px < cx) {
              px = (cx - px) * (ym - py) / (cy - py) + px;
            }
          }
          else if (seg == 9) {
            if (px > cx) {
              limitX1 = (cx - px) * (yx - py) / (cy - py) + px;
              cx = px;
              px = limitX1;
            }
            else if (px < cx) {
              limitX1 = (cx - px) * (yx - py) / (cy - py) + px;
              cx = limitX1;
            } else {
              limitX1 = px;
            }sawY2 = true;
          }
          else if (seg == 7) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = (cx - px) * (yx - py) / (cy - py) + px;
              cx = temp;
              limitX1 = px;
            }
            else if (px < cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = (cx - px) * (yx - py) / (cy - py) + px;
              px = temp;
              limitX1 = cx;
            } else {
              limitX1 = px;
            }sawY2 = true;
          }
          else if (seg == 12) {
            if (px > cx) {
              limitX2 = (cx - px) * (yx - py) / (cy - py) + px;
              px = cx;
              cx = limitX2;
            }
            else if (px < cx) {
              limitX2 = (cx - px) * (yx - py) / (cy - py) + px;
              px = limitX2;
            } else {
              limitX2 = px;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              // A return across yx before any outward crossing is kept in saveY2, to be paired
              // with the last outward crossing when the outline closes.
              saveY2 = limitX2;
            }
          }
          else if (seg == 5) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = px;
              px = temp;
            }
            else if (px < cx) {
              cx = (cx - px) * (ym - py) / (cy - py) + px;
            }
          }
          else if (seg == 11) {
            if (px > cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              cx = (cx - px) * (yx - py) / (cy - py) + px;
              px = temp;
              limitX2 = cx;
            }
            else if (px < cx) {
              int temp = (cx - px) * (ym - py) / (cy - py) + px;
              px = (cx - px) * (yx - py) / (cy - py) + px;
              cx = temp;
              limitX2 = px;
            } else {
              limitX2 = px;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if ((seg == 6) && 
            (px > cx)) {
            int temp = px;
            px = cx;
            cx = temp;
          }

          yp = yc;

          // limitY1 and limitY2 widen over the consecutive segments of one run inside the band.
          if (px < limitY1)
            limitY1 = px;
          if (cx > limitY2) {
            limitY2 = cx;
          }
          // These segments leave the band, so the run gathered in limitY1..limitY2 is stored as
          // one span in xlist and the extremes are reset.
          if ((seg == 9) || (seg == 7) || (seg == 5) || (seg == 11))
          {
            // Capacity stays even and xlistpos only moves by 2, so growing when fewer than two
            // slots remain means growing when full: at length 16, position 14 still writes 14 and
            // 15, and position 16 grows.
            if (xlist == null)
              xlist = new int[16];
            else if (xlistpos >= xlist.length - 1) {
              int[] temp = new int[xlist.length + 16];
              System.arraycopy(xlist, 0, temp, 0, xlist.length);
              xlist = temp;
            }
            xlist[(xlistpos++)] = limitY1;
            xlist[(xlistpos++)] = limitY2;
            limitY1 = 2147483647; limitY2 = -2147483648;
          }
          if (pairReady == true) {
            if (limitX2 < limitX1) {
              int temp = limitX2;
              limitX2 = limitX1;
              limitX1 = temp;
            }

            if (ylist == null)
              ylist = new int[16];
            else if (ylistpos >= ylist.length - 1) {
              int[] temp = new int[ylist.length + 16];
              System.arraycopy(ylist, 0, temp, 0, ylist.length);
              ylist = temp;
            }
            ylist[(ylistpos++)] = limitX1;
            ylist[(ylistpos++)] = limitX2;
            pairReady = false;
            limitX1 = 2147483647; limitX2 = -2147483648;
          }
          k++;
        }
      }
    }
    else
    {
      ym = (int)x;
      yx = (int)(x + width);

      if ((int)points[2].x < ym)
        yp = 1;
      else if ((int)points[2].x > yx)
        yp = 5;
      else
        yp = 2;
      int k = 3;
      while (
        k < length)
      {
        if ((int)points[k].x < ym)
          yc = 1;
        else if ((int)points[k].x > yx)
          yc = 5;
        else {
          yc = 2;
        }
        seg = yp + yp + yc;
        if ((seg == 3) || (seg == 15)) {
          yp = yc;
          k++;
        } else {
          px = (int)points[(k - 1)].x;
          py = (int)points[(k - 1)].y;
          cx = (int)points[k].x;
          cy = (int)points[k].y;

          if (seg == 4) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = cy;
              cy = temp;
            }
            else if (py < cy) {
              py = (cy - py) * (ym - px) / (cx - px) + py;
            }
          }
          else if (seg == 9) {
            if (py > cy) {
              limitX1 = (cy - py) * (yx - px) / (cx - px) + py;
              cy = py;
              py = limitX1;
            }
            else if (py < cy) {
              limitX1 = (cy - py) * (yx - px) / (cx - px) + py;
              cy = limitX1;
            } else {
              limitX1 = py;
            }sawY2 = true;
          }
          else if (seg == 7) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = (cy - py) * (yx - px) / (cx - px) + py;
              cy = temp;
              limitX1 = py;
            }
            else if (py < cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = (cy - py) * (yx - px) / (cx - px) + py;
              py = temp;
              limitX1 = cy;
            } else {
              limitX1 = py;
            }sawY2 = true;
          }
          else if (seg == 12) {
            if (py > cy) {
              limitX2 = (cy - py) * (yx - px) / (cx - px) + py;
              py = cy;
              cy = limitX2;
            }
            else if (py < cy) {
              limitX2 = (cy - py) * (yx - px) / (cx - px) + py;
              py = limitX2;
            } else {
              limitX2 = py;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if (seg == 5) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = py;
              py = temp;
            }
            else if (py < cy) {
              cy = (cy - py) * (ym - px) / (cx - px) + py;
            }
          }
          else if (seg == 11) {
            if (py > cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              cy = (cy - py) * (yx - px) / (cx - px) + py;
              py = temp;
              limitX2 = cy;
            }
            else if (py < cy) {
              int temp = (cy - py) * (ym - px) / (cx - px) + py;
              py = (cy - py) * (yx - px) / (cx - px) + py;
              cy = temp;
              limitX2 = py;
            } else {
              limitX2 = py;
            }if (sawY2 == true) {
              sawY2 = false;
              pairReady = true;
            }
            else {
              saveY2 = limitX2;
            }
          }
          else if ((seg == 6) && 
            (py > cy)) {
            int temp = py;
            py = cy;
            cy = temp;
          }

          yp = yc;

          if (py < limitY1)
            limitY1 = py;
          if (cy > limitY2) {
            limitY2 = cy;
          }
          if ((seg == 9) || (seg == 7) || (seg == 5) || (seg == 11))
          {
            if (xlist == null)
              xlist = new int[16];
            else if (xlistpos >= xlist.length - 1) {
              int[] temp = new int[xlist.length + 16];
              System.arraycopy(xlist, 0, temp, 0, xlist.length);
              xlist = temp;
            }
            xlist[(xlistpos++)] = limitY1;
            xlist[(xlistpos++)] = limitY2;
            limitY1 = 2147483647; limitY2 = -2147483648;
          }
          if (pairReady == true) {
            if (limitX2 < limitX1) {
              int temp = limitX2;
              limitX2 = limitX1;
              limitX1 = temp;
            }

            if (ylist == null)
              ylist = new int[16];
            else if (ylistpos >= ylist.length - 1) {
              int[] temp = new int[ylist.length + 16];
              System.arraycopy(ylist, 0, temp, 0, ylist.length);
              ylist = temp;
            }
            ylist[(ylistpos++)] = limitX1;
            ylist[(ylistpos++)] = limitX2;
            pairReady = false;
            limitX1 = 2147483647; limitX2 = -2147483648;
          }
          k++;
        }
      }
    }
    // close the span still open after the last segment
    if ((seg == 4) || (seg == 12) || (seg == 6))
    {
      if (xlist == null)
        xlist = new int[2];
      else if (xlistpos >= xlist.length - 1) {
        int[] temp = new int[xlist.length + 2];
        System.arraycopy(xlist, 0, temp, 0, xlist.length);
        xlist = temp;
      }
      xlist[(xlistpos++)] = limitY1;
      xlist[(xlistpos++)] = limitY2;
    }
    // An outward crossing still unpaired at the end is closed against saveY2, stored low value
    // first.
    if (sawY2 == true) {
      int temp = 0;
      if (limitX1 > saveY2) {
        temp = limitX1;
        limitX1 = saveY2;
      } else {
        temp = saveY2;
      }

      if (ylist == null)
        ylist = new int[2];
      else if (ylistpos >= ylist.length - 1) {
        int[] temp2 = new int[ylist.length + 2];
        System.arraycopy(ylist, 0, temp2, 0, ylist.length);
        ylist = temp2;
      }
      ylist[(ylistpos++)] = limitX1;
      ylist[(ylistpos++)] = temp;
    }

    if (ylist != null) {
      // Step 1 sorts every far-edge crossing as a single value, so pairs are re-formed from
      // neighbours: crossings 30, 40, 10, 20 become spans [10,20] and [30,40].
      sortPairs(ylist, 0, ylistpos - 1, 1);

      // drop empty pairs
      int k = 0;
      // A pair whose start equals its end has no extent and is removed; the tail shifts down two
      // slots.
      while (k < ylistpos - 1)
        if (ylist[k] == ylist[(k + 1)])
        {
          if (ylistpos > k + 2) {
            System.arraycopy(ylist, k + 2, ylist, k, ylistpos - k - 2);
          }
          ylistpos -= 2;
        } else {
          k += 2;
        }
    }
    if (xlist != null) {
      if (ylistpos > 0) {
        if (xlistpos + ylistpos <= xlist.length) {
          // Far-edge spans are appended to the band spans so that both kinds are sorted and merged
          // together.
          System.arraycopy(ylist, 0, xlist, xlistpos, ylistpos);
          xlistpos += ylistpos;
        } else {
          int[] temp = new int[xlistpos + ylistpos];
          System.arraycopy(xlist, 0, temp, 0, xlistpos);
          System.arraycopy(ylist, 0, temp, xlistpos, ylistpos);
          xlist = temp;
          xlistpos += ylistpos;
        }
      }
      // Sorts the start values at even positions; the last index passed is xlistpos - 2, the last
      // start.
      sortPairs(xlist, 0, xlistpos - 2, 2);

      // merge overlapping spans
      int k = 2;
      // A span that starts at or before the previous end is folded into it: [0,10] then [5,20]
      // gives [0,20], and touching spans such as [0,10] and [10,15] merge too.
      while (k < xlistpos - 1)
        if (xlist[k] <= xlist[(k - 1)])
        {
          if (xlist[(k + 1)] > xlist[(k - 1)]) {
            xlist[(k - 1)] = xlist[(k + 1)];
          }
          if (xlistpos > k + 2) {
            System.arraycopy(xlist, k + 2, xlist, k, xlistpos - k - 2);
          }
          xlistpos -= 2;
        } else {
          k += 2;
        }
    }
    if (xlistpos > 0) {
      // One LinkedBounds is made per span, chained through next, and the head is returned.
      LinkedBounds story = new LinkedBounds();
      LinkedBounds sl = story;

      int k = 0;
      if (doHeight == true) {
        while (k < xlistpos)
        {
          sl.x = xlist[k];
          sl.y = y;
          sl.width = (xlist[(k + 1)] - xlist[k]);
          sl.height = height;
          k += 2;
          if (k >= xlistpos) break;
          sl.next = new LinkedBounds();
          sl = sl.next;
        }
      }
      // After the doHeight loop k already equals xlistpos, so this loop only runs when doHeight is
      // false.
      while (k < xlistpos)
      {
        sl.x = x;
        sl.y = xlist[k];
        sl.width = width;
        sl.height = (xlist[(k + 1)] - xlist[k]);
        k += 2;
        if (k >= xlistpos) break;
        sl.next = new LinkedBounds();
        sl = sl.next;
      }

      return story;
    }
    return null;
  }
}
