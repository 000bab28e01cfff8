/*
 * Shows a dialog where the user picks a layout style from a grid of thumbnails and applies it on
 * OK. The constructor records the starting group and item, then buildLayout fills the scrollable
 * grid through buildDefaultGroup and builds a preview of selectedThumb plus OK and Cancel buttons;
 * buildThumbnails can later rebuild the grid for one category, or for all of them under headings.
 * selectedThumb, currentGroup/currentItem and thumbGroups are shared by the preview, by keyboard
 * navigation through findNeighbor, and by actionPerformed. actionPerformed picks one of three
 * CommandRunner calls from shapeMode and originalIndex. close nulls the shared references, so no
 * other method should run after it.
 */
package app.comment2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.constants.labels.LabelConstants;
import app.layout4.CommandRunner;
import app.shape.JalsaLioShape;
import app.jalsalio.style.JalsaLioTextBuilder;
import constants.ConstantTable;
import constants.GridPositions;
import ui.LayoutMetrics;
import ui.layout.metrics.s.DialogMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A dialog for selecting a JalsaLio layout style.
 * Displays a grid of layout thumbnails organized by category,
 * with a preview panel showing the selected layout.
 */
public class JalsaLioChooser extends EDialog implements ActionListener, EButtonGroupListener {

	/**
	 * Number of thumbnails per grid row; each layout loop wraps the column after every multiple of
	 * it, and findNeighbor derives column and row steps from it.
	 */
	private static final int THUMB_COLUMNS = 4;
	/**
	 * Category passed to getEntries and getEntryKey to fill the default, ungrouped thumbnail list.
	 */
	private static final int ALL_CATEGORIES = 8;

	AppContext2 host;
	/**
	 * Holds whatever init returns; the constructor passes in the current value and stores the
	 * result.
	 */
	private int initState;
	JalsaLioChooser self = this;

	private EButtonGroup buttonGroup;
	private EPanel toolPanel;
	private EPanel thumbPanel;
	private EPanel previewPanel;

	GroupButton currentButton;
	/**
	 * Thumbnail currently highlighted; the preview, the OK action and arrow-key navigation all
	 * read it, and the grid builders replace it when an entry matches the recorded selection.
	 */
	LayoutThumb selectedThumb;
	LayoutThumb pendingThumb;
	/**
	 * Logical keyboard focus that processKey moves on Tab and inspects on arrow keys; it may hold
	 * a thumbnail or one of the buttons.
	 */
	Component focusedComponent;

	private ELabel previewLabel;
	private ELabel descLabel;
	private ETextArea descArea;
	JScrollPane scrollPane;

	/**
	 * First element of the layout given to the constructor, or -1 when none was given;
	 * actionPerformed uses -1 to choose applying to the selected object.
	 */
	int originalIndex;
	/**
	 * Recorded selection: the group as getValue reports it (1-based) and the item as getOrder
	 * reports it (0-based, matched against loop counter i minus one).
	 */
	int currentGroup;
	int currentItem;
	boolean shapeMode;
	/**
	 * Tab cycle fixed at build time as the initial thumbnail, OK, then Cancel.
	 */
	ArrayList focusOrder;
	private ArrayList groupButtons;
	/**
	 * One ArrayList of LayoutThumb per category currently shown, each in grid order; findNeighbor
	 * indexes it, and a size of one means the flat default view or a single category.
	 */
	private ArrayList thumbGroups;

	Color highlightColor = new Color(0xff, 0xe3, 0x73);
	Color borderColor = new Color(0xc2, 0x8a, 0x30);

	public JalsaLioChooser(Frame owner, boolean modal, AppContext2 app,
	                    int[] selectedLayout, boolean forShape) {
		super(owner, modal);
		this.setTitle("\u9009\u62e9\u667a\u80fd\u56fe\u5f62");

		host = app;
		shapeMode = forShape;
		// Without a given layout, group 1 item 0 is recorded and originalIndex becomes -1.
		currentGroup = selectedLayout != null ? selectedLayout[0] : 1;
		originalIndex = selectedLayout != null ? selectedLayout[0] : -1;
		currentItem = selectedLayout != null ? selectedLayout[1] : 0;

		buildLayout();

		initState = init(initState, DialogMetrics.DIALOG_1, DialogMetrics.DIALOG_2);
	}

	/**
	 * Build the dialog layout: left scrollable list + right preview panel.
	 */
	void buildLayout() {
		panel.setOpaque(false);

		// Left panel: scrollable thumbnail grid
		thumbPanel = new EPanel((java.awt.LayoutManager) null);
		// thumbPanel has a null layout, so each child is placed by explicit coordinates and the
		// builders set its preferred size by hand.
		scrollPane = EBeanUtilities.getPane(thumbPanel, 48);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(DialogMetrics.DIALOG_12);
		EBeanUtilities.added(scrollPane, panel, 0, 0, DialogMetrics.DIALOG_9, DialogMetrics.DIALOG_10);

		// Fills the grid and sets selectedThumb when an entry matches the recorded group and item;
		// the preview lines below read selectedThumb.
		buildDefaultGroup();

		// Right panel: preview
		previewPanel = new EPanel();
		previewPanel.setPreferredSize(new Dimension(DialogMetrics.DIALOG_14, DialogMetrics.DIALOG_15));
		ImageIcon previewIcon = JalsaLioTextBuilder.buildIcon(selectedThumb.getValue(), selectedThumb.getOrder());
		previewLabel = new ELabel(previewIcon);
		previewLabel.setOpaque(true);
		previewLabel.setBackground(Color.WHITE);
		// The image height leaves room below for the one-line caption (LayoutMetrics.c high), the
		// description box (DIALOG_17 high) and the DIALOG_18 inset.
		EBeanUtilities.added(previewLabel, previewPanel, 1, 1, DialogMetrics.DIALOG_14 - 3, DialogMetrics.DIALOG_15 - DialogMetrics.DIALOG_18 - DialogMetrics.DIALOG_17 - LayoutMetrics.c);

		descLabel = new ELabel(selectedThumb.getToolTipText());
		descLabel.setBackground(UIConstants.WINDOW_BACKCOLOR);
		// Its y is taken from the image's height so the caption sits under the preview image.
		EBeanUtilities.added(descLabel, previewPanel, DialogMetrics.DIALOG_18, previewLabel.getHeight(), DialogMetrics.DIALOG_14, LayoutMetrics.c);

		EPanel descContainer = new EPanel();
		descContainer.setPreferredSize(new Dimension(DialogMetrics.DIALOG_16, DialogMetrics.DIALOG_17));
		descContainer.setBorder(BorderFactory.createEtchedBorder());
		descArea = new ETextArea(DialogMetrics.DIALOG_16, DialogMetrics.DIALOG_17, true);
		descArea.setBackground(UIConstants.WINDOW_BACKCOLOR);
		descArea.setFont(UIConstants.FONT);
		descArea.setEditable(false);
		descArea.setFocusable(false);
		descArea.setText(selectedThumb.getDescription());
		descArea.added(descContainer, 0, 0);
		// The description box starts one caption height below the caption's top.
		EBeanUtilities.added(descContainer, previewPanel, DialogMetrics.DIALOG_18, descLabel.getY() + LayoutMetrics.c, DialogMetrics.DIALOG_16, DialogMetrics.DIALOG_17);
		// The preview sits 20 pixels right of the thumbnail scroll pane, which is DIALOG_9 wide.
		EBeanUtilities.added(previewPanel, panel, DialogMetrics.DIALOG_9 + 20, 0, DialogMetrics.DIALOG_14, DialogMetrics.DIALOG_15);
		previewPanel.setBorder(BorderFactory.createEtchedBorder());

		// Ok and Cancel buttons
		ok = new EButton("\u786e\u5b9a");
		cancel = new EButton("\u53d6\u6d88");
		// Cancel is anchored near the bottom-right corner; OK is placed two button widths and two
		// gaps further left.
		cancel.added(panel, DialogMetrics.DIALOG_1 - LayoutMetrics.a, DialogMetrics.DIALOG_2 - LayoutMetrics.b, this);
		ok.added(panel, DialogMetrics.DIALOG_1 - 2 * DialogMetrics.DIALOG_3 - 2 * LayoutMetrics.a, DialogMetrics.DIALOG_2 - LayoutMetrics.b, this);
		ok.addActionListener(this);
		cancel.addActionListener(this);

		if (selectedThumb != null) {
			focusedComponent = selectedThumb;
		}
		// Deferred with invokeLater so the focus request runs after this construction code has
		// returned.
		SwingUtilities.invokeLater(new FocusRequestTask(this));

		// Build focus traversal order
		focusOrder = new ArrayList();
		// Only the thumbnail selected now joins the Tab cycle; a thumbnail chosen later with arrow
		// keys is not in this list.
		focusOrder.add(selectedThumb);
		focusOrder.add(ok);
		focusOrder.add(cancel);
	}

	/**
	 * Build thumbnails for the given category, or for every category when it is 0.
	 */
	void buildThumbnails(int category) {
		// Every thumbnail and per-category list is discarded before new ones are made, so
		// findNeighbor only ever sees the grid built last.
		thumbPanel.removeAll();

		if (thumbGroups != null) {
			thumbGroups.clear();
		} else {
			thumbGroups = new ArrayList();
		}

		int col = DialogMetrics.DIALOG_4;
		int row = DialogMetrics.DIALOG_4;
		int scrollToY = 0;

		// The previous selection is recorded first so the matching thumbnail in the new grid can
		// be highlighted again.
		if (selectedThumb != null) {
			currentGroup = selectedThumb.getValue();
			currentItem = selectedThumb.getOrder();
		}

		// Gaps scale with screen DPI; hGap separates columns and vGap separates rows.
		int hGap = UIConstants.DPIAdjust(10);
		int vGap = UIConstants.DPIAdjust(8);
		int contentHeight;

		if (category == 0) {
			// "All" tab: build every category with a heading
			int labelY = 0;
			// Category 0 is the all view: cat runs from 1 over the labelList entries, and category
			// + cat equals cat here.
			for (int cat = 1; cat < LabelConstants.labelList.length; cat++) {
				// Category heading
				ELabel heading = new ELabel(LabelConstants.labelList[cat]);
				EBeanUtilities.added(heading, thumbPanel, col, labelY, DialogMetrics.DIALOG_9, DialogMetrics.DIALOG_11);
				labelY += DialogMetrics.DIALOG_11;

				// Thumbnail panel for this category
				EPanel categoryThumbs = new EPanel();
				categoryThumbs.setBackground(Color.white);
				categoryThumbs.setOpaque(true);

				Object[] entries = JalsaLioTextBuilder.getEntries(category + cat);
				int count = entries.length;
				int thumbY = labelY;
				int panelHeight = 0;
				// relY is the y inside this category's white panel, starting 6 pixels down; labelY
				// tracks the same rows in thumbPanel coordinates.
				int relY = 6;
				panelHeight += 6;

				ArrayList groupList = new ArrayList();
				for (int i = 1; i <= count; i++) {
					Object[] entry = (Object[]) entries[i - 1];
					LayoutThumb thumb = new LayoutThumb(this,
					        (ImageIcon) entry[0], (String) entry[1], category + cat, i - 1, JalsaLioTextBuilder.getEntryKey(category + cat, i - 1));
					groupList.add(thumb);
					EBeanUtilities.added(thumb, categoryThumbs, col, relY, DialogMetrics.DIALOG_12, DialogMetrics.DIALOG_13);
					// i counts from 1 while currentItem is 0-based, hence currentItem + 1;
					// scrollToY records that row's y in thumbPanel.
					if ((category + cat) == currentGroup && i == currentItem + 1) {
						selectedThumb = thumb;
						thumb.setSelected(true);
						scrollToY = labelY;
					}
					// Worked example with 6 entries: i = 1 to 3 step the column right, i = 4
					// resets it to DIALOG_4 and moves the row down, and i = 5 and 6 fill the
					// second row.
					col = (i) % THUMB_COLUMNS == 0 ? DialogMetrics.DIALOG_4 : col + DialogMetrics.DIALOG_12 + hGap;
					// Rows advance only when another entry follows, so after i = 6 of 6 no empty
					// trailing row is added to the height.
					if (i < count) {
						relY = (i) % THUMB_COLUMNS == 0 ? relY + DialogMetrics.DIALOG_13 + vGap : relY;
						labelY = (i) % THUMB_COLUMNS == 0 ? labelY + DialogMetrics.DIALOG_13 + vGap : labelY;
						panelHeight = (i) % THUMB_COLUMNS == 0 ? panelHeight + DialogMetrics.DIALOG_13 + vGap : panelHeight;
					}
				}
				thumbGroups.add(groupList);

				col = DialogMetrics.DIALOG_4;
				// Moves past the last row before the next category's heading.
				labelY += DialogMetrics.DIALOG_13 + hGap;
				// panelHeight holds the 6-pixel top padding plus each extra row; one thumbnail
				// height and vGap more covers the last row.
				int thumbBottom = panelHeight + DialogMetrics.DIALOG_13 + vGap;

				// Add category container to thumbnail panel
				EBeanUtilities.added(categoryThumbs, thumbPanel, 0, thumbY, DialogMetrics.DIALOG_9 - 21, thumbBottom);
			}
			// labelY ends below the last category, which gives the scrollable content height.
			contentHeight = labelY;
		} else {
			// Single category: build one thumbnail panel
			EPanel singleGroup = new EPanel();
			singleGroup.setBackground(Color.white);
			singleGroup.setOpaque(true);

			Object[] entries = JalsaLioTextBuilder.getEntries(category);
			int count = entries.length;
			ArrayList entryList = new ArrayList();
			for (int i = 1; i <= count; i++) {
				Object[] entry = (Object[]) entries[i - 1];
				LayoutThumb thumb = new LayoutThumb(this,
				        (ImageIcon) entry[0], (String) entry[1], category, i - 1, JalsaLioTextBuilder.getEntryKey(category, i - 1));
				entryList.add(thumb);
				EBeanUtilities.added(thumb, singleGroup, col, row, DialogMetrics.DIALOG_12, DialogMetrics.DIALOG_13);
				if (category == currentGroup && i == currentItem + 1) {
					selectedThumb = thumb;
					thumb.setSelected(true);
					scrollToY = row;
				}
				col = (i) % THUMB_COLUMNS == 0 ? DialogMetrics.DIALOG_4 : col + DialogMetrics.DIALOG_12 + hGap;
				// Same wrapping as the all view: the row moves down only after each fourth entry
				// and only if more entries follow.
				row = (i) < count && (i) % THUMB_COLUMNS == 0 ? row + DialogMetrics.DIALOG_13 + vGap : row;
			}
			thumbGroups.add(entryList);

			contentHeight = row + DialogMetrics.DIALOG_13 + vGap;
			// The height is at least the scroll pane's height less 21, so a short category still
			// fills the white area.
			EBeanUtilities.added(singleGroup, thumbPanel, 0, 0, DialogMetrics.DIALOG_9 - 21, Math.max(DialogMetrics.DIALOG_10 - 21, contentHeight));
		}

		// The scroll pane takes its scrollable extent from this preferred size; revalidate and
		// repaint then show the new children.
		thumbPanel.setPreferredSize(new Dimension(DialogMetrics.DIALOG_9 - 21, Math.max(DialogMetrics.DIALOG_10 - 21, contentHeight)));
		thumbPanel.revalidate();
		thumbPanel.repaint();

		// scrollToY stays 0 when nothing matched, leaving the view where it was; doLayout first
		// lets the viewport take the new size before the position is set.
		if (scrollToY != 0) {
			scrollPane.getViewport().doLayout();
			scrollPane.getViewport().setViewPosition(new Point(getBounds().x, scrollToY));
		}
	}

	/**
	 * Build the default thumbnail list and select the entry matching the current layout.
	 */
	void buildDefaultGroup() {
		// Same reset as buildThumbnails, then one white container holds every entry of
		// ALL_CATEGORIES.
		thumbPanel.removeAll();
		if (thumbGroups != null) {
			thumbGroups.clear();
		} else {
			thumbGroups = new ArrayList();
		}

		int col = DialogMetrics.DIALOG_4;
		int row = DialogMetrics.DIALOG_4;
		if (selectedThumb != null) {
			currentGroup = selectedThumb.getValue();
			currentItem = selectedThumb.getOrder();
		}

		int totalHeight = 0;
		EPanel container = new EPanel();
		container.setBackground(Color.white);
		container.setOpaque(true);

		Object[] entries = JalsaLioTextBuilder.getEntries(ALL_CATEGORIES);
		int count = entries.length;
		int containerHeight = 6;
		int labelY = 0;
		int containerY = labelY;
		int thumbY = 6;
		ArrayList groupList = new ArrayList();
		int hGap = UIConstants.DPIAdjust(10);
		int vGap = UIConstants.DPIAdjust(8);

		// Entries here are matched by selection id rather than by group and item: getSelectionId
		// of the recorded pair is compared with ConstantTable.idsZ at the same index.
		int selectedKey = JalsaLioTextBuilder.getSelectionId(currentGroup, currentItem);
		for (int i = 1; i <= count; i++) {
			Object[] entry = (Object[]) entries[i - 1];
			// GridPositions.groups and items at index i - 1 give each flat entry the group and
			// item it reports through getValue and getOrder.
			LayoutThumb thumb = new LayoutThumb(this,
			        (ImageIcon) entry[0], (String) entry[1],
			        GridPositions.groups[i - 1], GridPositions.items[i - 1], JalsaLioTextBuilder.getEntryKey(ALL_CATEGORIES, i - 1));
			groupList.add(thumb);
			EBeanUtilities.added(thumb, container, col, thumbY, DialogMetrics.DIALOG_12, DialogMetrics.DIALOG_13);
			if (selectedKey == ConstantTable.idsZ[i - 1]) {
				selectedThumb = thumb;
				thumb.setSelected(true);
			}
			col = (i) % THUMB_COLUMNS == 0 ? DialogMetrics.DIALOG_4 : col + DialogMetrics.DIALOG_12 + hGap;
			// thumbY, labelY and containerHeight step together, one thumbnail height plus vGap per
			// completed row while entries remain; labelY starts at 0 and containerHeight at 6.
			thumbY = (i) < count && (i) % THUMB_COLUMNS == 0 ? thumbY + DialogMetrics.DIALOG_13 + vGap : thumbY;
			labelY = (i) < count && (i) % THUMB_COLUMNS == 0 ? labelY + DialogMetrics.DIALOG_13 + vGap : labelY;
			containerHeight = (i) < count && (i) % THUMB_COLUMNS == 0 ? containerHeight + DialogMetrics.DIALOG_13 + vGap : containerHeight;
		}
		thumbGroups.add(groupList);

		col = DialogMetrics.DIALOG_4;
		// row becomes the preferred content height: the top of the last row plus one thumbnail
		// height and hGap.
		row = labelY + DialogMetrics.DIALOG_13 + hGap;
		totalHeight = containerHeight + DialogMetrics.DIALOG_13 + vGap;

		EBeanUtilities.added(container, thumbPanel, 0, containerY, DialogMetrics.DIALOG_9 - 21, totalHeight);

		thumbPanel.setPreferredSize(new Dimension(DialogMetrics.DIALOG_9 - 21, Math.max(DialogMetrics.DIALOG_10 - 21, row)));
		thumbPanel.revalidate();
		thumbPanel.repaint();
	}

	/**
	 * Closes the dialog and releases its components and references.
	 */
	@Override
	protected void close() {
		// super.close runs first; the fields below are then nulled, so refreshPreview, processKey
		// and the builders must not be called afterwards.
		super.close();
		if (toolPanel != null) {
			toolPanel.removeAll();
			toolPanel = null;
		}
		if (thumbPanel != null) {
			thumbPanel.removeAll();
			thumbPanel = null;
		}
		if (previewPanel != null) {
			previewPanel.removeAll();
			previewPanel = null;
		}
		if (focusOrder != null) {
			focusOrder.clear();
			focusOrder = null;
		}
		if (groupButtons != null) {
			groupButtons.clear();
			groupButtons = null;
		}
		if (thumbGroups != null) {
			thumbGroups.clear();
			thumbGroups = null;
		}
		currentButton = null;
		selectedThumb = null;
		pendingThumb = null;
		focusedComponent = null;
		previewLabel = null;
		descLabel = null;
		if (descArea != null) {
			descArea.dispose();
			descArea = null;
		}
		scrollPane = null;
		highlightColor = null;
		borderColor = null;
		host = null;
		self = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == ok) {
			if (selectedThumb != null) {
				// getValue is the 1-based group, so category is 0-based for CommandRunner, while
				// getSelectionId is given the 1-based value back.
				int category = selectedThumb.getValue() - 1;
				int style = JalsaLioTextBuilder.getSelectionId(category + 1, selectedThumb.getOrder());

				// Dispatch based on dialog mode
				if (!shapeMode) {
					// Outside shape mode the layout always goes through applyLayout, whatever
					// originalIndex holds.
					CommandRunner.of(host).applyLayout(host.getMediator(), category, style);
				} else if (originalIndex == -1) {
					// No initial layout: apply to the first selected object
					IShapeMediator mediator = host.getMediator();
					// Only the first selected object receives the layout.
					ISolidObject[] selected = mediator.getSelectedObjects();
					CommandRunner.of(host).applyToSelection(mediator, selected[0], category, style);
				} else if (style != JalsaLioTextBuilder.getSelectionId(currentGroup, currentItem)) {
					// Layout changed: apply it to the current JalsaLio canvas
					IShapeMediator mediator = host.getMediator();
					// Canvas lookup order: the mediator's current canvas, then the parent of an
					// object being edited whose type is 21, then the selection state's canvas.
					ISolidObject npObj = mediator == null ? null : mediator.getCurrentCanvas();
					if (npObj == null && mediator != null && mediator.getView() != null
							&& mediator.getView().isEditing()) {
						ISolidObject editing = mediator.getView().getEditObject();
						if (editing.getObjectType() == 21) {
							npObj = (ISolidObject) editing.getParentObject();
						}
					}
					if (npObj == null) {
						npObj = host.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
					}
					CommandRunner.of(host).applyToCanvas(mediator, category, (JalsaLioShape) npObj, style);
				}
			}
			// close runs whether or not a layout was applied, including the case where the style
			// equals the recorded one and no command is sent.
			close();
		} else if (src == cancel) {
			close();
		}
	}

	/**
	 * Handle keyboard navigation: Tab, Enter, Escape, and arrow keys.
	 */
	@Override
	public boolean processKey(KeyEvent e, int modifiers) {
		int keyCode = e.getKeyCode();

		if (keyCode == KeyEvent.VK_TAB) {
			// Cycle focus through the focus order
			boolean reverse = e.isShiftDown();
			// If focusedComponent is not in the list, indexOf gives -1, so Tab goes to index 0
			// (the thumbnail) and Shift+Tab wraps to the last entry (Cancel).
			int idx = focusOrder.indexOf(focusedComponent);
			if (!reverse) {
				if (++idx >= focusOrder.size()) {
					idx = 0;
				}
			} else {
				if (--idx < 0) {
					idx = focusOrder.size() - 1;
				}
			}
			focusedComponent = (Component) focusOrder.get(idx);
			// The focus move is deferred, and returning true keeps super.processKey from seeing
			// the Tab.
			SwingUtilities.invokeLater(new FocusTabTask(this));
			return true;
		} else if (keyCode == KeyEvent.VK_LEFT
				|| keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_UP
				|| keyCode == KeyEvent.VK_DOWN) {
			// Arrow key navigation
			if (focusedComponent instanceof GroupButton) {
				int idx = groupButtons.indexOf(focusedComponent);
				// Down and Right step forward, Up and Left step back, wrapping at either end of
				// groupButtons.
				idx = idx
						+ (keyCode == KeyEvent.VK_DOWN
								|| keyCode == KeyEvent.VK_RIGHT ? 1 : -1);
				if (idx < 0) {
					idx = groupButtons.size() - 1;
				} else if (idx >= groupButtons.size()) {
					idx = 0;
				}
				((GroupButton) groupButtons.get(idx)).activate();
				SwingUtilities.invokeLater(new FocusSelectTask(this));
			} else if (focusedComponent instanceof LayoutThumb) {
				// findNeighbor works from selectedThumb, not from focusedComponent.
				LayoutThumb neighbor = findNeighbor(keyCode);
				// The preview is refreshed by hand after select, so that it shows the newly
				// selected thumbnail.
				neighbor.select();
				refreshPreview();
			}
			return true;
		} else if (keyCode == KeyEvent.VK_ENTER) {
			// A synthetic event from ok makes Enter apply the selection and close exactly as the
			// OK button does.
			actionPerformed(new ActionEvent(ok, 0, ""));
			return true;
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			// Escape closes without applying anything, like Cancel.
			close();
			return true;
		} else {
			return super.processKey(e, modifiers);
		}
	}

	void refreshPreview() {
		// Does nothing without a selection; otherwise the image, caption and description all
		// follow selectedThumb.
		if (selectedThumb != null) {
			previewLabel.setIcon(JalsaLioTextBuilder.buildIcon(selectedThumb.getValue(), selectedThumb.getOrder()));
			descLabel.setText(selectedThumb.getToolTipText());
			descArea.setText(selectedThumb.getDescription());
			descArea.revalidate();
			previewPanel.repaint();
		}
	}

	/**
	 * Number of layouts in the given category.
	 */
	int getGroupSize(int groupIdx) {
		// Categories are 1-based; any value outside 1 to 8 returns 0. findNeighbor uses these
		// sizes to find the last row of another category.
		switch (groupIdx) {
		case 1:
			return 36;
		case 2:
			return 44;
		case 3:
			return 16;
		case 4:
			return 13;
		case 5:
			return 37;
		case 6:
			return 4;
		case 7:
			return 4;
		case 8:
			return 31;
		default:
			return 0;
		}
	}

	/**
	 * Find the thumbnail next to the selected one in the direction of the arrow key.
	 */
	LayoutThumb findNeighbor(int keyCode) {
		int gi = selectedThumb.group;
		int ii = selectedThumb.item;
		// A linear search turns the selected thumbnail's group and item into its flat index in
		// GridPositions; if no pair matches, ii keeps the item value.
		for (int j = 0; j < GridPositions.groups.length; j++) {
			if (gi == GridPositions.groups[j] && ii == GridPositions.items[j]) {
				ii = j;
				break;
			}
		}

		int totalItems = GridPositions.groups.length;
		int col = ii % THUMB_COLUMNS;

		if (keyCode == KeyEvent.VK_DOWN) {
			if (thumbGroups.size() == 1) {
				// Flat view, worked with 10 items: Down from index 9 (column 1) would give 13,
				// past the end, so it wraps to index 1 in the top row.
				return (LayoutThumb) ((ArrayList) thumbGroups.get(0)).get(ii + THUMB_COLUMNS < totalItems ? ii + THUMB_COLUMNS : col);
			} else if (ii + 4 < totalItems) {
				return (LayoutThumb) ((ArrayList) thumbGroups.get(gi - 1)).get(ii + THUMB_COLUMNS);
			} else {
				gi = gi + 1 - 1;
				if (gi >= thumbGroups.size()) {
					gi = 0;
				}
				return (LayoutThumb) ((ArrayList) thumbGroups.get(gi)).get(col);
			}
		} else if (keyCode == KeyEvent.VK_UP) {
			if (thumbGroups.size() == 1) {
				if (ii - THUMB_COLUMNS >= 0) {
					return (LayoutThumb) ((ArrayList) thumbGroups.get(0)).get(ii - THUMB_COLUMNS);
				}
				// Up from the top row goes to the same column in the last row: with 10 items and
				// column 1, 8 + 1 = 9 is valid; with column 3, 11 is past the end, so the row
				// above gives 4 + 3 = 7.
				int lastCol = (totalItems / THUMB_COLUMNS) * THUMB_COLUMNS + col;
				if (lastCol >= totalItems) {
					lastCol = (totalItems / THUMB_COLUMNS - 1) * THUMB_COLUMNS + col;
				}
				return (LayoutThumb) ((ArrayList) thumbGroups.get(0)).get(lastCol);
			} else if (ii - THUMB_COLUMNS >= 0) {
				return (LayoutThumb) ((ArrayList) thumbGroups.get(gi - 1)).get(ii - THUMB_COLUMNS);
			} else {
				gi = gi - 1 - 1;
				if (gi < 0) {
					gi = thumbGroups.size() - 1;
				}
				// The same last-row rule is applied with the previous category's size from
				// getGroupSize.
				int groupSize = getGroupSize(gi + 1);
				int lastCol2 = (groupSize / THUMB_COLUMNS) * THUMB_COLUMNS + col;
				if (lastCol2 >= groupSize) {
					lastCol2 = (groupSize / THUMB_COLUMNS - 1) * THUMB_COLUMNS + col;
				}
				return (LayoutThumb) ((ArrayList) thumbGroups.get(gi)).get(lastCol2);
			}
		} else {
			int nextIndex;
			if (keyCode == KeyEvent.VK_LEFT) {
				nextIndex = ii - 1;
				if (thumbGroups.size() == 1) {
					// In a single list, Left from index 0 wraps to the last item, and Right from
					// the last item wraps to 0.
					return (LayoutThumb) ((ArrayList) thumbGroups.get(0)).get(nextIndex < 0 ? totalItems - 1 : nextIndex);
				}
				int targetGroup = nextIndex < 0 ? gi - 1 - 1 : gi - 1;
				if (targetGroup < 0) {
					targetGroup = thumbGroups.size() - 1;
				}
				// Stepping left from a category's first item lands on the previous category's last
				// item, whose index comes from getGroupSize.
				int itemIdx = nextIndex < 0 ? getGroupSize(targetGroup + 1) - 1 : nextIndex;
				return (LayoutThumb) ((ArrayList) thumbGroups.get(targetGroup)).get(itemIdx);
			} else {
				nextIndex = ii + 1;
				if (thumbGroups.size() == 1) {
					return (LayoutThumb) ((ArrayList) thumbGroups.get(0)).get(nextIndex >= totalItems ? 0 : nextIndex);
				}
				int targetGroup = nextIndex >= totalItems ? gi + 1 - 1 : gi - 1;
				if (targetGroup >= thumbGroups.size()) {
					targetGroup = 0;
				}
				int itemIdx = nextIndex >= totalItems ? 0 : nextIndex;
				return (LayoutThumb) ((ArrayList) thumbGroups.get(targetGroup)).get(itemIdx);
			}
		}
	}

	/**
	 * Activate the chosen category button.
	 */
	@Override
	public void selected(EButtonGroup group, int index) {
		// Events from other button groups are ignored.
		if (group == buttonGroup) {
			((GroupButton) buttonGroup.buttons[index]).activate();
		}
	}
}
