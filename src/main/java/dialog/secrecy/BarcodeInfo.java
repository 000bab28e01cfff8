package dialog.secrecy;

/**
 * The entries (lines) of the barcode of an official document, by field number: 1 the barcode
 * number, 2 the issuer, 3 the document type, 4 the issue number, 5 the recipient, 6 the title,
 * 7 the secrecy, 8 the urgency, 9 the issue date and 12 the barcode date (as CalendarDate.format
 * writes them).
 */
public class BarcodeInfo implements Cloneable {

	/** The number of fields. */
	public static final int FIELD_COUNT = 14;
	public static final int BARCODE_NUMBER = 1, ISSUER = 2, RECIPIENT = 5, URGENCY = 8;

	private String[] fields = new String[FIELD_COUNT];

	public String getField(int index) {
		return index >= 0 && index < fields.length ? fields[index] : null;
	}

	public void setField(int index, String value) {
		if (index >= 0 && index < fields.length) {
			fields[index] = value;
		}
	}

	/** Line i (from 0), "" where it is not set. */
	public String getLine(int i) {
		String s = getField(i);
		return s == null ? "" : s;
	}

	/** The lines, "" where not set. */
	public String[] getDisplayFields() {
		String[] out = new String[FIELD_COUNT];
		for (int i = 0; i < out.length; i++) {
			out[i] = getLine(i);
		}
		return out;
	}

	public void setLine1(String s) { setField(0, s); }
	public void setLine2(String s) { setField(1, s); }
	public void setLine3(String s) { setField(2, s); }
	public void setLine4(String s) { setField(3, s); }
	public void setLine5(String s) { setField(4, s); }
	public void setLine6(String s) { setField(5, s); }
	public void setLine7(String s) { setField(6, s); }
	public void setLine8(String s) { setField(7, s); }
	public void setLine9(String s) { setField(8, s); }
	public void setLine10(String s) { setField(9, s); }
	public void setLine11(String s) { setField(10, s); }
	public void setLine12(String s) { setField(11, s); }
	public void setLine13(String s) { setField(12, s); }
	public void setLine14(String s) { setField(13, s); }

	public String getIssuer() {
		return getField(ISSUER);
	}

	public String getRecipient() {
		return getField(RECIPIENT);
	}

	public void setBarcodeNo(String s) {
		setField(BARCODE_NUMBER, s);
	}

	/** The urgency ("\u516c\u6587" or "\u7535\u62a5" and its degree). */
	public void setProtocol(String s) {
		setField(URGENCY, s);
	}

	public String getBarcodeNumber() {
		return getField(BARCODE_NUMBER);
	}

	@Override
	public Object clone() {
		try {
			BarcodeInfo copy = (BarcodeInfo) super.clone();
			copy.fields = fields.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
