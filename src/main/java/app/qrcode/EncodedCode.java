/*
 * Pairs a ZXing QRCode with its BitMatrix in one holder whose final fields are set once by the
 * constructor and returned as given.
 */
package app.qrcode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

/**
 * Encoded QR code together with its matrix.
 */
final class EncodedCode {

	private final QRCode code;

	private final BitMatrix matrix;

	public EncodedCode(QRCode code, BitMatrix matrix) {
		this.code = code;
		this.matrix = matrix;
	}

	public QRCode getCode() {
		return code;
	}

	public BitMatrix getMatrix() {
		return matrix;
	}

}
