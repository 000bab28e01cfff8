/*
 * Builds a filter drop-down for one field: sort items, a clear-filter item, a label or date
 * condition submenu, a value condition submenu, and a panel with a search box, a checkable list or
 * tree of the field's items, and OK/Cancel buttons. The constructor copies the field's state from
 * a SelectionView through loadSettings before building anything, because every builder reads those
 * fields. Menu items, buttons and the field combo all report to actionPerformed, which maps the
 * source to a sort type and a condition code and calls applyFilter. applyFilter gathers the
 * checked items as criteria, hands them to the host renderer's execute and then dismisses the
 * menu. Search text events rebuild the list or tree so that it shows only the rows wildcardMatch
 * accepts, and a header row inserted at index 0 shifts each item one row down.
 */
package app.filter.menu;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboItem;
import emo.ebeans.ELabel;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPanel;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETreeNode;
import emo.ebeans.UIConstants;
import emo.ss.dialog.pivot.PivotFilterNode;
import emo.ss.dialog.pivot.PivotFilterTree;
import emo.system.ImageLoader;

import app.doc.util.CellStyle;
import app.doc.util.TextEditor;
import app.filter.dialog.ToggleIconButton;
import app.filter.ui.FilterState;
import app.sheet.filter2.FilterColumn;
import sheet.cell.AttrValue;
import app.pivot.style2.SelectionOwner;
import app.pivot.style2.SelectionView;
import app.menu.list.CheckableMenuList;
import app.pivot.CellFilter;
import ui.controls.ListItem;
import ui.controls.ItemRenderer;
import svg.render.SvgRenderer;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.view.text.caret.CaretState;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for nearly everything it builds: menu item and button actions, list
 * selection, mouse clicks on the list, tree and clear button, the multi-select check box,
 * search-editor text events and keys. As a result, actionPerformed and the text callbacks must
 * tell sources apart by identity against the fields below. Most of those fields are nulled in
 * clearReferences, so a late event from a released menu finds null fields.
 */
public class FilterMenu extends EButtonMenu implements FocusListener, ActionListener, ListSelectionListener, MouseListener, ItemListener, TextEventListener, KeyListener {

  private static final long serialVersionUID = 1L;

  /**
   * Only the values 2 and 3 enable the other-sort item, and they enable ascending/descending when
   * itemCount is still 0.
   */
  private int pivotModel;
  /**
   * Number of rows in labelItems after buildPopupPanel inserts the header, so it counts the header
   * too. On the first build it is still 0 when addSortItems runs, which is why the sort-item
   * enablement there takes effect. A rebuild after a field change keeps the previous count.
   */
  private int itemCount;
  private EMenuItem ascendingItem;
  private EMenuItem descendingItem;
  private EMenuItem otherSortItem;
  private EMenuItem otherSortAltItem;
  private EMenuItem clearFilterItem;
  private EMenu labelMenu;
  private EMenu labelFilterMenu;

  private EMenuItem clearLabelItem;
  private EMenuItem labelEqualItem;
  private EMenuItem labelNotEqualItem;
  private EMenuItem labelGreaterItem;
  private EMenuItem labelGreaterEqualItem;
  private EMenuItem labelLessItem;
  private EMenuItem labelLessEqualItem;
  private EMenuItem notEqualItem;
  private EMenuItem labelNotStartsWithItem;
  private EMenuItem labelEndsWithItem;
  private EMenuItem labelNotEndsWithItem;
  private EMenuItem labelContainsItem;
  private EMenuItem labelNotContainsItem;
  private EMenuItem labelBetweenItem;
  private EMenuItem labelNotBetweenItem;
  /**
   * Order matters: buildLabelFilterMenu adds separators after fixed positions in this list, so
   * inserting an item shifts the groups.
   */
  private ArrayList labelFilterItems;

  private EMenu valueMenu;
  private EMenuItem clearValueItem;
  private EMenuItem valueEqualItem;
  private EMenuItem valueNotEqualItem;
  private EMenuItem valueGreaterItem;
  private EMenuItem valueGreaterEqualItem;
  private EMenuItem valueLessItem;
  private EMenuItem valueLessEqualItem;
  private EMenuItem valueBetweenItem;
  private EMenuItem valueNotBetweenItem;
  private EMenuItem top10Item;
  private ArrayList valueFilterItems;

  private EMenuItem selectAllItem;
  private EMenu dateMenu;

  private EMenuItem clearConditionItem;
  private EMenuItem dateEqualItem;
  private EMenuItem dateBeforeItem;
  private EMenuItem dateAfterItem;
  private EMenuItem dateBetweenItem;
  private EMenuItem tomorrowItem;
  private EMenuItem todayItem;
  private EMenuItem yesterdayItem;
  private EMenuItem nextWeekItem;
  private EMenuItem thisWeekItem;
  private EMenuItem lastWeekItem;
  private EMenuItem nextMonthItem;
  private EMenuItem thisMonthItem;
  private EMenuItem lastMonthItem;
  private EMenuItem nextQuarterItem;
  private EMenuItem thisQuarterItem;
  private EMenuItem lastQuarterItem;
  private EMenuItem nextYearItem;
  private EMenuItem thisYearItem;
  private EMenuItem lastYearItem;
  private EMenuItem yearToDateItem;
  private EMenu periodMenu;

  private EMenuItem quarter1Item;
  private EMenuItem quarter2Item;
  private EMenuItem quarter3Item;
  private EMenuItem quarter4Item;
  private EMenuItem month1Item;
  private EMenuItem month2Item;
  private EMenuItem month3Item;
  private EMenuItem month4Item;
  private EMenuItem month5Item;
  private EMenuItem month6Item;
  private EMenuItem month7Item;
  private EMenuItem month8Item;
  private EMenuItem month9Item;
  private EMenuItem month10Item;
  private EMenuItem month11Item;
  private EMenuItem month12Item;
  private EMenuItem customFilterItem;

  /**
   * Owner that supplies the sheet, renderer and mouse position. dismiss and release set it to
   * null, after which the menu is not reused.
   */
  private SelectionOwner host;
  /**
   * Source of every setting loaded in loadSettings; actionPerformed replaces it with the state
   * created for a newly chosen field.
   */
  private SelectionView filterModel;

  private EPopupMenu.Separator separator;
  private ImageIcon iconPlain;
  private ImageIcon iconClear;

  private DefaultListModel listModel;
  private FilterList filterList;
  private JScrollPane listScrollPane;
  public FocusTextField searchEditor;

  private ToggleIconButton selectedNode;
  private ToggleIconButton clearSearchButton;

  private TextBorderMenuItem okButton;
  private TextBorderMenuItem cancelButton;

  /**
   * Width and height of the popup content, scaled for the display DPI once per instance.
   */
  private final int POPUP_WIDTH = UIConstants.DPIAdjust(270);
  private final int POPUP_HEIGHT = UIConstants.DPIAdjust(375);

  private EPanel popupPanel;
  private EPanel searchPanel;
  private ECheckBox selectMultipleBox;
  private PivotFilterTree treeList;
  private EPanel fieldPanel;
  private EComboItem fieldCombo;

  /**
   * Display strings for the field's items. buildPopupPanel inserts a header string at index 0 of
   * this same vector, so the item at position k sits in row k+1.
   */
  private Vector labelItems;
  /**
   * Taken from getRow; 0 makes the ascending item and 1 makes the descending item a check item in
   * addSortItems.
   */
  private int filterKind;
  /**
   * Taken from getColumn. The value 9 makes every list row start checked and is the case in which
   * buildClearFilterItem can be disabled; 10 restores individual checks and shows selectAllItem.
   */
  private int filterType;
  /**
   * Holds the active label condition (4 to 17) or date condition (26 to 65); 0 means none and
   * disables the clear-condition item.
   */
  private int dateFilterKind;
  /**
   * Holds the active value condition: 1 to 3 for the top-10 item, 18 to 25 for the comparison
   * items, 0 for none.
   */
  private int valueFilterKind;
  /**
   * Zero-based item positions without the header row. Every use adds 1 to reach a row, or 2 when
   * the tree shows its two search header rows.
   */
  private int[] checkedIndices;
  private String[] fieldNames;
  /**
   * When true, buildMenus skips the sort, clear and condition menus, and the panel uses the tree
   * with a multi-select check box instead of the flat list.
   */
  private boolean isDateType;
  /**
   * Drives the multi-select tree mode. It replaces the header with two extra rows while searching
   * and makes applyFilter send a boolean array instead of a single row index. It changes when the
   * check box toggles.
   */
  private boolean selectAllResults;

  /**
   * Static, so it is shared by every instance. filterListByText sets it false and back to true at
   * the first matching row; panel construction and the empty-search restore set it true.
   */
  public static boolean suppressChange = true;

  /**
   * Passes maxWidth in both the low and the high 16 bits of one int. loadSettings has to run
   * before buildFieldCombo and buildMenus, since both read the fields it fills.
   */
  public FilterMenu(SelectionOwner host, SelectionView model, Component parent, int minWidth, int maxHeight, int maxWidth, int pivotModel) {
    super(parent, minWidth, maxHeight, maxWidth | (maxWidth << 16), 0x89);
    this.listModel = new DefaultListModel();
    this.pivotModel = pivotModel;
    this.flag = 65544;
    this.exFlag |= 8;
    this.enableEvents(4L);
    this.host = host;
    this.filterModel = model;
    loadSettings(model);
    buildFieldCombo();
    buildMenus();
    // Registers the menu as a listener of its own actions; actionPerformed treats an event whose
    // source is the menu itself and whose ID is 0 as a request to close.
    this.setActionListener(this);
  }

  /**
   * Reloads every field from the view. It is called again after a field change, so it must
   * overwrite all of them and not merge.
   */
  private void loadSettings(SelectionView filterModel) {
    this.labelItems = filterModel.getItems();
    this.filterKind = filterModel.getRow();
    this.filterType = filterModel.getColumn();
    this.dateFilterKind = filterModel.getIndex();
    this.valueFilterKind = filterModel.countItems(true);
    this.checkedIndices = filterModel.getSelectedIndices();
    this.fieldNames = filterModel.getNames();
    this.isDateType = filterModel.isResizable();
    this.selectAllResults = filterModel.isMoving();
  }

  /**
   * Each sort item is built as a check item only when filterKind names that direction, and as a
   * plain item otherwise; both variants get the same icon and report to actionPerformed.
   */
  protected void addSortItems() {
    ImageIcon ascendingIcon = ImageLoader.getIcon(447);
    if (filterKind == 0) {
      this.ascendingItem = EMenuItem.createCheck("升序(S)", ascendingIcon, 'S', true);
      this.ascendingItem.addActionListener(this);
    } else {
      this.ascendingItem = EMenuItem.create("升序(S)", 'S', 0, this);
      this.ascendingItem.setIcon(ascendingIcon);
    }

    ImageIcon descendingIcon = ImageLoader.getIcon(448);
    if (filterKind == 1) {
      this.descendingItem = EMenuItem.createCheck("降序(O)", descendingIcon, 'O', true);
      this.descendingItem.addActionListener(this);
    } else {
      this.descendingItem = EMenuItem.create("降序(O)", 'O', 0, this);
      this.descendingItem.setIcon(descendingIcon);
    }

    // Only on the first build (itemCount still 0) do the two items follow pivotModel: with
    // pivotModel 1, for example, both end up disabled.
    if (this.itemCount == 0) {
      this.ascendingItem.setEnabled(pivotModel == 2 || pivotModel == 3);
      this.descendingItem.setEnabled(pivotModel == 2 || pivotModel == 3);
    }
    add(ascendingItem);
    add(descendingItem);
  }

  /**
   * The add order sets the vertical order: sort items, other-sort item and separator, clear item,
   * then a date submenu (anchor 2) or a label submenu (anchor 0), then the value submenu. Any
   * other anchor gets no label or date submenu, and the panel is added last in every case.
   */
  protected void buildMenus() {
    if (!isDateType) {
      this.addSortItems();
      this.buildSortMenu();
      this.buildClearFilterItem();
      int anchor = filterModel.getAnchor();
      if (anchor == 2) {
        buildDateFilterMenu();
      } else if (anchor == 0) {
        buildLabelFilterMenu();
      }
      buildValueFilterMenu();
    }
    this.buildPopupPanel();
  }

  /**
   * Shows a field chooser only when the view offers more than one name, so a null array or a
   * single name adds nothing. The panel height is the combo height plus three vertical gaps plus a
   * label height, for example 25 + 3*4 + 18 = 55 pixels.
   */
  protected void buildFieldCombo() {
    if(fieldNames == null || fieldNames.length == 1) {
      return;
    }
    int x = LayoutMetrics.checkSize + UIConstants.DPIAdjust(4);
    int labelX = LayoutMetrics.margin;
    int y = LayoutMetrics.vGap;
    int comboHeight = UIConstants.DPIAdjust(25);

    int panelHeight = comboHeight + 3 * LayoutMetrics.vGap + LayoutMetrics.labelHeight;
    this.fieldPanel = new EPanel();
    this.fieldPanel.setOpaque(false);
    this.fieldPanel.setPreferredSize(new Dimension(POPUP_WIDTH - x, panelHeight));
    this.add(this.fieldPanel);

    new ELabel("选择字段").added(this.fieldPanel, labelX, y);

    this.fieldCombo = new EComboItem(null, this.fieldNames, "", 0, POPUP_WIDTH - x - 2 * LayoutMetrics.margin, comboHeight);
    this.fieldCombo.masks |= 0x4400;
    this.fieldCombo.flag |= 0x40000000;
    this.fieldCombo.exFlag = 9216;
    this.fieldCombo.setFont(UIConstants.FONT);
    // Preselects the current field by its name; actionPerformed later compares the chosen name
    // with the same text to ignore a reselection.
    this.fieldCombo.setSelectedItem(this.filterModel.getText());
    this.fieldCombo.addActionListener(this);
    y += LayoutMetrics.labelHeight;
    EBeanUtilities.added(this.fieldCombo, this.fieldPanel, labelX, y, POPUP_WIDTH - x - 2 * LayoutMetrics.margin, comboHeight);
  }

  /**
   * Lays out the panel top to bottom: search box with clear button, the list or tree in a scroll
   * pane, the multi-select check box in tree mode, then the OK and Cancel buttons. It also inserts
   * the header row into labelItems, so it runs once per build.
   */
  protected void buildPopupPanel() {
    boolean isValueFilter = !this.isDateType;
    // Extra height for the check-box row, which exists only in tree mode; list mode adds nothing.
    int top5Height = isValueFilter ? 0 : 3 * LayoutMetrics.vGap + LayoutMetrics.checkBoxHeight;
    int itemCount = labelItems.size();
    addSeparator();
    final SvgRenderer svgRenderer = new SvgRenderer();
    String prefix = "/emo/rs/svg/";
    try {
      // If loading either icon throws IOException, the trace is printed and that icon stays null,
      // so the clear button is created without an image.
      InputStream svgIn = ImageLoader.class.getResource(prefix + 8007 + "." + "svg").openStream();
      iconPlain = new ImageIcon(svgRenderer.render(svgIn, UIConstants.DPIZoom));
      svgIn = ImageLoader.class.getResource(prefix + 8005 + "." + "svg").openStream();
      iconClear = new ImageIcon(svgRenderer.render(svgIn, UIConstants.DPIZoom));
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The height taken up by the menu rows is four times one row's height plus a margin. The row
    // height comes from the ascending item or falls back to 25 scaled pixels, for example when the
    // item was never built in tree mode. With rows of 25 and a margin of 5, the list panel gets
    // 375 - 105 = 270 pixels.
    int itemHeight = (ascendingItem != null && (ascendingItem.getPreferredSize().height != 0)) ? ascendingItem.getPreferredSize().height : UIConstants.DPIAdjust(25);
    itemHeight *= 4;
    itemHeight += LayoutMetrics.margin;
    int panelHeight = isValueFilter ? POPUP_HEIGHT - itemHeight : POPUP_HEIGHT - itemHeight + top5Height;
    int x = LayoutMetrics.checkSize + UIConstants.DPIAdjust(4);
    int menuWidth = clearFilterItem != null ? clearFilterItem.getPreferredSize().width : -1;
    this.popupPanel = new EPanel();
    this.popupPanel.setOpaque(false);
    // Uses the wider of the default content width and the clear item's width; when the clear item
    // is absent the -1 makes the default win.
    this.popupPanel.setPreferredSize(new Dimension(POPUP_WIDTH - x > menuWidth ? POPUP_WIDTH - x : menuWidth, panelHeight));
    int panelWidth = popupPanel.getPreferredSize().width;
    this.searchPanel = new EPanel();
    this.searchPanel.setBorder(EBorder.TEXT_BORDER);
    EBeanUtilities.added(this.searchPanel, this.popupPanel, x, LayoutMetrics.inset - 2, panelWidth - x - LayoutMetrics.inset, UIConstants.DPIAdjust(28));
    this.add(this.popupPanel);
    this.popupPanel.addMouseListener(this);
    // Space left for the list after one button row and four paddings; the scroll pane later
    // subtracts two more insets and two button heights.
    int listHeight = this.popupPanel.getPreferredSize().height - LayoutMetrics.buttonHeight -  2 * LayoutMetrics.padding * 2;
    this.searchEditor = new FocusTextField(this);
    // Resets the shared flag before this editor starts reporting text events.
    suppressChange = true;
    ((TextEditor) searchEditor.getEditorComponent()).getEvents().register(this);
    this.searchEditor.addKeyListener(this);
    this.searchEditor.setBorder(null);
    searchEditor.setStyleNames("editArea", "normalView");
    this.searchEditor.getEditorComponent().addFocusListener(this);
    this.addActionListener(this.searchEditor);

    // Narrows the search box to leave room for the clear button: 23 scaled pixels, or 38 when
    // selectedNode is set.
    int searchBoxW = panelWidth - x - LayoutMetrics.inset - (selectedNode == null ? UIConstants.DPIAdjust(23) : UIConstants.DPIAdjust(38));
    EBeanUtilities.added(this.searchEditor, this.searchPanel, UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1), searchBoxW, UIConstants.DPIAdjust(26));

    // Starts disabled with the plain icon; onTextInserted enables it and swaps in iconClear, and
    // mouseClicked clears the search only while iconClear is shown.
    this.clearSearchButton = new ToggleIconButton(false, iconPlain);
    this.clearSearchButton.addMouseListener(this);
    this.clearSearchButton.setEnabled(false);
    this.clearSearchButton.setBorderPainted(false);
    this.clearSearchButton.setSelected(false);
    this.clearSearchButton.setOpaque(false);
    this.clearSearchButton.setBackground(Color.white);
    EBeanUtilities.added(clearSearchButton, searchPanel, searchEditor.getX() + searchEditor.getWidth(), searchEditor.getY(), UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(26));

    // True for every filterType except 9; refreshList restores checkedIndices only when this is
    // true.
    boolean selectAllState = filterType != 9;
    this.selectAllItem = EMenuItem.createCheck("ghgh", null, '\0', false);
    this.selectAllItem.flag |= 0x40000000;
    this.selectAllItem.setSelected(selectAllState);
    this.selectAllItem.setEnabled(false);
    // The check item is placed in the panel only in list mode with filterType 10, and it stays
    // disabled there.
    if (!isDateType && filterType == 10) {
      EBeanUtilities.added(this.selectAllItem, this.popupPanel, 0, this.searchPanel.getHeight(), LayoutMetrics.checkSize, LayoutMetrics.checkSize);
      this.selectAllItem.setEnabled(false);
    }
    // The local itemCount read above holds the size before this insert, while the field holds the
    // size after it. With 5 items, refreshList receives 5 and this.itemCount becomes 6.
    labelItems.insertElementAt(isDateType ? "(全部)" : "(全选)" , 0);
    this.itemCount = labelItems.size();
    refreshList(isValueFilter, itemCount, selectAllState);

    // The scroll pane sits directly under the search panel and spans the same width.
    EBeanUtilities.added(this.listScrollPane, this.popupPanel, x, LayoutMetrics.inset + searchPanel.getHeight(), panelWidth - x - LayoutMetrics.inset, listHeight
        - LayoutMetrics.inset * 2 - LayoutMetrics.buttonHeight * 2);

    int okBtnMask = 0x120;
    // A read-only sheet adds one more bit to the button mask shared by OK and Cancel.
    if (host.getSheet().getSettings().readOnly) {
      okBtnMask |= 0x40000000;
    }
    // Only tree mode gets the check box; it starts from the same view flag as selectAllResults,
    // and toggling it calls itemStateChanged.
    if (this.isDateType) {
      this.selectMultipleBox = new ECheckBox("选择多项", filterModel.isMoving(), (char) 0);
      EBeanUtilities.added(this.selectMultipleBox, this.popupPanel, x - 2, LayoutMetrics.inset + this.listScrollPane.getHeight() + LayoutMetrics.vGap + this.searchEditor.getHeight(),
          0, LayoutMetrics.checkBoxHeight);
      this.selectMultipleBox.addItemListener(this);
    }

    this.okButton = new TextBorderMenuItem("确定", null, 0x8000, okBtnMask);
    this.okButton.addActionListener(this);
    this.cancelButton = new TextBorderMenuItem("取消", null, 0x8000, okBtnMask);
    this.cancelButton.addActionListener(this);
    // Both buttons are right-aligned on the bottom row. With a panel 250 wide, buttons 70 wide and
    // a gap of 6, OK starts at 250 - 140 - 12 = 98 and Cancel at 250 - 70 - 6 = 174.
    EBeanUtilities.added(this.okButton, this.popupPanel, panelWidth - 2 * LayoutMetrics.buttonWidth - 2 * LayoutMetrics.buttonGap, panelHeight - LayoutMetrics.vGap
        - LayoutMetrics.buttonHeight, LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
    EBeanUtilities.added(this.cancelButton, this.popupPanel, panelWidth - LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, panelHeight - LayoutMetrics.vGap
        - LayoutMetrics.buttonHeight, LayoutMetrics.buttonWidth, LayoutMetrics.buttonHeight);
  }

  /**
   * Rebuilds either the flat list (isValueFilter) or the tree from labelItems, then restores the
   * check marks from filterType and checkedIndices. The itemCount parameter counts items without
   * the header, and the scroll pane is created on the first call and only gets a new view
   * afterwards.
   */
  private void refreshList(boolean isValueFilter, int itemCount, boolean selectAllState) {
    if (this.listModel == null) {
      this.listModel = new DefaultListModel();
    } else {
      this.listModel.clear();
    }

    int checkedItemIndex = -1;
    // Keeps the tree's selected row so a filterType 9 tree can check it again after the rebuild.
    // In list mode no tree exists, so the value stays -1.
    if (this.treeList != null) {
      checkedItemIndex = this.treeList.getSelectedRowIndex();
      if (!selectAllResults || checkedItemIndex == 0 && this.treeList.getRowCount() == itemCount) {
        this.treeList = null;
      }
    }

    if (this.filterList != null) {
      this.filterList = null;
    }

    String text = this.searchEditor.getText();
    boolean hasText = text != null && text.length() != 0;
    if (isValueFilter) {
      // Every row, header included, starts unchecked; the branches below decide which rows get
      // checked.
      for (int i = 0; i < this.itemCount; i++) {
        String name = (String) labelItems.get(i);
        ListItem item = new ListItem(name, false);
        this.listModel.addElement(item);
      }
      this.filterList = new FilterList(this.listModel);
      this.filterList.addMouseListener(this);

      // With filterType 9 and no remembered row above 0, every row is checked, which in list mode
      // is always the case because checkedItemIndex stays -1.
      if (filterType == 9) {
        if (checkedItemIndex <= 0) {
          for (int i = 0; i < this.itemCount; i++) {
            this.filterList.setSelected(true, i);
          }
        } else {
          this.filterList.setSelected(true, checkedItemIndex);
        }
      } else if (selectAllState) {
        if (checkedIndices != null && checkedIndices.length != 0) {
          int length = checkedIndices.length;
          for (int i = 0; i < length; i++) {
            int index = checkedIndices[i] + 1;
            this.filterList.setSelected(true, index);
          }
          if (length == itemCount) {
            this.filterList.setSelected(true, 0);
          } else {
            this.filterList.setIndeterminate(true, 0);
          }
        }
      }
      this.filterList.setCellRenderer(new ItemRenderer());
      this.filterList.setFixedCellHeight(UIConstants.DPIAdjust(16));
      this.filterList.disableDoubleClick();
      this.filterList.addListSelectionListener(this);
      ((ELabel) this.filterList.getCellRenderer()).setOpaque(false);
      this.filterList.setOpaque(false);
      // The first call creates the scroll pane; later calls reuse it so its place in popupPanel
      // stays unchanged.
      if (listScrollPane == null) {
        this.listScrollPane = EBeanUtilities.getPane(this.filterList, 0x12);
      } else {
        this.listScrollPane.setViewportView(this.filterList);
      }
      if (listScrollPane != null) {
        this.listScrollPane.setVerticalScrollBarPolicy(0x14);
      }
    } else {
      // While searching in multi-select mode, the header is replaced by two rows: select all
      // search results, then add the current selection to the filter. For example [header, A, B]
      // becomes [results row, add row, A, B], which is why later row offsets are 2 instead of 1.
      Object[] filteredItems = labelItems.toArray();
      PivotFilterNode root = new PivotFilterNode(null, true);
      if (hasText) {
        Vector allValues = (labelItems != null && labelItems.size() > 0) ? (Vector) labelItems.clone() : null;
        if (allValues.size() > 0 && selectAllResults) {
          allValues.remove(0);
          allValues.add(0, "将当前所选内容添加到筛选器");
          allValues.add(0, "(选中所有搜索结果)");
          filteredItems = allValues.toArray();
        }
      }
      PivotFilterNode.populateChildren(root, filteredItems);

      this.treeList = new PivotFilterTree(host.getSheet().getSettings(), root, hasText, !selectAllResults, host.getSheet().getDisplayMode());
      // The first pass enables rows, markMatches hides the rows that do not match and unchecks
      // them, and the second pass enables only the rows still checked. The count covers the first
      // labelItems.size() rows.
      if (hasText) {
        setCheckedDepth(labelItems.size(), root, true);
        markMatches(root, text);
        setCheckedDepth(labelItems.size(), root, false);
        this.treeList.nodeChanged(root, 0x10);
        if (!selectAllResults) {
          int newIndex = this.treeList.getSelectedRowIndex();
          highlightSelected(root, labelItems.size(), newIndex);
        }
      }

      // A remembered row above 0 without search text is checked again and the header is marked
      // partial; otherwise the header row is refreshed and updateCheckedNodes applies the
      // filterType 9 state to all rows.
      if (filterType == 9) {
        if (checkedItemIndex > 0 && !hasText) {
          this.treeList.nodeChanged((ETreeNode)root.getChildAt(checkedItemIndex), 2);
          PivotFilterNode checkedNode = (PivotFilterNode)root.getChildAt(checkedItemIndex);
          checkedNode.setChecked(true);
          checkedNode.setEnabledState(true);
          PivotFilterNode selectAllNode = (PivotFilterNode)root.getChildAt(0);
          selectAllNode.setPartial(true);
        } else {
          this.treeList.nodeChanged((ETreeNode)root.getChildAt(0), 2);
          updateCheckedNodes(root);
        }
      } else if (checkedIndices != null && checkedIndices.length != 0) {
        int length = checkedIndices.length;
        PivotFilterNode selectAllNode = (PivotFilterNode)root.getChildAt(0);
        // In multi-select mode every stored index is checked. When exactly one index is stored,
        // that row is also selected. The header is fully checked only when the count equals the
        // number of rows after the first, and partial otherwise.
        if (selectAllResults) {
          for (int i = 0; i < length; i++) {
            // with search text the list starts with two extra rows
            int index = checkedIndices[i] + (hasText ? 2 : 1);
            PivotFilterNode node = (PivotFilterNode)root.getChildAt(index);
            node.setEnabledState(true);
            node.setChecked(true);
            if (checkedIndices.length == 1) {
              this.treeList.selectRow(index);
            }
          }
          if (((checkedIndices == null ? 0 : checkedIndices.length)) == root.getChildCount() - 1) {
            selectAllNode.setChecked(true);
          } else if (checkedIndices != null) {
            selectAllNode.setPartial(true);
          }
        } else {
          if (checkedIndices.length > 1) {
            this.treeList.selectRow(0);
          } else {
            int index = checkedIndices[0] + (1);
            PivotFilterNode node = (PivotFilterNode)root.getChildAt(index);
            node.setEnabledState(true);
            node.setChecked(true);
            this.treeList.selectRow(index);
            selectAllNode.setPartial(true);
          }
        }
      }
      if (this.listScrollPane == null) {
        this.listScrollPane = EBeanUtilities.getPane(treeList, 0x12);
      } else {
        this.listScrollPane.setViewportView(treeList);
      }
      if (this.listScrollPane != null) {
        this.listScrollPane.setVerticalScrollBarPolicy(0x14);
      }
    }
  }

  /**
   * The value submenu lists its items in a fixed order, and separators follow positions 0, 2, 6
   * and 8. This gives the groups clear | equal, not equal | the four comparisons | between, not
   * between | top 10. Each item is checked when valueFilterKind equals its code.
   */
  protected void buildValueFilterMenu() {
    ImageIcon selectedIcon = ImageLoader.getIcon(6557);
    valueFilterItems = new ArrayList();
    valueMenu = new EMenu("值筛选(V)", 'F');
    valueMenu.exFlag |= 8;

    clearValueItem = EMenuItem.createCheck("清除筛选(C)", ImageLoader.getIcon(6231), 'C', false);
    // Clearing is offered only while some value condition is active.
    clearValueItem.setEnabled(valueFilterKind != 0);
    valueFilterItems.add(clearValueItem);

    valueEqualItem = EMenuItem.createCheck("等于(E)...", null, 'E', false);
    valueEqualItem.setSelected(valueFilterKind == 18);
    valueFilterItems.add(valueEqualItem);

    valueNotEqualItem = EMenuItem.createCheck("不等于(N)...", null, 'N', false);
    valueNotEqualItem.setSelected(valueFilterKind == 19);
    valueFilterItems.add(valueNotEqualItem);

    valueGreaterItem = EMenuItem.createCheck("大于(G)...", null, 'G', false);
    valueGreaterItem.setSelected(valueFilterKind == 20);
    valueFilterItems.add(valueGreaterItem);

    valueGreaterEqualItem = EMenuItem.createCheck("大于或等于(O)...", null, 'O', false);
    valueGreaterEqualItem.setSelected(valueFilterKind == 21);
    valueFilterItems.add(valueGreaterEqualItem);

    valueLessItem = EMenuItem.createCheck("小于(L)...", null, 'L', false);
    valueLessItem.setSelected(valueFilterKind == 22);
    valueFilterItems.add(valueLessItem);

    valueLessEqualItem = EMenuItem.createCheck("小于或等于(Q)...", null, 'Q', false);
    valueLessEqualItem.setSelected(valueFilterKind == 23);
    valueFilterItems.add(valueLessEqualItem);

    valueBetweenItem = EMenuItem.createCheck("介于(W)...", null, 'W', false);
    valueBetweenItem.setSelected(valueFilterKind == 24);
    valueFilterItems.add(valueBetweenItem);

    valueNotBetweenItem = EMenuItem.createCheck("不介于(B)...", null, 'B', false);
    valueNotBetweenItem.setSelected(valueFilterKind == 25);
    valueFilterItems.add(valueNotBetweenItem);

    top10Item = EMenuItem.createCheck("前 10 项(T)...", null, 'T', false);
    // The top-10 item covers three codes, 1 to 3, while each other item matches exactly one code
    // from 18 to 25.
    top10Item.setSelected((valueFilterKind == 1) || (valueFilterKind == 2) || (valueFilterKind == 3));
    valueFilterItems.add(top10Item);

    for (int i = 0; i < valueFilterItems.size(); i++) {
      this.valueMenu.add((Component) valueFilterItems.get(i));
      if ((i == 0) || (i == 2) || (i == 6) || (i == 8)) {
        this.valueMenu.addSeparator();
      }
      ((EMenuItem) valueFilterItems.get(i)).addActionListener(this);
    }

    // The submenu shows the selected icon whenever any value condition (1 to 3 or 18 to 25) is
    // active.
    if (((valueFilterKind >= 1) && (valueFilterKind <= 3)) || ((valueFilterKind >= 18) && (valueFilterKind <= 25))) {
      this.valueMenu.setIcon(selectedIcon);
    }
    this.add(this.valueMenu);
  }

  /**
   * The label submenu uses codes 4 to 17 in item order. Separators after positions 0, 2, 6, 10 and
   * 12 group clear | equal, not equal | four comparisons | begins/ends tests | contains tests |
   * between tests.
   */
  private void buildLabelFilterMenu() {
    ImageIcon selectedIcon = ImageLoader.getIcon(6557);
    labelFilterItems = new ArrayList();

    // Both branches build and select the same menu; only an active condition adds the extra
    // selected icon.
    if (dateFilterKind == 0) {
      labelFilterMenu = new EMenu("标签筛选(L)", 'L');
      labelFilterMenu.setSelected(true);
    } else {
      labelFilterMenu = new EMenu("标签筛选(L)", 'L');
      labelFilterMenu.setSelected(true);
      labelFilterMenu.setSelectedIcon(ImageLoader.getIcon(49));
    }

    labelFilterMenu.exFlag |= 8;
    // The same field also holds the date menu's clear item; buildMenus builds at most one of the
    // two submenus, so they do not overwrite each other.
    clearConditionItem = EMenuItem.createCheck("清除筛选(C)", ImageLoader.getIcon(6231), 'C', false);
    clearConditionItem.setEnabled(dateFilterKind != 0);
    labelFilterItems.add(clearConditionItem);

    labelEqualItem = EMenuItem.createCheck("等于(E)...", null, 'E', false);
    labelEqualItem.setSelected(dateFilterKind == 4);
    labelFilterItems.add(labelEqualItem);

    labelNotEqualItem = EMenuItem.createCheck("不等于(N)...", null, 'N', false);
    labelNotEqualItem.setSelected(dateFilterKind == 5);
    labelFilterItems.add(labelNotEqualItem);

    labelGreaterItem = EMenuItem.createCheck("大于(G)...", null, 'G', false);
    labelGreaterItem.setSelected(dateFilterKind == 6);
    labelFilterItems.add(labelGreaterItem);

    labelGreaterEqualItem = EMenuItem.createCheck("大于或等于(O)...", null, 'O', false);
    labelGreaterEqualItem.setSelected(dateFilterKind == 7);
    labelFilterItems.add(labelGreaterEqualItem);

    labelLessItem = EMenuItem.createCheck("小于(L)...", null, 'L', false);
    labelLessItem.setSelected(dateFilterKind == 8);
    labelFilterItems.add(labelLessItem);

    labelLessEqualItem = EMenuItem.createCheck("小于或等于(Q)...", null, 'Q', false);
    labelLessEqualItem.setSelected(dateFilterKind == 9);
    labelFilterItems.add(labelLessEqualItem);

    // Despite its name, this field holds the begins-with item and maps to condition 10 in
    // actionPerformed.
    notEqualItem = EMenuItem.createCheck("开头是(I)...", null, 'I', false);
    notEqualItem.setSelected(dateFilterKind == 10);
    labelFilterItems.add(notEqualItem);

    labelNotStartsWithItem = EMenuItem.createCheck("开头不是(T)...", null, 'T', false);
    labelNotStartsWithItem.setSelected(dateFilterKind == 11);
    labelFilterItems.add(labelNotStartsWithItem);

    labelEndsWithItem = EMenuItem.createCheck("结尾是(T)...", null, 'T', false);
    labelEndsWithItem.setSelected(dateFilterKind == 12);
    labelFilterItems.add(labelEndsWithItem);

    labelNotEndsWithItem = EMenuItem.createCheck("结尾不是(H)...", null, 'H', false);
    labelNotEndsWithItem.setSelected(dateFilterKind == 13);
    labelFilterItems.add(labelNotEndsWithItem);

    labelContainsItem = EMenuItem.createCheck("包含(A)...", null, 'A', false);
    labelContainsItem.setSelected(dateFilterKind == 14);
    labelFilterItems.add(labelContainsItem);

    labelNotContainsItem = EMenuItem.createCheck("不包含(D)...", null, 'D', false);
    labelNotContainsItem.setSelected(dateFilterKind == 15);
    labelFilterItems.add(labelNotContainsItem);

    labelBetweenItem = EMenuItem.createCheck("介于(W)...", null, 'W', false);
    labelBetweenItem.setSelected(dateFilterKind == 16);
    labelFilterItems.add(labelBetweenItem);

    labelNotBetweenItem = EMenuItem.createCheck("不介于(B)...", null, 'B', false);
    labelNotBetweenItem.setSelected(dateFilterKind == 17);
    labelFilterItems.add(labelNotBetweenItem);

    for (int i = 0; i < labelFilterItems.size(); i++) {
      this.labelFilterMenu.add((Component) labelFilterItems.get(i));
      if ((i == 0) || (i == 2) || (i == 6) || (i == 10) || (i == 12)) {
        this.labelFilterMenu.addSeparator();
      }
      ((EMenuItem) labelFilterItems.get(i)).addActionListener(this);
    }

    if ((dateFilterKind >= 4) && (dateFilterKind <= 17)) {
      this.labelFilterMenu.setIcon(selectedIcon);
    }
    this.add(this.labelFilterMenu);

    // The submenu is added before this check, so a host without a state still gets an enabled
    // label menu.
    FilterState state = this.host.getModel2();
    if (state == null) {
      return;
    }
    FilterColumn column = state.getRenderer();
    Vector values = column.getLink().getItems();
    // A linked item list holding exactly one value of type 5 disables the whole label submenu.
    if ((values != null) && (values.size() == 1) && (((AttrValue) values.get(0)).getType() == 5)) {
      this.labelFilterMenu.setEnabled(false);
    }
    // A linked, value-linked column keeps only the comparison and between items; the six begins,
    // ends and contains items are disabled.
    if ((column.isLinkEnabled()) && (column.isValueLinked())) {
      this.notEqualItem.setEnabled(false);
      this.labelNotStartsWithItem.setEnabled(false);
      this.labelEndsWithItem.setEnabled(false);
      this.labelNotEndsWithItem.setEnabled(false);
      this.labelContainsItem.setEnabled(false);
      this.labelNotContainsItem.setEnabled(false);
    }
  }

  /**
   * The date submenu uses condition codes 26 (equal), 28 (before), 30 (after) and 32 (between), 34
   * to 49 for relative periods, 50 to 53 for quarters and 54 to 65 for months. The odd codes 27,
   * 29, 31 and 33 check only the custom item.
   */
  protected void buildDateFilterMenu() {
    ImageIcon selectedIcon = ImageLoader.getIcon(6557);
    dateMenu = new EMenu("日期筛选(F)", 'F');
    dateMenu.exFlag |= 8;
    clearConditionItem = EMenuItem.createCheck("清除筛选(C)", ImageLoader.getIcon(6231), 'C', false);
    clearConditionItem.addActionListener(this);
    clearConditionItem.setEnabled(dateFilterKind != 0);
    this.dateMenu.add(clearConditionItem);

    this.dateMenu.addSeparator();
    this.dateEqualItem = EMenuItem.createCheck("等于(E)...", null, 'E', false);
    this.dateEqualItem.setSelected(dateFilterKind == 26);
    this.dateEqualItem.addActionListener(this);
    this.dateMenu.add(this.dateEqualItem);

    this.dateMenu.addSeparator();
    this.dateBeforeItem = EMenuItem.createCheck("之前(B)...", null, 'B', false);
    this.dateBeforeItem.setSelected(dateFilterKind == 28);
    this.dateBeforeItem.addActionListener(this);
    this.dateMenu.add(this.dateBeforeItem);

    this.dateAfterItem = EMenuItem.createCheck("之后(A)...", null, 'A', false);
    this.dateAfterItem.setSelected(dateFilterKind == 30);
    this.dateAfterItem.addActionListener(this);
    this.dateMenu.add(this.dateAfterItem);

    this.dateBetweenItem = EMenuItem.createCheck("介于(W)...", null, 'W', false);
    this.dateBetweenItem.setSelected(dateFilterKind == 32);
    this.dateBetweenItem.addActionListener(this);
    this.dateMenu.add(this.dateBetweenItem);

    this.dateMenu.addSeparator();
    this.tomorrowItem = EMenuItem.createCheck("明天(T)", null, 'T', false);
    this.tomorrowItem.setSelected(dateFilterKind == 34);
    this.tomorrowItem.addActionListener(this);
    this.dateMenu.add(this.tomorrowItem);

    this.todayItem = EMenuItem.createCheck("今天(O)", null, 'O', false);
    this.todayItem.setSelected(dateFilterKind == 35);
    this.todayItem.addActionListener(this);
    this.dateMenu.add(this.todayItem);

    this.yesterdayItem = EMenuItem.createCheck("昨天(D)", null, 'D', false);
    this.yesterdayItem.setSelected(dateFilterKind == 36);
    this.yesterdayItem.addActionListener(this);
    this.dateMenu.add(this.yesterdayItem);

    this.dateMenu.addSeparator();
    this.nextWeekItem = EMenuItem.createCheck("下周(K)", null, 'K', false);
    this.nextWeekItem.setSelected(dateFilterKind == 37);
    this.nextWeekItem.addActionListener(this);
    this.dateMenu.add(this.nextWeekItem);

    this.thisWeekItem = EMenuItem.createCheck("本周(H)", null, 'H', false);
    this.thisWeekItem.setSelected(dateFilterKind == 38);
    this.thisWeekItem.addActionListener(this);
    this.dateMenu.add(this.thisWeekItem);

    this.lastWeekItem = EMenuItem.createCheck("上周(L)", null, 'L', false);
    this.lastWeekItem.setSelected(dateFilterKind == 39);
    this.lastWeekItem.addActionListener(this);
    this.dateMenu.add(this.lastWeekItem);

    this.dateMenu.addSeparator();
    this.nextMonthItem = EMenuItem.createCheck("下月(M)", null, 'M', false);
    this.nextMonthItem.setSelected(dateFilterKind == 40);
    this.nextMonthItem.addActionListener(this);
    this.dateMenu.add(this.nextMonthItem);

    this.thisMonthItem = EMenuItem.createCheck("本月(S)", null, 'S', false);
    this.thisMonthItem.setSelected(dateFilterKind == 41);
    this.thisMonthItem.addActionListener(this);
    this.dateMenu.add(this.thisMonthItem);

    this.lastMonthItem = EMenuItem.createCheck("上月(N)", null, 'N', false);
    this.lastMonthItem.setSelected(dateFilterKind == 42);
    this.lastMonthItem.addActionListener(this);
    this.dateMenu.add(this.lastMonthItem);

    this.dateMenu.addSeparator();
    this.nextQuarterItem = EMenuItem.createCheck("下季度(Q)", null, 'Q', false);
    this.nextQuarterItem.setSelected(dateFilterKind == 43);
    this.nextQuarterItem.addActionListener(this);
    this.dateMenu.add(this.nextQuarterItem);

    this.thisQuarterItem = EMenuItem.createCheck("本季度(U)", null, 'U', false);
    this.thisQuarterItem.setSelected(dateFilterKind == 44);
    this.thisQuarterItem.addActionListener(this);
    this.dateMenu.add(this.thisQuarterItem);

    this.lastQuarterItem = EMenuItem.createCheck("上季度(R)", null, 'R', false);
    this.lastQuarterItem.setSelected(dateFilterKind == 45);
    this.lastQuarterItem.addActionListener(this);
    this.dateMenu.add(this.lastQuarterItem);

    this.dateMenu.addSeparator();
    this.nextYearItem = EMenuItem.createCheck("明年(X)", null, 'X', false);
    this.nextYearItem.setSelected(dateFilterKind == 46);
    this.nextYearItem.addActionListener(this);
    this.dateMenu.add(this.nextYearItem);

    this.thisYearItem = EMenuItem.createCheck("今年(I)", null, 'I', false);
    this.thisYearItem.setSelected(dateFilterKind == 47);
    this.thisYearItem.addActionListener(this);
    this.dateMenu.add(this.thisYearItem);

    this.lastYearItem = EMenuItem.createCheck("去年(Y)", null, 'Y', false);
    this.lastYearItem.setSelected(dateFilterKind == 48);
    this.lastYearItem.addActionListener(this);
    this.dateMenu.add(this.lastYearItem);

    this.dateMenu.addSeparator();
    this.yearToDateItem = EMenuItem.createCheck("本年度截止到现在(A)", null, 'A', false);
    this.yearToDateItem.setSelected(dateFilterKind == 49);
    this.yearToDateItem.addActionListener(this);
    this.dateMenu.add(this.yearToDateItem);

    this.dateMenu.addSeparator();
    this.periodMenu = new EMenu("期间所有日期(P)", 'P');
    this.periodMenu.exFlag |= 8;
    // The period submenu is checked and marked with the icon only for a quarter or month code from
    // 50 to 65.
    this.periodMenu.setSelected((dateFilterKind >= 50) && (dateFilterKind <= 65));
    if ((dateFilterKind >= 50) && (dateFilterKind <= 65)) {
      this.periodMenu.setIcon(selectedIcon);
    }
    this.dateMenu.add(this.periodMenu);

    // This separator goes into the date menu after the period submenu; the quarter and month items
    // go into the period submenu, and the custom item follows in the date menu.
    this.dateMenu.addSeparator();
    this.quarter1Item = EMenuItem.createCheck("第1季度(1)", null, '1', false);
    this.quarter1Item.setSelected(dateFilterKind == 50);
    this.quarter1Item.addActionListener(this);
    this.periodMenu.add(this.quarter1Item);

    this.quarter2Item = EMenuItem.createCheck("第2季度(2)", null, '2', false);
    this.quarter2Item.setSelected(dateFilterKind == 51);
    this.quarter2Item.addActionListener(this);
    this.periodMenu.add(this.quarter2Item);

    this.quarter3Item = EMenuItem.createCheck("第3季度(3)", null, '3', false);
    this.quarter3Item.setSelected(dateFilterKind == 52);
    this.quarter3Item.addActionListener(this);
    this.periodMenu.add(this.quarter3Item);

    this.quarter4Item = EMenuItem.createCheck("第4季度(4)", null, '4', false);
    this.quarter4Item.setSelected(dateFilterKind == 53);
    this.quarter4Item.addActionListener(this);
    this.periodMenu.add(this.quarter4Item);

    this.periodMenu.addSeparator();
    this.month1Item = EMenuItem.createCheck("一月(J)", null, 'J', false);
    this.month1Item.setSelected(dateFilterKind == 54);
    this.month1Item.addActionListener(this);
    this.periodMenu.add(this.month1Item);

    this.month2Item = EMenuItem.createCheck("二月(F)", null, 'F', false);
    this.month2Item.setSelected(dateFilterKind == 55);
    this.month2Item.addActionListener(this);
    this.periodMenu.add(this.month2Item);

    this.month3Item = EMenuItem.createCheck("三月(M)", null, 'M', false);
    this.month3Item.setSelected(dateFilterKind == 56);
    this.month3Item.addActionListener(this);
    this.periodMenu.add(this.month3Item);

    this.month4Item = EMenuItem.createCheck("四月(A)", null, 'A', false);
    this.month4Item.setSelected(dateFilterKind == 57);
    this.month4Item.addActionListener(this);
    this.periodMenu.add(this.month4Item);

    this.month5Item = EMenuItem.createCheck("五月(Y)", null, 'Y', false);
    this.month5Item.setSelected(dateFilterKind == 58);
    this.month5Item.addActionListener(this);
    this.periodMenu.add(this.month5Item);

    this.month6Item = EMenuItem.createCheck("六月(U)", null, 'U', false);
    this.month6Item.setSelected(dateFilterKind == 59);
    this.month6Item.addActionListener(this);
    this.periodMenu.add(this.month6Item);

    this.month7Item = EMenuItem.createCheck("七月(L)", null, 'L', false);
    this.month7Item.setSelected(dateFilterKind == 60);
    this.month7Item.addActionListener(this);
    this.periodMenu.add(this.month7Item);

    this.month8Item = EMenuItem.createCheck("八月(T)", null, 'T', false);
    this.month8Item.setSelected(dateFilterKind == 61);
    this.month8Item.addActionListener(this);
    this.periodMenu.add(this.month8Item);

    this.month9Item = EMenuItem.createCheck("九月(S)", null, 'S', false);
    this.month9Item.setSelected(dateFilterKind == 62);
    this.month9Item.addActionListener(this);
    this.periodMenu.add(this.month9Item);

    this.month10Item = EMenuItem.createCheck("十月(O)", null, 'O', false);
    this.month10Item.setSelected(dateFilterKind == 63);
    this.month10Item.addActionListener(this);
    this.periodMenu.add(this.month10Item);

    this.month11Item = EMenuItem.createCheck("十一月(N)", null, 'N', false);
    this.month11Item.setSelected(dateFilterKind == 64);
    this.month11Item.addActionListener(this);
    this.periodMenu.add(this.month11Item);

    this.month12Item = EMenuItem.createCheck("十二月(D)", null, 'D', false);
    this.month12Item.setSelected(dateFilterKind == 65);
    this.month12Item.addActionListener(this);
    this.periodMenu.add(this.month12Item);

    this.customFilterItem = EMenuItem.createCheck("自定义筛选(F)...", null, 'F', false);
    this.customFilterItem.addActionListener(this);
    this.customFilterItem
        .setSelected((dateFilterKind == 27) || (dateFilterKind == 29) || (dateFilterKind == 31) || (dateFilterKind == 33));
    this.dateMenu.add(this.customFilterItem);

    // The whole date submenu is marked whenever any date code from 26 to 65 is active.
    if ((dateFilterKind >= 26) && (dateFilterKind <= 65)) {
      this.dateMenu.setIcon(selectedIcon);
    }
    this.add(this.dateMenu);
  }

  /**
   * Names the field in the item text, shortening it to 15 characters plus an ellipsis once it
   * reaches 19 characters: a 20-character name becomes 18. A null title appears as the text null
   * through string concatenation.
   */
  protected void buildClearFilterItem() {
    String title = filterModel.getText();
    if (title != null && title.length() >= 19) {
      title = title.substring(0, 15) + "...";
    }
    clearFilterItem = EMenuItem.createCheck("从 \"" + title + "\" " + "中清除筛选(C)", ImageLoader.getIcon(6231),
        'C', false);
    clearFilterItem.addActionListener(this);
    // The item is disabled only when filterType is 9 and no label/date or value condition is
    // active.
    clearFilterItem.setEnabled((filterType != 9) || (dateFilterKind != 0) || (valueFilterKind != 0));
    this.add(clearFilterItem);
  }

  /**
   * Adds the other-sort item followed by the separator that ends the sort group; the item works
   * only for pivotModel 2 or 3.
   */
  protected void buildSortMenu() {
    otherSortItem = new EMenuItem("其他排序选项(M)...", 'M');
    otherSortItem.addActionListener(this);
    add(otherSortItem);

    separator = new EPopupMenu.Separator();
    add(separator);
    otherSortItem.setEnabled((pivotModel == 2) || (pivotModel == 3));
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    Object item = ev.getSource();
    if (ev.getID() == 0 && item == this) {
      Point mousePosition = this.host.getMousePosition();
      if (mousePosition == null || !this.host.hitTest(mousePosition.x, mousePosition.y)) {
        // The host is hidden through whichever of the two known host types it is; any other host
        // type is only released.
        if (host != null && host instanceof CheckableMenuList) {
          ((CheckableMenuList) this.host).setPopupVisible(false);
        } else if (host != null && host instanceof CellFilter) {
          ((CellFilter) this.host).setOpen(false);
        }
        release();
        this.host = null;
      }
      return;
    } else if (item == this.ascendingItem) {
      applyFilter(0, -1);
    } else if (item == this.descendingItem) {
      applyFilter(1, -1);
    } else if (item == this.otherSortItem) {
      applyFilter(2, -1);
    } else if (item == this.clearFilterItem) {
      applyFilter(3, -1);
    } else if (item == this.otherSortAltItem) {
      applyFilter(2, -1);
    } else if (item == this.clearConditionItem) {
      applyFilter(11, 11);
    } else if (item == this.labelEqualItem) {
      applyFilter(5, 4);
    } else if (item == this.labelNotEqualItem) {
      applyFilter(5, 5);
    } else if (item == this.labelGreaterItem) {
      applyFilter(5, 6);
    } else if (item == this.labelGreaterEqualItem) {
      applyFilter(5, 7);
    } else if (item == this.labelLessItem) {
      applyFilter(5, 8);
    } else if (item == this.labelLessEqualItem) {
      applyFilter(5, 9);
    } else if (item == this.notEqualItem) {
      applyFilter(5, 10);
    } else if (item == this.labelNotStartsWithItem) {
      applyFilter(5, 11);
    } else if (item == this.labelEndsWithItem) {
      applyFilter(5, 12);
    } else if (item == this.labelNotEndsWithItem) {
      applyFilter(5, 13);
    } else if (item == this.labelContainsItem) {
      applyFilter(5, 14);
    } else if (item == this.labelNotContainsItem) {
      applyFilter(5, 15);
    } else if (item == this.labelBetweenItem) {
      applyFilter(5, 16);
    } else if (item == this.labelNotBetweenItem) {
      applyFilter(5, 17);
    } else if (item == this.clearValueItem) {
      applyFilter(12, 12);
    } else if (item == this.valueEqualItem) {
      applyFilter(6, 18);
    } else if (item == this.valueNotEqualItem) {
      applyFilter(6, 19);
    } else if (item == this.valueGreaterItem) {
      applyFilter(6, 20);
    } else if (item == this.valueGreaterEqualItem) {
      applyFilter(6, 21);
    } else if (item == this.valueLessItem) {
      applyFilter(6, 22);
    } else if (item == this.valueLessEqualItem) {
      applyFilter(6, 23);
    } else if (item == this.valueBetweenItem) {
      applyFilter(6, 24);
    } else if (item == this.valueNotBetweenItem) {
      applyFilter(6, 25);
    } else if (item == this.top10Item) {
      applyFilter(4, -1);
    } else if (item == this.dateEqualItem) {
      applyFilter(7, 26);
    } else if (item == this.dateBeforeItem) {
      applyFilter(7, 28);
    } else if (item == this.dateAfterItem) {
      applyFilter(7, 30);
    } else if (item == this.dateBetweenItem) {
      applyFilter(7, 32);
    } else if (item == this.tomorrowItem) {
      if (!this.tomorrowItem.isSelected()) {
        return;
      }
      applyFilter(8, 34);
    } else if (item == this.todayItem) {
      if (!this.todayItem.isSelected()) {
        return;
      }
      applyFilter(8, 35);
    } else if (item == this.yesterdayItem) {
      if (!this.yesterdayItem.isSelected()) {
        return;
      }
      applyFilter(8, 36);
    } else if (item == this.nextWeekItem) {
      if (!this.nextWeekItem.isSelected()) {
        return;
      }
      applyFilter(8, 37);
    } else if (item == this.thisWeekItem) {
      if (!this.thisWeekItem.isSelected()) {
        return;
      }
      applyFilter(8, 38);
    } else if (item == this.lastWeekItem) {
      if (!this.lastWeekItem.isSelected()) {
        return;
      }
      applyFilter(8, 39);
    } else if (item == this.nextMonthItem) {
      if (!this.nextMonthItem.isSelected()) {
        return;
      }
      applyFilter(8, 40);
    } else if (item == this.thisMonthItem) {
      if (!this.thisMonthItem.isSelected()) {
        return;
      }
      applyFilter(8, 41);
    } else if (item == this.lastMonthItem) {
      if (!this.lastMonthItem.isSelected()) {
        return;
      }
      applyFilter(8, 42);
    } else if (item == this.nextQuarterItem) {
      if (!this.nextQuarterItem.isSelected()) {
        return;
      }
      applyFilter(8, 43);
    } else if (item == this.thisQuarterItem) {
      if (!this.thisQuarterItem.isSelected()) {
        return;
      }
      applyFilter(8, 44);
    } else if (item == this.lastQuarterItem) {
      if (!this.lastQuarterItem.isSelected()) {
        return;
      }
      applyFilter(8, 45);
    } else if (item == this.nextYearItem) {
      if (!this.nextYearItem.isSelected()) {
        return;
      }
      applyFilter(8, 46);
    } else if (item == this.thisYearItem) {
      if (!this.thisYearItem.isSelected()) {
        return;
      }
      applyFilter(8, 47);
    } else if (item == this.lastYearItem) {
      if (!this.lastYearItem.isSelected()) {
        return;
      }
      applyFilter(8, 48);
    } else if (item == this.yearToDateItem) {
      if (!this.yearToDateItem.isSelected()) {
        return;
      }
      applyFilter(8, 49);
    } else if (item == this.quarter1Item) {
      if (!this.quarter1Item.isSelected()) {
        return;
      }
      applyFilter(8, 50);
    } else if (item == this.quarter2Item) {
      if (!this.quarter2Item.isSelected()) {
        return;
      }
      applyFilter(8, 51);
    } else if (item == this.quarter3Item) {
      if (!this.quarter3Item.isSelected()) {
        return;
      }
      applyFilter(8, 52);
    } else if (item == this.quarter4Item) {
      if (!this.quarter4Item.isSelected()) {
        return;
      }
      applyFilter(8, 53);
    } else if (item == this.month1Item) {
      if (!this.month1Item.isSelected()) {
        return;
      }
      applyFilter(8, 54);
    } else if (item == this.month2Item) {
      if (!this.month2Item.isSelected()) {
        return;
      }
      applyFilter(8, 55);
    } else if (item == this.month3Item) {
      if (!this.month3Item.isSelected()) {
        return;
      }
      applyFilter(8, 56);
    } else if (item == this.month4Item) {
      if (!this.month4Item.isSelected()) {
        return;
      }
      applyFilter(8, 57);
    } else if (item == this.month5Item) {
      if (!this.month5Item.isSelected()) {
        return;
      }
      applyFilter(8, 58);
    } else if (item == this.month6Item) {
      if (!this.month6Item.isSelected()) {
        return;
      }
      applyFilter(8, 59);
    } else if (item == this.month7Item) {
      if (!this.month7Item.isSelected()) {
        return;
      }
      applyFilter(8, 60);
    } else if (item == this.month8Item) {
      if (!this.month8Item.isSelected()) {
        return;
      }
      applyFilter(8, 61);
    } else if (item == this.month9Item) {
      if (!this.month9Item.isSelected()) {
        return;
      }
      applyFilter(8, 62);
    } else if (item == this.month10Item) {
      if (!this.month10Item.isSelected()) {
        return;
      }
      applyFilter(8, 63);
    } else if (item == this.month11Item) {
      if (!this.month11Item.isSelected()) {
        return;
      }
      applyFilter(8, 64);
    } else if (item == this.month12Item) {
      if (!this.month12Item.isSelected()) {
        return;
      }
      applyFilter(8, 65);
    } else if (item == this.customFilterItem) {
      // Reuses the active date code when it lies between 1 and 33 and starts from 26 otherwise: 29
      // passes 29, while 40 passes 26.
      applyFilter(7, dateFilterKind != 0 && dateFilterKind <= 33 ? dateFilterKind : 26);
    } else if (item == this.okButton) {
      // In list mode OK sends 9 only when the header is fully checked, not indeterminate, and the
      // search is empty, and 10 otherwise. The tree has a similar rule, and the condition argument
      // is 1 in multi-select mode and 0 otherwise.
      int mode = 0;
      if (this.filterList != null && this.filterList.getModel().getSize() > 0) {
        mode = filterList.isSelected(0) && !filterList.isIndeterminate(0) && ((searchEditor.getText() == null)|| (searchEditor.getText().length()==0)) ? 9 : 10;
      } else if(this.treeList != null && this.treeList.getRowCount() > 0) {
        PivotFilterNode selected = (PivotFilterNode)this.treeList.getSelectedNode();
        // Does nothing when the selected tree row is the add-current-selection row, checked and
        // not partial, while every item is already checked.
        if (selected.isChecked() && !selected.isPartial() && checkedIndices.length == labelItems.size() - 1 && selected.toString().equals("将当前所选内容添加到筛选器")) {
          return;
        }
        mode = (this.treeList.getRoot().getIndex(selected)) == 0 && !((PivotFilterNode)this.treeList.getRoot().getChildAt(0)).isPartial() ? 9 : 10;
      }
      applyFilter(mode, selectAllResults ? 1 : 0);
    } else if (item == this.cancelButton) {
      dismiss();
    } else if (item == this.fieldCombo) {
      // A field change is ignored when the index passes the name count, when the same field is
      // chosen again, or when the host has no renderer. Otherwise the old items and listeners are
      // detached, a state for the new field is created and loaded, and the menus are rebuilt into
      // this same popup.
      int newIndex = this.fieldCombo.getIndex(this.fieldCombo.getSelectedItem());
      if (newIndex > this.fieldNames.length || this.fieldNames[newIndex].equals(this.filterModel.getText())) {
        return;
      }
      if (this.host.getRenderer() == null) {
        return;
      }
      clearReferences();

      Object view = this.host.getRenderer().createState(newIndex);
      // If the renderer returns something other than a SelectionView, the old view is loaded again
      // and the menus are rebuilt for the same field.
      if (view instanceof SelectionView) {
        this.filterModel = (SelectionView) view;
      }
      loadSettings(filterModel);
      buildMenus();
    }
  }

  /**
   * Refreshes the host and clears its selection state before releasing, because release nulls most
   * fields and this method nulls host.
   */
  private void dismiss() {
    if (this.host != null) {
      host.refresh();
      this.host.setSelectionState(false, false);
    }
    this.release();
    this.host = null;
  }

  /**
   * Passes sortType and condition to the renderer together with criteria that depend on the mode:
   * a boolean per item, a tree row index, or null. It returns without doing anything when the host
   * has no renderer. dismiss runs after execute, or directly when neither the list nor the tree
   * has rows.
   */
  private void applyFilter(int sortType, int condition) {
    if (this.host.getRenderer() == null) {
      return;
    }

    Object criteria = null;
    String searchText = searchEditor.getText();
    if(this.filterList != null && this.filterList.getModel().getSize() > 0) {
      // With search text the filtered list no longer lines up with labelItems, so a full copy is
      // built and each item is marked when a checked filtered row has the same text. For items
      // [header, A, B, C] with only C checked in [results, add, B, C], the array is [false, false,
      // true].
      if (!searchText.equals("")) {
        if(filterList != null) {
          int length=this.itemCount;
          DefaultListModel oldList = new DefaultListModel();
          // One flag per item, without the header row.
          boolean[] isSelected=new boolean[length-1];
          for (int i = 0; i < this.itemCount; i++) {
            String name = (String) labelItems.get(i);
            ListItem item = new ListItem(name, false);
            oldList.addElement(item);
          }
          filterList.getModel();
          // map selections in the filtered list (after its two header rows) back to the full list
          for(int i=0;i<this.itemCount-1;i++){
            for(int j=0;j<filterList.getModel().getSize()-2;j++){
              if(oldList.get(i+1).toString().equals(((ListItem) filterList.getModel().getElementAt(j + 2)).toString()) && ((ListItem) filterList.getModel().getElementAt(j + 2)).isSelected()) {
                ((ListItem) oldList.getElementAt(i+1)).setSelected(true);
                break;
              }
            }
          }
          for(int i=0;i<oldList.size()-1;i++){
            isSelected[i] = ((ListItem) oldList.getElementAt(i+1)).isSelected();
          }
          criteria = isSelected;
        }
      } else if(sortType==10){
        criteria = getCheckedStates();
      }
      if(criteria instanceof boolean[]){
        int length=((boolean[]) criteria).length, j=0;
        // This scans the flags from the end for any true value. If none is set, the method returns
        // before execute and before dismiss, so an all-unchecked list leaves the menu open
        // and changes nothing.
        while(length-->0){
          if(((boolean[]) criteria)[length]==true){
            j=1;
            break;
          }
        }
        // A null criteria value skips this test, so sort and condition actions always reach
        // execute.
        if(j==0) return;
      }
      host.getRenderer().execute(host.getSheet().getSettings(), host.getSheet(), -1, -1, sortType, condition, criteria, true);
    } else if(this.treeList != null && this.treeList.getRowCount() > 0) {
      boolean keepOpen = false;
      PivotFilterNode root = (PivotFilterNode) this.treeList.getRoot();
      if(sortType==10) {
        // Multi-select mode collects the row indices that should be sent as checked, reading the
        // header state from row 0 and the add-current-selection row from row 1.
        if(selectAllResults) {
          ArrayList uncheckedItems = new ArrayList();
          int length = root.getChildCount();
          int selectAllState = ((PivotFilterNode) root.getChildAt(0)).getState();
          int partialState = ((PivotFilterNode) root.getChildAt(1)).toString().equals("将当前所选内容添加到筛选器") && ((PivotFilterNode) root.getChildAt(1)).getState() != 0 ? 1 : 0;
          boolean selectAllFlag = partialState != 0;
          for (int i = 1; i < length; i++) {
            PivotFilterNode node = (PivotFilterNode) root.getChildAt(i);
            // keepOpen follows the checked state of the "(空白)" row and is passed to execute.
            if("(空白)".equals(node.toString())) {
              keepOpen = node.isChecked();
            }
            if(node.isLeaf()) {
              // When the add row is on and the header state is 0, a row counts if its state is 2,
              // or if its state is 0 and search flag 64 hid it. Otherwise a visible row with a
              // nonzero state counts, and the add row counts only when the header state is 2.
              if (selectAllFlag && !(selectAllState != 0) && !node.toString().equals("将当前所选内容添加到筛选器")) {
                if ((node.getState() == 0 && node.getFlags() == 64) || node.getState() == 2) {
                  uncheckedItems.add(i);
                }
              } else if (node.getState() != 0 && node.getFlags() != 64) {
                if (node.toString().equals("将当前所选内容添加到筛选器")) {
                  if (selectAllState == 2) {
                    uncheckedItems.add(i);
                  }
                } else {
                  uncheckedItems.add(i);
                }
              }
            } else {
              // A branch row reached while the header state is 2, the add row is on and filterType
              // is 9 discards the collected rows and switches the request to sortType 9.
              if(selectAllState == 2 && selectAllFlag && filterType == 9) {
                uncheckedItems.clear();
                sortType = 9;
                break;
              }
            }
          }
          Object[] tempList = uncheckedItems.toArray();
          if(tempList.length == 1 && tempList[0].equals("将当前所选内容添加到筛选器")) return;
          // Row numbers are converted back to item positions by subtracting 2 when search rows are
          // present and 1 otherwise. Collected rows {3, 5} during a search set flags 1 and 3.
          int searchState = searchText != null && !searchText.equals("") ? 1 : 0;
          boolean[] isChecked = new boolean[itemCount - 1];
          for(int i = 0; i < isChecked.length; i++) {
            for(int j = 0; j < uncheckedItems.size(); j++) {
              if(i == ((Integer) uncheckedItems.get(j)).intValue() - (searchState != 0 ? 2 : 1)) {
                isChecked[i] = true;
                break;
              }
            }
          }
          criteria = isChecked;
        } else {
          // Single-select mode sends the selected node's position under the root, header included.
          criteria = this.treeList.getRoot().getIndex(treeList.getSelectedNode());
        }

      }
      host.getRenderer().execute(host.getSheet().getSettings(), host.getSheet(), -1, -1, sortType, condition, criteria, keepOpen);
    }
    dismiss();
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    if(e.getSource().equals(filterList)) {
      if (this.filterList != null && this.filterList.getModel().getSize() > 0) {
        this.okButton.setEnabled(this.filterList.isSelected(0) || this.filterList.isIndeterminate(0));
      }
    }
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    e.consume();
    if(filterList == null) {
      processTreeKeyEvent(e);
      return;
    }
    int selectedRow = filterList.getSelectedIndex();
    if(selectedRow < -1 || selectedRow >= itemCount) {
      super.processKeyEvent(e);
      return;
    }
    MenuElement lastElement = EMenuSelectionManager.manager.getLastElement();
    int maxIndex = itemCount - 1;
    int pageSize = filterList.getVisibleRowCount();
    int c = e.getKeyCode();
    if(e.getID() == KeyEvent.KEY_PRESSED) {
      if (c == KeyEvent.VK_UP) {
        int tempIndex = selectedRow;
        // At row 0, Up leaves the list for the label submenu, or the value submenu when there is
        // none. With no row selected and a button active, Up moves onto the last row.
        if(selectedRow-- > 0) {
          selectRow(selectedRow);
        } else {
          if(tempIndex == 0) {
            filterList.clearSelection();
            if(labelFilterMenu != null) {
              labelFilterMenu.setPath(0);
            } else {
              valueMenu.setPath(0);
            }
            return;
          }
          if(lastElement == okButton) {
            filterList.setSelectedIndex(maxIndex);
            okButton.setPath(3);
          } else if(lastElement == cancelButton) {
            filterList.setSelectedIndex(maxIndex);
            cancelButton.setPath(3);
          } else super.processKeyEvent(e);
        }
      } else if (c == KeyEvent.VK_DOWN) {
        if(selectedRow == -1 && lastElement != labelFilterMenu && lastElement != valueMenu) {
          super.processKeyEvent(e);
          return;
        }
        // Coming down from the submenu, the row is reset to -1 so the increment below lands on row
        // 0.
        if(lastElement == labelFilterMenu || lastElement == valueMenu) {
          if(labelFilterMenu != null) {
            labelFilterMenu.setPath(3);
          } else {
            valueMenu.setPath(3);
          }
          filterList.setSelectedIndex(0);
          selectedRow = -1;
        }
        // Down past the last row leaves the list for OK, or Cancel when OK is disabled.
        if(selectedRow++ < maxIndex) {
          selectRow(selectedRow);
        } else {
          filterList.clearSelection();
          if(okButton.isEnabled()) {
            okButton.setPath(0);
          } else {
            cancelButton.setPath(0);
          }
        }
      } else if(c == KeyEvent.VK_HOME) {
        selectRow(0);
      } else if(c == KeyEvent.VK_END) {
        selectRow(maxIndex);
      } else if(c == KeyEvent.VK_PAGE_UP) {
        // Page moves go by the list's visible row count and clamp at both ends: from row 3 with 8
        // visible rows, Page Up goes to row 0.
        selectedRow -= pageSize;
        selectRow(selectedRow >= 0 ? selectedRow : 0);
      } else if(c == KeyEvent.VK_PAGE_DOWN) {
        selectedRow += pageSize;
        selectRow(selectedRow <= maxIndex ? selectedRow : maxIndex);
      } else if(c == KeyEvent.VK_ESCAPE) {
        dismiss();
      } else if(c == KeyEvent.VK_SPACE) {
        filterList.processKeyEvent(e);
      } else if(c == KeyEvent.VK_LEFT || c == KeyEvent.VK_RIGHT) {
        super.processKeyEvent(e);
      } else if(c == KeyEvent.VK_ENTER && (lastElement == ascendingItem || lastElement == descendingItem || lastElement == okButton || lastElement == cancelButton ||
                lastElement == selectAllItem || lastElement instanceof EPopupMenu)) {
        applyFilter(filterList.isSelected(0) && !filterList.isIndeterminate(0) ?  9 : 10, -1);
      } else {
        if(filterList.getSelectedIndex() >= 0) {
          char keyPressed = Character.toLowerCase(e.getKeyChar());
          // Space and '(' are ignored here, so typing never jumps to rows that begin with a
          // parenthesis, such as the header.
          if(keyPressed == ' '  || keyPressed == '(') return;
          String name;
          Object temp;
          int i = selectedRow + 1;
          int loopCount = maxIndex + 1;
          // search forward from the selection for an item starting with the typed character, then wrap to the top
          while (true) {
            if(i >= loopCount) {
              if(loopCount == selectedRow) {
                return;
              }
              // After reaching the end, the scan restarts at row 0 and stops before the current
              // row. From row 4 of 6 it checks row 5, then rows 0 to 3, and returns without a
              // change if none matches.
              loopCount = selectedRow;
              i = 0;
              continue;
            }
            if((temp = filterList.getModel().getElementAt(i)) != null && (name = temp.toString()).length() > 0
                && Character.toLowerCase(name.charAt(0)) == keyPressed) {
              selectRow(i);
              return;
            }
            i++;
          }
        } else {
          super.processKeyEvent(e);
        }
      }
    }
  }

  /**
   * Works like processKeyEvent but on tree rows. The page size is fixed at 10, Space does nothing,
   * Left and Right expand or collapse only rows below the header, and type-ahead reads the tree's
   * visible nodes.
   */
  protected void processTreeKeyEvent(KeyEvent e){
    // keyboard event for tree in pivotFilterMenu
    e.consume();
    if(this.treeList == null) {
      super.processKeyEvent(e);
      return;
    }
    int maxIndex = treeList.getRowCount() - 1;
    int selectedRow = treeList.getSelectedRowIndex();
    if(selectedRow < -1 || selectedRow > maxIndex) {
      super.processKeyEvent(e);
      return;
    }
    MenuElement lastElement = EMenuSelectionManager.manager.getLastElement();
    int pageSize = 0x0a;
    int c = e.getKeyCode();
    if(e.getID() == KeyEvent.KEY_PRESSED) {
      if (c == KeyEvent.VK_UP) {
        int tempIndex = selectedRow;
        if (selectedRow-- > 0) {
          selectRow(selectedRow);
        } else {
          if (tempIndex == 0) {
            treeList.clearSelection();
            if(labelFilterMenu != null) {
              labelFilterMenu.setPath(0);
              labelFilterMenu.requestFocusInWindow();
            } else if(valueMenu != null){
              valueMenu.requestFocusInWindow();
              valueMenu.setPath(0);
            }
            return;
          }
          if (lastElement == okButton) {
            treeList.selectRow(maxIndex);
            okButton.setPath(3);
          } else if (lastElement == cancelButton) {
            treeList.selectRow(maxIndex);
            cancelButton.setPath(3);
          } else super.processKeyEvent(e);
        }
      } else if (c == KeyEvent.VK_DOWN) {
        if(selectedRow == -1 && lastElement != labelFilterMenu && lastElement != valueMenu) {
          super.processKeyEvent(e);
          return;
        }
        if(lastElement == labelFilterMenu || lastElement == valueMenu) {
          if(labelFilterMenu != null) {
            labelFilterMenu.setPath(3);
          } else {
            valueMenu.setPath(3);
          }
          treeList.selectRow(0);
          selectedRow = -1;
        }
        if (selectedRow++ < maxIndex) {
          selectRow(selectedRow);
        } else {
          treeList.clearSelection();
          if (okButton.isEnabled()) {
            okButton.setPath(0);
          } else {
            cancelButton.setPath(0);
          }
        }
      } else if (c == KeyEvent.VK_HOME) {
        selectRow(0);
      } else if (c == KeyEvent.VK_END) {
        selectRow(maxIndex);
      } else if (c == KeyEvent.VK_PAGE_UP) {
        selectedRow -= pageSize;
        selectRow(selectedRow >= 0 ? selectedRow : 0);
      } else if (c == KeyEvent.VK_PAGE_DOWN) {
        selectedRow += pageSize;
        selectRow(selectedRow <= maxIndex ? selectedRow : maxIndex);
      } else if (c == KeyEvent.VK_ESCAPE) {
        dismiss();
      } else if(c == KeyEvent.VK_SPACE){
        return;
      } else if (c == KeyEvent.VK_LEFT || c == KeyEvent.VK_RIGHT) {
        if(treeList.getSelectedRowIndex() > 0) {
          treeList.processKeyEvent(e);
        } else {
          super.processKeyEvent(e);
        }
      }else if(c == KeyEvent.VK_ENTER){
        // Enter sends 9 only when the selected node is the header and the header is not partial,
        // and 10 otherwise.
        applyFilter(treeList.getRoot().getIndex(treeList.getSelectedNode()) == 0 && !((PivotFilterNode)treeList.getRoot().getChildAt(0)).isPartial() ? 9 : 10, -1);
      }else {
        if (treeList.getSelectedRowIndex() >= 0) {
          char keyPressed = Character.toLowerCase(e.getKeyChar());
          if (keyPressed == ' ' || keyPressed == '(') return;
          String name;
          Object temp;
          Vector visibleNodes = treeList.getVisibleNodes();
          int i = selectedRow + 1;
          int loopCount = maxIndex + 1;
          // search forward from the selection for a node starting with the typed character, then wrap to the top
          while (true) {
            if (i >= loopCount) {
              if (loopCount == selectedRow) {
                return;
              }
              loopCount = selectedRow;
              i = 0;
              continue;
            }
            if (visibleNodes != null && (temp = visibleNodes.get(i)) != null && (name = temp.toString()).length() > 0
                && Character.toLowerCase(name.charAt(0)) == keyPressed) {
              selectRow(i);
              return;
            }
            i++;
          }
        } else {
          super.processKeyEvent(e);
        }
      }
    }
  }

  /**
   * Moves the single highlighted row and scrolls it into view in whichever view exists, preferring
   * the list.
   */
  private void selectRow(int i){
    if(filterList != null) {
      filterList.setSelectionInterval(i, i);
      filterList.ensureIndexIsVisible(i);
    } else if(treeList != null) {
      treeList.selectRow(i);
      treeList.scrollToRow(i);
    }
  }

  /**
   * Returns one flag per list row after the header: a model of 4 rows gives 3 flags. It returns
   * null in tree mode. applyFilter calls it only when the model has at least one row.
   */
  public boolean[] getCheckedStates() {
    if (this.filterList != null) {
      int length = this.filterList.getModel().getSize();
      boolean[] isChecked = new boolean[length - 1];
      for (int i = 0; i < length - 1; i++) {
        isChecked[i] = ((ListItem) this.filterList.getModel().getElementAt(i + 1)).isSelected();
      }
      return isChecked;
    }
    return null;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == this.clearSearchButton && this.clearSearchButton.getIcon().equals(this.iconClear)) {
      this.searchEditor.setText("");
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if(e.getSource().equals(treeList)) {
      PivotFilterNode selectAllNode = (PivotFilterNode) treeList.getRoot().getChildAt(0);
      if(((PivotFilterNode) treeList.getRoot()).getChildCount() > 2) {
        PivotFilterNode secondItemNode = (PivotFilterNode) treeList.getRoot().getChildAt(1);
        this.okButton.setEnabled(selectAllNode.isChecked() || selectAllNode.isPartial() ||
                (secondItemNode.toString().equals("将当前所选内容添加到筛选器") && secondItemNode.isChecked()));
      } else {
        this.okButton.setEnabled(selectAllNode.isChecked() || selectAllNode.isPartial());
      }
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if(this.filterList != null) {
      this.filterList.clearSelection();
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    selectAllResults = this.selectMultipleBox.isSelected();
    refreshList(!this.isDateType, itemCount - 1, this.filterType != 9);
    if(treeList != null) {
      this.okButton.setEnabled(true);
    }
  }

  @Override
  protected void closing() {
    super.closing();
    Container parent = this.getParent();
    if (parent != null) {
      parent.remove(this);
      if (this.getUI() != null) {
        this.getUI().uninstallUI(this);
      }
    }
  }

  /**
   * The order matters: the self-listener is removed first so the close path cannot reenter
   * actionPerformed, then the menu is recycled, hidden and detached, and the fields are cleared
   * last.
   */
  public void release() {
    this.removeActionListener(this);
    super.recycle();
    this.setVisible(false);
    closing();
    clearReferences();
  }

  /**
   * Removes this menu as a listener from every item it built and removes the items from the menu,
   * so buildMenus can rebuild into the same popup after a field change. It also nulls the fields,
   * so later events fail the identity checks in actionPerformed.
   */
  private void clearReferences() {
    if (this.okButton != null) {
      this.okButton.removeActionListener(this);
      this.okButton = null;
    }
    if (this.cancelButton != null) {
      this.cancelButton.removeActionListener(this);
      this.cancelButton = null;
    }
    if(this.filterList != null) {
      this.filterList.removeListSelectionListener(this);
      filterList = null;
    }

    listModel = null;
    if (this.ascendingItem != null) {
      this.ascendingItem.removeActionListener(this);
      remove(ascendingItem);
      ascendingItem = null;
    }
    if (this.descendingItem != null) {
      this.descendingItem.removeActionListener(this);
      remove(descendingItem);
      descendingItem = null;
    }
    if (this.otherSortItem != null) {
      this.otherSortItem.removeActionListener(this);
      remove(otherSortItem);
      otherSortItem = null;
    }
    if(separator != null) {
      remove(separator);
      separator = null;
    }
    if (clearFilterItem != null) {
      this.clearFilterItem.removeActionListener(this);
      remove(clearFilterItem);
      clearFilterItem = null;
    }
    if (labelMenu != null) {
      labelMenu.removeActionListener(this);
      labelMenu = null;
    }
    if (this.clearLabelItem != null) {
      this.clearLabelItem.removeActionListener(this);
    }
    if (this.customFilterItem != null) {
      this.customFilterItem.removeActionListener(this);
    }
    if (valueFilterItems != null) {
      for (EMenuItem item: (ArrayList<EMenuItem>)valueFilterItems) {
        if (item != null) {
          item.removeActionListener(this);
          item = null;
        }
      }
    }
    valueFilterItems = null;
    if (valueMenu != null) {
      remove(valueMenu);
      valueMenu = null;
    }
    if (labelFilterItems != null) {
      for (EMenuItem item: (ArrayList<EMenuItem>)this.labelFilterItems) {
        if (item != null) {
          item.removeActionListener(this);
          item = null;
        }
      }
      this.labelFilterItems = null;
    }
    if (this.labelFilterMenu != null) {
      remove(labelFilterMenu);
      this.labelFilterMenu = null;
    }
    if (this.dateBeforeItem != null) {
      this.dateBeforeItem.removeActionListener(this);
    }
    if (this.dateAfterItem != null) {
      this.dateAfterItem.removeActionListener(this);
    }
    if(this.dateBetweenItem != null) {
      this.dateBetweenItem.removeActionListener(this);
    }
    if (this.tomorrowItem != null) {
      this.tomorrowItem.removeActionListener(this);
    }
    if (this.todayItem != null) {
      this.todayItem.removeActionListener(this);
    }
    if (this.yesterdayItem != null) {
      this.yesterdayItem.removeActionListener(this);
    }
    if (this.nextWeekItem != null) {
      this.nextWeekItem.removeActionListener(this);
    }
    if (this.thisWeekItem != null) {
      this.thisWeekItem.removeActionListener(this);
    }
    if (this.lastWeekItem != null) {
      this.lastWeekItem.removeActionListener(this);
    }
    if (this.nextMonthItem != null) {
      this.nextMonthItem.removeActionListener(this);
    }
    if (this.thisMonthItem != null) {
      this.thisMonthItem.removeActionListener(this);
    }
    if (this.lastMonthItem != null) {
      this.lastMonthItem.removeActionListener(this);
    }
    if (this.nextQuarterItem != null) {
      this.nextQuarterItem.removeActionListener(this);
    }
    if (this.thisQuarterItem != null) {
      this.thisQuarterItem.removeActionListener(this);
    }
    if (this.lastQuarterItem != null) {
      this.lastQuarterItem.removeActionListener(this);
    }
    if (this.nextYearItem != null) {
      this.nextYearItem.removeActionListener(this);
    }
    if (this.nextYearItem != null) {
      this.nextYearItem.removeActionListener(this);
    }
    if (this.thisYearItem != null) {
      this.thisYearItem.removeActionListener(this);
    }
    if (this.lastYearItem != null) {
      this.lastYearItem.removeActionListener(this);
    }
    if (this.yearToDateItem != null) {
      this.yearToDateItem.removeActionListener(this);
    }
    if (this.dateMenu != null) {
      remove(dateMenu);
      dateMenu = null;
    }
    this.yearToDateItem = null;
    this.lastYearItem = null;
    this.thisYearItem = null;
    this.nextYearItem = null;
    this.lastQuarterItem = null;
    this.thisQuarterItem = null;
    this.nextQuarterItem = null;
    this.lastMonthItem = null;
    this.thisMonthItem = null;
    this.nextMonthItem = null;
    this.lastWeekItem = null;
    this.thisWeekItem = null;
    this.nextWeekItem = null;
    this.yesterdayItem = null;
    this.todayItem = null;
    this.tomorrowItem = null;
    this.dateBetweenItem = null;
    this.dateAfterItem = null;
    this.dateBeforeItem = null;
    if (this.quarter1Item != null) {
      this.quarter1Item.removeActionListener(this);
    }
    if (this.quarter2Item != null) {
      this.quarter2Item.removeActionListener(this);
    }
    if (this.quarter3Item != null) {
      this.quarter3Item.removeActionListener(this);
    }
    if (this.quarter4Item != null) {
      this.quarter4Item.removeActionListener(this);
    }
    this.quarter1Item = null;
    this.quarter2Item = null;
    this.quarter3Item = null;
    this.quarter4Item = null;
    if (this.month1Item != null) {
      this.month1Item.removeActionListener(this);
    }
    if (this.month1Item != null) {
      this.month1Item.removeActionListener(this);
    }
    if (this.month2Item != null) {
      this.month2Item.removeActionListener(this);
    }
    if (this.month3Item != null) {
      this.month3Item.removeActionListener(this);
    }
    if (this.month4Item != null) {
      this.month4Item.removeActionListener(this);
    }
    if (this.month5Item != null) {
      this.month5Item.removeActionListener(this);
    }
    if (this.month6Item != null) {
      this.month6Item.removeActionListener(this);
    }
    if (this.month7Item != null) {
      this.month7Item.removeActionListener(this);
    }
    if (this.month8Item != null) {
      this.month8Item.removeActionListener(this);
    }
    if (this.month9Item != null) {
      this.month9Item.removeActionListener(this);
    }
    if (this.month10Item != null) {
      this.month10Item.removeActionListener(this);
    }
    if (this.month11Item != null) {
      this.month11Item.removeActionListener(this);
    }
    if (this.month12Item != null) {
      this.month12Item.removeActionListener(this);
    }
    this.periodMenu = null;
    this.month12Item = null;
    this.month11Item = null;
    this.month10Item = null;
    this.month9Item = null;
    this.month8Item = null;
    this.month7Item = null;
    this.month6Item = null;
    this.month5Item = null;
    this.month4Item = null;
    this.month3Item = null;
    this.month2Item = null;
    this.month1Item = null;

    if(this.filterList != null) this.filterList = null;
    if(this.listScrollPane != null) listScrollPane = null;

    // The popup panel is emptied and removed last, because buildPopupPanel adds a new one on the
    // next build.
    if (this.popupPanel != null) {
      this.popupPanel.removeAll();
      this.popupPanel.setVisible(false);
      this.remove(popupPanel);
      this.popupPanel = null;
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {

  }

  @Override
  public void keyTyped(KeyEvent e) {
  }

  @Override
  public void onTextInserted(TextEvent event) {
    if(!this.okButton.isEnabled()) {
      this.okButton.setEnabled(true);
    }
    this.okButton.setSelected(true);
    this.clearSearchButton.setEnabled(true);
    this.clearSearchButton.setIcon(this.iconClear);
    resetList();
  }

  /**
   * List mode rebuilds every row checked, replaces the header with the results and
   * add-current-selection rows, and filters by the search text. Tree mode repopulates the root,
   * adds those two rows only in multi-select mode, and hides the rows that do not match.
   */
  private void resetList() {
    if(treeList == null && filterList != null) {
      listModel.clear();
      String text2 = this.searchEditor.getText();
      for (int i = 0; i < this.itemCount; i++) {
        String name = (String) labelItems.get(i);
        ListItem item = new ListItem(name, true);
        this.listModel.addElement(item);
      }
      if (this.listModel.size() > 0) {
        this.listModel.remove(0);
        this.listModel.add(0, new ListItem("将当前所选内容添加到筛选器", false));
        this.listModel.add(0, new ListItem("(选中所有搜索结果)", true));
        filterListByText(text2);
      }
      return;
    }


    PivotFilterNode root = (PivotFilterNode)this.treeList.getRoot();
    root.removeAllChildren();
    Vector newValues = (labelItems != null && labelItems.size() > 0) ? (Vector) labelItems.clone() : null;
    String textValue = searchEditor.getText();
    if (newValues.size() > 0 &&
            selectAllResults) {
      newValues.remove(0);
      newValues.add(0, "将当前所选内容添加到筛选器");
      newValues.add(0, "(选中所有搜索结果)");
      this.treeList.selectRow(0);
    }
    PivotFilterNode.populateChildren(root, newValues.toArray());

    if(root.getChildCount() > 1) {
      setCheckedDepth(newValues.size(), root, true);
      markMatches(root, textValue);
      setCheckedDepth(newValues.size(), root, false);
      this.treeList.nodeChanged(root, 0x10);

      int newIndex = this.treeList.getSelectedRowIndex();
      // If the selected row's node is not among the visible nodes, newIndex becomes -1, so
      // highlightSelected falls back to the first visible row.
      if(this.treeList.getVisibleNodes().size() !=0 && newIndex >= 0 && (ETreeNode) root.getChildAt(newIndex) != null) {
        int index = indexOfNode(this.treeList.getVisibleNodes(), (ETreeNode) root.getChildAt(newIndex));
        newIndex = index >= 0 ? newIndex : index;
      }
      if(!selectAllResults && textValue != null && !textValue.trim().isEmpty()) {
        highlightSelected(root, newValues.size(), newIndex);
      }
    }

  }

  /**
   * Compares by identity, so an equal but distinct node is not found; the result is -1 for a
   * missing node or a null argument.
   */
  private int indexOfNode(Vector nodeList, ETreeNode node) {
    if (nodeList != null && node != null) {
      int nodeCount = nodeList.size();
      for (int i = 0; i < nodeCount; i++) {
        if (nodeList.get(i) == node) {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * An index of 0 or below highlights the first of the first count rows that flag 64 has not
   * hidden; a positive index highlights that row.
   */
  private void highlightSelected(PivotFilterNode root, int count, int newIndex){
    if (newIndex <= 0) {
      for (int i = 0; i < count; i++) {
        PivotFilterNode node = (PivotFilterNode) root.getChildAt(i);
        if (node.getFlag(64)) {
          continue;
        }
        this.treeList.nodeChanged(node, 2);
        break;
      }
    } else {
      this.treeList.nodeChanged((ETreeNode) root.getChildAt(newIndex), 2);
    }
  }

  /**
   * Rows that fail the pattern get flag 64 and are unchecked, while the two search header rows are
   * left alone. If no row matches, those two rows are hidden too, and OK and the check box are
   * disabled. An empty pattern matches every row because every string contains the empty string.
   */
  private void markMatches(PivotFilterNode parent, String text) {
    boolean empty = true;
    for (int i = 0; i < parent.getChildCount(); i++) {
      PivotFilterNode node = (PivotFilterNode) parent.getChildAt(i);
      if (node.toString() == "将当前所选内容添加到筛选器" || node.toString() == "(选中所有搜索结果)") {
        continue;
      } else if (!matchesPattern(text, node.toString())) {
        node.setFlag(64);
        node.setChecked(false);
        continue;
      } else {
        empty = false;
      }
    }
    if(empty) {
      for (int i = 0; i < 2; i++) {
        PivotFilterNode node = (PivotFilterNode)parent.getChildAt(i);
        node.setFlag(64);
        node.setChecked(false);
      }
      this.okButton.setEnabled(false);
      if(selectMultipleBox != null) this.selectMultipleBox.setEnabled(false);
    } else if(!this.okButton.isEnabled()) {
      this.okButton.setEnabled(true);
      if(selectMultipleBox != null) this.selectMultipleBox.setEnabled(true);
    }
  }

  /**
   * Removes rows that fail the pattern, stepping i back so the row that moves into the freed
   * position is also tested. If nothing matches, the whole model is cleared, header rows included,
   * and OK is disabled.
   */
  private void filterListByText(String text) {
    boolean removed = true;
    suppressChange = false;
    for (int i = 0; i < this.listModel.size(); i++) {
      ListItem item = (ListItem) this.listModel.get(i);
      if (item.toString() == "将当前所选内容添加到筛选器" || item.toString() == "(选中所有搜索结果)") {
        continue;
      } else if (!matchesPattern(text, item.toString())) {
        this.listModel.remove(i);
        i--;
        continue;
      } else {
        suppressChange = true;
        removed = false;
      }
    }
    if(removed) {
      this.listModel.clear();
      this.okButton.setEnabled(false);
    } else if(!this.okButton.isEnabled()) {
      this.okButton.setEnabled(true);
    }
  }

  private boolean matchesPattern(String pattern, String text) {
    return wildcardMatch(pattern, text);
  }

  // case-insensitive match: plain substring search, or '?' / '*' wildcards when present
  private boolean wildcardMatch(String pattern, String str) {
    // Both sides are lowercased, so "AB" matches "cab".
    pattern = pattern.toLowerCase();
    str = str.toLowerCase();
    if(pattern.indexOf("?") <= -1 && pattern.indexOf("*") <= -1) {
      if(str.toLowerCase().indexOf(pattern) > -1) {
        return true;
      }
      return false;
    }
    // Despite the names, str2 holds the pattern position of the last '*' and pattern2 the string
    // position that star covers up to. For "a*c" against "abbc", the two mismatches with 'b' each
    // let the star absorb one more character, then 'c' matches and the pattern ends, so the result
    // is true.
    int i = 0, j = 0, str2 = -1, pattern2 = -1;
    while (i < str.length()) {
      if (j < pattern.length() && (pattern.charAt(j) == '?' || pattern.charAt(j) == str.charAt(i))) {
        ++i;
        ++j;
      } else if (j < pattern.length() && (pattern.charAt(j)) == '*') {
        str2 = j;
        pattern2 = i;
        ++j;
      } else {
        if (str2 == -1) {
          return false;
        }
        j = str2 + 1;
        i = pattern2 + 1;
        ++pattern2;
      }
    }
    // Trailing stars match the empty rest, so "ab*" accepts "ab".
    while (j < pattern.length() && pattern.charAt(j) == '*') {
      ++j;
    }
    if (j == pattern.length()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Enables rows, not check marks. With includeUnchecked false, only rows whose state is not 0 are
   * enabled.
   */
  private void setCheckedDepth(int count, PivotFilterNode parent, boolean includeUnchecked) {
    setCheckedRecursive(count, parent, includeUnchecked, true);
  }

  /**
   * Only the first count children of parent are visited. An add-current-selection row with state 0
   * is always skipped, and each visited row's whole subtree from depthFirstEnumeration gets the
   * enabled flag.
   */
  private void setCheckedRecursive(int count, PivotFilterNode parent, boolean includeUnchecked, boolean enabled) {
    for(int i = 0; i < count; i++) {
      PivotFilterNode node = (PivotFilterNode) parent.getChildAt(i);
      if (!includeUnchecked && node.getState() == 0) {
        continue;
      }
      if (node.toString().equals("将当前所选内容添加到筛选器") && node.getState() == 0) {
        continue;
      }
      Enumeration children = node.depthFirstEnumeration();
      while (children.hasMoreElements()) {
        PivotFilterNode child = (PivotFilterNode) children.nextElement();
        child.setEnabledState(enabled);
      }
    }
  }

  @Override
  public void onFilterChanged(TextEvent event) {
    String text = null;
    text = this.searchEditor.getText();

    if(this.treeList == null && filterList != null) {
      if(text == null || text.equals("")) {
        this.clearSearchButton.setSelected(false);
        this.clearSearchButton.setIcon(this.iconPlain);
        this.clearSearchButton.setEnabled(false);
        listModel.clear();
        suppressChange = true;
        for (int i = 0; i < this.itemCount; i++) {
          String name = (String) labelItems.get(i);
          ListItem item = new ListItem(name, true);
          this.listModel.addElement(item);
        }
        return;
      }
      listModel.clear();
      for (int i = 0; i < this.itemCount; i++) {
        String name = (String) labelItems.get(i);
        ListItem item = new ListItem(name, true);
        this.listModel.addElement(item);
      }
      if (this.listModel.size() > 0) {
        this.listModel.remove(0);
        this.listModel.add(0, new ListItem("将当前所选内容添加到筛选器", false));
        this.listModel.add(0, new ListItem("(选中所有搜索结果)", true));
        filterListByText(text);
      }
      return;
    }

    if(text == null || text.equals("")) {
      this.clearSearchButton.setSelected(false);
      this.clearSearchButton.setIcon(this.iconPlain);
      this.clearSearchButton.setEnabled(false);
    }

    PivotFilterNode root = (PivotFilterNode)this.treeList.getRoot();
    root.removeAllChildren();
    Vector newValues = (labelItems != null && labelItems.size() > 0) ? (Vector) labelItems.clone() : null;
    // The two search header rows are added only when there is text and the tree is in multi-select
    // mode; an empty text keeps the plain header.
    if (text != null && !text.equals("") && newValues.size() > 0 && selectAllResults) {
      newValues.remove(0);
      newValues.add(0, "将当前所选内容添加到筛选器");
      newValues.add(0, "(选中所有搜索结果)");
    }
    Object[] filteredItems = newValues.toArray();
    int valueCount = newValues.size();
    PivotFilterNode.populateChildren(root, filteredItems);
    if(root.getChildCount() > 1) {
      setCheckedDepth(newValues.size(), root, true);
      markMatches(root, text);
      setCheckedDepth(newValues.size(), root, false);
      this.treeList.nodeChanged(root, 0x10);
      setCheckedDepth(newValues.size(), root, false);

      // A single stored index points at its row (index 3 gives row 4). Several indices, or a row
      // that is not among the visible nodes, give -1, so highlightSelected picks the first visible
      // row.
      int newIndex = checkedIndices.length > 1 ? -1 : checkedIndices[0] + 1;
      if(this.treeList.getVisibleNodes().size() !=0 && newIndex >= 0 && (ETreeNode) root.getChildAt(newIndex) != null) {
        int index = indexOfNode(this.treeList.getVisibleNodes(), (ETreeNode) root.getChildAt(newIndex));
        newIndex = index >= 0 ? newIndex : index;
      }

      highlightSelected(root, newValues.size(), newIndex);
    } else {
      // A root with at most one child is not filtered; its rows are all enabled.
      setCheckedDepth(valueCount, root, true);
    }
  }

  @Override
  public void onTextChanged(TextEvent event) {
  }

  @Override
  public void onTextRemoved(TextEvent event) {
  }

  /**
   * Resets the clear button to its plain state and, when row 0 is not the plain select-all header,
   * repopulates the tree from labelItems before checking the rows again.
   */
  private void resetSelection() {
    this.clearSearchButton.setSelected(false);
    this.clearSearchButton.setIcon(this.iconPlain);
    this.clearSearchButton.setEnabled(false);
    if(this.treeList != null) {
      PivotFilterNode root = (PivotFilterNode)this.treeList.getRoot();
      if(root.getChildCount() < 1) return;
      if(((PivotFilterNode)root.getChildAt(0)).toString() != "(全选)") {
        root.removeAllChildren();
        PivotFilterNode.populateChildren(root, labelItems.toArray());
        this.treeList.nodeChanged(this.treeList.getRoot(), 0x10);
      }
      updateCheckedNodes(root);
    }
  }

  private void updateCheckedNodes(PivotFilterNode parent) {
    updateCheckedNodesImpl(parent, true);
  }

  /**
   * filterType 9 with more than one row sets the enabled state of every row's subtree to checked.
   * filterType 10 checks each stored row. The header is checked when every item is checked (6 rows
   * with 5 stored indices) and partial otherwise. Other filterTypes change nothing.
   */
  private void updateCheckedNodesImpl(PivotFilterNode parent, boolean checked) {
    int length = parent.getChildCount();
    boolean selectItem = filterType == 10 ? true : false;

    if(filterType == 9 && length > 1) {
      setCheckedRecursive(length, parent, true, checked);
    } else {
      int count = checkedIndices == null ? 0 : checkedIndices.length;
      boolean no = false;
      if(selectItem && checkedIndices != null) {
        int l = checkedIndices.length;
        for(int i = 0; i < l; i++) {
          PivotFilterNode node = (PivotFilterNode) parent.getChildAt(checkedIndices[i] + 1);
          node.setChecked(checked);
        }
      }
      if(selectItem) {
        PivotFilterNode root = (PivotFilterNode) parent.getChildAt(0);
        if(count == length - 1) {
          root.setChecked(checked);
        } else if(no || checkedIndices != null){
          root.setPartial(checked);
        }
      }
    }
  }

  @Override
  public void focusGained(FocusEvent e) {
    if(e.getSource() == this.searchEditor) {
      CaretState caretState = this.searchEditor.getDocumentHandle().getCaretState();
      if(caretState instanceof CellStyle) {
        ((CellStyle)caretState).updateCaret();
      }
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
  }
}
