/*
 * Builds picture records from several kinds of source: image files, class resources, built-in
 * indices, PictureObject or ImageObject2 data, and solid objects that are first rendered to
 * temporary PNG or EMF files. One of the public init methods (writeImages, setFromImage,
 * initFromSource, initFromIndex) sets kind, sourceKind and filePath, with resolveSource and
 * resolveExternalSource reducing the source to a file path or a kept source object. prepareData
 * then measures the content, detects formatCode, may deflate metafile data into a temporary file,
 * builds fileHeader and recordHeader, and, depending on kind, queues the record with the shared
 * PaintState cache or the ShapeRenderState context. writeData or writeTo later streams the headers
 * followed by the content bytes. All fields are per-picture state that the next init call
 * overwrites, so headers must be read before the instance is reused.
 */
package app.drawing.reader;

import game.commonkit.CellAttributes3;
import game.commonkit.DocumentFileKit;
import game.commonkit.TemplateHelper;
import game.commonkit.OleFileUtils;
import emo.doors.AttrTable;
import emo.doors.ImageObject2;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ImageLoader;

import app.doc.embed.ContentHelper;
import app.doc.field.PptRecordWriter;
import app.doc.field.ShapeRenderState;
import app.office.color.BitFlags;
import app.editor.input.TextContent;
import app.format2.PictureObject;
import app.format2.arrow.ArrowPicture;
import app.core.io.DataStream;
import app.render3.BarcodeData;
import app.model.media.ExtendedMediaData;
import app.model.media.MediaData;
import app.model.media.MediaTypes;
import app.paint.fill.texture.UnitScale;
import app.listformat.ShapeAttributes;
import app.shape.edit.ShapeUtils;
import svg.render.SvgRenderer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

public class PictureWriter {
    /**
     * Shared cache of prepared pictures, or null when the constructor got null; initFromSource and
     * initFromIndex dereference it whenever cached is true and kind is 1, 2 or 3, so those calls
     * need a non-null cache.
     */
    private PaintState resourceCache;
    // Target record kind: 1, 2, 3 or 103.
    private byte kind = -1;
    /**
     * When true, kinds 1, 2 and 3 look up and store entries in resourceCache, and registerRecord
     * queues the built record data instead of dropping it.
     */
    private boolean cached;
    // Source file path.
    private String filePath;
    // Source kind: 1 file, 2 class resource, 3 built-in index, 4 PictureObject, 5 ImageObject2.
    private int sourceKind = -1;
    // Image format from TemplateHelper.detectPictureFormat().
    private byte formatCode = 1;
    // Image content size.
    private long dataSize;
    // File-level header, 44 bytes.
    private byte[] fileHeader;
    // Record header, 24 or 25 bytes.
    private byte[] recordHeader;
    /**
     * Optional bytes placed right after recordHeader; when non-null its length is added to the
     * sizes in both headers and it is written or merged after recordHeader.
     */
    private byte[] extraHeader;
    /**
     * -1 means unknown; compressFlag then writes fixed default sizes instead of values scaled from
     * these.
     */
    private double width = -1, height = -1;
    /**
     * Index into the ActionTarget tables; prepareData resets it to 0 when it lies outside 0..47.
     */
    private int builtinIndex;
    /**
     * Four ints taken from the current time and a random long, filled by buildFileHeader and
     * copied into recordHeader only when extraHeader or hasTimestamps is set.
     */
    private int[] timestamps;
    /**
     * When false, formats 2, 3 and 4 skip readImageSize and compressFlag, so the file is written
     * as-is with its measured size.
     */
    private boolean compressEnabled = true;
    /**
     * Needed only for kind 2: writeWithContext reads its data stream position and registerRecord
     * adds to its pending records.
     */
    private ShapeRenderState context;
    // PictureObject or ImageObject2.
    private Object source;
    /**
     * Forces buildRecordHeader to copy timestamps into bytes 8..23 even when extraHeader is null.
     */
    protected boolean hasTimestamps;

    /**
     * Clearing the fixed blip id keeps a previous cache hit's id from applying to this writer;
     * with a null cache resourceCache stays null.
     */
    public PictureWriter(PaintState cache) {
        if (cache != null) {
            resourceCache = cache;
            resourceCache.setFixedBlipId(-1);
        }
    }

    public void setContext(ShapeRenderState context) {
        this.context = context;
    }

    public void setCompressEnabled(boolean enable) {
        compressEnabled = enable;
    }

    /**
     * Writes one container record (type 2040) holding a child record (type 2041) per path; every
     * path is treated as a file (sourceKind 1) and emf/wmf files are normalised first.
     */
    public void writeImages(PptRecordWriter recordWriter, Vector paths) throws IOException {
        sourceKind = 1;
        cached = false;
        // The container's start position is kept so endRecord can close the container once all
        // children are written.
        int recordStart = recordWriter.position();
        recordWriter.writeHeader(0, 15, 2040, 0);
        boolean windows = UIConstants.OS == 1;
        int pathCount = paths.size();
        for (int i = 0; i < pathCount; i++) {
            filePath = (String) paths.get(i);
            // Only when the windows flag is set are backslashes replaced by File.separatorChar.
            if (windows) {
                filePath = filePath.replace('\\', File.separatorChar);
            }
            String lower = filePath.toLowerCase();
            // For emz/wmz files the uncompressed path is used only when OleFileUtils reports it
            // holds the same content; otherwise the compressed file stays.
            if (lower.endsWith("emz") || lower.endsWith("wmz")) {
                String name = TemplateHelper.getUncompressedPath(filePath);
                if (OleFileUtils.isSameContent(filePath, name)) {
                    filePath = name;
                    lower = filePath.toLowerCase();
                }
            }
            // getBulletImagePath may map a metafile path to another file; if the result still ends
            // in emf or wmf it is rasterised into a temporary PNG below.
            if (lower.endsWith("emf") || lower.endsWith("wmf")) {
                filePath = emo.commonkit.image.ImageUtils.getBulletImagePath(filePath);
                lower = filePath.toLowerCase();
            }
            if (lower.endsWith("emf") || lower.endsWith("wmf")) {
                Image image = emo.commonkit.image.ImageUtils.loadImageFor(filePath, false, null, false);
                filePath = BitFlags.createTempFileName(".png");
                filePath = saveImageAsPng(image, filePath);
            }
            // kind keeps its current value (-1 unless set by an earlier call), so prepareData
            // builds headers but for -1 neither registers nor queues anything.
            prepareData(null);
            // A zero size, such as for a file that could not be measured, skips the child so no
            // empty record is written.
            if (dataSize > 0) {
                // The length counts the two formatCode bytes, the record header and the content;
                // for example dataSize 1000 with a 25-byte header gives 1027.
                recordWriter.writeHeader(0, 0, 2041, (int)(dataSize + recordHeader.length + 2));
                recordWriter.writeByteValue(formatCode);
                recordWriter.writeByteValue(formatCode);
                recordWriter.writeRawBytes(recordHeader);
                // isSWF is false, and with kind -1 writeData writes no headers itself, so only the
                // content follows the header written just above.
                writeData(recordWriter.getStream(), false);
            }
        }
        recordWriter.endRecord(recordStart);
    }

    public void setFromImage(Image image, byte kind) {
        // The image is saved to a temporary PNG and handled as a file source; passing the image on
        // lets readImageSize take its pixel size if the detected format needs one.
        this.kind = kind;
        cached = false;
        filePath = BitFlags.createTempFileName(".png");
        filePath = saveImageAsPng(image, filePath);
        sourceKind = 1;
        prepareData(image);
    }

    // obj: a solid object, a file path, an index or a picture source, depending on sourceKind.
    // kind: 1, 2 and 3 share entries through the resource cache when cached is set.
    public void initFromSource(Object obj, byte kind, int sourceKind, boolean cached) {
        // Resolves the source to a path or kept object, then either reuses a cached entry for that
        // path or prepares fresh data and stores it in the cache.
        this.kind = kind;
        this.sourceKind = sourceKind;
        this.cached = cached;
        // resolveSource may rewrite sourceKind and filePath, and for sourceKind 3 it runs
        // initFromIndex, which prepares the data itself.
        resolveSource(obj, cached);
        Object[] objs = null;
        String bmpName = null;
        // The cache key is the resolved filePath; a hit reuses the stored header and index rather
        // than preparing the data again.
        if (cached && (kind == 2 || kind == 3 || kind == 1)) {
            objs = (Object[]) resourceCache.getCachedEntry(filePath);
            // The original .bmp path is kept because prepareData may replace filePath, and the new
            // entry must be stored under the key that was looked up.
            if (filePath.toLowerCase().endsWith(".bmp")) {
                bmpName = filePath;
            }
            if (objs != null) {
                Integer index = (Integer) objs[1];
                // The cached entry's index becomes the fixed blip id so later output refers to the
                // existing picture.
                resourceCache.setFixedBlipId(index.intValue());
                byte[] header = (byte[]) objs[0];
                // Bytes 32..35 of the cached file header hold a little-endian usage count that
                // buildFileHeader starts at 1; each reuse raises it in place, so a second use
                // turns 1 into 2.
                int usageCount = BitFlags.bytesToIntLE(header[32], header[33], header[34], header[35]);
                writeIntLE(header, 32, usageCount + 1);
                // On a hit this instance's own headers, dataSize and filePath are left as they
                // were; no new data is prepared.
                return;
            }
        }
        prepareData(obj);
        // New entries hold the file header and a 1-based index one past the current entry count,
        // so the first entry gets 1.
        if (cached && (kind == 2 || kind == 3 || kind == 1)) {
            if (bmpName == null) {
                resourceCache.putEntry(filePath, new Object[] {
                    fileHeader, resourceCache.getEntries().size() + 1 });
            }
            else {
                resourceCache.putEntry(bmpName, new Object[] {
                    fileHeader, resourceCache.getEntries().size() + 1 });
            }
        }
        obj = null;
    }

    // Initialize from a built-in picture index.
    public void initFromIndex(int index, byte kind, boolean cached) {
        // Same cache pattern as initFromSource, keyed by the index's decimal string, with the
        // content coming from the built-in tables.
        this.kind = kind;
        builtinIndex = index;
        sourceKind = 3;
        this.cached = cached;
        Object[] objs = null;
        if (cached && (kind == 2 || kind == 3 || kind == 1)) {
            objs = (Object[]) resourceCache.getCachedEntry(String.valueOf(index));
            if (objs != null) {
                Integer dataIndex = (Integer) objs[1];
                resourceCache.setFixedBlipId(dataIndex.intValue());
                byte[] header = (byte[]) objs[0];
                int usageCount = BitFlags.bytesToIntLE(header[32], header[33], header[34], header[35]);
                writeIntLE(header, 32, usageCount + 1);
                return;
            }
        }
        prepareData(null);
        if (cached && (kind == 2 || kind == 3 || kind == 1)) {
            resourceCache.putEntry(String.valueOf(index), new Object[] {
                fileHeader, resourceCache.getEntries().size() + 1 });
        }
    }

    /**
     * With a null image no file is written and the returned path names a file that does not exist,
     * which later existence checks treat as a missing file.
     */
    private String saveImageAsPng(Image image, String tempFile) {
        if (image == null) {
            return tempFile;
        }
        emo.commonkit.image.ImageSaver.writeImage(image, tempFile, 3);
        return tempFile;
    }

    // Determine sourceKind/filePath from source object.
    private void resolveSource(Object obj, boolean cached) {
        // sourceKind -1 means obj is an ISolidObject whose object type decides how it becomes a
        // picture; the other sourceKind values pass obj on in the form initFromSource describes.
        if (sourceKind == -1) {
            ISolidObject object = (ISolidObject) obj;
            int objType = object.getObjectType();
            // Types 0 and 17 carry picture data that is resolved as a PictureObject source
            // (sourceType 4).
            if (objType == 0 || objType == 17) {
                resolveExternalSource(object, object.getDataByPointer(), 4);
            }
            else if (objType == 35) {
                // The arrow picture's image is used only when its file exists; otherwise
                // sourceKind stays -1 and the rendering fallback below applies.
                ArrowPicture arrowPicture = (ArrowPicture) object.getDataByPointer();
                filePath = arrowPicture.getImagePath();
                if (filePath != null && new File(filePath).exists()) {
                    sourceKind = 1;
                }
            }
            else if (objType == 5 || objType == 6 || objType == 12
                    || objType == 33) {
                // Media objects use their own file when it exists; a null media data leaves
                // sourceKind -1 for the fallback.
                MediaData fillData = (MediaData) object.getDataByPointer();
                if (fillData != null) {
                    filePath = fillData.getFilePath();
                    if (filePath != null && new File(filePath).exists()) {
                        sourceKind = 1;
                        // When the media file's detected format is 1, an icon from the image
                        // resources replaces it: 2120 or 460 for category 1 (2120 only with an
                        // alternate icon), 2483 for category 3, 84 otherwise, rendered from SVG at
                        // DPIZoom to a temporary PNG.
                        if (TemplateHelper.detectPictureFormat(filePath) == 1) {
                            byte compType = MediaTypes
                                    .getCategory(fillData.getTypeCode());
                            int index = 84;
                            if (compType == 1) {
                                index = fillData instanceof ExtendedMediaData
                                        && ((ExtendedMediaData) fillData).hasAlternateIcon() ? 2120
                                        : 460;
                            }
                            else if (compType == 3) {
                                index = 2483;
                            }
                            String path = ImageLoader.resourcePath(index);
                            // A null resource path leaves filePath on the media file itself.
                            if (path != null) {
                                try {
                                    URL imageURL = ImageLoader.class.getResource(path);
                                    Image image = new SvgRenderer().render(imageURL.openStream(),
                                            UIConstants.DPIZoom);
                                    if (image != null) {
                                        filePath = DocumentFileKit.newTempPath(".png");
                                        emo.commonkit.image.ImageSaver.writeImage(image, filePath,
                                                3);
                                    }
                                }
                                catch (IOException e) {
                                    // If reading the SVG fails, a rendered preview of the object
                                    // is saved instead.
                                    Image image = renderPreview(object);
                                    filePath = saveImageAsPng(image,
                                            DocumentFileKit.newTempPath(".png"));
                                }
                            }
                        }
                    }
                    else {
                        // A missing media file is replaced by a PNG preview of the object.
                        Image image = renderPreview(object);
                        filePath = saveImageAsPng(image, DocumentFileKit.newTempPath(".png"));
                        sourceKind = 1;
                    }
                }
            }
            // Anything still unresolved is rendered: the listed types become a PNG preview, other
            // types are exported to EMF, with a PNG preview when the export reports failure; in
            // every case the result is a file source.
            if (sourceKind == -1) {
                if (objType == 24 || objType == 27 || objType == 8
                        || objType == 3 || objType == 15 || objType == 13) {
                    Image image = renderPreview(object);
                    filePath = saveImageAsPng(image, DocumentFileKit.newTempPath(".png"));
                }
                else {
                    filePath = BitFlags.createTempFileName(".emf");
                    boolean exported = emo.commonkit.image.CachedImageLoader.renderObjects(
                            new ISolidObject[] { object }, filePath);
                    if (!exported) {
                        Image image = renderPreview(object);
                        filePath = saveImageAsPng(image,
                                BitFlags.createTempFileName(".png"));
                    }
                }
                sourceKind = 1;
            }
        }
        else if (sourceKind == 1) {
            // sourceKind 1 takes obj as the file path string.
            filePath = (String) obj;
            sourceKind = 1;
        }
        else if (sourceKind == 3) {
            initFromIndex(((Integer) obj).intValue(), kind, cached);
        }
        else if (sourceKind == 2) {
            // A texture resource index is written out as a PNG named FILL_TEXTURE_<obj>.png in the
            // temp directory, for example FILL_TEXTURE_5.png, and then handled as a file, so
            // prepareData's resource branch is not reached from here.
            sourceKind = 1;
            filePath = BitFlags.getTempDir()
                    .concat("FILL_TEXTURE_")
                    .concat(String.valueOf(obj))
                    .concat(".png");
            exportResource(UnitScale.resourceIndices[((Integer) obj)
                    .intValue()], filePath);
        }
        else if (sourceKind == 5 || sourceKind == 4) {
            // PictureObject and ImageObject2 sources go through the shared external path with no
            // solid object attached.
            resolveExternalSource(null, obj, sourceKind);
        }
    }

    // Initialize from PictureObject or ImageObject2.
    private void resolveExternalSource(ISolidObject object, Object pic, int sourceType) {
        // Decides whether the picture's own bytes can be written later (sourceKind stays 4 or 5
        // with source kept) or a file path, possibly a freshly rendered temporary file, must stand
        // in for them.
        String localPath = null;
        String url = null;
        if (sourceType == 4 && pic != null) {
            PictureObject picture = (PictureObject) pic;
            // dataSize starts as the size reported for the picture's data; later steps set it to 0
            // to force a file path instead.
            dataSize = TemplateHelper.getSourceSize(picture, 0);
            url = picture.getImagePath();
            emo.commonkit.image.ImageOptions options = emo.commonkit.image.CachedImageLoader.getService()
                    .loadParams(url);
            // Image types outside png, jpg, jpeg, bmp, emf, wmf, gif and dib are re-saved through
            // ImageSaver, from getImage when present or from the buffered image for tif, and
            // dataSize becomes the new file's length.
            if (options != null) {
                String extension = options.getNames()[0].toLowerCase();
                if (!"png".equals(extension) && !"jpg".equals(extension)
                        && !"jpeg".equals(extension) && !"bmp".equals(extension)
                        && !"emf".equals(extension) && !"wmf".equals(extension)
                        && !"gif".equals(extension) && !"dib".equals(extension)) {
                    if (picture.getImage() != null) {
                        url = emo.commonkit.image.ImageSaver.saveWithFormat(picture.getImage(), 3);
                        dataSize = new File(url).length();
                    }
                    else if ("tif".equals(extension)) {
                        BufferedImage image = picture.getBufferedImage();
                        if (image != null) {
                            url = emo.commonkit.image.ImageSaver.saveWithFormat(image, 3);
                            dataSize = new File(url).length();
                        }
                    }
                }
            }
            // Renderable objects get size 0 so the else branch below exports them instead of using
            // the stored bytes.
            if (ObjectLayouter.isRenderable(object)) {
                dataSize = 0;
            }
            // For kind 103 a flipped object is written as a flipped copy of its image, and url
            // then points at that copy.
            if (kind == 103 && object != null
                    && (object.isHorizontalFlip() || object.isVerticalFlip())) {
                url = emo.commonkit.image.ImageUtils.flipToFile(url, picture.getBufferedImage(),
                        object.isHorizontalFlip(), object.isVerticalFlip());
                localPath = null;
            }
            int shapeType = object.getShapeType();
            // Shape types 700..728 also force size 0 and thus rendering.
            if (shapeType >= 700 && shapeType <= 728) {
                dataSize = 0;
            }
        }
        else if (sourceType == 5 && pic != null) {
            ImageObject2 imageObject = (ImageObject2) pic;
            dataSize = TemplateHelper.getSourceSize(imageObject, 3);
            // Only ImageObject2 sets localPath, so PictureObject sources with data always take the
            // url branch below.
            localPath = imageObject.getLocalPath();
            url = imageObject.getUrl();
        }
        if (dataSize > 0) {
            // Without a local path the url is used as a plain file and dataSize is cleared so
            // prepareData measures that file.
            if (localPath == null) {
                filePath = url;
                sourceKind = 1;
                dataSize = 0;
            }
            else if (localPath.indexOf(ContentHelper.embeddedMarker) != -1) {
                // Local paths containing the embedded marker are swapped for the path
                // TemplateHelper gives for the source.
                filePath = TemplateHelper.getSourcePath(pic, sourceType == 4 ? 0 : 3);
                sourceKind = 1;
                dataSize = 0;
            }
            else {
                filePath = url;
                String lowerLocal = localPath.toLowerCase();
                if (lowerLocal.endsWith(".wmz") || lowerLocal.endsWith(".emz")
                        || lowerLocal.endsWith(".wmf")
                        || lowerLocal.endsWith(".emf")
                        || lowerLocal.endsWith(".pict")
                        || lowerLocal.endsWith(".picz")
                        || lowerLocal.endsWith(".pct")
                        || lowerLocal.endsWith(".pctz")) {
                    // Metafile-like local paths with an embedded url keep the source object, and
                    // filePath becomes the local path with its last character replaced by z, e.g.
                    // a.wmf becomes a.wmz and a.pict becomes a.picz.
                    if (url.indexOf(ContentHelper.embeddedMarker) != -1) {
                        filePath = localPath.substring(0, localPath.length() - 1).concat("z");
                        source = pic;
                        sourceKind = sourceType;
                    }
                    else {
                        filePath = url;
                        sourceKind = 1;
                        dataSize = 0;
                    }
                }
                else {
                    // Other local files keep the source object so its bytes are written directly,
                    // with filePath set to the local path.
                    source = pic;
                    sourceKind = sourceType;
                    filePath = localPath;
                }
            }
            // A .bmp path from a PictureObject is inspected and may be re-encoded to PNG by
            // readBmpInfo.
            if (sourceType == 4 && pic != null && filePath != null
                    && filePath.toLowerCase().endsWith(".bmp")) {
                readBmpInfo(pic);
            }
        }
        else {
            // With no stored data the result is always a file: a saved view image for
            // non-renderable objects, an EMF export (PNG preview if export fails) for renderable
            // ones, or the url otherwise.
            dataSize = 0;
            sourceKind = 1;
            if (sourceType == 4 && object != null) {
                if (!ObjectLayouter.isRenderable(object)) {
                    Image image = object.getViewImage(true);
                    filePath = BitFlags.createTempFileName(".png");
                    filePath = saveImageAsPng(image, filePath);
                }
                else {
                    filePath = BitFlags.createTempFileName(".emf");
                    boolean exported = emo.commonkit.image.CachedImageLoader.renderObjects(
                            new ISolidObject[] { object }, filePath);
                    if (!exported) {
                        Image image = renderPreview(object);
                        filePath = saveImageAsPng(image,
                                BitFlags.createTempFileName(".png"));
                    }
                }
            }
            else {
                filePath = url;
            }
        }
    }

    // Special BMP export handling.
    private void readBmpInfo(Object pic) {
        // Reads the bitmap file header and, when the DIB header size field is 40, the standard
        // info header fields that follow width and height: planes, bit depth, compression, image
        // size, resolutions and color counts.
        DataStream input = null;
        try {
            input = BitFlags.openStream(filePath, "r", false);
            input.skipBytes(10);
            int dibOffset = (int) input.readLong();
            long dibType = input.readLong();
            if (dibType == 40L) {
                input.skipBytes(8);
                short planes = input.readShort();
                short bitsPerPixel = input.readShort();
                long compression = input.readLong();
                // When the image size field exceeds the following value plus 14, the picture is
                // re-encoded to PNG and dataSize follows the new file.
                if (input.readLong() > input.readVarInt() + 14) {
                    Image image = ((PictureObject) pic).getImage();
                    filePath = BitFlags.createTempFileName(".png");
                    filePath = saveImageAsPng(image, filePath);
                    dataSize = new File(filePath).length();
                }
                int xPixelsPerMeter = input.readCount();
                int yPixelsPerMeter = input.readCount();
                int colorsUsed = (int) input.readLong();
                long importantColors = input.readLong();
                // A 32-bit, single-plane bitmap with no palette gap, zero resolutions and zero
                // color counts is re-encoded to PNG; the gap check is (dibOffset - 14 - dibType) /
                // 4, e.g. offset 54 gives (54 - 14 - 40) / 4 = 0.
                if ((compression == 0L || compression == 1L
                        || compression == 2L || compression == 4L || compression == 5L)
                        && (int) ((dibOffset - 14 - dibType) / 4L) == 0
                        && colorsUsed == 0 && bitsPerPixel == 32
                        && planes == 1 && xPixelsPerMeter == 0
                        && yPixelsPerMeter == 0 && importantColors == 0L) {
                    Image image = ((PictureObject) pic).getImage();
                    filePath = BitFlags.createTempFileName(".png");
                    filePath = saveImageAsPng(image, filePath);
                    dataSize = new File(filePath).length();
                }
            }
        }
        catch (Exception e) {
            // Any read failure is logged and leaves filePath and dataSize as they were.
            ObjectLayouter.logException(e);
        }
        finally {
            if (input != null) {
                input.flushStream();
                input = null;
            }
        }
    }

    /**
     * Copies the image resource at index to outputPath, rasterising SVG resources when a PNG is
     * asked for; returns false after logging on any exception, such as a missing resource.
     */
    public static boolean exportResource(int index, String outputPath) {
        try {
            String resPath = ImageLoader.resourcePath(index);
            URL resource = ImageLoader.class.getResource(resPath);
            // If the SVG render returns null, the code falls through and copies the raw SVG bytes
            // instead.
            if (resPath.endsWith(".svg") && outputPath.endsWith(".png")) {
                Image image = new SvgRenderer().render(
                        resource.openStream(), UIConstants.DPIZoom);
                if (image != null) {
                    return emo.commonkit.image.ImageSaver.writeImage(image, outputPath, 3);
                }
            }
            File outFile = new File(outputPath);
            DataStream out = BitFlags.openStream(outFile, "rw", false);
            InputStream input = resource.openStream();
            byte[] buf = new byte[1024];
            int offset = 0;
            int read = 0;
            // Data is copied in chunks of up to 1024 bytes until read returns 0 or -1.
            while ((read = input.read(buf, offset, 1024)) > 0) {
                out.writeBytes(buf, 0, read);
            }
            out.flushStream();
            input.close();
            input = null;
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
        return true;
    }

    // Render a preview/cache image for an object.
    public static Image renderPreview(ISolidObject object) {
        // copyData true, so text-like and table objects may use their view image path.
        return renderPreviewWith(object, true);
    }

    public static Image renderPreviewWith(ISolidObject object, boolean copyData) {
        return renderObjectImage(object, copyData, false);
    }

    /**
     * Produces an image of the object, temporarily changing rotation, flip, edit and selection
     * state where needed and putting them back afterwards.
     */
    public static Image renderObjectImage(ISolidObject object, boolean copyData, boolean preserveRotation) {
        Image result = null;
        int objectType = object.getObjectType();
        // Barcodes return their stored image directly, skipping every other branch.
        if (objectType == 24) {
            BarcodeData barcode = (BarcodeData) object.getDataByPointer();
            result = barcode.getImage();
            return result;
        }
        int renderableKind = ObjectLayouter.getObjectKind(object);
        // Renderable objects are drawn unrotated unless preserveRotation is set, and the angle is
        // restored right after.
        if (renderableKind == 2 || ObjectLayouter.isRenderable(object)) {
            float angle = object.getRotateAngle();
            boolean horizontalFlip = object.isHorizontalFlip();
            boolean verticalFlip = object.isVerticalFlip();
            // Type 15 objects that are both rotated and flipped use their view image without
            // touching the angle.
            if (objectType == 15 && angle != 0.0f
                    && (horizontalFlip || verticalFlip)) {
                result = object.getViewImage(true);
            }
            else {
                if (!preserveRotation) {
                    object.setRotateAngle(0.0f);
                }
                // Type 9, or a rotated object whose rotation must be kept, uses the view image;
                // others use the plain shape image.
                if (objectType == 9 || (preserveRotation && angle != 0.0f)) {
                    result = object.getViewImage(true);
                }
                else {
                    result = ShapeUtils.getPlainImage(object);
                }
                if (!preserveRotation) {
                    object.setRotateAngle(angle);
                }
            }
        }
        // Kinds 4, 5 and 7 always render here, replacing any image from the branch above.
        if (renderableKind == 4 || renderableKind == 5 || renderableKind == 7) {
            float angle = object.getRotateAngle();
            object.setRotateAngle(0.0f);
            boolean hasParent = object.getParentObject() != null;
            // Inside a parent the flip tree is applied and the angle is set from the total angle:
            // -360 + total when exactly one flip is set, else -total; total 30 gives -330 or -30.
            if (hasParent) {
                app.shape.edit.ShapeTransforms.flipTree(object, true);
                if (object.isHorizontalFlip() ^ object.isVerticalFlip()) {
                    object.setRotateAngle(-360.0F + object.getTotalAngle());
                }
                else {
                    object.setRotateAngle(0.0F - object.getTotalAngle());
                }
            }
            result = object.getViewImage(true);
            // The original angle and flip tree are restored after rendering so the object is left
            // unchanged.
            object.setRotateAngle(angle);
            if (hasParent) {
                app.shape.edit.ShapeTransforms.flipTree(object, false);
            }
        }
        else if (result == null) {
            boolean isEditing = false;
            boolean isSelected = false;
            int appType = object.getApplicationType();
            int textOffset = -1;
            app.chart.data.ChartObject chartObjectData = null;
            Vector selectedSubObjects = null;
            // For type 3 charts, edit mode and the editor's active index are cleared before
            // rendering so the image shows no editing state; they are put back below.
            if (objectType == 3) {
                isEditing = object.isEditing();
                isSelected = object.isSelected();
                ISolidObject[] subObjects = null;
                SolidContentInterface data = object.getDataByPointer();
                // Data that is missing or not of content type 3 leaves no chart to restore, so
                // isEditing is cleared.
                if (data == null || data.getContentType() != 3) {
                    isEditing = false;
                }
                else {
                    chartObjectData = (app.chart.data.ChartObject) data;
                    if (isEditing) {
                        // Repaint is disabled while editing ends, and re-enabled after rendering.
                        chartObjectData.setRepaintEnabled(false);
                        textOffset = chartObjectData.getEditor()
                                .getActiveIndex();
                        chartObjectData.getEditor()
                                .setActiveIndex(-1);
                        chartObjectData.getEditor()
                                .endEdit();
                    }
                    else if ((appType == 2 || appType == 1)
                            && isSelected) {
                        textOffset = chartObjectData.getEditor()
                                .getActiveIndex();
                        chartObjectData.getEditor()
                                .setActiveIndex(-1);
                    }
                    subObjects = chartObjectData.getObjectContainer()
                            .getCurrentObjects();
                }
                // Selected sub-objects are deselected for the render and remembered so they can be
                // reselected afterwards.
                if (subObjects != null) {
                    int count = subObjects.length;
                    for (int i = 0; i < count; i++) {
                        if (subObjects[i].isSelected()) {
                            subObjects[i].setSelected(null,
                                    false);
                            if (selectedSubObjects == null) {
                                selectedSubObjects = new Vector();
                            }
                            selectedSubObjects.add(subObjects[i]);
                        }
                    }
                }
            }
            // Objects outside the text-like types 7 (non free table), 1 and 28 count as complex
            // and are always rendered.
            boolean isComplex = true;
            int documentType = 0;
            if (objectType == 7 && !object.isPGFreeTable() || objectType == 1
                    || objectType == 28) {
                isComplex = isComplexObject(object);
                TextContent text = (TextContent) object.getDataByPointer();
                if (text != null) {
                    documentType = text.getDocumentType();
                }
            }
            // A simple text-like object whose document type is neither 12 nor 13 yields a null
            // image.
            if (!isComplex && documentType != 13 && documentType != 12) {
                result = null;
                return result;
            }
            // Simple type 1 text objects, any non free-table text content outside document types
            // 12 and 13, and any call without copyData use the transformed image; free tables use
            // the three-flag view image.
            if (objectType == 1
                    && object.getDataByPointer() instanceof TextContent
                    && !isComplex
                    || (!object.isPGFreeTable()
                            && object.getDataByPointer() instanceof TextContent
                            && documentType != 12 && documentType != 13)
                    || !copyData) {
                result = ShapeUtils.getTransformedImage(object,
                        object.getParent() != null, false);
            }
            else if (object.isPGFreeTable()) {
                result = object.getViewImage(true, true, true);
            }
            else {
                result = object.getViewImage(true);
            }
            if (selectedSubObjects != null) {
                int count = selectedSubObjects.size();
                for (int i = 0; i < count; i++) {
                    ISolidObject sub = (ISolidObject) selectedSubObjects
                            .get(i);
                    sub.setSelected(null, true);
                }
            }
            // The chart editor's active index is restored; after an edit only repaint and the
            // index come back, the ended edit is not resumed.
            if (objectType == 3 && chartObjectData != null) {
                if (isEditing) {
                    chartObjectData.setRepaintEnabled(true);
                    chartObjectData.getEditor()
                            .setActiveIndex(textOffset);
                }
                else if ((appType == 2 || appType == 1)
                        && isSelected) {
                    chartObjectData.getEditor()
                            .setActiveIndex(textOffset);
                }
            }
        }
        return result;
    }

    /**
     * Returns false only when the object is unrotated, has no line style group (index <= 0),
     * neither fill check reports a visible fill, and either it has no text content or its
     * application type is not 0 or 1.
     */
    public static boolean isComplexObject(ISolidObject object) {
        int bgColor = 0;
        AttrTable attLib = object.getShareAttLib();
        int lineStyleIndex = ShapeAttributes.getGroupId(attLib,
                object.getReflectAttRow(),
                object.getReflectAttLib());
        int fillAttRow = object.getFillAttRow();
        int fillAttLib = object.getFillAttLib();
        bgColor = object.getLineOtherLib();
        int front = object.getFillAttRow();
        TextContent contentData = null;
        if (object.getDataByPointer() instanceof TextContent) {
            contentData = (TextContent) object
                    .getDataByPointer();
        }
        int appType = object.getApplicationType();
        boolean complex = false;
        if (object.getRotateAngle() == 0
                && lineStyleIndex <= 0
                && !CellAttributes3.isFillVisible(attLib,
                        fillAttRow,
                        fillAttLib)
                && !CellAttributes3.isFillVisible(attLib, front,
                        bgColor)
                && (contentData == null || appType != 0 && appType != 1)) {
            complex = false;
        }
        else {
            complex = true;
        }
        return complex;
    }

    // Fill basic fields: fileHeader, recordHeader, dataSize, timestamps, etc.
    private void prepareData(Object source) {
        // A missing file outside the source-object kinds can only be measured for class resources
        // (kind 2) and built-in indices (kind 3); other kinds keep their previous dataSize.
        if (!DocumentFileKit.isExistingFile(filePath) && sourceKind != 4
                && sourceKind != 5) {
            if (sourceKind == 2) {
                formatCode = 5;
                try {
                    // The resource's size comes from its file when the URL maps to one, else from
                    // skipping the whole stream; any exception leaves dataSize unchanged.
                    URL url = getClass().getResource(filePath);
                    if (DocumentFileKit.isExistingFile(url.getPath())) {
                        File file = new File(url.getPath());
                        dataSize = file.length();
                    }
                    else {
                        InputStream stream = url.openStream();
                        dataSize = stream.skip(Long.MAX_VALUE);
                    }
                }
                catch (Exception e) {}
            }
            else if (sourceKind == 3) {
                // Built-in pictures have a fixed size of 80 and an index clamped to 0 when outside
                // 0..47.
                formatCode = 7;
                dataSize = 80L;
                if (builtinIndex < 0 || builtinIndex > 47) {
                    builtinIndex = 0;
                }
            }
        }
        else {
            String lowerPath;
            // Only file sources are measured here; source objects keep the size set in
            // resolveExternalSource.
            if (sourceKind == 1) {
                File file = new File(filePath);
                dataSize = file.length();
            }
            if (sourceKind == 4) {
                // For source objects the path comes from the object and is not lower-cased, so the
                // .emz/.wmz checks below are case-sensitive for them.
                filePath = this.source == null ? null
                        : ((PictureObject) this.source).getImagePath();
                lowerPath = filePath;
            }
            else if (sourceKind == 5) {
                filePath = this.source == null ? null
                        : ((ImageObject2) this.source).getUrl();
                lowerPath = filePath;
            }
            else {
                lowerPath = filePath.toLowerCase();
            }
            formatCode = TemplateHelper
                    .detectPictureFormat(filePath);
            // Formats 2 and 3 are deflated unless the path already ends in .emz or .wmz
            // respectively; format 4 is always treated as already compressed.
            if (formatCode == 2) {
                if (compressEnabled) {
                    readImageSize(source);
                    compressFlag(lowerPath.endsWith(".emz"));
                }
            }
            else if (formatCode == 3) {
                if (compressEnabled) {
                    readImageSize(source);
                    compressFlag(lowerPath.endsWith(".wmz"));
                }
            }
            else if (formatCode == 4) {
                formatCode = 4;
                if (compressEnabled) {
                    readImageSize(source);
                    compressFlag(true);
                }
            }
            else if (formatCode == 7) {
                formatCode = 7;
                // Format 7 content is written without its first 14 bytes, so the size drops by 14,
                // e.g. a 1078-byte file gives 1064.
                dataSize -= 14;
            }
            else if (formatCode == 8) {
                if (sourceKind == 4) {
                    filePath = TemplateHelper.getSourcePath(this.source, 0);
                }
                else if (sourceKind == 5) {
                    filePath = TemplateHelper.getSourcePath(this.source, 3);
                }
                // Format 8 is loaded as an image and re-saved as PNG, after which it is written
                // with format 6 and the PNG's size.
                Image image = emo.commonkit.image.ImageUtils.loadImageFor(filePath, false, null, false);
                filePath = BitFlags.createTempFileName(".png");
                filePath = saveImageAsPng(image, filePath);
                File file2 = new File(filePath);
                dataSize = file2.length();
                formatCode = 6;
            }
            else if (formatCode == 32) {
                formatCode = 6;
            }
        }
        // Both headers use the final formatCode and dataSize, so they are built only after the
        // format handling above; buildFileHeader must come first because it creates the timestamps
        // buildRecordHeader copies.
        buildFileHeader();
        buildRecordHeader();
        // Kind 2 is queued through the render context with any exception ignored; kinds 1 and 3
        // are queued in the resource cache with exceptions logged; other kinds, such as 103 and
        // -1, are not queued.
        if (kind == 2) {
            try {
                writeWithContext();
            }
            catch (Exception e) {}
        }
        else if (kind == 1 || kind == 3) {
            try {
                registerRecord(null);
            }
            catch (Exception e) {
                ObjectLayouter.logException(e);
            }
        }
    }

    /**
     * Width and height come first from image options with index 11, then from an Image, a type 0
     * object's picture, other objects' image options, or a PictureObject; if none applies they
     * keep their earlier values.
     */
    private void readImageSize(Object source) {
        if (filePath != null) {
            emo.commonkit.image.ImageOptions options = emo.commonkit.image.CachedImageLoader.getService()
                    .loadParams(filePath);
            if (options != null && options.getIndex() == 11) {
                width = options.getMode();
                height = options.getStyle();
                return;
            }
        }
        if (source instanceof Image) {
            width = ((Image) source).getWidth(null);
            height = ((Image) source).getHeight(null);
        }
        else {
            PictureObject picture = null;
            if (source instanceof ISolidObject) {
                if (((ISolidObject) source).getObjectType() == 0) {
                    PictureObject picObject = (PictureObject) ((ISolidObject) source)
                            .getDataByPointer();
                    if (picObject != null) {
                        width = picObject.getImageWidth();
                        height = picObject.getImageHeight();
                    }
                }
                else {
                    emo.commonkit.image.ImageOptions options = emo.commonkit.image.CachedImageLoader.getService()
                            .loadParams(filePath);
                    if (options != null && options.getIndex() == 11) {
                        width = options.getMode();
                        height = options.getStyle();
                    }
                }
            }
            else if (source instanceof PictureObject) {
                picture = (PictureObject) source;
                if (picture != null) {
                    width = picture.getImageWidth();
                    height = picture.getImageHeight();
                }
            }
        }
    }

    /**
     * Builds a 34-byte header and, for data that is not already compressed, deflates the file into
     * a temporary .eoz file that becomes filePath.
     */
    private void compressFlag(boolean isHme) {
        recordHeader = new byte[34];
        boolean ok = false;
        if (isHme) {
            ok = true;
            // Already compressed data stores 0 as its uncompressed size and needs no copy, so ok
            // is true from the start.
            writeIntLE(recordHeader, 0, 0);
        }
        else {
            writeIntLE(recordHeader, 0, (int) dataSize);
        }
        if (!isHme) {
            String tempFile = BitFlags.createTempFileName(".eoz");
            File zipFile = new File(tempFile);
            try {
                DataStream input = BitFlags.openStream(filePath, "r", false);
                // For format 3 files whose first value read equals the constant, the first 22
                // bytes are dropped from both the copy and dataSize.
                if (formatCode == 3
                        && input.readCount() == -1698247209) {
                    dataSize -= 22;
                    input.seekTo(22);
                }
                else {
                    input.seekTo(0);
                }
                compressToFile(zipFile, input, (int) dataSize);
                filePath = tempFile;
                input.flushStream();
                input = null;
                ok = true;
            }
            catch (Exception ex) {
                ok = false;
            }
            if (ok) {
                dataSize = zipFile.length();
            }
        }
        writeIntLE(recordHeader, 12, 513);
        writeIntLE(recordHeader, 16, 281);
        // Known sizes are scaled by the fixed factor, e.g. width 100 gives (int) 950712.597... =
        // 950712; -1 writes a fixed default.
        if (width != -1) {
            writeIntLE(recordHeader, 20,
                    (int) (width * 9507.12597656250D));
        }
        else {
            writeIntLE(recordHeader, 20, 4877155);
        }
        if (height != -1) {
            writeIntLE(recordHeader, 24,
                    (int) (height * 9507.12597656250D));
        }
        else {
            writeIntLE(recordHeader, 24, 2671502);
        }
        // The stored size is the compressed length when compression succeeded, else the original
        // size.
        writeIntLE(recordHeader, 28, (int) dataSize);
        // Byte 32 is set only after a failed compression; byte 33 is always set.
        if (!ok) {
            recordHeader[32] = -2;
        }
        recordHeader[33] = -2;
    }

    /**
     * Deflates exactly length bytes from input in chunks of at most 2048; a length of 5000 reads
     * 2048, 2048 and 904.
     */
    private void compressToFile(File zipFile, DataStream input, int length) throws IOException {
        FileOutputStream fout = new FileOutputStream(zipFile);
        DeflaterOutputStream dos = new DeflaterOutputStream(fout);
        int len = 2048;
        int l = len;
        byte[] bs = new byte[len];
        while (length > 0) {
            l = length - len > 0 ? len : length;
            length -= len;
            input.readBytes(bs, 0, l);
            dos.write(bs, 0, l);
        }
        // Closing the deflater first finishes the compressed stream before the file stream closes.
        dos.close();
        fout.close();
    }

    /**
     * Lays out the 44-byte header: bytes 0..3 tag the format, 4..7 give a size, 8 and 9 the format
     * codes, 10..25 the timestamps, 28..31 the record size, 32..35 the usage count and 36..39 the
     * stream offset filled by writeWithContext.
     */
    private void buildFileHeader() {
        fileHeader = new byte[44];
        // The first value is formatCode * 16 + 2, e.g. format 6 gives 98.
        writeShortLE(fileHeader, 0, formatCode * 16 + 2);
        writeShortLE(fileHeader, 2, 61447);
        long addSize = 0;
        // addSize matches the record header length built by buildRecordHeader: 24 for formats 2, 3
        // and 4, else 25.
        if (formatCode == 2 || formatCode == 3 || formatCode == 4) {
            addSize = 24;
        }
        else {
            addSize = 25;
        }
        // Kinds 1 and 103 store the full size, dataSize + 36 + addSize plus any extra header;
        // format 6 with 1000 bytes gives 1061, while other kinds store 36.
        if (kind == 1
                || kind == 103) {
            long periodRecSize = dataSize + 36;
            if (extraHeader != null) {
                periodRecSize += extraHeader.length;
            }
            writeIntLE(fileHeader, 4,
                    (int) (periodRecSize + addSize));
        }
        else {
            writeIntLE(fileHeader, 4, 36);
        }
        // Format 4 is stored as 3 in byte 8, and formats 2 and 3 as 4 in byte 9; other formats
        // store formatCode itself.
        if (formatCode == 4) {
            fileHeader[8] = 3;
        }
        else {
            fileHeader[8] = formatCode;
        }
        if (formatCode == 2 || formatCode == 3) {
            fileHeader[9] = 4;
        }
        else {
            fileHeader[9] = formatCode;
        }
        timestamps = new int[4];
        long timestamp = System.currentTimeMillis();
        timestamps[0] = (int) timestamp;
        timestamps[1] = (int) (timestamp >> 8);
        long timestamp1 = BitFlags.nextRandomLong();
        timestamps[2] = (int) (timestamp1);
        timestamps[3] = (int) (timestamp1 >> 8);
        // Kind 1 leaves bytes 10..25 zero; the timestamps are still generated for
        // buildRecordHeader.
        if (kind != 1) {
            writeIntLE(fileHeader, 10, timestamps[0]);
            writeIntLE(fileHeader, 14, timestamps[1]);
            writeIntLE(fileHeader, 18, timestamps[2]);
            writeIntLE(fileHeader, 22, timestamps[3]);
        }
        if (extraHeader != null) {
            writeIntLE(fileHeader, 28, (int) (dataSize + addSize
                    + extraHeader.length));
        }
        else {
            writeIntLE(fileHeader, 28, (int) (dataSize + addSize));
        }
        // The usage count starts at 1 and is raised by initFromSource and initFromIndex on each
        // cache hit.
        writeIntLE(fileHeader, 32, 1);
        // For format 7, a non-empty or null path sets byte 26, while an empty path copies 17 bytes
        // from the built-in table into bytes 10..26.
        if (formatCode == 7) {
            if (!"".equalsIgnoreCase(filePath)) {
                fileHeader[26] = -1;
            }
            else {
                System.arraycopy(ActionTarget.value[builtinIndex], 0, fileHeader, 10, 17);
            }
        }
    }

    /**
     * Record header sizes match addSize in buildFileHeader; unknown formats get the same type
     * values as format 6.
     */
    private void buildRecordHeader() {
        if (formatCode == 2 || formatCode == 3 || formatCode == 4) {
            recordHeader = new byte[24];
        }
        else {
            recordHeader = new byte[25];
        }
        if (formatCode == 2) {
            writeShortLE(recordHeader, 0, 15680);
            writeShortLE(recordHeader, 2, 61466);
        }
        else if (formatCode == 3) {
            writeShortLE(recordHeader, 0, 8544);
            writeShortLE(recordHeader, 2, 61467);
        }
        else if (formatCode == 4) {
            writeShortLE(recordHeader, 0, 21536);
            writeShortLE(recordHeader, 2, 61468);
        }
        else if (formatCode == 5) {
            writeShortLE(recordHeader, 0, 18080);
            writeShortLE(recordHeader, 2, 61469);
        }
        else if (formatCode == 6) {
            writeShortLE(recordHeader, 0, 28160);
            writeShortLE(recordHeader, 2, 61470);
        }
        else if (formatCode == 7) {
            writeShortLE(recordHeader, 0, 31360);
            writeShortLE(recordHeader, 2, 61471);
        }
        else {
            writeShortLE(recordHeader, 0, 28160);
            writeShortLE(recordHeader, 2, 61470);
        }
        // Bytes 4..7 hold the length after the first 8 header bytes: dataSize + header length - 8,
        // plus any extra header; 1000 bytes with a 25-byte header give 1017.
        if (extraHeader != null) {
            writeIntLE(recordHeader, 4,
                    (int) (dataSize + recordHeader.length - 8 + extraHeader.length));
        }
        else {
            writeIntLE(recordHeader, 4, (int) (dataSize + recordHeader.length - 8));
        }
        if (extraHeader != null || hasTimestamps) {
            writeIntLE(recordHeader, 8, timestamps[0]);
            writeIntLE(recordHeader, 12, timestamps[1]);
            writeIntLE(recordHeader, 16, timestamps[2]);
            writeIntLE(recordHeader, 20, timestamps[3]);
        }
        // The 25-byte form ends with byte 24 set to -1.
        if (formatCode != 2 && formatCode != 3 && formatCode != 4) {
            recordHeader[24] = -1;
        }
    }

    public byte[] getFileHeader() {
        return fileHeader;
    }

    public byte[] getRecordHeader() {
        return recordHeader;
    }

    /**
     * Truncates to int, so sizes beyond Integer.MAX_VALUE wrap.
     */
    public int getDataSize() {
        return (int) dataSize;
    }

    public void writeTo(DataStream output) throws IOException {
        writeData(output, false);
    }

    /**
     * Writes the headers for the current kind followed by the content; built-in sources write no
     * record header, and kinds other than 1, 2, 3 and 103 write only the content.
     */
    public void writeData(DataStream output, boolean isSWF) throws IOException {
        if (kind == 1
                || kind == 103) {
            // The file header is written only when isSWF is set; writeTo passes false.
            if (isSWF) {
                output.writeByteArray(fileHeader);
            }
            if (sourceKind != 3) {
                output.writeByteArray(recordHeader);
            }
            if (extraHeader != null) {
                output.writeByteArray(extraHeader);
            }
        }
        else if (kind == 3
                || kind == 2) {
            if (sourceKind != 3) {
                output.writeByteArray(recordHeader);
            }
            if (extraHeader != null) {
                output.writeByteArray(extraHeader);
            }
        }
        // An existing file is copied first; otherwise the content comes from the resource path,
        // the built-in table or the kept source object, and nothing is written for other cases.
        if (DocumentFileKit.isExistingFile(filePath)) {
            copyFileContent(output, filePath);
        }
        else if (sourceKind == 2) {
            copyFileContent(output, filePath);
        }
        else if (sourceKind == 3) {
            output.writeByteArray(ActionTarget.loadBytes(builtinIndex));
        }
        else if (sourceKind == 4) {
            TemplateHelper.writeSourceTo(source, output, 0);
        }
        else if (sourceKind == 5) {
            TemplateHelper.writeSourceTo(source, output, 3);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    private void copyFileContent(DataStream output, String fileName) throws IOException {
        // A null stream returns quietly with nothing written.
        DataStream input = BitFlags.openStream(fileName, "r", false);
        if (input == null) {
            return;
        }
        // Format 7 files skip their first 14 bytes, matching the size reduction made in
        // prepareData.
        if (formatCode == 7 && dataSize > 0 && filePath != null) {
            input.skipBytes(14);
            DocumentFileKit.copyBytesChunk(input, output,
                    input.readVarInt() - 14);
        }
        else {
            DocumentFileKit.copyBytesChunk(input, output, input.readVarInt());
        }
        input.flushStream();
        input = null;
    }

    private void writeWithContext() throws IOException {
        // The context stream's current position is stored in file header bytes 36..39 before the
        // record is queued on that stream.
        int offset = context.getDataStream().getPosition();
        writeIntLE(fileHeader, 36, offset);
        registerRecord(context.getDataStream());
    }

    /**
     * Collects the record as [header bytes, content path or source object, content type] and
     * totals its size, then queues it when cached is set; uncached records are built but not
     * queued.
     */
    private void registerRecord(DataStream output) throws IOException {
        // [recordHeader, fileOrSource, sourceType].
        Object[] data = new Object[3];
        // 0:file, 1:PictureObject, 2:ImageObject2, -1:none.
        data[2] = -1;
        int size = 0;
        if (sourceKind != 3) {
            data[0] = recordHeader;
            size += recordHeader.length;
        }
        // With an extra header the header slot holds recordHeader followed by the extra bytes in
        // one array.
        if (extraHeader != null) {
            byte[] full = new byte[recordHeader.length + extraHeader.length];
            System.arraycopy(recordHeader, 0, full, 0, recordHeader.length);
            System.arraycopy(extraHeader, 0, full, recordHeader.length,
                    extraHeader.length);
            data[0] = full;
            size += extraHeader.length;
        }
        if (DocumentFileKit.isExistingFile(filePath)) {
            // Format 7 files are read into one array after recordHeader without their first 14
            // bytes, so no path is queued.
            if (formatCode == 7 && dataSize > 0 && filePath != null) {
                File file = new File(filePath);
                int len = (int) file.length();
                byte[] full = new byte[recordHeader.length + len - 14];
                System.arraycopy(recordHeader, 0, full, 0, recordHeader.length);
                FileInputStream fis = new FileInputStream(filePath);
                fis.skip(14);
                fis.read(full, recordHeader.length, len - 14);
                fis.close();
                data[0] = full;
                data[1] = null;
                size += len - 14;
            }
            else {
                data[1] = filePath;
                data[2] = 0;
                size += (int) new File(filePath).length();
            }
        }
        else if (sourceKind == 2) {
            // A class resource is copied into a temporary .abs file, which is queued as a file,
            // and its byte count is added to size.
            String tempFile = BitFlags.createTempFileName(".abs");
            data[1] = tempFile;
            data[2] = 0;
            FileOutputStream fos = new FileOutputStream(tempFile);
            InputStream ins = getClass().getResourceAsStream(filePath);
            byte[] buf = new byte[4096];
            int len = 0;
            while ((len = ins.read(buf)) != -1) {
                fos.write(buf, 0, len);
                size += len;
            }
            fos.close();
            fos = null;
            ins = null;
        }
        else if (sourceKind == 3) {
            // Built-in bytes replace the header slot, matching writeData, which writes no record
            // header for this kind.
            byte[] built = ActionTarget.loadBytes(builtinIndex);
            data[0] = built;
            data[1] = null;
            size += built.length;
        }
        else if (sourceKind == 4) {
            data[1] = source;
            data[2] = 1;
            size += TemplateHelper.getSourceSize(source, 0);
        }
        else if (sourceKind == 5) {
            data[1] = source;
            data[2] = 2;
            size += TemplateHelper.getSourceSize(source, 3);
        }
        // Kind 2 records go to the context's pending list and setPosition is given the total size;
        // kinds 1 and 3 go to the cache's pending objects.
        if (cached && kind == 2) {
            context.getPendingRecords().add(data);
            output.setPosition(size);
        }
        else if (cached
                && (kind == 1 || kind == 3)) {
            resourceCache.getPendingObjects().add(data);
        }
    }

    /**
     * Stores v as four little-endian bytes, e.g. 513 becomes 01 02 00 00.
     */
    public static void writeIntLE(byte[] buf, int offset, int v) {
        buf[offset] = (byte) ((v >>> 0) & 0xff);
        buf[offset + 1] = (byte) ((v >>> 8) & 0xff);
        buf[offset + 2] = (byte) ((v >>> 16) & 0xff);
        buf[offset + 3] = (byte) ((v >>> 24) & 0xff);
    }

    /**
     * Stores the low 16 bits of v little-endian, e.g. 98 becomes 62 00 in hex; higher bits are
     * dropped.
     */
    private void writeShortLE(byte[] buf, int offset, int v) {
        buf[offset] = (byte) ((v >>> 0) & 0xff);
        buf[offset + 1] = (byte) ((v >>> 8) & 0xff);
    }
}
