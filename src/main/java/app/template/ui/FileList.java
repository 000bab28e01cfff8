/*
 * A single-selection file list whose selection follows the mouse pointer and whose rows open on a
 * double-click. mouseMoved sets the hovered flag and selects the row under the pointer, and
 * mouseReleased reads that selection. For unlinked items it stores a cloud folder id in the user
 * properties and starts a RefreshTask. For linked items it removes the row if the click lands in a
 * small box near the right edge, and otherwise opens the file through the file manager or the
 * folder in the owning FolderView. openSelected checks the selected cloud item, records opened
 * folders in the shared static CloudPanel.cachedFolders, and hands files to updateMenuState.
 */
package app.template.ui;

import emo.ebeans.EList;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ShellMethods;
import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;

public class FileList extends EList implements MouseListener, MouseMotionListener {
	private FolderView view;
	AppContext2 controller;
	private int rowHeight;
	private DefaultListModel listModel;
	private boolean compact;
	/**
	 * Set only by mouseMoved; mouseReleased ignores double-clicks while it is false.
	 */
	private boolean hovered; // 鼠标指向列表

	public FileList(AppContext2 ctr, FolderView view, DefaultListModel listModel, boolean isCloud) {
		super(listModel);
		this.controller = ctr;
		this.compact = isCloud;
		this.listModel = listModel;
		this.view = view;

		// mouseMoved uses the same DPIAdjust(50) directly, so row-band checks there and here agree
		// only while this stays 50.
		rowHeight = UIConstants.DPIAdjust(50);

		configure();
	}

	private void configure() {
		setOpaque(true);
		setBackground(Theme.listBackground);
		setCellRenderer(new FileCellRenderer(compact));

		ShellMethods.enableInputMethods(this, false);
		setFixedCellHeight(rowHeight);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// 边框处理
		setBorder(null);

		addMouseListener(this);

		addMouseMotionListener(this);
	}

	@Override
	public void mouseClicked(java.awt.event.MouseEvent e) {

	}

	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// Only a primary-button release with a click count of two or more counts as an open
		// request.
		if (hovered && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2) {
			Object comp = e.getSource();
			int currentSelection = getSelectedIndex();
			if (currentSelection < 0) {
				return;
			}
			int xPos = e.getPoint().x;
			// Turns the pointer y into an offset inside the selected row, e.g. row 2 at height 50
			// with y=130 gives 30.
			int yPos = e.getPoint().y - currentSelection * rowHeight;

			// xPos于特定列表项删除按钮内
			boolean deleteClick = xPos >= ((FileList) comp).getWidth() - UIConstants.DPIAdjust(30)
					&& xPos < ((FileList) comp).getWidth() - UIConstants.DPIAdjust(10)
					&& yPos >= (rowHeight - UIConstants.DPIAdjust(30)) / 2
					&& yPos < rowHeight - (rowHeight - UIConstants.DPIAdjust(20)) / 2;

			if (comp == this) {
				try {
					String file = ((FileItem) getModel().getElementAt(currentSelection)).toString();
					String folder = ((FileItem) getModel().getElementAt(currentSelection)).getPath();
					// In a cloud panel the folder comes from the panel's current path with a
					// trailing slash, not from the item's own path.
					if (view instanceof CloudPanel) {
						folder = view.getCurrentPath();
						// 补上末尾的 /
						if (!folder.endsWith("/")) {
							folder = folder.concat("/");
						}
					}
					boolean isLocalFile = ((FileItem) getModel().getElementAt(currentSelection)).isLinked();
					boolean isFolder = ((FileItem) getModel().getElementAt(currentSelection)).isFolder();
					if (!isLocalFile) {// 云文件

						// 打开云文件 or 云文件夹
						new CloudFileSource(CloudAccount.getUserProperties(), "/");

						// Removes the text after the last slash, so "/a/b/" becomes "/a/b", while
						// "/" is kept as is.
						if (!folder.equals("/") && folder != null && folder.length() > 1 && folder.lastIndexOf('/') != -1) {
							folder = folder.substring(0, folder.lastIndexOf('/'));
						}
						// Root sets an empty folder id; otherwise the first cached entry with a
						// matching path supplies it, and with no match the old property value
						// stays.
						if (folder.equals("/")) {
							CloudAccount.getUserProperties().setProperty("panelFolderId", ""); // 云文档根目录
						} else if (CloudPanel.cachedFolders != null && CloudPanel.cachedFolders.size() > 0) {
							for (int i = 0; i < CloudPanel.cachedFolders.size(); i++) {
								FolderRef binderTemp = (FolderRef) CloudPanel.cachedFolders.get(i);
								if (binderTemp.getPath().equals(folder)) {
									CloudAccount.getUserProperties().setProperty("panelFolderId", binderTemp.getFolderId());
									break;
								}
							}
						}

						if (!folder.equals("/")) {
							folder = folder + "/";
						}
						// The refresh runs on its own thread while the command is issued at once
						// on this one.
						Thread thread = new Thread(new RefreshTask(this));
						thread.start();

						controller.executeCommand(8192, null);

						return;
					}

					// 打开本地文件 or 本地文件夹
					if (folder.toLowerCase().startsWith("ftp://")) {
						folder += "/";
					} else {
						folder += File.separator;
					}

					// Reached only for linked items; it drops the row from the model and opens
					// nothing.
					if (deleteClick) {
						listModel.removeElementAt(currentSelection);
						return;
					}

					// Files go to the file manager; folders are opened in the view, which is then
					// refreshed and repainted.
					if (!isFolder) {
						controller.getFileManager().openFile(
								(folder + file).toString());
					} else {
						view.openPath(folder + file);
						view.refresh();
						view.updateUI();
					}
				} catch (Exception ex) {
				}

			}
		}

	}

	// 打开当前选中的云文档或云文件夹
	void openSelected() {

		int currentSelection = getSelectedIndex();// 获取当前选择的文件index

		if (currentSelection < 0) {
			return;
		}

		String file = ((FileItem) getModel().getElementAt(currentSelection)).toString();
		String folder = ((FileItem) getModel().getElementAt(currentSelection)).getPath();

		if (view instanceof CloudPanel) {
			folder = view.getCurrentPath();
			if (!folder.endsWith("/")) {
				folder = folder.concat("/");
			}
		}

		CloudFileSource cloud = new CloudFileSource(CloudAccount.getUserProperties(), "/");
		// Same trimming as in mouseReleased; a slash is added back below unless the result is
		// root.
		if (!folder.equals("/") && folder != null && folder.length() > 1 && folder.lastIndexOf('/') != -1) {
			// 把路径中最后的一级的文件夹截取掉
			folder = folder.substring(0, folder.lastIndexOf('/'));
		}
		if (!folder.equals("/")) {
			folder = folder + "/";
		}
		// 判断该文件是否存在
		SimpleFileinfo sf = cloud.findChildFile(folder, file, true, true);
		if (sf == null) {
			MessageBox.showMessage("w10729", file, "");
			return;
		}

		if (sf.isFolder()) {// 目录项目
			// 记录父目录
			Vector binders = CloudPanel.cachedFolders;

			if (CloudPanel.cachedFolders != null) {
				boolean sign = true;// 判断路径是否记录
				// An empty cache gets the entry directly; otherwise it is added only when no
				// cached path equals folder plus name.
				if (CloudPanel.cachedFolders == null || CloudPanel.cachedFolders.size() == 0) {
					// 第一次进入记录
					CloudPanel.cachedFolders.add(new FolderRef(this, folder + file, sf.getFileId()));
				} else {
					// 判断是否已经记录
					for (int i = 0; i < binders.size(); i++) {
						FolderRef binder2 = (FolderRef) binders.get(i);
						if (binder2.getPath().equals(folder + file)) {
							sign = false;
							break;
						}
					}
					if (CloudPanel.cachedFolders != null && sign) {
						CloudPanel.cachedFolders.add(new FolderRef(this, folder + file, sf.getFileId()));
					}
				}
			}

			String p = "/";
			// At root the path is "/" followed by the name.
			if (folder.equals("/")) {
				p = folder + file;
			} else {
				p = folder + "/" + file;
			}

			view.openPath(p);
			view.notifyChanged();
		} else {
			// The cached listing is cleared before the file is handed on.
			CloudAccount.lastListCache = null;
			// 打开文件
			cloud.updateMenuState(controller, sf);
		}

	}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent e) {

	}

	@Override
	public void mouseExited(java.awt.event.MouseEvent e) {
		// Only a local panel refreshes when the pointer leaves the list.
		if (view instanceof LocalPanel) {
			view.refresh();
		}
	}

	@Override
	public void mouseDragged(java.awt.event.MouseEvent e) {
	}

	@Override
	public void mouseMoved(java.awt.event.MouseEvent e) {

		Point mousePoint = e.getPoint();
		int posIndex = locationToIndex(mousePoint);
		// locationToIndex returns the nearest row even below the last one, so hovered is true only
		// when y lies inside that row's band, e.g. 150 to 200 for index 3; otherwise the selection
		// is cleared.
		if (posIndex * UIConstants.DPIAdjust(50) <= mousePoint.y
				&& mousePoint.y <= (posIndex + 1) * UIConstants.DPIAdjust(50)) {
			hovered = true;
		} else {
			hovered = false;
		}
		if (hovered)
			setSelectedIndex(posIndex);
		else
			clearSelection();

	}

}
