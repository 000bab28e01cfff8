/*
 * Lets the user pick an icon and caption for an object of the owning OleConvertDialog and writes
 * the choice back to it. The icon source path starts as the owner's clsid value. loadIcons asks
 * native code how many icons that file holds and turns each one into an ImageIcon through
 * extractIcon. List selection keeps selectedIndex current, Browse swaps in a new file and list
 * model, and OK pushes the shared iconFile, icons and selectedIndex back to the owner before
 * closing.
 */
package emo.file.ole;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.system.AppPaths;
import emo.system.AppContext2;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;
import app.filedialog.DirectoryModel;
import app.shape.menu.FileDialogs;
import app.ole.insert.OleInsertDialog;

import ui.LayoutMetrics;
import layout.dialog.DialogSizes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChangeIconDialog extends EDialog implements ListSelectionListener, ActionListener {
	private AppContext2 appContext;
	OleConvertDialog oleCovertDialog;
	/**
	 * Shared by every instance: init takes the stored value and its result is saved back, so it
	 * carries from one opening of the dialog to the next.
	 */
	private static int dialogState = 0;
	private EList iconList;
	private EButton browseButton;
	private ETextField captionField;
	private PathTruncatingLabel fileNameLabel;
	private ImageIcon[] icons;
	private int selectedIndex;
	private String iconFile;
	/**
	 * Set while a browse is running, so a second press of Browse is ignored until that browse
	 * ends.
	 */
	private boolean browsing;
	
	public ChangeIconDialog(AppContext2 appContext, OleConvertDialog oleConvertDialog, boolean modal) {
		super(oleConvertDialog, modal);
		this.appContext = appContext;
		this.oleCovertDialog = oleConvertDialog;
		this.setTitle("更改图标");
		
		// In convert mode the owner's type icon is the only entry unless the file yields icons. A
		// file reporting no icons makes loadIcons drop the array, type icon included.
		if (oleConvertDialog.isConvertChecked()) {
			this.icons = new ImageIcon[1];
			this.icons[0] = oleConvertDialog.getTypeIcon();
			this.iconFile = oleConvertDialog.getClsid();
			if (this.iconFile != null) {
				this.loadIcons();
			}
		} else {
			this.iconFile = oleConvertDialog.getClsid();
			this.loadIcons();
		}

		// Takes the widest of the three label texts, so every field starts at the same x.
		int labelWidth = Math.max(Math.max(
				this.getFontMetrics(UIConstants.FONT).stringWidth("图标(I):"), 
				this.getFontMetrics(UIConstants.FONT).stringWidth("题注(C):")),
				this.getFontMetrics(UIConstants.FONT).stringWidth("文件名(N):"));
		int dialogWidth = labelWidth + LayoutMetrics.hGap * 2 + DialogSizes.listWidth + LayoutMetrics.buttonWidth + LayoutMetrics.indent;
		this.buildControls(labelWidth, dialogWidth);
		dialogState = this.init(ChangeIconDialog.dialogState, dialogWidth, DialogSizes.dialogHeight);
		ok.addActionListener(this);
		cancel.addActionListener(this);
		this.show();
	}

	private void buildControls(int labelWidth, int dialogWidth) {
		int contentWidth = LayoutMetrics.hGap + labelWidth;
		int yPosition = LayoutMetrics.vGap;
		ImageListModel imageListModel = new ImageListModel(this, this.icons);
		this.iconList = new EList(imageListModel, DialogSizes.listWidth, DialogSizes.listHeight, true);
		this.iconList.setFixedCellHeight(DialogSizes.listHeight / 2 - 2);
		// The owner's stored index overrides the 0 that loadIcons set.
		this.selectedIndex = this.oleCovertDialog.getIconIndex();
		this.iconList.setSelectedIndex(this.selectedIndex);	
		this.iconList.ensureIndexIsVisible(this.selectedIndex);
		this.iconList.added(panel, 0, yPosition, new ELabel("图标(I):",'I'), contentWidth, this);
		this.browseButton = new EButton("浏览(B)...", 'B', panel, contentWidth + DialogSizes.listWidth + LayoutMetrics.hGap + LayoutMetrics.indent, yPosition, this);
		this.browseButton.addActionListener(this);
		yPosition += DialogSizes.listHeight + LayoutMetrics.vGap * 4;
		this.captionField = new ETextField(this.oleCovertDialog.getDisplayName(), dialogWidth - contentWidth);
		this.captionField.added(panel, 0, yPosition, new ELabel("题注(C):", 'C'), contentWidth, this);
		yPosition += (LayoutMetrics.rowHeight + LayoutMetrics.vGap * 2);
		this.fileNameLabel = new PathTruncatingLabel(this,this.iconFile, dialogWidth - contentWidth);
		this.fileNameLabel.added(panel, 0, yPosition, new ELabel("文件名:"), contentWidth, this);
		this.iconList.addListSelectionListener(this);
		// OK sits one button width plus a gap to the left of Cancel, on the same bottom row.
		this.ok = new EButton("确定", panel, contentWidth + DialogSizes.listWidth + LayoutMetrics.hGap - LayoutMetrics.buttonWidth - LayoutMetrics.hGap + LayoutMetrics.indent, DialogSizes.dialogHeight - LayoutMetrics.bottomMargin, this);
		this.cancel = new EButton("取消", panel, contentWidth + DialogSizes.listWidth + LayoutMetrics.hGap + LayoutMetrics.indent, DialogSizes.dialogHeight - LayoutMetrics.bottomMargin, this);
	}

	private void loadIcons() {
		// A count of zero or less leaves no icon list, and any earlier array is cleared to null.
		int iconCount = ENativeMethods.getFileIconNum(this.iconFile);
		if (iconCount > 0) {
			this.icons = new ImageIcon[iconCount];
			for (int index = 0; index < iconCount; ++index) {
				// Icons are extracted here without a caption; a caption is only added when
				// applying.
				this.icons[index] = this.extractIcon(this.iconFile, index, null);
			}
			this.selectedIndex = 0;
		} else if (this.icons != null) {
			this.icons = null;
		}
	}

	/**
	 * Renders the given icon index of a file into a new metafile path and loads it as an image.
	 * For example, index 3 asks native code for the fourth icon, since loadIcons counts from 0.
	 * Returns null when no path is available or the native call fails.
	 */
	public ImageIcon extractIcon(String file, int index, String caption) {
		String emfPath = OleInsertDialog.newEmfPath();
		if (emfPath != null) {
			// index -1 asks for an empty metafile that only carries the caption
			if (index == -1) {
				if (!ENativeMethods.createNullEmf(emfPath, caption)) {
					return null;
				}
			} else if (!ENativeMethods.getFileIconByIndex(emfPath, file, index, caption)) {
				return null;
			}
			return new ImageIcon(ImageUtils.loadImageFor(emfPath, false, null, false));
		}
		return null;
	}

	/**
	 * Stores path, index and caption on the owner first, then sets its icon. In convert mode that
	 * is the first icon with the caption. Otherwise it is the selected icon re-extracted with the
	 * caption, or a caption-only metafile when the file has no icons.
	 */
	private void applyChanges() {
		this.oleCovertDialog.setIconFilePath(null);
		this.oleCovertDialog.setClsid(iconFile);
		this.oleCovertDialog.setIconIndex(selectedIndex);
		this.oleCovertDialog.setDisplayName(this.captionField.getText());
		if (this.oleCovertDialog.isConvertChecked()) {
			if (this.icons != null) {
				this.oleCovertDialog.setPreviewIcon(this.icons[0], captionField.getText());
			}
		} else {
			this.oleCovertDialog.loadPreviewIcon();
			if (this.icons == null) {
				this.oleCovertDialog.setIcon(this.extractIcon(null,-1,captionField.getText()));
			} else {
				this.oleCovertDialog.setIcon(this.extractIcon(this.iconFile,this.selectedIndex,captionField.getText()));
			}
		}
		this.closeDialog();
	}

	private void browseIconFile() {
		String path;
		File file = null;
		Object nullObj = null;
		// Starts from the current icon file, except in convert mode or when none is set, where a
		// fileicon folder under AppPaths entry 7 is used.
		if (!(this.oleCovertDialog.isConvertChecked()) && this.iconFile != null) {
			path = this.iconFile;
		} else {
			path = AppPaths.getPath(7) + File.separatorChar + "fileicon";
		}
		// A quoted path loses its quotes, e.g. "a.exe" becomes a.exe.
		if (path.startsWith("\"")) {
			path = path.substring(1);
			if (path.endsWith("\"")) {
				path = path.substring(0, path.length() - 1);
			}
		}
		File startFile = new File(path);
		if (startFile.isFile() && startFile.exists()) {
			startFile.getParent();
		} else if (DirectoryModel.isDirectory(startFile, null)) {
			if (startFile.exists()) {
				startFile.getPath();
			}
		}
		FileFilter fileFilter = new FileFilter(new String[] { "exe", "dll", "ico" }, "图标文件");
		// On OS code 1 the shared file chooser is used and only its first file is taken. Elsewhere
		// an OpenFileDialog opens at the start path with the icon filter and is released once its
		// selection has been read.
		switch(UIConstants.OS){
		case 1:
			File[] selectedFiles = FileDialogs.chooseFiles(this, this.appContext, true, false, "浏览", 
					new String[] {"*.exe;*.dll;*.ico", "图标文件", "*.*", "所有文件"});
			if(selectedFiles != null && selectedFiles.length > 0){
				file = selectedFiles[0];
			}
			break;
		default:
			OpenFileDialog openFileDialog = new OpenFileDialog(this.appContext, this);
			openFileDialog.openPath(path);
			openFileDialog.addFilter(fileFilter);
			openFileDialog.selectFilter(fileFilter);
			openFileDialog.setDialogTitle("浏览");
			openFileDialog.show();
			file = openFileDialog.getSelectedFile();
			openFileDialog.releaseResources();
			break;
		}
		// A cancelled choice leaves the file, the icons and the list unchanged.
		if (file != null) {
			this.iconFile = file.getPath();
			this.loadIcons();
			if (this.icons != null) {
				this.iconList.setModel(new ImageListModel(this, this.icons));
				this.selectedIndex = 0;
				this.iconList.setSelectedIndex(this.selectedIndex);
				this.iconList.ensureIndexIsVisible(this.selectedIndex);
			} else {
				this.iconList.setModel(new ImageListModel(this, null));
			}
			this.fileNameLabel.setText(this.iconFile);
		}
		this.iconList.grabFocus();
		Object lsarray = null;
		// Clearing the flag here lets the next Browse press start again.
		this.browsing = false;
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		this.selectedIndex = this.iconList.getSelectedIndex();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.ok) {
			this.applyChanges();
		} else if (source == this.cancel) {
			this.closeDialog();
		} else {
			if (source != this.browseButton) {
				return;
			}
			if (!this.browsing) {
				this.browsing = true;
				this.browseIconFile();
			}
		}
	}

	public void closeDialog() {
		super.close();
		// Drops references to the owner, icons and path once the window is closed.
		this.oleCovertDialog = null;
		this.icons = null;
		this.iconFile = null;
	}

}
