/*
 * Represents one picture in a document: its source is a file path or an in-memory bitmap, and it
 * produces BufferedImages with edge margins, colour adjustments, border tint and grey-out applied,
 * caching them in the shared ImageCache. initProperties reads format details for the path and sets
 * sizes and flags, and setScaleFor and setDrawRectFor fix the target rectangle. fetchImage then
 * returns a cached image, queues a DelayLoader request, or calls loadImage, which decodes, applies
 * effects and stores the result under a key from computeCacheKey. paint picks a direct render path
 * or this cached path and handles clipping, rotation, flips, selection previews and animated GIF
 * frames. Attribute setters write effect values and call setReloadPending so stale cache entries
 * are replaced, and the save and open hooks keep docPath and convertedPath in step with the
 * backing file.
 */
package app.format2;

import app.attrs.BitMaskUtil;
import ext.awt.api.device.DeviceGraphics;

import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.OleFileUtils;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.EGraphics;
import emo.commonkit.font.EGraphicsWrapper;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageRegistry;
import emo.commonkit.image.ImageSaver;
import emo.commonkit.image.ImageScaler;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.d;
import emo.commonkit.image.PropertyPatch;
import emo.commonkit.image.plugin.emf.EMFParser;
import emo.commonkit.image.plugin.gif.GifImageReader;
import emo.commonkit.image.plugin.gif.GifImageWriter;
import emo.commonkit.image.plugin.wmf.WMFParser;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsDocument;
import emo.doors.DoorsModel;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import emo.doors.StoragePointer;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.ole.OleObject;
import emo.file.print.PrintState;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IDelayLoading;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetPropertySet;
import emo.system.AppContext2;

import app.shape.draw.ArrayUtils2;
import app.base.CommonUtil;
import app.text.run.DrawingDefaults;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.frame.BorderUtil;
import app.chart.style.ColorPalette;
import app.imagecache.ImageCache;
import app.slide.view.DelayLoader;
import app.io.cache.ImageCacheStore;
import app.export.ExportManager;
import app.office.color.BitFlags;
import app.dalsavia.AppState;
import app.media.MediaObject2;
import doc.api.NamedPicture;
import app.core.io.DataStream;
import app.model.text.doc.Document2Model;
import app.geom.render.LayoutNode;
import app.pic.edit.ImageTaskBatch;
import app.pic.path.ContentHelper;
import app.pic.path.PathResolver;
import app.shape.edit.BoundsUtil;
import app.shape.edit.ObjectFilters;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.model.ShapeTypes;
import app.editor.input.DocumentViewUtils;
import app.text.control.PositionUtil;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.style2.TextEditUtil;
import app.ui.color.history.ColorHistory;
import app.view.base.GraphicsUtil;
import app.view.graphics.GraphicsTarget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Most SheetPropertySet and editing members near the end of the class return fixed values or do
 * nothing. The image state lives in the fields below, and rendering reads the attribute table
 * through attrLibrary.
 */
public class PictureObject extends DoorObject implements SolidContentInterface, Disposable, SheetPropertySet, NamedPicture, IDelayLoading {
    /**
     * Only the fields not marked transient take part in Java serialization: the normal and image
     * sizes, visibleFlag, docPath and convertedPath. After deserialization loaded is false again,
     * so the first accessor that checks it runs initProperties.
     */
    private static final long serialVersionUID = 2664510107825736778L;

    /**
     * Colour table handed to loadImageWithColors for vector rendering. Only its length goes into
     * computeCacheKey, so swapping in a table of the same length does not change the cache key.
     */
    private transient Color[] colorTable;
    /**
     * Full image width and height for the unzoomed frame, margins included, written by
     * computeDrawSize. They are -1 until first computed and are at least 1 afterwards.
     */
    private int normalWidth = -1;
    private int normalHeight = -1;
    /**
     * Pixel size of the source, taken from the image options or from a bitmap passed to setBitmap.
     * A vector source keeps a positive value that was set earlier instead of the option size.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean visibleFlag = true;
    /**
     * Name stored with the document and returned by getName. adjustBeforeSave prepares it and
     * adjustAfterOpen normalizes it through ContentHelper, and setImagePath clears it.
     */
    protected java.lang.String docPath;
    /**
     * Local file matching docPath, or the file written by refreshSourcePath. resolvePicturePath
     * fills it lazily, and setImagePath and some save outcomes set it back to null.
     */
    private java.lang.String convertedPath;
    /**
     * Zoom-mode counterparts of normalWidth and normalHeight, also computed by computeDrawSize.
     */
    private transient int zoomWidth = -1;
    private transient int zoomHeight = -1;
    private transient DoorData sheet;
    /**
     * File that is actually decoded. It can be redirected to an extracted GIF, a decompressed EMF
     * or WMF, a re-saved copy, or fallbackPath.
     */
    protected transient java.lang.String imagePath;
    /**
     * Result of PathResolver for the path given to setImagePath, or that path itself when
     * resolution yields null. It is preferred over imagePath in cache keys and in the native cache
     * key.
     */
    private transient java.lang.String fallbackPath;
    /**
     * File timestamp recorded in updateBounds and compared in refreshSourcePath. A value of zero
     * turns that change check off.
     */
    private transient long lastModified;
    /**
     * In-memory image set by the setBitmap methods or kept by renderImage. getBufferedBitmap
     * decides when it replaces decoding the file.
     */
    private transient BufferedImage bitmap;
    /**
     * Unzoomed drawing rectangle in device pixels, as x, y, width and height, filled by
     * setDrawRectFor. Width and height also seed computeDrawSize and enter the cache key.
     */
    private transient int[] frameBounds;
    /**
     * Device scale of the unzoomed set. setDrawRectFor replaces a non-positive pair with 1.0.
     */
    private transient double scaleX;
    private transient double scaleY;
    /**
     * Zoom-mode rectangle and scale. These are used wherever a zoom flag is true, including the
     * flag paint derives from its render mode.
     */
    private transient int[] zoomBounds;
    private transient double zoomScaleX;
    private transient double zoomScaleY;
    /**
     * Source resolution from the image options. getPhysicalWidth and getPhysicalHeight use it only
     * when both values are positive.
     */
    private transient float dpiX;
    private transient float dpiY;
    /**
     * Set for an empty path, a decode failure, imageInfo[0] of -2 or a null bitmap. It makes
     * renderImage return null, makes fetchImage return only what is already cached, and hasContent
     * reports its negation.
     */
    private transient boolean loadFailed;
    /**
     * True once initProperties, setBitmap or resetBounds has run. Most accessors call
     * initProperties while it is false, and setImagePath resets it.
     */
    protected transient boolean loaded;
    /**
     * Marks cached images as outdated. loadImage removes both cache keys first when it is set, and
     * setDrawRectFor may clear it when the cached size is still acceptable.
     */
    private transient boolean reloadPending;
    /**
     * Vector source flag. Margin reads with forValidation true return 0, vector loads go through
     * loadImageWithColors, and clearCachedImages leaves vector entries in the cache.
     */
    private transient boolean vectorFlag;
    /**
     * Set when the image options report animation. With CommonUtil.animateGif on, paint draws a
     * new frame on every call instead of a cached image.
     */
    private transient boolean animatedFlag;
    /**
     * directDraw and unscaled are derived by updateFlags. Together they let applyEffects skip
     * adjustImage and let paint try a native draw of vector files.
     */
    private transient boolean directDraw;
    private transient boolean unscaled;
    /**
     * Either -1 or 1, written by setPaintMode. It changes the blend mode, the temperature rule in
     * the cache key and render chains, and an extra adjustImage pass.
     */
    private transient int clickMode;
    /**
     * Cached result of getNormalizedBounds. Every edge-margin setter resets it.
     */
    private transient Rectangle2D normalizedBounds;
    private transient boolean placeholderFlag;
    /**
     * Frame reader and writer for animated GIFs, created lazily in paint. The writer is used when
     * gifMode is set and the reader otherwise.
     */
    private transient GifImageReader gifReader;
    private transient GifImageWriter gifWriter;
    private transient BufferedImage gifFrame;
    /**
     * True when the image type is 2 and GifImageWriter.isAnimatedGif accepts the path.
     */
    private transient boolean gifMode;
    protected transient ISolidObject solidObject;
    /**
     * Attribute table holding the effect values. While it is null the getters return defaults, but
     * the setters call methods on it directly.
     */
    private transient AttrTable attrLibrary;
    /**
     * Image registry of the owning model. refreshOnAttrChange does nothing while it is null,
     * setImagePath purges cache entries only when it is set, and its size triggers image release
     * in getDefaultImageFromBitmap.
     */
    private transient ImageRegistry shapeSheet;
    /**
     * Format code from the image options, -1 until loaded. Codes 11 and 12 take the parser paths
     * in paint and are skipped by saveCroppedImage, and code 1 sets renderFactor to 16.
     */
    private transient int imageType = -1;
    /**
     * Factor passed to every adjustImage effect call and included in the cache key.
     */
    protected transient int renderFactor = 1;
    /**
     * Path and size the current gifWriter was built for. paint compares them and rebuilds the
     * writer when any of them changes.
     */
    private transient java.lang.String gifPath;
    private transient float lastHeight;
    private transient float lastWidth;
    /**
     * Set after a render produced an image and cleared when caches are purged. isImageReady
     * reports it.
     */
    private transient boolean adjusted = false;
    /**
     * Last result of computeShadowBounds. Each getBounds call overwrites it.
     */
    private transient Rectangle2D boundsCache = null;
    /**
     * When non-null, drawImageAt draws a colour overlay kept in tempImage instead of the plain
     * image.
     */
    private transient Color edgeColor;
    /**
     * Tells drawImageAt to rebuild tempImage. Edge-margin and shadow-colour setters and
     * setEdgeColor set it.
     */
    private transient boolean dirty;
    private transient BufferedImage tempImage;
    private transient BufferedImage backupImage;
    protected transient AppContext2 document;
    /**
     * Raw size from the image options. For vectors paint compares origWidth / width with 20 to
     * choose a scale of 2.
     */
    private transient int origWidth;
    private transient int origHeight;
    /**
     * Set by setPaintMode when the click mode changes. It adds to reloadPending, and loadImage
     * clears it on a zoom reload.
     */
    private transient boolean fitFlag;
    private transient boolean canDisplay = true;
    /**
     * When set, the bitmap is always used, delayed loading is skipped and getScaledImage uses
     * getDefaultImage for imageInfo[2] of 4 or 5.
     */
    protected transient boolean forceCache = false;
    /**
     * Seven-int record filled by the image loader. Element 0 acts as a status: 0 means not read,
     * -2 marks failure, and -1 keeps rendering away from createImageFromKey. Elements 3 and 4 are
     * passed as width and height, and element 2 is compared with 4 and 5.
     */
    private transient int[] imageInfo;
    /**
     * Nesting count of paint calls. Every exit from paint after the increment decrements it again,
     * and isNotPainting tests it for zero.
     */
    private transient int paintDepth;
    /**
     * Alpha factor applied in loadImage when above 0. It is part of the cache key.
     */
    private transient float brightnessFactor;
    /**
     * True while the cached unzoomed image needs rebuilding, starting true. loadImage and
     * finishLoad clear it, and setReloadPending and the cache purges set it.
     */
    private transient boolean refreshed = true;
    private transient float cropLeft;
    private transient float cropRight;
    private transient float cropTop;
    private transient float cropBottom;
    private transient PictureObject parentPicture;
    private transient float cropAngle;
    private transient float cropScale;

    /**
     * Leaves document null. setDocument or setSolidObject must supply it before paint, which calls
     * document.getMediator() unconditionally.
     */
    public PictureObject() {
    }

    public PictureObject(AppContext2 doc, java.lang.String path) {
        this(doc, path, null);
    }

    /**
     * Only stores references. Nothing is read from the path until the first accessor triggers
     * initProperties.
     */
    public PictureObject(AppContext2 doc, java.lang.String path, DoorData sheet) {
        this.imagePath = path;
        this.sheet = sheet;
        this.document = doc;
    }

    public void setDocument(AppContext2 doc) {
        document = doc;
    }

    /** The path the image is loaded from (a fallback copy, once one is taken, replaces it). */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * Uses the current zoom state from ShapeUtil.isHiddenVisible. It is synchronized like
     * renderImage, so both share one lock on this object.
     */
    public synchronized BufferedImage getDefaultImage() {
        return renderImage(ShapeUtil.isHiddenVisible());
    }

    /**
     * Decodes a fresh image without going through ImageCache. It tries createImageFromKey on the
     * native cache first, then the bitmap, then decoding from imagePath, and finally fallbackPath.
     */
    public synchronized BufferedImage renderImage(boolean zoom) {
        // Lazy initialization: the path, sizes and flags must be known before any size below is
        // read.
        if (!loaded) {
            initProperties();
        }

        if (loadFailed) {
            return null;
        }

        // May switch imagePath to a re-saved copy of the bitmap when the file is gone or changed.
        refreshSourcePath();
        // Image info is read only when there is no bitmap to fall back on and the record is
        // missing or still unread.
        if (bitmap == null && (imageInfo == null || imageInfo[0] == 0)) {
            loadImageInfo();
            if (imageInfo[0] == -2) {
                loadFailed = true;
                adjusted = true;
                return null;
            }
        }

        BufferedImage image = null;
        // Fast path: when the status is neither -1 nor 0, the image comes straight from the native
        // cache keyed by fallbackPath, or by imagePath when fallbackPath is null.
        if (imageInfo != null && imageInfo[0] != -1 && imageInfo[0] != 0) {
            String imgPath = fallbackPath != null ? fallbackPath : imagePath;
            int w = imageInfo[3];
            int h = imageInfo[4];
            // Very large sources are requested at half size. For example 10000 x 9000 gives
            // 90,000,000, which is over 80,000,000, so the request is 5000 x 4500.
            if (imageInfo[3] * imageInfo[4] > 80000000) {
                w = imageInfo[3] / 2;
                h = imageInfo[4] / 2;
            }
            image = CachedImageLoader.createImageFromKey(imgPath, w, h, imageInfo);
            if (image != null) {
                loadFailed = false;
                adjusted = true;
                return image;
            }
        }

        int width = zoom ? zoomWidth : normalWidth;
        int height = zoom ? zoomHeight : normalHeight;
        // Sample factor for decoding. When picture quality is preferred, the factor is forced to 1
        // and the full resolution is decoded.
        int downsample = ImageUtils.getSampleFactor(imageWidth, imageHeight, width, height, zoom ? 1 : 0);
        if (ImageUtils.isPictureQualityFirst()) {
            downsample = 1;
        }

        image = getBufferedBitmap(zoom);
        if (image == null) {
            int[] bounds = zoom ? zoomBounds : frameBounds;
            if (!zoom) {
                // Type 18 is decoded at the frame size, other types at the sampled size. The
                // rounding is ceiling division: 1001 pixels with factor 2 gives (1001 + 1) / 2 =
                // 501.
                if (getImageType() == 18) {
                    image = ImageUtils.loadImage(imagePath, false, frameBounds[2], frameBounds[3], hashCode(), zoom, null);
                } else {
                    image = ImageUtils.loadImageByMode(imagePath, false, (imageWidth + downsample - 1) / downsample, (imageHeight + downsample - 1) / downsample, hashCode(), zoom, null, null, true, imageInfo);
                }
            } else if (!unscaled) {
                image = ImageUtils.loadImageByMode(imagePath, false, (imageWidth + downsample - 1) / downsample, (imageHeight + downsample - 1) / downsample, hashCode(), zoom, null, null, true, imageInfo);
            } else if (bounds != null) {
                image = ImageUtils.loadImageByMode(imagePath, false, bounds[2], bounds[3], hashCode(), zoom, null, null, true, imageInfo);
            }

            // Retries with the resolved fallback path. On success that path replaces imagePath, so
            // later decodes go straight to it.
            if (fallbackPath != null && imagePath != null && image == null && !imagePath.equals(fallbackPath)) {
                image = ImageUtils.loadImageByMode(fallbackPath, false, (imageWidth + downsample - 1) / downsample, (imageHeight + downsample - 1) / downsample, hashCode(), zoom, null, null, true, imageInfo);
                if (image != null) {
                    imagePath = fallbackPath;
                }
            }
        }

        // A failure sticks: later calls return null at the loadFailed check until setImagePath, a
        // setBitmap method, initProperties or hasContent clears the flag.
        if (image == null) {
            loadFailed = true;
        }

        adjusted = true;
        // In app mode 2 with forceCache, the first decoded image is kept as the bitmap so later
        // renders reuse it.
        if (bitmap == null && image != null && forceCache && document != null && document.getAppMode() == 2) {
            bitmap = image;
        }

        return image;
    }

    /**
     * Refreshes the seven-int info record, reusing the array after zeroing it so callers holding
     * it through getImageInfo see the new values.
     */
    public void loadImageInfo() {
        if (!loaded) {
            initProperties();
        }

        ImageInfo loader = CachedImageLoader.getService();
        if (imageInfo == null) {
            imageInfo = new int[7];
        } else {
            ArrayUtils2.fill(imageInfo, 0);
        }

        // The native image cache is filled only when the loader is the d and the
        // read succeeds. The fallback path is the key unless this is an OLE object.
        if (loader != null && loader instanceof d && loader.canLoad(imagePath, imageInfo)) {
            if (fallbackPath != null && !(this instanceof OleObject)) {
                ENativeMethods.cacheImage(fallbackPath, imageInfo);
            } else {
                ENativeMethods.cacheImage(imagePath, imageInfo);
            }
        }

        // A status of -2 after the read marks the picture as failed for every render path.
        if (imageInfo != null && imageInfo[0] == -2) {
            loadFailed = true;
        }
    }

    /**
     * Returns the image at the requested size. The native cache key is imagePath for OLE objects
     * and fallbackPath otherwise. For imageInfo[2] of 4 or 5 it returns a full render instead,
     * which ignores width and height.
     */
    public BufferedImage getScaledImage(int width, int height) {
        String source = this instanceof OleObject ? imagePath : (fallbackPath != null ? fallbackPath : imagePath);
        if (imageInfo == null) {
            loadImageInfo();
        }

        BufferedImage image = null;
        // imageInfo must be non-null here; the call to loadImageInfo just above guarantees that
        // for this method.
        if (imageInfo[2] == 4 || imageInfo[2] == 5) {
            image = forceCache ? getDefaultImage() : getImage();
        } else {
            image = CachedImageLoader.createImageFromKey(source, width, height, imageInfo);
        }

        if (image != null) {
            adjusted = true;
        }

        return image;
    }

    /**
     * Produces an unzoomed, effect-applied image without storing it in the cache. It follows the
     * loadImage chain but leaves out the brightness alpha, border tint, grey-out and the clickMode
     * adjustment.
     */
    public BufferedImage renderFinal() {
        BufferedImage image = null;
        BufferedImage result = getBufferedBitmap(false);
        int width = normalWidth;
        int height = normalHeight;
        boolean smooth;
        if (result == null) {
            int[] bounds = frameBounds;
            smooth = false;

            // Vector sources are rendered at the full margined size with the colour table and
            // margin values, and are enlarged later only when the result is smaller in both
            // dimensions.
            if (vectorFlag) {
                int renderWidth = width;
                int renderHeight = height;

                double[] shadowInfo = {
                    getShadowOffsetX(),
                    getShadowSizeX(),
                    getShadowOffsetY(),
                    getShadowSizeY()
                };

                // On OS code 1, for application type 2 outside embedded mode, vectors under
                // 900,000 pixels render at their own size. For example 800 x 600 gives 480,000 and
                // renders natively.
                if (solidObject != null && UIConstants.OS == 1
                    && solidObject.getApplicationType() == 2 && !AppContext2.embeddedMode) {
                    boolean useNative = vectorFlag && imageWidth * imageHeight < 900000;
                    renderWidth = useNative ? imageWidth : width;
                    renderHeight = useNative ? imageHeight : height;
                }

                image = ImageUtils.loadImageWithColors(imagePath, false, renderWidth,
                    renderHeight, hashCode(), false, null, shadowInfo, colorTable);

                if (image != null && image.getWidth() < width && image.getHeight() < height) {
                    smooth = true;
                }
            } else if (System.getProperty("os.arch").toLowerCase().startsWith("sw")) {
                bitmap = renderImage(false);
                image = bitmap;
                if (image != null && image.getWidth() != bounds[2]
                    && image.getHeight() != bounds[3]) {
                    smooth = true;
                }
            } else {
                if (imageInfo == null || imageInfo[0] == 0) {
                    loadImageInfo();
                }

                if (imageInfo[0] == -2) {
                    loadFailed = true;
                } else if (imageInfo[0] == -1) {
                    image = renderImage(false);
                    smooth = true;
                } else {
                    // The request is the frame enlarged by the margins. A frame 200 wide with
                    // margins of 10 and 10 gives (int)(200 / 0.8 + 0.5) = 250.
                    int cropWidth = (int)(bounds[2] / (1.0F - getShadowSizeX() / 100.0F - getShadowSizeY() / 100.0F) + 0.5);
                    int cropHeight = (int)(bounds[3] / (1.0F - getShadowOffsetX() / 100.0F - getShadowOffsetY() / 100.0F) + 0.5);

                    // Requests above 25,000,000 pixels, such as 6000 x 5000, fall back to the
                    // frame size itself.
                    if (cropWidth * cropHeight > 25000000) {
                        image = getScaledImage(bounds[2], bounds[3]);
                    } else {
                        image = getScaledImage(cropWidth, cropHeight);
                    }

                    // If the native cache has no image, a full decode is used instead and marked
                    // for rescaling.
                    if (image == null) {
                        image = renderImage(false);
                        smooth = true;
                    }
                }
            }

            image = applyEffects(image, false, smooth);
        } else {
            // A bitmap source is smoothed only when both its width and its height differ from the
            // target.
            smooth = false;
            if (result != null && result.getWidth() != width && result.getHeight() != height) {
                smooth = true;
            }

            image = applyEffects(result, false, smooth);
        }

        // Opacity, gamma and temperature apply only away from their neutral values of 0, 1 and
        // 6500. Temperature is skipped for click mode 1 on application type 0, the same exception
        // computeCacheKey encodes.
        float opacity = getOpacity();
        if (opacity != 0.0F) {
            image = ImageUtils.applySharpness(image, null, opacity);
        }

        float gamma = getGamma();
        if (gamma != 1.0) {
            image = ImageUtils.applySoften(image, null, gamma);
        }

        int temperature = getColorTemperature();
        if (temperature != 6500 && (clickMode != 1 || solidObject == null
            || solidObject.getApplicationType() != 0)) {
            image = ImageUtils.applyTemperature(image, null, temperature);
        }

        // Effect type 3 is applied again with the fixed pair -0.7 and 1.7 unless the stored
        // brightness and contrast already match them within 0.01.
        if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
            || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
            image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                3, -0.7F, 1.7F, null, 0);
        }

        return image;
    }

    /**
     * Like renderFinal but ignores the bitmap and asks the native cache for the full imageWidth x
     * imageHeight rather than the margined frame size.
     */
    public BufferedImage renderSimple() {
        BufferedImage image = null;
        int width = normalWidth;
        int height = normalHeight;
        int[] bounds = frameBounds;
        boolean smooth = false;

        if (vectorFlag) {
            int renderWidth = width;
            int renderHeight = height;

            double[] shadowInfo = {
                getShadowOffsetX(),
                getShadowSizeX(),
                getShadowOffsetY(),
                getShadowSizeY()
            };

            if (solidObject != null && UIConstants.OS == 1
                && solidObject.getApplicationType() == 2 && !AppContext2.embeddedMode) {
                boolean useNative = vectorFlag && imageWidth * imageHeight < 900000;
                renderWidth = useNative ? imageWidth : width;
                renderHeight = useNative ? imageHeight : height;
            }

            image = ImageUtils.loadImageWithColors(imagePath, false, renderWidth,
                renderHeight, hashCode(), false, null, shadowInfo, colorTable);

            if (image != null && image.getWidth() < width && image.getHeight() < height) {
                smooth = true;
            }
        } else if (System.getProperty("os.arch").toLowerCase().startsWith("sw")) {
            bitmap = renderImage(false);
            image = bitmap;
            if (image != null && image.getWidth() != bounds[2]
                && image.getHeight() != bounds[3]) {
                smooth = true;
            }
        } else {
            if (imageInfo == null || imageInfo[0] == 0) {
                loadImageInfo();
            }

            if (imageInfo[0] == -2) {
                loadFailed = true;
            } else if (imageInfo[0] == -1) {
                image = renderImage(false);
                smooth = true;
            } else {
                int w = imageWidth;
                int h = imageHeight;
                // Above 25,000,000 source pixels the request shrinks to the frame size, as in
                // renderFinal.
                if (w * h > 25000000) {
                    image = getScaledImage(bounds[2], bounds[3]);
                } else {
                    image = getScaledImage(w, h);
                }

                if (image == null) {
                    image = renderImage(false);
                    smooth = true;
                }
            }
        }

        image = applyEffects(image, false, smooth);

        float opacity = getOpacity();
        if (opacity != 0.0F) {
            image = ImageUtils.applySharpness(image, null, opacity);
        }

        float gamma = getGamma();
        if (gamma != 1.0) {
            image = ImageUtils.applySoften(image, null, gamma);
        }

        int temperature = getColorTemperature();
        if (temperature != 6500 && (clickMode != 1 || solidObject == null
            || solidObject.getApplicationType() != 0)) {
            image = ImageUtils.applyTemperature(image, null, temperature);
        }

        if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
            || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
            image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                3, -0.7F, 1.7F, null, 0);
        }

        return image;
    }

    public void setColorTable(Color[] colors) {
        colorTable = colors;
    }

    @Override
    public BufferedImage getImage() {
        // Uses the current zoom state and does not skip the delayed-load check.
        return getImageFor(ShapeUtil.isHiddenVisible(), false);
    }

    public BufferedImage getImageFor(boolean zoom, boolean skipCheck) {
        return fetchImage(zoom, skipCheck, -1);
    }

    /**
     * Cache-first image lookup used by paint. It returns the cached image for the chosen size, or
     * schedules a background load and returns what is cached meanwhile, or loads synchronously. A
     * layer of 1 disables the background path.
     */
    public BufferedImage fetchImage(boolean zoom, boolean skipCheck, int layer) {
        // A temporary object, such as the copy shown while dragging, only ever shows the image
        // cached under the solid object's own key.
        if (solidObject != null && solidObject.isTempObject()) {
            int tempKey = solidObject.getCacheImageKey();
            return ImageCache.getInstance().getImageByKey(tempKey);
        }

        int cacheId = computeCacheKey(false);
        // After a failure nothing is decoded; only an already cached image can be returned.
        if (loadFailed) {
            return ImageCache.getInstance().getImageByKey(cacheId);
        }

        if (!loaded) {
            initProperties();
        }

        // Until setDrawRectFor has given a non-zero size there is nothing to draw, so null is
        // returned.
        int[] bounds = zoom ? zoomBounds : frameBounds;
        if (bounds == null || bounds[2] == 0 || bounds[3] == 0) {
            return null;
        }

        double scaleX = zoom ? zoomScaleX : this.scaleX;
        double scaleY = zoom ? zoomScaleY : this.scaleY;
        int zoomKey = computeCacheKey(true);
        int targetKey = zoom ? zoomKey : cacheId;

        BufferedImage result = ImageCache.getInstance().getImageByKey(targetKey);
        // Zoom images are reused whenever cached. Unzoomed images are reused only while refreshed
        // is false.
        if ((zoom || !refreshed) && result != null) {
            return result;
        }

        // A missing unzoomed entry marks the image as needing a rebuild, which also lets the
        // background request below be issued.
        if (!zoom && result == null) {
            refreshed = true;
        }

        // Application type 2 pictures without a bitmap, object type 17 excepted, load in the
        // background unless a session, picture export, skipCheck, forceCache or layer 1 asks for
        // an immediate result.
        if (!zoom && !ShapeUtil.isSessionActive() && !ShapeUtil.inPictureExport && !skipCheck && !forceCache
            && solidObject != null && bitmap == null && solidObject.getApplicationType() == 2
            && solidObject.getObjectType() != 17 && layer != 1) {

            if (result == null) {
                // Since zoom is false here, this looks up the zoom-keyed image. If it is cached,
                // that image is shown until the background load finishes.
                int fallbackKey = !zoom ? zoomKey : cacheId;
                result = ImageCache.getInstance().getImageByKey(fallbackKey);
            }

            // The arguments must stay in the order delayloading unpacks them: Boolean zoom, then
            // the Double scales.
            if (refreshed) {
                DelayLoader.forDocument(document).request(this, new Object[]{false, scaleX, scaleY});
            }

            return result;
        }

        // On success the freshly stored image is read back from the cache under the same key.
        if (loadImage(zoom, scaleX, scaleY)) {
            result = ImageCache.getInstance().getImageByKey(targetKey);
        }

        return result;
    }

    /**
     * Callback from DelayLoader. Argument 0 must be a Boolean and arguments 1 and 2 Doubles, or
     * the casts throw ClassCastException.
     */
    @Override
    public boolean delayloading(Object[] args) {
        return loadImage(((Boolean)args[0]).booleanValue(), ((Double)args[1]).doubleValue(), ((Double)args[2]).doubleValue());
    }

    /**
     * Builds the image for one size, runs the full effect chain, and stores it in ImageCache. It
     * returns false when nothing could be produced, including an info status of -2.
     */
    public boolean loadImage(boolean zoom, double scaleX, double scaleY) {
        int cacheId = computeCacheKey(false);
        int zoomKey = computeCacheKey(true);
        int targetKey = zoom ? zoomKey : cacheId;

        // A pending reload drops both the unzoomed and the zoom entries, since either may have
        // been built from outdated settings.
        if (reloadPending) {
            ImageCache.getInstance().removeImageByKey(cacheId);
            ImageCache.getInstance().removeImageByKey(zoomKey);
            if (zoom && fitFlag) {
                fitFlag = false;
            }
        }

        reloadPending = false;
        // Recomputes the full sizes first, because the width and height read next depend on the
        // current frame and margins.
        computeDrawSize(zoom);
        BufferedImage image = null;
        BufferedImage source = getBufferedBitmap(zoom);
        int width = zoom ? zoomWidth : normalWidth;
        int height = zoom ? zoomHeight : normalHeight;
        boolean smooth;
        if (source == null) {
            int[] bounds = zoom ? zoomBounds : frameBounds;
            smooth = false;

            if (vectorFlag) {
                int renderWidth = width;
                int renderHeight = height;

                double[] shadowInfo = {
                    getShadowOffsetX(),
                    getShadowSizeX(),
                    getShadowOffsetY(),
                    getShadowSizeY()
                };

                if (solidObject != null && UIConstants.OS == 1
                    && solidObject.getApplicationType() == 2 && !AppContext2.embeddedMode) {
                    // Same native-size rule for small vectors as in renderFinal.
                    boolean useNative = vectorFlag && imageWidth * imageHeight < 900000;
                    renderWidth = useNative ? imageWidth : width;
                    renderHeight = useNative ? imageHeight : height;
                }

                image = ImageUtils.loadImageWithColors(imagePath,
                    false, renderWidth, renderHeight, hashCode(), zoom, null, shadowInfo, colorTable);

                if (image != null && image.getWidth() < width && image.getHeight() < height) {
                    smooth = true;
                }
            } else if (System.getProperty("os.arch").toLowerCase().startsWith("sw")) {
                // This branch also replaces bitmap with the decoded image, so later
                // getBufferedBitmap calls can return it.
                bitmap = renderImage(zoom);
                image = bitmap;
                if (image != null && image.getWidth() != bounds[2]
                    && image.getHeight() != bounds[3]) {
                    smooth = true;
                }
            } else {
                if (imageInfo == null || imageInfo[0] == 0) {
                    loadImageInfo();
                }

                // A hard failure is recorded and nothing is stored, so fetchImage later returns
                // only what is cached.
                if (imageInfo[0] == -2) {
                    loadFailed = true;
                    return false;
                }

                if (imageInfo[0] != -1) {
                    // The request is the frame enlarged by the margins; the worked numbers in
                    // renderFinal apply here too.
                    int cropWidth = (int)(bounds[2] / (1.0F - getShadowSizeX() / 100.0F - getShadowSizeY() / 100.0F) + 0.5);
                    int cropHeight = (int)(bounds[3] / (1.0F - getShadowOffsetX() / 100.0F - getShadowOffsetY() / 100.0F) + 0.5);

                    if (cropWidth * cropHeight > 25000000) {
                        image = getScaledImage(bounds[2], bounds[3]);
                    } else {
                        image = getScaledImage(cropWidth, cropHeight);
                    }

                    if (image == null) {
                        image = renderImage(zoom);
                        smooth = true;
                    }
                } else {
                    image = renderImage(zoom);
                    smooth = true;
                }
            }

            image = applyEffects(image, zoom, smooth);
        } else {
            smooth = false;
            if (source != null && source.getWidth() != width && source.getHeight() != height) {
                smooth = true;
            }

            image = applyEffects(source, zoom, smooth);
        }

        // A positive brightness factor is applied as alpha before the other adjustments.
        float brightness = getBrightnessFactor();
        if (brightness > 0.0F) {
            image = ImageUtils.applyAlpha(image, brightness);
        }

        float opacity = getOpacity();
        if (opacity != 0.0F) {
            image = ImageUtils.applySharpness(image, null, opacity);
        }

        float gamma = getGamma();
        if (gamma != 1.0) {
            image = ImageUtils.applySoften(image, null, gamma);
        }

        int temperature = getColorTemperature();
        if (temperature != 6500 && (clickMode != 1 || solidObject == null
            || solidObject.getApplicationType() != 0)) {
            image = ImageUtils.applyTemperature(image, null, temperature);
        }

        // Border tint: the colour comes from the parent's palette when the stored index is 0 or
        // more, otherwise from the stored border colour. With a parent that has no palette the
        // colour stays 0.
        int borderWidth = getBorderWidth();
        if (borderWidth != -1) {
            int colorValue = 0;

            if (solidObject == null || solidObject.getParent() == null) {
                colorValue = getBorderColor();
            } else {
                ColorPalette palette = solidObject.getParent().getPalette();
                if (palette != null) {
                    int colorIndex = getBorderColorIndex();
                    if (colorIndex >= 0) {
                        Color color = palette.getColor(colorIndex);
                        if (color != null) {
                            colorValue = color.getRGB();
                        }
                    } else {
                        colorValue = getBorderColor();
                    }
                }
            }

            image = ImageUtils.applyTint(image, null, borderWidth, colorValue);
            // The extra click-mode adjustment runs only for application type 2 and only when a
            // border width is set, because it sits inside the border block.
            if (clickMode == 1 && solidObject != null && solidObject.getApplicationType() == 2) {
                image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                    clickMode, getBrightness(), getContrast(), getVisibleShadowColor(), 0);
            }
        }

        if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
            || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
            image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                3, -0.7F, 1.7F, null, 0);
        }

        // The grey-out blends white at alpha 135 into images with alpha and overlays white at 0.5
        // on opaque ones. This code calls image methods here without a null check.
        if (solidObject != null && solidObject.getGrayFlag()) {
            if (image.getColorModel().hasAlpha()) {
                image = ImageUtils.blendColor(image, new Color(255, 255, 255, 135));
            } else {
                image = ImageUtils.overlayColor(image, Color.white, 0.5F);
            }
        }

        // The key is stored as its decimal string. Clearing refreshed makes fetchImage reuse this
        // entry on the next unzoomed request.
        if (image != null) {
            ImageCache.getInstance().storeImage(String.valueOf(targetKey), image, !zoom, false, true, true);
            refreshed = false;
            return true;
        }

        return false;
    }

    /**
     * Called after a background load. It clears refreshed and removes effect image 0 from the
     * solid object.
     */
    @Override
    public void finishLoad() {
        refreshed = false;
        if (solidObject != null) {
            solidObject.clearEffectImage(0);
        }
    }

    /**
     * Builds a preview at the margined object size times the given scale. For a temporary object
     * it measures the mediator's picture object. skipBorder drops the blend mode and border tint
     * but keeps the other adjustments.
     */
    public BufferedImage createPreview(double scaleX, double scaleY, boolean skipBorder) {
        if (!loaded) {
            initProperties();
        }

        int width = normalWidth;
        int height = normalHeight;
        if (solidObject != null) {
            if (solidObject.isTempObject()) {
                IShapeMediator mediator = document.getMediator();
                width = (int)(getBoundsWidth(mediator.getPicObj()) * scaleX + 0.5);
                height = (int)(getBoundsHeight(mediator.getPicObj()) * scaleY + 0.5);
            } else {
                width = (int)(getBoundsWidth(solidObject) * scaleX + 0.5);
                height = (int)(getBoundsHeight(solidObject) * scaleY + 0.5);
            }
        }

        BufferedImage image = null;
        // The native cache is tried first, at exactly the preview size.
        if (imageInfo != null && imageInfo[0] != -1) {
            image = CachedImageLoader.createImageFromKey(imagePath, width, height, imageInfo);
        }

        if (image == null) {
            image = getDefaultImage();
        }

        // The image is redrawn into a 3- or 4-byte layout at preview size before adjustImage, so
        // the effects always run on a standard raster type.
        if (width > 0 && height > 0) {
            BufferedImage buffered = new BufferedImage(width, height,
                image.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);
            ((Graphics2D)buffered.getGraphics()).drawImage(image, 0, 0, width, height, null);

            image = ImageUtils.adjustImage(buffered, null, 0.0, 0.0, 0.0, 0.0,
                skipBorder ? 0 : getEffectType2(), getBrightness(), getContrast(),
                getVisibleShadowColor(), renderFactor);

            // The intermediate raster is flushed when adjustImage returned a different image.
            if (image != buffered && buffered != null) {
                buffered.flush();
            }

            float opacity = getOpacity();
            if (opacity != 0.0F) {
                image = ImageUtils.applySharpness(image, null, opacity);
            }

            float gamma = getGamma();
            if (gamma != 1.0) {
                image = ImageUtils.applySoften(image, null, gamma);
            }

            int temperature = getColorTemperature();
            // Unlike loadImage, the temperature here applies regardless of click mode.
            if (temperature != 6500) {
                image = ImageUtils.applyTemperature(image, null, temperature);
            }

            if (!skipBorder) {
                int borderWidth = getBorderWidth();
                if (borderWidth != -1) {
                    int colorValue = 0;
                    if (solidObject == null || solidObject.getParent() == null) {
                        colorValue = getBorderColor();
                    } else {
                        ColorPalette palette = solidObject.getParent().getPalette();
                        if (palette != null) {
                            int colorIndex = getBorderColorIndex();
                            if (colorIndex >= 0) {
                                Color color = palette.getColor(colorIndex);
                                if (color != null) {
                                    colorValue = color.getRGB();
                                }
                            } else {
                                colorValue = getBorderColor();
                            }
                        }
                    }

                    image = ImageUtils.applyTint(image, null, borderWidth, colorValue);
                }
            }

            // Applies the extra click-mode adjustment for application type 2, this time outside
            // the border block.
            if (clickMode == 1 && solidObject != null && solidObject.getApplicationType() == 2) {
                image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                    clickMode, getBrightness(), getContrast(), getVisibleShadowColor(), 0);
            }

            if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
                || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
                image = ImageUtils.adjustImage(image, null, 0.0, 0.0, 0.0, 0.0,
                    3, -0.7F, 1.7F, null, 0);
            }

            return image;
        }

        return image;
    }

    /**
     * Applies the margin and colour adjustments through adjustImage and rescales when scale is
     * true. With directDraw and unscaled only the scaling is done. Each replaced intermediate
     * image is flushed.
     */
    protected BufferedImage applyEffects(BufferedImage image, boolean zoom, boolean scale) {
        int width = zoom ? zoomWidth : normalWidth;
        int height = zoom ? zoomHeight : normalHeight;
        if (directDraw && unscaled) {
            if (scale && image != null) {
                BufferedImage scaled = ImageScaler.scaleImage(image, width, height);
                image.flush();
                image = scaled;
            }
        } else {
            // Without a visible shadow colour the image is scaled up to the full margined size
            // first, and later scaling is disabled.
            if (scale && getVisibleShadowColor() == null) {
                BufferedImage scaled = ImageScaler.scaleImage(image, width, height);
                image.flush();
                image = scaled;
                scale = false;
            }

            if (zoom) {
                if (!directDraw || !unscaled) {
                    BufferedImage effects = ImageUtils.adjustImage(image, null,
                        readShadowSizeX(true), readShadowSizeY(true), readShadowOffsetX(true),
                        readShadowOffsetY(true), getEffectType2(), getBrightness(),
                        getContrast(), getVisibleShadowColor(), renderFactor);
                    if (effects != image && image != null) {
                        image.flush();
                    }
                    image = effects;
                }
            } else if (!directDraw || !unscaled) {
                BufferedImage effects = ImageUtils.adjustImage(image, null,
                    readShadowSizeX(true), readShadowSizeY(true), readShadowOffsetX(true),
                    readShadowOffsetY(true), getEffectType2(), getBrightness(),
                    getContrast(), getVisibleShadowColor(), renderFactor);
                if (effects != image && image != null) {
                    image.flush();
                }
                image = effects;
            }

            // With a shadow colour, scaling happens after the effects and targets the frame
            // rectangle rather than the full margined size.
            if (image != null && scale) {
                BufferedImage scaled;
                if (zoom) {
                    scaled = ImageScaler.scaleImage(image, zoomBounds[2], zoomBounds[3]);
                } else {
                    scaled = ImageScaler.scaleImage(image, frameBounds[2], frameBounds[3]);
                }
                image.flush();
                image = scaled;
            }
        }

        return image;
    }

    /**
     * Packs the softness step into bits 16 and up, only for blend mode 2. For example softness
     * 0.75 gives 2 | (2 << 16) = 131074. Softness values other than 0.25, 0.5 and 0.75 add
     * nothing.
     */
    protected int getEffectType2() {
        int paintMode = computeBlendMode();
        if (paintMode == 2) {
            float softness = getSoftness();
            int depth = -1;
            if (softness == 0.25F) {
                depth = 1;
            } else if (softness == 0.5F) {
                depth = 0;
            } else if (softness == 0.75F) {
                depth = 2;
            }

            if (depth >= 0) {
                paintMode |= (depth << 16);
            }
        }

        return paintMode;
    }

    /**
     * Only acts when the frame is missing or both its width and height are 0. It marks the object
     * loaded without running initProperties, then rebuilds the bounds.
     */
    public void resetBounds() {
        if (frameBounds == null || frameBounds[2] == 0 && frameBounds[3] == 0) {
            frameBounds = null;
            loaded = true;
            updateBounds();
            reloadPending = true;
        }
    }

    /**
     * Reads the format details for the current path and fills types, flags and sizes, then builds
     * the bounds. Click mode and the failure flag start over on every call.
     */
    public void initProperties() {
        clickMode = -1;
        loadFailed = false;
        // The attribute table comes from the solid object's sheet binder, otherwise from the
        // document's model.
        if (attrLibrary == null) {
            if (solidObject != null) {
                attrLibrary = solidObject.getCellObjectSheet().getBinder().getAttrTable();
            } else if (document != null) {
                DoorsModel model = document.getWorkbook().getDoorsModel();
                if (model != null) {
                    attrLibrary = model.getAttrTable();
                }
            }
        }

        // An empty or unresolvable path still picks up the image registry, but the picture is
        // marked failed.
        resolveImagePath();
        if (imagePath == null || "".equals(imagePath)) {
            if (shapeSheet == null) {
                if (solidObject != null) {
                    shapeSheet = solidObject.getCellObjectSheet().getBinder().getImageRegistry();
                } else if (document != null) {
                    DoorsModel model = document.getWorkbook().getDoorsModel();
                    if (model != null) {
                        shapeSheet = model.getImageRegistry();
                    }
                }
            }

            loadFailed = true;
            return;
        }

        // Options come from DelayLoader's shared helper. A missing or failed entry falls through
        // to the bitmap check further down.
        ImageOptions options = DelayLoader.getSharedHelper().getImage(imagePath);
        if (options != null && !options.isFailed(-1)) {
            imageType = options.getType();
            if (imageType == 1) {
                renderFactor = 16;
            }

            // In embedded mode every source is treated as raster.
            vectorFlag = AppContext2.embeddedMode ? false : options.isVector();
            origWidth = options.getWidth();
            origHeight = options.getHeight();
            if (vectorFlag) {
                animatedFlag = false;
                // A vector keeps a positive size set earlier and takes the option size only when
                // none is set.
                if (imageWidth <= 0 || imageHeight <= 0) {
                    imageWidth = origWidth;
                    imageHeight = origHeight;
                    // DPI is taken only above screen resolution, or for type 11 below 81. For
                    // example with a screen at 96, 300 dpi or type 11 at 72 dpi is kept, while 96
                    // dpi leaves the fields unchanged.
                    if (options.getDpiX() > 0.0F && options.getDpiY() > 0.0F) {
                        if (options.getDpiX() > DlgUtility.screenResolution || options.getDpiY() > DlgUtility.screenResolution) {
                            dpiX = options.getDpiX();
                            dpiY = options.getDpiY();
                        } else if (options.getType() == 11 && (options.getDpiX() < 81.0F || options.getDpiY() < 81.0F)) {
                            dpiX = options.getDpiX();
                            dpiY = options.getDpiY();
                        }
                    }
                }
            } else {
                animatedFlag = options.isAnimated();
                // A raster that is not animated may carry a GIF chunk. After extraction imagePath
                // points at the GIF and its options are read again.
                if (!animatedFlag && tryConvertToGif()) {
                    options = DelayLoader.getSharedHelper().getImage(imagePath);
                    animatedFlag = options.isAnimated();
                }

                if (imageType == 2) {
                    gifMode = GifImageWriter.isAnimatedGif(imagePath);
                }

                imageWidth = origWidth;
                imageHeight = origHeight;
                dpiX = options.getDpiX();
                dpiY = options.getDpiY();
            }

            // In app mode 2 the bitmap is dropped so the decoded file is used.
            if (document != null && document.getAppMode() == 2) {
                bitmap = null;
            }
        } else {
            // Without usable options, the object is valid only if a non-empty bitmap exists.
            BufferedImage bmp = getBufferedBitmap(false);
            if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
                loadFailed = true;
            }
        }

        loaded = true;
        // reloadPending is set directly here, so the effect image of the solid object is not
        // cleared as setReloadPending would do.
        reloadPending = !loadFailed;
        updateBounds();
    }

    /**
     * Refreshes the registry reference, the derived flags and the file timestamp, and seeds
     * frameBounds when it is missing, before recomputing the full sizes.
     */
    private void updateBounds() {
        if (shapeSheet == null) {
            if (solidObject != null) {
                shapeSheet = solidObject.getCellObjectSheet().getBinder().getImageRegistry();
            } else if (document != null && document.getWorkbook().getDoorsModel() != null) {
                shapeSheet = document.getWorkbook().getDoorsModel().getImageRegistry();
            }
        }

        updateFlags();
        // The timestamp lets refreshSourcePath notice a file changed on disk.
        if (!loadFailed && imagePath != null) {
            File file = new File(imagePath);
            if (file.exists()) {
                lastModified = file.lastModified();
            }
        }

        // A first frame takes the solid object's unscaled size rounded to whole pixels, or the
        // image size when there is no solid object.
        if (frameBounds == null) {
            if (solidObject != null) {
                frameBounds = new int[4];
                frameBounds[2] = (int)(solidObject.getWidth() + 0.5F);
                frameBounds[3] = (int)(solidObject.getHeight() + 0.5F);
            } else {
                frameBounds = new int[4];
                frameBounds[2] = imageWidth;
                frameBounds[3] = imageHeight;
            }
        }

        refreshBounds();
    }

    private void refreshBounds() {
        boolean zoom = ShapeUtil.isHiddenVisible();
        computeDrawSize(zoom);
    }

    /**
     * Derives the full image size from the visible rectangle by removing the margin fraction. A
     * frame 200 wide with horizontal margins of 10 and 10 gives (int)(200 / 0.8 + 0.5) = 250.
     * Vector sources read the margins as 0.
     */
    private void computeDrawSize(boolean zoom) {
        float sizeFactorX = 1.0F;
        float shadowWidth = readShadowSizeX(true) / 100.0F;
        float shadowHeight = readShadowSizeY(true) / 100.0F;
        float shadowOffsetX = readShadowOffsetX(true) / 100.0F;
        float shadowOffsetY = readShadowOffsetY(true) / 100.0F;
        if (zoom) {
            // A missing zoom rectangle is created from the object size times the zoom scale; its x
            // and y stay 0.
            if (zoomBounds == null) {
                if (solidObject != null) {
                    zoomBounds = new int[4];
                    zoomBounds[2] = (int)(solidObject.getWidth() * zoomScaleX + 0.5);
                    zoomBounds[3] = (int)(solidObject.getHeight() * zoomScaleY + 0.5);
                } else {
                    zoomBounds = new int[4];
                    zoomBounds[2] = (int)(imageWidth * zoomScaleX + 0.5);
                    zoomBounds[3] = (int)(imageHeight * zoomScaleY + 0.5);
                }
            }
        } else if (frameBounds == null) {
            if (solidObject != null) {
                frameBounds = new int[4];
                frameBounds[2] = (int)(solidObject.getWidth() * scaleX + 0.5);
                frameBounds[3] = (int)(solidObject.getHeight() * scaleY + 0.5);
            } else {
                frameBounds = new int[4];
                frameBounds[2] = (int)(imageWidth * scaleX + 0.5);
                frameBounds[3] = (int)(imageHeight * scaleY + 0.5);
            }
        }

        float scaleFactorX = sizeFactorX - shadowWidth - shadowHeight;
        if (zoom) {
            zoomWidth = (int)(zoomBounds[2] / scaleFactorX + 0.5F);
            // Results are clamped to at least 1 so later divisions and allocations never see 0.
            if (zoomWidth == 0) {
                zoomWidth = 1;
            }
        } else {
            normalWidth = (int)(frameBounds[2] / scaleFactorX + 0.5F);
            if (normalWidth == 0) {
                normalWidth = 1;
            }
        }

        float scaleFactorY = 1.0F - shadowOffsetX - shadowOffsetY;
        if (zoom) {
            zoomHeight = (int)(zoomBounds[3] / scaleFactorY + 0.5F);
            if (zoomHeight == 0) {
                zoomHeight = 1;
            }
        } else {
            normalHeight = (int)(frameBounds[3] / scaleFactorY + 0.5F);
            if (normalHeight == 0) {
                normalHeight = 1;
            }
        }
    }

    /**
     * Draws the picture into g. It first computes a clip from the shape, then takes one of two
     * routes: with skipDelayed it renders directly at pixel coordinates, otherwise it uses the
     * cached images through setDrawRectFor and fetchImage. Transform, hints and clip are restored
     * on every exit.
     */
    @Override
    public void paint(Graphics g, float x, float y, float width, float height,
                    float angle, int flip, float scaleX, float scaleY,
                    boolean highQuality, int renderMode, boolean skipDelayed) {

        if (width == 0.0F || height == 0.0F) {
            return;
        }

        // The layer comes from the EGraphics render flags; fetchImage treats layer 1 as a request
        // to avoid background loading.
        int layer = 0;
        if (g instanceof EGraphics) {
            layer = ((EGraphics)g).getRenderFlags() >> 8;
        }

        // Bit value 4 of renderMode is passed wherever a zoom flag is expected, so it selects
        // zoomBounds and the zoom cache key.
        boolean noAlpha = (renderMode & 4) != 0;
        // Application type 2 placeholder shapes without content draw nothing; other empty pictures
        // go to drawPlaceholder.
        if (!hasContent()) {
            if (solidObject != null && solidObject.getApplicationType() == 2
                && CommonUtil.isPlaceholderType(solidObject.getPlaceHolderType())) {
                return;
            }

            drawPlaceholder(g, x, y, width, height, angle, flip,
                scaleX, scaleY, highQuality, renderMode, skipDelayed, noAlpha);
            return;
        }

        // From here on every return must call decrementPaintDepth, or isNotPainting would stay
        // false.
        incrementPaintDepth();
        setPaintMode(renderMode);
        Graphics2D g2 = (Graphics2D)g;
        Shape originalClip = g.getClip();
        IBaseShape solidShape = solidObject != null ? solidObject.getShapeByPointer() : null;
        Shape clipShape = null;
        Shape selectionClip = null;
        Shape maskClip = null;
        double offsetX = 0.0;
        double offsetY = 0.0;
        Point2D origin = new Point2D.Double();
        IShapeMediator mediator = document.getMediator();
        ISolidObject selectedObject = null;
        boolean isSelected = false;
        boolean isMoving = false;
        boolean isDragging = false;
        int cacheKey = -1;

        // Dragging state applies only to temporary objects. The special-graphics case marks the
        // picture as moving and turns off the view's picture clip.
        if (mediator != null && mediator.getView() != null) {
            isDragging = (mediator.getView().isDndDragging() || mediator.getView().isDraging())
                && solidObject.isTempObject();

            if (GraphicsUtil.isSpecialGraphics(g2) && ShapeUtils.isClipPicture(mediator.getView(), solidObject)) {
                mediator.getView().setPictureClip(false);
                isMoving = true;
            }

            isSelected = ShapeUtils.isClipPicture(mediator.getView(), solidObject);
            selectedObject = mediator.getPicObj();
            if (selectedObject != null) {
                cacheKey = selectedObject.getCacheImageKey();
            }

            // While dragging, the selected object is replaced by its temporary copy so offsets
            // follow the copy.
            if ((mediator.getView().isDndDragging() || mediator.getView().isDraging())
                && selectedObject != null && selectedObject.getTempObject() != null) {
                selectedObject = selectedObject.getTempObject();
            }
        }

        boolean isPrinting = document.getViewState().printMode == 1;
        if (isSelected && isPrinting && mediator.getView() != null) {
            mediator.getView().setPictureClip(false);
        }

        // For OLE objects in app mode 1, the shape clip is skipped unless printMode is 2.
        boolean skipPainting = document.getAppMode() == 1 && this instanceof OleObject
            && document.getViewState().printMode != 2;

        if (solidObject != null && solidShape != null && hasContent() && !skipPainting) {
            double relativeX;
            double relativeY;
            // The origin is the draw position relative to the shape. When dragging or resizing it
            // is measured from the shape's start point, and flip codes add the width or height
            // back.
            if (isSelected) {
                relativeX = x - selectedObject.getX();
                relativeY = y - selectedObject.getY();
                if (isDragging || selectedObject.isResize()) {
                    relativeX = x - selectedObject.getShapeByPointer().getStartX();
                    relativeY = y - selectedObject.getShapeByPointer().getStartY();
                    if (flip == 1 || flip == 2) {
                        relativeY += height;
                    }

                    if (flip == 0 || flip == 2) {
                        relativeX += width;
                    }
                }
            } else {
                relativeX = x - solidObject.getX();
                relativeY = y - solidObject.getY();
            }

            // Children of a group, apart from special types and type 95, measure from the shape's
            // own bounds. Type 74 re-centres those bounds on the final centre when unrotated.
            if (solidObject.getParentObject() instanceof GroupShape2
                && !ShapeTypes.isSpecialType(solidShape.getType(), false)
                && solidShape.getType() != 95) {

                Rectangle2D bounds = solidShape.getShape().getBounds2D();
                Point2D center = solidObject.getFinalCenterPoint(1.0, 1.0, null);
                if (solidShape.getType() == 74) {
                    bounds = solidShape.getRectBounds();
                    if (angle == 0.0F) {
                        bounds.setFrame(bounds.getX() + center.getX() - bounds.getCenterX(),
                            bounds.getY() + center.getY() - bounds.getCenterY(),
                            bounds.getWidth(), bounds.getHeight());
                    }
                }

                relativeX = x - bounds.getX();
                relativeY = y - bounds.getY();
            }

            // The relative origin is scaled to device pixels before any clip shape is transformed.
            origin.setLocation(relativeX * scaleX, relativeY * scaleY);
            if (emo.commonkit.image.ShapeUtils.isImageShape(solidShape) || emo.commonkit.image.ShapeUtils.isTransformableType(solidShape.getType())) {
                // For application type 0 when printing is off or the object is a link range, the
                // shape is rotated in unscaled space and then transformed. The other branches
                // transform first and rotate afterwards.
                if (solidObject.getApplicationType() == 0
                    && (document.getViewState().printMode == -1 || solidObject.isLinkRange())) {
                    clipShape = ObjectRenderUtil.transformShape(
                        ShapeUtils.rotate(solidShape.getShape(), angle,
                            solidObject.getFinalCenterPoint(1.0, 1.0, origin)),
                        scaleX, scaleY, origin);
                    offsetX = solidObject.getFinalCenterPoint(1.0, 1.0, origin).getX();
                    offsetY = solidObject.getFinalCenterPoint(1.0, 1.0, origin).getY();
                } else {
                    if (solidObject.getShapeType() == 19) {
                        clipShape = ShapeUtils.rotateFill(
                            ObjectRenderUtil.transformShape(solidShape.getFillShape(), scaleX, scaleY, origin), angle, null);
                    } else if (solidObject.getShapeType() == 74
                        && solidObject.getParentObject() != null
                        && ((ShapeObject)solidObject.getParentObject()).isGroup()) {

                        clipShape = ShapeUtils.rotate(
                            ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin), angle, null);
                    } else {
                        clipShape = ShapeUtils.rotate(
                            ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin), angle,
                            solidObject.getFinalCenterPoint(scaleX, scaleY, origin));
                    }
                    // The centre kept in offsetX and offsetY is used later as the rotation pivot
                    // for image and transformable shapes.
                    offsetX = solidObject.getFinalCenterPoint(scaleX, scaleY, origin).getX();
                    offsetY = solidObject.getFinalCenterPoint(scaleX, scaleY, origin).getY();
                }
            } else if (emo.commonkit.image.ShapeUtils.isPictureType(solidObject.getShapeType())) {
                if (solidObject.getApplicationType() == 0
                    && (document.getViewState().printMode == -1 || solidObject.isLinkRange())) {
                    clipShape = ObjectRenderUtil.transformShape(
                        ShapeUtils.rotate(solidShape.getFillShape(), angle,
                            solidObject.getFinalCenterPoint(1.0, 1.0, origin)),
                        scaleX, scaleY, origin);
                } else if (solidObject.getShapeType() == 19) {
                    clipShape = ShapeUtils.rotateFill(
                        ObjectRenderUtil.transformShape(solidShape.getFillShape(), scaleX, scaleY, origin), angle, null);
                } else {
                    clipShape = ShapeUtils.rotate(
                        ObjectRenderUtil.transformShape(solidShape.getFillShape(), scaleX, scaleY, origin), angle, null);
                }
            } else if (solidObject.getApplicationType() == 0
                && (document.getViewState().printMode == -1 || solidObject.isLinkRange())) {
                clipShape = ObjectRenderUtil.transformShape(
                    ShapeUtils.rotate(solidShape.getShape(), angle, null),
                    scaleX, scaleY, origin);
            } else if (noAlpha) {
                clipShape = ShapeUtils.rotate(
                    ObjectRenderUtil.scaleExact(solidShape.getShape(), scaleX, scaleY, origin, false),
                    angle, null);
            } else {
                clipShape = ShapeUtils.rotate(
                    ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin), angle, null);
            }

            // A selected picture gets a selection clip from its fill or outline and a mask clip
            // from the selected object's shape. They bound the preview and the masked full image
            // drawn later.
            if (isSelected) {
                boolean shouldDetect = emo.commonkit.image.ShapeUtils.isPictureType(solidObject.getShapeType())
                    || isDragging && (solidObject.getShapeType() == 728 || solidObject.getShapeType() == 106);

                if (shouldDetect) {
                    if (solidObject.getShapeType() == 19) {
                        selectionClip = ShapeUtils.rotateFill(
                            ObjectRenderUtil.transformShape(solidShape.getFillShape(), scaleX, scaleY, origin), angle, null);
                    } else {
                        selectionClip = ShapeUtils.rotate(
                            ObjectRenderUtil.transformShape(solidShape.getFillShape(), scaleX, scaleY, origin), angle, null);
                    }
                } else if (!emo.commonkit.image.ShapeUtils.isImageShape(solidShape) && !emo.commonkit.image.ShapeUtils.isTransformableType(solidShape.getType())) {
                    selectionClip = ShapeUtils.rotate(
                        ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin), angle, null);
                } else {
                    selectionClip = ShapeUtils.rotate(
                        ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin), angle,
                        solidObject.getFinalCenterPoint(scaleX, scaleY, origin));
                }

                maskClip = ObjectRenderUtil.transformShape(selectedObject.getShapeByPointer().getShape(), scaleX, scaleY, origin);
            }

            // In plain mode the clip shape is computed but not applied.
            if (!ObjectRenderUtil.isPlainMode()) {
                g2.clip(clipShape);
            }
        }

        AffineTransform originalTransform = g2.getTransform();
        RenderingHints originalHints = g2.getRenderingHints();
        // Direct route: coordinates are scaled here and the image is drawn without the
        // frame-bounds cache.
        if (skipDelayed) {
            if (scaleX <= 0.0F || scaleY <= 0.0F) {
                scaleX = 1.0F;
                scaleY = 1.0F;
            }

            int drawX = (int)(x * scaleX + 0.5F);
            int drawY = (int)(y * scaleY + 0.5F);
            int drawWidth = (int)(width * scaleX + 0.5F);
            int drawHeight = (int)(height * scaleY + 0.5F);
            // For non-rectangular, unfilled, unclipped shapes the drawn size follows the shape's
            // bounds rather than the given width and height.
            if (!isSelected && clipShape != null && solidShape != null
                && solidShape.getType() != 1 && !isSelected
                && !emo.commonkit.image.ShapeUtils.isFilledType(solidShape.getType())
                && !emo.commonkit.image.ShapeUtils.isClipType(solidShape.getType())
                && !ObjectRenderUtil.isPlainMode()) {

                Rectangle2D bounds = solidShape.getShape().getBounds2D();
                drawWidth = (int)(bounds.getWidth() * scaleX + 0.5);
                drawHeight = (int)(bounds.getHeight() * scaleY + 0.5);
            }

            // A zero size at a non-zero origin becomes 1 pixel; a size still at 0 ends painting.
            if (drawWidth == 0 && drawX != 0) {
                drawWidth = 1;
            }

            if (drawHeight == 0 && drawY != 0) {
                drawHeight = 1;
            }

            if (drawWidth == 0 || drawHeight == 0) {
                g.setClip(originalClip);
                decrementPaintDepth();
                return;
            }

            // Rotation pivots on the centre of the scaled rectangle.
            if (angle != 0.0F) {
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.rotate((angle * Math.PI) / 180.0, x * scaleX + width * scaleX / 2.0F,
                    y * scaleY + height * scaleY / 2.0F);
            }

            // Flip codes 0 and 2 mirror horizontally, codes 1 and 2 mirror vertically, and any
            // other code mirrors nothing. Mirroring scales by -1 around the rectangle's centre.
            int scaleXFlag = flip != 0 && flip != 2 ? 1 : -1;
            int scaleYFlag = flip != 1 && flip != 2 ? 1 : -1;
            if (scaleXFlag != 1 || scaleYFlag != 1) {
                int centerX = drawX + drawWidth / 2;
                int centerY = drawY + drawHeight / 2;
                g2.translate(centerX, centerY);
                g2.scale(scaleXFlag, scaleYFlag);
                g2.translate(-centerX, -centerY);
            }

            EGraphics fontGraphics = null;
            if (g2 instanceof EGraphics) {
                fontGraphics = (EGraphics)g2;
            }

            // A native direct draw of the vector file is tried only when unrotated, unmirrored,
            // free of effects and margins, and supported by the graphics. When it succeeds the
            // state is restored and painting ends.
            if (directDraw && unscaled && vectorFlag && angle == 0.0F && scaleXFlag == 1 && scaleYFlag == 1
                && ENativeMethods.isCanDrawImageDirect() && fontGraphics != null
                && fontGraphics.drawImageDirect(imagePath, getImage(), drawX, drawY, drawWidth, drawHeight, null, 0.0F, 0)) {

                g2.setRenderingHints(originalHints);
                g2.setTransform(originalTransform);
                g.setClip(originalClip);
                decrementPaintDepth();
                return;
            }

            BufferedImage image;
            // Without effects or margins and outside direct-render mode, wrapper graphics and
            // rasters use the adjusted default image. Vectors are loaded through the cache at
            // scale 2 when the full size is under 120,000 pixels, otherwise at scale 1.
            if (directDraw && unscaled && !CommonUtil.isDirectRender()) {
                if (g instanceof EGraphicsWrapper) {
                    if (((EGraphics)g).getTarget() instanceof DeviceGraphics && solidObject != null
                        && UIConstants.OS == 1 && solidObject.getApplicationType() == 2) {
                        setScaleFor(noAlpha, scaleX, scaleY);
                        setDrawRectFor(false, x, y, width, height);
                    }
                    image = getDefaultImageFromBitmap();
                } else if (vectorFlag) {
                    computeDrawSize(noAlpha);
                    if (normalWidth * normalHeight < 120000) {
                        setScaleFor(noAlpha, 2.0, 2.0);
                    } else {
                        setScaleFor(noAlpha, 1.0, 1.0);
                    }
                    setDrawRectFor(false, x, y, width, height);
                    image = getImageFor(false, skipDelayed);
                } else {
                    if (solidObject != null && UIConstants.OS == 1
                        && solidObject.getApplicationType() == 2) {
                        setScaleFor(noAlpha, scaleX, scaleY);
                        setDrawRectFor(false, x, y, width, height);
                    }
                    image = getDefaultImageFromBitmap();
                }
            } else {
                // Vectors drawn more than 20 times smaller than their original width are prepared
                // at scale 2.
                if (vectorFlag && origWidth / width > 20.0F) {
                    setScaleFor(noAlpha, 2.0, 2.0);
                } else {
                    setScaleFor(noAlpha, 1.0, 1.0);
                }

                setDrawRectFor(noAlpha, x, y, width, height);
                // OS code 0 outside printing, export on OS code 1, device graphics on OS code 0
                // and special graphics all use the adjusted default image. Other targets use the
                // cache.
                if (UIConstants.OS == 0 && PrintState.getPrintMode() == 0) {
                    image = getDefaultImageFromBitmap();
                } else if (UIConstants.OS == 1 && ExportManager.getInstance().isExporting()) {
                    image = getDefaultImageFromBitmap();
                } else if ((g instanceof EGraphics && ((EGraphics)g).getTarget() instanceof DeviceGraphics
                    || g instanceof DeviceGraphics) && UIConstants.OS == 0) {
                    image = getDefaultImageFromBitmap();
                } else if (GraphicsUtil.isSpecialGraphics(g2)) {
                    image = getDefaultImageFromBitmap();
                } else {
                    image = getImageFor(false, skipDelayed);
                }
            }

            // Outside embedded mode, images in other raster types are copied into a 3- or 4-byte
            // layout before drawing.
            if (!AppContext2.embeddedMode && image != null
                && image.getType() != BufferedImage.TYPE_3BYTE_BGR
                && image.getType() != BufferedImage.TYPE_4BYTE_ABGR) {

                int imgWidth = image.getWidth();
                int imgHeight = image.getHeight();
                BufferedImage buffered = new BufferedImage(imgWidth, imgHeight,
                    image.getColorModel().hasAlpha() ? BufferedImage.TYPE_4BYTE_ABGR : BufferedImage.TYPE_3BYTE_BGR);

                buffered.getGraphics().drawImage(image, 0, 0, null);
                image = buffered;
            }

            // Device targets always get the adjusted default image, and objects the model reports
            // as marked get alpha 0.99.
            if (g2 instanceof EGraphics && ((EGraphics)g2).getTarget() instanceof DeviceGraphics) {
                image = getDefaultImageFromBitmap();
                if (((DoorsDocument)document.getWorkbook().getDoorsModel()).isMarked(solidObject)) {
                    image = ImageUtils.applyAlpha(image, 0.99F);
                }
            }

            if (g2 instanceof EGraphics && ((EGraphics)g2).getTarget() instanceof GraphicsTarget
                && solidObject.getObjectType() != 17) {
                image = getDefaultImageFromBitmap();
            }

            // Type 11 images under 640,000 pixels are re-rendered by EMFParser at the draw size.
            // For device graphics on OS code 0 both dimensions are divided by 1 minus the
            // shadowInfo[1] and shadowInfo[3] percentages. The border tint is then applied.
            if (imageType == 11 && imageHeight * imageWidth < 640000 && drawWidth != 0 && drawHeight != 0) {
                EMFParser parser = new EMFParser();
                double[] shadowInfo = {
                    getShadowOffsetX(),
                    getShadowSizeX(),
                    getShadowOffsetY(),
                    getShadowSizeY()
                };
                int targetWidth = (int)(drawWidth / (1.0 - shadowInfo[1] / 100.0 - shadowInfo[3] / 100.0) + 0.5);
                int targetHeight = (int)(drawHeight / (1.0 - shadowInfo[1] / 100.0 - shadowInfo[3] / 100.0) + 0.5);
                BufferedImage parsed;
                if ((g instanceof EGraphics && ((EGraphics)g).getTarget() instanceof DeviceGraphics
                    || g instanceof DeviceGraphics) && UIConstants.OS == 0) {
                    parsed = parser.getImage(imagePath, targetWidth, targetHeight, imageType, shadowInfo);
                } else {
                    parsed = parser.getImage(imagePath, drawWidth, drawHeight, imageType, shadowInfo);
                }

                image = applyBorder(parsed);
            }

            // Type 12 images are rendered by WMFParser. Sizes over 900,000 pixels are capped at
            // 1000 wide, or 900 tall for portrait: 3000 x 2000 becomes 1000 x 666. The aspect
            // ratio then follows the draw rectangle: a 300 x 150 draw turns 1000 x 666 into 1000 x
            // 500.
            if (imageType == 12 && drawWidth != 0 && drawHeight != 0) {
                ImageOptions options = CachedImageLoader.getService().loadParams(imagePath);
                int sourceHeight = imageHeight;
                int sourceWidth = imageWidth;
                if (options != null) {
                    sourceHeight = options.getHeight();
                    sourceWidth = options.getWidth();
                    if (sourceHeight == 1 && sourceWidth == 1) {
                        sourceWidth = frameBounds[2];
                        sourceHeight = frameBounds[3];
                    }

                    if (sourceHeight * sourceWidth > 900000) {
                        if (sourceHeight <= sourceWidth) {
                            sourceHeight = 1000 * sourceHeight / sourceWidth;
                            sourceWidth = 1000;
                        } else {
                            sourceWidth = 900 * sourceWidth / sourceHeight;
                            sourceHeight = 900;
                        }
                    }
                }

                WMFParser parser = new WMFParser();
                double[] shadowInfo = {
                    getShadowOffsetX(),
                    getShadowSizeX(),
                    getShadowOffsetY(),
                    getShadowSizeY()
                };

                if (drawHeight <= drawWidth) {
                    sourceHeight = sourceWidth * drawHeight / drawWidth;
                }

                if (drawHeight > drawWidth) {
                    sourceWidth = sourceHeight * drawWidth / drawHeight;
                }

                image = applyBorder(parser.getImage(imagePath, sourceWidth, sourceHeight, imageType, shadowInfo));
            }

            // Images more than 8 times the draw size, by integer division, are cut to a third. For
            // example 2700 pixels drawn at 300 gives 9 and is scaled to 900.
            if (image != null && (image.getWidth() / drawWidth > 8
                || image.getHeight() / drawHeight > 8)) {
                image = ImageScaler.scaleImage(image, image.getWidth() / 3, image.getHeight() / 3);
            }

            drawImageAt(g2, image, drawX, drawY, drawWidth, drawHeight);
            // Raster cache entries are purged after a direct draw, so the next cached paint
            // rebuilds them.
            clearCachedImages();
        } else {
            // Cached route. For non-rectangular unfilled shapes, or while moving, the draw
            // rectangle becomes the shape bounds: the position is taken from the transformed
            // bounds divided back by the scale, the size from the untransformed bounds.
            if (!isSelected && (clipShape != null && solidShape != null
                && solidShape.getType() != 1 && !isSelected
                && !emo.commonkit.image.ShapeUtils.isFilledType(solidShape.getType())
                && !emo.commonkit.image.ShapeUtils.isClipType(solidShape.getType())
                && !ObjectRenderUtil.isPlainMode() || isMoving)) {

                Rectangle2D shapeBounds = BoundsUtil.getBounds(solidShape.getShape());
                Rectangle2D transformed;
                if (noAlpha) {
                    transformed = BoundsUtil.getBounds(ObjectRenderUtil.scaleExact(solidShape.getShape(), scaleX, scaleY, origin, false));
                } else {
                    transformed = BoundsUtil.getBounds(ObjectRenderUtil.transformShape(solidShape.getShape(), scaleX, scaleY, origin));
                }

                x = (float)transformed.getX() / scaleX;
                y = (float)transformed.getY() / scaleY;
                width = (float)shapeBounds.getWidth();
                height = (float)shapeBounds.getHeight();
                // While a temporary copy is dragged, flipped axes get a negative size with the
                // origin moved to the far edge, so the rectangle is mirrored.
                if (mediator != null && mediator.getView() != null
                    && mediator.getView().isDraging() && solidObject.isTempObject()) {

                    boolean flipHorizontal = solidObject.getFlip() == 0 || solidObject.getFlip() == 2;
                    boolean flipVertical = solidObject.getFlip() == 1 || solidObject.getFlip() == 2;
                    x = flipHorizontal ? x + width : x;
                    y = flipVertical ? y + height : y;
                    width = flipHorizontal ? -width : width;
                    height = flipVertical ? -height : height;
                }
            }

            // In the application type 0 print-off or link-range case the graphics is scaled and
            // the stored scale is 1, so the bounds stay in unscaled units.
            if (solidObject != null && solidObject.getApplicationType() == 0
                && (document.getViewState().printMode == -1 || solidObject.isLinkRange())) {
                g2.scale(scaleX, scaleY);
                setScaleFor(noAlpha, 1.0, 1.0);
            } else {
                setScaleFor(noAlpha, scaleX, scaleY);
            }

            // setDrawRectFor also decides whether the cached image for this size must be rebuilt.
            setDrawRectFor(noAlpha, x, y, width, height);
            int[] bounds = noAlpha ? zoomBounds : frameBounds;
            if (bounds[2] == 0 || bounds[3] == 0) {
                g.setClip(originalClip);
                decrementPaintDepth();
                return;
            }

            int drawX;
            int drawY;
            int drawWidth;
            int drawHeight;
            // The bounds array is read under its own lock so the four values are copied together.
            synchronized (bounds) {
                drawX = bounds[0];
                drawY = bounds[1];
                drawWidth = bounds[2];
                drawHeight = bounds[3];
            }

            if (isSelected) {
                // For a selected picture the clip is replaced by the selection clip.
                g2.setClip(selectionClip);
            }

            if (angle != 0.0F) {
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                // Unselected image or transformable shapes outside groups rotate around the shape
                // centre found earlier; other shapes rotate around the centre of the bounds.
                if ((emo.commonkit.image.ShapeUtils.isImageShape(solidShape) || emo.commonkit.image.ShapeUtils.isTransformableType(solidShape.getType()))
                    && !isSelected && (solidObject.getParentObject() == null || !((ShapeObject)solidObject.getParentObject()).isGroup())) {
                    g2.rotate((angle * Math.PI) / 180.0, offsetX, offsetY);
                } else {
                    g2.rotate((angle * Math.PI) / 180.0, bounds[0] + bounds[2] / 2,
                        bounds[1] + bounds[3] / 2);
                }
            }

            // A picture anchored in a rotated frame of a text document gets bicubic interpolation
            // here; the rotate call uses angle 0.0.
            if (mediator != null && mediator.getAppType() == 1 && mediator.getWord() != null) {
                Document2Model model = mediator.getWord().getDocument();
                if (solidObject != null) {
                    long position = model.getPosition(solidObject.getPositionID());
                    if (PositionUtil.getKind(position) == 5) {
                        ISolidObject frame = BorderUtil.findFrame(model, position);
                        if (frame != null && frame.getRotateAngle() != 0.0F) {
                            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                            g2.rotate(0.0, bounds[0] + bounds[2] / 2,
                                bounds[1] + bounds[3] / 2);
                        }
                    }
                }
            }

            int scaleXFlag = flip != 0 && flip != 2 ? 1 : -1;
            int scaleYFlag = flip != 1 && flip != 2 ? 1 : -1;
            if (scaleXFlag != 1 || scaleYFlag != 1) {
                int centerX = bounds[0] + bounds[2] / 2;
                int centerY = bounds[1] + bounds[3] / 2;
                g2.translate(centerX, centerY);
                g2.scale(scaleXFlag, scaleYFlag);
                g2.translate(-centerX, -centerY);
            }

            // Animated GIFs draw a new frame on each paint and never use the cache. The writer is
            // rebuilt when the size or path changes, and a missing file falls back to
            // fallbackPath.
            if (animatedFlag && CommonUtil.animateGif) {
                File file = null;
                if (gifMode) {
                    if (gifWriter != null && (lastWidth != width || lastHeight != height || gifPath != imagePath)) {
                        gifWriter.release();
                        gifWriter = null;
                    }

                    if (gifWriter == null) {
                        gifFrame = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_ARGB);
                        lastHeight = height;
                        lastWidth = width;
                        gifPath = imagePath;
                        if (imagePath != null) {
                            file = new File(imagePath);
                        }

                        if (file != null && file.exists() || imagePath == null) {
                            gifWriter = new GifImageWriter(imagePath, gifFrame, (int)width, (int)height);
                        } else {
                            gifWriter = new GifImageWriter(fallbackPath, gifFrame, (int)width, (int)height);
                        }
                    }

                    // The writer renders into gifFrame, which gets the full effect chain before it
                    // is drawn at the scaled rectangle.
                    gifWriter.render((int)width, (int)height);
                    if (gifFrame != null) {
                        g2.drawImage(applyBorderEffects(gifFrame),
                            (int)(x * scaleX), (int)(y * scaleY),
                            (int)(width * scaleX), (int)(height * scaleY), null);
                    }
                } else {
                    if (gifReader == null) {
                        if (imagePath != null) {
                            file = new File(imagePath);
                        }

                        if (file != null && file.exists() || imagePath == null) {
                            gifReader = new GifImageReader(imagePath);
                        } else {
                            gifReader = new GifImageReader(fallbackPath);
                        }
                    }

                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    // The reader advances one frame per paint call.
                    gifFrame = gifReader.nextFrame();
                    gifFrame = applyBorderEffects(gifFrame);
                    g.drawImage(gifFrame,
                        (int)(x * scaleX), (int)(y * scaleY),
                        (int)(width * scaleX), (int)(height * scaleY), null);
                }

                g2.setTransform(originalTransform);
                g.setClip(originalClip);
                decrementPaintDepth();
                return;
            }

            BufferedImage image = null;
            // Selected pictures get a full image in the mask clip, covered with the mask colour,
            // then the preview inside the selection. Temporary or dragged objects use the image
            // cached under the selected object's key.
            if (isSelected) {
                Shape savedClip = g2.getClip();
                if (!selectedObject.isTempObject() && !isDragging) {
                    image = createPreview(scaleX, scaleY, true);
                } else {
                    image = ImageCache.getInstance().getImageByKey(cacheKey);
                }

                boolean hasInvertEffect = ObjectFilters.hasInvertEffect(solidObject);
                boolean hasExposureEffect = ObjectFilters.hasExposureEffect(solidObject);
                boolean hasGammaEffect = ObjectFilters.hasGammaEffect(solidObject);
                boolean hasSoftnessEffect = ObjectFilters.hasSoftnessEffect(solidObject);
                boolean isPrintMode = document.getViewState().printMode != 0;
                // The masked pass runs when not zoomed, not type 11 and not printing, and when the
                // picture has no invert, exposure, gamma or softness effect unless it is dragged
                // or temporary.
                if (!ShapeUtil.isHiddenVisible() && imageType != 11
                    && (!hasInvertEffect && !hasExposureEffect && !hasGammaEffect && !hasSoftnessEffect
                    || isDragging || selectedObject.isTempObject())
                    && !isPrintMode) {

                    g2.setClip(maskClip);
                    Rectangle viewportSize = mediator != null ? mediator.getViewPortSize() : null;
                    // Outside app type 1, the mask is also limited to the viewport rotated back by
                    // the angle, but only when unmirrored.
                    if (viewportSize != null && mediator.getAppType() != 1) {
                        if (scaleXFlag == 1 && scaleYFlag == 1) {
                            g2.clip(ShapeUtils.rotate(
                                ObjectRenderUtil.transformShape(viewportSize, 1.0, 1.0, null), -angle,
                                new Point2D.Double(bounds[0] + bounds[2] / 2,
                                    bounds[1] + bounds[3] / 2)));
                        }
                    }

                    TextEditor editor = EditorHelper.getActiveEditor(document);
                    if (editor != null && EditorHelper.isTextMode(editor.getEditorType())
                        && solidObject != null) {

                        // In text editors the clip follows the visible bounds of the selected
                        // object, except for two position type bit patterns and the outline view.
                        // Floating objects are shifted by their frame's text offset and margins.
                        long position = editor.getDocument().getPosition(solidObject.getPositionID());
                        if (BitMaskUtil.getTypeBits(position) != 1152921504606846976L
                            && BitMaskUtil.getTypeBits(position) != 2305843009213693952L
                            && !DocumentViewUtils.isOutlineView(editor)) {

                            Rectangle clipBounds = ((Rectangle2D)ShapeUtils.getVisibleBounds(editor, selectedObject, viewportSize)).getBounds();
                            if (EditorHelper.isFloating(position) && !PositionUtil.isExcluded(editor, position)) {
                                ISolidObject frame = BorderUtil.findFrame(editor.getDocument(), position);
                                float frameX = 0.0F;
                                float frameY = 0.0F;
                                if (frame != null) {
                                    Rectangle2D textBounds = frame.getTextSize();
                                    double textX = textBounds.getX();
                                    double textY = textBounds.getY();
                                    clipBounds.x -= (int)(textX * scaleX);
                                    clipBounds.y -= (int)(textY * scaleX);
                                    LayoutNode node = LayoutUtils.findLeafAt2(editor, position, false);
                                    if (node != null) {
                                        LayoutNode parentNode = node.getParentNode();
                                        if (parentNode instanceof TextFrame) {
                                            float left = frameX + parentNode.getX();
                                            float top = frameY + parentNode.getY();
                                            TextFrame textFrame = (TextFrame)parentNode;
                                            frameX = left + textFrame.getLeftMargin();
                                            frameY = top + textFrame.getTopMargin();
                                        }
                                    }
                                }

                                clipBounds.x -= (int)(frameX * scaleX);
                                clipBounds.y -= (int)(frameY * scaleX);
                            }

                            // Mirroring moves the clip's centre to the other side of the draw
                            // centre. With a draw centre at 150 and a clip centre at 100 the
                            // adjustment is 100, giving a clip centre of 200.
                            if (scaleXFlag == -1) {
                                int center = clipBounds.x + clipBounds.width / 2;
                                int adjustment = (drawX + drawWidth / 2 - center) * 2;
                                clipBounds.x += adjustment;
                            }

                            if (scaleYFlag == -1) {
                                int center = clipBounds.y + clipBounds.height / 2;
                                int adjustment = (drawY + drawHeight / 2 - center) * 2;
                                clipBounds.y += adjustment;
                            }

                            if (angle == 0.0F) {
                                g2.clip(clipBounds);
                            } else {
                                // A single-axis mirror reverses the rotation direction, so 360
                                // minus the angle is used, and the clip is rotated back by that
                                // amount around the frame centre.
                                float effectiveAngle = scaleXFlag * scaleYFlag == 1
                                    ? angle : 360.0F - angle;
                                g2.clip(ShapeUtils.rotate(
                                    ObjectRenderUtil.transformShape(clipBounds, 1.0, 1.0, null), -(effectiveAngle % 360.0F),
                                    new Point2D.Double(frameBounds[0] + frameBounds[2] / 2,
                                        frameBounds[1] + frameBounds[3] / 2)));
                            }
                        }
                    }

                    drawImageAt(g2, image, drawX, drawY, drawWidth, drawHeight);
                    Color prevColor = g2.getColor();
                    g2.setColor(DrawingDefaults.maskColor);
                    g2.fillRect(drawX, drawY, drawWidth, drawHeight);
                    g2.setColor(prevColor);
                }

                // The current clip is intersected with the clip saved before the masked pass, then
                // the preview is drawn on top.
                g2.clip(savedClip);
                if (isDragging) {
                    drawImageAt(g2, ImageCache.getInstance().getImageByKey(cacheKey), drawX, drawY, drawWidth, drawHeight);
                } else {
                    drawImageAt(g2, createPreview(scaleX, scaleY, false), drawX, drawY, drawWidth, drawHeight);
                }
            } else {
                // Tells EGraphics a background load is pending whenever fetchImage is about to
                // take its delayed path for application type 2 pictures.
                if (g2 instanceof EGraphics && refreshed && !noAlpha && !ShapeUtil.isSessionActive()
                    && !ShapeUtil.inPictureExport && !skipDelayed && !forceCache && solidObject != null
                    && bitmap == null && solidObject.getApplicationType() == 2) {
                    ((EGraphics)g2).setDelayPending(true);
                }

                // While dragging, refreshed is cleared so fetchImage reuses the cached image
                // instead of rebuilding it on every move.
                if (isDragging) {
                    refreshed = false;
                }

                // Render modes of 100 and above pass the image through CommonUtil.convertImage
                // before drawing.
                if (renderMode >= 100) {
                    drawImageAt(g2, CommonUtil.convertImage(fetchImage(noAlpha, skipDelayed, layer)), drawX, drawY, drawWidth, drawHeight);
                } else {
                    drawImageAt(g2, fetchImage(noAlpha, skipDelayed, layer), drawX, drawY, drawWidth, drawHeight);
                }
            }

            // Only the preview built in the selected branch is flushed here; cached images are
            // left alone.
            if (image != null) {
                image.flush();
            }
        }

        g2.setRenderingHints(originalHints);
        g2.setTransform(originalTransform);
        g2.setClip(originalClip);
        g.setClip(originalClip);
        decrementPaintDepth();
    }

    /**
     * Runs the full effect chain on an animated frame. Unlike loadImage, temperature applies
     * regardless of click mode, and neither brightness alpha nor grey-out is used.
     */
    private BufferedImage applyBorderEffects(BufferedImage image) {
        BufferedImage result = ImageUtils.adjustImage(image, null,
            readShadowSizeX(true), readShadowSizeY(true), readShadowOffsetX(true),
            readShadowOffsetY(true), getEffectType2(), getBrightness(),
            getContrast(), getVisibleShadowColor(), renderFactor);

        float opacity = getOpacity();
        if (opacity != 0.0F) {
            result = ImageUtils.applySharpness(result, null, opacity);
        }

        float gamma = getGamma();
        if (gamma != 1.0) {
            result = ImageUtils.applySoften(result, null, gamma);
        }

        int temperature = getColorTemperature();
        if (temperature != 6500) {
            result = ImageUtils.applyTemperature(result, null, temperature);
        }

        int borderWidth = getBorderWidth();
        if (borderWidth != -1) {
            int colorValue = 0;
            if (solidObject == null || solidObject.getParent() == null) {
                colorValue = getBorderColor();
            } else {
                ColorPalette palette = solidObject.getParent().getPalette();
                if (palette != null) {
                    int colorIndex = getBorderColorIndex();
                    if (colorIndex >= 0) {
                        Color color = palette.getColor(colorIndex);
                        if (color != null) {
                            colorValue = color.getRGB();
                        }
                    } else {
                        colorValue = getBorderColor();
                    }
                }
            }

            result = ImageUtils.applyTint(result, null, borderWidth, colorValue);
        }

        if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
            || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
            result = ImageUtils.adjustImage(result, null, 0.0, 0.0, 0.0, 0.0,
                3, -0.7F, 1.7F, null, 0);
        }

        return result;
    }

    /**
     * Renders the default image and runs the same effect chain as applyBorderEffects.
     */
    private BufferedImage getDefaultImageFromBitmap() {
        BufferedImage bitmap = ImageUtils.adjustImage(getDefaultImage(), null, readShadowSizeX(true),
            readShadowSizeY(true), readShadowOffsetX(true), readShadowOffsetY(true),
            getEffectType2(), getBrightness(), getContrast(), getVisibleShadowColor(),
            renderFactor);

        float opacity = getOpacity();
        if (opacity != 0.0F) {
            bitmap = ImageUtils.applySharpness(bitmap, null, opacity);
        }

        float gamma = getGamma();
        if (gamma != 1.0) {
            bitmap = ImageUtils.applySoften(bitmap, null, gamma);
        }

        int temperature = getColorTemperature();
        if (temperature != 6500) {
            bitmap = ImageUtils.applyTemperature(bitmap, null, temperature);
        }

        int borderWidth = getBorderWidth();
        if (borderWidth != -1) {
            int colorValue = 0;
            if (solidObject == null || solidObject.getParent() == null) {
                colorValue = getBorderColor();
            } else {
                ColorPalette palette = solidObject.getParent().getPalette();
                if (palette != null) {
                    int colorIndex = getBorderColorIndex();
                    if (colorIndex >= 0) {
                        Color color = palette.getColor(colorIndex);
                        if (color != null) {
                            colorValue = color.getRGB();
                        }
                    } else {
                        colorValue = getBorderColor();
                    }
                }
            }

            bitmap = ImageUtils.applyTint(bitmap, null, borderWidth, colorValue);
        }

        if (getEffectType() == 3 && (Math.abs(getBrightness() + 0.7F) >= 0.01F
            || Math.abs(getContrast() - 1.7F) >= 0.01F)) {
            bitmap = ImageUtils.adjustImage(bitmap, null, 0.0, 0.0, 0.0, 0.0,
                3, -0.7F, 1.7F, null, 0);
        }

        // Once the registry holds more images than FormatTable.imageLimit, the model is asked to
        // release images.
        if (shapeSheet != null && shapeSheet.getSize() > FormatTable.imageLimit) {
            getSheetModel().releaseImages(1);
        }

        return bitmap;
    }

    /**
     * Draws image into the given rectangle. It widens the clip and image by a pixel where needed,
     * adds hatch lines for OLE objects that report a shadow, or draws a cached colour overlay when
     * edgeColor is set. A null image draws nothing.
     */
    private void drawImageAt(Graphics2D g2, BufferedImage image, int x, int y, int width, int height) {
        if (image == null) {
            return;
        }

        if (edgeColor == null) {
            if (image.getWidth() == width && image.getHeight() == height) {
                IBaseShape shape = solidObject != null ? solidObject.getShapeByPointer() : null;
                float angle = solidObject == null ? 0.0F : solidObject.getTotalAngle();
                // Unrotated shapes of type 75 or 1 get a clip 1 pixel larger on every side, so the
                // enlarged draw below is not cut off.
                if (shape != null && (shape.getType() == 75 || shape.getType() == 1) && angle == 0.0F) {
                    Rectangle2D clip = g2.getClipBounds();
                    Rectangle2D newClip = new Rectangle();
                    newClip.setFrame(clip.getX() - 1.0, clip.getY() - 1.0,
                        clip.getWidth() + 2.0, clip.getHeight() + 2.0);
                    g2.setClip(newClip);
                }

                // With fill type -1 the image is drawn 1 pixel larger on each side, except for
                // application type 0 when the fill is not visible.
                if (solidObject != null && attrLibrary != null
                    && CellAttributes3.getFillType(attrLibrary, solidObject.getFillAttRow(),
                        solidObject.getPaintFillLib()) == -1) {
                    if (solidObject.getApplicationType() == 0
                        && !CellAttributes3.isFillVisible(attrLibrary, solidObject.getFillAttRow(),
                            solidObject.getLineOtherLib())) {
                        g2.drawImage(image, x, y, width, height, null);
                    } else {
                        g2.drawImage(image, x - 1, y - 1, width + 2, height + 2, null);
                    }
                } else {
                    g2.drawImage(image, x, y, width, height, null);
                }
            } else {
                // Images of another size are drawn with bilinear interpolation, and the previous
                // hint is restored afterwards.
                Object oldHint = g2.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2.drawImage(image, x, y, width, height, null);
                if (oldHint != null) {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
                }
            }

            if (!(this instanceof OleObject) || !((OleObject)this).isShadow()) {
                return;
            }

            Color prevColor = g2.getColor();
            g2.setColor(Color.black);
            // Hatch lines every 4 pixels run from the left edge to the top edge. Once i passes the
            // width the end point moves down the right edge, and once it passes the height the
            // start point moves along the bottom edge.
            for (int i = 0; i < width + height; i += 4) {
                int x1 = x;
                int y1 = y + i;
                int x2 = x + i;
                int y2 = y;
                if (i > width) {
                    x2 = x + width;
                    y2 = y + (i - width);
                }

                if (i > height) {
                    y1 = y + height;
                    x1 = x + (i - height);
                }

                g2.drawLine(x1, y1, x2, y2);
            }

            g2.setColor(prevColor);
        } else {
            // The overlay is rebuilt when missing, smaller than the target or marked dirty. If
            // building fails the plain image is drawn and dirty stays set.
            if (tempImage == null
                || tempImage.getWidth() < width
                || tempImage.getHeight() < height
                || dirty) {

                tempImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                tempImage = ImageUtils.overlayColorImage(
                    image, tempImage, width, height, edgeColor);

                if (tempImage != null) {
                    g2.drawImage(tempImage, x, y, width, height, null);
                    dirty = false;
                } else {
                    g2.drawImage(image, x, y, width, height, null);
                }
            } else {
                g2.drawImage(tempImage, x, y, width, height, null);
            }
        }
    }

    public void setDrawRect(float x, float y, float width, float height) {
        setDrawRectFor(ShapeUtil.isHiddenVisible(), x, y, width, height);
    }

    /**
     * Scales the logical rectangle to device pixels for the chosen size set, then compares the
     * cached image with the new size. It either keeps the entry and clears the pending reload, or
     * drops it, or marks the unzoomed image for a rebuild.
     */
    public void setDrawRectFor(boolean zoom, float x, float y, float width, float height) {
        if (zoom) {
            if (zoomBounds == null) {
                zoomBounds = new int[4];
            }

            // Non-positive scales are reset to 1 so the rounding below always gives a usable
            // rectangle.
            if (zoomScaleX <= 0.0 || zoomScaleY <= 0.0) {
                zoomScaleX = 1.0;
                zoomScaleY = 1.0;
            }
        } else {
            if (frameBounds == null) {
                frameBounds = new int[4];
            }

            if (scaleX <= 0.0 || scaleY <= 0.0) {
                scaleX = 1.0;
                scaleY = 1.0;
            }
        }

        int[] bounds = zoom ? zoomBounds : frameBounds;
        double scaleX = zoom ? zoomScaleX : this.scaleX;
        double scaleY = zoom ? zoomScaleY : this.scaleY;
        int fullWidth = zoom ? zoomWidth : normalWidth;
        int fullHeight = zoom ? zoomHeight : normalHeight;
        bounds[0] = (int)(x * scaleX + 0.5);
        bounds[1] = (int)(y * scaleY + 0.5);
        bounds[2] = (int)(width * scaleX + 0.5);
        bounds[3] = (int)(height * scaleY + 0.5);
        if (zoom) {
            int cacheKey = computeCacheKey(true);
            BufferedImage image = ImageCache.getInstance().getImageByKey(cacheKey);
            if (image != null) {
                int cachedWidth = (int)(image.getWidth() + 0.5);
                int cachedHeight = (int)(image.getHeight() + 0.5);
                // With a pending reload the zoom entry is removed outright.
                if (reloadPending) {
                    setReloadPending(true);
                    ImageCache.getInstance().removeImageByKeyForced(cacheKey, true);
                } else if (Math.abs(cachedWidth - Math.abs(bounds[2])) > 3 | Math.abs(cachedHeight - Math.abs(bounds[3])) > 3) {
                    int pixelCount = cachedWidth * cachedHeight;
                    int areaScale = Math.abs(bounds[2] * bounds[3]);
                    if (areaScale / pixelCount >= 100 && areaScale / (imageWidth * imageHeight) > 4
                        && areaScale > 700000) {
                        setReloadPending(false);
                    } else if (pixelCount <= 60000 && areaScale <= 2560000
                        || areaScale / pixelCount < 20 || areaScale / (imageWidth * imageHeight) < 2) {
                        ImageCache.getInstance().removeImageByKeyForced(cacheKey, true);
                    } else {
                        setReloadPending(false);
                    }
                }
            }
        } else {
            int cacheKey = computeCacheKey(false);
            // Temporary objects compare against the image cached under the solid object's key.
            if (solidObject != null && solidObject.isTempObject()) {
                cacheKey = solidObject.getCacheImageKey();
            }

            BufferedImage image = ImageCache.getInstance().getImageByKey(cacheKey);
            if (image != null) {
                int cachedWidth = image.getWidth();
                int cachedHeight = image.getHeight();
                if (reloadPending) {
                    setReloadPending(true);
                } else if (Math.abs(bounds[2]) != cachedWidth * 2
                    && Math.abs(bounds[2]) - 1 != cachedWidth * 2
                    && Math.abs(bounds[2]) + 1 != cachedWidth * 2
                    || bounds[3] != cachedHeight * 2
                    && Math.abs(bounds[3]) - 1 != cachedHeight * 2
                    && Math.abs(bounds[3]) + 1 != cachedHeight * 2
                    || fullWidth * fullHeight * 4 <= 3145728) {

                    if (Math.abs(cachedWidth - Math.abs(bounds[2])) > 3 | Math.abs(cachedHeight - Math.abs(bounds[3])) > 3) {
                        int pixelCount = cachedWidth * cachedHeight;
                        int areaScale = Math.abs(bounds[2] * bounds[3]);
                        // The unzoomed entry is marked for rebuilding instead of removed, except
                        // for the heavy enlargements above 700,000 pixels, which are kept.
                        if (pixelCount <= 60000 && areaScale <= 2560000
                            || areaScale / pixelCount < 20 || areaScale / (imageWidth * imageHeight) < 2) {
                            if (areaScale / pixelCount >= 100 && areaScale / (imageWidth * imageHeight) > 4
                                && areaScale > 700000) {
                                setReloadPending(false);
                            } else {
                                refreshed = true;
                            }
                        } else {
                            setReloadPending(false);
                        }
                    }
                } else {
                    setReloadPending(false);
                }
            } else {
                refreshed = true;
            }
        }

        // A zero size at a non-zero origin becomes 1, the same rule as in paint.
        if (bounds[2] == 0 && bounds[0] != 0) {
            bounds[2] = 1;
        }

        if (bounds[3] == 0 && bounds[1] != 0) {
            bounds[3] = 1;
        }
    }

    public void setPath(java.lang.String path) {
        setPathAndFlag(path, false);
    }

    public void setPathAndFlag(java.lang.String path, boolean retainFlags) {
        setImagePath(path, retainFlags, false);
    }

    /**
     * Switches to a new source path. The old cache entries are removed before imagePath and
     * fallbackPath change, because the keys are computed from the current path. Passing the
     * identical String reference does nothing.
     */
    public void setImagePath(java.lang.String path, boolean retainFlags, boolean forceReload) {
        if (imagePath == path) {
            return;
        }

        // With forceReload the existing image info is kept and not re-read.
        if (!forceReload) {
            imageInfo = null;
        }

        loadFailed = false;
        if (loaded && shapeSheet != null) {
            int cacheKey = computeCacheKey(false);
            ImageCache.getInstance().removeImageByKey(cacheKey);
            refreshed = true;
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKey(zoomKey);
            adjusted = false;
        }

        loaded = false;
        imagePath = path;
        PathResolver resolver = new PathResolver();
        // The resolved form of the path, or the path itself, becomes fallbackPath and is preferred
        // by computeCacheKey.
        fallbackPath = resolver.resolve(path);
        if (fallbackPath == null) {
            fallbackPath = path;
        }

        docPath = null;
        convertedPath = null;
        // Image info is read right away unless flags are retained, the object is OLE, or a forced
        // reload keeps the old info.
        if (!retainFlags && !(this instanceof OleObject) && !forceReload) {
            loadImageInfo();
        }

        setReloadPending(true);
        tempImage = null;
    }

    public void setImageInfo(int[] info) {
        imageInfo = info;
    }

    public int[] getImageInfo() {
        return imageInfo;
    }

    /**
     * Replaces the in-memory image. The cache entries of a previous bitmap are purged first. A
     * null image marks the picture as failed, while a non-null one sets the pixel size and marks
     * it for rebuilding. keepDimensions is not read.
     */
    public void setBitmap(BufferedImage image, boolean keepDimensions) {
        if (bitmap != null) {
            int cacheKey = computeCacheKey(false);
            ImageCache.getInstance().removeImageByKey(cacheKey);
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKey(zoomKey);
            bitmap = null;
        }

        if (image == null) {
            loadFailed = true;
        } else {
            loadFailed = false;
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            bitmap = image;
            refreshed = true;
        }

        // Bounds are refreshed before loaded is set, so initProperties is never run for a bitmap
        // source set here.
        updateBounds();
        loaded = true;
    }

    public void setBitmapNamed(BufferedImage image, java.lang.String path, boolean retainFlags) {
        if (bitmap != null) {
            int cacheKey = computeCacheKey(false);
            ImageCache.getInstance().removeImageByKey(cacheKey);
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKey(zoomKey);
            bitmap = null;
        }

        if (image == null) {
            loadFailed = true;
        } else {
            loadFailed = false;
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            bitmap = image;
            refreshed = true;
        }

        updateBounds();
        loaded = true;
    }

    /**
     * Unlike the other bitmap setters this one purges no cache entries, leaves refreshed alone,
     * and takes the loaded state from the caller.
     */
    public void setBitmapSized(BufferedImage image, java.lang.String path, boolean retainFlags, boolean loadedFlag) {
        if (image == null) {
            loadFailed = true;
        } else {
            loadFailed = false;
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            bitmap = image;
        }

        updateBounds();
        loaded = loadedFlag;
    }

    public void setScale(double scaleX, double scaleY) {
        setScaleFor(ShapeUtil.isHiddenVisible(), scaleX, scaleY);
    }

    /**
     * Stores the scale for one size set. setDrawRectFor reads it when converting the logical
     * rectangle.
     */
    public void setScaleFor(boolean zoom, double scaleX, double scaleY) {
        if (zoom) {
            zoomScaleX = scaleX;
            zoomScaleY = scaleY;
        } else {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    @Override
    public int getInternalType() {
        return 1703936;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public JComponent getEditor() {
        return null;
    }

    @Override
    public void beginEdit(JComponent editor, float x, float y, float width, float height, double zoom, float scaleX) {
    }

    @Override
    public void stopEdit(JComponent editor) {
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * Releases both cache entries and flushes the reader's current image. The reader is recreated
     * on the next animated paint.
     */
    public void releaseGifReaders() {
        int cacheKey = computeCacheKey(false);
        int zoomKey = computeCacheKey(true);
        ImageCache.getInstance().releaseImageByKey(cacheKey);
        ImageCache.getInstance().releaseImageByKey(zoomKey);
        if (gifReader != null) {
            Image img = gifReader.getImage();
            if (img != null) {
                img.flush();
            }

            gifReader = null;
        }
    }

    /**
     * Drops both cache entries and marks the image for reload. This runs only when loaded with
     * image info and an entry already built; otherwise it does nothing.
     */
    @Override
    public void clearContent() {
        if (loaded && imageInfo != null && !refreshed) {
            int cacheKey = computeCacheKey(false);
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKeyForced(cacheKey, false);
            refreshed = true;
            ImageCache.getInstance().removeImageByKeyForced(zoomKey, false);
            setReloadPending(true);
            adjusted = false;
        }
    }

    /**
     * Cached images are cleared before the inherited apply changes the attributes.
     */
    @Override
    public void apply(DoorData sheet, int index, int length) {
        clearContent();
        super.apply(sheet, index, length);
    }

    /**
     * Purges the cache for change types 1 and 3 and marks a reload for every type. Nothing happens
     * without a registry, before loading, or after a failure.
     */
    public void refreshOnAttrChange(int type) {
        if (shapeSheet == null || !loaded || loadFailed) {
            return;
        }

        if (type == 1) {
            int cacheKey = computeCacheKey(false);
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKeyForced(cacheKey, false);
            refreshed = true;
            ImageCache.getInstance().removeImageByKeyForced(zoomKey, false);
        } else if (type != 2 && type == 3) {
            int cacheKey = computeCacheKey(false);
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKeyForced(cacheKey, false);
            refreshed = true;
            ImageCache.getInstance().removeImageByKeyForced(zoomKey, false);
        }

        setReloadPending(true);
    }

    /**
     * Returns a copy that must reload: the solid object and registry are detached, the bounds are
     * reset, the image info array is copied and the same bitmap instance is shared. The copy keeps
     * imagePath only if the file exists, otherwise it takes fallbackPath.
     */
    @Override
    public Object clone() {
        resolveImagePath();
        PictureObject copy = (PictureObject)super.clone();
        copy.setAttributeValue(0);
        copy.solidObject = null;
        copy.shapeSheet = null;
        File file = null;
        if (imagePath != null) {
            file = new File(imagePath);
        }

        if (file != null && file.exists() || imagePath == null) {
            copy.imagePath = imagePath;
        } else {
            copy.imagePath = fallbackPath;
        }

        copy.loaded = false;
        copy.normalizedBounds = null;
        copy.convertedPath = convertedPath;
        copy.docPath = docPath;
        copy.tempImage = null;
        copy.bitmap = bitmap;
        copy.imageInfo = imageInfo != null ? (int[])imageInfo.clone() : null;
        copy.adjusted = false;
        copy.reloadPending = true;
        copy.refreshed = true;
        copy.frameBounds = null;
        copy.zoomBounds = null;
        // The shallow clone shares the GIF writer, so it is released and both copies drop their
        // reference.
        if (copy.gifWriter != null) {
            copy.gifWriter.release();
            copy.gifWriter = null;
        }

        if (gifWriter != null) {
            gifWriter.release();
            gifWriter = null;
        }

        return copy;
    }

    /**
     * The sheet-to-sheet copy takes the target sheet's context and draws the bitmap into a new
     * raster of the same type, so the copy owns its own pixels.
     */
    @Override
    public DoorsObject clone(DoorData sourceSheet, int sourceStart, DoorData targetSheet,
                           int insertStart, int insertLength) {
        PictureObject copy = (PictureObject)super.clone(sourceSheet, sourceStart, targetSheet,
            insertStart, insertLength);
        copy.setSheet(targetSheet);
        copy.document = targetSheet.getBinder().getContext();
        if (bitmap != null) {
            copy.bitmap = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), bitmap.getType());
            copy.bitmap.getGraphics().drawImage(bitmap, 0, 0, null);
            copy.loadFailed = false;
            copy.loaded = true;
        }

        return copy;
    }

    @Override
    public void blend(DoorData sourceSheet, int sourceStart, DoorData targetSheet,
                    int insertStart, int insertLength, int mode) {
        super.blend(sourceSheet, sourceStart, targetSheet, insertStart, insertLength, mode);
        setSheet(targetSheet);
    }

    /**
     * Reports whether there is drawable content. On OS code 1 a failed picture whose file exists
     * is probed again, and a raster source clears the failure.
     */
    @Override
    public boolean hasContent() {
        if (!loaded) {
            initProperties();
        }

        // The retry uses CachedImageLoader options and refills the same fields as initProperties.
        // A vector result leaves loadFailed set.
        if (UIConstants.OS == 1 && loadFailed && imagePath != null && new File(imagePath).exists()) {
            ImageOptions options = CachedImageLoader.getService().loadParams(imagePath);
            if (options != null) {
                imageType = options.getType();
                if (imageType == 1) {
                    renderFactor = 16;
                }

                vectorFlag = options.isVector();
                origWidth = options.getWidth();
                origHeight = options.getHeight();
                if (!vectorFlag) {
                    animatedFlag = options.isAnimated();
                    if (!animatedFlag && tryConvertToGif()) {
                        options = CachedImageLoader.getService().loadParams(imagePath);
                        animatedFlag = options.isAnimated();
                    }

                    if (imageType == 2) {
                        gifMode = GifImageWriter.isAnimatedGif(imagePath);
                    }

                    imageWidth = origWidth;
                    imageHeight = origHeight;
                    dpiX = options.getDpiX();
                    dpiY = options.getDpiY();
                    loadFailed = false;
                }
            }
        }

        return !loadFailed;
    }

    /**
     * Applies the format, then writes the effect type, contrast and brightness back through their
     * setters, which apply only when the values differ.
     */
    @Override
    public void applyFormat(int formatId) {
        applyAttr(formatId);
        setEffectType(getEffectType());
        setContrast(getContrast());
        setBrightness(getBrightness());
    }

    /**
     * Changing sheets takes the attribute table and context from the new sheet's binder and marks
     * a reload. The sheet must not be null, since its binder is read unconditionally.
     */
    public void setSheet(DoorData sheet) {
        if (this.sheet != sheet) {
            this.sheet = sheet;
            if (sheet != null) {
                attrLibrary = this.sheet.getBinder().getAttrTable();
            }

            setReloadPending(true);
            document = sheet.getBinder().getContext();
            updateFlags();
        }
    }

    public DoorData getSheet() {
        return sheet;
    }

    /**
     * The edge-margin setters share one pattern: they are blocked when the object cannot be
     * formatted, write only on change, invalidate the normalized bounds and overlay, set the
     * shadow-image flag on the solid object, and recompute the flags.
     */
    public void setShadowOffsetX(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getShadowOffsetX() != value) {
            setReloadPending(true);
            normalizedBounds = null;
            attributes = DoorsUtil.setFloat(attributes, 16183, value, false);
            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }
    }

    public float getShadowOffsetX() {
        return readShadowOffsetX(false);
    }

    /**
     * Returns the stored percentage, or 0 when unset. With forValidation true a vector source
     * always reads 0, so vectors are rendered and keyed without margins.
     */
    protected float readShadowOffsetX(boolean forValidation) {
        if (vectorFlag && forValidation) {
            return 0.0F;
        }

        float value = DoorsUtil.getFloat(attributes, 16183);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    public void setShadowOffsetY(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getShadowOffsetY() != value) {
            setReloadPending(true);
            normalizedBounds = null;
            attributes = DoorsUtil.setFloat(attributes, 16184, value, false);
            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }
    }

    public float getShadowOffsetY() {
        return readShadowOffsetY(false);
    }

    protected float readShadowOffsetY(boolean forValidation) {
        if (vectorFlag && forValidation) {
            return 0.0F;
        }

        float value = DoorsUtil.getFloat(attributes, 16184);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    public void setShadowSizeX(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getShadowSizeX() != value) {
            setReloadPending(true);
            normalizedBounds = null;
            attributes = DoorsUtil.setFloat(attributes, 16185, value, false);
            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }
    }

    public float getShadowSizeX() {
        return readShadowSizeX(false);
    }

    protected float readShadowSizeX(boolean forValidation) {
        if (vectorFlag && forValidation) {
            return 0.0F;
        }

        float value = DoorsUtil.getFloat(attributes, 16185);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    public void setShadowSizeY(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getShadowSizeY() != value) {
            setReloadPending(true);
            normalizedBounds = null;
            attributes = DoorsUtil.setFloat(attributes, 16186, value, false);
            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }
    }

    public float getShadowSizeY() {
        return readShadowSizeY(false);
    }

    protected float readShadowSizeY(boolean forValidation) {
        if (vectorFlag && forValidation) {
            return 0.0F;
        }

        float value = DoorsUtil.getFloat(attributes, 16186);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    /**
     * Expands the object bounds by the margin percentages. Width is divided by 1 minus the
     * horizontal pair and height by 1 minus the vertical pair, and the flip code picks which
     * margin shifts the origin. The rectangle keeps that size and is moved so its centre lands
     * where rotating about the object centre puts it. For example 100 x 100 at 0 with margins of
     * 10 and 10 is 125 wide, starting at -12.5 for flip 3.
     */
    public Rectangle2D computeShadowBounds(ISolidObject object) {
        Rectangle2D bounds = emo.commonkit.image.ShapeUtils.getObjectBounds(object);
        double width = bounds.getWidth() / (1.0F - getShadowSizeX() / 100.0F - getShadowSizeY() / 100.0F);
        double height = bounds.getHeight() / (1.0F - getShadowOffsetX() / 100.0F - getShadowOffsetY() / 100.0F);
        int flip = object.getFlip();
        if (flip == 0) {
            bounds.setRect(bounds.getX() - width * getShadowSizeY() / 100.0,
                bounds.getY() - height * getShadowOffsetX() / 100.0, width, height);
        } else if (flip == 1) {
            bounds.setRect(bounds.getX() - width * getShadowSizeX() / 100.0,
                bounds.getY() - height * getShadowOffsetY() / 100.0, width, height);
        } else if (flip == 2) {
            bounds.setRect(bounds.getX() - width * getShadowSizeY() / 100.0,
                bounds.getY() - height * getShadowOffsetY() / 100.0, width, height);
        } else {
            bounds.setRect(bounds.getX() - width * getShadowSizeX() / 100.0,
                bounds.getY() - height * getShadowOffsetX() / 100.0, width, height);
        }

        // Rotating by the angle and back around the rotated centre leaves an axis-aligned
        // rectangle of unchanged size, centred on the rotated position.
        Rectangle2D transformed = bounds;
        AffineTransform transform = ShapeObjectUtils.getSharedTransform();
        double centerX;
        double centerY;
        // Shape type 19 pivots on the centre of its rectangle bounds; other shapes pivot on their
        // outline centre.
        if (object.getShapeType() == 19) {
            Rectangle2D frame = object.getRectBounds(false);
            centerX = frame.getCenterX();
            centerY = frame.getCenterY();
        } else {
            centerX = object.getShapeByPointer().getCenterX();
            centerY = object.getShapeByPointer().getCenterY();
        }

        double theta = object.getTotalAngle() * Math.PI / 180.0;
        transform.setToRotation(theta, centerX, centerY);
        Shape rotated = transform.createTransformedShape(transformed);
        transform.setToRotation(-theta, rotated.getBounds2D().getCenterX(),
            rotated.getBounds2D().getCenterY());
        return transform.createTransformedShape(rotated).getBounds2D();
    }

    /**
     * Each of these getters recomputes the margined bounds, so the four values are consistent only
     * while the object stays unchanged.
     */
    public float getBoundsX(ISolidObject object) {
        boundsCache = computeShadowBounds(object);
        return (float)boundsCache.getX();
    }

    public float getBoundsY(ISolidObject object) {
        boundsCache = computeShadowBounds(object);
        return (float)boundsCache.getY();
    }

    public float getBoundsWidth(ISolidObject object) {
        boundsCache = computeShadowBounds(object);
        return (float)boundsCache.getWidth();
    }

    public float getBoundsHeight(ISolidObject object) {
        boundsCache = computeShadowBounds(object);
        return (float)boundsCache.getHeight();
    }

    /**
     * Horizontal offset from the object's centre to the centre of the margined bounds. It is 0
     * when the margins are balanced.
     */
    public float computeCenterX(ISolidObject object) {
        return (float)emo.commonkit.image.ShapeUtils.getObjectBounds(object).getX()
            - getBoundsWidth(object) * getShadowSizeX() / 100.0F
            + getBoundsWidth(object) / 2.0F
            - (getObjectX() + object.getWidth() / 2.0F);
    }

    public float computeCenterY(ISolidObject object) {
        return (float)emo.commonkit.image.ShapeUtils.getObjectBounds(object).getY()
            - getBoundsHeight(object) * getShadowOffsetX() / 100.0F
            + getBoundsHeight(object) / 2.0F
            - (getObjectY() + object.getHeight() / 2.0F);
    }

    /**
     * These four accessors call the solid object directly and need it to be set.
     */
    public float getObjectWidth() {
        solidObject.getWidth();
        return solidObject.getWidth();
    }

    public float getObjectHeight() {
        return solidObject.getHeight();
    }

    public float getObjectX() {
        return solidObject.getX(false);
    }

    public float getObjectY() {
        return solidObject.getY(false);
    }

    /**
     * The percentage maps to contrast as percent / 50, so 50 gives 1.0 and 100 gives 2.0.
     */
    public void setContrastPercent(int percent) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        setContrast(percent / 50.0F);
    }

    public void setContrast(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getContrast()) {
            setReloadPending(true);
            // The new attribute set is applied only when it differs from the current level, via
            // applyAttr.
            applyAttr(attrLibrary.setFloat(268435475, getLevel(), -437, value));
            updateFlags();
        }
    }

    /**
     * Contrast is 1.0 when there is no table or no stored value.
     */
    public float getContrast() {
        if (attrLibrary == null) {
            return 1.0F;
        }

        float value = attrLibrary.getFloat(268435475, getLevel(), -437);
        if (Float.isNaN(value)) {
            value = 1.0F;
        }

        return value;
    }

    /**
     * The inverse of setContrastPercent, rounded: 1.3 gives 65.
     */
    public int getContrastPercent() {
        return Math.round(getContrast() * 50.0F);
    }

    /**
     * Applies a new attribute set only when it differs from the current level, using the sheet's
     * index for both positions. Unlike setAttributeValue it neither marks a reload nor recomputes
     * the flags.
     */
    protected void applyAttr(int attrType) {
        if (attrType != getLevel()) {
            applyAttribute(attrLibrary, attrType, sheet.getIndex(), sheet.getIndex());
        }
    }

    public void setBrightnessPercent(int percent) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        // The percentage maps to brightness as percent / 50 - 1, so 0 gives -1, 50 gives 0 and 100
        // gives 1.
        setBrightness(percent / 50.0F - 1.0F);
    }

    public int getBrightnessPercent() {
        return Math.round((getBrightness() + 1.0F) * 50.0F);
    }

    public void setBrightness(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getBrightness()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setFloat(268435475, getLevel(), -436, value));
            updateFlags();
        }
    }

    /**
     * Brightness is 0 when there is no table or no stored value.
     */
    public float getBrightness() {
        if (attrLibrary == null) {
            return 0.0F;
        }

        float value = attrLibrary.getFloat(268435475, getLevel(), -436);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    public void setOpacity(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getOpacity()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setFloat(268435475, getLevel(), -599, value));
        }
    }

    /**
     * Opacity defaults to 0, which every render chain treats as no sharpening.
     */
    public float getOpacity() {
        if (attrLibrary == null) {
            return 0.0F;
        }

        float value = attrLibrary.getFloat(268435475, getLevel(), -599);
        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        return value;
    }

    public void setGamma(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getGamma()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setFloat(268435475, getLevel(), -600, value));
        }
    }

    /**
     * Gamma reads 0 when there is no table and 1 when there is no stored value. The render chains
     * skip softening only when it equals 1.
     */
    public float getGamma() {
        if (attrLibrary == null) {
            return 0.0F;
        }

        float value = attrLibrary.getFloat(268435475, getLevel(), -600);
        if (Float.isNaN(value)) {
            value = 1.0F;
        }

        return value;
    }

    /**
     * Temperature reads 0 when there is no table and 6500 when the stored value is invalid. The
     * render chains treat 6500 as neutral.
     */
    public int getColorTemperature() {
        if (attrLibrary == null) {
            return 0;
        }

        int value = attrLibrary.getInt(268435475, getLevel(), -605);
        if (!DoorsUtil.isValid(value)) {
            value = 6500;
        }

        return value;
    }

    public void setColorTemperature(int value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getColorTemperature()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setAttribute(268435475, getLevel(), -605, value));
        }
    }

    public void setSoftness(float value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getSoftness()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setFloat(268435475, getLevel(), -606, value));
        }
    }

    /**
     * Softness defaults to 0.5 when unset, which getEffectType2 packs as depth 0.
     */
    public float getSoftness() {
        if (attrLibrary == null) {
            return 0.0F;
        }

        float value = attrLibrary.getFloat(268435475, getLevel(), -606);
        if (Float.isNaN(value)) {
            value = 0.5F;
        }

        return value;
    }

    /**
     * Border width reads 0 when there is no table and -1 when unset. -1 means no border tint.
     */
    public int getBorderWidth() {
        if (attrLibrary == null) {
            return 0;
        }

        int value = attrLibrary.getInt(268435475, getLevel(), -607);
        if (!DoorsUtil.isValid(value)) {
            value = -1;
        }

        return value;
    }

    /**
     * Setting a width of 0 or more resets the effect type to 0, so a border and effect types 1 to
     * 3 are never both set.
     */
    public void setBorderWidth(int value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getBorderWidth()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setAttribute(268435475, getLevel(), -607, value));
            if (value >= 0) {
                setEffectType(0);
            }
        }
    }

    /**
     * Border colour reads -1 when unset. It is used whenever there is no palette index.
     */
    public int getBorderColor() {
        if (attrLibrary == null) {
            return 0;
        }

        int value = attrLibrary.getInt(268435475, getLevel(), -608);
        if (!DoorsUtil.isValid(value)) {
            value = -1;
        }

        return value;
    }

    public void setBorderColor(int value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getBorderColor()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setAttribute(268435475, getLevel(), -608, value));
        }
    }

    /**
     * Palette index of the border colour, -1 when unset. An index of 0 or more takes precedence
     * over the stored colour.
     */
    public int getBorderColorIndex() {
        if (attrLibrary == null) {
            return 0;
        }

        int value = attrLibrary.getInt(268435475, getLevel(), -609);
        if (!DoorsUtil.isValid(value)) {
            value = -1;
        }

        return value;
    }

    public void setBorderColorIndex(int value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (value != getBorderColorIndex()) {
            setReloadPending(true);
            applyAttr(attrLibrary.setAttribute(268435475, getLevel(), -609, value));
        }
    }

    /**
     * The unset marker and any value above 3 read as 0, so a stored type is always at most 3.
     */
    public int getEffectType() {
        if (attrLibrary == null) {
            return 0;
        }

        int value = attrLibrary.getInt(268435475, getLevel(), -438);
        if (value == Integer.MAX_VALUE) {
            value = 0;
        }

        if (value > 3) {
            value = 0;
        }

        return value;
    }

    /**
     * Effect types 1 to 3 clear the border width and colour, and type 2 also resets the
     * temperature. The nested setBorderWidth(-1) does not call back, since it resets the effect
     * only for widths of 0 or more.
     */
    public void setEffectType(int value) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getEffectType() == value) {
            return;
        }

        if (value == 1 || value == 2 || value == 3) {
            setBorderWidth(-1);
            setBorderColor(-1);
            if (value == 2) {
                setColorTemperature(6500);
            }
        }

        setReloadPending(true);
        applyAttr(attrLibrary.setAttribute(268435475, getLevel(), -438, value));
        updateFlags();
    }

    /**
     * Maps the render mode to a click mode: 4 to 6 drop 4, 7 and up drop 7, then 2 becomes 1. For
     * example 5 gives 1, 9 gives 1 and 7 gives 0. A change in click mode sets fitFlag and adds it
     * to the pending reload.
     */
    public void setPaintMode(int mode) {
        if (mode >= 4 && mode < 7) {
            mode -= 4;
        } else if (mode >= 7) {
            mode -= 7;
        }

        if (mode == 2) {
            mode = 1;
        }

        if (mode != 1 && mode != 2) {
            fitFlag = clickMode != -1;
            setReloadPending(reloadPending | fitFlag);
            clickMode = -1;
        } else {
            fitFlag = clickMode != mode;
            setReloadPending(reloadPending | fitFlag);
            clickMode = mode;
            // In this branch mode is 1, so a set directDraw is cleared until updateFlags runs
            // again.
            if (directDraw) {
                directDraw = mode == 0;
            }
        }
    }

    /**
     * Uses the same mode mapping as setPaintMode and tests whether the stored click mode matches
     * it.
     */
    public boolean isPaintMode(int mode) {
        if (mode >= 4 && mode < 7) {
            mode -= 4;
        } else if (mode >= 7) {
            mode -= 7;
        }

        if (mode == 2) {
            mode = 1;
        }

        if (mode == 1 || mode == 2) {
            return clickMode == mode;
        } else {
            return clickMode == -1;
        }
    }

    /**
     * Effect type 2 wins over an active click mode; otherwise the click mode, or the effect type
     * when there is none.
     */
    private int computeBlendMode() {
        if (clickMode != -1) {
            return getEffectType() == 2 ? getEffectType() : clickMode;
        } else {
            return getEffectType();
        }
    }

    /**
     * Attaching a solid object also takes the document from its sheet binder when the sheet is
     * available.
     */
    @Override
    public void setSolidObject(Object object) {
        solidObject = (ISolidObject)object;
        if (solidObject != null && solidObject.getCellObjectSheet() != null) {
            document = solidObject.getCellObjectSheet().getBinder().getContext();
        }
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public Object getHost() {
        return solidObject;
    }

    /**
     * Caches the solid object's sheet on first use. Without a sheet it falls back to the
     * document's model, and returns null when neither exists.
     */
    public DoorsModel getSheetModel() {
        if (sheet == null && solidObject != null) {
            sheet = solidObject.getCellObjectSheet();
        }

        if (sheet != null) {
            return sheet.getBinder();
        } else if (document != null) {
            return document.getWorkbook().getDoorsModel();
        }

        return null;
    }

    /**
     * Packs the source object's attribute references, angle, lock, drag, print and flip values
     * into one pair buffer. That buffer is stored under key 11 of this object's attribute set, and
     * the cell position under key 16194. applyAttributesTo restores both.
     */
    public void copyAttributesFrom(ISolidObject source) {
        if (source == null) {
            return;
        }

        AttrTable sourceTable = source.getShareAttLib();
        if (sourceTable == null) {
            return;
        }

        ShortPairBuffer buffer = sourceTable.getPairBuffer();
        buffer.putPair(19, source.getFillAttLib());
        buffer.putPair(23, source.getLineAttLib());
        buffer.putPair(20, source.getThreeDAttLib());
        buffer.putPair(21, source.getShadowAttLib());
        buffer.putPair(60, source.getLineOtherLib());
        // The angle is truncated to a whole number: 37.6 is stored as 37.
        buffer.putPair(-457, (int)(source.getRotateAngle() * 100.0F / 100.0F));
        buffer.putPair(-417, source.getLockRatio());
        buffer.putPair(-418, source.getHalfDrag());
        buffer.putPair(-419, source.getPrintMode());
        buffer.putPair(-415, source.isHorizontalFlip() ? 1 : 0);
        // Vertical flip is stored as 2 or 0. applyAttributesTo reads any non-zero value as true.
        buffer.putPair(-416, source.isVerticalFlip() ? 2 : 0);
        buffer.putPair(183, source.getReflectAttLib());
        buffer.putPair(184, source.getShineAttLib());

        int attrValue = buffer.flushTo(source.getAttrType(), ((DoorsObject)source).getLevel());
        setAttributeValue(attrLibrary.setAttribute(getAttrType(), getLevel(), 11, attrValue));
        attributes = DoorsUtil.setValue(attributes, 16194, source.getCellPosition(), true);
    }

    /**
     * Copies each valid packed value back to the target, then removes key 11 and the stored cell
     * position. A second call therefore restores nothing.
     */
    public void applyAttributesTo(ISolidObject target) {
        if (target == null) {
            return;
        }

        if (attrLibrary != null) {
            int value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 19);
            if (DoorsUtil.isValid(value)) {
                target.setFillAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 23);
            if (DoorsUtil.isValid(value)) {
                target.setLineAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 20);
            if (DoorsUtil.isValid(value)) {
                target.setThreeDAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 21);
            if (DoorsUtil.isValid(value)) {
                target.setShadowAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 183);
            if (DoorsUtil.isValid(value)) {
                target.setReflectAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 184);
            if (DoorsUtil.isValid(value)) {
                target.setShineAttLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, 60);
            if (DoorsUtil.isValid(value)) {
                target.setLineOtherLib(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -457);
            if (DoorsUtil.isValid(value)) {
                target.setRotateAngle(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -417);
            if (DoorsUtil.isValid(value)) {
                target.setLockRatio(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -418);
            if (DoorsUtil.isValid(value)) {
                target.setHalfDrag(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -419);
            if (DoorsUtil.isValid(value)) {
                target.setPrintMode(value);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -415);
            if (DoorsUtil.isValid(value)) {
                target.setHorizontalFlip(value != 0);
            }

            value = attrLibrary.getAttr(getAttrType(), getLevel(), 11, -416);
            if (DoorsUtil.isValid(value)) {
                target.setVerticalFlip(value != 0);
            }

            setAttributeValue(attrLibrary.removeAttr(getAttrType(), getLevel(), 11));
        }

        // Integer.MAX_VALUE means no position was stored.
        int position = DoorsUtil.getValue(attributes, 16194);
        if (position != Integer.MAX_VALUE) {
            target.setCellPosition(position);
            attributes = DoorsUtil.removeAttr(attributes, 16194);
        }
    }

    @Override
    public void fireAttrChange(int type) {
    }

    @Override
    public void resetSize(float width, float height) {
    }

    @Override
    public void resetSize(float x, float y, float width, float height, double angle) {
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public int getSheetColumn() {
        return 0;
    }

    @Override
    public void setSheetColumn(int value) {
    }

    @Override
    public int getSheetRow() {
        return 0;
    }

    @Override
    public void setSheetRow(int value) {
    }

    @Override
    public int getSheetEndColumn() {
        return 0;
    }

    @Override
    public void setSheetEndColumn(int value) {
    }

    @Override
    public int getSheetEndRow() {
        return 0;
    }

    @Override
    public void setSheetEndRow(int value) {
    }

    @Override
    public boolean isSheetLocked() {
        return false;
    }

    @Override
    public void setSheetLocked(boolean value) {
    }

    @Override
    public float getSheetOffsetX() {
        return 0.0F;
    }

    @Override
    public void setSheetOffsetX(float value) {
    }

    @Override
    public float getSheetOffsetY() {
        return 0.0F;
    }

    @Override
    public void setSheetOffsetY(float value) {
    }

    @Override
    public float getSheetScale() {
        return 0.0F;
    }

    @Override
    public void setSheetScale(float value) {
    }

    @Override
    public boolean isSheetPrintable() {
        return false;
    }

    @Override
    public void setSheetPrintable(boolean value) {
    }

    @Override
    public int getSheetPlacement() {
        return 0;
    }

    @Override
    public void setSheetPlacement(int value) {
    }

    @Override
    public boolean isSheetHidden() {
        return false;
    }

    @Override
    public void setSheetHidden(boolean value) {
    }

    public boolean isAnimated() {
        if (!loaded) {
            initProperties();
        }

        return animatedFlag;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    public boolean isShadowSupported() {
        if (getImageType() == 11) {
            return false;
        }

        return true;
    }

    /**
     * A pending reload is recorded only once loaded, but the effect image is cleared and refreshed
     * set even before loading.
     */
    public void setReloadPending(boolean value) {
        reloadPending = loaded && value;
        if (value && solidObject != null) {
            solidObject.clearEffectImage();
        }

        if (value) {
            refreshed = true;
        }
    }

    /**
     * The non-short-circuit & makes every getter run. directDraw needs blend mode 0, brightness 0,
     * contrast 1 and no visible shadow colour; unscaled needs all four margins at 0.
     */
    private void updateFlags() {
        directDraw = computeBlendMode() == 0 & getBrightness() == 0.0F
            & getContrast() == 1.0F & getVisibleShadowColor() == null;
        unscaled = getShadowSizeX() == 0.0F & getShadowSizeY() == 0.0F
            & getShadowOffsetX() == 0.0F & getShadowOffsetY() == 0.0F;
    }

    /**
     * Un-hides the shadow first, then stores the colour's RGB under key 16187 or removes it for
     * null. The new colour is added to the colour history. The comparison is by reference, so an
     * equal but distinct Color counts as a change.
     */
    public void setShadowColor(Color color) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        setShadowHidden(false);
        if (getShadowColor() != color) {
            reloadPending = true;
            if (color == null) {
                attributes = DoorsUtil.removeAttr(attributes, 16187);
            } else {
                attributes = DoorsUtil.setValue(attributes, 16187, color.getRGB(), false);
                ColorHistory.addColor(document, color);
            }

            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }
    }

    /**
     * Integer.MAX_VALUE means no colour is stored, so null is returned.
     */
    public Color getShadowColor() {
        int value = DoorsUtil.getValue(attributes, 16187);
        if (value == Integer.MAX_VALUE) {
            return null;
        }

        return ColorUtil.getColor(value);
    }

    /**
     * This is the colour that rendering and the cache key use: null when none is set or when it is
     * hidden.
     */
    public Color getVisibleShadowColor() {
        Color color = getShadowColor();
        if (color == null) {
            return null;
        }

        return isShadowHidden() ? null : color;
    }

    /**
     * The hidden flag is always written under key 16551, but only a change with a stored colour
     * triggers a reload and a rebuild of the overlay.
     */
    public void setShadowHidden(boolean hidden) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getShadowColor() != null && isShadowHidden() != hidden) {
            reloadPending = true;
            solidObject.setShadowImageFlag(true);
            dirty = true;
            updateFlags();
        }

        attributes = DoorsUtil.setValue(attributes, 16551, hidden ? 1 : 0, false);
    }

    /**
     * Type 11 images never report the shadow as hidden.
     */
    public boolean isShadowHidden() {
        int value = DoorsUtil.getValue(attributes, 16551);
        if (value == Integer.MAX_VALUE || !isShadowSupported()) {
            return false;
        }

        return value == 1;
    }

    /**
     * Samples the colour under a point and stores it as the shadow colour. The point is scaled to
     * frame pixels and mirrored for flips. Vectors sample the cached image, while rasters map into
     * the default image through the margins. Index errors are caught and printed.
     */
    public void pickColorAt(int x, int y, boolean horizontalFlip, boolean verticalFlip) {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        if (getImage() != null) {
            try {
                int pointX = (int)(x * scaleX + 0.5);
                int pointY = (int)(y * scaleY + 0.5);
                if (pointX >= 0 && pointY >= 0 && pointX < frameBounds[2] && pointY < frameBounds[3]) {
                    BufferedImage image = ImageCache.getInstance().getImageByKey(computeCacheKey(false));
                    int sampleX = horizontalFlip ? frameBounds[2] - pointX : pointX;
                    int sampleY = verticalFlip ? frameBounds[3] - pointY : pointY;
                    Color color;
                    if (vectorFlag) {
                        color = ColorUtil.getColor(image.getRGB(sampleX, sampleY));
                    } else {
                        // The cached image is enlarged back to full margined size. For example 80
                        // pixels with margins of 10 and 10 gives 100, so sample 0 maps to a tenth
                        // of the source width.
                        int width = (int)(image.getWidth() * 100 / (100.0F - getShadowSizeX() - getShadowSizeY()));
                        int height = (int)(image.getHeight() * 100 / (100.0F - getShadowOffsetX() - getShadowOffsetY()));
                        BufferedImage source = getDefaultImage();
                        int sourceX = (int)(source.getWidth() * (sampleX + getShadowSizeX() * width / 100.0F) / width);
                        int sourceY = (int)(source.getHeight() * (sampleY + getShadowOffsetX() * height / 100.0F) / height);
                        if (sourceX >= 0 && sourceY >= 0 && sourceX < source.getWidth() && sourceY < source.getHeight()) {
                            color = ColorUtil.getColor(source.getRGB(sourceX, sourceY));
                        } else {
                            color = new Color(0, 0, 0, 0);
                        }
                    }

                    setShadowColor(color);
                    setReloadPending(true);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The name lives in slot 24 of the sheet, and its index is kept under key 32714. A valid index
     * is reused and overwritten, otherwise a new slot is added.
     */
    public void setReferenceName(DoorData sheet, java.lang.String name) {
        int refIndex = DoorsUtil.getValue(attributes, 32714);
        if (refIndex >= 0 && DoorsUtil.isValid(refIndex)) {
            sheet.setValue(24, refIndex, name);
        } else {
            int index = sheet.addObject(24, name);
            attributes = DoorsUtil.setValue(attributes, 32714, index, false);
        }
    }

    /**
     * Returns null when no index is stored or the slot is empty.
     */
    public java.lang.String getReferenceName(DoorData sheet) {
        int value = DoorsUtil.getValue(attributes, 32714);
        if (value == Integer.MAX_VALUE || sheet.getValue(24, value) == null) {
            return null;
        }

        return sheet.getValue(24, value).toString();
    }

    /**
     * Applies a different attribute set, then marks a reload and recomputes the flags. The sheet
     * must be set.
     */
    public void setAttributeValue(int attrType) {
        if (getLevel() != attrType) {
            applyAttribute(attrLibrary, attrType, sheet.getIndex(), sheet.getIndex());
            reloadPending = true;
            updateFlags();
        }
    }

    /**
     * Returns the visible part as a fraction of the full image. Positive margins give width 1, and
     * only negative ones offset and shrink it. For example a horizontal margin pair of -10 and 0
     * gives x = -10 / 110 and width 100 / 110, about 0.909.
     */
    public Rectangle2D getNormalizedBounds() {
        if (normalizedBounds == null) {
            normalizedBounds = new Rectangle2D.Float();
            float x = 0.0F;
            float y = 0.0F;
            float sx = getShadowSizeX();
            float sy = getShadowSizeY();
            float ox = getShadowOffsetX();
            float oy = getShadowOffsetY();
            if (sx < 0.0F) {
                x = sx / (100.0F - sx - sy);
            }

            if (ox < 0.0F) {
                y = ox / (100.0F - ox - oy);
            }

            float width = (100.0F - (sx < 0.0F ? 0.0F : sx) - (sy < 0.0F ? 0.0F : sy)) / (100.0F - sx - sy);
            float height = (100.0F - (ox < 0.0F ? 0.0F : ox) - (oy < 0.0F ? 0.0F : oy)) / (100.0F - ox - oy);
            if (normalizedBounds == null) {
                normalizedBounds = new Rectangle2D.Float(x, y, width, height);
            } else {
                normalizedBounds.setFrame(x, y, width, height);
            }
        }

        return normalizedBounds;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public int getNormalHeight() {
        return normalHeight;
    }

    @Override
    public int getDrawWidth() {
        if (frameBounds == null) {
            return -1;
        }

        return frameBounds[2];
    }

    @Override
    public int getDrawHeight() {
        if (frameBounds == null) {
            return -1;
        }

        return frameBounds[3];
    }

    /**
     * Converts pixels to screen size using the file DPI when both values are known, otherwise 96.
     * For example 960 pixels at 192 dpi on a 96 dpi screen gives 480.
     */
    public int getPhysicalWidth() {
        if (!loaded) {
            initProperties();
        }

        if (dpiX > 0.0F && dpiY > 0.0F) {
            return (int)(imageWidth * DlgUtility.screenResolution / dpiX + 0.5F);
        }

        return (int)(imageWidth * DlgUtility.screenResolution / 96 + 0.5F);
    }

    /** The image's own width in pixels, as loaded (before DPI or zoom). */
    public int getImageWidth() {
        if (!loaded) {
            initProperties();
        }

        return imageWidth;
    }

    public void setImageWidth(double width) {
        imageWidth = (int)(width + 0.5);
    }

    /**
     * Height uses dpiY, and likewise falls back to 96 when either DPI value is unknown.
     */
    public int getPhysicalHeight() {
        if (!loaded) {
            initProperties();
        }

        if (dpiX > 0.0F && dpiY > 0.0F) {
            return (int)(imageHeight * DlgUtility.screenResolution / dpiY + 0.5F);
        }

        return (int)(imageHeight * DlgUtility.screenResolution / 96 + 0.5F);
    }

    /** The image's own height in pixels, as loaded (before DPI or zoom). */
    public int getImageHeight() {
        if (!loaded) {
            initProperties();
        }

        return imageHeight;
    }

    public void setImageHeight(double height) {
        imageHeight = (int)(height + 0.5);
    }

    public float getDpiX() {
        return dpiX;
    }

    public float getDpiY() {
        return dpiY;
    }

    @Override
    public int getAttrType() {
        return 268435475;
    }

    @Override
    public int getDoorsObjectType() {
        return 1703936;
    }

    public int getDefaultIndex() {
        return -1;
    }

    public void setPlaceholder(boolean placeholder) {
        placeholderFlag = placeholder;
    }

    public boolean isPlaceholder() {
        return placeholderFlag;
    }

    /**
     * Looks for a GIF carried inside the file and, if found, points imagePath at it. A non-empty
     * sibling ending in ".gif", or one held in ImageCacheStore, is reused. In embedded mode with
     * no file on disk the cached bytes are scanned instead. Returns false when nothing is found.
     */
    private boolean tryConvertToGif() {
        String gifPath = String.valueOf(imagePath) + ".gif";
        File gifFile = new File(gifPath);
        if (gifFile != null && gifFile.exists()
            && (gifFile.length() > 0L || ImageCacheStore.imageData.get(gifPath) != null)) {
            imagePath = gifPath;
            return true;
        }

        DataStream input = null;
        DataStream output = null;
        FileInputStream fileInput = null;
        try {
            if (AppContext2.embeddedMode && !new File(imagePath).exists()) {
                byte[] bytes = (byte[])ImageCacheStore.imageData.get(imagePath);
                if (bytes == null) {
                    return false;
                }

                return tryConvertBytes(bytes, gifPath);
            }

            input = BitFlags.openStream(imagePath, "r", false);
            int count = 0;
            // The first value is the limit for the chunk walk. Files whose first two shorts match
            // either of two values are rejected at once.
            int length = input.readVarInt();
            short short1 = input.readShort();
            short short2 = input.readShort();
            if (short1 == 18759 || short2 == 14406) {
                input.seekTo(count);
                return false;
            }

            // Only a file whose first four shorts match the expected values is walked. The walk
            // starts at byte 33, and each record has an 8-byte header: a 4-byte big-endian size
            // and a 4-byte tag.
            if (short1 == 20617 && short2 == 18254 && input.readShort() == 2573 && input.readShort() == 2586) {
                count += 33;
                input.seekTo(count);
                byte[] buffer = new byte[8];
                fileInput = new FileInputStream(imagePath);
                fileInput.skip(count);
                while (count < length) {
                    fileInput.read(buffer, 0, 8);
                    count += 8;
                    // For example header bytes 0, 0, 1, 0 give a record size of 256.
                    int recordSize = (buffer[0] & 255) << 24
                        | (buffer[1] & 255) << 16
                        | (buffer[2] & 255) << 8
                        | (buffer[3] & 255);
                    // A negative size or one running past the limit stops the walk.
                    if (recordSize < 0 || recordSize > length - count) {
                        break;
                    }

                    byte b1 = buffer[4];
                    byte b2 = buffer[5];
                    byte b3 = buffer[6];
                    byte b4 = buffer[7];
                    // "msOG" chunk: its data after an 11-byte prefix is copied out as a GIF file
                    if (b1 == 109 && b2 == 115 && b3 == 79 && b4 == 71) {
                        if (recordSize < 11) {
                            return false;
                        }

                        recordSize -= 11;
                        input.seekTo(count);
                        input.skipBytes(11);
                        output = BitFlags.openStream(gifPath, "rw", false);
                        DocumentFileKit.copyBytesChunk(input, output, recordSize);
                        imagePath = gifPath;
                        return true;
                    }

                    // "IEND" chunk
                    if (b1 == 73 && b2 == 69 && b3 == 78 && b4 == 68) {
                        return false;
                    }

                    // Skips the data plus 4 trailing bytes: 256 becomes 260.
                    recordSize += 4;
                    fileInput.skip(recordSize);
                    count += recordSize;
                }
            }

            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } catch (ArrayIndexOutOfBoundsException ex) {
            return false;
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (input != null) {
                input.closeStream();
            }

            if (output != null) {
                output.closeStream();
            }
        }
    }

    /**
     * The in-memory version of the chunk walk. A found GIF is stored in ImageCacheStore under
     * target and imagePath switches to it. Index errors end the walk with false.
     */
    private boolean tryConvertBytes(byte[] data, java.lang.String target) {
        try {
            int count = 0;
            int length = data.length;
            int i = 0;
            short short1 = BitFlags.toShort(data[i++], data[i++]);
            short short2 = BitFlags.toShort(data[i++], data[i++]);
            if (short1 == 18759 || short2 == 14406) {
                return false;
            }

            if (short1 == 20617 && short2 == 18254 && BitFlags.toShort(data[i++], data[i++]) == 2573
                && BitFlags.toShort(data[i++], data[i++]) == 2586) {
                count += 33;
                while (count < length) {
                    int recordSize = (data[count++] & 255) << 24
                        | (data[count++] & 255) << 16
                        | (data[count++] & 255) << 8
                        | (data[count++] & 255);
                    byte b1 = data[count++];
                    byte b2 = data[count++];
                    byte b3 = data[count++];
                    byte b4 = data[count++];
                    // Here the size is checked after the header is consumed, against the bytes
                    // left after it.
                    if (recordSize < 0 || recordSize > length - count) {
                        break;
                    }

                    if (b1 == 109 && b2 == 115 && b3 == 79 && b4 == 71) {
                        if (recordSize < 11) {
                            return false;
                        }

                        recordSize -= 11;
                        count += 11;
                        byte[] gifData = new byte[recordSize];
                        System.arraycopy(data, count, gifData, 0, recordSize);
                        imagePath = target;
                        ImageCacheStore.imageData.put(target, gifData);
                        return true;
                    }

                    if (b1 == 73 && b2 == 69 && b3 == 78 && b4 == 68) {
                        return false;
                    }

                    recordSize += 4;
                    count += recordSize;
                }

                return false;
            }

            return false;
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * If the source file vanished, or changed while a reload is pending, the bitmap is saved in
     * format 3 and that file becomes imagePath. Without a bitmap nothing changes.
     */
    private void refreshSourcePath() {
        boolean needConvert = false;
        if (imagePath != null && lastModified != 0L) {
            File file = new File(imagePath);
            needConvert = !file.exists() || file.lastModified() != lastModified && reloadPending;
        }

        if (!needConvert) {
            return;
        }

        BufferedImage bitmap = getBufferedBitmap(false);
        if (bitmap == null) {
            return;
        }

        convertedPath = ImageSaver.saveWithFormat(bitmap, 3);
        // File.lastModified returns 0 for a missing file, which turns later checks off until
        // updateBounds records a new time.
        lastModified = new File(imagePath).lastModified();
        imagePath = convertedPath;
    }

    /**
     * Before saving, types other than 1720320 in save mode 1 temporarily use fallbackPath. A
     * converted path is then settled, docPath is prepared through ContentHelper, and imagePath is
     * restored at the end.
     */
    @Override
    public void adjustBeforeSave(DoorData sheet, int index, int length) {
        super.adjustBeforeSave(sheet, index, length);
        String previousPath = imagePath;
        if (getInternalType() != 1720320 && AppState.getSaveMode() == 1 && fallbackPath != null) {
            imagePath = fallbackPath;
        }

        refreshSourcePath();
        if (convertedPath == null) {
            if (docPath != null) {
                convertedPath = ContentHelper.resolveLocalPath(docPath, convertedPath);
            } else if (resolveImagePath() != null) {
                convertedPath = imagePath;
            }
        }

        docPath = ContentHelper.prepareSave(docPath, convertedPath, sheet);
        // A docPath equal to convertedPath, save mode 1, or a solid object with link row 79 drops
        // convertedPath.
        if (ContentHelper.isSamePath(docPath, convertedPath) || AppState.getSaveMode() == 1
            || solidObject != null && solidObject.getLinkRow() == 79) {
            convertedPath = null;
        }

        imagePath = previousPath;
    }

    @Override
    public void adjustAfterSave(DoorData sheet, int index, int length) {
        super.adjustAfterSave(sheet, index, length);
    }

    /**
     * After opening, docPath is registered, normalized and resolved to a local file, and the sheet
     * is attached. A vector extension sets vectorFlag and returns before convertedPath is trimmed.
     */
    @Override
    public void adjustAfterOpen(DoorData sheet, int index, int length) {
        super.adjustAfterOpen(sheet, index, length);
        ContentHelper.registerPath(docPath, sheet);
        docPath = ContentHelper.normalizePath(docPath, convertedPath);
        convertedPath = ContentHelper.resolveLocalPath(docPath, convertedPath);
        setSheet(sheet);
        if (docPath != null) {
            String lowerPath = docPath.toLowerCase();
            if (lowerPath.endsWith(".emf") || lowerPath.endsWith(".wmf")
                || lowerPath.endsWith(".emz") || lowerPath.endsWith(".wmz")) {
                vectorFlag = true;
                return;
            }
        }

        if (convertedPath != null) {
            convertedPath = convertedPath.trim();
        }
    }

    /**
     * Works out the file to decode. A missing file before loading falls back to the resolved
     * picture path. Compressed EMZ and WMZ files are decompressed next to the original; for WMZ
     * the result gets a header built from its extent.
     */
    public java.lang.String resolveImagePath() {
        if (imagePath != null && !loaded && !new File(imagePath).exists()) {
            resolvePicturePath();
            imagePath = convertedPath;
        }

        if (imagePath == null) {
            resolvePicturePath();
            if (imagePath == null) {
                imagePath = convertedPath;
            }
        } else if (!loaded) {
            boolean converted = false;
            String newPath = null;
            String lowerPath = imagePath.toLowerCase();
            // Only the WMZ case sets converted, and a failed decompression clears it again.
            if (lowerPath.endsWith(".emz")) {
                newPath = imagePath.substring(0, imagePath.lastIndexOf(".")).concat(".emf");
            } else if (lowerPath.endsWith(".wmz")) {
                newPath = imagePath.substring(0, imagePath.lastIndexOf(".")).concat(".wmf");
                converted = true;
            }

            if (newPath != null) {
                try {
                    if (OleFileUtils.decompress(imagePath, newPath)) {
                        imagePath = newPath;
                        vectorFlag = true;
                    } else {
                        converted = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // a decompressed WMF without a placeable header gets one built from its window extent
            if (converted) {
                DataStream input = null;
                DataStream output = null;
                try {
                    File source = imagePath == null ? null : new File(imagePath);
                    if (source == null || !source.exists()) {
                        return imagePath;
                    }

                    input = BitFlags.openStream(source, "r", false);
                    // Files whose first two shorts are not 1 and 9 are left unchanged.
                    if (input.readShort() != 1 || input.readShort() != 9) {
                        return imagePath;
                    }

                    input.seekTo(0);
                    int height = 768;
                    int width = 1024;
                    int marker = 524;
                    int limit = input.getPosition() < 256 ? input.getPosition() : 256;
                    boolean found = false;
                    while (input.available() < limit) {
                        // Scans unsigned shorts for the value 524 and takes the next two as height
                        // and then width. If the value is never found the file is left as it is.
                        if (marker == input.readUnsignedShort()) {
                            found = true;
                            height = input.readUnsignedShort();
                            width = input.readUnsignedShort();
                        }
                    }

                    if (!found) {
                        input.closeStream();
                        input = null;
                        return imagePath;
                    }

                    // Builds a 22-byte header: width and height little-endian at bytes 10 to 13
                    // and 96 at byte 14. The check value at bytes 20 and 21 is the XOR of the
                    // first ten little-endian 16-bit words.
                    byte[] header = new byte[22];
                    header[0] = -41;
                    header[1] = -51;
                    header[2] = -58;
                    header[3] = -102;
                    header[10] = (byte)width;
                    header[11] = (byte)(width >> 8);
                    header[12] = (byte)height;
                    header[13] = (byte)(height >> 8);
                    header[14] = 96;
                    int checksum = 0;
                    for (int i = 0; i < 10; i++) {
                        checksum ^= ((header[2 * i + 1] & 255) << 8) + (header[2 * i] & 255);
                    }

                    header[20] = (byte)checksum;
                    header[21] = (byte)(checksum >> 8);
                    // The header and the original bytes go to a temporary file, which then
                    // replaces the source file.
                    input.seekTo(0);
                    File temp = new File(DocumentFileKit.newFcTempPath(".wmf"));
                    output = BitFlags.openStream(temp, "rw", false);
                    output.writeByteArray(header);
                    DocumentFileKit.copyBytesChunk(input, output, input.getPosition());
                    input.closeStream();
                    input = null;
                    output.closeStream();
                    output = null;
                    source.delete();
                    temp.renameTo(source);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (input != null) {
                        input.closeStream();
                    }

                    if (output != null) {
                        output.closeStream();
                    }
                }
            }
        }

        return imagePath;
    }

    @Override
    public java.lang.String getName() {
        return docPath;
    }

    @Override
    public java.lang.String getPicturePath() {
        return resolvePicturePath();
    }

    /**
     * Maps docPath to a local file, extracting and decompressing vector sources on first use.
     * Without docPath it falls back to imagePath and records that as convertedPath.
     */
    public java.lang.String resolvePicturePath() {
        if (docPath == null) {
            if (convertedPath == null && imagePath != null) {
                convertedPath = imagePath;
            }

            return convertedPath;
        }

        if (convertedPath == null) {
            convertedPath = ContentHelper.resolveLocalPath(docPath, convertedPath);
            if (convertedPath != null) {
                String lowerDoc = docPath.toLowerCase();
                String lowerConverted = convertedPath.toLowerCase();
                // For vector names the file is decompressed into a sibling ending in "tempPic",
                // which then replaces the extracted file. For example "/t/a.emz" uses
                // "/t/atempPic". A failure returns null.
                if (lowerDoc != null && (lowerDoc.endsWith(".emf") || lowerDoc.endsWith(".wmf")
                    || lowerConverted.endsWith(".emz") || lowerConverted.endsWith(".wmz"))) {
                    vectorFlag = true;
                    if (imagePath != null) {
                        return imagePath;
                    }

                    String newPath = ContentHelper.getExtractPath(docPath, convertedPath);
                    String tempPath = newPath.substring(0, newPath.lastIndexOf(".")).concat("tempPic");
                    try {
                        if (!OleFileUtils.decompress(newPath, tempPath)) {
                            return null;
                        }
                    } catch (IOException ex) {
                        return null;
                    }

                    File source = new File(newPath);
                    source.delete();
                    new File(tempPath).renameTo(source);
                    imagePath = newPath;
                    return convertedPath;
                }
            }

            return convertedPath;
        }

        return convertedPath;
    }

    /**
     * Resets every effect to its neutral value. Each setter writes only on change, and
     * setEffectType(0) runs before the border is cleared.
     */
    public void resetEffects() {
        if (solidObject != null && !solidObject.isCanFormat()) {
            return;
        }

        setShadowOffsetX(0.0F);
        setShadowOffsetY(0.0F);
        setShadowSizeX(0.0F);
        setShadowSizeY(0.0F);
        setEffectType(0);
        setContrast(1.0F);
        setBrightness(0.0F);
        setShadowColor(null);
        setOpacity(0.0F);
        setGamma(1.0F);
        setColorTemperature(6500);
        setBorderWidth(-1);
        setBorderColor(-1);
    }

    /**
     * Drops cache entries, paths, readers and overlays. The GIF writer is released before its
     * reference is dropped.
     */
    @Override
    public void dispose() {
        clearContent();
        frameBounds = null;
        zoomBounds = null;
        docPath = null;
        imagePath = null;
        convertedPath = null;
        gifReader = null;
        tempImage = null;
        backupImage = null;
        if (gifWriter != null) {
            gifWriter.release();
            gifWriter = null;
        }
    }

    @Override
    public void dispatchEvent(MouseEvent event, JComponent component, float x, float y,
                            float width, float height, double angle, float scaleX, float scaleY) {
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0F, 0.0F);
    }

    /**
     * dirty is set only for a non-null colour that is a different reference from the current one.
     */
    public void setEdgeColor(Color color) {
        dirty = color != null && edgeColor != color;
        edgeColor = color;
    }

    /**
     * Bakes resizing or positive margins into a new temporary file and records each change as a
     * PropertyPatch in task. Bit 1 of mode checks resizing, bit 2 checks margins. Failed, type 11
     * and type 12 pictures are skipped.
     */
    public void saveCroppedImage(int mode, float width, float height, ImageTaskBatch task) {
        if (!loaded) {
            initProperties();
        }

        if (loadFailed) {
            return;
        }

        if (imageType == 11 || imageType == 12) {
            return;
        }

        boolean indexedNeeded = false;
        boolean resizeNeeded = false;
        boolean shadowNeeded = false;
        boolean isTransparent = false;
        int newWidth = 0;
        int newHeight = 0;
        if ((mode & 1) == 1) {
            if (imageType == 4) {
                indexedNeeded = true;
            }

            getSolidObject();
            int baseWidth = imageWidth;
            int baseHeight = imageHeight;
            // Above 96 dpi the physical size is used as the base.
            if (dpiX > 96.0F || dpiY > 96.0F) {
                baseWidth = getPhysicalWidth();
                baseHeight = getPhysicalHeight();
            }

            newWidth = (int)(baseWidth * (100.0F - getShadowSizeX() - getShadowSizeY()) / 100.0F + 0.5F);
            newHeight = (int)(baseHeight * (100.0F - getShadowOffsetY() - getShadowOffsetX()) / 100.0F + 0.5F);
            // Resizing is needed when the visible area exceeds the target area by more than 1.1
            // times. For example 2000 x 1000 against 500 x 250 gives 16, so the image is resized
            // to the target enlarged by the margins.
            if (newWidth * newHeight / (width * height) > 1.1) {
                resizeNeeded = true;
                newWidth = (int)(width * 100.0F / (100.0F - getShadowSizeX() - getShadowSizeY()) + 0.5F);
                newHeight = (int)(height * 100.0F / (100.0F - getShadowOffsetX() - getShadowOffsetY()) + 0.5F);
            }
        }

        if ((mode & 2) == 2) {
            // A product below 10,000 means the positive margins outweigh the negative ones;
            // opposite signs on a pair also require baking.
            if ((100.0F - getShadowSizeX() - getShadowSizeY()) * (100.0F - getShadowOffsetX() - getShadowOffsetY()) < 10000.0F) {
                shadowNeeded = true;
            }

            if (getShadowSizeX() < 0.0F && getShadowSizeY() > 0.0F
                || getShadowSizeY() < 0.0F && getShadowSizeX() > 0.0F
                || getShadowOffsetX() < 0.0F && getShadowOffsetY() > 0.0F
                || getShadowOffsetX() > 0.0F && getShadowOffsetY() < 0.0F) {
                shadowNeeded = true;
            }
        }

        if (!shadowNeeded && !resizeNeeded && !indexedNeeded) {
            return;
        }

        BufferedImage image = getDefaultImage();
        if (shadowNeeded) {
            // Only positive margins are baked; negative ones are passed as 0.
            image = ImageUtils.adjustImage(image, null,
                readShadowSizeX(true) < 0.0F ? 0.0F : readShadowSizeX(true),
                readShadowSizeY(true) < 0.0F ? 0.0F : readShadowSizeY(true),
                readShadowOffsetX(true) < 0.0F ? 0.0F : readShadowOffsetX(true),
                readShadowOffsetY(true) < 0.0F ? 0.0F : readShadowOffsetY(true), 0, 0.0, 1.0, null, 0);
        }

        // A 1 x 1 result is replaced by a transparent image at the new size, and all margins are
        // cleared afterwards.
        if (image != null && image.getWidth() == 1 && image.getHeight() == 1) {
            image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_4BYTE_ABGR);
            resizeNeeded = false;
            isTransparent = true;
        }

        if (resizeNeeded) {
            image = ImageScaler.scaleImage(image, newWidth, newHeight);
        }

        String extension;
        // Types 0 and 1 are saved as JPEG, other types as PNG.
        if (imageType != 1 && imageType != 0) {
            extension = ".png";
        } else {
            extension = ".jpg";
        }

        String newPath = DocumentFileKit.newFcTempPath(extension);
        if (ImageSaver.saveToFileName(image, newPath)) {
            task.add(new PropertyPatch(solidObject, -300, resolveImagePath(), newPath));
            setPath(newPath);
            if (shadowNeeded) {
                float left = getShadowSizeX();
                float right = getShadowSizeY();
                float top = getShadowOffsetX();
                float bottom = getShadowOffsetY();
                float scaledLeft = left / 100.0F * newWidth;
                float scaledRight = right / 100.0F * newWidth;
                float scaledTop = top / 100.0F * newHeight;
                float scaledBottom = bottom / 100.0F * newHeight;
                task.add(new PropertyPatch(solidObject, 16185,
                    getShadowSizeX(), getShadowSizeX() < 0.0F ? getShadowSizeX() : 0.0F));
                task.add(new PropertyPatch(solidObject, 16186,
                    getShadowSizeY(), getShadowSizeY() < 0.0F ? getShadowSizeY() : 0.0F));
                task.add(new PropertyPatch(solidObject, 16183,
                    getShadowOffsetX(), getShadowOffsetX() < 0.0F ? getShadowOffsetX() : 0.0F));
                task.add(new PropertyPatch(solidObject, 16184,
                    getShadowOffsetY(), getShadowOffsetY() < 0.0F ? getShadowOffsetY() : 0.0F));
                if (isTransparent) {
                    setShadowOffsetY(0.0F);
                    setShadowSizeX(0.0F);
                    setShadowSizeY(0.0F);
                    setShadowOffsetX(0.0F);
                } else {
                    // Negative margins remain and are rescaled against the baked opposite side.
                    // For example a left margin of -10 with a right of 20 becomes -(0.1 / 0.8 x
                    // 100) = -12.5.
                    setShadowOffsetY(bottom < 0.0F && top > 0.0F
                        ? -Math.abs(scaledBottom / (newHeight - scaledTop) * 100.0F)
                        : bottom < 0.0F && top < 0.0F ? bottom : 0.0F);
                    setShadowSizeX(left < 0.0F && right > 0.0F
                        ? -Math.abs(scaledLeft / (newWidth - scaledRight) * 100.0F)
                        : left < 0.0F && right < 0.0F ? left : 0.0F);
                    setShadowSizeY(right < 0.0F && left > 0.0F
                        ? -Math.abs(scaledRight / (newWidth - scaledLeft) * 100.0F)
                        : right < 0.0F && left < 0.0F ? right : 0.0F);
                    setShadowOffsetX(top < 0.0F && bottom > 0.0F
                        ? -Math.abs(scaledTop / (newHeight - scaledBottom) * 100.0F)
                        : top < 0.0F && bottom < 0.0F ? top : 0.0F);
                }

                // loaded is reset and the cache purged so the new file is read on the next use.
                loaded = false;
                clearContent();
            }
        }
    }

    public int getImageType() {
        if (!loaded) {
            initProperties();
        }

        return imageType;
    }

    private void drawPlaceholder(Graphics g, float x, float y, float width, float height,
                               float angle, int flip, float scaleX, float scaleY,
                               boolean highQuality, int renderMode, boolean skipDelayed,
                               boolean noAlpha) {
    }

    /**
     * Vector images keep their cache entries; raster entries are removed and must be rebuilt.
     */
    public void clearCachedImages() {
        if (!vectorFlag) {
            int cacheKey = computeCacheKey(false);
            ImageCache.getInstance().removeImageByKeyForced(cacheKey, false);
            refreshed = true;
            int zoomKey = computeCacheKey(true);
            ImageCache.getInstance().removeImageByKeyForced(zoomKey, false);
            adjusted = false;
        }
    }

    public boolean isImageReady() {
        return adjusted;
    }

    /**
     * Prefers the saved name and falls back to the resolved picture path.
     */
    public static java.lang.String getPathOf(PictureObject picture) {
        String path = picture.getName();
        if (path == null) {
            path = picture.resolvePicturePath();
        }

        return path;
    }

    public int getRenderFactor() {
        return renderFactor;
    }

    /**
     * Switches imagePath back to the resolved path when one exists.
     */
    public void useSourcePath() {
        if (fallbackPath != null) {
            imagePath = fallbackPath;
        }
    }

    /**
     * The bitmap replaces decoding when the solid object's data is not a MediaObject2, when
     * forceCache is set, when there is no path, or for zoom with no zoom rectangle yet. Otherwise
     * null is returned and the file is decoded.
     */
    private BufferedImage getBufferedBitmap(boolean zoom) {
        BufferedImage result = null;
        if (bitmap != null) {
            if (solidObject != null
                && !(solidObject.getDataByPointer() instanceof MediaObject2)) {
                result = bitmap;
            } else if (forceCache) {
                result = bitmap;
            } else if (imagePath == null) {
                result = bitmap;
            } else if (zoom && zoomBounds == null) {
                result = bitmap;
            }
        }

        return result;
    }

    protected BufferedImage getBitmap() {
        BufferedImage result = null;
        if (bitmap != null) {
            result = bitmap;
        }

        return result;
    }

    /**
     * Writes the bitmap to a temporary PNG and stores a StoragePointer to it in the attribute
     * table. The slot number is recorded under key 214.
     */
    public void saveBitmapToFile() {
        BufferedImage sourceBitmap = getBitmap();
        if (sourceBitmap == null) {
            return;
        }

        String tempPath = DocumentFileKit.createTempName(".png");
        ImageSaver.writeImage(sourceBitmap, tempPath, 3);
        StoragePointer pointer = new StoragePointer(tempPath);
        int slot = attrLibrary.addObject(pointer, 536870979);
        applyAttr(attrLibrary.setAttribute(268435475, getLevel(), 214, slot));
    }

    /**
     * Returns the bitmap if present, otherwise the image behind the pointer stored under key 214,
     * or null.
     */
    public BufferedImage loadBitmapFromFile() {
        BufferedImage sourceBitmap = getBitmap();
        if (sourceBitmap != null) {
            return sourceBitmap;
        }

        int slot = attrLibrary.getInt(268435475, getLevel(), 214);
        if (DoorsUtil.isValid(slot)) {
            StoragePointer pointer = (StoragePointer)attrLibrary.getObject(536870979, slot);
            if (pointer != null) {
                return pointer.getImage(null);
            }
        }

        return null;
    }

    /**
     * Hashes every input that changes the rendered pixels: the source identity, zoom flag, frame
     * size with 0 counted as 1, margins, blend mode, colour values, border, effect type,
     * colour-table length, brightness factor and grey flag. The zoom flag alone tells the two
     * entries apart.
     */
    public int computeCacheKey(boolean zoom) {
        int blendMode = getEffectType2();
        int borderWidth = getBorderWidth();
        int borderColorIndex = getBorderColorIndex();
        int borderColor = getBorderColor();
        int drawWidth = zoom
            ? (zoomBounds != null ? zoomBounds[2] : 0)
            : (frameBounds != null ? frameBounds[2] : 0);
        int drawHeight = zoom
            ? (zoomBounds != null ? zoomBounds[3] : 0)
            : (frameBounds != null ? frameBounds[3] : 0);
        return ShapeUtil.hashObjects(new Object[]{
            fallbackPath != null
                ? fallbackPath
                : imagePath != null ? imagePath : bitmap != null ? Integer.valueOf(bitmap.hashCode()) : null,
            zoom,
            drawWidth == 0 ? 1 : drawWidth,
            drawHeight == 0 ? 1 : drawHeight,
            imageInfo != null && imageInfo[0] != -1 && imageInfo[0] != -2 && imageInfo[0] == 0
                ? Integer.valueOf(imageInfo[0]) : null,
            readShadowSizeX(true),
            readShadowSizeY(true),
            readShadowOffsetX(true),
            readShadowOffsetY(true),
            blendMode >= 0 ? Integer.valueOf(blendMode) : null,
            getBrightness(),
            getContrast(),
            getVisibleShadowColor(),
            renderFactor,
            getOpacity(),
            getGamma(),
            clickMode == 1 && solidObject != null && solidObject.getApplicationType() == 0
                ? 6500 : getColorTemperature(),
            borderWidth >= 0 ? Integer.valueOf(borderWidth) : null,
            borderColorIndex >= 0 ? Integer.valueOf(borderColorIndex) : null,
            borderColor,
            getEffectType(),
            colorTable == null ? 0 : colorTable.length,
            getBrightnessFactor(),
            solidObject != null && solidObject.getGrayFlag()
        });
    }

    public int[] getFrameSize() {
        return frameBounds;
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public java.lang.String getSourceName() {
        return fallbackPath;
    }

    public boolean isCanDisplay() {
        return canDisplay;
    }

    public void setCanDisplay(boolean value) {
        canDisplay = value;
    }

    public float getBrightnessFactor() {
        return brightnessFactor;
    }

    public void setBrightnessFactor(float value) {
        brightnessFactor = value;
    }

    public void setForceCache(boolean value) {
        forceCache = value;
    }

    public void setVectorFlag(boolean value) {
        vectorFlag = value;
    }

    /**
     * These counters bracket each paint call; isNotPainting tests the count for zero.
     */
    private void incrementPaintDepth() {
        ++paintDepth;
    }

    private void decrementPaintDepth() {
        --paintDepth;
    }

    public boolean isNotPainting() {
        return paintDepth == 0;
    }

    /**
     * Applies only the border tint, with the same palette rule as loadImage; with no width set the
     * image is returned as it is.
     */
    public BufferedImage applyBorder(BufferedImage image) {
        BufferedImage result = image;
        int borderWidth = getBorderWidth();
        if (borderWidth != -1) {
            int colorValue = 0;
            if (solidObject == null || solidObject.getParent() == null) {
                colorValue = getBorderColor();
            } else {
                ColorPalette palette = solidObject.getParent().getPalette();
                if (palette != null) {
                    int colorIndex = getBorderColorIndex();
                    if (colorIndex >= 0) {
                        Color color = palette.getColor(colorIndex);
                        if (color != null) {
                            colorValue = color.getRGB();
                        }
                    } else {
                        colorValue = getBorderColor();
                    }
                }
            }

            result = ImageUtils.applyTint(result, null, borderWidth, colorValue);
        }

        return result;
    }

    /**
     * The link target uses slot 24 with its index under key 32608, reused when valid.
     */
    public void setLinkTarget(DoorData sheet, java.lang.String target) {
        int index = DoorsUtil.getValue(attributes, 32608);
        if (index >= 0 && DoorsUtil.isValid(index)) {
            sheet.setValue(24, index, target);
        } else {
            int newIndex = sheet.addObject(24, target);
            attributes = DoorsUtil.setValue(attributes, 32608, newIndex, false);
        }
    }

    public java.lang.String getLinkTarget(DoorData sheet) {
        int index = DoorsUtil.getValue(attributes, 32608);
        if (index == Integer.MAX_VALUE || sheet.getValue(24, index) == null) {
            return null;
        }

        return sheet.getValue(24, index).toString();
    }

    /**
     * The hover, sound, animation, frame and slide indices are stored as plain attribute values
     * and read as -1 when invalid.
     */
    public int getHoverIndex() {
        int value = DoorsUtil.getValue(attributes, 32607);
        if (!DoorsUtil.isValid(value)) {
            return -1;
        }

        return value;
    }

    public void setHoverIndex(int value) {
        attributes = DoorsUtil.setValue(attributes, 32607, value, false);
    }

    public float getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(float value) {
        cropLeft = value;
    }

    public float getCropBottom() {
        return cropBottom;
    }

    public void setCropBottom(float value) {
        cropBottom = value;
    }

    public float getCropRight() {
        return cropRight;
    }

    public void setCropRight(float value) {
        cropRight = value;
    }

    public float getCropTop() {
        return cropTop;
    }

    public void setCropTop(float value) {
        cropTop = value;
    }

    public int getSoundIndex() {
        int value = DoorsUtil.getValue(attributes, 32606);
        if (!DoorsUtil.isValid(value)) {
            return -1;
        }

        return value;
    }

    public void setSoundIndex(int value) {
        attributes = DoorsUtil.setValue(attributes, 32606, value, false);
    }

    public int getAnimationIndex() {
        int value = DoorsUtil.getValue(attributes, 32605);
        if (!DoorsUtil.isValid(value)) {
            return -1;
        }

        return value;
    }

    public void setAnimationIndex(int value) {
        attributes = DoorsUtil.setValue(attributes, 32605, value, false);
    }

    /**
     * The tooltip text uses slot 24 with its index under key 32609, reused when valid.
     */
    public void setTooltipText(DoorData sheet, java.lang.String text) {
        int index = DoorsUtil.getValue(attributes, 32609);
        if (index >= 0 && DoorsUtil.isValid(index)) {
            sheet.setValue(24, index, text);
        } else {
            int newIndex = sheet.addObject(24, text);
            attributes = DoorsUtil.setValue(attributes, 32609, newIndex, false);
        }
    }

    public java.lang.String getTooltipText(DoorData sheet) {
        int index = DoorsUtil.getValue(attributes, 32609);
        if (index == Integer.MAX_VALUE || sheet.getValue(24, index) == null) {
            return null;
        }

        return sheet.getValue(24, index).toString();
    }

    public float getCropAngle() {
        return cropAngle;
    }

    public void setCropAngle(float value) {
        cropAngle = value;
    }

    public float getCropScale() {
        return cropScale;
    }

    public void setCropScale(float value) {
        cropScale = value;
    }

    public PictureObject getParentPicture() {
        return parentPicture;
    }

    public void setParentPicture(PictureObject picture) {
        parentPicture = picture;
    }

    public int getFrameIndex() {
        int value = DoorsUtil.getValue(attributes, 32604);
        if (!DoorsUtil.isValid(value)) {
            return -1;
        }

        return value;
    }

    public void setFrameIndex(int value) {
        attributes = DoorsUtil.setValue(attributes, 32604, value, false);
    }

    public int getSlideIndex() {
        int value = DoorsUtil.getValue(attributes, 32603);
        if (!DoorsUtil.isValid(value)) {
            return -1;
        }

        return value;
    }

    public void setSlideIndex(int value) {
        attributes = DoorsUtil.setValue(attributes, 32603, value, false);
    }
}
