package vba.office;

/**
 * ThemeFont.java
 */
public class ThemeFont extends OfficeBaseImpl {

    /**
     * create
     * @param parent The parent object.
     */
    public ThemeFont(Object app, Object parent) {
        super(app, parent);
    }

    /**
     * 返回或设置主题字体的名称。
     * @return 名称。
     */
    public String getName() {
        // Calls the Impl method directly and not through invoke like most classes here, so no
        // invoke handling applies to it.
        return getNameImpl();
    }
    public String getNameImpl() {
        writeLog("ThemeFont::getName");
        // Returns an empty string, not null, so callers can safely use the result as a string.
        return "";
    }
    /**
     * 设置主题字体的名称。
     * @param fontName 主题字体的名称。
     */
    public void setName(String fontName) {
        setNameImpl(fontName);
    }
    public void setNameImpl(String fontName) {
        writeLog("ThemeFont::setName(" + fontName + ")");
    }
}
