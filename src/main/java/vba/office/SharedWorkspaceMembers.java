/*
 * Represents the member collection of a shared workspace, with the same invoke-to-Impl routing as
 * the other collections. The count is 0, item lookups and additions return null, and
 * isItemCountExceeded is false.
 */
package vba.office;

public class SharedWorkspaceMembers extends OfficeBaseImpl {
    private static final short clsid = 10068;

    public SharedWorkspaceMembers(Object parent, Object math){super(parent, math); }

    public int getCount(){return (int)invoke(this,"getCountImpl", null, null);}
    public int getCountImpl(){writeLog("SharedWorkspaceMembers::getCount"); return 0; }

    public SharedWorkspaceMember getItem(int index){return (SharedWorkspaceMember)invoke(this,"getItemImpl",new Class[]{int.class}, new Object[]{index}); }
    public SharedWorkspaceMember getItemImpl(int index){writeLog("SharedWorkspaceMembers::getItem("+index+")"); return null; }

    /**
     * The boxed result is unboxed to boolean, so a null return from invoke would throw
     * NullPointerException.
     */
    public boolean isItemCountExceeded(){return (boolean)invoke(this,"isItemCountExceededImpl", null, null);}
    public boolean isItemCountExceededImpl(){writeLog("SharedWorkspaceMembers::isItemCountExceeded"); return false; }

    /**
     * Three String parameters come before the Object flag, so the Class array reads String,
     * String, String, Object; add("n","e","s",true) logs
     * "SharedWorkspaceMembers::add(n,e,s,true)".
     */
    public SharedWorkspaceMember add(String name, String emailName, String sipName, Object IsAdmin){
        return (SharedWorkspaceMember)invoke(this,"addImpl", new Class[]{String.class, String.class, String.class,Object.class}, new Object[]{name, emailName, sipName, IsAdmin});
    }
    public SharedWorkspaceMember addImpl(String name, String emailName, String sipName, Object IsAdmin){
        writeLog("SharedWorkspaceMembers::add("+name+","+emailName+","+sipName+","+IsAdmin+")"); return null;
    }
}
