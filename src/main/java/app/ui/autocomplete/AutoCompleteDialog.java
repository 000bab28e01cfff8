/*
 * Borderless non-modal popup for jumping to a tab by name: a search field filters a list, and the
 * chosen name goes to the owner's selectTabByName. The constructor snapshots the caller's list
 * model into items, and inserting or removing search text rebuilds that same model from the
 * snapshot. Enter in the field or list, or a mouse release on the list, commits the selection.
 * Losing focus to anything but a text field or list closes the popup without committing. Each of
 * these closing paths calls dispose, which also empties the caller's model.
 */
package app.ui.autocomplete;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.render.HandleMetrics;

import ui.LayoutMetrics;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 自动完成对话框，它只做显示和通知作用，数据模型由父窗口提供
 */
public class AutoCompleteDialog 
  extends EDialog 
    implements KeyListener, ListSelectionListener, MouseListener, TextEventListener, FocusListener
{
	private int popupWidth;
	private int popupHeight;
	
	private EPanel panel;
	private ETextField searchField;
	private EList list;
	private String[] items;
	
	private DefaultListModel model;
	
	private String selectedText;
	
	private AppContext2 host;
	
	private SelectionHandler owner;
	
	public AutoCompleteDialog(Frame frame, AppContext2 host, DefaultListModel model, SelectionHandler owner, String currentText) {
		super(frame, false);
		setUndecorated(true);
		this.host = host;
		this.owner = owner;
		this.model = model;
		//添加数据
		items = new String[model.getSize()];
		// The snapshot is needed because filtering clears the model and dispose empties it; items
		// stays the full set to filter from.
		model.copyInto(items);
		
		selectedText = currentText;
		
		layoutContents();
	}
	
	//显示自动完成对话框
	public void showAt(int x, int y) {
		Component parent = owner;
		Container layeredPane = null;
		// Walks up from the owner, adding each component's position to turn the owner-relative
		// point into root coordinates. It stops at a root pane that is not nested in another
		// JComponent, or at a Window.
		while (parent != null) {
			if (parent instanceof JRootPane) {
				Component c = parent.getParent();
				if (!(c instanceof JComponent)) {
					layeredPane = ((JRootPane) parent).getLayeredPane();
					
					//向上找到所在的窗口，找不到则不显示
                    while (!(c instanceof Window)) {
                    	// If that root pane has no Window ancestor, the popup is not shown at all.
                    	if (c == null) {
                    		return;
                    	}
                    	c = c.getParent();
                    }
              
                    break;
				}
			} else if (parent instanceof Window) {
				layeredPane = (Container) parent;
				break;
			}

            x += parent.getX();
            y += parent.getY();
			
            parent = parent.getParent();
		}
		
		if (layeredPane != null) {
			if (host != null) {
				Frame frame = host.mainFrame;
				// Adding the main frame's position turns the point into screen coordinates for
				// setLocation.
				x += frame.getX();
				y += frame.getY();
				
				host.setActivePopup(AutoCompleteDialog.class, this);
				
				if (!host.flatStyle && UIConstants.OS == 0) {
					y += UIConstants.DPIAdjust(20);
				}
			}
			
            // Subtracting popupHeight puts the dialog's bottom edge at the point, so the popup
            // opens upward.
            setLocation(x, y - popupHeight);
			setVisible(true);
		} else {
			return;
		}
	}
	
	//布局对话框内的各个组件
	public void layoutContents() {
		//计算对话框适合的尺寸
		//1、字体管理
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int w = fm.stringWidth("活动文档(A):");
		popupWidth = w - LayoutMetrics.fieldWidth / 3 + HandleMetrics.controlWidth + LayoutMetrics.hGap * 3;
		String s = "活动文档(A):";
		// max is the larger of two widths: five times the width of the label's first four
		// characters plus 10 scaled pixels, or the label-based width. It becomes the list width.
		int max = Math.max(fm.stringWidth(s.substring(0, 4)) * 5 + UIConstants.DPIAdjust(10), popupWidth);
		boolean isWeiruan = UIConstants.FONT.getName().equals("微软雅黑");
		int listItemHeight = UIConstants.DPIAdjust(UIConstants.OS == 1 ? 17 : (isWeiruan? 17 : 13));
		boolean overWidth = false;
		// Only items longer than 20 characters are measured; the first one wider than max flags
		// the need for a horizontal scrollbar.
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 20) {
				if (fm.stringWidth(items[i]) > max) {
					overWidth = true;
					break;
				}
			}
		}
		
		// List height in rows is 9 for up to 9 items, one per item for 10 to 14, and 14 for more.
		// Past 14 the list also widens by 19 scaled pixels for a vertical scrollbar. For example,
		// 12 items give listItemHeight * 12 + DPIAdjust(6).
		int lh = listItemHeight * 9 + UIConstants.DPIAdjust(6);	//list的高度
		if (items.length > 14) {
			lh = listItemHeight * 14 + UIConstants.DPIAdjust(6);
		    max = max + UIConstants.DPIAdjust(19);
		} else if (items.length > 9) {
			lh = listItemHeight * items.length + UIConstants.DPIAdjust(6);
		}
		
		//当字符串过长时，为水平滚动条留出高度
		if (overWidth) {
			lh = lh + UIConstants.DPIAdjust(19);
		}
		
		popupWidth = max + LayoutMetrics.hGap * 2;	//对话框的宽度
		// The height stacks three vertical gaps, the search row and the list.
		popupHeight = LayoutMetrics.vGap  * 3 + LayoutMetrics.rowHeight + lh;		//对话框的高度
		setBounds(0, 0, popupWidth, popupHeight);
		
		panel = new EPanel(2);
		panel.setBounds(0, 0, popupWidth, popupHeight);
		// The field gets the width left over after the label and three gaps.
		searchField = new ETextField("", popupWidth - w - LayoutMetrics.hGap * 3);
		EBeanUtilities.added(searchField, searchField, panel, LayoutMetrics.hGap, LayoutMetrics.vGap,
				new ELabel("活动文档(A):",'A'), w + LayoutMetrics.hGap);
		searchField.setLimit(-31);
		searchField.addKeyListener(this);
		searchField.getTextModel().addTextEventListener(this);
		searchField.addFocusListener(this);
		list = new EList(model, max, lh, false);
		list.added(panel, LayoutMetrics.hGap, LayoutMetrics.vGap * 2 + LayoutMetrics.rowHeight);
		// Preselects the constructor's text. The listeners are added afterwards, so this fires
		// none of this dialog's handlers.
		list.setSelectedValue(selectedText, true);
		list.addMouseListener(this);
		list.addKeyListener(this);
		list.addListSelectionListener(this);
		list.addFocusListener(this);
		
		add(panel);
	}	
	
	@Override
	public void dispose() {
		// Only owner and selectedText survive dispose, so callers can still run commitSelection
		// afterwards and must clear those two themselves. The caller's model is emptied here.
		setVisible(false);
		popupWidth = 0;
		popupHeight = 0;
		
		panel = null;
		searchField = null;
		
		//清空设置的列表数据
		if (model != null)
			model.removeAllElements();
		model = null;
		
		list = null;
		items = null;

		host = null;
	}
	
	//切换到被选中的表
	private void commitSelection() {
		if (selectedText != null && !selectedText.equals("")) {
			owner.selectTabByName(selectedText);
		}
	}
	
    @Override
	public void valueChanged(ListSelectionEvent e) {
		if (list != null) {
            int i = list.getSelectedIndex();
            // A cleared selection (index -1) leaves the last chosen name in place.
            if (i > -1) {
                selectedText = ((String) model.getElementAt(list.getSelectedIndex())).toString();
            }
		}
	}
	
    
    @Override
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		int keycode = e.getKeyCode();
		if (source == searchField) {
			if (keycode == KeyEvent.VK_UP || keycode == KeyEvent.VK_DOWN) {
			    //需要将焦点设置到列表上面
			    list.requestFocus();	
			}
		}
		
		//用户希望立即显示指定的表
		if (keycode == KeyEvent.VK_ENTER) {
			//隐藏对话框
			if (host != null)
			    host.setActivePopup(AutoCompleteDialog.class, null);
			// Order matters: dispose first, then commit while owner and selectedText are still
			// set, then drop them.
			dispose();
			
			commitSelection();
			
			owner = null;
			selectedText = null;
		}
	}
	
	public boolean isInside(Object source, int x, int y) {
		// Bounds are strict, so points on the dialog's edge count as outside. Any event whose
		// source is the list counts as inside whatever the point, while a hidden or disposed
		// dialog is never inside.
		if (!isVisible()) {
			return false;
		}
		
		Point p = getLocationOnScreen();
		int x0 = p.x;
		int y0 = p.y;

		if (x > x0 && x < x0 + popupWidth && y > y0 && y < y0 + popupHeight) {
			return true;
		} else if (source == list) {
			return true;
		}
		
		return false;
	}
	
    @Override
        public void insertUpdate(TextEvent event) {
		String text = searchField.getText().toUpperCase();
		//是否完全匹配
		boolean accord = false;
		model.clear();
		int extra = 0;
		int extra1 = 0;
		// Matches are ranked with two insertion cursors. An exact match goes to the front, prefix
		// matches go after exact ones at extra1, and substring matches go after all of those at
		// extra. For the search AB over xab, ab, abc, the model becomes ab, abc, xab. An empty
		// search makes every non-empty item a prefix match, which restores the full list in order.
		for (int i = 0; i < items.length; i++) {
			int textLength = text.length();
			String s =  items[i].toString().toUpperCase();
			if (text.equalsIgnoreCase(s)) {
				model.add(0, items[i].toString());
				text = s;
				accord = true;
				
				extra++;
				extra1++;
			} else if (textLength < s.length() && s.substring(0, textLength).equalsIgnoreCase(text)) {
				//人为地放到列表前面
			    model.add(extra1++, items[i].toString());
			    extra++;
			} else if (textLength < s.length() && s.contains(text)) {
				model.add(extra++, items[i].toString());
			}
		}
		
		list.setModel(model);
		
		// Without an exact match nothing is selected and selectedText is cleared, so a following
		// Enter commits nothing.
		if (!accord) {	//未找到符合条件的项	
		    list.clearSelection();
		    selectedText = null;
		} else {
			list.setSelectedValue(text, true);
		}
	}

    @Override
    public void changedUpdate(TextEvent event) {
		
	}

    @Override
    public void replaceUpdate(TextEvent event) {
		
	}

    @Override
	public void removeUpdate(TextEvent event) {
		// Deletions rerun the same filtering over the full snapshot.
		insertUpdate(event);	
	}

    @Override
	public void mouseClicked(MouseEvent event) {
	}

    @Override
	public void mousePressed(MouseEvent event) {
	}

    @Override
	public void mouseReleased(MouseEvent event) {
		// This listener is only on the list, so a release there commits whatever the press just
		// selected.
		if (host != null)
		    host.setActivePopup(AutoCompleteDialog.class, null);
		dispose();
		
		commitSelection();
		
		owner = null;
		selectedText = null;
	}

    @Override
	public void mouseEntered(MouseEvent e) {
	}

    @Override
	public void mouseExited(MouseEvent e) {
	}

    @Override
	public void focusGained(FocusEvent e) {
	}

    @Override
	public void focusLost(FocusEvent e) {
		Component opposite = e.getOppositeComponent();
		// Focus moving to any text field or list, including this dialog's own, keeps the popup
		// open; anything else closes it without committing.
		if (opposite != null && ((opposite instanceof ETextField) || (opposite instanceof EList))) {
			return;
		}
		
		if (host != null) {
			host.setActivePopup(AutoCompleteDialog.class, null);
		}
		dispose();
		
		owner = null;
		selectedText = null;
	}

    @Override
	public void keyReleased(KeyEvent e) {
	}
    
    @Override
	public void keyTyped(KeyEvent e) {
	}
}
