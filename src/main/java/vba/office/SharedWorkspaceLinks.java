/*
 * Represents the link collection of a shared workspace; each public call is passed by name through
 * invoke to an Impl method that logs it. getCount returns 0, getItem and add return null, and
 * isItemCountExceeded returns false, unlike the file and folder collections.
 */
package vba.office;

public class SharedWorkspaceLinks extends OfficeBaseImpl {
    private static final short clsid = 10066;

    public SharedWorkspaceLinks(Object parent, Object math){super(parent, math); }

    public int getCount(){return (int)invoke(this,"getCountImpl", null, null);}
    public int getCountImpl(){writeLog("SharedWorkspaceLinks::getCount"); return 0; }

    /**
     * getItemImpl does nothing with the index except log it, so any value, including 0 or a
     * negative number, yields null.
     */
    public SharedWorkspaceLink getItem(int index){return (SharedWorkspaceLink)invoke(this,"getItemImpl",new Class[]{int.class}, new Object[]{index}); }
    public SharedWorkspaceLink getItemImpl(int index){writeLog("SharedWorkspaceLinks::getItem("+index+")"); return null; }

    public boolean isItemCountExceeded(){return (boolean)invoke(this,"isItemCountExceededImpl", null, null);}
    public boolean isItemCountExceededImpl(){writeLog("SharedWorkspaceLinks::isItemCountExceeded"); return false; }

    /**
     * name is a String while URL and description are untyped Objects; the Class array lists them
     * in that order so it lines up with addImpl.
     */
    public SharedWorkspaceLink add(String name, Object URL , Object description){
        return (SharedWorkspaceLink)invoke(this,"addImpl", new Class[]{String.class, Object.class, Object.class}, new Object[]{name, URL, description});
    }

    public SharedWorkspaceLink addImpl(String name, Object URL , Object description){
        writeLog("SharedWorkspaceLinks::add("+name+","+URL+","+description+")"); return null;
    }
}
