/*
 * Declares three static native methods, including a getFileIconByIndex with the same parameters as
 * EImage's; the library goes through loadLib with no OS-type check, unlike EImage.
 */
package emo.enative;

public class EImageDPI {

    static {
		ENativeMethods.loadLib("/EImageDPI.dll", "EImageDPI", false);
    }

    protected static native int[] drawMetaFile(String filePath, int fileType, int width, int height,
                                               double[] location);

    protected static native int[] drawIconByDPI(String programFile, int percent, int dpi, int flag);

    protected static native boolean getFileIconByIndex(String assPath, String fileName, int num, String symbol,
                                                       String fileSuffix, String tempDirPath);

}
