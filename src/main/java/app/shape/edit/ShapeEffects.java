/*
 * Renders image effects for a shape into ImageBuffer rasters: offset shadows painted inside the
 * outline, tinted copies moved by an anchor-based scale-and-shear transform, mirrored reflections
 * faded by a gradient, an inner glow made by fading alpha near edges, and a blurred outer glow. It
 * also keeps three static 50-slot caches of soft-referenced results that all instances share. A
 * caller first primes an instance with beginObject or beginObjectWithPointer and the set*Params
 * methods (or resetParams), because the builders read those fields rather than taking them as
 * arguments. createAnchorTransform and createFlipTransform turn the fields into transforms that
 * the overlay, outline, emboss and reflection builders apply. Each builder records on its result
 * where the raster sits in shape coordinates: clip left/top give the origin, clip right/bottom the
 * content width and height, and clip width/height the padding around it, which later steps use to
 * place and combine images.
 */
package app.shape.edit;

import app.imagecache.ChartSheet;
import app.render.image.filter.AlphaTintComposite;
import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.GaussianFilter;
import app.shape.ShapeObject;
import app.text.run.DrawingDefaults;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.GlyphCacheEntry;
import emo.commonkit.image.ImageUtils;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ErrorLog;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

/**
 * Instances are mutable parameter holders: the set and begin methods overwrite fields in place and
 * nothing checks their ranges, so an instance reused across objects carries over any field a
 * caller does not set again.
 */
public class ShapeEffects {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Anchor codes read by createAnchorTransform and createAlignedOverlay, numbered row by row
     * from 0 to 8; in createAnchorTransform any value outside 0..7 falls to the final else branch
     * and acts as POSITION_BOTTOM_RIGHT.
     */
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_MIDDLE_LEFT = 3;
    public static final int POSITION_MIDDLE_CENTER = 4;
    public static final int POSITION_MIDDLE_RIGHT = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_BOTTOM_CENTER = 7;
    public static final int POSITION_BOTTOM_RIGHT = 8;

    public static final int FILL_SOLID = 0;
    public static final int FILL_GRADIENT = 1;

    /**
     * glowStyle, innerGlowStyle and reflectionType equal to STYLE_INNER (0) switch the matching
     * effect off: createOuterGlow and createInnerGlow return their input, the reflection builders
     * return null, and the overlay and outline paddings leave glowSize out.
     */
    public static final int STYLE_INNER = 0;
    public static final int STYLE_OUTER = 1;

    /**
     * Only MODE_ALTERNATE makes createAnchorTransform return a transform; with any other
     * transformMode it returns null, and the overlay, outline and emboss builders then return null
     * as well.
     */
    public static final int MODE_STANDARD = 0;
    public static final int MODE_ALTERNATE = 1;

    private int transformMode;
    /**
     * One of the POSITION_* codes; resetParams leaves it unchanged.
     */
    private int anchorPoint;
    /**
     * Tint for shadows, overlays, outlines and embossing; a null colour makes createOutlineEffect,
     * updateImageBounds and createEmbossedImage stop early.
     */
    public Color color;
    /**
     * Percentage where 0 is opaque: builders use (100 - transparency) / 100 as an alpha factor, so
     * 25 gives 0.75 and 100 gives 0.
     */
    public int transparency;
    /**
     * Scale factors applied about the anchor point by createAnchorTransform; 1 leaves size
     * unchanged, and createAlignedOverlay uses scaleX - 1 to spread a row of items apart.
     */
    public float scaleX;
    public float scaleY;
    /**
     * Shear terms; createAnchorTransform multiplies shearX by 2.5 in its skewing and direction-0
     * cases and uses both as given in directions 1 to 3.
     */
    public float shearX;
    public float shearY;
    /**
     * Blur radius in pixels; values below 1 make the shadow builders take their hard-edged path,
     * and the value also sizes the padding around overlay, outline and emboss rasters.
     */
    public float blurRadius;
    /**
     * Angle in degrees and length of an offset: createAnchorTransform moves along the angle, while
     * the shadow builders move the shape copy by the same distance in the opposite direction.
     */
    public float angle;
    public float distance;

    /**
     * Outer-glow settings: glowSize is both the margin createOuterGlow adds on every side and the
     * basis of its box-blur radii, and glowTransparency is a 0..100 percentage.
     */
    public int glowStyle;
    public java.awt.Color glowColor;
    public int glowTransparency;
    public float glowSize;

    /**
     * Inner-glow settings: innerGlowSize is the radius in pixels of the faded ring createInnerGlow
     * stamps along edges.
     */
    public int innerGlowStyle;
    public float innerGlowSize;

    /**
     * Reflection settings: reflectionSize is the percentage of the reflection's height or width
     * the fade covers, reflectionOffset the gap between shape and mirror image, and reflectionBlur
     * the blur applied afterwards.
     */
    public int reflectionType;
    public int reflectionTransparency;
    public float reflectionSize;
    public float reflectionOffset;
    public float reflectionBlur;

    /**
     * Static caches shared by all instances, 50 slots each, holding SoftReferences to ImageHolder
     * entries so the garbage collector may drop images under memory pressure; a null slot or a
     * cleared reference counts as free.
     */
    public static SoftReference[] dropShadowCache = new SoftReference[50];
    public static SoftReference[] innerShadowCache = new SoftReference[50];
    public static SoftReference[] outerGlowCache = new SoftReference[50];

    /**
     * Tag stored in each new cache entry's pivotY and required by identity lookups; beginObject
     * sets it to 0 and beginObjectWithPointer to its melCheck argument.
     */
    public int cacheTag;
    /**
     * Side used by the reflection and flip transforms: 0 (and any unknown value) below, 1 left, 2
     * above, 3 right, as traced in createFlipTransform.
     */
    public int direction;
    public int pointerType;

    /**
     * 1 when the object's content is a ChartSheet whose hasContent returns false, otherwise 0;
     * within this class only computeStyleHash reads it.
     */
    public int melinfo;

    /**
     * -1 means no position: beginObject and resetParams store -1, and computeStyleHash adds 1 so
     * that case contributes 0.
     */
    public int pointerX;
    public int pointerY;

    /**
     * Computes a hash code over the effect settings.
     *
     * @return  the hashcode of this instance.
     */
    public int computeStyleHash() {
        // Folds each effect field into a 31-based rolling hash whose int overflow simply wraps;
        // floats are scaled by 13 (innerGlowSize by 31) before truncation, so glowSize 2.0 and
        // 2.05 both give 26 and hash alike. cacheTag is not part of the hash.
        int hashValue = glowStyle;
        hashValue = hashValue * 31 + (glowColor == null ? 0 : glowColor.getRGB());
        hashValue = hashValue * 31 + glowTransparency;
        hashValue = hashValue * 31 + (int) (glowSize * 13);
        hashValue = hashValue * 31 + innerGlowStyle;
        hashValue = hashValue * 31 + (int) (innerGlowSize * 31);
        hashValue = hashValue * 31 + transformMode;
        hashValue = hashValue * 31 + anchorPoint;
        hashValue = hashValue * 31 + (color == null ? 0 : color.getRGB());
        hashValue = hashValue * 31 + transparency;
        hashValue = hashValue * 31 + (int) (scaleX * 13);
        hashValue = hashValue * 31 + (int) (scaleY * 13);
        hashValue = hashValue * 31 + (int) (shearX * 13);
        hashValue = hashValue * 31 + (int) (shearY * 13);
        hashValue = hashValue * 31 + (int) (blurRadius * 13);
        hashValue = hashValue * 31 + (int) (angle * 13);
        hashValue = hashValue * 31 + (int) (distance * 13);
        hashValue = hashValue * 31 + reflectionType;
        hashValue = hashValue * 31 + reflectionTransparency;
        hashValue = hashValue * 31 + (int) (reflectionSize * 13);
        hashValue = hashValue * 31 + (int) (reflectionOffset * 13);
        hashValue = hashValue * 31 + (int) (reflectionBlur * 13);
        hashValue = hashValue * 31 + (direction * 13);
        hashValue = hashValue * 31 + (pointerType * 13);
        hashValue = hashValue * 31 + (melinfo * 13);
        // Adding 1 makes the unset value -1 contribute 0; pointerX 10 contributes 11 * 13 = 143.
        hashValue = hashValue * 31 + ((pointerX + 1) * 13);
        hashValue = hashValue * 31 + ((pointerY + 1) * 13);
        return hashValue;
    }


    /**
     * Looks up a cached image and moves a hit to the front of the cache.
     *
     * @return  the found image.
     */
    private ImageBuffer findCachedImage(Object key, int index, SoftReference[] cache) {
        // A null cache array gives null; otherwise all slots are scanned front to back and the
        // first match wins.
        if (cache == null) {
            return null;
        }

        // A GlyphCacheEntry key can also match a stored GlyphCacheEntry by content through
        // matches, so an equal but distinct key object still hits.
        GlyphCacheEntry entry = null;
        if (key instanceof GlyphCacheEntry) {
            entry = (GlyphCacheEntry) key;
        }

        for (int i = 0, len = cache.length; i < len; i++) {
            SoftReference ref = cache[i];
            if (ref != null) {
                // Cleared soft references yield null and are skipped, not removed.
                ImageHolder item = (ImageHolder) ref.get();
                if (item != null) {
                    // Identity match: the same key object, the same effect type stored in pivotX
                    // and the same cacheTag stored in pivotY.
                    if (item.resource == key && item.pivotX == index && item.pivotY == cacheTag) {
                        if (i != 0) {
                            // Move-to-front: slots 0..i-1 shift down one and the hit goes to slot
                            // 0, so for a hit in slot 3 the entries in slots 0, 1 and 2 move to 1,
                            // 2 and 3. Recently used entries gather at the front and the last
                            // slot, which storeCachedImage drops when the array is full, holds the
                            // least recently used.
                            System.arraycopy(cache, 0, cache, 1, i);
                            cache[0] = ref;
                        }
                        return item.image;
                    } else if (entry != null && item.resource instanceof GlyphCacheEntry && item.pivotX == index
                            && entry.matches((GlyphCacheEntry) item.resource)) {
                        if (i != 0) {
                            System.arraycopy(cache, 0, cache, 1, i);
                            cache[0] = ref;
                        }
                        return item.image;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores or replaces an image in the cache.
     */
    private void storeCachedImage(Object key, ImageBuffer image, int index, SoftReference[] cache) {
        if (cache == null) {
            cache = new SoftReference[50];
        }

        boolean flag = false;
        GlyphCacheEntry entry = null;
        if (key instanceof GlyphCacheEntry) {
            entry = (GlyphCacheEntry) key;
        }

        // First pass updates an existing entry in place. The identity test needs the same key and
        // cacheTag but not the same type, so storing type 2 for a key last stored as type 1
        // overwrites that entry's type and image.
        for (int i = 0; i < cache.length; i++) {
            SoftReference obj = cache[i];
            if (obj != null && obj.get() != null) {
                ImageHolder item = (ImageHolder) obj.get();
                if (item.resource == key && item.pivotY == cacheTag) {
                    // just apply the change
                    item.pivotX = index;
                    item.image = image;
                    flag = true;
                    break;
                } else if (entry != null && item.resource instanceof GlyphCacheEntry && entry.matches((GlyphCacheEntry) item.resource)) {
                    item.pivotX = index;
                    item.image = image;
                    flag = true;
                    break;
                }
            }
        }

        // Second pass: with no entry to update, the first null or cleared slot is taken, so a new
        // entry is not moved to the front.
        if (flag == false) {
            for (int i = 0; i < cache.length; i++) {
                SoftReference obj = cache[i];
                if (obj == null || obj.get() == null) {
                    ImageHolder item = new ImageHolder();
                    // A GlyphCacheEntry key is stored as a clone, making the cached key a separate
                    // object from the caller's; if clone throws, the caller's object itself is
                    // stored.
                    if (key instanceof GlyphCacheEntry) {
                        try {
                            item.resource = ((GlyphCacheEntry) key).clone();
                        } catch (Exception e) {
                            item.resource = key;
                        }
                    } else {
                        item.resource = key;
                    }

                    item.pivotX = index;
                    item.image = image;
                    item.pivotY = cacheTag;
                    cache[i] = new SoftReference(item);
                    flag = true;
                    break;
                }
            }
        }
        // Third case: all 50 slots are live, so every slot shifts down one, the entry in the last
        // slot is dropped without release being called, and the new entry takes slot 0.
        if (flag == false) {
            ImageHolder item = new ImageHolder();
            if (key instanceof GlyphCacheEntry) {
                try {
                    item.resource = ((GlyphCacheEntry) key).clone();
                } catch (Exception e) {
                    item.resource = key;
                }
            } else {
                item.resource = key;
            }
            item.pivotX = index;
            item.pivotY = cacheTag;
            item.image = image;
            SoftReference<ImageHolder> obj = new SoftReference(item);
            System.arraycopy(cache, 0, cache, 1, cache.length - 1);
            cache[0] = obj;
        }
    }

    /**
     * Removes matching entries and calls release on each. index -1 removes every identity match;
     * any other value removes only identity matches whose stored cacheTag (pivotY) equals it.
     * Content-matching GlyphCacheEntry entries are removed whatever their tag.
     */
    private static void releaseCachedEntries(Object key, SoftReference[] cache, int index) {
        if (cache == null) {
            return;
        }
        int num = cache.length;
        GlyphCacheEntry glyphKey = null;
        if (key instanceof GlyphCacheEntry) {
            glyphKey = (GlyphCacheEntry) key;
        }
        for (int j = 0; j < num; j++) {
            if (cache[j] != null) {
                ImageHolder item = (ImageHolder) cache[j].get();
                if (item != null && item.resource == key) {
                    if (index != -1 && index != item.pivotY) {
                        continue;
                    }

                    // Compacts the array: later slots shift left one, the last slot is nulled, and
                    // j steps back so the entry that moved into slot j is checked next; a match in
                    // slot 10 of 50 moves slots 11..49 to 10..48.
                    if (j != num - 1) {
                        System.arraycopy(cache, j + 1, cache, j, (num - j - 1));
                        j--;
                    }
                    item.release();
                    cache[num - 1] = null;
                } else if (item != null && glyphKey != null && item.resource instanceof GlyphCacheEntry && glyphKey.matches((GlyphCacheEntry) item.resource)) {
                    if (j != num - 1) {
                        System.arraycopy(cache, j + 1, cache, j, (num - j - 1));
                        j--;
                    }
                    item.release();
                    cache[num - 1] = null;
                }
            }
        }
    }

    /**
     * Marks as dirty the image of every entry whose key is this exact object, in all three caches,
     * leaving entries in place and unordered; GlyphCacheEntry content matching is not applied
     * here.
     */
    public static void invalidateObject(ISolidObject shapeObject) {
        if (dropShadowCache != null) {
            for (int j = 0, len = dropShadowCache.length; j < len; j++) {
                if (dropShadowCache[j] != null) {
                    ImageHolder item = (ImageHolder) dropShadowCache[j].get();
                    if (item != null && item.resource == shapeObject) {
                        item.image.setDirty(true);
                    }
                }
            }
        }

        if (innerShadowCache != null) {
            for (int j = 0, len = innerShadowCache.length; j < len; j++) {
                if (innerShadowCache[j] != null) {
                    ImageHolder item = (ImageHolder) innerShadowCache[j].get();
                    if (item != null && item.resource == shapeObject) {
                        item.image.setDirty(true);
                    }
                }
            }
        }

        if (outerGlowCache != null) {
            for (int j = 0, len = outerGlowCache.length; j < len; j++) {
                if (outerGlowCache[j] != null) {
                    ImageHolder item = (ImageHolder) outerGlowCache[j].get();
                    if (item != null && item.resource == shapeObject) {
                        item.image.setDirty(true);
                    }
                }
            }
        }
    }

    /**
     * Looks up a cached drop shadow image.
     *
     * @return  the found image.
     */
    public ImageBuffer getDropShadow(Object key, int type) {
        // Matches on key, type and this instance's current cacheTag; a hit moves to slot 0, and a
        // miss or a cleared entry gives null.
        return findCachedImage(key, type, dropShadowCache);
    }

    /**
     * Stores a drop shadow image in the cache.
     */
    public void putDropShadow(Object key, ImageBuffer image, int type) {
        // Replaces the image of an entry with the same key and cacheTag, else fills a free slot,
        // else evicts the last slot; new entries are tagged with the current cacheTag.
        storeCachedImage(key, image, type, dropShadowCache);
    }

    /**
     * Frees the cached drop shadow images of the key.
     */
    public static void releaseDropShadow(Object key) {
        // Static, so it needs no primed instance; -1 removes entries for the key under every tag
        // and calls release on each.
        releaseCachedEntries(key, dropShadowCache, -1);
    }

    /**
     * Removes only entries for the key whose stored cacheTag equals type; content-matching glyph
     * keys are removed regardless.
     */
    public static void releaseDropShadowKind(Object key, int type) {
        releaseCachedEntries(key, dropShadowCache, type);
    }

    /**
     * Looks up a cached inner shadow image.
     *
     * @return  the found image.
     */
    public ImageBuffer getInnerShadow(Object key, int type) {
        // Same matching and move-to-front as getDropShadow, over innerShadowCache.
        return findCachedImage(key, type, innerShadowCache);
    }

    /**
     * Stores an inner shadow image in the cache.
     */
    public void putInnerShadow(Object key, ImageBuffer image, int type) {
        // Same update, free-slot and eviction order as putDropShadow, over innerShadowCache.
        storeCachedImage(key, image, type, innerShadowCache);
    }

    /**
     * Frees the cached inner shadow images of the key.
     */
    public static void releaseInnerShadow(Object key) {
        // Removes the key's inner-shadow entries under every tag.
        releaseCachedEntries(key, innerShadowCache, -1);
    }

    /**
     * Removes the key's inner-shadow entries stored under the tag equal to type.
     */
    public static void releaseInnerShadowKind(Object key, int type) {
        releaseCachedEntries(key, innerShadowCache, type);
    }

    /**
     * Looks up a cached outer glow image.
     *
     * @return  the found image.
     */
    public ImageBuffer getOuterGlow(Object key, int type) {
        // Same matching and move-to-front as getDropShadow, over outerGlowCache.
        return findCachedImage(key, type, outerGlowCache);
    }

    /**
     * Stores an outer glow image in the cache.
     */
    public void putOuterGlow(Object key, ImageBuffer image, int type) {
        // Same update, free-slot and eviction order as putDropShadow, over outerGlowCache.
        storeCachedImage(key, image, type, outerGlowCache);
    }

    /**
     * Frees the cached outer glow images of the key.
     */
    public static void releaseOuterGlow(Object key) {
        // Removes the key's outer-glow entries under every tag.
        releaseCachedEntries(key, outerGlowCache, -1);
    }

    /**
     * Removes the key's outer-glow entries stored under the tag equal to type.
     */
    public static void releaseOuterGlowKind(Object key, int type) {
        releaseCachedEntries(key, outerGlowCache, type);
    }

    /**
     * Prepares this effect for another object.
     */
    public void beginObject(ISolidObject shapeObject, int pointerType) {
        // Resets cacheTag to 0 and the pointer to -1 so lookups and hashes for this object do not
        // depend on a position; shapeObject must be non-null because getDataByPointer is called on
        // it.
        cacheTag = 0;
        pointerX = -1;
        pointerY = -1;
        this.pointerType = pointerType;
        SolidContentInterface cObject = shapeObject.getDataByPointer();
        // The instanceof test already rules out null, so a missing content simply gives melinfo 0.
        melinfo = (cObject != null && cObject instanceof ChartSheet && !cObject.hasContent()) ? 1 : 0;
    }

    /**
     * Prepares this effect for another object at the specified position.
     */
    public void beginObjectWithPointer(ISolidObject shapeObject, int pointerType, int melCheck, int x, int y) {
        // melCheck becomes cacheTag, so every later store and identity lookup through this
        // instance is kept apart by that value; findCachedShape takes the same value as an
        // argument.
        cacheTag = melCheck;
        pointerX = x;
        pointerY = y;
        this.pointerType = pointerType;
        SolidContentInterface cObject = shapeObject.getDataByPointer();
        melinfo = (cObject != null && cObject instanceof ChartSheet && !cObject.hasContent()) ? 1 : 0;
    }

    /**
     * Sets the parameters for shape effects.
     */
    public void setShapeParams(int transformMode, int anchorPoint, Color color, int transparency, float scaleX, float scaleY,
                               float shearX, float shearY, float blurRadius, float angle, float distance) {

        // Values are stored as given, with no range checks and no cache invalidation, so images
        // cached under earlier settings stay until released, dirtied or evicted.
        this.transformMode = transformMode;
        this.anchorPoint = anchorPoint;
        this.color = color;
        this.transparency = transparency;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.shearX = shearX;
        this.shearY = shearY;
        this.blurRadius = blurRadius;
        this.angle = angle;
        this.distance = distance;
    }

    /**
     * Sets the parameters for outer glow.
     */
    public void setGlowParams(int glowStyle, java.awt.Color color, int transparency, float size) {
        this.glowStyle = glowStyle;
        this.glowColor = color;
        this.glowTransparency = transparency;
        this.glowSize = size;
    }

    /**
     * Sets the parameters for inner glow.
     */
    public void setInnerGlowParams(int style, float size) {
        this.innerGlowStyle = style;
        this.innerGlowSize = size;
    }

    /**
     * Sets the parameters for reflection.
     */
    public void setReflectionParams(int type, int transparency, float size, float offset, float blur) {
        this.reflectionType = type;
        this.reflectionTransparency = transparency;
        this.reflectionSize = size;
        this.reflectionOffset = offset;
        this.reflectionBlur = blur;
    }

    /**
     * Sets the direction for shape effects.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Resets the parameters for shape effects.
     */
    public void resetParams() {
        // Restores defaults that switch off outer glow, inner glow and reflection and set
        // transformMode to MODE_STANDARD, so createAnchorTransform returns null afterwards.
        // anchorPoint, pointerType and melinfo keep their values, and transparency 100 makes the
        // soft-shadow alpha factor 0.
        transformMode = MODE_STANDARD;
        color = null;
        transparency = 100;
        scaleX = 1.0f;
        scaleY = 1.0f;
        shearX = 0.0f;
        shearY = 0.0f;
        blurRadius = 0.0f;
        angle = 0.0f;
        distance = 0.0f;
        glowStyle = STYLE_INNER;
        glowColor = null;
        glowTransparency = 100;
        glowSize = 0.0f;
        innerGlowStyle = STYLE_INNER;
        innerGlowSize = 0.0f;
        // Reset with STYLE_INNER, the value every reflection builder treats as off.
        reflectionType = STYLE_INNER;
        reflectionTransparency = 0;
        // 100 makes the reflection fade span the full height or width of the reflection raster.
        reflectionSize = 100;
        reflectionOffset = 0.0f;
        reflectionBlur = 0.0f;
        direction = 0;
        cacheTag = 0;
        pointerX = -1;
        pointerY = -1;
    }

    /**
     * Finds the drop shadow cache for the specified objet.
     */
    public ImageBuffer findCachedShape(ShapeObject shapeObject, int melCheck) {
        // Scans the drop-shadow cache for an entry keyed by this exact object and stored under
        // melCheck, whatever its type; unlike findCachedImage it applies no glyph matching and
        // does not move the hit to the front.
        if (dropShadowCache == null) {
            return null;
        }

        for (int i = 0, len = dropShadowCache.length; i < len; i++) {
            SoftReference ref = dropShadowCache[i];
            if (ref != null) {
                ImageHolder item = (ImageHolder) ref.get();
                if (item != null && item.resource == shapeObject && item.pivotY == melCheck) {
                    return item.image;
                }
            }
        }
        return null;
    }

    /**
     * Applies this effect to an actual image.
     */
    public ImageBuffer applyDropShadow(ShapeObject shapeObject, Shape shape, ImageBuffer image,
                                       double scaleX, double scaleY, boolean applyGradient) {
        // Shapes under 2 pixels wide or tall return the input untouched; otherwise the method
        // draws into the given image and returns that same object.
        Rectangle rect = shape.getBounds();
        if (rect.width < 2 || rect.height < 2) {
            return image;
        }

        boolean flipHorizontal = shapeObject.isHorizontalFlip();
        boolean flipVertical = shapeObject.isVerticalFlip();
        float angleDegrees = angle;
        // Each flip mirrors the angle as 360 - angle, and flipping both ways restores it: angle 45
        // becomes 315 with one flip and stays 45 with two.
        if (flipHorizontal) {
            angleDegrees = 360 - angleDegrees;
        }
        if (flipVertical) {
            angleDegrees = 360 - angleDegrees;
        }

        // both offsets are divided by the horizontal scale
        float shiftX = (float) (distance * Math.cos(((1.0 + angleDegrees / 180.0) * Math.PI)) / scaleX);
        // Adding 180 degrees moves the copy opposite to the angle: distance 10, angle 0 and scaleX
        // 2 give shiftX -5 and shiftY about 0.
        float shiftY = (float) (distance * Math.sin((1.0 + angleDegrees / 180.0) * Math.PI) / scaleX);
        AffineTransform trans = new AffineTransform();
        trans.translate(shiftX, shiftY);
        // The colour ends up only inside the original shape, where this moved copy does not cover
        // it.
        Shape shadowShape = trans.createTransformedShape(shape);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        // At blurRadius 1 or more the colour is built in a padded side raster and blurred; smaller
        // radii take the hard-edged path below.
        if (blurRadius >= 1) {
            // The side raster adds 2 * blurRadius on each side so the blur's spill is kept:
            // blurRadius 5 on a 100 x 50 shape gives 120 x 70. clipLeft/clipTop hold the shape's
            // origin and clipWidth/clipHeight that padding.
            ImageBuffer blurImage = new ImageBuffer((int) (rect.width + blurRadius * 4),
                    (int) (rect.height + blurRadius * 4), BufferedImage.TYPE_INT_ARGB);
            blurImage.setClipLeft(rect.x);
            blurImage.setClipTop(rect.y);
            blurImage.setClipRight(rect.width);
            blurImage.setClipBottom(rect.height);
            blurImage.setClipWidth((int) (blurRadius * 2));
            blurImage.setClipHeight((int) (blurRadius * 2));
            blurImage.setScaleX(image.getScaleX());
            blurImage.setScaleY(image.getScaleY());
            blurImage.setShearX(image.getShearX());
            blurImage.setShearY(image.getShearY());
            Graphics2D g2 = (Graphics2D) blurImage.getGraphics();
            g2.setColor(color);
            // A shape point at rect.x now lands at pixel clipWidth (2 * blurRadius truncated), so
            // raster pixel 0 stands for rect.x minus that padding.
            g2.translate(-blurImage.getClipLeft() + blurImage.getClipWidth(), -blurImage.getClipTop() + blurImage.getClipHeight());
            g2.setComposite(AlphaComposite.SrcOver);
            Rectangle fillRect = shape.getBounds();
            // Fills the bounds grown by blurRadius + 1.5 (truncated) on every side, then clears
            // the moved shape out of that fill, leaving colour everywhere except inside the moved
            // copy.
            fillRect.grow((int) (blurRadius + 1.5f), (int) (blurRadius + 1.5f));
            g2.fill(fillRect);
            g2.setComposite(AlphaComposite.Clear);
            g2.setClip(shadowShape);
            g2.fill(shadowShape);
            g2.dispose();
            // This picks between the Gaussian filter and GaussianBlur.blur, based on OS,
            // applyGradient, shape type and fixed blurRadius bands. Changing these bounds changes
            // which blur is used for a given radius.
            if ((UIConstants.OS == 1 && (applyGradient && shapeObject.getShapeType() != 1 || (blurRadius <= 6.666768 || blurRadius >= 14.506887 && blurRadius <= 19.49364)))
                    || (UIConstants.OS == 0 && blurRadius <= 6.666768)) {
                // For OS 0, blurRadius 5 takes the GaussianFilter path and 10 the GaussianBlur
                // path; for OS 1 without applyGradient, 16 takes GaussianFilter and 10 takes
                // GaussianBlur.
                ImageBuffer tmpImage2 = new ImageBuffer((int) (rect.width + blurRadius * 4),
                        (int) (rect.height + blurRadius * 4), BufferedImage.TYPE_INT_ARGB);
                // GaussianFilter receives blurRadius as a float, while the other path truncates
                // blurRadius + 5.5 to an int, so radius 8 becomes 13 there.
                GaussianFilter convolvefilter = new GaussianFilter((float) blurRadius);
                convolvefilter.filter(blurImage, tmpImage2);
                // A shape point x maps to image pixel x - clipLeft - clipWidth + 6, likewise in y;
                // clipping to the shape keeps the blurred colour inside the original outline.
                g2d.translate(-image.getClipLeft() - image.getClipWidth() + 6, -image.getClipTop() - image.getClipHeight() + 6);
                g2d.setClip(shape);
                // Drawing at blurImage's clipLeft - clipWidth returns the filtered pixels to the
                // shape position they stand for, since tmpImage2 has blurImage's size and layout.
                g2d.drawImage(tmpImage2, blurImage.getClipLeft() - blurImage.getClipWidth(), blurImage.getClipTop() - blurImage.getClipHeight(), null);
            } else {
                ImageBuffer tmpImage2 = GaussianBlur.blur(blurImage, (int) (blurRadius + 5.5));
                g2d.translate(-image.getClipLeft() - image.getClipWidth() + 6, -image.getClipTop() - image.getClipHeight() + 6);
                g2d.setClip(shape);
                g2d.drawImage(tmpImage2, tmpImage2.getClipLeft() - tmpImage2.getClipWidth(), tmpImage2.getClipTop() - tmpImage2.getClipHeight(), null);
            }
        } else {
            // Hard-edged path paints the shape minus the moved copy; for a rectangle with distance
            // 10, angle 0, scaleX 1 and no flip that is the 10-pixel strip along its right side.
            g2d.setComposite(AlphaComposite.SrcOver);
            Area r_area = new Area(shape);
            r_area.subtract(new Area(shadowShape));
            g2d.setColor(color);
            g2d.setComposite(AlphaComposite.SrcOver);
            g2d.translate(-image.getClipLeft() - image.getClipWidth() + 6, -image.getClipTop() - image.getClipHeight() + 6);
            g2d.setClip(shape);
            g2d.fill(r_area);
        }
        g2d.dispose();
        return image;
    }

    /**
     * Like applyDropShadow, except the offset is multiplied by separate x and y scales, flips are
     * not considered, and in the blurred path opacity comes from transparency and SrcAtop limits
     * the shadow to pixels the image already covers.
     */
    public ImageBuffer applySoftShadow(Shape shape, ImageBuffer image,
                                       double distanceScaleX, double distanceScaleY) {
        Rectangle rect = shape.getBounds();
        if (rect.width < 2 || rect.height < 2) {
            return image;
        }

        // distance 10, angle 90 and scales of 1 give shiftX about 0 and shiftY -10, the copy moved
        // up.
        float shiftX = (float) (distance * Math.cos(((1.0 + angle / 180.0) * Math.PI)) * distanceScaleX);
        float shiftY = (float) (distance * Math.sin((1.0 + angle / 180.0) * Math.PI) * distanceScaleY);
        AffineTransform trans = new AffineTransform();
        trans.translate(shiftX, shiftY);
        Shape shadowShape = trans.createTransformedShape(shape);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        if (blurRadius >= 1) {
            ImageBuffer blurImage = new ImageBuffer((int) (rect.width + blurRadius * 4),
                    (int) (rect.height + blurRadius * 4), BufferedImage.TYPE_INT_ARGB);
            blurImage.setClipLeft(rect.x);
            blurImage.setClipTop(rect.y);
            blurImage.setClipRight(rect.width);
            blurImage.setClipBottom(rect.height);
            blurImage.setClipWidth((int) (blurRadius * 2));
            blurImage.setClipHeight((int) (blurRadius * 2));
            blurImage.setScaleX(image.getScaleX());
            blurImage.setScaleY(image.getScaleY());
            blurImage.setShearX(image.getShearX());
            blurImage.setShearY(image.getShearY());
            Graphics2D g2 = (Graphics2D) blurImage.getGraphics();
            g2.setColor(color);

            g2d.setComposite(AlphaComposite.SrcOver.derive((100 - transparency) / 100f));
            // Fills the whole padded raster before translating, rather than the grown bounds
            // applyDropShadow uses; the moved shape is then cleared only where it overlaps the
            // original shape, because of the clip.
            g2.fillRect(0, 0, blurImage.getWidth(), blurImage.getHeight());
            g2.translate(-blurImage.getClipLeft() + blurImage.getClipWidth(), -blurImage.getClipTop() + blurImage.getClipHeight());
            g2.setComposite(AlphaComposite.Clear);
            g2.setClip(shape);
            g2.fill(shadowShape);
            g2.dispose();

            ImageBuffer tmpImage1 = new ImageBuffer((int) (rect.width + blurRadius * 4),
                    (int) (rect.height + blurRadius * 4), BufferedImage.TYPE_INT_ARGB);
            // Two blur passes with the flag true and then false: blurImage filtered into
            // tmpImage1, then tmpImage1 filtered with blurImage as the destination.
            ImageBuffer tmpImage2 = (ImageBuffer) ImageUtils.createGaussianBlurOp((int) blurRadius, true).filter(blurImage, tmpImage1);
            tmpImage2 = (ImageBuffer) ImageUtils.createGaussianBlurOp((int) blurRadius, false).filter(tmpImage2, blurImage);

            // Same mapping as applyDropShadow, but adding 2 instead of 6 on each axis.
            g2d.translate(-image.getClipLeft() - image.getClipWidth() + 2, -image.getClipTop() - image.getClipHeight() + 2);
            // SrcAtop with alpha (100 - transparency) / 100 paints only where the image already
            // has alpha; transparency 25 gives 0.75.
            g2d.setComposite(AlphaComposite.SrcAtop.derive((100 - transparency) / 100f));
            g2d.setClip(shape);
            g2d.drawImage(tmpImage2, tmpImage2.getClipLeft() - tmpImage2.getClipWidth(), tmpImage2.getClipTop() - tmpImage2.getClipHeight(), null);
        } else {
            // Hard-edged path paints the uncovered strip over the image without the transparency
            // factor.
            g2d.setComposite(AlphaComposite.SrcOver);
            Area r_area = new Area(shape);
            r_area.subtract(new Area(shadowShape));
            g2d.setColor(color);
            g2d.setComposite(AlphaComposite.SrcOver);
            g2d.translate(-image.getClipLeft() - image.getClipWidth() + 2, -image.getClipTop() - image.getClipHeight() + 2);
            g2d.setClip(shape);
            g2d.fill(r_area);
        }
        g2d.dispose();
        return image;
    }


    /**
     * Returns a mirror transform that places a reflection beside the shape's integer bounds, moved
     * further out by reflectionOffset, or null for a null shape; vertical true always mirrors
     * below the bottom edge, whatever direction holds.
     */
    public AffineTransform createFlipTransform(Shape shape, boolean vertical) {
        if (shape == null) {
            return null;
        }

        if (vertical) {
            Rectangle rect = shape.getBounds();
            AffineTransform retTransform = new AffineTransform();
            // Maps y to 2 * bottom + reflectionOffset - y: for bounds y 10, height 20 and offset
            // 5, y 30 goes to 35 and y 10 to 55, so the mirror image starts 5 below the bottom
            // edge.
            retTransform.translate(0, rect.getY() + rect.getHeight());
            retTransform.scale(1, -1);
            retTransform.translate(0, -rect.getY() - rect.getHeight() - reflectionOffset);
            return retTransform;
        } else {
            AffineTransform retTransform;
            switch (direction) {
                // Direction 0 and any unknown value mirror below the bottom edge, exactly as the
                // vertical case does.
                case 0:
                default:
                    Rectangle rect = shape.getBounds();
                    retTransform = new AffineTransform();
                    retTransform.translate(0, rect.getY() + rect.getHeight());
                    retTransform.scale(1, -1);
                    retTransform.translate(0, -rect.getY() - rect.getHeight() - reflectionOffset);
                    break;
                case 1:
                    rect = shape.getBounds();
                    retTransform = new AffineTransform();
                    // Maps x to 2 * left - reflectionOffset - x: with left 10 and offset 5, x 10
                    // goes to 5 and x 30 to -15, a mirror to the left.
                    retTransform.translate(rect.getX(), 0);
                    retTransform.scale(-1, 1);
                    retTransform.translate(-rect.getX() + reflectionOffset, 0);
                    break;
                case 2:
                    rect = shape.getBounds();
                    retTransform = new AffineTransform();
                    // Maps y to 2 * top - reflectionOffset - y, a mirror above the top edge pushed
                    // up by the offset.
                    retTransform.translate(0, rect.getY());
                    retTransform.scale(1, -1);
                    retTransform.translate(0, -rect.getY() - reflectionOffset);
                    break;
                case 3:
                    rect = shape.getBounds();
                    retTransform = new AffineTransform();
                    // Maps x to 2 * right + reflectionOffset - x, a mirror past the right edge
                    // pushed out by the offset.
                    retTransform.translate(rect.getX() + rect.getWidth(), 0);
                    retTransform.scale(-1, 1);
                    retTransform.translate(-rect.getX() - rect.getWidth() - reflectionOffset, 0);
                    break;
            }
            return retTransform;
        }
    }

    /**
     * Builds a scale-and-shear transform about the anchor chosen by anchorPoint plus a move of
     * distance along angle; null for a null shape or when transformMode is not MODE_ALTERNATE.
     * skewing true always uses the direction-0 form, whatever direction holds.
     */
    public AffineTransform createAnchorTransform(Shape shape, boolean skewing) {
        if (shape == null) {
            return null;
        }

        AffineTransform resultTransform = null;
        Rectangle rect = shape.getBounds();
        int left = rect.x;
        int right = rect.x + rect.width;
        int top = rect.y;
        int bottom = rect.y + rect.height;
        if (transformMode == MODE_ALTERNATE) {
            if (skewing) {
                // Offset of distance along angle in degrees: distance 10 at angle 90 gives about
                // (0, 10).
                float translateX = (float) (distance * Math.cos(angle / 180.0 * Math.PI));
                float translateY = (float) (distance * Math.sin(angle / 180.0 * Math.PI));
                int anchorX;
                int anchorY;
                // Anchor taken from the integer bounds; centres use integer division, so left 0
                // and right 5 give 2.
                if (anchorPoint == POSITION_TOP_LEFT) {
                    anchorX = left;
                    anchorY = top;
                } else if (anchorPoint == POSITION_TOP_CENTER) {
                    anchorX = (right + left) / 2;
                    anchorY = top;
                } else if (anchorPoint == POSITION_TOP_RIGHT) {
                    anchorX = right;
                    anchorY = top;
                } else if (anchorPoint == POSITION_MIDDLE_LEFT) {
                    anchorX = left;
                    anchorY = (top + bottom) / 2;
                } else if (anchorPoint == POSITION_MIDDLE_CENTER) {
                    anchorX = (left + right) / 2;
                    anchorY = (top + bottom) / 2;
                } else if (anchorPoint == POSITION_MIDDLE_RIGHT) {
                    anchorX = right;
                    anchorY = (top + bottom) / 2;
                } else if (anchorPoint == POSITION_BOTTOM_LEFT) {
                    anchorX = left;
                    anchorY = bottom;
                } else if (anchorPoint == POSITION_BOTTOM_CENTER) {
                    anchorX = (left + right) / 2;
                    anchorY = bottom;
                } else {
                    anchorX = right;
                    anchorY = bottom;
                }
                // Horizontal shear is scaled by 2.5 here and in direction 0, but not in directions
                // 1 to 3.
                float mooveX = shearX * 2.5f;
                float mooveY = shearY;
                AffineTransform shapeTrans = null;
                // AffineTransform takes (m00, m10, m01, m11, m02, m12); the translation is chosen
                // so the anchor maps to itself plus the offset. With anchor (0, 100), scaleY 0.5,
                // no shear and distance 0, (0, 100) stays put and (0, 0) goes to (0, 50).
                shapeTrans = new AffineTransform(scaleX, mooveY, mooveX, scaleY,
                        anchorX * (1f - scaleX) - anchorY * mooveX + translateX,
                        anchorY * (1f - scaleY) - anchorX * mooveY + translateY);

                resultTransform = shapeTrans;

            } else {
                // Without skewing, each direction remaps the anchor codes and turns the offset
                // angle, so the same settings act from the chosen side.
                switch (direction) {
                    case 0:
                    default:
                        float translateX = (float) (distance * Math.cos(angle / 180.0 * Math.PI));
                        float translateY = (float) (distance * Math.sin(angle / 180.0 * Math.PI));
                        int anchorX;
                        int anchorY;
                        if (anchorPoint == POSITION_TOP_LEFT) {
                            anchorX = left;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_TOP_CENTER) {
                            anchorX = (right + left) / 2;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_TOP_RIGHT) {
                            anchorX = right;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_MIDDLE_LEFT) {
                            anchorX = left;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_RIGHT) {
                            anchorX = right;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_BOTTOM_LEFT) {
                            anchorX = left;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_BOTTOM_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = bottom;
                        } else {
                            anchorX = right;
                            anchorY = bottom;
                        }

                        float mooveX = shearX * 2.5f;
                        float mooveY = shearY;
                        AffineTransform shapeTrans = new AffineTransform(scaleX, mooveY, mooveX, scaleY,
                                anchorX * (1f - scaleX) - anchorY * mooveX + translateX,
                                anchorY * (1f - scaleY) - anchorX * mooveY + translateY);
                        resultTransform = shapeTrans;
                        break;
                    case 2:
                        // Direction 2 turns the offset by 180 degrees and swaps each anchor for
                        // the opposite one, so POSITION_TOP_LEFT uses the bottom-right corner.
                        translateX = (float) (distance * Math.cos((180 + angle) / 180.0 * Math.PI));
                        translateY = (float) (distance * Math.sin((180 + angle) / 180.0 * Math.PI));
                        if (anchorPoint == POSITION_TOP_LEFT) {
                            anchorX = right;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_TOP_CENTER) {
                            anchorX = (right + left) / 2;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_TOP_RIGHT) {
                            anchorX = left;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_MIDDLE_LEFT) {
                            anchorX = right;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_RIGHT) {
                            anchorX = left;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_BOTTOM_LEFT) {
                            anchorX = right;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_BOTTOM_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = top;
                        } else {
                            anchorX = left;
                            anchorY = top;
                        }

                        mooveX = shearX;
                        mooveY = shearY;
                        shapeTrans = new AffineTransform(scaleX, mooveY, mooveX, scaleY,
                                anchorX * (1f - scaleX) - anchorY * mooveX + translateX,
                                anchorY * (1f - scaleY) - anchorX * mooveY + translateY);
                        resultTransform = shapeTrans;
                        break;
                    case 3:
                        // Direction 3 turns the offset by -90 degrees and rotates the anchor grid
                        // a quarter turn, so POSITION_TOP_LEFT uses (left, bottom) and
                        // POSITION_TOP_RIGHT uses (left, top).
                        translateX = (float) (distance * Math.cos((angle - 90) / 180.0 * Math.PI));
                        translateY = (float) (distance * Math.sin((angle - 90) / 180.0 * Math.PI));
                        if (anchorPoint == POSITION_TOP_LEFT) {
                            anchorX = left;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_TOP_CENTER) {
                            anchorX = left;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_TOP_RIGHT) {
                            anchorX = left;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_MIDDLE_LEFT) {
                            anchorX = (left + right) / 2;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_MIDDLE_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_RIGHT) {
                            anchorX = (left + right) / 2;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_BOTTOM_LEFT) {
                            anchorX = right;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_BOTTOM_CENTER) {
                            anchorX = right;
                            anchorY = (top + bottom) / 2;
                        } else {
                            anchorX = right;
                            anchorY = top;
                        }

                        mooveX = shearY;
                        mooveY = shearX;
                        // Scales and shears trade axes and the vertical shear is negated: x' =
                        // scaleY * x + shearY * y + m02 and y' = -shearX * x + scaleX * y + m12,
                        // whose translations still keep the anchor fixed apart from the offset.
                        shapeTrans = new AffineTransform(scaleY, -mooveY, mooveX, scaleX,
                                anchorX * (1f - scaleY) - anchorY * mooveX + translateX,
                                anchorY * (1f - scaleX) + anchorX * mooveY + translateY);
                        resultTransform = shapeTrans;
                        break;
                    case 1:
                        // Direction 1 turns the offset by +90 degrees and rotates the anchors the
                        // other way, so POSITION_TOP_LEFT uses (right, top).
                        translateX = (float) (distance * Math.cos((90 + angle) / 180.0 * Math.PI));
                        translateY = (float) (distance * Math.sin((90 + angle) / 180.0 * Math.PI));
                        if (anchorPoint == POSITION_TOP_LEFT) {
                            anchorX = right;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_TOP_CENTER) {
                            anchorX = right;
                            anchorY = (bottom + top) / 2;
                        } else if (anchorPoint == POSITION_TOP_RIGHT) {
                            anchorX = right;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_MIDDLE_LEFT) {
                            anchorX = (left + right) / 2;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_MIDDLE_CENTER) {
                            anchorX = (left + right) / 2;
                            anchorY = (top + bottom) / 2;
                        } else if (anchorPoint == POSITION_MIDDLE_RIGHT) {
                            anchorX = (left + right) / 2;
                            anchorY = bottom;
                        } else if (anchorPoint == POSITION_BOTTOM_LEFT) {
                            anchorX = left;
                            anchorY = top;
                        } else if (anchorPoint == POSITION_BOTTOM_CENTER) {
                            anchorX = left;
                            anchorY = (top + bottom) / 2;
                        } else {
                            anchorX = left;
                            anchorY = bottom;
                        }

                        mooveX = shearY;
                        mooveY = shearX;
                        shapeTrans = new AffineTransform(scaleY, -mooveY, mooveX, scaleX,
                                anchorX * (1f - scaleY) - anchorY * mooveX + translateX,
                                anchorY * (1f - scaleX) + anchorX * mooveY + translateY);
                        resultTransform = shapeTrans;
                        break;
                }
            }
        }
        return resultTransform;
    }


    /**
     * Copies the image through the anchor transform into a padded raster, recolours every pixel
     * with color while keeping its alpha, and blurs by half of blurRadius; null for null input or
     * when no anchor transform exists.
     */
    public ImageBuffer createColorOverlay(Shape shape, ImageBuffer image) {
        if (shape == null || image == null) {
            return null;
        }

        Shape transformedShape = null;
        AffineTransform anchorTrans = createAnchorTransform(shape, false);
        if (anchorTrans == null) {
            return null;
        }

        // Destination bounds are those of the transformed integer bounds rectangle, so scale or
        // shear can widen them.
        transformedShape = anchorTrans.createTransformedShape(shape.getBounds());
        Rectangle bounds = (transformedShape instanceof Rectangle) ? (Rectangle) transformedShape
                : transformedShape.getBounds();
        // Padding: kernelSize is glowSize / 2 when glowStyle is not STYLE_INNER plus blurRadius /
        // 2, then times 2 (1.5 above 50), rounded, at least 1. glowSize 10 with blurRadius 8 gives
        // kernel 9 and padding 18; a kernel of 60 gives 90.
        float glowSizeX = 0;
        if (glowStyle != STYLE_INNER) {
            glowSizeX = glowSize / 2;
        }
        float halfBlur = blurRadius / 2;
        float kernelSize = glowSizeX + halfBlur;
        float ratio = (kernelSize > 50) ? 1.5f : 2;
        int padX = (int) (kernelSize * ratio + 0.5);
        if (padX == 0) {
            padX = 1;
        }
        int padY = (int) (kernelSize * ratio + 0.5);
        if (padY == 0) {
            padY = 1;
        }
        ImageBuffer tempImage = new ImageBuffer(bounds.width + padX * 2, bounds.height + padY * 2,
                BufferedImage.TYPE_INT_ARGB);
        // clipLeft/clipTop record where the transformed bounds sit in shape coordinates and
        // clipWidth/clipHeight the padding around them.
        tempImage.setClipLeft(bounds.x);
        tempImage.setClipTop(bounds.y);
        tempImage.setClipRight(bounds.width);
        tempImage.setClipBottom(bounds.height);
        tempImage.setClipWidth((int) padX);
        tempImage.setClipHeight((int) padY);
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());
        AffineTransform tx = new AffineTransform();
        // concatenate applies this shift first, turning source pixels into shape coordinates
        // (pixel 0 becomes clipLeft - clipWidth) before the anchor transform acts.
        tx.translate(image.getClipLeft() - image.getClipWidth(), image.getClipTop() - image.getClipHeight());
        anchorTrans.concatenate(tx);
        tx.setToIdentity();
        // preConcatenate applies this shift last, moving bounds.x to pixel padX of tempImage so
        // the padding surrounds the copy.
        tx.translate(-(bounds.getX() - padX), -(bounds.getY() - padY));
        anchorTrans.preConcatenate(tx);
        try {
            // A determinant of zero means a singular transform, for example scaleX 0 with no
            // shear, which AffineTransformOp rejects; tempImage then stays transparent.
            if (!(Math.abs(anchorTrans.getDeterminant()) <= Double.MIN_VALUE)) {
                AffineTransformOp op = new AffineTransformOp(anchorTrans, AffineTransformOp.TYPE_BICUBIC);
                tempImage = (ImageBuffer) op.filter(image, tempImage);
            }
        } catch (Exception e) {
            // Filter errors are logged and the method carries on with whatever tempImage holds.
            ErrorLog.log(e);
        }

        Graphics2D g2d = (Graphics2D) tempImage.getGraphics();
        g2d.setColor(color);
        // SrcIn paints colour at each pixel's existing alpha times the extra factor: transparency
        // 40 keeps 60 percent of that alpha, transparency 0 keeps all of it.
        if (transparency != 0) {
            g2d.setComposite(AlphaComposite.SrcIn.derive((100 - transparency) / 100f));
        } else {
            g2d.setComposite(AlphaComposite.SrcIn);
        }
        g2d.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        g2d.dispose();

        // DstIn multiplies every pixel's alpha by the alpha of DrawingDefaults.highlightFill; that
        // colour's RGB is ignored.
        if (image.hasAlpha()) {
            Graphics2D g2d_overlay = (Graphics2D) tempImage.getGraphics();
            g2d_overlay.setColor(DrawingDefaults.highlightFill);
            g2d_overlay.setComposite(AlphaComposite.DstIn);
            g2d_overlay.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
            g2d_overlay.dispose();
        }

        // Blur radius is half of blurRadius rounded, so 5 gives 3, and blurRadius under 2 skips
        // blurring; the passes run tempImage into tempImage2 and back into tempImage.
        if (halfBlur >= 1) {
            int radius = (int) (halfBlur + 0.5);
            ImageBuffer tempImage2 = new ImageBuffer(bounds.width + padX * 2, bounds.height + padY * 2,
                    BufferedImage.TYPE_INT_ARGB);
            ImageUtils.createGaussianBlurOp(radius, true).filter(tempImage, tempImage2);
            ImageUtils.createGaussianBlurOp(radius, false).filter(tempImage2, tempImage);
        }
        return tempImage;
    }

    /**
     * Variant of createColorOverlay for item index of count items spaced step apart: it shifts the
     * recorded clipLeft so scaled items spread out from the anchor side, and renders the image the
     * same way.
     */
    public ImageBuffer createAlignedOverlay(Shape shape, ImageBuffer image, int index, int count, int step) {
        if (shape == null || image == null) {
            return null;
        }

        Shape transformedShape = null;
        AffineTransform anchorTrans = createAnchorTransform(shape, false);
        if (anchorTrans == null) {
            return null;
        }

        transformedShape = anchorTrans.createTransformedShape(shape.getBounds());
        Rectangle bounds = (transformedShape instanceof Rectangle) ? (Rectangle) transformedShape
                : transformedShape.getBounds();
        float glowSizeX = 0;
        if (glowStyle != STYLE_INNER) {
            glowSizeX = glowSize / 2;
        }
        float halfBlur = blurRadius / 2;
        float kernelSize = glowSizeX + halfBlur;
        float ratio = (kernelSize > 50) ? 1.5f : 2;
        int padX = (int) (kernelSize * ratio + 0.5);
        if (padX == 0) {
            padX = 1;
        }
        int padY = (int) (kernelSize * ratio + 0.5);
        if (padY == 0) {
            padY = 1;
        }

        ImageBuffer tempImage = new ImageBuffer(bounds.width + padX * 2, bounds.height + padY * 2,
                BufferedImage.TYPE_INT_ARGB);
        // Left anchors push item index right by step * index * (scaleX - 1), truncated: step 100,
        // index 2 and scaleX 1.5 give +100.
        if (anchorPoint == POSITION_TOP_LEFT || anchorPoint == POSITION_MIDDLE_LEFT
                || anchorPoint == POSITION_BOTTOM_LEFT) {
            tempImage.setClipLeft(bounds.x + (int) (step * index * (scaleX - 1)));
        } else if (anchorPoint == POSITION_TOP_RIGHT || anchorPoint == POSITION_MIDDLE_RIGHT
                || anchorPoint == POSITION_BOTTOM_RIGHT) {
            // Right anchors push an item left by the number of items after it: count 4, index 1,
            // step 100 and scaleX 1.5 give -100.
            tempImage.setClipLeft(bounds.x - (int) (step * (count - index - 1) * (scaleX - 1)));
        } else {
            // Centre anchors spread from the middle item: with 5 items, step 100 and scaleX 1.5,
            // index 1 moves -50, index 2 stays and index 3 moves +50.
            if (count % 2 == 1) {
                if (index < count / 2) {
                    tempImage.setClipLeft(bounds.x - (int) (step * (count / 2 - index) * (scaleX - 1)));
                } else {
                    tempImage.setClipLeft(bounds.x + (int) (step * (index - count / 2) * (scaleX - 1)));
                }
            } else {
                // With an even count the middle falls between two items, so half a step is added:
                // count 4 gives index 1 -25 and index 2 +25 for the same numbers.
                if (index < count / 2) {
                    tempImage.setClipLeft(bounds.x - (int) (step * (count / 2 - index - 0.5) * (scaleX - 1)));
                } else {
                    tempImage.setClipLeft(bounds.x + (int) (step * (index - count / 2 + 0.5) * (scaleX - 1)));
                }
            }
        }
        // Only clipLeft depends on the index; the remaining clip, scale and shear fields are set
        // as in createColorOverlay.
        tempImage.setClipTop(bounds.y);
        tempImage.setClipRight(bounds.width);
        tempImage.setClipBottom(bounds.height);
        tempImage.setClipWidth((int) padX);
        tempImage.setClipHeight((int) padY);
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());
        AffineTransform tx = new AffineTransform();
        tx.translate(image.getClipLeft() - image.getClipWidth(), image.getClipTop() - image.getClipHeight());
        anchorTrans.concatenate(tx);
        tx.setToIdentity();
        tx.translate(-(bounds.getX() - padX), -(bounds.getY() - padY));
        anchorTrans.preConcatenate(tx);
        try {
            if (!(Math.abs(anchorTrans.getDeterminant()) <= Double.MIN_VALUE)) {
                AffineTransformOp op = new AffineTransformOp(anchorTrans, AffineTransformOp.TYPE_BICUBIC);
                tempImage = (ImageBuffer) op.filter(image, tempImage);
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        Graphics2D g2d = (Graphics2D) tempImage.getGraphics();
        g2d.setColor(color);
        if (transparency != 0) {
            g2d.setComposite(AlphaComposite.SrcIn.derive((100 - transparency) / 100f));
        } else {
            g2d.setComposite(AlphaComposite.SrcIn);
        }
        g2d.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        g2d.dispose();

        if (image.hasAlpha()) {
            Graphics2D g2d_overlay = (Graphics2D) tempImage.getGraphics();
            g2d_overlay.setColor(DrawingDefaults.highlightFill);
            g2d_overlay.setComposite(AlphaComposite.DstIn);
            g2d_overlay.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
            g2d_overlay.dispose();
        }

        if (halfBlur >= 1) {
            int radius = (int) (halfBlur + 0.5);
            ImageBuffer tempImage2 = new ImageBuffer(bounds.width + padX * 2, bounds.height + padY * 2,
                    BufferedImage.TYPE_INT_ARGB);
            ImageUtils.createGaussianBlurOp(radius, true).filter(tempImage, tempImage2);
            ImageUtils.createGaussianBlurOp(radius, false).filter(tempImage2, tempImage);
        }
        return tempImage;
    }

    /**
     * Draws a tinted, transformed, blurred silhouette. Frame-edge shapes render their own scaled
     * base shape and transform about the scaled outline shape's bounds; other shapes transform the
     * supplied graph. Null for null input, no anchor transform or a null colour.
     */
    public ImageBuffer createOutlineEffect(ShapeObject shapeObject, Shape shape, ImageBuffer graph,
                                           double scaleX, double scaleY, Point2D guideRef, boolean mirrorXY, boolean flipVertically,
                                           int subPaneX, int subPaneY, boolean applyGradient) {
        if (shape == null || graph == null) {
            return null;
        }
        // Together with the line style this decides whether the frame shape is filled or only
        // stroked.
        boolean hasFill = CellAttributes3.isFillVisible(shapeObject.getShareAttLib(),
                shapeObject.getFillAttRow(), shapeObject.getFillAttLib());

        if (ShapeUtils.isFrameEdge(shapeObject)) {
            // Base and outline shapes from the shape cache are scaled about origin (0, 0); the
            // raster is sized to the base shape while its clip fields come from the outline
            // shape's bounds.
            Shape frameShape = ObjectRenderUtil.transformShape(shapeObject.getShapeCache().getBaseShape(), scaleX, scaleY, new Point(0, 0));
            Shape frameHoleShape = ObjectRenderUtil.transformShape(shapeObject.getShapeCache().getOutlineShape(), scaleX, scaleY, new Point(0, 0));
            Rectangle frameShapeBounds = frameShape.getBounds();
            Rectangle frameHoleShapeBounds = frameHoleShape.getBounds();
            ImageBuffer image = new ImageBuffer((int) frameShapeBounds.getWidth(),
                    (int) frameShapeBounds.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.setClipLeft((int) frameHoleShapeBounds.getX());
            image.setClipTop((int) frameHoleShapeBounds.getY());
            image.setClipRight((int) frameHoleShapeBounds.getWidth());
            image.setClipBottom((int) frameHoleShapeBounds.getHeight());
            // Draw frame shape image.
            Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setColor(Color.BLACK);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            // Fills when the fill is visible and the line style is non-zero, otherwise strokes the
            // outline with the default 1-pixel stroke.
            if (hasFill && CellAttributes2.getLineStyle(shapeObject.getShareAttLib(),
                    shapeObject.getThreeDAttRow(), shapeObject.getThreeDAttLib()) != 0) {
                g2d.fill(frameShape);
            } else {
                g2d.draw(frameShape);
            }
            g2d.dispose();

            Shape shapeItem = null;
            // skewing true takes the direction-0 form whatever direction holds.
            AffineTransform transform = createAnchorTransform(frameHoleShape, true);
            if (transform == null) {
                return null;
            }

            if (color == null) {
                return null;
            }

            shapeItem = transform.createTransformedShape(frameHoleShapeBounds);
            Rectangle r = (shapeItem instanceof Rectangle) ? (Rectangle) shapeItem : shapeItem.getBounds();
            float extendX = 0;
            if (glowStyle != STYLE_INNER) {
                extendX = glowSize / 2;
            }
            // Padding uses the full blurRadius where createColorOverlay uses half: with no glow,
            // blurRadius 30 gives 60 and blurRadius 60 gives 90, because the factor drops to 1.5
            // above 50.
            float ratio = extendX + blurRadius > 50 ? 1.5f : 2f;
            int padX = (int) ((extendX + blurRadius) * ratio + 0.5);
            if (padX == 0) {
                padX = 1;
            }
            int padY = (int) ((extendX + blurRadius) * ratio + 0.5);
            if (padY == 0) {
                padY = 1;
            }
            ImageBuffer tempImage = new ImageBuffer(r.width + padX * 2, r.height + padY * 2, BufferedImage.TYPE_INT_ARGB);
            tempImage.setClipLeft(r.x);
            tempImage.setClipTop(r.y);
            tempImage.setClipRight(r.width);
            tempImage.setClipBottom(r.height);
            tempImage.setClipWidth((int) padX);
            tempImage.setClipHeight((int) padY);
            tempImage.setShearX(graph.getShearX());
            tempImage.setShearY(graph.getShearY());
            AffineTransform tx = new AffineTransform();
            // The source-to-shape shift here uses the frame raster's own clip fields.
            tx.translate(image.getClipLeft() - image.getClipWidth(), image.getClipTop() - image.getClipHeight());
            transform.concatenate(tx);
            tx.setToIdentity();
            tx.translate(-(r.getX() - padX), -(r.getY() - padY));
            transform.preConcatenate(tx);
            // Any exception from building or running the op, including a singular transform, is
            // ignored and tempImage stays as allocated.
            try {
                AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
                tempImage = (ImageBuffer) op.filter(image, tempImage);
            } catch (Exception e) {
            }

            Graphics2D g2 = (Graphics2D) tempImage.getGraphics();
            g2.setColor(color);
            // SrcIn recolours with color at each pixel's alpha; transparency is not applied in
            // this method.
            g2.setComposite(AlphaComposite.SrcIn);
            g2.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
            g2.dispose();

            if (blurRadius >= 1) {
                // Two passes of radius blurRadius rounded when OS is 1 with applyGradient and a
                // shape type other than 1, or when blurRadius is at most about 20; otherwise
                // GaussianBlur.blur with blurRadius + 12.5 truncated, so 30 becomes 42.
                if (UIConstants.OS == 1 && shapeObject.getShapeType() != 1 && applyGradient || blurRadius <= 20.000305) {
                    ImageBuffer tempImage2 = new ImageBuffer(r.width + padX * 2, r.height + padY * 2,
                            BufferedImage.TYPE_INT_ARGB);
                    ImageUtils.createGaussianBlurOp((int) (blurRadius + 0.5), true).filter(tempImage, tempImage2);
                    ImageUtils.createGaussianBlurOp((int) (blurRadius + 0.5), false).filter(tempImage2, tempImage);
                } else {
                    tempImage = GaussianBlur.blur(tempImage, (int) (blurRadius + 12.5));
                }
            }
            return tempImage;
        } else {
            Shape shapeItem = null;
            // Non-frame path: the same steps applied to graph, whose scale and shear are copied to
            // the result.
            AffineTransform transform = createAnchorTransform(shape, true);
            if (transform == null) {
                return null;
            }

            if (color == null) {
                return null;
            }

            shapeItem = transform.createTransformedShape(shape.getBounds());
            Rectangle r = (shapeItem instanceof Rectangle) ? (Rectangle) shapeItem : shapeItem.getBounds();
            float extendX = 0;
            if (glowStyle != STYLE_INNER) {
                extendX = glowSize / 2;
            }
            float ratio = extendX + blurRadius > 50 ? 1.5f : 2f;
            int padX = (int) ((extendX + blurRadius) * ratio + 0.5);
            if (padX == 0) {
                padX = 1;
            }
            int padY = (int) ((extendX + blurRadius) * ratio + 0.5);
            if (padY == 0) {
                padY = 1;
            }
            ImageBuffer tempImage = new ImageBuffer(r.width + padX * 2, r.height + padY * 2, BufferedImage.TYPE_INT_ARGB);
            tempImage.setClipLeft(r.x);
            tempImage.setClipTop(r.y);
            tempImage.setClipRight(r.width);
            tempImage.setClipBottom(r.height);
            tempImage.setClipWidth((int) padX);
            tempImage.setClipHeight((int) padY);
            tempImage.setScaleX(graph.getScaleX());
            tempImage.setScaleY(graph.getScaleY());
            tempImage.setShearX(graph.getShearX());
            tempImage.setShearY(graph.getShearY());
            AffineTransform tx = new AffineTransform();
            tx.translate(graph.getClipLeft() - graph.getClipWidth(), graph.getClipTop() - graph.getClipHeight());
            transform.concatenate(tx);
            tx.setToIdentity();
            tx.translate(-(r.getX() - padX), -(r.getY() - padY));
            transform.preConcatenate(tx);
            try {
                AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
                tempImage = (ImageBuffer) op.filter(graph, tempImage);
            } catch (Exception e) {
            }

            Graphics2D g2 = (Graphics2D) tempImage.getGraphics();
            g2.setColor(color);
            g2.setComposite(AlphaComposite.SrcIn);
            g2.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
            g2.dispose();

            if (blurRadius >= 1) {
                // Same blur choice as the frame path: blurRadius 10 gives two passes of radius 10.
                if (UIConstants.OS == 1 && shapeObject.getShapeType() != 1 && applyGradient || blurRadius <= 20.000305) {
                    ImageBuffer tempImage2 = new ImageBuffer(r.width + padX * 2, r.height + padY * 2,
                            BufferedImage.TYPE_INT_ARGB);
                    ImageUtils.createGaussianBlurOp((int) (blurRadius + 0.5), true).filter(tempImage, tempImage2);
                    ImageUtils.createGaussianBlurOp((int) (blurRadius + 0.5), false).filter(tempImage2, tempImage);
                } else {
                    tempImage = GaussianBlur.blur(tempImage, (int) (blurRadius + 12.5));
                }
            }
            return tempImage;
        }
    }

    /**
     * Writes into tempImage only the clipLeft and clipTop that createOutlineEffect gives its
     * result for the same inputs, without rendering; a missing transform or null colour leaves
     * tempImage unchanged.
     */
    public void updateImageBounds(ImageBuffer tempImage, ShapeObject shapeObject, Shape shape,
                                  double scaleX, double scaleY, Point2D guideRef) {

        boolean isFrameEdge = ShapeUtils.isFrameEdge(shapeObject);
        Shape s = shape;
        Rectangle bounds = shape.getBounds();
        // Frame-edge shapes use the scaled outline shape and its bounds, as createOutlineEffect
        // does.
        if (isFrameEdge) {
            s = ObjectRenderUtil.transformShape(shapeObject.getShapeCache().getOutlineShape(), scaleX, scaleY, new Point(0, 0));
            bounds = s.getBounds();
        }

        Shape shapeItem = null;
        AffineTransform transform = createAnchorTransform(s, true);
        if (transform == null) {
            return;
        }
        if (color == null) {
            return;
        }

        shapeItem = transform.createTransformedShape(bounds);
        Rectangle r = (shapeItem instanceof Rectangle) ? (Rectangle) shapeItem : shapeItem.getBounds();
        float extendX = 0;
        if (glowStyle != STYLE_INNER) {
            extendX = glowSize / 2;
        }
        float ratio = extendX + blurRadius > 50 ? 1.5f : 2f;
        int padX = (int) ((extendX + blurRadius) * ratio + 0.5);
        if (padX == 0) {
            padX = 1;
        }
        int padY = (int) ((extendX + blurRadius) * ratio + 0.5);
        if (padY == 0) {
            padY = 1;
        }
        tempImage.setClipLeft(r.x);
        tempImage.setClipTop(r.y);
    }


    /**
     * Builds a direction-dependent mirror of the shape raster, with the shadow raster beneath it
     * when given, faded by a white gradient and optionally blurred; null when reflectionType is
     * STYLE_INNER or shapeImage is null.
     */
    public ImageBuffer createReflectionImage(Shape shape, ImageBuffer shapeImage, ImageBuffer shadowImage) {
        if (reflectionType == STYLE_INNER) {
            return null;
        }

        ImageBuffer refImage = null;
        if (shapeImage != null && shadowImage != null) {
            // Each array holds left, top, right, bottom of a raster's content in shape
            // coordinates, read from its clip fields; transform maps both corners.
            float[] coords1 = {
                    shapeImage.getClipLeft(),
                    shapeImage.getClipTop(),
                    shapeImage.getClipLeft() + shapeImage.getClipRight(),
                    shapeImage.getClipTop() + shapeImage.getClipBottom()
            };
            float[] coords2 = {
                    shadowImage.getClipLeft(),
                    shadowImage.getClipTop(),
                    shadowImage.getClipLeft() + shadowImage.getClipRight(),
                    shadowImage.getClipTop() + shadowImage.getClipBottom()
            };
            float[] dest1 = new float[4];
            float[] dest2 = new float[4];
            AffineTransform transform = createFlipTransform(shape, false);
            transform.transform(coords1, 0, dest1, 0, 2);
            // Mirroring reverses ends, so corners are reordered to keep index 0 the smaller x and
            // index 1 the larger y; below, the names with top mean the larger y and bottom the
            // smaller.
            if (dest1[0] > dest1[2]) {
                float swap = dest1[0];
                dest1[0] = dest1[2];
                dest1[2] = swap;
            }
            if (dest1[1] < dest1[3]) {
                float swap = dest1[1];
                dest1[1] = dest1[3];
                dest1[3] = swap;
            }
            transform.transform(coords2, 0, dest2, 0, 2);
            if (dest2[0] > dest2[2]) {
                float swap = dest2[0];
                dest2[0] = dest2[2];
                dest2[2] = swap;
            }
            if (dest2[1] < dest2[3]) {
                float swap = dest2[1];
                dest2[1] = dest2[3];
                dest2[3] = swap;
            }
            // Smallest original y and x over both rasters, the shared origin each raster is placed
            // relative to.
            int origBottom = (int) Math.min(coords1[1], coords2[1]);
            int origLeft = (int) Math.min(coords1[0], coords2[0]);
            int flippedBottom = (int) Math.min(dest1[3], dest2[3]);
            int flippedTop = (int) Math.max(dest1[1], dest2[1]);
            int flippedLeft = (int) Math.min(dest1[0], dest2[0]);
            int flippedRight = (int) Math.max(dest1[2], dest2[2]);
            // Padding is the larger of the two rasters' paddings, raised to reflectionBlur times 2
            // (1.5 above 50) when blurring: paddings 4 and 6 with reflectionBlur 10 give 20.
            int offsetX = Math.max(shapeImage.getClipWidth(), shadowImage.getClipWidth());
            int offsetY = Math.max(shapeImage.getClipHeight(), shadowImage.getClipHeight());
            if (reflectionBlur != 0) {
                float ratio = reflectionBlur > 50 ? 1.5f : 2f;
                offsetX = Math.max(offsetX, (int) (reflectionBlur * ratio + 0.5));
                offsetY = Math.max(offsetY, (int) (reflectionBlur * ratio + 0.5));
            }
            // The result spans the union of both mirrored rectangles plus the padding on each
            // side.
            refImage = new ImageBuffer(flippedRight - flippedLeft + offsetX * 2, flippedTop - flippedBottom + offsetY * 2,
                    BufferedImage.TYPE_INT_ARGB);
            refImage.setClipWidth(offsetX);
            refImage.setClipHeight(offsetY);
            refImage.setClipLeft(flippedLeft);
            refImage.setClipTop(flippedBottom);
            refImage.setClipRight(flippedRight - flippedLeft);
            refImage.setClipBottom(flippedTop - flippedBottom);
            refImage.setScaleX(shapeImage.getScaleX());
            refImage.setScaleY(shapeImage.getScaleY());
            refImage.setShearX(shapeImage.getShearX());
            refImage.setShearY(shapeImage.getShearY());
            Graphics2D g2d = (Graphics2D) refImage.getGraphics();
            Paint grientGPaint = null;
            // Directions 0, 2 and unknown values flip rows, 1 and 3 flip columns; the shadow is
            // drawn first and the shape over it, each moved by its offset from the shared origin
            // minus its own padding.
            switch (direction) {
                case 0:
                default:
                    g2d.translate(offsetX, flippedTop - flippedBottom + offsetY);
                    g2d.scale(1, -1);
                    g2d.translate(coords2[0] - origLeft - shadowImage.getClipWidth(),
                            coords2[1] - origBottom - shadowImage.getClipHeight());
                    g2d.drawImage(shadowImage, null, 0, 0);
                    g2d.translate(-(coords2[0] - origLeft - shadowImage.getClipWidth()),
                            -(coords2[1] - origBottom - shadowImage.getClipHeight()));
                    g2d.translate(coords1[0] - origLeft - shapeImage.getClipWidth(),
                            coords1[1] - origBottom - shapeImage.getClipHeight());
                    g2d.drawImage(shapeImage, null, 0, 0);
                    // The flip transform is no longer needed, so it is reused as the identity that
                    // clears the Graphics transform before the gradient.
                    transform.setToIdentity();
                    g2d.setTransform(transform);
                    // Fades from opaque at the top to clear at reflectionSize percent of the
                    // height: height 200, size 50 and transparency 40 give alpha 0.6 at y 0 and 0
                    // from y 100 on; size 0 is treated as 1 percent. reflectionTransparency
                    // outside 0..100 gives an alpha the Color constructor rejects with
                    // IllegalArgumentException.
                    grientGPaint = new GradientPaint(
                            0,
                            0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f),
                            0,
                            refImage.getHeight() * (reflectionSize == 0 ? 1 : reflectionSize) / 100f,
                            new Color(1f, 1f, 1f, 0f), false);
                    break;
                case 2:
                    g2d.translate(offsetX, flippedTop - flippedBottom + offsetY);
                    g2d.scale(1, -1);
                    g2d.translate(coords2[0] - origLeft - shadowImage.getClipWidth(),
                            coords2[1] - origBottom - shadowImage.getClipHeight());
                    g2d.drawImage(shadowImage, null, 0, 0);
                    g2d.translate(-(coords2[0] - origLeft - shadowImage.getClipWidth()),
                            -(coords2[1] - origBottom - shadowImage.getClipHeight()));
                    g2d.translate(coords1[0] - origLeft - shapeImage.getClipWidth(),
                            coords1[1] - origBottom - shapeImage.getClipHeight());
                    g2d.drawImage(shapeImage, null, 0, 0);
                    transform.setToIdentity();
                    g2d.setTransform(transform);
                    // Direction 2 fades the other way, clear at height * (1 - size / 100) and
                    // opaque at the bottom; height 200 and size 25 start the fade at 150.
                    grientGPaint = new GradientPaint(
                            0,
                            refImage.getHeight() * (1f - (reflectionSize == 0 ? 1 : reflectionSize) / 100f),
                            new Color(1f, 1f, 1f, 0f),
                            0,
                            refImage.getHeight(),
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f), false);
                    break;
                case 1:
                    g2d.translate(flippedRight - flippedLeft + offsetX, offsetY);
                    g2d.scale(-1, 1);
                    g2d.translate(coords2[0] - origLeft - shadowImage.getClipWidth(),
                            coords2[1] - origBottom - shadowImage.getClipHeight());
                    g2d.drawImage(shadowImage, null, 0, 0);
                    g2d.translate(-(coords2[0] - origLeft - shadowImage.getClipWidth()),
                            -(coords2[1] - origBottom - shadowImage.getClipHeight()));
                    g2d.translate(coords1[0] - origLeft - shapeImage.getClipWidth(),
                            coords1[1] - origBottom - shapeImage.getClipHeight());
                    g2d.drawImage(shapeImage, null, 0, 0);
                    transform.setToIdentity();
                    g2d.setTransform(transform);
                    // Direction 1 fades along x, opaque at the right edge.
                    grientGPaint = new GradientPaint(
                            refImage.getWidth() * (1f - (reflectionSize == 0 ? 1 : reflectionSize) / 100f),
                            0,
                            new Color(1f, 1f, 1f, 0f),
                            refImage.getWidth(),
                            0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f), false);
                    break;
                case 3:
                    g2d.translate(flippedRight - flippedLeft + offsetX, offsetY);
                    g2d.scale(-1, 1);
                    g2d.translate(coords2[0] - origLeft - shadowImage.getClipWidth(),
                            coords2[1] - origBottom - shadowImage.getClipHeight());
                    g2d.drawImage(shadowImage, null, 0, 0);
                    g2d.translate(-(coords2[0] - origLeft - shadowImage.getClipWidth()),
                            -(coords2[1] - origBottom - shadowImage.getClipHeight()));
                    g2d.translate(coords1[0] - origLeft - shapeImage.getClipWidth(),
                            coords1[1] - origBottom - shapeImage.getClipHeight());
                    g2d.drawImage(shapeImage, null, 0, 0);
                    transform.setToIdentity();
                    g2d.setTransform(transform);
                    // Direction 3 fades along x from opaque at the left edge.
                    grientGPaint = new GradientPaint(
                            0,
                            0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f),
                            refImage.getWidth() * (reflectionSize == 0 ? 1 : reflectionSize) / 100f,
                            0,
                            new Color(1f, 1f, 1f, 0f), false);
                    break;
            }
            // DstIn multiplies each pixel's alpha by the gradient's alpha; the white RGB is
            // ignored.
            g2d.setPaint(grientGPaint);
            g2d.setComposite(AlphaComposite.DstIn);
            g2d.fillRect(0, 0, refImage.getWidth(), refImage.getHeight());
            g2d.dispose();
            // Blur radius is half of reflectionBlur truncated, at least 1: reflectionBlur 3 gives
            // 1 and 10 gives 5.
            if (reflectionBlur >= 1) {
                ImageBuffer tmpImage2 = new ImageBuffer(refImage.getWidth(), refImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                int radius = (int) (reflectionBlur / 2);
                if (radius < 1) {
                    radius = 1;
                }
                ImageUtils.createGaussianBlurOp(radius, true).filter(refImage, tmpImage2);
                ImageUtils.createGaussianBlurOp(radius, false).filter(tmpImage2, refImage);
            }
        } else if (shapeImage != null) {
            // Shape-only path: the mirrored corners are ordered with min and max below instead of
            // by swapping.
            float[] coords1 = {
                    shapeImage.getClipLeft(),
                    shapeImage.getClipTop(),
                    shapeImage.getClipLeft() + shapeImage.getClipRight(),
                    shapeImage.getClipTop() + shapeImage.getClipBottom()
            };
            float[] dest = new float[4];
            AffineTransform transform = createFlipTransform(shape, false);
            transform.transform(coords1, 0, dest, 0, 2);

            // Padding is the raster's own padding or reflectionBlur times 2 (1.5 above 50),
            // whichever is larger, so with reflectionBlur 0 the raster's padding is kept.
            float ratio = (reflectionBlur > 50) ? 1.5f : 2.0f;
            int offsetX = Math.max(shapeImage.getClipWidth(), (int) (reflectionBlur * ratio + 0.5));
            int offsetY = Math.max(shapeImage.getClipHeight(), (int) (reflectionBlur * ratio + 0.5));

            // Sized from the unmirrored content size, which mirroring leaves unchanged.
            refImage = new ImageBuffer(shapeImage.getClipRight() + offsetX * 2, shapeImage.getClipBottom()
                    + offsetY * 2, BufferedImage.TYPE_INT_ARGB);
            refImage.setClipWidth(offsetX);
            refImage.setClipHeight(offsetY);
            int flippedBottom = (int) Math.min(dest[1], dest[3]);
            int flippedTop = (int) Math.max(dest[1], dest[3]);
            int flippedLeft = (int) Math.min(dest[0], dest[2]);
            int flippedRight = (int) Math.max(dest[0], dest[2]);
            refImage.setClipLeft(flippedLeft);
            refImage.setClipTop(flippedBottom);
            refImage.setClipRight(flippedRight - flippedLeft);
            refImage.setClipBottom(flippedTop - flippedBottom);
            refImage.setScaleX(shapeImage.getScaleX());
            refImage.setScaleY(shapeImage.getScaleY());
            refImage.setShearX(shapeImage.getShearX());
            refImage.setShearY(shapeImage.getShearY());
            Graphics2D g2 = null;
            Paint grientCPaint = null;
            switch (direction) {
                case 0:
                default:
                    g2 = (Graphics2D) refImage.getGraphics();
                    // Moves to the lower edge of the content area, flips rows, then subtracts the
                    // source padding so the content lines up inside this raster's padding.
                    g2.translate(offsetX, refImage.getClipBottom() + offsetY);
                    g2.scale(1, -1);
                    g2.translate(-shapeImage.getClipWidth(), -shapeImage.getClipHeight());
                    g2.drawImage(shapeImage, null, 0, 0);
                    g2.dispose();
                    // A fresh Graphics without the flip is taken for the gradient.
                    g2 = (Graphics2D) refImage.getGraphics();
                    grientCPaint = new GradientPaint(0, 0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f), 0, refImage.getHeight()
                            * ((reflectionSize == 0) ? 1 : reflectionSize) / 100f, new Color(1f, 1f, 1f, 0),
                            false);
                    break;
                case 2:
                    g2 = (Graphics2D) refImage.getGraphics();
                    g2.translate(offsetX, refImage.getClipBottom() + offsetY);
                    g2.scale(1, -1);
                    g2.translate(-shapeImage.getClipWidth(), -shapeImage.getClipHeight());
                    g2.drawImage(shapeImage, null, 0, 0);
                    g2.dispose();
                    g2 = (Graphics2D) refImage.getGraphics();
                    grientCPaint = new GradientPaint(0,
                            refImage.getHeight() * (1f - ((reflectionSize == 0) ? 1 : reflectionSize) / 100f),
                            new Color(1f, 1f, 1f, 0),
                            0,
                            refImage.getHeight(),
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f),
                            false);
                    break;
                case 3:
                    g2 = (Graphics2D) refImage.getGraphics();
                    // Directions 3 and 1 flip columns instead, starting from the right edge of the
                    // content area.
                    g2.translate(refImage.getClipRight() + offsetX, offsetY);
                    g2.scale(-1, 1);
                    g2.translate(-shapeImage.getClipWidth(), -shapeImage.getClipHeight());
                    g2.drawImage(shapeImage, null, 0, 0);
                    g2.dispose();
                    g2 = (Graphics2D) refImage.getGraphics();
                    grientCPaint = new GradientPaint(0, 0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f),
                            refImage.getWidth() * ((reflectionSize == 0) ? 1 : reflectionSize) / 100f,
                            0,
                            new Color(1f, 1f, 1f, 0), false);
                    break;
                case 1:
                    g2 = (Graphics2D) refImage.getGraphics();
                    g2.translate(refImage.getClipRight() + offsetX, offsetY);
                    g2.scale(-1, 1);
                    g2.translate(-shapeImage.getClipWidth(), -shapeImage.getClipHeight());
                    g2.drawImage(shapeImage, null, 0, 0);
                    g2.dispose();
                    g2 = (Graphics2D) refImage.getGraphics();
                    grientCPaint = new GradientPaint(
                            refImage.getWidth() * (1f - ((reflectionSize == 0) ? 1 : reflectionSize) / 100f),
                            0,
                            new Color(1f, 1f, 1f, 0), refImage.getWidth(), 0,
                            new Color(1f, 1f, 1f, (100 - reflectionTransparency) / 100f),
                            false);
                    break;
            }
            g2.setPaint(grientCPaint);
            g2.setComposite(AlphaComposite.DstIn);
            g2.fillRect(0, 0, refImage.getWidth(), refImage.getHeight());
            g2.dispose();
            if (reflectionBlur >= 1) {
                ImageBuffer tmpImage2 = new ImageBuffer(refImage.getWidth(), refImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                int radius = (int) (reflectionBlur / 2);
                if (radius < 1) {
                    radius = 1;
                }
                ImageUtils.createGaussianBlurOp(radius, true).filter(refImage, tmpImage2);
                ImageUtils.createGaussianBlurOp(radius, false).filter(tmpImage2, refImage);
            }
        }
        return refImage;
    }


    /**
     * Reflection builder that always mirrors below the shape, through createFlipTransform with
     * vertical true, ignoring direction, and fades with a MultiStopGradientPaint; null when
     * reflectionType is STYLE_INNER or shapeImage is null.
     */
    public ImageBuffer createReflectionGradient(ShapeObject shapeObject, Shape shape,
                                                ImageBuffer shapeImage, ImageBuffer shadowImage, boolean applyGradient) {
        // reflectionOffset is used as the gap below the shape in the shape-only path.
        double height = reflectionOffset;

        if (reflectionType == STYLE_INNER) {
            return null;
        }

        ImageBuffer refImage = null;
        if (shapeImage != null && shadowImage != null) {
            float[] srcF = {
                    shapeImage.getClipLeft(),
                    shapeImage.getClipTop(),
                    shapeImage.getClipLeft() + shapeImage.getClipRight(),
                    shapeImage.getClipTop() + shapeImage.getClipBottom()
            };
            float[] srcG = {
                    shadowImage.getClipLeft(),
                    shadowImage.getClipTop(),
                    shadowImage.getClipLeft() + shadowImage.getClipRight(),
                    shadowImage.getClipTop() + shadowImage.getClipBottom()
            };
            float[] dstF = new float[4];
            float[] dstG = new float[4];
            AffineTransform transform = createFlipTransform(shape, true);
            transform.transform(srcF, 0, dstF, 0, 2);
            transform.transform(srcG, 0, dstG, 0, 2);
            // Smallest original y and x over both rasters; b2 and t2 are the smallest and largest
            // mirrored y, since a vertical flip keeps x order and reverses y.
            int b1 = (int) Math.min(srcF[1], srcG[1]);
            int l1 = (int) Math.min(srcF[0], srcG[0]);
            int b2 = (int) Math.min(dstF[3], dstG[3]);
            int t2 = (int) Math.max(dstF[1], dstG[1]);
            int l2 = (int) Math.min(dstF[0], dstG[0]);
            int r2 = (int) Math.max(dstF[2], dstG[2]);
            int rx = Math.max(shapeImage.getClipWidth(), shadowImage.getClipWidth());
            int ry = Math.max(shapeImage.getClipHeight(), shadowImage.getClipHeight());
            if (reflectionBlur != 0) {
                float ratio = (reflectionBlur > 50) ? 1.5f : 2.0f;
                rx = Math.max(rx, (int) (reflectionBlur * ratio + 0.5));
                ry = Math.max(ry, (int) (reflectionBlur * ratio + 0.5));
            }
            refImage = new ImageBuffer(r2 - l2 + rx * 2, t2 - b2 + ry * 2, BufferedImage.TYPE_INT_ARGB);
            refImage.setClipWidth(rx);
            refImage.setClipHeight(ry);
            refImage.setClipLeft(l2);
            refImage.setClipTop(b2);
            refImage.setClipRight(r2 - l2);
            refImage.setClipBottom(t2 - b2);
            refImage.setScaleX(shapeImage.getScaleX());
            refImage.setScaleY(shapeImage.getScaleY());
            refImage.setShearX(shapeImage.getShearX());
            refImage.setShearY(shapeImage.getShearY());
            Graphics2D g2d = (Graphics2D) refImage.getGraphics();
            // Flips rows inside the padded raster, then draws the shadow and the shape at their
            // offsets from the shared origin, shape on top.
            g2d.translate(rx, t2 - b2 + ry);
            g2d.scale(1, -1);
            g2d.translate(srcG[0] - l1 - shadowImage.getClipWidth(),
                    srcG[1] - b1 - shadowImage.getClipHeight());
            g2d.drawImage(shadowImage, null, 0, 0);
            g2d.translate(-(srcG[0] - l1 - shadowImage.getClipWidth()), -(srcG[1] - b1 - shadowImage.getClipHeight()));
            g2d.translate(srcF[0] - l1 - shapeImage.getClipWidth(), srcF[1] - b1
                    - shapeImage.getClipHeight());
            g2d.drawImage(shapeImage, null, 0, 0);
            transform.setToIdentity();
            g2d.setTransform(transform);
            Color colors[] = null;
            float fractions[] = new float[]{0, 1};
            // Alpha is clamped to 0..1, so reflectionTransparency outside 0..100 is tolerated
            // here.
            float alpha = (100 - reflectionTransparency) / 100f;
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 1) {
                alpha = 1;
            }
            colors = new Color[]{new Color(1, 1, 1, alpha), new Color(1, 1, 1, 0)};
            float rad = 0;
            float my;
            // Fade length: height * reflectionSize / 100, shortened to height * size / (100 + blur
            // / 3) once reflectionBlur reaches about 1; height 300, size 50 and blur 30 give about
            // 136, no blur gives 150, and the minimum is 1.
            my =
                    (reflectionBlur >= 1.0000152) ? (refImage.getHeight()
                            * reflectionSize / (100 + reflectionBlur / 3))
                            : (refImage.getHeight() * reflectionSize / 100);
            if (my < 1) {
                my = 1;
            }
            g2d.setPaint(new MultiStopGradientPaint(0,
                    0,
                    0,
                    refImage.getWidth(),
                    my,
                    fractions,
                    colors,
                    null,
                    90,
                    5));
            // DstIn scales the mirrored content's alpha by the gradient.
            g2d.setComposite(AlphaComposite.DstIn);
            g2d.fillRect(0, 0, refImage.getWidth(), refImage.getHeight());
            g2d.dispose();
            if (reflectionBlur >= 1) {
                // Two passes of radius reflectionBlur truncated when OS is 1 with applyGradient
                // and a shape type other than 1, or when the blur is under a per-OS limit (about
                // 44 for OS 1, 25.3 for OS 0); otherwise GaussianBlur.blur with reflectionBlur +
                // 10.5 truncated, so 30 on OS 0 gives 40.
                if ((UIConstants.OS == 1 && (applyGradient && shapeObject.getShapeType() != 1 || reflectionBlur <= 44.00067))
                        || (UIConstants.OS == 0 && reflectionBlur <= 25.333719)) {
                    ImageBuffer tmpImage2 = new ImageBuffer(refImage.getWidth(), refImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    ImageUtils.createGaussianBlurOp((int) reflectionBlur, true).filter(refImage, tmpImage2);
                    ImageUtils.createGaussianBlurOp((int) reflectionBlur, false).filter(tmpImage2, refImage);
                } else {
                    refImage = GaussianBlur.blur(refImage, (int) (reflectionBlur + 10.5));
                }
            }
        } else if (shapeImage != null) {
            Graphics2D g2d = null;

            // offset reflection XY.
            float ratio = (reflectionBlur > 50) ? 1.5f : 2.0f;
            // Shape-only path: padding as in createReflectionImage.
            int rx = Math.max(shapeImage.getClipWidth(), (int) (reflectionBlur * ratio + 0.5));
            int ry = Math.max(shapeImage.getClipHeight(), (int) (reflectionBlur * ratio + 0.5));

            refImage = new ImageBuffer(shapeImage.getClipRight() + rx * 2, shapeImage.getClipBottom()
                    + ry * 2, BufferedImage.TYPE_INT_ARGB);
            refImage.setClipWidth(rx);
            refImage.setClipHeight(ry);
            refImage.setClipLeft(shapeImage.getClipLeft());
            // The mirror starts reflectionOffset below the shape's bottom: clipTop 10, content
            // height 40 and offset 5 give 55.
            refImage.setClipTop((int) (shapeImage.getClipTop() + shapeImage.getClipBottom() + height));
            refImage.setClipRight(shapeImage.getClipRight());
            refImage.setClipBottom(shapeImage.getClipBottom());
            refImage.setScaleX(shapeImage.getScaleX());
            refImage.setScaleY(shapeImage.getScaleY());
            refImage.setShearX(shapeImage.getShearX());
            refImage.setShearY(shapeImage.getShearY());

            g2d = (Graphics2D) refImage.getGraphics();
            g2d.translate(rx, refImage.getClipBottom() + ry);
            g2d.scale(1, -1);
            g2d.translate(-shapeImage.getClipWidth(), -shapeImage.getClipHeight());
            g2d.drawImage(shapeImage, null, 0, 0);
            g2d.dispose();
            g2d = (Graphics2D) refImage.getGraphics();
            Color colors[] = null;
            float fractions[] = new float[]{0, 1};
            float alpha = (100 - reflectionTransparency) / 100f;
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 1) {
                alpha = 1;
            }
            colors = new Color[]{new Color(1, 1, 1, alpha), new Color(1, 1, 1, 0)};
            float rad = 0;
            float my;
            my =
                    (reflectionBlur >= 1.0000152) ? (refImage.getHeight()
                            * reflectionSize / (100 + reflectionBlur / 3))
                            : (refImage.getHeight() * reflectionSize / 100);
            if (my < 1) {
                my = 1;
            }
            g2d.setPaint(new MultiStopGradientPaint(0,
                    0,
                    0,
                    refImage.getWidth(),
                    my,
                    fractions,
                    colors,
                    null,
                    90,
                    5));
            g2d.setComposite(AlphaComposite.DstIn);
            g2d.fillRect(0, 0, refImage.getWidth(), refImage.getHeight());
            g2d.dispose();

            if (reflectionBlur >= 1) {
                // Same choice with limits of about 53.3 and 26.7, and reflectionBlur * 1.5
                // truncated for GaussianBlur.blur, so 30 gives 45; on OS 1 with applyGradient
                // true, shapeObject must be non-null here.
                if ((UIConstants.OS == 1 && (applyGradient && shapeObject.getShapeType() != 1 || reflectionBlur <= 53.334145))
                        || (UIConstants.OS == 0 && reflectionBlur <= 26.667072)) {
                    ImageBuffer tmpImage2 = new ImageBuffer(refImage.getWidth(), refImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    ImageUtils.createGaussianBlurOp((int) reflectionBlur, true).filter(refImage, tmpImage2);
                    ImageUtils.createGaussianBlurOp((int) reflectionBlur, false).filter(tmpImage2, refImage);
                } else {
                    refImage = GaussianBlur.blur(refImage, (int) (reflectionBlur * 1.5));
                }
            }
        }
        return refImage;
    }


    /**
     * Writes into tempImage the clipLeft and clipTop createReflectionGradient gives its result,
     * without rendering; does nothing when reflectionType is STYLE_INNER or shapeImage is null.
     */
    public void updateReflectionBounds(ImageBuffer tempImage,  Shape shape, ImageBuffer shapeImage, ImageBuffer shadowImage) {
        double height = reflectionOffset;
        if (reflectionType == STYLE_INNER) {
            return;
        }

        if (shapeImage != null && shadowImage != null) {
            float[] srcF = {
                    shapeImage.getClipLeft(),
                    shapeImage.getClipTop(),
                    shapeImage.getClipLeft() + shapeImage.getClipRight(),
                    shapeImage.getClipTop() + shapeImage.getClipBottom()
            };
            float[] srcG = {
                    shadowImage.getClipLeft(),
                    shadowImage.getClipTop(),
                    shadowImage.getClipLeft() + shadowImage.getClipRight(),
                    shadowImage.getClipTop() + shadowImage.getClipBottom()
            };
            float[] dstF = new float[4];
            float[] dstG = new float[4];
            AffineTransform transform = createFlipTransform(shape, true);
            transform.transform(srcF, 0, dstF, 0, 2);
            transform.transform(srcG, 0, dstG, 0, 2);

            int b2 = (int) Math.min(dstF[3], dstG[3]);
            int l2 = (int) Math.min(dstF[0], dstG[0]);
            tempImage.setClipLeft(l2);
            tempImage.setClipTop(b2);
        } else if (shapeImage != null) {
            tempImage.setClipLeft(shapeImage.getClipLeft());
            tempImage.setClipTop((int) (shapeImage.getClipTop() + shapeImage.getClipBottom() + height));
        }
    }

    /**
     * Row-major lookup with no bounds check: x must lie in 0..width-1 and y in 0..height-1.
     */
    private int getPixel(int pixels[], int width, int x, int y) {
        return pixels[y * width + x];
    }

    /**
     * Eight-neighbour Laplacian: the sum of the eight neighbours minus 8 times the centre. With
     * mask values 0 and 255, a pixel inside a solid area gives 0, and a 255 pixel with three 0
     * neighbours gives 5 * 255 - 8 * 255 = -765. Requires 1 <= x <= width-2 and 1 <= y <=
     * height-2.
     */
    private final int laplacianAt(int pixels[], int width, int x, int y) {
        return getPixel(pixels, width, x, y - 1)
                + getPixel(pixels, width, x, y + 1)
                + getPixel(pixels, width, x + 1, y)
                + getPixel(pixels, width, x - 1, y)
                + getPixel(pixels, width, x - 1, y - 1)
                + getPixel(pixels, width, x + 1, y - 1)
                + getPixel(pixels, width, x - 1, y + 1)
                + getPixel(pixels, width, x + 1, y + 1) - 8
                * getPixel(pixels, width, x, y);
    }

    /**
     * Stores the absolute Laplacian for interior pixels; the outer rows and columns stay 0, and an
     * image under 3 pixels in either dimension gives all zeros.
     */
    protected float[] computeEdgeMap(int pixels[], int width, int height) {
        float[] result = new float[width * height];
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                result[y * width + x] = Math.abs(laplacianAt(pixels, width, x, y));
            }
        }
        return result;
    }


    /**
     * Fades the image's alpha near its edges: edges are found on a binary alpha mask and a soft
     * ring is stamped with DstOut around each strong edge pixel. Returns the input unchanged when
     * innerGlowStyle is STYLE_INNER or innerGlowSize is below 1 or NaN.
     */
    public ImageBuffer createInnerGlow(Shape shape, ImageBuffer image) {
        if (innerGlowStyle == STYLE_INNER || !(innerGlowSize >= 1)) {
            return image;
        }

        ImageBuffer tempImage = new ImageBuffer(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        tempImage.setClipLeft(image.getClipLeft());
        tempImage.setClipTop(image.getClipTop());
        tempImage.setClipRight(image.getClipRight());
        tempImage.setClipBottom(image.getClipBottom());
        tempImage.setClipWidth(image.getClipWidth());
        tempImage.setClipHeight(image.getClipHeight());
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());

        int w = image.getWidth();
        int h = image.getHeight();
        int rawPixels[] = image.getRGB(0, 0, w, h, null, 0, w);
        int pixels[] = new int[w * h];
        // Any non-zero alpha becomes 255 and zero stays 0; the arithmetic shift yields a negative
        // value for alpha 128 and above, which still counts as non-zero.
        for (int i = 0; i < rawPixels.length; i++)
            pixels[i] = ((rawPixels[i] & 0xff000000) >> 24) != 0 ? 0xff : 0x00;
        float edgeMap[] = computeEdgeMap(pixels, w, h);
        // With no edge pixel, max is 0, norm becomes infinite and norm * 0 is NaN, which
        // Math.round turns into 0, so no ring is stamped.
        float max = edgeMap[0];
        for (int i = 1; i < edgeMap.length; i++)
            max = (edgeMap[i] > max) ? edgeMap[i] : max;
        // norm rescales so the strongest edge reads 255: with max 765, a 0 pixel beside one 255
        // neighbour scores 85, over the threshold of 50, so rings land on both sides of a
        // boundary.
        float norm = 0xff / max;
        int threshold = 50;
        // threshold is fixed at 50, so this branch always runs.
        if (threshold >= 0) {

            // Draw the glow where the Laplacian is above the threshold
            int r = 0xff;
            int g = 0xff;
            int b = 0xff;
            float rad = innerGlowSize;
            // Ring m, for radii 0 up to below innerGlowSize, gets alpha 30 - 30 * m /
            // innerGlowSize truncated: size 10 gives 30 at the centre, 15 at radius 5 and 3 at
            // radius 9, so the ring fades outward.
            float alpha = 30;
            float alphaStep = 30f / rad;

            // Build the glow circle
            BufferedImage circle = new BufferedImage((int) (2 * innerGlowSize),
                    (int) (2 * innerGlowSize), BufferedImage.TYPE_INT_ARGB);
            // The ring image is 2 * innerGlowSize pixels square with the rings centred at
            // (innerGlowSize, innerGlowSize).
            Graphics2D g2 = (Graphics2D) circle.getGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2));
            for (int m = 0; m < rad; m++) {
                Ellipse2D.Float el = new Ellipse2D.Float(
                        innerGlowSize - m, innerGlowSize - m, m * 2, m * 2);
                g2.setColor(new Color(r, g, b, (int) (alpha - alphaStep * m)));
                g2.draw(el);
            }
            g2.dispose();

            Graphics2D g2dst = (Graphics2D) tempImage.getGraphics();
            g2dst.drawImage(image, 0, 0, null);
            // DstOut keeps destination alpha times (1 - ring alpha), so each stamp erases at most
            // 30/255 of the alpha and overlapping stamps along an edge add up.
            g2dst.setComposite(AlphaComposite.DstOut);

            // One drawImage per edge pixel, centred on it, so the cost grows with edge length
            // times ring area.
            for (int y = 1; y < h - 1; y++)
                for (int x = 1; x < w - 1; x++)
                    if (Math.round(norm * edgeMap[y * w + x]) >= threshold)
                        g2dst.drawImage(circle, (int) (x - innerGlowSize),
                                (int) (y - innerGlowSize), null);
            g2dst.dispose();
        }
        return tempImage;
    }


    /**
     * Grows the raster by glowSize on each side, spreads a box-blurred copy tinted with glowColor
     * around the shape and draws the original on top; returns the input when glowStyle is
     * STYLE_INNER or glowSize is below 1 or NaN.
     */
    public ImageBuffer createOuterGlow(Shape shape, ImageBuffer image) {
        if (glowStyle == STYLE_INNER || !(glowSize >= 1)) {
            return image;
        }

        ImageBuffer tempImage = new ImageBuffer((int) (image.getWidth() + glowSize * 2),
                (int) (image.getHeight() + glowSize * 2), BufferedImage.TYPE_INT_ARGB);
        tempImage.setClipLeft(image.getClipLeft());
        tempImage.setClipTop(image.getClipTop());
        tempImage.setClipRight(image.getClipRight());
        tempImage.setClipBottom(image.getClipBottom());
        // clipWidth/clipHeight grow by glowSize so callers still find the content; the original is
        // drawn at the difference, glowSize truncated.
        tempImage.setClipWidth((int) (image.getClipWidth() + glowSize));
        tempImage.setClipHeight((int) (image.getClipHeight() + glowSize));
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());
        Graphics2D g2d = (Graphics2D) tempImage.getGraphics();
        g2d.drawImage(image, tempImage.getClipWidth() - image.getClipWidth(), tempImage.getClipHeight() - image.getClipHeight(), null);
        // The int cast comes before the division, so glowSize 7.8 gives 7 / 2 = 3.
        int radius = (int) glowSize / 2;
        BoxBlurFilter convolvefilter = new BoxBlurFilter(radius, radius, 1);
        // A null destination lets the filter allocate its own output image.
        BufferedImage glowImage = convolvefilter.filter(tempImage, null);
        // Src replaces tempImage's pixels, alpha included, with the blurred copy.
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(glowImage, 0, 0, null);
        g2d.setColor(glowColor);
        // Tint strength is 1 - glowTransparency / 100: 30 gives 0.7, and 100 gives 0.
        if (glowTransparency != 100) {
            g2d.setComposite(new AlphaTintComposite((1 - glowTransparency / 100f)));
        } else {
            g2d.setComposite(new AlphaTintComposite(0));
        }
        g2d.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        radius = (int) glowSize / 4;
        convolvefilter.setHRadius(radius);
        convolvefilter.setVRadius(radius);
        // A second, smaller blur of glowSize / 4 reuses glowImage as its destination.
        BufferedImage finalImage = convolvefilter.filter(tempImage, glowImage);
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(finalImage, 0, 0, null);
        // SrcOver draws the unblurred original back over the glow so the shape itself stays sharp.
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.drawImage(image, tempImage.getClipWidth() - image.getClipWidth(), tempImage.getClipHeight() - image.getClipHeight(), null);
        g2d.dispose();
        image = tempImage;
        return image;
    }


    /**
     * Same as createOuterGlow except that the second blur uses glowSize / 3, a wider final spread:
     * glowSize 12 gives 4 instead of 3.
     */
    public ImageBuffer createOuterGlowSpread(Shape shape, ImageBuffer image, int spread) {
        if (glowStyle == STYLE_INNER || !(glowSize >= 1)) {
            return image;
        }

        ImageBuffer tempImage = new ImageBuffer((int) (image.getWidth() + glowSize * 2),
                (int) (image.getHeight() + glowSize * 2), BufferedImage.TYPE_INT_ARGB);
        tempImage.setClipLeft(image.getClipLeft());
        tempImage.setClipTop(image.getClipTop());
        tempImage.setClipRight(image.getClipRight());
        tempImage.setClipBottom(image.getClipBottom());
        tempImage.setClipWidth((int) (image.getClipWidth() + glowSize));
        tempImage.setClipHeight((int) (image.getClipHeight() + glowSize));
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());
        Graphics2D g2d = (Graphics2D) tempImage.getGraphics();
        g2d.drawImage(image, tempImage.getClipWidth() - image.getClipWidth(), tempImage.getClipHeight() - image.getClipHeight(), null);
        int radius = (int) glowSize / 2;
        BoxBlurFilter convolvefilter = new BoxBlurFilter(radius, radius, 1);
        BufferedImage glowImage = convolvefilter.filter(tempImage, null);
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(glowImage, 0, 0, null);
        g2d.setColor(glowColor);
        if (glowTransparency != 100) {
            g2d.setComposite(new AlphaTintComposite((1 - glowTransparency / 100f)));
        } else {
            g2d.setComposite(new AlphaTintComposite(0));
        }
        g2d.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        radius = (int) glowSize / 3;
        convolvefilter.setHRadius(radius);
        convolvefilter.setVRadius(radius);
        BufferedImage finalImage = convolvefilter.filter(tempImage, glowImage);
        g2d.setComposite(AlphaComposite.Src);
        g2d.drawImage(finalImage, 0, 0, null);
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.drawImage(image, tempImage.getClipWidth() - image.getClipWidth(), tempImage.getClipHeight() - image.getClipHeight(), null);
        g2d.dispose();
        image = tempImage;
        return image;
    }

    /**
     * Empties every slot of the three static caches without calling release on the entries, unlike
     * the release methods.
     */
    public static void clearCaches() {
        if (dropShadowCache != null) {
            for (int i = 0; i < dropShadowCache.length; i++) dropShadowCache[i] = null;
        }
        if (innerShadowCache != null) {
            for (int i = 0; i < innerShadowCache.length; i++) innerShadowCache[i] = null;
        }
        if (outerGlowCache != null) {
            for (int i = 0; i < outerGlowCache.length; i++) outerGlowCache[i] = null;
        }
    }

    /**
     * Rasterises the shape at its integer bounds with antialiasing; clipLeft/clipTop record the
     * bounds origin and clipRight/clipBottom its size, and the padding fields are not set here.
     */
    public ImageBuffer createShapeImage(Shape shape) {
        ImageBuffer image = null;
        Rectangle r = shape.getBounds();
        image = new ImageBuffer((int) r.getWidth(), (int) r.getHeight(), BufferedImage.TYPE_INT_ARGB);
        image.setClipLeft((int) r.getX());
        image.setClipTop((int) r.getY());
        image.setClipRight((int) r.getWidth());
        image.setClipBottom((int) r.getHeight());
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Translating by the negative origin puts the bounds' top-left corner at pixel (0, 0).
        g2d.translate(-r.getX(), -r.getY());
        g2d.fill(shape);
        g2d.dispose();
        return image;
    }

    /**
     * Draws a black silhouette, moves it through the anchor transform into a padded raster,
     * recolours it with color and blurs it with GaussianBlur.blur; null for a null shape, a
     * missing transform or a null colour.
     */
    public ImageBuffer createEmbossedImage(Shape shape, double scaleX, double scaleY, boolean applyGradient) {
        if (shape == null)
            return null;

        ImageBuffer image = null;
        Rectangle r = shape.getBounds();
        image = new ImageBuffer((int) r.getWidth(), (int) r.getHeight(), BufferedImage.TYPE_INT_ARGB);
        image.setClipLeft((int) r.getX());
        image.setClipTop((int) r.getY());
        image.setClipRight((int) r.getWidth());
        image.setClipBottom((int) r.getHeight());
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        g2d.setColor(Color.BLACK);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.translate(-r.getX(), -r.getY());
        g2d.fill(shape);
        g2d.dispose();

        Shape shapeItem = null;
        AffineTransform transform = createAnchorTransform(shape, true);
        if (transform == null) {
            return null;
        }
        if (color == null) {
            return null;
        }
        shapeItem = transform.createTransformedShape(shape.getBounds());
        Rectangle tmpRect = (shapeItem instanceof Rectangle) ? (Rectangle) shapeItem : shapeItem.getBounds();
        // Padding from blurRadius alone, times 2 (1.5 above 50), at least 1: blurRadius 10 gives
        // 20.
        float ratio = blurRadius > 50 ?  1.5f : 2f;
        int tmpIntX = (int) (blurRadius * ratio + 0.5);
        if (tmpIntX == 0) {
            tmpIntX = 1;
        }
        int tmpIntY = (int) (blurRadius * ratio + 0.5);
        if (tmpIntY == 0) {
            tmpIntY = 1;
        }
        ImageBuffer tempImage = new ImageBuffer(tmpRect.width + tmpIntX * 2, tmpRect.height + tmpIntY * 2,
                BufferedImage.TYPE_INT_ARGB);
        tempImage.setClipLeft(tmpRect.x);
        tempImage.setClipTop(tmpRect.y);
        tempImage.setClipRight(tmpRect.width);
        tempImage.setClipBottom(tmpRect.height);
        tempImage.setClipWidth((int) tmpIntX);
        tempImage.setClipHeight((int) tmpIntY);
        tempImage.setScaleX(image.getScaleX());
        tempImage.setScaleY(image.getScaleY());
        tempImage.setShearX(image.getShearX());
        tempImage.setShearY(image.getShearY());
        AffineTransform tx = new AffineTransform();
        tx.translate(image.getClipLeft() - image.getClipWidth(), image.getClipTop() - image.getClipHeight());
        transform.concatenate(tx);
        tx.setToIdentity();
        tx.translate(-(tmpRect.getX() - tmpIntX), -(tmpRect.getY() - tmpIntY));
        transform.preConcatenate(tx);
        // No determinant check here; a singular transform surfaces as an exception that is logged,
        // leaving tempImage blank.
        try {
            AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
            tempImage = (ImageBuffer) op.filter(image, tempImage);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
        Graphics2D g2d_overlay = (Graphics2D) tempImage.getGraphics();
        g2d_overlay.setColor(color);
        g2d_overlay.setComposite(AlphaComposite.SrcIn);
        g2d_overlay.fillRect(0, 0, tempImage.getWidth(), tempImage.getHeight());
        // GaussianBlur.blur receives blurRadius + 12.5 truncated, so 8 gives 20.
        if (blurRadius >= 1) {
            tempImage = GaussianBlur.blur(tempImage, (int) (blurRadius + 12.5));
        }
        g2d_overlay.dispose();
        return tempImage;
    }

    /**
     * Fills the shape with paint, or the Graphics' current colour when paint is null, then paints
     * the offset-shadow strip inside it in color, blurred with GaussianBlur.blur when blurRadius
     * is at least 1.
     */
    public ImageBuffer createTexturedShadow(Shape shape, Paint paint, double scaleX, double scaleY) {
        ImageBuffer image = null;
        Rectangle r = shape.getBounds();
        Rectangle rClone = shape.getBounds();
        image = new ImageBuffer((int) rClone.getWidth(), (int) rClone.getHeight(), BufferedImage.TYPE_INT_ARGB);
        image.setClipLeft((int) rClone.getX());
        image.setClipTop((int) rClone.getY());
        image.setClipRight((int) rClone.getWidth());
        image.setClipBottom((int) rClone.getHeight());
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.translate(-rClone.getX(), -rClone.getY());
        if (paint != null) g2d.setPaint(paint);
        g2d.fill(shape);
        g2d.dispose();

        // both offsets are divided by the horizontal scale
        float shiftX = (float) (distance * Math.cos((1 + angle / 180.0) * Math.PI) / scaleX);
        // With distance 6, angle 180 and scaleX 1, the cosine of 2 pi gives shiftX 6 and shiftY
        // about 0.
        float shiftY = (float) (distance * Math.sin((1 + angle / 180.0) * Math.PI) / scaleX);
        AffineTransform trans = new AffineTransform();
        trans.translate(shiftX, shiftY);
        Shape shadowShape = trans.createTransformedShape(shape);
        Graphics2D g2d1 = (Graphics2D) image.getGraphics();
        if (blurRadius >= 1) {
            ImageBuffer blurImage = new ImageBuffer((int) (r.width + blurRadius * 4),
                    (int) (r.height + blurRadius * 4), BufferedImage.TYPE_INT_ARGB);
            blurImage.setClipLeft(r.x);
            blurImage.setClipTop(r.y);
            blurImage.setClipRight(r.width);
            blurImage.setClipBottom(r.height);
            blurImage.setClipWidth((int) (blurRadius * 2));
            blurImage.setClipHeight((int) (blurRadius * 2));
            blurImage.setScaleX(image.getScaleX());
            blurImage.setScaleY(image.getScaleY());
            blurImage.setShearX(image.getShearX());
            blurImage.setShearY(image.getShearY());
            Graphics2D g2 = (Graphics2D) blurImage.getGraphics();
            g2.setColor(color);
            g2.translate(-blurImage.getClipLeft() + blurImage.getClipWidth(), -blurImage.getClipTop() + blurImage.getClipHeight());
            g2.setComposite(AlphaComposite.SrcOver);
            r = shape.getBounds();
            // A fresh copy of the bounds grown by blurRadius + 1.5, truncated, receives the colour
            // fill that the moved shape is then cleared from.
            r.grow((int) (blurRadius + 1.5f), (int) (blurRadius + 1.5f));
            g2.fill(r);
            g2.setComposite(AlphaComposite.Clear);
            g2.setClip(shadowShape);
            g2.fill(shadowShape);
            g2.dispose();
            ImageBuffer tmpImage2 = GaussianBlur.blur(blurImage, (int) (blurRadius + 5.5));
            // Same mapping as applyDropShadow without the added 6 pixels.
            g2d1.translate(-image.getClipLeft() - image.getClipWidth(), -image.getClipTop() - image.getClipHeight());
            g2d1.setClip(shape);
            g2d1.drawImage(tmpImage2, tmpImage2.getClipLeft() - tmpImage2.getClipWidth(), tmpImage2.getClipTop() - tmpImage2.getClipHeight(), null);
        } else {
            g2d1.setComposite(AlphaComposite.SrcOver);
            Area r_area = new Area(shape);
            r_area.subtract(new Area(shadowShape));
            g2d1.setColor(color);
            g2d1.setComposite(AlphaComposite.SrcOver);
            g2d1.translate(-image.getClipLeft() - image.getClipWidth(), -image.getClipTop() - image.getClipHeight());
            g2d1.setClip(shape);
            g2d1.fill(r_area);
        }
        g2d1.dispose();
        return image;
    }
}
