/*
 * Holds one filter entry, backed either by an app FileFilter taken from an open or save dialog or
 * by a pattern string from a native dialog; the description and extension are read from the
 * FileFilter.
 */
package vba.office;

import app.filedialog.FileFilter;

public class FileDialogFilter extends OfficeBaseImpl {

	private static final short clsid = 10024;

	/**
	 * FileDialogFilters.deleteImpl reads this field to remove the entry. It is null when the entry
	 * was built from a pattern string, and both getters read only this field.
	 */
	FileFilter openFilter;

	private String[] filter;
	private String filterName;

	public FileDialogFilter(Object application, Object parent, FileFilter filter) {
		super(application, parent);
		this.openFilter = filter;
	}

	public FileDialogFilter(Object application, Object parent, String filter) {
		super(application, parent);
		this.filterName = filter;
	}

	/**
	 * Property GetDescription As String
	 */
	public String getDescription(){
		return (String) invoke(this,"getDescriptionImpl", null, null);
	}
	public String getDescriptionImpl() {
		writeLog("FileDialogFilter::getDescription");
		// Keeps the description up to its first space, so "Text files" becomes "Text".
		return openFilter.getDescription().split(" ")[0];
	}

	/**
	 * Property GetExtensions As String
	 */
	public String getExtensions(){
		return (String) invoke(this,"getExtensionsImpl", null, null);
	}
	public String getExtensionsImpl() {
		writeLog("FileDialogFilter::getExtensions");
		// Prefixes the filter's extension with "*.", so "txt" is reported as "*.txt".
		return "*." + openFilter.getExtension();
	}

}
