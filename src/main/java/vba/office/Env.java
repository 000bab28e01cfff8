/*
 * Looks up Windows folder locations from environment variables, and the screen DPI from AWT. Each
 * path getter returns null when its variable is undefined.
 */
package vba.office;

import java.awt.Toolkit;

public class Env
{
    private static final short clsid = 10124;
    
    public String getAppDataPath()
    {
        return System.getenv("AppData");
    }
    
    public int getDesktopDpi()
    {
        // Dots per inch from the default toolkit; this throws in a headless environment.
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }
    
    public String getHomePath()
    {
        return System.getenv("USERPROFILE");
    }
    
    public String getProgramDataPath()
    {
        return System.getenv("ProgramData");
    }
    
    public String getProgramFilesPath()
    {
        String arc = System.getenv("PROCESSOR_ARCHITECTURE");
        // An architecture ending in "64", such as "AMD64", selects ProgramFiles; any other value,
        // or a missing one, selects ProgramFiles(x86).
        if (arc != null && arc.endsWith("64"))
            return System.getenv("ProgramFiles");
        else 
            return System.getenv("ProgramFiles(x86)");
    }
    
    public String getRootPath()
    {
        return System.getenv("SystemDrive");
    }
    
    public String getTempPath()
    {
        return System.getenv("temp");
    }
}
