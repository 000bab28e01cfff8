package app.ui.barcode;

import dialog.secrecy.BarcodeInfo;

/**
 * The settings of a two-dimensional barcode: its colours, content lines, module and grid sizes,
 * error correction, image size and the encoded module bits.
 */
public interface BarcodeSettings {

    /** The background colour as an RGB value. */
    int getBackgroundRgb();

    void setBackgroundRgb(int backgroundColor);

    /** The text lines the barcode encodes. */
    String[] getContentLines();

    void setContentLines(String[] contentLines);

    /** The module (foreground) colour as an RGB value. */
    int getForegroundRgb();

    void setForegroundRgb(int foregroundColor);

    boolean isTagFlag();

    void setTagFlag(boolean tagFlag);

    boolean isAutoSize();

    void setAutoSize(boolean autoSize);

    boolean isMultiLine();

    void setMultiLine(boolean multiLine);

    int getModuleHeight();

    void setModuleHeight(int moduleHeight);

    int getModuleWidth();

    void setModuleWidth(int moduleWidth);

    int getColumns();

    void setColumns(int columns);

    int getRows();

    void setRows(int rows);

    int getTagValue();

    void setTagValue(int tagValue);

    /** Whether the error correction level is chosen from the number of data codewords. */
    boolean isAutoEccLevel();

    void setAutoEccLevel(boolean autoEccLevel);

    float getImageWidth();

    void setImageWidth(float imageWidth);

    float getImageHeight();

    void setImageHeight(float imageHeight);

    float getAspectRatio();

    void setAspectRatio(float aspectRatio);

    BarcodeInfo getContentModel();

    void setContentModel(BarcodeInfo contentModel);

    /** The image data the barcode was encoded into. */
    byte[] getModuleBits();

    void setModuleBits(byte[] moduleBits);

    /** The actual width of the encoded image data. */
    int getBitColumns();

    void setBitColumns(int bitColumns);
}
