/*
 * Turns text into a styled QR code image: the content is encoded into a bit matrix, each pixel is
 * coloured by whether it lies in a finder zone, the result is padded by a 5-pixel background band,
 * and an optional logo is stamped in the centre. Per-thread state lives in the static holder:
 * setLogo stores the logo source, text builds the image from it, and takeImage, getImage or
 * writePng hand the image out and, except takeImage(false), discard that state. So setLogo must
 * come before text, and text before retrieval. Decoded logo and background images sit in static
 * fields shared by all instances and threads.
 */
package app.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.Version;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 *  QR Code渲染器
 */
public class QrCodeRenderer extends CustomBarActionListener implements DialogConfig {

    /**
     * One ThreadLocal for all instances, so each thread sees its own logo source and image
     * whichever renderer it calls.
     */
    private static final RenderContextHolder holder = new RenderContextHolder();

    private final ColorNames style;
    /**
     * Logo already drawn onto its 128 by 128 canvas; reused until a call passes refreshCache true.
     */
    private static BufferedImage logoCache;

    /**
     * Decoded background, reloaded only when empty or when the style asks for a refresh.
     */
    private static BufferedImage backgroundCache;

    public QrCodeRenderer() {
        this(new ColorNames());
    }

    public QrCodeRenderer(ColorNames style) {
        this.style = style;
    }

    @Override
    public DialogConfig setLogo(InputStream is, Boolean refreshCache) {
        // Only stored here; the stream is read later inside text, and only if the logo cache is
        // empty or refreshCache is true.
        holder.setLogoSource(is, refreshCache);
        return this;
    }

    @Override
    public ColorNames getStyle() {
        return this.style;
    }

    @Override
    public DialogConfig text(String text) {
        // Uses the logo source held for this thread at this moment, and the built image replaces
        // any earlier one.
        holder.setImage(buildImage(getStyle(), holder.getSettings(), text));
        return this;
    }

    @Override
    public DialogConfig textWithLogo(String text, InputStream is, Boolean refreshCache) {
        DialogConfig v = this.setLogo(is, refreshCache);
        return v.text(text);
    }

    @Override
    public BufferedImage takeImage(boolean isClean) {
        // The finally block runs after the image is fetched, so the returned image survives the
        // clear that drops it from the holder.
        try {
            return holder.getImage();
        } finally {
            if (isClean) {
                this.clear();
            }
        }
    }

    @Override
    public void clear() {
        // ThreadLocal.remove drops both image and logo source; the next access creates a new
        // LogoData through initialValue.
        holder.remove();
    }

    @Override
    public boolean writePng(OutputStream os) throws IOException {
        // ImageIO.write returns false when no PNG writer is found; the thread's state is cleared
        // whether writing succeeds, fails or throws.
        try {
            return ImageIO.write(holder.getImage(), "PNG", os);
        } finally {
            this.clear();
        }
    }

    private static BufferedImage buildImage(ColorNames styles, LogoSource renderSetting, String content) {
        int width = styles.getWidth();
        int height = styles.getHeight();
        try {
            // The encoder is asked for a matrix of the style's width and height, and renderModules
            // colours it.
            BufferedImage img = renderModules(new Config().encode(content, BarcodeFormat.QR_CODE, width, height), styles);
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            //绘制边框
            BufferedImage image = new BufferedImage(imgWidth + 10, imgHeight + 10, BufferedImage.TYPE_INT_RGB);
            // Pads the code by 5 pixels on every side: a 200 by 200 code becomes 210 by 210, every
            // pixel is first set to the background colour, then the code is drawn at 5,5.
            for (int x = 0; x < imgWidth + 10; x++) {
                for (int y = 0; y < imgHeight + 10; y++) {
                    image.setRGB(x, y, toColor(styles.getBackgroundColor()).getRGB());
                }
            }
            Graphics gg = image.getGraphics();
            gg.drawImage(img, 5, 5, imgWidth, imgHeight, null);
            gg.dispose();
            img = image;

            // Without a logo source or stream the padded code is returned as it is.
            if (renderSetting == null) {
                return img;
            }
            InputStream logoPath = renderSetting.getStream();
            if (null == logoPath) {
                return img;
            }
            Boolean refreshCache = renderSetting.getFlag();
            drawLogo(img, logoPath, styles.getLogoStyle(), refreshCache);
            return img;
        } catch (Exception e) {
            // Any failure from encoding, reading or drawing is rethrown wrapped in BorderWidths.
            throw new BorderWidths(e);
        }
    }

    /**
     * 绘制logo
     */
    public static void drawLogo(BufferedImage bufferedImage, InputStream logoPath, DotGuide logoDialogSettings, Boolean refreshCache) throws IOException {
        //设置logo图标
        BufferedImage context = null;
        // The stream is read only when no logo is cached or refreshCache is true; otherwise it is
        // left unread. Once a logo is cached, a null refreshCache throws on unboxing.
        if (logoCache == null || refreshCache) {
            BufferedImage logo = ImageIO.read(logoPath);

            // The logo is stretched to 128 by 128 on a white RGB canvas, so its aspect ratio is
            // not kept and transparent areas turn white.
            BufferedImage logo3 = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = logo3.createGraphics();
            g2d.setBackground(Color.WHITE);
            g2d.clearRect(0, 0, 128, 128);
            g2d.drawImage(logo, 0, 0, logo3.getWidth(), logo3.getHeight(), null);
            g2d.dispose();
            context = logo3;
            logoCache = logo3;
        } else {
            context = logoCache;
        }
        if (context == null) {
            return;
        }
        DotGuide pattern = logoDialogSettings;
        int ratio = pattern.getRatio();
        int imgWidth = context.getWidth();
        int imgHeight = context.getHeight();
        // The logo may take at most 1/ratio of each side: in a 210-pixel image with ratio 5 the
        // cap is 42, so the 128-pixel logo shrinks to 42. Float division means a ratio of 0 gives
        // an infinite cap and the logo stays 128.
        float maxImgWidth = (float) bufferedImage.getWidth() / ratio;
        float maxImgHeight = (float) bufferedImage.getHeight() / ratio;

        float iWidth;
        float iHeight;
        if (imgWidth > maxImgWidth) {
            iWidth = maxImgWidth;
        } else {
            iWidth = imgWidth;
        }
        if (imgHeight > maxImgHeight) {
            iHeight = maxImgHeight;
        } else {
            iHeight = imgHeight;
        }

        // Border size and margin are doubled because each applies on both sides: with border size
        // 2 and margin 3 a 42-pixel logo gets a 42 + 4 + 6 = 52-pixel box, placed at (210 - 52) /
        // 2 = 79 to centre it.
        int borderSize = pattern.getBorderSize() * 2;
        int shapeMargin = pattern.getMargin() * 2;
        float shapeWidth = iWidth + borderSize + shapeMargin;
        float shapeHeight = iHeight + borderSize + shapeMargin;
        float topX = (bufferedImage.getWidth() - shapeWidth) / 2;
        float topY = (bufferedImage.getHeight() - shapeHeight) / 2;

        //绘制椭圆底框
        Shape shape = null;
        // The ellipse fills the whole outer box and shows as the margin around the rectangle.
        shape = new Ellipse2D.Float(topX, topY, shapeWidth, shapeHeight);

        Graphics2D g = bufferedImage.createGraphics();
        g.setColor(toColor(pattern.getShapeColor()));

        //设置抗锯齿
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(shape);

        // Moving in by one margin gives the rectangle for the logo plus borderSize of fill; the
        // logo sits at its top-left corner, so that fill shows along the right and bottom.
        topX = topX + pattern.getMargin();
        topY = topY + pattern.getMargin();

        shape = new Rectangle2D.Float(topX, topY, iWidth + borderSize, iHeight + borderSize);
        g.setColor(toColor(pattern.getFillColor()));
        g.fill(shape);

        //绘制缩放后的logo
        Image logo2 = context.getScaledInstance((int) (iWidth), (int) (iHeight), Image.SCALE_SMOOTH);
        // Sizes were truncated to whole pixels; the cached logo itself is not resized.
        g.drawImage(logo2, (int) topX, (int) topY, null);

        //最后绘制图片边框
        g.setStroke(new BasicStroke(pattern.getBorderWidth()));
        g.setColor(toColor(pattern.getBorderColor()));
        //设置抗锯齿
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.draw(shape);
        g.dispose();

        context.flush();
        bufferedImage.flush();
    }

    @Override
    public BufferedImage getImage(){
        // Same as takeImage(true), so a second call on the same thread does not return the first
        // image.
        return takeImage(true);
    }

    /**
     * 绘制二维码
     * @param matrix 二维码绑定数据
     * @param settings 样式配置
     * @return BufferedImage
     */
    private static BufferedImage renderModules(CheckBoxUtility matrix, ColorNames settings) throws IOException {
        BitMatrix bitMatrix = matrix.getMatrix();
        Version version = matrix.getQrCode().getVersion();
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        // Modules per side for a QR version: 4 * (version - 1) + 21, so version 1 gives 21 and
        // version 3 gives 29.
        int standardLength = (version.getVersionNumber() - 1) * 4 + 21;

        // Pixel position of the code's top-left dark module; Dispatch derives the pixel size of
        // one module from it and the module count.
        int[] topleft = bitMatrix.getTopLeftOnBit();
        Dispatch dp = new Dispatch(standardLength, topleft);
        int moduleHeight = dp.getModuleHeight(matrixHeight);
        int moduleWidth = dp.getModuleWidth(matrixWidth);

        //左上角定位符
        int topLeftZoneStartX = topleft[0] + moduleWidth * Big5FontNameComparator.POINT_BORDER.getStart();
        // Module counts from POINT_BORDER become pixel bounds, start inclusive and end exclusive,
        // measured from the code's top-left corner.
        int topLeftZoneEndX = topleft[0] + moduleWidth * Big5FontNameComparator.POINT_BORDER.getEnd();
        int topLeftZoneStartY = topleft[1] + moduleHeight * Big5FontNameComparator.POINT_BORDER.getStart();
        int topLeftZoneEndY = topleft[1] + moduleHeight * Big5FontNameComparator.POINT_BORDER.getEnd();

        //右上角定位符（纵向范围与左上角相同）
        int topRightZoneStartX = topleft[0] + moduleWidth * (standardLength - Big5FontNameComparator.POINT_BORDER.getEnd());
        // The end mirrors the top-left start from the image's right edge, while the start counts
        // forward from the left, so both agree only when the margins on either side of the code
        // are equal.
        int topRightZoneEndX = matrixWidth - topleft[0] - moduleWidth * Big5FontNameComparator.POINT_BORDER.getStart();

        //左下角定位符（横向范围与左上角相同）
        int btLeftZoneStartY = topleft[1] + moduleHeight * (standardLength - Big5FontNameComparator.POINT_BORDER.getEnd());
        // Same mirroring from the bottom edge for the bottom-left zone.
        int btLeftZoneEndY = matrixHeight - topleft[1] - moduleHeight * Big5FontNameComparator.POINT_BORDER.getStart();

        //左上定位点
        int tlp_zone1 = topLeftZoneStartX + moduleWidth * Big5FontNameComparator.POINT.getStart();
        // The inner points are offsets inside each zone; top-right and bottom-left reuse the
        // top-left range on the axis their zone shares with it.
        int tlp_zone2 = topLeftZoneStartX + moduleWidth * Big5FontNameComparator.POINT.getEnd();
        int tlp_zone3 = topLeftZoneStartY + moduleHeight * Big5FontNameComparator.POINT.getStart();
        int tlp_zone4 = topLeftZoneStartY + moduleHeight * Big5FontNameComparator.POINT.getEnd();

        //右上定位点
        int trp_zone1 = topRightZoneStartX + moduleWidth * Big5FontNameComparator.POINT.getStart();
        int trp_zone2 = topRightZoneStartX + moduleWidth * Big5FontNameComparator.POINT.getEnd();

        //左下定位点
        int blp_zone3 = btLeftZoneStartY + moduleHeight * Big5FontNameComparator.POINT.getStart();
        int blp_zone4 = btLeftZoneStartY + moduleHeight * Big5FontNameComparator.POINT.getEnd();

        int imageType = settings.getImageType();
        BufferedImage bufferedImage = null;

        // The cached background is replaced by a copy scaled to the matrix size only when it is
        // larger than the matrix in either dimension; otherwise the cached image itself is painted
        // on.
        if(imageType == 1){
            if(backgroundCache == null || settings.isRefreshBackground()){
                InputStream background = settings.getBackgroundImage();
                backgroundCache = ImageIO.read(background);
            }
            bufferedImage = backgroundCache;
            if (matrixWidth < backgroundCache.getWidth() || matrixHeight < backgroundCache.getHeight()) {
                BufferedImage img = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_INT_RGB);
                Graphics gg = img.getGraphics();
                gg.drawImage(backgroundCache, 0, 0, matrixWidth, matrixHeight, null);
                gg.dispose();
                bufferedImage = img;
            }
        }else if(imageType == 0){
            //默认纯色背景
            bufferedImage = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_INT_RGB);
        }

        // offColor holds the code colour for dark modules outside the finder zones, onColor the
        // point border colour for the finder rings, and pointLeftUpperColor the point colour for
        // all three finder centres.
        int offColor = toColor(settings.getCodeColor()).getRGB();
        int backColor = toColor(settings.getBackgroundColor()).getRGB();
        int onColor = toColor(settings.getPointBorderColor()).getRGB();
        int pointLeftUpperColor = toColor(settings.getPointColor()).getRGB();
        // For imageType 0 every pixel is written, dark ones in their zone colour and light ones in
        // the background colour; for other types only light modules are written, so dark modules
        // show the background image. Zones are tested top-left, top-right, then bottom-left, and
        // the first match decides.
        for (int i = 0; i < matrixHeight; i++) {
            for (int j = 0; j < matrixWidth; j++) {
                if (j >= topLeftZoneStartX && j < topLeftZoneEndX && i >= topLeftZoneStartY && i < topLeftZoneEndY) {
                    if(j >= tlp_zone1 && j < tlp_zone2 && i >= tlp_zone3 && i < tlp_zone4){
                        if(imageType == 0){
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? pointLeftUpperColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }else{

                        if(imageType == 0) {
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? onColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }
                } else if (j >= topRightZoneStartX && j < topRightZoneEndX && i >= topLeftZoneStartY && i < topLeftZoneEndY){
                    if(j >= trp_zone1 && j < trp_zone2 && i >= tlp_zone3 && i < tlp_zone4){
                        if(imageType == 0) {
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? pointLeftUpperColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }else{
                        if(imageType == 0) {
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? onColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }
                }else if (j >= topLeftZoneStartX && j < topLeftZoneEndX && i >= btLeftZoneStartY && i < btLeftZoneEndY){
                    if(j >= tlp_zone1 && j < tlp_zone2 && i >= blp_zone3 && i < blp_zone4){
                        if(imageType == 0) {
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? pointLeftUpperColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }else{
                        if(imageType == 0) {
                            bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? onColor : backColor);
                        }else{
                            if(!bitMatrix.get(j, i)){
                                bufferedImage.setRGB(j, i, backColor);
                            }
                        }
                    }
                }else{
                    if(imageType == 0) {
                        bufferedImage.setRGB(j, i, bitMatrix.get(j, i) ? offColor : backColor);
                    }else{
                        if(!bitMatrix.get(j, i)){
                            bufferedImage.setRGB(j, i, backColor);
                        }
                    }
                }
            }
        }
        return bufferedImage;
    }

}
