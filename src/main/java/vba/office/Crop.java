/*
 * Holds crop geometry for a picture inside its shape as eight float properties: picture height,
 * width and X/Y offset, plus shape left, top, width and height. Each public accessor calls its
 * Impl counterpart directly rather than through invoke, so overriding an Impl in a subclass
 * changes the public behaviour. Every Impl getter logs its name and returns 0, and every Impl
 * setter only logs the value it receives.
 */
package vba.office;

public class Crop extends OfficeBaseImpl {
	public Crop(Object application, Object parentImpl) {
		super(application, parentImpl);
	}

	public float getPictureHeight() {
		// Float.valueOf boxes the Impl result and the return unboxes it again, so the caller
		// receives exactly the Impl's float.
		return Float.valueOf(getPictureHeightImpl());
	}

	public float getPictureHeightImpl() {
		writeLog("Crop::getPictureHeight");
		return 0;
	}

	public void setPictureHeight(float value) {
		setPictureHeightImpl(value);
	}

	/**
	 * Formats the value with StringBuilder.append(float), so setPictureHeight(2.5f) logs
	 * "Crop::setPictureHeight(2.5)". Nothing is stored, so a later getPictureHeight still returns
	 * 0.
	 */
	public void setPictureHeightImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setPictureHeight(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getPictureOffsetX() {
		return Float.valueOf(getPictureOffsetXImpl());
	}

	public float getPictureOffsetXImpl() {
		writeLog("Crop::getPictureOffsetX");
		return 0;
	}

	/**
	 * Offsets are accepted as given, whether negative or fractional; the value appears only in the
	 * log line.
	 */
	public void setPictureOffsetX(float value) {
		setPictureOffsetXImpl(value);
	}

	public void setPictureOffsetXImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setPictureOffsetX(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getPictureOffsetY() {
		return Float.valueOf(getPictureOffsetYImpl());
	}

	public float getPictureOffsetYImpl() {
		writeLog("Crop::getPictureOffsetY");
		return 0;
	}

	public void setPictureOffsetY(float value) {
		setPictureOffsetYImpl(value);
	}

	public void setPictureOffsetYImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setPictureOffsetY(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getPictureWidth() {
		return Float.valueOf(getPictureWidthImpl());
	}

	public float getPictureWidthImpl() {
		writeLog("Crop::getPictureWidth");
		return 0;
	}

	public void setPictureWidth(float value) {
		setPictureWidthImpl(value);
	}

	public void setPictureWidthImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setPictureWidth(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	/**
	 * The shape size and position properties mirror the picture ones: each read logs and returns
	 * 0, and each write only logs.
	 */
	public float getShapeHeight() {
		return Float.valueOf(getShapeHeightImpl());
	}

	public float getShapeHeightImpl() {
		writeLog("Crop::getShapeHeight");
		return 0;
	}

	public void setShapeHeight(float value) {
		setShapeHeightImpl(value);
	}

	public void setShapeHeightImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setShapeHeight(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getShapeLeft() {
		return Float.valueOf(getShapeLeftImpl());
	}

	public float getShapeLeftImpl() {
		writeLog("Crop::getShapeLeft");
		return 0;
	}

	public void setShapeLeft(float value) {
		setShapeLeftImpl(value);
	}

	public void setShapeLeftImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setShapeLeft(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getShapeTop() {
		return Float.valueOf(getShapeTopImpl());
	}

	public float getShapeTopImpl() {
		writeLog("Crop::getShapeTop");
		return 0;
	}

	public void setShapeTop(float value) {
		setShapeTopImpl(value);
	}

	public void setShapeTopImpl(float value) {
		StringBuilder log = new StringBuilder("Crop::setShapeTop(");
		log.append(value).append(")");
		writeLog(log.toString());
	}

	public float getShapeWidth() {
		return Float.valueOf(getShapeWidthImpl());
	}

	public float getShapeWidthImpl() {
		writeLog("Crop::getShapeWidth");
		return 0;
	}

	public void setShapeWidth(float value) {
		setShapeWidthImpl(value);
	}

	public void setShapeWidthImpl(float value) {
		StringBuilder log = new StringBuilder(
				"Crop::setShapeWidth(");
		log.append(value).append(")");
		writeLog(log.toString());
	}
	
}
