/*
 * Loads one directory listing off the UI thread and puts it into the owning dialog's file table.
 * PathBar.reloadPending acts as a shared cancel flag. The task first waits for an earlier load to
 * clear the flag, then clears it itself. After each slow step (getting the file service,
 * refreshing cloud accounts, listing files, building rows) it returns early if another request has
 * set the flag again. Folders become rows first, and files are screened by the model's filters and
 * name matcher. Rows are applied only if the navigator still shows this task's path, and every
 * exit leaves the flag cleared.
 */
package app.filedialog;

import app.cloud.account.CloudAccount;

import emo.net.SimpleFileinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class DirectoryLoadTask implements Runnable {
    private final String path;
    final PathBar pathBar;
    
    DirectoryLoadTask(PathBar pathBar, String path)
    {
      super();
      this.pathBar = pathBar;
      this.path = path;
    }

    public void run()
    {
      int i = 0;
      // Waits at most 30 × 100 ms, about three seconds, for an earlier load to drop the flag;
      // after that the flag is forced clear so this load can own it.
      while ((this.pathBar.reloadPending) && (i < 30))
      {
        i++;
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
      }
      this.pathBar.reloadPending = false;
      if (this.pathBar.fileService == null) {
        this.pathBar.fileService = this.pathBar.getFileService();
      }
      if (this.pathBar.reloadPending)
      {
        this.pathBar.reloadPending = false;
        return;
      }
      // Gives the file service up to 10 × 100 ms to appear, and stops sooner if a newer request
      // arrives.
      i = 0;
      while ((this.pathBar.fileService == null) && (!this.pathBar.reloadPending) && (i < 10)) {
        i++;
        try
        {
          Thread.sleep(100L);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      if ((this.pathBar.fileService == null) || (this.pathBar.reloadPending))
      {
        this.pathBar.reloadPending = false;
        return;
      }
      Vector rows = new Vector();
      String netPath = this.pathBar.toNetPath(this.path);
      boolean isRoot = false;
      // An empty net path is the root. Root folder names are mapped anew to their real paths, so
      // entries from an earlier root listing are dropped first.
      if ("".equals(netPath))
      {
        isRoot = true;
        if (!this.pathBar.showToRealPaths.isEmpty()) {
          this.pathBar.showToRealPaths.clear();
        }
      }
      CloudAccount.refresh(this.pathBar.appContext, null);
      if (this.pathBar.reloadPending)
      {
        this.pathBar.reloadPending = false;
        return;
      }
      List files = this.pathBar.fileService.listFiles(netPath);
      if (this.pathBar.reloadPending)
      {
        this.pathBar.reloadPending = false;
        return;
      }
      if ((files == null) || (this.pathBar.owner == null) || (this.pathBar.owner.fileTable == null) || (this.pathBar.owner.navigator == null))
      {
        this.pathBar.reloadPending = false;
        return;
      }
      this.pathBar.sortFoldersFirst(files);
      DirectoryModel fileModel = this.pathBar.owner.fileTable.getFileModel();
      ArrayList filters = fileModel.getFilters();
      int category = 0;
      int typeId = 0;
      int fileCount = files.size();
      // Each row is {name, size text, type name, modified time, {typeId, category, -1}}. Folders
      // use type 15 and category 4 with no size; files use type 16 and category 5.
      for (int index = 0; index < fileCount; index++)
      {
        SimpleFileinfo fileinfo = (SimpleFileinfo)files.get(index);
        String fileName = fileinfo.getFileName();
        if (fileinfo.isFolder())
        {
          category = 4;
          typeId = 15;
        }
        else
        {
          category = 5;
          typeId = 16;
        }
        int[] rowTypes = { typeId, category, -1 };
        if (fileinfo.isFolder)
        {
          Object[] row = { fileName, null, ShellFileIcons.getTypeNameFor(typeId, fileName), fileinfo.getModifiedTime(), rowTypes };
          rows.addElement(row);
          if (isRoot) {
            this.pathBar.showToRealPaths.put(fileName, fileinfo.getRealPath());
          }
        }
        else
        {
          // When filters are present, a file must be accepted by at least one of them. The name
          // matcher is then told whether filters were absent.
          if (filters != null)
          {
            boolean matched = false;
            int filterCount = filters.size();
            for (int f = 0; f < filterCount; f++)
            {
              FileFilter filter = (FileFilter)filters.get(f);
              if (filter.accepts(fileName))
              {
                matched = true;
                break;
              }
            }
            if (!matched) {
              continue;
            }
          }
          if (fileModel.getNameMatcher().matches(fileName, filters == null))
          {
            Object[] row = { fileName, ShellFileIcons.bytesToKilobytes((long)fileinfo.getSize()), ShellFileIcons.getTypeNameFor(typeId, fileName), fileinfo.getModifiedTime(), rowTypes };
            
            rows.addElement(row);
          }
        }
      }
      if (this.pathBar.reloadPending)
      {
        this.pathBar.reloadPending = false;
        return;
      }
      this.pathBar.owner.fileTable.resetSelection();
      this.pathBar.removeFollowingItems();
      // The user may have moved elsewhere while this ran, so rows and history are updated only
      // when the selected path still equals this task's path. The selection is reset either way.
      if (this.pathBar.owner.navigator.getSelectedPath().equals(this.path))
      {
        this.pathBar.owner.fileTable.setRows(rows);
        this.pathBar.pushHistory(this.pathBar.activeType, this.path);
        this.pathBar.removeFollowingItems();
        if (this.pathBar.activeType != 20) {
          this.pathBar.refreshSelection();
        }
      }
      this.pathBar.reloadPending = false;
    }
}
