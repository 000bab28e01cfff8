package vba.office;

/**
 * The System object of the macro model: facts about the machine the application runs on.
 */
public class SystemInfo extends OfficeBaseImpl {

    public SystemInfo(Object application, Object parent) {
        super(application, parent);
    }

    /**
     * @return the operating system's name and version, such as "Linux 6.1"
     */
    public String getOperatingSystem() {
        writeLog("SystemInfo::getOperatingSystem");
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }
}
