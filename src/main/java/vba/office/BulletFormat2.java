/*
 * Exposes bullet-format properties over OfficeBaseImpl as stubs. Each public accessor delegates to
 * a same-named Impl method, and each Impl method only logs its name and any argument. Getters
 * therefore return 0, or null for getFont, and setters store nothing, so a value that was set is
 * not read back.
 */
package vba.office;

public class BulletFormat2 extends OfficeBaseImpl {
    /**
     * Passes the parent and wrapped object to OfficeBaseImpl unchanged; this class keeps no fields
     * of its own.
     */
    public BulletFormat2(Object parent, Object obj) {
		super(parent, obj);
	}

	/**
	 * Integer.valueOf boxes the int only for it to be unboxed on return, so the result equals
	 * getVisibleImpl's; the other int and float getters follow the same pattern.
	 */
	public int getVisible() {
		return Integer.valueOf(getVisibleImpl());
	}

	public int getVisibleImpl() {
        
        writeLog("BulletFormat2::getVisible");
		return 0;
	}
	public void setVisible(int visible) {
        
        setVisibleImpl(visible);
	}

	public void setVisibleImpl(int visible) {
         
        writeLog("BulletFormat2::setVisible("+visible+")");
	}

	public int getCharacter() {
		return Integer.valueOf(getCharacterImpl());
	}

	public int getCharacterImpl() {
        
        writeLog("BulletFormat2::getCharacter");
		return 0;
	}
	public void setCharacter(int character) {
        
        setCharacterImpl(character);
	}

	public void setCharacterImpl(int character) {
         
        writeLog("BulletFormat2::setCharacter("+character+")");
	}

	public float getRelativeSize() {
		return Float.valueOf(getRelativeSizeImpl());
	}

	public float getRelativeSizeImpl() {
        
        writeLog("BulletFormat2::getRelativeSize");
		return 0;
	}
	public void setRelativeSize(float relativeSize) {
        
        setRelativeSizeImpl(relativeSize);
	}

	public void setRelativeSizeImpl(float relativeSize) {
         
        writeLog("BulletFormat2::setRelativeSize("+relativeSize+")");
	}

	public int getUseTextColor() {
		return Integer.valueOf(getUseTextColorImpl());
	}

	public int getUseTextColorImpl() {
        
        writeLog("BulletFormat2::getUseTextColor");
		return 0;
	}
	public void setUseTextColor(int useTextColor) {
        
        setUseTextColorImpl(useTextColor);
	}

	public void setUseTextColorImpl(int useTextColor) {
         
        writeLog("BulletFormat2::setUseTextColor("+useTextColor+")");
	}

	public int getUseTextFont() {
		return Integer.valueOf(getUseTextFontImpl());
	}

	public int getUseTextFontImpl() {
        
        writeLog("BulletFormat2::getUseTextFont");
		return 0;
	}
	public void setUseTextFont(int useTextFont) {
        
        setUseTextFontImpl(useTextFont);
	}

	public void setUseTextFontImpl(int useTextFont) {
         
        writeLog("BulletFormat2::setUseTextFont("+useTextFont+")");
	}

	public Font2 getFont() {
		return getFontImpl();
	}

	public Font2 getFontImpl() {
        
        writeLog("BulletFormat2::getFont");
		return null;
	}
	public int getType() {
		return Integer.valueOf(getTypeImpl());
	}

	public int getTypeImpl() {
        
        writeLog("BulletFormat2::getType");
		return 0;
	}
	public void setType(int type) {
        
        setTypeImpl(type);
	}

	public void setTypeImpl(int type) {
         
        writeLog("BulletFormat2::setType("+type+")");
	}

	public int getStyle() {
		return Integer.valueOf(getStyleImpl());
	}

	public int getStyleImpl() {
        
        writeLog("BulletFormat2::getStyle");
		return 0;
	}
	public void setStyle(int style) {
        
        setStyleImpl(style);
	}

	public void setStyleImpl(int style) {
         
        writeLog("BulletFormat2::setStyle("+style+")");
	}

	public int getStartValue() {
		return Integer.valueOf(getStartValueImpl());
	}

	public int getStartValueImpl() {
        
        writeLog("BulletFormat2::getStartValue");
		return 0;
	}
	public void setStartValue(int startValue) {
        
        setStartValueImpl(startValue);
	}

	public void setStartValueImpl(int startValue) {
         
        writeLog("BulletFormat2::setStartValue("+startValue+")");
	}

	/**
	 * picture has no getter, and its Impl logs the call under the label setPicture.
	 */
	public void picture(String pictureName) {
        
        pictureImpl(pictureName);
	}

	public void pictureImpl(String pictureName) {
         
        writeLog("BulletFormat2::setPicture("+pictureName+")");
	}

	/**
	 * Read-only: there is no setNumber, and the value here is always 0.
	 */
	public int getNumber() {
		return Integer.valueOf(getNumberImpl());
	}

	public int getNumberImpl() {
        
        writeLog("BulletFormat2::getNumber");
		return 0;
	}
}
