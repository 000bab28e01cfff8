/*
 * Declares static native methods for metafile drawing, icons, pixel caches and scaling, with no
 * Java state. The static block loads a .so when getOSType returns 2; for every other type it loads
 * two DLLs and then calls startEImageDaemon, so the daemon starts at class initialization there.
 * No code in this class calls stopEImageDaemon.
 */
package emo.enative;

import java.io.File;

public class EImage {

    static {
        if (ENativeMethods.getOSType() == 2) {
            String libHome = ENativeMethods.getLibHome();
            String soPath = libHome.concat("/EImage.so");
            File file = new File(soPath);
            // A missing file is skipped silently; only an Exception thrown by System.load is
            // printed.
            if (file.exists())
                try {
                    System.load(soPath);
                } catch (Exception e) {
                    System.out.println(e);
                }
        } else {
			// vcomp100 is requested before EImage, and the daemon start comes after both, because
			// it is itself a native call into the loaded library.
			ENativeMethods.loadLib("/vcomp100.dll", "vcomp100", false);
            ENativeMethods.loadLib("/EImage.dll", "EImage", false);

            startEImageDaemon();
        }
    }

    protected static native int[] drawMetaFile(java.lang.String fileName, int percent,
                                               int width, int height, double[] locSec);

    protected static native byte[] getPixelsByKey(int[] locSec, int percent, int type);

    protected static native void startEImageDaemon();

    protected static native void stopEImageDaemon();

    protected static native void deleteImageByKey(int key);
    protected static native void deleteImageByImg(String path);
    
    protected static native int[] getMetaSize(java.lang.String fileName);

    protected static native int[] drawIcon(java.lang.String programFile, int percent);

    protected static native int getFileIconNum(String fileName);

    protected static native boolean getFileIconByIndex(String assPath, String fileName, int num, String symbol,
                                                       String fileSuffix, String tempDirPath);

    /**
     * Pixel data comes as int[] here and as byte[] in the UseByte variant, with dimensions passed
     * separately; the argument order differs between the two.
     */
    protected static native void cacheThumbnailImage(String fileName, int[] pixels, int[] dimensions);

    protected static native void cacheThumbnailImageUseByte(String fileName, int[] dimensions, byte[] pixels);

    protected static native byte[] getPxielsFromThumbnailImage(String fileName, int[] Imagedimensions);

    protected static native boolean isThumbnailImageCached(String fileName);

    protected static native void deleteThumbnailImageCache(String fileName);

    protected static native void CacheImage_new(String fileName, int[] wh);

    protected static native void CacheImage(String fileName, int[] wh);

    protected static native byte[] getPixelsFromImage(String fileName, int k, int i, int[] longarray);

	protected static native byte[] ZoomImage(int[] longarray, int[] longarrayNew);

    protected static native byte[] ZoomImageUseByte(byte[] longarray, int[] longarrayNew);

}
