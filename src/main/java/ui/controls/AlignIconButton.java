/*
 * A toggle button that paints its own rounded states instead of a border, and stores a slot index,
 * a mode byte, a highlight flag and an optional badge icon for its owner to read back. When popup
 * handling is on, one key combination on key press is taken over. The button reads its group's
 * selected index and passes it to the nearest enclosing TextDirectionDialog, and the key is then
 * consumed. All other keys use the normal toggle-button binding.
 */
package ui.controls;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EToggleButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import app.textdirection.TextDirectionDialog;

public class AlignIconButton extends EToggleButton {
	private byte mode;

	private boolean highlighted;

	/**
	 * While false, processKeyBinding passes every key straight to the superclass.
	 */
	private boolean popupEnabled;

	private static LineBorder lineBorder;
	private static BevelBorder bevelBorder;
	private ImageIcon icon;
	/**
	 * Set by the three-argument constructor or setSlot; getIndex and getSlot both return it.
	 */
	private int slot;
	private int inset = UIConstants.DPIAdjust(3);

	/**
	 * Passes null for both the text and icon of the parent and tags the button with the given
	 * character through setType. Focus painting is switched off.
	 */
	public AlignIconButton(char unicode, boolean isScaleCursor) {
		super(null, null, isScaleCursor);
		setType(true, unicode);
		setFocusFlag(true);
		setFocusPainted(false);
	}

	public AlignIconButton(char unicode, boolean isScaleCursor, int index) {
		this(unicode, isScaleCursor);
		this.slot = index;
	}

	/**
	 * Uses a corner radius of DPIAdjust(8) in every case. Selected takes priority over the other
	 * flags, so a press on an already selected button still draws the selected look. A press on an
	 * unselected button gives only the outline, and hover gives outline plus fill. With no flag
	 * set, nothing is drawn.
	 */
	public void paintState(Graphics g2, int w, int h,  boolean selected, boolean mouseover, boolean mousedown) { 
		UI2019 bg = UI2019.get(g2, true);
		if (mousedown && !selected) {
			bg.rect(0, 0,
					w, h,
					   UIConstants.DPIAdjust(8), 0, UIConstants.C2019_BUTTON_D_PRESSED, UIConstants.DPIAdjust(1.0F));
		}else if(selected) {
			
			bg.rect(0, 0,
					w, h,
					UIConstants.DPIAdjust(8), 0, UIConstants.C2019_BUTTON_D_PRESSED, UIConstants.DPIAdjust(1.0F));
			
			Color defaultAreaChecked = UIConstants.C2019_BUTTON_D_PRESSED;
			// Same RGB as the outline at alpha 80 of 255, roughly 31% opaque.
			Color color = new Color(defaultAreaChecked.getRed(), defaultAreaChecked.getGreen(), defaultAreaChecked.getBlue(), 80);
			// This fill covers the component's full size rather than the w and h passed in. The
			// ternary always yields color here, because this branch is reached only when selected
			// is true.
			bg.rect(0, 0,
					getWidth(), getHeight()
   ,
					UIConstants.DPIAdjust(8), 0, selected ? color : Color.WHITE, 0);
			
		}else if(mouseover) {
			bg.rect(0, 0,
					w, h,
					UIConstants.DPIAdjust(8), 0,UIConstants.C2019_BUTTON_D_PRESSED, UIConstants.DPIAdjust(1.0F));
			Color defaultAreaChecked = UIConstants.C2019_BUTTON_D_PRESSED;
			Color color = new Color(defaultAreaChecked.getRed(), defaultAreaChecked.getGreen(), defaultAreaChecked.getBlue(), 80);
			bg.rect(0, 0,
					getWidth(), getHeight()
   ,
					UIConstants.DPIAdjust(8), 0,color, 0);
		}
	}

	@Override
	public void setGroup(EButtonGroup bg, Object code) {
		super.setGroup(bg, code);
	}
	
	/**
	 * Reports true whatever the selection state.
	 */
	@Override
	public  boolean isSelectedFocus(){
		return true;
	}
	/**
	 * No border is ever returned, so the shapes from paintState form the only frame.
	 */
	@Override
	public Border getBorder() {
		return null;
	}

	public void setBadgeIcon(ImageIcon icon) {
		this.icon = icon;
	}
	
	public ImageIcon getBadgeIcon() {
		return this.icon;
	}

	public int getIndex() {
		return this.slot;
	}
	
	/**
	 * Stores the text under the client property key "help".
	 */
	public void setHelpText(String text) {
		this.putClientProperty("help", text);
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		// Acts only when popup handling is on, on key press, and for this exact modifier mask and
		// key code.
		if (popupEnabled && pressed && e.getModifiers() == 8 && e.getKeyCode() == 79) {
			int index = getButtonGroup().getSelectIndex();
			// Walks up the parent chain to the first TextDirectionDialog. If none is found nothing
			// happens, but the key is still reported as handled.
			for (Component c = getParent(); c != null; c = c.getParent()) {
				if (c instanceof TextDirectionDialog) {
					((TextDirectionDialog) c).focusOption(index);
					break;
				}
			}
			return true;
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public void setPopupEnabled(boolean val) {
		this.popupEnabled = val;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	} 

}
