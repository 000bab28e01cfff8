/*
 * Runnable that passes a stored item vector and file entry to PathBar.loadCloudFiles, so that load
 * runs on whichever thread executes it.
 */
package app.filedialog;

import java.util.Vector;

class ItemsTask implements Runnable {
    private final Vector items;
    private final FileEntry entry;
    final PathBar pathBar;
    
    ItemsTask(PathBar pathBar, Vector items, FileEntry entry)
    {
      super();
      this.pathBar = pathBar;
      this.items = items;
      this.entry = entry;
    }
    
    public void run()
    {
    	this.pathBar.loadCloudFiles(this.items, this.entry);
    }
}
