/*
 * Scrollable panel holding a vertical stack of CandidateItem rows, one per nesting level, with
 * `selected` marking the current row. addItem creates the root row. appendNext drops rows below
 * the selection and adds a child built from the runner's current target. selectPrevious and
 * commitSelected trim rows back and refresh the row that remains. Row positions come only from
 * itemBounds, which gives the selected row the taller height and shifts later rows down; layout,
 * hit testing, scrolling and the Scrollable increments all rely on it. itemBounds fills and
 * returns one shared rectangle.
 */
package app.sheet.candidate;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.Titleable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

public class CandidateList extends EPanel implements Titleable, Scrollable {
	private SheetModel2 sheet;
	private int row;
	private int col;
	private FormulaRunner callback;
	/**
	 * Mouse and focus events are enabled so processMouseEvent and processFocusEvent receive them.
	 */
	CandidateList(ParentPanel owner, SheetModel2 sheet, int row, int col, FormulaRunner callback) {
		this.owner = owner;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.callback = callback;
		this.initScrollPane();
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK
		                  + AWTEvent.FOCUS_EVENT_MASK);
	}

	private void initScrollPane() {
		// The list is wrapped in its own scroll pane; added() places that pane, not the list, into
		// the container.
		scrollPane = EBeanUtilities.getPane(this, 22);
		scrollPane.setPreferredSize(new Dimension(LayoutMetrics.listWidth, LayoutMetrics.listHeight + UIConstants.DPIAdjust(4)));
	}

	@Override
	public void added(Container comp, int x, int y) {
		EBeanUtilities.added(this, scrollPane, comp, x, y, null, 0);
	}

	/* package */ protected boolean addItem() {
		// The root item has index 0, sits at the list's own cell and has no source; the result
		// tells whether it loaded storage that can be stepped into.
		CandidateItem item = new CandidateItem(this, 0, sheet, row, col, null, callback);
		items.add(item);
		item.loadContent();
		this.layoutItems();
		return item.hasContentSource();
	}

	private void layoutItems() {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			CandidateItem item = (CandidateItem) items.get(i);
			item.setSelectedLayout(i == selected);
			item.setBounds(this.itemBounds(i));
			this.add(item);
		}
		// Example with 3 items: 2*itemHeight + selectedItemHeight + 3*itemGap, but never less than
		// listHeight.
		int height = LayoutMetrics.itemHeight * (size - 1) + LayoutMetrics.selectedItemHeight + size * LayoutMetrics.itemGap;
		height = Math.max(LayoutMetrics.listHeight, height);
		this.setPreferredSize(new Dimension(getWidth(), height));
		this.revalidate();
		this.repaint();
	}
    
	public Rectangle itemBounds(int i) {
		// Example: selected 1, i 2 gives top = 2*(itemHeight+itemGap) +
		// (selectedItemHeight-itemHeight). The same Rectangle comes back every call, so a caller
		// keeping one across calls must clone it.
		int top = (LayoutMetrics.itemHeight + LayoutMetrics.itemGap) * i;
		if (selected < i) {
			top += LayoutMetrics.selectedItemHeight - LayoutMetrics.itemHeight;
		}
		int width = LayoutMetrics.listWidth;
		int height = (selected == i ? LayoutMetrics.selectedItemHeight : LayoutMetrics.itemHeight) + LayoutMetrics.itemGap;
		cellBounds.setBounds(0, top, width, height);
		return cellBounds;
	}
	
	private void relayout() {
		// Children are removed first because layoutItems re-adds every remaining item, and
		// discarded rows must vanish.
		this.removeAll();
		this.layoutItems();
		this.scrollToItem(selected);
	}
	
	/* package */ protected int itemCount() { return items.size(); }
	
	/* package */ protected boolean commitSelected() {
		boolean relayout = false;
		// Rows below the selection are removed from the deepest up, each popping its runner frame,
		// then the selected row is refreshed; layout is redone only if rows were removed.
		if (selected != items.size() - 1) {
			for (int i = items.size() - 1; i > selected; i--) {
				CandidateItem item = (CandidateItem) items.remove(i);
				item.saveText();
			}
			relayout = true;
		}
		CandidateItem item = (CandidateItem) items.get(selected);
		boolean ret = item.refreshText();
		if (relayout) {
			this.relayout();
		}
		return ret;
	}
	
	/* package */ protected void reloadFirst() {
		CandidateItem item = (CandidateItem) items.get(0);
		item.reloadText();
	}
	
	/* package */ protected int appendNext() {
		// Drops deeper rows, then asks currentTarget for {sheet, {row, col}, source} to build the
		// child at selected+1.
		for (int i = items.size() - 1; i > selected; i--) {
			CandidateItem item = (CandidateItem) items.remove(i);
			item.saveText();
		}
		CandidateItem item = (CandidateItem) items.get(selected);
		item.highlightRange();
		Object[] ret = callback.currentTarget();
		int[] range = (int[]) ret[1];
		item = new CandidateItem(this, selected + 1, (SheetModel2) ret[0], range[0], range[1], ret[2], callback);
		boolean r1 = item.loadContent();
		items.add(item);
		this.select(selected + 1);
		// Bit 2 means the child holds storage and bit 1 that loadContent returned true; 3 means
		// both.
		int code = (item.hasContentSource() ? 2 : 0) | (r1 ? 1 : 0);
		return code;
	}
	
	/* package */ protected boolean selectPrevious() {
		// Removes the selected row as well and returns to its parent, so selected must be at least
		// 1.
		for (int i = items.size() - 1; i >= selected; i--) {
			CandidateItem item = (CandidateItem) items.remove(i);
			item.saveText();
		}
		CandidateItem item = (CandidateItem) items.get(selected - 1);
		this.select(selected - 1);
		boolean ret = item.refreshText();
		return ret;
	}
	
	/* package */ protected void select(int index) {
		// Ignores -1 (a press outside every row) and the current row; otherwise relays out,
		// scrolls, refreshes the owner's hint and selects the row's cell in the sheet.
		if (index >= 0 && index != selected) {
			selected = index;
			this.relayout();
			this.scrollToItem(selected);
			owner.refreshHint();
			CandidateItem item = (CandidateItem) items.get(selected);
			item.selectCell();
		}
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Only presses select; presses on items arrive here via CandidateItem's forwarding.
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			this.select(indexAt(e.getPoint()));
            this.requestFocus();
		}
	}
    
    @Override
    protected void processFocusEvent(FocusEvent e) {
        this.repaint();
    }

	/**
	 * Linear hit test over itemBounds; -1 when no row contains the point.
	 */
	private int indexAt(Point point) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if (this.itemBounds(i).contains(point)) return i;
		}
		return -1;
	}
	
	private void scrollToItem(int index) {
		this.scrollRectToVisible(itemBounds(index));
	}
	
	/* package */ protected boolean canExpand() {
		// Delegates to the runner with the selected row index.
		return callback.isRefAt(selected);
	}
    /* package */ protected boolean isFirst(){
        
        if(this.selected==0){
            return true;
        }
        return false;
    }
    /* package */ protected int selectedState() {
        return ((CandidateItem) items.get(selected)).contentState();
    }
    
	/**
	 * Titleable is implemented with no title or prefix.
	 */
	public String getPrefix() { return null; }

    public ELabel getTitleLabel() { return null; }

    public void setPrefix(String prefix) {}

    public void setTitleLabel(ELabel label) {}

	public Dimension getPreferredScrollableViewportSize() {
		int size = items.size();
		int width = getWidth();
		// Same height formula as layoutItems, without the listHeight minimum.
		int height = LayoutMetrics.itemHeight * (size - 1) + LayoutMetrics.selectedItemHeight + size * LayoutMetrics.itemGap;
		return new Dimension(width, height);
	}
	
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int size = items.size();
		int block;
		if (0 < direction) {
			// Scrolling down moves the row at the bottom edge to the top, or by that row's height
			// if it is already at the top.
			int index = this.indexAt(new Point(visibleRect.x, visibleRect.y + visibleRect.height - 1));
			block = visibleRect.height;
			if (index != -1) {
				Rectangle cellBounds = this.itemBounds(index);
				if (cellBounds != null) {
					block = cellBounds.y - visibleRect.y;
					if (block == 0 && index < size - 1) {
						block = cellBounds.height;
					}
				}
			}
		} else {
			// Scrolling up starts from the row one viewport above and steps forward until the
			// previous page ends at the current top row.
			int index = this.indexAt(new Point(visibleRect.x, visibleRect.y - visibleRect.height));
			int aY = visibleIndex();
			block = visibleRect.height;
			if (index != -1) {
				if (aY == -1) {
					aY = this.indexAt(visibleRect.getLocation());
				}
				Rectangle cellBounds = this.itemBounds(index);
				Rectangle aRect = this.itemBounds(aY);
				if (cellBounds != null && aRect != null) {
					while ((cellBounds.y + visibleRect.height) < 
						   (aRect.y + aRect.height) && cellBounds.y < aRect.y) {
						cellBounds = this.itemBounds(++index);
					}
					block = visibleRect.y - cellBounds.y;
					if (block <= 0 && cellBounds.y > 0) {
						cellBounds = this.itemBounds(--index);
						if (cellBounds != null) {
							block = visibleRect.y - cellBounds.y;
						}
					}
				}
			}
		}
		return block;
	}
	
	/**
     * Returns the item at the upper leading corner of the visible rectangle
     * or -1 if there is no visible item there.
     */
    public int visibleIndex() {
        Rectangle visible = getVisibleRect();
        ComponentOrientation orientation = getComponentOrientation();
        int index;

        if (orientation.isLeftToRight()) {
            index = indexAt(visible.getLocation());
        }
        else {
            index = indexAt(new Point(visible.x + visible.width - 1, visible.y));
        }
        if (index != -1) {
            Rectangle cellBounds = this.itemBounds(index);
            if (cellBounds != null) {
                SwingUtilities.computeIntersection(visible.x, visible.y, visible.width, visible.height, cellBounds);
                if (cellBounds.width == 0 || cellBounds.height == 0) {
                    index = -1;
                }
            }
        }
        return index;
    }
    
    public boolean getScrollableTracksViewportHeight() {
        // With no rows, or a viewport taller than the list, the list stretches to fill the
        // viewport.
        if (items.size() <= 0) {
            return true;
        }
        Component parent = getParent();
        if (parent instanceof JViewport) {
            if (((JViewport) parent).getHeight() > getPreferredSize().height) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    public boolean getScrollableTracksViewportWidth() {
        // Returns true, so the list takes the viewport width and never scrolls horizontally.
        return true;
    }
	
	public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
		int unit;
		int index = indexAt(visibleRect.getLocation());
		if (index == -1) {
			unit = 0;
		} else if (0 < direction) {
			Rectangle cellBounds = itemBounds(index);
			if (cellBounds == null) {
				unit = 0;
			}
			else {
				// Example: row top 40, height 30, visible y 55 gives 30 - 15 = 15, aligning the
				// next row at the top.
				unit = cellBounds.height - (visibleRect.y - cellBounds.y);
			}
		} else {
			// Cloned because the indexAt and itemBounds calls below overwrite the shared
			// rectangle.
			Rectangle cellBounds = (Rectangle) itemBounds(index).clone();
			if (cellBounds.y == visibleRect.y && index == 0) {
				unit = 0;
			} else if (cellBounds.y == visibleRect.y) { // we should scroll prev row
				Point pr = cellBounds.getLocation();
				pr.y -= 1;
				Rectangle prevRect = itemBounds(indexAt(pr));
				if (prevRect != null && prevRect.y < cellBounds.y) {
					unit = prevRect.height;
				} else {
					unit = 0;
				}
			} else {
				// Reveals the start of a partly hidden top row, e.g. 55 - 40 = 15.
				unit = visibleRect.y - cellBounds.y;
			}
		}
		return unit;
	}
    
    public EButton getOkButton() {
        // CandidateItem.applyText compares this button's text.
        return ((ParentPanel)owner).ok;
    }
    
    
    public ParentPanel getOwner(){
        return this.owner;
    }

    private JScrollPane scrollPane;
    private Vector items = new Vector(3);
    /**
     * Index of the current row; items holds CandidateItem rows in depth order.
     */
    private int selected = 0;
    private ParentPanel owner;

    /**
     * Shared result of itemBounds, overwritten on each call.
     */
    private Rectangle cellBounds = new Rectangle();
}
