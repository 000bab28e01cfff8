package vba.office;

/**
 * The application's list of recently used files, numbered from 1, most recent first.
 */
public class RecentFiles extends OfficeBaseImpl {

    private emo.system.RecentFiles mFiles;

    public RecentFiles(Object application, emo.system.RecentFiles files) {
        super(application, application);
        mFiles = files;
    }

    public int getCount() {
        writeLog("RecentFiles::getCount");
        return mFiles.getRecentFiles().length;
    }

    /**
     * @param index 1 to getCount()
     * @return the file, or null when index is out of range
     */
    public RecentFile getItem(int index) {
        writeLog("RecentFiles::getItem(" + index + ")");
        String[] paths = mFiles.getRecentFiles();
        if (index < 1 || index > paths.length) {
            return null;
        }
        return new RecentFile(getApplication(), mFiles, paths[index - 1]);
    }
}
