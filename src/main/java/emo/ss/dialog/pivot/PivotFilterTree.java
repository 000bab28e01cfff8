/*
 * Shows pivot-filter choices as a tree of checkbox rows and keeps their check states consistent
 * when the user clicks them. The nodes are built from DataItem arrays by PivotFilterNode.populate,
 * either in the list constructor or in loadItems. paint draws each visible row (expander box,
 * checkbox, icon, text, selection) and then makes a second pass for the dotted connector lines.
 * Mouse presses select a row and pass code 2 to nodeStateChanged. That method cascades the toggle
 * to descendants through updateAncestors and getCheckState, and re-derives the select-all row at
 * root child index 0. hoverRow, focusRowIndex and selectedRowIndex are shared between the input
 * handlers and paint.
 */
package emo.ss.dialog.pivot;

import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ETree;
import emo.ebeans.ETreeNode;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.filter.dialog.SearchTreeNode;
import app.filter.menu.FilterMenu;
import app.filter.rule.DataItem;
import app.filter.rule.SheetView;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.CellRendererPane;
import javax.swing.Icon;

public class PivotFilterTree extends ETree {

    AppContext2 context;
	/**
	 * Called from performNode. The first two constructors leave it null, and then performNode does
	 * nothing.
	 */
	private PivotFilterListener listener;
	private Icon nodeIcon; // 节点图像

	/**
	 * Read once by paint, which scrolls this row into view and resets it to -1. Its default is 0,
	 * so the first paint that has rows scrolls to row 0.
	 */
	private int pendingScrollRow; // 绘制时需要滚动显示的行

	/**
	 * Row index of the last selection, refreshed by nodeStateChanged through indexOfNode.
	 * loadItems and markMatchedNodes use it to restore the selection after nodes change, and
	 * clearSelection sets it to -1.
	 */
	private int selectedRowIndex = - 1; // 最后一次选中的行号
	/**
	 * Copied from hoverRow when a mouse press selects a row. While it is negative, paint draws the
	 * selected row with the rollover fill and normal text colour; otherwise it uses the selected
	 * colours.
	 */
	private int focusRowIndex = - 1;

	/**
	 * Created on first use in paint and added as a child, but only when cellRenderer is non-null.
	 */
	private CellRendererPane rendererPane;
	private Object cellRenderer;

	/**
	 * Row under the pointer, kept current by contains() and reset to -1 on mouse exit. -1 means no
	 * row.
	 */
	protected int hoverRow = -1;

	private FilterMenu extraState;

	private final int columnWidth = UIConstants.DPIAdjust(110);
	private final int indentWidth = UIConstants.DPIAdjust(34);

	/**
	 * Left edge of the clip of the most recent paint.
	 */
	private int clipLeft = 0;
    /**
     * Only assigned when the clip is wider than 213 DPI units, so it keeps the value from the last
     * wider paint.
     */
    private int extraWidth = 0;

	/**
	 * @param root 树的根节点
	 */
	public PivotFilterTree(PivotFilterNode root, boolean treeLine, float size) {
		// Mode 0x82 is always set. Bit 8 is added when treeLine is false, and paint then draws a
		// checkbox on every row.
		super(root, 0x82 | (treeLine ? 0 : 8));
		initStyle(size,treeLine);
	}

	public PivotFilterTree(AppContext2 c, PivotFilterNode root, boolean treeLine, boolean direction, float size) {
		// Here direction, not treeLine, decides bit 8.
		super(root, 0x82 | (direction ? 0 : 8));
		context = c;
		initStyle(size,treeLine);
	}

	/**
	 * Sets the 16-unit checkbox cell and row height, and the 12-unit font, before
	 * nodeChanged(root, 16), so that notification happens after the new metrics are in place.
	 */
	private void initStyle(float size,boolean treeLine) {
		if(size < 1.0f){
			size = 1.0f;
		}
		
		controlSize = UIConstants.DPIAdjust(16);
		
		rowHeight = UIConstants.DPIAdjust(16);
		if (UIConstants.FONT.getSize() != (UIConstants.DPIAdjust(12))) {
			this.setFont(new Font(UIConstants.FONT_NAME, 0,
					UIConstants.DPIAdjust(12)));
		}
		nodeChanged(root, 16);

		setOpaque(false);
	}

    /**
     * List form: the empty root is filled from items before nodeChanged and setSelectedNode, so
     * row 0 exists when it is selected. The row height here is 18 units instead of 16.
     */
    public PivotFilterTree(DataItem[] items, PivotFilterListener listener) {
        super(new PivotFilterNode(null), 128);
        this.listener = listener;
        rowHeight = UIConstants.DPIAdjust(18);
        nodeIcon = ImageLoader.getIcon(4037);
        root = PivotFilterNode.populate((PivotFilterNode) root, items);
        nodeChanged(root, 16);
        selectedRowIndex = 0;
        setSelectedNode(null, 0);
    }

	/**
	 * Refills the existing root from the record's fields, then reselects the row stored in
	 * selectedRowIndex.
	 */
	protected void loadItems(SheetView record) {
		PivotFilterNode.populate((PivotFilterNode) root, record.getFields());
		nodeChanged(root, 16);
		setSelectedNode(null, selectedRowIndex);
	}

	/**
	 * Flags root child i with 8192 when field i appears in any of the four value vectors, so it
	 * relies on root child i matching field i. Items are matched by reference, not equals().
	 */
	protected void markMatchedNodes(SheetView record) {
		DataItem[] allItems = record.getFields();
		Vector and = record.getAndValues();
		Vector andNum = record.getAndNumValues();
		Vector or = record.getOrValues();
		Vector orNum = record.getOrNumValues();
		for (int i = 0; i < allItems.length; i++) {
			DataItem item = allItems[i];
			if (containsIdentity(and, item) || containsIdentity(andNum, item)
					|| containsIdentity(or, item)
					|| containsIdentity(orNum, item)) {
				PivotFilterNode node = (PivotFilterNode) root.getChildAt(i);
				node.setFlag(8192);
				nodeChanged(node, 32);
			}
		}
		setSelectedNode(null, selectedRowIndex);
	}

	/**
	 * Scans from the end using ==, so an equal but distinct object does not match. An empty vector
	 * gives false; the vector itself must not be null.
	 */
	private boolean containsIdentity(Vector items, Object item) {
		for (int i = items.size(); i-- > 0;) {
			if (items.get(i) == item) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paint(Graphics g) {
		Rectangle clip = g.getClipBounds();
		this.clipLeft =  clip.x;
		// With no rows, only the "no matches" text is drawn, centred horizontally at a tenth of
		// the height, and nothing else is painted.
		if (nodes == null || nodes.size() <= 0) {// 无匹配项
            FamilyFont font = FontCache.getFamilyFont(UIConstants.FONT_NAME, 0, UIConstants.DPIAdjust(15));
            int strWidth = EBeanUtilities.getTextWidth("无匹配项", font, 0, 0);
            EBeanUtilities.paintText(g,
                    "无匹配项",
                    getWidth() / 2 - strWidth / 2,
                    getHeight() / 10 ,
                    font,
                    16384
            );
			return;
		} else {
			if (pendingScrollRow >= 0) {
				int row = pendingScrollRow;
				pendingScrollRow = -1;
				ensureVisible(null, row, false);// 显示被选状态节点
			}
		}

		// width is the right edge only when mode bit 0x1000 is set; rows are then stretched to it.
		int y1 = rowHeight;
		int width = (mode & 0x1000) != 0 ? (getWidth() - 1) : 0;

		int x1 = clip.x;
		// 计算该区间内的节点数
		int start = toRowIndex(clip.y);
		// A clip starting beyond row 10000 paints nothing, and the end row is capped at both 10000
		// and the row count.
		if (start > 10000) {
			return;
		} else if (start < 0) {
			start = 0;
		}
		int end = toRowIndex(clip.y + clip.height - 1) + 1;
		if (end > 10000) {
			end = 10000;
		}
		if (end > nodes.size()) {
			end = nodes.size();
		}
		fillBackground(g, clip, start, end);

		// Expander geometry. w1 is the cell width, falling back to the row height. w2 is half a
		// cell rounded down to a multiple of 4, and x3/y3 centre that box. Example with w1 = y1 =
		// 16: halfW 8, w2 8, w3 4, x3 4, y3 4, giving an 8-pixel box at (4,4). With w1 = 20: w2 =
		// 10 & ~3 = 8 and x3 = 6.
		int w1 = controlSize;
		if (w1 <= 0) {
			w1 = y1;
		}
		int halfW = w1 >> 1;
		int w2 = halfW & (~3);
		int w3 = w2 >> 1;
		int x3 = halfW - w3;
		int halfH = y1 >> 1;
		int y3 = halfH - w3;
		
		int x4,y4;

		int pi = 0;
		PivotFilterNode node = null;
		// First visible node; its x is used in the hover-width calculation below.
		PivotFilterNode selBak = (PivotFilterNode) nodes.get(pi);

        int x2, y2;
        UI2019 b;
		for (int i = start; i < end; i++) {
			node = (PivotFilterNode) nodes.get(i);
			int state = node.getStateFlags();
			if (0 == (state | 0x40)) {
				continue;
			}
			// The top byte of the state flags is the nesting level, so the level column starts at
			// level × w1.
			x2 = ((state >> 24) * w1);
			y2 = (int) node.getNodeY();
			b = UI2019.get(g,true);

			boolean expanded = hasChildren(node);
			if (!expanded && 0 != (1 & state) && 0 != (mode & 4)	&& 0 == (state&0x80)) {
				expanded = false;
			}
			// Nodes with children get a box one cell left of their level column, with a minus sign
			// plus a vertical stroke when state bit 2 is clear. Bit 0x400000 records "has
			// children" for the connector pass further down.
			if (expanded) {
				if (x1 < x2) {
					x4 = (x2 - w1) + x3;
					y4 = y2 + y3;
					g.setColor(Color.gray);
					g.drawRect(x4, y4, w2, w2);// drawLines是矩形的边界线
					g.drawLine(x4 + (w2 / 4), y2 + y1 / 2, x4 + (w2 * 3 / 4), y2
							+ y1 / 2);
					if (0 == (state & 2)) {
						g.drawLine(x4 + w3, y4 + (w2 / 4), x4 + w3,
								y4 + (w2 * 3 / 4));
					}
				}
				node.setFlag(state | 0x400000);
			} else {
				node.setFlag(state & ~0x400000);
			}
			// A checkbox is drawn when mode bit 8 or node bit 0x1000 is set. With state bit 4 it
			// is filled and ticked; otherwise a small inner square marks a partial node. x2 then
			// moves past the box.
			if ((mode & 8) != 0 || 0 != (state & 0x1000)) {
				g.setColor(UIConstants.WINDOW_FONTCOLOR);
				int bw1 = UIConstants.DPIAdjust(8);
				b.rect(x2+1,y2+1,w1-2,w1-2,bw1,0,UIConstants.C2019_CHECK_NORMAL_BORDER,UIConstants.DPIAdjust(1));
				if((state & 4) != 0) {
					b.rect(x2+1,y2+1,w1-2,w1-2,bw1,0,UIConstants.C2019_CHECK_PRESSED_SELECTED,0.0f);
					b.rect(x2+1,y2+1,w1-2,w1-2,bw1,0,UIConstants.C2019_CHECK_PRESSED_BORDER,UIConstants.DPIAdjust(1));
					b.tick((x2 + halfW - UIConstants.DPIAdjust(7)),(y2 + halfH - UIConstants.DPIAdjust(7)),(w1-UIConstants.DPIAdjust(2)),Color.white);
				} else {
					if(node.isPartial()) {
						b.rect(x2+4,y2+4,w1-8,w1-8,UIConstants.DPIAdjust(3),0,UIConstants.C2019_CHECK_PRESSED_SELECTED,0.0f);
					}
				}
                x2 += w1;
			}

			// The icon is centred in the next cell. The first two constructors leave nodeIcon
			// null, so no icon is drawn for them.
			Icon icon = getTreeNodeIcon(node, expanded, 0 != (2 & state));
			if (icon != null) { 
				icon.paintIcon(this, g, x2 + ((w1 - icon.getIconWidth()) / 2),
						y2 + ((y1 - icon.getIconHeight()) / 2));
			}

			int w = (int) node.getNodeWidth();
			// Text starts at the node's own x, not at the x2 accumulated above.
			x2 = (int) node.getNodeX();
			int x = x2;

			if ((mode & 0x1000) != 0) {
				w = width - x2;
			}
			if (cellRenderer != null) {
				if (rendererPane == null) {
					rendererPane = new CellRendererPane();
				}
				if (rendererPane.getParent() != this) {// 父容器不为当前面板
					add(rendererPane);
				}
				Component c = getRendererComponent(node, node == selectedNode,
						hasFocus());
				rendererPane.paintComponent(g, c, null, x2, y2, w,
						(int) node.getNodeHeight());
			} else {
				// While an editor is open, the selected or below row's text is skipped so the
				// editor covers it. The two select-all labels never get the selection fill.
				if (node == selectedNode || node == belowNode) {
					if (editor != null) {
						continue;
					}

					if (node == selectedNode && !"(全选)".equals(getTreeNodeName(node, true))
							&& !"(选中所有搜索结果)".equals(getTreeNodeName(node, true))) {
						// 选中背景和边线。
						g.setColor(focusRowIndex < 0 ? UIConstants.C2019_THUMB_ROLLOVER : UIConstants.C2019_SELECTED);
						g.fillRect(x2, y2, w, y1);
						if (hasFocus()) {
							EBorder.SELECT_BORDER.paintBorder(this, g, x2, y2, w, y1);
						}


						g.setColor(focusRowIndex < 0?UIConstants.WINDOW_FONTCOLOR:UIConstants.SELECTED_FONTCOLOR);

					}
				} else {
					if (hyperlinkNode == node) {
						g.setColor(Color.blue);
					} else {
						g.setColor(UIConstants.WINDOW_FONTCOLOR);
					}
				}

				Font f = getFont();
				// Text is centred vertically: with y1 16 and font height 13, the offset is (16 −
				// 13 + 1) / 2 = 2. State bit 0x4000 passes paintText the same 16384 flag used for
				// the empty-list text.
				EBeanUtilities.paintText(g, getTreeNodeName(node, true), x2 + 2, y2
						                + ((y1 - EBeanUtilities.getFontHeight(f, 0) + 1) / 2),
						f, (state & 0x4000) != 0 ? 16384 : 0);
				if (hyperlinkNode == node) {
					y2 += y1 - UIConstants.DPIAdjust(2);
					g.drawLine(x, y2, x + w - 1, y2); // 下画线
				}

				if (hoverRow >= 0 && hoverRow < getRowCount() && hoverRow == i) {
                    if(clip.width > UIConstants.DPIAdjust(213))
                        extraWidth = clip.width - UIConstants.DPIAdjust(213);
					float extraX = (float)(x + columnWidth + indentWidth - node.getNodeX() + clip.x - LayoutMetrics.OFFSET + extraWidth);
					float extraY = (float) y2;
					float width2 = (float) (clip.width - columnWidth - selBak.getNodeX());
					float extraHeight = (float) (node.getNodeHeight());

					GeneralPath path = new GeneralPath();
					path.moveTo(extraX, extraY);
					path.lineTo(extraX + width2,extraY);
					path.lineTo(extraX + width2,extraY+extraHeight);
					path.lineTo(extraX,extraY +extraHeight);
					path.lineTo(extraX + extraHeight / 2.0f, extraY + extraHeight / 2.0f);
					path.closePath();
				}
			}
		}
		// Mode bits 0x2100 turn off the connector pass.
		if ((mode & 0x2100) != 0) {
			return;
		}

		// Second pass draws dotted connectors. lastLevel is seeded from the row just above start,
		// so a clip beginning mid-tree draws as the full paint would.
		int i = start;
		PivotFilterNode node1 = null;
		int lastLevel = -1;
		g.setColor(Color.gray);
		for (; i < end; i++) {
			node1 = (PivotFilterNode) nodes.get(i);
			int state = node1.getStateFlags();
			if (0 == (state | 0x100) || 0 == (state | 0x40)) {
				continue;
			}
			int levelValue = state >> 24;
			int nowY = i * y1;
			if (lastLevel < 0) {// 初始
				if (i > 0) {// 非第一行
					lastLevel = ((PivotFilterNode) nodes.get(i - 1)).getStateFlags() >> 24;
				} else {
					lastLevel = 0;
				}
			}
			if (levelValue == 0) {// 同根节点
				continue;
			}
			// 连接线
			// 每重级别 画竖线
			int iLevel = 1;// 最外层起
			// For each outer level, the nearest row above at that level decides whether its
			// vertical line continues. With level 3 and w1 16, lines may appear at x 8 and 24.
			for (; iLevel < levelValue; iLevel++) {
				for (int n = i - 1; n >= 0; n--) {
					PivotFilterNode nt = (PivotFilterNode) nodes.get(n);

					int stateB = nt.getStateFlags();
					int l2 = stateB >> 24;
					if (l2 != iLevel) {
						continue;
					} else {
						if (0 == (stateB & 0x800000)) {
							x2 = iLevel * w1 - w1 + halfW;
							if (x1 <= x2) {
								drawVerticalDots(g, x2, nowY, nowY + y1); // 线是虚线
							}
						}
						break;
					}
				}
			}
			int n = 0;
			// A row right after a level-0 row starts its vertical line half a row down, unless
			// mode bit 1 is set.
			if (lastLevel == 0) {
				if (0 == (mode & 1)) {
					n = y1 >> 1;
				}
			}
			lastLevel = levelValue;
			// Own column centre, for example level 2 with w1 16 gives x 24. The row is skipped
			// when that column lies left of the clip.
			x2 = (levelValue - 1) * w1 + halfW;
			if (x1 >= (x2 + w1 - halfW)) {
				continue;
			}
			int bw = UIConstants.DPIAdjust(2);
			// The horizontal stub runs from bw, or from w3 for nodes with an expander box, up to
			// halfW, one dot every bw pixels.
			int sw = ((state & 0x400000) == 0) ? bw : w3;
			for (; sw < halfW; sw += bw) {
				g.drawLine(x2 + sw, nowY + halfH, x2 + sw, nowY + halfH);
			}
			// Without an expander, the vertical line spans the full row, or only the upper half
			// when bit 0x800000 is set. With an expander, it is split above y3 and below the box
			// at y3 + w2.
			if (0 == (state & 0x400000)) {
				if (0 == (state & 0x800000)) {
					drawVerticalDots(g, x2, nowY + n, nowY + y1);
				} else {
					if (n == 0){
						drawVerticalDots(g, x2, nowY, nowY + halfH);
					}
				}
			} else {
				if (n == 0) {
					drawVerticalDots(g, x2, nowY, nowY + y3);// 上线
				}
				if (0 == (state & 0x800000)) {
					drawVerticalDots(g, x2, y3 + w2 + nowY, nowY + y1);// 下线
				}
			}
		}
	}

	/**
	 * The node must be a SearchTreeNode. Draws a white box with a dark outline and a black inner
	 * fill when everything is selected. Otherwise, when flag 4 is set, it draws a tick: an icon
	 * when the zoom is above 1, or a drawn 12-pixel check. It restores the colour and returns x
	 * advanced by one cell.
	 */
	protected int paintCheckBox(ETreeNode node, Graphics g, int row, int start, int h) {
		SearchTreeNode epfNode = (SearchTreeNode) node;
        int itemY = (int) epfNode.getY();
        final int flags = epfNode.getFlags();
		final Color oFg = g.getColor();
        int x = start;
        final boolean everySelected = epfNode.isAllSelected();
        g.setColor(Color.WHITE);
        g.fillRect(x + UIConstants.DPIAdjust(4), itemY + h, controlSize - UIConstants.DPIAdjust(4), controlSize - UIConstants.DPIAdjust(4));
        g.setColor(Color.BLACK);
        if (everySelected) {
                g.fillRect(x + UIConstants.DPIAdjust(6), itemY + h + UIConstants.DPIAdjust(2),
                        controlSize - UIConstants.DPIAdjust(9), controlSize - UIConstants.DPIAdjust(9));
        }
        g.setColor(Color.DARK_GRAY);
		g.drawRect(x + UIConstants.DPIAdjust(4), itemY + h, controlSize - UIConstants.DPIAdjust(6), controlSize - UIConstants.DPIAdjust(6));

        if ((flags & 4) != 0 && !everySelected) {// 选中状态
			Icon icon = ImageLoader.getIcon(6551);
			if ((icon != null) && (UIConstants.DPIZoom > 1.0)){
				icon.paintIcon(this, g, x + UIConstants.DPIAdjust(1), itemY + UIConstants.DPIAdjust(1));
            } else {
				g.setColor(UIConstants.WINDOW_FONTCOLOR);
				EBeanUtilities.drawCheck(g, x + (controlSize / 2) - 6,	itemY + (rowHeight / 2) - 6, 12, 12, null);
            }
		}

		x += controlSize;

		g.setColor(oFg);
		return x;
	}

	protected boolean hasChildren(PivotFilterNode node){
		if (node.getChildCount() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Draws one-pixel dots every 2 DPI units from y through y1 inclusive. For y 0, y1 16 and a
	 * step of 2, that is 9 dots; y above y1 draws none.
	 */
	protected static void drawVerticalDots(Graphics g, int x, int y, int y1) {
		int bw = UIConstants.DPIAdjust(2);
		int sw = bw;
		for (; y <= y1; y += sw) {
			g.drawLine(x, y, x, y);
		}
	}

	@Override
	public String getTreeNodeName(ETreeNode node, boolean full) {
		return node.toString();
	}

	@Override
	public boolean renameTreeNode(ETreeNode node, String name, boolean simple) {
		return simple;
	}

	@Override
	public void popup(final ETreeNode node, int row, int x, int y) {
	}

	@Override
	public Icon getTreeNodeIcon(ETreeNode node, boolean expand,	boolean vertical) {
		return nodeIcon;
	}

	// find选中行
	public int findSelectedRow() {
		// Only meaningful when mode bit 0x800 is set. It gives the selected node's index among the
		// root's children, not its visible row.
		if ((mode & 0x800) != 0 && selectedNode != null) {
			return root.getIndex(selectedNode);
		}
		return -1;
	}

    public int getSelectedRowIndex() {
        return selectedRowIndex;
    }

	// 可见行数
	public int getRowCount() {
		// Returns -1 before any rows exist and 0 for an empty list.
		return nodes != null ? nodes.size() : -1;
	}

	// 设置选中行
	public void selectRow(int i) {
		// Out-of-range rows pass a null node along with the index.
		super.setSelectedNode(rowAt(i), i);
	}

	// 取消选中行
	public void clearSelection() {
		// Repaints the old row band while selectedNode still holds its geometry, then clears it.
		if (selectedNode != null) {
			int y = (int) ((PivotFilterNode) selectedNode).getNodeY();
			int h = (int) ((PivotFilterNode) selectedNode).getNodeHeight();
			repaint(0, y, getWidth(), h);
			selectedNode = null;
			selectedRowIndex = -1;
		}
	}

	public Vector getVisibleNodes() {
		// Returns the tree's own row vector, so changes to it affect the tree.
		return nodes;
	}

	// 滚动到指定行
	public void scrollToRow(int row) {
		ensureVisible(rowAt(row), row, false);// 显示被选状态节点
	}

	/**
	 * Bounds-checked lookup; nodes must already exist.
	 */
	private ETreeNode rowAt(int row) {
		if (row < 0 || row >= nodes.size()) {
			return null;
		}
		return (ETreeNode) nodes.get(row);
	}

	@Override
	protected void performNode(final ETreeNode node) {
        if (this.listener != null) {
            listener.itemPerformed();
        }
	}

	@Override
	protected void nodeStateChanged(ETreeNode node, int st) {
		if(node == null) return;

		if (st == 2) {
			boolean status = !((PivotFilterNode) node).isChecked();
			((PivotFilterNode) node).setChecked(status);
			paintNode(node, -1, 2);
            // The "add current selection to filter" row toggles alone, with no cascade or
            // select-all update.
            if(node.toString().equals("将当前所选内容添加到筛选器")){
                return;
            }
			if (((PivotFilterNode) node).getChildCount() != 0){
				Enumeration enu = ((PivotFilterNode) node).depthFirstEnumeration();
				PivotFilterNode childEnu = null;
				while (enu.hasMoreElements()){
					childEnu = (PivotFilterNode) enu.nextElement();
					childEnu.setChecked(status);
					nodeChanged(childEnu, 32);
				}
			}

			// Runs after the descendants are updated, because getCheckState reads their new
			// states.
			updateAncestors(node, status);
			if (selectedNode != null) {
				selectedRowIndex = indexOfNode(selectedNode);
			}

			PivotFilterNode pNode = null;
			pNode = ((PivotFilterNode) root.getChildAt(0));// 全选行
			if (pNode == null) {
				return;
			}

			int childCount = root.getChildCount();
			// Toggling the select-all row copies its state to every other top-level child and
			// their descendants. The add-to-filter row and children whose state is exactly 64 are
			// skipped.
			if (childCount > 0 && node == pNode) {
				for (int i = childCount; i-- > 0;) {
					PivotFilterNode root2 = (PivotFilterNode) root.getChildAt(i);
					if (root2.toString().equals("将当前所选内容添加到筛选器")) {
						continue;
					}
					int rootState = root2.getStateFlags();
					if (rootState == 64) {
						continue;
					}
					root2.setChecked(status);

					if (root2.getChildCount() != 0) { // 子级的“选择”标记同步
						Enumeration enu = root2.depthFirstEnumeration();
						PivotFilterNode childEnu = null;
						while (enu.hasMoreElements()) {
							childEnu = (PivotFilterNode) enu.nextElement();
							childEnu.setChecked(status);
							nodeChanged(childEnu, 32);
						}
					}
					nodeChanged(root2, 32);
				}
			} else {// “非（全选行）节点”级别的组选择状态与（全选行）的“选择”标记同步
				// Otherwise the select-all row is recomputed from the children at index 2 onward.
				// The reference value is child 1's check value, or the toggled node's when child 1
				// is the add-to-filter row, and both counters get a matching base. Example: A and
				// B checked (2), C unchecked: len1 4, count 3, so select-all becomes partial with
				// value 1.
				if (childCount <= 1) {
					return;
				}
				PivotFilterNode root1 = (PivotFilterNode) root.getChildAt(1);
				int len1 = 0;
				byte finalState = 0;
				int count = 0;
				if ("将当前所选内容添加到筛选器".equals(root1.toString())) {
					len1 = 3;
					count = 3;
					finalState = ((PivotFilterNode) node).getCheckValue();
					for (int i = childCount; i-- > 2;) {
						PivotFilterNode root2 = (PivotFilterNode) root.getChildAt(i);
						int rootState = root2.getStateFlags();
						if (rootState == 64) {
							continue;
						}
						len1++;
						if (finalState == root2.getCheckValue()) {
							count++;
						}
					}
				} else {
					finalState = root1.getCheckValue();
					len1 = 2;
					count = 2;
					for (int i = childCount; i-- > 2;) {
						PivotFilterNode root2 = (PivotFilterNode) root.getChildAt(i);
						int rootState = root2.getStateFlags();
						if (rootState == 64) {
							continue;
						}
						len1++;
						if (finalState == root2.getCheckValue()) {
							count++;
						}

					}
				}
				// When every child matches, select-all takes the reference value and is checked
				// only when it is 2.
				if (count == len1) {// 所有节点的选择状态相同
					if (count == 2) {
						boolean finalStus = finalState == 2;
						pNode.setChecked(finalStus);
						pNode.setCheckValue(finalState);
					} else {// 设置[选中]或[未选中]状态
						boolean finalStus = finalState == 2;
						pNode.setChecked(finalStus);
						pNode.setCheckValue(finalState);
					}
				} else {// 设置半选状态
					pNode.setChecked(false);
					pNode.setCheckValue((byte) 1);
				}
				nodeChanged(pNode, 32);
			}
		} else if (selectedNode != null) {
			selectedRowIndex = indexOfNode(selectedNode);// 记住最后一项选中标志
		}
	}

	/**
	 * Linear identity scan of the visible rows; returns -1 for null or an absent node.
	 */
	private int indexOfNode(ETreeNode node) {
		if (nodes == null || node == null) {
			return -1;
		}
		int size = nodes.size();
		for (int i = 0; i < size; i++) {
			if ((ETreeNode) nodes.get(i) == node) {
				return i;
			}
		}
		return -1;

	}

	// 返回子节点的选择状态：0 未选中，1 半选，2 选中
	protected int getCheckState(ETreeNode node) {
		PivotFilterNode temp = (PivotFilterNode) node;
		int state = temp.state;
		if ((state & 4) != 0) {
			boolean first = true;
			boolean status = false;
			Enumeration enu1 = temp.depthFirstEnumeration();
			PivotFilterNode epnd1 = null;
			while (enu1.hasMoreElements()) {
				epnd1 = (PivotFilterNode) enu1.nextElement();
				if (epnd1 != temp) {
					int sEpnd1 = epnd1.getStateFlags();
                    if (sEpnd1 == 68) {
                        continue;
                    }
                    if (first) {
						first = false;
						status = epnd1.isChecked();
					} else {
						if (status != epnd1.isChecked()) {
							return 1;
						}
					}
				}
			}
			return status ? 2 : 0;
		} else {
			return 0;
		}
	}

	/**
	 * Walks every ancestor up to the top, repainting each. The root's check state is left
	 * unchanged. When checking, a parent becomes partial on mixed children and otherwise checked
	 * only if all children are checked. When unchecking, a parent is unchecked and becomes partial
	 * if any child is still checked.
	 */
	protected void updateAncestors(ETreeNode node, boolean status) {
		ETreeNode temp = null;
		PivotFilterNode parent = null;

		temp = node;
		while (temp.getParent() != null) {
			parent = (PivotFilterNode) temp.getParent();
			if (parent == null) {
				break;
			} else {
				if (parent != ((PivotFilterNode) root)) {// 非（全选行）节点
					if (status) {
						int curState = getCheckState(parent);
						if (curState == 1) {
							parent.setPartial(true);
						} else {
							parent.setChecked(status);
							parent.setChecked(curState == 2);
						}
					} else {
						int curState = getCheckState(parent);
						if (curState == 2) {
							parent.setChecked(status);
							parent.setPartial(true);

						} else if (curState == 1) {
							parent.setChecked(false);
							parent.setPartial(true);
						} else {
							parent.setChecked(curState == 2);
						}

					}

				}
				nodeChanged(parent, 32);
			}
			temp = parent;
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
        int oe = e.getID();
        int y1 = e.getY();
        int x1 = e.getX();
        int startX = 0;
        // The row is found from the pointer position with no left offset.
        int row = toRowIndex(x1, y1, startX);
        if (oe == MouseEvent.MOUSE_PRESSED) {
            boolean ischeck = EBeanUtilities.isLeftButton(e);
            if (EBeanUtilities.isPopupTrigger(e)) {
                return;
            }

            if (row >= 0 && row < nodes.size() && ischeck) {
                int right = ((mode & 0x1000) != 0) ? (getWidth() - 1)
                        : 0;
                PivotFilterNode node = (PivotFilterNode) nodes.get(row);
                // Without checkbox mode, a left press anywhere on a valid hovered row selects the
                // node and toggles it.
                if ((mode & 8) == 0 && !node.getFlag(4096)) {
                    if (hoverRow >= 0 && hoverRow < getRowCount() && toRowIndex(x1, y1, 0) >= 0
                            && toRowIndex(x1, y1, 0) < getRowCount()) {
                        ensureVisible(node, row, true);
                        paintNode(selectedNode, -1, 0);
                        selectedNode = node;
                        nodeStateChanged(node, 2);
                        paintNode(node, row, 4);
                        focusRowIndex = hoverRow;
                    }
                } else {
                    int w1 = controlSize;
                    if (w1 <= 0) {
                        w1 = rowHeight;
                    }
                    if (ischeck) {
                        // x2 is the pointer x relative to the node's indent of level − 1 cells. A
                        // press strictly inside the second cell hits the checkbox: with level 2
                        // and w1 16, x 36 gives x2 20, which is a hit. The add-to-filter row
                        // toggles wherever it is pressed.
                        int x2 = x1 - ((node.getStateFlags() >> 24) - 1) * w1;
                        if ((x2 > w1 && x2 < w1 * 2 && (((mode & 8) != 0) || node.getFlag(4096))) || node.toString().equals("将当前所选内容添加到筛选器")) {
                            if (selectedNode != null) {
                                if (selectedNode == node) {
                                    nodeStateChanged(node, 2);
                                    return;
                                }
                            }
                            ensureVisible(node, row, true);
                            paintNode(selectedNode, -1, 0);
                            selectedNode = node;
                            nodeStateChanged(node, 2);
                            paintNode(node, row, 4);
                            return;
                        }
                    }

                    // Otherwise x is measured from the node's text. When flag 1048576 is set, the
                    // hit area extends one cell to the left. A new node is selected and toggled;
                    // pressing the text of the already selected node toggles it again.
                    x1 -= (int) node.getNodeX();
                    if (x1 >= (node.getFlag(1048576) ? -w1 : 0)) { // 当左框状有效时，需偏移框状
                        int state = (x1 >= 0) ? 2 : 1;
                        ETreeNode selBak = selectedNode;
                        if (selBak != node) {
                            ensureVisible(node, row, true);
                            paintNode(selectedNode, -1, 0);
                            selectedNode = node;
                            nodeStateChanged(node, 2);
                            focusRowIndex = hoverRow;
                            paintNode(node, row, 4);// 显示被选状态节点
                        } else if (selBak == node && state == 2) {
                            nodeStateChanged(node, state);
                        }
                    }
                }
            }
        }

        // On exit, the hovered row is repainted before hoverRow is cleared so its hover drawing
        // goes away.
        if (oe == MouseEvent.MOUSE_EXITED) {
            if (hoverRow >= 0 && hoverRow < getRowCount() && toRowIndex(x1, y1, startX) >= 0 &&
                    toRowIndex(x1, y1, startX) < getRowCount()) {
                nodeChanged(rowAt(hoverRow), 32);
            }
            hoverRow = -1;
        }
        super.processMouseEvent(e);
    }

	@Override
	public boolean contains(int x, int y) {

		int nextrow = toRowIndex(x, y, 0);

		if (hoverRow != nextrow) {
			hoverRow = nextrow;
			this.repaint();
		}

		return super.contains(x, y);
	}

	@Override
	public void processKeyEvent(KeyEvent e) {
		// Enter without modifier bit 8 (Alt) is handed straight to the registered key listeners,
		// last registered first, and does not reach the base tree. All other keys take the normal
		// path.
		if (e.getID() == KeyEvent.KEY_PRESSED	&& (e.getModifiers() & 8) == 0
				&& e.getKeyCode() == KeyEvent.VK_ENTER) {
			KeyListener[] listeners = getKeyListeners();
			if (listeners != null) {
				for (int i = listeners.length; i-- > 0;) {
					if (listeners[i] != null) {
						listeners[i].keyPressed(e);
					}
				}
			}
		} else {
			super.processKeyEvent(e);
		}
	}
}
