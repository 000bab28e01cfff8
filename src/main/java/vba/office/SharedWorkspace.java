/*
 * Models a shared workspace in which every public member goes through invoke, passing this object,
 * the name of the matching Impl method as a string, and, when there are arguments, their parameter
 * types and values. The Impl methods send writeLog a class::member string and mostly return fixed
 * results: true for isConnected, and null for the collection, date and URL getters. Only name and
 * sourceURL keep state. They are written by setNameImpl and setSourceURImpl and read back by their
 * getters, so a value set earlier is returned later on the same object.
 */
package vba.office;

import vba.word.Application;

public class SharedWorkspace extends OfficeBaseImpl {
    /**
     * Null until setName is called; getName returns it exactly as stored.
     */
    private String name;
    private String sourceURL;
    private static final short clsid = 10060;

    public SharedWorkspace(Application application, Object parent){
        super(application, parent);
    }

    /**
     * The Object result is unboxed to boolean, so a null from invoke would throw
     * NullPointerException.
     */
    public boolean isConnected(){return (boolean)invoke(this,"isConnectedImpl", null, null);}
    public boolean isConnectedImpl(){writeLog("SharedWorkspace::isConnected"); return true; }

    public SharedWorkspaceFiles getFiles(){return (SharedWorkspaceFiles)invoke(this,"getFilesImpl", null, null); }
    public SharedWorkspaceFiles getFilesImpl(){writeLog("SharedWorkspace::getFiles"); return null;}

    public SharedWorkspaceFolders getFolders(){return (SharedWorkspaceFolders)invoke(this,"getFoldersImpl", null, null); }
    public SharedWorkspaceFolders getFoldersImpl(){writeLog("SharedWorkspace::getFolders"); return null;}

    public Object getLastRefreshed(){return invoke(this,"getLastRefreshedImpl", null, null); }
    public Object getLastRefreshedImpl(){writeLog("SharedWorkspace::getLastRefreshed");return null;}

    public SharedWorkspaceLinks getLinks(){return (SharedWorkspaceLinks)invoke(this,"getLinksImpl", null, null); }
    public SharedWorkspaceLinks getLinksImpl(){writeLog("SharedWorkspace::getLinks");return null;}

    public SharedWorkspaceMembers getMemebers(){return (SharedWorkspaceMembers)invoke(this,"getMemebersImpl", null, null); }
    public SharedWorkspaceMembers getMemebersImpl(){writeLog("SharedWorkspace::getMemebers");return null;}

    /**
     * The method-name string and the Class array must stay in step with setNameImpl's name and its
     * single String parameter, since they are all this call passes to invoke to name its target.
     */
    public void setName(String name){invoke(this,"setNameImpl", new Class[]{String.class}, new Object[]{name}); }
    public void setNameImpl(String name){writeLog("SharedWorkspace::setName("+name+")");this.name = name;}

    public String getName(){return (String)invoke(this,"getNameImpl", null, null);}
    public String getNameImpl(){writeLog("SharedWorkspace::getName"); return this.name; }

    /**
     * The setter is named setSourceUR while the getter is getSourceURL; both use the same
     * sourceURL field, so setSourceUR("x") makes getSourceURL() return "x".
     */
    public void setSourceUR(String sourceURL){invoke(this,"setSourceURImpl", new Class[]{String.class}, new Object[]{sourceURL}); }
    public void setSourceURImpl(String sourceURL){writeLog("SharedWorkspace::setSourceUR("+sourceURL+")");this.sourceURL = sourceURL;}

    public String getSourceURL(){return (String)invoke(this,"getSourceURLImpl", null, null); }
    public String getSourceURLImpl(){writeLog("SharedWorkspace::getSourceURL"); return this.sourceURL;}

    public SharedWorkspaceTasks getTasks(){return (SharedWorkspaceTasks)invoke(this,"getTasksImpl", null, null); }
    public SharedWorkspaceTasks getTasksImpl(){writeLog("SharedWorkspace::getTasks"); return null; }

    /**
     * getURLImpl returns null regardless of what sourceURL holds.
     */
    public String getURL(){return  (String)invoke(this,"getURLImpl", null, null); }
    public String  getURLImpl(){writeLog("SharedWorkspace::getURL"); return null; }

    /**
     * Both arguments are passed as boxed Objects without change; createNewImpl only logs them, so
     * createNew("Team", true) logs "SharedWorkspace::createNew(Team,true)".
     */
    public void createNew(Object name, Object applyPermissions){invoke(this,"createNewImpl", new Class[]{Object.class, Object.class}, new Object[]{name, applyPermissions});}
    public void createNewImpl(Object name, Object applyPermissions){writeLog("SharedWorkspace::createNew("+name+","+applyPermissions+")");}

    /**
     * delete, disconnect, refresh and removeDocument only log, and they leave name and sourceURL
     * unchanged.
     */
    public void delete(){invoke(this,"deleteImpl", null, null); }
    public void deleteImpl(){writeLog("SharedWorkspace::delete");}

    public void disconnect(){invoke(this,"disconnectImpl", null, null); }
    public void disconnectImpl(){writeLog("SharedWorkspace::disconnect");}

    public void refresh(){invoke(this,"refreshImpl", null, null); }
    public void refreshImpl(){writeLog("SharedWorkspace::refresh");}

    public void removeDocument(){invoke(this,"removeDocumentImpl", null, null); }
    public void removeDocumentImpl(){writeLog("SharedWorkspace::removeDocument");}
}
