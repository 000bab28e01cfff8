package vba.office;

/**
 * ThemeFontScheme.java
 */
public class ThemeFontScheme extends OfficeBaseImpl {

    /**
     * create
     * @param parent The parent object.
     */
    public ThemeFontScheme(Object app, Object parent) {
        super(app, parent);
    }

    /**
     * 可返回一个 ThemeFonts 集合，该集合包含主要主题字体名称。
     * @return 字体名称。
     */
    public ThemeFonts getMajorFont() {
        // Called directly and not through invoke, unlike save in this same class.
        return getMajorFontImpl();
    }
    public ThemeFonts getMajorFontImpl() {
        writeLog("ThemeFontScheme::getMajorFont");
        // Returns null, so callers reading the major font collection must check for null.
        return null;
    }

    /**
     * 可返回一个 ThemeFonts 集合，它包含所有次要主题字体的名称。
     * @return 字体名称。
     */
    public ThemeFonts getMinorFont() {
        return getMinorFontImpl();
    }
    public ThemeFonts getMinorFontImpl() {
        writeLog("ThemeFontScheme::getMinorFont");
        return null;
    }

    /**
     * 将 .xml 格式的主题字体方案从文件中加载到现有演示文稿中。
     * @param FileName 要打开的文本文件的路径。
     */
    public void load(String FileName) {
        loadImpl(FileName);
    }
    public void loadImpl(String FileName) {
        writeLog("ThemeFontScheme::load(" + FileName + ")");
    }

    /**
     * 将主题字体方案另存为 Office Open XML 格式的文件。
     * @param SaveAs 另存文件的路径。
     */
    public void save(String SaveAs) {
        // Only save goes through invoke; the other methods of this class call their Impl directly.
        invoke(this,"saveImpl",new Class[]{String.class},new Object[]{SaveAs});
    }
    public void saveImpl(String SaveAs) {
        writeLog("ThemeFontScheme::save(" + SaveAs + ")");
    }

}
