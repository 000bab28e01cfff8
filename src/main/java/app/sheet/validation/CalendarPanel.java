/*
 * Builds the dropdown shown for a cell validation, either a list of items sized to the widest item
 * text or, when the validation type is 8, a date calendar. The constructor measures the validated
 * range's on-screen width from layout nodes, then writes its sizing and child components into the
 * owning ValidationDropdown (frameWidth, firstRow, firstCol, panel and the list or calendar parts)
 * before adding owner.panel and a CalendarBody grid. processKeyEvent moves the list selection, or
 * shifts owner.dateCalendar and refreshes, while clear releases the grid and drops the owner's
 * panel.
 */
package app.sheet.validation;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.model.DocumentModel;
import app.doc.model.CellRef;
import app.geom.render.LayoutNode;
import app.text.run.FillStyle;
import app.text.layout3.LayoutUtils;
import app.contentcontrol.BorderPainter;
import app.contentcontrol.ContentControls;

import ui.LayoutMetrics;
import uikit.calendar.CalendarMetrics;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;

public class CalendarPanel extends EPanel {
	

	/**
	 * Set only in the date branch; the list branch sizes the panel from firstRow and firstCol and
	 * leaves these at 0.
	 */
	private int width, height;
	/**
	 * Read once from mouseHandler's validation; processKeyEvent checks owner.validation.getType()
	 * instead.
	 */
	private int viewType;
	
	/**
	 * Created last in the constructor; released and nulled by clear.
	 */
	private CalendarBody grid;
	final ValidationDropdown owner;

	public CalendarPanel(ValidationDropdown dropdown, AppContext2 app, ValidationDropdown mouseHandler) {
		super(null);
		//初始化布局
		this.owner=dropdown;
		setOpaque(true);

		// Left inset passed to setBounds at the end; the date branch replaces it with gap5.
		int gap = UIConstants.DPIAdjust(1);

		viewType = mouseHandler.validation.getType();

		// Overrides the earlier setOpaque(true) unless UIConstants.OS is 1.
		setOpaque(UIConstants.OS == 1 ? true : false);

		dropdown.panel = new EPanel(new BorderLayout());

		DocumentModel model = dropdown.view.getModel();
		boolean isWholeColumn = BorderPainter.isEmptyRange(
				dropdown.view, dropdown.validation.getPosAttr(model) - 1,
				model.getElementAt(dropdown.validation.getSizeAttr(model)).getEndOffset(model) - 1);

		// from is found at the size attribute offset and to at the position attribute minus one;
		// either may be null.
		CellRef from = LayoutUtils.findView(
				dropdown.view,
				dropdown.validation.getSizeAttr(model), false);
		CellRef to = LayoutUtils.findView(
				dropdown.view,
				dropdown.validation.getPosAttr(model) - 1, false);
		// Fallback width of 2 is kept when either layout lookup returns null.
		float w = 2;
		if (to != null && from != null) {
			// Same parent: the horizontal distance, e.g. from.x 10 and to.x 90 give 80.
			w = to.getX() - from.getX();

			if (from.getParent() != to.getParent()) {
				if (isWholeColumn || dropdown.validation.isCrossRow()) {
					w = to.getX();
				} else {
					// 向上查找类型为3的布局节点,取其尺寸作为宽度
					LayoutNode layoutSheet = from.getParent().getParent();
					while (layoutSheet != null) {
						if (layoutSheet.getType() == 3) {
							break;
						}
						layoutSheet = layoutSheet.getParent();
					}
					if (layoutSheet != null) {
						w = layoutSheet.getSize((byte) 0);
					}
				}
			}


			// One extra spacing when the range sits in one parent and ends exactly at the position
			// attribute.
			if (!dropdown.validation.isCrossRow() && !isWholeColumn
					&& from.getParent() == to.getParent()
					&& to.getEndOffset(model) == dropdown.validation.getPosAttr(model))
			{
				w += LayoutMetrics.spacing;
			}
		}

		dropdown.frameWidth = (int) w;

		if (viewType != 8) {
			// Both start at w plus row height; labelWidth then grows to the widest item's
			// first-column text.
			float y1 = w + ValidationDropdown.defaultRowHeight;
			float labelWidth = w + ValidationDropdown.defaultRowHeight;
			for (int i = 0; i < dropdown.items.length; i++) {
				float width1 = 0.0f;
				try {
					char[] ch = dropdown.items[i][0].toCharArray();
					for (int j = 0; j < ch.length; j++) {
						width1 += FontUtils.charWidth(
								FontCache.getTextFont(dropdown.labelFont), ch[j],
								new FillStyle(), false, 0);
					}
				} catch (Exception e) {
					// A measuring failure counts that item as 0 wide, so it cannot enlarge the
					// panel.
					width1 = 0.0f;
				}
				labelWidth = Math.max(width1, labelWidth);
			}
			// True only when no item was wider than the base; the w part is then scaled by zoom
			// above 1, e.g. w 80, row 20, zoom 1.5 gives 80*1.5+20 = 140.
			if (y1 >= labelWidth) {
				labelWidth = (labelWidth - ValidationDropdown.defaultRowHeight)
						* (dropdown.view.getZoom() > 1 ? dropdown.view
								.getZoom() : 1)
						+ ValidationDropdown.defaultRowHeight;

			}

			if ((int) labelWidth > dropdown.frameWidth
					+ ValidationDropdown.defaultRowHeight) {
				// Extra gap8 when the text is wider than the cell frame plus row height.
				labelWidth += ValidationDropdown.gap8;
			}
			
			// 没有数据来源时保证最小宽度
			if (dropdown.validation.getListSource() == null) {
				// Without a list source, width never drops below 50 DPI-adjusted pixels.
				labelWidth = Math.max(UIConstants.DPIAdjust(50.0F), labelWidth);
			}

			// firstRow is used as the panel width and firstCol as its height, one gap16 per item,
			// e.g. 5 items give 5*gap16.
			dropdown.firstRow = (int) labelWidth
					+ ValidationDropdown.gap2;
			dropdown.firstCol = dropdown.items.length
					* ValidationDropdown.gap16;
			this.setSize(new Dimension(dropdown.firstRow, dropdown.firstCol));

			// emptyItems stands in when the validation has no list source.
			dropdown.rangeRef = new RangeRef(
					dropdown,
					dropdown.validation.getListSource() != null ? dropdown.validation
							.getListSource() : ValidationDropdown.emptyItems);

			dropdown.panel.add(dropdown.rangeRef, BorderLayout.CENTER);

		} else {// 日期类型
			gap = ValidationDropdown.gap5;
			dropdown.firstRow = CalendarMetrics.gridWidth
					+ ValidationDropdown.gap2;
			dropdown.firstCol = CalendarMetrics.headerHeight
					+ LayoutMetrics.margin * 2
					+ CalendarMetrics.gridHeight;
			this.width = LayoutMetrics.spacing + dropdown.firstRow;
			this.height = LayoutMetrics.spacing + dropdown.firstCol;

			this.setSize(this.width, this.height);

			// An existing calendar is reused; only its time is reset below.
			if (dropdown.dateCalendar == null) {
				dropdown.dateCalendar = Calendar.getInstance();
			}
			Date s = ContentControls
					.getDateValue(dropdown.view,dropdown.validation, false);
			// No stored date falls back to the current time.
			if (s == null) {
				s = Calendar.getInstance().getTime();
			}
			dropdown.dateCalendar.setTime(s);

			EPanel contentPanel0 = new EPanel(new BorderLayout());

			dropdown.listRenderer = new ListRenderer(dropdown);
			contentPanel0.add(dropdown.listRenderer, BorderLayout.NORTH);
			contentPanel0.add(new CalendarGrid(dropdown), BorderLayout.CENTER);

			dropdown.panel.add(dropdown.listPainter=new ListPainter(dropdown), BorderLayout.CENTER);
			dropdown.panel.add(contentPanel0, BorderLayout.NORTH);
			dropdown.panel.add(new CalendarFooter(dropdown), BorderLayout.SOUTH);
		}
		// The grid gets the same firstRow by firstCol size computed in whichever branch ran.
		grid = new CalendarBody(dropdown, dropdown.firstRow, dropdown.firstCol);
		grid.setSize(dropdown.firstRow, dropdown.firstCol);

		grid.setBorder(BorderFactory
				.createLineBorder(dropdown.borderColor));
		this.add(dropdown.panel);
		this.add(grid);
		dropdown.panel.setVisible(true);
		grid.setVisible(true);
		EBeanUtilities.setBounds(dropdown.panel, grid, gap, 0, dropdown.firstRow
				- ValidationDropdown.gap8, dropdown.firstCol);

	}



	@Override
	public void processKeyEvent(KeyEvent e) {

		int keyCode = e.getKeyCode();
		// Only key presses act, and nothing happens without a validation.
		if (owner.validation != null && e.getID() == KeyEvent.KEY_PRESSED) {
			if (keyCode == KeyEvent.VK_UP) {
				if (owner.validation.getType() != 8) {
					List list = owner.mouseHandler.getLabels();
					int size = list == null ? 0 : list.size();
					// With fewer than two labels there is nothing to move to.
					if (size < 2)
						return;
					for (int i = 0; i < size; i++) {
						SelectableLabel label = (SelectableLabel) list
								.get(i);
						if (label.isSelected() && label != null) {
							// A selected first label stays put and the scan continues.
							if (i == 0) {
								continue;// 最前面一个,焦点不动
							} else {
								// 否则设定焦点是它的前一个
								owner.mouseHandler.select(
										(SelectableLabel) list.get(i - 1), false);
								return;
							}
						}
					}
				} else {// 日期类型向上一周
					// Up moves the calendar back one week, redraws, then reselects the date
					// source.
					owner.dateCalendar.add(Calendar.WEEK_OF_YEAR, -1);
					owner.refreshUi();
					owner.mouseHandler.select(owner.dataSource, false);
				}
			} else if (keyCode == KeyEvent.VK_DOWN) {
				if (owner.validation.getType() != 8) {
					List list = owner.mouseHandler.getLabels();
					int size = list == null ? 0 : list.size();
					if (size < 2)
						return;
					// Selects the label after the first selected one; if that is the last label,
					// nothing changes.
					boolean nextFountFlag = false;
					for (int i = 0; i < size; i++) {
						if (nextFountFlag) {
							owner.mouseHandler.select(
									(SelectableLabel) list.get(i), false);
							return;
						}
						if (((SelectableLabel) list.get(i)).isSelected()) {
							nextFountFlag = true;
						}
					}
				} else {
					owner.dateCalendar.add(Calendar.WEEK_OF_YEAR, 1);
					owner.refreshUi();
					owner.mouseHandler.select(owner.dataSource, false);
				}
			} else if (keyCode == KeyEvent.VK_LEFT) {
				// Left and right only act in the date view, one day at a time.
				if (owner.validation.getType() == 8) {
					owner.dateCalendar.add(Calendar.DAY_OF_YEAR, -1);
					owner.refreshUi();
					owner.mouseHandler.select(owner.dataSource, false);
				}
			} else if (keyCode == KeyEvent.VK_RIGHT) {
				if (owner.validation.getType() == 8) {
					owner.dateCalendar.add(Calendar.DAY_OF_YEAR, 1);
					owner.refreshUi();
					owner.mouseHandler.select(owner.dataSource, false);
				}
			} else if (keyCode == KeyEvent.VK_ENTER) {
				// Enter reloads in both list and date views.
				owner.reload();
			}
		}
	}

	public void hidePanel() {
		// Only hides; clear is what releases the grid.
		setVisible(false);
	}

	public void clear() {
		// Drops the owner's panel reference and releases the grid before clearing this component's
		// children.
		if (owner.panel != null) {
			owner.panel = null;
		}
		if (grid != null) {
			grid.release();
			grid = null;
		}
		EBeanUtilities.clearComponent(this);
	}
}
