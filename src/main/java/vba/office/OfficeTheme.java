/*
 * Theme object whose two scheme getters route through the base class's invoke by naming an Impl
 * method. Each Impl logs the call and returns null, so callers get no scheme object.
 */
package vba.office;

public class OfficeTheme extends OfficeBaseImpl {

    private static final short clsid = 10046;

    public OfficeTheme(Object app, Object creator) {
        super(app, creator);
    }

    public ThemeColorScheme  getThemeColorScheme() {
        return (ThemeColorScheme)invoke(this,"getThemeColorSchemeImpl",null,null);
    }

   public ThemeColorScheme getThemeColorSchemeImpl(){
        writeLog("OfficeTheme::getThemeColorScheme");
        return null;
   }

    public ThemeFontScheme  getThemeFontScheme() {
         return (ThemeFontScheme)invoke(this,"getThemeFontSchemeImpl",null,null);
    }

    public ThemeFontScheme getThemeFontSchemeImpl(){
        writeLog("OfficeTheme::getThemeFontScheme");
        return null;
    }


}
