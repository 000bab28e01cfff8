/*
 * Builds the transition-effect submenu from the slides or shapes selected in the active slide
 * editor, and applies the subtype the user picks. The constructor captures the selection according
 * to the document's view mode; refresh must then be called to fill the menu. rebuild compares
 * transition type and subtype index across the selection and calls either showPopup with that
 * type's subtype labels or showEmptyMessage for a disabled placeholder. showPopup wraps each label
 * in an item, sizes the popup, and adds it to the supplied menu. actionPerformed then applies the
 * chosen index and may start a preview.
 */
package app.animation.effect;

import app.chart.style.PlaySettings;
import app.constants.CellStyle;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.view.SlideEditorPanel;
import app.slideshow.strings.TransitionLabels;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.data.PopupList;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>Title: 换片</p>
 * <p>Description: 换片菜单</p>
 */
public class SelectionMenu implements ActionListener, CellStyle {
	private AppContext2 context;
	private DocumentModel doc;
	private SlideEditorPanel controller;
	/**
	 * Selection captured once at construction; null or empty makes rebuild show only the disabled
	 * placeholder.
	 */
	private SheetModel[] selectedItems;
	public static final int DEFAULT_WIDTH = UIConstants.DPIAdjust(115);
	/**
	 * DPI-scaled lower bounds for the popup's preferred size; showPopup takes the larger of these
	 * and the measured item size.
	 */
	public static final int MIN_WIDTH = UIConstants.DPIAdjust(140);
	public static final int MIN_HEIGHT = UIConstants.DPIAdjust(40);

	private EMenu menu;
	protected int iconCount;
	protected Color[] colors;
	protected String[] labels;
	/**
	 * Indexed by transition type like TransitionLabels.SUBTYPE_NAMES; showPopup reads one id per
	 * subtype label, so a row needs at least as many ids as that type's label row.
	 */
	private static final int[][] ICON_IDS = new int[][] { { 5550 }, { 5567, 5568 }, { 5570, 5571 },
			{ 5573, 5574, 5575, 5576 }, { 5609, 5610, 5611, 5612, 5586, 5587, 5588, 5589 }, { 5582, 5583, 5584, 5585 },
			{ 6694, 6707, 6708, 6709 }, { 5578, 5577 }, { 5579, 5580, 5581, 5553, 5554 },
			{ 5590, 5591, 5592, 5593, 5594, 5595, 5596, 5602 }, { 5559, 5561, 5560, 5562, 5563, 5564, 5565, 5566 },
			null, { 5567 }, { 5555, 5556 }, { 5552, 5551 }, { 6710, 6711, 5603 }, { 5604, 5605, 5606, 5607, 5608 },
			{ 5557, 5558 }, { 5554, 5553, 5572 }, { 5613 }, };
	/**
	 * Icon for the single placeholder item.
	 */
	private static final int[] DEFAULT_IDS = new int[] { 6524 };

	/**
	 * 初始化换片效果菜单
	 */
	public SelectionMenu(AppContext2 context, EMenu menu) {
		this.context = context;
		this.menu = menu;

		// With no active view, every field stays null and rebuild falls through to the empty
		// message.
		this.controller = (SlideEditorPanel) context.getActiveView();

		if (this.controller != null) {
			this.doc = controller.getDocument();
			// The view mode decides which editor's selection counts; modes not listed leave
			// selectedItems null.
			switch (doc.getViewMode()) {
			case 0:
				// An existing shape selection holding zero objects means nothing is selected; if
				// the editor or selection is missing, the document's selection is used instead.
				if (controller.getSlideEditor() != null && controller.getSlideEditor().getShapeSelection() != null
						&& controller.getSlideEditor().getShapeSelection().getSelectedObjects() != null
						&& controller.getSlideEditor().getShapeSelection().getSelectedObjects().length <= 0) {
					selectedItems = null;
					// 如果选择shape状态，并且没有选择shape，换片效果菜单为空
				} else {
					selectedItems = doc.getSelectedShapes();
				}
				break;
			case 3:
			{
				if (doc != null) {
					if (controller.getTextPanel() != null
							&& (controller.getTextPanel().getSelection() == null
									|| controller.getTextPanel().getSelection().length == 0)) {
						selectedItems = null;
					} else {
						selectedItems = doc.getSelectedShapes();
					}
				}
			}
				break;
			case 5:
				// Only a note selection that exists but has null or empty objects clears the list;
				// a missing editor or missing selection falls back to the document's selection.
				if (controller.getNotesTextEditor() == null || controller.getNotesTextEditor().getNoteSelection() == null
						|| (controller.getNotesTextEditor().getNoteSelection().getSelectedObjects() != null
								&& controller.getNotesTextEditor().getNoteSelection().getSelectedObjects().length >= 1)) {
					selectedItems = doc.getSelectedShapes();
				} else {
					selectedItems = null;
				}
				break;
			// This mode always gets the placeholder.
			case 9:
				selectedItems = null;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		rebuild();
	}

	/**
	 * 建立
	 */
	private void rebuild() {
		// 判断换片是否可用
		if (selectedItems != null && selectedItems.length > 0) {
			// Example: three slides with types 4,4,4 and indices 2,2,0; the loop hits the index
			// mismatch at i=2, so type 4's labels appear with no item checked (-1).
			int selectedType = selectedItems[0].getTransition();
			int selectedIndex = selectedItems[0].getTransitionIndex();
			boolean sameIndex = true;
			boolean sameType = true;
			if (selectedItems.length != 1) {
				for (int i = 1, size = selectedItems.length; i < size; i++) {
					// Type is checked before index, so a type mismatch breaks with sameIndex still
					// true and ends in the empty message.
					if (selectedItems[i].getTransition() != selectedType) {
						sameType = false;
						break;
					}
					if (selectedItems[i].getTransitionIndex() != selectedIndex) {
						sameIndex = false;
						break;
					}
				}
				if (sameIndex && sameType) {
					showPopup(1, TransitionLabels.SUBTYPE_NAMES[selectedType], null, selectedIndex,
							ICON_IDS[selectedType]);
				} else if (sameType && !sameIndex) {
					showPopup(1, TransitionLabels.SUBTYPE_NAMES[selectedType], null, -1, ICON_IDS[selectedType]);
				} else {
					showEmptyMessage();
				}
			} else {
				showPopup(1, TransitionLabels.SUBTYPE_NAMES[selectedType], null, selectedIndex,
						ICON_IDS[selectedType]);
			}
		} else {
			showEmptyMessage();
		}
	}

	/**
	 * 返回菜单的命令
	 */
	public void actionPerformed(ActionEvent p0) {
		// 将特效设置为选择的类型
		Object source = p0.getSource();
		if (source instanceof EMenuItem) {
			// get index
			int index = ((EMenuItem) source).order;
			// check to see if it's new, otherwise, do nothing
			if (controller != null) {
				// Property -237 is applied only when the chosen index differs from the first
				// item's, so picking the current subtype changes nothing.
				if (selectedItems[0].getTransitionIndex() != index) {
					controller.getInputHandler().applyPropertyToSelection(-237, index);
				}
				// Preview runs only when enabled in settings, the transition type is above 0 and
				// an index was chosen.
				if (PlaySettings.isPreviewEnabled() && selectedItems != null
						&& selectedItems[0].getTransition() > 0 && index >= 0) {
					controller.getCommandHandler().startPreview(5);
				}
			}
		}
	}

	/**
	 * 显示空的菜单项
	 */
	public void showEmptyMessage() {
		// One label with type -1, which disables the action so the item cannot be chosen.
		String[] labels = new String[1];
		labels[0] = AttrOps.labels[5];
		showPopup(-1, labels, null, -1, DEFAULT_IDS);
	}

	/**
	 * 显示换片效果菜单
	 */
	private void showPopup(int type, String menuLabels[], String errMsg, int selectedIndex, int ballIDs[]) {
		// A single label equal to type 0's first subtype name means there is nothing to pick, so
		// the placeholder is shown instead.
		if (menuLabels != null && menuLabels.length == 1 && menuLabels[0].equals(TransitionLabels.SUBTYPE_NAMES[0][0])) {
			showEmptyMessage();
			return;
		}

		final int count = menuLabels.length;
		Object item = null;
		// Slots 0 and 1 are reserved for header entries filled later by modify (30 and the
		// action); labels start at slot 2, hence the i-2 offsets.
		Object children[] = new Object[count + 2];
		Object popobj = null;
		MenuDataBuilder menudata = null;
		MenuGroup group = null;
		boolean isSelect = false;
		int width = 0;
		int height = 0;

		children[1] = 0;
		for (int i = 2; i < count + 2; i++) {
			if (selectedIndex == i - 2) {
				isSelect = true;
			}
			item = new TextIconItem(context, menuLabels[i - 2], (i - 2), type, ballIDs[i - 2], isSelect);
			item = new Object[] { item, "" };
			children[i] = item;
			isSelect = false;
			// 取所有菜单项中最大的宽高
			int itemWidth = ((TextIconItem) (((Object[]) item)[0])).getIconWidth()
					+ (EBeanUtilities.getTextWidth(menuLabels[i - 2], UIConstants.FONT, 0, 0) )
					+ LayoutMetrics.horizontalPadding;
			// Width is icon width plus text width plus horizontal padding; the widest item sets
			// the popup width.
			if (itemWidth > width) {
				width = itemWidth;
			}

			// The font is the same for every item, so each item yields the same height.
			int itemHeight = EBeanUtilities.getFontHeight(UIConstants.FONT, 0) + LayoutMetrics.verticalPadding;
			if (itemHeight > height) {
				height = itemHeight;
			}
		}

		EAction action = new EAction();
		// Both branches reset the selected index to -1; only the enabled state differs.
		if (type == -1) {
			action.setEnabled(false);
			action.setSelectedIndex(-1);
		} else {
			action.setEnabled(true);
			action.setSelectedIndex(-1);
		}

		menudata = MenuDataBuilder.newMenuData(-1, -1, 32768, null, 0, 0, children);
		menudata.modify(0, Integer.valueOf(30), (char) 1);
		menudata.modify(1, action, (char) 0);
		// Each dimension is raised to its minimum when the measured value is smaller.
		menudata.setPreferredSize2(new Dimension(width < MIN_WIDTH ? MIN_WIDTH : width, height < MIN_HEIGHT
				? MIN_HEIGHT : height));

		// This object is handed to the group as its listener, so choices reach actionPerformed.
		group = new MenuGroup(errMsg, menudata, this);

		if (popobj == null) {
			popobj = new PopupList(menudata, 0);
		}

		((PopupList) popobj).add(group);
		((EMenu) menu).add((PopupList) popobj);
	}
}
