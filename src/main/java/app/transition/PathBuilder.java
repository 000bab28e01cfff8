/*
 * Builds random reveal masks for transitions. An area is cut into thin vertical strips (type 5) or
 * horizontal strips (type 10), the strip order is shuffled by randomPermutation, and the strips
 * are dealt out in equal groups to an array of GeneralPaths, one per step. buildTiles gives each
 * path only its own group. buildCarriedTiles makes each path also hold every earlier group and
 * ends on the full bounds. Strip sizes come from the width and height fields, set by the
 * constructor or setSize; bounds only offsets the strips.
 */
package app.transition;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

public class PathBuilder {
    private int[] permutation;

    private int width;

    private int height;



    public PathBuilder(int width, int height) {
        this.width=width;

        this.height=height;
    }



    public void setSize(int width, int height) {
        this.width=width;

        this.height=height;
    }



    /**
     * Fills 0..length-1 in order, then swaps each slot with a randomly picked slot from the whole
     * array, so the result holds every value exactly once. The array is also kept in the
     * permutation field, and a length of 0 gives an empty array.
     */
    public int[] randomPermutation(int length) {
        permutation=new int[length];

        for (int i=0; i<length; i++) {
            permutation[i]=i;
        }

        for (int i=0; i<length; i++) {
            int index=(int)(Math.random()*length);

            int temp=permutation[index];

            permutation[index]=permutation[i];

            permutation[i]=temp;
        }

        return permutation;
    }


    /**
     * Returns null when bounds is null, and an array of count null entries for any type other than
     * 5 or 10. For types 5 and 10, count must be at least 1 because it is used as a divisor.
     */
    public GeneralPath[] buildTiles(int type, int count, Rectangle bounds) {
        if (bounds==null) return null;

        GeneralPath[] paths=new GeneralPath[count];

        int preferredWidth;

        int subLen;

        int perPath;

        int tempCount=0;

        switch(type) {
            /* column mosaic */
            case 5:
                preferredWidth=width*3/5;

                // Rounds the strip count down to a multiple of count, so every path gets the same
                // number of strips and each strip is used once. For width 800 and count 7, 480 -
                // 480%7 gives 476 strips, 68 per path, each 800/476 ≈ 1.68 px wide. If count
                // exceeds preferredWidth, perPath is 0 and every path stays empty.
                subLen=preferredWidth-preferredWidth%count;

                perPath=subLen/count;

                float w=(float)((float)width/(float)subLen);

                permutation=randomPermutation(subLen);

                for (int i=0; i<count; i++) {
                    paths[i]=new GeneralPath();

                    for (int j=0; j<perPath; j++) {
                        paths[i].append(new Rectangle2D.Float(permutation[tempCount]*w+bounds.x,
                                                              bounds.y, w, height), false);

                        tempCount++;
                    }
                }

                break;

            case 10:
                preferredWidth=height*3/4;

                // Uses the same scheme for horizontal strips, sized from height: for height 600
                // and count 7, 450 rounds down to 448 strips, 64 per path, each about 1.34 px
                // high.
                subLen=preferredWidth-preferredWidth%count;

                perPath=subLen/count;

                float h=(float)((float)height/(float)subLen);

                permutation=randomPermutation(subLen);

                for (int i=0; i<count; i++) {
                    paths[i]=new GeneralPath();

                    for (int j=0; j<perPath; j++) {
                        paths[i].append(new Rectangle2D.Float(bounds.x,
                                                              bounds.y+permutation[tempCount]*h, width, h), false);

                        tempCount++;
                    }
                }

                break;
        }

        return paths;
    }



    public GeneralPath[] buildCarriedTiles(int type, int count, Rectangle bounds) {
        int preferredWidth;

        int subLen;

        int usedCount;

        int perPath;

        int tempCount=0;

        GeneralPath[] paths=new GeneralPath[count];

        switch(type) {
            /* column mosaic */
            case 5:
                preferredWidth=width*3/5;

                usedCount=count;

                // For a positive preferredWidth, capping the group count here keeps subLen at
                // least usedCount, so perPath is never 0.
                if (usedCount>preferredWidth) usedCount=preferredWidth;

                subLen=preferredWidth-preferredWidth%usedCount;

                perPath=subLen/usedCount;

                float w=(float)((float)width/(float)subLen);

                permutation=randomPermutation(subLen);

                for (int i=0; i<usedCount; i++) {
                    // Each path starts as a copy of the previous one, so step i shows the strips
                    // of all groups up to i and the revealed area only grows.
                    if (i>0) paths[i]=new GeneralPath(paths[i-1]);
                    else paths[i]=new GeneralPath();

                    for (int j=0; j<perPath; j++) {
                        paths[i].append(new Rectangle2D.Float(permutation[tempCount]*w+bounds.x,
                                                              bounds.y, w, height), false);

                        tempCount++;
                    }
                }

                // spread the built paths over all requested steps
                if (count>subLen) {
                    // This case arises only when count exceeded preferredWidth. With width 800 and
                    // count 600, 480 paths are built and error is 0.8, so paths[599] takes
                    // paths[479]. Walking k downward matters: (int)(k*error) never exceeds k, so
                    // each source slot is read before it is overwritten.
                    float error=((float)subLen)/((float)count);

                    int k=count;

                    while (k-->0) paths[k]=paths[(int)(k*error)];
                }

                break;

            case 10:
                preferredWidth=height*3/4;

                usedCount=count;

                if (usedCount>preferredWidth) usedCount=preferredWidth;

                subLen=preferredWidth-preferredWidth%usedCount;

                perPath=subLen/usedCount;

                float h=(float)((float)height/(float)subLen);

                permutation=randomPermutation(subLen);

                for (int i=0; i<usedCount; i++) {
                    if (i>0) paths[i]=new GeneralPath(paths[i-1]);
                    else paths[i]=new GeneralPath();

                    for (int j=0; j<perPath; j++) {
                        paths[i].append(new Rectangle2D.Float(bounds.x,
                                                              permutation[tempCount]*h+bounds.y, width, h), false);

                        tempCount++;
                    }
                }

                // spread the built paths over all requested steps
                if (count>subLen) {
                    float error=((float)subLen)/((float)count);

                    int k=count;

                    while (k-->0) paths[k]=paths[(int)(k*error)];
                }

                break;
        }

        // The last step is always replaced by the full bounds rectangle, so the final mask covers
        // the whole area however the strips were rounded. Here count must be at least 1 and bounds
        // must not be null.
        if (paths!=null) paths[paths.length-1]=new GeneralPath(bounds);

        return paths;
    }
}
