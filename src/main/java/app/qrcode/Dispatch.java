package app.qrcode;

/**
 * The pixel size of one module of a drawn QR code. The code has standardLength modules a side;
 * topLeft is the pixel position of its first dark module, that is, the width of the quiet zone
 * on the left and at the top. The quiet zone is as wide on the other two sides (it may be one
 * pixel wider there, which the division drops), so the modules share the extent less twice
 * that offset.
 */
public class Dispatch {

    /** Modules a side: 4(n-1)+21 for version n. */
    private final int standardLength;

    /** x and y of the first dark module. */
    private final int[] topLeft;

    public Dispatch(int standardLength, int[] topLeft) {
        this.standardLength = standardLength;
        this.topLeft = topLeft;
    }

    /** Pixels a module is wide in a matrix matrixWidth pixels wide. */
    public int getModuleWidth(int matrixWidth) {
        return (matrixWidth - 2 * topLeft[0]) / standardLength;
    }

    /** Pixels a module is high in a matrix matrixHeight pixels high. */
    public int getModuleHeight(int matrixHeight) {
        return (matrixHeight - 2 * topLeft[1]) / standardLength;
    }
}
