package emo.net;

import java.util.Date;

/**
 * A file or folder of the user's online storage as the file lists show it: its id, the id of its
 * folder, its name, the path shown and the local path, size, time of change, and whether it is a
 * folder, may be downloaded, or roams with the user.
 */
public class SimpleFileinfo {

    public String fileId;
    public String folderId;
    public String fileName;
    public String showPath;
    public String realPath;
    public long size;
    public Date modifiedTime;
    public boolean isFolder;
    public boolean canDownload;
    public boolean isRoaming;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getShowPath() {
        return showPath;
    }

    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        this.isFolder = folder;
    }

    public boolean getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public void setIsRoaming(boolean roaming) {
        this.isRoaming = roaming;
    }
}
