/*
 * Holds the render data of one transition: several Hashtables, int and float arrays, a TableLayout
 * and outline shapes, each reached through a getter/setter pair. Setters store the reference as
 * passed and getters hand the same reference back, so every caller shares one object. release
 * tears all of it down: tables are cleared and then dropped, arrays are dropped, and the layout's
 * entries release their frames before the layout itself is released. The scalar fields width,
 * height, mode and rowCount are left untouched by release.
 */
package app.transition;

import animation.effect.AnimationEffect;

import java.awt.Shape;
import java.util.Hashtable;
import java.util.Vector;

public class RenderCache {
    private int[] indexes;

    private Hashtable fontCache;

    private Hashtable shapeCache;

    private int mode;

    private Hashtable nameMap;

    private Hashtable colorMap;

    private Hashtable pathMap;

    private Hashtable boundsMap;

    private int width;

    private int height;

    private Hashtable sizeMap;

    private int[] order;

    private Hashtable offsetMap;

    private int[][] cells;

    private int[][] tiles;

    private Hashtable kerningMap;

    /**
     * Its entries are cast to AnimationEffect by release, so only such objects may be stored in
     * it.
     */
    private TableLayout layout;

    private Hashtable imageMap;

    private int[][] spans;

    private float[][] weights;

    private int rowCount;

    private Shape[] outlines;



    public Hashtable getKerningMap() {
        return kerningMap;
    }



    public void setKerningMap(Hashtable kerningMap) {
        this.kerningMap = kerningMap;
    }



    public int getHeight() {
        return height;
    }



    public void setHeight(int height) {
        this.height = height;
    }



    public Hashtable getColorMap() {
        return colorMap;
    }



    public void setColorMap(Hashtable colorMap) {
        this.colorMap = colorMap;
    }



    public Hashtable getPathMap() {
        return pathMap;
    }



    public void setPathMap(Hashtable pathMap) {
        this.pathMap = pathMap;
    }



    public Hashtable getBoundsMap() {
        return boundsMap;
    }



    public void setBoundsMap(Hashtable boundsMap) {
        this.boundsMap = boundsMap;
    }



    public int getMode() {
        return mode;
    }



    /**
     * The argument named flipType is stored unchanged as mode; no range is checked.
     */
    public void setMode(int flipType) {
        mode = flipType;
    }



    public int getRowCount() {
        return rowCount;
    }



    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }



    public int getWidth() {
        return width;
    }



    public void setWidth(int width) {
        this.width = width;
    }



    public Hashtable getNameMap() {
        return nameMap;
    }



    public void setNameMap(Hashtable nameMap) {
        this.nameMap = nameMap;
    }



    public int[] getOrder() {
        return order;
    }



    public void setOrder(int[] order) {
        this.order = order;
    }



    public Hashtable getSizeMap() {
        return sizeMap;
    }



    public void setSizeMap(Hashtable sizeMap) {
        this.sizeMap = sizeMap;
    }



    public Hashtable getOffsetMap() {
        return offsetMap;
    }



    public void setOffsetMap(Hashtable offsetMap) {
        this.offsetMap = offsetMap;
    }



    public int[][] getTiles() {
        return tiles;
    }



    public void setTiles(int[][] tiles) {
        this.tiles = tiles;
    }



    public int[] getIndexes() {
        return indexes;
    }



    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }



    /**
     * Returns the fontCache.
     */
    public Hashtable getFontCache() {
        return fontCache;
    }



    /**
     * Sets the fontCache.
     */
    public void setFontCache(Hashtable fontCache) {
        this.fontCache = fontCache;
    }



    /**
     * Returns the shapeCache.
     */
    public Hashtable getShapeCache() {
        return shapeCache;
    }



    /**
     * Sets the shapeCache.
     */
    public void setShapeCache(Hashtable shapeCache) {
        this.shapeCache = shapeCache;
    }



    public TableLayout getLayout() {
        return layout;
    }



    public void setLayout(TableLayout layout) {
        this.layout = layout;
    }



    public Hashtable getImageMap() {
        return imageMap;
    }



    public void setImageMap(Hashtable imageMap) {
        this.imageMap = imageMap;
    }



    public int[][] getCells() {
        return cells;
    }



    public void setCells(int[][] cells) {
        this.cells = cells;
    }



    public float[][] getWeights() {
        return weights;
    }



    public void setWeights(float[][] weights) {
        this.weights = weights;
    }



    public int[][] getSpans() {
        return spans;
    }



    public void setSpans(int[][] spans) {
        this.spans = spans;
    }



    public Shape[] getOutlines() {
        return outlines;
    }



    public void setOutlines(Shape[] outlines) {
        this.outlines = outlines;
    }



    /**
     * Each step checks for null first, so a second call, or a call on a fresh instance, does
     * nothing more. Afterwards every object getter returns null.
     */
    public void release() {
        if (fontCache!=null) {
            // Clearing before dropping empties the table itself, so any other holder of the
            // reference from getFontCache also sees it empty.
            fontCache.clear();

            fontCache=null;
        }

        if (shapeCache!=null) {
            shapeCache.clear();

            shapeCache=null;
        }

        // Arrays are only dropped, not emptied, so a caller still holding one keeps its contents.
        if (indexes!=null) indexes=null;

        if (nameMap!=null) {
            nameMap.clear();

            nameMap=null;
        }

        if (colorMap!=null) {
            colorMap.clear();

            colorMap=null;
        }

        if (pathMap!=null) {
            pathMap.clear();

            pathMap=null;
        }

        if (boundsMap!=null) {
            boundsMap.clear();

            boundsMap=null;
        }

        if (sizeMap!=null) {
            sizeMap.clear();

            sizeMap=null;
        }

        if (offsetMap!=null) {
            offsetMap.clear();

            offsetMap=null;
        }

        if (kerningMap!=null) {
            kerningMap.clear();

            kerningMap=null;
        }

        if (tiles!=null) tiles=null;

        if (order!=null) order=null;

        if (imageMap!=null) {
            imageMap.clear();

            imageMap=null;
        }

        if (spans!=null) spans=null;

        if (cells!=null) cells=null;

        if (weights!=null) weights=null;

        if (outlines!=null) outlines=null;

        if (layout!=null) {
            // Every entry is cast to AnimationEffect. An entry of another type would throw
            // ClassCastException before layout.release runs and before the field is nulled.
            Vector v=layout.getEntries();

            if (v!=null) {
                int size=v.size();

                for (int i=0; i<size; i++) {
                    ((AnimationEffect)v.get(i)).releaseFrames();
                }
            }

            // Each entry's frames are released first, then the layout releases itself, and only
            // then is the field cleared.
            layout.release();

            layout=null;
        }
    }
}
