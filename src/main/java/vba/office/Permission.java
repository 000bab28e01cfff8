/*
 * Permission settings object whose public methods each go through the base class's invoke. Each
 * call passes the matching Impl method name, a Class[] of its parameter types and an Object[] of
 * arguments. The Impl methods log the call. Author, enabled, trusted-browser, request URL and
 * store-licenses values are kept in fields, so a later getter returns what the setter stored. The
 * count, item, policy and add calls return fixed results (0, null or true), and applyPolicy and
 * removeAll only log.
 */
package vba.office;

import vba.word.Application;

public class Permission extends OfficeBaseImpl {

	private static final short clsid = 10047;
	/**
	 * These fields start as null or false until their setter Impl runs. For example,
	 * getDocumentAuthor() before any setDocumentAuthor returns null.
	 */
	private String requestPermissionURL ;
	private boolean isEnableTrustedBrowser ;
	private String documentAuthor;
	private boolean isEnabled ;
	private boolean isStoreLicenses;

	public Permission(Application app, Object paper) {
		super(app, paper);
	}

	public int getCount()  {
		// The Integer cast unboxes to int, so if invoke returns null here, the unboxing throws
		// NullPointerException.
		return (Integer)invoke(this,"getCountImpl",null,null);
	}

	public int getCountImpl()  {
		 writeLog("Permission::getCount");
		return 0;
	}

	public void setDocumentAuthor(String item)  {
		// The Class[] lists String.class to match setDocumentAuthorImpl(String), and the single
		// argument sits at the same position in the Object[].
		invoke(this,"setDocumentAuthorImpl",new Class[]{String.class},new Object[]{item});
	}

	public void setDocumentAuthorImpl(String item)  {
		 writeLog("Permission::setDocumentAuthor(" + item +")");
		 documentAuthor = item;
	}


	public String getDocumentAuthor()  {
		return (String)invoke(this,"getDocumentAuthorImpl",null,null);
	}

	public String getDocumentAuthorImpl()  {
		 writeLog("Permission::getDocumentAuthor");
		return documentAuthor;
	}

	public void setEnabled(boolean item)  {
		// boolean.class rather than Boolean.class mirrors the primitive parameter of
		// setEnabledImpl. The item is autoboxed to Boolean so it fits in the Object[].
		invoke(this,"setEnabledImpl",new Class[]{boolean.class},new Object[]{item});
	}

	public void setEnabledImpl(boolean item)  {
		 writeLog("Permission::setEnabled(" + item +")");
		isEnabled = item;
	}

	public boolean isEnabled()  {
		// Unboxing the Boolean result throws NullPointerException if invoke yields null.
		return (Boolean)invoke(this,"isEnabledImpl",null,null);
	}

	public boolean isEnabledImpl()  {
		 writeLog("Permission::isEnabled");
		return isEnabled;
	}

	public void setEnableTrustedBrowser(boolean item)  {
		invoke(this,"setEnableTrustedBrowserImpl",new Class[]{boolean.class},new Object[]{item});
	}

	public void setEnableTrustedBrowserImpl(boolean item)  {
		 writeLog("Permission::isEnableTrustedBrowser(" + item +")");
		isEnableTrustedBrowser = item;
	}

	public boolean isEnableTrustedBrowser()  {
		return (Boolean)invoke(this,"isEnableTrustedBrowserImpl",null,null);
	}

	public boolean isEnableTrustedBrowserImpl()  {
		 writeLog("Permission::isEnableTrustedBrowser");
		return isEnableTrustedBrowser;
	}

	public UserPermission getItem(Object item)  {
		return (UserPermission)invoke(this,"getItemImpl",new Class[]{Object.class},new Object[]{item});
	}

	public UserPermission getItemImpl(Object item)  {
		 writeLog("Permission::getItem("+  item + ")");
		return null;
	}

	public boolean isPermissionFromPolicy() {
		return (Boolean)invoke(this,"isPermissionFromPolicyImpl",null,null);
	}

	/**
	 * Reports true unconditionally, whatever applyPolicy was given and whatever the stored fields
	 * hold.
	 */
	public boolean isPermissionFromPolicyImpl() {
		 writeLog("Permission::isPermissionFromPolicy");
		return true;
	}

	public String getPolicyDescription()   {
		return (String)invoke(this,"getPolicyDescriptionImpl",null,null);
	}

	public String getPolicyDescriptionImpl()   {
		 writeLog("Permission::getPolicyDescription");
		return null;
	}

	public String getPolicyName()   {
		return (String)invoke(this,"getPolicyNameImpl",null,null);
	}

	public String getPolicyNameImpl()   {
		 writeLog("Permission::getPolicyName");
		return null;
	}

	public void setRequestPermissionURL(String item)   {
		invoke(this,"setRequestPermissionURLImpl",new Class[]{String.class},new Object[]{item});
	}

	public void setRequestPermissionURLImpl(String item)   {
		 writeLog("Permission::setRequestPermissionURL(" + item +")");
        requestPermissionURL = item;
	}

	public String getRequestPermissionURL()   {
		return (String)invoke(this,"getRequestPermissionURLImpl",null,null);
	}

	public String getRequestPermissionURLImpl()   {
		 writeLog("Permission::getRequestPermissionURL");
		// Returns the last URL stored by setRequestPermissionURLImpl, which is null if null was
		// set.
		return requestPermissionURL;
	}

	public void setStoreLicenses(boolean item)   {
		invoke(this,"setStoreLicensesImpl",
				new Class[]{boolean.class},
				new Object[]{item});
	}

	public void setStoreLicensesImpl(boolean item)   {
		 writeLog("Permission::setStoreLicenses(" + item +")");
		 isStoreLicenses = item;
	}

	public boolean isStoreLicenses()   {
		return (Boolean)invoke(this,"isStoreLicensesImpl",null,null);
	}

	public boolean isStoreLicensesImpl()   {
		 writeLog("Permission::isStoreLicenses");
		return isStoreLicenses;
	}

	public UserPermission add(String userName, Object userPermission, Object scope)   {
		// The three parameter types in the Class[] match addImpl's signature in order.
		// userPermission and scope are passed as Object, so any type is accepted, and only its
		// string form appears in the log.
		return (UserPermission)invoke(this,"addImpl",
				new Class[]{String.class,Object.class,Object.class},
				new Object[]{userName,userPermission,scope});
	}

	public UserPermission addImpl(String userName, Object userPermission, Object scope){
		 writeLog("Permission::add(" + userName + "," + userPermission + "," + scope + ")");
		return null;
	}

	public void applyPolicy(String policyFile)   {
		invoke(this,"applyPolicyImpl",new Class[]{String.class},new Object[]{policyFile});
	}

	public void applyPolicyImpl(String policyFile)   {
		 writeLog("Permission::applyPolicy(" + policyFile +")");
	}

	public void removeAll()   {
		invoke(this,"removeAllImpl",null,null);
	}

	/**
	 * Logs only, leaving the stored author, flags and URL as they were.
	 */
	public void removeAllImpl()   {
		 writeLog("Permission::removeAll");
	}
}
