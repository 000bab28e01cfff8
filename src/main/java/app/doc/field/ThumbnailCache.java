/*
 * Keeps slide thumbnails as images in the ImageCache and, unless nativeCache is set, as PNG files
 * in directory, with a text file named cashe recording signature values and image names. Per-page
 * image names live in cachedNames, which is persisted, and sessionNames, which is kept in memory
 * only; both are keyed by a long whose high 32 bits hold a page index. refreshSignature records
 * the view's signature and starts a ThumbnailTask to render the first and last slides, with state
 * bits tracking which of the two exist. remapKeys, switchDocument and refreshKeys rebuild the key
 * tables from the view's positions or document path.
 */
package app.doc.field;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;

import app.fileio.AsyncLoader;
import app.office.color.BitFlags;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.shape.draw.ShapeUtil;
import app.slide.layout.PresentationSlide;

import emo.commonkit.image.ImageSaver;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Of the AsyncLoader overrides, prepareDialog is declared to return Object but yields a
 * BufferedImage or null.
 */
public class ThumbnailCache extends AsyncLoader {

    String directory;
    /**
     * Signature table keyed by Integer: 0 and 1 hold the image names of the first and last slide
     * thumbnails, and 2 to 9 hold values refreshSignature reads from the view. Key 10 is read back
     * by loadCache as cachedNames, so it must not be stored here.
     */
    Hashtable thumbnails;
    /**
     * Both map a Long key, page index in the high 32 bits OR'd with a second value in the low 32,
     * to an image name. cachedNames is written to the cashe file by saveCache; sessionNames is
     * not, and getImage consults it first.
     */
    private Hashtable cachedNames, sessionNames;
    /**
     * Bit 0 set means the first-slide thumbnail exists or is being rendered, bit 1 the same for
     * the last slide; loadCache writes -1 when it finds both, and refreshSignature treats -1 like
     * 3. Volatile because ThumbnailTask sets bits from its own thread.
     */
    public volatile int state;
    /**
     * When true, images are kept through ImageCache and ENativeMethods and no PNG files are
     * written or deleted here; when false, each image is also saved as directory + name + .png.
     */
    boolean nativeCache = UIConstants.OS == 1;
    /**
     * Cleared by remapKeys and set again by switchDocument; while false, the lookups in getImage
     * and findPageKey skip cachedNames, refreshKeys does nothing and cacheImage puts every image
     * in sessionNames.
     */
    private boolean valid;
    /**
     * Guards the name tables in getImage, cacheImage, remapKeys, refreshKeys and switchDocument;
     * refreshSignature synchronizes on this object instead, so the two monitors are separate.
     */
    private Object lock;
    /**
     * Last result of isAsync, returned by hasThumbnail without rechecking storage.
     */
    private boolean thumbnailReady;
    private String documentPath;

    /**
     * The cashe file is read before lock exists, and valid starts true so persisted names are used
     * at once.
     */
    public ThumbnailCache(String directory) {
        this.directory = directory;
        loadCache();
        valid = true;
        lock = new Object();
    }

    public void setDocumentPath(String path) {
        this.documentPath = path;
    }

    /**
     * Parses the cashe file as key:value lines, where key 10 carries cachedNames as a
     * comma-separated run of key,name pairs and every other integer key goes into thumbnails. With
     * no file nothing is set, leaving thumbnails null and state 0.
     */
    private void loadCache() {
        File cache = new File(directory, "cashe");
        if(cache.exists()) {
            thumbnails = new Hashtable();
            try {
                FileReader source = new FileReader(cache);
                BufferedReader reader = new BufferedReader(source);
                String line = null;
                while((line = reader.readLine()) != null) {
                    if(line == null || line.length() == 0) continue;
                    int type = line.indexOf(":");
                    if(type > 0 && type < line.length()) {
                        String rawKey = line.substring(0, type).trim();
                        String rawValue = line.substring(type + 1).trim();
                        if(rawKey.length() == 0 || rawValue.length() == 0) continue;
                        // Integer.valueOf throws on a non-numeric key, and the catch below then
                        // drops the whole signature table instead of skipping the line.
                        if(Integer.valueOf(rawKey).equals(Integer.valueOf(10))) {
                            cachedNames = new Hashtable();
                            String[] values = rawValue.split(",");
                            if(values != null) {
                                int length = values.length;
                                // saveCache leaves a trailing comma, which split drops, so values
                                // alternate key and name; for example 12884901895,abc, yields key
                                // 3<<32|7 mapped to abc.
                                for (int i = 0; i < length; i += 2) {
                                    Long key = Long.parseLong(values[i].trim());
                                    String name = values[i + 1].trim();
                                    cachedNames.put(key, name);
                                }
                            }
                        }
                        else thumbnails.put(Integer.valueOf(rawKey), rawValue);
                    }
                }
                reader.close();
                source.close();
                // Bits are set only for end thumbnails whose stored image can still be found, and
                // finding both collapses state to -1.
                if(isPageCached(0)) state |= 1;
                if(isPageCached(1)) state |= 2;
                if((state & 3) == 3) state = -1;
            } catch (Exception e) {
                // Any read or parse failure discards all signatures; cachedNames keeps whatever
                // pairs were read before the failure.
                thumbnails = null;
                state = 0;
            }
            finally {
                // A file with no signature lines is treated as having no signature table.
                if(thumbnails != null && thumbnails.size() == 0) {
                    thumbnails = null;
                    state = 0;
                }
            }
        }
    }

    /**
     * Reports whether the first-slide thumbnail is available and remembers the answer for
     * hasThumbnail.
     */
    @Override
    public boolean isAsync() {
        return thumbnailReady = isPageCached(0);
    }

    /**
     * Looks up the image name under signature key index and checks it in the native store, or
     * checks for its PNG file otherwise; directory is joined to the name with no separator added.
     * A missing table or key gives false.
     */
    public boolean isPageCached(int index) {
        if(thumbnails != null && thumbnails.containsKey(index)) {
            String _uuid = (String) thumbnails.get(index);
            if(nativeCache) return ENativeMethods.isThumbnailImageCached(_uuid);
            File file = new File(directory + _uuid + ".png");
            return file.exists();
        }
        return false;
    }

    /**
     * Returns the first (true) or last (false) slide thumbnail, from ImageCache with nativeCache
     * or from its PNG file otherwise; thumbnails must be non-null. A PNG that reads is returned at
     * once, and one that fails to read is deleted.
     */
    @Override
    public Object prepareDialog(boolean first) {
        String cacheKey = (String) thumbnails.get(first ? 0 : 1);
        BufferedImage entry = null;
        if(nativeCache) {
            entry = ImageCache.getInstance().fetchImage(cacheKey, false);
        }
        else {
            File source = new File(directory + cacheKey + ".png");
            if(source.exists()) {
                try {
                    return ImageIO.read(source);
                }
                catch (IOException ex) {
                    source.delete();
                }
            }
        }
        // On a miss the matching state bit is cleared so the next refreshSignature renders that
        // page again: -1 becomes 2 when the first is missing and 1 when the last is, and from 3
        // clearing bit 0 gives 2.
        if(entry == null) {
            if(state == -1) state = first ? 2 : 1;
            else state &= ~(1 << (first ? 0 : 1));
        }
        return entry;
    }

    /**
     * Under lock, tries in order the session name for page index, the persisted name while valid,
     * and then, without nativeCache, the PNG file of the last name found, putting a read image
     * back into ImageCache. A session name whose image is gone from ImageCache is dropped. If all
     * fail, the persisted key for index is removed and the cashe file rewritten, so later calls no
     * longer try that name.
     */
    public BufferedImage getImage(int index) {
        BufferedImage result = null;
        synchronized(lock) {
            Long candidate = null;
            String entry = null;
            if(sessionNames != null) {
                candidate = findKey(sessionNames, index);
                if(candidate != null) {
                    entry = (String) sessionNames.get(candidate);
                    result = ImageCache.getInstance().fetchImage(entry, false);
                    if(result == null)
                        sessionNames.remove(candidate);
                }
            }
            if(result == null && valid && cachedNames != null) {
                candidate = findKey(cachedNames, index);
                if(candidate != null) {
                    entry = (String) cachedNames.get(candidate);
                    result = ImageCache.getInstance().fetchImage(entry, false);
                }
            }
            // entry holds the last name found, so a session name whose image left ImageCache is
            // still tried on disk when no persisted name was found.
            if(result == null && entry != null && !nativeCache) {
                File path = new File(directory + entry + ".png");
                if(path.exists()) {
                    try {
                        result = ImageIO.read(path);
                        if(result != null)
                            ImageCache.getInstance().putImageCached(entry, result, false, false, true);
                    }
                    catch (IOException ex) {}
                }
            }
            if(result == null && cachedNames != null) {
                candidate = findKey(cachedNames, index);
                if(candidate != null) {
                    cachedNames.remove(candidate);
                    saveCache();
                }
            }
        }
        return result;
    }

    /**
     * Returns the low 32 bits of the key found for page index, session table first and then the
     * persisted one while valid, or -1 when neither has one. Unlike getImage it takes no lock.
     */
    public int findPageKey(int index) {
        Long value = null;
        if(sessionNames != null)
            value = findKey(sessionNames, index);
        if(value == null && valid && cachedNames != null)
            value = findKey(cachedNames, index);
        if(value != null)
            return (int) value.longValue();
        return -1;
    }

    /**
     * Scans the keys linearly and compares their high 32 bits with index, so key 3<<32|7 matches
     * index 3. When several keys share a page index, whichever the Hashtable enumerates first is
     * returned; a null table gives null.
     */
    private Long findKey(Hashtable table, int index) {
        if(table != null) {
            Enumeration keys = table.keys();
            Long thumbnails = null;
            while (keys.hasMoreElements()) {
                thumbnails = (Long) keys.nextElement();
                int value = (int) (thumbnails.longValue() >> 32);
                if(value == index) return thumbnails;
            }
        }
        return null;
    }

    /**
     * While valid, an unforced image for a key new to cachedNames is persisted: added to
     * ImageCache, recorded, saved as PNG without nativeCache, and the cashe file rewritten.
     * Anything else goes to sessionNames, replacing the ImageCache entry for cacheKey when forced
     * or when the key is new there; an unforced key already in sessionNames is ignored.
     */
    public void cacheImage(int index, int depth, String cacheKey, BufferedImage image, boolean forced) {
        if(cachedNames == null) cachedNames = new Hashtable();
        synchronized(lock) {
            // Page index goes in the high 32 bits and depth in the low: index 3 with depth 7 gives
            // 12884901895.
            long value = Long.valueOf(index) << 32 | depth;
            if(valid && !forced && !cachedNames.containsKey(value)) {
                ImageCache.getInstance().putImageCached(cacheKey, image, false, true, true);
                cachedNames.put(value, cacheKey);
                if(!nativeCache)
                    ImageSaver.saveToFileName(image, directory + cacheKey + ".png");
                saveCache();
            }
            else {
                if(sessionNames == null) sessionNames = new Hashtable();
                if(forced || !sessionNames.containsKey(value)) {
                    ImageCache.getInstance().removeImage(cacheKey);
                    ImageCache.getInstance().putImageCached(cacheKey, image, false, false, true);
                    sessionNames.put(value, cacheKey);
                }
            }
        }
    }

    /**
     * Rebuilds every key from the view and moves all entries into sessionNames: the low 32 bits of
     * a key go to view.findSlotIndex, whose result becomes the new high 32 bits. Values the view
     * no longer finds are dropped. cachedNames is emptied and valid cleared, so these entries
     * reach the cashe file only after switchDocument moves them back.
     */
    public void remapKeys(DocumentModel view) {
        synchronized(lock) {
            Hashtable refreshed = new Hashtable();
            ArrayList<Integer> indices = new ArrayList();
            if(sessionNames != null) {
                Enumeration names = sessionNames.keys();
                while (names.hasMoreElements()) {
                    Long key = (Long) names.nextElement();
                    String entry = (String) sessionNames.get(key);
                    int k = (int) key.longValue();
                    // Each low value is placed once, and session entries are walked first, so they
                    // win over a persisted entry with the same low value.
                    if(indices.contains(k)) continue;
                    int index = view.findSlotIndex(k);
                    if(index == -1) continue;
                    // For example key 3<<32|7 with findSlotIndex(7) returning 5 becomes 5<<32|7.
                    refreshed.put(Long.valueOf(index) << 32 | k, entry);
                    indices.add(k);
                }
            }
            if(cachedNames != null) {
                Enumeration keys = cachedNames.keys();
                while (keys.hasMoreElements()) {
                    Long value = (Long) keys.nextElement();
                    String tag = (String) cachedNames.get(value);
                    int d = (int) value.longValue();
                    if(indices.contains(d)) continue;
                    int index = view.findSlotIndex(d);
                    if(index == -1) continue;
                    refreshed.put(Long.valueOf(index) << 32 | d, tag);
                    indices.add(d);
                }
                cachedNames.clear();
            }
            if(sessionNames != null)
                sessionNames.clear();
            sessionNames = refreshed;
            valid = false;
        }
    }

    /**
     * While valid, renames every persisted entry to a hash of document path, file name, page
     * index, display index and 'n', the display index being view.getDisplayIndex of the key's high
     * 32 bits. When the name changes, the image, from ImageCache or its PNG file, is removed under
     * the old name and stored under the new one; with no image found the entry just takes the new
     * name. The cashe file is then rewritten.
     */
    public void refreshKeys(DocumentModel view) {
        synchronized (lock) {
            if(valid && cachedNames != null) {
                Hashtable refreshed = new Hashtable();
                Enumeration names = cachedNames.keys();
                String url = view.getPresentation().getDocument().getSettings().getPath();
                Hashtable mapping = new Hashtable();
                while (names.hasMoreElements()) {
                    Long key = (Long) names.nextElement();
                    String entry = (String) cachedNames.get(key);
                    int i = (int) ((long) key >> 32);
                    int j = view.getDisplayIndex(i);
                    String m = String.valueOf(ShapeUtil.hashObjects(new Object[]{url, view.getFileInfo().getFileName(), Integer.valueOf(view.getFileInfo().getPageIndex()), Integer.valueOf(j), 'n'}));
                    if(!entry.equals(m)) {
                        BufferedImage image = ImageCache.getInstance().fetchImage(entry, false);
                        if(image == null) {
                            File path = new File(directory + entry + ".png");
                            if(path.exists()) {
                                try {
                                    image = ImageIO.read(path);
                                }
                                catch (IOException ex) {}
                            }
                        }
                        // New images are gathered in mapping and stored only after the loop, so a
                        // new name that equals another entry's old name is not removed again by a
                        // later iteration.
                        if(image != null)
                            mapping.put(m, image);
                        ImageCache.getInstance().removeImage(entry);
                        if(!nativeCache) {
                            File path = new File(directory + entry + ".png");
                            if(path.exists()) path.delete();
                        }
                    }
                    // The new key keeps page index i in the high word and puts display index j in
                    // the low word: i 3 with j 5 gives 3<<32|5.
                    refreshed.put(Long.valueOf(i) << 32 | j, m);
                }
                cachedNames.clear();
                cachedNames = refreshed;
                if(!mapping.isEmpty()) {
                    names = mapping.keys();
                    while (names.hasMoreElements()) {
                        String key = (String) names.nextElement();
                        BufferedImage image = (BufferedImage) mapping.get(key);
                        ImageCache.getInstance().putImageCached(key, image, false, true, false);
                        if(!nativeCache)
                            ImageSaver.saveToFileName(image, this.directory + key + ".png");
                    }
                    mapping.clear();
                    mapping = null;
                }
                saveCache();
            }
        }
    }

    /**
     * Records the view's current signature in thumbnails and, if an end thumbnail is still
     * missing, renders on a new thread. Returns at once for a null or empty view, when both
     * thumbnails exist (state -1 or 3), when the view's load state is non-zero, or when the page
     * bounds are empty. Entries 2 to 8 are overwritten whenever they differ, while 0, 1 and 9 are
     * set only when absent, so the end-thumbnail image names stay fixed once chosen.
     */
    public synchronized void refreshSignature(DocumentModel view) {
        if(view == null || Math.max(view.getSlideCount(), view.getSlideCount()) == 0) return;
        if(state < 0 || (state & 3) == 3) return;
        if(view.getLoadState() != 0) return;
        Rectangle coder2 = view.getViewport().getViewPanel().getPageLayout().getBounds();
        int imageWidth  = coder2.width;
        int imageHeight = coder2.height;
        if(imageWidth <= 0 || imageHeight <= 0) return;
        if(thumbnails == null)
            thumbnails = new Hashtable();
        boolean saved = false;
        String metric = String.valueOf(Math.max(view.getSlideCount(), view.getSlideCount()));
        if(!thumbnails.containsKey(2) || !((String) thumbnails.get(2)).equals(metric)) {
            thumbnails.put(2, metric);
            saved = true;
        }
        String offset = view.getOffsetX() + "," + view.getOffsetY();
        if(!thumbnails.containsKey(3) || !((String) thumbnails.get(3)).equals(offset)) {
            thumbnails.put(3, offset);
            saved = true;
        }
        String next = String.valueOf(view.getRevision());
        if(!thumbnails.containsKey(4) || !((String) thumbnails.get(4)).equals(next)) {
            thumbnails.put(4, next);
            saved = true;
        }
        String index = String.valueOf(view.getViewport().getViewPanel().getViewScale());
        if(!thumbnails.containsKey(5) || !((String) thumbnails.get(5)).equals(index)) {
            thumbnails.put(5, index);
            saved = true;
        }
        String selection = String.valueOf(view.getViewport().getPresenter().getCurrentDocument());
        if(!thumbnails.containsKey(6) || !((String) thumbnails.get(6)).equals(selection)) {
            thumbnails.put(6, selection);
            saved = true;
        }

        String first = view.getSlide(0).getLayout().getMasterStyle().getSignatureKey();
        if(!thumbnails.containsKey(7) || !((String) thumbnails.get(7)).equals(first)) {
            thumbnails.put(7, first);
            saved = true;
        }
        String last = view.getSlide(view.getSlideCount() - 1).getLayout().getMasterStyle().getSignatureKey();
        if(!thumbnails.containsKey(8) || !((String) thumbnails.get(8)).equals(last)) {
            thumbnails.put(8, last);
            saved = true;
        }
        // The first slide's hashCode becomes the name under which ThumbnailTask stores its image;
        // entry 1 does the same for the last slide.
        if(!thumbnails.containsKey(0)) {
            PresentationSlide slide = view.getSlide(0);
            if(slide != null) {
                int hash = slide.hashCode();
                thumbnails.put(0, String.valueOf(hash));
                saved = true;
            }
        }
        if(!thumbnails.containsKey(1)) {
            PresentationSlide slide = view.getSlide(Math.max(view.getSlideCount(), view.getSlideCount()) - 1);
            if(slide != null) {
                int hash = slide.hashCode();
                thumbnails.put(1, String.valueOf(hash));
                saved = true;
            }
        }
        if(!thumbnails.containsKey(9)) {
            thumbnails.put(9, String.valueOf(view.getVersion()));
            saved = true;
        }
        // The file is rewritten only when some entry was added or changed.
        if(saved) saveCache();
        // Checked again because a running ThumbnailTask may have set both bits in the meantime.
        if(state < 0 || state == 3) return;
        // Each call reaching here starts its own thread; the task skips any page whose bit is
        // already set.
        new Thread(new ThumbnailTask(this, view)).start();
    }

    /**
     * Returns the raw string under signature key i, or null when there is no table or no such key.
     */
    public String getSignature(int i) {
        if(thumbnails != null && thumbnails.containsKey(i))
            return (String) thumbnails.get(i);
        return null;
    }

    private void saveCache() {
        File base = new File(directory);
        if(!base.exists())
            base.mkdir();
        try {
            File source = new File(directory, "cashe");
            if(!source.exists())
                source.createNewFile();
            FileWriter writer = new FileWriter(source);
            BufferedWriter buffer = new BufferedWriter(writer);

            Enumeration keys = thumbnails.keys();
            while(keys.hasMoreElements()) {
                int key = (Integer) keys.nextElement();
                String value = (String) thumbnails.get(key);
                buffer.write(key + ":" + value);
                buffer.newLine();
            }

            if(cachedNames != null) {
                Enumeration elements = cachedNames.keys();
                StringBuffer result = new StringBuffer();
                while(elements.hasMoreElements()) {
                    long key = (Long) elements.nextElement();
                    String value = (String) cachedNames.get(key);
                    result.append(key).append(",").append(value).append(",");
                }
                buffer.write("10" + ":" + result.toString());
            }
            buffer.close();
            writer.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Points the cache at the directory derived from the view's document path and carries existing
     * images over under names hashed from that path; a null view or non-zero lock state does
     * nothing. After refreshSignature, persisted entries are renamed while valid, session entries
     * are moved into cachedNames, every carried image is stored under its new name in the new
     * directory, valid is set and the cashe file written there.
     */
    public void switchDocument(DocumentModel view) {
        if(view == null) return;
        if(view.getLockState() == 0) {
            synchronized(lock) {
                String url = view.getPresentation().getDocument().getSettings().getPath();
                String oldDirectory = directory;
                directory = BitFlags.resolveCacheDir(new File(url));
                // reset is true when the path differs from the last one seen; session names are
                // rehashed only then and otherwise kept as they are.
                boolean reset = !url.equals(documentPath);
                this.documentPath = url;
                File file = new File(directory);
                if(!file.exists())
                    file.mkdirs();

                // Zeroing state makes refreshSignature record signatures for the new directory and
                // start rendering both end thumbnails, unless it returns early for this view.
                state = 0; refreshSignature(view);
                Hashtable mapping = new Hashtable();
                if(valid && cachedNames != null) {
                    Hashtable refreshed = new Hashtable();
                    Enumeration names = cachedNames.keys();
                    while(names.hasMoreElements()) {
                        long key = (Long) names.nextElement();
                        // A persisted entry is carried over only when sessionNames exists and
                        // lacks the same key; every other persisted entry is left out of the
                        // rebuilt table.
                        if(sessionNames == null || sessionNames.containsKey(key))
                            continue;
                        String entry = (String) cachedNames.get(key);
                        // (int) key keeps the low 32 bits of the key, which is the value hashed
                        // into the new name.
                        String m = String.valueOf(ShapeUtil.hashObjects(new Object[]{url, view.getFileInfo().getFileName(), Integer.valueOf(view.getFileInfo().getPageIndex()), (int) key, 'n'}));
                        BufferedImage image = ImageCache.getInstance().fetchImage(entry, false);
                        if(image == null) {
                            // The PNG is read from oldDirectory because directory already holds
                            // the new location.
                            File path = new File(oldDirectory + entry + ".png");
                            if(path.exists()) {
                                try {
                                    image = ImageIO.read(path);
                                } catch (IOException ex) {}
                            }
                        }
                        if(image != null) {
                            mapping.put(m, image);
                            ImageCache.getInstance().removeImage(entry);
                        }
                        refreshed.put(key, m);
                    }
                    cachedNames.clear();
                    cachedNames = null;
                    cachedNames = refreshed;
                }
                if(sessionNames != null) {
                    Enumeration names = sessionNames.keys();
                    while(names.hasMoreElements()) {
                        long key = (Long) names.nextElement();
                        String entry = (String) sessionNames.get(key);
                        String m = reset ? String.valueOf(ShapeUtil.hashObjects(new Object[]{url, view.getFileInfo().getFileName(), Integer.valueOf(view.getFileInfo().getPageIndex()), (int) key, 'n'})) : entry;
                        BufferedImage image = ImageCache.getInstance().fetchImage(entry, false);
                        if(image != null) {
                            mapping.put(m, image);
                            ImageCache.getInstance().removeImage(entry);
                        }
                        // After remapKeys has cleared valid and emptied cachedNames, this is where
                        // the remapped entries return to the persisted table under their existing
                        // keys.
                        cachedNames.put(key, m);
                    }
                    sessionNames.clear();
                }
                // Images are stored only after both passes, under their new names and in the new
                // directory.
                if(!mapping.isEmpty()) {
                    Enumeration names = mapping.keys();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        BufferedImage image = (BufferedImage) mapping.get(name);
                        ImageCache.getInstance().putImageCached(name, image, false, true, false);
                        if(!nativeCache)
                            ImageSaver.saveToFileName(image, directory + name + ".png");
                    }
                    mapping.clear();
                    mapping = null;
                }
                valid = true;
                saveCache();
            }
        }
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Forcibly removes from ImageCache every image named by signature entries 0 and 1 and by both
     * name tables, then releases all three tables; PNG files on disk are left in place.
     */
    @Override
    public void cancel() {
        if(thumbnails != null) {
            String value = (String) thumbnails.get(0);
            if(value != null) ImageCache.getInstance().removeImageForced(value, true);
            value = (String) thumbnails.get(1);
            if(value != null) ImageCache.getInstance().removeImageForced(value, true);
            thumbnails.clear();
            thumbnails = null;
        }
        if(sessionNames != null) {
            Enumeration keys = sessionNames.keys();
            while(keys.hasMoreElements()) {
                long key = (Long) keys.nextElement();
                String value = (String) sessionNames.get(key);
                ImageCache.getInstance().removeImageForced(value, true);
            }
            sessionNames.clear();
            sessionNames = null;
        }
        if(cachedNames != null) {
            Enumeration keys = cachedNames.keys();
            while(keys.hasMoreElements()) {
                long key = (Long) keys.nextElement();
                String value = (String) cachedNames.get(key);
                ImageCache.getInstance().removeImageForced(value, true);
            }
            cachedNames.clear();
            cachedNames = null;
        }
        // synchronized on a null reference throws NullPointerException, so the methods that lock
        // must not run after cancel.
        this.lock = null;
    }

    /**
     * Returns what the last isAsync call found, or false if it was never called.
     */
    public boolean hasThumbnail() {
        return thumbnailReady;
    }
}
