/*
 * Exposes the text of a form control as a Characters object. Text reads and writes work only when
 * the wrapped object is an EIOButton; otherwise they throw MacroRunException. Caption and count
 * are derived from getText, and the font object is created lazily and cached.
 */
package vba.excel;

import emo.eiobeans.EIOButton;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class EIOCharacters extends OfficeBaseImpl {
	private static final short clsid = 2240;
	private Object obj;
	private EIOFont font;

	public EIOCharacters(Object app, Object parent, Object obj) {
		super(app, parent);
		this.obj = obj;
	}

	public String getCaption() {
		return (String) invoke(this, "getCaptionImpl", null, null);
	}

	public String getCaptionImpl() {
		writeLog("Characters::getCaption");
		return getText();
	}

	public int getCount() {
		// invoke's result is unboxed here, so a null from the call would throw
		// NullPointerException.
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl() {
		writeLog("Characters::getCount");
		return getText().length();
	}

	public EIOFont getFont() {
		return getFontImpl();
	}

	public EIOFont getFontImpl() {
		writeLog("EIOCharacters::getFont");
		// Created once and reused on later calls. The cast means obj must be an EIOButton, and the
		// font is parented to this object's parent, not to this object.
		if (font == null && obj != null) {
			font = new EIOFont((Application) getApplication(), this.getParent(),
					(EIOButton) obj);
		}
		return font;
	}

	public String getPhoneticCharacters() {
		return (String) invoke(this, "getPhoneticCharactersImpl", null, null);
	}

	public String getPhoneticCharactersImpl() {
		writeLog("Characters::getPhoneticCharacters");
		// Not implemented
		return "";
	}

	public void setPhoneticCharacters(String phoneticCharacters) {
		invoke(this, "setPhoneticCharactersImpl", new Class[] { String.class },
				new Object[] { phoneticCharacters });
	}

	public void setPhoneticCharactersImpl(String phoneticCharacters) {
		writeLog("Characters::setPhoneticCharacters(" + phoneticCharacters
				+ ")");
		// Not implemented
	}

	public void setText(String text) {
		writeLog("Characters::setText(" + text + ")");
		if (obj instanceof EIOButton) {
			EIOButton button = (EIOButton) obj;
			button.setText(text);
		} else {
			throw new MacroRunException("对象错误");
		}
	}

	public String getText() {
		writeLog("Characters::getText");
		if (obj instanceof EIOButton) {
			EIOButton button = (EIOButton) obj;
			return button.getText();
		} else {
			throw new MacroRunException("对象错误");
		}
	}

	public Object delete() {
		writeLog("Characters::delete");
		throw new MacroRunException("对象错误");
	}

	/**
	 * Prepends the string: for text "OK", insert("Click ") gives "Click OK". The return value is
	 * the inserted string, not the new text.
	 */
	public Object insert(String string) {
		writeLog("Characters::insert(" + string + ")");
		setText(string + getText());
		return string;
	}

}
