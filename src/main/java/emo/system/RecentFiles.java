package emo.system;

import app.dalsavia.AppState;
import app.savedialog.FileSaveDialog;
import app.filedialog.ShellFileIcons;
import app.pdf.view.PdfSupport;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;
import emo.enative.ShellApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

//========================================================================================
/**
最近使用文档管理类，用于管理最近使用文档的信息和事件处理。
 */
//========================================================================================

public class RecentFiles implements ActionListener
{
    /**
     * Stores the recent paths in the config store, one per slot: entry i is at getValue(0, 4, 2 +
     * i) and slot 1 holds the stored count, so index 0 maps to slot 2.
     */
    AppContext2 owner;

	private static final int MAX_ENTRIES = 100;	// MAX_ENTRIES serves as the upper limit for maxCount
	private int maxCount;				// the maximum number of recent files allowed
	private int cachedCount;		// the cached file count, written to the store when it changes
	
	/**
	 * Not read or written by any shown method.
	 */
	int cursor = 0;
    
    RecentFiles(AppContext2 owner)
	{
		this.owner = owner;
		// -1 means nothing is cached yet; the constructor's sync then counts the stored paths and
		// writes the result back.
		cachedCount = -1;

		// init the count
		syncCachedCount( -1);
    }

//================================================================================
//								- menu methods -
//================================================================================

	/**
	create the recent files menu according the current state of the config store.
	The menu will be left out if the count is zero.
	@param pos	-1 only checks whether any item exists and returns this or null
	*/
	public Object createMenuItems(int pos)
	{
		// Refreshes the cached count first, so an empty store yields no menu at all.
		int fileCount = syncCachedCount(-1);
		
		// return nothing if empty
		if(fileCount == 0) return null;

		// get the maximum number of items allowed
		int max = owner.getOptions().getRecentFileLimit();
		
		// create the menu list
		final String DOT = "...";
		// One extra slot for the trailing null entry added after the loop.
		ArrayList menuList = new ArrayList(max+1);
		
		// the file list
		String name;
		// Read once before the loop; every item gets the same enabled state.
		boolean islOADed = owner.actionManager.isEnabled3(1);
		int has = 0;//已显示的条数
		// i walks the stored entries while has counts only those that pass the filter, so a limit
		// of 9 can scan past 9 stored entries to fill 9 menu items.
		for(int i=0; i<fileCount && has<max; i++)
		{
			name = getFilteredPath(i, false);
			if(name != null)
			{
				// In probe mode the first entry that passes the filter settles the answer, so no
				// item is built.
				if(pos==-1) return this;
				
				// shorten long paths for display
				EMenuItem mi = EMenuItem.create(name.length() <= 40 ? name : name.substring(0, 39).concat(DOT),
					owner.shellContext == null && owner.shellMode <= 0 ?
ShellFileIcons.getFileTypeIcon(name, false) : ShellFileIcons.createNativeIcon(name, 32),
															0, 0);
				
				// add listener
				mi.addActionListener(this);											
				// Marks the item with a flag bit; the order field keeps the store index, not the
				// menu position, because actionPerformed reads the path back by that index.
				mi.flag |= 0x10000000;
				mi.order = i;		

				// update the status to all file menu items
				mi.setEnabled(islOADed);
				menuList.add(mi);
				
				++has;
			}
		}
		
		// Probe mode reaching here means no entry passed the filter.
		if(pos == -1) return null;
	
		// The list always ends with null, so a non-null result holds at least one item followed by
		// null.
		menuList.add(null);		// trailing null entry
		
		return menuList;
	}
	
	/**
	Gets the paths of all recent opened files.
	@return all recent files. null = not any recent file.
	*/
	public String[] getRecentFiles()
	{
		return collectRecentFiles(false, false);
	}
	
	/**
	Gets the paths of all recent opened files.
	@return all recent files. null = not any recent file.	包含 user_ 开头的条目时 clude 为 true
	*/
	public String[] getRecentFiles(boolean clude)
	{
		return collectRecentFiles(false, clude);
	}
	
	/**
	Collects all recent files.
	@param merge	if true, all stored files are listed instead of the display limit.
	@param clude	if true, entries starting with "user_" are included.
	@return all recent files. null = not any recent file.
	@see #getFilteredPath(int, boolean)
	*/
	public String[] collectRecentFiles(boolean merge, boolean clude)
	{
		String[] result = null;
		// Syncing here keeps the count in line with the store before slots are read.
		int count = syncCachedCount(-1);
		if(count <= 0) return result;	// return null if no files
				
		// With merge the whole stored list is scanned; otherwise the result stops at the
		// preference limit, counting filtered entries only.
		int listCount = merge ? count : owner.getOptions().getRecentFileLimit();
		if(listCount <= 0) return result;
		
		// only get the un-used files
		int validCount = 0;
		ArrayList availFiles = new ArrayList(listCount);
		String s;
		for(int i=0; i<count && validCount < listCount; i++)
		{
			s = getFilteredPath(i, clude);
			if(s!=null)
			{
				availFiles.add(s);
				validCount++;
			}
		}
		
		// construct the list
		if(validCount > 0)
		{
			result = new String[validCount];
			availFiles.toArray(result);
		}
		
		return result;
	}
	
	/**
	Gets a path in the recent files list. The returned file path is valid only
	when it corresponds to the current document type.
	@param index	the position of the value to return
	@return the file path is valid. null if not
	*/
	private String getFilteredPath(int index, boolean clude)
	{
		// Entries that are not Strings, such as empty slots, fall through and give null.
		Object value = owner.getDocumentManager().getData(0, 4, 2 + index);
		if(value instanceof String)
		{
			String wbName = (String)value;
			// Entries named with the "user_" prefix are hidden unless clude is set.
			if(wbName != null&&wbName.startsWith("user_")&&!clude)
				return null;// skip user_ entries unless requested
				
			int docType = owner.getDocType();
			// A negative document type turns filtering off and returns every stored path.
			if(docType<0)
			{
				return wbName;
			}
			// Lower-casing makes the suffix test case-insensitive, so "A.XLSX" matches ".xlsx".
			String lowerName = wbName.toLowerCase();
			switch(docType)
			{
			case 0:
				if(lowerName.endsWith(".xls") || lowerName.endsWith(".xlt") 
				|| lowerName.endsWith(".xlsx")
				|| lowerName.endsWith(".txt")
				|| lowerName.endsWith(".uos")|| lowerName.endsWith(".csv")
				|| lowerName.endsWith(".dbf")|| lowerName.endsWith(".db")
				|| lowerName.endsWith(".xltx")|| lowerName.endsWith(".xml")
				|| lowerName.endsWith(".eiw")|| lowerName.endsWith(".eis")
				|| lowerName.endsWith(".prn")|| lowerName.endsWith(".xlsm")
				|| lowerName.endsWith(".xltm")|| lowerName.endsWith(".xla")
				|| lowerName.endsWith(".mht"))			
					return wbName;	
				// Breaking out of the switch still lets the shared web and office suffixes below
				// match for types 0, 1 and 2.
				break;
	
			case 1:
				if(lowerName.endsWith(".doc") || lowerName.endsWith(".dot")
				|| lowerName.endsWith(".docx")
				|| lowerName.endsWith(".rtf")
				|| lowerName.endsWith(".txt")
				|| lowerName.endsWith(".uot")|| lowerName.endsWith(".dotx")
				|| lowerName.endsWith(".xml")|| lowerName.endsWith(".eid")
				|| lowerName.endsWith(".eig")|| lowerName.endsWith(".mht")
				|| lowerName.endsWith(".docm")|| lowerName.endsWith(".dotm")) 
					return wbName;
				break;
	
			case 2:
				if(lowerName.endsWith(".ppt") || lowerName.endsWith(".pot")
				|| lowerName.endsWith(".pptx")|| lowerName.endsWith(".pps")
				|| lowerName.endsWith(".ppsx")|| lowerName.endsWith(".mht")
				|| lowerName.endsWith(".uop")|| lowerName.endsWith(".potx")
				|| lowerName.endsWith(".eip")|| lowerName.endsWith(".xml")
				|| lowerName.endsWith(".pptm")|| lowerName.endsWith(".potm")
				|| lowerName.endsWith(".ppsm")|| lowerName.endsWith(".txt"))
					return wbName;
				break;
				
			default:
				// Other types match only the PDF type and ".pdf"; they return at once and skip the
				// shared suffixes below.
				if(docType==PdfSupport.getPdfType())
				{
					
					if(lowerName.endsWith(".pdf"))
						return wbName;
				}
				return null;				
			} 
			
			if(lowerName.endsWith(".htm") || lowerName.endsWith(".html")
			|| lowerName.endsWith(".eio")|| lowerName.endsWith(".eit")
			|| lowerName.endsWith(".uof"))
				return wbName;
		}			

		return null;
	}
	
	/**
	Sychronize the stored file count with the file lists and return the sync'd count.
	@param syncCount	the count to store, or a negative value to read it from the store
	@return the file count synchronized with the config store
	*/
	private int syncCachedCount(int syncCount)
	{
		// A non-negative argument is stored as the new count; a negative one means read and
		// reconcile it with the store.
		int fc = syncCount;
		int previous = syncCount;
		ConfigStore as = owner.getDocumentManager();
		
		// sync
		if(syncCount < 0)
		{
			fc = cachedCount;
			previous = cachedCount;

			// get the max count
			maxCount = MAX_ENTRIES;

			Object o = as.getData(0, 5, 5);
			int mc = 0;

            // With no stored Integer limit the default is 9 in the plain app and 30 under a shell;
            // only the shell branch clamps fc, because the if without braces guards a single line.
            if((o == null)||!(o instanceof Integer))
            {
			    if(owner.shellContext == null && owner.shellMode <= 0)
			        mc = 9;
			    else
                    mc =30;
                    // Math.min keeps -1 negative, so an uninitialised cache still goes on to count
                    // the slots below.
                    fc = Math.min(fc, mc);
            }
            else
            {
    			int c = ((Integer)o).intValue();

	    		fc = Math.min(fc, c);
            }

			// A negative count means nothing is cached yet: the slots are counted up to the first
			// non-String, at most maxCount (100).
			if(fc<0)
			{
				o = as.getData(0, 4, 1);				
				if(o instanceof Number)				
					cachedCount = ((Number)o).intValue();				
				
				// count the stored paths
				for(fc=0; fc<maxCount; fc++)
				{
					o = as.getData(0, 4, 2 + fc);
					if(!(o instanceof String)) break;
				}
			}
			// Caps the count at 100 entries whatever the stored limit says.
			if(fc > maxCount) fc = maxCount;
		}

		// update if necessary
		if(previous != cachedCount)
		{
			cachedCount = fc;
			as.setInt(0, 4, 1, fc);	
		}

		return fc;
	}

//================================================================================
//							- methods for updating the config store  -
//================================================================================
	
	/**
	Add an item into the recent file list. This method will remove duplicated items
	and discard the last file if the max count is reached.
	*/
	public void addRecentFile(String fileString)
	{
		// Nothing is recorded while suppressed or while the main frame is hidden.
		if (AppState.suppressRecent) return;
		final AppContext2 owner = this.owner;		
		if(owner.mainFrame ==null ||!owner.mainFrame.isVisible()) return;

		if(owner.shellMode>0)		
			ShellApp.send(0, 64, fileString);

		// get all opened files
		int fc = syncCachedCount(-1);
		// Snapshot of every stored path, taken before the shifting below overwrites the slots.
		String[] files = new String[fc];
		ConfigStore as = owner.getDocumentManager();
		int i;
		for(i=0; i<fc; i++)
			files[i] = (String)as.getData(0, 4, 2 + i);

		// Matching ignores case, so a path already listed with other casing moves to the top
		// instead of appearing twice.
		int checkedIndex = -1;
		for(i=0; i<fc; i++)
			if(fileString.equalsIgnoreCase(files[i]))
			{
				checkedIndex = i;
				break;
			}

		// add file into list
		if(checkedIndex < 0)
		{
			// move all paths down
			checkedIndex = fc;
			// A new path grows the list while it is below maxCount; at the limit the last entry is
			// dropped by shifting one fewer.
			if(fc < maxCount) syncCachedCount(++fc);
			else --checkedIndex;
		}

		// Shifts entries 0..checkedIndex-1 down one slot, starting from the bottom: with
		// checkedIndex 3, slot 5 gets files[2], slot 4 gets files[1], slot 3 gets files[0], and
		// slot 2 is then free for the new path.
		while(checkedIndex-- > 0)
			as.setData(0, 4, 3 + checkedIndex, files[checkedIndex]);
		
		// set the first item
		as.setData(0, 4, 2, fileString);
		
		// handle files in the network neighborhood
		Neighborhood networkHood = Neighborhood.getNeighborhood();
		boolean load = networkHood.isLoad();
		if(load)
		{
			String shortName = null;
			int j ;
			// FTP URLs always use '/', whatever the local separator is.
			if(fileString.startsWith("ftp://"))
			{
				j = fileString.lastIndexOf('/');
			}
			else
			{
				j = fileString.lastIndexOf(File.separatorChar);
			}
			// When the separator is missing, or is the first character, the whole string is used
			// as the short name.
			shortName = j > 0 ? fileString.substring(j + 1) : fileString;
			if(UIConstants.OS == 0)
			{
				// The work runs on its own thread and only where UIConstants.OS is 0.
				new Thread(new SheetExtension(this,networkHood,fileString,shortName,owner)).start();
			}
			ShellFileIcons.pruneRecentFiles(shortName);
			ENativeMethods.unloadneighbor();
		}
		
		// notify listeners of the change
		owner.fireEvent(8192, null);
	}
	
	/**删除系统下最近使用文件中指定的文件名*/
    public void removeRecentFile(String fileString)
	{
		// get all opened files
		int fc = syncCachedCount(-1);
		String[] files = new String[fc];
		int i;
		for(i=0; i<fc; i++)
			files[i] = (String) owner.getDocumentManager().getData(0, 4, 2 + i);

		for(i=0; i<fc; i++)
			if(fileString.equalsIgnoreCase(files[i]))
			{
				// Shifts every later entry up one slot over the removed one; once the loop ends i
				// equals fc.
				while(++i < fc)
					owner.getDocumentManager().setData(0, 4, 1 + i, files[i]);
				
				// Clears the slot that is now surplus at the end (slot fc + 1), then stores the
				// smaller count.
				owner.getDocumentManager().setData(0, 4, 1 + i, null);
				syncCachedCount(fc - 1);
				owner.fireEvent(8192, null);//update
				break;
			}
    }
	
	/**
	Opens the recent file chosen in the menu.
	*/
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// get the name in the list
		int index = ((EMenuItem)ae.getSource()).order;
		// order holds the store index set in createMenuItems, so the path is read fresh from the
		// store.
		Object s = owner.getDocumentManager().getData(0, 4, 2 + index);

		if(s instanceof String)
			openFile((String)s);
	}

	public void openFile(String file)
	{
		if(file==null) return ;
		// FTP URLs are resolved before they are opened; the prefix test ignores case.
		if(file.toLowerCase().startsWith("ftp://"))
         file = FileSaveDialog.resolveFtpUrl(owner,file);
        		
		owner.loader.loadText(file, 1, 1, "");
	}

	public ActionInfo findWindow(String key)
	{
		final ActionInfo[] windows = owner.windowManager.windows;
		Document2 doc;
		ActionInfo w,nw=null;
		for(int i= 0, count = windows.length; i<count; i++)
		{
			w =windows[i];
			if(w.document ==null) continue;
			
			doc = w.document ;
			// Paths compare without case, matching how the recent list itself compares them.
			if(key.equalsIgnoreCase(doc.getPath()))
			{
				// A visible match wins at once; otherwise the last hidden match found is returned,
				// or null.
				if(w.isVisible())// a visible window is preferred
					return w;
				else
					nw = w;	
			}
		}
		
		return nw;
	}

}
