/*
 * Represents the file collection of a shared workspace. Each public call goes through invoke to
 * the Impl method of the same name, which logs it and returns a fixed value: getCount reports 0,
 * getItem and add return null, and isItemCountExceeded reports true.
 */
package vba.office;

import vba.word.Application;

public class SharedWorkspaceFiles extends OfficeBaseImpl {
    private static final short clsid = 10062;

    public SharedWorkspaceFiles(Application application, Object parent){
        super(application, parent);
    }

    public int getCount(){return (int)invoke(this,"getCountImpl", null, null);}
    public int getCountImpl(){writeLog("SharedWorkspaceFiles::getCount"); return 0; }

    /**
     * The int index is boxed into the argument array while int.class describes the parameter,
     * matching getItemImpl(int); getItem(3) logs "SharedWorkspaceFiles::getItem(3)".
     */
    public SharedWorkspaceFile getItem(int index){return (SharedWorkspaceFile)invoke(this,"getItemImpl",new Class[]{int.class}, new Object[]{index}); }
    public SharedWorkspaceFile getItemImpl(int index){writeLog("SharedWorkspaceFiles::getItem("+index+")"); return null; }

    public boolean isItemCountExceeded(){return (boolean)invoke(this,"isItemCountExceededImpl", null, null);}
    public boolean isItemCountExceededImpl(){writeLog("SharedWorkspaceFiles::isItemCountExceeded"); return true; }

    /**
     * The four Class entries must match addImpl's parameter list in order: a String, then three
     * Objects.
     */
    public SharedWorkspaceFile add(String name, Object type, Object overwrite, Object applyPermissions){
        return (SharedWorkspaceFile)invoke(this,"addImpl", new Class[]{String.class, Object.class, Object.class, Object.class}, new Object[]{name, type, overwrite, applyPermissions});
    }
    public SharedWorkspaceFile addImpl(String name, Object type, Object overwrite, Object applyPermissions){
        writeLog("SharedWorkspaceFiles::add("+name+","+type+","+overwrite+","+applyPermissions+")"); return null;
    }
}
