/*
 * Controls an audio CD through native calls, but only when UIConstants.OS is 0; on any other value
 * the methods just update the open flag. The three status flags are static, so every instance
 * shares one drive state. Each native call's nonzero return is read as the drive being active. The
 * values passed to the native player come from the inherited crop x and y attributes.
 */
package app.media;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.Neighborhood;
import emo.system.AppContext2;

import app.shape.draw.ShapeUtil;

/**
 * A CdMediaObject is a media object that plays an audio CD. It is inherited from MediaObject.
 * 
 * @see MediaObject
 */
public final class CdMediaObject extends MediaObject
{
    /** the cd status */
    private static transient boolean cdActive;

    private static transient boolean cdPaused = false;

    private static transient boolean cdClosed = true;

    /**
     * Create a new CdMediaObject;
     */
    public CdMediaObject() {
        this(null);
    }

    /**
     * Create a new CdMediaObject with specified document client.
     * 
     * @param documentClient the document client
     */
    public CdMediaObject(AppContext2 documentClient) {
        // Media type 4 makes the inherited getContentType return 12.
        setMediaType(4);
        setFilePath(null);
        setDocument(documentClient);
        setBitmap(ShapeUtil.getOverlayImage(), false);
    }

    @Override
    public boolean isLoop()
    {
        return false;
    }

    @Override
    public boolean hasContent()
    {
        // Content is judged by the default image, not by the file path the parent checks; the
        // constructor leaves that path null.
        return getDefaultImage() == null ? false : true;
    }

    @Override
    public void clearContent()
    {
        setFilePath(null);
        super.clearContent();
    }

    /**
     * Play CD music.
     */
    public void play()
    {
        if (UIConstants.OS == 0)
        {
            // With no tracks reported, the drive is still marked active, without any native play
            // call.
            if (this.getTrackCount() != 0)
            {
                startPlaying();
            }
            else
            {
                cdActive = true;
            }
            cdClosed = false;
        }
        else
        {
            String device = Neighborhood.getNeighborhood().getCDROM();
            cdClosed = false;

            if (device == null)
            {
                return;
            }
        }
    }

    public int getTrackCount()
    {
        int w = 0;
        if (UIConstants.OS == 0)
        {
            w = ENativeMethods.getTrackNum();
        }
        return w;
    }

    /**
     * Start playing the stored track range.
     */
    private void startPlaying()
    {
        // Passes the stored crop x and y to the native player, each 0 when unset.
        cdActive = ENativeMethods.playCD(this.getCropX(), this.getCropY()) != 0;
    }

    /**
     * Close CD.
     */
    public void close()
    {
        int w = 0;
        if (UIConstants.OS == 0)
        {
            w = ENativeMethods.closeCD();
            cdActive = w != 0;
        }
        // The drive counts as closed on every platform, even when the native close is skipped.
        cdClosed = true;
    }

    /**
     * Pause CD.
     */
    public void pause()
    {
        int w = 0;
        if (UIConstants.OS == 0)
        {
            // The paused flag is set before the native call, so it changes even if pausing fails.
            cdPaused = true;
            w = ENativeMethods.pauseCD();
            cdActive = w != 0;
        }
    }

    /**
     * Resume CD.
     */
    public void resume()
    {
        int w = 0;
        if (UIConstants.OS == 0)
        {
            cdPaused = false;
            w = ENativeMethods.resumeCD();
            cdActive = w != 0;
        }
    }

    public static boolean isCdActive()
    {
        return cdActive;
    }

    @Override
    public int getDoorsObjectType()
    {
        return 1716736;
    }

    @Override
    public int getInternalType()
    {
        return 1716736;
    }

    public boolean isCdPaused()
    {
        return cdPaused;
    }

    public boolean isCdOpen()
    {
        return !cdClosed;
    }

}
