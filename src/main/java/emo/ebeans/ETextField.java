/*
 * A text field that also serves as a combo box editor: its constructors pick the border, opacity
 * and size, and paint adds a focus background when the field is transparent. Focus events reach
 * the enclosing EComboBox and dialog, showing help on gain and closing the popup when focus
 * leaves. A bound EAction's enabled state is copied to the field, and edit listeners hear every
 * caret change through a single relayed CaretListener.
 */
package emo.ebeans;

import ui.LayoutMetrics;
import app.api.edit.listener.CellEditorInterface;
import app.ui.combo.UnitSpinnerPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ComboBoxEditor;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class ETextField extends ETextComponent implements ComboBoxEditor {
	
	/**
	 * Created by the first mode-based constructor and then shared by every field built that way.
	 */
	static EBorder emptyBorder;
	
	public ETextField(){
		this(null, -UIConstants.DPIAdjust(100));
	}
	
	public ETextField(int mode){
		this(mode, false);
	}
	
	public ETextField(int mode, boolean flag){
		super(15, mode & 0xf, mode & ~0xf | 1 | 0x200, 1024, flag);
	
		// Only the low four bits equal to 4 keep the field opaque.
		if((mode & 0xf) != 4)
			setOpaque(false);
		
		if(emptyBorder == null){
			emptyBorder = new EBorder(256);
		}
		setBorder(emptyBorder);
		
		
		fo();
	}
	
	public ETextField(String s, int width){
		super(15, 0, 641, 1024);
		
		if(s != null)
			setText(s);
		// 16384 means no border; returning here also skips the size setup and fo().
		if(width == 16384){
			setBorder(null);
			return;
		}
		
		// A negative width picks the text border and uses its absolute value, so the no-argument
		// constructor gets TEXT_BORDER and a width of DPIAdjust(100).
		if(width < 0){
			width = -width;
			setBorder(EBorder.TEXT_BORDER);
		}else 
			setBorder(new EBorder(514));
		
		if(!UIConstants.disableEIOLAF)
			setOpaque(false);
		
		
		
		setPreferredSize(new Dimension(width, LayoutMetrics.textFieldHeight));
		setSize(width, LayoutMetrics.textFieldHeight);
		
		fo();
		
	}
	
	@Override
	public String getName() {
		if(componentFlag == 3)
			return ".B09";
		else return ".B06";
	}
	
	/**
	 * Checks a keystroke against spinner input: returns true unless the result is invalid or above
	 * the panel's maximum, and on success lets the panel choose its unit.
	 */
	public boolean docSpinnerETextFieldMode(String currentInput){
		double docCurrentNum = 0f;
		double docMaxNum = 0f;
		
		Container parent = null;
		if((mode & 0x10000) > 0 &&(parent = getParent()) != null){
			// Requires the parent's parent to be a UnitSpinnerPanel when this mode bit is set.
			UnitSpinnerPanel p = (UnitSpinnerPanel)parent.getParent();
			double maxV = p.getMaximumValue();
			// optional minus sign, digits and up to two decimals, half- or full-width
			String regex =  "(-|\uff0d)?([0-9]|[\uff10-\uff19])+((\\.|\uff0e)([0-9]|[\uff10-\uff19]){0,2}?)?";
			String text = getText();
			int sPoint = (int)getSelectionStart();
			int ePoint = (int)getSelectionEnd();
			// Builds the text as it would read after the input replaces the selection, e.g. "12"
			// with the caret at 1 and input "5" gives "152".
			text = text.substring(0, sPoint).concat(currentInput).concat(text.substring(ePoint, text.length()));
			// A lone minus sign is allowed so a negative number can be started.
			if(!(text.equals("-") || text.matches(regex)))
				return false;
			if(getValue(text, 3) > maxV)  
				return false;
			
			p.selectAutoUnit();
		}
		return true;
	}
	
	@Override
	public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return super.processKeyBinding(ks, e, condition, pressed);
	}
	
	public void paint(Graphics g) {
		if(componentFlag == 0 && !isOpaque()){
			boolean focus = hasFocus();
			// Draws the background through UI2019 before super.paint, so the text appears over it.
			if(focus && !ff())
				UI2019.get(g, true).rect(0, 1, getWidth(), getHeight() - 2, 
						UIConstants.DPIAdjust(8), 0, getBackground(), 0);
			
		}
		super.paint(g);
	}
	
	@Override
	public Component getEditorComponent() {
		return this;
	}
	
	@Override
	public void setItem(Object anObject) {
		String text = (anObject != null)? anObject.toString() : "";  
		// Skips setText when nothing changed, avoiding needless document and caret updates.
		if (!text.equals(getText()))
			setText(text);  
	}  
	
	@Override
	public Object getItem() {
		return getText();
	}
	
	@Override
	public void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
	}
	
	public void processFocusEvent(FocusEvent e) {
		Container p = getParent();
		if(e.getID() == FocusEvent.FOCUS_GAINED){
			if(p instanceof EComboBox){
				Window win = EBeanUtilities.getWindow(p);
				if(win instanceof EDialog)
					((EDialog)win).showHelp(p, null);
			}
		}else if(p instanceof EComboBox){
			Component comp = e.getOppositeComponent();
			// Only when focus moves to another component in some window is the popup closed; the
			// button's type flag can keep it open.
			if(comp != null && !(comp instanceof Window)){
				EComboBox c = (EComboBox)p;
				if((((EButton)c.button).type&0x40000000) == 0){
					c.setPopupVisible(false);
				}
			}
		}
		super.processFocusEvent(e);
	}
	
	private EAction action;

	
	public void setAction(Action action) {
		EAction oldValue = this.action;
		if(action != oldValue){
			if(oldValue != null){
				// The field is unhooked from the old action first; a plain non-EAction Action is
				// then not installed at all.
				this.action = null;
				oldValue.removeListener(this);
				removeActionListener(oldValue);
			}
			if(action instanceof EAction){
				this.action = (EAction)action;
				this.action.addListener(this);
				addActionListener(action);
				setEnabled(this.action.isEnabled());
			}
		}
	}

	private ArrayList<CellEditorInterface> editListeners;
	private CaretListener caretRelay;

	/**
	 * Tells the listener (caretUpdate) each time the caret moves or the text changes, which moves
	 * the caret too; one listener is added once.
	 */
	public void addEditListener(CellEditorInterface listener) {
		if (listener == null) {
			return;
		}
		if (editListeners == null) {
			editListeners = new ArrayList<CellEditorInterface>();
		}
		if (!editListeners.contains(listener)) {
			editListeners.add(listener);
		}
		if (caretRelay == null) {
			caretRelay = new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					fireEditUpdate();
				}
			};
			// The relay stays attached even after every listener is removed; fireEditUpdate then
			// returns early.
			addCaretListener(caretRelay);
		}
	}

	public void removeEditListener(CellEditorInterface listener) {
		if (editListeners != null) {
			editListeners.remove(listener);
		}
	}

	/** Tells the edit listeners that the caret or the text of the field has changed. */
	protected void fireEditUpdate() {
		if (editListeners == null || editListeners.isEmpty()) {
			return;
		}
		FieldEditEvent event = new FieldEditEvent(this);
		// Iterates over a copy, so a listener may remove itself during caretUpdate.
		for (CellEditorInterface l : editListeners.toArray(new CellEditorInterface[0])) {
			l.caretUpdate(event);
		}
	}

	/** The helper that copies the field's selected text to the clipboard. */
	public FieldClipboardHelper getClipboardHelper() {
		// Every field returns the same shared helper.
		return FieldClipboardHelper.SHARED;
	}
}
