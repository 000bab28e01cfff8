package emo.commonkit.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * 图片服务接口
 */
public interface ImageInfo {

    /**
     * Receives the parameter set that the loader built for the module.
     */
    void init(ParameterSet config);

    void shutdown(ParameterSet config);

    ImageOptions loadParams(String source);

    /**
     * The return_type value is passed through to the implementation unchanged.
     */
    BufferedImage createImage(String key, int width, int height, int return_type);

    BufferedImage createTransformedImage(String key, int width, int height, int return_type, double[] matrix);

    BufferedImage createKeyedImage(String key, int[] pixels, int width, int height, int return_type, double[] color_map);

    BufferedImage createKeyedImageRaw(String key, int[] pixels, int width, int height, int return_type, double[] color_map);

    Iterator listReaders();

    ParameterSet getConfig(PictureParser parser);

    void clearCache();

    /**
     * src_sizes is an int array that the implementation may read or fill.
     */
    boolean canLoad(String key, int[] src_sizes);

    void setPalette(Color c[]);

    /**
     * The image of the file, width by height, drawn through matrix when one is given.
     */
    default BufferedImage loadImage(String key, int width, int height, int return_type, double[] matrix) {
        return matrix == null ? createImage(key, width, height, return_type)
                : createTransformedImage(key, width, height, return_type, matrix);
    }

    /**
     * The image of the file at its own size, or null when it cannot be read.
     */
    default BufferedImage loadImage(String key) {
        return createImage(key, -1, -1, 0);
    }

}
