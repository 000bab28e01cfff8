package app.core.barcode;

/**
 * The settings a document barcode is inserted with: whether it is inserted, how its serial number
 * is made and kept, the barcode type it starts and ends with, its corner radius, error correction
 * level, scale and whether its comment shows.
 */
public interface BarcodeSettings {

    /** Sets whether the barcode is inserted into the document. */
    void setInsertBarcode(boolean insertBarcode);

    /** Sets whether the serial number of the barcode is counted on by itself. */
    void setAutoSerialNo(boolean autoSerialNo);

    /** Whether the serial number of the barcode is saved with the document. */
    boolean isSaveSerialNo();

    /** The type of the barcode. */
    int getBarcodeType();

    /** The type of the barcode that closes the document's barcodes. */
    int getEndBarcodeType();

    /** The corner radius of the barcode's frame. */
    int getCornerRadius();

    /** The error correction level of the barcode. */
    int getErrorCorrection();

    /** The factor the barcode is scaled by. */
    int getScale();

    /** Whether the comment under the barcode shows. */
    boolean isShowComment();
}
