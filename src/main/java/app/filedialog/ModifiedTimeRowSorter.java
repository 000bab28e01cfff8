/*
 * Compares table rows by the Date at index 3 so newer rows come first: an earlier date returns 1.
 * Any other case, equal dates included, returns -1.
 */
package app.filedialog;

import java.util.Comparator;
import java.util.Date;

class ModifiedTimeRowSorter implements Comparator
  {
    final PathBar pathBar;
    
    ModifiedTimeRowSorter(PathBar pathBar)
    {
      this.pathBar = pathBar;
    }
    
    public int compareRows(Object[] row1, Object[] row2)
    {
      if (((Date)row1[3]).before((Date)row2[3])) {
        return 1;
      }
      return -1;
    }
    
	@Override
	public int compare(Object obj1, Object obj2) 
	{
		return compareRows((Object[])obj1, (Object[])obj2);
	}
  }
