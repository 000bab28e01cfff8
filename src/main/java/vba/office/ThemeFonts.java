package vba.office;

/**
 * ThemeFonts.java
 */
public class ThemeFonts extends OfficeBaseImpl {

    /**
     * create
     * @param parent The parent object.
     */
    public ThemeFonts(Object app, Object parent) {
        super(app, parent);
    }

    /**
     * 返回 ThemeFonts 集合 (Font) 的字体数目
     * @return 字体数目
     */
    public int getCount() {
        // The cast is redundant because getCountImpl already returns an int.
        return (Integer)getCountImpl();
    }
    public int getCountImpl() {
        writeLog("ThemeFonts::getCount");
        // Always 0, so a loop from 1 to the count never reaches item.
        return 0;
    }

    /**
     * 返回 ThemeFonts 集合中指定的字体。
     * @param Index 指定的字体。
     * @return 字体。
     */
    public ThemeFont item(int Index) {
        return (ThemeFont)itemImpl(Index);
    }
    public ThemeFont itemImpl(int Index) {
        writeLog("ThemeFonts::item(" + Index + ")");
        return null;
    }

}
