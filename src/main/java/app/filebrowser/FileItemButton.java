/*
 * A clickable tile for one file entry. The constructor turns a FileItem into display strings:
 * name, path, size text, and a date formatted for the default locale. paint lays these out in one
 * of two designs chosen by the static RecentPanel.viewMode. mouseReleased opens or enters the
 * entry on a left double-click and hands right-clicks to the owning RecentPanel's context menu.
 * The static RecentPanel.sourceType picks the behaviour: 0 shows path and local/network badges and
 * opens by stored path; 1 browses the cloud folder held in owner.currentPath.
 */
package app.filebrowser;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.UIConstants;
import emo.net.SimpleFileinfo;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import app.template.ui.FileItem;
import app.template.ui.FileTypes;
import app.cloud.account.CloudAccount;
import app.cloud.account.CloudFileSource;
import app.filedialog.ShellFileIcons;
import game.commonkit.ColorUtil;
import emo.net.NetStoreClient;
import emo.system.ImageLoader;
import emo.system.MessageBox;

public class FileItemButton extends EButton implements MouseListener {
	private static final long serialVersionUID = 1L;
	String name;
	String path;
	String sizeText;
	String dateText;
	Icon icon;
	/**
	 * Copied from FileItem.isLinked(). In sourceType 0, true chooses the local-file badge and
	 * label and opens the file through the document loader instead of the cloud store.
	 */
	boolean local;
	SimpleDateFormat dateFormat;
	/**
	 * Returned by getEntry, which is how mouseReleased gets the item back from the event source.
	 */
	FileItem entry;
	/**
	 * mouseReleased reads and writes this RecentPanel's contextMenu, selectedCell and currentPath.
	 */
	final RecentPanel owner;

	public FileItemButton(RecentPanel paramRecentPanel, FileItem paramFileItem) {
		super();
		owner = paramRecentPanel;
		entry = paramFileItem;
		addMouseListener(this);
		// The pattern is fixed once, at construction. Simplified Chinese gets year-first 24-hour
		// time, Japan or plain Japanese gets year-first with slashes, and any other locale gets
		// month/day/two-digit year with AM/PM.
		Locale localLocale = Locale.getDefault();
		if (localLocale.equals(Locale.SIMPLIFIED_CHINESE))
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		else if ((localLocale.equals(Locale.JAPAN)) || (localLocale.equals(Locale.JAPANESE)))
			dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		else
			dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a");
		name = paramFileItem.toString();
		path = paramFileItem.getPath();
		icon = paramFileItem.getIcon();
		long l = paramFileItem.getSize();
		Object localObject = paramFileItem.getModified();
		local = paramFileItem.isLinked();
		// A zero size shows empty text for linked entries and "--" for others. In viewMode 3 the
		// "--" value also hides the file-type icon.
		if (l != 0L) {
			long ss = ShellFileIcons.bytesToKilobytes(l);
			if (ss - (int) ss == 0L)
				sizeText = (String.valueOf((int) ss) + " KB");
			else
				sizeText = (String.valueOf((int) ss + 1) + " KB");
		} else {
			sizeText = (local ? "" : "--");
		}
		// The modified value may be a Date, or a Long in epoch milliseconds. A zero Long, null or
		// any other type leaves the date empty.
		if (localObject != null) {
			if ((localObject instanceof Date))
				dateText = dateFormat.format((Date) localObject);
			else if (((localObject instanceof Long)) && (((Long) localObject).longValue() != 0L)) {
				Date localDate = new Date(((Long) localObject).longValue());
				dateText = dateFormat.format(localDate);
			} else {
				dateText = "";
			}
		} else
			dateText = "";
	}

	public FileItem getEntry() {
		return entry;
	}

	/**
	 * Everything is drawn by hand. A rollover or selected state gets a light rounded fill, and a
	 * pressed state paints a darker fill over it. i is the font line height, used to centre each
	 * text row on its DPI-adjusted baseline.
	 */
	public void paint(Graphics paramGraphics) {
		FontMetrics localFontMetrics = getFontMetrics(UIConstants.FONT);
		int i = localFontMetrics.getHeight();
		int i1 = 0;
		if ((model.isRollover()) || (model.isSelected())) {
			paramGraphics.setColor(ColorUtil.getColor(249, 249, 249));
			paramGraphics.fillRoundRect(0, 0, super.getWidth() - 1, super.getHeight() - 1, 6, 6);
		}
		if (model.isPressed()) {
			paramGraphics.setColor(ColorUtil.getColor(244, 244, 244));
			paramGraphics.fillRoundRect(0, 0, super.getWidth() - 1, super.getHeight() - 1, 6, 6);
		}
		paramGraphics.setColor(ColorUtil.getColor(182, 182, 182));
		// Mode 1 is an 80-pixel row with the icon on the left, centred vertically. Mode 3 is a
		// tile with the icon centred at the top. Any other mode paints only the highlight.
		if (RecentPanel.viewMode == 1) {
			int j = UIConstants.DPIAdjust(80);
			ImageLoader.getIcon(8298).paintIcon(this, paramGraphics, getWidth() - UIConstants.DPIAdjust(37),
					UIConstants.DPIAdjust(60 - i / 2));
			icon.paintIcon(this, paramGraphics, UIConstants.DPIAdjust(10), (j - icon.getIconHeight()) / 2);
			int i2 = icon.getIconWidth() + UIConstants.DPIAdjust(20);
			if (RecentPanel.sourceType == 0) {
				if ((path != null) && (path.length() > 1)) {
					// The text budget is 400 minus 65 minus the text start. For example, at scale
					// 1 with a 32-pixel icon, i2 is 52 and the budget is 283.
					i1 = UIConstants.DPIAdjust(400) - UIConstants.DPIAdjust(65) - i2;
					int i3 = localFontMetrics.stringWidth(path);
					if ((i1 > 0) && (i3 > i1)) {
						// drop trailing characters until the text plus an ellipsis fits
						String str = path;
						// Adds the width of three dots, then removes characters from the end until
						// the total fits. For example, a 300-pixel path with 6-pixel dots starts
						// at 318 and shrinks until it reaches 283 or less.
						i3 += localFontMetrics.charWidth('.') * 3;
						int i4;
						for (i4 = str.length() - 1; i4 >= 0; i4--) {
							i3 -= localFontMetrics.charWidth(str.charAt(i4));
							if (i3 <= i1)
								break;
						}
						// Paths with the cut point at index 2 or lower are left whole. The
						// shortened path is stored back in the field, so later paints start from
						// it.
						if (i4 > 2) {
							path = (str.substring(0, i4 - 2) + "...");
						}
					}
				}
				EBeanUtilities.paintText(paramGraphics, path, i2, UIConstants.DPIAdjust(40 - (i / 2)),
						UIConstants.FONT, 4);
				// Icon 8311 with the label "local file" for linked entries, icon 8312 with
				// "network file" otherwise. The label sits 20 pixels right of the badge.
				Icon localObject1 = ImageLoader.getIcon(local ? 8311 : 8312);
				((Icon) localObject1).paintIcon(this, paramGraphics, i2,
						UIConstants.DPIAdjust(60 - ((Icon) localObject1).getIconHeight() / 2));
				EBeanUtilities.paintText(paramGraphics, local ? "本地文件" : "网络文件", i2 + UIConstants.DPIAdjust(20),
						UIConstants.DPIAdjust(60 - i / 2), UIConstants.FONT, 4);
			}
			// Size and date sit at fixed right-hand columns in every source type. The name row is
			// drawn last, in black.
			EBeanUtilities.paintText(paramGraphics, sizeText,
					UIConstants.DPIAdjust(414) - UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(20 - i / 2),
					UIConstants.FONT, 4);
			EBeanUtilities.paintText(paramGraphics, dateText,
					UIConstants.DPIAdjust(400) - UIConstants.DPIAdjust(65), UIConstants.DPIAdjust(40 - i / 2),
					UIConstants.FONT, 4);
			paramGraphics.setColor(Color.BLACK);
			// Uses the same ellipsis loop as the path, against the same width budget, and also
			// stores the result back in name.
			if ((name != null) && (name.length() > 1)) {
				i1 = UIConstants.DPIAdjust(400) - UIConstants.DPIAdjust(65) - i2;
				int j2 = localFontMetrics.stringWidth(name);
				if ((i1 > 0) && (j2 > i1)) {
					// drop trailing characters until the text plus an ellipsis fits
					String localObject = name;
					int i5;
					for (j2 += localFontMetrics.charWidth('.') * 3, i5 = ((String) localObject).length()
							- 1; i5 >= 0; i5--) {
						j2 -= localFontMetrics.charWidth(((String) localObject).charAt(i5));
						if (j2 <= i1)
							break;
					}
					if (i5 > 2)
						name = (((String) localObject).substring(0, i5 - 2) + "...");
				}
			}
			EBeanUtilities.paintText(paramGraphics, name, i2, UIConstants.DPIAdjust(20 - i / 2), UIConstants.FONT,
					4);
		} else if (RecentPanel.viewMode == 3) {
			// The 32-pixel type icon is looked up by file name. All vertical positions in this
			// mode are offset by the main icon's height.
			if (!("--".equals(sizeText))) {
				Icon localIcon = FileTypes.getFileIcon(RecentPanel.app, name, 32);
				localIcon.paintIcon(this, paramGraphics, UIConstants.DPIAdjust(14),
						UIConstants.DPIAdjust(72) + icon.getIconHeight());
			}
			ImageLoader.getIcon(8298).paintIcon(this, paramGraphics,
					UIConstants.DPIAdjust(210) - UIConstants.DPIAdjust(39),
					UIConstants.DPIAdjust(124) + icon.getIconHeight());
			icon.paintIcon(this, paramGraphics, (getWidth() - icon.getIconWidth()) / 2, 36);
			if (RecentPanel.sourceType == 0) {
				EBeanUtilities.paintText(paramGraphics, path, UIConstants.DPIAdjust(50),
						UIConstants.DPIAdjust(98) + icon.getIconHeight(), UIConstants.FONT, 4);
				Icon localObject = ImageLoader.getIcon(local ? 8311 : 8312);
				((Icon) localObject).paintIcon(this, paramGraphics, UIConstants.DPIAdjust(50),
						UIConstants.DPIAdjust(124) + icon.getIconHeight());
				EBeanUtilities.paintText(paramGraphics, local ? "本地文件" : "网络文件",
						UIConstants.DPIAdjust(56 + ((Icon) localObject).getIconWidth()),
						UIConstants.DPIAdjust(124) + icon.getIconHeight(), UIConstants.FONT, 4);
				EBeanUtilities.paintText(paramGraphics, sizeText, UIConstants.DPIAdjust(150),
						UIConstants.DPIAdjust(72) + icon.getIconHeight(), UIConstants.FONT, 4);
			}
			paramGraphics.setColor(Color.BLACK);
			EBeanUtilities.paintText(paramGraphics, name, UIConstants.DPIAdjust(50),
					UIConstants.DPIAdjust(72) + icon.getIconHeight(), UIConstants.FONT, 4);
		}
	}

	public void mouseClicked(MouseEvent paramMouseEvent) {
	}

	public void mousePressed(MouseEvent paramMouseEvent) {
	}

	/**
	 * Any release first hides an open context menu from the owner. Then a left double-click opens
	 * the entry, and a right release selects this tile and shows the menu.
	 */
	public void mouseReleased(MouseEvent paramMouseEvent) {
		if ((owner.contextMenu != null) && (owner.contextMenu.isShowing()))
			owner.contextMenu.setVisible(false);
		Object localObject;
		String str1;
		if ((paramMouseEvent.getButton() == 1) && (paramMouseEvent.getClickCount() >= 2)) {
			localObject = paramMouseEvent.getSource();
			FileItem localEntry = (localObject instanceof FileItemButton) ? ((FileItemButton) localObject).getEntry()
					: null;
			if (localEntry == null)
				return;
			if (RecentPanel.sourceType == 0) {
				try {
					str1 = localEntry.toString();
					String localChannelSftp = localEntry.getPath();
					if (localEntry.isLinked()) {
						if (localChannelSftp.toLowerCase().startsWith("ftp://"))
							localChannelSftp = localChannelSftp + "/";
						else
							localChannelSftp = localChannelSftp + File.separator;
						RecentPanel.app.getDocumentLoader().loadText(localChannelSftp + str1, 1, 1, "");
					} else {
						// Unlinked entries are looked up in the cloud store rooted at "/". A found
						// file goes to updateMenuState; a missing one shows message w10729 with
						// the name.
						NetStoreClient fs = new CloudFileSource(CloudAccount.getUserProperties(), "/");
						SimpleFileinfo localFileinfo = fs.getFileInfo(localChannelSftp, str1);
						if (localFileinfo != null)
							((CloudFileSource) fs).updateMenuState(RecentPanel.app, localFileinfo);
						else
							MessageBox.showMessage("w10729", str1, "");
					}
				} catch (Exception localException) {
					// Failures are only printed, and the click then has no visible effect.
					localException.printStackTrace();
				}
			} else if (RecentPanel.sourceType == 1) {
				try {
					str1 = localEntry.toString();
					// The name is resolved inside owner.currentPath. Files are handed to
					// updateMenuState, and folders are entered.
					NetStoreClient fs = new CloudFileSource(CloudAccount.getUserProperties(), owner.currentPath);
					SimpleFileinfo localFileinfo = fs.getFileInfo(owner.currentPath, str1);
					if (localFileinfo != null) {
						if (!(localFileinfo.isFolder())) {
							((CloudFileSource) fs).updateMenuState(RecentPanel.app, localFileinfo);
						} else {
							// Root "/" plus "docs" gives "/docs", and "/docs" plus "a" gives
							// "/docs/a". The list is reloaded, rebuilt for modes 1 and 3, and laid
							// out again.
							owner.currentPath = ((owner.currentPath.equals("/")) ? owner.currentPath + str1
									: owner.currentPath + "/" + str1);
							owner.reloadList();
							if ((RecentPanel.viewMode == 1) || (RecentPanel.viewMode == 3))
								owner.rebuildItems();
							doLayout();
						}
					} else
						MessageBox.showMessage("w10729", str1, "");
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		} else if (SwingUtilities.isRightMouseButton(paramMouseEvent)) {
			localObject = paramMouseEvent.getSource();
			// The clicked tile is recorded before the menu opens, so menu actions know their
			// target.
			owner.selectedCell = ((localObject instanceof FileItemButton) ? (FileItemButton) localObject : null);
			owner.showContextMenu(paramMouseEvent);
		}
	}

	public void mouseEntered(MouseEvent paramMouseEvent) {
	}

	public void mouseExited(MouseEvent paramMouseEvent) {
	}
}
