package emo.page.taskpane;

import emo.commonkit.image.ImageUtils;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Images of the theme thumbnails of a task pane, read once from their files and kept by file path
 * and size, so that cells showing one file share the image. clear() drops them all when the pane
 * is removed.
 */
public class ThumbnailCache {
    private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();

    /**
     * The image of the file at path, scaled to fit width x height; read from the file on the first
     * request. Null when the file can't be read (the miss is not kept, so a later request tries
     * again).
     */
    public synchronized BufferedImage getImage(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        String key = path + '@' + width + 'x' + height;
        BufferedImage image = images.get(key);
        if (image == null) {
            image = ImageUtils.loadThumbnail(path, width, height);
            if (image != null) {
                images.put(key, image);
            }
        }
        return image;
    }

    /** Flushes and drops every kept image. */
    public synchronized void clear() {
        for (Iterator<BufferedImage> it = images.values().iterator(); it.hasNext();) {
            it.next().flush();
        }
        images.clear();
    }
}
