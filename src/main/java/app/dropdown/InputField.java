package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EListener;
import emo.ebeans.EShortcut;
import emo.ebeans.Titleable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ShellMethods;

import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

/**
 * Input text box for input tool.
 */
public abstract class InputField extends TextEditor implements Titleable
{
	private ELabel titleLabel;
	private String prefix;
	protected WeakReference listenerRef;
	protected int titleDepth;
	protected long valueRange;
	/**
	 * flags bit 1 selects single line, 4 forces upper case, 0x38 numeric checking, 0x40
	 * auto-advance when full, 0x200 control characters to spaces, 0x1000 no exponent, 0x2000 last
	 * parse was malformed; a negative value marks a cleared field.
	 */
	protected int maxLength, flags;
	private ActionListener actionListener;

	/**
	 * InputField, constructs an input text box for input composition tool.
	 * @param pane the application context
	 * @param value where the value is
	 * @param ttl when positive, the title label is taken from a Titleable parent
	 * @param inserts indicates the input flags
	 * @param limit the maximum text length
	 */
	protected InputField(AppContext2 pane, int value, int ttl, int inserts, int limit)
	{
		super(value, pane);
		enableInputMethods(true);
		maxLength  = limit;
		titleDepth = ttl;
		setFocusable(true);
		// Bit 2 is always set on construction.
		flags   = (inserts | 2);
		setFont(UIConstants.FONT);
	}

	/**
	 * Sets a listener of Action is.
	 * @param list
	 */
	public void setActionListener(ActionListener list)
	{
		actionListener = list;
	}

	/**
	 * Sets the interface of Action listener and transmit the message.
	 */
	protected void fireAction()
	{
		if (actionListener != null)
			actionListener.actionPerformed(new ActionEvent(this, -1, null));
	}

	/**
	 * Register the Description information Control
	 * @param text
	 */
	public void setToolTipText(String text)
	{
		EBeanUtilities.setToolTip(this, text);
	}

	/**
	 * Set the tags and title
	 * @param l
	 */
	public void setTitleLabel(ELabel l)
	{
		if (l != null)
		{
			titleLabel = l;
			// Rebinds the stored listener so the new label's mnemonic is registered.
			if (listenerRef != null)
				attachListener(listenerRef);
		}
	}

	/**
	 * Returns the title label, or the one of the nearest Titleable parent when titleDepth is positive.
	 * @return
	 */
	public ELabel getTitleLabel()
	{
		// A positive titleDepth never uses the label set on this field; it returns the first
		// Titleable ancestor's label, or null if there is none.
		if (titleDepth > 0)
		{
			Container parent = getParent();
			while (parent != null)
			{
				if (parent instanceof Titleable)
					return ((Titleable) parent).getTitleLabel();
				parent = parent.getParent();
			}
		}
		else
			return titleLabel;
		return null;
	}

	/**
	 * Set
	 * @param prefix
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * Returns the prefix.
	 * @return
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * Connected controls on properties, and set the titleLabel
	 * Signs below.
	 * @param listenerPtr
	 */
	public void attachListener(Object listenerPtr)
	{
		// The label is only linked to this field when it shows a mnemonic.
		int mn = 0;
		if (listenerPtr == null)
		{
			EBeanUtilities.remove(this, listenerRef);
			listenerRef = null;
		}
		else
		{
			if (titleLabel != null)
				mn = titleLabel.getDisplayedMnemonic();
			listenerRef = EBeanUtilities.add(listenerPtr, this, mn);
		}
		if (titleLabel != null && mn != 0)
			titleLabel.setLabelFor(this);
	}

	/**
	 * Control needs to join in the container
	 * @param container
	 * @param x
	 * @param y
	 */
	public void addToContainer(Container container, int x, int y)
	{
		addWithLabel(container, x, y, null, 0, null);
	}

	/**
	 * X and Y
	 * @param container
	 * @param x
	 * @param y
	 * @param label the Label that define which part of words as a label
	 * @param constraints Layout parameters
	 * @param listener
	 */
	public void addWithLabel(Container container, int x, int y, ELabel label, int constraints, EListener listener)
	{
		EBeanUtilities.added(this, this, container, x, y, label, constraints);
		if (listener != null)
			attachListener(listener);
	}

	/**
	 * Checks a visibility or enabled change; this one simply returns 1 so the super call is made.
	 * @param i 1 for a visibility change, 0 for an enabled change
	 * @param b the new value
	 */
	protected int checkVisibility(int i, boolean b)
	{
		return 1;
	}

	/**
	 * Set the visibility property.
	 * @param b parameters for the visible property
	 */
	public void setVisible(boolean b)
	{
		int vis = checkVisibility(1, b);
		// A positive result calls super; zero returns at once; a negative result skips super but
		// still updates the label and listener.
		if(vis > 0)
			super.setVisible(b);
		else if(vis == 0)
			return;
		// A borrowed title label belongs to the parent, so it is left untouched.
		if (titleDepth > 0)
			return;
		if (titleLabel != null)
			titleLabel.setVisible(b);
		if (b)
		{
			if (listenerRef != null)
				attachListener(listenerRef);
		}
		else
			EBeanUtilities.remove(this, listenerRef);
	}

	/**
	 * Set the Enable attribute, available or disabled for operating, modification control operations.
	 * @param b used for the Enable property
	 */
	public void setEnabled(boolean b)
	{
		if(checkVisibility(0, b) > 0)
			super.setEnabled(b);
		if (titleLabel != null)
			titleLabel.setEnabled(b);
	}

	/**
	 * Show prompts color of the text.
	 * @return Foreground Text Color
	 */
	public Color getForeground()
	{
		return isForegroundSet() ? super.getForeground() : UIConstants.WINDOW_FONTCOLOR;
	}

	/**
	 * To obtain color control backgrounds.
	 * @return Background Background Color
	 */
	public Color getBackground()
	{
		if (isBackgroundSet())
			return super.getBackground();
		return isEnabled() ? UIConstants.WINDOW_BACKCOLOR : UIConstants.OBJECT_BACKCOLOR;
	}

	/**
	 * To obtain control over the selected items Background
	 * @return
	 */
	public Color getSelectedBackground()
	{
		return UIConstants.SELECTED_BACKCOLOR;
	}

	/**
	 * To obtain control over the selected items foreground
	 * @return
	 */
	public Color getSelectedForeground()
	{
		return UIConstants.SELECTED_FONTCOLOR;
	}

	/**
	 * Creates the document backing this field.
	 * @return Document
	 */
	public DocumentModel createDocument(int size)
	{
		return new InputDocument(this, size);
	}

	/**
	 * For example, the user can only enter a length of 11, can be set here.
	 * @param i the maximum text length
	 */
	public void setMaxLength(int i)
	{
		maxLength = i;
	}

	public void clearReference()
	{
		// flags of -1 marks the field as already cleared, so a second call does nothing.
		if (flags < 0)	// It is already reset
			return;
		flags = -1;
		prefix      = null;
		listenerRef = null;
		actionListener = null;
		if(titleLabel != null)
		{
			titleLabel.setLabelFor(null);
			titleLabel = null;
		}
		// The document is fetched before dispose so its back reference to this field can still be
		// cut afterwards.
		DocumentModel doc = getDocument();
		super.dispose();
		if (doc instanceof InputDocument)
			((InputDocument) doc).owner = null;		// 清除引用
	}

	/**
	 * For editing part ime, including substitute input method.
	 * @param offset the location value of te left side
	 */
	public void setLeftInset(int offset)
	{
		select(offset, getSelectionEnd());
	}

	/**
	 * For editing part ime
	 * @param offset
	 */
	public void setRightInset(int offset)
	{
		select(getSelectionStart(), offset);
	}

	/**
	 * Editing control parts with ime
	 * @param pos
	 */
	public void setCaretValue(int pos)
	{
		getDocument().setCaret(pos);
	}

	/**
	 * Editing control parts with ime
	 * @return
	 */
	public int getCaretValue()
	{
		return (int)getDocument().getCaret();
	}

	/**
	 * Editing control parts with ime, which is boundary information.
	 * @param offset
	 */
	public void setScrollOffset(int offset)
	{
		getDocument().setScroll(offset);
	}

	/**
	 * Changes the flags: a positive value adds its bits, any other value is and-ed in.
	 * <br>-1 instead switches off input methods and opacity, clears bits 0x82 and moves the caret to 0.
	 * @param inserts
	 */
	public void setFlags(int inserts)
 	{
 		if (inserts == -1)
		{
			// Every bit except 0x80 and 0x02.
			int mask = -1 ^ 0x82;
			busyFlag(true);
			ShellMethods.enableInputMethods(this, false);
			setOpaque(false);
			flags   &= mask;
			setCaretValue(0);
		}
 		else if (inserts > 0)
			flags |= inserts;
 		else
 			flags &= inserts;
	}

	/**
	 * Sets the accepted value range for numeric input.
	 * @param low Lower Bound
	 * @param hight Upper bound
	 */
	public void setValueRange(int low, int hight)
	{
		// Packs high into the upper 32 bits and low into the lower 32, e.g. (1, 99) gives
		// 0x63_00000001; the mask stops a negative low from filling the upper half.
		valueRange = ((long) hight << 32) | (low & 0xFFFFFFFFL);
	}

	/**
	 * Parses a number from str, or from the text of this field when str is null.
	 * <br>If usrmode does not fit in a short, its high 16 bits give the end index of the parse.
	 * <br>If its low 16 bits fit in a byte, leading and trailing blanks are skipped.
	 * <br>The low byte limits the decimal digits kept in the value: 0 rejects a decimal point, a negative value keeps all.
	 * @param str the string to parse, or null for the field text
	 * @param usrmode the parse mode
	 * @return the value, POSITIVE_INFINITY for a blank string, or NaN when the text is not a complete number
	 */
	public double parseNumber(String str, int usrmode)
	{
		if(str == null)
			str = getText();
		int start = 0;
		double val = Double.NaN;
		// A mode outside the short range carries the end index in its high 16 bits, e.g. 0x50101
		// parses only up to index 5.
		int final_ = (short)usrmode == usrmode ? str.length() : usrmode >> 16;
		usrmode = (short) usrmode;
		// blanks are skipped only when the mode fits in a byte
		if ((byte) usrmode == usrmode)
		{
			// Characters at or below a space count as blanks.
			for(; start < final_ && str.charAt(start) <= ' '; start++);
			for(; final_ > start && str.charAt(final_ - 1) <= ' '; final_--);
		}
		// Digits after the point beyond this count are read but not kept in the value, e.g. 1
		// keeps "1.25" as 1.2.
		int maxDecimal = (byte) usrmode;
		if(start == final_)
			return Double.POSITIVE_INFINITY;
		double decimal = val;
		int signState = 0;
		int index = -1;
		int exponent = -1;
		int signExp = 0;
		int impact = 0;
		int phase = 0;
		for(double dotCarry = 0.1d; start < final_ && phase == 0;)
		{
			int c = str.charAt(start++);
			switch(c)
			{
			// The following is the plus and minus
			case '-':
			case '－':
				// Falls through so that minus is recorded as -1 and plus as its own positive char.
				c = -1;
			case '+':
			case '＋':
				// A sign after digits, or a second sign, is malformed; a sign at the very end
				// counts as an incomplete entry.
				if(impact != 0 || (exponent < 0 ? signState : signExp) != 0)
					phase = -1;
				else if(start == final_)
					phase = 1;
				else if (exponent < 0)
					signState = c;
				else
					signExp   = c;
				break;

			// The following are the decimal separators
			case ',':
			case '.':
			case '、':
			case '。':
			case '，':
			case '．':
				if(maxDecimal == 0 || index >= 0 || exponent >= 0)
				{
					phase = -1;
					break;
				}
				// A lone trailing separator with no digits yet is incomplete, not malformed.
				if(start == final_ && impact == 0)
					phase = 1;
				else
				{
					if(impact == 0)
					{
						impact = 1;
						decimal = 0;
					}
					index = 0;
				}
				break;
			// exponent marker
			case 'E':
			case 'e':
				if(impact == 0 || exponent >= 0|| (flags&0x1000)!= 0)
					phase = -1;
				else if(start == final_)
					phase = 1;
				else
				{
					impact = 0;
					exponent = 0;
				}
				break;
			// digits
			default:
				// Accepts ASCII and full-width digits; the low four bits of both give the digit
				// value.
				if(c >= '0' && (c <= '9' ||c >= '０') && c <= '９')
				{
					c &= 0x0F;
					if(exponent < 0)
					{
						if(impact == 0)
							decimal = 0;
						if(index < 0)
							decimal = decimal * 10 + c;
						else
						{
							decimal += c * dotCarry;
							dotCarry /= 10;
							index++;
						}
						if(index < 0 || index <= maxDecimal || maxDecimal < 0)
							val = decimal;
					}
					else
					{
						exponent = exponent * 10 + c;
						// Exponents of four or more digits are rejected.
						if(exponent >= 1000)
							phase = -1;
					}
					impact = 1;
				}
				else
					phase = -1;
			} // END switch-statement.
		} // END string while-loop.

		if(phase == 0)
		{
			if (exponent >= 0)
			{
				if(signExp < 0)
					exponent = -exponent;
				if(decimal != 0)
				{
					// Normalizes the mantissa to 1..10 so the exponent bound check below refers to
					// the real magnitude.
					while(decimal >= 10)
					{
						decimal /= 10;
						exponent++;
					}
					while(decimal < 1)
					{
						decimal *= 10;
						exponent--;
					}
					if(exponent > 307 || exponent < -309)
						phase = -1;
					else
						val = decimal * Math.pow(10, exponent);
				}
				else
					val = 0;
			}
			else if(impact == 0)
				val = 0;
		}
		// Phase 1 means an incomplete but valid prefix and clears 0x2000; phase -1 means malformed
		// text and sets it.
		if(phase != 0)
		{
			if(phase > 0)
				flags &= -1 ^ 0x2000;
			else
				flags |= 0x2000;
			return Double.NaN;
		}
		return signState < 0 ? -val : val;
	}

	/**
	 * Pressed control
	 * @param mouseevent
	 */
	public void processMouseMotionEvent(MouseEvent mouseevent)
	{
		if(!EShortcut.isConsumed(this, mouseevent, 0))
			super.processMouseMotionEvent(mouseevent);
	}

	/**
	 * Marked control
	 * @param mouseevent
	 */
	public void processMouseEvent(MouseEvent mouseevent)
	{
		if(!EShortcut.isConsumed(this, mouseevent, 0))
			super.processMouseEvent(mouseevent);
	}

	/**
	 * Focus on the control did.
	 * @param focusevent
	 */
	public void processFocusEvent(FocusEvent focusevent)
	{
		super.processFocusEvent(focusevent);
	}

}
