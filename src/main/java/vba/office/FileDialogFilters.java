package vba.office;

import emo.ebeans.UIConstants;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the filter list of one dialog. Positions are 1-based, as in the macro API. When
 * UIConstants.OS is 1, a native java.awt.FileDialog's pattern-name array is used in place of
 * filter objects.
 */
public class FileDialogFilters extends OfficeBaseImpl {

	private static final short clsid = 10025;

	private Dialog dialog;

	public FileDialogFilters(Object application, Object parent, Dialog dialog) {
		super(application, parent);
		this.dialog = dialog;
	}

	/**
	 * Property GetCount As Long
	 */
	public int getCount() {
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl() {
		writeLog("FileDialogFilters::getCount");
		// A native dialog with no pattern array falls through and reports 0.
		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			String filterPatternName[] = ((java.awt.FileDialog) this.dialog).getFilterPatternName();
			if (filterPatternName != null) {
				return filterPatternName.length;
			}
		}

		if (this.dialog instanceof OpenFileDialog) {
			return ((OpenFileDialog) this.dialog).getFilterItems().length;
		} else if (this.dialog instanceof FileSaveDialog) {
			return ((FileSaveDialog) this.dialog).getItems().length;
		}
		return 0;
	}

	/**
	 * Property GetItem As MsoFileDialogFilter
	 */
	public FileDialogFilter item(int index) {
		return (FileDialogFilter) invoke(this, "itemImpl", new Class[] { int.class }, new Object[] { index });
	}

	public FileDialogFilter itemImpl(int index) {
		writeLog("FileDialogFilters::item(" + index + ")");
		// An index outside 1..count, or a dialog type with no filter list, ends in the object
		// error below.
		if (index > 0 && index <= getCount()) {
			if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
				String filterPatternName[] = ((java.awt.FileDialog) this.dialog).getFilterPatternName();
				if (filterPatternName != null) {
					return new FileDialogFilter(getApplication(), getParent(), filterPatternName[index - 1]);
				}
			}
			if (this.dialog instanceof OpenFileDialog) {
				FileFilter tmp = (FileFilter) ((OpenFileDialog) this.dialog).getFilterItems()[index - 1];
				return new FileDialogFilter(getApplication(), getParent(), tmp);
			} else if (this.dialog instanceof FileSaveDialog) {
				FileFilter tmp = (FileFilter) ((FileSaveDialog) this.dialog).getItems()[index - 1];
				return new FileDialogFilter(getApplication(), getParent(), tmp);
			}
		}
		throw new MacroRunException("对象错误");
	}

	/**
	 * Method Add
	 */
	public FileDialogFilter add(String Description, String Extension, Object Position) {
		return (FileDialogFilter) invoke(this, "addImpl", new Class[] { String.class, String.class, Object.class }, new Object[] { Description, Extension, Position });
	}

	public FileDialogFilter addImpl(String Description, String Extension, Object Position) {
		writeLog("FileDialogFilters::add(" + Description + "," + Extension + "," + Position + ")");
		if (Description == null || Extension == null) {
			throw new MacroRunException("参数不能为空: ");
		}

		// A "*.wps", "*.docm" or "*.xlsm" extension is refused by returning null rather than
		// raising an error.
		if (Extension.startsWith("*.")) {
			Extension = Extension.substring(2);
			if (Extension != null && (Extension.toLowerCase().equals("wps") || Extension.toLowerCase().equals("docm") || Extension.toLowerCase().equals("xlsm")))
				return null;
		}
		// Spaces and "*." prefixes are removed, and commas are split like semicolons. For example,
		// "*.txt, *.csv" becomes {"txt", "csv"}. Any wps or docm part causes null to be returned.
		String tmp[] = Extension.replaceAll(" ", "").replaceAll("\\*\\.", "").replaceAll(",", ";").split(";");
		for (String str : tmp) {
			if (str != null && (str.toLowerCase().equals("wps") || str.toLowerCase().equals("docm")))
				return null;
		}
		FileFilter tempFileFilter = new FileFilter(tmp, Description);

		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			String filterPatternName[] = ((java.awt.FileDialog) this.dialog).getFilterPatternName();
			if (filterPatternName != null) {
				List<String> list = new ArrayList<String>(Arrays.asList(filterPatternName));
				if (Position instanceof Number) {
					// The numeric Position is 1-based. Anything that is not a number appends the
					// entry. Only the extension text goes into the native list, not the
					// description.
					list.add(((Number) Position).intValue() - 1, Extension);
				} else {
					list.add(Extension);
				}
				String[] test = new String[list.size()];
				list.toArray(test);

				((java.awt.FileDialog) this.dialog).setFilterPatternName(test);
			}
		}

		if (this.dialog instanceof OpenFileDialog) {
			((OpenFileDialog) this.dialog).addFilter(tempFileFilter);
		} else if (this.dialog instanceof FileSaveDialog) {
			((FileSaveDialog) this.dialog).addFilter(tempFileFilter);
		}

		return new FileDialogFilter(getApplication(), getParent(), tempFileFilter);

	}

	/**
	 * Method Clear
	 */
	public void clear(){
		invoke(this, "clearImpl", null, null);
	}

	public void clearImpl() {
		writeLog("FileDialogFilters::clear");
		
		// Clearing the native dialog leaves a single "*" pattern. Because that dialog is not an
		// open or save dialog, it then raises the object error.
		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			((java.awt.FileDialog) this.dialog).setFilterPatternName(new String[] { "*" });
		}

		if (this.dialog instanceof OpenFileDialog) {
			((OpenFileDialog) this.dialog).clearFilters();
		} else if (this.dialog instanceof FileSaveDialog) {
			((FileSaveDialog) this.dialog).resetFilters();
		} else {
			throw new MacroRunException("对象错误");
		}
	}

	/**
	 * Method Delete
	 */
	public void delete(Object filterFilterIndex) {
		invoke(this, "deleteImpl", new Class[] { Object.class }, new Object[] { filterFilterIndex });
	}

	/**
	 * Only open dialogs support delete. It takes either a 1-based Integer position or a
	 * FileDialogFilter that wraps a FileFilter.
	 */
	public void deleteImpl(Object filterFilterIndex) {
		writeLog("FileDialogFilters::delete(" + filterFilterIndex + ")");
		if (this.dialog instanceof OpenFileDialog) {
			OpenFileDialog open = (OpenFileDialog) this.dialog;
			if (filterFilterIndex instanceof Integer) {
				open.removeFilterAt(((Integer) filterFilterIndex).intValue() - 1);
			} else if (filterFilterIndex instanceof FileDialogFilter) {
				open.removeFilter(((FileDialogFilter) filterFilterIndex).openFilter);
			} else
				throw new MacroRunException("对象错误");
		} else
			throw new MacroRunException("对象错误");
	}

}
