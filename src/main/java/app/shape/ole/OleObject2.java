/*
 * Shows an embedded OLE object as a picture shape: it keeps a content file path and a metafile
 * preview path, draws that preview through the shared ImageCache, and mirrors name, bounds and
 * properties to a native shape made through EClient. paint hashes every rendering attribute plus
 * the target size into a key, draws the cached image on a hit or parses the metafile on a miss,
 * and records the key it holds in cacheKey or clipCacheKey; syncShape, refresh and dispose hand
 * those holds back. Around persistence, adjustBeforeSave computes pending paths that
 * adjustAfterSave then commits. Most UI work goes through the OleHost, whose concrete type selects
 * the branch taken.
 */
package app.shape.ole;

import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageInfo;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.d;
import emo.commonkit.image.plugin.emf.EMFParser;
import emo.commonkit.image.plugin.wmf.WMFParser;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.enative.ENativeMethods;
import emo.enative.EProperty;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppPaths;

import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.draw.ShapeUtil;
import app.format2.PictureObject;
import app.shape.ole.view.OleViewHelper;
import app.imagecache.DocumentModel;
import app.imagecache.ImageCache;
import app.slide.view.EditMediator;
import app.storage.files.ContentHelper;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

public class OleObject2 extends PictureObject implements SolidContentInterface, OleObjectApi {
    private String name;
    private String sourceFile;
    private String sourceImagePath;
    private String filePath;
    private String imagePath;
    /**
     * Bit set passed to EClient.createShape; setData ORs in 2048 when it turns a 16-byte array
     * into a CLSID string.
     */
    private int flags;
    private String linkedCell;
    private transient boolean visible = true;
    private transient String listFillRange;
    /**
     * Geometry source for bounds, properties and repaint; when null, the size getters fall back to
     * 100 by 100.
     */
    private transient ISolidObject solidObject;
    private Object data;
    private transient DoorData document;
    private transient OleHost host;
    /**
     * Native shape handle; 0 means none exists yet, and ensureShape only creates one while it is
     * 0.
     */
    private transient long shapeHandle;
    /**
     * Paths resolved in adjustBeforeSave and copied into filePath and imagePath only by
     * adjustAfterSave.
     */
    private transient String pendingFile;
    private transient String pendingImagePath;
    /**
     * When false, syncShape still drops the cached images but skips the host or native bounds
     * update.
     */
    private transient boolean autoUpdate = true;
    private transient int index = 0;
    /**
     * When set, setBounds leaves the solid object alone and refresh flags this parent for refresh.
     */
    private transient OleObject2 parent;
    private transient boolean needsRefresh;
    /**
     * Cache keys this object holds for the normal and clip renderings; 0 means nothing is held.
     */
    private transient int cacheKey;
    private transient int clipCacheKey;
    /**
     * Modification time of filePath seen at the first paint; 0 means not yet recorded, and it
     * stays 0 while File.lastModified returns 0 for a missing file.
     */
    private transient long lastModified;
    private transient boolean fileChanged = false;

    /**
     * Both must be other than -1 before paint recolors the image; setBorderWidth fills foreColor
     * and setBorderColor fills backColor.
     */
    private transient int foreColor = -1;
    private transient int backColor = -1;
    private transient boolean loaded;

    public OleObject2() {
    }

    /**
     * Takes the owning document, the geometry object, the host view and the initial data as given,
     * without converting data the way setData does.
     */
    public OleObject2(DoorData paramDoorData, ISolidObject paramISolidObject, OleHost paramOleHost, Object paramObject) {
        this.document = paramDoorData;
        this.solidObject = paramISolidObject;
        this.host = paramOleHost;
        this.data = paramObject;
    }

    @Override
    public void dispatchEvent(MouseEvent paramMouseEvent, JComponent paramJComponent, float paramFloat1, float paramFloat2,
                              float paramFloat3, float paramFloat4, double paramDouble, float paramFloat5, float paramFloat6) {
    }

    @Override
    public Point2D getEditorOffset() {
        return new Point2D.Float(0.0F, 0.0F);
    }

    @Override
    public int getContentType() {
        return 35;
    }

    /**
     * Draws only when clipping is requested, when there is no host, or when the host reports this
     * object as displayed. Pixel size is ceil(size * scale + 0.5): width 100 at scale 1.5 gives
     * 150.5, so 151. The draw origin is rounded with (int)(x * scale + 0.5): x 10.3 at scale 2
     * gives 21.1, so 21.
     */
    @Override
    public void paint(Graphics paramGraphics, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, int paramInt, float paramFloat6, float paramFloat7, boolean paramBoolean1, int paramInt1, boolean paramBoolean2) {
        BufferedImage localBufferedImage = null;
        // bit 0x4 selects the separate clip cache entry
        boolean bool1 = (paramInt1 & 0x4) != 0;
        if ((bool1) || (this.host == null) || (this.host.isDisplayed(this))) {
            // Records the file time once so later paints can see that the file changed; refresh
            // reads fileChanged to lock the document.
            if (this.lastModified == 0L) {
                this.lastModified = new File(this.filePath).lastModified();
            }

            if (this.lastModified != new File(this.filePath).lastModified()) {
                this.fileChanged = true;
            }

            int i = (int) Math.ceil(paramFloat3 * paramFloat6 + 0.5D);
            int j = (int) Math.ceil(paramFloat4 * paramFloat7 + 0.5D);
            // Any change of size, effect or path yields a new key, so a resized shape misses the
            // cache and is parsed again at the new size.
            int k = buildCacheKey(bool1, i, j);

            localBufferedImage = ImageCache.getInstance().getImageByKey(k);
            if (localBufferedImage == null) {
                ImageInfo imageInfo;
                String str = getImagePath();
                imageInfo = CachedImageLoader.getService();
                // A miss only loads when the loader service is the metadata-capable type and an
                // image path exists; with no metadata the paint stops and draws nothing.
                if ((imageInfo instanceof d) && (str != null)) {
                    ImageOptions localImageOptions = ((d) imageInfo).getMetadata(str);

                    if (localImageOptions == null) {
                        return;
                    }
                    // Metadata type 11 goes to the EMF parser; every other type is read with the
                    // WMF parser, which first reads its own metadata.
                    if (localImageOptions.getType() == 11) {
                        localBufferedImage = new EMFParser().getImage(str, i, j, 0, new double[4]);
                    } else {
                        WMFParser localWMFParser = new WMFParser();
                        localWMFParser.getMetedata(str);
                        localBufferedImage = localWMFParser.getImage(str, i, j, 0, new double[4]);
                    }

                }

                // Releases the old hold for the same slot before storing the new key, so each slot
                // keeps at most one entry.
                if (bool1) {
                    if (this.clipCacheKey != 0) {
                        ImageCache.getInstance().releaseImageByKey(this.clipCacheKey);
                        this.clipCacheKey = 0;
                    }
                } else if (this.cacheKey != 0) {
                    ImageCache.getInstance().releaseImageByKey(this.cacheKey);
                    this.cacheKey = 0;
                }

                if ((this.foreColor != -1) && (this.backColor != -1)) {
                    localBufferedImage = ImageUtils.applyColors(localBufferedImage, null, this.foreColor, this.backColor);
                }

                if (localBufferedImage != null) {
                    // The key is stored as its decimal string; the second flag is true only for
                    // the non-clip slot.
                    ImageCache.getInstance().storeImage(String.valueOf(k), localBufferedImage, !bool1, false, true, true);
                    if (bool1) {
                        this.clipCacheKey = k;
                    } else {
                        this.cacheKey = k;
                    }
                }
                if (localBufferedImage != null) {
                    paramGraphics.drawImage(localBufferedImage, (int) (paramFloat1 * paramFloat6 + 0.5D), (int) (paramFloat2 * paramFloat7 + 0.5D), null);
                }
            } else {
                paramGraphics.drawImage(localBufferedImage, (int) (paramFloat1 * paramFloat6 + 0.5D), (int) (paramFloat2 * paramFloat7 + 0.5D), null);
            }
            localBufferedImage = null;
        }
    }

    /**
     * Builds the cache key by hashing the paths, the clip flag, the object id, shadow geometry,
     * picture adjustments, outline settings, effect type and the pixel size. Negative transparent
     * color, outline color and outline width are all hashed as null, so every negative value of
     * one attribute gives the same key.
     */
    public int buildCacheKey(boolean paramBoolean, int paramInt1, int paramInt2) {
        int i = getTransparentColor();

        int j = getOutlineColor();

        int k = getOutlineWidth();

        int m = getOutlineStyle();

        Object[] arrayOfObject = {this.filePath, this.imagePath,
                Boolean.valueOf(paramBoolean), this.solidObject != null ? Integer.valueOf(this.solidObject.getObjectID()) : null,
                readShadowSizeX(true), readShadowSizeY(true), readShadowOffsetX(true), readShadowOffsetY(true),
                i >= 0 ? Integer.valueOf(i) : null, getBrightness(), getContrast(), getVisibleShadowColor(),
                this.renderFactor, getOpacity(), getGamma(),
                getColorTemperature(), j >= 0 ? Integer.valueOf(j) : null,
                k >= 0 ? Integer.valueOf(k) : null,
                m, getEffectType(),
                paramInt1, paramInt2};

        return ShapeUtil.hashObjects(arrayOfObject);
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
    public void beginEdit(JComponent paramJComponent, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble, float paramFloat5) {
    }

    @Override
    public void stopEdit(JComponent paramJComponent) {
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void clearContent() {
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void applyFormat(int paramInt) {
    }

    @Override
    public void setSolidObject(Object paramObject) {
        this.solidObject = ((ISolidObject) paramObject);
    }

    @Override
    public Object getSolidObject() {
        return this.solidObject;
    }

    @Override
    public BufferedImage getImage() {
        // Looks up by computeCacheKey with the clip flag false; it gives null when that key holds
        // no image and never renders one.
        return getCachedImage(false);
    }

    public BufferedImage getCachedImage(boolean paramBoolean) {
        int i = computeCacheKey(paramBoolean);
        return ImageCache.getInstance().getImageByKey(i);
    }

    @Override
    public void fireAttrChange(int paramInt) {
    }

    @Override
    public void resetSize(float paramFloat1, float paramFloat2) {
    }

    @Override
    public void resetSize(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble) {
    }

    @Override
    public void adjustBeforeSave(DoorData paramDoorData, int paramInt1, int paramInt2) {
        super.adjustBeforeSave(paramDoorData, paramInt1, paramInt2);
        // Each source is prepared from its current file path for the target document before being
        // turned back into the file path saved.
        this.sourceFile = ContentHelper.prepareSource(this.sourceFile, this.filePath, paramDoorData);
        this.sourceImagePath = ContentHelper.prepareSource(this.sourceImagePath, this.imagePath, paramDoorData);
        this.pendingFile = ContentHelper.toFilePath(this.sourceFile, this.filePath);
        this.pendingImagePath = ContentHelper.toFilePath(this.sourceImagePath, this.imagePath);
        // A failure to create either file is ignored, so saving continues with the pending paths
        // as computed.
        try {
            ContentHelper.ensureExists(this.pendingFile);
            ContentHelper.ensureExists(this.pendingImagePath);
        } catch (IOException localIOException) {
        }
    }

    @Override
    public void adjustAfterSave(DoorData paramDoorData, int paramInt1, int paramInt2) {
        super.adjustAfterSave(paramDoorData, paramInt1, paramInt2);
        // Commits the paths computed in adjustBeforeSave; calling this without that step sets both
        // paths to null.
        this.filePath = this.pendingFile;
        this.imagePath = this.pendingImagePath;
    }

    @Override
    public void adjustAfterOpen(DoorData paramDoorData, int paramInt1, int paramInt2) {
        super.adjustAfterOpen(paramDoorData, paramInt1, paramInt2);

        // Reverses the save step: sources are normalized, paths rebuilt from them, files ensured,
        // and sources registered with the opened document, in that order.
        this.sourceFile = ContentHelper.normalizeSource(this.sourceFile, this.filePath);
        this.sourceImagePath = ContentHelper.normalizeSource(this.sourceImagePath, this.imagePath);
        this.filePath = ContentHelper.toFilePath(this.sourceFile, this.filePath);
        this.imagePath = ContentHelper.toFilePath(this.sourceImagePath, this.imagePath);

        try {
            ContentHelper.ensureExists(this.filePath);
            ContentHelper.ensureExists(this.imagePath);
        } catch (IOException localIOException) {
        }

        ContentHelper.registerSource(this.sourceFile, paramDoorData);
        ContentHelper.registerSource(this.sourceImagePath, paramDoorData);
        // Only raw byte data is trimmed; string data such as a CLSID is kept as it is.
        if ((this.data instanceof byte[])) {
            // skip the first 4 bytes of the stored data
            byte[] arrayOfByte = new byte[((byte[]) this.data).length - 4];
            System.arraycopy(this.data, 4, arrayOfByte, 0, arrayOfByte.length);
            this.data = arrayOfByte;
        }

        // Later lookups such as findShapeIndex, createTempName and setProperty read this document.
        this.document = paramDoorData;
    }

    @Override
    public Object clone() {
        // The copy gets no native shape and no name, so ensureShape makes a fresh one. It reuses
        // the cache keys, and each is acquired once more because dispose releases both from either
        // object.
        OleObject2 localOleObject2 = (OleObject2) super.clone();

        localOleObject2.shapeHandle = 0L;
        localOleObject2.name = null;
        localOleObject2.cacheKey = this.cacheKey;
        ImageCache.getInstance().acquireImageByKey(this.cacheKey);
        localOleObject2.clipCacheKey = this.clipCacheKey;
        ImageCache.getInstance().acquireImageByKey(this.clipCacheKey);

        return localOleObject2;
    }

    @Override
    public DoorsObject clone(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3) {
        OleObject2 localOleObject2 = (OleObject2) super.clone(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3);
        localOleObject2.shapeHandle = 0L;
        localOleObject2.name = null;

        // Outside copy mode 1, when the target holds a document model, both files are copied to
        // unique names so the copy never shares files with the source. Its keys are zeroed and it
        // builds its own entries on first paint.
        if (getCopyMode(paramInt3) != 1) {
            if (ShapeUtil.hasDocument(paramDoorData2)) {
                DocumentModel localDocumentModel = (DocumentModel) ShapeUtil.getDocumentFromSheet(paramDoorData2);
                if (localDocumentModel != null) {
                    String str1 = getFilePath();
                    String str2 = ShapeUtil.createUniqueFile(str1);
                    String str3 = getImagePath();
                    String str4 = ShapeUtil.createUniqueFile(str3);

                    ShapeUtil.copyFile(str1, str2);
                    ShapeUtil.copyFile(str3, str4);
                    localOleObject2.filePath = str2;
                    localOleObject2.imagePath = str4;
                    localOleObject2.cacheKey = 0;
                    localOleObject2.clipCacheKey = 0;
                }
            }

        }

        return localOleObject2;
    }

    @Override
    public void dispose() {
        // Releases the cache holds before dropping references, then clears every path and link so
        // the object keeps no document or host.
        if (this.cacheKey != 0) {
            ImageCache.getInstance().releaseImageByKey(this.cacheKey);
            this.cacheKey = 0;
        }
        if (this.clipCacheKey != 0) {
            ImageCache.getInstance().releaseImageByKey(this.clipCacheKey);
            this.clipCacheKey = 0;
        }

        this.data = null;
        this.name = null;
        this.linkedCell = null;
        this.sourceFile = null;
        this.sourceImagePath = null;
        this.filePath = null;
        this.imagePath = null;
        this.solidObject = null;
        this.document = null;
        this.host = null;
        this.shapeHandle = 0L;
        this.pendingFile = null;
        this.pendingImagePath = null;
        this.parent = null;
        this.listFillRange = null;
    }

    @Override
    public int getDoorsObjectType() {
        return 6356992;
    }

    @Override
    public int getInternalType() {
        return 6356992;
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public Object getData() {
        return this.data;
    }

    @Override
    public long ensureShape(boolean paramBoolean) {
        // A native shape is made only once, on request, with a host present and UIConstants.OS
        // equal to 0; otherwise the current handle, possibly 0, is returned.
        if ((this.shapeHandle == 0L) && (paramBoolean) && (this.host != null) && (UIConstants.OS == 0)) {
            long l1 = 0L;
            long l2;
            // A spreadsheet document takes its view handle from the sheet shape model for this
            // host, which must then be an EmbeddedShapeView; any other document asks the host for
            // its view handle.
            if ((this.document.duplicate() instanceof SheetModel2)) {
                SheetShapeModel localSheetShapeModel = (SheetShapeModel) ((SheetModel2) this.document.duplicate()).getShapeModel();

                l2 = localSheetShapeModel.getViewHandle(true, (EmbeddedShapeView) this.host);
            } else {
                l2 = this.host.ensureViewHandle(true);
            }

            this.shapeHandle = EClient.createShape(l2, getFilePath(), getImagePath(), this.data, this.flags, this);
            // A name set before the shape existed is pushed now, and syncShape then drops stale
            // cached images and places the shape.
            if (this.name != null) {
                EClient.getInfo(this.shapeHandle, 80, this.name);
            }
            syncShape();
        }
        return this.shapeHandle;
    }

    @Override
    public void setShapeHandle(long paramLong) {
        this.shapeHandle = paramLong;
    }

    /**
     * Null is stored as null and non-array objects as their string form. A 16-byte array becomes
     * text with the first three groups byte-reversed: bytes 00 to 0F give
     * {03020100-0504-0706-0809-0A0B0C0D0E0F}.
     */
    @Override
    public void setData(Object paramObject) {
        if (paramObject != null) {
            if ((paramObject instanceof byte[])) {
                byte[] arrayOfByte = (byte[]) paramObject;
                if (arrayOfByte.length == 16) {
                    // format the 16 bytes as a CLSID string
                    String[] arrayOfString = new String[16];
                    for (int i = 0; i < 16; i++) {
                        arrayOfString[i] = Integer.toHexString(arrayOfByte[i] & 0xFF).toUpperCase();
                        if (arrayOfString[i].length() == 1) {
                            arrayOfString[i] = "0".concat(arrayOfString[i]);
                        }
                    }
                    this.data = ("{" + arrayOfString[3] + arrayOfString[2] + arrayOfString[1] + arrayOfString[0] + "-" + arrayOfString[5] + arrayOfString[4] + "-" + arrayOfString[7] + arrayOfString[6] + "-" + arrayOfString[8] + arrayOfString[9] + "-" + arrayOfString[10] + arrayOfString[11] + arrayOfString[12] + arrayOfString[13] + arrayOfString[14] + arrayOfString[15] + "}");

                    this.flags |= 2048;
                    return;
                }
            } else {
                this.data = paramObject.toString();
            }
        } else {
            this.data = paramObject;
        }
    }

    /**
     * Lazily names the preview file. An embedded-view host gets a temp name built from this
     * object's position in the document list; any other host builds the path from its own index.
     * Both use the .emf template, so the name keeps that extension.
     */
    @Override
    public String getImagePath() {
        int i;
        if ((this.imagePath == null) && (this.host != null)) {
            if ((this.host instanceof EmbeddedShapeView)) {
                i = findShapeIndex(this);
                this.imagePath = createTempName("MyOLE_0000.emf", i);
            } else {
                i = this.host.indexOfShape(this);
                this.imagePath = this.host.createFilePath("MyOLE_0000.emf", i);
            }
        }
        return this.imagePath;
    }

    @Override
    public void setImagePath(String paramString) {
        this.imagePath = paramString;
    }

    /**
     * Same lazy scheme as getImagePath, but with no template the file name gets no extension; with
     * no host and no path it returns null.
     */
    @Override
    public String getFilePath() {
        int i;
        if ((this.filePath == null) && (this.host != null)) {
            if ((this.host instanceof EmbeddedShapeView)) {
                i = findShapeIndex(this);
                this.filePath = createTempName(null, i);
            } else {
                i = this.host.indexOfShape(this);
                this.filePath = this.host.createFilePath(null, i);
            }
        }

        return this.filePath;
    }

    /**
     * Compares entries by identity, not equals, and gives -1 when the object is not in list 121.
     */
    private int findShapeIndex(OleObjectApi paramOleObjectApi) {
        if (paramOleObjectApi == null) {
            return -1;
        }

        DoorData localDoorData = this.document;
        int i = localDoorData.getIndexAt(121);
        for (int j = 0; j < i; j++) {
            if (localDoorData.getEntry(121, j) == paramOleObjectApi) {
                return j;
            }
        }

        return -1;
    }

    /**
     * With template MyOLE_0000.emf, index 3, hashCode 0x1a2b and document size 20, this yields
     * MyOLE1a2b_14_3.emf under AppPaths.getPath(6). The prefix is the text before the first
     * underscore, and the extension is kept only when a dot follows the first character.
     */
    private String createTempName(String paramString, int paramInt) {
        if (paramString == null) {
            paramString = "MyOLE_0000";
        }

        DoorData localDoorData = this.document;
        // A missing index (-1 from findShapeIndex) is replaced by the entry count of list 121, and
        // a count of zero or less gives 0.
        if (paramInt < 0) {
            paramInt = localDoorData.getIndexAt(121);
            if (paramInt <= 0) {
                paramInt = 0;
            }
        }
        String str1 = null;
        int i = paramString.lastIndexOf(".");
        if (i > 0) {
            str1 = paramString.substring(i, paramString.length());
        }
        String str2 = paramString.substring(0, paramString.indexOf("_"));
        str2 = new StringBuilder(String.valueOf(str2)).append(Integer.toHexString(hashCode())).append("_").append(Integer.toHexString(localDoorData.size())).append("_").append(Integer.toHexString(paramInt)).toString();

        if (str1 != null) {
            str2 = new StringBuilder(String.valueOf(str2)).append(str1).toString();
        }
        str2 = new StringBuilder(String.valueOf(AppPaths.getPath(6))).append('\\').append(str2).toString();
        return str2;
    }

    @Override
    public void setFilePath(String paramString) {
        this.filePath = paramString;
    }

    @Override
    public void setBounds(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        if ((this.solidObject != null) && (this.parent == null)) {
            this.solidObject.setBounds(paramFloat1, paramFloat2, paramFloat3, paramFloat4);
        }
    }

    @Override
    public void syncShape() {
        // Forced removal, not a plain release, so the next paint parses the metafile again after
        // the shape changes.
        if (this.cacheKey != 0) {
            ImageCache.getInstance().removeImageByKeyForced(this.cacheKey, true);
            this.cacheKey = 0;
        }
        if (this.clipCacheKey != 0) {
            ImageCache.getInstance().removeImageByKeyForced(this.clipCacheKey, true);
            this.clipCacheKey = 0;
        }

        if (!this.autoUpdate) {
            return;
        }
        if (this.host != null) {
            if ((this.host instanceof EmbeddedShapeView)) {
                ((EmbeddedShapeView) this.host).updateEmbeddedObject(this, this.document);
            } else {
                this.host.updateShapeBounds(this);
            }
        } else if (this.shapeHandle != 0L) {
            int i = this.solidObject == null ? 0 : (int) (this.solidObject.getX() + 0.5D);
            int j = this.solidObject == null ? 0 : (int) (this.solidObject.getY() + 0.5D);
            int k = this.solidObject == null ? 100 : (int) (this.solidObject.getWidth() + 0.5D);
            int m = this.solidObject == null ? 100 : (int) (this.solidObject.getHeight() + 0.5D);
            EClient.setShapeBounds(this.shapeHandle, i, j, k, m);
        }
    }

    public void setAutoUpdate(boolean paramBoolean) {
        this.autoUpdate = paramBoolean;
    }

    /**
     * Does nothing without a host. It drops both cached images, locks the document when the file
     * is missing, flagged as changed, or has a new modification time, and repaints a displayed
     * object.
     */
    @Override
    public void refresh() {
        if (this.host == null) {
            return;
        }
        if (this.parent != null) {
            this.parent.setNeedsRefresh(true);
        }

        if (this.cacheKey != 0) {
            ImageCache.getInstance().removeImageByKeyForced(this.cacheKey, true);
            this.cacheKey = 0;
        }
        if (this.clipCacheKey != 0) {
            ImageCache.getInstance().removeImageByKeyForced(this.clipCacheKey, true);
            this.clipCacheKey = 0;
        }
        if (this.document != null) {
            // A lastModified of 0 means the time was never recorded, so only a recorded time that
            // differs counts as a change here.
            if ((this.fileChanged) || (this.filePath == null) || (!new File(this.filePath).exists()) || ((this.lastModified != new File(this.filePath).lastModified()) && (this.lastModified != 0L))) {
                this.document.setLocked(true);
                this.fileChanged = false;
            }
        }
        // For a displayed object the host is swapped for the edit mediator's view, when present,
        // to fire a selection event and repaint through it; the original host is restored
        // afterwards.
        if (this.host.isDisplayed(this)) {
            OleHost localOleHost = this.host;

            DrawObject localDrawObject = this.solidObject.getParent();
            if (localDrawObject != null) {
                SheetContext localSheetContext = localDrawObject.getView();
                if (localSheetContext != null) {
                    IShapeMediator localIShapeMediator = localSheetContext.getMediator();
                    if ((localIShapeMediator != null) && ((localIShapeMediator instanceof EditMediator))) {
                        ShapeView localShapeView = ((EditMediator) localIShapeMediator).getView();
                        if (localShapeView != null) {
                            this.host = ((OleHost) localShapeView);
                            localIShapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiAtLevel(localShapeView, new ISolidObject[]{this.solidObject}, 149));
                        }
                    }
                }
            }

            ((ShapeView) this.host).repaint(new ISolidObject[]{this.solidObject}, false);
            this.host = localOleHost;
        }
        this.needsRefresh = false;
    }

    @Override
    public float getShapeX() {
        return this.solidObject == null ? 0.0F : this.solidObject.getX();
    }

    @Override
    public float getShapeY() {
        return this.solidObject == null ? 0.0F : this.solidObject.getY();
    }

    @Override
    public int getWidth() {
        return (int) ((this.solidObject == null ? 100.0F : this.solidObject.getWidth()) + 0.5D);
    }

    @Override
    public int getHeight() {
        return (int) ((this.solidObject == null ? 100.0F : this.solidObject.getHeight()) + 0.5D);
    }

    @Override
    public int getFlags() {
        return this.flags;
    }

    @Override
    public void setFlags(int paramInt) {
        this.flags = paramInt;
    }

    @Override
    public String getControlName() {
        return this.name;
    }

    /**
     * Does nothing without a solid object. A name set here clears the default-name flag, so the
     * shape keeps it as a user name; the native shape is told only when one exists and the OS type
     * is 1.
     */
    @Override
    public void setName(String paramString) {
        if (this.solidObject == null) {
            return;
        }
        if (this.solidObject.getIsDefaultName()) {
            this.solidObject.setIsDefaultName(false);
        }

        this.name = paramString;
        this.solidObject.setName(paramString);
        if ((this.shapeHandle != 0L) && (ENativeMethods.getOSType() == 1)) {
            EClient.getInfo(this.shapeHandle, 80, paramString);
        }
    }

    @Override
    public String getLinkedCell() {
        return this.linkedCell;
    }

    @Override
    public void setLinkedCell(String paramString) {
        setLinkedCellChecked(paramString, false);
    }

    /**
     * The flag skips validation; otherwise the host must accept the reference, or the old value
     * stays.
     */
    public void setLinkedCellChecked(String paramString, boolean paramBoolean) {
        if ((paramBoolean) || (this.host.isValidCellReference(paramString))) {
            this.linkedCell = paramString;
        }
    }

    @Override
    public String getListFillRange() {
        return this.listFillRange;
    }

    @Override
    public void setListFillRange(String paramString) {
        setListFillRangeChecked(paramString, false);
    }

    /**
     * Without the flag, only an embedded-view host can accept a range; under any other host the
     * value is dropped.
     */
    public void setListFillRangeChecked(String paramString, boolean paramBoolean) {
        if ((paramBoolean) || (((this.host instanceof EmbeddedShapeView)) && (((EmbeddedShapeView) this.host).isValidRange(paramString)))) {
            this.listFillRange = paramString;
        }
    }

    @Override
    public OleHost getOleHost() {
        return this.host;
    }

    @Override
    public void setHost(OleHost paramOleHost) {
        this.host = paramOleHost;
    }

    /**
     * Each bounds property replaces one coordinate and keeps the other three from the solid
     * object. Visible turns any nonzero val into true. With a solid object present, every call
     * locks the document, even for a name matching no branch.
     */
    @Override
    public void setProperty(EProperty paramEProperty) {
        if (this.solidObject == null) {
            return;
        }
        // A rename also refreshes the object in a comment mediator and repaints the control
        // helper, so every display of the name updates.
        if (paramEProperty.name.equals("(名称)")) {
            setName(paramEProperty.obj.toString());
            IShapeMediator localIShapeMediator = ((ShapeEditView) this.host).getMediator();
            if ((localIShapeMediator instanceof CommentShape)) {
                ((CommentShape) localIShapeMediator).refreshObject(this.solidObject);
            }
            OleViewHelper localOleViewHelper = OleViewHelper.forControl(this.document.getBinder().getApp());
            if (localOleViewHelper != null) {
                localOleViewHelper.repaint();
            }
        } else if (paramEProperty.name.equals("Left")) {
            applyBounds((float) paramEProperty.fVal, this.solidObject.getY(), this.solidObject.getWidth(), this.solidObject.getHeight());
        } else if (paramEProperty.name.equals("Top")) {
            applyBounds(this.solidObject.getX(), (float) paramEProperty.fVal, this.solidObject.getWidth(), this.solidObject.getHeight());
        } else if (paramEProperty.name.equals("Width")) {
            applyBounds(this.solidObject.getX(), this.solidObject.getY(), (float) paramEProperty.fVal, this.solidObject.getHeight());
        } else if (paramEProperty.name.equals("Height")) {
            applyBounds(this.solidObject.getX(), this.solidObject.getY(), this.solidObject.getWidth(), (float) paramEProperty.fVal);
        } else if (paramEProperty.name.equals("LinkedCell")) {
            setLinkedCell((String) paramEProperty.obj);
        } else if (paramEProperty.name.equals("ListFillRange")) {
            setListFillRange((String) paramEProperty.obj);
        } else if (paramEProperty.name.equals("Visible")) {
            this.visible = (paramEProperty.val != 0L);
        }
        if (this.document != null) {
            this.document.setLocked(true);
        }
    }

    /**
     * Values are matched to the host's field names by position: 0 to 3 are the bounds as floats, 4
     * is visible as -1 or 0, and 5 and 6 are the linked cell and fill range. Any further name gets
     * only its name set, and a null name list gives null.
     */
    @Override
    public EProperty[] getProperties() {
        String[] arrayOfString = this.host.getFieldNames(this.shapeHandle);
        if (arrayOfString == null) {
            return null;
        }
        EProperty[] arrayOfEProperty = new EProperty[arrayOfString.length];
        for (int i = 0; i < arrayOfString.length; i++) {
            EProperty localEProperty = new EProperty();
            localEProperty.name = arrayOfString[i];
            switch (i) {
                case 0:
                    localEProperty.vt = 4;
                    localEProperty.fVal = this.solidObject.getX();
                    break;
                case 1:
                    localEProperty.vt = 4;
                    localEProperty.fVal = this.solidObject.getY();
                    break;
                case 2:
                    localEProperty.vt = 4;
                    localEProperty.fVal = this.solidObject.getWidth();
                    break;
                case 3:
                    localEProperty.vt = 4;
                    localEProperty.fVal = this.solidObject.getHeight();
                    break;
                case 4:
                    localEProperty.vt = 11;
                    localEProperty.val = (this.visible ? -1 : 0);
                    break;
                case 5:
                    localEProperty.vt = 8;
                    localEProperty.obj = getLinkedCell();
                    break;
                case 6:
                    localEProperty.vt = 8;
                    localEProperty.obj = getListFillRange();
            }

            arrayOfEProperty[i] = localEProperty;
        }
        return arrayOfEProperty;
    }

    /**
     * Skips unchanged bounds. Otherwise it repaints the old area, applies the bounds, pushes the
     * rounded values to the native shape, and repaints the new area, so both old and new regions
     * are redrawn.
     */
    private void applyBounds(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        if ((this.solidObject == null) || (this.host == null)) {
            return;
        }
        if ((paramFloat1 != this.solidObject.getX()) || (paramFloat2 != this.solidObject.getY()) || (paramFloat3 != this.solidObject.getWidth()) || (paramFloat4 != this.solidObject.getHeight())) {
            ((ShapeEditView) this.host).repaint(new ISolidObject[]{this.solidObject}, false);
            setBounds(paramFloat1, paramFloat2, paramFloat3, paramFloat4);
            if (this.shapeHandle != 0L) {
                EClient.setShapeBounds(this.shapeHandle, (int) (paramFloat1 + 0.5D), (int) (paramFloat2 + 0.5D), (int) (paramFloat3 + 0.5D), (int) (paramFloat4 + 0.5D));
            }

            ((ShapeEditView) this.host).repaint(new ISolidObject[]{this.solidObject}, false);
        }
    }

    /**
     * Builds the same CLSID text as setData from 16 raw bytes, uses the string form of any other
     * data, and asks the native layer for the ProgID.
     */
    public String getProgId() {
        String str1 = "";
        if ((this.data instanceof byte[])) {
            byte[] arrayOfByte = (byte[]) this.data;
            if (arrayOfByte.length == 16) {
                String[] arrayOfString = new String[16];
                for (int i = 0; i < 16; i++) {
                    arrayOfString[i] = Integer.toHexString(arrayOfByte[i] & 0xFF).toUpperCase();
                    if (arrayOfString[i].length() == 1) {
                        arrayOfString[i] = "0".concat(arrayOfString[i]);
                    }
                }
                str1 = "{" + arrayOfString[3] + arrayOfString[2] + arrayOfString[1] + arrayOfString[0] + "-" + arrayOfString[5] + arrayOfString[4] + "-" + arrayOfString[7] + arrayOfString[6] + "-" + arrayOfString[8] + arrayOfString[9] + "-" + arrayOfString[10] + arrayOfString[11] + arrayOfString[12] + arrayOfString[13] + arrayOfString[14] + arrayOfString[15] + "}";
            }
        } else {
            str1 = this.data.toString();
        }
        String str3 = ENativeMethods.getProgIDFromCLSID(str1);

        // When the native lookup fails and signature support is on, a control whose name starts
        // with signaturectrl, ignoring case, gets the signature ProgID directly.
        if ((str3 == null) && (this.document != null) && (this.document.getBinder().getApp().getOptions().supportsSignature())) {
            String str2 = getControlName();
            if ((str2 != null) && (str2.toLowerCase().startsWith("signaturectrl"))) {
                return "iSignatureOffice.SignatureCtrl";
            }
        }
        // This fixed CLSID always maps to the signature ProgID, even over a native result.
        if ("{E531053D-0904-4D26-ABF3-6E07DD308AB0}".equals(str1)) {
            str3 = "iSignatureOffice.SignatureCtrl";
        }
        return str3;
    }

    public void repaintShape() {
        if ((this.host == null) || (this.solidObject == null)) {
            return;
        }
        ((ShapeEditView) this.host).repaint(new ISolidObject[]{this.solidObject}, false);
    }

    @Override
    public DoorData getDocument() {
        return this.document;
    }

    @Override
    public void detach() {
        if (this.host != null) {
            this.host.removeShape(this);
        }
    }

    @Override
    public void activate() {
        // Only an embedded-view host can activate the object; for other hosts or no host this does
        // nothing.
        if ((this.host == null) || (!(this.host instanceof EmbeddedShapeView))) {
            return;
        }
        ((EmbeddedShapeView) this.host).activateObject(this);
    }

    @Override
    public void setIndex(int paramInt) {
        this.index = paramInt;
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public OleObject2 getParent() {
        return this.parent;
    }

    @Override
    public void setParent(OleObject2 paramOleObject2) {
        this.parent = paramOleObject2;
    }

    @Override
    public boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    @Override
    public void setNeedsRefresh(boolean paramBoolean) {
        this.needsRefresh = paramBoolean;
    }

    /**
     * The value is stored as foreColor, which paint pairs with backColor to recolor the image.
     */
    @Override
    public void setBorderWidth(int paramInt) {
        this.foreColor = paramInt;
    }

    @Override
    public void setBorderColor(int paramInt) {
        this.backColor = paramInt;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean paramBoolean) {
        this.loaded = paramBoolean;
    }

    /**
     * Only an embedded-view host is told of the change; other hosts pick up the flag on their next
     * read.
     */
    @Override
    public void setVisible(boolean paramBoolean) {
        this.visible = paramBoolean;
        if ((this.host != null) && ((this.host instanceof EmbeddedShapeView))) {
            ((EmbeddedShapeView) this.host).updateObject(this);
        }
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }
}
