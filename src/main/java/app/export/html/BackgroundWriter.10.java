package app.export.html;

import app.media.MediaObject;
import app.export.color.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.PictureExporter;
import app.drawing.reader.PictureWriter;
import app.format2.PictureObject;
import game.commonkit.OleFileUtils;
import game.commonkit.PathUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.ImageOptions;
import emo.commonkit.image.ImageSaver;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import org.milato.Element;
import org.milato.QName;

/**
 * Writes image attributes for exported HTML. It resolves a picture object's source into a file or
 * URL reference and adds the picture's adjustments.
 */
public class BackgroundWriter {
    /**
     * This field is static, so server mode applies to every writer in the process at once.
     */
    public static boolean serverMode = false;
    protected int defaultFlags = 1026;
    protected ExportContext context;
    private String imageFileName;
    private HashMap attributeCache;
    private String unit = "pt";
    private int exportMode;
    private PageUpdateTask chartHolder;
    private HtmlTableExporter context2;
    private int counter;
    private int depth;
    private int unitCount;
    private int groupCount;
    private boolean useRelativePaths;
    private boolean cacheEnabled;

    private ISolidObject currentObject;

    private SheetModel2 sheet;


    /**
     * Sets src and related attributes for the current object's image, or removes the element when
     * there is nothing to show; the result is kept in imageFileName and reused by later calls.
     */
    private void addImageAttributes(Element element) {
        // 确定图片源文件:
        // - 若已有外部文件引用(imageFileName),直接使用
        // - 否则从对象数据中获取或生成新文件
        if (this.imageFileName != null) {
            // 服务器模式:将文件名转为HTTP URL
            if (serverMode && context.imageDir != null) {
                // The URL list is created lazily and collects every server URL in raw form, before
                // any escaping.
                if (context.urlList == null) context.urlList = new Vector();
                // A leading "./" is dropped by substring(2); when imageDir has a separator past
                // index 0 its last component is removed, so "out/img" with "./a.png" yields "out"
                // + separator + "a.png" after the server prefix.
                if (this.imageFileName.startsWith(".")) {
                    // 相对路径(以.开头):区分是否有子目录
                    if (context.imageDir.lastIndexOf(File.separator) > 0) {
                        // 有子目录:使用上级目录路径
                        String url = "http://10.0.0.1/" + context.imageDir.substring(0, context.imageDir.lastIndexOf(File.separator)) + File.separator + this.imageFileName.substring(2);
                        context.urlList.add(url);
                        if (this.context2 != null) {
                            // Only the attribute value is escaped; the raw URL has already been
                            // added to urlList.
                            url = this.context2.escapeText(url, true);
                        }
                        element.addAttribute("src", url);
                    } else {
                        // 直接子目录:使用当前目录路径
                        String url = "http://10.0.0.1/" + context.imageDir + File.separator + this.imageFileName.substring(2);
                        context.urlList.add(url);
                        if (this.context2 != null) {
                            url = this.context2.escapeText(url, true);
                        }
                        element.addAttribute("src", url);
                    }
                } else if (this.imageFileName.startsWith("file:///")) {
                    // file:// 协议:去除前缀,转为HTTP URL
                    String url = "http://10.0.0.1/" + this.imageFileName.substring(8);
                    context.urlList.add(url);
                    if (this.context2 != null) {
                        url = this.context2.escapeText(url, true);
                    }
                    element.addAttribute("src", url);
                } else {
                    // 其他路径:直接转为HTTP URL
                    String url = "http://10.0.0.1/" + this.imageFileName;
                    context.urlList.add(url);
                    if (this.context2 != null) {
                        url = this.context2.escapeText(url, true);
                    }
                    element.addAttribute("src", url);
                }
            } // 非服务器模式:直接使用文件名
            else {
                element.addAttribute("src", this.imageFileName);
            }

            // 裁剪模式:添加标题标记
            if (context.clipMode) {
                element.addAttribute(new QName("title", context.namespace), "clip_pic");
            }
            // This early exit also skips the effect, contrast, brightness, chroma key and crop
            // attributes written at the end.
            return;
        }

        // ========== 以下为对象内部图片处理逻辑 ==========
        // 获取图片对象
        PictureObject po = (PictureObject) this.currentObject.getDataByPointer();
        if (po == null) {
            // 图片对象为空:移除元素
            element.getParent().remove(element);
            // Returning here keeps the attribute code at the end from dereferencing a null po.
            return;
        } else {
            // 尝试获取图片的原始文件路径
            String srcPath = PathUtil.getSourcePath(po, 0);
            if (srcPath == null) {
                boolean saveImage = true;
                int objId = this.currentObject.getObjectType();

                // 类型 5/12/6 的对象:将当前视图图像保存为PNG
                if ((objId == 5 || objId == 12 || objId == 6)) {
                    // Outside export modes 1 and 2, a media object without a file path gets no
                    // saved view image.
                    if (exportMode != 1 && exportMode != 2) {
                        MediaObject media = (MediaObject) this.currentObject.getDataByPointer();
                        if (media.getFilePath() == null) {
                            saveImage = false;
                        }
                    }
                    if (saveImage) {
                        // 生成临时PNG文件并保存当前视图图像
                        srcPath = context.createTempPath(context.imageDir, ".png");
                        context.prepareOutputDir();
                        ImageSaver.saveToFileName(currentObject.getViewImage(), srcPath);
                        // Setting this flag suppresses the crop attributes at the end of this
                        // method.
                        cacheEnabled = true;
                    }
                }

                // 占位符图片处理
                if (exportMode != 1 && exportMode != 2) {
                    int type = this.currentObject.getPlaceHolderType();
                    // Placeholder types 1 to 35 drop the element only when no view image was
                    // saved; saveImage is still true for objects that are not of type 5, 6 or 12,
                    // so those are never dropped here.
                    if (type > 0 && type < 36 && !saveImage) {
                        // 占位符且未生成图片:移除元素
                        element.getParent().remove(element);
                        return;
                    }
                }

                // 类型 35 的对象:尝试导出对象图片
                if (objId == 35 && srcPath == null) {
                    // Type 35 falls back to exporting the object image only when nothing earlier
                    // produced a path.
                    srcPath = exportObjectImage(true, false);
                }
            }

            // An empty path is treated like a missing one: the element gets no src and no title,
            // only the adjustment attributes below.
            if (srcPath != null && srcPath.length() > 0) {
                // 提取图片原始文件的基础名（用于HTML title属性）
                String baseName = extractBaseName(srcPath);

                if (baseName != null) {
                    element.addAttribute(new QName("title", context.namespace), baseName);
                } else if (context.clipMode) {
                    element.addAttribute(new QName("title", context.namespace), "clip_pic");
                }

                // 检查缓存:如果此图片已处理过,直接复用已压缩的文件名
                String existingFileName = null;
                if (this.attributeCache != null) {
                    existingFileName = (String) this.attributeCache.get(srcPath);
                }

                if (existingFileName == null) {
                    // 缓存未命中:需要处理图片文件（压缩/转换）

                    if (srcPath.endsWith(".emf") || srcPath.endsWith(".emz")) {
                        // EMF/EMZ矢量图:解压缩原始数据后压缩为emz格式
                        if (srcPath.endsWith(".emz")) {
                            // 尝试解压EMZ文件
                            try {
                                // If decompression fails or throws, the original .emz path is
                                // compressed again as it is.
                                String decompressedPath = PathUtil.getTempPath(srcPath);
                                if (OleFileUtils.decompress(srcPath, decompressedPath)) {
                                    srcPath = decompressedPath;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            // AppContext2.useMemoryCache 启用且内存中有数据时，直接从内存字节数组压缩
                            if (AppContext2.useMemoryCache && PictureExporter.cache.get(srcPath) != null) {
                                srcPath = compressBytesToFile(srcPath, (byte[]) PictureExporter.cache.get(srcPath), ".emz");
                            } else {
                                // 否则从原始文件压缩为EMZ格式
                                srcPath = compressToGzipFile(srcPath, ".emz");
                            }

                            // 根据相对/绝对路径模式设置引用路径
                            if (this.useRelativePaths) {
                                if (context.basePath == null) {
                                    context.initBasePath();
                                }
                                srcPath = context.basePath.concat(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                            } else {
                                srcPath = srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
                            }
                        } catch (Exception ex) {
                            ObjectLayouter.logException(ex);
                        }
                    } else if (srcPath.endsWith(".wmf") || srcPath.endsWith(".wmz")) {
                        // WMF/WMZ图元文件:解压缩后压缩为wmz格式
                        if (srcPath.endsWith(".wmz")) {
                            // 尝试解压WMZ文件
                            try {
                                String decompressedPath = PathUtil.getTempPath(srcPath);
                                if (OleFileUtils.decompress(srcPath, decompressedPath)) {
                                    srcPath = decompressedPath;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            srcPath = compressToGzipFile(srcPath, ".wmz");
                            if (this.useRelativePaths) {
                                if (context.basePath == null) {
                                    context.initBasePath();
                                }
                                srcPath = context.basePath.concat(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                            } else {
                                srcPath = srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);
                            }
                        } catch (Exception ex) {
                            ObjectLayouter.logException(ex);
                        }
                    } else {
                        // These two names mark pictures without image data; a GIF is produced from
                        // the default image, or from a transparent blank of the object's size.
                        if (srcPath.equals("null_text") || srcPath.equals("nopic.txt")) {
                            // 无图片文件:以对象图像或空白透明图像生成GIF
                            BufferedImage img = po.getDefaultImage();
                            if (img == null) {
                                int w = (int) this.currentObject.getWidth();
                                int h = (int) this.currentObject.getHeight();
                                // BufferedImage rejects a width or height of zero or less, so both
                                // are clamped to at least 1.
                                if (w <= 0) w = 1;
                                if (h <= 0) h = 1;
                                img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                            }
                            String pngPath = BitFlags.createTempFileName(".gif");
                            // If the saver reports failure, the image is written again through
                            // writeImage with mode 3.
                            if (!ImageSaver.saveToFileName(img, pngPath)) {
                                ImageSaver.writeImage(img, pngPath, 3);
                            }
                            srcPath = pngPath;
                        }

                        // 扩展名不属于图片格式时,取该格式的首个扩展名
                        ImageOptions imgOptions = CachedImageLoader.getService().getImageInfo(srcPath);
                        String originalFormat = null;
                        if (imgOptions != null) {
                            String[] formatNames = imgOptions.getNames();
                            if (srcPath.lastIndexOf('.') != -1 && formatNames != null) {
                                String ext = srcPath.substring(srcPath.lastIndexOf('.') + 1);
                                int fmtLen = formatNames.length;
                                // originalFormat is set to the first registered name only when the
                                // extension matches none of them; with an empty names array it
                                // stays null.
                                for (int fi = 0; fi < fmtLen; fi++) {
                                    if (ext.equalsIgnoreCase(formatNames[fi])) break;
                                    if (fi == fmtLen - 1) {
                                        originalFormat = formatNames[0];
                                    }
                                }
                            }
                        }

                        String compressedPath = context.resolveImagePath(srcPath, this.useRelativePaths);
                        // Existence is checked first with a backslash separator and, when
                        // UIConstants.OS is 1, again with a forward slash; compressedPath is used
                        // only if one of them exists.
                        File fw = new File(context.imageDir + "\\" + compressedPath.substring(compressedPath.lastIndexOf(File.separator) + 1));
                        if (fw.exists()) {
                            srcPath = compressedPath;
                        } else if (UIConstants.OS == 1) {
                            fw = new File(context.imageDir + "/" + compressedPath.substring(compressedPath.lastIndexOf(File.separator) + 1));
                            if (fw.exists()) srcPath = compressedPath;
                        }
                        srcPath = context.resolveFallbackPath(srcPath, originalFormat, this.useRelativePaths);
                    }

                    // 记录已处理的文件名以便复用
                    if (srcPath != null && srcPath.length() > 0) {
                        if (this.attributeCache == null) {
                            this.attributeCache = new HashMap();
                        }
                        context.registerImageFile(srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                        // The cache is keyed by the object's source path, not by the rewritten
                        // srcPath, and stores only the bare output file name, so both path modes
                        // can rebuild the reference on a hit.
                        this.attributeCache.put(PathUtil.getSourcePath(po, 0), srcPath.substring(srcPath.lastIndexOf(File.separator) + 1));
                    }
                } else {
                    // 缓存命中:直接使用已处理的路径
                    if (this.useRelativePaths) {
                        if (context.basePath == null) {
                            context.initBasePath();
                        }
                        srcPath = context.basePath.concat(existingFileName);
                    } else {
                        srcPath = existingFileName;
                    }
                }

                this.imageFileName = srcPath;

                // 裁剪模式:添加 file:/// 前缀
                if (context.clipMode) {
                    srcPath = "file:///" + srcPath;
                }
                if (exportMode == 2) {
                    // In mode 2 a .txt reference leaves the element in place with no src
                    // attribute, while mode 1 below removes it.
                    if (srcPath.endsWith(".txt")) {
                        // 不输出 .txt 文件引用
                    } else if (serverMode && context.imageDir != null) {
                        // 服务器模式:转为HTTP URL
                        if (context.urlList == null) context.urlList = new Vector();
                        if (srcPath.startsWith(".")) {
                            if (context.imageDir.lastIndexOf(File.separator) > 0) {
                                String url = "http://10.0.0.1/" + context.imageDir.substring(0, context.imageDir.lastIndexOf(File.separator)) + File.separator + srcPath.substring(2);
                                context.urlList.add(url);
                                if (this.context2 != null) url = this.context2.escapeText(url, true);
                                element.addAttribute("src", url);
                            } else {
                                String url = "http://10.0.0.1/" + context.imageDir + File.separator + srcPath.substring(2);
                                context.urlList.add(url);
                                if (this.context2 != null) url = this.context2.escapeText(url, true);
                                element.addAttribute("src", url);
                            }
                        } else if (srcPath.startsWith("file:///")) {
                            String url = "http://10.0.0.1/" + srcPath.substring(8);
                            context.urlList.add(url);
                            if (this.context2 != null) url = this.context2.escapeText(url, true);
                            element.addAttribute("src", url);
                        } else {
                            String url = "http://10.0.0.1/" + srcPath;
                            context.urlList.add(url);
                            if (this.context2 != null) url = this.context2.escapeText(url, true);
                            element.addAttribute("src", url);
                        }
                    } else {
                        element.addAttribute("src", srcPath);
                    }
                } else if (exportMode == 1 && srcPath.endsWith(".txt")) {
                    // .txt 引用:移除元素
                    element.getParent().remove(element);
                    return;
                } else {
                    // 处理完整的文件路径和路径修正
                    String finalPath = srcPath;

                    // 文件位于以输出目录名命名的子目录中
                    if (this.chartHolder != null && context.imageDir != null && context.imageDir.lastIndexOf(File.separator) != -1) {
                        String dirName = context.imageDir.substring(context.imageDir.lastIndexOf(File.separator) + 1);
                        finalPath = dirName + File.separator + finalPath;
                    }

                    // Unlike the mode 2 branch, these server URLs are neither added to urlList nor
                    // escaped.
                    if (serverMode && context.imageDir != null) {
                        // 服务器模式:转为HTTP URL
                        if (finalPath.startsWith(".")) {
                            if (context.imageDir.lastIndexOf(File.separator) > 0) {
                                element.addAttribute("src", "http://10.0.0.1/" + context.imageDir.substring(0, context.imageDir.lastIndexOf(File.separator)) + File.separator + finalPath.substring(2));
                            } else {
                                element.addAttribute("src", "http://10.0.0.1/" + context.imageDir + File.separator + finalPath.substring(2));
                            }
                        } else if (finalPath.startsWith("file:///")) {
                            element.addAttribute("src", "http://10.0.0.1/" + finalPath.substring(8));
                        } else {
                            element.addAttribute("src", "http://10.0.0.1/" + finalPath);
                        }
                    } else {
                        // 类型 17 且带灰度/二值效果或边框的EMZ图片,改用渲染后的GIF
                        if (this.currentObject.getObjectType() == 17
                                && ((po.getEffectType() == 1 || po.getEffectType() == 2 || po.getBorderColor() != -1)
                                && finalPath.endsWith(".emz"))) {
                            Image img = PictureWriter.renderPreview(this.currentObject);
                            String gifPath = context.createTempPath(context.imageDir, ".gif");
                            if (ImageSaver.writeImage(img, gifPath, 2)) {
                                finalPath = gifPath.lastIndexOf(File.separator) >= 0 ? gifPath.substring(gifPath.lastIndexOf(File.separator) + 1) : gifPath;
                            }
                        }
                        element.addAttribute("src", finalPath);
                    }
                }
            }
        }
        // Image adjustment attributes are written only for pictures attached to a sheet.
        if (po.getSheet() == null) {
            return;
        }
        // 效果类型: 灰度/二值化
        int effect = po.getEffectType();
        if (effect == 1) {
            element.addAttribute("grayscale", "t");
        } else if (effect == 2) {
            // Effect type 2 sets both grayscale and bilevel; type 1 sets grayscale only.
            element.addAttribute("grayscale", "t");
            element.addAttribute("bilevel", "t");
        }

        // 对比度:默认50%
        int contrast = po.getContrastPercent();
        // A contrast or brightness of 50 is the default and produces no attribute.
        if (contrast != 50) {
            element.addAttribute("blacklevel", ObjectLayouter.percentToFixedPoint(contrast) + "f");
        }

        // 亮度:默认50%
        int brightness = po.getBrightnessPercent();
        if (brightness != 50) {
            element.addAttribute("gain", ObjectLayouter.percentToFixedScale(brightness) + "f");
        }

        // 透明色
        Color shadowColor = po.getShadowColor();
        if (shadowColor != null) {
            element.addAttribute("chromakey", ColorParser.toColorString(shadowColor, null));
        }

        // Crop attributes are left out once this writer has saved a view image, because
        // cacheEnabled is set at that point.
        if (!this.cacheEnabled) {
            // 裁剪上边距
            double crop = po.getShadowOffsetX();
            if (crop != 0.0) {
                // Crop values are scaled, truncated toward zero and suffixed with "f"; for example
                // 0.5 gives 327.63, which is written as "327f".
                element.addAttribute("croptop", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪下边距
            crop = po.getShadowOffsetY();
            if (crop != 0.0) {
                element.addAttribute("cropbottom", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪左边距
            crop = po.getShadowSizeX();
            if (crop != 0.0) {
                element.addAttribute("cropleft", ((int) (crop * 655.263611f)) + "f");
            }
            // 裁剪右边距
            crop = po.getShadowSizeY();
            if (crop != 0.0) {
                element.addAttribute("cropright", ((int) (crop * 655.263611f)) + "f");
            }
        }
    }

    /**
     * 将文件以 gzip 压缩到输出目录。
     *
     * @param srcPath 原始文件路径
     * @param suffix  输出扩展名（".emz" 或 ".wmz"）
     * @return 压缩后的输出文件路径，文件不存在或失败时返回原路径
     */
    private String compressToGzipFile(String srcPath, String suffix) throws IOException {
        // A null or missing source is returned unchanged, and no archive is created.
        if (srcPath == null || !new File(srcPath).exists()) {
            return srcPath;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            context.prepareOutputDir();
            String archivePath = context.createTempPath(context.imageDir, suffix);
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(archivePath);
            gos = new GZIPOutputStream(fos);
            byte[] buf = new byte[1024];
            // Only .wmz output is checked for the header; .emz data is copied unchanged.
            if (".wmz".equals(suffix)) {
                int n = fis.read(buf, 0, 1024);
                // The first chunk is read here only to test the header; it is written right after
                // any prepended header, and the loop below goes on from the next chunk.
                if (n > 4) {
                    // 标准 WMF 头(01 00 09 00)前补写 22 字节的 placeable 头
                    if (buf[0] == 1 && buf[1] == 0 && buf[2] == 9 && buf[3] == 0) {
                        byte[] magic = new byte[22];
                        magic[0] = -41;
                        magic[1] = -51;
                        magic[2] = -58;
                        magic[3] = -102;
                        ImageOptions imgOptions = CachedImageLoader.getService().getImageInfo(srcPath);
                        // Width and height are stored as little-endian 16-bit values, so 800
                        // (0x0320) becomes bytes 0x20, 0x03, and anything above 65535 loses its
                        // high bits.
                        magic[10] = (byte) imgOptions.getWidth();
                        magic[11] = (byte) (imgOptions.getWidth() >> 8);
                        magic[12] = (byte) imgOptions.getHeight();
                        magic[13] = (byte) (imgOptions.getHeight() >> 8);
                        magic[14] = 96;
                        int chk = 0;
                        int skipBytes = 0;
                        for (int ci = 0; ci < 10; ci++) {
                            // The checksum is the XOR of the ten little-endian 16-bit words in
                            // header bytes 0 to 19; skipBytes is 0, so ci=9 reads bytes 18 and 19.
                            chk ^= ((magic[skipBytes + (ci * 2) + 1] & 255) << 8) + (magic[skipBytes + (ci * 2)] & 255);
                        }
                        // The checksum is stored low byte first in bytes 20 and 21, which closes
                        // the 22-byte header.
                        magic[20] = (byte) chk;
                        magic[21] = (byte) (chk >> 8);
                        gos.write(magic);
                    }
                    gos.write(buf, 0, n);
                }
            }
            int n;
            while ((n = fis.read(buf, 0, 1024)) > 0) {
                gos.write(buf, 0, n);
            }
            return archivePath;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
            return srcPath;
        } finally {
            if (gos != null) {
                gos.close();
            }
            if (fos != null) {
                fos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * 直接从内存字节数组压缩到文件，无需原始文件。
     *
     * @param fileName  原始文件名（用于读取图片尺寸）
     * @param data      原始图片数据
     * @param extension 输出扩展名（".emz" 或 ".wmz"）
     * @return 压缩后的输出文件路径，数据为空返回 null，失败返回原文件名
     */
    private String compressBytesToFile(String fileName, byte[] data, String extension) throws IOException {
        // Null data returns null rather than the file name, unlike the failure path below.
        if (data == null) return null;
        ByteArrayInputStream bin = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            context.prepareOutputDir();
            String archivePath = context.createTempPath(context.imageDir, extension);
            bin = new ByteArrayInputStream(data);
            fos = new FileOutputStream(archivePath);
            gos = new GZIPOutputStream(fos);
            byte[] buf = new byte[1024];
            if (".wmz".equals(extension)) {
                int n = bin.read(buf, 0, 1024);
                if (n > 4) {
                    // 标准 WMF 头(01 00 09 00)前补写 22 字节的 placeable 头
                    if (buf[0] == 1 && buf[1] == 0 && buf[2] == 9 && buf[3] == 0) {
                        byte[] magic = new byte[22];
                        magic[0] = -41;
                        magic[1] = -51;
                        magic[2] = -58;
                        magic[3] = -102;
                        // Dimensions are looked up by fileName, because the bytes themselves come
                        // from memory.
                        ImageOptions imgOptions = CachedImageLoader.getService().getImageInfo(fileName);
                        magic[10] = (byte) imgOptions.getWidth();
                        magic[11] = (byte) (imgOptions.getWidth() >> 8);
                        magic[12] = (byte) imgOptions.getHeight();
                        magic[13] = (byte) (imgOptions.getHeight() >> 8);
                        magic[14] = 96;
                        int chk = 0;
                        int skipBytes = 0;
                        for (int ci = 0; ci < 10; ci++) {
                            chk ^= ((magic[skipBytes + (ci * 2) + 1] & 255) << 8) + (magic[skipBytes + (ci * 2)] & 255);
                        }
                        magic[20] = (byte) chk;
                        magic[21] = (byte) (chk >> 8);
                        gos.write(magic);
                    }
                    gos.write(buf, 0, n);
                }
            }
            int n;
            while ((n = bin.read(buf, 0, 1024)) > 0) {
                gos.write(buf, 0, n);
            }
            return archivePath;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
            return fileName;
        } finally {
            if (gos != null) gos.close();
            if (fos != null) fos.close();
            if (bin != null) bin.close();
        }
    }

    private void addArrowOkAttribute(Element img) {
        img.addAttribute("arrowok", "t");
    }
}
