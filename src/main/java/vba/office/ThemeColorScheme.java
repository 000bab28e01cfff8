package vba.office;

/**
 * ThemeColorScheme.java
 */
public class ThemeColorScheme extends OfficeBaseImpl {

    /**
     * The class id.
     */
    private static final short clsid = 10085;

    /**
     * create
     * @param parent The parent object.
     */
    public ThemeColorScheme(Object app, Object parent) {
        // Holds no scheme data of its own; count, colors and custom colors all return fixed
        // values.
        super(app, parent);
    }

    /**
     * 返回主题颜色方案中颜色的数目。
     * @return 颜色的数目。
     */
    public int getCount() {
        return (Integer)invoke(this,"getCountImpl",null ,null);
    }
    public int getCountImpl() {
        writeLog("ThemeColorScheme::getCount");
        // Count is 0 while colors still accepts any index, so callers cannot rely on the count to
        // bound the index.
        return 0;
    }

    /**
     * 设置或返回指定的主题颜色。
     * @param Index 颜色的数目。
     * @return 主题颜色。
     */
    public ThemeColor colors(int Index) {
        return (ThemeColor) invoke(this,"colorsImpl",new Class[]{int.class},new Object[]{Index});
    }
    public ThemeColor colorsImpl(int Index) {
        writeLog("ThemeColorScheme::colors(" + Index + ")");
        // Returns null for every index, out of range or not.
        return null;
    }

    /**
     * 返回颜色方案中的自定义颜色。
     * @param Index 应用程序标识符。
     * @return 颜色值。
     */
    public int getCustomColor(String Index) {
        return (Integer)invoke(this,"getCustomColorImpl",new Class[]{String.class},new Object[]{Index});
    }
    public int getCustomColorImpl(String Index) {
        writeLog("ThemeColorScheme::getCustomColor(" + Index + ")");
        return 0;
    }

    /**
     * 将 .xml 格式的颜色方案从文件中加载到现有演示文稿中。
     * @param FileName 要打开的文本文件的路径。
     */
    public void load(String FileName) {
        invoke(this,"loadImpl",new Class[]{String.class},new Object[]{FileName});
    }
    public void loadImpl(String FileName) {
        // The file is only logged; the path is never opened or checked.
        writeLog("ThemeColorScheme::load(" + FileName + ")");
    }

    /**
     * 将颜色方案另存为 Office Open XML 格式的文件。
     * @param SaveAs 另存文件的路径。
     */
    public void save(String SaveAs) {
        invoke(this,"saveImpl",new Class[]{String.class},new Object[]{SaveAs});
    }
    public void saveImpl(String SaveAs) {
        writeLog("ThemeColorScheme::save(" + SaveAs + ")");
    }

}
