/*
 * Static entry point that lazily builds one parameter set and one picture module and hands out the
 * image service the module provides. reset tears both down so the next request builds them again.
 * getService passes the cached configuration to loadModule, so the module is created from the
 * class names set in createConfig. The class also renders drawing objects into one EMF file sized
 * to the union of their shown bounds. It builds a BufferedImage from raw pixel bytes fetched by a
 * native call, and maps a stored picture's color-type index to an image type code.
 */
package emo.commonkit.image;

import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.ISolidObject;

import app.chart.data.ChartObject;
import app.drawing.reader.ObjectLayouter;
import game.commonkit.DocumentFileKit;
import app.render.style.emf.output.writer.FrameEdge;
import app.shape.edit.ShapeTransforms;
import app.slide.view.DelayLoader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/*
 * 图片服务的静态入口
 */
public class CachedImageLoader {
    /**
     * Picture module created by reflection on first use and kept until reset; null means it has
     * not been loaded yet.
     */
    private static ShapeHolder module;
    /**
     * Configuration built once by createConfig and shared by every later call until reset clears
     * it.
     */
    private static ParameterSet config;

    /*
     * 获取使用配置参数创建的，缓存的图片服务实例对象
     */
    public static ImageInfo getService() {
        return loadModule(createConfig());
    }

    /*
     * 按配置加载图片模块（仅首次），并返回其图片服务
     */
    private static ImageInfo loadModule(ParameterSet params) {
        // Only the first call creates the module; later calls reuse it and ignore params, so a
        // changed configuration takes effect only after reset.
        if (module == null) {
            //模块实现类名
            String cname = params.getParameter("picture-module-class");
            try {
                // A failure in creating the instance, in the cast or in addListener is rethrown as
                // an Error rather than returned to the caller.
                module = (ShapeHolder)ReflectionHelper.createInstance(cname);
                module.addListener(params);
            } catch (Exception ex) {
                throw new Error("图片模块加载失败");
            }
        }
        return module.getState();
    }

    /*
     * 获取缓存的参数集配置对象
     */
    public static ParameterSet createConfig() {
        // Built only once; the two entries name the module and service implementation classes, and
        // loadModule reads the module entry back.
        if (config == null) {
            config = new ParameterMap();
            //模块实现类名：图片模块
            config.setParameter("picture-module-class", "emo.commonkit.image.c");
            //服务实现类名：图片服务
            config.setParameter("picture-service-class", "emo.commonkit.image.d");
        }
        return config;
    }

    /*
     * 释放图片模块
     */
    public static void reset(){
        // The module is notified before its reference is dropped, and the configuration is
        // emptied, so the next getService rebuilds both from scratch.
        if (module != null) {
            module.notifyChanged();
            module = null;
        }
        if (config != null) {
            config.clear();
            config = null;
        }
    }

    /**
     * 将指定对象集合生成Emf文件
     * @return 返回：文件路径，失败时返回null
     */
    public static String exportEmf(ISolidObject[] objs){
        // The file goes to a new temporary path with an .emf suffix; null is returned instead of
        // the path when rendering fails.
        String name = DocumentFileKit.newTempPath(".emf");
        if(renderObjects(objs, name)) {
            return name;
        }
        return null;
    }

    /**
     * Draws every object into one EMF file at dest and reports success; a null or empty array
     * gives false at once, and any exception while measuring or painting gives false after its
     * stack trace is printed.
     */
    public static boolean renderObjects(ISolidObject[] src, String dest) {
        int size = src == null ? 0 : src.length;
        if(size == 0) {
            return false;
        }
        boolean isAnimatiori;
        try {
            isAnimatiori = src[0].getAnimationPathByPointer() != null;
            src[0].setShowBoundsChanged(isAnimatiori);
            // The canvas size comes from the union of the getShowBounds(4) rectangles; each
            // object's bounds-changed flag is set from whether it has an animation path before its
            // bounds are read, and set the same way again afterwards.
            Rectangle2D.Float rect = src[0].getShowBounds(4);
            // A lone object of type 9 grows by one in both width and height.
            if (size == 1 && src[0].getObjectType() == 9) {
                rect.width += 1;
                rect.height += 1;
            }
            src[0].setShowBoundsChanged(isAnimatiori);
            for (int i = 1; i < src.length; i++) {
                isAnimatiori = src[i].getAnimationPathByPointer() != null;
                src[i].setShowBoundsChanged(isAnimatiori);
                // Rectangle.union writes its result into rect, so rect keeps growing to cover each
                // further object.
                Rectangle.union(rect, src[i].getShowBounds(4), rect);
                src[i].setShowBoundsChanged(isAnimatiori);
            }
            // Width and height are rounded to the nearest integer and padded by 2, one unit on
            // each side; a union 100.4 wide gives 100 + 2 = 102. A lone type 3 object drops this
            // padding.
            int w = (int)(rect.getWidth() + 0.5) + 2;
            int h = (int)(rect.getHeight() + 0.5) + 2;
            if (size == 1 && src[0].getObjectType() == 3) {
                w -= 2;
                h -= 2;
            }
            // Painting happens between begin and end on the builder's graphics, and close follows
            // end.
            FrameEdge builder = new FrameEdge(dest, w, h);
            Graphics2D g2d = builder.getGraphics();
            builder.begin();
            for (int i = 0; i < size; i++) {
                rect = src[i].getShowBounds(4);
                // Each object is offset by 1 minus its own bounds' left and top, placing that
                // corner at (1, 1) inside the padding; bounds at x = 100 give dx = -99.
                double dx = 1.0F - rect.x;
                double dy = 1.0F - rect.y;
                // When the first object is type 3 its data is used as a chart: the selection is
                // cleared and repainting turned off while each object paints. Afterwards the saved
                // selection index is restored and repainting is set back to the chart's editing
                // state.
                if (src[0].getObjectType() == 3 ) {
                    ChartObject chartsObj = (ChartObject)src[0].getDataByPointer();
                    boolean isEdit = chartsObj.isEditing();
                    int selected = chartsObj.getChartEditor().getSelectedIndex();
                    chartsObj.getChartEditor().setSelectedIndex(-1);
                    chartsObj.setRepaintEnabled(false);
                    src[i].paint(g2d, 1.0, 1.0, new Point2D.Double(dx, dy), true, true, false);
                    chartsObj.getChartEditor().setSelectedIndex(selected);
                    chartsObj.setRepaintEnabled(isEdit);
                } else {
                    paintObject(src[i], g2d, dx, dy);
                }
            }
            builder.end();
            builder.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void main(String[] args){
    }

    /**
     * 画对象
     */
    private static void paintObject(ISolidObject obj, Graphics2D g2d, double dx, double dy){
        // Kinds 4 and 5 are painted with rotation forced to zero; when they have a parent, the
        // flip is applied through the whole tree and a counter-rotation of the total angle is
        // used. Both the angle and the flip are restored after painting.
        int type = ObjectLayouter.getObjectKind(obj);
        if (type == 4 || type == 5) {
            float angle = obj.getRotateAngle();
            obj.setRotateAngle(0);
            boolean isGroup = obj.getParentObject() != null;
            if (isGroup) {
                ShapeTransforms.flipTree(obj, true);
                boolean isHoriz = obj.isHorizontalFlip();
                boolean isVert = obj.isVerticalFlip();
                // With exactly one of the two flips the counter-rotation is shifted by -360: a
                // total angle of 30 gives -330, otherwise -30.
                if (isHoriz ^ isVert) {
                    obj.setRotateAngle(-360 + obj.getTotalAngle());
                } else {
                    obj.setRotateAngle(0 - obj.getTotalAngle());
                }
            }
            obj.paint(g2d, 1.0, 1.0, new Point2D.Double(dx, dy), true, true, false);
            obj.setRotateAngle(angle);
            if (isGroup) {
                ShapeTransforms.flipTree(obj, false);
            }
        } else {
            obj.paint(g2d, 1.0, 1.0, new Point2D.Double(dx, dy), true, true, false);
        }
    }

    /*根据key通过本地方法获取像素数据并创建图片*/
    public static BufferedImage createImageFromKey(String file_key, int w, int h, int[] imageKey) {
        // A zero width or height gives null before any native call is made.
        if (w == 0 || h == 0) {
            return null;
        }
        // Images over 20,000,000 pixels are shrunk by the square root of the ratio so the area
        // fits: 10000 by 4000 is 40,000,000, the scale is about 0.707, giving 7071 by 2828.
        int size = h * w;
        int MAX_SIZE= 20000000;
        //限制生成的图片像素总数不超过20000000
        if(size > MAX_SIZE){
            double scale = Math.sqrt((double) MAX_SIZE / size);
            h = (int)(h * scale);
            w = (int)(w * scale);
        }
        BufferedImage bufferedImage = null;
        // Any exception caught below makes the method return bufferedImage, which is still null
        // unless the failure came after it was assigned.
        try {
            // The native call receives the scaled size, and the raster built over its bytes
            // expects w * h * bands of them; null data gives null.
            byte[] imageData = ENativeMethods.getPixelsByKey(file_key, imageKey, w, h);
            ColorSpace cp = ColorSpace.getInstance(ColorSpace.CS_sRGB);
            int[] nBits = null;
            int[] bOffs = null;
            int transparency = ColorModel.TRANSLUCENT;
            int dataType;
            if (imageData == null) return null;

            DataBufferByte dbuffer = new DataBufferByte(imageData, imageData.length);
            ColorModel cm = null;
            java.awt.image.WritableRaster raster = null;
            BufferedImage img = null;
            // When imageKey[1] is 1, four 8-bit bands with alpha are used. Offsets 3, 2, 1 and the
            // array's default 0 for red, green, blue and alpha mean each pixel's bytes are stored
            // as alpha, blue, green, red.
            if (imageKey[1] == 1) {//32位带透明通道
                nBits = new int[4];
                nBits[0] = 8;
                nBits[1] = 8;
                nBits[2] = 8;
                nBits[3] = 8;
                bOffs = new int[4];
                bOffs[0] = 3;
                bOffs[1] = 2;
                bOffs[2] = 1;

                cm = new ComponentColorModel(cp,
                        nBits,
                        true, false,
                        transparency,
                        dbuffer.getDataType());
                int bandCount = 4;
                dataType = dbuffer.getDataType();
                SampleModel sampleModel = new PixelInterleavedSampleModel(dataType,
                        w,
                        h,
                        bandCount,
                        bandCount * w,
                        bOffs);
                raster = Raster.createWritableRaster(sampleModel, dbuffer, null);
                img = new BufferedImage(cm, raster, false, null);
            } else {//默认24位位图

                // Otherwise three bands with offsets 2, 1 and the default 0 give bytes in blue,
                // green, red order, with a row stride of 3 * w and no row padding.
                nBits = new int[3];
                nBits[0] = 8;
                nBits[1] = 8;
                nBits[2] = 8;
                bOffs = new int[3];
                bOffs[0] = 2;
                bOffs[1] = 1;
                cm = new ComponentColorModel(cp,
                        nBits,
                        false, false,
                        transparency,
                        dbuffer.getDataType());
                int bandCount = 3;
                dataType = dbuffer.getDataType();
                SampleModel sampleModel = new PixelInterleavedSampleModel(dataType,
                        w,
                        h,
                        bandCount,
                        bandCount * w,
                        bOffs);
                raster = Raster.createWritableRaster(sampleModel, dbuffer, null);
                img = new BufferedImage(cm, raster, false, null);
            }
            bufferedImage = img;
            // When UIConstants.OS is 1, an image under 40 in either scaled dimension is redrawn
            // into a TYPE_INT_ARGB copy and the original is flushed; larger ones are returned
            // unchanged.
            if (UIConstants.OS == 1 && bufferedImage != null) {
                //宽或高小于40时，转为ARGB格式的图片
                if (w >= 40 && h >= 40) {
                    return bufferedImage;
                }
                BufferedImage image = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics g = image.getGraphics();
                g.drawImage(bufferedImage, 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);
                g.dispose();
                bufferedImage.flush();
                bufferedImage = null;
                return image;
            }
            return bufferedImage;
        }
        catch (Exception e){
        }
        return bufferedImage;
    }

    /**
     * 获取图片的类型
     * @param key 对应图片的key 值
     * @return 类型；key为null或找不到参数时返回-2，未知类型返回-1
     */
    public static int getImageType(String key){
        // A null key and a key with no stored parameters both give -2; indexes 0 to 12 are
        // returned as they are and any other index gives -1.
        if(key == null)
            return -2;
        ImageOptions params = DelayLoader.getSharedHelper().getImage(key);
        if(params != null){
            int type = params.getIndex();
                switch (type) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    case 4:
                        return 4;
                    case 5:
                        return 5;
                    case 6:
                        return 6;
                    case 7:
                        return 7;
                    case 8:
                        return 8;
                    case 9:
                        return 9;
                    case 10:
                        return 10;
                    case 11:
                        return 11;
                    case 12:
                        return 12;
                    default:
                        return -1;
                }

        }
        return -2;
    }
}
