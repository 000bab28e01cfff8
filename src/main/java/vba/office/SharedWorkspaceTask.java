/*
 * Represents a task in a shared workspace. The members up to getDescription go through invoke to
 * Impl methods, while setDescription and every member after it call writeLog directly with no Impl
 * method, so overriding Impl methods in a subclass reaches only the first group. Nothing is
 * stored: string getters return an empty string, date getters return null, and priority and status
 * return 0.
 */
package vba.office;

public class SharedWorkspaceTask extends OfficeBaseImpl {
    private static final short clsid = 10069;

    /**
     * Both arguments go unchanged to the superclass constructor.
     */
    public SharedWorkspaceTask(Object parent, Object math){super(parent, math); }

    public String getAssignedTo(){return (String)invoke(this,"getAssignedToImpl", null, null); }
    public String getAssignedToImpl(){writeLog("SharedWorkspaceTask::getAssignedTo"); return "";}

    public void setAssignedTo(String assignedTo){invoke(this,"setAssignedToImpl", new Class[]{String.class}, new Object[]{assignedTo}); }
    public void setAssignedToImpl(String assignedTo){writeLog("SharedWorkspaceTask::setAssignedTo("+assignedTo+")");}

    public String getCreatedBy(){return (String)invoke(this,"getCreatedByImpl", null, null); }
    public String getCreatedByImpl(){writeLog("SharedWorkspaceTask::getCreatedBy"); return "";}

    public Object getCreatedDate(){return invoke(this,"getCreatedDateImpl", null, null); }
    public Object getCreatedDateImpl(){writeLog("SharedWorkspaceTask::getCreatedDate"); return null; }

    public String getDescription(){return (String)invoke(this,"getDescriptionImpl", null, null); }
    public String getDescriptionImpl(){writeLog("SharedWorkspaceTask::getDescription"); return "";}

    /**
     * Logs directly instead of going through invoke, so there is no setDescriptionImpl to
     * override, and getDescription still returns "".
     */
    public void setDescription(String description){writeLog("SharedWorkspaceTask::setDescription("+description+")");}

    public Object getDueDate(){writeLog("SharedWorkspaceTask::getDueDate"); return null; }

    public void setDueDate(Object dueDate){writeLog("SharedWorkspaceTask::setDueDate("+dueDate+")");}

    public String getModifiedBy(){writeLog("SharedWorkspaceTask::getModifiedBy"); return "";}

    public Object getModifiedDate(){writeLog("SharedWorkspaceTask::getModifiedDate"); return null;}

    /**
     * Priority and status are plain ints with no range check; any value passed to setPriority is
     * logged and dropped, and getPriority reports 0.
     */
    public int getPriority(){writeLog("SharedWorkspaceTask::getPriority"); return 0; }

    public void setPriority(int priority){writeLog("SharedWorkspaceTask::setPriority("+priority+")");}

    public int getStatus(){writeLog("SharedWorkspaceTask::getStatus"); return 0; }

    public void setStatus(int status){writeLog("SharedWorkspaceTask::setStatus("+status+")");}

    public String getTitle(){writeLog("SharedWorkspaceTask::getTitle"); return "";}

    public void setTitle(String title){writeLog("SharedWorkspaceTask::setTitle("+title+")");}

    /**
     * delete and save only log; there is no stored state for them to act on.
     */
    public void delete(){writeLog("SharedWorkspaceTask::delete"); }

    public void save(){writeLog("SharedWorkspaceTask::save"); }
}
