package app.filedialog;

import java.awt.Rectangle;

/**
 * Plain holder for one row's name, type codes, nesting depth, sort key and bounds.
 */
public class RowInfo {
   public String name;
   public int[] typeCodes;
   public int depth;
   public int sortKey;
   public Rectangle bounds;
}
