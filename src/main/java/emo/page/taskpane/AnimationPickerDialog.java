/*
 * Shows one category of animation effects as a grouped list and passes the chosen effect back to a
 * CustomAnimationPane. The constructor copies the flat ActionCommands name tables into per-group
 * arrays using groupSizes. It then builds the list with preview, OK and Cancel controls and marks
 * disabled entries. List events carry a packed group/item index, which toFlatIndex turns back into
 * an offset into the flat table. previewItem plays that effect while it remembers the pane's
 * original selection, and applySelection restores that selection before it hands the icon, name
 * and offset to the pane.
 */
package emo.page.taskpane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPList;
import emo.ebeans.taskpane.ICellRenderer;

import app.animation.effect.names.ActionCommands;
import app.chart.style.PlaySettings;
import app.slide.view.EditMediator;
import app.slide.view.RibbonController;
import app.imagecache.DocumentModel;
import app.transition.PageRenderer;
import ui.LayoutMetrics;
import ui.dialog.LayoutConstants2;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;


public final class AnimationPickerDialog extends EDialog implements ActionListener, ICellRenderer {

	/**
	 * Dialog position shared by every instance: each constructor passes the stored value to init
	 * and keeps what init returns, so the next dialog starts from it.
	 */
	private static int lastPosition;

	/**
	 * Selects the branch taken in buildList, toFlatIndex and applySelection; values 0 to 3 are
	 * handled, any other adds no groups and makes toFlatIndex return -1.
	 */
	private int category;
	private ETPList list;
	private JScrollPane scrollPane;
	private ECheckBox previewBox;
	private ELabel renderLabel;
	private CustomAnimationPane animationPane;

	/**
	 * Per-group slices of the ActionCommands name tables; static and rewritten by loadNames on
	 * every construction, so all dialogs share the latest copy.
	 */
	public static String[] entryNames1, entryNames2, entryNames3, entryNames4;
	public static String[] exitNames1, exitNames2, exitNames3, exitNames4;
	public static String[] motionNames1, motionNames2, motionNames3, motionNames4;
	public static String[] emphasisNames1, emphasisNames2, emphasisNames3;

	/**
	 * Lengths of the ten slices in the order loadNames uses them; static and reassigned by each
	 * constructor before loadNames reads it.
	 */
	public static int[] groupSizes;
	/**
	 * Caller's map of disabled entries: the constructor copies its values into disabledIndexes,
	 * while getCellRenderer looks entries up by key.
	 */
	public Hashtable disabledItems;

	private String prefix;
	private int dialogWidth;
	private int[] disabledIndexes;
	/**
	 * itemActivated records that the list fired an action command, which stops extraAction from
	 * restoring the preview state; applying is read through getApplying.
	 */
	private boolean itemActivated, applying;
	/**
	 * Pane and mediator selections captured on the first preview and put back whenever preview
	 * ends or an effect is applied; null means no preview has run yet.
	 */
	private int[] originalSelection, originalSelectedObjects;
	private EditMediator selectionTarget;
	private boolean compact;

	public AnimationPickerDialog(Frame frame, boolean modal, String name, int index, CustomAnimationPane pane, Hashtable disables) {
		super(frame, modal);
		category = index;
		animationPane = pane;
		prefix = name;
		setTitle(prefix);

		dialogWidth = LayoutConstants2.dialogWidth;
		renderLabel = new ELabel();
		// groupSizes must be set before loadNames, which slices by it, and loadNames must run
		// before buildList, which adds the slices as groups.
		groupSizes = new int[] {19, 4, 12, 17, 9, 13, 5, 18, 30, 16 };
		loadNames();
		buildList();

		disabledItems = disables;
		// Each map value is an Integer packed list index; the values, not the keys, are copied in
		// enumeration order for the list and for isSelectable. A null map leaves disabledIndexes
		// null, so nothing is disabled.
		if (disables != null) {
			int sz = disables.size();
			Enumeration keys = disables.keys();
			disabledIndexes = new int[sz];
			int idx = 0;
			while (keys.hasMoreElements()) {
				disabledIndexes[idx++] = ((Integer) disables.get(keys.nextElement())).intValue();
			}
			list.setDisabledIndexes(disabledIndexes);
		}

		lastPosition = init(lastPosition, dialogWidth, LayoutConstants2.dialogHeight);
	}

	/**
	 * Copies consecutive runs of each flat ActionCommands table into the group arrays, with each
	 * run starting at the sum of the earlier sizes. For entranceNames the runs are 19, 4, 12 and
	 * 17 names at offsets 0, 19, 23 and 35, so that table needs at least 52 entries or the copy
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void loadNames() {
		entryNames1 = new String[groupSizes[0]];
		for (int i = 0; i < groupSizes[0]; i++) {
			entryNames1[i] = ActionCommands.entranceNames[i];
		}
		entryNames2 = new String[groupSizes[1]];
		for (int i = 0; i < groupSizes[1]; i++) {
			entryNames2[i] = ActionCommands.entranceNames[groupSizes[0] + i];
		}
		entryNames3 = new String[groupSizes[2]];
		for (int i = 0; i < groupSizes[2]; i++) {
			entryNames3[i] = ActionCommands.entranceNames[groupSizes[0] + groupSizes[1] + i];
		}
		entryNames4 = new String[groupSizes[3]];
		for (int i = 0; i < groupSizes[3]; i++) {
			entryNames4[i] = ActionCommands.entranceNames[groupSizes[0] + groupSizes[1] + groupSizes[2] + i];
		}

		// ActionCommands.emphasisNames is cut by groupSizes[4], [5], [1] and [6], that is 9, 13, 4
		// and 5 names at offsets 0, 9, 22 and 26.
		exitNames1 = new String[groupSizes[4]];
		for (int i = 0; i < groupSizes[4]; i++) {
			exitNames1[i] = ActionCommands.emphasisNames[i];
		}
		exitNames2 = new String[groupSizes[5]];
		for (int i = 0; i < groupSizes[5]; i++) {
			exitNames2[i] = ActionCommands.emphasisNames[groupSizes[4] + i];
		}
		exitNames3 = new String[groupSizes[1]];
		for (int i = 0; i < groupSizes[1]; i++) {
			exitNames3[i] = ActionCommands.emphasisNames[groupSizes[4] + groupSizes[5] + i];
		}
		exitNames4 = new String[groupSizes[6]];
		for (int i = 0; i < groupSizes[6]; i++) {
			exitNames4[i] = ActionCommands.emphasisNames[groupSizes[4] + groupSizes[5] + groupSizes[1] + i];
		}

		// ActionCommands.exitNames reuses the first four sizes, so it is split exactly like
		// entranceNames.
		motionNames1 = new String[groupSizes[0]];
		for (int i = 0; i < groupSizes[0]; i++) {
			motionNames1[i] = ActionCommands.exitNames[i];
		}
		motionNames2 = new String[groupSizes[1]];
		for (int i = 0; i < groupSizes[1]; i++) {
			motionNames2[i] = ActionCommands.exitNames[groupSizes[0] + i];
		}
		motionNames3 = new String[groupSizes[2]];
		for (int i = 0; i < groupSizes[2]; i++) {
			motionNames3[i] = ActionCommands.exitNames[groupSizes[0] + groupSizes[1] + i];
		}
		motionNames4 = new String[groupSizes[3]];
		for (int i = 0; i < groupSizes[3]; i++) {
			motionNames4[i] = ActionCommands.exitNames[groupSizes[0] + groupSizes[1] + groupSizes[2] + i];
		}

		// ActionCommands.pathNames is cut into three runs of 18, 30 and 16 names at offsets 0, 18
		// and 48.
		emphasisNames1 = new String[groupSizes[7]];
		for (int i = 0; i < groupSizes[7]; i++) {
			emphasisNames1[i] = ActionCommands.pathNames[i];
		}
		emphasisNames2 = new String[groupSizes[8]];
		for (int i = 0; i < groupSizes[8]; i++) {
			emphasisNames2[i] = ActionCommands.pathNames[groupSizes[7] + i];
		}
		emphasisNames3 = new String[groupSizes[9]];
		for (int i = 0; i < groupSizes[9]; i++) {
			emphasisNames3[i] = ActionCommands.pathNames[groupSizes[7] + groupSizes[8] + i];
		}
	}

	/**
	 * Creates the list for the current category and lays it out above a bottom row that holds the
	 * preview check box and the OK and Cancel buttons. This dialog is registered as action
	 * listener on all of them. Category 3 gets three groups titled from pathGroupTitles;
	 * categories 0 to 2 get four titled from groupTitles.
	 */
	private void buildList() {
		if (category == 3) {
			// Both branches pass half the dialog width less a DPI-scaled 50, and one more than
			// itemCount; only the first argument differs.
			list = new ETPList(3, this, (dialogWidth - UIConstants.DPIAdjust(50)) / 2, LayoutConstants2.itemHeight, LayoutConstants2.itemCount + 1, 6);
		} else {
			list = new ETPList(4, this, (dialogWidth - UIConstants.DPIAdjust(50)) / 2, LayoutConstants2.itemHeight, LayoutConstants2.itemCount + 1, 6);
		}
		switch (category) {
		case 0:
			list.addGroup(ActionCommands.groupTitles[0], entryNames1.length, entryNames1, null);
			list.addGroup(ActionCommands.groupTitles[1], entryNames2.length, entryNames2, null);
			list.addGroup(ActionCommands.groupTitles[2], entryNames3.length, entryNames3, null);
			list.addGroup(ActionCommands.groupTitles[3], entryNames4.length, entryNames4, null);
			break;
		case 1:
			list.addGroup(ActionCommands.groupTitles[0], exitNames1.length, exitNames1, null);
			list.addGroup(ActionCommands.groupTitles[1], exitNames2.length, exitNames2, null);
			list.addGroup(ActionCommands.groupTitles[2], exitNames3.length, exitNames3, null);
			list.addGroup(ActionCommands.groupTitles[3], exitNames4.length, exitNames4, null);
			break;
		case 2:
			list.addGroup(ActionCommands.groupTitles[0], motionNames1.length, motionNames1, null);
			list.addGroup(ActionCommands.groupTitles[1], motionNames2.length, motionNames2, null);
			list.addGroup(ActionCommands.groupTitles[2], motionNames3.length, motionNames3, null);
			list.addGroup(ActionCommands.groupTitles[3], motionNames4.length, motionNames4, null);
			break;
		case 3:
			list.addGroup(ActionCommands.pathGroupTitles[0], emphasisNames1.length, emphasisNames1, null);
			list.addGroup(ActionCommands.pathGroupTitles[1], emphasisNames2.length, emphasisNames2, null);
			list.addGroup(ActionCommands.pathGroupTitles[2], emphasisNames3.length, emphasisNames3, null);
			break;
		}

		scrollPane = list.getScrollPane();
		// The scroll pane spans the full dialog width and the height left after the list bottom
		// margin and one button row.
		EBeanUtilities.added(scrollPane, panel, 0, 0, dialogWidth, LayoutConstants2.dialogHeight - LayoutConstants2.listBottomMargin - LayoutMetrics.buttonRowHeight);
		list.addActionListener(this);
		addFocusListener(list);

		// The box starts from the stored preview preference, and actionPerformed writes every
		// toggle back to it.
		previewBox = new ECheckBox("\u9884\u89c8\u6548\u679c(P)", PlaySettings.isPreviewEnabled(), 'P', this);
		previewBox.added(panel, 0, LayoutConstants2.dialogHeight - LayoutMetrics.buttonRowHeight);
		previewBox.addActionListener(this);

		ok = new EButton("\u786e\u5b9a", panel, dialogWidth - LayoutMetrics.gap - LayoutMetrics.buttonStep * 2, LayoutConstants2.dialogHeight - LayoutMetrics.buttonRowHeight, this);
		ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88", panel, dialogWidth - LayoutMetrics.buttonStep, LayoutConstants2.dialogHeight - LayoutMetrics.buttonRowHeight, this);
		cancel.addActionListener(this);

		setButton(ok, cancel);
	}

	/**
	 * If preview is on and no list item was activated, puts back the pane's original selection and
	 * refreshes the editor unless it reports busy; it then drops references to the list, controls
	 * and saved selections.
	 */
	@Override
	protected void extraAction() {
		if (previewBox.isSelected() && !itemActivated) {
			PageRenderer r = animationPane.view.getChartEditor();
			animationPane.setSelected(originalSelection);

			if (r != null && !r.isBusy()) {
				r.refresh();
			}
		}
		originalSelection = null;
		list = null;
		scrollPane = null;
		previewBox = null;
		originalSelectedObjects = null;
		selectionTarget = null;
	}

	/**
	 * Dispatches on the event source. OK applies the current item, and unchecking preview undoes
	 * any preview by refreshing the editor and restoring the pane and mediator selections. A list
	 * event with an action command applies at once, while one without a command only previews, and
	 * only while preview is on. Cancel closes and refreshes the ribbon from the mediator's model
	 * and selection.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == ok) {
			applySelection();
		} else if (source == previewBox) {
			if (!previewBox.isSelected()) {
				if (animationPane.view != null) {
					PageRenderer renderer = animationPane.view.getChartEditor();
					if (renderer != null) {
						renderer.refresh();
					}
				}
				animationPane.setSelected(originalSelection);
				animationPane.resumeAnimationSet();
				if (selectionTarget != null) {
					selectionTarget.setSelectedIndexesPending(originalSelectedObjects, true);
				}
			}
			// Runs for both check and uncheck, so the stored preference always follows the box.
			PlaySettings.setPreviewEnabled(previewBox.isSelected());
		} else if (source == list) {
			if (e.getActionCommand() != null) {
				itemActivated = true;
				applySelection();
			} else {
				if (previewBox.isSelected()) {
					previewItem();
				}
			}
		} else if (source == cancel) {
			close();
			if (selectionTarget == null && animationPane.view != null) {
				selectionTarget = animationPane.view.getMediator();
			}
			if (selectionTarget != null) {
				RibbonController.updateRibbonState((DocumentModel) selectionTarget.getModel(), selectionTarget.getSelectedObjects());
			}
		}
	}

	/**
	 * Plays the highlighted effect on the pane without committing it. The first call saves the
	 * pane selection and the mediator's selected indexes, and later calls keep that first
	 * snapshot, so every restore returns to the state before any preview.
	 */
	private void previewItem() {
		if (selectionTarget == null && animationPane.view != null) {
			selectionTarget = animationPane.view.getMediator();
		}
		if (originalSelection == null) {
			originalSelection = animationPane.getSelected();
			originalSelectedObjects = selectionTarget.getSelectedIndexes();
		}
		// the list index packs the group in the high 16 bits and the item in the low 16 bits
		int index = list.getCurrentIndex();
		// Example: 0x20005 gives group 2 and item 5; the short cast sign-extends, so low bits
		// 0xFFFF give item -1, which the check below rejects.
		int group = index >> 16;
		short item = (short) index;
		int realIndex = toFlatIndex(category, group, item);
		// The editor is refreshed on every preview attempt, including ones rejected below.
		if (animationPane.view != null) {
			PageRenderer renderer = animationPane.view.getChartEditor();
			if (renderer != null) {
				renderer.refresh();
			}
		}
		// isSelectable is given the packed index, so disabled entries must be stored in that
		// packed form; the selection is set back after animationPreview so previewing leaves it
		// unchanged.
		if (realIndex != -1 && item != -1 && isSelectable(index)) {
			if (selectionTarget != null) {
				selectionTarget.setSelectedIndexesPending(originalSelectedObjects, true);
			}
			animationPane.animationPreview(category, realIndex);
			animationPane.setSelected(originalSelection);
		}
	}

	/**
	 * Turns a group and item into an offset into the category's flat ActionCommands table by
	 * adding the lengths of the earlier groups. Example: category 0, group 2, item 5 gives 19 + 4
	 * + 5 = 28. An unknown category or group returns -1, and the item itself is not range-checked.
	 */
	private int toFlatIndex(int category, int groupId, int itemIndex) {
		int realIndex = -1;
		switch (category) {
		case 0:
			if (groupId == 0) {
				realIndex = itemIndex;
			} else if (groupId == 1) {
				realIndex = entryNames1.length + itemIndex;
			} else if (groupId == 2) {
				realIndex = entryNames1.length + entryNames2.length + itemIndex;
			} else if (groupId == 3) {
				realIndex = entryNames1.length + entryNames2.length + entryNames3.length + itemIndex;
			}
			break;
		case 1:
			if (groupId == 0) {
				realIndex = itemIndex;
			} else if (groupId == 1) {
				realIndex = exitNames1.length + itemIndex;
			} else if (groupId == 2) {
				realIndex = exitNames1.length + exitNames2.length + itemIndex;
			} else if (groupId == 3) {
				realIndex = exitNames1.length + exitNames2.length + exitNames3.length + itemIndex;
			}
			break;
		case 2:
			if (groupId == 0) {
				realIndex = itemIndex;
			} else if (groupId == 1) {
				realIndex = motionNames1.length + itemIndex;
			} else if (groupId == 2) {
				realIndex = motionNames1.length + motionNames2.length + itemIndex;
			} else if (groupId == 3) {
				realIndex = motionNames1.length + motionNames2.length + motionNames3.length + itemIndex;
			}
			break;
		case 3:
			if (groupId == 0) {
				realIndex = itemIndex;
			} else if (groupId == 1) {
				realIndex = emphasisNames1.length + itemIndex;
			} else if (groupId == 2) {
				realIndex = emphasisNames1.length + emphasisNames2.length + itemIndex;
			}
			break;
		}
		return realIndex;
	}

	/**
	 * Linear search of disabledIndexes for the packed index; returns true when the array is null
	 * or holds no match.
	 */
	private boolean isSelectable(int idx) {
		boolean enabled = true;
		if (disabledIndexes != null) {
			int l = disabledIndexes.length;
			for (int i = 0; i < l; i++) {
				if (idx == disabledIndexes[i]) {
					return false;
				}
			}
		}
		return enabled;
	}

	/**
	 * Undoes any preview first, then resolves the current item. For a selectable item it closes
	 * the dialog and passes the category, icon, name, flat offset and compact flag to
	 * setStateData, ends text editing and updates the ribbon. For any other item it only closes.
	 */
	private void applySelection() {
		// applying is set back to false only after an effect has been applied.
		applying = true;
		if (previewBox.isSelected()) {
			animationPane.setSelected(originalSelection);
			animationPane.resumeAnimationSet();
			if (selectionTarget != null) {
				selectionTarget.setSelectedIndexesPending(originalSelectedObjects, true);
			}
			if (animationPane.view != null) {
				PageRenderer renderer = animationPane.view.getChartEditor();
				if (renderer != null) {
					renderer.refresh();
				}
			}
		}

		int index = list.getCurrentIndex();
		// Same unpacking as previewItem: high 16 bits are the group, the sign-extended low 16 bits
		// the item.
		int realIndex = toFlatIndex(category, index >> 16, (short) index);

		ImageIcon icon;
		String text;
		if (realIndex != -1 && isSelectable(index)) {
			icon = CustomAnimationPane.getImageIcon(category, realIndex);
			text = "";
			// Each category reads its name from the same flat table loadNames sliced for it, so
			// realIndex names the entry the list showed.
			switch (category) {
			case 0:
				text = ActionCommands.entranceNames[realIndex];
				break;
			case 1:
				text = ActionCommands.emphasisNames[realIndex];
				break;
			case 2:
				text = ActionCommands.exitNames[realIndex];
				break;
			case 3:
				text = ActionCommands.pathNames[realIndex];
				break;
			}
			// close runs before setStateData, so the pane is updated after the dialog has closed.
			close();
			animationPane.setStateData(category, icon, text, realIndex, compact);
			animationPane.stopTextEdit();
			if (selectionTarget == null && animationPane.view != null) {
				selectionTarget = animationPane.view.getMediator();
			}
			if (selectionTarget != null) {
				RibbonController.updateRibbonState((DocumentModel) selectionTarget.getModel(), selectionTarget.getSelectedObjects());
			}
			applying = false;
		} else {
			close();
		}
	}

	public boolean getApplying() {
		return applying;
	}

	/**
	 * Reuses one label for every cell. It is disabled when the disabled map has an entry keyed by
	 * the packed index, its icon comes from the flat offset, and its text is the cell value.
	 */
	@Override
	public Component getCellRenderer(Component currentComponent, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (disabledItems != null) {
			renderLabel.setEnabled(disabledItems.get(index) == null);
		}
		renderLabel.setIcon(CustomAnimationPane.getImageIcon(category, toFlatIndex(category, index >> 16, (short) index)));
		renderLabel.setText((String) value);
		return renderLabel;
	}

	@Override
	public Object getCellToolTip(Component currentComponent, Object value, int index) {
		return null;
	}

	@Override
	public boolean hasPopupMenu(Component currentComponent, Object value, int index) {
		return false;
	}

	@Override
	public Component[] getPopupMenus(Component currentComponent, Object value, int index) {
		return null;
	}

	@Override
	protected String getPrefix(Object tipContent) {
		return prefix;
	}

	/**
	 * Stored here and passed unchanged to setStateData when an effect is applied.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

}
