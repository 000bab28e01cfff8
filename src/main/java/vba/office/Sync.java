/*
 * Wraps a document's workspace synchronization state as getters and actions, each public method
 * forwarding to a same-named Impl method through invoke and casting the returned Object to its
 * declared type. Every Impl method writes a log line naming the class and member, then returns a
 * fixed default: 0 for the integer properties, null for the sync time and an empty string for the
 * last editor. The action methods only log their call and arguments, so no state is kept between
 * calls and no call order is required.
 */
package vba.office;

import vba.word.Application;

/**
 * 表示文档的工作区版本。
 */
public class Sync extends OfficeBaseImpl {

	private static final short clsid = 10082;
	
	/**
	 * Takes the Word Application as parent and passes it, with the origin object, straight to the
	 * base constructor.
	 */
	public Sync(Application parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回与同步错误有关的信息，它可帮助你确定错误的原因。 只读同步错误类型。
     * 
     * @return Integer
     */
    public int getErrorType(){
        // The (int) cast unboxes the Object from invoke, so a null result would raise
        // NullPointerException rather than yield 0.
        return (int)invoke(this, "getErrorTypeImpl", null, null);
    }
    /**
     * 返回与同步错误有关的信息，它可帮助你确定错误的原因。 只读同步错误类型。
     * 
     * @return Integer
     */
    public int getErrorTypeImpl(){
        
        writeLog("Sync::getErrorType");
        return 0;
    }

    /**
     * 返回文档上次同步的时间。
     * 
     * @return Object
     */
    public Object getLastSyncTime(){
        // Returned uncast as Object, so a null from the Impl reaches the caller unchanged.
        return invoke(this, "getLastSyncTimeImpl", null, null);
    }
    /**
     * 返回文档上次同步的时间。
     * 
     * @return Object
     */
    public Object getLastSyncTimeImpl(){
        
        writeLog("Sync::getLastSyncTime");
        return null;
    }

    /**
     * 获取与该文档版本链接的共享工作区的状态。 只读同步状态类型。
     * 
     * @return SynchronizationStatus
     */
    public int getStatus(){
        return (int)invoke(this, "getStatusImpl", null, null);
    }
    /**
     * 获取与该文档版本链接的共享工作区的状态。 只读同步状态类型。
     * 
     * @return SynchronizationStatus
     */
    public int getStatusImpl(){
        
        writeLog("Sync::getStatus");
        return 0;
    }

    /**
     * 在其中指定上次更改过共享工作区的用户的姓名。
     * 
     * @return String
     */
    public String getWorkspaceLastChangedBy(){
        return (String)invoke(this, "getWorkspaceLastChangedByImpl", null, null);
    }
    /**
     * 在其中指定上次更改过共享工作区的用户的姓名。
     * 
     * @return String
     */
    public String getWorkspaceLastChangedByImpl(){
        
        writeLog("Sync::getWorkspaceLastChangedBy");
        // Returns an empty string rather than null, so callers can read it without a null check.
        return "";
    }

    /**
     * 从服务器获取文档的更新。
     */
    public void getUpdate(){
            invoke(this, "getUpdateImpl", null, null);
    }
    /**
     * 从服务器获取文档的更新。
     */
    public void getUpdateImpl(){
        
        writeLog("Sync::getUpdate");
    }
    
    /**
     * 打开指定的文档版本。
     * 
     * @param version 要打开的版本。
     */
    public void openVersion(int version){
            invoke(this, "openVersionImpl", new Class[]{int.class}, new Object[]{version});
    }
    /**
     * 打开指定的文档版本。
     * 
     * @param version 要打开的版本。
     */
    public void openVersionImpl(int version){
        
        writeLog("Sync::openVersion(" + version + ")");
    }
    
    /**
     * 将本地版本的文档所做的更改上载到服务器。
     */
    public void putUpdate(){
            invoke(this, "putUpdateImpl", null, null);
    }
    /**
     * 将本地版本的文档所做的更改上载到服务器。
     */
    public void putUpdateImpl(){
        
        writeLog("Sync::putUpdate");
    }
    
    /**
     * 针对服务器上的文档中发生的任何更改解决同步冲突。
     * 
     * @param win 指定使用文档的哪个版本：msoSyncWinsLocal - 使用本地版本msoSyncWinsServer - 使用服务器版本msoSyncWinsMerge - 合并两个版本。
     */
    public void resolveConflict(int win){
            // The win value is boxed into the argument array as is; nothing here limits it to the
            // three choices listed above.
            invoke(this, "resolveConflictImpl", new Class[]{int.class}, new Object[]{win});
    }
    /**
     * 针对服务器上的文档中发生的任何更改解决同步冲突。
     * 
     * @param win 指定使用文档的哪个版本：msoSyncWinsLocal - 使用本地版本msoSyncWinsServer - 使用服务器版本msoSyncWinsMerge - 合并两个版本。
     */
    public void resolveConflictImpl(int win){
        
        writeLog("Sync::resolveConflict(" + win + ")");
    }
    
    /**
     * 删除暂停文档的工作区状态。
     */
    public void unsuspend(){
            invoke(this, "unsuspendImpl", null, null);
    }
    /**
     * 删除暂停文档的工作区状态。
     */
    public void unsuspendImpl(){
        
        writeLog("Sync::unsuspend");
    }
}
