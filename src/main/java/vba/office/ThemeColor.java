package vba.office;

import core.model.chart.ChangeListener2;
import core.model.chart.ChartModel;
import core.model.chart.Config;

/**
 * ThemeColor.java
 */
public class ThemeColor extends OfficeBaseImpl {

    /**
     * create
     * @param parent The parent object.
     */
    public ThemeColor(Object app, Object parent, ChartModel chartModel, Config config, int themeId, int schemeType) {
        // Chart model, config, theme id and scheme type are all dropped, so every accessor returns
        // fixed values.
        super(app, parent);
    }
    /**
     * Same as the other constructor, except a change listener takes the place of the config.
     */
    public ThemeColor(Object app, Object parent, ChartModel chartModel, ChangeListener2 node, int themeId, int schemeType) {
        super(app, parent);
    }

    /**
     * 返回或设置一个 Long 值，该值表示主题颜色的 RGB 值。只读 Long。
     * @return 主题颜色的十六进制值。
     */
    public int getRGB() {
        return (Integer)invoke(this,"getRGBImpl",null ,null);
    }
    public int getRGBImpl() {
        writeLog("ThemeColor::getRGB");
        // Always 0, and setRGB does not store anything, so a value that is set is never read back.
        return 0;
    }
    /**
     * 返回或设置一个 Long 值，该值表示主题颜色的 RGB 值。只读 Long。
     * @param RGBValues 主题颜色的十六进制值。
     */
    public void setRGB(int RGBValues) {
        invoke(this,"setRGBImpl",new Class[]{int.class},new Object[]{RGBValues});
    }
    public void setRGBImpl(int RGBValues) {
        writeLog("ThemeColor::setRGB(" + RGBValues + ")");
    }

    /**
     * 返回主题颜色在颜色方案中的索引。
      * @return The scheme color index.
     */
    public int getThemeColorSchemeIndex() {
        return (Integer)invoke(this,"getThemeColorSchemeIndexImpl",null ,null);
    }
    public int getThemeColorSchemeIndexImpl() {
        writeLog("ThemeColor::getThemeColorSchemeIndex");
        return 0;
    }

}
