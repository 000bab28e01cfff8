/*
 * Shows the open documents as a task-pane list with two action buttons above it. The constructor
 * builds the parts, and checkInfo lays them out whenever the pane reports a size. hasBeenAdded and
 * willBeRemoved register and unregister the panel as a notifier, and onNotify keeps the shared
 * items vector and the list's row count in step. The list calls getCellRenderer and then paint for
 * each row, and both use cellRow. actionPerformed activates the clicked document or closes one
 * through its popup item.
 */
package emo.system;

import app.browser.event.Notifier;
import app.filedialog.ShellFileIcons;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ui.LayoutMetrics;

//========================================================================================
//{{最近使用的文档
//========================================================================================

/**
 * 最近使用的文档
 */
public class RecentFilesPanel extends JPanel implements ActionListener,
		ICellRenderer, ITaskPanel, Notifier {
	private ETPButton primaryButton, secondaryButton;
	private ELabel hintLabel;
	private ETPList list;
	private JScrollPane scrollPane;

	private AppContext2 owner;
	private JPanel panel;

	/**
	 * Row being painted. It is set by getCellRenderer, and paint reads it, so paint draws
	 * whichever row was rendered last.
	 */
	private int cellRow;

	/**
	 * dataCache maps a document to {title, path, icon} so paint looks each one up only once.
	 * iconCache maps a lower-case file suffix to a system icon, so files with the same extension
	 * share one icon.
	 */
	private Hashtable iconCache, dataCache;
	private Font titleFont;

	/**
	 * Index space shared by the list rows, paint, the popup position and actionPerformed, so these
	 * stay valid only while onNotify mirrors every change into the list.
	 */
	private Vector items;

	//--------------------------------------------------------------------------------
	/** 最近使用的文档面板的的构造方法 */
	public RecentFilesPanel(AppContext2 doc) {
		// No layout manager, so nothing is positioned until checkInfo sets explicit bounds.
		super(null);

		owner = doc;
		MenuResource res = doc.menuResource;

		//primary button
		JPanel panel = this.panel = new JPanel(null);
		String primary = res.getMenuText(4, 3);
		primaryButton = new ETPButton(primary, primary, res
				.getIcon(5761));
		primaryButton.setAction(res.getAction(3));
		panel.add(primaryButton);
		//secondary button
		String secondary = res.getMenuText(6, 3);
		secondaryButton = new ETPButton(secondary, secondary, res
				.getIcon(5760));
		secondaryButton.setAction(res.getAction(5));
		panel.add(secondaryButton);
		// hint
		hintLabel = new ELabel("单击切换文件:");
		panel.add(hintLabel);

		// file list
		list = new ETPList(1, this, 0, UIConstants
				.DPIAdjust(58), 0, 1570);
		list.addActionListener(this);
		panel.add(scrollPane = list.getScrollPane());

		//others
		iconCache = new Hashtable();
		dataCache = new Hashtable();
		titleFont = UIConstants.FONT.deriveFont(Font.BOLD);

		// A list of its own of the open documents, which onNotify keeps in step.
		items = doc.configStore.getVisibleBinders();
	}

	// begin impl of ITaskPanel

	@Override
	public JComponent getComponent() {
		return panel;
	}

	/** 得到最小高度 */
	@Override
	public int getMinHeight(int width) {
		// margin
		int twGap = UIConstants.DPIAdjust(5);
		// file list preferred height
		int fileListPH = UIConstants.DPIAdjust(58);

		//height = margin top + (button height + margin) * 2 + scroller extent height
		int height = twGap * 3 + LayoutMetrics.itemHeight * 2 + (fileListPH + 2);
		// The same test that checkInfo uses to wrap the second button (twGap*2 plus both widths >
		// width - twGap*2). When it is true, one more row and gap are added.
		if ((short) primaryButton.getPreferredInfo()
				+ (short) secondaryButton.getPreferredInfo() + twGap * 4 > width)
			height += LayoutMetrics.itemHeight + twGap;

		// For example, with twGap 5, fileListPH 58 and itemHeight 22: 15 + 44 + 60 = 119, or 146
		// when the buttons wrap.
		return height;
	}

	/** 本面板被删除前的一些工作 */
	@Override
	public void willBeRemoved() {
		EBeanUtilities.clearComponent(this);
		secondaryButton = null;
		primaryButton = null;
		hintLabel = null;
		list = null;
		scrollPane = null;

		// The caches hold documents and icons, so they are emptied here along with the
		// unregistering below.
		iconCache.clear();
		dataCache.clear();
		owner.removeNotifier(this);
	}

	/** 有开始界面管理本面板 */
	@Override
	public void hasBeenAdded() {
		owner.addNotifier(this);

		// Event 0 with null info adds nothing and only sizes the list to the current items,
		// selecting the active document.
		onNotify(0, null);
	}

	/** 检查信息 */
	@Override
	public Object checkInfo(int infoID, Object info) {
		// Only this ID is answered; the panel returns itself even when info is null and no layout
		// happens.
		if (infoID == 16388) {
			if (info != null) {
				// refresh the layout

				int twGap = UIConstants.DPIAdjust(5);
				int fileListPH = UIConstants.DPIAdjust(58);

				int aW = panel.getWidth() - twGap * 2;
				int y = twGap;

				// left horizontal
				EBeanUtilities.setBounds(primaryButton, panel, twGap, y,
						(short) primaryButton.getPreferredInfo(),
						LayoutMetrics.itemHeight);

				// right horizontal, wrapped to the next row when both buttons do not fit
				int x = twGap;
				short w = (short) secondaryButton.getPreferredInfo();
				if ((twGap * 2 + (short) primaryButton.getPreferredInfo() + w) > aW) {
					y += LayoutMetrics.itemHeight + twGap;
					x = twGap;
				} else
					x += (short) primaryButton.getPreferredInfo() + twGap
							+ twGap;
				EBeanUtilities.setBounds(secondaryButton, panel, x, y, w,
						LayoutMetrics.itemHeight);

				// hint
				y += LayoutMetrics.itemHeight + twGap;
				EBeanUtilities.setBounds(hintLabel, panel, twGap, y, 0,
						LayoutMetrics.itemHeight);
				// With fileListPH 58, any height from 90 to 117 is cut to 89 (58*3/2 + 2), while
				// 118 and above are kept as they are.
				y += LayoutMetrics.itemHeight;

				// file list
				int listHeight = panel.getHeight() - y - twGap;
				// heights between 1.5 and 2 times the preferred height are reduced to 1.5 times
				if (listHeight > fileListPH * 3 / 2 + 2 && listHeight < fileListPH * 2 + 2)
					listHeight = fileListPH * 3 / 2 + 2;
				EBeanUtilities
						.setBounds(scrollPane, panel, twGap, y, aW, listHeight);
			}
			return this;
		}
		return null;
	}

	/** 当队友的列表项发生改变时候里进行刷新 */
	@Override
	public void onNotify(int eventID, Object info) {
		int count = 0;

		switch (eventID) {
		// Event 2 only drops the cached cell data, so the next paint reloads the title, path and
		// icon. It then still resets the selection and repaints.
		case 2:
			if (info != null)
				dataCache.remove(info);
			break;
		case 1:
		case 0:
			if (info != null) {
				// remove or add info if it is not null
				if (eventID == 1) {
					items.remove(info);
					dataCache.remove(info);
				} else if (items.indexOf(info) < 0)
					items.add(info);
			}
			count = items.size();
			// An empty list is cleared with a count of -1 and returns early, skipping the
			// setCurrentIndex call, which would otherwise get -1 from indexOf.
			if (count == 0) {
				list.modifyGroup(0, null, -1, null, null);
				return;
			}
			list.modifyGroup(0, null, count, null, null);
			break;
		default:
			return;
		}

		// indexOf gives -1 when the active document is not among the items.
		list.setCurrentIndex(items.indexOf(owner.getActiveDocument()));
		list.repaint();
	}

	// end impl of ITaskPanel

	// 当用户选择列表项或弹出菜单项时
	@Override
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		AppContext2 doc = owner;
		if (source == list) {
			// activate the selected document
			Document2 selectedFile = (Document2) items.get(list
					.getCurrentIndex());
			// Activates the document in the first window that findDocWindows returns for it.
			doc.configStore.switchTo(selectedFile,
					doc.windowManager.findDocWindows(selectedFile, -1, null)[0]);
		} else if (source instanceof EMenuItem) {
			// Bits above the low byte pick the entry in items, and the signed low byte chooses the
			// command. Only 0 closes the document.
			int order = ((EMenuItem) source).order;
			int type = order >> 8;
			order = (byte) order;
			if (order == 0)
				doc.windowManager.closeObject(items.get(type), true, false);
		}
	}

	/**
	The cell renderer. Please consider the performance since this renderer will be called many times.
	 */
	@Override
	public Component getCellRenderer(Component defRenderer, Object mgr,
			int index, boolean isSelected, boolean hasFocus) {
		// The same component serves every row; only this index changes between calls.
		cellRow = index; // index是项索引值
		return this;
	}

	@Override
	public Object getCellToolTip(Component invoker, Object info, int pos) {
		return null;
	}

	/** 绘制当前列表项 */
	@Override
	public void paint(Graphics g) {
		// get the file
		Document2 file = (Document2) items.get(cellRow);
		Icon icon = null;

		// get data
		Object[] data = (Object[]) dataCache.get(file);
		String baseName, path;
		if (data != null) {
			baseName = (String) data[0];
			path = (String) data[1];
			icon = (Icon) data[2];
		} else {
			baseName = file.getTitle();
			path = file.getPath();
			// A title without a dot, or one whose only dot comes first, gets no looked-up icon and
			// falls back to the default icon in paint.
			int j = baseName.lastIndexOf('.');
			if (j > 0) {
				String suffix = baseName.substring(j + 1).toLowerCase();
				if (suffix.endsWith("eio") || suffix.endsWith("eit"))
					icon = owner.iconProvider.getControlMenuIcon();
				// Only a file that exists on disk and yields an icon fills the cache. Failures are
				// not cached, so they are retried on each new document with that suffix.
				if (icon == null && (icon = (Icon) iconCache.get(suffix)) == null)
					try {
						File sysFile = new File(path);
						if (sysFile.exists()
								&& (icon = ShellFileIcons.fileSystemView
										.getSystemIcon(sysFile)) != null)
							iconCache.put(suffix, icon);
					} catch (Throwable e) {
						// no icon when the lookup fails
					}
			}
			// cache data
			data = new Object[] { baseName, path, icon };
			// Cached even when the icon is null, so such a document keeps falling back to the
			// default icon without a new lookup.
			dataCache.put(file, data);
		}

		int aW = getWidth();
		// width of the icon column
		int icx = UIConstants.DPIAdjust(25) + LayoutMetrics.iconIndent;

		// fall back to the default file icon
		if (icon == null)
			icon = owner.menuResource.getIcon(1130);
		if (icon != null)
			EBeanUtilities.paintIcon(g, icon, 0, 0, icx, UIConstants.DPIAdjust(30));

		// name and path
		int gap = 1;
		g.setColor(Color.black);
		int h = EBeanUtilities.getFontHeight(UIConstants.FONT, 0);
		// The title sits at y 3 in bold. The path starts one font height plus gap lower.
		EBeanUtilities.paintText(g, baseName, icx, 3, titleFont, 0);
		// the path uses as many rows as fit into the cell
		EBeanUtilities
				.paintText(
						g,
						path,
						icx,
						3 + h + gap,
						UIConstants.FONT,
						aW - UIConstants.DPIAdjust(35),
						0,
						(getHeight() - 6 - gap - h)
								/ (h + gap),
						0, 0x4400);
	}

	/** 列表项的弹出菜单 */
	@Override
	public Component[] getPopupMenus(Component invoker, Object info, int pos) {
		MenuResource constructor = owner.menuResource;
		// The popup position is packed above bit 16 of the item's flags, next to 0x43.
		EMenuItem mi = EMenuItem.create(constructor
				.getMenuText(3, 0), constructor
				.getIcon(5762), null, 0x43
				| (pos << 16), 0, 0);
		// A disabled item gets no listener, so it can never reach the close branch in
		// actionPerformed.
		if (owner.getActionManager().isEnabled3(2))
			mi.addActionListener(this);
		else
			mi.setEnabled(false);

		return new Component[] { mi };
	}

	/** 是否有弹出菜单 */
	@Override
	public boolean hasPopupMenu(Component invoker, Object info, int pos) {
		return true;
	}
}
