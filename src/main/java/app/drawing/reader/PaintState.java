package app.drawing.reader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared by the writers of one drawing group: the picture store (file headers, queued
 * picture data and the cache that lets repeated images share one entry), the running picture and
 * text ids, the text-chain positions still to patch, and the per-drawing shape counts.
 */
public class PaintState {
    /** File headers of the stored pictures, in picture id order. */
    private final ArrayList blips = new ArrayList();
    /** Picture data queued for output: {record bytes, source, source kind}. */
    private final ArrayList pendingObjects = new ArrayList();
    /** Cached picture entries by source key: {file header, picture id}. */
    private final HashMap entries = new HashMap();
    /** Output positions of shapes whose text id comes from the previous shape of a chain. */
    private final HashMap linkSources = new HashMap();
    /** Output positions of shapes that point at the next shape of a chain. */
    private final HashMap linkTargets = new HashMap();
    private final DrawingClusters clusters = new DrawingClusters();
    private final int textOffset;
    private final int baseOffset;
    private final int placeholderCount;
    private final boolean textBoxes;
    private final boolean directExport;
    private final boolean writeText;
    private int blipCount;
    private int fixedBlipId = -1;
    private int textId;

    /**
     * @param textOffset added to a shape's data pointer to form its text id
     * @param baseOffset first shape id of the drawing group
     * @param placeholderCount number of placeholders of the master being written
     * @param textBoxes whether shape text is written as separate text boxes
     * @param directExport whether embedded objects are written as their own pictures
     * @param writeText whether picture and text properties are written for slides
     */
    public PaintState(int textOffset, int baseOffset, int placeholderCount, boolean textBoxes,
            boolean directExport, boolean writeText) {
        this.textOffset = textOffset;
        this.baseOffset = baseOffset;
        this.placeholderCount = placeholderCount;
        this.textBoxes = textBoxes;
        this.directExport = directExport;
        this.writeText = writeText;
    }

    public ArrayList getBlips() {
        return blips;
    }

    public ArrayList getPendingObjects() {
        return pendingObjects;
    }

    public HashMap getEntries() {
        return entries;
    }

    public Object getCachedEntry(String key) {
        return entries.get(key);
    }

    public void putEntry(String key, Object[] entry) {
        entries.put(key, entry);
    }

    /** Highest picture id handed out so far. */
    public int getBlipCount() {
        return blipCount;
    }

    public void setBlipCount(int blipCount) {
        this.blipCount = blipCount;
    }

    /** Id of the cached picture the current shape reuses, or -1 when it gets a new id. */
    public int getFixedBlipId() {
        return fixedBlipId;
    }

    public void setFixedBlipId(int fixedBlipId) {
        this.fixedBlipId = fixedBlipId;
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getTextOffset() {
        return textOffset;
    }

    public int getBaseOffset() {
        return baseOffset;
    }

    public int getPlaceholderCount() {
        return placeholderCount;
    }

    public boolean hasTextBoxes() {
        return textBoxes;
    }

    public boolean isDirectExport() {
        return directExport;
    }

    public boolean shouldWriteText() {
        return writeText;
    }

    /** Remembers the output position of the shape in column whose text id is patched later. */
    public void addLinkSource(int column, int position) {
        linkSources.put(Integer.valueOf(column), Integer.valueOf(position));
    }

    /** Remembers the output position at which the shape in column is referenced as next link. */
    public void addLinkTarget(int column, String position) {
        linkTargets.put(Integer.valueOf(column), position);
    }

    /** Shape counts of the drawings written so far, one entry per drawing. */
    public DrawingClusters getParagraphTable() {
        return clusters;
    }

    /**
     * Starts the next drawing: the chain positions and the text ids of the previous one are
     * dropped, and no cached picture is pending reuse. Picture ids run on across drawings.
     */
    public void flushState() {
        linkSources.clear();
        linkTargets.clear();
        textId = 0;
        fixedBlipId = -1;
    }
}
