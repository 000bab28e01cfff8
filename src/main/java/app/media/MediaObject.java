package app.media;

import emo.doors.DoorData;
import emo.doors.DoorsUtil;

import app.dalsavia.AppState;
import app.format2.PictureObject;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.io.binary.ContentHelper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * A MediaObject is a kind of picture object holding a media file. Its properties are autoStart, duration,
 * externalPath, filePath, loop, mediaType and startTime.
 */
public class MediaObject extends PictureObject
{

    /** Indicates the file type. */
    public int mediaType;

    /** The flag for indicating whether the media starts automatically or not. */
    public boolean autoStart;

    /** The flag for indicating the media play cycle or not. */
    public boolean loop;

    /** The start time for play. */
    public float startTime;

    /** The duration for play. */
    public int duration;

    /**
     * The absolute file path of media file.
     */
    private String filePath;

    /** Transient, indicate whether the picture content are restored or not */
    public transient boolean initialized;

    /** Transient, backup absolute file path */
    private transient String savedFilePath;

    /**
     * The relational file path of media file.
     */
    private String externalPath;

    /**
     * Transient, indicate the media object have been opened or not
     */
    private transient boolean opened = false;

    /**
     * Gets the default media image to draw in document.
     * 
     * @return the default image
     */
    @Override
    public BufferedImage getDefaultImage() {
        return super.getDefaultImage();
    }

    /**
     * Determines whether the media file should be automatically played or not.
     * 
     * @return true if the media file should be automatically played; otherwise false.
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * Sets whether the media file should be automatically played or not.
     * 
     * @param autoStart true if the media file should be automatically played; otherwise false.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Returns the time in milliseconds when the internal player startes playing.
     * 
     * @return the start time in millisecond
     */
    public float getStartTime()
    {
        return startTime;
    }

    /**
     * Sets the time in milliseconds when the internal player should start playing.
     * 
     * @param startTime the start time in millisecond
     */
    public void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Returns the duration for which the player to work.
     * 
     * @return the duration
     */
    public int getDuration()
    {
        return duration;
    }

    /**
     * Sets the duration for which the player to work.
     * 
     * @param duration the duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the absolute file name of media file.
     * 
     * @return the absolute file name
     */
    public String getFilePath() {
        // A null path is rebuilt from the external path first, then normalized if the pair is not
        // yet resolved; the trimmed result is stored back into the field.
        if (filePath == null) {
            filePath = ContentHelper.resolvePath(externalPath, filePath);
        }
        if (!ContentHelper.isResolved(externalPath, filePath)) {
            filePath = ContentHelper.normalizePath(externalPath, filePath);
        }
        return filePath == null ? null : (filePath = filePath.trim());
    }

    /**
     * Sets the absolute file name of media file.
     * 
     * @param filePath the absolute file name
     */
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * Determines whether the media file should be looped or not.
     * 
     * @return true if the media file should be looped; otherwise false.
     */
    public boolean isLoop() {
        return loop;
    }

    /**
     * Sets whether the media file should be looped or not.
     * 
     * @param loop true if the media file should be looped; otherwise false.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * Returns the type of media file.
     * 
     * @return the type of media file
     */
    public int getMediaType() {
        return mediaType;
    }

    /**
     * Sets the type of media file.
     * 
     * @param mediaType the type of media file
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Determines whether the media file should be embedded or not.
     * 
     * @return true if the media file should be embedded; otherwise false.
     */
    public boolean isEmbedded() {
        // An attribute that is not valid reads as false, so an object without the field is not
        // embedded; locked and hidden follow the same rule.
        int embeded = DoorsUtil.getValue(attributes, 16273);
        if (!DoorsUtil.isValid(embeded)) {
            return false;
        }
        return embeded != 0;
    }

    /**
     * Sets whether the media file should be embedded or not.
     * 
     * @param enabled true if the media file should be embedded; otherwise false.
     */
    public void setEmbedded(boolean enabled) {
        attributes = DoorsUtil.setValue(attributes, 16273, enabled ? 1 : 0, false);
    }

    /**
     * Returns whether this object is locked.
     * 
     * @return true if the object is locked; otherwise false.
     */
    public boolean isLocked()
    {
        int locked = DoorsUtil.getValue(attributes, 16745);
        if (!DoorsUtil.isValid(locked)) {
            return false;
        }
        return locked != 0;
    }

    /**
     * Sets whether this object is locked.
     * 
     * @param enabled true if the object is locked; otherwise false.
     */
    public void setLocked(boolean enabled)
    {
        attributes = DoorsUtil.setValue(attributes, 16745, enabled ? 1 : 0, false);
    }

    /**
     * Returns whether this object is hidden.
     * 
     * @return true if the object is hidden; otherwise false.
     */
    public boolean isHidden()
    {
        int hidden = DoorsUtil.getValue(attributes, 16746);
        if (!DoorsUtil.isValid(hidden)) {
            return false;
        }
        return hidden != 0;
    }

    /**
     * Sets whether this object is hidden.
     * 
     * @param enabled true if the object is hidden; otherwise false.
     */
    public void setHidden(boolean enabled)
    {
        attributes = DoorsUtil.setValue(attributes, 16746, enabled ? 1 : 0, false);
    }

    /**
     * Return the stored x value, 0 if none is set.
     * 
     * @return the x
     */
    public int getCropX()
    {
        // A missing or invalid crop value reads as 0.
        int x = DoorsUtil.getValue(attributes, 16271);
        if (DoorsUtil.isValid(x))
        {
            return x;
        }
        return 0;
    }

    /**
     * Set the stored x value.
     * 
     * @param x the new x
     */
    public void setCropX(int x)
    {
        attributes = DoorsUtil.setValue(attributes, 16271, x, false);
    }

    /**
     * Return the stored y value, 0 if none is set.
     * 
     * @return the y
     */
    public int getCropY()
    {
        int y = DoorsUtil.getValue(attributes, 16272);
        if (DoorsUtil.isValid(y))
        {
            return y;
        }
        return 0;
    }

    /**
     * Set the stored y value.
     * 
     * @param y the new y
     */
    public void setCropY(int y)
    {
        attributes = DoorsUtil.setValue(attributes, 16272, y, false);
    }

    @Override
    public int getContentType() {
        // Media types 1 to 4 map to their content types; any other type gives -1.
        if (mediaType == 2) {
            return 5;
        }
        if (mediaType == 1) {
            return 6;
        }
        if (mediaType == 3) {
            return 33;
        }
        if (mediaType == 4) {
            return 12;
        }
        return -1;
    }

    @Override
    public void clearContent() {
        super.clearContent();
    }

    @Override
    public boolean hasContent() {
        // Calls getFilePath, which may resolve and rewrite the stored path as a side effect.
        return getFilePath() == null || getFilePath().equals("") ? false : true; //$NON-NLS-1$
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public void applyFormat(int indexBits) {
    }

    @Override
    public int getDoorsObjectType() {
        return 1716224;
    }

    @Override
    public int getDefaultIndex() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 1716224;
    }

    /**
     * Update width and height according to the media picture
     */
    public void updateSizeFromImage() {
        BufferedImage image = getDefaultImage();
        if (image != null) {
            setImageWidth(image.getWidth());
            setImageHeight(image.getHeight());
        }
    }

    /**
     * Returns the file name to display
     * 
     * @return the file name
     */
    public String getFileName() {
        if (getSheet() != null) {
            int value = DoorsUtil.getValue(attributes, 32694);
            if (!DoorsUtil.isValid(value)) {
                // Without a valid name index the full stored path is returned rather than a bare
                // name.
                return filePath;
            }
            return (String) getSheet().getEntry(24, value);
        }
        return filePath;
    }

    /**
     * Set the file name to display
     * 
     * @param fileName the file name
     */
    public void setFileName(String fileName) {
        if (getSheet() != null) {
            // Only the part after the last separator is stored, so the display name has no
            // directory.
            if (fileName != null && fileName.length() > 0) {
                int index = fileName.lastIndexOf(File.separatorChar);
                fileName = index != -1 ? fileName.substring(index + 1, fileName.length()) : fileName;
            }
            int value = getSheet().indexOfValue(24, fileName);
            attributes = DoorsUtil.setValue(attributes, 32694, value, false);
        }
    }

    /**
     * Store the image to cache
     * 
     * @param image - the image need to save
     * @param firstStored - passed on to the bitmap store
     */
    protected void storeImage(Image image, boolean firstStored) {
        // A null image is ignored; images that are not BufferedImage are first drawn onto a new
        // ARGB buffer of the same size.
        if (image == null) {
        } else if (!(image instanceof BufferedImage)) {
            BufferedImage bufferedImage =
                    new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            bufferedImage.getGraphics().drawImage(image, 0, 0, null);
            setBitmapSized(bufferedImage, filePath, false, firstStored);
		} else {
			setBitmapSized((BufferedImage) image, filePath, false, firstStored);
		}
    }

    @Override
    public Object clone() {

        MediaObject mediaObject = (MediaObject) super.clone();

        if (getFilePath() != null) {
            mediaObject.filePath = new String(getFilePath());
        }

        return mediaObject;
    }

    @Override
    public void adjustBeforeSave(DoorData document, int sheetId, int stream) {

        super.adjustBeforeSave(document, sheetId, stream);

        // The resolved path is kept so adjustAfterSave can restore it after filePath is cleared
        // for saving.
        savedFilePath = getFilePath();
        externalPath = ContentHelper.prepareForSave(externalPath, filePath, document);

        // whether saved as file
        final boolean saveCopy = AppState.getMode() != 1;
        if (loaded && MediaInserter.getMediaType(filePath) == 1) {
            saveBitmapToFile();
        }
        // The path is cleared when the app mode is 1 or when the helper asks for it, so it is not
        // written into the saved data.
        if (!saveCopy || ContentHelper.needsClear(externalPath, filePath)) {
            filePath = null;
        }
    }

    public String getExternalPath() {
        return externalPath;
    }

    @Override
    public void adjustAfterSave(DoorData document, int sheetId, int stream) {
        super.adjustAfterSave(document, sheetId, stream);
        filePath = savedFilePath;
    }

    @Override
    public void adjustAfterOpen(DoorData document, int sheetId, int stream) {
        super.adjustAfterOpen(document, sheetId, stream);

        externalPath = ContentHelper.restorePath(externalPath, filePath);
        getFilePath();
        // The path is normalized after the external path is restored, so it must follow
        // restorePath.
        filePath = ContentHelper.normalizePath(externalPath, filePath);
        ContentHelper.reloadContent(externalPath, document);

        BufferedImage image = loadBitmapFromFile();
        // A bitmap loaded from file sets the size directly; otherwise the size is taken from the
        // default image.
        if (image != null) {
            storeImage(image, true);
            setImageWidth(image.getWidth());
            setImageHeight(image.getHeight());
        } else {
            updateSizeFromImage();
        }
    }

    @Override
    public byte[] getBytes(DoorData doc, int version) {
        int sheetId = -1;
        int streamId = -1;
        // The save adjustment runs before writing and the matching restore after, so the path
        // fields must be read between them.
        adjustBeforeSave(doc, sheetId, streamId);
        ByteWriter writer = new ByteWriter();
        byte[] bytes = super.getBytes(doc, version);
        if (bytes != null) {
            writer.write(bytes);
        }

        // Each int field is written at the four bytes just reserved; the order autoStart, loop,
        // startTime bits, duration, path, mediaType, externalPath is the stored layout.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.size - 4, autoStart ? 1 : 0);

        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.size - 4, loop ? 1 : 0);

        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.size - 4, Float.floatToIntBits(startTime));

        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.size - 4, duration);

        // The path and the external path are written only when not null, so the record length
        // varies with them.
        if (getFilePath() != null) {
            writer.write(BinaryCodec.encodeString(getFilePath()));
        }

        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.size - 4, mediaType);

        if (externalPath != null) {
            writer.write(BinaryCodec.encodeString(externalPath));
        }

        adjustAfterSave(doc, sheetId, streamId);
        return writer.toByteArray();
    }

    /**
     * Sets whether the media object has been opened.
     * 
     * @param opened true if opened
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * Returns whether the media object has been opened.
     * 
     * @return true if opened
     */
    public boolean isOpened() {
        return opened;
    }
}
