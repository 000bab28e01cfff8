/*
 * Shows a dialog that lists a chart's series so the user can pick one and add either a trend line
 * or an up/down bar to it. The constructor measures the label and builds the controls, then passes
 * the static dialogState through init. buildControls calls loadSeriesItems to fill visibleItems,
 * which backs the list, and gives the cell renderer matching display names. On OK, actionPerformed
 * rebuilds the filtered series index array with the same rules, so the list's selected row maps
 * back to a series index. It then either calls createLine or rewrites one of two attribute entries
 * for up/down bars.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import app.chart.axis.AxisFormatter;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.attr.AdjustAttr;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddLineDialog extends EDialog implements ActionListener, ListSelectionListener, MouseListener {
	
	public EList lineList;
	//"确定"按钮
	protected EButton okButton, closeButton;
	
	private ELabel titleLabel;
	private JScrollPane scrollPane;
	/**
	 * Every series object from the last loadSeriesItems call, in filter order, whether listed or
	 * not; left as it was when the series lookup returns null.
	 */
	private Object[] allItems;
	private NameListCellRenderer cellRenderer;
	/**
	 * Series objects handed to lineList, cleared and refilled by loadSeriesItems; their order must
	 * match the array actionPerformed builds so that a selected row indexes the right series.
	 */
	private Vector visibleItems = new Vector();
	private ChartEditTask seriesSource;
	private String lineType;
	private boolean optionFlag;
	private ChartControl chartSheet;
	private int labelWidth;
	

	/**
	 * Shared by every instance: the value init returns is stored back here and handed to the next
	 * dialog's init.
	 */
	private static int dialogState;
	
	/**
	 * 构造函数
	 * @param owner 对话框父容器
	 * @param source 对话框当前作用的图表
	 * @param type 对话框类型("趋势线"或"涨/跌柱线")
	 * @param chart 当前图表
	 */
	public AddLineDialog(Frame owner, ChartEditTask source, String type, boolean optionFlag, ChartControl chart) {
		super(owner, true);
		if (type == "趋势线") {
			setTitle("添加趋势线");
		} else {
			setTitle("添加涨/跌柱线");
		}
		this.optionFlag = optionFlag;
		this.seriesSource = source;
		this.lineType = type;
		this.chartSheet = chart;
		TextFontMetrics tfm = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.menuFont);
		labelWidth = tfm.stringWidth("添加基于系列的趋势线：");
		// If the measured label plus 24 pixels is narrower than two layout units, a fixed 132 is
		// used instead; otherwise the measured width stands, and it then drives the button and
		// list positions in buildControls.
		labelWidth = (labelWidth + UIConstants.DPIAdjust(24)) < (LayoutMetrics.UNIT_WIDTH*2) ? UIConstants.DPIAdjust(132) : labelWidth;
		buildControls();
		this.dialogState = init(dialogState, UIConstants.DPIAdjust(labelWidth+UIConstants.DPIAdjust(24)), UIConstants.DPIAdjust(175));
	}

	private void buildControls() {
		panel.setLayout(null);
		// Buttons sit relative to labelWidth: with labelWidth 132 at unscaled DPI, OK lands at x 0
		// and Close at x 76, both at y 150.
		okButton = new EButton("确定", panel, labelWidth - UIConstants.DPIAdjust(132), UIConstants.DPIAdjust(150), this);
		okButton.addActionListener(this);
		ok = okButton;
		closeButton = new EButton("关闭", panel, UIConstants.DPIAdjust(76 + (labelWidth - UIConstants.DPIAdjust(132))), UIConstants.DPIAdjust(150), this);
		closeButton.addActionListener(this);
		if (lineType == "趋势线") {
			titleLabel = new ELabel("添加基于系列的趋势线：");
			titleLabel.added(this.panel, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(10));
		} else {
			titleLabel = new ELabel("添加基于系列的涨/跌柱线：");
			titleLabel.added(this.panel, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(10));
		}
		// The series must be loaded before the list is created, since visibleItems is passed to
		// the list's constructor.
		loadSeriesItems(seriesSource.chartDocument, seriesSource.objectIndex);
		lineList = new EList(visibleItems, UIConstants.DPIAdjust(labelWidth + 18), UIConstants.DPIAdjust(110), true);
		lineList.added(this.panel, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(30));
		lineList.setDialog(this);
		lineList.setTitleLabel(titleLabel);
		lineList.addListSelectionListener(this);
		lineList.addMouseListener(this);
		cellRenderer = new NameListCellRenderer(this);
		lineList.setCellRenderer(cellRenderer);
		// The cast relies on the list sitting two levels inside a JScrollPane.
		scrollPane = (JScrollPane)lineList.getParent().getParent();
		seriesSource.clearCache();
		// Trend lines label each listed item through BorderEditor.formatLabel, and up/down bars
		// use getSeriesNames2; in place type 2 both switch to getSelectedNames, which keeps only
		// the series the layout manager reports as shown.
		if ("趋势线".equals(lineType)) {
			int len = visibleItems == null ? 0 : visibleItems.size();
			String[] seriesNames = new String[len];
			for (int i = 0; i < len; i++) {
				seriesNames[i] = BorderEditor.formatLabel(seriesSource.chartDocument, seriesSource.objectIndex, ((AdjustAttr)visibleItems.get(i)).getValue(), 2);
			}
			cellRenderer.setNames(chartSheet.getLayoutManager().getPlaceType() != 2 ? seriesNames : getSelectedNames());
		} else {  //涨/跌柱线对话框
			cellRenderer.setNames(chartSheet.getLayoutManager().getPlaceType() != 2 ? seriesSource.getSeriesNames2() : getSelectedNames());
		}
	}

	/**
	 * 判断是否可以添加该线型的方法
	 * @param type 图表类型
	 * @param subType 图表子类型
	 * @return 是否符合条件
	 */
	public boolean isLineAllowed(int type, int subType) {
		// Rejects types 3, 6 and 7 outright, accepts types 0, 1 and 5 only with subtype 0, type 2
		// only with subtype 0 or 3, type 9 only with subtype 0 or 1, and other types with any
		// subtype, all provided the chart has data; e.g. type 2 subtype 3 passes while type 1
		// subtype 2 fails.
		if (type != 3
				&& type != 6
				&& (type != 0 && type != 1 && type != 5 || subType == 0)
				&& (type != 2 || subType == 0 || subType == 3)
				&& type != 7
				&& (type != 9 || subType == 0 || subType == 1)
				&& !chartSheet.hasNoData()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 加载数据区域内的系列
	 * @param doc AddLine 所在图表
	 * @param objIndex AddLine 所在图表属性索引
	 */
	private void loadSeriesItems(DoorData doc, int objIndex) {
		visibleItems.removeAllElements();
		// A null result leaves visibleItems empty and allItems unchanged.
		int[] seriesIndexes = ChartUtil.getItemIdsFiltered(doc, objIndex, true);
		if (seriesIndexes == null) {
			return;
		}
		allItems = new Object[seriesIndexes.length];
		for (int i = 0; i < seriesIndexes.length; i++) {
			allItems[i] = ChartUtil.getObject(doc, objIndex, 720896, seriesIndexes[i]);
			// The effective type packs the chart type in the high 16 bits and the subtype in the
			// low 16, so 0x00020003 reads as type 2, subtype 3.
			int flag = ChartUtil.getEffectiveType(chartSheet.document, chartSheet.chartIndex, seriesIndexes[i]);
			// In place type 2 only shown series are listed; otherwise a series is listed only if
			// isLineAllowed accepts it and the dialog is for trend lines.
			if (chartSheet.getLayoutManager().getPlaceType() == 2
					? chartSheet.getLayoutManager().isSeriesShown(i)
					: isLineAllowed(flag >> 16 & 0xFFFF, flag & 0xFFFF) && "趋势线".equals(lineType)) {
				visibleItems.add(allItems[i]);
			}
		}
	}
	
	/**
	 * 获取系列名
	 */
	private String[] getSelectedNames() {
		String[] names = seriesSource.getSeriesNames2();
		List list = new ArrayList();
		// The index is the position in the full name array, the same numbering isSeriesShown
		// takes.
		for (int index = 0; index < names.length; index++) {
			if (chartSheet.getLayoutManager().isSeriesShown(index)) {
				list.add(names[index]);
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}
	
	/**
	 * 创建趋势线
	 * @param chart 线所在图表
	 * @param seriesIndex 系列索引值
	 */
	public void createLine(ChartControl chart, int seriesIndex) {
		// Read first so the branches below see the place type as it was, even though it is reset
		// to 1 near the end.
		int placeType = chart.getLayoutManager().getPlaceType();
		// The returned value addresses the new item and, in place type 0, also yields the handle
		// size.
		int flag = ChartUtil.createItem(chart.document, chart.chartIndex, seriesIndex);
		AxisFormatter seriesFormatter = new AxisFormatter(chart.document,
				chart.chartIndex,
				flag,
				seriesIndex);
		ChartUtil.initItem(chart.document, chart.chartIndex, flag);
		if (placeType == 2) {
			seriesFormatter.setTrendType(4);
		} else if (placeType == 3) {
			seriesFormatter.setPeriod(2.0);
		} else if (placeType == 4) {
			seriesFormatter.setTrendType(5);
		}
		chart.setSnapping(true);
		chart.pack();
		if (placeType == 0) {
			chart.setStrokeWidth(21);
			// Each 16-bit half is incremented: flag 0x00020003 gives (3 << 16) + 4, that is
			// 0x00030004.
			chart.setHandleSize(((flag >> 16) + 1 << 16) + ((flag & 0xFFFF) + 1));
		}
		ChartHelper.refreshCharts(chart.getSurface());
		chart.getLayoutManager().setPlaceType(1);
		chart.document.getBinder().refreshView();
		close();
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Nothing happens without a chart.
		if (chartSheet == null) return;
		int[] seriesIndexes = ChartUtil.getItemIdsFiltered(seriesSource.chartDocument, seriesSource.objectIndex, true);
		//过滤掉不允许添加线，隐藏系列
		for (int i = 0; i < seriesIndexes.length; i++) {
			int flag = ChartUtil.getEffectiveType(chartSheet.document, chartSheet.chartIndex, seriesIndexes[i]);
			if (chartSheet.getLayoutManager().getPlaceType() == 2) {
				if ((!chartSheet.getLayoutManager().isSeriesShown(i)
						|| !isLineAllowed(flag >> 16 & 0xFFFF,flag & 0xFFFF)
						|| !"趋势线".equals(lineType))) {
					seriesIndexes = CommonKit.removeAt(seriesIndexes, i);
					i--;
				}
			} else {
				if (!isLineAllowed(flag >> 16 & 0xFFFF,flag & 0xFFFF)  //不允许添加趋势线或涨/跌柱线
						|| !"趋势线".equals(lineType)) {
					seriesIndexes = CommonKit.removeAt(seriesIndexes, i);
					i--;
				}
			}
		}
		// Row n of the list maps to the nth surviving index.
		int seriesIndex = seriesIndexes[lineList.getSelectedIndex()]; //当前选中系列
		if (lineType.equals("趋势线")) {  // 趋势线
			if (source == okButton) {
				createLine(chartSheet, seriesIndex);
				ChartHelper.refreshCharts(chartSheet.getSurface());
			} else {
				close();
			}
		} else {   //涨/跌柱线
			if (source == okButton) {
				// A value of 1 under key -180 for the chosen series selects entry 58, anything
				// else entry 59; either way the current entry is passed through the attribute
				// table with optionFlag as 1 or 0 and the result is written back to the same
				// entry.
				boolean isLineBar = CommonKit.read(seriesSource.chartDocument, seriesSource.objectIndex, 655360, seriesIndex, -180) == 1;
				AttrTable attrTable = chartSheet.document.getEditPanel().getAttrTable();
				if (isLineBar) {
					int value = attrTable.setAttribute(268435503, CommonKit.read(seriesSource.chartDocument, seriesSource.objectIndex, 196608, 58), -120, optionFlag ? 1 : 0);
					CommonKit.setAttribute(seriesSource.chartDocument, seriesSource.objectIndex, 196608, 58, value);
				} else {
					int value = attrTable.setAttribute(268435503, CommonKit.read(seriesSource.chartDocument, seriesSource.objectIndex, 196608, 59), -120, optionFlag ? 1 : 0);
					CommonKit.setAttribute(seriesSource.chartDocument, seriesSource.objectIndex, 196608, 59, value);
				}
				ChartHelper.refreshCharts(chartSheet.getSurface());
				// As in createLine, the place type is reset to 1 after the charts are refreshed.
				chartSheet.getLayoutManager().setPlaceType(1);
				chartSheet.document.getBinder().refreshView();
				close();
			} else {
				close();
			}
		}
	}
	
	/**
	 * The mouse and selection callbacks are registered in buildControls but do nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		return;
	}

	public void mouseEntered(MouseEvent e) {
		return;
	}

	public void mouseExited(MouseEvent e) {
		return;
	}

	public void mousePressed(MouseEvent e) {
		return;
	}

	public void mouseReleased(MouseEvent e) {
		return;
	}
	public void valueChanged(ListSelectionEvent e) {
		return;
	}
}
