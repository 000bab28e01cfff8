/*
 * Orders table rows by the modified time at index 3, newest first: a row with the earlier date
 * compares as greater. Equal dates also give -1.
 */
package app.filedialog;

import java.util.Comparator;
import java.util.Date;

class ModifiedTimeRowComparator implements Comparator
  {
    final PathBar pathBar;
    
    ModifiedTimeRowComparator(PathBar pathBar)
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
