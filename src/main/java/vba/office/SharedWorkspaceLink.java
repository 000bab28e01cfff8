/*
 * Represents a single link in a shared workspace; each public member hands its Impl method name,
 * parameter types and arguments to invoke, and the Impl method logs the call. String getters
 * return an empty string rather than null, and date getters return null as a plain Object. Setters
 * keep nothing, so setNotes followed by getNotes still yields "".
 */
package vba.office;

public class SharedWorkspaceLink extends OfficeBaseImpl {
    private static final short clsid = 10065;

    /**
     * Unlike the workspace and file classes, this constructor takes (parent, math) and passes both
     * to the superclass unchanged.
     */
    public SharedWorkspaceLink(Object parent, Object math){super(parent, math); }

    public String getCreatedBy(){return (String)invoke(this,"getCreatedByImpl", null, null);}
    public String getCreatedByImpl(){writeLog("SharedWorkspaceLink::getCreatedBy");return "";}

    /**
     * The date comes back as an untyped Object with no cast, so callers must check and cast it
     * themselves; getCreatedDateImpl supplies null.
     */
    public Object getCreatedDate(){return invoke(this,"getCreatedDateImpl", null, null); }
    public Object getCreatedDateImpl(){writeLog("SharedWorkspaceLink::getCreatedDate"); return null; }

    public String getDescription(){return (String)invoke(this,"getDescriptionImpl", null, null); }
    public String getDescriptionImpl(){writeLog("SharedWorkspaceLink::getDescription"); return "";}

    public void setDescription(String description){invoke(this,"setDescriptionImpl", new Class[]{String.class}, new Object[]{description}); }
    public void setDescriptionImpl(String description){writeLog("SharedWorkspaceLink::setDescription("+description+")");}

    public String getModifiedBy(){return (String)invoke(this,"getModifiedByImpl", null, null); }
    public String getModifiedByImpl(){writeLog("SharedWorkspaceLink::getModifiedBy"); return "";}

    public Object getModifiedDate(){return invoke(this,"getModifiedDateImpl", null, null); }
    public Object getModifiedDateImpl(){writeLog("SharedWorkspaceLink::getModifiedDate"); return null;}

    public String getNotes(){return (String)invoke(this,"getNotesImpl", null, null); }
    public String getNotesImpl(){writeLog("SharedWorkspaceLink::getNotes"); return "";}

    public void setNotes(String notes){invoke(this,"setNotesImpl", new Class[]{String.class}, new Object[]{notes}); }
    public void setNotesImpl(String notes){writeLog("SharedWorkspaceLink::setNotes("+notes+")");}

    public String getURL(){return (String)invoke(this,"getURLImpl", null, null); }
    public String getURLImpl(){writeLog("SharedWorkspaceLink::getURL");return "";}

    /**
     * Concatenation prints the URL parameter as given, so setURL(null) logs
     * "SharedWorkspaceLink::setURL(null)".
     */
    public void setURL(String URL){invoke(this,"setURLImpl", new Class[]{String.class}, new Object[]{URL}); }
    public void setURLImpl(String URL){writeLog("SharedWorkspaceLink::setURL("+URL+")");}

    public void delete(){invoke(this,"deleteImpl", null, null); }
    public void deleteImpl(){writeLog("SharedWorkspaceLink::delete");}

    /**
     * save and delete only log; no description, notes or URL has been stored for them to persist
     * or remove.
     */
    public void save(){invoke(this,"saveImpl", null, null); }
    public void saveImpl(){writeLog("SharedWorkspaceLink::save");}

}
