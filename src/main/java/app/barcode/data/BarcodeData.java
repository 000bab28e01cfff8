package app.barcode.data;

import app.core.barcode.BarcodeSettings;

/**
 * The settings a document barcode is inserted with, as a new barcode starts: not yet inserted, its
 * serial number counted on and saved, type 0 at start and end, square corners, error correction
 * level 2, drawn at scale 1, without a comment.
 */
public class BarcodeData implements BarcodeSettings {

    private boolean insertBarcode;

    private boolean autoSerialNo = true;

    private boolean saveSerialNo = true;

    private int barcodeType;

    private int endBarcodeType;

    private int cornerRadius;

    private int errorCorrection = 2;

    private int scale = 1;

    private boolean showComment;

    public void setInsertBarcode(boolean insertBarcode) {
        this.insertBarcode = insertBarcode;
    }

    public void setAutoSerialNo(boolean autoSerialNo) {
        this.autoSerialNo = autoSerialNo;
    }

    public boolean isSaveSerialNo() {
        return saveSerialNo;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public int getEndBarcodeType() {
        return endBarcodeType;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getErrorCorrection() {
        return errorCorrection;
    }

    public int getScale() {
        return scale;
    }

    public boolean isShowComment() {
        return showComment;
    }
}
