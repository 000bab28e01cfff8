package dialog.secrecy;

/**
 * The entries (lines) of the barcode of an official document, by field number: 1 the barcode
 * number, 2 the issuer, 3 the document type, 4 the issue number, 5 the recipient, 6 the title,
 * 7 the secrecy, 8 the urgency, 9 the issue date and 12 the barcode date (as CalendarDate.format
 * writes them).
 */
public class BarcodeInfo implements Cloneable {

	/** The number of fields the barcode dialog shows. */
	public static final int FIELD_COUNT = 14;
	public static final int BARCODE_NUMBER = 1, ISSUER = 2, DOCUMENT_TYPE = 3, ISSUE_NUMBER = 4,
			RECIPIENT = 5, SECRECY = 7, URGENCY = 8;

	/**
	 * Entries of the document barcode the macro model writes (DocumentEx.insertDocumentBarcode) that
	 * the barcode dialog does not show: they follow the FIELD_COUNT shown ones.
	 */
	public static final int IDENTIFIER = 14, ENC_LEVEL = 15, TOTAL_TEXT = 16, SECRECY_TEXT = 17,
			SECRECY_END_PERIOD = 18, ARCH_PERIOD = 19, SIGN_IDENTIFIER = 20;

	private String[] fields = new String[SIGN_IDENTIFIER + 1];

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

	/** The document identifier (8 to 20 ASCII letters and digits). */
	public void setIdentifier(String s) {
		setField(IDENTIFIER, s);
	}

	/** The secrecy state. */
	public void setEncLevel(String s) {
		setField(ENC_LEVEL, s);
	}

	/** The dispatch number, shown as the issue number. */
	public void setDispatchNo(String s) {
		setField(ISSUE_NUMBER, s);
	}

	/** The issuing office, shown as the issuer. */
	public void setOffice(String s) {
		setField(ISSUER, s);
	}

	/** The page count of the document and its attachments. */
	public void setTotalText(String s) {
		setField(TOTAL_TEXT, s);
	}

	/** The note on the secrecy. */
	public void setSecrecyText(String s) {
		setField(SECRECY_TEXT, s);
	}

	/** The secrecy level and its term ("\u65e0" or "\u79d8\u5bc6", "\u673a\u5bc6", "\u7edd\u5bc6" and the term). */
	public void setConfidential(String s) {
		setField(SECRECY, s);
	}

	/** The date the secrecy ends (yyyyMMdd). */
	public void setSecrecyEndPeriod(String s) {
		setField(SECRECY_END_PERIOD, s);
	}

	/** The document type, shown as the document type or journal name. */
	public void setSpecialType(String s) {
		setField(DOCUMENT_TYPE, s);
	}

	/** The date the archiving ends (yyyyMMdd). */
	public void setArchPeriod(String s) {
		setField(ARCH_PERIOD, s);
	}

	/** The identifier of the new signature file. */
	public void setSignIdentifier(String s) {
		setField(SIGN_IDENTIFIER, s);
	}

	public String getBarcodeNumber() {
		return getField(BARCODE_NUMBER);
	}

	/** Equal when every field holds the same text, an unset field counting as "". */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BarcodeInfo)) {
			return false;
		}
		BarcodeInfo other = (BarcodeInfo) o;
		for (int i = 0; i < fields.length; i++) {
			if (!getLine(i).equals(other.getLine(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int h = 1;
		for (int i = 0; i < fields.length; i++) {
			h = 31 * h + getLine(i).hashCode();
		}
		return h;
	}

	/** The lines the barcode dialog shows, one a line. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < FIELD_COUNT; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(getLine(i));
		}
		return sb.toString();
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
