/*
 * Builds and paints a callout-shaped popup panel that lists chart menu entries for one menu kind
 * inside the options dialog. The constructor stores the kind and runs buildItems, which picks
 * entries from chart state read through the chart control and the wizard task, then calls
 * measureItems to fix the widest item width and the total height. A caller then runs layoutItems
 * with the arrow side and tip point, which places and adds each entry; paintComponent uses those
 * same fields to draw the bordered callout, and on one platform it also reshapes the dialog
 * window. updateSelection sets the check or selection state of entries from the wizard task, and
 * the overridden getHeight returns the measured height instead of the component's real height.
 */
package emo.chart.dialog.wizard;

import com.sun.awt.AWTUtilities;

import app.chart.data.ChartUtil;
import app.chart.mouse.ChartMenuItem;
import app.ui.strings.menu.MenuLabels;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static ui.metrics.MenuMetrics.EDGE;
import static ui.metrics.MenuMetrics.INSET;
import static ui.metrics.MenuMetrics.ITEM_HEIGHT;
import static ui.metrics.MenuMetrics.PADDING;
import static ui.metrics.MenuMetrics.TEXT_GAP;
import static ui.metrics.MenuMetrics.TEXT_LEFT;

public class ChartPopupPanel extends EPanel implements ActionListener {
    /**
     * Raw list of ChartMenuItem entries in display order. In every branch of buildItems that adds
     * entries, the entry numbered 0x10 is added last, and updateSelection relies on this by
     * skipping the final element. The list stays empty if menuType matches no branch.
     */
    private List items;
    /**
     * Label that selects the branch in both buildItems and updateSelection. It is compared with
     * MenuLabels.AXES and with the escaped label literals.
     */
    private String menuType;
    /**
     * Dialog that supplies the background image drawn under the callout and, on the shaped-window
     * path, the window whose shape is set.
     */
    private OptionsDialog window;
    private ChartControl chartControl;
    /**
     * Computed by measureItems and returned by the overridden getHeight.
     */
    private int height;
    /**
     * Widest item width seen so far. measureItems only ever raises it.
     */
    private int itemWidth;
    /**
     * Set by layoutItems; paintComponent unboxes it, so layoutItems must run before the first
     * paint.
     */
    private Boolean arrowOnLeft;
    /**
     * Arrow tip coordinates in panel space, set by layoutItems.
     */
    private int arrowX;
    private int arrowY;

    /**
     * The fields are assigned before buildItems because buildItems reads chartControl and appends
     * to items.
     */
    protected ChartPopupPanel(String s, ChartControl chartControl, OptionsDialog f) {
        this.chartControl = chartControl;
        items = new ArrayList();
        menuType = s;
        window = f;
        buildItems();
    }

    @Override
    protected void paintComponent(Graphics g1) {
        // The dialog image is drawn first so the filled callout covers it and only the area
        // outside the outline shows the image.
        Graphics2D g = (Graphics2D) g1;
        GeneralPath gp = new GeneralPath();
        if(window != null && window.getImage() != null) {
            g.drawImage(window.getImage(), 0, 0, this);
        }
        // Total outline width: the item column plus the arrow depth, padding on both sides and one
        // inset. For example, with itemWidth 120 and EDGE 10, PADDING 4, INSET 2, width is 140.
        int width = itemWidth + EDGE + PADDING * 2 + INSET;
        // on Windows with JDK 7 and later the window itself is shaped like the callout
        boolean b = UIConstants.OS == 1 && FontFileParseKit.isJDKAbove7();
        GeneralPath gp1 = null;
        // Arrow on the left: the body runs from x EDGE to width - INSET, and the left side dips
        // out to the tip between arrowY + EDGE and arrowY - EDGE, so the arrow base is 2 * EDGE
        // tall.
        if(arrowOnLeft) {
            gp.moveTo(EDGE, INSET);
            gp.lineTo(width - INSET, INSET);
            gp.lineTo(width - INSET, height - INSET);
            gp.lineTo(EDGE, height - INSET);
            gp.lineTo(EDGE, arrowY + EDGE);
            gp.lineTo(arrowX, arrowY);
            gp.lineTo(EDGE, arrowY - EDGE);
            gp.lineTo(EDGE, INSET);
            // gp1 repeats the outline grown by one pixel on the right and bottom, with the arrow
            // base shifted by one, so that the window shape also takes in the border stroke drawn
            // along gp.
            if(b) {
                gp1 = new GeneralPath();
                gp1.moveTo(EDGE, INSET);
                gp1.lineTo(width - INSET + 1, INSET);
                gp1.lineTo(width - INSET + 1, height - INSET + 1);
                gp1.lineTo(EDGE, height - INSET + 1);
                gp1.lineTo(EDGE, arrowY + EDGE + 1);
                gp1.lineTo(arrowX, arrowY);
                gp1.lineTo(EDGE, arrowY - EDGE + 1);
                gp1.lineTo(EDGE, INSET);
            }
        }
        else {
            // Mirror case with the arrow on the right: the body runs from x INSET to width - EDGE,
            // and the notch sits on the right edge.
            gp.moveTo(INSET, INSET);
            gp.lineTo(width - EDGE, INSET);
            gp.lineTo(width - EDGE, arrowY - EDGE);
            gp.lineTo(arrowX, arrowY);
            gp.lineTo(width - EDGE, arrowY + EDGE);
            gp.lineTo(width - EDGE, height - INSET);
            gp.lineTo(INSET, height - INSET);
            gp.lineTo(INSET, INSET);
            if(b) {
                gp1 = new GeneralPath();
                gp1.moveTo(INSET, INSET);
                gp1.lineTo(width - EDGE + 1, INSET);
                gp1.lineTo(width - EDGE + 1, arrowY - EDGE);
                gp1.lineTo(arrowX, arrowY);
                gp1.lineTo(width - EDGE + 1, arrowY + EDGE);
                gp1.lineTo(width - EDGE + 1, height - INSET + 1);
                gp1.lineTo(INSET, height - INSET + 1);
                gp1.lineTo(INSET, INSET);
            }
        }
        // Only gp is closed here, because gp1 is null unless the shaped-window path applies.
        gp.closePath();
        g.setColor(Color.white);
        g.fill(gp);
        // The border is drawn after the fill so the 1.4-pixel round-join stroke sits on top of the
        // white body.
        g.setStroke(new BasicStroke(1.4F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(UIConstants.C2019_APPLICATION);
        g.draw(gp);
        // The window shape is set on every paint, so it follows the arrow position from the latest
        // layoutItems call.
        if(b) {
            gp1.closePath();
            AWTUtilities.setWindowShape(window, gp1);
        }
    }

    @SuppressWarnings("unchecked")
    protected void buildItems() {
        // The wizard task feeds the visibility and data tests in several branches below.
        ChartEditTask task = chartControl.getLayoutManager().getWizard();
        String s1 = menuType;
        // item ids: 0x100000 | menu kind in bits 12-15 | entry number
        int id_item = 0x100000;
        ChartMenuItem item;
        if(MenuLabels.AXES.equals(s1)) {
            id_item += 0x1000;
            // rotation becomes 1 only when the first filtered axis has a style whose high 16 bits
            // are 0, 1 or 5. If the list of axes is empty, rotation stays 0.
            int rotation = 0;
            int[] axes = ChartUtil.getItemIdsFiltered(chartControl.document, chartControl.chartIndex, false);
            int defaultStyle = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 16209) >> 16;
            if(axes != null && axes.length > 0) {
                // Integer.MAX_VALUE is taken as "no per-axis value", so the chart-level value read
                // above is used, and it is already shifted. For example, 0x00050003 >> 16 gives 5,
                // so rotation is 1.
                int style = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 655360, axes[0], 16243, false);
                if(style == Integer.MAX_VALUE) {
                    style = defaultStyle;
                }
                else {
                    style >>= 16;
                }
                if(style == 0 || style == 1 || style == 5) {
                    rotation = 1;
                }
                else {
                    rotation = 0;
                }
            }
            if(ChartElementLists.isCellVisible(chartControl, task)) {
                // This reduces to originX != 7 || rotation != 0, so the horizontal entry is left
                // out only when originX is 7 and rotation is 0.
                if(chartControl.getOriginX() != 7 || chartControl.getOriginX() == 7 && rotation != 0) {
                    item = new ChartMenuItem("\u4e3b\u8981\u6a2a\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item | 1, 2);
                    items.add(item);
                }
                item = new ChartMenuItem("\u4e3b\u8981\u7eb5\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item | 2, 2);
                items.add(item);
            }
            // Secondary-axis entries need chart data and an ungrouped chart, and the same
            // originX/rotation rule applies to the horizontal one.
            if(ChartUtil.hasChartData(task.chartDocument, task.objectIndex) && ChartElementLists.isNotGrouped(task.chartDocument, task.objectIndex)) {
                if(chartControl.getOriginX() != 7 || chartControl.getOriginX() == 7 && rotation != 0) {
                    item = new ChartMenuItem("\u6b21\u8981\u6a2a\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item | 3, 2);
                    items.add(item);
                }
                item = new ChartMenuItem("\u6b21\u8981\u7eb5\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item | 4, 2);
                items.add(item);
            }
            if(ChartElementLists.isSpecialChartType(chartControl)) {
                item = new ChartMenuItem("\u7cfb\u5217\u8f74", null, 0x8000, 0x40000188, id_item | 5, 2);
                items.add(item);
            }
            // Style 4 here and style 2 on the other axes entries both differ from 1, so
            // measureItems gives them the wider label layout.
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 4);
            items.add(item);
        }
        else if("\u5750\u6807\u8f74\u6807\u9898".equals(s1)) {
            // This branch uses + where others use |; the low 12 bits of id_item are zero, so both
            // give the same id for entry numbers below 0x1000.
            id_item += 0x2000;
            if(ChartElementLists.isCellVisibleStrict(chartControl, task)) {
                item = new ChartMenuItem("\u4e3b\u8981\u6a2a\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item + 1, 2);
                items.add(item);
                item = new ChartMenuItem("\u4e3b\u8981\u7eb5\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item + 2, 2);
                items.add(item);
            }
            if(ChartUtil.hasChartData(task.chartDocument, task.objectIndex) && ChartElementLists.isNotGrouped(task.chartDocument, task.objectIndex)) {
                // At most one secondary entry is added, and the aggregated test is checked first.
                // If neither test holds, neither entry appears.
                if(ChartElementLists.isCellAggregated(chartControl, task)) {
                    item = new ChartMenuItem("\u6b21\u8981\u6a2a\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item + 3, 2);
                    items.add(item);
                }
                else if(ChartElementLists.isCellNotAggregated(chartControl, task)) {
                    item = new ChartMenuItem("\u6b21\u8981\u7eb5\u5750\u6807\u8f74", null, 0x8000, 0x40000188, id_item + 4, 2);
                    items.add(item);
                }
            }
            if(ChartElementLists.isSpecialChartType(chartControl)) {
                item = new ChartMenuItem("\u7cfb\u5217\u8f74", null, 0x8000, 0x40000188, id_item | 5, 2);
                items.add(item);
            }
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 4);
            items.add(item);
        }
        else if("\u56fe\u8868\u6807\u9898".equals(s1)) {
            id_item += 0x3000;
            item = new ChartMenuItem("\u56fe\u8868\u4e0a\u65b9", null, 0x8000, 0x40000188, id_item | 1, 1);
            items.add(item);
            item = new ChartMenuItem("\u5c45\u4e2d\u8986\u76d6", null, 0x8000, 0x40000188, id_item | 2, 1);
            items.add(item);
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 1);
            items.add(item);
        }
        else if("\u6570\u636e\u6807\u7b7e".equals(s1)) {
            id_item += 0x4000;
            // Row and column counts are the starting values. The scan below may replace them with
            // the values of the first group whose first visible series has type 3.
            int majorType = task.countRows();
            int minorType = task.countColumns();
            String[] data = null;
            // The group scan is skipped when the fill mode is 13 or 14, which leaves the counts
            // from the task.
            if(chartControl.getFillMode() != 13 && chartControl.getFillMode() != 14) {
                int chartNum = ChartUtil.getGroupCount(chartControl.document, chartControl.chartIndex);
                int originX = chartControl.getOriginX();
                int originY = chartControl.getOriginY();
                for(int i = 0; i < chartNum; i++) {
                    int[] seriesIdx = ChartUtil.getVisibleIds(chartControl.document, chartControl.chartIndex, i);
                    if(seriesIdx != null && seriesIdx.length != 0) {
                        // A style of -1 falls back to the chart origin values; otherwise the high
                        // 16 bits are the type and the low 16 bits are the order. For example,
                        // 0x00030002 gives type 3 and order 2 and ends the loop.
                        int style = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, seriesIdx[0], 16243);
                        int type = style == -1 ? originX : style >> 16;
                        int orderB = style == -1 ? originY : style & 0xFFFF;
                        if(type == 3) {
                            majorType = type;
                            minorType = orderB;
                            break;
                        }
                    }
                }
            }
            // Picks the position list. majorType 0 or 1 gets four entries when minorType is 0 and
            // three when it is 1 or 2. majorType 3 gets four. majorType 2, 4 or 8 gets five,
            // except that major 2 with minor 6 gets none.
            if(majorType < 2 && minorType < 3 || majorType > 1 && majorType < 5 || majorType == 8) {
                if(majorType == 0 || majorType == 1) {
                    if(minorType == 0) {
                        data = new String[]{"\u6570\u636e\u6807\u8bb0\u5916", "\u6570\u636e\u6807\u8bb0\u5185",
                                "\u5c45\u4e2d", "\u8f74\u5185\u4fa7"};
                    }
                    else {
                        data = new String[]{"\u6570\u636e\u6807\u8bb0\u5185", "\u5c45\u4e2d", "\u8f74\u5185\u4fa7"};
                    }
                }
                else if(majorType == 3) {
                    data = new String[]{"\u6700\u4f73\u4f4d\u7f6e", "\u6570\u636e\u6807\u8bb0\u5916",
                            "\u6570\u636e\u6807\u8bb0\u5185", "\u5c45\u4e2d"};
                }
                else if(majorType != 2 || minorType != 6) {
                    data = new String[]{"\u4e0a\u65b9", "\u4e0b\u65b9", "\u5c45\u4e2d", "\u9760\u5de6",
                            "\u9760\u53f3"};
                }
            }
            // This later test replaces any list chosen above with a single entry for type 9, type
            // 7, or type 5 with minorType at most 2.
            if(majorType == 9 || majorType == 7 || majorType == 5 && minorType <= 2) {
                data = new String[]{"\u663e\u793a"};
            }
            // Entries are numbered from 1 in list order; for example, the third of four entries
            // gets 0x104003.
            if(data != null) {
                for(int i = 0, n = data.length; i < n; i++) {
                    item = new ChartMenuItem(data[i], null, 0x8000, 0x40000188, (id_item + i + 1), 1);
                    items.add(item);
                }
            }
            // Added even when data is null, so this menu always has at least one entry.
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 1);
            items.add(item);
        }
        else if("\u6570\u636e\u8868".equals(s1)) {
            id_item += 0x5000;
            // Two fixed entries, numbered 1 and 2. updateSelection selects them by list index 0
            // and 1.
            item = new ChartMenuItem("\u663e\u793a\u56fe\u4f8b\u9879\u6807\u793a", null, 0x8000, 0x40000188, id_item | 1, 1);
            items.add(item);
            item = new ChartMenuItem("\u65e0\u56fe\u4f8b\u9879\u6807\u793a", null, 0x8000, 0x40000188, id_item | 2, 1);
            items.add(item);
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 1);
            items.add(item);
        }
        else if("\u7f51\u683c\u7ebf".equals(s1)) {
            id_item += 0x6000;
            // The X-axis gridline entries 1 and 2 are left out when originX is 7, so the entry
            // numbers in the list can start at 3.
            if(chartControl.getOriginX() != 7) {
                item = new ChartMenuItem("X\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 1, 2);
                items.add(item);
                item = new ChartMenuItem("X\u8f74\u6b21\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 2, 2);
                items.add(item);
            }
            item = new ChartMenuItem("Y\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 3, 2);
            items.add(item);
            item = new ChartMenuItem("Y\u8f74\u6b21\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 4, 2);
            items.add(item);
            // Secondary-axis gridline pairs take entry numbers 5/6 for X and 7/8 for Y, under the
            // same data and grouping test as the axes menu.
            if(ChartUtil.hasChartData(task.chartDocument, task.objectIndex) && ChartElementLists.isNotGrouped(task.chartDocument, task.objectIndex)) {
                if(chartControl.getOriginX() != 7) {
                    item = new ChartMenuItem("\u6b21X\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 5, 2);
                    ChartMenuItem item4 = new ChartMenuItem("\u6b21X\u8f74\u6b21\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 6, 2);
                    items.add(item);
                    items.add(item4);
                }
                item = new ChartMenuItem("\u6b21Y\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 7, 2);
                ChartMenuItem item4 = new ChartMenuItem("\u6b21Y\u8f74\u6b21\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 8, 2);
                items.add(item);
                items.add(item4);
            }
            // The series-axis pair takes entry numbers 9 and 0xA.
            if(ChartElementLists.isSpecialChartType(chartControl)) {
                item = new ChartMenuItem("\u7cfb\u5217\u8f74\u4e3b\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 9, 2);
                ChartMenuItem item4 = new ChartMenuItem("\u7cfb\u5217\u8f74\u6b21\u8981\u7f51\u683c\u7ebf", null, 0x8000, 0x40000188, id_item | 0xA, 2);
                items.add(item);
                items.add(item4);
            }
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 4);
            items.add(item);
        }
        else if("\u56fe\u4f8b".equals(s1)) {
            // Legend positions are numbered 1 to 5 and always all added. updateSelection depends
            // on this, because it selects by list index getLabelPosition() - 1.
            id_item += 0x7000;
            item = new ChartMenuItem("\u5e95\u90e8", null, 0x8000, 0x40000188, id_item | 1, 1);
            items.add(item);
            item = new ChartMenuItem("\u53f3\u4e0a\u89d2", null, 0x8000, 0x40000188, id_item | 2, 1);
            items.add(item);
            item = new ChartMenuItem("\u9876\u90e8", null, 0x8000, 0x40000188, id_item | 3, 1);
            items.add(item);
            item = new ChartMenuItem("\u9760\u53f3", null, 0x8000, 0x40000188, id_item | 4, 1);
            items.add(item);
            item = new ChartMenuItem("\u9760\u5de6", null, 0x8000, 0x40000188, id_item | 5, 1);
            items.add(item);
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 1);
            items.add(item);
        }
        else if("\u8d8b\u52bf\u7ebf".equals(s1)) {
            // OR-ing 0x8000 here gives the same result as adding it, since those bits of id_item
            // are zero.
            id_item |= 0x8000;
            item = new ChartMenuItem("\u7ebf\u6027", null, 0x8000, 0x40000188, id_item | 1, 1);
            items.add(item);
            // Entry 2 is built but added at most once. In the first case it is added if any series
            // is visible; the loop stops at the first visible one. If it is left out, entry 3
            // moves up to list index 1.
            item = new ChartMenuItem("\u6307\u6570", null, 0x8000, 0x40000188, id_item | 2, 1);
            if(chartControl.getFillMode() != 13 && chartControl.getFillMode() != 14) {
                int sn = ChartUtil.getAllSeries(task.chartDocument, task.objectIndex).length;
                for(int i = 0; i < sn; i++) {
                    if(chartControl.getLayoutManager().isSeriesVisible(i)) {
                        items.add(item);
                        break;
                    }
                }
            }
            else {
                // The series comes from the high 16 bits of the handle size, counted from 1. For
                // example, 0x00020000 gives seriesIndex 1.
                int seriesIndex = (chartControl.getHandleSize() >> 16) - 1;
                if(chartControl.getLayoutManager().isSeriesVisible(seriesIndex)) {
                    items.add(item);
                }
            }
            item = new ChartMenuItem("\u7ebf\u6027\u9884\u6d4b", null, 0x8000, 0x40000188, id_item | 3, 1);
            items.add(item);
            // The fourth trendline entry appears only when the period count is above 2.
            if(chartControl.getPeriodCount() > 2) {
                item = new ChartMenuItem("\u53cc\u5468\u671f\u79fb\u52a8\u5e73\u5747", null, 0x8000, 0x40000188, id_item | 4, 1);
                items.add(item);
            }
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, id_item | 0x10, 1);
            items.add(item);
        }
        else if("\u6da8/\u8dcc\u67f1\u7ebf".equals(s1)) {
            // This kind has only the closing entry; its id works out to 0x109010.
            item = new ChartMenuItem("\u66f4\u591a\u9009\u9879...", null, 0x8000, 0x40000188, 0x100000 | 0x9000 | 0x10, 1);
            items.add(item);
        }
        // Measuring runs after all entries are added, because both width and height depend on the
        // complete list.
        measureItems();
    }

    /**
     * Has no body; action events delivered to this listener have no effect here.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
    }

    /**
     * Width for each entry depends on its style. Style 1 uses getText plus two text margins; any
     * other style uses getLabel plus two margins, the text gap and one inset. Both branches attach
     * chartControl to the entry.
     */
    public void measureItems() {
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.menuFont);
        for(Object obj : items) {
            if(!(obj instanceof EMenuItem)) {
                continue;
            }
            int width = 0;
            if(obj instanceof ChartMenuItem && ((ChartMenuItem) obj).getStyle() != 1) {
                width = metrics.stringWidth(((ChartMenuItem) obj).getLabel());
                width += TEXT_LEFT * 2 + TEXT_GAP + INSET;
                ((ChartMenuItem) obj).setChart(chartControl);
            }
            else {
                width = metrics.stringWidth(((EMenuItem) obj).getText());
                width += TEXT_LEFT * 2;
                ((ChartMenuItem) obj).setChart(chartControl);
            }
            // Because this takes the maximum with the stored width, a second call can widen the
            // column but never narrow it.
            itemWidth = Math.max(width, itemWidth);
        }
        // Height counts every element in the list, including any skipped above as non-EMenuItem.
        // With, say, ITEM_HEIGHT 22, INSET 2 and PADDING 4, three entries give 3 * 24 + 4 + 8 =
        // 84.
        height = items.size() * (ITEM_HEIGHT + INSET) + INSET * 2 + PADDING * 2;
    }

    /**
     * Stores the arrow side and tip for paintComponent, then stacks the entries from y = 2 * INSET
     * + PADDING in steps of ITEM_HEIGHT + INSET.
     */
    public void layoutItems(Boolean type, int x2, int y2) {
        arrowOnLeft = type;
        arrowX = x2;
        arrowY = y2;
        int y = INSET * 2 + PADDING;
        for(int i = 0; i < items.size(); i++) {
            Component comp = (Component) items.get(i);
            // With the arrow on the left, the column starts at EDGE + 2 * INSET to clear the
            // notch; otherwise it starts at 3 * INSET.
            EBeanUtilities.setBounds(comp, this, (type ? EDGE : INSET) + INSET * 2, y, itemWidth, ITEM_HEIGHT);
            y += ITEM_HEIGHT + INSET;
            add(comp);
        }
    }

    /**
     * Each loop stops one short of the list end so the closing entry is never checked.
     */
    public void updateSelection() {
        String s1 = menuType;
        ChartEditTask task = chartControl.getLayoutManager().getWizard();
        if(MenuLabels.AXES.equals(s1)) {
            for(int i = 0; i < items.size() - 1; i++) {
                ChartMenuItem item = (ChartMenuItem) items.get(i);
                int type = item.order & 0xfff;
                // Entries 1 and 2 swap which task flag they show. When originX is 10, 11 or 12
                // with originY 3, 4 or 5, or when originX is 1, entry 1 shows isAxisVisible and
                // entry 2 shows isGridVisible; otherwise it is the reverse.
                if(type == 1) {
                    boolean flag = false;
                    int j = chartControl.getOriginX();
                    int k = chartControl.getOriginY();
                    if((j == 10 || j == 11 || j == 12) && (k == 3 || k == 4 || k == 5) || j == 1) {
                        flag = true;
                    }
                    if(flag) {
                        item.setChecked(task.isAxisVisible());
                    }
                    else {
                        item.setChecked(task.isGridVisible());
                    }
                }
                else if(type == 2) {
                    int j = chartControl.getOriginX();
                    int k = chartControl.getOriginY();
                    boolean flag = false;
                    if((j == 10 || j == 11 || j == 12) && (k == 3 || k == 4 || k == 5) || j == 1) {
                        flag = true;
                    }
                    if(flag) {
                        item.setChecked(task.isGridVisible());
                    }
                    else {
                        item.setChecked(task.isAxisVisible());
                    }
                }
                else if(type == 3) {
                    item.setChecked(task.isBusy());
                }
                else if(type == 4) {
                    item.setChecked(task.isLabelVisible());
                }
                else if(type == 5) {
                    item.setChecked(task.isDataTableVisible());
                }
            }
        }
        else if("\u5750\u6807\u8f74\u6807\u9898".equals(s1)) {
            for(int i = 0; i < items.size() - 1; i++) {
                ChartMenuItem item = (ChartMenuItem) items.get(i);
                int type = item.order & 0xfff;
                // Each axis-title entry is checked when its task getter returns zero or more.
                if(type == 1) {
                    item.setChecked(task.getTitleAttachment() >= 0);
                }
                else if(type == 2) {
                    item.setChecked(task.getAxisTitlePosition() >= 0);
                }
                else if(type == 3) {
                    item.setChecked(task.getLegendTitleState() >= 0);
                }
                else if(type == 4) {
                    item.setChecked(task.getLegendTitleStyle() >= 0);
                }
                else if(type == 5) {
                    item.setChecked(task.getTrendTitleStyle() >= 0);
                }
            }
        }
        else if("\u56fe\u8868\u6807\u9898".equals(s1)) {
            // All entries are cleared first, then the entry numbered getTitleRotation() + 1 is
            // selected. For example, a rotation of 0 selects entry 1.
            clearSelectionExcept(-1);
            int i = task.getTitleRotation();
            for(int j = 0; j < items.size() - 1; j++) {
                ChartMenuItem item = (ChartMenuItem) items.get(j);
                int k = item.order & 0xfff;
                if(k == i + 1) {
                    item.setSelected(true);
                }
            }
        }
        else if("\u6570\u636e\u6807\u7b7e".equals(s1)) {
        }
        else if("\u6570\u636e\u8868".equals(s1)) {
            // Only the two fixed entries are touched, and only once the task reports finished.
            // isLogScale picks index 0 and otherwise index 1.
            clearSelectionExcept(-1);
            if(task.isFinished()) {
                if(task.isLogScale()) {
                    ((ChartMenuItem) items.get(0)).setSelected(true);
                }
                else {
                    ((ChartMenuItem) items.get(1)).setSelected(true);
                }
            }
        }
        else if("\u7f51\u683c\u7ebf".equals(s1)) {
            for(int i = 0; i < items.size() - 1; i++) {
                ChartMenuItem item = (ChartMenuItem) items.get(i);
                int n = item.order & 0xfff;
                // Matches on the entry number, not the list index, so entries left out by
                // buildItems are simply never reached.
                switch(n) {
                    case 1:
                        item.setChecked(task.isChartLinked());
                        break;
                    case 2:
                        item.setChecked(task.isDropLines());
                        break;
                    case 3:
                        item.setChecked(task.isExplodedPie());
                        break;
                    case 4:
                        item.setChecked(task.isHiLoLines());
                        break;
                    case 5:
                        item.setChecked(task.isErrorBars());
                        break;
                    case 6:
                        item.setChecked(task.isDirty());
                        break;
                    case 7:
                        item.setChecked(task.hasChanges());
                        break;
                    case 8:
                        item.setChecked(task.isAxisShown());
                        break;
                    case 9:
                        item.setChecked(task.isGridShown());
                        break;
                    case 10:
                        item.setChecked(task.isAdvancedMode());
                        break;
                    default:
                        break;
                }
            }
        }
        else if("\u56fe\u4f8b".equals(s1)) {
            clearSelectionExcept(-1);
            // Selection happens only when the task is open and the position is positive, so the
            // index is at least 0.
            if(task.isOpen() && task.getLabelPosition() > 0) {
                ((ChartMenuItem) items.get(task.getLabelPosition() - 1)).setSelected(true);
            }
        }
        else if("\u8d8b\u52bf\u7ebf".equals(s1)) {
        }
    }

    @SuppressWarnings("rawtypes")
    public void clearSelectionExcept(int id) {
        ChartMenuItem item = null;
        for(Iterator i = items.iterator(); i.hasNext(); ) {
            item = (ChartMenuItem) i.next();
            if(item.order != id) {
                item.setSelected(false);
            }
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Widest entry width from measureItems, with no padding or arrow depth added.
     */
    public int getItemWidth() {
        return itemWidth;
    }

}
