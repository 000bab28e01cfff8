/*
 * A Swing radio button that paints its own circular indicator by returning itself as its icon. The
 * shared UI delegate lays out text and icon through EBeanUtilities, then calls this button's
 * paintIcon, which draws up to three concentric circles. Their colours depend on the enabled,
 * pressed, rollover and selected states. Changes to mnemonic, visibility or dialog re-register the
 * button with its associated dialog through EBeanUtilities. clearReference releases the group, the
 * UI delegate, the dialog and the listener slots.
 */
package emo.ebeans;

import emo.system.ShellMethods;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.basic.BasicRadioButtonUI;
import javax.swing.text.View;

/**
 * 具有外观风格的单选按钮<BR>
 * 
 * 特别需要注意：由于只是风格的调整，本类的相关事件、模式，都直接是继承自原有 
 * <variable>javax.swing.JRadioButton</variable>，比如当前选中时会调用： 
 * <pre>{@code<CODE>
 * public void actionPerformed(ActionEvent e) {
 * 	JRadioButton button = ((JRadioButton)e.getSource());
 * 	status = String.valueOf(button.isSelected());
 * 	statusField.setText("您" + (button.isSelected() ? "" : "没") + "选择了[" + button.getText() + "]");
 * }
 * </CODE>}</pre>
 * 
 * 获取本按钮当前是否被选中，可以直接使用： 
 * <pre>{@code<CODE>button.isSelected()</CODE>}</pre>
 * 或者使用模式获取： 
 * <pre>{@code<CODE>button.getModel().isSelected()</CODE>}</pre>
 * 
 * @see javax.swing.JCheckBox
 */
public class ERadioButton extends JRadioButton implements Fireable,Groupable,Icon{

	protected EButtonGroup group;
	private boolean focusFlag;
	
	/**
	 * Holds the value returned by EBeanUtilities.add; it is reused to re-register after mnemonic
	 * or visibility changes, and is set to null only by setDialog(null) or clearReference.
	 */
	private WeakReference dialog;

	/** 
	 * 创建新的单选按钮<BR>
	 */
	public ERadioButton() {
		// Empty text, unselected, and mnemonic 0, which the main constructor treats as no
		// mnemonic.
		this("", false, (char)0);
	}
	
	/** 
	 * 创建新的单选按钮<BR>
	 * @param   text 要在单选按钮显示的文本
	 * @param   selected 单选按钮是否被选
	 * @param   mnemonic 单选按钮的快捷键
	 */
	public ERadioButton(String text, boolean selected,char mnemonic) {
		super(text, selected);
		ShellMethods.enableInputMethods(this, false);
		setFont(UIConstants.FONT);
		setOpaque(false);
		// Calls super.setMnemonic directly because no dialog is stored yet, so the overridden
		// re-registration would have nothing to do.
		if (mnemonic!=0)
			super.setMnemonic(mnemonic);
		// Keeps isFocusable true until setFocusFlag(false) is called.
		focusFlag=true;
	}
	
	public String getName(){
		return ".B03";
	}

	public void updateUI() {   
		// Every button shares the single ERadioButtonUI instance held by createUI.
		setUI(ERadioButtonUI.createUI());
	}

	public void setMnemonic(char mnemonic) {
		super.setMnemonic(mnemonic);
		// Re-registers with the stored dialog so the registration carries the new mnemonic; does
		// nothing while no dialog is stored.
		initDialog(dialog);
	}

	public void setMnemonic(int mnemonic) {
		super.setMnemonic(mnemonic);
		initDialog(dialog);
	}
	
	private void initDialog(Object dialog){
		if(dialog!=null)
    		setDialog(dialog);
	}

	
	/** 
	 * 设置相关联的窗口<BR>
	 * @param	dialog 与此控件相关联的窗口对象
	 */
	public void setDialog(Object dialog) {
		// remove runs while this.dialog still holds the old value, so the old registration is
		// dropped before the reference is cleared.
		if(dialog==null){
			remove();
			this.dialog=null;
			return;
		}
		this.dialog = EBeanUtilities.add(dialog,this , getMnemonic());
	}
	
	public void remove(){
		EBeanUtilities.remove(this,this.dialog);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Hiding unregisters but keeps the stored reference, so a later setVisible(true) registers
		// again with the same dialog.
		if (visible)
			initDialog(dialog);
		else
			remove();
	}

	public void setGroup(EButtonGroup newGroup, Object dialog) {
		// A null group leaves both the group field and the dialog registration unchanged.
		if (newGroup == null) {
			return;
		}
		// Uses the dialog argument, not the stored field, and does so before the group is
		// assigned.
		initDialog(dialog);
		group = newGroup;
	}
	
	public EButtonGroup getButtonGroup(){
		return group;
	}
	
	public boolean isSelectedFocus(){
		return true;//单选按钮在被选中时获得焦点
		}

	public void added(java.awt.Container parent, int anchor, int fill) {
		EBeanUtilities.added(this, parent, anchor, fill,0, LayoutMetrics.DEFAULT);
	}
	
	public boolean isFocusable(){
		return focusFlag;
	}
	
	public void setFocusFlag(boolean focus){
		focusFlag=focus;
	}
	
	public void fireActionPerformed(ActionEvent e){
		super.fireActionPerformed(e);
	}
	/**
	 * Because the button is its own icon, the UI delegate paints through paintIcon below and sizes
	 * the icon from getIconWidth and getIconHeight; icons passed to setIcon are never returned.
	 */
	public Icon getIcon(){return this;}
	
	
	public Color getForeground(){
    	if (isForegroundSet())
    		return super.getForeground();
    	else
    		return UIConstants.C2019_FONT;
     }
 	
 	public Color getBackground(){
 		if (isBackgroundSet())
			return super.getBackground();
		else
			return UIConstants.OBJECT_BACKCOLOR;
 	}

	/**
	 * Draws a 14-unit ring, then a 12-unit fill offset by 1, and, when selected, an 8.5-unit dot
	 * offset by 2.75; every size passes through DPIAdjust.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		boolean enabled = isEnabled();
		boolean rollover = enabled && model.isRollover();
		boolean pressed = enabled && model.isPressed() && model.isArmed();

		UI2019 painter = UI2019.get(g, true);
		y += UIConstants.DPIAdjust(1);
		Color color;
        // A selected, enabled button gets the selected ring even when pressed. Pressed and
        // rollover are false when disabled, so a disabled button always falls through to the
        // normal border.
        if (isSelected() && enabled) {
            color = UIConstants.C2019_SELECTED;
        } else if (pressed) {
            color = UIConstants.C2019_RADIO_PRESSED_BORDER;
        } else if (rollover) {
            color = UIConstants.C2019_RADIO_ROLLOVER_BORDER;
        } else {
            color = UIConstants.C2019_RADIO_NORMAL_BORDER;
        }
        painter.circle(x, y, UIConstants.DPIAdjust(14f), color);
        if (pressed) {
            color = UIConstants.C2019_RADIO_PRESSED;
        } else if (rollover) {
        
            // On rollover, a selected button reuses the pressed fill colour.
            if (isSelected()) {
                color = UIConstants.C2019_RADIO_PRESSED;
            } else {
                color = UIConstants.C2019_RADIO_ROLLOVER;
            }
        } else {
            color = enabled ? UIConstants.C2019_RADIO_NORMAL : UIConstants.C2019_RADIO_DISABLED;
        }
        painter.circle(x + UIConstants.DPIAdjust(1f), y + UIConstants.DPIAdjust(1f), UIConstants.DPIAdjust(12f), color);
        if (isSelected()) {
            if (pressed) {
                color = UIConstants.C2019_RADIO_PRESSED_SELECTED;
            } else if (rollover) {
                color = UIConstants.C2022_RADIO_SELECTED_ROLLOVER;
            } else {
                color = enabled ? UIConstants.C2019_SELECTED : UIConstants.C2019_RADIO_DISABLED_SELECTED;
            }
            painter.circle(x + UIConstants.DPIAdjust(2.75f), y + UIConstants.DPIAdjust(2.75f), UIConstants.DPIAdjust(8.5f), color);
        }
	}

    /**
     * Draws the segment and its mirror across the line x = y; draw(g, 1, 2, 3, 4) draws
     * (1,2)-(3,4) and (2,1)-(4,3).
     */
    static void draw(Graphics g, int x1, int y1, int x2, int y2){
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(y1, x1, y2, x2);
    }
	
	public int getIconHeight() {
		return UIConstants.DPIAdjust(16);
	}

	public int getIconWidth() {
		return UIConstants.DPIAdjust(13);
	}
	
	@Override
	public void clearReference() {
		// The field is cleared before grp.clearReference is called, so if that call reaches back
		// into this button, group is already null and it does not loop.
		EButtonGroup grp = group;
		if(grp!=null){
			group=null;
			grp.clearReference();
		}
		if (ui != null) {
			ui.uninstallUI(this);
			ui = null;
		}

		dialog = null;
		// Nulls every slot of the array returned by getListenerList, walking down from the last
		// index.
		Object[] listenereList = listenerList.getListenerList();
		for (int i = listenereList.length; i-- > 0;) {
			listenereList[i] = null;
		}
	}

	/**
	 * The one delegate instance and the static iconRect and textRect scratch rectangles are shared
	 * by all buttons, which is why paint is synchronized.
	 */
	static class ERadioButtonUI extends BasicRadioButtonUI{

		private static ERadioButtonUI radioButtonUI = new ERadioButtonUI();
		
		private static Rectangle iconRect = new Rectangle();
		private static Rectangle textRect = new Rectangle();
		
		public static ComponentUI createUI(){
			return radioButtonUI;
			}

		public synchronized void paint(Graphics g, JComponent c) {
			AbstractButton b = (AbstractButton) c;
			ButtonModel model = b.getModel();
			Font f = c.getFont();
			
			// For an ERadioButton, getIcon returns the button itself, so the state-specific icons
			// are consulted first; the inherited default icon is used only when getIcon returns
			// null.
			Icon altIcon = b.getIcon();

			Icon icon2 = null;
			if (altIcon != null) {
				
				if (!model.isEnabled()) {
					if (model.isSelected()) {
						icon2 = b.getDisabledSelectedIcon();
					}
					else {
						icon2 = b.getDisabledIcon();
					}
				}
				else if (model.isPressed() && model.isArmed()) {
					icon2 = b.getPressedIcon();
					if (icon2 == null) {
						// Use selected icon
						icon2 = b.getSelectedIcon();
					}
				}
				else if (model.isSelected()) {
					if (b.isRolloverEnabled() && model.isRollover()) {
						icon2 = b.getRolloverSelectedIcon();
						if (icon2 == null) {
							icon2 = b.getSelectedIcon();
						}
					}
					else {
						icon2 = b.getSelectedIcon();
					}
				}
				else if (b.isRolloverEnabled() && model.isRollover()) {
					icon2 = b.getRolloverIcon();
				}
				
				// When no state-specific icon is set, the base icon is kept.
				if (icon2 != null) {
					altIcon = icon2;
				}
			}
			else {
				altIcon = this.icon;
			}
			Icon icon = altIcon;
			
			// Fills iconRect and textRect; a null result means there is no text to draw.
			Object text = EBeanUtilities.layoutCompoundLabel(c, f, b.getText(), icon, b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), 0, null, iconRect,
					textRect, b.getIconTextGap());
			
			if (c.isOpaque()) {
				g.setColor(b.getBackground());
				g.fillRect(0, 0, c.getWidth(), c.getHeight());
				}
			
			icon.paintIcon(c, g, iconRect.x, iconRect.y);
			
			if (text != null) {
				View v = (View) c.getClientProperty(BasicHTML.propertyKey);
				if (v != null) {
					v.paint(g, textRect);
					}
				else {
					// When disabled, the graphics colour is left as it was.
					if (c.isEnabled()) {
						g.setColor(c.getForeground());
						}
					int mnemonicIndex = 0;
					if (b.getDisplayedMnemonicIndex() >= 0) {
						// Packs the mnemonic key into the upper 16 bits; for mnemonic 65 this
						// gives 4259840. Bit 0x20 is added when the displayed index equals the
						// mnemonic code.
						mnemonicIndex = (model.getMnemonic()<<16);
						if (b.getDisplayedMnemonicIndex() == model.getMnemonic()) {
							mnemonicIndex |= 0x20;
						}
					}
					EBeanUtilities.paintText(g, null, textRect.x, textRect.y, b, mnemonicIndex);
					}
				}
			
			// Focus is marked only around a non-empty text area. disableEIOLAF chooses the plain
			// select border instead of the dotted outline.
			if (b.hasFocus() && b.isFocusPainted() && textRect.width > 0 && textRect.height > 0) {
				if(UIConstants.disableEIOLAF)
					EBorder.SELECT_BORDER.paintBorder(null, g, (int) textRect.x - 2, (int) textRect.y - 2, (int) textRect.width + 3, (int) textRect.height + 4);
				else
					UI2019.get(g, true).dot((int) textRect.x, (int) textRect.y - 2, (int) textRect.width + 3, (int) textRect.height + 4, UIConstants.DPIAdjust(8) - 4, UIConstants.C2019_BUTTON_D_NORMAL);
			}
		}

		public Dimension getPreferredSize(JComponent c) {
			AbstractButton b = (AbstractButton) c;
			Icon icon = b.getIcon();
			// Falls back to the delegate's default icon, as paint does, so the measured size
			// matches the painted layout.
			if (icon == null) {
				icon = this.icon;
			}
			// without target rectangles the layout call returns the preferred size
			return (Dimension) EBeanUtilities.layoutCompoundLabel(c, b.getFont(), b.getText(), icon, b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), 0, null, null,
					null, b.getIconTextGap());
		}
	}
	
}
