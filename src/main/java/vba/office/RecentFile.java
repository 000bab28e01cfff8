package vba.office;

import java.io.File;

/**
 * One entry of the recently used files.
 */
public class RecentFile extends OfficeBaseImpl {

    private emo.system.RecentFiles mFiles;

    private String path;

    public RecentFile(Object application, emo.system.RecentFiles files, String path) {
        super(application, application);
        mFiles = files;
        this.path = path;
    }

    /**
     * Takes the file off the list.
     */
    public void delete() {
        writeLog("RecentFile::delete");
        mFiles.removeRecentFile(path);
    }

    /**
     * @return the file's name without its folder
     */
    public String getName() {
        writeLog("RecentFile::getName");
        return new File(path).getName();
    }

    public String getPath() {
        writeLog("RecentFile::getPath");
        return path;
    }
}
