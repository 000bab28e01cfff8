/*
 * Task-pane panel that lists the application clipboard's items under paste and delete buttons.
 * Adding the panel refreshes the clipboard data and rebuilds the list. List clicks and the per-row
 * popup menu paste through command 0x153, or delete an entry and rebuild. Each row is painted by
 * getCellRenderer, which picks an icon by source application or data flavor and shows an image
 * cached on the clip item, or else the item's tooltip text. willBeRemoved nulls the child
 * components, and the deferred refresh checks for that.
 */
package emo.system.link;

import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.d;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;
import emo.system.AppContext2;
import emo.system.MenuResource;
import emo.system.ComponentFactory;

import app.format2.PictureObject;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ClipBoardPanel extends JPanel implements ActionListener, ICellRenderer, ITaskPanel {
	
	private ETPButton pasteButton;
	private ETPButton deleteButton;
	private ELabel hintLabel;
	private ETPList clipList;
	private JScrollPane scrollPane;
	/**
	 * Created on the first cell paint and reused for every row.
	 */
	private EListCellRenderer cellRenderer;
	
	private AppContext2 context;

	/**
	 * Null layout, so doLayout sets every child's bounds by hand.
	 */
	public ClipBoardPanel(AppContext2 context) {
		super(null);
		this.context = context;
		MenuResource resource = context.menuResource;
		String text = resource.getMenuText(496, 0);
		pasteButton = new ETPButton(text, text, resource.getIcon(0x29));
		pasteButton.setAction(resource.getAction(0x152));
		add(pasteButton);
		text = resource.getMenuText(497, 0);
		deleteButton = new ETPButton(text, text, resource.getIcon(0x28));
		deleteButton.setAction(resource.getAction(0x154));
		add(deleteButton);
		hintLabel = new ELabel("单击要粘贴的项目:");
		add(hintLabel);
		// Rows are 58 pixels scaled for DPI. The panel serves as the list's cell renderer and
		// action listener.
		clipList = new ETPList(1, this, 0, UIConstants.DPIAdjust(58), 0, 0x622);
		clipList.addActionListener(this);
		add(scrollPane = clipList.getScrollPane());
	}
	
	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Reserves room for the button row, the hint label and one list row: three gaps, two text
	 * lines and one row plus 2. The low 16 bits of getPreferredInfo are used as button widths,
	 * here and in doLayout. When both widths plus four gaps exceed preHeight, a line and a gap are
	 * added for stacked buttons. With unit DPI scaling and lineHeight 20, this gives 15 + 40 + 58
	 * + 2 = 115, or 140 when stacked.
	 */
	@Override
	public int getMinHeight(int preHeight) {
		int space = UIConstants.DPIAdjust(5);
		int rowHeight = UIConstants.DPIAdjust(58);
		int minHeight = space * 3 + LayoutMetrics.lineHeight*2 + rowHeight+2;
		if ((short) pasteButton.getPreferredInfo() + (short) deleteButton.getPreferredInfo() + space * 4 > preHeight) {
			minHeight += LayoutMetrics.lineHeight + space;
		}
		return minHeight;
	}

	/**
	 * After clearing, the children are set to null. removeItem and its deferred refresh test
	 * clipList for null, so they do nothing from then on.
	 */
	@Override
	public void willBeRemoved() {
		EBeanUtilities.clearComponent(this);
		deleteButton = null;
		pasteButton = null;
		hintLabel = null;
		clipList = null;
		scrollPane = null;
		cellRenderer = null;
	}

	/**
	 * The clipboard data is refreshed first, so the rebuilt list shows the current contents.
	 */
	@Override
	public void hasBeenAdded() {
		context.getClipBoard().refreshDataBeforeShowPanel();
		refreshClipList();
	}

	/**
	 * Flag 0x4002 rebuilds the list. Flag 0x4003 with the list as arg returns the hint text. Every
	 * other case returns null.
	 */
	@Override
	public Object checkInfo(int flag, Object arg) {
		if (flag == 0x4002) {
			refreshClipList();
		} else if (flag == 0x4003) {
			if (arg == clipList) {
				return "单击要粘贴的项目:";
			}
		}
		return null;
	}

	/**
	 * Places children from top to bottom with a gap of space between them: paste button, delete
	 * button beside it or on the next line, hint label, then the list filling the remaining
	 * height.
	 */
	@Override
	public void doLayout() {
		int space = UIConstants.DPIAdjust(5);
		int rowHeight = UIConstants.DPIAdjust(58);
		int internalWidth = getWidth() - space * 2;
		short pasteButoonWidth = (short) pasteButton.getPreferredInfo();
		int y = space;
		EBeanUtilities.setBounds(pasteButton, this, space, y, pasteButoonWidth, LayoutMetrics.lineHeight);
		short deleteButtonWidth = (short) deleteButton.getPreferredInfo();
		int length = pasteButoonWidth + deleteButtonWidth + space * 2;
		// At unit scale with a width of 200, internalWidth is 190. Buttons of 90 and 80 give a
		// length of 180, so delete sits at x 105 on the same row. A 100-wide delete button gives a
		// length of 200, so it moves to x 5 one line down.
		int x = length > internalWidth ? space : (pasteButoonWidth + space * 3);
		if (length > internalWidth) {
			y += LayoutMetrics.lineHeight + space;
		}
		EBeanUtilities.setBounds(deleteButton, this, x, y, deleteButtonWidth, LayoutMetrics.lineHeight);
		y += LayoutMetrics.lineHeight + space;
		EBeanUtilities.setBounds(hintLabel, this, space, y, 0, LayoutMetrics.lineHeight);
		y += LayoutMetrics.lineHeight;
		int listHeight = getHeight() - y - space;
		// A list taller than one and a half rows but shorter than two rows is cut to one and a
		// half rows plus 2. At unit scale, heights 90 to 117 become 89.
		if (listHeight > (rowHeight * 3) / 2 + 2 && listHeight < rowHeight * 2 + 2) {
			listHeight = (rowHeight * 3) / 2 + 2;
		}
		EBeanUtilities.setBounds(scrollPane, this, space, y, internalWidth, listHeight);
	}
	
	/**
	 * Re-initialises the clipboard, then sets the list's single group. An empty clipboard passes
	 * the empty message instead of a count and makes the list unfocusable. Otherwise the selection
	 * is cleared and the item count is applied.
	 */
	private void refreshClipList() {
		context.getClipBoard().init(context);
		int amount = context.getClipBoard().getClipAmount();
		clipList.setFocusable(amount > 0);
		if (amount == 0) {
			clipList.modifyGroup(0, "剪贴板为空。", -1, null, null);
		} else {
			clipList.setCurrentIndex(-1);
			clipList.modifyGroup(0, null, amount, null, null);
		}
	}

	/**
	 * Called as the clipboard takes an item off its list (null when it drops its pending item or
	 * clears the list). A panel that is shown rebuilds its list after the change, later on the
	 * event thread or, with later false, at once; one that is not shown rebuilds when it is added.
	 */
	public void removeItem(boolean later, ClipItem item) {
		if (clipList == null || !isShowing()) {
			return;
		}
		if (later) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Rechecked because the panel may be removed before this queued refresh runs.
					if (clipList != null) {
						refreshClipList();
					}
				}
			});
		} else {
			refreshClipList();
		}
	}

	/**
	 * A click on the list pastes the current row through command 0x153, if that command is
	 * enabled. A menu item carries the row in its order bits from 8 up and the action in the low
	 * byte: 0 pastes, and any other value deletes and rebuilds. For example, order 0x0301 deletes
	 * row 3.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == clipList) {
			if (context.getActionManager().isEnabled3(0x153)) {
				context.getCommands().perform(1, 0x153, -1, null, clipList
						.getCurrentIndex(), 0);
			}
		} else if (source instanceof EMenuItem) {
			int order = ((EMenuItem) source).order;
			int index = order >> 8;
			if ((byte) order == 0) {
				context.getCommands().perform(1, 0x153, -1, null, index, 0);
				EShortcut.checkObject(this, 23, null);
			} else {
				context.getClipBoard().deleteClip(context, index);
				refreshClipList();
			}
		}
	}
	
	/**
	 * 剪贴板面板列表项的绘制
	 */
	@Override
	public Component getCellRenderer(Component c, Object obj, int row, boolean selected, boolean hasFocus) {
		if (cellRenderer == null) {
			cellRenderer = new EListCellRenderer();
		}
		IClipBoard clipBoard = context.getClipBoard();
		ClipItem clipItem = clipBoard.getClipItem(context, row);
		// A missing item gives -1. That value takes the built-in branch below but matches no icon.
		int sourceType = (clipItem != null) ? clipItem.getSourceApplicationType() : -1;
		Icon icon = null;
		// Types 0 to 2 use built-in icons, taken from the alternative set when useAltIcons is on.
		// Higher types ask the plugin for property 22.
		if (sourceType < 3) {
			int id = 0;
			if (sourceType == 0) {
				id = context.useAltIcons ? 0x11f9 : 0x1d3;
			} else if (sourceType == 1) {
				id = context.useAltIcons ? 0x11f8 : 0x1d7;
			} else if (sourceType == 2) {
				id = context.useAltIcons ? 0x11fa : 0x1ce;
			}
			if (id > 0) {
				icon = context.menuResource.getIcon(id);
			}
		} else {
			icon = (Icon) ComponentFactory.getPluginProperty(null,sourceType, 22, context.menuResource);
		}
		// Without a source icon, the flavor decides in the order HTML, image, text. An item with
		// none of these gets no icon.
		if (icon == null && clipItem != null) {
			if (clipItem.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR)
					|| clipItem.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR_LINUX)) {//如果是HTML的话
				icon = context.menuResource.getIcon(6661);
			} else if (clipItem.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)
					|| clipItem.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR) 
					|| clipItem.isDataFlavorSupported(ClipItem.PNG_DATAFLAVOR)) {//如果是图片的话
				icon = context.menuResource.getIcon(6659);
			} else if (clipItem.isDataFlavorSupported(ClipItem.TEXT_DATAFLAVOR)//如果是文本的话
					|| clipItem.isDataFlavorSupported(ClipItem.STRINGREADER_FLAVOR)) {
				icon = context.menuResource.getIcon(6660);
			}
		}
		cellRenderer.setIcon(icon);
		String picPath = null;
		BufferedImage bufferedImage = null;
		// Probing runs while imageinfos is null. Once a path is found, the result is stored on the
		// item, so later paints reuse it.
		if (clipItem != null && clipItem.imageinfos == null && clipItem.canShowImageOnPanel()) {
			Object imageData = null;
			// Flavors are tried in the order plain image, PNG, BMP. The data may be a path string,
			// a File or a BufferedImage; other types are ignored.
			if (clipItem.isDataFlavorSupported(ClipItem.IMAGE_DATAFLAVOR)) {
				imageData = clipItem.getInnerData(ClipItem.IMAGE_DATAFLAVOR);
			} else if (clipItem.isDataFlavorSupported(ClipItem.PNG_DATAFLAVOR)) {
				imageData = clipItem.getInnerData(ClipItem.PNG_DATAFLAVOR);
			} else if (clipItem.isDataFlavorSupported(ClipItem.BMP_DATAFLAVOR)) {
				imageData = clipItem.getInnerData(ClipItem.BMP_DATAFLAVOR);
			}
			if (imageData != null) {
				if (imageData instanceof String) {
					picPath = (String) imageData;
				} else if (imageData instanceof File) {
					picPath = ((File) imageData).getAbsolutePath();
				} else if (imageData instanceof BufferedImage) {
					bufferedImage = (BufferedImage) imageData;
				}
			}
			if (picPath != null) {
				ImageInfo imageInfo = CachedImageLoader.getService();
				// canLoad fills this array. The array starts zeroed, so when canLoad is not
				// called, the first entry stays 0 and the item is marked unusable.
				int[] data = new int[7];
				// The image is cached natively only when the default loader is a
				// d and the read succeeds.
				if (imageInfo != null && imageInfo instanceof d && imageInfo.canLoad(picPath, data)) {
					ENativeMethods.cacheImage(picPath, data);
				}
				// A first entry of 0, -1 or -2 stores an empty array, which marks the image as
				// unusable and stops any new probe.
				if (data[0] == 0 || data[0] == -1 || data[0] == -2) {
					clipItem.imageinfos = new Object[0];
				} else {
					// Stores the path, the load data and the item's hash code, the array form the
					// renderer takes for images.
					clipItem.imageinfos = new Object[3];
					clipItem.imageinfos[0] = picPath;
					clipItem.imageinfos[1] = data;
					clipItem.imageinfos[2] = clipItem.hashCode();
				}
			}
		}
		if (clipItem != null && clipItem.imageinfos != null && clipItem.imageinfos.length > 0) {//如果是图片
			cellRenderer.getListCellRendererComponent(null, clipItem.imageinfos, row, selected, hasFocus);
		} else if (bufferedImage != null) {
			// A BufferedImage is drawn with the item's hash code and is not cached, so it is
			// fetched again on each paint.
			cellRenderer.getListCellRendererComponent(null, new Object[] { bufferedImage, clipItem.hashCode() }, row,
					selected, hasFocus);
		} else {
			// Otherwise the row shows the tooltip, trimmed, with tabs turned into spaces.
			String toolTip = (clipItem != null) ? clipItem.getTooltip() : null;
			if (toolTip != null) {
				toolTip = toolTip.trim();
			}
			boolean hasContent = false;
			if (toolTip != null && toolTip.length() > 0) {
				int len = toolTip.length();
				// hasContent becomes true when any character is above a space.
				while (--len >= 0) {
					if (toolTip.charAt(len) > (char) 32) {
						hasContent = true;
						break;
					}
				}
				if (hasContent) {
					toolTip = toolTip.replace('\t', ' ');
				}
			}
			// With no usable text, an HTML item tries the first picture in its HTML.
			// pasteWithHtml(true) is set only while the item and its picture are fetched. A usable
			// picture is drawn and returned at once; otherwise the no-preview text is shown.
			if (!hasContent) {
				toolTip = "(无法预览)";
				if (clipItem != null && (clipItem.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR)
						|| clipItem.isDataFlavorSupported(ClipItem.HTML_DATAFLAVOR_LINUX))) {
					clipBoard.pasteWithHtml(true);
					ClipItem firstItem = context.getClipBoard().getClipItem(context, row, true);
					PictureObject picureObject = firstItem.getFirstPictureForHtml();
					clipBoard.pasteWithHtml(false);
					if (picureObject != null) {
						picPath = picureObject.resolveImagePath();
						if (picPath != null) {
							ImageInfo imageInfo = CachedImageLoader.getService();
							int[] data = new int[7];
							if (imageInfo != null && imageInfo instanceof d && imageInfo.canLoad(picPath, data)) {
								ENativeMethods.cacheImage(picPath, data);
							}
							// Same probe-and-cache rule as for image items, stored on the item
							// fetched in HTML mode.
							if (data[0] == 0 || data[0] == -1 || data[0] == -2) {
								firstItem.imageinfos = new Object[0];
							} else {
								firstItem.imageinfos = new Object[3];
								firstItem.imageinfos[0] = picPath;
								firstItem.imageinfos[1] = data;
								firstItem.imageinfos[2] = firstItem.hashCode();
							}
						}
						if (firstItem.imageinfos != null && firstItem.imageinfos.length > 0) {
							cellRenderer.getListCellRendererComponent(null, firstItem.imageinfos, row, selected, hasFocus);
							return cellRenderer;
						}
					}
				}
			}
			cellRenderer.getListCellRendererComponent(null, toolTip, row, selected, hasFocus);
		}
		return cellRenderer;
	}
	
	@Override
	public Object getCellToolTip(Component c, Object obj, int row) {
		// Rows have no separate tooltip.
		return null;
	}
	
	/**
	 * 剪贴板面板弹出菜单
	 */
	@Override
	public Component[] getPopupMenus(Component c, Object obj, int row) {
		// Builds a paste item and a remove item for the row, with the row packed from bit 16 of
		// each order argument. Paste is disabled when action 339 (0x153, the command a list click
		// checks) is off, or when getView returns a view of type 0x41 for the row's item. The
		// remove item always listens.
		MenuResource resource = context.menuResource;
		EMenuItem pasteMenuItem = EMenuItem.create(resource.getMenuText(25, 0),
				resource.getIcon(0x1b6), null, 0x50 | row << 16, 0, 0);
		if (!context.getActionManager().isEnabled3(339)
				|| context.getView(0x41, context.getClipBoard().getClipItem(context, row, false)) != null) {
			pasteMenuItem.setEnabled(false);
		} else {
			pasteMenuItem.addActionListener(this);
		}
		EMenuItem removeMenuItem = EMenuItem.create(resource.getMenuText(45, 1),
				resource.getIcon(0x261), null, 0x144 | row << 16, 0, 0);
		removeMenuItem.addActionListener(this);
		return new Component[] { pasteMenuItem, removeMenuItem };
	}
	
	@Override
	public boolean hasPopupMenu(Component c, Object obj, int row) {
		// Every row, including an empty list's message row, offers the popup.
		return true;
	}
	
}
