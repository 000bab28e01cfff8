package emo.ebeans;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * List of the kit, shown in its own scroll pane (getPane) of the size it was made with. A
 * double click presses the default button of its dialog unless disableDoubleClick was called;
 * with auto control the first item is selected when the list fills.
 */
public class EList extends JList implements Titleable {

	private JScrollPane pane;
	private ELabel titleLabel;
	private String prefix;
	private WeakReference dialog;
	private boolean doubleClick = true;
	private boolean autoControl;

	public EList(int width, int height) {
		this(new DefaultListModel(), width, height, true);
	}

	public EList(Object[] items, int width, int height, boolean scroll) {
		this(toModel(items), width, height, scroll);
	}

	public EList(Vector items, int width, int height, boolean scroll) {
		this(toModel(items.toArray()), width, height, scroll);
	}

	/**
	 * @param scroll whether the list scrolls in its pane (else the pane shows no bars)
	 */
	public EList(ListModel model, int width, int height, boolean scroll) {
		super(model);
		setUp(scroll);
		pane.setSize(width, height);
		pane.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * A scrolling list whose pane takes the size its layout gives it.
	 */
	public EList(ListModel model) {
		super(model);
		setUp(true);
	}

	private void setUp(boolean scroll) {
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColor(this);
		pane = EBeanUtilities.getPane(this, scroll ? 0x18 : 0);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (doubleClick && e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e) && getSelectedIndex() >= 0) {
					java.awt.Window w = EBeanUtilities.getWindow(EList.this);
					if (w instanceof EDialog && ((EDialog) w).ok != null && ((EDialog) w).ok.isEnabled()) {
						((EDialog) w).ok.doClick(0);
					}
				}
			}
		});
	}

	private static ListModel toModel(Object[] items) {
		DefaultListModel m = new DefaultListModel();
		if (items != null) {
			for (Object o : items) {
				m.addElement(o);
			}
		}
		return m;
	}

	/**
	 * Gives the list the kit's colours.
	 */
	public static void setColor(JList list) {
		if (UIConstants.WINDOW_BACKCOLOR != null) {
			list.setBackground(UIConstants.WINDOW_BACKCOLOR);
		}
		if (UIConstants.SELECTED_BACKCOLOR != null) {
			list.setSelectionBackground(UIConstants.SELECTED_BACKCOLOR);
		}
		if (UIConstants.SELECTED_FONTCOLOR != null) {
			list.setSelectionForeground(UIConstants.SELECTED_FONTCOLOR);
		}
	}

	/**
	 * The scroll pane the list shows in.
	 */
	public JScrollPane getPane() {
		return pane;
	}

	/**
	 * Whether the widest item is wider than the pane shows.
	 */
	public boolean needHorScroll() {
		return getPreferredSize().width > pane.getViewport().getExtentSize().width;
	}

	/**
	 * The text of the selected item, null when none is selected.
	 */
	public String getSelectedText() {
		Object o = getSelectedValue();
		return o == null ? null : o.toString();
	}

	public void disableDoubleClick() {
		doubleClick = false;
	}

	/**
	 * With auto control, the list selects its first item when items come and none is
	 * selected.
	 */
	public void setAutoControl(boolean auto) {
		autoControl = auto;
		if (auto && getSelectedIndex() < 0 && getModel().getSize() > 0) {
			setSelectedIndex(0);
		}
	}

	public void setModel(ListModel model) {
		super.setModel(model);
		if (autoControl && model.getSize() > 0) {
			setSelectedIndex(0);
		}
	}

	public void setTitleLabel(ELabel label) {
		titleLabel = label;
		if (label != null) {
			label.setLabelFor(this);
		}
	}

	public ELabel getTitleLabel() {
		return titleLabel;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Registers the list, under its title's mnemonic, with the dialog.
	 */
	public void setDialog(Object dialog) {
		if (dialog == null) {
			EBeanUtilities.remove(this, this.dialog);
			this.dialog = null;
		} else {
			this.dialog = EBeanUtilities.add(dialog, this, titleLabel == null ? 0 : titleLabel.getDisplayedMnemonic());
		}
	}

	/**
	 * Adds the list's pane at x, y.
	 */
	public void added(Container parent, int x, int y) {
		EBeanUtilities.added(pane, parent, x, y, pane.getWidth(), pane.getHeight());
	}

	/**
	 * Adds the title label at x, y and the list's pane labelWidth to the right; with no label
	 * width the label goes above the list.
	 */
	public void added(Container parent, int x, int y, ELabel label, int labelWidth, Object dialog) {
		if (label != null && labelWidth <= 0) {
			label.added(parent, x, y);
			setTitleLabel(label);
			EBeanUtilities.added(pane, parent, x, y + label.getHeight() + UIConstants.DPIAdjust(2), pane.getWidth(), pane.getHeight());
		} else {
			EBeanUtilities.added(this, pane, parent, x, y, label, labelWidth);
		}
		setDialog(dialog);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		pane.setVisible(visible);
		if (titleLabel != null) {
			titleLabel.setVisible(visible);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (titleLabel != null) {
			titleLabel.setEnabled(enabled);
		}
	}

	public void clearReference() {
		if (dialog != null) {
			EBeanUtilities.remove(this, dialog);
			dialog = null;
		}
		if (titleLabel != null) {
			titleLabel.setLabelFor(null);
			titleLabel = null;
		}
	}
}
