/*
 * Wraps a text-bearing object for macros, either an ICharacters or a TextModel, and sends text
 * reads and writes to it by testing its type. Caption and Count are both derived from getText, so
 * for any other object they throw MacroRunException just as getText does. The Font is built lazily
 * from the wrapped object. setText, getText, delete and insert run directly rather than through
 * invoke.
 */
package vba.excel;

import app.text.model.TextModel;

import app.sheet.selection2.CellFormatter;

import emo.interfaces.ss.ma.ICharacters;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class Characters extends OfficeBaseImpl {
    private static final short clsid = 2023;

    /**
     * Expected to be an ICharacters or a TextModel; any other value, including null, makes the
     * text operations throw MacroRunException.
     */
    private Object obj;
    private Font font;

    public Characters(Object application, Object parent, Object obj) {
        super(application, parent);
        this.obj = obj;
    }

    public ICharacters getMCharacters() {
        return (ICharacters) invoke(this, "getMCharactersImpl", null, null);
    }

    public ICharacters getMCharactersImpl() {
        writeLog("Characters::getMCharacters");
        // Returns null when the wrapped object is a TextModel rather than an ICharacters.
        if (obj instanceof ICharacters) {
            return (ICharacters) obj;
        }
        return null;
    }

    public String getCaption() {
        return (String) invoke(this, "getCaptionImpl", null, null);
    }

    //标题
    public String getCaptionImpl() {
        writeLog("Characters::getCaption");
        return getText();
    }

    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    //字符数
    public int getCountImpl() {
        writeLog("Characters::getCount");
        // Counts the UTF-16 chars of the current text, so "abc" gives 3.
        return getText().length();
    }

    public Font getFont() {
        return (Font) invoke(this, "getFontImpl", null, null);
    }

    //字体
    public Font getFontImpl() {
        writeLog("Characters::getFont");
        // No font is built while obj is null, so null is returned and the next call tries again.
        // The Font is given this object's parent, not this object.
        if (font == null&&obj != null) {
            font = new Font((Application) getApplication(),getParent(), obj);

        }
        return font;
    }

    public String getPhoneticCharacters() {
        return (String) invoke(this, "getPhoneticCharactersImpl", null, null);
    }

    //音标拼音文本
    public String getPhoneticCharactersImpl() {
        writeLog("Characters::getPhoneticCharacters");
        return "";
    }

    public void setPhoneticCharacters(String text) {
        Class[] paramtypes = {String.class};
        Object[] params = {text};
        invoke(this, "setPhoneticCharactersImpl", paramtypes, params);
    }

    //音标拼音文本
    public void setPhoneticCharactersImpl(String text) {
        writeLog("Characters::setPhoneticCharacters("+text+")");
    }

    //文本
    public void setText(String text) {
        writeLog("Characters::setText("+text+")");
        // ICharacters is tested before TextModel, so an object that is both takes the first
        // branch.
        if (obj instanceof ICharacters) {
            ((CellFormatter) obj).setText(text);
        }else if (obj instanceof TextModel) {
            ((TextModel) obj).setText(text);
        }else {
            throw  new  MacroRunException("对象错误");
        }
    }

    public String getText() {
        writeLog("Characters::getText");
        if (obj instanceof ICharacters) {
            return ((ICharacters) obj).getText();
        }else if (obj instanceof TextModel) {
            return ((TextModel) obj).getText();
        }else {
            throw  new  MacroRunException("对象错误");
        }
    }

    public Object delete() {
        writeLog("Characters::delete");
        if (obj instanceof ICharacters) {
            ((CellFormatter) obj).refresh();
            return null;
        }else {
            throw  new  MacroRunException("对象错误");
        }
    }

    public Object insert(String text) {
        writeLog("Characters::insert("+text+")");
        // Replaces the whole text through setText rather than inserting at a position, then
        // returns the argument. For example, insert("x") leaves the text as "x" and returns "x".
        setText(text);
        return text;
    }
}
