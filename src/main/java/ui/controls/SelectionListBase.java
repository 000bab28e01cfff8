package ui.controls;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import emo.ebeans.EList;

/**
 * A list of entries with check boxes (ListItem): a click on an entry, or Space, checks or
 * unchecks it. isChanged says whether any check was turned since the list was made.
 */
public class SelectionListBase extends EList {

	private boolean changed;

	public SelectionListBase(ListModel model) {
		this(model, 0, 0, true);
	}

	public SelectionListBase(int width, int height) {
		this(new DefaultListModel(), width, height, true);
	}

	public SelectionListBase(Object[] items, int width, int height, boolean scroll) {
		super(items, width, height, scroll);
		init();
	}

	public SelectionListBase(Vector items, int width, int height, boolean scroll) {
		super(items, width, height, scroll);
		init();
	}

	public SelectionListBase(ListModel model, int width, int height, boolean scroll) {
		super(model, width, height, scroll);
		init();
	}

	private void init() {
		setCellRenderer(new ItemRenderer());
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int i = locationToIndex(e.getPoint());
				if (i >= 0 && isEnabled() && getCellBounds(i, i).contains(e.getPoint())) {
					setSelected(!isSelected(i), i);
				}
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int i = getSelectedIndex();
				if (e.getKeyCode() == KeyEvent.VK_SPACE && i >= 0) {
					setSelected(!isSelected(i), i);
				}
			}
		});
	}

	/** Whether the entry at the index is checked. */
	public boolean isSelected(int index) {
		Object o = index >= 0 && index < getModel().getSize() ? getModel().getElementAt(index) : null;
		return o instanceof ListItem && ((ListItem) o).isSelected();
	}

	/** Checks or unchecks the entry at the index. */
	public void setSelected(boolean selected, int index) {
		Object o = index >= 0 && index < getModel().getSize() ? getModel().getElementAt(index) : null;
		if (o instanceof ListItem && ((ListItem) o).isSelected() != selected) {
			((ListItem) o).setSelected(selected);
			changed = true;
			repaint(getCellBounds(index, index));
		}
	}

	/** Whether the entry at the index shows as half checked. */
	public boolean isIndeterminate(int index) {
		Object o = index >= 0 && index < getModel().getSize() ? getModel().getElementAt(index) : null;
		return o instanceof ListItem && ((ListItem) o).isIndeterminate();
	}

	/** Shows the entry at the index as half checked, or as its own checked state. */
	public void setIndeterminate(boolean indeterminate, int index) {
		Object o = index >= 0 && index < getModel().getSize() ? getModel().getElementAt(index) : null;
		if (o instanceof ListItem && ((ListItem) o).isIndeterminate() != indeterminate) {
			((ListItem) o).setIndeterminate(indeterminate);
			repaint(getCellBounds(index, index));
		}
	}

	/** The checked entries. */
	public ListItem[] getAllSelected() {
		ArrayList<ListItem> out = new ArrayList<ListItem>();
		for (int i = 0; i < getModel().getSize(); i++) {
			Object o = getModel().getElementAt(i);
			if (o instanceof ListItem && ((ListItem) o).isSelected()) {
				out.add((ListItem) o);
			}
		}
		return out.toArray(new ListItem[0]);
	}

	public boolean isChanged() {
		return changed;
	}
}
