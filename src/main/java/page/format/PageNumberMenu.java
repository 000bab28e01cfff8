/*
 * Builds the page-number alignment part of a menu: two named groups of five icon-and-text buttons
 * (left, center, right, inside, outside) in one MenuPanel, then a separator and a close item. Each
 * group draws its icons from its own id array, picked by the button's position. Choosing a button
 * clears the menu path and applies that button's index as an alignment to the active editor.
 */
package page.format;

import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuGroup;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.cover.MenuDataBuilder;
import app.cover.MenuPanel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.ui.menu2.InsertMenuHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PageNumberMenu implements ActionListener {
	private EMenu menu;
	private AppContext2 host;
	private String firstGroupName;
	private String secondGroupName;
	/**
	 * Icon ids by button position; refreshIcons indexes these arrays with the same position as the
	 * group element being updated.
	 */
	private int[] firstIconCodes = { 8233, 8234, 8235, 8236, 8237 };
	private int[] secondIconCodes = { 8238, 8239, 8240, 8241, 8242 };
	/**
	 * One button per name in each group, in the same order as both icon arrays.
	 */
	private String[] alignNames = new String[] { "左侧","居中","右侧","内侧","外侧"};
	protected static final int iconWidth = UIConstants.DPIAdjust(80);
	protected static final int iconHeight = UIConstants.DPIAdjust(100);

	public PageNumberMenu(AppContext2 host,EMenu menu) {
		this.menu=menu;
		this.host = host;
	}

	/**
	 * Builds the two groups first, then adds the close item with text 8613 and action 93.
	 */
	public void addMenuItems(){
		TextEditor comp = EditorHelper.getActiveEditor(host);
		buildGroups(comp);
		menu.addSeparator();
		EMenuItem closeItem = EMenuItem.create(host.menuResource.getMenuText(8613, 0), ImageLoader.getIcon(232),null, 85, 0, 0);
		closeItem.addActionListener(host.menuResource.getAction(93));
		menu.add(closeItem);
	}

	private void buildGroups(TextEditor comp) {
		int systemId = 5;
		String groupName = null;

		MenuPanel root = null;

		Object[] buttons = buildAlignData();
		int buttonsNum = buttons.length;
		// Slot 1 holds the system id and slots 2 onward the buttons; slot 0 stays null, and the
		// same array is refilled for the second group.
		Object[] elements = new Object[buttonsNum + 2];
		MenuGroup[] groups = new MenuGroup[2];
		for (int i = 0; i < 2; i++) {
			elements[1] = systemId;
			// Action ids are the base plus the slot: the first group uses 101..105, the second
			// 201..205.
			int initialActionId = i==0?99:199;
			for (int j = 2; j < buttonsNum + 2; j++) {
				Object[] trInfo = (Object[]) buttons[j - 2];
				IconTextButton button = new IconTextButton(host, trInfo,initialActionId+j);
				elements[j] = new Object[] { button, ""};
			}
			EAction action = new EAction();
			action.setEnabled(comp != null);
			MenuDataBuilder layout = MenuDataBuilder.create(-1, -1,
					32768, null, 0, 0, elements);
			layout.setItemSize(new Dimension(iconWidth, iconHeight));

			firstGroupName = host.menuResource
					.getMenuText(8601, 0);
			secondGroupName = host.menuResource.getMenuText(8607, 0);
			if (i == 0) {
				groupName = firstGroupName;
	
			} else if (i == 1) {
				groupName = secondGroupName;
			}
			groups[i] = new MenuGroup(groupName, layout, this);

			// Only the first group's layout creates the panel; both groups are added to it.
			if (root == null) {
				root = new MenuPanel(layout, 0);
			}
			root.add(groups[i]);
			// Relies on firstGroupName and secondGroupName being set just above, since
			// refreshIcons picks the icon set by comparing names.
			refreshIcons(groups[i], host,groupName);
		}
		menu.add(root);
	}

	private Object[] buildAlignData() {
		Object[] data = new Object[alignNames.length];
		for (int i = 0; i < alignNames.length; i++) {
			String name = alignNames[i];
			Object[] tInfo = { name };
			data[i] = tInfo;
		}
		return data;
	}

	/**
	 * Skips null elements and those whose icon is not an IconTextButton; if both group names are
	 * equal, the first icon set is used.
	 */
	public void refreshIcons(MenuGroup group, AppContext2 actionContext,String groupName) {
		ImageIcon icon = null;
		Object[] items = group.getElements();
		if (items == null) {
			return;
		}
		int length = items.length;
		IconTextButton p = null;
		Object item = null;
		for (int i = 0; i < length; i++) {
			if (items[i] == null) {
				continue;
			}
			item = items[i];
			p = null;
			EMenuItem menuItem = (EMenuItem) item;
			Icon t = menuItem.getIcon();
			if (t instanceof IconTextButton) {
				p = (IconTextButton) t;
				if(groupName.equals(firstGroupName)){
					icon = ImageLoader.getIcon(firstIconCodes[i]);
				}else if(groupName.equals(secondGroupName)){
					icon = ImageLoader.getIcon(secondIconCodes[i]);
				}

				p.setIcon(icon);
				p.repaint();
				menuItem.repaint();
			}
		}
		group.repaint();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object object = evt.getSource();
		if (object instanceof EMenuItem) {
			EMenuItem item = (EMenuItem) object;
			Icon tIc = item.getIcon();
			IconTextButton pIc = null;
			if (tIc != null && tIc instanceof IconTextButton) {
				pIc = (IconTextButton) tIc;
			}
			EMenuSelectionManager.clearPath();
			TextEditor comp = EditorHelper.getActiveEditor(host);
			// The clicked button's index selects the alignment applied to the editor.
			InsertMenuHandler.applyAlignment(comp, pIc.getIndex());
		}
	}

	/**
	 * Hides the popup and drops both references; the instance should not be used afterwards.
	 */
	public void release() {
		if (menu != null) {
			menu.setPopupMenuVisible(false);
			menu = null;
		}
		host = null;
	}

}
