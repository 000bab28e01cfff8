/*
 * Wraps one of several host file dialogs as a scriptable file-dialog object. initDialog asks the
 * DialogProvider for a DialogController that matches the dialog type and caches its AWT Dialog.
 * Every property then branches on that Dialog's concrete class: the app's open dialog, its save
 * dialog, or java.awt.FileDialog. Each public accessor forwards by method name through invoke to a
 * matching Impl method, which does the work. show stores the dialog's result in flag, and execute
 * opens the file only when that stored result is -1. After the first show, showFlag makes the next
 * show rebuild the controller through initDialog before it is displayed.
 */
package vba.office;

import game.commonkit.DocumentFileKit;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.filedialog.FileFilter;
import app.filedialog.OpenFileDialog;
import app.savedialog.FileSaveDialog;
import app.control.DialogHandler;
import app.control.DialogProvider;
import app.api.dialog.DialogController;

import java.awt.Dialog;
import java.io.File;

import javax.swing.ListSelectionModel;

import vba.misc.plugin.Applications;
import vba.misc.sync.SyncExecutor;

public class FileDialog extends OfficeBaseImpl {

	private static final short clsid = 10023;

	/**
	 * AWT window of the current controller, replaced on every initDialog that matches a type;
	 * filters, selected items and most properties act on it directly.
	 */
	private Dialog dialog;

	private DialogController mDialog;
	/**
	 * Holds the scripting dialog-type constant as the caller passed it, not the internal code
	 * handed to createDialog.
	 */
	private int dialogType;
	private AppContext2 mainControl;
	/**
	 * Holds the last value given to setInitialFileName; when it is not null it takes precedence
	 * over the name read back from the dialog.
	 */
	private String initialFileName;
	private DialogProvider maDialogs;

	/**
	 * Created on the first getFilters and then reused; it keeps the Dialog that was current when
	 * it was created, and initDialog does not reset it.
	 */
	private FileDialogFilters fileDialogFilters;
	private FileDialogSelectedItems fileDialogSelectedItems;

	/**
	 * Set in showImpl's finally block and cleared when initDialog gets a different type; while it
	 * is set, the next show rebuilds the dialog first.
	 */
	private boolean showFlag = false;

	/**
	 * The application must be an AbstractApplication; its main control and app type build the
	 * provider that initDialog draws dialogs from.
	 */
	public FileDialog(Object application, Object parent, int dialogType) {
		super(application, parent);
		this.mainControl = ((AbstractApplication) application).getMainControl();
		this.maDialogs = new DialogProvider(mainControl, getAppType());
		this.initDialog(dialogType);
	}

	public void initDialog(int dialogType) {
		// A different type clears showFlag because this call is already building a fresh dialog,
		// so showImpl need not rebuild it again.
		if (this.dialogType != dialogType) {
			this.showFlag = false;
		}
		this.dialogType = dialogType;
		// 1: open dialog, 6: save dialog, -101: folder chooser
		if (dialogType == FileDialogType.msoFileDialogOpen) {
			mDialog = maDialogs
					.createDialog(1);
		} else if (dialogType == FileDialogType.msoFileDialogSaveAs) {
			mDialog = maDialogs
					.createDialog(6);
		} else if (dialogType == FileDialogType.msoFileDialogFilePicker) {
			mDialog = maDialogs
					.createDialog(1);
		} else if (dialogType == FileDialogType.msoFileDialogFolderPicker) {
			mDialog = maDialogs
					.createDialog(-101);
		}
        // For a type outside the four handled constants, mDialog keeps its previous controller
        // (null on the first call), so dialog stays as it was. Each rebuilt dialog starts with
        // multi-select on, and the controller must also be a DialogHandler.
        if (mDialog != null) {
            dialog = ((DialogHandler) mDialog).getDialog();
            this.setAllowMultiSelect(true);
        }
    }

    /**
     * Property GetDialogType as MsoFileDialogType
     */
    public int getDialogType() {
        // Like every public accessor here, this calls the Impl method by name through invoke, and
        // the cast unboxes the returned Object.
        return (Integer) invoke(this, "getDialogTypeImpl", null, null);
    }

    public int getDialogTypeImpl() {
        writeLog("FileDialog::getDialogType");
        return this.dialogType;
    }

    public void setDialogType(int dialogType) {
        this.initDialog(dialogType);
    }

    /**
     * Property GetFilters
     */
    public FileDialogFilters getFilters() {
        return (FileDialogFilters) invoke(this, "getFiltersImpl", null, null);
    }

    public FileDialogFilters getFiltersImpl() {
        writeLog("FileDialog::getFilters");
        if (this.fileDialogFilters == null) {
            this.fileDialogFilters = new FileDialogFilters(getApplication(),
                    this, this.dialog);
        }
        return this.fileDialogFilters;
    }

    /**
     * Property GetItem as Object
     */
    public String getItem() {
        return (String) invoke(this, "getItemImpl", null, null);
    }

    /**
     * Compares dialogType with the literals 1 to 4 and returns a label for each; any other value
     * gives an empty string.
     */
    public String getItemImpl() {
        writeLog("FileDialog::getItem");
        if (this.dialogType == 1) {
            return "FileDialog(msoFileDialogOpen)";
        } else if (this.dialogType == 2) {
            return "FileDialog(msoFileDialogSaveAs)";
        } else if (this.dialogType == 3) {
            return "FileDialog(msoFileDialogFilePicker)";
        } else if (this.dialogType == 4) {
            return "FileDialog(msoFileDialogFolderPicker)";
        } else {
            return "";
        }
    }

    /**
     * Property GetSelectedItems
     */
    public FileDialogSelectedItems getSelectedItems() {
        return (FileDialogSelectedItems) invoke(this, "getSelectedItemsImpl", null, null);
    }

    public FileDialogSelectedItems getSelectedItemsImpl() {
        writeLog("FileDialog::getSelectedItems");
        // A new selected-items object is built on every call over the current dialog, and it
        // replaces the one held in the field.
        this.fileDialogSelectedItems = new FileDialogSelectedItems(
                getApplication(), this, this.dialog);
        return this.fileDialogSelectedItems;
    }

    /**
     * Property GetAllowMultiSelect
     */
    public boolean isAllowMultiSelect() {
        return (Boolean) invoke(this, "isAllowMultiSelectImpl", null, null);
    }

    /**
     * The native dialog reports its multiple mode and the app's open dialog reports whether
     * selection is enabled; a save dialog or any other kind reports false.
     */
    public boolean isAllowMultiSelectImpl() {
        writeLog("FileDialog::isAllowMultiSelect");
        if (dialog instanceof java.awt.FileDialog) {
            return ((java.awt.FileDialog) this.dialog).isMultipleMode();
        } else if (dialog instanceof OpenFileDialog) {
            return ((OpenFileDialog) this.dialog).isSelectionEnabled();
        }
        return false;
    }

    /**
     * Property SetAllowMultiSelect As Boolean
     */
    public void setAllowMultiSelect(boolean allowMultiSelect) {
        invoke(this, "setAllowMultiSelectImpl", new Class[] { boolean.class },
                new Object[] { allowMultiSelect });
    }

    public void setAllowMultiSelectImpl(boolean allowMultiSelect) {
        writeLog("FileDialog::setAllowMultiSelect(" + allowMultiSelect + ")");
        // The native dialog takes the flag as its multiple mode. For the app's open dialog, the
        // static single-select setting is applied first, and then the list's selection model
        // becomes multiple-interval or single selection. Other dialog kinds ignore the value.
        if (dialog instanceof java.awt.FileDialog) {
            ((java.awt.FileDialog) this.dialog)
                    .setMultipleMode(allowMultiSelect);
        }
        if(dialog instanceof OpenFileDialog){
        	OpenFileDialog.setSingleSelect(true);
        	((OpenFileDialog) dialog).listView.getList().getSelectionModel().setSelectionMode(allowMultiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * Property GetButtonName As String
     */
    public String getButtonName() {
        return (String) invoke(this, "getButtonNameImpl", null, null);
    }

    /**
     * Kept only in this field: getButtonNameImpl returns it, and nothing in this class applies it
     * to the dialog.
     */
    String ButtonName;

    public String getButtonNameImpl() {
        writeLog("FileDialog::getButtonName");
        return this.ButtonName;
    }

    /**
     * Property SetButtonName As String
     */
    public void setButtonName(String buttonName) {
        invoke(this, "setButtonNameImpl", new Class[] { String.class },
                new Object[] { buttonName });
    }

    public void setButtonNameImpl(String buttonName) {
        writeLog("FileDialog::setButtonName(" + buttonName + ")");
        this.ButtonName = buttonName;
    }

    /**
     * Property GetFilterIndex As Long
     */
    public int getFilterIndex() {
        return (Integer) invoke(this, "getFilterIndexImpl", null, null);
    }

    /**
     * Dialog filter indices start at zero while the scripting index starts at one, so dialog index
     * 0 is reported as 1. A native dialog, or no dialog at all, always reports 1.
     */
    public int getFilterIndexImpl() {
        writeLog("FileDialog::getFilterIndex");
        if (this.dialog instanceof OpenFileDialog) {
            return ((OpenFileDialog) this.dialog).getSelectedFilterIndex() + 1;
        } else if (this.dialog instanceof FileSaveDialog) {
            return ((FileSaveDialog) this.dialog).getSelectedFilterIndex() + 1;
        }
        return 1;
    }

    /**
     * Property SetFilterIndex As Long
     */
    public void setFilterIndex(int filterIndex) {
        invoke(this, "setFilterIndexImpl", new Class[] { int.class },
                new Object[] { filterIndex });
    }

    /**
     * filterIndex is one-based, so filterIndex 2 selects filters[1]. The open and save dialogs
     * select the FileFilter object itself, while the native dialog works through filter display
     * names.
     */
    public void setFilterIndexImpl(int filterIndex) {
        writeLog("FileDialog::setFilterIndex(" + filterIndex + ")");
        if (this.dialog instanceof OpenFileDialog) {
            OpenFileDialog open = (OpenFileDialog) this.dialog;
            Object[] filters = open.getFilterItems();
            if (filterIndex >= 0 && filterIndex <= filters.length)
                open.selectFilter((FileFilter) filters[filterIndex - 1]);
        } else if (this.dialog instanceof FileSaveDialog) {
            FileSaveDialog open = (FileSaveDialog) this.dialog;
            Object[] filters = open.getItems();
            if (filterIndex >= 0 && filterIndex <= filters.length)
                open.selectFilter((FileFilter) filters[filterIndex - 1]);
        } else if (this.dialog instanceof java.awt.FileDialog) {
            // The native dialog branch picks a display name from the table that matches the
            // application class (wp for word, ss for excel, pg for powerpoint). DocumentFileKit
            // then turns that name into an extension.
            Object app = getApplication();
            String filterExt = null;
            if (app instanceof vba.word.Application && filterIndex >= 0 && filterIndex <= wp.length) {
                filterExt = wp[filterIndex - 1];
            } else if (app instanceof vba.excel.Application && filterIndex >= 0 && filterIndex <= ss.length) {
                filterExt = ss[filterIndex - 1];
            } else if (app instanceof vba.powerpoint.Application && filterIndex >= 0 && filterIndex <= pg.length) {
                filterExt = pg[filterIndex - 1];
            }
            String ext = DocumentFileKit.getExtensionForFilterName(filterExt, mainControl);
            String fileName = ((java.awt.FileDialog) this.dialog).getFile();
            // Swaps the current file's extension for the chosen one, so "report.old" becomes
            // "report" followed by ext; a name without a dot is set back unchanged.
            int index = fileName.lastIndexOf(".");
            if (index != -1)
                fileName = fileName.substring(0, index) + ext;
            ((java.awt.FileDialog) this.dialog).setFile(fileName);
            // Entries are handled in pairs: an entry is recognised as a name by its full-width
            // opening parenthesis, and the text before that parenthesis is compared with
            // filterExt. On a match, that entry and the one before it trade places with entries 0
            // and 1. For example, a match at i = 3 moves entries 2 and 3 to the front and puts the
            // old entries 0 and 1 at positions 2 and 3.
            String fileTypes[] = FileDialogFilters.getFilterPatternName((java.awt.FileDialog) this.dialog);
            // move the matching filter pair to the front of the list
            for (int i = 0; i < fileTypes.length; i++) {
                int lastIndexOf = fileTypes[i].lastIndexOf("（");
                if (lastIndexOf == -1)
                    continue;
                String str = fileTypes[i].substring(0, lastIndexOf);
                if (filterExt.equals(str)) {
                    String prevType = fileTypes[i - 1];
                    String curType = fileTypes[i];
                    fileTypes[i - 1] = fileTypes[0];
                    fileTypes[i] = fileTypes[1];
                    fileTypes[0] = prevType;
                    fileTypes[1] = curType;
                }
            }
            // Writes the reordered list back by installing a new filename filter on the native
            // dialog.
            FileDialogFilters.setFilterPatternName((java.awt.FileDialog) this.dialog, fileTypes);
        }
    }

	/**
	 * Filter display names for spreadsheet documents. setFilterIndexImpl reads entry filterIndex -
	 * 1 and passes it to DocumentFileKit, so the order of this array defines which index means
	 * which format.
	 */
	String ss[] = { "永中表格文件", "Microsoft Excel 97/2000/XP/2003 文件",
			"Microsoft Excel 2007/2010 文件", "中文办公软件标准格式",
			"中文办公软件标准格式 2.0", "开放式版式文档", "网页文件",  "永中Office 模板文件",
			"Microsoft Excel 97/2000/XP/2003 模板文件", "Microsoft Excel 2007/2010 模板文件",
			"DBF 4（dBase IV）", "DBF 3（dBase III）", "文本文件（制表符分隔）", "Unicode 文本",
			"CSV （逗号分隔）", "带格式文本文件 （空格分隔）" };
	/**
	 * Filter display names for word-processing documents, indexed in the same one-based way as ss.
	 */
	String wp[] = { "永中文字文件", "Microsoft Word 97/2000/XP/2003 文件",
			"Microsoft Word 2007/2010 文件", "中文办公软件标准格式", "中文办公软件标准格式 2.0",
			"开放式版式文档", "RTF 格式", "网页文件", "永中Office 模板文件",
			"Microsoft Word 97/2000/XP/2003 模板文件", "Microsoft Word 2007/2010 模板文件",
			"纯文本", "编码文本" };

	/**
	 * Filter display names for presentation documents, indexed in the same one-based way as ss.
	 */
	String pg[] = {
			"永中简报文件",
			"Microsoft PowerPoint 97/2000/XP/2003 文件",
			"Microsoft PowerPoint 2007/2010 文件",
			"Microsoft PowerPoint 97/2000/XP/2003 放映文件",
			"Microsoft PowerPoint 2007/2010 放映文件", "中文办公软件标准格式",
			"中文办公软件标准格式 2.0", "开放式版式文档", "网页文件", "永中Office 模板文件",
			"Microsoft Word 97/2000/XP/2003 模板文件",
			"Microsoft Word 2007/2010 模板文件" };

    public String getInitialFileName() {
        return (String) invoke(this, "getInitialFileNameImpl", null, null);
    }

    /**
     * An explicitly set name takes precedence. Otherwise the open and save dialogs report their
     * file pane's name, and any other dialog gives an empty string.
     */
    public String getInitialFileNameImpl() {
        writeLog("FileDialog::getInitialFileName");
        if (this.initialFileName != null)
            return this.initialFileName;

        if (this.dialog instanceof OpenFileDialog) {
            return ((OpenFileDialog) this.dialog).filePane.getFileName();
        } else if (this.dialog instanceof FileSaveDialog) {
            return ((FileSaveDialog) this.dialog).filePane.getFileName();
        }
        return "";
    }

    public void setInitialFileName(String initialFileName) {
        invoke(this, "setInitialFileNameImpl", new Class[] { String.class },
                new Object[] { initialFileName });
    }

    public void setInitialFileNameImpl(String initialFileName) {
        writeLog("FileDialog::setInitialFileName(" + initialFileName + ")");
        // The open dialog navigates to the given path. The save and native dialogs first turn null
        // into an empty string.
        if (this.dialog instanceof OpenFileDialog) {
            ((OpenFileDialog) this.dialog).openPath(initialFileName);
        } else if (this.dialog instanceof FileSaveDialog) {
            if (initialFileName == null)
                initialFileName = "";
            File file = new File(initialFileName);
            File f = file.getParentFile();
            // A path whose parent folder is missing is cut to its base name, so "missing/a.doc" is
            // passed on as "a.doc"; a bare name, or a path whose folder exists, is passed on
            // whole.
            if (f == null || f.exists()) {
                ((FileSaveDialog) this.dialog).setPathFromFile(initialFileName);
            } else {
                ((FileSaveDialog) this.dialog).setPathFromFile(file.getName());
            }
        } else if (this.dialog instanceof java.awt.FileDialog) {
            if (initialFileName == null)
                initialFileName = "";
            File f = new File(initialFileName);
            if (f == null)
                return;
            File parentFile = f.getParentFile();
            java.awt.FileDialog dlg = (java.awt.FileDialog) this.dialog;
            if (parentFile == null) {
                dlg.setFile(initialFileName);
            } else {
                // For the native dialog, any missing parent folders are created before the full
                // path is set as the file.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                dlg.setFile(initialFileName);
            }
        }
        // Stored after the dialog is updated. For the save and native dialogs a null argument has
        // already become "", so null is stored only for other dialogs, and the getter then falls
        // back to the dialog.
        this.initialFileName = initialFileName;
    }

    public int getInitialView() {
        return (Integer) invoke(this, "getInitialViewImpl", null, null);
    }

    /**
     * Pane view modes 0, 1 and 3 map to list, details and thumbnail. Any other mode, including the
     * -1 left when the dialog has no file pane, reports details.
     */
    public int getInitialViewImpl() {
        writeLog("FileDialog::getInitialView");
        int retValue = -1;
        if (this.dialog instanceof OpenFileDialog) {
            retValue = ((OpenFileDialog) dialog).filePane.getViewModes()[0];
        } else if (this.dialog instanceof FileSaveDialog) {
            retValue = ((FileSaveDialog) dialog).filePane.getViewModes()[0];
        }

        if (retValue == 0) {
            retValue = FileDialogView.msoFileDialogViewList;
        } else if (retValue == 1) {
            retValue = FileDialogView.msoFileDialogViewDetails;
        } else if (retValue == 3) {
            retValue = FileDialogView.msoFileDialogViewThumbnail;
        } else
            retValue = FileDialogView.msoFileDialogViewDetails;

        return retValue;
    }

    public void setInitialView(int initialView) {
        invoke(this, "setInitialViewImpl", new Class[] { int.class },
                new Object[] { initialView });
    }

    /**
     * Reverse of the getter's mapping. An unknown view constant returns without any change, and
     * native dialogs are never touched.
     */
    public void setInitialViewImpl(int initialView) {
        writeLog("FileDialog::setInitialView(" + initialView + ")");
        int v = -1;
        if (initialView == FileDialogView.msoFileDialogViewList) {
            v = 0;
        } else if (initialView == FileDialogView.msoFileDialogViewDetails) {
            v = 1;
        } else if (initialView == FileDialogView.msoFileDialogViewThumbnail) {
            v = 3;
        }

        if (v == -1)
            return;

        if (this.dialog instanceof OpenFileDialog) {
            ((OpenFileDialog) this.dialog).filePane.setViewMode(v);
        } else if (this.dialog instanceof FileSaveDialog) {
            ((FileSaveDialog) this.dialog).filePane.setViewMode(v);
        }
    }

    public String getTitle() {
        return (String) invoke(this, "getTitleImpl", null, null);
    }

    public String getTitleImpl() {
        writeLog("FileDialog::getTitle");
        // Reads the AWT title directly, so it needs initDialog to have matched a type; the same
        // holds for setTitleImpl.
        return this.dialog.getTitle();
    }

    public void setTitle(String title) {
        invoke(this, "setTitleImpl", new Class[] { String.class },
                new Object[] { title });
    }

    public void setTitleImpl(String title) {
        writeLog("FileDialog::setTitle(" + title + ")");
        this.dialog.setTitle(title);
    }

    public int show() {
        // The extra invoke argument is the negation of NPAPI mode. An Integer result is stored in
        // flag and any other result stores 0, and flag is what executeImpl later checks.
        Object obj = invoke(this, "showImpl", null, null, !isNPAPIMode());
        if (obj instanceof Integer) {
            flag = ((Integer) obj).intValue();
        } else {
            flag = 0;
        }
        return flag;
    }

    /**
     * Starts at Integer.MAX_VALUE, so execute does nothing until show has stored a result.
     */
    private int flag = Integer.MAX_VALUE;

    public int showImpl() {
        writeLog("FileDialog::show");

        // A dialog that has been shown once is rebuilt for the same type before it is shown again.
        if (showFlag == true) {
            this.initDialog(this.dialogType);
        }
        if (this.dialog instanceof OpenFileDialog) {
            OpenFileDialog open = (OpenFileDialog) this.dialog;
            // An open dialog with no filters has its file types reset before it is shown;
            // getFilters also creates the filter collection if it does not exist yet.
            if (this.getFilters().getCount() == 0) {
                open.resetFileType();
            }
        }
        // Saves the global UI configuration. A folder picker clears bit 0x80 while it is shown,
        // and the finally block restores the saved value.
        int tmp = UIConstants.systemConfig;
        try {
            if (dialogType == FileDialogType.msoFileDialogFolderPicker) {
                UIConstants.systemConfig = UIConstants.systemConfig
                        & (~0x80);
            }

            final int result = show2(0);
            final AbstractApplication application = (AbstractApplication) this
                    .getApplication();
            // Outside NPAPI mode the result is returned directly. In NPAPI mode it is also passed
            // to Applications.callback with the start info through a SyncExecutor. Any Throwable
            // from that step is logged, and the same result is still returned.
            if (application.isNPAPIMode() == false) {
                return result;
            }
            try {
                EDialog.closingDialog = null;
                writeLog("dialog show::callback, result=" + result);

                SyncExecutor syncExecutor = new SyncExecutor();
                syncExecutor.exec(new Runnable() {

                    @Override
                    public void run() {
                        Applications.callback(application.getStartInfo(),
                                FileDialog.this, 0, result);
                    }
                });
            } catch (Throwable e) {
                writeLog(e);
            }
            return result;

        } finally {
            // Runs even when showing throws, so the configuration is restored and showFlag is set
            // whatever the outcome.
            if (dialogType == FileDialogType.msoFileDialogFolderPicker) {
                UIConstants.systemConfig = tmp;
            }
            showFlag = true;
        }

    }

    /**
     * Method Execute
     */
    public void execute() {
        invoke(this, "executeImpl", null, null);
    }

    public void executeImpl() {
        writeLog("FileDialog::execute");
        // Opens the file through the controller only when the last show returned -1; any other
        // stored value, including the initial MAX_VALUE, does nothing.
        if (this.flag == -1) {
            this.mDialog.openFile();
        }
    }

    private int show2(int dialogResult) {
        // With no controller the dialog is not shown and the result is 0; otherwise dialogResult
        // is passed through to showDialog unchanged.
        int result = 0;
        if (mDialog != null) {
            result = mDialog.showDialog(dialogResult);
        }
        return result;
    }
}
