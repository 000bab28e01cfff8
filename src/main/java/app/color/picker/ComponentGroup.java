/*
 * Holds one array of components and presents it either as a popup menu or as a panel with absolute
 * positions, building each form lazily on request. The flags menuBuilt and panelBuilt are flipped
 * in opposite directions by each build, so switching form forces a rebuild and setComponents
 * clears both. Each build also refills mnemonicMap. In panel form the group listens to its own
 * panel for focus, keys and the "enabled" property. It uses these to move a single selection
 * across the NavigableItem entries with arrow, Home and End keys, and to fire it with Space or
 * Enter. Other keys are matched against the mnemonic characters.
 */
package app.color.picker;

import game.commonkit.ColorUtil;
import emo.dialog.texture.SelectableComponent;
import emo.ebeans.EButton;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EPopupMenu;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

/**
 * 用来管理一个或多个组件
 * 支持加载、移除、查找、排列等一系列操作
 * 可为浮动和下拉两种不同界面形式的组件提供服务
 */

public class ComponentGroup implements PropertyChangeListener,
		FocusListener, KeyListener {
	/**
	 * The build loops skip null entries. setAllEnabled, clearTooltips and propertyChange call
	 * every entry directly, so those paths need a fully non-null array.
	 */
	private JComponent[] components;
	private SelectableComponent panel;
	private MouseHandler mouseHandler;
	private EPopupMenu popupMenu;
	/**
	 * Maps each MnemonicItem component to its upper-cased mnemonic. getMnemonicMap returns this
	 * same map, which fillMnemonics clears and refills.
	 */
	private HashMap mnemonicMap = new HashMap(2);
	private boolean panelBuilt;
	private boolean menuBuilt;

	public ComponentGroup(JComponent[] content) {
		setComponents(content);
	}

	public JComponent[] getComponents() {
		return components;
	}

	public void setComponents(JComponent[] content) {
		components = content;
		panelBuilt = false;
		menuBuilt = false;
	}

	public EPopupMenu getPopupMenu() {
		// The popup is created once, and its flags, heavyweight mode and null border carry over to
		// every later rebuild.
		if (popupMenu == null) {
			popupMenu = new EPopupMenu();
			popupMenu.exFlags |= 9;
			popupMenu.setLightWeightPopupEnabled(false);
			popupMenu.setBorder(null);
		}
		if (!menuBuilt) {
			popupMenu.removeAll();
			// Menu form accepts only menu elements and separators, and width and height are summed
			// from those alone; any other component is left out of the menu.
			if (hasComponents()) {
				int popupMenuWidth = 0;
				int popupMenuHeight = 0;
				int componentCount = components.length;
				for (int i = 0; i < componentCount; i++) {
					if (components[i] != null) {
						if (components[i] instanceof MenuElement
								|| components[i] instanceof EPopupMenu.Separator
								|| components[i] instanceof JSeparator) {
							popupMenu.add(components[i]);
							popupMenuWidth = Math.max(popupMenuWidth,
									components[i].getPreferredSize().width);
							popupMenuHeight += components[i].getPreferredSize().height;
						}
					}
					// panelBuilt is still true here when the panel was the last form built,
					// because it is cleared only after this loop. Navigable items are therefore
					// switched into menu mode only when coming from the panel.
					if (panelBuilt && components[i] instanceof NavigableItem) {
						if (components[i] instanceof ListItemBase) {
							((ListItemBase) components[i]).setMenuMode(true);
						}
						((NavigableItem) components[i]).prepareForMenu();
					}
				}
				fillMnemonics(mnemonicMap);
				popupMenu.setPreferredSize(new Dimension(popupMenu
						.getPreferredSize().width, computeHeight()));
				menuBuilt = true;
				panelBuilt = false;
				int heightOfEMenuPopup = 8;
				popupMenu.setPreferredSize(new Dimension(popupMenuWidth,
						popupMenuHeight + heightOfEMenuPopup));
			}
		}
		return popupMenu;
	}

	public SelectableComponent getPanel() {
		// The panel and its mouse handler are created once, and all listeners are registered only
		// at that point.
		if (panel == null) {
			panel = new SelectableComponent();
			panel.setLayout(null);
			mouseHandler = new MouseHandler(panel);
			panel.addMouseListener(mouseHandler);
			panel.addMouseMotionListener(mouseHandler);
			panel.addFocusListener(this);
			panel.addKeyListener(this);
			panel.addPropertyChangeListener(this);
		}
		if (!panelBuilt) {
			// Components are stacked top to bottom from x=8, y=15, each placed at its preferred
			// size directly below the previous one.
			int y = 15;
			int x = 8;
			panel.removeAll();
			// With no NavigableItem present, every listener is detached, so the panel then handles
			// no keys, focus or enable changes.
			if (!containsNavigable()) {
				panel.removeMouseListener(mouseHandler);
				panel.removeMouseMotionListener(mouseHandler);
				panel.removeFocusListener(this);
				panel.removeKeyListener(this);
				panel.removePropertyChangeListener(this);
			}
			if (hasComponents()) {
				int componentCount = components.length;
				for (int i = 0; i < componentCount; i++) {
					if (components[i] != null) {
						panel.add(components[i]);
						Dimension d = components[i].getPreferredSize();
						// The check matches the exact EButton class only, not subclasses. It adds
						// a 4px gap and moves x to 12 for the button and for every later
						// component. For example, a 20px item at y=15 puts a following button at
						// y=39.
						if(components[i].getClass() == EButton.class){
							y += 4;
							x = 12;
						}
						components[i].setBounds(x, y, d.width, d.height);
						y += d.height;
						// ListItemBase entries keep their own menu mode here, while other
						// navigable items are forced out of menu mode before prepareForPanel.
						if (components[i] instanceof NavigableItem) {
							if (!(components[i] instanceof ListItemBase)) {
								((NavigableItem) components[i]).setMenuMode(false);
							}

							((NavigableItem) components[i]).prepareForPanel();
						}
					}
				}
				panel.revalidate();
				fillMnemonics(mnemonicMap);
			}
			// Clearing menuBuilt makes the next getPopupMenu rebuild the menu from the same
			// components.
			menuBuilt = false;
			panelBuilt = true;
		}
		return panel;
	}

	public void setAllEnabled(boolean enabled) {
		if (hasComponents()) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				components[i].setEnabled(enabled);
			}
		}
	}

	/**
	 * Uses the current size unless both dimensions are zero or negative, as before layout, and
	 * falls back to the preferred size in that case. The fixed 8 is then added to the total.
	 */
	protected int computeHeight() {
		int sumOfHeight = 0;
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] != null) {
					Dimension d = components[i].getSize();
					if (d.width <= 0 && d.height <= 0) {
						d = components[i].getPreferredSize();
					}
					sumOfHeight += d.height;
				}
			}
		}
		int heightOfEMenuPopup = 8;
		sumOfHeight += heightOfEMenuPopup;
		return sumOfHeight;
	}

	private boolean hasComponents() {
		if (components != null && components.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Setting i to the count ends the loop at the first match.
	 */
	private boolean containsNavigable() {
		boolean result = false;
		if (hasComponents()) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] != null
						&& components[i] instanceof NavigableItem) {
					result = true;
					i = componentCount;
				}
			}
		}
		return result;
	}

	public HashMap getMnemonicMap() {
		return mnemonicMap;
	}

	private void fillMnemonics(HashMap mnemonicMap) {
		mnemonicMap.clear();
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] instanceof MnemonicItem) {
					char _ch = ((MnemonicItem) components[i]).getMnemonic();
					if (_ch != '\uffff') {
						mnemonicMap.put(components[i], ColorUtil.box(Character.toUpperCase(_ch)));
					}
				}
			}
		}
	}

	/**
	 * Every case except default consumes the event, so arrows, Home, End, Space and Enter never
	 * reach other listeners.
	 */
	public void handleKey(KeyEvent e) {
		int _index;
		switch (e.getKeyCode()) {
		// Space fires only for an item that does not sit in a popup. Enter fires in either form
		// and also closes the menu path when the item is in a popup.
		case KeyEvent.VK_SPACE:
			_index = findSelectedItem();
			if (_index != -1) {
				NavigableItem _item = (NavigableItem) components[_index];
				if (!(_item.getParent() instanceof EPopupMenu))
					_item.fireSelection(_item.getSelectedIndex(), true);
			}
			e.consume();
			break;
		case KeyEvent.VK_ENTER:
			_index = findSelectedItem();
			if (_index != -1) {
				NavigableItem _item = (NavigableItem) components[_index];
				_item.fireSelection(_item.getSelectedIndex(), true);
				if (_item.getParent() instanceof EPopupMenu)
					EMenuSelectionManager.clearPath();
			}
			e.consume();
			break;
		// Home first clears the selection in the currently selected item, then selects the first
		// cell of components[0] if that entry is navigable. With a header row the first cell is
		// getColumnCount(), so 8 columns give index 8.
		case KeyEvent.VK_HOME:
			_index = findSelectedItem();
			if (_index != -1 && _index != 0) {
				NavigableItem _item = (NavigableItem) components[_index];
				_item.setSelection(-1, _item.getRow(),
						-1, false);
			}
			_index = 0;
			if (components[_index] instanceof NavigableItem) {
				int _newIndex;
				NavigableItem _item = (NavigableItem) components[_index];
				if (_item.hasHeaderRow()) {
					_newIndex = _item.getColumnCount();
				} else {
					_newIndex = 0;
				}
				_item.setSelection(_newIndex,
						_item.getRow(),
						_item.getColumn(), true);
			}
			e.consume();
			break;
		// End clears the current selection and selects index getColumnCount()-1 in the last
		// component if it is navigable.
		case KeyEvent.VK_END:
			_index = findSelectedItem();
			if (_index != -1 && _index != components.length - 1) {
				NavigableItem _item = (NavigableItem) components[_index];
				_item.setSelection(-1, _item.getRow(),
						-1, false);
			}
			_index = components.length - 1;
			if (components[_index] instanceof NavigableItem) {
				NavigableItem _item = (NavigableItem) components[_index];
				int _newIndex = _item.getColumnCount() - 1;
				_item.setSelection(_newIndex,
						_item.getRow(),
						_item.getColumn(), true);
			}
			e.consume();
			break;
		// When the selection is already on the item's first cell, the selection moves to the
		// previous navigable item, wrapping around. The same key event is then given to a
		// KeyNavigator of the new item.
		case KeyEvent.VK_UP:
		case KeyEvent.VK_LEFT:
			_index = previousItem(-1);
			if (_index != -1) {
				NavigableItem _item = (NavigableItem) components[_index];
				KeyNavigator _nav = new KeyNavigator(_item);
				boolean _doAgain;
				if (_item.hasHeaderRow()) {
					if (_item.getSelectedIndex() == _item.getColumnCount()) {
						_doAgain = true;
					} else {
						_doAgain = false;
					}
				} else {
					if (_item.getSelectedIndex() == 0) {
						_doAgain = true;
					} else {
						_doAgain = false;
					}
				}
				if (_doAgain) {
					_item.setSelection(-1, _item.getRow(), _item.getColumn(), false);
					_index = previousItem(_index);
					_item = (NavigableItem) components[_index];
					_nav = new KeyNavigator(_item);
				}
				_nav.keyPressed(e);
			}
			e.consume();
			break;

		// Reaching index getColumnCount()-1 counts as the item's end, so the selection moves on to
		// the next navigable item with wraparound before the key is handled.
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_RIGHT:
			_index = nextItem(-1);
			if (_index != -1) {
				NavigableItem _item = (NavigableItem) components[_index];
				KeyNavigator _nav = new KeyNavigator(_item);
				if (_item.getSelectedIndex() == _item.getColumnCount() - 1) {
					_item.setSelection(-1, _item.getRow(), _item.getColumn(), false);
					_index = nextItem(_index);
					_item = (NavigableItem) components[_index];
					_nav = new KeyNavigator(_item);
				}
				_nav.keyPressed(e);
			}
			e.consume();
			break;
		// Any other key is looked up as a mnemonic.
		default:
			handleMnemonic(e);
			break;
		}
	}

	/**
	 * The first match in HashMap iteration order wins, so when two items share a letter the one
	 * chosen is not defined. A JMenuItem is clicked, and any other MnemonicItem is activated.
	 */
	private void handleMnemonic(KeyEvent e) {
		if (!mnemonicMap.isEmpty()) {
			char _ch = Character.toUpperCase(e.getKeyChar());
			Iterator _iter = mnemonicMap.keySet().iterator();
			boolean _found = false;
			Object _item = null;
			while (_iter.hasNext() && !_found) {
				_item = _iter.next();
				if (((Integer) mnemonicMap.get(_item)).intValue() == _ch) {
					_found = true;
				}
			}
			if (_found) {
				if (_item instanceof JMenuItem) {
					((JMenuItem) _item).doClick();
				} else if (_item instanceof MnemonicItem) {
					((MnemonicItem) _item).activate(true);
				}
			}
		}
	}

	/**
	 * dir true finds the first NavigableItem and false finds the last. The result is -1 when there
	 * is none.
	 */
	private int findEdgeItem(boolean dir) {
		int result = -1;
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			if (dir) {
				for (int i = 0; i < componentCount; i++) {
					if (components[i] instanceof NavigableItem) {
						result = i;
						i = componentCount;
					}
				}
			} else {
				for (int i = componentCount - 1; i >= 0; i--) {
					if (components[i] instanceof NavigableItem) {
						result = i;
						i = -1;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first navigable entry whose selected index is not -1, or -1 if no entry is
	 * selected.
	 */
	private int findSelectedItem() {
		int result = -1;
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] instanceof NavigableItem
						&& ((NavigableItem) components[i]).getSelectedIndex() != -1) {
					result = i;
					i = componentCount;
				}
			}
		}
		return result;
	}

	/**
	 * An index of -1 means start point: the selected item, else the first navigable one. Otherwise
	 * the method steps forward with wraparound to the next NavigableItem, so with 4 entries index
	 * 3 goes to 0. The loop needs at least one navigable entry to stop.
	 */
	private int nextItem(int index) {
		int result = -1;
		if (index == -1) {
			if (findSelectedItem() != -1) {
				result = findSelectedItem();
			} else {
				result = findEdgeItem(true);
			}
		} else {
			do {
				index = (index + 1) % components.length;
				result = index;
			} while (!(components[result] instanceof NavigableItem));
		}
		return result;
	}

	/**
	 * Adding the length before the modulo keeps the index non-negative, so with 4 entries index 0
	 * becomes 3.
	 */
	private int previousItem(int index) {
		int result = -1;
		if (index == -1) {
			if (findSelectedItem() != -1) {
				result = findSelectedItem();
			} else {
				result = findEdgeItem(false);
			}
		} else {
			do {
				index = (index + components.length - 1) % components.length;
				result = index;
			} while (!(components[result] instanceof NavigableItem));
		}
		return result;
	}

	/**
	 * Removes every tooltip text that is set on the components.
	 */
	public void clearTooltips() {
		if (components != null) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i].getToolTipText() != null) {
					components[i].setToolTipText(null);
				}
			}
		}
	}

	/**
	 * Mirrors the panel's enabled state onto every component whenever the panel's "enabled"
	 * property changes.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("enabled")) {
			boolean _newState = ((Boolean) evt.getNewValue()).booleanValue();
			if (hasComponents()) {
				int componentCount = components.length;
				for (int i = 0; i < componentCount; i++) {
					components[i].setEnabled(_newState);
				}
			}
		}
	}

	/**
	 * On focus, the first navigable item gets its first cell selected unless it already has a
	 * selection. In that case the loop stops and leaves the other items untouched. Every later
	 * navigable item is deselected.
	 */
	public void focusGained(FocusEvent evt) {
		boolean _first = true;
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] instanceof NavigableItem) {
					NavigableItem _item = (NavigableItem) components[i];
					if (_first) {
						_first = false;
						if (_item.getSelectedIndex() != -1) {
							break;
						}
						if (_item.hasHeaderRow()) {
							_item.setSelection(
									_item.getColumnCount(),
									_item.getRow(),
									_item.getColumn(), true);
						} else {
							_item.setSelection(0, _item.getRow(),
									_item.getColumn(), true);
						}
					} else {
						_item.setSelection(-1, _item.getRow(),
								_item.getColumn(), false);
					}
				}
			}
		}
	}

	/**
	 * On focus loss, every navigable item that has a selection is deselected.
	 */
	public void focusLost(FocusEvent evt) {
		if (components != null && components.length > 0) {
			int componentCount = components.length;
			for (int i = 0; i < componentCount; i++) {
				if (components[i] instanceof NavigableItem) {
					NavigableItem _item = (NavigableItem) components[i];
					if (_item.getSelectedIndex() != -1) {
						_item.setSelection(-1, _item.getRow(),
								_item.getColumn(), false);
					}
				}
			}
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * All key handling runs on key press, and typed and released events are ignored.
	 */
	public void keyPressed(KeyEvent e) {
		handleKey(e);
	}

	public void keyReleased(KeyEvent e) {
	}
}
