/*
 * Builds a vertical list of chart-element rows from ChartElementLists, sizes them to the widest
 * name and keeps each row's checkbox in step with the chart's preview model. The constructor loads
 * the items and computes contentWidth, then lays the rows out from top to bottom. refreshStates
 * works out the checked states from preview attributes, and when the preview scale is above 1 it
 * also calls refreshEnabled to work out which rows are enabled. Row popups and the shared
 * OptionsDialog are closed through closePopup and hidePopups when their element is no longer
 * allowed.
 */
package emo.chart.dialog.wizard;
import ui.LayoutMetrics;

import game.commonkit.CommonKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import app.chart.data.ChartUtil;
import app.attr.AdjustAttr;
import app.ui.res.strings.ChartItemNames;
import emo.chart.control.ChartControl;
import emo.doors.AttrTable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.EPopup;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图表元素控制面板
 */
public class ChartElementPanel extends EPanel implements MouseListener {
	/**
	 * Element names as returned by ChartElementLists, kept for refreshEnabled; null when no list
	 * was built, which also makes layoutItems do nothing.
	 */
	private List names;
	/**
	 * One OptionItem per entry in names, in the same order; the refresh methods and hidePopups
	 * walk this list.
	 */
	List itemList;
	ChartControl chart;
	/**
	 * Pixel width of the widest item name plus padding and two margins, set by updateWidth and
	 * used as the base row width.
	 */
	int contentWidth;
	private boolean ready;
	/**
	 * The open options dialog, if any; closePopup disposes of it and sets it back to null.
	 */
	OptionsDialog optionsDialog;
	EPopup popup;
	String currentName;

	/**
	 * Order matters: loadItems must fill itemList and contentWidth before layoutItems uses them.
	 */
	public ChartElementPanel(ChartControl chart) {
		itemList = new ArrayList();
		this.chart = chart;
		loadItems();
		layoutItems();
	}

	private void loadItems() {
		ChartEditTask preview = this.chart.getLayoutManager().getPreviewModel();
		itemList.clear();
		// The last argument is true only when the preview scale is exactly 1.
		List list = ChartElementLists.buildElementList(chart.document, chart.chartIndex, preview.scale == 1);
		if (list != null) {
			// && binds tighter than ||, so hasNoData alone removes "趋势线"; otherwise it is removed
			// only when origin X is 0 or 1 and origin Y is 1 or 2.
			if (chart.hasNoData() || (chart.getOriginX() == 1 || chart.getOriginX() == 0) && (chart.getOriginY() == 1 || chart.getOriginY() == 2)) {
				list.remove("趋势线");
			}
			Iterator it = list.iterator();
			String name;
			while (it.hasNext()) {
				name = (String) it.next();
				itemList.add(new OptionItem(this, name));
			}
		}
		// names refers to the same filtered list, so the removal above applies to it too.
		names = list;
		updateWidth();
	}

	public void updateWidth() {
		if (itemList == null)
			return;
		Iterator it = itemList.iterator();
		int w = 0;
		OptionItem item;
		TextFontMetrics fm = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		while (it.hasNext()) {
			item = (OptionItem) it.next();
			w = Math.max(w, fm.stringWidth(item.name));
		}
		// Shifting left by 1 doubles the margin; a widest name of 80 px with padding 4 and margin
		// 3 gives 80 + 4 + 6 = 90.
		w += LayoutMetrics.padding + (LayoutMetrics.margin << 1);
		contentWidth = w;
	}

	private void layoutItems() {
		if (names == null)
			return;
		Iterator it = itemList.iterator();
		OptionItem item;
		int y = 0;
		while (it.hasNext()) {
			item = (OptionItem) it.next();
			// Every row starts at x = gap and is rowHeight + gap tall, and y advances by the same
			// amount, so rows sit edge to edge.
			EBeanUtilities.setBounds(item, this, LayoutMetrics.gap, y,
					contentWidth + LayoutMetrics.labelInset + LayoutMetrics.iconWidth + LayoutMetrics.borderWidth * 2,
					LayoutMetrics.rowHeight + LayoutMetrics.gap);
			add(item);
			item.addMouseListener(this);
			y += LayoutMetrics.rowHeight + LayoutMetrics.gap;
			item.loadState();
		}
	}

	/**
	 * Each branch, picked by item name, starts from false and sets true only when its condition
	 * holds; rows without a checkbox are skipped, and names that match no branch end up unchecked.
	 */
	public void refreshStates() {
		ChartEditTask preview = this.chart.getLayoutManager().getPreviewModel();
		OptionItem item;
		Boolean b;
		String name;
		int count = itemList.size();
		for (int i = 0; i < count; i++) {
			item = (OptionItem) itemList.get(i);
			if (item.checkBox == null)
				continue;
			name = item.name;
			b = Boolean.FALSE;
			if (ChartItemNames.TITLE_ITEM.equals(name)) {
				if (preview.isGridVisible() || preview.isAxisVisible() || ChartUtil.hasSeriesData(preview.chartDocument, preview.objectIndex) && (preview.isBusy() || preview.isLabelVisible())
						|| ChartElementLists.isSpecialChartType(this.chart) && preview.isDataTableVisible()) {
					b = Boolean.TRUE;
				}
			} else if ("坐标轴标题".equals(name)) {
				if (preview.getTitleAttachment() >= 0 || preview.getAxisTitlePosition() >= 0 || preview.getLegendTitleStyle() >= 0 || preview.getTrendTitleStyle() >= 0) {
					b = Boolean.TRUE;
				}
			} else if ("图表标题".equals(name)) {
				if (ChartUtil.findTitleLabel(preview.chartDocument, preview.objectIndex, 786432, 0) != null) {
					b = Boolean.TRUE;
				}
			} else if ("数据标签".equals(name)) {
				if (this.chart.getFillMode() == 13) {
					// The series index is the high 16 bits of the handle size minus one, so a
					// handle size of 0x00030000 gives series index 2.
					int serIndex = (this.chart.getHandleSize() >> 16) - 1;
					int flags = CommonKit.findStyleValue(preview.chartDocument, preview.objectIndex, 655360, serIndex, 0x0000001F, -134, false);
					int flags1 = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 31, -134);
					// Integer.MAX_VALUE means no series-level value, so the chart-level flags1 is
					// used alone; otherwise chart-level bits are merged in only when bit 6 is
					// clear, so 0x41 stays 0x41.
					if (flags != Integer.MAX_VALUE) {
						if (((flags >> 6) & 1) == 0) {
							flags |= flags1;
						}
					} else {
						flags = flags1;
					}
					// Checked when any of the low five bits is set and the value is not exactly
					// 64.
					if (flags != Integer.MAX_VALUE && ((flags & 0x0000001F) != 0 && flags != 64)) {
						b = Boolean.TRUE;
					}

					int catIndexes[] = ChartUtil.getCategoryIndexes(preview.chartDocument, preview.objectIndex, serIndex);
					// When the series itself gives no match, any category of that series with a
					// low-five-bit flag set is enough to check the box.
					if (!b && catIndexes != null) {
						int len = catIndexes.length;
						for (int j = 0; j < len; j++) {
							int catFlags = CommonKit.findStyleValue(preview.chartDocument, preview.objectIndex, 327680, catIndexes[j], 0x0000001F, -134, false);
							if (catFlags != Integer.MAX_VALUE) {
								if ((catFlags & 0x0000001F) != 0) {
									b = Boolean.TRUE;
									break;
								}
							}
						}
					}
				} else if (this.chart.getFillMode() == 14) {
					// The series index goes in the high half and the point index in the low half,
					// both one-based in the handle size: handle 0x00020003 gives (1 << 16) + 2 =
					// 0x00010002.
					int catIndex = ((this.chart.getHandleSize() >> 16) - 1 << 16) + ((this.chart.getHandleSize() & 0xFFFF) - 1);
					int flags1 = CommonKit.read(preview.chartDocument, preview.objectIndex, 327680, catIndex, 0x0000001F, -134);
					// Layered fallback: point flags, then series flags, then chart defaults, each
					// lower level merged only when bit 6 of the level above it is clear.
					if (((flags1 >> 6) & 1) == 0) {
						int flags2 = CommonKit.read(preview.chartDocument, preview.objectIndex, 655360, (this.chart.getHandleSize() >> 16) - 1, 0x0000001F, -134);
						if (((flags2 >> 6) & 1) == 0) {
							int defaultFlags = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 31, -134);
							flags2 |= defaultFlags;
						}
						flags1 |= flags2;
					}
					if (flags1 != Integer.MAX_VALUE && ((flags1 & 0x0000001F) != 0) && flags1 != 64) {
						b = Boolean.TRUE;
					}
				} else {
					// Other non-negative fill modes test the format level and series count with
					// the same low-five-bits rule; negative fill modes leave the box unchecked.
					if (this.chart.getFillMode() >= 0) {
						if (((preview.getFormatLevel() & 0x0000001F) != 0 && preview.getFormatLevel() != 64)
								|| ((preview.countSeries() & 0x0000001F) != 0 && preview.countSeries() != 64)) {
							b = Boolean.TRUE;
						}
					}
				}
			} else if ("数据表".equals(name)) {
				// "数据表" reads bit 2 of this attribute word; "图例" below reads bit 3 of the same
				// word.
				if (CommonKit.isBitSet(CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, -197), 2)) {
					b = Boolean.TRUE;
				}
			} else if ("网格线".equals(name)) {
				// Which set of preview checks applies depends on whether the grid flags are
				// non-negative.
				if (ChartUtil.getGridFlags(preview.chartDocument, preview.objectIndex, 7) >= 0) {
					if (preview.isExplodedPie() || preview.isHiLoLines() || preview.isGridShown() || preview.isAdvancedMode() || preview.isAxisShown() || preview.hasChanges()) {
						b = Boolean.TRUE;
					}
				} else {
					if (preview.isExplodedPie() || preview.isChartLinked() || preview.isHiLoLines() || preview.isDropLines() || preview.isGridShown() || preview.isAdvancedMode()
							|| preview.isErrorBars() || preview.isDirty() || preview.isAxisShown()) {
						b = Boolean.TRUE;
					}
				}
			} else if ("图例".equals(name)) {
				if (CommonKit.isBitSet(CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, -197), 3)) {
					b = Boolean.TRUE;
				}
			} else if ("趋势线".equals(name)) {
				int fill = this.chart.getFillMode();
				int attr[] = ChartUtil.getCategoryValues(preview.chartDocument, preview.objectIndex, (this.chart.getHandleSize() >> 16) - 1);
				// In fill modes 13 and 14 the box is checked when the selected series has any
				// category values; otherwise it is checked when series names exist.
				if (fill == 13 || fill == 14) {
					if (attr != null && attr.length != 0)
						b = Boolean.TRUE;
				} else {
					Object serName = ChartUtil.getSeriesNames(preview.chartDocument, preview.objectIndex);
					if (serName != null) {
						b = Boolean.TRUE;
					}
				}
			} else if ("涨/跌柱线".equals(name)) {
				int fill = this.chart.getFillMode();
				AttrTable attrTable = this.chart.document.getBinder().getAttrTable();
				Object attrs[] = preview.getCurrentValues();
				int errBar = -1;
				// Fill modes 13, 14 and 21 look only at the selected series, whose type is taken
				// from the series-level attribute, or from the chart level when that returns
				// MAX_VALUE; only types 2 and 9 can be checked.
				if (fill == 13 || fill == 14 || fill == 21) {
					int chartFlags = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 0x3F51);
					int seriesStyle = (this.chart.getHandleSize() >> 16) - 1;
					int serFlags = CommonKit.getItemAttr(preview.chartDocument, preview.objectIndex, 655360, seriesStyle, 0x00003F73, false);
					int type = serFlags == Integer.MAX_VALUE ? chartFlags >> 16 : serFlags >> 16;
					if (type == 2 || type == 9) {
						// A value of 1 here selects style slot 58, otherwise slot 59; that style
						// is then looked up in the attribute table, and a result of 1 checks the
						// box.
						int isStyle1 = CommonKit.read(preview.chartDocument, preview.objectIndex, 655360, (this.chart.getHandleSize() >> 16) - 1, -180) == 1 ? 1 : 0;
						int style;
						if (isStyle1 != 0)
							style = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 58);
						else
							style = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 59);
						errBar = attrTable.getInt(268435503, style, -120);
						if (errBar == 1)
							b = Boolean.TRUE;
					}
				} else {
					// Other modes scan the series of each current value and stop at the first one
					// whose lookup gives 1.
					if (attrs != null) {
						int i2 = 0;
						int seriesStyle, isStyle1;
						for (int len = attrs.length; i2 < len; i2++) {
							seriesStyle = ((AdjustAttr) attrs[i2]).getValue();
							isStyle1 = CommonKit.read(preview.chartDocument, preview.objectIndex, 655360, seriesStyle, -180) == 1 ? 1 : 0;
							int style;
							if (isStyle1 != 0)
								style = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 58);
							else
								style = CommonKit.read(preview.chartDocument, preview.objectIndex, 196608, 59);
							errBar = attrTable.getInt(268435503, style, -120);
							if (errBar == 1)
								break;
						}
						if (errBar == 1)
							b = Boolean.TRUE;
					}
				}
			}
			item.checkBox.setChecked(b.booleanValue());
		}
		// Enabled states are refreshed only when the preview scale is above 1.
		if (this.chart.getLayoutManager().getPreviewModel().scale > 1) {
			refreshEnabled();
		}
	}

	/**
	 * Disables every row, then re-enables those whose name is in the allowed list; rows left
	 * disabled also have their popups hidden, and the options dialog is closed if its selected
	 * name is no longer allowed.
	 */
	public void refreshEnabled() {
		if (chart.getFillMode() == 13 || chart.getFillMode() == 14) {
			int chartFlags = CommonKit.read(chart.document, chart.chartIndex, 196608, 0x3F51);
			int seriesStyle = (chart.getHandleSize() >> 16) - 1;
			int ser_flags = CommonKit.getItemAttr(chart.document, chart.chartIndex, 655360, seriesStyle, 0x00003F73, false);
			// lf is the low 16 bits and type the high 16 bits, taken from the series attribute
			// unless that is MAX_VALUE.
			int lf = ser_flags == Integer.MAX_VALUE ? chartFlags & 0xFFFF : ser_flags & 0xFFFF;
			int type = ser_flags == Integer.MAX_VALUE ? chartFlags >> 16 : ser_flags >> 16;
			List list = ChartElementLists.getElementsForType(chart.document, chart.chartIndex, type, true);
			int fl = CommonKit.read(chart.document, chart.chartIndex, 196608, 0x3F51) & 0xFFFF;
			OptionItem item;
			for (int i = 0, len = itemList.size(); i < len; i++) {
				item = (OptionItem) itemList.get(i);
				item.checkBox.setEnabled(false);
				Iterator it = list.iterator();
				while (it.hasNext()) {
					String element = (String) it.next();
					if (element.equals(item.name)) {
						// "趋势线" stays disabled for type 1 when lf is 1 or 2.
						boolean numberAxis = type == 1 && (lf == 1 || lf == 2) && element.equals("趋势线");
						if (!numberAxis) {
							item.checkBox.setEnabled(true);
						}

						// For type 2 with chart-level low half 5 and high half 3, the "趋势线" popup
						// is disabled even though its checkbox may stay enabled.
						if (type == 2 && (fl == 5) && ((chartFlags >> 16) == 3)) {
							if (element.equals("趋势线")) {
								item.popup.setEnabled(false);
							}
						}

						break;
					}
				}
				if (item.popup != null) {
					if (!item.checkBox.isEnabled()) {
						item.popup.setVisible(false);
					}
				}
			}
			if (this.optionsDialog != null) {
				if (!list.contains(this.optionsDialog.selectedName)) {
					closePopup();
				}
			}
			// Returning here skips the general path below, which uses a different allowed list.
			return;
		}

		// General path: the allowed names come from buildChartElements applied to the stored
		// names.
		List chartElementList = ChartElementLists.buildChartElements(chart, names);
		Iterator it;
		OptionItem item;
		for (int i = 0, len = itemList.size(); i < len; i++) {
			item = (OptionItem) itemList.get(i);
			item.checkBox.setEnabled(false);
			it = chartElementList.iterator();
			while (it.hasNext()) {
				if (((String) it.next()).equals(item.name)) {
					item.checkBox.setEnabled(true);
					break;
				}
			}
			if (item.popup != null) {
				if (!item.checkBox.isEnabled()) {
					item.popup.setVisible(false);
				}
			}
		}
		if (this.optionsDialog != null) {
			if (!chartElementList.contains(this.optionsDialog.selectedName)) {
				closePopup();
			}
		}
	}

	/**
	 * Disposes of the dialog before hiding every row popup; when no dialog is open, that step is
	 * skipped.
	 */
	public void closePopup() {
		if (optionsDialog != null) {
			optionsDialog.dispose();
			optionsDialog = null;
		}
		hidePopups(false);
		popup = null;
	}

	public void refreshDialog() {
		if (optionsDialog != null) {
			if (optionsDialog.panel != null) {
				optionsDialog.panel.refreshPanel();
				optionsDialog.repaint();
			}
		}
	}

	public void refresh() {
		refreshStates();
		repaint();
	}

	/**
	 * With keepOpen true, rows whose popup flag is set are left as they are; every other row's
	 * popup is hidden and its flag reset.
	 */
	public void hidePopups(boolean keepOpen) {
		OptionItem item;
		Iterator it = itemList.iterator();
		while (it.hasNext()) {
			item = (OptionItem) it.next();
			if (keepOpen && item.popupShown) {
				continue;
			}
			item.popup.setVisible(false);
			item.popupShown = false;
		}
	}

	public int getItemCount() {
		return itemList.size();
	}

	public int getContentWidth() {
		return contentWidth;
	}

	/**
	 * Returns the checkbox state of the first row with this name, or false when none matches; name
	 * must not be null, since equals is called on it.
	 */
	public boolean isItemSelected(String name) {
		Iterator it = itemList.iterator();
		while (it.hasNext()) {
			OptionItem item = (OptionItem) it.next();
			if (name.equals(item.name)) {
				return item.checkBox.isChecked();
			}
		}
		return false;
	}

	public void repaint() {
		super.repaint();
	}

	protected void initComponents(EDialog dlg) {
		super.initComponents(dlg);
	}

	/**
	 * The mouse handlers are empty, so the listener that layoutItems attaches to each row reacts
	 * to nothing.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public OptionsDialog getOptionsDialog() {
		return optionsDialog;
	}

	// 移除各菜单项上的鼠标监听并清空面板
	public void clearItems() {
		// Only EMenuItem children have this panel removed as a listener before removeAll drops
		// every child; itemList keeps its entries.
		Component[] comps = this.getComponents();
		if (comps != null) {
			for (int i = 0, len = comps.length; i < len; i++) {
				if (comps[i] instanceof EMenuItem) {
					((EMenuItem) comps[i]).removeMouseListener(this);
				}
			}
			this.removeAll();
		}
	}
}
