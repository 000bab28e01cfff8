package emo.net;

import emo.system.AppContext2;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The list of documents of a task pane page, one line each (a clickable text with the hand
 * cursor). An item is a map holding its "id" and its "fileName" (or any object, shown by its
 * text); a click selects it.
 */
public class DocumentListPanel extends JPanel {

	private Object[] items = new Object[0];
	private int listType;
	private int selected = -1;

	/** The list of the pane of the application; it starts empty. */
	public DocumentListPanel(AppContext2 context) {
		super(new GridLayout(0, 1, 0, 2));
		setOpaque(false);
	}

	/** Shows the items, of the page type, with none selected. */
	public void setItems(Object[] items, int type) {
		this.items = items == null ? new Object[0] : items;
		this.listType = type;
		this.selected = -1;
		removeAll();
		for (int i = 0; i < this.items.length; i++) {
			final int index = i;
			final HandCursorTextArea line = new HandCursorTextArea(this);
			line.setText(textOf(this.items[i]));
			line.setEditable(false);
			line.setOpaque(false);
			line.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (!line.isBusy()) {
						select(index);
					}
				}
			});
			add(line);
		}
		revalidate();
		repaint();
	}

	private void select(int index) {
		for (int i = 0; i < getComponentCount(); i++) {
			getComponent(i).setForeground(i == index ? Color.BLUE : Color.BLACK);
		}
		selected = index;
	}

	private static String textOf(Object item) {
		if (item instanceof Map) {
			Object name = ((Map) item).get("fileName");
			return name != null ? name.toString() : String.valueOf(((Map) item).get("id"));
		}
		return String.valueOf(item);
	}

	/** The page type of the items shown. */
	public int getListType() {
		return listType;
	}

	/** The place of the selected item in the list, -1 where none is selected. */
	public int getSelectedType() {
		return selected;
	}

	/** The id of the selected item, null where none is selected or it has no id. */
	public String getSelectedId() {
		if (selected < 0 || selected >= items.length) {
			return null;
		}
		Object item = items[selected];
		Object id = item instanceof Map ? ((Map) item).get("id") : item;
		return id == null ? null : id.toString();
	}
}
