/*
 * Exposes the filter list of the dialog it was given as a one-based scripting collection. Each
 * operation branches on the dialog's concrete class. The app's open and save dialogs keep
 * FileFilter items. A java.awt.FileDialog keeps its patterns in a PatternFilter installed as its
 * filename filter, and the native branches run only when UIConstants.OS is 1.
 * FileDialog.setFilterIndexImpl uses the same two static helpers to read and write that list.
 */
package vba.office;

import emo.ebeans.UIConstants;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;

import java.awt.Dialog;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// getFilterPatternName never returns null, so a native dialog with OS 1 always reports its
		// pattern count, which is 0 when no pattern list has been set.
		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			String filterPatternName[] = getFilterPatternName((java.awt.FileDialog) this.dialog);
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
		// The index is one-based, and 0, negative values or values past getCount fall through to
		// the throw below. Native entries become pattern-string filters, while the others wrap the
		// dialog's FileFilter.
		if (index > 0 && index <= getCount()) {
			if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
				String filterPatternName[] = getFilterPatternName((java.awt.FileDialog) this.dialog);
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

		// A leading "*." is stripped. If what remains is wps, docm or xlsm, add returns null and
		// adds nothing.
		if (Extension.startsWith("*.")) {
			Extension = Extension.substring(2);
			if (Extension != null && (Extension.toLowerCase().equals("wps") || Extension.toLowerCase().equals("docm") || Extension.toLowerCase().equals("xlsm")))
				return null;
		}
		// Normalises the extension list: "*.txt, *.csv" first loses its leading "*." to give "txt,
		// *.csv", then spaces give "txt,*.csv", "*." gives "txt,csv", and commas give "txt;csv",
		// which splits into ["txt","csv"].
		String tmp[] = Extension.replaceAll(" ", "").replaceAll("\\*\\.", "").replaceAll(",", ";").split(";");
		for (String str : tmp) {
			if (str != null && (str.toLowerCase().equals("wps") || str.toLowerCase().equals("docm")))
				return null;
		}
		FileFilter tempFileFilter = new FileFilter(tmp, Description);

		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			String filterPatternName[] = getFilterPatternName((java.awt.FileDialog) this.dialog);
			if (filterPatternName != null) {
				// The native list gets the extension string with only its leading "*." stripped,
				// not the normalised pieces. A numeric Position is one-based, so 1 inserts at the
				// front; any other Position appends.
				List<String> list = new ArrayList<String>(Arrays.asList(filterPatternName));
				if (Position instanceof Number) {
					list.add(((Number) Position).intValue() - 1, Extension);
				} else {
					list.add(Extension);
				}
				String[] test = new String[list.size()];
				list.toArray(test);

				setFilterPatternName((java.awt.FileDialog) this.dialog, test);
			}
		}

		if (this.dialog instanceof OpenFileDialog) {
			((OpenFileDialog) this.dialog).addFilter(tempFileFilter);
		} else if (this.dialog instanceof FileSaveDialog) {
			((FileSaveDialog) this.dialog).addFilter(tempFileFilter);
		}

		// Returns a wrapper around the new FileFilter even when the dialog is native.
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
		
		// "*" matches every file in PatternFilter. Because a native dialog is neither an open nor
		// a save dialog, it still reaches the throw after its list is reset.
		if (UIConstants.OS == 1 && this.dialog instanceof java.awt.FileDialog) {
			setFilterPatternName((java.awt.FileDialog) this.dialog, new String[] { "*" });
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

	public void deleteImpl(Object filterFilterIndex) {
		writeLog("FileDialogFilters::delete(" + filterFilterIndex + ")");
		// Deletion works only on the app's open dialog. An Integer is a one-based position, and a
		// FileDialogFilter is removed by its FileFilter; any other argument or dialog kind throws.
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

	/**
	 * The native dialog's pattern list, kept as its filename filter. Entries are patterns such as
	 * "*.txt;*.csv" or bare extensions, and may be followed by their labels; a file shows when its
	 * name matches one of the patterns, and every file shows while the list is empty.
	 */
	static final class PatternFilter implements FilenameFilter {

		final String[] patterns;

		PatternFilter(String[] patterns) {
			this.patterns = patterns;
		}

		public boolean accept(File dir, String name) {
			// Directories always pass, and so does every file while the list is empty.
			if (patterns.length == 0 || new File(dir, name).isDirectory()) {
				return true;
			}
			String lower = name.toLowerCase();
			for (String entry : patterns) {
				// Each entry is split on semicolons, trimmed, lowercased and stripped of "*.". For
				// example, the entry "*.TXT; *.csv" accepts "report.CSV" because its lowercased
				// name ends with ".csv".
				for (String p : entry.split(";")) {
					p = p.trim().toLowerCase();
					p = p.startsWith("*.") ? p.substring(2) : p;
					if (p.equals("*") || lower.endsWith("." + p)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** The pattern list of a native dialog; empty while none has been set on it. */
	static String[] getFilterPatternName(java.awt.FileDialog dialog) {
		FilenameFilter f = dialog.getFilenameFilter();
		// Returns a copy, so callers such as setFilterIndexImpl can reorder the array without
		// changing the installed filter.
		return f instanceof PatternFilter ? ((PatternFilter) f).patterns.clone() : new String[0];
	}

	static void setFilterPatternName(java.awt.FileDialog dialog, String[] patterns) {
		// Clones the given array, so later changes by the caller do not reach the dialog's filter.
		dialog.setFilenameFilter(new PatternFilter(patterns.clone()));
	}

}
