/*
 * Represents one folder in a shared workspace; getFolderName and delete each pass through invoke
 * to an Impl method that logs the call, and getFolderName returns null.
 */
package vba.office;

import vba.word.Application;

public class SharedWorkspaceFolder extends OfficeBaseImpl {
    private static final short clsid = 10063;

    public SharedWorkspaceFolder(Application application, Object parent) {
        super(application, parent);
    }

    public String getFolderName(){return (String)invoke(this,"getFolderNameImpl", null, null); }
    public String getFolderNameImpl(){writeLog("SharedWorkspaceFolder::getFolderName"); return null; }

    /**
     * deleteOnServer is an untyped Object and is only written into the log text.
     */
    public void delete(Object deleteOnServer){invoke(this,"deleteImpl", new Class[]{Object.class}, new Object[]{deleteOnServer});}
    public void deleteImpl(Object deleteOnServer){writeLog("SharedWorkspaceFolder::delete("+deleteOnServer+")"); }
}
