package vba.office;

/**
 * 提供对共享工作区任务集合的访问。
 */
public class SharedWorkspaceTasks extends OfficeBaseImpl {
	private static final short clsid = 10070;
	
	public SharedWorkspaceTasks(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回对象集合中的对象数目。 只读 Long。
     * 
     * @return Integer
     */
    public int getCount(){
        // The cast unboxes the reflective result, so a null from invoke would throw
        // NullPointerException here rather than return 0.
        return (int)invoke(this, "getCountImpl", null, null);
    }
    /**
     * 返回对象集合中的对象数目。 只读 Long。
     * 
     * @return Integer
     */
    public int getCountImpl(){
        
        writeLog("SharedWorkspaceTasks::getCount");
        // Always reports an empty collection; callers iterating by count will never reach getItem.
        return 0;
    }

    /**
     * 从集合中返回一项。 此方法返回 SharedWorkspaceTask 对象。
     * 
     * @param index 要返回的列表项的索引号。
     * @return SharedWorkspaceTask
     */
    public SharedWorkspaceTask getItem(int index){
        // The parameter type array names the primitive int.class, which must match getItemImpl's
        // signature for the reflective lookup to find it.
        return (SharedWorkspaceTask)invoke(this, "getItemImpl", new Class[]{int.class}, new Object[]{index});
    }
    /**
     * 从集合中返回一项。 此方法返回 SharedWorkspaceTask 对象。
     * 
     * @param index 要返回的列表项的索引号。
     * @return SharedWorkspaceTask
     */
    public SharedWorkspaceTask getItemImpl(int index){
        
        // The index is only logged, never range-checked, so any value including negatives yields
        // null.
        writeLog("SharedWorkspaceTasks::getItem(" + index + ")");
        return null;
    }

    /**
     * 返回一个值，该值指示共享工作区任务集合中的任务数目是否超出了共享工作区接受的限制。
     * 
     * @return Boolean
     */
    public boolean isItemCountExceeded(){
        // Unboxing to boolean throws if invoke returns null, so the Impl method must keep
        // returning a non-null value.
        return (boolean)invoke(this, "isItemCountExceededImpl", null, null);
    }
    /**
     * 返回一个值，该值指示共享工作区任务集合中的任务数目是否超出了共享工作区接受的限制。
     * 
     * @return Boolean
     */
    public boolean isItemCountExceededImpl(){
        
        writeLog("SharedWorkspaceTasks::isItemCountExceeded");
        return false;
    }

    /**
     * 为文档添加新的共享工作区任务到共享工作区任务集合中。 此方法返回 SharedWorkspaceTask 对象。
     * 
     * @param name 任务的标题。
     * @param description 可选。任务的描述。
     * @param assignedTo 可选。分配任务所有者的电子邮件地址。
     * @param status 可选。任务的状态。
     * @param priority 可选。任务的相对优先级。
     * @param dueDate 可选。任务到期的日期。
     * @return SharedWorkspaceTask
     */
    public SharedWorkspaceTask add(String name, Object description, Object assignedTo, Object status, Object priority, Object dueDate){
        // All five optional arguments are passed as Object so callers can omit them with null; the
        // Class array must list them in this exact order to match addImpl.
        return (SharedWorkspaceTask)invoke(this, "addImpl", new Class[]{String.class, Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{name, description, assignedTo, status, priority, dueDate});
    }
    /**
     * 为文档添加新的共享工作区任务到共享工作区任务集合中。 此方法返回 SharedWorkspaceTask 对象。
     * 
     * @param name 任务的标题。
     * @param description 可选。任务的描述。
     * @param assignedTo 可选。分配任务所有者的电子邮件地址。
     * @param status 可选。任务的状态。
     * @param priority 可选。任务的相对优先级。
     * @param dueDate 可选。任务到期的日期。
     * @return SharedWorkspaceTask
     */
    public SharedWorkspaceTask addImpl(String name, Object description, Object assignedTo, Object status, Object priority, Object dueDate){
        
        // String concatenation prints null for omitted optional arguments, so the log shows which
        // ones were supplied.
        writeLog("SharedWorkspaceTasks::add(" + name + "," + description + "," + assignedTo + "," + status + "," + priority + "," + dueDate + ")");
        // Returns null, so callers chaining on the added task will get NullPointerException.
        return null;
    }
}
