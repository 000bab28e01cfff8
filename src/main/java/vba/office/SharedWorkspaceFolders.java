/*
 * Represents the folder collection of a shared workspace, using the same invoke-to-Impl routing as
 * the file collection. getCount gives 0, getItem and add give null, and isItemCountExceeded gives
 * true, so a loop from 1 to getCount() never runs.
 */
package vba.office;

import vba.word.Application;

public class SharedWorkspaceFolders extends OfficeBaseImpl {
    private static final short clsid = 10064;

    public SharedWorkspaceFolders(Application application, Object parent){
        super(application, parent);
    }

    /**
     * The unboxing cast throws NullPointerException if invoke yields null.
     */
    public int getCount(){return (int)invoke(this,"getCountImpl", null, null);}
    public int getCountImpl(){writeLog("SharedWorkspaceFolders::getCount"); return 0; }

    public SharedWorkspaceFolder getItem(int index){return (SharedWorkspaceFolder)invoke(this,"getItemImpl",new Class[]{int.class}, new Object[]{index}); }
    public SharedWorkspaceFolder getItemImpl(int index){writeLog("SharedWorkspaceFolders::getItem("+index+")"); return null; }

    public boolean isItemCountExceeded(){return (boolean)invoke(this,"isItemCountExceededImpl", null, null);}
    public boolean isItemCountExceededImpl(){writeLog("SharedWorkspaceFolders::isItemCountExceeded"); return true; }

    /**
     * add("Docs", false) logs "SharedWorkspaceFolders::add(Docs,false)" and returns null, so the
     * caller gets no folder object back.
     */
    public SharedWorkspaceFolder add(String name, Object overwrite){
        return (SharedWorkspaceFolder)invoke(this,"addImpl", new Class[]{String.class, Object.class}, new Object[]{name, overwrite});
    }
    public SharedWorkspaceFolder addImpl(String name, Object overwrite){writeLog("SharedWorkspaceFolders::add("+name+","+overwrite+")"); return null;}
}
