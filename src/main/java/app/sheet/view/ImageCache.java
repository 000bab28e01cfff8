/*
 * Holds two images, a first (high quality) and a last (low quality) one, each loaded lazily from a
 * file in a cache directory. prepareDialog loads the requested image once and keeps it in a field.
 * When UIConstants.OS is 1 it reads a .png file with ImageIO; otherwise it uses
 * ImageUtils.loadSerializedImage on a file name with no extension. A file that cannot be read is
 * deleted. isAsync and hasLastImage trigger the load and report whether the image is held. cancel
 * drops both images so the next call reads them again.
 */
package app.sheet.view;

import app.fileio.AsyncLoader;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.UIConstants;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageCache extends AsyncLoader {
    /**
     * Hash codes of two fixed strings. String.hashCode is fixed by the Java spec, so the cache
     * file names stay the same across runs, and a negative hash gives a name starting with a minus
     * sign.
     */
    private final int firstCacheHash;
    private final int lastCacheHash;
    private Object firstImage;
    private Object lastImage;
    private String cacheDirectory;

    public ImageCache(String cacheDir) {
        this.firstCacheHash = "firstCashe".hashCode();
        this.lastCacheHash = "lastCashe".hashCode();
        this.cacheDirectory = cacheDir;
    }

    /** The file name hash of the high quality (first) image. */
    public int getHighQualityValue() {
        return this.firstCacheHash;
    }

    /** The file name hash of the low quality (last) image. */
    public int getLowQualityValue() {
        return this.lastCacheHash;
    }

    protected String getDirectory() {
        return this.cacheDirectory;
    }

    protected String getFirstFileName() {
        return String.valueOf(this.firstCacheHash);
    }

    protected String getLastFileName() {
        return String.valueOf(this.lastCacheHash);
    }

    public File getFirstFile() {
        // When UIConstants.OS is 1, the path is built by plain string joining plus a .png suffix,
        // so cacheDirectory must already end with a separator; otherwise File(parent, child)
        // inserts the separator and no suffix is added.
        if (UIConstants.OS == 1) {
            return new File(this.cacheDirectory + getFirstFileName() + ".png");
        } else {
            return new File(this.cacheDirectory, getFirstFileName());
        }
    }

    public File getLastFile() {
        if (UIConstants.OS == 1) {
            return new File(this.cacheDirectory + getLastFileName() + ".png");
        } else {
            return new File(this.cacheDirectory, getLastFileName());
        }
    }

    @Override
    public boolean isAsync() {
        // Loads through prepareDialog on demand and reports whether the first image is now held;
        // if loading gave nothing, any leftover file is removed so the cache keeps no unusable
        // entry.
        if (this.firstImage == null) {
            prepareDialog(true);
            if (this.firstImage == null) {
                File firstFile = getFirstFile();
                if (firstFile.exists()) {
                    firstFile.delete();
                }
            }
        }
        return this.firstImage != null;
    }

    public boolean hasLastImage() {
        if (this.lastImage == null) {
            prepareDialog(false);
            if (this.lastImage == null) {
                File lastFile = getLastFile();
                if (lastFile.exists()) {
                    lastFile.delete();
                }
            }
        }
        return this.lastImage != null;
    }

    @Override
    public Object prepareDialog(boolean isFirst) {
        // Each image is read at most once while its field is non-null; a file that fails to decode
        // (null result or IOException) is deleted, so the next call finds no file and returns null
        // instead of retrying.
        if (isFirst) {
            if (this.firstImage == null) {
                File firstFile = getFirstFile();
                if (firstFile.exists()) {
                    if (UIConstants.OS == 1) {
                        try {
                            this.firstImage = ImageIO.read(firstFile);
                            if (this.firstImage == null) {
                                firstFile.delete();
                            }
                        } catch (IOException e) {
                            firstFile.delete();
                        }
                    } else {
                        // On other platforms the image comes from ImageUtils.loadSerializedImage
                        // using the directory and the name without extension, matching
                        // getFirstFile's non-.png path.
                        this.firstImage = ImageUtils.loadSerializedImage(this.cacheDirectory, getFirstFileName());
                        if (this.firstImage == null) {
                            firstFile.delete();
                        }
                    }
                }
            }
            return this.firstImage;
        }
        if (this.lastImage == null) {
            File lastFile = getLastFile();
            if (lastFile.exists()) {
                if (UIConstants.OS == 1) {
                    try {
                        this.lastImage = ImageIO.read(lastFile);
                        if (this.lastImage == null) {
                            lastFile.delete();
                        }
                    } catch (IOException e2) {
                        lastFile.delete();
                    }
                } else {
                    this.lastImage = ImageUtils.loadSerializedImage(this.cacheDirectory, getLastFileName());
                    if (this.lastImage == null) {
                        lastFile.delete();
                    }
                }
            }
        }
        return this.lastImage;
    }

    @Override
    public void cancel() {
        if (this.firstImage != null) {
            this.firstImage = null;
        }
        if (this.lastImage != null) {
            this.lastImage = null;
        }
    }
}
